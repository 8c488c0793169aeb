// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): a logger the product hands the wrapper.
package com.site24x7.applog.wrapper.logger;

import java.util.logging.Level;

public interface AppLogger {

    void log(Level level, String message);

    void log(Level level, String message, Throwable thrown);
}
