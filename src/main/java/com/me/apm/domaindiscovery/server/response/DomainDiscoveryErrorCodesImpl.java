package com.me.apm.domaindiscovery.server.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Centralized error codes for the APM Domain Discovery module.
 *
 * Each enum constant represents a single failure case exposed by the
 * auto-discovery APIs. The i18n key is derived automatically:
 *
 *   am.webclient.api.domaindiscovery.error.<ENUM_NAME>
 */
public enum DomainDiscoveryErrorCodesImpl implements IAPMErrorCode {

    /** Unknown domain monitor id. */
    INVALID_MONITOR_ID,

    /** Monitor type is not supported. */
    UNSUPPORTED_MONITOR_TYPE,

    /** Domain discovery is disabled. */
    DISCOVERY_DISABLED,

    /** No target was accepted for the monitor. */
    NO_TARGET_ACCEPTED,

    /** Failed to persist discovered monitors to the database. */
    DOMAIN_INSERT_DB_ERROR,

    /** Failed to fetch rows from the database (generic). */
    DOMAIN_FETCH_DB_ERROR,

    /** Probe server is not connected/reachable. */
    PROBE_UNREACHABLE,

    /** The target host is invalid. */
    INVALID_TARGET_HOST,

    /** Discovery job failed. */
    DISCOVERY_FAILED;

    // i18n properties: am.webclient.api.domaindiscovery.error.<ENUM_NAME>
    private static final String I18N_PREFIX = "am.webclient.api.domaindiscovery.error.";

    /** Held on the constant, which every use shares, so it stays empty: context goes on one use
     * through setInfo. */
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getI18nErrorMessage() {
        // For example INVALID_MONITOR_ID maps to
        // am.webclient.api.domaindiscovery.error.INVALID_MONITOR_ID.
        return I18N_PREFIX + name();
    }

    @Override
    public String getErrorCode() {
        return name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        // Read-only: the constant is shared by every use of that code across threads and requests.
        return Collections.unmodifiableMap(additionalInfo);
    }

    /** Returns one use of this code holding the context, so it never stays on the shared constant. */
    public Info setInfo(String key, Object data) {
        return new Info(this).setInfo(key, data);
    }

    public static class Info implements IAPMErrorCode {
        private final DomainDiscoveryErrorCodesImpl code;
        /** Structured additional context for the error. */
        private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

        private Info(DomainDiscoveryErrorCodesImpl code) { this.code = code; }
        public String getI18nErrorMessage() { return code.getI18nErrorMessage(); }
        public String getErrorCode() { return code.getErrorCode(); }
        public Map<String, Object> getAdditionalInfo() { return additionalInfo; }

        public Info setInfo(String key, Object data) {
            additionalInfo.put(key, data);
            return this;
        }
    }

}
