package com.me.apm.integrations.api.v3.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

/**
 * Error codes shared by the integrations API. The code string is the constant's name, and the
 * i18n key is that name under a shared prefix.
 */
public enum APMIntegrationsErrorCodesImpl implements IAPMErrorCode {
    FREE_EDITION_RESTRICTED;

    @Override
    public String getI18nErrorMessage() {
        // Renaming a constant changes both its code and its key, e.g.
        // "am.webclient.api.integrations.error.FREE_EDITION_RESTRICTED".
        return "am.webclient.api.integrations.error." + name(); //No I18N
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
