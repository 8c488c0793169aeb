// Stand-in for the maker's help-desk connector library (com.me.helpdesk): a failed help-desk operation.
package com.me.helpdesk.exception;

public class HelpDeskException extends Exception {

    public HelpDeskException(String message) {
        super(message);
    }

    public HelpDeskException(String message, Throwable cause) {
        super(message, cause);
    }
}
