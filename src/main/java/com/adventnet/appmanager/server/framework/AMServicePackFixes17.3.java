package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.fault.threshold.util.ThresholdUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

// Service pack fix routines that migrate database schema, global configuration
// and widget data.
public class AMServicePackFixes17
{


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


}
