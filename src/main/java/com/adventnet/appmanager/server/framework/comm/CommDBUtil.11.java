package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.StringWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.joor.Reflect;
import org.json.JSONObject;

public class CommDBUtil {

	public static String admindbtype = System.getProperty("am.dbserver.type");
	
	/**
	 * Keyed by server ID, holding the formatted start time of the last successful quick synch.
	 * normalSynchTimeDetailMap does the same for normal synchs.
	 */
	public static Map<String, String> quickSynchTimeDetailMap = new HashMap<String, String>();
	
	public static Map<String, String> normalSynchTimeDetailMap = new HashMap<String, String>();
	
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
			String resID = "5";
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
}
