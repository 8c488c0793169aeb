// Stand-in for the maker's log-analytics wrapper library (com.site24x7.applog.wrapper): a failed wrapper operation.
package com.site24x7.applog.wrapper.exceptions;

public class Site24x7WrapperException extends Exception {

    public Site24x7WrapperException(String message) {
        super(message);
    }

    public Site24x7WrapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
