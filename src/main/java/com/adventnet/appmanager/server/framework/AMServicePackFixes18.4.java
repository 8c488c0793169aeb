package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.applog.persistence.ApplogDBUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.TaskSchedulerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.site24x7.applog.wrapper.config.DefaultLogTypeConfig;
import com.site24x7.applog.wrapper.factory.AppLogFactoryService;
import com.site24x7.applog.wrapper.util.LogTypeUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMServicePackFixes18
{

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
        // A one-element array lets the anonymous Runnable assign the days-left value, because
        // locals it captures must be effectively final.
        long[] daysLeftForV1Expiry =
        { -1 };
        final Runnable licenseModelCheck = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Starts empty so there is always a value to log and encrypt, even if no date
                    // is read.
                    String v1ExpiryDate = "";
                    // If the license model was already decided, do nothing
                    if (DBUtil.hasGlobalConfigValue("IsV2LicenseModelEnabled"))
                    {
                        return;
                    }

                    // Days left before the V1 license expires. A negative value is taken below as
                    // no V1 expiry, and V2 is then enabled.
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
                        DBUtil.insertOrUpdateGlobalConfigValue("IsV2LicenseModelEnabled", "true");
                        AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes18 :: checkAndUpdateLicenseModelV2() :: V1 Expiry Date in user type if block to encrypt and insert: " + v1ExpiryDate);
                        return;
                    }

                    // If the current license type is Perpetual, check the AMSExpiryDate when AMS is separate
                    if (currentLicenseType.equalsIgnoreCase(FreeEditionDetails.LICENSINGMODEL.Perpetual.toString()))
                    {
                    	// For Perpetual licenses the AMS expiry replaces the values read above,
                    	// and this branch always returns before the shared storing code below.
                    	daysLeftForV1Expiry[0] =FreeEditionDetails.getFreeEditionDetails().getAMSExpiryDate();
                        v1ExpiryDate = FreeEditionDetails.getFreeEditionDetails().getDateOfAMSExpiry();
                        // A fresh install enables V2 and stores no V1 expiry date.
                        if (NmsUtil.isFreshStart())
                        {
                            DBUtil.insertOrUpdateGlobalConfigValue("IsV2LicenseModelEnabled", "true");
                            return;
                        }
                        else
                        {
                            // An existing Perpetual install stays on V1 whatever its AMS expiry
                            // is, and keeps the encrypted AMS expiry date for later use.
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
                         DBUtil.insertOrUpdateGlobalConfigValue("IsV2LicenseModelEnabled", "false");
                    }

                    // Store the V1 expiry date in the global config
                    AMLog.logLicenseRegisterInfo("Debug AMServicePackFixes18 :: checkAndUpdateLicenseModelV2() :: V1 Expiry Date in inner if block to encrypt and insert: " + v1ExpiryDate);
                    // The encrypted V1 expiry date is stored on both the enabled and disabled
                    // paths of the non-Perpetual branch. The T/F user-type path returns before
                    // this and stores no date.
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
            // Boolean.getBoolean reads the system property isDataPrePopulationStart, so the check
            // runs unless that property is set to "true". The Runnable runs on this thread, not in
            // a separate thread.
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
            // On a fresh start the new schema already has the column, so only the marker key is
            // written and the table is left unchanged.
            if (NmsUtil.isFreshStart()){
                DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
            }else if (!DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                String dataType = "BIT";
                String columnAttributes = "NOT NULL DEFAULT 0";

                // PostgreSQL needs a BOOLEAN column with a false default. Other databases get BIT
                // with default 0. NOT NULL with a default fills the existing rows.
                if ("pgsql".equalsIgnoreCase(DBQueryUtil.getDBType())) 
                {
                    dataType = "BOOLEAN";
                    columnAttributes = "NOT NULL DEFAULT false";
                }

                DBUtil.addColumn("AM_RESOURCECONFIG_EXT", "VALIDATESERVERCERTIFICATE", dataType, null, columnAttributes, true);
                AMLog.debug("AMServicePackFixes18 : addValidateServerCertificateColumn() :: Column VALIDATESERVERCERTIFICATE added successfully to AM_RESOURCECONFIG_EXT table");
                // The marker is written only after addColumn returns. If addColumn throws, the key
                // stays unset and the step runs again on the next start.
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
            // The marker key decides whether the ORG_CATEGORY column still has to be added.
            // Renaming it would make existing installs try to add the column again.
            String globalConfigKey = "am.rdb.mapping.orgtype.column.added.179900";

            if (NmsUtil.isFreshStart())
            {
                DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
            }
            else if (!DBUtil.hasGlobalConfigValue(globalConfigKey))
            {
                // Existing rows get '-' through the NOT NULL default, so no separate backfill is
                // needed.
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
            // Only the column additions are skipped on a fresh start. The cleanup interval update
            // and the marker key still run there.
            if (!DBUtil.hasGlobalConfigValue("am.applog.notification.columns.added"))
            {
                // These columns will be added in create schema for fesh start
                if (!NmsUtil.isFreshStart()){
                    DBUtil.addColumn("WM_APPLOG_LOGS_USAGE","LAST_NOTIFICATION_STATUS", "INTEGER" , null , "DEFAULT 0", false);
                    DBUtil.addColumn("WM_APPLOG_LOGS_USAGE","NOTIFICATION_TIME", "BIGINT" , null , "DEFAULT 0", false);
                }
                // Sets SCHEDULE_INTERVAL to 744 for these two cleanup tables, once per install,
                // guarded by the marker key.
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
            if (!DBUtil.hasGlobalConfigValue("am.applog.profile.targetscope.column.added"))
            {
                // For fresh start, the column will be added through create schema
                if (!NmsUtil.isFreshStart())
                {
                	// The column is nullable with no default, so existing profiles keep
                	// TARGET_SCOPE as null.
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
            if (!DBUtil.hasGlobalConfigValue("am.applog.usage.exceed.notification.mail.enabled"))
            {
                // Registers four usage thresholds, 50, 75, 90 and 100. The last two pass the extra
                // true flag. The marker stops them from being registered again on later starts.
                TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, 50L);
                TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, 75L);
                TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, 90L, true);
                TaskSchedulerUtil.insertTaskSchedulerDetails(TaskSchedulerUtil.TASK_SCHEDULER_MODULE.Applog_Usage_Notification, 100L, true);
                DBUtil.insertIntoGlobalConfig("am.applog.usage.exceed.notification.mail.enabled", "true");
            }
            if (!DBUtil.hasGlobalConfigValue("applog.usage.reset.scheduler"))
            {
                // Seeded as "false" only when absent, so an existing value set elsewhere is kept.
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
                if (!NmsUtil.isFreshStart()) {
                    // Both tables get the column with default 0, so existing usage rows read as
                    // zero try-now usage.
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
                    // The new column is nullable with no default, so the UPDATE below fills it.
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
                    // Existing sub-agent rows keep CREATIONTIME as null. No backfill is done here.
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
        // Operation id 362. Each id has its own marker key, so the two seeds succeed or retry
        // independently.
        addServerAgentAuditOperation(362, "am.auditlog.operation.fso.package.upload", "am.fso.package.upload.audit.op.362.added");
    }

    private void addFSORegistrationScriptAuditOperation()
    {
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
            // Looks up the id first, so a row already present is never inserted twice.
            ps = AMConnectionPool.getPreparedStatement("SELECT DETAILS FROM AM_AUDIT_OPERATIONS WHERE OPERATION = ?");
            ps.setInt(1, opId);
            rs = ps.executeQuery();
            // Only the first matching row is read.
            final boolean exists = rs.next();
            final String existingDetails = exists ? rs.getString("DETAILS") : null;
            // The lookup resources are closed and nulled before the insert reuses the variables.
            // The finally block then closes only what is still open.
            AMConnectionPool.closeResultSet(rs);
            rs = null;
            AMConnectionPool.closePreparedStatement(ps);
            ps = null;

            // If the id already exists with the same details, it is treated as seeded and only the
            // marker key is written.
            if (exists && !details.equals(existingDetails))
            {
                // The id is already taken by another operation
                AMLog.debug("AMServicePackFixes18 :: addServerAgentAuditOperation :: Audit operation id " + opId + " is already used by " + existingDetails + " - not overwriting");
                return;
            }
            // Inserted under the server agent module regardless of which operation is seeded.
            if (!exists)
            {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_AUDIT_OPERATIONS (OPERATION,DETAILS,MODULE) VALUES (?,?,?)");
                ps.setInt(1, opId);
                ps.setString(2, details);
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
        // This check is outside the try, so an exception from it reaches the caller.
        if (DBUtil.hasGlobalConfigValue(globalConfigKey))
        {
            return;
        }
        try
        {
            // The admin server gets no default profiles. It is marked done so it never tries
            // again.
            if (EnterpriseUtil.isAdminServer())
            {
            	DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
                return;
            }
            // The applog factory is initialized from the conf directory under the working
            // directory before it is checked or used.
            AppLogFactoryService.initialize(System.getProperty("user.dir") + File.separator + "conf" + File.separator);
            if (!AppLogFactoryService.getInstance().isFactoryAvailable())
            {
                // Leaving the global config value unset means the task retries on every startup
                AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfiles :: Applog factory not available - skipping, will retry on next startup");
                return;
            }
            final boolean windowsDone = createDefaultOsLogProfile("Default Windows Event Log", "windowseventlog", "WINDOWS");
            final boolean linuxDone = createDefaultOsLogProfile("Default Syslog", "syslog", "LINUX");
            // The marker is set only when both profiles succeed. A partial failure retries both on
            // the next start, and the one already created is then skipped by the display-name
            // check.
            if (windowsDone && linuxDone)
            {
            	DBUtil.insertIntoGlobalConfig(globalConfigKey, "true");
            }
        }
        catch (final Throwable e)
        {
            AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfiles :: Exception while creating default OS log profiles: "+e.getMessage());
            e.printStackTrace();
        }
    }

    private boolean createDefaultOsLogProfile(String displayName, String logType, String targetScope)
    {
        try
        {
            // Matching an existing profile by display name makes retries idempotent. It returns
            // true even if that profile was created by a user.
            if (ServerAgentUtil.checkApplogProfileDisplayNameExists(0L, displayName))
            {
                // A log profile with this name already exists; treat it as done
                AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Skipped '" + displayName + "' - a log profile with this name already exists");
                return true;
            }
            final Map<String, Object> ltConfigCriteria = new HashMap<>();
            ltConfigCriteria.put("LOGTYPE", logType);
            // Rows with a null DELETED_TIME are the ones matched, so deleted log types are not
            // reused.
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
            // Any scope other than WINDOWS is treated as LINUX.
            final String osKey = "WINDOWS".equals(targetScope) ? "WINDOWS" : "LINUX";
            // Without a default config both lists are empty, so the empty-source check below skips
            // the profile.
            final List<String> sourceFiles = defaultLTConfig != null ? defaultLTConfig.getSourceFileNames(osKey) : new ArrayList<>();
            final List<String> excludedFiles = defaultLTConfig != null ? defaultLTConfig.getExcludedFileNames(osKey) : new ArrayList<>();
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
            // Example: source files a.log and b.log are stored as "a.log, b.log".
            profileData.put("INCLUDE_FILES", String.join(", ", sourceFiles));
            // Stored as null, not as an empty string, when nothing is excluded.
            profileData.put("EXCLUDE_FILES", excludedFiles.isEmpty() ? null : String.join(", ", excludedFiles));
            profileData.put("CREATED_TIME", System.currentTimeMillis());
            final Map<String, Object> created = ApplogDBUtil.createAppLogtypeProfile(profileData);
            if (created == null || created.get("PROFILE_ID") == null)
            {
                AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Failed to create log profile row for '" + displayName + "'");
                return false;
            }
            // Assumes createAppLogtypeProfile returns PROFILE_ID as a Long. Another type would
            // throw ClassCastException, which the catch below turns into false.
            final Long profileId = (Long) created.get("PROFILE_ID");
            final int rows = ApplogDBUtil.updateProfileTargetScope(profileId, targetScope);
            // Exactly one row must be updated. Zero or several rows count as failure.
            if (rows != 1)
            {
                // A profile without its scope must not remain, so delete it again
                AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Failed to set TARGET_SCOPE for '" + displayName + "' (profile " + profileId + ") - rolling back");
                final Map<String, Object> deleteAddInfo = new HashMap<>();
                deleteAddInfo.put("PROFILE_ID", profileId);
                ApplogDBUtil.deleteAppLogtypeProfile(deleteAddInfo);
                return false;
            }

            final List<Long> resourceList = ApplogDBUtil.resolveMonitorsForScope(targetScope);
            // No matching hosts is still a success. The profile exists and simply has no monitors
            // mapped yet.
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
                // All host mappings are inserted in one bulk call, not one call per host.
                ApplogDBUtil.insertBulkDataForApplogProfileMapper(dataList);
            }
            AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Created '" + displayName + "' (profile " + profileId + ", scope " + targetScope + ") matching " + resourceList.size() + " host(s)");
            return true;
        }
        catch (final Exception e)
        {
            AMLog.debug("AMServicePackFixes18 :: createDefaultOsLogProfile :: Exception while creating '" + displayName + "': "+e.getMessage());
            e.printStackTrace();
            // Returning false keeps the marker key unset in the caller, so creation is retried on
            // the next start.
            return false;
        }
    }

}
