/*
 * OrgMap API error codes: each constant's error code is its own name, its message is an i18n key
 * built by prefixing that name, and it has no additional info.
 */
package com.me.apm.rdb.api.v3.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

public enum OrgMapErrorCodesImpl implements IAPMErrorCode {
    RESOURCE_ID_REQUIRED,
    RDB_SERVICE_NOT_INITIALIZED,
    GRAPH_RETRIEVAL_ERROR,
    NOT_SUPPORTED_IN_PLUGIN;

    @Override
    public String getI18nErrorMessage() {
        // For example, RESOURCE_ID_REQUIRED yields
        // am.webclient.api.orgmap.error.RESOURCE_ID_REQUIRED.
        return "am.webclient.api.orgmap.error." + name();
    }

    @Override
    public String getErrorCode() {
        return name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return Collections.emptyMap();
    }
}
