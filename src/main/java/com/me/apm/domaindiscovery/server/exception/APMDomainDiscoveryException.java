package com.me.apm.domaindiscovery.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

/**
 * Central exception for APM Domain Discovery module.
 * Carries the IAPMErrorCode it was created with; its message is the code's i18n key.
 */
public class APMDomainDiscoveryException extends Exception {

    /**
     * Serialized form carries only the error code reference; no other state is added.
     */
    private static final long serialVersionUID = 1L;

    private final IAPMErrorCode errorCode;

    public APMDomainDiscoveryException(IAPMErrorCode errorCode) {
        // The message is the i18n key, not translated text, so callers resolve it before display.
        super(errorCode.getI18nErrorMessage());
        this.errorCode = errorCode;
    }

    public APMDomainDiscoveryException(IAPMErrorCode errorCode, Throwable cause) {
        super(errorCode.getI18nErrorMessage(), cause);
        this.errorCode = errorCode;
    }

    public IAPMErrorCode getErrorCode() {
        return errorCode;
    }

}
