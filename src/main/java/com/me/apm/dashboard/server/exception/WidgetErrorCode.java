package com.me.apm.dashboard.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

/**
 * Error codes of the widget subsystem.
 *
 * Each enum constant maps to an i18n key under
 * `am.webclient.api.widget.error.<name_lower>`; the error code is the constant's name.
 */
public enum WidgetErrorCode implements IAPMErrorCode {

    WIDGET_PERSIST_FAILED,
    WIDGET_MAP_FAILED,
    WIDGET_TYPE_UNSUPPORTED,
    WIDGET_TYPE_DISPATCH_FAILED,
    WIDGET_CONFIG_NULL,
    WIDGET_FIELD_REQUIRED,
    WIDGET_UNSUPPORTED_VALUE,
    WIDGET_CRITERIA_REQUIRED,
    WIDGET_NO_RESOURCES_RESOLVED,
    WIDGET_RESOURCE_LIMIT_EXCEEDED,
    WIDGET_UNSUPPORTED_AGGREGATION,
    WIDGET_INVALID_TIME_PERIOD,
    WIDGET_METRIC_PROCESS_ERROR,
    WIDGET_CONFIG_NOT_FOUND,
    WIDGET_DB_ERROR,
    WIDGET_GENERIC_ERROR;

    @Override
    public String getI18nErrorMessage() {
        // Example: WIDGET_CONFIG_NULL gives am.webclient.api.widget.error.widget_config_null.
        return "am.webclient.api.widget.error." + name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        return name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        // Constants carry no details; use WidgetErrorContext to attach some.
        return Collections.emptyMap();
    }
}
