package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Settings, caches and shared helpers of the monitoring server. The settings are filled at
 * start from the server configuration (their defaults here are the plainest values that let
 * the server run); the caches (monitor type ids, health and availability attribute ids,
 * global objects, keys) are filled from the database; the helpers build SQL conditions and
 * look up users' resources.
 */
public class Constants
{
	// ------------------------------------------------------------------ files of the home

	private static final String HOME = AMSecurityUtil.getWorkingFolder().getPath();
	private static final String CONF = HOME + File.separator + "conf" + File.separator;

	// the installation's file, beside the home: ../conf/AMServer.properties
	public static final String AMSERVER_PROPS_PATH = HOME + File.separator + ".." + File.separator + "conf" + File.separator + "AMServer.properties";
	public static final String REBRAND_PROP_FILE = CONF + "rebrand.properties";
	public static final String AUTOMATICDISCOVERY_PROPERTIES_FILEPATH = CONF + "automaticdiscovery.properties";
	public static final String UM_INSTANCE_CONF = CONF + "um_instance.conf";
	public static final String APM_TRUSTSTORE_PATH = CONF + "apm.truststore";
	public static final String APM_TRUSTSTORE_BACKUP_PATH = CONF + "backup" + File.separator + "apm.truststore";
	public static final String APM_TRUSTSTORE_OLD_PATH = CONF + "apm.truststore.old";
	public static final String APM_TRUSTSTORE_PASSWORD_CONFIG_PATH = CONF + "apm.truststore.conf";
	public static final String PLUGIN_TRUSTSTORE_PATH = CONF + "plugin.truststore";
	public static final String CALVODEX_KEY_STORE = CONF + "calvodex.keystore";
	public static final String CACERT_ALIASES_LIST_PATH = CONF + "cacert_aliases.txt";
	public static final String WT_CERTFOLDER = CONF + "webtokencerts";
	public static final String FONT_FILE_PATH = HOME + File.separator + "fonts";
	public static final String SCREENSHOT_TEMP_PATH = HOME + File.separator + "temp" + File.separator + "screenshots";
	public static final String APMINSIGHT_FILE_PATH = HOME + File.separator + "resources" + File.separator + "apminsight";
	/** the server's log folder, ending with a separator (set at start) */
	public static String logsDirectory = AMSecurityUtil.getProductHome().getPath() + File.separator + "logs" + File.separator;

	// ------------------------------------------------------------------ keys

	private static final String KEY_FILE = CONF + "dataencryption.key";

	/**
	 * The key that the columns kept encrypted in the database are encrypted with. It belongs
	 * to this install: made (random) the first time and kept in conf/dataencryption.key.
	 */
	public static String ENCODEKEY = getDataEncryptionKey();
	/** The key of the passwords of the integrated products; kept beside ENCODEKEY. */
	public static String EXTPRODENCODEKEY = getInstallKey("extprod.key");
	public static String encodeKEYADMIN = null;
	public static String rpwdADMIN = null;

	private static String syncKey = null;
	private static final Map<String, String> syncKeyMap = new ConcurrentHashMap<String, String>();
	private static String fileKey = null;
	private static String fileIV = null;
	private static String eumAPIKey = null;
	private static String rumAPIKey = null;
	private static String hbmAPIKey = null;

	// ------------------------------------------------------------------ settings

	public static boolean isIt360 = false;
	public static boolean sqlManager = false;
	/** socket timeout of the data collectors, in seconds */
	public static int socketTimeOut = 10;
	public static String ADMIN_EMAIL_ADDRESS = "";
	public static String EMAIL_ADDRESS = "";
	public static List<String> internalEmailId = new ArrayList<String>();
	public static String ipAddress = null;
	public static boolean isFirstVisit = false;
	public static boolean isAddHostAlsoEnabled = false;
	public static boolean isWMIEncoding = false;
	public static boolean isDBRefreshEnabled = false;
	public static boolean trackQuery = false;
	public static boolean useMSJdbcDriver = true;
	public static boolean cliSessionCaching = false;
	public static boolean doConcurrentUserResourceUpdate = false;
	public static boolean doUserResourceLoginUpdate = false;
	public static boolean queries_inserted = false;
	public static volatile boolean isConfMonitorsAddedInResourceType = false;
	public static int userResourcesUpdateInterval = 60;
	public static int heapDumpThresholdMB = 0;
	public static int oomeCount = 0;
	public static int oomeDuration = 0;
	public static int fContentChkCount = 0;
	public static int weekStartDay = 1;
	public static int querycount = 100;
	public static int cliResponseTimeout = 60;
	public static String mqccsid = "0";
	public static String mqdelrow = "true";
	public static String resendVbScripts = "false";
	public static String expandWidgets = "false";
	public static String showDetailView = "false";
	public static String subGroupsEnabled = "true";
	public static String slaSubGroupsEnabled = "false";
	public static String addMaintenanceToAvailablity = "true";
	public static String addUnmanageToAvailablity = "true";
	public static String needTechnicalSupport = null;
	public static String pgsql_collect_dbdetails_interval = null;
	public static String globalExceptionList = "";
	public static String snmpVersion = "v1";
	public static String apmUrlToSendRequest = null;
	public static String serviceDeskPlus = "ServiceDesk Plus";
	public static String header_key = "X-Requested-By";
	public static String header_val = "AppManager";
	public static Properties externalKeys = new Properties();
	public static Properties blackListedCommands = new Properties();
	public static Properties AS400Props = new Properties();
	public static Hashtable websphereUnicodeProps = new Hashtable();
	public static Hashtable<String, String> userLanguage = new Hashtable<String, String>();
	public static Map<String, String> resourceGroupsandDesc = new LinkedHashMap<String, String>();
	public static Map<String, String> resGrpMap = new LinkedHashMap<String, String>();
	public static ArrayList availabiltyresourceids = new ArrayList();

	private static String auto_restart = "false";
	private static String mailstatus = "false";
	private static String senddcstoppedmail = "false";
	private static String senderrormail = "false";
	private static String deleteScriptRow = "false";
	private static String offBusinessCleanup = "false";
	private static String isseverityEnabled = "false";
	private static String enableSeverityClear = "";
	private static String enableSeverityCritical = "";
	private static String enableSeverityWarning = "";
	private static String subGroupLevels = "1";
	private static String telnetLoginPrompt = "login: ";
	private static String telnetPasswordPrompt = "Password: ";
	private static String cliLoginPrefix = "";
	private static String wmiEncoding = "";
	private static String pnsStatus = "false";
	private static String globalV1Trap = "disable";
	private static String globalV2Trap = "disable";
	private static String globalV3Trap = "disable";
	private static String globalTrapVersion = "";
	private static String appHostName = null;
	private static boolean bundledDBPassUpdated = false;
	private static boolean cliCommandBulkExecute = false;
	private static int cliBulkResponseTimeout = 300;
	private static int errorPollCount = 1;
	private static int extProdPollInt = 5;
	private static int repollInterval = 0;
	private static boolean repollEnabled = false;
	private static boolean extDeviceConfigured = false;
	private static boolean eventListenerInitialised = false;
	private static boolean opmDeletionStatus = false;
	private static Boolean opmAddedInAdmin = null;
	private static boolean msSQLDbConnectionRestart = false;
	private static boolean mysqlOldVersion = false;
	private static long dcStartTime = 0L;
	private static int currentNativeMonitors = 0;
	private static ArrayList native_ids = new ArrayList();
	private static int erpMonitorId = -1;
	private static int momMonitorId = -1;
	private static int scriptMonitorId = -1;

	// ------------------------------------------------------------------ monitor types

	/** the built-in monitor types as an SQL list: ('type1','type2',...) */
	public static String resourceTypes = "('')";
	public static String[] resourceTypes_array = new String[0];
	public static String resourceTypesEUM = "('')";
	public static List<String> resourceTypesEUMList = new ArrayList<String>();
	/** the Windows server types, joined by commas */
	public static String server_windows = "Windows 2000,Windows 2003,Windows Vista,Windows 2008,Windows 7,Windows 8,Windows 10,Windows 2012,Windows 2016,Windows 2019,Windows 11,Windows 2022,Windows 2025,Windows XP,WindowsNT";
	private static final List<String> SERVER_TYPES = new ArrayList<String>(Arrays.asList("Linux", "Sun Solaris", "AIX", "HP-UX", "HP-TRU64", "FreeBSD", "Mac OS", "Novell", "AS400/iSeries"));
	static
	{
		SERVER_TYPES.addAll(Arrays.asList(server_windows.split(",")));
	}
	/** the server (host) monitor types as an SQL list */
	public static String serverTypes = toSQLList(SERVER_TYPES);
	/** the server types in lower case */
	public static List<String> serverTypesArray = new ArrayList<String>();
	static
	{
		for (String t : SERVER_TYPES)
		{
			serverTypesArray.add(t.toLowerCase());
		}
	}
	public static String serverTypesAndItsChildTypes = serverTypes;
	/** the server types, joined by commas */
	public static String serverResTypes = String.join(",", SERVER_TYPES);
	public static String serverResGpTypes = "('SYS')";
	public static String nonApplicationResGpTypes = "('SYS','NWD','HAI')";
	public static String excludeIntf = "";
	/** the custom monitor types, joined by commas (filled by the server's start) */
	public static String custom_types = "";
	public static List<String> allServerTypes = new ArrayList<String>(SERVER_TYPES);
	public static List<String> RESYNC_MONITORTABLE_LIST = new ArrayList<String>();
	/** whether configuration attributes are synced only when their value changes */
	public static boolean isConfigAttOnValChange = false;
	public static String excludeWebpageDefacementAndAPMInsightApp = "";
	public static String capacityPlanningServerTypes = "";
	public static List<String> vmTypes = new ArrayList<String>();
	public static List<String> nlbServers = new ArrayList<String>();
	public static Map<String, String> nlbStatusCode = new HashMap<String, String>();
	public static List<String> psnotspported = new ArrayList<String>();
	public static List<String> oAuthMonitors = new ArrayList<String>();
	public static List<String> addonList = new ArrayList<String>();
	public static List<Integer> vmwareDatastoreESXAttrib = new ArrayList<Integer>();
	public static Map<String, String> preConfDependentMonitorTypes = new HashMap<String, String>();
	public static List<String> threadCustomMonitor = new ArrayList<String>();
	public static List<String> threadMQSeries = new ArrayList<String>();
	public static List<String> threadQueryMonitor = new ArrayList<String>();
	public static List<String> threadURLMonitor = new ArrayList<String>();
	public static List<String> threadWebService_Monitor = new ArrayList<String>();
	public static List<String> threadDataCollection = new ArrayList<String>();
	public static List<String> thread = new ArrayList<String>();
	/** the resource groups (AM_ManagedResourceType.RESOURCEGROUP) in the order reports list them */
	public static String[] categoryLink = { "SYS", "APP", "DBS", "MOM", "URL", "VIR", "SER", "MS", "CLD", "ERP", "CAM", "CIF", "EMO", "NWD" };
	/** the titles of the groups of categoryLink, at the same index */
	public static String[] categoryTitle = { "Servers", "Application Servers", "Database Servers", "Middleware/Portal", "Web Server/Services", "Virtualization", "Services", "Mail Servers", "Cloud Apps", "ERP", "Custom Monitors", "Converged Infrastructure", "End User Monitors", "Network Devices" };
	public static List<String> SERVERAGENT_APPLICATION_MONITOR_TYPES = new ArrayList<String>();
	public static Map<String, String> SERVERAGENT_APP_CONF_TO_AGENT_TYPE_MAP = new HashMap<String, String>();
	public static List<String> AMAZON_CHILDMONITORTYPES = new ArrayList<String>();
	public static List<String> AZURE_CHILDMONITORTYPES = new ArrayList<String>();
	public static List<String> GCP_CHILDMONITORTYPES = new ArrayList<String>();
	public static List<String> OCI_CHILDMONITORTYPES = new ArrayList<String>();
	public static List<String> ALIBABACLOUD_CHILDMONITORTYPES = new ArrayList<String>();
	public static List<String> HUAWEICLOUD_CHILDMONITORTYPES = new ArrayList<String>();
	public static Map<String, String> AMAZON_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static Map<String, String> AZURE_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static Map<String, String> GCP_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static Map<String, String> OCI_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static Map<String, String> ALIBABACLOUD_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static Map<String, String> HUAWEICLOUD_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static Map<String, String> O365_CATEGORYVIEW_ORDER = new LinkedHashMap<String, String>();
	public static String[] SAM_SERVERS_SYS = new String[0];
	public static String[] APMINSIGHT_ENVIRONMENTS = new String[0];
	public static Map<String, String> APMINSIGHT_COLUMN_QUERY_MAP = new HashMap<String, String>();
	public static Map<String, String> DATABASE_CREDENTIAL_MAP = new HashMap<String, String>();
	public static List<String> CREDENTIAL_DB_TYPES = new ArrayList<String>();
	public static List<String> API_LIST_TOSKIP_MOBILE_APP_SESSION_VALIDATION = new ArrayList<String>();
	public static List<String> VALID_TIME_FORMATS = Arrays.asList("HH:mm", "HH:mm:ss", "hh:mm a", "hh:mm:ss a");
	public static final Pattern INS_NAME_PATTERN = Pattern.compile("^[\\w.\\-: ]+$");

	// ------------------------------------------------------------------ attribute ids

	public static String[] FOURXX_ATTRIBUTE_IDS = new String[0];
	public static String[] FIVEXX_ATTRIBUTE_IDS = new String[0];
	public static String[] ERRORCOUNTVALUE_ATTRIBUTE_IDS = new String[0];
	public static String[] HARDWARE_ATTRIBUTES = new String[0];
	public static Set<String> METRIC_FRAMEWORK_ATTRIBUTE_IDS = new HashSet<String>();
	/** the attribute id of the metrics of Linux and AIX hosts; -1 until set */
	public static Long LINUX_METRICS = -1L;
	public static Long AIX_METRICS = -1L;
	public static List<Long> WINDOWS_NT_METRICS = new ArrayList<Long>();
	public static List<Long> MAILSERVER_METRICS = new ArrayList<Long>();

	/** The add-on monitor types that a licence may leave out. */
	public enum ADDON_TYPES
	{
		AS400("AS400/iSeries"),
		AS400DB2("AS400DB2"),
		SAP("SAP"),
		MaxDB("MaxDB"),
		SAPCCMS("SAP-CCMS"),
		SAPASJava("SAPASJava"),
		SAPBusinessOne("SAPBusinessOne"),
		SAPS4HANA("SAPS4HANA"),
		OracleEBS("OracleEBS"),
		SiebelEnterpriseServer("SiebelEnterpriseServer"),
		OfficeSharePointServer("OfficeSharePointServer"),
		WebsphereMQ("WebsphereMQ"),
		WebsphereMB("WebsphereMB"),
		IBMAppConnectEnterprise("IBMAppConnectEnterprise"),
		IBMAppConnectEnterpriseServers("IBMAppConnectEnterpriseServers"),
		RUM("RUM");

		private final String type;

		ADDON_TYPES(String type)
		{
			this.type = type;
		}

		/** the monitor type as the database names it */
		public String getType()
		{
			return type;
		}
	}

	/** Keys of the count map of getSAMCategoryCount. */
	public enum SAM_BUNDLE
	{
		OPMPLUS_USED_COUNT
	}

	/** The columns of the triggered actions report, in their order. */
	public enum ActionExportColumnEnum
	{
		ACTIONNAME("Action Name", "1"),
		ACTIONTYPE("Action Type", "2"),
		MONITORNAME("Monitor Name", "3"),
		ATTRIBUTE("Attribute", "4"),
		SEVERITY("Severity", "5"),
		EXECUTIONTIME("Execution Time", "6"),
		STATUS("Status", "7"),
		MESSAGE("Message", "8");

		private final String displayName;
		private final String columnIndex;

		ActionExportColumnEnum(String displayName, String columnIndex)
		{
			this.displayName = displayName;
			this.columnIndex = columnIndex;
		}

		public String getDisplayName()
		{
			return displayName;
		}

		public String getColumnIndex()
		{
			return columnIndex;
		}
	}

	// ------------------------------------------------------------------ caches

	private static final Map<String, String> typeIds = new ConcurrentHashMap<String, String>();
	private static final Map<String, Object> globalObjects = new ConcurrentHashMap<String, Object>();
	private static final Map<String, Set<String>> thresholdEntries = new ConcurrentHashMap<String, Set<String>>();
	private static final Map<String, Vector<String>> resourceIdentityCache = new ConcurrentHashMap<String, Vector<String>>();
	private static final HashMap<Integer, Long> dcDelayResids = new HashMap<Integer, Long>();
	private static final Set<String> newTypes = Collections.synchronizedSet(new LinkedHashSet<String>());
	private static final Hashtable customMonitors = new Hashtable();
	private static ConcurrentHashMap<String, Integer> samCategoryCount = new ConcurrentHashMap<String, Integer>();
	private static boolean adminEmailIDInitialized = false;

	// ------------------------------------------------------------------ database access

	/**
	 * A connection of the server's pool. The pool (AMConnectionPool) and the SQL dialect
	 * (DBQueryUtil) are reached by name, as the util classes reach the fault classes, so that
	 * these core classes build before the database layer.
	 */
	static Connection getConnection() throws Exception
	{
		return (Connection) Class.forName("com.adventnet.appmanager.db.AMConnectionPool").getMethod("getConnection").invoke(null);
	}

	/** Gives a connection of getConnection back to its pool (AMConnectionPool.closeConnection). */
	static void release(Connection con) throws Exception
	{
		Class.forName("com.adventnet.appmanager.db.AMConnectionPool").getMethod("closeConnection", Connection.class).invoke(null, con);
	}

	/** An SQL expression of the dialect, from DBQueryUtil's method of that name. */
	static String dialect(String method, Object... args) throws Exception
	{
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = Class.forName("com.adventnet.appmanager.db.DBQueryUtil").getMethod(method, types);
		return (String) m.invoke(null, args);
	}

	/** The rows of a query with parameters, each row as a list of column values. */
	static List<List<Object>> queryRows(String sql, Object... params) throws Exception
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		Connection con = getConnection();
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				int n = rs.getMetaData().getColumnCount();
				while (rs.next())
				{
					List<Object> row = new ArrayList<Object>(n);
					for (int i = 1; i <= n; i++)
					{
						row.add(rs.getObject(i));
					}
					rows.add(row);
				}
			}
		}
		finally
		{
			release(con);
		}
		return rows;
	}

	static int update(String sql, Object... params) throws Exception
	{
		Connection con = getConnection();
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
		finally
		{
			release(con);
		}
	}

	private static String firstString(String sql, Object... params)
	{
		try
		{
			List<List<Object>> rows = queryRows(sql, params);
			if (!rows.isEmpty() && rows.get(0).get(0) != null)
			{
				return rows.get(0).get(0).toString();
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: query failed : " + sql + " : " + e.getMessage());
		}
		return null;
	}

	private static Vector<String> firstColumn(String sql, Object... params)
	{
		Vector<String> values = new Vector<String>();
		try
		{
			for (List<Object> row : queryRows(sql, params))
			{
				if (row.get(0) != null)
				{
					values.add(row.get(0).toString());
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: query failed : " + sql + " : " + e.getMessage());
		}
		return values;
	}

	// ------------------------------------------------------------------ keys of the install

	private static synchronized String getInstallKey(String name)
	{
		File file = new File(KEY_FILE);
		Properties props = new Properties();
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (IOException e)
			{
				System.err.println("Constants: cannot read " + file + " : " + e);
				throw new IllegalStateException("cannot read " + file, e);
			}
		}
		String key = props.getProperty(name);
		if (key == null || key.trim().length() == 0)
		{
			key = AMSecurityUtil.getAlphaNumericValue(32);
			props.setProperty(name, key);
			if (file.getParentFile() == null || !file.getParentFile().isDirectory())
			{
				// not run in a home (no conf folder): the key lives for this run only
				System.err.println("Constants: no conf folder in " + HOME + "; the key " + name + " is kept for this run only");
				return key;
			}
			try (OutputStream out = new FileOutputStream(file))
			{
				props.store(out, "keys of this install; losing them loses the data encrypted with them");
				file.setReadable(false, false);
				file.setReadable(true, true);
			}
			catch (IOException e)
			{
				System.err.println("Constants: cannot write " + file + " : " + e);
			}
		}
		return key;
	}

	/** The data encryption key of this install (made on first use, kept in the home's conf). */
	public static String getDataEncryptionKey()
	{
		return getInstallKey("data.key");
	}

	/** Sets the encryption key in use; null reloads the key of the install. */
	public static void updateEncodeKey(String key)
	{
		ENCODEKEY = key != null ? key : getDataEncryptionKey();
	}

	/** A value of DBPOLL kept with the string encoding of the dialect; null when absent. */
	public static String getValueFromDBPoll(String keyString)
	{
		try
		{
			return firstString("SELECT " + dialect("decodeToString", "VALUESTRING") + " FROM DBPOLL WHERE KEYSTRING=?", keyString);
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: getValueFromDBPoll(" + keyString + ") : " + e.getMessage());
			return null;
		}
	}

	/**
	 * A value of DBPOLL encrypted with the given key (the data key when null); defaultValue
	 * when absent.
	 */
	public static String getValueFromDBPoll(String encodeKey, String keyString, String defaultValue)
	{
		try
		{
			String value = firstString("SELECT " + dialect("AES_DECRYPT", "VALUESTRING", "?") + " FROM DBPOLL WHERE KEYSTRING=?", encodeKey != null ? encodeKey : ENCODEKEY, keyString);
			return value != null ? value : defaultValue;
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: getValueFromDBPoll(" + keyString + ") : " + e.getMessage());
			return defaultValue;
		}
	}

	/** Keeps a value in DBPOLL with the string encoding of the dialect. */
	static void insertOrUpdateDBPoll(String keyString, String value)
	{
		try
		{
			String encoded = dialect("encode", "?");
			if (update("UPDATE DBPOLL SET VALUESTRING=" + encoded + " WHERE KEYSTRING=?", value, keyString) == 0)
			{
				update("INSERT INTO DBPOLL (KEYSTRING, VALUESTRING) VALUES (?, " + encoded + ")", keyString, value);
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: insertOrUpdateDBPoll(" + keyString + ") : " + e.getMessage());
		}
	}

	/** The key this server syncs with its admin server: DBPOLL key SYNC. */
	public static String getSyncKey()
	{
		if (syncKey == null)
		{
			syncKey = getValueFromDBPoll(ENCODEKEY, "SYNC", null);
		}
		return syncKey;
	}

	public static void setSyncKey(String key)
	{
		syncKey = key;
	}

	public static String getSyncKeyMap(String serverId)
	{
		return serverId == null ? null : syncKeyMap.get(serverId);
	}

	public static Map<String, String> getSyncKeyMap()
	{
		return syncKeyMap;
	}

	public static void setSyncKeyMap(String serverId, String key)
	{
		if (serverId != null && key != null)
		{
			syncKeyMap.put(serverId, key);
		}
	}

	/** The key of the files the server encrypts: DBPOLL key FILE. */
	public static String getFileKey()
	{
		if (fileKey == null)
		{
			fileKey = getValueFromDBPoll("FILE");
		}
		return fileKey;
	}

	public static String getFileIV()
	{
		if (fileIV == null)
		{
			fileIV = getValueFromDBPoll("FILEIV");
		}
		return fileIV;
	}

	public static void setFileIV(String iv)
	{
		fileIV = iv;
	}

	public static String getEUMAPIKey()
	{
		if (eumAPIKey == null)
		{
			eumAPIKey = getValueFromDBPoll(ENCODEKEY, "EUM", null);
		}
		return eumAPIKey;
	}

	public static void setEUMAPIKey(String key)
	{
		eumAPIKey = key;
	}

	public static String getRUMAPIKey()
	{
		if (rumAPIKey == null)
		{
			rumAPIKey = getValueFromDBPoll(ENCODEKEY, "RUM", null);
		}
		return rumAPIKey;
	}

	public static void setRUMAPIKey(String key)
	{
		rumAPIKey = key;
	}

	public static String getHBMAPIKey()
	{
		if (hbmAPIKey == null)
		{
			hbmAPIKey = getValueFromDBPoll(ENCODEKEY, "HBM", null);
		}
		return hbmAPIKey;
	}

	public static void setHBMAPIKey(String key)
	{
		hbmAPIKey = key;
	}

	/** The API key of the admin user. */
	public static String getAdminApiKey()
	{
		try
		{
			return firstString("SELECT " + dialect("decodeToString", "APIKEY") + " FROM AM_UserPasswordTable WHERE USERNAME=?", "admin");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The key the APM Insight agents authenticate with (DBPOLL key INSIGHT); "" when none. */
	public static String getInsightKey()
	{
		String key = getValueFromDBPoll("INSIGHT");
		return key == null ? "" : key;
	}

	/** Reads the keys of outside services (conf/externalkeys.properties) into externalKeys. */
	public static void loadExternalKeys()
	{
		File file = new File(CONF + "externalkeys.properties");
		if (!file.exists())
		{
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			props.load(in);
			externalKeys = props;
		}
		catch (IOException e)
		{
			AMLog.debug("Constants :: loadExternalKeys : " + e.getMessage());
		}
	}

	// ------------------------------------------------------------------ monitor types

	/** Loads the ids of the monitor types (AM_MONITOR_TYPES) into the cache getTypeId reads. */
	public static void loadTypeId()
	{
		try
		{
			for (List<Object> row : queryRows("SELECT TYPENAME, TYPEID FROM AM_MONITOR_TYPES"))
			{
				if (row.get(0) != null && row.get(1) != null)
				{
					typeIds.put(row.get(0).toString(), row.get(1).toString());
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: loadTypeId : " + e.getMessage());
		}
	}

	/**
	 * The id of a monitor type from the cache; a type registered since the cache was loaded (a
	 * type file added at this start) is read from AM_MONITOR_TYPES into it. Null for no type.
	 */
	public static String getTypeId(String typeName)
	{
		if (typeName != null && !typeIds.containsKey(typeName))
		{
			try
			{
				for (List<Object> row : queryRows("SELECT TYPEID FROM AM_MONITOR_TYPES WHERE TYPENAME=?", typeName))
				{
					typeIds.put(typeName, row.get(0).toString());
				}
			}
			catch (Exception e)
			{
				AMLog.debug("Constants :: getTypeId : " + e.getMessage());
			}
		}
		return typeName == null ? null : typeIds.get(typeName);
	}

	/** Adds a built-in monitor type to resourceTypes and resourceTypes_array. */
	public static synchronized void setResourceTypes(String type)
	{
		if (type == null)
		{
			return;
		}
		List<String> list = new ArrayList<String>(Arrays.asList(resourceTypes_array));
		if (list.contains(type))
		{
			return;
		}
		list.add(type);
		resourceTypes_array = list.toArray(new String[0]);
		resourceTypes = toSQLList(list);
	}

	/** Remembers a monitor type added while the server runs. */
	public static void addNewTypeinSet(String type)
	{
		if (type != null)
		{
			newTypes.add(type);
			setResourceTypes(type);
		}
	}

	private static String toSQLList(Collection<String> values)
	{
		StringBuilder sb = new StringBuilder("(");
		for (String v : values)
		{
			if (sb.length() > 1)
			{
				sb.append(',');
			}
			sb.append('\'').append(v.replace("'", "''")).append('\'');
		}
		if (sb.length() == 1)
		{
			sb.append("''");
		}
		return sb.append(')').toString();
	}

	/** The custom monitor types (AM_ManagedResourceType rows the user created); null when none. */
	public static String[] getCustomTypes(boolean includeNew)
	{
		Vector<String> types = firstColumn("SELECT TYPENAME FROM AM_MONITOR_TYPES, AM_ManagedResourceType WHERE AMCREATED='NO' AND RESOURCETYPEID=TYPEID");
		if (includeNew)
		{
			for (String t : new ArrayList<String>(newTypes))
			{
				if (!types.contains(t))
				{
					types.add(t);
				}
			}
		}
		return types.isEmpty() ? null : types.toArray(new String[0]);
	}

	/** The configurable monitor types of AM_MONITOR_TYPES, each with its type description (empty where it has none). */
	public static Hashtable getCustomMonitors()
	{
		try
		{
			for (List<Object> row : queryRows("SELECT TYPENAME FROM AM_MONITOR_TYPES"))
			{
				if (row.get(0) != null)
				{
					Properties description = com.adventnet.appmanager.dbcache.ConfMonitorConfiguration.getInstance().getTypeDescription(row.get(0).toString());
					customMonitors.put(row.get(0).toString(), description == null ? new Properties() : description);
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: getCustomMonitors : " + e.getMessage());
		}
		return customMonitors;
	}

	/** The resource types of the given group categories that are monitors of their own (not child types). */
	public static ArrayList getAllMonitorLevelResorceTypes(boolean includeGroups)
	{
		ArrayList types = new ArrayList();
		try
		{
			String sql = "SELECT RESOURCETYPE FROM AM_ManagedResourceType" + (includeGroups ? "" : " WHERE RESOURCEGROUP <> 'HAI'");
			types.addAll(firstColumn(sql));
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: getAllMonitorLevelResorceTypes : " + e.getMessage());
		}
		return types;
	}

	/** The types that are not supported in this edition, as a comma separated list. */
	public static String getNotSupported()
	{
		return String.join(",", getUnSupportedAsList());
	}

	public static ArrayList getUnSupportedAsList()
	{
		return new ArrayList();
	}

	public static List<String> getTypeWithoutDiscoverInterval()
	{
		return new ArrayList<String>();
	}

	public static List<String> getEMBEDSecondaryTypes()
	{
		return new ArrayList<String>(resourceTypesEUMList);
	}

	public static String getEMBEDPrimaryTypes()
	{
		return toSQLList(resourceTypesEUMList);
	}

	/** Monitor sub groups mapped to the type a new monitor of that group is added as. */
	public static Properties getValueForNewMonitor()
	{
		return new Properties();
	}

	/** Properties of the attributes of a monitor type: attribute name to attribute id. */
	public static Properties getAttributeProps(String monitorType)
	{
		Properties props = new Properties();
		try
		{
			for (List<Object> row : queryRows("SELECT ATTRIBUTE, ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?", monitorType))
			{
				if (row.get(0) != null && row.get(1) != null)
				{
					props.setProperty(row.get(0).toString(), row.get(1).toString());
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: getAttributeProps(" + monitorType + ") : " + e.getMessage());
		}
		return props;
	}

	/** The group (RESOURCEGROUP) and display name of a monitor type: keys "value" and "name". */
	public static Hashtable getResourceTypeToSelect(String monitorType)
	{
		Hashtable result = new Hashtable();
		try
		{
			List<List<Object>> rows = queryRows("SELECT RESOURCEGROUP, DISPLAYNAME FROM AM_ManagedResourceType WHERE RESOURCETYPE=?", monitorType);
			if (!rows.isEmpty())
			{
				if (rows.get(0).get(0) != null)
				{
					result.put("value", rows.get(0).get(0).toString());
				}
				if (rows.get(0).get(1) != null)
				{
					result.put("name", rows.get(0).get(1).toString());
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: getResourceTypeToSelect(" + monitorType + ") : " + e.getMessage());
		}
		return result;
	}

	/** The group id (RESOURCEGROUP) of a monitor type. */
	public static String getGroupIdFromType(String type)
	{
		return firstString("SELECT RESOURCEGROUP FROM AM_ManagedResourceType WHERE RESOURCETYPE=?", type);
	}

	public static String getDisplayNameForCategory(String category)
	{
		String name = resourceGroupsandDesc.get(category);
		return name != null ? name : category;
	}

	public static String getRESTAPITypeFromMonTypeInUI(String monitorType)
	{
		return monitorType;
	}

	public static String getRestAPIVsMonTypeInDB(String monitorType)
	{
		return monitorType;
	}

	public static String getRestAPIVsMonTypeInBulkImport(String monitorType)
	{
		return monitorType;
	}

	public static boolean isMonitorUsingWebToken(String monitorType)
	{
		return oAuthMonitors.contains(monitorType);
	}

	/** The resource ids of the EUM child monitors (AM_EUM_PARENTCHILD_MAPPING), for SQL lists. */
	public static Vector<String> getEUMChildMonitorIds()
	{
		return firstColumn("SELECT CHILDID FROM AM_EUM_PARENTCHILD_MAPPING");
	}

	/** The EUM child monitors of one parent (AM_EUM_PARENTCHILD_MAPPING), with the parent itself when includeParent is set. */
	public static Vector<String> getEUMChildMonitorIds(String parentId, boolean includeParent)
	{
		Vector<String> ids = new Vector<String>();
		try
		{
			if (includeParent)
			{
				ids.add(parentId);
			}
			ids.addAll(firstColumn("SELECT CHILDID FROM AM_EUM_PARENTCHILD_MAPPING WHERE PARENTID=?", Long.valueOf(parentId.trim())));
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: getEUMChildMonitorIds(" + parentId + ") : " + e.getMessage());
		}
		return ids;
	}

	/** The ids of the EUM child monitors joined by commas; "-1" when there are none. */
	public static String getEUMChildString()
	{
		Vector<String> ids = getEUMChildMonitorIds();
		return ids.isEmpty() ? "-1" : String.join(",", ids);
	}

	/** The table of the arguments of web transaction (RBM) monitors. */
	public static String getRbmArgsTableName()
	{
		String typeId = getTypeId("RBM");
		return typeId == null ? "AM_RBMARGS" : "AM_ARGS_" + typeId;
	}

	/** The server types of the resource groups given (a quoted list, "'SYS','VIR'"), each with its image path. */
	public static Properties getImagesForServers(Object types)
	{
		Properties images = new Properties();
		try
		{
			for (String group : String.valueOf(types).replace("'", "").split("\\s*,\\s*"))
			{
				for (List<Object> row : queryRows("select RESOURCETYPE, IMAGEPATH from AM_ManagedResourceType where RESOURCEGROUP=?", group))//No I18N
				{
					images.setProperty(String.valueOf(row.get(0)), row.get(1) == null ? "" : String.valueOf(row.get(1)));
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants : getImagesForServers " + types + " : " + e.getMessage());
		}
		return images;
	}

	/** The command that prints the last command's exit code as status=N (FileDirUtil.getCmdExitCode) in a shell of the kind ("windows" or a Unix shell). */
	public static String getExitCommand_Script(String shell)
	{
		return "windows".equals(shell) ? "echo status=%errorlevel%" : "echo status=$?";
	}

	/** true for a version string of the server agent (major version 2 or above). */
	public static boolean isAgentBasedVersion(String version)
	{
		if (version == null)
		{
			return false;
		}
		try
		{
			return Integer.parseInt(version.trim().split("[._]")[0]) >= 2;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	// ------------------------------------------------------------------ health and availability

	public static Object getGlobalObject(String key)
	{
		return key == null ? null : globalObjects.get(key);
	}

	public static void putGlobalObject(String key, Object value)
	{
		if (key == null)
		{
			return;
		}
		if (value == null)
		{
			globalObjects.remove(key);
		}
		else
		{
			globalObjects.put(key, value);
		}
	}

	private static String keyForType(String mapName, String type)
	{
		Object map = globalObjects.get(mapName);
		if (!(map instanceof Map) || type == null)
		{
			return null;
		}
		Object id = ((Map) map).get(type);
		return id == null ? null : id.toString();
	}

	private static String typeOf(String resourceId)
	{
		return firstString("SELECT TYPE FROM AM_ManagedObject WHERE RESOURCEID=?", Long.valueOf(resourceId.trim()));
	}

	/** The health attribute id of the resource's type; -1 when unknown. */
	public static int getHealthIDforResourceID(Object resourceId)
	{
		try
		{
			String id = keyForType("healthkeys", typeOf(String.valueOf(resourceId)));
			return id == null ? -1 : Integer.parseInt(id);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/** The availability attribute id of the resource's type; -1 when unknown. */
	public static int getAvailIDforResourceID(Object resourceId)
	{
		try
		{
			String id = keyForType("availabilitykeys", typeOf(String.valueOf(resourceId)));
			return id == null ? -1 : Integer.parseInt(id);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public static String getHealthIDForOS(String type)
	{
		return keyForType("healthkeys", type);
	}

	public static String getAvailabilityIDForOS(String type)
	{
		return keyForType("availabilitykeys", type);
	}

	/** Records that a threshold is configured for the attribute of the resource. */
	public static void addThresholdEntry(Object attributeId, Object resourceId)
	{
		thresholdEntries.computeIfAbsent(String.valueOf(resourceId), k -> ConcurrentHashMap.newKeySet()).add(String.valueOf(attributeId));
	}

	public static void addThresholdEntry(Object attributeId, Object resourceId, boolean persist)
	{
		addThresholdEntry(attributeId, resourceId);
	}

	public static void removeThresholdEntry(Object attributeId, Object resourceId)
	{
		Set<String> attributes = thresholdEntries.get(String.valueOf(resourceId));
		if (attributes != null)
		{
			attributes.remove(String.valueOf(attributeId));
		}
	}

	public static boolean isThresholdPresent(Object attributeId, Object resourceId)
	{
		Set<String> attributes = thresholdEntries.get(String.valueOf(resourceId));
		return attributes != null && attributes.contains(String.valueOf(attributeId));
	}

	public static boolean isThresholdConfiguredForGivenResId(Object resourceId)
	{
		Set<String> attributes = thresholdEntries.get(String.valueOf(resourceId));
		return attributes != null && !attributes.isEmpty();
	}

	/** Records the thresholds configured (AM_ATTRIBUTETHRESHOLDMAPPER) for the monitors of a custom type. */
	public static void setThresholdsForCMon(String resourceType)
	{
		try
		{
			for (List<Object> row : queryRows("SELECT m.RESOURCEID, t.ATTRIBUTE FROM AM_ManagedObject m, AM_ATTRIBUTETHRESHOLDMAPPER t WHERE m.RESOURCEID=t.ID AND m.TYPE=?", resourceType))
			{
				addThresholdEntry(row.get(1), row.get(0));
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: setThresholdsForCMon(" + resourceType + ") : " + e.getMessage());
		}
	}

	// ------------------------------------------------------------------ errors and messages

	/**
	 * Records the outcome of a data collection of the monitor in AM_MONITOR_ERRORS: type
	 * "error" counts as a failed poll (ERROR_TYPE 1, POLL_FAILURE_COUNT increased), anything
	 * else as a success (ERROR_TYPE 2, count reset); failureCount other than -1 sets the count.
	 * A message that is a key of the message catalog is stored as its text.
	 */
	public static void updateErrors(Object resourceId, String type, String message, long collectionTime, long nextPoll, long failureCount, long linkedTime)
	{
		try
		{
			long resid = Long.parseLong(String.valueOf(resourceId).trim());
			boolean error = "error".equalsIgnoreCase(type);
			int errorType = error ? 1 : 2;
			String count = failureCount != -1 ? String.valueOf(failureCount) : (error ? "POLL_FAILURE_COUNT+1" : "0");
			message = FormatUtil.getString(message);
			int n = update("UPDATE AM_MONITOR_ERRORS SET LAST_POLLED=?, NEXT_POLL=?, ERROR_TYPE=?, ERROR_MESSAGE=?, POLL_FAILURE_COUNT=" + count + " WHERE RESOURCEID=?",
				collectionTime, nextPoll, errorType, message, resid);
			if (n == 0)
			{
				update("INSERT INTO AM_MONITOR_ERRORS (RESOURCEID, LAST_POLLED, NEXT_POLL, ERROR_TYPE, POLL_FAILURE_COUNT, ERROR_MESSAGE) VALUES (?,?,?,?,?,?)",
					resid, collectionTime, nextPoll, errorType, failureCount != -1 ? failureCount : (error ? 1 : 0), message);
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: updateErrors(" + resourceId + ") : " + e.getMessage());
		}
	}

	/**
	 * Reports a fault of the monitoring itself (data collection stopped, database trouble,
	 * ...) to the admin. The report goes to the fatal log with the admin's address, for the
	 * mail actions to send.
	 */
	public static void sendMonitorErrorMail(String reason, int checkId, Object resourceIds, Object details, Object rootCause, Object actionId, Object serverId)
	{
		StringBuilder sb = new StringBuilder("MONITORERROR : ").append(reason);
		sb.append(" :: check ").append(checkId);
		if (rootCause != null && !rootCause.equals(reason))
		{
			sb.append(" :: cause ").append(rootCause);
		}
		if (resourceIds != null)
		{
			sb.append(" :: resources ").append(resourceIds);
		}
		if (serverId != null)
		{
			sb.append(" :: server ").append(serverId);
		}
		if (!isAdminEmailIDInitilized())
		{
			initAdminEmailID();
		}
		sb.append(" :: to ").append(ADMIN_EMAIL_ADDRESS.length() > 0 ? ADMIN_EMAIL_ADDRESS : EMAIL_ADDRESS);
		AMLog.fatal(sb.toString());
	}

	public static void sendMonitorErrorMail(String reason, int checkId, Object resourceIds, Object details, Object rootCause)
	{
		sendMonitorErrorMail(reason, checkId, resourceIds, details, rootCause, null, null);
	}

	/** Reports the monitors whose data collection stopped. */
	public static void sendMonitorErrorMail(String resourceIds)
	{
		sendMonitorErrorMail("Data collection stopped", 0, resourceIds, null, null, null, null);
	}

	/** Records a message of an AS400 monitor (messages, history log, disk, problems) in its log. */
	public static void updateMessages(Object resourceId, int count, String kind, String message, long collectionTime)
	{
		AMLog.debug("AS400 " + kind + " of " + resourceId + " at " + collectionTime + " (" + count + ") : " + message);
	}

	/** Writes a line to the diagnostics log. */
	public static void logDiagnosticInfo(String message)
	{
		AMLog.debug("[Diagnostics] " + message);
	}

	// ------------------------------------------------------------------ SQL helpers

	private static List<String> values(Object values)
	{
		List<String> list = new ArrayList<String>();
		if (values instanceof Collection)
		{
			for (Object o : (Collection) values)
			{
				list.add(String.valueOf(o));
			}
		}
		else if (values instanceof Object[])
		{
			for (Object o : (Object[]) values)
			{
				list.add(String.valueOf(o));
			}
		}
		else if (values != null)
		{
			for (String s : values.toString().split(","))
			{
				if (s.trim().length() > 0)
				{
					list.add(s.trim());
				}
			}
		}
		return list;
	}

	/** "column in (v1,v2,...)" for the numeric ids; "1=2" (no row) when there are none. */
	public static String getCondition(String column, Object ids)
	{
		List<String> list = values(ids);
		if (list.isEmpty())
		{
			return " 1=2 ";
		}
		return " " + column + " in (" + AMSecurityUtil.getLongArrayasString(list) + ") ";
	}

	/** "column not in (v1,v2,...)" for the numeric ids; "1=1" (every row) when there are none. */
	public static String getNotCondition(String column, Object ids)
	{
		List<String> list = values(ids);
		if (list.isEmpty())
		{
			return " 1=1 ";
		}
		return " " + column + " not in (" + AMSecurityUtil.getLongArrayasString(list) + ") ";
	}

	/** The first id followed by those of the vector, joined by commas. */
	public static String convertVectorToString(Object first, Vector values)
	{
		List<String> list = new ArrayList<String>();
		if (first != null)
		{
			list.add(first.toString());
		}
		list.addAll(values(values));
		return String.join(",", list);
	}

	public static String convertVectorToCSV(Vector values)
	{
		return String.join(",", values(values));
	}

	public static String convertArrayToCSV(Object[] values)
	{
		return String.join(",", values(values));
	}

	public static boolean isIntegerNumber(String value)
	{
		if (value == null)
		{
			return false;
		}
		try
		{
			Long.parseLong(value.trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	public static boolean isFloat(String value)
	{
		if (value == null)
		{
			return false;
		}
		try
		{
			Double.parseDouble(value.trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	// ------------------------------------------------------------------ monitor groups

	/** The resource id of the monitor group of that name. */
	public static String getResourceID(String monitorGroupName)
	{
		return firstString("SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=? AND TYPE='HAI'", monitorGroupName);
	}

	/** true when the group is a sub group (another group holds it). */
	public static boolean isSubGroup(String haid)
	{
		return getParentHaid(haid) != null;
	}

	/** The group that holds the given group; null for a top group. */
	public static String getParentHaid(String haid)
	{
		try
		{
			return firstString("SELECT p.PARENTID FROM AM_PARENTCHILDMAPPER p, AM_ManagedObject m WHERE p.CHILDID=? AND m.RESOURCEID=p.PARENTID AND m.TYPE='HAI'", Long.valueOf(haid.trim()));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void setSubGroupLevels(String levels)
	{
		subGroupLevels = levels;
	}

	// ------------------------------------------------------------------ users

	/** The role (group) of the user in AM_UserGroupTable. */
	private static String getRole(String userName)
	{
		return firstString("SELECT GROUPNAME FROM AM_UserGroupTable WHERE USERNAME=?", userName);
	}

	private static boolean isRestrictedRole(String role)
	{
		return "OPERATOR".equals(role) || "DELEGATEDADMIN".equals(role);
	}

	/** true for a user whose view is limited to the monitors assigned to him (operator or delegated admin). */
	public static boolean isPrivilegedUser(HttpServletRequest request)
	{
		return request != null && (request.isUserInRole("OPERATOR") || request.isUserInRole("DELEGATEDADMIN"));
	}

	public static boolean isPrivilegedUser(String userName)
	{
		return isRestrictedRole(getRole(userName));
	}

	public static boolean isPrivilegedUser(String userName, String role)
	{
		return isRestrictedRole(role != null ? role : getRole(userName));
	}

	public static boolean isPrivilegedUserV3API(String userName, String role)
	{
		return isPrivilegedUser(userName, role);
	}

	/** The user of an API key: USERID, USERNAME and ROLE; null for an unknown key. */
	public static Hashtable<String, String> getUserDetailsForAPIKey(String apiKey)
	{
		if (apiKey == null)
		{
			return null;
		}
		try
		{
			for (List<Object> row : queryRows("SELECT USERID, USERNAME, " + dialect("decodeToString", "APIKEY") + " FROM AM_UserPasswordTable"))
			{
				if (apiKey.equals(row.get(2) == null ? null : row.get(2).toString()))
				{
					Hashtable<String, String> user = new Hashtable<String, String>();
					user.put("USERID", String.valueOf(row.get(0)));
					user.put("USERNAME", String.valueOf(row.get(1)));
					String role = getRole(String.valueOf(row.get(1)));
					if (role != null)
					{
						user.put("ROLE", role);
					}
					return user;
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: getUserDetailsForAPIKey : " + e.getMessage());
		}
		return null;
	}

	public static boolean isPrivilegedUserFromAPIKey(String apiKey)
	{
		Hashtable<String, String> user = getUserDetailsForAPIKey(apiKey);
		return user != null && isRestrictedRole(user.get("ROLE"));
	}

	/** The user id of the request's user. */
	public static String getLoginUserid(HttpServletRequest request)
	{
		if (request == null || request.getRemoteUser() == null)
		{
			return null;
		}
		return firstString("SELECT USERID FROM AM_UserPasswordTable WHERE USERNAME=?", request.getRemoteUser());
	}

	/** Whether the resources of users are kept per user in AM_USERRESOURCESTABLE. */
	public static boolean isUserResourceEnabled()
	{
		return false;
	}

	public static Vector<String> getUserResourceID(String userId)
	{
		try
		{
			return firstColumn("SELECT RESOURCEID FROM AM_USERRESOURCESTABLE WHERE USERID=?", Long.valueOf(userId.trim()));
		}
		catch (Exception e)
		{
			return new Vector<String>();
		}
	}

	/**
	 * The resources the user may see: the monitor groups he owns
	 * (AM_HOLISTICAPPLICATION_OWNERS) and everything under them. The result is cached for
	 * getCachedResourceIdentity.
	 */
	public static Vector getResourceIdentity(String userName)
	{
		Vector<String> result = new Vector<String>();
		if (userName == null)
		{
			return result;
		}
		try
		{
			Vector<String> level = firstColumn("SELECT o.HAID FROM AM_HOLISTICAPPLICATION_OWNERS o, AM_UserPasswordTable u WHERE o.OWNERID=u.USERID AND u.USERNAME=?", userName);
			Set<String> seen = new LinkedHashSet<String>(level);
			while (!level.isEmpty())
			{
				Vector<String> next = new Vector<String>();
				for (String parent : level)
				{
					for (String child : firstColumn("SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID=?", Long.valueOf(parent)))
					{
						if (seen.add(child))
						{
							next.add(child);
						}
					}
				}
				level = next;
			}
			result.addAll(seen);
			resourceIdentityCache.put(userName, result);
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: getResourceIdentity(" + userName + ") : " + e.getMessage());
		}
		return result;
	}

	static Vector<String> getCachedResourceIdentity(String userName)
	{
		return userName == null ? null : resourceIdentityCache.get(userName);
	}

	/** The resources of a restricted user; null for a user who may see everything. */
	public static Vector<String> filterResourceIdsForPrivilegedUser(Object apmUser)
	{
		if (apmUser == null)
		{
			return null;
		}
		try
		{
			String name = (String) apmUser.getClass().getMethod("getName").invoke(apmUser);
			String role = (String) apmUser.getClass().getMethod("getRole").invoke(apmUser);
			if (!isPrivilegedUser(name, role))
			{
				return null;
			}
			return getResourceIdentity(name);
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: filterResourceIdsForPrivilegedUser : " + e.getMessage());
			return null;
		}
	}

	/** The licence type of the user count, as the licence gives it ("F" for the free edition, "R" registered). */
	public static String getUserType()
	{
		return com.adventnet.appmanager.server.framework.FreeEditionDetails.getFreeEditionDetails().getUserType();
	}

	/** The mail address of the admin user, kept in ADMIN_EMAIL_ADDRESS. */
	public static String initAdminEmailID()
	{
		String email = firstString("SELECT EMAILID FROM AM_UserPasswordTable WHERE USERNAME=?", "admin");
		if (email != null && email.trim().length() > 0)
		{
			ADMIN_EMAIL_ADDRESS = email.trim();
			adminEmailIDInitialized = true;
		}
		return ADMIN_EMAIL_ADDRESS;
	}

	public static boolean isAdminEmailIDInitilized()
	{
		return adminEmailIDInitialized;
	}

	// ------------------------------------------------------------------ server

	/** The name of this host (the configured public name when set). */
	public static String getAppHostName()
	{
		if (appHostName == null)
		{
			try
			{
				appHostName = InetAddress.getLocalHost().getHostName();
			}
			catch (Exception e)
			{
				appHostName = "localhost";
			}
		}
		return appHostName;
	}

	public static void setAppHostName(String name)
	{
		appHostName = name;
	}

	/** Protocol, host and port of the web client: keys protocol, hostName, portNumber. */
	public static HashMap<String, String> getAPMUrlProps()
	{
		HashMap<String, String> props = new HashMap<String, String>();
		boolean ssl = System.getProperty("ssl.port") != null && !"true".equals(System.getProperty("http.enabled"));
		props.put("protocol", ssl ? "https" : "http");
		props.put("hostName", getAppHostName());
		props.put("portNumber", ssl ? System.getProperty("ssl.port") : System.getProperty("webserver.port", "9090"));
		return props;
	}

	/** The web client's address, kept in apmUrlToSendRequest. */
	public static String getApmUrl()
	{
		HashMap<String, String> props = getAPMUrlProps();
		apmUrlToSendRequest = props.get("protocol") + "://" + props.get("hostName") + ":" + props.get("portNumber");
		return apmUrlToSendRequest;
	}

	public static String getCategorytype()
	{
		return "ALL";
	}

	public static boolean isMinimizedversion()
	{
		return false;
	}

	public static String getHttpClientUserAgent()
	{
		return "Mozilla/5.0 (compatible; AppManager)";
	}

	/** The user agent the given HTTP client sends; the product's own when none is named. */
	public static String getHttpClientUserAgent(String httpClient)
	{
		return getHttpClientUserAgent();
	}

	public static String getCharSet()
	{
		return "UTF-8";
	}

	public static String getTransferEncoding()
	{
		return "8bit";
	}

	/** timeout of calls to outside APIs, in milliseconds */
	public static int getApiTimeOut()
	{
		return socketTimeOut * 1000;
	}

	public static boolean isTrapListenerSupported()
	{
		return true;
	}

	/** The path a mobile app's web client is at (fault properties of the OpManager connector). */
	public static Properties getFaultProperties()
	{
		Properties props = new Properties();
		File file = new File(CONF + "Fault.properties");
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (IOException e)
			{
				AMLog.debug("Constants :: getFaultProperties : " + e.getMessage());
			}
		}
		return props;
	}

	/** The rules of application discovery (conf/ADDMRules.json); empty when absent. */
	public static JSONObject getRulesFromXmlAsJSONObject()
	{
		File file = new File(CONF + "ADDMRules.json");
		if (!file.exists())
		{
			return new JSONObject();
		}
		try
		{
			return new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
		}
		catch (Exception e)
		{
			System.err.println("Constants: cannot read " + file + " : " + e);
			return new JSONObject();
		}
	}

	public static HashMap<Integer, Long> getDCDelayResids()
	{
		return dcDelayResids;
	}

	public static long getDcStartTime()
	{
		return dcStartTime;
	}

	public static void setDcStartTime(long time)
	{
		dcStartTime = time;
	}

	public static ArrayList getNative_ids()
	{
		return native_ids;
	}

	public static void setNative_ids(ArrayList ids)
	{
		native_ids = ids == null ? new ArrayList() : ids;
	}

	public static int getCurrentNativeMonitors()
	{
		return currentNativeMonitors;
	}

	public static void setCurrentNativeMonitors(int count)
	{
		currentNativeMonitors = count;
	}

	/**
	 * The number of monitors that count for the licence: the monitors (not groups) less the
	 * native ones; -1 when it can't be counted.
	 */
	public static int getNoofMonitors_withoutnatives()
	{
		try
		{
			String count = firstString("SELECT COUNT(*) FROM AM_ManagedObject, AM_ManagedResourceType WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP <> 'HAI'");
			return count == null ? -1 : Math.max(0, Integer.parseInt(count) - currentNativeMonitors);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public static int getNoofMonitors_withoutnatives(boolean v1Count)
	{
		return getNoofMonitors_withoutnatives();
	}

	/** Monitors used per licence category; key SAM_BUNDLE.OPMPLUS_USED_COUNT holds the total. */
	public static ConcurrentHashMap<String, Integer> getSAMCategoryCount()
	{
		if (samCategoryCount.isEmpty())
		{
			refreshSAMCategoryCount();
		}
		return samCategoryCount;
	}

	public static ConcurrentHashMap<String, Integer> getSAMCategoryCount(boolean refresh)
	{
		if (refresh)
		{
			refreshSAMCategoryCount();
		}
		return getSAMCategoryCount();
	}

	public static ConcurrentHashMap<String, Integer> getSAMCategoryCount(boolean refresh, boolean v1Count)
	{
		return getSAMCategoryCount(refresh);
	}

	public static void refreshSAMCategoryCount()
	{
		ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<String, Integer>();
		try
		{
			int total = 0;
			for (List<Object> row : queryRows("SELECT AM_ManagedResourceType.RESOURCEGROUP, COUNT(*) FROM AM_ManagedObject, AM_ManagedResourceType WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedResourceType.RESOURCEGROUP <> 'HAI' GROUP BY AM_ManagedResourceType.RESOURCEGROUP"))
			{
				int n = ((Number) row.get(1)).intValue();
				counts.put(String.valueOf(row.get(0)), n);
				total += n;
			}
			counts.put(SAM_BUNDLE.OPMPLUS_USED_COUNT.toString(), total);
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: refreshSAMCategoryCount : " + e.getMessage());
			counts.put(SAM_BUNDLE.OPMPLUS_USED_COUNT.toString(), 0);
		}
		samCategoryCount = counts;
	}

	/** The licence category of a monitor type: its resource group. */
	public static String getSAMCategoryForType(String monitorType)
	{
		return getGroupIdFromType(monitorType);
	}

	// ------------------------------------------------------------------ start-up steps

	/** Reloads the monitor types after an admin server received those of a managed server. */
	public static void updateResourcetypesAdminServer(int maxTypeId, int endResourceId)
	{
		loadTypeId();
	}

	/**
	 * Reads the settings of the AS400 collector (conf/AS400.properties when present) into
	 * AS400Props, over the defaults: 30 s socket timeout, 100 problems, disk library QSYS.
	 */
	public static void genAS400Status()
	{
		Properties props = new Properties();
		props.setProperty("soTimeout", "30");
		props.setProperty("problemLimit", "100");
		props.setProperty("disklibrary", "QSYS");
		File file = new File(CONF + "AS400.properties");
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (IOException e)
			{
				AMLog.debug("Constants :: genAS400Status : " + e.getMessage());
			}
		}
		AS400Props = props;
	}

	/**
	 * Loads the commands that command actions refuse (keys windows_commands and
	 * linux_commands, comma separated) from conf/blacklistedcommands.properties, over a
	 * default of the commands that destroy data or stop the host.
	 */
	public static void addBlackListedCommands()
	{
		Properties props = new Properties();
		props.setProperty("windows_commands", "format,del,erase,rd,rmdir,shutdown");
		props.setProperty("linux_commands", "rm,mkfs,dd,shutdown,reboot,halt,poweroff,init");
		File file = new File(CONF + "blacklistedcommands.properties");
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (IOException e)
			{
				AMLog.debug("Constants :: addBlackListedCommands : " + e.getMessage());
			}
		}
		blackListedCommands = props;
	}

	/** Loads the descriptions of the resource groups (AM_RESOURCEGROUP_DESCRIPTION) into resGrpMap. */
	public static void checkAndUpdateResourceGroup()
	{
		try
		{
			for (List<Object> row : queryRows("SELECT RESOURCEGROUP, DESCRIPTION FROM AM_RESOURCEGROUP_DESCRIPTION"))
			{
				if (row.get(0) != null && row.get(1) != null)
				{
					resGrpMap.put(row.get(0).toString(), row.get(1).toString());
				}
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Constants :: checkAndUpdateResourceGroup : " + e.getMessage());
		}
	}

	/** Steps of the bundled MySQL database; nothing to do on the other databases. */
	public static void callAfterMysqlStartUp()
	{
		if (mysqlOldVersion)
		{
			AMLog.debug("Constants :: callAfterMysqlStartUp : old MySQL version in use");
		}
	}

	/** MS SQL mirroring: the status names come with the MS SQL monitor's own files; nothing to prepare. */
	public static void genSQLMirrorProps()
	{
	}

	/** The default dashboards keep their ids; nothing to renumber. */
	public static void updateDefaultDasboardIds()
	{
	}

	/** Resource groups of the IT360 suite: only when isIt360 is set. */
	public static void updateIT360ResGpTypes()
	{
		if (isIt360)
		{
			checkAndUpdateResourceGroup();
		}
	}

	// ------------------------------------------------------------------ setters of the settings

	public static String getAuto_restart() { return auto_restart; }
	public static void setAuto_restart(String value) { auto_restart = value; }
	public static String getMailstatus() { return mailstatus; }
	public static void setMailstatus(String value) { mailstatus = value; }
	public static String getSenddcstoppedmail() { return senddcstoppedmail; }
	public static void setSenddcstoppedmail(String value) { senddcstoppedmail = value; }
	public static void setSenderrormail(String value) { senderrormail = value; }
	public static void setDeleteScriptRow(String value) { deleteScriptRow = value; }
	public static String getOffBusinessCleanup() { return offBusinessCleanup; }
	public static void setOffBusinessCleanup(String value) { offBusinessCleanup = value; }
	public static void setIsseverityEnabled(String value) { isseverityEnabled = value; }
	public static void setEnableSeverityClear(String value) { enableSeverityClear = value; }
	public static void setEnableSeverityCritical(String value) { enableSeverityCritical = value; }
	public static void setEnableSeverityWarning(String value) { enableSeverityWarning = value; }
	public static String getTelnetLoginPrompt() { return telnetLoginPrompt; }
	public static void setTelnetLoginPrompt(String value) { telnetLoginPrompt = value; }
	public static String getTelnetPasswordPrompt() { return telnetPasswordPrompt; }
	public static void setTelnetPasswordPrompt(String value) { telnetPasswordPrompt = value; }
	public static String getCLILoginPrefix() { return cliLoginPrefix; }
	public static void setCLILoginPrefix(String value) { cliLoginPrefix = value; }
	public static void setCLIResponseTimeout(int value) { cliResponseTimeout = value; }
	public static int getCliBulkResponseTimeout() { return cliBulkResponseTimeout; }
	public static void setCliBulkResponseTimeout(int value) { cliBulkResponseTimeout = value; }
	public static boolean isCLICommandBulkExecEnabled() { return cliCommandBulkExecute; }
	public static void setCLICommandBulkExecute(boolean value) { cliCommandBulkExecute = value; }
	public static boolean isCliSessionToBeCached() { return cliSessionCaching; }
	public static String getWmiEncoding() { return wmiEncoding; }
	public static void setWmiEncoding(String value) { wmiEncoding = value; }
	public static void setPNSstatus(String value) { pnsStatus = value; }
	public static String getGlobalV1Trap() { return globalV1Trap; }
	public static void setGlobalV1Trap(String value) { globalV1Trap = value; }
	public static String getGlobalV2Trap() { return globalV2Trap; }
	public static void setGlobalV2Trap(String value) { globalV2Trap = value; }
	public static String getGlobalV3Trap() { return globalV3Trap; }
	public static void setGlobalV3Trap(String value) { globalV3Trap = value; }
	public static void setGlobalTrapVersion(String value) { globalTrapVersion = value; }
	public static boolean isBundledDBPassUpdated() { return bundledDBPassUpdated; }
	public static void setBundledDBPassUpdated(boolean value) { bundledDBPassUpdated = value; }
	public static void setErrorPollCount(int value) { errorPollCount = value; }
	public static int getExtProdPollInt() { return extProdPollInt; }
	public static void setExtProdPollInt(int value) { extProdPollInt = value; }
	public static void setRepollInterval(int value) { repollInterval = value; }
	public static void setRepollEnabled(Boolean value) { repollEnabled = Boolean.TRUE.equals(value); }
	public static boolean isExtDeviceConfigured() { return extDeviceConfigured; }
	public static void setExtDeviceConfigured(boolean value) { extDeviceConfigured = value; }
	public static void setEventListenerIntialised(boolean value) { eventListenerInitialised = value; }
	public static boolean getOpmDeletionStatus() { return opmDeletionStatus; }
	public static void setOpmDeletionCache(boolean value) { opmDeletionStatus = value; }
	public static void setOPMAddedInAdminCache(boolean value) { opmAddedInAdmin = value; }
	public static boolean isMsSQLDbConnectionRestart() { return msSQLDbConnectionRestart; }
	public static void setmsSQLDbConnectionRestart(boolean value) { msSQLDbConnectionRestart = value; }
	public static void setMysqlOldVersion(boolean value) { mysqlOldVersion = value; }
	public static void setERPMonitorId(int value) { erpMonitorId = value; }
	public static void setMOMMonitorId(int value) { momMonitorId = value; }
	public static void setScriptMonitorId(int value) { scriptMonitorId = value; }

	/** Whether an OpManager server was added to this admin server (set by its integration). */
	public static boolean isOPMAddedInAdmin()
	{
		return Boolean.TRUE.equals(opmAddedInAdmin);
	}

	public static boolean isMSJdbcDriver()
	{
		return useMSJdbcDriver;
	}

	/** true for the HTTP versions the URL monitors speak. */
	public static boolean isValidHTTPProtocolVersion(String version)
	{
		return version != null && Arrays.asList("HTTP/1.0", "HTTP/1.1", "HTTP/2", "HTTP/2.0", "1.0", "1.1", "2", "2.0").contains(version.trim());
	}

	/** true for the SSL/TLS protocol versions the JDK offers. */
	public static boolean isValidProtocolVersion(String version)
	{
		return version != null && Arrays.asList("SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3").contains(version.trim());
	}

	private static boolean amsExpired = true;

	/** Whether the maintenance (AMS) period of the licence ended, as checkAMSExpiry last found it. */
	public static boolean isAMSExpired()
	{
		return amsExpired;
	}

	/** Reads the end of the maintenance period from the licence's AMS module (Expiry, yyyy-MM-dd); with none it has ended. */
	public static void checkAMSExpiry()
	{
		java.util.Properties ams = com.adventnet.tools.prevalent.Wield.getInstance().getModuleProperties("AMS");
		try
		{
			amsExpired = ams == null || new java.text.SimpleDateFormat("yyyy-MM-dd").parse(ams.getProperty("Expiry")).before(new java.util.Date());
		}
		catch (Exception e)
		{
			amsExpired = true;
		}
	}

	public static String getHelpDeskProduct()
	{
		return serviceDeskPlus;
	}

	public static String getConfiguredCITHelpDeskProductName()
	{
		return null;
	}
}
