/*
 * Wraps a WidgetBuilderErrorCode so that a thrown error can carry extra key-value details, while
 * it reports the wrapped constant's code and message key.
 */
package com.me.apm.dashboard.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public class WidgetBuilderErrorContext implements IAPMErrorCode {

    private final WidgetBuilderErrorCode errorCode;
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    public WidgetBuilderErrorContext(WidgetBuilderErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getI18nErrorMessage() {
        return errorCode.getI18nErrorMessage();
    }

    @Override
    public String getErrorCode() {
        return errorCode.getErrorCode();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Returns this so calls can be chained; a repeated key replaces the earlier value but keeps
     * its first position in the insertion-ordered map.
     */
    public WidgetBuilderErrorContext setInfo(String key, Object data) {
        additionalInfo.put(key, data);
        return this;
    }
}
