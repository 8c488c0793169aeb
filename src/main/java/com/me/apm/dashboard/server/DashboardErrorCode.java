package com.me.apm.dashboard.server;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dashborad API error constants.
 *
 */
public enum DashboardErrorCode implements IAPMErrorCode {

    DUPLICATE_DASHBOARD_NAME,
    DASHBOARD_INTERNAL_DAO_ERROR,
    DASHBOARD_INTERNAL_SERVER_ERROR,
    APP_DASHBOARD_INTERNAL_DAO_ERROR,
    APP_DASHBOARD_INTERNAL_SERVER_ERROR;

    /**
     * The map is shared by all throws of a constant, so setInfo never writes here and it stays
     * empty.
     */
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getI18nErrorMessage() {
        // Unlike the other error enums, the name is not lowercased, so the key suffix keeps the
        // constant's exact case.
        return "am.webclient.dashboards.error." + this.name();
    }

    @Override
    public String getErrorCode() {
        return this.name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

    /** Returns one use of this code holding the details, so they never stay on the shared constant. */
    public Info setInfo(String key, Object data) {
        return new Info(this).setInfo(key, data);
    }

    public static class Info implements IAPMErrorCode {
        private final DashboardErrorCode code;
        private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

        private Info(DashboardErrorCode code) { this.code = code; }
        public String getI18nErrorMessage() { return code.getI18nErrorMessage(); }
        public String getErrorCode() { return code.getErrorCode(); }
        public Map<String, Object> getAdditionalInfo() { return additionalInfo; }

        public Info setInfo(String key, Object data) {
            this.additionalInfo.put(key, data);
            return this;
        }
    }

}
