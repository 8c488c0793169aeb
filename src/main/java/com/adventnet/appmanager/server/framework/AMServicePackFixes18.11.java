package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;

// One-time database and configuration migrations, each guarded by a global
// config flag so it runs only once.
public class AMServicePackFixes18 {

    /**
     * Creates the capacity-planning widget tables on upgraded installs; on a fresh start it only
     * sets the flag. The flag is written after the checks even when nothing was created, so the
     * method runs once per database.
     */
    private void createCapacityPlanningWidgetTablesForPPM() {
        String key = "am.capacity.planning.widget.tables.migrated";
        try {
            if (DBUtil.hasGlobalConfigValue(key)) {
                return;
            }
            if (!NmsUtil.isFreshStart()) {
                // The details table is created only on PostgreSQL or SQL Server. On any other
                // database this step is skipped, yet the flag is still set below, so it is never
                // retried.
                if (!DBUtil.isTableExists("AM_MYPAGE_WIDGETS_CPDETAILS") && (DBQueryUtil.isPgsql() || DBQueryUtil.isMssql())) {
                    // The two statements differ only in the large text type: TEXT on PostgreSQL,
                    // VARCHAR(MAX) on SQL Server.
                    String createCpDetailsSQL = DBQueryUtil.isPgsql()
                            ? "CREATE TABLE AM_MYPAGE_WIDGETS_CPDETAILS (WIDGETID INTEGER NOT NULL, RULEMETADATA TEXT, METRICGATES TEXT, BUSINESSHOURID BIGINT, TILECOLOR VARCHAR(32), CUSTOMSTART BIGINT, CUSTOMEND BIGINT, PRIMARY KEY (WIDGETID))"
                            : "CREATE TABLE AM_MYPAGE_WIDGETS_CPDETAILS (WIDGETID INTEGER NOT NULL, RULEMETADATA VARCHAR(MAX), METRICGATES VARCHAR(MAX), BUSINESSHOURID BIGINT, TILECOLOR VARCHAR(32), CUSTOMSTART BIGINT, CUSTOMEND BIGINT, PRIMARY KEY (WIDGETID))";
                    AMConnectionPool.executeUpdateStmt(createCpDetailsSQL);
                    AMLog.debug("AMServicePackFixes18 :: createCapacityPlanningWidgetTablesForPPM :: Created AM_MYPAGE_WIDGETS_CPDETAILS");
                }
                // The mapping key covers widget, monitor type and group together, so one widget
                // can map many groups per type, but the same triple twice fails.
                if (!DBUtil.isTableExists("AM_CP_WIDGET_MONITOR_GROUP_MAPPING")) {
                    AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_CP_WIDGET_MONITOR_GROUP_MAPPING (WIDGETID INTEGER NOT NULL, MONITORTYPE VARCHAR(255) NOT NULL, GROUPID BIGINT NOT NULL, PRIMARY KEY (WIDGETID, MONITORTYPE, GROUPID))");
                    AMLog.debug("AMServicePackFixes18 :: createCapacityPlanningWidgetTablesForPPM :: Created AM_CP_WIDGET_MONITOR_GROUP_MAPPING");
                }
            }
            // This is reached only when no statement threw. Any exception skips it, so a partly
            // created schema is retried on the next run, and the existence checks above keep that
            // retry from failing on tables already made.
            DBUtil.insertIntoGlobalConfig(key, "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: createCapacityPlanningWidgetTablesForPPM :: Exception: " + e.getMessage());
        }
    }

    /**
     * Adds IPADDRESS and PAGETYPE to the raw RUM tables. Each column has its own flag, so one can
     * succeed while the other is retried later.
     */
    private void addColumnInRUMTables() {
        try {
            // On a fresh start both flags are set first, so neither column step below runs.
            if (NmsUtil.isFreshStart()) {
                DBUtil.checkAndInsertGlobalConfigValue("am.rum.ipaddress.column.added", "true");
                DBUtil.checkAndInsertGlobalConfigValue("am.rum.pagetype.column.added", "true");
            }

            if (!DBUtil.hasGlobalConfigValue("am.rum.ipaddress.column.added")) {
                // Width 45 is the same on both branches; only the type differs, VARCHAR on
                // PostgreSQL and NVARCHAR otherwise.
                if (DBQueryUtil.isPgsql()) {
                    DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "IPADDRESS", "VARCHAR", "45", "DEFAULT ''", true);
                } else {
                    DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "IPADDRESS", "NVARCHAR", "45", "DEFAULT ''", true);
                }
                AMLog.debug("AMServicePackFixes18 :: addColumnInRUMTables() :: IPADDRESS column added successfully to AM_RUM_USER_SESSION_DATA_RAW");
                // The flag is written only after addColumn returns. If it throws, the catch below
                // skips this flag and any later step in the method.
                DBUtil.insertIntoGlobalConfig("am.rum.ipaddress.column.added", "true");
            }

            if (!DBUtil.hasGlobalConfigValue("am.rum.pagetype.column.added")) {
                // Existing rows get 'initial' as PAGETYPE through the column default.
                DBUtil.addColumn("AM_RUM_TRANSACTION_DATA_RAW", "PAGETYPE", "VARCHAR", "20", "DEFAULT 'initial'", true);
                AMLog.debug("AMServicePackFixes18 :: addColumnInRUMTables() :: PAGETYPE column added successfully to AM_RUM_TRANSACTION_DATA_RAW");
                DBUtil.insertIntoGlobalConfig("am.rum.pagetype.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addColumnInRUMTables() :: Exception while adding columns :: " + e.getMessage());
        }
    }

    /**
     * Fresh installs get error handling enabled ("true"); upgraded installs get "false". The value
     * is decided once, and an existing key is never overwritten.
     */
    private void windowsDcErrorHandlingKey() {
        try {
            String key = "am.wmi.dc.error.handling.enabled";
            if (!DBUtil.hasGlobalConfigValue(key)) {
                String keyValue = NmsUtil.isFreshStart() ? "true" : "false";
                DBUtil.insertIntoGlobalConfig(key, keyValue);
                AMLog.debug("AMServicePackFixes18 :: windowsDcErrorHandlingKey() :: GlobalConfig key inserted successfully with value -> " + keyValue);
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: windowsDcErrorHandlingKey() :: Exception occurred while inserting the key in AM_GLOBALCONFIG. Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Replaces NULL SNMP fields with empty strings on agent hosts whose SNMPCOMMUNITY is NULL. The
     * admin-server query leaves SNMPCOMMUNITY and the two password columns untouched, so every
     * agent row still matching the WHERE clause is updated on each attempt until the flag is set.
     */
    private void updateNullValuesInHostInfoForAgent() {
        String key = "am.server.agent.hostinfo.null.values.updated";
        if (DBUtil.hasGlobalConfigValue(key)) {
            return;
        }
        PreparedStatement updateStmt = null;
        try {
            String updateQuery;
            if (EnterpriseUtil.isAdminServer()) {
                updateQuery = "UPDATE AM_HOSTINFO SET SNMPVERSION=?, USERNAME=?, "
                        + "CONTEXTNAME=?, SECURITYLEVEL=?, AUTHPROTOCOL=?, PRIVPROTOCOL=? "
                        + "WHERE SNMPCOMMUNITY IS NULL AND ISAGENT = 1";

                updateStmt = AMConnectionPool.getPreparedStatement(updateQuery);
                updateStmt.setString(1, "");
                updateStmt.setString(2, "");
                updateStmt.setString(3, "");
                updateStmt.setString(4, "");
                updateStmt.setString(5, "");
                updateStmt.setString(6, "");
            } else {
                // Here SNMPCOMMUNITY and the password columns are wrapped by DBQueryUtil helpers
                // around their placeholders. The bind positions below therefore follow placeholder
                // order: 1 community, 2 version, 3 user, 4 context, 5 security level, 6 auth
                // protocol, 7 auth password, 8 priv protocol, 9 priv password.
                updateQuery = "UPDATE AM_HOSTINFO SET SNMPCOMMUNITY=" + DBQueryUtil.encode("?") + ", "
                        + "SNMPVERSION=?, USERNAME=?, CONTEXTNAME=?, SECURITYLEVEL=?, AUTHPROTOCOL=?, "
                        + "AUTHPASSWORD=" + DBQueryUtil.encodetoBytes("?") + ", PRIVPROTOCOL=?, "
                        + "PRIVPASSWORD=" + DBQueryUtil.encodetoBytes("?") + " "
                        + "WHERE SNMPCOMMUNITY IS NULL AND ISAGENT = 1";
                updateStmt = AMConnectionPool.getPreparedStatement(updateQuery);

                updateStmt.setString(1, "");
                updateStmt.setString(2, "");
                updateStmt.setString(3, "");
                updateStmt.setString(4, "");
                updateStmt.setString(5, "");
                updateStmt.setString(6, "");
                updateStmt.setString(8, "");

                // The password placeholders sit inside encodetoBytes, so PostgreSQL binds them as
                // bytes and SQL Server as strings. Any other database leaves 7 and 9 unbound, and
                // the update then throws before the flag is set.
                if (DBQueryUtil.isPgsql()) {
                    updateStmt.setBytes(7, "".getBytes());
                    updateStmt.setBytes(9, "".getBytes());
                } else if (DBQueryUtil.isMssql()) {
                    updateStmt.setString(7, "");
                    updateStmt.setString(9, "");
                }
            }
            int rowsUpdated = AMConnectionPool.executeUpdateStmt(updateStmt);
            AMLog.debug("AMServicePackFixes18 :: updateNullValuesInHostInfoForAgent :: Successfully updated " + rowsUpdated + " records (Admin Server: " + EnterpriseUtil.isAdminServer() + ")");
            // The flag is set only after the update succeeds. A failed run is repeated at the next
            // start.
            DBUtil.insertIntoGlobalConfig(key, "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: updateNullValuesInHostInfoForAgent :: Exception: " + e.getMessage(), e);
        } finally {
            try {
                AMConnectionPool.closePreparedStatement(updateStmt);
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes18 :: updateNullValuesInHostInfoForAgent :: Exception while closing resources: " + e.getMessage());
            }
        }
    }

    /**
     * Public and static, unlike most steps here. The flag is read as a boolean from the database,
     * so a missing key counts as false.
     */
    public static void addPrometheusFilterColumn() {
        try {
            boolean isPrometheusAPMColumnAdded = DBUtil.getGlobalConfigValueAsBooleanFromDB("am.prometheus.apmfilter.column.added");
            if (!isPrometheusAPMColumnAdded) {
                // All three columns share one flag. If any addColumn throws, the flag is not
                // written and the whole group is attempted again.
                DBUtil.addColumn("AM_PROMETHEUS_DISCOVERED_MONITORS", "APM_FILTER", "VARCHAR", "100", "", true);
                DBUtil.addColumn("AM_PROMETHEUS_SPECIFICMONITORING_INSTANCES", "APM_FILTER", "VARCHAR", "100", "", true);
                DBUtil.addColumn("AM_PROMETHEUS_DETAILS", "CUSTOM_LABEL", "VARCHAR", "100", "", true);
                DBUtil.insertIntoGlobalConfig("am.prometheus.apmfilter.column.added", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: addPrometheusFilterColumn() :: Exception occurred while creating apmfilter column in PROMETHEUS table. Error Message: " + e.getMessage());
        }
    }

    /**
     * Runs only on the admin server. It removes Disk, CPU core, disk IO and interface secondary
     * objects whose parent id falls in [10000, 10000000) and whose child id is at least
     * 10000000000.
     */
    private void deleteSecondaryMOsInCentralForDefaultMonitors() {
        String key = "am.central.delete.secondarymo.for.default.monitor";
        if (EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key)) {
            ResultSet rs = null;
            PreparedStatement moDeletePs = null;
            PreparedStatement mappingDeletePs = null;
            try {
                long startTime = System.currentTimeMillis();
                // A fresh start has no such rows, so only the flag is stored.
                if(NmsUtil.isFreshStart()) {
                    DBUtil.insertIntoGlobalConfig(key, "true");
                    return;
                }

                moDeletePs = AMConnectionPool.getPreparedStatement("DELETE FROM AM_Secondary_ManagedObject WHERE RESOURCEID=?");
                mappingDeletePs = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID=? AND CHILDID=?");

                rs = AMConnectionPool.executeQueryStmt(
                    "SELECT PCM.PARENTID, PCM.CHILDID FROM AM_Secondary_ManagedObject SMO, AM_PARENTCHILDMAPPER PCM, AM_ManagedObject MO " +
                    "WHERE SMO.RESOURCEID=PCM.CHILDID AND MO.RESOURCEID=PCM.PARENTID " +
                    "AND SMO.TYPE IN ('Disk', 'Disk IO Stats', 'CPU Core', 'NetInterface') " +
                    "AND (PCM.PARENTID >= 10000 AND PCM.PARENTID < 10000000) " +
                    "AND PCM.CHILDID >= 10000000000"
                );

                while (rs.next()) {
                    long parentId = rs.getLong(1);
                    long childId = rs.getLong(2);

                    AMLog.debug("AMServicePackFixes18 :: deleteSecondaryMOsInCentralForDefaultMonitors :: Deleting secondary MO with RESOURCEID=" + childId + " and its mapping to parent RESOURCEID=" + parentId);

                    // Each pair deletes the secondary object and then its parent-child mapping.
                    // Each delete runs on its own, so a failure partway leaves earlier pairs
                    // already removed, and the flag unset for the next run.
                    moDeletePs.setLong(1, childId);
                    moDeletePs.executeUpdate();

                    mappingDeletePs.setLong(1, parentId);
                    mappingDeletePs.setLong(2, childId);
                    mappingDeletePs.executeUpdate();
                }
                DBUtil.insertIntoGlobalConfig(key, "true");
                long endTime = System.currentTimeMillis();
                AMLog.debug("AMServicePackFixes18 :: deleteSecondaryMOsInCentralForDefaultMonitors :: Global config key " + key + " inserted with value -> true :: Time taken : " + (endTime - startTime) + "ms.");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes18 :: deleteSecondaryMOsInCentralForDefaultMonitors :: Exception while deleting secondary MOs for default monitors - " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(moDeletePs);
                AMConnectionPool.closePreparedStatement(mappingDeletePs);
            }
        }
    }

    /**
     * Runs on every server except the admin server. Disk objects whose RESOURCENAME lacks
     * ':DiskUtilization-' are removed through DataCollectionControllerUtil.deleteMO.
     */
    private void deleteSecondaryMOInvalidDisks() {
        String key = "am.delete.disk.mos.with.invalid.moname";
        if (!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key)) {
            ResultSet rs = null;
            try {
                long startTime = System.currentTimeMillis();
                if(NmsUtil.isFreshStart()) {
                    DBUtil.insertIntoGlobalConfig(key, "true");
                    return;
                }

                String query = "SELECT RESOURCEID FROM AM_Secondary_ManagedObject WHERE TYPE='Disk' AND RESOURCENAME NOT LIKE '%:DiskUtilization-%'";
                rs = AMConnectionPool.executeQueryStmt(query);
                Vector<String> idsToDelete = new Vector<>();
                while (rs.next()) {
                    idsToDelete.add(String.valueOf(rs.getLong(1)));
                }

                // deleteMO is skipped when nothing matched, but the flag is still set.
                if (!idsToDelete.isEmpty()) {
                    DataCollectionControllerUtil.deleteMO("000", idsToDelete, true);
                }
                DBUtil.insertIntoGlobalConfig(key, "true");
                long endTime = System.currentTimeMillis();
                AMLog.debug("AMServicePackFixes18 :: deleteSecondaryMOInvalidDisks :: Global config key " + key + " inserted with value -> true, No of IDs to delete:" + idsToDelete.size() + " :: Time Taken:" + (endTime - startTime) + "ms.");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes18 :: deleteSecondaryMOInvalidDisks :: Exception while deleting secondary MOs for invalid disks - " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    /**
     * Only on the admin server. With no managed servers the method returns before setting the
     * flag, so the cleanup is tried again on a later start.
     */
    public void deleteOrphanLogRuleMASSyncTasks() {
        String key = "am.mas.synchdetails.orphan.serverid.cleanup";
        try {
            if (!EnterpriseUtil.isAdminServer() || DBUtil.hasGlobalConfigValue(key)) {
                return;
            }
            if (MASSyncUtil.getallServerIDS().isEmpty()) {
                AMLog.debug("AMServicePackFixes18 :: deleteOrphanLogRuleMASSyncTasks :: No managed server found. Skipping orphan sync task cleanup.");
                return;
            }
            // A valid SERVERID is a server's ALLOTED_GLOBAL_RANGE divided by EnterpriseUtil.RANGE.
            // Only pending or in-progress logrule tasks whose id matches no server are deleted.
            String query = "DELETE FROM AM_MAS_COMM_SYNCHDETAILS WHERE STATUS IN ('TOSYNCH','In Progress') " +
                    "AND SERVERID NOT IN (" +
                    "SELECT ALLOTED_GLOBAL_RANGE/" + EnterpriseUtil.RANGE +
                    " FROM AM_MAS_SERVER) AND APIURL = '/AppManager/xml/logrule'";
            int rows = AMConnectionPool.executeUpdateStmt(query);
            AMLog.debug("AMServicePackFixes18 :: deleteOrphanLogRuleMASSyncTasks :: Deleted " +
                    rows + " orphan LogRule MASSync tasks with invalid SERVERID.");

            DBUtil.insertIntoGlobalConfig(key, "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: deleteOrphanLogRuleMASSyncTasks :: Exception occurred while deleting orphan LogRule sync tasks: " + e.getMessage(), e);
        }
    }

    public void addNfsDiskIgnoreOptionForServers() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.server.nfs.disk.ignore.added")) {
                AMLog.debug("AMServicePackFixes18 :: addNfsDiskIgnoreOptionForServers ::: started");
                String[] resourceTypes = {
                        "Linux",
                        "FreeBSD / OpenBSD",
                        "HP-UX / Tru64",
                        "Sun Solaris",
                        "AIX"
                };
                // Upgraded installs keep monitoring network drives ("true"); fresh installs start
                // with it off.
                String allowNetworkDriveMonitoring = NmsUtil.isFreshStart() ? "false" : "true";
                for (String resourceType : resourceTypes) {
                    long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
                    MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Disk_Network_Drives", allowNetworkDriveMonitoring);
                }
                // Unlike the other steps, the flag is written with insert-or-update.
                DBUtil.insertOrUpdateGlobalConfigValue("am.server.nfs.disk.ignore.added", "true");
                AMLog.debug("AMServicePackFixes18 :: addNfsDiskIgnoreOptionForServers ::: completed");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addNfsDiskIgnoreOptionForServers ::: Exception while adding NFS disk ignore option for Servers :: " + e.getMessage());
        }
    }

    private void insertDefaultThemeKey() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.personalize.default.theme")) {
                // Fresh installs default to Green and upgrades to Grey. An existing value is kept.
                String defaultTheme = NmsUtil.isFreshStart() ? "Green" : "Grey";
                DBUtil.insertIntoGlobalConfig("am.personalize.default.theme", defaultTheme);
            }
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes18 :: insertDefaultThemeKey() :: Exception while inserting the default theme. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites each user's WebClientState.properties from White to Grey. Fresh starts only set the
     * flag.
     */
    private void migrateWhiteThemeUsersToGrey() {
        String key = "am.personalize.white.theme.migrated";
        try {
            if (DBUtil.hasGlobalConfigValue(key)) {
                return;
            }
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(key, "true");
                return;
            }
            int migratedUsers = 0;
            // listFiles returns null when the users directory is missing or unreadable. That case
            // is treated as zero users, and the flag is still set.
            File[] userDirs = new File(PureUtils.rootDir + "users").listFiles(File::isDirectory);

            if(userDirs != null) {
                for (File userDir : userDirs) {
                    File stateFile = new File(userDir, "WebClientState.properties");
                    if (stateFile.isFile()) {
                        // A failure on one user is logged and skipped, so it does not stop the
                        // others or block the flag.
                        try {
                            Properties prop = new Properties();
                            try (FileInputStream inStream = new FileInputStream(stateFile)) {
                                prop.load(inStream);
                            }
                            // The match is case-insensitive. Files with any other skin are left
                            // unwritten.
                            if ("White".equalsIgnoreCase(prop.getProperty("selectedskin"))) {
                                prop.setProperty("selectedskin", "Grey");
                                try (FileOutputStream outStream = new FileOutputStream(stateFile)) {
                                    // store rewrites the whole file from the loaded properties, so
                                    // existing comments and key order are not kept.
                                    prop.store(outStream, "");
                                }
                                migratedUsers++;
                            }
                        } catch (Exception ex) {
                            AMLog.debug("AMServicePackFixes18 :: migrateWhiteThemeUsersToGrey() :: Unable to migrate the theme of the user " + userDir.getName() + ". Error Message: " + ex.getMessage());
                        }
                    }
                }
            }
            AMLog.info("AMServicePackFixes18 :: migrateWhiteThemeUsersToGrey() :: Migrated the White theme to Grey theme for " + migratedUsers + " user(s)");
            DBUtil.insertIntoGlobalConfig(key, "true");
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes18 :: migrateWhiteThemeUsersToGrey() :: Exception while migrating the White theme users. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void deleteDemoQueriesForAIInsight() {
        String key = "am.genai.monitorinsight.demo.prompts.removed";
        try {
            if (!DBUtil.hasGlobalConfigValue(key)) {
                // Delete all demo prompt entries with prompt_type 'MONITOR_INSIGHT_DEMO_*'
                String deleteQuery = "DELETE FROM AM_GENAI_PROMPT_DETAILS WHERE PROMPT_TYPE LIKE 'MONITOR_INSIGHT_DEMO_%'";
                // Deletes every demo prompt row in one statement. The flag is set only when it
                // succeeds.
                int rows = AMConnectionPool.executeUpdateStmt(deleteQuery);
                AMLog.logGenAI("AMServicePackFixes18 :: deleteDemoQueriesForAIInsight() :: Deleted " + rows + " demo prompt entries from AM_GENAI_PROMPT_DETAILS");
                DBUtil.insertIntoGlobalConfig(key, "true");
            }
        } catch (Exception e) {
            AMLog.logGenAI("AMServicePackFixes18 :: deleteDemoQueriesForAIInsight() :: Exception while deleting demo prompt entries :: " + e.getMessage());
        }
    }
}
