/*
 * Applies one batch of upgrade-time database and configuration changes. fixIssues calls each step
 * in a set order, bulk-deletes a list of stale global config keys, then calls a second group of
 * steps. Most steps share one pattern: look up a marker key in the global config table and return
 * if it is there; on a fresh install write only the marker; otherwise change schema or data and
 * write the marker after the change succeeds, so a failed step repeats on the next startup. Most
 * steps catch and log their own exceptions, so a failure usually stops only that step. Several
 * steps do not create tables but register them for partitioning by adding rows to
 * AM_TABLE_PARTITION_METADATA, AM_PARTITION_TABLE_SCHEMA and sometimes
 * AM_PARTITION_MIGRATION_DATA.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import java.util.ArrayList;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.reportbook.util.ReportBuilderUtils;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OptimizeDataCollectionUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.GraphMailUtil;
import com.me.apm.forecastalert.util.ForecastAlertUtil;
import com.me.apm.recommendation.util.RecommendationXMLParser;
import com.me.apm.usermanagement.dao.APMUserManagementDao;
import java.io.File;
import java.sql.Time;
import java.util.Map;
import com.adventnet.appmanager.applog.persistence.ApplogDBUtil;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.site24x7.applog.wrapper.config.DefaultLogTypeConfig;
import com.site24x7.applog.wrapper.factory.AppLogFactoryService;
import com.site24x7.applog.wrapper.util.LogTypeUtil;
import java.util.HashMap;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.site24x7.applog.wrapper.handler.LogTypeHandler;
import com.site24x7.applog.wrapper.util.AppLogLangUtil;
import java.util.Arrays;
import java.util.Properties;
import com.adventnet.appmanager.util.Constants;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.genai.dao.GenAIDao;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.genai.util.GenAIUtil;
import com.me.apm.integrations.CITSeedDataProcessor;
import java.util.StringJoiner;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.nms.util.PureUtils;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObjectDao;
import com.me.apm.server.messages.AMMessagesProvider;

/*
 * Applies a batch of service pack fixes in order.
 */
public class AMServicePackFixes18 {
    /**
     * Log type names and profile display names for the two default OS log profiles; the same texts
     * appear as literals in the calls made by createDefaultOsLogProfiles.
     */
    private static final String WINDOWS_EVENTLOG_LOGTYPE = "windowseventlog";
    private static final String SYSLOG_LOGTYPE = "syslog";
    private static final String DEFAULT_WINDOWS_EVENTLOG_PROFILE_NAME = "Default Windows Event Log";
    private static final String DEFAULT_SYSLOG_PROFILE_NAME = "Default Syslog";

    /**
     * Calls run strictly in sequence, and some depend on earlier ones. The action execution tables
     * are registered before updateActionAuditSchema rewrites their stored CREATE texts.
     * TARGET_SCOPE is added to the log profile table before the default OS profiles are created.
     * The failed-login and deadlock columns exist before their default polling rows are added. The
     * fixed MSSQL retention is set before the configured retention can overwrite it. Most called
     * steps return nothing and log their own errors, so the next call still runs.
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

        // Global config names deleted in one call below, after the first group of steps and before
        // the second. A name listed here is removed on every run of fixIssues, so never add a key
        // that some step still uses as its done-marker. That marker would be deleted on each run,
        // and its step would repeat on every startup.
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

        try {
            // One call removes the whole list. If it throws, the catch only logs it and the second
            // group of steps still runs. The logged number is the size of the list, not how many
            // keys actually existed in the table.
            DBUtil.deleteGlobalConfigValues(keysToRemove);
            AMLog.debug("AMServicePackFixes18 :: fixIssues() :: Removed " + keysToRemove.size() + " GC keys in bulk");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: fixIssues() :: Failed to remove GC keys in bulk. Exception: " + e.getMessage());
        }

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
        // These two calls sit outside any try block in this method, so an exception from either
        // leaves fixIssues and reaches its caller; every earlier step has already run by then.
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
        // The marker is written only after both updates. If either update throws, the catch leaves
        // the marker unset and both updates run again next time. Setting the same columns to NULL
        // a second time leaves the same end state.
        String migrationKey = "am.enterprise.stored.passwords.removed";
        try {
            boolean isFreshStart = com.adventnet.nms.util.NmsUtil.isFreshStart();
            if (isFreshStart) {
                // Fresh install: just mark as done
                com.adventnet.appmanager.util.DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            } else if (!com.adventnet.appmanager.util.DBUtil.hasGlobalConfigValue(migrationKey)) {
                // Clears PASSWORD and SALT only for the user named systemadmin_enterprise; rows
                // for other users are not touched.
                com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(
                    "UPDATE AM_UserPasswordTable SET PASSWORD=NULL, SALT=NULL WHERE USERNAME='systemadmin_enterprise'"
                );
                // No WHERE clause, so every row in AM_MAS_SERVER loses its stored PASSWORD.
                com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt("UPDATE AM_MAS_SERVER SET PASSWORD=NULL");
                com.adventnet.appmanager.util.DBUtil.insertIntoGlobalConfig(migrationKey, "true");
                com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes18 :: removeEnterprisePasswords() :: Removed stored enterprise passwords");
            }
        } catch (Exception e) {
            com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes18 :: removeEnterprisePasswords() :: Exception while removing stored enterprise passwords: " + e.getMessage(), e);
        }
    }

    /**
     * Seeds the hostname-verifier key with false only when the key is absent, so a stored value,
     * true or false, is never overwritten. The presence check runs outside the try, so an
     * exception from it is not caught in this method.
     */
    private void insertGCKeyForWildCardSSLCertificateSupport() {
        String key = "am.weblogic.ssl.hostnameVerifier.enabled";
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
     * Rewrites TIMEUNIT to the exact upper-case texts HOURS and MINUTES. UPPER() on the column
     * makes the match ignore case, so 'hours', 'Hours' and 'HOURS' all end up as 'HOURS'. Rows
     * already upper case are rewritten to the same value, and any other unit text is left as it
     * is.
     */
    private void normalizeAlertActionMapperTimeUnit() {
        String migrationKey = "am.alertactionmapper.timeunit.normalized";
        try {
            // Fresh installs write only the marker. Upgrades run both updates once, and the marker
            // follows them, so a failure in either update repeats both on the next call.
            boolean isFreshStart = com.adventnet.nms.util.NmsUtil.isFreshStart();
            if (isFreshStart) {
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            } else if (!DBUtil.hasGlobalConfigValue(migrationKey)) {
                com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(
                    "UPDATE AM_ALERTACTIONMAPPER SET TIMEUNIT='HOURS' WHERE UPPER(TIMEUNIT) IN ('HOURS')"
                );
                com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt(
                    "UPDATE AM_ALERTACTIONMAPPER SET TIMEUNIT='MINUTES' WHERE UPPER(TIMEUNIT) IN ('MINUTES')"
                );
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
                com.adventnet.appmanager.logging.AMLog.info("AMServicePackFixes18 :: normalizeAlertActionMapperTimeUnit() :: TIMEUNIT values normalized to uppercase in AM_ALERTACTIONMAPPER");
            }
        } catch (Exception e) {
            com.adventnet.appmanager.logging.AMLog.debug("AMServicePackFixes18 :: normalizeAlertActionMapperTimeUnit() :: Exception while normalizing TIMEUNIT values :: "+e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Each row is {table, column, new column type}. The database-specific ALTER text comes from
     * DBQueryUtil.getAlterColumnQuery, so this list holds no SQL of its own. A fresh install
     * writes only the marker and returns, and an existing marker also returns before any alter
     * runs.
     */
    private void widenOracleMonitorColumnLengths() {
		String key = "am.oracle.monitor.column.length.widened";		
		//widen table.column -> lengths matching the Oracle-side column types.
		String[][] COLUMNS_TO_WIDEN = {
				{ "SessionInfo", "MACHINE", "VARCHAR(64)" },
				{ "SessionInfo", "USERNAME", "VARCHAR(128)" },
				{ "OracleSessionWaits", "USERNAME", "VARCHAR(128)" },
				{ "OracleLocks", "SESSION_USERNAME", "VARCHAR(128)" },
				{ "OracleLocks", "OBJECT_NAME", "VARCHAR(128)" },
				{ "OracleLocks", "SPID", "VARCHAR(24)" },
				{ "OracleDiskReads", "SERVICE", "VARCHAR(64)" },
		};
		
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(key, "true");
				return;
			}
			if (DBUtil.hasGlobalConfigValue(key)) {
				return;
			}
			// Starts true and flips to false on any failed alter. The loop keeps trying the
			// remaining columns after a failure rather than stopping. One failure keeps the marker
			// unwritten, so the next call runs all seven alters again, including those that
			// already succeeded.
			boolean allApplied = true;
			for (String[] column : COLUMNS_TO_WIDEN) {
				try {
					String alterQuery = DBQueryUtil.getAlterColumnQuery(column[0], column[1], column[2]);
					AMConnectionPool.executeUpdateStmt(alterQuery);
				} catch (Exception columnException) {
					// leave the config unset so it is retried on the next startup.
					allApplied = false;
					AMLog.debug("AMServicePackFixes18 :: widenOracleMonitorColumnLengths() :: Could not widen "
							+ column[0] + "." + column[1] + " to " + column[2] + " :: " + columnException.getMessage());
				}
			}
			// Only a run in which all seven alters succeeded records the marker; a partial run
			// logs each failed column and leaves the whole list for the next startup.
			if (allApplied) {
				DBUtil.insertIntoGlobalConfig(key, "true");
				AMLog.info("AMServicePackFixes18 :: widenOracleMonitorColumnLengths() :: Oracle monitor column lengths widened to the Oracle column widths");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: widenOracleMonitorColumnLengths() :: Exception while widening Oracle monitor column lengths :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Adds EXT_DOWNLOAD_INFO to AM_MAS_SERVER as a TEXT column defaulting to NULL on upgraded
	 * installs; fresh installs only record the marker. The marker check comes first, so once the
	 * key exists neither branch runs. If the column add throws, the marker stays unset and the add
	 * is tried again on the next call.
	 */
	private void addFSODownloadstatuscolumn() {
		String key = "am.download.ext_download_info.column.added";
		if (!DBUtil.hasGlobalConfigValue(key)) {
			try {
				if (!NmsUtil.isFreshStart()) {
					DBUtil.addColumn("AM_MAS_SERVER", "EXT_DOWNLOAD_INFO", "TEXT", "", "DEFAULT NULL");
					DBUtil.insertIntoGlobalConfig(key, "true");
				} else {
					DBUtil.insertIntoGlobalConfig(key, "true");
				}

			}

			catch (Exception e) {
				AMLog.debug("AMServicePackFixes18 :: addFSODownloadstatuscolumn :: External column addition failed : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
     * Copies the Report Book files stored on disk into the
     * {@code AM_REPORT_FILES_1003} table and adds the {@code EDITABLE} column
     * to {@code AM_REPORT_DETAILS_1003}.
     *
     * <p>Guarded by {@code am.reportbook.files.fs.to.db.migrated} so it runs
     * at most once per installation, on upgrade only.</p>
     */
    private void migrateReportBookFilesToDB() {
        String gcKey = "am.reportbook.files.fs.to.db.migrated";
		try {
			// The marker is checked before fresh start here, so fresh and upgraded installs both
			// return at once after the first successful run.
			if (DBUtil.hasGlobalConfigValue(gcKey)) {
                return;
            }
			if (NmsUtil.isFreshStart()) {
			    DBUtil.insertIntoGlobalConfig(gcKey, "true");
			    return;
			}
            // Files are copied first and the EDITABLE column is added second. The marker is
            // written only after both, so if the column add throws, the next call runs the file
            // migration again. The returned count is only logged.
            int moved = ReportBuilderUtils.migrateReportBookFilesToDB();  
            // PostgreSQL gets a BOOL column defaulting to TRUE; other databases get BIT NOT NULL
            // defaulting to 1, so in both cases existing report rows take the true value.
            if(DBQueryUtil.isPgsql()) {
            	DBUtil.addColumn("AM_REPORT_DETAILS_1003", "EDITABLE", "BOOL", "", " default TRUE", true);
            }
            else {
            	DBUtil.addColumn("AM_REPORT_DETAILS_1003", "EDITABLE", "BIT", "", " NOT NULL default 1", true);
            }
            DBUtil.insertIntoGlobalConfig(gcKey, "true");
            AMLog.debug("AMServicePackFixes18 :: migrateReportBookFilesToDB() :: Migrated " + moved + " report-book file(s) into AM_REPORT_FILES_1003");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: migrateReportBookFilesToDB() :: Exception during report-book FS→DB migration. ExMsg: " + e.getMessage());
            e.printStackTrace();
        }
    }
	
	/**
     * Appends the pg_basebackup and START_REPLICATION patterns to the pgsql and
     * kingbase LRQ ignore lists when am.customize.longrunning.900s.query is set.
     *
     * Guarded by am.dbmonitor.pgsql.lrq.900s.patterns.migrated.
     */
    public void migratePgsqlLrqIgnorePatterns() {
        // The marker alone decides whether anything happens; the 900s flag only decides whether
        // patterns are appended before the marker is written.
        String gcKey = "am.dbmonitor.pgsql.lrq.900s.patterns.migrated";
        try {
            if (DBUtil.hasGlobalConfigValue(gcKey)) {
                return;
            }
            // When am.customize.longrunning.900s.query is not true, nothing is appended but the
            // marker is still written, so turning the flag on afterwards does not make this method
            // append the patterns.
            if (DBUtil.getGlobalConfigValueasBoolean("am.customize.longrunning.900s.query")) {
                appendLrqIgnorePatterns("am.dbmonitor.pgsql.lrq.dc.ignore.querypatterns");
                // The pgsql and kingbase lists are handled the same way. appendLrqIgnorePatterns
                // swallows its own errors, so a failed append does not prevent the marker below.
                appendLrqIgnorePatterns("am.dbmonitor.kingbase.lrq.dc.ignore.querypatterns");
                AMLog.info("AMServicePackFixes18 :: migratePgsqlLrqIgnorePatterns :: Appended pg_basebackup and START_REPLICATION patterns to pgsql and kingbase LRQ ignore lists");
            }
            DBUtil.insertIntoGlobalConfig(gcKey, "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: migratePgsqlLrqIgnorePatterns :: Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }
	
	/**
	 * Maps role PluginAdmin to the scope AppManager.QueryTool.READ. Unlike most steps here it has
	 * no fresh-start branch, so it inserts on fresh installs too. Only the marker keeps it from
	 * inserting a duplicate mapping on later calls.
	 */
	private void insertQueryToolReadUserScope() {
        PreparedStatement ps = null;
        try {
            String gcKey = "am.user.scope.querytool.read";
            if (DBUtil.hasGlobalConfigValue(gcKey))
            {
                return;
            }
            String insertQuery ="INSERT INTO AM_USER_ROLESCOPE_MAPPER(ROLE, SCOPENAME) VALUES(?, ?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setString(1, "PluginAdmin");
            ps.setString(2, "AppManager.QueryTool.READ");
            AMConnectionPool.executeUpdateStmt(ps);
            // If the insert succeeds but writing the marker throws, the next call inserts the same
            // role-scope pair again.
            DBUtil.insertIntoGlobalConfig(gcKey, "true");
        } catch(Exception e) {
            AMLog.debug("AMServicePackFixes18 :: insertQueryToolReadUserScope() :: Exception occurred while inserting Query Tool user scope mapping. Error Message: " + e.getMessage());
            e.printStackTrace();
        } finally {
			// Closed in finally on every path, including the early return when the marker exists,
			// where ps is still null.
			AMConnectionPool.closePreparedStatement(ps);
		}
    }
	
	/**
     * Appends the pg_basebackup and START_REPLICATION patterns to the
     * ignore-pattern list stored under the given global config key, keeping
     * any existing value and putting each pattern on its own line.
     */
    private void appendLrqIgnorePatterns(String configKey) {
        try {
            String existingPatterns = DBUtil.getGlobalConfigValue(configKey);
            StringBuilder updated = new StringBuilder();
            // Existing text is trimmed before appending. Example: an existing value '%foo%'
            // becomes '%foo%', a newline, '%pg_basebackup%', a newline and '%START_REPLICATION%'.
            // A null or blank existing value becomes only the two new patterns on two lines.
            if (existingPatterns != null && !existingPatterns.trim().isEmpty()) {
                updated.append(existingPatterns.trim());
                updated.append("\n");
            }
            updated.append("%pg_basebackup%");
            updated.append("\n");
            updated.append("%START_REPLICATION%");
            // Update versus insert depends only on null: a key stored with a blank value is
            // updated in place, and only a key with no value at all is inserted.
            if (existingPatterns != null) {
                DBUtil.updateGlobalConfigValue(configKey, updated.toString());
            } else {
                DBUtil.insertIntoGlobalConfig(configKey, updated.toString());
            }
        } catch (Exception e) {
			// Errors are logged and not rethrown, so migratePgsqlLrqIgnorePatterns still writes
			// its marker after a failed append and never appends again.
			e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: appendLrqIgnorePatterns :: Exception while appending patterns to " + configKey + " : " + e.getMessage());
        }
    }
	
	/**
	 * Inserts an AM_MONITOR_DISABLECOLLECTION record (status 'false',
	 * poll frequency -1) for the SQLFAILEDLOGIN and SQLDEADLOCK collections on
	 * every existing MSSQL-DB-server / MSSQL-TEMPLATE resource that does not yet
	 * have one, then reloads the in-memory disabled-collection set and
	 * enabled-collection map. Guarded by global config key
	 * "am.mssql.failedlogin.deadlock.default.polling".
	 */
	private void addMSSQLFailedLoginAndDeadlockDefaultPolling() {
		// Fresh installs write only the marker and return before the presence check; upgrades skip
		// the insert once the marker exists.
		String gcKey = "am.mssql.failedlogin.deadlock.default.polling";
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
				return;
			}

			if (DBUtil.hasGlobalConfigValue(gcKey)) {
				return;
			}

			PreparedStatement insertStmt = null;
			try {
				// INSERT ... SELECT adds one row per matching MSSQL monitor in a single statement.
				// The NOT EXISTS guard tests the same component name, so monitors that already
				// have a row for that collection are skipped. A rerun after a partial failure adds
				// only what is missing.
				insertStmt = AMConnectionPool.getPreparedStatement(
						"INSERT INTO AM_MONITOR_DISABLECOLLECTION "
								+ "(RESOURCEID, COMPONENTNAME, STATUS, POLL_FREQUENCY, LAST_COLLECTION_TIME) "
								+ "SELECT mo.RESOURCEID, ?, 'false', -1, 0 FROM AM_ManagedObject mo "
								+ "WHERE mo.TYPE IN ('MSSQL-DB-server', 'MSSQL-TEMPLATE') "
								+ "AND NOT EXISTS (SELECT 1 FROM AM_MONITOR_DISABLECOLLECTION dc "
								+ "WHERE dc.RESOURCEID = mo.RESOURCEID AND dc.COMPONENTNAME = ?)"
				);
				// Each batch entry binds the same collection name twice: parameter 1 fills
				// COMPONENTNAME in the new rows, and parameter 2 is the name tested by NOT EXISTS.
				// Two names give two batch entries, run together by executeBatch.
				String[] dataCollectionNames = {"SQLFAILEDLOGIN", "SQLDEADLOCK"};
				for (String dcc : dataCollectionNames) {
					insertStmt.setString(1, dcc);
					insertStmt.setString(2, dcc);
					insertStmt.addBatch();
				}
				insertStmt.executeBatch();

				// The marker is written before the in-memory refresh. If a refresh call throws,
				// the inner catch logs it and the marker still stands, so this step does not
				// repeat the refresh.
				DBUtil.insertIntoGlobalConfig(gcKey, "true");

				OptimizeDataCollectionUtil.updateDisableCollectionSet();
				OptimizeDataCollectionUtil.updateEnableCollectionMap();
				return;
			} catch(Exception e) {
				AMLog.debug("AMServicePackFixes18 :: addMSSQLFailedLoginAndDeadlockDefaultPolling :: Exception : " + e.getMessage());
				e.printStackTrace();
				// The inner catch returns after logging, so the outer catch only sees errors from
				// the fresh-start check, the marker lookup or the fresh-install marker write.
				return;
			} finally {
				AMConnectionPool.closePreparedStatement(insertStmt);
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: addMSSQLFailedLoginAndDeadlockDefaultPolling :: Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * On a server that is not the admin server, only the marker is written. The two sync rows are
	 * inserted only when the marker is first written on the admin server.
	 */
	private void syncMSSQLFailedLoginAndDeadlockTables() {
		String gcKey = "am.mssql.failedlogin.deadlock.sync.configured";
		
		try {
			if (!DBUtil.hasGlobalConfigValue(gcKey)) {
				if(EnterpriseUtil.isAdminServer()) {
					// Each row takes MAX(ID) + 1 at the moment it runs, so the second insert gets
					// the ID after the first. The remaining values follow the column order named
					// in insertMissingSyncTableEntries: sync key -1, table name, STATICTABLE,
					// COLLECTIONTIME and RESOURCEID as the two key columns, NORMALSYNC and a row
					// limit of 10000.
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_MSSQL_FAILEDLOGIN', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','AM_MSSQL_DEADLOCK', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
				}
				
				AMLog.debug("AMServicePackFixes18 :: syncMSSQLFailedLoginAndDeadlockTables :: Sync configured for AM_MSSQL_FAILEDLOGIN and AM_MSSQL_DEADLOCK tables");
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
			}
			
			// Runs on every call on the admin server once the marker exists, including the call
			// that just wrote it, so 8052 and 8064 are passed to addPolledDataSyncedAttributes at
			// each startup.
			if(DBUtil.hasGlobalConfigValue(gcKey) && EnterpriseUtil.isAdminServer()) {
				DashboardUtil.addPolledDataSyncedAttributes(8052l, 8064l);
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: syncMSSQLFailedLoginAndDeadlockTables :: Exception : " + e.getMessage());
		}
	}
	
	private void addColumnsForMSSQLFailedLoginAndDeadlock() {
		String gcKey = "am.mssql.failedlogin.deadlock.columns.updated";
		
		try {
			if(NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
				return;
			}

			if(DBUtil.hasGlobalConfigValue(gcKey)) {
				return;
			}
			
			// MSSQL gets NVARCHAR so the column can hold Unicode text; other databases get
			// VARCHAR. Both are length 100 and default to NULL.
			String varcharType = DBQueryUtil.isMssql() ? "NVARCHAR" : "VARCHAR";
			// After this column, the old primary key is dropped and a new one is built on
			// RESOURCEID, COLLECTIONTIME, LOGINNAME, SOURCEIP and LAST_ATTEMPTED_TIME. Rows of one
			// collection that differ in login, source or last-attempt time then no longer clash on
			// the key.
			DBUtil.addColumn("AM_MSSQL_FAILEDLOGIN", "AUTHENTICATION_TYPE", varcharType, "100", "DEFAULT NULL");
			
			// Phase 1: Remove old primary key constraint
			DBQueryUtil.dropPrimayKeyConstraint("AM_MSSQL_FAILEDLOGIN");
			
			// Phase 2: Add new primary key constraint
			DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_FAILEDLOGIN", "RESOURCEID,COLLECTIONTIME,LOGINNAME,SOURCEIP,LAST_ATTEMPTED_TIME");
			
			// The two TEXT columns are added after the key rebuild. If the rebuild throws, these
			// columns and the marker are skipped, and the next call starts again from the
			// AUTHENTICATION_TYPE add.
			DBUtil.addColumn("AM_MSSQL_DEADLOCK", "VICTIM_QUERY", "TEXT", null, "DEFAULT NULL");
			DBUtil.addColumn("AM_MSSQL_DEADLOCK", "OTHER_PROCESS_QUERY", "TEXT", null, "DEFAULT NULL");
			
			DBUtil.insertIntoGlobalConfig(gcKey, "true");
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: addColumnsMSSQLFailedLoginAndDeadlock :: Exception : " + e.getMessage());
		}
	}
	
	/* Checks for the JARs needed by WebSphere v9 / WebSphere MQ Broker and WebLogic 12 monitors; where they are
	 missing, unmanages the affected monitors and raises an in-app notification. */
	public void checkMissingAppServerJarsAndUnmanageMonitors() {
		// Each product has its own marker, so the WebSphere check can finish while the WebLogic
		// check still repeats, and the reverse.
		String wsGcKey = "am.websphere.jar.check";
		if (!DBUtil.hasGlobalConfigValue(wsGcKey)) {
			// The jar lookup and the resource query run before checkMissingJarsAndUnmanageMonitors
			// looks at fresh start. They therefore also run on a fresh install, where the helper
			// then only writes the marker.
			boolean isWsJarsPresent = isWebSphereJarsPresent();
			List<String> websphereResourceIds = fetchWebSphereResourceIds();
			String wsLabel = FormatUtil.getString("am.websphere.jar.missing.notification.ws");
			String mbLabel = FormatUtil.getString("am.websphere.jar.missing.notification.wb");

			InAppNotificationDetails wsNotification = new InAppNotificationDetails();
			wsNotification.setTitle(FormatUtil.getString("am.websphere.jar.missing.notification.title", new String[] { wsLabel + " / " + mbLabel }));
			// The content count is the size of the merged list. For example, 2 matching version 9
			// server monitors plus 1 WebsphereMB monitor give 3, shown in front of both labels.
			wsNotification.setContent(FormatUtil.getString("am.websphere.jar.missing.notification.content", new String[] { websphereResourceIds.size()+ " " + wsLabel + " / " + mbLabel }));
			wsNotification.setUrl("https://kb.example/articles/websphere-missing-jar-files");
			checkMissingJarsAndUnmanageMonitors(wsGcKey, isWsJarsPresent, websphereResourceIds, InAppNotificationCode.WEBSPHERE_MQ_JAR_MISSING_NOTIFICATION, wsNotification);
		}

		String wlGcKey = "am.weblogic.jar.check";
		if (!DBUtil.hasGlobalConfigValue(wlGcKey)) {
			boolean isWlsJarsPresent = isWebLogic12JarsPresent();
			List<String> wlServerIds = fetchWebLogicServerResourceIds();
			List<String> wlClusterIds = fetchWebLogicClusterResourceIds();
			// Server and cluster IDs are merged into one list to unmanage, while the summary keeps
			// the two counts apart. For example, 2 servers and 1 cluster give '2 WebLogic server
			// monitor(s) and 1 cluster monitor(s)'.
			List<String> weblogicResourceIds = new ArrayList<>(wlServerIds);
			weblogicResourceIds.addAll(wlClusterIds);
			String wlCountSummary = wlServerIds.size() + " WebLogic server monitor(s) and "+ wlClusterIds.size() + " cluster monitor(s)";

			InAppNotificationDetails wlNotification = new InAppNotificationDetails();
			wlNotification.setTitle(FormatUtil.getString("am.weblogic.jar.missing.notification.title"));
			wlNotification.setContent(FormatUtil.getString("am.weblogic.jar.missing.notification.content", new String[] { wlCountSummary }));
			wlNotification.setUrl("https://kb.example/articles/weblogic-missing-jar-files");
			checkMissingJarsAndUnmanageMonitors(wlGcKey, isWlsJarsPresent, weblogicResourceIds, InAppNotificationCode.WEBLOGIC_12_JAR_MISSING_NOTIFICATION, wlNotification);
		}
	}

	/**
	* 1) required JARs present -> mark done and exit. 
	* 2) nothing to unmanage -> mark done and exit. 
	* 3) bulk unmanage. 
	* 4) best-effort in-app notification; swallow failure so unmanage is never undone. 
	* 5) mark done last.
	*/
	private void checkMissingJarsAndUnmanageMonitors(String gcKey, boolean jarsPresent, List<String> resourceIds, InAppNotificationCode notificationCode, InAppNotificationDetails notification) {

		try {
			// Fresh install is checked before the jar result, so a fresh install never unmanages
			// monitors or sends a notification, whatever jarsPresent says.
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
				return;
			}
			if (jarsPresent) {
				AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: Required JARs already present for " + gcKey);
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
				return;
			}
			AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: Resource IDs to unmanage for " + gcKey + " : " + resourceIds);

			// An empty list means no managed monitor of the affected kinds was found; the check is
			// marked done without a notification.
			if (resourceIds.isEmpty()) {
				DBUtil.insertIntoGlobalConfig(gcKey, "true");
				return;
			}

			// If unmanaging throws, the outer catch logs it and the marker stays unset, so the
			// next call queries again. The fetch queries skip monitors already listed in
			// AM_UnManagedNodes, so a rerun picks up only those still managed.
			DataCollectionControllerUtil.updateUnManageMonitors(resourceIds.toArray(new String[0]), null);

			try {
				
				notification.setImagePath("/images/warning-round.svg");
				List<String> roles = new ArrayList<>();
		        // The notification goes to the ADMIN and ENTERPRISEADMIN roles. The image path is
		        // set here, after the caller has filled in the title, content and URL.
		        roles.add(UserCreationUtil.ROLES.ADMIN.name());
		        roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
				InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.BASIC, InAppNotificationUtil.InAppNotificationCategory.MONITOR, notification, roles);
				AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: Notified for " + gcKey);
			} catch (Exception e) {
				// Notification is advisory, never let it undo the unmanage.
				AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: Exception while sending notification for "+ gcKey + " - " + e.getMessage());
				e.printStackTrace();
			}

			DBUtil.insertIntoGlobalConfig(gcKey, "true");
			AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: completed for " + gcKey);
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: checkMissingJarsAndUnmanageMonitors() :: failed for " + gcKey + " - " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	* Resource IDs of managed WebsphereMB monitors plus managed WebSphere-server monitors whose server-args row has
	* version '9'.
	*/
	private List<String> fetchWebSphereResourceIds() {
		List<String> resourceIds = new ArrayList<>();
		// The server-args table name comes from the WebSphere-server type row; for example, type
		// ID 55 gives AM_ARGS_55. Because the name is spliced into SQL, it is used only when
		// matchTableNamePattern accepts it. If the type row is missing, the name is null and only
		// the WebsphereMB query runs.
		String argsTable = getWebSphereServerArgsTableName();

		if (argsTable != null && AMSecurityUtil.matchTableNamePattern(argsTable) != null) {
			ResultSet wsRs = null;
			try {
				// The LEFT JOIN with um.RESID IS NULL keeps only monitors that have no row in
				// AM_UnManagedNodes. The args column names resourceid and version go through
				// escapeDBColumn, and version must equal the text '9'.
				wsRs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo INNER JOIN " + argsTable + " args ON mo.RESOURCEID = args." + DBQueryUtil.escapeDBColumn("resourceid")
						+ " LEFT JOIN AM_UnManagedNodes um ON mo.RESOURCEID = um.RESID"
						+ " WHERE mo.TYPE = 'WebSphere-server' AND args." + DBQueryUtil.escapeDBColumn("version") + " = '9' AND um.RESID IS NULL");
				while (wsRs != null && wsRs.next()) {
					resourceIds.add(wsRs.getString("RESOURCEID"));
				}
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes18 :: fetchWebSphereResourceIds() :: Failed to query WebSphere-server v9 - " + e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(wsRs);
			}
		}
		// Each query has its own try, so a failure in the first still lets the WebsphereMB IDs be
		// collected. A failed query is logged and adds no IDs instead of throwing.
		ResultSet mbRs = null;
		try {
			mbRs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo LEFT JOIN AM_UnManagedNodes um ON mo.RESOURCEID = um.RESID WHERE mo.TYPE = 'WebsphereMB' AND um.RESID IS NULL");
			while (mbRs != null && mbRs.next()) {
				resourceIds.add(mbRs.getString("RESOURCEID"));
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: fetchWebSphereResourceIds() :: Failed to query WebsphereMB - " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(mbRs);
		}
		AMLog.debug("AMServicePackFixes18 :: fetchWebSphereResourceIds() :: IDs: " + resourceIds);
		return resourceIds;
	}

	/**
	* Resource IDs of managed WEBLOGIC-server monitors whose InetService.PROTOCOLVERSION is WLS_12_0.
	*/
	private List<String> fetchWebLogicServerResourceIds() {
		// Monitors are matched to InetService by RESOURCENAME equal to NAME. A WEBLOGIC-server
		// monitor is left out if no InetService row has its name or if its PROTOCOLVERSION is not
		// WLS_12_0. Unmanaged monitors are excluded, as in the WebSphere query.
		List<String> resourceIds = new ArrayList<>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo INNER JOIN InetService inet ON mo.RESOURCENAME = inet.NAME"
					+ " LEFT JOIN AM_UnManagedNodes um ON mo.RESOURCEID = um.RESID WHERE mo.TYPE = 'WEBLOGIC-server' AND inet.PROTOCOLVERSION = 'WLS_12_0' AND um.RESID IS NULL");
			while (rs != null && rs.next()) {
				resourceIds.add(rs.getString("RESOURCEID"));
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: fetchWebLogicServerResourceIds() :: Failed to query WEBLOGIC-server v12 - " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		AMLog.debug("AMServicePackFixes18 :: fetchWebLogicServerResourceIds() :: IDs: " + resourceIds);
		return resourceIds;
	}


	/**
	 * Returns every managed WLS-Cluster monitor, with no version filter; a query failure is logged
	 * and the list collected so far, usually empty, is returned.
	 */
	private List<String> fetchWebLogicClusterResourceIds() {
        List<String> resourceIds = new ArrayList<>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo LEFT JOIN AM_UnManagedNodes um ON mo.RESOURCEID = um.RESID WHERE mo.TYPE = 'WLS-Cluster' AND um.RESID IS NULL");
            while (rs != null && rs.next()) {
                resourceIds.add(rs.getString("RESOURCEID"));
            }
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes18 :: fetchWebLogicClusterResourceIds() :: Failed to query WLS-Cluster - " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        AMLog.debug("AMServicePackFixes18 :: fetchWebLogicClusterResourceIds() :: IDs: " + resourceIds);
        return resourceIds;
    }
	/**
	 * Returns AM_ARGS_ followed by the RESOURCETYPEID of the first WebSphere-server type row, e.g.
	 * 55 gives AM_ARGS_55; returns null when no row exists or the query fails.
	 */
	private String getWebSphereServerArgsTableName() {
        ResultSet rs       = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(
                    "SELECT RESOURCETYPEID FROM AM_ManagedResourceType " +
                            "WHERE RESOURCETYPE = 'WebSphere-server'");
            if (rs != null && rs.next()) {
                return "AM_ARGS_" + rs.getInt("RESOURCETYPEID");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18: getWebSphereServerArgsTableName - " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return null;
    }

	/**
	 * Both jars must be present under the classes/websphereMQ folder of the directory named by the
	 * webnms.rootdir system property. If the property is unset, string concatenation makes the
	 * path start with the word null.
	 */
	private static boolean isWebSphereJarsPresent() {
		String fs = File.separator;
		String workingDir = System.getProperty("webnms.rootdir") + fs;
		File jarDir = new File(workingDir + "classes" + fs + "websphereMQ");
		return new File(jarDir, "com.ibm.ws.admin.client_9.0.jar").exists() &&
		       new File(jarDir, "com.ibm.ws.orb_9.0.jar").exists();
	}

	/**
	 * Same kind of check for the WebLogic client jars under classes/weblogic/version12; both
	 * wlclient.jar and wlthint3client.jar must exist.
	 */
	private static boolean isWebLogic12JarsPresent() {
		String fs = File.separator;
		String workingDir = System.getProperty("webnms.rootdir") + fs;
		File jarDir = new File(workingDir + "classes" + fs + "weblogic" + fs + "version12");
		return new File(jarDir, "wlclient.jar").exists() &&
		       new File(jarDir, "wlthint3client.jar").exists();
	}


	private void mssqlLogShippingSecondaryMOSupport() {
		// Each sub-step has its own try, so a failure is logged and the later sub-steps still run.
		// The main marker is written at the end even if some sub-steps failed, so this method does
		// not retry them.
		String key = "am.mssql.logshipping.secondarymo.support";
		try {
			if (!DBUtil.hasGlobalConfigValue(key)) {
				// Check if it is not fresh start
				if (!NmsUtil.isFreshStart()) {
					// First alter the column data type to BIGINT
					try {
						// PostgreSQL changes type and nullability in one ALTER. On MSSQL a column
						// inside the primary key cannot be altered in place, so the key is
						// dropped, RESOURCEID becomes BIGINT NOT NULL, and the key is rebuilt on
						// RESOURCEID, DBNAME and COLLECTIONTIME. Other database types skip the
						// alter.
						if (DBQueryUtil.isPgsql()) {
							AMConnectionPool.executeUpdateStmt(
								"ALTER TABLE AM_MSSQL_LOGSHIPPING " +
								"ALTER COLUMN RESOURCEID TYPE BIGINT, " +
								"ALTER COLUMN RESOURCEID SET NOT NULL");
						} else if (DBQueryUtil.isMssql()) {
							// MSSQL: drop constraints, alter, re-add constraint
							DBQueryUtil.dropPrimayKeyConstraint("AM_MSSQL_LOGSHIPPING");
							AMConnectionPool.executeUpdateStmt(
								"ALTER TABLE AM_MSSQL_LOGSHIPPING ALTER COLUMN RESOURCEID BIGINT NOT NULL");
							DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_LOGSHIPPING", "RESOURCEID,DBNAME,COLLECTIONTIME");
						}
						AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: ALTER TABLE executed successfully");
					} catch (Exception e) {
						AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: ALTER TABLE failed - this may be expected if column is already BIGINT : " + e.getMessage());
					}
					// Delete old rcmapper entries
					try {
						// Deletes RCA mapper rows for the listed child mapper IDs only where
						// PARENTRESOURCEID is below SECONDARY_MO_RESOURCEID_RANGE; rows whose
						// parent lies at or above that value are kept.
						AMConnectionPool.executeUpdateStmt(
							"DELETE FROM AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID IN (3860, 3861, 71082, 71083, 71084) AND PARENTRESOURCEID < " + AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE);
						AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Old RCMapper entries deleted successfully");
					} catch (Exception e) {
						AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Failed to delete old RCMapper entries : " + e.getMessage());
					}
				}
				// Add entries to AM_SYNC_TABLE_DETAILS
				if (EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
					try {
						// Entry for AM_MSSQL_LOGSHIPPING_CONFIGURATION table
						String mssql_logshipping_query ="INSERT INTO AM_SYNC_TABLE_DETAILS "
							+ "SELECT MAX(ID) + 1, -1, '','AM_MSSQL_LOGSHIPPING_CONFIGURATION', 'STATICTABLE', "
							+ "'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 "
							+ "FROM AM_SYNC_TABLE_DETAILS";
						// Three sync rows are added, one each for the configuration, secondary
						// server and main log shipping tables, and only on the admin server with
						// the customer setup flag on. Each takes MAX(ID) + 1 as it runs. They
						// share one try, so if the second fails the third is skipped and not
						// retried.
						AMConnectionPool.executeUpdateStmt(mssql_logshipping_query);
						// Entry for AM_MSSQL_LOGSHIPPING_SECONDARYSERVER table
						String secondary_server_query ="INSERT INTO AM_SYNC_TABLE_DETAILS "
							+ "SELECT MAX(ID) + 1, -1, '','AM_MSSQL_LOGSHIPPING_SECONDARYSERVER', 'STATICTABLE', "
							+ "'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 "
							+ "FROM AM_SYNC_TABLE_DETAILS";
						AMConnectionPool.executeUpdateStmt(secondary_server_query);
						// Entry for AM_MSSQL_LOGSHIPPING table
						String logshipping_query ="INSERT INTO AM_SYNC_TABLE_DETAILS "
							+ "SELECT MAX(ID) + 1, -1, '','AM_MSSQL_LOGSHIPPING', 'STATICTABLE', "
							+ "'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 "
							+ "FROM AM_SYNC_TABLE_DETAILS";
						AMConnectionPool.executeUpdateStmt(logshipping_query);
						AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Sync table entries added successfully");
					} catch (Exception e) {
						AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Sync table insertion failed : " + e.getMessage());
					}
				}
				// Loading resource ids for migration of log shipping thresholds
				if (!NmsUtil.isFreshStart()) {
					// Stores a comma-separated list of every MSSQL-DB-server resource ID under its
					// own key; for example, IDs 10000012 and 10000015 give '10000012,10000015'. An
					// empty string is stored when there are none. This key has its own presence
					// check, so the list is built only once even while the main marker is missing.
					String migrationKey = "mssql.logshipping.threshold.migration.monitorids";
					try {
						if (!DBUtil.hasGlobalConfigValue(migrationKey)) {
							PreparedStatement mssqlResIdPs = null;
							ResultSet mssqlResIdRs = null;
							try {
								// Get all existing MSSQL monitor resource IDs
								mssqlResIdPs = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'MSSQL-DB-server'");
								mssqlResIdRs = AMConnectionPool.executeQuery(mssqlResIdPs);
								StringBuilder resIdBuilder = new StringBuilder();
								while (mssqlResIdRs.next()) {
									if (resIdBuilder.length() > 0) {
										resIdBuilder.append(",");
									}
									resIdBuilder.append(mssqlResIdRs.getLong("RESOURCEID"));
								}
								String allMssqlResIds = resIdBuilder.toString();
								if (!allMssqlResIds.isEmpty()) {
									DBUtil.insertIntoGlobalConfig(migrationKey, allMssqlResIds);
									AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Loaded " +
											allMssqlResIds.split(",").length + " MSSQL monitor IDs for threshold migration: " + allMssqlResIds);
								} else {
									DBUtil.insertIntoGlobalConfig(migrationKey, "");
									AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: No MSSQL monitors found for threshold migration");
								}
							} finally {
								AMConnectionPool.closeResultSetandPrepStmt(mssqlResIdRs, mssqlResIdPs);
							}
						}
					} catch (Exception e) {
						AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Failed to load MSSQL resource IDs for migration key : " + e.getMessage());
					}
				}
				// Insert the key to AM_GLOBAL_CONFIG table
				DBUtil.insertIntoGlobalConfig(key, "true");
				AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Migration completed successfully");
			}

			// Runs on every call once the key exists and adds the polled data sync attributes
			if (DBUtil.hasGlobalConfigValue(key) && EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
				// Add synchronized attributes for all secondary attributes
				try {
					// Three calls share one try; if one throws, the ones after it are skipped
					// until the next call, since this block runs on every call.
					DashboardUtil.addPolledDataSyncedAttributes(3860L, 3861L);
					DashboardUtil.addPolledDataSyncedAttributes(8044L, 8048L);
					DashboardUtil.addPolledDataSyncedAttributes(71082L, 71084L);
					AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Polled data sync attributes added successfully");
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Failed to add polled data sync attributes : " + e.getMessage());
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Each pair is {resource-bundle key, TYPEID}; the key text itself is stored in DISPLAYNAME,
	 * not its translated text.
	 */
	private void updateWebGroupData() {
		// Display names to be updated with their typeid
		final String[][] updates = {
			{"am.webclient.mg.type.urlcomponent", "1001"},
			{"am.webclient.mg.type.webservercomponent", "1002"},
			{"am.webclient.mg.dependency.applicationcomponent", "1003"},
			{"am.webclient.mg.dependency.dbcomponent", "1004"},
			{"am.webclient.mg.dependency.hostservers", "1006"},
			{"am.webclient.mg.dependency.networkdevices", "1007"},
			{"am.webclient.mg.dependency.edgegroup", "1008"}
		};
		PreparedStatement ps = null;
		try {
			// Fresh install: Insert the data to AM_GLOBALCONFIG table
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.web.group.components.updated", "true");
			} else if (!DBUtil.hasGlobalConfigValue("am.web.group.components.updated")) {
				// Creating prepared statements
				final String sql = "UPDATE AM_MONITORGROUP_TYPES SET DISPLAYNAME = ? WHERE TYPEID = ?";
				// All seven updates go in one batch, and a TYPEID with no row just updates
				// nothing. Fresh installs write only the marker and never run the batch.
				ps = AMConnectionPool.getPreparedStatement(sql);
				// Iterate through the display names to be updated
				for (String[] update : updates) {
					// Inserting the values to the prepared statements
					ps.setString(1, update[0]);
					ps.setInt(2, Integer.parseInt(update[1]));
					// Adding the update to the batch
					ps.addBatch();
				}
				// Executing the prepared statements for updating the displayname of the attributes
				AMConnectionPool.executeBatch(ps);
				// Insert the data to AM_GLOBALCONFIG table
				DBUtil.insertIntoGlobalConfig("am.web.group.components.updated", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: updateWebGroupData :: Exception in updating web group component labels : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Runs on every call but inserts each key only when absent, so stored values are never changed
	 * here. The resid list starts as an empty value. The show-details key copies the customer
	 * setup flag as 'true' or 'false' at the time it is first inserted.
	 */
	private void addGCKeyforWeblogicServer() {
		try {
			boolean isHdfcCustomer = DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup");
			if (!DBUtil.hasGlobalConfigValue("am.weblogic.internal.deployment.enabled.resids")) {
				DBUtil.insertIntoGlobalConfig("am.weblogic.internal.deployment.enabled.resids", "");
			}
			// Internal deployment details are shown when the customer setup flag is set
			if (!DBUtil.hasGlobalConfigValue("am.weblogic.show.internal.deploymentdetails")) {
				DBUtil.insertIntoGlobalConfig("am.weblogic.show.internal.deploymentdetails", String.valueOf(isHdfcCustomer));
			}
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes18 :: addGCKeyforWeblogicServer() :: Error occured while updating the key in AM_GLOBALCONFIG For Weblogic Server: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	private void insertFileMonitorAllowDebugInfoOption() {//It is a serverconfig so will be executed in every upgrade and  if the key exists will not add to the table
		if (DBUtil.hasServerConfigValue("am.file.admin.only.access.for.debug.info")) {
			return;
		}
		ResultSet rs = null;
		try {
			int count=0;
			// Counts file monitor rows whose FILECHECKTYPE is not -1; any such row makes the new
			// option default to true. For example, 3 rows give 'true' and 0 rows give 'false'.
			// COUNT(*) always returns one row.
			rs= AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM AM_FILEDIR WHERE FILECHECKTYPE<>-1");
			if (rs.next()) {
				count = rs.getInt(1);
			}
			boolean optionToBeEnabled = count>0;
			// INSERT ... SELECT from AM_SERVERCONFIG itself places the key after the last UI key,
			// at MAX(KEYORDERINUI) + 1. The boolean is spliced into the SQL as the text true or
			// false.
			String query = "INSERT INTO AM_SERVERCONFIG (NAME, VALUE, TYPE, SHOWKEYINUI, KEYORDERINUI, KEYREQUIRERESTART, SERVERTYPE) select 'am.file.admin.only.access.for.debug.info','"+optionToBeEnabled+"',5,'true',MAX(KEYORDERINUI)+1,'false','ALL' from AM_SERVERCONFIG";
			AMConnectionPool.executeUpdateStmt(query);
			if (optionToBeEnabled) {
				// The notification is sent only when the option starts as true. If notifyAPM
				// throws, the key is already stored, so the catch logs the error and the
				// notification is not retried on later calls.
				notifyAboutOldHTMLLinks();
			}
			AMLog.debug("AMServicePackFixes18 :: insertFileMonitorAllowDebugInfoOption :: Server config key inserted successfully with value -> " + optionToBeEnabled);
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: insertFileMonitorAllowDebugInfoOption :: Failed to insert server config key." + "ExMsg:" + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Title and content are set to message keys as they stand, not looked up with FormatUtil as
	 * the other notifications here are. Only the ADMIN role receives it, using the template
	 * without a link.
	 */
	private void notifyAboutOldHTMLLinks() {
		// In-App Notification
		InAppNotificationDetails notification = new InAppNotificationDetails();
		notification.setTitle("am.file.monitor.notification.title");
		notification.setContent("am.file.monitor.notification.debug.info.links");
		notification.setImagePath("/images/inapp_newsletter_icon.svg");
		// Roles which are allowed to view the notification
		List<String> roles = new ArrayList<>();
		roles.add(UserCreationUtil.ROLES.ADMIN.name());
		InAppNotificationService.notifyAPM(InAppNotificationCode.FILE_MONITORING_DEBUG_INFO_LINK, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.MONITOR, notification, roles);
	}

	/*
	 * Backfills APIKEY_LAST_REGENERATED for existing users.
	 * Skips if marker already present.
	 */
	public void backfillAPIKeyTimestamp() {
		try {
			// If already migrated, do nothing
			if (DBUtil.hasGlobalConfigValue("am.usermgmt.apiKeyLastRegen.migration.done")) {
				return;
			}

			// Seeding is skipped on fresh start
			if (!NmsUtil.isFreshStart()) {
				// Seeding runs only on upgrades. The marker follows it, so if seeding throws, the
				// marker stays unset and seeding repeats on the next call. On a fresh install the
				// marker is written directly. The seeded count is only logged.
				int seededCount = APMUserManagementDao.seedLastAPIKeyGenerationForAllUsers();
				AMLog.debug("AMServicePackFixes18 :: backfillAPIKeyTimestamp() :: Migration completed. Seeded APIKEY_LAST_REGENERATED for " + seededCount + " existing user(s).");
			}
			DBUtil.insertIntoGlobalConfig("am.usermgmt.apiKeyLastRegen.migration.done", "true");
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes18 :: backfillAPIKeyTimestamp() :: Exception occurred during migration. Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Mixes once-only steps, each behind its own marker, with steps that run on every call:
	 * parsing the alert rule and recommendation XML, starting the schedulers and creating the
	 * recommendation dashboard.
	 */
	private static void insertDefaultForecastAlert() {
		PreparedStatement ps = null;
		try {
			// Inserting the default forecast alert
			if(!DBUtil.hasGlobalConfigValue("am.forecast.alert.inserted")) {
				final String insertQuery = "INSERT INTO AM_FORECAST_ALERT (ID, Status, StartTime, EndTime, SchedulerTime, OverRideThreshold, EscalateHealth) VALUES (?,?,?,?,?,?,?)";
				ps = AMConnectionPool.getPreparedStatement(insertQuery);
				// The default alert gets ID EnterpriseUtil.RANGE + 1. It is stored as Enabled on
				// fresh installs and Disabled on upgrades. StartTime 10:00, EndTime 17:00 and
				// SchedulerTime 01:30 are bound as SQL TIME values parsed from text.
				ps.setLong(1, EnterpriseUtil.RANGE+1);
				ps.setString(2, NmsUtil.isFreshStart() ? "Enabled" : "Disabled");
				ps.setTime(3, Time.valueOf("10:00:00"));
				ps.setTime(4, Time.valueOf("17:00:00"));
				ps.setTime(5, Time.valueOf("01:30:00"));
				ps.setBoolean(6, false);
				ps.setBoolean(7, true);
				AMConnectionPool.executeUpdateStmt(ps);
				DBUtil.insertIntoGlobalConfig("am.forecast.alert.inserted", "true");
			}
			ForecastAlertUtil.parseAlertRuleXML();
			RecommendationXMLParser.parseRecommendationXML();
			// Boolean.getBoolean reads a JVM system property, not the global config. The
			// schedulers start only when isDataPrePopulationStart is not true and this is not the
			// admin server.
			if(!Boolean.getBoolean("isDataPrePopulationStart") && !EnterpriseUtil.isAdminServer()) {
				ForecastAlertUtil.startForecastAlertTaskScheduler();
				ForecastAlertUtil.startForecastAlertRiseScheduler(true);
			}

			// Moves forecast rules from attribute 40919 to 40909 once. Below, rules on attribute
			// 9881 get THRESHOLDVALUE reset to 0 once. Each change has its own marker.
			if(!DBUtil.hasGlobalConfigValue("am.forecast.alert.win19.attributeid.migration")) {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_FORECAST_ALERT_RULE SET ATTRIBUTEID=40909 WHERE ATTRIBUTEID=40919");
				DBUtil.insertIntoGlobalConfig("am.forecast.alert.win19.attributeid.migration", "true");
			}
			// Resets the RDS attribute threshold in forecast alert rules
			if(!DBUtil.hasGlobalConfigValue("am.forecast.alert.rds.threshold.migration")) {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_FORECAST_ALERT_RULE SET THRESHOLDVALUE=0 WHERE ATTRIBUTEID=9881");
				DBUtil.insertIntoGlobalConfig("am.forecast.alert.rds.threshold.migration", "true");
			}
			// Creates the forecast recommendation dashboard
			DashboardUtil.createForecastRecommendationDashboard();
		} catch(Exception ex) {
			// Any exception skips the remaining steps of this call, including the dashboard
			// creation. The statement closed in finally is null unless the insert branch ran.
			AMLog.debug("AMServicePackFixes18 :: insertDefaultForecastAlert() :: Exception occurred While inserting the Forecast Alert. Error Message : "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Chooses once which Exchange mail implementation, LEGACY or MODERN, the primary and secondary
	 * settings use. Fresh installs get MODERN for both. The fresh-start branch catches its own
	 * errors. The upgrade branch reads values, queries the EWS status and sends the notification
	 * outside any try, so an exception there leaves this method.
	 */
	public void processEWSMigration() {
		if (NmsUtil.isFreshStart()) {
			try {
				DBUtil.insertIntoGlobalConfig("exchange.implementation.primary", "MODERN");
				DBUtil.insertIntoGlobalConfig("exchange.implementation.secondary", "MODERN");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes17 :: initializeEWSImplementationPreference :: Exception : " + e.getMessage());
			}
		} else {
			String primaryImpl = DBUtil.getGlobalConfigValuesFromDB("exchange.implementation.primary");
			String secondaryImpl = DBUtil.getGlobalConfigValuesFromDB("exchange.implementation.secondary");
			
			// Acts only when both keys are missing; if just one of them is stored, nothing
			// changes.
			if (primaryImpl == null && secondaryImpl == null) {
				Map<String, Boolean> stats = GraphMailUtil.getEWSConfigurationStatus();
				boolean isPrimaryEWS = stats.get("isPrimaryEWS");
				boolean isSecondaryEWS = stats.get("isSecondaryEWS");
				if (isPrimaryEWS || isSecondaryEWS) {
					InAppNotificationDetails exchangeNotification = new InAppNotificationDetails();
					exchangeNotification.setTitle(FormatUtil.getString("am.webclient.exchange.migration.inappnotification.title"));
					exchangeNotification.setContent(FormatUtil.getString("am.webclient.exchange.migration.inappnotification.description"));
					exchangeNotification.setUrl(FormatUtil.getString("am.webclient.exchange.migration.help.link"));
					exchangeNotification.setImagePath("/images/warning-round.svg");
					List<String> roles = new ArrayList<>();
					roles.add(UserCreationUtil.ROLES.ADMIN.name());
					roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
					InAppNotificationService.notifyAPM(InAppNotificationCode.EXCHANGE_INTEGRATION_MIGRATION_NOTIFICATION,
							InAppNotificationUtil.InAppNotificationTemplate.BASIC,
							InAppNotificationUtil.InAppNotificationCategory.GENERAL,
							exchangeNotification, roles);
					// Example: primary on EWS and secondary not gives primary LEGACY and secondary
					// MODERN, and admins are notified; with neither on EWS both become MODERN
					// without a notification.
					primaryImpl = isPrimaryEWS ? "LEGACY" : "MODERN";
					secondaryImpl = isSecondaryEWS ? "LEGACY" : "MODERN";
				} else {
					primaryImpl = "MODERN";
					secondaryImpl = "MODERN";
				}
				try {
					DBUtil.insertIntoGlobalConfig("exchange.implementation.primary", primaryImpl);
					DBUtil.insertIntoGlobalConfig("exchange.implementation.secondary", secondaryImpl);
					// Legacy EWS is marked disabled only when both settings end as MODERN; a
					// single LEGACY side leaves it enabled.
					if ("MODERN".equals(primaryImpl) && "MODERN".equals(secondaryImpl)) {
						GraphMailUtil.markLegacyEWSDisabled();
					}
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes17 :: initializeEWSImplementationPreference :: Exception : " + e.getMessage());
				}
			}
		}
	}


	/**
     * Decides once whether the V2 license model is enabled and records it in the global config value "IsV2LicenseModelEnabled".
     *
     * - If the value is already present, nothing is done.
     * - For T or F user types, V2 is enabled directly.
     * - For Perpetual licenses, the AMS expiry date is used as the V1 expiry date.
     * - Otherwise V2 stays disabled while the V1 license is still active on an existing installation.
     *
     * The V1 expiry date is stored encrypted in `license.model.v1.expirydate`.
     */
    public static void checkAndUpdateLicenseModelV2()
    {
        // One-element array so the anonymous Runnable can assign to it; in Java a captured local
        // variable must be effectively final.
        long[] daysLeftForV1Expiry =
        { -1 };
        // The Runnable is called directly with run() below, on the current thread; it is not
        // handed to an executor.
        final Runnable licenseModelCheck = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String v1ExpiryDate = "";
                    // If the license model was already decided, do nothing
                    if (DBUtil.hasGlobalConfigValue("IsV2LicenseModelEnabled"))
                    {
                        return;
                    }

                    // Each value comes from a new getFreeEditionDetails() call. For Perpetual
                    // licenses the V1 day count and expiry date are replaced further down.
                    daysLeftForV1Expiry[0] = FreeEditionDetails.getFreeEditionDetails().getExpiryDate();
                    String currentLicenseType = FreeEditionDetails.getFreeEditionDetails().getLicenseModel();
                    v1ExpiryDate = FreeEditionDetails.getFreeEditionDetails().getDateOfLicenseExpiry();
                    String userType = FreeEditionDetails.getFreeEditionDetails().getUserType();

                    AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes18 :: checkAndUpdateLicenseModelV2() :: Current License Type: " + currentLicenseType + " | User Type: " + userType
                            + " | V1 Expiry Date: " + v1ExpiryDate
                            + " | Days Left for V1 Expiry: " + daysLeftForV1Expiry[0]);

                    // If it’s a T or F user type, directly enable V2
                    if ("T".equalsIgnoreCase(userType) || "F".equalsIgnoreCase(userType))
                    {
                        // T and F user types return right after enabling V2, so no V1 expiry date
                        // is stored for them.
                        DBUtil.insertOrUpdateGlobalConfigValue("IsV2LicenseModelEnabled", "true");
                        AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes18 :: checkAndUpdateLicenseModelV2() :: V1 Expiry Date in user type if block to encrypt and insert: " + v1ExpiryDate);
                        return;
                    }

                    // If the current license type is Perpetual, check the AMSExpiryDate when AMS is separate
                    if (currentLicenseType.equalsIgnoreCase(FreeEditionDetails.LICENSINGMODEL.Perpetual.toString()))
                    {
                    	// For Perpetual licenses, both the day count and the date are replaced
                    	// with the AMS values before the fresh-start decision.
                    	daysLeftForV1Expiry[0] =FreeEditionDetails.getFreeEditionDetails().getAMSExpiryDate();
                        v1ExpiryDate = FreeEditionDetails.getFreeEditionDetails().getDateOfAMSExpiry();
                        if (NmsUtil.isFreshStart())
                        {
                            DBUtil.insertOrUpdateGlobalConfigValue("IsV2LicenseModelEnabled", "true");
                            return;
                        }
                        else
                        {
                            // Perpetual upgrades keep V2 off and store the encrypted AMS expiry
                            // date, returning before the shared store below. Perpetual fresh
                            // installs enable V2 and store no date.
                            DBUtil.insertOrUpdateGlobalConfigValue("IsV2LicenseModelEnabled", "false");
                            v1ExpiryDate = AMEncryption.encrypt(v1ExpiryDate);
                            DBUtil.insertOrUpdateGlobalConfigValue("license.model.v1.expirydate", v1ExpiryDate);
                            return;
                        }
                    }else if (daysLeftForV1Expiry[0] < 0 || NmsUtil.isFreshStart())
                    {
                        // If V1 expiry is not set or less than 0 days remaining, enable V2
                         DBUtil.insertOrUpdateGlobalConfigValue("IsV2LicenseModelEnabled", "true");
                        
                    }
                    else{ // V2 is not enabled because still v1 licensing is active
                         // Non-perpetual outcomes: with fewer than 0 days left, or on a fresh
                         // install, V2 is enabled; otherwise, for example with 40 days left on an
                         // upgrade, it stays disabled. Both cases fall through to store the
                         // encrypted V1 date.
                         DBUtil.insertOrUpdateGlobalConfigValue("IsV2LicenseModelEnabled", "false");
                    }

                    // Store the V1 expiry date in the global config
                    AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes18 :: checkAndUpdateLicenseModelV2() :: V1 Expiry Date in inner if block to encrypt and insert: " + v1ExpiryDate);
                    // The date is encrypted with AMEncryption before storing, and insertOrUpdate
                    // replaces any earlier value under the same key.
                    v1ExpiryDate = AMEncryption.encrypt(v1ExpiryDate);
                    DBUtil.insertOrUpdateGlobalConfigValue("license.model.v1.expirydate", v1ExpiryDate);

                    AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes18 :: checkAndUpdateLicenseModelV2() :: V1 Expiry Date after decryption: " + v1ExpiryDate);
                    return;
                }
                catch (Exception ex)
                {
                    AMLog.logLicenseRegisterErr("AMServicePackFixes18 :: checkAndUpdateLicenseModelV2() :: Exception occurred while checking and updating license model. Error: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        };

        try
        {
            // Boolean.getBoolean reads a JVM system property; while isDataPrePopulationStart is
            // true, no license decision is made and no key is written.
            if (!Boolean.getBoolean("isDataPrePopulationStart"))
            {
                licenseModelCheck.run();
            }
        }
        catch (Exception e)
        {
            AMLog.logLicenseRegisterErr("AMServicePackFixes18 :: checkAndUpdateLicenseModelV2() :: Exception occurred while updating plugin license model. Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adds the 'validateservercertificate' column to the 'am_resourceconfig_ext' table 
     * and since we do not add this for new schema we have restricted addition on fresh start.
     */
    private void addValidateServerCertificateColumn() {
        try {
            String globalConfigKey = "am.mssql.validateservercertificate.column.added";
            if (NmsUtil.isFreshStart()){
                DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
            }else if (!DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                String dataType = "BIT";
                String columnAttributes = "NOT NULL DEFAULT 0";

                // The database type is read with getDBType and compared to 'pgsql' ignoring case.
                // PostgreSQL gets BOOLEAN NOT NULL DEFAULT false, and every other type gets BIT
                // NOT NULL DEFAULT 0, so existing rows hold false or 0 after the add.
                if ("pgsql".equalsIgnoreCase(DBQueryUtil.getDBType())) 
                {
                    dataType = "BOOLEAN";
                    columnAttributes = "NOT NULL DEFAULT false";
                }

                DBUtil.addColumn("AM_RESOURCECONFIG_EXT", "VALIDATESERVERCERTIFICATE", dataType, null, columnAttributes, true);
                AMLog.debug("AMServicePackFixes18 : addValidateServerCertificateColumn() :: Column VALIDATESERVERCERTIFICATE added successfully to AM_RESOURCECONFIG_EXT table");
                DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addValidateServerCertificateColumn() :: Exception while adding column :: " + e.getMessage());
            e.printStackTrace();
        }
    
    }
    
	/*
     * If added-new-column to existing table and data is pumped to the column 
     * then we need to check isFreshstart() property
     */
    public void addColumnForRDB_OrgCategorySupport()
    {
        try
        {
            // Existing mapping rows take '-' from the NOT NULL default, so ORG_CATEGORY is never
            // NULL after the add. Fresh installs only record the marker.
            String globalConfigKey = "am.rdb.mapping.orgtype.column.added.179900";

            if (NmsUtil.isFreshStart())
            {
                DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
            }
            else if (!DBUtil.hasGlobalConfigValue(globalConfigKey))
            {
                DBUtil.addColumn("AM_RDB_TYPE_MAPPING", "ORG_CATEGORY", "VARCHAR", "255", "NOT NULL DEFAULT '-'");
                AMLog.debug("AMServicePackFixes17 :: addColumnForRDB_OrgCategorySupport() | Column ORG_CATEGORY added successfully to AM_RDB_TYPE_MAPPING ");
                DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMServicePackFixes17 :: addColumnForRDB_OrgCategorySupport() | Exception while adding column ORG_CATEGORY to AM_RDB_TYPE_MAPPING | Exception - "+e.getMessage());
            e.printStackTrace();
        }
    }
    
    private void addColumnsInExistingTableForApplogNotification()
    {
        try
        {
            // Runs once on any install. The two column adds are skipped on fresh start, but the
            // cleanup update and the marker run in both cases. The marker uses insertOrUpdate, so
            // it is written even if a row with that name already exists.
            if (!DBUtil.hasGlobalConfigValue("am.applog.notification.columns.added"))
            {
                // These columns will be added in create schema for fesh start
                if (!NmsUtil.isFreshStart()){
                    DBUtil.addColumn("WM_APPLOG_LOGS_USAGE","LAST_NOTIFICATION_STATUS", "INTEGER" , null , "DEFAULT 0", false);
                    DBUtil.addColumn("WM_APPLOG_LOGS_USAGE","NOTIFICATION_TIME", "BIGINT" , null , "DEFAULT 0", false);
                }
                // Sets SCHEDULE_INTERVAL to 744 for the two named tables, replacing whatever
                // interval they had before.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL=744 WHERE TABLENAME IN ('AM_SERVER_AGENT_WMS_RESPONSE_INFO', 'AM_APPLOG_REQUEST_DATA')");
                DBUtil.insertOrUpdateGlobalConfigValue("am.applog.notification.columns.added", "true");
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMServicePackFixes18 :: AddColumnsInExistingTableForApplogNotification :: Exception :"+e.getMessage());
            e.printStackTrace();
        }
    }

    private void addTargetScopeColumnToApplogProfile()
    {
        try
        {
            // TARGET_SCOPE is a nullable VARCHAR(20) with no default, so existing profiles keep
            // NULL. fixIssues calls this before createDefaultOsLogProfiles, which sets
            // TARGET_SCOPE on the profiles it creates through updateProfileTargetScope.
            if (!DBUtil.hasGlobalConfigValue("am.applog.profile.targetscope.column.added"))
            {
                // For fresh start, the column will be added through create schema
                if (!NmsUtil.isFreshStart())
                {
                	DBUtil.addColumn("WM_APP_LOGTYPE_PROFILE", "TARGET_SCOPE", "VARCHAR", "20", null, false);
                }
                DBUtil.insertOrUpdateGlobalConfigValue("am.applog.profile.targetscope.column.added", "true");
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMServicePackFixes18 :: addTargetScopeColumnToApplogProfile :: Exception :"+e.getMessage());
            e.printStackTrace();
        }
    }

    private void initApplogUsageNotificationScheduler()
    {
        try
        {
            // Inserts four scheduler entries for the applog usage notification module, with the
            // values 50, 75, 90 and 100; the last two also pass true. All four and the marker
            // share one try, so if a later insert throws, the next call inserts all four again.
            if (!DBUtil.hasGlobalConfigValue("am.applog.usage.exceed.notification.mail.enabled"))
            {
                TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, 50L);
                TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, 75L);
                TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, 90L, true);
                TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, 100L, true);
                DBUtil.insertIntoGlobalConfig("am.applog.usage.exceed.notification.mail.enabled", "true");
            }
            // A separate key, seeded false once and left alone afterwards by this method.
            if (!DBUtil.hasGlobalConfigValue("applog.usage.reset.scheduler"))
            {
                DBUtil.insertIntoGlobalConfig("applog.usage.reset.scheduler", "false");
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMServicePackFixes18 :: initApplogUsageNotificationScheduler :: Exception :"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Adds a TRYNOW_USAGE column to applog master and daily usage tables for tryNow usage tracking.
     */
    private void addTryNowUsageColumnToApplogTables() {
        try {
            if (!DBUtil.hasGlobalConfigValue("am.applog.trynow.usage.column.added")) {
                // Both columns are BIGINT DEFAULT 0 and are added only on upgrades; the marker is
                // written on every install type.
                if (!NmsUtil.isFreshStart()) {
                    DBUtil.addColumn("AM_APPLOG_MAS_DETAILS", "TRYNOW_USAGE", "BIGINT", null, "DEFAULT 0", false);
                    DBUtil.addColumn("AM_APPLOG_USAGE", "TRYNOW_USAGE", "BIGINT", null, "DEFAULT 0", false);
                }
                DBUtil.insertOrUpdateGlobalConfigValue("am.applog.trynow.usage.column.added", "true");
                AMLog.debug("AMServicePackFixes18 :: addTryNowUsageColumnToApplogTables :: TRYNOW_USAGE columns added successfully");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addTryNowUsageColumnToApplogTables :: Exception :" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void addCreationTimeColumnInExistingAgentTable()
    {
        String globalConfigKey = "am.server.agent.creationtime.column.added";
        try
        {
            if (!DBUtil.hasGlobalConfigValue(globalConfigKey))
            {
                if (!NmsUtil.isFreshStart())
                {
                    // CREATION_TIME is added nullable with no default, so the backfill below can
                    // target rows WHERE CREATION_TIME IS NULL. The subquery matches AGENTKEY to a
                    // managed object's RESOURCEID; an agent with no such object gets no value and
                    // stays NULL. The returned row count is only logged.
                    DBUtil.addColumn("AM_SERVER_AGENT_INFO", "CREATION_TIME", "BIGINT", null, null);
                    // Backfill the existing agents' creation time from their managed object
                    int upgradeRows = AMConnectionPool.executeUpdateStmt("UPDATE AM_SERVER_AGENT_INFO SET CREATION_TIME = (SELECT MO.CREATIONTIME FROM AM_ManagedObject MO WHERE MO.RESOURCEID = AM_SERVER_AGENT_INFO.AGENTKEY) WHERE CREATION_TIME IS NULL");
                    AMLog.debug("AMServicePackFixes18 :: addCreationTimeColumnInExistingAgentTable :: CREATION_TIME backfilled for " + upgradeRows + " agent(s)");
                }
                DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey, "true");
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMServicePackFixes18 :: addCreationTimeColumnInExistingAgentTable :: Exception :" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void addCreationTimeColumnInExistingSubAgentTable()
    {
        String globalConfigKey = "am.server.subagent.creationtime.column.added";
        try
        {
            if (!DBUtil.hasGlobalConfigValue(globalConfigKey))
            {
                if (!NmsUtil.isFreshStart())
                {
                    // Only the column is added, named CREATIONTIME without the underscore used in
                    // the agent table. There is no backfill, so existing subagent rows keep NULL.
                    DBUtil.addColumn("AM_SERVER_SUBAGENTS", "CREATIONTIME", "BIGINT", null, null);
                }
                DBUtil.insertOrUpdateGlobalConfigValue(globalConfigKey, "true");
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMServicePackFixes18 :: addCreationTimeColumnInExistingSubAgentTable :: Exception :" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void addFSOPackageUploadAuditOperation()
    {
        // Operation 362 with its details key; the marker key contains the same number, so each
        // operation keeps its own marker.
        addServerAgentAuditOperation(362, "am.auditlog.operation.fso.package.upload", "am.fso.package.upload.audit.op.362.added");
    }

    private void addFSORegistrationScriptAuditOperation()
    {
        // Same delegation for operation 363, with its own details key and marker.
        addServerAgentAuditOperation(363, "am.auditlog.operation.fso.script.generate", "am.fso.script.generate.audit.op.363.added");
    }

    /**
     * Seeds the given operation into AM_AUDIT_OPERATIONS under the server agent module, unless the
     * operation id is already used for other details.
     */
    private void addServerAgentAuditOperation(int opId, String details, String configKey)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            if (DBUtil.hasGlobalConfigValue(configKey))
            {
                return;
            }
            ps = AMConnectionPool.getPreparedStatement("SELECT DETAILS FROM AM_AUDIT_OPERATIONS WHERE OPERATION = ?");
            ps.setInt(1, opId);
            rs = ps.executeQuery();
            // At most one row is read. The result set and statement are closed at once and set to
            // null, so the finally block does not close them a second time and ps can be reused
            // for the insert.
            final boolean exists = rs.next();
            final String existingDetails = exists ? rs.getString("DETAILS") : null;
            AMConnectionPool.closeResultSet(rs);
            rs = null;
            AMConnectionPool.closePreparedStatement(ps);
            ps = null;

            // Three cases. If the ID is free, the row is inserted and the marker written. If the
            // ID already holds the same details, only the marker is written. If the ID holds other
            // details, nothing is written and the check repeats on every call.
            if (exists && !details.equals(existingDetails))
            {
                // The id is already taken by another operation
                AMLog.debug("AMServicePackFixes18 :: addServerAgentAuditOperation :: Audit operation id " + opId + " is already used by " + existingDetails + " - not overwriting");
                return;
            }
            if (!exists)
            {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_AUDIT_OPERATIONS (OPERATION,DETAILS,MODULE) VALUES (?,?,?)");
                ps.setInt(1, opId);
                ps.setString(2, details);
                // The module is always the server agent monitors audit module key, whatever
                // operation is seeded.
                ps.setString(3, "am.auditlog.module.server.agent.monitors");
                AMConnectionPool.executeUpdateStmt(ps);
            }
            DBUtil.insertOrUpdateGlobalConfigValue(configKey, "true");
            AMLog.debug("AMServicePackFixes18 :: addServerAgentAuditOperation :: Audit operation " + opId + " seeded");
        }
        catch (final Exception e)
        {
            AMLog.debug("AMServicePackFixes18 :: addServerAgentAuditOperation :: Exception for operation " + opId + " :" + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    private void createDefaultOsLogProfiles()
    {
        // Seeds one default Windows profile and one default Linux profile; skipped on the admin server
        final String globalConfigKey = "apminsight.applog.default.os.profiles.created";
        if (DBUtil.hasGlobalConfigValue(globalConfigKey))
        {
            return;
        }
        try
        {
            if (EnterpriseUtil.isAdminServer())
            {
            	DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
                return;
            }
            // The factory is initialized from the conf folder under the user.dir system property
            // before it is asked whether it is available.
            AppLogFactoryService.initialize(System.getProperty("user.dir") + File.separator + "conf" + File.separator);
            if (!AppLogFactoryService.getInstance().isFactoryAvailable())
            {
                // Leaving the global config value unset means the task retries on every startup
                AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfiles :: Applog factory not available - skipping, will retry on next startup");
                return;
            }
            // Both profiles are attempted even when the first fails, since the results are
            // combined only afterwards. The marker needs both to be true. An existing profile with
            // the same name counts as true, so a rerun creates only what is still missing.
            final boolean windowsDone = createDefaultOsLogProfile("Default Windows Event Log", "windowseventlog", "WINDOWS");
            final boolean linuxDone = createDefaultOsLogProfile("Default Syslog", "syslog", "LINUX");
            if (windowsDone && linuxDone)
            {
            	DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
            }
        }
        catch (final Throwable e)
        {
            // Catches Throwable, not just Exception, so errors as well as exceptions from the log
            // factory or profile code are logged here instead of leaving fixIssues.
            AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfiles :: Exception while creating default OS log profiles: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the profile already exists or was created with its scope and host
     * mappings. Returns false when the log type cannot be found or created, when it has no default
     * source files for the OS, or when the profile row or scope update fails. A false result keeps
     * the caller's marker unset.
     */
    private boolean createDefaultOsLogProfile(String displayName, String logType, String targetScope)
    {
        try
        {
            if (ServerAgentUtil.checkApplogProfileDisplayNameExists(0L, displayName))
            {
                // A log profile with this name already exists; treat it as done
                AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Skipped '" + displayName + "' - a log profile with this name already exists");
                return true;
            }
            // Looks up the log type config whose LOGTYPE matches and whose DELETED_TIME is null.
            // No row, or a row without LOGTYPE_ID, leads to creating the log type from its
            // defaults.
            final Map<String, Object> ltConfigCriteria = new HashMap<>();
            ltConfigCriteria.put("LOGTYPE", logType);
            ltConfigCriteria.put("DELETED_TIME", null);
            final Map<String, Object> logtypeConfig = ApplogDBUtil.getAppLogtypeConfig(ltConfigCriteria);
            Object logtypeId = logtypeConfig != null ? logtypeConfig.get("LOGTYPE_ID") : null;
            if (logtypeId == null)
            {
                // The log type is not in WM_APP_LOGTYPE_CONFIG yet, so create it
                logtypeId = createDefaultLogType(logType);
                if (logtypeId == null)
                {
                    AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Skipped '" + displayName + "' - log type '" + logType + "' was not found in WM_APP_LOGTYPE_CONFIG and could not be created");
                    return false;
                }
            }
            final DefaultLogTypeConfig defaultLTConfig = LogTypeUtil.getDefaultLogTypeConfig(logType);
            // Any targetScope other than WINDOWS is treated as LINUX when choosing the default
            // file lists.
            final String osKey = "WINDOWS".equals(targetScope) ? "WINDOWS" : "LINUX";
            // When no default config exists for the log type, both lists are empty and the source
            // check below returns false.
            final List<String> sourceFiles = defaultLTConfig != null ? defaultLTConfig.getSourceFileNames(osKey) : new ArrayList<>();
            final List<String> excludedFiles = defaultLTConfig != null ? defaultLTConfig.getExcludedFileNames(osKey) : new ArrayList<>();
            // A log type with no default source files for this OS returns false, so the caller's
            // marker stays unset and the check repeats on the next call.
            if (sourceFiles.isEmpty())
            {
                // Nothing to watch on this OS for this log type - don't create a useless log profile
                AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Skipped '" + displayName + "' - log type '" + logType + "' has no default " + osKey + " source files");
                return false;
            }

            // SOURCE: 1 (file-based source) or 2 (windows event source)
            final int source = "windowseventlog".equals(logType) ? 2 : 1;
            final Map<String, Object> profileData = new HashMap<>();
            profileData.put("DISPLAYNAME", displayName);
            profileData.put("LOGTYPE_ID", logtypeId);
            profileData.put("SOURCE", source);
            // Lists are joined with a comma and a space, so [a.log, b.log] becomes 'a.log, b.log'.
            // An empty exclude list is stored as null instead of an empty string. CREATED_TIME is
            // the current time in milliseconds.
            profileData.put("INCLUDE_FILES", String.join(", ", sourceFiles));
            profileData.put("EXCLUDE_FILES", excludedFiles.isEmpty() ? null : String.join(", ", excludedFiles));
            profileData.put("CREATED_TIME", System.currentTimeMillis());
            final Map<String, Object> created = ApplogDBUtil.createAppLogtypeProfile(profileData);
            if (created == null || created.get("PROFILE_ID") == null)
            {
                AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Failed to create log profile row for '" + displayName + "'");
                return false;
            }
            // PROFILE_ID is cast to Long; any other type throws ClassCastException, which the
            // catch below turns into false.
            final Long profileId = (Long) created.get("PROFILE_ID");
            final int rows = ApplogDBUtil.updateProfileTargetScope(profileId, targetScope);
            // Exactly one updated row counts as success; zero or more than one both lead to the
            // delete below.
            if (rows != 1)
            {
                // A profile without its scope must not remain, so delete it again
                AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Failed to set TARGET_SCOPE for '" + displayName + "' (profile " + profileId + ") - rolling back");
                final Map<String, Object> deleteAddInfo = new HashMap<>();
                deleteAddInfo.put("PROFILE_ID", profileId);
                ApplogDBUtil.deleteAppLogtypeProfile(deleteAddInfo);
                return false;
            }

            // Each host resolved for the scope becomes one mapper row with RESOURCE_TYPE 2,
            // inserted in one bulk call. With no matching hosts the profile is still kept and true
            // is returned.
            final List<Long> resourceList = ApplogDBUtil.resolveMonitorsForScope(targetScope);
            if (!resourceList.isEmpty())
            {
                final List<Map<String, Object>> dataList = new ArrayList<>();
                for (final Long resourceId : resourceList)
                {
                    final Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("PROFILE_ID", profileId);
                    dataMap.put("RESOURCE_ID", resourceId);
                    dataMap.put("RESOURCE_TYPE", 2);
                    dataList.add(dataMap);
                }
                ApplogDBUtil.insertBulkDataForApplogProfileMapper(dataList);
            }
            AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Created '" + displayName + "' (profile " + profileId + ", scope " + targetScope + ") matching " + resourceList.size() + " host(s)");
            return true;
        }
        catch (final Exception e)
        {
            AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Exception while creating '" + displayName + "': "+e.getMessage());
            e.printStackTrace();
            return false;
        }
    }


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
            // The display name comes from the default config's display_name property. A log type
            // whose display name is already used returns null, which createDefaultOsLogProfile
            // treats as failure.
            if (ServerAgentUtil.checkLogtypeDisplayNameExists(0L, displayName)) {
                AMLog.debug("AMServicePackFixes18 :: createDefaultLogType :: Skipped '" + logType + "' - a log type named '" + displayName + "' already exists");
                return null;
            }

            // defaultProps cannot be used as an input
            HashMap<String, Object> input = new HashMap<>();
            for (Map.Entry<Object, Object> entry : defaultProps.entrySet()) {
                // Keys become strings through String.valueOf; values are copied as they are.
                input.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            // sample_log cannot be directly used as input to create log type
            // An encoded string is created from the list of sample log strings
            Object sampleLog = input.get("sample_log");
            // Only a String[] sample_log is encoded; a value of any other type is passed through
            // unchanged.
            if (sampleLog instanceof String[]) {
                input.put("sample_log", AppLogLangUtil.encodeString(Arrays.asList((String[]) sampleLog)));
            }
            Properties created = LogTypeHandler.createLogType(input);
            Object logTypeId = created != null ? created.get("logtype_id") : null;
            if (logTypeId == null) {
                AMLog.debug("AMServicePackFixes18 :: createDefaultLogType :: Log type '" + logType + "' created but no logtype_id was returned");
                return null;
            }
            AMLog.debug("AMServicePackFixes18 :: createDefaultLogType :: Created default log type '" + logType + "' (LOGTYPE_ID " + logTypeId + ")");
            // logtype_id may be any object, so toString then parseLong converts it; for example,
            // Integer 42 gives 42L. Non-numeric text throws into the catch, and null is returned.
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
            // Unlike most column adds here there is no fresh-start branch, so this add also runs
            // once on a fresh install before the marker is written.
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
            if (!DBUtil.hasGlobalConfigValue(isNTPSourceFixAdded)) {

                AMLog.debug("AMServicePackFixes18 :: addNTPSourceEntriesForLinux ::: started");

                // Runs on fresh installs too. Four data-collection settings are inserted for the
                // Linux template ID: NTPStatus_Delete true, NTPStatus_Delete_Count 3,
                // NTPStatus_Ignore empty and ErrorAlert_NTPStatus_Removed true. The marker follows
                // all four, so a failure repeats them all.
                String resourceType = "Linux";

                long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);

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
                // GPUStats is first registered as a global collection with status "false".
                // Per-monitor properties are then built into the two empty Properties objects, and
                // the per-type update runs only when either is non-empty afterwards.
                PerformancePollingUtil.insertGlobalDisableDC(resourceType, dcComponent, "false" , "");
                PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType, dcComponent, false, dcComponentVsStatus, dcComponentPropsVsIds);

                if(!dcComponentVsStatus.isEmpty() || !dcComponentPropsVsIds.isEmpty())
                {
                    DifferentialPollingUtil.updateDCComponentForType(resourceType, dcComponentVsStatus, dcComponentPropsVsIds);
                }


                // The same four-setting pattern as for NTP follows with GPUStats names: delete
                // true, delete count 3, an empty ignore list and the removal alert true.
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
            if (DBUtil.hasGlobalConfigValue(migrationKey)) {
                return;
            }

            // Runs on fresh installs too. CREATE and UPDATE are quoted in both dialects, and CLOSE
            // is bracketed on MSSQL, because they are SQL keywords. The ID column is generated by
            // the database: BIGSERIAL on PostgreSQL, IDENTITY(1,1) on MSSQL.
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
                // On other database types the marker is not written, so the check repeats on each
                // call.
                AMLog.debug("AMServicePackFixes18 :: createTPICustomFieldsTable() :: Unsupported DB type, skipping TPICustomFields creation");
                return;
            }

            // If the table already exists while the marker is missing, the CREATE throws and the
            // marker is not written.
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
            if (!DBUtil.hasGlobalConfigValue("am.create.partition.actions.execution.audit")) {
                // Registers three action execution tables for partitioning instead of creating
                // them. Each gets a metadata row: partition key EXECUTIONTIME, index columns
                // EXECUTIONTIME,MAPPINGID, RANGE, TIMESERIES and status NOT_INITIALIZED. Each also
                // gets a schema row holding its CREATE TABLE text with SCHEMA_CREATED 'NO'.
                String insertPartitionMetadata = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) "
                        + "VALUES ('AM_SLACK_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
                // The metadata rows are inserted before the database type is checked. On an
                // unsupported type the method returns after them without the marker, so the next
                // call inserts them again.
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

                    // The exec-program table has no primary key in either dialect, unlike the
                    // Slack and REST API tables, whose keys are MAPPINGID, ACTIONNAME and
                    // EXECUTIONTIME.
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

                    // MSSQL uses NVARCHAR and NVARCHAR(MAX) for text and BIT for flags where
                    // PostgreSQL uses VARCHAR, TEXT and BOOLEAN; column order is the same.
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

                // The three schema inserts share one SQL text but use separate statements, each
                // closed in finally; the marker follows all six inserts.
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
            if (DBUtil.hasGlobalConfigValue("am.default.alarm.summary.report.ids")) {
                return;
            }
            // Report IDs continue from the highest existing REPORTID and go up by one per report
            // even when an insert fails; for example, a maximum of 40 gives 41, 42 and 43. On an
            // empty table MAX is NULL, which getLong reads as 0, so IDs start at 1.
            long maxReportId = 0;
            rs = AMConnectionPool.executeQueryStmt("SELECT MAX(REPORTID) FROM AM_REPORT_DETAILS_1001");
            if (rs.next()) {
                maxReportId = rs.getLong(1);
            }

            long nextReportId = maxReportId + 1;
            // IDs are joined with '#', as in '41#42#43'. Only the second and third reports add a
            // separator, so if the first report fails the value starts with '#', as in '#42#43'.
            StringBuilder reportIDs = new StringBuilder();

            // Report 1: All Monitors Health Alert Summary
            if (insertAlarmSummaryReport(nextReportId, "All Monitors Health Alert Summary",
                    "Summary of health alerts across all monitors",
                    "health", "all")) {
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
            // The marker holds the ID list and is written whatever each insert returned.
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
            // The details row and the parameter rows use separate statements. If the parameter
            // batch throws after the details insert, false is returned and the details row is not
            // removed here.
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
            // Five parameter rows per report with the same keys every time; only attributeID and
            // monitorType vary between reports.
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


    private void alterPushNotificationTable() {
        try {

            // Add 'UniqueId' column in 'AM_PushNotificationDevices' table
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig("am.pushnotification.table.altered", "true");
            } else if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.pushnotification.table.altered")) {
                // The marker is read as a boolean from the database, so a stored value other than
                // true counts as not done and the column add runs. UniqueId is added as
                // varchar(250) with no default.
                DBUtil.addColumn("AM_PushNotificationDevices", "UniqueId", "varchar(250)", null, null, false);
                AMLog.debug("AMServicePackFixes17 :: alterPushNotificationTable() :: Column UniqueId added successfully to AM_PushNotificationDevices table");
                DBUtil.insertIntoGlobalConfig("am.pushnotification.table.altered", "true");
            }

        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes17 :: alterPushNotificationTable() :: Exception while altering AM_PushNotificationDevices table :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // Add SUPPRESSLIMIT and STATICTHRESHOLD columns to AM_ADAPTIVECONFIG table
    private void addSuppressAndStaticColumns() {
        if(DBUtil.hasGlobalConfigValue("am.suppress.static.columns.added")) {
            return;
        }
        try {
            if (! NmsUtil.isFreshStart()) {
                // MSSQL adds WITH VALUES because otherwise SQL Server leaves existing rows NULL
                // when a nullable column with a default is added. With it, existing rows get -1,
                // as on other databases.
                String defaultValue = DBQueryUtil.isMssql() ? "DEFAULT -1 WITH VALUES" : "DEFAULT -1";
                DBUtil.addColumn("AM_ADAPTIVECONFIG", "SUPPRESSLIMIT", "BIGINT", null, defaultValue);
                DBUtil.addColumn("AM_ADAPTIVECONFIG", "STATICTHRESHOLD", "BIGINT", null, defaultValue);
                AMLog.debug("AMServicePackFixes18 :: addSuppressAndStaticColumns() :: Successfully added SUPPRESSLIMIT and STATICTHRESHOLD columns to AM_ADAPTIVECONFIG");
            }
            // One marker covers both columns and is written on fresh installs without adding them.
            DBUtil.insertIntoGlobalConfig("am.suppress.static.columns.added", "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addSuppressAndStaticColumns() :: Exception while adding SUPPRESSLIMIT and STATICTHRESHOLD columns to tables. ExMsg: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    // Add a column to AdaptiveConfig table to store percentile value for baseline calculation
    private void addBaselinePercentileColumn() {
        if(DBUtil.hasGlobalConfigValue("am.baseline.percentile.column.added")) {
            return;
        }
        try {
            if (! NmsUtil.isFreshStart()) {
                // Same default handling as the two columns above; BASELINEPERCENTILE is a SMALLINT
                // and passes an extra true argument to addColumn.
                String defaultValue = DBQueryUtil.isMssql() ? "DEFAULT -1 WITH VALUES" : "DEFAULT -1";
                DBUtil.addColumn("AM_ADAPTIVECONFIG", "BASELINEPERCENTILE", "SMALLINT", null, defaultValue, true);
                AMLog.debug("AMServicePackFixes18 :: addBaselinePercentileColumn() :: Successfully added BASELINEPERCENTILE column to AM_ADAPTIVECONFIG");
            }
            DBUtil.insertIntoGlobalConfig("am.baseline.percentile.column.added", "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addBaselinePercentileColumn() :: Exception while adding BASELINEPERCENTILE column. ExMsg: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    //Insert entries in AM_SYNC_TABLE_DETAILS for synch AM_MYSQL_USERSLIST
    private void synchMYSQLDBUsersTables() {
        try {
            boolean isHdfcCustomerSetup = DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup");
            // Without the customer setup flag this returns before the marker, so the check repeats
            // on every call.
            if(!isHdfcCustomerSetup){
                return;
            }
            String key = "am.mysql.dbusers.table.synch";
            boolean isAdmin = EnterpriseUtil.isAdminServer();
            if (!DBUtil.hasGlobalConfigValue(key)) {
                if (isAdmin) {
                    // COALESCE((max(ID)+1),1) gives 1 on an empty table and one past the maximum
                    // otherwise, so 7 gives 8. The sync key here is 1000 rather than -1.
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT COALESCE((max(ID)+1),1), 1000, '', 'AM_MYSQL_USERSLIST',"
                            + " 'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
                    AMLog.debug("AMServicePackFixes18 :: synchMYSQLDBUsersTables() :: Entries are inserted for sync for tables AM_MYSQL_USERSLIST");
                }
                DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
            }
            // The synced attributes are added on every call on the admin server, whether or not
            // the marker was just written.
            if (isAdmin) {
                DashboardUtil.addPolledDataSyncedAttributes(5286L, 5299L);
                DashboardUtil.addPolledDataSyncedAttributes(3176L);
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: synchMYSQLDBUsersTables() :: Error while inserting queries in AM_SYNC_TABLE_DETAILS :: ExMsg:"
                    + e.getMessage());
        }
    }

    // Add missing entries to AM_SYNC_TABLE_DETAILS for tables which are synced in customer setup
    private void addMissingEntriesToSyncTable() {
        try {
            String key = "am.sync.table.missing.entries.fixed";
            // Only the admin server does anything; other servers return without the marker, so the
            // check repeats on each call there.
            if (!EnterpriseUtil.isAdminServer() || DBUtil.hasGlobalConfigValue(key)) {
                return;
            }

            if (!NmsUtil.isFreshStart()) {
                // Tables to add: {tableName, syncKey, syncKeyColumn, resourceKeyColumn, syncType, maxRows}
                String[][] allCustomerTables = {
                    {"AM_SYNC_TABLE_DETAILS", "-1", "ID", "ID", "QUICKSYNC", "10000"},
                    {"APM_DOWNTIME", "-1", "ID", "ID", "QUICKSYNC", "10000"},
                    {"AM_ALERT_COUNT_HISTORY", "-1", "ARCHIVEDTIME", "RESOURCEID", "NORMALSYNC", "10000"},
                    {"AM_MSSQLDETAILS", "-1", "RESOURCEID", "RESOURCEID", "NORMALSYNC", "10000"},
                    {"AM_ACTION_EXECUTION_AUDIT", "1000", "EXECUTIONTIME", "MAPPINGID", "QUICKSYNC", "10000"},
                    {"AM_EMAIL_ACTION_EXECUTION", "1000", "EXECUTIONTIME", "MAPPINGID", "QUICKSYNC", "10000"},
                    {"AM_PROCESS_RAW_DATA", "-1", "COLLECTIONTIME", "RESOURCEID", "NORMALSYNC", "10000"},
                    {"AM_Secondary_ManagedObject", "1000", "CREATIONTIME", "RESOURCEID", "QUICKSYNC", "10000"},
                    {"AM_SCRIPTHOSTDETAILS", "0", "ID", "ID", "NORMALSYNC", "1000"},
                    {"AM_SCRIPTHOST_MAPPER", "-1", "SCRIPTID", "SCRIPTID", "NORMALSYNC", "1000"},
                    {"AM_CAM_WMI_EXT_INFO", "-1", "RESOURCEID", "RESOURCEID", "NORMALSYNC", "1000"},
                    {"AM_RESTAPI_ACTION_EXECUTION", "1000", "EXECUTIONTIME", "MAPPINGID", "QUICKSYNC", "10000"},
                    {"AM_Tabular_MO_DowntimeData", "-1", "DOWNTIME", "ID", "NORMALSYNC", "10000"},
                    {"AM_MSSQL_AVAILABILITYDATABASE", "-1", "COLLECTIONTIME", "RESOURCEID", "NORMALSYNC", "10000"},
                    {"AM_MILESTONES", "-1", "MILESTONEID", "MILESTONEID", "QUICKSYNC", "100"},
                    {"apm_instances", "-1", "RESOURCEID", "RESOURCEID", "QUICKSYNC", "100"}
                };
                // Rows are {table, sync key, sync column, resource column, sync type, max rows}.
                // Each table is looked up by name first, so a table already listed keeps its
                // settings and is not added twice.
                insertMissingSyncTableEntries(allCustomerTables);

                // The second list is added only when the customer setup flag is on. With the flag
                // off, those tables are never added by this method, because the marker is written
                // afterwards anyway.
                if (DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
                    String[][] hdfcCustomerTables = {
                        {"AM_MSSQL_USERSLIST", "-1", "RESOURCEID", "RESOURCEID", "NORMALSYNC", "10000"},
                        {"AM_MSSQL_AVAILABILITYGROUP", "-1", "COLLECTIONTIME", "RESOURCEID", "NORMALSYNC", "10000"},
                        {"AM_MSSQL_AVAILABILITYREPLICA", "-1", "COLLECTIONTIME", "RESOURCEID", "NORMALSYNC", "10000"},
                        {"AM_HOST_SERVICE_DC_INFO", "-1", "COLLECTIONTIME", "RESOURCEID", "NORMALSYNC", "10000"},
                        {"AM_SCHEDULEDTASKSMONITORDATA", "-1", "COLLECTIONTIME", "TASKID", "NORMALSYNC", "10000"}
                    };
                    insertMissingSyncTableEntries(hdfcCustomerTables);
                }
                AMLog.debug("AMServicePackFixes18 :: addMissingEntriesToSyncTable() :: Missing entries check completed for all tables");
                DBUtil.insertIntoGlobalConfig(key, "true");
            } else {
                DBUtil.insertIntoGlobalConfig(key, "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addMissingEntriesToSyncTable() :: Exception while adding missing entries to sync table. ExMsg: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }

    //Helper method for missing tables
    private void insertMissingSyncTableEntries(String[][] tableConfigs) throws Exception {
        // Values are spliced into the SQL text, so callers pass only fixed literals. The count
        // query and the insert are separate statements, and each new row takes COALESCE(MAX(ID)+1,
        // 1).
        for (String[] config : tableConfigs) {
            String tableName = config[0];
            String syncKey = config[1];
            String syncKeyColumn = config[2];
            String resourceKeyColumn = config[3];
            String syncType = config[4];
            String maxRows = config[5];

            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM AM_SYNC_TABLE_DETAILS WHERE TABLENAME = '" + tableName + "'");
                if (rs.next() && rs.getInt(1) == 0) {
                    // Column order of the inserted row: ID, sync key, an empty text, table name,
                    // STATICTABLE, sync column, resource column, sync type, another empty text,
                    // max rows unquoted as a number, and 0.
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT COALESCE((MAX(ID)+1),1), '" + syncKey + "', '', '" + tableName + "', 'STATICTABLE', '" + syncKeyColumn + "', '" + resourceKeyColumn + "', '" + syncType + "', '', " + maxRows + ", 0 FROM AM_SYNC_TABLE_DETAILS");
                    AMLog.debug("AMServicePackFixes18 :: addMissingEntriesToSyncTable() :: Inserted missing entry for table: " + tableName);
                }
            } finally {
                // Exceptions are not caught here. The first failure stops the loop and reaches the
                // caller's catch, leaving its marker unset, so the next call checks every table
                // again.
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    private void updateProcessMODisplayNameInCentral() {
        ResultSet rs = null;
        try {
            // Runs only on a managed server. For each Process monitor it queues an update into a
            // file through addUpdateQueryToFile instead of running it here. Because of DISPLAYNAME
            // <> ?, the queued statement only changes a row whose name differs from this server's
            // DISPLAYNAME.
            if ( EnterpriseUtil.isManagedServer() && !DBUtil.hasGlobalConfigValue("am.processmo.displayname.update") ) {

                rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE TYPE = 'Process'");


                String updatequery = "UPDATE AM_ManagedObject SET DISPLAYNAME = ? WHERE RESOURCEID = ? AND DISPLAYNAME <> ?";

                while(rs.next()){
                    // Parameters are the name, the resource ID and the name again, typed string,
                    // long and string to match the three placeholders.
                    EnterpriseUtil.addUpdateQueryToFile(updatequery, new String[]{rs.getString("DISPLAYNAME"), rs.getString("RESOURCEID"), rs.getString("DISPLAYNAME")}, new String[]{"string", "long", "string"});
                }

                DBUtil.insertIntoGlobalConfig("am.processmo.displayname.update", "true");
            }
        }catch(Exception e){
            AMLog.debug("AMServicePackFixes18 :: updateProcessMODisplayNameInCentral() :: "+"Exception: "+ e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public void updateWCMExcludeDomainsDefaultValue() {
        try {
            // The key kept in the global config marks the update done.
            if (! NmsUtil.isFreshStart() && ! DBUtil.hasGlobalConfigValue("am.wcm.exclude.domains.defaultvalue.updated")) {
                // Builds AM_ARGS_ plus the WebsiteDefacementMonitor type ID. A non-numeric type ID
                // throws NumberFormatException into the catch, leaving the marker unset.
                long typeID = Long.parseLong(Constants.getTypeId("WebsiteDefacementMonitor"));
                // NULL or empty domainsToExclude becomes the text '[]'; non-empty values are left
                // alone.
                String query = "UPDATE AM_ARGS_"+typeID+ " SET " + DBQueryUtil.escapeDBColumn("domainsToExclude") +" = '[]' WHERE "+ DBQueryUtil.escapeDBColumn("domainsToExclude") +" IS NULL OR "+ DBQueryUtil.escapeDBColumn("domainsToExclude") +" = ''";
                AMConnectionPool.executeUpdateStmt(query);
                DBUtil.insertIntoGlobalConfig("am.wcm.exclude.domains.defaultvalue.updated", "true");
            } else if(NmsUtil.isFreshStart()) {
                // For Fresh Installation
                if(!DBUtil.hasGlobalConfigValue("am.wcm.exclude.domains.defaultvalue.updated")) {
                    DBUtil.insertIntoGlobalConfig("am.wcm.exclude.domains.defaultvalue.updated", "true");
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: updateWCMExcludeDomainsDefaultValue() :: Exception while updating the default value for exclude domains in WCM - "+e.getMessage());
        }
    }

    // Stores the resource ids of Oracle DB and Oracle PDB monitors in the scheduled jobs migration keys
    private void updateOracleScheduledJobsMigrationKeys() {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            String migrationKey = "am.oracle.scheduledjobs.migration.populated";

            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
                return;
            } else if (DBUtil.hasGlobalConfigValue(migrationKey)) {
                return;
            }

            StringBuilder oracleDbResIds = new StringBuilder();
            StringBuilder oraclePdbResIds = new StringBuilder();

            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID, TYPE FROM AM_MANAGEDOBJECT WHERE TYPE IN ('ORACLE-DB-server','OraclePDB')");
            rs = AMConnectionPool.executeQuery(ps);

            // Example: ORACLE-DB-server rows 11 and 12 and an OraclePDB row 20 store '11,12' and
            // '20'. A type with no monitors stores an empty string. The type match ignores case.
            while (rs.next()) {
                String resourceId = rs.getString("RESOURCEID");
                String type = rs.getString("TYPE");

                if ("ORACLE-DB-server".equalsIgnoreCase(type)) {
                    if (oracleDbResIds.length() > 0) {
                        oracleDbResIds.append(",");
                    }
                    oracleDbResIds.append(resourceId);
                } else if ("OraclePDB".equalsIgnoreCase(type)) {
                    if (oraclePdbResIds.length() > 0) {
                        oraclePdbResIds.append(",");
                    }
                    oraclePdbResIds.append(resourceId);
                }
            }

            // The two ID lists use insertOrUpdate, replacing any earlier value, while the marker
            // uses a plain insert.
            DBUtil.insertOrUpdateGlobalConfigValue("am.oracle.monitor.scheduledjobs.ismigrated", oracleDbResIds.toString());
            DBUtil.insertOrUpdateGlobalConfigValue("am.oracle.pdb.monitor.scheduledjobs.ismigrated", oraclePdbResIds.toString());
            DBUtil.insertIntoGlobalConfig(migrationKey, "true");

        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: updateOracleScheduledJobsMigrationKeys :: Exception occurred while updating Oracle scheduled jobs migration keys. Error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    // Adds an 'ID' primary key column to the RUM raw tables after cleaning them up
    public void updateRUMRawTables() {
        if (!DBUtil.hasGlobalConfigValue("am.rum.raw.tables.updated.v180800")) {
            // Cleanup runs before the columns are added. ID is added NOT NULL with no default, and
            // on PostgreSQL and MSSQL such an add fails on a table that still has rows. The marker
            // comes last, so a failure repeats the whole sequence, including cleanup.
            if (!NmsUtil.isFreshStart()) {
                try {
                    // Cleanup the RUM Raw Tables Data
                    RUMUtil.cleanupRUMRawTables();

                    // Adding the 'ID' column in RUM Raw Tables
                    DBUtil.addColumn("AM_RUM_AJACXALLS_DATA", "ID", "BIGINT", null, "NOT NULL", true);
                    DBUtil.addColumn("AM_RUM_RESOURCE_DATA", "ID", "BIGINT", null, "NOT NULL", true);
                    DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "ID", "BIGINT", null, "NOT NULL", true);
                    DBUtil.addColumn("AM_RUM_TRANSACTION_DATA_RAW", "ID", "BIGINT", null, "NOT NULL", true);
                    DBUtil.addColumn("AM_RUM_ERRORTRACE_DATA", "ID", "BIGINT", null, "NOT NULL", true);

                    // Adding the primary key constraint to `ID` column of RUM Raw Tables
                    DBQueryUtil.addPrimaryKeyConstraint("AM_RUM_AJACXALLS_DATA", "ID");
                    // Each raw table gets a single-column primary key on ID, added only after all
                    // five ID columns exist.
                    DBQueryUtil.addPrimaryKeyConstraint("AM_RUM_RESOURCE_DATA", "ID");
                    DBQueryUtil.addPrimaryKeyConstraint("AM_RUM_USER_SESSION_DATA_RAW", "ID");
                    DBQueryUtil.addPrimaryKeyConstraint("AM_RUM_TRANSACTION_DATA_RAW", "ID");
                    DBQueryUtil.addPrimaryKeyConstraint("AM_RUM_ERRORTRACE_DATA", "ID");

                    DBUtil.insertIntoGlobalConfig("am.rum.raw.tables.updated.v180800", "true");
                } catch (Exception e) {
                    AMLog.debug("AMServicePackFixes18 :: updateRUMRawTables() :: Exception while updating the RUM RAW Tables - " + e.getMessage());
                    e.printStackTrace();
                }
            } else if(!DBUtil.hasGlobalConfigValue("am.rum.raw.tables.updated.v180800")){
            // If its a fresh Installation insert the key value in AM_GLOBALCONFIG
                try {
                    // Fresh installs write only the marker; a failure there is logged and the
                    // write is tried again on the next call.
                    DBUtil.insertIntoGlobalConfig("am.rum.raw.tables.updated.v180800", "true");
                }catch(Exception e) {
                    AMLog.debug("AMServicePackFixes18 :: updateRUMRawTables() :: Exception while updating the RUM Raw tables update key in Fresh build - "+e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    private void addFontSizeColumnToMetricWidgetBuilderConfig(){
        try{
            String migrationKey = "am.metric.widget.fontsize.col.added";
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            } else if (!DBUtil.hasGlobalConfigValue(migrationKey)) {
                // FONT_SIZE is INTEGER DEFAULT 24; fresh installs write only the marker.
                DBUtil.addColumn("AM_METRIC_WIDGET_BUILDER_CONFIG", "FONT_SIZE", "INTEGER", null, "DEFAULT 24",false);
                AMLog.debug("AMServicePackFixes18 :: addFontSizeColumnToMetricWidgetBuilderConfig() :: Column FONT_SIZE added successfully to AM_METRIC_WIDGET_BUILDER_CONFIG");
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            } 
        }catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addFontSizeColumnToMetricWidgetBuilderConfig() :: Exception while adding FONT_SIZE column :: " + e.getMessage());
            e.printStackTrace();
        }   
    }

    public void fixMSSQLMonitorAuthTypeMigrationForSlashPattern() {
        try {
        String migrationKey = "am.mssql.monitor.authtype.slash.pattern.fixed";
          // Acts only when the am.mssql.monitor.authtype.migration.updated marker exists.
          // Otherwise neither this marker nor any update is written, and the check repeats on each
          // call.
          if (DBUtil.hasGlobalConfigValue(migrationKey)) {
            return;
          }

          if (DBUtil.hasGlobalConfigValue("am.mssql.monitor.authtype.migration.updated")) {
              // Sets AUTHTYPE to NTLM for each resource whose AM_RESOURCECONFIG username contains
              // a backslash. The Java literals differ because PostgreSQL LIKE treats backslash as
              // its default escape character, so its SQL needs two backslashes to match one. MSSQL
              // LIKE has no default escape and needs a single backslash.
              if (DBQueryUtil.isPgsql()) {
                AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET AUTHTYPE = 'NTLM' WHERE EXISTS (SELECT 1 FROM AM_RESOURCECONFIG WHERE AM_RESOURCECONFIG.RESOURCEID = AM_RESOURCECONFIG_EXT.RESOURCEID AND USERNAME ILIKE '%\\\\%')");
              }
              if (DBQueryUtil.isMssql()) {
                  AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET AUTHTYPE = 'NTLM' WHERE EXISTS (SELECT 1 FROM AM_RESOURCECONFIG WHERE AM_RESOURCECONFIG.RESOURCEID = AM_RESOURCECONFIG_EXT.RESOURCEID AND USERNAME LIKE '%\\%')");
              }
              // On database types other than these two, no update runs but the marker is still
              // written.
              DBUtil.insertIntoGlobalConfig(migrationKey, "true");
          }
        } catch (Exception e) {
          e.printStackTrace();
          AMLog.debug("AMServicePackFixes18 :: fixMSSQLMonitorAuthTypeMigrationForSlashPattern() :: Error while migrating the auth types :: "+ e.getMessage());
        }
    }

    public void updateOracleDbmsJobStraySkipConfig() {
        if (EnterpriseUtil.isAdminServer()) {
            return;
        }
        // Skipped entirely on the admin server, with no marker. Elsewhere the key is seeded once:
        // true when the customer setup flag is on, false otherwise.
        if (DBUtil.hasGlobalConfigValue("am.oracle.db.scheduler.dbmsjob.stray.skip")) {
            return;
        }
        try {
            String value = "false";
            if (DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
                value = "true";
            }
            DBUtil.insertOrUpdateGlobalConfigValue("am.oracle.db.scheduler.dbmsjob.stray.skip", value);
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: updateOracleDbmsJobStraySkipConfig() :: Exception while updating the config key for Oracle DBMS_JOB stray skip - " + e.getMessage());
           e.printStackTrace();
        }
    }

    // Adds the synced attributes for the AIX Errpt monitor
    private void addErrptSynchedAttributes() {
        try {
            // No marker: on the admin server with the customer setup flag on, 638 and 640 are
            // passed to addPolledDataSyncedAttributes on every call.
            if (EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
                DashboardUtil.addPolledDataSyncedAttributes(638L, 640L);
                AMLog.debug("AMServicePackFixes18 :: addErrptSynchedAttributes() :: Attributes added successfully");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addErrptSynchedAttributes() :: Error while adding AIX Errpt attributes :: ExMsg:" + e.getMessage());
            e.printStackTrace();
        }
    }


	public void addColumnForCREDENTIALMANAGER() {
		String migrationKey = "am.credential.manager.isopm.column.added.18000";
		try {
			boolean isFreshStart = NmsUtil.isFreshStart();
			if (isFreshStart) {
				DBUtil.insertIntoGlobalConfig(migrationKey, "true");
				return;
			}
			if (DBUtil.hasGlobalConfigValue(migrationKey)) {
				return;
			}

			// MSSQL gets BIT NOT NULL DEFAULT 0 and other databases BOOLEAN NOT NULL DEFAULT
			// FALSE; the NOT NULL default fills existing rows with 0 or false.
			if (DBQueryUtil.isMssql()) {
				DBUtil.addColumn("CREDENTIALMANAGER", "ISFROMOPM", "BIT", null, "NOT NULL DEFAULT 0");
			} else {
				DBUtil.addColumn("CREDENTIALMANAGER", "ISFROMOPM", "BOOLEAN", null, "NOT NULL DEFAULT FALSE");
			}
			DBUtil.insertIntoGlobalConfig(migrationKey, "true");
			AMLog.debug("AMServicePackFixes18 :: addColumnForCREDENTIALMANAGER :: Column ISFROMOPM added successfully to CREDENTIALMANAGER table");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: addColumnForCREDENTIALMANAGER :: Exception during CREDENTIALMANAGER migration: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void addCustomerIdColumnToAMCmdbCI() {
		String key = "am.cmdb.ci.customerid.column.added";
		try {
			// Fresh installs record the marker only; upgrades add CUSTOMER_ID as a nullable
			// VARCHAR(256).
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(key, "true");
			} else if (!DBUtil.hasGlobalConfigValue(key)) {
				// Add CUSTOMER_ID column to AM_CMDB_CI table
				DBUtil.addColumn("AM_CMDB_CI", "CUSTOMER_ID", "VARCHAR", "256", "DEFAULT NULL", true);
				DBUtil.insertIntoGlobalConfig(key, "true");
				AMLog.debug("AMServicePackFixes18 :: addCustomerIdColumnToAMCmdbCI :: Column CUSTOMER_ID added successfully to AM_CMDB_CI table");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: addCustomerIdColumnToAMCmdbCI :: Exception during AM_CMDB_CI migration: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void createPartitionTableForSIEMActionExecutionAudit(){
        PreparedStatement preStmt = null;
        PreparedStatement preStmt1 = null;
        try{
            // Same registration pattern as the action execution tables, for
            // AM_SIEM_ACTION_EXECUTION and AM_SPLUNK_ACTION_EXECUTION, which have identical
            // columns. The metadata rows go in before the database type is checked, so an
            // unsupported type returns after them without the marker.
            String key = "am.create.partition.siem.action.execution.audit";
            if (!DBUtil.hasGlobalConfigValue(key)) {
               	String siemPartitionMetaDataQuery = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_SIEM_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
               	AMConnectionPool.executeUpdateStmt(siemPartitionMetaDataQuery);
               	String splunkPartitionMetaDataQuery = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_SPLUNK_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
               	AMConnectionPool.executeUpdateStmt(splunkPartitionMetaDataQuery);

				String[] tableArr = null;
               	if (DBQueryUtil.isPgsql()) {
					// tableArr holds the two CREATE texts in a set order, SIEM first, and the
					// indexes 0 and 1 used below depend on that order.
					tableArr = new String[]{	"CREATE TABLE AM_SIEM_ACTION_EXECUTION (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME VARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"SIEMPROFILEID BIGINT, " +
									"FORMAT VARCHAR(20), " +
									"PROTOCOL VARCHAR(10), " +
									"DESTINATIONHOST VARCHAR(500), " +
									"DESTINATIONPORT INTEGER, " +
									"STATUS BOOLEAN, " +
									"MESSAGE TEXT, " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")",
									"CREATE TABLE AM_SPLUNK_ACTION_EXECUTION (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME VARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"SIEMPROFILEID BIGINT, " +
									"FORMAT VARCHAR(20), " +
									"PROTOCOL VARCHAR(10), " +
									"DESTINATIONHOST VARCHAR(500), " +
									"DESTINATIONPORT INTEGER, " +
									"STATUS BOOLEAN, " +
									"MESSAGE TEXT, " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")"
								};
				}
				else if (DBQueryUtil.isMssql()) {
					tableArr = new String[]{	"CREATE TABLE AM_SIEM_ACTION_EXECUTION (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME NVARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"SIEMPROFILEID BIGINT, " +
									"FORMAT NVARCHAR(20), " +
									"PROTOCOL NVARCHAR(10), " +
									"DESTINATIONHOST NVARCHAR(500), " +
									"DESTINATIONPORT INTEGER, " +
									"STATUS BIT, " +
									"MESSAGE NVARCHAR(MAX), " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")",
									"CREATE TABLE AM_SPLUNK_ACTION_EXECUTION (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME NVARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"SIEMPROFILEID BIGINT, " +
									"FORMAT NVARCHAR(20), " +
									"PROTOCOL NVARCHAR(10), " +
									"DESTINATIONHOST NVARCHAR(500), " +
									"DESTINATIONPORT INTEGER, " +
									"STATUS BIT, " +
									"MESSAGE NVARCHAR(MAX), " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")"
								};
				}
				else {
					return;
				}

				// Two separate statements for the two schema rows; the marker is written only
				// after both succeed.
				String insertTableSchemaStmt = "INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')";
				preStmt = AMConnectionPool.getPreparedStatement(insertTableSchemaStmt);
				preStmt.setString(1, "AM_SIEM_ACTION_EXECUTION");	
				preStmt.setString(2, tableArr[0]);
				AMConnectionPool.executeUpdateStmt(preStmt);

				preStmt1 = AMConnectionPool.getPreparedStatement(insertTableSchemaStmt);
				preStmt1.setString(1, "AM_SPLUNK_ACTION_EXECUTION");	
				preStmt1.setString(2, tableArr[1]);
				AMConnectionPool.executeUpdateStmt(preStmt1);
 
                DBUtil.insertIntoGlobalConfig(key, "true");
            }
        }catch(Exception ex){
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: createPartitionTableForSIEMActionExecutionAudit :: Exception : "+ex.getMessage());
        }
        finally{
            AMConnectionPool.closePreparedStatement(preStmt);
			AMConnectionPool.closePreparedStatement(preStmt1);
        }
    }

	private void createPartitionTableForCustomIntegrationActionExecutionAudit(){
        PreparedStatement preStmt = null;
        try{
            String key = "am.create.partition.cit.execution.audit";
            if (!DBUtil.hasGlobalConfigValue(key)) {
                // Registers the single table AM_CIT_ACTION_EXECUTION the same way: one metadata
                // row inserted before the database check, then one schema row, then the marker.
                String partitionMetaDataQuery = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_CIT_ACTION_EXECUTION', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
                AMConnectionPool.executeUpdateStmt(partitionMetaDataQuery);
                String tableName = "AM_CIT_ACTION_EXECUTION";
				String tableArr = null;
				if (DBQueryUtil.isPgsql()) {
					tableArr = 	"CREATE TABLE " + tableName + " (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME VARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"TEMPLATEID BIGINT, " +
									"INTEGRATIONNAME VARCHAR(255), " +
									"INTEGRATIONTYPE VARCHAR(20), " +
									"OPERATIONTYPE VARCHAR(20), " +
									"ENDPOINTURL VARCHAR(1024), " +
									"HTTPMETHOD VARCHAR(10), " +
									"REQUESTPAYLOAD TEXT, " +
									"RESPONSECODE INTEGER, " +
									"RESPONSEBODY TEXT, " +
									"STATUS BOOLEAN, " +
									"MESSAGE TEXT, " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")";
				}
				else if (DBQueryUtil.isMssql()) {
					// The MSSQL text uses NVARCHAR, NVARCHAR(MAX) and BIT where PostgreSQL uses
					// VARCHAR, TEXT and BOOLEAN; both key on MAPPINGID, ACTIONID and
					// EXECUTIONTIME.
					tableArr = 	"CREATE TABLE " + tableName + " (" +
									"MAPPINGID BIGINT NOT NULL, " +
									"ACTIONID BIGINT NOT NULL, " +
									"ACTIONNAME NVARCHAR(255) NOT NULL, " +
									"ACTIONTYPE BIGINT NOT NULL, " +
									"TEMPLATEID BIGINT, " +
									"INTEGRATIONNAME NVARCHAR(255), " +
									"INTEGRATIONTYPE NVARCHAR(20), " +
									"OPERATIONTYPE NVARCHAR(20), " +
									"ENDPOINTURL NVARCHAR(1024), " +
									"HTTPMETHOD NVARCHAR(10), " +
									"REQUESTPAYLOAD NVARCHAR(MAX), " +
									"RESPONSECODE INTEGER, " +
									"RESPONSEBODY NVARCHAR(MAX), " +
									"STATUS BIT, " +
									"MESSAGE NVARCHAR(MAX), " +
									"EXECUTIONTIME BIGINT, " +
									"PRIMARY KEY (MAPPINGID, ACTIONID, EXECUTIONTIME)" +
									")";
				}
				else {
					return;
				}
				String insertTableSchemaStmt = "INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')";
				preStmt = AMConnectionPool.getPreparedStatement(insertTableSchemaStmt);
				preStmt.setString(1, tableName);	
				preStmt.setString(2, tableArr);
				AMConnectionPool.executeUpdateStmt(preStmt);
 
                DBUtil.insertIntoGlobalConfig(key, "true");
            }
        }catch(Exception ex){
            ex.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: createPartitionTableForCustomIntegrationActionExecutionAudit :: Exception : "+ex.getMessage());
        }
        finally{
            AMConnectionPool.closePreparedStatement(preStmt);
        }
    }
   	

	public void addColumnsForMySQLReplicationAndGroupReplMemberInfo() {
		try {
			String key = "am.mysql.replication.new.columns.added";
			// Upgrades add five columns to AM_MYSQLREPLICATION and three to
			// AM_MYSQL_GROUPREPL_MEMBER_INFO, all nullable; READ_SOURCE_LOG_POSITION defaults to
			// -1 and the others to NULL. A failure part way leaves the marker unset, and the next
			// call starts again from the first column.
			if(NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(key, "true");
			} else if(!DBUtil.hasGlobalConfigValue(key)) {
				DBUtil.addColumn("AM_MYSQLREPLICATION", "SOURCE_LOG_FILE", "VARCHAR", "255", "DEFAULT NULL");
				DBUtil.addColumn("AM_MYSQLREPLICATION", "READ_SOURCE_LOG_POSITION", "BIGINT", null, "DEFAULT -1");
				DBUtil.addColumn("AM_MYSQLREPLICATION", "CHANNEL_NAME", "VARCHAR", "255", "DEFAULT NULL");
				DBUtil.addColumn("AM_MYSQLREPLICATION", "SOURCE_SSL_ALLOWED", "VARCHAR", "10", "DEFAULT NULL");
				DBUtil.addColumn("AM_MYSQLREPLICATION", "VERSION", "VARCHAR", "50", "DEFAULT NULL");

				DBUtil.addColumn("AM_MYSQL_GROUPREPL_MEMBER_INFO", "VERSION", "VARCHAR", "30", "DEFAULT NULL");
				DBUtil.addColumn("AM_MYSQL_GROUPREPL_MEMBER_INFO", "RELAY_LOG_FILE", "VARCHAR", "255", "DEFAULT NULL");
				DBUtil.addColumn("AM_MYSQL_GROUPREPL_MEMBER_INFO", "RELAY_SOURCE_LOG_FILE", "VARCHAR", "255", "DEFAULT NULL");
				DBUtil.insertIntoGlobalConfig(key, "true");
			}
		} catch(Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addColumnsForMySQLReplicationAndGroupReplMemberInfo() | Exception while adding columns | Exception - " +e.getMessage());
			e.printStackTrace();
		}
	}

	public void syncMySqlReplicationTables() {
		String key = "am.mysql.replication.table.synch";
		// Returns before the try unless this is the admin server, the marker is absent and the
		// customer setup flag is on.
		if (!EnterpriseUtil.isAdminServer() || DBUtil.hasGlobalConfigValue(key) || !DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
		    return;
		}
		try {
			// The four inserts share one try, each taking MAX(ID) + 1 as it runs. If one fails,
			// the earlier rows stay, the marker is not written, and the next call runs all four
			// inserts again.
			String ruleStr = "INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','" + "AM_MYSQLREPLICATION" + "', " + "'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS";
			AMConnectionPool.executeUpdateStmt(ruleStr);
			ruleStr = "INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','" + "AM_MYSQLREPLICATION_STATS" + "', " + "'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS";
			AMConnectionPool.executeUpdateStmt(ruleStr);
			ruleStr = "INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','" + "AM_MYSQL_GROUPREPL_MEMBER_INFO" + "', " + "'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS";
			AMConnectionPool.executeUpdateStmt(ruleStr);
			ruleStr = "INSERT INTO AM_SYNC_TABLE_DETAILS SELECT MAX(ID) + 1, -1, '','" + "AM_MYSQL_GROUPREPL_MEMBER_STATS" + "', " + "'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS";
			AMConnectionPool.executeUpdateStmt(ruleStr);
			DBUtil.insertIntoGlobalConfig(key, "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: syncMySqlReplicationTables() | Exception while syncing MySQL replication tables | Exception - " +e.getMessage());
			e.printStackTrace();
		}
	}

	private void casSSORemove() {
		try {
			String KEY = "am.sso.removed";
			// Deletes two SSO entries from the global config, removes sync task rows whose CCLASS
			// is PushUserConfigDetailsToMAS, and drops AM_ACTIVE_SESSION_USERS. The table check
			// lets a rerun after a partial failure skip the DROP once the table is gone.
			if (!DBUtil.hasGlobalConfigValue(KEY)) {
				final String CAS_SSO_ENTRIES = "DELETE FROM AM_GLOBALCONFIG WHERE NAME IN ('am.sso.view.enabled', 'am.sso.enabled')";
				AMConnectionPool.executeUpdateStmt(CAS_SSO_ENTRIES);

				final String SYNC_ENTRY = "DELETE FROM SYNCHTASKDETAILS WHERE CCLASS='com.adventnet.appmanager.server.framework.comm.PushUserConfigDetailsToMAS'";
				AMConnectionPool.executeUpdateStmt(SYNC_ENTRY);

				if (DBUtil.isTableExists("AM_ACTIVE_SESSION_USERS")) {
					final String DROP_ACTIVE_SESSION = "DROP TABLE AM_ACTIVE_SESSION_USERS";
					AMConnectionPool.executeUpdateStmt(DROP_ACTIVE_SESSION);
				}

				DBUtil.insertIntoGlobalConfig(KEY, "true");
			}
		} catch (final Exception ex) {
			AMLog.debug("AMServicePackFixes18 :: casSSORemove() :: Exception occurred while removing the CAS SSO related changes. Error Message: " + ex.getMessage());
		}
	}

	/**
	 * Runs on every call, with no marker, after updateMSSQLPerformanceTablesRetention in
	 * fixIssues. It applies the configured retention days to the same eight Top Query tables that
	 * step sets to 168 hours, so a valid configured value replaces that default on each startup.
	 */
	private void syncMSSQLPerformanceTablesRetentionFromConfig() {
		try {
			String configValue = DBUtil.getGlobalConfigValue("am.mssql.performance.tables.retention.days");
			if (configValue == null || configValue.trim().isEmpty()) {
				return;
			}

			// Must be an integer of at least 1; larger values are capped at 30
			int days;
			try {
				days = Integer.parseInt(configValue.trim());
			} catch (NumberFormatException nfe) {
				AMLog.debug("AMServicePackFixes18 :: syncMSSQLPerformanceTablesRetentionFromConfig :: Invalid value: " + configValue);
				return;
			}
			if (days < 1) {
				AMLog.debug("AMServicePackFixes18 :: syncMSSQLPerformanceTablesRetentionFromConfig :: Value " + days + " is below minimum (1), skipping update");
				return;
			}
			if (days > 30) {
				days = 30;
			}

			// Example: '5' gives 120 hours; ' 7 ' is trimmed and gives 168; '45' is capped at 30
			// and gives 720. '0', '-3' and 'abc' leave the intervals as they are.
			int hours = days * 24;
			String query = "UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL=" + hours
				+ " WHERE TABLENAME IN ('AM_MSSQL_QRYBYCLR','AM_MSSQL_QRYBYCPU','AM_MSSQL_QRYBYIO'"
				+ ",'AM_MSSQL_QRYBYLPR','AM_MSSQL_QRYBYMOB','AM_MSSQL_QRYBYMOE'"
				+ ",'AM_MSSQL_QRYBYSRQ','AM_MSSQL_QRYBYALRQ')";
			AMConnectionPool.executeUpdateStmt(query);
			AMLog.debug("AMServicePackFixes18 :: syncMSSQLPerformanceTablesRetentionFromConfig :: Updated retention to " + hours + " hours (" + days + " days) for the 7 MSSQL Top Query performance tables");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: syncMSSQLPerformanceTablesRetentionFromConfig :: Exception : " + e.getMessage());
		}
	}

	private void updateMSSQLPerformanceTablesRetention() {
		String key = "am.mssql.performance.tables.retention.split";
		ResultSet rs = null;
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(key, "true");
				return;
			}
			if (DBUtil.hasGlobalConfigValue(key)) {
				return;
			}

			// Group 1: MSSQL Top Query performance tables - 7 days (168 hours)
			String query = "UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL=168 WHERE TABLENAME IN ('AM_MSSQL_QRYBYCLR','AM_MSSQL_QRYBYCPU','AM_MSSQL_QRYBYIO','AM_MSSQL_QRYBYLPR','AM_MSSQL_QRYBYMOB','AM_MSSQL_QRYBYMOE','AM_MSSQL_QRYBYSRQ','AM_MSSQL_QRYBYALRQ')";
			AMConnectionPool.executeUpdateStmt(query);

			// Group 2: 2 days (48 hours)
			query = "UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL=48 WHERE TABLENAME IN ('AM_MSSQL_QRYBYCMI','AM_MSSQL_MEMORYUSEDBYCOMP','AM_MSSQL_WAITSTATS')";
			AMConnectionPool.executeUpdateStmt(query);

			// Ensure AM_MSSQL_WAITSTATS entry exists in AM_DataCleanupInfo
			query = "SELECT COUNT(1) AS CNT FROM AM_DataCleanupInfo WHERE TABLENAME='AM_MSSQL_WAITSTATS'";
			// Only the AM_MSSQL_WAITSTATS row is checked. If it is missing, the update above
			// matched nothing for it, so the insert creates it with interval 48, the next ID
			// MAX(ID) + 1 and the other cleanup columns given as literals.
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next() && rs.getInt("CNT") == 0) {
				query = "INSERT INTO AM_DataCleanupInfo (ID,TABLENAME,COLUMNNAME,VALUE,MESSAGE,STATUS,SCHEDULE,SCHEDULE_INTERVAL,CONDITIONS) SELECT MAX(ID)+1,'AM_MSSQL_WAITSTATS','COLLECTIONTIME','0','NotExecuted','3','1','48',NULL FROM AM_DataCleanupInfo";
				AMConnectionPool.executeUpdateStmt(query);
			}

			DBUtil.insertIntoGlobalConfig(key, "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: updateMSSQLPerformanceTablesRetention :: Exception : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void dropParqueryColumnFromMSSQLTables() {
		String key = "am.mssql.parquery.column.removed";
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig(key, "true");
				return;
			}
			if (DBUtil.hasGlobalConfigValue(key)) {
				return;
			}

			// Six tables. A failed drop stops the loop and leaves the marker unset, so the next
			// call runs all six drops again, including those already done.
			String[] tables = {
				"AM_MSSQL_QRYBYIO",
				"AM_MSSQL_QRYBYCPU",
				"AM_MSSQL_QRYBYCLR",
				"AM_MSSQL_QRYBYMOE",
				"AM_MSSQL_QRYBYMOB",
				"AM_MSSQL_QRYBYLPR"
			};

			for (String table : tables) {
				DBUtil.dropColumn(table, "PARQUERY");
			}

			DBUtil.insertIntoGlobalConfig(key, "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: dropParqueryColumnFromMSSQLTables :: Exception : " + e.getMessage());
		}
	}


/*
 * Database fix-up routines that create partition metadata and schema rows for MSSQL
 * performance tables, debug response tables and action audit columns.
 */

	private void createPartitionForMSSQLPerformanceTables() {
		// One marker covers the whole registration; there is no fresh-start branch, so fresh
		// installs register these tables too.
		final String mssqlPartitionCreated = "am.mssql.performance.tables.partition.created";
		PreparedStatement preStmtIn = null;
		try {
			if (!DBUtil.hasGlobalConfigValue(mssqlPartitionCreated)) {

				//Partition entries inserted into metadata table
				String[] mssqlTabs = {"AM_MSSQL_QRYBYIO", "AM_MSSQL_QRYBYCPU", "AM_MSSQL_QRYBYCLR", "AM_MSSQL_QRYBYMOE", "AM_MSSQL_QRYBYMOB", "AM_MSSQL_QRYBYLPR", "AM_MSSQL_QRYBYCMI", "AM_MSSQL_QRYBYSRQ"};
				// Eight tables get INDEX_COLUMNS 'ID'. AM_MSSQL_MEMORYUSEDBYCOMP and
				// AM_MSSQL_WAITSTATS, whose schemas have no ID column, get an empty index list.
				// All ten use COLLECTIONTIME as the partition key.
				for (String table : mssqlTabs) {
					String insertQuery = "INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('" + table + "', 'COLLECTIONTIME', 'ID', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')";
					AMConnectionPool.executeUpdateStmt(insertQuery);
				}
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_MSSQL_MEMORYUSEDBYCOMP', 'COLLECTIONTIME', '', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_MSSQL_WAITSTATS', 'COLLECTIONTIME', '', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");

				//Queries
				String[] tableNames = {};
				String[] tableSchemas = {};

				// Any database other than PostgreSQL takes the MSSQL texts here, unlike other
				// partition steps that return on unknown types.
				if (DBQueryUtil.isPgsql()) {
					// Names and CREATE texts are parallel arrays: entry i of one belongs to entry
					// i of the other, so both must change together. The ten names match the tables
					// given metadata rows above.
					String[] tabListPgsql = {"AM_MSSQL_QRYBYIO", "AM_MSSQL_QRYBYCPU", "AM_MSSQL_QRYBYCLR", "AM_MSSQL_QRYBYMOE", "AM_MSSQL_QRYBYMOB", "AM_MSSQL_QRYBYLPR", "AM_MSSQL_QRYBYCMI", "AM_MSSQL_QRYBYSRQ", "AM_MSSQL_MEMORYUSEDBYCOMP", "AM_MSSQL_WAITSTATS"};
					// The ID tables key on ID together with COLLECTIONTIME; PostgreSQL requires
					// the partition column to be part of every primary key or unique constraint on
					// a partitioned table.
					String[] tabQueryListPgsql = {"CREATE TABLE AM_MSSQL_QRYBYIO (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, AVGIO BIGINT, TOTALIO BIGINT, EXCCOUNT BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
											  "CREATE TABLE AM_MSSQL_QRYBYCPU (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, AVGCPU BIGINT, TOTALCPU BIGINT, EXCCOUNT BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYCLR (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, AVGCLR BIGINT, TOTALCLR BIGINT, EXCCOUNT BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYMOE (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, EXCCOUNT BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYMOB (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, AVGTB BIGINT, TOTALTB BIGINT, EXCCOUNT BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
											  "CREATE TABLE AM_MSSQL_QRYBYLPR (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, PLANUSAGE BIGINT, INDQUERY TEXT, DATABASENAME VARCHAR(128), CACHEOBJTYPE VARCHAR(34), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYCMI (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, TOTALCOST FLOAT, AVGUSERIMPT FLOAT, TBNAME VARCHAR(4000), EQUALITYUSG VARCHAR(4000), INEQUALITYUSG VARCHAR(4000), INCLUDECOLMS VARCHAR(4000), COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYSRQ (ID BIGSERIAL NOT NULL, RESOURCEID BIGINT NOT NULL, AVGEXETIME BIGINT, MAXEXETIME BIGINT, MINEXETIME BIGINT, AVGCPUTIME BIGINT, NOOFEXECS BIGINT, AVGLOGIVALIO BIGINT, MAXLOGREADS BIGINT, MINLOGREADS BIGINT, MAXLOGWRITES BIGINT, MINLOGWRITES BIGINT, QUERY TEXT, LASTEXETIME BIGINT, COLLECTIONTIME BIGINT NOT NULL, DATABASENAME VARCHAR(128), OBJECTNAME VARCHAR(128), PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_MEMORYUSEDBYCOMP (RESOURCEID BIGINT NOT NULL, SINGLEPAGES BIGINT, MULTIPAGES BIGINT, VIRTUALMEMR BIGINT, VIRTUALMEMC BIGINT, AWEALLOCATED BIGINT, SHAREDMEMR BIGINT, SHAREDMEMC BIGINT, COLLECTIONTIME BIGINT NOT NULL, COMPONENTNAME VARCHAR(255) NOT NULL, PRIMARY KEY (RESOURCEID, COMPONENTNAME, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_WAITSTATS (RESOURCEID BIGINT NOT NULL, WAITTYPE VARCHAR(60) NOT NULL, WAIT BIGINT NOT NULL, WAITCOUNT BIGINT NOT NULL, AVGWAIT BIGINT NOT NULL, SIGNALWAIT BIGINT NOT NULL, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (RESOURCEID, WAITTYPE, COLLECTIONTIME))"};

					tableNames = tabListPgsql;
					tableSchemas = tabQueryListPgsql;
				} else {
					String[] tabListMssql = {"AM_MSSQL_QRYBYIO", "AM_MSSQL_QRYBYCPU", "AM_MSSQL_QRYBYCLR", "AM_MSSQL_QRYBYMOE", "AM_MSSQL_QRYBYMOB", "AM_MSSQL_QRYBYLPR", "AM_MSSQL_QRYBYCMI", "AM_MSSQL_QRYBYSRQ", "AM_MSSQL_MEMORYUSEDBYCOMP", "AM_MSSQL_WAITSTATS"};
					String[] tabQueryListMssql = {"CREATE TABLE AM_MSSQL_QRYBYIO (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, AVGIO BIGINT, TOTALIO BIGINT, EXCCOUNT BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
											  "CREATE TABLE AM_MSSQL_QRYBYCPU (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, AVGCPU BIGINT, TOTALCPU BIGINT, EXCCOUNT BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYCLR (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, AVGCLR BIGINT, TOTALCLR BIGINT, EXCCOUNT BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYMOE (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, EXCCOUNT BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYMOB (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, AVGTB BIGINT, TOTALTB BIGINT, EXCCOUNT BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
											  "CREATE TABLE AM_MSSQL_QRYBYLPR (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, PLANUSAGE BIGINT, INDQUERY NVARCHAR(MAX), DATABASENAME NVARCHAR(128), CACHEOBJTYPE NVARCHAR(34), LASTEXETIME BIGINT, AVGEXETIME BIGINT NOT NULL DEFAULT 0, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYCMI (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, TOTALCOST FLOAT, AVGUSERIMPT FLOAT, TBNAME NVARCHAR(4000), EQUALITYUSG NVARCHAR(4000), INEQUALITYUSG NVARCHAR(4000), INCLUDECOLMS NVARCHAR(4000), COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_QRYBYSRQ (ID BIGINT NOT NULL IDENTITY, RESOURCEID BIGINT NOT NULL, AVGEXETIME BIGINT, MAXEXETIME BIGINT, MINEXETIME BIGINT, AVGCPUTIME BIGINT, NOOFEXECS BIGINT, AVGLOGIVALIO BIGINT, MAXLOGREADS BIGINT, MINLOGREADS BIGINT, MAXLOGWRITES BIGINT, MINLOGWRITES BIGINT, QUERY NVARCHAR(MAX), LASTEXETIME BIGINT, COLLECTIONTIME BIGINT NOT NULL, DATABASENAME NVARCHAR(128), OBJECTNAME NVARCHAR(128), PRIMARY KEY (ID, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_MEMORYUSEDBYCOMP (RESOURCEID BIGINT NOT NULL, SINGLEPAGES BIGINT, MULTIPAGES BIGINT, VIRTUALMEMR BIGINT, VIRTUALMEMC BIGINT, AWEALLOCATED BIGINT, SHAREDMEMR BIGINT, SHAREDMEMC BIGINT, COLLECTIONTIME BIGINT NOT NULL, COMPONENTNAME VARCHAR(255) NOT NULL, PRIMARY KEY (RESOURCEID, COMPONENTNAME, COLLECTIONTIME))",
					                          "CREATE TABLE AM_MSSQL_WAITSTATS (RESOURCEID BIGINT NOT NULL, WAITTYPE NVARCHAR(60) NOT NULL, WAIT BIGINT NOT NULL, WAITCOUNT BIGINT NOT NULL, AVGWAIT BIGINT NOT NULL, SIGNALWAIT BIGINT NOT NULL, COLLECTIONTIME BIGINT NOT NULL, PRIMARY KEY (RESOURCEID, WAITTYPE, COLLECTIONTIME))"};

					tableNames = tabListMssql;
					tableSchemas = tabQueryListMssql;
				}

				for (int i = 0; i < tableNames.length; i++) {
					// A statement is prepared, run and closed per table, and preStmtIn is set to
					// null afterwards so the finally block does not close the same statement
					// twice.
					preStmtIn = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')");
					preStmtIn.setString(1, tableNames[i]);
					preStmtIn.setString(2, tableSchemas[i]);
					AMConnectionPool.executeUpdateStmt(preStmtIn);//INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES ('{table}', '{create query}', 'NO')
					AMConnectionPool.closePreparedStatement(preStmtIn);
					preStmtIn = null;

					// Each table also gets a migration row naming itself as both the partition
					// table and the original table, with status NOT_YET_MIGRATED; the name is
					// spliced into the SQL text.
					String insertQuery = "INSERT INTO AM_PARTITION_MIGRATION_DATA (PARTITION_TABLE_NAME, ORIGINAL_TABLE_NAME, MIGRATION_STATUS) VALUES ('" + tableNames[i] + "', '" + tableNames[i] + "', 'NOT_YET_MIGRATED')";
					AMConnectionPool.executeUpdateStmt(insertQuery);//INSERT INTO AM_PARTITION_MIGRATION_DATA (PARTITION_TABLE_NAME, ORIGINAL_TABLE_NAME, MIGRATION_STATUS) VALUES ('{table}', '{table}', 'NOT_YET_MIGRATED')
				}
				DBUtil.insertIntoGlobalConfig(mssqlPartitionCreated, "true");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: createPartitionForMSSQLPerformanceTables :: Exception : " + ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preStmtIn);
		}
	}

	public void updateShowTableLevelBackupAttributesGlobalConfigKey() {
		// Corrects the casing of the key name from showtableLevelBackupAttributes to
		// showTableLevelBackupAttributes by renaming the row, which keeps its value. Nothing
		// happens when the correctly cased key already exists or the old one is absent, so no
		// separate marker is needed. The presence checks are outside the try.
		if (!DBUtil.hasGlobalConfigValue("showTableLevelBackupAttributes")) { //No I18N
			if (DBUtil.hasGlobalConfigValue("showtableLevelBackupAttributes")) { //No I18N
				PreparedStatement ps = null;
				try {
					String query = "UPDATE AM_GLOBALCONFIG SET NAME = 'showTableLevelBackupAttributes' WHERE NAME = 'showtableLevelBackupAttributes'"; //No I18N
					ps = AMConnectionPool.getPreparedStatement(query);
					AMConnectionPool.executeUpdateStmt(ps);
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes18 :: updateShowTableLevelBackupAttributesGlobalConfigKey() :: Exception while updating the global config key for showTableLevelBackupAttributes - " + e.getMessage());
					e.printStackTrace();
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
		}
	}

	private void createPartitionTableForDebugResponse() {
		PreparedStatement preStmtIn = null;
		try {
			// Two markers: one for the metadata row and one for the schema row. A failed metadata
			// insert is only logged, and its marker is still written, so it is not retried. The
			// schema part keeps its own marker and can retry on its own.
			if (!DBUtil.hasGlobalConfigValue("am.create.partition.debug.response.metadata")) {
				try {
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_DEBUG_INFO_RESPONSE', 'CREATEDTIME', 'MODULETYPE', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");
				} catch (Exception metaEx) {
					AMLog.debug("AMServicePackFixes18 :: createPartitionTableForDebugResponse :: Metadata may already exist: " + metaEx.getMessage());
				}
				DBUtil.insertIntoGlobalConfig("am.create.partition.debug.response.metadata", "true");
			}

			if (!DBUtil.hasGlobalConfigValue("am.create.partition.debug.response")) {
				String createQuery = "";
				if (DBQueryUtil.isPgsql()) {
					createQuery = "CREATE TABLE AM_DEBUG_INFO_RESPONSE (HTMLKEY INTEGER NOT NULL, MODULEID BIGINT, MODULETYPE VARCHAR(100), HTMLCONTENT TEXT NOT NULL, CREATEDTIME BIGINT NOT NULL, PRIMARY KEY (HTMLKEY, CREATEDTIME))";
				} else if (DBQueryUtil.isMssql()) {
					createQuery = "CREATE TABLE AM_DEBUG_INFO_RESPONSE (HTMLKEY INT NOT NULL, MODULEID BIGINT, MODULETYPE VARCHAR(100), HTMLCONTENT NVARCHAR(MAX) NOT NULL, CREATEDTIME BIGINT NOT NULL, PRIMARY KEY (HTMLKEY, CREATEDTIME))";
				} else {
					// On database types other than PostgreSQL and MSSQL the schema part returns
					// without its marker. The key is HTMLKEY plus CREATEDTIME, the partition
					// column.
					return;
				}
				preStmtIn = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')");
				preStmtIn.setString(1, "AM_DEBUG_INFO_RESPONSE");
				preStmtIn.setString(2, createQuery);
				AMConnectionPool.executeUpdateStmt(preStmtIn);
				// The statement's toString is logged; what it prints depends on the JDBC driver.
				AMLog.debug("AMServicePackFixes18 :: createPartitionTableForDebugResponse :: insertQuery : " + preStmtIn.toString());
				DBUtil.insertIntoGlobalConfig("am.create.partition.debug.response", "true");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: createPartitionTableForDebugResponse :: Exception : " + ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preStmtIn);
		}
	}

	private void updateActionAuditSchema() {
		try {
			// The column adds run on fresh and upgraded installs alike; only the rewrite of the
			// stored CREATE texts is limited to upgrades. MSSQL gets BIT columns, and other
			// databases get BOOLEAN.
			if (!DBUtil.hasGlobalConfigValue("am.action.audit.column.added")) {
				if (DBQueryUtil.isMssql()) {
					DBUtil.addColumn("AM_SLACK_ACTION_EXECUTION", "ISMANUALEXECUTION", "BIT", "", "", true);
					DBUtil.addColumn("AM_RESTAPI_ACTION_EXECUTION", "ISMANUALEXECUTION", "BIT", "", "", true);
					DBUtil.addColumn("AM_EXECPROGRAM_ACTION_EXECUTION", "ISMANUALEXECUTION", "BIT", "", "", true);
					DBUtil.addColumn("AM_EMAIL_ACTION_EXECUTION", "ISMANUALEXECUTION", "BIT", "", "", true);
					DBUtil.addColumn("AM_EMAIL_ACTION_EXECUTION", "HASATTACHMENT", "BIT", "", "", true);
				}
				else {
					DBUtil.addColumn("AM_SLACK_ACTION_EXECUTION", "ISMANUALEXECUTION", "BOOLEAN", "", "", true);
					DBUtil.addColumn("AM_RESTAPI_ACTION_EXECUTION", "ISMANUALEXECUTION", "BOOLEAN", "", "", true);
					DBUtil.addColumn("AM_EXECPROGRAM_ACTION_EXECUTION", "ISMANUALEXECUTION", "BOOLEAN", "", "", true);
					DBUtil.addColumn("AM_EMAIL_ACTION_EXECUTION", "ISMANUALEXECUTION", "BOOLEAN", "", "", true);
					DBUtil.addColumn("AM_EMAIL_ACTION_EXECUTION", "HASATTACHMENT", "BOOLEAN", "", "", true);
				}
				if (!NmsUtil.isFreshStart()) {
					// updatePartitionTableSchemaForActionAudit catches its own errors, so the
					// marker is written even if the stored CREATE texts were not updated.
					updatePartitionTableSchemaForActionAudit();
				}
				DBUtil.insertIntoGlobalConfig("am.action.audit.column.added", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: updateActionAuditSchema() :: Exception while updating schema :: " + e.getMessage());
			e.printStackTrace();
		}
	}


	private void updatePartitionTableSchemaForActionAudit() {
		try {
			String createSlackTableQuery;
			String createExecProgTableQuery;
			String createRestAPITableQuery;
			String createEmailTableQuery;
			// Rewrites the stored CREATE text for four action tables so that it includes
			// ISMANUALEXECUTION and, for the email table, HASATTACHMENT with a false default. A
			// table with no schema row just updates nothing.
			if (DBQueryUtil.isPgsql()) {
				createSlackTableQuery = "CREATE TABLE AM_SLACK_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, SENDAS INTEGER, SENDTO INTEGER, CHANNELNAME VARCHAR(255), TITLEMESSAGE VARCHAR(5000), DETAILMESSAGE VARCHAR(5000), STATUS BOOLEAN, STATUSMESSAGE TEXT, EXECUTIONTIME BIGINT, ISMANUALEXECUTION BOOLEAN, PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME))";
				createExecProgTableQuery = "CREATE TABLE AM_EXECPROGRAM_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, HOSTNAME VARCHAR(500), PROGRAM TEXT, DIRECTORY VARCHAR(255), MESSAGE TEXT, STATUS BOOLEAN, STATUSMESSAGE TEXT, EXECUTIONTIME BIGINT, ISMANUALEXECUTION BOOLEAN )";
				createRestAPITableQuery = "CREATE TABLE AM_RESTAPI_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, ENDPOINTURL VARCHAR(1024), FORMMETHOD VARCHAR(10), PAYLOADTYPE VARCHAR(10), MESSAGE TEXT, RESPONSECODE INTEGER, RESPONSEBODY TEXT, STATUS BOOLEAN, EXECUTIONTIME BIGINT, ISMANUALEXECUTION BOOLEAN, PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME))";
				createEmailTableQuery = "CREATE TABLE AM_EMAIL_ACTION_EXECUTION ( MAPPINGID BIGINT, ACTIONID BIGINT, ACTIONNAME VARCHAR(255), ACTIONTYPE BIGINT NOT NULL, FROMADDRESS VARCHAR(255), TOADDRESS VARCHAR(255), MESSAGE TEXT, STATUS BOOLEAN, STATUSMESSAGE VARCHAR(500), EXECUTIONTIME BIGINT, ISMANUALEXECUTION BOOLEAN, HASATTACHMENT BOOLEAN DEFAULT FALSE )";
			} else if (DBQueryUtil.isMssql()) {
				createSlackTableQuery = "CREATE TABLE AM_SLACK_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME NVARCHAR(255) NOT NULL, SENDAS INTEGER, SENDTO INTEGER, CHANNELNAME NVARCHAR(255), TITLEMESSAGE NVARCHAR(MAX), DETAILMESSAGE NVARCHAR(MAX), STATUS BIT, STATUSMESSAGE NVARCHAR(MAX), EXECUTIONTIME BIGINT, ISMANUALEXECUTION BIT, PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME))";
				createExecProgTableQuery = "CREATE TABLE AM_EXECPROGRAM_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME NVARCHAR(255) NOT NULL, HOSTNAME VARCHAR(500), PROGRAM NVARCHAR(MAX), DIRECTORY VARCHAR(255), MESSAGE NVARCHAR(MAX), STATUS BIT, STATUSMESSAGE NVARCHAR(MAX), EXECUTIONTIME BIGINT, ISMANUALEXECUTION BIT)";
				createRestAPITableQuery = "CREATE TABLE AM_RESTAPI_ACTION_EXECUTION ( MAPPINGID BIGINT NOT NULL, ACTIONID BIGINT NOT NULL, ACTIONNAME NVARCHAR(255) NOT NULL, ENDPOINTURL VARCHAR(1024), FORMMETHOD VARCHAR(10), PAYLOADTYPE VARCHAR(10), MESSAGE NVARCHAR(MAX), RESPONSECODE INTEGER, RESPONSEBODY NVARCHAR(MAX), STATUS BIT, EXECUTIONTIME BIGINT, ISMANUALEXECUTION BIT, PRIMARY KEY (MAPPINGID, ACTIONNAME, EXECUTIONTIME))";
				createEmailTableQuery = "CREATE TABLE AM_EMAIL_ACTION_EXECUTION ( MAPPINGID BIGINT, ACTIONID BIGINT, ACTIONNAME NVARCHAR(255), ACTIONTYPE BIGINT NOT NULL, FROMADDRESS VARCHAR(255), TOADDRESS VARCHAR(255), MESSAGE NVARCHAR(MAX), STATUS BIT, STATUSMESSAGE VARCHAR(500), EXECUTIONTIME BIGINT, ISMANUALEXECUTION BIT, HASATTACHMENT BIT DEFAULT 0)";
			} else {
				return;
			}

			String updateQuery = "UPDATE AM_PARTITION_TABLE_SCHEMA SET SCHEMA_CREATION_QUERY = ? WHERE TABLE_NAME = ?";

			String[][] tablesToUpdate = {
				{"AM_SLACK_ACTION_EXECUTION", createSlackTableQuery},
				{"AM_EXECPROGRAM_ACTION_EXECUTION", createExecProgTableQuery},
				{"AM_RESTAPI_ACTION_EXECUTION", createRestAPITableQuery},
				{"AM_EMAIL_ACTION_EXECUTION", createEmailTableQuery}
			};

			// Each update uses its own statement, closed in finally. An exception ends the loop,
			// so the tables after it keep their old text.
			for (String[] tableInfo : tablesToUpdate) {
				PreparedStatement ps = null;
				try {
					ps = AMConnectionPool.getPreparedStatement(updateQuery);
					ps.setString(1, tableInfo[1]);
					ps.setString(2, tableInfo[0]);
					AMConnectionPool.executeUpdateStmt(ps);
				} finally {
					AMConnectionPool.closePreparedStatement(ps);
				}
			}

			AMLog.debug("AMServicePackFixes18 :: updatePartitionTableSchemaForActionAudit :: Partition table schema queries updated successfully");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: updatePartitionTableSchemaForActionAudit :: Exception while updating partition schema :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void createPartitionTableForEmailAudit() {
		PreparedStatement preStmt = null;
		try {
			// Registers AM_EMAIL_AUDIT. The metadata row goes in first, then the CREATE text once
			// the database type is known. Unsupported types return without the marker after the
			// metadata insert.
			String guardKey = "am.create.partition.email.audit";
			if (!DBUtil.hasGlobalConfigValue(guardKey)) {

				String insertMetadataSQL = "INSERT INTO AM_TABLE_PARTITION_METADATA "
						+ "(TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, "
						+ "PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES "
						+ "('AM_EMAIL_AUDIT', 'EXECUTIONTIME', 'EXECUTIONTIME,MAPPINGID', 'RANGE', 'TIMESERIES', "
						+ "86400000, 0, 0, 'NOT_INITIALIZED')";
				AMConnectionPool.executeUpdateStmt(insertMetadataSQL);

				String createEmailAuditTableSQL;
				if (DBQueryUtil.isPgsql()) {
					// MAPPINGID is declared without NOT NULL but sits in the primary key, and
					// primary key columns cannot hold NULL, so every row needs one. TOADDRESS is
					// part of the key, so one mapping and time can have a row per recipient.
					createEmailAuditTableSQL = "CREATE TABLE AM_EMAIL_AUDIT (" +
							"MAPPINGID BIGINT, " +
							"FROMADDRESS VARCHAR(255) NOT NULL, " +
							"TOADDRESS VARCHAR(255) NOT NULL, " +
							"CCADDRESS VARCHAR(1000), " +
							"SUBJECT VARCHAR(500), " +
							"HASATTACHMENT BOOLEAN NOT NULL DEFAULT FALSE, " +
							"CATEGORY VARCHAR(100) NOT NULL, " +
							"STATUS BOOLEAN NOT NULL, " +
							"STATUSMESSAGE VARCHAR(2000), " +
							"EXECUTIONTIME BIGINT NOT NULL, " +
							"MODULE VARCHAR(500), " +
							"MODULENAME VARCHAR(500), " +
							"PRIMARY KEY (MAPPINGID, EXECUTIONTIME, TOADDRESS))";
				} else if (DBQueryUtil.isMssql()) {
					createEmailAuditTableSQL = "CREATE TABLE AM_EMAIL_AUDIT (" +
							"MAPPINGID BIGINT, " +
							"FROMADDRESS VARCHAR(255) NOT NULL, " +
							"TOADDRESS VARCHAR(255) NOT NULL, " +
							"CCADDRESS VARCHAR(1000), " +
							"SUBJECT NVARCHAR(500), " +
							"HASATTACHMENT BIT NOT NULL DEFAULT 0, " +
							"CATEGORY VARCHAR(100) NOT NULL, " +
							"STATUS BIT NOT NULL, " +
							"STATUSMESSAGE NVARCHAR(2000), " +
							"EXECUTIONTIME BIGINT NOT NULL, " +
							"MODULE NVARCHAR(500), " +
							"MODULENAME NVARCHAR(500), " +
							"PRIMARY KEY (MAPPINGID, EXECUTIONTIME, TOADDRESS))";
				} else {
					return;
				}

				String insertSchemaSQL = "INSERT INTO AM_PARTITION_TABLE_SCHEMA "
						+ "(TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')";
				preStmt = AMConnectionPool.getPreparedStatement(insertSchemaSQL);
				preStmt.setString(1, "AM_EMAIL_AUDIT");
				preStmt.setString(2, createEmailAuditTableSQL);
				AMConnectionPool.executeUpdateStmt(preStmt);

				DBUtil.insertIntoGlobalConfig(guardKey, "true");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: createPartitionTableForEmailAudit :: Exception : " + ex.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preStmt);
		}
	}

	private void addNewOCIFunctionChildMonitorsToServices() {
		// The marker key is handed to DBUtil.updateARGSColumnValue together with the OracleCloud
		// type, the OracleServices column and the comma list of new child types. This method has
		// no marker check or try of its own.
		String key = "am.oci.update.services.app.func.gw";
		String monitors = "OracleCloudApplication,OracleCloudFunction,OracleCloudNATGateway";
		DBUtil.updateARGSColumnValue("OracleCloud", "OracleServices", monitors, key);
	}

	private void addNewOCIM1ChildMonitorsToServices() {
		String key = "am.oci.update.m1.bulk.services";
		// Eighteen child types in one comma list, passed the same way under a separate marker key.
		String monitors = "OracleCloudInternetGateway," +
				"OracleCloudServiceGateway," +
				"OracleCloudSiteToSiteVPN," +
				"OracleCloudDynamicRoutingGateway," +
				"OracleCloudVault," +
				"OracleCloudContainerDatabase," +
				"OracleCloudDatabaseSystem," +
				"OracleCloudMySQLDatabaseSystem," +
				"OracleCloudNoSQLDatabase," +
				"OracleCloudNetworkLoadBalancer," +
				"OracleCloudCrossConnectGroup," +
				"OracleCloudVirtualCircuit," +
				"OracleCloudFileSystem," +
				"OracleCloudMountTarget," +
				"OracleCloudPostgreSQLDatabaseSystem," +
				"OracleCloudAPIGateway," +
				"OracleCloudAPIDeployment," +
				"OracleCloudPostgreSQLNode";
		DBUtil.updateARGSColumnValue("OracleCloud", "OracleServices", monitors, key);
	}

	private void updatePKForHDSetting() {
		String migrationKey = "am.hd.settings.pk.updated";
		try {
			if (!DBUtil.hasGlobalConfigValue(migrationKey)) {
				// Upgrades drop the primary key on AM_HD_SETTINGS and add one on TYPE, ID and
				// VALUE. If the add throws after the drop, the marker stays unset and the next
				// call runs the drop and add again. Messages go to the add-on integration log.
				if (!NmsUtil.isFreshStart()) {
					String hdSettingsTable = "AM_HD_SETTINGS";
					DBQueryUtil.dropPrimayKeyConstraint(hdSettingsTable);
					DBQueryUtil.addPrimaryKeyConstraint(hdSettingsTable, "TYPE,ID,VALUE");
					AMLog.logAddOnIntegration("AMServicPackFixes18 :: updatePKForHDSetting() :: Upgraded the PK constraint for table : "+hdSettingsTable);
				}
				DBUtil.insertIntoGlobalConfig(migrationKey, "true");
			}
		} catch(Exception e){
			AMLog.logAddOnIntegration("AMServicPackFixes18 :: updatePKForHDSetting() :: Exception occurred while updating the PK constraint withe message "+e.getMessage());
		}
	}

	private void insertDebugInfoEncodeHtmlResponseKey() {
		String key = "am.debug.info.encode.html.response";
		try {
			if (!DBUtil.hasServerConfigValue(key)) {
				// Stored in the server config table rather than the global config, and inserted
				// once: true on fresh installs, false on upgrades. The remaining arguments are
				// passed as they stand.
				String defaultValue = NmsUtil.isFreshStart() ? "true" : "false";
				DBUtil.insertIntoServerConfig(key, defaultValue, 2, true, false, "ALL");
				AMLog.info("AMServicePackFixes18 :: insertDebugInfoEncodeHtmlResponseKey :: Key inserted with value=" + defaultValue);
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: insertDebugInfoEncodeHtmlResponseKey :: Exception: " + e.getMessage());
		}
	}

	private void insertMapsTabDefaultVisibility() {
		String key = "am.maps.tab.default.visible";
		try {
			if (!DBUtil.hasGlobalConfigValue(key)) {
				// Seeded once; the Maps tab is visible by default unless this install runs as a
				// plugin.
				boolean visible = !PluginUtil.isPlugin();
				DBUtil.insertIntoGlobalConfig(key, String.valueOf(visible));
				AMLog.info("AMServicePackFixes18 :: insertMapsTabDefaultVisibility :: Key inserted with value=" + visible);
			}
		} catch (Exception e) {
			AMLog.info("AMServicePackFixes18 :: insertMapsTabDefaultVisibility :: Failed to seed " + key + ": " + e.getMessage());
		}
	}

	private void appendMapsTabForUpgradedUsers() {
		String migrationKey = "am.maps.tab.upgraded.users.appended";
		try {
			// Skipped for plugin installs without a marker, so the check repeats there. Tab ID 25
			// is used as given.
			if (DBUtil.hasGlobalConfigValue(migrationKey) || PluginUtil.isPlugin()) return;
			String mapsTabId = "25";
			// For each user who has view-type 1 tabs but no tab 25, inserts tab 25 after that
			// user's last tab; a user whose highest TABORDER is 6 gets it at 7. GROUP BY USERID
			// gives one row per user, and the NOT IN filter means a rerun adds nothing for users
			// who already have the tab.
			String insertSQL = "INSERT INTO AM_TABUSERMAPPING (TABID, USERID, TABORDER, TABTYPE, VIEWTYPE) "
					+ "SELECT " + mapsTabId + ", t.USERID, MAX(t.TABORDER) + 1, 1, 1 "
					+ "FROM AM_TABUSERMAPPING t WHERE t.VIEWTYPE = 1 "
					+ "AND t.USERID NOT IN (SELECT USERID FROM AM_TABUSERMAPPING WHERE TABID = " + mapsTabId + " AND VIEWTYPE = 1) "
					+ "GROUP BY t.USERID";
			int updated = AMConnectionPool.executeUpdateStmt(insertSQL);
			AMLog.info("AMServicePackFixes18 :: appendMapsTabForUpgradedUsers :: Appended Maps tab for " + updated + " user(s)");
			DBUtil.insertIntoGlobalConfig(migrationKey, "true");
		} catch (Exception e) {
			AMLog.info("AMServicePackFixes18 :: appendMapsTabForUpgradedUsers :: Failed to append: " + e.getMessage());
		}
	}

	private void insertADDMMapWidgetToDefaultDashboard() {
		String guardKey = "am.addmmap.dashboard.widget.inserted";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Skipped for plugins and once marked; the widget ID key and the marker are written
			// together at the end.
			if (PluginUtil.isPlugin() || DBUtil.hasGlobalConfigValue(guardKey)) return;

			// The default dashboard is found by its localized name. If no page has that name, the
			// method returns without the marker and tries again on the next call.
			String defaultDashboardName = FormatUtil.getString("am.mypage.defaulthome.text");
			int pageId = -1;
			int ownerUserId = -1;
			ps = AMConnectionPool.getPreparedStatement("select PAGEID, USERID from AM_MYPAGES where PAGENAME=?");
			ps.setString(1, defaultDashboardName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				pageId = rs.getInt("PAGEID");
				ownerUserId = rs.getInt("USERID");
			}
			AMConnectionPool.closeResultSet(rs); AMConnectionPool.closePreparedStatement(ps); rs = null; ps = null;
			if (pageId == -1) {
				AMLog.info("AMServicePackFixes18 :: insertADDMMapWidgetToDefaultDashboard :: Default Dashboard not found; will retry.");
				return;
			}

			// Creates widget type 303 on the page for the page owner; the helper returns a comma
			// list, and only its first ID is used.
			String widgetIdsCsv = DashboardUtil.createandMapWidgets(new String[]{"303"}, pageId, String.valueOf(ownerUserId));
			if (widgetIdsCsv == null || widgetIdsCsv.trim().isEmpty()) {
				AMLog.info("AMServicePackFixes18 :: insertADDMMapWidgetToDefaultDashboard :: widget creation returned no id.");
				return;
			}
			// The first entry is trimmed and parsed as an int; a non-numeric entry throws into the
			// catch, leaving the marker unset.
			int widgetId = Integer.parseInt(widgetIdsCsv.split(",")[0].trim());

			String displayName = FormatUtil.getString("am.mypage.widget.addmmap.text");
			String htmlContent = "<iframe src=\"/apm/graph/org-map\" "
					+ "style=\"width:100%; height:100%; min-height:1000px; border:none; display:block;\" "
					+ "frameborder=\"0\" scrolling=\"auto\"></iframe>";
			// Sets the display name as a national-character string, the iframe HTML as DESCRIPTION
			// and HEIGHT 1100.
			ps = AMConnectionPool.getPreparedStatement("update AM_MYPAGE_WIDGETS set DISPLAYNAME=?, DESCRIPTION=?, HEIGHT=? where WIDGETID=?");
			DBQueryUtil.setNString(ps, 1, displayName);
			ps.setString(2, htmlContent);
			ps.setInt(3, 1100);
			ps.setInt(4, widgetId);
			AMConnectionPool.executeUpdateStmt(ps);
			AMConnectionPool.closePreparedStatement(ps); ps = null;

			positionADDMMapWidgetAtBottom(pageId, widgetId);

			// The widget ID is stored before the marker, and both follow the layout change below.
			DBUtil.insertIntoGlobalConfig("am.addmmap.widget.id", String.valueOf(widgetId));
			DBUtil.insertIntoGlobalConfig(guardKey, "true");
			AMLog.info("AMServicePackFixes18 :: insertADDMMapWidgetToDefaultDashboard :: seeded ADDM Map widget id=" + widgetId + " on pageid=" + pageId);
		} catch (Exception e) {
			AMLog.info("AMServicePackFixes18 :: insertADDMMapWidgetToDefaultDashboard :: Failed to seed the ADDM Map widget: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private void positionADDMMapWidgetAtBottom(int pageId, int widgetId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// For each user with a layout row for the new widget, moves it below that user's other
			// widgets. Its row becomes the largest ROW_POSITION + HEIGHT among them, with column
			// 0, width 12 and height 47. For example, widgets ending at rows 20 and 34 place it at
			// row 34, and a user with no other widgets gets row 0.
			Map<Integer, Integer> bottomRowByUser = new HashMap<>();

			ps = AMConnectionPool.getPreparedStatement("select USERID, max(ROW_POSITION + HEIGHT) as BOTTOMROW from AM_MYPAGE_WIDGETS_POSITION where PAGEID=? and WIDGETID<>? group by USERID");
			ps.setInt(1, pageId);
			ps.setInt(2, widgetId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				bottomRowByUser.put(rs.getInt("USERID"), rs.getInt("BOTTOMROW"));
			}
			AMConnectionPool.closeResultSet(rs); AMConnectionPool.closePreparedStatement(ps); rs = null; ps = null;

			List<Integer> userIds = new ArrayList<>();
			ps = AMConnectionPool.getPreparedStatement("select USERID from AM_MYPAGE_WIDGETS_POSITION where PAGEID=? and WIDGETID=?");
			ps.setInt(1, pageId);
			ps.setInt(2, widgetId);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				userIds.add(rs.getInt("USERID"));
			}
			AMConnectionPool.closeResultSet(rs); AMConnectionPool.closePreparedStatement(ps); rs = null; ps = null;

			if (userIds.isEmpty()) {
				AMLog.debug("AMServicePackFixes18 :: positionADDMMapWidgetAtBottom :: No layout rows for widget id=" + widgetId);
				return;
			}

			ps = AMConnectionPool.getPreparedStatement("update AM_MYPAGE_WIDGETS_POSITION set ROW_POSITION=?, COLUMN_POSITION=?, WIDTH=?, HEIGHT=? where PAGEID=? and USERID=? and WIDGETID=?");
			for (Integer userId : userIds) {
				Integer bottomRow = bottomRowByUser.get(userId);
				ps.setInt(1, bottomRow == null ? 0 : bottomRow);
				ps.setInt(2, 0);
				ps.setInt(3, 12);
				ps.setInt(4, 47);
				ps.setInt(5, pageId);
				ps.setInt(6, userId);
				ps.setInt(7, widgetId);
				ps.addBatch();
			}
			AMConnectionPool.executeBatch(ps);
			AMConnectionPool.closePreparedStatement(ps); ps = null;
			AMLog.debug("AMServicePackFixes18 :: positionADDMMapWidgetAtBottom :: Placed widget id=" + widgetId + " at the bottom for " + userIds.size() + " user(s)");
		} catch (Exception e) {
			// Errors are logged and not rethrown, so the caller still writes its markers when
			// positioning failed.
			AMLog.debug("AMServicePackFixes18 :: positionADDMMapWidgetAtBottom :: Exception: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Adds the NOCVIEW_SCROLLENABLED column to AM_MYPAGE_NOCVIEW on upgraded installations.
	 */
	private void addScrollEnabledColumnToNocView() {
		try {
			String migrationKey = "am.nocview.scrollenabled.column.added";

			if (NmsUtil.isFreshStart()) {
				// Fresh installations only mark the migration as done; the table is not altered here.
				DBUtil.insertIntoGlobalConfig(migrationKey, "true");
			} else if (!DBUtil.getGlobalConfigValueasBoolean(migrationKey)) {
				// The marker is read as a boolean, so a stored value other than true repeats the
				// add. Existing NOC view rows take 1 from the NOT NULL default.
				DBUtil.addColumn("AM_MYPAGE_NOCVIEW", "NOCVIEW_SCROLLENABLED", "INTEGER", null, "NOT NULL DEFAULT 1");
				AMLog.info("AMServicePackFixes18 :: addScrollEnabledColumnToNocView() | Column NOCVIEW_SCROLLENABLED added successfully to AM_MYPAGE_NOCVIEW");

				// Mark migration as completed
				DBUtil.insertIntoGlobalConfig(migrationKey, "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: addScrollEnabledColumnToNocView() | Exception while adding column NOCVIEW_SCROLLENABLED to AM_MYPAGE_NOCVIEW | Exception - " + e.getMessage());
		}
	}


/*
 * Routines that run one-time upgrade steps: they migrate GenAI and OpenAI data,
 * alter CMDB, CIT and ticket action tables, and record global configuration flags
 * so each step runs only once. It also loads and persists exempt monitor group IDs.
 */
    private void removeAnthropicTemperatureKey() {
        String configKey = "am.genai.anthropic.temperature.removed";
        try {
            // The marker is written whether or not a property was removed, so this runs once; the
            // returned flag is only logged. The vendor key and property name are passed as they
            // stand.
            if(DBUtil.hasGlobalConfigValue(configKey)) {
                return;
            }
            boolean isKeyRemoved = GenAIUtil.removeVendorProperty("anthropic","ai.text.completion.temperature");
            DBUtil.insertIntoGlobalConfig(configKey, "true");
            AMLog.logGenAI("AMServicePackFixes18 :: removeAnthropicTemperatureKey() :: Is key removed: " + isKeyRemoved);
        } catch (Exception e) {
            AMLog.logGenAI("AMServicePackFixes18 :: removeAnthropicTemperatureKey() :: Error :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateOpenAIToGenAIFramework() {
        String migrationKey = "am.openai.to.genai.migration";
        try {
            // insertDefaultPrompts runs before the fresh-start check, so both fresh and upgraded
            // installs get the prompts. It also runs again on every call until the marker is
            // written.
            if (DBUtil.hasGlobalConfigValue(migrationKey)) {
                return;
            }

            // Insert the default prompts
            GenAIDao.insertDefaultPrompts();

            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
                return;
            }

            // AM_OPENAI_DETAILS is dropped only after migrateOpenAIData returns normally. A
            // failure there propagates, leaving the table and the migration key unset for the
            // next run.
            if (DBUtil.isTableExists("AM_OPENAI_DETAILS")) {
                // Migrate OpenAI vendor details and model.
                migrateOpenAIData();
                AMLog.logGenAI("AMServicePackFixes18 :: migrateOpenAIData() :: Migrated OpenAI vendor");

                // Remove the OpenAI Details table as data has been migrated to new vendor table
                AMConnectionPool.executeUpdateStmt("DROP TABLE AM_OPENAI_DETAILS");
                AMLog.logGenAI("AMServicePackFixes18 :: dropLegacyOpenAITable() :: Dropped AM_OPENAI_DETAILS");

                // Update the Audit Operation
                AMConnectionPool.executeUpdateStmt("UPDATE AM_AUDIT_OPERATIONS SET DETAILS = 'am.auditlog.operation.genai.integration' WHERE OPERATION = 290 AND DETAILS = 'am.auditlog.operation.openai.integration'");
                AMLog.logGenAI("AMServicePackFixes18 :: migrateOpenAIAuditToGenAI() :: Updated the Audit Operation for GenAI Framework");
            }

            // Following the migration, the change is recorded in the global configuration table.
            DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            AMLog.logGenAI("AMServicePackFixes18 :: migrateOpenAIToGenAIFramework() :: Migration completed successfully");
        } catch (Exception e) {
            AMLog.logGenAI("AMServicePackFixes18 :: migrateOpenAIToGenAIFramework() :: Error during migration :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateOpenAIData() {
        ResultSet resultSet = null;
        try {
            // Joins the old details table to AM_INTEGRATEDPRODUCTS on ID, filtered by the product
            // name in the query; only the first returned row is migrated.
            String sqlSelect = "SELECT od.ID, od.ORGANIZATION_NAME, od.ORGANIZATION_ID, od.CONSENT_STATUS FROM AM_OPENAI_DETAILS od INNER JOIN AM_INTEGRATEDPRODUCTS ip ON od.ID = ip.ID WHERE ip.PRODUCT_NAME = 'OpenAI'";
            resultSet = AMConnectionPool.executeQueryStmt(sqlSelect);
            if (resultSet.next()) {
                GenAIVendor genAIVendor = new GenAIVendor();

                // The vendor keeps the product's ID, gets the vendor key openai, and copies the
                // organization name and ID; CONSENT_STATUS 1 becomes true and any other value
                // false.
                long productId = resultSet.getLong("ID");
                genAIVendor.setProductId(productId);
                genAIVendor.setVendorKey("openai");

                genAIVendor.setOrganizationName(resultSet.getString("ORGANIZATION_NAME"));
                genAIVendor.setOrganizationId(resultSet.getString("ORGANIZATION_ID"));
                genAIVendor.setConsentStatus(resultSet.getInt("CONSENT_STATUS") == 1);

                GenAIDao.insertVendorDetails(genAIVendor);

                // The model name comes from am.platformai.model.name or, when that key is missing,
                // a set default; that one name is both the only model and the default model.
                String configured = DBUtil.getGlobalConfigValuesFromDB("am.platformai.model.name");
                String modelName = configured != null ? configured : "gpt-4-turbo";
                GenAIDao.insertModels(productId, List.of(modelName), modelName);

                // The product is renamed to GENAI_OPENAI only after the vendor and model rows
                // exist.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_INTEGRATEDPRODUCTS SET PRODUCT_NAME = 'GENAI_OPENAI' WHERE PRODUCT_NAME = 'OpenAI'");
            }
            // The old model-name key is deleted even when no row matched.
            DBUtil.deleteGlobalConfigValue("am.platformai.model.name");
        } catch (Exception e) {
            AMLog.logGenAI("AMServicePackFixes18 :: migrateOpenAIData() :: Failed :: " + e.getMessage());
            e.printStackTrace();
            // The checked exception is wrapped in RuntimeException so it can leave this method,
            // which declares no throws clause.
            throw new RuntimeException(e);
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }
    }

    /**
     * Method to update the Primary Key constraint for CMDB_FIELDS table.
     */
    private void updatePKForCMDBFields() {
        String migrationKey = "cmdb.fields.pk.updated";
        try {
            if(!DBUtil.hasGlobalConfigValue(migrationKey)) {
                if (!NmsUtil.isFreshStart()) {
                    String tableName = "CMDB_FIELDS";
                    // A primary key column must be NOT NULL, so APM_TYPE is made NOT NULL first.
                    // If that fails, the method returns before the marker and the next call tries
                    // again.
                    if (!makeAPMTypeNotNull(tableName)) {
                        return;
                    }
                    DBQueryUtil.dropPrimayKeyConstraint(tableName);
                    // The new key covers CI_TYPE_NAME, APM_ATTRIBUTE and APM_TYPE. Fresh installs
                    // write the marker without any change.
                    DBQueryUtil.addPrimaryKeyConstraint(tableName, "CI_TYPE_NAME, APM_ATTRIBUTE, APM_TYPE");
                    AMLog.logAddOnIntegration("AMServicPackFixes18 :: updatePKForCMDBFields() :: Upgraded the PK constraint for table : " + tableName);
                }
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            }
        } catch (Exception e) {
            AMLog.logAddOnIntegration("AMServicPackFixes18 :: updatePKForCMDBFields() :: Exception occurred while updating the PK constraint with message " + e.getMessage());
        }
    }

    /**
     * Method to make the APM_TYPE column of the given table have NOT NULL constraint.
     * @param tableName name of the table
     * @return true if the column was altered, false on failure
     */
    private boolean makeAPMTypeNotNull(String tableName) {
        ResultSet rs = null;
        try {
            String defaultValue = "-";
            // NULLs are replaced with '-' first, because adding NOT NULL fails while any NULL
            // remains in the column.
            AMConnectionPool.executeUpdateStmt("UPDATE "+tableName+" SET APM_TYPE = '" + defaultValue + "' WHERE APM_TYPE IS NULL");
            if(DBQueryUtil.isMssql()) {
                // On MSSQL, a DEFAULT constraint on APM_TYPE is looked up in
                // sys.default_constraints and dropped, because ALTER COLUMN fails while a default
                // constraint depends on the column. The name is spliced into SQL only after
                // matchColumnNamePattern accepts it.
                rs = AMConnectionPool.executeQueryStmt("SELECT dc.name FROM sys.default_constraints dc JOIN sys.columns c ON dc.parent_object_id = c.object_id AND dc.parent_column_id = c.column_id WHERE OBJECT_NAME(dc.parent_object_id) = '" + tableName + "' AND c.name = 'APM_TYPE'");
                if (rs != null && rs.next()) {
                    String constraintName = AMSecurityUtil.matchColumnNamePattern(rs.getString(1));
                    if (constraintName != null) {
                        AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraintName);
                        AMLog.logAddOnIntegration("AMServicePackFixes18 :: makeAPMTypeNotNull() :: Dropped DEFAULT constraint " + constraintName + " on APM_TYPE");
                    }
                }
                // MSSQL ALTER COLUMN must restate the full type, here NVARCHAR(200); PostgreSQL
                // only needs SET NOT NULL.
                AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " ALTER COLUMN APM_TYPE NVARCHAR(200) NOT NULL");
            } else {
                AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " ALTER COLUMN APM_TYPE SET NOT NULL");
            }
            AMLog.logAddOnIntegration("AMServicePackFixes18 :: makeAPMTypeNotNull() :: APM_TYPE column set to NOT NULL for table : " + tableName);
            return true;
        } catch (Exception e) {
            AMLog.logAddOnIntegration("AMServicePackFixes18 :: makeAPMTypeNotNull() :: Exception while altering APM_TYPE column with message " + e.getMessage());
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }

    // Add GETWEBHOOKID and STATUSEXPRESSION columns to CITemplate
    private void addCITemplateGetStatusColumns() {
        String configKey = "am.cit.getstatus.columns.added";
        try {
            // Fresh installs record the marker; upgrades add GETWEBHOOKID as BIGINT and
            // STATUSEXPRESSION as VARCHAR(250).
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(configKey, "true");
            } else if (!DBUtil.hasGlobalConfigValue(configKey)) {
                DBUtil.addColumn("CITemplate", "GETWEBHOOKID", "BIGINT", null, "");
                DBUtil.addColumn("CITemplate", "STATUSEXPRESSION", "VARCHAR", "250", "");
                DBUtil.insertIntoGlobalConfig(configKey, "true");
                AMLog.debug("AMServicePackFixes18 :: addCITemplateGetStatusColumns() :: GETWEBHOOKID and STATUSEXPRESSION added to CITemplate");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: addCITemplateGetStatusColumns() :: Exception : " + e.getMessage());
        }
        // The foreign key step runs after the columns on every call, outside this try, and keeps
        // its own marker.
        addCITemplateGetWebhookForeignKey();
    }

    // Add FK for CITemplate.GETWEBHOOKID -> WebHookSettings.ID.
    // Uses ON DELETE NO ACTION for SQL Server and ON DELETE SET NULL for other databases.
    private void addCITemplateGetWebhookForeignKey() {
        String configKey = "am.cit.getstatus.fk.added";
        // The marker and fresh-start checks are outside any try. The ALTER throws if the
        // constraint name already exists or GETWEBHOOKID is missing. The error is logged and the
        // marker stays unset, so the add repeats on later calls.
        if (DBUtil.hasGlobalConfigValue(configKey)) {
            return;
        }
        if (NmsUtil.isFreshStart()) {
            try {
                DBUtil.insertIntoGlobalConfig(configKey, "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        String onDeleteClause = DBQueryUtil.isMssql() ? "NO ACTION" : "SET NULL";
        try {
            AMConnectionPool.executeUpdateStmt("ALTER TABLE CITemplate ADD CONSTRAINT FK_CITemplate_GETWEBHOOKID FOREIGN KEY (GETWEBHOOKID) REFERENCES WebHookSettings(ID) ON DELETE " + onDeleteClause);
            DBUtil.insertIntoGlobalConfig(configKey, "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addCITemplateGetWebhookForeignKey() :: Could not add FK_CITemplate_GETWEBHOOKID (ON DELETE " + onDeleteClause + ") : " + e.getMessage());
        }
    }

    // Add the CIT columns (template, integration name and type, operation type) to AM_TICKET_ACTION_EXECUTION.
    private void addCITColumnsToTicketActionExecution() {
        String configKey = "am.cit.tkactnexec.columns.added";
        try {
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(configKey, "true");
            } else if (!DBUtil.hasGlobalConfigValue(configKey)) {
                // Four nullable columns with no default, the same four that the next step adds to
                // the stored CREATE text for this table.
                DBUtil.addColumn("AM_TICKET_ACTION_EXECUTION", "TEMPLATEID", "BIGINT", null, "");
                DBUtil.addColumn("AM_TICKET_ACTION_EXECUTION", "INTEGRATIONNAME", "VARCHAR", "255", "");
                DBUtil.addColumn("AM_TICKET_ACTION_EXECUTION", "INTEGRATIONTYPE", "VARCHAR", "20", "");
                DBUtil.addColumn("AM_TICKET_ACTION_EXECUTION", "OPERATIONTYPE", "VARCHAR", "20", "");
                DBUtil.insertIntoGlobalConfig(configKey, "true");
                AMLog.debug("AMServicePackFixes18 :: addCITColumnsToTicketActionExecution() :: CIT columns added to AM_TICKET_ACTION_EXECUTION");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: addCITColumnsToTicketActionExecution() :: Exception : " + e.getMessage());
        }
    }

    // Update the SCHEMA_CREATION_QUERY for AM_TICKET_ACTION_EXECUTION in AM_PARTITION_TABLE_SCHEMA
    // so that newly created partitions include the CIT columns.
    private void updatePartitionSchemaForTicketActionExecution() {
        String configKey = "am.tktactn.exec.partitionschema.updated";
        try {
            if (DBUtil.hasGlobalConfigValue(configKey)) {
                return;
            }
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(configKey, "true");
                return;
            }
            String schemaSQL;
            if (DBQueryUtil.isPgsql()) {
                schemaSQL = "CREATE TABLE AM_TICKET_ACTION_EXECUTION (MAPPINGID BIGINT NOT NULL, "
                        + "ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, "
                        + "ACTIONTYPE BIGINT NOT NULL, ENDPOINTURL VARCHAR(1024), "
                        + "REQUESTPAYLOAD TEXT, RESPONSECODE INTEGER, RESPONSEBODY TEXT, "
                        + "STATUS BOOLEAN, MESSAGE TEXT, HTTPMETHOD VARCHAR(10), "
                        + "EXECUTIONTIME BIGINT, TEMPLATEID BIGINT, "
                        + "INTEGRATIONNAME VARCHAR(255), INTEGRATIONTYPE VARCHAR(20), "
                        + "OPERATIONTYPE VARCHAR(20))";
            } else if (DBQueryUtil.isMssql()) {
                schemaSQL = "CREATE TABLE AM_TICKET_ACTION_EXECUTION (MAPPINGID BIGINT NOT NULL, "
                        + "ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, "
                        + "ACTIONTYPE BIGINT NOT NULL, ENDPOINTURL VARCHAR(1024), "
                        + "REQUESTPAYLOAD NVARCHAR(MAX), RESPONSECODE INTEGER, RESPONSEBODY NVARCHAR(MAX), "
                        + "STATUS BIT, MESSAGE NVARCHAR(MAX), HTTPMETHOD VARCHAR(10), "
                        + "EXECUTIONTIME BIGINT, TEMPLATEID BIGINT, "
                        + "INTEGRATIONNAME VARCHAR(255), INTEGRATIONTYPE VARCHAR(20), "
                        + "OPERATIONTYPE VARCHAR(20))";
            } else {
                // Other databases keep their schema - mark as done without modification.
                DBUtil.insertIntoGlobalConfig(configKey, "true");
                return;
            }
            PreparedStatement ps = null;
            try {
                // Only the stored CREATE text changes; existing tables and partitions are not
                // altered by this statement. If no schema row exists for the table, the update
                // matches nothing and the marker is still written.
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_PARTITION_TABLE_SCHEMA SET SCHEMA_CREATION_QUERY = ? WHERE TABLE_NAME = 'AM_TICKET_ACTION_EXECUTION'");
                ps.setString(1, schemaSQL);
                AMConnectionPool.executeUpdateStmt(ps);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            DBUtil.insertIntoGlobalConfig(configKey, "true");
            AMLog.debug("AMServicePackFixes18 :: updatePartitionSchemaForTicketActionExecution() :: SCHEMA_CREATION_QUERY updated for AM_TICKET_ACTION_EXECUTION");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: updatePartitionSchemaForTicketActionExecution() :: Exception : " + e.getMessage());
        }
    }

    /**
     * Method to insert the wrapper data for attribute mapping for CIT wrapper
     */
    private void insertCITWrapperInternalData() {
        try {
            // No marker here: CITSeedDataProcessor.process runs every time fixIssues runs, and its
            // errors are only logged.
            new CITSeedDataProcessor().process();
            AMLog.debug("AMServicePackFixes18 :: insertCITWrapperInternalData() :: CIT Wrapper seed data processed via XML");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: insertCITWrapperInternalData() :: Exception while processing CIT Wrapper data - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Insert global config key "am.oracle.racnodes.normalize.hostname.required",
     * if oracle RAC monitor already exists then the below value is true
     * else its value is false
     */
    private void addGCKeyForOracleRACNodesNormalizeHostname() {
        String globalConfigKey = "am.oracle.racnodes.normalize.hostname.required";
        boolean globalConfigValue = false;
        ResultSet rs = null;
        try {
            // Skipped on the admin server with no marker; elsewhere the key is inserted once.
            if (EnterpriseUtil.isAdminServer()) {
                return;
            }

            if (DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                return;
            }

            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(globalConfigKey, String.valueOf(globalConfigValue));
                return;
            }

            String query = "SELECT COUNT(*) FROM AM_ManagedObject WHERE TYPE='ORACLE-RAC'";

            rs = AMConnectionPool.executeQueryStmt(query);
            // COUNT(*) always returns one row, so 2 ORACLE-RAC monitors give true and 0 give
            // false. Fresh installs get false without running the query.
            if (rs.next()) {
                globalConfigValue = rs.getInt(1) > 0;
            }

            DBUtil.insertIntoGlobalConfig(globalConfigKey, String.valueOf(globalConfigValue));
            AMLog.debug("AMServicePackFixes18 :: addGCKeyForOracleRACNodesNormalizeHostname :: Global config key "+ globalConfigKey + " inserted with value -> " + globalConfigValue);
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addGCKeyForOracleRACNodesNormalizeHostname :: Failed to insert global config key "+ globalConfigKey +". ExMsg: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void insertAllowDAdminAddJMXMonitorsKey() {
        String key = "allowDAdminAddJMXMonitors";
        try {
            if (!DBUtil.hasGlobalConfigValue(key)) {
                // Defaults differ by install: upgrades get true and fresh installs false. The key
                // is inserted once and never changed here.
                boolean value = true;
                if (NmsUtil.isFreshStart()) {
                    value = false;
                }
                String valueStr = String.valueOf(value);
                DBUtil.insertIntoGlobalConfig(key, valueStr);
                AMLog.info("AMServicePackFixes18 :: insertAllowDAdminAddJMXMonitorsKey :: Key inserted with value=" + valueStr);
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: insertAllowDAdminAddJMXMonitorsKey :: Exception: " + e.getMessage());
        }
    }
    // One-time bootstrap for exempt monitor groups (persisted via TrackerUtil
    // under module="MGRCA", moduleObject="MGRCA"). Completed marker prevents
    // re-execution. On upgrade, exempt IDs are saved then marker is set.
    //
    // Marker values:
    //   "completed" -> one-time setup already performed
    //   "persisted" -> exempt IDs exist in DB and are loaded into cache on each run
    private void handleExemptMGs() {
        try {
            String configKey = "am.mg.exempt.haids";
            String markerValue = DBUtil.getGlobalConfigValue(configKey);

            // SecurityUtil.isValid decides whether the stored marker counts as present.
            // 'completed' returns without loading, while 'persisted' reloads the IDs into the
            // cache on each call.
            if (SecurityUtil.isValid(markerValue)) {
                // Already bootstrapped
                if (markerValue.equals("persisted")) {
                    loadExemptMGsIntoCache();
                }
                return;
            }

            // Fresh install: nothing to exempt, lock immediately
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(configKey, "completed");
                return;
            }

            // In-place upgrade:
            // If exempt haids are found, save them as the baseline and mark as "persisted".
            // If not found, mark "completed" to prevent future baseline captures.
            boolean found = persistCriticalWarningMGs();
            // found tells whether any exempt group was saved; persistCriticalWarningMGs has
            // already added each ID to the cache during this first run.
            DBUtil.insertIntoGlobalConfig(configKey, found ? "persisted" : "completed");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: handleExemptMGs() :: Exception : " + e.getMessage());
        } finally {
            // Set in finally on every path, including fresh install, the completed marker and
            // failure, so mgRcaExemptLoaded is true after this method even when no ID was loaded.
            AMCacheHandler.mgRcaExemptLoaded = true;
        }
    }

    /**
     * Look for the unique monitor groups that have any critical/warning alerts in the Alert table,
     * persist all of the source ids in a single row in DB as comma separated string.
     * Return true if atleast one exempt monitor group was found & persisted.
     * i.e. If true, need to set the state to "persisted" so shall be able to reload from db.
     * Else set it to "completed" which won't perform any action.
     */
    private boolean persistCriticalWarningMGs() {
        ResultSet rs = null;
        StringJoiner haidCommaSep = new StringJoiner(",");
        boolean isDataFound = false;
        try {
            // Step 1: grab all of the HAIDS as comma separated string.
            rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT SOURCE FROM Alert WHERE CATEGORY IN ('17','18') AND SEVERITY IN (1,4)");
            while (rs.next()) {
                String haid = String.valueOf(rs.getLong("SOURCE"));
                haidCommaSep.add(haid);
                // IDs enter the cache as they are read, so the cache is filled during this run
                // without a reload.
                AMCacheHandler.MG_RCA_EXEMPT_HAIDS.add(haid);
                isDataFound = true;
            }
            // Step 2: Insert/Update the above results in TrackerUtil with key MGRCA.
            if (isDataFound) {
                TrackerUtil.insertOrUpdateMETrackDetails("MGRCA", haidCommaSep.toString(), "MGRCA");
                AMLog.debug("AMServicePackFixes18 :: persistCriticalWarningMGs() :: exempt monitor groups = " + haidCommaSep);
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: persistCriticalWarningMGs() :: Exception : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return isDataFound;
    }

    /**
     * Load persisted exempt MG IDs from TrackerUtil into AMCacheHandler cache.
     */
    private void loadExemptMGsIntoCache() {
        try {
            String idsCsv = TrackerUtil.getMetrackDetailsValue("MGRCA", "MGRCA");
            // Example: '101, 102,,103' adds 101, 102 and 103. Parts that are empty after trimming
            // are skipped, and a null or blank value adds nothing.
            if (idsCsv == null || idsCsv.trim().isEmpty()) {
                return;
            }
            for (String id : idsCsv.split(",")) {
                id = id.trim();
                if (!id.isEmpty()) {
                    AMCacheHandler.MG_RCA_EXEMPT_HAIDS.add(id);
                }
            }
            AMLog.debug("AMServicePackFixes18 :: loadExemptMGsIntoCache() :: loaded exempt monitor groups = " + idsCsv);
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: loadExemptMGsIntoCache() :: Exception : " + e.getMessage());
        }
    }


// One-time database and configuration migrations, each guarded by a global
// config flag so it runs only once.

    private void createCapacityPlanningWidgetTablesForPPM() {
        String key = "am.capacity.planning.widget.tables.migrated";
        try {
            if (DBUtil.hasGlobalConfigValue(key)) {
                return;
            }
            // Each table is created only if missing, so a rerun after a partial failure creates
            // only the other one. The details table is created only on PostgreSQL or MSSQL, using
            // TEXT or VARCHAR(MAX) for the long columns. The mapping table uses plain types and is
            // tried on any database. Fresh installs write only the marker.
            if (!NmsUtil.isFreshStart()) {
                if (!DBUtil.isTableExists("AM_MYPAGE_WIDGETS_CPDETAILS") && (DBQueryUtil.isPgsql() || DBQueryUtil.isMssql())) {
                    String createCpDetailsSQL = DBQueryUtil.isPgsql()
                            ? "CREATE TABLE AM_MYPAGE_WIDGETS_CPDETAILS (WIDGETID INTEGER NOT NULL, RULEMETADATA TEXT, METRICGATES TEXT, BUSINESSHOURID BIGINT, TILECOLOR VARCHAR(32), CUSTOMSTART BIGINT, CUSTOMEND BIGINT, PRIMARY KEY (WIDGETID))"
                            : "CREATE TABLE AM_MYPAGE_WIDGETS_CPDETAILS (WIDGETID INTEGER NOT NULL, RULEMETADATA VARCHAR(MAX), METRICGATES VARCHAR(MAX), BUSINESSHOURID BIGINT, TILECOLOR VARCHAR(32), CUSTOMSTART BIGINT, CUSTOMEND BIGINT, PRIMARY KEY (WIDGETID))";
                    AMConnectionPool.executeUpdateStmt(createCpDetailsSQL);
                    AMLog.debug("AMServicePackFixes18 :: createCapacityPlanningWidgetTablesForPPM :: Created AM_MYPAGE_WIDGETS_CPDETAILS");
                }
                if (!DBUtil.isTableExists("AM_CP_WIDGET_MONITOR_GROUP_MAPPING")) {
                    AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_CP_WIDGET_MONITOR_GROUP_MAPPING (WIDGETID INTEGER NOT NULL, MONITORTYPE VARCHAR(255) NOT NULL, GROUPID BIGINT NOT NULL, PRIMARY KEY (WIDGETID, MONITORTYPE, GROUPID))");
                    AMLog.debug("AMServicePackFixes18 :: createCapacityPlanningWidgetTablesForPPM :: Created AM_CP_WIDGET_MONITOR_GROUP_MAPPING");
                }
            }
            DBUtil.insertIntoGlobalConfig(key, "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: createCapacityPlanningWidgetTablesForPPM :: Exception: " + e.getMessage());
        }
    }

    private void addColumnInRUMTables() {
        try {
            // On fresh start both markers are seeded with checkAndInsertGlobalConfigValue, so the
            // checks below find them and skip the adds. Each column has its own marker, so one can
            // succeed while the other repeats.
            if (NmsUtil.isFreshStart()) {
                DBUtil.checkAndInsertGlobalConfigValue("am.rum.ipaddress.column.added", "true");
                DBUtil.checkAndInsertGlobalConfigValue("am.rum.pagetype.column.added", "true");
            }

            if (!DBUtil.hasGlobalConfigValue("am.rum.ipaddress.column.added")) {
                if (DBQueryUtil.isPgsql()) {
                    // IPADDRESS is VARCHAR(45) on PostgreSQL and NVARCHAR(45) on other databases,
                    // defaulting to empty text.
                    DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "IPADDRESS", "VARCHAR", "45", "DEFAULT ''", true);
                } else {
                    DBUtil.addColumn("AM_RUM_USER_SESSION_DATA_RAW", "IPADDRESS", "NVARCHAR", "45", "DEFAULT ''", true);
                }
                AMLog.debug("AMServicePackFixes18 :: addColumnInRUMTables() :: IPADDRESS column added successfully to AM_RUM_USER_SESSION_DATA_RAW");
                DBUtil.insertIntoGlobalConfig("am.rum.ipaddress.column.added", "true");
            }

            if (!DBUtil.hasGlobalConfigValue("am.rum.pagetype.column.added")) {
                // PAGETYPE is VARCHAR(20) defaulting to 'initial' on every database type.
                DBUtil.addColumn("AM_RUM_TRANSACTION_DATA_RAW", "PAGETYPE", "VARCHAR", "20", "DEFAULT 'initial'", true);
                AMLog.debug("AMServicePackFixes18 :: addColumnInRUMTables() :: PAGETYPE column added successfully to AM_RUM_TRANSACTION_DATA_RAW");
                DBUtil.insertIntoGlobalConfig("am.rum.pagetype.column.added", "true");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addColumnInRUMTables() :: Exception while adding columns :: " + e.getMessage());
        }
    }

    private void windowsDcErrorHandlingKey() {
        try {
            String key = "am.wmi.dc.error.handling.enabled";
            if (!DBUtil.hasGlobalConfigValue(key)) {
                // Seeded once: true on fresh installs, false on upgrades.
                String keyValue = NmsUtil.isFreshStart() ? "true" : "false";
                DBUtil.insertIntoGlobalConfig(key, keyValue);
                AMLog.debug("AMServicePackFixes18 :: windowsDcErrorHandlingKey() :: GlobalConfig key inserted successfully with value -> " + keyValue);
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: windowsDcErrorHandlingKey() :: Exception occurred while inserting the key in AM_GLOBALCONFIG. Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void updateNullValuesInHostInfoForAgent() {
        String key = "am.server.agent.hostinfo.null.values.updated";
        if (DBUtil.hasGlobalConfigValue(key)) {
            return;
        }
        PreparedStatement updateStmt = null;
        try {
            String updateQuery;
            // On the admin server only the six plain SNMP fields are set to empty text.
            // SNMPCOMMUNITY and the two password columns are left out, so those rows keep a NULL
            // community. On other servers the community is written through DBQueryUtil.encode and
            // the passwords through encodetoBytes.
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
                // Placeholders follow the SET list: 1 is the community, 2 to 6 run from version to
                // auth protocol, 7 is the auth password, 8 the privacy protocol and 9 the privacy
                // password. The password slots take bytes on PostgreSQL and text on MSSQL.
                updateStmt.setString(8, "");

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
            // The marker is written after the update on either server type; the row count is only
            // logged.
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

    public static void addPrometheusFilterColumn() {
        try {
            // Static and without a fresh-start branch, so the three VARCHAR(100) columns are added
            // once on any install. The marker is read as a boolean from the database.
            boolean isPrometheusAPMColumnAdded = DBUtil.getGlobalConfigValueAsBooleanFromDB("am.prometheus.apmfilter.column.added");
            if (!isPrometheusAPMColumnAdded) {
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

    private void deleteSecondaryMOsInCentralForDefaultMonitors() {
        String key = "am.central.delete.secondarymo.for.default.monitor";
        // Admin server only; fresh installs write the marker without deleting.
        if (EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key)) {
            ResultSet rs = null;
            PreparedStatement moDeletePs = null;
            PreparedStatement mappingDeletePs = null;
            try {
                long startTime = System.currentTimeMillis();
                if(NmsUtil.isFreshStart()) {
                    DBUtil.insertIntoGlobalConfig(key, "true");
                    return;
                }

                moDeletePs = AMConnectionPool.getPreparedStatement("DELETE FROM AM_Secondary_ManagedObject WHERE RESOURCEID=?");
                mappingDeletePs = AMConnectionPool.getPreparedStatement("DELETE FROM AM_PARENTCHILDMAPPER WHERE PARENTID=? AND CHILDID=?");

                // Selects secondary MOs of types Disk, Disk IO Stats, CPU Core and NetInterface
                // whose parent ID is at least 10000 and below 10000000 and whose child ID is at
                // least 10000000000. The bounds are used as given.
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

                    // The MO row is deleted before its mapping row, one pair at a time. A failure
                    // mid-loop keeps the deletions made so far and leaves the marker unset.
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

    private void deleteSecondaryMOInvalidDisks() {
        String key = "am.delete.disk.mos.with.invalid.moname";
        // Non-admin servers only; fresh installs write the marker without deleting.
        if (!EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue(key)) {
            ResultSet rs = null;
            try {
                long startTime = System.currentTimeMillis();
                if(NmsUtil.isFreshStart()) {
                    DBUtil.insertIntoGlobalConfig(key, "true");
                    return;
                }

                // Disk secondary MOs whose RESOURCENAME lacks ':DiskUtilization-' are collected
                // first, then deleted in one deleteMO call with '000' and true passed as given. An
                // empty result skips the call but still writes the marker.
                String query = "SELECT RESOURCEID FROM AM_Secondary_ManagedObject WHERE TYPE='Disk' AND RESOURCENAME NOT LIKE '%:DiskUtilization-%'";
                rs = AMConnectionPool.executeQueryStmt(query);
                Vector<String> idsToDelete = new Vector<>();
                while (rs.next()) {
                    idsToDelete.add(String.valueOf(rs.getLong(1)));
                }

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

    public void deleteOrphanLogRuleMASSyncTasks() {
        String key = "am.mas.synchdetails.orphan.serverid.cleanup";
        try {
            // Admin server only; skipped once marked.
            if (!EnterpriseUtil.isAdminServer() || DBUtil.hasGlobalConfigValue(key)) {
                return;
            }
            // With no managed server found, the method returns without the marker. NOT IN over an
            // empty subquery is true for every row, so without managed servers every pending
            // logrule task would match the delete.
            if (MASSyncUtil.getallServerIDS().isEmpty()) {
                AMLog.debug("AMServicePackFixes18 :: deleteOrphanLogRuleMASSyncTasks :: No managed server found. Skipping orphan sync task cleanup.");
                return;
            }
            // Each server ID is derived as ALLOTED_GLOBAL_RANGE divided by EnterpriseUtil.RANGE,
            // so a server allotted 3 × RANGE gets ID 3. Only TOSYNCH and In Progress tasks for
            // /AppManager/xml/logrule whose SERVERID matches none of these are deleted.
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
                // Upgrades get 'true' and fresh installs 'false' for Disk_Network_Drives on all
                // five template types. One marker covers the loop, so a failure mid-loop runs the
                // loop from the first type again on the next call.
                String allowNetworkDriveMonitoring = NmsUtil.isFreshStart() ? "false" : "true";
                for (String resourceType : resourceTypes) {
                    long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
                    MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID, resourceType, "Disk_Network_Drives", allowNetworkDriveMonitoring);
                }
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
                // Seeded once: Green on fresh installs, Grey on upgrades. fixIssues runs this
                // right after migrateWhiteThemeUsersToGrey.
                String defaultTheme = NmsUtil.isFreshStart() ? "Green" : "Grey";
                DBUtil.insertIntoGlobalConfig("am.personalize.default.theme", defaultTheme);
            }
        } catch (Exception ex) {
            AMLog.debug("AMServicePackFixes18 :: insertDefaultThemeKey() :: Exception while inserting the default theme. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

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
            // Each folder under the users directory below PureUtils.rootDir is checked for
            // WebClientState.properties. listFiles returns null when the directory is missing or
            // unreadable, which the null check treats as no users.
            File[] userDirs = new File(PureUtils.rootDir + "users").listFiles(File::isDirectory);

            if(userDirs != null) {
                for (File userDir : userDirs) {
                    File stateFile = new File(userDir, "WebClientState.properties");
                    if (stateFile.isFile()) {
                        try {
                            Properties prop = new Properties();
                            try (FileInputStream inStream = new FileInputStream(stateFile)) {
                                prop.load(inStream);
                            }
                            if ("White".equalsIgnoreCase(prop.getProperty("selectedskin"))) {
                                prop.setProperty("selectedskin", "Grey");
                                try (FileOutputStream outStream = new FileOutputStream(stateFile)) {
                                    // Properties.store rewrites the whole file: comments, blank
                                    // lines and key order from the original are not kept, and a
                                    // date comment line is written at the top.
                                    prop.store(outStream, "");
                                }
                                migratedUsers++;
                            }
                        } catch (Exception ex) {
                            // A per-user failure is logged and skipped. The marker is still
                            // written afterwards, so that user is not tried again.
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
            // No fresh-start branch, so the delete runs once on any install. Every PROMPT_TYPE
            // starting with MONITOR_INSIGHT_DEMO_ matches the LIKE pattern, and the row count is
            // only logged.
            if (!DBUtil.hasGlobalConfigValue(key)) {
                // Delete all demo prompt entries with prompt_type 'MONITOR_INSIGHT_DEMO_*'
                String deleteQuery = "DELETE FROM AM_GENAI_PROMPT_DETAILS WHERE PROMPT_TYPE LIKE 'MONITOR_INSIGHT_DEMO_%'";
                int rows = AMConnectionPool.executeUpdateStmt(deleteQuery);
                AMLog.logGenAI("AMServicePackFixes18 :: deleteDemoQueriesForAIInsight() :: Deleted " + rows + " demo prompt entries from AM_GENAI_PROMPT_DETAILS");
                DBUtil.insertIntoGlobalConfig(key, "true");
            }
        } catch (Exception e) {
            AMLog.logGenAI("AMServicePackFixes18 :: deleteDemoQueriesForAIInsight() :: Exception while deleting demo prompt entries :: " + e.getMessage());
        }
    }


// One-time database migrations. Each method here checks a global config marker,
// applies a schema or data change when needed, and records the marker so it runs only once.
	private void addSyncRetryAndTimeoutColumnsForMasServer()
    {
        String key = "am.mas.server.sync.retry.timeout.columns.added";
        try {
            if(NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(key, "true");
                return;
            }
            if(DBUtil.hasGlobalConfigValue(key)) return;

            // The retry count is raised to at least 1, so 0 or -2 becomes 1 and 3 stays 3; the
            // timeout is used as read.
            int defaultRetryLimit   = AMAutomaticPortChanger.getAdminPollstryCount();
            defaultRetryLimit       = (defaultRetryLimit >= 1) ? defaultRetryLimit : 1;
            int defaultTimeout      = AMAutomaticPortChanger.getDefaultMasSyncTimeout();

            // Add the two new columns
            DBUtil.addColumn("AM_MAS_SERVER", "RETRYLIMIT",       "BIGINT", null, "DEFAULT 1");
            // The defaults of 1 and 60 apply to rows added later. The two updates then overwrite
            // every existing row with the current global values, spliced into SQL as numbers.
            DBUtil.addColumn("AM_MAS_SERVER", "SYNC_TIMEOUT", "BIGINT", null, "DEFAULT 60");

            // Seed existing probes with current global values
            AMConnectionPool.executeUpdateStmt(
                    "update AM_MAS_SERVER set RETRYLIMIT = " + defaultRetryLimit);
            AMConnectionPool.executeUpdateStmt(
                    "update AM_MAS_SERVER set SYNC_TIMEOUT = " + defaultTimeout);

            AMLog.debug("AMServicePackFixes18 :: addSyncRetryAndTimeoutColumnsForMasServer :: "
                    + "Seeded existing probes with RETRYLIMIT=" + defaultRetryLimit
                    + ", SYNC_TIMEOUT=" + defaultTimeout);
            // The marker follows both columns and both updates, so a failure anywhere repeats the
            // sequence on the next call.
            DBUtil.insertIntoGlobalConfig(key, "true");

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: addSyncRetryAndTimeoutColumnsForMasServer :: Exception : " + e.getMessage());
        }
    }

    private void addMobileAPMScreenPerformanceColumns(){

        String migrationKey = "am.mobileapm.screen.perf.cols.added.v182600";
        try{
            if(NmsUtil.isFreshStart()){
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
                return;
            }
            // Five frame and screen columns go to the raw transaction table and USERNAME to the
            // raw user session table; FLOAT is given precision 53. Fresh installs write only the
            // marker.
            if(DBUtil.hasGlobalConfigValue(migrationKey))
                return;

            // Add screen performance columns to the raw transaction and user session tables
            DBUtil.addColumn("AM_MOBILE_APM_TRANSACTIONS_DATA_RAW", "FRAMESTOTAL", "INT", null, "", true);
            DBUtil.addColumn("AM_MOBILE_APM_TRANSACTIONS_DATA_RAW", "FRAMESSLOW", "INT", null, "", true);
            DBUtil.addColumn("AM_MOBILE_APM_TRANSACTIONS_DATA_RAW", "FRAMESFROZEN", "INT", null, "", true);
            DBUtil.addColumn("AM_MOBILE_APM_TRANSACTIONS_DATA_RAW", "FRAMERATE", "FLOAT", "53", "", true);
            DBUtil.addColumn("AM_MOBILE_APM_TRANSACTIONS_DATA_RAW", "SCREENDURATION", "FLOAT", "53", "", true);
            DBUtil.addColumn("AM_MOBILE_APM_USER_SESSION_DATA_RAW", "USERNAME", "VARCHAR", "250", "", true);

            AMLog.debug("AMServicePackFixes18 :: addMobileAPMScreenPerformanceColumns() :: Columns added successfully");
            DBUtil.insertIntoGlobalConfig(migrationKey, "true");

        }catch(Exception e){
            AMLog.debug("AMServicePackFixes18 :: addMobileAPMScreenPerformanceColumns() :: Exception :: "+e.getMessage(), e);
        }
    }
    
    private void migrateCentralServerChildMOIds()
	{
		// Admin server only, with no marker on other servers.
		if(!EnterpriseUtil.isAdminServer()) {
			return;
		}
		String key = "am.central.server.child.moids.migrated";
		ResultSet rs = null;
		ResultSet rs2 = null;
		
		PreparedStatement retriggerStmt = null;
		PreparedStatement updateStmt = null;
		PreparedStatement deleteStmt = null;
		PreparedStatement insertStmt = null;
		try {
			if(DBUtil.hasGlobalConfigValue(key)) {
		    	return;
		    }
			if(!NmsUtil.isFreshStart()) { // Check isFreshStart after hasGlobalConfigValue
				// information_schema.columns exists on both PostgreSQL and MSSQL, and the names
				// are lower-cased so the match ignores case. Any of the five tables with an
				// integer or int RESID triggers the status change.
				String columnTypeCheckQuery = "SELECT count(*) FROM information_schema.columns WHERE lower(TABLE_NAME) in ('am_disk_minmaxavgdata','am_cpu_minmaxavgdata','am_diskio_minmaxavgdata','am_networkinterface_minmaxavgdata','am_host_inode_usage_minmaxavgdata') AND lower(COLUMN_NAME) = 'resid' AND lower(DATA_TYPE) in ('integer','int')";
				rs2 = AMConnectionPool.executeQueryStmt(columnTypeCheckQuery);
				if(rs2.next() && rs2.getInt(1) > 0) {
					AMLog.debug("AMServicePackFixes18 :: migrateCentralServerChildMOIds :: Found tables having integer resid columns, retriggering migration for them");
					// Rows with status 4 are set back to 5; the status values are used as given.
					retriggerStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_SECONDARY_MO_ID_STATUS SET STATUS = ? WHERE STATUS = ?");
					retriggerStmt.setInt(1, 5);
					retriggerStmt.setInt(2, 4);
					AMConnectionPool.executeUpdateStmt(retriggerStmt);
				}
				else {
					AMLog.debug("AMServicePackFixes18 :: migrateCentralServerChildMOIds :: No tables having integer resid columns");
				}
				// All IDs below 1000000 are read into a list before any update, so the result set
				// is never read while its rows change.
				rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_Secondary_ManagedObject WHERE RESOURCEID < 1000000");
				ArrayList<Long> childMOIds = new ArrayList<Long>();
				while(rs.next()) {
					childMOIds.add(rs.getLong("RESOURCEID"));
				}
				updateStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_Secondary_ManagedObject SET RESOURCEID = ? WHERE RESOURCEID = ?");
				deleteStmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_SECONDARY_MO_ID_STATUS WHERE OLDMO = ?");
				insertStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SECONDARY_MO_ID_STATUS VALUES (?, ?, ?, ?)");
				for(Long childMOId : childMOIds) {
					long newResourceId = AMSecondaryManagedObjectDao.getSecondaryResourceId();
					updateStmt.setLong(1, newResourceId);
					updateStmt.setLong(2, childMOId);
					AMConnectionPool.executeUpdateStmt(updateStmt);

					deleteStmt.setLong(1, childMOId);
					AMConnectionPool.executeUpdateStmt(deleteStmt);

					insertStmt.setLong(1, childMOId);
					insertStmt.setLong(2, newResourceId);
					insertStmt.setLong(3, System.currentTimeMillis());
					insertStmt.setInt(4, 5);
					AMConnectionPool.executeUpdateStmt(insertStmt);
				}
				AMLog.debug("AMServicePackFixes18 :: migrateCentralServerChildMOIds :: Migrated central server child MO IDs");
			}
			DBUtil.insertIntoGlobalConfig(key, "true");
		}
		catch(Exception e) {
			AMLog.debug("AMServicePackFixes18 :: migrateCentralServerChildMOIds :: Exception: "+e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closeResultSet(rs2);
			AMConnectionPool.closePreparedStatement(retriggerStmt);
			AMConnectionPool.closePreparedStatement(updateStmt);
			AMConnectionPool.closePreparedStatement(deleteStmt);
			AMConnectionPool.closePreparedStatement(insertStmt);
		}
	}
    
    /**
	 * Delete notification if cron not added for monitoring
	 */
    public void removeCronNotificationIfCronNotAddedForMonitoring()
	{
		String key = "am.server.cron.notify.verified";
		
		if(DBUtil.hasGlobalConfigValue(key))	return;
		
		ResultSet cronRs = null;
		
		try
		{
			String needToNotify = 	DBUtil.getGlobalConfigValuesFromDB ("am.linux.cronjob.apikey.tag.updated");
			if( needToNotify != null && "NOTIFY".equals( needToNotify )  )
			{
				boolean isCronAddedForMonitoring = false;

				String cronExistQuery = DBQueryUtil.getTopNValues("SELECT 1 FROM AM_HOST_CRONJOB_INFO", 1);
				cronRs = AMConnectionPool.executeQueryStmt(cronExistQuery);
				if(cronRs.next())
				{
					isCronAddedForMonitoring = true;
				}

				if(!isCronAddedForMonitoring)
				{
					AMMessagesProvider.disableMessageStatus ("CRON_API_KEY_UPDATED");		
					DBUtil.insertOrUpdateGlobalConfigValue ("am.linux.cronjob.apikey.tag.updated", "DONT_NOTIFY");
			
					InAppNotificationService.deleteNotificationsByCode(
				    							InAppNotificationCode.CRON_JOB_KEY_NOTIFICATION.getCode()
				    							);				
				}
			}
			DBUtil.insertIntoGlobalConfig(key, "true");
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes18 :: removeCronNotificationIfCronNotAddedForMonitoring() :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(cronRs);
		}
		
	}
    
    private void removeReportAdminUserSessions()
	{
		PreparedStatement ps = null;
		try
		{
			String migrationKey = "am.reportadmin.user.sessions.removed";
			if(!DBUtil.hasGlobalConfigValue(migrationKey))
			{
				// Remove reportadmin user session entries from database. For fresh installations, reportadmin user session entries need not be removed from database.
				if(!NmsUtil.isFreshStart())
				{
					ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_UserSession WHERE USERNAME = ?");
					ps.setString(1, "reportadmin");
					int deletedCount = AMConnectionPool.executeUpdateStmt(ps);
					DBUtil.insertIntoGlobalConfig(migrationKey, "true");
					AMLog.debug("AMServicePackFixes18 :: removeReportAdminUserSessions() :: Removed "+deletedCount+" reportadmin user session entries");
				}
				DBUtil.insertIntoGlobalConfig(migrationKey, "true");
			}
		}
		catch(Exception e)
		{
			AMLog.debug("AMServicePackFixes18 :: removeReportAdminUserSessions() :: Exception while removing reportadmin user session entries. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
    
    /**
     * Insert the key am.mssql.hide.driver.option if it is not already present.
     * For existing installations using the jTDS driver, the key is set to false so the driver option stays visible.
     * For new servers or installations not using jTDS, the key is set to true.
     */
    private void insertMSSQLDriverOptionVisibilityKey()
    {
        String key = "am.mssql.hide.driver.option";
        try
        {
            if(DBUtil.hasGlobalConfigValue(key))
            {
                return;
            }

            // Default for fresh installs: hide the option
            String value = "true";

            if(!NmsUtil.isFreshStart())
            {
                // Existing installs: keep the option visible if jTDS is in use.
                value = isJTDSDriverUsed() ? "false" : "true";
            }

            DBUtil.insertIntoGlobalConfig(key, value);
            AMLog.info("AMServicePackFixes18 :: insertMSSQLDriverOptionVisibilityKey :: Key " + key + " inserted with value=" + value);
        }
        catch(Exception e)
        {
            // Not fatal; the key will be seeded on a later startup.
            AMLog.info("AMServicePackFixes18 :: insertMSSQLDriverOptionVisibilityKey :: Key " + key + " not seeded, will retry at next startup. Error: " + e.getMessage());
        }
    }

    /**
     * Determine whether any MSSQL monitor is already configured to use the jTDS driver.
     *
     * For MSSQL-DB-server monitors, the driver-for-DB-connection lives in the
     * table AM_RESOURCECONFIG_EXT. For QueryMonitor the driver is kept in the
     * AM_ARGS_{typeId} table, so that table is queried dynamically by typeId.
     */
    private boolean isJTDSDriverUsed() throws Exception
    {
        // Known table — DB monitor
        int jtdsMonitors = getCountOrThrow("SELECT COUNT(*) FROM AM_RESOURCECONFIG_EXT ext INNER JOIN AM_ManagedObject mo ON ext.RESOURCEID = mo.RESOURCEID WHERE mo.TYPE = ? AND LOWER(ext.DRIVERFORDBCONNECTION) = ?", "MSSQL-DB-server", "jtdsjdbcdriver");

        // QueryMonitor: driverType column in AM_ARGS_{typeId}. Resolve the QueryMonitor
        // typeId at runtime and query it. A blank or NULL driver is counted as jTDS too.
        int jtdsQueryMonitors = 0;
        String queryMonitorTypeId = Constants.getTypeId("QueryMonitor");
        if(queryMonitorTypeId != null && !"-1".equals(queryMonitorTypeId))
        {
            String driverColumn = DBQueryUtil.escapeDBColumn("driverType");
            jtdsQueryMonitors = getCountOrThrow("SELECT COUNT(*) FROM AM_ARGS_" + queryMonitorTypeId + " WHERE " + DBQueryUtil.escapeDBColumn("Database") + " = ? AND (" + driverColumn + " IS NULL OR " + driverColumn + " = '' OR LOWER(" + driverColumn + ") = ?)", "MsSQL", "jtdsjdbcdriver");
        }

        AMLog.info("AMServicePackFixes18 :: isJTDSDriverUsed :: MSSQL monitors on jTDS=" + jtdsMonitors + ", Query Monitors on MsSQL with jTDS or blank driver=" + jtdsQueryMonitors);

        return jtdsMonitors > 0 || jtdsQueryMonitors > 0;
    }

    /**
     * Run a COUNT(*)-style query with the given parameters and return the integer result.
     * Throws on failure so the caller can treat it as a retryable error.
     */
    private int getCountOrThrow(String countQuery, String... params) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement(countQuery);
            for(int i = 0; i < params.length; i++)
            {
                ps.setString(i + 1, params[i]);
            }
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next())
            {
                return rs.getInt(1);
            }
            return 0;
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private void createPartitionForMSSQLActiveLongRunningQueriesTable()
    {
        String key="am.mssql.qrybyalrq.partition.created";

        PreparedStatement preStmt= null;
        try
        {
            if(DBUtil.hasGlobalConfigValue(key))
            {
                return;
            }

            String createTableSQL;
            if(DBQueryUtil.isPgsql())
            {
                createTableSQL = "CREATE TABLE AM_MSSQL_QRYBYALRQ (" +
                				"RESOURCEID BIGINT NOT NULL, " +
                				"SESSION_ID INTEGER NOT NULL, " +
                				"REQUEST_ID INTEGER NOT NULL, " +
                                "REQUEST_STATUS VARCHAR(30), " +
                                "DBNAME VARCHAR(128), " +
                                "LOGINNAME VARCHAR(128), " +
                                "HOSTNAME VARCHAR(128), " +
                                "CPUTIME BIGINT, " +
                                "DURATION_MIN BIGINT, " +
                                "BLOCKEDBY INTEGER, " +
                                "QUERYTEXT TEXT, " +
                                "WAITTIME BIGINT, " +
                                "APPNAME VARCHAR(128), " +
                                "COMMANDNAME VARCHAR(64), " +
                                "STARTTIME BIGINT, " +
                                "WAITTYPE VARCHAR(60), " +
                                "WAITRESOURCE VARCHAR(256), " +
                                "LOGICALREADS BIGINT, " +
                                "LASTWAITTYPE VARCHAR(60), " +
                                "OPENTRANCOUNT INTEGER, " +
                                "QUERYHASH VARCHAR(20), " +
                                "PLANHASH VARCHAR(20), " +
                                "COLLECTIONTIME BIGINT NOT NULL, " +
                                "PRIMARY KEY (RESOURCEID, SESSION_ID, REQUEST_ID, COLLECTIONTIME))";
            }
            else if(DBQueryUtil.isMssql())
            {
                createTableSQL = "CREATE TABLE AM_MSSQL_QRYBYALRQ (" +
                				"RESOURCEID BIGINT NOT NULL, " +
                				"SESSION_ID INTEGER NOT NULL, " +
                				"REQUEST_ID INTEGER NOT NULL, " +
                				"REQUEST_STATUS NVARCHAR(30), " +
                				"DBNAME NVARCHAR(128), " +
                				"LOGINNAME NVARCHAR(128), " +
                				"HOSTNAME NVARCHAR(128), " +
                				"CPUTIME BIGINT, " +
                				"DURATION_MIN BIGINT, " +
                				"BLOCKEDBY INTEGER, " +
                				"QUERYTEXT NVARCHAR(MAX), " +
                				"WAITTIME BIGINT, " +
                				"APPNAME NVARCHAR(128), " +
                				"COMMANDNAME NVARCHAR(64), " +
                				"STARTTIME BIGINT, " +
                				"WAITTYPE NVARCHAR(60), " +
                				"WAITRESOURCE NVARCHAR(256), " +
                				"LOGICALREADS BIGINT, " +
                				"LASTWAITTYPE NVARCHAR(60), " +
                				"OPENTRANCOUNT INTEGER, " +
                				"QUERYHASH NVARCHAR(20), " +
                				"PLANHASH NVARCHAR(20), " +
                				"COLLECTIONTIME BIGINT NOT NULL, " +
                				"PRIMARY KEY (RESOURCEID, SESSION_ID, REQUEST_ID, COLLECTIONTIME))";
            }
            else
            {
                return;
            }

            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_TABLE_PARTITION_METADATA (TABLE_NAME, PARTITION_KEY, INDEX_COLUMNS, PARTITION_TYPE, DATA_PATTERN, PARTITION_INTERVAL, START_RANGE, END_RANGE, PARTITION_STATUS) VALUES ('AM_MSSQL_QRYBYALRQ', 'COLLECTIONTIME', '', 'RANGE', 'TIMESERIES', 86400000, 0, 0, 'NOT_INITIALIZED')");

            preStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARTITION_TABLE_SCHEMA (TABLE_NAME, SCHEMA_CREATION_QUERY, SCHEMA_CREATED) VALUES (?, ?, 'NO')");
            preStmt.setString(1, "AM_MSSQL_QRYBYALRQ");
            preStmt.setString(2, createTableSQL);
            AMConnectionPool.executeUpdateStmt(preStmt);

            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PARTITION_MIGRATION_DATA (PARTITION_TABLE_NAME, ORIGINAL_TABLE_NAME, MIGRATION_STATUS) VALUES ('AM_MSSQL_QRYBYALRQ', 'AM_MSSQL_QRYBYALRQ', 'NOT_YET_MIGRATED')");

            DBUtil.insertIntoGlobalConfig(key, "true");
            AMLog.debug("AMServicePackFixes18 :: createPartitionForMSSQLActiveLongRunningQueriesTable :: Partition metadata created for AM_MSSQL_QRYBYALRQ");
        }
        catch(Exception ex)
        {
            AMLog.debug("AMServicePackFixes18 :: createPartitionForMSSQLActiveLongRunningQueriesTable :: Exception : "+ex.getMessage(), ex);
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(preStmt);
        }
    }

}
