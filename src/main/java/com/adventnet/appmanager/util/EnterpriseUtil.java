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

public class EnterpriseUtil {
	private static Hashtable<String, String> masIDvsHostDetails = new Hashtable<String, String>();
	public static ConcurrentHashMap<String, String> probeUserTickets = new ConcurrentHashMap<String, String>();
	private static boolean queryUpdateinProgress = false;
	private static boolean queryAdditioninProgress = false;
	public static String oldUpdateQueriesFilename = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"updatequeries.conf";  // No I18N
	public static String updateQueriesFileHomeDir = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"updatequeries";  // No I18N
	public static String updateQueriesFilename = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"updatequeries"+File.separator+"updatequeries";  // No I18N
	public static ConcurrentHashMap<String, String> masIdsVsDispNames = new ConcurrentHashMap<String, String>();
	private static String START_RESID_RANGE = "10000000";   //No I18N
	public static int RANGE = 10000000;
	
	public static int telnetLoginTimeOut = 30000;
    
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
	
	private static String SERVERTYPE = NORMAL_SERVER;
	public static String deleteDetailsFilePath = System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "delete_commands.list";	// No I18N
	public static String deleteMonitorsKey = "deleteMonitors";	// No I18N
	public static String deleteUnknowMonitorOrGroup = "deleteUnknowMonitorOrGroup";	// No I18N
	public static String deleteBAKey = "deleteBA";	// No I18N
	
	private static boolean upgradeRequired = false;
	
	private static boolean isLicenseExtended = false;
	
	private static boolean adminServerEdited = false;
    
	private static boolean uriCollectorAccess = false;
	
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
	
	public static List masListInfo = new ArrayList();
	
	public static boolean primaryAttempt= false;
	public static boolean standbyAttempt=false;
        
	private static Properties currentAdminServerProps = new Properties();
	
	private static HashMap<Integer, Integer> masMonitorCountMap = new HashMap<Integer, Integer>();
	/**
	 * This pattern matches key, token and password style names.
	 */
	private static String regex = "(token|Token|Key|key|Password|password|pwd)";// No I18N
	
	private static List<String> missingAlertMonitorResourceId = new ArrayList<String>();
	private static List<Timer> timerList = new ArrayList<Timer>();
	public static String maxId=EnterpriseUtil.START_RESID_RANGE;
	
	private static List<String > misMatchAlertQueryList = new ArrayList<String>();
	
	public static String maxResourceId = EnterpriseUtil.START_RESID_RANGE;
	
	private static List<String> missingMOList = new ArrayList<String>();
        
        private static final Object WRITELOCK = new Object();
	
	public static String maxRelationshipId = "0";
    private static List<String> missingPCMList = new ArrayList<>();
    static List<String> missedDowntimeDataList = new ArrayList<String>();
        
        public static long lastUpdateTimeOfAdminServer = -1;

	/**
	 * Lost-connection day thresholds: attention after 1 day, trouble after 4 days, with a maximum
	 * of 7 days.
	 */
	public static final int MAX_CONNECTION_DAYS = 7;
	public static final int ATTENTION_DAYS = 1;
	public static final int TROUBLE_DAYS = 4;
        
	public static final int RUNNING = 0;
	public static final int DOWN = 1;
	public static final int CONNECTIONLOST_ATTENTION = 3;
	public static final int CONNECTIONLOST_TROUBLE = 5;
	public static final int CONNECTIONLOST_CRITICAL = 7;
	public static String adminHealthStatusMessage = "";
	
	public static Set<Integer> managedServerIDList = new HashSet<Integer>();
        
        public static String maxAMAttributeId = "0";
	
	public static List<String > missingAttributeIdList = new ArrayList<String>();
	
        public static long maxAMAttributeExtId = 0;

	public static List<String > missingAttributeExtIdList = new ArrayList<String>();
	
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

        private static String currentUpdateQueryFileName=null;
	/**
	 * The size limit is 100 MB, which is 100 × 1024 × 1024 = 104857600 bytes.
	 */
	private static long maxFileSize = 104857600L;
        private static ConcurrentHashMap <String, Timer> resyncReportTableTimer = new ConcurrentHashMap<String, Timer>();
	
	private static boolean isReportSyncEnabled = false;
	
	public static final String PROBE_RUNNING="Running";
	public static final String PROBE_SHUTDOWN="Shutdown";
	public static final String PROBE_SYNCDISABLED="SyncDisabled";
	public static final long ADMIN_SERVER_RANGE = 10000L;
	
	/**
	 * Runs only when the ugLe.lock file exists. It then flags a license upgrade for all managed
	 * servers, removes the lock file so the work is not repeated, and requests a task scheduler
	 * reset.
	 */
	public static void performUpdateLicenseTasks(){
		try{
			File licenseUpgradeLockFile = new File("."+File.separator+"classes"+File.separator+"ugLe.lock");
			if( licenseUpgradeLockFile.exists() ){
				setLicenseUpgradeRequiredForManagedServers(true);
				boolean licenseFileDeleted = licenseUpgradeLockFile.delete();
				System.out.println(" Enterprise : License Upgrade needed for all Managed Servers as it was updated by command line in Admin Server. "+licenseFileDeleted);
				
				FreeEditionDetails.setResetTaskSchedulerDetails(true);
				
				//deleting extn license file
				File extensionLicenseFile = new File(FreeEditionDetails.getFreeEditionDetails().extensionLicenseFilePath);
				// The extension license file is removed only for registered users or the "NFS"
				// user type, and only when the file exists.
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
	 * Returns the cached id for host and port, keyed as host + "_" + port, so repeat lookups skip
	 * the database. A miss with no matching row returns null, and null is never cached, so that
	 * lookup is retried on every call.
	 */
	public static String getMasID(String hostName,int port) {
		String masId= masIDvsHostDetails.get(hostName+"_"+port);
		if(masId!=null){
			return masId;
		}
		// quotes in the host name are doubled so they stay inside the SQL literal
		String safeHostName = hostName == null ? null : hostName.replace("'", "''");
		String masIDurl="select ALLOTED_GLOBAL_RANGE from AM_MAS_SERVER where HOST='"+safeHostName+"' AND SSLPORT="+port;
		ResultSet rs = null;
		try{
			rs=AMConnectionPool.executeQueryStmt(masIDurl);
			// If more than one row matches, the last row's range decides the id.
			while(rs.next()){
					int range = rs.getInt(1);
					masId=""+getManagedServerIndex(range);
			}		
		}catch(Exception e){
            e.printStackTrace();
		}finally{
		AMConnectionPool.closeStatement(rs);
        }
	// Only a resolved id goes into the cache, so later calls for this host and port come back from
	// memory even if the row changes.
	if(masId!=null){
		masIDvsHostDetails.put(hostName+"_"+port,masId);
    }
	return masId;
    }
    
	/**
	 * Sends the discovery JSON to a probe and returns the response body, with its lines joined and
	 * no separators. A non-200 reply returns null, and any exception returns "-1". Callers must
	 * tell these two apart.
	 */
	public static String sendRequestAndGetResponse(String url, JSONObject discoveryObject, String method)
	{
		ObjectInputStream in = null;
		String toRet = null;
		try
		{
			Properties formProps = new Properties();
			// The apikey is sent as its own form field and removed from the JSON before it is
			// serialized. The caller's object is changed by this call.
			formProps.setProperty("apikey", discoveryObject.getString("apikey"));
			discoveryObject.remove("apikey");
			formProps.setProperty("networkDetails", discoveryObject.toString());
			AMLog.logDiscoveryInfo("action class sendReq: url :" + url);
			AMLog.logDiscoveryInfo("action class sendReq: formProps :" + formProps);
			// The URL is decoded before parsing, so percent-encoded host, port or path parts are
			// resolved here.
			URL urlObj = new URL(URLDecoder.decode(url));
			// The probe id is looked up from host and port. An unknown probe gives a null id,
			// parseInt then throws, and the method returns "-1".
			int probeID = Integer.parseInt(EnterpriseUtil.getMasID(urlObj.getHost(), urlObj.getPort()));
			EnterpriseConnectionUtil connUtil = new EnterpriseConnectionUtil();
			HTTPResponse responseFromMAS = connUtil.initProbeConnection(urlObj.getHost(), urlObj.getPort(), urlObj.getFile()).setMethod(method).setParam(EnterpriseConnectionUtil.convertToMap(formProps)).getProbeServerResponse(probeID);
			int responseCode = responseFromMAS.getResponseCode();
			AMLog.debug("NewDiscoveryAction::sendRequestAndGetResponse() Response code for the request is :" + responseCode);

			if (responseCode == 200)
			{
				String urlResponse = null;
				StringBuilder responseStrBuilder = new StringBuilder();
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

	/**
	 * Same as the three-argument form, using the "Post" method.
	 */
	public static String sendRequestAndGetResponse(String url, JSONObject discoveryObject)
	{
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
	
	/**
	 * End of the resource id block, equal to the start plus RANGE. With the defaults, 10000000 +
	 * 10000000 = 20000000. A start id that is not numeric makes parseInt throw.
	 */
	public static int getDistributedEndResourceId(){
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
		return "https://"+ADMIN_HOST+":"+ADMIN_PORT;
	}
	/**
	 * A single trailing dot is removed from the host name, so "host.example." is stored as
	 * "host.example". Null and empty values are stored as they are.
	 */
	public static void setAdminServerHost(String ADMIN_HOST_ARG){
		try{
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
	
	/**
	 * Setting the upgrade flag always clears the license-extended flag first, whether the new
	 * value is true or false.
	 */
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
	
	/**
	 * The checks run in this order: admin, managed, cloud, plugin, then standalone. A server that
	 * matches more than one kind gets the first label that matches.
	 */
	public static String getServerTypeDisplayName() {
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
		return SERVERTYPE.equals(CLOUD_EDITION);
	}
	
	public static boolean isPlugin()
	{
	    return PluginUtil.isPlugin();
	}
        
	/**
	 * True only while the server type is still the default NORMAL_SERVER value.
	 */
	public static boolean isProfEdition(){
		return SERVERTYPE.equals(NORMAL_SERVER);
	}
	
	public static String getEditionType(){
		return editionType;
	}
	
	public static boolean isIt360MSPEdition(){
		return isIt360MSPEdition;
	}
	/**
	 * The flag latches. Once MSP edition and admin server are both true, it stays true even if
	 * either is later cleared.
	 */
	public static boolean isIt360MSPAdminServer(){
		if(isIt360MSPEdition() && isAdminServer()){
			isIt360MSPAdminServer =true;
		}
		return isIt360MSPAdminServer;
	}
	/**
	 * This flag latches in the same way, for MSP edition combined with a managed server.
	 */
	public static boolean isIt360MSPManagedServer(){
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

			Class it360Class = Class.forName(className);
			Method it360Method = it360Class.getMethod(methodName,new Class[]{String.class,Vector.class});
			// The Class object is passed as the target, which only works because
			// filterSiteBasedResourceIds is looked up as a static method.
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
}
