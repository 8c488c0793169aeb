package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.util.RUMUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AMServicePackFixes18 {

    private void alterPushNotificationTable() {
        try {

            // Add 'UniqueId' column in 'AM_PushNotificationDevices' table
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig("am.pushnotification.table.altered", "true");
            } else if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.pushnotification.table.altered")) {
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
                // On SQL Server, WITH VALUES fills the default into existing rows. Other databases
                // get the plain DEFAULT -1 clause.
                String defaultValue = DBQueryUtil.isMssql() ? "DEFAULT -1 WITH VALUES" : "DEFAULT -1";
                DBUtil.addColumn("AM_ADAPTIVECONFIG", "SUPPRESSLIMIT", "BIGINT", null, defaultValue);
                DBUtil.addColumn("AM_ADAPTIVECONFIG", "STATICTHRESHOLD", "BIGINT", null, defaultValue);
                AMLog.debug("AMServicePackFixes18 :: addSuppressAndStaticColumns() :: Successfully added SUPPRESSLIMIT and STATICTHRESHOLD columns to AM_ADAPTIVECONFIG");
            }
            // A fresh start skips the ALTER and only records the key. If addColumn throws, the key
            // stays unset and the step is tried again.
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
                String defaultValue = DBQueryUtil.isMssql() ? "DEFAULT -1 WITH VALUES" : "DEFAULT -1";
                // Same -1 default rule as the suppress and static columns, with BASELINEPERCENTILE
                // added as SMALLINT.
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
            if(!isHdfcCustomerSetup){
                return;
            }
            String key = "am.mysql.dbusers.table.synch";
            boolean isAdmin = EnterpriseUtil.isAdminServer();
            if (!DBUtil.hasGlobalConfigValue(key)) {
                if (isAdmin) {
                    // Runs only when the sync marker key is absent, so the row is added once.
                    // COALESCE makes the new ID 1 when the table is empty and MAX(ID)+1 otherwise,
                    // e.g. IDs 1..40 give 41.
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT COALESCE((max(ID)+1),1), 1000, '', 'AM_MYSQL_USERSLIST',"
                            + " 'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
                    AMLog.debug("AMServicePackFixes18 :: synchMYSQLDBUsersTables() :: Entries are inserted for sync for tables AM_MYSQL_USERSLIST");
                }
                // The marker is written on managed servers too, so only an admin server ever
                // inserts the row, and a later run anywhere skips the insert.
                DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
            }
            // Runs on every call of an admin server, not just the first, because it sits outside
            // the marker check.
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
            // Only the admin server changes AM_SYNC_TABLE_DETAILS, and once the key is set the
            // method does nothing.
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
                insertMissingSyncTableEntries(allCustomerTables);

                // These extra tables are added only when am.hdfc.customer.setup is true.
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
                // The key is set only after both lists succeed. If an insert throws, the key is
                // not written, and the next run retries every table.
                DBUtil.insertIntoGlobalConfig(key, "true");
            } else {
                // A fresh start has nothing to repair, so only the marker is stored.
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
        for (String[] config : tableConfigs) {
            String tableName = config[0];
            String syncKey = config[1];
            String syncKeyColumn = config[2];
            String resourceKeyColumn = config[3];
            String syncType = config[4];
            String maxRows = config[5];

            ResultSet rs = null;
            try {
                // A table already listed in AM_SYNC_TABLE_DETAILS is skipped, so running the list
                // twice adds no duplicate rows.
                rs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM AM_SYNC_TABLE_DETAILS WHERE TABLENAME = '" + tableName + "'");
                if (rs.next() && rs.getInt(1) == 0) {
                    // String values from the config row are quoted, but maxRows is placed unquoted
                    // as a number, so it must hold digits only. The new ID follows the same
                    // MAX(ID)+1 rule, with 1 when the table is empty.
                    AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT COALESCE((MAX(ID)+1),1), '" + syncKey + "', '', '" + tableName + "', 'STATICTABLE', '" + syncKeyColumn + "', '" + resourceKeyColumn + "', '" + syncType + "', '', " + maxRows + ", 0 FROM AM_SYNC_TABLE_DETAILS");
                    AMLog.debug("AMServicePackFixes18 :: addMissingEntriesToSyncTable() :: Inserted missing entry for table: " + tableName);
                }
            } finally {
                // Closed in finally so a failed insert on one table does not leak the result set.
                // The exception still ends the loop, and the remaining tables are not tried.
                AMConnectionPool.closeResultSet(rs);
            }
        }
    }

    private void updateProcessMODisplayNameInCentral() {
        ResultSet rs = null;
        try {
            if ( EnterpriseUtil.isManagedServer() && !DBUtil.hasGlobalConfigValue("am.processmo.displayname.update") ) {

                rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE TYPE = 'Process'");


                // The DISPLAYNAME <> ? condition leaves rows that already match unchanged when the
                // queued update is replayed.
                String updatequery = "UPDATE AM_ManagedObject SET DISPLAYNAME = ? WHERE RESOURCEID = ? AND DISPLAYNAME <> ?";

                while(rs.next()){
                    // Statements are queued through addUpdateQueryToFile instead of run here. The
                    // parameter types follow the order of the placeholders: name, resource id,
                    // name.
                    EnterpriseUtil.addUpdateQueryToFile(updatequery, new String[]{rs.getString("DISPLAYNAME"), rs.getString("RESOURCEID"), rs.getString("DISPLAYNAME")}, new String[]{"string", "long", "string"});
                }

                // The key is stored even when no Process rows exist, so the scan runs only once
                // per server.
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
            // This checks hasServerConfigValue but writes through insertIntoGlobalConfig, so the
            // guard and the write use different lookups.
            if (! NmsUtil.isFreshStart() && ! DBUtil.hasServerConfigValue("am.wcm.exclude.domains.defaultvalue.updated")) {
                long typeID = Long.parseLong(Constants.getTypeId("WebsiteDefacementMonitor"));
                // Both NULL and empty values become the JSON empty array '[]'. Rows that already
                // hold a value are left unchanged.
                String query = "UPDATE AM_ARGS_"+typeID+ " SET " + DBQueryUtil.escapeDBColumn("domainsToExclude") +" = '[]' WHERE "+ DBQueryUtil.escapeDBColumn("domainsToExclude") +" IS NULL OR "+ DBQueryUtil.escapeDBColumn("domainsToExclude") +" = ''";
                AMConnectionPool.executeUpdateStmt(query);
                DBUtil.insertIntoGlobalConfig("am.wcm.exclude.domains.defaultvalue.updated", "true");
            } else if(NmsUtil.isFreshStart()) {
                // For Fresh Installation
                if(!DBUtil.hasServerConfigValue("am.wcm.exclude.domains.defaultvalue.updated")) {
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

            while (rs.next()) {
                String resourceId = rs.getString("RESOURCEID");
                String type = rs.getString("TYPE");

                // The ids are built as comma-separated lists with no trailing comma, e.g. 101,205.
                // A type with no monitors stores an empty string.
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

            DBUtil.insertOrUpdateGlobalConfigValue("am.oracle.monitor.scheduledjobs.ismigrated", oracleDbResIds.toString());
            DBUtil.insertOrUpdateGlobalConfigValue("am.oracle.pdb.monitor.scheduledjobs.ismigrated", oraclePdbResIds.toString());
            // The done key is written last, so a failure in the query or in either store leaves it
            // unset and the migration runs again.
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
                    DBQueryUtil.addPrimaryKeyConstraint("AM_RUM_RESOURCE_DATA", "ID");
                    DBQueryUtil.addPrimaryKeyConstraint("AM_RUM_USER_SESSION_DATA_RAW", "ID");
                    DBQueryUtil.addPrimaryKeyConstraint("AM_RUM_TRANSACTION_DATA_RAW", "ID");
                    DBQueryUtil.addPrimaryKeyConstraint("AM_RUM_ERRORTRACE_DATA", "ID");

                    // The version-tagged key is set only after every column and constraint step
                    // succeeds. A partial failure leaves the key unset, so the whole sequence is
                    // tried again.
                    DBUtil.insertIntoGlobalConfig("am.rum.raw.tables.updated.v180800", "true");
                } catch (Exception e) {
                    AMLog.debug("AMServicePackFixes18 :: updateRUMRawTables() :: Exception while updating the RUM RAW Tables - " + e.getMessage());
                    e.printStackTrace();
                }
            } else if(!DBUtil.hasGlobalConfigValue("am.rum.raw.tables.updated.v180800")){
            // If its a fresh Installation insert the key value in AM_GLOBALCONFIG
                try {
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
          // This key is checked first so the fix runs at most once.
          if (DBUtil.hasGlobalConfigValue(migrationKey)) {
            return;
          }

          // The fix applies only where the earlier auth-type migration has run. Otherwise the key
          // stays unset, and the check repeats on each start.
          if (DBUtil.hasGlobalConfigValue("am.mssql.monitor.authtype.migration.updated")) {
              if (DBQueryUtil.isPgsql()) {
                // In the Java source each pattern doubles the backslash once more. PostgreSQL
                // needs two backslashes in the string literal to match one literal backslash,
                // while SQL Server matches it with a single one. Both set NTLM for usernames that
                // contain a backslash.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET AUTHTYPE = 'NTLM' WHERE EXISTS (SELECT 1 FROM AM_RESOURCECONFIG WHERE AM_RESOURCECONFIG.RESOURCEID = AM_RESOURCECONFIG_EXT.RESOURCEID AND USERNAME ILIKE '%\\\\%')");
              }
              if (DBQueryUtil.isMssql()) {
                  AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG_EXT SET AUTHTYPE = 'NTLM' WHERE EXISTS (SELECT 1 FROM AM_RESOURCECONFIG WHERE AM_RESOURCECONFIG.RESOURCEID = AM_RESOURCECONFIG_EXT.RESOURCEID AND USERNAME LIKE '%\\%')");
              }
              // The key is written for any other database too, even when no update ran.
              DBUtil.insertIntoGlobalConfig(migrationKey, "true");
          }
        } catch (Exception e) {
          e.printStackTrace();
          AMLog.debug("AMServicePackFixes18 :: fixMSSQLMonitorAuthTypeMigrationForSlashPattern() :: Error while migrating the auth types :: "+ e.getMessage());
        }
    }

    public void updateOracleDbmsJobStraySkipConfig() {
        // The skip setting is stored only on servers that are not the admin server.
        if (EnterpriseUtil.isAdminServer()) {
            return;
        }
        if (DBUtil.hasGlobalConfigValue("am.oracle.db.scheduler.dbmsjob.stray.skip")) {
            return;
        }
        try {
            // Defaults to false, and is true only when am.hdfc.customer.setup is true. The value
            // is stored once and not changed by later runs.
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
            // No marker key guards this, so it runs on every call where both conditions hold.
            if (EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
                DashboardUtil.addPolledDataSyncedAttributes(638L, 640L);
                AMLog.debug("AMServicePackFixes18 :: addErrptSynchedAttributes() :: Attributes added successfully");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addErrptSynchedAttributes() :: Error while adding AIX Errpt attributes :: ExMsg:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
