package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.HAMgmtUtil;
import com.adventnet.appmanager.util.QPMDetailsUtil;
import com.adventnet.appmanager.util.QuerySecurityValidator;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import org.json.JSONArray;

public class CommDBUtil {
    /**
     * When true, syncStaticAndDynamicTableData sends table queries without a row limit.
     */
    public static boolean isDirectMssqlSyncEnabled = false;
    private static Map<String, Integer> resyncRetryCount = new HashMap<>();
        
    public static HashMap<String, String> getHealthAvailabilityDetails(String resID,String resType) throws Exception{
    	HashMap<String,String> heAvMap = new HashMap<String,String>();
    	
    	String healthid=resID+"_"+AMAttributesCache.getHealthId(resType);
        String availid=resID+"_"+AMAttributesCache.getAvailabilityId(resType);
        
        HashMap healthEntitys = FaultUtil.getLatestEvent(healthid);
        HashMap availEntitys = FaultUtil.getLatestEvent(availid);
        
        String healthstatus = "";
        String availstatus = "";
        String healthstatusStr = "";
        String availstatusStr = "";
        String healthMsg = "";
        String availMsg = "";
        String availModTime = null;
        String healthModTime = null;
        if(healthEntitys != null){
            
            // Health severity codes: "5" clear, "4" warning, "1" critical. Anything else,
            // including "-", is UnKnown.
            healthstatus = (String) healthEntitys.get("SEVERITY") != null ?(String)healthEntitys.get("SEVERITY") : "-";
            if(healthstatus.equals("5")){            	
            	healthstatusStr = "clear";
            }
            else if(healthstatus.equals("4")){
            	healthstatusStr = "warning";
            }
            else if(healthstatus.equals("1")){
            	healthstatusStr = "critical";
            }
            else{
            	healthstatusStr = "UnKnown";
            }
            
            healthMsg = (String) healthEntitys.get("MESSAGE") != null ?(String)healthEntitys.get("MESSAGE") : "-";
            // With an event but no TIME entry, the mod time stays null, whereas having no event at
            // all gives "-".
            if(healthEntitys.containsKey("TIME")){
            	healthModTime=(String)healthEntitys.get("TIME");
            }
        }
        else{
            healthstatus ="-";
            healthstatusStr = "UnKnown";
            healthMsg = "-";
            healthModTime="-";
        }
        if(availEntitys != null){
            availstatus = (String) availEntitys.get("SEVERITY") != null ?(String)availEntitys.get("SEVERITY") : "-";
            // Availability has only "5" up and "1" down. Other codes are UnKnown.
            if(availstatus.equals("5")){
            	availstatusStr = "up";
            }
            else if(availstatus.equals("1")){
            	availstatusStr = "down";
            }
            else{
            	availstatusStr = "UnKnown";
            }
            
            availMsg = (String) availEntitys.get("MESSAGE") != null ?(String)availEntitys.get("MESSAGE") : "-";
            if(availEntitys.containsKey("TIME")){            	
            	availModTime=(String)availEntitys.get("TIME");
            }
        }
        else{
            availstatus ="-";
            availstatusStr = "UnKnown";
            availMsg = "-";
            availModTime="-";
        }
        
        heAvMap.put("HEALTHSEVERITY", healthstatus);
        heAvMap.put("HEALTHSTATUS", healthstatusStr);
        heAvMap.put("HEALTHMESSAGE", healthMsg);
        heAvMap.put("AVAILABILITYSEVERITY", availstatus);
        heAvMap.put("AVAILABILITYSTATUS", availstatusStr);
        heAvMap.put("AVAILABILITYMESSAGE", availMsg);
        heAvMap.put("AVAILABILITYMODTIME", availModTime);
        heAvMap.put("HEALTHMODTIME", healthModTime);
        
        return heAvMap;
    }

    // Derives the path of cmd.exe from the system32 entry of java.library.path
    private static String getCmdPath() {
        String availablePath = System.getProperty("java.library.path");
        String pathToReturn = null;
        // Matches a path entry ending in "system32" or "system32\" followed by ";", in any letter
        // case. An entry that is last on the path with no trailing ";" does not match, and the
        // method then returns null.
        Pattern p = Pattern.compile("((?i)system32\\\\?;)",Pattern.MULTILINE);
        Matcher m = p.matcher(availablePath);
        if(m.find()) {
            String system32 = m.group(0);
            system32 = system32.endsWith(";") ? system32.substring(0,system32.length()-1) : system32;
            // Worked example: for "C:\a;C:\Windows\System32;C:\b" the match is "System32". The
            // text up to it is "C:\a;C:\Windows\System32", and the part after the last ";" is
            // "C:\Windows\System32", which yields "C:\Windows\System32\cmd.exe".
            String pathTillSystem32 = availablePath.substring(0, availablePath.indexOf(system32)+system32.length());
            int semiColonIndex = pathTillSystem32.lastIndexOf(";");
            pathTillSystem32 = semiColonIndex == -1 ? pathTillSystem32 : pathTillSystem32.substring(semiColonIndex+1);
            pathToReturn = pathTillSystem32.endsWith("\\") ? pathTillSystem32+"cmd.exe" : pathTillSystem32+"\\cmd.exe";
        }
        return pathToReturn;
    }
    
    public static void syncStaticAndDynamicTableData(Writer writer,Map algoInfo) throws Exception{
        try{
        	String syncTableDataQuery = "";
        	String syncTableList = FormatUtil.decodeSplCharacters((String)algoInfo.get("syncTableList"));
        	JsonObject syncTables = new JsonParser().parse(syncTableList).getAsJsonObject();
        	for (Map.Entry<String, JsonElement> key2 : syncTables.entrySet()) {
        		String tableName = "";
        		long adminMaxValue =0;
        		ResultSet rs = null;
        		try {
        			tableName = key2.getKey();
        			// Each value has the form "column#adminMaxValue#limit". A missing part or a
        			// non-numeric number throws here, and only this table is skipped.
        			String syncTableDetails = syncTables.get(tableName).getAsString();
        			String table [] = syncTableDetails.split("#");
        			adminMaxValue = Long.parseLong(table[1]);
        			String columnName = table[0];
        			tableName = AMSecurityUtil.matchTableNamePattern(tableName);
        			columnName = AMSecurityUtil.matchColumnNamesPattern(columnName);
        			long limit = Long.parseLong(table[2]);
        			syncTableDataQuery  = "SELECT AM_SYNC_TABLE_SCHEMA.SYNCHCONDITIONQUERY FROM AM_SYNC_TABLE_DETAILS INNER JOIN AM_SYNC_TABLE_SCHEMA ON AM_SYNC_TABLE_DETAILS.TABLENAMEPREFIX= AM_SYNC_TABLE_SCHEMA.TABLENAMEPREFIX WHERE AM_SYNC_TABLE_DETAILS.TABLENAME='"+tableName+"'";
        			rs = AMConnectionPool.executeQueryStmt(syncTableDataQuery);
        			// This is the fallback query: rows past the admin's highest value, in
        			// ascending order so the receiver sees values in sequence.
        			syncTableDataQuery = "SELECT * FROM "+tableName+" WHERE "+columnName+" > "+adminMaxValue+" ORDER BY "+columnName+" ASC";
        			if(rs.next()){
        				String query = rs.getString(1);
        				query = QuerySecurityValidator.validateQuery(QuerySecurityValidator.QueryType.SELECT,query);
        				// A stored condition query replaces the default only if it survives
        				// validation and is longer than 10 characters. Its TABLENAME and MAXID
        				// placeholders are filled with this table and the admin's max value.
        				syncTableDataQuery = query != null && query.length() > 10 ? query.replace("TABLENAME",tableName).replace("MAXID", ""+adminMaxValue): syncTableDataQuery;
        			}
					// This braceless if covers only the next line. With direct MSSQL sync on, no
					// row limit is applied.
					if(!isDirectMssqlSyncEnabled)
        			syncTableDataQuery = DBQueryUtil.getTopNValues(syncTableDataQuery, ""+limit);
				    writeSQL(syncTableDataQuery, writer, tableName);
        		}catch(Exception e){
        			e.printStackTrace();
        			AMLog.logSyncDebug("CommDBUtil : syncData() : Tablename :"+tableName+ " : adminMaxValue : "+adminMaxValue+" Query : "+syncTableDataQuery+" : Exception "+e.getMessage());
        		}finally{
        			AMConnectionPool.closeResultSet(rs);
        		}
        	}
        }catch(Exception e){
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : syncData() :  Exception while sync the tables data");
        }
    }

    private static void resyncAlertEventAndParentMapperData(int serverIDInt) {
        if (EnterpriseUtil.isAdminServer() && DBUtil.hasGlobalConfigValue("am.alert.event.resync." + serverIDInt)) {
            try {
                String migrateTableName = DBUtil.getGlobalConfigValue("am.alert.event.resync." + serverIDInt);
                // The count is raised before any work, so the first failure leaves it at 1. Counts
                // are kept per server for the life of the process and are never reset on success.
                resyncRetryCount.put(String.valueOf(serverIDInt), resyncRetryCount.getOrDefault(String.valueOf(serverIDInt), 0) + 1);
                AMLog.logSyncDebug("CommDBUtil : resyncAlertEventAndParentMapperData() : The managed server " + serverIDInt + " id migration completed, " + migrateTableName + " resync proccess started");

                // Each managed server owns the ID block [id*RANGE, (id+1)*RANGE). For id 3 that is
                // [3*RANGE, 4*RANGE).
                long startRange = (serverIDInt * EnterpriseUtil.RANGE);
                long endRange = (startRange + EnterpriseUtil.RANGE);

                // The config value is tested with contains(), so a value naming both tables runs
                // both resyncs in one pass.
                if (migrateTableName.contains("Alert_Event")) {
                    JsonArray resyncTableDetails = new JsonArray();
                    resyncTableDetails.add(getResyncTableAsJsonObject("Alert", "ID", "SOURCE"));
                    resyncTableDetails.add(getResyncTableAsJsonObject("Event", "ID", "SOURCE"));

                    TableDetailUtil.initiateResyncTableFromAAM(resyncTableDetails, serverIDInt);

                    // The event cache is refreshed so it reflects the resynced Alert and Event
                    // rows.
                    new AMCacheHandler().refreshEventCache();
                    AMLog.logSyncDebug("CommDBUtil : resyncAlertEventAndParentMapperData() : The managed server " + serverIDInt + " id  Alert and Event resync proccess completed and event cache referred");
                }

                if (migrateTableName.contains("AM_PARENTCHILDMAPPER")) {
                    AMConnectionPool.executeUpdateStmt("Delete from AM_PARENTCHILDMAPPER where PARENTID >="+startRange+" AND PARENTID < "+endRange);
                    // Reloads the MO cache so it drops the parent-child rows just deleted.
                    MOCacheProvider.safeReload();
                    AMLog.logSyncDebug("CommDBUtil : resyncAlertEventAndParentMapperData() : The managed server " + serverIDInt + " id  parentchildmapper resync the data deleted from the central server.");
                }
                // Deleting the marker comes last, so an exception in any earlier step leaves the
                // resync pending.
                DBUtil.deleteGlobalConfigValue("am.alert.event.resync." + serverIDInt);
            } catch (Exception e) {
                // The key is kept so the next call retries. It is dropped once the count exceeds
                // 2, which means the third failed attempt gives up.
                if (resyncRetryCount.getOrDefault(String.valueOf(serverIDInt), 0) > 2) {
                    DBUtil.deleteGlobalConfigValue("am.alert.event.resync." + serverIDInt);
                }
                e.printStackTrace();
                AMLog.logSyncDebug("CommDBUtil : resyncAlertEventAndParentMapperData() : The managed server " + serverIDInt + " table resync proccess failed. retry count ::" +resyncRetryCount.getOrDefault(String.valueOf(serverIDInt),0));
            }
        }
    }

    private static JsonObject getResyncTableAsJsonObject(String tableName, String syncColumn, String conditionColumn) {
        JsonObject resyncTable = new JsonObject();
        resyncTable.addProperty("TABLENAME", tableName);
        resyncTable.addProperty("SYNCCOLUMNNAME", syncColumn);
        resyncTable.addProperty("CONDITIONCOLUMNNAME", conditionColumn);
        return resyncTable;
    }

    private static void cleanUpServerIP(Map algoInfo) {
        PreparedStatement ps = null;
        try {
            int primaryServerID = Integer.parseInt((String) algoInfo.get("serverID"));
            String serverType = (String) algoInfo.get("serverType");
            // Primary and secondary IDs differ by 10000. A "PY" server 5 keeps rows 5 and 10005,
            // and any other type with ID 10005 keeps 10005 and 5. Every other SERVERID row is
            // deleted.
            int secondaryServerID = serverType != null && serverType.equals("PY") ? (primaryServerID + 10000) : (primaryServerID - 10000);
            ps = AMConnectionPool.getPreparedStatement("delete from AM_SERVERID_IP where SERVERID NOT IN(?,?)");
            ps.setInt(1, primaryServerID);
            ps.setInt(2, secondaryServerID);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static void syncQuickFixDetails(PrintWriter out, Map qryStrMap) {
        int serverId = Integer.parseInt( (String) qryStrMap.get("serverID"));
        String serverType = (String) qryStrMap.get("serverType");
        String qpmName = (String) qryStrMap.get("quickFix_names");
        String checkSums = (String) qryStrMap.get("quickFix_checkSums");
        String timeStamps = (String) qryStrMap.get("quickFix_timeStamps");
        String userNames = (String) qryStrMap.get("quickFix_userNames");
        JSONArray userNameJSONArr = new JSONArray(userNames);
        String userIDs = (String) qryStrMap.get("quickFix_userIDs");
        long adminMaxTimeStamp = Long.parseLong((String) qryStrMap.get("quickFix_maxTimeStamp"));

        // Records and the timestamp query are produced only when names, checksums and timestamps
        // are all non-empty. A null value here throws NullPointerException.
        if (!qpmName.isEmpty() && !checkSums.isEmpty() && !timeStamps.isEmpty()) {
            String[] qpmNames = qpmName.split(",");
            String[] checkSumArray = checkSums.split(",");
            String[] timeStampArray = timeStamps.split(",");
            // User names come as a JSON array, not a comma list like the other fields, and are
            // read by the same index i.
            String[] userNameArray = IntStream.range(0, userNameJSONArr.length())
                    .mapToObj(s -> userNameJSONArr.getString(s))
                    .toArray(String[]::new);
            String[] userIDArray = userIDs.split(",");

            // If the three lists differ in length, no records are inserted, but the timestamp
            // query below is still written.
            if (qpmNames.length == checkSumArray.length && checkSumArray.length == timeStampArray.length) {
                for (int i = 0; i < qpmNames.length; i++) {
                    String qpmNameStr = qpmNames[i];
                    String checkSum = checkSumArray[i];
                    String timeStamp = timeStampArray[i];
                    String userName = userNameArray[i];
                    int userID = Integer.parseInt(userIDArray[i]);

                    long timeStampFromDB =  QPMDetailsUtil.hasQPMApplied(qpmNameStr, serverId, null);
                    // A return of 0 means the fix is not yet recorded for this server. Already
                    // recorded fixes are left unchanged.
                    if (timeStampFromDB == 0) {
                        String hostAddress = AppManagerInetAddress.getInstance().getLocalIpAddress();
                        QPMDetailsUtil.insertManagedQPMDetails(serverId, qpmNameStr, checkSum, timeStamp, userName, userID, "NONE", hostAddress);
                        // When this server is the active node and its failover peer is alive, the
                        // same fix is recorded for the peer under the peer's own ID and address.
                        if ((HAMgmtUtil.isFailoverServerAlive()) && (HAMgmtUtil.isCurrentActive())) {
                            int peerServerId = HAMgmtUtil.getPeerServerID();
                            String peerHostAddress = HAMgmtUtil.getStandByHostAddress();
                            QPMDetailsUtil.insertManagedQPMDetails(peerServerId, qpmNameStr, checkSum, timeStamp, userName, userID, "NONE", peerHostAddress);
                        }
                    }
                }
            }

            long maxTimeStamp = QPMDetailsUtil.getMaxTimeStamp(serverId);
            String quickFixTimeStampQuery;
            // An admin timestamp of 0 means no row exists yet for this server, so the row is
            // inserted instead of updated.
            if (adminMaxTimeStamp == 0) {
                quickFixTimeStampQuery = "insert into AM_QUICKFIX_TIMESTAMP_DETAILS (SERVERID,SYNCTIMESTAMP) values (" + serverId + "," + maxTimeStamp + ")";
            } else {
                quickFixTimeStampQuery = "update AM_QUICKFIX_TIMESTAMP_DETAILS set SYNCTIMESTAMP = " + maxTimeStamp + " where SERVERID=" + serverId;
            }

            try {
                // The statement is only written out, ending in ";\n", for the receiver to run. It
                // is not executed here.
                out.write(quickFixTimeStampQuery+";\n");
            } catch (Exception e) {
                AMLog.logQuickFixErr("CommDBUtil : syncQuickFixDetails() : Exception while writing the query to update the quickfix timestamp details" + " . Message :" + e.getMessage());
                e.printStackTrace();
            }
            SWMgmtUtil.insertServeridIP(serverId, serverType, null);
        }
    }

    private static Map<String, String> getQuickFixProperties(int masId) {
        Map<String, String> quickFixProperties = new HashMap<>();

        long timeStamp = QPMDetailsUtil.getSyncTimeStamp(masId);
        long adminVersion = Long.parseLong(SWMgmtUtil.getRunningBuildNumber());
        long masVersion = SWMgmtUtil.getRunningVersion(masId);
        
        // The sync timestamp is always sent, whatever the build numbers.
        quickFixProperties.put("quickFix_maxTimeStamp", String.valueOf(timeStamp));

        // Fix details are shared only when both run the same build. Otherwise the lists are empty,
        // so syncQuickFixDetails skips recording.
        if (adminVersion == masVersion) {
            quickFixProperties.putAll(QPMDetailsUtil.getQPMDetailsForMasSync(timeStamp));
        } else {
            quickFixProperties.put("quickFix_names", "");
            quickFixProperties.put("quickFix_checkSums", "");
            quickFixProperties.put("quickFix_timeStamps", "");
            quickFixProperties.put("quickFix_userNames", "");
            quickFixProperties.put("quickFix_userIDs", "");
        }

        return quickFixProperties;
    }
    

}
