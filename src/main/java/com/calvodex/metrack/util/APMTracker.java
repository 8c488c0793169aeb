/*
 * Collects usage statistics from the application's database, configuration and license state and
 * pushes them to the METrack service on a schedule, running as a RunProcessInterface process.
 * callMain decides once at startup whether to start a background thread running initMETracker,
 * which sets up timers and an optional retry executor that call dataUpload. dataUpload refreshes
 * status files, builds a METrack client with optional proxy settings and calls updateUsageStatics.
 * updateUsageStatics fetches a query set from the service, fills one Properties object per form
 * through the load* helpers, stamps the build number on each and sends them all in one multi-form
 * request. shutDown notifies METrack when usage statistics are enabled.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBPerformanceUtil;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.LicenseUtil;
import com.adventnet.appmanager.util.LoadFactorCalculator;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SWMgmtUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.me.apm.genai.util.GenAIUtil;
import com.me.apm.mcp.util.MCPTracker;
import com.me.apm.usermanagement.util.SAMLUtil;
import com.me.tools.zcutil.ApplicationData;
import com.me.tools.zcutil.LoadQuery;
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements RunProcessInterface, so callMain, isInitialized and shutDown are its entry points;
 * each upload runs off the caller's thread, on timers scheduled from the thread that callMain
 * starts.
 */
public class APMTracker implements RunProcessInterface
{
    /**
     * Set true at the end of callMain whether or not the tracker was started or an exception
     * occurred, and at once while data pre-population runs; it says nothing about whether any
     * upload has happened.
     */
    private boolean isInitialized = false;
    /**
     * Counts runs of the five-minute startup retry task; it is read and incremented only inside
     * that task, which stops itself on the run where the value is four.
     */
    private int startupTimerTaskCount = 0;

    @Override
    public void callMain(String[] strings)
    {
        try {
			// Boolean.getBoolean reads a JVM system property, so the tracker is skipped while that
			// property is "true"; isInitialized is still set so startup can proceed.
			if (Boolean.getBoolean("isDataPrePopulationStart")) {
				isInitialized = true;
				return;
			}
			// Timestamp and uninstall properties are written on each start, before the eligibility
			// check; an exception in either jumps to the catch, so no tracker thread starts.
			TrackerUtil.insertMETrackerTimeStampDetails();
			TrackerUninstallUtil.writeUninstallProps(null);
			/*
			  ME tracker is initialised when:
			  1. the installation is outside the internal domain and not an internal mac installation,
			     or internal validation is enabled, and
			  2. the build is an Admin Server or Professional edition.
			 */
			String domainName = InetAddress.getLocalHost().getCanonicalHostName();
			// The canonical host name is lower-cased so the domain match ignores case.
			Boolean isValidDomain= (domainName!=null && !domainName.toLowerCase().contains("corp-internal.example"));
			Boolean isMacInternalInstallation = TrackerUtil.isMacInternalInstallation();
			Boolean isValidBuildType =  EnterpriseUtil.isAdminServer() || EnterpriseUtil.isProfEdition();
			Boolean isInternalValidation = DBUtil.getGlobalConfigValueasBoolean("am.metracker.internal.datapush.enabled");

			// && binds tighter than ||, so this reads ((valid domain and not an internal mac
			// install) or internal validation) and a valid build type; internal validation
			// overrides both location checks but not the build type.
			if ((isValidDomain && !isMacInternalInstallation || isInternalValidation) && isValidBuildType) {
				// initMETracker runs on its own thread so callMain returns at once; that thread
				// only schedules timers and then ends.
				new Thread(() -> initMETracker()).start();
				AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is Initialized");
			} else if (!isValidDomain) {
				AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is not Initialized. Reason: Build installed in our internal domain.");
			} else {
				AMLog.logTrackerInfo("APMTracker :: ME Tracker Thread is not Initialized. Reason: Build type is different.");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
        this.isInitialized = true;
    }

    /**
     * Chooses the push interval from the user type and schedules the uploads on java.util.Timer
     * threads. For user type "T" the interval is one day (1000*60*60*24 = 86,400,000 ms) and a
     * one-minute startup upload is added; any other type gets seven days (604,800,000 ms). A null
     * user type throws on trim and is caught, so nothing is scheduled.
     */
    public void initMETracker() {
		try {
			// Determine the time period for data push based on the user type
			String usertype = FreeEditionDetails.getFreeEditionDetails().getUserType();
			long timeperiod =  1000L * 60 * 60 * 24 * 7;	 // 7 days	
			// Compared after trimming, so spaces around the user type do not change the outcome.
			if("T".equals(usertype.trim())){						
				timeperiod =  1000L * 60 * 60 * 24;	// 1 day							
				// Initial data upload after 1 min
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						// Passing true makes loadConfigurationDetails leave out the database size
						// on this first, early upload.
						dataUpload(true);
						// If the product has not finished starting by this first run, a
						// single-threaded executor retries every five minutes: runs at 5, 10, 15,
						// 20 and 25 minutes see counts 0 to 4. The first run that finds the
						// product started uploads in full and shuts the executor down; the run
						// with count 4 shuts it down either way, so there are at most five retries
						// and at most one of them uploads.
						if (!Boolean.getBoolean("isProductStartedSuccessfully")) {
							// startup not  completed within 1min time frame, run the task every 5 mins,maximum 5 times.
							ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
							executorService.scheduleAtFixedRate(() -> {
								boolean terminateProcess = false;
								// Upload once the product has started, within the first 5 runs
								if(startupTimerTaskCount < 5 && Boolean.getBoolean("isProductStartedSuccessfully")){
									//upload the data
									dataUpload();
									terminateProcess = true;
								}else if(startupTimerTaskCount >= 4){
									terminateProcess =  true;
								}
								startupTimerTaskCount++;
								// Shutdown the executor service after the specified time
								if(terminateProcess) {
									executorService.shutdown();
								}
							}, 5, 5, TimeUnit.MINUTES);
						}
					}
				}, 1000L * 60);  
			}
			/*
			 * Push the data 30 minutes after ME tracker initiation, then once every time period
			 */
			Timer time = new Timer();
			// dataUpload catches every Exception, which keeps this Timer alive, since an exception
			// thrown out of a TimerTask cancels its Timer. For user type "T" this repeating task
			// runs alongside the one-minute startup timer.
			time.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					dataUpload();
				}
			}, 1000L * 60 * 30, timeperiod);
		} catch (Exception ex) {
			AMLog.logTrackerInfo("APMTracker :: initMETracker() :: Exception occurred while initialize a ME Tracker data push. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Regular scheduled upload, with the time-consuming steps included.
	 */
	private void dataUpload() {
		dataUpload(false);
	}

	/**
	 * Runs one upload cycle: refreshes the data-push status and startup details, then, only when
	 * the usagestatistics global config flag is on, builds a METrack client and sends the usage
	 * forms. Exceptions are logged and swallowed so the calling timer or executor keeps running.
	 */
	private void dataUpload(Boolean skipTimeConsumingProcess) {
		try {
			// Paired with MyThreadLocal.removeperformanceTask in the finally block, so whatever
			// this call sets up is undone on every exit path of the cycle.
			MyThreadLocal.getperformanceTask();
			boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
			// The push status is recorded before the flag is acted on, so a disabled push is
			// written to the uninstall file too.
			TrackerUninstallUtil.updateDataPushStatus(isUpload);
			// With internal validation on, the uninstall file is also marked on each cycle.
			if(DBUtil.getGlobalConfigValueasBoolean("am.metracker.internal.datapush.enabled")){
				TrackerUninstallUtil.updateTrackerUninstallFile("IsInternalValidation");
			}
			// Startup details are saved on each cycle before the upload decision, so they are kept
			// even when pushing is off.
			TrackerUtil.saveProcessStartupDetailsinDB();
			if(isUpload){
				Properties proxyProp = getProxyDetails();
				// Passes 3 when DBQueryUtil.isPgsql(), else 2 when isMssql(), else 1; the isPgsql
				// check is made first.
				int databaseType = DBQueryUtil.isPgsql() ? 3 : DBQueryUtil.isMssql() ? 2 : 1;
				// A fresh client is built on every cycle with proxyProp null when no proxy is
				// used; appStart and updateUserDetails run before updateUsageStatics, which goes
				// through the static METrack.getZCUtil().
				METrack tracker = new METrack(TrackerUtil.CONF_DIR, PureUtils.rootDir, null, null, null,false,proxyProp,null, databaseType);
				tracker.appStart();
				METrack.updateUserDetails(proxyProp);
				updateUsageStatics(proxyProp,skipTimeConsumingProcess);
			}else if(!isUpload){
				AMLog.logTrackerInfo("APMTracker :: Data was not updated to the ME Tracker Application. Reason: User disabled the data push.");
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("APMTracker :: dataUpload() :: Exception occurred while uploading a data to ME Tracker. Error Message: "+ex.getMessage());
			ex.printStackTrace();
		}finally {
			MyThreadLocal.removeperformanceTask();
		}
	}

	/**
	 * Builds and sends the usage forms. formDetails starts with one empty Properties per name in
	 * TrackerUtil.TRACKER_FORM_DETAILS; query sets fetched from the service fill forms through
	 * TrackerUtil.queryFormMapping, then each load* helper adds its own keys. Helpers look their
	 * form up by name, so a form name missing from that list reaches them as null. Each form, even
	 * an empty one, is sent with BuildNumber added.
	 */
	private void updateUsageStatics(Properties proxyProps,Boolean skipTimeConsumingProcess) {
        try {
			String buildNumber = AppManagerUtil.getAPMBuildNumber();
			HashMap<String, Properties> formDetails = new HashMap<>();
			TrackerUtil.TRACKER_FORM_DETAILS.forEach(formName -> formDetails.put(formName, new Properties()));
			// The record view is named by the "queryview" config value; when SecurityUtil.isValid
			// rejects the result the cycle ends here and nothing is sent.
			JSONObject query = METrack.getZCUtil().viewJsonRecord(METrack.getZCUtil().getConfValue().getProperty("queryview"),null,proxyProps);
			if(!SecurityUtil.isValid(query)) {
				AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Unable to update usage data in ME Tracker due to network connectivity issues.");
				return;
			}
			LoadQuery lq = new LoadQuery(query);
			if (lq != null) {
				// Each entry maps a query-set name to a form name; a failure in one set is logged
				// and the remaining sets still load.
				for (Map.Entry<String, String> queryMapping: TrackerUtil.queryFormMapping.entrySet()) {
					try {
						Properties queryDetails = lq.getLoadQuery(queryMapping.getKey());
						String formName = queryMapping.getValue();
						loadValuesInProperties(queryDetails,formDetails.get(formName));
					}catch (Exception ex) {
						AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Exception occurred while uploading a data to ME Tracker for queryMapping: "
								+queryMapping+". Error Message: "+ex.getMessage());
						ex.printStackTrace();
					}
				}
				// The shared inputload form is written in this order: the "All" set, the
				// "POSTGRESQL" set when isPgsql() holds, then loadBasicDetails and loadOPMDetails
				// below; a later write to the same key replaces an earlier one.
				Properties inputload = formDetails.get("inputload");
				loadMainQueryDetails(lq.getLoadQuery("All"),inputload);
				if(DBQueryUtil.isPgsql()) {
					loadValuesInProperties(lq.getLoadQuery("POSTGRESQL"),inputload);
				}
				// The "GLOBALCONFIG" set writes its values into the local global config instead of
				// into a form.
				updateGlobalConfigValue(lq.getLoadQuery("GLOBALCONFIG"));
			}
			// Basic details
			loadBasicDetails(formDetails.get("inputload"));
			// Get OPM Details
			loadOPMDetails(formDetails.get("inputload"));
			// Configuration
			loadConfigurationDetails(formDetails.get("inputConfigDetails"),skipTimeConsumingProcess);
			// Both integration loaders add into the same inputintegration form with putAll, so a
			// key returned by both ends up with the SIEM loader's value.
			loadCustomIntegrationsDetails(formDetails.get("inputintegration"));
			loadSIEMDetails(formDetails.get("inputintegration"));
			loadGenAIDetails(formDetails.get("inputGenAIDetails"));
			// Discovery details
			loadDiscoveryDetails(formDetails.get("inputDiscoveryDetails"));
			// License details
			loadLicenseDetails(formDetails.get("inputlicense"));
			//Get Microsoft App Details
			loadMicrosoftAppsDetails(formDetails.get("inputMiddlewareDetails"));
			loadApplicationServerDetails(formDetails.get("inputAppServerDetails"));
			loadAgentMonitoringDetails(formDetails.get("inputAgentMonitoringDetails"));
			loadAPMInsightDetails(formDetails.get("inputAPMInsightDetails"));
			// From here down to the send, the MCP, web-table and error-log loaders have no local
			// try: an exception from any of them reaches the method's outer catch and nothing is
			// sent this cycle.
			MCPTracker.getMCPDetails(formDetails.get("inputMCPDetails"));
			// Load cloud child Details
			loadCloudForm2Details(formDetails.get("inputCloudChildDetails"));
			//Load Web Table Details
			WEBTableMETrackerUtil.loadWebFormData(formDetails.get("inputWebTeam"));
			TrackerErrorUtil.loadErrorDetails(formDetails.get("inputErrorLogs"));
			// Send the Usage data to METracker URL
			ApplicationData appData = new ApplicationData();
			// BuildNumber is stamped on each form before it is added under its form name; a
			// failure on one form is logged and the others are still added.
			for (Map.Entry<String, Properties> trackerDetails: formDetails.entrySet() ) {
				try {
					Properties formValues = trackerDetails.getValue();
					formValues.setProperty("BuildNumber", buildNumber);
					appData.addRecord(trackerDetails.getKey(), formValues);
				}catch (Exception ex) {
					AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Exception occurred while uploading a data to ME Tracker for trackerDetails: "
							+trackerDetails+". Error Message: "+ex.getMessage());
					ex.printStackTrace();
				}
			}
			//Include the EUM Details
			if(DBUtil.getGlobalConfigValueasBoolean("eumUsageStatistics")){
				appData.addRecords("inputEUMAgentDetails",WEBTableMETrackerUtil.getEUMAgentData());
			}
			//Include the RUM Details
			if(DBUtil.getGlobalConfigValueasBoolean("rumUsageStatistics")){
				appData.addRecords("inputRUMAgentDetails", WEBTableMETrackerUtil.getRUMAgentData());
			}
			//Include the EE Sync Details
			if(DBUtil.getGlobalConfigValueasBoolean("am.metracker.ee.sync")){
				appData.addRecords("inputEESyncDetails",TrackerUtil.getEESyncDetails());
			}
			//Include the Prometheus Integration Details
			appData.addRecords("inputPrometheusDetails", TrackerUtil.getPrometheusDetails());
			// A single request carries all forms and records; the raw response is logged only when
			// internal validation is enabled.
			String response = METrack.updateMultiFormdData(appData,proxyProps);
			if(DBUtil.getGlobalConfigValueasBoolean("am.metracker.internal.datapush.enabled")){
				AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Usage Data has updated in ME Tracker. Response from ME Tracker: "+response);
			}else {
				AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Usage Data has updated in ME Tracker.");
			}
        } catch (Exception ex) {
			AMLog.logTrackerInfo("APMTracker :: updateUsageStatics() :: Exception occurred while sending data. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
        }
    }

	/**
	 * loadValuesInProperties - method created for execute multiple queries at a time and put values into Properties
	 * @param queryProps
	 * @param resultProps
	 */
	private void loadValuesInProperties(Properties queryProps,Properties resultProps) {
		// Each property key names a result and its value is the SQL, which
		// TrackerUtil.loadQueryValuesInProperties runs into resultProps. A query that fails is
		// logged and the loop moves to the next key; a queryProps that SecurityUtil.isValid
		// rejects leaves resultProps unchanged.
		try {
			if(!SecurityUtil.isValid(queryProps)) {
				return;
			}
			for (Enumeration queryValues = queryProps.propertyNames(); queryValues.hasMoreElements();) {
				try {
					String key = (String)queryValues.nextElement();
					String query = queryProps.getProperty(key);
					TrackerUtil.loadQueryValuesInProperties(query, key, resultProps);
				} catch (Exception ex) {
					AMLog.logTrackerInfo("APMTracker :: loadValuesInProperties() :: Exception occurred while loading the Query output inside the While loop. Error Message: "+ex.getMessage());
					ex.printStackTrace();
				}
			}
		}catch(Exception e) {
			AMLog.logTrackerInfo("APMTracker :: loadValuesInProperties() :: Exception occurred while loading the Query output. Error Message :: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Copies only the first row's value into resultProps, and no row leaves the key unset;
	 * rs.getString(name) looks the column up by label, so the query must alias its column exactly
	 * as the key.
	 */
	private void loadSingleColumnQueryValuesInProperties(String query, String name, Properties resultProps) {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				resultProps.setProperty(name, rs.getString(name));
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("APMTracker :: sendUsageDetails() :: Exception occurred while executing the Query. Query Name :: "+name+" :: Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * loadMainQueryDetails - method created for execute multiple queries at a time and put values into Properties
	 * @param mainQueries
	 * @param inputload
	 */
	private void loadMainQueryDetails(Properties mainQueries,Properties inputload) {
		// Routes each query of the "All" set: a "monitortype" key uses the general loader when not
		// on PostgreSQL; otherwise keys listed in TrackerUtil.singleColumnQuery take the first-row
		// path; on PostgreSQL a "monitortype" key outside that list is skipped; every other key
		// uses the general loader.
		try {
			if(!SecurityUtil.isValid(mainQueries)) {
				return;
			}
			for (Enumeration primaryValues = mainQueries.propertyNames(); primaryValues.hasMoreElements();) {
				try {
					String key = (String)primaryValues.nextElement();
					String query = mainQueries.getProperty(key);
					if("monitortype".equals(key) && !DBQueryUtil.isPgsql()){
						TrackerUtil.loadQueryValuesInProperties(query,key,inputload);
					} else if (TrackerUtil.singleColumnQuery.contains(key)) {
						loadSingleColumnQueryValuesInProperties(query,key,inputload);
					} else{
						if("monitortype".equals(key)){
							continue;
						}
						TrackerUtil.loadQueryValuesInProperties(query,key,inputload);
					}

				} catch (Exception ex) {
					AMLog.logTrackerInfo("APMTracker :: loadQueryValuesInProperties() :: Exception occurred while loading the main Query inside the While loop. Error Message: "+ex.getMessage());
					ex.printStackTrace();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * method to load the basic details
	 * @param inputload
	 */
	private static void loadBasicDetails(Properties inputload) {
		// Absent values leave the "did" and "NewMonitorAddSucceed" keys out of the form instead of
		// writing empty strings.
		try {
			if (DBUtil.hasGlobalConfigValue("did")) {
				inputload.setProperty("did",DBUtil.getGlobalConfigValue("did"));
			}
			String newMonitorAddSucceed = TrackerUtil.getTimeStampValue("NewMonitorAddSucceed");
			if(newMonitorAddSucceed != null){
				inputload.setProperty("NewMonitorAddSucceed",newMonitorAddSucceed);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the three plugin flags as "true"/"false" strings and, in plugin mode, the plugin
	 * identifiers when known, its version and the silent-installation status. It runs twice per
	 * cycle, for inputload and for inputConfigDetails through loadConfigurationDetails, so both
	 * forms carry these keys.
	 */
	public static void loadOPMDetails(Properties inputload){
		try{
			String isOPMPlus 	        = PluginUtil.isOPMPlus() ? "true" : "false";
			String isOPMPlusElBasedLic 	= PluginUtil.isOPMPlusElBasedLic() ? "true" : "false";
			String isPlugin 	        = PluginUtil.isPlugin() ? "true" : "false";
			inputload.setProperty("IsOPMPlus",isOPMPlus );
			inputload.setProperty("IsOPMPlusElementBasedLicense",isOPMPlusElBasedLic);
			inputload.setProperty("IsPlugin",isPlugin);
			if(PluginUtil.isPlugin()){
				String opmDID = TrackerUtil.getOPMDID();
				String customerId = TrackerUtil.getOPMMeTrackerCustomerId();
				if(opmDID != null){
                    inputload.setProperty("OPMDID",opmDID);
                }
                if(customerId != null){
					inputload.setProperty("OPMCustomerId",customerId);
				}
				inputload.setProperty("OPMBuildNumber",String.valueOf(RequestUtil.getOPMVersion()));
				TrackerUtil.getAPMPluginSilentInstallationStatus(inputload);
			}
		}catch (Exception ex){
			AMLog.logTrackerInfo("APMTracker :: loadOPMDetails() :: Exception occurred while fetching the OPM Details. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Gathers runtime, database, thread, license and feature settings into the configuration form;
	 * skipTimeConsumingProcess true, as on the first startup upload, leaves out DatabaseSize. One
	 * try covers the whole method, so the first exception skips every key after it.
	 */
	private static void loadConfigurationDetails(java.util.Properties inputProps,Boolean skipTimeConsumingProcess){
		try {
			loadOPMDetails(inputProps);
			inputProps.put("Edition", TrackerUninstallUtil.getProductEditionProp(EnterpriseUtil.getServerType()));
			inputProps.put("LoadFactor", LoadFactorCalculator.getLoadFactor());
			// am.server.service defaults to "false" when unset, but the other system properties
			// can be null, and Properties, a Hashtable, throws on a null value, which ends the
			// method at the outer catch.
			inputProps.put("IsAPMStartedAsService",System.getProperty("am.server.service","false"));
			inputProps.put("TomcatVersion",System.getProperty("tomcat.version"));
			inputProps.put("JavaVersion",System.getProperty("java.version"));
			inputProps.put("JavaVendor",System.getProperty("java.vendor"));
			inputProps.put("DatabaseVersion",DBPerformanceUtil.getAPMDatabaseVersion());
			if(!skipTimeConsumingProcess) {
				inputProps.put("DatabaseSize",DBPerformanceUtil.getAPMDatabaseSize());
			}
			if(DBQueryUtil.isMssql()){
				inputProps.put("MSSQLDatabaseDriver",Constants.isMSJdbcDriver() ? "Microsoft JDBC Driver" :"jTDS JDBC Driver");
			}
			// The three AMCacheHandler maps are loaded lazily on first use and each is read under
			// key "0"; getOrDefault covers a missing setting with "0", but a missing "0" entry
			// ends the method through the outer catch.
			if (AMCacheHandler.dbparamsMap.isEmpty()) {
				AMCacheHandler.getDBParamsProps();
			}
			inputProps.put("DatabaseConnectionsCount",AMCacheHandler.dbparamsMap.get("0").getOrDefault("NON_TRANS_CONNECTIONS","0"));
			if (AMCacheHandler.jvmParamsMap.isEmpty()) {
				AMCacheHandler.readJVMparamsFromStartupFile();
			}
			HashMap<String, String> jvmParamsMap = AMCacheHandler.jvmParamsMap.get("0");
			inputProps.put("MaximumPermgenSize",jvmParamsMap.getOrDefault("maxPermgenSize","0"));
			inputProps.put("MaximumJavaHeapSize",jvmParamsMap.getOrDefault("maxHeap","0"));
			if (AMCacheHandler.threadsMap.isEmpty()) {
				AMCacheHandler.readThreadsConfFileProps();
			}
			HashMap<String, String> threadsMap = AMCacheHandler.threadsMap.get("0");
			inputProps.put("MainThread",threadsMap.getOrDefault("main","0"));
			inputProps.put("URLMonitorThread",threadsMap.getOrDefault("URLMonitor","0"));
			inputProps.put("KeyValueMonitorThread",threadsMap.getOrDefault("KeyValue_Monitor","0"));
			inputProps.put("MQSeriesThread",threadsMap.getOrDefault("MQSeries","0"));
			inputProps.put("DataCollectionThread",threadsMap.getOrDefault("DataCollection","0"));
			inputProps.put("CustomMonitorThread",threadsMap.getOrDefault("CustomMonitor","0"));
			inputProps.put("QueryMonitorThread",threadsMap.getOrDefault("QueryMonitor","0"));
			// Several values here, such as this JsonObject and the license counts, are stored in
			// Properties as objects, not strings.
			JsonObject licenseDetails = FreeEditionDetails.getFreeEditionDetails().geNFSLicenseDetails();
			if(licenseDetails != null){
				inputProps.put("LicenseDetails",licenseDetails);
			}
			// For element-based OPM-plus licensing the purchased and used counts come from the SAM
			// bundle figures; otherwise from the permitted-monitor count and the monitor count
			// without natives.
			inputProps.put("PurchasedMonitorCount",PluginUtil.isOPMPlusElBasedLic() ? ((Integer)PluginUtil.getSAMBundleCountFromOPM().get("MaxLicenseCount")): FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted());
			inputProps.put("LicenseMonitorCount",PluginUtil.isOPMPlusElBasedLic() ? ((Integer)Constants.getSAMCategoryCount(true).get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString())):Constants.getNoofMonitors_withoutnatives());
			inputProps.put("LicenseV1MonitorCount",PluginUtil.isOPMPlusElBasedLic() ? ((Integer)Constants.getSAMCategoryCount(true,true).get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString())):Constants.getNoofMonitors_withoutnatives(true));
			// Reads LicenseMonitorCount back from inputProps and casts it to Integer, so it must
			// stay after the line that stores that key.
			inputProps.put("LicenseV2MonitorCount",LicenseUtil.getNoofMonitorsForNewLicenseModel((Integer)inputProps.get("LicenseMonitorCount")).get("TotalMonitorCount"));
			// LicenseV2 when IsV2LicenseModelEnabled is on and either the license is not
			// element-based OPM-plus or license.model.v2.enable.for.opm is on; e.g. V2 enabled
			// with element-based licensing and the override off gives LicenseV1.
			inputProps.put("CurrentLicenseModel",DBUtil.getGlobalConfigValueasBoolean("IsV2LicenseModelEnabled") && (!PluginUtil.isOPMPlusElBasedLic() || DBUtil.getGlobalConfigValueasBoolean("license.model.v2.enable.for.opm")) ? "LicenseV2" :"LicenseV1");
			inputProps.put("LicenseConsumedPercentage",FreeEditionDetails.getLicenseConsumedPercentage());
			if (PluginUtil.isOPMPlusElBasedLic()){
				inputProps.put("SAMBundleNormalLicenseMonitorCount",Constants.getNoofMonitors_withoutnatives());
			}
			// Child-count details and the primary-key table list are added only when present, so
			// an absent key means none were found.
			JsonArray monitorDetails = DBPerformanceUtil.getMonitorDetailsWithHugeChild();
			if(monitorDetails != null && monitorDetails.size() > 0 ){
				inputProps.put("ChildMoCountDetails",monitorDetails);
			}
			if(EnterpriseUtil.isAdminServer()){
				inputProps.put("MASMonitorCount",DBPerformanceUtil.getManagedServerMonitorDetails());
			}
			String primaryKeyUpdatedTables = TrackerUtil.getMetrackDetailsValue("PrimaryKeyUpdatedTables","DBSchemaPrimaryKeyUpdatedTables");
			if(primaryKeyUpdatedTables != null){
				inputProps.put("PrimaryKeyUpdatedTables",primaryKeyUpdatedTables);
			}
			TrackerUtil.loadForecastAlertDetails(inputProps);
			TrackerUtil.getCofiguredScheduleReportsCount(inputProps);
			inputProps.putAll(SAMLUtil.getMETrackerSAMLDetails());
			inputProps.put("IsVirtualIPEnabled",TrackerUtil.getVirtualIPStatus());
			if(TrackerUtil.isIndianTimezone()){
				String machineUniqueId = TrackerUtil.getMachineUniqueId();
				if(machineUniqueId != null){
					inputProps.put("InternalUniqueId",machineUniqueId);
				}
			}
			//WIDGET Details
			String widgetQuery = "SELECT 'PerformanceWidgets' AS WidgetType, count(WIDGETTYPE) FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE IN (1,2,3,4) "+
								"UNION ALL "+
								"SELECT 'AvailabilityAndHealthWidgets', count(WIDGETTYPE) FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE IN (102,104,105,106,107,108,109,110,111,304) "+
								"UNION ALL "+
								"SELECT 'AlarmWidgets', count(WIDGETTYPE) FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE IN (51,52,53,54) "+
								"UNION ALL "+
								"SELECT 'MonitorGroupWidgets', count(WIDGETTYPE) FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE IN (201,202,203,204,205,206,21) "+
								"UNION ALL "+
								"SELECT 'UtilityWidgets', count(WIDGETTYPE) FROM AM_MYPAGE_WIDGETS WHERE WIDGETTYPE IN (301,302,303)";
			// The UNION ALL returns one row per widget category with its count over
			// AM_MYPAGE_WIDGETS; the type-id lists are fixed in the query, so a new widget type is
			// counted only once it is added to one of them.
			TrackerUtil.loadQueryValuesInProperties(widgetQuery,"WidgetType",inputProps);
		}catch (Exception ex){
			AMLog.logTrackerInfo("APMTracker :: loadOPMDetails() :: Exception occurred while fetching the Configuration Details. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Adds one JSON object per discovery source, from TrackerUtil.getAddedMonitorsCount keyed by
	 * the source label, plus the discovered-but-not-added count from
	 * TrackerUtil.getMonitorTypeCountFromTable. Each is stored only when non-null and non-empty,
	 * so a source with nothing sends no key.
	 */
	private static void loadDiscoveryDetails(java.util.Properties inputProps){
		try {
			JSONObject monitorsAddedViaAutoDiscovery = TrackerUtil.getAddedMonitorsCount("Added via Automatic server discovery");
			if(monitorsAddedViaAutoDiscovery != null && monitorsAddedViaAutoDiscovery.length() > 0){
				inputProps.put("MonitorsAddedViaAutoDiscovery",monitorsAddedViaAutoDiscovery);
			}
			JSONObject monitorsAddedViaADDM = TrackerUtil.getAddedMonitorsCount("Added via Network Discovery");
			if(monitorsAddedViaADDM != null && monitorsAddedViaADDM.length() > 0){
				inputProps.put("MonitorsAddedViaADDM",monitorsAddedViaADDM);
			}
			JSONObject monitorsAddedViaADDMPromotion = TrackerUtil.getAddedMonitorsCount("Added via ADDM Promotion");
			if(monitorsAddedViaADDMPromotion != null && monitorsAddedViaADDMPromotion.length() > 0){
				inputProps.put("MonitorsAddedViaADDMPromotion",monitorsAddedViaADDMPromotion);
			}
			JSONObject monitorsAddedViaServerDiscovery = TrackerUtil.getAddedMonitorsCount("Added via Server Discovery");
			if(monitorsAddedViaServerDiscovery != null && monitorsAddedViaServerDiscovery.length() > 0){
				inputProps.put("MonitorAddedViaServerDiscovry",monitorsAddedViaServerDiscovery);
			}

			JSONObject monitorsAddedViaPluginDiscoveryWithCred = TrackerUtil.getAddedMonitorsCount("Added via Plugin Discovery with Credential Sync");
			if(monitorsAddedViaPluginDiscoveryWithCred != null && monitorsAddedViaPluginDiscoveryWithCred.length() > 0){
				inputProps.put("MonitorAddedViaPluginCredSync",monitorsAddedViaPluginDiscoveryWithCred);
			}

			JSONObject monitorsDiscoveredViaADDMPromotionNotAdded = TrackerUtil.getMonitorTypeCountFromTable();
			if(monitorsDiscoveredViaADDMPromotionNotAdded != null && monitorsDiscoveredViaADDMPromotionNotAdded.length() > 0){
				inputProps.put("ADDMPromotionUnmonitoredMons",monitorsDiscoveredViaADDMPromotionNotAdded);
			}

		}catch (Exception ex){
			AMLog.logTrackerInfo("APMTracker :: loadDiscoveryDetails() :: Exception occurred while fetching the Discovery Details. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * updateGlobalConfigValue - method created for update value in AM_GLOBALCONFIG table based on query output
	 * @param query
	 */
	private void updateGlobalConfigValue(Properties query) {
		// Each key is a global config name and its trimmed value is written to that name; a value
		// containing the SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME= text has it removed first,
		// e.g. "SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME= abc" is stored as "abc". Entries
		// with a rejected key or value are skipped, and one failed write does not stop the others.
		try {
			if(!SecurityUtil.isValid(query)) {
				return;
			}
			for (Enumeration primaryValues = query.propertyNames(); primaryValues.hasMoreElements();) {
				try {
					String key = (String)primaryValues.nextElement();
					String value = query.getProperty(key);					
					if(SecurityUtil.isValid(key)  && SecurityUtil.isValid(value)) {
						if(value.contains("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME=")) {
							value = value.replace("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME=", "");					
						}
						DBUtil.insertOrUpdateGlobalConfigValue(key, value.trim());
					}
				} catch (Exception e) {
					AMLog.logTrackerInfo("APMTracker :: updateGlobalConfigValue() :: Exception occurred while update value in AM_GLOBALCONFIG table in while loop. Error Message :: "+e.getMessage());					
					e.printStackTrace();
				}		
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("APMTracker :: updateGlobalConfigValue() :: Exception occurred while update value in AM_GLOBALCONFIG table. Error Message :: "+ex.getMessage());
			ex.printStackTrace();
		}		
	}

	/**
	 * Copies each add-on status entry into the license form; a null status leaves the form empty.
	 */
	private void loadLicenseDetails(Properties licenseProps) {
		try {
			Properties addonStatus = FreeEditionDetails.getFreeEditionDetails().getAddonStatus();
			if (addonStatus != null) {
				licenseProps.putAll(addonStatus);
			}
		} catch (Exception ex) {
			AMLog.logTrackerInfo("APMTracker :: loadLicenseDetails() :: Exception occurred while fetching the Addon License Details. :: Error Message :: "+ex.getMessage() );
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the proxy properties when the useproxy flag is on, also writing them through
	 * TrackerUtil.writeProxyprops; otherwise returns null and deletes any tracker proxy file so
	 * the file does not outlive the setting. On an exception it returns whatever was assigned,
	 * possibly null.
	 */
	private Properties getProxyDetails() {
		Properties proxyProp = null;
		try {
			if (DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
				proxyProp = ProxyUtil.getProxyProps();
				TrackerUtil.writeProxyprops();
			}else {
				File trackerProxyFile = new File(TrackerUtil.TRACKER_PROXY_FILE);
				if(trackerProxyFile.exists()) {
					trackerProxyFile.delete();
					AMLog.logTrackerInfo("APMTracker :: getProxyDetails() :: Deleted METrackProxy.properties, since proxy is diabled");
				}				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return proxyProp;

	}

    @Override
    public boolean isInitialized()
    {
        return isInitialized;
    }

    @Override
    public void shutDown()
    {
        try {
			// The admin-server software info is written whatever the usage flag says. METrack is
			// shut down only when usagestatistics is on and the server is the admin server,
			// professional or cloud edition, a set that also includes cloud edition, unlike the
			// build check in callMain.
			if (EnterpriseUtil.isAdminServer()) {
				SWMgmtUtil.writeDownMASSWInfo();
			}
			boolean isUpload = DBUtil.getGlobalConfigValueasBoolean("usagestatistics");
			if (isUpload && (EnterpriseUtil.getServerType().equals(EnterpriseUtil.ADMIN_SERVER) || EnterpriseUtil.isProfEdition() || EnterpriseUtil.isCloudEdition())) {
				boolean isProxyConnection = DBUtil.getGlobalConfigValueasBoolean("useproxy");
				if (isProxyConnection) {
					java.util.Properties proxyProp = ProxyUtil.getProxyProps();
					METrack.shutdown(proxyProp);
				} else {
					METrack.shutdown();
				}
			}
		} catch(Exception ex) {
			AMLog.logTrackerInfo("APMTracker :: shutDown() :: Exception occurred while shutdown ME Tracker. Error Message :: "+ex.getMessage());
        	ex.printStackTrace();
		}
    }

	/**
	 * Counts monitors through arguments-table filters: one server type in winrm mode, in total and
	 * over https, and six server types with kerberos set to 'True'. All eight counts are fetched
	 * before any is stored, so an exception in one lookup leaves none of them set.
	 */
	public void loadMicrosoftAppsDetails(Properties inputProps) {
		try {
			String iisWinrmCount = DBUtil.getArgsTableMonitorsCount("IIS-server", " WHERE \"mode\"='winrm'");
			String iisWinrmHttpsCount = DBUtil.getArgsTableMonitorsCount("IIS-server", " WHERE \"mode\"='winrm' AND \"Protocol\"='https'");

			String kerberosCountForActiveDirectory = DBUtil.getArgsTableMonitorsCount("ActiveDirectory", " WHERE \"kerberos\"='True'");
			String kerberosCountForDynamicsCRM = DBUtil.getArgsTableMonitorsCount("Microsoft Dynamics CRM", " WHERE \"kerberos\"='True'");
			String kerberosCountForDynamicsAX = DBUtil.getArgsTableMonitorsCount("MSDynamicsAX", " WHERE \"kerberos\"='True'");
			String kerberosCountForSFBServer = DBUtil.getArgsTableMonitorsCount("LyncServer", " WHERE \"kerberos\"='True'");
			String kerberosCountForBiztalk = DBUtil.getArgsTableMonitorsCount("BizTalkServer", " WHERE \"kerberos\"='True'");
			String kerberosCountForNPS = DBUtil.getArgsTableMonitorsCount("NetworkPolicyServer", " WHERE \"kerberos\"='True'");


			inputProps.setProperty("IISWinrmMode",iisWinrmCount);
			inputProps.setProperty("IISWinrmModeHttps",iisWinrmHttpsCount);
			inputProps.setProperty("ActiveDirectoryKerberosAuth",kerberosCountForActiveDirectory);
			inputProps.setProperty("DynamicsCRMKerberosAuth",kerberosCountForDynamicsCRM);
			inputProps.setProperty("DynamicsAXKerberosAuth",kerberosCountForDynamicsAX);
			inputProps.setProperty("SFBServerKerberosAuth",kerberosCountForSFBServer);
			inputProps.setProperty("BiztalkKerberosAuth",kerberosCountForBiztalk);
			inputProps.setProperty("NPSKerberosAuth",kerberosCountForNPS);
		}catch (Exception e){
			AMLog.logTrackerInfo("APMTracker :: loadMicrosoftAppsDetails() :: Exception occurred while fetching Microsoft Apps monitor count details. Error Message :: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds comma-separated lists of the distinct account and authentication or discovery values
	 * across the two cloud monitor types' arguments tables. LinkedHashSet drops duplicates and
	 * keeps first-seen order, so rows A, B, A give "A,B", and no rows give an empty string.
	 */
	private void loadCloudForm2Details(Properties cloudFormProps) {
		try {
			List<String> amazonColumns = new ArrayList<>();
			amazonColumns.add("AccountType");
			amazonColumns.add("AuthenticationType");
			Map<String, Set<String>> amazonFieldValues = new HashMap<>();
			amazonFieldValues.put("AccountType", new LinkedHashSet<>());
			amazonFieldValues.put("AuthenticationType", new LinkedHashSet<>());
			List<String> azureColumns = new ArrayList<>();
			azureColumns.add("AzureAccountType");
			azureColumns.add("DiscoveryMode");
			Map<String, Set<String>> azureFieldValues = new HashMap<>();
			azureFieldValues.put("AzureAccountType", new LinkedHashSet<>());
			azureFieldValues.put("DiscoveryMode", new LinkedHashSet<>());

			// A null or rejected type id makes loadDistinctCloudFieldValues return without
			// querying, leaving that provider's keys as empty strings.
			String amazonTypeId = Constants.getTypeId("Amazon");
			String azureTypeId = Constants.getTypeId("MicrosoftAzure");
			loadDistinctCloudFieldValues(amazonTypeId, amazonColumns, amazonFieldValues);
			loadDistinctCloudFieldValues(azureTypeId, azureColumns, azureFieldValues);

			cloudFormProps.setProperty("AmazonAccountType", String.join(",", amazonFieldValues.get("AccountType")));
			cloudFormProps.setProperty("AmazonAuthenticationType", String.join(",", amazonFieldValues.get("AuthenticationType")));
			cloudFormProps.setProperty("AzureAccountType", String.join(",", azureFieldValues.get("AzureAccountType")));
			cloudFormProps.setProperty("AzureDiscoveryMode", String.join(",", azureFieldValues.get("DiscoveryMode")));
		} catch (Exception e) {
			AMLog.logTrackerInfo(
					"APMTracker :: loadCloudForm2Details() :: Exception occurred while fetching cloud account details. Error Message :: "
							+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Selects the given columns from AM_ARGS_ plus the type id, aliasing each escaped column back
	 * to its plain name so rs.getString(column) finds it by that label. Null values and values
	 * SecurityUtil.isValid rejects after trimming are skipped, the rest are trimmed into the
	 * column's set, and a column with no set in the map is read but ignored.
	 */
	private void loadDistinctCloudFieldValues(String typeId, List<String> columns, Map<String, Set<String>> columnValueMap) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if (!SecurityUtil.isValid(typeId) || columns == null || columns.isEmpty()) {
				return;
			}
			StringBuilder escapedColumns = new StringBuilder();
			for (String column : columns) {
				if (!SecurityUtil.isValid(column)) {
					continue;
				}
				if (escapedColumns.length() > 0) {
					escapedColumns.append(", ");
				}
				escapedColumns.append(DBQueryUtil.escapeDBColumn(column)).append(" AS \"").append(column).append("\"");
			}
			if (escapedColumns.length() == 0) {
				return;
			}
			String query = "SELECT " + escapedColumns + " FROM AM_ARGS_" + typeId;
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs != null && rs.next()) {
				for (String column : columns) {
					String value = rs.getString(column);
					if (value == null || !SecurityUtil.isValid(value.trim())) {
						continue;
					}
					Set<String> valuesSet = columnValueMap.get(column);
					if (valuesSet != null) {
						valuesSet.add(value.trim());
					}
				}
			}
		} catch (Exception e) {
			AMLog.logTrackerInfo("APMTracker :: loadDistinctCloudFieldValues() :: Exception occurred while fetching values from AM_ARGS_" + typeId + ". Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Runs the four application-server version loaders in turn into the same form; each catches
	 * its own errors, so one failing type does not stop the others.
	 */
	public void loadApplicationServerDetails(Properties inputProps) {
		try {
			loadWebSphereVersionDetails(inputProps);
			loadJBossVersionDetails(inputProps);
			loadTomcatVersionDetails(inputProps);
			loadWebLogicVersionDetails(inputProps);
		} catch (Exception e) {
			AMLog.logTrackerInfo("APMTracker :: loadApplicationServerDetails() :: Exception occurred while fetching Application Server monitor count details. Error Message :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Skips the query when no managed object of this type exists. Otherwise counts distinct
	 * resources per version from two sources, the type's arguments table and InetService matched
	 * by resource name, joined with UNION ALL; the same version can come back from both, and
	 * aggregateVersionCounts adds those rows together.
	 */
	private void loadWebSphereVersionDetails(Properties inputProps) {
		ResultSet rs = null;
		try {
            String webSphereTypeId = Constants.getTypeId("WebSphere-server");
            if(!isServerTypePresent("WebSphere-server", webSphereTypeId)) {
                return;
            }
            String query = "SELECT CONCAT('WebsphereV', args.\"version\") AS \"Version\", COUNT(DISTINCT mo.RESOURCEID) AS \"Count\" " +
                    "FROM AM_ManagedObject mo " +
                    "INNER JOIN AM_ARGS_" + webSphereTypeId + " args ON mo.RESOURCEID = args.\"resourceid\" " +
                    "WHERE mo.TYPE = 'WebSphere-server' AND args.\"version\" IS NOT NULL AND args.\"version\" != '' " +
                    "GROUP BY args.\"version\" " +
                    "UNION ALL " +
                    "SELECT CONCAT('WebsphereV', inet.PROTOCOLVERSION) AS \"Version\", COUNT(DISTINCT mo.RESOURCEID) AS \"Count\" " +
                    "FROM AM_ManagedObject mo " +
                    "INNER JOIN InetService inet ON mo.RESOURCENAME = inet.NAME " +
                    "WHERE mo.TYPE = 'WebSphere-server' AND inet.PROTOCOLVERSION IS NOT NULL AND inet.PROTOCOLVERSION != '' " +
                    "GROUP BY inet.PROTOCOLVERSION";
            rs = AMConnectionPool.executeQueryStmt(query);
            aggregateVersionCounts(rs, inputProps);

        } catch (Exception e) {
            AMLog.logTrackerInfo("APMTracker :: loadWebSphereVersionDetails() :: Exception occurred while fetching WebSphere version count details. Error Message :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
	}

	/**
	 * Three sources here: standalone resources with LaunchType 'False', children of 'DOMAIN'
	 * parents counted through AM_PARENTCHILDMAPPER under the parent's version, and InetService.
	 * Apart from the 'JBOSS_HTTP' value, the label keeps the version text from the 11th character
	 * on (SUBSTRING is 1-based), at most 50 characters.
	 */
	private void loadJBossVersionDetails(Properties inputProps) {
        ResultSet rs = null;
        try {
            String jbossTypeId = Constants.getTypeId("JBOSS-server");
            if(!isServerTypePresent("JBOSS-server", jbossTypeId)) {
                return;
            }
            String query = "SELECT CASE WHEN args.\"version\" = 'JBOSS_HTTP' THEN 'JbossV32x' ELSE CONCAT('JbossV', SUBSTRING(args.\"version\", 11, 50)) END AS \"Version\", COUNT(mo.RESOURCEID) AS \"Count\" " +
                    "FROM AM_ManagedObject mo " +
                    "INNER JOIN AM_ARGS_" + jbossTypeId + " args ON mo.RESOURCEID = args.\"resourceid\" " +
                    "WHERE mo.TYPE = 'JBOSS-server' AND args.\"LaunchType\" = 'False' AND args.\"version\" IS NOT NULL AND args.\"version\" != '' " +
                    "GROUP BY args.\"version\" " +
                    "UNION ALL " +
                    "SELECT CASE WHEN parent_args.\"version\" = 'JBOSS_HTTP' THEN 'JbossV32x' ELSE CONCAT('JbossV', SUBSTRING(parent_args.\"version\", 11, 50)) END AS \"Version\", COUNT(pcm.CHILDID) AS \"Count\" " +
                    "FROM AM_ARGS_" + jbossTypeId + " parent_args " +
                    "INNER JOIN AM_ManagedObject parent_mo ON parent_args.\"resourceid\" = parent_mo.RESOURCEID " +
					"INNER JOIN AM_PARENTCHILDMAPPER pcm ON parent_mo.RESOURCEID = pcm.PARENTID " +
                    "WHERE parent_args.\"LaunchType\" = 'DOMAIN' AND parent_mo.TYPE = 'JBOSS-server' " +
                    "GROUP BY parent_args.\"version\" " +
                    "UNION ALL " +
                    "SELECT CASE WHEN inet.PROTOCOLVERSION = 'JBOSS_HTTP' THEN 'JbossV32x' ELSE CONCAT('JbossV', SUBSTRING(inet.PROTOCOLVERSION, 11, 50)) END AS \"Version\", COUNT(DISTINCT mo.RESOURCEID) AS \"Count\" " +
                    "FROM AM_ManagedObject mo " +
                    "INNER JOIN InetService inet ON mo.RESOURCENAME = inet.NAME " +
                    "WHERE mo.TYPE = 'JBOSS-server' AND inet.PROTOCOLVERSION IS NOT NULL AND inet.PROTOCOLVERSION != '' " +
                    "GROUP BY inet.PROTOCOLVERSION";

            rs = AMConnectionPool.executeQueryStmt(query);
            aggregateVersionCounts(rs, inputProps);

        } catch (Exception e) {
            AMLog.logTrackerInfo("APMTracker :: loadJBossVersionDetails() :: Exception occurred while fetching JBoss version count details. Error Message :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
	}

	/**
	 * Same two-source version count as the first loader, for this server type.
	 */
	private void loadTomcatVersionDetails(Properties inputProps) {
        ResultSet rs = null;
        try {
            String tomcatTypeId = Constants.getTypeId("Tomcat-server");
            if(!isServerTypePresent("Tomcat-server", tomcatTypeId)) {
                return;
            }
            String query = "SELECT CONCAT('TomcatV', args.\"version\") AS \"Version\", COUNT(DISTINCT mo.RESOURCEID) AS \"Count\" " +
                    "FROM AM_ManagedObject mo " +
                    "INNER JOIN AM_ARGS_" + tomcatTypeId + " args ON mo.RESOURCEID = args.\"resourceid\" " +
                    "WHERE mo.TYPE = 'Tomcat-server' AND args.\"version\" IS NOT NULL AND args.\"version\" != '' " +
                    "GROUP BY args.\"version\" " +
                    "UNION ALL " +
                    "SELECT CONCAT('TomcatV', inet.PROTOCOLVERSION) AS \"Version\", COUNT(DISTINCT mo.RESOURCEID) AS \"Count\" " +
                    "FROM AM_ManagedObject mo " +
                    "INNER JOIN InetService inet ON mo.RESOURCENAME = inet.NAME " +
                    "WHERE mo.TYPE = 'Tomcat-server' AND inet.PROTOCOLVERSION IS NOT NULL AND inet.PROTOCOLVERSION != '' " +
                    "GROUP BY inet.PROTOCOLVERSION";

            rs = AMConnectionPool.executeQueryStmt(query);
            aggregateVersionCounts(rs, inputProps);

        } catch (Exception e) {
            AMLog.logTrackerInfo("APMTracker :: loadTomcatVersionDetails() :: Exception occurred while fetching Tomcat version count details. Error Message :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
	}

	/**
	 * Passes a null type id, which isServerTypePresent accepts for this type only, since this
	 * count reads InetService alone. A version matching LIKE 'WLS_%' drops its first four
	 * characters (SUBSTRING from position 5) before the label prefix is added; any other version
	 * is used as is.
	 */
	private void loadWebLogicVersionDetails(Properties inputProps) {
        ResultSet rs = null;
        try {
            if(!isServerTypePresent("WEBLOGIC-server", null)) {
                return;
            }
            String query = "SELECT " +
                    "CASE " +
                    "  WHEN inet.PROTOCOLVERSION LIKE 'WLS_%' THEN " +
                    "    CONCAT('WeblogicV',SUBSTRING(inet.PROTOCOLVERSION, 5, 50)) " +
                    "  ELSE " +
                    "    CONCAT('WeblogicV', inet.PROTOCOLVERSION) " +
                    "END AS \"Version\", " +
                    "COUNT(DISTINCT mo.RESOURCEID) AS \"Count\" " +
                    "FROM AM_ManagedObject mo " +
                    "INNER JOIN InetService inet ON mo.RESOURCENAME = inet.NAME " +
                    "WHERE mo.TYPE = 'WEBLOGIC-server' " +
                    "AND inet.PROTOCOLVERSION IS NOT NULL " +
                    "AND inet.PROTOCOLVERSION != '' " +
                    "GROUP BY inet.PROTOCOLVERSION";

            rs = AMConnectionPool.executeQueryStmt(query);
            aggregateVersionCounts(rs, inputProps);

        } catch (Exception e) {
            AMLog.logTrackerInfo("APMTracker :: loadWebLogicVersionDetails() :: Exception occurred while fetching WebLogic version count details. Error Message :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
	}

	/**
	 * Returns true when at least one AM_ManagedObject row has the given TYPE, fetching at most one
	 * row through DBQueryUtil.getTopNValues. Errors are logged and reported as absent, so the
	 * caller skips its query.
	 */
	private boolean isServerTypePresent(String serverType, String typeId) {
        ResultSet rs = null;
        try {
            // WebLogic has no args table, so a missing type id is allowed for it
            if(typeId == null && !"WEBLOGIC-server".equals(serverType)) {
                return false;
            }
            String countCheckQuery = DBQueryUtil.getTopNValues("SELECT 1 FROM AM_ManagedObject WHERE TYPE = '" + serverType + "'", 1);
            rs = AMConnectionPool.executeQueryStmt(countCheckQuery);
            return rs.next();
        } catch (Exception e) {
            AMLog.logTrackerInfo("APMTracker :: isServerTypePresent() :: Exception occurred while checking server type: " + serverType + ". Error Message :: " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
	}

	/**
	 * Adds each row's Count to the form under the sanitized Version key, summing rows that map to
	 * the same key: a key already holding "3" and a row with Count 2 leaves "5". Rows with a
	 * rejected version, a null count or a count of zero or less are skipped; a non-numeric count,
	 * or a non-numeric value already stored under the key, is logged and that row skipped.
	 */
	private void aggregateVersionCounts(ResultSet rs, Properties inputProps) {
        try {
            while (rs != null && rs.next()) {
                String version = rs.getString("Version");
                String count = rs.getString("Count");

                if (!SecurityUtil.isValid(version) || count == null) {
                    continue;
                }

                try {
                    int countValue = Integer.parseInt(count.trim());
                    if (countValue <= 0) {
                        continue;
                    }

                    // Use the common removeSpecialCharacters method from TrackerUtil
                    String key = TrackerUtil.removeSpecialCharacters(version);
                    if (SecurityUtil.isValid(key)) {
                        int existingCount = 0;
                        if (inputProps.containsKey(key)) {
                            existingCount = Integer.parseInt(inputProps.getProperty(key));
                        }
                        inputProps.setProperty(key, String.valueOf(existingCount + countValue));
                    }
                } catch (NumberFormatException nfe) {
                    AMLog.logTrackerInfo("APMTracker :: aggregateVersionCounts() :: Invalid count value for version: " + version + ", count: " + count);
                }
            }
        } catch (Exception e) {
            AMLog.logTrackerInfo("APMTracker :: aggregateVersionCounts() :: Exception occurred while aggregating version counts. Error Message :: " + e.getMessage());
            e.printStackTrace();
        }
    }

	/**
	 * putAll replaces any key already in the integration form with this map's value.
	 */
	public void loadCustomIntegrationsDetails(Properties inputintegration) {
		try {
			Properties customIntegrationsCount = TrackerUtil.getCustomIntegrationsCountDetails();
			inputintegration.putAll(customIntegrationsCount);
		} catch (Exception e) {
			AMLog.logTrackerInfo("APMTracker :: loadCustomIntegrationsDetails() :: Exception occurred while fetching Custom Integrations count details. Error Message :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void loadSIEMDetails(Properties inputintegration) {
		try {
			Properties siemAndSplunkCount = TrackerUtil.getSIEMAndSplunkCountDetails();
			inputintegration.putAll(siemAndSplunkCount);
		} catch (Exception e) {
			AMLog.logTrackerInfo("APMTracker :: loadSIEMDetails() :: Exception occurred while fetching SIEM/Splunk count details. Error Message :: " + e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Errors from the GenAI loader are logged here so the remaining forms are still filled and
	 * sent.
	 */
	public void loadGenAIDetails(Properties inputGenAIDetails) {
		try {
			GenAIUtil.loadGenAITrackingDetails(inputGenAIDetails);
		} catch (Exception e) {
			AMLog.logTrackerInfo("APMTracker :: loadGenAIDetails() :: Error Message :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Fills the agent keys from several queries run one after another; each result set is closed
	 * and rs nulled before the next, so the finally block closes only the one open when an
	 * exception hits. One try covers all of them, so a failing query skips every key after it.
	 */
	private void loadAgentMonitoringDetails(Properties inputProps) {
	ResultSet rs = null;
	try {
		// One pass over AM_SERVER_AGENT_INFO: STATUS 1 counts as active and 0, 2, 3 and 4 as
		// inactive, so other statuses appear in the total only; on an empty table the sums are SQL
		// NULL, which getInt reads as 0.
		String agentInfoQuery = "SELECT COUNT(*) AS TotalAgentCount, " +
								"SUM(CASE WHEN STATUS = 1 THEN 1 ELSE 0 END) AS ActiveAgentCount, " +
								"SUM(CASE WHEN STATUS IN (0, 2, 3, 4) THEN 1 ELSE 0 END) AS InactiveAgentCount, " +
								"SUM(CASE WHEN INSTALLATION_PATH IS NOT NULL AND INSTALLATION_PATH <> '' THEN 1 ELSE 0 END) AS InstallPathCount, " +
								"COUNT(DISTINCT VERSION) AS DistinctVersionCount " +
								"FROM AM_SERVER_AGENT_INFO";
		rs = AMConnectionPool.executeQueryStmt(agentInfoQuery);
		if (rs != null && rs.next()) {
			inputProps.setProperty("TotalAgentCount", String.valueOf(rs.getInt("TotalAgentCount")));
			inputProps.setProperty("ActiveAgentCount", String.valueOf(rs.getInt("ActiveAgentCount")));
			inputProps.setProperty("InactiveAgentCount", String.valueOf(rs.getInt("InactiveAgentCount")));
			inputProps.setProperty("AgentsWithInstallPathCount", String.valueOf(rs.getInt("InstallPathCount")));
			inputProps.setProperty("DistinctAgentVersionCount", String.valueOf(rs.getInt("DistinctVersionCount")));
		}
		AMConnectionPool.closeResultSet(rs);
		rs = null;
		int windowsCount = 0;
			int linuxCount = 0;
		// Resource types match by case-insensitive substring with Windows checked first; e.g. rows
		// "Windows 2019" with 3 and "windows" with 2 give AgentWindowsCount 5, and types
		// containing neither word count toward neither. Both keys are written even when zero.
		rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCE_TYPE, COUNT(*) AS COUNT FROM AM_SERVER_AGENT_INFO WHERE RESOURCE_TYPE IS NOT NULL GROUP BY RESOURCE_TYPE");
		while (rs != null && rs.next()) {
			String resourceType = rs.getString("RESOURCE_TYPE");
			int count = rs.getInt("COUNT");
				// Categorize by resource type - Windows and Linux (case-insensitive matching)
				if (SecurityUtil.isValid(resourceType)) {
					String upperType = resourceType.toUpperCase();
					if (upperType.contains("WINDOWS")) {
						windowsCount += count;
					} else if (upperType.contains("LINUX")) {
						linuxCount += count;
					}
			}
		}
		AMConnectionPool.closeResultSet(rs);
		rs = null;
			// Publish aggregated values
			inputProps.setProperty("AgentWindowsCount", String.valueOf(windowsCount));
			inputProps.setProperty("AgentLinuxCount", String.valueOf(linuxCount));

		JSONObject agentVersionBreakup = new JSONObject();
		// AgentVersionBreakup maps each sanitized version to its count string; versions that
		// sanitize to the same key overwrite each other.
		rs = AMConnectionPool.executeQueryStmt("SELECT VERSION, COUNT(*) AS COUNT FROM AM_SERVER_AGENT_INFO WHERE VERSION IS NOT NULL GROUP BY VERSION");
		while (rs != null && rs.next()) {
			String version = rs.getString("VERSION");
			String count = rs.getString("COUNT");
			if (SecurityUtil.isValid(version)) {
				agentVersionBreakup.put(TrackerUtil.removeSpecialCharacters(version), count);
			}
		}
		AMConnectionPool.closeResultSet(rs);
		rs = null;
		inputProps.setProperty("AgentVersionBreakup", agentVersionBreakup.toString());
		JSONObject subAgentVersionBreakup = new JSONObject();
		// Nested JSON of sub-agent type to version to count, e.g. {"A":{"1":"4","2":"1"}}; an
		// existing type object is fetched and updated so a type's versions accumulate across rows.
		rs = AMConnectionPool.executeQueryStmt("SELECT TYPE, VERSION, COUNT(*) AS COUNT FROM AM_SERVER_SUBAGENTS WHERE VERSION IS NOT NULL GROUP BY TYPE, VERSION");
		while (rs != null && rs.next()) {
			String type = rs.getString("TYPE");
			String version = rs.getString("VERSION");
			String count = rs.getString("COUNT");
			if (SecurityUtil.isValid(type) && SecurityUtil.isValid(version)) {
				String sanitizedType = TrackerUtil.removeSpecialCharacters(type);
				JSONObject typeVersions = subAgentVersionBreakup.has(sanitizedType) ? subAgentVersionBreakup.getJSONObject(sanitizedType) : new JSONObject();
				typeVersions.put(TrackerUtil.removeSpecialCharacters(version), count);
				subAgentVersionBreakup.put(sanitizedType, typeVersions);
			}
		}
		AMConnectionPool.closeResultSet(rs);
		rs = null;
		inputProps.setProperty("SubAgentVersionBreakup", subAgentVersionBreakup.toString());
		java.util.HashMap<String, Integer> subAgentTotalByType = new java.util.HashMap<>();
		// Each valid state gets a SubAgent<type><state>Count key, while every row of a valid type,
		// whatever its state, is summed into SubAgent<type>TotalCount below; e.g. type X with
		// states A=2 and B=3 gives SubAgentXACount 2, SubAgentXBCount 3 and SubAgentXTotalCount 5.
		rs = AMConnectionPool.executeQueryStmt("SELECT TYPE, STATE, COUNT(*) AS COUNT FROM AM_SERVER_SUBAGENTS GROUP BY TYPE, STATE");
		while (rs != null && rs.next()) {
			String type = rs.getString("TYPE");
			String state = rs.getString("STATE");
			int count = rs.getInt("COUNT");
			if (SecurityUtil.isValid(type)) {
				String sanitizedType = TrackerUtil.removeSpecialCharacters(type);
				subAgentTotalByType.merge(sanitizedType, count, Integer::sum);
				if (SecurityUtil.isValid(state)) {
					String key = "SubAgent" + sanitizedType + TrackerUtil.removeSpecialCharacters(state) + "Count";
					inputProps.setProperty(key, String.valueOf(count));
				}
			}
		}
		AMConnectionPool.closeResultSet(rs);
		rs = null;
		for (java.util.Map.Entry<String, Integer> entry : subAgentTotalByType.entrySet()) {
			inputProps.setProperty("SubAgent" + entry.getKey() + "TotalCount", String.valueOf(entry.getValue()));
		}
		String agentlessMonitorCount = String.valueOf(DBQueryUtil.getCountValue("SELECT COUNT(*) FROM AM_HOSTINFO WHERE ISAGENT = 0"));
		inputProps.setProperty("AgentlessMonitorCount", agentlessMonitorCount);
		// An aggregate without GROUP BY yields one row even when AM_APPLOG_MAS_DETAILS is empty,
		// and COALESCE turns the missing sums into 0; AppLogTrynowStatus is "1" exactly when
		// try-now usage is above zero.
		rs = AMConnectionPool.executeQueryStmt(
		"SELECT (SELECT COUNT(*) FROM WM_APP_LOGTYPE_CONFIG WHERE DELETED_TIME IS NULL) AS AppLogTypeCount, " +
		"(SELECT COUNT(*) FROM WM_APP_LOGTYPE_PROFILE) AS AppLogProfileCount, " +
		"COALESCE(SUM(d.USAGE), 0) AS AppLogOverallUsageBytes, " +
		"COALESCE(SUM(d.TRYNOW_USAGE), 0) AS AppLogTrynowUsageBytes " +
		"FROM AM_APPLOG_MAS_DETAILS d"
		);
		if (rs != null && rs.next()) {
		inputProps.setProperty("AppLogTypeCount", String.valueOf(rs.getLong("AppLogTypeCount")));
		inputProps.setProperty("AppLogProfileCount", String.valueOf(rs.getLong("AppLogProfileCount")));
		inputProps.setProperty("AppLogOverallUsageBytes", String.valueOf(rs.getLong("AppLogOverallUsageBytes")));
		long trynowUsage = rs.getLong("AppLogTrynowUsageBytes");
		inputProps.setProperty("AppLogTrynowUsageBytes", String.valueOf(trynowUsage));
		inputProps.setProperty("AppLogTrynowStatus", trynowUsage > 0 ? "1" : "0");
		}
		AMConnectionPool.closeResultSet(rs);
		rs = null;
		JSONObject logtypeUsage = new JSONObject();
		// The LEFT JOIN keeps log types without a usage row, reported as 0. Bytes become GB
		// rounded to two decimals: 1,610,612,736 / 1024^3 = 1.5, while 5,000,000 bytes gives
		// 0.00466, stored as 0.0. This last result set is closed by the finally block.
		rs = AMConnectionPool.executeQueryStmt(
		"SELECT c.LOGTYPE, COALESCE(u.USAGE, 0) AS USAGE " +
		"FROM WM_APP_LOGTYPE_CONFIG c " +
		"LEFT JOIN WM_APPLOG_LOGS_USAGE u ON u.LOGTYPE_ID = c.LOGTYPE_ID " +
		"WHERE c.DELETED_TIME IS NULL"
		);
		while (rs != null && rs.next()) {
		String logtype = rs.getString("LOGTYPE");
		if (SecurityUtil.isValid(logtype)) {
		double usageInGB = Math.round((rs.getLong("USAGE") / (1024.0 * 1024.0 * 1024.0)) * 100.0) / 100.0;
		logtypeUsage.put(TrackerUtil.removeSpecialCharacters(logtype), usageInGB);
		}
		}
		inputProps.setProperty("AppLogLogtypeUsage", logtypeUsage.toString());
	} catch (Exception e) {
		AMLog.logTrackerInfo("APMTracker :: loadAgentMonitoringDetails() :: Exception occurred while fetching Agent Monitoring details. Error Message :: " + e.getMessage());
		e.printStackTrace();
	} finally {
		AMConnectionPool.closeResultSet(rs);
	}
	}

	/**
	 * Fills the APM insight keys from four queries, closing each result set and nulling rs before
	 * the next so the finally block closes at most the one still open.
	 */
	private void loadAPMInsightDetails(Properties inputProps) {
		ResultSet rs = null;
	try {
		// Application and instance counts leave out resources of type APM-Insight-Instance whose
		// description starts with "Default Monitor"; MaxInstancesPerApplication groups all joined
		// instances without that exclusion and is 0 when there are none.
		rs = AMConnectionPool.executeQueryStmt("SELECT (SELECT COUNT(DISTINCT ai2.APPLICATIONID) FROM apm_instances ai2 INNER JOIN AM_ManagedObject mo2 ON mo2.RESOURCEID = ai2.RESOURCEID WHERE NOT (mo2.TYPE = 'APM-Insight-Instance' AND mo2.DESCRIPTION LIKE 'Default Monitor%')) AS TotalApplicationCount, COUNT(ai.RESOURCEID) AS TotalInstanceCount, COALESCE((SELECT MAX(sub.InstancesPerApp) FROM (SELECT ai3.APPLICATIONID, COUNT(*) AS InstancesPerApp FROM apm_instances ai3 INNER JOIN AM_ManagedObject mo3 ON mo3.RESOURCEID = ai3.RESOURCEID GROUP BY ai3.APPLICATIONID) sub), 0) AS MaxInstancesPerApplication FROM apm_instances ai INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = ai.RESOURCEID WHERE NOT (mo.TYPE = 'APM-Insight-Instance' AND mo.DESCRIPTION LIKE 'Default Monitor%')");
		if (rs != null && rs.next()) {
			inputProps.setProperty("TotalApplicationCount", String.valueOf(rs.getLong("TotalApplicationCount")));
			inputProps.setProperty("TotalInstanceCount", String.valueOf(rs.getLong("TotalInstanceCount")));
			inputProps.setProperty("MaxInstancesPerApplication", String.valueOf(rs.getLong("MaxInstancesPerApplication")));
		}
		AMConnectionPool.closeResultSet(rs);
		rs = null;
		// Two rows: all Java default monitors, and those of them also listed in AM_UnManagedNodes;
		// each row's label, sanitized, becomes the key.
		rs = AMConnectionPool.executeQueryStmt("SELECT 'APMInsightDefaultMonitor' AS MonitorType, COUNT(mo.RESOURCEID) AS VALUE FROM AM_ManagedObject mo JOIN apm_instances ai ON ai.RESOURCEID = mo.RESOURCEID WHERE ai.TYPE = 'JAVA' AND mo.TYPE = 'APM-Insight-Instance' AND mo.DESCRIPTION LIKE 'Default Monitor%' UNION ALL SELECT 'APMInsightDefaultMonitorUnManaged' AS MonitorType, COUNT(mo.RESOURCEID) AS VALUE FROM AM_ManagedObject mo JOIN apm_instances ai ON mo.RESOURCEID = ai.RESOURCEID JOIN AM_UnManagedNodes umn ON mo.RESOURCEID = umn.resid WHERE ai.TYPE = 'JAVA' AND mo.TYPE = 'APM-Insight-Instance' AND mo.DESCRIPTION LIKE 'Default Monitor%'");
		while (rs != null && rs.next()) {
			String monitorType = rs.getString("MonitorType");
			if (SecurityUtil.isValid(monitorType)) {
			inputProps.setProperty(TrackerUtil.removeSpecialCharacters(monitorType), String.valueOf(rs.getLong("VALUE")));
			}
		}
		AMConnectionPool.closeResultSet(rs);
		rs = null;
		// One row per agent language, each counting instances not in AM_UnManagedNodes; the Java
		// count also leaves out the resource id held in the am.diagnostics.apminsight global
		// config and default monitors whose display name ends with the APM default-monitor suffix.
		rs = AMConnectionPool.executeQueryStmt("SELECT 'APMInsightJava' AS MonitorType, COUNT(ai.RESOURCEID) AS VALUE FROM apm_instances ai INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = ai.RESOURCEID WHERE ai.TYPE = 'JAVA' AND ai.RESOURCEID NOT IN (SELECT COALESCE(CAST(VALUE AS INT), NULL) FROM AM_GLOBALCONFIG WHERE NAME = 'am.diagnostics.apminsight') AND ai.RESOURCEID NOT IN (SELECT resid FROM AM_UnManagedNodes) AND ai.RESOURCEID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'APM-Insight-Instance' AND DESCRIPTION LIKE 'Default Monitor%' AND DISPLAYNAME LIKE '%APM Default Monitor)') UNION ALL SELECT 'APMInsightDotNet' AS MonitorType, COUNT(ai.RESOURCEID) AS VALUE FROM apm_instances ai INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = ai.RESOURCEID WHERE ai.TYPE IN ('DOTNET', 'DOTNET_SERVICE', 'DOTNET_DESKTOP', 'DOTNET_CORE') AND ai.RESOURCEID NOT IN (SELECT resid FROM AM_UnManagedNodes) UNION ALL SELECT 'APMInsightRuby' AS MonitorType, COUNT(ai.RESOURCEID) AS VALUE FROM apm_instances ai INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = ai.RESOURCEID WHERE ai.TYPE = 'RUBY' AND ai.RESOURCEID NOT IN (SELECT resid FROM AM_UnManagedNodes) UNION ALL SELECT 'APMInsightNodeJS' AS MonitorType, COUNT(ai.RESOURCEID) AS VALUE FROM apm_instances ai INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = ai.RESOURCEID WHERE ai.TYPE = 'NODEJS' AND ai.RESOURCEID NOT IN (SELECT resid FROM AM_UnManagedNodes) UNION ALL SELECT 'APMInsightPHP' AS MonitorType, COUNT(ai.RESOURCEID) AS VALUE FROM apm_instances ai INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = ai.RESOURCEID WHERE ai.TYPE IN ('PHP', 'PHP_WINDOWS') AND ai.RESOURCEID NOT IN (SELECT resid FROM AM_UnManagedNodes) UNION ALL SELECT 'APMInsightPython' AS MonitorType, COUNT(ai.RESOURCEID) AS VALUE FROM apm_instances ai INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = ai.RESOURCEID WHERE ai.TYPE = 'PYTHON' AND ai.RESOURCEID NOT IN (SELECT resid FROM AM_UnManagedNodes) UNION ALL SELECT 'APMInsightOTel' AS MonitorType, COUNT(ai.RESOURCEID) AS VALUE FROM apm_instances ai INNER JOIN AM_ManagedObject mo ON mo.RESOURCEID = ai.RESOURCEID WHERE ai.TYPE = 'OTEL' AND ai.RESOURCEID NOT IN (SELECT resid FROM AM_UnManagedNodes)");
		while (rs != null && rs.next()) {
			String monitorType = rs.getString("MonitorType");
			if (SecurityUtil.isValid(monitorType)) {
			inputProps.setProperty(TrackerUtil.removeSpecialCharacters(monitorType), String.valueOf(rs.getLong("VALUE")));
			}
		}
		AMConnectionPool.closeResultSet(rs);
		rs = null;
		// Reads the METRACKID = 1 row; each access count sent is the sum of its regular and _PROBE
		// columns, e.g. 7 and 3 give 10, and without that row no milestone keys are set.
		rs = AMConnectionPool.executeQueryStmt("SELECT MILESTONE_COUNT, MILESTONE_TAB_ACCESS_COUNT, MILESTONE_TAB_ACCESS_COUNT_PROBE, MILESTONE_CREATION_ACCESS_COUNT, MILESTONE_CREATION_ACCESS_COUNT_PROBE, COMPARE_VIEW_ACCESS_COUNT, COMPARE_VIEW_ACCESS_COUNT_PROBE, MILESTONE_VIEW_ACCESS_COUNT, MILESTONE_VIEW_ACCESS_COUNT_PROBE FROM METRACK_APMINSIGHT WHERE METRACKID = 1");
		if (rs != null && rs.next()) {
			inputProps.setProperty("MilestoneCount", String.valueOf(rs.getLong("MILESTONE_COUNT")));
			inputProps.setProperty("MilestoneTabAccessCount", String.valueOf(rs.getLong("MILESTONE_TAB_ACCESS_COUNT") + rs.getLong("MILESTONE_TAB_ACCESS_COUNT_PROBE")));
			inputProps.setProperty("MilestoneCreationAccessCount", String.valueOf(rs.getLong("MILESTONE_CREATION_ACCESS_COUNT") + rs.getLong("MILESTONE_CREATION_ACCESS_COUNT_PROBE")));
			inputProps.setProperty("CompareViewAccessCount", String.valueOf(rs.getLong("COMPARE_VIEW_ACCESS_COUNT") + rs.getLong("COMPARE_VIEW_ACCESS_COUNT_PROBE")));
			inputProps.setProperty("MilestoneViewAccessCount", String.valueOf(rs.getLong("MILESTONE_VIEW_ACCESS_COUNT") + rs.getLong("MILESTONE_VIEW_ACCESS_COUNT_PROBE")));
		}
		AMConnectionPool.closeResultSet(rs);
		rs = null;
	} catch (Exception e) {
		AMLog.logTrackerInfo("APMTracker :: loadAPMInsightDetails() :: Exception occurred. Error Message :: " + e.getMessage());
	} finally {
		AMConnectionPool.closeResultSet(rs);
	}
	}

}
