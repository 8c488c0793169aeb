package com.adventnet.appmanager.server.framework.comm;

/**
 * Raised when a request between the admin server and a managed server fails.
 */
public class CommException extends Exception {

    public CommException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so both appear in the stack trace.
     */
    public CommException(String message, Throwable cause) {
        super(message, cause);
    }
}
