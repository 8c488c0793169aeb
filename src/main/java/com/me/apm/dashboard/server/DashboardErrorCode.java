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
     * The map is shared by all throws of a constant and never cleared, so earlier setInfo entries
     * stay on later errors.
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

    public DashboardErrorCode setInfo(String key, Object data) {
        this.additionalInfo.put(key, data);
        return this;
    }

}
