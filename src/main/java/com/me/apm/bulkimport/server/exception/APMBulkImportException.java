package com.me.apm.bulkimport.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * Custom exception for Bulk Import operations.
 */
public class APMBulkImportException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so a serialized and deserialized exception comes back with a null error code and
     * null message arguments; only the message string survives.
     */
    private final transient IAPMErrorCode errorCode;
    private final transient Object[] msgArgs;

    /**
     * Constructor with error code only.
     *
     * @param errorCode The error code.
     */
    public APMBulkImportException(final IAPMErrorCode errorCode) {
        // The cast selects the varargs constructor with a null array rather than wrapping null as
        // a single argument.
        this(errorCode, (Object[]) null);
    }

    /**
     * Constructor with error code and message arguments.
     *
     * @param errorCode The error code.
     * @param msgArgs   Optional arguments for the error message.
     */
    public APMBulkImportException(final IAPMErrorCode errorCode, final Object... msgArgs) {
        // The exception message is the error code name, or null when no code is given, so
        // getMessage never carries the localized text.
        super(errorCode != null ? errorCode.getErrorCode() : null);
        this.errorCode = errorCode;
        this.msgArgs = msgArgs;
    }

    /**
     * Constructor with error code and cause.
     *
     * @param errorCode The error code.
     * @param cause     The cause of the exception.
     */
    public APMBulkImportException(final IAPMErrorCode errorCode, final Throwable cause) {
        super(errorCode != null ? errorCode.getErrorCode() : null, cause);
        this.errorCode = errorCode;
        // No message arguments are kept when a cause is supplied; the two overloads cannot be
        // combined.
        this.msgArgs = null;
    }

    public IAPMErrorCode getErrorCode() {
        return errorCode;
    }

    public Object[] getMsgArgs() {
        return msgArgs;
    }
}
