/*
 * Collects SQL Server log shipping state for one monitored server and stores it against a child
 * monitor for each log-shipped database, then evaluates thresholds on those children.
 * getReverseLogShippingData returns primary and secondary job pairs, and the later methods skip
 * any row that matches them. The two insert methods batch per-database rows and fill the instance
 * maps logShippingConfigPrimaryDbs and logShippingConfigSecondaryDbs.
 * insertOrUpdateLogShippingConfiguredDatabasesInSQLServer reads those maps and applies thresholds,
 * so on one instance the insert methods must run before it. Its returned map drives
 * checkAndRemoveLogShippingConfigurationfromAM, which deletes stored configuration for primaries
 * no longer reported.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MSSQLQueryConstants;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Class contains methods to insert into AM_MSSQL_LOGSHIPPING table the details of either Log ship Configured Primary
 * DataBase or Log ship Configured Secondary DataBase
 */

public class MsSQLLogShippingDataCollection {
    /**
     * Connection to the monitored SQL Server; every statement that reads log shipping state is
     * created on it, while writes to the AM_MSSQL_* tables go through AMConnectionPool instead.
     */
    Connection con = null;
    ResourceConfig obj = null;
    /**
     * Collection timestamp written into the COLLECTIONTIME column of every inserted or updated row
     * and passed to each threshold evaluation, so one run shares a single time value.
     */
    long collectionTime = 0;
    /**
     * Applier used by checkPatternMatch; the constructor replaces this default instance with the
     * one it is given.
     */
    AMThresholdApplier apply = new AMThresholdApplier();
    /**
     * When true, each statement created on con gets the timeout from
     * AMAutomaticPortChanger.getQueryTimeout() before it runs.
     */
    boolean enableQueryTimeOut = true;

    /**
     * This method is used to initialize the database connection and the resource configuration object of the MSSQL
     * @param con Database connection
     * @param obj MSSQL configuration details
     * @param cTime collection time
     * @param applier Threshold applier to apply threshold for the collected data
     * @param enTimeOut whether a query timeout is set on the statements
     */
    MsSQLLogShippingDataCollection(Connection con, ResourceConfig obj, long cTime, AMThresholdApplier applier, boolean enTimeOut) {
        // Only the collaborators are stored here; the per-database maps are instance fields that
        // start empty, so collected state never carries from one instance to another.
        this.con = con;
        this.obj = obj;
        this.collectionTime = cTime;
        this.apply = applier;
        this.enableQueryTimeOut = enTimeOut;
    }

    /**
     * Maps the numeric status codes 0 to 4 read from the status columns to their labels; a code
     * outside that range looks up null, and that null is what gets stored and compared.
     */
    public static Map<Integer, String> logShippingStatus = new HashMap<Integer, String>();
    /**
     * Agent type labels keyed 0 to 2, filled in the static block; the secondary insert writes the
     * label at key 2 into its AGENTTYPE column.
     */
    public static Map<Integer, String> logShippingAgentType;
    public static final String PRIMARY_ROLE = "Primary";
    public static final String SECONDARY_ROLE = "Secondary";
    /**
     * Seven fixed attribute ids passed to the threshold and action migration; the same ids are the
     * keys of the per-child attribute maps and of the alert keys cleared when no log shipping rows
     * remain.
     */
    public static final List<Integer> PRIMARY_LOG_SHIPPING_ATTRIBUTE_IDS;

    /**
     * Filled by insertLogShippingConfiguredPrimaryDatabaseDetails with three kinds of entries:
     * primary database name to a details map, child resource id as a string to an attribute id to
     * value map, and the key maxTimeSinceBackup to the largest backup age seen. Later methods on
     * this instance read it, so it must be filled first.
     */
    @SuppressWarnings("unchecked")
    private Map logShippingConfigPrimaryDbs = new HashMap();
    /**
     * Secondary counterpart, filled by insertLogShippingConfiguredSecondaryDatabaseDetails:
     * secondary database name to details, child resource id string to attribute values, plus the
     * keys maxTimeSinceCopy, maxTimeSinceRestore and maxRestoreLatency.
     */
    @SuppressWarnings("unchecked")
    private Map logShippingConfigSecondaryDbs = new HashMap();

    static {
        // Labels are looked up by the integer read from the session_status, restore_status and
        // copied_status columns.
        logShippingStatus.put(0, "Starting");
        logShippingStatus.put(1, "Running");
        logShippingStatus.put(2, "Success");
        logShippingStatus.put(3, "Error");
        logShippingStatus.put(4, "Warning");

        logShippingAgentType = new HashMap<Integer, String>();
        logShippingAgentType.put(0, "Backup");
        logShippingAgentType.put(1, "Copy");
        logShippingAgentType.put(2, "Restore");
        // Built as a mutable list and then wrapped, so the public constant can be read but any add
        // or remove on it throws UnsupportedOperationException.
        List<Integer> ids = new ArrayList<>();
        ids.add(3860);
        ids.add(3861);
        ids.add(71082);
        ids.add(71083);
        ids.add(71084);
        ids.add(8045);
        ids.add(8046);
        PRIMARY_LOG_SHIPPING_ATTRIBUTE_IDS = Collections.unmodifiableList(ids);


    }


    /**
     *
     * This method is used to retrieve only log shipping configured primary and secondary databases for reverse log
     * shipping
     * @return List<ListMultimap<String, String>> database name as key and backup/copy/restore job id as value
     * @throws Exception
     */
    public List<ListMultimap<String, String>> getReverseLogShippingData() throws Exception {
        // Holds exactly two multimaps when the method returns normally: index 0 for primary roles
        // and index 1 for secondary roles, either of which may be empty.
        List<ListMultimap<String, String>> reverseLogShippingData = new ArrayList<>();
        ResultSet rs = null;
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            String reverseLogShippingQuery;
            // A global setting selects the query variant: when it is set to something other than
            // empty or none, its comma-separated values go through splitAndParseAsLong and replace
            // $EXCLUDEDDBSTATES$ in the exclusion variant of the query.
            String excludedDatabasesConfig = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
            if (excludedDatabasesConfig != null && !excludedDatabasesConfig.isEmpty() && !"none".equals(excludedDatabasesConfig)) {
                String excludedDatabases = AMSecurityUtil.splitAndParseAsLong(excludedDatabasesConfig, ",", false);
                reverseLogShippingQuery = MSSQLQueryConstants.getQuery("LOGSHIPPING_REVERSE_EXCLUDE_OFFLINEDBS", MSSQLQueryConstants.params("$EXCLUDEDDBSTATES$", excludedDatabases));
            } else {
                reverseLogShippingQuery = MSSQLQueryConstants.getQuery("LOGSHIPPING_REVERSE");
            }

            rs = stmt.executeQuery(reverseLogShippingQuery);
            // ArrayListMultimap keeps duplicate values, so a database that appears in several rows
            // keeps every job id or job pair returned for it.
            Multimap<String, String> multimap = ArrayListMultimap.create();
            Multimap<String, String> multimap1 = ArrayListMultimap.create();
            while (rs.next()) {
                // Role is compared ignoring case, so Primary and PRIMARY are treated alike.
                String role = rs.getString("Role");
                String backupJobId = rs.getString("BackupJobId");
                String databaseName = rs.getString("DatabaseName");
                // True whenever the backup job id is non-null and non-empty; only Primary rows
                // with such an id are recorded.
                boolean isBackupJobDisabled = backupJobId != null && !backupJobId.isEmpty();
                if (PRIMARY_ROLE.equalsIgnoreCase(role) && isBackupJobDisabled) {
                    multimap.put(databaseName, backupJobId);
                }
                String copyJobId = rs.getString("CopyJobId");
                String restoreJobId = rs.getString("RestoreJobId");
                boolean isCopyJobDisabled = copyJobId != null && !copyJobId.isEmpty();
                boolean isRestoreJobDisabled = restoreJobId != null && !restoreJobId.isEmpty();
                // A Secondary row is recorded when either job id is present. Both ids are joined
                // with #@@# so later methods can match the pair as one string: copy id A and
                // restore id B give A#@@#B, and a null id appears as the text null.
                if (SECONDARY_ROLE.equalsIgnoreCase(role) && (isCopyJobDisabled || isRestoreJobDisabled)) {
                    multimap1.put(databaseName, copyJobId + "#@@#" + restoreJobId);
                }

            }
            // The casts hold because ArrayListMultimap.create() returns a ListMultimap; the insert
            // methods take these by index 0 and 1 as primary and secondary sets.
            reverseLogShippingData.add((ListMultimap<String, String>) multimap);
            reverseLogShippingData.add((ListMultimap<String, String>) multimap1);
        } finally {
            // Cleanup runs even when the query fails; an error while closing the statement is
            // logged at debug level and not rethrown, so the caller sees the original exception or
            // the result.
            AMConnectionPool.closeResultSet(rs);
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                AMLog.logMsSQLMonitorDebug("MsSQLLogShippingDataCollection::getReverseLogShippingData()::Exception while closing Statement: " + e.getMessage());
            }
        }
        return reverseLogShippingData;
    }

    /**
     * This method is used to collect and insert/update the Log Shipping Primary Database details of a SQL Resource to
     * a table AM_MSSQL_LOGSHIPPING
     * @param disabledPrimaryDatabases
     * @throws Exception
     */
    public Properties insertLogShippingConfiguredPrimaryDatabaseDetails(ListMultimap<String, String> disabledPrimaryDatabases) throws Exception {
        ResultSet rs = null;
        Statement stmt = null;
        PreparedStatement am_prepstmt = null;
        String primaryDatabase = null;
        // Largest time since last backup across the kept rows; it starts at 0 and stays 0 when no
        // row has a value.
        long maxTimeSinceBackup = 0;
        // Primary database name to its monitor server, filled only for rows that report one, and
        // returned for the configuration step.
        Properties monitorServerforPrimary = new Properties();
        // Holds the start time until the query returns, then is reused for the elapsed
        // milliseconds that are logged.
        long executiontime = System.currentTimeMillis();
        try {
            stmt = con.createStatement();
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            String logShippingQuery = null;
            // Same exclusion setting and the same choice between plain and exclusion variants as
            // in getReverseLogShippingData, here for LOGSHIPPING_1.
            String val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
            if ((val != null) && (!"".equals(val)) && !"none".equals(val)) {
                String val2 = AMSecurityUtil.splitAndParseAsLong(val, ",", false);
                logShippingQuery = MSSQLQueryConstants.getQuery("LOGSHIPPING_1_EXCLUDE_OFFLINEDBS", MSSQLQueryConstants.params("$EXCLUDEDDBSTATES$", val2));
            } else {
                logShippingQuery = MSSQLQueryConstants.getQuery("LOGSHIPPING_1");
            }

            rs = stmt.executeQuery(logShippingQuery);
            executiontime = System.currentTimeMillis() - executiontime;
            AMLog.logMsSQLMonitorInfo(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::insertLogShippingConfiguredPrimaryDatabaseDetails()::LogShippingConfigured PrimaryDatabase query executed in MSSQL after ").append(executiontime).append("ms.").toString().toString());
            // One prepared insert on the AM database is reused for every row through addBatch;
            // nothing is written until the single executeBatch after the loop.
            am_prepstmt = AMConnectionPool.getPreparedStatement("insert into AM_MSSQL_LOGSHIPPING (RESOURCEID,DBNAME,AGENTTYPE,STATUS,TIMESINCEBACKUP,BACKUPFILE,LOGTIME,ERRORLOGTIME,ERRORMESSAGE,COLLECTIONTIME)  values(?,?,?,?,?,?,?,?,?,?)");
            boolean skipReverseLogShippingConfiguredDB = false;


            while (rs.next()) {
                primaryDatabase = rs.getString("primary_database");
                String backup_job_id = rs.getString("backup_job_id");
                // Reset for every row so a match on an earlier database does not skip this one.
                skipReverseLogShippingConfiguredDB = false;
                // A Guava ListMultimap returns an empty list for an absent key, so databases not
                // in the reverse set pass through the loop without a match.
                List backUPJobIDList = disabledPrimaryDatabases.get(primaryDatabase);
                for (Object backUPJobID : backUPJobIDList) {
                    String backUpJobIDVal = (String) backUPJobID;
                    // Compared ignoring case; a null backup_job_id never matches, so such rows are
                    // kept.
                    if (backUpJobIDVal.equalsIgnoreCase(backup_job_id)) {
                        skipReverseLogShippingConfiguredDB = true;
                        break;
                    }
                }
                // A primary database whose backup job id is in the reverse set gets no row, no
                // child monitor lookup and no entry in the instance map.
                if (skipReverseLogShippingConfiguredDB)
                    continue;
                Map<String, Object> primaryDetails = new HashMap<>();
                Map<Integer, String> attributeIdsAndValues = new HashMap<>();
                // Child monitor names are built from the parent: with display name SQL1 and
                // database Sales, displayName is SQL1#Sales and resName is the resource name
                // followed by #SQL1#Sales.
                String displayName = obj.getDisplayName() + "#" + primaryDatabase;
                String resName = obj.getResourceName() + "#" + displayName;

                //Checking the Secondary DB MO created per SecondaryDB
                long secondraryResId = DBServersCommonUtil.checkAndInsertIntoSecondaryMO(resName, "Logshipping-DataBase", displayName, obj.getresourceID(), "MSSQL Server");

                // === Auto Migration: THESHOLD AND ACTION CONFIGURATION  ===
                try {
                    // Migration of the parent's threshold and action settings to this child runs
                    // only when the parent id appears in the global setting. Entries are compared
                    // exactly as split on commas, so ids must be listed without spaces. Errors
                    // here are logged and do not stop collection.
                    String migrationMonitorIdsStr = DBUtil.getGlobalConfigValue("mssql.logshipping.threshold.migration.monitorids");
                    List<String> migrationMonitorIds = (migrationMonitorIdsStr != null && !migrationMonitorIdsStr.trim().isEmpty())
                            ? new java.util.ArrayList<>(java.util.Arrays.asList(migrationMonitorIdsStr.split(",")))
                            : new java.util.ArrayList<>();
                    int actualMonitorResId = obj.getresourceID();
                    if (migrationMonitorIds.contains(String.valueOf(actualMonitorResId))) {
                        migrateThresholdAndActionConfigurations(obj.getresourceID(), secondraryResId, PRIMARY_LOG_SHIPPING_ATTRIBUTE_IDS);
                    }
                } catch (Exception migrationEx) {
                    AMLog.logMsSQLMonitorDebug("MsSQLLogShippingDataCollection::insertLogShippingConfiguredPrimaryDatabaseDetails():: Exception during threshold migration: " + migrationEx.getMessage());
                }

                // The child id returned by checkAndInsertIntoSecondaryMO keys this database's row
                // in AM_MSSQL_LOGSHIPPING and is read back from this map when the configuration
                // table is written.
                primaryDetails.put("secondaryMOResourceID", secondraryResId);

                // Recorded only when present, so an absent key in the returned Properties means no
                // monitor server was reported for that database.
                if (rs.getString("monitor_server") != null)
                    monitorServerforPrimary.put(primaryDatabase, rs.getString("monitor_server"));
                am_prepstmt.setLong(1, secondraryResId);
                am_prepstmt.setString(2, primaryDatabase);

                // getString is tested first because JDBC getInt returns 0 for SQL NULL; a null
                // agent type is stored as 0.
                if (rs.getString("agent_type") != null)
                    am_prepstmt.setInt(3, rs.getInt("agent_type"));
                else
                    am_prepstmt.setInt(3, 0);
                // A non-null status is stored as its numeric code, and its label goes to the
                // details map and to attribute 3860. A NULL status is stored as SQL NULL, and the
                // placeholder - is used instead, which the threshold step skips.
                String session_status = rs.getString("session_status");
                if (session_status != null) {
                    int session_statusint = rs.getInt("session_status");
                    am_prepstmt.setInt(4, session_statusint);
                    String statusInLogShipping = logShippingStatus.get(session_statusint);
                    primaryDetails.put("am.webclient.oracle.backUPJobs.column.status.heading", statusInLogShipping);
                    attributeIdsAndValues.put(3860,statusInLogShipping);
                } else {
                    primaryDetails.put("am.webclient.oracle.backUPJobs.column.status.heading", "-");
                    am_prepstmt.setNull(4, Types.TINYINT);
                    attributeIdsAndValues.put(3860,"-");
                }
                // The raw column text is kept under attribute 3861 for Long.parseLong in the
                // threshold step, while the long value is bound to the insert and compared with
                // the running maximum.
                String time_since_last_backup = rs.getString("time");
                if (time_since_last_backup != null) {
                    long time_since = rs.getLong("time");
                    am_prepstmt.setLong(5, time_since);
                    if (time_since > maxTimeSinceBackup) {
                        maxTimeSinceBackup = time_since;
                    }
                    primaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit", time_since);
                    attributeIdsAndValues.put(3861,time_since_last_backup);
                } else {
                    am_prepstmt.setNull(5, Types.BIGINT);
                    primaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit", "-");
                    attributeIdsAndValues.put(3861,"-");
                }

                // File name and timestamps are bound as read and may be NULL; collectionTime ties
                // every row of this run to one timestamp.
                am_prepstmt.setString(6, rs.getString("last_backup_file"));
                am_prepstmt.setTimestamp(7, rs.getTimestamp("last_backup_date"));
                am_prepstmt.setTimestamp(8, rs.getTimestamp("errorlogtime"));
                am_prepstmt.setString(9, rs.getString("errormessage"));
                am_prepstmt.setLong(10, collectionTime);
                am_prepstmt.addBatch();
                // Two entries per database: details keyed by name for the configuration merge, and
                // attribute values keyed by the child id string for threshold evaluation. A later
                // row for the same name or child replaces the earlier entry.
                logShippingConfigPrimaryDbs.put(primaryDatabase, primaryDetails);
                logShippingConfigPrimaryDbs.put(String.valueOf(secondraryResId), attributeIdsAndValues);

            }
            // Written after the loop so the key holds the maximum over all kept rows, or 0 when
            // none had a value.
            logShippingConfigPrimaryDbs.put("maxTimeSinceBackup", maxTimeSinceBackup);
            am_prepstmt.executeBatch();
            am_prepstmt.clearBatch();
            AMLog.logMsSQLMonitorInfo(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::insertLogShippingConfiguredPrimaryDatabaseDetails()::LogShipping Configured Primary Database details inserted for the MS SQL resource ").append(obj.getResourceName()).toString().toString());


        } finally {
            // Each resource is closed on its own in finally, so a failed query or batch still
            // releases the AM statement and the SQL Server result set.
            AMConnectionPool.closePreparedStatement(am_prepstmt);
            AMConnectionPool.closeResultSet(rs);
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                AMLog.logMsSQLMonitorDebug("MsSQLLogShippingDataCollection::insertLogShippingConfiguredPrimaryDatabaseDetails()::Exception while closing Statement: " + e.getMessage());
            }
        }
        // Feeds insertOrUpdateLogShippingConfiguredDatabasesInSQLServer as the fallback monitor
        // server for Primary rows.
        return monitorServerforPrimary;
    }

    /**
     * This method is used to collect and insert/update the Log Shipping Secondary Database details of a SQL Resource to
     * a table AM_MSSQL_LOGSHIPPING_SECONDARYSERVER
     * @param disabledSecondaryDatabases
     * @throws Exception
     */
    public Properties insertLogShippingConfiguredSecondaryDatabaseDetails(ListMultimap<String, String> disabledSecondaryDatabases) throws Exception {
        ResultSet rs = null;
        Statement stmt = null;
        PreparedStatement am_prepstmt = null;
        String secondaryDatabase = null;
        // Three running maxima, each starting at 0 and raised only by non-NULL values.
        long maxTimeSinceCopy = 0;
        long maxTimeSinceRestore = 0;
        long maxRestoreLatency = 0;
        Properties monitorServerforSecondary = new Properties();
        long executiontime = System.currentTimeMillis();
        try {
            stmt = con.createStatement();
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            String logShippingQuery = null;
            String val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
            if ((val != null) && (!"".equals(val)) && !"none".equals(val)) {
                String val2 = AMSecurityUtil.splitAndParseAsLong(val, ",", false);
                logShippingQuery = MSSQLQueryConstants.getQuery("LOGSHIPPING_2_EXCLUDE_OFFLINEDBS", MSSQLQueryConstants.params("$EXCLUDEDDBSTATES$", val2));
            } else {
                logShippingQuery = MSSQLQueryConstants.getQuery("LOGSHIPPING_2");
            }
            rs = stmt.executeQuery(logShippingQuery);
            executiontime = System.currentTimeMillis() - executiontime;
            AMLog.logMsSQLMonitorInfo(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::insertLogShippingConfiguredSecondaryDatabaseDetails()::LogShippingConfigured SecondaryDatabase query executed in MSSQL after ").append(executiontime).append("ms.").toString().toString());
            // Eighteen placeholders bound by position below; every kept row is batched, and the
            // batch runs once after the loop.
            am_prepstmt = AMConnectionPool.getPreparedStatement("insert into AM_MSSQL_LOGSHIPPING_SECONDARYSERVER (RESOURCEID,DBNAME,COPIEDFILE,RESTOREDFILE,COPIEDTIME,RESTOREDTIME,TIMESINCECOPY,TIMESINCERESTORE,RESTORELATENCY,RESTORESTATUS,COPYSTATUS,AGENTTYPE,COPY_ERRORLOGTIME,RESTORE_ERRORLOGTIME,COPY_ERRORMESSAGE,RESTORE_ERRORMESSAGE,COLLECTIONTIME,SECONDARYSERVER)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            boolean skipReverseLogShippingConfiguredDB = false;
            while (rs.next()) {
                secondaryDatabase = rs.getString("secondary_database");
                String copy_job_id = rs.getString("copy_job_id");
                String restore_job_id = rs.getString("restore_job_id");
                // Reset for every row so a skip decision never carries to the next database.
                skipReverseLogShippingConfiguredDB = false;
                List secondaryJobsIDList = disabledSecondaryDatabases.get(secondaryDatabase);
                for (Object secondaryJobs : secondaryJobsIDList) {
                    String secondaryJob = (String) secondaryJobs;
                    // The row's own ids are joined with #@@# the same way before comparing, so a
                    // row is skipped only when both its copy and restore ids equal a recorded
                    // pair, ignoring case.
                    if (secondaryJob != null && secondaryJob.equalsIgnoreCase(copy_job_id + "#@@#" + restore_job_id)) {
                        skipReverseLogShippingConfiguredDB = true;
                        break;
                    }
                }
                if (skipReverseLogShippingConfiguredDB)
                    continue;
                // Recorded only for rows kept after the reverse check, and only when non-null.
                String monitorServer = rs.getString("monitor_server");
                if (monitorServer != null) {
                    monitorServerforSecondary.put(secondaryDatabase, monitorServer);
                }

                Map<String, Object> secondaryDetails = new HashMap<>();
                Map<Integer, String> attributeIdsAndValues = new HashMap<>();
                String displayName = obj.getDisplayName() + "#" + secondaryDatabase;
                String resName = obj.getResourceName() + "#" + displayName;

                //Checking the Secondary DB MO created per SecondaryDB
                long secondraryResId = DBServersCommonUtil.checkAndInsertIntoSecondaryMO(resName, "Logshipping-DataBase", displayName, obj.getresourceID(), "MSSQL Server");
                // Stored so that insertOrUpdateLogShippingConfiguredDatabasesInSQLServer can find
                // the child id for non-Primary rows by secondary database name.
                secondaryDetails.put("secondaryMOResourceID", secondraryResId);

                // === Auto Migration: THESHOLD AND ACTION CONFIGURATION  ===
                try {
                    // Same gated migration as for primary rows, with the same attribute id list
                    // and this database's child id.
                    String migrationMonitorIdsStr = DBUtil.getGlobalConfigValue("mssql.logshipping.threshold.migration.monitorids");
                    List<String> migrationMonitorIds = (migrationMonitorIdsStr != null && !migrationMonitorIdsStr.trim().isEmpty())
                            ? new java.util.ArrayList<>(java.util.Arrays.asList(migrationMonitorIdsStr.split(",")))
                            : new java.util.ArrayList<>();
                    int actualMonitorResId = obj.getresourceID();
                    if (migrationMonitorIds.contains(String.valueOf(actualMonitorResId))) {
                        migrateThresholdAndActionConfigurations(obj.getresourceID(), secondraryResId, PRIMARY_LOG_SHIPPING_ATTRIBUTE_IDS);
                    }
                } catch (Exception migrationEx) {
                    AMLog.logMsSQLMonitorDebug("MsSQLLogShippingDataCollection::insertLogShippingConfiguredSecondaryDatabaseDetails():: Exception during threshold migration: " + migrationEx.getMessage());
                }
                am_prepstmt.setLong(1, secondraryResId);
                am_prepstmt.setString(2, secondaryDatabase);
                // Copied and restored file names and dates are bound as read and may be SQL NULL.
                am_prepstmt.setString(3, rs.getString("last_copied_file"));
                am_prepstmt.setString(4, rs.getString("last_restored_file"));
                am_prepstmt.setTimestamp(5, rs.getTimestamp("last_copied_date"));
                am_prepstmt.setTimestamp(6, rs.getTimestamp("last_restored_date"));

                // Each numeric metric follows one pattern: NULL gives SQL NULL, the placeholder -
                // and the attribute value -; otherwise the long is bound and compared with its
                // maximum, and the raw text is kept. Here attributes 71082, 71083 and 71084 hold
                // time since copy, time since restore and restore latency.
                String time_since_copy = rs.getString("time_since_copy");
                if (time_since_copy == null) {
                    am_prepstmt.setNull(7, Types.BIGINT);
                    secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit", "-");
                    attributeIdsAndValues.put(71082,"-");
                } else {
                    long timesince_copy = rs.getLong("time_since_copy");
                    am_prepstmt.setLong(7, timesince_copy);
                    if (timesince_copy > maxTimeSinceCopy) {
                        maxTimeSinceCopy = timesince_copy;
                    }
                    secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit", timesince_copy);
                    attributeIdsAndValues.put(71082,time_since_copy);
                }
                String time_since_restore = rs.getString("time_since_restore");
                if (time_since_restore == null) {
                    am_prepstmt.setNull(8, Types.BIGINT);
                    secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit", "-");
                    attributeIdsAndValues.put(71083,"-");
                } else {
                    long time_restore = rs.getLong("time_since_restore");
                    am_prepstmt.setLong(8, time_restore);
                    if (time_restore > maxTimeSinceRestore) {
                        maxTimeSinceRestore = time_restore;
                    }
                    secondaryDetails.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit", time_restore);
                    attributeIdsAndValues.put(71083,time_since_restore);
                }
                String last_restored_latency = rs.getString("last_restored_latency");
                if (last_restored_latency == null) {

                    am_prepstmt.setNull(9, Types.BIGINT);
                    secondaryDetails.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit", "-");
                    attributeIdsAndValues.put(71084,"-");
                } else {
                    long last_latency = rs.getLong("last_restored_latency");
                    am_prepstmt.setLong(9, last_latency);
                    if (last_latency > maxRestoreLatency) {
                        maxRestoreLatency = last_latency;
                    }
                    secondaryDetails.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit", last_latency);
                    attributeIdsAndValues.put(71084,last_restored_latency);
                }
                // Statuses are stored as label text, not codes, so a restore code of 3 is written
                // as Error. NULL becomes SQL NULL in the row and - in the details and attributes
                // 8046 and 8045.
                String restore_status = rs.getString("restore_status");
                if (restore_status == null) {
                    am_prepstmt.setString(10, null);
                    secondaryDetails.put("am.webclient.mssql.logshippingdetails.restorestatus", "-");
                    attributeIdsAndValues.put(8046,"-");
                } else {
                    String restoreStatusInLogShipping = logShippingStatus.get(rs.getInt("restore_status"));
                    am_prepstmt.setString(10, restoreStatusInLogShipping);
                    secondaryDetails.put("am.webclient.mssql.logshippingdetails.restorestatus", restoreStatusInLogShipping);
                    attributeIdsAndValues.put(8046,restoreStatusInLogShipping);
                }
                String copied_status = rs.getString("copied_status");
                if (copied_status == null) {
                    am_prepstmt.setString(11, null);
                    secondaryDetails.put("am.webclient.mssql.logshippingdetails.copystatus", "-");
                    attributeIdsAndValues.put(8045,"-");
                } else {
                    String copyStatusInLogShipping = logShippingStatus.get(rs.getInt("copied_status"));
                    am_prepstmt.setString(11, copyStatusInLogShipping);
                    secondaryDetails.put("am.webclient.mssql.logshippingdetails.copystatus", copyStatusInLogShipping);
                    attributeIdsAndValues.put(8045,copyStatusInLogShipping);
                }
                // AGENTTYPE is written from the label at key 2 of logShippingAgentType for every
                // secondary row.
                am_prepstmt.setString(12, logShippingAgentType.get(2));
                am_prepstmt.setTimestamp(13, rs.getTimestamp("copy_errorlogtime"));
                am_prepstmt.setTimestamp(14, rs.getTimestamp("restore_errorlogtime"));
                am_prepstmt.setString(15, rs.getString("copyerrormessage"));
                am_prepstmt.setString(16, rs.getString("restoreerrormessage"));
                am_prepstmt.setLong(17, collectionTime);
                // The secondary server is bound last, matching SECONDARYSERVER at the end of the
                // column list.
                am_prepstmt.setString(18, rs.getString("secondary_server"));
                am_prepstmt.addBatch();
                // As in the primary method, there is one entry by database name and one by child
                // id string; a repeated name or id overwrites the earlier entry.
                logShippingConfigSecondaryDbs.put(secondaryDatabase, secondaryDetails);
                logShippingConfigSecondaryDbs.put(String.valueOf(secondraryResId), attributeIdsAndValues);

            }
            // Maxima are stored after all rows; each is 0 when no row supplied that metric.
            logShippingConfigSecondaryDbs.put("maxTimeSinceCopy", maxTimeSinceCopy);
            logShippingConfigSecondaryDbs.put("maxTimeSinceRestore", maxTimeSinceRestore);
            logShippingConfigSecondaryDbs.put("maxRestoreLatency", maxRestoreLatency);
            am_prepstmt.executeBatch();
            am_prepstmt.clearBatch();
            AMLog.logMsSQLMonitorInfo(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::insertLogShippingConfiguredSecondaryDatabaseDetails()::LogShipping Configured Secondary Database details inserted for the MS SQL resource ").append(obj.getResourceName()).toString());

        } finally {
            // Closed in finally so a failed query or batch still releases the AM statement, the
            // result set and the SQL Server statement.
            AMConnectionPool.closePreparedStatement(am_prepstmt);
            AMConnectionPool.closeResultSet(rs);
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                AMLog.logMsSQLMonitorDebug("MsSQLLogShippingDataCollection::insertLogShippingConfiguredSecondaryDatabaseDetails()::Exception while closing Statement: " + e.getMessage());
            }
        }
        // Feeds insertOrUpdateLogShippingConfiguredDatabasesInSQLServer as the fallback monitor
        // server for Secondary rows.
        return monitorServerforSecondary;
    }

    /**
     * This method is used to apply threshold for the Log Shipping details collected for a SQL Resource
     * @param logShippingConfigDBList List of Dbs which are configured for Log Shipping
     */
    @SuppressWarnings("unchecked")
    public void applyThresholdforLogShippingDetails(List logShippingConfigDBList) {
        // A fresh applier serves every threshold call in this method; the instance field apply is
        // not the one used here.
        AMThresholdApplier apply = new AMThresholdApplier();


        Map logshippingDbs = null;
        List status = new ArrayList();
        String primarydb = null;
        String secondarydb = null;
        String role = null;
        // Read once; it decides below whether Monitor role rows also receive the primary backup
        // values.
        String val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");

        // Each element is a row map built by
        // insertOrUpdateLogShippingConfiguredDatabasesInSQLServer, holding primary database,
        // secondary database and role, and it is changed in place.
        for (int i = 0; i < logShippingConfigDBList.size(); i++) {
            logshippingDbs = (Map) logShippingConfigDBList.get(i);
            role = (String) logshippingDbs.get("am.webclient.mssql.availabilityreplica.role.text");
            primarydb = (String) logshippingDbs.get("am.webclient.mssql.logshippingdetails.primarydb");

            String bkupSt = null;
            String cpySt = null;
            String restSt = null;


            // A Primary row whose database was collected takes all primary details, and the copy,
            // restore and latency columns are set to NA because primary rows carry no secondary
            // metrics.
            if (PRIMARY_ROLE.equalsIgnoreCase(role) && logShippingConfigPrimaryDbs.containsKey(primarydb)) {
                logshippingDbs.putAll((Map) logShippingConfigPrimaryDbs.get(primarydb));
                logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit", "NA");
                logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit", "NA");
                logshippingDbs.put("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit", "NA");
                logshippingDbs.put("am.webclient.mssql.logshippingdetails.copystatus", "NA");
                logshippingDbs.put("am.webclient.mssql.logshippingdetails.restorestatus", "NA");
                bkupSt = (String) ((Map) logShippingConfigPrimaryDbs.get(primarydb)).get("am.webclient.oracle.backUPJobs.column.status.heading");
                if (!status.contains(bkupSt)) {
                    status.add(bkupSt);
                }
            } else if (SECONDARY_ROLE.equalsIgnoreCase(role) || "Monitor".equalsIgnoreCase(role)) {
                secondarydb = (String) logshippingDbs.get("am.webclient.mssql.logshippingdetails.secondarydb");
                if (logShippingConfigSecondaryDbs.containsKey(secondarydb)) {
                    logshippingDbs.putAll((Map) logShippingConfigSecondaryDbs.get(secondarydb));
                    cpySt = (String) ((Map) logShippingConfigSecondaryDbs.get(secondarydb)).get("am.webclient.mssql.logshippingdetails.copystatus");
                    restSt = (String) ((Map) logShippingConfigSecondaryDbs.get(secondarydb)).get("am.webclient.mssql.logshippingdetails.restorestatus");
                    if (!status.contains(cpySt)) {
                        status.add(cpySt);
                    }
                    if (!status.contains(restSt)) {
                        status.add(restSt);
                    }
                }
                // A Monitor row also takes the primary backup details, but only when no exclusion
                // setting is configured. In every other Secondary or Monitor case, backup status
                // and backup time are set to NA.
                if ("Monitor".equalsIgnoreCase(role) && ((val == null) || ("".equals(val)) || "none".equals(val))) {
                    if (logShippingConfigPrimaryDbs.containsKey(primarydb)) {
                        logshippingDbs.putAll((Map) logShippingConfigPrimaryDbs.get(primarydb));
                        bkupSt = (String) ((Map) logShippingConfigPrimaryDbs.get(primarydb)).get("am.webclient.oracle.backUPJobs.column.status.heading");
                        if (!status.contains(bkupSt)) {
                            status.add(bkupSt);
                        }
                    }
                } else {
                    logshippingDbs.put("am.webclient.oracle.backUPJobs.column.status.heading", "NA");
                    logshippingDbs.put("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit", "NA");
                }

            }

        }
        List<String> columnsListForPDFReport = new ArrayList<>();
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.primarydb");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.secondarydb");
        columnsListForPDFReport.add("am.webclient.oracle.backUPJobs.column.status.heading");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.copystatus");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.restorestatus");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.TimeSincebackupwithunit");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.TimeSinceCopywithunit");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.TimeSinceRestorewithunit");
        columnsListForPDFReport.add("am.webclient.mssql.logshippingdetails.RestoreLatencywithunit");
            //to apply threshold for each secondary MOs
            Vector resourceIDs= DBUtil.getChildMonitorsMatchingType(String.valueOf(obj.getresourceID()),"Logshipping-DataBase");
            // Thresholds run for each child monitor of type Logshipping-DataBase under this
            // parent, looking each id up as a string key in both instance maps; a child with no
            // entry in either map gets no evaluation.
            for (Iterator iterator = resourceIDs.iterator(); iterator.hasNext(); ) {
                long secondaryResID = Long.parseLong(iterator.next().toString());

                //Applying threshold for Primary MO
                if (logShippingConfigPrimaryDbs.get(String.valueOf(secondaryResID))!=null){
                    Map<Integer, String> attributeIdsAndValues = (Map<Integer, String>) logShippingConfigPrimaryDbs.get(String.valueOf(secondaryResID));
                    // String status values go to applyPatternMatcher; null or the placeholder -
                    // means nothing was collected, so no evaluation is made.
                    if (attributeIdsAndValues.get(3860) != null && !"-".equals(attributeIdsAndValues.get(3860))){
                        String backUpStatusCurrentValue = attributeIdsAndValues.get(3860);
                        apply.applyPatternMatcher(secondaryResID, 3860, backUpStatusCurrentValue, collectionTime, "");
                    }
                    if (attributeIdsAndValues.get(3861)!=null && !"-".equals(attributeIdsAndValues.get(3861))) {
                        // Numeric values were kept as raw column text and are parsed here; a child
                        // found in the primary map is checked only on the two backup attributes.
                        long timeSinceBackUpCurrentValue = Long.parseLong(attributeIdsAndValues.get(3861));
                        apply.applyThreshold(secondaryResID,3861,timeSinceBackUpCurrentValue,collectionTime,"");
                    }
                }
                //Applying threshold for Secondary MO
                if (logShippingConfigSecondaryDbs.get(String.valueOf(secondaryResID))!=null){
                    // A child found in the secondary map is checked on the two status attributes
                    // by pattern and on the three timing attributes by numeric threshold, each
                    // skipped when null or -.
                    Map<Integer, String> attributeIdsAndValues = (Map<Integer, String>) logShippingConfigSecondaryDbs.get(String.valueOf(secondaryResID));
                    if (attributeIdsAndValues.get(8045)!=null && !"-".equals(attributeIdsAndValues.get(8045))){
                        String copyStatusCurrentValue=attributeIdsAndValues.get(8045);
                        apply.applyPatternMatcher(secondaryResID, 8045, copyStatusCurrentValue, collectionTime, "");
                    }
                    if (attributeIdsAndValues.get(8046)!=null && !"-".equals(attributeIdsAndValues.get(8046))) {
                        String restoreStatusCurrentValue = attributeIdsAndValues.get(8046);
                        apply.applyPatternMatcher(secondaryResID,8046,restoreStatusCurrentValue,collectionTime,"");
                    }
                    if (attributeIdsAndValues.get(71082)!=null && !"-".equals(attributeIdsAndValues.get(71082))) {
                        long timeSinceCopyCurrentValue = Long.parseLong(attributeIdsAndValues.get(71082));
                        apply.applyThreshold(secondaryResID,71082,timeSinceCopyCurrentValue,collectionTime,"");
                    }
                    if (attributeIdsAndValues.get(71083)!=null && !"-".equals(attributeIdsAndValues.get(71083))){
                        long timeSinceRestoreCurrentValue=Long.parseLong(attributeIdsAndValues.get(71083));
                        apply.applyThreshold(secondaryResID,71083,timeSinceRestoreCurrentValue,collectionTime,"");
                    }
                    if (attributeIdsAndValues.get(71084)!=null && !"-".equals(attributeIdsAndValues.get(71084))){
                        long restoreLatencyCurrentValue = Long.parseLong(attributeIdsAndValues.get(71084));
                        apply.applyThreshold(secondaryResID,71084,restoreLatencyCurrentValue,collectionTime,"");

                    }

                }


                // Logged for every child, including those with no entry in either map.
                AMLog.logMsSQLMonitorInfo(new StringBuilder("MSSQL[").append(secondaryResID).append("]::applyThresholdforLogShippingDetails()::Threshold is applied for LogShipping Attributes in MSSQL resource ").append(obj.getResourceName()).toString());
            }
                // Final summary logged against the parent resource id.
                AMLog.logMsSQLMonitorInfo(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::applyThresholdforLogShippingDetails()::Threshold is applied for LogShipping Attributes in MSSQL resource ").append(obj.getResourceName()).toString());
    }

    /**
     * This method is used to insert/update the collected Log Shipping Configured databases to a table AM_MSSQL_LOGSHIPPING_CONFIGURATION
     * @param monitorServerforPrimary
     * @param monitorServerforSecondary
     * @param disabledPrimaryDatabases
     * @param disabledSecondaryDatabases
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public Map insertOrUpdateLogShippingConfiguredDatabasesInSQLServer(Properties monitorServerforPrimary, Properties monitorServerforSecondary, Multimap<String, String> disabledPrimaryDatabases, Multimap<String, String> disabledSecondaryDatabases) throws Exception {
        ResultSet rs = null;
        Statement stmt = null;
        PreparedStatement am_prepstmt = null;
        ResultSet rs1 = null;
        // Collects one details map per kept row; it is passed to
        // applyThresholdforLogShippingDetails, and when it is empty, alerts are cleared instead.
        List logShippingConfigDBList = new ArrayList();
        // Returned as primary database name to secondary server; a primary with several
        // secondaries keeps only the last one seen.
        Map logShippingdatabases = new HashMap();
        String primaryDatabase = null;
        String secondaryDatabase = null;
        String role = null;
        String primaryServer = null;
        String secondaryServer = null;
        String monitorServerCol = null;
        String monitorServerName = "";
        String secondaryconfigdetails = null;
        Map h = null;

        //Log shipping configuration of the resource already stored in AM


        Map logshippingconfiguration = new HashMap();
        List secondaryjobsList;
        long executiontime = System.currentTimeMillis();
        try {
            // Loads what is already stored for every child monitor of this parent so each
            // collected row can be routed to update or insert.
            Vector resourceIDs= DBUtil.getChildMonitorsMatchingType(String.valueOf(obj.getresourceID()),"Logshipping-DataBase");

            String existingQuery = "select RESOURCEID,PRIMARYSERVER,PRIMARYDATABASE,SECONDARYSERVER,SECONDARYDATABASE,MONITORSERVER,ROLE from AM_MSSQL_LOGSHIPPING_CONFIGURATION where "+ AMSecurityUtil.getINConditionForLongVector("RESOURCEID", resourceIDs);
            rs1 = AMConnectionPool.executeQueryStmt(existingQuery);
            while (rs1.next()) {
                h = new HashMap();
                h.put("PrimaryServer", rs1.getString("PRIMARYSERVER"));
                h.put("PrimaryDatabase", rs1.getString("PRIMARYDATABASE"));
                h.put("MonitorServer", rs1.getString("MONITORSERVER"));
                h.put("Role", rs1.getString("ROLE"));
                // Key format is child id, secondary server and secondary database joined with
                // #@@#, for example 5001#@@#SRV2#@@#Sales.
                logshippingconfiguration.put(rs1.getString("RESOURCEID") + "#@@#" + rs1.getString("SECONDARYSERVER") + "#@@#" + rs1.getString("SECONDARYDATABASE")
                        , h);

            }
        } catch (Exception e) {
            // A failure here is logged and swallowed; the stored map stays empty or partial, and
            // rows not loaded are treated as new and batched as inserts.
            AMLog.logMsSQLMonitorDebug("MsSQLLogShippingDataCollection::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::Exception while fetching existing log shipping configuration: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs1);
        }

        try {
            stmt = con.createStatement();
            if (enableQueryTimeOut) {
                stmt.setQueryTimeout(AMAutomaticPortChanger.getQueryTimeout());
            }
            // The timer restarts here so the logged time covers only the LOGSHIPPING_3 query, not
            // the read of stored configuration.
            executiontime = System.currentTimeMillis();
            String logShippingQuery = "";
            String val = DBUtil.getGlobalConfigValue("exclude.mssql.offline.logshipping.databases");
            if ((val != null) && (!"".equals(val)) && !"none".equals(val)) {
                String val2 = AMSecurityUtil.splitAndParseAsLong(val, ",", false);
                logShippingQuery = MSSQLQueryConstants.getQuery("LOGSHIPPING_3_EXCLUDE_OFFLINEDBS", MSSQLQueryConstants.params("$EXCLUDEDDBSTATES$", val2));
            } else {
                logShippingQuery = MSSQLQueryConstants.getQuery("LOGSHIPPING_3");
            }
            rs = stmt.executeQuery(logShippingQuery);
            executiontime = System.currentTimeMillis() - executiontime;
            AMLog.logMsSQLMonitorInfo(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::LogShipping Configured database query executed in MSSQL after ").append(executiontime).append("ms.").toString().toString());

            // Both statements are prepared up front; the key lookup below decides which one each
            // row joins.
            String updateQuery = "update AM_MSSQL_LOGSHIPPING_CONFIGURATION set PRIMARYSERVER = ?, PRIMARYDATABASE = ?, MONITORSERVER = ?, ROLE = ? ,COLLECTIONTIME = ? where RESOURCEID = ? and SECONDARYSERVER = ? and SECONDARYDATABASE = ? ";
            String insertQuery = "insert into AM_MSSQL_LOGSHIPPING_CONFIGURATION (RESOURCEID,PRIMARYSERVER,PRIMARYDATABASE,SECONDARYSERVER,SECONDARYDATABASE,MONITORSERVER,ROLE,COLLECTIONTIME)  values(?,?,?,?,?,?,?,?)";

            PreparedStatement insertPrepStmt = AMConnectionPool.getPreparedStatement(insertQuery);
            PreparedStatement updatePrepStmt = AMConnectionPool.getPreparedStatement(updateQuery);

            // Parameter values are kept as strings in column order so they can be passed to
            // EnterpriseUtil.addUpdateQueryToFile after the batch runs.
            List<String[]> insertEnterpriseParams = new ArrayList<String[]>();
            List<String[]> updateEnterpriseParams = new ArrayList<String[]>();

            // Set only when a row was batched, so an empty statement is never executed or logged.
            boolean hasInsertBatch = false;
            boolean hasUpdateBatch = false;

            try {
                // Each row is checked against both reverse sets; a match on the backup job or on
                // the copy and restore pair skips it before any state changes.
                while (rs.next()) {
                    String backUPJobID = null;
                    primaryDatabase = rs.getString("primary_db");
                    String backup_job_id = rs.getString("backup_job_id");
                    boolean skipReverseLogShippingConfiguredDB = false;
                    // The parameter is declared as a Multimap but its get result is cast to List,
                    // so callers must pass list multimaps such as those from
                    // getReverseLogShippingData.
                    List backUPJobIDList = (List) disabledPrimaryDatabases.get(primaryDatabase);
                    for (Object o : backUPJobIDList) {
                        backUPJobID = (String) o;
                        if (backUPJobID != null && backUPJobID.equalsIgnoreCase(backup_job_id)) {
                            skipReverseLogShippingConfiguredDB = true;
                            break;
                        }
                    }
                    if (skipReverseLogShippingConfiguredDB)
                        continue;
                    // Same #@@# pair comparison as in the secondary insert method.
                    secondaryDatabase = rs.getString("secondary_db");
                    String copy_job_id = rs.getString("copy_job_id");
                    String restore_job_id = rs.getString("restore_job_id");
                    skipReverseLogShippingConfiguredDB = false;
                    secondaryjobsList = (List) disabledSecondaryDatabases.get(secondaryDatabase);
                    for (Object o : secondaryjobsList) {
                        String secondaryJobs = (String) o;
                        if (secondaryJobs != null && secondaryJobs.equalsIgnoreCase(copy_job_id + "#@@#" + restore_job_id)) {
                            skipReverseLogShippingConfiguredDB = true;
                            break;
                        }
                    }
                    if (skipReverseLogShippingConfiguredDB)
                        continue;

                    // Server names and role come from the row and are written to the configuration
                    // table unchanged.
                    primaryServer = rs.getString("primary_server");
                    secondaryServer = rs.getString("secondary_server");
                    role = rs.getString("Role");

                    //Fetching the monitor server from the result set, if monitor server details are available in SQL
                    monitorServerCol = rs.getString("monitor_server");
                    monitorServerName = "";
                    // The SQL column is used unless it is null or -; otherwise the monitor server
                    // collected by the insert methods is taken by database name, with
                    // case-sensitive role names here. Other roles such as Monitor keep the empty
                    // string.
                    if (monitorServerCol != null && !"-".equals(monitorServerCol)) {
                        monitorServerName = monitorServerCol;
                    } else if (PRIMARY_ROLE.equals(role)) {
                        if (monitorServerforPrimary.containsKey(primaryDatabase)) {
                            monitorServerName = monitorServerforPrimary.getProperty(primaryDatabase);
                        }
                    } else if (SECONDARY_ROLE.equals(role)) {
                        if (monitorServerforSecondary.containsKey(secondaryDatabase)) {
                            monitorServerName = monitorServerforSecondary.getProperty(secondaryDatabase);
                        }
                    }
                    logShippingdatabases.put(primaryDatabase, secondaryServer);
                    Map logShippingDetails = new HashMap();
                    logShippingDetails.put("am.webclient.mssql.logshippingdetails.primarydb", primaryDatabase);
                    logShippingDetails.put("am.webclient.mssql.logshippingdetails.secondarydb", secondaryDatabase);
                    logShippingDetails.put("am.webclient.mssql.availabilityreplica.role.text", role);
                    // Added to the list before the child lookup, so thresholds see every kept row.
                    logShippingConfigDBList.add(logShippingDetails);
                    long secondraryResId;
                    // Primary rows take the child id from the primary map by primary database; all
                    // other roles use the secondary map by secondary database. Both maps must
                    // already hold an entry for that database, which the insert methods provide
                    // when run first on this instance with the same reverse sets.
                    if (PRIMARY_ROLE.equalsIgnoreCase(role)) {
                        secondraryResId = (Long) ((HashMap) logShippingConfigPrimaryDbs.get(primaryDatabase)).get("secondaryMOResourceID");
                    } else {
                        secondraryResId = (Long) ((HashMap) logShippingConfigSecondaryDbs.get(secondaryDatabase)).get("secondaryMOResourceID");
                    }
                    // Same key format as the stored map, so the existence test finds rows written
                    // in earlier runs.
                    secondaryconfigdetails = secondraryResId + "#@@#" + secondaryServer + "#@@#" + secondaryDatabase;
                    if (logshippingconfiguration.containsKey(secondaryconfigdetails)) {
                        h = (Map) logshippingconfiguration.get(secondaryconfigdetails);
                        // An update is batched only when one of the four stored fields differs;
                        // unchanged rows cause no write.
                        if (!(h.get("PrimaryServer").equals(primaryServer) && h.get("PrimaryDatabase").equals(primaryDatabase) && h.get("MonitorServer").equals(monitorServerName) && h.get("Role").equals(role))) {
                            updatePrepStmt.setString(1, primaryServer);
                            updatePrepStmt.setString(2, primaryDatabase);
                            updatePrepStmt.setString(3, monitorServerName);
                            updatePrepStmt.setString(4, role);
                            updatePrepStmt.setLong(5, collectionTime);
                            updatePrepStmt.setLong(6, secondraryResId);
                            updatePrepStmt.setString(7, secondaryServer);
                            updatePrepStmt.setString(8, secondaryDatabase);
                            updatePrepStmt.addBatch();
                            // Cleared after addBatch so no value carries over to the next row.
                            updatePrepStmt.clearParameters();

                            String[] updateParams = new String[8];
                            updateParams[0] = primaryServer;
                            updateParams[1] = primaryDatabase;
                            updateParams[2] = monitorServerName;
                            updateParams[3] = role;
                            updateParams[4] = String.valueOf(collectionTime);
                            updateParams[5] = String.valueOf(secondraryResId);
                            updateParams[6] = secondaryServer;
                            updateParams[7] = secondaryDatabase;
                            updateEnterpriseParams.add(updateParams);

                            hasUpdateBatch = true;
                        }
                    } else {
                        // A key not yet stored is inserted with all eight columns.
                        insertPrepStmt.setLong(1, secondraryResId);
                        insertPrepStmt.setString(2, primaryServer);
                        insertPrepStmt.setString(3, primaryDatabase);
                        insertPrepStmt.setString(4, secondaryServer);
                        insertPrepStmt.setString(5, secondaryDatabase);
                        insertPrepStmt.setString(6, monitorServerName);
                        insertPrepStmt.setString(7, role);
                        insertPrepStmt.setLong(8, collectionTime);
                        insertPrepStmt.addBatch();
                        insertPrepStmt.clearParameters();

                        String[] insertParams = new String[8];
                        insertParams[0] = String.valueOf(secondraryResId);
                        insertParams[1] = primaryServer;
                        insertParams[2] = primaryDatabase;
                        insertParams[3] = secondaryServer;
                        insertParams[4] = secondaryDatabase;
                        insertParams[5] = monitorServerName;
                        insertParams[6] = role;
                        insertParams[7] = String.valueOf(collectionTime);
                        insertEnterpriseParams.add(insertParams);

                        hasInsertBatch = true;
                    }
                }

                // Inserts run before updates, and file entries are written only after executeBatch
                // returns, with type names matching the placeholders in order.
                if (hasInsertBatch) {
                    insertPrepStmt.executeBatch();

                    for (String[] insertParams : insertEnterpriseParams) {
                        EnterpriseUtil.addUpdateQueryToFile(insertQuery, insertParams, new String[]{"long", "string", "string", "string", "string", "string", "string", "long"});
                    }
                    AMLog.logMsSQLMonitorInfo(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::insert batch for AM_MSSQL_LOGSHIPPING_CONFIGURATION ---> executed successfully ").append(obj.getResourceName()).toString());
                }

                if (hasUpdateBatch) {
                    updatePrepStmt.executeBatch();

                    for (String[] updateParams : updateEnterpriseParams) {
                        // Update type names follow the SET columns then the WHERE columns: four
                        // strings, collection time and child id as long, then server and database
                        // as strings.
                        EnterpriseUtil.addUpdateQueryToFile(updateQuery, updateParams, new String[]{"string", "string", "string", "string", "long", "long", "string", "string"});
                    }
                    AMLog.logMsSQLMonitorInfo(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::update batch for AM_MSSQL_LOGSHIPPING_CONFIGURATION ---> executed successfully ").append(obj.getResourceName()).toString());
                }
            } finally {
                // Both statements are closed even when a batch fails, before the outer finally
                // closes the SQL Server result set and statement.
                AMConnectionPool.closePreparedStatement(insertPrepStmt);
                AMConnectionPool.closePreparedStatement(updatePrepStmt);
            }

            AMLog.logMsSQLMonitorInfo(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::Inserted LogShipping Configured Databases in the MSSQL resource ").append(obj.getResourceName()).toString());
            // With kept rows, thresholds are evaluated; with none, alerts for all seven attributes
            // are cleared on every child monitor.
            if (!logShippingConfigDBList.isEmpty()) {
                applyThresholdforLogShippingDetails(logShippingConfigDBList);
            } else {
                // Clear alerts when there is no log shipping configured DBs
                Vector resourceIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(obj.getresourceID()), "Logshipping-DataBase");
                Iterator iterator = resourceIDs.iterator();
                while (iterator.hasNext()) {
                    String resID = iterator.next().toString();
                    // Alert keys join the child id and the attribute id with an underscore, for
                    // example 5001_3860.
                    FaultUtil.clearAlert(String.valueOf(resID + "_3860"));
                    FaultUtil.clearAlert(String.valueOf(resID + "_8045"));
                    FaultUtil.clearAlert(String.valueOf(resID + "_8046"));
                    FaultUtil.clearAlert(String.valueOf(resID + "_3861"));
                    FaultUtil.clearAlert(String.valueOf(resID + "_71082"));
                    FaultUtil.clearAlert(String.valueOf(resID + "_71083"));
                    FaultUtil.clearAlert(String.valueOf(resID + "_71084"));
                }
            }
        } finally {
            AMConnectionPool.closePreparedStatement(am_prepstmt);
            AMConnectionPool.closeResultSet(rs);
            try {
                if (stmt != null) stmt.close();
            } catch (Exception e) {
                AMLog.logMsSQLMonitorDebug("MsSQLLogShippingDataCollection::insertOrUpdateLogShippingConfiguredDatabasesInSQLServer()::Exception while closing Statement: " + e.getMessage());
            }

        }
        // Empty when no row was kept, and then checkAndRemoveLogShippingConfigurationfromAM treats
        // every stored configuration row as stale.
        return logShippingdatabases;
    }

    /**
     *
     * @param secondaryResID
     * @param attributeId
     * @param status
     * @return Current status
     */
    private String getCurrentStatusValue(long secondaryResID, int attributeId, List status) {
        // Returns - when the child has no threshold for the attribute or when no severity
        // condition matches.
        String currentStatusValue = "-";
        boolean status_critical = false;
        boolean status_warning = false;
        // The threshold profile is read from the cache by child id and attribute id, both passed
        // as strings.
        String thresholdEntityID = AMCacheHandler.getThresholdId(String.valueOf(secondaryResID), String.valueOf(attributeId));
        if (thresholdEntityID != null) {
            HashMap<String, String> p = AMCacheHandler.getThresholdProfile(thresholdEntityID);
            List<String> severityValue = new ArrayList<String>();
            // Severities are tried from critical down to info, stopping at the first match.
            // checkPatternMatch adds a status only when it returns true, so at most one status is
            // collected, and it comes from the highest matching severity.
            status_critical = checkPatternMatch(severityValue, status, p.get(
                    "CRITICALTHRESHOLDCONDITION"),
                    p.get("CRITICALTHRESHOLDVALUE"));
            if (!status_critical)
                status_warning = checkPatternMatch(severityValue, status, p.get("WARNINGTHRESHOLDCONDITION"),
                        p.get("WARNINGTHRESHOLDVALUE"));
            if (!status_critical && !status_warning)
                checkPatternMatch(severityValue, status, p.get("INFOTHRESHOLDCONDITION"),
                        p.get("INFOTHRESHOLDVALUE"));
            // The single collected status, if any, becomes the result.
            if (severityValue.size() > 0)
                currentStatusValue = severityValue.get(0);
        }
        return currentStatusValue;
    }

    /**
     * This method compares the collected Log Shipping configured databases with the existing databases of Log Shipping configuration
     * in Table AM_MSSQL_LOGSHIPPING_CONFIGURATION and removes the details that don't exist now from the respective tables
     * @param obj
     * @param logShippingdatabases
     */
    @SuppressWarnings("unchecked")
    public void checkAndRemoveLogShippingConfigurationfromAM(ResourceConfig obj, Map logShippingdatabases) {
        // ps is reassigned in each delete phase; the finally at the end closes whichever statement
        // it last holds, together with rs.
        PreparedStatement ps = null;
        ResultSet rs = null;

        // Collect all records to delete from CONFIGURATION table (grouped by secondary RESOURCEID)
        Map<Long, List<String[]>> secondaryMOToDeleteEntries = new HashMap<>(); // SECONDARYDATABASE, SECONDARYSERVER pairs
        // Stale rows are grouped by child resource id so each child gets one delete per table in
        // phase 3.
        Map<Long, List<String>> secondaryMOToSecondaryDBNames = new HashMap<>(); // SECONDARYDATABASE names for SECONDARYSERVER cleanup
        Map<Long, List<String>> secondaryMOToPrimaryDBNames = new HashMap<>(); // PRIMARYDATABASE names for LOGSHIPPING cleanup

        try {
            //We have to get all the secondary Mos and then remove  corresponding data from all the tables
            Vector resourceIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(obj.getresourceID()), "Logshipping-DataBase");
            // Without child monitors there is nothing stored to compare, so the method returns
            // before any query.
            if (resourceIDs == null || resourceIDs.isEmpty()) {
                AMLog.logMsSQLMonitorDebug(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::checkAndRemoveLogShippingConfigurationfromAM()::No secondary MO resource IDs found for MSSQL resource ").append(obj.getResourceName()));
                return;
            }

            // Query to remove Deleted Log Shipping Configuration details from AM_MSSQL_LOGSHIPPING_CONFIGURATION
            String deletedLogShippingConfiguredDBs = "select RESOURCEID, PRIMARYDATABASE, SECONDARYDATABASE, SECONDARYSERVER, ROLE from AM_MSSQL_LOGSHIPPING_CONFIGURATION where "+ AMSecurityUtil.getINConditionForLongVector("RESOURCEID", resourceIDs);
            // Reads every stored configuration row for the children; a row is stale when its
            // primary database is not a key of logShippingdatabases, the map returned by
            // insertOrUpdateLogShippingConfiguredDatabasesInSQLServer.
            rs = AMConnectionPool.executeQueryStmt(deletedLogShippingConfiguredDBs);
            String secondaryServer;
            String primaryDatabase;
            String secondaryDatabase;
            String role;
            long secondaryMOResourceID;

            // Phase 1: Collect all records to delete from CONFIGURATION table
            while (rs.next()) {
                secondaryMOResourceID = rs.getLong("RESOURCEID");
                primaryDatabase = rs.getString("PRIMARYDATABASE");
                secondaryDatabase = rs.getString("SECONDARYDATABASE");
                secondaryServer = rs.getString("SECONDARYSERVER");
                role = rs.getString("ROLE");

                // Staleness is judged only by primary database name, so a stored row is kept as
                // long as its primary is still reported.
                if (!logShippingdatabases.containsKey(primaryDatabase)) {
                    // Group by secondary MO resourceID for CONFIGURATION table deletion
                    secondaryMOToDeleteEntries.computeIfAbsent(secondaryMOResourceID, k -> new ArrayList<>()).add(new String[]{secondaryDatabase, secondaryServer});

                    // Group by secondary MO resourceID for SECONDARYSERVER cleanup
                    secondaryMOToSecondaryDBNames.computeIfAbsent(secondaryMOResourceID, k -> new ArrayList<>()).add(secondaryDatabase);

                    // Group by secondary MO resourceID for LOGSHIPPING cleanup (only if not Secondary role)
                    if (!SECONDARY_ROLE.equals(role)) {
                        // AM_MSSQL_LOGSHIPPING rows are stored under the primary database name, so
                        // only non-Secondary roles add names for that table; Secondary rows have
                        // data only in the secondary server table.
                        secondaryMOToPrimaryDBNames.computeIfAbsent(secondaryMOResourceID, k -> new ArrayList<>()).add(primaryDatabase);
                    }
                }
            }

            // Closed and nulled before phase 2 so the final cleanup does not close it a second
            // time.
            AMConnectionPool.closeResultSet(rs);
            rs = null;

            // Phase 2: Batch delete from AM_MSSQL_LOGSHIPPING_CONFIGURATION
            String deleteQuery = "delete from AM_MSSQL_LOGSHIPPING_CONFIGURATION where SECONDARYDATABASE =? and SECONDARYSERVER =? and RESOURCEID= ?";
            // One prepared delete keyed by secondary database, secondary server and child id,
            // batched for every stale row.
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);

            List<String[]> logShippingConfigDeleteParams = new ArrayList<String[]>();

            for (Map.Entry<Long, List<String[]>> entry : secondaryMOToDeleteEntries.entrySet()) {
                secondaryMOResourceID = entry.getKey();
                List<String[]> dbEntries = entry.getValue();

                for (String[] dbEntry : dbEntries) {
                    secondaryDatabase = dbEntry[0];
                    secondaryServer = dbEntry[1];

                    ps.setString(1, secondaryDatabase);
                    ps.setString(2, secondaryServer);
                    ps.setLong(3, secondaryMOResourceID);
                    ps.addBatch();

                    logShippingConfigDeleteParams.add(new String[]{secondaryDatabase, secondaryServer, String.valueOf(secondaryMOResourceID)});
                }
            }

            // Runs even when nothing was collected, in which case the batch is empty.
            ps.executeBatch();
            ps.clearBatch();

            // Add enterprise file logging for CONFIGURATION table
            for (String[] params : logShippingConfigDeleteParams) {
                // File entries are added only after the batch has run, with type names in
                // placeholder order.
                EnterpriseUtil.addUpdateQueryToFile(deleteQuery, params, new String[]{"string", "string", "long"});
            }

            // Phase 3: Batch delete from SECONDARYSERVER tables (grouped by BOTH RESOURCEID and DBNAME)
            try {
                // Delete from AM_MSSQL_LOGSHIPPING_SECONDARYSERVER for each secondary MO with their specific DBNAME list
                for (Map.Entry<Long, List<String>> entry : secondaryMOToSecondaryDBNames.entrySet()) {
                    secondaryMOResourceID = entry.getKey();
                    List<String> secondaryDBNames = entry.getValue();

                    // The IN list is sized to this child's names; the child id is part of the SQL
                    // text, so only the names are bound and logged as parameters. Two names for
                    // child 5001 give two bound names and RESOURCEID=5001 in the text.
                    if (!secondaryDBNames.isEmpty()) {
                        // Create delete query with specific DBNAME list for this secondary MO
                        String deleteQuery1 = "delete from AM_MSSQL_LOGSHIPPING_SECONDARYSERVER where DBNAME " + DBQueryUtil.getInPreparedStmt(secondaryDBNames.size()) + " and RESOURCEID=" + secondaryMOResourceID; ////NoSONAR - System-generated RESOURCEID from DB
                        ps = AMConnectionPool.getPreparedStatement(deleteQuery1);
                        try {
                            for (int i = 0; i < secondaryDBNames.size(); i++) {
                                ps.setString(i + 1, secondaryDBNames.get(i));
                            }
                            // Each statement is closed right after use and ps set to null, so the
                            // outer finally has nothing left from this loop.
                            AMConnectionPool.executeUpdateStmt(ps);
                        } finally {
                            AMConnectionPool.closePreparedStatement(ps);
                            ps = null;
                        }

                        // Add enterprise file logging
                        String[] secondaryParams = secondaryDBNames.toArray(new String[0]);
                        String[] secondaryTypes = new String[secondaryDBNames.size()];
                        java.util.Arrays.fill(secondaryTypes, "string");
                        EnterpriseUtil.addUpdateQueryToFile(deleteQuery1, secondaryParams, secondaryTypes);
                    }
                }

                // Delete from AM_MSSQL_LOGSHIPPING for each secondary MO with their specific PRIMARYDATABASE list
                for (Map.Entry<Long, List<String>> entry : secondaryMOToPrimaryDBNames.entrySet()) {
                    // Same per-child delete on AM_MSSQL_LOGSHIPPING, matching DBNAME against
                    // primary database names.
                    secondaryMOResourceID = entry.getKey();
                    List<String> primaryDBNames = entry.getValue();

                    if (!primaryDBNames.isEmpty()) {
                        // Create delete query with specific PRIMARYDATABASE list for this secondary MO
                        String deleteQuery2 = "delete from AM_MSSQL_LOGSHIPPING where DBNAME " + DBQueryUtil.getInPreparedStmt(primaryDBNames.size()) + " and RESOURCEID=" + secondaryMOResourceID; ////NoSONAR - System-generated RESOURCEID from DB
                        ps = AMConnectionPool.getPreparedStatement(deleteQuery2);
                        try {
                            for (int i = 0; i < primaryDBNames.size(); i++) {
                                ps.setString(i + 1, primaryDBNames.get(i));
                            }
                            AMConnectionPool.executeUpdateStmt(ps);
                        } finally {
                            AMConnectionPool.closePreparedStatement(ps);
                            ps = null;
                        }

                        // Add enterprise file logging
                        String[] primaryParams = primaryDBNames.toArray(new String[0]);
                        String[] primaryTypes = new String[primaryDBNames.size()];
                        java.util.Arrays.fill(primaryTypes, "string");
                        EnterpriseUtil.addUpdateQueryToFile(deleteQuery2, primaryParams, primaryTypes);
                    }
                }
            } catch (Exception e) {
                // Failures while deleting data rows are logged here; the configuration deletes
                // from phase 2 remain in place.
                AMLog.logMsSQLMonitorDebug(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::checkAndRemoveLogShippingConfigurationfromAM()::Problem in deleting removed LOGSHIPPING Data tables for the MSSQL resource ").append(obj.getResourceName()).append(" due to error : ").append(e.getMessage()));
            }

        } catch (Exception e) {
            // Any other failure is logged and swallowed, so the method returns normally either
            // way.
            AMLog.logMsSQLMonitorDebug(new StringBuilder("MSSQL[").append(obj.getresourceID()).append("]::checkAndRemoveLogShippingConfigurationfromAM()::Problem in deleting removed LOGSHIPPING CONFIGURATION for the MSSQL resource ").append(obj.getResourceName()).append(" due to error : ").append(e.getMessage()));
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    // === Auto Migration: Threshold and Action config ===

    private void migrateThresholdAndActionConfigurations(int oldResourceId, long newResourceId, List<Integer> attributeIds) {
        // Copies the parent's threshold and action mappings for the given attributes onto a child
        // monitor. Each insert copies a row only when the child has no matching row yet, so a call
        // made on every collection adds nothing after the first successful copy. Failures are
        // logged and swallowed, and a failure in the threshold part skips the action part.
        try {
            // A null or empty list returns at once, which also avoids an IN clause with no
            // placeholders.
            if (attributeIds == null || attributeIds.isEmpty()) return;

            // One IN clause serves both selects; parameter 1 is the parent id and the attributes
            // fill positions 2 onward, so seven ids use positions 2 to 8.
            String inClause = DBQueryUtil.getInPreparedStmt(attributeIds.size());

            String selectThresholdQuery = "SELECT ATTRIBUTE, THRESHOLDCONFIGURATIONID FROM AM_ATTRIBUTETHRESHOLDMAPPER " +
                    "WHERE ID = ? AND ATTRIBUTE " + inClause;

            PreparedStatement selectThresholdPs = null;
            PreparedStatement insertThresholdPs = null;
            ResultSet thresholdRs = null;

            try {
                selectThresholdPs = AMConnectionPool.getPreparedStatement(selectThresholdQuery);
                selectThresholdPs.setLong(1, oldResourceId);

                for (int i = 0; i < attributeIds.size(); i++) {
                    selectThresholdPs.setInt(i + 2, attributeIds.get(i));
                }

                thresholdRs = AMConnectionPool.executeQuery(selectThresholdPs);

                // The SELECT narrows to the one source row by parent id and attribute, and NOT
                // EXISTS stops a second mapping for the same child and attribute.
                String insertThresholdQuery = "INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER (ID, ATTRIBUTE, THRESHOLDCONFIGURATIONID) " +
                        "SELECT ?, ATTRIBUTE, THRESHOLDCONFIGURATIONID FROM AM_ATTRIBUTETHRESHOLDMAPPER " +
                        "WHERE ID = ? AND ATTRIBUTE = ? AND NOT EXISTS (" +
                        "SELECT 1 FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID = ? AND ATTRIBUTE = ?)";

                insertThresholdPs = AMConnectionPool.getPreparedStatement(insertThresholdQuery);
                int thresholdBatchCount = 0;

                // One batched insert for each attribute mapped on the parent; attributes without a
                // mapping are absent from the result.
                while (thresholdRs.next()) {
                    int attributeId = thresholdRs.getInt("ATTRIBUTE");

                    insertThresholdPs.setLong(1, newResourceId);
                    insertThresholdPs.setLong(2, oldResourceId);
                    insertThresholdPs.setInt(3, attributeId);
                    insertThresholdPs.setLong(4, newResourceId);
                    insertThresholdPs.setInt(5, attributeId);
                    insertThresholdPs.addBatch();

                    thresholdBatchCount++;
                }

                // The batch runs only when at least one row was added.
                if (thresholdBatchCount > 0) {
                    insertThresholdPs.executeBatch();
                    insertThresholdPs.clearBatch();
                    AMLog.logMsSQLMonitorInfo("MsSQLLogShippingDataCollection::migrateThresholdAndActionConfigurations():: Migrated " + thresholdBatchCount + " threshold(s) for monitorResId=" + oldResourceId + " -> secondaryResId=" + newResourceId);
                }

            } finally {
                // Closed in finally so a failed select or batch still releases both statements.
                AMConnectionPool.closeResultSetandPrepStmt(thresholdRs, selectThresholdPs);
                AMConnectionPool.closePreparedStatement(insertThresholdPs);
            }

            // === Copy ACTION CONFIGURATION from oldResourceId to newResourceId ===
            String selectActionQuery = "SELECT ATTRIBUTE, ACTIONID, SEVERITY FROM AM_ATTRIBUTEACTIONMAPPER " +
                    "WHERE ID = ? AND ATTRIBUTE " + inClause;

            PreparedStatement selectActionPs = null;
            PreparedStatement insertActionPs = null;
            ResultSet actionRs = null;

            try {
                selectActionPs = AMConnectionPool.getPreparedStatement(selectActionQuery);
                selectActionPs.setLong(1, oldResourceId);

                for (int i = 0; i < attributeIds.size(); i++) {
                    selectActionPs.setInt(i + 2, attributeIds.get(i));
                }

                actionRs = AMConnectionPool.executeQuery(selectActionPs);

                // Action rows are matched on attribute, action id and severity together, so a
                // child can receive several actions for one attribute, each copied at most once.
                String insertActionQuery = "INSERT INTO AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, ACTIONID, SEVERITY) " +
                        "SELECT ?, ATTRIBUTE, ACTIONID, SEVERITY FROM AM_ATTRIBUTEACTIONMAPPER " +
                        "WHERE ID = ? AND ATTRIBUTE = ? AND ACTIONID = ? AND SEVERITY = ? AND NOT EXISTS (" +
                        "SELECT 1 FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID = ? AND ATTRIBUTE = ? AND ACTIONID = ? AND SEVERITY = ?)";

                insertActionPs = AMConnectionPool.getPreparedStatement(insertActionQuery);
                int actionBatchCount = 0;

                // All action rows are read into memory before any insert is bound.
                List<int[]> actionRows = new ArrayList<>();
                while (actionRs.next()) {
                    actionRows.add(new int[]{actionRs.getInt("ATTRIBUTE"), actionRs.getInt("ACTIONID"), actionRs.getInt("SEVERITY")});
                }

                for (int[] row : actionRows) {
                    int attrId = row[0];
                    int actionId = row[1];
                    int severity = row[2];

                    insertActionPs.setLong(1, newResourceId);
                    insertActionPs.setLong(2, oldResourceId);
                    insertActionPs.setInt(3, attrId);
                    insertActionPs.setInt(4, actionId);
                    insertActionPs.setInt(5, severity);
                    insertActionPs.setLong(6, newResourceId);
                    insertActionPs.setInt(7, attrId);
                    insertActionPs.setInt(8, actionId);
                    insertActionPs.setInt(9, severity);
                    insertActionPs.addBatch();

                    actionBatchCount++;
                }

                if (actionBatchCount > 0) {
                    insertActionPs.executeBatch();
                    insertActionPs.clearBatch();
                    AMLog.logMsSQLMonitorInfo("MsSQLLogShippingDataCollection::migrateThresholdAndActionConfigurations():: Migrated " + actionBatchCount + " action(s) for monitorResId=" + oldResourceId + " -> secondaryResId=" + newResourceId);
                }

            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(actionRs, selectActionPs);
                AMConnectionPool.closePreparedStatement(insertActionPs);
            }

            // Logged even when neither table had rows to copy.
            AMLog.logMsSQLMonitorInfo("MsSQLLogShippingDataCollection::migrateThresholdAndActionConfigurations():: Copy complete for monitorResId=" + oldResourceId + " -> secondaryResId=" + newResourceId);

        } catch (Exception e) {
            // Logged at debug level only; the caller's collection continues.
            AMLog.logMsSQLMonitorDebug("MsSQLLogShippingDataCollection::migrateThresholdAndActionConfigurations():: Exception during migration for monitorResId=" + oldResourceId + " -> secondaryResId=" + newResourceId + " : " + e.getMessage());
        }
    }

    /**
     * Cleanup Routine: Removes the monitorResId from the threshold, action and log shipping tables if it is still
     * listed in the migration key, then removes it from that key
     *
     * @param monitorResId The old monitor resource ID to be cleaned up from all tables
     * @param attributeIds List of attribute IDs to cleanup thresholds and actions for
     */
    public void cleanupMonitorResIdAfterMigration(int monitorResId, List<Integer> attributeIds) {
        try {
            // Nothing is removed for a null or empty attribute list, and the migration key is left
            // unchanged.
            if (attributeIds == null || attributeIds.isEmpty()) {
                return;
            }

            String inClause = DBQueryUtil.getInPreparedStmt(attributeIds.size());
            // The monitor id must still appear in the comma-separated global setting; once an
            // earlier successful run has removed it, further calls only log and return.
            String migrationMonitorIdsStr = DBUtil.getGlobalConfigValue("mssql.logshipping.threshold.migration.monitorids");
            List<String> migrationMonitorIds = (migrationMonitorIdsStr != null && !migrationMonitorIdsStr.trim().isEmpty())
                ? new java.util.ArrayList<>(java.util.Arrays.asList(migrationMonitorIdsStr.split(",")))
                : new java.util.ArrayList<>();

            String resourceIdStr = String.valueOf(monitorResId);
            if (!migrationMonitorIds.contains(resourceIdStr)) {
                AMLog.logMsSQLMonitorDebug("MsSQLLogShippingDataCollection::cleanupMonitorResIdAfterMigration():: Already cleaned up for monitorResId=" + monitorResId);
                return;
            }

            PreparedStatement deleteThresholdPs = null;
            PreparedStatement deleteActionPs = null;
            PreparedStatement deleteLogShippingPs = null;
            PreparedStatement deleteSecondaryServerPs = null;
            PreparedStatement deleteConfigurationPs = null;

            try {
                // Delete from threshold mapper
                String deleteThresholdQuery = "DELETE FROM AM_ATTRIBUTETHRESHOLDMAPPER WHERE ID = ? AND ATTRIBUTE " + inClause;
                // Threshold and action mappings are removed only for the given attributes, while
                // the three log shipping tables lose every row stored under the monitor id.
                deleteThresholdPs = AMConnectionPool.getPreparedStatement(deleteThresholdQuery);
                deleteThresholdPs.setLong(1, monitorResId);
                for (int i = 0; i < attributeIds.size(); i++) {
                    deleteThresholdPs.setInt(i + 2, attributeIds.get(i));
                }
                // The returned count is logged as the number of deleted rows.
                int deletedThresholds = AMConnectionPool.executeUpdateStmt(deleteThresholdPs);
                AMLog.logMsSQLMonitorInfo("MsSQLLogShippingDataCollection::cleanupMonitorResIdAfterMigration():: Deleted " + deletedThresholds + " threshold(s) for monitorResId=" + monitorResId);

                // Delete from action mapper
                String deleteActionQuery = "DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID = ? AND ATTRIBUTE " + inClause;
                deleteActionPs = AMConnectionPool.getPreparedStatement(deleteActionQuery);
                deleteActionPs.setLong(1, monitorResId);
                for (int i = 0; i < attributeIds.size(); i++) {
                    deleteActionPs.setInt(i + 2, attributeIds.get(i));
                }
                int deletedActions = AMConnectionPool.executeUpdateStmt(deleteActionPs);
                AMLog.logMsSQLMonitorInfo("MsSQLLogShippingDataCollection::cleanupMonitorResIdAfterMigration():: Deleted " + deletedActions + " action(s) for monitorResId=" + monitorResId);

                // Delete from AM_MSSQL_LOGSHIPPING table
                String deleteLogShippingQuery = "DELETE FROM AM_MSSQL_LOGSHIPPING WHERE RESOURCEID = ?";
                deleteLogShippingPs = AMConnectionPool.getPreparedStatement(deleteLogShippingQuery);
                deleteLogShippingPs.setLong(1, monitorResId);
                int deletedLogShippingData = AMConnectionPool.executeUpdateStmt(deleteLogShippingPs);
                AMLog.logMsSQLMonitorInfo("MsSQLLogShippingDataCollection::migrateThresholdAndActionConfigurations():: Deleted " + deletedLogShippingData + " row(s) from AM_MSSQL_LOGSHIPPING for monitorResId=" + monitorResId);

                // Delete from AM_MSSQL_LOGSHIPPING_SECONDARYSERVER table
                String deleteSecondaryServerQuery = "DELETE FROM AM_MSSQL_LOGSHIPPING_SECONDARYSERVER WHERE RESOURCEID = ?";
                deleteSecondaryServerPs = AMConnectionPool.getPreparedStatement(deleteSecondaryServerQuery);
                deleteSecondaryServerPs.setLong(1, monitorResId);
                int deletedSecondaryServerData = AMConnectionPool.executeUpdateStmt(deleteSecondaryServerPs);
                AMLog.logMsSQLMonitorInfo("MsSQLLogShippingDataCollection::migrateThresholdAndActionConfigurations():: Deleted " + deletedSecondaryServerData + " row(s) from AM_MSSQL_LOGSHIPPING_SECONDARYSERVER for monitorResId=" + monitorResId);

                // Delete from AM_MSSQL_LOGSHIPPING_CONFIGURATION table
                String deleteConfigurationQuery = "DELETE FROM AM_MSSQL_LOGSHIPPING_CONFIGURATION WHERE RESOURCEID = ?";
                deleteConfigurationPs = AMConnectionPool.getPreparedStatement(deleteConfigurationQuery);
                deleteConfigurationPs.setLong(1, monitorResId);
                int deletedConfigurationData = AMConnectionPool.executeUpdateStmt(deleteConfigurationPs);
                AMLog.logMsSQLMonitorInfo("MsSQLLogShippingDataCollection::migrateThresholdAndActionConfigurations():: Deleted " + deletedConfigurationData + " row(s) from AM_MSSQL_LOGSHIPPING_CONFIGURATION for monitorResId=" + monitorResId);
            } finally {
                // All five statements are closed even when a delete fails.
                AMConnectionPool.closePreparedStatement(deleteThresholdPs);
                AMConnectionPool.closePreparedStatement(deleteActionPs);
                AMConnectionPool.closePreparedStatement(deleteLogShippingPs);
                AMConnectionPool.closePreparedStatement(deleteSecondaryServerPs);
                AMConnectionPool.closePreparedStatement(deleteConfigurationPs);
            }

            AMLog.logMsSQLMonitorInfo("MsSQLLogShippingDataCollection::cleanupMonitorResIdAfterMigration():: Cleanup complete for monitorResId=" + monitorResId);

            // === Cleanup Migration Monitor IDs ===
            // Remove this monitorResId from the migration key since cleanup is done
            migrationMonitorIds.remove(resourceIdStr);
            // Reached only when every delete succeeded; an exception earlier skips it, so the id
            // stays in the key and cleanup runs again on the next call. With key 101,202 and
            // monitor 101, the key becomes 202.
            String updatedMigrationKey = String.join(",", migrationMonitorIds);
            DBUtil.insertOrUpdateGlobalConfigValue("mssql.logshipping.threshold.migration.monitorids", updatedMigrationKey);
            AMLog.logMsSQLMonitorInfo("MsSQLLogShippingDataCollection::cleanupMonitorResIdAfterMigration():: Removed monitorResId=" + monitorResId + " from migration key. Remaining: [" + updatedMigrationKey + "]");

        } catch (Exception e) {
            // Logged at debug level and swallowed, so the caller cannot tell that cleanup failed.
            AMLog.logMsSQLMonitorDebug("MsSQLLogShippingDataCollection::cleanupMonitorResIdAfterMigration():: Exception during cleanup for monitorResId=" + monitorResId + " : " + e.getMessage());
        }
    }

    /**
     * Checks the given statuses against a threshold condition and adds the matched status to severityValue
     * @param severityValue list that receives the matched status
     * @param status
     * @param conn
     * @param value
     * @return true if a status matched the condition
     */
    public boolean checkPatternMatch(List severityValue, List status, String conn, String value) {
        // Returns true and adds one status to severityValue when the condition holds; otherwise it
        // adds nothing.
        boolean toreturn = false;
        // Counts statuses that matched under a condition code other than the four listed below.
        int ct = 0;
        HashMap thresholdMatch = null;
        for (int j = 0; j < status.size(); j++) {
            // Each status is tested through apply.checkForMatch, whose result map carries
            // isMatched.
            thresholdMatch = apply.checkForMatch((String) status.get(j), conn, value);
            // For these four condition codes, the first matching status is recorded and the loop
            // stops.
            if (conn.equals("CT") || conn.equals("QL") || conn.equals("SW") || conn.equals("EW")) {
                if (thresholdMatch != null && Boolean.parseBoolean(thresholdMatch.get("isMatched").toString())) {
                    severityValue.add((String) status.get(j));
                    toreturn = true;
                    break;
                }
            } else if (thresholdMatch != null && Boolean.parseBoolean(thresholdMatch.get("isMatched").toString())) {
                // For any other code, matches are only counted, and nothing is recorded inside the
                // loop.
                ct++;
            }
        }
        // Under other codes the condition holds only when every status matched, and then the first
        // status is recorded. For example, statuses Error and Success with only Error matching
        // give ct 1 of 2, so the result is false.
        if ((!toreturn) && (status.size() == ct)) {
            toreturn = true;
            severityValue.add((String) status.get(0));
        }
        return toreturn;
    }
}
