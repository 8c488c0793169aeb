package com.me.cp.exception;

/**
 * A call to the PAM server's API failed.
 */
public class PAMAPIException extends Exception {

    public PAMAPIException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public PAMAPIException(String message, Throwable cause) {
        super(message, cause);
    }
}
