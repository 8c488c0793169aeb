/*
 * Connects this plugin to the parent monitoring server it runs under. At class load it detects
 * plugin mode and the local host name. It reads the auth token from the parent database and stores
 * or reads encrypted tokens in the local AM_PLUGIN_AUTHKEY table. A background thread runs the
 * first-time sync: it probes host names, caches the parent's token in RequestUtil.opm_authtoken,
 * requests user sync, optional discovery and a default email action, then refreshes license state.
 * The license helpers fetch element counts from the parent's admin JSON API, cache them for five
 * minutes in a shared Hashtable, and derive the remaining monitor allowances from them.
 */
package com.calvodex.appmanager.plugin;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.ActionProfile;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.opm.util.OPMDBParamsParser;
import com.calvodex.metrack.util.TrackerErrorUtil;
import com.calvodex.metrack.util.TrackerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PluginUtil {
	
	public static final String FIRST_TIME_SYNC = "FIRST_TIME_SYNC";
	
	/**
	 * Host used for requests to the parent server. The static block replaces it with the canonical
	 * local name, and the first-time sync later sets it to whichever host passed the connection
	 * check.
	 */
	public static String pluginHost = "localhost";
	private static String fs = File.separator;
	public static String opmPropsLoc = RequestUtil.OPMAN_STARTUP_FILE;
	/**
	 * True when the current startup file exists; if it is false, the static block retries with the
	 * older startup file path.
	 */
	private static boolean isPlugin = new File(opmPropsLoc).exists();
	/**
	 * Set from the element-based license API response or by setOPMPlusElBasedLic, and read by the
	 * SAM bundle checks.
	 */
	private static boolean isOPMPlusElBasedLic = false;
	private static boolean isOPMPlus = false;
	
	/**
	 * Null until pluginDiscovery reads it from the discovery properties file, just before it
	 * starts the discovery thread.
	 */
	private static String pluginDiscoveryType;
    public static final String PLUGIN_DISCOVERY_ENABLE = "enable";
    public static final String PLUGIN_DISCOVERY_DISABLE = "disable";
    public static final String PLUGIN_DISCOVERY_SERVERS_ONLY = "servers_only";

	private static final String OPM_URI = "/apmplugin/api/json/admin";
	/**
	 * Time in milliseconds of the last successful count fetch; a value of 0 forces the next
	 * getSAMBundleCountFromOPM call to refetch.
	 */
	private static volatile AtomicLong samBundleCacheUpdatedTime = new AtomicLong();
	/**
	 * Holds the MaxLicenseCount and UsedElementsCount entries; getSAMBundleCountFromOPM hands out
	 * this same instance to every caller.
	 */
	private static volatile Hashtable<String, Integer> licenseCount = new Hashtable<String, Integer>();
	
	/**
	 * When false, the first-time sync stops before fetching the token, because the key needed to
	 * decrypt it has not arrived.
	 */
	public static boolean isOPMEarKeyReceived = true;

	private static final String EL_BASED_LICENSE_API= "/isOPMPlusElementBasedLicense";	
	private static final String OPMPLUS_LICENSE_COUNT_API= "/getLicenseElementsCount";//No I18N	
	private static final String OPMPLUS_LICENSE_COUNT_UPDATE_API = "/updateUsedSAMBundleCount";//No I18N
	/**
	 * Resolved two directory levels above the working directory, inside temp_apmlicense; the AMS
	 * path below differs only in its file name.
	 */
	public static final String OPM_TEMP_LICENSE_PATH = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator + "temp_apmlicense" + File.separator+"ApmPlugin_AdventNetLicense.xml";
	public static final String OPM_TEMP_AMS_LICENSE_PATH = System.getProperty("user.dir") + File.separator + ".." + File.separator + ".." + File.separator + "temp_apmlicense" + File.separator+"ApmPlugin_AdventNetLicense_AMS.xml";

	static{
		try{
			String hostName = InetAddress.getLocalHost().getCanonicalHostName();
			// A canonical name that ends in a dot has that trailing dot removed.
			pluginHost = hostName.endsWith(".") ? hostName.substring(0, hostName.length() - 1) : hostName;

			// The older startup file is tried only when the current one is absent. This check
			// comes after the host lookup, so if the lookup throws, the fallback is skipped and
			// isPlugin keeps its first value.
			if (!isPlugin) {
				opmPropsLoc = RequestUtil.OLD_OPMAN_STARTUP_FILE;
				isPlugin = new File(opmPropsLoc).exists();
			}
			// For MS SQL
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
		}catch (Exception e) {
			StartUtil.printErrStr(e.getMessage());
			// Any failure in this block, including a missing SQL Server driver class, resets the
			// host to localhost.
			pluginHost = "localhost";
		}
	}

	public static boolean isPlugin(){
		return isPlugin;
	}

	public static String getPluginHost(){
		return pluginHost;
	}

	public static String getPluginDiscoveryType() {
		return pluginDiscoveryType;
	}

	/**
	 * Builds a JDBC connection to the parent server's database. The URL and user name come from
	 * the parent's DB params file; the password comes from this application's
	 * conf/database_params.conf. Returns null on any failure, so callers must expect null. The
	 * caller owns the connection and should release it with closeOpManagerDBConnection.
	 */
	public static Connection getOpManagerDBConnection(){
		String apmDbParamsFile = System.getProperty("user.dir") + File.separator + "conf" + File.separator + "database_params.conf";
		Connection conn= null;
		String opmDatabaseparamsconf = RequestUtil.OPM_DB_PARAMS_FILE; 
        OPMDBParamsParser dbpOPM = null;
        String opmjdbcurl = "";
        String username = "";
        String password = "";
		try{
			dbpOPM = OPMDBParamsParser.getInstance(new File(opmDatabaseparamsconf));
			opmjdbcurl = dbpOPM.getURL();
			username = dbpOPM.getUserName(); 
			DBParamsParser dbpAPM = DBParamsParser.getInstance(new File(apmDbParamsFile));
			password = dbpAPM.getPassword();
			conn = DriverManager.getConnection(opmjdbcurl, username , password);
		}catch(Exception e){ 
			e.printStackTrace();
			AMLog.debug("PluginUtil.getOpManagerDBConnection() | Exception while trying to get connection for OpManager DB with the username "+username+" and JDBC Url : "+opmjdbcurl+" due to "+e.getMessage());
		}
		return conn;
	}


	/**
	 * Ignores null or already closed connections; errors while closing are logged and swallowed.
	 */
	public static void closeOpManagerDBConnection(Connection conn){
		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		}catch (SQLException e) {
			e.printStackTrace(); 
			AMLog.debug("PluginUtil.closeOpManagerDBConnection() | Exception while closing OpManager DB connection due to "+e.getMessage());
		}
	}

	/**
	 * Reads the first AUTH_KEY joined from the parent's integration tables and decrypts it with
	 * the EAR key from the local DBPOLL table. On success the plain token is also cached in
	 * RequestUtil.opm_authtoken, which the sync and license code check before calling the parent.
	 * Returns null when no row exists or the EAR key is missing. A NullPointerException, including
	 * one from a null connection, is rethrown to the caller. Any other exception is logged, and
	 * the method returns whatever authtoken held at that point.
	 */
	public static String getPluginAuthTokenFromOpManagerDB() throws Exception{
		String authtoken = null;
		String query = "select AUTH_KEY from PluginIntegration integ left join PluginAuthKey on integ.PLUGIN_ID=PluginAuthKey.PLUGIN_ID where PLUGIN_NAME like 'APM_PLUGIN'";
		ResultSet rs = null;
		Connection conn = null;
		try{
			conn = getOpManagerDBConnection();
			rs =conn.createStatement().executeQuery(query);
			if(rs.next()){
				authtoken = rs.getString("AUTH_KEY");
				String earKey = getEARKeyForAuthToken();
				if(earKey!=null) {
					authtoken = AMEncryption.decrypt_AES_CBC_withKey(earKey.getBytes(), authtoken);
					RequestUtil.opm_authtoken = authtoken;
					AMLog.logApmPlugin("PluginUtil.getPluginAuthTokenFromOpManagerDB() | Successfully fetched Authtoken from OpManagerDB");
				}
				else {
					// Returning here skips the cache, so RequestUtil.opm_authtoken stays null and
					// a later call tries again.
					AMLog.logApmPlugin("PluginUtil.getPluginAuthTokenFromOpManagerDB() | EARKey is null | Returning to avoid setting encrypted authtoken in cache");
					return null;
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
			AMLog.logApmPlugin("PluginUtil : SQLException occurred while fetching Authtoken from OpManagerDB \nException message: "+e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			if(e instanceof NullPointerException){
				throw e;
			}
			AMLog.logApmPlugin("PluginUtil : Exception occurred while fetching Authtoken from OpManagerDB \nException message: "+e.getMessage());
		}finally {
			if(rs!=null) {
				try {
					rs.close();
				}catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, including the early null return above.
			closeOpManagerDBConnection(conn);
		}
		return authtoken;
	}

	/**
	 * Returns true only when SystemSettings has an enableHSTS row whose PROPVAL equals true,
	 * ignoring case. No row, or any error, gives false.
	 */
	public static boolean getOPMPluginHSTSStatus(){
		boolean hstsStatus = false;
		String query = "Select PROPVAL from SystemSettings where PROPNAME = 'enableHSTS';";
		ResultSet rs = null;
		Connection conn = null;
		try{
			conn = getOpManagerDBConnection();
			rs =conn.createStatement().executeQuery(query);
			if(rs.next()){
				String propVal = rs.getString("PROPVAL");
				hstsStatus ="true".equalsIgnoreCase(propVal);
				AMLog.logApmPlugin("PluginUtil.getOPMPluginHSTSStatus() | Successfully fetched HSTS status from OpManagerDB :"+rs.getString("PROPVAL") +", PROPVAL - "+ hstsStatus);
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logApmPlugin("PluginUtil : Exception occurred while fetching Authtoken from OpManagerDB \nException message: "+e.getMessage());
		}finally {
				if(rs != null) {
					try {
						rs.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				closeOpManagerDBConnection(conn);
		}
		return hstsStatus;
	}

	/**
	 * Generates a fresh token and stores it encrypted under type APMPLUGIN. Returns the insert
	 * result, not the token.
	 */
	public static boolean generateAndInsertAPMPluginAuthToken (String earKey) throws Exception {
		String authtoken = generatePluginAuthToken("APMPLUGIN");
		boolean isInserted = insertAuthTokenInDB("APMPLUGIN", authtoken, earKey);
		return isInserted;
	}

	/**
	 * Encrypts the token with AES-CBC, using the EAR key bytes in the platform default charset,
	 * then inserts (type, ciphertext) as a new row. Returns true only if the update ran without an
	 * exception; a null key or a failed insert is logged and gives false.
	 */
	public static boolean insertAuthTokenInDB(String type, String authtoken, String earKey) {
		boolean isInserted = false;
		String insertQuery = "insert into AM_PLUGIN_AUTHKEY values (?, ?)";
		PreparedStatement ps = null;
		try {
			String encryptedAuthToken = AMEncryption.encrypt_AES_CBC_withKey(earKey.getBytes() , authtoken);
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setString(1,type);
			ps.setString(2,encryptedAuthToken);
			AMConnectionPool.executeUpdateStmt(ps);
			isInserted = true;
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isInserted;
	}

	/**
	 * Returns the stored ciphertext of the first row for the type, still encrypted. Returns null
	 * when no row exists or on error.
	 */
	public static String getAuthTokenFromDB(String type) {
		String authtoken=null;
		PreparedStatement ps = null;
		String checkAuthKey = "SELECT AUTHTOKEN FROM AM_PLUGIN_AUTHKEY WHERE TYPE = ?";
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(checkAuthKey);
			ps.setString(1, type);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				authtoken = rs.getString("AUTHTOKEN");
			}
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("PluginUtil.getAuthTokenFromDB() | Exception while getting AUTHTOKEN for the type "+type+" due to "+e.getMessage());
		}finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return authtoken;
	}

	/**
	 * Combines the locally stored token with the EAR key and returns null if either is missing. If
	 * decryption throws, the exception is logged and the value is returned as it was read from the
	 * table.
	 */
	public static String getPluginAuthTokenFromDB(){
		String authtoken = getAuthTokenFromDB("APMPLUGIN");
		String earKey = getEARKeyForAuthToken();
		try {
			if(authtoken == null || earKey == null) {
				return null;
			}
			authtoken = AMEncryption.decrypt_AES_CBC_withKey(earKey.getBytes(), authtoken);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return authtoken;
	}

	/**
	 * Reads the PLUGIN_AUTHTOKEN_EARKEY row of DBPOLL, decoding VALUESTRING in SQL. Returns null
	 * when no row exists or the query fails.
	 */
	public static String getEARKeyForAuthToken() {
		String earKey=null;
		try {
			ArrayList<ArrayList> earKeyRow = DBUtil.getRows("SELECT "+ DBQueryUtil.decodeToString("VALUESTRING")+" AS EARKEY FROM DBPOLL WHERE KEYSTRING = 'PLUGIN_AUTHTOKEN_EARKEY'");
			if(earKeyRow.size()>0) {
				earKey=(String)earKeyRow.get(0).get(0);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return earKey;
	}

	/**
	 * Passing a null existing token means this always generates a new token.
	 */
	public static String generatePluginAuthToken(String type) throws Exception{
			return generatePluginAuthToken(type, null, false);
	}

	/**
	 * Returns the given token unchanged when one exists and isRegenerate is false. Otherwise it
	 * derives a new 32-character token from the SHA-256 digest of a random 15-character
	 * alphanumeric value. If the digest algorithm or the charset is unavailable, the error is
	 * logged and the passed-in token, possibly null, is returned.
	 */
	public static String generatePluginAuthToken(String type, String authtoken, boolean isRegenerate) throws Exception{
			if(isRegenerate || authtoken == null) {
				String encodeKey =  AMSecurityUtil.getAlphaNumericValue(15);
				byte[] cipher = null;
				String encoding = "ISO-8859-1";
				try {
					MessageDigest md = MessageDigest.getInstance("SHA-256"); //NOSONAR
					byte[] encodeKeyByte = encodeKey.getBytes(encoding);
					if(!encodeKey.equals("0")) {
						md.update(encodeKeyByte);
					}
					cipher = md.digest();
					// Each of the first 16 digest bytes becomes two characters. The high nibble,
					// masked and shifted right by 3, picks an even index from 0 to 30; the low
					// nibble picks an index from 0 to 15. Byte 0x3C gives h = 0x30 >> 3 = 6 and l
					// = 12, which yields 6c. The masks keep negative bytes in range: 0xF1 gives 30
					// and 1, which yields u1.
					char[] hex = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v'};
					char[] toReturn = new char[32];
					for(int i =0; i < 16; i++) {
						int l = ((int) cipher[i]) & 0x0f;
						int h = (((int) cipher[i]) & 0xf0) >> 3; 
						toReturn[2*i] = hex[h];
						toReturn[2*i + 1] = hex[l];
					}
					authtoken=new String(toReturn);
				}catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else {
				AMLog.logApmPlugin("Authtoken is already available");
			}
			return authtoken;
	}
	
	/**
	 * Starts the first time sync process from OpManager to APMPlugin in a separate thread.
	 */
	@SuppressWarnings("PMD.UnusedLocalVariable")
	public void firstTimeSync(){
		//Doing first time sync only if the user is running OPMPlugin
		try {
			// The sync runs on FirstTimeSyncThread, so the build number is stored and the
			// completion message is logged without waiting for it. This is an instance method
			// because the thread class is an inner, non-static class.
			if(isPlugin()){
				AMLog.logLicenseRegisterInfo("PrintMessage.java -> Initiating FirstTimeSync ."
				+"\n\t"	+ " To see more logs related to Initial Syncing , please check the syncout.txt file under '<AppManager_Home>/logs/APMPlugin' folder ");
				new FirstTimeSyncThread().start();
				DBUtil.insertOrUpdateGlobalConfigValue("plugin_build", AppManagerUtil.getAPMBuildNumber());
				AMLog.logLicenseRegisterInfo("PrintMessage.java -> FirstTimeSync process successfully completed ");
			}
		} catch (Exception ex) {
			AMLog.logLicenseRegisterErr("PluginUtil.firstTimeSync() -> Exception : ", ex );
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs the first-time sync in order. It finds a reachable host for the parent and makes sure
	 * the parent's token is cached. It then requests the user sync and saves its outcome and the
	 * API-key decryption key, and may start discovery and create a default email action. Whether
	 * or not the connection worked, it then refreshes license state and starts the UnifiedMO
	 * sync-check thread. Any uncaught exception ends run and is only logged.
	 */
	class FirstTimeSyncThread extends Thread{
		@Override
		public void run() {
			AMLog.logApmPlugin("PluginUtil : FirstTimeSyncThread has been started");
			Properties props = new Properties();
			try {
				boolean sendReqToSyncUsers = false; /*To send request to servlet for syncing users*/
				//Checking whether the plugin can reach OpManager using localhost, 127.0.0.1 and then the obtained hostname
				//On success, the plugin host value is updated to the host that worked

				int i=0;
				String host = pluginHost;
				int rspCode;
				for(i=0;i<5; i++) {
					if(i==0){
						host = "localhost";
					}
					else if(i==1){
						host = "127.0.0.1";
					}
					else {
						//localhost and 127.0.0.1 are tried and failed, so try with the actual hostname.
						host = pluginHost;
					}

					props = RequestUtil.getRequestResponse("/unauthenticatedservlets/com.adventnet.nms.servlets.ConnectionCheckServlet", host);
					// A missing respCode is treated as 400, so such a response counts as a
					// failure. A code below 300 still needs response text containing success.
					rspCode = Integer.valueOf(props.getProperty("respCode", "400"));
					if(rspCode < 300) {
						if(props.getProperty("response", "failed").toLowerCase().contains("success")) {
							sendReqToSyncUsers = true;
							pluginHost = host;
							AMLog.logApmPlugin("PluginUtil : Successfully got connection for user syncing using the Host:"+host+"..!! ##########");
							break;
						}
						else {
							AMLog.logApmPlugin("PluginUtil : "+i+": Failed to get connection for user syncing using Host:"+host+", Response code:"+props.getProperty("respCode")+", Response:"+props.getProperty("response")+"..!! ##########");
						}
					}
					else {
						AMLog.logApmPlugin("PluginUtil : Unable to reach the host:"+host+", Response code:"+props.getProperty("respCode")+", Response:"+props.getProperty("response"));
					}
					Thread.sleep(5000);
				}
				
				// Error pages are opened only when the server is not running as a service.
				boolean isService = "true".equals(System.getProperty("am.server.service"));
				if(sendReqToSyncUsers){
					if(RequestUtil.opm_authtoken == null) {
						// Without the received key the stored token cannot be decrypted, so the
						// sync is abandoned and the reason is written to the startup details file.
						if(!isOPMEarKeyReceived) {
							AMLog.logApmPlugin("PluginUtil : EARKEY to decrypt authtoken is not received yet. Hence not going to trigger initial sync process.\nThis APM Plugin instance is now pointing to a fresh or a different database. Please contact OpManager support team using product-support@support.example");
							String errMsg = "Problem in exchanging secret key.\nError code: AUTHTOKEN_EARKEY_NOT_RECEIVED\nThis APM Plugin instance is now pointing to a fresh or a different database. Please contact OpManager support team using product-support@support.example";
							AMErrorPage.updateAPMStartupDetailsFile(errMsg);
							return;
						}
						AMLog.logApmPlugin("PluginUtil : AuthToken of OPM is null, so initiating the process of fetching it from OpManager DB");
						try {
							//Set the opm_authtoken from OpManager DB to use for further requests.
							getPluginAuthTokenFromOpManagerDB();
						}
						catch(NullPointerException pluginex){
							// The token fetch rethrows NullPointerException, and that is treated
							// here as a wrong decryption key.
							AMLog.logApmPlugin("PluginUtil : The EARKEY used to decrypt OPM's authtoken is wrong.\nThis APM Plugin instance is pointing to an old or different database");
							String errMsg = "Problem with the database.\nError code: AUTHTOKEN_DECRYPTION_ERROR\nThis APM Plugin instance is pointing to an old or different database. Please contact OpManager support team using product-support@support.example";
							AMErrorPage.updateAPMStartupDetailsFile(errMsg);
							return;
						}
						// A token that is still null means the row, the key or the connection was
						// unavailable.
						if(RequestUtil.opm_authtoken == null) {
							AMLog.logApmPlugin("PluginUtil : Problem in fetching AuthToken of OPM. Hence not going to trigger initial sync process");
							String clientErrMsg = "Hint: Applications Manager plugin might be facing an issue with connecting OpManager database. Please contact OpManager support team using product-support@support.example";
							StringBuilder errMsg = new StringBuilder("Problem in fetching AuthToken from OpManager DB. \n"+clientErrMsg);
							StartUtil.printStr("PluginUtil : "+errMsg);
							AMErrorPage.updateAPMStartupDetailsFile(errMsg.toString());
							if(!isService) {
								// The hint is split at its first period into at most two
								// troubleshooting items.
								AMErrorPage.openPage("Problem in fetching AuthToken from OpManager DB", AMErrorPage.constructTroubleshootSection(Arrays.asList(clientErrMsg.split("\\.\\s*",2))), "");
							}
							
							return;
						}
					}
					//Initiate user syncing. 
					//Send FirstStart query param as true if the 'PLUGIN_BVUSERSYNC_FIRST_START_ACKNOWLEDGED' is not set to true
					StringBuilder url = new StringBuilder("/AppManagerServlet").append("?action=initiateSync"); //No I18N
					// FirstStart stays true until PLUGIN_BVUSERSYNC_FIRST_START_ACKNOWLEDGED is
					// stored after a successful sync.
					url.append("&FirstStart=").append(!DBUtil.getGlobalConfigValueasBoolean("PLUGIN_BVUSERSYNC_FIRST_START_ACKNOWLEDGED"));
					AMLog.logApmPlugin("PluginUtil : Generated URL: FirstTimeSyncThread: "+url);
					
					// Waits up to 180000 ms (3 minutes) for the sync response; a missing
					// SyncResult counts as false.
					props = RequestUtil.getRequestResult(url.toString(),pluginHost, 180000);
					String syncStatus = props.getProperty("SyncResult", "false");

					AMLog.logApmPlugin("After sync is complete with result :"+syncStatus);
					// An error page is shown only when the sync failed and returned a message. The
					// <br> tags become newlines for the text file.
					if("false".equalsIgnoreCase(syncStatus) && props.containsKey("ErrorMessage")) {
						AMErrorPage.updateAPMStartupDetailsFile(props.getProperty("ErrorMessage").replace("<br>", "\n"));
						if(!isService) {
							AMErrorPage.openPage("Problem occurred while syncing data from OpManager", props.getProperty("ErrorMessage"), "");
						}
						AMLog.logApmPlugin("PluginUtil : Intiial sync ErrorMessage : "+props.getProperty("ErrorMessage").replace("<br>", "\n"));
					}
					// Once first sync is successful, we will setup a new key to avoid sending first start.
					if("true".equalsIgnoreCase(syncStatus) && !DBUtil.hasGlobalConfigValue("PLUGIN_BVUSERSYNC_FIRST_START_ACKNOWLEDGED")) {
						// Stored once, on the first successful sync, so later starts send
						// FirstStart=false.
						DBUtil.insertOrUpdateGlobalConfigValue("PLUGIN_BVUSERSYNC_FIRST_START_ACKNOWLEDGED", "true");
					}
					// Records the latest sync result, whatever it was.
					DBUtil.insertOrUpdateGlobalConfigValue("OPM_FirstTime_Sync", syncStatus);
					
					// Set to null when the response lacks the key, replacing any earlier value; it
					// is persisted only when present.
					RequestUtil.decryptionKeyForOpmApikey = props.getProperty("EARKeyForAPIKey", null);
					boolean isdecryptionKeyReceived = RequestUtil.decryptionKeyForOpmApikey != null;
					
					if (isdecryptionKeyReceived) {
						RequestUtil.insertEARKeyInDBPoll();
					}
					AMLog.logApmPlugin("PluginUtil : Decryption key received from OpManager? "+isdecryptionKeyReceived);				
					
					String usertype= FreeEditionDetails.getFreeEditionDetails().getUserType();
		            // Trial users have user type T; both discovery and the default action depend
		            // on it.
		            Boolean isTrailUser = "T".equals(usertype);
		            
		            String osName = System.getProperty("os.name");
		            boolean iswindows = osName.startsWith("Windows") || osName.startsWith("windows");
					
		            // Discovery starts only on Windows, for trial users, and only on a
		            // professional edition or on the managed server with index 1.
		            if(iswindows && (EnterpriseUtil.isProfEdition() || (EnterpriseUtil.isManagedServer() && EnterpriseUtil.getManagedServerIndex() == 1)) && isTrailUser) {
		            	pluginDiscovery(isService);
		            }
		            
		            try {
						/* Create default action upon first time sync, if mail server is configured (in api) */
						if(isTrailUser && DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured") && !DBUtil.getGlobalConfigValueasBoolean("PLUGIN_DEFAULTACTION_CREATED")) {
							//Create default 'E-Mail notification' action in startup
							int emailActionConstant = Class.forName("com.adventnet.appmanager.fault.AMActionExecuter").getDeclaredField("EMAIL_ACTION").getInt(null);//Don't hardcode
							// The action type is read by reflection from
							// AMActionExecuter.EMAIL_ACTION, so it follows that field's value.
							ActionProfile.ProfileBuilder actionProfileBuilder = new ActionProfile.ProfileBuilder(PluginUtil.DEFAULT_EMAIL_ACTION_NAME, emailActionConstant, ActionProfile.ProfileBuilder.OPERATION.CREATE);
							ActionProfile emailAction = actionProfileBuilder.build();
							String toMailId = UserUtil.getUserMailId("admin");
							String fromMailId = DBUtil.getGlobalConfigValue("GlobalEMailAddress");
							// If the admin user has no mail ID, the global sender address is used
							// instead, so both addresses may be the same.
							toMailId = (toMailId == null || "".equals(toMailId)) ? fromMailId : toMailId; 
							AMMailAction.insertIntoEmailActionTable(emailAction.getId(), fromMailId, toMailId);
							// This flag keeps the action from being created again on later starts.
							DBUtil.insertIntoGlobalConfig("PLUGIN_DEFAULTACTION_CREATED", "true");
							
							// On the admin server, the same action is queued for sync to all
							// managed servers through the XML email action API, reusing the new
							// action ID.
							if(EnterpriseUtil.isAdminServer()) {
								String subject = FormatUtil.getString("am.webclient.managermail.bsm.alertfrommessage.text", new String[]{OEMUtil.getOEMString("product.name")});
								String message = FormatUtil.getString("am.webclient.mail.default.message.text", new String[]{OEMUtil.getOEMString("product.name")});
								HashMap<String,String> parameters = new HashMap<String,String>();
								parameters.put("adminAPIRequest", "true");
								parameters.put("actionid", ""+emailAction.getId());
								parameters.put("emailactionname", PluginUtil.DEFAULT_EMAIL_ACTION_NAME);
								parameters.put("fromaddress", fromMailId);
								parameters.put("toaddress", toMailId);
								parameters.put("subject", subject);
								parameters.put("message", message);
								parameters.put("mailformat", "both");
								parameters.put("appendmessage", "true");
								MASSyncUtil.addTasktoSync(parameters, "/AppManager/xml/actions/emailaction", "all","post",8,1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logApmPlugin("PluginUtil : Exception while creating default action due to "+e.getMessage());
					}
				}
				else{
					// Reached when all five host attempts failed. Each hint is appended to the
					// console message on a new line as its 1-based number, a period and the text.
					StringBuilder errMsg = new StringBuilder("Unable to make a successful connection with OpManager");
					List<String> list = new ArrayList<String>();
					list.add("Please verify if OpManager is up and running");
					list.add("Please check your proxy and other network configurations that might restrict Applications Manager plugin to reach OpManager");
					list.add("Please add OpManager URL with hostname (localhost or 127.0.0.1) i.e. https://localhost:8060 as URL Monitor in Applications Manager plugin which will help you to find the exact cause");
					String consoleErrorMessage ="Problem in fetching AuthToken from OpManager DB. ";
					for(int count=0;count<list.size();count++){
						consoleErrorMessage += "\n"+(count+1)+"."+list.get(count);
					}
					AMErrorPage.updateAPMStartupDetailsFile(consoleErrorMessage);
					if(!isService) {
						AMErrorPage.openPage("Failed to connect with OpManager", errMsg.toString(), AMErrorPage.constructTroubleshootSection(list));
					}
					AMLog.logApmPlugin("PluginUtil : "+consoleErrorMessage);
				}
				
				// Runs whether or not the connection worked. The call also updates the license
				// flags and may store license model conversion settings.
				if(isOPMPlusElementBasedLicense()) {
					Constants.refreshSAMCategoryCount();
				}
				
				// Trigger UnifiedMO sync check
				try {
					//Separate thread is started to check UnifiedMO sync. 
					Class unifiedMoHandler = Class.forName("com.calvodex.appmanager.plugin.unifiedmo.UnifiedMOHandler");
					// UnifiedMOHandler is loaded by name and must have a String constructor and
					// extend Thread. It is started with the argument syncCheck, and any failure is
					// only logged.
					Class[] type = { String.class };
					Constructor cons = unifiedMoHandler.getConstructor(type);
					Object[] obj = { "syncCheck" };
					Object newInstance = cons.newInstance(obj);
					Thread t = (Thread) newInstance;
					t.start(); 
				}
				catch(Exception e) {
					e.printStackTrace();
					AMLog.logApmPlugin("PluginUtil : Exception while starting UnifiedMO sync check task thread | Error: "+e.getMessage());
				}
			}
			catch(Exception e){
				e.printStackTrace();
				AMLog.logApmPlugin("PluginUtil : Exception in FirstTimeSyncThread : "+e.getMessage());
			}
		}
	}

	/**
	 * Fetches the token first if none is cached, then asks the parent's admin API whether the
	 * license is element based and whether the edition is Plus. Each static flag is updated only
	 * when its field is present. When the edition is not Plus and the v2 license model flag is not
	 * yet set, it stores the v2 flag, allows conversion, and stores today's date, encrypted, as
	 * the v1 expiry date. On any error the previously held flag is returned.
	 */
	private static boolean isOPMPlusElementBasedLicense(){
		try {
			if(RequestUtil.opm_authtoken == null) {
				getPluginAuthTokenFromOpManagerDB();
			}
			JSONObject response = RequestUtil.getJSONResponse(OPM_URI+EL_BASED_LICENSE_API, pluginHost);
			AMLog.logApmPlugin("SAMBUNDLE: elBasedLicenseAPI response:" + response);
			if(response != null){
				if(!response.isNull("isElementBasedLicense")){
					AMLog.logApmPlugin("SAMBUNDLE: elBasedLicenseAPI: isElementBasedLicense -"+response.getString("isElementBasedLicense"));
					String elBasedLic = response.getString("isElementBasedLicense");
					isOPMPlusElBasedLic = ("true".equals(elBasedLic));
				}
				
				if(response.has("isOPMPLUS") && !response.isNull("isOPMPLUS")) {
					AMLog.logApmPlugin("SAMBUNDLE: elBasedLicenseAPI: isOPMPLUS - "+response.getBoolean("isOPMPLUS"));
					isOPMPlus = response.getBoolean("isOPMPLUS");
				}
				
				//If it is not OpManager Plus and SAM Plus SKU, take actions to convert the version 1 to version 2 of OpManager Plus
				if(!isOPMPlus && !DBUtil.getGlobalConfigValueAsBooleanFromDB("opmplus.sam.license.model.v2")) {
					DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2", "true");
					DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v2.conversion.allowed", "true");
					DBUtil.insertOrUpdateGlobalConfigValue("opmplus.sam.license.model.v1.expirydate", AMEncryption.encrypt(FormatUtil.millisecondsToDate(System.currentTimeMillis(), "MMMM d, yyyy")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logApmPlugin("PluginUtil.isOPMPlusElementBasedLicense() | Exception while trying to find out if the edition is OPM Plus due to "+e.getMessage() );
		}
		return isOPMPlusElBasedLic;
	}

	/**
	 * Setting the flag to true zeroes the cache time and refetches the counts at once, since the
	 * current time minus 0 always exceeds the five-minute window.
	 */
	public static void setOPMPlusElBasedLic(boolean isOPMPlusElBasedLic) {
		PluginUtil.isOPMPlusElBasedLic = isOPMPlusElBasedLic;
		if(isOPMPlusElBasedLic) {
			samBundleCacheUpdatedTime.set(0l);			
			getSAMBundleCountFromOPM();
		}
	}
	
	/**
	 * Starts discovery on a new thread only when this is a fresh start or the last recorded
	 * discovery result was false. It also requires that no ADDM error log with the
	 * PLUGINDISCOVERY_ERROR_MESSAGE_WAF text exists. The discovery type comes from the
	 * AUTOMATICDISCOVERY key and defaults to enable. If the properties file cannot be opened,
	 * nothing is started and the error is only printed.
	 */
	public static void pluginDiscovery(boolean isService) {
		String filePath = Constants.AUTOMATICDISCOVERY_PROPERTIES_FILEPATH;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Any value other than disable, including servers_only, makes the discovery
					// call.
					if (!pluginDiscoveryType.equalsIgnoreCase(PLUGIN_DISCOVERY_DISABLE)) {
						StringBuilder url = new StringBuilder("/AppManagerServlet")
								.append("?action=discoveryCall&FirstStart=true");

						// Allows 60 * 60 * 1000 = 3600000 ms, one hour, for the discovery call.
						Properties props = RequestUtil.getRequestResult(url.toString(), pluginHost, 60 * 60 * 1000);
						String discoveryStatus = props.getProperty("SyncResult", "false");

						AMLog.logDiscoveryInfo("Plugin Discovery is complete with result :" + discoveryStatus);
						// Failure messages are stored as tracker error logs under ADDM and printed
						// with newlines in place of <br>.
						if ("false".equalsIgnoreCase(discoveryStatus) && props.containsKey("ErrorMessage")) {
							TrackerErrorUtil.insertErrorLogDetails(props.getProperty("ErrorMessage"), "ADDM");
							if (!isService) {
								AMErrorPage.openPage("Problem occurred during auto-discovery", props.getProperty("ErrorMessage"), "");
							}
							StartUtil.printStr(
									"PluginUtil : " + props.getProperty("ErrorMessage").replace("<br>", "\n"));
						}

						// Uses the value read before the thread started. It inserts the result
						// when none existed and updates it only when the result changed.
						if (discoveryStatusKeyFromMetrack == null) {
							TrackerUtil.insertMetrackDetails("OPMDiscoveryAPICall",
									discoveryStatus, "ADDM");
						} else if (!discoveryStatusKeyFromMetrack.equalsIgnoreCase(discoveryStatus)) {
							TrackerUtil.insertOrUpdateMETrackDetails("OPMDiscoveryAPICall",
									discoveryStatus, "ADDM");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logDiscoveryInfo("PluginUtil : Error in Discovery API call :: Error : " + e.getMessage());
				}
			}
		};

		try (FileInputStream fileInputStream = new FileInputStream(new File(filePath));) {
			// Read here and shared with the runnable through a static field, so it is set before
			// the thread starts.
			discoveryStatusKeyFromMetrack = TrackerUtil.getMetrackDetailsValue("OPMDiscoveryAPICall", "ADDM");
			if ((NmsUtil.isFreshStart() || (discoveryStatusKeyFromMetrack != null && discoveryStatusKeyFromMetrack.equalsIgnoreCase("false")))
					&& !TrackerErrorUtil.isErrorLogPresentinDB(PLUGINDISCOVERY_ERROR_MESSAGE_WAF, "ADDM")) {
				Properties discProps = new Properties();
				discProps.load(fileInputStream);
				pluginDiscoveryType = discProps.getProperty("AUTODISCOVERY", PLUGIN_DISCOVERY_ENABLE);
				Thread thread = new Thread(runnable);
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isOPMPlusElBasedLic() {
		return isOPMPlusElBasedLic;
	}
	
	public static boolean isOPMPlus() {
		return isOPMPlus;
	}
	// Hashtable with MaxLicenseCount and UsedElementsCount
	public static Hashtable<String,Integer> getSAMBundleCountFromOPM() {
		// Refetches when the cache is empty, is at least 300000 ms (5 minutes) old, or the current
		// thread asked for a refresh; otherwise it returns the cached table. For example, a cache
		// updated at t=1,000,000 ms is reused until t=1,300,000. The table is written only when
		// the response holds MaxLicenseCount, so a failed fetch leaves the old values and time in
		// place.
		if(licenseCount.isEmpty() || ((System.currentTimeMillis() - samBundleCacheUpdatedTime.get()) >= (5 * 60 * 1000 )) || MyThreadLocal.getRefreshOPMPlusLicenseCount()){
			try {
				if(RequestUtil.opm_authtoken == null) {
					getPluginAuthTokenFromOpManagerDB();
				}

				JSONObject response = RequestUtil.getJSONResponse(OPM_URI+OPMPLUS_LICENSE_COUNT_API, pluginHost);
				AMLog.debug("SAMBUNDLE: getSAMBundleCountFromOPM response:" + response);
				if(response != null && !response.isNull("MaxLicenseCount")){
					int maxLicCount = -1;
					String maxCount = response.getString("MaxLicenseCount");
					// An unlimited maximum is stored as -1.
					if(!"unlimited".equals(maxCount)) {
						maxLicCount = Integer.parseInt(maxCount);
					}
					int usedElementsCount = response.getInt("UsedElementsCount");
					AMLog.debug("SAMBUNDLE: getSAMBundleCountFromOPM maxLicCount:" + maxLicCount + ", usedElementsCount:" + usedElementsCount);
					licenseCount.put("MaxLicenseCount", maxLicCount);
					licenseCount.put("UsedElementsCount", usedElementsCount);
					samBundleCacheUpdatedTime.set(System.currentTimeMillis());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		else {
			AMLog.debug("PluginUtil.getSAMBundleCountFromOPM() | Returning from cache: " + licenseCount.toString());
		}
		return licenseCount;
	}
	
	
	/**
	 * Makes sure a token is cached, then posts the used count as the form field Count to the
	 * parent's update API. The response is only logged, and errors are swallowed.
	 */
	public static void updateSAMBundleCountInOPM(int usedCount){
		try {
			if(RequestUtil.opm_authtoken == null) {
				getPluginAuthTokenFromOpManagerDB();
			}
			java.util.Properties formElement = new java.util.Properties();
			formElement.setProperty("Count", String.valueOf(usedCount));
			JSONObject response = RequestUtil.getJSONResponse(OPM_URI+OPMPLUS_LICENSE_COUNT_UPDATE_API, pluginHost, formElement, RequestUtil.Method.POST);
			AMLog.debug("SAMBUNDLE: updateSAMBundleCountInOPM response:" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Returns the first entry of the details list, which is MaxLicenseCount minus
	 * UsedElementsCount.
	 */
	public static int getAllowedCountForOPMPlus() {
		int allowedCount = 0;
		ArrayList<Integer> counts = getConsumedCountDetailsInSAMCategory(null);
		allowedCount =  counts.get(0);
		return allowedCount;
	}
	
	/**
	 * Builds a five-entry list. Entry 0 is the remaining count from the parent (max minus used).
	 * Entry 1 is OPMPLUS_USED_COUNT from the refreshed category map. Entry 2 is the managed count
	 * for samCategory, or entry 0 again when the category is null. Entries 3 and 4 are the maximum
	 * and the used count. For max 100 and used 60, entry 0 is 40. An exception stops the adding,
	 * so the list may be shorter.
	 */
	public static ArrayList<Integer> getConsumedCountDetailsInSAMCategory(String samCategory){
		ArrayList<Integer> counts =new ArrayList<Integer>();
		Hashtable<String,Integer> samBundleCount = getSAMBundleCountFromOPM();
		int allowedCount = 0;
		try {
   			int maxLicCount = samBundleCount.get("MaxLicenseCount");
   			int usedElementsCount = samBundleCount.get("UsedElementsCount");
   			allowedCount = maxLicCount - usedElementsCount;
   			counts.add(allowedCount);
			//Check the remaining count of SAM bundle assigned to the category
   			ConcurrentHashMap<String,Integer> samUsedCount = Constants.getSAMCategoryCount(true);
			int usedMaxCountInAPM = samUsedCount.get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString());
			counts.add(usedMaxCountInAPM);
			if(samCategory != null) {
				counts.add( samUsedCount.get(samCategory+"_MANAGED"));//Number of managed monitors consumed in the category
			} else {
				counts.add(allowedCount);
			}
			counts.add(maxLicCount);
			counts.add(usedElementsCount);
   			AMLog.logLicenseRegisterInfo("[SAMBUNDLE] [getAllowedCountsForOPMPlusForCategory] - Count from OPM MaxLicenseCount: " + maxLicCount + " allowedCount:" + allowedCount + " usedMaxCount : "+ usedMaxCountInAPM  +" counts:" + counts +   " for samCategory:" + samCategory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return counts;
	}
	
	// Return the number of extra monitors managed if the license limit is crossed in OpManager
	public static int getExtraMonitorCount() {
		// Returns how far usage exceeds the maximum, or -1 when within the limit or on error. For
		// max 50 and used 53 the allowed count is -3, so 3 is returned.
		Hashtable<String,Integer> samBundleCount = getSAMBundleCountFromOPM();
		int extraCount = -1;
		try {
   			int maxLicCount = samBundleCount.get("MaxLicenseCount");
   			int usedElementsCount = samBundleCount.get("UsedElementsCount");
   			int allowedCount = maxLicCount - usedElementsCount;
   			if(allowedCount < 0) {
   				extraCount = -allowedCount; // Return the number of extra monitors managed in OpManager
   				AMLog.logLicenseRegisterInfo("Extra monitor count from OPM:"+extraCount);
   			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return extraCount;
	}
	
	/**
	 * Maps the monitor type to its SAM category first.
	 */
	public static int getAllowedCountForOPMPlus(String monitorType) {
		String samCategory = Constants.getSAMCategoryForType(monitorType);
		return getAllowedCountForOPMPlusForSAMCategory(samCategory);
	}
	
	/**
	 * Prefers the headroom inside the category (OPMPLUS_USED_COUNT minus the category's count),
	 * then the parent's remaining count, and otherwise returns -1. Values of 20 and 15 give 5.
	 * With 20 and 20 and a parent max of 100 with 90 used, it gives 10.
	 */
	private static int getAllowedCountForOPMPlusForSAMCategory(String samCategory) {
		Hashtable<String,Integer> samBundleCount = getSAMBundleCountFromOPM();
		int maxLicCount = samBundleCount.get("MaxLicenseCount"); 
		int usedCountFromOPM = samBundleCount.get("UsedElementsCount"); 
		ConcurrentHashMap<String,Integer> samUsedCount= Constants.getSAMCategoryCount();
		int usedMaxCount = samUsedCount.get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString()); 
		int categUsedCount = samUsedCount.get(samCategory); 
		int maxallowedInCategory = usedMaxCount - categUsedCount;
		int allowedCountFromOPM = maxLicCount - usedCountFromOPM;
		AMLog.logLicenseRegisterInfo("[SAMBUNDLE]FreeEditionDetails - getNumberOfMonitorsPermitted(monitorType) - Count from OPM MaxLicenseCount: " + maxLicCount + "Computed allowed count - MaxAllowedCount: " + maxallowedInCategory + ", allowedCountFromOPM:" + allowedCountFromOPM);
		if(maxallowedInCategory > 0) {
			return maxallowedInCategory;
		} else if(allowedCountFromOPM > 0){
			return allowedCountFromOPM;
		}
		return -1;
	}
	
	/**
	 * Always true when the license is not element based. Otherwise it is false only when both the
	 * category headroom (entry 1 minus entry 2) and the parent's remaining count (entry 0) are
	 * zero or below. Entries 0, 20 and 18 still give true.
	 */
	public static boolean isallowedForOPMPlusForSAMCategory(String samCategory) {
		if(isOPMPlusElBasedLic()) {
				ArrayList<Integer> counts = getConsumedCountDetailsInSAMCategory(samCategory);
				int maxallowed =counts.get(0);
				int usedMaxCountInAPM =counts.get(1);
				int usedCategoryCount = counts.get(2);    
	   			int remainingCategCount = usedMaxCountInAPM - usedCategoryCount;
	   			if(remainingCategCount <= 0 && maxallowed <=0) {
	   				return false;
	   			}
		}
		return true;
	}
	
	public static boolean isallowedForOPMPlus(String monitorType) {
		return isallowedForOPMPlusForSAMCategory(Constants.getSAMCategoryForType(monitorType));
	}

	// Checks whether the license file's edition category matches the edition of this setup
	public static boolean isEditionCompatibleLicense(String licFilePath) {
		// The first Product element with a non-empty Category decides. An Enterprise or MSP
		// category counts as enterprise and must match isEnterpriseSetup. No such element, or any
		// parse error, is treated as compatible.
		try {
			DocumentBuilder builder = AMSecurityUtil.getDocumentBuilder(false, false, false, false);
			Document doc = builder.parse(new File(licFilePath));
			NodeList products = doc.getElementsByTagName("Product");
			for(int i = 0; i < products.getLength(); i++) {
				Element product = (Element) products.item(i);
				String category = product.getAttribute("Category");
				if(category != null && !category.isEmpty()) {
					boolean licenseIsEE = "EnterpriseEdition".equalsIgnoreCase(category) || "MSPEdition".equalsIgnoreCase(category);
					boolean setupIsEE = isEnterpriseSetup();
					if(licenseIsEE != setupIsEE) {
						StartUtil.printStr("PluginUtil.isEditionCompatibleLicense() : Edition mismatch detected! License Category=" + category + ", setupIsEE=" + setupIsEE);
						return false;
					}
					return true;
				}
			}
			return true;
		} catch (Exception e) {
			StartUtil.printStr("PluginUtil.isEditionCompatibleLicense() : Exception while parsing license file : " + e.getMessage());
			return true;
		}
	}

	// Reads the server type from install.txt, then AMServer.properties, then falls back to the edition check
	private static boolean isEnterpriseSetup() {
		// The conf directory is one level above the working directory.
		String confDir = System.getProperty("user.dir") + File.separator + ".." + File.separator + "conf" + File.separator;
		File installFile = new File(confDir + "install.txt");
		if(installFile.exists()) {
			try {
				try (FileInputStream fis = new FileInputStream(installFile)) {
					Properties props = new Properties();
					props.load(fis);
					String type = props.getProperty("ServerType");
					// An install.txt without ServerType falls through to AMServer.properties, as
					// does a read error.
					if(type != null) {
						return EnterpriseUtil.ADMIN_SERVER.equals(type.trim()) || EnterpriseUtil.MANAGED_SERVER.equals(type.trim());
					}
				}
			} catch (Exception e) {
				StartUtil.printStr("PluginUtil.isEnterpriseSetup() : Could not read install.txt, falling back to AMServer.properties : " + e.getMessage());
			}
		}
		try {
			try (FileInputStream fis = new FileInputStream(confDir + "AMServer.properties")) {
				Properties props = new Properties();
				props.load(fis);
				String type = props.getProperty("am.server.type");
				// A missing am.server.type gives false here without reaching the edition fallback;
				// that fallback runs only when the file cannot be read.
				return EnterpriseUtil.ADMIN_SERVER.equals(type) || EnterpriseUtil.MANAGED_SERVER.equals(type);
			}
		} catch (Exception e) {
			StartUtil.printStr("PluginUtil.isEnterpriseSetup() : Could not read AMServer.properties, falling back to EnterpriseUtil.isProfEdition() : " + e.getMessage());
			return !EnterpriseUtil.isProfEdition();
		}
	}

	public static final String DEFAULT_EMAIL_ACTION_NAME = "E-Mail notification";
	
	/**
	 * Error log text checked before discovery is started.
	 */
	private static final String PLUGINDISCOVERY_ERROR_MESSAGE_WAF = "Discovery failure response returns from APM";
	/**
	 * Set in pluginDiscovery before the discovery thread starts, and read by its runnable.
	 */
	private static String discoveryStatusKeyFromMetrack;

}
