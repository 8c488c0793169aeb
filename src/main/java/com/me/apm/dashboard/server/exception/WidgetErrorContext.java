/*
 * Wraps a WidgetErrorCode, adds a mutable map of extra details, and passes code and message key
 * through to the wrapped constant.
 */
package com.me.apm.dashboard.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public class WidgetErrorContext implements IAPMErrorCode {

    private final WidgetErrorCode errorCode;
    /**
     * Keeps insertion order, so details appear in the order setInfo added them; getAdditionalInfo
     * hands out this same map, not a copy.
     */
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    public WidgetErrorContext(WidgetErrorCode errorCode) {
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

    public WidgetErrorContext setInfo(String key, Object data) {
        additionalInfo.put(key, data);
        return this;
    }
}
