package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.availability.util.DowntimeInsertionUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.ResultSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AMServicePackFixes17 {

    /**
     * Most steps guard themselves with a global config key or an existence check, and catch their
     * own exceptions, so one failing step does not stop the steps after it.
     */
    public void fixIssues() {
        alterSWDetailsHotfixTablesColumn();
        DowntimeInsertionUtil.insertDowntime();
        removeUserRoleStrayEntries();
        setBuildDowntimeInReportInclusion();
        addSupportForHealthStateInWeblogic();
        insertAMRCAnalyserConfigurations();
        updateCommandLengthForMSSQLSession();
        insertUserScopeForPluginPersonalizeSettings();
        alterOAuthProviderURIColumnSize();
        deleteQMUnusableOldAttributesThread();
        insertUserScopeForPluginAlarmsAPIReadOperation();
        updateChinaInstallationStatusInGlobalConfig();
        renameAdminServerThresholdProfile();
        deleteAdminServerStrayThreshold();
        dropConsecutiveForeignConstraint();
        encryptRestApiKeyOfSdpMonitors();
        updatedWebLogicClusterAlert();
        enableSinchSMSForGlobalUsage();
        insertUserTokenForSite24x7();
        insertUserScopeForSite24x7();
        alterScriptRowsAndAnomalyMapperTable();
        insertProbeMaxLimitRestriction();
        updateCustomFieldsMetadataDatatype();
        handleCustomFieldDataCorruption();
        updateMismatchedWindowsMonitorTypes();
        addColumnForRBM_DeviceType_Support();
        addOAuthRequestHeadersColumn();
        migrateWidgetPositionInDashboard();
        migrateSMSMOdemTable();
        addColumnInRUMTables();
        deleteRediscoverytKey();
        addColumnInConsecutiveTable();
        migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus();
        addColumnInMsSQLMemoryDetailsTable("CPUUTILIZATION");
        removeJBossUnusedAttributes();
        migrateProbeServerMaxMonitorCount();
        alterDiskTableToSupportDiskType();
        idMigrationforTicketActionsCreatedinAdmin();
        insertUserScopeForMonitorWriteOperation();
        ibmiSSLSupportMigration();
        updateFloatAttributeTypeForAPICustomAttributes();
        insertEntriesForIBMIServerDiskUtilisationAttribute();
        restrictRCEinExecuteProgram();
        insertUnifiedMoServerSyncKey();
        addProcessTemplateDiscoveryColumn();
        alterScriptArgswithNewColumn();
        handleCustomFieldEncodeIssue();
        deprecateSSLAttributeConfiguration();
        insertEnterpriseParamsInQueryReportParamsTable();
        insertDefaultQueryReportParams();
        SyncSMSServerConfigurations();
        addServicesAndScheduleTasksRawTableToSynch();
        schemaChangesForPAM();
        handleOldUpdateQueryFileToSync();
        removeUnusedApacheServers();
        updateLatestColumnAM_HOST_CONFIG_INFO();
        deleteStrayInAttributeActionMapper();
        addColumnforDowntimeUserTable();
        alterAMHostInfoForAgent();
        alterProcessInfoForAgent();
        updateSSLCertificateMonitorDescription();
        updateEENamingFromAdmintoCentral();
        addUUIDColumnInAM_VCENTER_ARGS();
        authTypeMigrationForMSSQLMonitor();
        updateDropDownOptionMSSQLCMTemplates();
        deleteStrayActionAssociationOnThresholdProfileDeletion();
        removeReportsForecastTypeStrayEntries();
        updateRCAMapperEntryForOracleRPOToRACHelath();
        updateNameForAvailabilityWidgets();
        addColumnforLamaDataPush();
        checkLamaConfigurationFile();
        enableSharePointNoDataAlerts();
        updateCleanupTimeForOracleBufferGetDiskRead();
        addColumnInOracleBufferGetsAndDiskReads();
        insertRandomKeyForCurrentInstallation();
        updateOracleErrorAlertSettings();
        insertPartitionMetaInfoForAlertReport();
        createPartitionTableForAuditMonitorDeletion();
        enableCleanupForMODeletionAuditTable();
        addDiscoveryFiltersColumnForOvmRhev();
        updateOpenFilesUsedPercentageAttribute();
        syncDBMonitorCredentailsWithCentral();
        insertQPMAutoRestartGlobalConfig();
        updateRBMScriptNames();
        updateCleanupTimeForDB2LongRunningQuery();
        deleteAlwaysOnGroupAvailAttrDependency();
        correctQMHealthIdMismatchInRcaMapper();
        hideSMSModemAction();
        addColumnInWeblogicTable();
        createPartitionTableForActionExecutionAudit();
        enableCleanupForActionExecutionAuditTable();
        migrateOEMHeaderAndLoginLogoToRebrandProperties();
        addColumnsForCMDBReports();
        copyCertstoTrustStore();
        addNewColumnForAgentInfoTable();
        addColumnsForMSSQLDBUserPasswordDetails();
        updateTLSForMailServerConfiguration();
        createKeytabsDirectory();
        createTableWithPartitionForAM_PROCESS_RAW_DATA();
        updateTransactionTypeInHealthSummaryWidget();
        updatePollingStatusForOracleRPOTabMetrics();
        handleDataStoresRCAMapping();
        addTimePeriodColumnforDashboards();
        deleteAPMCustomLogRolledFiles();
        updateAMAppliedQPMDescriptionColumnLength();
        updateActionAuditSchema();
        updateDBSchemaForScheduleReports();
        checkAndUpdatePluginLicenseModel();
        createUserConfigMappingForScriptHosts();
        insertDummyRowInMilestonesTable();
        addApprovedColumnForExecuteProgram();
        updateUserAgentsForRBM();
        updateDBSchemaForScheduleReports();
        addSAPLockUserEntry();
        syncMssqlAttributesToCentral();
        addAttributeSupportForMsSQLMetrics();
        updateWeblogicVersionInDB();
        excludeRestartDuringSuppressAlarm();
        addColumnsForMySQLInnoDBClusterMonitoring();
        createPartitionTableForTicketActionExecutionAudit();
        updateMySQLDBMetricsExpressionForHistoryData();
        msSQLBackUpTableColumnAddition();
        excludeAvailableStorageWinCluster();
        addTemplateIdColumnForAlarmTemplates();
        insertKubernetesRunningStatusPredefinedThreshold();
        copyActionForServerRestartAttribute();
        updateHTTPVersionChangesForURLMonitor();
        updateTPISettingsSchema();
        createTableWithPartitionForApplogReportTable();
        addOSArchColumnInExistingAgentTable();
        addColumnsForRDBTypeMapping();
        createTableWithPartitionForAmAgentErrorLog();
        alterServerAgentRequestDataTable();
        createTableWithPartitionForAmServerAgentRequestData();
        synchMSSQLAlwaysOnAvailabilityGroupTables();
        addColumnsForMSSQLDBUserPermissionDetails();
        synchMSSQLDBUsersTables();
        addNewMetricsInMSSQLDetailsTable();
        syncMilestoneTableinAAM();
        removeStrayMilestones();
        normaliseWindowsServerTypeInReportParams();
        alterScriptHostDetailsIDColumn();
        updateWeakCipherSettingsInDB();
        updateScriptArgsDisplayNameSize();
        addGlobalKeyforWeblogicServer();
        addUserAuditColumnsForQPMDetailsTable();
        insertDefaultAlarmView();
        addLastCommitTimeColumnInMSSQLAOAG();
        migrateAlertEscalationTable();
        markDatabasesUnavailableWhenSQLServerDown();
        createPartitionTableForMSSQLDatabaseAvailability();
    }
    
    /**
     * The setting defaults to "false" and is inserted only if missing, so a value the user has
     * already set is kept.
     */
    private void markDatabasesUnavailableWhenSQLServerDown() {
        try {
            String mssqlDatabaseMarkedDown = "markDatabasesDownWhenDBServerDown";
            if (!DBUtil.hasGlobalConfigValue(mssqlDatabaseMarkedDown)) {
                DBUtil.insertIntoGlobalConfig(mssqlDatabaseMarkedDown, "false");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17: markDatabasesUnavailableWhenSQLServerDown() : Exception " + e.getMessage());
        }
    }

    /**
     * This method registers the partitioned table AM_Tabular_MO_DowntimeData, its sync entry and
     * its cleanup entry. It runs only while the key is absent.
     */
    private void createPartitionTableForMSSQLDatabaseAvailability() {
        String key = "am.mssql.database.availability.downtimetable";
        try {
            if (!DBUtil.hasGlobalConfigValue(key)) {
                String createTableSQL = "CREATE TABLE AM_Tabular_MO_DowntimeData (" +
                        "ID BIGINT NOT NULL, " +
                        "RESID BIGINT NOT NULL, " +
                        "DOWNTIME BIGINT, " +
                        "UPTIME BIGINT, " +
                        "TYPE INTEGER DEFAULT 1, " +
                        "REASONID INTEGER DEFAULT -1, " +
                        "PRIMARY KEY (RESID,DOWNTIME))";

                // The table is not created directly. Its CREATE statement is registered as
                // partition schema metadata.
                createPartitionTableForSecondaryMODowntimeData(createTableSQL);

                // Only the admin server registers the new table for sync. Its ID is the current
                // MAX(ID) + 1 from the sync details table.
                if (EnterpriseUtil.isAdminServer()) {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_Tabular_MO_DowntimeData', 'STATICTABLE', 'DOWNTIME', 'ID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
                }
                
                ResultSet rs = null;
                try {
                    // Cleanup settings for the new table are copied only when the old downtime
                    // table already has cleanup entries. This keeps both tables on the same
                    // retention.
                    rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_MO_DowntimeData'");
                    if (rs != null && rs.next()) {
                        int count = rs.getInt(1);
                        if (count > 0) {
                            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID, TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1, 'AM_Tabular_MO_DowntimeData', COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_MO_DowntimeData' GROUP BY COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS");
                            AMLog.debug("AMServicePackFixes17 :: createPartitionTableForMSSQLDatabaseAvailability :: AM_Tabular_MO_DowntimeData entry added to AM_DataCleanupInfo");
                        }
                    }
                } catch (Exception ex) {
                    AMLog.debug("AMServicePackFixes17 :: createPartitionTableForMSSQLDatabaseAvailability :: Exception while adding AM_Tabular_MO_DowntimeData to AM_DataCleanupInfo : " + ex.getMessage());
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }

                AMLog.debug("AMServicePackFixes17 :: createPartitionTableForMSSQLDatabaseAvailability :: createTableSQL : " + createTableSQL);
                // The key is set at the end, so a failure before this point makes the whole step
                // run again on the next start.
                DBUtil.insertIntoGlobalConfig(key, "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: createTableForMSSQLDatabaseAvailability :: Exception : " + e.getMessage());
        }
    }

    /**
     * This method records partition metadata and the CREATE statement for
     * AM_Tabular_MO_DowntimeData. Range partitions are on DOWNTIME, with an interval of 2592000000
     * ms, which is 30 days.
     */
    private void createPartitionTableForSecondaryMODowntimeData(String createTableSQL) {
        try {
            String insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA " +
                    "(TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, " +
                    "PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) " +
                    "VALUES ('AM_Tabular_MO_DowntimeData', 'DOWNTIME', 'ID', 'RANGE', 'TIMESERIES', " +
                    "2592000000, 0, 0, 'NOT_INITIALIZED')";
            AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);

            String insertPartitionSchema = "INSERT INTO AM_PARTITION_TABLE_SCHEMA " +
                    "(TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) " +
                    "VALUES ('AM_Tabular_MO_DowntimeData', " +
                    "'" + createTableSQL + "', 'NO')";
            AMConnectionPool.executeUpdateStmt(insertPartitionSchema);
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: createPartitionTableForSecondaryMODowntimeData :: Exception : " + ex.getMessage());
        }
    }

    /**
     * This method copies existing MSSQL database downtime rows from AM_MO_DowntimeData into
     * AM_Tabular_MO_DowntimeData on a background thread, then deletes the originals. It runs once
     * per installation and is guarded by a global config key.
     */
    public void migrateExistingMSSQLDatabaseDataToNewTable() {
        try {
            String key = "am.mssql.database.migrate.downtimetable";
            // A fresh install has no old rows to move, so the migration is marked done
            // immediately.
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(key, "true");
            } else if (!DBUtil.hasGlobalConfigValue(key)) {

                // Because the thread is a daemon, server startup is not held up, and the thread
                // does not keep the JVM alive. A shutdown in the middle of the migration can
                // therefore leave it partly done, with the completion key still unset.
                ExecutorService executorService = Executors.newSingleThreadExecutor(r -> {
                    Thread t = new Thread(r);
                    t.setDaemon(true);
                    t.setName("MSSQL-DataMigration-Thread");
                    return t;
                });

                executorService.submit(() -> {
                    try {
                        if (!EnterpriseUtil.isAdminServer()) {
                            long idRange = EnterpriseUtil.RANGE;
                            if (EnterpriseUtil.isManagedServer()) {
                                idRange = EnterpriseUtil.getManagedServerIndex() * EnterpriseUtil.RANGE;
                            }
                            // The sentinel row is inserted with ID idRange - 1 so that the MAX(ID)
                            // lookup in the next statement starts numbering just below this
                            // server's ID range. For example, with a managed server index of 3,
                            // the sentinel ID is 3 * RANGE - 1 and migrated rows take IDs from 3 *
                            // RANGE upward.
                            String query = "INSERT INTO AM_Tabular_MO_DowntimeData VALUES (" + (idRange - 1) + ", -1, " + System.currentTimeMillis() + ", -1, -1, -1)";
                            AMConnectionPool.executeUpdateStmt(query);
                            // ROW_NUMBER ordered by DOWNTIME is added to the current MAX(ID), so
                            // migrated rows get consecutive, ascending IDs that follow the
                            // sentinel. If the table already holds rows with higher IDs, numbering
                            // continues after those rows instead.
                            query = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE, REASONID) " +
                                    "SELECT ROW_NUMBER() OVER (ORDER BY d.DOWNTIME) + COALESCE((SELECT MAX(ID) FROM AM_Tabular_MO_DowntimeData),0), " +
                                    "d.RESID, d.DOWNTIME, d.UPTIME, d.TYPE, d.REASONID " +
                                    "FROM AM_MO_DowntimeData d " +
                                    "WHERE d.RESID IN (" +
                                    "SELECT cmo.RESOURCEID FROM AM_ManagedObject mo " +
                                    "INNER JOIN AM_PARENTCHILDMAPPER pcm ON pcm.PARENTID = mo.RESOURCEID AND mo.TYPE = 'MSSQL-DB-server' " +
                                    "INNER JOIN AM_ManagedObject cmo ON cmo.RESOURCEID = pcm.CHILDID AND cmo.TYPE = 'DataBase') " +
                                    "ORDER BY d.DOWNTIME ASC";
                            AMConnectionPool.executeUpdateStmt(query);
                            // The sentinel exists only to seed the ID numbering. It is removed
                            // once the copy is done, so it never looks like a real downtime row
                            // for RESID -1.
                            query = "DELETE FROM AM_Tabular_MO_DowntimeData WHERE ID = " + (idRange - 1);
                            AMConnectionPool.executeUpdateStmt(query);
                        }
                        // This delete also runs on the admin server, where the copy above is
                        // skipped. On every server, database-level downtime rows under MSSQL
                        // servers are removed from the shared table.
                        String query = "DELETE FROM AM_MO_DowntimeData WHERE RESID IN (" +
                                "SELECT d.RESID FROM AM_MO_DowntimeData d " +
                                "WHERE d.RESID IN (" +
                                "SELECT cmo.RESOURCEID FROM AM_ManagedObject mo " +
                                "INNER JOIN AM_PARENTCHILDMAPPER pcm ON pcm.PARENTID = mo.RESOURCEID AND mo.TYPE = 'MSSQL-DB-server' " +
                                "INNER JOIN AM_ManagedObject cmo ON cmo.RESOURCEID = pcm.CHILDID AND cmo.TYPE = 'DataBase'))";
                        AMConnectionPool.executeUpdateStmt(query);

                        // The key is written only after both the copy and the delete succeed. If
                        // either step throws, the migration is attempted again on the next start.
                        DBUtil.insertIntoGlobalConfig(key, "true");
                        AMLog.debug("AMServicePackFixes17 :: migrateExistingMSSQLDatabaseDataToNewTable :: Migration completed successfully, GC key inserted");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        AMLog.debug("AMServicePackFixes17 :: migrateExistingMSSQLDatabaseDataToNewTable :: Error during migration : " + e1.getMessage());
                    } finally {
                        // The executor runs exactly one task, so it shuts itself down when that
                        // task ends, whether it succeeded or failed.
                        executorService.shutdown();
                    }
                });

                AMLog.debug("AMServicePackFixes17 :: migrateExistingMSSQLDatabaseDataToNewTable :: Migration submitted to background executor. Server startup continues...");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: migrateExistingMSSQLDatabaseDataToNewTable :: Exception : " + e.getMessage());
        }
    }

    private void addLastCommitTimeColumnInMSSQLAOAG() {
        String key = "am.mssql.aoag.add.lastcommittime";
        try {
            if (!DBUtil.hasGlobalConfigValue(key)) {
                // On a fresh start the column is assumed to be part of the base schema already, so
                // it is added only when upgrading.
                if (!NmsUtil.isFreshStart()) {
                    DBUtil.addColumn("AM_MSSQL_AVAILABILITYDATABASE", "LASTCOMMITTIME", "varchar(254)", null, "");
                }
                // These attribute inserts are not guarded per row. They depend on the global
                // config key to keep them from running twice.
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS) VALUES (3898, 'MSSQL-AvailabilityDataBase', 'Last Commit Time', 3 , 'am.webclient.damengdb.lagdetails.lastcommittime', '')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID, CHILDID) VALUES (71061, 3898)");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID, DATATABLE, RESID_COL, ATTID_COL, VALUE_COL, COLTIME_VAL, ATTRIBUTE_LEVEL, EXPRESSION, ISARCHIVEING, REPORTS_ENABLED, ARCHIVEDDATA_TABLENAME, ATTRIBUTE_SHORTNAME, CONDITIONS, ENABLE_THRESHOLD) VALUES (3898, 'AM_MSSQL_AVAILABILITYDATABASE', 'RESOURCEID', '-1', 'LASTCOMMITTIME', 'COLLECTIONTIME', 3, '', 0, 0, 'AM_MinMaxAvgData', NULL, NULL,0)");

                if (EnterpriseUtil.isAdminServer()) {
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_MSSQL_AVAILABILITYDATABASE', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
                }
                DBUtil.insertIntoGlobalConfig(key, "true");
            }

            // This check runs on every start, not only the first one, so the polled-data sync
            // attributes are registered each time on the admin server once the migration key
            // exists.
            if (DBUtil.hasGlobalConfigValue(key) && EnterpriseUtil.isAdminServer()) {
                DashboardUtil.addPolledDataSyncedAttributes(71068L, 71081L);
                DashboardUtil.addPolledDataSyncedAttributes(3898L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: addLastCommitTimeColumnInMSSQLAOAG :: Exception : " + e.getMessage());
        }
    }

    /**
     * These are WebLogic tuning defaults. Each key is inserted only when absent, so values that
     * were changed before are not overwritten.
     */
    private void addGlobalKeyforWeblogicServer() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.weblogic.attribute.fetch.dc.timeout")) {
                DBUtil.insertIntoGlobalConfig("am.weblogic.attribute.fetch.dc.timeout", "5");
            }
            if (!DBUtil.hasGlobalConfigValue("am.weblogic.readall.attributes")) {
                DBUtil.insertIntoGlobalConfig("am.weblogic.readall.attributes", "false");
            }
            if (!DBUtil.hasGlobalConfigValue("am.weblogic.cache.disable.resids")) {
                // Here -1 is the default resid list for the setting.
                DBUtil.insertIntoGlobalConfig("am.weblogic.cache.disable.resids", "-1");
            }
            if (!DBUtil.hasGlobalConfigValue("am.weblogic.mo.creation.pollinterval")) {
                DBUtil.insertIntoGlobalConfig("am.weblogic.mo.creation.pollinterval", "60");
            }
            if (!DBUtil.hasGlobalConfigValue("am.weblogic.depcache.clear.resids")) {
                DBUtil.insertIntoGlobalConfig("am.weblogic.depcache.clear.resids", "-1");
            }     
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addGlobalKeyforWeblogicServer() :: Error occured while updating the key in " + "AM_GLOBALCONFIG For Weblogic Server: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
}
