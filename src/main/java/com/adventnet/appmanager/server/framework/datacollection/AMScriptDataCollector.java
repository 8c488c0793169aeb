package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AMScriptDataCollector implements AMMonitorInf
{

	// Loads the monitor group association setting and prepares the shared statement ids.
	static
	{
		// The default stays true unless the stored setting reads exactly "true" or "false" in any
		// case. Any other value, or a failed lookup, keeps it true.
		associateExistingMonitorsToMG = true;
		try{
			// This reads the setting, or stores "true" as its default in the cache when it is
			// absent.
			String associateExistingMonitorsToMGStr = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.associate.existing.monitors.to.mg", "true");
			if("true".equalsIgnoreCase(associateExistingMonitorsToMGStr) || "false".equalsIgnoreCase(associateExistingMonitorsToMGStr)){
				// The check is case-insensitive, so "TRUE" and "true" both enable association.
				associateExistingMonitorsToMG = "True".equalsIgnoreCase(associateExistingMonitorsToMGStr);
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AMScriptDataCollector::static::Error loading global config for 'am.associate.existing.monitors.to.mg'::Error - "+e.getMessage());
		}
		// Statement ids are registered once per class load. If registration throws, the later ids
		// keep their default of zero.
		try {
			// Finds one datastore row under a given parent by display name. Parameters are parent
			// id, then display name.
			psIdSelectVMDataStore = AMConnectionPool
					.getPreparedStatementID(
							"select am.RESOURCEID from AM_ManagedObject am inner join "
									+ "AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where "
									+ "apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW' "
									+ "and am.DISPLAYNAME=?");
			// Pairs each disk I/O row with the datastore row it is mapped under, for one parent.
			// The columns are aliased DISKID, DISK, DATASTOREID and DATASTORE.
			psIdSelectVMDataStores = AMConnectionPool
					.getPreparedStatementID("select am.RESOURCEID DISKID,am.DISPLAYNAME DISK,datastore.RESOURCEID DATASTOREID,"
							+ "datastore.DISPLAYNAME DATASTORE from AM_ManagedObject am "
							+ "inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID "
							+ "inner join "
							+ " (select am.RESOURCEID,am.DISPLAYNAME from AM_ManagedObject am "
							+ "inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID "
							+ "where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW')datastore "
							+ "on apc.PARENTID=datastore.RESOURCEID "
							+ "where  TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
			psIdSelectVMDisks = AMConnectionPool
					.getPreparedStatementID("select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? "
							+ "and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
			psIdInsertDSvsDisk = AMConnectionPool
					.getPreparedStatementID("insert into AM_PARENTCHILDMAPPER(PARENTID,CHILDID) values (?,?)");
			psIdDeleteDataStoreDiskMapping = AMConnectionPool
					.getPreparedStatementID("delete from AM_PARENTCHILDMAPPER where PARENTID=?");
			// Removes only the one disk mapping whose display name matches. The subquery must
			// return at most one resource id.
			psIdDeleteDSVsDiskMapping = AMConnectionPool
					.getPreparedStatementID("delete from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=(select RESOURCEID from AM_ManagedObject " +
							"where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW')");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected String error_message = "";
	public static HashMap process_mem = new HashMap();

	public static HashMap resid_instance = new HashMap();

	public static HashMap displayNameMap = new HashMap();

	public HashSet<String> exceptionsList = new HashSet<String>();

	/**
	 * Attribute ids for availability (2200), health (2201) and response time (2202) of a script
	 * monitor.
	 */
	protected int availabilityid = 2200;

	protected int healthid = 2201;

	protected int responsetimeid = 2202;

	protected static int errorAttributeid = 2204;

	protected static int globalSeverityid = 2205;
	protected long collectiontime = -1l;

	protected long exit_code = 0;

	protected AMThresholdApplier thresholdobj = null;

	private ArrayList<String> errorTableNames = new ArrayList<String>();

	public static String errorTables = null;

	protected long exit_code1 = 0;
	protected String serversite = "1";

	protected String message = "";

	protected String healthmessage = "";

	protected String alertException = "";

	protected String availaiblityRCAmessage = "";

	protected boolean scriptmessage = false;

	protected boolean scripthealth = false;

	protected double responseTime = 0;

	/**
	 * Availability starts at 1 and health at 5 until a poll sets them.
	 */
	protected int availability = 1;

	protected int health = 5;

	private String exit_command = "echo $?";

	protected long startTime = -1;

	protected boolean connectException = false;

	protected boolean isTimedoutOccurs = false;

	/**
	 * The first poll falls due 300000 ms (five minutes) after construction, matching the
	 * five-minute poll interval below.
	 */
	protected long nextpoll = System.currentTimeMillis() + 300000;

	protected int pollintervalinmin = 5;

	protected String del = "false";

	protected String scalar_numeric = "AM_Script_Numeric_Data";

	protected String scalar_string = "AM_Script_String_Data";

	protected String tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA";

	protected String tabular_string = "AM_CAM_COLUMNAR_DATA";

	protected String amcreated = "NO";

	protected String dcclass = "Nothing.specified";

	protected String dctype = "";

	protected int dcstarted = 0;

	protected String custom_error_message = "am.datacollection.success";

	protected String custom_error_code = "information";

	protected ArrayList custom_errors = new ArrayList();

	private String availStatus = "-1";

	private String rcaMessage = "";

	private boolean monitorVMs = true;

	private Boolean manageChild = null;

	public static HashMap availabilityKeys = new HashMap();

	public static HashMap healthKeys = new HashMap();

	/**
	 * A LinkedHashMap keeps entries in insertion order. It is static, so every instance shares it.
	 */
	public static HashMap<String, String> results = new LinkedHashMap<String, String>();

	protected long scriptExecutionStartTime = 0L;
	protected long scriptExecutionEndTime = 0L;

	public Properties attriValueProp = new Properties();
	
	public HashMap argumentsMap = new HashMap();
	
	public ExpressionParser eParser = new ExpressionParser();
	
	public HashMap dataMap = null;

	public HashMap rowMap = null;

	public Set retainRowtables = null;

	public ArrayList configidList = null;

	public String url = "";

	public HashMap<String,Properties> previousRawValues = null;

	public ArrayList scalarrawattlist = null;

	public ArrayList tabularrawattlist = null;

	public ArrayList eventrawattlist = null;

	public String commandOutput = "";

	private String opfile = null;

	private boolean isCommand = false;

	private boolean isGlobalseverity = false;

	private boolean isFile = false;

	private String scriptrow = "none";

	private String healthseverity = "none";

	protected ArrayList<Long> disabledRows = new ArrayList<>();

	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS");

	private boolean debugInfo = false;

	private static final String SCRIPTOUTPUT = "scriptoutput";

	protected Properties oldmos_resid = new Properties();
	protected Properties oldmos_type = new Properties();
	protected Properties oldmos_displayname = new Properties();
	String outputforcommandtogenurl = "";
	String resourceid;

	private static final String ISO_ENCODING = "ISO-8859-1";
	private static final String UTF8_ENCODING = "UTF-8";
	/**
	 * This is the byte length of a UTF-8 byte order mark (EF BB BF). Output can skip that many
	 * leading bytes when the mark is present.
	 */
	private static final int UTF8_BOM_LENGTH = 3;

	/**
	 * These ids are set only in the static block above, which runs before the field declarations
	 * below it take effect. Giving any of them an initializer would overwrite the id the block
	 * assigned.
	 */
	private static int psIdDeleteDSVsDiskMapping;

	private static int psIdDeleteDataStoreDiskMapping;

	private static int psIdInsertDSvsDisk;

	private static int psIdSelectVMDisks;

	private static int psIdSelectVMDataStores;

	private static int psIdSelectVMDataStore;

	/**
	 * This has no initializer on purpose. An initializer here would replace the value the static
	 * block loaded.
	 */
	private static boolean associateExistingMonitorsToMG;

	private static Log log = LogFactory.getLog("DataCollection.script");
}
