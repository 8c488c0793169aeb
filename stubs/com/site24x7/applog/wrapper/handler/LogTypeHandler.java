// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the log-type registry of the wrapper's engine. The engine is not part of this build, so the registry is empty and refuses new log types.
package com.site24x7.applog.wrapper.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.site24x7.applog.wrapper.exceptions.Site24x7WrapperException;

public class LogTypeHandler {

    /** The log type with that id, or null when the registry has none. */
    public static Properties getLogType(Long logTypeId) {
        return null;
    }

    public static List<Map> getLogTypesList() {
        return new ArrayList<>();
    }

    public static Properties createLogType(HashMap<String, Object> input) throws Site24x7WrapperException {
        throw new Site24x7WrapperException("The log-type engine is not available");
    }
}
