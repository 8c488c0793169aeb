// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): a log-type or log-profile definition, which only the wrapper's engine reads.
package com.site24x7.applog.wrapper.config;

public class LogProfileSettings {
}
