package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/*
 * One-time upgrade routines that repair monitor data, sync table entries,
 * global config flags and database columns for the server.
 */
public class AMServicePackFixes17 {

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
}
