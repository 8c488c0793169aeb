package com.me.apm.bulkactions.exception;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Specific error codes for bulk actions
 */
public enum BulkActionErrorCode implements IAPMErrorCode {

    // General errors
    BULK_ACTION_GENERIC_ERROR,

    // validation errors
    INVALID_REQUEST,
    INVALID_ACTION_TYPE,
    INVALID_ENTITY_IDS,
    INVALID_USER_CONTEXT,

    // handler errors
    HANDLER_NOT_FOUND,
    HANDLER_EXECUTION_FAILED,

    // action errors
    ACTION_ALREADY_RUNNING,
    ACTION_NOT_FOUND,
    ACTION_CONTEXT_MISSING,

    // System errors
    DATABASE_ERROR,
    PROBE_DISPATCH_FAILED,
    PROBE_SHUTDOWN,
    STATUS_UPDATE_FAILED,
    SCHEDULER_ERROR;

    /**
     * Enum constants are singletons, so this map is shared by every throw of the same code and
     * keeps entries from earlier calls until overwritten.
     */
    private volatile Map<String, Object> additionalInfo = new LinkedHashMap<>();

    @Override
    public String getI18nErrorMessage() {
        // For example HANDLER_NOT_FOUND maps to the key ending in "code.handler_not_found".
        return "am.webclient.api.bulkactionerror.code." + name().toLowerCase();
    }

    @Override
    public String getErrorCode() {
        return this.name();
    }

    @Override
    public Map<String, Object> getAdditionalInfo() {
        return this.additionalInfo;
    }

    /**
     * Set additional information for the error
     * 
     * @param key  Information key
     * @param data Information value
     * @return This error code instance for method chaining
     */
    public synchronized BulkActionErrorCode setInfo(String key, Object data) {
        // Mutates the shared constant; concurrent bulk actions using the same code can see each
        // other's entries.
        Map<String, Object> updated = new LinkedHashMap<>(this.additionalInfo);
        updated.put(key, data);
        this.additionalInfo = updated;
        return this;
    }
}
