// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): the loggers the wrapper writes to.
package com.site24x7.applog.wrapper.logger;

public enum LoggerType { WEBCLIENT, COMMON, SERVER }
