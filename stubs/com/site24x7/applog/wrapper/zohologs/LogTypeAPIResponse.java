// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): a reply of the log service, which only the wrapper's engine reads.
package com.site24x7.applog.wrapper.zohologs;

public class LogTypeAPIResponse {
}
