package com.me.apm.custommonitortypes.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * Exception class for APM Custom Monitor Types server operations.
 */
public class APMCustomMonitorTypesException extends Exception {
    
    private static final long serialVersionUID = 1L;
    /**
     * Final and set in every constructor; it is kept apart from the message, which Exception
     * stores on its own.
     */
    private final IAPMErrorCode errorCode;

    /**
     * Constructs a new exception with the specified error code and detail message.
     *
     * @param errorCode The error code for this exception
     * @param message The detail message
     */
    public APMCustomMonitorTypesException(IAPMErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Constructs a new exception with the specified error code, detail message, and cause.
     *
     * @param errorCode The error code for this exception
     * @param message The detail message
     * @param cause The cause of this exception
     */
    public APMCustomMonitorTypesException(IAPMErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Returns the error code for this exception.
     *
     * @return The error code
     */
    public IAPMErrorCode getErrorCode() {
        return errorCode;
    }
}
