/*
 * Holds the shared string keys, limits and helper checks for the real-user-monitoring and mobile
 * APM code, all as static members. The lower-case names near the top and in the mobile section are
 * short field keys, while the upper-case RUM_DC_ and MOBILE_APM_DC_ values are separate collection
 * names. The static block runs once, when the class is first initialised, and reads global
 * configuration into the mutable limits and the session flag. The methods check agent versions,
 * API keys and the edition. They also rotate the API key in the database and in memory, and return
 * fixed lists of attribute IDs.
 */
package com.calvodex.rum.apm.server.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class RUMConstants {
	public static final String DATA_METRICS = "DataMetrics";
	public static final String TRACE_METRICS= "TraceMetrics";

	/**
	 * Several keys below share a value with another constant, for example SESSION_INFO and
	 * MOBILE_APM_SESSION_INFO are both "sessionInfo" and USER_ID and MOBILE_APM_USER_ID are both
	 * "uid", so code that matches on the value cannot tell which constant was meant.
	 */
	public static final String SESSION_INFO= "sessionInfo";
	public static final String USER_INFO = "usrInfo";
	public static final String USER_NAME = "username";
	public static final String USER_ID = "uid";
	public static final String IP_ADDRESS = "ipAddress";
	public static final String SESSION_START_TIME = "sstime";
	public static final String COLLECTION_TIME = "colT";
	public static final String USER_AGENT= "useragent";
	public static final String LOCATION = "location";
	public static final String COUNTRY = "country";
	public static final String COUNTRY_CODE = "countryCode";
	public static final String REGION = "region";
	public static final String REGION_CODE = "regionCode";
	public static final String ISP_NAME = "isp";
	public static final String DEVICE_MEMORY= "dM";
	public static final String SCREEN_WIDTH = "scW";
	public static final String SCREEN_HEIGHT = "scH";
	public static final String CONNECTION_TYPE = "conTy";

	public static final String TRANSACTION_NAME= "txnName";
	public static final String DOMAIN = "domain";

	public static final String DATALIST = "dataList";
	public static final String TOTAL_RESPONSE_TIME = "totalRT";

	public static final String AJAX_CALLS = "ajaxCalls";

	public static final String REDIRECTION_TIME = "rdT";
	public static final String DNS_TIME = "dnsT";
	public static final String CONNECTION_TIME = "conT";
	public static final String SERVER_TIME = "beT";
	public static final String FIRST_BYTE_TIME = "fbT";
	public static final String DOCUMENT_DOWNLOAD_TIME= "dlT";
	public static final String PAGE_RENDER_TIME= "feT";
	public static final String DOCUMENT_RENDER_TIME= "drT";
	/**
	 * The same "type" value is reused by MOBILE_APM_APP_START_TYPE, MOBILE_APM_TRANSACTION_TYPE
	 * and MOBILE_APM_ERROR_TYPE.
	 */
	public static final String TYPE = "type";
	/**
	 * The two values a TYPE entry is compared against here are "initial" and "spa".
	 */
	public static final String DATALIST_TYPE_INITIAL = "initial";
	public static final String DATALIST_TYPE_SPA = "spa";

	public static final String  PAGE_SIZE = "totalSZ";

	public static final String ERROR_LIST = "errorList";
	public static final String TRACE= "trace";
	public static final String FILE_NAME = "fname";
	public static final String PAGE = "page";
	public static final String URL = "url";
	public static final String USER_TRACE = "usertrace";

	public static final String DOMAIN_STATS = "domainStats";
	public static final String DOMAINS = "domains";
	public static final String CDN_RESOURCE = "cdn";
	public static final String NAME = "name";
	public static final String STATS = "stats";

	public static final String OTHERS = "others";
	public static final String CSS = "css";
	public static final String IMAGE = "img";
	public static final String IFRAME = "iframe";
	public static final String SCRIPT = "script";
	/**
	 * Unlike the short names around it, this value is the full lower-case word rather than an
	 * abbreviation.
	 */
	public static final String XHR = "xmlhttprequest";

	public static final String TOTAL_COUNT = "totalCT";

	public static final String STATUS = "status";
	public static final String ERROR_MESSAGE = "msg";

	/**
	 * Differs from UNKNOWN only in case, so an equals check against one will not match the other;
	 * equalsIgnoreCase would match both.
	 */
	public static final String FILENAME_DEFAULT = "unknown";

	public static final String RUM= "RUM";

	/**
	 * Built once at class initialisation from a system property and always ends with a separator,
	 * so a file name can be appended directly; with a root of /opt/x on Unix the result is
	 * /opt/x/RUM_Metrics/. If the property is unset, string concatenation turns the null into the
	 * text "null". Reading this field is not a compile-time constant access, so it triggers the
	 * static block and its configuration reads.
	 */
	public static final String RUM_METRICS_FOLDER_PATH= System.getProperty("webnms.rootdir") + File.separator + "RUM_Metrics" + File.separator;
	/**
	 * These two hold key names under which paths are stored, not the paths themselves.
	 */
	public static final String DATA_METRICS_FILE_PATH = "dataMetricsFilePath";
	public static final String TRACE_METRICS_FILE_PATH = "traceMetricsFilePath";

	public static final String RUM_KEY = "RUMKey";
	/**
	 * Most RUM_DC_ values equal their own name after the prefix, but a few do not, such as
	 * TRANSACTIONTIME, the COUNT names and XHR, so look up the value rather than assuming it.
	 */
	public static final String RUM_DC_COUNT = "COUNT";
	public static final String RUM_DC_PAGESIZE = "PAGESIZE";
	public static final String RUM_DC_RESPTIME  = "RESPTIME";
	public static final String RUM_DC_REDIRECTIONTIME = "REDIRECTIONTIME";
	public static final String RUM_DC_DNSTIME = "DNSTIME";
	public static final String RUM_DC_CONNECTIONTIME = "CONNECTIONTIME";
	public static final String RUM_DC_SERVERTIME = "SERVERTIME";
	public static final String RUM_DC_FIRSTBYTETIME = "FIRSTBYTETIME";
	public static final String RUM_DC_DOCUMENTDOWNLOADTIME = "DOCUMENTDOWNLOADTIME";
	public static final String RUM_DC_DOCUMENTRENDERINGTIME = "DOCUMENTRENDERINGTIME";
	public static final String RUM_DC_PAGERENDERINGTIME = "PAGERENDERINGTIME";
	public static final String RUM_DC_TRANSACTIONNAME = "TRANSACTIONNAME";
	public static final String RUM_DC_PAGETYPE = "PAGETYPE";
	public static final String RUM_DC_PAGEVIEWS = "PAGEVIEWS";
	public static final String RUM_DC_AJAXCALL = "AJAXCALL";
	public static final String RUM_DC_RESPONSECODE1XX = "RESPONSECODE1XX";
	public static final String RUM_DC_RESPONSECODE2XX = "RESPONSECODE2XX";
	public static final String RUM_DC_RESPONSECODE3XX = "RESPONSECODE3XX";
	public static final String RUM_DC_RESPONSECODE4XX= "RESPONSECODE4XX";
	public static final String RUM_DC_RESPONSECODE5XX = "RESPONSECODE5XX";
	public static final String RUM_DC_RESPONSECODEOTHERS = "RESPONSECODEOTHERS";
	public static final String RUM_DC_ERRORCOUNT = "ERRORCOUNT";

	public static final String RUM_DC_APDEXSCORE = "APDEXSCORE";
	public static final String RUM_DC_COUNTRY = "COUNTRY";
	public static final String RUM_DC_COUNTRYCODE = "COUNTRYCODE";
	public static final String RUM_DC_REGION = "REGION";
	public static final String RUM_DC_REGIONCODE = "REGIONCODE";
	public static final String RUM_DC_ISP = "ISP";
	public static final String RUM_DC_BROWSER= "BROWSER";
	public static final String RUM_DC_BROWSERVERSION = "BROWSERVERSION";
	public static final String RUM_DC_DATACOLLECTIONTIME = "DATACOLLECTIONTIME";
	public static final String RUM_DC_DEVICE= "DEVICE";
	public static final String RUM_DC_OS = "OS";
	public static final String RUM_DC_USERID = "USERID";
	public static final String RUM_DC_USERNAME = "USERNAME";
	public static final String RUM_DC_IPADDRESS = "IPADDRESS";
	public static final String RUM_DC_ERRORID = "ERRORID";
	public static final String RUM_DC_USEREXPERIENCE = "USEREXPERIENCE";

	public static final String RUM_DC_UE_SATISFIED = "SATISFIED";
	public static final String RUM_DC_UE_FRUSTRATED= "FRUSTRATED";
	public static final String RUM_DC_UE_TOLERATING = "TOLERATING";

	/**
	 * Each count value adds USER to the name, so it is "SATISFIEDUSERCOUNT" rather than
	 * "SATISFIEDCOUNT".
	 */
	public static final String RUM_DC_SATISFIEDCOUNT  = "SATISFIEDUSERCOUNT";
	public static final String RUM_DC_FRUSTRATEDCOUNT = "FRUSTRATEDUSERCOUNT";
	public static final String RUM_DC_TOLERATINGCOUNT = "TOLERATINGUSERCOUNT";

	public static final String RUM_DC_SESSIONSTARTTIME = "SESSIONSTARTTIME";
	public static final String RUM_DC_PAGESNAVIGATED = "PAGESNAVIGATED";
	public static final String RUM_DC_STARTTIME = "STARTTIME";
	/**
	 * The value is "TRANSACTIONSTARTTIME", not "TRANSACTIONTIME".
	 */
	public static final String RUM_DC_TRANSACTIONTIME = "TRANSACTIONSTARTTIME";
	public static final String RUM_DC_JSERRORS = "JSERRORS";
	public static final String RUM_DC_URL = "URL";
	public static final String RUM_DC_ERRORTYPE = "ERRORTYPE";
	public static final String RUM_DC_ERRORDESC = "ERRORDESC";
	public static final String RUM_DC_PAGE = "PAGE";
	public static final String RUM_DC_USERTRACE = "USERTRACE";
	public static final String RUM_DC_TIME = "TIME";
	public static final String RUM_DC_ERRORTRACE = "ERRORTRACE";
	public static final String RUM_DC_FILENAME = "FILENAME";
	public static final String RUM_DC_DOMAIN = "DOMAIN";
	public static final String RUM_DC_TIMEOCCURED = "TIMEOCCURED";
	public static final String RUM_DC_SNAPSHOTS = "SNAPSHOTS";

	public static final String RUM_DC_LOADINGTIME = "LOADINGTIME";
	public static final String RUM_DC_VIEWINGTIME = "VIEWINGTIME";
	public static final String RUM_DC_PAGEVIEWTYPE = "PAGEVIEWTYPE";
	public static final String RUM_DC_PAGEVIEWTYPE_STATIC = "STATIC";


	/**
	 * Upper-case counterparts of the resource keys OTHERS through XHR above; the RESOURCESCOUNT_
	 * and RESOURCES_RESPONSETIME_ names use JS and IMG for script and image.
	 */
	public static final String RUM_DC_SCRIPT = "SCRIPT";
	public static final String RUM_DC_OTHERS = "OTHERS";
	public static final String RUM_DC_CSS = "CSS";
	public static final String RUM_DC_IFRAME = "IFRAME";
	public static final String RUM_DC_IMAGE  = "IMAGE";
	public static final String RUM_DC_XHR = "XMLHTTPREQUEST";

	public static final String RUM_DC_RESOURCETYPE = "RESOURCETYPE";
	public static final String RUM_DC_RESOURCES = "RESOURCES";
	public static final String RUM_DC_RESOURCESIZE = "RESOURCESIZE";

	public static final String RUM_DC_RESOURCESCOUNT_OTHER = "RESOURCESCOUNT_OTHER";
	public static final String RUM_DC_RESOURCESCOUNT_CSS = "RESOURCESCOUNT_CSS";
	public static final String RUM_DC_RESOURCESCOUNT_IMG = "RESOURCESCOUNT_IMG";
	public static final String RUM_DC_RESOURCESCOUNT_IFRAME = "RESOURCESCOUNT_IFRAME";
	public static final String RUM_DC_RESOURCESCOUNT_JS = "RESOURCESCOUNT_JS";
	public static final String RUM_DC_RESOURCESCOUNT_XHR  = "RESOURCESCOUNT_XHR";

	public static final String RUM_DC_RESOURCES_RESPONSETIME_OTHER = "RESOURCES_RESPONSETIME_OTHER";
	public static final String RUM_DC_RESOURCES_RESPONSETIME_CSS = "RESOURCES_RESPONSETIME_CSS";
	public static final String RUM_DC_RESOURCES_RESPONSETIME_IMG = "RESOURCES_RESPONSETIME_IMG";
	public static final String RUM_DC_RESOURCES_RESPONSETIME_IFRAME = "RESOURCES_RESPONSETIME_IFRAME";
	public static final String RUM_DC_RESOURCES_RESPONSETIME_JS = "RESOURCES_RESPONSETIME_JS";
	public static final String RUM_DC_RESOURCES_RESPONSETIME_XHR  = "RESOURCES_RESPONSETIME_XHR";
	public static final String RUM_DC_RESOURCECOUNT  = "RESOURCECOUNT";



	public static final String RUM_DC_DEVICEVIEWPORT = "DEVICEVIEWPORT";
	public static final String RUM_DC_DEVICECONNECTIONTYPE = "DEVICECONNECTIONTYPE";
	public static final String RUM_DC_DEVICEMEMORY = "DEVICEMEMORY";

	public static final String RUM_DC_VIEWPORT = "VIEWPORT";
	public static final String RUM_DC_CONNECTIONTYPE = "CONNECTIONTYPE";
	public static final String RUM_DC_DEVICEMEMORYINGB = "DEVICEMEMORYINGB";

	/**
	 * Unlike the other RUM_DC_ values, these two are in mixed case.
	 */
	public static final String RUM_DC_INSERTTIME = "insertTime";
	public static final String RUM_DC_AGENTID = "agentId";
	/**
	 * Integer flags in which 1 marks a single-page application and 0 a traditional one.
	 */
	public static final int SINGLE_PAGE_APPLICATION = 1;
	public static final int TRADITIONAL_APPLICATION = 0;

	public static final String RUM_SCRIPT_JS = "RUMScript.js";
	public static final String RUM_API_KEY_URI = "/rum/apikey";

	/**
	 * Resolved from the working directory at class initialisation and ends with a separator.
	 */
	public static final String RUM_INSTALL_SCRIPT_PATH = System.getProperty("user.dir") + File.separator + "RUM" + File.separator + "script-files" + File.separator ;

	public static final String UNKNOWN = "Unknown";

	/**
	 * Set only by the static block, clamped to 5..150.
	 */
	public static int rumMonitorMaxLimit;

	/**
	 * Set only by the static block, clamped to 2000..50000.
	 */
	public static int dataMetricsLimit;

	/**
	 * Read once from configuration in the static block; later configuration changes are not seen
	 * unless something reassigns it.
	 */
	public static boolean extendRUMSessionDuration = false;

	/**
	 * Set by the static block; it defaults to 5 and, unlike the other limits, has no clamp.
	 */
	public static int mobileAPMMonitorMaxLimit;

    static {
    	// Assigned before the try so the default holds when the key is absent and the read below
    	// is skipped.
    	mobileAPMMonitorMaxLimit = 5;
    	try {
    		// A missing or non-numeric value makes parseInt throw NumberFormatException, which the
    		// catch turns into the lower bound.
    		dataMetricsLimit = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rum.datametric.max.limit"));
			// Clamps the value into 2000..50000: 1000 becomes 2000, 80000 becomes 50000 and 10000
			// is kept.
			dataMetricsLimit = Math.min(Math.max(dataMetricsLimit,2000),50000);
    	}
    	catch(Exception ex) {
    		dataMetricsLimit = 2000;
    	}
    	try {
    		// The same pattern with range 5..150: 200 becomes 150, 3 becomes 5, and an unparsable
    		// value falls back to 5.
    		rumMonitorMaxLimit = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rum.agent.max.monitor.limit"));
			rumMonitorMaxLimit = Math.min(Math.max(rumMonitorMaxLimit,5),150);
    	}
    	catch(Exception ex) {
    		rumMonitorMaxLimit = 5;
    	}
    	try {
    		// Read only when the key exists, and any parseable integer is kept as is, including
    		// zero or a negative number.
    		if(DBUtil.hasGlobalConfigValue("am.mobile.apm.max.monitor.limit"))
    			mobileAPMMonitorMaxLimit = Integer.parseInt(DBUtil.getGlobalConfigValue("am.mobile.apm.max.monitor.limit"));
    	}
    	catch(Exception ex) {
    		mobileAPMMonitorMaxLimit = 5;
    	}
    	// Outside any try block, so if this call throws, class initialisation fails with
    	// ExceptionInInitializerError.
    	extendRUMSessionDuration = DBUtil.getGlobalConfigValueasBoolean("am.rum.extend.session.duration");
    };

	/**
	 * Compile-time constants like this one are inlined by the compiler, so reading them does not
	 * run the static block above.
	 */
	public static final String MAX_PAGEVIEWS_LIMIT = "PAGE VIEWS QUOTA EXCEEDED";

	/**
	 * Lowest accepted agent version; isCompatibleVersion pairs it with an exclusive upper bound of
	 * 5.
	 */
	private static final float RUM_AGENT_VERSION = 4.00f;

	/**
	 * Accepts versions in the range [4.0, 5.0): "4.2" and "4" return true, while "3.9" and "5"
	 * return false. A null or non-numeric string makes parseFloat throw, so the trace is printed
	 * and false is returned. "NaN" parses, but Float.compare ranks NaN above 5, so it also gives
	 * false.
	 */
	public static boolean isCompatibleVersion(String version) {
		try {
			float agentVersion = Float.parseFloat(version);
			if (Float.compare(agentVersion, RUM_AGENT_VERSION) >= 0 && Float.compare(agentVersion, 5) < 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A null key returns false before any comparison, and the match with the current in-memory key
	 * from Constants is exact and case-sensitive.
	 */
	public static boolean isValidAPIKey(String key) {
		if (key != null && key.equals(Constants.getRUMAPIKey()))
			return true;
		else
			return false;
	}

	/**
	 * Returns false only when the user type is exactly "F"; any other value, including null,
	 * returns true.
	 */
	public static boolean isCompatibleEdition() {
		if ("F".equals(Constants.getUserType()))
			return false;
		return true;
	}

	/**
	 * To regenerate the new RUM API Key
	 * @return the new regenerated RUM APIKey
	 */
	public static String regenerateRUMAPIKey() {
		// Stays null if generating the key throws, so callers must handle a null result.
		String RUMAPIKey = null;
		try {
			// The key is a fixed prefix followed by the value AMSecurityUtil returns for a length
			// argument of 32.
			RUMAPIKey = "DEM".concat(AMSecurityUtil.getAlphaNumericValue(32));
			// Both the key and Constants.ENCODEKEY are wrapped in single quotes so that
			// AES_ENCRYPT receives them as SQL string literals, and the encrypted value replaces
			// VALUESTRING in the row whose KEYSTRING is 'RUM'.
			String query = "UPDATE DBPOLL SET VALUESTRING = " +
					DBQueryUtil.AES_ENCRYPT("'" + RUMAPIKey + "'", "'" + Constants.ENCODEKEY + "'")
					+ "WHERE KEYSTRING='RUM'";
			AMConnectionPool.executeUpdateStmt(query);
			// Runs only after the update statement returns, so isValidAPIKey keeps accepting the
			// old key until the stored value has changed. If the update throws, this line is
			// skipped, yet the generated string is still returned.
			Constants.setRUMAPIKey(RUMAPIKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RUMAPIKey;
	}

	/**
	 * Builds a new list on each call, so a caller may modify it freely. It returns 79 attribute
	 * IDs as strings, in the order listed, which is not strictly ascending.
	 */
	public static ArrayList<String> getAllRUMAttributes() {
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(Arrays.asList("73114", "73115", "73116", "73117", "73118", "73119", "73120",
				"73121", "73122", "73123", "73124", "73125", "73126", "73127", "73128",
				"73129", "73130"));
		list.addAll(Arrays.asList("73131", "73132", "73133", "73134"));
		list.addAll(Arrays.asList("73268", "73269", "73275", "73270"));
		list.addAll(Arrays.asList("73140", "73141"));
		list.addAll(Arrays.asList("73143", "73144"));
		list.addAll(Arrays.asList("73147", "73148"));
		list.addAll(Arrays.asList("73173", "73174", "73175", "73176", "73177", "73178", "73179",
				"73180", "73181", "73182", "73183"));
		list.addAll(Arrays.asList("73185", "73186", "73187", "73188", "73189", "73190"));
		list.addAll(Arrays.asList("73194", "73195", "73196", "73197", "73198", "73199", "73200",
				"73201", "73202", "73203", "73204", "73205", "73206", "73207", "73208"));
		list.addAll(Arrays.asList("73210", "73211", "73212", "73213", "73214", "73215",
				 "73216", "73217", "73218", "73219", "73220", "73221", "73222",
				 "73223", "73224", "73225"));
		return list;
	}

	/**
	 * Builds a new list on each call, like getAllRUMAttributes, and returns 38 mobile attribute
	 * IDs in the order listed.
	 */
	public static ArrayList<String> getAllMobileAPMAttributes() {
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(Arrays.asList("68854", "68855", "68856", "68857", "68858", "68859", "68860",
				"68861", "68862"));
		list.addAll(Arrays.asList("68865", "68866", "68867", "68868"));
		list.addAll(Arrays.asList("68873", "68874", "68875", "68876"));
		list.addAll(Arrays.asList("68886", "68887"));
		list.addAll(Arrays.asList("68891", "68892"));
		list.addAll(Arrays.asList("68897", "68898"));
		list.addAll(Arrays.asList("68902", "68903", "68904", "68905", "68906", "68907", "68908",
				"68909"));
		list.addAll(Arrays.asList("68913", "68914", "68949", "68950", "68951", "68952", "68953"));
		return list;
	}

	
	//MobileAPM attributes
	public static final String MOBILE_APM = "MobileAPM";
	
	/**
	 * Mobile payload field keys; several values repeat, such as "type" for the app-start,
	 * transaction and error types, and "screen" for both MOBILE_APM_SCREEN and
	 * MOBILE_APM_SCREEN_EVENT_TYPE.
	 */
	public static final String MOBILE_APM_SCREENS = "screens";
	public static final String MOBILE_APM_HTTP_CALLS = "httpCalls";
	public static final String MOBILE_APM_JS_ERRORS = "jsErrors";
	public static final String MOBILE_APM_TRANSACTIONS = "transactions";
	public static final String MOBILE_APM_DEVICE_INFO = "deviceInfo";
	public static final String MOBILE_APM_SESSION_INFO = "sessionInfo";
	public static final String MOBILE_APM_APP_START= "appStart";
	
	public static final String MOBILE_APM_USER_ID = "uid";
	public static final String MOBILE_APM_SESSION_ID = "session_id";
	public static final String MOBILE_APM_SESSION_START_TIME = "sstime";
	public static final String MOBILE_APM_CONNECTION_TYPE = "connection_type";
	public static final String MOBILE_APM_ORIENTATION = "orientation";
	public static final String MOBILE_APM_ENVIRONMENT = "environment";
	public static final String MOBILE_APM_COUNTRY = "country";
	public static final String MOBILE_APM_ISP = "isp";
	public static final String MOBILE_APM_COUNTRY_CODE = "countryCode";
	public static final String MOBILE_APM_REGION = "region";
	public static final String MOBILE_APM_REGION_CODE = "regionCode";
	
	public static final String MOBILE_APM_APP_START_TYPE = "type";
	public static final String MOBILE_APM_APP_START_VALUE = "value";
	public static final String MOBILE_APM_NAME = "name";
	public static final String MOBILE_APM_START_TIME = "starttime";
	public static final String MOBILE_APM_LOAD_TIME = "loadtime";
	public static final String MOBILE_APM_METHOD = "method";
	public static final String MOBILE_APM_RESPONSE_CODE = "respCode";
	public static final String MOBILE_APM_SCREEN = "screen";
	
	public static final String MOBILE_APM_TRANSACTION_TYPE  = "type";
	public static final String MOBILE_APM_TRANSACTION_TIME = "time";
	public static final String MOBILE_APM_TRANSACTION_COUNT = "count";
	
	public static final String MOBILE_APM_ERROR_TYPE = "type";
	public static final String MOBILE_APM_ERROR_MESSAGE = "msg";
	public static final String MOBILE_APM_ERROR_FUNCTION = "function";
	public static final String MOBILE_APM_ERROR_FILE = "file";
	public static final String MOBILE_APM_ERROR_STACK= "stack";
	public static final String MOBILE_APM_ERROR_STACK_TEXT= "stack_txt";
	public static final String MOBILE_APM_ERROR_BREADCRUMBS = "breadcrumbs";
	
	public static final String MOBILE_APM_DEVICE_MODEL = "deviceModel";
	public static final String MOBILE_APM_PLATFORM= "platform";
	public static final String MOBILE_APM_OS_VERSION= "osversion";
	public static final String MOBILE_APM_APP_VERSION = "appversion";
	
	/**
	 * Values that classify an event as an HTTP call, a screen or a transaction; the transaction
	 * value "tnx" is the default type.
	 */
	public static final String MOBILE_APM_HTTP_CALL_EVENT_TYPE = "httpcall";
	public static final String MOBILE_APM_SCREEN_EVENT_TYPE = "screen";
	public static final String MOBILE_APM_TRANSACTION_DEFAULT_TYPE = "tnx";
	
	public static final String MOBILE_APM_FRAMES_RATE = "frames_rate";
	public static final String MOBILE_APM_FRAMES_TOTAL = "frames_total";
	public static final String MOBILE_APM_FRAMES_SLOW = "frames_slow";
	public static final String MOBILE_APM_FRAMES_FROZEN = "frames_frozen";
	public static final String MOBILE_APM_SCREEN_DURATION = "screen_duration";
	public static final String MOBILE_APM_GUID = "guid";
	

	//MobileAPM data collection keys
	
	public static final String MOBILE_APM_DC_APPCOLDSTART = "APPCOLDSTART";
	public static final String MOBILE_APM_DC_APPWARMSTART = "APPWARMSTART";
	public static final String MOBILE_APM_DC_CARRIER = "CARRIER";
	public static final String MOBILE_APM_DC_OSPLATFORM = "OSPLATFORM";
	public static final String MOBILE_APM_DC_RESPONSECODE0 = "RESPONSECODE0";
	public static final String MOBILE_APM_DC_APPVERSION = "APPVERSION";
	public static final String MOBILE_APM_DC_SCREENSNAVIGATED= "SCREENSNAVIGATED";
	/**
	 * Has the same value as RUM_DC_USEREXPERIENCE.
	 */
	public static final String MOBILE_APM_DC_USEREXPERIENCE = "USEREXPERIENCE";
	public static final String MOBILE_APM_DC_TYPE = "TYPE";
	public static final String MOBILE_APM_DC_ORIENTATION = "ORIENTATION";
	public static final String MOBILE_APM_DC_ERRORMSG = "ERRORMSG";
	public static final String MOBILE_APM_DC_BREADCRUMBS = "BREADCRUMBS";
	public static final String MOBILE_APM_DC_SCREEN = "SCREEN";
	public static final String MOBILE_APM_DC_OSVERSION = "OSVERSION";
	public static final String MOBILE_APM_DC_FRAMESTOTAL = "FRAMESTOTAL";
	public static final String MOBILE_APM_DC_FRAMERATE = "FRAMERATE";
	public static final String MOBILE_APM_DC_FRAMESSLOW  = "FRAMESSLOW";
	public static final String MOBILE_APM_DC_FRAMESFROZEN = "FRAMESFROZEN";
	public static final String MOBILE_APM_DC_SCREENDURATION = "SCREENDURATION";
	
	/**
	 * The default of 10 lies inside the 5..20 range given by the min and max constants below.
	 */
	public static final int RUM_DC_THREAD_COUNT_DEFAULT= 10;
	public static final int RUM_DC_THREAD_COUNT_MIN = 5;
	public static final int RUM_DC_THREAD_COUNT_MAX= 20;
	/**
	 * Measured in seconds, as the name states, and typed long, unlike the int counts around it.
	 */
	public static final long RUM_DC_THREAD_KEEP_ALIVE_SECS = 60;
	public static final int RUM_DC_QUEUE_CAPACITY= 200;
	/**
	 * Prefix for the names of data-collection threads.
	 */
	public static final String RUM_DC_THREAD_NAME_PREFIX = "RUMDC";
	
}
