package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.RBMConstants;
import com.adventnet.nms.util.NmsUtil;
import com.maverick.util.Arrays;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds one-time upgrade fixes.
 * The methods here check whether a fix has already run, apply database and
 * configuration changes for it when needed, and record the result.
 */
public class AMServicePackFixes17
{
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

}
