/*
 * Collects one poll of data for script, query and custom key-value monitors and stores it. getData
 * reads the poll settings. It then hands the poll to an agent, runs the configured collector
 * class, or executes the script locally or on a remote host. updateResponse turns the output into
 * scalar values, row managed objects from table blocks and child monitors from child blocks, and
 * then sets availability, health and errors. Per-poll state such as exit codes, messages,
 * availability and the oldmos presence marks lives in instance fields. Those steps must run in
 * that order on one instance.
 */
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
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import java.io.File;
import java.util.Enumeration;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.CLITelnetHandler;
import com.adventnet.appmanager.util.FileDirUtil;
import com.adventnet.cli.CLISession;
import java.util.StringTokenizer;
import java.util.Vector;
import org.htmlparser.util.Translate;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.NoSuchElementException;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.discovery.ADDMVMDiscovery;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.it360.sp.customermanagement.CustomerManagementAPI;
import com.me.apm.server.audit.AuditUtil;
import java.util.List;
import com.adventnet.appmanager.dbcache.MOGraphCache;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.VMReportUtilities;
import java.util.Collection;
import com.adventnet.appmanager.applog.datacollection.ApplogQueryUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import java.math.BigDecimal;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AttributesDependencyUtil;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObject;
import com.adventnet.appmanager.server.dao.AMSecondaryManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;
import java.sql.Statement;
import java.util.Iterator;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import java.io.UnsupportedEncodingException;

public class AMScriptDataCollector implements AMMonitorInf
{

	// Loads the monitor group association setting and prepares the shared statement ids.
	static
	{
		// The default is true. Only a stored value of exactly "true" or "false", in any letter
		// case, replaces it. Any other text, or a failure reading the setting, keeps the default,
		// so existing child monitors still join the monitor group named in their output line.
		associateExistingMonitorsToMG = true;
		try{
			String associateExistingMonitorsToMGStr = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.associate.existing.monitors.to.mg", "true");
			if("true".equalsIgnoreCase(associateExistingMonitorsToMGStr) || "false".equalsIgnoreCase(associateExistingMonitorsToMGStr)){
				associateExistingMonitorsToMG = "True".equalsIgnoreCase(associateExistingMonitorsToMGStr);
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AMScriptDataCollector::static::Error loading global config for 'am.associate.existing.monitors.to.mg'::Error - "+e.getMessage());
		}
		// Registers six pooled statements once per class load, for the datastore-to-disk hierarchy
		// methods near the end of the file. Those methods fetch a statement by id and must hand it
		// back with returnPreparedStatement. If registration throws, the ids keep the int default
		// of zero and only the stack trace is printed.
		try {
			psIdSelectVMDataStore = AMConnectionPool
					.getPreparedStatementID(
							"select am.RESOURCEID from AM_ManagedObject am inner join "
									+ "AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where "
									+ "apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW' "
									+ "and am.DISPLAYNAME=?");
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
			psIdDeleteDSVsDiskMapping = AMConnectionPool
					.getPreparedStatementID("delete from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID=(select RESOURCEID from AM_ManagedObject " +
							"where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW')");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Message shown as the resource's availability reason. It is cleared at the start of getData
	 * and filled by the failure handling, readLocalFile, runCommand and alertGeneration, in that
	 * order within a poll.
	 */
	protected String error_message = "";
	/**
	 * Maps a resource id string to its running local Process. runCommand adds the entry right
	 * after starting the process and removes it once the wait loop ends, so an entry exists only
	 * while a local script is running.
	 */
	public static HashMap process_mem = new HashMap();

	/**
	 * Maps a resource id string to the collector instance handling it. getData puts this instance
	 * in at the start of every poll, so the map always holds the latest instance used for each
	 * resource.
	 */
	public static HashMap resid_instance = new HashMap();

	/**
	 * Caches a child monitor's display name under its Integer resource id. It is filled by
	 * loadDisplayName and parseAndAddChildResource and compared in getChildMonitorResourceId to
	 * detect a renamed child.
	 */
	public static HashMap displayNameMap = new HashMap();

	/**
	 * Failure keys already known to the server-wide exception list, split from the '|' separated
	 * global value on remote runs. Because it is a set that is never cleared, keys collect across
	 * polls, and a key already present is not written again.
	 */
	public HashSet<String> exceptionsList = new HashSet<String>();

	/**
	 * Default attribute ids for availability, health and response time. getData replaces all three
	 * from attids_prop whenever baseid is not -1, so these defaults only apply to plain script
	 * monitors.
	 */
	protected int availabilityid = 2200;

	protected int healthid = 2201;

	protected int responsetimeid = 2202;

	/**
	 * Attribute that alertSet raises or clears when configured tables come back with no rows.
	 */
	protected static int errorAttributeid = 2204;

	/**
	 * Attribute that carries the severity chosen from the global clear, critical and warning
	 * failure lists.
	 */
	protected static int globalSeverityid = 2205;
	/**
	 * Single timestamp stamped on every value stored in one poll, so scalar, tabular and summary
	 * rows line up. It is -1 until getData sets it after the collector or script finishes.
	 */
	protected long collectiontime = -1l;

	/**
	 * Exit status of the script or command, where 0 means success in alertGeneration. It is set by
	 * remoteexecute or runCommand. updateErrorMessage may overwrite it with a reported
	 * script_availability value, which then decides availability.
	 */
	protected long exit_code = 0;

	/**
	 * Threshold applier for the current poll. getData creates a new one each poll, and
	 * updatechildAvailability and the retain logic in updateResponse replace it with their own.
	 */
	protected AMThresholdApplier thresholdobj = null;

	/**
	 * Table names that produced no data rows while a health severity is configured. parseTable
	 * adds to it, alertSet reads it, and updateResponse clears it right after alertSet.
	 */
	private ArrayList<String> errorTableNames = new ArrayList<String>();

	/**
	 * Comma-joined names of the last empty tables, written by alertSet. It is static, so it holds
	 * the value from whichever instance ran alertSet most recently.
	 */
	public static String errorTables = null;

	/**
	 * Exit status of reading the output file on the remote host, or a copy of script_availability.
	 * In alertGeneration a nonzero value marks a remote run (serversite "2") as down even when the
	 * script itself exited 0.
	 */
	protected long exit_code1 = 0;
	/**
	 * Where the script runs. "2" sends execution to a remote host over WMI or a CLI session, and
	 * any other value runs it as a local process.
	 */
	protected String serversite = "1";

	/**
	 * Text built from script_message (or script_availability for non-custom types). When
	 * scriptmessage is true it replaces error_message just before availability is applied.
	 */
	protected String message = "";

	/**
	 * Localized health message from script_health_message with optional comma-separated arguments.
	 */
	protected String healthmessage = "";

	protected String alertException = "";

	/**
	 * Localized availability reason from script_rca_message with optional comma-separated
	 * arguments.
	 */
	protected String availaiblityRCAmessage = "";

	/**
	 * True once the output contained script_availability. It makes the alert methods use message
	 * as the availability reason instead of the exit-code text.
	 */
	protected boolean scriptmessage = false;

	/**
	 * True once the output contained script_health, whose integer value is stored in health.
	 */
	protected boolean scripthealth = false;

	/**
	 * Measured run time in milliseconds, or the value reported as script_responsetime. For health
	 * id 4301 it becomes the sum of attributes whose names end with ".response_time".
	 */
	protected double responseTime = 0;

	/**
	 * 1 means up and 0 means down. alertGeneration derives it from exit codes and failure flags
	 * before it is stored in the summary row.
	 */
	protected int availability = 1;

	/**
	 * Health reported by script_health, defaulting to 5. Stored summary rows use the RCA result
	 * instead.
	 */
	protected int health = 5;

	/**
	 * Shell command that prints the last exit status. It is replaced per shell by
	 * Constants.getExitCommand_Script and appended after each wrapped remote command.
	 */
	private String exit_command = "echo $?";

	/**
	 * Start of the poll in milliseconds. Response time is measured from it, and it is passed to
	 * Constants.updateErrors as both start and linked timestamp.
	 */
	protected long startTime = -1;

	/**
	 * Set when the remote failure text contains ConnectException. The alert methods then use the
	 * connect-error message instead of the raw failure.
	 */
	protected boolean connectException = false;

	/**
	 * Set when the remote failure text contains "Timed out". The failure key and message are both
	 * reduced to "Timed out" for alerting.
	 */
	protected boolean isTimedoutOccurs = false;

	/**
	 * Time of the next poll, initially five minutes ahead. getData resets it to start time plus
	 * poll interval seconds times 1000, and updateErrors records it.
	 */
	protected long nextpoll = System.currentTimeMillis() + 300000;

	/**
	 * Poll interval in whole minutes, obtained by integer division of the seconds value. It is
	 * passed to scripts that end their arguments with the $zorro markers.
	 */
	protected int pollintervalinmin = 5;

	/**
	 * The string "true" lets rows missing from this poll be deleted or unmanaged. getData forces
	 * "false" whenever an explicit row mode is set, and otherwise takes the server-wide setting.
	 */
	protected String del = "false";

	/**
	 * Default scalar and tabular data tables. getData swaps them for per-type tables suffixed with
	 * baseid, or with the resource id for the query monitor types, and parseTable may swap the
	 * tabular pair again per table.
	 */
	protected String scalar_numeric = "AM_Script_Numeric_Data";

	protected String scalar_string = "AM_Script_String_Data";

	protected String tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA";

	protected String tabular_string = "AM_CAM_COLUMNAR_DATA";

	/**
	 * "YES" marks a type whose data comes from a custom collector class. Parsing then treats a
	 * processed value of -1 as missing and skips storing it.
	 */
	protected String amcreated = "NO";

	/**
	 * Collector class name loaded by reflection in getData. It must implement CustomDCInf.
	 */
	protected String dcclass = "Nothing.specified";

	protected String dctype = "";

	protected int dcstarted = 0;

	/**
	 * Message and severity code handed to Constants.updateErrors at the end of updateResponse.
	 * They reset to the success key and "information" at the start of each poll.
	 */
	protected String custom_error_message = "am.datacollection.success";

	protected String custom_error_code = "information";

	/**
	 * Error message and code reported by a custom collector. updateErrorMessage adds the message
	 * first and then the code, so updateResponse reads index 0 as message and index 1 as code.
	 */
	protected ArrayList custom_errors = new ArrayList();

	/**
	 * Availability read from the current child line: "-1" means none. The Availability column
	 * stores "1" for a value of 0 and "0" for anything else, and updatechildAvailability applies
	 * it once and resets it to "-1".
	 */
	private String availStatus = "-1";

	/**
	 * RCA message from the child line's "RCA Message" column, applied together with availStatus
	 * and then cleared.
	 */
	private String rcaMessage = "";

	/**
	 * Set to false by a "monitor vms" column of "False". Nothing sets it back to true, so it stays
	 * off for this instance after that.
	 */
	private boolean monitorVMs = true;

	/**
	 * Tri-state from the "Manage Child" column: null means the column never appeared, true
	 * re-manages unmanaged children and false unmanages managed ones.
	 */
	private Boolean manageChild = null;

	/**
	 * Static caches keyed by resource type: the availability attribute id (TYPE 1) and the health
	 * attribute id (TYPE 2). getAvailabilityId fills both.
	 */
	public static HashMap availabilityKeys = new HashMap();

	public static HashMap healthKeys = new HashMap();

	public static HashMap<String, String> results = new LinkedHashMap<String, String>();

	protected long scriptExecutionStartTime = 0L;
	protected long scriptExecutionEndTime = 0L;

	public Properties attriValueProp = new Properties();
	
	/**
	 * Parse inputs kept on the instance when a poll is handed to an agent: delimiter, oldmos maps,
	 * result holders and type information.
	 */
	public HashMap argumentsMap = new HashMap();
	
	/**
	 * Shared expression parser. Each evaluation fills its variables hash with the current operand
	 * values before evaluating the postfix form.
	 */
	public ExpressionParser eParser = new ExpressionParser();
	
	/**
	 * Data handling settings of the resource type: per attribute id, a map with DATATYPE,
	 * EXPRESSION, RATEUNIT, MINVALUE and MAXVALUE, plus the raw attribute lists.
	 */
	public HashMap dataMap = null;

	/**
	 * Row handling settings keyed by row resource type. Each entry is Properties with "avail" and
	 * "rcamsg", re-applied to rows whose previous alert is retained.
	 */
	public HashMap rowMap = null;

	/**
	 * Row types named in rowMap. updateResponse re-applies the configured availability to these
	 * types and excludes them from deletion.
	 */
	public Set retainRowtables = null;

	/**
	 * Attribute ids that hold configuration data. These are saved through
	 * insertConfigurationDetails instead of the numeric or string tables and are left out of raw
	 * value queries.
	 */
	public ArrayList configidList = null;

	/**
	 * Link to the stored remote script response, embedded in the exit-code and timeout error
	 * messages.
	 */
	public String url = "";

	/**
	 * Raw value and collection time from the previous poll. Scalars are keyed by attribute id and
	 * table rows by "attributeid_rowid". computeDynamicValue needs an entry here to produce a
	 * delta or rate.
	 */
	public HashMap<String,Properties> previousRawValues = null;

	/**
	 * Attribute ids whose raw values are kept for next poll's delta: scalar, tabular and event
	 * lists from dataMap.
	 */
	public ArrayList scalarrawattlist = null;

	public ArrayList tabularrawattlist = null;

	public ArrayList eventrawattlist = null;

	/**
	 * Standard output of the local process, appended by the ScriptOutputReader thread only when no
	 * output file is used. It is reset to empty right after the process starts.
	 */
	public String commandOutput = "";

	/**
	 * Output file path from the arguments. "-1" means the script prints to standard output.
	 */
	private String opfile = null;

	/**
	 * True when mode is "-1". serverpath then holds a whole command line rather than a script
	 * passed to an interpreter. getData only sets it to true, and setIsCommand can change it.
	 */
	private boolean isCommand = false;

	private boolean isGlobalseverity = false;

	/**
	 * True when opfile is anything other than "-1". The result is then read from that file,
	 * locally or with cat on the remote host, instead of from the script's output.
	 */
	private boolean isFile = false;

	/**
	 * Row handling mode from the arguments: "none", "unmanage", "delete", "Delete Row" or
	 * "Unmanage Row and Reset Status". For query monitors it comes from the manageTableRow
	 * argument.
	 */
	private String scriptrow = "none";

	/**
	 * Severity ("critical", "warning", "clear" or "none") raised by alertSet when a configured
	 * table returns no rows. "none" disables the check.
	 */
	private String healthseverity = "none";

	/**
	 * Row ids listed in AM_SCRIPT_ROWS for this resource. getRowResid returns -2 for them and
	 * updateResponse keeps them out of the unmanage and manage lists.
	 */
	protected ArrayList<Long> disabledRows = new ArrayList<>();

	/**
	 * Shared day-month-year time format with milliseconds.
	 */
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS");

	/**
	 * True when the log level is 4. ScriptOutputReader then logs the full local output.
	 */
	private boolean debugInfo = false;

	private static final String SCRIPTOUTPUT = "scriptoutput";

	/**
	 * Keyed by row resource name and filled by getExistingResources: resource id, resource type
	 * and display name of the rows from the previous poll, used to map names back to existing
	 * rows.
	 */
	protected Properties oldmos_resid = new Properties();
	protected Properties oldmos_type = new Properties();
	protected Properties oldmos_displayname = new Properties();
	/**
	 * Raw collector output kept so genReportDataforQueryMonitor can re-read a table's rows for an
	 * alert report.
	 */
	String outputforcommandtogenurl = "";
	String resourceid;

	/**
	 * Encoding names and BOM length for the byte order mark handling near the end of the class.
	 */
	private static final String ISO_ENCODING = "ISO-8859-1";
	private static final String UTF8_ENCODING = "UTF-8";
	private static final int UTF8_BOM_LENGTH = 3;

	/**
	 * Pooled statement ids registered in the static block. Each is used with
	 * fetchPreparedStatement and returnPreparedStatement.
	 */
	private static int psIdDeleteDSVsDiskMapping;

	private static int psIdDeleteDataStoreDiskMapping;

	private static int psIdInsertDSvsDisk;

	private static int psIdSelectVMDisks;

	private static int psIdSelectVMDataStores;

	private static int psIdSelectVMDataStore;

	/**
	 * When true, child monitors that already exist are also added to the monitor group named in
	 * their line. Newly created children are added regardless.
	 */
	private static boolean associateExistingMonitorsToMG;

	private static Log log = LogFactory.getLog("DataCollection.script");

	/**
	 * Runs one poll for the resource described by data and always returns an empty map. It resets
	 * per-poll fields and reads interval, mode, table names, row mode and severity settings. When
	 * baseid is set and amcreated is "YES" it schedules an agent run or calls the collector class.
	 * Otherwise it executes the script remotely (serversite "2") or locally. Except for the early
	 * returns on the collector path, it ends in updateResponse, which stores values, sets
	 * availability and handles rows from the previous poll.
	 */
	@Override
	public HashMap getData(HashMap data)
	{

		// These fields are reset because the instance is reused across polls. Without the reset, a
		// previous poll's row mode, error text or failure flags would decide this poll's alerts.
		scriptrow = "none";
		healthseverity = "none";
		disabledRows = new ArrayList<Long>();
		ResultSet rs = null;
		Properties oldmos = new Properties();
		this.resourceid = (String) data.get("resourceid");
		resid_instance.put( this.resourceid, this);
		error_message = "";
		custom_error_message = "am.datacollection.success";
		custom_error_code = "information";
		connectException = false;
		isTimedoutOccurs = false;
		custom_errors.clear();
		HashMap hm = new HashMap();
		String resourcetype = (String) data.get("type");
		String displayName = (String) data.get("displayname");
		// Log level 4 makes ScriptOutputReader write the full local script output to the custom
		// monitor log.
		debugInfo = AMLog.getLogLevel() == 4 ? true : false;
		AMLog.logCustommonitors("Script/Custom Monitor: Data collection started for :" + (resourcetype != null ? resourcetype : "") + ":" + displayName + "_"
				+ this.resourceid + " at " + new Date(System.currentTimeMillis()));
		
		long pollinterval = 5;
		// The interval arrives as seconds. For example "300" gives pollinterval 300 and
		// pollintervalinmin 5, and integer division makes "90" give 1 minute. An empty or missing
		// value keeps the 5 default, used as seconds for nextpoll.
		if ((String) data.get("pollinterval") != null && !"".equals((String) data.get("pollinterval"))) {
			pollinterval = Long.parseLong((String) data.get("pollinterval"));
			pollintervalinmin = Integer.parseInt((String) data.get("pollinterval")) / 60;
		}	
		
		if ("-1".equals((String) data.get("mode"))) {
			isCommand = true;
		}
		int baseid = -1;
		// baseid -1 marks a plain script monitor. Any other value is the type id whose attribute
		// ids and per-type tables are used, so parseInt requires the key to be present.
		baseid = Integer.parseInt((String) data.get("baseid"));

		amcreated = (String) data.get("amcreated");
		dcclass = (String) data.get("dcclass");
		dctype = (String) data.get("dctype");
		thresholdobj = new AMThresholdApplier();
		int resourceid = Integer.parseInt(String.valueOf(data.get("resourceid")));
		boolean isScriptexecutionfailed = false;
		// The data handling, row handling and configuration settings are looked up per resource
		// type. They decide value processing, row retention and which attributes count as
		// configuration data.
		dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(resourcetype);
		rowMap = ConfMonitorConfiguration.getInstance().getRowhandlingMap(resourcetype);
		configidList = ConfMonitorConfiguration.getInstance().getConfigidsList(resourcetype);
		// Only a non-empty row map sets retainRowtables. Otherwise the field keeps the value from
		// an earlier poll, or stays null.
		if (rowMap != null && rowMap.size() > 0) {
			retainRowtables = rowMap.keySet();
		}
		if (dataMap != null && dataMap.containsKey("SCALARRAWATTRIBUTELIST")) {
			scalarrawattlist = (ArrayList) dataMap.get("SCALARRAWATTRIBUTELIST");
		}
		if (dataMap != null && dataMap.containsKey("TABULARRAWATTRIBUTELIST")) {
			tabularrawattlist = (ArrayList) dataMap.get("TABULARRAWATTRIBUTELIST");
		}
		if (dataMap != null && dataMap.containsKey("EVENTRAWATTRIBUTELIST")) {
			eventrawattlist = (ArrayList) dataMap.get("EVENTRAWATTRIBUTELIST");
		}
		// A fresh map each poll, so computeDynamicValue finds previous values only if something
		// reloads them for this poll.
		previousRawValues = new HashMap<String, Properties>();
		if (!(baseid == -1)) {
			Properties p = (Properties) data.get("attids_prop");
			// Typed monitors read their own availability, health and response time attribute ids
			// from attids_prop. A missing key makes parseInt throw out of getData.
			availabilityid = Integer.parseInt(p.getProperty("Availability"));
			healthid = Integer.parseInt(p.getProperty("Health"));
			responsetimeid = Integer.parseInt(p.getProperty("ResponseTime"));
			// Query monitor types keep data in tables suffixed with their own resource id, and
			// other typed monitors share tables suffixed by baseid. For example baseid 7 gives
			// AM_Script_Numeric_Data_7.
			if(resourcetype.equals("QueryMonitor") || resourcetype.equals("ApplogQueryMonitor")) 
			{
			    scalar_numeric = "AM_Script_Numeric_Data_"+resourceid;
			    scalar_string = "AM_Script_String_Data_"+resourceid;
			    tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+resourceid;
			    tabular_string = "AM_CAM_COLUMNAR_DATA_"+resourceid;
			}
			else
			{
			    scalar_numeric = "AM_Script_Numeric_Data_"+baseid;
			    scalar_string = "AM_Script_String_Data_"+baseid;
			    tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
			    tabular_string = "AM_CAM_COLUMNAR_DATA_"+baseid;
			}
		}

		if (data.containsKey("scriptrow")) {
			// A null value or the text "null" means "none". The query monitor then overrides it
			// from its arguments: manageTableRow applies unless manageTablerowShow is "false", and
			// the log query type uses manageTableRow when it is non-empty.
			scriptrow = (data.get("scriptrow") != null && !"null".equals(data.get("scriptrow"))) ? String.valueOf(data.get("scriptrow")) : "none";
			if(resourcetype.equals("QueryMonitor"))
			{
				Map scriptrowdata = (Map)data.get("arguements");
				if(!"false".equalsIgnoreCase(String.valueOf(scriptrowdata.get("manageTablerowShow"))))
					scriptrow = String.valueOf(scriptrowdata.get("manageTableRow"));
				else
					scriptrow = "none";
			}
			else if(resourcetype.equals("ApplogQueryMonitor")) {
				Properties applogArgs = (Properties)data.get("arguements");
				String applogManageRow = applogArgs != null ? applogArgs.getProperty("manageTableRow") : null;
				scriptrow = (applogManageRow != null && !applogManageRow.isEmpty()) ? applogManageRow : "none";
			}
		}

		if (data.containsKey("healthseverity")) {
			// Missing, the text "null" or blank all collapse to "none", which turns off the
			// empty-table alert in parseTable and alertSet.
			healthseverity = (data.get("healthseverity") != null && !"null".equals(data.get("healthseverity")) && !"".equals(String.valueOf(data.get("healthseverity")).trim())) ? String.valueOf(data.get("healthseverity")) : "none";
		}

		if (data.containsKey("globalseverity")) {
			// Only the exact text "true" enables global severity alerting. Anything else,
			// including a missing value, disables it for this poll.
			String value =  (data.get("globalseverity") != null && !"null".equals(data.get("globalseverity"))) ? String.valueOf(data.get("globalseverity")) : "false";
			if ("true".equals(value)) {
				isGlobalseverity = true;
			} else {
				isGlobalseverity =  false;
			}
		}

		int timeout = Integer.parseInt(String.valueOf(data.get("timeout")));
		String[] file_checkname = null;

		boolean unknown = false;
		// Disabled rows are loaded before parsing because getRowResid checks them to return -2 and
		// updateResponse excludes them from row state changes.
		disabledRows = getDisabledRows(resourceid);
		// Any explicit row mode forces del to "false". Only with scriptrow "none" does the
		// server-wide setting decide whether rows that are no longer seen get deleted.
		del = !"none".equalsIgnoreCase(scriptrow) ? "false" : AMAutomaticPortChanger.getScriptDel();
		// Previous rows are loaded as ABSENT only when a row mode or the delete flag is active.
		// getRowResid flips each row seen again to PRESENT, so whatever stays ABSENT was missing
		// from this poll.
		if ("unmanage".equals(scriptrow) || "delete".equals(scriptrow) || del.equals("true") || "Delete Row".equals(scriptrow) || "Unmanage Row and Reset Status".equals(scriptrow)) {
			oldmos = getExistingResources(String.valueOf(resourceid));
		}

		opfile = (String) data.get("opfile");
		// Any opfile other than "-1", including empty, switches the run to reading an output file.
		// Nothing here sets isFile back to false.
		if (!"-1".equals(opfile)) {
			isFile = true;
		}
		startTime = System.currentTimeMillis();
		// For example a start of 1,000,000 ms with a 300 second interval gives nextpoll 1,300,000
		// ms.
		nextpoll = startTime + pollinterval * 1000;
		long[] collection_exit = new long[2];
		serversite = (String) data.get("serversite");
		Hashtable output = new Hashtable();
		char delimiter = '\0';
		// delimiter handler starts
		if (String.valueOf(data.get("opdelimiter")) != null && !(String.valueOf(data.get("opdelimiter"))).equals("") && !(String.valueOf(data.get("opdelimiter"))).equals("s")) {
			delimiter = ((String.valueOf(data.get("opdelimiter"))).charAt(0));
		} else {
			delimiter = (" just").charAt(0);
		}
		// queryScript encapsulated code starts
		if (baseid != -1 && amcreated.equals("YES")) {
			try {
				HashMap toreturn = new HashMap();
				StringBuffer sbf = new StringBuffer();
				String outputforcommand = "";

				Properties arguments = (Properties) data.get("arguements");
				// The collector receives the resource id, the configuration attribute list and,
				// further down, the poll interval through the same Properties it parses.
				arguments.setProperty("resourceid", String.valueOf(resourceid));
				if(configidList != null && !configidList.isEmpty()) {
					arguments.put("configidList",configidList);
				}
				// When the registered key-value collector is the parent of a group, the shared
				// parent collector class is used instead of the configured dcclass.
				if (((AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid))) != null && ((AM_KeyValueDataCollector) AMScriptProcess.resid_instance
						.get(String.valueOf(resourceid))).isEUMParent) {
					AM_KeyValueDataCollector collector = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
					dcclass = AM_KeyValueDataCollector.eumParentDc;
				}

				AMLog.debug("DC Class for " + resourceid + " : "+dcclass);

				AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));

				// With no registered key-value collector, or one that runs on an agent, the poll
				// is scheduled on the agent and getData returns before parsing. argumentsMap keeps
				// what a later parse of the agent result would need.
				if (amkv == null || amkv.isAgentMonitor()) {

					AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : " + resourceid + " ] [ DC Class : "+dcclass+" ] Going to schedule for Agent ");


					// The agent id is looked up only when the arguments lack it. If no mapping row
					// exists, the agent call goes out without one.
					if (!arguments.containsKey("agentid")) {
						String qry = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + resourceid;
						rs = AMConnectionPool.executeQueryStmt(qry);
						try {
							if (rs.next()) {
								arguments.put("agentid", "" + rs.getInt(1));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally {
							AMConnectionPool.closeStatement(rs);
						}

					}

					arguments.put("resourceid", resourceid);
					arguments.put("type", resourcetype);
					arguments.put("pollinterval", pollinterval);
					argumentsMap.put("baseid", baseid);
					argumentsMap.put("delimiter", delimiter);
					argumentsMap.put("resourceid", resourceid);
					argumentsMap.put("oldmos", oldmos);
					argumentsMap.put("resourcetype", resourcetype);
					argumentsMap.put("toreturn", toreturn);
					argumentsMap.put("sbf", sbf);
					argumentsMap.put("opfile", opfile);
					argumentsMap.put("amcreated", amcreated);
					argumentsMap.put("oldmos_resid", oldmos_resid);
					argumentsMap.put("oldmos_type",oldmos_type);

					collectiontime = System.currentTimeMillis();
					AgentUtil.getInstance().scheduleAgentMonitor(arguments);
					AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : " + resourceid + " ] schedule done for Agent ");
					return hm;

				} else {
					AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in APPManager Server ] [ rid : " + resourceid+" ] [ DC Class : "+dcclass+" ]");

					try {
						String pollInterval = (String) data.get("pollinterval");
						if(pollInterval != null && !pollInterval.equals("")) {
							arguments.setProperty("pollInterval", pollInterval);
						}
						// The class is loaded by name each poll and must implement CustomDCInf.
						// Any exception here is only printed, so nothing is parsed, but
						// updateResponse still runs afterward.
						CustomDCInf obj = (CustomDCInf) Class.forName(dcclass).newInstance();
						outputforcommand = obj.callMain(arguments);
						// The raw output is kept for genReportDataforQueryMonitor, which rebuilds
						// table rows from it when a threshold is crossed.
						outputforcommandtogenurl = outputforcommand;
						long endTime = System.currentTimeMillis();
						responseTime = endTime - startTime;
						collectiontime = System.currentTimeMillis();

						// A collector that was suspended while the call ran returns here, after
						// the call but before anything is stored.
						if (amkv != null && !amkv.isEnabled()) {
							AMLog.debug("[ AMSCriptDatacollector ]  Datacolection for Resourceid " + resourceid + " is suspended");
							return hm;
						}

						// indexOf greater than 0 needs the name after the first character, as in a
						// package-qualified class name. The parent collector's output is not
						// parsed here.
						if (dcclass.indexOf("EUMParentDataCollector") > 0) {
							AMLog.debug("[ AMSCriptDatacollector ]  [ This is EUM Parent Datacollection ]  [ rid : " + resourceid + " ] [ So Skipping the Parsing of OutPut ]");
							return hm;
						} else {
							parseInsertOutput(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		// queryScript encapsulated code ends
		// Code for scripts, if no queryscript
		else {
			if (serversite.equals("2")) {
				String shell = "sh";
				// The remote shell comes from the mode field and decides the exit-status command
				// appended after each remote command.
				shell = (String)data.get("mode");
				exit_command = Constants.getExitCommand_Script(shell);
				try {
					String exceptions = Constants.globalExceptionList;
					// The global list is split on a literal '|' because split takes a regular
					// expression. Keys accumulate in the set across polls.
					String[] value = exceptions.split("\\|");         
					for (int count = 0; count < value.length; count++) {
						exceptionsList.add(value[count]);
					}
				} catch (Exception e) {
					e.printStackTrace();  
				}
				output = remoteexecute(data, resourceid, timeout);
				AMLog.logCustommonitors("Script/Custom: Output remote: " + resourceid + " :" + output);
				// A failure entry is reduced to a short alert key: fixed keys for the passphrase,
				// login, timeout and exit-code cases. A connect failure only sets its flag and
				// keeps the full text as key.
				if (output != null && output.get("failure") != null) {
					String fail_msg = (String) output.get("failure");
					String globalAlertMessage = fail_msg;
					AMLog.logCustommonitors("Script/Custom Monitor: Failure occured during script execution: " + displayName + "_" + resourceid + " :" + fail_msg);
					if (fail_msg.equals(FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text"))) {
						globalAlertMessage = "Invalid passphrase";
					} else if (fail_msg.indexOf("Login Exception") != -1) {
						globalAlertMessage = "Login Exception";
					} else if (fail_msg.indexOf("ConnectException") != -1) {
						connectException = true;
					} else if (fail_msg.indexOf("Timed out") != -1) {
						isTimedoutOccurs = true;
						globalAlertMessage = "Timed out";
						fail_msg="Timed out";
					} else if (fail_msg.indexOf("Exit code") != -1) {
						globalAlertMessage = "Exit code";
					}
					alertException = globalAlertMessage;
					// A failure key not yet known is added to the stored '|' list, which is
					// re-read and checked first so each key is added once. For example "A|B" plus
					// "Timed out" becomes "A|B|Timed out".
					if (isGlobalseverity && !exceptionsList.contains(globalAlertMessage)) {
						String value = DBUtil.getGlobalConfigValue("am.scriptmonitor.global.exceptionlist");
						try {
							ArrayList<String> exList = new ArrayList<String>(Arrays.asList(value.split("\\|")));
							if (!(exList.contains(globalAlertMessage))) {
								DBUtil.insertOrUpdateGlobalConfigValue("am.scriptmonitor.global.exceptionlist", (value + "|" + globalAlertMessage));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A failed run is reported with the full failure text as an error, and
					// isScriptexecutionfailed makes alertGeneration mark the monitor down.
					custom_error_message = fail_msg;
					error_message = custom_error_message;
					custom_error_code = "error";
					isScriptexecutionfailed  = true;

					// Raw command results are saved for display in debug storage or a generated
					// page. The returned link ends up in the exit-code and timeout messages.
					if (output.get("results") != null) {
						if (DebugStorageFramework.isDbStorageEnabled()) {
							url = DebugStorageFramework.storeMapWithType((HashMap) output.get("results"), String.valueOf(resourceid), resourcetype, FormatUtil.getString("am.webclient.scriptmonitor.response.text"));
						} else {
							url = GenURLForHTML.getServerResponse((HashMap) output.get("results"), displayName, amcreated, String.valueOf(resourceid),resourcetype);
						}
					}
				}
				collectiontime = System.currentTimeMillis();

			} else {
				// executeScript returns {finish time, exit status}. The status stays 1 if the
				// process never reports one before the timeout.
				collection_exit = executeScript(data, opfile, file_checkname, resourceid,unknown,resourcetype);
				collectiontime = collection_exit[0];
				exit_code = collection_exit[1];
				AMLog.logCustommonitors("Local Script Script Execution output : " + resourceid + ":" + commandOutput + " Exit code:" + exit_code);
				long endTime = System.currentTimeMillis();
				responseTime=endTime-startTime;
				// With an output file the file is read only after the process ended. Otherwise the
				// text gathered by the reader thread is used.
				if (isFile) {
					output.put("scriptoutput", readLocalFile());
				} else {
					output.put("scriptoutput", commandOutput);
				}
			}
			// code for all script monitors
		}

		// This runs for every path that did not return early, including a failed collector call,
		// so availability, response time and errors are updated each poll.
		updateResponse(opfile,delimiter, resourceid,output,resourcetype,baseid,oldmos,amcreated,oldmos_resid,isScriptexecutionfailed,oldmos_type);
		
		AMLog.logCustommonitors("Data Collection ended for Resource =>"+data.get("resourceid")+" at "+new Date(System.currentTimeMillis()));
		return hm;

	}

	/**
	 * Returns the ids of this resource's rows that appear in AM_SCRIPT_ROWS. On a query error the
	 * ids read so far are returned and the error is printed.
	 */
	protected ArrayList<Long> getDisabledRows(int resourceid)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<Long> rows = new ArrayList<Long>();
		try
		{
			String qry = "select sr.ROWID from AM_SCRIPT_ROWS sr, AM_PARENTCHILDMAPPER pc where pc.CHILDID = sr.ROWID and pc.PARENTID= ?";
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setLong(1, resourceid);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				rows.add(rs.getLong("ROWID"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return rows;
	}

	/**
	 * Parses collector output into scalar values and tables, then stores the scalars. Typed
	 * monitors other than the query types look up attribute definitions by baseid, and the rest by
	 * their own id. Errors are printed and not rethrown.
	 */
	public void parseInsertOutput(String outputforcommand, HashMap toreturn,
			StringBuffer sbf, char delimiter,  int baseid,int resourceid , Properties oldmos, String resourcetype)
	{
		try
		{
			
			AMLog.debug("[AMScriptDataCollector ] [ parseInsertOutput]");

			outputParser(outputforcommand, toreturn, sbf, delimiter,baseid,resourceid, oldmos, resourcetype);
			if (toreturn != null)
			{
				if (baseid != -1 && (!resourcetype.equals("QueryMonitor")) && (!resourcetype.equals("ApplogQueryMonitor")))
				{
					insertAttributes(resourceid, delimiter, toreturn,baseid);
				}
				else
				{							  
					insertAttributes(resourceid, delimiter, toreturn);
				}
			}

			AMLog.debug("outputforcommand for resid -->" + resourceid + " exit_code "+exit_code);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
     *<p> Method Name :  updateResponse
     * To post the data in AppManager database after Monitoring target using the ScriptMonitor / ApplicationLogs Monitors 
     * @param opfile OutputFile Name if Any
     * @param delimiter The delimiter used in the Output of the Script / Application Logs
     * @param resourceid ResourceID of the managed object
     * @param output Hashtable containing the output of the monitoring task directly from the terminal
     * @param resourcetype ResourceType of the Managed Object
     * @param baseid BaseId refers to AttributeId of delimiters, Groupids etc
     * @param oldmos Rows of the previous poll marked as PRESENT or ABSENT
     * @param amcreated - "YES" when the error message and code are taken from custom_errors
     *@param isScriptexecutionfailed  If there is an exception during executing Script/Applicationlogs Monitors providing an information to monitor
     *
     */ 
	public void updateResponse(String opfile, char delimiter, int resourceid, Hashtable output,String resourcetype,int baseid,Properties oldmos, String amcreated, Properties oldmos_resid, boolean isScriptexecutionfailed,Properties oldmos_type)
	{
		try 
		{
		
			// prevCount counts every previous row, delCount the ABSENT ones and presCount the
			// PRESENT ones. prevCount equal to delCount with presCount 0 means every earlier row
			// vanished, which the delete decision below checks.
			int i=0; //Used for storing the comma separated resource Ids to be deleted (if any)
			int delCount=0; //Used for checking whether any rows has been deleted
			int presCount=0; //used for checking the rows which are present
			String todel=""; //given to scriptmonitor to delete a row where the value of of todel corresponds to row being deleted
			AMLog.debug("[ AMScriptDataCollector] [ UpdateResponse Function ]");
			File opfilename=new File(opfile);
			int prevCount=0; //prvCount refers to previous count of rows retrieved for a management object 
			
			String filecontent=null;
			HashMap ht=new HashMap(); //Hashmap stores the attrid and the values from the output file given by the user 
			// Remote runs and local runs put the text under "scriptoutput". Without that entry
			// (the collector path) only an output file, if named, is parsed.
			if(output.containsKey("scriptoutput")) 
			{
				String outputforcommand=String.valueOf(output.get("scriptoutput"));
				StringBuffer sbf=new StringBuffer();
				
            	/*
				*<p>OutputParser method is used to parse the output obtained from the command
        		* The result is set in the hashmap ht 
				* @see method <code> properties_fileparser </code>
				*/ 
			
				outputParser(outputforcommand,ht,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
									
			}
			else
			{
                       
					// An empty opfile skips parsing, so ht stays empty and insertAttributes stores
					// nothing.
					if(!opfile.equals(""))
					{
						AMLog.debug("Output file Exists for resource "+resourceid); //for script monitor.
						
						ht=properties_fileparser(opfilename,delimiter,filecontent,resourceid,output,resourcetype,baseid,oldmos);
						
					}								
			}												
			
			/*
			* <p> InsertAttributes function inserts the result obtained from the output into database
			* @param resourceid ResourceId of the managed object
			* @param ht hashmap contaains the attrids and attr values from the output file
			* @see method <code> insertAttributes</code>
			*/ 
		if(baseid != -1){
		        insertAttributes(resourceid,delimiter,ht,baseid);
                }
                else{
		        insertAttributes(resourceid,delimiter,ht);
                }
            //Setting Severity Attribute as Critical / Warning / Clear based on the error counts in the database on the tables belongs to this Scriptid from previous poll data	
            try{
    			// alertSet must run after parsing, which fills errorTableNames. The list is
    			// cleared immediately so the next script run does not report this one's empty
    			// tables.
    			alertSet(resourceid);
    			errorTableNames.clear(); //clearing error tablenames for other scripts run
            }catch(Exception e){
            	e.printStackTrace();
            	AMLog.debug("Error while affecting health with error attribute " + resourceid);
            }
		// Global severity alerting needs both the monitor's flag and the server setting. Otherwise
		// alertGeneration decides availability from exit codes.
		if(isGlobalseverity && DBUtil.getServerConfigValueasBoolean("am.scriptmonitor.global.exceptionlist.enable")) { // Checking whether Error Exception severity are enabled or not
			alertByGlobalSeverity(resourceid,isScriptexecutionfailed, alertException); // Alerting by using global severity exception key
		} else {
			/**
			* <p> alertGeneration funtion sets the availability status based on the exit code from the executed script that is stored in exit code global varible</>
			* If this global variable contains error code the status is down and vice versa
			*/
			alertGeneration(resourceid,isScriptexecutionfailed);
		}
			// If error_message created in alertGeneartion is not null then initialize the custom error message and code to
			// error_message for fault clearance			
			
			if((error_message!=null && !(error_message.trim().equals(""))) && !isScriptexecutionfailed)
			{
				custom_error_message=error_message;
				custom_error_code="error";
			}
			if(isScriptexecutionfailed)
			{
				isScriptexecutionfailed = false;
			}	
			try
			{
				// Custom collectors report through custom_dc_error_message and
				// custom_dc_error_code. updateErrorMessage adds them in that order, so index 0 is
				// the message and index 1 the code.
				if(amcreated.equals("YES"))
				{
					if(custom_errors.size()>0)
					{
						custom_error_message=(String)custom_errors.get(0);
					}
					if(custom_errors.size()>1)
					{
						custom_error_code=(String)custom_errors.get(1);
					}
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			
			/**
			* <p> Constants.updateErrors function updates the error / success response of the script monitor
			* @see <code> Constants.updateErrors </code> 
			*/ 
     		if(!("NotAnError").equals(custom_error_message))
			{
	     		Constants.updateErrors(resourceid,custom_error_code,custom_error_message,startTime,nextpoll,-1,startTime);//since for script monitor, linkedTimestamp is same as startTime
			}
			//Delete or unmanage the rows of the previous poll data that are absent in this poll
            try
            {
                // to fetch the old managed objects from the previous poll data
                Enumeration en;
                ArrayList<Long> absentMos = new ArrayList<Long>();
                ArrayList<Long> presentMos = new ArrayList<Long>();
                Map<Long, Long> resIdVsHealthId = new HashMap<Long, Long>();
                Map<String, Long> scriptTableTypeVsHealthId = new HashMap<String, Long>();
                // Script monitors take row health ids from their own table definitions first and
                // fall back to the type cache in the loop.
                if("Script Monitor".equals(resourcetype))
                {
                    scriptTableTypeVsHealthId = getTableHealthIdsofScriptMonitor(resourceid);
                }
                int oldmos_size=0;
                if(oldmos!=null)
                {
                   oldmos_size=oldmos.size();
                }
                if(oldmos_size!=0)
                {
                    en = oldmos.propertyNames();
                    String ele="";
                    
                    String resid = ""; 
                    /** 
                    * 'retainMos' marks the rows whose previous alert is retained.
                    * For these rows the availability is applied again from the properties in rowMap. */ 
                    boolean retainMos = false;
		    
		    Properties retainRowProps = null;

		    // Each previous row is classified by its mark. ABSENT rows join the delete list, and
		    // PRESENT rows join presentMos with the health id used to map them under the parent.
		    // Disabled rows still reach the delete list but are kept out of absentMos and
		    // presentMos.
		    while(en.hasMoreElements())
                    {
                    	try{
			    ele = (String) en.nextElement();
			    // Classification needs the ids from getExistingResources. Without them no row is
			    // classified, though prevCount still counts every entry.
			    if(!oldmos_resid.isEmpty()){
                    	    resid = oldmos_resid.getProperty(ele);
			    retainMos = false;
			    retainRowProps = null;
			    String resType = oldmos_type.getProperty(ele);
			
			if(retainRowtables != null){
			  retainMos = retainRowtables.contains(resType);
			  retainRowProps = (Properties) rowMap.get(resType);
			}
			
			// Row types named in rowMap keep their previous alert: the configured availability and
			// message key are applied again, and the row is not deleted even when marked ABSENT.
			if(retainMos){
				thresholdobj=new AMThresholdApplier();
				int avail = Integer.parseInt(retainRowProps.getProperty("avail"));
				String rcaMessage = retainRowProps.getProperty("rcamsg");
				
				thresholdobj.applyThreshold(Integer.parseInt(resid),Integer.parseInt(getAvailabilityId(oldmos_type.getProperty(ele))),avail,System.currentTimeMillis(), FormatUtil.getString(rcaMessage)); 

			}
				
                    
                        // The id is parsed before classification, so an entry without an id
                        // throws, is printed and is skipped.
                        long rowResid = Long.parseLong(resid);
			// The query execution time row type is left out of both deletion and presence
			// handling, as its own comment explains.
			if(oldmos.getProperty(ele)!=null && oldmos.getProperty(ele).equals("ABSENT") && !retainMos && !"QueryMonitor_Execution Time_ROW".equals(resType)) //for Query Monitor Execution Time Row we do not want to delete the row from database
                        {   
                            // The delete list is a comma-joined id string. For example ids 11 then
                            // 12 give "11,12".
                            if(i==0)
                            {
                                todel=resid;
                                i++;
                            }
                            else{
                                todel = todel+","+resid;
                            }
                            if(!disabledRows.contains(rowResid))
                            {
                                absentMos.add(rowResid);
                            } 
                            delCount++;
                        }
                        else if(oldmos.getProperty(ele)!=null && oldmos.getProperty(ele).equals("PRESENT") && !"QueryMonitor_Execution Time_ROW".equals(resType)){ //not performing any operation for Query Monitor Execution Time attribute, because this row has only one column attribute which represents the query execution time
                            if(!disabledRows.contains(rowResid))
                            {
                                presentMos.add(rowResid);
                                if("Script Monitor".equals(resourcetype))
                                {
                                    // For script monitors the table-defined health id wins.
                                    // Otherwise the cached health id of the row type is used, and
                                    // parseLong fails for an uncached type.
                                    resIdVsHealthId.put(rowResid,scriptTableTypeVsHealthId.containsKey(resType) ? scriptTableTypeVsHealthId.get(resType) : Long.parseLong(AMAttributesCache.getHealthId(resType)));
                                }
                                else if("QueryMonitor".equals(resourcetype))
                                {
                                    resIdVsHealthId.put(rowResid, Long.parseLong(AMAttributesCache.getQueryMonitorTableHealthId(resType, rowResid, resourceid)));
                                }
                                else if("ApplogQueryMonitor".equals(resourcetype) && !"ApplogQueryMonitor_Query Summary_ROW".equals(resType) && !"ApplogQueryMonitor_Scalar Query Results_ROW".equals(resType))
                                {
                                    String cachedHealthId = AMAttributesCache.getHealthId(resType);
                                    if(cachedHealthId!=null && !cachedHealthId.isEmpty())
                                    {
                                        resIdVsHealthId.put(rowResid, Long.parseLong(cachedHealthId));
                                    }
                                }
                                else
                                {
                                    resIdVsHealthId.put(rowResid, Long.parseLong(AMAttributesCache.getHealthId(resType)));
                                }
                            }
                            presCount++; //count for the resid/rows which is present.
                        }
			}
		     }catch(Exception exc){
				exc.printStackTrace();
		     } 
		     prevCount++;
	  }
	}
				
			// The block runs when something went missing or a row mode is set, even with an empty
			// delete list, so parent health is always recalculated in those modes.
			if((todel != null && !todel.trim().equals("")) || "unmanage".equals(scriptrow) || "delete".equals(scriptrow) || "Delete Row".equals(scriptrow) || "Unmanage Row and Reset Status".equals(scriptrow))
			{
                boolean delete=true;
                 // The two message-queue types keep their rows when the server's mqdelrow flag is
                 // "false".
                 if((resourcetype.equals("WebsphereMQ") || resourcetype.equals("Microsoft MQ")) && Constants.mqdelrow.equals("false")){ //this is to check already existing rows with the MQ condition if no delete and deleteroweverypoll property false this will not delete
                delete=false;
                }
                 else if((prevCount==delCount) && presCount==0 && (exit_code==1) && availability==0 )
                 {
                     delete=false;
                 }
                  // Unmanage modes switch row state instead of deleting. The delete flag only
                  // applies to the delete branch below.
                  if("unmanage".equals(scriptrow) || "Unmanage Row and Reset Status".equals(scriptrow))
                  {
                      unmanageOldScriptRows(resourceid, resourcetype,presentMos,absentMos,resIdVsHealthId);
                  }
				/** 
				* <p>'deleteScriptRow' used to delete the rows that are marked as Absent
				*</p>
				*/
				else  
				{
                                  if(delete)
                                  {
                                      ScheduleScriptDataCollection.deleteScriptRow(todel,true,String.valueOf(baseid),resourcetype,"",resourceid);
                                  }
				}
                                // Health is recomputed after rows were removed or unmanaged, and
                                // it overwrites the health stored for this poll's collectiontime
                                // in the summary table.
                                int health = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime);
                                
                                //Health should not be clear, if any error for deleted rows. 
                                String qry = "update AM_ManagedObjectData set health="+health+" where resid="+resourceid+" and collectiontime="+ collectiontime; 
                                AMConnectionPool.getInstance();
                                AMConnectionPool.executeUpdateStmt(qry);                                           
			}	
			
                } //end of try where present rows check 
            catch(Exception exc)
            {
            	AMLog.fatal("##Exception##"+exc);
            }
                        
                        
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			
		}
	}

	/** This method is used to handle scripts using Global severity key for alerting. This method is used 
	 * when boolean variable isGlobalseverity is true. The severity is based on the condition where 
	 * global key matches with system alert 
	 * @param resourceid 
	 * @param isScriptexecutionfailed
	 * @param alertException
	 */
	private void alertByGlobalSeverity(int resourceid, boolean isScriptexecutionfailed, String alertException) {
		// Availability starts up and is not changed in this method. Severity goes through
		// globalSeverityid instead.
		availability = 1;//Availability Up
		String enabled;
		String clearAlert;
		String criticalAlert;
		String warningAlert;
		
		// No failure key means the run succeeded, so the global severity attribute is cleared with
		// value 5 and the server lists are not read.
		if(alertException == null || alertException.isEmpty()){ //No exception: the global severity is cleared
			AMThresholdApplier applyThreshold = new AMThresholdApplier();
			String rcMessage = FormatUtil.getString("eum.dc.errorcode.7010");
			applyThreshold.applyThreshold(resourceid,globalSeverityid, 5L, collectiontime, rcMessage.toString());//clear alert
		} else {
			// Each setting is a '|' list of failure keys. The key's membership decides which
			// severity alertScriptByGlobalKey sends.
			enabled = DBUtil.getServerConfigValue("am.scriptmonitor.global.exceptionlist.enable");
			clearAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.ClearException");
			criticalAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.CriticalException");
			warningAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.WarningException");
			
			if(enabled.equals("true")){
				if(!isScriptexecutionfailed)
				{
					// Message building mirrors alertGeneration: an exit-code failure gets the
					// script error text with url, and other nonzero codes get the exit-code text
					// unless a message already exists.
					if(exit_code==0)
					{      
						if(serversite!=null && serversite.equals("2"))
						{      
							if(exit_code1!=0)
							{
								error_message="Problem in reading the output file";
							} else {
								error_message="";
							}
						}
					} 
					else 
					{
						if(alertException.indexOf("Exit code") != -1){
							error_message=FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text",new String[]{custom_error_message,url});
						} else {
							if(error_message.trim().equals(""))
							{
								error_message= FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text.url",new String[]{String.valueOf(exit_code),url}); 
							}
						}
					}
				}
				else 
				{
					// A failed execution keeps the connect, timeout or exit-code message as both
					// error and custom error text.
					if (connectException) {
						error_message = FormatUtil.getString("am.scripthost.connectexception.error");
						custom_error_message = error_message;
					}
					else if(isTimedoutOccurs) 
					{
						error_message=FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text",new String[]{custom_error_message,url});
						custom_error_message=error_message;
					} 
					else 
					{
						if(alertException.indexOf("Exit code") != -1){
							error_message=FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text",new String[]{custom_error_message,url});
							custom_error_message=error_message;
						}
					} 
				}
				if(healthid==4301)//To set the availability for After Script Type
				{
					responsetimeid=4303;
				}
				if(scriptmessage){
					error_message = message;
				}
				//Alerting based on global severity 
				if ((!"".equals(clearAlert) || !"null".equals(clearAlert)) && clearAlert.contains(alertException)){
					alertScriptByGlobalKey(resourceid, error_message, clearAlert, "clear");
				}
				if ((!"".equals(criticalAlert) || !"null".equals(criticalAlert)) && criticalAlert.contains(alertException)){
					alertScriptByGlobalKey(resourceid, error_message, criticalAlert, "critical");
				}
				if ((!"".equals(warningAlert) || !"null".equals(warningAlert)) && warningAlert.contains(alertException)){
					alertScriptByGlobalKey(resourceid, error_message, warningAlert, "warning");
				}
			}
		}
		
		try 
		{
			// Availability is still 1 here, so the availability threshold is applied with an empty
			// message.
			if(availability==1)
			{
				error_message="";
			}
			thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime, error_message);
			thresholdobj.applyThreshold(resourceid,responsetimeid,responseTime,collectiontime);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
    	// An RCA result of -1 is stored as 5, which the threshold check elsewhere in this class
    	// names clear.
    	int health = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime);
    	
    	if(health == -1){
    		health = 5;
		}
    	PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		String query = "";
		try
		{
			// One summary row (resource, availability, health, response time, time) and the
			// response time twice, as current and second value, in this monitor's numeric table.
			// responseTime is cut to whole milliseconds by the long cast.
			query = "insert into AM_ManagedObjectData values(?,?,?,?,?)";
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceid);
			ps.setLong(2, availability);
			ps.setLong(3, health);
			ps.setLong(4, (long)responseTime);
			ps.setLong(5, collectiontime);
			AMConnectionPool.executeUpdateStmt(ps);
			
			query = "insert into "+scalar_numeric+" values(?,?,?,?,?)";
			ps1=AMConnectionPool.getPreparedStatement(query);
			ps1.setLong(1, resourceid);
			ps1.setLong(2, responsetimeid);
			ps1.setLong(3, (long)responseTime);
			ps1.setLong(4,(long)responseTime);
			ps1.setLong(5, collectiontime);
			AMConnectionPool.executeUpdateStmt(ps1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMScriptDataCollector alertByGlobalSeverity Exception in query execution"+e.getMessage());
		}
		finally 
		{
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}

	}

	/** This method is used to handle scripts using the given Global severity key for alerting.
	 * @param resourceid 
	 * @param erromsg
	 * @param value '|' separated list of exceptions for the severity
	 * @param severity clear, critical or warning
	 */
	private void alertScriptByGlobalKey(int resourceid, String erromsg, String value, String severity){
		// Sends severity 1 for critical, 4 for warning or 5 for clear, only when alertException
		// exactly equals one '|' item of value. For example value "Timed out|Exit code" with key
		// "Exit code" sends the severity. Errors are printed.
		try{
			AMThresholdApplier applyThreshold = new AMThresholdApplier();
			boolean result = false;
			String errorArr[] = value.split("\\|");
			for(String error : errorArr)
			{
				if(error.equals(alertException))
				{
					result = true;
				}
			}
			if(result && "critical".equals(severity)){
				//Sending Critical severity
				applyThreshold.applyThreshold(resourceid,globalSeverityid,1L,collectiontime, error_message);
			}else if (result && "warning".equals(severity)){
				//Sending Warning severity
				applyThreshold.applyThreshold(resourceid,globalSeverityid,4L,collectiontime, error_message);
			}else if (result && "clear".equals(severity)){
				//Sending clear severity
				applyThreshold.applyThreshold(resourceid,globalSeverityid,5L,collectiontime, error_message);
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMScriptDataCollector alert empty row"+e.getMessage()+"Resourceid"+resourceid+"error"+e.getMessage());
		}
	}

	/**
	 * Maps each row resource type of this script's tables to the id of its health attribute (TYPE
	 * 2 in the table attribute definitions). On error it returns what was read so far.
	 */
	private Map<String, Long> getTableHealthIdsofScriptMonitor(int resourceid)
	{
            Map<String, Long> typeHealthids = new HashMap<String, Long>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                String query = "select RESOURCETYPE,ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID in "
                        + "(select dc.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES dc,AM_SCRIPT_TABLES st WHERE dc.GROUPID = st.TABLEID and dc.TYPE = 2 and st.SCRIPTID = ?)";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, resourceid);
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()){
                    typeHealthids.put(rs.getString("RESOURCETYPE"), rs.getLong("ATTRIBUTEID"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
            return typeHealthids;
	}

	/**
     * <p> Description of the Method:: Updates the previous polled rows based on present poll data for all parent types like Script Monitor,Query Monitor and Applog Query Monitor 
     * @param resourceid
     * @param parentResourcetype - Represents parent type eg. Script Monitor, Query Monitor , Applog Query Monitor
     * @param presentMos
     * @param absentMos
     * @param resIdVsHealthId
     */
    private void unmanageOldScriptRows(int resourceid, String parentResourcetype, ArrayList<Long> presentMos, ArrayList<Long> absentMos, Map<Long,Long> resIdVsHealthId) {
        PreparedStatement updateUnmanagePs = null;
        PreparedStatement updateSecondaryMOUnmanagePs = null;
        PreparedStatement deleteRcaPs = null;
        PreparedStatement updateManagePs = null;
        PreparedStatement updateSecondaryManagePs = null;
        PreparedStatement insertRcaPs = null;
        String mos;
        try {
            // Absent rows move from DCSTARTED 1 to 5, lose their RCA link to the parent and have
            // their alerts deleted. Rows in any other state are left as they are by the update.
            if (absentMos.size() > 0) {
                mos = absentMos.toString();
                // List.toString gives "[11, 12]". Stripping the brackets leaves "11, 12" for the
                // IN clause.
                mos = mos.substring(1, mos.length() - 1);
                AMLog.debug("Script/Custom Monitor:Manage/Unmanage rows:Resourceid:" + resourceid + " Rows unmanaged:" + mos);
                updateUnmanagePs = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DCSTARTED = 5 WHERE DCSTARTED = 1 AND RESOURCEID in (" + mos + ")");
                AMConnectionPool.executeUpdateStmt(updateUnmanagePs);
                if("ApplogQueryMonitor".equals(parentResourcetype))
                {
                    updateSecondaryMOUnmanagePs = AMConnectionPool.getPreparedStatement("UPDATE AM_Secondary_ManagedObject SET DCSTARTED = 5 WHERE DCSTARTED = 1 AND RESOURCEID in (" + mos + ")");
                    AMConnectionPool.executeUpdateStmt(updateSecondaryMOUnmanagePs);
                }
                deleteRcaPs = AMConnectionPool.getPreparedStatement("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=? AND CHILDRESOURCEID in (" + mos + ")");
                deleteRcaPs.setLong(1, resourceid);
                AMConnectionPool.executeUpdateStmt(deleteRcaPs);
                for (long resid : absentMos) {
                   FaultUtil.deleteAlertsForResource(String.valueOf(resid));
                }
            }
            // Present rows move back from 5 to 1 and get a parent RCA mapping when they have none,
            // using the health ids gathered in updateResponse.
            if (presentMos.size() > 0) {
                long parentHealthId = Long.parseLong(AMAttributesCache.getHealthId(parentResourcetype));
                mos = presentMos.toString();
                mos = mos.substring(1, mos.length() - 1);
                AMLog.debug("Script/Custom Monitor:Manage/Unmanage rows:Resourceid:" + resourceid + " Rows Managed:" + mos);
                updateManagePs = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DCSTARTED = 1 WHERE DCSTARTED = 5 AND RESOURCEID in (" + mos + ")");
                AMConnectionPool.executeUpdateStmt(updateManagePs);
                // The left join keeps only rows with no mapping for this parent yet, so repeated
                // polls do not insert the same link twice.
                String query = "select mo.RESOURCEID from AM_ManagedObject mo left join AM_RCAMAPPER r on mo.RESOURCEID=r.CHILDRESOURCEID and r.PARENTRESOURCEID = " + resourceid + " where mo.RESOURCEID in (" + mos + ") and r.CHILDRESOURCEID is null";
                if("ApplogQueryMonitor".equals(parentResourcetype))
                {
                    updateSecondaryManagePs = AMConnectionPool.getPreparedStatement("UPDATE AM_Secondary_ManagedObject SET DCSTARTED = 1 WHERE DCSTARTED = 5 AND RESOURCEID in (" + mos + ")");
                    AMConnectionPool.executeUpdateStmt(updateSecondaryManagePs);
                    query = "select mo.RESOURCEID from AM_ManagedObject mo left join AM_RCAMAPPER r on mo.RESOURCEID=r.CHILDRESOURCEID and r.PARENTRESOURCEID = " + resourceid + " where mo.RESOURCEID in (" + mos + ") and r.CHILDRESOURCEID is null "
                            + " UNION select mo.RESOURCEID from AM_Secondary_ManagedObject mo left join AM_RCAMAPPER r on mo.RESOURCEID=r.CHILDRESOURCEID and r.PARENTRESOURCEID = " + resourceid + " where mo.RESOURCEID in (" + mos + ") and r.CHILDRESOURCEID is null ";
                }
                //Get resource Ids from present rows of previous poll data to add these mos to RCA table.
                
                ArrayList<String> resIdsForRCA = DBUtil.getRowsForSingleColumn(query);
                if (resIdsForRCA.size() > 0) {
                    insertRcaPs = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RCAMAPPER(PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES (?,?,?,?)");
                    for (String resid : resIdsForRCA) {
                        insertRcaPs.setLong(1, resourceid);
                        insertRcaPs.setLong(2, parentHealthId);
                        insertRcaPs.setLong(3, Long.parseLong(resid));
                        // Each row's child attribute is its health id from updateResponse. A row
                        // without an entry makes the unboxing fail, and the batch is abandoned
                        // with the exception printed.
                        insertRcaPs.setLong(4, resIdVsHealthId.get(Long.parseLong(resid)));
                        insertRcaPs.addBatch();
                    }
                    AMConnectionPool.executeBatch(insertRcaPs);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(updateUnmanagePs);
            AMConnectionPool.closePreparedStatement(deleteRcaPs);
            AMConnectionPool.closePreparedStatement(updateManagePs);
            AMConnectionPool.closePreparedStatement(insertRcaPs);
            AMConnectionPool.closePreparedStatement(updateSecondaryMOUnmanagePs);
            AMConnectionPool.closePreparedStatement(updateSecondaryManagePs);
        }
    }

    /**
     * Returns only the direct row children.
     */
    protected Properties getExistingResources(String resourceid){
        return getExistingResources(resourceid,false);
    }

    /**
     * Returns every row child (type ending in "_ROW") of the resource from both managed object
     * tables, and optionally grandchildren, each marked ABSENT under its resource name. As a side
     * effect the oldmos_* properties record id, type and display name under the same name. A
     * duplicate name keeps the last row read.
     */
    protected Properties getExistingResources(String resourceid, boolean includeThirdLevelMO){
        ResultSet rs = null;
        Properties toReturn = new Properties();
        try{
            Long resourceId = Long.valueOf(resourceid);
            StringBuffer query=new StringBuffer();
            query.append("SELECT RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PCM ON MO.RESOURCEID=PCM.CHILDID WHERE MO.TYPE like '%_ROW' AND PCM.PARENTID=").append(resourceId);
            query.append(" UNION ALL SELECT RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME FROM AM_Secondary_ManagedObject SMO JOIN AM_PARENTCHILDMAPPER PCM ON SMO.RESOURCEID=PCM.CHILDID WHERE SMO.TYPE like '%_ROW' AND PCM.PARENTID=").append(resourceId);
            if(includeThirdLevelMO){
                query.append(" UNION ALL SELECT RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME FROM AM_PARENTCHILDMAPPER PCM1 JOIN AM_PARENTCHILDMAPPER PCM2 ON PCM1.CHILDID=PCM2.PARENTID JOIN AM_ManagedObject MO1 ON PCM2.CHILDID=MO1.RESOURCEID WHERE TYPE like '%_ROW' AND PCM1.PARENTID=").append(resourceId);
                query.append(" UNION ALL SELECT RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME FROM AM_PARENTCHILDMAPPER PCM1 JOIN AM_PARENTCHILDMAPPER PCM2 ON PCM1.CHILDID=PCM2.PARENTID JOIN AM_Secondary_ManagedObject SMO1 ON PCM2.CHILDID=SMO1.RESOURCEID WHERE SMO1.TYPE like '%_ROW' AND PCM1.PARENTID=").append(resourceId);
            }
            rs = AMConnectionPool.executeQueryStmt(query.toString());
            while (rs.next()) {
                toReturn.setProperty(rs.getString("resourcename"), "ABSENT");
                oldmos_resid.setProperty(rs.getString("resourcename"), rs.getString("resourceid"));
                oldmos_type.setProperty(rs.getString("resourcename"), rs.getString("type"));
                oldmos_displayname.setProperty(rs.getString("resourcename"), rs.getString("displayname"));
            }
        }catch(Exception ex){
            AMLog.fatal("AMScriptDataCollector :: getExistingResources() :: Exception Occured while caching the Existing Resource Details. Error Message: "+ex.getMessage());
            ex.printStackTrace();
        }finally{
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    /**
     * True when os.name starts with "windows" or "Windows". Any other spelling counts as not
     * Windows.
     */
    public static boolean checkWindows() {
        if (!System.getProperty("os.name").startsWith("windows") && !System.getProperty("os.name").startsWith("Windows")) {
            return false;

        }
        return true;
    }

    /**
     * Returns serverpath relative to exec_dir, or null when it does not start with exec_dir. Local
     * paths use the host OS to choose the separator, and remote paths not starting with "/" count
     * as Windows. For example "/opt/s" and "/opt/s/run.sh" give "run.sh", and "/opt/s/" gives the
     * same result without skipping a separator.
     */
    public static String parseexec_serverpath(String serverpath, String exec_dir,String serversite) {
        String toreturn = null;
        if (serverpath.startsWith(exec_dir)) {
            int len = exec_dir.length();
            boolean bo = false;
                if(serversite != null && serversite.equals("local")){
                   bo =  checkWindows();
                }
                else{
                    if(serverpath.startsWith("/"))
                        bo = false;
                    else
                        bo = true; //a remote path not starting with "/" is treated as a Windows path
                }
            if (bo)//WINDOWS
            {
                if (exec_dir.charAt(len - 1) == '\\') {
                    toreturn = serverpath.substring(len);
                } else {
                    toreturn = serverpath.substring(len + 1);
                }
            } //UNIX
            else {
                if (exec_dir.charAt(len - 1) == '/') {
                    toreturn = serverpath.substring(len);
                } else {
                    toreturn = serverpath.substring(len + 1);
                }
            }
        } else {
            AMLog.debug("The execution directory is not proper");
        }
        return toreturn;
    }

    /**
     * Runs the script on the remote host and returns the raw result table. Problems come back as a
     * "failure" entry instead of an exception. WMI mode goes through AMActionExecuter, and other
     * modes run marker-wrapped commands in a CLI session and put the parsed text under
     * "scriptoutput".
     */
    private Hashtable remoteexecute(HashMap data, int resourceid, int timeout) {
        Hashtable output = new Hashtable();
        try {
            String exec_dir = null;
            String mode = null;
            String args = null;
            ArrayList parsed_args = new ArrayList();
            String arguments = null;
            String hostname = (String) data.get("hostname");
            String serverpath = null;
            serverpath = (String) data.get("serverpath");
            exec_dir = (String) data.get("exec_dir");
            // A backslash in the path means a Windows target, so the Windows exit-status command
            // is used.
            if((serverpath!=null) && (serverpath.indexOf("\\")!=-1)){
                exit_command = Constants.getExitCommand_Script("windows");
            }
            String filename = null;
            String finalScript=null;
            filename = serverpath;
            if(!isCommand){
                mode = (String) data.get("mode");
            }
            args = (String) data.get("arguements");
            // parseArg keeps quoted groups together. Each piece is then joined with a leading
            // space, so ["a","b"] becomes " a b".
            parsed_args = parseArg(args);
            arguments = "";
            if (parsed_args != null) {
                for (int i = 0; i < parsed_args.size(); i++) {
                    arguments += " " + (String) parsed_args.get(i);
                }
            }
            Properties hostProps = new Properties();
            hostProps.setProperty("targetAddress", (String) data.get("hostname"));
            hostProps.setProperty("userName", (String) data.get("username"));
            hostProps.setProperty("password", (String) data.get("password"));
            // The stored prompt may contain HTML entities, so it is decoded before the session
            // looks for it.
            hostProps.setProperty("prompt", Translate.decode((String)data.get("commandprompt")));
            hostProps.setProperty("port", (String) data.get("port"));
            String monitoringmode = (String)data.get("monitoringmode");
            hostProps.setProperty("MODE", monitoringmode);
            hostProps.setProperty("loginPrompt", ":");
            hostProps.setProperty("passwordPrompt", ":");
            hostProps.setProperty("MONITORTYPE","Script Monitors");
            // Key-based login runs as SSH with the private key taken from the description field.
            if(monitoringmode != null && monitoringmode.equals("SSH_KEY"))
            {
                monitoringmode ="SSH";
                hostProps.setProperty("SNMPCOMMUNITY", "keyBasedAuth");
                hostProps.setProperty("MODE",monitoringmode);
                hostProps.setProperty("privateKey", (String)data.get("description"));
            }
            boolean isPowershell = (monitoringmode != null && monitoringmode.equals("WMI"));
			// WMI mode runs the script through AMActionExecuter

            if(isPowershell){
				String sc = "cmd /c";
				// "cmd /c" is put in front only when AMActionExecuter.shouldAppend agrees for this
				// path.
				if(!AMActionExecuter.shouldAppend(serverpath)){
					sc="";
				}
                Hashtable result = new Hashtable();
				String commandWithArguments = serverpath + arguments;
				long startTime=System.currentTimeMillis();
				output = AMActionExecuter.executeRemoteAction(hostProps, sc, commandWithArguments, exec_dir, result, timeout);
				long endTime=System.currentTimeMillis();
                responseTime=endTime-startTime;
				String responsecode = (String) output.get("responseCode");
				// Only response code "200" counts as success. Any other code becomes a failure
				// before the output file is read.
				if ("200".equals(responsecode)) {
					exit_code = 0L;
				} else {
					output.put("failure", FileDirUtil.getErrorCodeMessage(responsecode));
					return output;
				}
				// The output file's content replaces the command result, so its response code
				// decides success.
				if(!"".equals(opfile) && !"-1".equals(opfile)){
					//try to read the output file
					output = AMActionExecuter.getRemoteFileContent(hostProps, result, opfile, timeout);
					responsecode = (String) output.get("responseCode");
					if ("200".equals(responsecode)) {
						// everything went smoothly
					} else {
						output.put("failure", FormatUtil.getString("am.script.opfilereadproblem") +" "+ FileDirUtil.getErrorCodeMessage(responsecode));
						return output;
					}
				}
				return output;
            }

            CLISession sess = null;
            boolean isCLIException=false;
            String sessionName="";
            try {
                try {
                    String debugEnaServers = HostUtil.getDebugEnabledServers();
                    // Hosts listed as debug-enabled get a debug session.
                    if ((debugEnaServers != null) && (debugEnaServers.contains(hostname))) {
                        hostProps.setProperty("debug", "true");
                    }
                    long startingTime=System.currentTimeMillis();
                    sess = CLITelnetHandler.getInstance().getCLISession(hostProps);
                    long endTime=System.currentTimeMillis();
                    responseTime=endTime-startingTime;
                    String locale = System.getProperty("locale");
                    // With locale en_US the session ignores special characters in the output.
                    if (locale != null && locale.equalsIgnoreCase("en_US")) {
                        sess.setIgnoreSpecialCharacters(true);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                    output.put("failure", FileDirUtil.returnErrorMessage(exc));
                    return output;
                }

                String shell = (String) data.get("mode");
                exit_command = Constants.getExitCommand_Script(shell);

                Map cmds = new LinkedHashMap();
                // Each command runs between start and end echo markers with the exit-status
                // command appended, so each output vector maps to its command and ends with a
                // status line. The first command only changes into exec_dir.
                String pathcmd = "echo ED_CMD_OP_ST;cd "+ exec_dir + ";" + exit_command + ";echo ED_CMD_OP_END";
                cmds.put(pathcmd,new Vector());
                if (mode != null && isCommand == false) {
                    // For example mode "sh", file "/opt/a.sh" and arguments " x" give "sh
                    // /opt/a.sh  x", which is then trimmed and wrapped in its markers.
                    finalScript = mode + " " + filename + " " + arguments;
                } else {
                    finalScript = filename + " " + arguments;
                }
                finalScript=finalScript.trim();
                finalScript="echo SCRIPT_CMD_OP_ST;"+finalScript + ";" + exit_command + ";echo SCRIPT_CMD_OP_END";
                cmds.put(finalScript,new Vector());
                String opFile = (String) data.get("opfile");
                String filecontent="";
                // The cat of the output file is added as a third command only when an output file
                // is set.
                if(isFile){
                    filecontent = "echo FC_CMD_OP_ST;cat "+ opFile +";"+exit_command + ";echo FC_CMD_OP_END";
                    cmds.put(filecontent,new Vector());
                }
                AMLog.logCustommonitors("Script/Custom:CLI Commands to be executed: ID:"+resourceid+":"+pathcmd+" : "+finalScript+":"+filecontent);
                // startTime is reset just before the commands run, so the error timestamps and
                // summary timing start from here rather than from session setup.
                this.startTime = System.currentTimeMillis();
                if (sess != null) {
                    String host=hostProps.getProperty("targetAddress");
                    sessionName="Script Monitors-"+host+"-"+hostProps.getProperty("userName");
                    boolean excludeHost =false;
                    // Bulk execution is used when enabled and the host is not in the excluded
                    // list. The timeout is replaced by the configured CLI response timeout in both
                    // cases.
                    Boolean isCliBulkExecEnabled = Boolean.valueOf(CLITelnetHandler.getInstance().getCliProperties("Script Monitors","CLI_Execute_Bulk_Command"));
                    timeout =Integer.parseInt(CLITelnetHandler.getInstance().getCliProperties("Script Monitors","CLI_Response_Timeout"));
                    if(DBUtil.hasGlobalConfigValue("script.bulkcmd.excludedhosts") && isCliBulkExecEnabled){
                        ArrayList<String> excludedHosts = new ArrayList<String>(Arrays.asList((DBUtil.getGlobalConfigValue("script.bulkcmd.excludedhosts")).split(",")));
                        if(excludedHosts.contains(host)){
                            excludeHost=true;
                        }
                    }
                    if (!excludeHost && isCliBulkExecEnabled) {
                        output = CLITelnetHandler.getInstance().getBulkCommandOutput(hostProps,sess, cmds, host,false,hostProps.getProperty("prompt"),-1,false,true);
                    }else{
                        output = CLITelnetHandler.getInstance().getCommandOutput(sess, cmds, null, debugInfo, null, timeout,false,true);
                    }
                    AMLog.logCustommonitors("Script/Custom:CLI Output: ID:"+resourceid+" :" +output);
                   // An empty result or an ErrorMsg entry sets isCLIException, so the finally
                   // block force-closes and removes the cached session and the next poll opens a
                   // fresh one.
                   if ((output == null || output.size() == 0)||(output.containsKey("ErrorMsg"))) {
                       if(output.containsKey("ErrorMsg"))
                       {
                          String errMsg = (String)output.get("ErrorMsg");
                          output.put("failure", errMsg);
                       }
                       else
                       {
                          output.put("failure", "Unable to execute script.");
                       }
                       isCLIException = true;
                       return output;
                   }
                    // A nonzero status from the cd step means the execution directory is unusable,
                    // so the script result is not examined.
                    exit_code = FileDirUtil.getCmdExitCode((Vector)output.get(pathcmd));
                    if(exit_code!=0L){
                        output.put("failure", FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)}) +" "+ FormatUtil.getString("am.webclient.script.improperdirectory"));
                        return output;
                    }
                    exit_code=FileDirUtil.getCmdExitCode((Vector)output.get(finalScript));
                    if(exit_code!=0L){
                        // Statuses 1, 2 and 127 of a script (not a command) are reported with the
                        // missing-script message, and other codes go through
                        // FileDirUtil.errorHandling.
                        if((isCommand==false) && ((exit_code==1L)|(exit_code==2L)|(exit_code==127L))){
                            output.put("failure", FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)}) +" "+ FormatUtil.getString("am.webclient.script.noscript.message"));
                        }else{
                            output.put("failure", FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code)})+" "+FileDirUtil.errorHandling((int)exit_code,isCommand));
                        }
                        return output;
                    }
                    Vector outputVec =new Vector();
                    if (isFile) {
                        // With an output file, the file read's status goes to exit_code1 and its
                        // lines become the output instead of the script's.
                        exit_code1=FileDirUtil.getCmdExitCode((Vector)output.get(filecontent));
                        if(exit_code1!=0L){
                            output.put("failure", FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text",new String[]{String.valueOf(exit_code1)}) +" "+ FormatUtil.getString("am.script.opfilereadproblem"));
                            return output;
                        }else{
                            outputVec = (Vector)output.get(filecontent);
                        }
                    }else{
                        outputVec = (Vector)output.get(finalScript);
                    }
                    // Output is stored only when lines came back. Otherwise updateResponse finds
                    // no "scriptoutput" and parses nothing.
                    if(outputVec!=null && !outputVec.isEmpty()){
                        output.put("scriptoutput",parseCLIOutput(outputVec));
                    }
                } else {
                    output.put("failure", "Unable to get Session");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                // The session is handed back to the handler on every path. A CLI error also closes
                // it forcibly and drops it from the cache.
                CLITelnetHandler.getInstance().close(sess,"Script Monitors");
            if(isCLIException)
            {
                CLITelnetHandler.getInstance().close(sess,true,"Script Monitors");
                CLITelnetHandler.getInstance().removeCLISession(sessionName);
            }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            output.put("failure", "Unknown Exception occured in Monitor Data collection.");
        }

     return output;
    }

    /**
     * Returns the lines joined with a newline after removing the last line, which must contain
     * "status=". The passed Vector loses that line. For example ["a","b","status=0"] gives
     * "a\nb\n", and a last line without "status=" gives "".
     */
    private String parseCLIOutput(Vector value) {
        StringBuilder output = new StringBuilder();
           if(value != null && !value.isEmpty() && ((String)value.lastElement()).indexOf("status=") !=-1)
           {
            value.remove(value.size()-1);
            for (int i = 0; i < value.size(); i++) {
                output.append((String)value.get(i)).append("\n");
            }
           }
    return output.toString();
    }

    /**
     * Reads arguments, timeout, mode and paths from data and calls runCommand with exec_dir as
     * working directory. serversite "1" becomes true for runCommand.
     */
    private long[] executeScript(HashMap data, String opfile, String[] file_checkname, int resourceid, boolean unknown,String resourcetype) {
        //extract the args
        String args = (String) data.get("arguements");
        int timeout =Integer.parseInt(String.valueOf(data.get("timeout")));
        String mode = (String) data.get("mode");
        ArrayList parsed_args = parseArg(args);
        boolean serversite = data.get("serversite").equals("1")?true:false;
        String serverpath = (String) data.get("serverpath");
        String exec_dir = (String) data.get("exec_dir");
        String filename = null;
        filename = serverpath;

        return runCommand(mode, filename, parsed_args, exec_dir, timeout, serversite, resourceid, unknown,resourcetype);

    }

    /**
     * Splits "name.ext" into [name, ext] at dots. For example "run.sh" gives ["run","sh"] and
     * "a.b.c" gives ["a","b"]. When no second token exists, the default from os.name stays, and
     * only an os.name equal to "windows" in any case gives "bat".
     */
    public static String[] getfile(String filename) {
        String[] ret = new String[2];
        ret[0] = filename;
        ret[1] = "bat";
        if (System.getProperty("os.name").equalsIgnoreCase("windows")) {
            ret[1] = "bat";
        } else {
            ret[1] = "sh";
        }
        try {
            StringTokenizer st = new StringTokenizer(filename, ".");
            ret[0] = st.nextToken();
            ret[1] = st.nextToken();
        } catch (Exception e) {
            AMLog.debug("Enter the valid file script file");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Starts the script or command as a local process in the directory named by file_checkname,
     * waits up to timeout seconds and returns {finish time, exit status}. The status stays 1 when
     * the process never reports one. On timeout it sets the error fields, and the process is
     * destroyed in every case.
     */
    public long[] runCommand(String mode, String filename, ArrayList parsed_args, String file_checkname, int timeout, boolean serversite, int resourceid, boolean unknown, String resourcetype) {
        Process p = null;
        long[] collection_exit = new long[2];
        int size = 0;
        String command = null;
        if (parsed_args != null) {
            size = parsed_args.size();
        }
        String arguements[] = null;
        int start_param = 0;
        collection_exit[1] = 1l;
        // A last argument "$zorro" or "$zorrogrid" reserves two more slots. Below, that argument
        // is replaced by resource id, poll minutes and working directory. For example mode "sh"
        // with ["a","$zorro"] gives [sh, file, a, id, minutes, dir].
        if ((parsed_args.size() > 0) && (parsed_args.get(parsed_args.size() - 1)).equals("$zorro")) { //No I18N
            size = size + 2;
        } else if ((parsed_args.size() > 0) && (parsed_args.get(parsed_args.size() - 1)).equals("$zorrogrid")) { //No I18N
            size = size + 2;
        }
        // A non-blank mode is the interpreter placed before the file, and no mode runs the file
        // through "cmd /C". Commands are kept as one string, which Runtime.exec splits on
        // whitespace.
        if (((mode != null) && (!mode.trim().equals(""))) || isCommand) {
            if(isCommand){
                command = filename;
                if (checkWindows()) {
                    command = "cmd /C " + command; //No I18N
                }
            } else {
                size = size + 2;
                arguements = new String[size];
                arguements[start_param++] = mode;
                arguements[start_param++] = filename;
            } 
        } else {
            size = size + 3;
            arguements = new String[size];
            arguements[start_param++] = "cmd"; //No I18N
            arguements[start_param++] = "/C"; //No I18N
            arguements[start_param++] = filename;
        }
        if (parsed_args != null) {
            for (Object argument : parsed_args) {
                if(isCommand){
                    command += " "+(String)argument;
                } else {
                    arguements[start_param++] = (String) argument;
                }
            }
        }
        if ((parsed_args.size() > 0) && (parsed_args.get(parsed_args.size() - 1)).equals("$zorro")) { //No I18N
            start_param--;
            arguements[start_param++] = String.valueOf(resourceid);
            arguements[start_param++] = String.valueOf(pollintervalinmin);
            arguements[start_param++] = System.getProperty("user.dir"); //No I18N
        } else if ((parsed_args.size() > 0) && (parsed_args.get(parsed_args.size() - 1)).equals("$zorrogrid")) { //No I18N
            start_param--;
            arguements[start_param++] = String.valueOf(resourceid);
            AMLog.debug("The resourcetype for the zorrogrid check is ===>" + resourcetype);
            arguements[start_param++] = String.valueOf(pollintervalinmin);
            arguements[start_param++] = System.getProperty("user.dir"); //No I18N
        }

        File dir = null;

        dir = new File(file_checkname);
        try {
            if(isCommand){
                AMLog.logCustommonitors("Script Local Server: Execute command : Resourceid: "+ resourceid +":"+command + " Exec Dir:"+dir);
                p = Runtime.getRuntime().exec(command, null, dir);
            } else {
                AMLog.logCustommonitors("Script Local Server: Execute Script Arguments : "+resourceid +":" + Arrays.toString(arguements) + " Exec Dir:"+dir);
                p = Runtime.getRuntime().exec(arguements, null, dir);
            }

            commandOutput = "";
            // The reader thread drains standard output so the process cannot block on a full pipe.
            // It must start before the wait loop.
            ScriptOutputReader reader = new ScriptOutputReader("ScriptOutputReader", p);
            reader.start();

            process_mem.put(String.valueOf(resourceid), p);
            // The polling step is timeout*1000/13 ms capped at 100. For example timeout 1 gives 76
            // ms and timeout 60 gives 100 ms.
            int n1 = timeout * 1000 / 13;
            int n = 0;

            if (n1 >= 100) {
                n = 100;
            } else {
                n = n1;
            }
            Thread.sleep(n);

            int total_time = 0;

            boolean remove = true;
            // exitValue throws until the process ends, and each miss sleeps one step. Past the
            // limit the error fields are set and the reader interrupted, and the loop condition
            // then stops the loop.
            while (total_time <= (timeout * 1000)) {
                try {
                    collection_exit[1] = p.exitValue();
                    break;
                } catch (IllegalThreadStateException ite) {
                    Thread.sleep(n);
                    total_time = total_time + n;

                    if (total_time > (timeout * 1000)) {
                        remove = false;
                        unknown = true;
                        error_message = FormatUtil.getString("am.scriptmointor.exec.timout.text", new String[]{String.valueOf(timeout)});
                        custom_error_message = error_message;
                        custom_error_code = "error";
                        if (reader.isAlive()) {
                            reader.interrupt();
                        }
                    }
                } catch (Exception exc2) {
                    exc2.printStackTrace();
                }
            }
            // The reader is joined only when the process finished in time, so commandOutput is
            // complete before getData reads it.
            if (remove) {
                reader.join(timeout * 1000L);
            }
            try {
                if (p != null) {
                    p.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            process_mem.remove(String.valueOf(resourceid));
            collection_exit[0] = System.currentTimeMillis();

            return collection_exit;
        } catch (Exception e) {
            collection_exit[0] = System.currentTimeMillis();
	    AMLog.fatal("For some reason the script "+filename+" cannot be executed...Check the timeout value."); //No I18N
            e.printStackTrace();
        }
        return collection_exit;
    }

    /**
     * Reads the process's standard output until the stream ends. When no output file is used it
     * appends the text, one newline per line, to commandOutput of the outer instance. Read errors
     * are swallowed.
     */
    class ScriptOutputReader extends Thread {

        Process p = null;

        public ScriptOutputReader(String name, Process p) {
            super(name);
            this.p = p;
        }

        @Override
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String s = "";
                StringBuilder str = new StringBuilder();
                while ((s = reader.readLine()) != null) {
                    str.append(s).append("\n"); //No I18N
                }
                if(!isFile) {
                    commandOutput += str.toString();
                }
                if (debugInfo) {
                    AMLog.logCustommonitors("Local Script execution output:"+str);
                }
                reader.close();
            } catch (Exception e) {
                //Do Nothing
            }
        }
    }

    /**
     * Closes the result set if present and prints any close failure.
     */
    public static void closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /*
     ** this method will parse the properties file provided by every script and will process them to serve the purpose.
     */
    protected HashMap properties_fileparser(File opfile, char delimiter, String filecontent, int resourceid, Hashtable output, String resourcetype, int baseid, Properties oldmos) {
        AMLog.info("Script DC :inside properties_fileparser() method.. for resourceid: " + resourceid);
        AMConnectionPool.getInstance();
        // The "mode" entry of the output table is copied into the result before any parsing.
        HashMap toreturn = new HashMap();
        String mode = ""; //No I18N
        if ((output != null) && (output.get("mode") != null)) //No I18N
        {
            mode = (String) output.get("mode"); //No I18N
        }
        toreturn.put("mode", mode); //No I18N

        StringBuffer sbf = new StringBuffer();

        String outputforcommand = "";
        if (opfile == null && String.valueOf(opfile).equals("")) {
            AMLog.debug("ouput filename is not specified for resourceId::" + resourceid);
        } else {
            // With a result table the text is taken from the entry named by "command" (file case)
            // or "rawCommand" (no file). A missing command key returns with only "mode" set.
            if (output != null && output.size() > 0) {
                try {
                    String command = (String) output.get("command"); //No I18N
                    String rawCommand = (String) output.get("rawCommand"); //No I18N
                    AMLog.info("Script DC : command::" + command + " for resourceid: " + resourceid);
                    if (command == null || output == null || output.get(command) == null) {
                        AMLog.debug("Script DC : ouput file is Empty for resourceId::" + resourceid);
                        return toreturn;
                    }
                    if (!isFile) {
                        outputforcommand = String.valueOf(output.get(rawCommand));
                    } else {
                        outputforcommand = String.valueOf(output.get(command));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AMLog.fatal("Script DC : Exception while getting outputforcommand for resourceId::" + resourceid + " :: " + ex);
                }
            } else {
                // Without a result table the locally gathered text or the output file is parsed
                // instead.
                AMLog.info("Script DC : output hashtable is empty for resourceId::" + resourceid);
                if (!isFile) {
                    outputforcommand = commandOutput;
                } else {
                    outputforcommand = readLocalFile();
                }
            }
            outputParser(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);

        }
        filecontent = sbf.toString();
        return toreturn;
    }

    /**
     * Reads the whole output file line by line, with the configured WMI encoding or else UTF-8,
     * dropping a leading BOM character from any line. On failure it sets error fields and the
     * alert key and returns whatever was read.
     */
    private String readLocalFile() {
        StringBuilder outputforcommand = new StringBuilder();
        BufferedReader buf_reader = null;
        try {
            String code="UTF-8";
            if(Constants.isWMIEncoding) {
                code = Constants.getWmiEncoding();
            } else {
                code ="UTF-8";
            }
            InputStreamReader isr = new InputStreamReader(new FileInputStream(opfile), code);
            buf_reader = new BufferedReader(isr);
            String line = null;
            while ((line = buf_reader.readLine()) != null) {
                 if (line.startsWith("\uFEFF")) {
                    line = line.substring(1); // Bypass BOM Character
                } 
                outputforcommand.append(line).append("\n"); //NO I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof FileNotFoundException) {
                error_message = FormatUtil.getString("am.scriptmonitor.outputfilenotpresent.text");
                custom_error_message = "am.scriptmonitor.outputfilenotpresent.text";
                custom_error_code = "error";
            } else if (e instanceof IOException) {
                error_message = FormatUtil.getString("am.scriptmonitor.opfilereaderror.text");
                custom_error_message = "am.scriptmonitor.opfilereaderror.text";
                custom_error_code = "error";
            }
            alertException = "Expected output file is missing";
        } finally {
            if (buf_reader != null) {
                try {
                    buf_reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        AMLog.logCustommonitors("Script/Custom: Local File Content:" + resourceid + outputforcommand); //No I18N
        return outputforcommand.toString();
    }

    /**
     * Passes a blank monitor type, so table names come from the database and no query-type
     * handling applies.
     */
    private void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf, char delimiter, int baseid, int resourceid, Properties oldmos) {
        outputParser(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid, oldmos, " ");
    }

    /**
     * Walks the output line by line. Table blocks go to parseTable, child resource blocks to
     * parseAndAddChildResource, and other lines containing the delimiter become name-value pairs
     * in toreturn. Table status is saved at the end.
     */
    protected void outputParser(String outputforcommand, HashMap toreturn, StringBuffer sbf, char delimiter, int baseid, int resourceid, Properties oldmos, String monType) {
        AMConnectionPool.getInstance();
        PreparedStatement psQuery = null;
        StringTokenizer newliner = new StringTokenizer(outputforcommand, "\n"); //NO I18N
        String line = null;
        // Placeholder name that stays until a table start line matches.
        String tablename = "ll";
        int count = 0;
        boolean table_present = false;
        ArrayList tablenames = null;
        // Typed monitors other than the query types take table names from configuration, and the
        // rest from the database for this resource and its type.
        if ((baseid != -1) && (amcreated.equals("YES")) && (!monType.equals("QueryMonitor")) && (!monType.equals("ApplogQueryMonitor"))) { //No I18N
            tablenames = getTablesForConfMonitors(monType);
        } else {
            tablenames = getTables(resourceid, baseid);
        }

        // Every expected table starts as TOVALIDATE. A matched start line sets STARTED and
        // parseTable sets COMPLETED at its end marker, so tables missing from the output keep
        // TOVALIDATE when saved.
        Properties tableerror = new Properties();
        for (int i = 0; i < tablenames.size(); i++) {
            tableerror.setProperty((String) tablenames.get(i), "TOVALIDATE"); //No I18N
        }
        boolean hackForDataStoreDisk = false;
        Hashtable<String, ArrayList<String>> newDSvsDiskMap = new Hashtable();
        while (newliner.hasMoreTokens()) {
            line = newliner.nextToken();
            table_present = false;

            // A start line looks like <--table "Disks" starts-->. getTablename reduces it to
            // Disks, which must equal a configured name after trimming.
            if ((line.indexOf("<--table") != -1) && (line.indexOf("starts-->") != -1)) { //No I18N

                count++;
                String tname = getTablename(line);
                int i = 0;
                while (i < tablenames.size()) {
                    if (tname.trim().equals(((String) tablenames.get(i)).trim())) {
                        tablename = ((String) tablenames.get(i)).trim();
                        table_present = true;
                        tableerror.setProperty(tname, "STARTED"); //No I18N
                        break;
                    } else if (tname.indexOf("DataStoreVsDisk:") != -1) {
                        hackForDataStoreDisk = true;
                        table_present = true;
                        tablename = tname;
                        tableerror.setProperty(tname, "STARTED"); //No I18N
                        break;
                    }
                    if (i == tablenames.size() - 1) {
                        AMLog.debug("No such table described to be monitored by the user");
                        table_present = false;
                    }
                    i++;
                }

                if (table_present) {
                    int tableid = -1;
                    ResultSet atname_rs = null;
                    ResultSet table_rs = null;
                    try {
                        // Tables defined under the resource or its type are searched together.
                        // Typed monitors other than the query types look only at baseid.
                        String qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID in (" + resourceid + "," + baseid + ") AND TABLENAME=?";
                        if ((baseid != -1) && (!monType.equals("QueryMonitor")) && (!monType.equals("ApplogQueryMonitor"))) {
                            qry = "SELECT TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID=" + baseid + " AND TABLENAME=?";
                        }
                        psQuery = AMConnectionPool.getPreparedStatement(qry);
                        psQuery.setString(1, tablename);
                        table_rs = AMConnectionPool.executeQuery(psQuery);
                        String primary_column = "";
                        String coldelimiter = " ";
                        // Without a matching definition, tableid stays -1, the attribute query
                        // finds nothing and only the primary column is known.
                        if (table_rs.next()) {
                            tableid = table_rs.getInt("TABLEID");
                            primary_column = table_rs.getString("PRIMARY_COLUMN");
                            coldelimiter = table_rs.getString("COL_DELIMITER"); //No I18N
                        }

                        atname_rs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,ATTRIBUTENAME,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID=" + tableid);

                        ArrayList string_headers = new ArrayList();
                        ArrayList numeric_headers = new ArrayList();
                        ArrayList monitoredattributes = new ArrayList();
                        monitoredattributes.add(primary_column);
                        int healthid = -1;
                        String availid = "-1"; //No I18N
                        HashMap atnameidmap = new HashMap();
                        while (atname_rs.next()) {
                            // Attribute TYPE values: 0 and 8 are numeric columns, 3 string
                            // columns, 2 the row health id and 1 the row availability id.
                            if (atname_rs.getString("TYPE").equals("0") || atname_rs.getString("TYPE").equals("8")) { //No I18N
                                numeric_headers.add(atname_rs.getString("ATTRIBUTENAME").trim()); //No I18N
                            } else if (atname_rs.getString("TYPE").equals("3")) { //No I18N
                                string_headers.add(atname_rs.getString("ATTRIBUTENAME").trim()); //No I18N
                            } else if (atname_rs.getString("TYPE").equals("2")) { //No I18N
                                healthid = atname_rs.getInt("ATTRIBUTEID"); //No I18N
                            } else if (atname_rs.getString("TYPE").equals("1")) { //No I18N
                                availid = atname_rs.getString("ATTRIBUTEID"); //No I18N
                            }
                            atnameidmap.put(atname_rs.getString("ATTRIBUTENAME"), atname_rs.getString("ATTRIBUTEID")); //No I18N
                        }
                        monitoredattributes.add(string_headers);
                        monitoredattributes.add(numeric_headers);
                        // parseTable reads from the same tokenizer up to the table's end marker.
                        // The continue resumes after the table without adding its lines to sbf.
                        parseTable(newliner, monitoredattributes, tablename, resourceid, atnameidmap, healthid, tableid, availid, coldelimiter, tableerror, oldmos, monType, baseid, hackForDataStoreDisk, newDSvsDiskMap);
                        continue;
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    } finally {
                        AMConnectionPool.closeStatement(atname_rs);
                        AMConnectionPool.closeStatement(table_rs);
                        AMConnectionPool.closePreparedStatement(psQuery);
                    }
                } else {//if the user has not monitored the table there is no point in servicing it
                    // Blocks of tables that are not monitored are consumed up to their end marker
                    // and ignored.
                    while (newliner.hasMoreTokens()) {
                        line = newliner.nextToken();
                        if ((line.indexOf("<--table") != -1) && (line.indexOf("ends-->") != -1)) {
                            break;
                        }
                    }
                    continue;
                }


            } else if ((line.indexOf("<--childresource") != -1) && (line.indexOf("starts-->") != -1)) { //No I18N
                HashMap mondescmap = new HashMap();
                mondescmap.put("parentbaseid", baseid); //No I18N
                mondescmap.put("parenttype", monType);//No I18N
                mondescmap.put("parentid", resourceid); //No I18N
                // The child block is consumed up to its end marker with the current resource as
                // parent.
                parseAndAddChildResource(newliner, line, mondescmap);
                continue;
            }
            // sbf keeps the raw scalar lines.
            sbf.append(line);
            if (line.trim().equals("")) {
                continue;
            }
            line = superTrim(line);
            StringTokenizer st = new StringTokenizer(line, String.valueOf(delimiter));
            try {
                // Only the first delimiter splits. For example "a=b=c" with '=' stores a -> "b=c".
                // A line whose only token is the name, such as "a=", stores nothing.
                if (st.hasMoreTokens() && (line.indexOf(delimiter) != -1)) {
                    String att = st.nextToken().trim();
                    if (st.hasMoreTokens()) {
                        String val = line.substring(line.indexOf(delimiter) + 1).trim();
                        toreturn.put(att, val);
                    }
                }
            } catch (NoSuchElementException nse) {
                AMLog.fatal(" 1. NoSuchElementException Error while parsing " + line + " for montype " + monType + " for resource " + resourceid);
            } catch (NullPointerException exc) {
                AMLog.fatal(" 2. NullPointerException Error while parsing " + line + " for montype " + monType + " for resource " + resourceid);
                exc.printStackTrace();
            } catch (Exception exc1) {
                AMLog.fatal(" 3. Error while parsing " + line + " for montype " + monType + " for resource " + resourceid);
                exc1.printStackTrace();
            }
            sbf.append('\n');
        }
        // The datastore-to-disk update runs once, after all tables were read.
        if (hackForDataStoreDisk) {
            handleDataStoreVsDiskRelation(resourceid, newDSvsDiskMap);
        }
        // Typed monitors other than the query types save table status under baseid only when
        // amcreated is "NO", and all others save it under their own id.
        if ((baseid != -1) && (!monType.equals("QueryMonitor")) && (!monType.equals("ApplogQueryMonitor"))) { //No I18N
            if (baseid != -1 && "NO".equals(amcreated)){
                updateTableErrors(tableerror, baseid, tablenames);
            }
        } else {
            updateTableErrors(tableerror, resourceid, tablenames);
        }
    }

    /**
     * Plain child creation without discovery properties.
     */
    public void parseAndAddChildResource(StringTokenizer confoutput, String currentline, HashMap parentdescmap) {
        parseAndAddChildResource(confoutput, currentline, parentdescmap, null);
    }

    /**
     * Same parsing with discovery properties, which send each child's details to the discovery
     * instance they carry.
     */
    public void addSelectedVMS(StringTokenizer confoutput, String currentline, HashMap parentdescmap, Properties discProps) {
        parseAndAddChildResource(confoutput, currentline, parentdescmap, discProps);
    }

    /**
     * Reads a child resource block up to its end marker. It finds or creates a child monitor per
     * data line, applies manage state, availability and attributes, and schedules the first
     * collection of new children. A header line starting "resource name|" assigns meaning to later
     * columns by position. Monitor group assignments are gathered and applied once after the
     * block.
     */
    protected void parseAndAddChildResource(final StringTokenizer confoutput, String currentline, final HashMap parentdescmap, final Properties discProps) {
        boolean isChildArgInserted = false;
        String childmonitortype = null;
        String parentmonitortype = null;
        String monitorname = null;
        String displayname = null;
        int poll_interval = -1;
        int baseid = -1;
        String delimiter = null;

        String amcreated = null;
        String dctype = null;
        String dcclass = null;
        String basetype = null;
        int childresourceid = -1;
        int parentid = -1;

        ResultSet parentdescset = null;
        PreparedStatement psQuery = null;
        AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();

        try {
            AMManagedObjectDao.getAMManagedObjectDao();
            childmonitortype = getChildMonitorType(currentline);
            parentid = (Integer) parentdescmap.get("parentid");
            parentmonitortype = (String) parentdescmap.get("parenttype");
            AMLog.debug(" [amscript] childmonitortype:" + childmonitortype + ", parentid: " + parentid);
            // Children take the parent's poll interval unless their type has a fixed one below, in
            // seconds.
            String parentdescqry = "select pollinterval from AM_ScriptArgs where resourceid=" + parentid;
            parentdescset = AMConnectionPool.executeQueryStmt(parentdescqry);
            if (parentdescset.next()) {
                poll_interval = parentdescset.getInt("pollinterval");
            }
            // Some child types use a fixed poll interval instead of the parent's
            if (childmonitortype.equals("AzureStorageAccount") || childmonitortype.equals("AzurePremiumStorageAccount") || childmonitortype.equals("AzureDNSZone") || childmonitortype.equals("AzurePrivateDNSZone") || childmonitortype.equals("AmazonECRPublicRepository")) {
                poll_interval = 3600;
            } else if (childmonitortype.equals("ExchangeOnline") || childmonitortype.equals("SharepointOnline") || childmonitortype.equals("SkypeForBusinessOnline")) {
                poll_interval = 900;
            } else if (childmonitortype.equals("AmazonKeyManagementService") || childmonitortype.equals("AmazonSecretsManager") || childmonitortype.equals("AmazonSecretsManagerRegional")) {
                poll_interval = 21600;
            } else if (childmonitortype.equals("AmazonVPC") || childmonitortype.equals("AmazonElasticBlockStore")) {
                poll_interval = 15 * 60;
            } else if (childmonitortype.equals("AWSTrustedAdvisor") || childmonitortype.equals("AWSHealthEvents") || "AmazonCognitoIdentityPool".equals(childmonitortype)) {
                poll_interval = 60 * 60;
            }
            HashMap<String, String> typeDetails = ConfMonitorConfiguration.getInstance().getMonitorTypeDetails(childmonitortype);
            if (typeDetails != null) {
                baseid = Integer.parseInt(typeDetails.get("TYPEID"));  //No I18N
                delimiter = typeDetails.get("DELIMITER");
                amcreated = typeDetails.get("AMCREATED");
                dctype = typeDetails.get("DCTYPE");
                dcclass = typeDetails.get("DCCLASS");
                basetype = typeDetails.get("BASETYPE");
                // A type with no parent type on record gets this parent's type stored.
                if (org.apache.commons.lang3.StringUtils.isBlank(typeDetails.get("PARENTTYPE"))) {
                    String updateParentType = "update AM_MONITOR_TYPES set PARENTTYPE=? where TYPENAME=?";
                    psQuery = AMConnectionPool.getPreparedStatement(updateParentType);
                    psQuery.setString(1, parentmonitortype);
                    psQuery.setString(2, childmonitortype);
                    psQuery.executeUpdate();
                }

            }

        } catch (Exception exc) {
            exc.printStackTrace();
            AMLog.fatal("Unable to add child resources for type " + childmonitortype);
            return;
        } finally {
            AMConnectionPool.closeStatement(parentdescset);
            AMConnectionPool.closePreparedStatement(psQuery);
        }
        // argvalues, tokenList and the flags are shared by all lines of the block. Each value line
        // overwrites the keys of its own columns.
        final HashMap<String,String> argvalues=new HashMap<>();
        final ArrayList tokenList =new ArrayList();
        final HashMap columnHeader=new HashMap();
        StringBuilder childHeading=new StringBuilder();
        StringBuilder childDetails=new StringBuilder();
        HashMap<String,Integer> childArgsType= ConfMonitorConfiguration.getInstance().getArgumentsType(childmonitortype);
        Map<String, List<Integer>> mgResourceIdMap = new HashMap<>();
        while (confoutput.hasMoreTokens()) {
            try {
                monitorname = null;
                String associateMGValue = null;
                String newLine = confoutput.nextToken().trim();
                final StringTokenizer monitorDetails = new StringTokenizer(newLine, "|");

                //parse the confoutput
                if (monitorDetails.countTokens() == 1) {  // a single value is the monitor name
                    monitorname = newLine;
                    displayname=monitorname;
                } else if (newLine.toLowerCase().startsWith("resource name|") || newLine.toLowerCase().startsWith("resource name |")) {
                    while (monitorDetails.hasMoreTokens()) {
                        final String currentToken = monitorDetails.nextToken().trim();
                        tokenList.add(currentToken);
                        // "@Argument-x" columns become argument x. Only argument types other than
                        // 7 appear in the logged heading.
                        if (currentToken.startsWith("@Argument-")) {
                            argvalues.put(currentToken.substring("@Argument-".length(),currentToken.length()),"");
                            String argName=currentToken.substring("@Argument-".length(),currentToken.length());
                            if(childArgsType.containsKey(argName)&& childArgsType.get(argName)!=null&&childArgsType.get(argName) !=7) {  //@Argument is added to heading only if its argument type is not 7
                                childHeading.append(currentToken.substring("@Argument-".length(),currentToken.length())).append(" | ");
                            }
                        }

                        else {
                            childHeading.append(currentToken).append(" | ");
                        }
                    }
                    columnHeader.put(childmonitortype,tokenList);
                    continue;

                } else { //parsing the values
                    // Values map to header columns by position, so a line with more values than
                    // headers fails and is skipped by the catch.
                    int ct=0;
                    while (monitorDetails.hasMoreTokens()) {
                        String columnHeading =(String) tokenList.get(ct);
                        String currentToken = monitorDetails.nextToken().trim();
                        if(columnHeading.startsWith("@Argument-")) {
                            argvalues.put(columnHeading.substring("@Argument-".length(), columnHeading.length()), currentToken); // Argument key and Values are populated here
                            String argName= columnHeading.substring("@Argument-".length(), columnHeading.length());
                            if (childArgsType.containsKey(argName) && childArgsType.get(argName) != null && childArgsType.get(argName) !=7) {
                                childDetails.append(currentToken).append(" | ");
                            }
                        }
                        else if(columnHeading.startsWith("@Attribute-")){
                            String attributeId = columnHeading.substring("@Attribute-".length(), columnHeading.length());
                            attriValueProp.setProperty(attributeId, currentToken);
                            childDetails.append(currentToken).append(" | ");
                        }
                        else {
                            if (columnHeading.equalsIgnoreCase("resource name")) {
                                monitorname = currentToken;
                                displayname = monitorname;
                            } else if (columnHeading.equalsIgnoreCase("display name")) {
                                displayname = currentToken;
                            } else if (columnHeading.equalsIgnoreCase("monitor vms")) {
                                // "False" turns VM monitoring off for this instance. Nothing here
                                // turns it back on.
                                if (currentToken.equalsIgnoreCase("False")) {
                                    monitorVMs = false;
                                }
                            } else if ("AssociateToMonitorGroup".equalsIgnoreCase(columnHeading)) {  // No I18N
                                // Blank, "N.D" and "-" mean no monitor group.
                                if (org.apache.commons.lang3.StringUtils.isNotBlank(currentToken) && !"N.D".equalsIgnoreCase(currentToken) && !"-".equals(currentToken)) {
                                    associateMGValue = currentToken;
                                }
                            } else if (columnHeading.equalsIgnoreCase("Manage Child")) {
                                if (currentToken.equalsIgnoreCase("False")) {
                                    manageChild = false;
                                } else {
                                    manageChild = true;
                                }
                            } else if (columnHeading.equalsIgnoreCase("Availability")) {
                                // An availability of "0" stores status "1", and any other value
                                // stores "0". updatechildAvailability applies it as is.
                                if (currentToken.equals("0")) {
                                    availStatus = "1";
                                } else {
                                    availStatus = "0";
                                }

                            } else if (columnHeading.equalsIgnoreCase("RCA Message")) {
                                rcaMessage = currentToken;
                            }
                            childDetails.append(currentToken).append(" | ");
                        }
                        ct++;

                    }
                    childDetails.append("\n");
                }
                // The end marker line ends the block before any lookup is made for it.
                if (monitorname.indexOf("<--childresource") != -1 && monitorname.indexOf("ends-->") != -1) { //end of the child resource block
                    break;
                }
                // Typed children with unique parameters are matched by their arguments. Other
                // typed children are matched by name under this parent, and plain types by name
                // anywhere, ignoring case.
                boolean isConf = ConfMonitorConfiguration.getInstance().isConfMonitor(childmonitortype);
                if(isConf){
                    Properties argsprops = new Properties();
                    argsprops.putAll(argvalues);
                    childresourceid = getChildMonitorResourceId(monitorname, childmonitortype, parentid, displayname,argsprops,isConf);
                }
                else {
                    childresourceid = getChildMonitorResourceId(monitorname, childmonitortype, parentid, displayname);
                }
                // An existing child gets manage changes, discovery details and group membership,
                // then the loop continues without creating or scheduling anything.
                if (childresourceid != -1) {
                    // True re-manages an unmanaged child and refreshes the shared managed and
                    // unmanaged node lists.
                    if(manageChild != null && manageChild) {
                        if(DataCollectionControllerUtil.isUnManaged(String.valueOf(childresourceid))) {
                            DataCollectionControllerUtil.updateManageMonitors(null, "" + childresourceid);
                            DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                            DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                        }
                    }
                    // False unmanages a managed child once and then sets the flag to true, so
                    // later children are not unmanaged by this line's value.
                    if(manageChild != null && !manageChild) {
                        if(!DBUtil.isUnManaged(String.valueOf(childresourceid))){
                            DataCollectionControllerUtil.updateUnManageMonitors(null,""+childresourceid);
                            DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                            DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                            manageChild = true;
                        }
                    }
                    if (!monitorVMs) {
                        if (DBUtil.isUnManaged(String.valueOf(childresourceid))) {
                            ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));

                        }
                    }
                    // Discovery details are looked up in vmDetailsMap by display name and passed
                    // to whichever discovery instance the properties hold.
                    if ((discProps != null)) {
                        AMLog.logDiscoveryInfo("Already added==> Virtual Machines VIA ADDM Discovery." + displayname + " UUID:" + monitorname + " VMResID:" + childresourceid);
                        String esxHostName = discProps.getProperty("esxHostName");
                        Map vmMap = new HashMap();
                        vmMap.put("vmResId", childresourceid);
                        vmMap.put("monitorName", monitorname);
                        vmMap.put("deviceDisplayName", displayname);
                        vmMap.put("esxHostName", esxHostName);
                        vmMap.put("isNew", "false");
                        vmMap.putAll((Map) ((Map) discProps.get("vmDetailsMap")).get(displayname));
                        vmMap.put("parentid", discProps.get("parentid"));
                        if (discProps.get("vmDiscInstance") != null) {
                            ADDMVMDiscovery vmDisc = (ADDMVMDiscovery) discProps.get("vmDiscInstance");
                            vmDisc.setVMDetMap(vmMap);
                        } else if (discProps.get("discUtilInstance") != null) {
                            DiscoveryUtil discUtil = (DiscoveryUtil) discProps.get("discUtilInstance");
                            vmMap.put("discoveryID", discProps.get("discoveryID"));
                            discUtil.insertVMEntriesForADDM(vmMap);
                        }
                    }
                    // Existing children join the named group only when
                    // associateExistingMonitorsToMG is on. New children below always do.
                    if (associateExistingMonitorsToMG && org.apache.commons.lang3.StringUtils.isNotBlank(associateMGValue)) {
                        mgResourceIdMap.computeIfAbsent(associateMGValue, k -> new ArrayList<>()).add(Integer.valueOf(childresourceid));
                    }
                    continue;
                }
                childresourceid = NewMonitorUtil.mocreate(displayname, monitorname,childmonitortype, parentid, 2);
                if(discProps != null) {
                    AMLog.logDiscoveryInfo("Adding Virtual Machines VIA ADDM Discovery." + displayname + " UUID:" + monitorname + " VMResID:" + childresourceid);
                    Map vmMap = new HashMap();
                    String esxHostName = discProps.getProperty("esxHostName");
                    vmMap.put("vmResId", childresourceid);
                    vmMap.put("monitorName", monitorname);
                    vmMap.put("deviceDisplayName", displayname);
                    vmMap.put("esxHostName", esxHostName);
                    vmMap.put("isNew", "true");
                    vmMap.putAll((Map)((Map)discProps.get("vmDetailsMap")).get(displayname));
                    vmMap.put("parentid", discProps.get("parentid"));
                    if(discProps.get("vmDiscInstance") != null) {
                        ADDMVMDiscovery vmDisc = (ADDMVMDiscovery) discProps.get("vmDiscInstance");
                        vmDisc.setVMDetMap(vmMap);
                    } else if(discProps.get("discUtilInstance") != null) {
                        DiscoveryUtil discUtil = (DiscoveryUtil) discProps.get("discUtilInstance");
                        vmMap.put("discoveryID", discProps.get("discoveryID"));
                        discUtil.insertVMEntriesForADDM(vmMap);
                    }
                } else {
					AMLog.debug("[amscript] displayname:"+displayname+", monitorname: "+monitorname + ", childresourceid: " + childresourceid);
                }
                // In the multi-site edition, VM children are also mapped under the parent's site.
                // Errors there are only logged.
                if(EnterpriseUtil.isIt360MSPEdition && childmonitortype.equals("VirtualMachine")){
					ResultSet hasChildrenRes = null;
                    try{
                        String siteId = "-1";
                        siteId = CustomerManagementAPI.getSiteID(Integer.toString(parentid));  
                        AMLog.debug("[amscript] siteId: " + siteId);
                        DBUtil.insertParentChildMapper(Integer.parseInt(siteId), childresourceid);
                       
                    }  catch (Exception ex){
						AMLog.debug("Error in amscriptdatacollector: "+ex.getMessage());
					} finally {
						if(hasChildrenRes!=null){
							hasChildrenRes.close();
						}
					}
                }
                // A non-positive id means creation failed, so the line is skipped.
                if (childresourceid <= 0) {
                    AMLog.debug("Unable to add child resource " + monitorname + " for type " + childmonitortype);
                    continue;
                }
                if (org.apache.commons.lang3.StringUtils.isNotBlank(associateMGValue)) {
                    mgResourceIdMap.computeIfAbsent(associateMGValue, k -> new ArrayList<>()).add(Integer.valueOf(childresourceid));
                }
                // A new child with VM monitoring off is unmanaged at once and listed as an
                // unmanaged child.
                if (!monitorVMs) {
                    DataCollectionControllerUtil.updateUnManageMonitors(null, "" + childresourceid);
                    ConfMonitorConfiguration.getInstance().addUnmanagedChildList(Integer.toString(childresourceid));

                }

                if(manageChild != null && !manageChild) {
                    if(!DBUtil.isUnManaged(String.valueOf(childresourceid))){
                        DataCollectionControllerUtil.updateUnManageMonitors(null,""+childresourceid);
                        DataCollectionControllerUtil.setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
                        DataCollectionControllerUtil.setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
                        manageChild = true;
                    }
                }
                // The line's availability is applied unless the child is in state 5. It also needs
                // the child to be managed, or unmanaged with VM monitoring off and not in
                // maintenance.
                if (DBUtil.getDCStarted(childresourceid) != 5 && (!DBUtil.isUnManaged(String.valueOf(childresourceid)) || (!monitorVMs && !DataCollectionControllerUtil.underMaintenance(childresourceid))))
                {
                    updatechildAvailability(childmonitortype,Integer.toString(childresourceid));
                }
                displayNameMap.put(childresourceid,displayname);
                if(argvalues != null && !argvalues.isEmpty()){
                	isChildArgInserted = NewMonitorUtil.insertChildArgument(baseid,childmonitortype,childresourceid,argvalues);
                }
//              Child resource Attribute is associated to the child monitor here
                if (!attriValueProp.isEmpty()){
                    NewMonitorUtil.insertChildAttributes(attriValueProp,childresourceid);
                    attriValueProp.clear();
                }

                // Parent health depends on children of a different type through the dependency
                // adder. Same-type children get a direct RCA row using the type's health id on
                // both sides.
                if (!parentmonitortype.equals(childmonitortype)) { adder.addDependentAttributes(parentid, childresourceid); }
                
                ThresholdAssociationUtil.auditForNewMonitorTemplateAssociation(childresourceid);
                    if(parentmonitortype.equals(childmonitortype))
                    {
                    	int healthId = Integer.parseInt(AMAttributesCache.getHealthId(childmonitortype));
                  	  	String queryToInsertRCMapper =   "insert into AM_RCAMAPPER values(" +parentid+ "," +healthId+ "," +childresourceid+ "," +healthId+ ");" ;
                  	  	AMLog.debug("AMScriptDataCollector : parseandaddchildresources : Insert Query to add entry in RCAMapper : "+queryToInsertRCMapper);
                  	  	AMConnectionPool.executeUpdateStmt(queryToInsertRCMapper);
                }
                try {
                    DBUtil.insertParentChildMapper(parentid, childresourceid);
                }catch(Exception ee ){
                    ee.printStackTrace();
                }
                PreparedStatement ps = null;
                try {
                    // Each new child gets a script-args row with its name, display name, the
                    // type's delimiter, a 120 second timeout and the chosen poll interval. The
                    // remaining fields are empty.
                    ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath) values (?,?,?,?,?,?,?,?,?,?,?,?)");
                    ps.setInt(1, childresourceid);
                    ps.setString(2, monitorname);
                    ps.setString(3, "");
                    ps.setString(4, "");
                    ps.setString(5, delimiter);
                    ps.setInt(6, 120);
                    ps.setString(7, "");
                    ps.setString(8, displayname);
                    ps.setInt(9, poll_interval);
                    ps.setString(10, "");
                    ps.setString(11, "");
                    ps.setString(12, "");
                    ps.executeUpdate();
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
                adder.addInterDependentAttributes(childresourceid);
                // If the child type belongs to a resource group with a managed object of that
                // type, the first such object also depends on the child.
                String qry = "select RESOURCEGROUP from AM_ManagedResourceType  where resourcetype=?";
                ResultSet rs = null, rs1 = null;
                try {
                    psQuery = AMConnectionPool.getPreparedStatement(qry);
                    psQuery.setString(1, childmonitortype);
                    rs = AMConnectionPool.executeQuery(psQuery);
                    if (rs.next()) {
                        final String group = rs.getString(1);
                        if (group != null) {
                            qry = "select resourceid from AM_ManagedObject where type=?";
                            psQuery = AMConnectionPool.getPreparedStatement(qry);
                            psQuery.setString(1, group);
                            rs1 = AMConnectionPool.executeQuery(psQuery);
                            if (rs1.next()) {
                                final int resid = rs1.getInt(1);
                                adder.addDependentAttributes(resid, childresourceid);
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeStatement(rs);
                    AMConnectionPool.closeStatement(rs1);
                    AMConnectionPool.closePreparedStatement(psQuery);
                }
                if ("VirtualMachine".equals(childmonitortype)) {
                    this.associateVMforVC(parentid, childresourceid);
                }
                AM_KeyValueDataCollector amkv = null;
                Properties p = DataCollectionControllerUtil.getAttributeProps(childmonitortype);
                Properties args = new Properties();
                args.putAll(argvalues);
                DifferentialPollingUtil.handlePerformanceDataCollection(childmonitortype, childresourceid, false, args);
                // A collector is built for the new child and scheduled to run now. Children of one
                // cloud parent type wait a configurable pause first (default 1000 ms), as the log
                // text explains.
                amkv = new AM_KeyValueDataCollector(String.valueOf(childresourceid), displayname, childmonitortype, basetype, baseid, p, amcreated, dcclass, dctype, 2);
                if(childmonitortype !=null && childmonitortype.equals("WebsphereMQ")){
                    Scheduler.getScheduler("MQSeries").scheduleTask(amkv, System.currentTimeMillis()); // No I18N
                }
                else if("MicrosoftAzure".equalsIgnoreCase(parentmonitortype)) {
                    long azureChildMonitorDCDelayinms = 1000; // 1 sec. default delay in millisecond.
                    String azureDelayGlobalConfigValue;
                    if(org.apache.commons.lang3.StringUtils.isNotBlank(azureDelayGlobalConfigValue = DBUtil.getGlobalConfigValue("am.cloud.azure.delay.datacollection.inms"))) {
                        azureChildMonitorDCDelayinms = Long.parseLong(azureDelayGlobalConfigValue);
                    }
                    Thread.sleep(azureChildMonitorDCDelayinms);
                    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis()); // No I18N
                    AMLog.debug("Scheduling the DC of Azure child monitor with a delay of "+azureChildMonitorDCDelayinms+" at monitor discovery to reduce the read request exceeded errors. Resource ID: "+ childresourceid+"; Resource Name: "+displayname);
                }else {
                    Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis()); // No I18N
                }
                // Registering the collector lets getData find it for this child later, for example
                // to detect agent-run or suspended collectors.
                AMScriptProcess.resid_instance.put(String.valueOf(childresourceid), amkv);
                AMLog.debug("Datacollection Triggering completed");
                AMLog.debug("[IT360-MSP CHILD SITE MAPPING]childresourceid "+childresourceid+" monitor name "+monitorname+" monitor type "+childmonitortype +" parentId "+parentid);
                // In the multi-site edition the new child is also mapped under the site that holds
                // the parent, and the caches and logs are updated.
                if(EnterpriseUtil.isIt360MSPEdition && parentid>0 && childresourceid>0){
                    ResultSet resultSet = null;
                    try {
                        String siteQuery = "select si.SITEID from AM_PARENTCHILDMAPPER pc join SITEINFO si on si.SITEID=pc.PARENTID where pc.CHILDID = " + parentid;
                        resultSet = AMConnectionPool.executeQueryStmt(siteQuery);
                        int siteId = -1;
                        if(resultSet != null && resultSet.next()){
                            siteId = resultSet.getInt("SITEID");
                        }
                        if(siteId > 0){
                            int nextId = NewMonitorUtil.getNextTableId("AM_PARENTCHILDMAPPER","RELATIONSHIPID");
                            String siteChildResourceMappingQuery = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values"+"("+nextId+","+siteId+","+childresourceid+")";
                            AMConnectionPool.executeUpdateStmt(siteChildResourceMappingQuery);
                            MOCacheProvider.safeOnParentChildInserted(siteId, childresourceid);
                            AppManagerUtil.logChildMOAddition(Integer.toString(childresourceid), Integer.toString(siteId));
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    } finally {
                        AMConnectionPool.closeStatement(resultSet);
                    }
                }
                // childresourceid is positive here, since non-positive ids were skipped above, so
                // every new child gets an audit entry.
                if(isChildArgInserted || childresourceid != -1){  // logged audit when either argument or monitor added.
                    AuditUtil audit = new AuditUtil();
                    audit.addChangestoAudit(182, Long.valueOf(childresourceid), "am.audit.addmonitor.desc", new String[]{" "+parentmonitortype+" ("+childmonitortype+", "+childresourceid+")"}, System.currentTimeMillis()); // No I18N
                }
            } catch (final Exception exc) {
                exc.printStackTrace();
                AMLog.fatal("Unable to parse and add the resource " + monitorname + " for type " + childmonitortype);
            }
        }
        // Group assignments run once after the block, also when the tokenizer ran out before an
        // end marker.
        applyMonitorGroupAssociations(mgResourceIdMap, parentid, childmonitortype, parentmonitortype);
        AMLog.info("AMScriptDataCollector :: parseAndAddChildResource ::  Child output for monitor type : "+childmonitortype + " \n "+childHeading.toString()+"\n"+childDetails.toString());
    }

    /**
     * For each group key, finds the group by its derived resource name or creates it, then
     * associates only the children not already directly in it. The graph cache answers membership
     * when initialized, and the database otherwise. A failure on one group is logged and the
     * others still run.
     */
    private void applyMonitorGroupAssociations(Map<String, List<Integer>> mgPendingMap, int parentId,
            String childMonitorType, String parentMonitorType) {
        if (mgPendingMap == null || mgPendingMap.isEmpty()) {
            return;
        }
        AMLog.info("AMScriptDataCollector::applyMonitorGroupAssociations::Processing " + mgPendingMap.size()
                + " Monitor Group(s) " + mgPendingMap.keySet() + " for parent ID " + parentId);
        // Names are collected into a set so all existing groups are fetched in one call.
        Collection<String> mgResourceNames = new HashSet<String>();
        for (String resourceName : mgPendingMap.keySet()) {
            mgResourceNames.add(deriveMGResourceName(resourceName, parentMonitorType));
        }
        Map<String, Long> mgNameToId = MGUtil.fetchMGIdsByNames(mgResourceNames);
        AuditUtil auditUtil = new AuditUtil();
        MOGraphCache cache = MOGraphCache.getInstance();
        cache.ensureInitialized();
        for (Map.Entry<String, List<Integer>> entry : mgPendingMap.entrySet()) {
            List<Integer> resourceIds = entry.getValue();
            String resourceName = entry.getKey();
            String mgResourceName = deriveMGResourceName(resourceName, parentMonitorType);
            String mgDisplayName = deriveMGDisplayName(resourceName, parentMonitorType);
            try {
                Long mgId = mgNameToId.get(mgResourceName);
                // A missing group is created with the derived display and resource names and
                // audited. If creation fails, that group's children are skipped.
                if (mgId == null) {
                    String mgDescription = FormatUtil.getString("am.mo.description.auto.created.mg") + resourceName;
                    AMManagedObject mgObject = MGUtil.createManagedApplication(mgDisplayName, mgResourceName, mgDescription, "", null, null, false, 1);
                    if (mgObject == null) {
                        AMLog.debug("AMScriptDataCollector::applyMonitorGroupAssociations::Failed to create Monitor Group '" + mgDisplayName + "' for parent ID " + parentId);
                        continue;
                    }
                    mgId = (long) mgObject.getRESOURCEID();
                    AMLog.info("AMScriptDataCollector::applyMonitorGroupAssociations::Created Monitor Group '" + mgDisplayName + "' (ID=" + mgId + ") for parent ID " + parentId);
                    try {
                        String auditMsg = FormatUtil.getString("am.audit.mg.auto.created", new String[]{mgDisplayName + "(" + mgId + ")"});
                        auditUtil.insertIntoAuditForMG("System User", "-", childMonitorType, mgId, 349, auditMsg);
                    } catch (Exception auditEx) {
                        AMLog.debug("AMScriptDataCollector::applyMonitorGroupAssociations::Audit log failed for MG creation '" + mgDisplayName + "'::Error - " + auditEx.getMessage());
                    }
                }
                Vector<String> toAssociate = new Vector<String>();
                if (cache.isInitialized()) {
                    Set<Long> existing = new HashSet<Long>();
                    for (long id : cache.getDirectMonitorIds(mgId)) {
                        existing.add(id);
                    }
                    for (Integer childId : resourceIds) {
                        if (!existing.contains((long) childId)) {
                            toAssociate.add(String.valueOf(childId));
                        }
                    }
                } else {
                    for (Integer childId : resourceIds) {
                        Long childResourceId = AMSecurityUtil.parseLong(String.valueOf(childId), false);
                        if (childResourceId != null && !DBUtil.isParentChildMapped(mgId, childResourceId)) {
                            toAssociate.add(String.valueOf(childId));
                        }
                    }
                }
                // When every child is already a member, nothing is associated or audited.
                if (toAssociate.isEmpty()) {
                    continue;
                }
                MGUtil.associateMonitor(mgId.intValue(), toAssociate, true, true);
                AMLog.info("AMScriptDataCollector::applyMonitorGroupAssociations::Associated " + toAssociate.size() + " new monitor(s) to Monitor Group '" + mgDisplayName + "' (ID=" + mgId + ") for parent ID " + parentId);
                try {
                    String auditMsg = FormatUtil.getString("am.audit.mg.auto.associated", new String[]{String.valueOf(toAssociate.size()), mgDisplayName});
                    auditUtil.insertIntoAuditForMG("System User", "-", childMonitorType, mgId, 349, auditMsg);
                } catch (Exception auditEx) {
                    AMLog.debug("AMScriptDataCollector::applyMonitorGroupAssociations::Audit log failed for MG association '" + mgDisplayName + "'::Error - " + auditEx.getMessage());
                }
            } catch (Exception e) {
                AMLog.debug("AMScriptDataCollector::applyMonitorGroupAssociations::Error processing Monitor Group '" + mgDisplayName + "' for parent ID " + parentId + "::Error - " + e.getMessage());
            }
        }
    }

    /**
     * Derives the Monitor Group resource name from the key used in mgPendingMap.
     * For parent type MicrosoftAzure, a key containing '#' is reduced to
     *   FirstSegment_SecondSegment (resource group and subscription id).
     * Afterwards every character other than letters, digits, '.', '-', '_' and space is removed.
     *
     * @param mgName               The key used in mgPendingMap
     * @param parentMonitorType    The parent monitor type
     * @return The derived MG resource name
     */
    private String deriveMGResourceName(String mgName, String parentMonitorType) {
        // For example, under the cloud parent type, "rg1#sub9#vault" becomes "rg1_sub9", and
        // "rg1#sub9" becomes the same. For any type, "a/b c" then becomes "ab c".
        try {
            if ("MicrosoftAzure".equalsIgnoreCase(parentMonitorType)) {
                if (mgName.contains("#")) {
                    int firstHash = mgName.indexOf('#');
                    int secondHash = mgName.indexOf('#', firstHash + 1);
                    String resourceGroup = mgName.substring(0, firstHash);
                    String subscriptionId = (secondHash >= 0)
                            ? mgName.substring(firstHash + 1, secondHash)
                            : mgName.substring(firstHash + 1);
                    mgName = resourceGroup + "_" + subscriptionId;
                }
            }
            // The pattern keeps Unicode letters and digits, '.', '-', '_' and spaces, and removes
            // everything else.
            mgName = mgName.replaceAll("[^\\p{L}\\p{N}.\\-_ ]", "");
        } catch (Exception e) {
            AMLog.debug("AMScriptDataCollector::deriveMGResourceName::Failed to derive resource name from '" + mgName + "'::Error - " + e.getMessage());
        }
        return mgName;
    }

    /**
     * Derives the display name for a Monitor Group.
     * For parent type MicrosoftAzure, a key containing '#' becomes the resource group joined by '_'
     * with the text after the second '#' (or after the first, if there is only one).
     * The result is trimmed to the allowed display name length.
     *
     * @param rawKey               Raw MG key from mgPendingMap
     * @param parentMonitorType    Parent monitor type
     * @return Display name
     */
    private String deriveMGDisplayName(String rawKey, String parentMonitorType) {
        // For example "rg1#sub9#vault" gives "rg1_vault" and "rg1#x" gives "rg1_x". The resource
        // name uses the middle part, so the two names differ for a three-part key.
        try {
            if ("MicrosoftAzure".equalsIgnoreCase(parentMonitorType)) {
                int firstHash = rawKey.indexOf('#');
                if (firstHash >= 0) {
                    int secondHash = rawKey.indexOf('#', firstHash + 1);
                    String resourceGroup = rawKey.substring(0, firstHash);
                    String azureParentResourceName = (secondHash >= 0)
                            ? rawKey.substring(secondHash + 1)
                            : rawKey.substring(firstHash + 1);
                    String displayName = resourceGroup + "_" + azureParentResourceName;
                    return trimMGDisplayName(displayName);
                }
            }
        } catch (Exception e) {
            AMLog.debug("AMScriptDataCollector::deriveMGDisplayName::Failed to derive display name from '" + rawKey + "'::Error - " + e.getMessage());
        }
        return trimMGDisplayName(rawKey);
    }

    /**
     * Trims a Monitor Group display name to at most 100 characters, ending with "..." when cut.
     *
     * @param mgResourceName    The Monitor Group resource name
     * @return The trimmed Monitor Group display name, or the original name if valid
     */
    private String trimMGDisplayName(String mgResourceName) {

        // For example a 150 character name becomes its first 97 characters plus "...", exactly
        // 100.
        if (mgResourceName.length() <= 100) {
            return mgResourceName;
        }
        return mgResourceName.substring(0, 97) + "...";
    }

    /**
     * Lookup by name for children without argument-based matching.
     */
    private int getChildMonitorResourceId(String childresourcename, String childresourcetype, int parentid, String newDisplayname) {
        return getChildMonitorResourceId(childresourcename, childresourcetype, parentid, newDisplayname, null, false);

    }

    private int getChildMonitorResourceId(String childresourcename, String childresourcetype, int parentid, String newDisplayname, Properties argsprops, boolean isConfMonitor) {
        ResultSet checkmonitorset = null;
        PreparedStatement ps = null;
        int childId = -1;
        boolean checkIfExist = false;
        boolean uniqueExist = false;
        try {
            if(isConfMonitor && null !=argsprops){
                ArrayList uniqueParams = ConfMonitorConfiguration.getInstance().getUniqueParams(childresourcetype);
                if(null !=uniqueParams && !uniqueParams.isEmpty()) {
                    uniqueExist = true;
                }
            }
            if(uniqueExist) {
                checkIfExist = NewMonitorUtil.checkIfMonitorAlreadyExists(argsprops, childresourcetype, false, true, parentid, false);
                if (checkIfExist) {
                    // checkIfMonitorAlreadyExists puts the matching id into argsprops under
                    // EXISTING-RESID.
                    childId = Integer.parseInt(argsprops.getProperty("EXISTING-RESID"));
                }

            }else if (isConfMonitor) {
                String checkquery ="select RESOURCEID from AM_ManagedObject join AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID" +
                        " and AM_PARENTCHILDMAPPER.PARENTID=? and RESOURCENAME=? and TYPE=?";
                ps = AMConnectionPool.getPreparedStatement(checkquery);
                ps.setInt(1, parentid);
                ps.setString(2, childresourcename);
                ps.setString(3, childresourcetype);

                checkmonitorset = ps.executeQuery();
                if (checkmonitorset.next())  {// If child already associated with the parent
                    childId = checkmonitorset.getInt("RESOURCEID");
                    AMLog.info("AMScriptDataCollector :: Parent ResourceID  : " + parentid + " and Existing Child Monitor ResourceID is : " + childId);
                }
            } else {

                // Plain types are matched by upper-cased name and type anywhere, not only under
                // this parent.
                String checkquery = "select RESOURCEID from AM_ManagedObject  where Upper(RESOURCENAME)=? and TYPE=?";
                ps = AMConnectionPool.getConnection().prepareStatement(checkquery);
                ps.setString(1, childresourcename.toUpperCase());
                ps.setString(2, childresourcetype);

                checkmonitorset = ps.executeQuery();
                if (checkmonitorset.next()) {
                    childId = checkmonitorset.getInt(1);
                }
            }

            if(childId != -1)
            {
                // The cached display name is loaded first so a renamed child is detected against
                // the stored name.
                if(displayNameMap == null || displayNameMap.get(childId) == null)
                {
                    loadDisplayName(childId, newDisplayname);
                }
                // Changing displayname
                if(displayNameMap != null && displayNameMap.get(childId) != null)
                {
                    String oldDisplayName = (String)displayNameMap.get(childId);

                    if(!oldDisplayName.equals(newDisplayname))
                    {
                        changeDisplayName(childId,newDisplayname);
                        loadDisplayName(childId,newDisplayname);
                    }
                }

                // Availability is skipped for state 5, and for unmanaged children while VM
                // monitoring is on or they are in maintenance.
                int isStarted = DBUtil.getDCStarted(childId);
                if(isStarted != 5){

                    boolean isVMUnderLifecycle = DBUtil.isUnManaged(String.valueOf(childId))
                            && (monitorVMs || DataCollectionControllerUtil.underMaintenance(childId));
                    if(! isVMUnderLifecycle ) {
                        updatechildAvailability(childresourcetype, String.valueOf(childId));
                    }
                }
                if(!attriValueProp.isEmpty()){
                    NewMonitorUtil.insertChildAttributes(attriValueProp, childId);
                    attriValueProp.clear();
                }
                if("VirtualMachine".equals(childresourcetype)) {
                    associateVMforVC(parentid, childId);
                }
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return childId;
        }
        finally {
            AMConnectionPool.closeStatement(checkmonitorset);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return childId;
    }

    /**
     * Reads the stored display name for childId into displayNameMap. A missing row leaves the
     * cache unchanged.
     */
    private void loadDisplayName(int childId, String displayName)
    {
        ResultSet rs = null;
        try
        {
            String query = "select DISPLAYNAME from AM_ManagedObject where resourceid="+childId;
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next())
            {
                displayNameMap.put(childId, rs.getString(1));
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return;
        }
        finally{
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Returns the availability attribute id (TYPE 1) of a resource type, caching it and the health
     * id (TYPE 2) on first lookup. A type without one returns null and is queried again next time.
     */
    public String getAvailabilityId(String resourcetype)
    {
        String availabilityId = (String)availabilityKeys.get(resourcetype);
        PreparedStatement psQuery = null;

        if(availabilityId == null)
        {
            String qry = "select ATTRIBUTEID,TYPE from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE in(1,2)";
            ResultSet rs = null;
            try
            {
                psQuery = AMConnectionPool.getPreparedStatement(qry);
                psQuery.setString(1, resourcetype);
                rs = AMConnectionPool.executeQuery(psQuery);
                while(rs.next())
                {
                    String type = rs.getString(2);
                    if(type.equals("1"))
                    {
                        availabilityId =  rs.getString(1);
                        availabilityKeys.put(resourcetype, availabilityId);
                    }
                    else
                    {
                        healthKeys.put(resourcetype, rs.getString(1));
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    AMConnectionPool.closeStatement(rs);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                AMConnectionPool.closePreparedStatement(psQuery);
            }
        }
        return availabilityId;
    }

    /**
     * Applies the availability read from the current child line with its RCA message, then resets
     * both so the next line starts without one. A type without an availability attribute fails
     * inside and is printed.
     */
    private void updatechildAvailability(String childresourcetype,String childId){
        try{
            if (!availStatus.equals("-1")) {
                thresholdobj = new AMThresholdApplier();
                String availabilityId = getAvailabilityId(childresourcetype);
                String healthId = (String) healthKeys.get(childresourcetype);
                long collectiontime = System.currentTimeMillis();
                thresholdobj.applyThreshold(Integer.parseInt(childId), Integer.parseInt(availabilityId), Integer.parseInt(availStatus), collectiontime, rcaMessage);
                availStatus = "-1";
                rcaMessage = "";
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Renames the child in both the managed object and script args tables. On a managed server the
     * same updates are also written through addUpdateQueryToFile with the escaped name.
     */
    private void changeDisplayName(int childId, String displayName)
    {

        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        try
        {


            ps = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set displayname=? where resourceid =?");
            ps.setString(1, displayName);
            ps.setInt(2, childId);
            AMConnectionPool.executeUpdateStmt(ps);

            ps1 = AMConnectionPool.getPreparedStatement("update AM_ScriptArgs set displayname=? where resourceid =?");
            ps1.setString(1, displayName);
            ps1.setInt(2, childId);
            AMConnectionPool.executeUpdateStmt(ps1);
            displayName = VMReportUtilities.escape(displayName, true);
            AMLog.debug("New Displayname updated ="+displayName);
            if (EnterpriseUtil.isManagedServer()) {
                EnterpriseUtil.addUpdateQueryToFile("update AM_ManagedObject set displayname=? where resourceid =?",new String[]{displayName, String.valueOf(childId)},new String[]{"string", "int"});
                EnterpriseUtil.addUpdateQueryToFile("update AM_ScriptArgs set displayname=? where resourceid =?",new String[]{displayName, String.valueOf(childId)},new String[]{"string", "int"});
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
        finally{
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * For example <--childresource "VM" starts--> loses its markers, the words childresource and
     * starts, and both quotes, leaving VM.
     */
    private String getChildMonitorType(String childtypeline)
    {
        String toreturn = childtypeline.replaceFirst("<--", "");   //No i18n
        toreturn = toreturn.replaceFirst("-->", "");  //No i18n
        toreturn = toreturn.trim();
        toreturn = toreturn.replaceFirst("childresource", "");   //No i18n
        toreturn = toreturn.replaceFirst("starts", "");  //No i18n
        toreturn = toreturn.replaceFirst("ends", ""); //No i18n
        toreturn = toreturn.trim();
        toreturn = toreturn.replaceFirst("\"", "");  //No i18n
        toreturn = toreturn.replaceFirst("\"", "");  //No i18n
        toreturn = toreturn.trim();
        return toreturn;
    }

    /**
     * Writes each table's status from tableerror, defaulting to COMPLETED when a name has no
     * entry, and returns true on success and on error.
     */
    protected boolean updateTableErrors(Properties tableerror,int resourceid,ArrayList tablenames)
    {
        boolean toreturn = true;
        PreparedStatement psQuery = null;
        try
        {
            String error;
            psQuery = AMConnectionPool.getPreparedStatement("update AM_SCRIPT_TABLES SET ERROR=? WHERE TABLENAME=? AND SCRIPTID = ?");
            for(int i=0; i<tablenames.size();i++)
            {
                error = "COMPLETED";
                if(tableerror.getProperty((String)tablenames.get(i))!=null)
                {
                    error = tableerror.getProperty((String)tablenames.get(i));
                }
                psQuery.setString(1,error);
                psQuery.setString(2,(String)tablenames.get(i));
                psQuery.setLong(3,resourceid);
                psQuery.executeUpdate();
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
			return toreturn;
        }
		finally{
			AMConnectionPool.closePreparedStatement(psQuery);
		}
        return toreturn;
    }

    /**
     * Tables defined for the resource itself or under id 0.
     */
    protected static ArrayList getTables(int resourceid)
    {
        return getTables(resourceid,0);
    }

    /**
     * Typed monitors take table names from their configured table id map instead of the database.
     */
    private static ArrayList getTablesForConfMonitors(String monType){
        HashMap tableidMap = ConfMonitorConfiguration.getInstance().getTableidMap(monType);
        ArrayList tablesList = new ArrayList(tableidMap.keySet());
        return tablesList;
    }

    /**
     * Returns trimmed names of tables defined under either id. On error it returns the names read
     * so far.
     */
    private  static ArrayList getTables(int resourceid,int baseid)
    {
        ArrayList toreturn = new ArrayList();
        AMConnectionPool.getInstance();
        ResultSet rs = null;
        try
        {
            String qry = "SELECT TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resourceid+","+baseid+")";
            rs = AMConnectionPool.executeQueryStmt(qry);
            while(rs.next())
            {
                toreturn.add(rs.getString(1).trim());
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        AMLog.debug("toreturn in getTables:" + toreturn);
        return toreturn;
    }

    /**
     * Compares case-insensitively through toString, so header names match attribute names
     * regardless of case.
     */
    private boolean checkWhetherColumnNameExists(ArrayList list,String colName){
        for(Object element : list){
            if(element.toString().equalsIgnoreCase(colName)){
                return true;
            }
        }
        return false;
    }

    // Returns the map key that matches the given key ignoring case, or an empty string if none does.
    public static String getColumnName(HashMap<String,String> map,String key){


        // This lets header names from output match stored attribute names in a different case. For
        // example "cpu" finds "CPU", and no match returns "".
        for (String existingKey : map.keySet()) {
			if(key.toLowerCase().equals(existingKey.toLowerCase())){
				return existingKey;
			}
        }
        return "";
    }

    /**
     * Parses one table of the script output and stores its rows.
     */
    private void parseTable(StringTokenizer newliner, ArrayList monitoredattributes, String tablename, int scriptid, HashMap atnameid, int healthid, int tableid, String availabilityid, String coldelimiter, Properties tableerror,Properties oldmos,String monType,int baseid, boolean hackForDataStoreDisk, Hashtable<String, ArrayList<String>> newDSvsDiskMap){
        // Each row starts as up with no message, changed only by the custom availability and
        // message columns.
        String row_up = "1";
        String row_msg = "";
        String line = null;
        ArrayList<HashMap<String, String>> thresAttrsList = new ArrayList<HashMap<String, String>>();
        try{
            // A blank delimiter or "s" means a space, "t" means a tab, and anything else is used
            // as given. StringTokenizer treats each of its characters as a separator.
            if(coldelimiter != null && !coldelimiter.trim().equals("") && !coldelimiter.equals("s")){
                  if(coldelimiter != null && coldelimiter.equals("t") ) coldelimiter = "\t";
            }
            else coldelimiter = " ";
            Hashtable column_count_mapper = new Hashtable();//map containing the position of the column as key and the column name as value.
    		Hashtable currentRawValues = new Hashtable();
            int counter = 0;
            int colCount = 0;
            int rowValCount = 0;
            String primary = (String)monitoredattributes.get(0);
            ArrayList string_headers = (ArrayList)monitoredattributes.get(1);
            ArrayList numeric_headers = (ArrayList)monitoredattributes.get(2);
            ArrayList string_container = new ArrayList();
            ArrayList numeric_container = new ArrayList();
            ArrayList primary_container = new ArrayList();
            ArrayList primary_counter_container = new ArrayList();
            int avail_counter = 0;
            int msg_counter = 0;
            boolean isHealthStatus = false;
            int healthStatus_counter = 0;
            int healthStatusID = 0;
            int healthStatus_value = 5;

            // The first line after the start is the header. An end marker right away means an
            // empty table: it is marked COMPLETED and is not counted as empty for alertSet.
            line = newliner.nextToken(); //header line of the table
            if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1){
                tableerror.setProperty(tablename,"COMPLETED");
                return;
            }

            try {
                // For the host type that carries datastore tables, datastore-to-disk tables are
                // only collected for the hierarchy update, not stored as rows.
                if (hackForDataStoreDisk && monType.equals("VMWare ESX/ESXi")) {
                    findNewDataStoreVsDiskRelation(line, tablename, newliner, tableerror, newDSvsDiskMap);
                    return;
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // The primary key may span several columns joined by '#', for example "Name#Port".
            StringTokenizer primary_parser = new StringTokenizer(primary, "#");
            while(primary_parser.hasMoreTokens()){
                String token = primary_parser.nextToken();
                primary_container.add(token);
            }

            StringTokenizer st_header = new StringTokenizer(line, coldelimiter);

			// Header positions start at 1. The custom availability and message columns are
			// recorded by position and left out of the column map, and primary columns are
			// recorded so their values form the row key.
			while(st_header.hasMoreTokens()){
		        counter = counter + 1;
                String column_name = st_header.nextToken().trim(); // trim() added to remove the tab chars in column name

                // Query monitor output escapes '|' in names, so the escape is turned back into a
                // pipe.
                if (monType.equals("QueryMonitor")) {
                    column_name = column_name.replace("$!##pIpESymbol##$", "|");
                }

                if(column_name.equals("custom_row_availability")){
                	avail_counter = counter;
                }
                else if(column_name.equals("custom_row_message")){
                    msg_counter = counter;
                }
                else{
                    if(checkWhetherColumnNameExists(primary_container, column_name)){
                        primary_counter_container.add(new Integer(counter));
                    }
                    if(checkWhetherColumnNameExists(string_headers, column_name)){
                        string_container.add(new Integer(counter));
                    }
                    else if(checkWhetherColumnNameExists(numeric_headers, column_name)){
                        numeric_container.add(new Integer(counter));
                    }
                    column_count_mapper.put(new Integer(counter), column_name);
                }

                // A Status column on the datastore host type drives the per-row event raised
                // below.
                if ("VMWare ESX/ESXi".equals(monType) && column_name.equals("Status")) {
                    isHealthStatus = true;
                    healthStatus_counter = counter;
                }
			}
			colCount = counter;
            // The table pair is chosen per table. The query execution time table and the log query
            // summary tables use the type's tables (baseid), and the others the monitor's own.
            // This overrides what getData set for the rest of the poll.
            if ( monType != null && monType.equals("QueryMonitor") && tablename != null && tablename.equals("Execution Time") )
            {
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_"+baseid;
            }
            else if ( monType != null && monType.equals("QueryMonitor") )
            {
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+scriptid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_"+scriptid;
            }
            else if ( monType != null && monType.equals("ApplogQueryMonitor") && tablename != null && (tablename.equals("Query Summary") || tablename.equals("Scalar Query Results") ))
            {
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+baseid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_"+baseid;
            }
            else if (monType != null && monType.equals("ApplogQueryMonitor"))
            {
                tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+scriptid;
                tabular_string = "AM_CAM_COLUMNAR_DATA_"+scriptid;

                ApplogQueryUtil.tryCreateGroupByTableMapperEntry(scriptid, tablename, monType);
            }
			// String values and availability use the string table and numeric values the numeric
			// table. The two string statements are closed in finally.
			PreparedStatement ps = AMConnectionPool.getPreparedStatement("insert into "+tabular_string+" values (?,?,?,?)");
			PreparedStatement ps1 = AMConnectionPool.getPreparedStatement("insert into "+tabular_numeric+" values (?,?,?,?,?)");
            PreparedStatement ps2  = AMConnectionPool.getPreparedStatement("insert into "+tabular_string+" values(?,?,?,?)"); // to update the result for row availability...
			while(newliner.hasMoreTokens()){
                try{
                    line = newliner.nextToken();
                    if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1){
                         tableerror.setProperty(tablename,"COMPLETED");
                         break;
                     }
                    // Query text may contain "||". The placeholder keeps it inside one value
                    // during tokenizing, and it is turned back per value below.
                    if ( monType.equals("QueryMonitor") && tablename.equals("Execution Time") )
                    {
                        line = StrUtil.findReplace(line,"||","174174");
                    }
                    StringTokenizer st_values = new StringTokenizer(line, coldelimiter);
			        int primary_counter = 0;
                    counter = 0;
                    StringBuffer mocontainer = new StringBuffer();
			        while(st_values.hasMoreTokens()){
                        counter = counter + 1;
                        String column_value = st_values.nextToken().trim(); // trim() added to remove the tab chars in column value
                        // Primary column values are joined with '_'. For example Name "db1" and
                        // Port "5432" build "db1_5432_".
                        if(primary_counter_container.contains(counter)){
                            mocontainer.append(column_value);
                            mocontainer.append("_");
                            if(checkWhetherColumnNameExists(primary_container, column_value))
                                primary_counter++;
                        }
                    }
                    rowValCount = counter;

                    if(mocontainer!=null && !mocontainer.equals("")) {
                        // The trailing '_' is dropped, giving "db1_5432". A row with no primary
                        // value is skipped.
                        if((mocontainer.indexOf("_")!=-1) && (mocontainer.charAt(mocontainer.length() - 1) == '_') ){
                            String mocontainer_temp =  mocontainer.substring(0,mocontainer.length() - 1);
                            mocontainer = new StringBuffer(mocontainer_temp);
                        }
                        if (mocontainer.length() == 0) {
                            continue;
                        }
                        counter = 0;
                        String mocontainer_string = mocontainer.toString().substring(0, mocontainer.toString().length()-1);
                        Collection attributeValues = atnameid.values();


                        // getRowResid reuses or creates the row object. -2 marks a disabled row,
                        // which is skipped without storing values.
                        Long row_resid = getRowResid(mocontainer.toString(), tablename, scriptid, attributeValues, healthid, tableid, oldmos, monType);
                        if(row_resid.longValue()==-2){
                            continue ;
                        }
                        mocontainer_string = tablename + "_"+mocontainer_string+"_"+scriptid ;

                        st_values = new StringTokenizer(line, coldelimiter);
                        row_up = "1";
                        row_msg = "";
                        while(st_values.hasMoreTokens()){
                            String column_value = st_values.nextToken().trim(); // trim() added to remove the tab chars in column value
                            if ( monType.equals("QueryMonitor") && tablename.equals("Execution Time") )
                            {
                                column_value = StrUtil.findReplace(column_value,"174174","||");
                            }
                            boolean isPresent = false;
                            boolean isString = false;
                            double value = 0.0;
                            counter = counter + 1;
                            String column_name = (String)column_count_mapper.get(new Integer(counter));
                            column_name = getColumnName(atnameid,column_name);
                            // The availability column is stored only for "1" or "0" and only when
                            // the row has as many values as the header. It then becomes the row's
                            // status for the threshold below.
                            if(counter == avail_counter){
                            	try{
                            		if(!availabilityid.equals("-1") && column_value != null){
                            			if((column_value.equals("1") || column_value.equals("0")) && colCount == rowValCount){
					                        ps2.setInt(1,Integer.valueOf(availabilityid));
					                        ps2.setLong(2, row_resid);
					                        ps2.setLong(3, collectiontime);
					                        ps2.setString(4,column_value);
					                        ps2.executeUpdate();
					                        row_up = column_value;
                            			}
					                } 
                            	}
					            catch(Exception exc){
					                exc.printStackTrace();
					            }
                            }
                            else if(counter == msg_counter){
                            	row_msg = column_value;
                            }
                            else{
                                // values marked as no data are skipped
                                boolean noData = false;
                            	// "N.D", "-" and blank mean no data, so the value is not stored.
                            	if(column_value != null && ("N.D".equalsIgnoreCase(column_value.trim()) || "".equals(column_value.trim()) || "-".equals(column_value.trim()))){
                            		noData = true;
                            	}
                            	if(!noData){
		                            if(string_container.contains(new Integer(counter))){

		                                isPresent = true;
		                                isString = true;
		                            }
		                            else if(numeric_container.contains(new Integer(counter))){
                                                try{
                                                        
		                                            // NumberFormat parses the longest leading number in
		                                            // the default locale. For example "12.5ms" gives
		                                            // 12.5, and "abc" is skipped with a debug log.
		                                            NumberFormat nf = NumberFormat.getInstance();
	                                                Number n1 = nf.parse(column_value);
	                                                value = n1.doubleValue();
	                                                column_value = String.valueOf(value);
	                                                isPresent = true;
                                                }
                                                catch(ParseException  pe){
                                                       AMLog.debug(pe.getMessage());
                                                }
                                        catch(NumberFormatException nfe){
                                                  AMLog.debug(nfe.getMessage());
                                                }
		                            }
		                            // String values are batched. Attribute 6050 gets severity 5
		                            // when the value contains the localized "Success" text and 1
		                            // otherwise. Other string attributes are queued for threshold
		                            // checks.
		                            if(isPresent&&isString&& colCount == rowValCount){
                                        if ( monType.equals("QueryMonitor") || monType.equals("ApplogQueryMonitor") )
                                        {
                                            column_value = column_value.replace("$!##pIpESymbol##$", "|");
                                        }
                                        int attributeid = Integer.parseInt((String)atnameid.get(column_name));
		                                ps.setInt(1, attributeid);
				                        ps.setLong(2, row_resid);
				                        ps.setLong(3, collectiontime);
				                        ps.setString(4,column_value);
				                        ps.addBatch();
                                        
				                        String message = "";
				                        if(attributeid == 6050){//update the health severity to down when the value is not Success
				                            int statusSeverity = column_value.indexOf(FormatUtil.getString("Success")) != -1?5:1;
				                            thresholdobj.applyThreshold(row_resid.longValue(), attributeid, statusSeverity, collectiontime, column_value);
				                        }
				                        else{
					                         if(Constants.isThresholdPresent(String.valueOf(attributeid),String.valueOf(row_resid))){
                                                thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid),column_value,"3",message));
					                         }
				                        }
				                       
		                            }
		                            else if(isPresent&& colCount == rowValCount) {
		                            	int attributeid = Integer.parseInt((String)atnameid.get(column_name));
		                            	double val = 0.0;
		                            	// Attributes with data handling rules are processed from
		                            	// the raw value (expression, rate or counter), and the
		                            	// rest are stored as parsed.
		                            	if((dataMap !=null) && (dataMap.containsKey(atnameid.get(column_name)))){
                            	    		HashMap attrdatamap = (HashMap)dataMap.get((atnameid.get(column_name)));
                            		   		if(column_value != null){    
                            		   		 	currentRawValues.put(atnameid.get(column_name)+"_"+row_resid,column_value);                                         
                            		   		}
                            				   val = getProcessedValue(attrdatamap,currentRawValues,baseid,row_resid,false);
		                            	}
		                            	else{
		                               		val = Double.parseDouble(column_value);
		                            	}
		                            	// Counter attributes keep their processed value under
		                            	// "attributeid_rowid" for later use.
		                            	if((tabularrawattlist != null) && tabularrawattlist.contains(atnameid.get(column_name))){
                           			    StringBuffer key = new StringBuffer();
                                		key.append(atnameid.get(column_name));
				                		key.append("_");
				                		key.append(row_resid);
                                		currentRawValues.put(key.toString(),val);
                                	}
                                	boolean proceed = true;
                                    // For custom collectors a processed value of -1 means missing,
                                    // so it is not stored, except for attribute 5004 and
                                    // non-execution-time query monitor tables.
                                    if(!amcreated.equalsIgnoreCase("NO")){
                                    	if(val == -1){
                                        	proceed = false;
                                    	}
                                }
                                    
		                            	if(proceed || attributeid == 5004 || (monType != null && monType.equals("QueryMonitor" ) && tablename != null && !tablename.equals("Execution Time") ) )
		                            	{	                                         
											PreparedStatement statement = null;
											PreparedStatement pstmt = null;			                                                 																		
											ResultSet rs = null;
											try
	                            			{
												int int_value = (int)val;
		                                          		// for 6051 or 5004 in critical or warning state, store the value and build a report of the query output
			                                        	if((attributeid == 6051 || attributeid == 5004) && DBUtil.getServerConfigValueasBoolean("am.querymonitor.emailattachment.enable")
                                                    		&& Constants.isThresholdPresent(String.valueOf(attributeid),String.valueOf(row_resid)) && checkSeverityIsCriticalOrWarning(row_resid, attributeid, val) )
                                               		{
															try
															{
				                                                      	pstmt = AMConnectionPool.getConnection().prepareStatement("insert into "+tabular_numeric+" values (?,?,?,?,?)");
																		pstmt.setLong(1, row_resid);
																		pstmt.setInt(2, attributeid);
																		pstmt.setDouble(3, val);
																		pstmt.setDouble(4, val);
																		pstmt.setLong(5, collectiontime);
																		AMConnectionPool.executeUpdateStmt(pstmt);
		                                                            String tname=null;


																		statement = AMConnectionPool.getPreparedStatement("SELECT TABLENAME FROM AM_QUERY_EXETIME_MAPPER  as exe INNER JOIN AM_SCRIPT_TABLES as st ON exe.TABLEID = st.TABLEID WHERE ROWID = ?");
																		statement.setLong(1, row_resid);	  																										
		                                                            rs = AMConnectionPool.executeQuery(statement);
		                                                            if(rs.next())
		                                                            {
	                                                    		        tname = rs.getString("TABLENAME"); 	                                                                	
																	}
	                                                            	genReportDataforQueryMonitor(tname,coldelimiter,attributeid, val,row_resid, scriptid);
															}
															catch(Exception e)
															{
																e.printStackTrace();
															}
															finally
															{
																AMConnectionPool.closePreparedStatement(pstmt);
																AMConnectionPool.closeResultSetandPrepStmt(rs,statement);
															}
                                                			}
	                                                    	else
	                                                    	{
																ps1.setLong(1, row_resid);
				                                        		ps1.setInt(2, attributeid);
				                                        		ps1.setDouble(3, val);
				                                        		ps1.setDouble(4, val);
				                                        		ps1.setLong(5, collectiontime);
				                                        		ps1.addBatch();
			                                                   
				                                        		if(Constants.isThresholdPresent(String.valueOf(attributeid),String.valueOf(row_resid))){
			                                                    	String[] attributeDetails = DBUtil.getAttributeDetails(attributeid);
			                                                    	// Attribute type 0 is checked as a whole number, and
			                                                    	// other types as a decimal with the current message.
			                                                    	int attributeType = attributeDetails != null ? Integer.parseInt(attributeDetails[0]) : 0 ;
			                                                    	 if(attributeType == 0){
			                                                    		 thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid), String.valueOf(int_value), "0"));
			                                                    	 }else{
			                                                             thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(row_resid),String.valueOf(attributeid),String.valueOf(val),"3",this.message));
			                                                    	 }
				                                        		}
	                                                    	}
			                                        if(isHealthStatus && counter == healthStatus_counter){
			                                        	healthStatusID = attributeid;
			                                        	healthStatus_value =int_value;
			                                        }
	                            	
                            			}
                                        catch(Exception exc){
                                            exc.printStackTrace();
                                        }
                                        finally
                                        {
                                            AMConnectionPool.closeResultSetandPrepStmt(rs,statement);											
                                        }
		                            }
                            	}
                            }
                        }
                        }
                        try{
	                    	// Row availability is applied even when the table defines no
	                    	// availability column values, using "1" and an empty message by
	                    	// default.
	                    	if(!availabilityid.equals("-1")){
	                        	thresholdobj.applyThreshold(row_resid.longValue(), Integer.parseInt(availabilityid), Integer.parseInt(row_up), collectiontime, row_msg);
	                        }
	                    	// A Status change raises an event only when its severity differs from
	                    	// the latest event's, so repeated polls do not duplicate it. A missing
	                    	// previous event reads as 0.
	                    	if(isHealthStatus) {
	                    		String[] attributeDetails = DBUtil.getAttributeDetails(healthStatusID);
                                int constant = Integer.parseInt(attributeDetails[0]);
	                    		String[] prevStatusDetails = getPreviousSeverityAndMessage(row_resid, healthStatusID);
                                int previousSeverity = 0;
                                if (!prevStatusDetails[0].equals("-1")) {
                                    previousSeverity = Integer.parseInt(prevStatusDetails[0]);
                                }
                                
	                    		Properties eventProp = new Properties();
	                    		Event event = new Event();
	         				
	                            eventProp.put("node", "");
		                	    eventProp.put("source", ""+row_resid);
		                	    eventProp.put("category", ""+healthStatusID);
		                	    eventProp.put("groupName", "AppManager_Component");
		                	    eventProp.put("entity",row_resid+"_"+healthStatusID);
		                	    eventProp.put("time",String.valueOf(collectiontime));
		                	    eventProp.put("severity",String.valueOf(healthStatus_value));
		                	    eventProp.put("text", row_msg);
		        			    event.setProperties(eventProp);

		        			    if (previousSeverity != healthStatus_value) {
		        			        FaultUtil.addEvent(event,constant,"VMWare ESX/ESXi_"+tablename+"_ROW");
		        			    }
		                    }
	                    }catch(Exception exc){
	                	    exc.printStackTrace();
	                    }
                    }
                }
                catch(Exception exc){
                    exc.printStackTrace();
                }
            }
            // rowValCount stays 0 only when no data line was tokenized. Such a table is reported
            // to alertSet when a health severity is configured.
            if ( rowValCount < 1 && !"none".equals(healthseverity) ) {
                errorTableNames.add(tablename);
            }
            // The string batch runs before the numeric one. A batch update failure sets the
            // duplicate message, and other SQL failures the table error message.
            try{
                ps.executeBatch();
            }
            catch(SQLException ex){
                if(ex instanceof BatchUpdateException){
                   custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.duplicate.text",new String [] {tablename});
                }
                else{
                   custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.tableerror.text",new String [] {tablename});
			    }
            }
            catch(Exception exc){
                exc.printStackTrace();
            }
            try{
                ps1.executeBatch();
            }
            catch(Exception exc){
                if(exc instanceof BatchUpdateException){
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.duplicate.text",new String [] {tablename});
                }
                else{
                    custom_error_message = FormatUtil.getString("am.scriptmonitor.errormessage.tableerror.text",new String [] {tablename});
                }
               exc.printStackTrace();
            }
            finally
            {
                AMConnectionPool.closePreparedStatement(ps);
                AMConnectionPool.closePreparedStatement(ps1);
                AMConnectionPool.closePreparedStatement(ps2);
            }
            // Queued threshold checks run once for the whole table, after the inserts.
            thresholdobj.applyThresholdForMultipleAttrs(thresAttrsList, collectiontime);
        }
        catch(Exception exc){
		    exc.printStackTrace();
        }
    }

    /**
     * Rebuilds an HTML table of the named table's header and up to maxcount rows from the raw
     * collector output, stores it and applies the threshold with the stored reference as message.
     * maxcount is the smaller of two server settings, for example 100 and 50 give 50.
     */
    protected void genReportDataforQueryMonitor(String tablename,String coldelimiter,int attributeid,double value, Long row_resid, int resourceid)
    {
        StringBuffer pdfReportmessage = new StringBuffer();
        String line=null;
        boolean addRows = false;
        String filename="";
        String tname = "";
        String qmcriticalmessage = "";
        int counter = 0;
        int maxcount = Math.min(Integer.parseInt(DBUtil.getServerConfigValue("am.querymonitor.rowcount")),Integer.parseInt(DBUtil.getServerConfigValue("am.querymonitor.emailattachment.maxrowcount")));
        StringTokenizer newliner = new StringTokenizer(outputforcommandtogenurl,"\n");
        while(newliner.hasMoreTokens() && counter < maxcount){
           line = newliner.nextToken();
           if(line.indexOf("<--table")!=-1 && line.indexOf("starts-->")!=-1)
           {
                 tname = getTablename(line);
                 // Other tables and the execution time table are skipped, as is the header of any
                 // table not matched.
                 if(!(tablename.equals(tname)) || ("Execution Time".equalsIgnoreCase(tname)))
                 {
                    continue;
                 }
                 line = newliner.nextToken();
                 addOutputToHtmlReport(line, coldelimiter,  pdfReportmessage,"columnname");
                 addRows = true;
           }
           else if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && addRows){
                break;
           }
           else if(addRows){
                addOutputToHtmlReport(line, coldelimiter,  pdfReportmessage,"rowvalues");
                counter++;
           }
        }

        filename = tname+"_"+( (attributeid == 6051)?"RowCount":"ExecutionTime");
        if(DebugStorageFramework.isDbStorageEnabled())
        {
           qmcriticalmessage = DebugStorageFramework.store(pdfReportmessage,String.valueOf(resourceid), filename);
        }
        else
        {
           qmcriticalmessage = GenURLForHTML.genURLForDBMonitors(pdfReportmessage, String.valueOf(resourceid), "QueryMonitor", filename);
        }
        thresholdobj.applyThreshold(row_resid.longValue(),attributeid, value, collectiontime,qmcriticalmessage);
    }

	/**
	 * True only when the value meets the critical condition (checked first) or the warning
	 * condition of the attached profile and that severity differs from the latest event's. For
	 * example previous 4 and now critical gives true, previous 1 and still critical gives false,
	 * and no profile gives false.
	 */
	private boolean checkSeverityIsCriticalOrWarning(Long resourceid, int attributeID, double value) {
        // Checks whether the value is critical or warning for this resource ID and whether that severity differs from the previous one.
        // If both are the same there is no need to execute the script again.
        boolean isCritical = false;
        AMThresholdApplier apply = new AMThresholdApplier();
        boolean iscritical = false;
        boolean iswarning = false;
        int previousSeverity = -1;
        HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceid + "_" + attributeID);
        if (latestEvent != null && !latestEvent.isEmpty()) { //should check if latest event is exist or not if not it will return empty hashmap
            previousSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
        }
        String thresholdId = AMCacheHandler.getThresholdId(String.valueOf(resourceid), String.valueOf(attributeID));
        HashMap<String, String> p = thresholdId != null ? AMCacheHandler.getThresholdProfile(thresholdId) : null;
        if (p != null) {
            if (apply.doesThresholdMatch(value,p.get("CRITICALTHRESHOLDCONDITION"), Long.parseLong(p.get("CRITICALTHRESHOLDVALUE")))) {
                iscritical=true;
            } else if (!iscritical && (apply.doesThresholdMatch(value,
                    p.get("WARNINGTHRESHOLDCONDITION"), Long.parseLong(p.get("WARNINGTHRESHOLDVALUE"))))) {
                iswarning = true;
            }
        }
        // 1 = critical, 4 = warning, 5 = clear
        int currentSeverity = (iscritical) ? 1 : ((iswarning) ? 4 : 5);
        if (iscritical || iswarning) {
            if (previousSeverity != currentSeverity) {
                isCritical = true;
            }
        }
        return isCritical;
    }

	/**
	 * Appends one table row of escaped cells, header-styled for "columnname" and value-styled
	 * otherwise. Escaped pipes are restored first.
	 */
	private void addOutputToHtmlReport(String filelist, String coldelimiter, StringBuffer pdfReportmessage, String type) {
        StringTokenizer st_values = new StringTokenizer(filelist, coldelimiter);
        pdfReportmessage.append("<tr>");
        while (st_values.hasMoreTokens()) {
            String value = st_values.nextToken().trim();
            value = value.replace("$!##pIpESymbol##$", "|");
            value = escapeHtml(value);
            if ("columnname".equals(type)) {
                pdfReportmessage.append("<td width='15%' class='process-util'>" + value + "</td>");
            } else {
                pdfReportmessage.append("<td width='15%' class='whitegrayrightalign-process'>" + value + "</td>");
            }
        }
        pdfReportmessage.append("</tr>");
    }

    /**
     * Replaces the five characters that are special in HTML with their entities, so output text
     * cannot break the report markup.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

	/**
     * Computes the value of an attribute from the current raw values according to its data type
     * (expression, per-poll rate or counter/rate), then clamps it to the attribute's min/max.
     */
    public double getProcessedValue(HashMap attrdatamap, Hashtable currentRawValues, int baseid, long row_resid, boolean scalar) {
        double val = -1;
        String dataType = "" + attrdatamap.get("DATATYPE");
        // DATATYPE "0" values come only from the attribute's expression over the current raw
        // values.
        if(dataType.trim().equals("0")) {
            val = evaluateExpression(attrdatamap, currentRawValues, row_resid, scalar);
        }else if("3".equals(dataType)) {
        	String attID = ""+attrdatamap.get("RAWATTRIBUTID");
            String currVal = "";
            int pollInterval = 300;
            boolean calculateDataType = false;
            double tempValue = -1;
            if(baseid == -1){
            	currVal = String.valueOf(currentRawValues.get(attID));
            }else{
            	currVal = String.valueOf(currentRawValues.get(attID+"_"+row_resid));
            }
            if(attrdatamap.containsKey("EXPRESSION")){
            	tempValue = evaluateExpression(attrdatamap, currentRawValues, row_resid,scalar);
            	if(tempValue >= 0 ) {
            			calculateDataType = true;
            	}
            }else if(currVal != null && !("-1".equals(String.valueOf(currVal)) || "-1.0".equals(String.valueOf(currVal)) || "".equals(String.valueOf(currVal)) || "-".equals(String.valueOf(currVal)) || "null".equals(String.valueOf(currVal)) || "N.D".equals(currVal))){
            		tempValue = Double.parseDouble(String.valueOf(currVal));
            		calculateDataType = true;
            }
            if(!calculateDataType) {
            	return val;
            }
            if(baseid == -1){
            	pollInterval = NewMonitorUtil.getPollingIntervalInSec(String.valueOf(row_resid));
            }else{
            	pollInterval = NewMonitorUtil.getMonitorPollingIntervalInSec(String.valueOf(row_resid));
            }
            String rateUnit = attrdatamap.get("RATEUNIT").toString();
            if("MIN".equals(rateUnit)){
            	pollInterval = pollInterval/60;
            }
            val = tempValue/pollInterval;
               
        }else {
            // Other types are counters: "1" turns the delta into a rate over RATEUNIT's interval,
            // and others return the plain delta.
            boolean rate = false;
            int rateInterval = 1000;
            if(dataType.trim().equals("1")) {
            	rate = true;
                rateInterval = ConfMonitorUtil.getInstance().getRateUnitInterval(attrdatamap.get("RATEUNIT").toString());
            }
            String attID = ""+attrdatamap.get("RAWATTRIBUTID");
            if(!scalar){
            	StringBuffer key = new StringBuffer();
			    key.append(attID);
			    key.append("_");
			    key.append(row_resid);
			    attID = key.toString();
            }
            String rawVal = (currentRawValues.get(attID) == null || "-".equals(currentRawValues.get(attID)) || "null".equals(currentRawValues.get(attID)))?"-1":""+currentRawValues.get(attID);
            if(rawVal.equals("") || rawVal.equals("-1.0") || rawVal.equals("-1")) {
                val = -1;
                return val;
            }
            val = computeDynamicValue(attID, rawVal, rate, rateInterval);
        }
        // The clamp applies to expression, per-poll and counter results alike, but not to early -1
        // returns.
        val = adjustMinMaxValue(val, attrdatamap);
        return val;
    }

    /**
     * Evaluates the attribute's expression with the current raw values; returns -1 if any operand is missing.
     */
    private double evaluateExpression(HashMap attrdatamap, Hashtable currentRawValues, long row_resid,boolean scalar) {
        double val = -1;
        String expr = ""+attrdatamap.get("EXPRESSION");
        // special treatment for JBoss success rate stat
        boolean isJBossReqFailedExpr = false;
        // This one expression yields 0 instead of -1 when a zero denominator makes the result
        // infinite or NaN.
        if("($50064*100)/($50063+$50064)".equalsIgnoreCase(expr)) {
            isJBossReqFailedExpr = true;
        }
        String postfix_expr = eParser.convertToPostFix(expr);
        Hashtable h = eParser.getVariablesHash();
        String exprAtts[] = (String[])attrdatamap.get("EXPRATTRIBUTES");
        // Operands like "$50064" are looked up without the '$', with "_rowid" added for tables.
        // Any missing or placeholder operand aborts with -1.
        for(String att : exprAtts) {
            String attID = att.substring(1);
            if(!scalar){
            	StringBuffer key = new StringBuffer();
    		    key.append(attID);
    		    key.append("_");
    		    key.append(row_resid);
    		    attID = key.toString();
            }
            if(currentRawValues.get(attID) == null || "-1".equals(String.valueOf(currentRawValues.get(attID))) || "-1.0".equals(String.valueOf(currentRawValues.get(attID))) || "".equals(String.valueOf(currentRawValues.get(attID))) || "-".equals(String.valueOf(currentRawValues.get(attID))) || "null".equals(String.valueOf(currentRawValues.get(attID)))){
                return -1;
            }
            h.put(att, ""+currentRawValues.get(attID));
        }
        eParser.setVariablesHash(h);
        try {
            val = eParser.evaluateExpr(postfix_expr);
            if(Double.isInfinite(val) || Double.isNaN(val)) {
                if(isJBossReqFailedExpr) {
                    val = 0.0;
                }else {
                    val = -1;
                }
            }else {
                // Finite results are rounded to two decimals.
                val = getRoundedValue(val);
            }
        }catch(Exception exc) {
            val = -1;
            exc.printStackTrace();
        }
        return val;
    }

    /**
     * Clamps the value to the attribute's MINVALUE and MAXVALUE, if set.
     * @param val
     * @param attrdatamap
     * @return
     */
    private double adjustMinMaxValue(double val, HashMap attrdatamap) {
        // -1 serves as "unset", so a real bound of -1 is ignored. For example with min 0 and max
        // 100, 120 becomes 100 and -5 becomes 0.
        if(attrdatamap.get("MINVALUE") == null && attrdatamap.get("MAXVALUE") == null) {
            return val;
        }

        String minVal = null;
        String maxVal = null;
        if(attrdatamap.get("MINVALUE") != null) {
            minVal = ""+attrdatamap.get("MINVALUE");
        }
        if(attrdatamap.get("MAXVALUE") != null) {
            maxVal = ""+attrdatamap.get("MAXVALUE");
        }
        double minValue = -1;
        double maxValue = -1;
        if(minVal != null && !minVal.trim().equals("")) {
            minValue = Double.parseDouble(minVal);
        }	
        if(maxVal != null && !maxVal.trim().equals("")) {
            maxValue = Double.parseDouble(maxVal);
        }
        if(minValue != -1 && val < minValue) {
            val = minValue;
        }
        if(maxValue != -1 && val > maxValue) {
            val = maxValue;
        }
        return val;
    }

    /**
     * Rounds the value to two decimal places (half up).
     * @param val
     * @return
     */
    public double getRoundedValue(double val) {
        // new BigDecimal(double) keeps the exact binary value, so only exactly representable
        // halves round up. For example 0.125 gives 0.13.
        BigDecimal roundedValue = new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP);
        return roundedValue.doubleValue();
    }

    /**
     * Compares with the previous raw value. It returns the delta (never below 0), or for rates the
     * delta divided by the elapsed time in rateInterval units, rounded, or -1 without a previous
     * value or on error. For example previous 1000 sixty seconds ago, current 1600 and
     * rateInterval 1000 give 600/60 = 10.
     */
    public double computeDynamicValue(String attributeID, String currValue, boolean rate, int rateInterval){
        double perfValue = -1;

        try {
            double currentValue = Double.parseDouble(currValue);
            double previousValue = 0;
            double previousCollectionTime = 0;
            Properties prevProps = previousRawValues.get(attributeID);
            if(prevProps == null)
            {
            	return perfValue;
            }
            previousValue = Double.parseDouble(prevProps.getProperty("value"));
            previousCollectionTime = Double.parseDouble(prevProps.getProperty("collectiontime"));
            double timeinterval = (System.currentTimeMillis() - previousCollectionTime)/rateInterval;
            double deltaValue = Delta(currentValue, previousValue);
            if(!rate){
            	return deltaValue;
            }else{
            	if(deltaValue <0){
            		perfValue = -1;
            	}else{
            		perfValue = Math.round(deltaValue/timeinterval);
            	}
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        if (perfValue < 0) {
            perfValue = -1;
        }
        return perfValue;
    }

    // Difference between current and previous value, never below zero
    public double Delta(double current, double pre) {
        // For example 50 after 80, as when a counter restarts, gives 0.
        current -= pre;
        if (current < 0) {
            current = 0;
        }
        return current;
    }

    // Overload without display name and updated primary key value
    public Long getRowResid(String mocontainer, String tablename, int scriptid, Collection attributeValues, int tablehealthid, int tableid, Properties oldmos, String monType){
        return getRowResid(mocontainer, tablename, scriptid, attributeValues, tablehealthid, tableid, oldmos, monType, null, null);
    }

	/** This function creates a new MO for every Row and returns the RESOURCEID of the created MO.
	 * It checks that does a particular MO already exists, if yes returns that resourceid.
	 * oldmos should be maintained for getting rid of those MO which are no more being used.
	 * 
	 * @param mocontainer - the Row values separated by '_'
	 * @param tablename - name of the Table being monitored 
	 * */
	public Long getRowResid(String mocontainer, String tablename, int scriptid, Collection attributeValues, int tablehealthid, int tableid, Properties oldmos, String monType, String displayname, String updatedPrimaryKeyValue){
		// -1 means not found or not created. -2 tells parseTable to skip a disabled row.
		Long rowResourceId = -1l;
		ResultSet rs = null;
		ResultSet rs1= null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		String resnameWithUnderscore = ""; 
		boolean datastoreVMWare=false;//check for VMWare->datastore monitor
		Object isPipeLineMOpresent = null; 
		String qmLargeQuery = "";
		boolean isRowIdExists = true;
		String tempId = "";
		try{
			// Escaped pipe symbols in a QueryMonitor row are restored for the resource name
			if(monType.equals("QueryMonitor")) {
				if(mocontainer.indexOf("$!##pIpESymbol##$") != -1){
					String temp = mocontainer;
					mocontainer = mocontainer.replace("$!##pIpESymbol##$","|");
					temp = temp.replace("$!##pIpESymbol##$","_");//Mo Creation esacepe format
					// Rows now use '_' for the escaped pipe in their names. isPipeLineMOpresent is
					// set when a row already exists under the '|' form, which then keeps that
					// name.
					resnameWithUnderscore =  tablename+"_"+temp+"_"+scriptid;	//Handled Pipe with underscore and concat scriptid with mocontainer
					//Its is for previous version check - If pipe line is already monitored.
					ps = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID FROM AM_MANAGEDOBJECT WHERE RESOURCENAME = ?");
					ps.setString(1, tablename+"_"+mocontainer+"_"+scriptid);
					isPipeLineMOpresent = DBUtil.getSingleDataFromDB(ps);
				}
			}
			// Queries longer than 1960 characters are looked up by their stored row id and truncated for the MO name
			if("QueryMonitor".equals(monType) && mocontainer.length() > 1960) {
				ps = AMConnectionPool.getConnection().prepareStatement("SELECT ROWID FROM AM_QUERY_EXETIME_MAPPER WHERE QUERY=? AND RESOURCEID="+scriptid);
				ps.setString(1, mocontainer);
				rs = ps.executeQuery();
				if(rs.next()) {
					tempId = String.valueOf(rs.getInt("ROWID"));
				} else {
					isRowIdExists = false;
				}
				qmLargeQuery =mocontainer;
				mocontainer =mocontainer.substring(0, 1960);
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			if(updatedPrimaryKeyValue !=null && !"".equals(updatedPrimaryKeyValue.trim()) && ("ORACLE-DB-server".equals(monType) || "OraclePDB".equals(monType))) {
		        int underscoreIdx = updatedPrimaryKeyValue.indexOf('_');

		        // Everything after the first '_' becomes the key. For example "old_new1" gives
		        // "new1", and a trailing '_' leaves the key as it was.
		        if (underscoreIdx != -1 && underscoreIdx < (updatedPrimaryKeyValue.length() - 1)) {
		            mocontainer = updatedPrimaryKeyValue.substring(underscoreIdx + 1).trim();
		        }
		    }
			// For example table "Disks", key "C" and script 42 give "Disks_C_42". Datastore rows
			// use the key alone.
			String mo_name = tablename+"_"+mocontainer+"_"+scriptid;
			if("VMWare ESX/ESXi".equalsIgnoreCase(monType) && "DataStore Details".equalsIgnoreCase(tablename)) {
				mo_name = mocontainer;
				datastoreVMWare = true;
			}
			boolean isConfMonitor = ConfMonitorConfiguration.getInstance().isConfMonitor(monType);
			boolean toProceed = false;
			if(("QueryMonitor").equals(monType) && isPipeLineMOpresent == null && !("").equals(resnameWithUnderscore)) {
				tempId = (qmLargeQuery.length() > 1960 && isRowIdExists ) ? ("-1".equals(tempId) ? null : (DBUtil.getResourceNameFromId(tempId) !=null ? tempId : null)) : DBUtil.getResourceIdForResourceName(resnameWithUnderscore);
				if(tempId == null || "".equals(tempId)) {
					toProceed = false;
				}else {
					rowResourceId = Long.parseLong(tempId);
					toProceed = true;
				}
				
			}
			else if(("QueryMonitor").equals(monType) && qmLargeQuery.length() > 1960 && isRowIdExists) {
				
				tempId = "-1".equals(tempId) ? null : (DBUtil.getResourceNameFromId(tempId) != null ? tempId : null);
				if(tempId == null || "".equals(tempId)) {
					toProceed = false;
				}else {
					rowResourceId = Long.parseLong(tempId);
					toProceed = true;
				}
			}else if (oldmos != null && oldmos.containsKey(mo_name)) {
				// previously monitored now needs to monitored
				rowResourceId = Long.parseLong(oldmos_resid.getProperty(mo_name));
				toProceed = true;
			} else {
				String query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCENAME=?";	//No I18N
			    // Tables configured as secondary keep their rows in the secondary managed object
			    // table, so the lookup goes there.
			    if (ConfMonitorConfiguration.getInstance().isSecondaryMOTable(monType, tablename)) {
					query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_Secondary_ManagedObject WHERE RESOURCENAME=?";
				}
			     ps1 = AMConnectionPool.getConnection().prepareStatement(query);
			     ps1.setString(1, mo_name);
			     rs1 = AMConnectionPool.executeQuery(ps1);
			    if(rs1.next()) {
			    	rowResourceId = rs1.getLong("RESOURCEID");
					displayname =rs1.getString("DISPLAYNAME");
					toProceed = true;
			    }
			}
			
			if(toProceed) {
				// A changed primary key renames the existing row instead of creating a new one.
				// The display name is also set when none was known.
				if(updatedPrimaryKeyValue!= null && !"".equals(updatedPrimaryKeyValue.trim()) && isConfMonitor) {
					PreparedStatement psQuery = null;
					try {
						String updatedMOValue  = tablename+"_"+updatedPrimaryKeyValue+"_"+scriptid;
						int count = 1;
						String updateQueryForDisplayName = "UPDATE AM_ManagedObject SET RESOURCENAME=? WHERE RESOURCEID=?";
						if(displayname != null && !displayname.isEmpty()) {
							psQuery =  AMConnectionPool.getPreparedStatement(updateQueryForDisplayName);
							psQuery.setString(count++, updatedMOValue);
						} else {
							updateQueryForDisplayName = "UPDATE AM_ManagedObject SET RESOURCENAME=?, DISPLAYNAME= ? WHERE RESOURCEID=?";
							psQuery =  AMConnectionPool.getPreparedStatement(updateQueryForDisplayName);
							psQuery.setString(count++, updatedMOValue);
							psQuery.setString(count++, updatedPrimaryKeyValue);
						}
						psQuery.setLong(count, rowResourceId);
						psQuery.executeUpdate();
						AMLog.debug("AMScriptDataCollector : Updated resourcename for tabular MO with resourceid : "+rowResourceId+" from Old MO = "+mo_name+" to Updated MO = "+updatedMOValue+" and Monitor Type : "+monType);

					} catch (Exception ex) {
						AMLog.debug("AMScriptDataCollector : getRowResid() : Exception occur in updating the MO value by UpdatedPrimary key of the Tabular MO with resourceid : "+rowResourceId+" of Monitor Type : "+monType);
						ex.printStackTrace();
					}
					finally {
						AMConnectionPool.closePreparedStatement(psQuery);
					}
				}
				// Query monitor rows get their name refreshed when the display differs from the
				// key or the '_' naming must be applied.
				if(monType.equals("QueryMonitor")) {
					displayname = DBUtil.getDisplaynameforResourceID(String.valueOf(rowResourceId));
					if(!mocontainer.equals(displayname) || ( !("").equals(resnameWithUnderscore) && isPipeLineMOpresent == null)) {
						String newMoName = mocontainer.length()>100?mocontainer.substring(0,100):mocontainer;
						updateMOname(mo_name, rowResourceId, newMoName);
					}
					// The '_' form entry is dropped only while it is still marked ABSENT.
					oldmos.remove(resnameWithUnderscore,"ABSENT");
				}
				// A disabled row is marked PRESENT so it is not treated as missing, and -2 makes
				// parseTable skip its values.
				if (disabledRows.contains(rowResourceId))
					{
					if(oldmos != null) {
						oldmos.setProperty(mo_name, "PRESENT" );

					}
					return -2l;
					}
				// Marking PRESENT is what keeps a row out of deletion and unmanaging in
				// updateResponse.
				if(del.equals("true") || "unmanage".equals(scriptrow) || "delete".equals(scriptrow) ||  monType.equals("QueryMonitor") || monType.equals("ApplogQueryMonitor") || isConfMonitor) {
					if(oldmos != null) {
						oldmos.setProperty(mo_name, "PRESENT" );
					}
				}

				// Typed monitors push a display name change to the row when it differs from the
				// one recorded last poll.
				if (isConfMonitor && displayname != null) {
					String moDisplayName = oldmos_displayname.getProperty(mo_name);
					if(("QueryMonitor").equals(monType) && isPipeLineMOpresent == null && !("").equals(resnameWithUnderscore)) {
						moDisplayName = displayname;
					}
					try {
						if(monType.equals("QueryMonitor")) {
							displayname = displayname.replace("$!##pIpESymbol##$","|");
						}
						if (moDisplayName != null && !moDisplayName.equals(displayname)) {
							AMSecondaryManagedObjectDao.updateManagedObjectDisplayName(rowResourceId, displayname);
							AMLog.debug("AMScriptDataCollector : Updated display name for tabular MO with resourceid : "+rowResourceId+" Monitor Type : " +monType);
						}
					} catch (Exception ex) {
						AMLog.debug("AMScriptDataCollector : getRowRsid() : Exception occur in updating displayName of the Tabular MO with resourceid : "+rowResourceId+" of Monitor Type : "+monType);
						ex.printStackTrace();
					}
				}
			// Existing datastore rows are mapped under their host if that link is missing, with
			// the optional host RCA mapping.
			if(datastoreVMWare && !DBUtil.isParentChildMapped(Long.valueOf(scriptid), rowResourceId)) {
				DBUtil.insertParentChildMapper(Long.valueOf(scriptid), rowResourceId);//VMWare-DataStore-parentid-childMo
				if(DBUtil.getGlobalConfigValueasBoolean("am.vmware.esx.datastore.rca.mapping")) {
					VMMonitorDBUtil.insertDatastoreToEsxRCAMapping(scriptid, rowResourceId); //DS to ESX rca mapping
				}
			}
				// The query types make sure each attribute of the row has RCA entries, adding them
				// only where none exist. All other types return the id here.
				if(("QueryMonitor").equals(monType) || ("ApplogQueryMonitor").equals(monType)){
					PreparedStatement pStmt = null;
					ResultSet result = null;					
					Statement toinsert = null;
					try {
						Iterator attributeItr = attributeValues.iterator();
						toinsert = AMConnectionPool.getConnection().createStatement();
						int count = -1;
						pStmt = AMConnectionPool.getPreparedStatement("select count(1) from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID = ? AND CHILDRESOURCEID = ?");
						while(attributeItr.hasNext()) {
							count = -1;
							String attributeStr = (String) attributeItr.next();
							pStmt.setInt(1, Integer.valueOf(attributeStr));
							pStmt.setLong(2, rowResourceId);						
						    result = AMConnectionPool.executeQuery(pStmt);					   		
					   		if(result.next()) {
					   			count = result.getInt(1);					 		
					   		}
					   		if(count == 0){
					   			// The health attribute gets a rules entry but no mapping to
					   			// itself.
					   			if(!(String.valueOf(tablehealthid)).equals(attributeStr)) {
									String rcamapperentry = "insert into AM_RCAMAPPER values ("+rowResourceId+","+tablehealthid+","+rowResourceId+","+Integer.valueOf(attributeStr)+")";
									toinsert.addBatch(rcamapperentry);
								}
							
								String rcarulesmapper  =  "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowResourceId+","+Integer.valueOf(attributeStr)+",1)";
								toinsert.addBatch(rcarulesmapper);
					   		}	
							AMConnectionPool.closeResultSet(result);
							result = null;
						}
						if(!toinsert.equals(null)) {
							toinsert.executeBatch();
							toinsert.clearBatch();
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					finally {
						AMConnectionPool.closePreparedStatement(pStmt);
						if(toinsert != null) {
							toinsert.close();
						}
						try {
							if(result!=null && !result.isClosed()) {
								AMConnectionPool.closeResultSet(result);
							}
						}
						catch(SQLException sqle){
							AMLog.debug("AMScriptDataCollector : getRowResid() : Exception while closing AM_RCAMAPPER ResultSet",sqle);
						}						
					}
				}
				else {
					return rowResourceId;
				}
			}
			else {
				// The execution time row is not created here.
				if(monType.equals("QueryMonitor") && ("Execution Time").equals(tablename)) {
					return -1l;
				}
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				

				// For example table "Disks" gives "SCRIPT_Disks_ROW" for script monitors,
				// "QueryMonitor_Disks_ROW" for query monitors and "<type>_Disks_ROW" otherwise.
				String rowresourcetype = "SCRIPT_" + tablename + "_ROW";	//No I18N

				monType = monType .trim();
				tablename = tablename.trim();
				if(monType != null && monType.equals("QueryMonitor")) {
					rowresourcetype = "QueryMonitor_" + tablename + "_ROW";                 //No I18n
				} else                                                //No I18n
				if(monType != null && monType.equals("Script Monitor")) {
					rowresourcetype = "SCRIPT_" + tablename + "_ROW";        //No I18n
				}
				else {
					rowresourcetype = monType + "_" + tablename + "_ROW";        //No I18n
				} 				
				//Secondary MOs for conf monitors are stored in the secondary MO table.
				if (ConfMonitorConfiguration.getInstance().isSecondaryMOTable(monType, tablename)) {
					AMSecondaryManagedObject secondaryManagedObject = new AMSecondaryManagedObject();
					secondaryManagedObject.setResourceName(mo_name);
					secondaryManagedObject.setDisplayName(displayname != null ? displayname : mocontainer);
					secondaryManagedObject.setType(rowresourcetype);
					AMSecondaryManagedObjectDao.createSecondaryMO(secondaryManagedObject);
					rowResourceId = secondaryManagedObject.getResourceId();
					AppManagerUtil.logSecondaryMOaddition(secondaryManagedObject, monType);
				} else {
					AMManagedObject ammo = new AMManagedObject();
					ammo.setType(rowresourcetype);
					// Display names are cut to 100 characters, and the resource name keeps the
					// full key.
					if( mocontainer.length() > 100) {
					  mocontainer = mocontainer.substring(0,100);
					}
					ammo.setDISPLAYNAME(displayname != null ? displayname : mocontainer);	
					ammo.setRESOURCENAME(mo_name);
					ammo.setDESCRIPTION("Script Table  Monitoring: for " + mo_name);
					dao.create(ammo);
					rowResourceId = (long)ammo.getRESOURCEID();

					// Scalar query result rows of ApplogQueryMonitor get their scalar MO mapping here
					if ("ApplogQueryMonitor".equals(monType) && "Scalar Query Results".equals(tablename)) {
						try {
							ApplogQueryUtil.handleScalarMoCreation(scriptid, mocontainer, rowResourceId);
						} catch (Exception e) {
							AMLog.debug("AMScriptDataCollector :: Error in ApplogQueryMonitor scalar MO mapper insertion: " + e.getMessage());
						}
					}
				}
				// Script and query monitors also record the row under its table.
				if(monType != null && (monType.equals("QueryMonitor") || monType.equals("Script Monitor"))) {
					rowEntry(scriptid,tableid,rowResourceId);										
				}				
			Statement toinsert= null;
			try
			{				
				//Handling Created MOs based on templates
				toinsert = AMConnectionPool.getConnection().createStatement();
				String parentTableName = null;
				try {
					parentTableName = ConfMonitorConfiguration.getInstance().getParentTable(monType, tablename);
				} catch (Exception e) {
					// Non-CONF monitors have no parent table configured; log compactly without a stack trace.
					AMLog.debug("AMScriptDataCollector::getRowResid NEW_MO_PATH getParentTable exception (expected for non-CONF monitors): " + e.getMessage() + " monType=" + monType + " tablename=" + tablename);
				}
				String parentResid = "";
				if (parentTableName != null && !"".equals(parentTableName.trim())) {
					String delimiter = ConfMonitorConfiguration.getInstance().getPrimaryColumnDelimiter(monType, tablename);
					// The parent row's name is built from the part of the key before the
					// configured delimiter. For example key "vol1:d2" with ':' looks up "<parent
					// table>_vol1_<script id>".
					String resourceName = parentTableName + "_" + mocontainer.substring(0, mocontainer.indexOf(delimiter)) + "_" + scriptid;
					if(ConfMonitorConfiguration.getInstance().isSecondaryMOTable(monType, parentTableName)) {
						AMSecondaryManagedObject parentMO = AMSecondaryManagedObjectDao.getSecondaryMOForResourceName(resourceName);
						parentResid = parentMO != null && parentMO.getResourceId() > 0 ? String.valueOf(parentMO.getResourceId()) : null;
					} else {
						parentResid = DBUtil.getResourceIdForResourceName(resourceName);
					}					
					AMLog.info("AMScriptDataCollector ::: Parent resourceid : " + parentResid + " Childresouurceid : " + rowResourceId);
					if(parentResid != null) {
						DBUtil.insertParentChildMapper(Long.valueOf(parentResid), rowResourceId);
					}
				} else {
					DBUtil.insertParentChildMapper(Long.valueOf(scriptid), rowResourceId);
				}
				// With RCA enabled, each attribute maps to the row's health, except health itself,
				// and gets a rules entry.
				if (FaultUtil.isRCAEnabled()) {				
					Iterator attributeItr = attributeValues.iterator();
					while(attributeItr.hasNext()) {
						String attributeStr = (String) attributeItr.next();
						if(!(String.valueOf(tablehealthid)).equals(attributeStr)) {
							String rcamapperentry = "insert into AM_RCAMAPPER values ("+rowResourceId+","+tablehealthid+","+rowResourceId+","+Integer.parseInt(attributeStr)+")";
							toinsert.addBatch(rcamapperentry);
						}
						String rcarulesmapper  =  "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+rowResourceId+","+Integer.parseInt(attributeStr)+",1)";
					
						toinsert.addBatch(rcarulesmapper);
					}
				}
				try {
					if(datastoreVMWare) {
						// New datastore rows are also mapped under the host's parent with a fixed
						// parent attribute.
						long datacenterID = DBUtil.getParentIdForChildMo(Long.valueOf(scriptid));
						if(datacenterID != -1) {
							DBUtil.insertParentChildMapper(datacenterID, rowResourceId);
							String rca2 = "insert into AM_RCAMAPPER values("+datacenterID+",18,"+rowResourceId+","+tablehealthid+")";
							toinsert.addBatch(rca2);
						}
						
						if(DBUtil.getGlobalConfigValueasBoolean("am.vmware.esx.datastore.rca.mapping")) {
							VMMonitorDBUtil.insertDatastoreToEsxRCAMapping(scriptid, rowResourceId); //DS to ESX rca mapping
						}
					}
					else {
						// The default parent link maps the script's health to the row's health.
						// "REST API Step" tables use a fixed parent attribute id instead.
						String rca2 = "insert into AM_RCAMAPPER values("+scriptid+","+healthid+","+rowResourceId+","+tablehealthid+")";	//No I18N
						if("REST API Step".equals(tablename)) {
							int healthidofScripts = 68511;
							rca2 = "insert into AM_RCAMAPPER values("+scriptid+","+healthidofScripts+","+rowResourceId+","+tablehealthid+")";	//No I18N
						} else if("ORACLE-DB-server".equals(monType) && DBServersCommonUtil.commonComponentsListRACInstance.contains(tablename)) {
							String oracleRACResID = DBUtil.getParentID(scriptid, "ORACLE-RAC");//No I18N
							if(!("").equalsIgnoreCase(oracleRACResID)) {
								boolean allowAllRACNodestoEscalateAlarmForCommonChildMOs = DBUtil.getGlobalConfigValueasBoolean("allowAllRACNodestoEscalateAlarmForCommonChildMOs"); //No I18N
								if(allowAllRACNodestoEscalateAlarmForCommonChildMOs) {
									toinsert.addBatch(rca2);
								}
								rca2 = "insert into AM_RCAMAPPER values("+Long.parseLong(oracleRACResID)+",75561,"+rowResourceId+","+tablehealthid+")";	//Oracle-server healthid for RAC Instances
							}
						}
						
						// Rows of a child table are mapped under their parent table row
						if(parentTableName != null && !("").equals(parentTableName.trim())) {
							String parentTableHealthId = AMAttributesCache.getHealthId(monType+"_"+parentTableName+"_ROW");//No I18N
							if(parentTableHealthId != null) {
								AMLog.debug("AMScriptdatacollector :: getRowResid: parentTableHealthID : "+parentTableHealthId);
								rca2 = "insert into AM_RCAMAPPER values("+Integer.parseInt(parentResid)+","+Integer.parseInt(parentTableHealthId)+","+rowResourceId+","+tablehealthid+")";	//No I18N
							} else {
								AMLog.debug("AMScriptdatacollector :: getRowResid: parentTableHealthID is null for resource : "+monType+"_"+parentTableName+"_ROW");
							}
						}
						// The parent-to-row RCA mapping is added only when the template relates the two attributes.
						if (healthid > 0 && tablehealthid > 0) {
							boolean isRelated = AttributesDependencyUtil.isAttributesRelatedInTemplate(
							    scriptid, healthid, tablehealthid);
							if (isRelated) {
								toinsert.addBatch(rca2);
							} else {
								AMLog.debug("AMScriptDataCollector::getRowResid NEW_MO_PATH SKIPPED parent-to-child RCA - no template relationship configured");
							}
						} else {
							AMLog.debug("AMScriptDataCollector::getRowResid NEW_MO_PATH SKIPPED parent-to-child RCA - invalid healthid or tablehealthid");
						}
						// The mapper placeholder with ROWID -1 for this query is claimed by the
						// new row.
						if ( monType != null && monType.equals("QueryMonitor") && qmLargeQuery.length() > 0) {
							PreparedStatement pstmt = null;
							ResultSet rslt = null;
							int tabId = -1;
							try {
								pstmt = AMConnectionPool.getPreparedStatement("SELECT TABLEID FROM AM_QUERY_EXETIME_MAPPER WHERE RESOURCEID = "+scriptid+" AND QUERY=? AND ROWID=-1");
								pstmt.setString(1, qmLargeQuery);
								rslt = pstmt.executeQuery();
								if(rslt.next()) {
									tabId = rslt.getInt("TABLEID");
								}
								AMConnectionPool.closeResultSetandPrepStmt(rslt, pstmt);
								pstmt = AMConnectionPool.getPreparedStatement("update AM_QUERY_EXETIME_MAPPER set ROWID=? where QUERY=? AND TABLEID=?");
								pstmt.setLong(1, rowResourceId);
								pstmt.setString(2, qmLargeQuery);
								pstmt.setInt(3, tabId);
								pstmt.executeUpdate();
								AMConnectionPool.closePreparedStatement(pstmt);								
							}
							catch(Exception e) {
								e.printStackTrace();								
							}
							finally {
								AMConnectionPool.closeResultSetandPrepStmt(rslt, pstmt);
							}
						}
					}

				}
				catch(Exception exc) {
					exc.printStackTrace();
				}



				// All queued RCA statements run together. Failures are printed and the row id is
				// still returned.
				toinsert.executeBatch();
				if(datastoreVMWare) {
					VMMonitorDBUtil.insertDatastoreResourceMapper(mo_name ,scriptid,"VMWare ESX/ESXi" ,System.currentTimeMillis());
				}
			}
			catch (Exception  exc) {
				exc.printStackTrace();
			}finally{
				if(toinsert != null){
					toinsert.close();
				}
			}
			// A new row takes the thresholds and templates of its parent. The audit entry is
			// written only when the parent has already been polled.
			if(rowResourceId!=-1) {
				Long parentIDforChildMO = DBUtil.getParentIdForChildMo(rowResourceId);
				if(parentIDforChildMO != -1) {
					AMPredefinedThresholdConfiguration.updateThreshold(rowResourceId, parentIDforChildMO);
					AttributesDependencyUtil.applyAvailableTemplateForResource(-1L,rowResourceId,DBUtil.getResourceType(String.valueOf(parentIDforChildMO)), true);
					String query = "Select LAST_POLLED from AM_MONITOR_ERRORS where RESOURCEID = "+parentIDforChildMO;
					String lastPolledTime = DBQueryUtil.getStringResponseForQuery(query);
					if(lastPolledTime != null) {
						ThresholdAssociationUtil.auditForNewRowTemplateAssociationOrDeletion(rowResourceId, parentIDforChildMO, true);
					}
				}
			}
			}
		}catch(Exception exc) {
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
		}
		return rowResourceId;
	}

	/**Updates the resource table's resourcename, displayname and description for a script monitor
	 * @param mo_name
	 * @param resourceid
	 * @param displayname
	 */
	private void updateMOname(String mo_name, Long resourceid, String displayname) {

		// Sets name, display name and description of the row in one update. Failures are printed.
		PreparedStatement ps = null;
		try {
			String description = "Script Table  Monitoring: for " + mo_name;
			ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject SET RESOURCENAME=?, DISPLAYNAME= ?,DESCRIPTION =? WHERE RESOURCEID = ?");

			ps.setString(1, mo_name);
			ps.setString(2, displayname);
			ps.setString(3, description);
			ps.setLong(4, resourceid.longValue());

			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);

		}
	}

	/**
	 * Records the row under its script and table. Failures are printed only.
	 */
	private void rowEntry(int resourceid,int tableid,Long rowid)
	{
		try
		{
			String qry = "insert into AM_TABLE_ROWS values("+resourceid+","+tableid+","+rowid+")";
			AMConnectionPool.executeUpdateStmt(qry);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}

	/**
	 * For example <--table "Disks" starts--> loses its markers, "starts", "table" and both quotes,
	 * leaving Disks.
	 */
	protected static String getTablename(String line) {
		// Table starts table "abte3"
		String toreturn = line.replaceFirst("<--", "");
		toreturn = toreturn.replaceFirst("-->", "");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("starts", "");
		toreturn = toreturn.replaceFirst("table", "");
		toreturn = toreturn.trim();
		toreturn = toreturn.replaceFirst("\"", "");
		toreturn = toreturn.replaceFirst("\"", "");
		toreturn = toreturn.trim();

		return toreturn;
	}

	/**
	 * Returns the next free attribute id of at least 20001: the largest existing id of 20000 or
	 * more plus one, or 20001 when none exists or the query fails. For example a maximum of 20005
	 * gives 20006.
	 */
	public static int getAttributeId() {
		ResultSet rs = null;
		String query = "select max(attributeid) from AM_ATTRIBUTES where attributeid>=20000";
		int temp_attid = 20000;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next()) {
				if (rs.getString(1) != null) {
					if (!rs.getString(1).equalsIgnoreCase("null"))
						temp_attid = rs.getInt(1) + 1;
					else
						temp_attid = ++temp_attid;
				} else {
					temp_attid = ++temp_attid;
				}
			} else {
				temp_attid = ++temp_attid;
			}
		} catch (SQLException sqlexc) {
			temp_attid = ++temp_attid;
			sqlexc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return temp_attid;
	}

	/**
	 * Derives availability from exit codes and failure flags and applies the availability and
	 * response time thresholds. It then stores a summary row with RCA health (-1 stored as 5) and
	 * the response time in this monitor's numeric table.
	 */
	public void alertGeneration(int resourceid, boolean isScriptexecutionfailed) {
		AMConnectionPool.getInstance();
		if (!isScriptexecutionfailed) {
			// Exit code 0 on a remote run lets exit_code1 decide. On a local run the field keeps
			// its current value.
			if (exit_code == 0l) {
				if(serversite != null && (serversite.equals("2"))){
					if(exit_code1!=0) {
						availability = 0;
					}else {
						availability = 1;
						error_message = "";
					}
				}
			} else {
				availability = 0;
				if(custom_error_message.indexOf("Exit code") != -1){
                    error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
                }
				else if (error_message.trim().equals("")) {
					error_message = FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text.url", new String[] {String.valueOf(exit_code), url });				
				}
			}
		} else{
			if (connectException) {
				availability = 0;
                error_message = FormatUtil.getString("am.scripthost.connectexception.error");
                custom_error_message = error_message;
            } else if(isTimedoutOccurs) {
                availability = 0;
                error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
                custom_error_message = error_message;
            }else{
                availability = 0;
                if(custom_error_message.indexOf("Exit code") != -1){
                    error_message = FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text", new String[]{custom_error_message, url});
                    custom_error_message = error_message;
                }
            }				
        }
		
		if(healthid == 4301) {
			responsetimeid = 4303;
		}
		// A script-supplied message replaces the computed one, and an up result then clears it.
		if(scriptmessage) {
			error_message = message;
		}

		try {
			if(availability == 1){
			     error_message = "";
            }
			thresholdobj.applyThreshold(resourceid, availabilityid, availability, collectiontime, error_message);
			thresholdobj.applyThreshold(resourceid, responsetimeid, responseTime, collectiontime);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		int health = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime);
		if(health == -1){
            health = 5;
        }
		// The response time is concatenated as a double, for example "1234.0".
		String query = "insert into AM_ManagedObjectData values(" + resourceid + "," + availability + "," + health + "," + responseTime + "," + collectiontime + ")";
		String query2 = "insert into " + scalar_numeric + " values(" + resourceid + "," + responsetimeid + "," + responseTime + "," + responseTime + "," + collectiontime + ")";

		try {
			AMConnectionPool.executeUpdateStmt(query);
			AMConnectionPool.executeUpdateStmt(query2);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Attribute definitions come from the resource's own mapping.
	 */
	public void insertAttributes(int resourceid, char delimiter, HashMap ht) {
		ArrayList attributes = new ArrayList();
		Properties p = new Properties();
		HashMap op_exp = parseAttributes(resourceid, attributes, p);
		tablesEntry(op_exp, ht, attributes, resourceid, p);
	}

	/**
	 * Definitions come from the type (baseid), and values are stored under resourceid.
	 */
	public void insertAttributes(int resourceid, char delimiter, HashMap ht, int baseid) {
		ArrayList attributes = new ArrayList();
		Properties p = new Properties();
		HashMap op_exp = parseAttributes(baseid, attributes, p);
		tablesEntry(op_exp, ht, attributes, resourceid, p);
		
	}

	/**
	 * Stores each expected attribute's parsed value. Strings go to the string table with pattern
	 * matching, numbers (after optional processing) to the numeric table with queued threshold
	 * checks, and configuration attributes are saved through insertConfigurationDetails. "N.D",
	 * "-" and blank are skipped. updateErrorMessage reads the reserved status keys first.
	 */
	public void tablesEntry(HashMap op_exp, HashMap ht, ArrayList attributes, int resourceid, Properties att_mapper) {
		double scriptresponsetime = 0.0;
		updateErrorMessage(op_exp, ht, resourceid);
		Hashtable scalarRawvalues = new Hashtable();
		HashMap configMap = new HashMap();
		ArrayList<HashMap<String,String>> thresAttrsList=new ArrayList<HashMap<String,String>>();
		
		for (int i = 0; i < attributes.size(); i++) {
			String query = null;
			int temp = -1;
			try {
				// An attribute with no id, or a non-numeric one, keeps -1 for temp and is logged.
				String props_val = att_mapper.getProperty((String) attributes.get(i));
				boolean configAtt = false;
				if (props_val != null) {
					try {
						temp = Integer.parseInt(props_val);
					} catch (Exception exc) {
						AMLog.debug("1. There is no required attributeid");
					}
				} else {
					AMLog.debug("2. There is no required attributeid");
				}
				if(configidList != null && configidList.contains(props_val)) {
					configAtt = true;
				}
				// A missing value becomes the text "null" here, which is not a no-data marker.
				String attrValue = String.valueOf(ht.get(attributes.get(i)));
				boolean verifyNodata = false;
				if(attrValue != null && ((attrValue.trim().equalsIgnoreCase("N.D")) || ("".equals(attrValue.trim())) || ("-".equals(attrValue.trim())))) {
					verifyNodata = true;
				}
				if(verifyNodata) 
				{
					// no data for this attribute, nothing is stored
				}
				else if (!(String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("numeric") || String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("float"))) {
					String message="";
					String attribute = String.valueOf(attributes.get(i));
					String value = String.valueOf(ht.get(attribute));
					if(!configAtt) {
						query = "insert into " + scalar_string + " values(?,?,?,?)";
						PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement(query);
						try {
							ps.setInt(1, resourceid);
							ps.setInt(2, temp);
							ps.setString(3, value);
							ps.setLong(4, collectiontime);
							ps.executeUpdate();
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
						// Pattern thresholds apply only to non-null values of attributes that have
						// a threshold.
						if (ht.get(attributes.get(i)) != null) {
							if (Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))) {
								thresholdobj.applyPatternMatcher(resourceid, temp, (String) ht.get(attributes.get(i)), collectiontime, message);
							}
						}
					} else {
						String val = (String)ht.get(attributes.get(i));
								if(val != null) {
								configMap.put(props_val, val);
								}
					}
				} else if(String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("numeric") || String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("float")) {
					AMLog.info("Script DC : [#" + resourceid + "#] Numeric attrbutes");
					String temporary = null;
					double value = -1;
					boolean proceed = true;
					if (ht.get(attributes.get(i)) != null && !ht.get(attributes.get(i)).equals("")) {
						try {
							// Attributes with data handling rules are processed with baseid -1, so
							// their raw value is keyed by attribute id alone.
							if(dataMap != null && dataMap.containsKey(props_val)) {
								HashMap attrdatamap = (HashMap) dataMap.get(props_val);
								if(ht.get(attributes.get(i)) != null) {
									scalarRawvalues.put(props_val, (String) ht.get(attributes.get(i)));
								}
								long resid = Long.parseLong(String.valueOf(resourceid));
								value = getProcessedValue(attrdatamap, scalarRawvalues, -1, resid, true);
							} else {
								value = Double.parseDouble(String.valueOf(ht.get(attributes.get(i))));
							}

							if(scalarrawattlist != null && scalarrawattlist.contains(props_val)) {
								scalarRawvalues.put(props_val, value);
							}

							// Values of attributes ending in ".response_time" are summed for the
							// 4301 health id case below.
							if (((String) attributes.get(i)).endsWith(".response_time")) {
								scriptresponsetime = scriptresponsetime + value;
							}


							if(configAtt) {
								configMap.put(props_val, value);
							}

							// For custom collectors a processed -1 means missing and is not
							// stored.
							if(!(amcreated.equalsIgnoreCase("NO"))) {
								if(value != -1) {
									proceed = true;
								} else {
									proceed = false;
								}
							}
							if(proceed && !configAtt ) {
								query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + value + "," + value + "," + collectiontime + ")";
								if (Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))) {
									// Float attributes are checked as decimals ("3") and numeric
									// ones as whole numbers ("0").
									if ((String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("float"))) {
										thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(resourceid), String.valueOf(temp), String.valueOf(value), "3"));
									} else {
										thresAttrsList.add(thresholdobj.addToApplyThresholdList(String.valueOf(resourceid), String.valueOf(temp), String.valueOf(value), "0"));
									}
								}
							}
						} catch (NumberFormatException nfe) {
							query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + temporary + "," + temporary + "," + collectiontime + ")";
							AMLog.fatal("Script DC :[#" + resourceid + "#]Query Failed:: ===>" + query);
						}
					} else {
						query = "insert into " + scalar_numeric + " values(" + resourceid + "," + temp + "," + temporary + "," + temporary + "," + collectiontime + ")";
					}
					if(proceed && !configAtt) {
						AMConnectionPool.executeUpdateStmt(query);
					}
				}
			} catch (SQLException sqlexc) {
				sqlexc.printStackTrace();
			}
			if(!configMap.isEmpty()) {
                NewMonitorUtil.insertConfigurationDetails(configMap, resourceid, collectiontime, false);
            }

		}//end of for loop
		// Queued threshold checks run once after all attributes are stored.
		thresholdobj.applyThresholdForMultipleAttrs(thresAttrsList, collectiontime);
		
		if(healthid == 4301) {
			responseTime=scriptresponsetime;
		}

	}

	/**
	 * Logs whether expected and produced counts match, then reads the reserved output keys:
	 * script_availability (exit code), script_health, script_message, script_rca_message,
	 * script_responsetime and the custom_dc error pair. Message keys are localized with
	 * comma-split arguments, for example "key.x" with "a,b" becomes FormatUtil.getString("key.x",
	 * {"a","b"}).
	 */
	protected void updateErrorMessage(HashMap op_exp , HashMap ht , int resourceid){	
		
		if(op_exp.size() == ht.size()) {
			AMLog.warning("Both the expected output and the produced output are same in number for resource " + resourceid); 
		} else {
			AMLog.debug("Both the expected output and the produced output are different in number for resource " + resourceid);
		}
		if(ht.get("script_availability") != null) {
			scriptmessage = true;
			try {
				// Both exit codes take the reported availability, so a nonzero value marks the
				// monitor down in alertGeneration.
				exit_code = Long.parseLong(String.valueOf(ht.get("script_availability")).trim());
				exit_code1 = exit_code;
			}catch (Exception ex) {
				ex.printStackTrace();	
			}
			if(!amcreated.equals("YES")) {
				message = FormatUtil.getString("am.webclient.scriptavail.value")+" "+exit_code1;
				}
			if(ht.get("script_message") != null) {
				if(ht.get("script_message_args") != null) {
					message = FormatUtil.getString((String)ht.get("script_message"),getArgs((String)ht.get("script_message_args")));
				} else {
					message = FormatUtil.getString((String)ht.get("script_message"));
				}
			}
		}
		if(ht.get("script_health") != null) {
			scripthealth = true;
			try {
				health = Integer.parseInt((String)ht.get("script_health"));
			}catch (Exception ex) {
				ex.printStackTrace();	
			}
			if(ht.get("script_health_message") != null) {
				if(ht.get("script_health_message_args") != null) {
					healthmessage = FormatUtil.getString((String)ht.get("script_health_message"),getArgs((String)ht.get("script_health_message_args")));
				} else {
					healthmessage = FormatUtil.getString((String)ht.get("script_health_message"));
				}
			}
		}
		if(ht.get("script_rca_message") != null) {
			if(ht.get("script_rca_message_args") != null) {
				availaiblityRCAmessage = FormatUtil.getString((String)ht.get("script_rca_message"),getArgs((String)ht.get("script_rca_message_args")));
			} else {
				availaiblityRCAmessage = FormatUtil.getString((String)ht.get("script_rca_message"));
			}
		}
		if(ht.get("script_responsetime") != null) {
			try {
				responseTime = Double.parseDouble(String.valueOf(ht.get("script_responsetime")).trim());
			}catch (Exception ex) {
				ex.printStackTrace();	
			}
			
		}
		// Message first and code second, since updateResponse reads them by position.
		if(ht.get("custom_dc_error_message") != null) {
			custom_errors.add(ht.get("custom_dc_error_message"));
			
		}
		if(ht.get("custom_dc_error_code") != null) {
			custom_errors.add(ht.get("custom_dc_error_code"));
			
		}
		
	}

	/**
	 * Splits on commas without trimming, so "a, b" gives "a" and " b".
	 */
	private String[] getArgs(String string) {
		return string.split(",");
	}

    /**
     * Loads the previous raw values of scalar counter attributes into previousRawValues.
     * Attributes tied to collection components are read at each component's last collection time,
     * and the rest at the resource's newest collection time. Configuration and expression-only
     * attributes are skipped.
     */
    public void getScalarRawValues(String monType , int resourceid){
    	
        ResultSet rs = null;
        ResultSet rs1 = null;

        try {
        	boolean commonAttrExist = false;
    		StringBuffer sb = new StringBuffer();
    	    LinkedHashMap performanceDataCollectionMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monType);
    	    sb.append("SELECT ");
    		boolean queryContainsColumn = false;
    		
    		HashMap dataHandlingMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(monType);
    		HashMap <String,Integer> expressionAloneAttributes = (HashMap<String,Integer>)dataHandlingMap.get("ExpressionAttributesAlone");
    	    if(performanceDataCollectionMap != null){
    	    	StringBuffer sb1 = new StringBuffer();
    	    	String filteredType = AMSecurityUtil.matchResourceTypeNamePattern(monType);
    	    	if(filteredType != null){
	        		// The type name must pass the pattern check before it is placed in the query,
	        		// and otherwise no value is loaded.
	        		String query = "select md.COMPONENTNAME,md.LAST_COLLECTION_TIME from AM_GLOBAL_DISABLECOLLECTION gd,AM_MONITOR_DISABLECOLLECTION md where gd.COMPONENTNAME=md.COMPONENTNAME and gd.COMPONENT_DETAILS like '%AttributeId%' and md.LAST_COLLECTION_TIME>0 and md.resourceid="+resourceid+" and gd.MONITORTYPE='"+filteredType+"'" ;  
	        		rs = AMConnectionPool.executeQueryStmt(query);
		            
	            	ArrayList allMappedAttributes = new ArrayList();
	            	boolean componentsExist = false;
	            	while(rs.next()){
	            		componentsExist=true;
	            		sb1 = sb1.delete(0,sb1.length());
	            		sb1.append("SELECT ");
	            		
	            		Properties dcComponentProps = (Properties)performanceDataCollectionMap.get(rs.getString("COMPONENTNAME"));
	            		int attrCount = 0;
	            		ArrayList mappedAttributes = (ArrayList )dcComponentProps.get("MappedAttributes");
	            		for(int i=0;i<mappedAttributes.size();i++){
	            			String attributeID = String.valueOf(mappedAttributes.get(i));
	            			// A mapped attribute is selected only when it is a raw scalar, not
	            			// configuration and not expression-only.
	            			if((configidList == null || configidList.isEmpty() || !configidList.contains(attributeID)) && (expressionAloneAttributes == null || !expressionAloneAttributes.containsKey(attributeID) || expressionAloneAttributes.get(attributeID)!=1) && scalarrawattlist.contains(mappedAttributes.get(i))){
	            				sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
	            				sb1.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+mappedAttributes.get(i)));
	            				sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
	            				sb1.append(",");
	            				allMappedAttributes.add(mappedAttributes.get(i));
	            				attrCount++;
	            			}
	            		}
	            		// A component with no selectable attribute issues no query.
	            		if(attrCount > 0){
	            			sb1.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
	            			sb1.append(" WHERE RESOURCEID = ").append(resourceid);
	            			sb1.append(" AND COLLECTIONTIME = "+rs.getLong("LAST_COLLECTION_TIME"));
	            			try{
	            				rs1 = AMConnectionPool.executeQueryStmt(sb1.toString());

		            			if(rs1.next()){
		            				for(int i=0;i<mappedAttributes.size();i++){
		            					Properties props = new Properties();
		            					props.setProperty("value",""+rs1.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+mappedAttributes.get(i))));
		            					props.setProperty("collectiontime",""+rs1.getLong("COLLECTIONTIME"));
		            					previousRawValues.put(""+mappedAttributes.get(i),props);
		            				}
		            			}
	            			}catch(Exception e){
	            				AMLog.debug("AMScriptDataCollector : Exception occur in getting the value for attributes with DCComponents : "+e.getMessage());
	            			}	            			
		            		finally{
		            			AMConnectionPool.closeStatement(rs1);
		            		}
	            		}
	            	}
	            	AMConnectionPool.closeStatement(rs);
            		// Attributes already read through a component are not selected again in the
            		// common query.
            		for (Object attID : scalarrawattlist) {
            			if(componentsExist && allMappedAttributes.contains(attID)){
	                		//skip
            			}else if(configidList != null && !configidList.isEmpty() && configidList.contains(attID)){
	                		//skip
	                	}else if(expressionAloneAttributes != null && expressionAloneAttributes.containsKey(attID) && expressionAloneAttributes.get(attID)==1){
	                		//skip
	                	}else{
							commonAttrExist = true;
							sb.append(ConfMonitorUtil.getSpecialCharToAppend());
							sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+attID));
							sb.append(ConfMonitorUtil.getSpecialCharToAppend());
							sb.append(",");
							queryContainsColumn = true;
						}
					}
    	    	}
    	    }
    	    else {
    	    	// Without components, all raw scalars except configuration and expression-only
    	    	// ones go into one common query.
    	    	commonAttrExist = true;
   	    		for (Object attID : scalarrawattlist) {
	                	if(configidList != null && !configidList.isEmpty() && configidList.contains(attID)){
	                		//skip
	                	}else if(expressionAloneAttributes != null && expressionAloneAttributes.containsKey(attID) && expressionAloneAttributes.get(attID)==1){
	                		//skip
	                	}else{
	        				sb.append(ConfMonitorUtil.getSpecialCharToAppend());
	        				sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+attID));
	        				sb.append(ConfMonitorUtil.getSpecialCharToAppend());
	        				sb.append(",");
	        				queryContainsColumn = true;
	                	}
	                }
       	    	}
	        	// The common query runs only when at least one column was added.
	        	if(commonAttrExist && queryContainsColumn){
	        		sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
	        		sb.append(" WHERE RESOURCEID = ").append(resourceid);
	        		sb.append(" AND COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
	        		sb.append(" WHERE RESOURCEID = ").append(resourceid+")");
			        AMLog.debug("scalar raw query for all attributes = " + sb.toString());
			        
			        
			        rs = AMConnectionPool.executeQueryStmt(sb.toString());
		            if(rs.next()){
		            	for(Object attID : scalarrawattlist){
		            		if(configidList != null && !configidList.isEmpty() && configidList.contains(attID)){
		            			//skip
	    	                } else if(expressionAloneAttributes != null && expressionAloneAttributes.containsKey(attID) && expressionAloneAttributes.get(attID)==1) {
	        					//skip
		            		}else{
				            	Properties props = new Properties();
				            	props.setProperty("value",""+rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+attID)));
				            	props.setProperty("collectiontime",""+rs.getLong("COLLECTIONTIME"));
				            	previousRawValues.put(""+attID,props);
		            		}
		            	}
		            }
	        	}
        } catch (Exception exc) {
            AMLog.debug("Excpetion in getting the attributes for the resource -->" + resourceid);
            exc.printStackTrace();
            return;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Loads previous raw values for each table with counter attributes, one query per table, or
     * per component for tables with attribute-level components. Keys are "attributeid_rowid".
     */
    public void getTabularRawValues(String monType, int resourceid) {
    	
    	HashMap <String,ArrayList> counterTables = ConfMonitorConfiguration.getInstance().getRawattsintablemap(monType);
    	ArrayList<String> childTables = ConfMonitorConfiguration.getInstance().getAllSecondaryMOTableName(monType);
    	Map <String,String> attrWithDCC  = null;
    	String query ="";
    	for(Map.Entry<String,ArrayList> item : counterTables.entrySet()){
			boolean isChildTable = false;
    		if(!childTables.isEmpty()){
    			isChildTable = childTables.contains(item.getKey());
    		}
    		boolean isTableAttrwithDCC = ConfMonitorConfiguration.getInstance().isMonitorWithTableAttrLevelDCC(monType, item.getKey());
    		if(isTableAttrwithDCC){
    			attrWithDCC = ConfMonitorConfiguration.getInstance().getDCComponentinTableAttr(monType, item.getKey());
    			for(String key : attrWithDCC.keySet()){ 
    				ArrayList attrIds = new ArrayList(Arrays.asList((attrWithDCC.get(key)).split(",")));
    				query = getQueryforRawAttr(monType, item.getKey(), attrIds, isChildTable, resourceid,key);
    				if(SecurityUtil.isValid(query)){
    					executeQueryToGetRawValues(monType,query,attrIds);
    				}
    			}
    		}else{
    			query = getQueryforRawAttr(monType, item.getKey(), item.getValue(), isChildTable, resourceid,null);
    			if(SecurityUtil.isValid(query)){
					executeQueryToGetRawValues(monType,query,item.getValue());
				}
			}
    	}
	}

    /**
     * Builds a select of raw columns for the table's rows under the resource (grandchildren for
     * child tables), at the component's last collection time or else the newest one. It uses TOP 1
     * when DBQueryUtil.isMssql() is true and LIMIT 1 otherwise, and returns "" when no column
     * qualifies.
     */
    public String getQueryforRawAttr(String monType, String tableName,ArrayList attrList,boolean isChildTable,int resourceid, String dcComponentName ) {
    	StringBuffer sb = new StringBuffer();
    	long collectionTime = -1l;
		boolean queryContainsColumn = false;
    	
		HashMap dataHandlingMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(monType);
		HashMap <String,Integer> expressionAloneAttributes = (HashMap<String,Integer>)dataHandlingMap.get("ExpressionAttributesAlone");
    	if(dcComponentName != null){
    		collectionTime =  DifferentialPollingUtil.getLastCollectedTime(String.valueOf(resourceid), dcComponentName);
    	}
		sb.append("SELECT RESOURCEID,");
		for(Object attID : attrList){
			if((configidList != null && !configidList.isEmpty() && configidList.contains(attID)) || (expressionAloneAttributes != null && expressionAloneAttributes.containsKey(attID) && expressionAloneAttributes.get(attID)==1)){
				//skip
			}else{
				sb.append(ConfMonitorUtil.getSpecialCharToAppend());
				sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+attID));
				sb.append(ConfMonitorUtil.getSpecialCharToAppend());
				sb.append(",");
				queryContainsColumn = true;
			}
		}
   		sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
   		if(isChildTable){
   			sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid+")");
   		}else{
   			sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid+")");
   		}
   		if(DBQueryUtil.isMssql()){
   			if (collectionTime != -1) {
				sb.append(" AND COLLECTIONTIME = ").append(collectionTime);
			} else {
	   			sb.append(" AND COLLECTIONTIME = (SELECT TOP 1 COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
	    		if(isChildTable){
	       			sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid+")");
	       		}else{
	       			sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid+")");
	       		}
	       		sb.append(" ORDER BY COLLECTIONTIME DESC)");
			}
   		}else{
			if (collectionTime != -1) {
				sb.append(" AND COLLECTIONTIME = ").append(collectionTime);
			} else {
	   			sb.append(" AND COLLECTIONTIME = (SELECT COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
	    		if(isChildTable){
	       			sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid+")");
	       		}else{
	       			sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid+")");
	       		}
	       		sb.append(" ORDER BY COLLECTIONTIME DESC LIMIT 1)");
			}
		}
   			
    	if (!queryContainsColumn) {
    		sb = new StringBuffer();
    	}
    	return sb.toString();
    }

    /**
     * Stores each qualifying column of each returned row under "attributeid_resourceid" with its
     * collection time. Errors are logged and end the read.
     */
    private void executeQueryToGetRawValues(String monType,String query,ArrayList attrIds){
        ResultSet rs = null;
    	try{
    		AMLog.debug("getTabularRawValues : Query to execute : " + query);
	        rs = AMConnectionPool.executeQueryStmt(query);
			HashMap dataHandlingMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(monType);
			HashMap <String,Integer> expressionAloneAttributes = (HashMap<String,Integer>)dataHandlingMap.get("ExpressionAttributesAlone");
	        while (rs.next()) {
	        	for(Object attID : attrIds){
	        		if((configidList != null && !configidList.isEmpty() && configidList.contains(attID)) ||  (expressionAloneAttributes != null && expressionAloneAttributes.containsKey(attID) && expressionAloneAttributes.get(attID)==1)){
	        			//skip
	        		}else{
	        			StringBuffer key = new StringBuffer();
	        			key.append(attID).append("_").append(rs.getString("RESOURCEID"));
		            	Properties props = new Properties();
		            	props.setProperty("value",""+rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+attID)));
		            	props.setProperty("collectiontime",""+rs.getLong("COLLECTIONTIME"));
		            	previousRawValues.put(key.toString(),props);
	        		}
	        	}
	        }
       	} catch (Exception exc) {
       		AMLog.debug("Excpetion in getting the attributes for the resource -->"+exc.getMessage());
       		exc.printStackTrace();
       		return;
       	} finally {
            AMConnectionPool.closeResultSet(rs);
       	}
    }

    /**
     * Adds the names of attributes mapped to the resource to attributes in order. It maps each
     * name to "numeric" (types 0, 8, 6), "float" (7) or "string", and in p maps name to id.
     */
    public static HashMap parseAttributes(int resourceid,
	    ArrayList attributes, Properties p) {
    HashMap toreturn = new HashMap();
    String query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DISPLAYNAME,TYPE from AM_ATTRIBUTES, AM_Script_Resource_Attributes_Mapper where resourceid="
	    + resourceid
	    + "  and AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID";
    ResultSet rs = null;
	try {
		rs = AMConnectionPool.executeQueryStmt(query);
		while (rs.next()) {
		    String att = rs.getString(2);
		    String type = rs.getString(4);
		    if (type.equals("0") || type.equals("8") || type.equals("6")) {
			type = "numeric";
		    } else if (type.equals("7")) {
			type = "float";
		    } else {
			type = "string";
		    }
		    attributes.add(att);
		    toreturn.put(att, type);
		    p.setProperty(rs.getString(2), rs.getString(1));
		}
	} catch (Exception exc) {
	    AMLog.debug("Excpetion in getting the attributes for the resource -->"
		    + resourceid);
	    exc.printStackTrace();
	    return toreturn;
	} finally {
	    AMConnectionPool.closeResultSet(rs);
	}
    return toreturn;
    }

    /**
     * Each line "name<delimiter>type" fills the attributes array in order and maps name to type. A
     * line without a type is printed and skipped, and the array must be large enough for all
     * lines.
     */
    public static HashMap parseString(String output, char delimiter, 
	    String []attributes) {
    HashMap toreturn = new HashMap();
    
    StringTokenizer st = new StringTokenizer(output,"\n");
    int i = 0;
    while(st.hasMoreTokens()) {
	String nextString = st.nextToken();
	try {
	    StringTokenizer st1 = new StringTokenizer(nextString, 
		    String.valueOf(delimiter));
	    String att = st1.nextToken();
	    String type = st1.nextToken();
	    if( type == null || type.equals("null")) {
		type = "";
	    }
	    attributes[i++] = att;
	    toreturn.put(att, type);
	}
	catch (Exception exc) {
	    exc.printStackTrace();
	}
    }
    
    return toreturn;
    }

    /**
     * Counts delimiter characters, where a run of newlines counts once. Blank input returns -1.
     * For example "a\n\nb" with newline gives 1, and "a,b,,c" with ',' gives 3.
     */
    public static int char_occurance(String arguements, char delimiter) 
    {
		int count = 0;
		if(arguements.trim().equals("")) {
		    return -1;
		}
		if(delimiter != '\n') {
		    for(int j = 0; j < arguements.length(); j++) {
				if(arguements.charAt(j) == delimiter) {
				    count++;
				}
		    }
		} else {
		    for(int j = 0; j < arguements.length(); j++) {
				if(j == 0 ) {
				    if(arguements.charAt(j) == delimiter) {
					count++;
				    }
				  } else if(arguements.charAt(j) == delimiter && arguements.charAt(j-1) == delimiter) {
				      //do nothing
				  } else if(arguements.charAt(j) == delimiter) {
				      count++;
				 }
			       
		    }
		}
		
		return count;
    }

    /**
     * Splits on spaces outside double quotes, keeping the quotes in the tokens. For example a "b
     * c" d gives [a, "b c", d]. Two spaces in a row give an empty entry.
     */
    public ArrayList parseArg(String s)
    {
    	s = s + " ";
    	int length = s.length();
    	boolean odd = true;
    	String temp = "";
    	ArrayList list = new ArrayList();
    	for(int i = 0 ; i < length ; i++){
    	char c = s.charAt(i);
    		if(c != ' ' && c != '"'){
    			temp = temp + c;
    			continue;
    		}
    		else if(c == ' '){
    			if(odd)
    			{
    				list.add(temp.trim());
    				temp = "";
    			}
    			else
    				temp = temp + c;
    		}
    		else if(c == '"'){
    			temp = temp + c;
    			odd = !odd;
    		}
    	}
    	AMLog.debug("Args List "+ list);
    	return list;
    }

    /**
     * Splits on the delimiter into an array sized by char_occurance plus one. Since
     * StringTokenizer skips empty tokens, trailing slots stay null, for example "a,,b" gives [a,
     * b, null]. Null or empty input returns null.
     */
    public static String[] parseArguements(String arguements, char delimiter) 
    {		
		String ret_arr[] = null;
		int i = 0;
		if(arguements == null || arguements.equals("")) {
		    return null;
		}
		int delim_count = char_occurance(arguements, delimiter);
		ret_arr = new String[delim_count+1];
		StringTokenizer st = new StringTokenizer(arguements, 
			String.valueOf(delimiter));
		while(st.hasMoreTokens()) {
		    ret_arr[i++] = st.nextToken();
		}
		return ret_arr;
    }

    /**
     * If the host sits in a group of type 1009 or 1010 (lowest first), the VM is added to that
     * group unless already mapped. Errors are printed.
     */
    private void associateVMforVC(int esxID ,int vmID) {
	
	
    	String upperParentQuery = "select HAID,GROUPTYPE from AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER where CHILDID="
		+ esxID + " and PARENTID=HAID and GROUPTYPE in (1009,1010) order by GROUPTYPE" ;
    	ResultSet parentRs = null;
    	ResultSet childRs = null;
    	try {
	
		boolean isDiscoveredThroughVC = false;
		
		
		String haid = "";
		
		String[] resources = new String[1];
		parentRs = AMConnectionPool.executeQueryStmt(upperParentQuery);
		if (parentRs.next()) {
		
			haid = parentRs.getString("HAID");
			resources[0] = String.valueOf(vmID);
			isDiscoveredThroughVC = true;
		}
		else {
		
			AMLog.logDiscoveryInfo("no result" );
		}
	
		if(isDiscoveredThroughVC){
			
			String crossCheckQuery = "select * from AM_PARENTCHILDMAPPER where CHILDID="+vmID+"  and PARENTID= "+Long.parseLong(haid);
	 		childRs = AMConnectionPool.executeQueryStmt(crossCheckQuery);
	 		if(!childRs.next()){
	 			AMLog.debug("AMScriptDataCollector : associateVMforVC : ASSOCIATING PARENT AS "+haid+" FOR "+vmID);
	 			updateManagedApplicationResources(haid, "xyz",resources, new Vector());
	 		}
	 	}
	
    	} catch (Exception ee) {
	
		ee.printStackTrace();
    	} finally {
		AMConnectionPool.closeResultSet(parentRs);
		AMConnectionPool.closeResultSet(childRs);
    	}
    }

	/**
	 * Maps each distinct resource under the application id, records the insert statements in vect
	 * when given, adds dependencies and reapplies RCA for attributes 17 and 18. Returns 1, or -404
	 * on any error.
	 */
	public int updateManagedApplicationResources(String applicationname ,
		String displayname,  String[] resourcesArg, Vector vect)
		throws SQLException {
		
		try {
			Vector resources = new Vector();
			for (int i = 0; resourcesArg != null && i < resourcesArg.length; i++) {
				if(!resources.contains(resourcesArg[i])){
					resources.add(resourcesArg[i]);	
				}
			}
			
			String query="";

			for (int i = 0; i < resources.size(); i++) {
				String resource = (String) resources.get(i);
				
				long id = DBUtil.insertParentChildMapper(
								Integer.parseInt(applicationname),
								Integer.parseInt(resource));

				if (vect != null) {

					query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( "
					+ id
					+ ","
					+ applicationname
					+ "," + resource + " )";
					vect.add(query);
				}
			
			}

			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			for (int i = 0; i < resources.size(); i++) {
				adder.addDependentAttributes(Integer
						.parseInt(applicationname), Integer
						.parseInt((String) resources.get(i)));
			}

			// re-apply RCA for the application after the new associations
			new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname),17,System.currentTimeMillis(),true,true,1);
			new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname),18,System.currentTimeMillis(),true,false,2);

			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			
			vect = null;
			return -404;
		}
	}

    /**
     * Reads the disk rows of a datastore table from the script output into newDSvsDiskMap.
     * @param tablename
     * @param newliner
     * @param tableerror
     * @param newDSvsDiskMap
     */
    private void findNewDataStoreVsDiskRelation(String line, String tablename,
            StringTokenizer newliner, Properties tableerror, Hashtable<String,ArrayList<String>> newDSvsDiskMap)
    {
        try
        {
            // The datastore name is the part after the first ':', for example
            // "DataStoreVsDisk:ds1" gives "ds1".
            String dataStore = tablename.substring(tablename.indexOf(":")+1,tablename.length());
            ArrayList<String> diskList = new ArrayList<String>();
            newDSvsDiskMap.put(dataStore, diskList);
            while(newliner.hasMoreTokens())
            {
                String rowLine = newliner.nextToken();
                if(rowLine.indexOf("<--table") != -1 && rowLine.indexOf("ends-->") != -1 && rowLine.indexOf(tablename) != -1){
                    tableerror.setProperty(tablename, "COMPLETED");
                    break;
                }
                // Each line holds pairs "disk|other", and the second of each pair is skipped. For
                // example "d1|x|d2|y" yields d1 and d2. An odd count throws and ends the whole
                // read.
                StringTokenizer diskTokenizer = new StringTokenizer(rowLine,"|");
                while(diskTokenizer.hasMoreTokens())
                {
                    String diskName = diskTokenizer.nextToken().trim();
                    // the second column is skipped
                    diskTokenizer.nextToken().trim();
                    diskList.add(diskName);
                }
            }
            AMLog.info("AMScriptDataCollector-findNewDataStoreVsDiskRelation diskList for datastore "+ dataStore + " is: "+diskList);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method will be used to handle the Hierarchy changes for script,
     * based on the relationhips. The handling will be
     * a) if no mappings exist yet, the collected data is persisted.
     * b) if the collected data has a new disk for an existing datastore, the mapping is added.
     * c) if the collected data is missing an existing datastore, its mappings are deleted.
     * d) if the collected data is missing a disk of an existing datastore, that mapping is deleted.
     * @param scriptid scriptId
     * @param newDSvsDiskMap datastoreVsDiskList Mapper from the collected data from the script
     */
    private void handleDataStoreVsDiskRelation(int scriptid, Hashtable <String,ArrayList<String>> newDSvsDiskMap){

        // The pooled statements fetched here must be returned in finally whatever happens.
        AMLog.info("AMScriptDataCollector Scriptid inside handleDataStoreVsDiskRelation is:" +scriptid);
        ResultSet rsDisk = null;
        PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDataStoreDiskMapping);
        PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
        PreparedStatementWrapper psw4 = AMConnectionPool.fetchPreparedStatement(psIdDeleteDSVsDiskMapping);
        try{

            Hashtable <String,Hashtable> oldMap = fetchExistingDataStoreVsDiskRelation(scriptid);
            // The first run with no stored mapping persists the whole map and returns. Later runs
            // only examine datastores already stored.
            if(oldMap.isEmpty() && !newDSvsDiskMap.isEmpty()){
                /*NO Mappings exist, so we persist directly*/
                AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation OldMap is empty so going to persist the new map");
                persistDataStoreDiskRelationship(scriptid,newDSvsDiskMap);
                return;
            }

            PreparedStatement ps1 = psw1.getPreparedStatement();
            PreparedStatement ps2 = psw2.getPreparedStatement();
            PreparedStatement ps4 = psw4.getPreparedStatement();
            /* We iterate through the datastores in the oldMap and check if they still exisit and if the
            disks mapping still exist. */
            Iterator it = oldMap.keySet().iterator();
            while(it.hasNext()){
                String dataStoreName = (String)it.next();
                Hashtable oldEntry = oldMap.get(dataStoreName);
                ArrayList<String> newDiskList = null;
                Integer dataStoreId = (Integer)oldEntry.get("DATASTOREID");
                // A datastore missing from the new output has all its disk mappings deleted in a
                // batch.
                if(((newDiskList = newDSvsDiskMap.get(dataStoreName))) == null){
                    AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation This dataStore "+ dataStoreName + " is missing from new map..so going to delete.."+dataStoreId);
                    ps1.setInt(1,dataStoreId);
                    /* the datastore is gone, so its mappings are deleted */
                    ps1.addBatch();
                    continue;
                }
                ArrayList<String> oldDiskList = (ArrayList<String>)oldEntry.get("DISKLIST");

                /* We check if now it has some new disks */
                for(String newDisk : newDiskList){
                    // A disk new to the datastore is looked up by name and mapped at once. A disk
                    // name with no row is skipped.
                    if(!oldDiskList.contains(newDisk)){
                        /* it has some new disks */
                        ps2.setString(1,newDisk);
                        try{
                            rsDisk = ps2.executeQuery();
                            Integer newDiskId = -1;
                            if(rsDisk.next()){
                                newDiskId = rsDisk.getInt("RESOURCEID");
                            }
                            if((newDiskId != -1)){
                                DBUtil.insertParentChildMapper(dataStoreId,newDiskId);
                                AMLog.info("AMScriptDataCollector handleDataStoreVsDiskRelation Adding a new ParentChildmapping: "+ dataStoreId + " diskId:" + newDiskId);
                            }
                        }
                        finally{
                            AMConnectionPool.closeResultSet(rsDisk);
                            rsDisk = null;
                        }
                    }
                    else {
                        /*Remove the disks that are  not missing from collected data*/
                        oldDiskList.remove(newDisk);
                    }
                }
                /*The disks still in the collected data were removed from the list,
                so the rest are missing and their mappings are deleted*/
                if(!oldDiskList.isEmpty()){
                    for(String oldDiskToCleanse : oldDiskList){
                        ps4.setInt(1,dataStoreId);
                        ps4.setString(2, oldDiskToCleanse);
                        AMLog.info("handleDataStoreVsDiskRelation AMScriptDataCollector deleteing mnissing disks.. dataStoreId: "+ dataStoreId + "oldDiskToCleanse: "+oldDiskToCleanse);
                        /* We delete the mapping for datastore and now missing disks. */
                        ps4.addBatch();
                    }
                }
            }
            // Deletions run after the loop, while new disk mappings were inserted immediately.
            ps1.executeBatch();
            ps1.clearBatch();
            ps4.executeBatch();
            ps4.clearBatch();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rsDisk);
            AMConnectionPool.returnPreparedStatement(psw1);
            AMConnectionPool.returnPreparedStatement(psw2);
            AMConnectionPool.returnPreparedStatement(psw4);
        }
    }

    /**
     * This method will be used to persist the datastore VS Disk relation
     * into the DB.
     * @param scriptid
     * @param newDSvsDiskMap
     */
    private void persistDataStoreDiskRelationship(int scriptid, Hashtable<String,ArrayList<String>> newDSvsDiskMap)
    {
        // For each datastore name, finds its row under the script and maps every disk row found by
        // name under it. Errors are printed and the statements returned.
        ResultSet dsRs = null;
        ResultSet diskRs = null;
        PreparedStatementWrapper psw1 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStore);
        PreparedStatementWrapper psw2 = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDisks);
        Iterator it = newDSvsDiskMap.keySet().iterator();
        try{
            PreparedStatement ps1 = psw1.getPreparedStatement();
            PreparedStatement ps2 = psw2.getPreparedStatement();
            while(it.hasNext()){
                String dataStoreName = (String)it.next();
                ps1.setInt(1,scriptid);
                ps1.setString(2,dataStoreName);
                dsRs = ps1.executeQuery();
                try{
                    while(dsRs.next()) {
                        Integer dsId = dsRs.getInt("RESOURCEID");
                        ArrayList<String> diskList = newDSvsDiskMap.get(dataStoreName);
                        for(String disk : diskList){
                            ps2.setString(1,disk);
                            diskRs = ps2.executeQuery();
                            try{
                                while(diskRs.next())
                                {
                                    DBUtil.insertParentChildMapper(dsId, diskRs.getInt("RESOURCEID"));
                                    AMLog.info("AMScriptDataCollector persistDataStoreDiskRelationship dsId: "+ dsId + " diskId: " + diskRs.getInt("RESOURCEID"));
                                }

                            }
                            finally{
                                AMConnectionPool.closeResultSet(diskRs);
                                diskRs = null;
                            }
                        }
                    }
                }
                finally{
                    AMConnectionPool.closeResultSet(dsRs);
                    dsRs = null;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.returnPreparedStatement(psw1);
            AMConnectionPool.returnPreparedStatement(psw2);
        }
    }

    /**
     * This method will be used to find the existing Datastore vs
     * Disk relationship
     * @param scriptid
     */
    private Hashtable<String,Hashtable> fetchExistingDataStoreVsDiskRelation(int scriptid)
    {
        // Builds datastore name -> {DATASTOREID, DISKLIST} from the stored mappings under the
        // script, with each disk listed once.
        AMLog.info("AMScriptDataCollector fetchExistingDataStoreVsDiskRelation:scriptid "+ scriptid);
        ResultSet rsDS = null;
        Hashtable <String,Hashtable> oldMap = new Hashtable<String,Hashtable>();
        Hashtable datastoreProps = null;
        ArrayList<String> diskList = null;
        PreparedStatementWrapper psw = AMConnectionPool.fetchPreparedStatement(psIdSelectVMDataStores);
        try{
            PreparedStatement ps = psw.getPreparedStatement();
            ps.setInt(1, scriptid);
            rsDS = ps.executeQuery();
            while(rsDS.next()) {
                Integer diskId = rsDS.getInt("DISKID");
                String disk    = rsDS.getString("DISK");
                Integer datastoreId = rsDS.getInt("DATASTOREID");
                String datastore = rsDS.getString("DATASTORE");
                AMLog.info("Inside fetchExistingDataStoreVsDiskRelation ..diskId: "+diskId + " disk: "+disk+ "datastoreId: "+datastoreId+ " datastore: "+datastore);
                if((datastoreProps = (oldMap.get(datastore)))  == null){
                    oldMap.put(datastore, (datastoreProps = new Hashtable<String,Hashtable>()));
                    datastoreProps.put("DATASTOREID", datastoreId);
                    datastoreProps.put("DISKLIST", (diskList = new ArrayList<String>()));
                }
                diskList = (ArrayList<String>)datastoreProps.get("DISKLIST");
                if(!diskList.contains(disk)) {
                    diskList.add(disk);
                }
            }
            AMLog.info("AMScriptDataCollector Existing dsVsDiskLMapping: "+oldMap);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rsDS);
            AMConnectionPool.returnPreparedStatement(psw);
        }
        return oldMap;
    }

    /*
     * Getting the severity and the message of the latest event for the specified resourceID-attributeID
     */
    private String[] getPreviousSeverityAndMessage(Long resourceID,int attributeID){
        // Starts as {"-1",""} and takes SEVERITY and MESSAGE from the latest event for
        // "resource_attribute".
        String[] forReturn = new String[] {"-1",""};
        HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(resourceID+"_"+ attributeID);
        try{
            forReturn[0] = latestEvent.get("SEVERITY");
            forReturn[1] = latestEvent.get("MESSAGE");
        }
        catch(Exception ee){
            AMLog.debug("FAULT"+" : "+"Exception in Threshold Applier when getting previous severity/message"+ ee);
        }
        return forReturn;
    }

    public String superTrim(String text) {
        try {
            stripBomFrom(text);
        } catch (UnsupportedEncodingException e) {
            AMLog.fatal("##UnsupportedEncodingException##" + e);
        }
        return text;
    }

    /**
     * Encoding with ISO-8859-1 turns each character below 256 into one byte, so a BOM read as
     * three characters shows up as the bytes EF BB BF.
     */
    public void stripBomFrom(String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("ISO-8859-1");
        if (isUTF8(bytes)) {
            text = printSkippedBomString(bytes); // UTF-8 BOM byte - 3
        }

    }

    /**
     * To Avoid UTF-8 Byte Order Mark (BOM (EF BB BF)) issue...
     * @param bytes
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String printSkippedBomString(byte[] bytes) throws UnsupportedEncodingException {
        // Decodes everything after the first three bytes as UTF-8. Arrays shorter than three make
        // the length negative and the allocation throws.
        int length = bytes.length - 3;
        byte[] barray = new byte[length];
        System.arraycopy(bytes, 3, barray, 0, barray.length); // UTF-8 BOM byte - 3
        return new String(barray, "UTF-8");
    }

    /**
     * TO check the Byte order mark is there or not to avoid...
     *
     * @param bytes
     * @return
     */
    public static boolean isUTF8(byte[] bytes) {
        // The mask with 0xFF turns signed bytes into 0 to 255 for the comparison. Fewer than three
        // bytes gives false.
        if (bytes.length >= 3 && ((bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 7503<--event "DRS faults"starts-->
     * 2|DRS-1
     * 1|DRS-2
     * 3|DRS-3
     * "<--event "DRS faults"ends-->
     * for the above Script Format, this method returns "DRS faults" as EventName
     * @param line
     * @return
     */
    protected static String getEventName(String line){
        String toreturn = line.replaceFirst("<--", "");
        toreturn = toreturn.replaceFirst("-->", "");
        toreturn = toreturn.trim();
        toreturn = toreturn.replaceFirst("starts", "");
        toreturn = toreturn.replaceFirst("event", "");
        toreturn = toreturn.trim();
        toreturn = toreturn.replaceFirst("\"", "");
        toreturn = toreturn.replaceFirst("\"", "");
        toreturn = toreturn.trim();
        return toreturn;
    }

    /**
     *
     * @param confOutput
     * @param currentline
     * @param moMap
     * @param eventAttributesMap
     */
    protected static void parseEventAttribute(StringTokenizer confOutput,String currentline,HashMap moMap,HashMap eventAttributesMap) {
        try{
            String eventName = getEventName(currentline);
            String monType = (String)moMap.get("RESOURCETYPE");
            String resourceID = String.valueOf(moMap.get("RESOURCEID"));
            // The default delimiter is replaced by the event's configured one. indexOf below
            // treats it as literal text.
            String coldelimiter = "\\|";
            Set eventAttributes = eventAttributesMap.keySet();
            long currentTime = System.currentTimeMillis();
            // The next poll time is 1300 ms after now (300 + 1000).
            long nextPollTime = currentTime + 300L + 1000l;
            StringBuilder rcaMessageBuilder = new StringBuilder();
            int rcaSeverity = -1;
            String attributeID = null;
            // Only events configured for the type are read, and others leave the tokenizer
            // untouched.
            if(eventAttributes.contains(eventName)){
                Properties eventAttributeProps = (Properties)eventAttributesMap.get(eventName);
                coldelimiter = eventAttributeProps.getProperty("Delimiter");
                attributeID = eventAttributeProps.getProperty("ID");
                String eventOfType = eventAttributeProps.getProperty("EVENTTYPE");//Event || MOErrors
                StringBuilder vmwareRCAMessageBuilder = new StringBuilder();
                if("7503".equalsIgnoreCase(attributeID)){
                    vmwareRCAMessageBuilder.append("VMWare EVENTS");
                    vmwareRCAMessageBuilder.append("<br/>");
                }
                while(confOutput.hasMoreTokens()){
                    String eachLine = confOutput.nextToken().trim();
                    // At the end marker an event or an error is raised with the last line's
                    // severity. For example lines "2|a", "1|b", "3|c" give 3, with all messages
                    // joined by line breaks.
                    if(eachLine.indexOf("<--event") != -1 && eachLine.indexOf("ends-->") != -1) {
                        if("7503".equalsIgnoreCase(attributeID)){
                            rcaMessageBuilder = vmwareRCAMessageBuilder;
                        }
                        if(rcaSeverity != -1){
                            if(eventOfType.equalsIgnoreCase("Event")){
                                Properties eventProp = new Properties();
                                Event eventz = new Event();
                                eventProp.put("node", "");
                                eventProp.put("source",resourceID);
                                eventProp.put("category", attributeID);
                                eventProp.put("groupName", "AppManager_Component");
                                eventProp.put("entity", resourceID+"_"+attributeID);
                                eventProp.put("time", String.valueOf(currentTime));
                                eventProp.put("severity", String.valueOf(rcaSeverity));
                                eventProp.put("text", rcaMessageBuilder.toString());
                                AMLog.info("AMScriptDataCollector : parseEventAttribute : eventProp ====>" + eventProp);
                                eventz.setProperties(eventProp);
                                AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call addEvent for resourceid : "+resourceID+ " and resourcetype : "+monType+ " Attribute ID : "+ attributeID);
                                FaultUtil.addEvent(eventz);
                            }else if(eventOfType.equalsIgnoreCase("MOErrors")){
                                AMLog.info("AMScriptDataCollector : parseEventAttribute : Going to call Constants.updateErrors for resourceid : "+resourceID+ " and resourcetype : "+monType+ " Attribute ID : "+ attributeID);
                                Constants.updateErrors(Integer.parseInt(resourceID), "error", rcaMessageBuilder.toString(), currentTime, nextPollTime,-1,currentTime);
                            }
                        }
                        return;
                    }
                    // Only the first delimiter splits. Lines where it is missing or at index 0 are
                    // ignored.
                    int delimiterIndex = eachLine.indexOf(coldelimiter);
                    if("7503".equalsIgnoreCase(attributeID) && delimiterIndex > 0){
                        String column_Severity = eachLine.substring(0, delimiterIndex).trim();
                        String column_RCAMessage = eachLine.substring(delimiterIndex+1).trim();
                        rcaSeverity = Integer.parseInt(column_Severity);
                        vmwareRCAMessageBuilder.append("-> ");
                        vmwareRCAMessageBuilder.append(column_RCAMessage);
                        vmwareRCAMessageBuilder.append("<br/>");
                    }else{
                        if(delimiterIndex > 0){
                            String column_Severity = eachLine.substring(0, delimiterIndex).trim();
                            String column_RCAMessage = eachLine.substring(delimiterIndex+1).trim();
                            rcaSeverity = Integer.parseInt(column_Severity);
                            rcaMessageBuilder.append("-> ");
                            rcaMessageBuilder.append(column_RCAMessage);
                            rcaMessageBuilder.append("<br/>");
                        }
                    }
                }//end of while(confOutput.hasMoreTokens())
            }// eventAttributes.contains(eventName)
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }

    public void setIsCommand(boolean isCmd){
        isCommand=isCmd;
    }

    /**
     * Raises the error attribute at the configured health severity (critical 1, warning 4, clear
     * 5), naming the tables that came back empty. For example [A, B] gives "A,B", which also goes
     * to the static errorTables. With no empty tables the attribute is cleared.
     */
    public void alertSet(int resourceid){
        AMThresholdApplier applyThreshold = new AMThresholdApplier();
        String rcMessage = "";
        try{
            if(!errorTableNames.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                if(errorTableNames.size()>1){
                    for(int count = 0; count< errorTableNames.size()-1; count++){
                        builder.append(errorTableNames.get(count));
                        builder.append(",");
                    }

                    builder.append(errorTableNames.get(errorTableNames.size()-1));
                }
                else{
                    builder.append(errorTableNames.get(0));
                }
                String tablesNames = builder.toString();
                errorTables = tablesNames;
                rcMessage = FormatUtil.getString("am.scripthost.errorScriptRow.error", new String[]{errorTables});
                if(!"none".equals(healthseverity)){
                    try{
                        if("critical".equals(healthseverity)){
                            applyThreshold.applyThreshold(resourceid, errorAttributeid, 1L, collectiontime, rcMessage.toString());

                        }else if("warning".equals(healthseverity)){
                            applyThreshold.applyThreshold(resourceid, errorAttributeid,4L, collectiontime, rcMessage.toString());

                        } else if("clear".equals(healthseverity)) {
                            applyThreshold.applyThreshold(resourceid, errorAttributeid, 5L, collectiontime, rcMessage.toString());
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        AMLog.debug("AMScriptDataCollector alert empty row" + e.getMessage() +"Resourceid" + resourceid +"error"+e.getMessage());
                    }
                 }
               //Only to handle TABLE... returns no data (empty row)...
            }else{
                rcMessage = FormatUtil.getString("eum.dc.errorcode.7010");
                applyThreshold.applyThreshold(resourceid, errorAttributeid, 5L, collectiontime, rcMessage.toString());
            }
            
        }catch(Exception e){

            e.printStackTrace();
            AMLog.debug("AMScriptDataCollector alert empty row" + e.getMessage() +"Resourceid" + resourceid +"Table_names:"+errorTableNames +"error"+e.getMessage());
        }
    }

}
