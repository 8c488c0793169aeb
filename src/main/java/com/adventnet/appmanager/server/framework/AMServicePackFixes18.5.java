package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.site24x7.applog.wrapper.config.DefaultLogTypeConfig;
import com.site24x7.applog.wrapper.handler.LogTypeHandler;
import com.site24x7.applog.wrapper.util.AppLogLangUtil;
import com.site24x7.applog.wrapper.util.LogTypeUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AMServicePackFixes18 {

    /**
     * Creates an application log type using the default log type configuration
     *
     * @param logType : default log type name
     * @return : created log type ID, null if anything goes wrong
     */
    private Long createDefaultLogType(String logType) {
        try {
            // Getting the Default Log Type configuration, based on the given log type
            DefaultLogTypeConfig defaultLogTypeConfig = LogTypeUtil.getDefaultLogTypeConfig(logType);
            if (defaultLogTypeConfig == null) {
                AMLog.debug("AMServicePackFixes18 :: createDefaultLogType :: '" + logType + "' is not a recognised default log type");
                return null;
            }

            Properties defaultProps = defaultLogTypeConfig.getConfigInProps();

            // skipping creation incase of duplicate log-type display name
            String displayName = (String) defaultProps.get("display_name");
            // A display name that already exists ends creation with null, just like a failure.
            // Callers cannot tell a skip from an error.
            if (ServerAgentUtil.checkLogtypeDisplayNameExists(0L, displayName)) {
                AMLog.debug("AMServicePackFixes18 :: createDefaultLogType :: Skipped '" + logType + "' - a log type named '" + displayName + "' already exists");
                return null;
            }

            // defaultProps cannot be used as an input
            HashMap<String, Object> input = new HashMap<>();
            for (Map.Entry<Object, Object> entry : defaultProps.entrySet()) {
                input.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            // sample_log cannot be directly used as input to create log type
            // An encoded string is created from the list of sample log strings
            Object sampleLog = input.get("sample_log");
            // The sample log is encoded only when it is a String array. Any other type is passed
            // through unchanged.
            if (sampleLog instanceof String[]) {
                input.put("sample_log", AppLogLangUtil.encodeString(Arrays.asList((String[]) sampleLog)));
            }
            Properties created = LogTypeHandler.createLogType(input);
            // A null result and a result without logtype_id are handled alike and logged as
            // created without an ID.
            Object logTypeId = created != null ? created.get("logtype_id") : null;
            if (logTypeId == null) {
                AMLog.debug("AMServicePackFixes18 :: createDefaultLogType :: Log type '" + logType + "' created but no logtype_id was returned");
                return null;
            }
            AMLog.debug("AMServicePackFixes18 :: createDefaultLogType :: Created default log type '" + logType + "' (LOGTYPE_ID " + logTypeId + ")");
            // The ID is parsed from its string form, so a non-numeric value throws. The catch
            // below turns that into null.
            return Long.parseLong(logTypeId.toString());
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: createDefaultLogType :: Exception while creating default log type '" + logType + "': " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This fix will add NTPSOURCENAMES column to AM_HOSTNTPDATACOLLECTED table
     */
    private void addNTPSourceNamesColumn() {
        try {
            String migrationKey = "am.ntp.sourcenames.column.added";
            // The column is added only once, guarded by this key. The key is written after
            // addColumn succeeds, so a failed add is retried on the next run.
            if (!DBUtil.hasGlobalConfigValue(migrationKey)) {
                // Add the NTPSOURCENAMES column to AM_HOSTNTPDATACOLLECTED table
                DBUtil.addColumn("AM_HOSTNTPDATACOLLECTED", "NTPSOURCENAMES", "TEXT", null, "DEFAULT NULL");
                AMLog.debug("AMServicePackFixes18 :: addNTPSourceNamesColumn() | Column NTPSOURCENAMES added successfully to AM_HOSTNTPDATACOLLECTED");
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addNTPSourceNamesColumn() | Exception while adding column NTPSOURCENAMES to AM_HOSTNTPDATACOLLECTED"
                    + " | Exception - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * This fix adds NTP Server metrics delete feature entries for Linux
     */
    public void addNTPSourceEntriesForLinux() {
        try{
            String isNTPSourceFixAdded = "am.server.linux.ntp.source.metrics.added";
            // Unlike the other fixes, this one records its key through insertOrUpdate, so an
            // existing key row is updated rather than inserted again.
            if (!DBUtil.hasGlobalConfigValue(isNTPSourceFixAdded)) {

                AMLog.debug("AMServicePackFixes18 :: addNTPSourceEntriesForLinux ::: started");

                String resourceType = "Linux";

                long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);

                // Each Linux template setting is inserted in turn. Delete_Count "3" and an empty
                // Ignore value are stored as strings.
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NTPStatus_Delete", "true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NTPStatus_Delete_Count"     , "3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "NTPStatus_Ignore"            , "");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_NTPStatus_Removed", "true");

               AMLog.debug("AMServicePackFixes18 :: addNTPSourceEntriesForLinux ::: completed");

               DBUtil.insertOrUpdateGlobalConfigValue(isNTPSourceFixAdded,"true");
            }

        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addNTPSourceEntriesForLinux ::: Exception while adding NTP Server entries for Linux :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * This fix adds GPU metrics for Linux
     */
    public void addGPUEntriesForLinux()
    {
        try
        {
            String isGPUDCAdded="am.server.linux.gpu.metrics.added";
            if (!DBUtil.hasGlobalConfigValue(isGPUDCAdded))
            {
                AMLog.debug("AMServicePackFixes18 :: addGPUEntriesForLinux ::: started");

                String resourceType="Linux";
                String dcComponent="GPUStats";

                Properties dcComponentVsStatus = new Properties();
                Properties dcComponentPropsVsIds = new Properties();
                // The global switch for GPUStats is inserted with "false" before collection props
                // are built for all existing Linux monitors.
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, dcComponent, "false" , "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, dcComponent, false, dcComponentVsStatus, dcComponentPropsVsIds);

                // Per-type updates are pushed only when building the props produced something.
                // With no Linux monitors, both maps stay empty and the update is skipped.
                if(!dcComponentVsStatus.isEmpty() || !dcComponentPropsVsIds.isEmpty())
                {
                    DifferentialPollingUtil.updateDCComponentForType(resourceType, dcComponentVsStatus, dcComponentPropsVsIds);
                }


                long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);

                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "GPUStats_Delete", "true");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "GPUStats_Delete_Count"     , "3");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "GPUStats_Ignore"            , "");
                MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "ErrorAlert_GPUStats_Removed", "true");

                AMLog.debug("AMServicePackFixes18 :: addGPUEntriesForLinux ::: completed");

                DBUtil.insertOrUpdateGlobalConfigValue(isGPUDCAdded, "true");
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMServicePackFixes18 :: addGPUEntriesForLinux ::: Exception while adding GPU entries for Linux :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Creates TPICustomFields table on PostgreSQL or MS SQL.
     */
    private void createTPICustomFieldsTable() {
        String migrationKey = "am.cit.tpicustomfields.table.created";
        try {
            // A table created by an earlier run is detected only through this key, not by
            // inspecting the schema.
            if (DBUtil.hasGlobalConfigValue(migrationKey)) {
                return;
            }

            String createTableSQL;
            if (DBQueryUtil.isPgsql()) {
                createTableSQL = "CREATE TABLE TPICustomFields(" +
                        "ID BIGSERIAL, " +
                        "PROFILEID BIGINT NOT NULL, " +
                        "FIELDID VARCHAR(250), " +
                        "FIELDKEY VARCHAR(250), " +
                        "FIELDLABEL VARCHAR(500), " +
                        "FIELDVALUE VARCHAR(1000), " +
                        "FIELDTYPE VARCHAR(100), " +
                        "APIPARAM_KEYFORMAT VARCHAR(1000), " +
                        "VALUETYPE VARCHAR(50), " +
                        "\"CREATE\" BOOLEAN DEFAULT FALSE, " +
                        "\"UPDATE\" BOOLEAN DEFAULT FALSE, " +
                        "CLOSE BOOLEAN DEFAULT FALSE, " +
                        "REOPEN BOOLEAN DEFAULT FALSE, " +
                        "PRODUCTNAME VARCHAR(100), " +
                        "PRIMARY KEY (ID))";
            } else if (DBQueryUtil.isMssql()) {
                createTableSQL = "CREATE TABLE TPICustomFields(" +
                        "ID BIGINT IDENTITY(1,1) NOT NULL, " +
                        "PROFILEID BIGINT NOT NULL, " +
                        "FIELDID VARCHAR(250) NULL, " +
                        "FIELDKEY VARCHAR(250) NULL, " +
                        "FIELDLABEL VARCHAR(500) NULL, " +
                        "FIELDVALUE VARCHAR(1000) NULL, " +
                        "FIELDTYPE VARCHAR(100) NULL, " +
                        "APIPARAM_KEYFORMAT VARCHAR(1000) NULL, " +
                        "VALUETYPE VARCHAR(50) NULL, " +
                        "[CREATE] BIT DEFAULT 0, " +
                        "[UPDATE] BIT DEFAULT 0, " +
                        "[CLOSE] BIT DEFAULT 0, " +
                        "REOPEN BIT DEFAULT 0, " +
                        "PRODUCTNAME VARCHAR(100) NULL, " +
                        "PRIMARY KEY (ID))";
            } else {
                // On databases other than PostgreSQL and MS SQL no key is stored, so the check
                // repeats on every run.
                AMLog.debug("AMServicePackFixes18 :: createTPICustomFieldsTable() :: Unsupported DB type, skipping TPICustomFields creation");
                return;
            }

            // The key is written only after the CREATE succeeds. If the table already exists
            // without the key, the CREATE fails, the key stays unwritten, and the attempt repeats
            // each run.
            AMConnectionPool.executeUpdateStmt(createTableSQL);
            DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            AMLog.debug("AMServicePackFixes18 :: createTPICustomFieldsTable() :: TPICustomFields table created successfully");

        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: createTPICustomFieldsTable() :: Exception while creating TPICustomFields table - " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void createPartitionTableForActionsExecutionAudit() {
        PreparedStatement preStmt = null;
        PreparedStatement preStmt1 = null;
        PreparedStatement preStmt2 = null;
        try {
            // The whole block runs once, guarded by this key. The key is written only after all
            // three metadata rows and all three schema rows have succeeded. A failure part way
            // leaves earlier rows in place, and they are inserted again on the next run.
            if (!DBUtil.hasGlobalConfigValue("am.create.partition.actions.execution.audit")) {
                String insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) "
                        + "VALUES ('AM_SLACK_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
                AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);
                insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) "
                        + "VALUES ('AM_EXECPROGRAM_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
                AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);
                insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) "
                        + "VALUES ('AM_RESTAPI_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
                AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);
                String createSlackActionTableSQL;
                String createExecProgActionTableSQL;
                String createRestAPIActionTableSQL;
                // The database type is checked only after the three metadata rows are written. On
                // an unsupported database the method returns at the else branch, leaving those
                // rows and no migration key, so they are written again on the next run.
                if(DBQueryUtil.isPgsql()){
                    createSlackActionTableSQL = "CREATE TABLE AM_SLACK_ACTION_EXECUTION ( " +
                            "MAPPINGID BIGINT NOT NULL, " +
                            "ACTIONID BIGINT NOT NULL, " +
                            "ACTIONNAME VARCHAR(255) NOT NULL, " +
                            "SENDAS INTEGER, " +
                            "SENDTO INTEGER, " +
                            "CHANNELNAME VARCHAR(255), " +
                            "TITLEMESSAGE VARCHAR(5000), " +
                            "DETAILMESSAGE VARCHAR(5000), " +
                            "STATUS BOOLEAN, " +
                            "STATUSMESSAGE TEXT, " +
                            "EXECUTIONTIME BIGINT, " +
                            "ISMANUALEXECUTION BOOLEAN, " +
                            "PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME)" +
                            ")";

                    // Unlike the other two tables, this one declares no primary key.
                    createExecProgActionTableSQL = "CREATE TABLE AM_EXECPROGRAM_ACTION_EXECUTION ( " +
                            "MAPPINGID BIGINT NOT NULL, " +
                            "ACTIONID BIGINT NOT NULL, " +
                            "ACTIONNAME VARCHAR(255) NOT NULL, " +
                            "HOSTNAME VARCHAR(500), " +
                            "PROGRAM TEXT, " +
                            "DIRECTORY VARCHAR(255), " +
                            "MESSAGE TEXT, " +
                            "STATUS BOOLEAN, " +
                            "STATUSMESSAGE TEXT, " +
                            "EXECUTIONTIME BIGINT, " +
                            "ISMANUALEXECUTION BOOLEAN" +
                            ")";

                    createRestAPIActionTableSQL = "CREATE TABLE AM_RESTAPI_ACTION_EXECUTION ( " +
                            "MAPPINGID BIGINT NOT NULL, " +
                            "ACTIONID BIGINT NOT NULL, " +
                            "ACTIONNAME VARCHAR(255) NOT NULL, " +
                            "ENDPOINTURL VARCHAR(1024), " +
                            "FORMMETHOD VARCHAR(10), " +
                            "PAYLOADTYPE VARCHAR(10), " +
                            "MESSAGE TEXT, " +
                            "RESPONSECODE INTEGER, " +
                            "RESPONSEBODY TEXT, " +
                            "STATUS BOOLEAN, " +
                            "EXECUTIONTIME BIGINT, " +
                            "ISMANUALEXECUTION BOOLEAN, " +
                            "PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME)" +
                            ")";
                } else if (DBQueryUtil.isMssql()) {
                    createSlackActionTableSQL = "CREATE TABLE AM_SLACK_ACTION_EXECUTION ( " +
                            "MAPPINGID BIGINT NOT NULL, " +
                            "ACTIONID BIGINT NOT NULL, " +
                            "ACTIONNAME NVARCHAR(255) NOT NULL, " +
                            "SENDAS INTEGER, " +
                            "SENDTO INTEGER, " +
                            "CHANNELNAME NVARCHAR(255), " +
                            "TITLEMESSAGE NVARCHAR(MAX), " +
                            "DETAILMESSAGE NVARCHAR(MAX), " +
                            "STATUS BIT, " +
                            "STATUSMESSAGE NVARCHAR(MAX), " +
                            "EXECUTIONTIME BIGINT, " +
                            "ISMANUALEXECUTION BIT, " +
                            "PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME)" +
                            ")";

                    createExecProgActionTableSQL = "CREATE TABLE AM_EXECPROGRAM_ACTION_EXECUTION ( " +
                            "MAPPINGID BIGINT NOT NULL, " +
                            "ACTIONID BIGINT NOT NULL, " +
                            "ACTIONNAME NVARCHAR(255) NOT NULL, " +
                            "HOSTNAME VARCHAR(500), " +
                            "PROGRAM NVARCHAR(MAX), " +
                            "DIRECTORY VARCHAR(255), " +
                            "MESSAGE NVARCHAR(MAX), " +
                            "STATUS BIT, " +
                            "STATUSMESSAGE NVARCHAR(MAX), " +
                            "EXECUTIONTIME BIGINT, " +
                            "ISMANUALEXECUTION BIT" +
                            ")";

                    createRestAPIActionTableSQL = "CREATE TABLE AM_RESTAPI_ACTION_EXECUTION ( " +
                            "MAPPINGID BIGINT NOT NULL, " +
                            "ACTIONID BIGINT NOT NULL, " +
                            "ACTIONNAME NVARCHAR(255) NOT NULL, " +
                            "ENDPOINTURL VARCHAR(1024), " +
                            "FORMMETHOD VARCHAR(10), " +
                            "PAYLOADTYPE VARCHAR(10), " +
                            "MESSAGE NVARCHAR(MAX), " +
                            "RESPONSECODE INTEGER, " +
                            "RESPONSEBODY NVARCHAR(MAX), " +
                            "STATUS BIT, " +
                            "EXECUTIONTIME BIGINT, " +
                            "ISMANUALEXECUTION BIT, " +
                            "PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME)" +
                            ")";
                } else {
                    return;
                }

                // The CREATE TABLE text is stored as data with SCHEMA_CREATED 'NO' rather than
                // executed here. Each table's DDL goes in as a bound parameter, so quotes inside
                // it need no escaping.
                String insertIntoPartitionSchema = "INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')";
                preStmt = AMConnectionPool.getPreparedStatement(insertIntoPartitionSchema);
                preStmt.setString(1, "AM_SLACK_ACTION_EXECUTION");
                preStmt.setString(2, createSlackActionTableSQL);
                AMConnectionPool.executeUpdateStmt(preStmt);

                preStmt1 = AMConnectionPool.getPreparedStatement(insertIntoPartitionSchema);
                preStmt1.setString(1, "AM_EXECPROGRAM_ACTION_EXECUTION");
                preStmt1.setString(2, createExecProgActionTableSQL);
                AMConnectionPool.executeUpdateStmt(preStmt1);

                preStmt2 = AMConnectionPool.getPreparedStatement(insertIntoPartitionSchema);
                preStmt2.setString(1, "AM_RESTAPI_ACTION_EXECUTION");
                preStmt2.setString(2, createRestAPIActionTableSQL);
                AMConnectionPool.executeUpdateStmt(preStmt2);

                DBUtil.insertIntoGlobalConfig("am.create.partition.actions.execution.audit", "true");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: createPartitionTableForActionsExecutionAudit :: Exception : " + ex.getMessage());
        } finally {
            // All three statements are closed here whether or not they were created, so a failure
            // part way still releases the ones that were opened.
            AMConnectionPool.closePreparedStatement(preStmt);
            AMConnectionPool.closePreparedStatement(preStmt1);
            AMConnectionPool.closePreparedStatement(preStmt2);
        }

    }

    /**
     * Inserts predefined Alarm Summary Reports if not already present.
     * Uses "am.default.alarm.summary.report.ids" global config to track inserted reportIDs.
     */
    private void insertDefaultAlarmSummaryReports() {
        ResultSet rs = null;
        try {
            // Only the presence of the key is checked. Its stored list of IDs is not read here.
            if (DBUtil.hasGlobalConfigValue("am.default.alarm.summary.report.ids")) {
                return;
            }
            // MAX over an empty table yields SQL NULL, which getLong reads as 0, so numbering then
            // starts at 1.
            long maxReportId = 0;
            rs = AMConnectionPool.executeQueryStmt("SELECT MAX(REPORTID) FROM AM_REPORT_DETAILS_1001");
            if (rs.next()) {
                maxReportId = rs.getLong(1);
            }

            // New IDs follow the current maximum. For example, with a maximum of 57 the three
            // reports take 58, 59 and 60. An ID is consumed even when its insert fails, so the
            // numbering stays fixed.
            long nextReportId = maxReportId + 1;
            StringBuilder reportIDs = new StringBuilder();

            // Report 1: All Monitors Health Alert Summary
            if (insertAlarmSummaryReport(nextReportId, "All Monitors Health Alert Summary",
                    "Summary of health alerts across all monitors",
                    "health", "all")) {
                // The first ID is appended without a leading '#'. If report 1 fails, the stored
                // value starts with '#', e.g. "#59#60".
                reportIDs.append(nextReportId);
            }
            nextReportId++;

            // Report 2: OS-specific CPU Utilization Alert Summary
            if (AppManagerUtil.isWindows()) {
                if (insertAlarmSummaryReport(nextReportId, "Windows Server CPU Utilization Alert Summary",
                        "Summary of CPU utilization alerts for Windows servers",
                        "42005", "Windows")) {
                    reportIDs.append("#").append(nextReportId);
                }
            } else {
                if (insertAlarmSummaryReport(nextReportId, "Linux Server CPU Utilization Alert Summary",
                        "Summary of CPU utilization alerts for Linux servers",
                        "708", "Linux")) {
                    reportIDs.append("#").append(nextReportId);
                }
            }
            nextReportId++;

            // Report 3: DB-specific Connection Time Alert Summary
            if (DBQueryUtil.isPgsql()) {
                if (insertAlarmSummaryReport(nextReportId, "PostgreSQL Connection Time Alert Summary",
                        "Summary of PostgreSQL connection time alerts",
                        "9302", "PostgreSQL")) {
                    reportIDs.append("#").append(nextReportId);
                }
            } else {
                if (insertAlarmSummaryReport(nextReportId, "MS SQL Connection Time Alert Summary",
                        "Summary of MS SQL connection time alerts",
                        "3102", "MSSQL-DB-server")) {
                    reportIDs.append("#").append(nextReportId);
                }
            }

            AMLog.debug("AMServicePackFixes18 :: insertDefaultAlarmSummaryReports :: Inserted report IDs: " + reportIDs.toString());
            // The migration key is stored even when some or all inserts failed, possibly as an
            // empty string. Once it is stored, the reports are never retried.
            DBUtil.insertIntoGlobalConfig("am.default.alarm.summary.report.ids", reportIDs.toString());
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: insertDefaultAlarmSummaryReports :: Exception : " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Inserts a single alarm summary report with the given parameters.
     * Category is set to ALL and Severity to CRITICAL, WARNING, CLEAR as default for all reports.
     *
     * @param reportId the report ID to insert
     * @param name report name
     * @param description report description
     * @param attributeID the attribute ID for the alarm summary
     * @param monitorType the monitor type to filter by
     * @return true if inserted successfully, false otherwise
     */
    private boolean insertAlarmSummaryReport(long reportId, String name, String description,
                                              String attributeID, String monitorType) {
        PreparedStatement detailsStmt = null;
        PreparedStatement paramsStmt = null;
        try {
            // Insert into AM_REPORT_DETAILS_1001
            String insertDetailsSql = "INSERT INTO AM_REPORT_DETAILS_1001 (REPORTID, NAME, DESCRIPTION) VALUES (?, ?, ?)";
            detailsStmt = AMConnectionPool.getPreparedStatement(insertDetailsSql);
            detailsStmt.setLong(1, reportId);
            detailsStmt.setString(2, name);
            detailsStmt.setString(3, description);
            // The details row is inserted before the params batch. If the batch fails, the details
            // row stays without params, yet the method reports false.
            AMConnectionPool.executeUpdateStmt(detailsStmt);

            // Insert params into AM_REPORT_PARAMS_1001
            String[][] params = {
                    {"attributeID",     attributeID},
                    {"filterCategory",  "ALL"},
                    {"filterResources", "ALL"},
                    {"filterSeverity",  "CRITICAL,WARNING,CLEAR"},
                    {"monitorType",     monitorType}
            };
            String insertParamsSql = "INSERT INTO AM_REPORT_PARAMS_1001 (REPORTID, KEYCOLUMN, VALUECOLUMN) VALUES (?, ?, ?)";
            paramsStmt = AMConnectionPool.getPreparedStatement(insertParamsSql);
            // A single prepared statement carries all five key/value rows as one batch, each bound
            // to the same reportId.
            for (String[] param : params) {
                paramsStmt.setLong(1, reportId);
                paramsStmt.setString(2, param[0]);
                paramsStmt.setString(3, param[1]);
                paramsStmt.addBatch();
            }
            paramsStmt.executeBatch();
            return true;
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: insertAlarmSummaryReport :: Exception while inserting report '"
                    + name + "' (id=" + reportId + ") : " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closePreparedStatement(detailsStmt);
            AMConnectionPool.closePreparedStatement(paramsStmt);
        }
    }
}
