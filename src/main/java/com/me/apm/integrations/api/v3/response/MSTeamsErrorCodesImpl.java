package com.me.apm.integrations.api.v3.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

/**
 * Error codes of the Microsoft Teams integration API and action. The code string is the constant's
 * name, and the i18n key is that name under a shared prefix.
 */
public enum MSTeamsErrorCodesImpl implements IAPMErrorCode {
    /**
     * Each name is both the error code clients receive and the tail of its i18n key. A rename
     * changes the code and needs a matching message entry.
     */
    INVALID_PROVIDER_ID,
    INVALID_INTEGRATION_MODE,
    PREDEFINED_CHANNELS_REQUIRED,
    ACTION_CHANNELS_NOT_IN_PREDEFINED_LIST,
    DUPLICATE_INTEGRATION,
    INTEGRATION_NOT_FOUND,
    INTEGRATION_IN_USE,

    INTEGRATION_INSERT_DB_ERROR,
    INTEGRATION_UPDATE_DB_ERROR,
    INTEGRATION_DELETE_DB_ERROR,
    INTEGRATION_RETRIEVAL_DB_ERROR,

    OAUTH_TOKEN_REFRESH_FAILED,
    GRAPH_API_ERROR,

    ATTACHMENT_SIZE_EXCEEDED,
    ATTACHMENT_UPLOAD_FAILED,
    ATTACHMENT_ACCESS_DENIED,
    REAUTH_REQUIRED_FOR_ATTACHMENTS;

    @Override
    public String getI18nErrorMessage() {
        return "am.webclient.api.msteams.error." + name(); //No I18N
    }

    @Override
    public String getErrorCode() {
        return name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        // Every code carries the same empty, immutable map.
        return Collections.emptyMap();
    }
}
