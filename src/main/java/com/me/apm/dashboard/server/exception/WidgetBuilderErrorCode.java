/*
 * Lists the widget builder error codes. Each constant's code is its own name, and its message key
 * is a fixed prefix plus the lowercased name, so WIDGET_DB_ERROR maps to
 * am.webclient.api.widgetbuilder.error.widget_db_error; no constant carries additional info.
 */
package com.me.apm.dashboard.server.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.Map;

public enum WidgetBuilderErrorCode implements IAPMErrorCode {

    WIDGET_CONFIG_NULL,
    WIDGET_FIELD_REQUIRED,
    WIDGET_UNSUPPORTED_VALUE,
    WIDGET_CRITERIA_REQUIRED,
    WIDGET_NO_RESOURCES_RESOLVED,
    WIDGET_UNSUPPORTED_AGGREGATION,
    WIDGET_INVALID_TIME_PERIOD,
    WIDGET_BUILDER_METRIC_PROCESS_ERROR,
    WIDGET_TRANSFORM_ERROR,
    WIDGET_CONFIG_NOT_FOUND,
    WIDGET_DB_ERROR,
    WIDGET_CREATION_FAILED,
    WIDGET_GENERIC_ERROR;

    @Override
    public String getI18nErrorMessage() {
        return "am.webclient.api.widgetbuilder.error." + name().toLowerCase();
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
