/*
 * Maintenance-module error codes. Each constant's name serves as its error code and, lowercased
 * under a fixed prefix, as its message key. Each constant also carries one map of extra details,
 * which lasts as long as the enum itself.
 */
package com.me.apm.maintenance.server.response;

import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public enum MaintenanceErrorCodesImpl implements IAPMErrorCode
{
    MAINTENANCE_TASK_NOT_FOUND,
    MAINTENANCE_TASK_NAME_DUPLICATE,
    MAINTENANCE_INVALID_REQUEST,
    MAINTENANCE_DB_ERROR,
    MAINTENANCE_DELETE_ERROR,
    MAINTENANCE_TASK_SYNCED_FROM_CENTRAL,
    MAINTENANCE_STARTTIME_REQUIRED,
    MAINTENANCE_ENDTIME_REQUIRED,
    MAINTENANCE_INVALID_SCHEDULE_TIME,
    MAINTENANCE_INVALID_SCHEDULE_DATE,
    MAINTENANCE_INVALID_SCHEDULE_DAY,
    MAINTENANCE_INVALID_DATE_OF_MONTH,
    MAINTENANCE_DATE_OF_MONTH_ORDER,
    MAINTENANCE_INVALID_LAST_WEEK_DATE,
    MAINTENANCE_LAST_WEEK_DATE_ORDER,
    MAINTENANCE_SCHEDULE_START_END_EQUAL,
    MAINTENANCE_SCHEDULE_START_END_ORDER,
    MAINTENANCE_SCHEDULE_DUPLICATE_ENTRY,
    MAINTENANCE_CUSTOM_PAST_TIME,
    MAINTENANCE_INVALID_TIMEZONE;
    
    /**
     * An enum constant is a single shared instance, so entries put into this map remain for every
     * later use of the same constant.
     */
    public Map<String, Object> additionalInfo = new LinkedHashMap<String, Object>();
    
    @Override
    public String getI18nErrorMessage()
    {
        // Prefixes the lowercased constant name, so MAINTENANCE_TASK_NOT_FOUND yields
        // am.webclient.api.maintenance.error.maintenance_task_not_found; renaming a constant
        // changes its message key too.
        return "am.webclient.api.maintenance.error."+this.name().toLowerCase();
    }

    @Override
    public String getErrorCode()
    {
        // Returns the constant name unchanged, e.g. MAINTENANCE_INVALID_TIMEZONE.
        return (this.name());
    }

    @Override
    public Map<String, Object> getAdditionalInfo()
    {
        return additionalInfo;
    }
}
