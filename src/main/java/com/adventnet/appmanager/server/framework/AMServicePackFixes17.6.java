package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// One-time database and configuration fix-ups, each guarded by a global config flag.
public class AMServicePackFixes17
{
    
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
}
