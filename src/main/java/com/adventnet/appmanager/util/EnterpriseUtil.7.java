package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnterpriseUtil {
	public static int RANGE = 10000000;
	private static String ADMIN_HOST = "N.A";
	private static String ADMIN_PORT = "N.A";
	public static boolean isManagedServer = false;
	public static boolean isAdminServer = false;
	private static String regex="(token|Token|Key|key|Password|password|pwd)";
	private static List<String> missingAlertMonitorResourceId= new ArrayList<String>();
	private static List<Timer> timerList = new ArrayList<Timer>();

	
	public static String maxId=EnterpriseUtil.START_RESID_RANGE;
	/**
	 * Stores the sync key encrypted in DBPOLL and caches it. Returns false for a null key or on
	 * any exception, and true only when both the write and the cache update complete.
	 */
	public static boolean insertAdminSyncKey(String keyString) {
		PreparedStatement preparedStmt = null;
		boolean ret = false;


		if(keyString == null){
			return ret;
		}

		try {
			// The encryption key is loaded lazily from the database the first time it is needed
			// and then kept in Constants for later calls.
			if(Constants.ENCODEKEY == null)
			{
				AMLog.logSyncDebug("EnterpriseUtil :: insertAdminSyncKey() :: Constants.ENCODEKEY key value is null, so fetching value from DB");
				Constants.ENCODEKEY = Constants.getDataEncryptionKey();
			}
			// The old SYNC row is deleted before the insert so the table holds at most one sync
			// key; if the insert then fails, no row is left until the next successful call.
			AMConnectionPool.executeUpdateStmt("DELETE FROM DBPOLL WHERE KEYSTRING='SYNC'");

			// The argument order of the encrypt expression differs by database, so the two binds
			// swap: on SQL Server the key goes first and the value second, elsewhere the value
			// goes first and the key second.
			preparedStmt = AMConnectionPool.getPreparedStatement("INSERT INTO DBPOLL VALUES ('SYNC'," + DBQueryUtil.AES_ENCRYPT("?","?") + ")");
			if(DBQueryUtil.isMssql())
			{
				preparedStmt.setString(1,Constants.ENCODEKEY);
				preparedStmt.setString(2,keyString);
			}
			else
			{
				preparedStmt.setString(1,keyString);
				preparedStmt.setString(2,Constants.ENCODEKEY);
			}
			AMConnectionPool.executeUpdateStmt(preparedStmt);

			// The in-memory key is updated only after the database write succeeds, so a failed
			// insert leaves the previous in-memory key in place.
			Constants.setSyncKey(keyString);
			AMLog.debug("EnterpriseUtil :: insertAdminSyncKey() :: sync key has been synced successfully to the Managed server");
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("EnterpriseUtil :: insertAdminSyncKey() :: Exception occured while inserting Admin Synch Key in Manager Server. Error Message "+ e.getMessage());
		}finally {
			AMConnectionPool.closePreparedStatement(preparedStmt);
		}
		return ret;
	}

	/**
	 * Returns false when either key is null or when decoding throws; a mismatch also returns false
	 * without logging anything.
	 */
	public static boolean authenticateKey(String key, boolean isDecodeNeeded, String serverId) {
		boolean ret = false;
		// An admin server keeps one key per managed server, looked up by serverId, while a managed
		// server has a single key of its own; serverId is ignored on a managed server.
		String sourceKey = isAdminServer() ? Constants.getSyncKeyMap(serverId) : Constants.getSyncKey(); 
		if(key != null && sourceKey != null) {
			try {
				String decodedKey = key;
				if(isDecodeNeeded) {
					decodedKey = decodeString(key, "UTF-8");
				}
				// The comparison ignores case, so keys that differ only in letter case are
				// accepted.
				if(decodedKey.equalsIgnoreCase(sourceKey))
				{
					ret = true;
				}
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("EnterpriseUtil : authenticateKey : Exception " + e.getMessage());
			}
		} else {
			if(key == null){
				AMLog.debug("EnterpriseUtil : authenticateKey : Auth key from source is null");
			} else if(sourceKey == null){
				AMLog.debug("EnterpriseUtil : authenticateKey : Auth key in target is null");
			}
		}
		return ret;
	}

	/**
	 * Uses "-1" as the server id, which only matters when this node is the admin server.
	 */
	public static boolean authenticateKey(String key, boolean isDecodeNeeded){
		return authenticateKey(key, isDecodeNeeded, "-1");
	}

	/**
	 * Returns an empty string rather than null if encoding fails, so callers send an empty value
	 * instead of failing.
	 */
	public static String encodeString(String inputString) {
		String encodedStr = "";
		try {
			encodedStr = URLEncoder.encode(inputString, "UTF-8");
		} catch (Exception e) {
			AMLog.debug("EnterpriseUtil : encodedStr : Error while encodedStr the key : "+e.getMessage());
			e.printStackTrace();
		}
		return encodedStr;
	}

	public static boolean isSensitiveData(String key) {
		boolean ret = false;
		try {
			// The pattern matches anywhere in the key, so "apiKeyName" or "passwordHint" counts as
			// sensitive. A null key throws inside the try and is reported as not sensitive.
			Pattern p =Pattern.compile(regex);
			Matcher m = p.matcher(key);
			if(m.find()) {
				ret = true;
			}
		}catch(Exception e) {
			AMLog.debug("EnterpriseUtil : isSensitiveData : Error while checking if key may contain sensitive data for : "+key+" Error : "+e.getMessage());
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	public static String[] pushAuthKeyToProb(String host, int sslPort, int id, String probeAdminPassword)
	{
		String[] resultMessage= new String[2];
		ResultSet rs = null;
		PreparedStatement ps = null;
		int range = -1;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("SELECT ALLOTED_GLOBAL_RANGE FROM AM_MAS_SERVER WHERE ID=?");

			ps.setInt(1, id);
			rs = AMConnectionPool.executeQuery(ps);
			// If no row matches the id, range stays -1 and is still passed to
			// getManagedServerIndex.
			while(rs.next()){
				range = rs.getInt("ALLOTED_GLOBAL_RANGE");
			}
			String servlet = "/servlet/mas_servercmd";
			// The server index derived from the range is the key used both for the per-server sync
			// key map and for the config flag written on success.
			String serverId = String.valueOf(getManagedServerIndex(range));
			String authKeyInAdmin = Constants.getSyncKeyMap(serverId);
			Map<String, String> URLProps = new HashMap<String, String>();
			URLProps.put("eeSyncKey", encodeString(authKeyInAdmin));
			URLProps.put("command", "pushAuthKey");
			URLProps.put("sysEnterprise", AMSecurityUtil.encodeURL(probeAdminPassword));
			// Socket timeouts above 15 are multiplied by four; otherwise a flat 60 is used. For
			// example, 20 gives 80 and 10 gives 60.
			int timeout = com.adventnet.appmanager.util.Constants.socketTimeOut > 15 ? (com.adventnet.appmanager.util.Constants.socketTimeOut) * 4 : 60;
			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil((AMLog.getLogLevel() == 4));
			urlUtil.setFormSubmissionData("P", URLProps);
			urlUtil.setURLResponseLevel(true);
			urlUtil.enableResponseHeader(true);
			urlUtil.setConnectionTimeout(timeout);
			urlUtil.encodedPostPayload(true);
			// These names carry the sync key and the password, so they are marked sensitive for
			// the request utility.
			urlUtil.setSensitiveParamNames(new String[] { "eeSyncKey", "sysEnterprise" });
			HashMap<String, Object> result = new HashMap<String, Object>(1);
			if (!com.adventnet.appmanager.util.ProxyUtil.isProxyRequired(host)) {
				result = urlUtil.getData(host, sslPort, true, null, null, servlet, true);
			} else {
				result = urlUtil.getData(host, sslPort, true, null, null, servlet, true, com.adventnet.appmanager.util.ProxyUtil.getProxyProps(), true);
			}
			int respCode = Integer.parseInt((String) result.get("responsecode"));
			String responseHeaders = (String) result.get("responseHeaders");

			AMLog.debug("pushAuthKeyToProb: Managed server : " + host + ":" + sslPort + " respCode: " + respCode + " htmlresponse : " + result.get("htmlresponse"));

			// A 200 response counts as success only if a body is present; a 200 with no body falls
			// through to the generic connection-error message.
			if (respCode == 200 && result.get("htmlresponse") != null)
			{
				resultMessage[0] = "success";
				resultMessage[1] = host + "_" + sslPort;
				DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.inserted." + serverId, "true"); // No I18N
			}
			else if(respCode == 403)
			{
				resultMessage[0] = "failed";
				resultMessage[1] = FormatUtil.getString("am.webclient.probregistrationkey.authkeyauthenticationfailed", new String[] { host + "_" + sslPort });
			}
			else if(respCode == 400)
			{
				resultMessage[0] = "failed";
				resultMessage[1] = FormatUtil.getString("am.webclient.probregistrationkey.exceptionatmanangedserver", new String[] { host + "_" + sslPort });
			}
			else
			{
				resultMessage[0] = "failed";
				resultMessage[1] = FormatUtil.getString("am.webclient.probregistrationkey.erroatconnectingmanagedserver", new String[] { host + "_" + sslPort });
			}
			long requestEndTime = System.currentTimeMillis();
		}
		catch(Exception es)
		{
			es.printStackTrace();
			// "failedInAdmin" tells callers the failure happened on this side, before or while the
			// request was made, and not at the managed server.
			resultMessage[0] = "failedInAdmin";
			resultMessage[1] = FormatUtil.getString("am.webclient.probregistrationkey.erroatadminserver");
			AMLog.debug("pushAuthKeyToProb: Id : " + id + " Error: "+es.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return resultMessage;
	}

	public static void intiateProbKeyRegeneration(boolean isDelayedNeeded) {

		if (isAdminServer()) {
			AMLog.debug("intiateProbKeyRegeneration : inside Probe Key generation method  >>>>>" + new Date());
			// Any previously scheduled timers are cancelled first so repeated calls never leave
			// two regeneration schedules running.
			if (timerList.size() > 0) {
				for(Timer t : timerList) {
					try {
						AMLog.debug("intiateProbKeyRegeneration : cancel the timer :" + t);
						t.cancel();
					} catch (Exception ex) {
						AMLog.debug("intiateProbKeyRegeneration : exception while cancel the existing timer : error :" + ex.getMessage());
					}
				}
			}
			try {
				String dayInStr = DBUtil.getServerConfigValue("am.restart.proberegenerationkey.timer");
				// A configured value of zero or less is treated as one day. A value that is not a
				// number throws, and nothing gets scheduled even though the old timers are already
				// cancelled.
				int days = (Integer.parseInt(dayInStr) <= 0) ? 1 : Integer.parseInt(dayInStr);
				// The first run happens after 15 minutes, or after one second when no delay is
				// requested. Later runs repeat every "days" days; for example, 2 days gives
				// 172800000 ms.
				long delay = 15 * 60 * 1000L;
				if(!isDelayedNeeded) {
					delay = 1 * 1000L;
				}
				// The long literal makes the multiplication run in long, which prevents int
				// overflow for large day counts.
				long timeperiod = days * 24 * 60 * 60 * 1000L;
				Timer time = new Timer("EnterpriseUtil_RegenrateProbeKey_" + new Date());
				timerList.clear();
				timerList.add(time);
				time.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						try {
							AMLog.debug("intiateProbKeyRegeneration : Probe Key generation is initialized at >>>>>" + new Date() + " days :" + days + " isDelayedNeeded " + isDelayedNeeded);
							AMSecurityUtil.insertOrUpdateProbekey(false);
						} catch (Exception ex) {
							AMLog.debug("intiateProbKeyRegeneration: Probe Key generation : Exception occurred while scheduling with 15 mins delay at " + new Date() + "; Error: " + ex.getMessage());
							ex.printStackTrace();
						}
					}
				}, delay, timeperiod);
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("intiateProbKeyRegeneration: Probe Key generation : Exception occurred while scheduling : Error: " + e.getMessage());
			}
		}
	}
	public static List<String> getMissingAlertMonitorResourceId() {
		return missingAlertMonitorResourceId;
	}

	public static void setMissingAlertMonitorResourceId(List<String> missingAlertMonitorResourceId) {
		EnterpriseUtil.missingAlertMonitorResourceId = missingAlertMonitorResourceId;
	}

	public static boolean getAdminServerStatus(){
		boolean isAdminServerUp = false;
		try{
			// Only a managed server probes the admin; on any other node, and on any exception,
			// this returns false.
			if(isManagedServer()){
				URLDatacollectorUtil urlUtil = new URLDatacollectorUtil((AMLog.getLogLevel()== 4));
				urlUtil.setConnectionTimeout(30);
				HashMap<String, Object> result = new HashMap<String, Object>(1);
				if (!ProxyUtil.isProxyRequired(ADMIN_HOST)) {
					// ADMIN_PORT defaults to "N.A", so parsing fails unless a real port has been
					// set; the exception is caught and the result is false.
					result = urlUtil.getData(ADMIN_HOST, Integer.parseInt(ADMIN_PORT), true, null, null, "", false);
				} else {
					result = urlUtil.getData(ADMIN_HOST, Integer.parseInt(ADMIN_PORT), true, null, null, "", true, ProxyUtil.getProxyProps(), false);
				}
				int respCode = Integer.parseInt((String) result.get("responsecode"));
				if (respCode == 200 && result.get("htmlresponse") != null) {
					isAdminServerUp = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isAdminServerUp;
	}
	
	/**
	 * Runs every query in a single transaction. If the batch fails, it rolls back and then retries
	 * each query on its own so that one bad statement does not stop the rest.
	 */
	public static void batchExecuteWithAutocommitFalse(ArrayList<String> queryList){
		Connection con=null;
		Statement statement = null;
		try
		{
			con = AMConnectionPool.getAutoCommitDisabledConnection();
			statement=con.createStatement();
			for(String query : queryList) {
				statement.addBatch(query);
			}
			statement.executeBatch();
			con.commit();
		}
		catch(Exception bue)
		{
			AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [1] ::: batch execute failed  Error : " + bue.getMessage());
			try
			{
				con.rollback();
				con.setAutoCommit(true);
			}
			catch(Exception e)
			{
				// If rollback fails, a fresh pooled connection is used for the per-query retry.
				con = AMConnectionPool.getConnection();	
				AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [2] ::: Error in con.rollback()  Error : " + e.getMessage());
			}finally{
			    AMConnectionPool.closeStatement(statement);
			}

			// fall back to running each query on its own so one failure does not drop the rest
			try
			{
				statement=con.createStatement();
				String query=null;
				for(int k=0;k<queryList.size();k++){
					try{
						query = queryList.get(k);
						statement.execute(query);
					}
					catch(Exception e)
					{
						AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [3] ::: query " + query + " Error in failedQueries execution  :" + e.getMessage());
					}
				}
			}
			catch(SQLException e)
			{
				AMLog.logbatchSQLInfo("EnterpriseUtil : batchExecuteWithAutocommitFalse() ::: [4] ::: Error in con.commit() in failedQueries execution  :"+e.getMessage());
			}
		}finally{
		    AMConnectionPool.closeStatement(statement);
		}
		
	}
	/**
	 * A single cursor shared by the unmanaged-node and managed-object paging methods, so calling
	 * one moves the starting point of the other.
	 */
	public  static String maxResourceId=EnterpriseUtil.START_RESID_RANGE;
	/**
	 * Pages forward through Alert starting after the shared maxId cursor, which moves to the last
	 * id read. minId is null when no rows come back, and maxId then stays unchanged.
	 */
	public static Map<String, String> GetMinMaxRangeFromAlertTable(String limit) {
		ResultSet rs=null;
		Map<String,String> mapResult=new LinkedHashMap<String, String>();
		int count=0;
		String minId=null;
		PreparedStatement ps = null;
		try {
			String query = "select ID,SEVERITY from Alert where ID>? order by ID asc";
			// The limit is parsed as a number before it is placed into the query, so a value that
			// is not numeric fails here instead of reaching the SQL.
			query = DBQueryUtil.getTopNValues(query, String.valueOf(Long.parseLong(limit)));
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(maxId));
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				String id = String.valueOf(rs.getLong("ID"));
				if(count == 0) {
					minId = id;
				}
				mapResult.put(id, rs.getString("SEVERITY"));
				maxId = id;
				count++;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
		    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		mapResult.put("minId", minId);
		mapResult.put("maxId", maxId);	
		return mapResult;
	}

	private static List<String> misMatchAlertQueryList = new ArrayList<String>();

	public static List<String> getMisMatchAlertQueryList() {
		return misMatchAlertQueryList;
	}

	public static void setMisMatchAlertQueryList(List<String> misMatchAlertQueryList) {
		EnterpriseUtil.misMatchAlertQueryList = misMatchAlertQueryList;
	}

	public static Map<String, String> GetMinMaxRangeFromAM_AM_UnManagedNodesTable(int limit) {
		ResultSet rs=null;
		PreparedStatement ps = null;
		Map<String,String> mapResult=new LinkedHashMap<String, String>();
		int count=0;
		String minId=null;
		StringBuilder sb=new StringBuilder();
		int sbCount=0;
		try {
			String query = "select resid from AM_UnManagedNodes where resid>? order by resid asc";
			query = DBQueryUtil.getTopNValues(query, limit);
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(maxResourceId));
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				String resId= String.valueOf(rs.getLong("resid"));
				if(count == 0) {
					minId = resId;
				}
				if(sb.length()==0) {
					sb.append(resId);
				}else {
					sb.append(",").append(resId);
				}
				maxResourceId = resId;
				count++;
			}
			// A short page means the table is exhausted, so the cursor jumps to the end of the
			// distributed range and the next call returns nothing from this table.
			if(count<limit) {
				maxResourceId=String.valueOf(getDistributedEndResourceId());
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		mapResult.put("minResourceId", minId);
		mapResult.put("maxResourceId", maxResourceId);	
		mapResult.put("resourceIdList", sb.toString());	
		return mapResult;
	}

	private static List<String> missingUnManagedNodesList = new ArrayList<String>();

	public static List<String> getMissingUnManagedNodesList() {
		return missingUnManagedNodesList;
	}

	public static void setMissingUnManagedNodesList(List<String> missingUnManagedNodesList) {
		EnterpriseUtil.missingUnManagedNodesList = missingUnManagedNodesList;
	}

	public static Map<String, String> GetMinMaxRangeFromAM_managedobjectTable(String limit) {
		ResultSet rs=null;
		PreparedStatement ps = null;
		Map<String,String> mapResult=new LinkedHashMap<String, String>();
		int count=0;
		String minId=null;
		StringBuilder sb=new StringBuilder();
		StringBuilder moNames=new StringBuilder();
		int sbCount=0;
		// Display names are collected only when the resynch-disabled flag is off. The entries take
		// the form "id##name", comma-separated, for example "5##web,6##db".
		boolean isModisplayNamecheck=!DBUtil.getGlobalConfigValueasBoolean("am.ee.mo.name.resynch.disabled");
		try {
			String query = "select RESOURCEID,DISPLAYNAME from AM_ManagedObject where RESOURCEID> ? order by RESOURCEID asc";
			query = DBQueryUtil.getTopNValues(query, String.valueOf(Long.parseLong(limit)));
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(maxResourceId));
			rs = AMConnectionPool.executeQuery(ps);
			String moDisplayName=null;
			while(rs.next())
			{
				String resId= String.valueOf(rs.getLong("RESOURCEID"));
				if(isModisplayNamecheck) {
					moDisplayName=rs.getString("DISPLAYNAME");
				}
				if(count == 0) {
					minId = resId;
				}
				if(sb.length()==0) {
					sb.append(resId);
					if(isModisplayNamecheck) {
						moNames.append(resId+"##"+moDisplayName);
					}
				}else {
					sb.append(",").append(resId);
					if(isModisplayNamecheck) {
						moNames.append(",").append(resId+"##"+moDisplayName);
					}
				}
				maxResourceId = resId;
				count++;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		mapResult.put("minResourceId", minId);
		mapResult.put("maxResourceId", maxResourceId);	
		mapResult.put("resourceIdList", sb.toString());
		if(isModisplayNamecheck) {
			mapResult.put("moNameList", moNames.toString());	
		}
		return mapResult;	
	}
	private static List<String> missingMOList = new ArrayList<String>();

	public static List<String> getMissingMOList() {
		return missingMOList;
	}

	public static void setMissingMOList(List<String> missingMOList) {
		EnterpriseUtil.missingMOList = missingMOList;
	}
	
	public static boolean getManagedServerSyncState(long serverID){
		boolean managedServerSyncState = false;
		try{
			// The server id is concatenated into the SQL. Any error leaves the state as false.
			managedServerSyncState = Boolean.valueOf(DBUtil.getSingleDataFromDB("select ENABLE from AM_MAS_SERVER where ID = "+serverID));
		}catch(Exception e){
			AMLog.debug("EnterpriseUtil :: getManagedServerSyncState : "+e.getMessage());
		}
		return managedServerSyncState;
	}

	public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(Long allotedGlobalRange, String servlet, HashMap<String, String> param, int timeout){
		return getManagedServerResponseUsingSyncKey(allotedGlobalRange, servlet, "P", param, timeout);
	}

	/**
	 * Fills hostAndSSLPort as an out parameter and returns a configured request utility, or null
	 * on any exception. The sync key is always sent as a header, and also as a parameter when
	 * requested.
	 */
	public static URLDatacollectorUtil getURLUtil(Long allotedGlobalRange, String method, HashMap<String, String> param, int timeout, String[] hostAndSSLPort, boolean isServerSentEvents, boolean sendEESyncKeyInParams){
		ResultSet rs = null;
		try {
			// Only a server with SERVERSTATUS 1 is looked up; if none matches, hostAndSSLPort is
			// left as it was.
			String query = "SELECT HOST, SSLPORT FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 AND ALLOTED_GLOBAL_RANGE="+allotedGlobalRange;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				hostAndSSLPort[0] = rs.getString("HOST");
				hostAndSSLPort[1] = rs.getString("SSLPORT");
			}

			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();

			if(sendEESyncKeyInParams){
				// The key index is the allotted range divided by RANGE; for example, 30000000 /
				// 10000000 selects key "3".
				param.put("eeSyncKey", encodeString(Constants.getSyncKeyMap(String.valueOf(allotedGlobalRange/RANGE))));
			}
			urlUtil.setFormSubmissionData(method, param);
			urlUtil.setURLResponseLevel(true);
			urlUtil.enableResponseHeader(true);
			urlUtil.setConnectionTimeout(timeout);
			urlUtil.setSensitiveParamNames(new String[] {"eeSyncKey"});
			urlUtil.setSensitiveHeaderNames(new String[] {"eeSyncKey"});
			HashMap<String, String> headerProps = new HashMap<String, String> ();
			headerProps.put("eeSyncKey", encodeString(Constants.getSyncKeyMap(String.valueOf(allotedGlobalRange/RANGE))));
			if(isServerSentEvents){
				headerProps.put("Accept", "text/event-stream");
			}
			urlUtil.setHeaders(headerProps);
			
			return urlUtil;

		} catch (Exception e){
			AMLog.debug("EnterpriseUtil :: getURLUtil() : Exception : "+e.getMessage());
			return null;
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

}
