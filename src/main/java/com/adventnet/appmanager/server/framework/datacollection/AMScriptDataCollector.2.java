package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AMScriptDataCollector implements AMMonitorInf
{
	protected String error_message = "";
	public static HashMap resid_instance;
	public HashSet<String> exceptionsList = new HashSet<String>();
	protected int availabilityid = 2200;
	protected int healthid=2201;
	protected int responsetimeid = 2202;
	protected long collectiontime = -1;
	protected long exit_code=0;
	protected AMThresholdApplier thresholdobj = null;
	protected String serversite = "1";
	protected String alertException = "";
	protected double responseTime = 0.0;
	private String exit_command = "echo $?";
	protected long startTime = -1;
	protected boolean connectException = false;
	protected boolean isTimedoutOccurs = false;
	protected long nextpoll = System.currentTimeMillis()+300000;
	protected int pollintervalinmin = 5;

	protected String del = "false";
	protected String scalar_numeric = "AM_Script_Numeric_Data";
	protected String scalar_string = "AM_Script_String_Data";
	protected String tabular_numeric = "AM_SCRIPT_TABULAR_NUMERIC_DATA";
	protected String tabular_string = "AM_CAM_COLUMNAR_DATA";

	protected String amcreated = "NO";
	protected String dcclass = "Nothing.specified";
	protected String dctype = "";
	protected String custom_error_message = "am.datacollection.success";
	protected String custom_error_code = "information";
	public HashMap argumentsMap = new HashMap();
	public HashMap dataMap = null;
	public HashMap rowMap = null;
	public Set  retainRowtables = null;
	public ArrayList configidList = null;
	public String url ="";
	public HashMap<String, Properties> previousRawValues = null;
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
	protected ArrayList<Long> disabledRows = new ArrayList<Long>();
	private boolean debugInfo = false;

	protected Properties oldmos_resid = new Properties();
	protected Properties oldmos_type = new Properties();

	String outputforcommandtogenurl = "";
	String resourceid;


	@Override
	public HashMap getData(HashMap data)
	{

		scriptrow = "none";
		healthseverity = "none";
		// Per-poll state is reset first because one instance can be reused across polls, and stale
		// row actions or disabled rows would otherwise carry over.
		disabledRows = new ArrayList<Long>();
		ResultSet rs = null;
		Properties oldmos = new Properties();
		this.resourceid = (String) data.get("resourceid");
		// Registers this collector under its resource id in the shared static map, so a later
		// lookup by resource id finds the instance that ran the most recent poll.
		resid_instance.put( this.resourceid, this);
		error_message = "";
		HashMap hm = new HashMap();
		String resourcetype = (String) data.get("type");
		String displayName = (String) data.get("displayname");
		debugInfo = AMLog.getLogLevel() == 4 ? true : false;
		AMLog.logCustommonitors("Script/Custom Monitor: Data collection started for :" + (resourcetype != null ? resourcetype : "") + ":" + displayName + "_"
				+ this.resourceid + " at " + new Date(System.currentTimeMillis()));
		
		long pollinterval = 5;
		// The poll interval arrives in seconds as a string. For example, "300" gives 300 s here
		// and 300 / 60 = 5 minutes for pollintervalinmin. A missing or empty value keeps the
		// default of 5 s, but pollintervalinmin is then left at its previous value.
		if ((String) data.get("pollinterval") != null && !"".equals((String) data.get("pollinterval"))) {
			pollinterval = Long.parseLong((String) data.get("pollinterval"));
			pollintervalinmin = Integer.parseInt((String) data.get("pollinterval")) / 60;
		}	
		
		if ("-1".equals((String) data.get("mode"))) {
			isCommand = true;
		}
		int baseid = -1;
		baseid = Integer.parseInt((String) data.get("baseid"));

		amcreated = (String) data.get("amcreated");
		dcclass = (String) data.get("dcclass");
		dctype = (String) data.get("dctype");
		thresholdobj = new AMThresholdApplier();
		int resourceid = Integer.parseInt(String.valueOf(data.get("resourceid")));
		boolean isScriptexecutionfailed = false;
		dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(resourcetype);
		rowMap = ConfMonitorConfiguration.getInstance().getRowhandlingMap(resourcetype);
		configidList = ConfMonitorConfiguration.getInstance().getConfigidsList(resourcetype);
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
		previousRawValues = new HashMap<String, Properties>();
		// A baseid of -1 keeps the default attribute ids and the shared data tables. Any other
		// baseid requires "attids_prop" to hold Availability, Health and ResponseTime.
		if (!(baseid == -1)) {
			Properties p = (Properties) data.get("attids_prop");
			availabilityid = Integer.parseInt(p.getProperty("Availability"));
			healthid = Integer.parseInt(p.getProperty("Health"));
			responsetimeid = Integer.parseInt(p.getProperty("ResponseTime"));
			// Query monitors get tables of their own, suffixed by resource id, for example
			// "AM_Script_Numeric_Data_10000123". Every other type shares tables suffixed by
			// baseid.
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
			// The literal string "null" is treated like a missing value and maps to "none".
			scriptrow = (data.get("scriptrow") != null && !"null".equals(data.get("scriptrow"))) ? String.valueOf(data.get("scriptrow")) : "none";
			// For query monitors the row action comes from the arguments instead. It is used only
			// when "manageTablerowShow" is not "false".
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
			// A blank or "null" severity also falls back to "none".
			healthseverity = (data.get("healthseverity") != null && !"null".equals(data.get("healthseverity")) && !"".equals(String.valueOf(data.get("healthseverity")).trim())) ? String.valueOf(data.get("healthseverity")) : "none";
		}

		if (data.containsKey("globalseverity")) {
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
		disabledRows = getDisabledRows(resourceid);
		// An explicit row action always disables the global delete setting. Only when no action is
		// set ("none") does the global setting apply.
		del = !"none".equalsIgnoreCase(scriptrow) ? "false" : AMAutomaticPortChanger.getScriptDel();
		// Existing child resources are loaded only when rows may be removed or unmanaged.
		// Otherwise oldmos stays empty.
		if ("unmanage".equals(scriptrow) || "delete".equals(scriptrow) || del.equals("true") || "Delete Row".equals(scriptrow) || "Unmanage Row and Reset Status".equals(scriptrow)) {
			oldmos = getExistingResources(String.valueOf(resourceid));
		}

		opfile = (String) data.get("opfile");
		// Any opfile value other than "-1" means the output is read from a file rather than from
		// command output.
		if (!"-1".equals(opfile)) {
			isFile = true;
		}
		startTime = System.currentTimeMillis();
		// The next poll time is in milliseconds. For example, a start of T with an interval of 300
		// gives T + 300000.
		nextpoll = startTime + pollinterval * 1000;
		long[] collection_exit = new long[2];
		serversite = (String) data.get("serversite");
		Hashtable output = new Hashtable();
		char delimiter = '\0';
		// delimiter handler starts
		if (String.valueOf(data.get("opdelimiter")) != null && !(String.valueOf(data.get("opdelimiter"))).equals("") && !(String.valueOf(data.get("opdelimiter"))).equals("s")) {
			delimiter = ((String.valueOf(data.get("opdelimiter"))).charAt(0));
		} else {
			// The first character of " just" is a space, so the fallback delimiter is a space.
			delimiter = (" just").charAt(0);
		}
		// queryScript encapsulated code starts
		if (baseid != -1 && amcreated.equals("YES")) {
			try {
				HashMap toreturn = new HashMap();
				StringBuffer sbf = new StringBuffer();
				String outputforcommand = "";

				Properties arguments = (Properties) data.get("arguements");
				arguments.setProperty("resourceid", String.valueOf(resourceid));
				if(configidList != null && !configidList.isEmpty()) {
					arguments.put("configidList",configidList);
				}
				// An EUM parent swaps in the parent data collector class in place of the
				// configured one.
				if (((AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid))) != null && ((AM_KeyValueDataCollector) AMScriptProcess.resid_instance
						.get(String.valueOf(resourceid))).isEUMParent) {
					AM_KeyValueDataCollector collector = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
					dcclass = AM_KeyValueDataCollector.eumParentDc;
				}

				AMLog.debug("DC Class for " + resourceid + " : "+dcclass);

				AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resourceid));

				// With no registered key-value collector, or when it is an agent monitor,
				// collection is only scheduled on the agent and this method returns an empty map
				// at once. The context stored in argumentsMap is what the later output handling
				// reads.
				if (amkv == null || amkv.isAgentMonitor()) {

					AMLog.debug("[ AMSCriptDatacollector ] [ Datacollection in EUM Agent ] [ rid : " + resourceid + " ] [ DC Class : "+dcclass+" ] Going to schedule for Agent ");


					// The agent id is looked up only when the caller did not supply one. If no
					// mapping row exists, the arguments go out without it.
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
						// The class named by dcclass is instantiated by reflection on every poll,
						// so it must have a public no-argument constructor and implement
						// CustomDCInf.
						CustomDCInf obj = (CustomDCInf) Class.forName(dcclass).newInstance();
						outputforcommand = obj.callMain(arguments);
						outputforcommandtogenurl = outputforcommand;
						long endTime = System.currentTimeMillis();
						responseTime = endTime - startTime;
						collectiontime = System.currentTimeMillis();

						// The collector has already run by the time the suspended check happens,
						// but its output is discarded for a disabled monitor.
						if (amkv != null && !amkv.isEnabled()) {
							AMLog.debug("[ AMSCriptDatacollector ]  Datacolection for Resourceid " + resourceid + " is suspended");
							return hm;
						}

						// EUM parent output is not parsed here. The index check needs the name to
						// appear after the first character, which holds for any package-qualified
						// class name.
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
			// A serversite of "2" runs the script on a remote host. Any other value runs it
			// locally.
			if (serversite.equals("2")) {
				String shell = "sh";
				shell = (String)data.get("mode");
				exit_command = Constants.getExitCommand_Script(shell);
				try {
					// Entries from the global list are only added, never removed, so
					// exceptionsList grows across polls on the same instance.
					String exceptions = Constants.globalExceptionList;
					String[] value = exceptions.split("\\|");         
					for (int count = 0; count < value.length; count++) {
						exceptionsList.add(value[count]);
					}
				} catch (Exception e) {
					e.printStackTrace();  
				}
				output = remoteexecute(data, resourceid, timeout);
				AMLog.logCustommonitors("Script/Custom: Output remote: " + resourceid + " :" + output);
				if (output != null && output.get("failure") != null) {
					String fail_msg = (String) output.get("failure");
					String globalAlertMessage = fail_msg;
					AMLog.logCustommonitors("Script/Custom Monitor: Failure occured during script execution: " + displayName + "_" + resourceid + " :" + fail_msg);
					// The first matching case wins, and the checks run in the order shown.
					// ConnectException only sets a flag and keeps the raw failure text as the
					// alert message. Only a timeout also rewrites fail_msg.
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
					// A new alert message is appended to the stored pipe-separated global list
					// only once. It is skipped when it is already in memory or in the stored
					// value.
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
					custom_error_message = fail_msg;
					error_message = custom_error_message;
					custom_error_code = "error";
					isScriptexecutionfailed  = true;

					// Any partial results from a failed run are kept as a response page. They go
					// to debug storage when that is enabled, and to a generated URL otherwise.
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
				collection_exit = executeScript(data, opfile, file_checkname, resourceid,unknown,resourcetype);
				// Element 0 holds the collection time and element 1 the script's exit code.
				collectiontime = collection_exit[0];
				exit_code = collection_exit[1];
				AMLog.logCustommonitors("Local Script Script Execution output : " + resourceid + ":" + commandOutput + " Exit code:" + exit_code);
				long endTime = System.currentTimeMillis();
				responseTime=endTime-startTime;
				// A script that writes to an output file has that file's contents parsed.
				// Otherwise the captured command output is parsed.
				if (isFile) {
					output.put("scriptoutput", readLocalFile());
				} else {
					output.put("scriptoutput", commandOutput);
				}
			}
			// code for all script monitors
		}

		// Both script paths reach this point, and so does the in-server query path unless it
		// returned early. The agent, suspended and EUM parent paths never get here.
		updateResponse(opfile,delimiter, resourceid,output,resourcetype,baseid,oldmos,amcreated,oldmos_resid,isScriptexecutionfailed,oldmos_type);
		
		AMLog.logCustommonitors("Data Collection ended for Resource =>"+data.get("resourceid")+" at "+new Date(System.currentTimeMillis()));
		return hm;

	}

	/**
	 * Returns the ids of script rows mapped as children of the resource. On any database error it
	 * returns whatever rows were read so far, possibly an empty list.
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
	 * Parses collector output into toreturn and then stores the attributes. Any exception is
	 * logged and swallowed, so a bad output never fails the poll.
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
				// Base-typed monitors other than query monitors store attributes with the baseid
				// overload. Query monitors and non-base types use the overload without it.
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

}
