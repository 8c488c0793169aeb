package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.applog.persistence.ApplogDBUtil;
import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AlarmsOneUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ManageScheduledTask;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.calvodex.appmanager.download.ExternalDownloadFramework;
import com.calvodex.appmanager.util.RUMUtil;
import java.io.IOException;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import java.sql.Timestamp;
import java.util.StringTokenizer;
import com.adventnet.appmanager.fault.AMEventBuffer;
import com.adventnet.appmanager.util.DBUtil;
import java.util.Properties;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import java.util.Arrays;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.template.AMProcessDiscovery;
import com.adventnet.appmanager.util.OEMUtil;
import org.json.JSONArray;
import java.util.Date;
import java.util.Hashtable;
import java.util.Calendar;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashSet;
import com.adventnet.appmanager.util.AppManagerUtil;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import org.joor.Reflect;
import org.json.JSONObject;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.AMMasSyncInfo;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.util.IPV6Util;
import java.io.ObjectInputStream;
import java.sql.Statement;
import java.util.LinkedList;
import org.json.JSONException;
import com.adventnet.appmanager.delta.APMDeltaAgentUtil;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import java.sql.Connection;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.HAMgmtUtil;
import com.adventnet.appmanager.util.QPMDetailsUtil;
import com.adventnet.appmanager.util.QuerySecurityValidator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

/**
 * Helpers that look up and register managed application servers, run sync
 * queries, read and write global configuration values, and dump query results
 * as SQL insert text.
 */
public class CommDBUtil  {

    private static boolean firstTimeSync = true;
    private static final String AM_RCAMAPPER = "AM_RCAMAPPER";
    /**
     * The system property is read once at class load. Later changes to the property are not seen.
     */
    public static String admindbtype = System.getProperty("am.dbserver.type");
    private static String adminDbName = null;

	//checkbothMssql is set to true when both are mssql
    public static boolean checkbothMssql = false;

	/**
	 * This is set only when the global config "am.enable.direct.mssql.sync" is "true", and nothing
	 * here sets it back to false.
	 */
    public static boolean isDirectMssqlSyncEnabled = false;

	/**
	 * Keyed by server ID, holding the formatted start time of the last successful quick synch.
	 * normalSynchTimeDetailMap does the same for normal synchs.
	 */
    public static Map<String, String> quickSynchTimeDetailMap = new HashMap<>();
    private static Map<String, Integer> resyncRetryCount = new HashMap<>();
    public static Map<String, String> normalSynchTimeDetailMap = new HashMap<>();
    public static boolean syncArgsData = false;
    public static boolean isMODataSynched = false;
    private static String adminServerDbType = null;
    public static boolean isProcessCmdFailed = false;
    public static boolean isGroupRuleConfigured = false;
    private static String windowsCmdPath = "cmd";
    private static final String WORKING_DIR = System.getProperty("user.dir");

    /**
     * Checks in the table AM_MAS_SERVER for an active entry with the given host and port.
     * If found and updateMap is given, its range and server name are put into updateMap.
     * @param host
     * @param port
     * @param updateMap
     * @return true if exists and updateMap is not null, else false.
     */
    private static boolean doesMASExist(String host, int port, Map updateMap) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean exists = false;
        try {
            //check if MAS already exists, if the global range is not already allocated

            String existsQuery = "select ALLOTED_GLOBAL_RANGE, SERVERNAME from AM_MAS_SERVER where HOST=? and PORT=? and SERVERSTATUS=1";
            
            ps = AMConnectionPool.getPreparedStatement(existsQuery);
            ps.setString(1, host);
            ps.setInt(2, port);
            
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                if (updateMap != null) {
                    updateMap.put("range", rs.getString("ALLOTED_GLOBAL_RANGE"));
                    updateMap.put("mas_servername", rs.getString("SERVERNAME"));
                    // The method returns true only when updateMap is non-null. With a null map it
                    // returns false even if a matching active row exists.
                    return true;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            rs = null;
            ps = null;
        }
        return exists;
    }

    /**
     * Returns a map of host for allotedranges.
     * @return
     */
    public static Map<String, String> getHostNamForAllotedRange() {
        Map<String, String>  map = new HashMap<String, String>();
        String query = "select HOST,ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query); // No I18N
            while (rs.next()) {
                // The map is keyed by range, so a repeated range keeps the last host read. After
                // an error the rows read so far are still returned.
                map.put(rs.getString("ALLOTED_GLOBAL_RANGE"), rs.getString("HOST"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return  map;
        } finally {
            AMConnectionPool.closeStatement(rs);
            rs = null;
        }
        return map;
    }

    public static int generateMASGlobalRange() throws Exception {

        // MAX always returns one row. On an empty table it is NULL, which getInt reads as 0, so
        // the result is Constants.RANGE. Otherwise it is the highest range plus one RANGE, so two
        // RANGE steps become three.
        String existsQuery = "select max(ALLOTED_GLOBAL_RANGE) AS ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(existsQuery);
            boolean exists = false;
            if (rs.next()) {
                exists = true;
            }
            int range = Constants.RANGE;
            if (exists) {
                range = rs.getInt("ALLOTED_GLOBAL_RANGE");
                range = range + Constants.RANGE;
            }
            return range;
        } finally {
            AMConnectionPool.closeStatement(rs);
            rs = null;
        }
    }

    /**
     * Adds the MAS server details into AMDB.
     * Registers the MAS details in AM_ManagedObject table to avoid duplication for different MAS servers.
     * Make an entry for all the tasks in newly added Managed Server.
     * @param map - contains the form parameters.
     * @throws java.lang.Exception
     * @return
     */
    public static Map addMAS(Map map) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs1 = null;
        try {
            String host = (String) map.get("host");
            String port = (String) map.get("port");
            
            String globalrange = (String) map.get("globalrange");

            String serverName = host + "_" + port;
            // With globalrange present, only SSLPORT is updated and the method returns. sslport
            // and globalrange must both parse as numbers.
            if (globalrange != null) {
                String sslport = (String) map.get("sslport"); //No I18N
                String updateSslPortQry = "update AM_MAS_SERVER set SSLPORT =? where ALLOTED_GLOBAL_RANGE=? and SERVERNAME=?"; //No I18N
                
                ps = AMConnectionPool.getPreparedStatement(updateSslPortQry);
                ps.setInt(1, Integer.parseInt(sslport));
                ps.setLong(2, Long.parseLong(globalrange));
                ps.setString(3, serverName);
                
                AMConnectionPool.executeUpdateStmt(ps);
                return map;
            }

            AMConnectionPool.closePreparedStatement(ps);

            //check if MAS already exists, if the global range is not already allocated
            boolean exists = doesMASExist(host, Integer.parseInt(port), map);
            if (exists) {
                map.put("serverIDExists", "true");
                return map;
            }

            //check if any other MAS exists with the same host and port but in SY server (global manager)
            String syServerQuery = "select ALLOTED_GLOBAL_RANGE, SERVERNAME, ID from AM_MAS_SERVER where HOST=? and PORT=? and SERVERTYPE='SY'";

            ps = AMConnectionPool.getPreparedStatement(syServerQuery);
            ps.setString(1, host);
            ps.setInt(2, Integer.parseInt(port));
            
            rs1 = AMConnectionPool.executeQuery(ps);
            int syRange = 1000 * 10000;
            String syServerName = "";
            String syID = "";
            boolean syServerExists = false;
            if (rs1.next()) {
                syServerExists = true;
                syRange = rs1.getInt("ALLOTED_GLOBAL_RANGE");
                syServerName = rs1.getString("SERVERNAME");
                syID = rs1.getString("ID");
            }
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
            rs1 = null;
            ps = null;
            //generate the global range
            int range = 0;
            
            String registerOnly = (String) map.get("registerOnly");
            String sslport = "8443"; //NO I18N
            if(map.get("sslport")!=null){
                sslport = (String) map.get("sslport");
            }
            if (registerOnly != null) {
                range = EnterpriseUtil.RANGE;
                // This path takes sslport from the map with no default. If the map lacks it, the
                // parse at the insert throws NumberFormatException.
                sslport = (String) map.get("sslport");

                // The registerOnly path always claims EnterpriseUtil.RANGE and stops with
                // serverIDExists when that range is already recorded.
                String selectQuery = "select ID as SERVERID from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE=" + range;
                //check if it is already there..
                ResultSet rs = null;
                try {
                    rs = AMConnectionPool.executeQueryStmt(selectQuery);
                    if (rs.next()) {
                        map.put("serverIDExists", "true");
                        return map;
                    }
                }
                finally{
                    AMConnectionPool.closeResultSet(rs);
                    rs = null;
                }
            }
            else if(syServerExists){
                range = syRange;
            }
            else {
                range = generateMASGlobalRange();
            }

            // A host and port already registered as a SY server reuse that row's range, name and
            // ID, and nothing new is inserted.
            if(syServerExists){
                map.put("range", new Integer(syRange));
                map.put("mas_servername", syServerName);
                map.put("resourceId", syID);
                return map;
            }

            AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();

            AMManagedObject ammo = new AMManagedObject();
            ammo.setRESOURCENAME(serverName);
            ammo.setType("MAS-APPMANAGER");
            ammo.setDISPLAYNAME(serverName);
            ammo.setDESCRIPTION(serverName + " Range " + range);

            dao.create(ammo);

            int caID = ammo.getRESOURCEID();

            int constantRange = Constants.RANGE;
            // A new id at or above Constants.RANGE is moved to one past the largest id below it.
            // If the largest is 41, the object becomes 42. If no rows are below RANGE, MAX is
            // NULL, getInt reads 0, and the id becomes 1.
            if (caID > constantRange){
                String getManagerIdQuery = "select MAX(RESOURCEID) AS RESOURCEID from AM_ManagedObject where RESOURCEID < "+constantRange;
                //Get the current max manager id and increment
                ResultSet rs = null;
                try {
                    rs =AMConnectionPool.executeQueryStmt(getManagerIdQuery);
                    int resId = 0;
                    if (rs.next()) {
                        resId = rs.getInt("RESOURCEID");
                        resId++;
                    }
                    String updateQuery = "update AM_ManagedObject set RESOURCEID='" + resId + "' where RESOURCEID =" + caID;
                    //update the same in db
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                    caID = resId;
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                    rs = null;
                }
            }

            
            String managerId = ""+ caID;
            map.put("range", new Integer(range));
            map.put("mas_servername", serverName);
            map.put("resourceId", managerId);
            int state = 1000;
            int lastDc = -1;
            int actionid = -1;
            String enable = "TRUE";
            String licenseStatus = "TRUE";
            int retryLimitValue = AMAutomaticPortChanger.getAdminPollstryCount();
            // The retry limit is clamped to at least 1, so a configured 0 or a negative value is
            // stored as 1.
            retryLimitValue =  retryLimitValue  >= 1 ? retryLimitValue : 1;
            int syncTimeoutValue = AMAutomaticPortChanger.getDefaultMasSyncTimeout();
            // The placeholders follow the column list, 22 in all. The PASSWORD placeholder is
            // wrapped by DBQueryUtil.encode and bound to NULL at position 17.
            String insertQry = "insert into AM_MAS_SERVER (ID, SERVERNAME, HOST, PORT, ALLOTED_GLOBAL_RANGE, STATE, POLLTOTRY, DISPLAYNAME, LASTDC, ENABLE, SSLPORT, CHECKBOX, LASTMAILSENT, LOADFACTOR, MONITORSCOUNT, LICENSESTATUS,PASSWORD,EMAILID,SERVERSTATUS,ACTIONID,SYNC_TIMEOUT,RETRYLIMIT) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + DBQueryUtil.encode("?") + ",?,?,?,?,?)";

            
            ps = AMConnectionPool.getPreparedStatement(insertQry);
            ps.setLong(1, caID);
            ps.setString(2, serverName);
            ps.setString(3, host);
            ps.setLong(4, Integer.parseInt(port));
            ps.setLong(5, range);
            ps.setLong(6, state);
            ps.setLong(7, 300);
            ps.setString(8, host);
            ps.setLong(9, lastDc);
            ps.setString(10, enable);
            ps.setLong(11, Integer.parseInt(sslport));
            ps.setString(12, enable);
            ps.setLong(13, lastDc);
            ps.setString(14, "NA");
            ps.setLong(15, 0);
            ps.setString(16, licenseStatus);
            ps.setNull(17,java.sql.Types.VARCHAR);
            ps.setLong(18, -1);
            ps.setLong(19, 1);
            ps.setLong(20, actionid);
            ps.setLong(21, syncTimeoutValue);
            ps.setLong(22, retryLimitValue);

            
            AMConnectionPool.executeUpdateStmt(ps);
            // These run only after the insert. Any exception from them reaches the outer catch and
            // is rethrown to the caller.
            RUMUtil.checkAndRegisterMASForRUMLicensing();
            ApplogDBUtil.checkAndRegisterMASForApplogLicensing();
            ExternalDownloadFramework.syncDownloadInfoForNewMasServer(caID);
            // Integer division by ten million. For example, 30000000 gives "3", and any range
            // below 10000000 gives "0".
            String serverId = String.valueOf(range / 10000000);
            ManageScheduledTask.synchAllTasktoManagedServer(serverId,""+caID);
            AlarmsOneUtil.updateAlarmsOneInAllManagedServers(1,serverId);
            SWMgmtUtil.populateMASSWDetails();//populating default rule for MAS server.
            // Failures while updating the in-memory id and name caches are printed and do not fail
            // the registration.
            try{
                EnterpriseUtil.masIdsVsDispNames.put(String.valueOf(range), host);
                java.util.Set list = EnterpriseUtil.getManagedServerIDList();
                list.add(caID);
            }catch(Exception eex){
                eex.printStackTrace();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
            rs1 = null;
            ps = null;
        }
        return map;
    }

    public static boolean executeDirectMssqlToMssqlQuery(String tableName) {
        // A null query means executeDirectMssqlToMssqlQuery can only run the built-in downtime or
        // archive copies, so this overload always returns false.
        return executeDirectMssqlToMssqlQuery(null, tableName);
    }

    /**
     * Copies rows of the given table straight into the admin database when both sides are MSSQL.
     * @param query
     * @param tableName
     * @return true only when a given query was executed
     */
    private static boolean executeDirectMssqlToMssqlQuery(String query, String tableName) {
        String sql = null;
        boolean result = false;
        PreparedStatement ps = null;

        // When both direct-copy flags are on, tableName must be non-null, because the startsWith
        // check runs outside the try and a null would throw to the caller. Excluded tables,
        // AM_ARGS_ tables and AM_PROMETHEUS_DETAILS always fall through to the text dump.
        if (checkbothMssql && isDirectMssqlSyncEnabled && !getMssqlTableList().contains(tableName) && !tableName.startsWith("AM_ARGS_") && !"AM_PROMETHEUS_DETAILS".equalsIgnoreCase(tableName)) {
        	try {
        		final String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
        		final String databaseName_Verified = AMSecurityUtil.matchTableNamePattern(adminDbName);

	            // A name that fails the pattern check is skipped, and the method returns false so
	            // the text dump still runs.
	            if (tableName_Verified == null) {
	                    AMLog.debug("CommDBUtil :: executeDirectMssqlToMssqlQuery :: Invalid Table name: "+ tableName + ". Hence skipping.");
	            }
	            else {
	            	if(query != null) {
	            		sql = "insert into " + databaseName_Verified + ".." + tableName_Verified + " " + query;
	            		//special case for customfields - START
	            		if("AM_ManagedResourceType".equals(tableName) && com.adventnet.appmanager.util.Constants.custom_types != null && !com.adventnet.appmanager.util.Constants.custom_types.equals("")){
	            			ps = AMConnectionPool.getPreparedStatement(sql);
	            			int i=1;
	            			for(String custom_type : com.adventnet.appmanager.util.Constants.custom_types.split(",")){
	            				//strip the surrounding quote characters
	            				if(custom_type.trim().length() > 2){
	            					ps.setString(i++, custom_type.trim().substring(1,custom_type.trim().length()-1));
	            				}
	            				else{
	            					ps.setString(i++, custom_type);
	            				}
	            			}
	            			AMConnectionPool.executeUpdateStmt(ps);
	            		}
	            		//special case for customfields - END
	            		else{
	            			AMConnectionPool.executeUpdateStmt(sql);
	            		}
		            	AMLog.logSyncInfo("Enterprise : CommDBUtil :: executeDirectMssqlToMssqlQuery:: success Qry " + sql);

	            		// Only a caller-supplied query reports success. The downtime and archive
	            		// copies below still return false, so writeSimpleSQL goes on to dump those
	            		// rows as text as well.
	            		result = true;
	            	}
	            	else if("AM_MO_DowntimeData".equals(tableName)) {
	            		// The left join with the IS NULL test copies only rows whose RESID and
	            		// DOWNTIME pair is not yet in the admin table, so repeated syncs do not
	            		// duplicate rows.
	            		sql = "INSERT INTO " + databaseName_Verified + ".." + tableName_Verified + " SELECT MAS.* FROM " + tableName_Verified + " MAS LEFT JOIN " + databaseName_Verified + ".." + tableName_Verified + " ADMIN ON ADMIN.RESID = MAS.RESID AND ADMIN.DOWNTIME = MAS.DOWNTIME WHERE ADMIN.RESID IS NULL AND ADMIN.DOWNTIME IS NULL";
	        	    	AMConnectionPool.executeUpdateStmt(sql);
		            	AMLog.logSyncInfo("Enterprise : CommDBUtil :: executeDirectMssqlToMssqlQuery:: success Qry " + sql);
	            	}
		            else {
		            	// Rows already present in the admin table are skipped when they match on
		            	// RESID, ARCHIVEDTIME, ATTRIBUTEID and DURATION together. A difference in
		            	// any one of them copies the row again.
		            	sql = "INSERT INTO " + databaseName_Verified + ".." + tableName_Verified + " SELECT MAS.* FROM " + tableName_Verified + " MAS LEFT JOIN " + databaseName_Verified + ".." + tableName_Verified + " ADMIN on ADMIN.RESID=MAS.RESID AND ADMIN.ARCHIVEDTIME=MAS.ARCHIVEDTIME AND ADMIN.ATTRIBUTEID=MAS.ATTRIBUTEID AND ADMIN.DURATION=MAS.DURATION WHERE ADMIN.RESID IS NULL";
			            AMConnectionPool.executeUpdateStmt(sql);
		            	AMLog.logSyncInfo("Enterprise : CommDBUtil :: executeDirectMssqlToMssqlQuery:: success Qry " + sql);
		            }
	        	}
            }
            catch(Exception e) {
                e.printStackTrace();
            	AMLog.logSyncDebug("Enterprise : CommDBUtil :: executeDirectMssqlToMssqlQuery :: exception " + e.getMessage()+" table name : "+ tableName+" sqlQuery : "+sql);
            }
            finally {
            	AMConnectionPool.closePreparedStatement(ps);
                ps = null;
            }
        }
        return result;
    }

    /**
     * Tables that are excluded from the direct MSSQL to MSSQL copy.
     * @return
     */
    private static List getMssqlTableList() {
        // The list is rebuilt on every call, so a change to isGroupRuleConfigured takes effect on
        // the next check. Repeated names do not affect contains.
        List<String> list = new ArrayList<String>();
        list.add("Alert");
        list.add("AM_AssociatedExtDevices");
        list.add("ExternalDeviceDetails");
        list.add("ExternalDeviceInterfaceDetails");
        list.add(CommDBUtil.AM_RCAMAPPER);
        list.add("AM_ManagedResourceType");
        list.add("AM_Script_Resource_Attributes_Mapper");
        list.add("AM_ATTRIBUTES_EXT");
        list.add("AM_ATTRIBUTES");
        list.add("Node");
        list.add("ManagedObject");
        list.add("IpAddress");
        list.add("InetService");
        list.add("SnmpNode");
        list.add("SnmpInterface");
        list.add("AM_INTEGRATEDPRODUCTS");
        list.add("AM_ATTRIBUTESDEPENDENCY");
        list.add("DIAGNOSTICSEVENT");
        list.add("AM_PROBE_MODULES");
        list.add("AM_INTEGRATEDPRODUCTS");
        list.add("AM_ATTRIBUTESDEPENDENCY");
        list.add("AM_HOSTINFO");
        list.add("HostDetails");
        list.add("AM_RESOURCECONFIG");
        list.add("AM_APACHE_CONFIG");
        list.add("AM_PROMETHEUS_DISCOVERED_MONITORS");
        list.add(MyFieldUtil.FieldMETA.TEXT.getTableName());
        if (isGroupRuleConfigured) {
            // AM_ManagedObject is excluded from the direct copy only while monitor group rules are
            // configured.
            list.add("AM_ManagedObject");
        }
        return list;
    }

    public static boolean isMonitorGroupRulesConfigured() {
        //check whether monitor group rules are configured.
        boolean isConfigured = false;
        ResultSet rs = null;
        try {
            // Any query failure is printed and reported as false, the same as having no rules.
            rs = AMConnectionPool.executeQueryStmt("select count(*) from " + adminDbName
                    + "..AM_MG_RULEMANAGER");
            if (rs.next()) {
                if (rs.getInt(1) > 0) {
                    isConfigured = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            rs = null;
        }
        return isConfigured;
    }

    /**
     *
     * @param key
     * @return the value from the admin database's global config, or an empty string
     */
    public static String getAAMGlobalConfigValue(String key) {
        PreparedStatement psSel = null;
        ResultSet rs = null;
        // The method returns an empty string when no row matches or the query fails, and returns
        // null if the stored VALUE is NULL.
        String retVal = "";
        try {
            psSel = AMConnectionPool.getPreparedStatement("SELECT VALUE FROM " + adminDbName + "..AM_GLOBALCONFIG WHERE NAME=?");
            psSel.setString(1, key);
            rs = AMConnectionPool.executeQuery(psSel);
            if (rs.next()) {
                retVal = rs.getString("VALUE");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(psSel);
            rs = null;
            psSel = null;
        }
        return retVal;
    }

    /**
     *
     * @param key
     * @param value
     */
    public static void insertOrUpdateAAMGlobalConfigValue(String key, String value) {

        PreparedStatement psAdd = null;
        try {
            String retVal = getAAMGlobalConfigValue(key);
            // A missing row, a blank VALUE or a failed lookup all read as absent, so an INSERT is
            // issued, even for a NAME that already exists.
            if (!"".equals(retVal.trim())) {
                //means row exists, do update
                psAdd = AMConnectionPool.getPreparedStatement("UPDATE " + adminDbName + "..AM_GLOBALCONFIG SET VALUE =? WHERE NAME=?");
            } else {
                //means row does not exists, do insert
                psAdd = AMConnectionPool.getPreparedStatement("INSERT INTO " + adminDbName + "..AM_GLOBALCONFIG (VALUE,NAME) VALUES (?,?)");
            }
            // Parameter order is VALUE then NAME, which matches both the UPDATE and the INSERT
            // above.
            psAdd.setString(1, value);
            psAdd.setString(2, key);
            // A null VALUE read back makes the trim above throw. The exception is printed, and
            // nothing is written.
            psAdd.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(psAdd);
            psAdd = null;
        }
    }

    public static void writeSimpleSQL(String sqlQuery, Writer writer, String tableName){
    	// When the direct MSSQL copy has already run the query, no insert text is written.
    	if(executeDirectMssqlToMssqlQuery(sqlQuery, tableName)) {
    		return;
        }
    	ResultSetMetaData rsmd = null;
        ResultSet rs = null;
        try{
            AMLog.logSyncDebug("Enterprise :SIMPLE SQL ======>>>> " + sqlQuery);
            final long startTime = System.currentTimeMillis();
        	rs = AMConnectionPool.executeQueryStmt(sqlQuery);
            long totalTimeTaken = System.currentTimeMillis() - startTime;
            // The critical threshold is tested first, so a slow query logs one line, never both.
            if (totalTimeTaken > Constants.indQueryExecutionCriticalTime) {
                AMLog.logSyncDebug("Critical : Query execution time : " + TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken) + " secs : Query : " + sqlQuery);
            } else if (totalTimeTaken > Constants.indQueryExecutionWarningTime) {
                AMLog.logSyncDebug("Warning : Query execution time : " + TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken) + " secs : Query : " + sqlQuery);
            }
        	rsmd = rs.getMetaData();
        	
            final int columnCount = rsmd.getColumnCount();
            // Column types are read once from the metadata and reused for every row.
            final int colType[] = new int[columnCount];
            for(int i = 1; i <= columnCount; i ++){
        		colType[i-1] = rsmd.getColumnType(i);
            }
            while(rs.next()){
            	StringBuilder insertQuery = new StringBuilder("insert into ").append(tableName).append(" values(");
                for(int i = 1; i<=columnCount; i++){
                	String temp = rs.getString(i);
                	//character, text and other types keep their text; the rest default to -1
                	if(colType[i-1] == java.sql.Types.LONGVARCHAR || colType[i-1] == java.sql.Types.VARCHAR || colType[i-1] == java.sql.Types.CHAR || colType[i-1] == java.sql.Types.CLOB || colType[i-1] == java.sql.Types.OTHER){
                		// Backslashes are doubled for every admin database type except mssql.
                		// admindbtype must be set here, or the NullPointerException is caught
                		// below and stops the dump.
                		if(temp!=null && temp.indexOf("\\")!=-1 && !admindbtype.equals("mssql")){
                			temp = FormatUtil.findReplace(temp,"\\","\\\\");
                		}
                		temp= (temp==null)?"":temp;
                	}
                	else{
                		// A NULL or blank value in any other column type is written as -1.
                		temp = (temp==null || temp.trim().equals("" ))?"-1":temp;
                	}
                	if(temp.indexOf("'")!=-1){
                		// Single quotes are doubled before quoting, so O'Brien is written as
                		// 'O''Brien'. Every value, numeric ones included, is wrapped in quotes.
                		temp = FormatUtil.findReplace(temp,"'","''");
                	}
                	insertQuery.append("'").append(temp).append("'");
                    if(i < columnCount) {
                        insertQuery.append(",");
                    }
                }
                insertQuery.append(");").toString();
                writer.write(insertQuery.toString());
                writer.write("\n");
            }
        }
        catch(Exception ex){
            // Errors are only printed. Statements already written for earlier rows stay in the
            // writer.
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
            rs = null;
        }
    }

    public static void writeSQL(String sqlQuery, Writer writer) throws SQLException, IOException{
    	// The table name defaults to an empty string.
    	writeSQL(sqlQuery, writer, "");
    }
    public static void writeSQL(String sqlQuery, Writer writer, String tableName) throws SQLException, IOException{
    	// The options default to false for useReplace, checkForNullCharacters and
    	// includeColumnNamesInInsert, and 0 for replaceString.
    	writeSQL(sqlQuery, writer, false, false, false, 0, tableName);
    }
    public static void writeSQL(String sqlQuery, Writer writer, boolean useReplace, boolean checkForNullCharacters) throws SQLException, IOException{
       writeSQL(sqlQuery, writer, useReplace, checkForNullCharacters, false);
   }
    public static void writeSQL(String sqlQuery, Writer writer, boolean useReplace, boolean checkForNullCharacters, boolean includeColumnNamesInInsert) throws SQLException, IOException{
      writeSQL(sqlQuery, writer, useReplace, checkForNullCharacters, includeColumnNamesInInsert, 0);
    }
    public static void writeSQL(String sqlQuery, Writer writer, boolean useReplace, boolean checkForNullCharacters, boolean includeColumnNamesInInsert, int replaceString) throws SQLException, IOException{
      writeSQL(sqlQuery, writer, useReplace, checkForNullCharacters, includeColumnNamesInInsert , 0, "");
    }

	private static String escapeQuotes(String value)
	{
		return value == null ? null : FormatUtil.findReplace(value, "'", "''");
	}

	private static String escapeLiteral(String value)
	{
		if(value != null && value.indexOf("\\") != -1 && !admindbtype.equalsIgnoreCase("mssql")){
			value = FormatUtil.findReplace(value,"\\","\\\\");
		}
		return escapeQuotes(value);
	}

	/**
	 * Runs the given query and writes its rows to the writer as SQL insert or replace statements,
	 * preceded by delete statements where the admin database does not support replace.
	 */
	public static void writeSQL (String sqlQuery, Writer writer, boolean checkForReplace, boolean checkForNullCharacters,boolean checkForAddingColumn , int replaceString,String tableName_new) throws SQLException, IOException
	{
	
		String selectQuery =sqlQuery;
		if (executeDirectMssqlToMssqlQuery(selectQuery, tableName_new)) {
			return;
		}
		ResultSetMetaData rsmd = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isArgsTable = false;
		boolean columnInsertValueFromArgs = checkForAddingColumn;
		if(tableName_new != null && tableName_new.startsWith("AM_ARGS_")) {
		    isArgsTable = true;
		    checkForAddingColumn = true;
		}
		List cols = new ArrayList();
		try
		{
			try
			{
				AMLog.logSyncInfo("Enterprise : SQL ======>>>> "+ FormatUtil.hideSensitiveData(selectQuery));
				long startTime = System.currentTimeMillis();
				if("AM_ManagedResourceType".equals(tableName_new) && (com.adventnet.appmanager.util.Constants.custom_types != null && !com.adventnet.appmanager.util.Constants.custom_types.equals(""))) {
				    ps = AMConnectionPool.getPreparedStatement(selectQuery);
				    int i = 1;
				    for(String custom_type : com.adventnet.appmanager.util.Constants.custom_types.split(",")) {
				        if(custom_type.trim().length() > 2) {
				            ps.setString(i++, custom_type.trim().substring(1, custom_type.trim().length()-1));
				        }else {
				            ps.setString(i++, custom_type);
				        }
				    }
				    rs = AMConnectionPool.executeQuery(ps);
				}else {
				    rs = AMConnectionPool.executeQueryStmt(selectQuery);
				}
				 
				long totalTimeTaken = System.currentTimeMillis() - startTime;
				if(totalTimeTaken > Constants.indQueryExecutionCriticalTime) {
				    AMLog.logSyncDebug("Critical : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+selectQuery);
				}else if(totalTimeTaken > Constants.indQueryExecutionWarningTime) {
				    AMLog.logSyncDebug("Warning : Query execution time : "+TimeUnit.MILLISECONDS.toSeconds(totalTimeTaken)+" secs : Query : "+selectQuery);
				}
				rsmd = rs.getMetaData();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			boolean removeResTypeIdColumn = false;
			boolean checkIntegratedProduct=false;
			if(admindbtype.equalsIgnoreCase("mysql") && tableName_new.equals("AM_ManagedResourceType"))
				removeResTypeIdColumn = true;
			if(tableName_new.equals("AM_INTEGRATEDPRODUCTS"))
                            checkIntegratedProduct=true;

			String colNames = "(";
			try{
			    if(isArgsTable) {
				int typeId = Integer.parseInt(tableName_new.split("_")[2]);
				colNames += DBQueryUtil.escapeDBColumnByAdminDBType("resourceid", adminServerDbType)+ ",";
				cols.add("resourceid");
				for (String attr : ConfMonitorConfiguration.getInstance().getArgumentNames(typeId)) {
				    cols.add(attr);
				    colNames += DBQueryUtil.escapeDBColumnByAdminDBType(attr, adminServerDbType) + ",";
				}
			    }else {
				cols.clear();
			    }
			}catch(Exception e) {
			    e.printStackTrace();
			    AMLog.debug("Class : writeSQL : Exception while reading arguments ConfMonitorConfiguration : "+e.getMessage() + " Query : " + selectQuery + " tableName : "+tableName_new);
			    colNames = "(";
			    isArgsTable = false;
			    checkForAddingColumn = columnInsertValueFromArgs;
			    cols.clear();
			}
			int size = rsmd.getColumnCount();
			int colType[] = new int [size];
			for(int i=1;i<=size;i++)
			{
				if(removeResTypeIdColumn && i==1) {
					continue;
				}
				if(!isArgsTable) {
				    String colName = rsmd.getColumnName(i);
				    cols.add(colName);
				    colNames += colName+",";
				}
				colType[i-1] = rsmd.getColumnType(i);
			}
			if(!colNames.equals("(")){
				colNames = colNames.substring(0,colNames.length()-1)+")";
			}
			String prefixForQuery = "insert";
			String condition = "";
			String colsForInsert = "";
			if(checkForAddingColumn)
			{
				colsForInsert = " "+colNames;
			}

			while(rs.next())
			{
				if("AM_MAS_SERVER_EXT".equals(tableName_new) && "".equals(rs.getString(1).trim())) {
				    AMLog.logSyncDebug("CommDBUtil : Warning : Managed Server systemadmin_enterprise user API Key not synced with Admin as it is empty. We will try again in next normal sync");
				    continue;
				}
				if (!(admindbtype.equalsIgnoreCase("mssql")) && !(admindbtype.equalsIgnoreCase("pgsql"))) {
					if(checkForReplace)
				        {
						if(!tableName_new.equals("AM_PROBE_MODULES")){
					    	      prefixForQuery = "replace"; 	// replace is not supported by mssql and pgsql
						}
					    	else
					    	{

							 writer.write("delete from "+tableName_new+" where ");
		                                         condition = "MAS_ID='"+escapeLiteral(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeLiteral(rs.getString("PROBE_MODULE"))+"'";
	                                         	 writer.write(condition);
				                         writer.write(";\n");
						}

				     	 }
						writer.write(prefixForQuery+" into "+tableName_new+colsForInsert+" values (");
				}else
				{
					// mssql and pgsql: delete the matching row before inserting it again
					if(checkForReplace)
					{
						writer.write("delete from "+tableName_new+" where ");

						if(tableName_new.equals("Event"))
							condition = "ID="+rs.getString(1)+" and OWNERNAME='"+escapeLiteral(rs.getString(14))+"'";
						else if(tableName_new.equals("Alert"))
							condition = "ENTITY='"+escapeLiteral(rs.getString(6))+"' and OWNERNAME='"+escapeLiteral(rs.getString(15))+"'";
						else if(tableName_new.equals("AM_AssociatedExtDevices"))
							condition = "RESID='"+escapeLiteral(rs.getString(1))+"' and MASID='"+escapeLiteral(rs.getString(4))+"'";
						else if(tableName_new.equals("ExternalDeviceDetails"))
							condition = "PRODUCTID='"+escapeLiteral(rs.getString(1))+"' and NAME='"+escapeLiteral(rs.getString(2))+"'";
						else if(tableName_new.equals("ExternalDeviceInterfaceDetails"))
							condition =     "PRODUCTID='"+escapeLiteral(rs.getString(1))+"' and NAME='"+escapeLiteral(rs.getString(2))+"' and IFINDEX='"+escapeLiteral(rs.getString(4))+"'";	
						else if(tableName_new.equals("AM_RCAMAPPER"))                                                                                              
						{
                                                    String parentResID = rs.getString(1);   
                                                    if(replaceString ==8){
                                                      parentResID="8";
                                                    }else if(replaceString == 7){
                                                      parentResID = "7";
                                                    }else if(replaceString == 9){
                                                      parentResID = "9";
                                                    }
						    condition = "PARENTRESOURCEID="+parentResID+" and PARENT_RESOURCEATTRIBUTEMAPPERID="+
								rs.getString(2)+" and CHILDRESOURCEID="+ rs.getString(3)+   
								" and CHILD_RESOURCEATTRIBUTEMAPPERID="+ rs.getString(4);       
						}     
						else if(tableName_new.equals("AM_PARENTCHILDMAPPER")) 
						{
							condition = "PARENTID="+ rs.getString(1)+ " and CHILDID="+rs.getString(2);
						}
						else if(tableName_new.equals("AM_ManagedResourceType"))
						    condition = "RESOURCETYPEID="+rs.getString(1);
						else if(tableName_new.equals("AM_Script_Resource_Attributes_Mapper"))                
							condition = "RESOURCEID="+rs.getString(1)+" and ATTRIBUTEID="+rs.getString(2);
						else if(tableName_new.equals("AM_ATTRIBUTES_EXT"))                
							condition = "ATTRIBUTEID="+rs.getString(1);
						else if(tableName_new.equals("Node")) 
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(3))+"'";
						else if(tableName_new.equals("ManagedObject"))
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(16))+"'";
						else if(tableName_new.equals("IpAddress") || tableName_new.equals("Network"))
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(4))+"'";
						else if(tableName_new.equals("InetService") || tableName_new.equals("CollectData"))        
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(2))+"'";
						else if(tableName_new.equals("SnmpNode"))
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(6))+"'";
						else if(tableName_new.equals("SnmpInterface") || tableName_new.equals("TopoObject"))
							condition = "NAME='"+escapeLiteral(rs.getString(1))+"' and OWNERNAME='"+escapeLiteral(rs.getString(9))+"'";
						else if(tableName_new.equals("AM_INTEGRATEDPRODUCTS"))
							condition =  "ID="+rs.getString(1)+" and PRODUCT_NAME='"+escapeLiteral(rs.getString(2))+"' and MASID="+rs.getString("MASID");
                                                else if(tableName_new.equals("AM_PROMETHEUS_DETAILS"))
					        condition =  "ID="+rs.getString("ID")+" and MASID="+rs.getString("MASID");
 					        else if(tableName_new.equals("AM_PROMETHEUS_SELECTED_MONITORTYPES"))
					        condition =  "PROM_ID="+rs.getString("PROM_ID")+" AND MASID="+rs.getString("MASID")+" AND TYPENAME='"+escapeLiteral(rs.getString("TYPENAME"))+"'";
						else if(tableName_new.equals("AM_ATTRIBUTESDEPENDENCY"))
					        condition =  "PARENTID="+rs.getString(1)+" and CHILDID="+rs.getString(2);
                                                else if(tableName_new.equalsIgnoreCase("DIAGNOSTICSEVENT") || tableName_new.equalsIgnoreCase("DIAGNOSTICSALERT") || tableName_new.equalsIgnoreCase("DIAGNOSTICSANNOTATION"))
                                                    condition =  " ID="+rs.getString("ID");
                                        	else if(tableName_new.equals("AM_PROBE_MODULES")){
	                                                condition =  "MAS_ID='"+escapeLiteral(rs.getString("MAS_ID"))+"' and PROBE_MODULE='"+escapeLiteral(rs.getString("PROBE_MODULE"))+"'";
						}

						writer.write(condition);
						writer.write(";\n");
					}

					if(tableName_new.equals("AM_ManagedResourceType"))
		                          writer.write(prefixForQuery+" into "+tableName_new+colsForInsert+" values (");
					else
				            writer.write(prefixForQuery+" into "+tableName_new+colsForInsert+" values (");
				}
			if(tableName_new.equals("AM_MAS_SERVER_EXT")) {
			    writer.write(EnterpriseUtil.getManagedServerIndex()+",");
			}	


				size = isArgsTable ? colType.length : cols.size();
				if(removeResTypeIdColumn) {
					size++;
				}
				for(int i=1;i<=size;i++)
				{
					if(removeResTypeIdColumn && i==1) {
						continue;
					}
					if(colType[i-1]!=java.sql.Types.NVARCHAR && colType[i-1]!=java.sql.Types.CHAR && colType[i-1]!=java.sql.Types.VARCHAR && colType[i-1]!=java.sql.Types.LONGVARCHAR && colType[i-1]!=java.sql.Types.CLOB && colType[i-1]!=java.sql.Types.OTHER)
					{
					   if(!("AM_EMAIL_ACTION_EXECUTION".equalsIgnoreCase(tableName_new) || "AM_RESTAPI_ACTION_EXECUTION".equalsIgnoreCase(tableName_new) || "AM_EMAIL_AUDIT".equalsIgnoreCase(tableName_new))
							|| !(cols.get(i-1).equals("STATUS") || cols.get(i-1).equals("HASATTACHMENT") || cols.get(i-1).equals("ISMANUALEXECUTION")))
					   {
					   if(rs.getString(i) == null)
					   {
						if(tableName_new.equals("AM_HOLISTICAPPLICATION")){
                                                    writer.write(rs.getString(i-1));
						}else if("AM_RESOURCECONFIG".equalsIgnoreCase(tableName_new)){
                                                    writer.write("''");
						}else if("AM_MSSQL_LOGSHIPPING".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("LOGTIME") || cols.get(i-1).equals("ERRORLOGTIME"))){
                                                    writer.write("null");
                                                }else if("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("COPIEDTIME") || cols.get(i-1).equals("RESTOREDTIME") || cols.get(i-1).equals("COPY_ERRORLOGTIME") || cols.get(i-1).equals("RESTORE_ERRORLOGTIME"))){
                                                    writer.write("null");
                                                }else if("AM_MSSQL_FAILEDLOGIN".equalsIgnoreCase(tableName_new) && cols.get(i-1).equals("LAST_ATTEMPTED_TIME")){
                                                    writer.write("null");
                                                }else if("AM_MSSQL_DEADLOCK".equalsIgnoreCase(tableName_new) && cols.get(i-1).equals("DEADLOCK_TIME")){
                                                    writer.write("null");
                                                }else if("AM_MSSQL_DEADLOCK".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("VICTIM_QUERY") || cols.get(i-1).equals("OTHER_PROCESS_QUERY"))){
                                                    writer.write("null"); 
                                                }else{
                                                	writer.write("-1");
						}
					   }
					   else if(tableName_new.equals("AM_RCAMAPPER") &&  i==1)
					   {
							if(replaceString ==8){
								writer.write(replaceString+"");
							}else if(replaceString == 7){
								writer.write(replaceString+"");
							}else if(replaceString == 9){
								writer.write(replaceString+"");
							}else{
								writer.write(rs.getString(i));
							}	
					   }else if("AM_MSSQL_LOGSHIPPING".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("LOGTIME") || cols.get(i-1).equals("ERRORLOGTIME"))){
                                                    Timestamp time = rs.getTimestamp(i);
                                                    if(time != null){
                                                    	writer.write("'"+time.toString()+"'");
                                                    }else{
                                                    	writer.write("null");
						    }
                                           }else if("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("COPIEDTIME") || cols.get(i-1).equals("RESTOREDTIME") || cols.get(i-1).equals("COPY_ERRORLOGTIME") || cols.get(i-1).equals("RESTORE_ERRORLOGTIME"))){
                                                    Timestamp time = rs.getTimestamp(i);
                                                    if(time != null){
                                                    	writer.write("'"+time.toString()+"'");
                                                    }else{
                                                    	writer.write("null");
						    }
                                           }else if("AM_MSSQL_FAILEDLOGIN".equalsIgnoreCase(tableName_new) && cols.get(i-1).equals("LAST_ATTEMPTED_TIME")){
                                                    Timestamp time = rs.getTimestamp(i);
                                                    if(time != null){
                                                    	writer.write("'"+time.toString()+"'");
                                                    }else{
                                                    	writer.write("null");
						    }
                                           }else if("AM_MSSQL_DEADLOCK".equalsIgnoreCase(tableName_new) && cols.get(i-1).equals("DEADLOCK_TIME")){
                                                    Timestamp time = rs.getTimestamp(i);
                                                    if(time != null){
                                                    	writer.write("'"+time.toString()+"'");
                                                    }else{
                                                    	writer.write("null");
						    }
                                           }else if((!tableName_new.toUpperCase().startsWith("AM_ARGS_") && !tableName_new.toUpperCase().startsWith("AM_HOSTINFO")) && !"AM_RESOURCECONFIG".equalsIgnoreCase(tableName_new) && !"HostDetails".equalsIgnoreCase(tableName_new)  && !"AM_APACHE_CONFIG".equalsIgnoreCase(tableName_new) || (colType[i-1] != java.sql.Types.BINARY && colType[i-1] != java.sql.Types.LONGVARBINARY)){  
                                                    if(colType[i-1] == java.sql.Types.BIT && "AM_APACHE_CONFIG".equalsIgnoreCase(tableName_new)){
                                                    	writer.write("'"+rs.getString(i)+"'");
                                                    }else if(colType[i-1] == java.sql.Types.VARBINARY && "HostDetails".equalsIgnoreCase(tableName_new)){
                                                    	writer.write("null");
                                                    }else if (cols.get(i - 1).equals("PASSWORD") && "AM_SCRIPTHOSTDETAILS".equalsIgnoreCase(tableName_new))
                                                    {
                                                        if("mssql".equalsIgnoreCase(adminServerDbType)){
                                                            writer.write("convert(varbinary,' ')");
                                                        }else{
                                                            writer.write("''");
                                                        }
                                                    }
                                                    else
						    {
						writer.write(rs.getString(i));
						    }
                                           }else{
                                                    writer.write("''");
                                           }
					   }
					   else if(rs.getString(i)!=null && !rs.getString(i).isEmpty()) {
							if(rs.getBoolean(i)) {
								writer.write("'"+ "true" + "'");
							}else {
							    writer.write("'"+ "false" + "'");
							}
					   }else {
							writer.write("null");
					   }
					}
					else
					{
					if((!checkIntegratedProduct || (!cols.get(i-1).equals("APIKEY") && !cols.get(i-1).equals("PASSWORD")))
							&& (!"AM_MAS_SERVER_EXT".equals(tableName_new) || !cols.get(i-1).equals("APIKEY"))
							&& (!MyFieldUtil.FieldMETA.TEXT.getTableName().equals(tableName_new) || !cols.get(i-1).equals(MyFieldUtil.FieldMETA.TEXT.getValueAliasName()))){
						writer.write("'");
					}
					if(checkForNullCharacters==false)
					{
                                               	String tmp = rs.getString(i);
						boolean quotesEscaped = false;
						if(tmp != null && tmp.indexOf("\\") != -1 && !admindbtype.equalsIgnoreCase("mssql")){
						    tmp = FormatUtil.findReplace(tmp,"\\","\\\\");
						}
						if(tableName_new.equalsIgnoreCase("ExternalDeviceDetails"))
						{ 
							if(tmp == null) {
								tmp = " ";
							}
							tmp = tmp.replaceAll("\\n","");
							quotesEscaped = true;
							if(tmp.indexOf("'") != -1)
							{
								tmp = FormatUtil.findReplace(tmp,"'","''");
							}	
						}

						try {
						    if(tableName_new.equals("AM_INTEGRATEDPRODUCTS") && cols.get(i-1).equals("APIKEY") && tmp!=null){
							    tmp = DBQueryUtil.encode(tmp, "ADMIN_SYNC_DELIMITER", adminServerDbType, false);
							    quotesEscaped = true;
							}
						    
						}catch(Exception e) {
						    e.printStackTrace();
						}
						
						try {
						    if(MyFieldUtil.FieldMETA.TEXT.getTableName().equals(tableName_new) && cols.get(i-1).equals(MyFieldUtil.FieldMETA.TEXT.getValueAliasName()) && tmp!=null) {
							String dataType = "TEXT";
							if(admindbtype.equalsIgnoreCase("mssql")){
							    dataType = "NVARCHAR";
							} 
							tmp = FormatUtil.findReplace(tmp,"'","''");
							String data = tmp;
							tmp = DBQueryUtil.encode(tmp, "ADMIN_SYNC_DELIMITER", adminServerDbType, false, dataType);
							quotesEscaped = true;
							   if(admindbtype.equalsIgnoreCase("mssql")){
								tmp = tmp.replace("'"+data+"'", "N'"+data+"'");
							    }
						    }else if(MyFieldUtil.FieldMETA.TEXT.getTableName().equals(tableName_new) && "TEXTVALUE".equals(cols.get(i-1)) && tmp!=null) {
							quotesEscaped = true;
							tmp = FormatUtil.findReplace(tmp,"'","''");							
						    }
						}catch(Exception e) {
						    e.printStackTrace();
						}
						
						if("AM_MAS_SERVER_EXT".equals(tableName_new) && cols.get(i-1).equals("APIKEY")){
						    tmp = DBQueryUtil.encode(tmp, "ADMIN_SYNC_DELIMITER", adminServerDbType, false);
						    quotesEscaped = true;
						}

						
						if(tableName_new.equals("AM_ACTION_EXECUTION_AUDIT") ||
									 	 tableName_new.equals("AM_EMAIL_ACTION_EXECUTION") ||
									 	 tableName_new.equals("AM_RESTAPI_ACTION_EXECUTION") ||
									 	 tableName_new.equals("AM_EMAIL_AUDIT")) {
					    
							if(tmp != null) {
								tmp = tmp.replaceAll("'","''");							
							}
						}
						if(tableName_new.equals("AM_ACTION_EXECUTION_AUDIT") || tableName_new.equals("AM_EMAIL_ACTION_EXECUTION") || tableName_new.equals("AM_RESTAPI_ACTION_EXECUTION") || tableName_new.equals("AM_EMAIL_AUDIT")) {
							quotesEscaped = true;
						}
						if((("AM_MSSQL_LOGSHIPPING_SECONDARYSERVER".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("COPY_ERRORMESSAGE") || cols.get(i-1).equals("RESTORE_ERRORMESSAGE"))) || ("AM_MSSQL_LOGSHIPPING".equalsIgnoreCase(tableName_new) && cols.get(i-1).equals("ERRORMESSAGE"))) && tmp != null){
							quotesEscaped = true;
    				tmp = tmp.replaceAll("'","''");                                                     
                	}
						if("AM_MSSQL_DEADLOCK".equalsIgnoreCase(tableName_new) && (cols.get(i-1).equals("VICTIM_QUERY") || cols.get(i-1).equals("OTHER_PROCESS_QUERY")) && tmp != null){
				    	    tmp = tmp.replace("\r\n", " ").replace("\r", " ").replace("\n", " ");
				    	    tmp = tmp.replaceAll(" +", " ");
				    	    tmp = tmp.trim();
				    	    quotesEscaped = true;
						    if (tmp.indexOf("'") != -1){
						        tmp = FormatUtil.findReplace(tmp,"'","''");
				    	    }
                		}           
						if(tableName_new.equals("Alert") && i==9 || tableName_new.equals("Event") && i==2
								|| tableName_new.equals("AM_ManagedObject") && i==5 
								|| tableName_new.equals("AM_ManagedObject") && i==2 || tableName_new.equals("AM_ManagedObject") && i==4
								|| tableName_new.equals("AM_AssociatedExtDevices") && i==3 || tableName_new.equals("AM_HEALTH_ALERTDATA") && i==6 || tableName_new.equalsIgnoreCase("ANNOTATION") && i==5)
						{
							if(tmp == null) {
								tmp = " ";
							}
	
							   if(tableName_new.equals("AM_ManagedObject"))
		                                           {
                                                                      tmp=FormatUtil.findReplace(tmp, "'", "''");
		                                           }
                                                           else{
							
							if(tmp.indexOf("'") != -1)
							{
								tmp = FormatUtil.findReplace(tmp,"'"," ");
							}
							
							}
							
							
							if (tmp.indexOf("\n") != -1 || tmp.indexOf("\r") != -1) {
							    tmp = tmp.replaceAll("[\\r\\n]+", " ");
							}
		
							writer.write(tmp);
						}
						else if(tableName_new.equals("AM_ATTRIBUTES"))
						{	
							if(tmp == null) {
								tmp = "";
								writer.write(tmp);
							}else {
								writer.write(escapeQuotes(tmp));
							}
						}
						else if (tableName_new.equals("SnmpNode") && i==3)
						{

							if(tmp == null) {
								tmp = " ";
							}
							String tmpString = "";	
							StringTokenizer token=new StringTokenizer(tmp,"\n");
							while(token.hasMoreTokens())
							{
								String tempToketString=token.nextToken();
								tempToketString=tempToketString.trim();
								tmpString+=" "+tempToketString;
							}
							writer.write(escapeQuotes(tmpString));
						}
						else if(checkIntegratedProduct && cols.get(i-1).equals("PASSWORD"))
						{
							if(tmp == null) {
								tmp = " ";
							}
							tmp= tmp.trim();
							writer.write(tmp);
						}
						else if(tableName_new.equals("CollectData"))
						{
							if(i==10)
							{
								tmp = "false";
								writer.write(tmp);
							}
							else
								writer.write(escapeQuotes(tmp));
						}
						else if(("AM_APACHE_CONFIG".equalsIgnoreCase(tableName_new) && i==4) || ("AM_RESOURCECONFIG".equalsIgnoreCase(tableName_new) && i==3)){ 
                                                    writer.write("");
						}
                        else if ( ( "AM_EMAIL_ACTION_EXECUTION".equalsIgnoreCase(tableName_new) && ( cols.get(i - 1).equals("MESSAGE") || cols.get(i - 1).equals("STATUSMESSAGE") ) )
                                || ("AM_RESTAPI_ACTION_EXECUTION".equalsIgnoreCase(tableName_new) && ( cols.get(i - 1).equals("RESPONSEBODY") || cols.get(i - 1).equals("MESSAGE")  )) )
						{
							tmp = tmp == null ? "" : tmp.replaceAll("[\\r\\n]+", " ");
							writer.write(tmp);
						}
						else
						{
						   if(tmp == null) {
							tmp = "";
							writer.write(tmp);
						   }else {
							if(tableName_new.toUpperCase().startsWith("AM_ARGS_") && DBQueryUtil.getDBType().equals("mssql") && colType[i-1] == java.sql.Types.CLOB && NewMonitorUtil.isPasswordColumn(tableName_new, (String) cols.get(i-1))) {
							    tmp = "";
							}
							if(!quotesEscaped) {
							    tmp = escapeQuotes(tmp);
							}
							    writer.write(tmp);
						   }
						}
					}
					else
					{
						String tmp = rs.getString(i);
						if(tableName_new.equals("SnmpInterface") && i==7)
						{
							if(tmp.indexOf("'") != -1)
							{
								tmp = FormatUtil.findReplace(tmp,"'"," ");
							}
							if(tmp.indexOf("\n") != -1)
							{
								String tmpString = "";
								StringTokenizer token=new StringTokenizer(tmp,"\n");
								while(token.hasMoreTokens())
								{
									String tempToketString=token.nextToken();
									tempToketString=tempToketString.trim();
									tmpString+=" "+tempToketString;
								}
								tmp = tmpString;
							}
						}
						tmp = escapeLiteral(tmp);
						// drop characters that are ignorable in identifiers, such as null characters
						StringBuffer sb = new StringBuffer();
						for(int k=0;k<tmp.length();k++)
						{
							if(!Character.isIdentifierIgnorable(tmp.charAt(k)))
							{
								sb.append(tmp.charAt(k));
							}
						}
						writer.write(sb.toString());
					}
					if(!checkIntegratedProduct || (!cols.get(i-1).equals("APIKEY") && !cols.get(i-1).equals("PASSWORD"))){
								if(!"AM_MAS_SERVER_EXT".equals(tableName_new) || !cols.get(i-1).equals("APIKEY")){
									if(!"AM_MYFIELDS_TEXTDATA".equals(tableName_new) || !cols.get(i-1).equals("VALUE")){
										writer.write("'");
							    	}
								}
					}
					}
					if(i<size)
					{
						writer.write(",");
					}
				}
				writer.write(");\n");				
			}	
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return;
		}finally{
		    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

    /**
     * This upserts both counters in AM_GLOBALCONFIG, checking existence for both rows before any
     * write. Any failure is only printed, and if the first write fails, the second is not
     * attempted.
     */
    public static void insertAnomalyRBMCount(int acount, int rcount)
    {
        ResultSet rs = null;
        ResultSet rs1 = null; 

        try{

        rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where Name='ANOMALYCOUNT'");
        rs1 = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where Name='RBMCOUNT'");

        String updateQuery = null;
        String updateQuery1 = null;


        if (rs.next()) {
        updateQuery = "update AM_GLOBALCONFIG set value="+acount+" where NAME='ANOMALYCOUNT'";

        } else {
            // This positional INSERT assumes AM_GLOBALCONFIG has exactly the columns (name, value)
            // in that order.
            updateQuery = "INSERT INTO AM_GLOBALCONFIG values('ANOMALYCOUNT'," + acount + ")";
        }

        AMConnectionPool.executeUpdateStmt(updateQuery);
        
        if (rs1.next()) {
        updateQuery1 = "update AM_GLOBALCONFIG set value="+rcount+" where NAME='RBMCOUNT'";
        } else {
            updateQuery1 = "INSERT INTO AM_GLOBALCONFIG values('RBMCOUNT'," + rcount + ")";
        }

        AMConnectionPool.executeUpdateStmt(updateQuery1);




        }catch(Exception ex)
        {
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closeResultSet(rs1);
        }
    }

    /**
     * Quick sync data for  managed server.
     *
     * @param sw
     * @param algoInfo
     * @throws Exception
     */

    public static void fetchDataForQuickSynch(Writer sw, Map algoInfo) throws Exception
    {
        Map<String,Long> reSynchReportsTableDataMap = new HashMap<String,Long>();
        // parseBoolean yields false for a missing key, so an absent flag means "off".
        boolean tempSynchReportsNow=Boolean.parseBoolean((String)algoInfo.get("SynchReportsTableNow"));
            boolean doNormalSync = Boolean.parseBoolean((String)algoInfo.get("doNormalSync"));
            boolean  newlyAdded = Boolean.parseBoolean((String)algoInfo.get("newlyAdded"));
       boolean fetchNow=Boolean.parseBoolean((String)algoInfo.get("fetchNow"));
       String alottedRangeForThisMAS = (String) algoInfo.get("alottedRangeForMas");
       String alertsOnly = (String) algoInfo.get("alertsOnly");

        boolean isReportSyncEnabled =  Boolean.parseBoolean((String) algoInfo.get("isReportSyncEnabled"));
        AMLog.logSyncDebug("quick sync : isReportSyncEnabled "+isReportSyncEnabled);
        if(isReportSyncEnabled) {
            String reSynchTableNames = (String) algoInfo.get("resynch-tables");
            if (reSynchTableNames != null && !reSynchTableNames.toString().trim().equals("")) {
                StringTokenizer st = new StringTokenizer(reSynchTableNames, ", ");
                while (st.hasMoreElements()) {
                    String tname = (String) st.nextElement();
                    // Every name listed in "resynch-tables" must also be a key in algoInfo with a
                    // numeric value. Otherwise parseLong throws and the whole quick sync stops,
                    // because this method rethrows. "A, B" gives the tokens A and B, since both
                    // comma and space are delimiters.
                    reSynchReportsTableDataMap.put(tname, Long.parseLong((String) algoInfo.get(tname)));
                }
            }
        }
        // The API key check runs before any table data is written.
        if ( fetchNow ) {
              doManagedServerAPIKeyCheck(sw, algoInfo);
       }
        // Report tables are not resynched while a data archive is in progress.
        if(!EnterpriseUtil.getDataArchiveInProgress() && reSynchReportsTableDataMap.size() > 0 && isReportSyncEnabled) {
            reSynchReportsTableData(sw, reSynchReportsTableDataMap);
        }
       // The base MO/HA tables are skipped for a newly added server unless doNormalSync forces a
       // normal sync.
       if ((!newlyAdded || doNormalSync) ) {
			if (DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched")) {
				synchAMARGS(sw);
			}
            synchAMMO(sw,(String)algoInfo.get("AMMO_RESID"));
            // This flag is set only after synchAMMO returns without throwing, and nothing in this
            // class resets it.
            isMODataSynched=true;
            synchAMHA(sw,(String)algoInfo.get("AMMO_RESID"));
            synchAMHA_EXT(sw,(String)algoInfo.get("AMMO_RESID"));
            synchExtProdIntegTables(sw, (String) algoInfo.get("ExtDeviceRID"), (String) algoInfo.get("ExtInterfaceRID"));
          }
        AMLog.logSyncDebug("calling synch start for AM_Attributes*****************");
        syncAMAttributes(sw, (String) algoInfo.get("AM_AttrID"),tempSynchReportsNow,alottedRangeForThisMAS);
        AMLog.logSyncDebug("calling synch end for AM_Attributes*****************");
        synchMO(sw, (String) algoInfo.get("AMMO_RESID"));
        synchExtDeviceAssociatedMonitorsTable(sw, (String) algoInfo.get("AssociatedModTime"));
        String maxResTypeId = (String) algoInfo.get("AMMO_RESTYPEID");
        syncAMManagedResourceTypeTable(sw, maxResTypeId);
        synchDiscoveryDetails(sw,(String)algoInfo.get("DISCOVERYID"));
        synchDiscoveryScanDetails(sw,(String)algoInfo.get("SCANDISCOVERYID"));
        synchADMDiscoveryInfoTable(sw, (String)algoInfo.get("INFOID"));
        synchDiscoveryToCredentialMapping(sw,(String)algoInfo.get("DISCOVERYTOCREDID"));
        synchDiscoveredDevicesInfoDetails(sw,(String)algoInfo.get("DISCOVEREDDEVICESINFO_MODTIME"));
        synchDiscoveredServicesInfoDetails(sw,(String)algoInfo.get("SERVICE_RESID"));
        synchGMapCountry(sw, (String) algoInfo.get("LOCATION_ID"));
        synchGMapLocation(sw, (String) algoInfo.get("NEWLOCATION_ID"));
        AMLog.logSyncInfo("QuickSynch : calling synchAMMOParentChildMapper");
        synchRCA(sw, (String) algoInfo.get("AMMO_RESID"), tempSynchReportsNow, alottedRangeForThisMAS, newlyAdded);
        synchAMMOParentChildMapper(sw, (String) algoInfo.get("AMPARENTCHILD_RELID"), tempSynchReportsNow, alottedRangeForThisMAS, newlyAdded);
        syncRBMAgentData(sw, (String) algoInfo.get("AMRBMAGENTDATA_AGENTID"));
        syncRUMAgentData(sw, (String) algoInfo.get("AMRUMAGENTDATA_AGENTID"));
        syncRUMAgentMETRACKData(sw, (String) algoInfo.get("RUMAGENTMETRACKDATA_AGENTID"));
        syncEUMAgentMETRACKData(sw, (String) algoInfo.get("EUMAGENTMETRACKDATA_AGENTID"));
        synchMLAnomaly(sw, (String) algoInfo.get("AM_ML_ANOMALY_ID") );
        syncEUMAgentResourceData(sw, (String) algoInfo.get("AM_RESOURCE_AGENT_MAPPING_RELID"));
        syncEUMParentChildMappingData(sw, (String) algoInfo.get("AM_EUM_PARENTCHILD_MAPPING_RELID"));
        //Annotation Synh
        synchAnnotations(sw, (String) algoInfo.get("AnnotationModTime"));
        syncCAMData(sw,(String) algoInfo.get("Cam_AttrID"),(String) algoInfo.get("Cam_GroupID"),(String) algoInfo.get("Cam_ScreenID"));

        syncXenResourcePoolData(sw, (String) algoInfo.get("AM_RESOURCEPOOL_ARGS"));

        AMEventBuffer eventBuffer = AMEventBuffer.getInstance();
        AMLog.logSyncDebug("QuickSynch invoked in Managed Server: Event Push Status:"+eventBuffer.isEventSynchedInAdminServer()+"  \t  fetchNow: "+fetchNow);
        // Alerts and events are sent only when the event buffer reports they are not yet synched
        // in the admin server, or when fetchNow forces it.
        if(!eventBuffer.isEventSynchedInAdminServer() || fetchNow)
        {
              AMLog.logSyncDebug("QuickSynch: alertsOnly:"+alertsOnly+"  newlyAdded:"+newlyAdded+"   doNormalSync:"+doNormalSync+"   eventID:"+algoInfo.get("EventID"));
              // This is a case-sensitive string compare, unlike the parseBoolean flags, so only
              // exactly "true" selects the overwrite path.
              if(alertsOnly.equals("true")) {
                  AMLog.logSyncDebug(" EE : QuickSynch : Overwriting alerts and events");
                  // An empty baseline with the overwrite flag set sends all alerts and events, not
                  // just those after the admin's last id.
                  synchAlerts(sw,"",true,(String) algoInfo.get("EventID"));
                  synchEvents(sw,"",true,alottedRangeForThisMAS);
                  AMLog.logSyncDebug(" EE : QuickSynch : Alerts and Events are overwritten completely");
              }
              else{
                     // A newly added server sends events only when doNormalSync forces it, but
                     // alerts are sent in both cases.
                     if ( (!newlyAdded || doNormalSync) ) {
                        synchEvents(sw,(String) algoInfo.get("EventID"),tempSynchReportsNow,alottedRangeForThisMAS);
                      }
                        synchAlerts(sw,(String)algoInfo.get("AlertModTime"),tempSynchReportsNow,(String) algoInfo.get("EventID"));
              }
        }

        synchDiagnosticsAlert(sw,(String)algoInfo.get("DIAGNOSTICSALERT_TIME"));
        synchDiagnosticsEvent(sw,(String)algoInfo.get("DIAGNOSTICSEVENT_TIME"));
        synchDiagnosticsAnnotation(sw,(String)algoInfo.get("DIAGNOSTICSANNOTATION_TIME"));

        // data base level checker.
        boolean isEEAlertResyncherEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.resyncher.enabled");
        if(isEEAlertResyncherEnabled) {
            synchMissingMonitorAlert(sw);
        }
        boolean isEEAlertMisMatchCheckerDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mismatch.resyncher.disabled");
        if(!isEEAlertMisMatchCheckerDisabled) {
            synchMisMatchAlert(sw);
        }
       boolean isEE_MOResyncherAndStrayMORemoverDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.alert.mo.resyncher.disabled");
        if(!isEE_MOResyncherAndStrayMORemoverDisabled) {
            synchMissingMO(sw);
        }
        boolean isEE_UnManaged_Nodes_ResyncherDisabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.unmanagednodes.resyncher.disabled");
        if (!isEE_UnManaged_Nodes_ResyncherDisabled) {
            synchMissingUnManagedNodes(sw);
        }

        // The names of these flags are inverted: each variable holds the value of a ".disabled"
        // key, and the checker runs only when that value is false.
        boolean isEEParentChildMapperResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.pcm.resyncher.disabled");
        if(!isEEParentChildMapperResyncEnabled) {
            synchParentChildMapper(sw);
        }
        boolean isEEDowntimeDataResyncEnabled =  DBUtil.getGlobalConfigValueasBoolean("am.ee.downtimedata.resyncher.disabled");
        if(!isEEDowntimeDataResyncEnabled) {
            syncMODowntimeData(sw);
        }
        boolean isEEAttributeIdResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.resyncher.disabled");
        if(!isEEAttributeIdResyncEnabled) {
            syncMissingAttributeId(sw);
        }
        boolean isEEAttributeExtIdResyncEnabled = DBUtil.getGlobalConfigValueasBoolean("am.ee.amattribute.ext.resyncher.disabled");
        if(!isEEAttributeExtIdResyncEnabled) {
            syncMissingAttributeExtId(sw);
        }
        boolean isEECollectDataResyncEnabled = DBUtil.getGlobalConfigValueAsBooleanFromDB("am.ee.collectdata.resyncher.disabled");
        if(!isEECollectDataResyncEnabled) {
            syncMissingCollectData(sw);
        }
        // This must stay after all table sections so that the status row is the last thing written
        // for this pass.
        synchMasSynchUpdates(sw);

       //Update the Admin server name and ssl port for managed server, if change in admin server is detected
        String adminServerNameFromAdmin = (String) algoInfo.get("adminServerName");
        String adminSSLPortFromAdmin = (String) algoInfo.get("adminSSLPort");
        
        try {
        Properties props = EnterpriseUtil.getAMServerProperties();
        String adminServerNameFromProp = (String)props.get("am.adminserver.host");
        String adminSSLPortFromProb = (String)props.get("am.adminserver.port");
        
        // "N.A" means the admin sent no value. The properties are rewritten only when the value
        // differs, ignoring case.
        if(adminServerNameFromAdmin != null && !adminServerNameFromAdmin.equalsIgnoreCase("N.A") && !adminServerNameFromProp.equalsIgnoreCase(adminServerNameFromAdmin))
        {
            EnterpriseUtil.setAMServerProperties("am.adminserver.host", adminServerNameFromAdmin); //No I18N
            EnterpriseUtil.setAdminServerHost(adminServerNameFromAdmin);
        }
  
        if(adminSSLPortFromAdmin != null && !adminSSLPortFromAdmin.equalsIgnoreCase("N.A") && !adminSSLPortFromProb.equalsIgnoreCase(adminSSLPortFromAdmin))
        {
            EnterpriseUtil.setAMServerProperties("am.adminserver.port", adminSSLPortFromAdmin); //No I18N
            EnterpriseUtil.setAdminServerPort(adminSSLPortFromAdmin);
        }
        
        }
        catch(Exception e) 
        {
            e.printStackTrace();
            AMLog.logSyncDebug("Exception while updating admin server details in MAS (Quick Sync) || adminServerNameFromAdmin"+adminServerNameFromAdmin+"|| adminSSLPortFromAdmin : "+adminSSLPortFromAdmin+" || Error Message : "+e.getMessage());
        }

        synchWlsDisableStats(sw, (String) algoInfo.get("SYNCH_WLS_DISABLE_STATS"));
       
    }
    
    private static void syncMssqlBackupDetails(Writer writer, String resourceID) {
        try {
            // parseLong makes sure a numeric id is concatenated. Only rows above the admin's max
            // RESOURCEID are sent, and failures are logged and not propagated.
            String sql = "SELECT * FROM AM_MSSQL_BACKUP where RESOURCEID >" + Long.parseLong(resourceID);
            writeSimpleSQL(sql,writer,"AM_MSSQL_BACKUP");
            AMLog.logSyncDebug("syncMssqlBackupDetails : sql"+sql);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("CommDBUtil | syncMssqlBackupDetails | AM_MSSQL_BACKUP table sync failed | max resourceID from the admin server: "+resourceID + " Error :"+e.getMessage());
        }
    }


    /**
     *
     * @param sw
     * @param allocatedMinRange
     * @param fetchNow
     * @param monitorCheck
     */

    private static void synchMonitor(Writer sw, String allocatedMinRange, Boolean fetchNow,String monitorCheck, Map algoInfo){
        try{
            // The range is half-open: with minimum M, only RESOURCEIDs M through M +
            // Constants.RANGE - 1 are checked.
            int allocatedMin = Integer.parseInt(allocatedMinRange);
            int allocatedMaxRange = allocatedMin + Constants.RANGE;
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : fetchNow " + fetchNow + " monitorCheck " +monitorCheck);
            String resIDs = toNumericIdList((String) algoInfo.get("AMMO_ALL_RESID"));
            ArrayList<String> finalResIdList = new ArrayList<String>();
            String resourceIdQuery = "select RESOURCEID from AM_ManagedObject m,AM_ManagedResourceType t  " +
                    "where (m.RESOURCEID >= " + allocatedMin + "  AND m.RESOURCEID < " + allocatedMaxRange + ")" +
                    " and m.RESOURCEID in (" + resIDs + ") and m.TYPE=t.RESOURCETYPE";
            ArrayList<String> resourceIdList = DBUtil.getAllValues(resourceIdQuery, "RESOURCEID");

            // If no local id matches, nothing is collected, so an empty local result never deletes
            // anything.
            if(resourceIdList != null && resourceIdList.size() > 0) {
                List<String> resIdFromAdmin = EnterpriseUtil.convertStringToList(resIDs);
                for (String obj : resIdFromAdmin) {
                                // contains() compares strings, so the local and admin ids must use
                                // the same number format. Ids the admin reported inside this range
                                // that have no local typed row are collected for deletion.
                                if(!resourceIdList.contains(obj))
                                   finalResIdList.add(obj);
                         }
                }

            //delete finalResIdList
            if(finalResIdList != null&& finalResIdList.size() > 0) {
                String resIdArr[] = new String[finalResIdList.size()];
                resIdArr = finalResIdList.toArray(resIdArr);
                EnterpriseUtil.deleteUnknowMonitorOrGroup(resIdArr);
            }
            synchMissingMonitor(sw, resIDs);
        }catch(Exception ex){
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchDeletedMonitor : Problem occurs while sync deleted monitor" + ex.getMessage());
            ex.printStackTrace();
        }
    }



    /**
     * Each id is rebuilt through Long.parseLong, so only parsed numbers and commas are spliced
     * into SQL IN lists. For example, " 5, 007,,12 " becomes "5,7,12". Null gives null, a blank
     * list gives "", and a non-numeric token throws NumberFormatException.
     */
    private static String toNumericIdList(String ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String token : ids.split(",")) {
            String id = token.trim();
            if (id.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(Long.parseLong(id));
        }
        return sb.toString();
    }

    /**
     * This writes local monitors and groups whose ids are absent from the admin's list. Type "HAI"
     * rows are treated as groups and handled separately.
     */
    private static void synchMissingMonitor(Writer sw, String resourceAvailInAdmin) throws Exception{
        resourceAvailInAdmin = toNumericIdList(resourceAvailInAdmin);
        AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor : Resource Ids from admin = " + resourceAvailInAdmin);
        String managedObjectInsertQuery = null;
        String parentchildMapperEntryQuery = null;
        List<String> monitorIdList = new ArrayList<String>();
        List<String> groupIdList = new ArrayList<String>();
        String managedObjectQuery = "select m.RESOURCEID,m.TYPE from AM_ManagedObject m,AM_ManagedResourceType t where m.RESOURCEID not in ("
                + resourceAvailInAdmin + ") and m.TYPE=t.RESOURCETYPE";

        ResultSet resultSet = null;
        try{
            resultSet = AMConnectionPool.executeQueryStmt(managedObjectQuery);
            while(resultSet.next()){
                if("HAI".equalsIgnoreCase(resultSet.getString("TYPE"))) {
                    groupIdList.add("" + resultSet.getLong("RESOURCEID"));
                }
                else{
                    monitorIdList.add("" + resultSet.getLong("RESOURCEID"));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeStatement(resultSet);
        }

        AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :MonitorList = "+ monitorIdList.toString() + " GroupList " + groupIdList.toString());
        if(monitorIdList.size() > 0) {
            long t = System.currentTimeMillis();
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming started at "+System.currentTimeMillis()+ " ms :: MonitorList = "+ monitorIdList.toString());
            //insert the missing monitors
            String resId = EnterpriseUtil.convertListToBuffer(monitorIdList);
            managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in (" + resId + ")";
            writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
            List<String> idList = new ArrayList<String>();
            int count = 0;
            // This walks down the parent-child hierarchy at most six levels (count 0 to 5). Each
            // pass writes the mapper rows of the current parents and the AM_ManagedObject rows of
            // their children, and those children become the next parents. The bound stops the walk
            // even when mappings form a cycle.
            while(monitorIdList.size() > 0 && count <= 5 ) {
                resId = EnterpriseUtil.convertListToBuffer(monitorIdList);
                //sync entry in parent child mapper and child table data.
                idList = DBUtil.getAllLongValues("select DISTINCT PARENTID from AM_PARENTCHILDMAPPER where PARENTID in (" + resId + ") and PARENTID <> CHILDID", "PARENTID");
                if(idList.size() > 0) {
                    String idArr = null;
                    idArr = EnterpriseUtil.convertListToBuffer(idList);
                    parentchildMapperEntryQuery = "select * from AM_PARENTCHILDMAPPER where PARENTID in (" + idArr + ")";
                    writeSQL(parentchildMapperEntryQuery, sw, "AM_PARENTCHILDMAPPER");
                    //get missing children Id
                    idList.clear();
                    idList = DBUtil.getAllLongValues("select DISTINCT CHILDID from AM_PARENTCHILDMAPPER where PARENTID in (" + idArr + ") and PARENTID <> CHILDID", "CHILDID");
                    //query to get missing child entry
                    if (idList.size() > 0) {
                        String childArr = null;
                        childArr = EnterpriseUtil.convertListToBuffer(idList);
                        managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in (" + childArr + ")";
                        writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
                    }
                }
                monitorIdList.clear();
                // When no current id has a non-self child, idList is empty here, so the loop ends.
                // The PARENTID <> CHILDID filter keeps self-mapped rows from feeding the same id
                // back as its own next level.
                monitorIdList = idList;
                count++;
            }
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing monitor query forming done after "+ (System.currentTimeMillis() - t) + " ms");
        }



        // Groups get their own AM_ManagedObject rows and their direct mapper rows, one level only,
        // with no descent into children.
        if(groupIdList.size() > 0) {
            long t = System.currentTimeMillis();
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming started at "+System.currentTimeMillis()+ " ms :: groupIdList = "+ groupIdList.toString());
            String grpResId = EnterpriseUtil.convertListToBuffer(groupIdList);
            managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in (" + grpResId + ")";
            writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
            parentchildMapperEntryQuery = "select * from AM_PARENTCHILDMAPPER where PARENTID in (" + grpResId + ")";
            writeSQL(parentchildMapperEntryQuery, sw, "AM_PARENTCHILDMAPPER");
            AMLog.logSyncDebug("Class: CommDBUtil: Method : synchMissingMonitor :Missing Group query forming done after "+ (System.currentTimeMillis() - t) + " ms");
        }
    }

    private static void synchMasSynchUpdates(Writer sw) throws SQLException, IOException {
        StringBuilder insertQuery = new StringBuilder();
        insertQuery.append("insert into MAS_SYNCH_UPDATES values(");
        insertQuery.append(EnterpriseUtil.getManagedServerIndex());
        insertQuery.append(",'");
        // The value is true when reports sync is requested and no archive is running, or when a
        // daily report is due.
        insertQuery.append((!EnterpriseUtil.getDataArchiveInProgress() && EnterpriseUtil.getSynchReportsDataNow()) || EnterpriseUtil.getSynchDailyReport());
        insertQuery.append("');");
        // Delete is written before insert, so the receiving side keeps one row per MAS index. For
        // index 3 and true this gives "delete from MAS_SYNCH_UPDATES where MAS_ID=3;" and then
        // "insert into MAS_SYNCH_UPDATES values(3,'true');".
        sw.write("delete from MAS_SYNCH_UPDATES where MAS_ID="+EnterpriseUtil.getManagedServerIndex() + ";");
        sw.write("\n");
        sw.write(insertQuery.toString());
        sw.write("\n");
    }

    /**
     * A null id skips the table. Only rows with RESOURCEID above the admin's max are written, and
     * errors are logged, not thrown.
     */
    private static void synchAmResourceConfig(Writer writer, Long resourceId) {
        if (resourceId == null) {
            return;
        }
        String sql = "select * from AM_RESOURCECONFIG where RESOURCEID >" + resourceId;
        try {
            writeSQL(sql, writer, "AM_RESOURCECONFIG");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmResourceConfig : Exception " + e.getMessage());
        }
    }

    private static void synchAmResourceConfigExt(Writer writer, Long resourceId) {
        if (resourceId == null) {
            return;
        }
        String sql = "select * from AM_RESOURCECONFIG_EXT where RESOURCEID >" + resourceId;
        try {
            writeSQL(sql, writer, "AM_RESOURCECONFIG_EXT");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmResourceConfigExt : Exception " + e.getMessage());
        }
    }

    private static void synchAmApacheConfig(Writer writer, Long resourceId) {
        if (resourceId == null) {
            return;
        }
        // This table is keyed by RESID rather than RESOURCEID.
        String sql = "select * from AM_APACHE_CONFIG where RESID >" + resourceId;
        try {
            writeSQL(sql, writer, "AM_APACHE_CONFIG");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebug("CommDBUtil : synchAmApacheConfig : Exception " + e.getMessage());
        }
    }


/*
 * Builds the data a managed server sends back to the admin server, writing SQL results for each
 * table to a Writer.
 */
    /**
     *  Synchronizes AM_INTEGRATEDPRODUCTS, AM_PROMETHEUS_DETAILS, AM_PROMETHEUS_SELECTED_MONITORTYPES, AM_PROMETHEUS_DISCOVERED_MONITORS table data
     * @param writer
     * @param time - to fetch only the discovered monitors which are discovered after the mentioned time in this field
     */
	private static void synchPrometheusDetailsData(Writer writer, String time) {
		try {
			String sql = "SELECT ID, PRODUCT_NAME, PROTOCOL, HOST, PORT, STATUS, URL, USERNAME, LASTDC, POLLINGINTERVAL, BYPASSAUTH, MASID, ERRORMESSAGE, IS_REMOTE FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = 'PROMETHEUS'" ;
			writeSQL( sql, writer, true, false, true, 0, "AM_INTEGRATEDPRODUCTS" ) ;
			sql = "SELECT ID, MASID, DISPLAYNAME, DC_MODE, DISCOVER_OPTION, MO_DOWN_ACTION, AUTH_MODE FROM AM_PROMETHEUS_DETAILS" ;
			writeSQL( sql, writer, true, false, true, 0, "AM_PROMETHEUS_DETAILS" ) ;
			sql = "SELECT * FROM AM_PROMETHEUS_SELECTED_MONITORTYPES" ;
			writeSQL( sql, writer, true, false, true, 0, "AM_PROMETHEUS_SELECTED_MONITORTYPES" ) ;
			if (time != null) {
				// The time goes through AMSecurityUtil.parseLong before it is joined into the
				// query. With no time, discovered monitors are not sent at all.
				sql = "SELECT * FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE CREATIONTIME > " + AMSecurityUtil.parseLong(time);
				writeSQL( sql, writer, "AM_PROMETHEUS_DISCOVERED_MONITORS" ) ;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logSyncDebug("CommDBUtil : synchPrometheusDetailsData : Exception : " + e.getMessage());
		}
	}
	
	public static void synchWlsDisableStats(Writer writer, String resourceId) {
		if(resourceId == null) {
			return;
		}
            try
            {
				// A non-numeric id makes parseLong throw; the catch logs it and nothing is written
				// for this table.
				Long resId = Long.parseLong(resourceId);
                // Only rows with a RESOURCEID above the given id are sent.
                String query="SELECT * FROM AM_WLS_DISABLE_STATS WHERE RESOURCEID > " + resId;
                writeSQL(query,writer,"AM_WLS_DISABLE_STATS");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                AMLog.logSyncDebug("CommDBUtil :: synchWlsDisableStats :: Exception occurred while trying to add Synch Queries for table AM_WLS_DISABLE_STATS :: Error message - "+ex.getMessage());
            }
	}
	/**
	 * Fetches information for synchronization and writes the information to a
	 * Writer
	 *
	 * @param sw To which the information about managed servers has to be written to
	 * @param algoInfo
	 * @throws java.lang.Exception
	 */
	public static void fetchDataForSynch(Writer sw, Map algoInfo) throws Exception {
		try {
			String adminDatabaseType = (String) algoInfo.get("dbtype");
			// The admin database type is kept for the class before the MSSQL check, even when that
			// check fails later.
			adminServerDbType = adminDatabaseType;
			String managedDatabaseType = System.getProperty("am.dbserver.type");
			if("mssql".equalsIgnoreCase(managedDatabaseType) ){
			// A null dbtype from the admin server throws here; the catch below only logs it, so
			// the normal sync still runs.
			if (adminDatabaseType.equalsIgnoreCase(managedDatabaseType)) {
				//if both admin and managed server are MSSql. Check if both Admin Server and Managed Server are on same machine.
				String adminDatabaseName = (String) algoInfo.get("adminDatabaseName");
				String adminDatabasePort = (String) algoInfo.get("adminDatabasePort");
				String adminDatabaseHostName = (String) algoInfo.get("adminDatabaseHostName");
				String adminHostName = (String) algoInfo.get("admin_host");
				Properties EERServerProp = com.adventnet.appmanager.util.EnterpriseUtil.getAMServerProperties();
				String managedServerHostName = EERServerProp.getProperty("am.appmanager.hostname");
				String managedDatabaseName = AMAutomaticPortChanger.getDatabaseName();
				String managedDatabasePort = AMAutomaticPortChanger.getDBPort();
				String managedDatabaseHostName = AMAutomaticPortChanger.getHostName();

				AMLog.logSyncInfo("Enterprise : CommDBUtil :: fetchDataForSynch ::  isDirectMssqlSyncEnabled : " + isDirectMssqlSyncEnabled + " managedDatabasePort : " + managedDatabasePort + "managedDatabaseHostName : " + managedDatabaseHostName + " adminDatabaseHostName :" + adminDatabaseHostName + " adminDatabasePort : " + adminDatabasePort
						+ " adminHostName " + adminHostName + " managedServerHostName " + managedServerHostName);

				// The direct MSSQL path needs the same database host and port but a different
				// database name, and runs only while checkbothMssql is still false, so it fires
				// once per process. A "localhost" database host also needs matching server host
				// names, since localhost on two machines is not one server.
				if ((!("localhost".equalsIgnoreCase(adminDatabaseHostName)) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) && (!adminDatabaseName.equalsIgnoreCase(managedDatabaseName))&&!checkbothMssql)
						|| (("localhost".equalsIgnoreCase(adminDatabaseHostName)) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) && (!adminDatabaseName.equalsIgnoreCase(managedDatabaseName)) && adminHostName.equalsIgnoreCase(managedServerHostName)&& !checkbothMssql)) {
					checkbothMssql = true;
					//add the schedule for resyncing of backdated report data from archive tables to report tables
					adminDbName=AMSecurityUtil.matchTableNamePattern(adminDatabaseName);
					if(!DBUtil.getGlobalConfigValueasBoolean("am.ee.report.resync.direct.scheduler.disabled")){
					EEResyncScheduler.reportResyncForDirectMssql();
					}
					String value = null;
					value = DBUtil.getGlobalConfigValue("am.enable.direct.mssql.sync");
					if (value != null && value.equalsIgnoreCase("true")) {
						isDirectMssqlSyncEnabled = true;
						isGroupRuleConfigured = isMonitorGroupRulesConfigured();
						String masStartResId = EnterpriseUtil.getDistributedStartResourceId();
						// The stored id list is comma separated, and a comma is added only when it
						// already holds ids. For example, "5,7" plus id "9" gives "5,7,9", and an
						// empty value plus "9" gives "9". An id already in the list is not written
						// again.
						StringBuilder directSyncId = new StringBuilder(getAAMGlobalConfigValue("am.direct.mssql.sync.resid"));
						ArrayList<String> directSyncArr = new ArrayList<String>(Arrays.asList(directSyncId.toString().split(",")));
						if (!directSyncArr.contains(masStartResId)) {
							if (directSyncId.length() > 0) {
								directSyncId.append(",");
							}
							directSyncId.append(masStartResId);
							insertOrUpdateAAMGlobalConfigValue("am.direct.mssql.sync.resid", directSyncId.toString());
						}
					}
					AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: checkbothMssql : " + checkbothMssql + " isDirectMssqlSyncEnabled : " + isDirectMssqlSyncEnabled + " managedDatabasePort : " + managedDatabasePort + "managedDatabaseHostName : " + managedDatabaseHostName + " adminDatabaseHostName :" + adminDatabaseHostName + " adminDatabasePort : " + adminDatabasePort);
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: Exception : " + e.getMessage());
		}
		// A quick sync returns here, skipping every later step, so firstTimeSync stays unchanged.
		boolean quickSynch = Boolean.parseBoolean((String) algoInfo.get("quickSynch"));
		if (quickSynch) {
			fetchDataForQuickSynch(sw, algoInfo);
			return;
		}
		AMLog.logSyncDebug("Normal Sync started");
		// These three flags depend only on whether the key is present, so any value, even "false",
		// turns them on.
		boolean firstTime = algoInfo.get("firstTime") != null;
		boolean upgradeLicenseFromAdmin = algoInfo.get("ugLe") != null;
		boolean isLicenseExtended = algoInfo.get("isLicenseExtended") != null;
		boolean newlyAdded = Boolean.parseBoolean((String) algoInfo.get("newlyAdded"));
		boolean tempSynchReportsNow = Boolean.parseBoolean((String) algoInfo.get("SynchReportsTableNow"));
		boolean doNormalSync = Boolean.parseBoolean((String) algoInfo.get("doNormalSync"));
		boolean isReportSyncEnabled = Boolean.parseBoolean((String) algoInfo.get("isReportSyncEnabled")); 
		String alottedRangeForThisMAS = (String) algoInfo.get("alottedRangeForMas");
		AMLog.logSyncDebug("the alottedRangeForThisMAS:"+alottedRangeForThisMAS+" isReportSyncEnabled "+isReportSyncEnabled);
		String archivingtables = (String) algoInfo.get("archiving-tables");
		String acount = null, rcount = null;
		if (algoInfo.get("ANOMALYCOUNT") != null) {
			acount = (String) algoInfo.get("ANOMALYCOUNT");
		}
		if (algoInfo.get("RBMCOUNT") != null) {
			rcount = (String) algoInfo.get("RBMCOUNT");
		}
		// A newly added managed server has its argument data resent and its MO data marked
		// unsynched.
		if (newlyAdded) {
			syncArgsData = true;
			isMODataSynched = false;
		}

		List admintableList = getTableList(archivingtables);

		String reSynchReportsTableNames = (String) algoInfo.get("resynch-tables");
		List<String> reSynchReportTableNamesList = new ArrayList<String>();

		if (isReportSyncEnabled && reSynchReportsTableNames != null && !reSynchReportsTableNames.trim().equals("")) {
			// Both comma and space split the names, so "A, B" gives two entries and no empty ones.
			StringTokenizer st = new StringTokenizer(reSynchReportsTableNames, ", ");
			while (st.hasMoreElements()) {
				reSynchReportTableNamesList.add((String) st.nextElement());
			}
		}
		
		String alertsOnly = (String) algoInfo.get("alertsOnly");
		if (upgradeLicenseFromAdmin || tempSynchReportsNow) {
			// The license upgrade runs on its own thread so the sync does not wait for it. Its
			// failures are only logged and do not stop the sync.
			Thread th = new Thread() {
				@Override
				public void run() {
					try {
						if (isLicenseExtended) {
							EnterpriseUtil.setIsLicenseExtended(true);
						}
						EnterpriseUtil.upgradeLicenseFromAdminServer();
						//Update the status in AM_MAS_SERVER table
						String updateQuery = "update AM_MAS_SERVER set LICENSESTATUS='TRUE' where ALLOTED_GLOBAL_RANGE=" + EnterpriseUtil.getDistributedStartResourceId() + " and SERVERSTATUS=1";
						EnterpriseUtil.addUpdateQueryToFile(updateQuery);
						EnterpriseUtil.setUriCollectorAccess(true);
						FreeEditionDetails.getFreeEditionDetails().update();
						FreeEditionDetails.setExtraMonitorsPage(true);
					} catch (Exception ee) {
						AMLog.logSyncErr("Enterprise : Unable to upgrade license from Admin server during datacollection", ee);
					}
				}
			};
			th.start();
		}
		try {
			// The counts are written only if at least one arrived. A missing anomaly count becomes
			// -1, a missing RBM count becomes 0, and "unlimited" becomes -1. A non-numeric value
			// is logged and no count is written.
			if (acount != null || rcount != null) {
				if (acount == null) {
					acount = "-1";
				}
				if (rcount == null) {
					rcount = "0";
				}
				if ("unlimited".equalsIgnoreCase(rcount)) {
					rcount = "-1";
				}

				CommDBUtil.insertAnomalyRBMCount(Integer.parseInt(acount), Integer.parseInt(rcount));
			}
		} catch (Exception ex) {
			AMLog.logSyncErr(ex.getMessage(), ex);
		}
		try {//for update the total count back to ms from as value is changed.
			int currentTotal = EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
			// A missing "adC" makes parseInt throw; the catch logs it and the stored count stays
			// as it was.
			int totalFromAdmin = Integer.parseInt((String) algoInfo.get("adC"));
			if (currentTotal != totalFromAdmin) {
				EnterpriseUtil.setAdminServerMonitorsCountForManagedServerValidation(totalFromAdmin);
				EnterpriseUtil.setUriCollectorAccess(true);
			}
		} catch (Exception eee) {
			AMLog.logSyncErr("Enterprise : Admin Server total not passed properly to Managed Server", eee);
		}

		SynchHostInfo(sw, (String) algoInfo.get("AM_HOSTINFO"));
		syncMASDefaultMonitors(sw, (String) algoInfo.get("DefaultMonitorCount"), (String) algoInfo.get("serverID"));
		synchMO_DowntimeData(sw, (String) algoInfo.get("DowntimeData_DownTime"));
		syncHealthAlertData(sw, (String) algoInfo.get("DowntimeData_HealthAlertData"));
		AMLog.logSyncDebug("calling synch cam*****************");
		syncCAMReportsConfig(sw, (String) algoInfo.get("Cam_archiverID"));
		AMLog.logSyncDebug("EnterpriseUtil.getDataArchiveInProgress() ==>>> " + EnterpriseUtil.getDataArchiveInProgress() + " EnterpriseUtil.getSynchReportsDataNow() ===>>> " + EnterpriseUtil.getSynchReportsDataNow() + " tempSynchReportsNow ==>>> " + tempSynchReportsNow + " NewlyAdded ===>>> " + newlyAdded);

		// Report data is sent either when reports are due, no archiving is running,
		// LastArchivedTime is present and the server is not newly added, or when
		// SynchReportsTableNow forces it. Both cases also need report sync enabled. A newly added
		// server is skipped unless doNormalSync is set.
		if (((!EnterpriseUtil.getDataArchiveInProgress() && EnterpriseUtil.getSynchReportsDataNow() && algoInfo.get("LastArchivedTime") != null && !newlyAdded && isReportSyncEnabled) || (tempSynchReportsNow && isReportSyncEnabled)) && ((!newlyAdded || doNormalSync))) {

			syncAMMinMaxAvgData(sw, (String) algoInfo.get("LastArchivedTime"));
			AMLog.logSyncDebug("history archivaltime:" + algoInfo.get("HistoryData_ArchTime"));
			synchAMManagedObjectHistoryData(sw, (String) algoInfo.get("HistoryData_ArchTime"));
			syncEventHistoryData(sw, (String) algoInfo.get("EventHistoryData_ArchTime"));
			synchReportsTableData(sw, (String) algoInfo.get("ReportsLastArchivedTime"), admintableList, reSynchReportTableNamesList);
			EnterpriseUtil.setReportSyncEnabled(isReportSyncEnabled);
		}

		if (isReportSyncEnabled) {
			syncConfigurationData(sw, (String) algoInfo.get("AM_CONFIGURATION_INFO"));
			syncMySQLConfigurationData(sw, (String) algoInfo.get("AM_MYSQL_CONFIGURATION_INFO"));
		}

		// A newly added server sends its API key. Any other server only checks whether the key
		// changed. Errors here are logged so the remaining tables still sync.
		try {
			if (newlyAdded) {
				syncManagedAPIKey(sw);
			} else {
				// check for change of API Key
				doManagedServerAPIKeyCheck(sw, algoInfo);
			}
		} catch (Exception e) {
			AMLog.logSyncErr(e.getMessage(), e);
		}

		syncHostConfigurationData(sw, (String) algoInfo.get("AM_HOST_CONFIG_INFO"));

		// Daily report tables follow the same rules as the report sync above and also need
		// ReportsLastArchivedTime.
		if (EnterpriseUtil.getSynchDailyReport() && algoInfo.get("ReportsLastArchivedTime") != null && !newlyAdded && isReportSyncEnabled) {
			sychDailyReportsTableData(sw, (String) algoInfo.get("ReportsLastArchivedTime"), admintableList, reSynchReportTableNamesList);
		}

		synchUnManagedTable(sw, (String) algoInfo.get("unManagedNodeCount"));
		synchMonitorTypesTable(sw, (String) algoInfo.get("RESTYPEID"));

		// Script resource attribute mappings are sent only on a forced report sync or for a newly
		// added server.
		if (tempSynchReportsNow || newlyAdded) {
			syncAMScriptResourceAttributesMapper(sw);
		}
		syncAMArchiverConfigTable(sw, (String) algoInfo.get("ARCHIVERATTRID"));
		syncArchiverConfigExtnTable(sw, (String) algoInfo.get("ARCHIVERRESID"));
		syncRBMData(sw, (String) algoInfo.get("AMRBMDATA_RESID"));
		syncEUMAgentDowntimeData(sw, (String) algoInfo.get("AM_EUMAGENT_DOWNTIMEDATA_RELID"));
		syncCustomFieldsResMapping(sw, (String) algoInfo.get("AM_MYFIELDS_ENTITYDATA_RELID"), (String) algoInfo.get("AM_MYFIELDS_LABELDATA_RELID"), (String) algoInfo.get("AM_MYFIELDS_LISTDATA_RELID"), (String) algoInfo.get("AM_MYFIELDS_TEXTDATA_RELID"));
		syncVMGuestOsMapppingTable(sw, (String) algoInfo.get("GUESTOSMAP_RESID"));
		syncEC2InstanceOsMapppingTable(sw, (String) algoInfo.get("EC2INSTANCEOSMAP_RESID"));
		synchAmResourceConfig(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amResourceConfig"), false));
		synchAmResourceConfigExt(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amResourceConfigExt"), false));
		synchAmApacheConfig(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amApacheconfig"), false));
		synchExtProductTable(sw);
		synchPrometheusDetailsData(sw, (String) algoInfo.get("AM_PROMETHEUS_DISCOVERED_MONITORS_TIME"));

		cleanUpServerIP(algoInfo);

		reSyncTablesMissingData(sw);

		syncMssqlBackupDetails(sw,(String)algoInfo.get("BACKUP_RESOURCEID"));
		String sql = "select * from AM_PROBE_MODULES";
		writeSQL(sql, sw, true, false,false, 0,"AM_PROBE_MODULES");
		synchExternalDownloadInfo(sw, (String)algoInfo.get("serverID"));

		AMLog.logSyncDebug("*************Synching updatequeries****************");
		AMLog.logSyncDebug("\t***************Completed synching**************");
		AMLog.logSyncInfo(sw.toString());
		// This is cleared only when a normal sync gets this far; an exception thrown by an earlier
		// step leaves it true.
		firstTimeSync = false;
	}


/*
 * Removes everything a managed server owns in the central database once that server is dropped:
 * rows keyed by its resource ID range, by its server index, or by its owner name.
 */
    /**
     * Returns 1 on completion, even if the batched deletes fail, and -404 only when a step not
     * caught on its own throws. The lookup of masId runs before the try, so its exceptions reach
     * the caller.
     */
    public static int deleteAllData(int minId, int id) throws Exception {
        ArrayList ps = new ArrayList();
        AMLog.logSyncDebug("Deleting data");
        int range = Constants.RANGE;
        // The range is half-open, [minId, maxId). With a range of 10000000 and minId 30000000, IDs
        // 30000000 to 39999999 are deleted.
        final int maxId = minId+range;
        int masId = EnterpriseUtil.getManagedServerIndex(minId);
        // Owner name used by the topology tables. With the same numbers it is "3", and it is
        // compared as a quoted string.
        String ownerID=""+(minId/Constants.RANGE);
        try {
            ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+minId );
            ps.add("delete from AM_MAS_SERVER_EXT where SERVERID="+masId);
            ps.add("delete from DIAGNOSTICSALERT where PROD_ID="+masId);
            String deleteHostDetailsQuery = new StringBuilder().append("delete b").append(" FROM AM_ManagedObject a INNER JOIN HostDetails b").append(" ON a.RESOURCENAME = b.RESOURCENAME").append(" WHERE RESOURCEID>=").append(minId).append(" AND RESOURCEID<").append(maxId).toString();
            // PostgreSQL has no multi-table "DELETE b FROM ... JOIN" form, so the same rows are
            // chosen through a subquery on RESOURCENAME.
            if (DBQueryUtil.isPgsql()) {
                deleteHostDetailsQuery = new StringBuilder().append("DELETE FROM HostDetails ").append("where RESOURCENAME IN(select b.RESOURCENAME FROM AM_ManagedObject a INNER JOIN HostDetails b").append(" ON a.RESOURCENAME = b.RESOURCENAME").append(" WHERE RESOURCEID>=").append(minId).append(" AND RESOURCEID< ").append(maxId).append(")").toString();
            }
            ps.add(deleteHostDetailsQuery);
            // The keySync key uses id, while the two synckey keys below use masId.
            DBUtil.deleteGlobalConfigValue("am.mas.keySync."+id);
            DBUtil.deleteGlobalConfigValue("am.mas.synckey.inserted."+masId);
            DBUtil.deleteGlobalConfigValue("am.mas.synckey.created."+masId);
            com.adventnet.appmanager.util.Constants.getSyncKeyMap().remove(""+id);
            ps.add("delete from Node where OWNERNAME='"+ownerID+"'");
            ps.add("delete from IpAddress where OWNERNAME='"+ownerID+"'");
            ps.add("delete from InetService where OWNERNAME='"+ownerID+"'");
            ps.add("delete from SnmpNode where OWNERNAME='"+ownerID+"'");
            ps.add("delete from SnmpInterface where OWNERNAME='"+ownerID+"'");
            ps.add("delete from TopoObject where OWNERNAME='"+ownerID+"'");
            ps.add("delete from CollectData where WEBNMS='"+ownerID+"'");
            ps.add("delete from Network where OWNERNAME='"+ownerID+"'");
            ps.add("delete from ManagedObject where OWNERNAME='"+ownerID+"'");

            ps.add("delete from AM_HOLISTICAPPLICATION where HAID >="+minId+"  AND HAID <"+maxId);
            ps.add("delete from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >="+minId+"  AND RESOURCEID <"+maxId);
            ps.add("delete from AM_PARENTCHILDMAPPER where PARENTID>="+minId+"  AND PARENTID <"+maxId);
            ps.add("delete from AM_PARENTCHILDMAPPER where CHILDID>="+minId+"  AND CHILDID <"+maxId);
            ps.add("delete from AM_ManagedObject where RESOURCEID>= "+minId+"  AND  RESOURCEID <"+maxId);
            ps.add("delete from AM_MinMaxAvgData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from AM_MO_DowntimeData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from AM_ManagedObjectHistoryData where RESID>= "+minId+"  AND  RESID <"+maxId);
            // These tables are cleared only when Constants.isIt360 is set.
            if(com.adventnet.appmanager.util.Constants.isIt360){
            	ps.add("delete from AM_ManagedObjectData where RESID>= "+minId+"  AND  RESID <"+maxId);
            	ps.add("delete from DIAGNOSTICSALERT where ID>= "+minId+"  AND  ID <"+maxId);
            	ps.add("delete from DIAGNOSTICSEVENT where ID>= "+minId+"  AND  ID <"+maxId);
            	ps.add("delete from DIAGNOSTICSANNOTATION where ALERT_ID>= "+minId+"  AND  ALERT_ID <"+maxId);
            	//Map View data
            	AMLog.logSyncDebug(new StringBuffer("Deleting all the map related data in the range ").append(minId).append(" - ").append(maxId).toString());
            	ps.add("delete from MAPVIEWDEVICE where DEVICEID>= "+minId+" AND  DEVICEID <"+maxId );
            	// AND binds tighter than OR, so a link is deleted when either its source or its
            	// destination lies in the range.
            	ps.add("delete from MAPVIEWLINK where SOURCE>="+minId+" AND  SOURCE <"+maxId + " OR DESTINATION>="+minId+" AND  DESTINATION <"+maxId);
            }
            ps.add("delete from AM_EventHistoryData where RESID>= "+minId+"  AND  RESID <"+maxId);
            ps.add("delete from Alert where SOURCE>="+minId+"  AND  SOURCE<"+maxId);
            //Event data needs to be purged aswell
            ps.add("delete from Event where ID>="+minId+"  AND  ID <"+maxId);


            ps.add("delete from AM_RCAMAPPER where PARENTRESOURCEID >="+minId+"  AND PARENTRESOURCEID <"+maxId);
            ps.add("delete from AM_RCAMAPPER where CHILDRESOURCEID >="+minId+"  AND CHILDRESOURCEID <"+maxId);
            ps.add("delete from AM_RCARULESMAPPER where RESOURCEID>="+minId+"  AND RESOURCEID <"+maxId);

            ps.add("delete from AM_ATTRIBUTEACTIONMAPPER where ID>="+minId+"  AND  ID <"+maxId);//NO I18N
            ps.add("delete from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+minId);
            ps.add("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID>="+minId+"  AND HAID <"+maxId);

            ps.add("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_ATTRIBUTES where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_DC_GROUPS where GROUPID >="+minId+"  AND GROUPID <"+maxId);
            ps.add("delete from AM_CAM_SCREEN where SCREENID >="+minId+"  AND SCREENID <"+maxId);
            ps.add("delete from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);
            ps.add("delete from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >="+minId+"  AND TABLEATTRIBUTEID<"+maxId);

            ps.add("delete from AM_ArchiverCAMConfig where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);//NO I18N
            
            ps.add("delete from AM_GMapCountryResourceRel where ID >="+minId+"  AND ID <"+maxId);//NO I18N
            ps.add("delete from AM_GMapCountryCoord where ID>="+minId+" AND ID<"+maxId);//NO I18N
            ///DELETING ALL THE ADDED MONITOR ASSOCIATED MANAGED RESOURCE TYPE INFORMATION///            
            String deletemanagedrestype = "delete AM_ManagedResourceType " +
                    "from AM_ManagedResourceType,AM_MONITOR_TYPES " +
                    "where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') " +
                            "and AM_MONITOR_TYPES.TYPEID >="+minId+" AND AM_MONITOR_TYPES.TYPEID <"+maxId+" and AMCREATED='NO'";//NO I18N
            // PostgreSQL form of the joined delete, using DELETE ... USING.
            if(DBQueryUtil.isPgsql()){
                  deletemanagedrestype = "delete from AM_ManagedResourceType " +
                    "using AM_MONITOR_TYPES "+
                    "where AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and  AM_ManagedResourceType.SUBGROUP NOT IN('NWD','EMO','SAN') " +
                            "and AM_MONITOR_TYPES.TYPEID >="+minId+" AND AM_MONITOR_TYPES.TYPEID <"+maxId+" and AMCREATED='NO'";//NO I18N
            }
            ps.add(deletemanagedrestype);
            ps.add("delete from AM_MONITOR_TYPES where MASID ="+masId+" and AMCREATED='NO'");//NO I18N
            ///DELETING ALL THE EXTERNAL DEVICE INFO
            ps.add("delete from AM_AssociatedExtDevices where RESID >="+minId+"  AND RESID <"+maxId);//NO I18N
            ps.add("delete from AM_INTEGRATEDPRODUCTS where MASID="+masId);//NO I18N
            
            //Deleting Prometheus Monitor info belong to the remote MAS
            ps.add("delete from AM_PROMETHEUS_DETAILS where MASID="+masId);//NO I18N
            ps.add("delete from AM_PROMETHEUS_DISCOVERED_MONITORS where MASID="+masId);//NO I18N
            ps.add("DELETE FROM AM_PROMETHEUS_SELECTED_MONITORTYPES WHERE MASID="+masId);//NO I18N

            ps.add("delete from AM_Script_Resource_Attributes_Mapper where RESOURCEID >="+minId+"  AND RESOURCEID <"+maxId);//NO I18N
            ps.add("delete from AM_ArchiverConfig where ATTRIBUTEID >="+minId+"  AND ATTRIBUTEID <"+maxId);//NO I18N
            ps.add("delete from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >="+minId+" AND RESOURCEID <"+maxId);//NO I18N

            ps.add("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID >="+minId+" AND PARENTID <"+maxId);  //NO I18N

            ////deleting from AM_WSM_INSTANCE table
            ps.add("delete from AM_WSM_Instance where ID >="+minId+" AND ID <"+maxId);//NO I18N
            ///DELETING AM_PROBE_MODULES
            ps.add("delete from AM_PROBE_MODULES where MAS_ID='"+masId+"'");//NO I18N
            ps.add("delete from MAS_SYNCH_UPDATES where MAS_ID='"+masId+"'");//NO I18N
            ps.add("delete from AM_MAS_COMM_SYNCHDETAILS where SERVERID="+masId);//NO I18N
            ps.add("delete from AM_RBMAGENTDATA where AGENTID >="+minId+" AND AGENTID <"+maxId);//NO I18N
            ps.add("delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID >="+minId+" AND RESOURCEID <"+maxId);//NO I18N
            ps.add("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID >="+minId+" AND AGENTID <"+maxId);//NO I18N
            ps.add("delete from AM_EUM_PARENTCHILD_MAPPING where PARENTID >="+minId+" AND PARENTID <"+maxId);//NO I18N
            ps.add("delete from  AM_HEALTH_ALERTDATA where RESID  >="+minId+" AND RESID  <"+maxId);//NO I18N
            ps.add("delete from  AM_CONFIGURATION_INFO where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);
            ps.add("delete from  AM_HOST_CONFIG_INFO where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);
            ps.add("delete from ExternalDeviceDetails where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            ps.add("delete from ExternalDeviceInterfaceDetails where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            // Netflow tables are cleared only when OEMUtil.isRemove returns true for this key.
            if(OEMUtil.isRemove("enable.it360.synchTrafficData")){
               ps.add("delete from NetflowRouters where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
               ps.add("delete from NetflowInterfaces where PRODUCTID >="+minId+" AND PRODUCTID <"+maxId);
            }
            ps.add("delete from  AM_RESOURCECONFIG where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);//NO I18N
            ps.add("delete from  AM_RESOURCECONFIG_EXT where RESOURCEID   >="+minId+" AND RESOURCEID   <"+maxId);//No I18N
            ps.add("delete from  AM_APACHE_CONFIG where RESID   >="+minId+" AND RESID   <"+maxId); //No I18N
            ps.add("DELETE FROM AM_WLS_DISABLE_STATS WHERE RESOURCEID >= "+minId+" AND RESOURCEID < "+maxId); //No I18N
            ps.add("delete from  AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where ID   >="+minId+" AND ID   <"+maxId);//NO I18N
            ps.add("delete from  APM_DOWNTIME where ID   >="+minId+" AND ID   <"+maxId);//NO I18N
            ps.add("delete from AM_MAS_SYNC_INFO where SERVERID ="+masId);
            ps.add("delete from DISCOVERYINFO where DISCOVERYID >= "+minId+" AND DISCOVERYID <"+maxId );
            ps.add("delete from ADMDISCOVERYINFO where DISCOVERYID >= "+minId+" AND DISCOVERYID <"+maxId);
            String deleteDiscoveryTemplateProcesses = "delete AM_TEMPLATE_MONITOR_ASSOCIATION " +
                    "from AM_TEMPLATE_MONITOR_ASSOCIATION assoc, AM_TEMPLATE_PROCESS_DEFINITION def " +
                    "where assoc.TEMPLATEPROCESSID=def.TEMPLATEPROCESSID and def.DISCOVERY=1 " +
                    "and assoc.PROCESSID >= "+minId+" AND assoc.PROCESSID < "+maxId;
            // PostgreSQL form of the joined delete. Only associations whose process definition has
            // DISCOVERY=1 are removed.
            if(DBQueryUtil.isPgsql()){
                deleteDiscoveryTemplateProcesses = "delete from AM_TEMPLATE_MONITOR_ASSOCIATION assoc " +
                    "using AM_TEMPLATE_PROCESS_DEFINITION def " +
                    "where assoc.TEMPLATEPROCESSID=def.TEMPLATEPROCESSID and def.DISCOVERY=1 " +
                    "and assoc.PROCESSID >= "+minId+" AND assoc.PROCESSID < "+maxId;
            }
            ps.add(deleteDiscoveryTemplateProcesses);
            ps.add("delete from AM_PROCESS_TEMPLATE_SELECTED_MONITORS where MONITORID >="+minId+" AND MONITORID <"+maxId);

            // With id 0 the diagnostics native-monitor keys are left in place.
            if(id != 0) {
                DBUtil.deleteGlobalConfigValue("am.diagnostics.mas.nativemonitors."+id);//NO i18N
                DBUtil.deleteGlobalConfigValue("am.diagnostics.mas.ids.nativemonitors."+id);//NO i18N
            }
            //Remove the cached events of the alerts in the deleted range
            ResultSet alertRS = null;
            try{
                 // Must run before the batch executes at the end of the method. Until then the
                 // Alert rows are only queued for deletion, so their entities can still be read
                 // and evicted from the event cache. A failure here is only printed and the
                 // deletion goes on.
                 alertRS = AMConnectionPool.executeQueryStmt("SELECT ENTITY FROM Alert WHERE SOURCE>="+minId +" AND  SOURCE<"+maxId);//NO I18N
                 while(alertRS.next()){
                  String entity = alertRS.getString(1);
                  FaultUtil.deleteEventFromCache(entity);
                 }
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                AMConnectionPool.closeStatement(alertRS);
            }


        try {
                // Archive table names come from data, so each one passes through
                // AMSecurityUtil.matchTableNamePattern before being put into SQL. If this lookup
                // fails, it is logged and the batch runs without these tables.
                String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where ISARCHIVEING=1 or REPORTS_ENABLED=1";
                ResultSet rs = null;
                try {
                    rs = AMConnectionPool.executeQueryStmt(sql);
                    while (rs.next()) {
                        String tableName = AMSecurityUtil.matchTableNamePattern(rs.getString("ARCHIVEDDATA_TABLENAME"));
                        ps.add("delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId);
                    }
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            } catch (Exception e) {
                AMLog.logSyncErr("Exception while querying Attributes_ext table", e);
            }
        
        
        //Delete all ARGS table data for given resources while deleting MAS
             try {
                 // One args table per configuration-supported monitor type. Null or blank names
                 // are skipped, and a failure leaves these tables out of the batch.
                 List<String> confMonitorsList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
                   if (confMonitorsList != null) {
                      for (String monitorType : confMonitorsList) {
                           String argsTableName = AMSecurityUtil.matchTableNamePattern(NewMonitorUtil.getArgsTableName(monitorType));
                           if ((argsTableName != null) && !argsTableName.trim().equals("")) {
                               ps.add("delete from " + argsTableName + " where RESOURCEID >=" + minId + " AND RESOURCEID <" + maxId);
                           }
                      }
                   }
             } catch (Exception e) {
                 AMLog.logSyncErr("Exception while deleteing AM_ARGS table", e);
             }
             try {
                // All statements collected above are only queued until here and run together as
                // one batch. The config-value deletes and the sync-key map removal already took
                // effect earlier, whatever the batch outcome. A batch failure is only printed, and
                // the method still reloads caches and returns 1.
                AMBatchStmtExecutor.executeBatch(ps);
            } catch (Exception e1) {
            	e1.printStackTrace();
            }

            // Reloaded after the batch so the cache no longer holds the deleted managed objects.
            MOCacheProvider.safeReload();
            try
            {
                 // Boxed so the map entry keyed by minId is removed.
                 EnterpriseUtil.masIdsVsDispNames.remove(Integer.valueOf(minId));
            }
            catch(Exception eex)
            {
                eex.printStackTrace();
            }
             try{
                 EnterpriseUtil.managedServerIDList.remove(id);
            }
            catch(Exception e){
                e.printStackTrace();
            }

            try{
                    // Parses the owner name back to minId / range.
                    AMProcessDiscovery.removeMonitorEntriesForMAS(Integer.parseInt(ownerID));
            }catch(Exception exx)
            {
                exx.printStackTrace();
            }
            try{
                // Clears the marker only when the static attribute sync in progress belongs to
                // this server; -1 means none.
                if(EnterpriseUtil.staticAttributeSyncInstiatedServerId == masId) {
                    EnterpriseUtil.staticAttributeSyncInstiatedServerId = -1;
                }
                 if(EnterpriseUtil.staticAttributeExtSyncInstiatedServerId == masId) {
                    EnterpriseUtil.staticAttributeExtSyncInstiatedServerId = -1;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            try {
                    // Per-type tables are named from the type ID; TYPEID 12 gives
                    // AM_12_MinMaxAvgData. Each delete runs on its own, so a missing table only
                    // logs at debug level and the loop continues.
                    String sql = "select TYPEID from AM_MONITOR_TYPES where MASID="+ownerID;
                    ResultSet rs = null;
                    try {
                        rs = AMConnectionPool.executeQueryStmt(sql);
                        while (rs.next()) {
                            int typeId = rs.getInt("TYPEID");
                            String tableName = new StringBuilder().append("AM_").append(typeId).append("_MinMaxAvgData").toString();
                            String deleteQuery = null;
                            try {
                                deleteQuery = "delete from " + tableName + " where RESID >=" + minId + " AND RESID <" + maxId;
                                AMConnectionPool.executeUpdateStmt(deleteQuery);
                            } catch (Exception e) {
                                AMLog.logSyncDebug("Query Failed : " + deleteQuery + " :  with message :" + e.getMessage());
                            }
                        }
                    }
                    finally {
                        AMConnectionPool.closeStatement(rs);
                    }
                } catch (Exception e) {
                     e.printStackTrace();
                }
            
            String deleteInsQuery = null;
            try{
                // Executed directly rather than batched; a failure is only logged at debug level.
                deleteInsQuery = "delete from apm_instances where RESOURCEID >="+minId+" AND RESOURCEID <"+maxId;
                AMConnectionPool.executeUpdateStmt(deleteInsQuery);
            }catch (Exception ex){
                AMLog.logSyncDebug("Query Failed : " + deleteInsQuery + " :  with message :" + ex.getMessage());
            }
            FaultUtil.applyRCAForMonitorsSnapshot();

        } catch (Exception e) {
            AMLog.logSyncErr("Deletion Failed", e);
        	return -404;
        }
        return 1;

    }
            /**
             * Removes the site mapping and sync details of a deleted probe as one batch. Errors
             * are logged and never reach the caller.
             */
            public static void deleteMappingData(int masResId) {
        ArrayList ps = new ArrayList();
        try {
            AMLog.logSyncDebug("[ARWEN] Deleting SITETOMANAGEDSERVERMAPPING, DTSCHEDULE and COMM DETAILS for deleted probe: " + masResId);
            ps.add("delete from SITETOMANAGEDSERVERMAPPING where PROBEID=" + masResId);
            ps.add("delete from AM_MAS_SYNCHDETAILS where MASID="+masResId);
            AMBatchStmtExecutor.executeBatch(ps);
        } catch (Exception e) {
           AMLog.logSyncErr(e.getMessage(), e);
        }

    }


	/**
	 * Writes the monitor rows added after resID, one table after another, each as a writeSQL
	 * section. A resID that does not parse is only printed and nothing is written, so the caller
	 * gets no ManagedObject rows and no error.
	 */
	public static void synchMO(Writer writer, String resID) throws Exception 
	{			
		
		// The server index is selected as a literal OWNERNAME column, so every row written below
		// carries this server's index, not the one stored locally.
		String ownerName = EnterpriseUtil.getManagedServerIndex() + "";
		Long resIDLong = null;
		try {
			resIDLong = AMSecurityUtil.parseLong(resID);
		}
		catch (Exception ex){
			ex.printStackTrace();
			return;
		}

		String mo_cols= " NAME,ManagedObject.DISPLAYNAME,PARENTKEY,ManagedObject.TYPE,MANAGED," +
		"STATUS,FAILURETHRESHOLD,FAILURECOUNT,POLLINTERVAL,STATUSCHANGETIME," +
		"STATUSUPDATETIME,TESTER,UCLASS,CLASSNAME,WEBNMS,'" + ownerName + "' as OWNERNAME,STATUSPOLLENABLED,ISCONTAINER,ISGROUP";

		// Only monitors whose type is in Constants.serverTypes are sent here; the other tables
		// below filter on the RESOURCEID watermark alone.
		String sql = "select " + mo_cols + " from ManagedObject,AM_ManagedObject where ManagedObject.NAME=AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.TYPE=ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>"+resIDLong+" AND AM_ManagedObject.TYPE IN "+com.adventnet.appmanager.util.Constants.serverTypes;

		writeSQL(sql, writer, true, false, false, 0, "ManagedObject");
		
		sql = "select Node.NAME,ISROUTER,'" +  ownerName + "' as OWNERNAME from Node, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=Node.NAME AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=Node.NAME AND AM_ManagedObject.RESOURCEID>" + resIDLong; 



		writeSQL(sql, writer, true, false, false, 0, "Node");

		sql = "select  NAME,PARENTNODE,PARENTNET,'" +  ownerName + "' as OWNERNAME from IpAddress, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=IpAddress.NAME  AND AM_ManagedObject.RESOURCEID>" + resIDLong;

		writeSQL(sql, writer, true, false, false, 0, "IpAddress");

		sql = "select NAME,'" +  ownerName + "' as OWNERNAME,INTERFACENAME,TARGETNAME,TARGETADDRESS,PORTNO,PROTOCOL,PROTOCOLVERSION,THRESHOLDNAME,APPLYTHRESHOLDOVER,TIMEOUT from InetService, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=InetService.NAME  AND AM_ManagedObject.RESOURCEID>" + resIDLong; 

		writeSQL(sql, writer, true, false, false, 0, "InetService");

		sql = "select NAME,HOSTNETMASK,SYSDESCR,SYSNAME,SYSOID,'" +  ownerName + "' as OWNERNAME from SnmpNode, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpNode.NAME AND AM_ManagedObject.TYPE IN " + com.adventnet.appmanager.util.Constants.serverTypes + " AND AM_ManagedObject.RESOURCEID>"+resIDLong;

		writeSQL(sql, writer, true, false, false, 0, "SnmpNode");

		sql = "select NAME,HOSTNETMASK,IFINDEX,PHYSMEDIA,PHYSADDR,IFSPEED,IFDESCR,SYSOID,'" +  ownerName + "' as OWNERNAME from SnmpInterface, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=SnmpInterface.NAME  AND AM_ManagedObject.RESOURCEID>" + resIDLong; 

		// This is the only table in this method written with the second flag set.
		writeSQL(sql, writer, true, true, false, 0, "SnmpInterface");

		sql = "select TopoObject.NAME,IPADDRESS,NETMASK,COMMUNITY,WRITECOMMUNITY,SNMPPORT,ISDHCP,BASEMIBS,'" +  ownerName + "' as OWNERNAME,VERSION,USERNAME,CONTEXTNAME,ISSNMP,ISNODE,ISNETWORK,ISINTERFACE from TopoObject, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=TopoObject.NAME AND ManagedObject.NAME=TopoObject.NAME  AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID>" + resIDLong;

		writeSQL(sql, writer, true, false, false, 0, "TopoObject");
		
		// DCXMLNAME, DCDTDNAME, ACTIVE and CONFIGURED are sent as fixed literals rather than the
		// local values, and WEBNMS carries the server index.
		sql = "select CollectData.RESOURCENAME,CollectData.COMPONENTNAME, CollectData.DISPLAYNAME, CollectData.TARGETADDRESS, CollectData.RESOURCETYPE, CollectData.CONFIGCLASS, CollectData.DCCLASS, 'conf/application/' AS DCXMLNAME, 'conf/application/' AS DCDTDNAME, 'false' AS ACTIVE, CollectData.STOREDATA, 'false' AS CONFIGURED, CollectData.POLLINTERVAL, CollectData.APPLNDISCPORT,'" +  ownerName + "' as WEBNMS  from CollectData, AM_ManagedObject, ManagedObject where AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME  AND ManagedObject.TYPE=AM_ManagedObject.TYPE AND ManagedObject.NAME=CollectData.RESOURCENAME AND AM_ManagedObject.RESOURCEID>" + resIDLong;
		
		writeSQL(sql, writer, true, false, false, 0, "CollectData");

		sql = "select NAME,DISCOVER,DISCOVERYSTATUS,'" +  ownerName + "' as OWNERNAME,PARENTNETWORK,PARENTNETMASK from Network, AM_ManagedObject where AM_ManagedObject.RESOURCENAME=Network.NAME  AND AM_ManagedObject.RESOURCEID>" + resIDLong; 
		
		writeSQL(sql, writer, true, false, false, 0, "Network");
		// While this flag is false, HostDetails is sent from EnterpriseUtil.RANGE upward, a full
		// set. After that it is sent from resID upward.
		boolean key = DBUtil.getGlobalConfigValueasBoolean("am.hostdetails.synch.isfirst");
		try {
			sql = "SELECT b.* FROM AM_ManagedObject a INNER JOIN HostDetails b ON a.RESOURCENAME = b.RESOURCENAME WHERE RESOURCEID >"+(key ? resIDLong.longValue():EnterpriseUtil.RANGE);
			writeSQL(sql, writer, "HostDetails");
			// The flag is stored only after writeSQL returns, so a failed full send is tried again
			// on the next sync.
			if(!key)
			{
				DBUtil.insertOrUpdateGlobalConfigValue("am.hostdetails.synch.isfirst", "true");	
			}
		} catch (Exception e) {
			AMLog.logSyncErr("CommDBUtil :: synchMO() exception occurred while get HostDetails row ",e);
		}
	}

	public static void synchDiscoveryDetails(Writer writer, String discID) throws Exception 
	{
		String sql = "select * from DISCOVERYINFO where DISCOVERYID >" + AMSecurityUtil.parseLong(discID);

		writeSimpleSQL(sql, writer, "DISCOVERYINFO");
	}
	
	public static void synchDiscoveryScanDetails(Writer writer, String discID) throws Exception 
	{
		String sql = "select * from DISCOVERYSCANDETAILS where DISCOVERYID >" + AMSecurityUtil.parseLong(discID);

		writeSimpleSQL(sql, writer, "DISCOVERYSCANDETAILS");
	}

	public static void synchADMDiscoveryInfoTable(Writer writer, String infoID) throws Exception 
	{
		String sql = "select * from ADMDISCOVERYINFO where INFOID >" + AMSecurityUtil.parseLong(infoID);

		writeSimpleSQL(sql, writer, "ADMDISCOVERYINFO");
	}


	public static void synchDiscoveryToCredentialMapping(Writer writer, String connId) throws Exception 
	{
		String sql = "select * from DISCOVERYTOCREDENTIALMAPPING where DISCOVERYID >" + AMSecurityUtil.parseLong(connId);

		writeSimpleSQL(sql, writer, "DISCOVERYTOCREDENTIALMAPPING");
	}

	public static void synchDiscoveredDevicesInfoDetails(Writer writer, String connId) throws Exception 
	{
		// The argument is compared with MODTIME, so callers pass a modification time here, not an
		// ID.
		String sql = "select * from DISCOVEREDDEVICESINFO where MODTIME >" + AMSecurityUtil.parseLong(connId);

		writeSimpleSQL(sql, writer, "DISCOVEREDDEVICESINFO");
	}

	public static void synchDiscoveredServicesInfoDetails(Writer writer, String connId) throws Exception 
	{
		String sql = "select * from DISCOVEREDSERVICESINFO where SERVICE_RESID >" + AMSecurityUtil.parseLong(connId);

		writeSimpleSQL(sql, writer, "DISCOVEREDSERVICESINFO");
	}

	public static void synchGMapCountry(Writer writer,String mgID) throws Exception 
	{
		String sql = "select * from AM_GMapCountryResourceRel where ID >" + AMSecurityUtil.parseLong(mgID);
		writeSimpleSQL(sql,writer, "AM_GMapCountryResourceRel");
	}

	public static void synchGMapLocation(Writer writer,String mgID) throws Exception 
	{
		String sql1 = "select * from AM_GMapCountryCoord where ID >" + AMSecurityUtil.parseLong(mgID);
		writeSimpleSQL(sql1,writer, "AM_GMapCountryCoord");
	}

	private static void synchMLAnomaly(Writer sw, String mgID) {
		String sql = "select * from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where ID >" + AMSecurityUtil.parseLong(mgID);
		writeSimpleSQL(sql,sw, "AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER");

	}

	public static void synchAMMO(Writer writer, String resID) throws Exception 
	{
		String sql = "select * from AM_ManagedObject where RESOURCEID >" + AMSecurityUtil.parseLong(resID);
		// On the first sync, rows for monitor types with AMCREATED='YES' are added whatever their
		// RESOURCEID. The flag is stored before writeSQL runs, so if writing fails those rows are
		// not added again.
		if(!DBUtil.getGlobalConfigValueasBoolean("am.managed.server.template.Id.Synched"))
		{
			sql="select * from AM_ManagedObject where (RESOURCEID >" + AMSecurityUtil.parseLong(resID)+" or RESOURCEID in (select TYPEID from AM_MONITOR_TYPES where AMCREATED='YES'))";
			DBUtil.insertIntoGlobalConfig("am.managed.server.template.Id.Synched","true");
		}

		writeSQL(sql, writer, "AM_ManagedObject");
	}

	public static void synchAMHA(Writer writer, String resID) throws Exception 
	{
		String sql = "select * from AM_HOLISTICAPPLICATION where HAID >" + AMSecurityUtil.parseLong(resID);
		writeSQL(sql,writer,"AM_HOLISTICAPPLICATION");
	}

	public static void synchAMHA_EXT(Writer writer, String resID) throws Exception 
	{
		String sql = "select * from AM_HOLISTICAPPLICATION_EXT where RESOURCEID >" + AMSecurityUtil.parseLong(resID);
		writeSimpleSQL(sql, writer, "AM_HOLISTICAPPLICATION_EXT");
	}

	public static void synchAnnotations(Writer writer, String lastModTime) throws Exception 
	{
		// Sends every annotation of any entity that has one modified after lastModTime, so an
		// entity's annotations always travel as a whole set.
		String sql = "select * from ANNOTATION where ENTITY in (select distinct(ENTITY) from ANNOTATION where MODTIME >" + AMSecurityUtil.parseLong(lastModTime) + ")";
		writeSQL(sql, writer, false, false , false, 0, "ANNOTATION");
	}
	
	/**
	 * Each table keeps its own RID watermark, so the two arguments are parsed and compared
	 * separately.
	 */
	public static void synchExtProdIntegTables(Writer writer, String extDeviceRID, String extInterfaceRID) throws Exception 
	{
		String query1= "select * from ExternalDeviceDetails where RID >" + AMSecurityUtil.parseLong(extDeviceRID);
		writeSQL(query1, writer, true, false, true, 0, "ExternalDeviceDetails");
		
		String query2 = "select * from ExternalDeviceInterfaceDetails where RID >" + AMSecurityUtil.parseLong(extInterfaceRID);
		writeSQL(query2, writer, true, false, false, 0, "ExternalDeviceInterfaceDetails");
	}

	/**
	 * No watermark: both Netflow tables are sent in full on every call.
	 */
	public static void synchTrafficInfo(Writer writer) throws Exception 
	{
		String query1= "select * from NetflowRouters";
		writeSQL(query1, writer, "NetflowRouters");
		
		String query2 = "select * from NetflowInterfaces";
		writeSQL(query2, writer, "NetflowInterfaces");
	}

	/**
	 * A null monitorCount means no row exists yet, so one is inserted. Otherwise the row is
	 * updated only when the stored count differs from the current native monitor count. A
	 * non-numeric monitorCount throws from Integer.valueOf before anything is written.
	 */
	public static void syncMASDefaultMonitors(Writer writer, String monitorCount,String serverId) throws Exception 
	{
		int count=com.adventnet.appmanager.util.Constants.getCurrentNativeMonitors();
		if(monitorCount!=null) {
			if(Integer.valueOf(monitorCount)!=count) {
				writer.write("update AM_GLOBALCONFIG set VALUE='"+count+"' where name='am.diagnostics.mas.nativemonitors."+AMSecurityUtil.parseLong(serverId)+"';\n");
			}
		} else {
			writer.write("insert into AM_GLOBALCONFIG values ('am.diagnostics.mas.nativemonitors."+AMSecurityUtil.parseLong(serverId)+"','"+count+"');\n");
		}
		// Runs whether or not the count changed, so the ID list is queued on every call.
		syncMASDefaultMonitorsId(monitorCount,serverId);
	}

	public static void syncMASDefaultMonitorsId(String monitorCount,String serverId){
		try {
			ArrayList defaultId = com.adventnet.appmanager.util.Constants.getNative_ids();
			String name = "am.diagnostics.mas.ids.nativemonitors." + serverId;
			// "0" stands for no native ID list. Otherwise the value is the list's toString form,
			// e.g. "[1, 2]".
			String value = "0";
			if (defaultId != null) {
				value = defaultId.toString();
			}
			if (monitorCount != null) {
				// The update binds value then name, while the insert binds name then value, to
				// match the column order of AM_GLOBALCONFIG.
				EnterpriseUtil.addUpdateQueryToFile("update AM_GLOBALCONFIG set VALUE=? where NAME=?" , new String[]{value, name}, new String[]{"string","string"});
			} else {
				EnterpriseUtil.addUpdateQueryToFile("insert into AM_GLOBALCONFIG values (?,?)" , new String[]{name, value}, new String[]{"string","string"});
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void synchAttributesDependency(Writer writer, String alottedRangeForThisMAS) throws Exception 
	{
		Long alottedRangeForThisMASLong = AMSecurityUtil.parseLong(alottedRangeForThisMAS);
		// A dependency is sent if either end is above the range, so links between this server's
		// attributes and shared ones are included.
		String sql = "select PARENTID,CHILDID from AM_ATTRIBUTESDEPENDENCY where PARENTID >" + alottedRangeForThisMASLong + " or CHILDID >"+alottedRangeForThisMASLong;
		writeSQL(sql,writer,true,false,false,0,"AM_ATTRIBUTESDEPENDENCY");			
	}


	public static void synchWSMInstance(Writer writer, String maxID) throws Exception {
		String sql = "select * from AM_WSM_Instance where ID > " + AMSecurityUtil.parseLong(maxID);
		writeSimpleSQL(sql, writer, "AM_WSM_Instance");
	}
	
	/**
	 * On a full resync (tempSynchReportsNow or newlyAdded), rows are written in passes of up to
	 * 200000. Otherwise only rows above resID are written in one pass.
	 */
	public static void synchAMMOParentChildMapper(Writer writer, String resID, boolean tempSynchReportsNow, String alottedRangeForThisMAS, boolean newlyAdded) throws Exception 
	{		
		AMLog.logSyncDebug("Synching parentchild mapper : the resid:"+resID);
		String sql = null;
		Long alottedRangeForThisMASLong = null;
		Long resIDLong = null;
		try {
			alottedRangeForThisMASLong = AMSecurityUtil.parseLong(alottedRangeForThisMAS);
			resIDLong = AMSecurityUtil.parseLong(resID);
		}
		catch (Exception ex){
			ex.printStackTrace();
			return;
		}
		// The count uses resID but the row queries use the allotted range. The count only decides
		// how many passes run. E.g. a count of 450000 runs three passes, at previousCount 0,
		// 200000 and 400000.
		if(tempSynchReportsNow || newlyAdded)
		{				
			try {
				String selectQuery = "select count(*) as COUNT from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ resIDLong;
				AMLog.logSyncDebug("the selectQuery:"+selectQuery);
				int totalCount = 0;
				ResultSet rs = null;
				try {
					rs = AMConnectionPool.executeQueryStmt(selectQuery);
					if (rs.next())
					{
						totalCount = rs.getInt("COUNT");
					}


				} finally {
					AMConnectionPool.closeResultSet(rs);
				}
				int previousCount = 0;				
				int limitCount = 200000;
				int temp = 0;
				AMLog.logSyncDebug("the previousCount:"+previousCount);
				AMLog.logSyncDebug("the totalCount:"+totalCount);
				while(previousCount < totalCount)
				{	
					if(temp == 0) 
					{
						String sql1 = null;
						// A count below the limit needs no row cap, so the first pass selects
						// everything above the range.
						if(totalCount < limitCount)
						{
							sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ alottedRangeForThisMASLong;
						}
						else
						{
							sql1 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ alottedRangeForThisMASLong;
							sql1 = DBQueryUtil.getTopNValues(sql1, "200000");
						}
						writeSQL(sql1, writer, true, false, true, 0, "AM_PARENTCHILDMAPPER");
						temp = 1;
						previousCount = previousCount + limitCount;
					}				
					else
					{ 
						String sql2 = null;
						if(totalCount - previousCount < limitCount)
						{
							sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ alottedRangeForThisMASLong;
							DBQueryUtil.getInBetweenValues(sql2, previousCount, totalCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
						}
						else
						{
							sql2 = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ alottedRangeForThisMASLong;

						}
						writeSQL(sql2, writer, true, false, true, 0, "AM_PARENTCHILDMAPPER");
						previousCount = previousCount + limitCount;
						DBQueryUtil.getInBetweenValues(sql2, previousCount, limitCount, "AM_PARENTCHILDMAPPER.RELATIONSHIPID");
					}
				}
			} catch (Exception e) {
				AMLog.logSyncErr("Exception while synching parentchild mapper", e);
			}	
		} else {
			sql = "select AM_PARENTCHILDMAPPER.RELATIONSHIPID,AM_PARENTCHILDMAPPER.PARENTID,AM_PARENTCHILDMAPPER.CHILDID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>"+ resIDLong;
			AMLog.logSyncDebug("the am_parentchildmapper query:"+sql);			
			writeSQL(sql, writer, false, false, true, 0, "AM_PARENTCHILDMAPPER");
		}
	}
	
	public static void synchRCA(Writer writer, String resID, boolean tempSynchReportsNow, String alottedRangeForThisMAS, boolean newlyAdded) throws Exception 
    {
		String sql = null; 
       // Incremental syncs start from resID. Full resyncs start from this server's allotted range.
       if(!tempSynchReportsNow && !newlyAdded) {
        sql = "select * FROM AM_RCAMAPPER where PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > " + AMSecurityUtil.parseLong(resID);
        writeSQL(sql, writer, "AM_RCAMAPPER");
       } else {
        sql = "select * FROM AM_RCAMAPPER where PARENTRESOURCEID <= 10 AND CHILDRESOURCEID > " + AMSecurityUtil.parseLong(alottedRangeForThisMAS);
        writeSQL(sql, writer, true, false, false, 0, "AM_RCAMAPPER");        
       }
    }

	/**
	 * Sends AM_ManagedObjectData newer than the given collection time in passes of up to 200000
	 * rows. A count of zero skips the loop, so nothing is written.
	 */
	public static void synchAMMOData(Writer writer, String latestCollectionTimeTemp) throws Exception 
	{				
		long latestCollectionTime = AMSecurityUtil.parseLong(latestCollectionTimeTemp);
		String selectQuery = "select count(*) as COUNT from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime;
		int totalCount=0;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(selectQuery);
			if(rs.next())
			{
				totalCount = rs.getInt("COUNT");
			}
		}
		finally{
			AMConnectionPool.closeResultSet(rs);		
		}
		int previousCount = 0;
		int limitCount=200000;
		int temp = 0;
		while(previousCount < totalCount)
		{
			if(temp == 0)
			{		
				String sql = null;
				// The first pass is capped at the real count when it is below the limit. E.g.
				// 150000 rows gives one pass with a top-150000 query.
				if(totalCount < limitCount)
				{	
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime;
					sql = DBQueryUtil.getTopNValues(sql, totalCount);
				}
				else
				{
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime;
					sql = DBQueryUtil.getTopNValues(sql, "200000");

				}
				writeSimpleSQL(sql, writer, "AM_ManagedObjectData");
				temp = 1;
				previousCount = previousCount+limitCount;
			}
			else
			{	
				String sql =null;
				if(totalCount - previousCount < limitCount)
				{	
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime;
					sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "COLLECTIONTIME");
				}
				else
				{
					sql = "select * from AM_ManagedObjectData where COLLECTIONTIME >" + latestCollectionTime;
					sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "COLLECTIONTIME");
				}	
				writeSimpleSQL(sql, writer, "AM_ManagedObjectData");
				previousCount = previousCount + limitCount;
			}
		}
	}

	private static void synchDiagnosticsAnnotation(Writer sw, String time) throws Exception 
	{
		// Rows must be newer than the given time and have an ID at or above Constants.RANGE. The
		// diagnostics event and alert methods below use the same two filters.
		String sql = "select * from DIAGNOSTICSANNOTATION where TIME >" + AMSecurityUtil.parseLong(time)+ " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false , false, 0, "DIAGNOSTICSANNOTATION");

	}

	private static void synchDiagnosticsEvent(Writer sw, String time) throws Exception 
	{
		String sql = "select * from DIAGNOSTICSEVENT where TIME >" + AMSecurityUtil.parseLong(time)+ " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false , false, 0, "DIAGNOSTICSEVENT");
	}

	private static void synchDiagnosticsAlert(Writer sw, String time) throws Exception 
	{
		String sql = "select * from DIAGNOSTICSALERT where TIME >" + AMSecurityUtil.parseLong(time)+ " and ID >= "+Constants.RANGE;
		writeSQL(sql, sw, true, false , false, 0, "DIAGNOSTICSALERT");

	}

    private static Integer noOfReportTablesDataQueriesWritten = 0;
	private static final long REPORT_TABLES_CUSTOM_PERIOD = 24*60*60*1000L;
	private static final int MAX_REPORT_TABLES_DATA_SYNCH_COUNT = 500000;

	private static void synchMissingMonitorAlert(Writer sw) throws Exception{
		try{
			List<String> queriesList = EnterpriseUtil.getMissingAlertMonitorResourceId();
			if(queriesList.size()>0){
				AMLog.logResyncDebug("CommDBUtil.synchMissingMonitorAlert(): missing alert to resync to admin server :" + queriesList.size());
				sw.write("--dofullcacherefresh\n");
	        	for(String query : queriesList)
	        	{
	        		CommDBUtil.writeSQL(query, sw, true, false, false,0,"Alert");
	        		AMLog.logResyncDebug("CommDBUtil.synchMissingMonitorAlert(): query " + query);
	        	}
	        	AMLog.logResyncDebug("CommDBUtil.synchMissingMonitorAlert(): work done hence clearing the list : size " + queriesList.size());
				EnterpriseUtil.getMissingAlertMonitorResourceId().clear();
				AMLog.logResyncDebug("CommDBUtil.synchMissingMonitorAlert(): MissingAlertMonitorResourceId is cleared : size : " + EnterpriseUtil.getMissingAlertMonitorResourceId().size());
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil.synchMissingMonitorAlert(): Error "+e.getMessage());
		}
	}
	
	public static void writeReportsDataSQL(String sqlQuery, Writer writer, String tableName) throws SQLException, IOException
	{
		if(CommDBUtil.executeDirectMssqlToMssqlQuery(sqlQuery, tableName)) return;
		ResultSetMetaData rsmd = null;
		ResultSet rs = null;

		try {
			AMLog.logSyncDebug("CommDBUtil.writeReportsDataSQL(): Reports Data SQL ======>>>> " + sqlQuery + " : " + tableName);
			rs = AMConnectionPool.executeQueryStmt(sqlQuery);
			rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			StringBuilder insertQuery;
			String temp;

			String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);

			if(tableName_Verified == null) {
				AMLog.debug("CommDBUtil.writeReportsDataSQL() :: Invalid Table name: "+tableName+". Hence skipping.");
				return;
			}

			while (rs.next()) {
				insertQuery = new StringBuilder("insert into ").append(tableName_Verified).append(" values(");
                for (int i = 1; i <= columnCount;i++) {
                    temp = rs.getString(i);
                    if(temp == null || temp.trim().equals(""))
                        temp = "-1";
                    insertQuery.append("'").append(temp.replace("'", "''")).append("'");
                    if(i < columnCount) {
                    	insertQuery.append(",");
                    }
                }
                insertQuery.append(");").toString();
                writer.write(insertQuery.toString());
                writer.write("\n");
                noOfReportTablesDataQueriesWritten++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}
	
	private static void synchMisMatchAlert(Writer sw) throws Exception {
		try{
			List<String> queriesList = EnterpriseUtil.getMisMatchAlertQueryList();
			if(queriesList.size() > 0){
				AMLog.logResyncDebug("CommDBUtil.synchMisMatchAlert(): resync mismatch alerts to admin server :" + queriesList.toString());
				sw.write("--dofullcacherefresh\n");
				for(String query : queriesList)
				{
					CommDBUtil.writeSQL(query, sw, true, false, false,0,"Alert");
					AMLog.logResyncDebug("CommDBUtil.synchMisMatchAlert(): query " + query);
				}
				
            	AMLog.logResyncDebug("CommDBUtil.synchMisMatchAlert(): work done hence clearing the list : size " + queriesList.size());
				EnterpriseUtil.getMisMatchAlertQueryList().clear();
				AMLog.logResyncDebug("CommDBUtil.synchMisMatchAlert(): MissingAlertMonitorResourceId is cleared : size : " + EnterpriseUtil.getMisMatchAlertQueryList().size());
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil.synchMisMatchAlert(): Error "+e.getMessage());
		}
	}
	
	private static void synchMissingMO(Writer sw) throws Exception {
		try{
			List<String> missingMOList = EnterpriseUtil.getMissingMOList();
			if(missingMOList.size() > 0){
				AMLog.logResyncDebug("CommDBUtil.synchMissingMO(): resync mismatch MO to admin server :" + missingMOList.toString());
				String resId = EnterpriseUtil.convertListToBuffer(missingMOList);
				String managedObjectInsertQuery = "select * from AM_ManagedObject where RESOURCEID in (" + resId +")" ;
				CommDBUtil.writeSQL(managedObjectInsertQuery, sw, "AM_ManagedObject");
            	AMLog.logResyncDebug("CommDBUtil.synchMissingMO(): work done hence removing the resyncResIdList from missingMOList");
				EnterpriseUtil.getMissingMOList().clear();
				AMLog.logResyncDebug("CommDBUtil.synchMissingMO(): missingMOList is cleared : size : " + EnterpriseUtil.getMissingMOList().size());
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil.synchMissingMO(): Error "+e.getMessage());
		}
	}

	private static void synchMissingUnManagedNodes(Writer sw) throws Exception {
		try{
			List<String> missingMOList = EnterpriseUtil.getMissingUnManagedNodesList();
			if(missingMOList.size() > 0){
				AMLog.logResyncDebug("CommDBUtil.synchMissingUnManagedNodes(): resync mismatch UnManagedNodes to admin server :" + missingMOList.toString());
				String resId = EnterpriseUtil.convertListToBuffer(missingMOList);
				String managedObjectInsertQuery = "select * from AM_UnManagedNodes where resid in (" + resId +")" ;
				CommDBUtil.writeSQL(managedObjectInsertQuery, sw, "AM_UnManagedNodes");
				AMLog.logResyncDebug("CommDBUtil.synchMissingUnManagedNodes(): work done hence removing the resyncResIdList from missingUnManagedNodesList");
				EnterpriseUtil.getMissingUnManagedNodesList().clear();
				AMLog.logResyncDebug("CommDBUtil.synchMissingUnManagedNodes(): missingUnManagedNodesList is cleared : size : " + EnterpriseUtil.getMissingUnManagedNodesList().size());
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil.synchMissingUnManagedNodes(): Error "+e.getMessage());
		}
	}


	private static void synchParentChildMapper(Writer sw) throws Exception {
		try{
			List<String> missingPCMList = EnterpriseUtil.getMissingPCMList();
			if(missingPCMList.size() > 0){
				AMLog.logResyncDebug("CommDBUtil.synchParentChildMapper(): resync mismatch pcm to admin server :" + missingPCMList.toString());
	            String rId = EnterpriseUtil.convertListToBuffer(missingPCMList);
	            String pcmInsertQuery = "select * from AM_PARENTCHILDMAPPER where RELATIONSHIPID in (" + rId +")" ;
	        	CommDBUtil.writeSQL(pcmInsertQuery, sw, "AM_PARENTCHILDMAPPER");
            	AMLog.logResyncDebug("CommDBUtil.synchParentChildMapper(): work done hence removing the PCMList from missingPCMList");
				EnterpriseUtil.getMissingPCMList().clear();
				AMLog.logResyncDebug("CommDBUtil.synchParentChildMapper(): missingPCMList is cleared : size : " + EnterpriseUtil.getMissingPCMList().size());
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil.synchParentChildMapper(): Error "+e.getMessage());
		}
	}


	private static void syncMODowntimeData(Writer sw) {
		try{
			List<String> MissedDowntimeDataList = EnterpriseUtil.getMissedDowntimeDataList();
			if(MissedDowntimeDataList.isEmpty()){
				return;
			}	
			String query =null;
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT RESID,DOWNTIME,UPTIME,TYPE,-1 as REASONID FROM AM_MO_DowntimeData WHERE ");
			// each entry is "<resid>_<downtime>"
			for(String ids : MissedDowntimeDataList){
				String[] arr = ids.split("_");
				sql.append("(RESID="+arr[0]+" AND DOWNTIME="+arr[1]+") OR ");
			}
			query = sql.substring(0,sql.length()-4);
			CommDBUtil.writeSQL(query,sw,"AM_MO_DowntimeData");
			AMLog.logResyncDebug("CommDBUtil.syncMODowntimeData(): work done hence removing the DowntimeDataList from MODowntimeDataList");
			EnterpriseUtil.getMissedDowntimeDataList().clear();
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: syncMODowntimeData(): Error " + e.getMessage());
		}
	}


	private static void reSyncTablesMissingData(Writer sw) {
		ResultSet rs = null;
		PreparedStatement ps = null, ps1 = null;
		StringBuilder qry = new StringBuilder();
		
		try {
			String query = "SELECT ID,TABLENAME,COLUMNNAME,MISSINGDATA,MISSINGDATACOUNT FROM AM_RESYNC_TABLE_DATA WHERE ID > 0 ORDER BY ID";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			
			long missingDataCount = 0;
			while(rs.next()){
				try{
					missingDataCount = missingDataCount + rs.getLong("MISSINGDATACOUNT");
					
					String tableName = AMSecurityUtil.matchTableNamePattern(rs.getString("TABLENAME"));
					String columnNames = AMSecurityUtil.matchColumnNamesPattern(rs.getString("COLUMNNAME"));
					JSONArray jsonArray = new JSONArray(rs.getString("MISSINGDATA"));
					
					qry.setLength(0);
					qry.append("SELECT * FROM ").append(tableName).append(" WHERE ");
					
					int count = 0;
					String[] columns = columnNames.split(",");
					
					int columnCount = columns.length;
					
					// each entry holds the key column values separated by '#'; rows are written in batches of 100
					for(Object columnValueList : jsonArray) {
						String[] columnValue = columnValueList.toString().split("#");
						qry.append("(");
						for(int i=0; i<columnCount; i++) {
							qry.append(columns[i]).append("=").append(AMSecurityUtil.matchColumnNamesPattern(columnValue[i]));
							if(i< (columnCount-1)) {
								qry.append(" AND ");
							}
						}
						qry.append(") OR ");
						count++;
						
						if(count >= 100) {
							qry.setLength(qry.length()-4);
							CommDBUtil.writeResyncData(qry.toString(), sw, tableName);
							
							count = 0;
							qry.setLength(0);
							qry.append("SELECT * FROM ").append(tableName).append(" WHERE ");
						}
					}
					
					if(count > 0) {
						String query1 = qry.substring(0,qry.length()-4);
						CommDBUtil.writeResyncData(query1, sw, tableName);
					}
					
					AMLog.logResyncDebug("CommDBUtil.reSyncTablesMissingData(): table name : " + tableName);
					
					long resyncTableDataID = rs.getLong("ID");
					String query2 = "DELETE FROM AM_RESYNC_TABLE_DATA WHERE ID = ?";
					ps1 = AMConnectionPool.getPreparedStatement(query2);
					ps1.setLong(1, resyncTableDataID);
					AMConnectionPool.executeUpdateStmt(ps1);
					AMLog.logResyncDebug("CommDBUtil.reSyncTablesMissingData(): deleted the record from AM_RESYNC_TABLE_DATA table for ID : " + resyncTableDataID + " table name : " + tableName);
					
					// stop for this run once enough missing rows have been written
					if(missingDataCount >= 20000l) {
						break;
					}
				}catch(Exception e){
					AMLog.logResyncDebug("CommDBUtil.reSyncTablesMissingData(): Error while processing the table name : " + rs.getString("TABLENAME") + " Error : " + e.getMessage());
				}finally {
					AMConnectionPool.closePreparedStatement(ps1);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: reSyncTablesMissingData(): Error " + e.getMessage());
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	private static void writeResyncData(String query, Writer sw, String tableName) {

		try {
			if (tableName.toLowerCase().contains("minmaxavgdata")
					|| "AM_MinMaxAvgLog".equalsIgnoreCase(tableName)
					|| "AM_HostThreadCountData".equalsIgnoreCase(tableName)
					|| "AM_Hana_Archival_Table".equalsIgnoreCase(tableName)) {

				CommDBUtil.writeReportsDataSQL(query, sw, tableName);
			}else {
				CommDBUtil.writeSQL(query, sw, tableName);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: writeResyncData(): Error " + e
					.getMessage());
		} 
	}

	private static void syncMissingAttributeId(Writer sw) {
		try {
			List<String> missedAttributeIdList = EnterpriseUtil.getMissingAttributeIdList();
			if (missedAttributeIdList.isEmpty()) {
				return;
			}
			AMLog.logResyncDebug("CommDBUtil.syncMissingAttributeId(): missing ids " + missedAttributeIdList.toString());
			String idsString = EnterpriseUtil.convertListToBuffer(missedAttributeIdList);
			String query = "select * from AM_ATTRIBUTES where ATTRIBUTEID IN (" + idsString + ")";
			writeSQL(query, sw, "AM_ATTRIBUTES");
			AMLog.logResyncDebug("CommDBUtil.syncMissingAttributeId(): work done, removing the missing ids from missedAttributeIdList");
			EnterpriseUtil.getMissingAttributeIdList().clear();
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: syncMissingAttributeId(): Specific Error " + e.getMessage());
		}
	}

	private static void syncMissingAttributeExtId(Writer sw) {
		try {
			List<String> missedAttributeExtIdList = EnterpriseUtil.getMissingAttributeExtIdList();
			if (missedAttributeExtIdList.isEmpty()) {
				return;
			}
			AMLog.logResyncDebug("CommDBUtil.syncMissingAttributeExtId(): missing ids " + missedAttributeExtIdList.toString());
			String idsString = EnterpriseUtil.convertListToBuffer(missedAttributeExtIdList);
			String query = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID IN (" + idsString + ")";
			writeSQL(query, sw, true, false, false, 0, "AM_ATTRIBUTES_EXT");
			AMLog.logResyncDebug("CommDBUtil.syncMissingAttributeExtId(): work done, removing the missing ids from missedAttributeExtIdList");
			EnterpriseUtil.getMissingAttributeExtIdList().clear();
		
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: syncMissingAttributeExtId(): Specific Error " + e.getMessage());
		}
	}

	private static void syncMissingCollectData(Writer sw) {
		try {
			List<String> missingCollectDataList = EnterpriseUtil.getMissingCollectDataList();
			if (missingCollectDataList.isEmpty()) {
				return;
			}
			AMLog.logResyncDebug("CommDBUtil.syncMissingCollectData(): missing resources " + missingCollectDataList.toString());

			StringBuilder sb = new StringBuilder();
			int count = 0;
			String pad = "";
			// resource names are queried in batches of 50
			for (String resources : missingCollectDataList) {
				count++;
				sb.append(pad).append("'").append(resources == null ? null : resources.replace("'", "''")).append("'");
				pad = ",";
				if (count % 50 == 0) {
					String query = "SELECT CD.RESOURCENAME, CD.COMPONENTNAME, CD.DISPLAYNAME, CD.TARGETADDRESS, "
							+ "CD.RESOURCETYPE, CD.CONFIGCLASS, CD.DCCLASS, 'conf/application/' AS DCXMLNAME, "
							+ "'conf/application/' AS DCDTDNAME, 'false' AS ACTIVE, CD.STOREDATA, 'false' AS CONFIGURED, "
							+ "CD.POLLINTERVAL, CD.APPLNDISCPORT, CD.WEBNMS FROM CollectData CD WHERE CD.RESOURCENAME IN (" + sb.toString() + ")";
					CommDBUtil.writeSQL(query, sw, true, false, false, 0, "CollectData");
					sb.setLength(0);
				}
			}

			if (sb.length() > 0) {
				String query = "SELECT CD.RESOURCENAME, CD.COMPONENTNAME, CD.DISPLAYNAME, CD.TARGETADDRESS, "
						+ "CD.RESOURCETYPE, CD.CONFIGCLASS, CD.DCCLASS, 'conf/application/' AS DCXMLNAME, "
						+ "'conf/application/' AS DCDTDNAME, 'false' AS ACTIVE, CD.STOREDATA, 'false' AS CONFIGURED, "
						+ "CD.POLLINTERVAL, CD.APPLNDISCPORT, CD.WEBNMS FROM CollectData CD WHERE CD.RESOURCENAME IN (" + sb.toString() + ")";
				CommDBUtil.writeSQL(query, sw, true, false, false, 0, "CollectData");
			}
			AMLog.logResyncDebug("CommDBUtil.syncMissingCollectData(): work done, removing missing entries from missingCollectDataList");
			EnterpriseUtil.getMissingCollectDataList().clear();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("CommDBUtil :: syncMissingCollectData(): Error " + e.getMessage());
		}
	}


/*
 * Builds SQL text on the managed server and writes it to a Writer, so that report (archived)
 * tables and their rows can be recreated on the admin server.
 */
	/**
	 * Writes create statements for report tables the admin side lacks, then select statements for
	 * rows newer than lastArchivedTime, which must parse as a long in milliseconds.
	 * AM_MinMaxAvgData and tables in reSynchReportTableNamesList are skipped here; the resync path
	 * handles the listed ones.
	 */
	public static void synchReportsTableData(Writer writer, 
			String lastArchivedTime, List admintableList, List<String> reSynchReportTableNamesList) {
		long startTime = Long.parseLong(lastArchivedTime);
		AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): START: lastArchivedTime="+lastArchivedTime+"   "+new Date(startTime));
		// The counter is reset on entry and again before leaving, so a run counts only its own
		// queries.
		synchronized(noOfReportTablesDataQueriesWritten) {
			noOfReportTablesDataQueriesWritten = 0;
			Map<String, Integer> repTableMap = new HashMap<String, Integer>();
			// Configuration-info tables never take part in report sync.
			String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where "
				+"(ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN "
				+"('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(sql);
				//The below chunk of code will check if the lastArchivedTime value is setup
				//to lowest possible value, if so adjust it to the min available time value in AM_RESPONSETIME_MinMaxAvgData table.
				if(Constants.LOWEST_TIME.equals(lastArchivedTime)){
					ResultSet rs1 = null;
					try {
						rs1 = AMConnectionPool.executeQueryStmt("select min(AM_RESPONSETIME_MinMaxAvgData.ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData");
						if (rs1.next()) {
							long temp = rs1.getLong("ARCHIVEDTIME");
							if (temp > 0) {
								// One is subtracted because every later filter uses ARCHIVEDTIME >
								// start. With a minimum of 1000 the start becomes 999, so the row
								// at 1000 is included. If the table is empty or its minimum is 0,
								// the lowest time is kept.
								lastArchivedTime = Long.toString(temp - 1);
								startTime = temp - 1;
							}
						}						
					} finally {
						AMConnectionPool.closeStatement(rs1);
					}
				}

				int totRepTablesDataCount = 0;
				while (rs.next()) {
					String repTableName = rs.getString("ARCHIVEDDATA_TABLENAME");
					String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
					if (tableName_Verified == null) {
						AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid "
							+"Table name: "+repTableName+". Hence skipping.");
						return;
					}

					//exclude MinMaxAvgData table or the reSychReportTableNamesList.
					if (!repTableName.equals("AM_MinMaxAvgData")
						&& !reSynchReportTableNamesList.contains(repTableName)) {
						try {
							// Only the lower bound is used here. The count decides whether a table
							// gets a select later and whether the total passes the 500000
							// threshold.
							String selectQuery = "select count(*) as COUNT from "
								+tableName_Verified+" where ARCHIVEDTIME >"
								+Long.parseLong(lastArchivedTime);
							int count = 0;
							ResultSet rs1 = null;
							try {
								rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
								if (rs1.next()) {
									count = rs1.getInt("COUNT");
									repTableMap.put(repTableName, count);
									totRepTablesDataCount += count;
									String query = null;
									try {
										//if the table is not present in admin table list, add it to the admin database.
										if (!admintableList.contains(repTableName.
												toLowerCase())) {
											// admintableList is checked against the lowercased
											// name, so it must hold lowercase names. These eight
											// columns match the columns selected below.
											query = "create table "+repTableName+
												" (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,"
												+"ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,"
												+"TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID));\n";
											writer.write(query);
											query = new StringBuilder("CREATE INDEX ")
												.append(repTableName).append("_ndx")
												.append(" ON ").append(repTableName)
												.append(" (RESID)").append(";\n").toString();
											writer.write(query);
											AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): CREATING NEW TABLE "+repTableName);
											AMLog.debug(new StringBuilder("CommDBUtil : Creating " +
												"Index for newly created archivedtables in admin server..")
												.append(repTableName).toString());
										}
									} catch (Exception exc) {
										AMLog.fatal("Table creation failed for table "+repTableName+" with msg "+exc.getMessage());
										exc.printStackTrace();
									}
								}
							} finally {
								AMConnectionPool.closeStatement(rs1);
							}
						} catch (Exception e) {
							AMLog.fatal("Enterprise :  Table "+repTableName+" doen't Exist");
						}
					}
				}
				AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount="+totRepTablesDataCount+"   noOfReportTablesDataQueriesWritten="+noOfReportTablesDataQueriesWritten);
				String selectSql = null;
				// Above 500000 pending rows in total, data is sent in one-day windows until the
				// counter reaches 500000 or the current time is reached. Otherwise a single window
				// up to now covers everything.
				boolean customPeriodSynchUp = totRepTablesDataCount > 500000;
				// write the query to transfer report tables data from the managed server to admin server
				if (totRepTablesDataCount > 0) {
					if (!customPeriodSynchUp) {
						// Taken once, so every table shares the same upper bound.
						long currentTime = System.currentTimeMillis();
						for (String repTableName : repTableMap.keySet()) {
							int repTableDataCount = repTableMap.get(repTableName);
							if (repTableName.trim().equals("")	|| repTableDataCount <= 0) {
								continue;
							}

							String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
							if (tableName_Verified == null) {
								AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
								return;
							}
							selectSql = new StringBuilder("select ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT from ")
								.append(tableName_Verified).append(" where ARCHIVEDTIME >")
								.append(Long.parseLong(lastArchivedTime))
								.append(" and ARCHIVEDTIME <= ").append(currentTime).toString();
							writeReportsDataSQL(selectSql, writer, repTableName);
						}
						// reset the synch reports data now condition
						EnterpriseUtil.setSynchReportsDataNow(false);
						AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): starttime="+new Date(Long.parseLong(lastArchivedTime))+"     endtime="+new Date(currentTime)+"   No. of quereis written="+noOfReportTablesDataQueriesWritten);
					} else {
						long endTime = 0;
						boolean currentTimeReached = false;
						while (noOfReportTablesDataQueriesWritten < 500000 && !currentTimeReached) {
							// 24*60*60*1000 = 86400000 ms. Windows are (start, end] and start is
							// then set to end, so they adjoin and no row falls into two windows.
							endTime = startTime + (24 * 60 * 60 * 1000);
							long currentTime = System.currentTimeMillis();
							// The last window is clipped to now, which ends the loop even when the
							// 500000 cap was not hit.
							if (endTime > currentTime) {
								endTime = currentTime;
								currentTimeReached = true;
							}
							for (String repTableName : repTableMap.keySet()) {
								int repTableDataCount = repTableMap.get(repTableName);
								if (repTableName.trim().equals("")	|| repTableDataCount <= 0) {
									continue;
								}

								String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
								if (tableName_Verified == null) {
									AMLog.debug("CommDBUtil.synchReportsTableData() :: Invalid Table name: "+repTableName+". Hence skipping.");
									return;
								}
								selectSql = new StringBuilder("select ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT from ")
									.append(tableName_Verified).append(" where ARCHIVEDTIME >")
									.append(startTime).append(" and ARCHIVEDTIME <= ")
									.append(endTime).toString();
								writeReportsDataSQL(selectSql, writer, repTableName);
							}
							startTime = endTime;
						}

						// set the synch reports data now flag.
						EnterpriseUtil.setSynchReportsDataNow(true);
						AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): "
								+"CUSTOM PERIOD-> starttime="+new Date(Long.parseLong(lastArchivedTime))+"   endtime: "+new Date(endTime)+"  NO. of quereis written="+noOfReportTablesDataQueriesWritten);
					}
				} else {
					EnterpriseUtil.setSynchReportsDataNow(false);
					AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): totRepTablesDataCount is 0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			noOfReportTablesDataQueriesWritten=0;
		}
		AMLog.logSyncDebug("CommDBUtil.synchReportsTableData(): END");
	}

	/**
	 * Copies rows with duration=2 inside the interval from getOneDayTimeInterval. This runs only
	 * when lastArchivedTime is at or after that interval's start; earlier times are left to
	 * synchReportsTableData. Managed-object history is always written afterwards, and the daily
	 * report flag is always cleared.
	 */
	private static void sychDailyReportsTableData(Writer sw,String lastArchivedTimeText, List admintableList, List<String> reSynchReportTableNamesList) {
		Properties oneDayTimeInterval = getOneDayTimeInterval();
		String startTime = oneDayTimeInterval.getProperty("startTime");
		String endTime = oneDayTimeInterval.getProperty("endTime");
		long lastArchivedTime=0,starttimeLong=0,endTimeLong=0;
		if(lastArchivedTimeText!=null && !lastArchivedTimeText.trim().equals("")){
			try{
				lastArchivedTime=Long.parseLong(lastArchivedTimeText);
				starttimeLong=Long.parseLong(startTime);
				endTimeLong=Long.parseLong(endTime);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		//if the lastArchivedTime is less than the oneDayTimeInterval start time, skip the daily report tables synch.
		if(lastArchivedTime < starttimeLong){
			AMLog.logSyncDebug("CommDBUtil:::sychDailyReportsTableData Is skipped as the last "
					+"archivedTime is less than the oneDayTimeInterval start time .Details:  lastArchivedTime : "+new Date(lastArchivedTime) +" ;oneDayTimeInterval start time: "+new Date(starttimeLong)+" . Hence synchReportsTableData will take care of this task.");
		} else {
			AMLog.logSyncDebug("Inside Synch Daily Report=======>StartTime====>" + new Date(starttimeLong)+ "EndTime====>"+ new Date(endTimeLong));
			Hashtable table = new Hashtable();
			ArrayList<String> tableList = new ArrayList<String>();
			String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where "
				+"ISARCHIVEING=1 or REPORTS_ENABLED=1";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(sql);
				while (rs.next()) {
					String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
					String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
					if (tableName_Verified == null) {
						AMLog.debug("CommDBUtil::sychDailyReportsTableData() :: "
								+"Invalid Table name: "+tableName+". Hence skipping.");
						continue;
					}
					if (!tableName.equals("AM_MinMaxAvgData")
							&& !reSynchReportTableNamesList.contains(tableName)) {
						ResultSet rs1 = null;
						try {
							// Both bounds are strict here, unlike the (start, end] windows of the
							// other methods.
							String selectQuery = "select count(*) as COUNT from "
								+tableName_Verified+" where ARCHIVEDTIME >" + starttimeLong
								+ " and ARCHIVEDTIME <" + endTimeLong
								+ " and duration=2";
							int totalCount = 0;
							rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
							if (rs1.next()) {
								totalCount = rs1.getInt("COUNT");
								table.put(tableName, totalCount);
							}
							// A table is listed only when its count query did not throw. A listed
							// table with no count entry gets totalCount 0, so it receives only its
							// create statements and no select.
							tableList.add(tableName);
						} catch (Exception e) {
							AMLog.logSyncErr("Enterprise :  Table "+tableName + " doen't Exist", e);
						}finally{
							AMConnectionPool.closeStatement(rs1);
						}
					}
				}
			} catch(SQLException e){
				AMLog.logSyncErr("Exception in Report synching module", e);
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
			for (String tableName : tableList) {
				int totalCount = 0;
				if (table.get(tableName) != null) {
					totalCount = ((Integer) table.get(tableName)).intValue();
				}
				try {
					String query = null;
					if (!admintableList.contains(tableName.toLowerCase())) {
						query = "create table " + tableName
						+ " (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,"
						+ "MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY ("
						+ "ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID" + "));\n";
						sw.write(query);
						query = new StringBuilder("CREATE INDEX ")
							.append(tableName).append("_ndx").append(" ON ")
							.append(tableName).append(" (RESID)").append(";\n").toString();
						sw.write(query);
						AMLog.logSyncDebug("CREATING NEW TABLE Query : "+ query);
						AMLog.debug(new StringBuilder("Creating Index for newly created " +
								"archivedtables in admin server..").append(tableName).toString());
					}
				} catch (Exception exc) {
					AMLog.logSyncErr("Table creation failed for table "
							+ tableName, exc);
				}

				// Rows are sent in pages of 200000. For 450000 rows, the first page takes the top
				// 200000 and previousCount becomes 200000. The remainder of 250000 is not below
				// the limit, so the next call passes (200000, 200000) and previousCount becomes
				// 400000. The remainder of 50000 is below the limit, so the next call passes
				// (400000, totalCount) and previousCount becomes 600000, which ends the loop.
				int previousCount = 0;
				int limitCount = 200000;
				int temp = 0;
				String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
				if (tableName_Verified == null) {
					AMLog.debug("CommDBUtil::sychDailyReportsTableData() ::"
							+" Invalid Table name: "+tableName+". Hence skipping.");
					return;
				}
				while (previousCount < totalCount) {
					String selectSql = null;
					if (temp == 0) {
						if (totalCount < limitCount) {
							selectSql = "select * from " + tableName_Verified
							+ " where ARCHIVEDTIME >" + starttimeLong + " and ARCHIVEDTIME <" + endTimeLong + " and duration=2";
							selectSql = DBQueryUtil.getTopNValues(selectSql,totalCount);
						} else {
							selectSql = "select * from " + tableName_Verified
							+ " where ARCHIVEDTIME >" + starttimeLong + " and ARCHIVEDTIME <" + endTimeLong + " and duration=2";
							selectSql = DBQueryUtil.getTopNValues(selectSql,"200000");
						}
						temp = 1;
						// previousCount grows by the full limit even after a short first page, so
						// a table with fewer than 200000 rows needs only one pass.
						previousCount += limitCount;
					} else {
						if ((totalCount - previousCount) < limitCount) {
							selectSql = "select * from " + tableName_Verified
							+ " where ARCHIVEDTIME >" + starttimeLong + " and ARCHIVEDTIME <" + endTimeLong + " and duration=2";
							selectSql = DBQueryUtil.getInBetweenValues(selectSql,previousCount,totalCount, "ARCHIVEDTIME");
						} else {
							selectSql = "select * from " + tableName_Verified 
							+ " where ARCHIVEDTIME >" + starttimeLong + " and ARCHIVEDTIME <" + endTimeLong + " and duration=2";
							selectSql = DBQueryUtil.getInBetweenValues(selectSql,previousCount,limitCount, "ARCHIVEDTIME");
						}
						previousCount += limitCount;
					}
					if (selectSql == null) {
						continue;
					}
					try {
						AMLog.logSyncDebug("Daily Report Synch Query========>" + selectSql);
						writeSQL(selectSql, sw, tableName);
					} catch (Exception e) {
						AMLog.logSyncErr("Exception in synching daily reports", e);
					}
				}
			}
		}
		synchAMManagedObjectHistoryDataDaily(sw);
		EnterpriseUtil.setSynchDailyReport(false);
	}

	/**
	 * Resyncs each table from its own stored time. Rows after that time are counted per table, and
	 * a table with none pending gets its AM_RESYNCH_REPORTS_TABLES row deleted. The data is then
	 * sent in one-day windows, bounded by a counter cap of 500000 shared across all tables.
	 */
	public static void reSynchReportsTableData(Writer writer, Map<String, Long> reSynchTablesMap)
	throws Exception {
		AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData START");
		synchronized(noOfReportTablesDataQueriesWritten) {
			noOfReportTablesDataQueriesWritten = 0;

			int totalReportsTableDatatobeWritten = 0;
			ResultSet rs1 = null;
			String selectSql = null;
			Map<String, Integer> repTableMap = new HashMap<String, Integer>(5);
			try {
				if (reSynchTablesMap.size() > 0) {
					// get the count of the table data to check the condition for
					// Synch the report table data to the admin server.
					int count = 0;
					for (Map.Entry<String, Long> entry : reSynchTablesMap.entrySet()) {
						try {
							String tableName = AMSecurityUtil.matchTableNamePattern(entry.getKey());
							Long maxArchiveTime = entry.getValue();
							String selectQuery = new StringBuilder("select count(*) as COUNT from ")
								.append(tableName).append(" where ARCHIVEDTIME >").append(maxArchiveTime).toString();
							rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
							if (rs1.next()) {
								count = rs1.getInt("COUNT");
								if (count > 0) {
									repTableMap.put(tableName, count);
								} else {
									String delQuery = new StringBuilder("delete from AM_RESYNCH_REPORTS_TABLES where TABLENAME='")
										.append(tableName)
										.append("' and MAS_ID=")
										.append(EnterpriseUtil.getManagedServerIndex())
										.toString();
									// The delete is queued through EnterpriseUtil rather than run
									// here.
									EnterpriseUtil.addUpdateQueryToFile(delQuery);
								}
								totalReportsTableDatatobeWritten = totalReportsTableDatatobeWritten
									+ count;
							}
						} finally {
							AMConnectionPool.closeResultSet(rs1);
						}
					}

					if (totalReportsTableDatatobeWritten > 0) {
						// write the query to transfer report tables data from the managed server to admin server
						String repTableName = null;
						Long lastArchivedTime = null;
						Long endTime = null;
						for (Map.Entry<String, Integer> entry : repTableMap.entrySet()) {
							repTableName = AMSecurityUtil.matchTableNamePattern(entry.getKey());
							
							// If the lastArchivedTime = LOWEST_TIME, obtain the lowest
							// archivedTime from the corresponding reports table data
							// (statistics table).
							lastArchivedTime = reSynchTablesMap.get(repTableName);
							long startTime = lastArchivedTime;
							// For the lowest time, the start is moved to one below the table's
							// minimum, for the same strict > filter as above.
							if (Constants.LOWEST_TIME.equals(Long.toString(startTime))) {
								ResultSet rs2 = null;
								try {
									rs2 = AMConnectionPool.executeQueryStmt(
										new StringBuilder("select min(ARCHIVEDTIME) as ARCHIVEDTIME from ")
										.append(repTableName).toString());
									if (rs2.next()) {
										long temp = rs2.getLong("ARCHIVEDTIME");
										if (temp > 0) {
											startTime = temp - 1;
										}
									}									
								} finally {
									AMConnectionPool.closeStatement(rs2);
								}
							}
							
							long currentTime = System.currentTimeMillis();
							boolean currentTimeReached = false;
							while (noOfReportTablesDataQueriesWritten < 500000
								&& !currentTimeReached) {
								// 86400000L is one day in ms. Windows are (start, end] and adjoin,
								// as in synchReportsTableData.
								endTime = startTime
									+ 86400000L;
								if (endTime > currentTime) {
									currentTimeReached = true;
									endTime = currentTime;
								}
								//if the table is available write sql query to write the data to admin database.
								String tableName_Verified = AMSecurityUtil.matchTableNamePattern(repTableName);
								if (tableName_Verified == null) {
									AMLog.debug("CommDBUtil::reSynchReportsTableData() ::"
											+" Invalid Table name: "+repTableName+". Hence skipping.");
									return;
								}
								selectSql = new StringBuilder("select ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT from ")
									.append(tableName_Verified).append(" where ARCHIVEDTIME >")
									.append(startTime).append(" and ARCHIVEDTIME <= ")
									.append(endTime).toString();
								writeReportsDataSQL(selectSql, writer, repTableName);
								startTime = endTime;
								
								AMLog.logSyncDebug(repTableName + "CommDBUtil:::reSynchReportsTableData -> start time : "
									+ new Date(Long.parseLong(lastArchivedTime.toString()))
									+ " ; end time: "
									+ new Date(currentTime)
									+ " no of quereis written : "
									+ noOfReportTablesDataQueriesWritten);
							}
							// The cap is shared across tables, so once it is reached the remaining
							// tables wait for a later run.
							if (noOfReportTablesDataQueriesWritten >= 500000) {
								break;
							}
						}
					} else {
						AMLog.logSyncDebug("CommDBUtil:::reSynchReportsTableData totRepTablesDataCount is 0");
					}
				}			
			} catch (Exception exc) {
				exc.printStackTrace();
			} finally {
				// The counter is reset even when an exception ended the run.
				noOfReportTablesDataQueriesWritten = 0;
			}
		}
	}


/*
 * Writes selected rows of monitoring tables to a Writer through writeSimpleSQL or writeSQL,
 * tagging each query with a table name. Most methods take a time or id threshold and send only
 * rows above it.
 */


    /**
     * Writes MANAGED OBJECTDATA data of last One day from AM_ManagedObjectHistoryData table
     */

    private static void synchAMManagedObjectHistoryDataDaily(Writer sw) {
        Properties oneDayTimeInterval = getOneDayTimeInterval();
        long startTime = Long.parseLong(oneDayTimeInterval.getProperty("startTime"));
        long endTime = Long.parseLong(oneDayTimeInterval.getProperty("endTime"));

        AMLog.logSyncDebug("Inside Synch Daily AMManagedObjectHistoryDat=======>StartTime====>"+new Date(startTime)+"EndTime====>"+new Date(endTime));

        int totalCount = 0;
        ResultSet rs1 = null;
        try
        {
            // Both bounds are exclusive, so a row archived exactly at a midnight boundary falls in
            // neither day's window. The rows are counted first so the loop below can size its
            // pages.
            String selectQuery = "select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
            rs1 = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs1.next()) {
                totalCount = rs1.getInt("COUNT");
            }
        }
        catch (Exception e) {
            AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);

        }
        finally {
            AMConnectionPool.closeStatement(rs1);
        }
        int previousCount = 0;
        int limitCount = 200000;
        int temp = 0;
        // Rows are sent in pages of at most 200000. With 450000 rows, the first pass takes the top
        // 200000. The second calls getInBetweenValues(200000, 200000) and the third calls
        // getInBetweenValues(400000, 450000). previousCount then reaches 600000 and the loop ends.
        // A count of 0, including one left by a failed count query, writes nothing.
        while (previousCount < totalCount) {
            String selectSql = null;
            if (temp == 0) {
                if (totalCount < limitCount) {
                    selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                    selectSql = DBQueryUtil.getTopNValues(selectSql, totalCount);
                }
                else {
                    selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                    selectSql = DBQueryUtil.getTopNValues(selectSql, "200000");
                }

                temp = 1;
                previousCount += limitCount;
            }
            else {
                if (totalCount - previousCount < limitCount) {
                    selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                    selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, totalCount, "ARCHIVEDTIME");
                }
                else {
                    selectSql = "select * from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+startTime+" and ARCHIVEDTIME <"+endTime+" and duration=2";
                    selectSql = DBQueryUtil.getInBetweenValues(selectSql, previousCount, limitCount, "ARCHIVEDTIME");
                }
                previousCount += limitCount;
            }

            if(selectSql != null) {
                // A failed page is logged and the loop moves on, so later pages are still written.
                try {
                    AMLog.logSyncDebug("Daily AM_ManagedObjectHistoryData Synch Query========>"+selectSql);
                    writeSimpleSQL(selectSql, sw, "AM_ManagedObjectHistoryData");
                }
                catch (Exception e) {
                    AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryDat daily data ",e);
                }
            }
        }
    }

    /**
     * Find StarTime and EndTime of last One Day.
     * @return StarTime and EndTime of last One Day.
     */
    private static Properties getOneDayTimeInterval() {
        // endTime is local midnight today and startTime is midnight of the previous day. Both are
        // epoch milliseconds stored as strings, which the caller parses back with Long.parseLong.
        Properties toReturn = new Properties();
        Date currentTimeAsDate = new Date(System.currentTimeMillis());
        Calendar cldr = Calendar.getInstance();
        cldr.setTime(currentTimeAsDate);
        // Truncating to local midnight makes the window a whole calendar day in the default time
        // zone, whatever time the job runs. endTime is today's midnight, so rows from today are
        // never included.
        cldr.set(Calendar.HOUR_OF_DAY, 0);
        cldr.set(Calendar.MILLISECOND, 0);
        cldr.set(Calendar.SECOND, 0);
        cldr.set(Calendar.MINUTE, 0);
        toReturn.setProperty("endTime",""+cldr.getTimeInMillis());
        // Calendar.add steps back one calendar day across month and year ends and keeps local
        // midnight. On daylight-saving days the window is therefore 23 or 25 hours long.
        cldr.add(Calendar.DAY_OF_MONTH, -1);
        toReturn.setProperty("startTime",""+cldr.getTimeInMillis());
        return toReturn;
    }

    /**
     * For each monitor type that has a "<typeId>_LastArchivedTime" entry in algoInfoMap, syncs the
     * data archived after that time from the AM_<typeId>_MinMaxAvgData table.
     */
    public static void syncScriptReportsArchivedData(Writer writer, Map algoInfoMap) throws Exception {
        String selectQry = "select TYPEID from AM_MONITOR_TYPES";
        ResultSet rs = null, rs1 = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(selectQry);
            while(rs.next()) {
                int resId = rs.getInt("TYPEID");
                // Only types with a "<typeId>_LastArchivedTime" entry are synced. For type 5 the
                // key is "5_LastArchivedTime" and the table is AM_5_MinMaxAvgData. The value must
                // be a numeric String, or the cast or parse fails and the outer catch ends the
                // loop.
                if (algoInfoMap.get(resId+"_LastArchivedTime") != null) {
                    String lastArchTime = (String)algoInfoMap.get(resId+"_LastArchivedTime");
                    long lastArchTimeLong =Long.parseLong( lastArchTime);
                    String tableName = "AM_"+resId+"_MinMaxAvgData";

                    String tempQuery = "select count(*) as COUNT from "+tableName+" where ARCHIVEDTIME >"+lastArchTimeLong;
                    int totalCount = 0;

                    // This try has no catch, so a failed count for one type goes to the outer
                    // catch and skips every remaining type. rs1 is closed for each type.
                    try {
                        rs1 = AMConnectionPool.executeQueryStmt(tempQuery);
                        if (rs1.next()) {
                            totalCount = rs1.getInt("COUNT");
                        }
                    } finally {
                        AMConnectionPool.closeResultSet(rs1);
                    }
                    int previousCount = 0;
                    int limitCount = 200000;
                    int temp = 0;
                    while (previousCount < totalCount) {
                        if (temp == 0) {
                            String sql = null;
                            if (totalCount < limitCount) {
                                sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTimeLong;
                                sql = DBQueryUtil.getTopNValues(sql, totalCount);
                            }
                            else {
                                sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTimeLong;
                                sql = DBQueryUtil.getTopNValues(sql, "200000");
                            }
                            writeSimpleSQL(sql, writer, tableName);

                            temp = 1;
                            previousCount += limitCount;
                        }
                        else {
                            String sql = null;
                            if (totalCount - previousCount < limitCount) {
                                sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTimeLong;
                                sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ARCHIVEDTIME");
                            }
                            else {
                                sql = "select * from "+tableName+" where ARCHIVEDTIME >"+lastArchTimeLong;
                                sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ARCHIVEDTIME");
                            }

                            writeSimpleSQL(sql, writer, tableName);

                            previousCount += limitCount;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.logSyncErr("Exception in synching ScriptReportsArchivedData daily data ",ex);
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }

    }

    public static void syncAMMinMaxAvgData(Writer writer, String lastArchTime) throws Exception{
        int startResId = 0;
        String startResIdCondn = "";
        // A non-admin server sends only rows with RESID at or above its distributed start resource
        // id. The same suffix goes on the count and on every page, so they cover the same rows.
        if(!EnterpriseUtil.isAdminServer())
        {
            // This parse and the one below run outside the try, so a non-numeric id or time is
            // thrown to the caller instead of being logged.
            startResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
            startResIdCondn = " AND RESID >=" + startResId;
        }
        long lastArchTimeLong = Long.parseLong(lastArchTime);
        String selectQuery = "select count(*) as COUNT from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTimeLong + startResIdCondn;
        int totalCount = 0;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs.next()) {
                totalCount = rs.getInt("COUNT");
            }
            int previousCount = 0;
            int limitCount = 200000;
            int temp = 0;
            while (previousCount < totalCount) {
                if (temp == 0) {
                    String sql = null;
                    if (totalCount < limitCount) {
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTimeLong+ startResIdCondn ;
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    }
                    else {
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTimeLong+ startResIdCondn ;
                        sql = DBQueryUtil.getTopNValues(sql, "200000");
                    }
                    writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");

                    temp = 1;
                    previousCount += limitCount;
                }
                else {
                    String sql = null;
                    if (totalCount - previousCount < limitCount) {
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTimeLong+ startResIdCondn ;
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ARCHIVEDTIME");
                    }
                    else {
                        sql = "select * from AM_MinMaxAvgData where ARCHIVEDTIME >"+lastArchTimeLong+ startResIdCondn ;
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ARCHIVEDTIME");
                    }
                    writeSimpleSQL(sql, writer, "AM_MinMaxAvgData");

                    previousCount += limitCount;
                }
            }
        } catch (Exception ex) {
            AMLog.logSyncErr("Exception in synching AM_MinMaxAvgData daily data ",ex);
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    public static void synchMO_DowntimeData(Writer writer, String downTime) throws Exception{
        // This is one unpaged query, and REASONID is always written as -1.
        String sql ="select RESID,DOWNTIME,UPTIME,TYPE,-1 as REASONID from AM_MO_DowntimeData where DOWNTIME >"+Long.parseLong(downTime)+ " and RESID > "+Constants.RANGE;
        writeSimpleSQL(sql, writer, "AM_MO_DowntimeData");
    }

    public static void syncHealthAlertData(Writer writer, String downTime) throws Exception{
        String sql = null;
        // Failures, including a non-numeric downTime, are logged with the query and are not
        // rethrown.
        try{
        // The result is capped at 10000 rows in ascending DOWNTIME order, so when the cap applies
        // the oldest rows are the ones sent.
        sql ="select * from AM_HEALTH_ALERTDATA where DOWNTIME >"+Long.parseLong(downTime)+ " and RESID > "+Constants.RANGE+" ORDER BY DOWNTIME ASC";
        sql = DBQueryUtil.getTopNValues(sql, "10000");
        writeSQL(sql,writer,"AM_HEALTH_ALERTDATA");
        AMLog.logSyncDebug("CommDBUtil :: syncHealthAlertData :: Synch Query ===>"+sql);
        }catch(Exception e){
          AMLog.logSyncErr("Exception in CommDBUtil :: syncHealthAlertData sql - "+sql,e);
        }
    }
    
    public static void synchAMManagedObjectHistoryData(Writer writer, String archivedTimeHistory) throws Exception {
        try {
            // A non-numeric time is logged in the catch below and nothing is written.
            long archivedTimeHistoryLong = Long.parseLong(archivedTimeHistory);
            AMLog.logSyncDebug("the archived time:"+archivedTimeHistory);
            String selectQuery = "select count(*) as COUNT from AM_ManagedObjectHistoryData where ARCHIVEDTIME >"+archivedTimeHistoryLong;
            int totalCount = 0;
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(selectQuery);
                if (rs.next()) {
                    totalCount = rs.getInt("COUNT");
                }
            }
            finally {
                AMConnectionPool.closeResultSet(rs);
            }
            int previousCount = 0;
            int limitCount = 200000;
            int temp = 0;
            while (previousCount < totalCount) {
                if (temp == 0) {
                    String sql = null;
                    if (totalCount < limitCount) {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistoryLong;
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    }
                    else {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistoryLong;
                        sql = DBQueryUtil.getTopNValues(sql, totalCount);
                    }

                    writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
                    temp = 1;
                    previousCount += limitCount;
                }
                else {
                    String sql = null;
                    if (totalCount - previousCount < limitCount) {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistoryLong;
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "RESID");
                    }
                    else {
                        sql = "select * from AM_ManagedObjectHistoryData where RESID != -1 and ARCHIVEDTIME >"+archivedTimeHistoryLong;
                        sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "RESID");
                    }
                    writeSimpleSQL(sql, writer, "AM_ManagedObjectHistoryData");
                    previousCount += limitCount;
                }
            }
        }
        catch (Exception ex) {
            AMLog.logSyncErr("Exception in synching AMManagedObjectHistoryData",ex);
        }
    }

//  synch eventhistory data
    public static void syncEventHistoryData(Writer writer, String archivedTimeHistory) throws Exception {
        // The threshold goes into the SQL as the parsed number, not the raw string. This query is
        // not paged.
        String sql ="select * from AM_EventHistoryData where ARCHIVEDTIME >"+ AMSecurityUtil.parseLong(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_EventHistoryData");
    }

    public static void syncConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql ="select * from AM_CONFIGURATION_INFO where COLLECTIONTIME >"+ AMSecurityUtil.parseLong(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_CONFIGURATION_INFO");

    }

    public static void syncHostConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql ="select * from AM_HOST_CONFIG_INFO where COLLECTIONTIME >"+ AMSecurityUtil.parseLong(archivedTimeHistory) + " AND ATTRIBUTEID!=10008";
        writeSimpleSQL(sql, writer, "AM_HOST_CONFIG_INFO");

    }

    public static void syncMySQLConfigurationData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql ="select * from AM_MYSQL_CONFIGURATION_INFO where COLLECTIONTIME >"+ AMSecurityUtil.parseLong(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_MYSQL_CONFIGURATION_INFO");
    }

    public static void syncManagedAPIKey(Writer writer) throws Exception {
        // Reads the decoded API key of one fixed user plus an empty second column. The output is
        // labelled AM_MAS_SERVER_EXT, not the source table.
        String sql ="select "+DBQueryUtil.decodeToString("APIKEY")+ " as APIKEY,'' from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
        writeSQL(sql,writer,"AM_MAS_SERVER_EXT");

    }

    public static void syncDebugInfoData(Writer writer,String archivedTimeHistory) throws Exception {
        String sql ="select * from AM_MONITOR_DEBUG_INFO where COLLECTIONTIME >"+ AMSecurityUtil.parseLong(archivedTimeHistory);
        writeSimpleSQL(sql, writer, "AM_MONITOR_DEBUG_INFO");
    }

    public static void synchAlerts(Writer writer, String lastModTime, boolean tempSynchReportsNow, String eventIDFromAdmin) throws Exception {
        ResultSet rs = null;
        try{
            // Alerts are incremental only when this is not a reports-now sync and the admin's id
            // differs from this server's start resource id. Otherwise every alert from
            // Constants.LOWEST_TIME is resent. MODTIME uses >=, so alerts at exactly lastModTime
            // are sent again.
            if (!tempSynchReportsNow && !EnterpriseUtil.getDistributedStartResourceId().equals(eventIDFromAdmin)) {
                String sql = "select * from Alert where MODTIME >="+AMSecurityUtil.parseLong(lastModTime)+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')";
                writeSQL(sql, writer,true,false,false,0, "Alert");
            }else {
                String sql = "select * from Alert where MODTIME >="+Constants.LOWEST_TIME+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')";
                writeSQL(sql, writer,true,false,false,0, "Alert");
            }
        }catch (Exception ex) {
            throw ex;
        }finally{
            if(rs != null){
                rs.close();
            }
        }
    }
    
    public static void synchEvents(Writer writer, String eventIDFromAdmin, boolean tempSynchReportsNow, String alottedRangeForThisMAS) throws Exception {
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): START: eventIDFromAdmin="+eventIDFromAdmin+"   tempSynchReportsNow="+tempSynchReportsNow);
        int totalCount = 0;
        ResultSet rs = null;
        // For a reports-now sync, the lower event id comes from this server's allotted range
        // instead of the admin's id.
        if(tempSynchReportsNow){
            eventIDFromAdmin = alottedRangeForThisMAS;
        }
        Long eventIDFromAdminLong = null;
        // A non-numeric id prints the stack trace and returns without writing anything.
        try{
            eventIDFromAdminLong = AMSecurityUtil.parseLong(eventIDFromAdmin);
        }catch (Exception e) {e.printStackTrace(); return;}
        try {
            // If the count fails, totalCount stays 0 and no events are written.
            String selectQuery = "select count(*) as COUNT from Event where ID > "+eventIDFromAdminLong+" and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','3701','9500','9501','9630','9631')";
            rs = AMConnectionPool.executeQueryStmt(selectQuery);
            if (rs.next()) {
                totalCount = rs.getInt("COUNT");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): Event totalCount="+totalCount);
        int previousCount = 0;
        int limitCount = 200000;
        int temp = 0;
        while (previousCount < totalCount) {
            if (temp == 0) {
                String sql = null;
                if (totalCount < limitCount) {
                    sql = "select * from Event where ID >" + eventIDFromAdminLong + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
                    sql = DBQueryUtil.getTopNValues(sql, totalCount);
                }
                else {
                    sql = "select * from Event where ID >" + eventIDFromAdminLong + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
                    sql = DBQueryUtil.getTopNValues(sql, 200000);
                }
                writeSQL(sql, writer,false,false,false,0, "Event");

                temp = 1;
                previousCount += limitCount;
                }
            else {
                String sql = null;
                if (totalCount - previousCount < limitCount) {
                    sql = "select * from Event where ID >"+eventIDFromAdminLong + " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
                    sql = DBQueryUtil.getInBetweenValues(sql, previousCount, totalCount, "ID");
                }
                else {
                    sql = "select * from Event where ID >"+eventIDFromAdminLong+ " and CATEGORY NOT IN ('7000','7001','7080','7081','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','7052','7053','3700','7052','9500','9630','78777')";
                    sql = DBQueryUtil.getInBetweenValues(sql, previousCount, limitCount, "ID");
                }
                writeSQL(sql, writer,false,false,false,0, "Event");
                previousCount += limitCount;
            }
        }
        AMLog.logSyncDebug("CommDBUtil.synchEvents(): END");
    }

    public static void syncAMAttributes(Writer writer, String attributeID, boolean tempSynchReportsNow,String alottedRangeForThisMAS) throws Exception {
        Long attributeIDLong = null, alottedRangeForThisMasLong = null;
        // Both ids are parsed before any write, so a bad value in either returns with nothing
        // written.
        try{
            attributeIDLong = AMSecurityUtil.parseLong(attributeID);
            alottedRangeForThisMasLong = AMSecurityUtil.parseLong(alottedRangeForThisMAS);
        }catch (Exception e) {e.printStackTrace(); return;}
        String sql = "select * from AM_ATTRIBUTES where ATTRIBUTEID >" + attributeIDLong;
        writeSQL(sql, writer,"AM_ATTRIBUTES");
        // AM_ATTRIBUTES always uses attributeID. Only AM_ATTRIBUTES_EXT switches to the allotted
        // range on a reports-now sync.
        if(tempSynchReportsNow){
            sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >" + alottedRangeForThisMasLong;
            writeSQL(sql, writer,true,false,false,0,"AM_ATTRIBUTES_EXT");
        }else{
            sql = "select * from AM_ATTRIBUTES_EXT where ATTRIBUTEID >" + attributeIDLong;
            writeSQL(sql, writer,true,false,false,0,"AM_ATTRIBUTES_EXT");
        }
    }

        /**
         * Writes the rows of six CAM tables above the given ids. attributeID bounds four tables,
         * and groupID and screenID one each. Each id is parsed just before its query and nothing
         * is caught, so a bad groupID throws after AM_CAM_DC_ATTRIBUTES has already been written.
         */
        public static void syncCAMData(Writer writer, String attributeID, String groupID, String screenID) throws Exception
    {

        String sql = "select * from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID >" + AMSecurityUtil.parseLong(attributeID);
        writeSimpleSQL(sql, writer,"AM_CAM_DC_ATTRIBUTES");

        sql = "select * from AM_CAM_DC_GROUPS where GROUPID >" + AMSecurityUtil.parseLong(groupID);
        writeSimpleSQL(sql, writer,"AM_CAM_DC_GROUPS");

        sql = "select * from AM_CAM_SCREEN where SCREENID >" + AMSecurityUtil.parseLong(screenID);
        writeSimpleSQL(sql, writer,"AM_CAM_SCREEN");

        sql = "select * from AM_CAM_SCREEN_ATTRIBUTE_MAPPING where ATTRIBUTEID >" + AMSecurityUtil.parseLong(attributeID);
        writeSimpleSQL(sql, writer,"AM_CAM_SCREEN_ATTRIBUTE_MAPPING");

        sql = "select * from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID >" + AMSecurityUtil.parseLong(attributeID);
        writeSimpleSQL(sql, writer,"AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER");

        sql = "select * from AM_CAM_TABLE_COLUMN_MAPPER where TABLEATTRIBUTEID >" + AMSecurityUtil.parseLong(attributeID);
        writeSimpleSQL(sql, writer,"AM_CAM_TABLE_COLUMN_MAPPER");
    }


    public static void synchUnManagedTable(Writer writer, String unManagedNodeCount) throws Exception {
        int unManageCount = 0;
        try{
            unManageCount =Integer.parseInt(unManagedNodeCount);
        }catch(Exception e){
            // a missing or non-numeric count is treated as 0
        }
        // Any non-zero count writes nothing; the full table is sent only when the receiver reports
        // no unmanaged nodes or an unparsable count.
        if(unManageCount == 0){
            String sql = "select * from AM_UnManagedNodes";
            writeSimpleSQL(sql, writer, "AM_UnManagedNodes");
        }
    }

    public static void synchExtDeviceAssociatedMonitorsTable(Writer writer,String associatedExtModTime) throws Exception {
        // A null modification time becomes "0", which resends every row with MODTIME above 0.
        if(associatedExtModTime == null){
            associatedExtModTime = "0";
        }
        // The filter is strict, so the row matching the receiver's own maximum is not sent again.
        // The same rule holds for every "> id" query below.
        String sql = "select * from AM_AssociatedExtDevices where MODTIME >" + AMSecurityUtil.parseLong(associatedExtModTime);
        writeSQL(sql, writer, "AM_AssociatedExtDevices");
    }

    public static void synchMonitorTypesTable(Writer writer,String resTypeId) throws Exception {
        String sql = "select * from AM_MONITOR_TYPES where AMCREATED='NO' AND TYPEID >"+AMSecurityUtil.parseLong(resTypeId);
        writeSimpleSQL(sql, writer,"AM_MONITOR_TYPES");
    }
    
    public static void synchExtProductTable(Writer writer) throws Exception {
        // Encoded columns are read through the DBQueryUtil decode helpers and aliased back to
        // PASSWORD and APIKEY, so rows keep their column names. The listed products and any GENAI_
        // prefix are never synced.
        String sql = "select ID,PRODUCT_NAME,PROTOCOL,HOST,PORT,STATUS,URL,USERNAME,"+DBQueryUtil.decode(com.adventnet.appmanager.util.Constants.EXTPRODENCODEKEY,"PASSWORD")+" as PASSWORD,LASTDC,POLLINGINTERVAL,BYPASSAUTH,MASID,ERRORMESSAGE,IS_REMOTE,"+DBQueryUtil.decodeToString("APIKEY")+"as APIKEY from AM_INTEGRATEDPRODUCTS where PRODUCT_NAME not in ('ServiceNow','SDPOD','slack','PROMETHEUS','MSTeams') and PRODUCT_NAME not like 'GENAI_%'";
        writeSQL(sql, writer, true, false, false, 0, "AM_INTEGRATEDPRODUCTS");
    }
    
    /**
     * Reads EXT_DOWNLOAD_INFO of the given server and writes the
     * "UPDATE AM_MAS_SERVER SET EXT_DOWNLOAD_INFO = ? WHERE ID = ?"
     * JSON line to the sync writer.
     */
    private static void synchExternalDownloadInfo(Writer sw, String serverId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (serverId == null || serverId.trim().isEmpty()) {
                return;
            }
            long id = Long.parseLong(serverId.trim());
            ps = AMConnectionPool.getPreparedStatement(
                    "SELECT EXT_DOWNLOAD_INFO FROM AM_MAS_SERVER WHERE ID = ?");
            ps.setLong(1, id);
            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                String json = rs.getString("EXT_DOWNLOAD_INFO");
                if (json != null && !json.trim().isEmpty()) {
                    String queryWithParam = "UPDATE AM_MAS_SERVER SET EXT_DOWNLOAD_INFO = ? WHERE ID = ?";
                    // Parameter types are listed in the same order as the values: JSON as string,
                    // id as long.
                    String jsonLine = EnterpriseUtil.FormatQueryToJson(queryWithParam,new String[] {json, String.valueOf(id) },new String[] { "string", "long" });
                    sw.write(jsonLine + "\n");
                }
            }
        } catch (Exception e) {
            AMLog.extDownloadDebug("CommDBUtil | synchExternalDownloadInfo | failed for serverId=" + serverId + " | " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Delegates the external download info sync to ExternalDownloadFramework.
     */
    public static void synchExternalDownloadInfo(Map algoInfo) {
        ExternalDownloadFramework.synchExternalDownloadInfo(algoInfo);
    }

    
    public static void syncAMManagedResourceTypeTable(Writer writer,String maxResTypeId) throws Exception {
        if((com.adventnet.appmanager.util.Constants.custom_types!=null) && !com.adventnet.appmanager.util.Constants.custom_types.equals("")){
            // AND binds tighter than OR, so the RESOURCETYPEID filter applies only to the NWD/SAN
            // branch. Custom types are sent regardless of the max id. The number of IN
            // placeholders equals the number of comma-separated entries in custom_types. GROUP BY
            // over every column collapses rows the join duplicates.
            String sql = "select AM_ManagedResourceType.* from AM_ManagedResourceType,AM_MONITOR_TYPES where (RESOURCETYPE"+DBQueryUtil.getInPreparedStmt(com.adventnet.appmanager.util.Constants.custom_types.split(",").length)+" AND RESOURCETYPEID=TYPEID AND AMCREATED ='NO') OR RESOURCEGROUP in ('NWD','SAN') AND RESOURCETYPEID > "+ AMSecurityUtil.parseLong(maxResTypeId)+" group by AM_ManagedResourceType.RESOURCETYPEID,AM_ManagedResourceType.RESOURCETYPE,AM_ManagedResourceType.RESOURCEGROUP,AM_ManagedResourceType.SUBGROUP,AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.DESCRIPTION,AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME";
            writeSQL(sql, writer,true,false,false,0,"AM_ManagedResourceType");
        }else{
            // With no custom types, every NWD/SAN type is sent with no id filter.
            String sql = "select * from AM_ManagedResourceType where RESOURCEGROUP in ('NWD','SAN')";
            writeSQL(sql, writer,true,false,false,0,"AM_ManagedResourceType");
        }
    }

     public static void syncAMArchiverConfigTable(Writer writer,String attId) throws Exception {
        String sql = "select * from AM_ArchiverConfig where ATTRIBUTEID >"+AMSecurityUtil.parseLong(attId) ;
        writeSimpleSQL(sql, writer,"AM_ArchiverConfig");
    }

     public static void syncArchiverConfigExtnTable(Writer writer,String resid) throws Exception {
        String sql ="select * from AM_ARCHIVERCONFIG_EXTN where RESOURCEID >"+AMSecurityUtil.parseLong(resid);
        writeSimpleSQL(sql, writer,"AM_ARCHIVERCONFIG_EXTN");
    }

     public static void syncAMScriptResourceAttributesMapper(Writer writer) throws Exception {
        String sql ="select * from AM_Script_Resource_Attributes_Mapper";
        writeSQL(sql, writer,true,false,false,0,"AM_Script_Resource_Attributes_Mapper");
    }

    public static void syncCAMReportsConfig(Writer writer,String attributeID) throws Exception {
       String sql ="select * from AM_ArchiverCAMConfig where ATTRIBUTEID >"+AMSecurityUtil.parseLong(attributeID) ;
       writeSimpleSQL(sql, writer,"AM_ArchiverCAMConfig");
    }
    
    public static void syncRBMData(Writer writer,String resid) throws Exception {
        long resourceID = -1;
        // An unparsable id logs and returns without writing and without throwing. The RBM, RUM and
        // EUM agent methods below follow the same pattern.
        try {
            resourceID = Long.parseLong(resid);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("syncRBMData | Invalid resource ID: "+resid);
            return;
        }
        String sql ="select * from AM_RBMDATA where RESOURCEID >"+ resourceID ;
        writeSimpleSQL(sql, writer,"AM_RBMDATA");
   }

     public static void SynchHostInfo(Writer writer,String resid) throws Exception {
       // Only the listed columns are sent, not the whole AM_HOSTINFO row.
       String sql ="select RESOURCEID,MODE,TELNETPORT,SNMPPORT,SNMPVERSION,USERNAME,CONTEXTNAME,SECURITYLEVEL,AUTHPROTOCOL,PRIVPROTOCOL,TIMEOUT,ISKERBEROS,ISAGENT from AM_HOSTINFO where RESOURCEID >"+AMSecurityUtil.parseLong(resid) ;
        writeSQL(sql, writer,false,false,true,0,"AM_HOSTINFO");
    }

     public static void syncXenResourcePoolData(Writer writer,String resourceID) throws Exception {
        // Any failure, including a bad id, is only logged. It never reaches the caller despite the
        // throws clause.
        try{
            String sql = "SELECT * FROM AM_RESOURCEPOOL_ARGS where RESOURCEID >" + Long.parseLong(resourceID);
            writeSQL(sql, writer, true,false,false,0,"AM_RESOURCEPOOL_ARGS");
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("CommDBUtil | syncXenResourcePoolData | AM_RESOURCEPOOL_ARGS table sync failed | max resourceID from the admin server: "+resourceID + " Error :"+ex.getMessage());
        }
    }

    public static void syncRBMAgentData(Writer writer,String agentid) throws Exception {
        long agentID = -1;
        try {
            agentID = Long.parseLong(agentid);
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.debug("syncRBMAgentData | Invalid Agent ID: "+agentid);
            return;
        }
        String sql ="select * from AM_RBMAGENTDATA where AGENTID >"+ agentID ;
        writeSimpleSQL(sql, writer,"AM_RBMAGENTDATA");
    }

    public static void syncRUMAgentData(Writer writer, String agentid) throws Exception {
        long agentID = -1;
        try {
            agentID = Long.parseLong(agentid);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("syncRUMAgentData | Invalid Agent ID: " + agentid);
            return;
        }
        String sql = "select * from AM_RUMAGENTDATA where AGENTID >" + agentID;
        writeSimpleSQL(sql, writer, "AM_RUMAGENTDATA");
    }

    public static void syncRUMAgentMETRACKData(Writer writer, String agentid) throws Exception {
        long agentID = -1;
        try {
            agentID = Long.parseLong(agentid);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("syncRUMAgentMETRACKData | Invalid Agent ID: " + agentid);
            return;
        }
        String sql = "select * from RUMAGENT_METRACKDATA where AGENTID >" + agentID;
        writeSimpleSQL(sql, writer, "RUMAGENT_METRACKDATA");
    }

    public static void syncEUMAgentMETRACKData(Writer writer, String agentid) throws Exception {
        long agentID = -1;
        try {
            agentID = Long.parseLong(agentid);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("syncEUMAgentMETRACKData | Invalid Agent ID: " + agentid);
            return;
        }
        String sql = "select * from EUMAGENT_METRACKDATA where AGENTID >" + agentID;
        writeSimpleSQL(sql, writer, "EUMAGENT_METRACKDATA");
    }

    public static void syncEUMAgentResourceData(Writer writer, String rid) {

        // A bad id is logged and skipped. Other exceptions are printed and swallowed, so this
        // method and the two below declare no checked exception.
        try {
            long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_RESOURCE_AGENT_MAPPING where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_RESOURCE_AGENT_MAPPING");

        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMAgentResourceData | Invalid relationship ID: " + rid);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void syncEUMParentChildMappingData(Writer writer, String rid) {
        try {
            long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_EUM_PARENTCHILD_MAPPING where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_EUM_PARENTCHILD_MAPPING");

        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMParentChildMappingData | Invalid relationship ID: " + rid);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
     public static void syncEUMAgentDowntimeData(Writer writer, String rid) {
        try {
            long relationshipID = Long.parseLong(rid);
            String sql = "select * from AM_EUMAGENT_DOWNTIMEDATA where RELATIONSHIPID >" + relationshipID;
            writeSimpleSQL(sql, writer, "AM_EUMAGENT_DOWNTIMEDATA");

        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            AMLog.debug("syncEUMParentChildMappingData | Invalid relationship ID: " + rid);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

 public static void syncCustomFieldsResMapping(Writer writer,String maxresIdForEntity, String maxresIdForLabel, String maxresIdForList, String maxresIdForText) throws Exception {
        // All four ids are parsed first, so one bad value throws before any table is written.
        long maxresIdForEntityL = Long.parseLong(maxresIdForEntity);
        long maxresIdForLabelL = Long.parseLong(maxresIdForLabel);
        long maxresIdForListL = Long.parseLong(maxresIdForList);
        long maxresIdForTextL = Long.parseLong(maxresIdForText);
        // Only entity rows whose DATATABLE is AM_MYFIELDS_LOCATION are sent.
        String sql = "select * from AM_MYFIELDS_ENTITYDATA where DATATABLE='AM_MYFIELDS_LOCATION' and RELATIONID > " +maxresIdForEntityL;
        writeSimpleSQL(sql, writer,"AM_MYFIELDS_ENTITYDATA");
        sql = "select * from AM_MYFIELDS_LABELDATA where RELATIONID > " +maxresIdForLabelL;
        writeSimpleSQL(sql, writer,"AM_MYFIELDS_LABELDATA");
        sql = "select * from AM_MYFIELDS_LISTDATA where RELATIONID > " +maxresIdForListL;
        writeSimpleSQL(sql, writer,"AM_MYFIELDS_LISTDATA");
        String dataType = MyFieldUtil.getDataTypeForTextFields();
        // Text data goes out in two passes under the same table name. ISPII rows have VALUE
        // decoded with the field data type and aliased as VALUE. The rest are sent raw as
        // TEXTVALUE. Both passes use the same max relation id.
        sql = "select AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.RESOURCEID, AM_MYFIELDS_TEXTDATA.FIELDID, "+DBQueryUtil.decodeToString("VALUE",dataType)+" as VALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII = 'true' AND AM_MYFIELDS_TEXTDATA.RELATIONID > "+ maxresIdForTextL;
        writeSQL(sql, writer, "AM_MYFIELDS_TEXTDATA");
        sql = "select AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.RESOURCEID, AM_MYFIELDS_TEXTDATA.FIELDID, AM_MYFIELDS_TEXTDATA.VALUE as TEXTVALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND AM_MYFIELDS_METADATA.ISPII != 'true' AND AM_MYFIELDS_TEXTDATA.RELATIONID > "+ maxresIdForTextL;
        writeSQL(sql, writer, "AM_MYFIELDS_TEXTDATA");
    }
 
      public static void syncVMGuestOsMapppingTable(Writer writer,String resId) throws Exception {
        String sql = "select * from AM_VM_GUESTOSMAPPING where RESID > "+AMSecurityUtil.parseLong(resId);
        writeSimpleSQL(sql,writer,"AM_VM_GUESTOSMAPPING");
    }
     public static void syncEC2InstanceOsMapppingTable(Writer writer,String resId) throws Exception {
        String sql = "select * from AM_Amazon_EC2InstanceOSMAPPING where RESOURCEID > "+AMSecurityUtil.parseLong(resId);
        writeSimpleSQL(sql, writer,"AM_Amazon_EC2InstanceOSMAPPING");
    }

  public static void synchDeletes(Writer writer) throws Exception {
        // directly delete in the admin
         FileInputStream fis = null;
        String id="";
        String act = "";
        String resId = "";
        File commands = null;
        boolean error = false;
        try{
            // Ids are kept if they fall in this manager's primary range [start, start+RANGE) or in
            // the secondary range scaled by 1000. For example, start 2000 and RANGE 1000 keep
            // 2000..2999 and 2000000..2999999. The 1000L literal makes the multiplication long
            // arithmetic.
            int masStartResId = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
            int idRange=  EnterpriseUtil.RANGE;
            int masEndResId=masStartResId+idRange;
            long masSecMOStartResId = masStartResId * 1000L;
            long masSecMOEndResId = masEndResId * 1000L;
            
        	// The delete file is removed in finally only when nothing failed. If parsing or
        	// writing throws, it stays on disk and is sent again on the next sync.
        	commands=new File(EnterpriseUtil.deleteDetailsFilePath);
        	if(commands.exists()){
	        	Properties prop= new Properties();
	        	fis = new FileInputStream(commands);
	        	prop.load(fis);
	        	String idToDelete;
	        	String MGidToDelete;
	        	String resIdToDelete;
                        /*
                         Only ids within this manager's resource ID ranges are synced
                        */
                HashSet<String> tempId = new HashSet<String>();
	        	if(prop.containsKey(EnterpriseUtil.deleteMonitorsKey)){
                            id=prop.getProperty(EnterpriseUtil.deleteMonitorsKey);
                            StringTokenizer tokenizeId = new StringTokenizer(id, ",");
                            while (tokenizeId.hasMoreTokens()) {
                                idToDelete = tokenizeId.nextToken();
                                // A single non-numeric token aborts the whole method before any
                                // line is written, and the file is kept.
                                long masMoIds = Long.parseLong(idToDelete);
                                if((masMoIds >= masStartResId && masMoIds < masEndResId) || (masMoIds >= masSecMOStartResId && masMoIds < masSecMOEndResId)){
                                    tempId.add(idToDelete);
                                }
                            }
                            AMLog.logSyncDebug("Monitors to be deleted in Admin : "+tempId);
	        	}
                HashSet<String> tempAct = new HashSet<String>();
	        	if(prop.containsKey(EnterpriseUtil.deleteBAKey)){
                            act=prop.getProperty(EnterpriseUtil.deleteBAKey);
                            StringTokenizer tokenizeAct = new StringTokenizer(act, ",");
                            while (tokenizeAct.hasMoreTokens()) {
                                MGidToDelete = tokenizeAct.nextToken();
                                long masMoIds = Long.parseLong(MGidToDelete);
                                if((masMoIds >= masStartResId && masMoIds < masEndResId) || (masMoIds >= masSecMOStartResId && masMoIds < masSecMOEndResId)){
                                    tempAct.add(MGidToDelete);
                                }
                            }
                            AMLog.logSyncDebug("Monitor Groups to be deleted in Admin : "+tempAct);
	        	}
                HashSet<String> resourceId = new HashSet<String>();
	        	if(prop.containsKey(EnterpriseUtil.deleteUnknowMonitorOrGroup)){
                            resId=prop.getProperty(EnterpriseUtil.deleteUnknowMonitorOrGroup);
                            StringTokenizer tokenizeAct = new StringTokenizer(resId, ",");
                            while (tokenizeAct.hasMoreTokens()) {
                                resIdToDelete = tokenizeAct.nextToken();
                                long masMoIds = Long.parseLong(resIdToDelete);
                                if((masMoIds >= masStartResId && masMoIds < masEndResId) || (masMoIds >= masSecMOStartResId && masMoIds < masSecMOEndResId)){
                                    resourceId.add(resIdToDelete);
                                }
                            }
                            AMLog.logSyncDebug("Monitor Groups to be deleted in Admin (special delete): "+resourceId);
	        	}
	        	// All three key lines are always written once the file exists, even as an empty
	        	// "key=" line when nothing matched the ranges.
	        	writer.write(EnterpriseUtil.deleteMonitorsKey + "="+String.join(",", tempId)+"\n");
	        	writer.write(EnterpriseUtil.deleteBAKey + "="+String.join(",", tempAct)+"\n");
                writer.write(EnterpriseUtil.deleteUnknowMonitorOrGroup + "="+String.join(",", resourceId)+"\n");
        	}
        }catch(Exception e){
        	error = true;
        	AMLog.logSyncErr("Exception in synching deletes",e);
        }finally {
        	try {
        		// The stream must be closed before commands.delete() below, because some platforms
        		// refuse to delete a file that is still open.
        		if(fis != null){
        			fis.close();
        		}
        	}catch(Exception ex) {
        		ex.printStackTrace();
        	}
        	// If the file never existed, delete() is still called and does nothing. If setup
        	// failed before the File was created, error is true, so commands is never dereferenced
        	// while null.
        	if(error == false) {
        		try{
    				commands.delete();
    			}catch(Exception ex) {
    				ex.printStackTrace();
    			}
        	}
        }
      }

  public static List getDistributedServers() throws Exception {
        // A masID of -1 is passed with false; the two-argument overload decides what that selects.
        return getDistributedServers(-1, false);
    }

    public static String getManagedServerNameWithPort(String resourceId) {
        String displayName = "Central Server";
        // A non-numeric resourceId throws NumberFormatException to the caller; it is parsed
        // outside the try.
        long resId = Long.parseLong(resourceId);
        // Non-admin servers always get "Central Server".
        if (!EnterpriseUtil.isAdminServer()) {
            return displayName;
        }
        try {
            // if the server is not CentralServer
            if(resId >= Constants.RANGE){
                java.util.Map jobInfo = getDistributedServer(resId);
                displayName = (String) jobInfo.get("DISPLAYNAME");
            }
        } catch (Exception ex) {
            AMLog.logSyncErr("Exception while querying Manager Server Info", ex);
        }
        return displayName;
    }

    public static List getDistributedServers(int masID) throws Exception {
        return getDistributedServers(masID, false);
    }

	public static List getDistributedServers(int masID, boolean useAllottedRangeColumn) throws Exception {
		ResultSet rs = null;
		String sql = "select * from AM_MAS_SERVER";
		// -1 selects every server with SERVERSTATUS 1. Any other value matches
		// ALLOTED_GLOBAL_RANGE or ID depending on the flag.
		if (masID != -1 && useAllottedRangeColumn) {
			sql += (" where ALLOTED_GLOBAL_RANGE=" + masID);
		} else if (masID != -1) {
			sql += (" where ID=" + masID);
		} else if (masID == -1) {
			sql += " where SERVERSTATUS=1";
		}
		// Keys are loaded first so each row can be joined by its derived SERVERID. If this query
		// fails, every APIKEY is "".
		String apiQuery = "SELECT SERVERID,"+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_MAS_SERVER_EXT";
		HashMap<Integer,String> idApiKeyMap = new HashMap<Integer,String>();
		try {
			rs = AMConnectionPool.executeQueryStmt(apiQuery);
			while(rs.next()) {
				idApiKeyMap.put(rs.getInt("SERVERID"), rs.getString("APIKEY"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		List list = new ArrayList();
		try {

			rs = AMConnectionPool.executeQueryStmt(sql);
			Map ammon = null;
			while (rs.next()) {
				ammon = new HashMap();
				ammon.put("ID", rs.getString("ID"));
				ammon.put("SERVERNAME", rs.getString("SERVERNAME"));
				ammon.put("HOST", rs.getString("HOST"));
				ammon.put("PORT", rs.getString("PORT"));
				ammon.put("ALLOTED_GLOBAL_RANGE", rs.getString("ALLOTED_GLOBAL_RANGE"));
				ammon.put("STATE", rs.getString("STATE")); 
				ammon.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				ammon.put("SSLPORT", rs.getString("SSLPORT"));
				ammon.put("SERVERTYPE", rs.getString("SERVERTYPE"));
				ammon.put("LICENSESTATUS", rs.getString("LICENSESTATUS"));
				int masId = EnterpriseUtil.getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
				ammon.put("SERVERID", String.valueOf(masId));
				String apiKey = idApiKeyMap.get(masId);
				ammon.put("APIKEY", apiKey != null ? apiKey : "");

				ammon.put("MONITORSCOUNT", rs.getString("MONITORSCOUNT"));
				ammon.put("LOADFACTOR", rs.getString("LOADFACTOR"));
				ammon.put("ENABLE", rs.getString("ENABLE"));

				ammon.put("STATE", rs.getString("STATE"));
				ammon.put("SERVERSTATUS", rs.getString("SERVERSTATUS"));
				ammon.put("LASTDC", rs.getString("LASTDC"));
				ammon.put("EXTERNALIP", rs.getString("EXTERNALIP"));
				list.add(ammon);
			}
		} catch (Exception e) {
			// Query errors are only printed, so callers may receive a partial or empty list.
			e.printStackTrace();
			
		} finally {
		    AMConnectionPool.closeStatement(rs);
		}

		return list;

	}

	public static Map getManagedServerDetails(int serverID) {
		Map mapToReturn = null;
		try {
			// An empty result throws inside the try, so the caller gets null.
			mapToReturn = (Map) CommDBUtil.getDistributedServers(serverID).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mapToReturn;
	}

	public static Map getDistributedServer(long resourceID) throws Exception {
		//to check whether list from AM_MAS_SERVER exists in cache
		List list = EnterpriseUtil.getListOfManagedServerInfo();
		if(  ( list == null )|| ( list.isEmpty() ) ) {
			list = getDistributedServers();
		}
		Map map = null;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			map = (Map) list.get(i);
			int range = Integer.parseInt((String) map.get("ALLOTED_GLOBAL_RANGE"));
			// A server owns IDs from its ALLOTED_GLOBAL_RANGE up to but excluding that value plus
			// Constants.RANGE.
			if (resourceID >= range && resourceID < (range + Constants.RANGE)) {
				return map;
			}
		}

		return null;
	}

	
	public static int getMasIDfromResourceid(int resid){
	    // Stays -1 when no server covers resid or the lookup fails.
	    int masid  = -1;
	    try{
	        Map serverDetails = CommDBUtil.getDistributedServer(resid);
	        masid = Integer.valueOf((String) serverDetails.get("ID"));
	    }catch(Exception ex){
	        ex.printStackTrace();
	    }
	    return masid;
	}
	
	/**
	 * This method sets the LICENSESTATUS of all the Remote servers to FALSE.
	 */
	public static void setLicenseStatusInMASServer() {
		try {
			AMConnectionPool.getInstance();
			// Only rows currently TRUE are changed.
			String updateQuery = "update AM_MAS_SERVER set LICENSESTATUS='FALSE' where LICENSESTATUS='TRUE'";
			AMConnectionPool.executeUpdateStmt(updateQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
	 * This method is used to build synch map for a host and send it to Remote server
	 * @param masInfo
	 * @param startTime
	 * @throws Exception
	 */

	public static void doSynchingJob(Map masInfo, long startTime) throws Exception {
	    doSynchingJob(masInfo, startTime, false,false);
	}
	
	public static void doSynchingJob(Map masInfo,long startTime, boolean synchReportsTableNow,boolean newlyAdded) throws Exception{
	    doSynchingJob(masInfo, startTime, false, false, "false");
	}
	
	public static void doSynchingJob(Map masInfo,long startTime, boolean synchReportsTableNow,boolean newlyAdded, String alertsOnly) throws Exception {
	    doSynchingJob(masInfo, startTime, false, false, alertsOnly, false);
	}
	
	public static void doSynchingJob(Map masInfo,long startTime, boolean synchReportsTableNow,boolean newlyAdded, String alertsOnly, boolean quickSynch) throws Exception {
		int checkId = -10;
		String host = (String) masInfo.get("HOST");
		String port = (String) masInfo.get("PORT");
		String sslport = (String) masInfo.get("SSLPORT");
		String serverId = (String) masInfo.get("ID");
		int masId = Integer.parseInt((String) masInfo.get("SERVERID"));
		// CHECKBOX, STATE and LASTMAILSENT must be present and, for the last two, numeric. These
		// lines run outside the try, so a bad value throws straight to the caller.
		boolean isMailToBeSent = ((String) masInfo.get("CHECKBOX")).equals("TRUE");
		String actionId = String.valueOf(masInfo.get("ACTIONID"));
		int previousErrorCode = Integer.parseInt((String) masInfo.get("STATE"));
		String errorCode = "1000";
		String reason = null;
		String rootCause = null;
		long lastMailSent = Long.parseLong((String) masInfo.get("LASTMAILSENT"));
		long currentTime, lastSent = 0; 
		// One hour in milliseconds, the minimum gap between repeated failure mails.
		long timeInterval = 60 * 60 * 1000;
		String serverName = host + "_" + port;
		PreparedStatement psQuery = null;
		int serverIDInt;
		try {
		    // A non-numeric ID returns without touching any status, error code or mail.
		    serverIDInt = Integer.parseInt(serverId.trim());
		} catch (Exception e) {
			AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): ENTERPRISE : Connection refused as Server is Not Running");
			return;
		}
		if (quickSynch) {
			AMDistributionProcess.serverStatus.put(serverId.trim(), "progress");
		}
		String serverType = (String) masInfo.get("SERVERTYPE");
		int syServerId = 0;
		// A PY server's partner ID is its own plus 10000 and an SY server's is its own minus
		// 10000, e.g. PY 5 pairs with 10005. Any other type leaves 0, meaning no partner.
		if (serverType != null && serverType.equals("PY")) {
		    syServerId = serverIDInt+10000;
		}
		else if (serverType != null && serverType.equals("SY")) {
		    syServerId = serverIDInt-10000;
		}
		try {
		    
			//send associated monitors for dependency before synch info
			send_AdminMG_Associcated_MASMonitors_ForDependency(masInfo);
			
			resyncAlertEventAndParentMapperData(masId);
			
			Map<String, String> synchAlgoInfo = new SynchAlgoInfoProvider(masInfo, newlyAdded, synchReportsTableNow, quickSynch, alertsOnly).getSynchAlgInfo();
			
			if (quickSynch) {
				AMDistributionProcess.serverStatus.put(serverId.trim(), "progress");
			}
			
			Communication comm = new Communication("SYNCH_AAM", startTime, host, Integer.parseInt(sslport), "TOMAS");
			
			Map qryStr = comm.getQueryString();
			qryStr.putAll(synchAlgoInfo); //adding all required params
			String threadStartTime = String.valueOf(masInfo.getOrDefault("threadStartTime","-1"));
			qryStr.put("threadStartTime", threadStartTime);
			Map<String, String> swProps = getSWSynchProps(serverId);
			//Added this variable to prevent the synchronization of syncTableList param for lesser version of MAS
			String masRunningVersion = swProps.get("masRunningVersion");
			try {
				if(masRunningVersion != null)
				{
					// A MAS below build 16610 never receives syncTableList. A non-numeric version
					// is only logged.
					if(Integer.parseInt(swProps.get("masRunningVersion")) < 16610) { 
						qryStr.remove("syncTableList"); // if the version is lesser than 16610, syncTableList will be removed.
					}
				}
			}catch(Exception e) {
				AMLog.logSyncDebug("Enterprise :syncTableList sync is getting failed Error :" +e.getMessage() );
			}finally {
				try {
					// masRunningVersion was needed only for the check above and is not forwarded
					// to the MAS.
					swProps.remove("masRunningVersion"); //Removed added parameter.
				}catch(Exception e) { }
			}
			qryStr.putAll(swProps); 
			qryStr.put("alottedRangeForMas", masInfo.get("alottedRangeForMas"));
			qryStr.put("quickSynch", Boolean.toString(quickSynch));
			String extDownloadInfo = (String) masInfo.get("EXT_DOWNLOAD_INFO");
			// EXT_DOWNLOAD_INFO is forwarded only when the MAS runs the same build as this server.
			// Re-serialising it through JSONObject means only well-formed JSON is sent, and
			// malformed input is dropped with a log line.
			if(extDownloadInfo != null && !extDownloadInfo.trim().isEmpty() && AppManagerUtil.getAPMBuildNumber().equals(masRunningVersion))
			{
				try {
					String safeExtDownloadInfo = new JSONObject(extDownloadInfo).toString();
					qryStr.put("EXT_DOWNLOAD_INFO", safeExtDownloadInfo);
				} catch (Exception e) {
					AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): Rejecting malformed EXT_DOWNLOAD_INFO for serverId=" + serverId + " | " + e.getMessage());
				}

			}
			Map<String, String> hotfixProps = getHotfixProps(serverId);
			qryStr.putAll(hotfixProps); 
			Map<String, String> quickfixProps = getQuickFixProperties(Integer.parseInt(serverId));
			qryStr.putAll(quickfixProps); 
			AMLog.logSyncDebug("Enterprise : Before sending request to MAS");
			AMLog.logSyncDebug("CommDBUtil.doSynchingJob():Synching job info : for server " + serverName + " is "
					+ FormatUtil.hideSensitiveDataForLog(String.valueOf(qryStr)));

			HClient.sendRequest(comm);
			AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): Enterprise : After making request to MAS and going to update AM_MAS_SERVER table");
			if (quickSynch) {
				quickSynchTimeDetailMap.put(serverId, FormatUtil.formatDT(String.valueOf(startTime)));
			} else {
				normalSynchTimeDetailMap.put(serverId, FormatUtil.formatDT(String.valueOf(startTime)));
			}
			// After a successful send, both servers of a pair get the same LASTDC, this server
			// becomes active (1) and its partner inactive (0).
			String insertTime = "update AM_MAS_SERVER SET LASTDC=" + "'" + startTime + "'" + "where ID=" + serverIDInt;
			AMConnectionPool.executeUpdateStmt(insertTime);
			insertTime = "update AM_MAS_SERVER SET LASTDC=" + "'" + startTime + "'" + "where ID=" + syServerId;
			AMConnectionPool.executeUpdateStmt(insertTime);
			String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='1' where ID=" + serverIDInt;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='0' where ID=" + syServerId;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			// -1 marks a success, so the finally block mails only when STATE differs from the
			// previous one.
			lastMailSent = -1;
		} catch (ConnectException ce) {
			AMLog.logSyncErr("Enterprise : Could not connect to Host " + host + " Port " + sslport, ce);
			errorCode = "1002";
			reason = "Connection refused";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName })
					+ " (Please check whether server " + host + ":" + sslport + " is running or not.)";
			AMLog.logSyncDebug("CommDBUtil.doSynchingJob(): ENTERPRISE : Connection refused as Server is Not Running");
			// Even when the connection is refused, this server stays marked active.
			String updateSyActiveQuery = "update AM_MAS_SERVER SET SERVERSTATUS='1' where ID=" + serverIDInt;
			AMConnectionPool.executeUpdateStmt(updateSyActiveQuery);
			// A failure is rethrown only when a partner row exists, so the caller can move to it.
			// Otherwise it is swallowed after finally records the error.
			if (hasFailOverServer(syServerId)) {
			    throw ce;
	    	}
			return;
		}

		catch (NoRouteToHostException ne) {
			errorCode = "1003";
			reason = "No Route to host";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName })
					+ " (Please check whether server " + host + ":" + sslport + " is Reachable.)";
			AMLog.logSyncErr(
					"ENTERPRISE : Host can not be Reached because of an intervening firewall, or if an intermediate router is down.",
					ne);
			if (hasFailOverServer(syServerId)) {
				throw ne;
			}
			return;
		} catch (UnknownHostException ue) {
			errorCode = "1004";
			reason = "Unknown Host";
			rootCause = FormatUtil.getString(errorCode, new String[] { serverName })
					+ " (Please check whether Host Name " + host + " is correct or not.)";
			AMLog.logSyncErr("ENTERPRISE : Invalid Host Name.", ue);
			if (hasFailOverServer(syServerId)) {
			    throw ue;
			}
			return;
		} catch (Exception e) {
			String errMsg = String.valueOf(e.getMessage());
			// errorCode is still 1000 here, so the finally block records the server as up.
			if(errMsg.equals("Broken pipe")){
				AMLog.logSyncErr("ENTERPRISE : Broken Pipe . Exception thrown while closing the output stream in AbstractRequestprocessor.handlerequest.",e);
				return;
			}
			else if(errMsg.indexOf("Response code : 403")!=-1){
				errorCode = "1009";
				reason = "Authentication Failed";
				rootCause = FormatUtil.getString(errorCode,new String[]{serverName,serverName});
				AMLog.logSyncErr("Authentication Failed", e);
			}
			else {
				errorCode = "1005";
				reason = "Connection refused";
				rootCause = FormatUtil.getString(errorCode, new String[] { serverName });
				AMLog.logSyncErr("ENTERPRISE : Connection refused. Server may be Down", e);
				
			}
			if (hasFailOverServer(syServerId)) {
                throw e;
            }
			return;
		} finally {
		    if(errorCode == null){ 
				String getErrorCodeQuery = "select STATE AS state from AM_MAS_SERVER where ID =" + serverIDInt;
				ResultSet rs = null;
				try {
				    rs = AMConnectionPool.executeQueryStmt(getErrorCodeQuery);
	                if (rs.next()) {
	                    errorCode = rs.getString("state");
	                }
                }
				finally {
				    AMConnectionPool.closeStatement(rs);
				}
		        if (errorCode.equals("1001")) {
		            reason = "Incompatible Build";
		            rootCause = FormatUtil.getString(errorCode)
		                    + " (Please check whether Admin Server and Managed Server Build number is same.)";
		            lastMailSent = 0;
	        	}
			}
			// The test reduces to isMailToBeSent or actionId not "-1". A missing ACTIONID becomes
			// the string "null", which also takes this branch.
			if (isMailToBeSent || (!isMailToBeSent && !"-1".equals(actionId))) {
				int currentErrorCode = Integer.parseInt(errorCode); 
				currentTime = System.currentTimeMillis();
				// Mail when the state changed since a success, or when a failure persists more
				// than an hour (3,600,000 ms) after the last mail. An up mail stores -1 as
				// LASTMAILSENT, so the next failure mails at once.
				if ((lastMailSent == -1 && previousErrorCode != currentErrorCode)
						|| ((currentTime - lastMailSent > timeInterval) && (currentErrorCode != 1000))) {
					// Up notification: checkId -11 selects the recovery mail, and currentTime -1
					// is what gets saved as LASTMAILSENT.
					if (reason == null && currentErrorCode == 1000) {
						reason = "The ManagedServer " + serverName + " is up.";
						rootCause = FormatUtil.getString(errorCode, new String[] { serverName });
						checkId = -11;
						currentTime = -1;
					}
					try {
						boolean isMasDownEmailEnabled = DBUtil.getGlobalConfigValueasBoolean("enableMasDownMailNotification");
						boolean sendDownMail = false;
						// A down mail needs the global enableMasDownMailNotification flag and a
						// true result from HostUtil.applyErrorToServerHealth. Up mails skip both
						// checks.
						if (checkId == -10 && isMasDownEmailEnabled) {
							sendDownMail = (Boolean) Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("applyErrorToServerHealth", new Object[] {serverName,Integer.valueOf(serverId),Integer.valueOf(18), serverName+" is down"}).get();
						}
						if ((checkId == -10 && isMasDownEmailEnabled && sendDownMail) || (checkId != -10)) {   //No I18N
							com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(reason, checkId, null, null, rootCause, actionId, serverId);
							String updateMailTimeQuery = "UPDATE AM_MAS_SERVER SET LASTMAILSENT='" + currentTime + "' WHERE ID=" + serverIDInt;
							AMConnectionPool.executeUpdateStmt(updateMailTimeQuery);
						}
						// Only after an up mail is the HostUtil error cache for this server
						// cleared.
						if(checkId!=-10){
							Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("resetErrorCache", new Object[] { Integer.valueOf(serverId), serverName, Integer.valueOf(18)});
						}
					} catch (Exception e) {
						AMLog.logSyncErr(
								"Exception while sending managed server down notification for " + serverName, e);
					}
				}
			}
			// Runs whenever reason is set, marking every probe module registered under this host
			// as down.
			if (reason != null) {
				try {
					String probesUpdateQuery = "update AM_PROBE_MODULES set IS_UP=" + "'false'" + " where HOSTNAME=?";
					psQuery = AMConnectionPool.getPreparedStatement(probesUpdateQuery);
					psQuery.setString(1, host);
					psQuery.executeUpdate();

				} catch (Exception e) {
					AMLog.logSyncErr("Exception while updating AM_PROBE_MODULES for " + serverName, e);
				} finally {
					AMConnectionPool.closePreparedStatement(psQuery);
				}
			}
			// This sits in finally, so STATE is written on success, on every failure branch and
			// before any rethrow.
			String errorCodeUpdateQuery = "update AM_MAS_SERVER set STATE =" + "'"
					+ AMSecurityUtil.parseLong(errorCode) + "'" + " where ID =" + serverIDInt;
			AMConnectionPool.executeUpdateStmt(errorCodeUpdateQuery);
		}
	}
	
	/**
	 * 0 means the server has no partner, so no query is made.
	 */
	private static boolean hasFailOverServer(int syServerId) {
	    if (syServerId == 0) {
	        return false;
	    }
	    ResultSet rs = null;
	    try {
	        rs = AMConnectionPool.executeQueryStmt("select ID from AM_MAS_SERVER where ID=" + syServerId);
	        return rs.next();
	    }
	    catch (Exception ex) {
	        AMLog.logSyncErr("CommDBUtil.hasFailOverServer(): Unable to check failover server " + syServerId, ex);
	        return false;
	    }
	    finally {
	        AMConnectionPool.closeResultSet(rs);
	    }
	}
	
	private static void synchAttributeExtTable(Writer writer) {
		try {
			// Only attributes flagged for archiving are written.
			String query = "select * from AM_ATTRIBUTES_EXT where ISARCHIVEING=1";
			writeSQL(query, writer, true, false, false, 0, "AM_ATTRIBUTES_EXT"); //No I18N
		}

		catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Manual harness: prints a few java.sql.Types codes and the syncCAMData output for ID 10001.
	 */
	public static void main(String ar[]) {

		try {
			System.out.println("java.sql.Types.OTHER 1111");
			System.out.println("java.sql.Types.LONGVARCHAR -1");
			System.out.println("java.sql.Types.CLOB 2005");
			System.out.println("java.sql.Types.BLOB 2004");
			System.out.println("java.sql.Types.STRUCT 2002");
			StringWriter sw = new StringWriter(1000);
			syncCAMData(sw, "10001", "10001", "10001");
			System.out.println(sw);
		} catch (Exception eee) {
			eee.printStackTrace();
		}

	}

	public static boolean execQueries(String fileName, Properties additionalCriteria) throws Exception {
		// Defaults to the database type from the am.dbserver.type system property.
		return execQueries(fileName, additionalCriteria, admindbtype); //No I18N
	}
	
	/**
	 * Read once when the class loads, so a later change to the setting takes effect only after a
	 * restart.
	 */
	static boolean autoCommit = DBUtil.getGlobalConfigValueasBoolean("am.ee.admin.mssql.synch.autocommit"); 
	
	/**
	 * Read once at class load and built only when autocommit is off. Entries are lowercased and
	 * separated by "|".
	 */
	static ArrayList<String> autoCommitTableList = autoCommit ? null : new ArrayList(Arrays.asList(DBUtil.getGlobalConfigValue("am.sync.mssql.skiptablelist.nonautocommit").toLowerCase().split("\\|")));
		
		/**
		 * True when the query contains any listed table name. Queries on minmaxavgdata are never
		 * matched. When the list is null, the exception is caught and false is returned.
		 */
		public static boolean isExecuteAutoCommit(String query) {
		boolean inList = false;
		try {
			if (query.indexOf("minmaxavgdata") == -1) {
				inList = autoCommitTableList.stream().anyMatch(query::contains);
			}
		}catch(Exception e){
			AMLog.logSyncDebug("CommDBUtil.isExecuteAutoCommit() error Query : : " + query + " :: message : " + e.getMessage());
		}
		return inList; 

	}
	public static boolean execQueries(String fileName, Properties additionalCriteria, String dbType) throws Exception {
		return execQueries(fileName, additionalCriteria, dbType, null);
	}


/*
 * Runs admin-server sync SQL files either through JDBC batches (MSSQL) or an external client
 * process, then optionally refreshes caches and notifies the managed server. The static flags are
 * shared by all callers.
 */
	
	/**
	 * Executes the queries of the given SQL file against the admin database.
	 * @param fileName Complete File path
	 * @param additionalCriteria All that you need to send other than the file. This can be null
	 *                           Possible Values :
	 *                                  updateEventCacheInQuickSynch
	 *                                  updateUnManagedNodes
	 *                                  refreshAlertCache
	 *                                  alertModTime
	 *                                  eventID
	 *                                  fetchNow
	 *                                  masStartResId
	 *                                  masEndResId
	 *                                  pushStatus
	 *                                  quickSynch
	 *                                  isPushModelEnabledInMAS
	 *                                  mas_host
	 *                                  mas_port
	 * @param dbType The db type of the admin server (mssql or other); when null the admin server's db type is used
	 * @param syncInfo receives the exit code of the query process; may be null
	 * 
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean execQueries (String fileName, Properties additionalCriteria,String dbType,AMMasSyncInfo syncInfo) throws Exception {
		
    	int batchLimitPerExecution =50;
		String adminHost = "localhost";
		String adminUser = "root";
		String adminPassword = "-pappmanager";
		String adminDatabase = "AMDB";

		int sleepTime = 500;

		boolean sendStatusToManagedServer = false;

		ArrayList<String> pgsqlArgs = new ArrayList<String>();
		ArrayList<String> mysqlArgs = new ArrayList<String>();
		ArrayList mysqlArgs_without_sensitiveInfo = new ArrayList<String>();

        String os = System.getProperty("os.name");
        String[] commandPath = null;
        if( os != null && os.trim().toLowerCase().indexOf("windows") != -1 )
        {
        	 commandPath = new String[] {System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe"};
        }
        else
        {
        	 commandPath = new String[] {"/bin/sh"};
        }
        // When both dbType and am.dbserver.type are null, the next line throws.
        if(dbType == null){
        	dbType = admindbtype;
        }
        if (dbType.equalsIgnoreCase("mssql")) {
        		try {
        			String batchExecutionLimitFromDb = DBUtil.getGlobalConfigValue("am.admin.sync.batch.limit.per.execution");
        			// An empty value keeps 50, and a non-numeric value throws inside the try and
        			// also keeps 50. The limit must be positive, since each round reads at most
        			// this many lines.
        			if(!"".equalsIgnoreCase(batchExecutionLimitFromDb)){
        				batchLimitPerExecution = Integer.parseInt(batchExecutionLimitFromDb);
        				AMLog.logSyncDebug("CommDBUtil.execQueries(): Setting batch limit : " +batchLimitPerExecution+" per execution");
        			}
        		}catch(Exception ee){
        			ee.printStackTrace();
        			AMLog.logSyncDebug("CommDBUtil.execQueries(): exception while getting batchExecutionLimitFromDb : Error "+ee.getMessage());
        		}
        		
        		long l=System.currentTimeMillis();
        		
        			BufferedReader bf = new BufferedReader(new FileReader(fileName));
        			String query ;
            		query = bf.readLine();
            		// Lines are consumed in rounds of batchLimitPerExecution, and query carries
            		// the first unread line into the next round. The counter counts skipped lines
            		// too. With a limit of 50, a 120-line file runs rounds of 50, 50 and 20 lines,
            		// each possibly holding fewer queries.
            		do {
            			ArrayList queries = new ArrayList();    
            			// Stays null when autoCommit is on; every use below is guarded by the
            			// autoCommit check.
            			ArrayList<String> queriesListExecuteOnNoncommitMode = (autoCommit) ? null : new ArrayList<String>();
            			int i=0;
            			
                		while ((i<batchLimitPerExecution) && (query != null ) ) {
             			   
                    		String tempQuery = query.trim().toLowerCase();
                		 	// Status markers, the full-cache-refresh marker, SELECT statements and
                		 	// Event deletes with OWNERNAME='NULL' are dropped. These prefix tests
                		 	// are case-sensitive on the trimmed line, unlike the lowercase test
                		 	// below.
                		 	if ( (query != null && !(query.trim().startsWith("status=")) && !(query.trim().startsWith("--status="))
                			 		&& !query.trim().startsWith("--dofullcacherefresh")
                			 		&& (!query.trim().startsWith("delete from Event") || ( query.trim().indexOf("OWNERNAME='NULL'") == -1)) && !(query.trim().startsWith("select * from")) ) ) {
                		 		 // An update of am_managedobject without a where clause is skipped
                		 		 // and logged with a stack trace, never executed.
                		 		 if(tempQuery.startsWith("update am_managedobject") && tempQuery.indexOf("where") < 0){
                		 			 Thread.dumpStack();
                		 			 AMLog.logSyncDebug("CommDBUtil.execQueries(): Warning : An update query for am_managedobject without where criteria found hence skipping : query :" + query);
                		 		 }else if(autoCommit){
                		 			queries.add(query);
                		 		 }else if(isExecuteAutoCommit(tempQuery)){
                		 			 queries.add(query);
                		 		 }else{
                		 			queriesListExecuteOnNoncommitMode.add(query);
                		 		 }
                			}
                		 	query = bf.readLine();
                		 	i+=1;
                		}
                		
                		// Within a round the auto-commit batch runs before the non-auto-commit
                		// batch, so statements from the two groups do not run in file order.
                		if(queries.size()>0) {
                			AMBatchStmtExecutor.executeBatch(queries);
            			}
                		
                		if(!autoCommit && queriesListExecuteOnNoncommitMode != null && queriesListExecuteOnNoncommitMode.size() > 0) {
                			EnterpriseUtil.batchExecuteWithAutocommitFalse(queriesListExecuteOnNoncommitMode);
                		}
                		     		        			
                	} while(query != null); 
                	
                	bf.close();
                	
                	// The MSSQL path always reports status once the file has been read to the end.
                	sendStatusToManagedServer = true;
                	AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Data from SQL file : " +fileName+ " processed after "+ (System.currentTimeMillis() - l) +" ms");
                
        } else {
        
        		int processExitValue = 0;
        	
        		if(AMAutomaticPortChanger.getHostName() != null){
        			adminHost = AMAutomaticPortChanger.getHostName();
        		}
        		if(AMAutomaticPortChanger.getUserName() != null){
    				adminUser = AMAutomaticPortChanger.getUserName();
        		}
        		if(AMAutomaticPortChanger.getPassword() != null){
        			// For psql the bare password is passed through PGPASSWORD, while the MySQL
        			// clients take it as one "-p<password>" argument. A null password becomes an
        			// empty string.
        			if (DBQueryUtil.isPgsql()) {
        				adminPassword = AMAutomaticPortChanger.getPassword();
					}else
						adminPassword = "-p" + AMAutomaticPortChanger.getPassword();
    			}else{
    				adminPassword = "";
    			}
        		if(AMAutomaticPortChanger.getDatabaseName() != null){
    				adminDatabase = AMAutomaticPortChanger.getDatabaseName();
        		}

        		// The port goes through AMSecurityUtil.parseInt and back to text, so the clients
        		// get a plain integer string.
        		String mysqlPort = String.valueOf(AMSecurityUtil.parseInt(AMAutomaticPortChanger.getDBPort(), true));
        		
        		boolean isAPMPlugin = false;
        		if (PluginUtil.isPlugin()) {
					isAPMPlugin = true;
				}
        		
        		
        		if (AMAutomaticPortChanger.isWindows()) {
        			if (DBQueryUtil.isPgsql()) {
        				
        				if(isAPMPlugin){
        					if("localhost".equalsIgnoreCase(adminHost)){
        						adminHost="127.0.0.1";
        					}
        					
    	        			// This list goes to Runtime.exec rather than to the ProcessBuilder, so
    	        			// it must start with cmd.exe itself. The '<' redirection is then
    	        			// handled by cmd.
    	        			mysqlArgs.add(commandPath[0]);
                    		mysqlArgs.add("/C");
                    		mysqlArgs.add(".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql");
                    		mysqlArgs.add("-h");
                    		mysqlArgs.add(adminHost);
                    		mysqlArgs.add("-U");
                    		mysqlArgs.add(adminUser);
                    		mysqlArgs.add("-p");
                    		mysqlArgs.add(mysqlPort);
                    		mysqlArgs.add("-d");
                    		mysqlArgs.add(adminDatabase);
                    		mysqlArgs.add("<");
                    		mysqlArgs.add("\"" + fileName + "\"");
    						
    					}else{
    						
    						// Here the list is appended to the ProcessBuilder, which already holds
    						// cmd.exe. The script receives host, user, password, port, database
    						// and file. The MySQL branch passes port before user, so each script
    						// must read its own order.
    						mysqlArgs.add("/C");
        		    		mysqlArgs.add("bin" + File.separator + "insertbulkqueries.bat");
                    		mysqlArgs.add(adminHost);
                    		mysqlArgs.add(adminUser);
                    		mysqlArgs.add(adminPassword);
                    		mysqlArgs.add(mysqlPort);
                    		mysqlArgs.add(adminDatabase);
                    		mysqlArgs.add("\"" + fileName + "\"");
    					}
        			} else {
        				if(isAPMPlugin){
        					
        					// The plugin MySQL command always passes an empty password argument.
        					adminPassword = "";
        					
        					mysqlArgs.add("/C");
        					mysqlArgs.add(".." + File.separator + ".." + File.separator + "mysql" + File.separator + "bin" + File.separator + "mysql");
    						mysqlArgs.add("-h");
    						mysqlArgs.add(adminHost);
    						mysqlArgs.add("-P");
    						mysqlArgs.add(mysqlPort);
    						mysqlArgs.add("-u");
    						mysqlArgs.add(adminUser);
    						mysqlArgs.add(adminPassword);
    						mysqlArgs.add(adminDatabase);
    						mysqlArgs.add("<");
    						mysqlArgs.add("\"" + fileName + "\"");
    						mysqlArgs.add("--default-character-set=utf8 --force");
        					
        				}else{
                        		mysqlArgs.add("/C");
                        		mysqlArgs.add("bin" + File.separator + "insertbulkqueries.bat");
                        		mysqlArgs.add(adminHost);
                        		mysqlArgs.add(mysqlPort);
                        		mysqlArgs.add(adminUser);
                        		mysqlArgs.add(adminPassword);
                        		mysqlArgs.add(adminDatabase);
                        		mysqlArgs.add("\"" + fileName + "\"");
        				}
        			}
        		} else { // non-Windows
        			if (DBQueryUtil.isPgsql()) {
        				if(isAPMPlugin){
        					if("localhost".equalsIgnoreCase(adminHost)){
        						adminHost="127.0.0.1";
        					}
        					
        					
        					// Only this branch fills pgsqlArgs, which makes the later selection
        					// prefer it; it mirrors mysqlArgs exactly. psql reads the file through
        					// -f, so no shell redirection is needed.
        					mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql").getCanonicalPath());
    						mysqlArgs.add("-h");
    						mysqlArgs.add(adminHost);
    						mysqlArgs.add("-U");
    						mysqlArgs.add(adminUser);
    						mysqlArgs.add("-p");
    						mysqlArgs.add(mysqlPort);
    						mysqlArgs.add("-d");
    						mysqlArgs.add(adminDatabase);
    						mysqlArgs.add("-f");
    						mysqlArgs.add(fileName);
    						
    						pgsqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql").getCanonicalPath());
    						pgsqlArgs.add("-h");
    						pgsqlArgs.add(adminHost);
    						pgsqlArgs.add("-U");
    						pgsqlArgs.add(adminUser);
    						pgsqlArgs.add("-p");
    						pgsqlArgs.add(mysqlPort);
    						pgsqlArgs.add("-d");
    						pgsqlArgs.add(adminDatabase);
    						pgsqlArgs.add("-f");
    						pgsqlArgs.add(fileName);
        					
        					
        				}else{
        					mysqlArgs.add (new File(WORKING_DIR + File.separator + "bin" + File.separator + "insertbulkqueries.sh").getCanonicalPath ());
                    		mysqlArgs.add (adminHost);
                    		mysqlArgs.add (adminUser);
                    		mysqlArgs.add (adminPassword);
                    		mysqlArgs.add (mysqlPort);
                    		mysqlArgs.add (adminDatabase);
                    		mysqlArgs.add (fileName);
        				}
        				
        				
        			} else {
        				if(isAPMPlugin){
        					
        					mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "mysql" + File.separator + "bin" + File.separator + "mysql").getCanonicalPath());
        					mysqlArgs.add("--socket=");
        					mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "mysql" + File.separator + "mysql.sock").getCanonicalPath());
        					mysqlArgs.add("-h");
        					mysqlArgs.add(adminHost);
        					mysqlArgs.add("-P");
        					mysqlArgs.add(mysqlPort);
        					mysqlArgs.add("-u");
        					mysqlArgs.add(adminUser);
        					mysqlArgs.add(adminPassword);
        					mysqlArgs.add(adminDatabase);
        					mysqlArgs.add("<");
        					mysqlArgs.add(fileName);
        					mysqlArgs.add("--default-character-set=utf8 --force");
        					
        				}else{
        					mysqlArgs.add (new File(WORKING_DIR + File.separator + "bin" + File.separator + "insertbulkqueries.sh").getCanonicalPath ());
                    		mysqlArgs.add (adminHost);
                    		mysqlArgs.add (mysqlPort);
                    		mysqlArgs.add (adminUser);
                    		mysqlArgs.add (adminPassword);
                    		mysqlArgs.add (adminDatabase);
                    		mysqlArgs.add (fileName);
                    		
        				}
        			}
        		}
        		
        		// Only the first list element equal to the password is dropped from the logged
        		// copy. When the password is empty, the first empty argument is dropped instead.
        		mysqlArgs_without_sensitiveInfo = (ArrayList)mysqlArgs.clone();
        		mysqlArgs_without_sensitiveInfo.remove(adminPassword);
        		
        		AMLog.logSyncDebug("CommDBUtil :: execQueries(): cmd Args is "+String.join("++", mysqlArgs_without_sensitiveInfo)+
        				" \n Condition pgsqlArgs:::"+(pgsqlArgs != null && pgsqlArgs.size() > 0) +" isProcessCmdFailed : "+isProcessCmdFailed);

        		Process process = null;

        		ProcessBuilder pb = new ProcessBuilder(commandPath);
        		if(AMAutomaticPortChanger.isWindows()){
        			pb.directory (new File (WORKING_DIR));
        		}
        		// Runtime.exec with an environment array gives the child only PGPASSWORD and none
        		// of this JVM's environment. It also bypasses the ProcessBuilder and its working
        		// directory.
        		if(isAPMPlugin && DBQueryUtil.isPgsql()) {
        			
        			if(pgsqlArgs != null && pgsqlArgs.size() > 0)
        			{
        				process = Runtime.getRuntime().exec(Arrays.stream(pgsqlArgs.toArray()).toArray(String[]::new),
        						new String[]{"PGPASSWORD=" + adminPassword});
        			
        			}
        			else
        			{
        				process = Runtime.getRuntime().exec(Arrays.stream(mysqlArgs.toArray()).toArray(String[]::new),
        						new String[]{"PGPASSWORD=" + adminPassword});
        			}
    			}
        		else
        		{
        			if(AMAutomaticPortChanger.isWindows() && !isProcessCmdFailed){
        				pb.command().addAll(mysqlArgs);
        			}
        			else if(pgsqlArgs != null && pgsqlArgs.size() > 0)
        			{
        				pb.command().addAll(pgsqlArgs);
        			}
        			else
        			{
        				pb.command().addAll(mysqlArgs);
        			}

        			process = pb.start();
        		}

        		// The process gets one fixed 1 s head start before its streams are attached.
        		sleepTime = 1000;

        		Thread.sleep (sleepTime);
        	
        		InputStream is = null;
        		InputStream es = null;

        		try {
        			AMLog.logSyncDebug ("CommDBUtil.execQueries(): Enterprise : Waiting for the process to terminate ... Executing SQL file : " + fileName + "\n");

        			is = process.getInputStream (); 

        			es = process.getErrorStream ();

        			// Both output streams are drained on their own threads so the child cannot
        			// stall on a full pipe while waitFor blocks.
        			ReaderThread inpThread = new ReaderThread (is,fileName);
        			ReaderThread errThread = new ReaderThread (es,fileName);

        			inpThread.start ();
        			errThread.start ();

        			process.waitFor ();

        			AMLog.logSyncDebug("\nCommDBUtil.execQueries(): Enterprise : Process terminated. Exit Value is " + process.exitValue());

        			// waits once more for the error stream to be read before going on
        			while ((!errThread.isStreamReadFullyWithoutErrors()) ) {
        				try {
        		        	   Thread.sleep (5*1000);
        				}
        				catch (InterruptedException intexc) {
        				   		
        				}
        				// Breaks if the stream is still not read fully after one extra 5 s wait,
        				// so the loop sleeps at most once.
        				if (!errThread.isStreamReadFullyWithoutErrors()) {
        					break;
        				}
        			}
        			
        			// On the process path, status is reported only when the error-stream reader
        			// saw no event or alert sync failure.
        			if(!errThread.isEventAndAlertSynchFailed()){
        				sendStatusToManagedServer = true;
        			}
        			
        			/*
        			 * If cmd failed: for the plugin, retry once with the absolute path of cmd.exe;
        			 * otherwise set isProcessCmdFailed so that later runs do not add the Windows cmd arguments.
        			 */
        			if(errThread.isCMDFailed && process.exitValue() != 0 ){
        				// windowsCmdPath is static, so once it holds another value this retry
        				// branch is not taken again. After that, or outside the plugin, the
        				// failure is only recorded in isProcessCmdFailed, which nothing in this
        				// class resets.
        				if(PluginUtil.isPlugin() && "cmd".equals(windowsCmdPath)){
        					windowsCmdPath = getCmdPath();
        					AMLog.logSyncDebug("Enterprise Admin: cmd execution failed || File Name "+fileName+" || Retrying with absolute path of cmd.exe which is "+windowsCmdPath);
        					return execQueries(fileName, additionalCriteria, dbType);
        				}
        				isProcessCmdFailed = true;
        				AMLog.logSyncDebug("Enterprise Admin: isProcessCmdFailed :"+isProcessCmdFailed+" || File Name "+fileName+" process.exitValue() "+process.exitValue());
        			}

        		} // End of try
        		catch(Exception exc) {
        			AMLog.logSyncDebug("CommDBUtil.execQueries():Enterprise : Could not execute the mysqlArgs : " + mysqlArgs_without_sensitiveInfo.toString ()+". Error : "+exc.getMessage());
            		exc.printStackTrace();
        		}
        	
        		processExitValue = process.exitValue();
        		if (syncInfo != null) {
        			syncInfo.setQueryExitCode(processExitValue);
        		}
        	
        }
		
        // Without additional criteria nothing else runs. Every path that returns gives true, so
        // the outcome of the file run shows only through syncInfo and the log.
        if(additionalCriteria == null) return true;
        
        AMLog.logSyncDebug("CommDBUtil.execQueries():additionalCriteria: "+additionalCriteria);

        if (additionalCriteria != null) {
            boolean updateEventCacheInQuickSynch = Boolean.valueOf(additionalCriteria.getProperty("updateEventCacheInQuickSynch")).booleanValue();
            if(updateEventCacheInQuickSynch) {
                updateEventCache(additionalCriteria);
            }
            boolean updateUnManagedNodes = Boolean.valueOf(additionalCriteria.getProperty("updateUnManagedNodes")).booleanValue();
            if(updateUnManagedNodes) {
                DBUtil.setUnmanaged_nodes(DBUtil.getUnManagedNodes());
            }
            
        }
        boolean pushStatus = Boolean.valueOf(additionalCriteria.getProperty("pushStatus")).booleanValue();
        boolean quickSynch =  Boolean.valueOf(additionalCriteria.getProperty("quickSynch")).booleanValue();
        boolean fetchNow =  Boolean.valueOf(additionalCriteria.getProperty("fetchNow")).booleanValue();
        
        boolean isPushModelEnabledInMAS = Boolean.valueOf(additionalCriteria.getProperty("isPushModelEnabledInMAS")).booleanValue();
        AMLog.logSyncDebug("CommDBUtil.execQueries():pushStatus="+pushStatus+"\tquickSynch="+quickSynch+"\tisPushModelEnabledInMAS="+isPushModelEnabledInMAS+"    "+additionalCriteria.getProperty("mas_url")+"\tsendStatusToManagedServer:"+sendStatusToManagedServer);
        // The push-model status is sent only when the file was processed, this is a quick sync
        // that did not already carry pushStatus, and the managed server has push enabled.
        if(sendStatusToManagedServer  && !pushStatus && quickSynch && isPushModelEnabledInMAS) { 
        	ResultSet rs = null;
        	int latestEventID = -1;
        	
        	String masStartID = additionalCriteria.getProperty("masStartResId");
        	String masEndID = additionalCriteria.getProperty("masEndResId");
        	
        	try{
        		// Both bounds are exclusive: start 100 and end 200 look at IDs 101 to 199. With no
        		// matching row, MAX yields SQL NULL and getInt returns 0. A missing or non-numeric
        		// bound throws here, is caught, and -1 is sent.
        		String latestEventQuery = "SELECT MAX(ID) FROM Event WHERE ID > " + toLong(masStartID) + " AND ID < " + toLong(masEndID);
        		rs = AMConnectionPool.executeQueryStmt(latestEventQuery);
        		if(rs.next())
        			latestEventID = rs.getInt(1);
        		
        	}
        	catch (Exception e){
        		e.printStackTrace();
        	}
        	finally{
        		AMConnectionPool.closeStatement(rs);
        	}
        	try {
        		Properties props = new Properties();
                props.setProperty("operation","setPushModelStatus");
                props.setProperty("status","true");
                props.setProperty("EventID",""+latestEventID);
        		// A non-numeric mas_port or masStartResId throws here and is logged below, with no
        		// retry. A response other than 200 is not logged.
        		HTTPResponse responseFromMAS = new EnterpriseConnectionUtil()
                .initProbeConnection(additionalCriteria.getProperty("mas_host"), Integer.parseInt(additionalCriteria.getProperty("mas_port")), "/servlet/SyncEventServlet?info="+latestEventID)
                .setParam(EnterpriseConnectionUtil.convertToMap(props))
                .getProbeServerResponse(EnterpriseUtil.getManagedServerIndex(Integer.parseInt(additionalCriteria.getProperty("masStartResId"))));
                
                int respCode = responseFromMAS.getResponseCode();
                if(respCode==200)
                	AMLog.logSyncDebug("CommDBUtil.execQueries():Push Model enabled successfully............");
        	}
        	catch(Exception e){
        		AMLog.logSyncErr("Exception in enabling push notification",e);
        	}
        }
        return true;
    }


	/**
	 * Rebuilds the admin server's alarm cache and entity list for resources
	 * masStartResId..masEndResId, both ends inclusive here, unlike the Event query in execQueries.
	 * A missing or non-numeric bound throws out of this method.
	 */
	public static void updateEventCache(Properties additionalCriteria) {
		AMCacheHandler cacheEvents ;
		StringBuffer alertQuery = new StringBuffer();
		StringBuffer entityQuery = new StringBuffer();
		String masStartResId = additionalCriteria.getProperty("masStartResId");
		String masEndResId = additionalCriteria.getProperty("masEndResId");
		boolean refreshAlertCache =  Boolean.valueOf(additionalCriteria.getProperty("refreshAlertCache")).booleanValue();
	    boolean fetchNow =  Boolean.valueOf(additionalCriteria.getProperty("fetchNow")).booleanValue();
	    AMLog.logSyncDebug("CommDBUtil : updateEventCache: refreshAlertCache : "+refreshAlertCache+" fetchNow "+fetchNow);
		
		alertQuery.append("SELECT ID, GROUPNAME, CREATETIME, SOURCE AS RESOURCE,MMESSAGE AS MESSAGE,SEVERITY,PREVIOUSSEVERITY,CATEGORY,ENTITY,MODTIME AS TIME FROM Alert WHERE SOURCE BETWEEN '"+toLong(masStartResId)+"' AND '"+toLong(masEndResId)+"'");
		entityQuery.append("SELECT DISTINCT Entity FROM Event WHERE SOURCE BETWEEN '"+toLong(masStartResId)+"' AND '"+toLong(masEndResId)+"'");
		
		// A fetch-now or full alert refresh loads the whole range. Otherwise the queries are
		// narrowed only when eventID is present: to alerts changed after alertModTime and events
		// newer than eventID, leaving out the listed categories.
		if(fetchNow || refreshAlertCache ){
		 
		}else{
			String alertModTime = additionalCriteria.getProperty("alertModTime");
			String eventIDFromAdmin = additionalCriteria.getProperty("eventID");
			if(null != eventIDFromAdmin){
				alertQuery.append(" AND MODTIME > '"+escapeLiteral(alertModTime)+"' and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')");
				entityQuery.append(" AND ID > "+toLong(eventIDFromAdmin)+" and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')");
				AMLog.logSyncDebug("CommDBUtil : updateEventCache: alertQuery : "+alertQuery);
				AMLog.logSyncDebug("CommDBUtil : updateEventCache : entityQuery : "+entityQuery);
			}
		}
		// The two refreshes are independent; a failure in the alarm cache does not stop the entity
		// refresh.
		cacheEvents = new AMCacheHandler();
			try {
				cacheEvents.refreshAlarmCacheInAdminServer(alertQuery.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				cacheEvents.refreshEntityList(entityQuery.toString());
			}catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Only the parsed number, never the raw text, goes into the SQL. Surrounding whitespace is
	 * allowed; null throws NullPointerException and non-digits throw NumberFormatException.
	 */
	private static long toLong(String value) {
		return Long.parseLong(value.trim());
	}


    /**
     * Deletes each application's rows from all related tables in one batch, then evicts them from
     * the MO cache. Returns 1 on success, the SQL error code on SQLException and -404 on any other
     * failure. A null array skips the loop but then reaches applications.length, so it returns
     * -404.
     */
    public static int deleteApplications(String[] applications) throws Exception {
        Statement ps = null;
        Long idLong = null;
        try {
            ps = AMConnectionPool.getConnection().createStatement();
            for (int i = 0; applications != null && i < applications.length; i++) {
                idLong = Long.parseLong(applications[i]);
                ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID =" + idLong);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID=" + idLong);
                ps.addBatch("delete from AM_ManagedObject where RESOURCEID=" + idLong);
                ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID=" + idLong);
                ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID=" + idLong);
                ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID=" + idLong); //NO I18N
                ps.addBatch("delete from Alert where  SOURCE=" + idLong); //NO I18N
                ps.addBatch("delete from Event where SOURCE=" + idLong); //NO I18N
                ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID=" + idLong); //NO I18N
                ps.addBatch("delete from AM_MO_DowntimeData where RESID=" + idLong); //NO I18N
                ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + idLong); //NO I18N

                ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
                if (list != null) {
                    for (String tableName : list) {
                        // The table name is concatenated into SQL, so only names that pass the
                        // pattern check are used. A null result means rejected, and that table is
                        // skipped.
                        String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);

        			if (tableName_Verified == null) {
        				AMLog.debug(
        						"CommDBUtil::deleteApplications() :: Invalid Table name: " + tableName + ". Hence skipping.");
					continue;
				}
                     ps.addBatch("delete from " + tableName_Verified + " where RESID=" + idLong); //NO I18N
                    }
                }
                FaultUtil.deleteEventFromCache(applications[i]);
                ResultSet rs = null;
                try {
                    // This read runs before executeBatch below, so the group row still exists.
                    // Running the batch earlier would drop the group row and lose the
                    // type-specific deletes.
                    String haiTypeQuery = "select GROUPTYPE from AM_HOLISTICAPPLICATION where HAID=" + idLong;
                    rs = AMConnectionPool.executeQueryStmt(haiTypeQuery);
                    if (rs.next()) {
                        int groupType = rs.getInt("GROUPTYPE");
                        if ((groupType == 3) || (groupType == 1013) || (groupType == 4) || (groupType == 1014) || (groupType == 5) || (groupType == 1020)) {
                            ps.addBatch("DELETE FROM AM_MONITOR_ERRORS WHERE RESOURCEID=" + idLong);
                        }
                        if (groupType == 1010 || groupType == 1012) {
                            // Type 1010 clears cluster metrics and 1012 clears resource-pool
                            // metrics. Both also remove the group as a child of other groups.
                            String rawTable = groupType == 1010 ? "AM_VMWARECLUSTER_METRICS" : "AM_VMWARERESOURCEPOOL_METRICS";
                            ps.addBatch("delete from " + rawTable + " where RESOURCEID=" + idLong);
                            ps.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID=" + idLong);
                            ps.addBatch("delete from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where RESOURCEID=" + idLong);
                            ps.addBatch("DELETE FROM AM_PARENTCHILDMAPPER WHERE CHILDID=" + idLong); //NO I18N
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
            // Nothing is deleted until this single batch runs. A non-numeric id throws inside the
            // loop and returns -404 before any delete is executed.
            ps.executeBatch();
            // The cache is told only after the batch succeeded. Every id already parsed in the
            // loop, so this parse cannot fail here.
            long[] _resIds = new long[applications.length];
            for (int _i = 0; _i < applications.length; _i++) {
                _resIds[_i] = Long.parseLong(applications[_i]);
            }
            MOCacheProvider.safeOnResourcesDeleted(_resIds);
            return 1;
        } catch (SQLException se) {
            AMLog.logSyncErr("Exception while delete application", se);
            return se.getErrorCode();
        } catch (Exception e) {
            AMLog.logSyncErr("Exception while delete application", e);
            return -404;
        } finally {
            AMConnectionPool.closeStatement(ps);
        }
    }
    
    public static int getTotalMonitorCountInAdminServer() throws Exception{
    	return getTotalMonitorCountInAdminServer(false);
    }
    /**
     * Returns -1 for non-registered users unless allowFreeEdition is set, and also when no PY
     * server row exists, because COALESCE yields -1.
     */
    public static int getTotalMonitorCountInAdminServer(boolean allowFreeEdition) throws Exception {
		int total = -1;
		int supressedMonitors = 0;
		FreeEditionDetails free = FreeEditionDetails.getFreeEditionDetails();
		String usrtype = free.getUserType();
		if (usrtype.equals("R") || allowFreeEdition) { // Monitor count is read only for registered users or when allowFreeEdition is set.
			String query = "select COALESCE(sum(MONITORSCOUNT),-1) as TOTALMONITORS from AM_MAS_SERVER where SERVERTYPE='PY'";
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next()) {
					total = rs.getInt("TOTALMONITORS");
				}
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
		}
		// supressedMonitors is never changed, so this returns total.
		return total + supressedMonitors;
	}
    
    /**
     * Any failure returns 0.
     */
    public static int getSuppressedMonitors(){
    	String query = "select count(resid) as SUPRESSALERTS from AM_UnManagedNodes where SUPPRESSTYPE=1";
    	ResultSet rs1 = null;
		int supressedMonitors = 0;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(query);
			if (rs1.next()) {
				supressedMonitors = rs1.getInt("SUPRESSALERTS");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
            AMConnectionPool.closeResultSet(rs1);
        }
		return supressedMonitors;
    }


    /**
     * StringTokenizer drops empty tokens, so "a,,b" gives [a, b]. Surrounding spaces are kept. A
     * null input throws inside the try, so an empty list is returned.
     */
    private static ArrayList getTableList(String tablenames) {
        ArrayList tableList = new ArrayList();
        try {
            StringTokenizer tableTokenizer = new StringTokenizer(tablenames, ",");
            while (tableTokenizer.hasMoreTokens()) {
                tableList.add(tableTokenizer.nextToken());
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return tableList;
    }

    private static void send_AdminMG_Associcated_MASMonitors_ForDependency(Map masInfo) throws Exception {
        // Only the key's presence counts: any value, even "false", forces the send.
        boolean firstTime = masInfo.get("firstTime") != null;
        String masHost = (String) masInfo.get("HOST");
        String serverName = (String) masInfo.get("SERVERNAME");// serverName to log unique server
        // IPv6 literals need brackets in a URL, so "::1" becomes "[::1]".
        if (IPV6Util.isIPV6Address(masHost)) {
            masHost = "[" + masHost + "]";
        }
        String masSSL_Port = (String) masInfo.get("SSLPORT");
        String state = (String) masInfo.get("STATE");
        String allotedRange = (String) masInfo.get("alottedRangeForMas");
        String masID = "" + EnterpriseUtil.getManagedServerIndex(Integer.parseInt(allotedRange));

        if (firstTime || state.equals("1002")
                || state.equals("1003")
                || state.equals("1004")
                || state.equals("1005")) {
            JSONObject jsObj = new JSONObject();
            ArrayList<String> list = DependentDeviceUtil.getInstance().getListOfDependentDeviceConfiguredAdminMG();
            int size = list.size();
            try {
                for (int i = 0; i < size; i++) {
                    String monitorGroupID = list.get(i);
                    Hashtable<String, JSONArray> mgTable = DBUtil.getMonitorsInAdminMG(monitorGroupID, allotedRange);
                    // The table is keyed by managed server index. A group with no resources on
                    // this server yields null, and JSONObject.put with null removes the key, so
                    // that group is left out.
                    JSONArray resourceList = mgTable.get(masID);// resources of this managed server in the group
                    jsObj.put(monitorGroupID, resourceList);
                }
            } catch (JSONException jse) {
                jse.printStackTrace();
                return;
            }
            ObjectInputStream in = null;
            String servletUrl = "https://"
                    + masHost + ":" + masSSL_Port + "/servlet/SyncMonitorInAdminMG";
            try {
                Properties formProps = new Properties();
                formProps.setProperty("operation", "3");
                formProps.setProperty("resourceList", jsObj.toString());
                HTTPResponse ress = new EnterpriseConnectionUtil().initProbeConnection(masHost, Integer.parseInt(masSSL_Port), "/servlet/SyncMonitorInAdminMG").setParam(EnterpriseConnectionUtil.convertToMap(formProps)).getProbeServerResponse(Integer.parseInt(masID));
                int respCode = ress.getResponseCode();
                // A 403 is reported before the connectivity check, so it is never classed as a
                // connectivity failure.
                if (respCode == 403) {
                    throw new Exception("Connection failed. Response code : 403");
                } else if (EnterpriseConnectionUtil.isConnectivityFalure(ress.getErrorCode())) {
                    throw new ConnectException("Connection to probe faild with message '" + ress.getErrorMsg() + "'");
                } else if (respCode != 200) {//any non 200 response overall
                    throw new Exception("Connection failed. Response code : " + respCode + ", EUMErrorCode:" + ress.getErrorCode() + ", EUMErrMsg:" + ress.getErrorMsg());
                }
                // The body must be one serialized String. Any value other than "true", ignoring
                // case, counts as failure, and is only logged, not thrown.
                String resultStr = (String) AMSecurityUtil.safeReadObject(String.class,new ArrayList<>(),1l,1000l,1,ress.getInputStream()); //No I18N
                boolean result = Boolean.parseBoolean(resultStr);
                if (!result) {
                    AMLog.logSyncDebug("Error while adding Monitors associated to MonitorGroup in managedServer with serverName:" + serverName + " host:" + masHost + " sslPort=" + masSSL_Port);
                }
            } catch (Exception e) {
                AMLog.logSyncDebug("CommDBUtil : send_AdminMG_Associcated_MASMonitors_ForDependency - Error while connecting to " + servletUrl + ". Error message : " + e.getMessage());
                throw e;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    AMLog.logSyncErr(e.getMessage(), e);
                }

            }
        }
    }
    
    /**
     * Returns the map which contains the hotfix details to be sent to MAS in a structured manner under appropriate keys.
     * @param masId
     * @return Returns the map which contains the hotfix details to be sent to MAS in a structured manner.
     */
    static Map<String, String> getHotfixProps(String masId) {
    	Map<String, String> toRet = new HashMap<>(20);
    	
    	// Relative to the latest hotfix timestamp of the current MAS.
        String timestampMax = "";
        Long timeStampMaxLong = null;
        
        String hotfixQry = "select UPGRADE_TIMESTAMP from AM_HOTFIXTIMESTAMPDETAILS where masid = ?"; // No I18N       
        try {
        	LinkedList<Map<String, String>> linkedlist = new LinkedList<>();
        	Map<String, String> psQueryMap = new HashMap<>();
			psQueryMap.put("I",masId); 
			linkedlist.add(psQueryMap);
			timestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixQry,linkedlist);
			// With no stored timestamp, "0" selects every completed hotfix with a positive
			// timestamp.
			timestampMax = timestampMax == null ?"0":timestampMax;
			timeStampMaxLong= Long.parseLong(timestampMax);
			toRet.put("hotfix_maxTimestamp", timestampMax); // Previous timestamp
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only hotfixes newer than this MAS's last recorded timestamp, with both download and
		// upgrade completed, are sent.
		String hotfixQry1 = "select * from AM_HOTFIXDETAILS where UPGRADE_TIMESTAMP > "+timeStampMaxLong+" and DOWNLOADSTATUS = 'COMPLETED' and UPGRADESTATUS = 'COMPLETED'"; //No I18N
		ResultSet rs1 = null;
		String packageName = "";
		String checksum = "";
		String timeStampfromDB = "";
		String packageNameComma= "";
		String checksumComma = "";
		String timestampComma = "";
		// The three comma lists are built in the same row order, so index i in each list refers to
		// one hotfix. A package name or checksum with a comma in it would shift every later entry.
		boolean firstInsert = true;
		try {
			rs1 = AMConnectionPool.executeQueryStmt(hotfixQry1);
			while (rs1.next()) {
				// The columns are read by position from select *, so this depends on
				// AM_HOTFIXDETAILS keeping package name at 2, checksum at 5 and timestamp at 6.
				packageName = rs1.getString(2);
				checksum = rs1.getString(5);
				timeStampfromDB = rs1.getString(6);
				if(firstInsert){
					packageNameComma = packageName;
					checksumComma = checksum;
					timestampComma = timeStampfromDB;
					firstInsert = false;
					continue;
				}
				packageNameComma += ","+packageName;
				checksumComma += ","+checksum;
				timestampComma += ","+timeStampfromDB;
			}
			// With no matching rows all three values are empty strings, which synchHotfixDetails
			// treats as nothing to sync.
			toRet.put("hotfix_packageName", packageNameComma); // PackageName
			toRet.put("hotfix_checksum", checksumComma); // Checksum
			toRet.put("hotfix_timestamp", timestampComma); // Timestamp
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
            AMConnectionPool.closeStatement(rs1);
        }
		return toRet;
    }
    /**
     * Synchronises the hotfix information from the managed Admin server to the managed server from which the request
     * proceeded.
     * @param sw
     * @param algoInfo
     */
 
    public static void synchHotfixDetails(Writer sw, Map algoInfo) {
        String serverID = (String) algoInfo.get("serverID");
        String serverType = (String) algoInfo.get("serverType");
        String packageNameComma = (String) algoInfo.get("hotfix_packageName");
        String checksumComma = (String) algoInfo.get("hotfix_checksum");
        String timestampComma = (String) algoInfo.get("hotfix_timestamp");
        String timestampMax = (String) algoInfo.get("hotfix_maxTimestamp");
 
        String[] packageName = null;
        // An empty list leaves the array null, so no hotfix rows are touched. The three arrays are
        // expected to have equal length.
        if (!packageNameComma.equalsIgnoreCase("")) {
            packageName = packageNameComma.split(",");
        }
        String[] checksum = null;
        if (!checksumComma.equalsIgnoreCase("")) {
            checksum = checksumComma.split(",");
        }
        String[] timestamp = null;
        if (!timestampComma.equalsIgnoreCase("")) {
            timestamp = timestampComma.split(",");
        }
        SWMgmtUtil.getRunningBuildNumber(); // Getting the current admin server running build
                                                                      // number
        if (packageName != null) {
            int id = 0;
            try {
                id = Integer.parseInt(serverID);
            } catch (NumberFormatException num) {
                num.printStackTrace();
            }
            for (int i = 0; i < packageName.length; i++) {
                int totalCount = 0;
                ResultSet rs1 = null;
                PreparedStatement hotfixDetails = null;
                String hotfixDetailsQuery1 = "select count(*) as COUNT from AM_HOTFIXDETAILS where serverID=? and PACKAGENAME=?";
                try {
                    hotfixDetails = AMConnectionPool.getPreparedStatement(hotfixDetailsQuery1);
                    hotfixDetails.setInt(1, Integer.parseInt(serverID));
                    hotfixDetails.setString(2, packageName[i]);
                    rs1 = AMConnectionPool.executeQuery(hotfixDetails);
                    if (rs1.next()) {
                        totalCount = rs1.getInt("COUNT");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs1, hotfixDetails);
                }
 
                // A package already recorded for this server is skipped, so repeated syncs do not
                // duplicate rows.
                if (totalCount == 0) {
                    String hotfixDetailsQuery5 = ""; // No I18N
                    String currentPackageName = packageName[i];
                    String currentChecksum = checksum[i];
                    String currentTimestamp = timestamp[i];
                    try {
                        // New rows start as STARTED/NONE with the sender's checksum and timestamp.
                        hotfixDetailsQuery5 = "insert into AM_HOTFIXDETAILS (SERVERID, PACKAGENAME, DOWNLOADSTATUS, UPGRADESTATUS, CHECKSUM, UPGRADE_TIMESTAMP) values (?,?,'STARTED','NONE',?,?)"; // No
                                                                                                                                                                                                                // I18N
                        hotfixDetails = AMConnectionPool.getConnection().prepareStatement(hotfixDetailsQuery5);
                        hotfixDetails.setInt(1,Integer.parseInt(serverID));
                        hotfixDetails.setString(2,currentPackageName);
                        hotfixDetails.setString(3,currentChecksum);
                        hotfixDetails.setLong(4,Long.parseLong(currentTimestamp));
                        AMConnectionPool.executeUpdateStmt(hotfixDetails);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeStatement(hotfixDetails);
                    }
                    SWMgmtUtil.insertServeridIP(id, serverType, null);
                }
            }
        }
        // Fetching the latest timestamp value from the AM_HOTFIXDETAILS table
        String hotfixlatestTimestampDetailsQuery = "select UPGRADE_TIMESTAMP from AM_HOTFIXDETAILS order by UPGRADE_TIMESTAMP desc";
        String newTimestampMax = SWMgmtUtil.getSingleDataFromDB(hotfixlatestTimestampDetailsQuery, null);
        // A timestampMax of 0 means there was no previous entry for this MAS Id, so a row is inserted
        // instead of updated
        if (newTimestampMax != null) {
            int masServerId;
            try {
                masServerId = Integer.parseInt(serverID);
            } catch (NumberFormatException num) {
                num.printStackTrace();
                return;
            }
            String hotfixTimestampDetailsQuery = "";
            // A "0" here comes from getHotfixProps when this MAS had no timestamp row, so a row is
            // inserted; otherwise the existing row is updated.
            if (timestampMax.equalsIgnoreCase("0")) {
                hotfixTimestampDetailsQuery = "insert into AM_HOTFIXTIMESTAMPDETAILS (MASID, UPGRADE_TIMESTAMP) values ('"
                        + masServerId + "'," + newTimestampMax + ")"; // No I18N
            } else {
                hotfixTimestampDetailsQuery = "update AM_HOTFIXTIMESTAMPDETAILS set UPGRADE_TIMESTAMP=" + newTimestampMax
                        + " where MASID = " + masServerId; // No I18N
            }
            try {
                // The statement is not executed here. It is written with a ";\n" terminator for
                // whoever reads the writer.
                sw.write(hotfixTimestampDetailsQuery + ";\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Fetches the details regarding synchronisation of software files.
     * @param masId
     * @return map of software synchronisation properties
     */
    static Map<String, String> getSWSynchProps(String masId) {
    	Map<String, String> toRet = new HashMap<>(20);
    	
    	// SERVERID=1 is the admin server's own row.
    	String swSynchPropsQry1 =  "Select RUNNINGVERSION, CHECKSUM, PACKAGENAME from SWDetails where SERVERID=1";
    	// A non-numeric masId throws NumberFormatException out of this method, since only
    	// SQLException is caught below.
    	String swSynchPropsQry2 =  "Select DOWNLOADSTATUS,UPGRADESTATUS,SYNCHSTATUS,RUNNINGVERSION,BACKUPREQUIRED from SWDetails where SERVERID=" + Integer.parseInt(masId);
    	String currentActiveQry = "select HOSTADDRESS,WEBSERVERPORT,WEBPROTOCOL from BEFailOver where SERVERROLE='PRIMARY'"; //NO I18N
    	
    	String version = SWMgmtUtil.getRunningBuildNumber();
        String synchStatus =  SWMgmtUtil.getSynchStatus(version);
        String centralRunningVerison = "";
        String masRunningVersion = "";
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        ResultSet rs3 = null;
       
		try {
			rs1 = AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
			if(rs1.next()) {
				//There will always be 1 database record that contains the running ServerBuild number and packagename. "admin running ServerBuild number"
				centralRunningVerison = rs1.getString(1);
				toRet.put("central_version", centralRunningVerison);
				toRet.put("central_chksum", rs1.getString(2));
				toRet.put("central_pkgname", rs1.getString(3));
			 }else{
				 	AMLog.logSyncDebug("CommDBUtil.getSWSynchProps : No entry in SWDetails for Admin. Hence sending default admin version : "+version+" to Mas Server ID : "+masId);
				 	// Without an admin row, the running build stands in as the central version, so
				 	// the comparison below uses it.
				 	centralRunningVerison=version;
		        	toRet.put("central_version", version);
		        	toRet.put("central_chksum", "UNKNOWN");
		        	toRet.put("central_pkgname", "");
	        }
			
			rs2 = AMConnectionPool.executeQueryStmt(swSynchPropsQry2);
			if(rs2.next()) {
				toRet.put("downloadStatus", rs2.getString(1));
				toRet.put("upgradeStatus", rs2.getString(2));
				toRet.put("synchStatus", synchStatus);
				toRet.put("backupRequired", rs2.getString(5));

				masRunningVersion = rs2.getString(4);
				toRet.put("masRunningVersion", masRunningVersion);
				// Matching versions force synchStatus to ENABLED, overriding the value derived
				// from the running build.
				if (centralRunningVerison.equals(masRunningVersion)){
					toRet.put("synchStatus", "ENABLED");
				}
			}
			
			rs3 = AMConnectionPool.executeQueryStmt(currentActiveQry);
			if(rs3.next()) {
				// The host comes from the local host name, not from HOSTADDRESS. Only port and
				// protocol come from the primary failover row.
				toRet.put("admin_host", com.adventnet.appmanager.util.Constants.getAppHostName());
				toRet.put("admin_port", rs3.getString(2));
				toRet.put("admin_protocol", rs3.getString(3));	 // Admin Protocol
			}
		} 
	    catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			try {
				AMConnectionPool.closeStatement(rs1);
				AMConnectionPool.closeStatement(rs2);
				AMConnectionPool.closeStatement(rs3);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toRet;
    }

	/**
	 * Reconciles the local SWDetails rows with the values sent in algoInfo, starts download and
	 * upgrade threads as needed, and writes update statements for the other side to the writer.
	 */
	public static void synchSWDetails(Writer sw,Map algoInfo){
		try
		{
			String downloadStatus =  (String) algoInfo.get("downloadStatus");
			String upgradeStatus = (String) algoInfo.get("upgradeStatus");
			String centralVersion = (String) algoInfo.get("central_version");
			String centralChkSum = (String) algoInfo.get("central_chksum");
			String centralPkgName = (String) algoInfo.get("central_pkgname");
			String synchStatus = (String) algoInfo.get("synchStatus");
			String serverID = (String) algoInfo.get("serverID");
			String serverType = (String) algoInfo.get("serverType");
			boolean backupRequired = Boolean.parseBoolean((String) algoInfo.get("backupRequired"));

			Properties adminConnProps = new Properties();
			try {
				adminConnProps.setProperty("admin_host", (String) algoInfo.get("admin_host"));
				adminConnProps.setProperty("admin_port", (String) algoInfo.get("admin_port"));
				adminConnProps.setProperty("admin_protocol", (String) algoInfo.get("admin_protocol"));
				EnterpriseUtil.setCurrentAdminServerProps(adminConnProps);
			} catch (Exception e1) {
				e1.printStackTrace();
			}


			String runningVerInDB = DBUtil.getSingleDataFromDB("select RUNNINGVERSION from SWDetails where SERVERID="+Long.parseLong(serverID));

			String runningVersion = SWMgmtUtil.masRunningVersion;
			if(runningVerInDB != null && !runningVerInDB.equals(runningVersion))
			{
				// A stored running version that differs from masRunningVersion makes the row
				// stale, so it is dropped and rebuilt by the insert below.
				String cleanupSWDetails =  "delete from SWDetails where SERVERID="+Integer.parseInt(serverID.trim());
				SWMgmtUtil.updateSWDetails(cleanupSWDetails);
			}
			if(serverID!=null)
			{
				int sID = Integer.parseInt(serverID);
				SWMgmtUtil.insertServeridIP(sID,serverType,null);

				int peerId = 0;
				String peerServerType = "";
				if(serverType!= null && serverType.equals("PY"))
				{
					// The peer ID is this ID offset by 10000. For example, PY 5 pairs with SY
					// 10005, and SY 10005 pairs with PY 5. Any other server type leaves peerId 0
					// and an empty peer type.
					peerId = Integer.parseInt(serverID)+10000;
					peerServerType = "SY";
				}
				else if(serverType!= null && serverType.equals("SY"))
				{
					peerId = Integer.parseInt(serverID)-10000;
					peerServerType = "PY";
				}
				// The peer row is only added when a standby with LASTCOUNT of at least 1 is
				// recorded.
				String standbyIPAddress = SWMgmtUtil.getSingleDataFromDB("select HOSTADDRESS from BEFailOver where SERVERROLE='STANDBY' and LASTCOUNT >= 1", null);
				if(standbyIPAddress != null)
				{
					SWMgmtUtil.insertServeridIP(peerId,peerServerType,standbyIPAddress);
				}

				// Keeps only this server's row and its peer's row. With sID 5 and peerId 10005,
				// every other SERVERID is removed.
				String deleteIrrelavantRows = "delete from SWDetails where SERVERID not in ("+sID+","+peerId+")";
				SWMgmtUtil.updateSWDetails(deleteIrrelavantRows);
			}

			// No NEWVERSION here means no row exists for this server yet, so a fresh one is
			// inserted.
			String newSWVersion = DBUtil.getSingleDataFromDB("select NEWVERSION from SWDetails where SERVERID="+AMSecurityUtil.parseLong(serverID));
			if(newSWVersion == null)
			{
				String dStatus = downloadStatus;
				String uStatus = upgradeStatus;

				// Equal versions mean both steps are done. With differing versions, a COMPLETED
				// flag on one step resets the other step to NONE.
				if(runningVersion.equals(centralVersion))
				{
					dStatus = "COMPLETED";
					uStatus = "COMPLETED";
				}

				if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(upgradeStatus))
				{
					dStatus = "NONE";
				}		
				if(!runningVersion.equals(centralVersion) && "COMPLETED".equals(downloadStatus))
				{
					uStatus = "NONE";
				}
				PreparedStatement psQuery = null;
				try{
					// CHECKSUM always starts as 'UNKNOWN'. Both version values must be numeric
					// strings, or the parse throws and no row is inserted.
					String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values (?,?,?,'UNKNOWN',?,?,?,?,?)";
					psQuery = AMConnectionPool.getPreparedStatement(swDetailsQry);
					psQuery.setInt(1, Integer.parseInt(serverID));
					psQuery.setInt(2, Integer.parseInt(SWMgmtUtil.masRunningVersion));
					psQuery.setInt(3,Integer.parseInt(centralVersion));
					psQuery.setString(4,dStatus);
					psQuery.setString(5, uStatus);
					psQuery.setString(6, centralPkgName);
					psQuery.setString(7,synchStatus);
					psQuery.setString(8,String.valueOf(backupRequired));

					psQuery.executeUpdate();
				}catch(Exception e){
					e.printStackTrace();
				}
				finally{
					AMConnectionPool.closePreparedStatement(psQuery);
				}
				if("COMPLETED".equals(uStatus)){
					APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(centralVersion),"Probe Upgrade Completed");
				}

			}

			// Final copies so the anonymous Thread subclasses below can capture them.
			final String downloadStatus1 = downloadStatus;
			final String upgradeStatus1 = upgradeStatus;
			final String centralVersion1 = centralVersion;
			final String centralChkSum1 =centralChkSum;
			final String synchStatus1 = synchStatus;
			final String serverID1 = serverID;
			final String centralPkgName1 = centralPkgName;
			final boolean backupRequired1 = backupRequired;

			// The download check runs on its own thread. A failure is mailed with check ID -10
			// instead of being thrown to the caller.
			if(!"NONE".equals(downloadStatus1))
			{
				AMLog.logUpgradeDebug("Initiate Download in Thread");
				new Thread(){
					@Override
					public void run(){
						try{
							SWMgmtUtil.doSWDownloadCheck(downloadStatus1,centralVersion1,centralChkSum1,centralPkgName1,"",synchStatus1,serverID1);
						}catch(Exception e){
							int chkId =-10;
							String rsn =  FormatUtil.getString("am.download.failed.globalconfig.messages");
							com.adventnet.appmanager.util.Constants.sendMonitorErrorMail(rsn,chkId,null,null,rsn);
							e.printStackTrace();
						}
					}
				}.start();			

				// An upgrade is only considered when the download status is not NONE.
				if("STARTED".equals(upgradeStatus) || "IN_PROGRESS".equals(upgradeStatus))
				{
					AMLog.logUpgradeDebug("Initiate Upgrade in Thread");
					// If the running version already equals NEWVERSION, the upgrade is marked
					// completed instead of starting another upgrade thread.
					if(runningVersion.equals(newSWVersion))
					{
						String updateQry ="update SWDetails set UPGRADESTATUS='COMPLETED', RUNNINGVERSION=NEWVERSION where SERVERID="+Integer.parseInt(serverID);
						SWMgmtUtil.updateSWDetails(updateQry);
						APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(newSWVersion),"Probe Upgrade Completed");
					}
					else
					{
						new Thread(){
							@Override
							public void run(){
								SWMgmtUtil.doSWUpgradeCheck(upgradeStatus1,centralVersion1,centralChkSum1,centralPkgName1,synchStatus1,serverID1,backupRequired1);
							}
						}.start();
						APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(newSWVersion),"Probe Upgrade In Progress");
					}
				}					
			}	
			// Reads SWDetails back after a one-second pause. Nothing here waits for the download
			// or upgrade threads to finish.
			if(!"COMPLETED".equals(upgradeStatus))
			{
				try{
					Thread.sleep(1000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				String swSynchPropsQry1 = "Select SERVERID,RUNNINGVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID="+AMSecurityUtil.parseLong(serverID,false);
				String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID !="+AMSecurityUtil.parseLong(serverID,false);
				String  dStatus = downloadStatus, uStatus = upgradeStatus;

				// STARTED is reported as IN_PROGRESS, and equal running and central versions
				// override either to COMPLETED.
				if("STARTED".equals(upgradeStatus))
				{
					uStatus = "IN_PROGRESS";
				}
				if(runningVersion.equals(centralVersion))
					uStatus = "COMPLETED";

				String serverid = serverID, chksum="";

				ResultSet rs1 = null;  
				try{
					// Values from the local row replace the ones from algoInfo when a row exists.
					// The upgrade status stays as computed above.
					rs1 = AMConnectionPool.executeQueryStmt(swSynchPropsQry1);
					if(rs1.next()){
						serverid = rs1.getString(1);
						runningVersion = rs1.getString(2);
						dStatus = rs1.getString(3);
						chksum = rs1.getString(5);
					}
				}catch(SQLException e){
					e.printStackTrace();
				}
				finally{
					AMConnectionPool.closeResultSet(rs1);
				}

				// Each statement goes to the writer as one line ending in ";\n". Text values are
				// quote-escaped and serverid is left unquoted.
				String updateSql = "update SWDetails SET RUNNINGVERSION='"+escapeQuotes(runningVersion)+"',DOWNLOADSTATUS='"+escapeQuotes(dStatus)+"',UPGRADESTATUS='"+escapeQuotes(uStatus)+"',CHECKSUM='"+escapeQuotes(chksum)+"',NEWVERSION='"+escapeQuotes(centralVersion)+"' where SERVERID="+serverid;
				sw.write(updateSql+";\n");

				String status ="";
				if("COMPLETED".equalsIgnoreCase(uStatus)){
					status = "Probe Upgrade Completed";
				}else if("IN_PROGRESS".equalsIgnoreCase(uStatus) || "STARTED".equalsIgnoreCase(uStatus)){
					status = "Probe Upgrade In Progress";
				}
				APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(centralVersion), status);

				ResultSet rs2 = null;
				try{
					rs2 = AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
					// Only the first row for another SERVERID is forwarded.
					if(rs2.next())
					{
						String updatePeerSWDetails = "update SWDetails SET RUNNINGVERSION='"+escapeQuotes(rs2.getString("RUNNINGVERSION"))+"',DOWNLOADSTATUS='"+escapeQuotes(rs2.getString("DOWNLOADSTATUS"))+"',UPGRADESTATUS='"+escapeQuotes(rs2.getString("UPGRADESTATUS"))+"',CHECKSUM='"+escapeQuotes(rs2.getString("CHECKSUM"))+"',NEWVERSION='"+escapeQuotes(rs2.getString("NEWVERSION"))+"' where SERVERID="+rs2.getString("SERVERID");
						sw.write(updatePeerSWDetails+";\n");

						// Peer labels read "Upgrade ..." rather than "Probe Upgrade ...". Any
						// other status is passed on as the raw column value.
						String status1 = rs2.getString("UPGRADESTATUS");
						if("COMPLETED".equalsIgnoreCase(status1)){
							status1 = "Upgrade Completed";
						}else if("IN_PROGRESS".equalsIgnoreCase(status1) || "STARTED".equalsIgnoreCase(status1)){
							status1 = "Upgrade In Progress";
						}
						APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(centralVersion), status1);
					}
				}catch(Exception e2){
					e2.printStackTrace();
				}
				finally{
					AMConnectionPool.closeResultSet(rs2);
				}				

			}
			else if("COMPLETED".equals(upgradeStatus))
			{
				ResultSet rs3 = null;
				try{
					String swSynchPeerPropsQry2 = "Select SERVERID,RUNNINGVERSION,NEWVERSION,DOWNLOADSTATUS,UPGRADESTATUS,CHECKSUM from SWDetails where SERVERID !="+AMSecurityUtil.parseLong(serverID,false);
					rs3 = AMConnectionPool.executeQueryStmt(swSynchPeerPropsQry2);
					if(rs3.next())
					{
						// The added UPGRADESTATUS <> 'COMPLETED' condition keeps this statement
						// from overwriting a peer row that the receiving side already holds as
						// completed.
						String updatePeerSWDetails = "update SWDetails SET RUNNINGVERSION='"+escapeQuotes(rs3.getString("RUNNINGVERSION"))+"',DOWNLOADSTATUS='"+escapeQuotes(rs3.getString("DOWNLOADSTATUS"))+"',UPGRADESTATUS='"+escapeQuotes(rs3.getString("UPGRADESTATUS"))+"',CHECKSUM='"+escapeQuotes(rs3.getString("CHECKSUM"))+"',NEWVERSION='"+escapeQuotes(rs3.getString("NEWVERSION"))+"' where SERVERID="+rs3.getString("SERVERID")+" and UPGRADESTATUS <> 'COMPLETED'";
						sw.write(updatePeerSWDetails+";\n");

						APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(centralVersion), "Upgrade Completed");
					}
				}catch(Exception e2){
					e2.printStackTrace();
				}
				finally{
					AMConnectionPool.closeResultSet(rs3);
				}		
			}

			// Central reports the upgrade as completed but the probe runs another version: reset the probe values.
			String getRunningVersion = "select RUNNINGVERSION from SWDetails where SERVERID="+AMSecurityUtil.parseLong(serverID,false);
			String probeRunningVersion = DBUtil.getSingleDataFromDB(getRunningVersion);
			if ("COMPLETED".equals(upgradeStatus) && !probeRunningVersion.equals(centralVersion)) {
				// RUNNINGVERSION is written unquoted, as a number.
				String updateSql = "update SWDetails SET RUNNINGVERSION=" + probeRunningVersion
						+ ",DOWNLOADSTATUS='NONE',UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='" + escapeQuotes(centralVersion) + "' where SERVERID=" + AMSecurityUtil.parseLong(serverID, false);
				sw.write(updateSql + ";\n");
				APMDeltaAgentUtil.updatePatchStatus(Long.parseLong(centralVersion),"Probe Version Mismatch");
				AMLog.logUpgradeDebug("Central is showing upgrade status as COMPLETED, But Probe running Version and Central's are different. Hence resetting the Probe values using query "+updateSql);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * "firstTime" triggers a full key sync. Otherwise an update is written only when the local key
	 * is non-empty and differs, ignoring case, from the admin's key.
	 */
	public static void doManagedServerAPIKeyCheck(Writer sw,Map algoInfo) throws Exception {
		
		String managedServerAPIKeyFromAdmin = (String) algoInfo.get("MSAPIkeys");
		int managedServerID = EnterpriseUtil.getManagedServerIndex();
		
		if(managedServerAPIKeyFromAdmin.equalsIgnoreCase("firstTime")){
			syncManagedAPIKey(sw);
		}else{
			ResultSet rs = null;
			String APIKey = null;
			try {
				String query = "select "+DBQueryUtil.decodeToString("APIKEY")+" as APIKEY from AM_UserPasswordTable where USERNAME='systemadmin_enterprise'";
				rs = AMConnectionPool.executeQueryStmt(query);
				// If several rows match, the last one read wins.
				while (rs.next()) {
					APIKey = rs.getString("APIKEY");
				}

				AMConnectionPool.closeStatement(rs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeStatement(rs);
			}
			
			if(APIKey != null && !APIKey.equalsIgnoreCase("") && !managedServerAPIKeyFromAdmin.equalsIgnoreCase(APIKey)){
				
				String updateQuery = "UPDATE AM_MAS_SERVER_EXT SET APIKEY="+DBQueryUtil.encode(APIKey, "ADMIN_SYNC_DELIMITER", adminServerDbType, false)+" WHERE SERVERID="+managedServerID;
				sw.write(updateQuery+";\n");
			}
		
		}
	}

	/**
	 * synchAMARGS()- Syncs the AM_ARGS_* tables and AM_MX4J_EXT_INFO.
	 * Runs when the args have not been synched yet, or when syncArgsData and isMODataSynched are both set;
	 * syncArgsData is reset afterwards so the sync is not repeated on every pulse.
	 * @param writer
	 * @throws Exception
	 */
	public static void synchAMARGS(Writer writer)throws Exception {
		if(!DBUtil.getGlobalConfigValueasBoolean("am.managed.server.am.args.synched") || (syncArgsData && isMODataSynched)){
			List<String> monList = ConfMonitorUtil.getInstance().getConfSupportedMonTypes();
			ArrayList args_names;
			for (String monType : monList) {
				// resourceid is always the first selected column.
				String colNames = DBQueryUtil.escapeDBColumn("resourceid") + ",";
				ArrayList al = NewMonitorUtil.getArgsforConfMon(monType);
				if (al != null) {
					args_names = (ArrayList) al.get(0);
					if (args_names.size() > 0) {
						String typeid = com.adventnet.appmanager.util.Constants.getTypeId(monType);
						// Types with no type ID, or with "-1", are skipped.
						if (typeid != null && !typeid.equals("-1")) {
							String qry = "select * from AM_ARGS_" + typeid;
							try {
								List<String> columnList = ConfMonitorConfiguration.getInstance().getArgumentNames(Integer.parseInt(typeid));
								int len = columnList.size();
								// Columns are comma-separated with no trailing comma. For example,
								// [a, b] gives "resourceid,a,b".
								for (int i = 0; i < columnList.size(); i++) {
									if (i < len - 1) {
										colNames += DBQueryUtil.escapeDBColumn(columnList.get(i)) + ",";
									} else {
										colNames += DBQueryUtil.escapeDBColumn(columnList.get(i));
									}
								}
								qry = "select " + colNames + " from AM_ARGS_" + typeid;
							} catch (Exception e) {
								e.printStackTrace();
							}

							writeSQL(qry, writer, "AM_ARGS_" + typeid);
						}
					}
				}
			}
			writeSQL("select * from AM_MX4J_EXT_INFO", writer, "AM_MX4J_EXT_INFO");
			// Once this flag is stored, later calls skip the sync unless syncArgsData and
			// isMODataSynched are both set.
			DBUtil.insertIntoGlobalConfig("am.managed.server.am.args.synched","true");
			syncArgsData = false;
		}
	}

	/**
	 * Sync the secondary server status of opm or apm
	 * @param out
	 * @param secServerID
	 */
	public static void syncSecServerStatus(Writer out,int secServerID) {
		boolean isSecStatusFetchFromOPMDisabled=DBUtil.getGlobalConfigValueasBoolean("am.fetch.secondary.server.status.opm.db.disabled");
		// The OPM database is read only in plugin mode and when the global config does not disable
		// it. In every other case the local BEFailOver table is used.
		if (PluginUtil.isPlugin() && ! isSecStatusFetchFromOPMDisabled ) {
			Connection opmDBConnection = PluginUtil.getOpManagerDBConnection();
			AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | DB connection retrived from OPM DB" + opmDBConnection);
			if (opmDBConnection != null) {
				ResultSet resultSet = null;
				try {
					Statement sta=opmDBConnection.createStatement();
					resultSet =sta.executeQuery("SELECT IP,STATUS,COUNTER FROM FOSNodeDetails where STATUS='alive' and COUNTER!= '-1'");
					// Any alive node whose counter is not -1 sets state 1008; otherwise state 1002
					// is written.
					if(resultSet.next()){
						AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | plugin | secondary server staus values from OPM DB" + resultSet.getString("IP") + " : " + resultSet.getString("STATUS") + " : "+resultSet.getString("COUNTER"));
						out.write("update AM_MAS_SERVER set STATE =1008 where ID ="+secServerID + ";\n");
					} else {
						out.write("update AM_MAS_SERVER set STATE=1002 where ID ="+secServerID+";\n");
					}
				}  catch (Exception ex) {
					ex.printStackTrace();
					AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus | isSecStatusFetchFromOPMDisabled : " + isSecStatusFetchFromOPMDisabled +" Exception  :" + ex.getMessage());
				} finally {
					AMConnectionPool.closeResultSet(resultSet);
					// The OPM connection is handed back through PluginUtil in every case.
					PluginUtil.closeOpManagerDBConnection(opmDBConnection);
				}
			} else {
				AMLog.logSyncDebug("CommDBUtil | syncSecServerStatus |Unable to get Database connection, please check if Database server is running | isSecStatusFetchFromOPMDisabled : " + isSecStatusFetchFromOPMDisabled);
			}
		} else {
			syncSecServerStatus_1(out, secServerID);
		}
	}

	/**
	 * Sync the secondary server status  of ams or apm
	 * @param out
	 * @param secServerID
	 */
	public static void syncSecServerStatus_1(Writer out, int secServerID) {
		ResultSet rs=null;
		try {
			String qry= "select SERVERROLE from  BEFailOver where SERVERROLE = 'STANDBY' AND LASTCOUNT != '-1'";
			rs=AMConnectionPool.executeQueryStmt(qry);
			// A standby row with LASTCOUNT not -1 sets state 1008, otherwise 1002. Here the values
			// are written quoted.
			if (rs.next()) {
				out.write("update AM_MAS_SERVER set STATE ='1008' where ID ='"+secServerID + "';\n");
			} else {
				out.write("update AM_MAS_SERVER set STATE='1002' where ID ='"+secServerID+"';\n");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
	}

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
