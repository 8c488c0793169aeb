/*
 * Runtime exception carrying an IAPMErrorCode: its message is the code's getI18nErrorMessage()
 * value, read once at construction, and callers get the code back through getErrorCode().
 */
package com.me.apm.rdb.api.v3.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * Custom exception for the OrgMap API.
 * Carries an IAPMErrorCode describing the failure.
 */
public class APMOrgMapException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final IAPMErrorCode errorCode;

    public APMOrgMapException(IAPMErrorCode errorCode) {
        // The error code must be non-null, because its message is read here before the field is
        // assigned.
        super(errorCode.getI18nErrorMessage());
        this.errorCode = errorCode;
    }

    public APMOrgMapException(IAPMErrorCode errorCode, Throwable cause) {
        super(errorCode.getI18nErrorMessage(), cause);
        this.errorCode = errorCode;
    }

    public IAPMErrorCode getErrorCode() {
        return errorCode;
    }
}
