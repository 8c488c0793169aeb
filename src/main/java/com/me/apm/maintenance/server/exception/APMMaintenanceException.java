/*
 * Checked exception carrying an error-code object; the one-argument constructor uses the code's
 * getErrorCode() as the message, or null if the code is null.
 */
package com.me.apm.maintenance.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

public class APMMaintenanceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is null after deserialization.
     */
    private final transient IAPMErrorCode errorCode;

    public APMMaintenanceException(IAPMErrorCode errorCode) {
        super(errorCode != null ? errorCode.getErrorCode() : null);
        this.errorCode = errorCode;
    }

    public APMMaintenanceException(IAPMErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public IAPMErrorCode getErrorCode() {
        return this.errorCode;
    }
}
