package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.LUtil;
import com.adventnet.tools.prevalent.Validation;
import com.adventnet.tools.prevalent.Wield;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.ConnectException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import com.adventnet.appmanager.db.DBQueryUtil;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.calvodex.it360.sp.util.It360SPUserManagementUtil;
import java.util.stream.Collectors;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.StringTokenizer;
import org.json.JSONArray;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import org.apache.commons.lang3.StringUtils;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.apache.commons.codec.digest.DigestUtils;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.audit.AuditUtil;
import java.text.SimpleDateFormat;
import org.json.JSONException;
import com.google.common.collect.Multimap;
import com.calvodex.eum.url.httpclient.HTTPRequest;

public class EnterpriseUtil {
	/**
	 * Cache from "host_port" to the managed server index string, filled only by getMasID and only
	 * after a successful lookup, so a host with no matching AM_MAS_SERVER row is queried again on
	 * every call. Entries are never removed here, so a server that moves to another range keeps
	 * its old index until the process restarts.
	 */
	private static Hashtable<String, String> masIDvsHostDetails = new Hashtable<String, String>();
	/**
	 * Keyed by the scheme, host and port string that getTicketFromProbe builds; a ticket found
	 * here is returned before any new ticket is stored, so an entry stays until something outside
	 * these methods removes it.
	 */
	public static ConcurrentHashMap<String, String> probeUserTickets = new ConcurrentHashMap<String, String>();
	/**
	 * Set by syncUpdates while it drains a query file and polled by addUpdateQueryToFile. Both
	 * in-progress flags are plain static booleans, and each waiting side gives up after a fixed
	 * number of one-second sleeps and then carries on, so they only make overlap between appending
	 * and draining less likely.
	 */
	private static boolean queryUpdateinProgress = false;
	/**
	 * Set by addUpdateQueryToFile for the whole append; syncUpdates waits on it for up to ten
	 * one-second sleeps before it starts reading.
	 */
	private static boolean queryAdditioninProgress = false;
	/**
	 * A single-file path under conf; the appending and draining methods shown here work on the
	 * updatequeries directory below instead.
	 */
	public static String oldUpdateQueriesFilename = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"updatequeries.conf";  // No I18N
	public static String updateQueriesFileHomeDir = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"updatequeries";  // No I18N
	/**
	 * Prefix of every rolling query file: addUpdateQueryToFile appends "_<millis>.conf", and
	 * syncUpdates selects files in the directory whose names start with "updatequeries".
	 */
	public static String updateQueriesFilename = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"updatequeries"+File.separator+"updatequeries";  // No I18N
	/**
	 * Cache from ALLOTED_GLOBAL_RANGE string to display name; getMangagedServerDisplayName fills
	 * it wholesale on first use and then adds one range per cache miss.
	 */
	public static ConcurrentHashMap<String, String> masIdsVsDispNames = new ConcurrentHashMap<String, String>();
	/**
	 * First resource id of this server's block, kept as a decimal string. getManagedServerIndex
	 * divides it by RANGE and isResourceRunningInAdmin treats every id below it as local to the
	 * admin server; for example "30000000" gives index 3 and the block 30000000 to 39999999.
	 */
	private static String START_RESID_RANGE = "10000000";   //No I18N

	/**
	 * Size of each server's resource id block: id r belongs to server r / RANGE, so 20000005 /
	 * 10000000 = 2, and server n owns n*RANGE up to (n+1)*RANGE - 1. Several SQL strings in this
	 * class divide or multiply by the literal 10000000, so this value and those literals must
	 * change together.
	 */
	public static int RANGE = 10000000;
	
	/**
	 * Milliseconds by default; only the getter and setter touch it here.
	 */
	public static int telnetLoginTimeOut = 30000;
    
	/**
	 * Admin host and port start as the text "N.A" until setters fill them; performEERequest treats
	 * "N.A" in the standby pair as no standby configured.
	 */
	private static String ADMIN_HOST = "N.A";	  // No I18N
    
	private static String ADMIN_PORT = "N.A";     // No I18N
	
	private static String standbyAdminHost = "N.A";	  // No I18N
    
	private static String standbyAdminPort = "N.A";     // No I18N

	public static String loginUserTicket = null;
	
	public static boolean isManagedServer = false;	
	
	public static boolean isSslEnabled = false;
	
	public static boolean isAdminServer = false;
    
	public static boolean dataArchiveInProgress = false;
	
	public static boolean synchReportsDataNow = true;
	
	private static boolean synchDailyReport = true;
	
	public static String MANAGED_SERVER = "MAS";	// No I18N
	public static String ADMIN_SERVER = "AAM";	// No I18N
	public static String NORMAL_SERVER = "NORM";	// No I18N
	public static final String CLOUD_EDITION = "CLOUD";	// No I18N
	public static boolean isIt360MSPEdition = false;
	public static boolean isIt360MSPAdminServer = false;
	public static boolean isIt360MSPManagedServer = false;
	public static String editionType = "";
	
	/**
	 * Edition marker compared by isCloudEdition and isProfEdition; it defaults to NORMAL_SERVER,
	 * so until setServerType runs isProfEdition returns true. The admin and managed roles are
	 * tracked separately in isAdminServer and isManagedServer, not here.
	 */
	private static String SERVERTYPE = NORMAL_SERVER;
	/**
	 * Properties file shared by addBAsForDelete, handleDeletionInAAM and
	 * deleteUnknowMonitorOrGroup; each call loads the whole file, appends comma-separated ids
	 * under its own key and rewrites the file, with no lock between the three.
	 */
	public static String deleteDetailsFilePath = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "delete_commands.list";	// No I18N
	public static String deleteMonitorsKey = "deleteMonitors";	// No I18N
	public static String deleteUnknowMonitorOrGroup = "deleteUnknowMonitorOrGroup";	// No I18N
	public static String deleteBAKey = "deleteBA";	// No I18N
	
	private static boolean upgradeRequired = false;
	
	private static boolean isLicenseExtended = false;
	
	private static boolean adminServerEdited = false;
    
	private static boolean uriCollectorAccess = false;
	
	/**
	 * -1 until a caller stores a count through the setter.
	 */
	private static int adminServerMonitorsCountForManagedServerValidation = -1;

	private static boolean upgradedFrom6 = false;
	
	private static String servicePacksList = "";
	
	public final static String ENTERPRISE_USERNAME = "systemadmin_enterprise";	// No I18N
	public final static String REPORT_USERNAME = "reportadmin";	// No I18N
	public static boolean useProxyForMASImage = true;
	
	private static boolean canEventMgrStart = false;
	private static boolean shouldDeleteSqlFile = true;
	
    private static boolean preferredStandby = false;
	
    public static Hashtable disableTable = new Hashtable();
	
    public static Hashtable masDcProgressStatusTable = new Hashtable();
	
    public static Hashtable masQuickSynchStatusTable = new Hashtable();
	
    /**
     * Defaults used until setSnapShotGroupId replaces them with the RESOURCEID values read from
     * AM_ManagedObject for the mail server, transaction and ERP group rows.
     */
    public static String mailServerGroupId = "7";
    public static String transMonGroupId = "8";
    public static String erpMonGroupId = "9";
    
    private static boolean isAdminServerRunning = true;

	private static boolean isMASRegistered = false;
	
	private static boolean adminSyncEnabled = false;
	
	private static int adminServerid = 0;
	
	public static Long serverIdRange = 50000000L;
	
	public static final String SERVER_TAB = "Server";	// No I18N
	public static final String APPLICATION_TAB = "Application";	// No I18N
	public static final String NETWORK_TAB = "Networks";	// No I18N
	public static final String ADMIN_TAB = "Admin";	// No I18N
	public static final String SAN_TAB = "SAN";	// No I18N
	
	/**
	 * Cached list of managed server maps; syncAdminMGAssociatedMonitorsInAllMAS falls back to
	 * getDistributedServers when it is null or empty.
	 */
	public static List masListInfo = new ArrayList();
	
	// License upgrade attempt flags, reset once an upgrade from the admin server finishes.
	public static boolean primaryAttempt= false;
	/**
	 * Both flags are cleared in the finally block of upgradeLicenseFromAdminServer, whether the
	 * upgrade succeeded, failed to connect or threw.
	 */
	public static boolean standbyAttempt=false;
        
	/**
	 * Replaced wholesale by the setter; the getter hands out the same object, so changes a caller
	 * makes to it are seen by every other caller.
	 */
	private static Properties currentAdminServerProps = new Properties();
	
	/**
	 * Server index to monitor count, seeded by initializeMonitorCountCache and updated by
	 * setMasMonitorCountMap. isMatchingCriteria unboxes the entry for a server, so a server absent
	 * from this map makes that check throw. The map is a plain HashMap with no locking.
	 */
	private static HashMap<Integer, Integer> masMonitorCountMap = new HashMap<Integer, Integer>();
	/**
	 * Used with find, so any key that contains one of these exact spellings counts as sensitive:
	 * "snmpPassword" and "apiKey" match, while "PASSWORD" and "PWD" do not, because matching is
	 * case-sensitive.
	 */
	private static String regex = "(token|Token|Key|key|Password|password|pwd)";// No I18N
	
	/**
	 * The missing-id lists below are exposed through getters and setters; a setter replaces the
	 * list object rather than copying its contents, so caller and class share the same list
	 * afterwards.
	 */
	private static List<String> missingAlertMonitorResourceId = new ArrayList<String>();
	/**
	 * Holds the probe key regeneration timer; intiateProbKeyRegeneration cancels everything in it,
	 * clears it and adds the one replacement timer.
	 */
	private static List<Timer> timerList = new ArrayList<Timer>();
	/**
	 * Paging cursor for GetMinMaxRangeFromAlertTable. It starts at the start resource id string,
	 * advances to the last Alert ID each call returns and persists across calls, so successive
	 * calls walk the table forward.
	 */
	public static String maxId=EnterpriseUtil.START_RESID_RANGE;
	
	private static List<String > misMatchAlertQueryList = new ArrayList<String>();
	
	/**
	 * Paging cursor shared by GetMinMaxRangeFromAM_AM_UnManagedNodesTable and
	 * GetMinMaxRangeFromAM_managedobjectTable; both read and advance it, so interleaving the two
	 * scans moves one scan's start to wherever the other stopped.
	 */
	public static String maxResourceId = EnterpriseUtil.START_RESID_RANGE;
	
	private static List<String> missingMOList = new ArrayList<String>();
        
	/*
	 * Appends a query to the current update query file, starting a new file once it exceeds maxFileSize.
	 */

        private static final Object WRITELOCK = new Object();
	
    // Highest RELATIONSHIPID fetched so far by GetMinMaxRangeFromPcmTable
	public static String maxRelationshipId = "0";

    private static List<String> missingPCMList = new ArrayList<>();
    static List<String> missedDowntimeDataList = new ArrayList<String>();
        
        /**
         * -1 means not loaded yet; getLastUpdateTimeOfAdminServer reads global config on demand
         * and setlastUpdateTimeOfAdminServer refreshes it.
         */
        public static long lastUpdateTimeOfAdminServer = -1;

	public static final int MAX_CONNECTION_DAYS = 7;
	public static final int ATTENTION_DAYS = 1;
	public static final int TROUBLE_DAYS = 4;
        
	/**
	 * Status values of the same kind as sendMail's statusOfProbe argument; sendMail switches on
	 * the literals 3 and 5, and every other value falls to its final-day branch.
	 */
	public static final int RUNNING = 0;
	public static final int DOWN = 1;
	public static final int CONNECTIONLOST_ATTENTION = 3;
	public static final int CONNECTIONLOST_TROUBLE = 5;
	public static final int CONNECTIONLOST_CRITICAL = 7;
	/**
	 * Empty until getAdminHealthStatusMessage loads it from global config or the setter stores a
	 * new message.
	 */
	public static String adminHealthStatusMessage = "";
	
	/**
	 * Filled by cacheManagedServerIDList with the IDs of SERVERTYPE 'PY' rows; it is a HashSet, so
	 * repeated caching adds no duplicates, and it has no locking.
	 */
	public static Set<Integer> managedServerIDList = new HashSet<Integer>();
        
        /**
         * Paging cursor for GetMinMaxRangeFromAMAttributeTable, kept as a string and parsed on
         * each call.
         */
        public static String maxAMAttributeId = "0";
	
	public static List<String > missingAttributeIdList = new ArrayList<String>();
	
        /**
         * Paging cursor for GetMinMaxRangeFromAMAttributeExtTable; unlike the other cursors it is
         * a long written straight into the SQL text.
         */
        public static long maxAMAttributeExtId = 0;

	public static List<String > missingAttributeExtIdList = new ArrayList<String>();
	
        /**
         * Paging cursor for GetMinMaxRangeFromCollectDataTable, compared against AM_ManagedObject
         * RESOURCEID.
         */
        public static String maxCollectDataResourceId = EnterpriseUtil.START_RESID_RANGE;
        
        private static List<String> missingCollectDataList = new ArrayList<String>();

	
	// Server ID currently performing the Static Attribute Sync; -1 when none
	public static int staticAttributeSyncInstiatedServerId = -1;
	// Server ID currently performing the Static Attribute Extension Sync; -1 when none
	public static int staticAttributeExtSyncInstiatedServerId = -1;
        
        public static final String LEAST_LOADED_FROM_MAS = "0";
        public static final String LEAST_LOADED_FROM_MAS_GROUP = "1";
        public static final String SPECIFIC_MAS = "2";
                
        public static final String DATE_FORMAT_FOR_SYNCDETAILS = "MMM dd, yyyy hh:mm:ss a";
	
	//unmanaged node
	private static List<String> missingUnManagedNodesList = new ArrayList<String>();

    //Name of the update query file currently in use.
        private static String currentUpdateQueryFileName=null;
	/**
	 * Rollover threshold in bytes; the default 104857600 is 100 * 1024 * 1024. Each append reads
	 * am.mas.to.admin.update.query.file.max.size as megabytes and overwrites this field, so "50"
	 * makes the limit 52428800 bytes from that append onward.
	 */
	private static long maxFileSize = 104857600L;
        /**
         * One timer per report table name; setResyncReportTableTimer cancels the previous timer
         * for the same table before storing the new one.
         */
        private static ConcurrentHashMap <String, Timer> resyncReportTableTimer = new ConcurrentHashMap<String, Timer>();
	
	private static boolean isReportSyncEnabled = false;
	
	public static final String PROBE_RUNNING="Running";
	public static final String PROBE_SHUTDOWN="Shutdown";
	public static final String PROBE_SYNCDISABLED="SyncDisabled";
	public static final long ADMIN_SERVER_RANGE = 10000L;
	
	/**
	 * Runs after the license was updated from the command line on the admin server, which leaves a
	 * lock file behind. Finding it flags every managed server for a license upgrade, deletes the
	 * lock so the work is done once, and asks the free-edition scheduler details to reset.
	 * Exceptions are printed and swallowed, so callers cannot tell whether it ran.
	 */
	public static void performUpdateLicenseTasks(){
		try{
			// The path is relative to the process working directory, not to webnms.rootdir, so it
			// only resolves when the server starts from its usual directory.
			File licenseUpgradeLockFile = new File("."+File.separator+"classes"+File.separator+"ugLe.lock");
			if( licenseUpgradeLockFile.exists() ){
				setLicenseUpgradeRequiredForManagedServers(true);
				boolean licenseFileDeleted = licenseUpgradeLockFile.delete();
				System.out.println(" Enterprise : License Upgrade needed for all Managed Servers as it was updated by command line in Admin Server. "+licenseFileDeleted);
				
				FreeEditionDetails.setResetTaskSchedulerDetails(true);
				
				//deleting extn license file
				File extensionLicenseFile = new File(FreeEditionDetails.getFreeEditionDetails().extensionLicenseFilePath);
				// The extension license file is removed only for registered license users or the
				// "NFS" user type, and only when it exists; a failed delete is printed and
				// ignored.
				if((FreeEditionDetails.getFreeEditionDetails().isRegisteredLicenseUser() || "NFS".equals(FreeEditionDetails.getFreeEditionDetails().getLicenseUserType())) && extensionLicenseFile.exists()){
					try{
						extensionLicenseFile.delete();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}

			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Maps a managed server host and SSL port to its server index string. A cached entry wins;
	 * otherwise the ALLOTED_GLOBAL_RANGE of the matching AM_MAS_SERVER row is divided down by
	 * getManagedServerIndex, e.g. 30000000 gives "3". Returns null when no row matches or the
	 * query fails.
	 */
	public static String getMasID(String hostName,int port) {
		String masId= masIDvsHostDetails.get(hostName+"_"+port);
		if(masId!=null){
			return masId;
		}
		// quotes in the host name are doubled so they stay inside the SQL literal
		String safeHostName = hostName == null ? null : hostName.replace("'", "''");
		// The port is matched against SSLPORT, not PORT, so callers must pass the HTTPS port taken
		// from the probe URL.
		String masIDurl="select ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where HOST='"+safeHostName+"' AND SSLPORT="+port;
		ResultSet rs = null;
		try{
			rs=AMConnectionPool.executeQueryStmt(masIDurl);
			// When several rows match, the last one read decides the index.
			while(rs.next()){
					int range = rs.getInt(1);
					masId=""+getManagedServerIndex(range);
			}		
		}catch(Exception e){
            e.printStackTrace();
		}finally{
		AMConnectionPool.closeStatement(rs);
        }
	// Only a found index is cached; a null result is not, so a later call tries the database
	// again.
	if(masId!=null){
		masIDvsHostDetails.put(hostName+"_"+port,masId);
    }
	return masId;
    }
    
	/**
	 * Posts discovery details to a probe and returns the response body. The apikey is moved out of
	 * the JSON into its own form field and the rest of the JSON goes in "networkDetails". Returns
	 * the joined body for HTTP 200, null for any other status, and "-1" when anything throws.
	 */
	public static String sendRequestAndGetResponse(String url, JSONObject discoveryObject, String method)
	{
		ObjectInputStream in = null;
		String toRet = null;
		try
		{
			Properties formProps = new Properties();
			formProps.setProperty("apikey", discoveryObject.getString("apikey"));
			// Removing the key changes the caller's JSONObject, so after this call the object no
			// longer contains apikey.
			discoveryObject.remove("apikey");
			formProps.setProperty("networkDetails", discoveryObject.toString());
			AMLog.logDiscoveryInfo("action class sendReq: url :" + url);
			AMLog.logDiscoveryInfo("action class sendReq: formProps :" + formProps);
			// The URL is decoded before parsing so an encoded host or path can still be split into
			// host, port and file.
			URL urlObj = new URL(URLDecoder.decode(url));
			// getMasID returns null for an unknown host and port; parseInt then throws, and the
			// catch turns that into the "-1" result.
			int probeID = Integer.parseInt(EnterpriseUtil.getMasID(urlObj.getHost(), urlObj.getPort()));
			EnterpriseConnectionUtil connUtil = new EnterpriseConnectionUtil();
			HTTPResponse responseFromMAS = connUtil.initProbeConnection(urlObj.getHost(), urlObj.getPort(), urlObj.getFile()).setMethod(method).setParam(EnterpriseConnectionUtil.convertToMap(formProps)).getProbeServerResponse(probeID);
			int responseCode = responseFromMAS.getResponseCode();
			AMLog.debug("NewDiscoveryAction::sendRequestAndGetResponse() Response code for the request is :" + responseCode);

			if (responseCode == 200)
			{
				String urlResponse = null;
				StringBuilder responseStrBuilder = new StringBuilder();
				// Lines are appended with no separator between them, so a multi-line body comes
				// back as one line.
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(responseFromMAS.getInputStream()));
				while ((urlResponse = streamReader.readLine()) != null)
				{
					responseStrBuilder.append(urlResponse);
				}
				toRet = responseStrBuilder.toString();
			}
		}
		catch (Exception exe)
		{
			exe.printStackTrace();
			toRet = "-1";
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return toRet;
	}

	public static String sendRequestAndGetResponse(String url, JSONObject discoveryObject)
	{
		// Defaults the HTTP method to "Post".
		return sendRequestAndGetResponse(url, discoveryObject, "Post");
	}
	        
    public static void setCurrentAdminServerProps(Properties props) {
        currentAdminServerProps = props ;
    }
    
    public static Properties getCurrentAdminServerProps() {
        return currentAdminServerProps ;
    }
    
    public static void setListOfManagedServerInfo(List info) {
        masListInfo = info;
    }
    public static List getListOfManagedServerInfo() {
        return masListInfo ;
    }
    
    public static void setAdminSyncEnableStatus(boolean flag) {
    	adminSyncEnabled = flag;
    }
    
    public static boolean isAdminSyncEnabled() {
    	return adminSyncEnabled;
    }
    
    public static void setMASRegisteredStatus(boolean status){
    	isMASRegistered = status;
    }
    
    public static boolean isMASRegistered(){
    	return isMASRegistered;
    }
        	
	public static void setAdminServerStatus( boolean status ) {
		EnterpriseUtil.isAdminServerRunning = status;
	}
	
	public static boolean isAdminServerRunning() {
		return isAdminServerRunning;
	}
        	
	public static void setDisableTable(Hashtable table){
		disableTable = table;
	}
	
	public static Hashtable getDisableTable(){
		return disableTable;
	}

	public static void setMasDcProgressStatusTable(Hashtable table){
		masDcProgressStatusTable = table;
	}
	
	public static Hashtable getMasDcProgressStatusTable(){
		return masDcProgressStatusTable;
	}
	
	public static void setMasQuickSynchStatusTable(Hashtable table){
		masQuickSynchStatusTable = table;
	}
	
	public static Hashtable getMasQuickSynchStatusTable(){
		return masQuickSynchStatusTable;
	}

	//Distributed Te-Enterprise
	public static void setDistributedStartResourceId(String START_RESID_RANGE_ARG){
		START_RESID_RANGE = START_RESID_RANGE_ARG;
	}
	public static String getDistributedStartResourceId(){
		return START_RESID_RANGE;
	}
	
	public static int getDistributedEndResourceId(){
		// End of this server's block: start plus RANGE, e.g. "10000000" gives 20000000; a
		// non-numeric start throws NumberFormatException.
		return Integer.parseInt(START_RESID_RANGE)+RANGE;
	}
	
	public static void setDataArchiveInProgress(boolean archiveInProgress){
		dataArchiveInProgress = archiveInProgress;
	}
	
	public static boolean getDataArchiveInProgress(){
		return dataArchiveInProgress;
	}
	
	public static void setSynchReportsDataNow(boolean synchNow){
		synchReportsDataNow = synchNow;
	}
	
	public static boolean getSynchReportsDataNow(){
		return synchReportsDataNow;
	}
	
	public static void setSynchDailyReport(boolean synchData){
		synchDailyReport = synchData;
	}
	public static boolean getSynchDailyReport(){
		return synchDailyReport;
	}
	
	public static void setAdminServerPort(String ADMIN_PORT_ARG){
		ADMIN_PORT = ADMIN_PORT_ARG;
	}
	
	public static String getAdminServerPort(){
		return ADMIN_PORT;
	}
	
	public static String getAdminServerOriginForCAS(){
		// Builds an https origin from the admin host and port; while either is unset the text
		// "N.A" appears in the result.
		return "https://"+ADMIN_HOST+":"+ADMIN_PORT;
	}
	public static void setAdminServerHost(String ADMIN_HOST_ARG){
		try{
			// A fully qualified name may end in a dot; one trailing dot is stripped, so
			// "adminhost." is stored as "adminhost". Null and empty values are stored unchanged.
			if(ADMIN_HOST_ARG!=null && ADMIN_HOST_ARG.length()>0 && ADMIN_HOST_ARG.charAt(ADMIN_HOST_ARG.length()-1)=='.'){
				ADMIN_HOST_ARG=ADMIN_HOST_ARG.substring(0, ADMIN_HOST_ARG.length()-1);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		ADMIN_HOST = ADMIN_HOST_ARG;
	}
	
	public static String getAdminServerHost(){
		return ADMIN_HOST;
	}
	public static void setAdminServerid(int id){
		adminServerid = id;
	}
	public static int getAdminServerid(){
		return adminServerid;
	}

	public static void setStandbyAdminServerPort( String standbyAdminPortArg ){
		standbyAdminPort = standbyAdminPortArg;
	}

	public static String getStandbyAdminServerPort( ){
		return standbyAdminPort;
	}
	
	public static void setStandbyAdminServerHost( String standbyAdminHostArg ){
		standbyAdminHost = standbyAdminHostArg;
	}
	
	public static String getStandbyAdminServerHost( ){
		return standbyAdminHost;
	}
	public static void setServerType( String SERVERTYPEARG ){
		SERVERTYPE = SERVERTYPEARG;
	}
	
	public static String getServerType(){
		return SERVERTYPE;
	}
	
	public static void setLicenseUpgradeRequiredForManagedServers( boolean upgradeRequiredArg ){
		setIsLicenseExtended(false); // clears the cached license extension flag
		upgradeRequired = upgradeRequiredArg;
	}
	
	public static boolean isLicenseUpgradeRequiredForManagedServers(){
		return upgradeRequired;
	}
	
	public static void setIsLicenseExtended( boolean isLicenseExtendedArg ){
		isLicenseExtended = isLicenseExtendedArg;
	}
	
	public static boolean getIsLicenseExtended(){
		return isLicenseExtended;
	}
	
	public static void settelnetLoginTimeout( int loginTimeOut){
		telnetLoginTimeOut = loginTimeOut;
    }
	
	public static int gettelnetLoginTimeout(){
		return telnetLoginTimeOut;
	}
	
	public static String getServerTypeDisplayName() {
		// Checks roles in a fixed order, admin, managed, cloud, plugin, and otherwise standalone,
		// so a server flagged both admin and managed is reported as admin.
		if(isAdminServer()) {
			return FormatUtil.getString("am.webclient.support.systeminformation.adminserver");
		} else if(isManagedServer()) {
			return FormatUtil.getString("am.webclient.support.systeminformation.managedserver");
		} else if(isCloudEdition()) {
			return FormatUtil.getString("am.webclient.edition.cloud.type");
		}
		else if(isPlugin())
		    {
		        return FormatUtil.getString("am.webclient.support.systeminformation.plugin");
		    }
		else {
			return FormatUtil.getString("am.webclient.support.systeminformation.standalone");
		}
	}
	
	public static boolean isAdminServer(){
		return isAdminServer;
	}

	public static boolean isManagedServer(){
		return isManagedServer;
	}

	public static boolean isCloudEdition(){
		// Compares the edition string, not the admin or managed flags.
		return SERVERTYPE.equals(CLOUD_EDITION);
	}
	
	public static boolean isPlugin()
	{
	    return PluginUtil.isPlugin();
	}
        
	public static boolean isProfEdition(){
		return SERVERTYPE.equals(NORMAL_SERVER);
	}
	
	public static String getEditionType(){
		return editionType;
	}
	
	public static boolean isIt360MSPEdition(){
		return isIt360MSPEdition;
	}
	public static boolean isIt360MSPAdminServer(){
		// Once both conditions hold the flag is latched to true and stays true even if the edition
		// or role flags are later cleared.
		if(isIt360MSPEdition() && isAdminServer()){
			isIt360MSPAdminServer =true;
		}
		return isIt360MSPAdminServer;
	}
	public static boolean isIt360MSPManagedServer(){
		// Same one-way latch as the admin variant, for the managed role.
		if(isIt360MSPEdition() && isManagedServer()){
			isIt360MSPManagedServer =true;
		}
		return isIt360MSPManagedServer;
	}

	// Filters resource ids by site through the IT360 customer management API, loaded by reflection
	public static Vector getResourceIdsForSite(int site)
	{
		Vector resourceids = null;
		Object returnFromMethod = null;
		try
		{
			String className ="com.calvodex.it360.sp.customermanagement.CustomerManagementAPI";
			String methodName="filterSiteBasedResourceIds";

			// The class is loaded by name at call time, so this works only where that class is on
			// the classpath. The method is static and invoked through the Class object; any load
			// or invoke failure is printed and null is returned.
			Class it360Class = Class.forName(className);
			Method it360Method = it360Class.getMethod(methodName,new Class[]{String.class,Vector.class});
			returnFromMethod = it360Method.invoke(it360Class,new Object[]{Integer.toString(site),resourceids});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return (Vector)returnFromMethod;
	}

	public static boolean isSslEnabled(){
		return isSslEnabled;
	}

	public static void addUpdateQueryToFile(String updateQuery){

		// Only managed servers record update queries; on every other role the call returns at
		// once.
		if(!isManagedServer()) {
			return;
		}

		// The prefix check is case-sensitive and exact, so an insert written in another case or
		// spacing is recorded.
		if (updateQuery.startsWith("insert into AM_PARENTCHILDMAPPER"))
		{
			AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Skipping update query for AM_PARENTCHILDMAPPER: "+ updateQuery);
		   return;					
	    }
		// The lock covers the wait, the file choice and the write, so concurrent appends run one
		// at a time.
		synchronized (WRITELOCK) { 

			try{
				queryAdditioninProgress = true;
				// Waits for a running drain in one-second steps for at most 25 steps, then appends
				// anyway; the wait blocks every other appender because it happens inside the lock.
				if(queryUpdateinProgress){
					int counter = 0;
					int RETRIES_COUNT = 25;
					while(queryUpdateinProgress){
						if (counter >= RETRIES_COUNT){
							AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Maximum retry attempts ("+ RETRIES_COUNT+") exceeded for adding update query: "+ updateQuery+". Aborting operation.");
							break;
						}
						Thread.sleep(1000);
						counter++;
					}
				}
				
				RandomAccessFile rda = null;
				FileChannel channel = null;
				try{

					//Check whether Directory exists...
					File updateQueryDirectory = new File(updateQueriesFileHomeDir);
					// The directory is created on demand, so the first append after a fresh
					// install or manual cleanup still succeeds.
					if(!updateQueryDirectory.exists() || !updateQueryDirectory.isDirectory()){
						updateQueryDirectory.mkdirs();
						AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Created update query directory: "+ updateQueriesFileHomeDir);
					}

					// An empty directory means syncUpdates has just deleted the current file, and
					// that is what forces a fresh file name below.
					boolean hasFiles = updateQueryDirectory.listFiles().length > 0;

					//Check whether the current updateQueryFile is null or no exists in directory, then we should create the new file...
					if(currentUpdateQueryFileName == null || !hasFiles ){
						// Names carry the current millisecond, and getCurrentTimeMillis is
						// synchronized, giving names such as updatequeries_<millis>.conf in the
						// shared directory.
						currentUpdateQueryFileName = updateQueriesFilename+"_"+getCurrentTimeMillis()+".conf";
					}

					File f = new File(currentUpdateQueryFileName);
					if(!f.exists()){
						f.createNewFile();
						AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Created update query file: "+ currentUpdateQueryFileName);
					}
					// The limit is re-read from global config on every append; a non-numeric value
					// is printed and the previous limit stays in force.
					String valueFromDB = DBUtil.getGlobalConfigValue("am.mas.to.admin.update.query.file.max.size"); //No I18N
					try {
						if(valueFromDB != null && !valueFromDB.trim().equals("")) {
							maxFileSize = Long.parseLong(valueFromDB) * 1024 * 1024;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}

					// Rollover starts a new timestamped file once the current one already exceeds
					// the limit, so a file can end up larger than the limit by one query.
					if(f.length() > maxFileSize) {
						String newFileName = updateQueriesFilename+"_"+getCurrentTimeMillis()+".conf"; 
						f = new File(newFileName);
						f.createNewFile();
						currentUpdateQueryFileName = newFileName;
					}

					rda = new RandomAccessFile(currentUpdateQueryFileName, "rw");

					// Seeking to the end makes the random-access file append, so earlier queries
					// are never overwritten.
					rda.seek(rda.length());
					channel = rda.getChannel();

					// Each stored query ends with ";" plus the platform line separator; readers
					// treat each line as one statement.
					updateQuery=updateQuery+";";
					// Two extra bytes cover either a one-byte or a two-byte line separator; flip
					// then limits the write to the bytes actually put.
					ByteBuffer buf = ByteBuffer.allocate(updateQuery.getBytes().length+2);
					buf.clear();
					buf.put(updateQuery.getBytes());
					// getBytes uses the platform default charset for both the query and the
					// separator.
					buf.put(System.getProperty("line.separator").toString().getBytes());
					buf.flip();

					// A channel write may write fewer bytes than remain, so it loops until the
					// buffer is empty.
					while(buf.hasRemaining()) {
						channel.write(buf);
					}
				}catch(Exception ee){
					ee.printStackTrace();
					AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Exception while adding update query: "+ updateQuery+" due to: "+ ee.getMessage());
				}finally {

					if(rda != null) {
						try{
							rda.close();
						}catch(Exception ee) {
						}
					}
					if(channel != null) {
						try{
							channel.close();
						}catch(Exception ee) {
						}
					}
				}
			}catch(Exception ee){
				AMLog.logSyncDebugExt("EnterpriseUtil.addUpdateQueryToFile(): Unable to add update query: "+updateQuery+" due to: "+ee.getMessage());
				ee.printStackTrace();
			}finally {

				// Cleared in finally so an exception during the append cannot leave syncUpdates
				// waiting on this flag.
				queryAdditioninProgress = false;
			}
		}
	}

	/**
	 * Index of this server from its own start resource id, e.g. "30000000" / RANGE = 3; if the
	 * start is not numeric the error is printed and 0 is returned.
	 */
	public static int getManagedServerIndex(){
		String resourceid = getDistributedStartResourceId();
		int serverId = 0;
		try{
			serverId = Integer.parseInt(resourceid)/RANGE;
		}catch(Exception e){
			e.printStackTrace();
		}
		return serverId;
	}
	
	/**
	 * Index of the server that owns a given range or resource id; starts at 1 so that an exception
	 * inside the checks yields 1.
	 */
	public static int getManagedServerIndex(long range){
		int serverId = 1;
		try{	
			// Ids in the secondary managed object scheme are divided by that scheme's own block
			// size instead of RANGE.
			if(AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(range)){
				serverId = (int)(range / AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE);
			}else{
				// The cast binds to range before the division, so the long is narrowed to int
				// first and then divided, e.g. 20000005 gives 2.
				serverId = (int)range/RANGE;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return serverId;
	}

	/**
	 * Drains the oldest update-query file into writer and deletes it, so each call sends at most
	 * one file; later files wait for later calls. It first waits up to ten seconds for a running
	 * append and then sets its own flag so appenders hold off.
	 */
	public static void syncUpdates(Writer writer) throws Exception {

		if (queryAdditioninProgress) {
			int counter = 0;
			int RETRIES_COUNT = 10;
			while(queryAdditioninProgress){
				if (counter >= RETRIES_COUNT) {
					AMLog.logSyncDebugExt("EnterpriseUtil.syncUpdates(): Exceeded maximum retry attempts ("+RETRIES_COUNT + ") for reading update query file. Aborting operation.");
					break;
				}
				Thread.sleep(1000);
				counter++;
			}
		}
		queryUpdateinProgress = true;
		File directory = new File(updateQueriesFileHomeDir);
		// Only names starting with "updatequeries" are considered; listFiles returns null when the
		// directory does not exist, which the check below treats like an empty directory.
		File[] files = directory.listFiles((dir, name) -> name.startsWith("updatequeries"));
		if(files != null && files.length>0){
			// Sorting by last-modified time ascending puts the oldest file first, so queries reach
			// the writer in the order their files were written.
			Arrays.sort(files, (f1,f2)->Long.compare(f1.lastModified(), f2.lastModified()));

			if (files[0] != null) {
				AMLog.logSyncDebugExt("EnterpriseUtil.syncUpdates(): Processing file "+files[0].getAbsolutePath()+" Size : "+files[0].length()/1024+" KB");
				readAndDeleteUpdateQueriesFile(files[0], writer);
			}
		}else{
			AMLog.logSyncDebugExt("EnterpriseUtil.syncUpdates() : No update query files found in the directory.");
		}
		// The flag is cleared here on the normal path so the next append no longer waits.
		queryUpdateinProgress = false;
	}

	//This method will read the update queries from the file and delete only that file and send the Update query to the writer.
	private static void readAndDeleteUpdateQueriesFile(File file,Writer writer){
		
		// A file removed between listing and reading is logged and skipped.
		if (!file.exists()) {
			AMLog.logSyncDebugExt("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile() : Update queries file does not exist: "+ file.getAbsolutePath());
			return;
		}

		AMLog.logSyncDebugExt("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile(): Reading file "+file.getAbsolutePath());
		
		try(BufferedReader br =  new BufferedReader(new FileReader(file))){
			String updateQ;
			while((updateQ = br.readLine()) != null) {
				// Lines are trimmed and blank lines dropped; each non-blank line is passed to the
				// writer as one statement.
				updateQ = updateQ.trim();
				if(!updateQ.isEmpty()) {
					// An update of am_managedobject with no WHERE would touch every row, so such a
					// line is skipped and the stack is dumped to show the caller in the logs.
					if(updateQ.toLowerCase().startsWith("update am_managedobject") && updateQ.toLowerCase().indexOf("where")<0) {
						Thread.dumpStack();
						AMLog.logSyncDebug("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile(): Warning: An update query for am_managedobject without WHERE clause found; skipping query: "+updateQ);
						continue;
					}
					// The writer must be a PrintWriter, since each line is ended through
					// PrintWriter.println; any other Writer throws a ClassCastException here.
					writer.write(updateQ);
					((PrintWriter) writer).println();
				}
			}
			writer.flush();
			// The writer is closed here, so the caller cannot write to it after this method
			// returns.
			writer.close();
		} catch (IOException ee) {
			AMLog.logSyncDebugExt("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile() : Unable to read update queries from file "+file.getAbsolutePath()+" due to "+ ee.getMessage());
			ee.printStackTrace();
		}
		try {
			// The file is deleted after the read attempt whether or not reading finished; a failed
			// delete is only logged.
			if(!file.delete()) {
				AMLog.logSyncDebugExt("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile() : Failed to delete update queries file: "+ file.getAbsolutePath());
			}
		}catch(SecurityException se) {
		    AMLog.logSyncDebugExt("EnterpriseUtil.readAndDeleteUpdateQueriesFromFile() : SecurityException while deleting file: "+ file.getAbsolutePath());
			se.printStackTrace();
		}
	}

	/**
	 * Appends haID to the comma-separated deleteBA value in the delete commands file. Example: an
	 * existing "5,7" and haID "9" give "5,7,9," and the trailing comma is trimmed to "5,7,9". The
	 * file is created when missing, and a load failure is printed before an empty set is written
	 * back.
	 */
	public static void addBAsForDelete(String haID){
		FileOutputStream deleteFos = null;
		try{
			File commands = new File(deleteDetailsFilePath);
			commands.createNewFile();
			Properties prop = new Properties();
			try {
				prop.load(new FileInputStream(commands));
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			String haids="";
			if(prop.containsKey(deleteBAKey)) {
				haids=prop.getProperty(deleteBAKey)+",";
			}
			haids=haids+haID+",";
			// Removing the last character drops the trailing comma added just above, so the stored
			// list never ends with a comma.
			prop.setProperty(deleteBAKey, haids.substring(0,haids.length()-1));
			deleteFos = new FileOutputStream(commands);
			prop.store(deleteFos,"");
		}catch(Exception ee){
			ee.printStackTrace();
		} finally {
			if(deleteFos != null) {
				try{
					deleteFos.close();
				}catch(Exception ee){
			}
				}
		}
	}
	

	public static String getUniqueFileName(int probId){
	// Month names are indexed by Calendar.MONTH, which counts from 0 for January.
	String[] Months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	Calendar rightNow = Calendar.getInstance();
	String uniqueTimeStr =  Months[rightNow.get(Calendar.MONTH)]+"_"+rightNow.get(Calendar.DAY_OF_MONTH)+ "_"+rightNow.get(Calendar.YEAR)+"_"+rightNow.get(Calendar.HOUR_OF_DAY)+"_"+rightNow.get(Calendar.MINUTE)+"_"+rightNow.get(Calendar.SECOND)+"_"	+rightNow.get(Calendar.MILLISECOND);

	// Builds mas_sql_prob_<id>_<Mon>_<day>_<year>_<h>_<m>_<s>_<ms>.sql; for id 0 the result starts
	// "mas_sql__" with a doubled underscore. Names are unique only to the millisecond.
	String fileName = "mas_sql" + (probId==0?"_":"_prob_"+probId) + "_" + uniqueTimeStr+".sql";
	return fileName;
			}
	
	public static boolean isCompatibleBuild(String buildNumberFromRemoteMachine){

		try{
			// Both build numbers are trimmed and compared as integers, so "123 " matches "123"; a
			// non-numeric value lands in the catch and the method returns false.
			if(Integer.parseInt(buildNumberFromRemoteMachine.trim()) == Integer.parseInt(AppManagerUtil.getAPMBuildNumber().trim())){
				AMLog.debug("Enterprise : Build number from remote machine is "+ buildNumberFromRemoteMachine+" and is compatible with current build");
				return true;
			}
			AMLog.debug("Enterprise : Build number from remote machine "+buildNumberFromRemoteMachine+" and "+AppManagerUtil.getAPMBuildNumber() +" did not match and hence communication is not allowed");
		}catch(Exception ee){
			AMLog.debug("Enterprise : Build Number mismatch for "+ buildNumberFromRemoteMachine+". Refer Stack Trace");
			ee.printStackTrace();
		}
		return false;
	}

	public static void upgradeLicenseFromAdminServer() throws Exception{
		// Uses the stored admin host and port and this server's build number, with proxy
		// properties only when the proxy settings require one for the admin host.
		upgradeLicenseFromAdminServer(ADMIN_HOST,ADMIN_PORT,AppManagerUtil.getAPMBuildNumber(),ProxyUtil.isProxyRequired(ADMIN_HOST)?ProxyUtil.getProxyProps():null);
	}
	
	public static void upgradeLicenseFromAdminServer(String adminHost,String adminPort,String buildNumber,Properties proxyProps) throws Exception{

		// The downloaded license is written to classes/AdminWieldDetails.xml and deleted in the
		// finally block, so a leftover file only exists if the process stopped mid-call.
		String adminXmlLicensePath = System.getProperty("webnms.rootdir")+File.separator+"classes"+File.separator+"AdminWieldDetails.xml";
		File licenseXmlFromAdmin = new File(adminXmlLicensePath);
		BufferedWriter out = null;
		BufferedReader br = null;
		Exception ee = null;
		CustomHttpUtil licenseRequest=null;
		try{
			// The admin server is contacted only when the file is absent; an existing file from an
			// interrupted run is validated as it stands.
			if(!licenseXmlFromAdmin.exists()) {
				out= new BufferedWriter(new FileWriter(licenseXmlFromAdmin));

				String url = "https://"+adminHost+":"+ adminPort +"/servlet/WieldFeedServlet?bn="+buildNumber;
				new URL(url);
				
                // Example: a socket timeout of 20 gives 20 * 4 * 1000 = 80000 ms, and setTimeouts
                // receives 80 seconds; a timeout of 15 or less gives 60000 ms, i.e. 60 seconds.
                int timeout=Constants.socketTimeOut>15?Constants.socketTimeOut *4*1000:60000;
                Map<String, String> formParams = new HashMap<>();
		        // The admin server checks the URL-encoded sync key and learns which managed server
		        // is asking from masId.
		        formParams.put("eeSyncKey", encodeString(Constants.getSyncKey())); //No I18N
		        formParams.put("masId", String.valueOf(getManagedServerIndex())); //No I18N

				licenseRequest=new CustomHttpUtil(url,formParams,null,proxyProps);
				licenseRequest.setTimeouts(timeout/1000, 60);
				licenseRequest.sendPostRequest();
				br = new BufferedReader(new InputStreamReader(licenseRequest.getInputStream()));		
				String line = null;
				while((line = br.readLine()) != null) {
					// Lines are written without separators, so the XML is stored as one line.
					out.write(line);
				}
				closingReaders(out,br);
			}

			CMDClass cmd = new CMDClass();
			// The first user in the license file is the one validated; no users means the file is
			// treated as invalid and an exception is thrown.
			Vector users = cmd.getUserList(adminXmlLicensePath);
			if(users != null && users.size() != 0){
				String user = (String)users.elementAt(0);
				LUtil.setISMP(true);
				Wield.getInstance();
				Validation valid = Validation.getInstance();
				System.setProperty("IsWeb", "true");
				boolean success = false;
				
				// When the license is flagged as extended, the evaluation is extended by 15 and
				// the extension file is removed, and the flag is cleared so the next upgrade runs
				// a normal validation.
				if(getIsLicenseExtended()) {					
               
                    success = FreeEditionDetails.getFreeEditionDetails().getExtEval().extendEvaluation(15, null, adminXmlLicensePath);
                    
                    try{
                        new File(FreeEditionDetails.getFreeEditionDetails().extensionLicenseFilePath).delete();
                    }catch(Exception exception){
                        exception.printStackTrace();
                        AMLog.debug("EnterpriseUtil :: upgradeLicenseFromAdminServer() :: Exception occured while deleting extended evaluation license file :: Error message - "+exception.getMessage());
                    }
                    setIsLicenseExtended(false);
				}else {
					success = valid.doValidation(".", user,adminXmlLicensePath,false,false);
				}
				
				try {
                    // The server property cache is refreshed after either path, even when
                    // validation failed.
                    new AMCacheHandler().cacheAMSProps();

                }catch(Exception e) {

                    e.printStackTrace();
                }

				// Only a successful validation copies the downloaded file into place; a failure
				// only prints the license library's error code and messages.
				if(success){
					System.out.println("Enterprise : Licensing upgrade success");
					valid.copyLicenseFile(".", adminXmlLicensePath);
				}
				else{
					System.out.println("Enterprise : Licensing upgrade failure");
					System.out.println("The error code "+LUtil.getErrorCode());
					System.out.println("The error message "+LUtil.getErrorMessage());
					System.out.println("The error code "+LUtil.getDetailedErrorMessage());
				}
			}else{
				throw new Exception("Enterprise : Invalid License File.....");
			}
		}catch(ConnectException ce){
			ce.printStackTrace();
			closingReaders(out,br);
			licenseXmlFromAdmin.delete();
		}catch(Exception eeArg){
			ee = eeArg;
			eeArg.printStackTrace();
		}finally{
			// The connection, readers and downloaded file are released and the attempt flags
			// cleared on every path before any saved exception is rethrown.
			if(licenseRequest != null){
				licenseRequest.closeConnection();
			}
			closingReaders(out,br);
			licenseXmlFromAdmin.delete();
			primaryAttempt = false;
			standbyAttempt = false;
			if(ee != null){
				ee.printStackTrace();
				throw ee;
			}
		}
	}

	/**
	 * Closes writer then reader independently, so a failure closing one still lets the other
	 * close; both accept null and only log failures.
	 */
	public static void closingReaders(BufferedWriter out,BufferedReader br){
		try{
			if(out != null){
				out.close();
			}
		} catch(Exception ex) {
			AMLog.debug("Exception while closing BufferedWriter "+ex);
		}
	
		try{
			if(br != null){
				br.close();
			}
		} catch(Exception ex) {
			AMLog.debug("Exception while closing BufferedReader "+ex);
		}
	}
	public static int getAdminServerMonitorsCountForManagedServerValidation(){
		return adminServerMonitorsCountForManagedServerValidation;
	}
	public static void setAdminServerMonitorsCountForManagedServerValidation(int v){
		adminServerMonitorsCountForManagedServerValidation=v;
	}

	public static void setUriCollectorAccess(boolean access){
		uriCollectorAccess = access;  
	}
	public static boolean getUriCollectorAccess(){
		return uriCollectorAccess;
	}
	
	public static void setUseProxyForMASImage(boolean proxy){
		useProxyForMASImage = proxy;  
	}
	
	public static boolean getUseProxyForMASImage(){
		return useProxyForMASImage;
	}

	public static boolean isUpgradeFromVersion6(){
		return upgradedFrom6;
	}

	public static void setIsUpgradeFromVersion6(boolean upgradedFrom6Arg){
		upgradedFrom6 = upgradedFrom6Arg;
	}

	public static boolean canEventMgrStart(){
		return canEventMgrStart;
	}

	public static void setEventMgrCanStart(boolean canEventMgrStartArg){
		canEventMgrStart = canEventMgrStartArg;
	}
	
	public static String getServicePacksList(){
		return servicePacksList;
	}
	
	public static void setServicePacksList(String v){
		servicePacksList = v;
	}
	/*
	 * This method is used to set the global objects healthkeys and 
	 * availabilitykeys to the maps from resource type to health/availability attribute id.
	 */

	public static void setAvaAndHealthKeys(){
		Hashtable healthkeys = (Hashtable)Constants.getGlobalObject("healthkeys");
		Hashtable availabilitykeys = (Hashtable)Constants.getGlobalObject("availabilitykeys");
		ResultSet set = null;
		ResultSet set1 = null;
		try
		{
			// Rows with attribute TYPE '2' fill healthkeys and rows with TYPE '1' fill
			// availabilitykeys, keyed by resource type. The join keeps only types present in both
			// AM_ManagedResourceType and AM_MONITOR_TYPES, and a later row for the same type
			// overwrites an earlier one.
			String selectQuery = "select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE ,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='2'"; //No I18N
			set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next())
			{
				healthkeys.put(set.getString("RESTYPE"), set.getString("ATTRIBUTEID")); //No I18N
			}
			selectQuery = "select AM_ATTRIBUTES.RESOURCETYPE as RESTYPE,ATTRIBUTEID from  AM_ATTRIBUTES,AM_ManagedResourceType,AM_MONITOR_TYPES where AM_ATTRIBUTES.RESOURCETYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ATTRIBUTES.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME and AM_ATTRIBUTES.TYPE='1'"; //No I18N
			set1 = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set1.next())
			{
				availabilitykeys.put(set1.getString("RESTYPE"), set1.getString("ATTRIBUTEID")); //No I18N
			}

			// Both tables come from the global object store and must already exist there; a
			// missing table throws inside the loop and the error is only printed.
			Constants.putGlobalObject("healthkeys",healthkeys); //No I18N
			Constants.putGlobalObject("availabilitykeys",availabilitykeys); //No I18N
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
			AMConnectionPool.closeStatement(set1);
		}
	}
	/*
	 * This method is used to set the external device types by querying the
	 * AM_MONITOR_TYPES table.
	 */
	public static void setExtDeviceTypes(){
		ResultSet set = null;
		try
		{
			// Every distinct monitor type name is handed to Constants.setResourceTypes, once per
			// row.
			String selectQuery = "select DISTINCT(TYPENAME) as TYPENAME from AM_MONITOR_TYPES"; //No I18N
			set = AMConnectionPool.executeQueryStmt(selectQuery);
			while(set.next())
			{
				Constants.setResourceTypes(set.getString("TYPENAME")); //No I18N
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(set);
		}

	}

   
    public static int getAnomalyCount(){
        int anomalyCount = 0;
        ResultSet rs=null;
        try{	
        	String q="select ANOMALYCOUNT from AM_MAS_SERVER";
            rs = AMConnectionPool.executeQueryStmt(q);
            while(rs.next()){
                // Counts rows whose ANOMALYCOUNT is anything but "-1"; a null column also counts,
                // since "-1".equals(null) is false.
                if(! "-1".equals(rs.getString("ANOMALYCOUNT"))){
                    anomalyCount++; 
                }
            }          
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return anomalyCount;    
    }
	public static int getRBMCount(){
        int rbmCount = 0;
        ResultSet rs=null;
        try{	
        	String q="select RBMCOUNT from AM_MAS_SERVER";
            rs = AMConnectionPool.executeQueryStmt(q);
            while(rs.next()){
                // Sums RBMCOUNT over all rows, e.g. rows 2 and 5 give 7. A "-1" row sets the
                // running total to -1 and later rows keep adding to that value; a non-numeric
                // value throws and the partial total is returned.
                if(!"-1".equals(rs.getString("RBMCOUNT"))){
                    rbmCount = rbmCount + Integer.parseInt(rs.getString("RBMCOUNT")); 
                }
                else{
                    rbmCount = -1;
                }
            }          
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return rbmCount;    
    }
	    public static void setSnapShotGroupId(){
	    ResultSet rs=null;
	    try{
	    // Only rows whose name and type both match are read, and each type updates its own group
	    // id field; when a type has no row its default stays.
	    String q="select RESOURCEID,TYPE from AM_ManagedObject where RESOURCENAME in('Mail Servers','Transaction Monitors','ERP Application') and TYPE in('MS','TM','ERP')";
	        rs = AMConnectionPool.executeQueryStmt(q);
	        while(rs.next()){
	            if(rs.getString("TYPE").equals("MS")){
	                mailServerGroupId=rs.getString("RESOURCEID");
	            }
	            else if(rs.getString("TYPE").equals("TM")){
	                transMonGroupId=rs.getString("RESOURCEID");
	            }
	            else if(rs.getString("TYPE").equals("ERP")){
	                erpMonGroupId=rs.getString("RESOURCEID");
	            }
	        }
	    }catch(Exception e){
	    }finally{
	        AMConnectionPool.closeStatement(rs);
	    }
	    }
    
	    public static void setDeivceConfigured(){
	    ResultSet rs=null;
	    try{
	        String query="select RESID from AM_AssociatedExtDevices";
	        // getTopNValues limits each query to one row, since only existence matters.
	        query=DBQueryUtil.getTopNValues(query, 1);
	        rs=AMConnectionPool.executeQueryStmt(query);
	        if(rs.next()){
	        	// The flag is only ever set to true here; an empty table leaves any earlier value
	        	// in place.
	        	Constants.setExtDeviceConfigured(true);
	        }
	        rs.close();
	        }catch(Exception e){
	        e.printStackTrace();
	        }finally{
	        AMConnectionPool.closeStatement(rs);
	    }
	    rs=null;
	    try{
	        String query="select RESID from AM_AssociatedExternalMonitors";
	        query=DBQueryUtil.getTopNValues(query, 1);
	        rs=AMConnectionPool.executeQueryStmt(query);
	        if(rs.next()){
	        	Constants.setExtDeviceConfigured(true);
	        }
	        AMConnectionPool.closeStatement(rs);
	    }catch(Exception e){
	        e.printStackTrace();
	    }finally{
	        AMConnectionPool.closeStatement(rs);
	    }      
	    }    
	     public static void setDeleteSQLFileAfterExecution(boolean shouldDeleteSqlFileArg){
	         shouldDeleteSqlFile=shouldDeleteSqlFileArg;
	     }
	     public static boolean canDeleteSQLFileAfterExecution(){
	         return shouldDeleteSqlFile;
	     }
	     
	     public static void setPreferredStandby(boolean preferredStandbyArg){
	         preferredStandby=preferredStandbyArg;
	     }
	     public static boolean isPreferredStandby(){
	         return preferredStandby;
	     }
	     
	    public static void main(String arg[]) {
	    }  
	    
	    public static boolean isAdminServerEdited(){
	        return adminServerEdited;   
	    }
	    public static void setAdminServerEdited(boolean aAdminServerEdited){
	        adminServerEdited=aAdminServerEdited;           
	    }
	    public static void handleDeletionInAAM(String resourceid){
	        //For AAM
	        String delResIds[]={resourceid};
	        // Wraps a single id into an array and delegates to the array form.
	        handleDeletionInAAM(delResIds);
	    }
	    public static void handleDeletionInAAM(ArrayList resourceids){
	    	// The list must hold String elements; toArray into a String array throws
	    	// ArrayStoreException for anything else.
	    	String delResIds[]=(String[])resourceids.toArray(new String[0]);
	        handleDeletionInAAM(delResIds);
	    }
	    
	    /**
	     * Appends resource ids to the comma-separated deleteMonitors value in the delete commands
	     * file, keeping ids already there. Example: existing "4" and ids {"6","8"} give "4,6,8".
	     * The file is created when missing.
	     */
	    public static void handleDeletionInAAM(String resourceid[]){
	        FileInputStream fis=null;
	        FileOutputStream delmofos=null;
	    	try{
	    		File commands=new File(deleteDetailsFilePath);
	            commands.createNewFile();
	            Properties prop=new Properties();
	            try{
	                fis = new FileInputStream(commands);
	                prop.load(fis);
	            }catch(Exception ex){
	                ex.printStackTrace();
	            }
	            StringBuffer id=new StringBuffer();
	            if(prop.containsKey(deleteMonitorsKey)){
	                id.append(prop.getProperty(deleteMonitorsKey)).append(",");
	            }
	            for(int i=0;i<resourceid.length;i++){
	            	id.append(resourceid[i]).append(",");
	            }
	            // The buffer is empty only when there was no existing value and the array was
	            // empty; then the file is left untouched.
	            if(id.toString().equals("")){
	            	return;
	            }
	            prop.setProperty(deleteMonitorsKey,id.substring(0,(id.length()-1)));
	            delmofos=new FileOutputStream(commands);
	            prop.store(delmofos,"");
	    	}catch(Exception e){
	                e.printStackTrace();
	        }finally{
	                if(fis!=null)
	                    try{
	                        fis.close();
	                    }catch(Exception ex){
	                        ex.printStackTrace();
	                    }
	                if(delmofos!=null)
	                    try{
	                        delmofos.close();
	                    }catch(Exception exc){
	                        exc.printStackTrace();
	                    }
	        }
	    }
	    public static int getProdId(String prodName){
	        ResultSet rs=null;
	        PreparedStatement psQuery=null;
	        try{
	            psQuery=AMConnectionPool.getPreparedStatement("select ID FROM AM_INTEGRATEDPRODUCTS WHERE AM_INTEGRATEDPRODUCTS.PRODUCT_NAME=?");
	            psQuery.setString(1, prodName);
	            rs=psQuery.executeQuery();
	            if(rs.next()){
	                // Returns the ID of the first product row with that exact name, or -1 when
	                // none matches or the query fails.
	                return rs.getInt(1);
	            }else{
	                return -1;
	            }
	        }catch(Exception ex){
	            ex.printStackTrace();
	        }finally{
	            AMConnectionPool.closeStatement(rs);
	            AMConnectionPool.closePreparedStatement(psQuery);
	        }
	        return -1;
	    }
	    public static int getMASStartRange(String managedServer){
	    	ResultSet rs=null;
	    	PreparedStatement psQuery=null;
	        try{
	        	// Matches on HOST only, so with several servers on one host the first row returned
	        	// wins; -1 means no row or an error.
	        	psQuery = AMConnectionPool.getPreparedStatement("select ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where HOST=?");
	        	psQuery.setString(1, managedServer);
	        	rs=psQuery.executeQuery();
	            if(rs.next()){
	                return rs.getInt("ALLOTED_GLOBAL_RANGE"); 
	            }else{
	            	return -1;
	            }            
	        }catch(SQLException e){
	        	e.printStackTrace();
	        }catch(Exception e){
	            e.printStackTrace();
	        } finally{
	            AMConnectionPool.closeStatement(rs);
	            AMConnectionPool.closePreparedStatement(psQuery);
	        }
	         return -1;
	    }
	    /**
	     * gets all the managed servers, each as its display name and host joined by an underscore
	     * @return ArrayList object of all the managed servers, or null if there are none
	     */
	    public static ArrayList<String> getAllManagedServers(){
	        ArrayList<String> toReturn=new ArrayList<String>();
	        ResultSet rs=null;
	        try{
	            rs=AMConnectionPool.executeQueryStmt("select DISPLAYNAME,HOST FROM AM_MAS_SERVER");
	            while(rs.next()){
	                // Each entry is "DISPLAYNAME_HOST"; a display name with underscores cannot be
	                // split back apart reliably.
	                toReturn.add(rs.getString("DISPLAYNAME")+"_"+rs.getString("HOST"));
	            }    
	        }catch(SQLException e){
	            e.printStackTrace();
	        }finally{
	            AMConnectionPool.closeStatement(rs);
	        }
	        if(toReturn.isEmpty()){
	            return null;
	        }else{
	            return toReturn;    
	        }        
	    }
	    /**
	     * Returns the customer selection as a one-entry Properties of name to id. The session
	     * value wins; otherwise both request parameters must be present, and they are stored in
	     * the session for later requests. Returns null when neither source has a selection.
	     */
	    public static Properties getCustProp(HttpServletRequest request){
	        Properties custProp=null;
	        // To check whether props are available or not in session.
	        if(request.getSession().getAttribute("custProp") != null) {
	            custProp = (Properties)request.getSession().getAttribute("custProp");
	        }
	        else {
	            String custName = request.getParameter("custName");
	            String custId = request.getParameter("custId");
	            
	            if ( (custName != null) && (custId != null) ) {
	                custProp = new Properties();
	                custProp.setProperty(custName,custId);
	                setCustProp(request,custProp);
	            }
	        }
	        return custProp;
	    }
	
	    public static void setCustProp(HttpServletRequest request,Properties custProp){
	        // An empty or null Properties is ignored, so it never clears an existing selection;
	        // clearCustProp does that.
	        if(custProp != null && custProp.size()>0)
	            request.getSession().setAttribute("custProp",custProp);
	    }
	
	    /**
	     * Same lookup as getCustProp for the site selection: session first, then the siteName and
	     * siteId parameters, which are stored in the session when both are given.
	     */
	    public static Properties getSiteProp(HttpServletRequest request){
	        Properties siteProp=null;
	        // To check whether props are available or not in session.
	        if(request.getSession().getAttribute("siteProp") != null) {
	            siteProp = (Properties)request.getSession().getAttribute("siteProp");
	        }
	        else {
	            String siteName = request.getParameter("siteName");
	            String siteId = request.getParameter("siteId");
	            
	            if ( (siteName != null) && (siteId != null) ) {
	                siteProp = new Properties();
	                siteProp.setProperty(siteName,siteId);
	                setSiteProp(request,siteProp);
	            }
	        }
	        return siteProp;
	    }
	
	    public static void setSiteProp(HttpServletRequest request,Properties siteProp){
	        if(siteProp != null && siteProp.size()>0)
	            request.getSession().setAttribute("siteProp", siteProp);
	    }
	    
	    public static void clearCustProp(HttpServletRequest request) {
	        // Setting null then removing leaves no custProp attribute in the session, so the next
	        // getCustProp falls back to request parameters.
	        request.getSession().setAttribute( "custProp", null );
	        request.getSession().removeAttribute( "custProp" );
	    }
	    
	    public static void clearSiteProp(HttpServletRequest request) {
	        request.getSession().setAttribute( "siteProp", null );
	        request.getSession().removeAttribute( "siteProp" );
	    }
	    // Below method is to find the site info objects
	    public static Vector getSiteInfoObjectProps(String customerId){
	    	return getSiteInfoObjectProps(customerId, null);
	    }	    
	    /**
	     * Returns one Properties per site of the customer, with keys siteId, siteName, customerId,
	     * contactperson and contactEmail, each set only when the column is not null. A userName
	     * limits the sites to those the user may see.
	     */
	    public static Vector getSiteInfoObjectProps(String customerId, String userName){
	        
	        ResultSet rs=null;
	        Vector<Properties> sitePropsVect=new Vector<Properties>();
	        Long customerIDLong = null;
	        try{
	        	// Parsing the id to a Long first means only a numeric value reaches the SQL text;
	        	// a bad id throws and goes to the error redirect.
	        	customerIDLong = AMSecurityUtil.parseLong(customerId);
		        String sitePropsQuery="SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID="+customerIDLong;
		        // Customer id "1" stands for every customer, so the query drops the customer
		        // filter but still joins sites to existing customers.
		        if(customerId.equals("1")){
		            //for all customers
		            sitePropsQuery="SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID";    
		        }

		        // An empty condition means the user sees every site of the customer; otherwise the
		        // SITEID in-list is ANDed on.
		        String condn = getSiteCondnForUser(customerIDLong+"", userName);
		        if(!condn.equals("")) {
		            sitePropsQuery += " AND "+condn; 
		        }
		        
		        rs=AMConnectionPool.executeQueryStmt(sitePropsQuery);
		        Properties siteProps=null;
		        while(rs.next()){
		            siteProps=new Properties();
		            String siteId=rs.getString("SITEID");
		            if(siteId!=null){
		                siteProps.setProperty("siteId",siteId);    
		            }
		            String siteName=rs.getString("SITENAME");
		            if(siteName!=null){
		                siteProps.setProperty("siteName",siteName);    
		            }          
		            String customerID=rs.getString("CUSTOMERID");
		            if(customerID!=null){
		                siteProps.setProperty("customerId",customerID);    
		            }
		            String contactPerson=rs.getString("CONTACTPERSON");
		            if(contactPerson!=null){
		            	siteProps.setProperty("contactperson",contactPerson);    
		            }
		            String contactMail=rs.getString("CONTACTEMAIL");
		            if(contactMail!=null){
		            	siteProps.setProperty("contactEmail",contactMail);    
		            }                        
		            sitePropsVect.add(siteProps);
		        }
	        }
	        catch(Exception exx)
	        {
	        	// On any failure the response is redirected to the segmentation error page and the
	        	// sites gathered so far are still returned.
	        	sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
	        }
	        finally{
	            try{
	                if(rs!=null){rs.close();}
	            }catch(Exception e){
	            }    
	        }
	        return sitePropsVect; 
	    }
	    
	    public static void sendError(String errpage)
	    {
		    	// Needs the per-thread request context holding "resp_obj"; called outside a
		    	// request it throws, since the properties or response are missing.
		    	Properties req_resp_props 			= ClientCommThreadLocal.clientCommTLObj.get();
		    	HttpServletResponse  response 		= (HttpServletResponse)req_resp_props.get("resp_obj");
		        try {
		        	   String destination =		errpage;
		        	   
		        	   response.sendRedirect(destination);
		         }
		        catch (IOException e) {
		               e.printStackTrace();
		         }

	    }
	    
	    public static Vector<String> getAllAssociatedSites(String customerId){
	    	return getAllAssociatedSites(customerId, null);
	    }
	      /**
	       * @return List of associated sites as Vector
	       * @param customerId String object which is the associated customer ID
	       */
	    public static Vector<String> getAllAssociatedSites(String customerId, String userName){
	    	
	        ResultSet rs=null;
	        Vector<String> assoSiteVector=new Vector<String>();
	        Long customerIdLong = null;
	        try{
		        customerIdLong = AMSecurityUtil.parseLong(customerId);
		        // Same customer and user filtering as getSiteInfoObjectProps, but only non-empty
		        // SITEID values are returned; there is no all-customers case here.
		        String associatedSitesQuery="SELECT SITEID FROM SITEINFO WHERE CUSTOMERID="+customerIdLong;
		        String condn = getSiteCondnForUser(customerIdLong+"", userName);
		        if(!condn.equals("")) {
		            associatedSitesQuery += " AND "+condn; 
		        }
		        rs=AMConnectionPool.executeQueryStmt(associatedSitesQuery);
		        while(rs.next()){
		            String siteId=rs.getString("SITEID");
		            if((siteId!=null)&&(!siteId.equals(""))){
		                assoSiteVector.add(siteId);    
		            }
		        }
	        }
	        catch(Exception e)
	        {
	        	sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
	        	e.printStackTrace();
	        }
	        finally{
	            try{
	                if(rs!=null){AMConnectionPool.closeStatement(rs);}
	            }catch(Exception e){
	                e.printStackTrace();
	            }    
	        }
	        return assoSiteVector;
	    }		    
	    
	    /**
	     * Returns site ids for the current selection: the selected site alone, otherwise every
	     * site of the selected customer that the logged-in user may see, otherwise an empty
	     * Vector.
	     */
	    public static Vector filterHAIds(HttpServletRequest request){
	        Vector haIds_vector = new Vector();
	        Properties siteProp = getSiteProp(request);
	        if(siteProp != null && siteProp.size() >0 ) {
	            // The Properties hold one entry, so the first key is the site name and its value
	            // the site id.
	            String siteName = siteProp.keys().nextElement().toString();
	            String siteId=siteProp.getProperty(siteName);
	            haIds_vector.add( siteId );
	        }
	        else {
	            Properties custProp = getCustProp(request);
	            if(custProp != null && custProp.size() >0 ) {
	                String custName = custProp.keys().nextElement().toString();
	                String custId=custProp.getProperty(custName);
	                Vector siteInfoVec = getSiteInfoObjectProps(""+custId, getLoggedInUserName(request));
	                if(siteInfoVec != null && siteInfoVec.size() >0 ){
	                    for(int i=0;i<siteInfoVec.size();i++){
	                      String siteId = ((Properties)siteInfoVec.get(i)).getProperty("siteId");
	                          haIds_vector.add(siteId);
	                    }
	                }
	            }
	        }
	        return haIds_vector;
	    }
	    
	    public static Vector filterResourceIds(HttpServletRequest request){
	        return filterResourceIds(request, true);
	    }
	    public static Vector filterResourceIds(HttpServletRequest request,boolean excludeInterfaces){
	    	return filterResourceIds(request, excludeInterfaces, false);
	    }
	    
	    /**
	     * Resolves the resource ids in scope for the request with a fixed precedence: a selected
	     * site, else a selected customer, else all customers (id "1"). excludeInterfaces drops
	     * interface monitors; ignoreSession reads the selection only from request parameters.
	     */
	    public static Vector filterResourceIds(HttpServletRequest request,boolean excludeInterfaces , boolean ignoreSession){
	        Vector resIds_vector = new Vector();
	        if(ignoreSession){
	        	return filterResourceIdsIgnoringSessionCustSiteProps(request, excludeInterfaces);
	        }
	        Properties siteProp = getSiteProp(request);
	        if(siteProp != null && siteProp.size() >0 ) {
	            String siteName = siteProp.keys().nextElement().toString();
	            String siteId=siteProp.getProperty(siteName);
	            
	            if(excludeInterfaces){
	            	// The site id comes from the session Properties and must be numeric, or
	            	// parseInt throws out of this method.
	            	resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector(),excludeInterfaces);
	            }else{
	            	resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector());
	            }
	        }
	        else {
	            Properties custProp = getCustProp(request);
	            if(custProp != null && custProp.size() >0 ) {
	                String custName = custProp.keys().nextElement().toString();
	                String custId=custProp.getProperty(custName);
	                
	                if(excludeInterfaces){
	                	resIds_vector = filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request),excludeInterfaces);
	                }else{
	                	resIds_vector = filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request));
	                }
	            }
	            else {
	                // no customer selected: take all customers
	                String allCustId = "1";
	                if(excludeInterfaces){	                	
	                	resIds_vector = filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request), excludeInterfaces);
	                }else{
	                	resIds_vector = filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request));

	                }
	            }
	        }
	        return resIds_vector;
	    }
	    /**
	     * Uses only the custId and siteId request parameters; null, blank or "-" counts as not
	     * selected. A missing customer means all customers even when a site id is given; a
	     * customer with no site means all of its sites. Errors are printed and an empty Vector
	     * returned.
	     */
	    public static Vector filterResourceIdsIgnoringSessionCustSiteProps(HttpServletRequest request,boolean excludeInterfaces){
	    	Vector resIds_vector = new Vector();
	    	try{
		    	String siteId = request.getParameter("siteId");
		    	String custId = request.getParameter("custId");

		    	if(custId==null || custId.equals("-") || custId.trim().equals("")){
	                // no customer selected: take all customers
	                String allCustId = "1";
	            	resIds_vector = excludeInterfaces ? filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request), excludeInterfaces) : filterCustBasedResourceIds(Integer.parseInt(allCustId), getLoggedInUserName(request));
                }
		    	else if(siteId==null || siteId.equals("-") || siteId.trim().equals("")){
		    		resIds_vector = excludeInterfaces ? filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request),excludeInterfaces) : filterCustBasedResourceIds(Integer.parseInt(custId), getLoggedInUserName(request));
		    	}
		    	else{
		    		resIds_vector = excludeInterfaces ? filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector(),excludeInterfaces) : filterSiteBasedResourceIds(Integer.parseInt(siteId), new Vector());		    		
		    	}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	return resIds_vector;
	    }
	    /**
	     * Expects keys siteName and siteId for a site, or custId and userName for a customer; the
	     * presence of siteName picks the site path. Null input returns an empty Vector.
	     */
	    public static Vector filterResourceIds(Properties csProp, boolean excludeInterfaces){
	    	Vector resIds_vector = new Vector();
	    	try{
	    		if(csProp!=null){
			    	if(csProp.getProperty("siteName")!=null){		            
			    		resIds_vector = filterSiteBasedResourceIds(Integer.parseInt(csProp.getProperty("siteId")), new Vector(),excludeInterfaces);
			    	}
			    	else{
			    		resIds_vector = filterCustBasedResourceIds(Integer.parseInt(csProp.getProperty("custId")), csProp.getProperty("userName"),excludeInterfaces);
			    	}	    		
	    		}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	return resIds_vector;
	    }	    
	    
	    public static Vector filterCustBasedResourceIds(int custId){
	    	return filterCustBasedResourceIds(custId, null);
	    }
	
	    public static Vector filterCustBasedResourceIds(int custId, String userName){
	        return filterCustBasedResourceIds(custId, userName, false);
	    }

	/**
	 * Collects the child resource ids of every site the user may see under the customer into one
	 * Vector, passing the same Vector to each site lookup so results accumulate. Duplicates are
	 * kept when a resource sits under two sites.
	 */
	public static Vector filterCustBasedResourceIds(int custId, String userName, boolean excludeInterfaces) {
		Vector siteInfoVec = EnterpriseUtil.getSiteInfoObjectProps("" + custId, userName);
		Vector filteredResIdVector = new Vector();
		if (siteInfoVec != null && siteInfoVec.size() > 0) {
			for (int i = 0; i < siteInfoVec.size(); i++) {
				Properties siteprop = (Properties) siteInfoVec.get(i);
				String siteId = siteprop.getProperty("siteId");
				filteredResIdVector = filterSiteBasedResourceIds(Integer.parseInt(siteId), filteredResIdVector, excludeInterfaces);
			}
		}
		AMLog.info("filteredResIdVector in filterCustBasedResourceIds" + filteredResIdVector);
		return filteredResIdVector;
	}

	public static Vector filterSiteBasedResourceIds(int siteId, Vector filteredResIdVector) {
		return filterSiteBasedResourceIds(siteId, filteredResIdVector, false);
	}

	/**
	 * Appends the direct children of one site to filteredResIdVector and returns it, creating the
	 * Vector when null. With excludeInterfaces the children are joined to their resource type and
	 * interface-subgroup types are left out; otherwise every child id in the mapper is taken.
	 */
	public static Vector filterSiteBasedResourceIds(int siteId, Vector filteredResIdVector, boolean excludeInterfaces) {
		if (filteredResIdVector == null) {
			filteredResIdVector = new Vector();
		}
		ResultSet rs = null;
		long childid = -1;
		try {
			StringBuffer queryTofilterResIds = new StringBuffer();
			if(excludeInterfaces){
				queryTofilterResIds.append("select RESOURCEID from AM_ManagedObject mo inner join AM_ManagedResourceType mrt " +
						" on mo.TYPE=mrt.RESOURCETYPE inner join AM_PARENTCHILDMAPPER pc on pc.CHILDID=mo.RESOURCEID " +
						" where mrt.SUBGROUP <> 'OpManager-Interface' and pc.PARENTID IN (").append(siteId).append(")");
				rs = AMConnectionPool.executeQueryStmt(queryTofilterResIds.toString());
			} else {
				rs = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_PARENTCHILDMAPPER where PARENTID=" + siteId);
			}
			while (rs.next()) {
				childid = rs.getLong(1);
				filteredResIdVector.add(String.valueOf(childid));
			}
		} catch (Exception e) {
			// A failure redirects the response to the segmentation error page, so it must run
			// inside a request; ids read before the failure stay in the Vector.
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.info("filteredResIdVector in filterSiteBasedResourceIds" + filteredResIdVector);
		return filteredResIdVector;
	}

	public static String getLoggedInUserName(HttpServletRequest request) {
		// The container's remote user is preferred; the principal name is the fallback, and null
		// comes back when neither is set.
		String userName = request.getRemoteUser();
		if (userName == null) {
			if (request.getUserPrincipal() != null) {
				userName = request.getUserPrincipal().getName();
			}
		}
		return userName;
	}

	/**
	 * Returns customer id to name for every customer, or only those the user is limited to when
	 * getCustCondnForUser gives a condition.
	 */
	public static Properties getAllCustomerProps(String userName) {
		ResultSet rs = null;
		Properties custProp = new Properties();
		try {
			String query = "SELECT * FROM CUSTOMERINFO";
			String condn = EnterpriseUtil.getCustCondnForUser(userName);
			if (!condn.equals("")) {
				query = query + " WHERE " + condn;
			}
			AMLog.debug("CUST:QRY getAllCustomerProps()" + query);
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String custName = rs.getString("CUSTOMERNAME");
				String custId = rs.getString("CUSTOMERID");
				custProp.setProperty(custId, custName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception dbe) {
			}
		}
		return custProp;
	}

	public static Properties getAllSiteProps(String customerId) {
		return getAllSiteProps(customerId, null);
	}

	public static Properties getAllSiteProps(String customerId, String userName) {
		return getAllSiteProps(customerId, userName, false);
	}

	/**
	 * Returns site id to name for the customer, filtered for the user. With includeAllSites it
	 * also adds the key "allSites" whose value lists every returned id, e.g. sites 11 and 12 give
	 * "11,12"; that key is absent when no site matched.
	 */
	public static Properties getAllSiteProps(String customerId, String userName, boolean includeAllSites) {
		AMLog.debug("getAllSiteProps called for " + customerId);
		ResultSet rs = null;
		Properties siteProps = new Properties();
		Long customerIdLong = null;
		try {
			customerIdLong = AMSecurityUtil.parseLong(customerId);
			String sitePropsQuery = "SELECT SITE.SITEID,SITE.SITENAME,SITE.CUSTOMERID,SITE.CONTACTPERSON,SITE.CONTACTEMAIL FROM CUSTOMERINFO AS CUST,SITEINFO AS SITE WHERE CUST.CUSTOMERID=SITE.CUSTOMERID AND CUST.CUSTOMERID=" + customerIdLong;

			String condn = EnterpriseUtil.getSiteCondnForUser("" + customerIdLong, userName);
			if (!condn.equals("")) {
				sitePropsQuery = sitePropsQuery + " AND " + condn;
			}
			rs = AMConnectionPool.executeQueryStmt(sitePropsQuery);
			String allSitesStr = "";
			while (rs.next()) {
				String siteId = rs.getString("SITEID");
				String siteName = rs.getString("SITENAME");
				if (siteId != null && siteName != null) {
					siteProps.setProperty(siteId, siteName);
					if (includeAllSites) {
						allSitesStr = allSitesStr + siteId + ",";
					}
				}
			}
			if (includeAllSites && !allSitesStr.equals("")) {
				// Removes the trailing comma left by the loop above.
				allSitesStr = allSitesStr.substring(0, allSitesStr.length() - 1);
				siteProps.setProperty("allSites", allSitesStr);
			}
			AMLog.debug("siteProps" + siteProps);
		} catch (Exception exx) {
			EnterpriseUtil.sendError("/jsp/formpages/Customer_Segmentation_Error.jsp");
			exx.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception dbe) {
				dbe.printStackTrace();
			}
		}

		return siteProps;
	}

	/**
	 * Builds a CUSTOMERID in-list only for a non-empty user who is not privileged to all
	 * components, has user type "custuser" and has at least one privileged customer; in every
	 * other case it returns "", meaning no restriction.
	 */
	public static String getCustCondnForUser(String userName) {
		String condn = "";
		if (userName != null && !userName.equals("")) {
			boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
			AMLog.debug("isPrivilegedToAllComponents:" + isPrivilegedToAllComponents + "for user " + userName);
			if (!isPrivilegedToAllComponents) {
				String userType = new It360SPUserManagementUtil().getUserType(userName);
				if (userType != null && userType.equals("custuser")) {
					Hashtable privilegedCustProps = new It360SPUserManagementUtil().getPrivilegedCustomersForUser(userName);
					if (privilegedCustProps != null && !privilegedCustProps.isEmpty()) {
						AMLog.debug("privilegedCustProps:" + privilegedCustProps);
						Vector custIdsVec = new Vector(privilegedCustProps.keySet());
						condn = EnterpriseUtil.getCondition("CUSTOMERID", custIdsVec);
					}
				}
			}
		}
		return condn;
	}

	/**
	 * Same rules as getCustCondnForUser, producing a SITEID in-list of the user's privileged sites
	 * within the given customer.
	 */
	public static String getSiteCondnForUser(String custId, String userName) {
		String condn = "";
		if (userName != null && !userName.equals("")) {
			boolean isPrivilegedToAllComponents = new It360SPUserManagementUtil().isPrivilegedToAllComponents(userName);
			AMLog.debug("isPrivilegedToAllComponents:" + isPrivilegedToAllComponents + "for user " + userName);
			if (!isPrivilegedToAllComponents) {
				String userType = new It360SPUserManagementUtil().getUserType(userName);
				if (userType != null && userType.equals("custuser")) {
					Hashtable privilegedSiteProps = new It360SPUserManagementUtil().getPrivilegedSitesOfCustomerForUser(userName, custId);
					if (privilegedSiteProps != null && !privilegedSiteProps.isEmpty()) {
						Vector siteIdsVec = new Vector(privilegedSiteProps.keySet());
						condn = EnterpriseUtil.getCondition("SITEID", siteIdsVec);
					}
				}
			}
		}
		return condn;
	}

	public static String getCondition(String column, Vector v) {
		StringBuffer sb = new StringBuffer(column + " in (");
		if (v.size() > 0) {
			String idStr = v.toString();
			// Vector.toString gives "[3, 5]"; stripping the brackets leaves "3, 5", which is split
			// on ", " and parsed as longs so that only numbers reach the SQL.
			idStr = idStr.substring(1, idStr.length() - 1);
			sb.append(AMSecurityUtil.splitAndParseAsLong(idStr, ", ", false));
			sb.append(")");
		} else {
			// With no ids the in-list holds only -10, which keeps the SQL well formed.
			sb.append("-10)");
		}
		return sb.toString();
	}

	public static String getTicketFromProbe(String mas_host, String mas_port, String username, String password) {
		String probeTicket = null;
		ResultSet rs = null;
		PreparedStatement psQuery = null;
		String port = "";
		// Looks up the plain PORT of the active server row with this host and SSL port, used when
		// the server does not run secure.
		String selectMasQuery = "select PORT from AM_MAS_SERVER where SERVERSTATUS=1 and HOST=? and SSLPORT=?"; 
		try {
			psQuery = AMConnectionPool.getPreparedStatement(selectMasQuery);
			psQuery.setString(1, mas_host);
			psQuery.setInt(2, Integer.parseInt(mas_port));
			rs = psQuery.executeQuery();
			if(rs.next()){
				port = rs.getString("PORT");
			}
		} catch (SQLException e) {
			AMLog.fatal("Exception occured in getting port from db: "+e.getMessage());
		}
	 	catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		
		String urlToFetchProbeData = new StringBuffer("true".equals(System.getProperty("server.secure"))?"https://":"http://").append(mas_host).append(":"+("true".equals(System.getProperty("server.secure"))?mas_port:port)).toString();
		String ticket = probeUserTickets.get(urlToFetchProbeData);
		if (ticket != null) {
			return ticket;
		}
		if (probeTicket != null) {
			probeUserTickets.put(urlToFetchProbeData, probeTicket.trim());
		}
		if (probeTicket == null) {
			return null;
		} else {
			return probeTicket.trim();
		}
	}

	public static String getApmUrl() {
		String apmUrl = null;
		try {
			String protocol = "http";
			String webPort = System.getProperty("webserver.port");
			// With SSL the protocol and port switch to https and ssl.port; otherwise
			// webserver.port is used, and a missing property appears as "null" in the URL.
			if (isSslEnabled) {
				protocol = "https";
				webPort = System.getProperty("ssl.port");
			}
			String hostName = Constants.getAppHostName();
			apmUrl = protocol + "://" + hostName + ":" + webPort;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apmUrl;
	}

	public static String getSelectedTab(HttpServletRequest request) {
		String selectedTab = null;
		// The tab number is taken from the request parameter, then the request attribute, then the
		// session; the first non-null one wins.
		String tabNo = request.getParameter("oldtab");
		if (tabNo == null) {
			Object attrObj = request.getAttribute("oldtab");
			if (attrObj != null) {
				tabNo = attrObj.toString();
			}
		}
		if (tabNo == null) {
			Object sessionObj = request.getSession().getAttribute("tabSelectedIndex");
			if (sessionObj != null) {
				tabNo = sessionObj.toString();
			}
		}
		if (tabNo != null) {
			// Maps "2", "3", "1", "6" and "9" to the tab names defined by the tab constants above;
			// any other number gives null.
			if (tabNo.equals("2")) {
				selectedTab = "Server";
			} else if (tabNo.equals("3")) {
				selectedTab = "Application";
			} else if (tabNo.equals("1")) {
				selectedTab = "Networks";
			} else if (tabNo.equals("6")) {
				selectedTab = "Admin";
			} else if (tabNo.equals("9")) {
				selectedTab = "SAN";
			}
		}
		return selectedTab;
	}

	public static Properties getAMServerProperties() {
		Properties newprops = new Properties();
		try {
			// The path is relative to the working directory, one level up into conf; a missing
			// file yields empty Properties and a debug line. The input stream is not closed here.
			newprops.load(new FileInputStream(new File(".." + File.separator + "conf" + File.separator + "AMServer.properties")));
		} catch (Exception e) {
			AMLog.debug("Error in loading AMServer.properties " + e.getMessage());
		}
		return newprops;
	}

	public static Properties getInstantProperties() {
		Properties newprops = new Properties();
		try {
			// Loads mas_synch.properties the same way; a failure is logged and empty Properties
			// are returned.
			newprops.load(new FileInputStream(new File(".." + File.separator + "conf" + File.separator + "mas_synch.properties")));
		} catch (Exception e) {
			AMLog.debug("Error in loading instantParams.properties " + e.getMessage());
		}
		return newprops;
	}

	public static void setAMServerProperties(String key, String value) {
		// Reads the whole file, changes one key and writes all of it back, so comments in the file
		// are lost and two concurrent writers can overwrite each other.
		Properties newprops = getAMServerProperties();
		try {
			newprops.setProperty(key, value);
			newprops.store(new FileOutputStream(new File(".." + File.separator + "conf" + File.separator + "AMServer.properties")), "");
		} catch (Exception e) {
			AMLog.debug("Error in writing key: " + key + " value : " + value + " into AMServer.properties. Reason : " + e.getMessage());
		}
	}

	public static boolean getIT360CustSpecifcMSPFlag(String userName) {
		boolean isMSPFlag = isIt360MSPEdition();
		boolean isBSGUser = new It360SPUserManagementUtil().isBSGUser(userName);
		// A BSG user is never treated as MSP even in the MSP edition.
		if (isMSPFlag && isBSGUser) {
			isMSPFlag = false;
		}
		return isMSPFlag;
	}

	public static boolean isResourceRunningInAdmin(String strResourceId) {
		boolean flag = false;
		long resourceId = -1;
		long admin_range_id = -1;
		try {
			// Resources with ids below this server's start id count as admin resources. Example
			// with start "10000000": "9999" gives true, "10000001" gives false, and an unparseable
			// id gives false.
			admin_range_id = Long.parseLong(START_RESID_RANGE);
		} catch (Exception e) {
		}

		if (admin_range_id == -1) {
			return flag;
		}
		try {
			resourceId = Long.parseLong(strResourceId);
		} catch (Exception e) {
		}

		if (resourceId == -1) {
			return flag;
		}
		if (resourceId < admin_range_id) {
			flag = true;
		}
		return flag;
	}

	public static List getDistributedServers() {
		return getDistributedServers(-1);
	}

	/**
	 * Returns the server with the given ID, or all running servers when -1 is passed.
	 *
	 * @param serverID
	 */
	public static List getDistributedServers(int serverID) {
		List list = new ArrayList();
		ResultSet rs = null;
		String sql = "SELECT * FROM AM_MAS_SERVER";
		if (serverID != -1) {
			sql = sql + " where ID=" + serverID;
		} else if (serverID == -1) {
			sql = sql + " where STATE=1000";
		}

		// API keys are read once into a map and joined in memory by server index rather than in
		// SQL.
		String apiQuery = "SELECT SERVERID,"+ DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_MAS_SERVER_EXT";
		HashMap<Integer,String> idApiKeyMap = new HashMap<Integer,String>();
		try {
			rs = AMConnectionPool.executeQueryStmt(apiQuery);
			while(rs.next())
			{
				idApiKeyMap.put(rs.getInt("SERVERID"), rs.getString("APIKEY"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		try {
			rs = AMConnectionPool.executeQueryStmt(sql);
			while (rs.next()) {
				Hashtable ammon = new Hashtable();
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
				// SERVERID here is the range divided down, e.g. 40000000 gives 4, which is also
				// the key AM_MAS_SERVER_EXT uses.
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
				list.add(ammon);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return list;
	}
	
	/**
	 * Returns HashMap of DL probe ALLOTED_GLOBAL_RANGES as KEY and its STATUS as Values
	 */
	public static HashMap<Long, String> getProbeServerStatus(){
		return getProbeServerStatus(null);
	}
	
	/**
	 * Returns HashMap of DL probe ALLOTED_GLOBAL_RANGES as KEY and its STATUS as Values
	 */
	public static HashMap<Long, String> getProbeServerStatus(ArrayList<Long> probeServerId){
		ResultSet rs = null;
		HashMap<Long, String> probeServerStatus = new HashMap<Long, String>();
		try{
			// Example: ids [10000000, 20000000] become "AND ALLOTED_GLOBAL_RANGE in
			// (10000000,20000000)"; null or empty means every active server.
			String probeServerIdStr = probeServerId != null && !probeServerId.isEmpty() ? "AND ALLOTED_GLOBAL_RANGE in (" + probeServerId.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")" : "";
			rs = AMConnectionPool.executeQueryStmt("SELECT ALLOTED_GLOBAL_RANGE,STATE,ENABLE FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 "+probeServerIdStr);
			while(rs.next()) {
				long probeId = rs.getLong("ALLOTED_GLOBAL_RANGE");
				long state = rs.getLong("STATE");
				String syncStatus = rs.getString("ENABLE");
				// STATE 1000 with ENABLE "true" is reported as Running; ENABLE "false" as
				// SyncDisabled whatever the state; any other combination as Shutdown.
				if(state == 1000L && "true".equalsIgnoreCase(syncStatus)){
					probeServerStatus.put(probeId, "Running");
				}else if("false".equalsIgnoreCase(syncStatus)) {
					probeServerStatus.put(probeId, "SyncDisabled");
				}else {
					probeServerStatus.put(probeId, "Shutdown");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return probeServerStatus;
	}

	/**
	 * Copies a customer and site selection from request parameters into the session. A new
	 * customer clears any site, and picking the localized "all sites" label clears the site too,
	 * so filtering falls back to the whole customer.
	 */
	public static void setSiteAndCustomerInfoInSession(HttpServletRequest request) {
		String custName = request.getParameter("custName");
		String custId = request.getParameter("custId");
		if (custName != null && custId != null) {
			Properties custPro = new Properties();
			custPro.setProperty(custName, custId);
			EnterpriseUtil.setCustProp(request, custPro);
			EnterpriseUtil.clearSiteProp(request);
		}

		String siteName = request.getParameter("siteName");
		String siteId = request.getParameter("siteId");
		AMLog.debug("setSelectedSiteContext::siteName=" + siteName + "::siteId=" + siteId);
		if (siteName != null && siteId != null) {
			if (siteName.equals(FormatUtil.getString("am.webclient.customer.allsites"))) {
				EnterpriseUtil.clearSiteProp(request);
			} else {
				Properties siteProp = new Properties();
				siteProp.setProperty(siteName, siteId);
				EnterpriseUtil.setSiteProp(request, siteProp);
			}
		}
	}

	/**
	 * Sends the monitor list for a monitor group to each managed server named in table, whose keys
	 * are server index strings such as "3" holding that server's resource ids as a JSON array.
	 * Servers without an entry are skipped, and failures are logged per server without stopping
	 * the loop.
	 */
	@SuppressWarnings("unchecked")
	public static void syncAdminMGAssociatedMonitorsInAllMAS(Hashtable<String,JSONArray> table,String resourceid,int operation)
	{
		if (table != null && !table.isEmpty()) {
			List listOfMAS = getListOfManagedServerInfo();
			if ((listOfMAS==null) || (listOfMAS.isEmpty())) {
				try {
					// With no cached server list, the running servers are read from the database.
					listOfMAS = com.adventnet.appmanager.util.EnterpriseUtil.getDistributedServers();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			int size=listOfMAS.size();
			ObjectInputStream in = null;
			for (int i=1;i<=size;i++)
			{
				Map masInfo = (Map) listOfMAS.get(i-1);
				String masHost=(String)masInfo.get("HOST");
          String serverName = (String)masInfo.get("SERVERNAME");
          String serverId = (String)masInfo.get("ID");
				if (com.adventnet.appmanager.util.IPV6Util.isIPV6Address(masHost)){
					// A literal IPv6 address must be bracketed before it can sit in a host:port
					// URL.
					masHost="[" + masHost + "]";
				}
				String masSSL_Port=(String)masInfo.get("SSLPORT");
				String alottedRange = (String)masInfo.get("ALLOTED_GLOBAL_RANGE");
				// The index is derived from the range exactly as the table keys are, e.g.
				// "30000000" gives "3".
				String masID = "" + Integer.parseInt(alottedRange) / RANGE;
				JSONArray resList = table.get(masID);
				if (resList != null) {
					HTTPResponse responseMas = null; 
					int errorCode = -1;
					try {
               HashMap<String, String> formProps = new HashMap<String, String>();
               formProps.put("resourceList",resList.toString());
               formProps.put("operation",String.valueOf(operation));
               formProps.put("checkDependency","true");
               formProps.put("mgResourceID",resourceid);
						responseMas = new com.adventnet.appmanager.util.EnterpriseConnectionUtil()
								.initProbeConnection(masHost, Integer.parseInt(masSSL_Port), "/servlet/SyncMonitorInAdminMG")
                                .setParam(formProps).getProbeServerResponse(Integer.parseInt(masID));
						errorCode = responseMas.getErrorCode();
						// The reply is a serialized String read with limits on its type and size,
						// then parsed as a boolean; anything but "true" is logged as a failure.
						String resultStr = (String)AMSecurityUtil.safeReadObject(String.class,new ArrayList(),1L,1000L,1,responseMas.getInputStream());
						boolean result = Boolean.parseBoolean(resultStr);
						if (!result) {
							AMLog.info("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port);
						}
						// Error codes 1002 and 1005 get their own log lines; other non -1 codes
						// are not logged.
						if (errorCode != -1 ) {
							if (errorCode == 1002) {
								AMLog.debug("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port+" (Please check whether server "+masHost+":"+masSSL_Port+" is running or not.)");
							}
							if (errorCode == 1005) {
								AMLog.debug("Error while adding Monitors associated to MonitorGroup with id:"+resourceid+" in managedServer with serverName:"+serverName+" host:"+masHost+" sslPort="+masSSL_Port+".\nError Message:"+responseMas.getErrorMsg());
							}
						}
					} catch (Exception exx) {
						exx.printStackTrace();
					} finally {
						try {
							if (in != null) {
								in.close();
							} 
						} catch (Exception e) { 
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	public static String decodeString(String inputString)
    {
        // With no charset the single-argument URLDecoder.decode is used, which decodes with the
        // platform default charset.
        return decodeString(inputString, null);
    }

	public static String decodeString(String inputString,String enc)
	{
		String decodedStr="";
        // With an explicit charset, a failure is logged and "" is returned instead of the input.
        if (enc != null) {
            try {
                decodedStr = URLDecoder.decode(inputString, enc);
            } catch (UnsupportedEncodingException usex) {
                AMLog.debug("EnterpriseUtil : decodeString : UnsupportedEncodingException : "+enc);
            } catch (Exception e) {
                AMLog.debug("EnterpriseUtil : decodeString : Error while decoding the key : " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            try {
                decodedStr = URLDecoder.decode(inputString);
            } catch (IllegalArgumentException ia) {
                StringTokenizer st = new StringTokenizer(inputString);
                StringBuffer sb = new StringBuffer();
                while (st.hasMoreTokens()) {
                    String ele = (String) st.nextElement();
                    try {
                        sb.append(URLDecoder.decode(ele));
                        sb.append(' ');
                    } catch (IllegalArgumentException iae) {
                        sb.append(ele);
                        sb.append(' ');
                    }
                }
                decodedStr = sb.toString();
            }
        }
		return decodedStr;
	}
	
	public static Properties temporaryProperties(Properties temp)
	{
		try{
		// Keys are removed from the caller's Properties itself, and the same object is returned;
		// key names are matched exactly, so other spellings stay.
		temp.remove("password");
		temp.remove("Password");
		temp.remove("snmpCommunityString");
		temp.remove("COMMUNITYSTRING");
		temp.remove("authPassword");
		temp.remove("privPassword");
		temp.remove("smtpPassword");
		temp.remove("SNMPCOMMUNITY");
		temp.remove("authPassword");
		temp.remove("privPassword");
		temp.remove("privateKey");
        temp.remove("wpassword");
        temp.remove("fsPassword");
        temp.remove("APIKEY");
		}catch(Exception e){
		 AMLog.fatal("[Enterpriseutil - temporaryProperties]Exception in removing property:"+e.getMessage());
		}
		return temp;
	}
	
	public static String getTitle()
	{
		String productName="";
		String addToTitle="";
		productName = FormatUtil.getString("am.webclient.MGAM.text",new String[]{OEMUtil.getOEMString("product.name")});
		// The edition suffix is added only in the minimized version, otherwise the title ends with
		// a space.
		addToTitle = Constants.isMinimizedversion() ? Constants.getCategorytype() + " Edition" :"";
		String title=productName+" "+addToTitle;
		return title;
	}

    public static String getMangagedServerDisplayName(String range) throws Exception {
        ResultSet manserverRs = null;
        String dispName = "";
        try {
            AMLog.debug("[Enterpriseutil-getMangagedServerDisplayName] masIdsVsDispNames: "+ EnterpriseUtil.masIdsVsDispNames);
            // On first use the whole table is loaded into the cache and the display name for range
            // is picked up during that pass.
            if (EnterpriseUtil.masIdsVsDispNames.isEmpty()) {
                AMLog.debug(("masIdsVsDispNames is empty true"));
                String query = "select ALLOTED_GLOBAL_RANGE, DISPLAYNAME from AM_MAS_SERVER";
                AMLog.debug("masIdsVsDispNames query : "+query);
                manserverRs = AMConnectionPool.executeQueryStmt(query);
                while (manserverRs.next()) {
                    String tempDispName = manserverRs.getString("DISPLAYNAME");
                    String tempRange = manserverRs.getString("ALLOTED_GLOBAL_RANGE");
                    EnterpriseUtil.masIdsVsDispNames.put(tempRange, tempDispName);
                    if(tempRange.equals(range)) {
                        dispName = tempDispName;
                    }
                }
            } else {
                // A cache miss queries the one range and caches it; an unknown range returns null
                // from this branch, while the empty-cache path returns "".
                dispName = EnterpriseUtil.masIdsVsDispNames.get(range);
                if(dispName!=null) {
                    return dispName;
                } else {
                    String query = "select DISPLAYNAME from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+AMSecurityUtil.parseLong(range);
                    manserverRs = AMConnectionPool.executeQueryStmt(query);
                    if(manserverRs.next()) {
                        dispName = manserverRs.getString("DISPLAYNAME");
                        EnterpriseUtil.masIdsVsDispNames.put(range, dispName);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(manserverRs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return dispName;
    }
	 
	public static String modStringForSingleQuote(String inputUpdate)
	{
		String modUpdate="";
		// Doubles every single quote so the text can sit inside an SQL literal, e.g. "it's"
		// becomes "it''s"; text without quotes is returned unchanged.
		if (inputUpdate.indexOf("'") != -1) {
			modUpdate=FormatUtil.findReplace(inputUpdate, "'", "''");
		} else {
			modUpdate= inputUpdate;
		}
		return modUpdate;
	}

	public static boolean isNCMInstalled() {
		String amHome=System.getProperty("webnms.rootdir");
		// Looks for networks/ncm/conf/server.xml two levels above webnms.rootdir; the file's
		// existence alone decides the result.
		String nwHome=amHome+File.separator+".."+File.separator+".."+File.separator+"networks"+File.separator;
		File f = new File(nwHome+"ncm"+File.separator+"conf"+File.separator+"server.xml");
		if (f.exists()) {
			return true;
		}
		return false;
	}

	 public static String getVendorName(String resourceId) {
	        String ventorName = "";
            ResultSet rs = null;
	        try {
	            StringBuffer queryBuff = new StringBuffer();
	            queryBuff.append("select A.RESOURCEID,A.ATTRIBUTEID,B.ATTRIBUTE,B.DISPLAYNAME,A.CONFVALUE,B.UNITS from AM_HOST_CONFIG_INFO A,AM_ATTRIBUTES B where A.ATTRIBUTEID=B.ATTRIBUTEID and A.LATEST=1 and A.RESOURCEID=");
	            // Parsing the id as a long keeps non-numeric input out of the SQL; it throws
	            // instead, and the method returns "".
	            queryBuff.append(Long.parseLong(resourceId));
	            queryBuff.append(" and B.ATTRIBUTE='CONF_OS_MANUFAC'");
	            // Attribute 10008 is excluded, and only the first row after ordering by display
	            // name is read.
	            queryBuff.append(" and A.ATTRIBUTEID != 10008");
	            queryBuff.append(" order by DISPLAYNAME");
	            rs=AMConnectionPool.executeQueryStmt(queryBuff.toString());
	            if (rs.next()) {
	                ventorName = rs.getString("CONFVALUE");
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally{
	        	AMConnectionPool.closeStatement(rs);
	        }
	        return ventorName;
	    }

	    /**
	     * Groups comma-separated resource ids by owning managed server and returns index to id
	     * list, e.g. "10000005, 20000001,10000007" gives {"1":"10000005,10000007","2":"20000001"}.
	     * Ids that fail to parse are skipped, as are ids whose index is 0 or less, which covers
	     * the admin block below the first RANGE.
	     */
	    public static HashMap<String,String> maptoManagedServers(String resourceids){
	        HashMap<Integer, ArrayList<Long>> serverIDMap = new  HashMap<Integer, ArrayList<Long>>();
	        HashMap<String,String> resourceidMap = new HashMap<String,String>();
	        try{
	        	if(resourceids.contains(",")){
	        		// All whitespace is removed before splitting, so "1, 2" and "1,2" parse the
	        		// same.
	        		resourceids = resourceids.replaceAll("\\s+","");
		            for(String resid : resourceids.split(",")){
		                long resourceid = -1;
		                try{
		                    resourceid = AMSecurityUtil.parseLong(resid);
		                }catch(NumberFormatException num){
		                    num.printStackTrace();
		                    continue;
		                }
		                int serverIndex = com.adventnet.appmanager.util.EnterpriseUtil.getManagedServerIndex(resourceid);
		                if(serverIndex <=0){
		                	AMLog.debug("EnterpriseUtil :: maptoManagedServers() :: Skipping resourceid "+resourceid +" as it does not belong to any managed server.");
		                	continue;
		                }
		                if(serverIDMap.containsKey(serverIndex)){
		                    ArrayList<Long> arr = serverIDMap.get(serverIndex);
		                    arr.add(resourceid);
		                }else{
		                    ArrayList<Long> arr = new ArrayList<Long>();
		                    arr.add(resourceid);
		                    serverIDMap.put(serverIndex,arr);
		                }
		            }
	        	}else{
	        		// A single id that fails to parse stays -1 and is then dropped by the index
	        		// check.
	        		long resourceid = -1;
	        		try{
	        			resourceid = AMSecurityUtil.parseLong(resourceids);
	        		}catch(NumberFormatException num){
	        			num.printStackTrace();
	        		}
	        		int serverIndex = com.adventnet.appmanager.util.EnterpriseUtil.getManagedServerIndex(resourceid);
	        		if(serverIndex >0){
	        			ArrayList<Long> arr = new ArrayList<Long>();
	                    arr.add(resourceid);
	                    serverIDMap.put(serverIndex,arr);
	        		}else{
	        			AMLog.debug("EnterpriseUtil :: maptoManagedServers() :: Skipping resourceid "+resourceid +" as it does not belong to any managed server. Input : "+resourceids);
	        		}
	        	}
	            		           
	            Iterator<Integer> it = serverIDMap.keySet().iterator();
	            while(it.hasNext()){
	                int serverid = it.next();
	                ArrayList resids = serverIDMap.get(serverid);
	                // ArrayList.toString gives "[a, b]"; removing ", " spacing and the brackets
	                // gives "a,b".
	                String ids = resids.toString();
	                ids = ids.replaceAll(", ", ",");
	                resourceidMap.put(""+serverid,ids.substring(1,ids.length() -1));
	            }
	        }catch(Exception e){
	            e.printStackTrace();
	        }
	        return resourceidMap;
	    }
	    
	    
	    public static HashMap getMASIdfromServerID(){
	    	
	        return getMASIdfromServerID(-1);
	    }
	    
	    public static HashMap getMASIdfromServerID(int serverid){
	    	ResultSet rs = null;
	        HashMap<Integer,Integer> masDetails = new HashMap<Integer,Integer>();
	        try{
	            // Divides in SQL by the literal 10000000 and maps that index to the row ID, e.g.
	            // range 30000000 with ID 7 gives 3 to 7.
	            String query = "select ID,(ALLOTED_GLOBAL_RANGE/10000000) as RANGE from AM_MAS_SERVER where SERVERSTATUS=1";
	            if(serverid!= -1){
	                // A specific server index is turned back into its range, e.g. 3 gives
	                // 30000000, whatever the server's status.
	                query = "select ID,(ALLOTED_GLOBAL_RANGE/10000000) as RANGE from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+(serverid*10000000);
	            }
	            rs = AMConnectionPool.executeQueryStmt(query);
	            while(rs.next()){
	                int masid = rs.getInt("ID");
	                int range = rs.getInt("RANGE");
	                masDetails.put(range, masid);
	            }
	        }catch(Exception e){
	            e.printStackTrace();
	        }finally{
	        	if(rs != null){
	        		AMConnectionPool.closeStatement(rs);
	        	}
	        }
	        return masDetails;
	    }
	    
	    public static void setMasMonitorCountMap(int serverId,int monitorCnt){
	    	masMonitorCountMap.put(serverId,monitorCnt);
	    }
	    
	    public static HashMap<Integer,Integer> getMasMonitorCountMap(){
	    	return masMonitorCountMap;
	    }
	    
	    public static Properties getManagedServerProperties(String allotedGlobalRange) {
	        return getManagedServerProperties(allotedGlobalRange,false);
	    }
	    
	    /**
	     * Returns one AM_MAS_SERVER row as Properties, or null when no row matches, when
	     * fetchOnlyActive excludes it, or on SQL error. RETRYLIMIT and SYNC_TIMEOUT are set only
	     * when not null, since Properties cannot hold null values; any other null column throws
	     * out of this method.
	     */
	    public static Properties getManagedServerProperties(String allotedGlobalRange, boolean fetchOnlyActive) {
	        Properties toReturn = new Properties();
	        String qry = "Select * from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE="+AMSecurityUtil.parseLong(allotedGlobalRange);
	        if (fetchOnlyActive) {
	            qry = qry + " AND SERVERSTATUS=1";
	        }
	        ResultSet result = null;
	        try {
                        result = AMConnectionPool.executeQueryStmt(qry);
                        if (!result.next()) {
                            return null;
                        }
                        toReturn.setProperty("ID", result.getString("ID"));
	                toReturn.setProperty("SERVERNAME", result.getString("SERVERNAME"));
	                toReturn.setProperty("HOST", result.getString("HOST"));
	                toReturn.setProperty("PORT", result.getString("PORT"));
	                toReturn.setProperty("STATE", result.getString("STATE"));
	                toReturn.setProperty("POLLTOTRY", result.getString("POLLTOTRY"));
                        String retryLimit = result.getString("RETRYLIMIT");
                        if (retryLimit!= null)
                        {
                            toReturn.setProperty("RETRYLIMIT", retryLimit);
                        }
                        String syncTimeout = result.getString("SYNC_TIMEOUT");
                        if (syncTimeout != null)
                        {
                            toReturn.setProperty("SYNC_TIMEOUT", syncTimeout);
                        }
	                toReturn.setProperty("DISPLAYNAME", result.getString("DISPLAYNAME"));
	                toReturn.setProperty("LASTDC", result.getString("LASTDC"));
	                toReturn.setProperty("ENABLE", result.getString("ENABLE"));
	                toReturn.setProperty("SSLPORT", result.getString("SSLPORT"));
	                toReturn.setProperty("CHECKBOX", result.getString("CHECKBOX"));
	                toReturn.setProperty("LASTMAILSENT", result.getString("LASTMAILSENT"));
	                toReturn.setProperty("LOADFACTOR", result.getString("LOADFACTOR"));
	                toReturn.setProperty("MONITORSCOUNT", result.getString("MONITORSCOUNT"));
	                toReturn.setProperty("LICENSESTATUS", result.getString("LICENSESTATUS"));
	                return toReturn;
	        } catch (SQLException e) {
	           e.printStackTrace();
	           return null;
	        }finally{
	            AMConnectionPool.closeStatement(result); 
	        }
	    }
	    
	    /**
	     * Picks a managed server from managedServerList and returns MAS_ID, MAS_HOST, MAS_PORT,
	     * MAS_SSLPORT, MAS_APIKEY and MAS_DISPLAYNAME, or empty Properties when none fits. Each
	     * list element must be a HashMap with the keys produced by the server-list queries.
	     */
	    public static Properties getManagedServerProperties(HashMap<String,String> additionalProps,List managedServerList){
	        Properties toRet = new Properties();
	        String masIdFromProp = (additionalProps != null) ? additionalProps.get("ManagedServerID") : null;
	        AMLog.debug("EnterpriseUtil::getManagedServerProperties() managedServerList:"+FormatUtil.hideSensitiveDataForLog(String.valueOf(managedServerList)));
	        AMLog.debug("EnterpriseUtil::getManagedServerProperties() managed serverid:"+masIdFromProp);
	        // An explicit ManagedServerID picks that server, but only while its STATE is "1000";
	        // there is no fallback to another server.
	        if(masIdFromProp != null){
	            for(int i=0;i<managedServerList.size();i++){
	                HashMap<String,String> masInfo = (HashMap<String,String>)managedServerList.get(i);
	                String tmpMasID = masInfo.get("SERVERID");
	                String serverType = masInfo.get("SERVERTYPE");
	                String state  = masInfo.get("STATE");
	                AMLog.debug("EnterpriseUtil::getManagedServerProperties() serverType:"+serverType +" tmpMasID:"+tmpMasID+" masIdFromProp:"+masIdFromProp);
	                if(tmpMasID.equals(masIdFromProp) && state.equals("1000")){
	                    String hostAddress = masInfo.get("HOST");
	                    String port = masInfo.get("PORT");
                        String apiKey = masInfo.get("APIKEY");
	                    String sslPort = masInfo.get("SSLPORT");
	                    String displayName = masInfo.get("DISPLAYNAME");
	                    toRet.setProperty("MAS_ID", masInfo.get("SERVERID"));
	                    toRet.setProperty("MAS_HOST",hostAddress);
	                    toRet.setProperty("MAS_PORT",port);
	                    toRet.setProperty("MAS_SSLPORT",sslPort);
                        toRet.setProperty("MAS_APIKEY",apiKey);
	                    toRet.setProperty("MAS_DISPLAYNAME",displayName);
	                    break;
	                }
	            }
	        }else{
	                // Without an explicit id the first running server in list order that passes
	                // isMatchingCriteria wins, so list order decides between servers with
	                // capacity.
	                for(int i=0;i<managedServerList.size();i++){
	                HashMap<String,String> masInfo = (HashMap<String,String>)managedServerList.get(i);
	                int masId = Integer.parseInt(masInfo.get("SERVERID"));
	                String serverType = masInfo.get("SERVERTYPE");
                        String loadFactorStr = masInfo.get("LOADFACTOR");
	                String state =masInfo.get("STATE");
                        boolean load = isMatchingCriteria(masId,loadFactorStr);
	                AMLog.debug("EnterpriseUtil::getManagedServerProperties() serverType:"+serverType +" load:"+load);
	                if(state.equals("1000") && load){
	                    String hostAddress = masInfo.get("HOST");
	                    String port = masInfo.get("PORT");
	                    String sslPort = masInfo.get("SSLPORT");
                            String apiKey = masInfo.get("APIKEY");
	                    String displayName = masInfo.get("DISPLAYNAME");
	                    toRet.setProperty("MAS_ID", masInfo.get("SERVERID"));
	                    toRet.setProperty("MAS_HOST",hostAddress);
	                    toRet.setProperty("MAS_PORT",port);
	                    toRet.setProperty("MAS_SSLPORT",sslPort);
                            toRet.setProperty("MAS_APIKEY",apiKey);
	                    toRet.setProperty("MAS_DISPLAYNAME",displayName);
	                    break;
	                }
	            }
	        }
	        AMLog.debug("EnterpriseUtil::getManagedServerProperties() toRet:"+FormatUtil.hideSensitiveDataForLog(String.valueOf(toRet)));
	        return toRet;
	    }
            private static boolean isMatchingCriteria(int serverId,String loadFactorStr){
                AMLog.debug("EnterpriseUtil::isMatchingCriteria() serverId:"+serverId +" loadFactorStr:"+loadFactorStr);
                // LOADFACTOR is "poll.db", e.g. "3.2" gives a poll factor of 3 and a database
                // factor of 2; a value without a dot throws.
                String [] loadArr = loadFactorStr.split("\\.");
                     int pollIntervalLoadFactor = Integer.parseInt(loadArr[0]);
                     int dbLoadFactor = Integer.parseInt(loadArr[1]);
                     int monitorCntFromCache = masMonitorCountMap.get(serverId);
                     int maxPollLoadFactor =  Integer.parseInt(DBUtil.getServerConfigValue("am.mas.polling.max.loadfactor"));
                     int maxDbLoadFactor = Integer.parseInt(DBUtil.getServerConfigValue("am.mas.database.max.loadfactor"));
                     int maxMonitorsForMAS = Integer.parseInt(DBUtil.getServerConfigValue("am.max.monitorcount.mas"));
                     // Both factors must be strictly below their configured maximums and the
                     // cached monitor count below the per-server limit; example with maximums 5, 5
                     // and 750: "3.2" with 749 monitors passes, "5.1" fails.
                     boolean loadFactor = pollIntervalLoadFactor < maxPollLoadFactor && dbLoadFactor < maxDbLoadFactor;
                     boolean countFactor = monitorCntFromCache <maxMonitorsForMAS; 
                return loadFactor && countFactor;
            }


    public static void initializeMonitorCountCache(List managedServerList){
    	// Every element needs a numeric SERVERID; a missing or non-numeric MONITORSCOUNT is cached
    	// as 0.
    	for(int i = 0; i < managedServerList.size(); i++){
    		HashMap<String, String> masInfo = (HashMap) managedServerList.get(i);
    		int serverId = Integer.parseInt(masInfo.get("SERVERID"));
    		int monitorCnt = 0;
    		try{
    			monitorCnt = Integer.parseInt(masInfo.get("MONITORSCOUNT"));
    		}catch(NumberFormatException nfe){
    			monitorCnt = 0;
    		}
    		masMonitorCountMap.put(serverId, monitorCnt);
    	}
    	AMLog.debug("EnterpriseUtil::initializeMonitorCountCache() masMonitorCountMap:"+masMonitorCountMap);
    }
	
    public static void associateToMonitorGroup(int haid, String monitorType, int resourceId){
    	try{
        	AMLog.debug("EnterpriseUtil::associateToMonitorGroup() monitorGrp:"+haid+"\t monitorType:"+monitorType+"\t\tresourceId:"+resourceId);
	    	// The parent-child mapping is inserted first, and the RCA rows follow only when both
	    	// attribute ids are known for the monitor type.
	    	DBUtil.insertParentChildMapper(haid, resourceId);
        	String healthId = com.adventnet.appmanager.dbcache.AMAttributesCache.getHealthId(monitorType);
        	String availabilityId = com.adventnet.appmanager.dbcache.AMAttributesCache.getAvailabilityId(monitorType);
        	AMLog.debug("EnterpriseUtil::associateToMonitorGroup() healthId:"+healthId+"\tavailabilityId:"+availabilityId);
        	if(healthId != null && availabilityId != null){
        	    long healthIdL = Long.parseLong(healthId);
        	    long availabilityIdL = Long.parseLong(availabilityId);
        	    ArrayList<String> rcamapper = new ArrayList<String>();
        		// Parent attribute 18 is paired with the child's health attribute and parent
        		// attribute 17 with its availability attribute; both rows go in one batch.
        		rcamapper.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+haid+","+18+","+resourceId+","+healthIdL+")");
        		rcamapper.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+haid+","+17+","+resourceId+","+availabilityIdL+")");
        		AMBatchStmtExecutor.executeBatch(rcamapper);
        	}
        	
    	}catch(Exception e){
    		AMLog.debug("EnterpriseUtil::associateToMonitorGroup() Error while associating monitor with resourceid "+resourceId+" of type "+monitorType+" to monitor group with haid:"+haid, e);
    	}
    }
    /* This is used to get the List of MAS GROUP NAME */
    public static ArrayList<String> getMASGroupNameList(){
	    ResultSet rs = null;
	    ArrayList<String> aListOfMasGroupNames = null;;
	    try {
		aListOfMasGroupNames = new ArrayList<String>(); 
		String query = "SELECT MASGROUPNAME FROM AM_MAS_SERVER WHERE MASGROUPNAME IS NOT NULL";
		rs = AMConnectionPool.executeQueryStmt( query);
		while(rs.next()){
		    String group = rs.getString(1);
		    group = group.trim();
		    // Names are trimmed and kept once each in first-seen order; case differences count as
		    // different names here.
		    if(group.length() != 0 && !aListOfMasGroupNames.contains(group)){
			aListOfMasGroupNames.add(group);
		    }
		}
	    }
	    catch (Exception ex) {
		ex.printStackTrace();
	    }
	    finally {
		AMConnectionPool.closeStatement(rs);
	    }
	    return aListOfMasGroupNames;
	}
	
    public static boolean checkMASGroupExists(String masGroupName){
		boolean exists = false;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
		    // The comparison is case-insensitive, so "Group A" and "group a" count as the same
		    // existing group.
		    String query = "SELECT MASGROUPNAME FROM AM_MAS_SERVER WHERE LOWER(MASGROUPNAME) = LOWER( ? )";
		    ps = AMConnectionPool.getPreparedStatement(query);
		    ps.setString(1,masGroupName);
		    rs = AMConnectionPool.executeQuery(ps);
		    if(rs.next()){
		    	exists = true;
		    }
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		}
		finally {
		    AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return exists;
    }
    
    public static List getManagedServersDetailsByGroup(String masGroupName){
		String apiQuery = "SELECT SERVERID,"+DBQueryUtil.decodeToString("APIKEY")+" AS APIKEY FROM AM_MAS_SERVER_EXT";
		PreparedStatement psQuery = null;
		HashMap<Integer, String> idApiKeyMap = new HashMap<Integer, String>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(apiQuery);
			while (rs.next()) {
				idApiKeyMap.put(rs.getInt("SERVERID"), rs.getString("APIKEY"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		List list = new ArrayList();
		try {
			// Returns HashMaps with the same keys as getDistributedServers except LASTDC, for
			// every server in the named group whatever its state.
			psQuery = AMConnectionPool.getPreparedStatement("select * from AM_MAS_SERVER WHERE MASGROUPNAME=?");
			psQuery.setString(1,masGroupName);
			rs = AMConnectionPool.executeQuery(psQuery);
			Map ammon = null;
			while(rs.next()){
			    ammon = new HashMap();
			    ammon.put("ID",rs.getString("ID"));
			    ammon.put("SERVERNAME",rs.getString("SERVERNAME"));
			    ammon.put("HOST",rs.getString("HOST"));
			    ammon.put("PORT",rs.getString("PORT"));
			    ammon.put("ALLOTED_GLOBAL_RANGE",rs.getString("ALLOTED_GLOBAL_RANGE"));
			    ammon.put("STATE",rs.getString("STATE"));
			    ammon.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
			    ammon.put("SSLPORT",rs.getString("SSLPORT"));
			    ammon.put("SERVERTYPE",rs.getString("SERVERTYPE"));
			    ammon.put("LICENSESTATUS",rs.getString("LICENSESTATUS"));
			    int masId = getManagedServerIndex(rs.getInt("ALLOTED_GLOBAL_RANGE"));
			    ammon.put("SERVERID", String.valueOf(masId));
			    String apiKey = idApiKeyMap.get(masId);
				ammon.put("APIKEY", (apiKey != null) ? apiKey : "");
			    ammon.put("MONITORSCOUNT",rs.getString("MONITORSCOUNT"));
			    ammon.put("LOADFACTOR",rs.getString("LOADFACTOR"));
			    ammon.put("ENABLE",rs.getString("ENABLE"));
			    ammon.put("STATE",rs.getString("STATE"));
			    ammon.put("SERVERSTATUS",rs.getString("SERVERSTATUS"));
			    list.add(ammon);
			}
		    }
		    catch (Exception e) {
			e.printStackTrace();
		    }
		    finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,psQuery);
		    }
		    return list;
    }
    
    /* This is used to get the display name of the managed server owning the resource id */
    	public static String getManagedServerNameWithPort(String resourceId){
    	    String managedServerName = "";
    	    try{
    		// The resource id is reduced to its server index, e.g. "30000005" gives 3; a
    		// non-numeric id prints the error and returns "".
    		int rangeId = Integer.parseInt(resourceId)/RANGE;
    		managedServerName = getManagedServerNameWithPort(rangeId);
    	    }catch (Exception e) {
    		e.printStackTrace();
    	    }
    	    return managedServerName;
    	}
    	
    	
    	public static String getManagedServerNameWithPort(int rangeId){
    	     String managedServerName = "";
    	     ResultSet rs = null;
    	     try{
    		// The index is multiplied back to the range start to match ALLOTED_GLOBAL_RANGE; with
    		// several matching rows the last one wins, and "" means none.
    		rangeId = rangeId * RANGE;
    		String query = "select DISPLAYNAME AS NAME from AM_MAS_SERVER where ALLOTED_GLOBAL_RANGE ="+rangeId;
    		rs = AMConnectionPool.executeQueryStmt(query);
    		while(rs.next()){
    		    managedServerName = rs.getString("NAME");
    		}
    	    }catch (Exception e) {
    		e.printStackTrace();
    	    }finally{
    		AMConnectionPool.closeStatement(rs);
    	    }
    	    return managedServerName;
    	}
    	
    public static Map<String, String> getAllManagedServerDisplayName() {
    	return getAllManagedServerDisplayName(null);
	}
	
	public static Map<String, String> getAllManagedServerDisplayName(String columnNameAsMapKey) {
		ResultSet rs = null;
		Map<String, String> allMasDispNames = new HashMap<String, String>();
		try {
			// The key column defaults to ALLOTED_GLOBAL_RANGE; any other column name is appended
			// to the SQL as given, so only internal column names belong here.
			if(columnNameAsMapKey == null) {
				columnNameAsMapKey = "ALLOTED_GLOBAL_RANGE";
			}
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT").append(" ").append(columnNameAsMapKey).append(",");
			queryBuilder.append("DISPLAYNAME");
			queryBuilder.append(" from AM_MAS_SERVER");

			AMLog.debug("EnterpriseUtil.getAllManagedServerDisplayName:Query::::"+ queryBuilder);
			rs = AMConnectionPool.executeQueryStmt(queryBuilder.toString());
			while(rs.next()){
				String key = rs.getString(1);
				String value = rs.getString(2);
				allMasDispNames.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return allMasDispNames;
	}
    public static String getAllotedRange(String resourceId){
	try{
	    // Rounds the id down to its block start, e.g. "23456789" gives 2 and then "20000000"; a
	    // non-numeric id returns null.
	    int rangeId = Integer.parseInt(resourceId)/RANGE;
	    rangeId = rangeId * RANGE;
	    return String.valueOf(rangeId);
	}catch (Exception ex) {
	    ex.printStackTrace();
	    return null;
	}
    }
    
    
    public static long[] getResourceIDRangeForMAS(int serverID)
    {
    	long[] range = new long[2];
    	
    	// The casts to long come before the multiplication, so a large index such as 300 gives
    	// 3000000000 without int overflow; the returned pair is start inclusive, end exclusive.
    	range[0] = (long)serverID * RANGE;
  
    	range[1] = (long)(serverID+1) * RANGE;
    	  	
    	return range;
    }
    
    
    /*This is used to get the icons of the MAS rep status*/
    public static String getStatusImage(int statusCode){
	   String toReturn = "/images/icon_availability_down.gif";
	   // Only status 1000 shows the up icon; every other code shows the down icon.
	   if(statusCode == 1000){
	       toReturn = "/images/icon_availability_up.gif";
	   }
	   return toReturn;
    }
    
    public static String getAPIKeyForMAS(String serverIndex){
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	try{
    		ps = AMConnectionPool.getPreparedStatement("select "+ DBQueryUtil.decodeToString("APIKEY") +" AS APIKEY from AM_MAS_SERVER_EXT where SERVERID=?");
    		// The index is bound as a string parameter; null comes back when no key row exists or
    		// the query fails.
    		ps.setString(1, serverIndex);
    		rs = AMConnectionPool.executeQuery(ps);
		if(rs.next()){
	    	return rs.getString("APIKEY");
		}
		return null;
		}catch(Exception e){
    		e.printStackTrace();
    		return null;
    	}finally{
    		AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
    	}
    }
    
    public static String removeAAMResourceIds(String resourceIds){
		  // Off the admin server the list is returned untouched.
		  if(!isAdminServer()){
		   return resourceIds;
		  }
		  StringBuilder toreturn = new StringBuilder();
		  try{
		   StringTokenizer tokenObj = new StringTokenizer(resourceIds,",");
		   while(tokenObj.hasMoreTokens()){
		    String token = tokenObj.nextToken();
		    // On the admin server only ids at or above the start id are kept, e.g.
		    // "5,10000003,20000001" with start 10000000 gives "10000003,20000001"; if any token
		    // fails to parse the original string is returned whole.
		    if(Long.parseLong(token)>=Integer.parseInt(getDistributedStartResourceId())){
		     toreturn.append(token).append(",");
		    }
		   }
		   if(toreturn.length()>0){
		    toreturn.deleteCharAt(toreturn.length()-1);
		   }
		  }catch(Exception ex){
		   ex.printStackTrace();
		   return resourceIds;
		  }
		  return toreturn.toString();
		 }
	  
	  public static Properties getMASDetailsOfResourceId(long resourceid){
	        Properties masDetails = new Properties();
	        ResultSet rs = null;
	        try{
	            int masServerId = getManagedServerIndex(resourceid);
	            // The server row and its key row are joined through ALLOTED_GLOBAL_RANGE / RANGE =
	            // SERVERID; the result holds host, port (the SSL port), apikey and probeID, or is
	            // empty when no row matches.
	            String query = "SELECT S.HOST, S.SSLPORT, "+ DBQueryUtil.decodeToString("E.APIKEY") +" AS APIKEY FROM AM_MAS_SERVER S, AM_MAS_SERVER_EXT E WHERE S.ALLOTED_GLOBAL_RANGE/"+RANGE+ " = E.SERVERID AND E.SERVERID = "+ masServerId;
	            rs = AMConnectionPool.executeQueryStmt(query);
	            if(rs.next()){
	                masDetails.setProperty("host", rs.getString("HOST"));
	                masDetails.setProperty("port", rs.getString("SSLPORT"));
	                masDetails.setProperty("apikey", rs.getString("APIKEY"));
	                masDetails.setProperty("probeID", Integer.toString(masServerId));
	            }
	        }catch (Exception ex) {
	            ex.printStackTrace();
	        }finally{
	    		AMConnectionPool.closeResultSet(rs);
	    	}
	        return masDetails;
	    }
	  
	  public static String convertListToString(List<String> listOfString){
	      StringBuilder toReturn = new StringBuilder();
	      for(int i = 0; i < listOfString.size() ; i++){
		  String str = listOfString.get(i);
		  // Wraps each element in single quotes and joins with commas, e.g. [a, b] gives
		  // "'a','b'"; quotes inside elements are not doubled.
		  toReturn.append("'").append(str).append("'");
		  if(i != listOfString.size()-1){
		      toReturn.append(",");
		  }
	      }
	      return toReturn.toString();
	  }
	  
	  public static String convertListToBuffer(List<String> finalIds){
	      StringBuilder children = new StringBuilder();
	      for(int i = 0; i<finalIds.size() ; i++){
		  String chidid = finalIds.get(i);
		  // Joins with commas and no quotes, e.g. [1, 2] gives "1,2"; an empty list gives "".
		  children.append(chidid);
		  if(i != finalIds.size()-1){
		      children.append(",");
		  }
	      }
	      return children.toString();
	  }
	  
	  public static List<String> convertStringToList(String resIds){
		  // Strips every bracket and splits on commas without trimming, so "[1,2]" gives
		  // ["1","2"], "[1, 2]" gives ["1"," 2"], and "[]" gives an empty list.
		  String replace = resIds.replace("[", "");
			String listStr = replace.replace("]", "");
			List<String> list = new ArrayList<String>();
			if(StringUtils.isNotEmpty(listStr)){
				list.addAll(Arrays.asList(listStr.split(",")));
			}
		return list;
	  }
	  
	  /**
	   * Appends ids to the comma-separated deleteUnknowMonitorOrGroup value in the delete commands
	   * file, keeping earlier ids; when there is nothing old or new to store the file is left
	   * alone.
	   */
	  public static void deleteUnknowMonitorOrGroup(String[] resourceid){
	        FileInputStream fis = null;
	        FileOutputStream delmofos = null;
	        try{
	            File commands = new File(deleteDetailsFilePath);
	            commands.createNewFile();
	            Properties prop = new Properties();
	            try{
	                fis = new FileInputStream(commands);
	                prop.load(fis);
	            }catch(Exception ex){
	                ex.printStackTrace();
	            }
	            StringBuffer id =  new StringBuffer();
	            if(prop.containsKey(deleteUnknowMonitorOrGroup)){
	                id.append(prop.getProperty(deleteUnknowMonitorOrGroup)).append(",");
	            }
	            for(int i = 0 ; i < resourceid.length ; i++){
	                id.append(resourceid[i]).append(",");
	            }
	            if(id.length() > 0){
	                prop.setProperty(deleteUnknowMonitorOrGroup, id.substring(0, id.length() - 1));
	                delmofos = new FileOutputStream(commands);
	                prop.store(delmofos, "");
	            }
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }finally{
	            try {
	                if (fis != null) {
	                    fis.close();
	                }
	            }
	            catch (Exception ex) { 
	                ex.printStackTrace();
	            }
	            try {
	                if (delmofos != null) {
	                    delmofos.close();
	                }
	            }
	            catch (Exception ex) {
	                ex.printStackTrace();
	            }
	        }
	    }
	  
	  public static List<String> getQuickSyncTableList() {
		    // A new list is built on each call, so callers may change the result without affecting
		    // later calls.
		    List list = new ArrayList();
		    list.add("AM_ManagedObject");
		    list.add("ExternalDeviceInterfaceDetails");
		    list.add("ExternalDeviceDetails");
		    list.add("AM_AssociatedExtDevices");
		    list.add("AM_ManagedResourceType");
		    list.add("AM_GMapCountryCoord");
		    list.add("AM_GMapCountryResourceRel");
		    list.add("AM_PARENTCHILDMAPPER");
		    list.add("AM_RBMAGENTDATA");
		    list.add("AM_RESOURCE_AGENT_MAPPING");
		    list.add("AM_EUM_PARENTCHILD_MAPPING");
		    list.add("AM_CAM_DC_ATTRIBUTES");
		    list.add("AM_CAM_DC_GROUPS");
		    list.add("AM_CAM_SCREEN");
		    list.add("AM_ArchiverCAMConfig");
		    list.add("ANNOTATION");
		    list.add("Alert");
		    list.add("Event");
		    list.add("DISCOVERYINFO");
		    list.add("DISCOVERYSCANDETAILS");
		    list.add("ADMDISCOVERYINFO");
		    list.add("DISCOVERYTOCREDENTIALMAPPING");
		    list.add("DISCOVEREDDEVICESINFO");
		    list.add("DISCOVEREDSERVICESINFO");
		    list.add("DIAGNOSTICSALERT");
		    list.add("DIAGNOSTICSEVENT");
		    list.add("DIAGNOSTICSANNOTATION");
		    list.add("AM_ATTRIBUTES");
		    list.add("AM_HOLISTICAPPLICATION");
		    list.add("AM_HOLISTICAPPLICATION_EXT");
		    list.add("AM_RESOURCEPOOL_ARGS");
		    return list;
	  }
	  
	  public static List<String> getNormalSyncTableList()
	  {
	    List<String> list = new ArrayList<String>();
	    list.add("AM_MO_DowntimeData");
	    list.add("AM_HEALTH_ALERTDATA");
	    list.add("AM_HOSTINFO");
	    list.add("AM_MinMaxAvgData");
	    list.add("AM_ManagedObjectHistoryData");
	    list.add("AM_EventHistoryData");
	    list.add("AM_MONITOR_DEBUG_INFO");
	    list.add("AM_CONFIGURATION_INFO");
	    list.add("AM_MYSQL_CONFIGURATION_INFO");
	    list.add("AM_UnManagedNodes");
	    list.add("AM_MONITOR_TYPES");
	    list.add("AM_ArchiverConfig");
	    list.add("AM_ARCHIVERCONFIG_EXTN");
	    list.add("AM_RBMDATA");
	    list.add("AM_EUMAGENT_DOWNTIMEDATA");
	    list.add("AM_MYFIELDS_LABELDATA");
	    list.add("AM_MYFIELDS_LISTDATA");
	    list.add("AM_MYFIELDS_TEXTDATA");
	    list.add("AM_MYFIELDS_ENTITYDATA");
	    list.add("AM_VM_GUESTOSMAPPING");
	    list.add("AM_Amazon_EC2InstanceOSMAPPING");
	    return list;
	  }
	  
	  public static List<String> getReportTableList() {
		    List list = new ArrayList();
		    ResultSet rs = null;
		    try
		    {
		      // Reads the archive table names of attributes that are archived or report-enabled,
		      // leaving out the configuration info tables; a failure is logged and the names
		      // gathered so far are returned.
		      String sql = "select DISTINCT(ARCHIVEDDATA_TABLENAME) from AM_ATTRIBUTES_EXT where (ISARCHIVEING=1 or REPORTS_ENABLED=1) and DATATABLE NOT IN ('AM_CONFIGURATION_INFO','AM_MYSQL_CONFIGURATION_INFO','AM_HOST_CONFIG_INFO')";

		      rs = AMConnectionPool.executeQueryStmt(sql);
		      while (rs.next()) {
		        list.add(rs.getString("ARCHIVEDDATA_TABLENAME"));
		      }
		    } catch (Exception e) {
		      e.printStackTrace();
		      AMLog.debug("TableDetailUtil.getReportTableList(): Exception " + e.getMessage());
		    } finally {
		      if (rs != null) {
		        AMConnectionPool.closeStatement(rs);
		      }
		    }
		    return list;
		  }

	/**
	 * Stores the sync key encrypted in DBPOLL under KEYSTRING 'SYNC' and caches it through
	 * Constants.setSyncKey. Returns true only when both steps finish; a null key returns false
	 * without touching the database.
	 */
	public static boolean insertAdminSyncKey(String keyString) {
		PreparedStatement preparedStmt = null;
		boolean ret = false;


		if(keyString == null){
			return ret;
		}

		try {
			// The encryption key is loaded lazily on first use.
			if(Constants.ENCODEKEY == null)
			{
				AMLog.logSyncDebug("EnterpriseUtil :: insertAdminSyncKey() :: Constants.ENCODEKEY key value is null, so fetching value from DB");
				Constants.ENCODEKEY = Constants.getDataEncryptionKey();
			}
			// The old row is deleted first so the table holds at most one SYNC row after the
			// insert.
			AMConnectionPool.executeUpdateStmt("DELETE FROM DBPOLL WHERE KEYSTRING='SYNC'");

			preparedStmt = AMConnectionPool.getPreparedStatement("INSERT INTO DBPOLL VALUES ('SYNC'," + DBQueryUtil.AES_ENCRYPT("?","?") + ")");
			// The key and the value are bound in the opposite order on MSSQL than on other
			// databases, matching the placeholder order that AES_ENCRYPT produces there.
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
	 * Checks a received sync key. The admin server compares against the key stored for serverId, a
	 * managed server against its single key. isDecodeNeeded URL-decodes the received key as UTF-8
	 * first. Either key being null gives false and a log line.
	 */
	public static boolean authenticateKey(String key, boolean isDecodeNeeded, String serverId) {
		boolean ret = false;
		String sourceKey = isAdminServer() ? Constants.getSyncKeyMap(serverId) : Constants.getSyncKey(); 
		if(key != null && sourceKey != null) {
			try {
				String decodedKey = key;
				if(isDecodeNeeded) {
					decodedKey = decodeString(key, "UTF-8");
				}
				// The comparison ignores case, so keys differing only in letter case are accepted.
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

	public static boolean authenticateKey(String key, boolean isDecodeNeeded){
		// "-1" is passed as the server id; it matters only on the admin server, where the
		// per-server key map is consulted.
		return authenticateKey(key, isDecodeNeeded, "-1");
	}

	public static String encodeString(String inputString) {
		String encodedStr = "";
		try {
			// Encodes as UTF-8 URL form, so spaces become "+"; null input lands in the catch and
			// "" is returned.
			encodedStr = URLEncoder.encode(inputString, "UTF-8");
		} catch (Exception e) {
			AMLog.debug("EnterpriseUtil : encodedStr : Error while encodedStr the key : "+e.getMessage());
			e.printStackTrace();
		}
		return encodedStr;
	}

	/**
	 * Uses find against the key regex, so a match anywhere in the key counts; any error is logged
	 * and treated as not sensitive.
	 */
	public static boolean isSensitiveData(String key) {
		boolean ret = false;
		try {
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

	/**
	 * Pushes the admin server's sync key for one managed server, identified by row id, to that
	 * server's command servlet along with the probe admin password. Returns a two-element array: a
	 * status of "success", "failed" or "failedInAdmin", and either "host_port" or a localized
	 * message.
	 */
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
			// With several rows the last range wins; with none, range stays -1 and the index is
			// computed from -1.
			while(rs.next()){
				range = rs.getInt("ALLOTED_GLOBAL_RANGE");
			}
			String servlet = "/servlet/mas_servercmd";
			String serverId = String.valueOf(getManagedServerIndex(range));
			String authKeyInAdmin = Constants.getSyncKeyMap(serverId);
			Map<String, String> URLProps = new HashMap<String, String>();
			URLProps.put("eeSyncKey", encodeString(authKeyInAdmin));
			URLProps.put("command", "pushAuthKey");
			URLProps.put("sysEnterprise", AMSecurityUtil.encodeURL(probeAdminPassword));
			// Example: a socket timeout of 20 gives 20 * 4 = 80, while 15 or less gives 60; unlike
			// the license download this value is not converted to milliseconds.
			int timeout = com.adventnet.appmanager.util.Constants.socketTimeOut > 15 ? (com.adventnet.appmanager.util.Constants.socketTimeOut) * 4 : 60;
			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil((AMLog.getLogLevel() == 4));
			urlUtil.setFormSubmissionData("P", URLProps);
			urlUtil.setURLResponseLevel(true);
			urlUtil.enableResponseHeader(true);
			urlUtil.setConnectionTimeout(timeout);
			urlUtil.encodedPostPayload(true);
			// These parameter names are marked sensitive so the URL utility can keep their values
			// out of its logs.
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

			// Success needs status 200 and a non-null body; 403 and 400 get their own messages and
			// every other code gets a generic connection message.
			if (respCode == 200 && result.get("htmlresponse") != null)
			{
				resultMessage[0] = "success";
				resultMessage[1] = host + "_" + sslPort;
				// The flag records per server index that the key reached the managed server.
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
			// "failedInAdmin" marks an exception on the admin side, as opposed to a rejected or
			// failed reply from the managed server.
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

	/**
	 * On the admin server only, replaces any running probe key regeneration timer with a new one
	 * that calls AMSecurityUtil.insertOrUpdateProbekey every configured number of days.
	 * isDelayedNeeded chooses the first run after 15 minutes or after one second.
	 */
	public static void intiateProbKeyRegeneration(boolean isDelayedNeeded) {

		if (isAdminServer()) {
			AMLog.debug("intiateProbKeyRegeneration : inside Probe Key generation method  >>>>>" + new Date());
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
				// A configured value of 0 or less becomes 1 day; a non-numeric value throws and
				// nothing is scheduled, after the old timers were already cancelled.
				int days = (Integer.parseInt(dayInStr) <= 0) ? 1 : Integer.parseInt(dayInStr);
				// 15 * 60 * 1000 = 900000 ms; without the delay flag the first run comes after
				// 1000 ms.
				long delay = 15 * 60 * 1000L;
				if(!isDelayedNeeded) {
					delay = 1 * 1000L;
				}
				// Example: 1 day gives 1 * 24 * 60 * 60 * 1000 = 86400000 ms between runs; the L
				// suffix keeps the product a long.
				long timeperiod = days * 24 * 60 * 60 * 1000L;
				Timer time = new Timer("EnterpriseUtil_RegenrateProbeKey_" + new Date());
				// Cleared and refilled with only the new timer, so the next call cancels exactly
				// this one.
				timerList.clear();
				timerList.add(time);
				// scheduleAtFixedRate keeps runs aligned to the original schedule; exceptions
				// inside the task are caught so one failure does not kill the timer thread.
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
			// Only a managed server probes the admin server; every other role gets false without
			// any request.
			if(isManagedServer()){
				URLDatacollectorUtil urlUtil = new URLDatacollectorUtil((AMLog.getLogLevel()== 4));
				urlUtil.setConnectionTimeout(30);
				HashMap<String, Object> result = new HashMap<String, Object>(1);
				if (!ProxyUtil.isProxyRequired(ADMIN_HOST)) {
					// Requests the root path of the admin host with a 30 second timeout; up means
					// status 200 with a non-null body.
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
	 * Runs all queries as one batch on a connection with auto-commit off and commits. If the batch
	 * fails it rolls back, turns auto-commit on again and then executes the queries one at a time,
	 * logging each failure, so valid queries still apply after a single bad one.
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
				// After rollback the connection goes back to auto-commit, so each query in the
				// fallback loop commits on its own.
				con.rollback();
				con.setAutoCommit(true);
			}
			catch(Exception e)
			{
				// If rollback or the auto-commit reset fails, a fresh pooled connection is taken
				// for the one-by-one pass.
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
	 * Returns the next page of Alert rows after the maxId cursor, at most limit rows in ID order,
	 * as ID to SEVERITY, plus keys "minId" and "maxId". The cursor moves to the last ID, so the
	 * next call continues after it; with no rows minId is null and maxId is unchanged.
	 */
	public static Map<String, String> GetMinMaxRangeFromAlertTable(String limit) {
		ResultSet rs=null;
		Map<String,String> mapResult=new LinkedHashMap<String, String>();
		int count=0;
		String minId=null;
		PreparedStatement ps = null;
		try {
			String query = "select ID,SEVERITY from Alert where ID>? order by ID asc";
			// limit is parsed as a long before use, so only a number reaches getTopNValues; a bad
			// value throws into the catch and an empty page is returned.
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
		// The minId and maxId keys share the map with the alert ids, and the LinkedHashMap keeps
		// them after the ids in insertion order.
		mapResult.put("minId", minId);
		mapResult.put("maxId", maxId);	
		return mapResult;
	}

	public static List<String> getMisMatchAlertQueryList() {
		return misMatchAlertQueryList;
	}

	public static void setMisMatchAlertQueryList(List<String> misMatchAlertQueryList) {
		EnterpriseUtil.misMatchAlertQueryList = misMatchAlertQueryList;
	}

	/**
	 * Pages AM_UnManagedNodes by resid after the shared maxResourceId cursor and returns
	 * minResourceId, maxResourceId and a comma-separated resourceIdList.
	 */
	public static Map<String, String> GetMinMaxRangeFromAM_AM_UnManagedNodesTable(int limit) {
		ResultSet rs=null;
		PreparedStatement ps = null;
		Map<String,String> mapResult=new LinkedHashMap<String, String>();
		int count=0;
		String minId=null;
		StringBuilder sb=new StringBuilder();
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
			// A short page means the table is exhausted, so the cursor jumps to the end of this
			// server's block, e.g. start 10000000 gives 20000000, and the next call finds no rows
			// in this block.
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
		// DISPLAYNAME is collected unless am.ee.mo.name.resynch.disabled is set, and moNameList is
		// added only in that case.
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
						// Each name entry is "resourceid##displayname", e.g. "10000005##Web
						// Server", joined by commas; names containing commas or "##" are not
						// escaped.
						moNames.append(resId+"##"+moDisplayName);
					}
				}else {
					sb.append(",").append(resId);
					if(isModisplayNamecheck) {
						moNames.append(",").append(resId+"##"+moDisplayName);
					}
				}
				// Unlike the unmanaged-node scan, this cursor stays at the last id even on a short
				// page, so later calls only see newer ids.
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

	public static List<String> getMissingMOList() {
		return missingMOList;
	}

	public static void setMissingMOList(List<String> missingMOList) {
		EnterpriseUtil.missingMOList = missingMOList;
	}
	
	public static boolean getManagedServerSyncState(long serverID){
		boolean managedServerSyncState = false;
		try{
			// Boolean.valueOf is true only for "true" in any case; null or any other text gives
			// false, as does a query failure.
			managedServerSyncState = Boolean.valueOf(DBUtil.getSingleDataFromDB("select ENABLE from AM_MAS_SERVER where ID = "+serverID));
		}catch(Exception e){
			AMLog.debug("EnterpriseUtil :: getManagedServerSyncState : "+e.getMessage());
		}
		return managedServerSyncState;
	}

	public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(Long allotedGlobalRange, String servlet, HashMap<String, String> param, int timeout){
		// "P" is passed as the submission method, alongside the given servlet, parameters and
		// timeout.
		return getManagedServerResponseUsingSyncKey(allotedGlobalRange, servlet, "P", param, timeout);
	}

	/**
	 * Prepares a URL utility for one managed server. The host and SSL port of the active row for
	 * allotedGlobalRange are written into hostAndSSLPort, which the caller must pass as a
	 * two-element array. The sync key for the server index goes into the header always and into
	 * the parameters when requested. Returns null on any exception.
	 */
	public static URLDatacollectorUtil getURLUtil(Long allotedGlobalRange, String method, HashMap<String, String> param, int timeout, String[] hostAndSSLPort, boolean isServerSentEvents, boolean sendEESyncKeyInParams){
		ResultSet rs = null;
		try {
			String query = "SELECT HOST, SSLPORT FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 AND ALLOTED_GLOBAL_RANGE="+allotedGlobalRange;
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				// With no active row the two slots keep whatever the caller put there.
				hostAndSSLPort[0] = rs.getString("HOST");
				hostAndSSLPort[1] = rs.getString("SSLPORT");
			}

			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();

			if(sendEESyncKeyInParams){
				// Adding eeSyncKey changes the caller's param map, so the key is still in it after
				// the call.
				param.put("eeSyncKey", encodeString(Constants.getSyncKeyMap(String.valueOf(allotedGlobalRange/RANGE))));
			}
			urlUtil.setFormSubmissionData(method, param);
			urlUtil.setURLResponseLevel(true);
			urlUtil.enableResponseHeader(true);
			urlUtil.setConnectionTimeout(timeout);
			urlUtil.setSensitiveParamNames(new String[] {"eeSyncKey"});
			urlUtil.setSensitiveHeaderNames(new String[] {"eeSyncKey"});
			HashMap<String, String> headerProps = new HashMap<String, String> ();
			// The key is looked up per server index, e.g. range 30000000 gives index "3".
			headerProps.put("eeSyncKey", encodeString(Constants.getSyncKeyMap(String.valueOf(allotedGlobalRange/RANGE))));
			if(isServerSentEvents){
				// Server-sent events need an Accept header of text/event-stream so the reply can
				// stream.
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


    public static List<String> getMissingPCMList() {
        return missingPCMList;
    }

    public static void setMissingPCMList(List<String> missingPCMList) {
        EnterpriseUtil.missingPCMList = missingPCMList;
    }
    
    public static URLDatacollectorUtil getURLUtil(Long allotedGlobalRange, String method, HashMap<String, String> param,
        int timeout, String[] hostAndSSLPort, boolean isServerSentEvents) {
        // Delegates with the sync key also added to the parameters.
        return getURLUtil(allotedGlobalRange, method, param, timeout, hostAndSSLPort, isServerSentEvents, true);
    }

    /**
     * To get data from managed server based on the command and parameters passed
     *
     * @param allotedGlobalRange
     * @param servlet
     * @param method
     * @param param
     * @param timeout
     * @param sendEESyncKeyInParams
     * @return
     */
    public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(Long allotedGlobalRange, String servlet,
        String method, HashMap<String, String> param, int timeout, boolean sendEESyncKeyInParams) {
        String host = "";
        int sslport = 8443;
        HashMap<String, Object> result = null;
        String[] hostAndSSLPort = new String[]{"", ""};

        // The sync key parameter is optional here; the header copy is always sent. A null utility
        // leaves the result null.
        URLDatacollectorUtil urlUtil = getURLUtil(allotedGlobalRange, method, param, timeout, hostAndSSLPort, false, sendEESyncKeyInParams);
        if (urlUtil != null) {
            host = hostAndSSLPort[0];
            sslport = Integer.parseInt(hostAndSSLPort[1]);
            if(!ProxyUtil.isProxyRequired(host)){
				// The proxy is used only when the proxy settings require it for this host.
				result = urlUtil.getData(host, sslport, true, null, null, servlet, true);
			}else{
				result = urlUtil.getData(host, sslport, true, null, null, servlet, true,
								ProxyUtil.getProxyProps(), true);
			}
        }
        return result;
    }
    
    public static HashMap<String, Object> getManagedServerResponseUsingSyncKey(Long allotedGlobalRange, String servlet,
        String method, HashMap<String, String> param, int timeout) {
        return getManagedServerResponseUsingSyncKey(allotedGlobalRange, servlet, method, param, timeout, true);
    }

    /**
     * To get response from a servlet
     *
     * @param allotedGlobalRange
     * @param servlet
     * @param method
     * @param param
     * @param timeout
     * @return
     */
    public static HTTPResponse getStreamResponseObject(Long allotedGlobalRange, String servlet, String method,
        HashMap<String, String> param, int timeout) {
        return getStreamResponseObject(allotedGlobalRange, servlet, method, param, timeout, true);
    }

    /**
     * Method to get response object instead of data
     *
     * @param allotedGlobalRange
     * @param servlet
     * @param method
     * @param param
     * @param timeout
     * @param isServerSentEvents
     * @return
     */
    public static HTTPResponse getStreamResponseObject(Long allotedGlobalRange, String servlet, String method,
        HashMap<String, String> param, int timeout, boolean isServerSentEvents) {
        String host = "";
        int sslport = 8443;
        HTTPResponse result = null;
        String[] hostAndSSLPort = new String[]{"", ""};

        // Streams go through the six-argument getURLUtil, which always adds the sync key to the
        // parameters as well.
        URLDatacollectorUtil urlUtil = getURLUtil(allotedGlobalRange, method, param, timeout, hostAndSSLPort, isServerSentEvents);
        if (urlUtil != null) {
            host = hostAndSSLPort[0];
            sslport = Integer.parseInt(hostAndSSLPort[1]);
			if(!ProxyUtil.isProxyRequired(host)){
				// getResponse returns the HTTP response object instead of the collected data, so
				// the caller reads and closes the stream.
				result = urlUtil.getResponse(host, sslport, true, null, null, servlet, true);
			}else{
				result = urlUtil.getResponse(host, sslport, true, null, null, servlet, true,
								ProxyUtil.getProxyProps(), true);
			}
        }
        return result;
    }

    /**
     * To get the data of managed server with sync key usage for the given APISyncTaskMeta object
     * @param apiSyncTaskMeta - APISyncTaskMeta object with api details (managed server details , method, file content, timeout, api url)
     * @return Returns the response object and response code
     */
    public static HashMap<String, Object> performManagedServerAPIUsingSyncKey(APISyncTaskMeta apiSyncTaskMeta){
        HashMap<String,Object> result = null;
        try{
            Map < String, String > masDetails = apiSyncTaskMeta.getMasDetails();
            String servlet = apiSyncTaskMeta.getApiUrl();
            // The stored method name is turned into the utility's method token, and the payload is
            // decrypted before sending.
            String method = APISyncTaskService.getMethodToken(apiSyncTaskMeta.getMethod());
            String param = APISyncTaskService.getDecryptedPayload(apiSyncTaskMeta);
            String contentType = apiSyncTaskMeta.getContentType();
            int timeout = apiSyncTaskMeta.getTimeout();

            String host = masDetails.get("host");
            int sslport = Integer.parseInt(masDetails.get("port"));
            String serverId = masDetails.get("serverId");

            URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
            // A non-empty payload is sent as text; JSON becomes "J" or "J_PUT" and XML "X" or
            // "X_PUT", where the PUT form is chosen only when the token is "U"; other content
            // types keep the method token. Without a payload a plain request of that method is
            // sent.
            if (param != null && !param.isEmpty()) {
                String formSubmissionMethod = method;
                if ("application/json".equals(contentType)) {
                    formSubmissionMethod = "U".equals(method) ? "J_PUT" : "J";
                } else if ("application/xml".equals(contentType)) {
                    formSubmissionMethod = "U".equals(method) ? "X_PUT" : "X";
                }
                urlUtil.setTextPayload(formSubmissionMethod, param);
            } else {
                urlUtil.setFormSubmissionData(method);
            }
            urlUtil.setURLResponseLevel(true);
            urlUtil.enableResponseHeader(true);
            urlUtil.setConnectionTimeout(timeout);
            HashMap<String,String> headerProps = new HashMap<>();
            headerProps.put("eeSyncKey", encodeString(Constants.getSyncKeyMap(serverId)));
            // For method token "D" with form encoding the Content-Type header is set explicitly.
            if ("D".equals(method) && "application/x-www-form-urlencoded".equals(contentType)) {
                headerProps.put("Content-Type", "application/x-www-form-urlencoded");
            }
            urlUtil.setHeaders(headerProps);
            urlUtil.setSensitiveParamNames(new String[] {"eeSyncKey"});
            urlUtil.setSensitiveHeaderNames(new String[] {"eeSyncKey", "sysEnterprise", "apikey"});
            if(!ProxyUtil.isProxyRequired(host)){
                // The last argument is false here, unlike the sync-key helpers above, which pass
                // true.
                result = urlUtil.getData(host, sslport, true, null, null, servlet, false);
            }else{
                result = urlUtil.getData(host, sslport, true, null, null, servlet, true,
                                ProxyUtil.getProxyProps(), false);
            }
        }catch(Exception ex){
            AMLog.debug("EnterpriseUtil :: performManagedServerAPIUsingSyncKey() : API failed due to some error. URL : "+apiSyncTaskMeta.getApiUrl()+"Exception : "+ex.getMessage(), ex);
            AMLog.info("EnterpriseUtil :: performManagedServerAPIUsingSyncKey() : API details: "+apiSyncTaskMeta.toString());
        }
        return result;
    }
    
    public static List<String> getMissedDowntimeDataList() {
		return missedDowntimeDataList;
	}

	public static void setMissedDowntimeDataList(List<String> missedDowntimeDataList) {
		EnterpriseUtil.missedDowntimeDataList = missedDowntimeDataList;
	}

	/**
	 * Pages AM_PARENTCHILDMAPPER by RELATIONSHIPID after the maxRelationshipId cursor and returns
	 * minRelationshipId, maxRelationshipId and relationshipIdList; with no rows the minimum is
	 * null and the cursor stays put.
	 */
	public static Map<String,String> GetMinMaxRangeFromPcmTable(String limit){
        PreparedStatement ps = null;
        ResultSet rs = null;
        Map<String,String> mapResult = new LinkedHashMap<String,String>();
        int count = 0;
        String minRelationshipId = null;
        StringBuilder sb = new StringBuilder();
        try {
            String query = "select RELATIONSHIPID from AM_PARENTCHILDMAPPER where RELATIONSHIPID>? order by RELATIONSHIPID asc";
            query = DBQueryUtil.getTopNValues(query, String.valueOf(Long.parseLong(limit)));
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1,Long.parseLong(maxRelationshipId));
            rs = AMConnectionPool.executeQuery(ps);
            while(rs.next()){
                String resId = String.valueOf(rs.getLong("RELATIONSHIPID"));
                if(count == 0) {
                    minRelationshipId = resId;
                    sb.append(resId);
                }else{
                    sb.append(",").append(resId);
                }
                maxRelationshipId =resId;
                count++;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        mapResult.put("minRelationshipId",minRelationshipId);
        mapResult.put("maxRelationshipId",maxRelationshipId);
        mapResult.put("relationshipIdList",sb.toString());
        return mapResult;
    }

    /**
     * Lists the .class files under classes/com and WEB-INF/classes with SHA-256 checksums and
     * modification dates as HTML fragments. On the admin server each checksum is recorded into
     * map; on a managed server map is the admin's record and differing files are marked. Returns
     * null on any exception.
     */
    public static JSONObject getPatches(JsonObject map){
        try{
            StringBuilder patchesList = new StringBuilder();
            StringBuilder fileChecksumList = new StringBuilder();
            StringBuilder diffFromAdmin = new StringBuilder();
            StringBuilder lastModifiedList = new StringBuilder();
            String fs = File.separator;
            String apmHome = System.getProperty("webnms.rootdir") + fs;

            ArrayList<String> list = new ArrayList<String>();
            list.add(apmHome + "classes" + fs + "com");
            list.add(apmHome + "WEB-INF" + fs + "classes");

            JSONObject obj = new JSONObject();

            for (String path : list) {
                List<String> filesList = getFilesList(path);
                for (String directory : filesList) {
                    File file = new File(directory);
                    // The date comes from java.sql.Date.toString, i.e. year-month-day.
                    String lastModified = new java.sql.Date(file.lastModified()).toString();
                    // Each backslash becomes four backslashes, so Windows paths survive two later
                    // levels of escaping when the text is embedded.
                    directory = directory.replace("\\", "\\\\\\\\");

                    // Every path must contain "working"; otherwise indexOf gives -1, substring
                    // throws and the whole method returns null.
                    String apmPatch = directory.substring(directory.indexOf("working"));
                    String checkSum = fileChecksum(new File(directory));

                    // Separators are removed to form the map key, e.g.
                    // "working/classes/com/a/B.class" becomes "workingclassescomaB.class", so
                    // admin and managed servers match on the same key.
                    String tempPath = apmPatch.replace("\\", "").replace("/", "");
                    if (isAdminServer()) {
                        map.addProperty(tempPath, checkSum);
                    } else if(isManagedServer()) {
                        if (null != map) {
                            // A file unknown to the admin map counts as "No"; only a different
                            // checksum for a known file counts as "Yes" and turns the name red.
                            if (map.get(tempPath) != null && !map.get(tempPath).getAsString().equals(checkSum)) {
                                apmPatch = "<a style=\\'color:red\\'>" + apmPatch + "<a>";
                                diffFromAdmin.append("Yes<br>");
                            } else {
                            	diffFromAdmin.append("No<br>");
                            }
                        }
                    }

                    fileChecksumList.append(checkSum+"<br>");
                    patchesList.append(apmPatch+"<br>");
                    lastModifiedList.append(lastModified+"<br>");
                }
            }

            // A builder longer than one character means at least one file was listed.
            obj.put("Patches", patchesList.length() > 1 ? patchesList.toString() : "No patch file(s)");
            obj.put("Checksum", fileChecksumList.length() > 1 ? fileChecksumList.toString() : "");
            // Variance appears for the admin server, and for a managed server only when an admin
            // map was supplied.
            if(isAdminServer() || (isManagedServer() && null != map)){
                obj.put("Variance", diffFromAdmin);
            }
            obj.put("Modified Date", lastModifiedList.length() > 1 ? lastModifiedList.toString() : "");
            return obj;
        }catch (Exception e){
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: getPatches() : Exception : "+ e.getMessage());
            return null;
        }
    }

    public static String fileChecksum(File filepath) {
        String checkSum = "";
        InputStream fis = null;
        try {
            fis = new FileInputStream(filepath);
            // The checksum is SHA-256 in hex; an unreadable file gives "".
            checkSum = DigestUtils.sha256Hex(fis);
        } catch(Exception ex){
            ex.printStackTrace();
            AMLog.debug("EnterpriseUtil :: fileChecksum() :: file path :: "+filepath+" :: Exception : "+ ex.getMessage());
        }finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return checkSum;
    }

    private static List<String> getFilesList(String directory){
        List<String> list = new ArrayList<>();

        try {
            // Walks the tree recursively and keeps regular files ending in ".class"; a missing
            // directory gives an empty list.
            list = Files.walk(Paths.get(directory))
                    .filter(Files::isRegularFile)
                    .filter(filePath -> filePath.getFileName().toString().endsWith(".class"))
                    .map(item -> item.toString())
                    .collect(Collectors.toList());
        }catch(Exception e){
            AMLog.debug("EnterpriseUtil :: getFilesList() : Exception : "+ e.getMessage());
        }
        return  list;
    }

    /**
     * Returns server row ID to a map of range, displayname and state for active servers. The value
     * "all" anywhere in the list means every active server; otherwise each element must be
     * numeric, and a bad one fails the whole lookup into an empty result.
     */
    public static HashMap<String, HashMap<String, String>> getMASList(List<String> serverIDs) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		HashMap<String, HashMap<String, String>> managedserverList = new HashMap<>();
		try {
			String query = "SELECT DISPLAYNAME AS NAME, ID AS SERVERID, ALLOTED_GLOBAL_RANGE AS RANGE, STATE AS STATE"
					+ " from AM_MAS_SERVER WHERE SERVERSTATUS=1";

			if(!serverIDs.contains("all")) {
			    // getInPreparedStmt builds an IN list with one placeholder per id.
			    query = query + " AND ID" + DBQueryUtil.getInPreparedStmt(serverIDs.size());
				ps = AMConnectionPool.getPreparedStatement(query);
				for(int i=0;i<serverIDs.size();i++) {
				    ps.setLong(i+1,Long.parseLong(serverIDs.get(i).trim()));
				}
				rs = ps.executeQuery();
			}else{
				rs = AMConnectionPool.executeQueryStmt(query);
			}
			HashMap<String, String> list;
			while (rs.next()) {
				list = new HashMap<>();
				list.put("range", rs.getString("RANGE"));
				list.put("displayname", rs.getString("NAME"));
				list.put("state", rs.getString("STATE"));
				managedserverList.put(rs.getString("SERVERID"), list);
			}
		} catch (Exception e) {
		    AMLog.debug("EnterpriseUtil :: getMASList() : Exception : "+ e.getMessage());
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return managedserverList;
	}

	/**
	 * Builds the configuration comparison table. Without SelectedManagedServers[] it stores the
	 * local rows under the "configs" request attribute and, on the admin server, a server id to
	 * name map under "masList". With a selection it asks each chosen running server for its values
	 * and writes the combined rows and an error text as JSON to the response.
	 */
	public static void getConfigurationsList(HttpServletRequest request, HttpServletResponse response){
	    PrintWriter out = null;
        try {
            JsonObject ALLconfigList = new JsonObject();

            JsonObject configList = new JsonObject();
            configList.add("am.webclient.admin.globalsettings.link",new JsonObject());
            configList.add("am.webclient.admin.serversettings.link",new JsonObject());
            // Global settings and server settings are gathered into two category objects before
            // being flattened into rows.
            getGlobalConfigWithDefaultValue(configList.getAsJsonObject("am.webclient.admin.globalsettings.link"));
            getServerConfigWithDefaultValue(configList.getAsJsonObject("am.webclient.admin.serversettings.link"));

            // Three levels are walked: category, subcategory, then setting name, with each leaf
            // holding "value" and "default".
            for (Map.Entry<String, JsonElement> key : configList.entrySet()) {
                JsonObject temp = configList.getAsJsonObject(key.getKey());
                for (Map.Entry<String, JsonElement> key1 : temp.entrySet()) {
                    JsonObject temp1 = temp.getAsJsonObject(key1.getKey());
                    for (Map.Entry<String, JsonElement> key2 : temp1.entrySet()) {
                        try {
                            JsonObject obj = new JsonObject();
                            obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configtype"),FormatUtil.getString(key.getKey()));
                            obj.addProperty(FormatUtil.getString("am.webclient.support.ee.subconfigtype"),key1.getKey());
                            obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configname"),key2.getKey());
                            JsonObject valueObj = temp1.getAsJsonObject(key2.getKey());
                            obj.addProperty(FormatUtil.getString("am.webclient.support.ee.config.defaultvalue"), valueObj.get("default").toString().replace("\"",""));
                            String servertype = isAdminServer()? FormatUtil.getString("am.webclient.support.systeminformation.adminserver") :
                                isManagedServer()? FormatUtil.getString("am.webclient.support.systeminformation.managedserver") : FormatUtil.getString("am.webclient.support.systeminformation.standalone");
                            obj.addProperty(servertype,valueObj.get("value").getAsString());
                            // Rows are keyed by setting name alone, so the same name in two
                            // categories leaves only the later row.
                            ALLconfigList.add(key2.getKey(),obj);
                        }catch(Exception e){
                            AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
                        }
                    }
                }
            }

            boolean isFirst=true;
            StringBuilder errorMessage = new StringBuilder("");
            if(null != request.getParameterValues("SelectedManagedServers[]")) {
                isFirst=false;
                List<String> list = Arrays.asList(request.getParameterValues("SelectedManagedServers[]"));
                HashMap<String, HashMap<String, String>> managedServerMap = getMASList(list);
                for(String id : managedServerMap.keySet()){
                    HashMap<String, String> mas = managedServerMap.get(id);
                    String masDisplayName = AMSecurityUtil.encodeHTML(mas.get("displayname"));
                    try {
                        // Only servers whose state is "1000" are contacted; the others get the
                        // down message without a request.
                        if("1000".equals(mas.get("state"))){
                            HashMap<String, String> URLProps = new HashMap<>();
                            URLProps.put("command", "getConfigList");
                            // Each server gets the getConfigList command with a 60000 timeout
                            // through the sync-key helper.
                            HashMap<String, Object> result = EnterpriseUtil.getManagedServerResponseUsingSyncKey(Long.parseLong(mas.get("range")), "/servlet/mas_servercmd", URLProps, 60000);
                            int respCode = Integer.parseInt((String) result.get("responsecode"));
                            String responsetext = "";
                            if(respCode == 200) {
                                responsetext += (String) result.get("htmlresponse");
                                JsonObject responseObj = new JsonParser().parse(responsetext).getAsJsonObject();
                                for (Map.Entry<String, JsonElement> key : responseObj.entrySet()) {
                                    JsonObject temp = responseObj.getAsJsonObject(key.getKey());
                                    for (Map.Entry<String, JsonElement> key1 : temp.entrySet()) {
                                        JsonObject temp1 = temp.getAsJsonObject(key1.getKey());
                                        for (Map.Entry<String, JsonElement> key2 : temp1.entrySet()) {
                                            try {
                                                // Values from a managed server are added as a column
                                                // named after that server onto the local row; a
                                                // setting unknown locally has no row, so the null
                                                // lookup throws, is logged, and that value is left
                                                // out.
                                                JsonObject obj = ALLconfigList.getAsJsonObject(key2.getKey());
                                                obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configtype"),FormatUtil.getString(key.getKey()));
                                                obj.addProperty(FormatUtil.getString("am.webclient.support.ee.subconfigtype"),key1.getKey());
                                                obj.addProperty(FormatUtil.getString("am.webclient.support.ee.configname"),key2.getKey());
                                                JsonObject valueObj = temp1.getAsJsonObject(key2.getKey());
                                                obj.addProperty(masDisplayName,valueObj.get("value").getAsString());
                                            }catch(Exception e){
                                                AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
                                            }
                                        }
                                    }
                                }
                            }else{
                                // A non-200 reply adds the down message with "displayname_index",
                                // e.g. server range 30000000 shows "_3".
                                errorMessage.append(FormatUtil.getString("am.webclient.managedserver.down.general.message")+" "+ FormatUtil.getString("1002", new String[]{masDisplayName+"_"+Long.parseLong(mas.get("range"))/RANGE})+"<br>");
                            }
                        }else{
                            errorMessage.append(FormatUtil.getString("am.webclient.managedserver.down.general.message")+" "+ FormatUtil.getString("1002", new String[]{masDisplayName+"_"+Long.parseLong(mas.get("range"))/RANGE})+"<br>");
                        }
                    }catch(Exception e){
                        AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
                    }
                }
            }
            JsonArray array = new JsonArray();

            for (Map.Entry<String, JsonElement> key : ALLconfigList.entrySet()) {
                array.add(key.getValue());
            }

            // isFirst stays true when no servers were selected, which means the first page load
            // rather than an AJAX request.
            if(isFirst) {
                if(isAdminServer()){
                    HashMap<String, HashMap<String, String>> managedServerMap = getMASList(Arrays.asList("all"));
                    HashMap<String,String> managedserverList = new HashMap<>();
                    HashMap<String,String> temp = null;
                    for(String id : managedServerMap.keySet()){
                        temp = managedServerMap.get(id);
                        managedserverList.put(id,temp.get("displayname")+"_"+Long.parseLong(temp.get("range"))/RANGE);
                        // Each inner map is cleared after its name is copied, so managedServerMap
                        // is not reusable after this loop.
                        temp.clear();
                    }
                    JSONObject list = new JSONObject(managedserverList);
                    request.setAttribute("masList",list);
                }
                JsonObject list = new JsonObject();
                list.add("data", array);
                request.setAttribute("configs",list);
            }else{
                // The JSON goes to the response writer, which the finally block closes.
                response.setContentType("text/json");
                response.setCharacterEncoding("UTF-8");
                out = response.getWriter();
                JsonObject managedserverList = new JsonObject();
                managedserverList.add("data", array);
                managedserverList.addProperty("ErrorMessage", errorMessage.toString());
                out.println(managedserverList);
                out.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: getConfigurationsList() : Exception : "+e.getMessage());
        } finally {
            if(out != null){
                out.close();
            }
        }
	}

    /**
     * Adds one subcategory, named " ", of global settings to config, each shown with its current
     * and default value. Entries tagged for other server types show "-" and some are left out
     * entirely; the HTTP and TLS settings are read from the server properties and always added.
     */
    public static void getGlobalConfigWithDefaultValue(JsonObject config) {
        JsonArray list = new JsonArray();
        list.add(getConfigObj("intropage", 	"am.webclient.global.intro.text", "true", "ALL"));
        list.add(getConfigObj("loginSlider", 	"am.webclient.global.loginslider.text", "true", "ALL"));
        list.add(getConfigObj("loginFeatures", 	"am.webclient.global.loginfeatures.text", "true", "ALL"));
        list.add(getConfigObj("showRememberMe", 	"am.webclient.global.showrememberme.text", "true", "ALL"));
        list.add(getConfigObj("doNotGoToLogoutPage", 		"am.webclient.global.nologoutpagetoexternalwebsite.text", "false", "ALL"));
        list.add(getConfigObj("masReportSyncWithadmin", 	"am.webclient.global.syncReportDataWithadmin.text", "true", "AAM"));
        list.add(getConfigObj("enableMasDownMailNotification", 	"am.webclient.global.enableMasDownMailNotification.text", "true", "AAM"));
        list.add(getConfigObj("fault.advanceduser", "am.webclient.global.advancedalert.text", "false", "MAS-PROF"));
        list.add(getConfigObj("managedServerDownAlertPollCount", 	FormatUtil.getString("am.webclient.sendmonerror.checkfor.text", new String[]{""}) + FormatUtil.getString("am.webclient.sendmanagedserverdownerror.pollcount"), "1", "AAM"));
        list.add(getConfigObj("AddHostToHA", 	"am.webclient.global.addhost.text", "true", "ALL"));
        list.add(getConfigObj("DiscoverHostAlso", 	"am.webclient.global.discoverhost.text", "true", "MAS-PROF"));
        list.add(getConfigObj("auto_restart", 	"am.webclient.global.restart.text", "false", "ALL"));
        list.add(getConfigObj("presales_emails", 		"am.product.enable.presales.txt", "true", "ALL"));
        list.add(getConfigObj("SalesForceChatEnabled", 	"am.webclient.adminserver.enable.salesforce.text", "true", "ALL"));
        list.add(getConfigObj("ShowProductAssistMessages", "am.webclient.global.productassist.text", "true", "ALL"));
        list.add(getConfigObj("enablePowershellForADDMDiscovery", "am.webclient.global.enablePowershellForDiscovery.text", "true", "MAS-PROF"));
        list.add(getConfigObj("enableADDMDependencyView",   "am.dependency.globalSetting",                             "true", "ALL"));
        list.add(getConfigObj("easyUpgrade",   "am.webclient.adminserver.easyupgrade.text",                             "false", "ALL"));
        list.add(getConfigObj("selfMonitoring",   "am.webclient.global.self.monitoring.text",                             "false", "ALL"));
        list.add(getConfigObj("AdvancedAnalyticsEnabled", "am.aplus.setup.enable",                             "true", "ALL"));
        list.add(getConfigObj("windowsEventAlertContent",   "am.webclient.global.windows.event.alert.type",                             "false", "ALL"));
        String enableWeakAlg = FormatUtil.getString("am.enableWeakAlgo");
        // The label is cut at the first "<" so markup in the localized text is left out; a label
        // without "<" would throw and end the whole global section.
        list.add(getConfigObj("enableWeakAlgo", enableWeakAlg.substring(0, enableWeakAlg.indexOf("<")), "false", "ALL"));
        list.add(getConfigObj("am.webclient.displaynamelength",   "webclient.globalsettings.displaylength",                             "0", "ALL"));
        list.add(getConfigObj("am.email.content.size",                             "am.email.content.size", "10", "ALL"));
        list.add(getConfigObj("usagestatistics", "am.webclient.global.usagestatistics.text", "true", "AAM-PROF"));
        list.add(getConfigObj("cloudUsageStatistics", "am.webclient.setting.globalconfig.text", "true", "AAM-PROF"));
        list.add(getConfigObj("rumUsageStatistics", "am.webclient.setting.globalconfig.text.rum", "true", "AAM-PROF"));
        list.add(getConfigObj("eumUsageStatistics", "am.webclient.setting.globalconfig.text.eum", "true", "AAM-PROF"));
        
        JsonObject conf = new JsonObject();
        try {
            for (JsonElement obj : list) {
                JsonObject configObj = obj.getAsJsonObject();
                String value = DBUtil.getGlobalConfigValue(configObj.get("configKey").getAsString());
                String serverType = configObj.get("serverTypes").getAsString();
                boolean iswindows = System.getProperty("os.name").toLowerCase().contains("windows");
                // The Windows event setting shows "-" off Windows, and any non-ALL setting shows
                // "-" when the current role or edition is missing from its tag. Example: a setting
                // tagged "AAM" on a managed server lacks "MAS", so it shows "-".
                if((!iswindows && "windowsEventAlertContent".equalsIgnoreCase(configObj.get("configKey").getAsString())) || 
                        (!"ALL".equals(serverType) && ((isAdminServer() && serverType.indexOf("AAM") == -1) || (isManagedServer() && serverType.indexOf("MAS") == -1) || (isProfEdition() && serverType.indexOf("PROF") == -1))))
                {
                    value = "-";
                }
                // Prof edition leaves out settings whose tag lacks PROF, and admin or managed
                // servers leave out settings tagged exactly "PROF".
                if((!"ALL".equals(serverType) && isProfEdition() && serverType.indexOf("PROF") == -1) || ((isAdminServer() || isManagedServer()) && "PROF".equals(serverType))) {
                	continue;
                }
                // The label is the localized text key, and it becomes the setting name used to
                // match rows across servers in getConfigurationsList.
                conf.add(FormatUtil.getString(configObj.get("textKey").getAsString(), new String[] {""}), getSettingsObj((value != "") ? value : configObj.get("defaultValue").getAsString(), configObj.get("defaultValue").getAsString()));
            }

            String disablehttp = FormatUtil.getString("am.disablehttp.enable");
            Properties amServer = AMCacheHandler.getAMServerProperties();
            String value = amServer.getProperty("am.enablehttp.port");
            // Both labels are cut at their first "<", and the default shown for each is "true".
            conf.add(disablehttp.substring(0, disablehttp.indexOf("<")), getSettingsObj(value, "true"));

            String enableTlsv1 = FormatUtil.getString("am.sslprotocol.enabletlsv1");
            value = amServer.getProperty("am.sslprotocols.enabletlsv1");
            conf.add(enableTlsv1.substring(0, enableTlsv1.indexOf("<")), getSettingsObj(value, "true"));

            config.add(" ", conf);
        } catch (Exception e) {
            AMLog.debug("EnterpriseUtil :: getGlobalConfigWithDefaultValue() : Exception : " + e.getMessage());
        }
    }

    /**
     * Adds server-level sections to config: JVM parameters, database parameters, thread counts,
     * availability settings, monitor group child types and general settings, each as name to
     * current and default value. The first three sections have their own try blocks, so one
     * failing leaves the others in place.
     */
    public static void getServerConfigWithDefaultValue(JsonObject config) {
        try {
            JsonObject temp = new JsonObject();
            try {
                // The startup file is read only when the cache is empty; the values come from the
                // map stored under key "0".
                if(AMCacheHandler.jvmParamsMap.isEmpty()) {
                    AMCacheHandler.readJVMparamsFromStartupFile();
                }
                temp.add(FormatUtil.getString("maxPermgenSize"), getSettingsObj("" + AMCacheHandler.jvmParamsMap.get("0").getOrDefault("maxPermgenSize", "-"), "256"));
                temp.add(FormatUtil.getString("maxHeap"), getSettingsObj("" + AMCacheHandler.jvmParamsMap.get("0").getOrDefault("maxHeap", "-"), "1024"));
                config.add(FormatUtil.getString("am.webclient.JVMparams.serversetting.text"), temp);
            } catch (Exception e) {
                AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : " + e.getMessage());
            }
            
            try {
                if (AMCacheHandler.dbparamsMap.isEmpty()) {
                    AMCacheHandler.getDBParamsProps();
                }
                temp = new JsonObject();
                temp.add(FormatUtil.getString("NON_TRANS_CONNECTIONS"), getSettingsObj("" + AMCacheHandler.dbparamsMap.get("0").getOrDefault("NON_TRANS_CONNECTIONS", "-"), "10"));
                String dbValue = "-";
                // The driver type is shown only for MSSQL outside the plugin, and only when the
                // map under "2" has entries; otherwise "-" is shown.
                if (DBQueryUtil.isMssql() && !PluginUtil.isPlugin() && !AMCacheHandler.dbparamsMap.get("2").isEmpty()) {
                    if (Boolean.parseBoolean("" + AMCacheHandler.dbparamsMap.get("2").getOrDefault("am.db.sqlJdbcDriver", "-"))) {
                        dbValue = FormatUtil.getString("am.webclient.mssql.drivertype.microsoftjdbcdriver");
                    } else {
                        dbValue = FormatUtil.getString("am.webclient.mssql.drivertype.jtdsdriver");
                    }
                }
                temp.add(FormatUtil.getString("am.db.sqlJdbcDriver"), getSettingsObj(dbValue, FormatUtil.getString("am.webclient.mssql.drivertype.microsoftjdbcdriver")));
                config.add(FormatUtil.getString("am.webclient.DBParams.serversetting.text"), temp);
            } catch (Exception e) {
                AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : " + e.getMessage());
            }
            try {
                if (AMCacheHandler.threadsMap.isEmpty()) {
                    AMCacheHandler.readThreadsConfFileProps();
                }
                temp = new JsonObject();
                HashMap<String, String> threadsMap = AMCacheHandler.threadsMap.get("0");
                temp.add(FormatUtil.getString("main"), getSettingsObj(threadsMap.getOrDefault("main", "-"), "4"));
                temp.add(FormatUtil.getString("URLMonitor"), getSettingsObj(threadsMap.getOrDefault("URLMonitor", "-"), "5"));
                temp.add(FormatUtil.getString("KeyValue_Monitor"), getSettingsObj(threadsMap.getOrDefault("KeyValue_Monitor", "-"), "10"));
                temp.add(FormatUtil.getString("RBM_Monitor"), getSettingsObj(threadsMap.getOrDefault("RBM_Monitor", "-"), "1"));
                temp.add(FormatUtil.getString("MQSeries"), getSettingsObj(threadsMap.getOrDefault("MQSeries", "-"), "4"));
                temp.add(FormatUtil.getString("DataCollection"), getSettingsObj(threadsMap.getOrDefault("DataCollection", "-"), "12"));
                temp.add(FormatUtil.getString("CustomMonitor"), getSettingsObj(threadsMap.getOrDefault("CustomMonitor", "-"), "4"));
                temp.add(FormatUtil.getString("Prometheus"), getSettingsObj(threadsMap.getOrDefault("Prometheus", "-"), "4"));
                config.add(FormatUtil.getString("am.webclient.admin.Threadssettings.link"), temp);
            } catch (Exception e) {
                AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : " + e.getMessage());
            }
            LinkedHashMap<String, String> Availability_Settings = new LinkedHashMap<String, String>();
            Availability_Settings.put("am.server.availability.RCA.pingresponse","true");
            Availability_Settings.put("am.enablenativeping","false");
            Availability_Settings.put("am.porttestenabled","false");
            Availability_Settings.put("am.portstotest","80,21");
            Availability_Settings.put("am.porttest.timeout.seconds","5");
            Availability_Settings.put("am.ping.retries","1");
            Availability_Settings.put("am.tomcattimeout","5");
            temp = new JsonObject();
            for(String key: Availability_Settings.keySet()){
                // Each availability setting shows its server config value against the default from
                // the map; the LinkedHashMap keeps their display order.
                temp.add(FormatUtil.getString(key),getSettingsObj(DBUtil.getServerConfigValue(key), Availability_Settings.get(key)));
            }
            config.add(FormatUtil.getString("am.webclient.admin.availabilitysettings.link"), temp);
            temp = new JsonObject();
            // The child types are shown as Arrays.toString of the comma-split config value, e.g.
            // "[Host, Websphere MQ Queue]".
            String[] configsTemp = DBUtil.getServerConfigValue("am.mg.associate.selected.childtypes").split(",");
            if(configsTemp[configsTemp.length-1].indexOf("Websphere")!=-1){
                configsTemp[configsTemp.length-1] = "Websphere MQ Queue"; // a trailing Websphere entry is shown as the MQ queue type
            }
            temp.add(FormatUtil.getString("am.webclient.monitorgroup.listchildtypes"),getSettingsObj(Arrays.toString(configsTemp), "-"));
            config.add(FormatUtil.getString("am.webclient.monitorgroupsettings"), temp);

            JsonArray list = new JsonArray();
            list.add(getConfigObj("am.subgrouplevels.count", "", "6", "ALL"));
            list.add(getConfigObj("am.rawdata.cleanuptime", "", "5", "ALL"));
            list.add(getConfigObj("am.confdata.cleanupinterval", "", "30", "ALL"));
            list.add(getConfigObj("am.apminsight.data.retention", "", "10", "ALL"));
            list.add(getConfigObj("am.report.weekStartDay", "", "1", "ALL"));
            list.add(getConfigObj("am.oomexception.duration", "", "30", "ALL"));
            list.add(getConfigObj("am.oomexception.count", "", "20", "ALL"));
            list.add(getConfigObj("am.server.maximum.thread.schedulerTask", "", "200", "ALL"));
            list.add(getConfigObj("am.mas.polling.max.loadfactor", "", "5", "AAM-MAS"));
            list.add(getConfigObj("am.mas.database.max.loadfactor", "", "5", "AAM-MAS"));
            list.add(getConfigObj("am.triggerheapdump.freememorymb", "", "20", "ALL"));
            list.add(getConfigObj("am.executeaction.size", "", "400", "ALL"));
            list.add(getConfigObj("am.max.monitorcount.mas", "", "750", "AAM-MAS"));
            list.add(getConfigObj("am.html.dirsize", "", "512", "ALL"));
            list.add(getConfigObj("am.restart.proberegenerationkey.timer", "", "1", "AAM"));
            list.add(getConfigObj("am.audit.tables.cleanup.time", "", "36", "ALL"));
            list.add(getConfigObj("am.audit.tables.rowscount", "", "1000000", "ALL"));
            list.add(getConfigObj("am.webclient.query.max.row.length", "", "1000", "ALL"));
            list.add(getConfigObj("am.subgroups.enabled", "", "true", "ALL"));
            list.add(getConfigObj("am.slasubgroups.enabled", "", "false", "ALL"));
            list.add(getConfigObj("am.senddcstoppedmail.enabled", "", "false", "ALL"));
            list.add(getConfigObj("am.cleanup.nonbusinesshours", "", "false", "ALL"));
            list.add(getConfigObj("am.browser.startup", "", "true", "ALL"));
            list.add(getConfigObj("am.upload.enabled", "", "true", "ALL"));
            list.add(getConfigObj("am.adminserver.deletesql", "", "true", "AAM"));
            list.add(getConfigObj("am.datacollection.fixedTimeInterval", "", "false", "ALL"));
            list.add(getConfigObj("am.view.mgtree.widget", "", "false", "ALL"));
            list.add(getConfigObj("am.bv.MGSatus.light", "", "false", "ALL"));
            list.add(getConfigObj("am.querytool.permission.readonlyquery", "", "false", "ALL"));
            list.add(getConfigObj("am.strayentry.cleanup.enabled", "", "true", "ALL"));
            list.add(getConfigObj("am.dbconnection.readonly.enabled", "", "true", "ALL"));
            try {
                temp = new JsonObject();
                for (JsonElement configObj : list) {
                    JsonObject obj = configObj.getAsJsonObject();
                    String value = DBUtil.getServerConfigValue(obj.get("configKey").getAsString());
                    if ("am.html.dirsize".equalsIgnoreCase(obj.get("configKey").getAsString())) {
                        // The directory size is stored in bytes and shown in megabytes, e.g.
                        // 536870912 / (1024 * 1024) = 512; a non-numeric value throws and ends the
                        // general section.
                        value = "" + (Integer.parseInt(value) / (1024 * 1024));
                    }
                    String serverType = obj.get("serverTypes").getAsString();
                    // The same tag rules as the global settings decide "-" and which entries are
                    // left out.
                    if(!"ALL".equals(serverType) && ((isAdminServer() && serverType.indexOf("AAM") == -1) || (isManagedServer() && serverType.indexOf("MAS") == -1) || (isProfEdition() && serverType.indexOf("PROF") == -1)))
                    {
                        value = "-";
                    }
                    if((!"ALL".equals(serverType) && isProfEdition() && serverType.indexOf("PROF") == -1) || ((isAdminServer() || isManagedServer()) && "PROF".equals(serverType))) {
                    	continue;
                    }
                    temp.add(FormatUtil.getString(obj.get("configKey").getAsString()).trim(), getSettingsObj(value, obj.get("defaultValue").getAsString()));
                }
                config.add(FormatUtil.getString("am.webclient.admin.generalsettings.link"), temp);
            } catch (Exception e) {
                AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : " + e.getMessage());
            }
         } catch (Exception e) {
         	e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: getServerConfigWithDefaultValue() : Exception : " + e.getMessage());
        }
    }

    /**
     * Pairs a current value with its default in the leaf shape that getConfigurationsList reads.
     */
    private static JsonObject getSettingsObj(String value, String defaultValue) {
        JsonObject tempObj = new JsonObject();
        tempObj.addProperty("value", value);
        tempObj.addProperty("default", defaultValue);
        return tempObj;
    }

    /**
     * Describes one setting: config key, label text key, default value and server-type tag, which
     * the two settings builders read back.
     */
    private static JsonObject getConfigObj(String configKey, String textKey, String defaultValue, String serverType) {
        JsonObject temp = new JsonObject();
        temp.addProperty("configKey", configKey);
        temp.addProperty("textKey", textKey);
        temp.addProperty("defaultValue", defaultValue);
        temp.addProperty("serverTypes", serverType);
        return temp;
    }

    public static Map<Integer, List<Long>> getMASBasedUserResIdsAsMap(int userId){
        Map<Integer, List<Long>> masUserResSyncMap = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            // SERVERID is the integer division RESOURCEID / RANGE done in SQL, e.g. 20000005 gives
            // 2.
            StringBuffer queryforUserResourceIds = new StringBuffer("SELECT (RESOURCEID/");
            queryforUserResourceIds.append(EnterpriseUtil.RANGE);
            queryforUserResourceIds.append(") as SERVERID,RESOURCEID FROM AM_USERRESOURCESTABLE WHERE USERID=? AND RESOURCEID>=?");
            ps = AMConnectionPool.getPreparedStatement(queryforUserResourceIds.toString());
            ps.setInt(1,userId);
            // Ids below RANGE belong to the admin block and are excluded.
            ps.setLong(2, EnterpriseUtil.RANGE);
            rs = ps.executeQuery();
            while(rs.next()){
                int serverId = rs.getInt("SERVERID");
                Long resId = rs.getLong("RESOURCEID");
                List<Long> resIdList = masUserResSyncMap.get(serverId);
                if(resIdList == null){
                    resIdList = new ArrayList<Long>();
                }
                resIdList.add(resId);
                masUserResSyncMap.put(serverId,resIdList);
            }
        }catch(Exception e){
            AMLog.debug("[EnterpriseUtil] :: [getMASBasedUserResIdsAsMap] :: Exception while fetching the User Resource details. Error Message :: "+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
        }
        return masUserResSyncMap;
    }
    
    public static void addColumnsTo_AM_MAS_SERVER() {
        ResultSet res = null;
        // Runs once: the global config flag recorded below makes every later call return at once.
        if(DBUtil.hasGlobalConfigValue("am.mas.server.synckey.column.added")) { // SYNCKEY column already added
            return;
        }
        try {
            // The column type depends on the database: BYTEA on PostgreSQL, VARBINARY(250) on
            // MSSQL, blob on MySQL; other databases get only the flag.
            if (DBQueryUtil.isPgsql()) {
            	DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "BYTEA", "", "");
            }
            else if (DBQueryUtil.isMssql()) {
            	DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "VARBINARY", "250", "");
            }
            else if (DBQueryUtil.isMysql()) {
            	DBUtil.addColumn("AM_MAS_SERVER", "SYNCKEY", "blob", "", "");
            }
            DBUtil.insertIntoGlobalConfig("am.mas.server.synckey.column.added", "true");
            AMLog.debug("EnterpriseUtil.addColumnsTo_AM_MAS_SERVER() | Global config keys were inserted into the AM_GLOBALCONFIG table");
            // On the admin server the new column is then filled with a key for every existing
            // managed server.
            if(EnterpriseUtil.isAdminServer()){
                createSyncKeyForAllMas(); // creating syncKey for the existing managed servers
            }
        }
        catch (Exception e) {
            AMLog.debug("EnterpriseUtil.addColumnsTo_AM_MAS_SERVER() | Adding SYNCKEY column in AM_MAS_SERVER table. Exception occured : "+e.getMessage());
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(res);
        }
    }
    
    public static void alterSWDetailsHotfixTablesColumn(){
        // Runs once, guarded by a global config flag read from the database; both CHECKSUM columns
        // are widened to VARCHAR(150) before the flag row is inserted.
        if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.hotfix.swdetails.columns.updated")) {
            try {
                AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("SWDetails", "CHECKSUM", "VARCHAR(150)"));
                AMConnectionPool.executeUpdateStmt(DBQueryUtil.getAlterColumnQuery("AM_HOTFIXDETAILS", "CHECKSUM", "VARCHAR(150)"));
                AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG VALUES('am.hotfix.swdetails.columns.updated','true')");
            }
             catch (Exception e) {
                 AMLog.debug("EnterpriseUtil :: Changing column size for swdetails and hotfix tables. Exception occured :: "+e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    public static void createSyncKeyForAllMas(){
        ResultSet res = null;
        try{
            String masQuery = "select distinct(ALLOTED_GLOBAL_RANGE) from AM_MAS_SERVER";
             res = AMConnectionPool.executeQueryStmt(masQuery);
            while(res.next()){
                String range = res.getString("ALLOTED_GLOBAL_RANGE");
                int serverId = EnterpriseUtil.getManagedServerIndex(Integer.parseInt(range));
                // Servers already flagged as having a key are skipped, so a rerun only creates
                // keys for new servers.
                if(DBUtil.getGlobalConfigValueasBoolean("am.mas.synckey.created."+serverId)){
                    continue;// key created for this server
                }
                createSyncKeyForMas(range);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(res);
        }
        
    }

	public static void createSyncKeyForMas(String range){
		createSyncKeyForMas(range, null);
	}

	/**
	 * Stores a sync key for the server with the given range, on the admin server only. Without
	 * syncKey a random 32-character alphanumeric key is created; a supplied key also marks that
	 * the managed server already holds it. The key is written encoded to AM_MAS_SERVER, cached per
	 * server index and flagged as created.
	 */
	public static void createSyncKeyForMas(String range, String syncKey){
        ResultSet rs = null;
        PreparedStatement psQuery = null; 
        if(isAdminServer()){
            try{

                int serverId = getManagedServerIndex(Integer.parseInt(range));
		        String keyString = AMSecurityUtil.getAlphaNumericValue(32);

                if(syncKey != null){
				    keyString = syncKey;
				    DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.inserted."+serverId, "true");
			    }

                psQuery= AMConnectionPool.getPreparedStatement("update AM_MAS_SERVER set SYNCKEY="+DBQueryUtil.encode("?")+ " where ALLOTED_GLOBAL_RANGE=?");
                psQuery.setString(1, keyString );
                psQuery.setLong(2,Long.parseLong(range));
                psQuery.executeUpdate();

			    Constants.setSyncKeyMap(serverId+"", keyString);


				DBUtil.insertOrUpdateGlobalConfigValue("am.mas.synckey.created."+serverId, "true");

				// Only the first four characters of a key longer than ten are logged; shorter keys
				// log only asterisks.
				AMLog.debug("EnterpriseUtil : createSyncKeyForMas : Sync key created for managed server " +
						  range+ " in admin : "+	((keyString != null && keyString.length() > 10) ? (keyString.substring(0, 4)+"****") :  "****"));

            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
            finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(psQuery);                }
         }
	}

	/**
	 * Checks a password for the local "admin" account with lockout rules. A locked account fails
	 * without checking. Success resets the failure count; a failure, when lockout is enabled,
	 * counts up and locks the account once the count reaches the limit, e.g. with limit 5 the
	 * fifth failure locks it.
	 */
	public static boolean validateSysAdminEnterprise(String plainTextPassword)
	{
		boolean isValidated = false;
		try
		{
			String userName = "admin";
			Long userId = Long.valueOf(DBUtil.getUserID(userName));
			UserSessionHandler userSessionHandler = UserSessionHandler.getInstance();
			Properties lockOutInfo = userSessionHandler.fetchUserAccountLockoutInfo(userName,userId);
			if(lockOutInfo != null && "Locked".equals(lockOutInfo.getProperty("status", "Available"))) {
				return false;
			}
			
			isValidated = UserCreationUtil.authenticateUserPassword(userName, plainTextPassword);
			
			if(isValidated) {
				userSessionHandler.removeFailureCount(userName);
			}
			else
			{
				if(userSessionHandler.getAccLockEnabledStatus()) {
					int failureCount = userSessionHandler.updateLoginFailure(userName);
					int lockCount = userSessionHandler.getAccLockCountValue();		
					if(lockCount > 0 && failureCount >= lockCount) {
						userSessionHandler.lockAccount(String.valueOf(userId),userName);
					}
				}
			}
		}
		catch (Exception ex){
			AMLog.debug("EnterpriseUtil :: validateSysAdminEnterprise() :: Exception occurred while validating Probe admin user password. Error: "+ex.getMessage());
			ex.printStackTrace();
		}
		return isValidated;
	}
	
	public static String populateSyncKeyCache(){
	    return populateSyncKeyCache(null);
	}

	public static String populateSyncKeyCache(String serverId)
	{
	    String result= null;
		if(isAdminServer())
		{
			ResultSet res = null;
            // Only rows with SERVERTYPE 'PY' are cached; a serverId limits the query to that
            // server's range, e.g. "3" gives 30000000.
            String masQuery = "select distinct(ALLOTED_GLOBAL_RANGE),"+DBQueryUtil.decodeToString("SYNCKEY")+" AS SYNCKEY from AM_MAS_SERVER where SERVERTYPE='PY'"; 
            if(serverId != null){
                long range = Long.parseLong(serverId)*RANGE;
                masQuery = "select distinct(ALLOTED_GLOBAL_RANGE),"+DBQueryUtil.decodeToString("SYNCKEY")+" AS SYNCKEY from AM_MAS_SERVER where SERVERTYPE='PY' AND ALLOTED_GLOBAL_RANGE="+range; 
            } 
			try
			{
				res  = AMConnectionPool.executeQueryStmt(masQuery);
				while(res.next())
				{
					int allocatedRange = res.getInt("ALLOTED_GLOBAL_RANGE");
					String synckey = res.getString("SYNCKEY");
					// The map is keyed by server index string, e.g. range 30000000 gives "3",
					// matching the keys that getSyncKeyMap callers pass.
					Constants.setSyncKeyMap(""+EnterpriseUtil.getManagedServerIndex(allocatedRange), synckey);
				}
				
				AMLog.debug("EnterpriseUtil : synckeyMap populated successfully and its size is: "+Constants.getSyncKeyMap().size());

			}
			catch(Exception e){e.printStackTrace();}
			finally{
				AMConnectionPool.closeResultSet(res);
			}
		}
		return result;
	}
	
	
	public static String addUpdateQueryToFile(String queryWithParam,String[] value, String[] dataType){
	    String result = null;
        try {
            // The parameterized query is stored as a JSON line and the JSON text is returned to
            // the caller.
            result = FormatQueryToJson(queryWithParam, value, dataType);
            addUpdateQueryToFile(result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
	    return result;

	}
	
	public static String FormatQueryToJson(String queryWithParam, String[] values, String[] dataType) throws UnsupportedEncodingException {
        JSONObject json = new JSONObject();
        try{
            json.put("queryParam", queryWithParam);           
            json.put("values", new JSONArray(values));
            // The types are stored as Arrays.toString, e.g. ["long","string"] becomes "[long,
            // string]", which the reader splits back apart.
            json.put("dataType",Arrays.toString(dataType));
            
        }catch (Exception e ) {
            e.printStackTrace();
        }
        return json.toString();
    }
	
	public static void executeQueryUsingPreparedStatement(String line) {	
		formQueryFromJSONStringToQueryOrExecuteQuery(line, true);
    }
	
	// Either executes the JSON-encoded parameterised query or inlines its values into the query text
	public static String formQueryFromJSONStringToQueryOrExecuteQuery(String line,boolean isQueryNeedToExecute) {	
		String QueryWithParam ="";
        PreparedStatement ps = null;
        try {
            // The ";" added when the line was appended to the query file is removed before JSON
            // parsing.
            if(line.endsWith(";")){
                line = line.substring(0,line.length()-1);
            }
            JSONObject json = new JSONObject(line);
            QueryWithParam = json.getString("queryParam");
            String queryValueTemp1 = json.getString("values");
            String queryDataTypeTemp = json.getString("dataType");
            JSONArray queryValues = new JSONArray(queryValueTemp1);
            // The brackets are stripped and the rest split on ","; each entry is trimmed and
            // lowercased below, so "[long, string]" gives "long" and "string".
            String[] queryDataType =  queryDataTypeTemp.substring(1,queryDataTypeTemp.length()-1).split(",");
            if (isQueryNeedToExecute) {
                ps = AMConnectionPool.getConnection().prepareStatement(QueryWithParam);
            }
            int index = 1;
            // The cursor lets inline mode fill placeholders from left to right without revisiting
            // text already inserted.
            int[] cursor = {0};
            for(int i = 0; i<queryValues.length(); i++) {
            	String type = queryDataType[i].toLowerCase().trim();
            	String value = queryValues.getString(i).trim();
            	
				switch (type) {
				case "long":
					if (isQueryNeedToExecute) {
						ps.setLong(index++, Long.valueOf(value));
					} else {
						// Numeric values are parsed before being inlined, so a non-numeric value
						// for a numeric type throws and the query is left as built so far.
						QueryWithParam = fillNextPlaceholder(QueryWithParam, String.valueOf(Long.valueOf(value)), cursor);
					}
					break;
				case "int":
					if (isQueryNeedToExecute) {
						ps.setInt(index++, Integer.valueOf(value));
						
					} else {
						QueryWithParam = fillNextPlaceholder(QueryWithParam, String.valueOf(Integer.valueOf(value)), cursor);
					}
					break;
				case "boolean":
					if (isQueryNeedToExecute) {
						ps.setBoolean(index++, Boolean.valueOf(value));
					} else {
						// Booleans, bytes and unknown types are inlined as quoted strings with
						// inner quotes doubled. Example: "update T set A=? where ID=?" with values
						// "it's" and "5" and types "[string, long]" gives "update T set A='it''s'
						// where ID=5;".
						QueryWithParam = fillNextPlaceholder(QueryWithParam, toSqlStringLiteral(value), cursor);
					}
					break;
				case "short":
					if (isQueryNeedToExecute) {
						ps.setShort(index++, Short.valueOf(value));
					} else {
						QueryWithParam = fillNextPlaceholder(QueryWithParam, String.valueOf(Short.valueOf(value)), cursor);
					}
					break;
				case "bytes":
					if (isQueryNeedToExecute) {
						ps.setBytes(index++, value.getBytes());
					} else {
						QueryWithParam = fillNextPlaceholder(QueryWithParam, toSqlStringLiteral(value), cursor);
					}
					break;
				default:
					if (isQueryNeedToExecute) {
						ps.setString(index++, value);
					} else {
						QueryWithParam = fillNextPlaceholder(QueryWithParam, toSqlStringLiteral(value), cursor);
					}
					break;
				}
            	
            	
            }
            if (isQueryNeedToExecute) {
                ps.executeUpdate();
            }
            // The ";" is added back in both modes, so inline output can be appended to the query
            // file again.
            QueryWithParam+=";";
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logSyncDebugExt("AAMSynchRP.postRequest(): Exception while processing formQueryFromJSONStringToQueryOrExecuteQuery: line :"+line+
               " isQueryNeedToExecute :"+isQueryNeedToExecute +" Exception "+ e.getMessage());
        }
        finally {
           if (isQueryNeedToExecute) {
               AMConnectionPool.closePreparedStatement(ps);
           }  
        }
		return QueryWithParam;
    }

    private static String toSqlStringLiteral(String value) {
        // Wraps the value in single quotes and doubles any quote inside it.
        return "'" + value.replace("'", "''") + "'";
    }

    // Fills the next "?" at or after from[0] and moves from[0] past the inserted text
    private static String fillNextPlaceholder(String query, String literal, int[] from) {
        // Example: a value "a?b" filling the first placeholder of "x=? and y=?" moves the cursor
        // past that value, so the second fill lands on the real placeholder rather than the "?"
        // inside the literal. With no placeholder left the query is returned unchanged.
        int at = query.indexOf('?', from[0]);
        if (at < 0) {
            return query;
        }
        from[0] = at + literal.length();
        return query.substring(0, at) + literal + query.substring(at + 1);
    }

    public static long getLastUpdateTimeOfAdminServer(){
     try{
            // Loaded from global config only while the cached value is -1; an empty stored value
            // keeps -1, so the next call reads again.
            if(lastUpdateTimeOfAdminServer == -1 ){
                String valueFromDB = "";
                    valueFromDB = DBUtil.getGlobalConfigValue("ADMIN_LAST_UPDATE_TIME"); 
                    lastUpdateTimeOfAdminServer=  ( !"".equals(valueFromDB)? Long.parseLong(valueFromDB) : -1);
            }
        }catch (Exception e) {
                e.printStackTrace();
            }
        return lastUpdateTimeOfAdminServer;
    }

    public static void setlastUpdateTimeOfAdminServer(){
        try{
            	// The stored value is the current epoch milliseconds, written to global config
            	// first and then cached.
            	long lastUpdateTime = new Date().getTime();
                DBUtil.insertOrUpdateGlobalConfigValue("ADMIN_LAST_UPDATE_TIME", String.valueOf(lastUpdateTime));
                lastUpdateTimeOfAdminServer = lastUpdateTime;
            }
        catch (Exception e) {
                e.printStackTrace();
            }

    }
    

    public static String getAdminHealthStatusMessage(){
       	// Loaded from global config while the cached message is the empty-string value.
       	if(adminHealthStatusMessage == "" ){
       	    adminHealthStatusMessage = DBUtil.getGlobalConfigValue("ADMIN_HEALTH_STATUS_MESSAGE");
       	}
       	return adminHealthStatusMessage;
    }

    public static void setAdminHealthStatusMessage(String adminHealthStatus){
        try{
                // The database copy is written before the cache so both hold the new message.
                DBUtil.insertOrUpdateGlobalConfigValue("ADMIN_HEALTH_STATUS_MESSAGE",adminHealthStatus);
		        adminHealthStatusMessage = adminHealthStatus;
		        AMLog.logSyncDebugExt("setAdminHealthStatusMessage " + adminHealthStatusMessage);
        }
        catch (Exception e) {
		        e.printStackTrace();
		}
    }

    /**
     * Sends the connection-lost mail for a managed server. The sender is the global mail address,
     * loaded when not valid; the recipient is the admin address, falling back to the global one.
     * Nothing is sent unless the global address is set and a mail server is configured.
     */
    public static void sendMail(String managedServerHostName, long lastUpdateTime, 
    		int statusOfProbe, int lostDays, int pendingDays, String formattedDate) {
		AMLog.logSyncDebugExt("AdminServerHealthChecker Sending mail for "+ managedServerHostName
				+" constants.EMAIL_ADDRESS "+Constants.EMAIL_ADDRESS+ " Constants.ADMIN_EMAIL_ADDRESS "+ Constants.ADMIN_EMAIL_ADDRESS);
		try{
	
		    if(!SecurityUtil.isValid(Constants.EMAIL_ADDRESS)){
		        Constants.EMAIL_ADDRESS =  DBUtil.getGlobalConfigValue("GlobalEMailAddress");
		    }
		
		    if(!SecurityUtil.isValid(Constants.ADMIN_EMAIL_ADDRESS) )
		    {
		        Constants.initAdminEmailID();
		    }
		
		    if(!"".equals(Constants.EMAIL_ADDRESS) && DBUtil.getGlobalConfigValueasBoolean("mailserverconfigured"))
		    {
                String toMail = Constants.ADMIN_EMAIL_ADDRESS;
                String contactPerson = Constants.ADMIN_EMAIL_ADDRESS; 
		        if(!SecurityUtil.isValid(toMail)){
		            AMLog.logSyncDebugExt("AdminServerHealthChecker sendMail : admin email id is empty hence setting the mail server mail id as  toMail");
		            toMail = Constants.EMAIL_ADDRESS;
		            contactPerson = Constants.EMAIL_ADDRESS;
		        }
		        String fromMail = Constants.EMAIL_ADDRESS;
		        String mailSubject, mailMessage;
		        // Status 3 and 5 use the first-day subject with different messages and warn of
		        // pendingDays; any other status uses the final-day subject and message with 7 days
		        // and critical severity.
		        switch (statusOfProbe) 
			    {
				case 3 :
					mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.firstday",
							new String[] {managedServerHostName});					
					mailMessage = FormatUtil.getString(
							"am.communicationlost.mail.message.first.trouble.day",
							new String[] { formattedDate, String.valueOf(pendingDays)});
					// The body is the localized message wrapped in the HTML table built by
					// constructMailMessage.
					mailMessage = constructMailMessage(3, 
							FormatUtil.getString("am.communicationlost.mail.subject.alert.attention", 
									new String[] {String.valueOf(pendingDays)}), 
							mailMessage, managedServerHostName, lostDays);
					break;
				case 5 :					
					mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.firstday",
							new String[] {managedServerHostName});					
					mailMessage = FormatUtil.getString(
							"am.communicationlost.mail.message.trouble.twelve.day",
							new String[] { formattedDate, String.valueOf(pendingDays)});
					mailMessage = constructMailMessage(5, 
							FormatUtil.getString("am.communicationlost.mail.subject.alert.attention", 
									new String[] {String.valueOf(pendingDays)}), 
							mailMessage, managedServerHostName, lostDays);
					break;
				default :
					mailSubject = FormatUtil.getString("am.communicationlost.mail.subject.finalday",
							new String[] {managedServerHostName});					
					mailMessage = FormatUtil.getString(
							"am.communicationlost.mail.message.finalday",
							new String[] { String.valueOf(7)});
					mailMessage = constructMailMessage(7, 
							FormatUtil.getString("am.communicationlost.mail.subject.alert.critical"), 
							mailMessage, managedServerHostName, lostDays);
			    }

		        SmtpEMailer mailer = null;
				AMLog.logSyncDebugExt("AdminServerHealthChecker sendMail intiated : fromMail "+fromMail+" toMail "+toMail+ " mailSubject "+ mailSubject);
				// The recipient address is passed twice to the mailer along with the sender and
				// subject.
				mailer = new SmtpEMailer(fromMail, toMail, toMail, mailSubject);                       
				mailer.setModule("Probe Server Lost Notification");        
				mailer.sendMessage("", null, true, mailMessage, 0, null); 

		    }	
		}catch(Exception e)
		{
			e.printStackTrace();
		}

    }

    /**
     * Records an audit entry, writes the shutdown reason, prints it, opens the error page and then
     * shuts the server down. Any exception is printed and the shutdown call may not be reached.
     */
    public static void shutDownServer(long days){
		try	{
			AMLog.logSyncDebugExt("AdminServerHealthChecker | shutDownServer : Shuting Down Applications Manager due to admin server is not reachable for "+days+" days");
			AuditUtil auditUtil = new AuditUtil();
			String auditMessage = "am.communicationlost.audit.shutdown.message";
			String[] params = new String[] {String.valueOf(days)}; 
			auditUtil.addChangestoAudit(250, 0l, auditMessage, params, System.currentTimeMillis());
			AMErrorPage.writeShutdownInfoAction("AdminServerHealthChecker | shutDownServer : Shuting Down Applications Manager due to admin server is not reachable for "+days+" days");
			SystemUtil.cout.println("Shuting Down Applications Manager due to admin server is not reachable for "+days+" days");
			openErrorHtml();
			ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
    }
    
    public static void notifyAlerts(int severity, String mailSubject, String mailMessage) {
		Boolean notificationStatus = false;
		List<String> userRoles ;
		InAppNotificationCode notificationCode;
		try{
			 userRoles = new ArrayList<>();
		     String title = mailSubject ;
		     String content = mailMessage ;
		     String url = getAdminServerOriginForCAS();
		     String imagePath = "/images/console_warning.gif";
		     // Severity 3 uses the warning image; every other severity uses the critical image.
		     if(severity != 3 ){
		    	 imagePath = "/images/console_cricitical.gif";
		     }
	         userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
			 notificationCode = InAppNotificationCode.ADMIN_SERVER_HEALTH_STATUS;
			 InAppNotificationDetails centralHealthStatusNotification = new InAppNotificationDetails();
			 centralHealthStatusNotification.setTitle(title);
		     centralHealthStatusNotification.setContent(content);
		     centralHealthStatusNotification.setUrl(url);
		     centralHealthStatusNotification.setImagePath(imagePath);
			 // The notification goes to users with the ADMIN role and links to the admin server
			 // origin.
			 notificationStatus = InAppNotificationService.notifyAPM(notificationCode, 
					  InAppNotificationUtil.InAppNotificationTemplate.BASIC,InAppNotificationUtil.InAppNotificationCategory.GENERAL, 
					  centralHealthStatusNotification, userRoles, 0l);
		 } catch ( Exception e )
		 {
		 	e.printStackTrace();
		 }
    }

    public static String constructMailMessage(int severity, String mailSubject, String message,  String managedServerHostName,
    		int lostDays){
    	String finalContent = "";
    	String htmlTpl = null;
    	String severityMsg = "Warning";
    	try{
			// Severity 3 uses the warning template; any other value loads the critical template
			// and labels the message Critical. Templates are read relative to the working
			// directory.
			htmlTpl = FormatUtil.getContentsAsString("./conf/centralhealthstatuswarning.html");

			if(severity != 3 )
			{
				severityMsg = "Critical";
				htmlTpl = FormatUtil.getContentsAsString("./conf/centralhealthstatuscritical.html");
			}

			// Each placeholder is replaced in turn on the result of the previous step, so a
			// placeholder missing from the template is simply left unchanged.
			String topheading = FormatUtil.findReplace(htmlTpl, "~topheading~", 
					FormatUtil.getString("am.communicationlost.mail.table.header.healthstatus", 
							new String[] {"<a href=\""+getAdminServerOriginForCAS() +"\">"+getAdminServerHost()+"</a>", String.valueOf(lostDays)}));

			String probeNameHeader = FormatUtil.findReplace(topheading, "~probeNameHeader~", 
					FormatUtil.getString("am.webclient.managedserver.name"));
			String ProbeName = FormatUtil.findReplace(probeNameHeader, "~ProbeName~", getAMServerProperties().getProperty("am.appmanager.hostname") );

			String probeSubjectHeader = FormatUtil.findReplace(ProbeName, "~probeSubjectHeader~", 
					FormatUtil.getString("am.communicationlost.mail.table.column.alert"));
			String probeSubject = FormatUtil.findReplace(probeSubjectHeader, "~probeSubject~", mailSubject);
			
			String probeSeverityHeader = FormatUtil.findReplace(probeSubject, "~probeSeverityHeader~", 
					FormatUtil.getString("am.communicationlost.mail.table.column.severity"));
			String probeSeverity = FormatUtil.findReplace(probeSeverityHeader, "~probeSeverity~", severityMsg);
			
			String probeMessageHeader = FormatUtil.findReplace(probeSeverity, "~probeMessageHeader~", 
					FormatUtil.getString("am.communicationlost.mail.table.column.message"));
			String probeMessage = FormatUtil.findReplace(probeMessageHeader, "~probeMessage~", message);
			
			String probeMessageTimeHeader = FormatUtil.findReplace(probeMessage, "~probeMessageTimeHeader~", 
					FormatUtil.getString("am.communicationlost.mail.table.column.creationtime"));
			// The creation time uses the server's current time in month-day-year 24-hour form.
			SimpleDateFormat df2 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
			String probeMessageTime = FormatUtil.findReplace(probeMessageTimeHeader, "~probeMessageTime~", 
					df2.format(new Date()));
			
			String automatedMessage = FormatUtil.findReplace(probeMessageTime, "~automatedMessage~", 
					FormatUtil.getString("am.communicationlost.mail.automatedmail.message.probe"));
			
			String probeUrl = FormatUtil.findReplace(automatedMessage, "~probeUrl~", getApmUrl());
			finalContent = FormatUtil.findReplace(probeUrl, "~productName~", managedServerHostName);

	 	} catch ( Exception e ) {
	 		e.printStackTrace();
	 	}
	 	return finalContent;
    }

    public static Set<Integer> getManagedServerIDList() {
    	return managedServerIDList;
    }

    public static void setManagedServerIDList(Set<Integer> managedServerIDList) {
    	EnterpriseUtil.managedServerIDList = managedServerIDList;
    }
   
    public static boolean isAdminHavingManagedServers()
    {
    	// An empty set triggers a reload, so with no managed servers the database is queried on
    	// every call.
    	if(managedServerIDList.isEmpty())
    	{
    		cacheManagedServerIDList();
    	}
    	return managedServerIDList.size()>0;
    }
    
 	public static void cacheManagedServerIDList(){
 		ResultSet res = null;
         String masCountQuery = "SELECT ID FROM AM_MAS_SERVER WHERE SERVERTYPE='PY'";
         try 
         {
         // IDs are added to the existing set without clearing it, so removed servers stay until
         // the set is replaced.
         res = AMConnectionPool.executeQueryStmt(masCountQuery);
         while(res.next()) 
         {
	         managedServerIDList.add(res.getInt("ID"));
         }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         } 
         finally
         {
	         AMConnectionPool.closeResultSet(res);
         }
         AMLog.logSyncDebugExt("cacheManagedServerIDList : "+managedServerIDList.toString());
    }


	/**
	 * Method to get all the MAS in the setup
	 * 
	 * @return List of Properties holding the MAS
	 */
	public static List<Properties> getMASServerDetails() {

		List<Properties> toReturn = new ArrayList<Properties>();
		String query = null;
		ResultSet rs = null;
		try {
			// SERVERID is computed in SQL by dividing by the literal 10000000; STATUS is "Running"
			// for state 1000 and "NotRunning" otherwise. Properties cannot hold null, so a null
			// column throws and ends the list at that row.
			query = "SELECT (ALLOTED_GLOBAL_RANGE/10000000) AS SERVERID, SERVERNAME, DISPLAYNAME, HOST, PORT, SSLPORT, STATE, SERVERTYPE FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 ORDER BY SERVERID ASC";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Properties masDetails = new Properties();
				masDetails.setProperty("SERVERID", rs.getString("SERVERID"));
				masDetails.setProperty("SERVERNAME", rs.getString("SERVERNAME"));
				masDetails.setProperty("DISPLAYNAME",
						rs.getString("DISPLAYNAME"));
				masDetails.setProperty("HOST", rs.getString("HOST"));
				masDetails.setProperty("PORT", rs.getString("PORT"));
				masDetails.setProperty("SSLPORT", rs.getString("SSLPORT"));
				masDetails.setProperty("SERVERTYPE", rs.getString("SERVERTYPE"));

				Long state = rs.getLong("STATE");
				masDetails.setProperty("STATUS",
						state == 1000 ? "Running" : "NotRunning");

				toReturn.add(masDetails);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	public static HashMap<Long, String> getMASServerDisplayName() {

		HashMap<Long, String> toReturn = new HashMap<Long, String>();
		String query = null;
		ResultSet rs = null;
		try {
			query = "SELECT (ALLOTED_GLOBAL_RANGE/10000000) AS SERVERID, SERVERNAME, DISPLAYNAME, HOST, PORT, SSLPORT, STATE, SERVERTYPE FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 ORDER BY SERVERID ASC";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String serverId = rs.getString("SERVERID");
				String displayName = rs.getString("DISPLAYNAME");
				// Whitespace runs become single spaces and backslashes and double quotes are
				// escaped, so the name can sit inside a double-quoted string.
				displayName = displayName.trim().replaceAll("\\s+", " ").replace("\\", "\\\\").replace("\"", "\\\"");
				String hostname = rs.getString("HOST");
				String sslPort = rs.getString("SSLPORT");
				// Final form is "name (host_sslport) | <server id label>: id"; the map key is the
				// numeric server index.
				displayName = displayName +" (" + hostname + "_" + sslPort + ") | " + FormatUtil.getString("am.webclient.managedserver.serverid")+": "+ serverId;
				toReturn.put(Long.valueOf(serverId), displayName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	/**
	 * Pages AM_ATTRIBUTES by ATTRIBUTEID after the maxAMAttributeId cursor and returns
	 * minAMAttributeId, maxAMAttributeId and attributeIdList; with no rows the minimum is null and
	 * the cursor stays.
	 */
	public static Map<String, String> GetMinMaxRangeFromAMAttributeTable(String limit) {

		String query;
		ResultSet rs = null;
		PreparedStatement psQuery =null;
		Map<String, String> mapResult = new LinkedHashMap<String, String>();
		int count = 0;
		String minAttributeId = null;
		StringBuilder sb = new StringBuilder();

		try {
			query = "select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID>? order by ATTRIBUTEID asc";
			query = DBQueryUtil.getTopNValues(query, String.valueOf(Long.parseLong(limit)));

			psQuery = AMConnectionPool.getPreparedStatement(query);
			psQuery.setLong(1, Long.parseLong(maxAMAttributeId));
			rs = AMConnectionPool.executeQuery(psQuery);

			while (rs.next()) {
				String resId = String.valueOf(rs.getLong("ATTRIBUTEID"));
				if(count==0) {
					minAttributeId = resId;
					sb.append(resId);
				}else {
					sb.append(",").append(resId);
				}
				maxAMAttributeId = resId;
				count++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
		}

		mapResult.put("minAMAttributeId", minAttributeId);
		mapResult.put("maxAMAttributeId", maxAMAttributeId);
		mapResult.put("attributeIdList", sb.toString());

		return mapResult;
	}
	
	public static List<String> getMissingAttributeIdList() {
		return missingAttributeIdList;
	}

	public static void setMissingAttributeIdList(List<String> missingAttributeIdList) {
		EnterpriseUtil.missingAttributeIdList = missingAttributeIdList;
	}

	public static boolean isValueLessThanMillionPresent(String input) {
		// Every element must be an int; example "5,10000001" gives true because 5 is below
		// 10000000, and a non-numeric element throws.
		return Arrays.stream(input.split(",")).mapToInt(Integer::parseInt).anyMatch(value -> value < 10000000);
	}
	
	// Filter out any numbers less than 10 million
	public static String removeValuesLessThanThousand(String input) {
		// Example: "5,10000001,20000002" gives "10000001,20000002"; when nothing passes the result
		// is "".
		String result = Arrays.stream(input.split(",")).map(Integer::parseInt).filter(value -> value >= 10000000)
				.map(String::valueOf).collect(Collectors.joining(","));

		return result;
	}

	/**
	 * Pages AM_ATTRIBUTES_EXT after the maxAMAttributeExtId cursor; with no rows the minimum is
	 * reported as "0" rather than null.
	 */
	public static Map<String, String> GetMinMaxRangeFromAMAttributeExtTable(String limit) {
		
		String query = null;
		ResultSet rs = null;
		Map<String, String> mapResult = new LinkedHashMap<String, String>();
		int count = 0;
		long minAttributeExtId = 0;
		StringBuilder sb = new StringBuilder();

		try {
			query = "select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ATTRIBUTEID>" + maxAMAttributeExtId	+ " order by ATTRIBUTEID asc";
			query = DBQueryUtil.getTopNValues(query, String.valueOf(Long.parseLong(limit)));

			rs = AMConnectionPool.executeQueryStmt(query);

			while (rs.next()) {
				long resId = rs.getLong("ATTRIBUTEID");
				if(count==0) {
					minAttributeExtId = resId;
					sb.append(resId);
				}else {
					sb.append(",").append(resId);
				}
				maxAMAttributeExtId = resId;
				count++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		mapResult.put("minAMAttributeExtId", String.valueOf(minAttributeExtId));
		mapResult.put("maxAMAttributeExtId", String.valueOf(maxAMAttributeExtId));
		mapResult.put("attributeExtIdList", sb.toString());

		return mapResult;
	}
	
	public static List<String> getMissingAttributeExtIdList() {
		return missingAttributeExtIdList;
	}
	public static void setMissingAttributeExtIdList(List<String> missingAttributeExtIdList) {
		EnterpriseUtil.missingAttributeExtIdList = missingAttributeExtIdList;
	}

	
	public static Map<String, String> GetMinMaxRangeFromCollectDataTable(String limit) {
		String query = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> mapResult = new LinkedHashMap<String, String>();
		int count = 0;
		String minResourceId = null;
		StringBuilder sb = new StringBuilder();

		try {
			query = "SELECT MO.RESOURCEID, CD.RESOURCENAME, CD.TARGETADDRESS "
					+ "FROM AM_ManagedObject MO "
					+ "JOIN CollectData CD ON MO.RESOURCENAME=CD.RESOURCENAME "
					+ "WHERE MO.RESOURCEID > ? ORDER BY MO.RESOURCEID ASC";
			query = DBQueryUtil.getTopNValues(query, String.valueOf(Long.parseLong(limit)));

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(maxCollectDataResourceId));
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {
				String resId = String.valueOf(rs.getLong("RESOURCEID"));
				String resourceName = rs.getString("RESOURCENAME");
				String targetAddress = rs.getString("TARGETADDRESS");
				
				if(count==0) {
					minResourceId = resId;
					sb.append(resourceName).append("_").append(targetAddress);
				}else {
					sb.append(",").append(resourceName).append("_").append(targetAddress);
				}
				maxCollectDataResourceId = resId;
				count++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);;
		}

		mapResult.put("minResourceId", minResourceId);
		mapResult.put("maxResourceId", maxCollectDataResourceId);
		mapResult.put("collectDataList", sb.toString());
		return mapResult;
	}

	public static List<String> getMissingCollectDataList() {
		return missingCollectDataList;
	}

	public static void setMissingCollectDataList(List<String> missingCollectDataList) {
		EnterpriseUtil.missingCollectDataList = missingCollectDataList;
	}
	
	public static int getStaticAttributeSyncInstiatedServerId() {
		return staticAttributeSyncInstiatedServerId;
	}

	public static void setStaticAttributeSyncInstiatedServerId(int staticAttributeSyncInstiatedServerId) {
		EnterpriseUtil.staticAttributeSyncInstiatedServerId = staticAttributeSyncInstiatedServerId;
	}

	public static int getStaticAttributeExtSyncInstiatedServerId() {
		return staticAttributeExtSyncInstiatedServerId;
	}

	public static void setStaticAttributeExtSyncInstiatedServerId(int staticAttributeExtSyncInstiatedServerId) {
		EnterpriseUtil.staticAttributeExtSyncInstiatedServerId = staticAttributeExtSyncInstiatedServerId;
	}

	public static boolean isValidJson(String jsonString) {
        try {
            // Only a JSON array counts as valid: "[1,2]" gives true, while "{}" and plain text
            // give false.
            new JSONArray(jsonString);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
	
	public static boolean allowOtherManagedServerToCheckStaticEntries(int masId) {
		boolean returnFlag=false;
		// -1 means no server and gives false.
		if(masId != -1) {
			Properties prop= getManagedServerProperties(String.valueOf(masId*RANGE), true);
		    // Returns true when the server's range has no active row or its STATE is not "1000",
		    // e.g. server 3 looks up range 30000000.
		    if(prop == null || !("1000").equals(prop.get("STATE"))) {
			    returnFlag= true;
		    }
		}
		return returnFlag;
	}

	public static void insertMasSyncRecords(AMMasSyncInfo record) {
		
		AMLog.logSyncDebugExt("AMMasSyncInfo -->" + record.toString());
		
		PreparedStatement preparedStatement = null;
		String insertSql = "INSERT INTO AM_MAS_SYNC_INFO " +
		                   "(SERVERID, SERVERNAME, SYNCTYPE, SYNCSTARTTIME, " +
		                   "QUERYPREPROCESSINGTIMESEC, MANAGEDSERVERRESPONSEEXECUTIONTIMESEC, " +
		                   "QUERYTOTALEXECUTIONTIMESEC, POSTQUERYTOTALEXECUTIONTIMESEC, " +
		                   "RETRYATTEMPTS, SYNCENDTIME, SYNCEXECUTIONTIMESEC, " +
		                   "LOADFACTOR, SYNCSTATUS, SYNCSTATUSCODE, SQLFILENAME, " +
		                   "SQLFILESIZE, TOTALNOOFQUERYINSQLFILE, SYNCRESULTMESSAGE, COMMENTS, COLLECTIONTIME,QUERYEXITCODE) " +
		                   "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		try {
			preparedStatement = AMConnectionPool.getPreparedStatement(insertSql);
			preparedStatement.setInt(1, record.getServerId());
			preparedStatement.setString(2, record.getServerName());
			preparedStatement.setString(3, record.getSyncType());
			preparedStatement.setLong(4, record.getSyncStartTime());
			// Each duration is a seconds difference between two recorded timestamps; a timestamp
			// left at -1 stores -1 for that duration.
			preparedStatement.setLong(5, calculateExecutionTimeSeconds(record.getSyncStartTime(), record.getManagedServerRequestSendTime()));  // QUERYPREPROCESSINGTIMESEC
			preparedStatement.setLong(6, calculateExecutionTimeSeconds(record.getManagedServerRequestSendTime(), record.getManagedServerResponseTime()));  // MANAGEDSERVERRESPONSEEXECUTIONTIMESEC
			preparedStatement.setLong(7, calculateExecutionTimeSeconds(record.getQueryExecutionStartTime(), record.getQueryExecutionEndTime()));  // QUERYTOTALEXECUTIONTIMESEC
			preparedStatement.setLong(8, calculateExecutionTimeSeconds(record.getPostQueryExecutionStartTime(), record.getPostQueryExecutionEndTime()));  // POSTQUERYTOTALEXECUTIONTIMESEC
			preparedStatement.setInt(9, record.getRetryAttempts());
			preparedStatement.setLong(10, record.getSyncEndTime());	
			preparedStatement.setLong(11, calculateExecutionTimeSeconds(record.getSyncStartTime(), record.getSyncEndTime()));
			preparedStatement.setString(12, record.getLoadFactor());
			preparedStatement.setString(13, record.getSyncStatus());
			preparedStatement.setInt(14, record.getSyncStatusCode());
			preparedStatement.setString(15, record.getSqlFileName());
			preparedStatement.setInt(16, record.getSqlFileSize());
			preparedStatement.setInt(17, record.getTotalNoOfQueryInSqlFile());
			preparedStatement.setString(18, record.getSyncResultMessage());
			preparedStatement.setString(19, record.getComments());
			// COLLECTIONTIME is the insert time, which the sync details view orders and filters
			// by.
			preparedStatement.setLong(20, System.currentTimeMillis());
			preparedStatement.setInt(21, record.getQueryExitCode());
			AMConnectionPool.executeUpdateStmt(preparedStatement);
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("EnterpriseUtil :: insertMasSyncRecords() : Exception while inserting the record to AM_MAS_SYNC_INFO table: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
	}

	// Helper method to calculate execution times in seconds
	private static long calculateExecutionTimeSeconds(long startTime, long endTime) {
	    
		// Either time at -1 means not recorded and returns -1; otherwise milliseconds are divided
		// by 1000 with truncation, e.g. start 1000 and end 4500 give 3.
		long returnVal = -1;
	    if (endTime == -1L || startTime == -1L) {
				return returnVal;
		}

		long milliseconds = endTime - startTime;  
	    return (milliseconds / 1000);   
	}
	
	public static String extractTableName(String sql) {
		// Returns the first word after the earliest FROM, UPDATE or INTO in the text, in any case,
		// e.g. "delete from AM_X where ID=1" gives "AM_X"; "" when none is found.
		Pattern pattern = Pattern.compile("(?i)(?:from|update|into)\\s+(\\w+)");
		Matcher matcher = pattern.matcher(sql);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return "";
	}
	
	public static String hashMapToString(Map<String, Integer> hashMap) {
	    StringBuilder stringBuilder = new StringBuilder();
	    try {
	    	for (Map.Entry<String, Integer> entry : hashMap.entrySet()) {
		        // Example: {"a":1,"b":2} gives "a: 1, b: 2" in the map's iteration order; the last
		        // ", " is trimmed.
		        stringBuilder.append(entry.getKey()).append(": ").append(entry.getValue()).append(", ");
		    }
		
		    if (stringBuilder.length() > 1) {
		        stringBuilder.setLength(stringBuilder.length() - 2);
		    }
	    }catch(Exception e) {
	    	e.printStackTrace();
	    }

	    return stringBuilder.toString();
	}
	
	public static String extractLoadFactor(String sqlLine) {

	  String loadFactor = "-1";
	  try {
		    // Takes the quoted LOADFACTOR value from an SQL line, e.g. "set LOADFACTOR='3.2'"
		    // gives "3.2"; "-1" when absent.
		    String regex = "LOADFACTOR='([^']+)'";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(sqlLine);
	
			if (matcher.find()) {
		      loadFactor = matcher.group(1);
		    } 
	  }catch(Exception e) {
		  e.printStackTrace();
	  }

	  return loadFactor; 
	}

	
/**
 * Fills resultJsonArray with up to limit sync records, newest first, and returns the ID of the
 * last row as the paging key for the next call. timeline is a number of days back from now, 0 or
 * less meaning no time limit; lastSyncDetailsId above 0 continues after an earlier page.
 */
public static long getSyncDetailsWithLimit(int timeline, long lastSyncDetailsId, int limit,
			JsonArray resultJsonArray, String managedServerList) {

		long lastTime = -1;

		try {
			if (timeline > 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				// Example: timeline 7 moves the calendar back seven days and uses that instant in
				// milliseconds as the lower bound.
				cal.add(Calendar.DATE, -timeline);
				lastTime = cal.getTimeInMillis();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("EnterpriseUtil :: getSyncDetailsWithLimit() : Exception while getting the lastTime : "	+ e.getMessage());
		}

		String queryCondition = getQueryConditionToGetSyncDetails(lastTime, lastSyncDetailsId, managedServerList);
		String syncDetailsInfoQuery = "SELECT * FROM AM_MAS_SYNC_INFO ";

		if (queryCondition != null && queryCondition.length() > 0) {
			syncDetailsInfoQuery += queryCondition;
		}

		syncDetailsInfoQuery = DBQueryUtil.getTopNValues(syncDetailsInfoQuery, limit);

		AMLog.logSyncDebugExt("Query to Fetch sync details : " + syncDetailsInfoQuery);
		lastSyncDetailsId = fetchSyncDetailsForManagedServer(syncDetailsInfoQuery, resultJsonArray);

		return lastSyncDetailsId;
	}

	/**
	 * Conditions are ANDed: selected servers (admin server only), ID below the paging key, and
	 * collection time at or after the bound; results are always ordered by collection time
	 * descending.
	 */
	private static String getQueryConditionToGetSyncDetails(long lastTime, long lastSychDetailsId, String managedServers) {
		AMLog.logSyncDebugExt("getQueryConditionToGetSyncDetails : lasttime:" + lastTime + " lastSychDetailsId : " + lastSychDetailsId + " managedServer Ids : " + managedServers);
		StringBuilder query = new StringBuilder();
	    List<String> conditions = new ArrayList<>();

	    // Add conditions based on non-empty parameters
	    if (isAdminServer() && !managedServers.isEmpty()) {
	    	// Example: "2,5" gives "((SERVERID >= 2 AND SERVERID < 3) OR (SERVERID >= 5 AND
	    	// SERVERID < 6))"; each id must be numeric and managedServers must not be null.
	    	StringBuilder managedServerQueryCond = new StringBuilder("(");
			String[] managedServerList= managedServers.split(",");
			for(int i = 0; i < managedServerList.length; i++)
			{
				int masId = Integer.parseInt(managedServerList[i]);
				long startId = masId ;
				long endId = masId+1 ;
				managedServerQueryCond.append("(SERVERID >= " + startId).append(" AND SERVERID < " + (endId)+ ") ");
	
				if(i < (managedServerList.length-1))
					managedServerQueryCond.append(" OR ");
			}
			managedServerQueryCond.append(")");
			conditions.add(managedServerQueryCond.toString());
	    }
		// The paging key restricts by ID while ordering is by collection time, so it pages
		// correctly only while both increase together.
		if(lastSychDetailsId > 0) {
            conditions.add(" ID < "+lastSychDetailsId) ;
        } 
		if(lastTime > 0l) {
        	conditions.add("COLLECTIONTIME >= "+lastTime);
        } 

	    // Construct the final query string
	    if (!conditions.isEmpty()) {
	        query.append("WHERE ").append(String.join(" AND ", conditions));
	    }
	    
	    query.append(" ORDER BY COLLECTIONTIME DESC");

	    return query.toString();
	
	}


    /**
     * Helper method to fetch sync details for managed server and populate in JSON array.
     *
     * @param query SQL query to execute
     * @param auditResultJson JSON array to populate with sync details
     * @return The last sync details ID retrieved
     */
    private static long fetchSyncDetailsForManagedServer(String query, JsonArray auditResultJson) {
        ResultSet rs = null;
        long lastSyncDetailsId = 0;
        try {
            // The second argument is passed so that isLast can be called on the result set.
            rs = AMConnectionPool.executeQueryStmt(query, true);
            while (rs.next()) {
                JsonObject eachLog = new JsonObject();
                try {
                    // The last row's ID is kept as the next paging key; 0 is returned when no row
                    // was read.
                    if (rs.isLast()) {
                        lastSyncDetailsId = rs.getLong("ID");
                    }
                    eachLog.addProperty("ID", rs.getLong("ID"));
                    eachLog.addProperty("SERVERID", rs.getInt("SERVERID"));
                    eachLog.addProperty("SERVERNAME", AMSecurityUtil.encodeHTML(rs.getString("SERVERNAME")));
                    eachLog.addProperty("SYNCTYPE", rs.getString("SYNCTYPE"));
                    // Format the time fields
                    eachLog.addProperty("SYNCSTARTTIME", FormatUtil.millisecondsToDate(rs.getLong("SYNCSTARTTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("QUERYPREPROCESSINGTIMESEC", rs.getLong("QUERYPREPROCESSINGTIMESEC"));
                    eachLog.addProperty("MANAGEDSERVERRESPONSEEXECUTIONTIMESEC", rs.getLong("MANAGEDSERVERRESPONSEEXECUTIONTIMESEC"));
                    eachLog.addProperty("QUERYTOTALEXECUTIONTIMESEC", rs.getLong("QUERYTOTALEXECUTIONTIMESEC"));
                    eachLog.addProperty("POSTQUERYTOTALEXECUTIONTIMESEC", rs.getLong("POSTQUERYTOTALEXECUTIONTIMESEC"));
                    eachLog.addProperty("RETRYATTEMPTS", rs.getInt("RETRYATTEMPTS"));
                    eachLog.addProperty("SYNCENDTIME", FormatUtil.millisecondsToDate(rs.getLong("SYNCENDTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("SYNCEXECUTIONTIMESEC", rs.getLong("SYNCEXECUTIONTIMESEC"));
                    eachLog.addProperty("LOADFACTOR", rs.getString("LOADFACTOR") == null ? "" : rs.getString("LOADFACTOR"));
                    eachLog.addProperty("SYNCSTATUS", rs.getString("SYNCSTATUS"));
                    eachLog.addProperty("SYNCSTATUSCODE", rs.getInt("SYNCSTATUSCODE"));
                    eachLog.addProperty("SQLFILENAME", rs.getString("SQLFILENAME"));
                    eachLog.addProperty("SQLFILESIZE", rs.getInt("SQLFILESIZE"));
                    eachLog.addProperty("TOTALNOOFQUERYINSQLFILE", rs.getLong("TOTALNOOFQUERYINSQLFILE"));

                    // Clean and encode sync result message
                    String syncResultMessage = rs.getString("SYNCRESULTMESSAGE").replaceAll("[\\p{Cntrl}]", "");
                    // Control characters are stripped and the text HTML-encoded; a null message
                    // throws inside the per-row try, so that row is left out.
                    eachLog.addProperty("SYNCRESULTMESSAGE", AMSecurityUtil.encodeHTML(syncResultMessage));

                    eachLog.addProperty("COMMENTS", rs.getString("COMMENTS") == null ? "" : rs.getString("COMMENTS"));
                    eachLog.addProperty("COLLECTIONTIME", FormatUtil.millisecondsToDate(rs.getLong("COLLECTIONTIME"), "MMM dd, yyyy hh:mm:ss a"));
                    eachLog.addProperty("QUERYEXITCODE", rs.getInt("QUERYEXITCODE"));
                    auditResultJson.add(eachLog);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("EnterpriseUtil :: fetchSyncDetailsForManagedServer() : Exception while iterating the resultset data of AM_MAS_SYNC_INFO table: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("EnterpriseUtil :: fetchSyncDetailsForManagedServer() : Exception while getting the fetching the data from AM_MAS_SYNC_INFO table: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return lastSyncDetailsId;
    }

    public static void openErrorHtml() {
        try {
            int communicationLostMonitorDisableTime = 7;
            // The final-day message is split on periods into the troubleshooting lines of the
            // error page, using 7 days.
            List message = Arrays.asList(FormatUtil.getString("am.communicationlost.mail.message.finalday", new String[]{String.valueOf(communicationLostMonitorDisableTime)}).split("\\."));
            AMErrorPage.openPage("Managed server is shut down", FormatUtil.getString("am.communicationlost.webclient.alert.critical", new String[]{EnterpriseUtil.getAMServerProperties().getProperty("am.appmanager.hostname"), "<a href=\"" + EnterpriseUtil.getAdminServerOriginForCAS() + "\">" + EnterpriseUtil.getAdminServerHost() + "</a>", String.valueOf(communicationLostMonitorDisableTime)}), AMErrorPage.constructTroubleshootSection(message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Boolean isMasMonitorLimitExceed() {
        Boolean isMonitorLimitExceeded = false;
        try {
            // Only a managed server is checked; elsewhere the result is false.
            if (EnterpriseUtil.isManagedServer()) {
                Long probeMaxMonitorLimit = Long.parseLong(DBUtil.getServerConfigValue("am.max.monitorcount.mas"));
                Integer masMonitorCount = DBUtil.getNumberOfMonitors();
                // The limit is reached when the count equals it, e.g. 750 monitors with a limit of
                // 750 gives true.
                if (masMonitorCount >= probeMaxMonitorLimit) {
                    isMonitorLimitExceeded = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isMonitorLimitExceeded;
    }

    public static String getMASMonitorLimitErrorMessage() {
        String errorMessage = null;
        try {
            String probeMaxMonitorLimit = DBUtil.getServerConfigValue("am.max.monitorcount.mas");
            errorMessage = FormatUtil.getString("registered.mas.monitor.restriction", new String[]{probeMaxMonitorLimit});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return errorMessage;
    }

    public static Timer getResyncReportTableTimer(String tableName) {
        return resyncReportTableTimer.get(tableName);
    }

    public static ConcurrentHashMap<String, Timer> getResyncReportTableTimer() {
        return resyncReportTableTimer;
    }

    public static void setResyncReportTableTimer(String tableName, Timer t) {
        // Cancelling the previous timer for the same table keeps one timer per table.
        Timer temp = getResyncReportTableTimer(tableName);
        if (temp != null) {
            temp.cancel();
        }
        resyncReportTableTimer.put(tableName, t);
    }

    public static boolean isReportSyncEnabled() {
        return isReportSyncEnabled;
    }

    public static void setReportSyncEnabled(boolean isReportSyncEnabled) {
        EnterpriseUtil.isReportSyncEnabled = isReportSyncEnabled;
    }

    /**
     * Universal method to perform HTTP requests on admin server enterprise API endpoints with failover support.
     * Handles GET, POST, PUT, DELETE and other HTTP methods based on the method parameter with dynamic content type support.
     *
     * <p><b>IMPORTANT:</b> This method automatically appends the managed server ID as a query parameter.
     * Do NOT include <code>?masId=&lt;server_id&gt;</code> in the URL parameter, as it will be added automatically.
     *
     * @param rparams Map containing all request parameters including url, host, port, method, contentType, payload, timeout, failover, syncKey and serverId
     * @return HTTPResponse containing the HTTP response from the admin server
     * @throws Exception if the request fails after both primary and standby attempts (when failover is enabled)
     */
    public static HTTPResponse performEERequest(Map<String, Object> rparams) throws Exception {
        String url = (String) rparams.get("url");
        String serverId = (String) rparams.get("serverId");

        if (url == null || serverId == null) {
            throw new IllegalArgumentException("Mandatory parameters url, serverId are required");
        }

        // Defaults: this server's sync key, the admin host and port, GET, application/json, 60 and
        // failover on; a port may be an Integer or any value whose text parses as one.
        String syncKey = (String) rparams.get("syncKey") != null ? rparams.get("syncKey").toString() : Constants.getSyncKey();
        String host = rparams.get("host") != null ? rparams.get("host").toString() : getAdminServerHost();
        int port = rparams.get("port") instanceof Integer ? (Integer) rparams.get("port") : (rparams.get("port") != null ? Integer.parseInt(rparams.get("port").toString()) : Integer.parseInt(getAdminServerPort()));
        String method = rparams.get("method") != null ? rparams.get("method").toString() : "GET";
        String contentType = rparams.get("contentType") != null ? rparams.get("contentType").toString() : "application/json";
        int timeout = rparams.get("timeout") != null ? Integer.parseInt(rparams.get("timeout").toString()) : 60;
        Object payload = rparams.get("payload");
        boolean enableFailover = rparams.get("failover") != null ? Boolean.parseBoolean(rparams.get("failover").toString()) : true;

        HTTPResponse result = null;
        String origHost = host;
        int origPort = port;

        try {
            HTTPRequest request = new HTTPRequest(host, port, true);

            try {
                result = EnterpriseUtil.performEEAPIRequest(request, syncKey, url, serverId, method, contentType, timeout, payload);
            } catch (ConnectException ce) {
                // Only a ConnectException triggers failover, and only to a standby whose host and
                // port are both set and not "N.A"; any other failure is wrapped and thrown.
                if (!enableFailover) {
                    throw new Exception("Connection failed to managed server at " + origHost + ":" + origPort, ce);
                }

                String standbyHost = getStandbyAdminServerHost();
                String standbyPortStr = getStandbyAdminServerPort();

                if (standbyHost == null || "N.A".equals(standbyHost) || standbyPortStr == null || "N.A".equals(standbyPortStr)) {
                    throw new Exception("Connection failed to managed server at " + origHost + ":" + origPort, ce);
                }

                host = standbyHost;
                try {
                    port = Integer.parseInt(standbyPortStr);
                } catch (Exception e) {
                    throw new Exception("Invalid standby port: " + standbyPortStr, e);
                }

                // The standby request reuses the same URL, key and payload, so the call is retried
                // once.
                HTTPRequest failoverRequest = new HTTPRequest(host, port, true);
                result = EnterpriseUtil.performEEAPIRequest(failoverRequest, syncKey, url, serverId, method, contentType, timeout, payload);
            }
            return result;
        } catch (Exception ex) {
            AMLog.debug("EnterpriseUtil :: performManagedServerAPI() : API failed. URL: " + url + " Exception: " + ex.getMessage(), ex);
            throw new Exception("performManagedServerAPI failed: " + ex.getMessage(), ex);
        }
    }

    private static HTTPResponse performEEAPIRequest(HTTPRequest request, String syncKey, String url, String serverId, String method, String contentType, int timeout, Object payload) throws Exception {
        URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();

        // masId is always appended with "?", so a URL that already has a query string gets a
        // second "?".
        request.setUrlpath(url + "?masId=" + serverId);
        request.setConnectionTimeout(timeout);

        HashMap<String, String> headerProps = new HashMap<String, String>();
        // The key is URL-encoded into the header.
        headerProps.put("eeSyncKey", EnterpriseUtil.encodeString(syncKey));
        
        // For DELETE requests with form-urlencoded content type
        if ("DELETE".equalsIgnoreCase(method) && "application/x-www-form-urlencoded".equals(contentType)) {
            headerProps.put("Content-Type", "application/x-www-form-urlencoded");
        }
        
        request.setHeaders(headerProps);

        request.setSensitiveHeaderNames(new String[]{"eeSyncKey"});
        request.setSensitiveParamNames(new String[]{"eeSyncKey"});

        // Set payload based on content type and method
        if (payload != null) {
            // For JSON content
            if ("application/json".equals(contentType)) {
                // JSON and XML use "J"/"X" or their PUT forms; plain text keeps the method; form
                // data must be a Multimap or Map, and any other payload type is sent without a
                // body.
                String formSubmissionMethod = "PUT".equalsIgnoreCase(method) ? "J_PUT" : "J";
                request.setTextPayload(formSubmissionMethod, payload.toString());
            }
            // For XML content
            else if ("application/xml".equals(contentType)) {
                String formSubmissionMethod = "PUT".equalsIgnoreCase(method) ? "X_PUT" : "X";
                request.setTextPayload(formSubmissionMethod, payload.toString());
            }
            // For plain text content
            else if ("text/plain".equals(contentType)) {
                request.setTextPayload(method, payload.toString());
            }
            // For form data
            else if ("application/x-www-form-urlencoded".equals(contentType)) {
                if (payload instanceof Multimap) {
                    request.setFormSubmissionData(method, (Multimap) payload);
                } else if (payload instanceof Map) {
                    request.setFormSubmissionData(method, (Map) payload);
                }
            }
        } else {
            // No payload - for GET, DELETE, HEAD requests without content
            request.setFormSubmissionData(method);
        }

        request.setURLResponseLevel(true);
        request.enableResponseHeader(true);

        // The proxy is chosen for the host actually being called, so a standby host can use
        // different proxy settings.
        boolean useProxy = ProxyUtil.isProxyRequired(request.getHostname());
        if (useProxy) {
            request.setProxyProps(ProxyUtil.getProxyProps());
        }

        return urlUtil.getResponse(request);
    }

    /**
     * Universal method to perform HTTP requests on admin server enterprise API endpoints with failover support.
     * This method supports both simple enterprise endpoints (masId only) and sync endpoints (with syncKey).
     * Uses EEAPIRequest to encapsulate all request parameters including requestType.
     *
     * <p><b>IMPORTANT:</b> For request types other than 2, this method automatically appends the managed server ID
     * as a query parameter. Do NOT include <code>?masId=&lt;server_id&gt;</code> in the URL parameter, as it will be
     * added automatically.
     *
     * @param requestParams EEAPIRequest object containing all request parameters including url, host, port, method, contentType, payload, timeout, failover, serverId, syncKey, and requestType
     * @return HTTPResponse containing the HTTP response from the endpoint
     * @throws Exception if the request fails after both primary and standby attempts (when failover is enabled)
     */
    public static HTTPResponse performEERequest(EEAPIRequest requestParams) throws Exception {
        String url = requestParams.getUrl();
        String serverId = requestParams.getServerId();

        if (url == null || serverId == null) {
            throw new IllegalArgumentException("Mandatory parameters url, serverId are required");
        }

        String host = requestParams.getHost() != null ? requestParams.getHost() : getAdminServerHost();
        // A port of 0 or less means the admin port; unlike the map overload, failover is driven by
        // the response's error code rather than by an exception.
        int port = requestParams.getPort() > 0 ? requestParams.getPort() : Integer.parseInt(getAdminServerPort());
        boolean enableFailover = requestParams.isFailover();

        HTTPResponse result = null;
        String origHost = host;
        int origPort = port;

        try {
            HTTPRequest httpRequest = new HTTPRequest(host, port, true);

            // First attempt with primary host
            result = EnterpriseUtil.performEEAPIRequest(httpRequest, requestParams);

            // Check for connection failed error code and retry with standby if failover is enabled
            if (result.getErrorCode() == 5301) {
                // With failover off, or with no usable standby, the failed attempt ends in an
                // exception rather than returning the response.
                if (!enableFailover) {
                    throw new Exception("Connection failed to managed server at " + origHost + ":" + origPort);
                }

                String standbyHost = getStandbyAdminServerHost();
                String standbyPortStr = getStandbyAdminServerPort();

                if (standbyHost == null || "N.A".equals(standbyHost) || standbyPortStr == null || "N.A".equals(standbyPortStr)) {
                    throw new Exception("Connection failed to managed server at " + origHost + ":" + origPort);
                }

                // Retry with standby host
                host = standbyHost;
                try {
                    port = Integer.parseInt(standbyPortStr);
                } catch (Exception e) {
                    throw new Exception("Invalid standby port: " + standbyPortStr, e);
                }

                HTTPRequest failoverRequest = new HTTPRequest(host, port, true);
                result = EnterpriseUtil.performEEAPIRequest(failoverRequest, requestParams);
            }
            return result;
        } catch (Exception ex) {
            AMLog.debug("EnterpriseUtil :: performManagedServerAPI() : API failed. URL: " + url + " Exception: " + ex.getMessage(), ex);
            throw new Exception("performManagedServerAPI failed: " + ex.getMessage(), ex);
        }
    }

    private static HTTPResponse performEEAPIRequest(HTTPRequest request, EEAPIRequest requestParams) throws Exception {
        URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();

        String url = requestParams.getUrl();
        String serverId = requestParams.getServerId();
        // Type 2 sends the URL unchanged and does not fill in a missing sync key; every other type
        // appends masId and fills the key from this server's sync key.
        int requestType = requestParams.getRequestType();

        // Set URL path based on request type
        if (requestType == 2) {
            // Simple enterprise endpoint - use URL as-is
            request.setUrlpath(url);
        } else {
            // Other types: append masId and add syncKey if needed
            request.setUrlpath(url + "?masId=" + serverId);

            // Add syncKey if not already provided
            String syncKey = requestParams.getSyncKey();
            // The header built below encodes the key, so the stored key stays plain.
            if (syncKey == null) {
                syncKey = Constants.getSyncKey();
                requestParams.setSyncKey(syncKey);
            }
        }

        request.setConnectionTimeout(requestParams.getTimeout());

        HashMap<String, String> headerProps = new HashMap<String, String>();
        // With type 2 and no key, encodeString gets null and the header value becomes "".
        headerProps.put("eeSyncKey", EnterpriseUtil.encodeString(requestParams.getSyncKey()));

        // For DELETE requests with form-urlencoded content type
        if ("DELETE".equalsIgnoreCase(requestParams.getMethod()) && "application/x-www-form-urlencoded".equals(requestParams.getContentType())) {
            // For DELETE with form encoding the Content-Type header is set explicitly.
            headerProps.put("Content-Type", "application/x-www-form-urlencoded");
        }

        request.setHeaders(headerProps);

        request.setSensitiveHeaderNames(new String[]{"eeSyncKey"});
        request.setSensitiveParamNames(new String[]{"eeSyncKey"});

        // Determine the method token to use based on method and content type
        String methodToken = APISyncTaskService.getMethodToken(requestParams.getMethod(), requestParams.getContentType());

        // Set payload based on content type and method
        if (requestParams.getPayload() != null) {
            // For JSON content
            if ("application/json".equals(requestParams.getContentType())) {
                request.setTextPayload(methodToken, requestParams.getPayload().toString());
            }
            // For XML content
            else if ("application/xml".equals(requestParams.getContentType())) {
                request.setTextPayload(methodToken, requestParams.getPayload().toString());
            }
            // For plain text content
            else if ("text/plain".equals(requestParams.getContentType())) {
                request.setTextPayload(methodToken, requestParams.getPayload().toString());
            }
            // For form data
            else if ("application/x-www-form-urlencoded".equals(requestParams.getContentType())) {
                if (requestParams.getPayload() instanceof Multimap) {
                    request.setFormSubmissionData(methodToken, (Multimap) requestParams.getPayload());
                } else if (requestParams.getPayload() instanceof Map) {
                    request.setFormSubmissionData(methodToken, (Map) requestParams.getPayload());
                }
            }
        } else {
            // No payload - for GET, DELETE, HEAD requests without content
            request.setFormSubmissionData(methodToken);
        }

        request.setURLResponseLevel(true);
        request.enableResponseHeader(true);

        boolean useProxy = ProxyUtil.isProxyRequired(request.getHostname());
        if (useProxy) {
            request.setProxyProps(ProxyUtil.getProxyProps());
        }

        // Returns the raw response, so the caller checks its error code and reads the stream.
        HTTPResponse response = urlUtil.getResponse(request);

        return response;
    }

    /**
     * Synchronized so the timestamp used for query file names comes from a single point.
     */
    private static synchronized long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Apply license file using CMDClass.
     * This method validates the license file and applies it to the system.
     *
     * @param licFilePath The path to the license file to be applied
     * @throws Exception if the license file is invalid
     */
    public static void applyLicenseFile(String licFilePath) throws Exception {
        // Validates and applies a license file by the same steps as upgradeLicenseFromAdminServer,
        // without downloading or evaluation extension, and without deleting or copying the file. A
        // file with no users throws; a failed validation is only logged, so the caller sees a
        // normal return.
        AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: Applying license from file : " + licFilePath);

        // Create CMDClass instance and get user list to validate file
        CMDClass cmd = new CMDClass();
        Vector users = cmd.getUserList(licFilePath);

        if (users == null || users.size() == 0) {
            throw new Exception("Enterprise : Invalid License File - " + licFilePath);
        }

        // Get the user from the license file
        String user = (String) users.elementAt(0);

        // Set up license utilities
        LUtil.setISMP(true);
        Wield.getInstance();
        Validation valid = Validation.getInstance();

        // Set the web property and validate the license
        System.setProperty("IsWeb", "true");

        // The first user in the file is validated against the current directory; the server
        // property cache is refreshed whatever the outcome.
        boolean success = valid.doValidation(".", user, licFilePath, false, false);

        // Cache AMS properties after license change
        try {
            new AMCacheHandler().cacheAMSProps();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (success) {
            AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: License apply success");
        } else {
            AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: Enterprise : License apply failure");
            AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: License migration failure error code " + LUtil.getErrorCode());
            AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: License migration failure error message " + LUtil.getErrorMessage());
            AMLog.logSyncDebugExt("EnterpriseUtil :: applyLicenseFile() :: License migration failure detailed error message " + LUtil.getDetailedErrorMessage());
        }
    }

    /**
     * Check if 2 or more BE's are configured for replication in BEFailover table
     * This method fetches data from BEFailover table. to check for failover setup
     * @return true if the BEFailover table holds 2 or more entries
     */
    public static boolean isFailoverSetup(){
        boolean isFailover = false;
        ResultSet rs = null;
        try{
            String query = "SELECT COUNT(*) AS COUNT FROM BEFailover";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                // Two or more BEFailover rows count as a failover setup; an empty table, a single
                // row or a query error gives false.
                int count = rs.getInt("COUNT");
                isFailover = (count >= 2);
            }
        } catch (Exception e) {
            AMLog.debug("EnterpriseUtil :: isFailoverMode() : Exception while checking failover mode: " + e.getMessage(), e);
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return isFailover;
    }
}
