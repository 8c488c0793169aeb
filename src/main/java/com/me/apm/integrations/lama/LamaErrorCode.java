/*
 * Error codes for the integration's API. Each constant gives an i18n message key built from its
 * lower-cased name, uses its own name as the code string, and maps to an HTTP status. setInfo
 * wraps a constant in a new Info that carries its own detail map and passes every other call
 * through to that constant.
 */
package com.me.apm.integrations.lama;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

/**
 * <code>LamaErrorCode</code> enum stores the error codes of integration.
 */
public enum LamaErrorCode implements IAPMErrorCode {
    LAMA_INVALID_BUSSINESSID_ERROR,
    LAMA_INVALID_SECRETKEY_ERROR,
    LAMA_INVALID_PASSWORD_ERROR,
    LAMA_INTEGRATION_MEMBERID_DUPLICATION_ERROR,
    LAMA_INVALID_USERNAME_ERROR,
    LAMA_INVALID_MEMBERID_ERROR,
    LAMA_INVALID_POLLINTERVAL_ERROR,
    LAMA_INTEGRATION_DIPLAYNAME_DUPLICATION_ERROR,
    LAMA_INTEGRATION_NOT_FOUND,
    LAMA_INVALID_DISPLAYNAME_ERROR,
    LAMA_INTEGRATION_AUTHENTICATION_FAILURE,
    LAMA_INVALID_EMAIL,
    LAMA_EMAIL_NOTCONFIGURED,
    LAMA_CONF_XML_NOT_FOUND,
    LAMA_CONF_XML_NOT_LOADED;

    /**
     * Enum constants are singletons, shared by every use of the same code, so setInfo never writes
     * here and this map stays empty.
     */
    private Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getI18nErrorMessage() {
        // For example, LAMA_INVALID_EMAIL gives
        // "am.webclient.lama.api.error.code.lama_invalid_email".
        return "am.webclient.lama.api.error.code." + name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        return name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

    /** Returns one use of this code holding the details, so they never stay on the shared constant. */
    public Info setInfo(String key, Object data) {
        // Each call creates a new Info, so further details must be chained on the returned object.
        // Calling setInfo twice on the constant yields two separate objects, each with one entry.
        return new Info(this).setInfo(key, data);
    }

    /**
     * A single use of an error code, carrying its own details while taking message key, code
     * string and HTTP status from the wrapped constant.
     */
    public static class Info implements IAPMErrorCode {
        private final LamaErrorCode code;
        private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

        private Info(LamaErrorCode code) { this.code = code; }
        public String getI18nErrorMessage() { return code.getI18nErrorMessage(); }
        public String getErrorCode() { return code.getErrorCode(); }
        public Map<String, Object> getAdditionalInfo() { return additionalInfo; }
        public Response.Status getHttpStatusForCode() { return code.getHttpStatusForCode(); }

        /**
         * Entries keep insertion order, a repeated key replaces its earlier value, and returning
         * this allows chaining.
         */
        public Info setInfo(String key, Object data) {
            this.additionalInfo.put(key, data);
            return this;
        }
    }

    public Response.Status getHttpStatusForCode() {
        // The invalid-input, duplication and not-found codes listed here give 404; every other
        // code, including authentication failure, the email codes and the configuration XML codes,
        // gives 500.
        switch(this) {
            case LAMA_INVALID_BUSSINESSID_ERROR:
            case LAMA_INVALID_SECRETKEY_ERROR:
            case LAMA_INVALID_PASSWORD_ERROR:
            case LAMA_INTEGRATION_MEMBERID_DUPLICATION_ERROR:
            case LAMA_INVALID_USERNAME_ERROR:
            case LAMA_INVALID_MEMBERID_ERROR:
            case LAMA_INVALID_POLLINTERVAL_ERROR:
            case LAMA_INTEGRATION_DIPLAYNAME_DUPLICATION_ERROR:
            case LAMA_INTEGRATION_NOT_FOUND:
                return Response.Status.NOT_FOUND;
            default:
                return Response.Status.INTERNAL_SERVER_ERROR;
        }
    }
}
