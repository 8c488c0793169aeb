/*
 * Holds one cleanup rule as a mutable bean (target table, column, value and extra conditions)
 * along with its run status, result message and schedule settings. It also holds static table-name
 * strings in a single-quoted, comma-separated form. The static initializer builds cleanupTables
 * from customcleantables once, when the class loads.
 */
package com.adventnet.appmanager.server.cleanup;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AMDataCleanupInfo {
    /**
     * Status codes for the status field; a new instance starts at STATUS_NOT_EXECUTED with the
     * message "Schedule not started" until a run result is recorded.
     */
    public static final int STATUS_SUCCESS       = 1;
    public static final int STATUS_FAILED        = 2;
    public static final int STATUS_NOT_EXECUTED  = 3;

    /**
     * Schedule codes for the schedule field; instances default to SCHEDULE_NON_PERIODIC.
     */
    public static final int SCHEDULE_PERIODIC	 = 1;
    public static final int SCHEDULE_NON_PERIODIC= 2;

    /**
     * Stays -1 until setId is called; none of the setters validate, so status and schedule accept
     * any int, not just the codes above.
     */
    private int id             = -1;
    private String tableName   = null;
    private String columnName  = null;
    private String value       = null;
    private String conditions  = null;
    private String message     = "Schedule not started";
    private int status         = STATUS_NOT_EXECUTED;
    private int schedule       = SCHEDULE_NON_PERIODIC;
    /**
     * Default interval of 24; this class does not fix its unit.
     */
    private int interval       = 24;


    /**
     * Each name is wrapped in single quotes and separated by commas, the shape of an SQL IN list
     * body; this string is final, while the two below are plain public statics that can be
     * reassigned.
     */
    public static final String SPECIAL_CLEANUP_TABLES_TO_BE_IGNORED = "'AM_EventHistoryData','AM_Hana_Archival_Table','AM_HostThreadCountData','AM_HEALTH_ALERTDATA','AM_UserSession','StartupLogDetails','ErrorLogDetails','AM_IncorrectLoginDetails','AM_MO_DowntimeData','AM_ManagedObjectHistoryData','AM_EVENTLOGMONITORDATA','AM_SAP_TRFCCallInfo','AM_MONITOR_DISCOVER_INFO','AM_SERVER_AGENT_RAWDATA','AM_SERVER_AGENT_REQUEST_DATA','AM_SERVER_AGENT_WMS_RESPONSE_INFO','AM_APPLOG_REQUEST_DATA','AM_LAMA_RAW_DATA','AM_Audit_Monitor_Deletion'";
    public static String problematicTables = "'AM_DISK_MinMaxAvgData','AM_DISKIO_MinMaxAvgData','AM_TOMCATSERVLET_MinMaxAvgData','AM_WLS_Servlet_MinMaxAvgData','AM_WAS_Servlet_MinMaxAvgData','AM_OAS_Servlet_MinMaxAvgData'";
    /**
     * Filled by the static initializer from customcleantables, so it is null only while the class
     * is loading.
     */
    public static String cleanupTables  = null ;
    /**
     * Public and mutable, but cleanupTables is derived from it just once, so names added after
     * class loading do not appear in cleanupTables.
     */
    public static ArrayList<String> customcleantables = new ArrayList<String>();
    static {
        customcleantables.add("AM_CAM_COLUMNAR_DATA");
        customcleantables.add("AM_CAM_NUMERIC_DATA");
        customcleantables.add("AM_CAM_STRING_DATA");
        customcleantables.add("AM_Script_Numeric_Data");
        customcleantables.add("AM_Script_String_Data");
        customcleantables.add("AM_SCRIPT_TABULAR_NUMERIC_DATA");
        customcleantables.add("AM_EJBMethodDetails");
        customcleantables.add("AM_EVENTLOGMONITORDATA");
        customcleantables.add("AM_EventHistoryData");
        customcleantables.add("AM_HEALTH_ALERTDATA");
        customcleantables.add("AM_IncorrectLoginDetails");
        customcleantables.add("AM_JB_EJBData");
        customcleantables.add("AM_JB_JDBCData");
        customcleantables.add("AM_JDK15_NONHEAPMEMORYINFO_BGC");
        customcleantables.add("AM_MSSQL_AVAILABILITYGROUP");
        customcleantables.add("AM_MSSQL_LOCKS");
        customcleantables.add("AM_MSSQL_RESTOREBACKUP");
        customcleantables.add("AM_ManagedObjectDataCollectionInfo");
        customcleantables.add("AM_ManagedObjectHistoryData");
        customcleantables.add("AM_OAS_DataSourceData");
        customcleantables.add("AM_OAS_HostData");
        customcleantables.add("AM_SAP_QSchedularInfo");
        customcleantables.add("AM_SAP_QinData");
        customcleantables.add("AM_SAP_QoutData");
        customcleantables.add("AM_SAP_TRFCCallInfo");
        customcleantables.add("AM_SCRIPT_TABULAR_NUMERIC_DATA");
        customcleantables.add("AM_SIEBEL_TASK");
        customcleantables.add("AM_Script_Numeric_Data");
        customcleantables.add("AM_Script_String_Data");
        customcleantables.add("AM_UserSession");
        customcleantables.add("AM_VMWARE_EVENTS");
        customcleantables.add("AM_WLS_ServletData");
        customcleantables.add("AM_WSM_WebServiceData");
        customcleantables.add("DIAGNOSTICSALERT");
        customcleantables.add("DIAGNOSTICSANNOTATION");
        customcleantables.add("DIAGNOSTICSEVENT");
        customcleantables.add("ErrorLogDetails");
        customcleantables.add("HostDataCollected");
        customcleantables.add("OracleBlockers");
        customcleantables.add("OracleWaiters");
        customcleantables.add("SMS_OUT");
        customcleantables.add("SessionInfo");
        customcleantables.add("StartupLogDetails");
        customcleantables.add("AM_LAMA_DATA_PUSH");
        customcleantables.add("AM_MAS_SYNC_INFO");
        customcleantables.add("AM_MONITOR_DISCOVER_INFO");
        customcleantables.add("AM_SERVER_AGENT_RAWDATA");
        customcleantables.add("AM_SERVER_AGENT_REQUEST_DATA");
        customcleantables.add("AM_SERVER_AGENT_WMS_RESPONSE_INFO");
        customcleantables.add("AM_APPLOG_REQUEST_DATA");
        customcleantables.add("AM_Audit_Monitor_Deletion");
        // Puts ',' between names but adds no outer quotes: for the list [A, B] the result is
        // A','B, so unlike the two strings above, a caller must add the leading and trailing quote
        // to get 'A','B'.
        cleanupTables = StringUtils.join(customcleantables.iterator(), "','");

    }


    public AMDataCleanupInfo() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }


    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getConditions() {
        return this.conditions;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }


    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }


    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }


    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }

    public int getSchedule() {
        return this.schedule;
    }


    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getInterval() {
        return this.interval;
    }
}
