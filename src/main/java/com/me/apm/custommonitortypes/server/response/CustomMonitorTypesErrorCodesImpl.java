package com.me.apm.custommonitortypes.server.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enum representing error codes specific to the APM Custom Monitor Types feature.
 * Each error code includes support for additional context information.
 */
public enum CustomMonitorTypesErrorCodesImpl implements IAPMErrorCode {
    
    /**
     * Constants are identified by name, so renaming one changes both the returned code and its
     * message key.
     */
    INVALID_MONITOR_TYPE_ID,
    DUPLICATE_MONITOR_TYPE_NAME,
    INVALID_DISPLAY_NAME,
    INVALID_BASE_TYPE,
    INVALID_RESOURCE_GROUP,
    MONITOR_TYPE_CREATE_ERROR,
    MONITOR_TYPE_UPDATE_ERROR,
    MONITOR_TYPE_DELETE_ERROR,
    MONITOR_TYPE_RETRIEVAL_ERROR,
    INVALID_TABLE_ID,
    TABLE_UPDATE_ERROR,
    TABLE_DELETE_ERROR,
    REPORT_ENABLE_ERROR,
    REPORT_DISABLE_ERROR,
    ATTRIBUTE_TYPE_CHANGE_ERROR,
    INVALID_ATTRIBUTE_IDS,
    TABLE_ATTRIBUTE_RETRIEVAL_ERROR,
    SCALAR_ATTRIBUTE_RETRIEVAL_ERROR,
    TABLE_UNIQUE_COLUMN_REQUIRED,
    INVALID_UNIQUE_COLUMN,
    INVALID_ATTRIBUTE_TYPE;

    /**
     * One map per constant, shared by every use of that code and never cleared, so entries pile up
     * across requests.
     */
    private final Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getI18nErrorMessage() {
        // Example: INVALID_TABLE_ID gives am.custommonitortypes.api.error.invalid_table_id.
        return "am.custommonitortypes.api.error." + name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        return this.name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        // Callers get a read-only view, so setInfo is the only way to write; the view still shows
        // later puts.
        return Collections.unmodifiableMap(additionalInfo);
    }
    
    /**
     * Sets additional information for this error code.
     * 
     * @param key The key for the additional information
     * @param data The data to store
     * @return This enum instance for method chaining
     */
    public CustomMonitorTypesErrorCodesImpl setInfo(String key, Object data){
        additionalInfo.put(key, data);
        return this;
    }
}
