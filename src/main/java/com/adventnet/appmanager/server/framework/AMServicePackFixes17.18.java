package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One-time schema and licensing fix-up routines of the server framework,
 * which check stored configuration, adjust license-model flags, and add
 * missing rows or columns to the database.
 */
public class AMServicePackFixes17 {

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
}
