// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): encoding of sample log lines.
package com.site24x7.applog.wrapper.util;

import java.util.List;

import org.json.JSONArray;

public class AppLogLangUtil {

    /** The lines as one JSON array text, so that line breaks and quotes inside a line survive. */
    public static String encodeString(List<String> lines) {
        return new JSONArray(lines).toString();
    }
}
