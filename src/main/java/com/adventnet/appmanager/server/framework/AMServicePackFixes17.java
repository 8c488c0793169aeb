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
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import java.sql.PreparedStatement;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.me.apm.fault.threshold.util.ThresholdUtil;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import com.adventnet.appmanager.server.framework.datacollection.SSLCertificateDataCollector;
import com.adventnet.appmanager.util.UserScopeUtil;
import java.util.ArrayList;
import com.maverick.util.Arrays;
import com.me.apm.server.messages.AMMessagesProvider;
import java.util.Iterator;
import java.util.Vector;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.util.List;
import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.util.RBMConstants;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.calvodex.metrack.util.TrackerErrorUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import java.sql.Statement;
import java.util.Properties;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.actions.service.SMSGatewayService;
import com.me.apm.actions.service.SMSModemService;
import com.me.apm.actions.sms.util.SMSActionUtil;
import com.me.apm.actions.util.SMSGatewayUtil;
import com.me.apm.actions.webhook.util.WebHookActionUtil;
import java.io.File;
import org.apache.commons.io.FileUtils;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import org.json.JSONArray;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.me.apm.fault.actions.util.ActionsUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import org.apache.commons.lang3.RandomStringUtils;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.OEMUtil;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.Enumeration;
import com.adventnet.appmanager.logging.AMLogConstants;
import java.util.concurrent.TimeUnit;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.text.MessageFormat;
import com.adventnet.appmanager.fault.AttributesDependencyUtil;
import java.io.BufferedReader;
import java.io.FileReader;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsUtil;
import com.me.apm.views.constants.ViewsConstants;
import com.me.apm.views.model.ViewConfigDTO;
import com.me.apm.views.model.ViewMetaDTO;
import com.me.apm.views.service.ViewsService;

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

	
	/**
	 * Adds the product level metric columns to AM_MSSQLDETAILS and, on the admin server,
	 * registers the related polled data attributes for sync
	 */
	private void addNewMetricsInMSSQLDetailsTable ()
	{
		String key = "am.mssql.overview.add.productlevel.metric";
		try {
			// On a fresh install the columns are assumed to exist already, so only the flag is
			// written. An upgrade adds the three columns once and then writes the flag.
			if(NmsUtil.isFreshStart()) { 
				DBUtil.insertIntoGlobalConfig(key,"true");
			}
			else if(!(DBUtil.hasGlobalConfigValue(key))) {
				DBUtil.addColumn ("AM_MSSQLDETAILS","HYPERTHREADRATIO","INTEGER",null,"");
				DBUtil.addColumn ("AM_MSSQLDETAILS","SOCKETS","INTEGER",null,"");
				DBUtil.addColumn ("AM_MSSQLDETAILS","CORES","INTEGER",null,"");
				DBUtil.insertIntoGlobalConfig(key,"true");
			}
			// Runs on every start once the flag is true, including fresh installs; it registers
			// attributes 3891 to 3897 for sync only on the admin server.
			if(DBUtil.getGlobalConfigValueasBoolean(key)) {
				if(EnterpriseUtil.isAdminServer()){					
					long mo1 = 3891;
					long mo2 = 3897;					
					DashboardUtil.addPolledDataSyncedAttributes(mo1, mo2);		
				}
			}		

		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: addNewMetricsInMSSQLDetailsTable :: Exception : "+e.getMessage());
		}
	}
	
	private void synchMSSQLDBUsersTables(){
		try{
			// Runs once per database: the key is set even on a non-admin server, so a later
			// promotion to admin never adds the sync row. The insert only happens when the
			// customer setup flag is true.
			String key = "am.mssql.dbusers.table.synch";
			if(!DBUtil.hasGlobalConfigValue(key) && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){
				if(EnterpriseUtil.isAdminServer()){
					//Sync entry for AM_MSSQL_USERSLIST
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT COALESCE((max(ID)+1),1), -1, '', 'AM_MSSQL_USERSLIST', 'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
					AMLog.debug("AMServicePackFixes17 :: synchMSSQLDBUsersTables() :: Entries are inserted for sync for tables AM_MSSQL_USERSLIST");	

				}
				DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
			}
			// This block sits outside the once-only guard, so it runs on every start after the key
			// is set; addPolledDataSyncedAttributes is called again each time.
			if(DBUtil.getGlobalConfigValueasBoolean(key)){
				if(EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup"))
				{
					//Sync the related polled data attributes
					long poi1= 71090;   long poi2= 71099;
					DashboardUtil.addPolledDataSyncedAttributes(poi1,poi2);	
					long multipoi1= 71086;   long multipoi2= 71087;           
					DashboardUtil.addPolledDataSyncedAttributes(multipoi1,multipoi2);
					long poiid = 8027;
					DashboardUtil.addPolledDataSyncedAttributes(poiid);		

				}
			}

		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: synchMSSQLDBUsersTables() :: Error while inserting queries in AM_SYNC_TABLE_DETAILS :: ExMsg:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	private void addColumnsForMSSQLDBUserPermissionDetails(){
		try{
			// The guard uses the boolean value, not the key's presence, so a stored value other
			// than "true" makes the columns get added again.
			if(NmsUtil.isFreshStart()){
				DBUtil.insertOrUpdateGlobalConfigValue("UpdateMSSQLDBUserPermissionColumns", "true");
			}
			else if(!DBUtil.getGlobalConfigValueasBoolean("UpdateMSSQLDBUserPermissionColumns")){
				// NOT NULL with a DEFAULT lets the column be added to a table that already holds
				// rows.
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "ISPOLICYCHECKED", "varchar(10)", null, "DEFAULT 'NO' NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "ISEXPIRATIONCHECKED", "varchar(10)", null, "DEFAULT 'NO' NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "ISEXPIRED", "varchar(10)", null, "DEFAULT 'NO' NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "ISLOCKED", "varchar(10)", null, "DEFAULT 'NO' NOT NULL ");
				AMLog.debug("AMServicePackFixes17 :: addColumnsForMSSQLDBUserPasswordDetails() :: Columns added successfully to AM_MSSQL_USERSLIST");
				DBUtil.insertIntoGlobalConfig("UpdateMSSQLDBUserPermissionColumns", "true");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: addColumnsForMSSQLDBUserPermissionDetails :: Error occurred while adding MSSQL DBUser Permission columns - Error message is : "+e.getMessage());
			e.printStackTrace();
		}	
	}
	private void synchMSSQLAlwaysOnAvailabilityGroupTables(){
		try{
			String key = "am.mssql.alwayson.availabilitygroup.table.synch";
			// Same once-only pattern as the users table: the key is written whether or not this is
			// the admin server, but only when the customer setup flag is true.
			if(!DBUtil.hasGlobalConfigValue(key) && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){
				if(EnterpriseUtil.isAdminServer()){
					
					//Sync entries for the availability group and replica tables
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT COALESCE((max(ID)+1),1), -1, '', 'AM_MSSQL_AVAILABILITYGROUP', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT COALESCE((max(ID)+1),1), -1, '', 'AM_MSSQL_AVAILABILITYREPLICA', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
					AMLog.debug("AMServicePackFixes17 :: synchMSSQLAlwaysOnAvailabilityGroupTables() :: Entries are inserted for sync for tables AM_MSSQL_AVAILABILITYREPLICA and AM_MSSQL_AVAILABILITYGROUP");	

				}
				DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
			}
			if(DBUtil.getGlobalConfigValueasBoolean(key)){				
						
				// Runs again on every start once the key is set, and only on the admin server with
				// the customer setup flag on.
				if(EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup"))
				{				
				//Sync the related polled data attributes
				long multipoi1= 71060;   long multipoi2= 71067;           
				DashboardUtil.addPolledDataSyncedAttributes(multipoi1,multipoi2);	
				long multipoii1= 71088;   long multipoi2i= 71089;           
				DashboardUtil.addPolledDataSyncedAttributes(multipoii1,multipoi2i);	
			
				}
			}

		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: synchMSSQLAlwaysOnAvailabilityGroupTables() :: Error while inserting queries in AM_SYNC_TABLE_DETAILS :: ExMsg:"+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Method to migrate alert escalation details to support escalation limit
	 */
	public static void migrateAlertEscalationTable() {
		PreparedStatement psInsertEsc = null;
		PreparedStatement psRule = null;
		ResultSet rs = null;
		try {	
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.webclient.alertrule.max.escalation.count", "5");
			} else if (!DBUtil.hasGlobalConfigValue("am.webclient.alertrule.max.escalation.count")) {
				//Add new columns LEVEL, TIMEPERIOD, TIMEUNIT in AM_ALERTACTIONMAPPER
				DBUtil.addColumn("AM_ALERTACTIONMAPPER", "LEVEL", "INT", null, "DEFAULT 1 NOT NULL");
				DBUtil.addColumn("AM_ALERTACTIONMAPPER", "TIMEPERIOD", "INT", null, "DEFAULT 6 NOT NULL");
				DBUtil.addColumn("AM_ALERTACTIONMAPPER", "TIMEUNIT", "VARCHAR(20)", null, "");
				
				// Copy the TIMEPERIOD and TIMEUNIT from AM_ALERTRULE to AM_ALERTACTIONMAPPER
				psRule = AMConnectionPool.getPreparedStatement("UPDATE AM_ALERTACTIONMAPPER SET LEVEL = 1,TIMEPERIOD = AR.TIMEPERIOD,TIMEUNIT = AR.TIMEUNIT FROM AM_ALERTRULE AR WHERE AM_ALERTACTIONMAPPER.RULEID = AR.RULEID;");
				AMConnectionPool.executeUpdateStmt(psRule);
				AMConnectionPool.closePreparedStatement(psRule);
				
				psRule = AMConnectionPool.getPreparedStatement("SELECT ID, ACTIONID FROM AM_ALERTACTIONMAPPER WHERE ACTIONID IS NOT NULL");
				rs = AMConnectionPool.executeQuery(psRule);

				// A failed insert for one row is logged and skipped, and the loop goes on. Those
				// mappings are lost once ACTIONID is dropped below.
				while (rs.next()) {
					try {
						int escalationId = rs.getInt("ID");
						int actionId = rs.getInt("ACTIONID");
						//Insert escalation-action mapping into AM_ALERTACTION_ESCALATION
						psInsertEsc = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ALERTACTION_ESCALATION (ESCALATIONID, ACTIONID) VALUES (?, ?)");
						psInsertEsc.setInt(1, escalationId);
						psInsertEsc.setInt(2, actionId);
						AMConnectionPool.executeUpdateStmt(psInsertEsc);

					} catch (Exception e) {
						e.printStackTrace();
						AMLog.info("AMServicePackFixes17 :: migrateAlertEscalationTable() :: Exception while inserting AM_AERTACTION_ESCALATION :: ErrorMessage: " + e.getMessage());
					}
				}
				
				//Drop the fields TIMEPERIOD and TIMEUNIT from AM_ALERTRULE table
				DBUtil.dropColumns("AM_ALERTRULE", new String[]{"TIMEPERIOD", "TIMEUNIT"});
				DBUtil.dropColumn("AM_ALERTACTIONMAPPER", "ACTIONID");
				// The limit value 5 also serves as the done marker. A fresh install only writes
				// it, because a new schema is assumed to have the new columns already.
				DBUtil.insertIntoGlobalConfig("am.webclient.alertrule.max.escalation.count", "5");
				AMLog.info("AMServicePackFixes17 :: migrateAlertEscalationTable() :: Alarm Escalation migration completed successfully");
				
			}	
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: migrateAlertEscalationTable() :: Error during Alarm Escalation insertion :: ErrorMessage: "+ e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, psRule);
			AMConnectionPool.closePreparedStatement(psInsertEsc);
		}
	}

	/**
	* Method is used to modify the expression available in historical report data for the table AM_ATTRIBUTES_EXT
	* As an attribute id 121 and 111 which are associated with mysql database historical report their corresponding expression was modified on table during migration
	**/  
	private void updateMySQLDBMetricsExpressionForHistoryData(){
		try
		{
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.mysql.database.historyreport.expression", "true");
			}
			else if(!DBUtil.hasGlobalConfigValue("am.mysql.database.historyreport.expression")) 
			{
				//This query modifies the EXPRESSION value of multiple rows in AM_ATTRIBUTES_EXT table
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES_EXT SET EXPRESSION = '/(1024.0*1024.0)' WHERE ATTRIBUTEID IN (111, 121)");
				DBUtil.insertOrUpdateGlobalConfigValue("am.mysql.database.historyreport.expression", "true");
			}
		}
		catch (Exception e)
		{
			AMLog.debug("AMServicePackFixes17 :: updateMySQLDBMetricsExpressionForHistoryData :: Exception : "+e.getMessage());
			e.printStackTrace();
		}
	}

	
	/**
	 * Method used to change version of Weblogic from 10.0 to 12.0 in the DB for weblogic monitors and their instances
	 */
	private void updateWeblogicVersionInDB(){
		try{
			// No fresh-start branch here: the UPDATE runs once on every install, and on a new
			// database it matches no rows.
			if(!DBUtil.hasGlobalConfigValue("am.weblogic.version.update")){
				// The value changes in both tables, so the monitor config and the service entries
				// stay in agreement.
				AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG SET DATABASENAME = 'WLS_12_0' WHERE DATABASENAME = 'WLS_10_0'");
				AMConnectionPool.executeUpdateStmt("UPDATE InetService SET PROTOCOLVERSION = 'WLS_12_0' WHERE PROTOCOLVERSION = 'WLS_10_0'");
				AMLog.debug("AMServicePackFixes17 :: updateWeblogicVersionInDB() :: Updated Version of Weblogic Monitor");
				DBUtil.insertIntoGlobalConfig("am.weblogic.version.update", "true");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: updateWeblogicVersionInDB() :: Exception occurred: "+e.getMessage(),e);
			e.printStackTrace();
		}
	}

	/**
	* Method used to insert SAPLock entry in AM_SAP_DataConfig table 
	*/
	public void addSAPLockUserEntry(){
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			
			// Unlike the other steps, this reads the flag straight from the database rather than
			// through the hasGlobalConfigValue check.
			if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.sap.user.locks.update")){
				rs = AMConnectionPool.executeQueryStmt("SELECT NAME FROM AM_SAP_DataConfig"); 
 
				// The SAP_LOCKS rows are added only while AM_SAP_DataConfig is completely empty.
				// If any row already exists, the flag is never written, so the SELECT runs again
				// on every start.
				if(!rs.next()){
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SAP_DataConfig (RESOURCEID, NAME, VALUE) "
							+ " SELECT con.RESOURCEID,?,con.USERNAME FROM AM_SAP_Config con JOIN AM_ManagedObject manObj ON con.RESOURCEID = manObj.RESOURCEID WHERE manObj.type = 'SAP'");
					ps.setString(1, "SAP_LOCKS");
					AMConnectionPool.executeUpdateStmt(ps);
					
					DBUtil.insertIntoGlobalConfig("am.sap.user.locks.update", "true");
				}
			}
			
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: addSAPLockUserEntry() :: Exception occurred while inserting queries: "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Method to update email_action_execution schema
	 */
	private void updateActionAuditSchema(){
		try{
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.action.audit.schema.update", "true");
			}
			else if(!DBUtil.hasGlobalConfigValue("am.action.audit.schema.update")) {

				// Non-MSSQL databases get TEXT, while MSSQL gets NVARCHAR(MAX) as its unbounded
				// text type.
				String addColumnQuery = DBQueryUtil.getAlterColumnQuery("AM_EMAIL_ACTION_EXECUTION", "MESSAGE", "TEXT");
				if(DBQueryUtil.isMssql()){
					addColumnQuery = DBQueryUtil.getAlterColumnQuery("AM_EMAIL_ACTION_EXECUTION", "MESSAGE", "NVARCHAR(MAX)");
				}
				AMConnectionPool.executeUpdateStmt(addColumnQuery);
				DBUtil.insertIntoGlobalConfig("am.action.audit.schema.update", "true");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: updateActionAuditSchema() :: Exception while updating schema :: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the DiscoveryFilterRegex column of the Oracle DB server arguments table
	 */
	public void updateOracleRegexFilterColumnToEmpty(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.oracle.filter.column.update.emtpy")){
				// A null or -1 type id means the type is unknown, so the table name cannot be
				// built. The flag is still written, and the clear is never tried again.
				Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("ORACLE-DB-server"), false);
				if(typeID != null && typeID.longValue() != -1L)
				{
					// The table name comes from the numeric type id, and the column name is
					// escaped for the current database.
					AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_"+typeID+" SET "+((DBQueryUtil.escapeDBColumn("DiscoveryFilterRegex")))+" = ''");
				}
				DBUtil.insertOrUpdateGlobalConfigValue("am.oracle.filter.column.update.emtpy", "true");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: updateOracleRegexFilterColumnToEmpty Error while updating Discovery Filter Regex column to empty");
			e.printStackTrace();
		}
	}

	/**
	 * Updates mail settings that have both TLS and SSL enabled to use TLS only
	 */
	private void updateTLSForMailServerConfiguration() {
		PreparedStatement ps = null;
		Boolean migrationCompleted = false;
		try{
			if (!DBUtil.hasGlobalConfigValue("am.mailserver.configuration.tls.migration")) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MAILSETTINGS SET TLSEnabled = ?, SSLEnabled = ? WHERE TLSEnabled = ? AND SSLEnabled = ?");
				ps.setInt(1, 1);
				ps.setInt(2, 0);
				ps.setInt(3, 1);
				ps.setInt(4, 1);
				// The row is rewritten only when TLSEnabled and SSLEnabled are both 1, which
				// leaves TLS=1 and SSL=0.
				int updatedRows = ps.executeUpdate();
				// The flag is stored as "false" when no row had both TLS and SSL enabled. Since
				// only the key's presence is checked, this still counts as done and the update
				// never runs again.
				migrationCompleted = (updatedRows > 0) ? true : false;
				DBUtil.insertIntoGlobalConfig("am.mailserver.configuration.tls.migration", migrationCompleted.toString());
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes17"+" :: "+"updateTLSForMailServerConfiguration"+" :: Exception: "+ex.getMessage(),ex);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * Method used to add columns in AM_MSSQL_USERSLIST
	 */
	private void addColumnsForMSSQLDBUserPasswordDetails(){
		try{
			if(NmsUtil.isFreshStart()){
				DBUtil.insertOrUpdateGlobalConfigValue("UpdateMSSQLDBUserPasswordColumns", "true");
			}
			else if(!DBUtil.getGlobalConfigValueasBoolean("UpdateMSSQLDBUserPasswordColumns")){
				// Existing users get the placeholder 'Never Expire' and -1 day counts until the
				// next poll fills in real values.
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "EXPIRYDATE", "varchar(254)", null, "DEFAULT 'Never Expire' NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "DAYSTOEXPIRE", "BIGINT", null, "DEFAULT -1 NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "PASSWORDLASTSETTIME", "varchar(254)", null, "DEFAULT 'Never Expire' NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "DAYSSINCELASTPASSWORDSET", "BIGINT", null,"DEFAULT -1 NOT NULL ");
				AMLog.debug("AMServicePackFixes17 :: addColumnsForMSSQLDBUserPasswordDetails() :: Columns added successfully to AM_MSSQL_USERSLIST");
				DBUtil.insertIntoGlobalConfig("UpdateMSSQLDBUserPasswordColumns", "true");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: addColumnsForMSSQLDBUserPasswordDetails :: Error occurred while adding MSSQL DBUser Expiry columns - Error message is : "+e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Removes the dependency between attributes 3101 and 71058 from AM_ATTRIBUTESDEPENDENCY and AM_RCAMAPPER
	 */
	private void deleteAlwaysOnGroupAvailAttrDependency()
	{
		try
		{
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.remove.alwayongroup.availattr.dependency", "true");
			}
			else if(!DBUtil.hasGlobalConfigValue("am.remove.alwayongroup.availattr.dependency"))
			{
				// Both tables store this parent-child link, 3101 to 71058, so both rows are
				// removed together.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTESDEPENDENCY WHERE CHILDID = 71058 and PARENTID=3101");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=3101 and CHILD_RESOURCEATTRIBUTEMAPPERID = 71058");
				DBUtil.insertOrUpdateGlobalConfigValue("am.remove.alwayongroup.availattr.dependency", "true");
			}
		}
		catch (Exception e)
		{
			AMLog.debug("AMServicePackFixes17 :: deleteAlwaysOnGroupAvailAttrDependency :: Exception : "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void updateCleanupTimeForDB2LongRunningQuery (){
		try{
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertOrUpdateGlobalConfigValue("UpdateDB2LongRunningQueryTabTableCleanupTime", "true");
			}
			else{
				if(!DBUtil.getGlobalConfigValueasBoolean("UpdateDB2LongRunningQueryTabTableCleanupTime")) {
					// 720 is written as given and replaces the cleanup interval for this table
					// only.
					String updateQuery = "UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = 720 WHERE TABLENAME IN ('AM_DB2_LONGRUNNING_QUERY')";
					AMConnectionPool.executeUpdateStmt(updateQuery);
					
					//Drop primary key and create it again
					DBQueryUtil.dropPrimayKeyConstraint("AM_DB2_LONGRUNNING_QUERY");
					DBQueryUtil.addPrimaryKeyConstraint("AM_DB2_LONGRUNNING_QUERY", "RESOURCEID, APPLICATION_HANDLE, COLLECTIONTIME");
					DBUtil.insertIntoGlobalConfig("UpdateDB2LongRunningQueryTabTableCleanupTime", "true");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}


// Service pack fix routines that migrate database schema, global configuration
// and widget data.


    private void updateTransactionTypeInHealthSummaryWidget() {
        String globalConfigKey = "am.widget.56.migrate.transaction.type";
        try {
            // A fresh install has no old widget data, so the migration is only marked as done.
            if(NmsUtil.isFreshStart()) {
                DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey, "true");
                return;
            }
            if(!DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                Map<Integer, String> transactionCaegoryMap = new HashMap<>();
                String associatedTypesQuery = "SELECT WIDGETID,ASSOCIATEDTYPES FROM AM_WIDGETS_ASSOCIATEDTYPES WHERE ASSOCIATEDTYPES IN ('transactions','key_transactions')";
                PreparedStatement ps = null;
                ResultSet rs = null;
                try {
                    ps = AMConnectionPool.getPreparedStatement(associatedTypesQuery);
                    rs = AMConnectionPool.executeQuery(ps);
                    while(rs.next()) {
                        transactionCaegoryMap.put(rs.getInt("WIDGETID"), rs.getString("ASSOCIATEDTYPES"));
                    }
                }catch (Exception e) {
                    AMLog.debug("AMServicePackFixes17 :: updateTransactionTypeInHealthSummaryWidget() : Error getting widgetID for the category transactions and key_transactions from AM_MYPAGE_ASSOCIATEDTYPES , Error: "+e.getMessage());
                    e.printStackTrace();
                }finally {
                    AMConnectionPool.closePreparedStatement(ps);
                    AMConnectionPool.closeResultSet(rs);
                }
                // This has to run before the rename below. It reads the original key_transactions
                // labels from the map, and after the rename every row reads 'transactions'.
                updateUtilColumn4ForHealthSummaryWidgets(transactionCaegoryMap);

                PreparedStatement updateAssociatedTypesPs = null;
                try {
                    String updateQuery = "UPDATE AM_WIDGETS_ASSOCIATEDTYPES SET ASSOCIATEDTYPES = 'transactions' WHERE ASSOCIATEDTYPES = 'key_transactions'";
                    updateAssociatedTypesPs = AMConnectionPool.getPreparedStatement(updateQuery);
                    int updatedRows= AMConnectionPool.executeUpdateStmt(updateAssociatedTypesPs);
                    AMLog.debug("AMServicePackFixes17 :: updateTransactionTypeInHealthSummaryWidget() : Updated "+updatedRows+" rows in AM_WIDGETS_ASSOCIATEDTYPES for key_transactions to transactions to transaction type");
                }catch (Exception e) {
                    AMLog.debug("AMServicePackFixes17 :: updateTransactionTypeInHealthSummaryWidget() : Error while updating transaction type in health summary widget for the key_transactions, Error: "+e.getMessage());
                    e.printStackTrace();
                }finally {
                    AMConnectionPool.closePreparedStatement(updateAssociatedTypesPs);
                }
                // The done-flag is written even when the rename step above failed, because that
                // failure is caught and only logged.
                DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey, "true");
            }
        }catch(Exception e) {
            AMLog.debug("AMServicePackFixes17 :: updateTransactionTypeInHealthSummaryWidget : Exception in migrating tranaction type for application health summary widget, Error :" + e.getMessage());
            e.printStackTrace();
        }
    }

    private Set<Integer> updateUtilColumn4ForHealthSummaryWidgets(Map<Integer, String> transactionTypeMap) {
        Set<Integer> keyTransactionWidgets = new HashSet<>();
        String transactionWidgetIds = "";
        if(transactionTypeMap.isEmpty()) {
            AMLog.debug("AMServicePackFixes17 :: updateUtilColumn4ForCITOQWidgets() : No widgets found for the transaction type categories");
            return keyTransactionWidgets;
        }
        PreparedStatement ps = null, updatePs = null;
        ResultSet rs = null;
        try {
            // Builds a literal IN list from the integer widget IDs, e.g. {12, 40} becomes "12,40".
            // The method returns early above when the map is empty, so the list is never empty and
            // the SQL never reads "IN ()".
            transactionWidgetIds = transactionTypeMap.keySet().stream().map(String::valueOf).collect(Collectors.joining(","));
            String amWidgetsQuery = "SELECT WIDGETID,UTILCOLUMN4 from AM_MYPAGE_WIDGETS WHERE WIDGETID IN (" + transactionWidgetIds + ") AND WIDGETTYPE=56";
            String amWidgetsUpdateQuery = "UPDATE AM_MYPAGE_WIDGETS SET UTILCOLUMN4 = ? WHERE WIDGETID = ? AND WIDGETTYPE=56";
            ps=AMConnectionPool.getPreparedStatement(amWidgetsQuery);
            updatePs=AMConnectionPool.getPreparedStatement(amWidgetsUpdateQuery);
            rs=AMConnectionPool.executeQuery(ps);
            while(rs.next()) {
                int widgetId = rs.getInt("WIDGETID");
                String utilColumn4 = rs.getString("UTILCOLUMN4");
                // Widgets whose UTILCOLUMN4 is empty are skipped and left without a transaction
                // type.
                if(StringUtils.isNotEmpty(utilColumn4)) {
                    // The stored UTILCOLUMN4 JSON is kept as it is and only gains keys. If the
                    // value is not valid JSON, the whole batch is abandoned through the
                    // RuntimeException below.
                    JSONObject utilColumn4Json = new JSONObject(utilColumn4);
                    String transactionType = transactionTypeMap.get(widgetId); //Transactions or Key Transactions
                    // The widget's associated type chooses between KTXN and TXN. The returned set
                    // collects only the key-transaction widgets. Default thresholds of 0.5 for
                    // response time and 1 for error rate are applied to every widget that gets
                    // updated.
                    if("key_transactions".equals(transactionType)){
                        utilColumn4Json.put("transactionType","KTXN");
                        keyTransactionWidgets.add(widgetId);
                    }else{
                        utilColumn4Json.put("transactionType","TXN");
                    }
                    utilColumn4Json.put("responseTime",0.5F);
                    utilColumn4Json.put("errorRate",1);
                    updatePs.setString(1, utilColumn4Json.toString());
                    updatePs.setInt(2, widgetId);
                    updatePs.addBatch();
                }
            }
            // All the row updates are sent together in a single batch once the read loop ends.
            AMConnectionPool.executeBatch(updatePs);
            updatePs.clearBatch();
        } catch (Exception e) {
            // This wraps the failure and rethrows it, instead of logging it. The caller's outer
            // catch therefore skips the associated-type rename and the done-flag, so the whole
            // migration runs again on the next start.
            throw new RuntimeException("Error while updating transaction type in health summary widget for the key_transactions, Error: "+e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(updatePs);
            AMConnectionPool.closeResultSet(rs);
        }
        return keyTransactionWidgets;
    }

    private void addColumnInWeblogicTable() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.weblogic.threadpool.add.columns")) {
                // Both columns are added under a single flag. If the second add fails, the flag is
                // never set, and the next run tries both again.
                DBUtil.addColumn("AM_WLS_ThreadData_EXT", "THROUGHPUTCOUNT", "FLOAT", null, null, true);
                DBUtil.addColumn("AM_WLS_ThreadData_EXT", "THREADUTILIZATION", "BIGINT", null, null, true);
                DBUtil.insertIntoGlobalConfig("am.weblogic.threadpool.add.columns", "true");
            }
        } catch(Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addColumnInWeblogicTable :: Error occured while adding columns in Weblogic Server Thread Pool Table AM_WLS_ThreadData_EXT : "+e.getMessage());
            e.printStackTrace();
        }
    }

    private void insertQPMAutoRestartGlobalConfig() {
        String qpmAutoRestartKey = "am.qpm.auto.restart";
        // The default is false, and it is written only when the key is absent, so a value already
        // set is never overwritten.
        if (!DBUtil.hasGlobalConfigValue(qpmAutoRestartKey)) {
            try {
                DBUtil.insertIntoGlobalConfig(qpmAutoRestartKey, "false");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: insertQPMAutoRestartGlobalConfig() :: Error while inserting global config key for QPM auto restart. Error Message: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void updateOracleErrorAlertSettings() {
        try {
            // The server-config key acts as the done-marker. Each global-config flag is moved into
            // server config, with type 5, and the global key is deleted only when it was true. A
            // missing or false global flag is written as the opposite default for the error alert,
            // and as false for OOB.
            if (!DBUtil.hasServerConfigValue("am.oracle.socketquerytimeout.dcerror.enable")) {
                if (DBUtil.getGlobalConfigValueasBoolean("ORACLE_ERROR_ATTRIBUTE_PREDEFINEDTHRESHOLD")) {
                    DBUtil.insertOrUpdateServerConfigValue("am.oracle.socketquerytimeout.dcerror.enable", "false", 5);
                    DBUtil.deleteGlobalConfigValue("ORACLE_ERROR_ATTRIBUTE_PREDEFINEDTHRESHOLD");
                } else {
                    DBUtil.insertOrUpdateServerConfigValue("am.oracle.socketquerytimeout.dcerror.enable", "true", 5);
                }
                if (DBUtil.getGlobalConfigValueasBoolean("am.oracle.disableOOB")) {
                    DBUtil.insertOrUpdateServerConfigValue("am.oracle.disableOOB", "true", 5);
                    DBUtil.deleteGlobalConfigValue("am.oracle.disableOOB");
                } else {
                    DBUtil.insertOrUpdateServerConfigValue("am.oracle.disableOOB", "false", 5);
                }
            }
        } catch(Exception e) {
            AMLog.debug("AMServicePackFixes17 :: updateOracleErrorAlertSettings() :: Error while updating Oracle Error Alert Settings. Error Message: " + e.getMessage());
            e.printStackTrace();
        }

    }


    public void deleteUnusedAttributeInDamengDB() {
        ResultSet rs = null;
        try {
            if(NmsUtil.isFreshStart()) {
                DBUtil.insertOrUpdateGlobalConfigValue("am.damengdb.delete.unused.attribute", "true");
                return;
            }
            if(!DBUtil.hasGlobalConfigValue("am.damengdb.delete.unused.attribute")) {
                // Attribute 8322 only inherits the report and archive flags when 8288 had both of
                // them set to 1. Otherwise 8322 keeps its current flags. This has to be read
                // before 8288 is deleted below.
                rs = AMConnectionPool.executeQueryStmt("SELECT REPORTS_ENABLED FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = 8288 AND REPORTS_ENABLED = 1 AND ISARCHIVEING = 1");
                if(rs.next()) {
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES_EXT SET REPORTS_ENABLED = 1, ISARCHIVEING = 1 WHERE ATTRIBUTEID = 8322");
                    AttributesGlobalCache.updateAttributesDetailsinCache("8322");
                }
                // From this point on, every reference to 8288 is moved to 8322. None of these
                // statements runs in a transaction, so a failure partway leaves some tables
                // already moved. The done-flag is written only at the end, so the next run starts
                // over. The early statements then match no rows, and the later ones finish the
                // move.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID = 8288");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = 8288");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_PredefinedThreshold SET ATTRIBUTEID = 8322 WHERE ATTRIBUTEID = 8288");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_PredefinedAction SET ATTRIBUTEID = 8322 WHERE ATTRIBUTEID = 8288");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTEACTIONMAPPER SET ATTRIBUTE = 8322 WHERE ATTRIBUTE = 8288");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTETHRESHOLDMAPPER SET ATTRIBUTE = 8322 WHERE ATTRIBUTE = 8288");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGET_ATTRIBUTES SET ATTRIBUTEID = 8322 WHERE ATTRIBUTEID = 8288");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING SET ATTRIBUTEID = 8322 WHERE ATTRIBUTEID = 8288");

                // The result set from the flag check is closed before it is reused, so the earlier
                // cursor is not left open.
                AMConnectionPool.closeResultSet(rs);
                rs = AMConnectionPool.executeQueryStmt("SELECT SOURCE FROM Alert WHERE CATEGORY = '8288'");
                String entity =null;
                while (rs.next()) {
                    // ENTITY is rebuilt as "<source>_8322". For example, SOURCE 1005 gives
                    // "1005_8322". It matches the new CATEGORY value.
                    entity=rs.getLong("SOURCE")+"_8322";
                    // These updates run while the result set that drives the loop is still open.
                    AMConnectionPool.executeUpdateStmt("UPDATE Alert SET ENTITY = '"+entity+"', CATEGORY = '8322' WHERE SOURCE = '"+rs.getLong("SOURCE")+"' AND CATEGORY = '8288'");
                }
                AMConnectionPool.closeResultSet(rs);
                rs = AMConnectionPool.executeQueryStmt("SELECT SOURCE FROM Event WHERE CATEGORY = '8288'");
                while (rs.next()) {
                    entity=rs.getLong("SOURCE")+"_8322";
                    AMConnectionPool.executeUpdateStmt("UPDATE Event SET ENTITY = '"+entity+"', CATEGORY = '8322' WHERE SOURCE = '"+rs.getLong("SOURCE")+"' AND CATEGORY = '8288'");
                }

                DBUtil.insertIntoGlobalConfig("am.damengdb.delete.unused.attribute","true");
            }
        }catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: deleteUnusedAttributeInDamengDB() :: Error while deleting unused attributes in DAMENG monitor type. Error Message: " + e.getMessage());
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }

    }

    private void updateRCAMapperEntryForOracleRPOToRACHelath(){
        String query = null;
        ResultSet rs = null;
        try {
            // Unlike most fixes here, this gate checks the boolean value of the key, not whether
            // the key exists. A key stored as something other than true lets the migration run
            // again.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.oracle.rac.update.rcamapper.rpo")) {
                query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'ORACLE-RAC'";
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    long resourceID = rs.getLong("RESOURCEID");
                    // Each RAC resource takes over the RCA mapper rows for child attributes 3031,
                    // 3028, 3029 and 3030. These rows currently point at the ORACLE-DB-server
                    // monitors that are children of that RAC. Their parent attribute becomes
                    // 75561.
                    query = "UPDATE AM_RCAMAPPER SET PARENTRESOURCEID = " + resourceID + ", PARENT_RESOURCEATTRIBUTEMAPPERID = 75561 WHERE CHILD_RESOURCEATTRIBUTEMAPPERID IN (3031,3028,3029,3030) AND PARENTRESOURCEID IN (SELECT RESOURCEID FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PCM ON PCM.CHILDID = MO.RESOURCEID AND PCM.PARENTID = " + resourceID + " AND MO.TYPE = 'ORACLE-DB-server')";
                    AMConnectionPool.executeUpdateStmt(query);
                }
                DBUtil.insertIntoGlobalConfig("am.oracle.rac.update.rcamapper.rpo","true");
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }
    public void updateAMAppliedQPMDescriptionColumnLength(){
        String appliedQPMKey = "am.appliedqpm.description.columnlength.update";
        if(!DBUtil.hasGlobalConfigValue(appliedQPMKey)){
            try{
                // PostgreSQL and fresh installs only need the flag. On MSSQL the column is widened
                // to VARCHAR(1000). Any other database sets no flag, so this check runs again on
                // every start.
                if(NmsUtil.isFreshStart()|| DBQueryUtil.isPgsql()){
                    DBUtil.insertIntoGlobalConfig(appliedQPMKey, "true");
                }else if(DBQueryUtil.isMssql()){
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_APPLIED_QPM ALTER COLUMN DESCRIPTION VARCHAR(1000) NOT NULL");
                    DBUtil.insertIntoGlobalConfig(appliedQPMKey, "true");
                    AMLog.debug("AMServicePackFixes17::updateAMAppliedQPMDescriptionColumnLength:Updated AM_AppliedQPM description column length from 100 to 1000 in MSSQL DB.");
                }
            }catch(Exception e){
                // A failure here leaves the flag unset, so the ALTER is tried again on the next
                // run.
                AMLog.debug("AMServicePackFixes17::updateAMAppliedQPMDescriptionColumnLength:Exception while updating AM_AppliedQPM description column length in MSSQL DB.(Will be executed only in MSSQL): "+e.getMessage());
            }
        }
    }

    private void deleteStrayActionAssociationOnThresholdProfileDeletion(){
        try {
            ThresholdUtil.cleanupActionsOnThresholdProfileDelete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void schemaChangesForPAM() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.pam.integration.schema.changes")) {
                try {
                    // On MSSQL the foreign key from PAMAccountsMapping has to be dropped before
                    // the referenced primary key and column can change. It is added back once both
                    // columns are altered.
                    if (DBQueryUtil.isMssql()) {
                        dropForeignKeyConstraintPAM();
                    }
                    // The primary key is dropped and then re-added around the ACCOUNT_ID type
                    // change. The mapping column is widened to the same VARCHAR(250), so the
                    // foreign key types still match when it is re-created.
                    DBQueryUtil.dropPrimayKeyConstraint("PAMAccounts");
                    String pamAccountsColumnAlterQuery = DBQueryUtil.getAlterColumnQuery("PAMAccounts", "ACCOUNT_ID", "VARCHAR(250) NOT NULL");
                    AMConnectionPool.executeUpdateStmt(pamAccountsColumnAlterQuery);
                    DBQueryUtil.addPrimaryKeyConstraint("PAMAccounts", "ACCOUNT_ID");
                    String pamAccountsMapColumnAlterQuery = DBQueryUtil.getAlterColumnQuery("PAMAccountsMapping", "ACCOUNT_ID", "VARCHAR(250) NOT NULL");
                    AMConnectionPool.executeUpdateStmt(pamAccountsMapColumnAlterQuery);
                    if (DBQueryUtil.isMssql()) {
                        addForeignKeyConstraintPAM();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("AMservicePackFixes17 :: schemaChangesForPAM() : Error while updating column size");

                }
                // PostgreSQL has no BIT type for a boolean flag, so it gets BOOL with a FALSE
                // default instead.
                if (!DBQueryUtil.isPgsql()) {
                    DBUtil.addColumn("CPConnectionStatus", "APP_CONNECTION_STATUS", "BIT", "", " default 0", true);
                } else {
                    DBUtil.addColumn("CPConnectionStatus", "APP_CONNECTION_STATUS", "BOOL", "", " default FALSE", true);
                }
                DBUtil.addColumn("CPConnectionStatus", "APP_CONNECTION_MESSAGE", "VARCHAR(50)", "", "NOT NULL", true);
                DBUtil.insertIntoGlobalConfig("am.pam.integration.schema.changes", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMservicePackFixes17 :: schemaChangesForPAM() : Error while updating schema changes");

        }
    }


    /**
     * These columns are widened to BIGINT with no done-flag, so the ALTERs run every time this
     * method is called.
     */
    private static void convertAnomalyMapperTableSchema(){
        try {
                String anomalyMapperColumnAlterQuery = DBQueryUtil.getAlterColumnQuery("AM_ANOMALYTHRESHOLDMAPPER", "ID", "BIGINT");
                String dependentmonitorColumnAlterQuery1 = DBQueryUtil.getAlterColumnQuery("AM_DEPENDENTMONITOR", "CHILDID", "BIGINT");
                String dependentmonitorColumnAlterQuery2 = DBQueryUtil.getAlterColumnQuery("AM_DEPENDENTMONITOR", "PARENTID", "BIGINT");
                AMConnectionPool.executeUpdateStmt(anomalyMapperColumnAlterQuery);
                AMConnectionPool.executeUpdateStmt(dependentmonitorColumnAlterQuery1);
                AMConnectionPool.executeUpdateStmt(dependentmonitorColumnAlterQuery2);

        }catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMservicePackFixes17 :: convertAnomalyMapperTableSchema() : Error while updating column size");
        }
    }

    public void dropForeignKeyConstraintPAM() {
        ResultSet rs = null;
        try {
            // On MSSQL, a foreign key created without a name gets a generated name. The name is
            // found here by its prefix, and only the first match is dropped.
            String query = "SELECT CONSTRAINT_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME='PAMAccountsMapping' and CONSTRAINT_NAME like 'FK__PAMAccoun__ACC%'";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                AMConnectionPool.executeUpdateStmt("ALTER TABLE PAMAccountsMapping DROP CONSTRAINT " + AMSecurityUtil.matchTableNamePattern(rs.getString("CONSTRAINT_NAME")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMservicePackFixes17 :: dropForeignKeyConstraintPAM() : Error while updating schema changes " + e.getMessage());
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }


    }

    /**
     * This re-creates the key under a fixed name, so later drops do not depend on the generated
     * name.
     */
    public void addForeignKeyConstraintPAM() {
        try {
            AMConnectionPool.executeUpdateStmt("ALTER TABLE PAMAccountsMapping ADD CONSTRAINT FK_PAMAccountsMapping FOREIGN KEY (ACCOUNT_ID) REFERENCES PAMAccounts(ACCOUNT_ID)");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMservicePackFixes17 :: addForeignKeyConstraintPAM() : Error while updating schema changes " + e.getMessage());
        }
    }


// One-time upgrade routines that adjust database columns, global configuration keys,
// SSL attribute mappings and user token entries during a service pack upgrade.
    private void addColumnInOracleBufferGetsAndDiskReads() {
        try {
            // Fresh installs get the columns with the table, so only the status key is written;
            // upgrades add the six columns once and then write the key.
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertOrUpdateGlobalConfigValue("am.oracle.querytab.lastactivecolumn.status", "true");
            } else {
                if (!DBUtil.hasGlobalConfigValue("am.oracle.querytab.lastactivecolumn.status")) {
                    // VARCHAR columns default to '-' and CHILD_NUMBER defaults to 0, so existing
                    // rows meet the NOT NULL rule when the column is added.
                    DBUtil.addColumn("OracleBufferGets","LASTACTIVETIME","VARCHAR","30","NOT NULL DEFAULT '-'");
                    DBUtil.addColumn("OracleBufferGets","SERVICE","VARCHAR","30","NOT NULL DEFAULT '-'");
                    DBUtil.addColumn("OracleBufferGets","CHILD_NUMBER","INTEGER",null,"DEFAULT 0 NOT NULL");
				    DBUtil.addColumn("OracleDiskReads","LASTACTIVETIME","VARCHAR","30","NOT NULL DEFAULT '-'");
                	DBUtil.addColumn("OracleDiskReads","SERVICE","VARCHAR","30","NOT NULL DEFAULT '-'");
                	DBUtil.addColumn("OracleDiskReads","CHILD_NUMBER","INTEGER",null,"DEFAULT 0 NOT NULL");
                    AMLog.debug("AMServicePackFixes17 :: addColumnInOracleBufferGetsAndDiskReads() :: Columns added successfully to OracleBufferGets and OracleDiskReads");
                    // Written after all six columns are added; if any add throws, the key is left
                    // unset and the adds are tried again on the next upgrade.
                    DBUtil.insertIntoGlobalConfig("am.oracle.querytab.lastactivecolumn.status", "true");  
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addColumnInOracleBufferGetsAndDiskReads() :: Exception while adding columns :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Sets the cleanup schedule interval of the Oracle query tab tables to 720
    private void updateCleanupTimeForOracleBufferGetDiskRead() {
        try {
            // The key guards a single run; after the update the key is written so the interval is
            // not reset on later upgrades.
            if(!DBUtil.getGlobalConfigValueasBoolean("UpdateOracleQueryTabTablesCleanupTime")) {
                String updateQuery = "UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = 720 WHERE TABLENAME IN ('OracleBufferGets', 'OracleDiskReads')";
                AMConnectionPool.executeUpdateStmt(updateQuery);
                DBUtil.insertIntoGlobalConfig("UpdateOracleQueryTabTablesCleanupTime", "true");
            }
        } catch (Exception e) {
		  e.printStackTrace();
        }
	}

    private void deprecateSSLAttributeConfiguration() {
        String globalConfigKey = "am.ssl.deprecate.attribute.certDaysLeft";
        try {
            // A fresh start has no old SSL rows to move, so setting the key here makes the check
            // below skip all the rewrites.
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey, "true");
            }
            if (!DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                // This must run before the updates below, because the reports flag it sets is read
                // later by updateReportsEnabledAttributeForSSLMonitor; once the key exists neither
                // step repeats.
                checkReportsEnabledForDeprecatedAttribute(SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID);
                try {
                    String updateQuery;
                    // Each statement below rewrites rows that still carry the scalar days-left
                    // attribute ID so they point at the tabular ID instead; tables filtered by
                    // RESOURCETYPE only touch SSLCertificateMonitor rows.
                    updateQuery = "UPDATE AM_PREDEFINEDTHRESHOLD SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID + " AND RESOURCETYPE = 'SSLCertificateMonitor'";
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_ATTRIBUTETHRESHOLDMAPPER SET ATTRIBUTE = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTE = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID;
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_PREDEFINEDACTION SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID +  " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID + " AND RESOURCETYPE = 'SSLCertificateMonitor'";
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_ATTRIBUTEACTIONMAPPER SET ATTRIBUTE = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTE = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID;
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_ANOMALYTHRESHOLDMAPPER SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID;
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_CONSECUTIVE_POLLSDATA SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID;
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID + " AND RESOURCETYPE = 'SSLCertificateMonitor'";
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);

                    updateQuery = "UPDATE AM_MYPAGE_WIDGET_ATTRIBUTES SET ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID + " WHERE ATTRIBUTEID = " + SSLCertificateDataCollector.CERT_DAYS_LEFT_SCALAR_ID;
                    SSLCertificateDataCollector.updateSSLAttributeConfiguration(updateQuery, false);
                    // The flag is written only after every rewrite returns without throwing, so a
                    // failure part way leaves the key absent and the whole block runs again on the
                    // next upgrade; rows already moved no longer match the scalar ID and are not
                    // touched twice.
                    DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey, "true");
                } catch (Exception e) {
                    AMLog.debug("AMServicePackFixes17 :: deprecateSSLAttributeConfiguration() : Error updating threshold configuration for SSL attribute 9935 , Error: "+ e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
           AMLog.debug("AMservicePackFixes17 :: deprecateSSLAttributeConfiguration() : Exception in updating global config value for the key '"+ globalConfigKey +"' , Error :"+  e.getMessage());
           e.printStackTrace();
        }
    }

    /**
	 * Method to check whether reports are enabled for the deprecated SSL Attribute
	 * @param attributeID
	 */
    private void checkReportsEnabledForDeprecatedAttribute(long attributeID) {
        String query = "SELECT * FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = " + attributeID + " AND REPORTS_ENABLED = 1";
        PreparedStatement ps = null;
        ResultSet resultSet = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            resultSet = AMConnectionPool.executeQuery(ps);
            // Any one matching row is enough to set the flag; the flag is never reset to false
            // here.
            if (resultSet.next()) {
                SSLCertificateDataCollector.isReportsEnabledForSSLDeprecatedAttribute = true;
            }
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes :: isReportsEnabledForSSLDeprecatedAttribute() : Exception executing query: " + query);
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
        }
    }

    /**
	 * Method to enable the reports for the new SSL days-left attribute if the
	 * user has enabled the reports for the deprecated attribute
	 */
    public void updateReportsEnabledAttributeForSSLMonitor() {
        // The flag is only set by checkReportsEnabledForDeprecatedAttribute in this run, so this
        // method does nothing unless that check ran earlier and found a matching row.
        if (SSLCertificateDataCollector.isReportsEnabledForSSLDeprecatedAttribute) {
            AMLog.debug("AMServicePackFixes17 :: updateReportsEnabledAttributeForSSLMonitor() : User has enabled reports for the deprecated attribute 9903 going to update reports configuration for the new attribute " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID);
            String query = "UPDATE AM_ATTRIBUTES_EXT SET REPORTS_ENABLED = 1,ISARCHIVEING= 1 WHERE ATTRIBUTEID= " + SSLCertificateDataCollector.CERT_DAYS_LEFT_TABULAR_ID;
            PreparedStatement preparedStatement = null;
            try {
                preparedStatement = AMConnectionPool.getPreparedStatement(query);
                int rowCount = AMConnectionPool.executeUpdateStmt(preparedStatement);
                AMLog.debug("AMServicePackFixes17 :: updateReportsEnabledAttributeForSSLMonitor() : REPORTS_ENABLED and ISARCHIVEING value for the attribute 9935 is updated with the row count : "+ rowCount);
            }catch(Exception e) {
               AMLog.debug("AMServicePackFixes17 :: updateReportsEnabledAttributeForSSLMonitor() : Exception in updating the configuration value for the attribute 9935,Error : "+ e.getMessage());
               e.printStackTrace();    
            } finally {
                AMConnectionPool.closePreparedStatement(preparedStatement);
            }
        }
    }

    private void deleteRediscoverytKey() {
        try {
            // Removes the key on every call, with no guard; deleting a key that is absent changes
            // no rows.
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_GLOBALCONFIG WHERE NAME='enableRediscoveryOnStartup'");
         } catch (Exception e) {
           e.printStackTrace();
         }
    }

    /**
	 * Method to remove JBoss monitor unused attributes from AM_ATTRIBUTES_EXT table
	 */
    private void removeJBossUnusedAttributes(){
        try {
            if (!DBUtil.hasGlobalConfigValue("am.jboss.unused.attribute.cleanup")) {
                // These attribute IDs are removed once per install, guarded by the cleanup key.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (310, 311, 312, 313, 314)");
                DBUtil.insertIntoGlobalConfig("am.jboss.unused.attribute.cleanup", "true");
            }
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes17 :: removeJBossUnusedAttributes() :: Exception occured while removing JBoss monitor stray entries in AM_ATTRIBUTES_EXT table. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	private void migrateProbeServerMaxMonitorCount() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.max.monitorcount.mas.migration")) {
                // A fresh database gets its default value only after the fixes have run: the
                // migration is tried again at the next start. A value that is not a number throws,
                // which skips the key insert below as well.
                String maxMonitors = DBUtil.getServerConfigValue("am.max.monitorcount.mas");
                if (maxMonitors.isEmpty()) {
                    return;
                }
                Long maxMonitorsForMAS = Long.valueOf(maxMonitors);
                // Only the exact value 500 is raised to 750; any other configured value is kept.
                // The migration key is written either way, so this check runs once.
                if (maxMonitorsForMAS == 500l) {
                    DBUtil.updateServerConfigValue("am.max.monitorcount.mas", "750");
                    // The in-memory value is updated too, so the running server uses 750 without a
                    // restart.
                    AMAutomaticPortChanger.maxMonitorCountForMAS = "750";
                }
                DBUtil.insertIntoGlobalConfig("am.max.monitorcount.mas.migration", "true");
            }               
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes17 :: migrateProbeServerMaxMonitorCount() :: Exception occured while migrating Probe Server Max Monitor Count from 500 to 750. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
    }

    private void updateCommandLengthForMSSQLSession() {
        ResultSet rs = null;
        try {
            if (DBUtil.hasGlobalConfigValue("am.mssql.session.update.commandname.length")) {
                return;
            }
            String query = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'MSSQL-DB-server'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()) {
                long resID = rs.getLong("RESOURCEID");
                String tableName = "AM_SESSIONDETAILS_"+resID;
                // Per-resource tables may not exist for every monitor, so only tables present are
                // altered.
                if (DBUtil.isTableExists(tableName)) {
                    query = "ALTER TABLE " + tableName + " ALTER COLUMN COMMANDNAME TYPE VARCHAR(52)";
                    // The default statement uses the ALTER COLUMN ... TYPE form; on MSSQL the
                    // column is redefined as NCHAR(52) instead.
                    if (DBQueryUtil.isMssql()) {
                        query = "ALTER TABLE " + tableName + " ALTER COLUMN COMMANDNAME NCHAR(52)";
                    }
                    AMConnectionPool.executeUpdateStmt(query);
                }
            }
            // Written only after every table has been altered; an exception in any ALTER leaves
            // the key unset so the loop runs again.
            DBUtil.insertIntoGlobalConfig("am.mssql.session.update.commandname.length", "true");
        }catch(Exception e) {
           e.printStackTrace();
        }finally{
          AMConnectionPool.closeResultSet(rs);
        }
    }

    public void useMySQLJarForExistingMySQLMonitors() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.mysql.dc.driver.update.forppm")) {
                AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET DRIVERFORDBCONNECTION = 'mysqldriver' WHERE RESOURCEID IN (SELECT EXT.RESOURCEID FROM AM_RESOURCECONFIG_EXT EXT JOIN AM_ManagedObject AMO ON EXT.RESOURCEID = AMO.RESOURCEID AND AMO.TYPE = 'MYSQL-DB-server')");

                Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("QueryMonitor"), false);
                // -1 or null means no QueryMonitor type ID is known, and then no AM_ARGS table is
                // updated.
                if (typeID != null && typeID != -1) {
                    // Query monitors with HostType 'true' get an empty driver type and those with
                    // 'false' get 'mysqldriver'.
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn("mysqlDriverType") + " = '' WHERE " + DBQueryUtil.escapeDBColumn("HostType") + " = 'true' AND " + DBQueryUtil.escapeDBColumn("Database") + " = 'MySQL'");
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_" + typeID + " SET " + DBQueryUtil.escapeDBColumn("mysqlDriverType") + " = 'mysqldriver' WHERE " + DBQueryUtil.escapeDBColumn("HostType") + " = 'false' AND " + DBQueryUtil.escapeDBColumn("Database") + " = 'MySQL'");
                }

                DBUtil.insertOrUpdateGlobalConfigValue("am.mysql.dc.driver.update.forppm", "true");
            }
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes17 :: useMySQLJarForExistingMySQLMonitors Error while updating driver for MySQL / MariaDB monitors");
            ex.printStackTrace();
        }
    }

    private void setBuildDowntimeInReportInclusion() {
        // Fresh installs store "false" and upgraded installs store "true"; the value is set only
        // when the key is still absent, so an existing setting is kept.
        if (!DBUtil.hasGlobalConfigValue("am.not.include.build.downtime.report")) {
            try {
                if (NmsUtil.isFreshStart()) {
                    DBUtil.insertOrUpdateGlobalConfigValue("am.not.include.build.downtime.report", "false");
                } else {
                    DBUtil.insertOrUpdateGlobalConfigValue("am.not.include.build.downtime.report", "true");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void removeUserRoleStrayEntries() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.user.role.stray.entries.removed")) {
                // Drops group rows whose user no longer exists in AM_UserPasswordTable; this runs
                // once per install.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_UserGroupTable WHERE USERNAME NOT IN (SELECT USERNAME FROM AM_UserPasswordTable)");
                DBUtil.insertIntoGlobalConfig("am.user.role.stray.entries.removed", "true");
            }
        }catch(Exception e) {
          AMLog.debug("AMServicePackFixes16 :: removeUserRoleStrayEntries() :: Error while removing the AM_UserGroupTable stray entries. Error Message: "+e.getMessage());
          e.printStackTrace();
        } 
    }

    /**
     * Creates a token entry for each user that has none yet in AM_USERTOKENDETAILS, skipping
     * 'systemadmin_enterprise'. No global config flag guards this, but users who already have a
     * token are excluded by the query.
     */
    private void insertUserTokenForSite24x7() {
        ResultSet rs = null;
        ArrayList<Long> userDetails = new ArrayList<>();
        try {
            // The LEFT JOIN on AM_UserGroupTable can return one row per group for the same user,
            // which is why users are de-duplicated below; the first row's GROUPNAME is the one
            // used.
            rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT UPT.USERID, UPT.USERNAME, UGT.GROUPNAME, UPT.RESTRICTEDADMIN FROM AM_USERPASSWORDTABLE UPT LEFT JOIN AM_USERTOKENDETAILS UTD ON UPT.USERID=UTD.USERID LEFT JOIN AM_UserGroupTable UGT ON UPT.USERNAME = UGT.USERNAME WHERE UTD.USERID IS NULL AND UPT.USERNAME NOT IN ('systemadmin_enterprise')");
            while(rs.next()) {
                Long userId = rs.getLong("USERID");
                // A user seen twice, for example with two group rows, gets a token from only the
                // first row; later rows are skipped.
                if (!userDetails.contains(userId)) {
                    UserScopeUtil.userTokenHandler(userId, rs.getString("GROUPNAME"), rs.getString("RESTRICTEDADMIN"), true, UserScopeUtil.SERVICE_DETAILS.Site24x7);
                    userDetails.add(userId);
                }
            }
        }catch(Exception ex) {
             AMLog.debug("AMServicePackFixes17 :: insertUserTokenForSite24x7() :: Error while removing the adding the UserToken for Site4x7. Error Message: "+ex.getMessage());
             ex.printStackTrace();
        }finally {
          AMConnectionPool.closeResultSet(rs);
        }
    }

    public void alterSWDetailsHotfixTablesColumn(){
        AMLog.debug("AMServicePackFixes17 :: Changing  column size for swdetails and hotfix tables");
        // Delegates entirely to EnterpriseUtil; this class adds only the log line.
        EnterpriseUtil.alterSWDetailsHotfixTablesColumn();
    }


/*
 * Upgrade step that adds WebLogic availability and state attributes, tightens keys on two WebLogic
 * data tables, and maps the new attributes for RCA. Each stage is guarded by its own global config
 * flag, so it can run again on every start and does work only once.
 */

    private static void addSupportForHealthStateInWeblogic() {
        String attributeCreationQuery1 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (296 , 'WEBAPP', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeCreationQuery2 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (297 , 'THREAD', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeCreationQuery3 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (298 , 'JDBC', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeCreationQuery4 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (299 , 'JMS', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeCreationQuery5 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (300 , 'SAF', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeCreationQuery6 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75904 , 'EJB', 'Availability', 1, 'am.webclient.dasboard.availabilitytab.title','')";
        String attributeExtQuery = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+296+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
        String attributeExtQuery1 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+297+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
        String attributeExtQuery2 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+298+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
        String attributeExtQuery3 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+299+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
        String attributeExtQuery4 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+300+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
        String attributeExtQuery5 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+75904+","+"'AM_ManagedObjectData'"+","+"'RESID'"+","+"'-1'"+","+"'AVAILABILITY'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");

        String attributeDependencyQuery1 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(229, 296)";
        String attributeDependencyQuery2 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(228, 297)";
        String attributeDependencyQuery3 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(227, 298)";
        String attributeDependencyQuery4 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(271, 299)";
        String attributeDependencyQuery5 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(272, 300)";
        String attributeDependencyQuery6 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(225, 75904)";

        try {
            // The flag is set only after every block below has run, so an exception part way
            // through leaves it unset and the whole stage runs again on the next start. The
            // per-pair existence checks then keep the pairs that already went in from being
            // inserted twice.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.wls.availability.state.attributes.created")) {
                // Each check takes the parent and child ids of a pair, and the three inserts for
                // that pair (attribute, extension row, dependency) run only when the check reports
                // false. The pairs are 229/296, 228/297, 227/298, 271/299, 272/300 and 225/75904.
                if(!DBQueryUtil.checkIfAttributeExists(229, 296)){
                    // The order is attribute row, then extension row, then dependency row, the
                    // same in every block. A failure between them leaves a partial set that the
                    // check for this pair may not catch on a rerun.
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery1);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery1);
                }
                if(!DBQueryUtil.checkIfAttributeExists(228, 297)){
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery2);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery1);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery2);
                }
                if(!DBQueryUtil.checkIfAttributeExists(227, 298)){
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery3);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery2);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery3);
                }
                if(!DBQueryUtil.checkIfAttributeExists(271, 299)){
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery4);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery3);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery4);
                }
                if(!DBQueryUtil.checkIfAttributeExists(272, 300)){
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery5);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery4);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery5);
                }
                if(!DBQueryUtil.checkIfAttributeExists(225, 75904)){
                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery6);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery5);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery6);
                }
                // State attributes use TYPE 3, while the availability attributes above use TYPE 1.
                // They read the STATE column of each resource type's own data table instead of
                // AM_ManagedObjectData.
                if(!DBQueryUtil.checkIfAttributeExists(229, 75905)){
                    String attributeCreationQuery11 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75905 , 'WEBAPP', 'State', 3, 'am.webclient.oracle.state','')";
                    String attributeExtQuery11 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+75905+","+"'AM_WLS_WebAppData'"+","+"'WEBAPPID'"+","+"'-1'"+","+"'STATE'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_WLS_WebApp_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
                    String attributeDependencyQuery11 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(229, 75905)";

                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery11);
                }
                if (!DBQueryUtil.checkIfAttributeExists(228, 75906)){
                    String attributeCreationQuery11 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75906 , 'THREAD', 'State', 3, 'am.webclient.oracle.state','')";
                    String attributeExtQuery11 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+75906+","+"'AM_WLS_ThreadData'"+","+"'ID'"+","+"'-1'"+","+"'STATE'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_WLS_Thread_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
                    String attributeDependencyQuery11 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(228, 75906)";

                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery11);
                }
                if (!DBQueryUtil.checkIfAttributeExists(227, 75907)){
                    String attributeCreationQuery11 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75907 , 'JDBC', 'State', 3, 'am.webclient.oracle.state','')";
                    String attributeExtQuery11 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+75907+","+"'AM_WLS_JDBCData'"+","+"'ID'"+","+"'-1'"+","+"'STATE'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_WLS_JDBC_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
                    String attributeDependencyQuery11 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(227, 75907)";

                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery11);
                }
                // No state attribute is added for SAF or EJB. Only WEBAPP, THREAD, JDBC and JMS
                // get one, which matches the single-element lists passed for SAF and EJB in the
                // RCA stage below.
                if (!DBQueryUtil.checkIfAttributeExists(271, 75908)){
                    String attributeCreationQuery11 = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME,UNITS) values (75908 , 'JMS', 'State', 3, 'am.webclient.oracle.state','')";
                    String attributeExtQuery11 = ("INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+75908+","+"'AM_JMSData'"+","+"'ID'"+","+"'-1'"+","+"'STATE'"+","+"'COLLECTIONTIME'"+","+""+2+","+"''"+","+0+","+0+","+"'AM_JMS_MinMaxAvgData'"+","+"''"+","+"''"+","+1+")");
                    String attributeDependencyQuery11 = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(271, 75908)";

                    AMConnectionPool.executeUpdateStmt(attributeCreationQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeExtQuery11);
                    AMConnectionPool.executeUpdateStmt(attributeDependencyQuery11);
                }

                AMLog.debug("AMServicePackFixes17 :: addSupportForHealthStateInWeblogic() :: New Attributes added successfully");

                // Written only after all the inserts above have completed without an exception.
                DBUtil.insertIntoGlobalConfig("am.wls.availability.state.attributes.created", "true");
            }
            // This stage runs independently of the attribute stage. Its flag is written only if
            // both constraint calls return without throwing.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.wls.primary.key.updated")) {
                DBQueryUtil.addPrimaryKeyConstraint("AM_WLS_WebAppData", "WEBAPPID, COLLECTIONTIME");
                DBQueryUtil.addPrimaryKeyConstraint("AM_WLS_JDBCData", "ID, COLLECTIONTIME");
                DBUtil.insertIntoGlobalConfig("am.wls.primary.key.updated", "true");
            }
            // The id lists must name the same attribute ids created above, and each health id must
            // match the parent used in that resource type's dependency rows. For example, WEBAPP
            // uses 296 and 75905 with parent 229.
            if(!DBUtil.getGlobalConfigValueasBoolean("am.wls.rcamapper.mapped.for.new.attributes")){
                // The list is copied into a new ArrayList, so the callee works on its own list.
                insertRcaMappingForNewlyAddedAttributes("WEBAPP", new ArrayList<>(Arrays.asList(new Integer[]{296, 75905})), 229);
                insertRcaMappingForNewlyAddedAttributes("THREAD", new ArrayList<>(Arrays.asList(new Integer[]{297, 75906})), 228);
                insertRcaMappingForNewlyAddedAttributes("JDBC", new ArrayList<>(Arrays.asList(new Integer[]{298, 75907})), 227);
                insertRcaMappingForNewlyAddedAttributes("JMS", new ArrayList<>(Arrays.asList(new Integer[]{299, 75908})), 271);
                insertRcaMappingForNewlyAddedAttributes("SAF", new ArrayList<>(Arrays.asList(new Integer[]{300})), 272);
                insertRcaMappingForNewlyAddedAttributes("EJB", new ArrayList<>(Arrays.asList(new Integer[]{75904})), 225);
                DBUtil.insertIntoGlobalConfig("am.wls.rcamapper.mapped.for.new.attributes", "true");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: addSupportForHealthStateInWeblogic() :: Exception while creating attributes for weblogic server :: Error message - " + exception.getMessage());
        }
    }

    /**
     * Adds RCA mapper entries so that every existing managed object of the given resource type
     * covers each listed attribute under the given health attribute. If no resources of the type
     * exist, nothing is written.
     */
    private static void insertRcaMappingForNewlyAddedAttributes(String type, ArrayList attributeIds, int healthId){
        String rcaRulesMapperQuery = "INSERT INTO AM_RCARULESMAPPER (RESOURCEID, ATTRIBUTE, ANYCONDITIONVALUE) VALUES(?, ?, ?)";
        try{
            ArrayList<String> moType = new ArrayList<String>();
            moType.add(type);
            // The ids come back as strings and are parsed one by one below. A non-numeric id
            // throws out of the outer try and stops the remaining resources as well.
            Vector moList = DBUtil.getResIdsOfGivenResTypes(moType);
            if(!moList.isEmpty()){
                // The helper call is followed by direct inserts of AM_RCARULESMAPPER rows for the
                // same resources and attributes, one row per pair.
                DBUtil.addEntriesInRCAMapper(moList, attributeIds, healthId);
                Iterator moIterator = moList.iterator();
                PreparedStatement ps = null;
                while(moIterator.hasNext()){
                    int moId = Integer.parseInt((String) moIterator.next());
                    // each managed object gets a row for every attribute
                    Iterator attIterator = attributeIds.iterator();
                    // A new iterator is created for each resource, so every resource is paired
                    // with the full attribute list.
                    while(attIterator.hasNext()){
                        // Failures are caught per row, so one failing insert is logged and the
                        // remaining pairs are still tried.
                        try{
                            ps = AMConnectionPool.getPreparedStatement(rcaRulesMapperQuery);
                            ps.setInt(1, moId);
                            // The list is raw, so the element is cast to Integer. A non-Integer
                            // element throws ClassCastException and is caught per row.
                            ps.setInt(2, (Integer) attIterator.next());
                            // ANYCONDITIONVALUE is always 1 for these rows.
                            ps.setInt(3, 1);

                            AMConnectionPool.executeUpdateStmt(ps);
                        } catch(Exception e){
                            e.printStackTrace();
                            AMLog.debug("AMServicePackFixes17 :: insertRcaMappingForNewlyAddedAttributes() :: Exception while inserting AM_RCARULESMAPPER entries for newly added attributes :: Error message - " + e.getMessage());
                        } finally{
                            // Each statement is closed after its single row, in the finally block,
                            // whether the insert succeeded or not.
                            AMConnectionPool.closePreparedStatement(ps);
                        }
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: insertRcaMappingForNewlyAddedAttributes() :: Exception while inserting RCA mapping for newly added attributes :: Error message - " + e.getMessage());
        }
    }

    private void insertAMRCAnalyserConfigurations() {
        try {
            // The marker key is the second one written. If the first insert succeeds and the
            // second fails, both keys are written again on the next run.
            if(!DBUtil.hasGlobalConfigValue("am.rca.mapper.queryByTempTable")) {
                DBUtil.insertIntoGlobalConfig("am.rca.debug.resourceid", "-1");
                DBUtil.insertIntoGlobalConfig("am.rca.mapper.queryByTempTable", "true");
            }
        } catch(Exception ex) {
            AMLog.debug("AMServicePackFixes16 :: deleteBusinessViewUserSettingsOptions() :: Error occurred while deleting business view user setting's option key from AM_SERVERCONFIG :: Error message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Renames the system load attributes once, then records whether users should see the rename
     * message. The stored value is DONT_NOTIFY on a fresh start and NOTIFY on an upgrade.
     */
    public static void updateSysloadtableAttributeNames() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.sysload.attribute.names.updated")) {
                // Each update matches on the old attribute text. Once a row has been renamed it no
                // longer matches, so running these statements again changes nothing.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 1 minute' WHERE ATTRIBUTE='Jobs in Minute'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 5 minutes' WHERE ATTRIBUTE='Jobs in 5 Minutes'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Load average in 15 minutes' WHERE ATTRIBUTE='Jobs in 15 Minutes'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 1 minute' WHERE ATTRIBUTE='Average Load in Minute'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 5 minutes' WHERE ATTRIBUTE='Average Load in 5 Minutes'");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET ATTRIBUTE='Average load per core in 15 minutes' WHERE ATTRIBUTE='Average Load in 15 Minutes'");
                // On a fresh start no one has seen the old names, so the rename message is turned
                // off.
                if (NmsUtil.isFreshStart()) {
                    AMMessagesProvider.disableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
                    // The key is written after the renames and the message status change. If an
                    // earlier statement throws, the whole block runs again on the next start.
                    DBUtil.insertIntoGlobalConfig("am.sysload.attribute.names.updated", "DONT_NOTIFY");
                } else {
                    AMMessagesProvider.enableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
                    DBUtil.insertIntoGlobalConfig("am.sysload.attribute.names.updated", "NOTIFY");
                }
            } else {
                // On later starts the message is re-enabled only while the stored value is NOTIFY.
                // Any other value, or a missing one, leaves the message status as it is.
                String needToNotify = DBUtil.getGlobalConfigValuesFromDB("am.sysload.attribute.names.updated");
                if (needToNotify != null && needToNotify.equals("NOTIFY")) {
                    AMMessagesProvider.enableMessageStatus("SYSTEM_LOAD_ATTRIBUTE_RENAMED");
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: updateSysloadtableAttributeNames :: Exception occurred while updating the value for am.sysload.attribute.names.updated key. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }


// One-time database and configuration fix-ups, each guarded by a global config flag.
    
    /**
     * Widens the OAuth URI columns to 1000 characters, using NVARCHAR on MSSQL and VARCHAR
     * elsewhere.
     */
    private void alterOAuthProviderURIColumnSize (){
        try{
            if (DBUtil.hasGlobalConfigValue("am.oauth.table.uri.length.1000.updated")){
                return;
            }
            String column = "VARCHAR(1000)";
            if(DBQueryUtil.isMssql()){
                column = "NVARCHAR(1000)";
            }
            AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "AUTHURL", column));
            AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "REDIRECTURI", column));
            AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_AUTHCODEGRANT", "TOKENENDPOINTURI", column));
            AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_CLIENTCREDGRANT", "TOKENENDPOINTURI", column));
            AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_OAUTH_RESOWNERGRANT", "TOKENENDPOINTURI", column));

            // The flag is written only after all five alters succeed; if one fails, all five are
            // run again on the next call.
            DBUtil.insertIntoGlobalConfig("am.oauth.table.uri.length.1000.updated","true");
        }
        catch(Exception e){
            AMLog.debug("AMServicePackFixes16 :: alterOAuthProviderURIColumnSize() :: Error Occurred while updating the column size of a OAuth Tables :: Error message: "+e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Widens ROWID in AM_SCRIPT_ROWS to BIGINT and rebuilds its primary key, then runs the related
     * schema changes.
     */
    private static void alterScriptRowsAndAnomalyMapperTable() {
        try {
            if (DBUtil.hasGlobalConfigValue("am.script.rows.alter.rowid.column")) {
                return;
            }
            // The primary key is dropped before the column type changes and added back afterwards,
            // because the key column is being altered.
            DBQueryUtil.dropPrimayKeyConstraint("AM_SCRIPT_ROWS");
            // On MSSQL the type and NOT NULL are set in one alter; on other databases the type
            // change is followed by a separate SET NOT NULL, and the key can only be added back
            // after that.
            if (DBQueryUtil.isMssql()) {
                AMConnectionPool
                        .executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_SCRIPT_ROWS", "ROWID", "BIGINT NOT NULL"));
            } else {
                AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_SCRIPT_ROWS", "ROWID", "BIGINT"));
                AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SCRIPT_ROWS ALTER COLUMN ROWID SET NOT NULL");
            }
            DBQueryUtil.addPrimaryKeyConstraint("AM_SCRIPT_ROWS", "ROWID");
            // Both of these schema changes fall under the same flag, so an exception in either
            // leaves the flag unset and the whole sequence is tried again on a later call.
            convertAnomalyMapperTableSchema();
            alterWidgetMonitorsSchemaTable();
            DBUtil.insertIntoGlobalConfig("am.script.rows.alter.rowid.column", "true");
        } catch (Exception e) {
            AMLog.debug(
                    "AMServicePackFixes17 :: alterScriptRowsAndAnomalyMapperTable :: Exception occurred while alerting data type of ROWID column in AM_SCRIPT_ROWS table. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    private static void insertUserScopeForPluginPersonalizeSettings() {
        try {
            // Runs only in plugin mode; the same four plugin roles each get both READ and WRITE
            // for personalize settings.
            if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.plugin.personalize.settings.user.scope.inserted")) {
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Settings.Personalize.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Settings.Personalize.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Settings.Personalize.READ')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Settings.Personalize.READ')");

                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Settings.Personalize.WRITE')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Settings.Personalize.WRITE')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Settings.Personalize.WRITE')");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Settings.Personalize.WRITE')");

                // An exception partway through leaves the flag unset, so a rerun repeats inserts
                // that already succeeded.
                DBUtil.insertIntoGlobalConfig("am.plugin.personalize.settings.user.scope.inserted", "true");
            }
        } catch (Exception e) {
            AMLog.debug(
                    "AMServicePackFixes17 :: insertUserScopeForPluginPersonalizeSettings :: Exception occurred while inserting the userscopes for personalize settings for the Plugin users. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Starts the one-time removal of old query monitor attributes in the background.
     */
    private void deleteQMUnusableOldAttributesThread() {
        // The work is skipped on the admin server and once the global flag is true; the flag is
        // written by the worker thread, so two calls before it finishes can both start a thread.
        if(!EnterpriseUtil.isAdminServer() && !DBUtil.getGlobalConfigValueasBoolean("am.qm.oldattributes.delete")){
        try {
            final long startTime = System.currentTimeMillis();
            // The cleanup runs on its own thread so the caller does not wait for it; startTime is
            // captured here, so the logged time also counts thread start-up.
            new Thread() {
                @Override
                public void run() {
                    try {
                        deleteQMUnusableOldAttributes();
                        final long endTime = System.currentTimeMillis();
                        final long executionTime = endTime - startTime;
                        AMLog.debug("AMServicePackFixes17 :: deleteQMUnusableOldAttributesThread :: Thread execution time: " + executionTime + " milliseconds");
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        }
    }
    
    /**
     * Deletes attribute rows and their dependent rows for query monitor script tables that have no
     * execution-time mapping, in batches of 50 IDs per statement.
     */
    private void deleteQMUnusableOldAttributes() {
        ResultSet rs = null;
        String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor");
        Vector<Integer> tableIDsList = new Vector<>();
        Vector<Long> attIdsList = new Vector<>();
        boolean flag = true;
        try {
            queryTable = AMSecurityUtil.matchTableNamePattern(queryTable);
            if(queryTable != null){
                // Picks script tables of query monitors that have no execution-time mapping row;
                // the LEFT JOIN with "ex.RESOURCEID is null" keeps only the unmatched tables.
                final String query = "SELECT st.TABLEID from " + queryTable + " args JOIN AM_SCRIPT_TABLES st ON st.SCRIPTID = args.RESOURCEID "
                        + " LEFT JOIN AM_QUERY_EXETIME_MAPPER ex on st.SCRIPTID=ex.RESOURCEID and st.TABLEID=ex.TABLEID where ex.RESOURCEID is null";
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    tableIDsList.add(rs.getInt("TABLEID"));
                }
                // The first result set is closed here because rs is reused for the second query;
                // the finally block closes only the last one assigned.
                AMConnectionPool.closeResultSet(rs);
                // Only attribute IDs above the enterprise range boundary are collected; if the
                // table list is empty, the result depends on what the condition helper produces
                // for an empty list.
                final String query2 = "SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE " + DBUtil.getCondition("GROUPID", tableIDsList) + " AND ATTRIBUTEID > " + EnterpriseUtil.RANGE;
                rs = AMConnectionPool.executeQueryStmt(query2);
                while (rs.next()) {
                    attIdsList.add(rs.getLong("ATTRIBUTEID"));
                }
                List<String> deleteQueries = new ArrayList<>();
                List<String> deleteQueriesForAdmin = new ArrayList<>();
                final int groupSize = 50;
                // Ceiling division: 120 attribute IDs at 50 per group gives ceil(2.4) = 3 groups
                // of 50, 50 and 20; an empty list gives 0 groups, so no per-attribute delete is
                // built.
                final int numGroups = (int) Math.ceil((double) attIdsList.size() / groupSize);
                Vector<Long> attids = new Vector<>();
                for (int i = 0; i < numGroups; i++) {
                    final int startIndex = i * groupSize;
                    final int endIndex = Math.min(startIndex + groupSize, attIdsList.size());
                    attids = new Vector<>(attIdsList.subList(startIndex, endIndex));
                    deleteQueriesForAdmin.add("delete from AM_ATTRIBUTES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueriesForAdmin.add("delete from AM_ATTRIBUTESDEPENDENCY WHERE " + DBUtil.getCondition("CHILDID", attids));
                    deleteQueriesForAdmin.add("delete from AM_ArchiverCAMConfig where " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueriesForAdmin.add("delete from AM_ATTRIBUTES_EXT WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueriesForAdmin.add("delete from AM_ArchiverConfig WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueriesForAdmin.add("delete from AM_RCAMAPPER WHERE " + DBUtil.getCondition("CHILD_RESOURCEATTRIBUTEMAPPERID", attids));
                    deleteQueriesForAdmin.add("delete from AM_RETRIES_CONFIG WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueriesForAdmin.add("delete from AM_ATTRIBUTETHRESHOLDMAPPER WHERE " + DBUtil.getCondition("ATTRIBUTE", attids));
                    deleteQueriesForAdmin.add("delete from AM_ATTRIBUTEACTIONMAPPER WHERE " + DBUtil.getCondition("ATTRIBUTE", attids));
                    deleteQueriesForAdmin.add("delete from AM_PredefinedThreshold WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueriesForAdmin.add("delete from AM_PredefinedAction WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueriesForAdmin.add("delete from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueriesForAdmin.add("delete from AM_CAM_DC_ATTRIBUTES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    
                    deleteQueries.add("delete from AM_ANOMALYTHRESHOLDMAPPER WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueries.add("delete from AM_WIDGET_ALLTYPES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueries.add("delete from AM_MYPAGE_WIDGET_ATTRIBUTES WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueries.add("delete from AM_CONSECUTIVE_POLLSDATA WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    deleteQueries.add("delete from AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING WHERE " + DBUtil.getCondition("ATTRIBUTEID", attids));
                    // The table-level deletes use the whole table ID list, so the flag adds them
                    // only once, with the first group; with no attributes the loop never runs and
                    // these two deletes are never queued.
                    if(flag){
                    deleteQueries.add("delete from AM_TABLE_ATTRIBUTES WHERE " + DBUtil.getCondition("TABLEID", tableIDsList));
                    deleteQueries.add("delete from AM_SCRIPT_TABLES WHERE " + DBUtil.getCondition("TABLEID", tableIDsList));
                    flag = false;
                    }
                    // Each group queues 18 statements, plus 2 more in the first group, so the 500
                    // threshold is first crossed after the 28th group (28 * 18 + 2 = 506); the
                    // batch then runs and both lists start empty again.
                    if (deleteQueries.size() + deleteQueriesForAdmin.size() > 500) {
                        // Only the admin-list statements are written to the update file after the
                        // batch runs; the local-only statements run here but are never recorded
                        // there.
                        deleteQueries.addAll(deleteQueriesForAdmin);
                        AMBatchStmtExecutor.executeBatch(deleteQueries);
                        for (String qry : deleteQueriesForAdmin) {
                            EnterpriseUtil.addUpdateQueryToFile(qry);
                        }
                        deleteQueries.clear();
                        deleteQueriesForAdmin.clear();
                    }
                    attids.clear();
                }
                // Flushes whatever is left below the 500 threshold, with the same recording rule
                // as the in-loop flush.
                if (!deleteQueries.isEmpty() || !deleteQueriesForAdmin.isEmpty()) {
                    deleteQueries.addAll(deleteQueriesForAdmin);
                    AMBatchStmtExecutor.executeBatch(deleteQueries);
                    for (String qry : deleteQueriesForAdmin) {
                        EnterpriseUtil.addUpdateQueryToFile(qry);
                    }
                }
                // The flag is set only when every batch above finished without an exception; a
                // failure leaves it unset, so the cleanup runs again on a later call.
                DBUtil.insertIntoGlobalConfig("am.qm.oldattributes.delete", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: deleteQMUnusableOldAttributes() :: Error occured While deleting unusable old attributes present in QueryMonitor :: Error message - " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }
    
    private void insertUserScopeForPluginAlarmsAPIReadOperation() 
    {
        try {
            // Adds alarm read scope for all four plugin roles, once, and only in plugin mode.
            if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.user.scope.plugin.alarms.read")) {
                String query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Alarms.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Alarms.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginOperator', 'AppManager.Alarms.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                query = "INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginUser', 'AppManager.Alarms.READ')";
                AMConnectionPool.executeUpdateStmt(query);
                DBUtil.insertIntoGlobalConfig("am.user.scope.plugin.alarms.read", "true");
            }
        }
        catch (Exception e) {
            AMLog.debug("AMServicePackFixes16 :: insertUserScopeForPluginAlarmsAPIReadOperation() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public void updateAuthTypeForRedisMonitor() {
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
        String updateAuthType = null;
        String password = "";
        int resid = -1;
        // Each Redis monitor gets NoAuth when its decoded password is null or empty, and
        // DefaultAuth otherwise.
        if (!DBUtil.getGlobalConfigValueasBoolean("am.redis.authcred.update")) {
            String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("Redis");
            final String sc = DBQueryUtil.getSpecialCharToAppend();
            queryTable = AMSecurityUtil.matchTableNamePattern(queryTable);
            if(queryTable != null){
                query = "SELECT resourceid,"+DBQueryUtil.decode("password")+"as password from "+queryTable;
                // The special character returned for the database wraps the AuthenticationType
                // column name.
                updateAuthType = "UPDATE "+queryTable+" set "+sc+"AuthenticationType"+sc+" = ? where RESOURCEID = ?";
                try {
                    rs = AMConnectionPool.executeQueryStmt(query);
                    ps = AMConnectionPool.getPreparedStatement(updateAuthType);
                    while (rs.next()) {
                        resid = rs.getInt("resourceid");
                        password = rs.getString("password");
                        if (password == null || "".equals(password)) {
                            ps.setString(1, "NoAuth");
                        }
                        else {
                            ps.setString(1, "DefaultAuth");
                        }
                        ps.setInt(2, resid);
                        ps.addBatch();
                    }
                    // All updates go in one batch, and the flag is set only after the batch runs;
                    // with no Redis rows the batch is empty and the flag is still set.
                    AMConnectionPool.executeBatch(ps);
                    DBUtil.insertIntoGlobalConfig("am.redis.authcred.update", "true");
                } catch (Exception e) {
                    AMLog.debug(
                            "AMServicePackFixes17 :: updateAuthTypeForRedisMonitor() :: Error occured While updating AuthType for Redis  :: Error message - ",
                            e);
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                    AMConnectionPool.closeResultSet(rs);
                }
            }
        }
    }
    
    private void updateChinaInstallationStatusInGlobalConfig() { 
        try {
            String globalConfigKey = "am.china.installation.setup";
            // Skipped while the isDataPrePopulationStart system property is true; once stored, the
            // value is never computed again.
            if (!Boolean.getBoolean("isDataPrePopulationStart") && !DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                String apmInstallationCountry = AppManagerUtil.getAPMInstallationCountry();
                // The stored value is true only for a valid country string equal to China,
                // ignoring case; all other values store false.
                Boolean status = SecurityUtil.isValid(apmInstallationCountry) && "China".equalsIgnoreCase(apmInstallationCountry);
                DBUtil.insertIntoGlobalConfig(globalConfigKey, String.valueOf(status));
            }
        }
        catch (Exception ex) {
            AMLog.debug("AMServicePackFixes16 :: updateChinaInstallationStatusInGlobalConfig() :: Error occured While inserting China County Installation Status in AM_GlobalConfig Table. :: Error message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    private void renameAdminServerThresholdProfile(){
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
        try{
            if (EnterpriseUtil.isManagedServer() && !DBUtil.hasGlobalConfigValue("am.ee.thresholdname.migration.done")){
                // Selects profiles with IDs above 10000 and below the enterprise range boundary,
                // and appends " (Central)" to each name.
                rs = AMConnectionPool.executeQueryStmt("SELECT ID,NAME FROM AM_THRESHOLDCONFIG WHERE ID > 10000 and ID < " + EnterpriseUtil.RANGE);
                while (rs.next()){
                    query = "UPDATE AM_THRESHOLDCONFIG SET NAME = ? WHERE ID = "+rs.getInt("ID");
                    // A new statement is prepared for every row, and only the last one is closed
                    // in finally.
                    ps = AMConnectionPool.getPreparedStatement(query);
                    ps.setString(1, rs.getString("NAME")+" (Central)");
                    ps.executeUpdate();
                }
                // The flag is set after all rows are renamed; rerunning without it would append
                // the suffix a second time.
                DBUtil.insertIntoGlobalConfig("am.ee.thresholdname.migration.done", "true");
            }
        }
        catch(Exception e){
            AMLog.debug("AMServicePackFixes16 :: renameAdminServerThresholdProfile() :: Exception occurred while updating the Admin server threshold name in the managed server. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    private void deleteAdminServerStrayThreshold(){
        try{
            if (EnterpriseUtil.isAdminServer && !DBUtil.hasGlobalConfigValue("am.ee.defaultthresholds.float.delete")){
                // On the admin server, removes pattern and float threshold rows with IDs below
                // 1000, once.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID < 1000");
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_FLOAT_THRESHOLDCONFIG WHERE ID < 1000");
                DBUtil.insertIntoGlobalConfig("am.ee.defaultthresholds.float.delete", "true");
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Widens the SERVER column to VARCHAR(300); unlike the other fixes here, any failure is passed
     * on to the caller and the flag stays unset.
     */
    public void changeSchemaForAmHostNtpDataCollectedTable() throws Exception {
        if (DBUtil.hasGlobalConfigValue("am.servers.ntpdata.table.column.modified")) {
            return;
        }
        try {
            String serverColumnAlterQuery = DBQueryUtil.getAlterColumnQuery("AM_HOSTNTPDATACOLLECTED", "SERVER",
                    "VARCHAR(300)");
            AMConnectionPool.executeUpdateStmt(serverColumnAlterQuery);
            DBUtil.insertIntoGlobalConfig("am.servers.ntpdata.table.column.modified", "true");
        } catch (Exception e) {
            throw e;
        }
    }


/*
 * Database upgrade routines that run as part of a service pack update, such as dropping old constraints,
 * encrypting stored keys, fixing custom field metadata and inserting global config flags.
 */

	/**
	 * Runs once per installation: the global config flag is written after the loop, even if some
	 * drops returned an error result, so they are not retried.
	 */
	private void dropConsecutiveForeignConstraint() {
		if (!DBUtil.hasGlobalConfigValue("am.am_table_consecutive_pollsdata.drop.constraint")) {
			try {
				String tableName = "am_table_consecutive_pollsdata";
				if (!NmsUtil.isFreshStart()) {
					List<String> constraints = DBUtil.getTableForeignConstraints(tableName);
					for(String con : constraints) {
						StringBuilder dropConstraintsQry = null;
						String conTableName = con;
						// Constraint names are checked against the table name pattern before being
						// concatenated into DDL; a name that fails the check is logged and
						// skipped, not dropped.
						con = AMSecurityUtil.matchTableNamePattern(con);
						if(con == null)	{
							AMLog.debug("AMServicePackFixes17 :: dropConsecutiveForeignConstraint() :: matchTableNamePattern returned null for constraint: " +conTableName);
							continue;
						} else {
							if (DBQueryUtil.isPgsql()) {
								/*pgsqldbqueries*/
								dropConstraintsQry = new StringBuilder("ALTER TABLE public.").append(tableName).append(" DROP CONSTRAINT ").append(con);
							} else {
								dropConstraintsQry = new StringBuilder("ALTER TABLE ");
								dropConstraintsQry.append(tableName).append(" DROP CONSTRAINT ");
								dropConstraintsQry.append(con);
							}
							int result = -1;
							result = AMConnectionPool.executeUpdateStmt(dropConstraintsQry.toString());
							AMLog.debug("AMServicePackFixes17 :: dropConsecutiveForeignConstraint() :: DropQuery:: "+dropConstraintsQry.toString() + " - result :: "+result);
						}
					}
				}
				DBUtil.insertIntoGlobalConfig("am.am_table_consecutive_pollsdata.drop.constraint", "true");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void encryptRestApiKeyOfSdpMonitors(){
		ResultSet rs = null;
		boolean exceptionOccurred = false;
		PreparedStatement ps = null;
		try {
			// The flag is only written when every row was rewritten, so a run with any failed row
			// repeats the whole migration on the next start.
			if (!DBUtil.hasGlobalConfigValue("am.monitor.sdp.apikey.encrypted")) {
				
				Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("SDPMonitor"), false);
				String selectQuery = "SELECT RESOURCEID, " + DBQueryUtil.escapeDBColumn("restapiKey") + " FROM AM_ARGS_" + typeID +";";
				String alterQuery = "ALTER TABLE AM_ARGS_" + typeID + " ALTER COLUMN " + DBQueryUtil.escapeDBColumn("restapiKey") + " TYPE bytea USING "
						+ DBQueryUtil.escapeDBColumn("restapiKey") + "::TEXT::BYTEA;";
				if (!NmsUtil.isFreshStart()) {
					// The keys are read before the column is altered, so each value is fetched in
					// its original text form and then written back through the encode expression.
					rs = AMConnectionPool.executeQueryStmt(selectQuery);
					/*pgsqldbqueries*/
					if(DBQueryUtil.isPgsql()){
					AMConnectionPool.executeUpdateStmt(alterQuery);
					AMLog.debug("SDP Monitor :: Executed the ARGS Table alter query for encrypting the RestAPIKey.");
					}
					// Each row gets its own prepared statement, closed in the inner finally; a
					// failure on one row is recorded and the loop moves on to the next.
					while (rs.next()) {
						long resId = rs.getLong(1);
						String updateQuery = "UPDATE AM_ARGS_" + typeID + " SET "+DBQueryUtil.escapeDBColumn("restapiKey")+" = "+DBQueryUtil.encode("?")+" WHERE RESOURCEID = ? ;";
	
						try {
							ps = AMConnectionPool.getPreparedStatement(updateQuery);
							ps.setString(1, rs.getString(2));
							ps.setLong(2, resId);
							AMConnectionPool.executeUpdateStmt(ps);
						} catch (Exception e) {
							e.printStackTrace();
							exceptionOccurred = true;
						} finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
	
					}
	
					if (!exceptionOccurred) {
						DBUtil.insertIntoGlobalConfig("am.monitor.sdp.apikey.encrypted", "true");
					}
				} else {
					// On a fresh start there are no stored keys to convert, so the step is only
					// marked done.
					DBUtil.insertIntoGlobalConfig("am.monitor.sdp.apikey.encrypted", "true");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	
	
	
	/**
	 * Two flags track the state: newbuild covers installs that still need the three text field
	 * rows inserted, and ppmbuild covers upgrades whose existing text fields need their datatype
	 * rewritten. Only one branch runs per start.
	 */
	private void updateCustomFieldsMetadataDatatype() {
		try {
			if (DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.ppmbuild.updated") && DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.newbuild.updated")) {
				return;
			}
			// A fresh start sets newbuild to false so the insert branch below runs; an upgrade
			// sets ppmbuild to false so the update branch runs instead. Both flags end up true
			// once their branch succeeds.
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "true");
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "false");
			} else {
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "true");
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "false");
			}

			if (!DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.newbuild.updated")) {
				String dataType = MyFieldUtil.getDataTypeForTextFields();
				// Field ids 4, 5 and 6 are fixed, so repeating these inserts after a partial
				// failure may collide with rows already present.
				String insertquery1 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) " + "values(4,'VALUE','am.myfield.ciid','am.myfield.ciid.desc','" + dataType + "',1,'AM_MYFIELDS_TEXTDATA',1,'false')";
				String insertquery2 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) " + "values(5,'VALUE','am.myfield.department','am.myfield.department.desc','" + dataType + "',1,'AM_MYFIELDS_TEXTDATA',1,'false')";
				String insertquery3 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) " + "values(6,'VALUE','am.myfield.notes','am.myfield.notes.desc','" + dataType + "',3," + "'AM_MYFIELDS_TEXTDATA',1,'false')";
				AMConnectionPool.executeUpdateStmt(insertquery1);
				AMConnectionPool.executeUpdateStmt(insertquery2);
				AMConnectionPool.executeUpdateStmt(insertquery3);
				
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "true");
			} else {
				if (!DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.ppmbuild.updated")) {
					String dataType = MyFieldUtil.getDataTypeForTextFields();
					String textUpdateQuery = "UPDATE AM_MYFIELDS_METADATA SET ALIASNAME = 'VALUE', DATATABLE = 'AM_MYFIELDS_TEXTDATA', DATATYPE = '" + dataType + "' WHERE FIELDTYPE IN (1,3)";
					AMConnectionPool.executeUpdateStmt(textUpdateQuery);
					DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "true");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes17::updateMyFieldsMetaTable::Error::" + e.getMessage());
			AMServicePackFixes16.metrackCustomFieldsMigration("Custom Field's DATATYPE Migration failed for AM_MYFIELDS_METADATA", e);
		}
	}
	
	
	/**
	 * Only managed servers run this. A fresh managed server has no stored PII values, so it is
	 * marked as handled at once.
	 */
	private void handleCustomFieldDataCorruption() {
		ResultSet rs = null;
		try {
			
			if(EnterpriseUtil.isManagedServer() && NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.myfields.textdata.pii.data.handled", "true");
			}
			
			 if (EnterpriseUtil.isManagedServer() && !DBUtil.getGlobalConfigValueasBoolean("am.myfields.textdata.pii.data.handled")) {
				 HashMap<Long,String> fields = new HashMap<Long, String>();
				 
				 String query = "select AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.VALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA"
						 +" where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND "
						 +"AM_MYFIELDS_METADATA.ISPII = 'true'";
				 
				 rs = AMConnectionPool.executeQueryStmt(query);
				 while(rs.next()){
					 // Values are collected before any update so the open result set is not read
					 // while rows are being rewritten; one value is kept per RELATIONID, the last
					 // one seen.
					 fields.put(rs.getLong("RELATIONID"), rs.getString("VALUE"));
				 }
	
				 for(Long relationid : fields.keySet()){
					 // A corrupted value is written again from the raw value; if it still reads as
					 // corrupted, it is cleared to an empty string so later reads no longer fail.
					 if(checkIfPIIValueIsCorrupted(relationid)){
						 MyFieldUtil.updatePIIValue(relationid, fields.get(relationid));
						 if (checkIfPIIValueIsCorrupted(relationid)) {
							MyFieldUtil.updatePIIValue(relationid, "");
						}
					 }
					 
				 }
				 handleCustomFieldEncodeIssue();
				 DBUtil.checkAndInsertGlobalConfigValue("am.myfields.textdata.pii.data.handled", "true");
			 }
		 } catch (Exception e) {
				AMServicePackFixes16.metrackCustomFieldsMigration("handleCustomFieldDataCorruption : Exception occurred", e);
				e.printStackTrace();
		 } finally {
			 AMConnectionPool.closeResultSet(rs);
		 }
	}

	
	/**
	 * Reports corruption when decoding fails with a "corrupt data" message, or when the decoded
	 * value is empty, missing, or the literal text "null". Any other error returns false.
	 */
	private boolean checkIfPIIValueIsCorrupted(Long relationid) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean isCorrupted = false;
		String value = null;
		try {
			String dataType = MyFieldUtil.getDataTypeForTextFields();
			String query = "select "+ DBQueryUtil.decodeToString("VALUE",dataType)+" as VALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA"
					 +" where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND "
					 +"AM_MYFIELDS_METADATA.ISPII = 'true' AND "
					 +"AM_MYFIELDS_TEXTDATA.RELATIONID = ? ";
			
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, relationid);
			// The inner catch keeps a decode failure from reaching the outer handler, so it is
			// counted as corruption and not just logged.
			try {
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					value = rs.getString("VALUE");
				}
			} catch (Exception e) {
				if (e.getMessage().toLowerCase().indexOf("corrupt data") != -1) {
					isCorrupted = true;
				}
			}
			// This check also catches the case where no row matched, since the value then stays
			// null.
			if (StringUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
				isCorrupted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: checkIfPIIValueIsCorrupted :: Unknown exception occurred : "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isCorrupted;
	}

	
	private void updatedWebLogicClusterAlert() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.update.weblogic.cluster.groupname")) {
				
				/*pgsqldbqueries*/
				AMConnectionPool.executeUpdateStmt("UPDATE ALERT SET GROUPNAME='AppManager' WHERE CATEGORY='251' AND GROUPNAME='AppManager_Component'");
				AMConnectionPool.executeUpdateStmt("UPDATE EVENT SET GROUPNAME='AppManager' WHERE CATEGORY='251' AND GROUPNAME='AppManager_Component'");
				
				DBUtil.insertIntoGlobalConfig("am.update.weblogic.cluster.groupname", "true");
			}
		}
		catch (Exception ex) {
			AMLog.debug("AMServicePackFixes17 :: updatedWebLogicClusterAlert() :: Error while Group Name for the Weblogic Cluster Health Alert. Error Message: " + ex.getMessage());	
			ex.printStackTrace();
		}
	}
	
	private void enableSinchSMSForGlobalUsage() {
		String sinchKey =  "am.sms.gateway.sinch";
		try {
			if (!PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue(sinchKey)) {
				DBUtil.insertIntoGlobalConfig(sinchKey, "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: enableSinchSMSForGlobalUsage :: Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}   
	
	private void insertProbeMaxLimitRestriction() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.EE.Probe.Max.Monitor.Limit.Restriction")) {
				DBUtil.insertIntoGlobalConfig("am.EE.Probe.Max.Monitor.Limit.Restriction", "false");
			}
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes17 :: insertProbeMaxLimitRestriction() :: Error occurred while inserting m.EE.Probe.Max.Monitor.Limit.Restriction key. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Skipped on the admin server. The flag is read straight from the database, and a fresh start
	 * only sets the flag.
	 */
	private void updateMismatchedWindowsMonitorTypes() {
		if (EnterpriseUtil.isAdminServer()) {
				return;
		}
		if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.update.motable.collectdata.type.mismatch")) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				if (!NmsUtil.isFreshStart()) {
					HashMap<Integer, String> resourceIDVsType = new HashMap<Integer, String>();
					// Finds Windows monitors whose stored TYPE differs from the host resource type
					// in CollectData, matching on resource name. For example, a monitor stored
					// with one Windows type and collected as "Windows 2016" gets "Windows 2016"
					// written to it.
					rs = AMConnectionPool.executeQueryStmt("SELECT AMO.RESOURCEID, CDATA.RESOURCETYPE FROM AM_ManagedObject AMO, AM_ManagedResourceType MRT, CollectData CDATA WHERE "
						+ "AMO.TYPE=MRT.RESOURCETYPE AND MRT.SUBGROUP='Windows' AND CDATA.COMPONENTNAME='HOST' AND CDATA.RESOURCETYPE LIKE 'Windows %' AND AMO.RESOURCENAME=CDATA.RESOURCENAME AND AMO.TYPE<>CDATA.RESOURCETYPE");
					while (rs.next()) {
						resourceIDVsType.put(rs.getInt(1), rs.getString(2));
					}
					
					AMLog.debug("AMServicePackFixes17 :: updateMismatchedWindowsMonitorTypes :: monitorsToBeUpdated : "+resourceIDVsType);
					// All corrections go out in one batch; an empty map skips the prepared
					// statement entirely.
					if (!resourceIDVsType.isEmpty()) {
						ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET TYPE=? WHERE RESOURCEID=?");
						for (Map.Entry<Integer, String> entry : resourceIDVsType.entrySet()) {
							ps.setString(1, entry.getValue());
							ps.setInt(2, entry.getKey());
							ps.addBatch();
						}
						AMConnectionPool.executeBatch(ps);
						
						AMLog.debug("AMServicePackFixes17 :: updateMismatchedWindowsMonitorTypes :: update completed");
					}
				}
				// The flag is set only when no exception occurs, so a failed batch is retried on
				// the next start.
				DBUtil.insertIntoGlobalConfig("am.update.motable.collectdata.type.mismatch", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes17 :: updateMismatchedWindowsMonitorTypes :: Exeption while update :: "+e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
	}
	
	/**
	 * Sets the user agent of RBM monitors with browser type 2 or 4 to the desktop medium user agent
	 */
	public void updateRBMUserAgents() {
		if ((!DBUtil.hasGlobalConfigValue("am.rbm.userAgent.updated.v172100")) && (!NmsUtil.isFreshStart())) {
			Long rbmType = -1L;
			PreparedStatement ps = null;
			try {
				rbmType = AMSecurityUtil.parseLong(Constants.getTypeId("RBM"), false);
				// A missing or unparsable RBM type id leaves the table alone, but the flag is
				// still written, so the update is not tried again.
				if ((rbmType != null) && (rbmType != -1)) {
					if (DBUtil.isColumnExists("AM_ARGS_" + rbmType, "userAgent")) {
						ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + rbmType + " SET "+DBQueryUtil.escapeDBColumn("userAgent")+"=? WHERE "+DBQueryUtil.escapeDBColumn("browserType")+" in (?,?)");
						ps.setString(1,RBMConstants.getRbmUserAgent(RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType(),2));
						// The browserType values are bound as strings, in the same way as the
						// other values in the args table.
						ps.setString(2, Integer.toString(2));
						ps.setString(3, Integer.toString(4));
						AMConnectionPool.executeUpdateStmt(ps);
					}
				}
				DBUtil.insertIntoGlobalConfig("am.rbm.userAgent.updated.v172100", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes17 :: updateRBMUserAgents() :: Exception while updating the UserAgent - " + e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		} else {
			if (NmsUtil.isFreshStart() && (!DBUtil.hasGlobalConfigValue("am.rbm.userAgent.updated.v172100"))) {
				try {
					DBUtil.insertIntoGlobalConfig("am.rbm.userAgent.updated.v172100", "true");
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes17 :: updateRBMUserAgents() :: Exception while updating the UserAgent in Fresh build - " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds new column DEVICETYPE to AM_SeleniumTestScriptData table and insert the default value(desktop_medium) of existing records
	 */

	public void addColumnForRBM_DeviceType_Support() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.rbm.browser.deviceType.column.added.v172100")) {
				// The column default fills existing rows with the desktop medium device type when
				// the column is added.
				if (!DBUtil.isColumnExists("AM_SeleniumTestScriptData", "DEVICETYPE")) {
					DBUtil.addColumn("AM_SeleniumTestScriptData","DEVICETYPE","VARCHAR","100", "DEFAULT '"+RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType()+"'");
					AMLog.debug("AMServicePackFixes17 :: addColumnForRBM_DeviceType_Support() | Column DEVICETYPE added successfully to AM_SeleniumTestScriptData ");
				}
				DBUtil.insertIntoGlobalConfig("am.rbm.browser.deviceType.column.added.v172100", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addColumnForRBM_DeviceType_Support() | Exception while adding column DEVICETYPE to AM_SeleniumTestScriptData | Exception - " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Add request headers column in oauth plugin tables.
	 */
	private void addOAuthRequestHeadersColumn() {
		try {
			// A fresh install already has these columns, so only the flag is recorded. Upgrades
			// add them once, guarded by the same flag.
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.oauth.requestheaders.column.added", "true");
			} 
			else if(!DBUtil.hasGlobalConfigValue("am.oauth.requestheaders.column.added")) {
				if(DBQueryUtil.isMssql()) {
					DBUtil.addColumn("AM_OAUTH_AUTHCODEGRANT", "ACCTOKENREQHEADERS","NVARCHAR","2000",null,false);
					DBUtil.addColumn("AM_OAUTH_CLIENTCREDGRANT", "ACCTOKENREQHEADERS","NVARCHAR","2000",null,false);
					DBUtil.addColumn("AM_OAUTH_RESOWNERGRANT", "ACCTOKENREQHEADERS","NVARCHAR","2000", null,false);
				}
				else {
					DBUtil.addColumn("AM_OAUTH_AUTHCODEGRANT", "ACCTOKENREQHEADERS","VARCHAR","2000",null,false);
					DBUtil.addColumn("AM_OAUTH_CLIENTCREDGRANT", "ACCTOKENREQHEADERS","VARCHAR","2000",null,false);
					DBUtil.addColumn("AM_OAUTH_RESOWNERGRANT", "ACCTOKENREQHEADERS","VARCHAR","2000", null,false);
				}
				// The flag is written only after all three columns are added. If any addColumn
				// throws, the flag stays unset and the whole step runs again on the next start.
				DBUtil.insertIntoGlobalConfig("am.oauth.requestheaders.column.added", "true");
			}
		} catch(Exception e) {
			AMLog.debug("AMServicePackFixes16 :: addOAuthRequestHeadersColumn() :: Exception while adding columns :: " + e.getMessage());
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Builds AM_MYPAGE_WIDGETS_POSITION rows from the old column layout. Each page/user pair gets
	 * its widgets placed on a 12-unit grid, stacked in fixed-height rows.
	 */
	private void migrateWidgetPositionInDashboard() {
        PreparedStatement ps      = null;
        ResultSet rs = null;
        try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.mypage.widget.position.migration", "true");
			}
			// On a fresh start the flag set just above makes this return at once, so nothing is
			// migrated.
			if(DBUtil.hasGlobalConfigValue("am.mypage.widget.position.migration")) {
				return;
			}
			
			String columnsquery = "select PAGEID, NOOFCOLUMNS, COLWIDTH_ONE, COLWIDTH_TWO, COLWIDTH_THREE, COLWIDTH_FOUR from AM_MYPAGES";
			ps = AMConnectionPool.getPreparedStatement(columnsquery);
			rs = AMConnectionPool.executeQuery(ps);
			
			// Widths are computed once per page and reused for every user of that page.
			Map<Integer, int[]> pageColumnPercentage = new HashMap<>();
			Map<Integer, Integer> pageNoOfColumns = new HashMap<>();

			while (rs.next()) {
				int pageId = rs.getInt("PAGEID");
				int noofcolumns = rs.getInt("NOOFCOLUMNS");
				List<Integer> percentages = java.util.Arrays.asList(
					rs.getInt("COLWIDTH_ONE"), 
					rs.getInt("COLWIDTH_TWO"),
					rs.getInt("COLWIDTH_THREE"),
					rs.getInt("COLWIDTH_FOUR")
				);
			
				 int[] widthOfEachColumns = calculateColumnWidthsFromPercentages(percentages, noofcolumns);
				 
				 pageColumnPercentage.put(pageId, widthOfEachColumns);
				 pageNoOfColumns.put(pageId, noofcolumns);
			 }

			 AMConnectionPool.closeResultSet(rs);
			 AMConnectionPool.closePreparedStatement(ps);
			 ps = null;

			 int widgetDefaultHeight = 14;

			 Map<String, List<Integer>> widgetIdListMap = new HashMap<>();
			 Map<String, List<Integer>> widgetOrderListMap = new HashMap<>();

			 String query = "SELECT PAGEID, WIDGETID, ORDERID, USERID FROM AM_MYPAGE_LAYOUT ORDER BY PAGEID, USERID, ORDERID";
			 ps = AMConnectionPool.getPreparedStatement(query);
			 rs = AMConnectionPool.executeQuery(ps);

			 while (rs.next()) {
				int pageId = rs.getInt("PAGEID");
				int widgetId = rs.getInt("WIDGETID");
				int userId = rs.getInt("USERID");
				int orderId = rs.getInt("ORDERID");

				// The key is "page_user". The layout query orders rows by PAGEID, USERID, ORDERID,
				// so each list under a key is in ascending ORDERID order.
				String key = pageId + "_" + userId;

				widgetIdListMap.computeIfAbsent(key, k -> new ArrayList<>()).add(widgetId);
				// This list is filled in step with the widget list under the same key. Index n in
				// one list matches index n in the other, which the placement loop relies on.
				widgetOrderListMap.computeIfAbsent(key, k -> new ArrayList<>()).add(orderId);
			}

			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			ps = null;

			for (Map.Entry<String, List<Integer>> entry : widgetIdListMap.entrySet()) {
				int[] widgetStartPosInARow = {0, 0, 0, 0};
				int[] rowHeightOfEachColumns = {0, 0, 0, 0};
                List<Integer> orderidList = widgetOrderListMap.get(entry.getKey());
                int orderidIndex = 0;

				String[] key = entry.getKey().split("_");

				int pageid = Integer.parseInt(key[0]);
				int userid = Integer.parseInt(key[1]);
				// Every page in AM_MYPAGE_LAYOUT must have a row in AM_MYPAGES. Otherwise this
				// unboxes null and the migration stops before the flag is set.
				int noofcolumns = pageNoOfColumns.get(pageid);
				int[] widthOfEachColumns = pageColumnPercentage.get(pageid);

				// Column start offsets are running sums of the widths. For example, widths 4,4,4,0
				// give starts 0,4,8,12.
				for (int i = 1; i < widgetStartPosInARow.length; i++) {
					widgetStartPosInARow[i] = widgetStartPosInARow[i - 1] + widthOfEachColumns[i - 1];
				}

				String insertWidgetPosQuery = "insert into AM_MYPAGE_WIDGETS_POSITION (PAGEID, WIDGETID, ROW_POSITION, COLUMN_POSITION, WIDTH, HEIGHT, USERID) values (?, ?, ?, ?, ?, ?, ?)";
				ps = AMConnectionPool.getPreparedStatement(insertWidgetPosQuery);	
				try {
					List<Integer> widgetList = entry.getValue();
					// widgets are stored according to its orderID
					for (Integer widgetid : widgetList) {
						// The column is ORDERID modulo the column count, so widgets fill columns
						// round-robin. With 3 columns, ORDERIDs 0..5 go to columns 0,1,2,0,1,2 at
						// rows 0,0,0,14,14,14. A column count of 0 throws here, and the flag is
						// then left unset.
						int index = orderidList.get(orderidIndex) % noofcolumns;	

						int widgetWidth = widthOfEachColumns[index];
						int rowPosition = rowHeightOfEachColumns[index];

						// Each column keeps its own running height, so the next widget in that
						// column sits directly below this one.
						rowHeightOfEachColumns[index] += widgetDefaultHeight;

						ps.setInt(1, pageid);
						ps.setInt(2, widgetid);
						ps.setInt(3, rowPosition);
						ps.setInt(4, widgetStartPosInARow[index]);
						ps.setInt(5, widgetWidth);
						ps.setInt(6, widgetDefaultHeight);
						ps.setInt(7, userid);

						ps.addBatch();
						
						orderidIndex ++;
					}
					ps.executeBatch();
					ps.clearBatch();
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
					ps = null;
				}
			}
			// The flag is set only after every page/user batch has been executed.
			DBUtil.insertIntoGlobalConfig("am.mypage.widget.position.migration", "true");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientWidgetErr("AMServicePackFixes17::migrateWidgetPositionInDashboard :: Error :: "+e.getMessage());
			// A failure is also reported through the error tracker under the "Dashboard" category.
			meTrackWidgetPositionMigration("Widget Position Migration Failed", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
    }

	/**
	 * Converts column width percentages into widths on a 12-column grid using the floor-and-distribute method.
	 * <p>
	 * Each width is floored first, and the units still missing to reach 12 are then handed out
	 * one at a time to columns whose floored width is below their exact width.
	 * </p>
	 *
	 * @param percentages The list of percentage values (e.g., 25 for 25%).
	 * @param noofcolumns The number of columns to consider from the list.
	 * @return An int[] with the calculated column widths.
	 */
	public static int[] calculateColumnWidthsFromPercentages(List<Integer> percentages, int noofcolumns) {
		// Only the first noofcolumns entries are computed. Later entries stay 0 in both arrays, so
		// they are never eligible for the remainder.
		int totalColumns = 12; // Base
		int percentageArrLength = percentages.size();
		int[] widths = new int[percentageArrLength];
		
		// Step 1: Calculate the exact, non-rounded width for each column and floor it.
		double[] exactWidths = new double[percentageArrLength];
		
		for (int i = 0; i < noofcolumns; i++) {
            exactWidths[i] = (percentages.get(i) / 100.0) * totalColumns;
            widths[i] = (int) Math.floor(exactWidths[i]);
        }
		
		// Step 2: Calculate how much width is missing to reach 12 using the floored values.
		int remainder = totalColumns - java.util.Arrays.stream(widths).sum();
		
		// Step 3: Distribute the remainder, in column order, to the columns that were truncated.
		while (remainder > 0) {
			// Worked example with 33,33,34 and 3 columns: exact widths are 3.96, 3.96 and 4.08,
			// floored to 3,3,4 with a sum of 10. The remainder is 2, which goes to column 0 and
			// then column 1, giving 4,4,4,0.
			boolean adjusted = false; // Flag to check if we made any change in the pass

			// Scan through the columns to find eligible ones
			for (int i = 0; i < widths.length; i++) {

				// First, check if we still have items to distribute.
				// Then, check if this is an eligible column (its floored width is less than its target).
				if (remainder > 0 && widths[i] < Math.ceil(exactWidths[i])) {
					widths[i]++;        // Increment the width
					remainder--;        // Decrement what we have left
					adjusted = true;    // Mark that we made a change
				}
			}

			// If a full pass completes without any adjustments,
			// no more eligible columns can be found. Exit to prevent an infinite loop.
			if (!adjusted) {
				// When the percentages sum to less than 100, the truncated columns cannot absorb
				// the whole remainder. The loop stops here, and the widths then total less than
				// 12.
				break;
			}
		}
		
		return widths;
	}

	
	/**
	 * Alters the Admin_VMenu and Admin_HMenu tables to add a new UserRole,OnlySuperAdmin column. Drop TYPE, D_ADMIN, IS_MULTIPAGE,ACT_METHOD,MENU_TYPE & SERVICE  columns from  Admin_VMenu and Admin_HMenu table.
	 * Drop Admin_HMenuLinks table.
	 */
	public static void alterAdminMenusTable(){
		try{
			if (NmsUtil.isFreshStart()) {
				// Fresh installs already have the new menu columns, so only the flag is stored.
				DBUtil.insertOrUpdateGlobalConfigValue("am.admin.menus.user.role.column.added", "true");
			}else if(!DBUtil.hasGlobalConfigValue("am.admin.menus.user.role.column.added")){
					DBUtil.addColumn("Admin_VMenu", "UserRole", "VARCHAR", "255", "", true);
					DBUtil.addColumn("Admin_HMenu", "UserRole", "VARCHAR", "255", "", true);
					String booleanColumnType = DBQueryUtil.isMssql() ? "BIT":"BOOL";
					String defaultValue = DBQueryUtil.isMssql() ? "0" : "FALSE";
					DBUtil.addColumn("Admin_VMenu", "OnlySuperAdmin", booleanColumnType, "", "DEFAULT "+defaultValue,true);
					DBUtil.addColumn("Admin_HMenu", "OnlySuperAdmin", booleanColumnType, "", "DEFAULT "+defaultValue,true);
					// The columns are dropped only if TYPE still exists, which keeps a rerun from
					// dropping columns that are already gone.
					if(DBUtil.isColumnExists("Admin_VMenu","TYPE")){
						DBUtil.dropColumns("Admin_VMenu", new String[]{"TYPE","D_ADMIN"});
					}
					if(DBUtil.isColumnExists("Admin_HMenu","TYPE")){
						DBUtil.dropColumns("Admin_HMenu", new String[]{"IS_MULTIPAGE","ACT_METHOD","TYPE","MENU_TYPE","D_ADMIN","SERVICE"});
                    }
                    // Admin_HMenuLinks is dropped only after the column changes, and before the
                    // flag is written. If an earlier step throws, the table remains and the step
                    // is retried on the next start.
                    AMConnectionPool.executeUpdateStmt("DROP TABLE Admin_HMenuLinks");
					DBUtil.insertOrUpdateGlobalConfigValue("am.admin.menus.user.role.column.added", "true");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: alterAdminMenusTable : Exception occured while creating a new columns in Admin_VMenu and Admin_HMenu table. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}

	public static void meTrackWidgetPositionMigration(String message, Exception e){
    try{
        String traceMessage = DashboardUtil.generateErrorTraceMessage(message, e, 10, "Dashboard");
        // An empty trace message means nothing is sent to the tracker.
        if(traceMessage.length() <= 0){
            return;
        }
        TrackerErrorUtil.insertorUpdateErrorLogDetails(traceMessage, "Dashboard");
    }
    catch(Exception ex){
		ex.printStackTrace();
        // If building or sending the trace fails, a shorter message built from the original
        // exception is sent instead.
        TrackerErrorUtil.insertorUpdateErrorLogDetails("Widget Position METracking Failed for :: " + message + " :: " + e.getMessage(), "Dashboard");
    }
	}

	private void migrateSMSMOdemTable() {
		ResultSet rs= null;
		try {
			// The MOBILENO column is widened to 1000 characters once, using the ALTER syntax for
			// PostgreSQL or for SQL Server.
			if (!DBUtil.getGlobalConfigValueasBoolean("am.smsmodem.table.altered")) {
				String actionTableAlterQuery = "";
				if (DBQueryUtil.isPgsql()) {
					actionTableAlterQuery = "ALTER TABLE AM_SMSMODEMACTION ALTER COLUMN MOBILENO TYPE varchar(1000)";
				} else if (DBQueryUtil.isMssql()) {
					actionTableAlterQuery = "ALTER TABLE AM_SMSMODEMACTION ALTER COLUMN MOBILENO varchar(1000)";
				}

				AMConnectionPool.executeUpdateStmt(actionTableAlterQuery);

				DBUtil.insertIntoGlobalConfig("am.smsmodem.table.altered", "true");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

	}

	/**
	  Adds columns to RUM related tables.
	*/
	private void addColumnInRUMTables() {
		try {
			if (NmsUtil.isFreshStart()) {
				// On a fresh start both flags are pre-set, so the two column additions below are
				// skipped.
				DBUtil.checkAndInsertGlobalConfigValue("am.rum.region.column.added", "true");
				DBUtil.checkAndInsertGlobalConfigValue("am.rum.sslport.column.added", "true");
			}
	
			// Each column group has its own flag, so one group can succeed and the other can be
			// retried independently.
			if (!DBUtil.hasGlobalConfigValue("am.rum.region.column.added")) {
				DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "REGION", "VARCHAR", "255", null, true);
				DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "REGIONCODE", "VARCHAR", "255", null, true);
				AMLog.debug("AMServicePackFixes17 :: addColumnInRUMTables() :: Columns added successfully to AM_RUM_USER_SESSION_DATA_RAW");
                DBUtil.insertIntoGlobalConfig("am.rum.region.column.added", "true");
            }

			if (!DBUtil.hasGlobalConfigValue("am.rum.sslport.column.added")) {
				DBUtil.addColumn("AM_RUMAGENTDATA", "SSLPORT", "INTEGER", null, "NOT NULL DEFAULT 7443", true);
				AMLog.debug("AMServicePackFixes17 :: addColumnInRUMTables() :: Columns added successfully to AM_RUMAGENTDATA");
				DBUtil.insertIntoGlobalConfig("am.rum.sslport.column.added", "true");
			}

		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addColumnInRUMTables() :: Exception while adding columns :: " + e.getMessage());
			e.printStackTrace();
		}
    }

  /**
   * Migrates polling status for Oracle blocked sessions metrics based on existing lock and wait configurations.
   *
   * Rules:
   * If LOCKANDWAITS or OraclePDBLockAndWaits is polling disabled, BLOCKEDSESSIONS is disabled as well.
   * If LOCKANDWAITS or OraclePDBLockAndWaits is custom polled, BLOCKEDSESSIONS gets the same poll frequency.
   * Remaining BLOCKEDSESSIONS entries are updated with polling status 0.
   */
	public void updateOracleMonitorBlockedSessionsInPerfPolling() {
		final String key = "am.oracle.blockedsessions.update";

		ResultSet rs = null;

		Vector<String> customPollingOrclResIds = new Vector<String>();
		Vector<String> customPollingPDBResIds = new Vector<String>();
		Vector<String> pollingDisabledOrclResIds = new Vector<String>();
		Vector<String> pollingDisabledPDBResIds = new Vector<String>();
		Vector<String> blockedSessionsOrclResIds = new Vector<String>();
		Vector<String> blockedSessionsPDBResIds = new Vector<String>();

		Map<Integer, Integer> customPollingOrclResIdsVsFreq = new HashMap<Integer, Integer>();
		Map<Integer, Integer> customPollingPDBResIdsVsFreq = new HashMap<Integer, Integer>();
		
		String query = "SELECT md.RESOURCEID,md.COMPONENTNAME,md.STATUS,md.POLL_FREQUENCY,mo.TYPE FROM AM_MONITOR_DISABLECOLLECTION md JOIN AM_MANAGEDOBJECT mo ON md.RESOURCEID = mo.RESOURCEID " +
		"WHERE  md.COMPONENTNAME IN ('LOCKANDWAITS', 'OraclePDBLockAndWaits','BLOCKEDSESSIONS') AND MO.TYPE IN('ORACLE-DB-server','OraclePDB','ORACLE-DB-server-TEMPLATE','OraclePDB-TEMPLATE')";
		try{

			// This runs only on servers other than the admin server, and only once per flag.
			if(!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key)){
				rs = AMConnectionPool.executeQueryStmt(query);
				
				while(rs.next()) {
					int resourceID = rs.getInt("RESOURCEID");
					String componentName = rs.getString("COMPONENTNAME");
					// A STATUS of true is treated as custom polling with its own frequency. A
					// STATUS of false is treated as polling disabled.
					boolean status = rs.getBoolean("STATUS");
					int pollFrequency = rs.getInt("POLL_FREQUENCY");
					String type = rs.getString("TYPE");

					switch(type){
						case "ORACLE-DB-server":
						case "ORACLE-DB-server-TEMPLATE":
							if(componentName.equalsIgnoreCase("BLOCKEDSESSIONS")){
								blockedSessionsOrclResIds.add(String.valueOf(resourceID));
							} else if(status){
								customPollingOrclResIds.add(String.valueOf(resourceID));
								customPollingOrclResIdsVsFreq.put(resourceID, pollFrequency);
							} else{
								pollingDisabledOrclResIds.add(String.valueOf(resourceID));
							}
						break;
						case "OraclePDB":
						case "OraclePDB-TEMPLATE":
							if(componentName.equalsIgnoreCase("BLOCKEDSESSIONS")){
								blockedSessionsPDBResIds.add(String.valueOf(resourceID));
							} else if(status){
								customPollingPDBResIds.add(String.valueOf(resourceID));
								customPollingPDBResIdsVsFreq.put(resourceID, pollFrequency);
							} else{
								pollingDisabledPDBResIds.add(String.valueOf(resourceID));
							}
						break;
					}

				}

				// BLOCKEDSESSIONS rows whose resource also has a customised lock component are
				// removed here. Those resources receive the lock component's setting instead of
				// status 0.
				blockedSessionsOrclResIds.removeAll(customPollingOrclResIds);
				blockedSessionsOrclResIds.removeAll(pollingDisabledOrclResIds);

				blockedSessionsPDBResIds.removeAll(customPollingPDBResIds);
				blockedSessionsPDBResIds.removeAll(pollingDisabledPDBResIds);

				// A status of -1 disables BLOCKEDSESSIONS for resources whose lock component is
				// disabled.
				DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(pollingDisabledOrclResIds), -1, "ORACLE-DB-server");
				DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(pollingDisabledPDBResIds), -1, "OraclePDB");
				
				// Remaining BLOCKEDSESSIONS rows with no customised lock component are reset to
				// status 0.
				DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(blockedSessionsOrclResIds), 0, "ORACLE-DB-server");
				DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(blockedSessionsPDBResIds), 0, "OraclePDB");

				processPollingFrequencies(customPollingOrclResIdsVsFreq, "ORACLE-DB-server");
				processPollingFrequencies(customPollingPDBResIdsVsFreq, "ORACLEPDB");
				
				// The flag is stored only after all bulk updates finish. An exception leaves it
				// unset, so the migration repeats on the next start.
				DBUtil.checkAndInsertGlobalConfigValue(key, "true");
			}

		} catch(Exception e){
			e.printStackTrace();
		} finally{
			AMConnectionPool.closeStatement(rs);
		}

	}

	/**
	 * Resources are grouped by frequency so that each distinct frequency needs only one bulk
	 * update. For example, {10:5, 11:5, 12:15} leads to two calls: 5 with [10,11] and 15 with
	 * [12].
	 */
	private void processPollingFrequencies(Map<Integer, Integer> pollingMap, String serverType) {
        Map<Integer, List<String>> frequencyGroups = new HashMap<>();

        // Group resource IDs by polling frequency
        for (Map.Entry<Integer, Integer> entry : pollingMap.entrySet()) {
            Integer resourceID = entry.getKey();
            Integer frequency = entry.getValue();

            frequencyGroups
                .computeIfAbsent(frequency, k -> new ArrayList<>())
                .add(String.valueOf(resourceID));
        }

        // Update polling status for each frequency group
        for (Map.Entry<Integer, List<String>> entry : frequencyGroups.entrySet()) {
            Integer frequency = entry.getKey();
            List<String> resourceIDs = entry.getValue();

            DifferentialPollingUtil.bulkUpdatePollingStatus("BLOCKEDSESSIONS", new ArrayList(resourceIDs), frequency, serverType);
        }
    }
	
	
	/**
	 * Add columns in AM_TABLE_CONSECUTIVE_POLLSDATA
	 */

	private void addColumnInConsecutiveTable() {
		try {
			// No fresh-start shortcut is used here, so the column is also added on new installs
			// the first time this runs.
			if(!DBUtil.hasGlobalConfigValue("am.conf.table.consecutive.delete.column.added")) {
				// Existing rows get DELETE_STATUS 1 through the NOT NULL default.
				DBUtil.addColumn("AM_TABLE_CONSECUTIVE_POLLSDATA", "DELETE_STATUS", "INTEGER", "", "NOT NULL DEFAULT 1");
				AMLog.debug("AMServicePackFixes17 :: addColumnInConsecutiveTable() :: Columns added successfully to AM_TABLE_CONSECUTIVE_POLLSDATA");
                DBUtil.insertIntoGlobalConfig("am.conf.table.consecutive.delete.column.added", "true");
            }
		} catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addColumnInConsecutiveTable() :: Exception while adding columns :: " + e.getMessage());
			e.printStackTrace();
		}
		
	}


/*
 * This class is used for migrating the existing Applications database values and shipping fixes/db migrations.<br>
 * Each migration is guarded by a global config key so that it runs only once for a database.
 */

	//It is used to migrate the RETAIN attribute of the IBM websphere MQ monitor from the AM_Serverconfig to the AM_TABLE_CONSECUTIVE_POLLSDATA table
	public void migrateIBMWebsphereMQRetainRow() 
	{
		try 
		{
			// This needs the DELETE_STATUS column marker to be set first. Without it the method
			// does nothing, and it retries on a later run once the marker exists.
			if (!DBUtil.hasGlobalConfigValue("am.conf.WebsphereMQ.consecutive.migrate") && (DBUtil.hasGlobalConfigValue("am.conf.table.consecutive.delete.column.added"))) {
				String baseid = Constants.getTypeId("WebsphereMQ");

				String mqRows = DBUtil.getServerConfigValue("am.mqdelrow.enabled");

				if(SecurityUtil.isValid(mqRows)) {
					// Only the exact trimmed value "true" maps to 1. Any other valid value maps to
					// 0. The type ID goes through parseLong before it is joined into the SQL.
					String query = "UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET DELETE_STATUS = "+(("true".equals(mqRows.trim())) ? "1" :  "0")+" WHERE RESOURCEID = " + AMSecurityUtil.parseLong(baseid);
					AMConnectionPool.executeUpdateStmt(query);
					DBUtil.deleteServerConfigValue("am.mqdelrow.enabled");
					AMLog.debug("AMServicePackFixes17 :: migrateIBMWebsphereMQRetainRow() :: Update Query for migration:: " + query + "Key value (am.mqdelrow.enabled) migrated successfully to AM_TABLE_CONSECUTIVE_POLLSDATA and has been removed from AM_ServerConfig. The key value is:: " + mqRows);
				}
				// The done key is written even when the server config value is absent, so this
				// check is not repeated.
				DBUtil.insertIntoGlobalConfig("am.conf.WebsphereMQ.consecutive.migrate", "true");
			}
		} 
		catch (Exception e) 
		{
			AMLog.debug("AMServicePackFixes17 :: migrateIBMWebsphereMQRetainRow() :: Exception while migrating the key to AM_TABLE_CONSECUTIVE_POLLSDATA :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// On a fresh start, repeat availability actions are enabled directly.<BR>
	// Otherwise the actions mapped to availability attributes with critical severity are inserted <BR>
	// into AM_ATTRIBUTEACTIONSTATUS with the triggered count as 0, and the repeat keys are then set.<BR>
	public void migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus()
	{
		// The admin server is skipped in both cases, so neither key is written there.
		if(EnterpriseUtil.isAdminServer()) {
			return;
		}
		// A fresh start has no existing mappings to copy. Repeat actions are turned on and the
		// migration is marked done, so the branch below never runs later.
		if(NmsUtil.isFreshStart())
		{
			try {
				DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.actions", "true");
				DBUtil.insertIntoGlobalConfig("repeat.availability.action.migrated", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes17 :: migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus :: Exeption while inserting meam.repeat.availability.actions key in am_globalconfig :: "+e.getMessage());
				e.printStackTrace();
			}
			return;
		}
		else
		{
		  // If an exception occurs, the migrated key is not written and the inserts run again on
		  // the next start. Rows already inserted could then be duplicated.
		  if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("repeat.availability.action.migrated"))
		  {
			PreparedStatement ps = null;
			ResultSet rs  = null;
			// TYPE 1 and SEVERITY 1 pick out availability attributes with critical severity. The
			// mapper ID is stored as the RESOURCEID of the status row.
			String selectAvailabilityAttributeActionQuery = "SELECT DISTINCT AM_ATTRIBUTEACTIONMAPPER.ID, AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, AM_ATTRIBUTEACTIONMAPPER.SEVERITY FROM AM_ATTRIBUTEACTIONMAPPER JOIN AM_ATTRIBUTES ON AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE = AM_ATTRIBUTES.ATTRIBUTEID WHERE AM_ATTRIBUTES.TYPE = 1 AND AM_ATTRIBUTEACTIONMAPPER.SEVERITY = 1;";
			try{
			   rs = AMConnectionPool.executeQueryStmt(selectAvailabilityAttributeActionQuery);
			   ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (?,?,?,?)");
			   int count = 0;
			   while(rs.next())
			   {
			       ps.setLong(1, rs.getLong("ID"));
			       ps.setLong(2,rs.getLong("ATTRIBUTE"));
			       ps.setLong(3,rs.getLong("SEVERITY"));
			       ps.setLong(4,0L);
			       ps.addBatch();
			       count++;
			       // Rows are flushed every 2000 inserts. The check after the loop sends the
			       // remainder. When the count is zero, or an exact multiple of 2000, no extra
			       // batch runs.
			       if(count % 2000 == 0){
			               AMConnectionPool.executeBatch(ps);
			       }
			   }
			   if(count%2000 != 0)
			  	 AMConnectionPool.executeBatch(ps);
			   // The repeat count becomes -1 when repeat actions were already enabled before this
			   // migration, and 1 otherwise. It must be read before line 99 forces the flag to
			   // true.
			   DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.action.count", (DBUtil.getGlobalConfigValueAsBooleanFromDB("meam.repeat.availability.actions") ? "-1" : "1"));
			   DBUtil.insertIntoGlobalConfig("repeat.availability.action.migrated", "true");
			   DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.actions", "true");
			}
			catch(Exception e){
			   AMLog.debug("AMServicePackFixes17 :: migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus :: Exeption while inserting rows in am_attributeactionstatus :: "+e.getMessage());
			   e.printStackTrace();
			}
			finally{
			  AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}
		   }
	   }
	}
	private void addColumnInMsSQLMemoryDetailsTable(String columnName) {
		String key = "am.mssql.cpuutilization.metric";
		// The guard key is shared by every call, so only the first call adds a column. The column
		// added is always CPUUTILIZATION; the argument is only logged.
		if(!DBUtil.hasGlobalConfigValue(key)) {	
			DBUtil.addColumn("AM_MSSQLMEMORYDETAILS","CPUUTILIZATION","INTEGER",null,"DEFAULT NULL");
			AMLog.debug("AMServicePackFixes17: Column name "+columnName+" is created in AM_MSSQLMEMORYDETAILS table.");
			DBUtil.checkAndInsertGlobalConfigValue(key, "true");
		}
	}
	
	
	public void addEntriesForNewMetricsAddedInSun() {
		try {
			
			if( !DBUtil.hasGlobalConfigValue("am.server.sun.new.metrics.added")) {
				
				AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: started");
				
				String resourceType = "Sun Solaris";
				Properties dcComponentVsStatus = new Properties();
				Properties dcComponentPropsVsIds = new Properties();
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"DiskErrors","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"DiskErrors",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"NetworkInterface","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"NetworkInterface",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"IPAddress","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"IPAddress",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"IPMPGroup","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"IPMPGroup",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"Multipath","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"Multipath",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"HBAPort","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"HBAPort",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"Zpool","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"Zpool",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"ServiceFault","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"ServiceFault",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"SystemFault","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"SystemFault",false,dcComponentVsStatus,dcComponentPropsVsIds);

				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"Hardware","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"Hardware",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				// The differential-polling update is skipped when neither map gained entries from
				// the calls above.
				if (!dcComponentVsStatus.isEmpty() || !dcComponentPropsVsIds.isEmpty()) {
					DifferentialPollingUtil.updateDCComponentForType(resourceType, dcComponentVsStatus, dcComponentPropsVsIds);
				}
				
				// Every setting below is stored against the monitor type template ID of Sun
				// Solaris.
				long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_NetworkInterface_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_DiskErrors_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_IPAddress_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_IPMPGroup_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_Multipath_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_HBAPort_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_Zpool_Removed", "true");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "DiskErrors_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "DiskErrors_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "DiskErrors_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "NetworkInterface_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "NetworkInterface_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "NetworkInterface_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPAddress_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPAddress_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPAddress_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPMPGroup_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPMPGroup_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPMPGroup_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Multipath_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Multipath_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Multipath_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "HBAPort_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "HBAPort_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "HBAPort_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Zpool_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Zpool_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Zpool_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ServiceFault_Ignore", "");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "SystemFault_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Temperature", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Fan", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Voltage", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Leds", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Current", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Chassis", "true");
				
				AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: completed");
				
				// The done key is written only after every insert succeeds. A failure partway
				// through repeats all the steps on the next run.
				DBUtil.insertOrUpdateGlobalConfigValue("am.server.sun.new.metrics.added", "true");
				
			}
			
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: Added new entries in GloalDcTable and MonitorDC table");
			e.printStackTrace();
		}
		
	}
	
	public void alterDiskTableToSupportDiskType(){
		if(!DBUtil.hasGlobalConfigValue("am.server.sun.disk.type.column.updated")){
			try {
				// The DISKTYPE column is added to HostDiskUtilDataCollected once, guarded by its
				// own global config key.
				DBUtil.addColumn("HostDiskUtilDataCollected", "DISKTYPE", "VARCHAR(100)", "", "", true);
				DBUtil.insertIntoGlobalConfig("am.server.sun.disk.type.column.updated", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes16 :: alterDiskTableToSupportDiskType. Exception occured :: "+e.getMessage());
				e.printStackTrace();
				}
		}
	}
	/**
	 * Moves ticket-type action profiles (TYPE 6, 17, 19) on the admin server to IDs of at least
	 * 10000 and rewrites every table that refers to them. It runs only when the admin server has
	 * not already recorded "am.admin.ticket.action.migration".
	 */
	public void idMigrationforTicketActionsCreatedinAdmin() {
	     Statement ps = null;
	     try{
	    	if(EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue("am.admin.ticket.action.migration")) {
		        // IDs are read in descending order, so the highest old ID receives the first new
		        // value.
		        String query = "SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE IN (6,17,19) ORDER BY ID DESC";
		        ResultSet rs = null;
	            ResultSet rs1 = null;
		        // A single Statement gathers every DDL and DML command, and they are sent together
		        // in one executeBatch.
		        ps = AMConnectionPool.getConnection().createStatement();
		        try{
		            rs = AMConnectionPool.executeQueryStmt(query);
			        rs1 = AMConnectionPool.executeQueryStmt("SELECT CONSTRAINT_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME='TicketProfileRequesterMapping' AND CONSTRAINT_TYPE = 'FOREIGN KEY'");
			        int newMax = -1;
			        // The PostgreSQL constraint name is fixed here. Other databases use the first
			        // foreign-key name found in INFORMATION_SCHEMA. If none is found, nothing is
			        // dropped, yet the key is still added at the end.
			        if(DBQueryUtil.isPgsql()){
			        	ps.addBatch("ALTER TABLE TicketProfileRequesterMapping DROP CONSTRAINT ticketprofilerequestermapping_profileid_fkey ");
			        }
			        else if (rs1.next()) {
		                String utMapTableConstraint = rs1.getString("CONSTRAINT_NAME");
		                ps.addBatch("ALTER TABLE TicketProfileRequesterMapping DROP CONSTRAINT " + utMapTableConstraint);
		            }
		            while(rs.next()) {
		                int oldId = rs.getInt("ID");
		                
		                // The first row takes the next incremented ID, raised to at least 10000.
		                // Each later row adds one. For example, a next ID of 42 with three rows
		                // gives 10000, 10001 and 10002.
		                if (newMax == -1) {
		                    newMax = DBQueryUtil.getIncrementedID("ID", "AM_ACTIONPROFILE");
		                    if (newMax < 10000) {
		                        newMax = 10000;
		                    }
		                } else {
		                    newMax++;
		                }
		                // These eight updates must stay together for each ID. Leaving any of them
		                // out would leave rows pointing at the old ID.
		                ps.addBatch("UPDATE AM_ACTIONPROFILE SET ID ="+newMax + " WHERE ID =" + oldId);
		                ps.addBatch("UPDATE AM_SDESK_TICKET_DETAILS SET ID ="+newMax + " WHERE ID =" + oldId);
		                ps.addBatch("UPDATE AM_EMAILACTION SET ID ="+newMax + " WHERE ID =" + oldId);
		                ps.addBatch("UPDATE AM_PredefinedAction SET ACTIONID ="+newMax + " WHERE ACTIONID =" + oldId);
		                ps.addBatch("UPDATE AM_ATTRIBUTEACTIONMAPPER SET ACTIONID ="+newMax + " WHERE ACTIONID =" + oldId);
		                ps.addBatch("UPDATE AM_ACTION_BUSINESSHOURMAPPER SET ACTIONID ="+newMax + " WHERE ACTIONID =" + oldId);
		                ps.addBatch("UPDATE SDP_WORKORDERID SET ACTIONID ="+newMax + " WHERE ACTIONID =" + oldId);
		                ps.addBatch("UPDATE TicketProfileRequesterMapping SET PROFILEID ="+newMax + " WHERE PROFILEID =" + oldId);
		            }
		            // The foreign key is re-added after all PROFILEID rewrites. It comes back with
		            // ON DELETE CASCADE whatever rule the dropped constraint had.
		            ps.addBatch("ALTER TABLE TicketProfileRequesterMapping ADD FOREIGN KEY(PROFILEID) REFERENCES AM_ACTIONPROFILE(ID) ON DELETE CASCADE");
		        } catch(Exception ex) {
		        	ex.printStackTrace();
		        } finally {
		        	AMConnectionPool.closeResultSet(rs);
		            AMConnectionPool.closeStatement(rs1);
		        }
		        DBUtil.insertIntoGlobalConfig("am.admin.ticket.action.migration", "true");
		        // The completion key is written before the batch runs. If executeBatch fails, the
		        // migration is still marked done and will not be retried. If the inner select
		        // failed, only the collected statements run, and the foreign key may still be
		        // re-added.
		        ps.executeBatch();
	    	}
	     } catch (Exception e) {
	    	 AMLog.debug("AMServicePackFixes17 :: idMigrationforTicketActionsCreatedinAdmin() :: Exception occurred while updating the Ticket Action ID in the Admin server. Error Message: "+e.getMessage());
	    	 e.printStackTrace(); 
	     } finally {
	    	 AMConnectionPool.closeStatement(ps);
	     }
	}
	
	/**
	 * Applies only to plugin installs. It gives the PluginAdmin and PluginDelAdmin roles the
	 * monitor write scope once. Because the inserts are not guarded individually, a failure after
	 * the first insert would repeat it on retry.
	 */
	private void insertUserScopeForMonitorWriteOperation() {
		try {
			if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.user.scope.monitor.write")) {
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Monitors.WRITE')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Monitors.WRITE')");
				DBUtil.insertIntoGlobalConfig("am.user.scope.monitor.write", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertUserScopeForMonitorWriteOperation() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}


    private static void updateFloatAttributeTypeForAPICustomAttributes() {
		try {
			// On a fresh install there is nothing to migrate, so only the completion key is
			// written; on upgrades the update runs once and the key stops it from running again.
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("am.web.customAttribute.float.update", "true");
			} else if(!DBUtil.hasGlobalConfigValue("am.web.customAttribute.float.update")){
				// Only attributes of the three API monitor types that have TYPE 4 and a mapper row
				// are changed to TYPE 7.
				String updateQuery = "UPDATE AM_ATTRIBUTES set TYPE=7 where ATTRIBUTEID in (SELECT AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_ATTRIBUTES where AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.RESOURCETYPE IN ('RESTAPIMonitor', 'RESTAPISequence_REST API Step_ROW', 'Web_Service_Operation') and AM_ATTRIBUTES.TYPE=4)";
				AMConnectionPool.executeUpdateStmt(updateQuery);
				DBUtil.insertIntoGlobalConfig("am.web.customAttribute.float.update", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateFloatAttributeTypeForAPICustomAttributes() :: Exception occurred while updating the attribute type for API custom attributes. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		
	}

    /**
     * Inserts an AM_IBMI_ARGS entry for each IBMi server that already exists when upgrading.
     */
    public void ibmiSSLSupportMigration() {
    	// The admin server does no IBMi migration and writes no completion key.
    	if (EnterpriseUtil.isAdminServer()) {
    		return;
    	}
        if (NmsUtil.isFreshStart()) {
            try {
                DBUtil.insertIntoGlobalConfig("am.ibmi.ssl.migration.completed", "true");
            }
            catch(Exception e) {
                AMLog.debug("AMServicePackFixes17 :: ibmiSSLSupportMigration :: Exception while inserting am.ibmi.ssl.migration.completed key in am_globalconfig :: " + e.getMessage());
                e.printStackTrace();
            }
        }
    	else if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ibmi.ssl.migration.completed")) {
            // Each existing IBMi resource gets one row with 0 as its second value; DISTINCT keeps
            // a resource from being added twice by this query.
            String ibmiMigrateQuery = "INSERT INTO AM_IBMI_ARGS SELECT DISTINCT(RESOURCEID),0 FROM AM_ManagedObject WHERE TYPE='AS400/iSeries'";
            try {
                AMConnectionPool.executeUpdateStmt(ibmiMigrateQuery);
                // The key is written only after the insert succeeds, so a failed insert is retried
                // on the next start.
                DBUtil.insertIntoGlobalConfig("am.ibmi.ssl.migration.completed", "true");
            }
            catch(Exception e) {
                AMLog.debug("AMServicePackFixes17 :: ibmiSSLSupportMigration :: Exception while IBMi SSL migration :: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Updating the existing IBMi entries from attribute 711 to the server disk utilisation attribute 2870
     */
    public void insertEntriesForIBMIServerDiskUtilisationAttribute() {
        AMLog.debug("AMServicePackFixes17 :: Getting into insertEntriesForIBMIServerDiskUtilisationAttribute()");
        if (NmsUtil.isFreshStart()) {
            DBUtil.checkAndInsertGlobalConfigValue("am.ibmi.existing.disk.attribute.update", "true");
        } else if (!DBUtil.hasGlobalConfigValue("am.ibmi.existing.disk.attribute.update")) {
            List<Long> ibmiResourceIdList = getIbmiServersList();
            AMLog.debug("Already existing IBMi resourcelist => "+ ibmiResourceIdList);
            List<String> updateQueriesList = new ArrayList<>();
            // With no IBMi servers nothing runs and the completion key is not written, so this
            // check repeats on every later start until an IBMi server exists.
            if (ibmiResourceIdList.size() > 0) {
                String resIds = ibmiResourceIdList.toString();
                // List.toString gives "[1, 2, 3]"; stripping the brackets and the space after each
                // comma yields "1,2,3" for the IN clauses below.
                resIds = resIds.substring(1, resIds.length() - 1).replaceAll(", ", ",");
                try {
                    // This is an insert rather than an update, so running it twice for the same
                    // resources would add duplicate AM_RCAMAPPER rows; the global config key is
                    // what keeps it to one run.
                    String amRcaMapperInsertQuery = "insert into AM_RCAMAPPER select RESOURCEID,2702,RESOURCEID,2870 from AM_ManagedObject where RESOURCEID in (" + resIds + ")";
                    String amAttributeThresholdMapperUpdateQuery = "update AM_ATTRIBUTETHRESHOLDMAPPER set ATTRIBUTE=2870 where ID in (" + resIds + ") and ATTRIBUTE=711";
                    String amConsecutivePollsDataUpdateQuery = "update AM_CONSECUTIVE_POLLSDATA set ATTRIBUTEID=2870 where RESOURCEID in (" + resIds + ") and ATTRIBUTEID=711";
                    String amAnomalyResourceAttributeMapperUpdateQuery = "update AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER set ATTRIBUTEID=2870 where RESOURCEID in (" + resIds + ") and ATTRIBUTEID=711";
                    String amAnomalyThresholdMapperUpdateQuery = "update AM_ANOMALYTHRESHOLDMAPPER set ATTRIBUTEID=2870 where ID in (" + resIds + ") and ATTRIBUTEID=711";
                    String amAttributeActionMapperUpdateQuery = "update AM_ATTRIBUTEACTIONMAPPER set ATTRIBUTE=2870 where ID in (" + resIds + ") and ATTRIBUTE=711";
                    String amAttributeActionStatusUpdateQuery = "update AM_ATTRIBUTEACTIONSTATUS set ATTRIBUTEID=2870 where RESOURCEID in (" + resIds + ") and ATTRIBUTEID=711";
                    // These four tables are updated only when this is not the admin server; the
                    // remaining three below are updated on every server type.
                    if (!EnterpriseUtil.isAdminServer()) {
                        updateQueriesList.add(amRcaMapperInsertQuery);
                        updateQueriesList.add(amConsecutivePollsDataUpdateQuery);
                        updateQueriesList.add(amAnomalyThresholdMapperUpdateQuery);
                        updateQueriesList.add(amAttributeActionStatusUpdateQuery);
                    }
                    updateQueriesList.add(amAttributeThresholdMapperUpdateQuery);
                    updateQueriesList.add(amAnomalyResourceAttributeMapperUpdateQuery);
                    updateQueriesList.add(amAttributeActionMapperUpdateQuery);
                    for (Long i : ibmiResourceIdList) {
                        // Event and Alert rows are rewritten per resource because ENTITY embeds
                        // the resource id, e.g. resource 10000005 becomes ENTITY '10000005_2870'
                        // with CATEGORY '2870'.
                        String newEntity = i + "_2870";
                        String eventUpdateQuery = "UPDATE Event SET CATEGORY='2870', ENTITY='" + newEntity + "' WHERE SOURCE=" + i + " AND CATEGORY='711'";
                        String alertUpdateQuery = "UPDATE Alert SET CATEGORY='2870', ENTITY='" + newEntity + "' WHERE SOURCE=" + i + " AND CATEGORY='711'";
                        updateQueriesList.add(eventUpdateQuery);
                        updateQueriesList.add(alertUpdateQuery);
                    }
                    // All queries run as one batch and the completion key is written only after it
                    // succeeds, so a failed batch leaves the key absent and the whole migration is
                    // retried on the next start.
                    AMBatchStmtExecutor.executeBatch(updateQueriesList);
                    DBUtil.insertIntoGlobalConfig("am.ibmi.existing.disk.attribute.update", "true");
                } catch (Exception e) {
                	AMLog.debug("AMServicePackFixes17 :: insertEntriesForIBMIServerDiskUtilisationAttribute() :: Exception occured while updating entries for existing IBMi monitors");
                }
            }
        }
    }

    /**
     * Get the IBMi-server resource_id list
     * @return the resource ids of the IBMi servers
     */
    private List<Long> getIbmiServersList () {
        List<Long> monitorList = new ArrayList<>();
        PreparedStatement ibmiServerAddedQueryStmt = null;
        ResultSet ibmiServerAddedQueryRs = null;
        try {
            String ibmiServerAddedQuery = "select RESOURCEID from AM_ManagedObject where TYPE='AS400/iSeries'";
            ibmiServerAddedQueryStmt = AMConnectionPool.getPreparedStatement(ibmiServerAddedQuery);
            ibmiServerAddedQueryRs = ibmiServerAddedQueryStmt.executeQuery();
            while (ibmiServerAddedQueryRs.next()) {
                monitorList.add(ibmiServerAddedQueryRs.getLong("resourceid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSetandPrepStmt(ibmiServerAddedQueryRs, ibmiServerAddedQueryStmt);
        }
        return monitorList;
    }
    
    private void restrictRCEinExecuteProgram() {
    	try {
    		// The value is set only once: fresh installs get "false" and upgraded installs get
    		// "true", and an existing value is never changed here.
    		if (!DBUtil.hasGlobalConfigValue("allowSharedDriveAccess")) {
    			if (NmsUtil.isFreshStart()) {
    				DBUtil.insertIntoGlobalConfig("allowSharedDriveAccess", "false");
    			} else {
    				DBUtil.insertIntoGlobalConfig("allowSharedDriveAccess", "true");
    			}
    		}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: restrictRCEinExecuteProgram() :: Exception occurred while inserting globalconfig key for Execute program action. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
    }
    
    private void insertUnifiedMoServerSyncKey() {
    	try {
    		// The key is added only on plugin installs and only when it is missing, so a value
    		// already set is kept.
    		if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.unifiedmo.sync.server")) {
    			DBUtil.insertIntoGlobalConfig("am.unifiedmo.sync.server", "false");
    		}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertUnifiedMoServerSyncKey :: Exception : "+e.getMessage());
			e.printStackTrace();
		}
    }
    
	/*
	 * Inserting the User scope mapping for the Site24x7 server.
     */
	private static void insertUserScopeForSite24x7() {
		try {
			// Both role scope rows are inserted before the marker key, so if an insert fails the
			// key is not set and the inserts are tried again on the next start.
			if(!DBUtil.hasGlobalConfigValue("am.user.scope.site24x7.framework")) {
				
				DBUtil.insertIntoGlobalConfig("am.site24x7.user.token.view.enabled","false");
				//User Scope for site24x7 server
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('Site24x7Admin', 'AppManager.MonitorGroups.READ')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('Site24x7Admin', 'AppManager.Monitors.READ')");
				
				DBUtil.insertIntoGlobalConfig("am.user.scope.site24x7.framework", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertUserScopeForSite24x7() :: Exception occurred while inserting user scope mapping for Site24x7 Service. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	  /**
     * Add column DISCOVERY to AM_TEMPLATE_PROCESS_DEFINITION for process template
     */
    private void addProcessTemplateDiscoveryColumn() {

        // The column is added once; the key is set only after addColumn succeeds.
        if (DBUtil.hasGlobalConfigValue("am.process.template.discovery.changes")) {
            return;
        }

        ResultSet rs = null;
        try {
            DBUtil.addColumn("AM_TEMPLATE_PROCESS_DEFINITION", "DISCOVERY", "INTEGER",null, "DEFAULT 0 NOT NULL", true);
            DBUtil.insertIntoGlobalConfig("am.process.template.discovery.changes", "true");
            AMLog.debug("AMServicePackFixes17 :: addProcessTemplateDiscoveryColumn() :: Column creation successful");
        }
        catch(Exception e1) {
            AMLog.debug("AMServicePackFixes17 :: addProcessTemplateDiscoveryColumn() :: Column creation failed in AM_TEMPLATE_PROCESS_DEFINITION ::  MSG: " + e1.getMessage());
            e1.printStackTrace();
            return;
        }
        finally {
            // rs is never assigned, so this closes a null result set.
            AMConnectionPool.closeResultSet(rs);
        }

    }
    
    /**
	 * This will unescape the XML characters in the custom field data.
	 */
	private void handleCustomFieldEncodeIssue() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("am.customfields.dataencode.handled", "true");
				return;
			}
			if (!DBUtil.getGlobalConfigValueasBoolean("am.customfields.dataencode.handled")) {
				// Each unescape step catches its own exceptions, so the completion key below is
				// written even if one of them fails part way.
				unescapeXMLCharactersInCFMetaData();
				unescapeXMLCharactersInCFTemplateData();
				unescapeXMLCharactersInCFTextData();
				if(EnterpriseUtil.isManagedServer())
				{
					// On a managed server a delete for the text data in the range strictly between
					// the start and end resource ids is queued to a file rather than run here.
					int startID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
					int endID = EnterpriseUtil.getDistributedEndResourceId();
					String deleteQuery = "DELETE FROM AM_MYFIELDS_TEXTDATA WHERE AM_MYFIELDS_TEXTDATA.RELATIONID > " + startID + " AND AM_MYFIELDS_TEXTDATA.RELATIONID < " + endID;
					EnterpriseUtil.addUpdateQueryToFile(deleteQuery);
				}
				DBUtil.insertIntoGlobalConfig("am.customfields.dataencode.handled", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * This will Unescape the meta data in AM_MYFIELDS_METADATA table.
	 */
	private static void unescapeXMLCharactersInCFMetaData() {
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean execute = false;
		try {
			// The fields with these ids are left out and keep their stored text.
			String query = "SELECT FIELDID, DISPLAYNAME, DESCRIPTION FROM AM_MYFIELDS_METADATA WHERE FIELDID NOT IN (221,222,223,224,225,226,227)";
			rs = AMConnectionPool.executeQueryStmt(query);
			
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_METADATA SET DISPLAYNAME = ?, DESCRIPTION = ? WHERE FIELDID = ?");

			int i = 0;
			//Unescaping each row and executing the updates in batches of 1000
			while(rs.next()) {
				execute = true;
				String displayname = rs.getString(2);
				// A row that fails to unescape is still written back, holding the value as read.
				try{
					displayname = unescapeXMLCharacters(displayname);
				}catch (Exception e) {
					e.printStackTrace();
				}
					
				String description = rs.getString(3);
				try{
					description = unescapeXMLCharacters(description);
				}catch (Exception e) {
					e.printStackTrace();
				}	

				ps.setString(1, displayname);
				ps.setString(2, description);
				ps.setLong(3, rs.getLong(1));
				ps.addBatch();
				i++;
				// i is incremented before this test, so it is never 0 here; the batch is flushed
				// after every 1000 rows, e.g. after rows 1000 and 2000 of 2500, and the last 500
				// rows go through the flush after the loop.
				if(i != 0 && i%1000 == 0) {
					int result[] = AMConnectionPool.executeBatch(ps);
					AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : UPDATE AM_MYFIELDS_METADATA : No. of rows affected :" + result);
					ps.clearBatch();
					// Cleared so the final flush runs only when rows were added after the last
					// full batch; with exactly 2000 rows no empty batch is sent.
					execute = false;
				}
			}
			
			if(execute) {
				int result[] = AMConnectionPool.executeBatch(ps);
				AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : UPDATE AM_MYFIELDS_METADATA : No. of rows affected :" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFMetaData : Unknown Exception has occurred while unescaping MetaData : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	
	/**
	 * This will Unescape the TEXT data field alone.
	 */
	private static void unescapeXMLCharactersInCFTextData() {

		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		boolean execute = false;
		try {
			String datatype = MyFieldUtil.getDataTypeForTextFields();
			int startID = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
			String query1 = "";
			String query2 = "";
			AMLog.debug("AMServicePack : Start Resource ID of a server is : " +startID);
			//PII values are stored encoded, so they are decoded on read and encoded again on write
			if(EnterpriseUtil.isAdminServer()) {
				// PII values are read through the decode expression and written back through the
				// encode expression in ps1, so they stay encoded under Constants.ENCODEKEY.
				query1 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, "+DBQueryUtil.decodeToString("AM_MYFIELDS_TEXTDATA.VALUE",datatype)+" FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true' AND AM_MYFIELDS_TEXTDATA.RELATIONID < "+startID;
				query2 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.VALUE FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'false' AND AM_MYFIELDS_TEXTDATA.RELATIONID < "+startID;
			}
			else {
				query1 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, "+DBQueryUtil.decodeToString("AM_MYFIELDS_TEXTDATA.VALUE",datatype)+" FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true'";
				query2 = "SELECT AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.VALUE FROM AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA WHERE AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'false'";
			}
			// Both statements are prepared before either query is read, so a failure here skips
			// all text data.
			ps1 = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_TEXTDATA SET VALUE = "+DBQueryUtil.encode("?", Constants.ENCODEKEY, null, false, datatype)+" WHERE RELATIONID = ?");
			ps2 = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_TEXTDATA SET VALUE = ? WHERE RELATIONID = ?");
			

			rs1 = AMConnectionPool.executeQueryStmt(query1);
			int i = 0;
			//Unescaping each PII row and executing the updates in batches of 1000
			while(rs1.next()) {
				execute = true;
				String value = rs1.getString(2);
				// Unlike the metadata step, a failure here ends the whole method, and rows already
				// sent in full batches stay updated.
				value = unescapeXMLCharacters(value);
				DBQueryUtil.setNString(ps1,1,value);
				ps1.setLong(2, rs1.getLong(1));
				ps1.addBatch();
				i++;
				if(i != 0 && i%1000 == 0) {
					int result[] = ps1.executeBatch();
					ps1.clearBatch();
					execute = false;
					AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :" + result);
				}
			}
			
			if(execute) {
				int result[] = ps1.executeBatch();
				execute = false;
				AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :" + result);
			}
			
			// Non-PII rows are read and written as plain values through ps2; i is reset so
			// batching restarts at 1000 for this pass.
			rs2 = AMConnectionPool.executeQueryStmt(query2);
			i = 0;
			//Unescaping each non-PII row and executing the updates in batches of 1000
			while(rs2.next()) {
				execute = true;
				String value = rs2.getString(2);
				value = unescapeXMLCharacters(value);
				DBQueryUtil.setNString(ps2,1,value);
				ps2.setLong(2, rs2.getLong(1));
				ps2.addBatch();
				i++;
				if(i != 0 && i%1000 == 0) {
					int result[] = ps2.executeBatch();
					ps2.clearBatch();
					execute = false;
					AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :" + result);
				}
			}
			
			if(execute) {
				int result[] = ps2.executeBatch();
				execute = false;
				AMLog.debug("AMServicePackFixes17 : unescapeXMLCharactersInCFTextData : UPDATE AM_MYFIELDS_TEXTDATA : No. of rows affected :" + result);
			}
			
			AMLog.debug("AMServicePackFixes17 :: unescapeXMLCharactersInCFTextData : Query execute successfully");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			AMConnectionPool.closeResultSetandPrepStmt(rs2, ps2);
		}

	}


/*
 * Database fix-up routines for the server framework, such as rewriting
 * escaped template data, adding columns, seeding default report parameters,
 * syncing SMS and webhook configurations, and enabling AIX hardware error logging.
 */

    private void unescapeXMLCharactersInCFTemplateData() {

        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean execute = false;
        try {
            String query1 = "SELECT VALUEID, VALUE FROM AM_MYFIELDS_TEMPLATEDATA";
            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MYFIELDS_TEMPLATEDATA SET VALUE = ? WHERE VALUEID = ?");
            rs = AMConnectionPool.executeQueryStmt(query1);
            int i=0;
            while (rs.next()) {
                execute = true;
                String value = rs.getString(2);
                value = unescapeXMLCharacters(value);

                ps.setString(1, value);
                ps.setLong(2, rs.getLong(1));
                ps.addBatch();

                ++i;
                // Flushes every 1000 rows so the pending batch stays bounded. The flag is reset,
                // so only rows added after the last flush trigger the final executeBatch.
                if (i != 0 && i % 1000 == 0) {
                    int[] result = ps.executeBatch();
                    ps.clearBatch();
                    execute = false;
                    AMLog.debug(("AMServicePackFixes17 : unescapeXMLCharactersInCFTemplateData : UPDATE AM_MYFIELDS_TEMPLATEDATA : No. of rows affected :" + result));
                }
            }


            // Runs the remaining partial batch. If the table is empty, or the row count is an
            // exact multiple of 1000, nothing is left and this is skipped.
            if (execute) {
                int[] result = ps.executeBatch();
                execute = false;
                AMLog.debug(("AMServicePackFixes17 : unescapeXMLCharactersInCFTemplateData : UPDATE AM_MYFIELDS_TEMPLATEDATA : No. of rows affected :" + result));
            }





            AMLog.debug(("AMServicePackFixes17 :: unescapeXMLCharactersInCFTemplateData : Query execute successfully : " + ps.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private static String unescapeXMLCharacters(String value) {
        try {
            // replaceAll takes regex patterns, but these entities contain no regex metacharacters,
            // so they match literally. The order does not matter because no replacement produces
            // another entity.
            value = value.replaceAll("&quot;", "\"")
                    .replaceAll("&#39;", "'")
                    .replaceAll("&#96;", "`")
                    .replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug(("AMServicePackFixes17 : unescapeXMLCharacters : Exception occurred while unescaping string : error : " + e.getMessage()));
        }
        // On failure, the value is returned as it was read, so the row is rewritten unchanged
        // rather than skipped.
        return value;
    }



    public static void alterAMServerConfigTableColumn() {
        try {
            // The columns are added only once, guarded by the global-config key. The cached
            // column-presence state is refreshed only after the key is stored.
            if (!DBUtil.hasGlobalConfigValue("am.serversettings.table.altered.column")) {
                DBUtil.addColumn("AM_SERVERCONFIG", "MINVALUE", "INTEGER", null, null, true);
                DBUtil.addColumn("AM_SERVERCONFIG", "MAXVALUE", "INTEGER", null, null, true);
                DBUtil.insertIntoGlobalConfig("am.serversettings.table.altered.column", "true");
                AMLog.debug("am.serversettings.table.altered.column :: " + DBUtil.getGlobalConfigValue("am.serversettings.table.altered.column"));
                DBUtil.refreshMinMaxColumnPresence();
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: alterAMServerConfigTableColumn() :: Exception while adding columns :: " +e.getMessage());
            e.printStackTrace();
        }
    }
     private void insertEnterpriseParamsInQueryReportParamsTable() {
        try {
            if(EnterpriseUtil.isAdminServer() && !DBUtil.getGlobalConfigValueasBoolean("am.query.report.enterprise.params.inserted")) {
                // Copies every existing report id once, via DISTINCT, with an isAdminSelected=true
                // row. The global-config flag written next keeps a rerun from adding duplicates.
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_REPORT_PARAMS_1002 SELECT DISTINCT REPORTID, 'isAdminSelected', 'true' FROM AM_REPORT_PARAMS_1002 ");
                DBUtil.insertIntoGlobalConfig("am.query.report.enterprise.params.inserted", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: insertdefaultEnterpriseParamsInQueryReportParamsTable :: Exception while inserting default  enterprise params in AM_QUERY_REPORT_PARAMS table :: " +e.getMessage());
            e.printStackTrace();
        }
    }
     
    public  void insertDefaultQueryReportParams()
    {
        long startID = 1;
        String query = "SELECT MAX(REPORTID) FROM AM_REPORT_DETAILS_1002";
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        ResultSet rs = null;
        String defaultReportIds = "";
        try {
            // The flag is written only after both batches succeed. A failure part way leaves it
            // unset, so the next run inserts again from a new MAX.
            if(DBUtil.getGlobalConfigValueasBoolean("am.query.report.default.params.inserted")) {
                return;
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                // The new ids continue after the highest existing REPORTID. MAX over an empty
                // table is SQL NULL, which getLong reads as 0, so the ids become 1 to 4.
                startID = rs.getLong(1);
            }
            String detailsQuery = "INSERT INTO AM_REPORT_DETAILS_1002(REPORTID,NAME,DESCRIPTION) VALUES (?,?,?)";
            ps = AMConnectionPool.getPreparedStatement(detailsQuery);
            ps.setLong(1, startID+1);
            ps.setString(2, FormatUtil.getString("am.webclient.reports.query.report.default.firstquery"));
            ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.firstdescription"));
            ps.addBatch();

            ps.setLong(1, startID+2);
            ps.setString(2, FormatUtil.getString("am.webclient.reports.query.report.default.secondquery"));
            ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.seconddescription"));
            ps.addBatch();

            ps.setLong(1, startID+3);
            ps.setString(2, FormatUtil.getString("am.webclient.reports.query.report.default.thirdquery"));
            ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.thirddescription"));
            ps.addBatch();


            ps.setLong(1, startID+4);
            ps.setString(2, FormatUtil.getString("am.webcient.reports.advancedreports.inventory.name.text"));
            ps.setString(3, FormatUtil.getString("am.webclient.reports.query.report.default.fourthdescription"));
            ps.addBatch();
            
            // The details rows are committed before the params rows, so each params REPORTID
            // already has its details row.
            AMConnectionPool.executeBatch(ps);
            String paramsQuery = "INSERT INTO AM_REPORT_PARAMS_1002(REPORTID,KEYCOLUMN,VALUECOLUMN) VALUES (?,?,?)";
            ps1 = AMConnectionPool.getPreparedStatement(paramsQuery);
            ps1.setLong(1, startID+1);
            ps1.setString(2, "query");
            // Default query 1 lists disks of SYS-group monitors whose latest average usage, from
            // attribute 711, is above 75. The self left join keeps only the newest ARCHIVEDTIME
            // row per resource.
            ps1.setString(3, "SELECT mo.RESOURCEID as \"Monitor ID\", mo.DISPLAYNAME as \"Monitor name\", mo.TYPE, dmo.DISPLAYNAME as DISK, usedData.VALUE AS \"Used (%)\" from AM_ManagedObject dmo inner join  AM_PARENTCHILDMAPPER pcm ON pcm.CHILDID = dmo.RESOURCEID and dmo.TYPE = 'Disk' INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.PARENTID INNER JOIN AM_ManagedResourceType mrt ON mrt.RESOURCEGROUP = 'SYS' and mo.TYPE = mrt.RESOURCETYPE LEFT JOIN (SELECT free.RESID,free.TOTAL/free.TOTALCOUNT as value from AM_DISK_MinMaxAvgData free  LEFT JOIN AM_DISK_MinMaxAvgData freetemp ON  freetemp.ATTRIBUTEID = free.ATTRIBUTEID AND freetemp.RESID = free.RESID AND free.ARCHIVEDTIME<freetemp.ARCHIVEDTIME where freetemp.RESID is null AND free.ATTRIBUTEID = 711) as usedData ON usedData.RESID = dmo.RESOURCEID where usedData.VALUE > 75  order by 2,4;");
            ps1.addBatch();
            // Admin servers get isAdminSelected and an empty managedServers list for each default
            // report. Other servers get only the query rows.
            if(EnterpriseUtil.isAdminServer()){
                ps1.setLong(1, startID+1);
                ps1.setString(2, "isAdminSelected");
                ps1.setString(3, "true");
                ps1.addBatch();
                
                ps1.setLong(1, startID+1);
                ps1.setString(2, "managedServers");
                ps1.setString(3, "");
                ps1.addBatch();
                
            }
            
            ps1.setLong(1, startID+2);
            ps1.setString(2, "$tablename");
            // The $tablename parameter holds a lookup query for the DATATABLE of attribute 2403.
            // The next query refers to it as {{$tablename}}.
            ps1.setString(3, "{\"name\":\"$tablename\",\"type\":\"\",\"value\":\"select DATATABLE FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = 2403\"}");
            ps1.addBatch();

            ps1.setLong(1, startID+2);
            ps1.setString(2, "query");
            // This keeps the newest COLLECTIONTIME row per resource, using the same left-join-null
            // pattern.
            ps1.setString(3, "SELECT mo.DISPLAYNAME as Monitor,ddata.\"DatabaseSize\" FROM AM_ManagedObject mo INNER  JOIN (SELECT data.RESOURCEID,data.\"DatabaseSize\" FROM {{$tablename}} data  LEFT JOIN {{$tablename}} data1 ON data.RESOURCEID = data1.RESOURCEID AND data.COLLECTIONTIME < data1.COLLECTIONTIME WHERE data1.RESOURCEID is null) as ddata on ddata.RESOURCEID = mo.RESOURCEID order by 1");
            ps1.addBatch();
            if(EnterpriseUtil.isAdminServer()){
                ps1.setLong(1, startID+2);
                ps1.setString(2, "isAdminSelected");
                ps1.setString(3, "true");
                ps1.addBatch();
                
                ps1.setLong(1, startID+2);
                ps1.setString(2, "managedServers");
                ps1.setString(3, "");
                ps1.addBatch();
            }
            ps1.setLong(1, startID+3);
            ps1.setString(2, "query");
            // Lists monitors with downtime TYPE 2 or 3 and UPTIME 0, excluding HAI. TYPE 3 is
            // labelled Scheduled Maintenance and the others UnManaged.
            ps1.setString(3, "SELECT mo.RESOURCEID, mo.DISPLAYNAME,mo.TYPE,CASE modt.TYPE WHEN 3 then 'Scheduled Maintenance' else 'UnManaged' end as STATE FROM AM_MO_DOWNTIMEDATA modt INNER JOIN AM_ManagedObject mo on mo.RESOURCEID = modt.RESID inner JOIN AM_ManagedResourceType mrt on mo.TYPE = mrt.RESOURCETYPE and mo.TYPE <> 'HAI' and modt.TYPE IN (2,3) and modt.UPTIME = 0 order by 3,2") ;
            ps1.addBatch();
            if(EnterpriseUtil.isAdminServer()){
                ps1.setLong(1, startID+3);
                ps1.setString(2, "isAdminSelected");
                ps1.setString(3, "true");
                ps1.addBatch();
                
                ps1.setLong(1, startID+3);
                ps1.setString(2, "managedServers");
                ps1.setString(3, "");
                ps1.addBatch();
            }
            ps1.setLong(1, startID+4);
            ps1.setString(2, "query");
            ps1.setString(3, "SELECT mo.RESOURCEID,mo.DISPLAYNAME as MONITOR,mo.RESOURCENAME,mrt.DISPLAYNAME as RESOURCETYPE,mrt.RESOURCEGROUP,CASE When umn.RESID IS NULL THEN 'Managed' ELSE 'UnManaged' END as STATE FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE AND mrt.RESOURCEGROUP IN ('SYS','APP','DBS','SER','MS','ERP','MOM','CLD','VIR','CAM','URL','EMO','NWD','CIF') LEFT JOIN AM_UnManagedNodes umn ON umn.RESID = mo.RESOURCEID ORDER BY RESOURCEGROUP");
            ps1.addBatch();
            if(EnterpriseUtil.isAdminServer()){
                ps1.setLong(1, startID+4);
                ps1.setString(2, "isAdminSelected");
                ps1.setString(3, "true");
                ps1.addBatch();
                
                ps1.setLong(1, startID+4);
                ps1.setString(2, "managedServers");
                ps1.setString(3, "");
                ps1.addBatch();
            }
            AMConnectionPool.executeBatch(ps1);
            // The ids are stored '#'-separated. For example, with a maximum REPORTID of 10 the
            // value is "11#12#13#14".
            defaultReportIds = (startID+1)+"#"+(startID+2)+"#"+(startID+3)+"#"+(startID+4);
            DBUtil.insertIntoGlobalConfig("am.query.report.default.params.inserted", "true");
            DBUtil.insertIntoGlobalConfig("am.query.report.default.ids", defaultReportIds);
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes17 :: insertDefaultQueryReportParams :: Exception while inserting default  enterprise params in AM_QUERY_REPORT_PARAMS table :: " +ex.getMessage());
            ex.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
  }
    
    private void alterScriptArgswithNewColumn() {
        ResultSet rs = null;
        try {
            if (!DBUtil.getGlobalConfigValueasBoolean("am.conf.parent.discover.interval.added")) {
                // On MSSQL the added DEFAULT does not fill existing rows, so the NULLs are set to
                // 5 explicitly.
                DBUtil.addColumn("AM_ScriptArgs", "discoverinterval", "INTEGER", "", "DEFAULT '5'", false);
                if (DBQueryUtil.isMssql()) {
                    String updateQuery = "UPDATE AM_ScriptArgs SET discoverinterval=5 WHERE discoverinterval IS NULL";
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                }
                rs = AMConnectionPool.executeQueryStmt("Select count(TYPE) as ParentMonitor from AM_ManagedObject where TYPE in (Select DISTINCT(PARENTTYPE) from AM_MONITOR_TYPES where PARENTTYPE is not null)");
                // Parent-type monitors get a discover interval equal to their poll interval
                // divided by 60. For example, pollinterval 300 gives 5.
                if (rs.next() && rs.getInt("ParentMonitor") > 0) {
                    AMConnectionPool.executeUpdateStmt("UPDATE AM_ScriptArgs SET discoverinterval=(pollinterval/60) where resourceid in (Select s.RESOURCEID from AM_ScriptArgs s join AM_ManagedObject mo on s.resourceid=mo.RESOURCEID join AM_MONITOR_TYPES mt on mo.TYPE=mt.PARENTTYPE and mt.PARENTTYPE is not null)");
                }
                DBUtil.insertIntoGlobalConfig("am.conf.parent.discover.interval.added", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug(("alterScriptArgswithNewColumn : Exception occur in adding new column in AM_ScriptArgs table with error " + e.getMessage()));
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

	/**
	 * Runs only on an admin server that is not a plugin. Exceptions are logged and swallowed, so
	 * the caller always continues.
	 */
	public void SyncSMSServerConfigurations() {
        try {
            if (EnterpriseUtil.isAdminServer() && !PluginUtil.isPlugin()) {
                // The enable flag is seeded once from another config value. An admin who later
                // changes it is not overwritten.
                if (!DBUtil.hasGlobalConfigValue("am.actions.sms.sync.enabled")) {
                    DBUtil.insertIntoGlobalConfig("am.actions.sms.sync.enabled", DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup") ? "true" : "false");
                }

                if (DBUtil.getGlobalConfigValueasBoolean("am.actions.sms.sync.enabled")) {
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Syncing SMS Server Configurations");
                    // Each step has its own flag, so a partial earlier run resumes without
                    // repeating the steps that already finished.
                    if (!DBUtil.getGlobalConfigValueasBoolean("am.sms.modem.override.enabled")) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.modem.override.enabled", "true");
                        SMSModemService.overrideSMSModemConfig("all");
                    }
                    // A missing or "false" gateway override is replaced with an empty string, not
                    // "true". Later runs then skip this branch, because the value is neither
                    // missing nor "false".
                    if (!DBUtil.hasGlobalConfigValue("am.sms.gateway.override.enabled") || "false".equals(DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled"))) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", "");
                        SMSGatewayService.overrideSMSGatewayConfig("all");
                    }
                    if (!DBUtil.getGlobalConfigValueasBoolean("am.sms.config.synced")) {
                        SMSActionUtil.syncAllSMSActions("all");
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.config.synced", "true");
                    }
                } else if (!DBUtil.getGlobalConfigValueasBoolean("am.actions.sms.sync.enabled")) {
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Disabling override for SMS Gateway and Modem configurations in MAS");
                    HashMap<String, String> params = new HashMap<>();
                    if (DBUtil.getGlobalConfigValueasBoolean("am.sms.modem.override.enabled")) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.modem.override.enabled", "false");
                        params.put("am.sms.modem.override.enabled", "false");
                    }
                    // An empty or missing gateway value is also reset to "false" here.
                    if (!"false".equals(DBUtil.getGlobalConfigValue("am.sms.gateway.override.enabled"))) {
                        DBUtil.insertOrUpdateGlobalConfigValue("am.sms.gateway.override.enabled", "false");
                        params.put("am.sms.gateway.override.enabled", "false");
                    }
                    SMSGatewayUtil.syncGlobalConfigValue(params, "all");
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: SMS Sync is disabled");
                }

				if (!DBUtil.hasGlobalConfigValue("am.actions.webhook.sync.enabled")) {
                    DBUtil.insertIntoGlobalConfig("am.actions.webhook.sync.enabled",  DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup") ? "true" : "false" );
                }
                    
                // Webhook sync runs only once, recorded by am.webhook.config.synced, and
                // independently of the SMS outcome above.
                if ( DBUtil.getGlobalConfigValueasBoolean("am.actions.webhook.sync.enabled") && !DBUtil.getGlobalConfigValueasBoolean("am.webhook.config.synced"))  {
                    AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Syncing Webhook Server Configurations");    
                    WebHookActionUtil.syncAllWebhookActions("all");
                    DBUtil.insertOrUpdateGlobalConfigValue("am.webhook.config.synced", "true");
                }
            }   
             
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: SyncSMSServerConfigurations :: Exception while syncing SMS Server Configurations :: " + e.getMessage(), e);
        }
    }
        public void enableAixHardwareErrptErrors()
        {
            try
            {
                String key = "am.aix.hardware.errpt.allerrors.changes";
                // Runs once per installation. The key is written only after the settings and
                // cleanup steps succeed.
                if (!DBUtil.hasGlobalConfigValue(key))
                {
                    long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId("AIX");
                    //Enable Monitoring
                    MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, "AIX", "Errpt_HardwareErrors", "true");

                    //Configure Cleanup
                    int rowsUpdated = AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL=24 WHERE TABLENAME = 'AM_HOSTERRORLOGDATACOLLECTED';");
                    // When no cleanup row exists for the table, one is inserted with the next ID
                    // after the current maximum and a 24-hour schedule interval.
                    if (rowsUpdated == 0)
                        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo select (max(ID)+1) ,'AM_HOSTERRORLOGDATACOLLECTED','COLLECTIONTIME','0','NotExecuted',1,1,24,NULL from AM_DataCleanupInfo;");

                    DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
                    AMLog.debug("AMServicePackFixes17 :: enableAixHardwareErrptErrors() :: Hardwares enabled, Cleanup configured");
                }
            }
            catch(Exception e)
            {
                AMLog.debug("AMServicePackFixes17 :: enableAixHardwareErrptErrors() :: Error while enabling AIX hardware errpt errors :: ExMsg:"+e.getMessage());
                e.printStackTrace();
            }
        }


/*
 * One-time upgrade routines that repair monitor data, sync table entries,
 * global config flags and database columns for the server.
 */

    public void addMailQEntriesForAixLinuxSun()
    {
        String key = "am.server.mailq.new.metrics.added";
        try
        {
            // The key is set only after all three types succeed, so any exception leaves it unset
            // and the whole loop repeats on the next start.
            if (!DBUtil.hasGlobalConfigValue(key))
            {
                AMLog.debug("AMServicePackFixes17 :: addMailQEntriesForAixLinuxSun ::: started");
		        String[] type = {"AIX", "Linux", "Sun Solaris"};
                 for(String type1: type)
                 {
    	            Properties dcComponentVsStatus = new Properties();
                    Properties dcComponentPropsVsIds = new Properties();                    

                    // The global disable entry is inserted before the per-monitor props are built
                    // for each type.
                    PerformancePollingUtil.insertGlobalDisableDC(type1, "MailQueue","false", "");
                    PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(type1,"MailQueue", false, dcComponentVsStatus, dcComponentPropsVsIds);

                    // The update is skipped only when both property sets come back empty.
                    if(!(dcComponentVsStatus.isEmpty() && dcComponentPropsVsIds.isEmpty()))
        			{
        				DifferentialPollingUtil.updateDCComponentForType(type1, dcComponentVsStatus,dcComponentPropsVsIds);
                     }

                }

                AMLog.debug("AMServicePackFixes17 :: addMailQEntriesForAixLinuxSun ::: completed");

                DBUtil.insertOrUpdateGlobalConfigValue(key, "true");           
 
            }
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes17 :: addMailQEntriesForAixLinuxSun ::: Added new entries in GloalDcTable and MonitorDC table");
            ex.printStackTrace();
        }
    }

    public void updateOracleRACInstanceAllowEdit() {
        String key = "updateallowEditOptionForRACInstances";
        if (!DBUtil.hasGlobalConfigValue(key))
        {
            ArrayList<String> monitorList = new ArrayList<String>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try
            {
                // Child instances of RAC monitors get allowEdit set to false; the key is stored
                // only when no exception occurs.
                int baseid = NewMonitorUtil.getBaseId("ORACLE-DB-server");
                if (baseid == -1) {
                    return; // the type is not defined yet: none of its monitors to update
                }
                 //resource ids in AM_ARGS_<baseid> whose parent monitor is of type ORACLE-RAC
                 String queryStr ="SELECT ARG.RESOURCEID FROM AM_ARGS_" + baseid +" ARG JOIN AM_PARENTCHILDMAPPER PC ON ARG.RESOURCEID=PC.CHILDID " +
                     "JOIN AM_ManagedObject MO ON MO.RESOURCEID=PC.PARENTID AND TYPE='ORACLE-RAC'";
                 ps = AMConnectionPool.getPreparedStatement(queryStr);
                 rs = ps.executeQuery();
                 while (rs.next())
                 {
                     monitorList.add(String.valueOf(rs.getLong("RESOURCEID")));
                 }

                 // The update is skipped when no RAC child instances exist, yet the key is still
                 // stored, so an empty result counts as done.
                 if(monitorList.size() > 0)
                 {
                     ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+baseid+" SET "+DBQueryUtil.escapeDBColumn("allowEdit")+"='false' WHERE "+DBQueryUtil.getConditionWithoutQuotes("RESOURCEID",monitorList));
                     AMConnectionPool.executeUpdateStmt(ps);
                     AMLog.debug("AMServicePackFixes17 :: updateOracleRACInstanceAllowEdit ::: allowEdit option disabled for the monitors : "+monitorList);
                 }
                DBUtil.insertIntoGlobalConfig(key, "true");
            } catch (Exception ex) {
                ex.printStackTrace();
                AMLog.debug("AMServicePackFixes17 :: updateOracleRACInstanceAllowEdit :: Exception : " + ex.getMessage());
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }

    private void addServicesAndScheduleTasksRawTableToSynch()
    {
        try
        {
            String key = "am.servers.services.scheduldtasks.raw.table.synch";
            // Runs only on the admin server, only once, and only when the customer setup flag
            // reads true.
            if(EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key) && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup"))
            {
                // Each new ID is MAX(ID) + 1 taken at insert time, so the two inserts run in order
                // and receive consecutive ids, e.g. 41 then 42 when the highest is 40.
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_HOST_SERVICE_DC_INFO', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS;");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_SCHEDULEDTASKSMONITORDATA', 'STATICTABLE', 'COLLECTIONTIME', 'TASKID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS;");
                AMLog.debug("AMServicePackFixes17 :: addServicesAndScheduleTasksRawTableToSynch() :: Entries are inserted for sync for tables AM_HOST_SERVICE_DC_INFO and AM_SCHEDULEDTASKSMONITORDATA");
                DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
            }
            // Checked separately from the insert block, so the dashboard attributes are registered
            // on every run once the key is true, including on the run that set it.
            if(DBUtil.getGlobalConfigValueasBoolean(key))
            {
		        DashboardUtil.addPolledDataSyncedAttributes(739L, 744L);
		        DashboardUtil.addPolledDataSyncedAttributes(754L, 755L);
            }
        }catch(Exception ex)
        {
            AMLog.debug("AMServicePackFixes17 :: addServicesAndScheduleTasksRawTableToSynch() :: Error while inserting queries in AM_SYNC_TABLE_DETAILS :: ExMsg:"+ex.getMessage());
            ex.printStackTrace();
        }
    }

    private static void handleOldUpdateQueryFileToSync() {
        try {

            File file = new File(EnterpriseUtil.oldUpdateQueriesFilename);
            if(!file.exists() || !file.isFile()){
                return;
            }
            try {
                File incomingQueryFolderToSync = new File(EnterpriseUtil.updateQueriesFileHomeDir);
                // The move proceeds only when the folder already exists or mkdirs creates it;
                // otherwise the old file stays in place and a later run retries.
                if(incomingQueryFolderToSync.exists() || incomingQueryFolderToSync.mkdirs()) {
                    String timmestamp = String.valueOf(System.currentTimeMillis());
                    String newFileName = EnterpriseUtil.updateQueriesFilename + "_" + timmestamp + ".conf";
                    // The millisecond suffix gives each moved file a distinct name, so an earlier
                    // moved query file is not overwritten.
                    File newFile = new File(newFileName);

                    // Validate the new file path
                    if (newFile.getCanonicalPath().startsWith(AMSecurityUtil.AMFolders.UPDATE_QUERY_FOLDER.getCanonicalPath())) {
                        FileUtils.moveFile(file, newFile);
                        AMLog.debug("handleOldUpdateQueryFileToSync: File renamed and moved to: " + newFileName);
                    } else {
                        AMLog.debug("handleOldUpdateQueryFileToSync : File is not in the same folder. Cannot move the file.");
                    }
                }else{
                    AMLog.logSyncDebugExt("handleOldUpdateQueryFileToSync : Failed to create folder for update queries.");
                }
            } catch (Exception e) {
                AMLog.debug("handleOldUpdateQueryFileToSync : Error occurred: " + e.getMessage());
            }

        } catch (Exception e) {
            AMLog.debug("handleOldUpdateQueryFileToSync :Error occurred: " + e.getMessage());
        }
    }

    private void removeUnusedApacheServers() {

        try {
            if (!DBUtil.hasGlobalConfigValue("am.apache.monitor.remove.invalid")) {
                AMLog.logDiscoveryInfo("AMServicePackFixes17 : Initiated fetching resource ids of the corrupted Apache Servers ");

                try {
                    // Deletion runs on a separate thread, so this method returns before the rows
                    // are removed, and the marker key is written later only if that thread
                    // succeeds.
                    Thread discoveryThread = new Thread() {
                        ResultSet rs = null;
                        boolean isdeleted = true;

                        public void run() {
                            try {
                                String query = "SELECT RESOURCEID, RESOURCENAME FROM AM_ManagedObject WHERE TYPE = 'APACHE:80' " + "AND DESCRIPTION IN ('Added via Dependency Mapping discovery', 'Added via Server Discovery', 'Added via Network Discovery','Added via Automatic server discovery')";
                                AMLog.logDiscoveryInfo("AMServicePackFixes17 : Initiated fetching resource ids of the corrupted Apache Servers using query " + query);
                                rs = AMConnectionPool.executeQueryStmt(query);
                                Statement stmt = null;
                                PreparedStatement ps = null;
                                try {
                                    stmt = AMConnectionPool.getConnection().createStatement();
                                    ps = AMConnectionPool.getPreparedStatement("DELETE FROM InetService WHERE NAME=?");
                                    // Each matching row queues three deletes keyed by resource id
                                    // and one InetService delete keyed by name; the plain batch
                                    // runs before the prepared batch.
                                    while (rs.next()) {
                                        long resID = rs.getLong("RESOURCEID");
                                        String resName = rs.getString("RESOURCENAME");
                                        AMLog.logDiscoveryInfo("AMServicePackFixes17 : Removing the corrupted Apache Servers : ResourceId :" + resID + " Resourcename " + resName);
                                        stmt.addBatch("DELETE FROM DISCOVEREDSERVICESINFO WHERE SERVICE_RESID=" + resID);
                                        stmt.addBatch("DELETE FROM AM_ManagedObject WHERE RESOURCEID=" + resID);
                                        ps.setString(1, resName);
                                        ps.addBatch();
                                        stmt.addBatch("DELETE FROM CREDENTIALTORESOURCEMAPPING WHERE RESOURCEID=" + resID);
                                    }
                                    stmt.executeBatch();
                                    AMConnectionPool.executeBatch(ps);
                                } catch (Exception e) {
                                    AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while removing the corrupted Apache Servers : " + e.getMessage());
                                    e.printStackTrace();
                                    isdeleted = false;

                                } finally {
                                    AMConnectionPool.closeStatement(stmt);
                                    AMConnectionPool.closePreparedStatement(ps);
                                }
                            } catch (Exception e) {
                                AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while fetching the corrupted Apache servers. Error Message: " + e.getMessage());
                                e.printStackTrace();
                                isdeleted = false;
                            } finally {
                                AMConnectionPool.closeResultSet(rs);
                            }
                            // The marker is written only when both fetch and delete finished
                            // without an exception, so a failed run is repeated on the next start.
                            if (isdeleted) {
                                AMLog.logDiscoveryInfo("AMServicePackFixes17 : Removing the corrupted Apache Servers : Completed");
                                try {
                                    DBUtil.insertIntoGlobalConfig("am.apache.monitor.remove.invalid", "true");
                                } catch (Exception e) {
                                    AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while adding global config key for apache server removal " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    discoveryThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.logDiscoveryInfo("AMServicePackFixes17 :: removeUnusedApacheServers() :: Exception occurred while fetching global config key. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void updateOraclePDBInstanceAllowEdit() {
        String key = "updateallowEditOptionForOraclePDBInstances";
        if (!DBUtil.hasGlobalConfigValue(key))
        {
            ArrayList<String> monitorList = new ArrayList<String>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try
            {
                int baseid = NewMonitorUtil.getBaseId("OraclePDB");
                if (baseid == -1) {
                    return; // the type is not defined yet: none of its monitors to update
                }
                 //resource ids in AM_ARGS_<baseid> whose parent monitor is of type ORACLE-DB-server
                 String queryStr ="SELECT ARG.RESOURCEID FROM AM_ARGS_" + baseid +" ARG JOIN AM_PARENTCHILDMAPPER PC ON ARG.RESOURCEID=PC.CHILDID " +
                     "JOIN AM_ManagedObject MO ON MO.RESOURCEID=PC.PARENTID AND TYPE='ORACLE-DB-server'";
                 ps = AMConnectionPool.getPreparedStatement(queryStr);
                 rs = ps.executeQuery();
                 while (rs.next()) {
                     monitorList.add(String.valueOf(rs.getLong("RESOURCEID")));
                 }
                 // Unlike the RAC variant, this update runs even when the list is empty, so the
                 // condition built from an empty list must still be valid or the key is not
                 // stored.
                 ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+baseid+" SET "+DBQueryUtil.escapeDBColumn("allowEdit")+"='false' WHERE "+DBQueryUtil.getConditionWithoutQuotes("RESOURCEID",monitorList));
                 AMConnectionPool.executeUpdateStmt(ps);
                 DBUtil.insertIntoGlobalConfig(key, "true");
                 AMLog.debug("AMServicePackFixes17 :: updateOraclePDBInstanceAllowEdit ::: allowEdit option disabled for the monitors : "+monitorList);
             
            } catch (Exception ex) {
                ex.printStackTrace();
                AMLog.debug("AMServicePackFixes17 :: updateOraclePDBInstanceAllowEdit :: Exception : " + ex.getMessage());
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }

    private void updateLatestColumnAM_HOST_CONFIG_INFO() {
        String gKey = "am.HOST_CONFIG.latest.column.updated";
        ResultSet rs = null;
        PreparedStatement updateQuery = null;
        try{
            if(EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(gKey)){
                // For each resource and attribute pair still flagged LATEST=1, find the newest
                // collection time among the flagged rows.
                String rsQry = "SELECT RESOURCEID, ATTRIBUTEID, max(COLLECTIONTIME) AS LASTCOLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE LATEST=1 GROUP BY RESOURCEID, ATTRIBUTEID" ;
                rs = AMConnectionPool.executeQueryStmt(rsQry);
                // Clears LATEST on every other flagged row of the pair, so each pair keeps exactly
                // one latest row; for flagged times 100, 200 and 300, only 300 stays at 1.
                String updQry = "update AM_HOST_CONFIG_INFO set LATEST=0 where RESOURCEID=? and ATTRIBUTEID=? and COLLECTIONTIME != ? and LATEST=1";
                updateQuery = AMConnectionPool.getPreparedStatement(updQry);
                while(rs.next()){
                    updateQuery.setLong(1, rs.getLong("RESOURCEID"));
                    updateQuery.setInt(2, rs.getInt("ATTRIBUTEID"));
                    updateQuery.setLong(3, rs.getLong("LASTCOLLECTIONTIME"));
                    updateQuery.addBatch();
                }
                // The marker is set only after the batch succeeds; an exception skips it, so the
                // cleanup is retried.
                AMConnectionPool.executeBatch(updateQuery);
                DBUtil.insertIntoGlobalConfig(gKey, "true");
            }
        }catch(Exception e){
            e.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, updateQuery);
        }
    }
    public void deleteStrayInAttributeActionMapper(){
        String key = "am.ee.central.stray.attribute.action.mapper.delete";
        // This check reads the flag through a method named FromDB rather than
        // hasGlobalConfigValue, and runs only on the admin server.
        if(EnterpriseUtil.isAdminServer() && !DBUtil.getGlobalConfigValueAsBooleanFromDB(key)){
            ResultSet rs=null;
            PreparedStatement ps = null;
            try{
                String rsDtls = "SELECT DISTINCT TYPE FROM AM_ManagedObject WHERE TYPE IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType WHERE RESOURCEGROUP='SYS' AND SUBGROUP='Windows')";
                rs = AMConnectionPool.executeQueryStmt(rsDtls);
                // For each Windows type in use, removes mapper rows whose attribute does not
                // belong to that type, always keeping attribute 721; both parameters take the same
                // type.
                ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE =?) AND ATTRIBUTE NOT IN (SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?) AND ATTRIBUTE NOT IN (721)");
                while(rs.next()){
                    ps.setString(1,rs.getString("TYPE"));
                    ps.setString(2,rs.getString("TYPE"));
                    ps.addBatch();
                }
                AMConnectionPool.executeBatch(ps);
                DBUtil.insertIntoGlobalConfig(key, "true");
            }catch(Exception e){
                AMLog.debug("AMServicePackFixes17 :: deleteStrayInAttributeActionMapper() :: Exception: "+e.getMessage(),e);
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
    }
    public void addColumnforDowntimeUserTable(){
	    try{
		        // The version suffix in the key makes this a separate one-time marker, so the
		        // column is added once even if an earlier similarly named key exists.
		        if(!DBUtil.hasGlobalConfigValue("am.downtime.usergroup.column.added.v174300")){
			    DBUtil.addColumn("AM_DOWNTIME_USER_TABLE", "USERGROUPID", "BIGINT",null, "DEFAULT 0 NOT NULL");
			    AMLog.debug("AMServicePackFixes17 :: addColumnforDowntimeUSerTable() | Column USERGROUPID added successfully to addColumnforDowntimeUSerTable ");
			    DBUtil.insertIntoGlobalConfig("am.downtime.usergroup.column.added.v174300", "true");
		    }	
	    }catch(Exception e){
		AMLog.debug("AMServicePackFixes17 :: addColumnforDowntimeUSerTable() | Exception while adding column USERGROUPID to AM_DOWNTIME_USER_TABLE | Exception - "+e.getMessage());
		e.printStackTrace();	
	    }
    }

    private void alterAMHostInfoForAgent() {
        try{
            // No marker key guards this call; it runs on every start, relying on the trailing true
            // argument to addColumn for a repeated run.
            DBUtil.addColumn("AM_HOSTINFO", "ISAGENT", "INTEGER", null, "NOT NULL DEFAULT 0", true);
        }catch (Exception e){
            e.printStackTrace();
        }
        
    }

    private void alterProcessInfoForAgent() {
        try{
            // A fresh install writes both markers without altering the table, so neither the add
            // nor the rename branch runs later.
            if(NmsUtil.isFreshStart()){
                /* Fresh setup */
                DBUtil.insertIntoGlobalConfig("am.server.pathname.column.added", "true");
                DBUtil.insertIntoGlobalConfig("am.server.pathname.column.rename", "true");
            }
            else if(!DBUtil.hasGlobalConfigValue("am.server.pathname.column.added")){ 
                /* For upgrade add the PATHNAME column if not there */
                DBUtil.addColumn("AM_HOST_PROCESS_INFO", "PATHNAME","TEXT", null, "DEFAULT NULL",true);
                DBUtil.insertIntoGlobalConfig("am.server.pathname.column.added", "true");
                DBUtil.insertIntoGlobalConfig("am.server.pathname.column.rename", "true");
            }
            else if(DBUtil.getGlobalConfigValueasBoolean("am.server.pathname.column.added") && !DBUtil.hasGlobalConfigValue("am.server.pathname.column.rename") && DBQueryUtil.isPgsql()){
                /* If the PATHNAME column was added earlier but not yet renamed,
                    rename the quoted column on PgSQL */
                String qry = "ALTER TABLE AM_HOST_PROCESS_INFO RENAME COLUMN \"PATHNAME\" TO PATHNAME";
                AMConnectionPool.executeUpdateStmt(qry);
                DBUtil.insertIntoGlobalConfig("am.server.pathname.column.rename", "true");
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    
    private void updateSSLCertificateMonitorDescription() {
        try{
            // Runs only in plugin mode and once per the marker key.
            if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.sslmonitor.modescription.updated.175100")){
                String display_name = "% - Plugin";
                String desc_to_append = "-Plugin added from the OPM server.";
                // Only SSL certificate monitors whose display name ends in " - Plugin" get the
                // text appended to their description.
                String qry = "UPDATE AM_ManagedObject SET DESCRIPTION=CONCAT(DESCRIPTION, '"+desc_to_append+"') WHERE TYPE='SSLCertificateMonitor' AND DISPLAYNAME LIKE '"+display_name+"'";
                AMConnectionPool.executeUpdateStmt(qry);
                DBUtil.insertIntoGlobalConfig("am.sslmonitor.modescription.updated.175100", "true");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Renames entries in the listed tables once per install, guarded by a global config flag; the
     * map key is the table and the value the column to update.
     */
    private void updateEENamingFromAdmintoCentral(){
        try{
            if(!DBUtil.hasGlobalConfigValue("am.ee.naming.from.admin.to.central.updated")){

                Map<String,String> tableColumnMapStartAndEndsWithCondition = new HashMap<String,String>();
                tableColumnMapStartAndEndsWithCondition.put("AM_ACTIONPROFILE","NAME");
                tableColumnMapStartAndEndsWithCondition.put("AM_THRESHOLDCONFIG","NAME");
                tableColumnMapStartAndEndsWithCondition.put("AM_EMAILACTION","SUBJECT");
                
                
                Map<String,String> tableColumnMapEndsWithCondition = new HashMap<String,String>();
                tableColumnMapEndsWithCondition.put("Event","TEXT");
                tableColumnMapEndsWithCondition.put("Alert","MMESSAGE");
                tableColumnMapEndsWithCondition.put("ANNOTATION","WHO");
                
                Map<String,String> tableColumnMapEndsWithConditionExt = new HashMap<String,String>();
                tableColumnMapEndsWithConditionExt.put("Alert","WHO");
                
                // update the columns matched at both the beginning and the end
                executeUpdate(tableColumnMapStartAndEndsWithCondition,true);
                
                // update the columns matched at the end only
                executeUpdate(tableColumnMapEndsWithCondition, false);
                executeUpdate(tableColumnMapEndsWithConditionExt, false);
                // The flag is set even when single tables failed inside executeUpdate, since those
                // errors are caught there and do not reach this method.
                DBUtil.insertIntoGlobalConfig("am.ee.naming.from.admin.to.central.updated", "true");
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
    }
    
    /**
     * Builds an update per table and column pair, matching at start and end when
     * isStartAndEndCheck is true, else at the end only; a null query skips that pair.
     */
    private void executeUpdate(Map<String,String> tableColumnMap,boolean isStartAndEndCheck)
    {
        PreparedStatement ps = null;
        try {
            for (Map.Entry<String,String> entry : tableColumnMap.entrySet()) {
                
                // Each table is updated in its own try so one failing table does not stop the rest
                // of the map.
                try {
                    String updateQuery;
                    if(isStartAndEndCheck){
                        updateQuery = DBQueryUtil.getUpdateQueryForStartsWithEndsWithCondition(entry.getKey(),entry.getValue());
                    }
                    else{
                        updateQuery = DBQueryUtil.getUpdateQueryForEndsWithCondition(entry.getKey(),entry.getValue());
                    }
                    if (updateQuery != null) {
                        AMLog.debug("AMServicePackFixes17 :: updateEENamingFromAdmintoCentral() :: updateQuery : " + updateQuery);
                        ps = AMConnectionPool.getPreparedStatement(updateQuery);
                        AMConnectionPool.executeUpdateStmt(ps);
                    }
                } catch (Exception e) {
                    AMLog.debug("AMServicePackFixes17 :: updateEENamingFromAdmintoCentral() :: Exception while updating table: " + entry.getKey() + " column: " + entry.getValue() + " Error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the last prepared statement is closed here; each loop pass reassigns ps, so
            // earlier statements are left to the pool.
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void disableAgentMonitoringForPlugin() {
        try {
            if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.disable.agent.monitoring.plugin.updated")) {
                
                if(!DBUtil.getGlobalConfigValueasBoolean("agentMonitoringEnabled")){
                    DBUtil.updateServerConfigValue("am.enable.agent.monitoring", "false");
                    AMLog.debug("AMServicePackFixes17 :: disableAgentMonitoringForPlugin() :: Agent monitoring is disabled by default for plugin server.");
                } else {
                    DBUtil.updateServerConfigValue("am.enable.agent.monitoring", "true");
                    // The agentMonitoringEnabled key is removed once carried into server config,
                    // so it is not read again.
                    DBUtil.deleteGlobalConfigValue("agentMonitoringEnabled");
                    AMLog.debug("AMServicePackFixes17 :: disableAgentMonitoringForPlugin() :: Agent monitoring is enabled for plugin server as agentMonitoringEnabled is true in global config.");
                }
            } 
                // This flag is written even when the server is not a plugin, so the check runs
                // once per install whatever the first result was.
                DBUtil.insertIntoGlobalConfig("am.disable.agent.monitoring.plugin.updated", "true");
                AMLog.debug("AMServicePackFixes17 :: disableAgentMonitoringForPlugin() :: Agent monitoring configuration update completed for plugin server.");
            
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: disableAgentMonitoringForPlugin() :: Exception occurred while updating agent monitoring configuration for plugin server. Error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    public void updateAzureAndOffice365ClientSecretExpiryLimits() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.cloud.client.secret.expiry.limits.updated")) {
                
                // A stored minimum of -10 or a maximum of 30 is left alone, and in both cases the
                // global keys are still deleted below, so only differing values are carried into
                // server config.
                if(DBUtil.hasGlobalConfigValue("am.cloud.clientsecretexpiry.min") && !"-10".equals(DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.min"))){
                    long minExpiry = Long.parseLong(DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.min"));
                    // A negative minimum is stored as its magnitude, e.g. -15 becomes 15 in both
                    // the Azure and Office365 keys.
                    if(minExpiry < 0){
                        minExpiry = Math.abs(minExpiry);
                    }
                    DBUtil.updateServerConfigValue("am.azure.clientsecretexpiry.min", String.valueOf(minExpiry));
                    DBUtil.updateServerConfigValue("am.office365.clientsecretexpiry.min", String.valueOf(minExpiry));
                }
                
                if(DBUtil.hasGlobalConfigValue("am.cloud.clientsecretexpiry.max") &&  !"30".equals(DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.max"))){
                    String maxExpiry = DBUtil.getGlobalConfigValue("am.cloud.clientsecretexpiry.max");
                    DBUtil.updateServerConfigValue("am.azure.clientsecretexpiry.max", maxExpiry);
                    DBUtil.updateServerConfigValue("am.office365.clientsecretexpiry.max", maxExpiry);
                }
                
                DBUtil.insertIntoGlobalConfig("am.cloud.client.secret.expiry.limits.updated", "true");
                DBUtil.deleteGlobalConfigValue("am.cloud.clientsecretexpiry.min");
                DBUtil.deleteGlobalConfigValue("am.cloud.clientsecretexpiry.max");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: updateAzureAndOffice365ClientSecretExpiryLimits() | Exception while updating client secret expiry limit from GLOBAL CONFIG to SERVER CONFIG | Exception - "+e.getMessage());
            e.printStackTrace();
        }
    }
    
    
    private void addUUIDColumnInAM_VCENTER_ARGS() {
        try {
            
            if(!DBUtil.hasGlobalConfigValue("am.vcenter.uuid.column.added")){
                DBUtil.addColumn("AM_VCENTER_ARGS", "UUID", "VARCHAR", "100", "DEFAULT ''", true);
                // Existing rows are set to an empty string explicitly so no row keeps a null UUID
                // after the column is added.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_VCENTER_ARGS SET UUID = ''");
                DBUtil.insertIntoGlobalConfig("am.vcenter.uuid.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addUUIDColumnInAM_VCENTER_ARGS() :: Exception while adding UUID column in AM_VCENTER_ARGS table :: Exception - "+e.getMessage());
            e.printStackTrace();
        }
    }
    
    public void authTypeMigrationForMSSQLMonitor() {
    	try {
    	if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.mssql.monitor.authtype.migration.updated")) {
 	   // The column is added NOT NULL with default SQL, so every existing row starts as SQL and
 	   // the updates below only need to mark the Kerberos and NTLM rows.
 	   DBUtil.addColumn("AM_RESOURCECONFIG_EXT", "AUTHTYPE","VARCHAR(30)", "", "NOT NULL DEFAULT 'SQL'", true);
 	   if(DBUtil.isColumnExists("AM_RESOURCECONFIG_EXT","KERBEROSAUTH")) {
 	       if(DBQueryUtil.isPgsql()){
 	    	   AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET AUTHTYPE='Kerberos' WHERE KERBEROSAUTH ILIKE 'true'");
 	           AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET AUTHTYPE = 'NTLM' WHERE EXISTS (SELECT 1 FROM AM_RESOURCECONFIG RC WHERE AM_RESOURCECONFIG_EXT.RESOURCEID = RC.RESOURCEID AND RC.USERNAME ILIKE '%\\\\%') AND KERBEROSAUTH NOT ILIKE 'true'");
 	       }else if(DBQueryUtil.isMssql()){
 	    	   AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET AUTHTYPE='Kerberos' WHERE KERBEROSAUTH LIKE 'true'");
 	           AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET AUTHTYPE = 'NTLM' WHERE EXISTS (SELECT 1 FROM AM_RESOURCECONFIG RC WHERE AM_RESOURCECONFIG_EXT.RESOURCEID = RC.RESOURCEID AND RC.USERNAME LIKE '%\\\\%') AND KERBEROSAUTH NOT LIKE 'true'");
 	       }
 	       DBUtil.insertIntoGlobalConfig("am.mssql.monitor.authtype.migration.updated","true");
 	       // The flag is written before the column is dropped, so a failed drop leaves the old
 	       // column in place without rerunning the data copy on the next start.
 	       DBUtil.dropColumn("AM_RESOURCECONFIG_EXT", "KERBEROSAUTH");
 	   }
 	   else {
 	   // Without a KERBEROSAUTH column there is nothing to map to Kerberos, so only backslash user
 	   // names are moved to NTLM and everything else keeps the SQL default.
 	   AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET AUTHTYPE='NTLM' WHERE EXISTS (SELECT 1 FROM AM_RESOURCECONFIG WHERE AM_RESOURCECONFIG.RESOURCEID = AM_RESOURCECONFIG_EXT.RESOURCEID AND USERNAME LIKE '%\\%')");
 	  DBUtil.insertIntoGlobalConfig("am.mssql.monitor.authtype.migration.updated","true");
 	   }
    	}
    	}
 	   catch(Exception e) {
 	    e.printStackTrace();
 	    AMLog.debug("AMservicePackFixes17 :: authTypeMigrationForMSSQLMonitor() : Error while migrating the auth types");
 	   }
    	
	
}

 private void updateDropDownOptionMSSQLCMTemplates() {
        if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.mssql.monitor.authtype.cm.migration.updated")) {
            String query = null;
            PreparedStatement prepstat = null;
            ResultSet rs = null;
            HashMap<Integer, Boolean> credIDVsKerberos = new HashMap<Integer, Boolean>();
            try {
                prepstat = AMConnectionPool.getPreparedStatement("UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?");
                // The left join keeps credentials with no mapped resource, so a credential mapped
                // to several resources is read and batched once per mapping with the same new
                // value.
                query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES, cr.RESOURCEID from CREDENTIALDETAILS cd join CREDENTIALMANAGER cm on cd.CREDENTIALID = cm.CREDENTIALID left join CREDENTIALTORESOURCEMAPPING cr on cm.CREDENTIALID = cr.CREDENTIALID where cm.TYPE='MSSQLDB:1433'";
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    int credId = rs.getInt(1);
                    String jsonString = rs.getString(2);
                    JSONArray credential = new JSONArray(jsonString);
                    int size = credential.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject objectInArray = credential.getJSONObject(i);
                        String rowName = objectInArray.getString("rowName");
                        if ("kerberos".equals(rowName)) {
                            String checked = objectInArray.getString("checked");
                            if (checked.trim().equalsIgnoreCase("checked")) {
                                credIDVsKerberos.put(credId, true);
                            } else {
                                credIDVsKerberos.put(credId, false);
                            }
                        }
                    }
                    // rebuild the credential: authType row becomes a drop down, kerberos row is dropped
                    JSONArray credentialNew = new JSONArray();
                    int size1 = credential.length();
                    for (int i = 0; i < size1; i++) {
                        JSONObject objectInArray = credential.getJSONObject(i);
                        String rowName = objectInArray.getString("rowName");
                        if ("authType".equals(rowName)) {
                            String radioSelected = objectInArray.getString("radioSelected");
                            JSONObject authTypeCredObject = new JSONObject();
                            JSONArray dropDownElementProperties = new JSONArray();
                            JSONObject dropDownElement1 = new JSONObject();
                            dropDownElement1.put("dropDownDisplayName", "SQL");
                            dropDownElement1.put("dropDownValue", "SQL");
                            dropDownElementProperties.put(dropDownElement1);
                            JSONObject dropDownElement2 = new JSONObject();
                            dropDownElement2.put("dropDownDisplayName", "NTLM(Windows)");
                            dropDownElement2.put("dropDownValue", "NTLM");
                            dropDownElementProperties.put(dropDownElement2);
                            JSONObject dropDownElement3 = new JSONObject();
                            dropDownElement3.put("dropDownDisplayName", "Kerberos");
                            dropDownElement3.put("dropDownValue", "Kerberos");
                            dropDownElementProperties.put(dropDownElement3);
                            JSONObject dropDownElement4 = new JSONObject();
                            dropDownElement4.put("dropDownDisplayName", "Native Authentication");
                            dropDownElement4.put("dropDownValue", "NativeAuthentication");
                            dropDownElementProperties.put(dropDownElement4);
                            authTypeCredObject.put("dropDownValuesAndProperties", dropDownElementProperties);
                            authTypeCredObject.put("dropDownName", "authType");
                            authTypeCredObject.put("rowType", "dropDown");
                            authTypeCredObject.put("onChangeMethod", "onChangeToExecute('authType')");
                            authTypeCredObject.put("rowName", "authType");
                            authTypeCredObject.put("display", "display:table-row");
                            authTypeCredObject.put("width", "25%");

                            // The map holds an entry only when a kerberos row was seen for this
                            // credential; the unboxed get depends on that row being present in
                            // every matched credential.
                            if (credIDVsKerberos.get(credId)) {
                                authTypeCredObject.put("dropDownSelected", "Kerberos");
                            } else {
                                // Without Kerberos, SQL stays SQL, Windows becomes NTLM and any
                                // other radio value becomes NativeAuthentication.
                                if ("SQL".equalsIgnoreCase(radioSelected)) {
                                    authTypeCredObject.put("dropDownSelected", "SQL");
                                } else if ("Windows".equalsIgnoreCase(radioSelected)) {
                                    authTypeCredObject.put("dropDownSelected", "NTLM");
                                } else {
                                    authTypeCredObject.put("dropDownSelected", "NativeAuthentication");
                                }
                            }
                            authTypeCredObject.put("rowDisplayName", "Authentication Type");
                            authTypeCredObject.put("rowID", "authType");

                            credentialNew.put(authTypeCredObject);
                        } else if (!"kerberos".equals(rowName)) {
                            credentialNew.put(objectInArray);
                        }
                    }
                    prepstat.setString(1, credentialNew.toString());
                    prepstat.setLong(2, credId);
                    prepstat.addBatch();
                }
                // All credential rows go in one batch, and the flag is set only after the batch
                // ran without an exception.
                prepstat.executeBatch();
                prepstat.clearBatch();
                DBUtil.insertIntoGlobalConfig("am.mssql.monitor.authtype.cm.migration.updated", "true");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes17 :: updateDropDownOptionMSSQLCMTemplates :: Exception occurred :: " + e.getMessage());
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, prepstat);
            }
        }
    }
 
 private void removeReportsForecastTypeStrayEntries() {
 	try {
 		// A fresh install has no old forecast data, so only the flag is set and the column drop is
 		// skipped.
 		if (NmsUtil.isFreshStart()) {
            DBUtil.insertIntoGlobalConfig("am.reports.remove.forecast.type.stray.entry", "true");
        } else {
            if (!DBUtil.hasGlobalConfigValue("am.reports.remove.forecast.type.stray.entry")) {
                DBUtil.dropColumn("AM_SCHEDULEDETAILS", "FORECASTTYPE");
                DBUtil.deleteGlobalConfigValue("isMlEnabled");
                DBUtil.insertIntoGlobalConfig("am.reports.remove.forecast.type.stray.entry", "true");
            }
        }
 	}catch(Exception e) {
 		e.printStackTrace();
 		AMLog.debug("AMServicePackFixes17::removeReportsForecastTypeStrayEntries()::Exception occurred while removing reports forecast type stray entries::"+e.getMessage());
 	}
}
    
    public void deleteRetainedExetimeQueriesinQueryMonitor(){
        PreparedStatement ps = null, ps1 = null;
        ResultSet rs = null,rs1 = null;
        Map<Long, Vector<String>> residVsQryMap = new HashMap<Long, Vector<String>>();
        String rowIds = "";
        String queryTable = null;
        String globalConfigKey = "qm.unwanted.exetime.queries";
        try{
            // On a fresh install the flag is set first, so the cleanup below never runs there.
            if( NmsUtil.isFreshStart() ){
                DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey, "true");
            }
            if(!DBUtil.hasGlobalConfigValue(globalConfigKey)){
                try{
                    Long resId;
                    queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor");
                    queryTable = AMSecurityUtil.matchTableNamePattern(queryTable);
                    // A table name that fails the pattern check comes back null, and then nothing
                    // is cleaned and the flag stays unset, so the cleanup is tried again next
                    // time.
                    if(queryTable != null){
                        String query="SELECT resourceid,\"Queries\" FROM " + queryTable;
                        if(DBQueryUtil.isMssql()){
                            query = "SELECT resourceid,Queries FROM " + queryTable;
                        }
                        ps = AMConnectionPool.getPreparedStatement(query);
                        rs = ps.executeQuery();
                        while (rs.next()){
                            // The stored query list is split on CRLF, so each line becomes one
                            // kept query; rows in the mapper whose query text matches none of
                            // these lines are the ones removed.
                            String queryArray[] = rs.getString("QUERIES").split("\r\n");
                            Vector<String> queries = new Vector<String>(Arrays.asList(queryArray));
                            residVsQryMap.put(rs.getLong("RESOURCEID"), queries);
                        }
                        List<HashMap> rowIdStraylist = new ArrayList<HashMap>();
                        for (Map.Entry<Long, Vector<String>> entry : residVsQryMap.entrySet()) {
                            int ind = 1;
                            resId = entry.getKey();
                            // The NOT IN list holds one placeholder per stored query; index 1 is
                            // the resource id, so the query parameters start at 2, e.g. three
                            // queries fill indexes 2, 3 and 4.
                            ps1 = AMConnectionPool.getPreparedStatement("SELECT QUERY,ROWID,TABLEID FROM AM_QUERY_EXETIME_MAPPER WHERE RESOURCEID =? AND QUERY NOT "+DBQueryUtil.getInPreparedStmt(entry.getValue().size()));
                            ps1.setLong(1,resId);
                            for(int i=0;i < entry.getValue().size();i++){
                                ind++;
                                ps1.setString(ind,entry.getValue().get(i));
                            }
                            rs1 = ps1.executeQuery();
                            // rows with a real row id are deleted as script rows, rows with -1 are collected as stray entries
                            while(rs1.next()){
                                String rowId = rs1.getString("ROWID");
                                // A ROWID of -1 marks an entry with no script row behind it, so it
                                // cannot go through deleteScriptRow and is collected for
                                // deleteRowidStrayEntries instead.
                                if(!"-1".equals(rowId)){
                                    if(rowIds.length() > 0){
                                        rowIds += ",";
                                    }
                                    rowIds += rowId;
                                }
                                else{
                                    HashMap<String,String> map = new HashMap<String,String>();
                                    map.put("TABLEID",rs1.getString("TABLEID"));
                                    map.put("QUERY",rs1.getString("QUERY"));
                                    map.put("RESOURCEID",String.valueOf(resId));
                                    rowIdStraylist.add(map);
                                }
                            }
                            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
                        }
                        // Script rows for all resources are removed in one call with a comma
                        // separated id list, e.g. ids 12 and 40 give "12,40".
                        if(!rowIds.isEmpty()){
                            int resTypeId = NewMonitorUtil.getBaseId("QueryMonitor");
                            AMLog.debug("AMServicePackFixes17 :: deleteRetainedExetimeQueriesinQueryMonitor :: RowIds to be deleted : " + rowIds);
                            ScheduleScriptDataCollection.deleteScriptRow(rowIds, true, String.valueOf(resTypeId), "QueryMonitor", "");
                        }
                        deleteRowidStrayEntries(rowIdStraylist);
                        DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                    AMLog.debug("AMServicePackFixes17 :: deleteRetainedExetimeQueriesinQueryMonitor :: Exception : " + e.getMessage());
                }
                finally{
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                    AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
                }
            }
        }
        catch(Exception ex){
            AMLog.debug("AMservicePackFixes17 :: deleteRetainedExetimeQueriesinQueryMonitor() : Exception in updating global config value for the key 'qm.unwanted.exetime.queries' , Error :"+ex.getMessage());
            ex.printStackTrace();
        }
}


// Upgrade routines that adjust database rows, global configuration keys and files.

    @SuppressWarnings("rawtypes")
    public void deleteRowidStrayEntries(List<HashMap> rowIdStraylist)
    {
        PreparedStatement ps = null;
        try {
            // Only rows with ROWID -1 are removed for each table, query and resource triple.
            String qry = "DELETE FROM AM_QUERY_EXETIME_MAPPER WHERE TABLEID = ? AND QUERY = ? AND RESOURCEID = ? AND ROWID=-1"; 
            AMLog.debug("AMServicePackFixes17 :: deleteRowidStrayEntries :: rowIdStraylist : "+rowIdStraylist);
            ps=AMConnectionPool.getPreparedStatement(qry);
            // Each map must hold numeric TABLEID and RESOURCEID strings. A parse failure aborts
            // the whole batch, since the catch is outside the loop.
            for(HashMap<String,String> map : rowIdStraylist)
            {
                ps.setInt(1,Integer.parseInt(map.get("TABLEID")));
                ps.setString(2,map.get("QUERY"));
                ps.setLong(3, Long.parseLong(map.get("RESOURCEID")));

                ps.addBatch();
            }
            ps.executeBatch();

        } catch (Exception e) 
        {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: deleteRowidStrayEntries :: Exception : "+e.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public void updateGuestOSIPOptionForAzureVMMonitors() {
        // On a fresh start there are no monitors to convert, so only the completion flag is
        // recorded.
        if (NmsUtil.isFreshStart()) {
            try {
                DBUtil.insertIntoGlobalConfig("am.azure.vm.update.guest.os.ip.options", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17::updateGuestOSIPOptionForAzureVMMonitors::Exception while inserting 'am.azure.vm.update.guest.os.ip.options' key in am_globalconfig::" + e.getMessage());
                e.printStackTrace();
            }
        }
        else if(!DBUtil.hasGlobalConfigValue("am.azure.vm.update.guest.os.ip.options")) {
            PreparedStatement azureVMMonitorsStmt = null, updateStmt = null;
            ResultSet azureVMMonitorsRs = null;
            try {
                String azureVMTypeId = Constants.getTypeId("AzureVirtualMachine");

                // Conversion runs only if the Azure VM type is known and its args table already
                // has a ConnectionType column. Otherwise the flag is not set and the method tries
                // again on a later call.
                if (azureVMTypeId != null && !"-1".equals(azureVMTypeId) && DBUtil.isColumnExists("AM_ARGS_" + azureVMTypeId, "ConnectionType")) {
                    String azureMonitorsQuery = "SELECT RESOURCEID, "+ DBQueryUtil.escapeDBColumn("EnableGuestOS") + ", "+ DBQueryUtil.escapeDBColumn("UsePublicIP") +" FROM AM_ARGS_"+azureVMTypeId;
                    azureVMMonitorsStmt = AMConnectionPool.getPreparedStatement(azureMonitorsQuery);
                    azureVMMonitorsRs = AMConnectionPool.executeQuery(azureVMMonitorsStmt);
                    while (azureVMMonitorsRs.next()) {
                        long azureVMMonitorResID = -1;
                        try {
                            azureVMMonitorResID = azureVMMonitorsRs.getLong("RESOURCEID");
                            String enableGuestOSEnabled = azureVMMonitorsRs.getString("EnableGuestOS");
                            String usePublicIPEnabled = azureVMMonitorsRs.getString("UsePublicIP");
                            // Only monitors with guest OS enabled ("True" or "Yes", any case) get
                            // a ConnectionType. Usage of a public IP maps to "PublicIP"; anything
                            // else, including blank, maps to "PrivateIP".
                            if (StringUtils.isNotBlank(enableGuestOSEnabled) && (StringUtils.equalsIgnoreCase(enableGuestOSEnabled,"True") || StringUtils.equalsIgnoreCase(enableGuestOSEnabled,"Yes"))) {
                                String connectionType = StringUtils.isNotBlank(usePublicIPEnabled) && (StringUtils.equalsIgnoreCase(usePublicIPEnabled,"True") || StringUtils.equalsIgnoreCase(usePublicIPEnabled,"Yes")) ? "PublicIP" : "PrivateIP";
                                // The update statement is created on the first matching row, so no
                                // statement is opened when nothing matches.
                                if (updateStmt == null) {
                                    updateStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+azureVMTypeId+" SET " + DBQueryUtil.escapeDBColumn("ConnectionType") +"=? WHERE RESOURCEID=?");
                                }
                                updateStmt.setString(1,connectionType);
                                updateStmt.setLong(2,azureVMMonitorResID);
                                updateStmt.addBatch();
                            }
                        }
                        catch (Exception e) {
                            AMLog.debug("AMServicePackFixes17::updateGuestOSIPOptionForAzureVMMonitors()::Error in fetching and updating args table for Azure VM monitor::Resource ID::" + azureVMMonitorResID);
                            e.printStackTrace();
                        }
                    }
                    if(updateStmt != null) {
                        AMConnectionPool.executeBatch(updateStmt);
                    }
                    DBUtil.insertIntoGlobalConfig("am.azure.vm.update.guest.os.ip.options", "true");
                }
            }
            catch (Exception e) {
                AMLog.debug("AMServicePackFixes17::updateGuestOSIPOptionForAzureVMMonitors()::Exception in getting type ID for 'AzureVirtualMachine' monitor type and updating 'ConnectionType' column in the args table::Exception::" + e.getMessage());
                e.printStackTrace();
            }
            finally {
                AMConnectionPool.closeResultSetandPrepStmt(azureVMMonitorsRs, azureVMMonitorsStmt);
                AMConnectionPool.closePreparedStatement(updateStmt);
            }
        }
    }

    public void updateNameForAvailabilityWidgets(){
        try {
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig("am.mypage.availability.widgets.name.change", "true");
            }
            // The flag is checked as a boolean, so a stored value other than true reruns both
            // renames; they are idempotent.
            if(!DBUtil.getGlobalConfigValueasBoolean("am.mypage.availability.widgets.name.change")){
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGET_TYPES SET NAME = \'am.mypage.monitors.available.history.text\' WHERE TYPEID = 105");
                AMConnectionPool.executeUpdateStmt("UPDATE AM_MYPAGE_WIDGET_TYPES SET NAME = \'am.mypage.widgettypes.mg.availhistory.displayname.text\' WHERE TYPEID = 202");
                DBUtil.insertOrUpdateGlobalConfigValue("am.mypage.availability.widgets.name.change", "true");
            }
        }catch (Exception e){
            AMLog.debug("AMServicePackFixes17 :: updateNameForAvailabilityWidgets Error while updating Availability Widgets name change");
            e.printStackTrace();
        }

    }

    public void addColumnforLamaDataPush(){
        try {
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig("am.lama.datapush.rawdataid.column.updated", "true");
            }
            if (!DBUtil.hasGlobalConfigValue("am.lama.datapush.rawdataid.column.updated")) {

                // Existing rows get RAWDATA_ID 0 through the column default.
                DBUtil.addColumn("AM_LAMA_DATA_PUSH", "RAWDATA_ID","BIGINT","","default 0", true);
                DBUtil.insertIntoGlobalConfig("am.lama.datapush.rawdataid.column.updated", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: updateCleanUpIntervalforLama :: Exception :"+e.getMessage());
        }
    }
    public static void checkLamaConfigurationFile() {
        try {
            // Flag to know Data PrePopulation Started
            boolean populateTemplateFilesForFreshInstall = Boolean.getBoolean("isDataPrePopulationStart");

            if (!populateTemplateFilesForFreshInstall && !DBUtil.hasGlobalConfigValue("am.lama.conf.file.updated")){

                File lamaConfigFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_CONF, "LamaConfiguration.xml");
                File lamaTemplateFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.LAMA_XML_FOLDER, "LamaConfigurationTemplate.xml");
                // An existing configuration file is never overwritten; the flag is set even when
                // the template is missing.
                if(!lamaConfigFile.exists() && lamaTemplateFile.exists()){
                    FileUtils.copyFile(lamaTemplateFile, lamaConfigFile);
                }

                DBUtil.insertIntoGlobalConfig("am.lama.conf.file.updated", "true");
            }
        }
        catch(Exception ex) {
            AMLog.logLama("Exception in checkLamaConfigurationFile: "+ex.getMessage());
        }
    }

    public void enableSharePointNoDataAlerts() {
        if(!DBUtil.hasGlobalConfigValue("am.sharepoint.server.alert.no.data.updated")) {
            PreparedStatement ps = null;
            ResultSet rs =null;
            try {
                    String selectQuery = "SELECT COUNT(*) FROM AM_ManagedObject WHERE TYPE='OfficeSharePointServer'";
                    ps = AMConnectionPool.getPreparedStatement(selectQuery);
                    rs=ps.executeQuery();
                    int monitorCount = 0;
                    while (rs.next()) {
                        monitorCount = rs.getInt(1);
                    }

                    // KEYORDERINUI is one past the current maximum so the new key sorts last in
                    // the UI. The default is 'true' (alert on no data) when no SharePoint monitors
                    // exist.
                    String insertQuery = "INSERT INTO AM_SERVERCONFIG (NAME, VALUE, TYPE, SHOWKEYINUI, KEYORDERINUI, KEYREQUIRERESTART, SERVERTYPE) select 'am.sharepoint.server.alert.no.data','true',5,'true',MAX(KEYORDERINUI)+1,'false','ALL' from AM_SERVERCONFIG";
                    
                    // Existing SharePoint monitors get 'false' so upgrading does not start raising
                    // no-data alerts for them.
                    if (monitorCount > 0) {
                        insertQuery = "INSERT INTO AM_SERVERCONFIG (NAME, VALUE, TYPE, SHOWKEYINUI, KEYORDERINUI, KEYREQUIRERESTART, SERVERTYPE) select 'am.sharepoint.server.alert.no.data','false',5,'true',MAX(KEYORDERINUI)+1,'false','ALL' from AM_SERVERCONFIG";
                    }

                    // This replaces ps without closing the SELECT statement first; only the insert
                    // statement reaches the finally block.
                    ps = AMConnectionPool.getPreparedStatement(insertQuery);
                    AMConnectionPool.executeUpdateStmt(ps);
                    DBUtil.insertIntoGlobalConfig("am.sharepoint.server.alert.no.data.updated", "true");
                    AMLog.debug("AMServicePackFixes17 :: enableSharePointNoDataAlerts() :: New Server Configuration key to handle Performance DC Component for OfficeSharePointServer - Enable alert for no data collected");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: enableSharePointNoDataAlerts() :: Exception occurred while inserting Server Configuration key for OfficeSharePointServer - Enable alert for no data collected :: Exception: " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
            }
        }
    }

    private static void insertRandomKeyForCurrentInstallation(){
        try {
            boolean populateTemplateFilesForFreshInstall = Boolean.getBoolean("isDataPrePopulationStart");

            // The key is written when it is absent, empty or the literal text "null"; a blank or
            // null-text value counts as missing. The check is skipped while data pre-population is
            // running.
            if (!populateTemplateFilesForFreshInstall && (!DBUtil.hasGlobalConfigValue("am.random.key") || DBUtil.getGlobalConfigValue("am.random.key").equals("") || DBUtil.getGlobalConfigValue("am.random.key").equals("null"))){
                String time = String.valueOf(System.currentTimeMillis());
                // The key is the current epoch milliseconds, an underscore and 16 secure random
                // alphanumerics, e.g. "1700000000000_" followed by 16 characters, so two
                // installations differ even if started in the same millisecond.
                String randomKey = time + "_" + RandomStringUtils.secure().nextAlphanumeric(16);
                DBUtil.insertIntoGlobalConfig("am.random.key", randomKey);
                AMLog.debug("AMServicePackFixes17 :: insertRandomKeyForCurrentInstallation :: Random Key inserted");
            }
        }
        catch (Exception e){
            AMLog.debug("AMServicePackFixes17 :: insertRandomKeyForCurrentInstallation :: Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void insertPartitionMetaInfoForAlertReport() {
        ResultSet rs = null;
        Statement stmt = null;
        try {
            if (DBUtil.hasGlobalConfigValue("am.alert.count.history.partition.metadata.inserted")) {
                return;
            }
            rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_TABLE_PARTITION_METADATA WHERE TABLE_NAME = 'AM_ALERT_COUNT_HISTORY'");
            // Metadata rows are inserted only when no partition entry exists for the table; either
            // way the flag is set so the lookup does not repeat.
            if (!rs.next()) {
                stmt = AMConnectionPool.getConnection().createStatement();
                // PARTITION_INTERVAL 604800000 ms is 7 days (7 × 24 × 3600 × 1000), so each range
                // partition holds one week of ARCHIVEDTIME values.
                stmt.addBatch("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_ALERT_COUNT_HISTORY', 'ARCHIVEDTIME', '', 'RANGE', 'TIMESERIES', 604800000, 0, 0, 'NOT_INITIALIZED')");
                stmt.addBatch("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY,SCHEMA_CREATED) VALUES ('AM_ALERT_COUNT_HISTORY', 'CREATE TABLE AM_ALERT_COUNT_HISTORY (ARCHIVEDTIME BIGINT, RESOURCEID BIGINT, ATTRIBUTEID BIGINT, CRITICAL_COUNT BIGINT, CLEAR_COUNT BIGINT, WARNING_COUNT BIGINT, DURATION INTEGER, PRIMARY KEY (ARCHIVEDTIME, RESOURCEID, ATTRIBUTEID, DURATION))', 'NO')");
                stmt.addBatch("INSERT INTO AM_PARTITION_MIGRATION_DATA (PARTITION_TABLE_NAME, ORIGINAL_TABLE_NAME,MIGRATION_STATUS) VALUES ('AM_ALERT_COUNT_HISTORY', 'AM_ALERT_COUNT_HISTORY', 'NOT_YET_MIGRATED')");
                // The three inserts run as one batch so metadata, schema and migration rows are
                // added together.
                stmt.executeBatch();
                DBUtil.insertIntoGlobalConfig("am.alert.count.history.partition.metadata.inserted", "true");
            } else {
                DBUtil.insertIntoGlobalConfig("am.alert.count.history.partition.metadata.inserted", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(stmt);
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void hideSMSModemAction() {
        ResultSet rs = null;
        try{
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertOrUpdateGlobalConfigValue("smsModemConfigured", "false");
            } else  if (!DBUtil.hasGlobalConfigValue("smsModemConfigured") || DBUtil.getGlobalConfigValueasBoolean("smsModemConfigured")) {
                rs = AMConnectionPool
                        .executeQueryStmt("SELECT COUNT(*) FROM AM_ACTIONPROFILE WHERE TYPE = 5");
                if(rs.next()) {
                    int count = rs.getInt(1);
                    // Existing SMS modem actions keep the flag true and notify admin roles of the
                    // deprecation; with none, the modem JARs are deleted. The flag is then left
                    // unset, so the count is repeated on later calls.
                    if(count > 0) {
                        DBUtil.insertOrUpdateGlobalConfigValue("smsModemConfigured", "true");
                        InAppNotificationDetails smsModemNotification = new InAppNotificationDetails();
                        smsModemNotification.setTitle("am.webclient.smsmodem.deprecated");
                        smsModemNotification.setContent("am.webclient.smsmodem.deprecated.message");
                        smsModemNotification.setImagePath("/images/warning-round.svg");
                        List<String> roles = new ArrayList<>();
                        roles.add(UserCreationUtil.ROLES.ADMIN.name());
                        roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
                        roles.add(UserCreationUtil.ROLES.DELEGATEDADMIN.name());
                        InAppNotificationService.notifyAPM(InAppNotificationCode.SMS_MODEM_ACTION_NOTIFICATION,
                                InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK,
                                InAppNotificationUtil.InAppNotificationCategory.GENERAL,
                                smsModemNotification, roles);
                    } else {
                        ActionsUtil.deleteSMSModemJARs();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: hideSMSModem :: Exception : "+e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void createPartitionTableForAuditMonitorDeletion() {
        PreparedStatement preStmt = null;
        try {
            if (!DBUtil.hasGlobalConfigValue("am.create.partition.monitor.deletion.audit")) {
                // The metadata row is inserted before the database type is checked, so on a
                // database that is neither PostgreSQL nor SQL Server it is written and the flag is
                // never set.
                String         insertPartitionMetadata   = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_AUDIT_MONITOR_DELETION', 'DELETEDTIME', '', 'RANGE', 'TIMESERIES', 604800000, 0, 0, 'NOT_INITIALIZED')";
                AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);
                String createTableSQL;
                if (DBQueryUtil.isPgsql()) {
                    // DELETEDTIME defaults to the current UTC time in epoch milliseconds and is
                    // part of the primary key, since it is the partition key.
                    createTableSQL = "CREATE TABLE AM_AUDIT_MONITOR_DELETION (AUDITID SERIAL, RESOURCEID BIGINT NOT NULL, PARENTTYPE VARCHAR (115) NOT NULL, RESOURCENAME VARCHAR(2000) NOT NULL, DISPLAYNAME CITEXT NOT NULL, TYPE VARCHAR(115) NOT NULL, CREATIONTIME BIGINT, DELETEDTIME BIGINT DEFAULT (EXTRACT(EPOCH FROM CURRENT_TIMESTAMP AT TIME ZONE 'UTC') * 1000)::BIGINT, PRIMARY KEY (AUDITID, DELETEDTIME))";
                }
                else if (DBQueryUtil.isMssql()) {
                    // DATEDIFF_BIG gives epoch milliseconds in UTC, matching the PostgreSQL
                    // default.
                    createTableSQL = "CREATE TABLE AM_AUDIT_MONITOR_DELETION (AUDITID BIGINT IDENTITY(1,1), RESOURCEID BIGINT NOT NULL, PARENTTYPE VARCHAR(115) NOT NULL, RESOURCENAME NVARCHAR(2000) NOT NULL, DISPLAYNAME NVARCHAR(515) NOT NULL, TYPE VARCHAR(115) NOT NULL, CREATIONTIME BIGINT, DELETEDTIME BIGINT DEFAULT (DATEDIFF_BIG(MILLISECOND, '1970-01-01', GETUTCDATE())), PRIMARY KEY (AUDITID, DELETEDTIME))";
                }
                else {
                    // Other databases leave without setting the flag, so this method runs again on
                    // each call.
                    return;
                }
                // The CREATE TABLE text is stored with SCHEMA_CREATED 'NO'; it is bound as a
                // parameter because it holds quotes.
                String schemaInsertQuery = "INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')";
                preStmt = AMConnectionPool.getPreparedStatement(schemaInsertQuery);
                preStmt.setString(1, "AM_AUDIT_MONITOR_DELETION");
                preStmt.setString(2, createTableSQL);
                AMConnectionPool.executeUpdateStmt(preStmt);
                DBUtil.insertIntoGlobalConfig("am.create.partition.monitor.deletion.audit","true");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: createPartitionTableForAuditMonitorDeletion :: Exception : " + ex.getMessage());
        }
        finally {
            AMConnectionPool.closePreparedStatement(preStmt);
        }
    }


// Upgrade routines that adjust database tables, global configuration flags and scheduled cleanup settings.

	private void enableCleanupForMODeletionAuditTable() {
		PreparedStatement selectPreStmt = null, updatePreStmt = null;
		ResultSet rs = null;
		boolean needsUpdate = false;
		try {
			//Enabling data cleanup in AM_Audit_Monitor_Deletion table
			String cleanupTableName = "AM_Audit_Monitor_Deletion";
			
			if(DBUtil.hasGlobalConfigValue("am.cleanup.monitor.deletion.audit")){
				Long moDelScheduleInterval = AMSecurityUtil.parseLong(DBUtil.getGlobalConfigValue("am.cleanup.monitor.deletion.audit"));
				// SCHEDULE_INTERVAL is rewritten only when no row exists or the stored value
				// differs from the global config value, so the config entry wins over the table.
				selectPreStmt = AMConnectionPool.getPreparedStatement("SELECT SCHEDULE_INTERVAL FROM AM_DataCleanupInfo WHERE TABLENAME = '"+cleanupTableName+"'");
				rs = selectPreStmt.executeQuery();
				needsUpdate = true;
				if (rs.next()) {
					long currentValue = rs.getLong("SCHEDULE_INTERVAL");
					// Long == long unboxes moDelScheduleInterval, so a null from parseLong would
					// throw here and skip the update.
					if (moDelScheduleInterval == currentValue) {
						needsUpdate = false;
					}
				}
				if(needsUpdate) {
					updatePreStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = ? WHERE TABLENAME = '"+cleanupTableName+"'");
					updatePreStmt.setLong(1, moDelScheduleInterval);
					AMConnectionPool.executeUpdateStmt(updatePreStmt);
				}
			}else{
				//new config insert
				String insertQuery = "INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) "
						+ "SELECT MAX(ID)+1,'" + cleanupTableName + "','DELETEDTIME','0','NotExecuted','3','1','4464',NULL FROM AM_DataCleanupInfo";
				AMConnectionPool.executeUpdateStmt(insertQuery);
				// The config value matches the SCHEDULE_INTERVAL inserted above, so the update
				// branch finds nothing to change on the next run.
				DBUtil.insertIntoGlobalConfig("am.cleanup.monitor.deletion.audit", "4464");
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: enableCleanupForMonitorDeletionAudit :: Exception : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, selectPreStmt);
			AMConnectionPool.closePreparedStatement(updatePreStmt);
		}
	}
	
	private void addDiscoveryFiltersColumnForOvmRhev() {
		try {
			String configKey = "am.ovm.rhev.discovery.filters.column.added";
			// The marker key makes this run once. Both columns are added before the key is
			// written, so an exception from either one leaves the key unset.
			if (!DBUtil.hasGlobalConfigValue(configKey)) {
				// Add in AM_OVM_ARGS
				DBUtil.addColumn("AM_OVM_ARGS", "DISCOVERYFILTERREGEX", "TEXT", "", "NOT NULL DEFAULT ''", true);
				
				// Add in AM_RHEV_ARGS
				DBUtil.addColumn("AM_RHEV_ARGS", "DISCOVERYFILTERREGEX", "TEXT", "", "NOT NULL DEFAULT ''", true);
				
				DBUtil.insertIntoGlobalConfig(configKey, "true"); 
				AMLog.debug("AMServicePackFixes17 :: addDiscoveryFiltersColumnForOvmRhev() :: Column DISCOVERYFILTERREGEX added successfully to AM_OVM_ARGS and AM_RHEV_ARGS tables");
			}
		}
		catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addDiscoveryFiltersColumnForOvmRhev() :: Exception while adding DISCOVERYFILTERREGEX column in AM_OVM_ARGS and AM_RHEV_ARGS tables :: Exception - "+e.getMessage());
			e.printStackTrace();
		}
	}

	private void updateOpenFilesUsedPercentageAttribute(){
		ResultSet rs = null;
		try{
			// On a fresh start only the marker is set and no tables are altered. On an upgrade the
			// work below runs once, until the marker is written at the end.
			if(NmsUtil.isFreshStart()){
				DBUtil.insertOrUpdateGlobalConfigValue("am.mysqlmonitor.openfileslimit.attr.name.updated", "true");
			}else if(!DBUtil.hasGlobalConfigValue("am.mysqlmonitor.openfileslimit.attr.name.updated")){
				//New column in AM_MYSQLSERVERTUNING table
				DBUtil.addColumn("AM_MYSQLSERVERTUNING", "OPENFILESUSEDPERCENTAGE","FLOAT","53","DEFAULT 0 NOT NULL",true);
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET "
						+ "ATTRIBUTE='OpenFilesUsedPercentage', TYPE=0, DISPLAYNAME='am.webclient.mysql.openfilesusedpercentage.name', UNITS='' "
						+ "WHERE ATTRIBUTEID=5266");
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES_EXT SET "
						+ "DATATABLE='AM_MYSQLSERVERTUNING', ATTID_COL='-1', VALUE_COL='OPENFILESUSEDPERCENTAGE', ISARCHIVEING=1, REPORTS_ENABLED=0, ARCHIVEDDATA_TABLENAME='AM_MYSQL_TUNING_MinMaxAvgData', ENABLE_THRESHOLD=1 "
						+ "WHERE ATTRIBUTEID=5266");
				
				// The dependency rows are inserted only if the 116→5266 link is missing, so a
				// rerun after a partial failure does not duplicate them.
				rs = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_ATTRIBUTESDEPENDENCY WHERE AM_ATTRIBUTESDEPENDENCY.PARENTID=116 AND CHILDID=5266");
				boolean depAdded = true;
				if(!rs.next()){
					depAdded = false;
				}
				if(!depAdded){
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) VALUES(116,5266)");
					// Maps parent attribute 116 to child 5266 on the same resource, for every
					// existing MYSQL-DB-server monitor.
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID, PARENT_RESOURCEATTRIBUTEMAPPERID, CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID ) "
							+ "SELECT RESOURCEID,116,RESOURCEID,5266 FROM AM_ManagedObject WHERE TYPE='MYSQL-DB-server'");
				}
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_CONFIG WHERE ATTRIBUTEID=5266");

				// This marker is written last, so an exception in any earlier step leaves it unset
				// and the whole block runs again next start.
				DBUtil.insertIntoGlobalConfig("am.mysqlmonitor.openfileslimit.attr.name.updated", "true");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: updateOpenFilesUsedPercentageAttribute() :: Exception while updating open-files-limit attribute name to OpenFilesUsedPercentage : Exception - "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	private void syncDBMonitorCredentailsWithCentral() {
		ResultSet rs = null;
		try {
			if(NmsUtil.isFreshStart()) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.sync.dbmon.credentials", "true");
				return;
			}
			// Runs only on a managed server and only once. For each MSSQL and DB2 monitor it
			// queues an UPDATE of USERNAME and DATABASENAME through
			// EnterpriseUtil.addUpdateQueryToFile, so the current values are sent to the central
			// side.
			if (!DBUtil.hasGlobalConfigValue("am.sync.dbmon.credentials") && EnterpriseUtil.isManagedServer()) {
				rs = AMConnectionPool.executeQueryStmt("SELECT USERNAME,DATABASENAME,rs.RESOURCEID FROM AM_RESOURCECONFIG RS JOIN AM_ManagedObject MO on MO.RESOURCEID=RS.RESOURCEID WHERE TYPE IN ('MSSQL-DB-server','DB2-server')");
				while(rs.next()) {
					String query = "UPDATE AM_RESOURCECONFIG  SET USERNAME=? , DATABASENAME=?  WHERE RESOURCEID=?";
					String userName= rs.getString("USERNAME");
					String instance= rs.getString("DATABASENAME");
					long resourceId = rs.getLong("RESOURCEID");
					// The parameter types are given in the same order as the ? placeholders:
					// username, database name, resource id.
					EnterpriseUtil.addUpdateQueryToFile(query,new String[]{userName,instance,String.valueOf(resourceId)},new String[]{"string","string","long"});
				}
				DBUtil.insertIntoGlobalConfig("am.sync.dbmon.credentials", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: syncDBMonitorCredentailsWithCentral :: Exception : " + e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	private void updateRBMScriptNames() {
	   PreparedStatement ps = null;
	   try {   
		  if(NmsUtil.isFreshStart()) { //fresh installation
		     DBUtil.insertIntoGlobalConfig("am.rbm.script.names.updated.176400", "true");
		     return;
		  }
		  long rbmType = AMSecurityUtil.parseLong(Constants.getTypeId("RBM"), false);
		  if(!DBUtil.hasGlobalConfigValue("am.rbm.script.names.updated.176400")) {          
			 // Appends the extension only where the last 3 characters differ from it, so names
			 // already ending in it are left alone and a second run changes nothing. The check is
			 // exact only while "." plus the extension is 3 characters long.
			 ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+rbmType+" SET "+DBQueryUtil.escapeDBColumn("ScriptName")+"=CONCAT("+DBQueryUtil.escapeDBColumn("ScriptName")+","+"'."+RBMConstants.getFileExtension()+"') WHERE "+DBQueryUtil.escapeDBColumn("ScriptName")+" IS NOT NULL AND RIGHT("+DBQueryUtil.escapeDBColumn("ScriptName") +", 3) != '."+RBMConstants.getFileExtension()+"'");
			 AMConnectionPool.executeUpdateStmt(ps);
			 
			 // Same rule as the RBM args table: NULL names are skipped and names that already
			 // carry the extension are not suffixed twice.
			 ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SeleniumScriptData SET SCRIPTNAME = CONCAT(SCRIPTNAME"+","+"'."+RBMConstants.getFileExtension()+"') WHERE SCRIPTNAME IS NOT NULL AND RIGHT(SCRIPTNAME, 3) != '."+RBMConstants.getFileExtension()+"'");
			 AMConnectionPool.executeUpdateStmt(ps);
			 
			 DBUtil.insertIntoGlobalConfig("am.rbm.script.names.updated.176400", "true");
		  }
	   }
	   catch(Exception e) {
		   AMLog.debug("AMServicePackFixes17 :: updateRBMScriptNames() :: Exception while updating RBM args and AM_SeleniumScriptData tables script names :: Exception - "+e.getMessage());
		   e.printStackTrace();
	   }
	   finally {
		   AMConnectionPool.closePreparedStatement(ps);
	   }
	}

	/**
	 * On the first run, every cron job's <ADMIN_API_KEY> placeholder is replaced with a new
	 * AES-CBC encrypted random 32-character key, one key per row. On later runs the flag value
	 * only decides whether the message is re-enabled.
	 */
	public static void replaceAllExistingCronJobAPIKeyWithNewApiKey() {
		if (!DBUtil.hasGlobalConfigValue("am.linux.cronjob.apikey.tag.updated")) {
			ResultSet rs = null;
			PreparedStatement updateBatch = null;
			try {
				updateBatch = AMConnectionPool.getPreparedStatement("UPDATE AM_HOST_CRONJOB_INFO SET CRONJOBDETAILS = ? WHERE RESOURCEID = ? AND CRONID = ?");
				rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,CRONID,CRONJOBDETAILS FROM AM_HOST_CRONJOB_INFO");
				while (rs.next()) {
					// The per-row try lets a bad row, such as one with NULL CRONJOBDETAILS, be
					// skipped without losing the rest of the batch.
					try{
						String apikey = AMSecurityUtil.getAlphaNumericValue(32);
						apikey = AMEncryption.encrypt_AES_CBC("Framework", apikey);
						String cronJobdetails = rs.getString("CRONJOBDETAILS");
						// replaceAll treats both arguments as regex and replacement patterns; the
						// encrypted key is used as the replacement text.
						cronJobdetails = cronJobdetails.replaceAll("<ADMIN_API_KEY>", apikey);
						updateBatch.setString(1, cronJobdetails);
						updateBatch.setLong(2, rs.getLong("RESOURCEID"));
						updateBatch.setLong(3, rs.getLong("CRONID"));
						updateBatch.addBatch();
					}catch (Exception e){
						AMLog.debug("AMServicePackFixes17 :: replaceAllExistingCronJobAPIKey() :: " +
								"Exception occurred while trying to get already added cron jobs" + e.getMessage());
						e.printStackTrace();
					}
				}
				updateBatch.executeBatch();
				updateBatch.clearBatch();
				// The flag value records whether admins must be told: DONT_NOTIFY on fresh
				// installs, NOTIFY on upgrades, where existing cron jobs now hold a different key.
				if(NmsUtil.isFreshStart()){
					AMMessagesProvider.disableMessageStatus("CRON_API_KEY_UPDATED");
					DBUtil.insertIntoGlobalConfig("am.linux.cronjob.apikey.tag.updated","DONT_NOTIFY");
				}else {
					AMMessagesProvider.enableMessageStatus("CRON_API_KEY_UPDATED");
					DBUtil.insertIntoGlobalConfig("am.linux.cronjob.apikey.tag.updated","NOTIFY");
					notifyToUpdateCronJobAPIKey();
				}
			} catch (Exception e){
				AMLog.debug("AMServicePackFixes17 :: replaceAllExistingCronJobAPIKey() :: " +
						"Exception occurred=" + e.getMessage());
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs,updateBatch);
			}
		}
		else {
			try {
				String needToNotify = DBUtil.getGlobalConfigValuesFromDB("am.linux.cronjob.apikey.tag.updated");
				// While the flag stays NOTIFY, the message is re-enabled on every start.
				if(needToNotify!=null && "NOTIFY".equals(needToNotify)){
					AMMessagesProvider.enableMessageStatus("CRON_API_KEY_UPDATED");
				}
			} catch (Exception e){
				AMLog.debug("AMServicePackFixes17 :: replaceAllExistingCronJobAPIKey() :: " +
						"Exception occurred=" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private static void notifyToUpdateCronJobAPIKey(){
		InAppNotificationDetails yourNotification = new InAppNotificationDetails();
		yourNotification.setTitle("am.webclient.server.linux.cron.apikey.update");
		yourNotification.setContent("am.webclient.server.linux.cron.apikey.update.desc");
		yourNotification.setUrl("am.webclient.server.linux.cron.apikey.update.link");
		yourNotification.setImagePath("/images/inapp_newsletter_icon.svg");
		List<String> roles = new ArrayList<>();
		roles.add(UserCreationUtil.ROLES.ADMIN.name());
		roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
		// The notification goes only to the ADMIN and ENTERPRISEADMIN roles, under the SECURITY
		// category.
		InAppNotificationService.notifyAPM(
				InAppNotificationCode.CRON_JOB_KEY_NOTIFICATION,
				InAppNotificationUtil.InAppNotificationTemplate.BASIC,
				InAppNotificationUtil.InAppNotificationCategory.SECURITY,
				yourNotification,
				roles
		);
	}

	public void correctQMHealthIdMismatchInRcaMapper() {
		String globalKey = "am.qm.tablehealth.id.updation";
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<Long> resIdsList = new ArrayList<>();
		HashMap<Long,Long> rowResIdVsCorrectAttrIdMap= new HashMap<>();
		String qry = "";
		try {

			if (NmsUtil.isFreshStart()) {
				try {
					DBUtil.insertIntoGlobalConfig(globalKey, "true");
				} catch (Exception e) {
					AMLog.debug(
							"AMServicePackFixes17 :: correctQMHealthIdMismatchInRcaMapper :: Exception while inserting am.qm.tablehealth.id.migration key in am_globalconfig :: " +
									e.getMessage());
					e.printStackTrace();
				}
			} else {
				// The marker is set only after the lookup and the batched update finish. If
				// queryTable fails the pattern match and comes back null, the marker is never set
				// and the fix is attempted again next start.
				boolean isTaskDone = DBUtil.getGlobalConfigValueAsBooleanFromDB(globalKey);
				if (!isTaskDone) {

					String query = "";
					String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor");
					queryTable = AMSecurityUtil.matchTableNamePattern(queryTable);

					if (queryTable != null) {

						query =
								"SELECT RESOURCEID from " + queryTable;

						rs = AMConnectionPool.executeQueryStmt(query);
						while (rs.next()){
							resIdsList.add(rs.getLong("RESOURCEID"));
						}
						AMConnectionPool.closeResultSet(rs);
						// Each QueryMonitor resource id fills both placeholders: the parent of the
						// row children and mo.RESOURCEID. Only rows that have no RCA mapping to
						// their table's health attribute, under parent attribute 5001, are
						// returned.
						qry =
								"SELECT DISTINCT mo1.RESOURCEID AS ROWID, cam.ATTRIBUTEID AS correct_tablehealth_id "
										+ "FROM AM_ManagedObject mo "
										+ "JOIN AM_PARENTCHILDMAPPER pc ON pc.PARENTID = mo.RESOURCEID "
										+ "AND mo.TYPE = 'QueryMonitor' "
										+ "JOIN AM_SCRIPT_TABLES st ON pc.PARENTID = st.SCRIPTID "
										+ "JOIN AM_CAM_DC_ATTRIBUTES cam ON cam.GROUPID = st.TABLEID AND cam.TYPE = 2 "
										+ "JOIN (SELECT RESOURCEID, TYPE FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER pc1 "
										+ "ON MO.RESOURCEID = pc1.CHILDID AND pc1.PARENTID = ? "
										+ "AND TYPE != 'QueryMonitor_Execution Time_ROW') mo1 "
										+ "ON mo1.RESOURCEID = pc.CHILDID AND mo1.TYPE = concat('QueryMonitor_',st.TABLENAME,'_ROW') "
										+ "WHERE CAST(st.ERROR AS VARCHAR) = 'COMPLETED' AND mo.RESOURCEID = ? "
										+ "AND NOT EXISTS(SELECT 1 FROM AM_RCAMAPPER rca WHERE rca.CHILDRESOURCEID = mo1.RESOURCEID "
										+ "AND rca.PARENTRESOURCEID = mo.RESOURCEID AND rca.PARENT_RESOURCEATTRIBUTEMAPPERID = 5001 "
										+ "AND rca.CHILD_RESOURCEATTRIBUTEMAPPERID = cam.ATTRIBUTEID)";

						if (!resIdsList.isEmpty()) {
							ps = AMConnectionPool.getPreparedStatement(qry);
							for (Long resId : resIdsList) {
								ps.setLong(1, resId);
								ps.setLong(2, resId);
								rs = ps.executeQuery();
								while (rs.next()) {
									// If a row resource shows up for more than one monitor or
									// table, the last attribute id read replaces the earlier ones.
									rowResIdVsCorrectAttrIdMap
											.put(rs.getLong("ROWID"), rs.getLong("correct_tablehealth_id"));
								}
							}
							AMLog.debug("AMServicePackFixes17 :: correctQMHealthIdMismatchInRcaMapper :: rowResIdVsCorrectAttrIdMap : " + rowResIdVsCorrectAttrIdMap);
							AMConnectionPool.closePreparedStatement(ps);

							qry =
									"UPDATE AM_RCAMAPPER SET CHILD_RESOURCEATTRIBUTEMAPPERID = ? "
											+ "WHERE CHILDRESOURCEID = ? AND PARENT_RESOURCEATTRIBUTEMAPPERID = 5001 AND CHILD_RESOURCEATTRIBUTEMAPPERID != 5006";

							int batchSize = 0;
							ps = AMConnectionPool.getPreparedStatement(qry);
							for (Map.Entry<Long, Long> entry : rowResIdVsCorrectAttrIdMap.entrySet()) {
								ps.setLong(1, entry.getValue());
								ps.setLong(2, entry.getKey());
								ps.addBatch();
								batchSize++;
								// The batch is flushed every 100 rows, with the remainder sent
								// after the loop. For example, 250 entries go out as 100, 100 and
								// 50.
								if (batchSize >= 100) {
									ps.executeBatch();
									ps.clearBatch();
									batchSize = 0;
								}
							}
							if (batchSize > 0) {
								ps.executeBatch();
							}
						}
						DBUtil.insertIntoGlobalConfig(globalKey, "true");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: correctQMHealthIdMismatchInRcaMapper :: Exception : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	public void enableAgentMonitoringForPlugin() {
		try {
			if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.enable.agent.monitoring.plugin.updated")) {
				DBUtil.updateServerConfigValue("am.enable.agent.monitoring", "true");
				AMLog.debug("AMServicePackFixes17 :: enableAgentMonitoringForPlugin() :: Agent monitoring is enabled for plugin server");
			}
			// The marker is written even when this is not a plugin server, so the check never runs
			// again. A later switch to plugin mode will not turn agent monitoring on.
			DBUtil.insertIntoGlobalConfig("am.enable.agent.monitoring.plugin.updated", "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: enableAgentMonitoringForPlugin() :: " +
					"Exception occurred while updating agent monitoring configuration for plugin server. Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	
	/**
	 * Runs only on plugin setups, copying every certificate of the bundled JRE cacerts into
	 * conf/Truststore.truststore once.
	 */
	private static void copyCertstoTrustStore() {
		boolean isPluginSetup = PluginUtil.isPlugin();
	    if (!isPluginSetup)
	      return; 
	    // The flag is written only after the truststore is saved, so a failed copy is tried again
	    // on the next run.
	    boolean isUpdateRequired = DBUtil.getGlobalConfigValueasBoolean("am.copy.certs.to.truststore");
		if(!isUpdateRequired) {
			// The system property is read as a boolean; if it is set to "true", the copy is put
			// off and the flag stays unset.
			boolean isDataPrePopulationsStart = Boolean.getBoolean("isDataPrePopulationStart");
			if (isDataPrePopulationsStart)
				return;
			FileInputStream is = null;
			try {
				String certsFile = System.getProperty("webnms.rootdir") + File.separator + "jre" + File.separator +
							"lib" + File.separator + "security" + File.separator + "cacerts";
				String trustStoreFile = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator +
							"Truststore.truststore";
				// Without the JRE cacerts file nothing is copied and the flag stays unset, so the
				// check runs again on every start.
				if (new File(certsFile).exists()) {
					is = new FileInputStream(certsFile);
					KeyStore oldKeystore = KeyStore.getInstance(KeyStore.getDefaultType());
					oldKeystore.load(is, "changeit".toCharArray());
					KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
					try(FileInputStream fis = new FileInputStream(new File(trustStoreFile))) {
						trustStore.load(fis, "appmanager".toCharArray());
					}
					// setCertificateEntry replaces any entry of the same alias in the truststore,
					// so cacerts entries overwrite matching aliases already there.
					Enumeration<String> enumeration = oldKeystore.aliases();
					while (enumeration.hasMoreElements()) {
						String alias = enumeration.nextElement();
						trustStore.setCertificateEntry(alias, oldKeystore.getCertificate(alias));
					}
					// The truststore file is rewritten in place only after the load above
					// succeeded; a failed load throws before the file is opened for writing.
					try(FileOutputStream fos = new FileOutputStream(new File(trustStoreFile))) {
						trustStore.store(fos, "appmanager".toCharArray());
					}
					DBUtil.insertIntoGlobalConfig("am.copy.certs.to.truststore", "true");
				}
			} catch (Exception ex) {
				AMLog.debug("AMServicePackFixes17 :: copyCertstoTrustStore() :: "
						+ " problem in updating the truststore file :: " + ex.getMessage());
				ex.printStackTrace();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 
			} 
		} 
	}

	/**
	 * Runs once, guarded by a global config flag: it registers daily range partitions for the two
	 * audit tables and stores their CREATE TABLE statements to be run later.
	 */
	private void createPartitionTableForActionExecutionAudit() {
	    
	    PreparedStatement preStmt = null;
        PreparedStatement preStmt1 = null;
	    
	    try {

	        if(!DBUtil.hasGlobalConfigValue("am.create.partition.action.execution.audit")) {

	            // Action Execution Audit Partition Metadata Updation
	            String insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_ACTION_EXECUTION_AUDIT', 'EXECUTIONTIME', '', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
	            AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);

	            insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_EMAIL_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
	            AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);

	            String createTableSQL = null;
	            String createEmailActionTableSQL = null;
	            
	            // Only PostgreSQL and SQL Server get a schema; on other databases the method
	            // returns after the metadata rows are inserted and before the flag is set.
	            if (DBQueryUtil.isPgsql()) {

	                createTableSQL = "CREATE TABLE AM_ACTION_EXECUTION_AUDIT ( "
	                        + "RESOURCEID BIGINT, "
	                        + "RESOURCENAME VARCHAR(255), "
	                        + "DISPLAYNAME VARCHAR(255), "
	                        + "RESOURCETYPE VARCHAR NOT NULL, "
	                        + "MONITORRESOURCEID BIGINT, "
	                        + "MONITORDISPLAYNAME VARCHAR(255), "
	                        + "MONITORRESOURCETYPE VARCHAR NOT NULL, "
	                        + "RESOURCEPATH VARCHAR(255), "
	                        + "ATTRIBUTEID BIGINT, "
	                        + "ATTRIBUTENAME VARCHAR(255), "
	                        + "SEVERITY BIGINT," 
	                        + "EXECUTIONTIME BIGINT, "
	                        + "MAPPINGID BIGINT, "
	                        + "PRIMARY KEY (MAPPINGID,EXECUTIONTIME ))";
	                
                    createEmailActionTableSQL = "CREATE TABLE AM_EMAIL_ACTION_EXECUTION ( "
                            + "MAPPINGID BIGINT, "
                            + "ACTIONID BIGINT, "
                            + "ACTIONNAME VARCHAR(255), "
                            + "ACTIONTYPE BIGINT NOT NULL, "
                            + "FROMADDRESS VARCHAR(255), "
                            + "TOADDRESS VARCHAR(255), "
                            + "MESSAGE TEXT, "
                            + "STATUS BOOLEAN, "
                            + "STATUSMESSAGE VARCHAR(500), "
                            + "EXECUTIONTIME BIGINT, "
                            + "ISMANUALEXECUTION BOOLEAN, "
                            + "HASATTACHMENT BOOLEAN DEFAULT FALSE )";

	            } else if (DBQueryUtil.isMssql()) {
               
	                createTableSQL = "CREATE TABLE AM_ACTION_EXECUTION_AUDIT ( "
	                        + "RESOURCEID BIGINT, "
	                        + "RESOURCENAME NVARCHAR(255), "
	                        + "DISPLAYNAME NVARCHAR(255), "
	                        + "RESOURCETYPE VARCHAR(255) NOT NULL, "
	                        + "MONITORRESOURCEID BIGINT, "
	                        + "MONITORDISPLAYNAME NVARCHAR(255), "
	                        + "MONITORRESOURCETYPE VARCHAR(255) NOT NULL, "
	                        + "RESOURCEPATH NVARCHAR(255), "
	                        + "ATTRIBUTEID BIGINT, "
	                        + "ATTRIBUTENAME VARCHAR(255), "
	                        + "SEVERITY BIGINT, "
	                        + "EXECUTIONTIME BIGINT, " 
	                        + "MAPPINGID BIGINT, "
	                        + "PRIMARY KEY (MAPPINGID, EXECUTIONTIME))";
	                
                    createEmailActionTableSQL = "CREATE TABLE AM_EMAIL_ACTION_EXECUTION ( "
                            + "MAPPINGID BIGINT, "
                            + "ACTIONID BIGINT, "
                            + "ACTIONNAME NVARCHAR(255), "
                            + "ACTIONTYPE BIGINT NOT NULL, "
                            + "FROMADDRESS VARCHAR(255), "
                            + "TOADDRESS VARCHAR(255), "
                            + "MESSAGE NVARCHAR(MAX), "
                            + "STATUS BIT, "
                            + "STATUSMESSAGE VARCHAR(500), "
                            + "EXECUTIONTIME BIGINT, "
                            + "ISMANUALEXECUTION BIT DEFAULT 0, "
                            + "HASATTACHMENT BIT)";
                    
	            } else {
	                // The metadata rows above are already written when this return is taken, so a
	                // later run would insert them again.
	                return;
	            }

	            // SCHEMA_CREATED 'NO' marks the stored statement as not yet run; the table itself
	            // is not created here.
	            preStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')");

	            preStmt.setString(1, "AM_ACTION_EXECUTION_AUDIT");
	            preStmt.setString(2, createTableSQL);
	            AMConnectionPool.executeUpdateStmt(preStmt);
	            
	            preStmt1 = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')");

	            preStmt1.setString(1, "AM_EMAIL_ACTION_EXECUTION");
	            preStmt1.setString(2, createEmailActionTableSQL);
	            AMConnectionPool.executeUpdateStmt(preStmt1);

	            // The flag is set last, so any exception above leaves it unset and the whole
	            // method runs again next time.
	            DBUtil.insertIntoGlobalConfig("am.create.partition.action.execution.audit", "true");
	        }
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        AMLog.debug("AMServicePackFixes17 :: createPartitionTableForAuditMonitorDeletion :: Exception : " + ex.getMessage());
	    } finally {
	        AMConnectionPool.closePreparedStatement(preStmt);
            AMConnectionPool.closePreparedStatement(preStmt1);
	    }
	}

	private void enableCleanupForActionExecutionAuditTable() {

        PreparedStatement selectPreStmt = null;
	    PreparedStatement preStmt = null;
        PreparedStatement preStmt1 = null;
	    PreparedStatement preStmt2 = null;
	    ResultSet rs = null;

	    try {

	        if (!DBUtil.hasGlobalConfigValue("am.cleanup.action.execution.audit")) {
	           
	            // Each row takes ID as MAX(ID)+1 read at insert time, so these statements must run
	            // one after another; if AM_DataCleanupInfo is empty, MAX(ID) is NULL and so is the
	            // new ID.
	            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_ACTION_EXECUTION_AUDIT','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_EMAIL_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
	            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_TICKET_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_SLACK_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_RESTAPI_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_EXECPROGRAM_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_SIEM_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_SPLUNK_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_CIT_ACTION_EXECUTION','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'AM_EMAIL_AUDIT','EXECUTIONTIME','0','NotExecuted','3','1','720',NULL FROM AM_DataCleanupInfo");
	            
                DBUtil.insertIntoGlobalConfig("am.cleanup.action.execution.audit", "720");

	        } else {

	            // The global config value doubles as the "done" flag and as the wanted cleanup
	            // interval; the insert branch stores 720, matching the SCHEDULE_INTERVAL written
	            // in each row.
	            Long scheduleInterval = AMSecurityUtil.parseLong(DBUtil.getGlobalConfigValue("am.cleanup.action.execution.audit"));

	            String qry = "SELECT SCHEDULE_INTERVAL FROM AM_DataCleanupInfo WHERE TABLENAME = 'AM_ACTION_EXECUTION_AUDIT'";
                selectPreStmt = AMConnectionPool.getPreparedStatement(qry);
                rs = selectPreStmt.executeQuery();

                boolean needsUpdate = true;

                // If AM_ACTION_EXECUTION_AUDIT has no cleanup row, needsUpdate stays true and the
                // UPDATEs below change nothing for it.
                if (rs.next()) {
                    long currentValue = rs.getLong("SCHEDULE_INTERVAL");

                    // scheduleInterval is a boxed Long compared with a primitive long, so it is
                    // unboxed here and a null value from parseLong throws NullPointerException
                    // into the catch below.
                    if (scheduleInterval == currentValue) {
                        needsUpdate = false;
                    }
                }
	            
                if (needsUpdate) {
                    
                    preStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = ? WHERE TABLENAME = 'AM_ACTION_EXECUTION_AUDIT'");
                    preStmt.setLong(1, scheduleInterval);
                    AMConnectionPool.executeUpdateStmt(preStmt);
                    
                    preStmt1 = AMConnectionPool.getPreparedStatement("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = ? WHERE TABLENAME = 'AM_EMAIL_ACTION_EXECUTION'");
                    preStmt1.setLong(1, scheduleInterval);
                    AMConnectionPool.executeUpdateStmt(preStmt1);
                    
                    // preStmt2 is prepared only when needsUpdate is true; the loop below calls it
                    // only under the same condition, so the two checks must stay tied together.
                    preStmt2 = AMConnectionPool.getPreparedStatement("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = ? WHERE TABLENAME = ?");
                }

                List<String> actionExecutionAuditTables = Arrays.asList(new String[] { "AM_TICKET_ACTION_EXECUTION", "AM_SLACK_ACTION_EXECUTION", "AM_RESTAPI_ACTION_EXECUTION", "AM_EXECPROGRAM_ACTION_EXECUTION", "AM_SIEM_ACTION_EXECUTION", "AM_SPLUNK_ACTION_EXECUTION", "AM_CIT_ACTION_EXECUTION", "AM_EMAIL_AUDIT" });
                for (String actionTable: actionExecutionAuditTables) {

                    boolean isTablePresent = actionTablePresent(actionTable);
                    
                    // A table that already has a cleanup row is updated only when the interval
                    // changed; a table without one gets a new row whatever needsUpdate says.
                    if (isTablePresent && needsUpdate) {
                        
                        preStmt2.setLong(1, scheduleInterval);
                        preStmt2.setString(2, actionTable);
                        AMConnectionPool.executeUpdateStmt(preStmt2);
                        
                    } else if (!isTablePresent){
                        
                        // The new row takes the interval stored in global config, not the default
                        // 720, so tables added later follow the interval already in use.
                        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) SELECT MAX(ID)+1,'"+actionTable+"','EXECUTIONTIME','0','NotExecuted','3','1',"+scheduleInterval+",NULL FROM AM_DataCleanupInfo");
                    }
                }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        AMLog.debug("AMServicePackFixes17 :: enableCleanupForMonitorDeletionAudit :: Exception : " + e.getMessage());
	    } finally {
	        AMConnectionPool.closeResultSetandPrepStmt(rs, selectPreStmt);
            AMConnectionPool.closePreparedStatement(preStmt);
            AMConnectionPool.closePreparedStatement(preStmt1);
	        AMConnectionPool.closePreparedStatement(preStmt2);
	    }
	}
	
	/**
	 * Returns true when AM_DataCleanupInfo already has a row for the given table name; any error
	 * is logged and reported as false, which leads the caller to insert a row.
	 */
	private boolean actionTablePresent(String actionTableName) {
	    
	    ResultSet rs = null;
	    PreparedStatement preStmt =  null;
	    
	    try {
	        
	        String qry = "SELECT * FROM AM_DataCleanupInfo WHERE TABLENAME = ?";
	        preStmt = AMConnectionPool.getPreparedStatement(qry);
	        preStmt.setString(1, actionTableName);
	        rs = AMConnectionPool.executeQuery(preStmt);
	
	        if (rs != null && rs.next()) {
	               return true;
	        }
	        
	        return false;
	        
	        } catch (Exception e) {
	            AMLog.debug("AMServicePackFixes17 :: actionTablePresent :: Exception : " + e.getMessage());
	            e.printStackTrace();
	            return false;
	        } finally {
	            AMConnectionPool.closeResultSetandPrepStmt(rs, preStmt);
	        }
	}

	/**
	 * On a fresh start there is nothing to migrate, so the flag is set right away.
	 */
	private void migrateOEMHeaderAndLoginLogoToRebrandProperties() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.headerlogin.logo.oem.movedto.rebrandprops", "true");
				return;
			}

			if (!DBUtil.hasGlobalConfigValue("am.headerlogin.logo.oem.movedto.rebrandprops")) {
				if (OEMUtil.isOEM()) {
					boolean keyMigrated = OEMUtil.migrateOEMHeaderAndLoginLogoToRebrandProperties();
					// A failed OEM migration leaves the flag unset so it is tried again on the
					// next start; non-OEM setups set the flag without migrating.
					if (!keyMigrated) {
						AMLog.debug("AMServicePackFixes17 :: migrateOEMHeaderAndLoginLogoToRebrandProperties() :: Migration failed for OEM header and login logos.");
						return;
					}
				}
				DBUtil.insertIntoGlobalConfig("am.headerlogin.logo.oem.movedto.rebrandprops", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: migrateOEMHeaderAndLoginLogoToRebrandProperties() :: Exception occurred: " + e.getMessage(), e);
		}
	}

	/**
	 * Fresh installs mark the columns as added at once; otherwise each column is added, and the
	 * flag is set only after all five calls return.
	 */
	private void addColumnsForCMDBReports() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.cmdb.reports.columns.added", "true");
				return;
			}
			if (!DBUtil.hasGlobalConfigValue("am.cmdb.reports.columns.added")) {
				// The NOT NULL columns carry defaults so that rows already in AM_CMDB_CI get a
				// value.
				DBUtil.addColumn("AM_CMDB_CI", "LAST_ATTEMPTED_TIME", "BIGINT", null, "NOT NULL DEFAULT -1", true);
				DBUtil.addColumn("AM_CMDB_CI", "CITYPE", "VARCHAR", "1000", "", true);
				DBUtil.addColumn("AM_CMDB_CI", "ACTION", "VARCHAR", "20", "NOT NULL DEFAULT 'Add'", true);
				DBUtil.addColumn("AM_CMDB_CI", "STATUS", "VARCHAR", "20", "NOT NULL DEFAULT 'Success'", true);
				DBUtil.addColumn("AM_CMDB_CI", "MESSAGE", "VARCHAR", "5000", "", true);
				DBUtil.insertIntoGlobalConfig("am.cmdb.reports.columns.added", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: addColumnsForCMDBReports :: Exception : " + e.getMessage());
		}
	}

	/**
	 * The keytab folder is created only on a fresh start; on upgrades this method does nothing.
	 */
	private void createKeytabsDirectory() {
		String keyTabFolder = "";
		if (NmsUtil.isFreshStart()) {
			try {
				// The path is resolved to canonical form before the folder is created; a failure
				// is only printed and does not stop startup.
				keyTabFolder = AMSecurityUtil.AMFolders.KERBEROS_KEYTAB_FOLDER.getCanonicalPath().toString();
				File folder = new File(keyTabFolder);
				if (!folder.exists()) {
					folder.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


/*
 * Service pack fix routines that configure retention periods, create
 * partitioned tables, update polling status and schema settings, and clean up
 * rolled-over log files.
 */

	/**
	 * Runs once per install, guarded by a global config flag. The flag is written only after the
	 * AIX data collection setting is inserted, so a failed insert is retried on the next run.
	 */
	public void configureErrptRetentionPeriod() {
		
		try {
			if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.aix.errpt.retention.perfpoll.config")) {
				long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId("AIX");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, "AIX","Errpt_ErrptRetentionPeriod", "1");
				DBUtil.insertIntoGlobalConfig("am.aix.errpt.retention.perfpoll.config", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: configureErrptRetentionPeriod() :: Exception occurred while inserting queries: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Only registers the partition metadata and the deferred CREATE TABLE text with status 'NO'.
	 * The table itself is not created here. The interval 86400000 ms equals one day.
	 */
	private void createTableWithPartitionForAM_PROCESS_RAW_DATA() {
		PreparedStatement insertQuery = null;
		try {
			if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.create.partition.AM_PROCESS_RAW_DATA")) {
				// If this insert succeeds but a later step throws, the flag stays unset, so the
				// next run inserts the metadata row again.
				String insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_PROCESS_RAW_DATA', 'COLLECTIONTIME', '', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
				AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);

				String createTableSQL = "CREATE TABLE AM_PROCESS_RAW_DATA(RESOURCEID BIGINT NOT NULL, PPID BIGINT NOT NULL, PID BIGINT NOT NULL, PNAME VARCHAR(100), PCPU FLOAT (53), PMEM FLOAT (53), PHANDLES BIGINT, PCOMMAND VARCHAR(8000), COLLECTIONTIME BIGINT, PRIMARY KEY (RESOURCEID,COLLECTIONTIME,PID))";
				insertQuery = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES ('AM_PROCESS_RAW_DATA', ?, 'NO')");
				insertQuery.setString(1, createTableSQL);
				AMConnectionPool.executeUpdateStmt(insertQuery);
				AMLog.debug("AMServicePackFixes17 :: createPartitionTableForAM_PROCESS_RAW_DATA :: insertQuery : " + insertQuery.toString());
				DBUtil.insertIntoGlobalConfig("am.create.partition.AM_PROCESS_RAW_DATA", "true");
			} else {
				// This branch is reached when the flag is already true, not only because of the
				// database version.
				AMLog.debug("AMServicePackFixes17 :: createPartitionTableForAM_PROCESS_RAW_DATA :: Partition table creation skipped - unsupported database version");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: createPartitionTableForAM_PROCESS_RAW_DATA :: Exception : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(insertQuery);
		}
	}
	
	/**
	 * Switches the Oracle RPO metrics from POLL_FREQUENCY -2 to -1 on upgraded installs only. On a
	 * fresh start the flag is just marked, and it is written again only after every step succeeds.
	 */
	private void updatePollingStatusForOracleRPOTabMetrics() {
		ResultSet rs = null;
		List<String> qryToSync = new ArrayList<>();
		List<Integer> enableDCForArchiveDestDetailsResIDs = new ArrayList<>();
		List<Integer> enableDCForLogApplyGapResIDs = new ArrayList<>();
		
		try {
			// Nothing to update on a fresh install; just mark as done
			if(NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.oracle.updateRPO.metricsDC", "true");
				return;
			}
			
			if(!DBUtil.hasGlobalConfigValue("am.oracle.updateRPO.metricsDC")) {
				// Returns only monitors that have both a role (attribute 3010) and a log mode
				// (attribute 2996) in the latest configuration, and whose component is still at
				// -2.
				final String qryForOracleDG = "SELECT DC.RESOURCEID,COMPONENTNAME,ROLE,LOGMODE,POLL_FREQUENCY FROM AM_MONITOR_DISABLECOLLECTION DC JOIN "
											+ "(SELECT L.RESOURCEID, ROLE, LOGMODE from "
												+ "(SELECT CONFVALUE as ROLE,RESOURCEID FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID IN (3010) and LATEST=1) as R "
												+ "JOIN (SELECT CONFVALUE as LOGMODE,RESOURCEID FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID IN (2996) and LATEST=1) as L "
												+ "on L.RESOURCEID=R.RESOURCEID) as CF on CF.RESOURCEID=DC.RESOURCEID  "
											+ "where COMPONENTNAME IN ('OracleArchiveDestDetails','OracleLogApplyGap') AND  POLL_FREQUENCY=-2 ";
				

				rs = AMConnectionPool.executeQueryStmt(qryForOracleDG);
				while(rs.next()) {
					String componentName = rs.getString("COMPONENTNAME");
					String dbRole = rs.getString("ROLE");
					String logMode = rs.getString("LOGMODE");
					int resID = rs.getInt("RESOURCEID");
					
					// ArchiveDestDetails is enabled for every matching monitor. LogApplyGap is
					// enabled only for a physical standby, or for a primary that is not in
					// NOARCHIVELOG mode.
					if("OracleArchiveDestDetails".equalsIgnoreCase(componentName)) {
						enableDCForArchiveDestDetailsResIDs.add(resID);
						qryToSync.add("UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY=-1 WHERE RESOURCEID="+resID+" and COMPONENTNAME='OracleArchiveDestDetails'");
					} else if("OracleLogApplyGap".equalsIgnoreCase(componentName) &&
								("PHYSICAL STANDBY".equalsIgnoreCase(dbRole) || 
								 ("PRIMARY".equalsIgnoreCase(dbRole) && !"NOARCHIVELOG".equalsIgnoreCase(logMode)))) {
						enableDCForLogApplyGapResIDs.add(resID);
						qryToSync.add("UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY=-1 WHERE RESOURCEID="+resID+" and COMPONENTNAME='OracleLogApplyGap'");
					}
				}

				// On a managed server, the same statements are also written to a file after the
				// local batch runs.
				AMBatchStmtExecutor.executeBatch(qryToSync);

				if (EnterpriseUtil.isManagedServer()) {
					for (int i = 0; i < qryToSync.size(); i++) {
						EnterpriseUtil.addUpdateQueryToFile(qryToSync.get(i));
					}
				}
				
				// The cache is refreshed only after the database update, so the in-memory state
				// matches the stored state. These calls use 0 and -1 as in the UPDATE.
				for (Integer resID : enableDCForArchiveDestDetailsResIDs) {
					DifferentialPollingUtil.addDCComponentToCache(resID, "OracleArchiveDestDetails", 0l, -1);
				}
				
				for (Integer resID : enableDCForLogApplyGapResIDs) {
					DifferentialPollingUtil.addDCComponentToCache(resID, "OracleLogApplyGap", 0l, -1);
				}
				
				DBUtil.insertIntoGlobalConfig("am.oracle.updateRPO.metricsDC", "true");
				AMLog.debug("AMServicePackFixes17 :: updatePollingStatusForOracleRPOTabMetrics() :: Updated polling status for Oracle RPO tab metrics.");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updatePollingStatusForOracleRPOTabMetrics() :: Exception while updating polling interval of Oracle RPO tab metrics :: Exception - " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Unlike the other methods here, this has no global config guard, so it runs its ALTER every
	 * time it is called. On databases other than PostgreSQL and SQL Server it does nothing.
	 */
	private static void alterWidgetMonitorsSchemaTable() {
		ResultSet rs = null;
		String columnUpdateQuery = null;
		try {
			if (DBQueryUtil.isPgsql()) {
				columnUpdateQuery = "ALTER TABLE AM_MYPAGE_WIDGET_MONITORS "
						+ "ALTER COLUMN RESOURCEID TYPE BIGINT, ALTER COLUMN RESOURCEID SET NOT NULL";
				AMConnectionPool.executeUpdateStmt(columnUpdateQuery);
			} else if (DBQueryUtil.isMssql()) {
				// In SQL Server the primary key must be dropped before RESOURCEID's type can
				// change, and is then re-added on (WIDGETID,RESOURCEID). If the ALTER fails, the
				// key stays dropped.
				DBQueryUtil.dropPrimayKeyConstraint("AM_MYPAGE_WIDGET_MONITORS");
				columnUpdateQuery = "ALTER TABLE AM_MYPAGE_WIDGET_MONITORS "
						+ "ALTER COLUMN RESOURCEID BIGINT NOT NULL";
				AMConnectionPool.executeUpdateStmt(columnUpdateQuery);
				DBQueryUtil.addPrimaryKeyConstraint("AM_MYPAGE_WIDGET_MONITORS", "WIDGETID,RESOURCEID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Rebuilds the ESX to datastore RCA mappings (attributes 7501 to 7731) when the flag is true.
	 * The flag is set to false afterwards, so this repeats only if the flag is set true again. The
	 * method is skipped entirely on an admin server.
	 */
	private void handleDataStoresRCAMapping() {
		if (EnterpriseUtil.isAdminServer()) {
			return;
		}
		try {
			if (DBUtil.getGlobalConfigValueasBoolean("am.vmware.esx.datastore.rca.mapping.existing.mo")) {
				// The old pairs are deleted first so the INSERT ... SELECT cannot duplicate
				// existing rows.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=7501 AND CHILD_RESOURCEATTRIBUTEMAPPERID=7731");
				String query = "INSERT into AM_RCAMAPPER SELECT pcm.PARENTID,7501 as PARENT_HEALTH_ATTRID,pcm.CHILDID,7731 as CHILD_HEALTH_ATTRID "
							+ "FROM AM_ManagedObject parentmo INNER JOIN AM_PARENTCHILDMAPPER pcm on parentmo.RESOURCEID=pcm.PARENTID "
							+ "INNER JOIN AM_ManagedObject childmo on childmo.RESOURCEID=pcm.CHILDID "
							+ "where parentmo.TYPE='VMWare ESX/ESXi' and childmo.TYPE='VMWare ESX/ESXi_DataStore Details_ROW'";
				
				int rows = AMConnectionPool.executeUpdateStmt(query);
				AMLog.debug("AMServicePackFixes17 :: handleDataStoresRCAMapping :: "+rows+" new mappings were created for data-stores");
				DBUtil.updateGlobalConfigValue("am.vmware.esx.datastore.rca.mapping.existing.mo", "false");
			}
		} catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: handleDataStoresRCAMapping :: Exception occurred while inserting keys. ExMsg:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void addTimePeriodColumnforDashboards()
	{
		try
		{
			if(NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.mypage.timeperiod.columns.added", "true");
			}else if(!DBUtil.hasGlobalConfigValue("am.mypage.timeperiod.columns.added"))
			{
				//Add TIMEPERIOD column
				String columnName = "TIMEPERIOD";
				String dataType = "VARCHAR";
				String length = "1000";
				String defaultValue = "";
				boolean isNull = true;
				
				DBUtil.addColumn("AM_MYPAGES", columnName, dataType, length, defaultValue, isNull);
				
				// The flag is written right after the column is added and before the REPORTPERIOD
				// updates. A failure in those updates is therefore not retried.
				DBUtil.insertIntoGlobalConfig("am.mypage.timeperiod.columns.added", "true");
				
				// For each widget type, the legacy period ('24' or '29') becomes '1' and '-30'
				// becomes '2'. The IN filter stops the CASE from setting other values to NULL.
				// Type 202 is updated for both '29' and '24'.
				String updateQuery = "UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD = CASE WHEN REPORTPERIOD = '24' THEN '1' " + 
						"WHEN REPORTPERIOD = '-30' THEN '2' END WHERE WIDGETTYPE = 106 AND REPORTPERIOD IN ('24', '-30')";
				
				AMConnectionPool.executeUpdateStmt(updateQuery);
				
				updateQuery = "UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD = CASE WHEN REPORTPERIOD = '24' THEN '1' " + 
						"WHEN REPORTPERIOD = '-30' THEN '2' END WHERE WIDGETTYPE = 203 AND REPORTPERIOD IN ('24', '-30')";
				
				AMConnectionPool.executeUpdateStmt(updateQuery);
				
				
				updateQuery = "UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD = CASE WHEN REPORTPERIOD = '29' THEN '1' " + 
						"WHEN REPORTPERIOD = '-30' THEN '2' END WHERE WIDGETTYPE = 105 AND REPORTPERIOD IN ('29', '-30')";
				
				AMConnectionPool.executeUpdateStmt(updateQuery);
				
				updateQuery = "UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD = CASE WHEN REPORTPERIOD = '29' THEN '1' " + 
						"WHEN REPORTPERIOD = '-30' THEN '2' END WHERE WIDGETTYPE = 202 AND REPORTPERIOD IN ('29', '-30')";
				
				AMConnectionPool.executeUpdateStmt(updateQuery);
				
				updateQuery = "UPDATE AM_MYPAGE_WIDGETS SET REPORTPERIOD = CASE WHEN REPORTPERIOD = '24' THEN '1' " + 
						"WHEN REPORTPERIOD = '-30' THEN '2' END WHERE WIDGETTYPE = 202 AND REPORTPERIOD IN ('24', '-30')";
				
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: addTimePeriodColumnforDashboards :: Exception : " + e.getMessage());
		}
	}
	
	/**
	 * Registers the deferred, partitioned ticket action audit table. On databases other than
	 * PostgreSQL and SQL Server, it returns after inserting the metadata but before the flag is
	 * set.
	 */
	private void createPartitionTableForTicketActionExecutionAudit() {
		PreparedStatement preStmt = null;
		try {
			if(!DBUtil.hasGlobalConfigValue("am.create.partition.ticket.action.execution.audit")) {
				String insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_TICKET_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
				AMConnectionPool.executeUpdateStmt(insertPartitionMetadata);
					
				// The schemas differ only in type names: TEXT/BOOLEAN for PostgreSQL and
				// NVARCHAR(MAX)/BIT for SQL Server.
				String createTicketActionTableSQL;
				if (DBQueryUtil.isPgsql()) {
					createTicketActionTableSQL = "CREATE TABLE AM_TICKET_ACTION_EXECUTION (MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, ACTIONTYPE BIGINT NOT NULL, ENDPOINTURL VARCHAR(1024), REQUESTPAYLOAD TEXT, RESPONSECODE INTEGER, RESPONSEBODY TEXT, STATUS BOOLEAN, MESSAGE TEXT, HTTPMETHOD VARCHAR(10), EXECUTIONTIME BIGINT, TEMPLATEID BIGINT, INTEGRATIONNAME VARCHAR(255), INTEGRATIONTYPE VARCHAR(20), OPERATIONTYPE VARCHAR(20))";
				} else if (DBQueryUtil.isMssql()) {
					createTicketActionTableSQL = "CREATE TABLE AM_TICKET_ACTION_EXECUTION (MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, ACTIONTYPE BIGINT NOT NULL, ENDPOINTURL VARCHAR(1024), REQUESTPAYLOAD NVARCHAR(MAX), RESPONSECODE INTEGER, RESPONSEBODY NVARCHAR(MAX), STATUS BIT, MESSAGE NVARCHAR(MAX), HTTPMETHOD VARCHAR(10), EXECUTIONTIME BIGINT, TEMPLATEID BIGINT, INTEGRATIONNAME VARCHAR(255), INTEGRATIONTYPE VARCHAR(20), OPERATIONTYPE VARCHAR(20))";
				} else {
					return;
				}

				String insertQuery = "INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')";
				preStmt = AMConnectionPool.getPreparedStatement(insertQuery);
				preStmt.setString(1, "AM_TICKET_ACTION_EXECUTION");
				preStmt.setString(2, createTicketActionTableSQL);
				AMConnectionPool.executeUpdateStmt(preStmt);
				DBUtil.insertIntoGlobalConfig("am.create.partition.ticket.action.execution.audit", "true");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: createPartitionTableForTicketActionExecutionAudit :: Exception : " + ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preStmt);
		}
	}
	
	/**
	 * Starts a background thread and returns at once, so callers never wait for file deletion. The
	 * "deleted" flag is set only by that thread after deletion finishes, so a failure before that
	 * point leaves the flag unset and the work runs again on the next call.
	 */
	private void deleteAPMCustomLogRolledFiles() {
		try {
			if (DBUtil.getGlobalConfigValueAsBooleanFromDB("am.apm.customlog.rolledfiles.deleted")) {
				return;
			}

			Runnable deletionTask = () -> {
				try {
					if (!NmsUtil.isFreshStart()) {
						File logDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER,
								File.separator, false);
						if (logDir.isDirectory()) {
							// Matches rolled files such as "stdout.1" or "stderr_old", but keeps
							// the active "stdout.txt" and "stderr.txt" that are still being
							// written.
							File[] filesToDelete = logDir
									.listFiles((dir, name) -> (name.startsWith("stdout") && !name.equals("stdout.txt"))
											|| (name.startsWith("stderr") && !name.equals("stderr.txt")));

							// listFiles returns null on an I/O error, and a pool of zero threads
							// would throw, so both null and empty are skipped.
							if (filesToDelete != null && filesToDelete.length > 0) {
								// Use a thread pool for parallel deletion
								ExecutorService executor = Executors.newFixedThreadPool(
										Math.min(filesToDelete.length, Runtime.getRuntime().availableProcessors()));
								for (File file : filesToDelete) {
									executor.submit(() -> {
										try {
											// A plain delete is tried first, and
											// FileUtils.forceDelete is used only when that returns
											// false. A failure of one file is logged and does not
											// stop the others.
											if (!file.delete()) {
												AMLog.debug(
														"AMServicePackFixes17 :: deleteAPMCustomLogRolledFiles :: Could not delete the file. Force Deleting ---> "
																+ file.getAbsolutePath());
												FileUtils.forceDelete(file);
											}
										} catch (Exception e) {
											AMLog.debug(
													"AMServicePackFixes17 :: deleteAPMCustomLogRolledFiles :: Error deleting file: "
															+ file.getAbsolutePath());
											e.printStackTrace();
										}
									});
								}
								// shutdown lets queued deletions finish while taking no new tasks.
								// The wait then blocks for at most 5 minutes, and after that the
								// flag is set even if some deletions are still running.
								executor.shutdown();
								executor.awaitTermination(5, TimeUnit.MINUTES);
							}

							AMLogConstants.deleteLogBackups();
						}
					}

					// Also reached on a fresh start and when the folder is not a directory, so the
					// flag is recorded even when nothing was deleted.
					DBUtil.insertOrUpdateGlobalConfigValue("am.apm.customlog.rolledfiles.deleted", "true");
					AMLog.debug(
							"AMServicePackFixes17 :: deleteAPMCustomLogRolledFiles :: Updated the global config am.apm.customlog.rolledfiles.deleted to true");
				} catch (Exception e) {
					AMLog.debug(
							"AMServicePackFixes17 :: deleteAPMCustomLogRolledFiles :: Error when deleting the rolled over log files");
					e.printStackTrace();
				}
			};

			// Start a separate thread for deletion
			new Thread(deletionTask, "APMCustomLogFileDeletionThread").start();
		} catch (Exception e) {
			AMLog.debug(
					"AMServicePackFixes17 :: deleteAPMCustomLogRolledFiles :: Error when deleting the rolled over log files");
			e.printStackTrace();
		}
	}

	/**
	 * On an upgrade this widens TIMETOSCHEDULE to DECIMAL(5,2), which holds values such as 123.45,
	 * and adds CUSTOMFOLDERPATH. SQL Server uses NVARCHAR for that column. On a fresh start the
	 * flag is only recorded.
	 */
	private static void updateDBSchemaForScheduleReports() {
		String globalConfigKey = "am.schedule.reports.enhancement.schema.update";
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
			} else if (!DBUtil.getGlobalConfigValueasBoolean(globalConfigKey)) {
				String columnUpdateQuery = DBQueryUtil.getAlterColumnQuery("AM_HOURLYTIME", "TIMETOSCHEDULE",
						"DECIMAL(5,2)");
				AMConnectionPool.executeUpdateStmt(columnUpdateQuery);
				DBUtil.addColumn("AM_SCHEDULE_ACTION_MAPPING", "CUSTOMFOLDERPATH",
						DBQueryUtil.isMssql() ? "NVARCHAR" : "VARCHAR", "1024", "", true);
				DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
				AMLog.debug("AMServicePackFixes17 :: updateColumnTypeForHourlyTime() :: "
						+ "Column TIMETOSCHEDULE type updated successfully in AM_HOURLYTIME table");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateColumnTypeForHourlyTime() :: Exception while "
					+ "updating TIMETOSCHEDULE column type in AM_HOURLYTIME table :: Exception - " + e.getMessage());
			e.printStackTrace();
		}
	}


/*
 * One-time schema and licensing fix-up routines of the server framework,
 * which check stored configuration, adjust license-model flags, and add
 * missing rows or columns to the database.
 */

    /**
     * Checks and updates the plugin license model configuration.
     * - In a non-plugin server, it inserts opmplus.sam.license.model.v2 as true, sets conversion allowed as true
     * and sets the expiry date for v1 license model as current date.
     * If the v2 key already exists, this first-time setup is skipped.
     * - In a plugin server, it checks the existing license model and expiry dates to determine
     * if the OPMPlus SAM V2 license model should be enabled. It also handles conversion allowed
     * flags and schedules future checks if necessary for SAMBundleLicenseModelConversion.
     * It ensures that the necessary configuration values are set based on the current license state and schedules
     * re-checks for future conversions if the V1 license model is still active but will expire in the future.
     */
    public static void checkAndUpdatePluginLicenseModel() {
        // A one-element array lets the Runnable write the day count that the scheduling check
        // below reads after the run. A local variable captured by an anonymous class cannot be
        // reassigned, so it cannot serve this purpose.
        final long[] daysLeftForV1Expiry = {0};
        Runnable pluginLicenseCheck = new Runnable() {
            @Override
            public void run() {
                try {
                    String v1ExpiryDate = ""; 
                    // The first-time path runs only while the V2 key is absent. Every path inside
                    // it writes that key, so later calls take the else branch instead.
                    if(!DBUtil.hasGlobalConfigValue("opmplus.sam.license.model.v2")) {
                        // The value from getExpiryDate is used directly as the number of days left
                        // on V1.
                        daysLeftForV1Expiry[0] = FreeEditionDetails.getFreeEditionDetails().getExpiryDate();
                        String currentLicenseType = FreeEditionDetails.getFreeEditionDetails().getLicenseModel();
                        v1ExpiryDate = FreeEditionDetails.getFreeEditionDetails().getDateOfLicenseExpiry();
                        String userType = FreeEditionDetails.getFreeEditionDetails().getUserType();        
                        AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: Current License Type: " + currentLicenseType + " | User Type: " + userType + " | V1 Expiry Date: " + v1ExpiryDate + " | Days Left for V1 Expiry: " + daysLeftForV1Expiry[0]);

                        if(!PluginUtil.isPlugin()) {
                            DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "true"); 
                            DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2.conversion.allowed", "true");
                            // A non-plugin server records today as the V1 expiry, encrypted like
                            // every stored expiry date, so later decrypts of this key work.
                            v1ExpiryDate = AMEncryption.encrypt(FormatUtil.millisecondsToDate(System.currentTimeMillis(), "MMMM d, yyyy"));
                            DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v1.expirydate", v1ExpiryDate);
                            AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: Non-plugin server detected. Setting OPMPlus SAM V2 license model to true and expiry date to current date: " + v1ExpiryDate);
                            // Returning here means no re-check is scheduled for a non-plugin
                            // server, because V2 is already true.
                            return;
                        }

                        // Plugin server from here on.
                        if( "T".equalsIgnoreCase(userType) || "F".equalsIgnoreCase(userType)) { 
                            // User type T or F: enable V2 and store the license expiry date as the V1 expiry date.
                            DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "true"); 
                            DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2.conversion.allowed", "true");
                            AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: V1 Expiry Date in user type if block to encrypt and insert: " + v1ExpiryDate);
                            // The license date is stored encrypted under the V1 expiry key,
                            // because the re-check path decrypts this key.
                            v1ExpiryDate = AMEncryption.encrypt(v1ExpiryDate);
                            DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v1.expirydate", v1ExpiryDate);
                        } else if(currentLicenseType.equalsIgnoreCase(FreeEditionDetails.LICENSINGMODEL.Perpetual.toString()) && !NmsUtil.isFreshStart()) {
                            // Perpetual license on an existing installation stays on V1 without conversion.
                            DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "false");
                            // With conversion disallowed, the later re-check branch and the
                            // scheduler condition both stay false. This server is left on V1.
                            DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2.conversion.allowed", "false");
                        } else {
                            if(!DBUtil.hasGlobalConfigValue("opmplus.sam.license.model.v1.expirydate")) {
                                // No stored V1 expiry date yet: store the one given by the license.
                                if(daysLeftForV1Expiry[0] > 0 && !NmsUtil.isFreshStart()) {
                                    if(daysLeftForV1Expiry[0] > 0){
                                        // V1 still active on an existing installation, so V2 stays disabled.
                                        DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "false");
                                    }
                                } else {
                                    DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "true");
                                }
                                AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: V1 Expiry Date in inner if block to encrypt and insert: " + v1ExpiryDate);

                                // Whichever flag was chosen above, the license's expiry date is
                                // stored, encrypted, as the V1 expiry for later runs.
                                v1ExpiryDate = AMEncryption.encrypt(v1ExpiryDate);
                                DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v1.expirydate", v1ExpiryDate);
                            } else {
                                // The stored V1 expiry date decides whether V2 is enabled.
                                v1ExpiryDate = DBUtil.getGlobalConfigValuesFromDB("opmplus.sam.license.model.v1.expirydate");
                                try {
                                    v1ExpiryDate = AMEncryption.decrypt(v1ExpiryDate);
                                } catch (AMEncryption.EncryptionException e) {
                                    AMLog.logLicenseRegisterInfo("AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: Exception occurred while decrypting V1 expiry date: " + e.getMessage());
                                    e.printStackTrace();
                                    // If decryption fails, today is used as the V1 expiry. The day
                                    // count then comes out at or below 0, so V2 is enabled.
                                    v1ExpiryDate = FormatUtil.millisecondsToDate(System.currentTimeMillis(), "MMMM d, yyyy");
                                }
                                // The millisecond difference is divided as a long, so it truncates
                                // toward zero before Math.round sees it. For example, 36 hours
                                // ahead gives 1 day, and 20 hours ahead gives 0, which enables V2.
                                daysLeftForV1Expiry[0] = Math.round((FormatUtil.dateToMilliseconds(v1ExpiryDate, "MMMM d, yyyy") - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
                                if(daysLeftForV1Expiry[0] <= 0) {
                                    // If the daysLeftForV1Expiry is already less than or equal to 0, we can set the v2 flag as true.
                                    DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "true");
                                } else {
                                    // If the daysLeftForV1Expiry is still greater than 0, we can set the v2 flag as false. And continue to run in V1 license model mode.
                                    DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "false");
                                }
                                AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: V1 Expiry Date after decryption: " + v1ExpiryDate);
                            }
                            // Every non-perpetual plugin path ends with conversion allowed, which
                            // lets the re-check and the scheduler act later.
                            DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2.conversion.allowed", "true");
                        }
                    } else {
                        // V2 key already present: re-check the V1 expiry while V2 is disabled and conversion is allowed.
                        if(DBUtil.hasGlobalConfigValue("opmplus.sam.license.model.v1.expirydate") && !DBUtil.getGlobalConfigValueAsBooleanFromDB("opmplus.sam.license.model.v2") && (DBUtil.getGlobalConfigValueAsBooleanFromDB("opmplus.sam.license.model.v2.conversion.allowed"))) {
                            // The stored date is compared with the current license date so that a
                            // renewal far enough ahead can switch V2 on early.
                            String v1ExpiryDateFromDB = DBUtil.getGlobalConfigValuesFromDB("opmplus.sam.license.model.v1.expirydate");
                            v1ExpiryDate = FreeEditionDetails.getFreeEditionDetails().getDateOfLicenseExpiry();
                            if(v1ExpiryDateFromDB != null && !v1ExpiryDateFromDB.isEmpty()) {
                                try {
                                    v1ExpiryDateFromDB = AMEncryption.decrypt(v1ExpiryDateFromDB);
                                } catch (AMEncryption.EncryptionException e) {
                                    AMLog.logLicenseRegisterInfo("AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: Exception occurred while decrypting V1 expiry date: " + e.getMessage());
                                    e.printStackTrace();
                                    // If decryption fails, today's date is used. The day count
                                    // becomes 0 or less, so the block below sets V2 to true.
                                    v1ExpiryDateFromDB = FormatUtil.millisecondsToDate(System.currentTimeMillis(), "MMMM d, yyyy");
                                }
                                AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: V1 Expiry Date from DB in else if block: " + v1ExpiryDateFromDB);
                                // This uses the same whole-day arithmetic as the first-time
                                // branch. A stored date earlier than today gives a negative count,
                                // which also enables V2 below.
                                daysLeftForV1Expiry[0] = Math.round((FormatUtil.dateToMilliseconds(v1ExpiryDateFromDB, "MMMM d, yyyy") - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));
                                // True when the license expiry date is after the stored one and also more than one year ahead.
                                boolean isNewV1ExpiryDateOneYearAhead =  "after".equalsIgnoreCase(FreeEditionDetails.compareDateToPeriod(v1ExpiryDateFromDB, v1ExpiryDate, "MMMM d, yyyy")) && "after".equalsIgnoreCase(FreeEditionDetails.compareDateToPeriod(null, v1ExpiryDate, "MMMM d, yyyy", 1, 0, 0));
                                if (daysLeftForV1Expiry[0] <= 0 || isNewV1ExpiryDateOneYearAhead) {
                                    // If the daysLeftForV1Expiry is already less than or equal to 0 or the new expiry date is one year ahead, we can set the v2 flag as true.
                                    DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "true");
                                    AMLog.logLicenseRegisterInfo("AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: V1 license model has expired, setting opmplus.sam.license.model.v2 to true");
                                }
                            } else {
                                // If the v1 expiry date is null or empty, we can set the v2 flag as true.
                                DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "true");
                                AMLog.logLicenseRegisterInfo("AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: V1 license model has expired, setting opmplus.sam.license.model.v2 to true");
                            }

                        } else if(DBUtil.getGlobalConfigValueAsBooleanFromDB("opmplus.sam.license.model.v2.conversion.allowed")) {
                            // If the conversion is allowed, we can set the v2 flag as true.
                            DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "true");
                            AMLog.logLicenseRegisterInfo("AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: V1 license model has expired, setting opmplus.sam.license.model.v2 to true");
                        }
                    }
                } catch (Exception ex) {
                    AMLog.logLicenseRegisterErr("AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: Exception occurred while checking and updating plugin license model. Error: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }

        };
        try{
            // Skipped during data pre-population.
            if(!Boolean.getBoolean("isDataPrePopulationStart")){
                // The check runs synchronously here first. The same Runnable instance is what gets
                // scheduled later, so a scheduled run repeats this whole decision against the
                // values stored by then.
                pluginLicenseCheck.run();
            }

            // This is evaluated after the run, so it sees the flags just written. A re-check is
            // scheduled only while V1 still has days left, conversion is allowed, and V2 is still
            // off. The scheduling happens only on this call, never from inside a scheduled run.
            if(daysLeftForV1Expiry[0] > 0 && DBUtil.getGlobalConfigValueAsBooleanFromDB("opmplus.sam.license.model.v2.conversion.allowed") && !DBUtil.getGlobalConfigValueAsBooleanFromDB("opmplus.sam.license.model.v2")) {
                Scheduler scheduler = Scheduler.createScheduler("SAMBundleLicenseModelConversion", 1);
                // This is a one-shot run at the V1 expiry. For example, 30 days left gives now +
                // 2,592,000,000 ms.
                long timeToRun = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(daysLeftForV1Expiry[0]);
                scheduler.scheduleTask(pluginLicenseCheck, timeToRun);
                AMLog.logLicenseRegisterInfo("AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: Plugin license model check task scheduled to run after " + daysLeftForV1Expiry[0] + " days at " + FormatUtil.millisecondsToDate(timeToRun, "MMMM d, yyyy")+" | Run Time: " + timeToRun);
            }
        }  catch (Exception e) {
            AMLog.logLicenseRegisterErr("AMServicePackFixes17 :: checkAndUpdatePluginLicenseModel() :: Exception occurred while updating plugin license model. Error: " + e.getMessage());
            e.printStackTrace();
        }

    }   


    private void createUserConfigMappingForScriptHosts()  {
        // The flag makes this a one-time job. It is written only after every row is inserted, so a
        // failure part-way reruns the full mapping on the next call.
        if(DBUtil.getGlobalConfigValueasBoolean("am.script.host.config.to.user.mapping")) {
            return;
        }
        ResultSet rs = null;
        try {
            // Ownership is read from the user-resource table when that mode is on. Otherwise it
            // comes from application owners, aliased to the same USERID and MONITORID columns so
            // the rest of the query is unchanged.
            String resourceTable = Constants.isUserResourceEnabled() ? "SELECT USERID,RESOURCEID AS MONITORID FROM AM_USERRESOURCESTABLE" :
                "SELECT OWNERID AS USERID,HAID AS MONITORID FROM AM_HOLISTICAPPLICATION_OWNERS";
            // PostgreSQL requires RECURSIVE for a CTE that references itself. The other databases
            // accept a plain WITH here.
            StringBuilder query = new StringBuilder((DBQueryUtil.isPgsql()) ? "WITH RECURSIVE" : "WITH");
            // The recursive part walks AM_PARENTCHILDMAPPER from each owned monitor down to all
            // descendants, so actions on child monitors are also covered. The UNION parts add
            // hosts from config mappings, scripts, and WMI entries. Every part is limited to users
            // in the ADMIN or ENTERPRISEADMIN groups.
            query.append(" ALL_ACTIONS_FOR_A_USER AS (")
            .append(resourceTable)
            .append(" UNION ALL SELECT USERID, CHILDID FROM AM_PARENTCHILDMAPPER, ALL_ACTIONS_FOR_A_USER WHERE PARENTID=MONITORID")
            .append(") SELECT  USERID, HOSTID FROM ALL_ACTIONS_FOR_A_USER,AM_ATTRIBUTEACTIONMAPPER AAM,AM_ACTIONHOST_MAPPER AHM,AM_SCRIPTHOSTDETAILS SHD where AAM.ID=MONITORID AND AAM.ACTIONID=AHM.ACTIONID AND SHD.ID=AHM.HOSTID AND USERID IN (SELECT USERID FROM AM_UserPasswordTable UPT, AM_UserGroupTable UGT WHERE UPT.USERNAME=UGT.USERNAME AND UGT.GROUPNAME IN ('ADMIN','ENTERPRISEADMIN'))")
            .append(" UNION select USERID,HOSTID from AM_CONFIGTOUSER_MAPPING,AM_ACTIONHOST_MAPPER,AM_SCRIPTHOSTDETAILS WHERE CONFIGTYPE=2 AND CONFIGID=ACTIONID AND HOSTID=ID AND USERID IN (SELECT USERID FROM AM_UserPasswordTable UPT, AM_UserGroupTable UGT WHERE UPT.USERNAME=UGT.USERNAME AND UGT.GROUPNAME IN ('ADMIN','ENTERPRISEADMIN'))")
            .append(" UNION SELECT USERID, HOSTID FROM (")
            .append(resourceTable)
            .append(") AS RESOURCE_TABLE, AM_PARENTCHILDMAPPER, AM_SCRIPTHOST_MAPPER, AM_SCRIPTHOSTDETAILS WHERE MONITORID=PARENTID AND CHILDID=SCRIPTID AND HOSTID=ID AND USERID IN (SELECT USERID FROM AM_UserPasswordTable UPT, AM_UserGroupTable UGT WHERE UPT.USERNAME=UGT.USERNAME AND UGT.GROUPNAME IN ('ADMIN','ENTERPRISEADMIN'))")
            .append(" UNION SELECT USERID, HOSTID FROM (")
            .append(resourceTable)
            .append(") AS RESOURCE_TABLE, AM_PARENTCHILDMAPPER, AM_CAM_WMI_EXT_INFO WHERE MONITORID=PARENTID AND CHILDID=RESOURCEID AND USERID IN (SELECT USERID FROM AM_UserPasswordTable UPT, AM_UserGroupTable UGT WHERE UPT.USERNAME=UGT.USERNAME AND UGT.GROUPNAME IN ('ADMIN','ENTERPRISEADMIN'));");
            String completeQuery = query.toString();
            AMLog.debug("AMServicePackFixes17 :: createUserConfigMappingForScriptHosts :: Query to be executed =>" + completeQuery);
            rs = AMConnectionPool.executeQueryStmt(completeQuery);
            while(rs.next()){
                int userId = rs.getInt(1);
                int hostId = rs.getInt(2);
                DelegatedUserRoleUtil.addEntryToConfigUserTable(hostId, userId, -1, 15);
                AMLog.debug("AMServicePackFixes17 :: createUserConfigMappingForScriptHosts :: Mapping inserted for user "+userId+" and host "+hostId);
            }
            AMLog.debug("AMServicePackFixes17 :: createUserConfigMappingForScriptHosts :: Mapping successfully completed");
            DBUtil.insertIntoGlobalConfig("am.script.host.config.to.user.mapping","true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: createUserConfigMappingForScriptHosts :: Mapping creation failed :: ExMsg:" + e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }

    }

    public static void insertDummyRowInMilestonesTable() {
			AMLog.debug("AMServicePackFixes17 :: insertDummyRowInMilestonesTable => called");
        ResultSet rs = null;
        boolean isMilestoneIdAutoIncremented = false;
        boolean isMilestoneExist = false;
        try {
            if (EnterpriseUtil.isAdminServer()) {
                AMLog.debug("AMServicePackFixes17 :: insertDummyRowInMilestonesTable => skipped execution in admin server");
                return;
            }
            // The flag is written only after the milestone queries return, so an exception before
            // that point leads to a retry on the next call.
            if (DBUtil.getGlobalConfigValueAsBooleanFromDB("am.milestone.add.default.row")) {
                return;
            }
            // This fetches the row holding the largest MILESTONEID. Column metadata is available
            // even when the table is empty, so the auto-increment check works either way.
            rs = AMConnectionPool.executeQueryStmt("SELECT MILESTONEID FROM AM_MILESTONES WHERE MILESTONEID = (SELECT MAX(MILESTONEID) FROM AM_MILESTONES)");
            isMilestoneIdAutoIncremented = rs.getMetaData().isAutoIncrement(1);
            if (rs.next()) isMilestoneExist = true;
            executeMilestoneQueries(isMilestoneExist, isMilestoneIdAutoIncremented);
            DBUtil.insertIntoGlobalConfig("am.milestone.add.default.row", "true");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    private static void executeMilestoneQueries(boolean isMilestoneExist, boolean isMilestoneIdAutoIncremented) {
        try {
            // The distributed start resource ID serves as both MILESTONEID and RESOURCEID of the
            // placeholder row, with MARKERTIME set to -1.
            String dummyId = String.valueOf(AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
            ArrayList<String> queryList = new ArrayList<>();
            if (!isMilestoneExist) {
                // SQL Server rejects an explicit value for an identity column unless
                // IDENTITY_INSERT is ON. The three statements go in one batch so the setting is
                // switched back OFF right after the insert.
                if (DBQueryUtil.isMssql() && isMilestoneIdAutoIncremented) {
                    queryList.add("SET IDENTITY_INSERT AM_MILESTONES ON");
                    queryList.add(MessageFormat.format("INSERT INTO AM_MILESTONES (MILESTONEID, RESOURCEID, MARKERTIME) VALUES ({0}, {1}, {2})", dummyId, dummyId, -1));
                    queryList.add("SET IDENTITY_INSERT AM_MILESTONES OFF");
                    AMBatchStmtExecutor.executeBatch(queryList);
                } else {
                    // Other databases accept an explicit MILESTONEID even when the column has a
                    // sequence.
                    AMConnectionPool.executeUpdateStmt(MessageFormat.format("INSERT INTO AM_MILESTONES (MILESTONEID, RESOURCEID, MARKERTIME) VALUES ({0}, {1}, {2})", dummyId, dummyId, -1));
                }
            }
            // This runs whether or not a row was inserted. It moves the PostgreSQL sequence to the
            // current maximum so the next generated ID does not collide with an explicit one.
            if (DBQueryUtil.isPgsql() && isMilestoneIdAutoIncremented) {
                AMConnectionPool.executeQueryStmt("SELECT setval('am_milestones_milestoneid_seq', (SELECT max(MILESTONEID) FROM AM_MILESTONES))");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addNewColumnForAgentInfoTable() {
        try {
            if(!DBUtil.hasGlobalConfigValue("am.server.agent.schema.changes")) {
                // On a fresh start only the flag is recorded and no column is added. On an upgrade
                // the column is added with an empty-string default.
                if(!NmsUtil.isFreshStart()) {
                    DBUtil.addColumn("AM_SERVER_AGENT_ACTIONS", "SUB_ACTION_TYPE", "VARCHAR", "255", " default ''", true);
                }
                DBUtil.insertOrUpdateGlobalConfigValue("am.server.agent.schema.changes","true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addNewColumnForAgentInfoTable :: Exception :"+e.getMessage());
        }
    }

    private void addApprovedColumnForExecuteProgram() {
        try {
            // Both the flag and an actual column check guard the change, so the ALTER is not
            // repeated even if the flag was lost.
            if (!DBUtil.hasGlobalConfigValue("am.actions.execprogram.approved.column.added") && !DBUtil.isColumnExists("AM_SERVERCMDACTION", "APPROVED")) {
                DBUtil.addColumn("AM_SERVERCMDACTION","APPROVED","INTEGER", null, "NOT NULL DEFAULT 0",false);
                // The column defaults to 0. Rows that existed before the column was added are
                // marked approved, and rows created afterwards start unapproved.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_SERVERCMDACTION SET APPROVED = 1");
                // The flag is written last, so a failure in the ALTER or the UPDATE leaves it
                // unset.
                DBUtil.insertOrUpdateGlobalConfigValue("am.actions.execprogram.approved.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addApprovedColumnForExecuteProgram() :: Exception occurred while adding approved column in AM_SERVERCMDACTION table. Error message is : " + e.getMessage());
            e.printStackTrace();
        }
    }


/*
 * Holds one-time upgrade fixes.
 * The methods here check whether a fix has already run, apply database and
 * configuration changes for it when needed, and record the result.
 */
    /*
    *   Update user agents in RBM for Desktop Medium devices
    */
    public void updateUserAgentsForRBM() {
        // On an upgraded install the stored user agents are rewritten once. The global config key
        // marks this as done.
        if (!DBUtil.hasGlobalConfigValue("am.rbm.userAgent.updated.v178200") && !NmsUtil.isFreshStart()) {
            Long rbmId = Long.valueOf(-1);   // No I18N
            PreparedStatement pstmt = null, pstmt1 = null;
            try {
                rbmId = AMSecurityUtil.parseLong(Constants.getTypeId("RBM"), false);
                // When the RBM type ID is missing or -1, no rows are updated, but the fix is still
                // marked done.
                if (rbmId != null && rbmId != -1l) {
                    pstmt = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + rbmId + " SET " + DBQueryUtil.escapeDBColumn("userAgent") + "=? WHERE " + DBQueryUtil.escapeDBColumn("browserType") + " in (?,?) AND " + DBQueryUtil.escapeDBColumn("deviceType") + "=?");    // No I18N
                    // Browser types 2 and 4 are both given the user agent for browser 2.
                    pstmt.setString(1, RBMConstants.getRbmUserAgent(RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType(), 2));
                    pstmt.setString(2, Integer.toString(2));
                    pstmt.setString(3, Integer.toString(4));
                    pstmt.setString(4, RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType());
                    AMConnectionPool.executeUpdateStmt(pstmt);
                    pstmt1 = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + rbmId + " SET " + DBQueryUtil.escapeDBColumn("userAgent") + "=? WHERE " + DBQueryUtil.escapeDBColumn("browserType") + "=? AND " + DBQueryUtil.escapeDBColumn("deviceType") + "=?");    // No I18N
                    // Browser type 1 gets its own user agent in a separate update.
                    pstmt1.setString(1, RBMConstants.getRbmUserAgent(RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType(), 1));
                    pstmt1.setString(2, Integer.toString(1));
                    pstmt1.setString(3, RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType());
                    AMConnectionPool.executeUpdateStmt(pstmt1);
                }
                // This is reached only if both updates succeed. An exception skips the flag, so
                // the update is retried next time.
                DBUtil.insertIntoGlobalConfig("am.rbm.userAgent.updated.v178200", "true");    // No I18N
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: updateUserAgentsForRBM() :: Exception while updating the UserAgent - " + e.getMessage());    // No I18N
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(pstmt);
                AMConnectionPool.closePreparedStatement(pstmt1);
            }
        } else if (NmsUtil.isFreshStart() && !DBUtil.hasGlobalConfigValue("am.rbm.userAgent.updated.v178200")) {    //NO I18N
            try {
                DBUtil.insertIntoGlobalConfig("am.rbm.userAgent.updated.v178200", "true");    // No I18N
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: updateUserAgentsForRBM() :: Exception while updating the UserAgent in Fresh build - " + e.getMessage());    // No I18N
                e.printStackTrace();
            }
        }
    }

    // AddAttribute MsSQL Attributes to central synced attributes
    private void syncMssqlAttributesToCentral() {
        try {
            if(EnterpriseUtil.isAdminServer()) {
                // These IDs match the attributes inserted in addAttributeSupportForMsSQLMetrics.
                DashboardUtil.addPolledDataSyncedAttributes(3830L);
                DashboardUtil.addPolledDataSyncedAttributes(3837L);
                DashboardUtil.addPolledDataSyncedAttributes(3879L);
                DashboardUtil.addPolledDataSyncedAttributes(3880L);
                DashboardUtil.addPolledDataSyncedAttributes(3881L);
            }
        } catch(Exception e) {
            AMLog.debug("AMServicePackFixes17 :: syncMssqlAttributesToCentral() :: Error while adding mssql attributes :: ExMsg:" + e.getMessage()); // No I18n
            e.printStackTrace();
        }
    }


    /**
    *  Add new attributes in MsSQl Server Details.
    * */

    private void addAttributeSupportForMsSQLMetrics(){
        final String globalConfigKey = "am.mssql.overview.show.productinfo";

        try {
            // The columns and attribute rows are added only until the flag is true. A failure
            // before the flag is set causes the inserts to run again next time.
            if(!DBUtil.getGlobalConfigValueAsBooleanFromDB(globalConfigKey)) {
                DBUtil.addColumn("AM_MSSQLDETAILS","HOSTOS","VARCHAR(100)",null,"DEFAULT 'Unknown' NOT NULL"); // NO I18N

                // MSSQL-DB-server Attribute
                String insertAttribute = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS) VALUES (3830, 'MSSQL-DB-server', 'ComputerNamePhysicalNetBIOS', 3 , 'am.webclient.mssqldetails.physical.machine.name', '')"; //No I18N
                AMConnectionPool.executeUpdateStmt(insertAttribute);

                String insertAttributeExt = "INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID, DATATABLE, RESID_COL, ATTID_COL, VALUE_COL, COLTIME_VAL, ATTRIBUTE_LEVEL, EXPRESSION, ISARCHIVEING, REPORTS_ENABLED, ARCHIVEDDATA_TABLENAME, ATTRIBUTE_SHORTNAME, CONDITIONS, ENABLE_THRESHOLD) VALUES (3830, 'AM_MSSQLDETAILS', 'RESOURCEID', '-1', 'ComputerNamePhysicalNetBIOS', 'COLLECTIONTIME', 1, '', 0, 0, 'AM_MinMaxAvgData', NULL, NULL,0)"; //No I18N
                AMConnectionPool.executeUpdateStmt(insertAttributeExt);

                insertAttribute = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS) VALUES (3837, 'MSSQL-DB-server', 'Version', 3 , 'am.webclient.mssqldetails.version', '')"; //No I18N
                AMConnectionPool.executeUpdateStmt(insertAttribute);

                insertAttributeExt = "INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID, DATATABLE, RESID_COL, ATTID_COL, VALUE_COL, COLTIME_VAL, ATTRIBUTE_LEVEL, EXPRESSION, ISARCHIVEING, REPORTS_ENABLED, ARCHIVEDDATA_TABLENAME, ATTRIBUTE_SHORTNAME, CONDITIONS, ENABLE_THRESHOLD) VALUES (3837, 'AM_MSSQLDETAILS', 'RESOURCEID', '-1', 'Version', 'COLLECTIONTIME', 1, '', 0, 0, 'AM_MinMaxAvgData', NULL, NULL,0)"; //No I18N
                AMConnectionPool.executeUpdateStmt(insertAttributeExt);

                insertAttribute = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS) VALUES (3879, 'MSSQL-DB-server', 'ProductLevel', 3 , 'am.webclient.mssqldetails.productlevel', '')"; //No I18N
                AMConnectionPool.executeUpdateStmt(insertAttribute);

                insertAttributeExt = "INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID, DATATABLE, RESID_COL, ATTID_COL, VALUE_COL, COLTIME_VAL, ATTRIBUTE_LEVEL, EXPRESSION, ISARCHIVEING, REPORTS_ENABLED, ARCHIVEDDATA_TABLENAME, ATTRIBUTE_SHORTNAME, CONDITIONS, ENABLE_THRESHOLD) VALUES (3879, 'AM_MSSQLDETAILS', 'RESOURCEID', '-1', 'ProductLevel', 'COLLECTIONTIME', 1, '', 0, 0, 'AM_MinMaxAvgData', NULL, NULL,0)"; //No I18N
                AMConnectionPool.executeUpdateStmt(insertAttributeExt);

                insertAttribute = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS) VALUES (3880, 'MSSQL-DB-server', 'ODBCDRIVERVERSION', 3 , 'am.license.extension.mail.edition.text', '')"; //No I18N
                AMConnectionPool.executeUpdateStmt(insertAttribute);

                insertAttributeExt = "INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID, DATATABLE, RESID_COL, ATTID_COL, VALUE_COL, COLTIME_VAL, ATTRIBUTE_LEVEL, EXPRESSION, ISARCHIVEING, REPORTS_ENABLED, ARCHIVEDDATA_TABLENAME, ATTRIBUTE_SHORTNAME, CONDITIONS, ENABLE_THRESHOLD) VALUES (3880, 'AM_MSSQLDETAILS', 'RESOURCEID', '-1', 'ODBCDRIVERVERSION', 'COLLECTIONTIME', 1, '', 0, 0, 'AM_MinMaxAvgData', NULL, NULL,0)"; //No I18N
                AMConnectionPool.executeUpdateStmt(insertAttributeExt);

                insertAttribute = "INSERT INTO AM_ATTRIBUTES (ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS) VALUES (3881, 'MSSQL-DB-server', 'HOSTOS', 3 , 'am.webclient.common.hostos.text', '')"; //No I18N
                AMConnectionPool.executeUpdateStmt(insertAttribute);

                insertAttributeExt = "INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID, DATATABLE, RESID_COL, ATTID_COL, VALUE_COL, COLTIME_VAL, ATTRIBUTE_LEVEL, EXPRESSION, ISARCHIVEING, REPORTS_ENABLED, ARCHIVEDDATA_TABLENAME, ATTRIBUTE_SHORTNAME, CONDITIONS, ENABLE_THRESHOLD) VALUES (3881, 'AM_MSSQLDETAILS', 'RESOURCEID', '-1', 'HOSTOS', 'COLLECTIONTIME', 1, '', 0, 0, 'AM_MinMaxAvgData', NULL, NULL,0)"; //No I18N
                AMConnectionPool.executeUpdateStmt(insertAttributeExt);

                // This links the five new attribute IDs as children of 3101. It must follow their
                // AM_ATTRIBUTES inserts.
                String atrDepndecy = "INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID, CHILDID) VALUES (3101, 3830), (3101, 3837), (3101,3879), (3101,3880), (3101,3881)"; //No I18N
                AMConnectionPool.executeUpdateStmt(atrDepndecy);

                DBUtil.insertIntoGlobalConfig(globalConfigKey,"true");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: addAttributeSupportForMsSQLMetrics :: Exception : " + e.getMessage());
        }
    }

    /**
     * Excludes restart alarms during suppress alarms by default on fresh start; on upgrade the setting is added as disabled if missing.
     * */
    private void excludeRestartDuringSuppressAlarm(){
        try{
            // Fresh installs get the exclusion turned on. Upgrades get it turned off, and only if
            // no value is stored yet, so an existing setting is kept.
            if(NmsUtil.isFreshStart()){
                DBUtil.insertIntoServerConfig("am.exclude.restart.alert.during.suppress.alarm", "true", 8, true, -1, false, "ALL");
            } else if(!DBUtil.hasServerConfigValue("am.exclude.restart.alert.during.suppress.alarm")){
                DBUtil.insertIntoServerConfig("am.exclude.restart.alert.during.suppress.alarm", "false", 8, true, -1, false, "ALL");
            }
        }catch (Exception e){ AMLog.debug("AMServicePackFixes17 :: excludeRestartDuringSuppressAlarm() :: Exception : "+e.getMessage(),e); }
    }
    
    /**
     * added new metrics for mysql group replication
     */
    private void addColumnsForMySQLInnoDBClusterMonitoring() {
        try {
            // A fresh install only records the flag and adds no columns here.
            if (NmsUtil.isFreshStart()) {
                DBUtil.checkAndInsertGlobalConfigValue("am.mysql.monitor.column.added", "true");
            } else {
                // The mysql flag is not checked before these calls, so they run on every upgrade
                // start.
                DBUtil.addColumn("AM_MYSQL_GROUPREPL_MEMBER_STATS", "REPLICATION_LAG_FROM_ORIGINAL_SOURCE", "INTEGER", null, "DEFAULT -1 NOT NULL", true); // NO I18N
                DBUtil.addColumn("AM_MYSQL_GROUPREPL_MEMBER_STATS", "REPLICATION_LAG_FROM_IMMEDIATE_SOURCE", "INTEGER", null, "DEFAULT -1 NOT NULL", true); // NO I18N
                DBUtil.addColumn("AM_RESOURCECONFIG_EXT", "DISCOVERCLUSTER", "VARCHAR", "5", "NOT NULL DEFAULT 'false'", true); // NO I18N
                AMLog.debug("AMServicePackFixes17 :: addColumnsForMySQLInnoDBClusterMonitoring() :: Columns added successfully to AM_MYSQL_GROUPREPL_MEMBER_STATS & AM_RESOURCECONFIG_EXT tables");
                DBUtil.insertIntoGlobalConfig("am.mysql.monitor.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addColumnsForMySQLInnoDBClusterMonitoring() :: Exception while adding columns :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void msSQLBackUpTableColumnAddition()
    {
        String backupKeyValue = "am.mssql.database.show.backupinfo";    // No I18N
        try {
            // The conversion divides existing values, so running it twice would shrink them again.
            // The global config flag is what stops a second run.
            if (!DBUtil.hasGlobalConfigValue(backupKeyValue)) {
                DBUtil.addColumn("AM_MSSQL_BACKUP", "COMPRESSEDBKUPSIZE", "FLOAT", null, "");    //No I18N

                if (DBQueryUtil.isPgsql()) {
                    // On PostgreSQL the type change and value conversion happen in one statement
                    // through USING. Other databases change the type first and then run a separate
                    // update.
                    String BkupsizeColumnQueryPostgres = "ALTER TABLE AM_MSSQL_BACKUP ALTER COLUMN BKUPSIZE TYPE FLOAT USING BKUPSIZE / 1048576.0";    //No I18N
                    AMConnectionPool.executeUpdateStmt(BkupsizeColumnQueryPostgres);
                } else {
                    String BkupsizeColumnQuery = DBQueryUtil.getAlterColumnQuery("AM_MSSQL_BACKUP", "BKUPSIZE", "FLOAT");    //No I18N
                    // The floating literal keeps the division from being an integer division. For
                    // example, 2097152 becomes 2.0.
                    String BkupsizeUpdateQuery = "UPDATE AM_MSSQL_BACKUP SET BKUPSIZE = BKUPSIZE / 1048576.0";    //No I18N
                    AMConnectionPool.executeUpdateStmt(BkupsizeColumnQuery);
                    AMConnectionPool.executeUpdateStmt(BkupsizeUpdateQuery);
                }

                // The flag is written only after every step above succeeds. A failure partway
                // leaves it unset, and the next run repeats the steps.
                DBUtil.insertIntoGlobalConfig(backupKeyValue, "true");    //No I18N
            }
            // This runs on every call on an admin server, whether or not the backup fix was
            // already done.
            if (EnterpriseUtil.isAdminServer()) {
                DashboardUtil.addPolledDataSyncedAttributes(3833L, 3834L);
                DashboardUtil.addPolledDataSyncedAttributes(3882L, 3890L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: msSQLBackUpTableColumnAddition :: Exception : " + e.getMessage());
        }
    }
    
    /**
     * Method to remove AvailableStorage Info from Windows Cluster Summary page
     */
    private void excludeAvailableStorageWinCluster() {
        try {
            // This only seeds the value when it is absent, so an existing setting is never
            // overwritten.
            if (!DBUtil.hasGlobalConfigValue("am.wincluster.remove.availablestorage.info")) {
                DBUtil.insertIntoGlobalConfig("am.wincluster.remove.availablestorage.info", "false");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: excludeAvailableStorageWinCluster() :: Exception : " + e.getMessage());
        }
    }
    
    /**
     * Reads every row of the result into the set and always closes the result set, even when
     * reading fails.
     */
    private void collectConfig(ResultSet rs, Set<String> templateConfigs) {
        try {
            while (rs.next()) {
                long id = rs.getLong(1);
                String resourceType = rs.getString(2);
                int attributeId = rs.getInt(3);
                templateConfigs.add(id + "@" + resourceType + "@" + attributeId);
            }
        } catch (Exception e) {
            AMLog.logAlarmTemplateInfo("AMServicePackFixes17 :: collectConfig :: Failed to collect template config");    //No I18N
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Collects distinct template configs from the given tables and gives each one a template ID.
     */
    private HashMap<String, Long> assignTemplateIdForConfig(ArrayList<String> tableNames) {
        // Each entry is a "resourceId@resourceType@attributeId" key. The set holds it only once,
        // so a config found in more than one table shares a single template ID.
        Set<String> templateConfigs = new HashSet<>();    //"resourceId@resourceType@attributeId"
        HashMap<String, Long> templateConfigVsTemplateId = new HashMap<>();    //{templateConfig, templateId}
        ResultSet rs = null;
        try {
            for(String tableName : tableNames) {
                if(AMSecurityUtil.matchTableNamePattern(tableName) != null) {
                    // Grouping gives one row per distinct config in this table. Rows that differ
                    // only in other columns end up with the same template ID.
                    rs = AMConnectionPool.executeQueryStmt("SELECT ID, RESOURCETYPE, ATTRIBUTEID FROM "+tableName+" GROUP BY ID, RESOURCETYPE, ATTRIBUTEID");    //No I18N
                    collectConfig(rs, templateConfigs);
                } else {
                    // Table names that do not match the allowed pattern are dropped from the
                    // caller's list, so later steps never touch them.
                    tableNames.remove(tableName);
                }
            }
            // IDs are handed out in sequence starting here. The order in which configs receive
            // them follows HashSet iteration, which is not defined, so the same data may map to
            // different IDs on another run.
            long templateId = 10000L;    //Default start of template IDs
            //For non-admin servers [DistributedStartResourceId magnified by a factor of 1000 for Templates to incorporate the same]
            if(!EnterpriseUtil.isAdminServer) {
                // On a non-admin server the start resource ID is multiplied by 1000 and then 1 is
                // added. For example, a start ID of 5 makes the first template ID 5001, then 5002
                // and so on. A start ID that does not parse as a long throws here, and the map is
                // returned empty.
                templateId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) * 1000 + 1;
            }
            for (String templateConfig : templateConfigs) {
                templateConfigVsTemplateId.put(templateConfig, templateId);
                AMLog.logAlarmTemplateInfo("AMServicePackFixes17 :: assignTemplateIdForConfig :: Assigned Template ID "+ templateId +" for Template Config: " + templateConfig);    //No I18N
                templateId += 1;
            }
        } catch (Exception e) {
            // Any failure, including one while reading the start ID, returns whatever was mapped
            // so far.
            AMLog.logAlarmTemplateInfo("AMServicePackFixes17 :: assignTemplateIdForConfig :: Failed to assign Template ID to Template Config");    //No I18N
        }  finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return templateConfigVsTemplateId;
    }

    private void addTemplateIdColumnForAlarmTemplates() {
        if (!DBUtil.hasGlobalConfigValue("am.alarm.templates.templateid.column.added")) {
            // Columns are added and filled only when none of the three tables has TEMPLATEID yet.
            // If any table already has it, the whole step is skipped, but the fix is still marked
            // done below.
            if (!DBUtil.isColumnExists("AM_PREDEFINEDTHRESHOLD", "TEMPLATEID") && !DBUtil.isColumnExists("AM_PREDEFINEDACTION", "TEMPLATEID") && !DBUtil.isColumnExists("AM_PREDEFINED_RETRIES_CONFIG", "TEMPLATEID")) {
                ArrayList<String> tableNames = new ArrayList<>(Arrays.asList(new String[]{"AM_PREDEFINEDTHRESHOLD", "AM_PREDEFINEDACTION", "AM_PREDEFINED_RETRIES_CONFIG"}));  //No I18N
                // This must run before the columns are added, because the map is built from the
                // data already in the tables.
                HashMap<String, Long> templateIdVsTemplateConfig = assignTemplateIdForConfig(tableNames);  //Template Id assigned to Template Configs
                //Adding column templateId to all alarm templates' table
                for(String tableName : tableNames) {
                    DBUtil.addColumn(tableName, "TEMPLATEID", "BIGINT", null, "", true); //No I18N
                }

                //Adding templateId to appropriate template configs
                for(String tableName : tableNames) {
                    PreparedStatement pstmt = null;
                    String query = null;
                    try {
                        // This check lets a table whose column add did not succeed be skipped
                        // instead of failing on the update.
                        if (DBUtil.isColumnExists(tableName, "TEMPLATEID")) {
                            query = "UPDATE " + tableName + " SET TEMPLATEID = ? WHERE ID = ? AND RESOURCETYPE = ? AND ATTRIBUTEID = ?";   //No I18N
                            pstmt = AMConnectionPool.getPreparedStatement(query);
                            for (String templateConfig : templateIdVsTemplateConfig.keySet()) {
                                String[] strArray = templateConfig.split("@");  //Splitting 'config' into ID, RESOURCETYPE and ATTRIBUTEID
                                // A key with more or fewer than three parts is left out of the
                                // batch. That can happen if the resource type itself contains '@'.
                                if(strArray.length == 3) {
                                    pstmt.setLong(1, templateIdVsTemplateConfig.get(templateConfig));
                                    pstmt.setLong(2, AMSecurityUtil.parseLong(strArray[0]));
                                    pstmt.setString(3, strArray[1]);
                                    pstmt.setInt(4, AMSecurityUtil.parseInt(strArray[2], false));  //No I18N
                                    pstmt.addBatch();
                                }
                            }
                            AMConnectionPool.executeBatch(pstmt);
                            // NOT NULL is set only after the batch. Any row the batch did not
                            // reach makes this statement fail for that table.
                            query = "ALTER TABLE " + tableName + " ALTER COLUMN TEMPLATEID SET NOT NULL";   //No I18N
                            AMConnectionPool.executeUpdateStmt(query);
                        }
                    } catch (Exception e) {
                        AMLog.logAlarmTemplateInfo("AMServicePackFixes17 :: addTemplateIdColumnForAlarmTemplates :: Failed to update template id for template config");    //No I18N
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closePreparedStatement(pstmt);
                    }
                }
            }

            //Marking the fix as done
            try {
                // The fix is recorded even if some tables failed above, so it is not retried on
                // the next start.
                DBUtil.insertIntoGlobalConfig("am.alarm.templates.templateid.column.added", "true");
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("AMServicePackFixes17 :: addTemplateIdColumnForAlarmTemplates :: Failed to insert global config [am.alarm.templates.templateid.column.added = true]");   //No I18N
                e.printStackTrace();
            }
        }
    }


    /**
     * Inserts the Kubernetes availability and running-status thresholds, with their pattern values
     * and predefined links, on a fresh start only. It is guarded by a global config flag so that
     * it runs at most once successfully.
     */
    private void insertKubernetesRunningStatusPredefinedThreshold() {
        if (!DBUtil.hasGlobalConfigValue("am.kubernetes.running.status.pre.thresh.inserted")) {
            PreparedStatement availabilityStatement = null, runningStatement = null;
            try {
                if (NmsUtil.isFreshStart()) {
                    // Each predefined-threshold row is tied to its config row through MAX(ID) of
                    // AM_THRESHOLDCONFIG, so these six statements must run in this exact order
                    // with no other insert into that table in between. On an empty table COALESCE
                    // yields 2 + 1, so the first row gets ID 3.
                    String availabilityThresholdQuery = "INSERT INTO AM_THRESHOLDCONFIG (ID,NAME, TYPE, DESCRIPTION, CRITICALTHRESHOLDCONDITION, CRITICALTHRESHOLDVALUE, CRITICALTHRESHOLDMESSAGE, WARNINGTHRESHOLDCONDITION, WARNINGTHRESHOLDVALUE, WARNINGTHRESHOLDMESSAGE, INFOTHRESHOLDCONDITION, INFOTHRESHOLDVALUE, INFOTHRESHOLDMESSAGE, CRITICAL_POLLSTOTRY, WARNING_POLLSTOTRY, CLEAR_POLLSTOTRY, MIN_CRITICAL_POLLSTOTRY, MIN_WARNING_POLLSTOTRY, MIN_CLEAR_POLLSTOTRY, BEHAVIOURAL_TYPE, BUSINESSHOURS_TYPE, BUSINESSHOURS_ID) SELECT (COALESCE(MAX(ID), 2) + 1), 'Kubernetes Availability Status', 3, 'This is a preconfigured Threshold for kubernetes Attribute Availability', 'QL', -1, 'Availability is Down due to InActive State', 'QL', -1, 'Not used as of now', 'QL', -1, 'Availability is UP due to Active State', -1, -1, -1, -1, -1, -1, 1, 1, 0 from AM_THRESHOLDCONFIG";
                    AMConnectionPool.executeUpdateStmt(availabilityThresholdQuery);
                    String availabilityPatternQuery = "INSERT INTO AM_PATTERNMATCHERCONFIG (ID, CRITICALTHRESHOLDVALUE, WARNINGTHRESHOLDVALUE, INFOTHRESHOLDVALUE) VALUES ((SELECT MAX(ID) FROM AM_THRESHOLDCONFIG), 'InActive', 'Not used as of now', 'Active')";
                    AMConnectionPool.executeUpdateStmt(availabilityPatternQuery);
                    // This has no COALESCE because the previous insert guarantees at least one
                    // row. With the availability row at 3, this one becomes 4.
                    String runningThresholdQuery = "INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE, DESCRIPTION, CRITICALTHRESHOLDCONDITION, CRITICALTHRESHOLDVALUE, CRITICALTHRESHOLDMESSAGE, WARNINGTHRESHOLDCONDITION, WARNINGTHRESHOLDVALUE, WARNINGTHRESHOLDMESSAGE, INFOTHRESHOLDCONDITION, INFOTHRESHOLDVALUE, INFOTHRESHOLDMESSAGE, CRITICAL_POLLSTOTRY, WARNING_POLLSTOTRY, CLEAR_POLLSTOTRY, MIN_CRITICAL_POLLSTOTRY, MIN_WARNING_POLLSTOTRY, MIN_CLEAR_POLLSTOTRY, BEHAVIOURAL_TYPE, BUSINESSHOURS_TYPE, BUSINESSHOURS_ID) SELECT (MAX(ID)+1), 'Kubernetes Running Status', 3, 'This is a preconfigured Threshold for kubernetes Attribute Running Status', 'QL', -1, 'Status is Not Running', 'QL', -1, 'Not used as of now', 'QL', -1, 'Status is Running', -1, -1, -1, -1, -1, -1, 1, 1, 0 from AM_THRESHOLDCONFIG";
                    AMConnectionPool.executeUpdateStmt(runningThresholdQuery);
                    // MAX(ID) now names the running-status threshold, so this pattern row shares
                    // its ID. The states in each value are comma separated.
                    String runningPatternQuery = "INSERT INTO AM_PATTERNMATCHERCONFIG (ID, CRITICALTHRESHOLDVALUE, WARNINGTHRESHOLDVALUE, INFOTHRESHOLDVALUE) VALUES ((SELECT MAX(ID) FROM AM_THRESHOLDCONFIG), 'Terminated,Failed', 'Unknown', 'Running,Succeeded,Completed')";
                    AMConnectionPool.executeUpdateStmt(runningPatternQuery);
                    // Runs after both thresholds exist, so MAX(ID) here is the running-status
                    // threshold even though this row is for attribute 79556.
                    String availabilityPredefinedQuery = "INSERT INTO AM_PredefinedThreshold (TEMPLATEID, ATTRIBUTEID, THRESHOLDCONFIGURATIONID, ID, RESOURCETYPE) VALUES (?, 79556, (SELECT MAX(ID) FROM AM_THRESHOLDCONFIG), 0, 'Kubernetes')";
                    availabilityStatement = AMConnectionPool.getPreparedStatement(availabilityPredefinedQuery);
                    availabilityStatement.setLong(1, AttributesDependencyUtil.getExistOrNewTemplateId(0L, "Kubernetes", 79556L));
                    AMConnectionPool.executeUpdateStmt(availabilityStatement);
                    String runningPredefinedQuery = "INSERT INTO AM_PredefinedThreshold (TEMPLATEID, ATTRIBUTEID, THRESHOLDCONFIGURATIONID, ID, RESOURCETYPE) VALUES (?, 79567, (SELECT MAX(ID) FROM AM_THRESHOLDCONFIG), 0, 'Kubernetes')";
                    runningStatement = AMConnectionPool.getPreparedStatement(runningPredefinedQuery);
                    runningStatement.setLong(1, AttributesDependencyUtil.getExistOrNewTemplateId(0L, "Kubernetes", 79567L));
                    AMConnectionPool.executeUpdateStmt(runningStatement);
                }
                // The flag is set on both fresh and upgrade starts, so an upgraded install never
                // gets these rows from this method. Any exception skips the flag, and the whole
                // block is attempted again on the next start.
                DBUtil.insertIntoGlobalConfig("am.kubernetes.running.status.pre.thresh.inserted", "true");
            } catch (Exception e) {
                AMLog.logAlarmTemplateInfo("AMServicePackFixes17 :: insertKubernetesRunningStatusPredefinedThreshold :: Failed to insert predefined thresholds for kubernetes");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closePreparedStatement(availabilityStatement);
                AMConnectionPool.closePreparedStatement(runningStatement);
            }
        }
    }

    /**
     * Copies every predefined action of attribute 721 to attribute 756, keeping ID, resource type,
     * severity and action. This runs only on upgrades, since a fresh start has nothing to copy.
     */
    private void copyActionForServerRestartAttribute() {
        if (!DBUtil.hasGlobalConfigValue("am.server.restart.attr.migrated")) {
            ResultSet rs = null;
            try {
                if (!NmsUtil.isFreshStart()) {
                    String selectQuery = "SELECT ID, RESOURCETYPE, SEVERITY, ACTIONID FROM AM_PREDEFINEDACTION WHERE ATTRIBUTEID=721";
                    rs = AMConnectionPool.executeQueryStmt(selectQuery);
                    while (rs.next()) {
                        long id = rs.getLong(1);
                        String resType = rs.getString(2);
                        // The template is resolved per row for attribute 756, so each copied
                        // action keeps its own resource ID and type.
                        long templateId = AttributesDependencyUtil.getExistOrNewTemplateId(id, resType, 756L);
                        int severity = rs.getInt(3);
                        long actionId = rs.getLong(4);
                        PreparedStatement ps = null;
                        try {
                            String insertQuery = "INSERT INTO AM_PREDEFINEDACTION (ATTRIBUTEID, SEVERITY, ACTIONID, ID, RESOURCETYPE, TEMPLATEID) VALUES (756,?,?,?,?,?)";
                            ps = AMConnectionPool.getPreparedStatement(insertQuery);
                            ps.setInt(1, severity);
                            ps.setLong(2, actionId);
                            ps.setLong(3, id);
                            ps.setString(4, resType);
                            ps.setLong(5, templateId);
                            AMConnectionPool.executeUpdateStmt(ps);
                        } catch (Exception e) {
                            AMLog.debug("AMServicePackFixes17 :: migrateServerRestartAttribute :: Failed to insert server restart action for resource type " + resType + " and id " + id);
                            e.printStackTrace();
                        } finally {
                            AMConnectionPool.closePreparedStatement(ps);
                        }
                    }
                }
                DBUtil.insertIntoGlobalConfig("am.server.restart.attr.migrated", "true");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes17 :: migrateServerRestartAttribute :: Failed to migrate server restart attribute");
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    /**
     * New installs are assumed to create AM_URL with HTTPVERSION already, so only the flag is
     * recorded there.
     */
    private void updateHTTPVersionChangesForURLMonitor() {
        try {
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig("am.url.monitor.httpversion.column.added", "true");
            } else if (!DBUtil.hasGlobalConfigValue("am.url.monitor.httpversion.column.added")) {
                DBUtil.addColumn("AM_URL", "HTTPVERSION", "VARCHAR", "15", "DEFAULT 'Auto'", false);
                // Existing monitors are pinned to 'H1.1' rather than left on the column default
                // 'Auto'. This keeps their behaviour as it was before the column existed.
                String updateQuery = "UPDATE AM_URL SET HTTPVERSION='H1.1'";
                AMConnectionPool.executeUpdateStmt(updateQuery);
                DBUtil.insertIntoGlobalConfig("am.url.monitor.httpversion.column.added", "true");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: addHTTPProtocolColumnForURLMonitor :: Exception : " + e.getMessage());
        }
    }

    /**
     * Changes the TPISettings ID column to auto increment and keeps the dependent TPISIEMCRITERIA and
     * TPISIEMCRITERIAPROPS tables linked to it.
     */
    public void updateTPISettingsSchema() {
        ResultSet rs = null;
        try {
            if (NmsUtil.isFreshStart() || DBUtil.hasGlobalConfigValue("am.tpisettings.id.autoincrement.updated")) {
                return;
            }
            // On PostgreSQL every foreign key referencing tpisettings.id must be dropped before
            // the column can be dropped. The dropped column is then re-added as BIGSERIAL and one
            // cascading foreign key is restored.
            if (DBQueryUtil.isPgsql()) {
                String getConstraintQuery = "SELECT tc.constraint_name FROM information_schema.table_constraints AS tc JOIN information_schema.key_column_usage AS kcu ON tc.constraint_name = kcu.constraint_name AND tc.constraint_schema = kcu.constraint_schema JOIN information_schema.constraint_column_usage AS ccu ON ccu.constraint_name = tc.constraint_name AND ccu.constraint_schema = tc.constraint_schema WHERE tc.constraint_type = 'FOREIGN KEY' AND ccu.table_name = 'tpisettings' AND ccu.column_name = 'id'";
                rs = AMConnectionPool.executeQueryStmt(getConstraintQuery);
                while (rs.next()) {
                    String constraintName = rs.getString("constraint_name");
                    // The constraint name is read from the catalog but is still pattern-checked
                    // and escaped before it goes into the DDL string.
                    constraintName = AMSecurityUtil.matchColumnNamesPattern(constraintName);
                    String query = "ALTER TABLE TPISIEMCRITERIA DROP CONSTRAINT " + DBQueryUtil.escapeDBColumn(constraintName);
                    AMConnectionPool.executeUpdateStmt(query);
                }
                // Dropping and re-adding ID gives existing rows new generated values, so any
                // TPISIEMCRITERIA.TPIID values that pointed at the old IDs are not remapped.
                AMConnectionPool.executeUpdateStmt("ALTER TABLE TPISettings DROP COLUMN ID");
                String tableCreationQuery = "ALTER TABLE TPISettings ADD COLUMN ID BIGSERIAL PRIMARY KEY";
                AMConnectionPool.executeUpdateStmt(tableCreationQuery);
                String restoreForeignKey = "ALTER TABLE TPISIEMCRITERIA ADD CONSTRAINT tpisiemcriteria_tpiid_fkey FOREIGN KEY (TPIID) REFERENCES TPISettings (ID) ON DELETE CASCADE";
                AMConnectionPool.executeUpdateStmt(restoreForeignKey);
            } else if (DBQueryUtil.isMssql()) {
                String dropTPISIEMCriteriaPropsTable = "DROP TABLE TPISIEMCRITERIAPROPS";
                AMConnectionPool.executeUpdateStmt(dropTPISIEMCriteriaPropsTable);
                String dropTPISIEMCriteriaTable = "DROP TABLE TPISIEMCRITERIA";
                AMConnectionPool.executeUpdateStmt(dropTPISIEMCriteriaTable);
                String dropTPISettingsTable = "DROP TABLE TPISettings";
                AMConnectionPool.executeUpdateStmt(dropTPISettingsTable);
                String tableCreationQuery = "CREATE TABLE TPISettings (ID BIGINT IDENTITY, PRODUCTNAME VARCHAR(100) NOT NULL UNIQUE, SERVERURL VARCHAR(500), USERNAME VARCHAR(500), PASSWORD VARCHAR(500), APIKEY VARCHAR(500), OPMHOSTURL VARCHAR(500), ASSET_PERMISSION CHAR(20), USER_PERMISSION CHAR(20), INCIDENT_PERMISSION CHAR(20), OPMINSTANCEID CHAR(500), STATUS INT DEFAULT 0, CONSENTSTATUS BIT DEFAULT 0, LASTUPDATEDTIME BIGINT DEFAULT 0, PRIMARY KEY (ID))";
                AMConnectionPool.executeUpdateStmt(tableCreationQuery);
                String tablePropsCreationQuery = "CREATE TABLE TPISIEMCRITERIA(ID BIGINT IDENTITY, TPIID BIGINT NOT NULL, CRITERIANAME VARCHAR(50) NOT NULL, CRITERIA VARCHAR(MAX), FORMAT VARCHAR(20) NOT NULL DEFAULT 'RFC_5464', PRIMARY KEY (ID), FOREIGN KEY (TPIID) REFERENCES TPISettings(ID) ON DELETE CASCADE)";
                AMConnectionPool.executeUpdateStmt(tablePropsCreationQuery);
                tablePropsCreationQuery = "CREATE TABLE TPISIEMCRITERIAPROPS(ID BIGINT NOT NULL IDENTITY, TPISIEMID BIGINT NOT NULL, PROPERTY VARCHAR(50) NOT NULL, VALUE VARCHAR(2000), PRIMARY KEY (ID), FOREIGN KEY (TPISIEMID) REFERENCES TPISIEMCRITERIA(ID) ON DELETE CASCADE)";
                AMConnectionPool.executeUpdateStmt(tablePropsCreationQuery);
            }
            // The flag is also set on databases that are neither PostgreSQL nor MSSQL, and there
            // the schema is left unchanged.
            DBUtil.insertIntoGlobalConfig("am.tpisettings.id.autoincrement.updated", "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: updateTPISettingsSchema() :: Exception while updating the TPISettings ID column to Auto increment - " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
    
    
	private void updateWeakCipherSettingsInDB() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.global.settings.weak.ciphers.updated", "true");
				return;
			}
			if (!DBUtil.hasGlobalConfigValue("am.global.settings.weak.ciphers.updated")) {
				// The path is relative to the working directory, so this only finds the bundled
				// JRE when the server starts from its home directory.
				File file = new File("." + File.separator + "jre" + File.separator + "conf" + File.separator
						+ "security" + File.separator + "java.security");
				try (BufferedReader br = new BufferedReader(new FileReader(file))) {
					String line;
					// If neither form of the line is found, no flag is written, and the file is
					// read again on every start.
					while ((line = br.readLine()) != null) {
						String trimmedLine = line.trim();
						// Only the first line that mentions the property decides the result. A
						// commented-out entry means weak algorithms were allowed, so
						// enableWeakAlgo is set to true.
						if (trimmedLine.startsWith("#jdk.tls.disabledAlgorithms")) {
							DBUtil.insertOrUpdateGlobalConfigValue("enableWeakAlgo", "true");
							DBUtil.insertIntoGlobalConfig("am.global.settings.weak.ciphers.updated", "true");
							break;
						} else if (trimmedLine.startsWith("jdk.tls.disabledAlgorithms")) {
							DBUtil.insertOrUpdateGlobalConfigValue("enableWeakAlgo", "false");
							DBUtil.insertIntoGlobalConfig("am.global.settings.weak.ciphers.updated", "true");
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateWeakCipherSettingsInDB() :: Exception while updating the settings in DB - " + e.getMessage());
			e.printStackTrace();
		}
	}

    private void createTableWithPartitionForApplogReportTable() {
        PreparedStatement insertQuery = null;
        try {
            // The metadata row and the schema row are written before the flag, so a failure after
            // the first insert causes a duplicate metadata insert on retry.
            if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.create.partition.AM_AGENT_APPLOG_REPORT")) {
                // The partition interval of 86400000 ms is one day. START_RANGE and END_RANGE are
                // 0 until the partition is initialized.
                String query = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_APPLOG_REQUEST_DATA', 'REQUEST_RECEIVED_TIME', 'FILENAME', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
                AMConnectionPool.executeUpdateStmt(query);
                String createTableSQL = null;
                if (DBQueryUtil.isPgsql()) {
                    // REQUEST_RECEIVED_TIME is part of the primary key because it is the partition
                    // key.
                    createTableSQL = "CREATE TABLE AM_APPLOG_REQUEST_DATA (ID SERIAL,AGENTKEY BIGINT,LOG_TYPE VARCHAR(100),LOG_TYPE_ID BIGINT,REQUEST_RECEIVED_TIME BIGINT,LOG_PARSED_TIME BIGINT,DATA_SIZE_KB INT,REQUEST_PROCESSING_TIME INT,IS_LOGS_PROCESSED BOOL DEFAULT FALSE,LUCENE_PROCESSING_TIME BIGINT,FILENAME VARCHAR(500),PRIMARY KEY(ID,AGENTKEY,REQUEST_RECEIVED_TIME))";
                } else if (DBQueryUtil.isMssql()) {
                    createTableSQL = "CREATE TABLE AM_APPLOG_REQUEST_DATA (ID BIGINT IDENTITY(1,1),AGENTKEY BIGINT,LOG_TYPE VARCHAR(100),LOG_TYPE_ID BIGINT,REQUEST_RECEIVED_TIME BIGINT,LOG_PARSED_TIME BIGINT,DATA_SIZE_KB INT,REQUEST_PROCESSING_TIME INT,IS_LOGS_PROCESSED BIT NOT NULL DEFAULT 0,LUCENE_PROCESSING_TIME BIGINT,FILENAME VARCHAR(500),PRIMARY KEY(ID,AGENTKEY,REQUEST_RECEIVED_TIME))";
                } else {
                    // For other databases the metadata row is already inserted, but no schema row
                    // or flag is written, so this block repeats on every start.
                    return;
                }
                String insertQueryStr = "INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES ('AM_APPLOG_REQUEST_DATA', ?, 'NO')";
                insertQuery = AMConnectionPool.getPreparedStatement(insertQueryStr);
                // The CREATE statement is stored rather than executed here. SCHEMA_CREATED 'NO'
                // marks it for later creation.
                insertQuery.setString(1, createTableSQL);
                AMConnectionPool.executeUpdateStmt(insertQuery);
                AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForApplogReportTable :: insertQuery : " + insertQuery.toString());
                DBUtil.insertIntoGlobalConfig("am.create.partition.AM_AGENT_APPLOG_REPORT", "true");
            } else {
                AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForApplogReportTable :: Partition table creation skipped - already exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForApplogReportTable :: Exception : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(insertQuery);
        }
    }

    private void addOSArchColumnInExistingAgentTable(){
        try {
            if(!DBUtil.hasGlobalConfigValue("am.server.agent.osarch.schema.changes")) {
                if (!NmsUtil.isFreshStart()) {
                    DBUtil.addColumn("AM_SERVER_AGENT_INFO", "OS_ARCH", "VARCHAR", "50", null,false);
                }
                // The flag is written on fresh starts too, so the column is added at most once.
                DBUtil.insertOrUpdateGlobalConfigValue("am.server.agent.osarch.schema.changes", "true");
            }
        } catch (Exception e){
            AMLog.debug("AMServicePackFixes17 :: addOSArchColumnInExistingAgentTable :: Exception :"+e.getMessage());
        }
    }
    
    private void addColumnsForRDBTypeMapping() {
        try {
            if (DBUtil.getGlobalConfigValueasBoolean("am.rdb.type.mapping.column.added")) {
                return;
            }
            if (!NmsUtil.isFreshStart()) {
                DBUtil.addColumn("AM_RDB_TYPE_MAPPING", "MODULE_ID", "BIGINT", null, null, false);
                DBUtil.addColumn("AM_RDB_TYPE_MAPPING", "TABLE_NAME", "VARCHAR", "255", null, false);
                DBUtil.addColumn("AM_RDB_TYPE_MAPPING", "COLUMN_NAME", "VARCHAR", "255", null, false);
                // The foreign key is added only on upgrades. A fresh install is expected to create
                // it with the table.
                String fkQuery = "ALTER TABLE AM_RDB_TYPE_MAPPING ADD CONSTRAINT FK_AM_RDB_TYPE_MAPPING_MODULE_ID FOREIGN KEY (MODULE_ID) REFERENCES AM_MODULES(ID) ON DELETE NO ACTION";
                AMConnectionPool.executeUpdateStmt(fkQuery);
                AMLog.debug("AMServicePackFixes17 :: addColumnsForRDBTypeMapping() :: Columns added successfully to AM_RDB_TYPE_MAPPING table");
            }
            // The check-and-insert call avoids a duplicate-key failure if the flag row already
            // exists with another value.
            DBUtil.checkAndInsertGlobalConfigValue("am.rdb.type.mapping.column.added", "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: addColumnsForRDBTypeMapping() :: Exception while adding columns :: " + e.getMessage());
            e.printStackTrace();
        }
    }


	/**
	 * Registers the AM_AGENT_ERROR_LOG table for partitioning
	 * Table structure:
	 * - ID
	 * - AGENTKEY
	 * - REQUEST_TYPE: Type of request
	 * - HOSTNAME: Hostname of the agent
	 * - IPADDRESS: IP address of the agent
	 * - BUILD_NUMBER: Agent build number
	 * - RESOURCETYPE: Type of resource
	 * - THREADNAME: Name of the thread that encountered the error
	 * - ERROR_MESSAGE: Detailed error message
	 * - COLLECTION_TIME: Timestamp when error was collected (epoch time)
	 */
	private void createTableWithPartitionForAmAgentErrorLog() {
		PreparedStatement insertQuery = null;
		try {
			if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.create.partition.AM_AGENT_ERROR_LOG")) {
				// The metadata row and the stored CREATE TABLE text are both registered with
				// status NOT_INITIALIZED / 'NO'. The table itself is created later from
				// AM_PARTITION_TABLE_SCHEMA rather than here. The partition interval is 86400000
				// ms, which is one day.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_AGENT_ERROR_LOG', 'COLLECTION_TIME','REQUEST_TYPE,COLLECTION_TIME', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");
				
				String createTableSQL = "CREATE TABLE AM_AGENT_ERROR_LOG (" +
						"ID BIGINT NOT NULL, " +
						"AGENTKEY BIGINT NOT NULL, " +
						"REQUEST_TYPE VARCHAR(100), " +
						"HOSTNAME VARCHAR(255), " +
						"IPADDRESS VARCHAR(100), " +
						"BUILD_NUMBER VARCHAR(50), " +
						"RESOURCETYPE VARCHAR(100), " +
						"THREADNAME VARCHAR(255), " +
						"ERROR_MESSAGE TEXT, " +
						"COLLECTION_TIME BIGINT NOT NULL, " + 
						"PRIMARY KEY (ID, AGENTKEY, COLLECTION_TIME))";

				// The CREATE statement is bound as a parameter because it is stored as data in
				// SCHEMA_CREATION_QUERY.
				insertQuery = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES ('AM_AGENT_ERROR_LOG', ?, 'NO')");
				insertQuery.setString(1, createTableSQL);
				AMConnectionPool.executeUpdateStmt(insertQuery);
				AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmAgentErrorLog :: insertQuery : "+ insertQuery.toString());
				
				// The flag is written last. If an earlier insert fails, the exception skips this
				// line and the whole registration is retried on the next call, which may re-insert
				// the metadata row.
				DBUtil.insertIntoGlobalConfig("am.create.partition.AM_AGENT_ERROR_LOG", "true");
			} else {
				AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmAgentErrorLog :: Partition table creation skipped - already exists");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmAgentErrorLog :: Exception : "+e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(insertQuery);
		}
	}

	/**
	 * Will alter AM_SERVER_AGENT_REQUEST_DATA table to set CREATEDTIME as NOT NULL
	 */
	private static void alterServerAgentRequestDataTable() {
		ResultSet rs = null;
		try {
			// On databases that are neither PostgreSQL nor MSSQL no ALTER runs, but the flag is
			// still recorded.
			if (!DBUtil.hasGlobalConfigValue("am.alter.agent.requestdata.createdtime")) {
				if (DBQueryUtil.isPgsql()) {
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SERVER_AGENT_REQUEST_DATA ALTER COLUMN CREATEDTIME SET NOT NULL");
				} else if (DBQueryUtil.isMssql()) {
					AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SERVER_AGENT_REQUEST_DATA ALTER COLUMN CREATEDTIME BIGINT NOT NULL");
				}
				DBUtil.insertIntoGlobalConfig("am.alter.agent.requestdata.createdtime", "true");
				AMLog.debug("AMServicePackFixes17 :: alterServerAgentRequestDataTable :: Successfully altered AM_SERVER_AGENT_REQUEST_DATA table to set CREATEDTIME as NOT NULL");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: alterServerAgentRequestDataTable :: Exception occurred while altering CREATEDTIME column. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Registers the AM_SERVER_AGENT_REQUEST_DATA table for partitioning
	 * Table structure:
	 * - ID: Auto-generated sequential number
	 * - AGENTKEY
	 * - CREATEDTIME: Timestamp when record was created (epoch time)
	 * - DCTIME: Data collection time (epoch time)
	 * - STATUS: Processing status
	 */
	private void createTableWithPartitionForAmServerAgentRequestData() {
		PreparedStatement insertQuery = null;
		try {
			if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.create.partition.AM_SERVER_AGENT_REQUEST_DATA")) {
				AMConnectionPool.executeUpdateStmt(
						"INSERT INTO AM_TABLE_PARTITION_METADATA " +
						"(TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES " +
						"('AM_SERVER_AGENT_REQUEST_DATA', 'CREATEDTIME', 'DCTIME', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");
				
				// The ID column is generated differently per database: BIGSERIAL on PostgreSQL and
				// IDENTITY(1,1) on MSSQL.
				String createTableSQL = null;
				if (DBQueryUtil.isPgsql()) {
					createTableSQL = "CREATE TABLE AM_SERVER_AGENT_REQUEST_DATA (" +
							"ID BIGSERIAL, " +
							"AGENTKEY BIGINT, " +
							"CREATEDTIME BIGINT NOT NULL, " +
							"DCTIME BIGINT, " +
							"STATUS VARCHAR(1000), " +
							"REQUEST_PROCESSING_TIME INT, " +
							"DC_PROCESSING_TIME INT, " +
							"PROCESSING_TYPE VARCHAR(50), " +
							"DATA_SIZE_KB INT, " +
							"PRIMARY KEY (ID, AGENTKEY, CREATEDTIME))";
				} else if (DBQueryUtil.isMssql()) {
					createTableSQL = "CREATE TABLE AM_SERVER_AGENT_REQUEST_DATA (" +
							"ID BIGINT IDENTITY(1,1), " +
							"AGENTKEY BIGINT, " +
							"CREATEDTIME BIGINT NOT NULL, " +
							"DCTIME BIGINT, " +
							"STATUS VARCHAR(1000), " +
							"REQUEST_PROCESSING_TIME INT, " +
							"DC_PROCESSING_TIME INT, " +
							"PROCESSING_TYPE VARCHAR(50), " +
							"DATA_SIZE_KB INT, " +
							"PRIMARY KEY (ID, AGENTKEY, CREATEDTIME))";
				} else {
					// This return happens after the metadata row is already inserted and before
					// the flag is set. On any other database the metadata insert is repeated on
					// later calls.
					AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmServerAgentRequestData :: Unsupported database type");
					return;
				}
				
				insertQuery = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES ('AM_SERVER_AGENT_REQUEST_DATA', ?, 'NO')");
				insertQuery.setString(1, createTableSQL);
				AMConnectionPool.executeUpdateStmt(insertQuery);
				AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmServerAgentRequestData :: insertQuery : "+ insertQuery.toString());
				
				DBUtil.insertIntoGlobalConfig("am.create.partition.AM_SERVER_AGENT_REQUEST_DATA", "true");
			} else {
				AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmServerAgentRequestData :: Partition table creation skipped - already exists");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: createTableWithPartitionForAmServerAgentRequestData :: Exception : "+e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(insertQuery);
		}
	}

	/**
	 * Removes stray milestone records from AM_MILESTONES table where RESOURCEID doesn't exist in AM_MANAGEDOBJECT,
	 * keeping the records of the distributed start resource id
	 */
	public static void removeStrayMilestones() {
		AMLog.debug("AMServicePackFixes17 :: removeStrayMilestones => called");
		
		PreparedStatement ps  	   	  = null;

		try {
			
			// A fresh install has no stray rows, so only the flag is recorded and the later runs
			// are skipped.
			if(NmsUtil.isFreshStart()) {
				//Doesn't need to delete the stray records
				DBUtil.insertIntoGlobalConfig("am.milestone.remove.stray.milestones", "true");
				return;
			}
			//Check if the global config flag is already set	
			if (DBUtil.getGlobalConfigValueAsBooleanFromDB("am.milestone.remove.stray.milestones")) {
				//Flag is already set, no need to process again
				return;
			}
			
			Long defaultResourceId = AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId());

					// Rows belonging to the distributed start resource id are kept even though
					// that id has no AM_MANAGEDOBJECT row. If the parsed id is null, setLong fails
					// when unboxing and the exception path leaves the flag unset.
					ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_MILESTONES WHERE RESOURCEID NOT IN (SELECT RESOURCEID FROM AM_MANAGEDOBJECT) AND RESOURCEID <> ?");
					ps.setLong(1, defaultResourceId);
					int deletedRows = ps.executeUpdate();
					
					AMLog.debug("AMServicePackFixes17 :: removeStrayMilestones => Deleted " + deletedRows + " stray milestone records from AM_MILESTONES table");
					
					//Set the global config flag to indicate that milestones cleanup has been completed
					DBUtil.insertIntoGlobalConfig("am.milestone.remove.stray.milestones", "true");

		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: removeStrayMilestones => Exception occurred while removing stray milestones: " + e.getMessage());
			e.printStackTrace();
		} finally {

			AMConnectionPool.closePreparedStatement(ps);	
		}
	}
	
	public static void syncMilestoneTableinAAM() {
		ResultSet rs = null;
		try {
			
			if(DBUtil.getGlobalConfigValueAsBooleanFromDB("am.milestone.table.admin.sync")) {
				return;
			}
			
			// On servers that are not the admin server nothing is done and the flag is never set,
			// so this check repeats on every call.
			if(EnterpriseUtil.isAdminServer()) {
				// On MSSQL the admin server drops and recreates am_milestones, which discards
				// every existing row. This only happens on the first run before the flag is set.
				if(DBQueryUtil.isMssql()) {
					
					List<String> queriesList = new ArrayList<String>();
					queriesList.add("drop table am_milestones");
					queriesList.add("create table am_milestones( \"MILESTONEID\" BIGINT NOT NULL, \"RESOURCEID\" BIGINT NOT NULL, \"MARKERTIME\" BIGINT NOT NULL, \"LABEL\" VARCHAR(512), \"MESSAGE\" VARCHAR(512), PRIMARY KEY(MILESTONEID), UNIQUE (RESOURCEID,MARKERTIME))");
					AMBatchStmtExecutor.executeBatch(queriesList);
					AMLog.debug("AMServicePackFixes17 :: syncMilestoneTableinAAM => executeBatch called");
				}
				
				
				// The query already returns MAX(id)+1, and the increment below adds one more. For
				// example, a max of 7 gives an inserted id of 9. An empty table yields 2.
				rs = AMConnectionPool.executeQueryStmt("SELECT COALESCE(MAX(id), 0) + 1 AS ID FROM AM_SYNC_TABLE_DETAILS");
				if (rs.next()) {
				    Long syncTablemaxId  = rs.getLong("ID");
				    syncTablemaxId++;
					// Registers AM_MILESTONES for sync keyed on MILESTONEID. The values are
					// positional, so they must match the column order of AM_SYNC_TABLE_DETAILS.
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS VALUES('" + syncTablemaxId.toString() + "' , '-1', '', 'AM_MILESTONES', 'STATICTABLE', 'MILESTONEID', 'MILESTONEID', 'QUICKSYNC', '', 100, 0)");
					
				}
				
				DBUtil.insertIntoGlobalConfig("am.milestone.table.admin.sync", "true");
			
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Normalises windows server types stored in the advanced reports params
	 * through AdvancedReportsUtil, once per installation.
	 */
	private void normaliseWindowsServerTypeInReportParams() {
		try {
			// On a fresh install there are no old report params to normalise, so the step is only
			// marked as done.
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("am.advancedreports.windowstype.normalised", "true");
				AMLog.debug("AMServicePackFixes17 :: normaliseWindowsServerTypeInReportParams :: Marked as updated for fresh installation");
			} else if (!DBUtil.hasGlobalConfigValue("am.advancedreports.windowstype.normalised")) {
				AdvancedReportsUtil repUtil = new AdvancedReportsUtil();
				// The normalisation runs at most once, because the flag follows it and is checked
				// before the next attempt.
				repUtil.updateAdvancedReportsParamsForWindowsDeduplication();
				DBUtil.insertIntoGlobalConfig("am.advancedreports.windowstype.normalised", "true");
				AMLog.debug("AMServicePackFixes17 :: normaliseWindowsServerTypeInReportParams :: Updated generalised windows server types in am_advancedreports_params");
			} else {
				AMLog.debug("AMServicePackFixes17 :: normaliseWindowsServerTypeInReportParams :: Already updated, skipping");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: generaliseWindowsServerTypeInReportParams :: Exception while updating server types: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Alters the ID column of AM_SCRIPTHOSTDETAILS (and the related HOSTID column in AM_SCRIPTHOST_MAPPER)
	 * to BIGINT. On servers other than the admin server, the host ids are then offset by the probe id.
	 */
	private void alterScriptHostDetailsIDColumn() {
		if (!DBUtil.hasGlobalConfigValue("am.scripthostdetails.id.column.altered")) {
			try {
				if(NmsUtil.isFreshStart()) {
					DBUtil.insertIntoGlobalConfig("am.scripthostdetails.id.column.altered", "true");
				} else {
					// The ID type is widened before any offsetting, so the shifted values are not
					// confined to the old column type. On a fresh start this parse is never
					// reached.
					long probeID = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) / 1000;
					if(DBQueryUtil.isMssql()) {
						// On both databases the primary key is dropped before the column type
						// changes and re-added afterwards. The ALTER COLUMN runs while the key is
						// absent.
						DBQueryUtil.dropPrimayKeyConstraint("AM_SCRIPTHOSTDETAILS");
						AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SCRIPTHOSTDETAILS ALTER COLUMN ID BIGINT NOT NULL");
						DBQueryUtil.addPrimaryKeyConstraint("AM_SCRIPTHOSTDETAILS", "ID");
						AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SCRIPTHOST_MAPPER ALTER COLUMN HOSTID BIGINT NOT NULL");
					}
					else if(DBQueryUtil.isPgsql()) {
						DBQueryUtil.dropPrimayKeyConstraint("AM_SCRIPTHOSTDETAILS");
						AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SCRIPTHOSTDETAILS ALTER COLUMN ID SET DATA TYPE BIGINT, ALTER COLUMN ID SET NOT NULL");
						DBQueryUtil.addPrimaryKeyConstraint("AM_SCRIPTHOSTDETAILS", "ID");
						AMConnectionPool.executeUpdateStmt("ALTER TABLE AM_SCRIPTHOST_MAPPER ALTER COLUMN HOSTID TYPE BIGINT, ALTER COLUMN HOSTID SET NOT NULL");
					}
					if(!EnterpriseUtil.isAdminServer()) {
						// Host IDs are offset by the probe id so rows from different servers do
						// not collide. probeID is the distributed start resource id divided by
						// 1000; for example, 3000000 gives 3000. There is no WHERE guard here,
						// unlike the mapper updates below. Running this twice would shift the IDs
						// again, so the global config flag must only be set after this block.
						AMConnectionPool.executeUpdateStmt("UPDATE AM_SCRIPTHOSTDETAILS SET ID = ID + "+probeID);
						// Only HOSTIDs under 100000 are shifted, on the assumption that smaller
						// values are still un-offset host ids. Values already at or above that
						// bound are left alone.
						AMConnectionPool.executeUpdateStmt("UPDATE AM_CAM_WMI_EXT_INFO SET HOSTID = HOSTID + " + probeID + " WHERE HOSTID < 100000");
						AMConnectionPool.executeUpdateStmt("UPDATE AM_SCRIPTHOST_MAPPER SET HOSTID = HOSTID + " + probeID + " WHERE HOSTID < 100000");
						AMConnectionPool.executeUpdateStmt("UPDATE AM_ACTIONHOST_MAPPER SET HOSTID = HOSTID + " + probeID + " WHERE HOSTID < 100000");
						// CONFIGTYPE 15 limits the shift to user mappings whose CONFIGID refers to
						// a script host, so it stays consistent with the new AM_SCRIPTHOSTDETAILS
						// IDs.
						AMConnectionPool.executeUpdateStmt("UPDATE AM_CONFIGTOUSER_MAPPING SET CONFIGID = CONFIGID + " + probeID + " WHERE CONFIGID < 100000 AND CONFIGTYPE=15");
					}
					DBUtil.insertIntoGlobalConfig("am.scripthostdetails.id.column.altered", "true");
					AMLog.debug("AMServicePackFixes17 :: alterScriptHostDetailsIDColumn() - AM_SCRIPTHOSTDETAILS : ID column altered to BIGINT");
				}
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes17 :: alterScriptHostDetailsIDColumn() :: Exception : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Changes the size of the displayname column of AM_ScriptArgs to 515.
	 */
	private void updateScriptArgsDisplayNameSize() {
		try {
			if (NmsUtil.isFreshStart()) {
				// Fresh installs are assumed to already have the 515 column size, so only the flag
				// is recorded.
				DBUtil.insertOrUpdateGlobalConfigValue("am.framework.scriptargs.displayname.size.update", "true");
			} else if (!DBUtil.hasGlobalConfigValue("am.framework.scriptargs.displayname.size.update")) {
				String updateColumnQuery = DBQueryUtil.getAlterColumnQuery("AM_ScriptArgs", "displayname", "VARCHAR(515)");
				AMConnectionPool.executeUpdateStmt(updateColumnQuery);
				AMLog.debug("AMServicePackFixes17 :: updateScriptArgsDisplayNameSize The alter query to update the displayname column size to 515 was executed successfully.");
				DBUtil.insertIntoGlobalConfig("am.framework.scriptargs.displayname.size.update", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: updateScriptArgsDisplayNameSize() :: Exception while updating schema :: " + e.getMessage());
			e.printStackTrace();
		}
	}	
	/**
	 * Adds USERNAME, USERID, DESCRIPTION, and HOSTADDRESS columns to AM_QPM_DETAILS table
	 * for auditing user actions.
	 */
	private void addUserAuditColumnsForQPMDetailsTable() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.qpm.user.audit.columns.added", "true");
			} else if (!DBUtil.hasGlobalConfigValue("am.qpm.user.audit.columns.added")) {
				// The NOT NULL columns get defaults so that existing AM_QPM_DETAILS rows remain
				// valid when the columns are added.
				DBUtil.addColumn("AM_QPM_DETAILS", "USERNAME", "VARCHAR", "50", "NOT NULL DEFAULT ''", true);
				DBUtil.addColumn("AM_QPM_DETAILS", "USERID", "INTEGER", null, "NOT NULL DEFAULT 0", true);
				DBUtil.addColumn("AM_QPM_DETAILS", "DESCRIPTION", "VARCHAR", "5000", "NOT NULL DEFAULT ''", true);
				DBUtil.addColumn("AM_QPM_DETAILS", "HOSTADDRESS", "VARCHAR", "50", "NOT NULL DEFAULT ''", true);
				DBUtil.insertIntoGlobalConfig("am.qpm.user.audit.columns.added", "true");
			}	
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: addUserAuditColumnsForQPMDetailsTable :: Exception in adding USERNAME and USERID columns in the AM_QPM_DETAILS table : " + e.getMessage());
		}
	}

	/**
	 * Creates the default views, owned by the system owner, for:
	 * - ALARMS_VIEW
	 * - CONFIGURED_TRAPS
	 * - UNSOLICITED_TRAPS
	 * - JMX_NOTIFICATIONS
	 * - DIAGNOSTIC_ALERTS
	 */
	private void insertDefaultAlarmView() {
		try {
			// Skip if the global config key already exists
			if (!DBUtil.hasGlobalConfigValue("am.default.alarm.views.inserted")) {
				String[] viewTypes = {
					"ALARMS_VIEW",
					"CONFIGURED_TRAPS",
					"UNSOLICITED_TRAPS",
					"JMX_NOTIFICATIONS",
					"DIAGNOSTIC_ALERTS"
				};

				List<ViewMetaDTO> defaultViews = ViewsConstants.getDefaultViewsByTypes(viewTypes);
			
				List<ViewConfigDTO> viewConfigs = new ArrayList<>();
				
				for (ViewMetaDTO viewMeta : defaultViews) {
					ViewConfigDTO viewConfig = new ViewConfigDTO();
					viewConfig.setViewMeta(viewMeta);
					viewConfigs.add(viewConfig);
				}
				
				ViewsService viewsService = new ViewsService();
				// The views are created under ViewsConstants.SYSTEM_OWNER_ID. createViews may
				// return fewer views than it was given.
				List<ViewConfigDTO> createdViews = viewsService.createViews(viewConfigs, ViewsConstants.SYSTEM_OWNER_ID);
				
				int totalViews = defaultViews.size();
				int createdCount = createdViews.size();
				AMLog.info("AMServicePackFixes17 :: insertDefaultAlarmView() :: Successfully created " + createdCount + " out of " + totalViews + " default views");
				
				// Only set the global config key to true if all views were created successfully
				if (createdCount == totalViews) {
					DBUtil.insertIntoGlobalConfig("am.default.alarm.views.inserted", "true");
					AMLog.info("AMServicePackFixes17 :: insertDefaultAlarmView() :: All default views created successfully. Global config key set to true.");
				} else {
					AMLog.info("AMServicePackFixes17 :: insertDefaultAlarmView() :: Not all default views were created successfully (" + createdCount + "/" + totalViews + "). Global config key NOT set. Will retry in next startup.");
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertDefaultAlarmView() :: Error creating default alarm views: " + e.getMessage(), e);
			e.printStackTrace();
		}
	}
    
}
