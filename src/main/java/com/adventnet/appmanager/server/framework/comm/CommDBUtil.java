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
    public static boolean checkbothMssql = false;
    public static boolean isDirectMssqlSyncEnabled = false;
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
                List list = EnterpriseUtil.getManagedServerIDList();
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
                	if(colType[i-1] == -1 || colType[i-1] == 12 || colType[i-1] == 1 || colType[i-1] == 2005 || colType[i-1] == 1111){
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
}
