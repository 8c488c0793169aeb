package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.maverick.util.Arrays;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;

public class AMServicePackFixes17 {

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

}
