/*
 * Runs one poll of a configuration-driven monitor. getData reads the poll settings and the
 * per-type configuration, then does one of two things: it hands the job to the agent scheduler, or
 * it loads the configured collector class, runs it and passes its text output to
 * parseInsertOutput. outputParser splits that text into scalar key-value lines, named table
 * blocks, child-resource blocks and event blocks. Scalar values reach tablesEntry as one insert
 * row, while parseTable resolves a managed object per table row, batches the row inserts and
 * applies thresholds. updateResponse then raises availability, response-time and health alerts,
 * records poll status and deletes row objects that stopped appearing. Instance fields carry state
 * between these calls, so within a poll they must run in this order on the same instance.
 */
package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBMonitorConnectionUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.eventdb.Event;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.appmanager.vservers.util.VMMonitorDBUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.DoubleSummaryStatistics;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ConfDataCollector extends AMScriptDataCollector {
	
	ArrayList monTypesDaily;//List of monitor types which have daily scheduling (for another set of tables)
	int periodicity = 1;//Current Periodicity is normal by default.
	/**
	 * Per-attribute severity summary that setSeverity builds row by row for tables whose rows are
	 * not separate managed objects. outputParser reads it after every table is parsed and raises
	 * one alert per attribute. It stays null until the first row whose attribute has a threshold
	 * is seen.
	 */
	private HashMap<String,Properties> attIdVsSeverity =  null;
	/**
	 * Insert outcome keyed by "scalarInsert" or by "<type>_<table>_ROW". A table key is set false
	 * when its block starts and true once its batch runs. alertGeneration and updateResponse allow
	 * health RCA only when this map is empty or holds at least one true entry.
	 */
	private HashMap<String, Boolean> dataInsertionStatus = new HashMap<>();
	/**
	 * Row object types of the form "<type>_<table>_ROW" whose table blocks appeared in this poll's
	 * output. updateResponse treats old rows as absent or present only when their type is listed
	 * here, so rows of tables the collector did not return are left alone.
	 */
	private ArrayList tablesReturnedFromDC = new ArrayList();
	/**
	 * Attribute id to clear-alert message for types configured with such attributes; it is loaded
	 * only when isMonitorwithClearAlertAttr is true.
	 */
	private HashMap<Integer,String> attrwithClearAlert = null;
	/**
	 * Entities ("<resourceid>_<attributeid>") whose value came back as "N.D" this poll, mapped to
	 * their attribute id; updateResponse clears their open alerts. The map is created only for
	 * types with clear-alert attributes, so every put into it is guarded by
	 * isMonitorwithClearAlertAttr.
	 */
	private HashMap entityToClearAlert = null;
	private boolean isMonitorwithClearAlertAttr = false;
	/**
	 * Set when the type has a parent table; when such rows are deleted in updateResponse, their
	 * child rows from AM_PARENTCHILDMAPPER are deleted with them.
	 */
	private boolean isMonitorwithThirdLevelMO = false;
	/**
	 * Read from the poll data only for types that support child discovery. It also gates parsing
	 * of child-resource blocks and recording of discovery status.
	 */
	private boolean allowChildDiscovery = false;
	/**
	 * Pool statement ids registered once in the static block. persistDataStoreDiskRelationship
	 * fetches the single-datastore and disk ones from the pool and returns them after use.
	 */
	private static int psIdSelectVMDataStores;
	private static int psIdSelectVMDataStore;
	private static int psIdSelectVMDisks;
	/**
	 * Milliseconds spent parsing each table's rows in this poll, keyed by table name and logged at
	 * the end of outputParser.
	 */
	private HashMap<String,Long> tableParsingTimeTaken = new HashMap<String, Long>();
	String monitorDisplayname = "";
	/**
	 * True when the database output reports a standby control file and a standby role and the
	 * global switch for disabling standby tablespace alerts is on. parseTable then skips the
	 * listed tablespace thresholds and clears their open alerts.
	 */
	private boolean isStandBy = false;
	/**
	 * Raw lines of table rows whose attribute id is 67421. tablesEntry turns them into the HTML
	 * attachment sent with a "Replication failed" alert on attribute 67427.
	 */
	private ArrayList hanaSltTabDetails = new ArrayList();
	/**
	 * Attribute id to the values collected across table rows for aggregation. parseTable creates
	 * an empty list for each aggregate attribute of a table and appends every value other than -1.
	 * aggregateValues reduces the lists into scalar attributes once parsing is done.
	 */
	private HashMap<Integer,ArrayList<Double>> valueToAggregate = new HashMap<Integer,ArrayList<Double>>();
	/**
	 * Ids of attributes in a secondary-object table that have a threshold on the parent resource.
	 * The list is rebuilt at the start of each such table and used to copy those mappings to new
	 * row objects and later remove them from the parent.
	 */
	private List<Long> attributesWithThreshold = null;
	
	/**
	 * Set when the type is an agent application type and the poll data carries the agent's own
	 * collection time.
	 */
	private boolean isServerAgentAppMonitor = false;
	/**
	 * True when that agent collection time is more than 360 seconds old; the threshold applier is
	 * then told to skip old data.
	 */
	private boolean isOldServerAgentData = false;
	
	/**
	 * Shared across the rows of a poll: parseTable adds query details to it, and outputParser
	 * reads them back to build alert attachments.
	 */
	DBMonitorConnectionUtil dbMonitorConnectionUtil = new DBMonitorConnectionUtil();
	
	static{
		// Registers the three queries with the connection pool once, when the class loads. If
		// registration throws, the trace is printed and the ids keep their default of 0.
		try{
			psIdSelectVMDataStore = AMConnectionPool.getPreparedStatementID("select am.RESOURCEID from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW' and am.DISPLAYNAME=?");
			psIdSelectVMDataStores = AMConnectionPool.getPreparedStatementID("select am.RESOURCEID DISKID,am.DISPLAYNAME DISK,datastore.RESOURCEID DATASTOREID,datastore.DISPLAYNAME DATASTORE from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID inner join  (select am.RESOURCEID,am.DISPLAYNAME from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW')datastore on apc.PARENTID=datastore.RESOURCEID where  TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
			psIdSelectVMDisks = AMConnectionPool.getPreparedStatementID("select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Runs one poll. It loads the type configuration and previous raw values, lists existing row
	 * objects and builds the collector arguments. It then either schedules the job on an agent and
	 * returns an empty map, or instantiates dcclass, runs discover or callMain, parses and inserts
	 * the output and calls updateResponse. It returns data unchanged on the normal path, returns
	 * data early when the agent raw-data state is non-zero, and returns an empty map for agent
	 * scheduling or a parent-type collector.
	 */
	@Override
	public HashMap getData(HashMap data) {
		
		ResultSet rs = null;
		Properties oldmos = new Properties();
		// Registers this instance under the resource id before anything else, so that later
		// lookups in the same map during this poll find it.
		resid_instance.put(String.valueOf(data.get("resourceid")), this);
		boolean isEUMParent = false;
		// error_message is an instance field, so it is reset here to keep a previous poll's text
		// out of this one.
		error_message="";
		HashMap  hm = new HashMap();
		String resourcetype =(String)data.get("type");
		
		// At log level 4 the input map is printed. For types that declare password arguments, the
		// list of those argument names is passed along to printConfprops.
		if( AMLog.getLogLevel() == 4 ){
			Properties localProps = new Properties();
			localProps.putAll( data );
			ArrayList<String> passwordArgs = ConfMonitorConfiguration.getInstance().getPasswordArgsList(resourcetype);
			if( passwordArgs != null && !passwordArgs.isEmpty() ) {
				ConfMonitorUtil.printConfprops( localProps, passwordArgs );
			} else {
				ConfMonitorUtil.printConfprops(localProps);
			}
		}
		
		// Poll interval in seconds, defaulting to 5 when absent or empty; nextpoll is later set to
		// startTime plus the interval times 1000.
		long pollinterval = 5;
		if(((String)data.get("pollinterval")!=null)&&(!"".equals((String)data.get("pollinterval"))))
			pollinterval = Long.parseLong((String)data.get("pollinterval"));
		
		int baseid = -1;
		baseid = Integer.parseInt((String)data.get("baseid"));
		amcreated = (String)data.get("amcreated");
		dcclass = (String)data.get("dcclass");
		dctype = (String)data.get("dctype");
		thresholdobj = new AMThresholdApplier();
		// Integer division gives whole minutes: 300 gives 5, 90 gives 1, and any interval under 60
		// gives 0.
		if(((String)data.get("pollinterval")!=null)&&(!"".equals((String)data.get("pollinterval"))))
			pollintervalinmin = Integer.parseInt((String)data.get("pollinterval"))/60;
		
		int resourceid = Integer.parseInt(String.valueOf(data.get("resourceid")));
		
		boolean isScriptexecutionfailed = false;
		
		if(ConfMonitorConfiguration.getInstance().isChildMonitorDiscoverySupported(resourcetype)){
			allowChildDiscovery = Boolean.parseBoolean(String.valueOf(data.get("allowChildDiscovery")));
		}
		
		// Per-type configuration: derived-attribute rules (dataMap), row-retention rules (rowMap),
		// configuration-only attribute ids and the types that use the daily table set.
		dataMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(resourcetype);
		rowMap = ConfMonitorConfiguration.getInstance().getRowhandlingMap(resourcetype);
		configidList = ConfMonitorConfiguration.getInstance().getConfigidsList(resourcetype);
		monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		
		startTime = System.currentTimeMillis();
		// Daily types set periodicity to 2, which selects the other table set in
		// getCurrentScalarTableName and getCurrentTabularTableName.
		if(monTypesDaily != null && monTypesDaily.contains(resourcetype)) {
			periodicity = 2;
		}
		
		if(rowMap != null && rowMap.size() > 0) {
			retainRowtables = rowMap.keySet();
		}
		
		// Attribute ids whose previous raw values are needed for derived values. The get*RawValues
		// calls below load those values before the collector runs, into the map reset just after.
		if(dataMap != null && dataMap.containsKey("SCALARRAWATTRIBUTELIST")) {
			scalarrawattlist = (ArrayList) dataMap.get("SCALARRAWATTRIBUTELIST");
		}
		
		if(dataMap != null && dataMap.containsKey("TABULARRAWATTRIBUTELIST")) {
			tabularrawattlist = (ArrayList) dataMap.get("TABULARRAWATTRIBUTELIST");
		}
		
		if(dataMap != null && dataMap.containsKey("EVENTRAWATTRIBUTELIST")) {
			eventrawattlist = (ArrayList) dataMap.get("EVENTRAWATTRIBUTELIST");
		}
		previousRawValues = new HashMap();
		
		
		// attids_prop must hold numeric Availability, Health and ResponseTime ids. If any is
		// missing, parseInt throws here and the poll ends before the collector runs.
		Properties p = (Properties)data.get("attids_prop");
		availabilityid =Integer.parseInt(p.getProperty("Availability"));
		healthid = Integer.parseInt(p.getProperty("Health"));
		responsetimeid = Integer.parseInt(p.getProperty("ResponseTime"));
		
		disabledRows = getDisabledRows(resourceid);
		
		String opfile =(String)data.get("opfile");
	 	AMConnectionPool.getInstance();
	 		 	
		boolean isOracleRACNodeMonitor = false;
		// A database server with a parent of the cluster type skips the existing-row lookup here;
		// its rows are read after the collector has run.
		if("ORACLE-DB-server".contains(resourcetype) && !"".equalsIgnoreCase(DBUtil.getParentID(resourceid, "ORACLE-RAC"))) {
			isOracleRACNodeMonitor = true;
		}
		
	 	// Existing row objects are listed so updateResponse can later tell which rows reappeared.
	 	// Types with a parent table use the variant that also covers third-level rows.
	 	if(!isOracleRACNodeMonitor && ConfMonitorConfiguration.getInstance().isMonitorWithTables(resourcetype)){
			if(ConfMonitorConfiguration.getInstance().isMonitorHasParentTable(resourcetype)) {
				isMonitorwithThirdLevelMO = true;
				oldmos = getExistingResources(String.valueOf(resourceid),true);
			} else {
				oldmos = getExistingResources(String.valueOf(resourceid));
			}
		}
		
	 	isMonitorwithClearAlertAttr = ConfMonitorConfiguration.getInstance().isMonitorAttrwithClearAlert(resourcetype);
	 	if(isMonitorwithClearAlertAttr) {
	 		attrwithClearAlert = ConfMonitorConfiguration.getInstance().getAttrwithClearAlert(resourcetype);
	 		entityToClearAlert = new HashMap();
	 	}
	 		
		Hashtable output=new Hashtable();
		char delimiter='\0';
		// An opdelimiter of "s" or an empty value selects a space. Otherwise the value's first
		// character splits each scalar output line into name and value.
		if(String.valueOf(data.get("opdelimiter"))!=null && !String.valueOf(data.get("opdelimiter")).equals("") && !String.valueOf(data.get("opdelimiter")).equals("s"))
		{
			delimiter = String.valueOf(data.get("opdelimiter")).charAt(0);
		}
		else
		{
		   // The first character of this literal is a space.
		   delimiter = " just".charAt(0);		  
	  	}		
		
		if(scalarrawattlist != null && !scalarrawattlist.isEmpty()){
			getScalarRawValues(resourcetype,resourceid);
		}
		
		if(tabularrawattlist != null && !tabularrawattlist.isEmpty()){
			getTabularRawValues(resourcetype, resourceid);
		}
		
		HashMap toreturn = new HashMap();
		StringBuffer sbf = new StringBuffer();
		String outputforcommand = "";
	 	// The collector receives these arguments. The keys set here add identity, type, the
	 	// child-discovery flag, the poll start marker, the configuration ids and the interval in
	 	// minutes to what the caller supplied.
	 	Properties arguments = (Properties)data.get("arguements");
	 	arguments.setProperty("resourceid", String.valueOf(resourceid));
	 	arguments.setProperty("resourcename", (String)data.get("scriptname"));
	 	arguments.setProperty("displayname", (String)data.get("displayname"));
		arguments.setProperty("RESOURCETYPE", resourcetype);
		arguments.setProperty("allowChildDiscovery", String.valueOf(allowChildDiscovery));
		
		int dcStarted = (Integer)data.get("dcstarted");
		monitorDisplayname = (String)data.get("displayname");
		arguments.setProperty("dcstarted", String.valueOf(dcStarted));
	
		if(configidList != null && !configidList.isEmpty()) {
			arguments.put("configidList", configidList);
		}
		arguments.setProperty("pollintervalinmin", String.valueOf(pollintervalinmin));
		
		// Agent application data comes with its own collection time. A non-zero raw-data state
		// returns the input map without collecting. Otherwise the push is tested for staleness:
		// with now at 1,000,000 ms and a push time of 600,000 ms, the gap of 400,000 ms is over
		// the 360,000 ms limit, so thresholds skip it.
		boolean isAppsAgent = Constants.SERVERAGENT_APPLICATION_MONITOR_TYPES.contains(resourcetype);
		if(isAppsAgent && data.containsKey("serverAgentDcTime")) {
			isServerAgentAppMonitor = true;
			this.collectiontime = (Long) data.get("serverAgentDcTime");
			arguments.setProperty("serverAgentDcTime", String.valueOf(collectiontime));
			
			ServerAgentUtil.AgentRawDataState rawState = ServerAgentUtil.getAgentRawDataState(resourceid, collectiontime);
			if(rawState.getStatus() != 0) { 
				AMLog.serverAgentDC("ConfDataCollector :: getData :: skipping DC for resourceId "+resourceid+", collectionTime="+collectiontime+", rawDataState="+rawState.getStatus());
				return data;
			}
			isOldServerAgentData = isStaleAgentPush(resourceid, collectiontime);
			thresholdobj.setSkipThresholdForOldData(isOldServerAgentData);//For old server agent processed data, rca and threshold alarms to be skipped.
		}else {
			// Any other poll stamps its data with the current time.
			this.collectiontime = System.currentTimeMillis();
		}
		
		// Lets differential polling add per-component status to the arguments before the collector
		// reads them.
		DifferentialPollingUtil.getDCComponentsStatus(resourcetype,resourceid,this.collectiontime,arguments);
		
		// If the registered instance is marked as an EUM parent, dcclass is switched to the parent
		// collector class held by AM_KeyValueDataCollector.
		if(((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid)))!=null && ((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isEUMParent) {
			AM_KeyValueDataCollector collector = ((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid)));
			this.dcclass = AM_KeyValueDataCollector.eumParentDc;
		}
		
		// When Constants.sqlManager is false and the resource has no registered instance, or has
		// one flagged as an agent monitor, nothing is collected here. The arguments are completed
		// and handed to the agent scheduler, and an empty map is returned.
		if(!Constants.sqlManager && (((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid)))==null || ((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isAgentMonitor())) {
			
			AMLog.debug("[ ConfDataCollector ] [ Datacollection in EUM Agent ] [ rid : "+resourceid +" ] [ DC Class : "+dcclass +" ] Going to schedule for Agent ");
			// The agent id is read from AM_RESOURCE_AGENT_MAPPING only when the caller did not
			// supply it. With no mapping row, the key stays unset.
			if(!arguments.containsKey("agentid")){
				String qry  = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resourceid;
				try
				{
					rs  = AMConnectionPool.executeQueryStmt(qry);
				
					if(rs.next())
					{					
						arguments.put("agentid", ""+rs.getInt(1));
					}
				}
				catch(Exception e )
				{
					e.printStackTrace();
				}finally {
					AMConnectionPool.closeStatement(rs);
				}
			}
			
			arguments.put("resourceid", resourceid);
			arguments.put("type", resourcetype);
			arguments.put("pollinterval",pollinterval);
			arguments.put("timeout", data.get("timeout"));
			
			// On this path the parsing inputs that the local path passes straight to
			// parseInsertOutput and updateResponse are stored instead in the inherited
			// argumentsMap.
			argumentsMap.put("baseid", baseid);
			argumentsMap.put("delimiter", delimiter);
			argumentsMap.put("resourceid", resourceid);
			argumentsMap.put("oldmos", oldmos);
			argumentsMap.put("resourcetype", resourcetype);
			argumentsMap.put("toreturn", toreturn);
			argumentsMap.put("sbf", sbf);
			argumentsMap.put("opfile",opfile);
			argumentsMap.put("amcreated", amcreated);
			argumentsMap.put("oldmos_resid", oldmos_resid);
			argumentsMap.put("oldmos_type", oldmos_type);
				
			// The collection time is reset to now, replacing any agent push time set above, and is
			// sent to the scheduler as dctime.
			this.collectiontime = System.currentTimeMillis();
			arguments.put("dctime", this.collectiontime);
			
			// Without a browserType argument the type counts as 1, so only an explicit 3 takes the
			// merge path below.
			int browserType = 1;
			if(arguments.get("browserType")!=null) {
				browserType = Integer.parseInt((String)arguments.get("browserType"));
			}
			
			// RBM with browser type 3 merges the arguments into the scheduler's stored input; the
			// monitor's input is registered at its first poll.
			if(resourcetype.equalsIgnoreCase("RBM") && browserType == 3) {
				// When no scheduler is registered for the id, a new RBMMonitor is built for it
				// before its input is merged with the arguments.
				RBMMonitor rbm = (RBMMonitor) RBMMonitor.rIdVsScheduler.get(""+resourceid);
				if(rbm == null) {
					rbm = new RBMMonitor(""+resourceid, null);
				}
				Properties args = rbm.getInputData();
				args.putAll(arguments);
				AgentUtil.getInstance().scheduleAgentMonitor(args);
			}
			else {
				AgentUtil.getInstance().scheduleAgentMonitor(arguments);
			}
			AMLog.debug("[ ConfDataCollector ] [ Datacollection in EUM Agent ] [ rid : "+resourceid +" ] schedule done for Agent ");
			return hm;
		}

		
		try
		{
			// The string "true" under discovery selects the DiscoveryInterface path, whose
			// Properties result is turned into text. Otherwise dcclass runs as a CustomDCInf, and
			// the text from callMain is what gets parsed. Both paths need dcclass to have a public
			// no-argument constructor for newInstance.
			boolean discovery  = Boolean.valueOf(arguments.getProperty("discovery"));
			if(discovery)
			{
				AMLog.debug("[ConfMonitors] Calling discover method for resource "+resourceid + "  discovery:"+discovery);
			    DiscoveryInterface obj = (DiscoveryInterface) (Class.forName(dcclass)).newInstance();
			    Properties result = obj.discover(arguments);
			    outputforcommand = AppManagerUtil.getResultAsStringForAvailability(result);
			}
			else
			{  
			    CustomDCInf obj = (CustomDCInf) (Class.forName(dcclass)).newInstance();
			   	outputforcommand = obj.callMain(arguments);
			   	//fetch disabled rows (attributes) - after custom DC is finished
			   	if("PostgreSQL".equalsIgnoreCase(resourcetype) || "Kingbase".equalsIgnoreCase(resourcetype)) {
					// For these two types the disabled rows are read again after the custom
					// collector finishes, so the list reflects the state after it ran.
					disabledRows = getDisabledRows(resourceid);
			   	}
			}

			// A cluster node lists its existing rows only now, after the collector has run.
			if(isOracleRACNodeMonitor) {
				oldmos = getExistingResources(String.valueOf(resourceid));
			}
									
			long endTime = System.currentTimeMillis();
			// responseTime covers collection only, not parsing: a start of 10,000 ms and an end of
			// 12,500 ms give 2,500 ms.
			this.responseTime = endTime - startTime;
			
			AMLog.debug("[ConfMonitors] Time taken for data collection for resourceid "+resourceid+" of type "+resourcetype +" is " +responseTime);  

			// Parent collectors skip parsing. The flag makes the finally block record a success
			// status and the next poll, because this return means updateResponse is never reached.
			if(dcclass.indexOf("EUMParentDataCollector")>0) {
				AMLog.debug("[ ConfDataCollector ]  [ This is EUM Parent Datacollection ]  [ rid : "+resourceid +" ] [ So Skipping the Parsing of OutPut ]");
				isEUMParent = true;
				return hm;
			}
			
			this.parseInsertOutput(outputforcommand, toreturn, sbf, delimiter, baseid, resourceid , oldmos, resourcetype);
			
			// Marks the agent raw data for this collection time as processed (state 1), and only
			// when parsing returned without throwing.
			if(isServerAgentAppMonitor) {
				ServerAgentUtil.updateStatusForAgentRawData(resourceid, collectiontime, 1);
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			// a collector that fails leaves the monitor down, with what it threw as the message
			exit_code = 1;
			error_message = String.valueOf(t);
			setAvailabilty();
		}finally {
			// Example with pollinterval 300 and startTime 10,000: nextpoll is 310,000 ms. If the
			// poll has already run past that, nextpoll becomes now plus 300,000, so it never lies
			// in the past.
			nextpoll = startTime+(pollinterval*1000);//Setting the Np even data is not inserted.
			if(System.currentTimeMillis() >= nextpoll)
				nextpoll = System.currentTimeMillis() + (pollinterval*1000);
			
			if(isEUMParent) {//If parsing interrupted for EUM Parent DC , Avoiding status not updation in DB.
				AMLog.debug("ConfDataCollector :: getData :: Updating Next poll for EUM parent monitor with resourceid : "+resourceid+" with Next poll at : "+nextpoll);
				Constants.updateErrors(resourceid, "information", "am.datacollection.success", startTime, nextpoll,-1,collectiontime);
			}
		}
		
		// Reached whether the collector succeeded or threw. In the failure case availability was
		// already set to 0, so the monitor is reported down with the thrown text.
		this.updateResponse(opfile, delimiter, resourceid, output,resourcetype, baseid, oldmos, amcreated, oldmos_resid,isScriptexecutionfailed,oldmos_type);
		
		// Discovery status is recorded only when the output actually contains a child-resource
		// block.
		if(ConfMonitorConfiguration.getInstance().isChildMonitorDiscoverySupported(resourcetype) && allowChildDiscovery) {
			if(outputforcommand.indexOf("<--childresource") != -1) {
				AMLog.debug("ConfDataCollector : insertorupdateDiscoveryStatus : Method invoked.. "+resourceid);
				NewMonitorUtil.insertorupdateDiscoveryStatus(resourcetype, Long.parseLong(String.valueOf(resourceid)), collectiontime);
			}
		}
		// The full output is written to a debug file when the DEMOUSER system property is true and
		// the output-debug flag is on. Otherwise, when the specific-monitor setting lists this
		// resource id among its comma-separated values, it is written with child-resource blocks
		// removed for types that have a child type. For example, the setting "12,45" covers
		// resource 45.
		if("true".equalsIgnoreCase(System.getProperty("DEMOUSER")) && DBUtil.getGlobalConfigValueasBoolean("am.conf.debug.enabled.output")){
		
			addDebugPrintFile(outputforcommand, resourcetype, resourceid);
		}
		else if(DBUtil.hasGlobalConfigValue("am.conf.debug.enable.specific.monitor") && !StringUtils.isBlank(DBUtil.getGlobalConfigValuesFromDB("am.conf.debug.enable.specific.monitor"))){
			try{
				String[] specificMonitor = DBUtil.getGlobalConfigValuesFromDB("am.conf.debug.enable.specific.monitor").split(",");
				ArrayList<String> monList = new ArrayList<String>(Arrays.asList(specificMonitor));
				if(monList.contains(String.valueOf(resourceid))){
					String temp = outputforcommand;
					if(!StringUtils.isBlank(ConfMonitorConfiguration.getInstance().getChildType(resourcetype))){
						temp = getTrimmedOutput(outputforcommand);
					}
					addDebugPrintFile(temp, resourcetype, resourceid);
				}
			}catch(Exception e){
				AMLog.debug("Exception occur in getting resourceid list for debugging with error "+e.getMessage());
			}
		}
		return data;
	}
	
	/**
	 * A push counts as old only when its collection time is positive and more than 360,000 ms
	 * before now; a time of zero or below is never stale.
	 */
	private boolean isStaleAgentPush(int resourceid, long collectiontime) {
		if(collectiontime <= 0) {
			return false;
		}
		long thresholdInMillis = 360 * 1000; // 360 seconds
		long timeDiff = System.currentTimeMillis() - collectiontime;
		if(timeDiff > thresholdInMillis) {
			AMLog.serverAgentDC("ConfDataCollector :: processing type changed from LIVE to OLD for resourceId "+resourceid+", collectionTime="+collectiontime+", pushInterval=300s, timeDiff="+timeDiff+"ms, threshold="+thresholdInMillis+"ms");
			return true;
		}
		return false;
	}
	
	/**
	 * Writes one poll's collector output to its own text file under the logs folder. If building
	 * or creating the folder fails, nothing is written. Write errors are logged and the writer is
	 * closed in every case.
	 */
	private void addDebugPrintFile(String output, String monType, int resourceid) {
		boolean proceedDebug = true;
		StringBuilder fileName = new StringBuilder();
		String displayName = monitorDisplayname.trim();
		try{
			// Every character that is not a Unicode letter or digit becomes an underscore, so "My
			// DB-1" becomes "My_DB_1" and can be used as a folder name.
			displayName = displayName.replaceAll("[^\\p{L}\\p{N}]", "_");
			fileName =  fileName.append("dcDebug").append(File.separator).append(monType).append(File.separator)
			    .append(resourceid).append("_").append(displayName.trim());
			// The folder path is dcDebug/<type>/<resourceid>_<name>, resolved under the logs
			// folder and created with any missing parents.
			File rootDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, fileName.toString());
			if(!rootDir.exists()){
				rootDir.mkdirs();
			}
		}catch(Exception e){
			e.printStackTrace();
			proceedDebug = false;
		}
		if(proceedDebug){
			BufferedWriter writer = null;
			try{
				Date date = new Date(collectiontime);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
				String timestamp = sdf.format(date);
				// The file name holds the raw collection millis and a formatted stamp, so each
				// poll writes a new file, for example 1700000000000_2023-11-14-22-13-20-000.txt.
				fileName = fileName.append(File.separator).append(collectiontime).append("_").append(timestamp).append(".txt");
				File f = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, fileName.toString());
				f.createNewFile();
				writer = new BufferedWriter(new FileWriter(f));
				writer.write(output);
				writer.flush();
			}catch(IOException e){
				AMLog.logDiagnosticInfo("ConfDataCollector : addDebugPrintFile : Exception occur in writing conf output in file with exception "+e.getMessage()+" for file "+fileName.toString());
			}catch(Exception ex){
				ex.printStackTrace();
				AMLog.logDiagnosticInfo("ConfDataCollector : addDebugPrintFile : Exception occur in writing conf output in file with exception "+ex.getMessage()+" for file "+fileName.toString());
			}finally{
				try{
					if(writer != null){
						writer.close();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Parses the collector text into toreturn and the table inserts, adds aggregated values to
	 * toreturn, and then writes the scalar row. The inherited three-argument insertAttributes is
	 * used when baseid is -1 or the type is QueryMonitor. Exceptions are printed and swallowed, so
	 * updateResponse still runs afterwards.
	 */
	@Override
	public void parseInsertOutput(String outputforcommand,HashMap toreturn,StringBuffer sbf,char delimiter, int baseid,int resourceid,Properties oldmos,String resourcetype) {
		
		try {
			// At log level 4 the output is logged, with child-resource blocks trimmed out for
			// types that have a child type.
			if(AMLog.getLogLevel()==4) {
				String temp = outputforcommand;
				if(!StringUtils.isBlank(ConfMonitorConfiguration.getInstance().getChildType(resourcetype))){
					temp = getTrimmedOutput(outputforcommand);
				}
				AMLog.info("[ConfMonitors] [ConfDataCollector] [ parseInsertOutput] \n "+temp, true);
			}
			outputParser(outputforcommand,toreturn,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
			// Aggregation also runs with no collected values when the type aggregates child
			// objects, because CHILDMOCOUNT reads the database rather than the collected lists.
			if((valueToAggregate != null && !valueToAggregate.isEmpty()) || ConfMonitorConfiguration.getInstance().isMonitorTypeWithChildMOAggregation(resourcetype)) {
				aggregateValues(valueToAggregate, resourceid, resourcetype, toreturn);
			}
			if(toreturn != null){
				if(baseid != -1 && !resourcetype.equals("QueryMonitor"))
					insertAttributes(resourceid, delimiter, toreturn, baseid,resourcetype);
				else
					insertAttributes(resourceid, delimiter, toreturn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For each configured aggregate attribute, puts a value into toreturn under the attribute's
	 * name, so it is inserted with the scalar row. CHILDMOCOUNT counts the child objects of the
	 * given type. Other operations reduce the list collected for the METRICS attribute: [2.0, 5.0,
	 * 3.0] gives min 2.0, max 5.0, avg 3.33, sum 10.0 and count 3. An empty or missing list leaves
	 * the attribute unset, and an unknown operation is ignored.
	 */
	private void aggregateValues(HashMap<Integer, ArrayList<Double>> valueToAggregate, int resourceid, String monType, HashMap toreturn) {
		HashMap aggregateAttributes = ConfMonitorConfiguration.getInstance().getAggregateAttributes(monType);
		if(aggregateAttributes == null || aggregateAttributes.isEmpty()) {
			return;
		}
		AMLog.debug("ConfDataCollector :: aggregateValues :: valueToAggregate "+valueToAggregate.toString()+"for monitor type "+monType+" with resourceid "+resourceid);
		PreparedStatement ps = null;
		ResultSet rs = null;
		Iterator<Integer> it = aggregateAttributes.keySet().iterator();
		while(it.hasNext()) {
			int attributeId = it.next();
			try {
				HashMap attrDetails = (HashMap) aggregateAttributes.get(attributeId);
				String aggregateAttrName = AttributesGlobalCache.getAttributeName(attributeId);
				String aggregateType = (String) attrDetails.get("OPERATION");
				if(aggregateType.equals("CHILDMOCOUNT")) {
					String childResType = (String) attrDetails.get("RESOURCE-TYPE");
					ps = AMConnectionPool.getPreparedStatement("select count(*) from AM_ManagedObject mo join AM_PARENTCHILDMAPPER p on mo.RESOURCEID=p.CHILDID and p.PARENTID=? and mo.TYPE=?");
					ps.setInt(1, resourceid);
					ps.setString(2, childResType);
					rs = AMConnectionPool.executeQuery(ps);
					if(rs.next()) {
						toreturn.put(aggregateAttrName, rs.getInt(1));
					}
				} else {
					int aggregateAttrId = Integer.parseInt(String.valueOf(attrDetails.get("METRICS")));
					if(valueToAggregate.containsKey(aggregateAttrId)) {
						ArrayList<Double> list = valueToAggregate.get(aggregateAttrId);
						if(list.size() > 0) {
							DoubleSummaryStatistics stats = list.stream().mapToDouble(d -> d).summaryStatistics();
							AMLog.debug("ConfDataCollector : aggregateValues : aggregateType: "+aggregateType+" for attribute "+aggregateAttrName+" with stats "+stats.toString());
							// min and max are also checked against the infinities that
							// summaryStatistics reports when it saw no values.
							if(aggregateType.equalsIgnoreCase("min") && stats.getMin() != Double.POSITIVE_INFINITY) {
								toreturn.put(aggregateAttrName, stats.getMin());
							} else if(aggregateType.equalsIgnoreCase("max") && stats.getMax() != Double.NEGATIVE_INFINITY) {
								toreturn.put(aggregateAttrName, stats.getMax());
							} else if(aggregateType.equalsIgnoreCase("avg")) {
								toreturn.put(aggregateAttrName, stats.getAverage());
							} else if(aggregateType.equalsIgnoreCase("sum")) {
								toreturn.put(aggregateAttrName, stats.getSum());
							} else if(aggregateType.equalsIgnoreCase("count")) {
								toreturn.put(aggregateAttrName, stats.getCount());
							}
						} else {
							AMLog.debug("ConfDataCollector : aggregateValues : No values found for attribute "+aggregateAttrId+" to aggregate");
						}
					}
				}
			} catch (Exception e) {
				AMLog.debug("ConfDataCollector : aggregateValues : Exception occur in aggregating values for attribute "+attributeId+" with error "+e.getMessage());
				e.printStackTrace();
			} finally {
				// Closes the statement and result set after each attribute, whether the attribute
				// succeeded or failed.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		AMLog.debug("ConfDataCollector : aggregateValues : Aggregating values for resource "+resourceid+" completed -> "+ toreturn.toString());
	}

	/**
	 * Returns the output without child-resource blocks: lines from a start marker through its end
	 * marker are dropped, markers included, and each kept line gets a trailing newline. Blank
	 * lines disappear because StringTokenizer skips empty tokens.
	 */
	private String getTrimmedOutput(String output){
		StringBuilder toReturn = new StringBuilder();
		try{
			StringTokenizer newliner = new StringTokenizer(output,"\n");
			String line = null;
			boolean skipfromLogs = false;
			while(newliner.hasMoreTokens())
			{
				line = newliner.nextToken();
				if(line.indexOf("<--childresource")!=-1 && line.indexOf("starts-->")!=-1 ) {
					skipfromLogs = true;
					continue;
				} else if(line.indexOf("<--childresource")!=-1 && line.indexOf("ends-->")!=-1) {
					skipfromLogs = false;
					continue;
				} 
				if(!skipfromLogs) {
					toReturn.append(line).append("\n");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return toReturn.toString();
	}
	
	/**
	 * Builds the type's scalar attribute list and writes the scalar row through tablesEntry; ht
	 * holds the parsed name-to-value pairs.
	 */
	public void insertAttributes(int resourceid, char delimiter, HashMap ht, int baseid, String resourcetype){
		
		ArrayList attributes = new ArrayList();
		Properties p = new Properties();
		HashMap op_exp =parseAttributes(baseid,attributes,p,resourcetype);
		
		tablesEntry(op_exp, ht,attributes,resourceid,p, baseid,resourcetype);
		
	}
	
	/**
	 * Collects the type's numeric and then string scalar attribute ids. For each one it records
	 * the name as "numeric" (attribute types 0, 6 and 8) or "string" in the returned map, the
	 * name-to-id pair in p, and the name in attributes. The order is fixed by the configuration
	 * lists, so tablesEntry sees the columns in the same order on every call.
	 */
	public static HashMap parseAttributes(int resourceid,ArrayList attributes,Properties p,String resType)
	{
		HashMap toreturn = new HashMap();
		HashMap<String, ArrayList> scalarMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(resType);
		ArrayList scalarArrayList = new ArrayList();
		if(scalarMap != null && scalarMap.get("SCALARNUMERICIDS") != null) {
			scalarArrayList.addAll(scalarMap.get("SCALARNUMERICIDS"));
		}
		if(scalarMap != null && scalarMap.get("SCALARSTRINGIDS") != null) {
			scalarArrayList.addAll(scalarMap.get("SCALARSTRINGIDS"));
		}
		for(Object attid : scalarArrayList)
		{
			int attrType = AttributesGlobalCache.getAttributeType( Long.parseLong(""+attid));
			String attrName = AttributesGlobalCache.getAttributeName( Long.parseLong(""+attid));
			String type = "string";
			try
			{
				if(attrType == 0 || attrType == 8 || attrType == 6 ){
					type = "numeric";
				}
			
			}
			catch(Exception exe)
			{
				AMLog.debug("[ConfMonitors] Error while getting type value for the attribute ="+attid+", Message ="+exe.getMessage());
			}
			
			toreturn.put(attrName, type);
			p.setProperty(attrName, ""+attid);
			attributes.add(attrName);
		}
		return toreturn;
	}
	
	/**
	 * Writes one scalar row for the poll and applies the scalar thresholds. The INSERT targets the
	 * current scalar table with RESOURCEID, RESPONSETIME, COLLECTIONTIME and every attribute that
	 * is neither configuration-only nor mapped to another table. Values are bound in that same
	 * order, and configuration attributes are sent to insertConfigurationDetails. A value of -1
	 * means no value and is stored as NULL, so a real reading of -1 cannot be kept.
	 */
	public void tablesEntry(HashMap op_exp, HashMap ht,ArrayList attributes,int resourceid,Properties att_mapper,int baseid,String resourcetype)
	{
	 
		AMConnectionPool.getInstance();
		double scriptresponsetime=0.0;
	    // Error message and availability are settled before the insert, because whether the insert
	    // runs below depends on availability.
	    updateErrorMessage(op_exp,ht,resourceid);
		setAvailabilty();
		Hashtable scalarRawvalues = new Hashtable();
		HashMap configMap = new HashMap();
		PreparedStatement ps = null;
		ConfMonitorUtil.getInstance().getScalarTablePrefix(resourcetype);
		Properties attWithNoUnlimitedDataVsDTable = ConfMonitorConfiguration.getInstance().getAttWithNoUnlimitedDataVsDTable(resourcetype);
		try{
					StringBuffer columnQuery = null;
					StringBuffer valueQuery = null;
					columnQuery = new StringBuffer("INSERT INTO ");
					// Query shape with two plain attributes a and b: INSERT INTO
					// <table>(RESOURCEID,RESPONSETIME,COLLECTIONTIME,*a*,*b*) VALUES (?,?,?,?,?),
					// where * is the character returned by getSpecialCharToAppend.
					columnQuery.append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(resourcetype, periodicity));
					valueQuery = new StringBuffer("(");
					columnQuery.append("(");
					columnQuery.append("RESOURCEID,");
					columnQuery.append("RESPONSETIME,");
					columnQuery.append("COLLECTIONTIME,");
					valueQuery.append("?,?,?,");
					for(int i=0;i<attributes.size();i++)
					{
						String columnName = (String)attributes.get(i);
						String props_val = att_mapper.getProperty(columnName);
						// This filter must match the configAtt and attSupportUnlimitedData checks
						// used when values are bound below. A column added here without a bound
						// value, or a value bound without a column, would shift every later
						// parameter.
						if((configidList == null || !configidList.contains(props_val)) && (attWithNoUnlimitedDataVsDTable == null || !attWithNoUnlimitedDataVsDTable.containsKey(""+props_val))) {
							valueQuery.append("?,");
							columnQuery.append(ConfMonitorUtil.getSpecialCharToAppend());
							columnQuery.append(columnName).append(ConfMonitorUtil.getSpecialCharToAppend()).append(",");
						}
					}
					
					// Drops the trailing comma from both lists; the three fixed columns mean there
					// is always one to drop.
					columnQuery.deleteCharAt(columnQuery.length() - 1);
					valueQuery.deleteCharAt(valueQuery.length() - 1);
					columnQuery.append(")");
					valueQuery.append(")");
					columnQuery.append(" VALUES ");
					columnQuery.append(valueQuery);
					AMLog.debug("Query is : "+columnQuery);
					ps = AMConnectionPool.getConnection().prepareStatement(columnQuery.toString());
					
					ps.setLong(1, resourceid);
					ps.setLong(2, (long)responseTime);
					ps.setLong(3, this.collectiontime);
					
					// Parameter index of the next attribute value. It starts after the three fixed
					// columns and advances only when a value or NULL is bound for an included
					// attribute.
					int counter = 4;
					boolean isValuePresent = false;
					// With no attributes the row holds only the fixed columns and is always
					// written, provided the availability check below passes.
					if(attributes.isEmpty()){
						isValuePresent = true;
					}
					boolean allDerivedwithValue = false;
					boolean isRACSetup = false;
					Integer commonDataContainerResID = -1;
					List<Integer> attIdsToIgnoreApplyThreshold = new ArrayList<Integer>();
					// For a database server under a cluster-type parent, the four listed attribute
					// ids get no threshold unless this resource is the cluster's common data
					// container.
					if("ORACLE-DB-server".equals(resourcetype)) {
						String oracleRACResID = DBUtil.getParentID(resourceid, "ORACLE-RAC");
						if(!"".equalsIgnoreCase(oracleRACResID)) {
							isRACSetup = true;
							commonDataContainerResID = OracleDBConnectionUtil.getCommonDataContainerResID(oracleRACResID, Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC")));
							
							attIdsToIgnoreApplyThreshold.add(3028);
							attIdsToIgnoreApplyThreshold.add(3029);
							attIdsToIgnoreApplyThreshold.add(3030);
							attIdsToIgnoreApplyThreshold.add(3031);
						}
					}
					
					for( int i=0;i<attributes.size();i++)
					{				
						int temp = -1;
						try
						{		
							String columnName = (String)attributes.get(i);
							String props_val = att_mapper.getProperty(columnName);
							boolean configAtt = false;
							boolean attSupportUnlimitedData = attWithNoUnlimitedDataVsDTable == null || !attWithNoUnlimitedDataVsDTable.containsKey(""+props_val);
							
							if(props_val != null)
							{
								try
								{
									temp = Integer.parseInt(props_val);
								}
								catch(Exception exc)
								{
									AMLog.debug("There is no required attributeid");
								}
							}
							else
							{
								AMLog.debug("There is no required attributeid");
							}
							if(configidList != null && configidList.contains(props_val)) {
								configAtt = true;
							}
							
							// Numeric attributes: "N.D" binds NULL and marks the entity for alert
							// clearing. A usable value, or any derived attribute, is computed and
							// bound. Anything else (empty, "-", "null" or "-1") binds NULL for
							// table columns.
							if(String.valueOf(op_exp.get(attributes.get(i))).trim().equalsIgnoreCase("numeric"))
							{
								String tempValue  = ht.get(attributes.get(i)) != null ? String.valueOf(ht.get(attributes.get(i))) : null;
								double value  = -1;
								boolean isDerivedAtt = (dataMap != null && dataMap.containsKey(props_val));
								if(tempValue != null && "N.D".equals(ht.get(attributes.get(i)))){
									if(isMonitorwithClearAlertAttr) {
										entityToClearAlert.put(resourceid+"_"+temp, temp);
									}
									if(!configAtt && attSupportUnlimitedData) {
										ps.setNull(counter++, java.sql.Types.DOUBLE);
									}
								}
								else if((tempValue != null && !"".equals(tempValue.trim()) && !"-".equals(tempValue.trim()) && !"null".equals(tempValue) && !"-1".equals(tempValue)) || isDerivedAtt)
								{
									try{
										// Derived values come from getProcessedValue using the
										// dataMap rule and the raw values gathered so far; the
										// attribute's own raw text is stored under its id first.
										if(dataMap != null && dataMap.containsKey(props_val))
										{
											HashMap attrdatamap = (HashMap) dataMap.get(props_val);
											if(ht.get(attributes.get(i)) != null){
												scalarRawvalues.put(props_val, tempValue);
											}
											long resid = resourceid;
											value = getProcessedValue(attrdatamap, scalarRawvalues, -1, resid, true);
										}
										else{
										    value  = Double.parseDouble(tempValue);
										}
										
										// Raw-value attributes keep their computed value in
										// scalarRawvalues, where getProcessedValue can use it for
										// derived attributes later in this loop.
										if(scalarrawattlist != null && scalarrawattlist.contains(props_val)){
											scalarRawvalues.put(props_val, value);
										}
										
										// Names ending in .response_time are summed into
										// scriptresponsetime, which replaces responseTime at the
										// end when healthid is 4301.
										if(((String)attributes.get(i)).endsWith(".response_time")){
											scriptresponsetime = scriptresponsetime + value;
										}
										
										if ((!configAtt) && attSupportUnlimitedData) 
										{
											// A derived attribute does not by itself mark the row
											// as having data. A row made only of derived values is
											// written only when at least one of them is not -1
											// (allDerivedwithValue).
											if(!isDerivedAtt){
												isValuePresent = true;
											}
											if(value == -1){
												ps.setNull(counter++, java.sql.Types.DOUBLE);
											}
											else{
												allDerivedwithValue = true;
												ps.setDouble(counter++, value);
											}
										}
										else if(configAtt && isDerivedAtt && value != -1) 
										{
											// Configuration attributes skip the insert and go to
											// configMap as raw text; a derived one is added only
											// when its computed value is not -1.
											configMap.put(props_val, tempValue);
										}
										else if(configAtt && !isDerivedAtt) 
										{
											configMap.put(props_val, tempValue);
										}
										
										// Thresholds apply only to values other than -1, for
										// attributes stored in the scalar table that have a
										// threshold for this resource.
										if(value != -1 && attSupportUnlimitedData && Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid)))
										{
											// For the certificate type with the include setting
											// on, the alert for attribute 9903 gets an extra block
											// built from three other parsed attributes, and the
											// value compared is read again from ht.
											if("SSLCertificateMonitor".equals(resourcetype) && DBUtil.getGlobalConfigValueAsBooleanFromDB("am.sslcertificate.include.attribute")){
												if(temp == 9903){
													try{
														StringBuffer alertMsg = new StringBuffer();
														alertMsg = alertMsg.append("<br><br><b> "+FormatUtil.getString("am.webclient.managermail.additionalinfo.text")+" : </b> <br> ");
														alertMsg = alertMsg.append(FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(9907L))).append(" : ");
														alertMsg = alertMsg.append(String.valueOf(ht.get(AttributesGlobalCache.getAttributeName(9907L)))).append("<br> ");
														alertMsg = alertMsg.append(FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(9910L))).append(" : ");
														alertMsg = alertMsg.append(String.valueOf(ht.get(AttributesGlobalCache.getAttributeName(9910L)))).append("<br> ");
														alertMsg = alertMsg.append(FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(9911L))).append(" : ");
														alertMsg = alertMsg.append(String.valueOf(ht.get(AttributesGlobalCache.getAttributeName(9911L))));
														
														AMLog.info("Addition Message append for SSL certificate monitor "+resourceid+" -> "+alertMsg.toString());
														thresholdobj.applyThreshold(resourceid, 9903, Double.parseDouble(String.valueOf(ht.get(AttributesGlobalCache.getAttributeName(9903L)))), this.collectiontime, alertMsg.toString());
													}catch(Exception e){
														AMLog.debug("ConfDataCollector :: tablesEntry : Exception occur in adding information in SSL certificate monitor RCA with error "+e.getMessage());
													}
												}else{
													boolean applyThresholdAllowed = true;
													// commonDataContainerResID is an Integer, so
													// comparing it with resourceid unboxes it; the null
													// check before the comparison keeps that from
													// throwing.
													if(isRACSetup && commonDataContainerResID != null && commonDataContainerResID != resourceid && attIdsToIgnoreApplyThreshold.contains(temp)) {
														applyThresholdAllowed = false;
													}
													if(applyThresholdAllowed) {
														thresholdobj.applyThreshold(resourceid, temp, value, this.collectiontime);
													}
												}  
											}
											else {
												boolean applyThresholdAllowed = true;
												if(isRACSetup && commonDataContainerResID != null && commonDataContainerResID != resourceid && attIdsToIgnoreApplyThreshold.contains(temp)) {
													applyThresholdAllowed = false;
												}
												if(applyThresholdAllowed) {
													thresholdobj.applyThreshold(resourceid, temp, value, this.collectiontime);
												}
											}
										}
									}catch(Exception nfe){
										// A parse or processing failure still binds NULL, so the
										// following parameters keep their positions.
										if ((!configAtt) && attSupportUnlimitedData){
											ps.setNull(counter++, java.sql.Types.DOUBLE);
										}
									}
								}
								else if ((!configAtt) && attSupportUnlimitedData){
									ps.setNull(counter++, java.sql.Types.DOUBLE);
								}
								else if(configAtt && tempValue != null && "-1".equals(tempValue)) {
									// A configuration attribute reported as "-1" is recorded with
									// the unchanged value -1.
									configMap.put(props_val, value);	
								}
							}
							else
							{
								// Non-numeric attributes: String.valueOf turns a missing value
								// into the text "null", which is bound as is but does not count as
								// a present value.
								String val = String.valueOf(ht.get(attributes.get(i)));
								if(val != null && "N.D".equals(val)){
									if(isMonitorwithClearAlertAttr) {
										entityToClearAlert.put(resourceid+"_"+temp, temp);
									}
									if(!configAtt && attSupportUnlimitedData){
										ps.setNull(counter++, java.sql.Types.VARCHAR);
									}
								}
								else if(!configAtt && attSupportUnlimitedData)
								{
									if(val != null && !"null".equals(val)){
										isValuePresent = true;
									}
									ps.setString(counter++, val);
								}
								else if (val != null && !"".equals(val) && !"-".equals(val) && !"null".equals(val))
								{
									configMap.put(props_val, val);
								}
								String message = "";
								// When the script gives an exception.
								if(val != null && "monitorError".equalsIgnoreCase(columnName)){
									// monitorError has the form "<severity>##<message>".
									// "1##timeout" gives severity 1 with the message timeout.
									// "5##" splits to ["5"] and gives 5 with the success text.
									// Text without ## becomes severity 5 with the whole text as
									// the message.
									if(val.indexOf("##") != -1){
										String[] value = val.split("##");
										val = value[0];
										if(value.length == 2 && !"".equals(value[1].trim()) && !"null".equals(value[1].trim()))
											message = value[1];
										else if("5".equals(val))
											message = FormatUtil.getString("am.datacollection.success");
									}
									else{
										message = val;
										val = "5";
									}
									thresholdobj.createEventforConfErrorAttr(resourceid, temp, val, this.collectiontime, message,resourcetype);
								}
								else if(val != null && Constants.isThresholdPresent(String.valueOf(temp), String.valueOf(resourceid))){
									// For attribute 67427, only a new event whose value is
									// "Replication failed" raises an alert here. It comes with an
									// HTML report of the collected rows, stored in debug storage
									// when that is enabled and as a generated page otherwise.
									// Other values of this attribute raise nothing in this branch.
									if("SapHana".equals(resourcetype) && temp == 67427){
										boolean isNewEvent  = AMThresholdApplier.checkStringThresholdAttributeLevel(resourceid, String.valueOf(temp), (String)ht.get(attributes.get(i)));
										if(isNewEvent && val!= null && ! val.equals("") && val.equals("Replication failed")){
											String tableName = "SLTReplication";
											StringBuilder htmlMessage = ConfMonitorUtil.generateHtmlMessageSAPHANA(hanaSltTabDetails);
											String queryAttachDebugLinkMessage;
											if(DebugStorageFramework.isDbStorageEnabled()) {
												queryAttachDebugLinkMessage = DebugStorageFramework.storeWithType(htmlMessage.toString(),String.valueOf(resourceid),"SapHana",tableName);
											}
											else {
												queryAttachDebugLinkMessage = GenURLForHTML.genURLForDBMonitors(new StringBuffer(htmlMessage.toString()),String.valueOf(resourceid),"SapHana",tableName,tableName+"_"+FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(67427L)));
											}
											thresholdobj.applyPatternMatcher(resourceid, 67427, (String)ht.get(attributes.get(i)), this.collectiontime, queryAttachDebugLinkMessage);
										}
									}else{
										thresholdobj.applyPatternMatcher(resourceid, temp, (String)ht.get(attributes.get(i)), this.collectiontime, message);
									}
								}
							}
						}
						catch(Exception exc)
						{
							exc.printStackTrace();
						}	
					}
					
					// Configuration values are written separately from the metric row, with the
					// same collection time.
					if(!configMap.isEmpty()){
						NewMonitorUtil.insertConfigurationDetails(configMap,resourceid, this.collectiontime,false,thresholdobj,resourcetype);
					}
					
					// The row is written when the monitor is up or a response time was measured.
					// If every plain attribute is empty and no derived value exists, the insert is
					// skipped but scalarInsert is still set true.
					if(availability == 1 || responseTime != -1){
						try {
							if(isValuePresent) {
								ps.executeUpdate();
							}
							else if( !isValuePresent && allDerivedwithValue ) {
								ps.executeUpdate();
							}
							dataInsertionStatus.put("scalarInsert",true);
						}
						catch(SQLException e) {
							AMLog.debug("ConfDataCollector :: tablesEntry : Exception occur in inserting scalar data into database with error "+e.getMessage()+" for resourceid "+resourceid+" and monitor type "+resourcetype);
							dataInsertionStatus.put("scalarInsert",false);
							
							// An undefined-table error (SQLState 42P01) or error 208 on the other
							// supported database makes the type's raw tables be checked and
							// created. This poll's row is not retried.
							if((DBQueryUtil.isPgsql() && "42P01".equals(e.getSQLState())) || (DBQueryUtil.isMssql() && e.getErrorCode() == 208)) {
								AMLog.logCleanupInfo("ConfDataCollector.tablesEntry :: Raw data table not found. Exception: "+e.getMessage()+". Proceeding to create tables for monitor type: "+resourcetype);
								ConfTablesImpl.checkRawDataTablesStatus(resourcetype,true);
							}
						}
					}			
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				finally {
					if(ps != null) {
						try {
							ps.close();
						}catch(Exception ee){
							ee.printStackTrace();
						}
					}
				}
		// With healthid 4301, the summed response-time attributes become the monitor's response
		// time, which alertGeneration later records.
		if(healthid == 4301)
		{
			responseTime=scriptresponsetime;
		}
	}
	
	
	/**
	 * Walks the output line by line. A start marker for a configured table hands the tokenizer to
	 * parseTable, which consumes lines through the end marker; unknown tables are skipped up to
	 * their end marker. Child-resource and event blocks go to their own parsers. Other non-blank
	 * lines are split at the first delimiter into name and value for toreturn. After the loop it
	 * applies the datastore-to-disk relation, the per-attribute severities from setSeverity and
	 * the cluster RCA.
	 */
	@Override
	protected void outputParser(String outputforcommand,HashMap toreturn,StringBuffer sbf,char delimiter,int baseid,int resourceid,Properties oldmos,String monType)
	{
		StringTokenizer newliner=new StringTokenizer(outputforcommand,"\n");
		String line=null;
		String tablename  = null;
		int count = 0;
		HashMap<String,HashMap<String,String>> tablenames = null;
		// Only types with tables load table details; for other types every table marker is treated
		// as an ordinary line.
		if(ConfMonitorConfiguration.getInstance().isMonitorWithTables(monType)) {
			tablenames = getTablesDetails(baseid,resourceid,monType);
		}
		HashSet<Integer> tempTableIdList  = new HashSet<Integer>();
		
		HashMap eventAttributesMap = ConfMonitorConfiguration.getInstance().getEventAttributesMap(monType);
		Properties tableerror = new Properties();
		// Standby is detected only when the output contains the standby control-file text together
		// with one of the three standby roles.
		if("ORACLE-DB-server".equals(monType) && DBUtil.getGlobalConfigValueasBoolean("am.oracle.disable.standby.tablespacealert") && (outputforcommand.indexOf("controlFileType=STANDBY") != -1) && ((outputforcommand.indexOf("dbRole=PHYSICAL STANDBY") != -1) || (outputforcommand.indexOf("dbRole=LOGICAL STANDBY") != -1) || (outputforcommand.indexOf("dbRole=SNAPSHOT STANDBY") != -1))){
			isStandBy = true;
		}
		boolean hackForDataStoreDisk = false;
		Hashtable<String, ArrayList<String>> newDSvsDiskMap = new Hashtable();
		while(newliner.hasMoreTokens())
		{
			line=newliner.nextToken();
			boolean table_present = false;
			
			// Marker lines carry the table name, which getTablename extracts; the name is trimmed
			// before the lookup.
			if(tablenames != null && tablenames.size() > 0 && line.indexOf("<--table")!=-1 && line.indexOf("starts-->")!=-1)
			{	
				count++;
				String tname = getTablename(line);
				if (tablenames.containsKey(tname.trim()))
				{
					tablename = tname.trim();
					table_present = true;
					if(tablesReturnedFromDC != null){
						// Recorded so updateResponse knows this table reported, even if the block
						// turns out to be empty.
						tablesReturnedFromDC.add(monType+"_"+tablename+"_ROW");
					}
					tableerror.setProperty(tname, "STARTED");
				}
				// A "DataStoreVsDisk:<name>" block lists the disk names of one datastore. It is
				// parsed only when that name is also configured as a table; otherwise its lines
				// are skipped like any unknown table.
				if(tname.indexOf("DataStoreVsDisk:")!=-1){
					hackForDataStoreDisk = true;
					table_present = true;
					tablename = tname;
					tableerror.setProperty(tname, "STARTED");
				}
				
				if(!tablenames.containsKey(tname.trim()))
				{
					AMLog.debug("No such table described to be monitored by the user");
					table_present = false;
				}
				if(!table_present)			
				{
					
					// Consumes lines up to the next table end marker, whatever table that marker
					// names.
					while(newliner.hasMoreTokens())
					{
						line=newliner.nextToken();
						if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1)
							break;
					}
					continue;
				}
				ResultSet atname_rs = null;
				try 
				{
					String primary_column = "";
					String coldelimiter = " ";
					int tableid = -1;
					HashMap<String,String> temp = tablenames.get(tname.trim());
					tableid = Integer.parseInt(temp.get("TABLEID"));
					primary_column = temp.get("PRIMARY_COLUMN");
					coldelimiter = temp.get("COL_DELIMITER");
					
					// Attribute ids come from the cache, with a database read as fallback when the
					// cache has none for the table.
					ArrayList<Long> attrIds = AttributesGlobalCache.getAttributesinTable(Long.parseLong(String.valueOf(tableid)));
					
					if(attrIds == null || attrIds.size() == 0) {//whenever table not found in AttributesGlobalCache then we execute query to get table details
						atname_rs  = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableid);
						while(atname_rs.next()){
							attrIds.add(atname_rs.getLong("ATTRIBUTEID"));
						}
					}
					
					tempTableIdList.add(tableid);
					ArrayList string_headers = new ArrayList();
					ArrayList numeric_headers = new ArrayList();
					ArrayList monitoredattributes = new ArrayList();
					monitoredattributes.add(primary_column);
					int healthid = -1;
					String availid = "-1";
					int attrType = 0;
					String attrName = "";
					HashMap atnameidmap = new HashMap();
					// Sorts the table's attributes by type: 0, 6, 7 and 8 are numeric columns, 3
					// and 5 are string columns, 2 gives the row health id and 1 the row
					// availability id. Every name is mapped to its id in atnameidmap.
					for( int t=0;t<attrIds.size();t++)
					{
						attrType = AttributesGlobalCache.getAttributeType( attrIds.get(t));
						attrName = AttributesGlobalCache.getAttributeName(attrIds.get(t));
						
						if(attrType == 0 || attrType == 6 || attrType == 8 || attrType == 7)
						{
							numeric_headers.add(attrName);
						}
						else if (attrType == 3 || attrType == 5 )
						{
							string_headers.add(attrName);	
						}
						else if(attrType == 2 )
						{
							healthid = Integer.parseInt(String.valueOf(attrIds.get(t)));
						}else if (attrType == 1 )
						{
							availid = String.valueOf(attrIds.get(t));
						}
						atnameidmap.put(attrName,String.valueOf(attrIds.get(t)));
					}
					
					// parseTable reads this list by position: index 0 is the primary column spec,
					// 1 the string headers and 2 the numeric headers.
					monitoredattributes.add(string_headers);
					monitoredattributes.add(numeric_headers);
					//First time, need to insert
				    dataInsertionStatus.put(monType+"_"+tablename+"_ROW", false);
					parseTable(newliner, monitoredattributes, tablename, resourceid,atnameidmap,healthid,tableid,availid,coldelimiter,tableerror,oldmos,monType,baseid,hackForDataStoreDisk,newDSvsDiskMap);
					continue;
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
				finally
				{
					try
					{
						AMConnectionPool.closeStatement(atname_rs);
					}
					catch(Exception exc)
					{
						AMLog.debug("Problem with closing result set");
					}
				}
			}
			else if(line.indexOf("<--childresource")!=-1 && line.indexOf("starts-->")!=-1 &&  (allowChildDiscovery || "JBOSS-server".equals(monType) || "WebSphere-server".equals(monType))) {
				// A child-resource block is parsed into child monitors only when child discovery
				// is allowed or the type is one of the two listed; otherwise it falls through as
				// ordinary lines.
				HashMap mondescmap = new HashMap();
				mondescmap.put("parentbaseid",baseid);
				mondescmap.put("parenttype",monType);
				mondescmap.put("parentid",resourceid);			
				parseAndAddChildResource(newliner, line, mondescmap);
				continue;
			}
			else if(line.indexOf("<--event")!=-1 && line.indexOf("starts-->")!=-1 ) {
				// An event block is handed to parseEventAttribute only when the type has event
				// attributes configured; its start line is then also processed as an ordinary line
				// below.
				getEventName(line);
				HashMap mondescmap = new HashMap();
				mondescmap.put("BASEID",baseid);
				mondescmap.put("RESOURCETYPE",monType);
				mondescmap.put("RESOURCEID",resourceid);
				if( eventAttributesMap !=null && !eventAttributesMap.isEmpty()) {
					parseEventAttribute(newliner, line, mondescmap, eventAttributesMap);
				}
			}
	
			// sbf keeps a copy of every line that reaches this point, blank lines included.
			sbf.append(line);
			if(line.trim().equals(""))
				continue;
			String org_line = line;
			// With delimiter '=' and the line "cpu=12.5", att is "cpu" and val is "12.5". The
			// value is everything after the first delimiter, so "a=b=c" gives val "b=c". A line
			// with no delimiter and no surrounding spaces is skipped.
			StringTokenizer st=new StringTokenizer(line,String.valueOf(delimiter));
		     try
	    	  {
	    	  	if(st.hasMoreTokens()){
				    String att=st.nextToken().trim();
				    if(org_line.length()>att.length())
					{
						String val=(org_line.substring(line.indexOf(delimiter)+1)).trim();
						
						//The error attributes of Oracle, Oracle PDB and Sybase monitors raise their own alerts
						if("ORACLE-DB-server".equals(monType) && "error".equals(att)){
							// Error lines of these three types raise alerts on fixed attribute
							// ids: severity 1 with the text when it is non-empty, or severity 5
							// with the success text when it is empty. The first two types use
							// pattern matching instead when a threshold is configured for their
							// attribute.
							HashMap<String, String> thresholdInfo =  AMCacheHandler.getThresholdConfiguration(resourceid+"_3084");
							if(thresholdInfo != null){
								thresholdobj.applyPatternMatcher(resourceid, 3084, val, collectiontime, val);
							}
							else if(val != null && !val.equals("")){
								thresholdobj.applyThreshold(resourceid, 3084, 1L, collectiontime, val);
							}
							else {
								thresholdobj.applyThreshold(resourceid, 3084, 5L, collectiontime,FormatUtil.getString("am.datacollection.success")+"<br>");
							}
						}
						
						if("OraclePDB".equals(monType) && "error".equals(att)){
							HashMap<String, String> thresholdInfo =  AMCacheHandler.getThresholdConfiguration(resourceid+"_78570");
							if(thresholdInfo != null){
								thresholdobj.applyPatternMatcher(resourceid, 78570, val, collectiontime, val);
							}
							else if(val != null && !val.equals("")){
								thresholdobj.applyThreshold(resourceid, 78570, 1L, collectiontime, val);
							}
							else {
								thresholdobj.applyThreshold(resourceid, 78570, 5L, collectiontime,FormatUtil.getString("am.datacollection.success")+"<br>");
							}
						}
						if("SYBASE-DB-server".equals(monType) && "Error".equals(att)){
							if(val != null && !val.equals("")){
								thresholdobj.applyThreshold(resourceid, 8576, 1L, collectiontime, val);
							}
							else {
								thresholdobj.applyThreshold(resourceid, 8576, 5L, collectiontime,FormatUtil.getString("am.datacollection.success")+"<br>");
							}
						}
						toreturn.put(att,val);
					}
				  }
			    }
				catch(NoSuchElementException nse)
				{
					AMLog.debug(nse.getMessage());
				}
				catch(NullPointerException exc)
				{
					exc.printStackTrace();
				}
			  catch(Exception exc1)
			  {
			  	AMLog.fatal(" Error while parsing "+line+" for montype "+monType+" for resource "+resourceid);
			  	exc1.printStackTrace();
			  }
			  sbf.append('\n');
		}
		// Runs once after all lines are read, comparing the datastore-to-disk lists gathered from
		// every DataStoreVsDisk block with the stored links.
		if(hackForDataStoreDisk){
			handleDataStoreVsDiskRelation(resourceid,newDSvsDiskMap);
		}
		// Each attribute's summary from setSeverity is raised once: numeric types 0 and 8 through
		// applyThreshold with the stored value, others through pattern matching. For the query
		// attributes of the listed database types, a debug link built from dbMonitorConnectionUtil
		// is added to the message.
		if(attIdVsSeverity != null) {
			for(String attId : attIdVsSeverity.keySet()) {
				Properties severityProps = attIdVsSeverity.get(attId);
				int attType = AttributesGlobalCache.getAttributeType(Long.parseLong(attId));
				if(severityProps != null) {
					if( attType == 0 || attType == 8 ) {
							boolean isNewEvent = false;
							if( ("PostgreSQL".equals(monType) && ((DBMonitorConnectionUtil.postgresTopQueryByCPUAttributeList.contains(Integer.parseInt(attId)) || DBMonitorConnectionUtil.postgresLongRunningQueryAttributeList.contains(Integer.parseInt(attId))) && DBUtil.getServerConfigValueasBoolean("am.postgres.performance.emailattachment.enable"))) || ("Kingbase".equals(monType) && ((DBMonitorConnectionUtil.kingbaseTopQueryByCPUAttributeList.contains(Integer.parseInt(attId)) || DBMonitorConnectionUtil.kingbaseLongRunningQueryAttributeList.contains(Integer.parseInt(attId))) && DBUtil.getServerConfigValueasBoolean("am.kingbase.performance.emailattachment.enable"))) || ("ORACLE-DB-server".equals(monType) && ((DBMonitorConnectionUtil.oracleActiveQueryAttributeList.contains(Integer.parseInt(attId))) || (DBMonitorConnectionUtil.oracleInActiveQueryAttributeList.contains(Integer.parseInt(attId)))))) {
								isNewEvent = AMThresholdApplier.checkThresholdAttributeLevel(resourceid, attId, Long.parseLong((String) severityProps.get("VALUE")));
								String queryAttachDebugLinkMessage = DBMonitorConnectionUtil.getDebugInfoLinkMessage(Integer.parseInt(attId), resourceid, monType, severityProps, dbMonitorConnectionUtil, isNewEvent);
								thresholdobj.applyThreshold(resourceid, Integer.parseInt(attId), Long.parseLong((String) severityProps.get("VALUE")), this.collectiontime, (String) severityProps.get("MESSAGE") + queryAttachDebugLinkMessage);
							}
							else
								thresholdobj.applyThreshold(resourceid, Integer.parseInt(attId), Long.parseLong((String) severityProps.get("VALUE")), this.collectiontime, (String) severityProps.get("MESSAGE"));
					} else {
						thresholdobj.applyPatternMatcher(resourceid,Integer.parseInt(attId),(String) severityProps.get("VALUE"),this.collectiontime,(String) severityProps.get("MESSAGE"));
					}
				}
			}
		}
		
		// When this database node is its cluster's common data container, health RCA is also run
		// for the cluster resource.
		if("ORACLE-DB-server".equals(monType)) {
			int racBaseid = Integer.parseInt(DBUtil.getBaseId("ORACLE-RAC"));
			String oracleRACResID = DBUtil.getParentID(resourceid, "ORACLE-RAC");
			if(!"".equalsIgnoreCase(oracleRACResID)) {
				Integer commonDataContainerResID = OracleDBConnectionUtil.getCommonDataContainerResID(oracleRACResID, racBaseid);
				if(commonDataContainerResID != null && commonDataContainerResID == resourceid){
					new AMRCAnalyser().applyRCA(Integer.parseInt(oracleRACResID), 75561, this.collectiontime);
				}
			}
		}
		
		try {
			// The last separator loses its comma: "A : 3 ms, B : 5 ms, " becomes "A : 3 ms, B : 5
			// ms ".
			if(ConfMonitorConfiguration.getInstance().isMonitorWithTables(monType) && tableParsingTimeTaken.size() > 0) {
				StringBuilder timetaken = new StringBuilder();
				for(String table : tableParsingTimeTaken.keySet()) {
					timetaken.append(table).append(" : ").append(tableParsingTimeTaken.get(table)).append(" ms, ");
				}
				if(timetaken.length() > 0) {
					timetaken.deleteCharAt(timetaken.length()-2);
				}
				AMLog.debug("ConfDataCollector :: outputParser : Time taken for parsing each tables : "+timetaken.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Maps each table name to its TABLEID, PRIMARY_COLUMN and COL_DELIMITER. Typed monitors read
	 * their tables by baseid; QueryMonitor, or a baseid of -1, reads the tables of both the
	 * resource and the base. A query failure is logged and yields an empty or partial map.
	 */
	private HashMap<String,HashMap<String,String>> getTablesDetails(int baseid,int resourceid,String monType)
	{		
		ResultSet rs = null;
		HashMap<String,HashMap<String,String>>toReturn = new HashMap<String, HashMap<String,String>>();
		try {
			String qry = "SELECT TABLENAME,TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID in ("+resourceid+","+baseid+")";
			if(baseid != -1 && !monType.equals("QueryMonitor"))
			{
				qry = "SELECT TABLENAME,TABLEID,PRIMARY_COLUMN,COL_DELIMITER FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+baseid;
			}
			rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next())
			{
				HashMap<String,String> temp = new HashMap<String, String>();
				temp.put("TABLEID",rs.getString("TABLEID"));
				temp.put("PRIMARY_COLUMN",rs.getString("PRIMARY_COLUMN"));
				temp.put("COL_DELIMITER",rs.getString("COL_DELIMITER"));
				toReturn.put(rs.getString("TABLENAME"),temp);
			}
		}catch(Exception e) {
			AMLog.debug("ConfDataCollector :: getTablesDetails : Exception occurin getting the tables list and its details with error "+ e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	/**
	 * For the listed tablespace attribute ids on a standby database, clears an open alert whose
	 * latest severity is 4 or 1 and returns false, so no threshold is applied. Every other id
	 * returns true.
	 */
	private boolean applyThresholdForStandbytablespace(String attributeid,String row_resid) {
		
		ArrayList<String> oracleTablespaceAttributeList = new ArrayList<String>(Arrays.asList(new String[]{"3002", "3001", "3000", "2446", "2445", "2421", "2420", "2419", "2410", "2409", "2408", "2407", "2447", "2417", "2997", "2417", "2997"}));
        
		boolean applythresholdAllowed = true;
		
		if(oracleTablespaceAttributeList.contains(String.valueOf(attributeid))) {
			HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(row_resid+"_"+attributeid);
			int currentSeverity = 0;
		    if(latestEvent!=null && latestEvent.get("SEVERITY") != null){
		    	currentSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
		    }
		    if( 4 == currentSeverity || 1 == currentSeverity ){
		    	AMLog.logOracleMonitorDebug("[ConfDataCollector applyThresholdForStandbytablespace] Triggering Clear Event for tablespace attribute alarm of resource Id: "+row_resid+" for Oracle monitor parent resourceid" );
		    	FaultUtil.clearAlert(row_resid+"_"+attributeid);
		    }
			applythresholdAllowed = false;
		}
		
		return applythresholdAllowed;
	}

	/**
	 * Parses one table block whose first non-blank line is the header. It maps header columns to
	 * positions and builds an INSERT for the table's raw data table. For each row it resolves the
	 * managed object id, binds values, computes derived values, and either applies thresholds or
	 * adds to the setSeverity summaries; it then batches the row and applies row availability and
	 * health. The batch runs once, after the end marker. An empty block only marks the table
	 * complete.
	 */
	private void parseTable(StringTokenizer newliner,ArrayList monitoredattributes,String tablename,int scriptid,HashMap atnameid,int healthid,int tableid,String availabilityid,String coldelimiter, Properties tableerror,Properties oldmos,String monType,int baseid,boolean hackForDataStoreDisk,Hashtable<String, ArrayList<String>> newDSvsDiskMap)
	{
		
		String line=null;
		try 
		{
			long parsingStartTime = System.currentTimeMillis();
			// A blank or null delimiter becomes a space, and "t" becomes a tab.
			if(coldelimiter != null && coldelimiter.trim().equals("")) {
				coldelimiter = " ";
			} else if(coldelimiter != null && coldelimiter.equals("t")) {
				coldelimiter = "\t";
			} else if(coldelimiter == null) {
				coldelimiter = " ";
			}
			
			Hashtable column_count_mapper  = new Hashtable();
			Hashtable currentRawValues = new Hashtable();
			int counter = 0;
			int colCount=0;			
			int rowValCount = 0;
			int rowCount = 0;
			String primary = (String)monitoredattributes.get(0);
			// "$RESOURCEID$" as the primary column means the row's key field already holds the
			// managed object id.
			boolean isResIdAsPrimaryKey = (primary != null && primary.equals("$RESOURCEID$"));
			
			ArrayList string_headers = (ArrayList)monitoredattributes.get(1);
			ArrayList numeric_headers = (ArrayList)monitoredattributes.get(2);
			// Numeric headers not found in the header line remain in this clone; those that are
			// derived get their own columns and are computed for each row.
			ArrayList numericHeaderClone = (ArrayList)numeric_headers.clone();
			ArrayList string_container = new ArrayList();
			ArrayList numeric_container = new ArrayList();
			ArrayList primary_container = new ArrayList();
			ArrayList primary_counter_container = new ArrayList();
			int avail_counter=0;
			int msg_counter = 0;
			boolean isHealthStatus = false;
			int healthStatus_counter = 0;
			int healthStatusID = 0;
			int healthStatus_value = 5;
			int displayname_counter = 0;
			int updatedPrimaryKey_counter = -1;
			String updatedPrimaryKeyValue = null;
			String displayName = null;
			// A block with no lines after its start marker makes nextToken throw; the outer catch
			// prints the trace and returns.
			line=newliner.nextToken();
			boolean isSecondaryMOTable = false;
			boolean removeStrayMapper = false;
			
			// Secondary-object tables start a fresh list of threshold-bearing attributes for
			// migration to their rows.
			if(ConfMonitorConfiguration.getInstance().isSecondaryMOTable(monType, tablename)) {
				attributesWithThreshold = new ArrayList<Long>();
				isSecondaryMOTable = true;
			}
			
			while(line.trim().equals(""))
			{
				line=newliner.nextToken();
			}
			if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1)
			{
				dataInsertionStatus.put(monType+"_"+tablename+"_ROW", true);
				tableerror.setProperty(tablename, "COMPLETED");
				return;
			}
			
			// Each aggregate attribute of this table gets a fresh empty list, replacing any list
			// from an earlier table with the same id.
			if(ConfMonitorConfiguration.getInstance().isTableWithAggregateAttributes(monType, tablename)){
				ArrayList<Integer> aggregateAttributes = ConfMonitorConfiguration.getInstance().getAggregateAttributesForTable(monType,tablename);
				for(int i = 0; i<aggregateAttributes.size(); i++) {
					valueToAggregate.put(aggregateAttributes.get(i), new ArrayList());
				}
			}
			
			try{
				// On the host type, a DataStoreVsDisk block only records disk names; the rest of
				// this method is skipped.
				if(hackForDataStoreDisk && monType.equals("VMWare ESX/ESXi")){
					findNewDataStoreVsDiskRelation(line,tablename,newliner,tableerror,newDSvsDiskMap);
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		
			// A primary spec such as "a#b" makes the object key the values of columns a and b
			// joined with underscores.
			StringTokenizer primary_parser = new StringTokenizer(primary, "#");
			while(primary_parser.hasMoreTokens()) {
				String token = primary_parser.nextToken();
				primary_container.add(token);
			}
			
			StringBuffer query = null;
			StringBuffer valueQuery = null;
			PreparedStatement prepStmt = null;
			ConfMonitorUtil.getInstance().getTabularTablePrefix(monType, tablename);
			query = new StringBuffer("INSERT INTO ");
			String rawTableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tablename, periodicity);
			query.append(rawTableName);
			query.append("(").append("RESOURCEID,");
			query.append("COLLECTIONTIME,");
			valueQuery = new StringBuffer("?,?,");
			StringTokenizer st_header = null;
			boolean createNewMosForRows = ConfMonitorConfiguration.getInstance().createNewMOForRows(monType, tablename);
			if(coldelimiter != null && coldelimiter.equals("\t")) {
				st_header = new StringTokenizer(line, coldelimiter);
			} else {
				st_header = new StringTokenizer(line, coldelimiter.trim());
			}
			
			String primaryAttributeDisName = "";
			int primaryAttributeid = 0;
			ArrayList<Integer> attrIDNOMOTables = null;
			if(!createNewMosForRows){
				attrIDNOMOTables = new ArrayList<Integer>();
			}
			// Positions start at 1 and follow header order. Row availability, row message, display
			// name and UpdatedPrimaryKey are remembered by position and left out of the insert, as
			// are configuration attributes.
			while(st_header.hasMoreTokens())
			{
				counter++;
				String column_name = st_header.nextToken().trim();
				int attributeid = 0;
				if(!"custom_row_availability".equals(column_name) && !"custom_row_message".equals(column_name) && !"display name".equalsIgnoreCase(column_name)){
					try{
						attributeid = Integer.parseInt((String)atnameid.get(column_name));
						if(!createNewMosForRows){
							attrIDNOMOTables.add(attributeid);
						}
						if(isSecondaryMOTable && Constants.isThresholdPresent(String.valueOf(attributeid),String.valueOf(scriptid))) {
							attributesWithThreshold.add((long) attributeid);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				if("custom_row_availability".equals(column_name))
				{
					avail_counter = counter;
				}
				else if("custom_row_message".equals(column_name))
				{
					msg_counter = counter;
				}else if("display name".equalsIgnoreCase(column_name)) {
					displayname_counter = counter;
				}
				else if("UpdatedPrimaryKey".equals(column_name)) {
					updatedPrimaryKey_counter = counter;
				}else
				{
					// Primary columns record their position plus the display name and id of the
					// primary attribute; with several primary columns the last one seen wins.
					if(primary_container.contains(column_name)) {
						primary_counter_container.add(new Integer(counter));
						primaryAttributeDisName = (atnameid.get(column_name)) !=null ? AttributesGlobalCache.getAttributeDisplayName(Long.parseLong((String)atnameid.get(column_name))) : "";
						if(!"".equals(primaryAttributeDisName)){
							primaryAttributeDisName = FormatUtil.getString(primaryAttributeDisName);
						}
						primaryAttributeid = Integer.parseInt((String)atnameid.get(column_name));
					}
					
					if(string_headers.contains(column_name))
					{
						string_container.add(new Integer(counter)); //index should start from 0 but incuded +1 later.
					}					
					else if(numeric_headers.contains(column_name))
					{
						numericHeaderClone.remove(column_name);
						numeric_container.add(new Integer(counter));	
					}												
					column_count_mapper.put(new Integer(counter),column_name);
					// Configuration attributes get no column; the value loop skips their slot by
					// decrementing actualCounter.
					if(configidList == null || !configidList.contains(""+attributeid)) {
						query.append(ConfMonitorUtil.getSpecialCharToAppend()).append(column_name).append(ConfMonitorUtil.getSpecialCharToAppend()).append(",");
						valueQuery.append("?,"); 
					}
				}
				
				//Is Health Monitor
				if(("VMWare ESX/ESXi".equals(monType) || "VirtualMachine".equals(monType) || "RHEV Host".equals(monType) || "OracleVM Server".equals(monType)) && column_name.equals("Status"))
				{
					// For the four host and VM types listed, the Status column also becomes the
					// row health severity, raised as an event below.
					isHealthStatus = true;
					healthStatus_counter = counter;
				}
		    }
			
			// Derived columns missing from the header are appended after the header columns in
			// clone order, so their parameters follow the header values.
			if(!numericHeaderClone.isEmpty()) {
				Iterator derivedColumns=numericHeaderClone.iterator();
				while(derivedColumns.hasNext())
				{
					String col_Name = (String)derivedColumns.next();
					String attributeid = (String)atnameid.get(col_Name);
					boolean isConfAttribute = configidList != null && configidList.contains(attributeid);
					boolean isDerivedAtt = dataMap != null && dataMap.containsKey(attributeid);
					if(!isConfAttribute && isDerivedAtt)
					{
						query.append(ConfMonitorUtil.getSpecialCharToAppend()).append(col_Name).append(ConfMonitorUtil.getSpecialCharToAppend()).append(",");
						valueQuery.append("?,"); 	
					}
					if(isSecondaryMOTable && Constants.isThresholdPresent(attributeid,String.valueOf(scriptid))) {
						attributesWithThreshold.add(Long.parseLong(attributeid));
					}
				}
			}
			
			// Removes the trailing commas left by the loops above.
			query.deleteCharAt(query.length() - 1);	
			valueQuery.deleteCharAt(valueQuery.length() - 1);
			query.append(") VALUES (");
			query.append(valueQuery).append(")");
			prepStmt = AMConnectionPool.getConnection().prepareStatement(query.toString());
			colCount = counter;
			ArrayList<Long> datastoresInESXDependency = null;
			// Datastores that host dependencies are excluded from the datastore health RCA at the
			// end of each row.
			if("VMWare ESX/ESXi".equals(monType) && "DataStore Details".equals(tablename)) {
				datastoresInESXDependency = VMMonitorDBUtil.getDependentDatastoresOfESX(scriptid);
			}
			
			while(newliner.hasMoreTokens())
			{
			  try
			  {	  
			    	line=newliner.nextToken();
			    	boolean applythresholdAllowed = true;
			    	// Blank lines between rows are skipped; a trailing blank line at the end of
			    	// the output makes nextToken throw, which the catch prints.
			    	while(line.trim().equals(""))
					{
						line=newliner.nextToken();
					}
					if(line.indexOf("<--table")!=-1 && line.indexOf("ends-->")!=-1 && line.indexOf(tablename)!=-1)
					{
						tableerror.setProperty(tablename, "COMPLETED");
						break;
					}
					// This first pass over the fields only builds the object key and reads the
					// display name and updated key.
					StringTokenizer st_values=new StringTokenizer(line, coldelimiter);
					int primary_counter = 0;
					counter=0;					
					StringBuffer mocontainer = new StringBuffer();
					while(st_values.hasMoreTokens()){
						counter++;
						String column_value = st_values.nextToken().trim();
						// For example, primary "name#port" at columns 1 and 2 with row "db1 5432
						// up" gives "db1_5432_", which is trimmed to "db1_5432".
						if(primary_counter_container.contains(counter)) {
							mocontainer.append(column_value); // to know primary columns and in multiple primary column case.
							mocontainer.append("_");
							if(primary_container.contains(column_value))
								primary_counter++;
						}
						if(counter == displayname_counter){
							displayName = column_value;
						}
						if(counter == updatedPrimaryKey_counter) {
							updatedPrimaryKeyValue = column_value;
						}
					}
					// Values are bound and thresholds applied only when the row has as many fields
					// as the header has columns.
					rowValCount = counter;
					if(!(mocontainer == null || mocontainer.equals(""))){
						if(mocontainer.indexOf("_") != -1 && mocontainer.charAt(mocontainer.length()-1) == '_') {
							String mocontainer_temp = mocontainer.substring(0,mocontainer.length()-1);	//removing last _ from the primaryMetricAttribName
							mocontainer = new StringBuffer(mocontainer_temp);
						}
						
						// A row whose primary fields are all missing is skipped.
						if(mocontainer.length() == 0) {
							continue;	//no entry in item list is blank
						}
						
						counter = 0;
						int actualCounter = 0;
						String mocontainer_string = mocontainer.toString().substring(0,mocontainer.toString().length()-1);
						Collection attributeValues = atnameid.values();					
						Long row_resid = -2L;
						
						// "$RESOURCEID$" uses the key itself. Tables with an object per row look
						// up or create one through getRowResid, passing the updated key when that
						// column exists. Other tables assign the values to the monitor itself. A
						// result of -2 means the lookup failed, and the row is skipped.
						if(isResIdAsPrimaryKey) {
							row_resid = Long.valueOf(mocontainer.toString());
						} else if(createNewMosForRows) {
							if(updatedPrimaryKey_counter != -1) {
								row_resid = getRowResid(mocontainer.toString(), tablename, scriptid, attributeValues, healthid, tableid,oldmos,monType,displayName,updatedPrimaryKeyValue);
							} else {
								row_resid = getRowResid(mocontainer.toString(), tablename, scriptid, attributeValues, healthid, tableid,oldmos,monType,displayName,null);
							}
						} else {
							row_resid = (long) scriptid;
						}
						
						if(row_resid == -2) {
							//Row Resource creation problem
							continue;
						}
						
						// When a secondary-object row gets an object that was not among the
						// existing rows, the parent's threshold and action mappings for those
						// attributes are copied to it. The parent's copies are removed once the
						// table is done.
						if(isSecondaryMOTable && attributesWithThreshold.size() > 0 && !oldmos.containsKey(String.valueOf(row_resid)) && row_resid.longValue() != scriptid) {
							AMLog.debug("ConfDataCollector :: attributeWithThreshold : "+ attributesWithThreshold + " for table " + tablename + " with resourceid : "+scriptid+" newMOtoMigrate : "+row_resid);
							migrateThresholdAndActionForSecondaryMOTable(row_resid, scriptid, attributesWithThreshold);
							removeStrayMapper = true;
						}
						// When the primary attribute is an aggregate target, the row's object id
						// itself is collected, so a count aggregate gives the number of rows.
						if( valueToAggregate != null && valueToAggregate.size() > 0 && valueToAggregate.containsKey(primaryAttributeid))
						{
							ArrayList list = valueToAggregate.get(primaryAttributeid);
							list.add((double) row_resid);
							valueToAggregate.put(primaryAttributeid, list);
						}
						
						HashMap configMap = new HashMap();					
						mocontainer_string = tablename + "_" +mocontainer_string+"_"+scriptid ;	
						// Second pass over the same row, this time binding values.
						st_values=new StringTokenizer(line,coldelimiter);
						String row_up   ="1";
						String row_msg = "";
						while (st_values.hasMoreTokens())
						{
							// Parameters 1 and 2 are the fixed columns; data fields start at
							// parameter 3, which is why actualCounter + 2 is used below.
							prepStmt.setLong(1, row_resid);
							prepStmt.setLong(2, this.collectiontime);
														
							// The placeholder text is turned back into a pipe character inside
							// values.
							String column_value=st_values.nextToken().trim().replace("$!##pIpESymbol##$", "|") ;
														
							boolean isPresent = false;
							boolean isString = false;
							double value = 0.0 ;
							
							counter++;
							String column_name = ((String)column_count_mapper.get(new Integer(counter)));
							
							if(counter==avail_counter)
							{
								try
								{
									// Row availability is taken from the row only when an
									// availability id exists, the value is exactly "1" or "0" and
									// the row is complete; otherwise the row counts as up (1).
									if((!availabilityid.equals("-1")) && column_value != null && (column_value.equals("1") || column_value.equals("0")) && (colCount == rowValCount))
									{
										row_up = column_value;
									}
								}
								catch(Exception exc)
								{
									exc.printStackTrace();
								}
								continue;
							}
							else if(counter==msg_counter)
							{
								row_msg = column_value;
								continue;
							}else if(counter == displayname_counter) {
								continue;
							}
							else if(isHealthStatus && counter == healthStatus_counter) {
								healthStatusID =  Integer.parseInt((String)atnameid.get(column_name));
								if("RHEV Host".equals(monType)){
									if("DOWN".equals(column_value)) {
										row_msg = FormatUtil.getString("am.webclient.rhev.host.network.status.alert", new String[]{FormatUtil.getString("Critical"),column_value});
										healthStatus_value = 1;
									}
									else if("UP".equals(column_value)){
										row_msg = FormatUtil.getString("am.webclient.rhev.host.network.status.alert", new String[]{FormatUtil.getString("Clear"),column_value});
										healthStatus_value = 5;
									}
								}else if("OracleVM Server".equals(monType)){
									if("PORT_DOWN".equals(column_value)) {
										row_msg = FormatUtil.getString("am.webclient.rhev.host.network.status.alert", new String[]{FormatUtil.getString("Critical"),column_value});
										healthStatus_value = 1;
									}
									else if("PORT_UP".equals(column_value)){
										row_msg = FormatUtil.getString("am.webclient.rhev.host.network.status.alert", new String[]{FormatUtil.getString("Clear"),column_value});
										healthStatus_value = 5;
									}
								}else{
									healthStatus_value = Integer.parseInt(column_value);
								}
								actualCounter++;
							}
							else if(updatedPrimaryKey_counter == counter) {
								//throw away
								actualCounter++;
							}else
							{
								actualCounter++;
							}
							// Columns in neither header list are not bound; only their position
							// advances.
							if(string_container.contains(new Integer(counter)))
							{
									isPresent = true;
									isString = true;
							}
							else if(numeric_container.contains(new Integer(counter)))
							{
								if(column_value!=null && !"".equals(column_value.trim()) && !"-".equals(column_value.trim()) && !"null".equals(column_value.trim()) && !"N.D".equals(column_value.trim()))
								{
									try
									{
										// When the server language is "es", values are parsed as
										// plain doubles. Otherwise the default-locale NumberFormat
										// is used, so "1,234.5" gives 1234.5 in an English locale.
										// column_value is rewritten as the plain double text so
										// that the later Double.parseDouble succeeds. A failed
										// parse leaves the field unmarked.
										if("es".equals(AMAutomaticPortChanger.props.getProperty("am.server.language")))
										{     
											value=Double.parseDouble(column_value);
											column_value = String.valueOf(value);
										}
										else
										{
											NumberFormat nf = NumberFormat.getInstance();
											Number n1 = nf.parse(column_value);
											value=n1.doubleValue();
											column_value = String.valueOf(value);
										}
										isPresent = true;
									}  
									catch (ParseException pe) 
									{ 
										AMLog.debug(pe.getMessage());							
									}
									catch(NumberFormatException nfe)
									{
										AMLog.debug(nfe.getMessage());
									}
								}                                                                                                          
							}
							if(isString && (colCount == rowValCount)) // ensure number of values in a row is equal to number of columns in the table.
							{
								// String fields: "N.D" binds NULL and marks the entity for
								// clearing. Configuration ids go to configMap and give up their
								// slot. Other values bind as text, or NULL when blank.
								int attributeid = Integer.parseInt((String)atnameid.get(column_name));
								if(column_value.trim() != null && "N.D".equals(column_value.trim())) {
									if(isMonitorwithClearAlertAttr) {
										entityToClearAlert.put(row_resid+"_"+attributeid, attributeid);
									}
									if(configidList != null && configidList.contains(String.valueOf(attributeid))){
										actualCounter--;
									}
									else{
										prepStmt.setNull(actualCounter + 2, java.sql.Types.VARCHAR);
									}
								}
								else {
									if(configidList != null && configidList.contains(""+attributeid)){
										actualCounter--;
										if(column_value != null && !"".equals(column_value.trim()) && !"-".equals(column_value.trim()) && !"null".equals(column_value.trim())) {
											configMap.put(""+attributeid, column_value);
										}
									}
									else if(column_value != null && !column_value.trim().equals("")){
										prepStmt.setString(actualCounter + 2, column_value);
									}
									else {
										prepStmt.setNull(actualCounter + 2, java.sql.Types.VARCHAR);
									}
									String message = "";
									if("ORACLE-DB-server".equals(monType) && "TableSpace".equals(tablename) && isStandBy) {
										applythresholdAllowed = applyThresholdForStandbytablespace(String.valueOf(attributeid), String.valueOf(row_resid));
									}
									if("SapHana".equals(monType) && 67421 == attributeid ){
										hanaSltTabDetails.add(line);
									}
									// Objects per row apply the pattern matcher directly. Tables
									// without row objects add the result to the per-attribute
									// summary through setSeverity, keyed by display name or by
									// "<primary name>:<key>".
									if(Constants.isThresholdPresent(String.valueOf(attributeid), String.valueOf(row_resid)) && applythresholdAllowed) {
										if(createNewMosForRows) {
											if(Constants.vmwareDatastoreESXAttrib.contains(attributeid)) {
												if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(scriptid))) {
													message = VMMonitorDBUtil.genUrlforDatastore(row_resid); 
													thresholdobj.applyPatternMatcher(row_resid, attributeid, column_value, this.collectiontime, message);
												}
											}else if("ORACLE-DB-server".equals(monType) && "OracleScheduledJobs".equals(tablename) && attributeid == 2903) {
												// Attribute 2903 in the scheduled-jobs table is
												// matched only when one of these holds: the fourth
												// field (last run start) differs from the cached
												// value, there is no earlier event, or the last
												// event has severity 5 and its message contains
												// neither "Cleared by " nor the jobs clear text.
												// Otherwise an open alert is cleared when the server
												// setting allows, and the same run does not alert
												// again.
												String entityID = row_resid + "_" + attributeid;
												HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(entityID);
												int previousSeverity = -1;
												String previousSeverityMessage = "";
												if(latestEvent != null && !latestEvent.isEmpty()){
													previousSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
													previousSeverityMessage = latestEvent.get("MESSAGE");
												}
												String lastRunStartTimeValue = (String)ConfMonitorUtil.getTabularColumnValueAsList(line, coldelimiter).get(3);//Fourth value is the last run start time
												
												if(!ConfMonitorUtil.oracleJobsLastRunTime.containsKey(row_resid) || (ConfMonitorUtil.oracleJobsLastRunTime.containsKey(row_resid) && !lastRunStartTimeValue.equalsIgnoreCase(ConfMonitorUtil.oracleJobsLastRunTime.get(row_resid))) || previousSeverity == -1 || (previousSeverity == 5 && previousSeverityMessage.indexOf("Cleared by ") == -1 && previousSeverityMessage.indexOf(FormatUtil.getString("am.webclient.mssql.jobs.clear.alert.message")) == -1)){
													ConfMonitorUtil.oracleJobsLastRunTime.put(row_resid,lastRunStartTimeValue);
													thresholdobj.applyPatternMatcher(row_resid, attributeid, column_value, this.collectiontime, message);
												}else{
													try{
														if(5 != previousSeverity && DBUtil.getServerConfigValueasBoolean("am.oracle.scheduledJobs.clearLastRunStatus")){
															FaultUtil.clearAlert(entityID, true, null, FormatUtil.getString("am.webclient.mssql.jobs.clear.alert.message"));
														}
														if(!ConfMonitorUtil.oracleJobsLastRunTime.containsKey(row_resid)){
															ConfMonitorUtil.oracleJobsLastRunTime.put(row_resid, lastRunStartTimeValue);
														}
													}catch(Exception e){
														e.printStackTrace();
													}
												}
											}
											else {
												thresholdobj.applyPatternMatcher(row_resid, attributeid, column_value, this.collectiontime, message);
											}
										}
										else {
											if(displayName!=null) {
												setSeverity(row_resid, attributeid, column_value,displayName,tablename,row_msg);
											}
											else {
												setSeverity(row_resid, attributeid, column_value,primaryAttributeDisName+":"+mocontainer.toString(),tablename,row_msg);
											}
										}
									}																								
								}
							}
							
							else if(colCount == rowValCount)
							{
								int attributeid = Integer.parseInt((String)atnameid.get(column_name));
								if(column_value.trim() != null && "N.D".equals(column_value.trim())) {
									if(isMonitorwithClearAlertAttr) {
										entityToClearAlert.put(row_resid+"_"+attributeid, attributeid);
									}
									if(configidList != null && configidList.contains(String.valueOf(attributeid))){
										actualCounter--;
									}
									else{
										prepStmt.setNull(actualCounter + 2, java.sql.Types.DOUBLE );
									}
								}
								else {
									// Numeric fields: derived ones are computed from their rule
									// and the row's raw values, plain ones are parsed, and empty,
									// "-" or "null" give -1, which is bound as NULL.
									double val =-1;
									if(dataMap != null && dataMap.containsKey(atnameid.get(column_name)))
									{
										HashMap attrdatamap = (HashMap) dataMap.get(atnameid.get(column_name)); 
										// Raw values are keyed "<attributeid>_<row object id>", so
										// each row keeps its own values.
										if(column_value != null && !column_value.trim().equals("") && !column_value.trim().equals("-") && !column_value.trim().equals("null"))
											currentRawValues.put(atnameid.get(column_name)+"_"+row_resid, column_value);
										val = getProcessedValue(attrdatamap, currentRawValues, baseid,row_resid,false);			
									}
									else
									{
										if( column_value !=null && !column_value.trim().equals("") && !column_value.trim().equals("-") &&  !column_value.trim().equals("null") )                               		{
											val = Double.parseDouble(column_value);
										}
										else
										{
											val = -1;
										}                                               	                                
									}
									
									// Raw-value attributes replace the raw text with the computed
									// value under the same key.
									if(tabularrawattlist != null && tabularrawattlist.contains(atnameid.get(column_name))){
										StringBuffer key = new StringBuffer();
										key.append(atnameid.get(column_name));
										key.append("_");
										key.append(row_resid);
										currentRawValues.put(key.toString(), val);
									}
									if(configidList != null && configidList.contains(""+attributeid)){
										actualCounter--;
										if(column_value != null && !"".equals(column_value.trim()) && !"-".equals(column_value.trim()) && !"null".equals(column_value.trim())) {
											configMap.put(""+attributeid, val);
										}
									}
									else if( val != -1 ) {
										prepStmt.setDouble(actualCounter+2, val);
									}
									else{
										prepStmt.setNull(actualCounter + 2, java.sql.Types.DOUBLE );
									}
									
									// Only values other than -1 reach the aggregate lists.
									if( val != -1 && valueToAggregate != null && valueToAggregate.containsKey(attributeid))
									{
										ArrayList list = valueToAggregate.get(attributeid);
										list.add(val);
										valueToAggregate.put(attributeid, list);
									}
									
									try
									{	
										// Thresholds compare the value cut to an int, so 87.9 is
										// checked as 87.
										int int_value = (int) val;
										if("ORACLE-DB-server".equals(monType) && "TableSpace".equals(tablename) && isStandBy) {
											applythresholdAllowed = applyThresholdForStandbytablespace(String.valueOf(attributeid), String.valueOf(row_resid));
										}
										if(Constants.isThresholdPresent(String.valueOf(attributeid), String.valueOf(row_resid)) && val!=-1 && applythresholdAllowed)
										{			
											if(createNewMosForRows) {
												if(Constants.vmwareDatastoreESXAttrib.contains(attributeid)) {
													if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(scriptid))) {
														String mess = VMMonitorDBUtil.genUrlforDatastore(row_resid); 
														thresholdobj.applyThreshold(row_resid, attributeid, int_value, this.collectiontime, mess);
													}
												}else {									
													thresholdobj.applyThreshold(row_resid, attributeid, int_value, this.collectiontime);
												}
											}
											else {
												if(displayName!=null) {
													setSeverity(row_resid, attributeid, int_value+"",displayName,tablename,row_msg);
												}
												else {
													String status = setSeverity(row_resid, attributeid, int_value+"",primaryAttributeDisName+":"+mocontainer.toString(),tablename,row_msg);
													
													if( ("PostgreSQL".equals(monType) && ((DBMonitorConnectionUtil.postgresTopQueryByCPUAttributeList.contains(attributeid) || DBMonitorConnectionUtil.postgresLongRunningQueryAttributeList.contains(attributeid)) && DBUtil.getServerConfigValueasBoolean("am.postgres.performance.emailattachment.enable"))) || ("Kingbase".equals(monType) && ((DBMonitorConnectionUtil.kingbaseTopQueryByCPUAttributeList.contains(attributeid) || DBMonitorConnectionUtil.kingbaseLongRunningQueryAttributeList.contains(attributeid)) && DBUtil.getServerConfigValueasBoolean("am.kingbase.performance.emailattachment.enable"))) || ("ORACLE-DB-server".equals(monType) && ((DBMonitorConnectionUtil.oracleActiveQueryAttributeList.contains(attributeid)) || (DBMonitorConnectionUtil.oracleInActiveQueryAttributeList.contains(attributeid))))) {
														// For the query attributes of the listed database
														// types, the row line and its status are added to
														// dbMonitorConnectionUtil for the alert attachment
														// built later.
														dbMonitorConnectionUtil = DBMonitorConnectionUtil.addToAttributeDetails(attributeid,	Integer.parseInt(""+row_resid),monType,status,line,dbMonitorConnectionUtil);
													}
												}
											}
										}									
									}catch(Exception exc1)
									{					   
										exc1.printStackTrace();
									}
								}
							}
							rowCount++;
						}
						
						// Derived columns missing from the header are computed after the header
						// fields, continuing actualCounter, so their parameters line up with the
						// columns appended to the query in the same order.
						if(!numericHeaderClone.isEmpty()) {
							Iterator derivedColumns=numericHeaderClone.iterator();
							while(derivedColumns.hasNext())
							{
								String col_Name = (String)derivedColumns.next();
								String attributeid = (String)atnameid.get(col_Name);
								boolean isConfAttribute = configidList != null && configidList.contains(attributeid);
								boolean isDerivedAtt = dataMap != null && dataMap.containsKey(attributeid);
								if(!isConfAttribute && isDerivedAtt) {
									actualCounter++;
									double val =-1;
									HashMap attrdatamap = (HashMap) dataMap.get(atnameid.get(col_Name)); 
									if(col_Name != null && !col_Name.trim().equals("") && !col_Name.trim().equals("-") && !col_Name.trim().equals("null"))
										currentRawValues.put(atnameid.get(col_Name)+"_"+row_resid, col_Name);
									val = getProcessedValue(attrdatamap, currentRawValues, baseid,row_resid,false);								    
										
									if( val != -1 )
									{
										prepStmt.setDouble(actualCounter + 2, val);
									}
									else
									{
										prepStmt.setNull(actualCounter + 2, java.sql.Types.DOUBLE );
									}
									 
									if(tabularrawattlist != null && tabularrawattlist.contains(atnameid.get(col_Name))){
										StringBuffer key = new StringBuffer();
										key.append(atnameid.get(col_Name));
										key.append("_");
										key.append(row_resid);
										currentRawValues.put(key.toString(), val);
									}
									
									if( val != -1 && valueToAggregate != null && valueToAggregate.containsKey(Integer.parseInt(attributeid)))
									{
										ArrayList list = valueToAggregate.get(Integer.parseInt(attributeid));
										list.add(val);
										valueToAggregate.put(Integer.parseInt(attributeid), list);
									}
									
									try{	
										int int_value = (int) val;
										if("ORACLE-DB-server".equals(monType) && "TableSpace".equals(tablename) && isStandBy) {
											applythresholdAllowed = applyThresholdForStandbytablespace(String.valueOf(attributeid), String.valueOf(row_resid));
										}
										if(Constants.isThresholdPresent(String.valueOf(attributeid), String.valueOf(row_resid)) && val!=-1 && applythresholdAllowed)
										{			
											if(createNewMosForRows) {
												thresholdobj.applyThreshold(row_resid, Integer.parseInt(attributeid), int_value, this.collectiontime);
											}else {
												if(displayName!=null) {
													setSeverity(row_resid, Integer.parseInt(attributeid), int_value+"",displayName,tablename,row_msg);
												}
												else {
													setSeverity(row_resid, Integer.parseInt(attributeid), int_value+"",primaryAttributeDisName+":"+mocontainer.toString(),tablename,row_msg);
												}
											}
										}									
									}catch(Exception exc1)
									{					   
										exc1.printStackTrace();
									}
								}
							}
						}
						
						if(!createNewMosForRows){
							//as entry for the secondary mo table is not inserted into AM_ManagedObjectData Table,we can clean up the map used for fetching latest raw values for some of the attritues like disk io util etc.
							currentRawValues.clear();
						} 
						if(!configMap.isEmpty())
						{	
							NewMonitorUtil.insertConfigurationDetails(configMap,row_resid,this.collectiontime,false,thresholdobj);
						}
						
						//For availablity row based
						prepStmt.addBatch();
						try {
							// Row availability raises its threshold with row_up and the row
							// message. For the datastore attributes this happens only when alerts
							// are not suppressed for maintenance.
							if(!availabilityid.equals("-1"))  
							{	
								if(Constants.vmwareDatastoreESXAttrib.contains(Integer.parseInt(availabilityid))) {
									if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(scriptid))) {
										thresholdobj.applyThreshold(row_resid, Integer.parseInt(availabilityid), Integer.parseInt(row_up), this.collectiontime,row_msg);
									}
								}else{
									thresholdobj.applyThreshold(row_resid, Integer.parseInt(availabilityid), Integer.parseInt(row_up), this.collectiontime,row_msg);
								}
							}
							
							// A health event is added only when the severity differs from the
							// entity's last event, so a steady status adds no events; with no
							// earlier event the previous severity counts as 0.
							if(isHealthStatus && healthStatus_value!=-1){
								int constant = AttributesGlobalCache.getAttributeType(Long.parseLong(String.valueOf(healthStatusID)));
								String[] prevStatusDetails = getPreviousSeverityAndMessage(row_resid+"_"+healthStatusID);
								int previousSeverity = 0;
								if(!prevStatusDetails[0].equals("-1")){
									previousSeverity = Integer.parseInt(prevStatusDetails[0]);
								}
									if(previousSeverity != healthStatus_value)
									{
										Properties eventProp = new Properties();
										Event event=new Event();
										eventProp.put("node","");
										eventProp.put("source",""+row_resid);
										eventProp.put("category",""+healthStatusID);
										eventProp.put("groupName","AppManager_Component");
										eventProp.put("entity",row_resid+"_"+healthStatusID);
										eventProp.put("time",String.valueOf(this.collectiontime));
										eventProp.put("severity",String.valueOf(healthStatus_value));
										eventProp.put("text",row_msg);
										event.setProperties(eventProp);
										FaultUtil.addEvent(event,constant,monType+"_"+tablename+"_ROW");
									}
							}
						}catch(Exception exc)
						{
							exc.printStackTrace();
						}
						// Datastore health RCA runs for each row outside maintenance suppression,
						// except for datastores in the dependency list.
						if("VMWare ESX/ESXi".equals(monType) && "DataStore Details".equals(tablename) && !AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(scriptid)) && !datastoresInESXDependency.contains(row_resid)){
							new AMRCAnalyser().applyRCA(row_resid.intValue(),healthid,collectiontime);//Datastore health need to check only for dependent monitors(datastore)
						}
					}
						
				}
	    		catch(Exception exc)
			    {
						exc.printStackTrace();
				}	
			}
			// A table without row objects that returned no rows clears the open critical alerts of
			// its attributes.
			if(!createNewMosForRows && rowCount == 0){
				clearAlertforNOMOTable(attrIDNOMOTables,scriptid,tablename,monType);
			}
			if(removeStrayMapper) {
				removeOldEntriesFromThresholdAndAction(scriptid, attributesWithThreshold);
			}
	 		if(isHealthStatus && !AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(scriptid))){
	 			new AMRCAnalyser().applyRCAforChildMOsNotInHealthDependency(scriptid, (int)AttributesGlobalCache.getHealthId(monType), this.collectiontime, Arrays.asList(new String[]{(monType+"_"+tablename+"_ROW")}));
	 		}
			try {
					tableParsingTimeTaken.put(tablename, (System.currentTimeMillis()-parsingStartTime));//Headers and values are not included, considering parsing time only.
					// All rows are sent as one batch after the end marker; the table counts as
					// inserted only if the batch succeeds.
					prepStmt.executeBatch();
					dataInsertionStatus.put(monType+"_"+tablename+"_ROW", true);
			} catch (SQLDataException sqle) {
				if(sqle.getMessage() != null){
					AMLog.debug("ConfDataCollector :: parseTable : SQLDataException with prepared statment batch execution of table "+tablename+"("+rawTableName+") with exception ::"+sqle.getMessage());
				}else{
					AMLog.debug("ConfDataCollector :: parseTable : SQLDataException occur in prepared statment batch execute for table "+tablename+"("+rawTableName+")");
				}
			} catch (BatchUpdateException bue) {
				if(bue.getMessage() != null){
					AMLog.debug("ConfDataCollector :: parseTable : BatchUpdateException with prepared statment batch execution of table "+tablename+"("+rawTableName+") with exception ::"+bue.getMessage());
				}else{
					AMLog.debug("ConfDataCollector :: parseTable : BatchUpdateException with prepared statment batch execution for table "+tablename+"("+rawTableName+")");
				}
			} catch (SQLException e) {
				// A missing raw data table triggers the same table check and creation as in
				// tablesEntry; the batch is not retried.
				if((DBQueryUtil.isPgsql() && "42P01".equals(e.getSQLState())) || (DBQueryUtil.isMssql() && e.getErrorCode() == 208)) {
					AMLog.logCleanupInfo("ConfDataCollector.parseTable :: Raw data table not found. Exception: "+e.getMessage()+". Proceeding to create tables for monitor type: "+monType);
					ConfTablesImpl.checkRawDataTablesStatus(monType,true);
				}
				AMLog.debug("ConfDataCollector :: parseTable : Exception with prepared statment batch execution for table "+tablename+"("+rawTableName+") with exception ::"+e.getMessage());
			} catch (Exception e) {
				AMLog.debug("ConfDataCollector :: parseTable : Exception with prepared statment batch execution for table "+tablename+"("+rawTableName+") with exception ::"+e.getMessage());
			} finally {
				if(prepStmt != null) {
					try {
						prepStmt.close();
					}catch(Exception ee){
						ee.printStackTrace();
					}
				}
			}
		} catch(Exception exc) {
			exc.printStackTrace();
			return;
		}
	}
	
	/**
	 * Copies the threshold mappings and then the action mappings of the given attributes from the
	 * parent resource to a new row object, and updates the threshold caches. Each phase has its
	 * own try block, so a failure in the first does not stop the second. The parent's rows are
	 * left in place; removeOldEntriesFromThresholdAndAction deletes them later.
	 */
	private void migrateThresholdAndActionForSecondaryMOTable(long newMO, int resourceid, List<Long> attributesWithThreshold) {
		ResultSet rs = null;
		PreparedStatement prepStmt = null;
		
		// Ids [101, 102] become "101,102" for the IN lists.
		String attributesWithThresholdStr = attributesWithThreshold.stream().map(String::valueOf).collect(Collectors.joining(","));
		
		try {
			Map<String, String> entityCache = new HashMap<>();
			rs = AMConnectionPool.executeQueryStmt("Select ATTRIBUTE,THRESHOLDCONFIGURATIONID from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE in (" + attributesWithThresholdStr + ") and ID in (" + resourceid + ")");
			prepStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTETHRESHOLDMAPPER (ATTRIBUTE, ID, THRESHOLDCONFIGURATIONID) VALUES (?, ?, ?)");
			
			while(rs.next()) {
				long thresholdConfigId = rs.getLong("THRESHOLDCONFIGURATIONID");
				long attribute = rs.getLong("ATTRIBUTE");
				prepStmt.setLong(1, attribute);
				prepStmt.setLong(2, newMO);
				prepStmt.setLong(3, thresholdConfigId);
				entityCache.put(newMO+"_"+attribute, String.valueOf(thresholdConfigId));
				prepStmt.addBatch();
			}
			prepStmt.executeBatch();
			
			for(Long attribute : attributesWithThreshold) {
				Constants.addThresholdEntry(attribute, newMO,false);
			}
		  
			for(Map.Entry<String, String> entry : entityCache.entrySet()) {
				AMCacheHandler.setThresholdconfiguration(entry.getKey(), entry.getValue());
				long thresholdVal = Long.parseLong(entry.getValue());
				// On a managed server, mappings whose configuration id lies in [10000, 10000000)
				// are also passed to addUpdateQueryToFile.
				if(EnterpriseUtil.isManagedServer() && (thresholdVal >= 10000L) && (thresholdVal < 10000000L)) {
					long resid = Long.parseLong((entry.getKey().split("_"))[0]);
					long attribute = Long.parseLong((entry.getKey().split("_"))[1]);
					
					String syncQuery = "insert into AM_ATTRIBUTETHRESHOLDMAPPER (ID, ATTRIBUTE, THRESHOLDCONFIGURATIONID) values (?,?,?)";
					EnterpriseUtil.addUpdateQueryToFile(syncQuery, new String[]{String.valueOf(resid),String.valueOf(attribute),String.valueOf(thresholdVal)}, new String[]{"long","long","long"});
				}
			}
			
			AMLog.debug("ConfDataCollector ::migrateThresholdAndActionForSecondaryMOTable : Threshold migrated for secondary MO tables for resourceid: "+ resourceid +" with attributes: "+ attributesWithThresholdStr);
		} catch (Exception e) {
			AMLog.debug("ConfDataCollector ::migrateThresholdAndActionForSecondaryMOTable : Error while migrating threshold for secondary MO tables: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
		}
		
		try {
			List<String> actionToSynch = null;
			rs = AMConnectionPool.executeQueryStmt("Select * from AM_ATTRIBUTEACTIONMAPPER where ATTRIBUTE in (" + attributesWithThresholdStr + ") and ID in (" + resourceid + ")");
			prepStmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, SEVERITY, ACTIONID) VALUES (?, ?, ?, ?)");
			if(EnterpriseUtil.isManagedServer()) {
				actionToSynch = new ArrayList<>();
			}
			
			while(rs.next()) {
				long actionId = rs.getLong("ACTIONID");
				long attribute = rs.getLong("ATTRIBUTE");
				long severity = rs.getLong("SEVERITY");
				
				prepStmt.setLong(1, newMO);
				prepStmt.setLong(2, attribute);
				prepStmt.setLong(3, severity);
				prepStmt.setLong(4, actionId);
				prepStmt.addBatch();
				
				if(EnterpriseUtil.isManagedServer()) {
					actionToSynch.add(newMO+"_"+attribute+"_"+severity+"_"+actionId);
				}
			}
			prepStmt.executeBatch();
			
			if(EnterpriseUtil.isManagedServer()) {
				for(int i = 0; i < actionToSynch.size();i++) {
					String[] actionParts = (actionToSynch.get(i)).split("_");
					long attribute = Long.parseLong(actionParts[1]);
					long severity = Long.parseLong(actionParts[2]);
					long actionId = Long.parseLong(actionParts[3]);
					
					// The same id range decides which copied actions are passed to
					// addUpdateQueryToFile.
					if((actionId >= 10000L) && (actionId < 10000000L)) {
						long resid = Long.parseLong(actionParts[0]);
						String syncQuery = "insert into AM_ATTRIBUTEACTIONMAPPER (ID, ATTRIBUTE, SEVERITY, ACTIONID) values (?,?,?,?)";
						EnterpriseUtil.addUpdateQueryToFile(syncQuery, new String[]{String.valueOf(resid),String.valueOf(attribute),String.valueOf(severity),String.valueOf(actionId)}, new String[]{"long","long","long","long"});
					}
				}
			}
			
			AMLog.debug("ConfDataCollector ::migrateThresholdAndActionForSecondaryMOTable : Action migrated for secondary MO tables for resourceid: "+ resourceid +" with attributes: "+ attributesWithThresholdStr);
		} catch (Exception e) {
			AMLog.debug("ConfDataCollector ::migrateThresholdAndActionForSecondaryMOTable : Error while migrating action for secondary MO tables: "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepStmt);
		}
	}

	/**
	 * Deletes the parent resource's threshold and action mappings for the given attributes and
	 * removes them from both caches. On a managed server each deletion is also passed to
	 * addUpdateQueryToFile.
	 */
	private void removeOldEntriesFromThresholdAndAction(int resourceid, List<Long> attributesWithThreshold) {
		String attributesWithThresholdStr = attributesWithThreshold.stream().map(String::valueOf).collect(Collectors.joining(","));
		
		try {
			AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID = "+resourceid+" and ATTRIBUTE in ("+attributesWithThresholdStr+")");
			AMConnectionPool.executeUpdateStmt("delete from AM_ATTRIBUTEACTIONMAPPER where ID = "+resourceid+" and ATTRIBUTE in ("+attributesWithThresholdStr+")");
			
			for(Long attribute : attributesWithThreshold) {
				Constants.removeThresholdEntry(String.valueOf(attribute), String.valueOf(resourceid));
				AMCacheHandler.removeThresholdConfiguration(String.valueOf(resourceid),String.valueOf(attribute));
				
				if(EnterpriseUtil.isManagedServer())
				{
					String deleteattributemapperquery = "delete from AM_ATTRIBUTETHRESHOLDMAPPER where  ID= ? and ATTRIBUTE= ?";
					EnterpriseUtil.addUpdateQueryToFile(deleteattributemapperquery, new String[]{String.valueOf(resourceid),String.valueOf(attribute)}, new String[]{"long","long"});
					
					String deleteActionQuery = "delete from AM_ATTRIBUTEACTIONMAPPER where ID= ? and ATTRIBUTE= ?";
					EnterpriseUtil.addUpdateQueryToFile(deleteActionQuery, new String[]{String.valueOf(resourceid),String.valueOf(attribute)}, new String[]{"long","long"});
				}
			}
			
			AMLog.debug("ConfDataCollector ::removeOldEntriesFromThresholdAndAction : Old entries removed from threshold and action for resourceid: "+ resourceid +" with attributes: "+ attributesWithThresholdStr);
		} catch (Exception e) {
			AMLog.debug("ConfDataCollector ::removeOldEntriesFromThresholdAndAction : Error while removing old entries from threshold and action: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Finishes the poll: clears alerts of entities reported as "N.D", raises availability,
	 * response-time and health alerts through alertGeneration, and records poll status and next
	 * poll time. It then deletes row objects that were absent for enough consecutive polls, unless
	 * the retention rules keep them, and recomputes health after any deletion.
	 */
	@Override
	public void updateResponse(String opfile,char delimiter,int resourceid,Hashtable output,String resourcetype, int baseid,Properties oldmos,String amcreated,Properties oldmos_resid,boolean isScriptexecutionfailed,Properties oldmos_type)
	{		
		try
		{	
			AMLog.debug("[ ConfDataCollector] [ UpdateResponse Function ]");
			// An "N.D" entity's alert is cleared only when its attribute has a clear message, its
			// last event exists with a severity other than 5, and maintenance suppression is off
			// for the monitor.
			if(isMonitorwithClearAlertAttr && !entityToClearAlert.isEmpty()){
				for(Object entity : entityToClearAlert.keySet()){
				
					if(attrwithClearAlert.containsKey(((Integer)entityToClearAlert.get(entity)).intValue())) {	
						String[] severity = getPreviousSeverityAndMessage(String.valueOf(entity));
						if(!"5".equals(severity[0]) && !"-1".equals(severity[0])) {
							AMLog.debug("ConfDataCollector :: updateRespose : Clearing alert for entity "+entity);
							if(!AMCacheHandler.isSuppressAlertsDuringMaintenance(Integer.toString(resourceid))) {
								FaultUtil.clearAlert(String.valueOf(entity), true, "", attrwithClearAlert.get(((Integer)entityToClearAlert.get(entity)).intValue()));
							}
						}
					}
				}
			}
			alertGeneration(resourceid);			
			// A collector error becomes the custom error text unless script execution itself
			// failed.
			if(error_message != null && !error_message.trim().equals("") && !isScriptexecutionfailed)
			{
				this.custom_error_message = error_message;
				this.custom_error_code    = "error";
			}  
			
			if(isScriptexecutionfailed)
			{
				isScriptexecutionfailed = false;
			}    
			
			try
			{
				// Monitors created with amcreated "YES" take the error message and code from the
				// first two entries of custom_errors.
				if(amcreated.equals("YES"))
				{
					
					if(custom_errors.size()>0)
						this.custom_error_message = (String )custom_errors.get(0);
					
					if(custom_errors.size()>1)	
					 	this.custom_error_code    = (String )custom_errors.get(1);
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}

			// Updates the next poll for monitors running on an agent.
			if(((AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid))).isAgentMonitor()) {
				nextpoll = startTime + NewMonitorUtil.getPollingInterval(String.valueOf(resourceid)) ;
				if(System.currentTimeMillis() >= nextpoll){
					nextpoll = System.currentTimeMillis()+NewMonitorUtil.getPollingInterval(String.valueOf(resourceid));
				}
				AMLog.info("Confdatacollector : going to call Constants.updateErrors for resourceid : "+resourceid+" and resourcetype : "+resourcetype+" startTime : "+startTime+" next poll : "+nextpoll+" thread name : "+ Thread.currentThread());
			}
			
			if(availability == 1) {
				AMLog.info("going to call Constants.updateErrors for resourceid : "+resourceid+" and resourcetype : "+resourcetype+" availability : "+availability);
				Constants.updateErrors(resourceid, custom_error_code, custom_error_message, startTime, nextpoll,-1,collectiontime);
			}
			else
				Constants.updateErrors(resourceid, "error", custom_error_message, startTime, nextpoll,-1,collectiontime);
			
			try
			{
				
				int i=0;
				int prevCount = 0;
				int delCount = 0;
				int presCount = 0;
				StringBuilder todel= new StringBuilder();
				StringJoiner parentTableRowIdsList = null;
				HashSet residToAudit = new HashSet();
				HashMap<String,StringBuilder> molistSkippedDeletion = new HashMap<String,StringBuilder>();
				// Each old row is classified by its state from the existing-row lookup ("ABSENT"
				// or "PRESENT"), and only when its table reported this poll.
				if(oldmos != null && oldmos.size() >0)
				{
					Enumeration en = oldmos.propertyNames();
					while(en.hasMoreElements())
					{
						boolean includeToDelete = true;
						try
						{
							String ele = (String)en.nextElement();
							String resid = oldmos_resid.getProperty(ele);
							long rowResid = Long.parseLong(resid);
							boolean retainMos = false;
							boolean retainOnlyAlarmConfiguredRows = false;
							boolean retainAllRows = false;
							Properties retainRowProps = null;
							String resType = oldmos_type.getProperty(ele);
							String []moResourceType = resType.split("_");
							// Row types have the form "<type>_<table>_ROW", so element 1 of the
							// split is the table name used to find the table id.
							int tableId = ConfMonitorConstants.getScriptTableID(baseid, moResourceType[1]);
							if(retainRowtables != null){
								// Rows of types in rowMap are retained when differential polling
								// reports a delete status of 0. With retainOnlyAlarmConfiguredRows
								// set and retainAllRows not set, only rows with an alarm
								// configured stay retained.
								retainMos = DifferentialPollingUtil.getDeleteStatusForID(resourceid,tableId,resourcetype) == 0;
								retainRowProps = (Properties)rowMap.get(resType);
								retainAllRows = (retainRowProps!=null && retainRowProps.containsKey("retainAllRows")) ? Boolean.valueOf(retainRowProps.getProperty("retainAllRows")) : false;
								retainOnlyAlarmConfiguredRows = (retainRowProps!=null && retainRowProps.containsKey("retainOnlyAlarmConfiguredRows")) ? Boolean.valueOf(retainRowProps.getProperty("retainOnlyAlarmConfiguredRows")) : false;
							}
							if(retainMos && retainOnlyAlarmConfiguredRows && !retainAllRows){
								boolean isAlarmsConfigured = Constants.isThresholdConfiguredForGivenResId(resid);
								retainMos = isAlarmsConfigured;
							}
							if(oldmos.getProperty(ele) != null &&(oldmos.getProperty(ele)).equals("ABSENT") && tablesReturnedFromDC.contains(resType) )
							{
								if(retainMos) {
									thresholdobj = new AMThresholdApplier();
									thresholdobj.setSkipThresholdForOldData(isOldServerAgentData);
									// A retained absent row gets the rule's availability (default
									// 1) and message, but only when its table batch succeeded and
									// the monitor type is not "RUM".
									int avail = (retainRowProps != null && retainRowProps.containsKey("avail")) ? Integer.parseInt(retainRowProps.getProperty("avail")) : 1;
									String rcaMessage  = (retainRowProps!=null && retainRowProps.containsKey("rcamsg")) ? retainRowProps.getProperty("rcamsg")  : "";
									if(dataInsertionStatus.size() > 0 && dataInsertionStatus.containsKey(resType) && dataInsertionStatus.get(resType) && !"RUM".equals(resourcetype)) {
									   thresholdobj.applyThreshold(Long.parseLong(resid), Integer.parseInt(getAvailabilityId(oldmos_type.getProperty(ele))), avail,System.currentTimeMillis(),FormatUtil.getString(rcaMessage));
									}
								} else {
									// The row must be absent for the configured number of polls in
									// a row. With a count of 3, the first absent poll stores 1 and
									// skips, the second stores 2 and skips, and the third reaches
									// 3, removes the entry, deletes the row and audits it. A count
									// of 1 or less deletes at once.
									int actualPollCount = DifferentialPollingUtil.getDeleteCountForID(new Long(resourceid), tableId, resourcetype);
									
									if( actualPollCount > 1  ) {
										
										if(ConfMonitorConstants.consecutiveMOCache.containsKey(rowResid)) {
											
											int currentPollCount = ConfMonitorConstants.consecutiveMOCache.get(rowResid) + 1;
											
											if(actualPollCount > currentPollCount) {
												includeToDelete = false;
												ConfMonitorConstants.consecutiveMOCache.put(rowResid, currentPollCount);
											} else if(actualPollCount == currentPollCount){
												ConfMonitorConstants.consecutiveMOCache.remove(rowResid);
												residToAudit.add(oldmos_displayname.getProperty(ele)+"("+rowResid+")");
											}
										} else {
											ConfMonitorConstants.consecutiveMOCache.put(rowResid, 1);
											includeToDelete = false;
										}
									}
									
									if(includeToDelete) {
										// Ids of deleted parent-table rows are collected so their
										// children can be added to the deletion list.
										if(isMonitorwithThirdLevelMO) {
											// One joiner collects every deleted row that belongs
											// to a parent table.
											if(parentTableRowIdsList == null) {
												parentTableRowIdsList = new StringJoiner(",");
											}
											if(ConfMonitorConfiguration.getInstance().isParentTable(moResourceType[0], moResourceType[1])){
												parentTableRowIdsList = parentTableRowIdsList.add(resid);
											}
										}
										// Builds a comma-separated list, so ids 7 and 9 give
										// "7,9".
										if(i==0)
										{
											todel=todel.append(resid);
											i++;
										}
										else
											todel=todel.append(",").append(resid);
										delCount++;
									} else {
										if(molistSkippedDeletion.containsKey(moResourceType[1])) {
											molistSkippedDeletion.get(moResourceType[1]).append(",").append(oldmos_displayname.getProperty(ele)+"("+rowResid+")"+"="+ConfMonitorConstants.consecutiveMOCache.get(rowResid));
										} else {
											molistSkippedDeletion.put(moResourceType[1], new StringBuilder(oldmos_displayname.getProperty(ele)+"("+rowResid+")"+"="+ConfMonitorConstants.consecutiveMOCache.get(rowResid)));
										}
									}
								
								}
							}
							else if(oldmos.getProperty(ele) != null &&(oldmos.getProperty(ele)).equals("PRESENT") && tablesReturnedFromDC.contains(resType))
							{
								// A row that reappears resets its consecutive-absence count.
								presCount++;
								if(ConfMonitorConstants.consecutiveMOCache.containsKey(rowResid)) {
									ConfMonitorConstants.consecutiveMOCache.remove(rowResid);
								}
							}
						}
						catch(Exception exc)
						{
							exc.printStackTrace();
						}
						prevCount++;
					}
				}
				if(molistSkippedDeletion.size() > 0){
					AMLog.debug("ConfDataCollector :: UpdateResponse : MOs skipped from deletion using consecutive poll check count of monitor "+resourceid+" are " + molistSkippedDeletion.toString());
				}
				if(delCount>0)
				{	
					boolean delete = true;
					if(resourcetype.equals("WebsphereMQ") && Constants.mqdelrow.equals("false")) {
						delete = false;
					} 
					// Deletion is cancelled when the monitor is down, or when every previous row
					// is due for deletion and none reappeared, which keeps a poll that returned no
					// known rows from removing them all.
					if(prevCount == delCount && presCount == 0 || availability == 0)
					{
						delete = false;
					}
					// RCA is allowed when no insert was tracked or at least one insert succeeded.
					boolean allowRCA = true;
					if(dataInsertionStatus.size() > 0 ){
						for(Map.Entry<String, Boolean> entry : dataInsertionStatus.entrySet()){
							if(entry.getValue()){
								allowRCA = true;
								break;
							}
							allowRCA = false;
						}
					}
					AMLog.info("ConfDataCollector :: updateResponse : Data insertion status "+dataInsertionStatus);
					if(delete && allowRCA) {
						String resIdToDel= todel.toString();
						// Children of deleted parent-table rows are looked up and added to the
						// same deletion list.
						if(parentTableRowIdsList != null && parentTableRowIdsList.length()>0) {
							//Dependents of parent table rows
							ResultSet rs = null;
							AMConnectionPool.getInstance();
							try {
								String query = "select CHILDID from AM_PARENTCHILDMAPPER where PARENTID in ("+parentTableRowIdsList.toString()+")";
								rs = AMConnectionPool.executeQueryStmt(query);
								while(rs.next()){
									todel=todel.append(",").append(rs.getString("CHILDID"));
								}
								resIdToDel = todel.toString();
							}catch (Exception ex) 	{
								AMLog.debug("ConfDataCollector :: Exception occur in getting child dependent MOs for Parent Tabular MOs : "+ex.getMessage());
								ex.printStackTrace();
							} finally {
								AMConnectionPool.closeResultSet(rs);
							}
						}
						ScheduleScriptDataCollection.deleteScriptRow(resIdToDel,true,String.valueOf(baseid),resourcetype,"",resourceid);
						if(residToAudit.size() > 0){
							AMLog.logDeleteMO("ConfDataCollector :: UpdateResponse : Old data of "+monitorDisplayname+" is getting deleted after maximum consecutive poll count is reached. Deleted Table Rows : "+residToAudit.toString());
						}
					}
					
					// After deletion, health is computed again and written into the
					// AM_ManagedObjectData row that alertGeneration inserted for this collection
					// time.
					int healthVal = -1;
					if(scripthealth) {
						healthVal = new AMRCAnalyser().applyRCA(resourceid,healthid,this.collectiontime,healthmessage,health);
					} else {
						healthVal = new AMRCAnalyser().applyRCA(resourceid,healthid,this.collectiontime);
					}
					
					String qry = "update AM_ManagedObjectData set health=" +healthVal+ " where resid="+resourceid+" and collectiontime="+ this.collectiontime;
					AMConnectionPool.getInstance();
					AMConnectionPool.executeUpdateStmt(qry);
				}
			}	
			catch(Exception exc)
			{
				AMLog.debug(exc.getMessage());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Exit code 0 marks the monitor up and clears the error. Any other code marks it down and,
	 * when no message is set, builds one from the exit code.
	 */
	public void setAvailabilty()
	{
		if(exit_code == 0)
		{
			availability = 1;
			error_message="";
		}
		else
		{
			availability = 0;
			if(error_message.trim().equals(""))
				error_message = FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text", new String[]{String.valueOf(exit_code)});	
		}
	 }
	/**
	 * Applies the availability and response-time thresholds, then, when RCA is allowed, computes
	 * health and inserts the poll's AM_ManagedObjectData row. While the monitor is down, the
	 * availability alert uses availaiblityRCAmessage when it is set and error_message otherwise.
	 */
	public void alertGeneration(int resourceid)
	{
		AMConnectionPool.getInstance();

		// Health id 4301 switches the response-time threshold to attribute 4303.
		if(healthid==4301)
		{
			responsetimeid =4303;
		}
		// A script-supplied message replaces the error text.
		if(scriptmessage)
		{
			error_message = message;
		}
		
		try
		{
			if(availability == 1)
			{
				error_message ="";
				thresholdobj.applyThreshold(resourceid, availabilityid, availability,this.collectiontime,error_message);
				thresholdobj.applyThreshold(resourceid, responsetimeid, responseTime,this.collectiontime);
			}
			else if(!availaiblityRCAmessage.trim().equals(""))
			{
				thresholdobj.applyThreshold(resourceid, availabilityid, availability,this.collectiontime,availaiblityRCAmessage);
			}
			else
			{
				thresholdobj.applyThreshold(resourceid, availabilityid, availability,this.collectiontime,error_message);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();				
		}
		// RCA is allowed when no insert was tracked or at least one insert succeeded; if every
		// tracked insert failed, no health or data row is written.
		boolean allowRCA = true;
		if(dataInsertionStatus.size() > 0 ){
			for(Map.Entry<String, Boolean> entry : dataInsertionStatus.entrySet()){
				if(entry.getValue()){
					allowRCA = true;
					break;
				}
				allowRCA = false;
			}
			
		}
		if(allowRCA){
			
			AMLog.info("ConfDataCollector :: alertgeneration : Data insertion status "+dataInsertionStatus);
			
			int healthVal = -1;
			if(scripthealth) {
				healthVal = new AMRCAnalyser().applyRCA(resourceid,healthid,this.collectiontime,healthmessage,health);
			} else {
				healthVal = new AMRCAnalyser().applyRCA(resourceid,healthid,this.collectiontime);
			}
			
			// An RCA result of -1 is stored as health 5.
			if(healthVal == -1) {
				healthVal = 5;
			}
			// Column order of the insert: resource id, availability, health, response time,
			// collection time.
			String query="insert into AM_ManagedObjectData values("+resourceid+","+availability+","+healthVal+","+responseTime+","+this.collectiontime+")";	
			if(healthid==4301)
			{
								String query1="insert into AM_QEngineScript_Responsetime values ("+resourceid+","+responseTime+","+this.collectiontime+")";
								try
								{
									AMConnectionPool.executeUpdateStmt(query1);
								}
								catch(SQLException  sqlexc)
								{
								  sqlexc.printStackTrace();
								}
			}
			try
			{
				AMConnectionPool.executeUpdateStmt(query);
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
	  }
	
	 /**
	  * Returns the latest event's severity and message for an entity. When no event exists, the
	  * lookup throws and the defaults "-1" and "" remain.
	  */
	 private String[] getPreviousSeverityAndMessage(String entity)
	 {
		String [] forReturn = {"-1",""};
		HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(entity);	
		try{
			forReturn[0] = latestEvent.get("SEVERITY") ;
			forReturn[1] = latestEvent.get("MESSAGE") ;
		}catch(Exception ee)
		{
				AMLog.debug("FAULT : Exception in Threshold Applier when getting previous severity/message"+ee);	
		}
		return forReturn;
	}
	 
	 /**
	  * Records the disk names listed in a DataStoreVsDisk block under the datastore name that
	  * follows the first colon, so "DataStoreVsDisk:ds1" with the row "d1|d2" maps ds1 to [d1,
	  * d2]. Reading stops at the table's end marker, which is consumed here.
	  */
	 private void findNewDataStoreVsDiskRelation(String line,String tablename,StringTokenizer newliner, Properties tableerror,Hashtable<String, ArrayList<String>> newDSvsDiskMap){
		try{
			String dataStore = tablename.substring(tablename.indexOf(":")+1, tablename.length());
			ArrayList<String> diskList = new ArrayList<String>();
			newDSvsDiskMap.put(dataStore, diskList);
			String rowLine;
			while(newliner.hasMoreTokens()) {
				rowLine = newliner.nextToken();
				if(rowLine.indexOf("<--table")!=-1 && rowLine.indexOf("ends-->")!=-1 && rowLine.indexOf(tablename)!=-1){
					tableerror.setProperty(tablename, "COMPLETED");
					break;	
				}
				StringTokenizer diskTokenizer = new StringTokenizer(rowLine,"|");
				while(diskTokenizer.hasMoreTokens()) {
					String diskName = diskTokenizer.nextToken().trim();
					diskList.add(diskName);
				}
			}
			AMLog.info("ConfDataCollector-findNewDataStoreVsDiskRelation diskList for datastore "+dataStore+" is: "+diskList);
		}catch(Exception e) {
			e.printStackTrace();
		}
	 }
	 
	/**
	 * Brings the stored datastore-to-disk links of a host in line with the lists reported in this
	 * poll.
	 */
	private void handleDataStoreVsDiskRelation(int scriptid, Hashtable<String, ArrayList<String>> newDSvsDiskMap){
		AMLog.info("ConfDataCollector Scriptid inside handleDataStoreVsDiskRelation is:"+scriptid);
		Hashtable<String, Hashtable> oldMap = null;
		ResultSet rsDisk = null;
		PreparedStatement ps1 = null;  //Delete mappings of datastores missing from the new map
		PreparedStatement ps2 = null;
		PreparedStatement ps4 = null; //Delete the extra mapping
		try{
			oldMap = fetchExistingDataStoreVsDiskRelation(scriptid);
			// With no stored links, every reported datastore is linked to its disks through
			// persistDataStoreDiskRelationship, and the comparison below is skipped.
			if(oldMap.isEmpty() && !newDSvsDiskMap.isEmpty()) {
				AMLog.info("ConfDataCollector handleDataStoreVsDiskRelation OldMap is empty so going to persist the new map");
				persistDataStoreDiskRelationship(scriptid,newDSvsDiskMap);
				return;
			}
			ps1 = AMConnectionPool.getConnection().prepareStatement("delete from AM_PARENTCHILDMAPPER where PARENTID=?");
			ps2 = AMConnectionPool.getConnection().prepareStatement("select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
			ps4 = AMConnectionPool.getConnection().prepareStatement("delete from AM_PARENTCHILDMAPPER where PARENTID=? and CHILDID in (select RESOURCEID from AM_ManagedObject where DISPLAYNAME=? and TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW')");
			Iterator it = oldMap.keySet().iterator();
			while(it.hasNext()){
				String dataStoreName = (String)it.next();
				Hashtable oldEntry = oldMap.get(dataStoreName);
				ArrayList<String> newDiskList = null;
				Integer dataStoreId = (Integer)oldEntry.get("DATASTOREID");
				// A datastore that is no longer reported loses all its child links.
				if((newDiskList=newDSvsDiskMap.get(dataStoreName)) == null) {
					AMLog.info("ConfDataCollector handleDataStoreVsDiskRelation This dataStore "+dataStoreName+" is missing from new map..so going to delete.."+dataStoreId);
					ps1.setInt(1, dataStoreId);
					ps1.addBatch();
					continue;
				}
				
				// With stored disks [d1, d2] and reported disks [d2, d3]: d3 is looked up by
				// display name and linked if it is not linked already, d2 is removed from the old
				// list, and d1 remains to be unlinked below.
				ArrayList<String> oldDiskList = (ArrayList<String>)oldEntry.get("DISKLIST");
				for(String newDisk : newDiskList) {
					if(!oldDiskList.contains(newDisk)) {
						Integer newDiskId = -1;
						try{
							ps2.setString(1, newDisk);
							rsDisk = ps2.executeQuery();
							if(rsDisk.next()) {
								newDiskId = rsDisk.getInt("RESOURCEID");
							}
						}catch(Exception ee){
							ee.printStackTrace();
						}finally {
							AMConnectionPool.closeResultSet(rsDisk);
						}
						if(newDiskId != -1) {
							if(!ParentChildRelationalUtil.checkParentVsChildExists(dataStoreId, newDiskId)){
								DBUtil.insertParentChildMapper(dataStoreId, newDiskId);
								AMLog.info("ConfDataCollector handleDataStoreVsDiskRelation Adding a new ParentChildmapping: "+dataStoreId+" diskId:"+newDiskId);
							}
						}
					}else{
						//Need to remove this disk from old disk list because we need the list of disks missing in new map
						oldDiskList.remove(newDisk);
					}
				}
				for(String oldDiskToCleanse:oldDiskList){
					ps4.setInt(1, dataStoreId);
					ps4.setString(2, oldDiskToCleanse);
					AMLog.info("handleDataStoreVsDiskRelation ConfDataCollector deleteing mnissing disks.. dataStoreId: "+dataStoreId+"oldDiskToCleanse: "+oldDiskToCleanse);
					ps4.addBatch();
				}
			}
			// The deletion batches run after every datastore in the old map is compared; only
			// datastores present in the old map are visited in this branch.
			ps1.executeBatch();
			ps1.clearBatch();
			ps4.executeBatch();
			ps4.clearBatch();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
			    if (ps1 != null) {
			    	ps1.close();
			    }
			    if(ps2!=null) {
			    	ps2.close();
			    }
			    if(ps4!=null) {
			    	ps4.close();
			    }
		    } catch (Exception ee) {
			ee.printStackTrace();
		    }
		}
	}
	
	/**
	 * For each reported datastore, finds its row object under the host by display name and links
	 * every disk object whose display name matches. A name that matches several objects links all
	 * of them. The pooled statements are returned in finally.
	 */
	private void persistDataStoreDiskRelationship(int scriptid, Hashtable<String, ArrayList<String>> newDSvsDiskMap){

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
				ps1.setInt(1, scriptid);
				ps1.setString(2, dataStoreName);
				dsRs = ps1.executeQuery();
				try{
					while(dsRs.next()){
						Integer dsId = dsRs.getInt("RESOURCEID");
						ArrayList<String> diskList = newDSvsDiskMap.get(dataStoreName);
						for(String disk:diskList){
							ps2.setString(1, disk);
							diskRs = ps2.executeQuery();
							try{
							while(diskRs.next()){
								DBUtil.insertParentChildMapper(dsId, diskRs.getInt("RESOURCEID"));
								AMLog.info("ConfDataCollector persistDataStoreDiskRelationship dsId: "+dsId+" diskId: "+diskRs.getInt("RESOURCEID"));
							}
							}finally{
								AMConnectionPool.closeResultSet(diskRs);
								diskRs = null;
							}
						}
						
					}
				}finally{
					AMConnectionPool.closeResultSet(dsRs);
					dsRs = null;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.returnPreparedStatement(psw1);
			AMConnectionPool.returnPreparedStatement(psw2);
		}
	}
	
	/**
	 * Adds one row's value to the per-attribute summary and returns the row's status. Example with
	 * critical > 90 and warning > 70. Row value 75 is WARNING, which starts the message with the
	 * table name and adds the row's line. Row value 95 is CRITICAL; because the previous status
	 * was WARNING, the message is restarted with only this row. Row value 80 then gives an empty
	 * status, since warning and clear are not checked once the status is CRITICAL.
	 */
	private String setSeverity(long resourceid,int attId,String value,String primaryKeyValue,String tablename, String customMsg) {
		HashMap<String, String> thresholdInfo =  AMCacheHandler.getThresholdConfiguration(resourceid+"_"+attId);
		String status = "";
		String msgToAppend = "";
		if(thresholdInfo != null) {
			try {
				if(attIdVsSeverity == null) {
					attIdVsSeverity = new HashMap<String, Properties>();
				}
				if(!StringUtils.isBlank(customMsg)){
					msgToAppend = "--> "+customMsg;
				}
				Properties severityProps = attIdVsSeverity.containsKey(String.valueOf(attId)) ? attIdVsSeverity.get(String.valueOf(attId)) : null;
				int attType = AttributesGlobalCache.getAttributeType(Long.parseLong(String.valueOf(attId)));
				String attDisplayName = FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(String.valueOf(attId))));
				String statusAsPerPervRowValue = (severityProps!= null && severityProps.get("STATUS")!= null) ? (String)severityProps.get("STATUS") : "";
				// Attribute types other than 0 and 8 compare as text through checkForMatch; 0 and
				// 8 compare as longs.
				if( attType != 0 && attType != 8 ) {
					if((Boolean)thresholdobj.checkForMatch(value, thresholdInfo.get("CRITICALTHRESHOLDCONDITION"), thresholdInfo.get("CRITICALTHRESHOLDVALUE")).get("isMatched")){ 
						status = "CRITICAL";
					}else if(!statusAsPerPervRowValue.equals("CRITICAL") && (Boolean)thresholdobj.checkForMatch(value, thresholdInfo.get("WARNINGTHRESHOLDCONDITION"), thresholdInfo.get("WARNINGTHRESHOLDVALUE")).get("isMatched")){
						status = "WARNING";
					}else if(!statusAsPerPervRowValue.equals("CRITICAL") && !statusAsPerPervRowValue.equals("WARNING") && status.equals("")  ){
						status = "CLEAR";
					}
				} else {
					if(thresholdobj.doesThresholdMatch(Long.parseLong(value), thresholdInfo.get("CRITICALTHRESHOLDCONDITION"),Long.parseLong(thresholdInfo.get("CRITICALTHRESHOLDVALUE")))){
						status = "CRITICAL";
					}else if(!statusAsPerPervRowValue.equals("CRITICAL") && thresholdobj.doesThresholdMatch(Long.parseLong(value), thresholdInfo.get("WARNINGTHRESHOLDCONDITION"),Long.parseLong(thresholdInfo.get("WARNINGTHRESHOLDVALUE")))){
						status = "WARNING";
					}else if(!statusAsPerPervRowValue.equals("CRITICAL") && !statusAsPerPervRowValue.equals("WARNING") && status.equals("") ){
						status = "CLEAR";
					}
				}
				// For a non-clear status the summary's status and value are updated when it is
				// first created, when the condition is EQ or NE, when the attribute type is 3, or
				// when the new value passes the condition against the stored value, which keeps
				// the most extreme value.
				if(!status.trim().equals("") && !status.equals("CLEAR") ) {
					StringBuffer msg = new StringBuffer((severityProps!= null && severityProps.getProperty("MESSAGE")!= null ) ? severityProps.getProperty("MESSAGE") : "");
					if(severityProps !=null && severityProps.getProperty("STATUS") != null && severityProps.getProperty("STATUS").equals("CLEAR")) {
						msg = new StringBuffer();
					}
					String thresholdValue = status.equals("CRITICAL") ? thresholdInfo.get("CRITICALTHRESHOLDVALUE") : thresholdInfo.get("WARNINGTHRESHOLDVALUE") ;
					String condition = status.equals("CRITICAL") ? thresholdInfo.get("CRITICALTHRESHOLDCONDITION") : thresholdInfo.get("WARNINGTHRESHOLDCONDITION") ;
					String conditionInMsg = FaultUtil.getRealCondition(condition);
					if(severityProps == null ){
							severityProps = new Properties();
							attIdVsSeverity.put(String.valueOf(attId), severityProps);
							msg.append("<br>" +tablename);
							severityProps.setProperty("STATUS", status);
							severityProps.setProperty("VALUE", value);
					}else if( condition.equals("EQ") || condition.equals("NE") || attType == 3 || ((severityProps.get("VALUE")!= null) && thresholdobj.doesThresholdMatch(Long.parseLong(value), condition,Long.parseLong((String)severityProps.get("VALUE"))) )) {
						severityProps.setProperty("STATUS", status);
						severityProps.setProperty("VALUE", value);
					}
					if(statusAsPerPervRowValue.equals("WARNING") && status.equals("CRITICAL")) {
						msg = new StringBuffer();
						msg.append("<br>" +tablename);
					}
					msg.append("<br>");
					msg.append(primaryKeyValue+"-->"+attDisplayName+" "+value+" "+conditionInMsg+" "+thresholdValue+" "+msgToAppend);
					severityProps.setProperty("MESSAGE", msg.toString());
				}
				else if(status.equals("CLEAR")) {
					// A clear row adds to the message only while the summary is not already
					// critical or warning.
					StringBuffer msg = new StringBuffer();
					boolean appendMsg = false;
					if(severityProps == null ) {
							severityProps = new Properties();
							attIdVsSeverity.put(String.valueOf(attId), severityProps);
							msg = msg.append("<br>").append(tablename).append("<br>");
							appendMsg = true;
					}else if(severityProps != null && severityProps.containsKey("STATUS") && !severityProps.getProperty("STATUS").equals("CRITICAL") && !severityProps.getProperty("STATUS").equals("WARNING")) {
						if(severityProps.containsKey("MESSAGE")){
							msg = new StringBuffer(severityProps.getProperty("MESSAGE")).append("<br>");
						} else {
							msg = msg.append("<br>").append(tablename).append("<br>");
						}
						appendMsg = true;
					}
					if(appendMsg){
						msg = msg.append(primaryKeyValue+"-->"+attDisplayName+" "+value+" "+FaultUtil.getRealCondition(thresholdInfo.get("INFOTHRESHOLDCONDITION"))+" "+thresholdInfo.get("INFOTHRESHOLDVALUE")+" "+msgToAppend);
						severityProps.setProperty("STATUS", "CLEAR");
						severityProps.setProperty("VALUE", value);
						if(msg!=null) { 
							severityProps.setProperty("MESSAGE", msg.toString());
						}
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * For each attribute, clears the alert of the monitor whose cached severity is 4 or 1, with a
	 * message naming the table. The message includes the monitor name when the attribute display
	 * name and a non-blank monitor name are known.
	 */
	private void clearAlertforNOMOTable(ArrayList<Integer> attrIds, int scriptid, String tablename,String monType){
		AMThresholdApplier attrThreshold = new AMThresholdApplier();
		for(int i = 0; i < attrIds.size(); i++){
			int attrId = attrIds.get(i); 
			HashMap<String, Integer> event = AMEventRelationHandler.getAlertCacheInfo(scriptid+"_"+attrId);
			if(event != null && (event.get("SEVERITY").intValue() == 4 || event.get("SEVERITY").intValue() == 1)){
				String attrDisplayName = AttributesGlobalCache.getAttributeDisplayName(attrId);
				String monName = DBUtil.getDisplaynameforResourceID(String.valueOf(scriptid));
				String rcaMsg = FormatUtil.getString("am.fault.rca.message.nomotable.nodata",new Object[]{tablename});
				if(attrDisplayName != null && monName != null && !"".equals(monName.trim())){
					rcaMsg =  FaultUtil.getString("am.fault.rca.healthmessage.nomotable.clearmessage",new Object[]{FormatUtil.getString(attrDisplayName),monName,tablename,FormatUtil.getString(attrDisplayName)});
				}
				attrThreshold.clearAlertandUpdatePollMatched(scriptid, attrId,monType, this.collectiontime, rcaMsg);
			}
		}
	}
	/**
	 * Reads the host's current datastore-to-disk links into a map from datastore name to
	 * DATASTOREID and DISKLIST, with each disk name listed once per datastore. On an error the map
	 * may be partial or empty; an empty map makes the caller store the reported links from
	 * scratch.
	 */
	private Hashtable<String, Hashtable> fetchExistingDataStoreVsDiskRelation(int scriptid) {
		AMLog.info("ConfDataCollector fetchExistingDataStoreVsDiskRelation:scriptid "+scriptid);
		ResultSet rsDS = null;
		Hashtable<String,Hashtable> oldMap = new Hashtable<String,Hashtable>();
		Hashtable datastoreProps = null;
		ArrayList<String> diskList = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("select am.RESOURCEID DISKID,am.DISPLAYNAME DISK,datastore.RESOURCEID DATASTOREID,datastore.DISPLAYNAME DATASTORE from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID inner join  (select am.RESOURCEID,am.DISPLAYNAME from AM_ManagedObject am inner join AM_PARENTCHILDMAPPER apc on am.RESOURCEID=apc.CHILDID where apc.PARENTID=? and am.TYPE='VMWare ESX/ESXi_DataStore Details_ROW')datastore on apc.PARENTID=datastore.RESOURCEID where  TYPE='VMWare ESX/ESXi_Disk I/O Utilization_ROW'");
			ps.setInt(1, scriptid);
			rsDS = ps.executeQuery();
			while(rsDS.next()){
				Integer diskId = rsDS.getInt("DISKID");
				String disk = rsDS.getString("DISK");
				Integer datastoreId = rsDS.getInt("DATASTOREID");
				String datastore = rsDS.getString("DATASTORE");
				AMLog.info("Inside fetchExistingDataStoreVsDiskRelation ..diskId: "+diskId+" disk: "+disk+"datastoreId: "+datastoreId+" datastore: "+datastore);
				datastoreProps = oldMap.get(datastore);
				// Rows arrive per disk, in no set order. The first row for a datastore creates its
				// entry, and each row's disk goes to the list of its own datastore.
				if(datastoreProps == null){
					oldMap.put(datastore, datastoreProps = new Hashtable());
					datastoreProps.put("DATASTOREID", datastoreId);
					datastoreProps.put("DISKLIST", diskList = new ArrayList<String>());
				}
				diskList = (ArrayList<String>)datastoreProps.get("DISKLIST");
				if(!diskList.contains(disk)){
					diskList.add(disk);
				}
			}
			AMLog.info("ConfDataCollector Existing dsVsDiskLMapping: "+oldMap);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rsDS);
			try {
				if(ps!=null) {
					ps.close();
				}
			}catch (Exception ee) {
				ee.printStackTrace();
				
			    }
		}
		return oldMap;
	}
}
