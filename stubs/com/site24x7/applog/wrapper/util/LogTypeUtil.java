// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the built-in log types. The wrapper's engine and its log-type definitions are not part of this build, so no built-in log type is known.
package com.site24x7.applog.wrapper.util;

import com.site24x7.applog.wrapper.config.DefaultLogTypeConfig;

public class LogTypeUtil {

    /** The built-in log type of that name, or null when there is none. */
    public static DefaultLogTypeConfig getDefaultLogTypeConfig(String logType) {
        return null;
    }
}
