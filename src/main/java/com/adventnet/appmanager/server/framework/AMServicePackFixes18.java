package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import java.util.ArrayList;

/*
 * Applies a batch of service pack fixes in order.
 */
public class AMServicePackFixes18 {
    /**
     * These log type and default profile name constants are not read by any method in this class
     * body.
     */
    private static final String WINDOWS_EVENTLOG_LOGTYPE = "windowseventlog";
    private static final String SYSLOG_LOGTYPE = "syslog";
    private static final String DEFAULT_WINDOWS_EVENTLOG_PROFILE_NAME = "Default Windows Event Log";
    private static final String DEFAULT_SYSLOG_PROFILE_NAME = "Default Syslog";

    /**
     * Each fix runs in the order listed. Fixes that alter a table's columns come before fixes that
     * sync or fill data in that table. For example,
     * addColumnsForMySQLReplicationAndGroupReplMemberInfo comes before syncMySqlReplicationTables,
     * and syncMSSQLFailedLoginAndDeadlockTables comes before its default polling insert. Keep that
     * ordering when adding or moving a fix.
     */
    public void fixIssues() {
        insertFileMonitorAllowDebugInfoOption();
        insertDefaultForecastAlert();
        processEWSMigration();
        alterPushNotificationTable();
        createPartitionTableForActionsExecutionAudit();
        createPartitionTableForSIEMActionExecutionAudit();
        createPartitionTableForCustomIntegrationActionExecutionAudit();
        addGCKeyforWeblogicServer();
        insertDefaultAlarmSummaryReports();
        backfillAPIKeyTimestamp();
        addColumnForRDB_OrgCategorySupport();
        addNTPSourceNamesColumn();
        casSSORemove();
        createPartitionTableForDebugResponse();
        addSuppressAndStaticColumns();
        addBaselinePercentileColumn();
        synchMYSQLDBUsersTables();
        insertQueryToolReadUserScope();
        addColumnsInExistingTableForApplogNotification();
        addTargetScopeColumnToApplogProfile();
        initApplogUsageNotificationScheduler();
        addTryNowUsageColumnToApplogTables();
        createDefaultOsLogProfiles();
        addCreationTimeColumnInExistingAgentTable();
        addCreationTimeColumnInExistingSubAgentTable();
        addFSOPackageUploadAuditOperation();
        addFSORegistrationScriptAuditOperation();
        mssqlLogShippingSecondaryMOSupport();
        addMissingEntriesToSyncTable();
        updateProcessMODisplayNameInCentral();
        updateOracleScheduledJobsMigrationKeys();
        updateRUMRawTables();
        updateOracleDbmsJobStraySkipConfig();
        addErrptSynchedAttributes();
        addColumnForCREDENTIALMANAGER();
        updateWebGroupData();
        addColumnsForMySQLReplicationAndGroupReplMemberInfo();
        syncMySqlReplicationTables();
        updateShowTableLevelBackupAttributesGlobalConfigKey();
        addValidateServerCertificateColumn();
        fixMSSQLMonitorAuthTypeMigrationForSlashPattern();
        updateActionAuditSchema();
        createPartitionTableForEmailAudit();
        addNewOCIFunctionChildMonitorsToServices();
        addNewOCIM1ChildMonitorsToServices();
        updatePKForHDSetting();
        insertDebugInfoEncodeHtmlResponseKey();
        syncMSSQLFailedLoginAndDeadlockTables();
        addColumnsForMSSQLFailedLoginAndDeadlock();
        addMSSQLFailedLoginAndDeadlockDefaultPolling();
        addScrollEnabledColumnToNocView();
        deleteDemoQueriesForAIInsight();
        insertMSSQLDriverOptionVisibilityKey();
        migrateWhiteThemeUsersToGrey();
        insertDefaultThemeKey();

        // These GlobalConfig marker keys belong to migrations from earlier service packs and are
        // deleted together in one bulk call. Adding a key here removes its marker on every
        // upgrade. Any migration still guarded by that key would then run again, so list only keys
        // whose guarded code no longer checks them.
        ArrayList<String> keysToRemove = new ArrayList<>();
        keysToRemove.add("am.windowsazure.stray.attributeids.removal");
        keysToRemove.add("am.vmware.horizon.v8.columnupdate.version");
        keysToRemove.add("am.schedulereport.sslenabled");
        keysToRemove.add("am.tfa.value.updated");
        keysToRemove.add("am.mypage.dashboard.association");
        keysToRemove.add("am.rum.additional.column.added");
        keysToRemove.add("am.rum.transactiontime.column.added");
        keysToRemove.add("am.rum.username.column.added");
        keysToRemove.add("am.ErrorLogDetails.occurrencecount.column.added");
        keysToRemove.add("am.oauth.scope.column.added");
        keysToRemove.add("am.apache.server.add.columns");
        keysToRemove.add("am.userpassword.algorithm.column.added");
        keysToRemove.add("am.audit.regenerate.api.updated");
        keysToRemove.add("am.StartupLogDetails.module.column.added");
        keysToRemove.add("migratePollFreqForMysql");
        keysToRemove.add("am.downtimescheduler.maintenance.datacollection");
        keysToRemove.add("remoteScriptStrayEntriesInPCM");
        keysToRemove.add("update.iis.dcstarted.value");
        keysToRemove.add("update.sapccms.dcstarted.value");
        keysToRemove.add("am.mssql.add.overallstatus.column");
        keysToRemove.add("am.lama.columns.updated");
        keysToRemove.add("am.actions.module.enable.column.added");
        keysToRemove.add("am.sms.action.appendmessage.column.added");
        keysToRemove.add("am.smsgateway.donot.append.defaultmessage");
        keysToRemove.add("am.host.aix.net.inf.adap.diskio.column.added");
        keysToRemove.add("am.script.host.additional.column.added");
        keysToRemove.add("am.dbbackup.failure.alert.schema.change");
        keysToRemove.add("update.saphana.disktable.primary.col");
        keysToRemove.add("am.pg.migrationtable.drop.old");
        keysToRemove.add("am.prometheus.sa.token.auth.support.added");
        keysToRemove.add("am.prometheus.endpoint.column.added");
        keysToRemove.add("am.server.linux.aix.avgloadcolumn.added");
        keysToRemove.add("am.serversettings.table.altered");
        keysToRemove.add("DCStartedValueUpdated");
        keysToRemove.add("am.addm.discovereddevicesinfo.modtimecol.added");
        keysToRemove.add("am.server.process.dispname.column.added");
        keysToRemove.add("am.url.columns.updated.v12710");
        keysToRemove.add("am.saphana.migration.rcaadded");
        keysToRemove.add("am.predefinedtemplatetables.resourceTypeModified");
        keysToRemove.add("am.as400.jobs.uptime.col.added");
        keysToRemove.add("is.reporttable.indexed");
        keysToRemove.add("is.alertevent.indexed");
        keysToRemove.add("am.host.netinter.col.type.changed.10310");
        keysToRemove.add("am_v1trapconfig.specifictype.modify.column");
        keysToRemove.add("it360.rebrandinfo.add.column");
        keysToRemove.add("esx.uuid.Migrated");
        keysToRemove.add("am.db.delete.empty.attriutes");
        keysToRemove.add("am.managedobjects.attribute.col.update");
        keysToRemove.add("am.host.config.info.table.drop.done");
        keysToRemove.add("JBOSSMIGRATION");
        keysToRemove.add("AMTABLEROWS_STRAYENTRIES_REMOVAL");
        keysToRemove.add("DC.Components.Migration");
        keysToRemove.add("am.was.delete.webapp.mo");
        keysToRemove.add("oracle.tomcat.type.changed.In.credetnailmanager");
        keysToRemove.add("am.schedulereports.customfields.cols.added");
        keysToRemove.add("WEBSPHEREMIGRATION");
        keysToRemove.add("am.delete.strayattrextentriesforcam");
        keysToRemove.add("TOMCATMIGRATION");
        keysToRemove.add("am.credential.manager.auto.incr.removed");
        keysToRemove.add("RBMMigration");
        keysToRemove.add("am.jdk8.metaspace.supported");
        keysToRemove.add("WINCLUSTER.DISKID.DT_ALTERED");
        keysToRemove.add("am.was.update.child.resourcename");
        keysToRemove.add("ConfMonitorAttDependencyDone");
        keysToRemove.add("conf.monitor.support.for.oracleprocess.done");
        keysToRemove.add("am.sla.columns.updated.v13540");
        keysToRemove.add("am.url.columns.updated.v13200");
        keysToRemove.add("am.eventlogs.columns.updated");
        keysToRemove.add("am.vcenter.sslversion.updated");
        keysToRemove.add("am.sdp.lastclearedtime.column.added");
        keysToRemove.add("am.oracle.backupjobs.preconf.deleted.v13500");
        keysToRemove.add("am.rbm.scripts.encrypt.GDPR");
        keysToRemove.add("am.privacy.ispii.migration.handled");
        keysToRemove.add("am.add.rcamapping.existing.websphere.monitorhealth");
        keysToRemove.add("am.unwanted.rca.mappings.removed.v13500");
        keysToRemove.add("am.updateColumn.AM_ATTRIBUTES_EXT.queries");
        keysToRemove.add("am.ammanagedobject.table.updateresourcenamecolumn");
        keysToRemove.add("am.aws.accounttype");
        keysToRemove.add("am.azureservices.updated");
        keysToRemove.add("am.biztalkVersion.updated");
        keysToRemove.add("am.credential.manager.mssql.encryption.updated");
        keysToRemove.add("am.windows.default.attr.13400");
        keysToRemove.add("isQuotesEscapedInFileContent");
        keysToRemove.add("am.rbm.script.update.13840");
        keysToRemove.add("am.aws.rds.instanceid");
        keysToRemove.add("am.was.credentiallists.updated");
        keysToRemove.add("clearAfterBHforThreshold");
        keysToRemove.add("sap.workprocess.column.added");
        keysToRemove.add("am.sdpod.column.size.change");
        keysToRemove.add("isCAMScreenNameAltered");
        keysToRemove.add("am.inprodad.country.varcharToText");
        keysToRemove.add("WIDGET_DISPLAYNAME_LANGUAGE_SUPPORT");
        keysToRemove.add("isArchivedMappingStrayDeleted");
        keysToRemove.add("am.url.columns.updated.v13700");
        keysToRemove.add("apm.credentialmanager.encrypt.migrated");
        keysToRemove.add("am.smsgateway.table.altered");
        keysToRemove.add("am.mssql.ssl.option.migrated");
        keysToRemove.add("mysql.replication.data.migrated");
        keysToRemove.add("am.sybase.perf.polling.migrated");
        keysToRemove.add("am.server.ping.retry");
        keysToRemove.add("am.addon.version.updated");
        keysToRemove.add("am.aws.elb.service.updated");
        keysToRemove.add("am.aws.newchild.service.updated");
        keysToRemove.add("am.aws.sqs.service.updated");
        keysToRemove.add("am.audit.datatype.updated");
        keysToRemove.add("am.directory.enhancement.migrated");
        keysToRemove.add("isFileMonitorDataMigrated");
        keysToRemove.add("am.hyperv.host.args.migrated");
        keysToRemove.add("Icon_updation_for_servers");
        keysToRemove.add("Icon_updation_for_webmonitors");
        keysToRemove.add("am.ibm.mq.update.timezone");
        keysToRemove.add("mssql.update.odc.components");
        keysToRemove.add("am.mssql.drivertype.upgraded");
        keysToRemove.add("am.oracle.timeout.values.migrated");
        keysToRemove.add("am.sap.filters.insertion");
        keysToRemove.add("am.collectData.removeOn.confmonitorInsertion");
        keysToRemove.add("am.querymonitor.execution.table");
        keysToRemove.add("am.sap.credentialmapper.column");
        keysToRemove.add("am.dbtool.fileupload.keyinui.update");
        keysToRemove.add("am.mailsettings.oauth.columns");
        keysToRemove.add("am.weblogic.cluster.resourceType.update");
        keysToRemove.add("am.weblogic.args.insert");
        keysToRemove.add("am.cp.report.schema.changed");
        keysToRemove.add("apm.slackaction.column.executiontype.added");
        keysToRemove.add("am.smtgateway.individualapicall.column.added");
        keysToRemove.add("am.rbm.browser.column.added.v14820");
        keysToRemove.add("am.admin.usermgmt.domain.store.ad.user.password");
        keysToRemove.add("am.amazon.fetch.inventory");
        keysToRemove.add("am.scriptmon.error.severity.added");
        keysToRemove.add("am.update.cloud.monitors.icons.15000");
        keysToRemove.add("am.oracle.conf.migratedtables.removed");
        keysToRemove.add("am.linux.cronjob.apikey.tag.added");
        keysToRemove.add("am.plugin.monitors.dotnet.missing");
        keysToRemove.add("am.mssql.srq.objectname.column.added");
        keysToRemove.add("am.mssql.logshipping.secondaryserver.column.added");
        keysToRemove.add("am.vmware.datastore.migration.key");
        keysToRemove.add("am.iis.preconf.tables.removed.15110");
        keysToRemove.add("am.script.monitor.host.dependency.updated");
        keysToRemove.add("selfMonitoring.15170.update.key");
        keysToRemove.add("am.mypage.publishkey.columns.added.v15150");
        keysToRemove.add("am.amazon.update.stop.discovery");
        keysToRemove.add("am.mssql.session.blockedsessioncount.column.added");
        keysToRemove.add("am.mssql.session.truncateTable");
        keysToRemove.add("am.ms365.sfb.unmanage.monitors");
        keysToRemove.add("am.aws.update.amazonservices.eks");
        keysToRemove.add("am.azure.update.azureservices.aks");
        keysToRemove.add("am.amazon.update.gov.cloud.regions");
        keysToRemove.add("am.email.action.name.encode");
        keysToRemove.add("am.xen.resourcepool.deletion");
        keysToRemove.add("am.dbq.rowcount.update");
        keysToRemove.add("AM_IntegratedProducts_HOST_column_size_change");
        keysToRemove.add("am.alter.password.history.column");
        keysToRemove.add("am.alter.user.password.column");
        keysToRemove.add("am.usermgmt.account.lockout.timeout.updated");
        keysToRemove.add("am.siebel.enterprise.update.modeofmonitoring");
        keysToRemove.add("am.sdp.cmdb.drop.old.relationshiptable");
        keysToRemove.add("am.mssql.tables.columnandprimarykey.updated");
        keysToRemove.add("am.azure.vm.update.use.public.ip");
        keysToRemove.add("am.update.audit.azure.delete.action.type");
        keysToRemove.add("am.was.rcamapper.entry.jdbc.thread");
        keysToRemove.add("servicepack8400.installtime");
        keysToRemove.add("servicepack9000.installtime");
        keysToRemove.add("servicepack9100.installtime");
        keysToRemove.add("servicepack8.installtime");
        keysToRemove.add("servicepack8600.installtime");
        keysToRemove.add("allowOPRTelnet");
        keysToRemove.add("is.rebranddata.persisted");
        keysToRemove.add("am.search360.migration.10400");
        keysToRemove.add("am.emailalertdateformat");
        keysToRemove.add("mailserver.migrated");
        keysToRemove.add("servicepack10700.installtime");
        keysToRemove.add("exchangerolessupport");
        keysToRemove.add("am.opmanager.addon");
        keysToRemove.add("maverick.1.7.56.upgraded");
        keysToRemove.add("DATAFILE_COLLECTION_HOURLY");
        keysToRemove.add("VLF_COLLECTION_DAILY");
        keysToRemove.add("sqlJobsMonHistoryStatus");
        keysToRemove.add("sqlReplMonHistoryStatus");
        keysToRemove.add("sqlReplMonStatus");
        keysToRemove.add("am.handled.old.views");
        keysToRemove.add("am.azure.vm.update.agent.type");
        keysToRemove.add("am.azure.servicebus.update.resourcegroup");
        keysToRemove.add("am.ee.kubernetesthresholds.delete");
        keysToRemove.add("am.azure.replace.all.supported.services");
        keysToRemove.add("am.azure.update.app.service.and.functions");
        keysToRemove.add("am.amazon.name.filter.updated");
        keysToRemove.add("am.amazon.name.filter.services");
        keysToRemove.add("allowOperatorCreateUnmaskedSIF");

        // A failed bulk delete is only logged. The fixes that follow still run, and the keys are
        // attempted again on the next run of fixIssues.
        try {
            DBUtil.deleteGlobalConfigValues(keysToRemove);
            AMLog.debug("AMServicePackFixes18 :: fixIssues() :: Removed " + keysToRemove.size() + " GC keys in bulk");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: fixIssues() :: Failed to remove GC keys in bulk. Exception: " + e.getMessage());
        }

        // This second batch runs after the key cleanup. A fix here that writes one of the keys
        // listed above is therefore not undone by the bulk delete in the same run.
        migrateReportBookFilesToDB();
        migrateOpenAIToGenAIFramework();
        removeAnthropicTemperatureKey();
        addCustomerIdColumnToAMCmdbCI();
        updatePKForCMDBFields();
        createTPICustomFieldsTable();
        addCITemplateGetStatusColumns();
        addCITColumnsToTicketActionExecution();
        updatePartitionSchemaForTicketActionExecution();
        insertCITWrapperInternalData();
        addFontSizeColumnToMetricWidgetBuilderConfig();
        addGCKeyForOracleRACNodesNormalizeHostname();
        insertAllowDAdminAddJMXMonitorsKey();
        addFSODownloadstatuscolumn();
        handleExemptMGs();
        createCapacityPlanningWidgetTablesForPPM();
        windowsDcErrorHandlingKey();
        updateNullValuesInHostInfoForAgent();
        addColumnInRUMTables();
        widenOracleMonitorColumnLengths();
        deleteSecondaryMOsInCentralForDefaultMonitors();
        deleteSecondaryMOInvalidDisks();
        insertMapsTabDefaultVisibility();
        appendMapsTabForUpgradedUsers();
        insertADDMMapWidgetToDefaultDashboard();
        dropParqueryColumnFromMSSQLTables();
        updateMSSQLPerformanceTablesRetention();
        createPartitionForMSSQLPerformanceTables();
        syncMSSQLPerformanceTablesRetentionFromConfig();
        normalizeAlertActionMapperTimeUnit();
        deleteOrphanLogRuleMASSyncTasks();
        addSyncRetryAndTimeoutColumnsForMasServer();
        removeEnterprisePasswords();
        insertGCKeyForWildCardSSLCertificateSupport();
        addMobileAPMScreenPerformanceColumns();
        migrateCentralServerChildMOIds();
        removeReportAdminUserSessions();
        createPartitionForMSSQLActiveLongRunningQueriesTable();
        // This call and the next have no try/catch of their own here. An exception from either one
        // leaves fixIssues instead of being logged, as happens with the bulk key delete.
        new com.me.apm.mcp.util.MCPComponentAdder().addMCPComponent();
        com.adventnet.appmanager.server.archiver.DailyArchivalBackfillUtil.populateBackfillTable();
    }

    /**
     * Removes stored passwords for enterprise entities.
     * Sets PASSWORD and SALT to null in AM_UserPasswordTable for systemadmin_enterprise,
     * and sets PASSWORD to null in AM_MAS_SERVER.
     * Guarded by a GlobalConfig key so it runs only once.
     */
    private void removeEnterprisePasswords() {
        // The key name acts as the run-once marker. Renaming it would make the clearing run again
        // on every installation that already recorded the old name.
        String migrationKey = "am.enterprise.stored.passwords.removed";
        try {
            // On a fresh install there is no earlier data to migrate, so only the marker key is
            // written. This also stops the update from running on a later upgrade.
            boolean isFreshStart = com.adventnet.nms.util.NmsUtil.isFreshStart();
            if (isFreshStart) {
                // Fresh install: just mark as done
                com.adventnet.appmanager.util.DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            } else if (!com.adventnet.appmanager.util.DBUtil.hasGlobalConfigValue(migrationKey)) {
                // On an upgrade, the stored credentials are cleared once. The PASSWORD and SALT
                // columns are cleared together for the one named user, so no row is left holding a
                // salt without a password or the reverse.
                com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(
                    "UPDATE AM_UserPasswordTable SET PASSWORD=NULL, SALT=NULL WHERE USERNAME='systemadmin_enterprise'"
                );
                // This statement has no WHERE clause, so it clears PASSWORD on every row of
                // AM_MAS_SERVER, not only the enterprise ones.
                com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt("UPDATE AM_MAS_SERVER SET PASSWORD=NULL");
                // The key is recorded only after both updates complete. If either update throws,
                // the key stays absent and both updates run again on the next start. Re-running is
                // harmless because setting a column to NULL a second time changes nothing.
                com.adventnet.appmanager.util.DBUtil.insertIntoGlobalConfig(migrationKey, "true");
                com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes18 :: removeEnterprisePasswords() :: Removed stored enterprise passwords");
            }
        } catch (Exception e) {
            com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes18 :: removeEnterprisePasswords() :: Exception while removing stored enterprise passwords: " + e.getMessage(), e);
        }
    }

    /**
     * This inserts the WebLogic hostname verifier flag as "false" only when the key is absent, so
     * a value an administrator has already set is never overwritten. There is no fresh-start
     * branch, so new installs get the same default.
     */
    private void insertGCKeyForWildCardSSLCertificateSupport() {
        String key = "am.weblogic.ssl.hostnameVerifier.enabled";
        // The existence check sits outside the try block, so an exception from
        // hasGlobalConfigValue propagates to fixIssues and is not logged here.
        if(!DBUtil.hasGlobalConfigValue(key)){
            try {
                DBUtil.insertIntoGlobalConfig(key, "false");
            } catch (Exception e) {
                AMLog.debug("AMServicePackFixes18 :: insertGCKeyForWildCardSSLCertificateSupport() :: Exception while inserting ssl certificate key for Weblogic-Server : "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * This runs once, guarded by its own GlobalConfig key, in the same way as
     * removeEnterprisePasswords. Stored TIMEUNIT values are brought to upper case so that code
     * comparing them exactly sees only HOURS or MINUTES.
     */
    private void normalizeAlertActionMapperTimeUnit() {
        String migrationKey = "am.alertactionmapper.timeunit.normalized";
        try {
            boolean isFreshStart = com.adventnet.nms.util.NmsUtil.isFreshStart();
            // A fresh install only records the key. A new database is assumed to hold no
            // mixed-case TIMEUNIT rows.
            if (isFreshStart) {
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            } else if (!DBUtil.hasGlobalConfigValue(migrationKey)) {
                // UPPER makes the match case-insensitive, so 'hours', 'Hours' and 'HOURS' all end
                // up as 'HOURS'. A value such as 'DAYS' matches neither statement and is left as
                // stored.
                com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(
                    "UPDATE AM_ALERTACTIONMAPPER SET TIMEUNIT='HOURS' WHERE UPPER(TIMEUNIT) IN ('HOURS')"
                );
                com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(
                    "UPDATE AM_ALERTACTIONMAPPER SET TIMEUNIT='MINUTES' WHERE UPPER(TIMEUNIT) IN ('MINUTES')"
                );
                // The key is written only after both updates succeed. If the first update throws,
                // the catch below skips this line, so the whole migration is retried on the next
                // run.
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
                // Rows already holding the exact spelling are matched again and rewritten to the
                // same value, which is harmless and keeps the statement idempotent.
                com.adventnet.appmanager.logging.AMLog.info("AMServicePackFixes18 :: normalizeAlertActionMapperTimeUnit() :: TIMEUNIT values normalized to uppercase in AM_ALERTACTIONMAPPER");
            }
        } catch (Exception e) {
            com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes18 :: normalizeAlertActionMapperTimeUnit() :: Exception while normalizing TIMEUNIT values :: "+e.getMessage());
            e.printStackTrace();
        }
    }

}
