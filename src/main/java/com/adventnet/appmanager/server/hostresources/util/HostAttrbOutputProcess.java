/*
 * Stores host data that has already been parsed from command output into collection tables, then
 * feeds the new values to AMThresholdApplier so thresholds and pattern matchers can raise or clear
 * alerts. The data covers memory, netstat, kernel, NTP, clock skew, NLB, CPU cores, disk IO,
 * adapters, errpt logs, services, storage and network items, GPUs, faults, sensors, chassis and
 * the mail queue. Many update methods follow one order: parse the strings, insert a row stamped
 * with the collection time, and apply thresholds only after the insert, often only outside bulk
 * processing. Methods that track child objects compare the output with what is stored, then create
 * or update the items seen and delete the rest. Fault-style tables are replaced on every poll, and
 * their alert text is built by sorting entries into critical, warning and clear lists.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.Vector;

public class HostAttrbOutputProcess
{
	/**
	 * Suffix added to an alert type to form the key under which getSeverityAndMessage stores a
	 * message and applyThresholds reads it back; for example, alert type "state" gives the key
	 * "state_Message".
	 */
	private static final String PATTERN_MESSAGE = "_Message";
	
	private static Hashtable<Integer, Hashtable<Integer, Integer>> missingNlbNodesPollCount=new Hashtable<>();
	
    /**
     * Hardware categories checked by getDCEnabledAttributes. Each is prefixed with "Hardware_" to
     * form a data-collection setting key, and the prefixed names match the values of
     * SENSOR_TYPE_TO_CATRGORY, which ties a sensor type to its setting.
     */
    private static final String[] SUN_HARDWARE_ATTRIBUTES  = { "Temperature", "Fan", "Chassis", "Current", "Voltage", "Leds" };

    private static String[] getSunHardwareAttributes()
	{
		return SUN_HARDWARE_ATTRIBUTES;
	}

	/**
	 * Maps the sensor-type keys found in sensor output to "Hardware_" setting names, so
	 * updateSensorDetails can check whether collection is enabled for a type. A type not listed
	 * here maps to null and is treated as disabled.
	 */
	public static final Map<String, String> SENSOR_TYPE_TO_CATRGORY =
	    new HashMap<>();

	static{
		SENSOR_TYPE_TO_CATRGORY.put("Voltage sensors" , "Hardware_Voltage");
		SENSOR_TYPE_TO_CATRGORY.put("Temperature sensors" , "Hardware_Temperature");
		SENSOR_TYPE_TO_CATRGORY.put("LEDs" , "Hardware_Leds" );
		SENSOR_TYPE_TO_CATRGORY.put("Fan sensors" , "Hardware_Fan" );
		SENSOR_TYPE_TO_CATRGORY.put("Current sensors" , "Hardware_Current" );
		SENSOR_TYPE_TO_CATRGORY.put("Chassis" , "Hardware_Chassis");


	}

	/**
	 * Sends the two categories that create per-core or per-disk child objects to
	 * updateCpuAndDiskStats. Any other category is ignored, and the boolean result of the helper
	 * is not used here.
	 */
	public static void update(int resourceId, String resourceType, String resourceName, String attrbCategory, HashMap attrbsAndVals, String dataCollectTime)
	{
		if(attrbCategory.equalsIgnoreCase("CpuCoreUsage"))
        {
            updateCpuAndDiskStats(resourceId, resourceType, resourceName, attrbCategory, attrbsAndVals, dataCollectTime);
        }
        else if(attrbCategory.equalsIgnoreCase("WinPhysDiskStats"))
        {
            updateCpuAndDiskStats(resourceId, resourceType, resourceName, attrbCategory, attrbsAndVals, dataCollectTime);
        }
	}

	//This method handles the data parsing and capturing for MemInfoExtendedDetails
	public static void updateMemInfoExtendedDetails(int resourceId, String resourceType,HashMap<String, String> output,String dataCollectTime,Vector processVector, boolean isBulkProcessing)
	{
		// Writes one extended-memory row and, outside bulk processing, applies thresholds to the
		// individual memory attributes and to two derived totals. The derived totals can carry a
		// process list in their alert.
		HostResourceMonitor hostResMonitor=new HostResourceMonitor();
		String SEPERATOR = "_";
		AMThresholdApplier apply = new AMThresholdApplier();
		Long collectionTimeLong = Long.parseLong(dataCollectTime);
		// The data source passed to associateValues is "fromAgent" for agent-managed resources and
		// the resource type otherwise.
		String dataSource = DBUtil.isAgent(String.valueOf(resourceId))?"fromAgent":resourceType;
		HashMap<HostMemoryAttributes, Long> enumMap = HostMemoryAttributes.associateValues(output,dataSource);
		// Both totals start at -1, the value stored when a part is missing. They are computed only
		// when used memory and used swap are present, and the percentage also needs both totals.
		// Example: used 4000 + used swap 1000 = 5000; physical 8000 + swap 2000 = 10000;
		// 5000/10000*100 = 50. The cast truncates, so 33.9 is stored as 33.
		Long totalUsedMem =  -1L;
		Long totalUsedMemPer =  -1L;
		Long usedMemory = enumMap.get(HostMemoryAttributes.USEDMEMORY);
		Long usedSwapMemory = enumMap.get(HostMemoryAttributes.USEDSWAPMEM);
		Long totalSwapMem = enumMap.get(HostMemoryAttributes.TOTALSWAPMEM);
		Long totalPhyMem = enumMap.get(HostMemoryAttributes.TOTALPHYMEMORY);

		if(usedMemory != -1L && usedSwapMemory != -1) {
			totalUsedMem =  usedMemory + usedSwapMemory;
			if(totalPhyMem != -1L && totalSwapMem != -1){
				totalUsedMemPer = (long) (((double) totalUsedMem/(totalPhyMem+totalSwapMem))*100);
			}
		}

		PreparedStatement psQuery = null;
		int tableId = 0;
		try {
			psQuery = AMConnectionPool.getPreparedStatement("insert into AM_HOSTMEMDATACOLLECTED_EXT values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			psQuery.setLong(1, resourceId);

			// Each enum entry carries its own parameter position. Entries with position 0 have no
			// column in this insert and are skipped. Positions 11, 16, 18 and 19 are set after the
			// loop, so those values replace anything an entry mapped there.
			for( Map.Entry<HostMemoryAttributes, Long> entry : enumMap.entrySet()) {
				tableId = entry.getKey().getTableIndex();
				if(tableId != 0) {
					psQuery.setLong(tableId, entry.getValue());
				}
			}

			psQuery.setLong(11, totalUsedMem);
			psQuery.setLong(16, -1);
			psQuery.setLong(18, totalUsedMemPer);
			psQuery.setLong(19, collectionTimeLong);

			int resultCode = psQuery.executeUpdate();
			if (resultCode > 0) {
				if(!isBulkProcessing){
					// HostMemoryAttributes applies thresholds to the individual memory attributes.
					// The two derived totals are handled below because their alerts can include
					// process details.
					HostMemoryAttributes.applyThreshold(resourceId,enumMap,resourceType,collectionTimeLong);
					String totalUsedMemory = AMAttributesCache.getAttributeId("Total used memory", resourceType);
					String totalUsedMemoryPercent = AMAttributesCache.getAttributeId("Total used memory percentage", resourceType);

					int totalUsedMemoryId = Integer.parseInt(totalUsedMemory);
					int totalUsedMemoryPercentId = Integer.parseInt(totalUsedMemoryPercent);


					// The process vector is parsed once and reused for both derived attributes.
					// When checkAlert returns true for a value and its cached threshold
					// configuration, the text from getProcess is passed with the threshold;
					// otherwise the overload without it is used.
					Vector returnedProcess = hostResMonitor.parseVector(processVector, new Vector(), "Linux", "SSH");

					HashMap<String, String> thresholdInfo= AMCacheHandler.getThresholdConfiguration(resourceId+SEPERATOR+totalUsedMemory);
					if(hostResMonitor.checkAlert(resourceId, totalUsedMemoryId, totalUsedMem, thresholdInfo)){
						String process=hostResMonitor.getProcess(null, resourceId, returnedProcess,  true, false, "Linux", false, false, "SSH");
						apply.applyThreshold(resourceId, totalUsedMemoryId, totalUsedMem, collectionTimeLong,process);
					}
					else{
						apply.applyThreshold(resourceId, totalUsedMemoryId, totalUsedMem, collectionTimeLong);
					}
					HashMap<String, String> thresholdInfoForPercent= AMCacheHandler.getThresholdConfiguration(resourceId+SEPERATOR+totalUsedMemoryPercent);		
					if(hostResMonitor.checkAlert(resourceId, totalUsedMemoryPercentId, totalUsedMemPer, thresholdInfoForPercent)){
						String process=hostResMonitor.getProcess(null, resourceId, returnedProcess,  true, false, "Linux", false, false, "SSH");
						apply.applyThreshold(resourceId, totalUsedMemoryPercentId, totalUsedMemPer, collectionTimeLong,process);
					}
					else{
						apply.applyThreshold(resourceId, totalUsedMemoryPercentId, totalUsedMemPer, collectionTimeLong);
					}
				}
			}
		} catch (Exception e) {
			// A failure inside the try, such as a SQL error or an attribute id that is not a
			// number, is logged and not retried. The statement is still closed by the finally
			// block.
			AMLog.serverErr ("HostAttrbOutputProcess | updateMemInfoExtendedDetails | Exception Occured While Inserting the data into AM_HOSTMEMDATACOLLECTED_EXT | ResId : "+ resourceId +"| "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}

	}

	public static void updateNetStatInfoDetails(int resourceId, String resourceType,HashMap<String, Long> output,String dataCollectTime, boolean isBulkProcessing)
	{
		// Stores the five connection-state counts in one row. The row is written only when at
		// least one state was reported; output with none of the five keys writes nothing and
		// applies no thresholds.
		AMThresholdApplier apply = new AMThresholdApplier();
		Long collectionTimeLong = Long.parseLong(dataCollectTime);
		Long established = output.getOrDefault("ESTABLISHED", -1L);
		Long fin_wait1 = output.getOrDefault("FIN_WAIT1", -1L);
		Long fin_wait2 = output.getOrDefault("FIN_WAIT2", -1L);
		Long listen = output.getOrDefault("LISTEN", -1L);
		Long time_wait = output.getOrDefault("TIME_WAIT", -1L);

		//The concept is to check if anyone values is there (If any one of these is other than the default)
		if(established != -1L || fin_wait1 != -1L || fin_wait2 != -1L || listen != -1L || time_wait != -1L) {
			PreparedStatement psQuery = null;
			// Once a row is going to be written, missing states are stored as 0 instead of -1.
			// Example: output with only LISTEN=12 gives a row of 0, 0, 0, 12, 0 plus the time, and
			// the thresholds see those same values.
			established = return0ifMinus1(established);
			fin_wait1 = return0ifMinus1(fin_wait1);
			fin_wait2 = return0ifMinus1(fin_wait2);
			listen = return0ifMinus1(listen);
			time_wait = return0ifMinus1(time_wait);
			try {
				psQuery = AMConnectionPool.getPreparedStatement("insert into AM_HOSTNETSTATDATACOLLECTED values(?,?,?,?,?,?,?)");
				psQuery.setLong(1, resourceId);
				psQuery.setLong(2, established);
				psQuery.setLong(3, fin_wait1);
				psQuery.setLong(4, fin_wait2);
				psQuery.setLong(5, listen);
				psQuery.setLong(6, time_wait);
				psQuery.setLong(7, collectionTimeLong);

				int resultCode = psQuery.executeUpdate();
				if (resultCode > 0) {
					// In bulk processing the row is stored but no threshold is applied.
					if (!isBulkProcessing) {
						apply.applyThreshold(resourceId,Integer.parseInt(AMAttributesCache.getAttributeId("State ESTABLISHED", resourceType)),established,collectionTimeLong);
						apply.applyThreshold(resourceId,Integer.parseInt(AMAttributesCache.getAttributeId("State FIN_WAIT1", resourceType)),fin_wait1,collectionTimeLong);
						apply.applyThreshold(resourceId,Integer.parseInt(AMAttributesCache.getAttributeId("State FIN_WAIT2", resourceType)),fin_wait2,collectionTimeLong);
						apply.applyThreshold(resourceId,Integer.parseInt(AMAttributesCache.getAttributeId("State LISTEN", resourceType)),listen,collectionTimeLong);
						apply.applyThreshold(resourceId,Integer.parseInt(AMAttributesCache.getAttributeId("State TIME_WAIT", resourceType)),time_wait,collectionTimeLong);
					}
				}
			} catch (Exception e) {
				AMLog.serverErr ("HostAttrbOutputProcess | updateNetStatInfoDetails | Exception Occured While Inserting the data into AM_HOSTNETSTATDATACOLLECTED | ResId : "+ resourceId +"| "+e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(psQuery);
			}
		}
	}

	/**
	 * Only the value -1 is replaced; other negative values pass through unchanged, and a null
	 * argument throws when unboxed.
	 */
	public static Long return0ifMinus1(Long value)
	{
		return value == -1L ? 0L : value;
	}

	/**
	 * Kernel values missing from the output are stored as -1 and are still passed to the
	 * thresholds. Thresholds are applied whenever the insert reports a row; this method has no
	 * bulk-processing flag.
	 */
	public static void updateKernelInfoDetails(int resourceId, String resourceType,HashMap<String, Long> output,String dataCollectTime)
	{
		Long collectionTimeLong = Long.parseLong(dataCollectTime);
		Long major_page_faults = output.getOrDefault("majflt/s", -1L);
		Long context_switches = output.getOrDefault("cswch/s", -1L);
		try {
			int resultCode = insertKernelData((long)resourceId,major_page_faults,context_switches,collectionTimeLong);
			if (resultCode > 0) {
				applyThresholdsForKernel(resourceId,major_page_faults,context_switches,collectionTimeLong,resourceType);
			}
		} catch (Exception e) {
			AMLog.serverErr ("HostAttrbOutputProcess | updateKernelInfoDetails | Exception Occured While Inserting the data into AM_HOSTKERNELDATACOLLECTED | ResId : "+ resourceId +"| "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a single kernel row and returns the driver's update count. SQL errors propagate to
	 * the caller, and the statement is closed by the finally block either way.
	 */
	public static int insertKernelData(Long resourceId,Long major_page_faults,Long context_switches,Long collectionTimeLong) throws Exception
	{
		PreparedStatement psQuery = null;
		try {
			psQuery = AMConnectionPool.getPreparedStatement("insert into AM_HOSTKERNELDATACOLLECTED values(?,?,?,?)");
			psQuery.setLong(1, resourceId);
			psQuery.setLong(2, major_page_faults);
			psQuery.setLong(3, context_switches);
			psQuery.setLong(4, collectionTimeLong);
			return psQuery.executeUpdate();
		} finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}
	}

	/**
	 * Looks up both kernel attribute ids for the resource type and applies their thresholds in
	 * order. If the first id does not parse, the exception stops the method and the second
	 * threshold is not applied.
	 */
	public static void applyThresholdsForKernel(int resourceId,Long major_page_faults,Long context_switches,Long collectionTimeLong,String resourceType)
	{
		AMThresholdApplier apply = new AMThresholdApplier();
		apply.applyThreshold(resourceId,Integer.parseInt(AMAttributesCache.getAttributeId("Major page faults", resourceType)),major_page_faults,collectionTimeLong);
		apply.applyThreshold(resourceId,Integer.parseInt(AMAttributesCache.getAttributeId("Context switches", resourceType)),context_switches,collectionTimeLong);
	}
	/**
	 * Writes only three columns of the extended-memory table. When the computational percentage is
	 * missing, -1 is stored, and the threshold is applied whenever the insert succeeds.
	 */
	public static void updateMemInfoExtendedDetailsForAIX(int resourceId, String resourceType,HashMap<String, Long> output,String dataCollectTime)
	{
		AMThresholdApplier apply = new AMThresholdApplier();
		Long collectionTimeLong = Long.parseLong(dataCollectTime);
		Long computationalMemPer = output.getOrDefault("percentage of memory used for computational pages", -1L);
		PreparedStatement psQuery = null;
		try
		{
			psQuery = AMConnectionPool.getPreparedStatement("insert into AM_HOSTMEMDATACOLLECTED_EXT (RESOURCEID,COMPUTATIONALMEMPER,COLLECTIONTIME) values (?,?,?)");
			psQuery.setLong(1, resourceId);
			psQuery.setLong(2, computationalMemPer);
			psQuery.setLong(3, collectionTimeLong);
			int resultCode = psQuery.executeUpdate();
			if (resultCode > 0) 
			{
				apply.applyThreshold(resourceId,Integer.parseInt(AMAttributesCache.getAttributeId("Computational memory", resourceType)),computationalMemPer,collectionTimeLong);
			}
		} catch (Exception e) {
			AMLog.serverErr ("HostAttrbOutputProcess | updateMemInfoExtendedDetailsForAIX | Exception Occured While Inserting the data into AM_HOSTMEMDATACOLLECTED_EXT | ResId : "+ resourceId +"| "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}
	}

	/**
	 * Stores the node state, the cluster configuration values and the list of clustered nodes, all
	 * taken from one NLB output map.
	 */
	public static void updateNLBDetails(int resourceId, String resourceType, HashMap<String, String> output, String dataCollectTime)
	{
		String stateCode=null;
		long collectionTime = Long.parseLong(dataCollectTime);
		Map<String, String> nodeDetails=new HashMap<>();
		Map<Integer, Properties> clusteredNodesDetail = new HashMap<>();
		try{
			// The state key is removed first, so the loop below sees only node keys and
			// configuration attributes. This also removes the entry from the caller's map.
			stateCode=output.remove("CONF_NLB_STATE");
			Iterator<Map.Entry<String, String>> itr = output.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<String, String> entry = itr.next();
				//Get All Nodes Details
				if (entry.getKey().startsWith("CONF_NLB_NODE")) {
					// Node keys split on underscores: CONF_NLB_NODE_2_IP gives CONF, NLB, NODE, 2,
					// IP. Part 3 is the node number used as the map key, and part 4 picks the
					// property. A field other than IP, PRIORITY or DISPLAYNAME still creates an
					// empty entry for that node.
					String[] key = entry.getKey().split("_");
					String value = entry.getValue();
					Integer priority = Integer.parseInt(key[3]);
					if (clusteredNodesDetail.get(priority) == null) {
						clusteredNodesDetail.put(priority, new Properties());
					}
					switch (key[4]) {
						case "IP":
							clusteredNodesDetail.get(priority).put("DEDICATEDIP", value);
							break;
						case "PRIORITY":
							clusteredNodesDetail.get(priority).put("PRIORITY", value);
							break;
						case "DISPLAYNAME":
							clusteredNodesDetail.get(priority).put("DISPLAYNAME", value);
							break;
					}
					continue;
				}
				// Every other key is treated as an attribute name and stored under its attribute
				// id for the resource type.
				String attribID = AMAttributesCache.getAttributeId(entry.getKey(), resourceType);
				nodeDetails.put(attribID, entry.getValue());
			}
			// Order: node state, then configuration values, then the clustered-node table. The
			// state string stored is the state code looked up in Constants.nlbStatusCode.
			insertNodeState(resourceId, resourceType, Constants.nlbStatusCode.get(stateCode), collectionTime);
			//Insert Cluster Node Details
			DBUtil.insertHostConfigurationDetails(nodeDetails, resourceId, collectionTime,false);
			//Insert Clustered Node Details
			insertNLBClusteredNodeDetails(clusteredNodesDetail,resourceId,collectionTime);
		}catch (Exception e){
			AMLog.serverErr("HostAttrbOutputProcess | updateNLBDetails | Error occured while processing NLB data from Script Output | ResID : "+resourceId+" | ResourceType"+resourceType+" | State : " +stateCode+" | " +e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Stores one NTP status row and, outside bulk processing, checks the status, stratum and time
	 * correction.
	 */
	public static void updateNTPStatus(int resourceId, String resourceType, HashMap<String, String> ntpData, String collectionTime, boolean isBulkdataProcess){
		AMThresholdApplier apply = new AMThresholdApplier();
		Long collectionTimeLong = Long.parseLong(collectionTime);
		String status = "-";
		String server = "-";
		Long stratum = -1L;
		Long timeCorrect = -1L;
		Long pollInterval = -1L;
		// Only Linux and AIX are parsed; for any other type the row keeps "-" and -1 placeholders.
		// On Linux the fractional values are rounded, so TimeCorrect "12.6" becomes 13 and the
		// default "-1" stays -1.
		if("Linux".equalsIgnoreCase(resourceType)){
			status = ntpData.get("Status");
			server = ntpData.getOrDefault("HostName","-");
			stratum = Long.parseLong(ntpData.getOrDefault("Stratum","-1"));
			timeCorrect = Math.round(Double.parseDouble(ntpData.getOrDefault("TimeCorrect","-1")));
			pollInterval = Math.round(Double.parseDouble(ntpData.getOrDefault("PollingInterval","-1")));
		}
		else if("AIX".equalsIgnoreCase(resourceType)){
			server = ntpData.getOrDefault("Sys peer","-");
			stratum = Long.parseLong(ntpData.getOrDefault("Sys stratum","-1"));
			// AIX status comes from the output when present. Otherwise it is derived from the
			// stratum: 0 to 15 gives synchronised, 16 gives unsynchronised, and anything else,
			// including the -1 default, gives indeterminant.
			if (ntpData.get("status") != null){
				status = ntpData.get("status");
			}
			else if(stratum > -1 && stratum < 16){
				status = "synchronised";
			}
			else if(stratum == 16){
				status = "unsynchronised";
			}
			else {
				status = "indeterminant";
			}
		}
		PreparedStatement psQuery = null;
		try {
			psQuery = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HOSTNTPDATACOLLECTED (RESOURCEID,STATUS,SERVER,STRATUM,TIMECORRECT,POLLINTERVAL,NTPSOURCENAMES,COLLECTIONTIME) VALUES(?,?,?,?,?,?,?,?)");
			psQuery.setLong(1, resourceId);
			psQuery.setString(2, status);
			psQuery.setString(3, server);
			psQuery.setLong(4, stratum);
			psQuery.setLong(5, timeCorrect);
			psQuery.setLong(6, pollInterval);
			// The source-name column is left null here. updateResourceDetails fills it in the row
			// with the same resource and collection time, or inserts its own row if none exists
			// yet.
			psQuery.setString(7, null);
			psQuery.setLong(8, collectionTimeLong);
			int resultCode = psQuery.executeUpdate();
			if (resultCode > 0) {
				if(!isBulkdataProcess)
				{
					// Each check is skipped when its value kept the placeholder, so a missing
					// field raises no alert. The time-correction threshold is Linux-only because
					// the AIX branch never sets timeCorrect.
					if (!status.equals("-"))
					{
						apply.applyPatternMatcher(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("NTP Status", resourceType)), status, collectionTimeLong,"");
					}  
					if (stratum != -1)
					{
						apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("Stratum Level", resourceType)), stratum, collectionTimeLong);
					}
					if ("Linux".equalsIgnoreCase(resourceType) && timeCorrect != -1)
					{
						apply.applyThreshold(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("NTP Time correct to within", resourceType)), timeCorrect, collectionTimeLong);
					}
				}
			}
		} catch (Exception e) {
			AMLog.serverErr("HostAttrbOutputProcess | updateNTPStatus | Exception Occured While Inserting the data into db | ResId : "+ resourceId +"| "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}
	}
	
	
/**
 * Joins each NTP source entry with the NP and NR values from the matching stats entry, matched by
 * ServerName, and returns one merged map per distinct source.
 */
public static List<Map<String, String>> mergeNTPSourcesAndStats(ArrayList<HashMap<String, String>> sourcesList, ArrayList<HashMap<String, String>> sourceStatsList) {
    AMLog.serverOut("HostAttrbOutputProcess | mergeNTPSourcesAndStats | sourcesList: " + sourcesList + " | sourceStatsList: " + sourceStatsList);
    List<Map<String, String>> mergedList = new ArrayList<>();

    // Null or empty sources give an empty list; stats alone never produce entries.
    if(sourcesList == null || sourcesList.isEmpty()) return mergedList;

    // Create a map for quick lookup of sourceStats by ServerName
    HashMap<String, HashMap<String, String>> sourceStatsMap = new HashMap<>();
    // Stats are indexed by server name; when a name appears twice, the last stats entry wins.
    if(sourceStatsList != null) {
        for(HashMap<String, String> statsEntry : sourceStatsList) {
            String serverName = statsEntry.get("ServerName");
            if(serverName != null) {
                sourceStatsMap.put(serverName, statsEntry);
            }
        }
    }

    Set<String> seenServers = new HashSet<>();
    for(HashMap<String, String> sourceEntry : sourcesList) {
        try {
            String serverName = sourceEntry.get("ServerName");
            // A source whose ServerName was already seen is dropped, so the first one wins.
            // Entries without a name are never treated as duplicates. Example: sources A, B, A
            // give two merged entries.
            if(serverName != null && !seenServers.add(serverName)) {
                AMLog.serverOut("HostAttrbOutputProcess | mergeNTPSourcesAndStats | skipping duplicate ServerName: " + serverName);
                continue;
            }
            // The merged map is a copy, so the caller's source maps stay unchanged. Only NP and NR
            // are taken from stats; a source with no matching stats, including one with no name,
            // gets "-1" for both.
            Map<String, String> merged = new HashMap<>(sourceEntry);

            // Add NP and NR if matching entry exists in sourceStats
            HashMap<String, String> stats = sourceStatsMap.get(serverName);
            if(stats != null) {
                merged.put("NP", stats.getOrDefault("NP", "-1"));
                merged.put("NR", stats.getOrDefault("NR", "-1"));
            } else {
                // Default values if no matching stats found
                merged.put("NP", "-1");
                merged.put("NR", "-1");
            }

            mergedList.add(merged);
        } catch (Exception e) {
            AMLog.serverErr("HostAttrbOutputProcess | mergeNTPSourcesAndStats | Exception while merging entry: " + sourceEntry + " | " + e.getMessage());
            e.printStackTrace();
        }
    }

    AMLog.serverOut("HostAttrbOutputProcess | mergeNTPSourcesAndStats | mergedList: " + mergedList);
    return mergedList;
	}
	
	public static void updateCurrentDateTime(int resourceid, String resourceType, HashMap<String, Object> currentDateTime, String collectionTime)
	{
		// Delegates with bulk processing off, so the time-difference threshold is applied.
		updateCurrentDateTime(resourceid, resourceType, currentDateTime, collectionTime, false);
	}
	/**
	 * Stores the target host's clock reading and its absolute difference from the local clock in
	 * whole minutes, then checks that difference against the "Time Difference" threshold unless
	 * bulk processing is on.
	 */
	public static void updateCurrentDateTime(int resourceid, String resourceType, HashMap<String, Object> currentDateTime, String collectionTime, boolean isBulkProcessing)
	{
		long difference = 0;
		Long targetDateLong=null;
		Long localDateLong=null;
		String targetZone = null;
		try {
			AMThresholdApplier apply = new AMThresholdApplier();
			// Linux output arrives as epoch milliseconds in Long values, other types as Date
			// objects. A value of the wrong type, or a missing one, throws in this block and is
			// logged by the outer catch; no row is written.
			if(resourceType.equalsIgnoreCase("Linux")){
				targetDateLong = (Long)currentDateTime.get("targetDate");
				localDateLong = (Long)currentDateTime.get("localDate");
				targetZone = (String)currentDateTime.get("targetZone");
				difference = Math.abs(targetDateLong - localDateLong);
			}
			else{
					Date targetDate = (Date)currentDateTime.get("targetDate");
					Date localDate = (Date)currentDateTime.get("localDate");
					targetZone = (String)currentDateTime.get("targetZone");
					targetDateLong = targetDate.getTime();
					localDateLong = localDate.getTime();
					difference = Math.abs(targetDateLong - localDateLong);
				}
			PreparedStatement psQuery = null;
			long collectionTimeLong = Long.parseLong(collectionTime);
			try
			{
			   // Integer division to minutes truncates: a difference of 150000 ms becomes 2, and
			   // anything under 60000 ms becomes 0. The sign was already dropped, so a target
			   // clock ahead or behind gives the same value.
			   difference = difference/(60*1000);
				psQuery = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HostDateTimeDataCollected VALUES(?,?,?,?,?)");
				psQuery.setLong(1, resourceid);
				psQuery.setLong(2, targetDateLong);
				psQuery.setString(3,targetZone);
				psQuery.setLong(4, difference);
				psQuery.setLong(5, collectionTimeLong);
				// The update count is not checked; the threshold is applied after any insert that
				// does not throw.
				psQuery.executeUpdate();
				if(!isBulkProcessing) {
					apply.applyThreshold( resourceid,DBUtil.getAttributeId(resourceType, "Time Difference"), difference, collectionTimeLong);
				}
			}
			catch(Exception ex)
			{
				AMLog.serverErr ("HostAttrbOutputProcess | updateCurrentDateTime | Exception occured while inserting data into AM_HostDateTimeDataCollected table | ResID : "+resourceid+" | ResourceType : "+resourceType+" | "+ex.getMessage());
			} finally {
				AMConnectionPool.closePreparedStatement(psQuery);
			}
		} catch (Exception e) {
			AMLog.serverErr("HostAttrbOutputProcess | updateCurrentDateTime | Error occured while processing CurrentDateTime data from Script Output | ResID : "+resourceid+" | ResourceType : "+resourceType+" | "+e.getMessage());
		}
	}
	/**
	 * Stores the mapped NLB state string and matches it against the pattern set for the "NLB Node
	 * State" attribute, but only when the insert wrote a row.
	 */
	private static void insertNodeState(int resourceId, String resourceType, String stateString, long collectionTime)
	{
		AMThresholdApplier apply = new AMThresholdApplier();
		PreparedStatement psQuery=null;
		int executeUpdateCode=0;
		try {
			psQuery = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_HOSTNLBSTATE VALUES(?,?,?)");
			psQuery.setLong(1, resourceId);
			psQuery.setLong(2, collectionTime);
			psQuery.setString(3, stateString);
			executeUpdateCode=psQuery.executeUpdate();
			if(executeUpdateCode>0){
				apply.applyPatternMatcher(resourceId, DBUtil.getAttributeId(resourceType, "NLB Node State"), stateString, collectionTime,"");
			}
		} catch (SQLException sqlex) {
			AMLog.serverErr("HostAttrbOutputProcess | insertNodeState | Exception occured while inserting data into AM_HOSTNLBSTATE table | ResID : "+resourceId+" | ResourceType"+resourceType+" | State : " +stateString+" | " +sqlex.getMessage());
		} catch (Exception ex) {
			AMLog.serverErr("HostAttrbOutputProcess | insertNodeState | Exception occured while inserting data into AM_HOSTNLBSTATE table | ResID : "+resourceId+" | ResourceType"+resourceType+" | State : " +stateString+" | " +ex.getMessage());
		}finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}
	}

	/**
	 * Reads the stored clustered nodes, keyed by priority. On a SQL error the map comes back empty
	 * or partly filled, and insertNLBClusteredNodeDetails then treats the missing nodes as new and
	 * deletes nothing for them.
	 */
	private static Map<Integer,Properties> getNodeDetailsFromDB(Integer resourceID){
		Map<Integer,Properties> nodesFromDB=new HashMap<>();
		ResultSet nodesResultSet=null;
		PreparedStatement queryPreparedStmt=null;

		try {
			queryPreparedStmt = AMConnectionPool.getConnection().prepareStatement("select * from AM_HOST_NLB_CLUSTERED_NODES where RESOURCEID = ?");
			queryPreparedStmt.setInt(1, resourceID);
			nodesResultSet = queryPreparedStmt.executeQuery();
			while (nodesResultSet.next()){
				Integer priority=nodesResultSet.getInt("PRIORITY");
				String displayName=nodesResultSet.getString("DISPLAYNAME");
				String dedicatedIP=nodesResultSet.getString("DEDICATEDIP");
				// Rows with the same priority overwrite each other, so the last row read wins.
				Properties node=nodesFromDB.get(priority);
				if(node==null){
					node=new Properties();
					nodesFromDB.put(priority, node);
				}
				node.put("DEDICATEDIP", dedicatedIP);
				node.put("DISPLAYNAME", displayName);
			}
		} catch (SQLException sqlEx) {
			AMLog.serverErr("HostAttrbOutputProcess | getNodeDetailsFromDB | Exception occured while getting data into AM_HOST_NLB_CLUSTERED_NODES table | ResID : "+resourceID+" | "+sqlEx.getMessage());
		}finally{
			AMConnectionPool.closeResultSet(nodesResultSet);
			AMConnectionPool.closePreparedStatement(queryPreparedStmt);
		}
		return nodesFromDB;
	}

	/**
	 * Brings the stored node list in line with the reported one. Example: stored priorities 1 and
	 * 2, reported 2 and 3, gives an update for 2 only if its IP or name changed, an insert for 3
	 * and a delete for 1.
	 */
	private static void insertNLBClusteredNodeDetails(Map<Integer, Properties> clusteredNodesDetail, int resId,long coltime){
		PreparedStatement toinsert=null;
		PreparedStatement toupdate=null;
		boolean isUpdateAvailable=false;
		boolean isInsertAvailable=false;
		List<Integer> nodesToRemove=new ArrayList<>();
		Map<Integer,Properties> nodesDetailsFromDB=getNodeDetailsFromDB(resId);
		try {
			toinsert = AMConnectionPool.getConnection().prepareStatement("insert into AM_HOST_NLB_CLUSTERED_NODES (RESOURCEID,PRIORITY,DEDICATEDIP,DISPLAYNAME,COLLECTIONTIME) values(?,?,?,?,?)");
			toupdate = AMConnectionPool.getConnection().prepareStatement("update AM_HOST_NLB_CLUSTERED_NODES set DEDICATEDIP=?,DISPLAYNAME=? where RESOURCEID=? and PRIORITY=?");
			for(Map.Entry<Integer, Properties> dataNode: clusteredNodesDetail.entrySet()){
				Integer priority=dataNode.getKey();
				Properties currentNode=clusteredNodesDetail.get(priority);
				String dedicatedIP=currentNode.getProperty("DEDICATEDIP");
				String displayName=currentNode.getProperty("DISPLAYNAME");
				if(nodesDetailsFromDB.containsKey(priority)){
					Properties dbNodeProp=nodesDetailsFromDB.get(priority);
					// A node is updated only when its IP or display name differs. The update
					// leaves COLLECTIONTIME as it was, so only inserted nodes record the
					// collection time.
					if(!(dedicatedIP.equals(dbNodeProp.getProperty("DEDICATEDIP"))&&displayName.equals(dbNodeProp.getProperty("DISPLAYNAME"))) ){
						toupdate.setString(1,dedicatedIP);
						toupdate.setString(2,displayName);
						toupdate.setInt(3, resId);
						toupdate.setInt(4, priority);
						toupdate.addBatch();
						isUpdateAvailable=true;
					}
				}else{
					toinsert.setInt(1, resId);
					toinsert.setInt(2, priority);
					toinsert.setString(3, dedicatedIP);
					toinsert.setString(4, displayName);
					toinsert.setLong(5, coltime);
					toinsert.addBatch();
					isInsertAvailable=true;
				}
			}
			// Updates run before inserts. Each batch runs only when the matching flag shows that a
			// statement was added.
			if(isUpdateAvailable){
				toupdate.executeBatch();
				toupdate.clearBatch();
			}
			if(isInsertAvailable){
				toinsert.executeBatch();
				toinsert.clearBatch();
			}

			// Stored priorities missing from this report are collected after both batches and
			// deleted in one pass.
			for(Map.Entry<Integer,Properties> dbNodeData: nodesDetailsFromDB.entrySet()){
				Integer priority=dbNodeData.getKey();
				if(!clusteredNodesDetail.containsKey(priority)){
					nodesToRemove.add(priority);
				}
			}
			deleteUndiscoveredNLBNodes(nodesToRemove, resId);
		} catch (SQLException sqlEx) {
			AMLog.serverErr("HostAttrbOutputProcess | insertNLBClusteredNodeDetails | Exception Occured While Executing batch for Clustered NLB Nodes | ResId : "+resId+"| "+sqlEx.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(toinsert);
			AMConnectionPool.closePreparedStatement(toupdate);
		}
	}

	/**
	 * Deletes each listed priority for the resource in a single batch; an empty list sends
	 * nothing.
	 */
	private static void deleteUndiscoveredNLBNodes(List<Integer> missingNodesPriority, Integer resourceId){
		PreparedStatement deleteNodesStatement=null;
		boolean isDeleteAvailable=false;
		try {
			deleteNodesStatement=AMConnectionPool.getConnection().prepareStatement("delete from AM_HOST_NLB_CLUSTERED_NODES where RESOURCEID=? and PRIORITY=?");
			for (Integer priority: missingNodesPriority){
				deleteNodesStatement.setInt(1, resourceId);
				deleteNodesStatement.setInt(2, priority);
				deleteNodesStatement.addBatch();
				isDeleteAvailable=true;
			}
			if(isDeleteAvailable){
				deleteNodesStatement.executeBatch();
				deleteNodesStatement.clearBatch();
			}
		} catch (SQLException sqlex) {
			AMLog.serverErr("HostAttrbOutputProcess | deleteUndiscoveredNodes | Exception Occured While deleting missed NLB Remaining Nodes | ResId : "+resourceId+" | "+sqlex.getMessage());
		}finally{
			AMConnectionPool.closePreparedStatement(deleteNodesStatement);
		}
	}

    /**
     * Hands the raw uptime text and the collection time to DBUtil, which parses and stores it.
     */
    public static void updateServerUptime(int resourceId, long dataCollectTime, String strUptimeOutput)
    {
        DBUtil.insertServerUptimeVal(resourceId, strUptimeOutput, dataCollectTime);
    }

	/**
	 * Returns true only after at least one child row was batched and sent. Any exception is
	 * printed and gives false, and the queued rows are then not stored.
	 */
	private static boolean updateCpuAndDiskStats(int resourceId, String resourceType, String resourceName, String attrbName, HashMap mapMoDetails, String dataCollectTime)
	{
		boolean updateStatus=false;
		try
		{
			String strResId=String.valueOf(resourceId);
			AMThresholdApplier apply=new AMThresholdApplier();
			String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(resourceType);

			if(attrbName.equalsIgnoreCase("CpuCoreUsage"))
			{
				String moType="CPU Core";
				List<String> aListInsertQueries=null;
				boolean hasTextDispCore=false;
				// moCpuCores holds the core objects already stored for the host. Each core seen in
				// this output is removed from it, so whatever remains at the end is deleted.
				ArrayList moCpuCores=ServerMOUtil.getMOs(resourceId, moType,resourceName);
				// Numeric cores come first in ascending order, then the ###TextDispCore### marker,
				// then cores whose suffix is not a number.
				ArrayList<String> aListCpuCoreDispId=getCpuCoreDisplayId(mapMoDetails);
				for(int i=0;i<aListCpuCoreDispId.size();i++)
				{
					String core=aListCpuCoreDispId.get(i);
					// The marker itself is not a core; it only switches display naming for the
					// entries that follow it.
					if(core.startsWith("###TextDispCore###"))
					{
						hasTextDispCore=true;
					}
					else
					{
						String coreDispName="";
						// Numeric cores are renumbered by position for display, while the resource
						// name keeps the reported number. Example: cores 0, 2 and 5 arrive at i =
						// 0, 1, 2, so core 5 is shown as CPU<sep>2. Entries after the marker keep
						// their own name as display name.
						if(!hasTextDispCore)
						{
							coreDispName=core.substring(0,core.lastIndexOf(HostAttrbOutputParser.cpuCoreSeparator)+1)+String.valueOf(i);
						}
						else
						{
							coreDispName=core;
						}
						String moResourceName=resourceName+":"+moType+"-"+core;
						String moDisplayName=resourceName+":"+moType+"-"+coreDispName;
						// The returned id is looked up in the stored list; finding it means the
						// core already existed.
						long moID=ServerMOUtil.createMO(Long.parseLong(strResId), resourceType, moType, moResourceName, moDisplayName,true);
						int idx=moCpuCores.indexOf(moID);
						if(idx != -1)
						{
							// The stored list is read as pairs, an id followed by a companion
							// value, the same layout removeAdapter and removeData build for
							// deleteMODetails. The second remove at the same index drops the
							// companion that has shifted into place.
							moCpuCores.remove(idx);
							moCpuCores.remove(idx);
						}
						if(aListInsertQueries==null)
						{
							aListInsertQueries=new ArrayList<String>();	
						}
						// The map is looked up by the rebuilt core name, so a numeric core is
						// found only when its key is spelled exactly as CPU, the separator and the
						// number.
						HashMap attrbsAndVal=(HashMap)mapMoDetails.get(core);
						// When cpuCoreAttributes[4] is absent but cpuCoreAttributes[0] is present,
						// the missing value is filled in as 100 minus the other before the row is
						// built and thresholds run; 35 gives 65. The caller's map is changed in
						// place.
						if((attrbsAndVal != null) &&  attrbsAndVal.get(HostAttrbOutputParser.cpuCoreAttributes[4]) == null)
						{
							Long val = (Long)attrbsAndVal.get(HostAttrbOutputParser.cpuCoreAttributes[0]);
							if(val != null)
							{
								long idle = 100 - val;
								attrbsAndVal.put(HostAttrbOutputParser.cpuCoreAttributes[4],idle);
							}
						}
						// Rows are queued as SQL text and sent together after all cores, while
						// each core's thresholds are applied right away. Every key must be an
						// attribute of the CPU Core type and hold a Long; otherwise parseInt or
						// the cast throws and nothing queued is stored.
						String insertQuery=getInsertQuery(attrbName,moID,attrbsAndVal,dataCollectTime);
						aListInsertQueries.add(insertQuery);
						Iterator itr=attrbsAndVal.keySet().iterator();
						while(itr.hasNext())
						{
							String attrb=(String)itr.next();
							String strAttrbId=AMAttributesCache.getAttributeId(attrb, moType);
							int attrbId=Integer.parseInt(strAttrbId);
							long curVal=(Long)attrbsAndVal.get(attrb);
							apply.applyThreshold( moID,attrbId, curVal, Long.parseLong(dataCollectTime));
						}
					}
				}
				// No core was processed, so nothing is written and the stored cores are not
				// deleted.
				if(aListInsertQueries==null)
				{
					return updateStatus;
				}
				// Leftover cores are deleted only after the new rows were sent, and only when the
				// list still has entries.
				AMBatchStmtExecutor.executeBatch(aListInsertQueries);
				if(SecurityUtil.isValidList(moCpuCores)){
					HostUtil.deleteMODetails(resourceId, moCpuCores ,true,"CPUCore",performanceResourceType);
					AMLog.serverOut("HostAttrbOutputProcess update_1 -> "+moType +" deleted for resource name :" + resourceName + " resource Id :"+ resourceId + " moCpuCores size :" +moCpuCores.size());
				}
				updateStatus=true;
			}
			else if(attrbName.equalsIgnoreCase("WinPhysDiskStats"))
			{
				String moType="Disk IO Stats";
				String insertQuery,moResourceName;
				ArrayList aListInsertQueries=null;
				ArrayList moPhysDiskDetails=ServerMOUtil.getMOs(resourceId, moType,resourceName);
				// The totals are held aside. Once the disks are done, they are written against the
				// host's own resource id and checked against the host's attributes whose names
				// start with "Total". Removing the entry changes the caller's map.
				HashMap TotalIOAttrVal = (HashMap) mapMoDetails.get("Total Disk IO");
				mapMoDetails.remove("Total Disk IO"); // remove Total Disk IO from mapMODetails(Host DiskIO Attribute map) before updating Disk Details to avoid creating Wrong MO(Total Disk IO)

				Iterator keyItr=mapMoDetails.keySet().iterator();
				while(keyItr.hasNext())
				{
					String disk=(String)keyItr.next();
					moResourceName=resourceName+":"+moType+"-"+disk;
					// Disk objects use the createMO overload without a separate display name. As
					// with cores, each disk found in the stored list is removed from it together
					// with its companion value.
					long moID=ServerMOUtil.createMO(Long.parseLong(strResId), resourceType, moType, moResourceName,true);
					int idx=moPhysDiskDetails.indexOf(moID);
					if(idx != -1)
					{
						moPhysDiskDetails.remove(idx);
						moPhysDiskDetails.remove(idx);
					}
					HashMap attrbsAndVal=(HashMap)mapMoDetails.get(disk);
					insertQuery=getInsertQuery(attrbName,moID,attrbsAndVal,dataCollectTime);
					if(aListInsertQueries==null)
					{
						aListInsertQueries=new ArrayList<String>();	
					}
					aListInsertQueries.add(insertQuery);
					Iterator itr=attrbsAndVal.keySet().iterator();
					while(itr.hasNext())
					{
						String attrb=(String)itr.next();
						String strAttrbId=AMAttributesCache.getAttributeId(attrb, moType);
						int attrbId=Integer.parseInt(strAttrbId);
						long curVal=(Long)attrbsAndVal.get(attrb);
						apply.applyThreshold( moID,attrbId, curVal, Long.parseLong(dataCollectTime));
					}
				}
				// Totals are written and checked only when at least one disk was processed. The
				// host-level attribute id is the key with "Total" in front, so ReadsPerSecond is
				// looked up as TotalReadsPerSecond. If the totals entry was missing, its iteration
				// throws and the queued rows are not stored.
				if(aListInsertQueries!=null)
				{
					insertQuery=getInsertQuery(attrbName,resourceId, TotalIOAttrVal, dataCollectTime);
					aListInsertQueries.add(insertQuery);
					
					Iterator itr=TotalIOAttrVal.keySet().iterator();
					while(itr.hasNext())
					{
						String attributeName=(String) itr.next();
						long curVal = (Long) TotalIOAttrVal.get(attributeName);
						apply.applyThreshold( resourceId,AttributesGlobalCache.getAttributeId("Total"+attributeName, resourceType), curVal, Long.parseLong(dataCollectTime));
					}
					
					AMBatchStmtExecutor.executeBatch(aListInsertQueries);
					if(SecurityUtil.isValidList(moPhysDiskDetails)){
						HostUtil.deleteMODetails(resourceId, moPhysDiskDetails ,true,"DiskIOStatics",performanceResourceType);
					}
					
					updateStatus=true;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return updateStatus;
	}

	/**
	 * Builds a literal insert for one child row. For CPU rows the values are: the resource id,
	 * four -1 columns, attribute 0, the collection time, three -1 columns, the remaining
	 * cpuCoreAttributes in order, the steal time or -1, and a final -1. Any missing attribute is
	 * written as -1, and an unknown attribute name returns an empty string.
	 */
	public static String getInsertQuery(String attributeName, long resId, HashMap attrbsAndVals, String collectionTime)
	{
		StringBuffer queryBuf=new StringBuffer();
		if(attributeName.equalsIgnoreCase("CpuCoreUsage"))
		{
			queryBuf.append("insert into HostCpuMemDataCollected values(");
			queryBuf.append(resId);
			queryBuf.append(",-1,-1,-1,-1");

			for(int i=0;i<HostAttrbOutputParser.cpuCoreAttributes.length;i++)
			{
				Long val=(Long)attrbsAndVals.get(HostAttrbOutputParser.cpuCoreAttributes[i]);
				queryBuf.append(",");

				if( val != null)
				{
					queryBuf.append(val.toString());
				}
				else
				{
					queryBuf.append("-1");
				}

				if(i==0)
				{
					queryBuf.append(",");
					queryBuf.append(collectionTime);
					queryBuf.append(",");
					queryBuf.append("-1");
					queryBuf.append(",");
					queryBuf.append("-1");
					queryBuf.append(",");
					queryBuf.append("-1");
				}
			}
			if(attrbsAndVals.containsKey("CpuCoreStealTime")){
				queryBuf.append("," + (Long)attrbsAndVals.get("CpuCoreStealTime"));
			}
			else {
				queryBuf.append(",-1");
			}
			queryBuf.append(",-1");
			queryBuf.append(")");
		}
		else if(attributeName.equalsIgnoreCase("WinPhysDiskStats"))
		{
				queryBuf.append("insert into HostDiskIODataCollected values(");
				queryBuf.append(resId);
				// Disk rows hold the first three attributes, then the collection time and three -1
				// columns, then the remaining five attributes and two trailing -1 columns.
				// Example: only ReadsPerSecond=4, id 7, time 1000 gives
				// values(7,4,-1,-1,1000,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1), fifteen values in all.
				String[] diskStatsAttributes={"ReadsPerSecond","WritesPerSecond","TransfersPerSecond","PercentDiskTime","AvgDiskQueueLength","AvgDiskLatency","ReadWaitTime","WriteWaitTime"};

				for(int i=0;i<diskStatsAttributes.length;i++)
				{
					Long val=(Long)attrbsAndVals.get(diskStatsAttributes[i]);
					queryBuf.append(",");

						if(val != null)
						{
							queryBuf.append(val.toString());
						}
						else
						{
							queryBuf.append("-1");
						}

						if((i==2))
						{
							queryBuf.append(",");
							queryBuf.append(collectionTime);
							queryBuf.append(",-1");
							queryBuf.append(",-1");
							queryBuf.append(",-1");
						}
				}
				queryBuf.append(",-1");
				queryBuf.append(",-1");
				queryBuf.append(")");
				diskStatsAttributes=null;
		}
		
		return queryBuf.toString();
	}

	/**
	 * Orders core keys for display. Numeric suffixes are sorted ascending and rebuilt as "CPU" +
	 * separator + number, then the ###TextDispCore### marker is added, then the other keys sorted
	 * without regard to case. Keys ending in separator + "all" are skipped. Example: CPU<sep>3,
	 * CPU<sep>1, CPU<sep>all, CPU<sep>x give CPU<sep>1, CPU<sep>3, marker, CPU<sep>x.
	 */
	public static ArrayList<String> getCpuCoreDisplayId(HashMap mapMOAndVal)
	{
		TreeSet<Integer> sortedCoreCpuId=new TreeSet<Integer>();
		TreeSet<String> coreWithText=new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		Iterator<String> allMOsIter=mapMOAndVal.keySet().iterator();

		while(allMOsIter.hasNext())
		{
			String coreId=allMOsIter.next();
			if(coreId.endsWith(HostAttrbOutputParser.cpuCoreSeparator+"all"))
			{
				continue;
			}
			String strId=coreId.substring(coreId.lastIndexOf(HostAttrbOutputParser.cpuCoreSeparator)+1);

			try
			{
				// Keys whose suffixes parse to the same number, such as 01 and 1, collapse into
				// one sorted entry.
				int id=Integer.parseInt(strId);
				sortedCoreCpuId.add(new Integer(id));
			}
			catch(Exception ex)
			{
				coreWithText.add(coreId);
			}
		}
		ArrayList<String> returnList=new ArrayList<String>();
		
		Iterator itr=sortedCoreCpuId.iterator();
		while(itr.hasNext())
		{
			String coreName="CPU"+HostAttrbOutputParser.cpuCoreSeparator+(Integer)itr.next();
			returnList.add(coreName);
		}
		// The marker is added even when there are no text cores, so callers always find it after
		// the numeric cores.
		returnList.add("###TextDispCore###");
		returnList.addAll(coreWithText);
		sortedCoreCpuId=null;
		return returnList;
	}

	/**
	 * Stores status and link status for each reported fibre channel adapter, creating or renaming
	 * adapter objects as needed, and removes stored adapters that were not reported.
	 */
	public static void updateFibreChannelAdapterDetails(Integer resourceId, String resourcename,String osType, List<Map<String, String>> fibreChannelInfo, String dcTime, StringBuffer hostErrorMsg)
	{
		Long collectionTimeLong = Long.parseLong(dcTime);
		HostResourceMonitor hostResMonitor = new HostResourceMonitor();
		// Adapters already stored for the host, keyed by object name. The stored value is compared
		// with the reported adapter name; each adapter seen is removed from this map, and what
		// remains goes to removeAdapter.
		Map<String, String> fcsAdapterList = HostResourceMonitor.getNetworkAdapterInDB(resourceId);
		PreparedStatement na = null;

		try{
			na = AMConnectionPool.getConnection().prepareStatement("insert into AM_NETWORKADAPTER(ADAPTERID, COLLECTIONTIME, FCSSTATUS, FSCSILINKSTATUS) values (?, ?, ?, ?)");
			AMThresholdApplier apply=new AMThresholdApplier();
			for(Map<String, String> adapterData : fibreChannelInfo)
			{
				String adapterName = adapterData.get("FCS_Adapter");
				long netAdapterId = -1;

				// Object names take the form resource name + ":NetAdapter-" + adapter; host h1
				// with adapter fcs0 gives h1:NetAdapter-fcs0.
				String moName = new StringBuilder(resourcename + ":NetAdapter-").append(adapterName).toString();

				if (fcsAdapterList.containsKey(moName))
				{
					netAdapterId = hostResMonitor.getresourceID(moName, "NetAdapter");
					// When the stored value differs from the reported adapter name, the object's
					// DISPLAYNAME is updated; a failure there is printed and the adapter's data is
					// still stored.
					if(!adapterName.equalsIgnoreCase(fcsAdapterList.get(moName)))
					{
						PreparedStatement ps = null;
						try
                        {
							ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?");
							ps.setString(1, adapterName);
							ps.setLong(2, netAdapterId);
							ps.executeUpdate();
						}
                        catch(Exception e)
                        {
							e.printStackTrace();
						}
                        finally
                        {
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
                    fcsAdapterList.remove(moName);
				}
				else
				{
					// An adapter not yet stored gets a new object; -1 means it could not be
					// created, and the adapter is then only logged.
					netAdapterId = DataCollectionDBUtil.CheckandinsertAMMO(moName, "NetAdapter", adapterName, resourceId.intValue(), true);
				}
				if(-1 == netAdapterId)
				{
					AMLog.serverOut("HostAttrbOutputProcess : updateFibreChannelAdapterDetails :"+"Resourcename: "+resourcename+" , resourceId: "+resourceId+"::Error creating MO for new network Adapter for adapter:"+adapterData.toString());
				}
				else
				{
					try
					{
						na.setLong(1, netAdapterId);
						na.setLong(2, collectionTimeLong);
						// Status and link status are upper-cased before storage and matching, so
						// configured patterns are compared with upper-case text. An absent value
						// is stored as null and skips its pattern match.
						String status = null;
						if (adapterData.get("STATUS") != null) {
							status = (adapterData.get("STATUS").toUpperCase()).toString();
						}
						na.setString(3, status);
						String linkStatus = null;
						if (adapterData.get("attach") != null) {
							linkStatus = (adapterData.get("attach").toUpperCase()).toString();
						}
						na.setString(4, linkStatus);
						na.executeUpdate();
						if(status!=null){
							// Each pattern match uses a fixed attribute id and a localized message
							// that includes the value. A failure for one adapter is printed and
							// the loop continues.
							apply.applyPatternMatcher((int) netAdapterId, 636, status, collectionTimeLong, FormatUtil.getString("am.webclient.server.aix.fcs.netadapter.heading.status",new String[]{status}));
						}
						if(linkStatus!=null){
							apply.applyPatternMatcher((int) netAdapterId, 637, linkStatus, collectionTimeLong, FormatUtil.getString("am.webclient.server.aix.fcs.netadapter.heading.fscsi.link.status",new String[]{linkStatus}));
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			removeAdapter(fcsAdapterList,resourceId,osType,hostErrorMsg);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(na);
		}

	}

	/**
	 * Builds the id-and-value pair list deleteMODetails expects, one pair per leftover adapter. A
	 * name whose resource id does not parse throws, and then none of the adapters are removed.
	 */
	public static void removeAdapter(Map<String, String> netAdapters,int resourceId, String osType, StringBuffer hostErrorMsg)
	{
		try
		{
			ArrayList<Object> deleteAdapter = new ArrayList<Object>();
			if(SecurityUtil.isValidMap(netAdapters))
			{
				for(String removedAdapterName : netAdapters.keySet())
				{
					deleteAdapter.add(Integer.parseInt(DBUtil.getResourceIdForResourceName(removedAdapterName)));
					deleteAdapter.add(netAdapters.get(removedAdapterName));
				}
				String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);

				if(SecurityUtil.isValidList(deleteAdapter)){
					HostUtil.deleteMODetails(resourceId, deleteAdapter ,true,"NetworkAdapter",performanceResourceType,hostErrorMsg);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stores errpt entries that are not ignored and whose class is enabled, then either builds
	 * alerts from those entries or clears errpt alerts when none qualified.
	 */
	public static void updateErrptHardwareLogDetails(Integer resourceId, String resourceName, String osType,  List<Map<String, String>> errorLogInfo, long colTime,StringBuffer hostErrorMsg)
	{
		String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
		// The ignore setting is read before the null check, and a null list returns without
		// touching any alerts.
		String ignoreNetwork=MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Errpt_Ignore");
		ArrayList<String> IgnoreErrptHardware = FormatUtil.getIgnoredDisks(ignoreNetwork);
		if(errorLogInfo == null)
			return;
		ArrayList<String> enabledClasses = getEnabledErrptErrorTypes(resourceId, performanceResourceType);
		AMLog.serverOut("HostAttrbOutputProcess :: updateErrptHardwareLogDetails : resourceName="+resourceName+" : resourceId="+resourceId+" :  : colTime="+colTime+" : enabledClasses="+enabledClasses+" : IgnoreErrptHardware="+IgnoreErrptHardware+" : errorLogInfo.size()="+errorLogInfo);
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement("insert into AM_HOSTERRORLOGDATACOLLECTED (RESOURCEID,ID,IDENTIFIER,ERRORTIMESTAMP,TYPE,CLASS,RESOURCENAME,DESCRIPTION,COLLECTIONTIME) values (?,?,?,?,?,?,?,?,?)");
			Iterator iterator = errorLogInfo.iterator();
			int matchedErrorCount=0;
			List<Map<String, String>> matchedErrors = new ArrayList<>();
			while(iterator.hasNext()) {
				try {
					HashMap<String, String> error = (HashMap) iterator.next();
					String hardwareName = error.get("RESOURCE_NAME");
					// An ignore entry containing * is used as a prefix: its last character is
					// dropped and the lower-cased names are compared, so "hdisk*" ignores hdisk0
					// and HDISK12. Other entries must equal the name ignoring case. Ignored
					// entries are removed from the caller's list.
					if ((IgnoreErrptHardware != null) && (IgnoreErrptHardware.size() > 0) && IgnoreErrptHardware.stream().anyMatch(s -> s.contains("*") ? hardwareName.toLowerCase().trim().startsWith(s.toLowerCase().trim().substring(0, s.length() - 1)) : s.equalsIgnoreCase(hardwareName))) {
						iterator.remove();
						AMLog.serverOut("HostAttrbOutputProcess : updateErrptHardwareLogDetails :  " + "RESOURCENAME" + " :: " + resourceName + "  " + "RESOURCEID" + " :: " + resourceId + " :: " + "Ignoring Hardware from Errpt monitoring :: " + hardwareName + " because it starts with hardware : " + hardwareName);
					} 
					else {
						String className = error.get("C");
						// Only entries whose class column C is among the enabled classes are
						// stored, and IDs run 1, 2, 3 over stored entries only. Example: three
						// entries, one ignored and one of a disabled class, give a single row with
						// ID 1.
						if (enabledClasses.contains(className)) {
							ps.setInt(1, resourceId);
							ps.setLong(2, (matchedErrorCount+1));
							ps.setString(3, error.get("IDENTIFIER"));
							ps.setString(4, error.get("TIMESTAMP"));
							ps.setString(5, error.get("T"));
							ps.setString(6, error.get("C"));
							ps.setString(7, error.get("RESOURCE_NAME"));
							ps.setString(8, error.get("DESCRIPTION"));
							ps.setLong(9, colTime);
							ps.addBatch();
							matchedErrorCount++;
							matchedErrors.add(error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The batch runs only when an entry matched. The logged count is the list size after
			// ignored entries were removed, which can include entries of disabled classes.
			long startTime=System.currentTimeMillis();
            if (matchedErrorCount > 0) {
                ps.executeBatch();
				AMLog.serverOut("HostAttrbOutputProcess : updateErrptHardwareLogDetails : "+errorLogInfo.size()+" Errors from "+resourceName+" type "+osType+"  with resourceid "+resourceId+" inserted after "+(System.currentTimeMillis()-startTime)+" ms."+" TotalMatchedErrors are "+matchedErrorCount);
				// The thresholds get only the entries whose class is enabled and that were not
				// ignored.
				applyThresholdsForErrptAttributes(matchedErrors,resourceId,colTime);
            } else {
				// When no entry matched, open alerts on the errpt attributes are cleared instead.
				clearAllErrptAlerts(resourceId);
            }

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Stores one row per monitored service of the host that appears in this output, and checks
	 * memory, sub-state and running state unless bulk processing is on.
	 */
	public static void updateServiceInfo(long resourceId,String resourceName,String resourceType,Map<String, Map<String,String>> output,String dataCollectTime, StringBuffer hostErrorMsg, boolean isBulkProcessing)
	{
		AMLog.serverOut("HostAttrbOutputProcess: updateServiceInfo for "+resourceId+" resourceName "+resourceName+" resourceType "+resourceType+" output "+output.toString());
		ResultSet rs = null;
		PreparedStatement ps = null;
		AMThresholdApplier apply=new AMThresholdApplier();
		long dcTime = Long.parseLong(dataCollectTime);
		try{
			// Lists the Service objects under this host. Each one is matched to the output by its
			// RESOURCENAME, and a service with no output this poll gets no row.
			String getServiceListQuery = "SELECT RESOURCEID,RESOURCENAME,DISPLAYNAME FROM AM_ManagedObject WHERE TYPE='Service' AND RESOURCEID IN(SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+resourceId+")";//NO I18N
			rs = AMConnectionPool.executeQueryStmt(getServiceListQuery);
			while(rs.next()){//to precess service info
				try{
					long serviceResourceID=rs.getLong("RESOURCEID");
					String serviceResourceName=rs.getString("RESOURCENAME");
					if(serviceResourceName!=null && !serviceResourceName.equals("")){
						Map<String, String> serviceInfo = output.get(serviceResourceName);
						if(serviceInfo!=null){
							String serviceInfoInsertQuery = "insert into AM_HOST_SERVICE_DC_INFO (RESOURCEID,MAINPID,SMEMUSAGE,STARTDATE,ACTIVESTATE,SUBSTATE,COLLECTIONTIME) values (?,?,?,?,?,?,?)";					
							// A new statement is prepared for each matched service and closed in
							// the inner finally.
							ps = AMConnectionPool.getPreparedStatement(serviceInfoInsertQuery);
							ps.setLong(1, serviceResourceID);//resourceId
							String serviceStatus = serviceInfo.getOrDefault("ActiveState","").trim();
							long mainPID = Long.parseLong(serviceInfo.getOrDefault("MainPID","0"));
							// An active service that reports MainPID 0 falls back to ExecMainPID.
							if("active".equalsIgnoreCase(serviceStatus) && mainPID == 0) {
								mainPID = Long.parseLong(serviceInfo.getOrDefault("ExecMainPID","0"));
							}
							ps.setLong(2, mainPID);//mainPid
							long memUsage = 0;
							String subState="-";

							try {
								subState= serviceInfo.getOrDefault("SubState","").trim();
								String memUse = serviceInfo.getOrDefault("MemoryCurrent","0");
								// MemoryCurrent is in bytes and is converted to whole megabytes,
								// so 52428800 gives 50. A value containing "[" or equal to "n/a"
								// gives 0, and a parse error leaves 0.
								memUsage = memUse.contains("[") || "n/a".equalsIgnoreCase(memUse) ? 0: (Long.parseLong(memUse)/1024)/1024;
							}catch (Exception e){
								e.printStackTrace();
							}
							ps.setLong(3, memUsage);
							String timeDate = serviceInfo.getOrDefault("ExecMainStartTimestamp","0").trim();
							long timeStamp = 0;
							// The start time is parsed only when it looks like a real value.
							// Otherwise, or when parsing fails, 0 is stored.
							if(!timeDate.contains("[") && !"n/a".equalsIgnoreCase(timeDate) && !"0".equalsIgnoreCase(timeDate)){
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE yyyy-MM-dd HH:mm:ss z");
								Date date=null ;
								try {
									date = simpleDateFormat.parse(timeDate);
									timeStamp=date.getTime();
								} catch (Exception ex){
									ex.printStackTrace();
									AMLog.serverErr ("HostAttrbOutputProcess | updateServiceInfo | Error Occurred during parsing the service start DateTime Information result | resID " + resourceId + " resourceType "+ resourceType +"  output date : " + timeDate +" Error | "+ex.getMessage());
								}
							}
							ps.setLong(4, timeStamp);
							String activeState = serviceInfo.getOrDefault("ActiveState","").trim();
							ps.setString(5, activeState);
							// For AIX the sub-state column repeats the active state.
							ps.setString(6, "AIX".equals(resourceType) ? activeState : subState);
							ps.setLong(7, dcTime);
							AMConnectionPool.executeUpdateStmt(ps);
							if(!isBulkProcessing){
								// Each check uses a fixed attribute id. Running state is sent as 1
								// when ActiveState is "active" and 0 otherwise, with a matching
								// localized message.
								apply.applyThreshold((int)serviceResourceID, 755, memUsage, dcTime);
								apply.applyPatternMatcher((int)serviceResourceID, 754, subState, dcTime,"");
								if ("active".equalsIgnoreCase(serviceStatus)) {
									apply.applyThreshold((int) serviceResourceID, 731, 1L, dcTime,FormatUtil.getString("am.webclient.host.ServiceRunning.text"));
								}
								else {
									apply.applyThreshold((int) serviceResourceID, 731, 0L, dcTime,FormatUtil.getString("am.webclient.host.ServiceNotRunning.text"));
								}
							}
						}
					}
				}finally{
					AMConnectionPool.closePreparedStatement(ps);
				}
			}
		}catch(Exception e){
			AMLog.serverErr ("HostAttrbOutputProcess | updateServiceInfo | Exception Occured While Inserting the data into AM_HOST_SERVICE_DC_INFO | ResId : "+ resourceId +"| "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	public static void updateResourceDetails(Integer resourceId, String resourcename,String osType, String category, List<Map<String, String>> commandOutput, String dcTime, StringBuffer hostErrorMsg){
		// Delegates with bulk processing off, so per-row thresholds are applied.
		updateResourceDetails(resourceId,resourcename,osType,category,commandOutput,dcTime,hostErrorMsg,false);
	}
	/**
	 * Stores per-item rows for one category of listed resources, such as IP addresses, IPMP
	 * groups, HBA ports, multipath devices, zpools, NTP sources or GPUs. It creates an object for
	 * each item and deletes stored items that were not reported.
	 */
	public static void updateResourceDetails(Integer resourceId, String resourcename, String osType, String category, List<Map<String, String>> commandOutput, String dcTime, StringBuffer hostErrorMsg, boolean isBulkProcess) {
		Long collectionTimeLong = Long.parseLong(dcTime);
		new HostResourceMonitor();
		PreparedStatement pstmt = null;
		try {
			String tableName = "";
			String insertQuery = "";
			String moType = "";
			String performancePollingKey = "";
			String ignoredList = "";
			List<String> columns = new ArrayList<>();
			ArrayList<String> ignoreList = new ArrayList<>();

			// Each category sets the table, the child object type, the settings key for its ignore
			// list, and the output keys in columns. Their order must match the insert's
			// placeholders after the leading id. An unknown category throws, and the outer catch
			// only logs it.
			switch (category) {
				case "IP Address Status":
					tableName = "AM_HOSTIPADDRDATACOLLECTED";
					insertQuery = "insert into " + tableName + "(RESID, ADDROBJ, TYPE, STATE, ADDR, COLLECTIONTIME) values (?, ?, ?, ?, ?, ?)";
					moType = "NetIpAddress";
					performancePollingKey = "IPAddress";
					columns = Arrays.asList("addressObj", "type", "state", "ipAddress");
					ignoredList = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), PerformancePollingUtil.getPerforamceResourceTypeForOS(osType), performancePollingKey + "_Ignore");
					ignoreList = FormatUtil.getIgnoredDisks(ignoredList);
					break;
				case "IPMP group status":
					tableName = "AM_HOSTIPMPGROUPDATACOLLECTED";
					insertQuery = "insert into " + tableName + "(RESID, IPMPGROUP, GROUPNAME, STATE, INTERFACES, COLLECTIONTIME) values (?, ?, ?, ?, ?, ?)";
					moType = "IPMP Group";
					performancePollingKey = "IPMPGroup";
					columns = Arrays.asList("IPMPGROUP", "GROUPNAME", "STATE", "INTERFACES");
					ignoredList = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), PerformancePollingUtil.getPerforamceResourceTypeForOS(osType), performancePollingKey + "_Ignore");
					ignoreList = FormatUtil.getIgnoredDisks(ignoredList);
					break;
				case "HBA Port Status":
					tableName = "AM_HOST_HBA_PORT_INFO_DATACOLLECTED";
					insertQuery = "insert into " + tableName
							+ "(RESID, HBA_PORT_WWN, PORT_MODE, PORT_ID, OS_DEVICE_NAME, MANUFACTURER, MODEL, FIRMWARE_VERSION, FCODE_BIOS_VERSION, SERIAL_NUMBER, DRIVER_NAME, DRIVER_VERSION, TYPE, STATE, CURRENT_SPEED, NODE_WWN, MAX_NPIV_PORTS, COLLECTIONTIME) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					moType = "HBA Port";
					performancePollingKey = "HBAPort";
					columns = Arrays.asList("HBA Port WWN", "Port Mode", "Port ID", "OS Device Name", "Manufacturer", "Model", "Firmware Version",
							"FCode/BIOS Version", "Serial Number", "Driver Name", "Driver Version", "Type", "State", "Current Speed", "Node WWN", "Max NPIV Ports");
					ignoredList = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), PerformancePollingUtil.getPerforamceResourceTypeForOS(osType), performancePollingKey + "_Ignore");
					ignoreList = FormatUtil.getIgnoredDisks(ignoredList);
					break;
				case "Multipathing Status":
					tableName = "AM_HOST_MULTIPATH_INFO_DATACOLLECTED";
					insertQuery = "insert into " + tableName + "(RESID, DEVICE_PATH, TOTAL_PATH_COUNT, OPERATIONAL_PATH_COUNT, COLLECTIONTIME) values (?, ?, ?, ?, ?)";
					moType = "Multipath";
					performancePollingKey = "Multipath";
					columns = Arrays.asList("Device Path", "Total Path Count", "Operational Path Count");
					ignoredList = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), PerformancePollingUtil.getPerforamceResourceTypeForOS(osType), performancePollingKey + "_Ignore");
					ignoreList = FormatUtil.getIgnoredDisks(ignoredList);
					break;
				case "Zpool Status":
					tableName = "AM_HOST_STORAGE_INFO_DATACOLLECTED";
					insertQuery = "insert into " + tableName + "(RESID, STORAGE_NAME, TOTAL_SIZE, ALLOCATED_SIZE, FREE_SIZE, USED_PERCENTAGE, HEALTH_STATUS, COLLECTIONTIME) values (?, ?, ?, ?, ?, ?, ?, ?)";
					moType = "Zpool";
					performancePollingKey = "Zpool";
					columns = Arrays.asList("Name", "Size", "Used", "Avail", "Capacity", "Health");
					ignoredList = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), PerformancePollingUtil.getPerforamceResourceTypeForOS(osType), performancePollingKey + "_Ignore");
					ignoreList = FormatUtil.getIgnoredDisks(ignoredList);
					break;
				case "NTP Sources-Chrony":
					tableName = "AM_HOSTNTPSOURCESDATACOLLECTED";
					insertQuery = "insert into " + tableName + "(RESOURCEID, SERVERNAME, REACH, NP, NR, COLLECTIONTIME) values (?, ?, ?, ?, ?, ?)";
					moType = "NTP Server";
					performancePollingKey = "NTPStatus";
					columns = Arrays.asList("ServerName", "Reach", "NP", "NR");
					ignoredList = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), PerformancePollingUtil.getPerforamceResourceTypeForOS(osType), performancePollingKey + "_Ignore");
					ignoreList = FormatUtil.getIgnoredDisks(ignoredList);
					break;
				case "GPU Stats":
					tableName = "AM_HOSTGPUDATACOLLECTED";
					insertQuery = "insert into " + tableName + "(RESOURCEID, GPUNAME, VENDOR, GPUUTIL, MEMUTIL, MEMTOTAL, MEMUSED, MEMFREE, TEMPERATURE, POWERDRAW, POWERLIMIT, FANSPEED, SMCLOCK, MEMCLOCK, POWERDRAWPCT, SMCLOCKPCT, MEMCLOCKPCT, COMPUTEMODE, DISPLAYSTATUS, PERSISTENCEMODE, COLLECTIONTIME) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					moType = "GPU";
					performancePollingKey = "GPUStats";
					columns = Arrays.asList("GPUName", "Vendor", "GPUUtil", "MemUtil", "MemTotal", "MemUsed", "MemFree", "Temperature", "PowerDraw", "PowerLimit", "FanSpeed", "SMClock", "MemClock", "PowerDrawPct", "SMClockPct", "MemClockPct", "ComputeMode", "DisplayStatus", "PersistenceMode");
					ignoredList = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), PerformancePollingUtil.getPerforamceResourceTypeForOS(osType), performancePollingKey + "_Ignore");
					ignoreList = FormatUtil.getIgnoredDisks(ignoredList);
					break;
				default:
					throw new IllegalArgumentException("Unsupported category type: " + category);
			}
			
			Map<String, String> existingDataFromDB = HostResourceMonitor.getExistingDataInDB(resourceId, moType);

			pstmt = AMConnectionPool.getConnection().prepareStatement(insertQuery);
			AMThresholdApplier apply = new AMThresholdApplier();
			
			for (Map<String, String> data : commandOutput) {
				// Items are ignored by the same key that names their object, so an ignore entry is
				// matched against that name part.
				String valueToCheck = getValueToCheck(data, category);
				
			    if (shouldIgnoreItem(ignoreList, valueToCheck)) {
			        continue;
			    }
				long id = -1;
				String moName = buildMoName(resourcename, data, category, moType);

				// A reported item is removed from the stored map even when creating its object
				// fails below, so it is not deleted at the end.
				if (existingDataFromDB.containsKey(moName)) {
					existingDataFromDB.remove(moName);
				}
				// The built name is used both as resource name and display name.
				id = DataCollectionDBUtil.CheckandinsertAMMO(moName, moType, moName, resourceId, true);

				if (id == -1) {
					AMLog.serverOut("HostAttrbOutputProcess : updateResourceDetails: Resourcename: " + resourcename + ", resourceId: " + resourceId + "::Error creating MO for new resource: " + existingDataFromDB.toString());
					continue;
				}

				try {
					int index = 1;
					pstmt.setLong(index++, id);

					for (String column : columns) {
						String value = data.get(column);
						// An addressObj value with a slash keeps only the part after the first
						// slash; a/b/c gives b.
						if(column.equalsIgnoreCase("addressObj") && value != null && value.contains("/")) {
							value = value.split("/")[1];
						}
						// numeric columns are stored as numbers, the rest as text
						if (value != null && (column.equalsIgnoreCase("Max NPIV Ports") || 
												column.equalsIgnoreCase("Total Path Count") || 
												column.equalsIgnoreCase("Operational Path Count") ||
												column.equalsIgnoreCase("Size") ||
												column.equalsIgnoreCase("Used") ||
												column.equalsIgnoreCase("Avail") ||
												column.equalsIgnoreCase("Capacity") ||
												column.equalsIgnoreCase("Reach") ||
												column.equalsIgnoreCase("NP") ||
												column.equalsIgnoreCase("NR") ||
												("GPU Stats".equals(category) && 
												!column.equalsIgnoreCase("GPUName") &&
												!column.equalsIgnoreCase("Vendor") &&
												!column.equalsIgnoreCase("ComputeMode") &&
												!column.equalsIgnoreCase("DisplayStatus") &&
												!column.equalsIgnoreCase("PersistenceMode"))
											)
							) {
							// Numeric columns fall back to -1 when the text is empty or not a
							// whole number; "12" stores 12 and "-" stores -1. A missing key in a
							// text column stores null.
							pstmt.setLong(index++, safeParseLong(value, -1));
						} else {
							pstmt.setString(index++, value);
						}
					}

					pstmt.setLong(index++, collectionTimeLong);
					pstmt.addBatch();

					// Thresholds for a row run before its batch is sent, and only outside bulk
					// processing.
					if (!isBulkProcess) {
						applyThresholds(apply, id, category, data, collectionTimeLong);
					}
				} catch (Exception e) {
					AMLog.serverErr("HostAttrbOutputProcess ::updateResourceDetails: Exception during data insertion for resourcename: " + resourcename + ", resourceId: " + resourceId +" category:"+category+ ", Error " + e.getMessage());
				}
				finally
				{
					// The batch is sent in each row's finally block, so every row goes on its own.
					// A row that failed before addBatch adds nothing, and one that failed while
					// applying thresholds is still stored.
					try
					{
						if ( pstmt != null) {
							pstmt.executeBatch();
							pstmt.clearBatch();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}	
				}	
			}
			// Collects distinct, non-ignored server names in output order, skipping "-". Sources
			// a, b, a give "a,b".
			if("NTP Sources-Chrony".equals(category)) {
				LinkedHashSet<String> serverNamesSet = new LinkedHashSet<>();
				for(Map<String, String> data : commandOutput) {
					String serverName = data.get("ServerName");
					if(serverName != null && !"-".equals(serverName) && !shouldIgnoreItem(ignoreList,serverName)) {
						serverNamesSet.add(serverName);
					}
				}
				
				String serverNamesList = String.join(",", serverNamesSet);
				if(!serverNamesList.isEmpty()) {
					PreparedStatement psUpdate = null;
					try {
						// Update existing record in AM_HOSTNTPDATACOLLECTED
						psUpdate = AMConnectionPool.getPreparedStatement(
							"UPDATE AM_HOSTNTPDATACOLLECTED SET NTPSOURCENAMES = ? WHERE RESOURCEID = ? AND COLLECTIONTIME = ?");
						// The names go onto the NTP status row that updateNTPStatus wrote for the
						// same collection time. If no such row exists yet, a placeholder row with
						// "-" and -1 values is inserted to carry the names.
						psUpdate.setString(1, serverNamesList);
						psUpdate.setLong(2, resourceId);
						psUpdate.setLong(3, collectionTimeLong);
						int rowsUpdated = psUpdate.executeUpdate();
						if (rowsUpdated == 0){
							// If no existing record, insert new one
							PreparedStatement psInsert = null;
							try {
								psInsert = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HOSTNTPDATACOLLECTED (RESOURCEID, STATUS, SERVER, STRATUM, TIMECORRECT, POLLINTERVAL, NTPSOURCENAMES, COLLECTIONTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
								psInsert.setLong(1, resourceId);
								psInsert.setString(2, "-");
								psInsert.setString(3, "-");
								psInsert.setLong(4, -1);
								psInsert.setLong(5, -1);
								psInsert.setLong(6, -1);
								psInsert.setString(7, serverNamesList);
								psInsert.setLong(8, collectionTimeLong);
								psInsert.executeUpdate();
							} catch (Exception e) {
								AMLog.serverErr("HostAttrbOutputProcess ::updateResourceDetails: Exception in INSERT NTP Server Names for resourcename: " + resourcename + ", resourceId: " + resourceId +" category:"+category+ ", Error " + e.getMessage());
							}
							finally
							{
								AMConnectionPool.closePreparedStatement(psInsert);
							}
						}
						if (!isBulkProcess) {
							apply.applyPatternMatcher( resourceId,Integer.parseInt(AMAttributesCache.getAttributeId("NTP Server Names", osType)), serverNamesList, collectionTimeLong,"");
						}

					} catch (Exception e) {
						AMLog.serverErr("HostAttrbOutputProcess ::updateResourceDetails: Exception in updateResourceStatusDetails - NTP Server Names for resourcename: " + resourcename + ", resourceId: " + resourceId +" category:"+category+ ", Error " + e.getMessage());
					}
					finally
					{
							AMConnectionPool.closePreparedStatement(psUpdate);
					}
				}
			}

			if("GPU Stats".equals(category)) {
				// GPU names are collected the same way. The count is the number of distinct names,
				// so two GPUs reporting the same name count once.
				LinkedHashSet<String> gpuNamesSet = new LinkedHashSet<>();
				for(Map<String, String> data : commandOutput) {
					String gpuName = data.get("GPUName");
					if(gpuName != null && !"-".equals(gpuName) && !shouldIgnoreItem(ignoreList,gpuName)) {
						gpuNamesSet.add(gpuName);
					}
				}
				String gpuNamesList = String.join(",", gpuNamesSet);
				if(!gpuNamesList.isEmpty()) {
					PreparedStatement psSummary = null;
					try {
						// Insert GPU summary data into AM_HOSTGPUSUMMARYDATA
						psSummary = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HOSTGPUSUMMARYDATA (RESOURCEID, GPUCOUNT, GPUNAMES, COLLECTIONTIME) VALUES (?, ?, ?, ?)");
						psSummary.setLong(1, resourceId);
						psSummary.setLong(2, gpuNamesSet.size());
						psSummary.setString(3, gpuNamesList);
						psSummary.setLong(4, collectionTimeLong);
						psSummary.executeUpdate();
						apply.applyPatternMatcher(resourceId,Integer.parseInt(AMAttributesCache.getAttributeId("GPU Names", osType)), gpuNamesList, collectionTimeLong,"");
						apply.applyThreshold(resourceId,Integer.parseInt(AMAttributesCache.getAttributeId("GPU Count", osType)), gpuNamesSet.size(), collectionTimeLong);

					} catch (Exception e) {
						AMLog.serverErr("HostAttrbOutputProcess ::updateResourceDetails: Exception in updateResourceStatusDetails - GPU Summary for resourcename: " + resourcename + ", resourceId: " + resourceId +" category:"+category+ ", Error " + e.getMessage());
					}
					finally
					{
						AMConnectionPool.closePreparedStatement(psSummary);
					}
				}
			}

			// Whatever is still in the stored map was not reported this poll, and removeData
			// deletes those objects and their alerts.
			removeData(existingDataFromDB, resourceId, osType, hostErrorMsg, performancePollingKey, moType);
		
		} catch (Exception e) {
			AMLog.serverErr("HostAttrbOutputProcess ::updateResourceDetails: Exception in updateResourceStatusDetails for resourcename: " + resourcename + ", resourceId: " + resourceId +" category:"+category+ ", Error " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(pstmt);
		}
	}

	/**
	 * Builds resource name + ":" + object type + "-" + the category's key value, so pool rpool on
	 * host1 becomes host1:Zpool-rpool. An unknown category gives host1:Unknown.
	 */
	private static String buildMoName(String resourcename, Map<String, String> data, String category, String moType) {
		StringBuilder moNameBuilder = new StringBuilder(resourcename).append(":");
		switch (category) {
			case "IP Address Status":
				moNameBuilder.append(moType+"-").append(data.get("ipAddress"));
				break;
			case "IPMP group status":
				moNameBuilder.append(moType+"-").append(data.get("IPMPGROUP"));
				break;
			case "HBA Port Status":
				moNameBuilder.append(moType+"-").append(data.get("HBA Port WWN"));
				break;
			case "Multipathing Status":
				moNameBuilder.append(moType+"-").append(data.get("Device Path"));
				break;
			case "Zpool Status":
				moNameBuilder.append(moType+"-").append(data.get("Name"));
				break;
			case "NTP Sources-Chrony":
				moNameBuilder.append(moType+"-").append(data.get("ServerName"));
				break;
			case "GPU Stats":
				moNameBuilder.append(moType+"-").append(data.get("GPUName"));
				break;
			default:
				moNameBuilder.append("Unknown");
				break;
		}
		return moNameBuilder.toString();
	}

	/**
	 * Status categories go to the pattern matcher with fixed attribute ids and a localized message
	 * containing the value; counts and sizes go to applyThreshold. Multipath and Zpool values use
	 * Long.parseLong, so a non-numeric value throws into the caller's per-row catch after the row
	 * was queued. NTP and GPU values use safeParseLong and fall back to -1.
	 */
	private static void applyThresholds(AMThresholdApplier apply, long id, String category, Map<String, String> data, long collectionTimeLong) {
		switch (category) {
			case "IP Address Status":
				String state = data.get("state");
				if (state != null) {
					apply.applyPatternMatcher((int) id, 1124, state, collectionTimeLong, FormatUtil.getString("am.webclient.server.sun.ipaddress.heading.ipaddress.status", new String[]{state}));
				}
				break;
			case "IPMP group status":
				String ipmpGroupState = data.get("STATE");
				if (ipmpGroupState != null) {
					apply.applyPatternMatcher((int) id, 1126, ipmpGroupState, collectionTimeLong, FormatUtil.getString("am.webclient.server.sun.ipmpgroup.heading.ipmpgroup.status", new String[]{ipmpGroupState}));
				}
				break;
			case "HBA Port Status":
				String hbaPortState = data.get("State");
				if (hbaPortState != null) {
					apply.applyPatternMatcher((int) id, 1128, hbaPortState, collectionTimeLong,FormatUtil.getString("am.webclient.server.sun.heading.hbaport.state", new String[]{hbaPortState}));
				}
				break;
				case "Multipathing Status":
				String totalPathCount = data.get("Total Path Count");
				if(totalPathCount != null) {
					apply.applyThreshold((int)id, 1130, Long.parseLong(totalPathCount), collectionTimeLong);
				}
				String operationalPathCount = data.get("Operational Path Count");
				if(operationalPathCount != null) {
					apply.applyThreshold((int)id, 1131, Long.parseLong(operationalPathCount), collectionTimeLong);
				}
				break;
				case "Zpool Status":
				String availSize = data.get("Avail");
				if(availSize != null) {
					apply.applyThreshold((int)id,1133, Long.parseLong(availSize),collectionTimeLong);
				}
					String usedPercentage = data.get("Capacity");
				if(usedPercentage != null) {
					apply.applyThreshold((int)id, 1134, Long.parseLong(usedPercentage), collectionTimeLong);
				}
				String allocatedSize = data.get("Used");
				if(allocatedSize != null) {
					apply.applyThreshold((int)id, 1137, Long.parseLong(allocatedSize), collectionTimeLong);
				}
				break;
				case "NTP Sources-Chrony":
					String reach = data.get("Reach");
					if(reach != null) {
						apply.applyThreshold(id,Integer.parseInt(AMAttributesCache.getAttributeId("NTP Server Reach", "NTP Server")), safeParseLong(reach, -1), collectionTimeLong);
					}

					String np = data.get("NP");
					if(np != null) {
						apply.applyThreshold(id,Integer.parseInt(AMAttributesCache.getAttributeId("NTP Server NP", "NTP Server")), safeParseLong(np, -1), collectionTimeLong);
					}

					String nr = data.get("NR");
					if(nr != null) {
						apply.applyThreshold(id,Integer.parseInt(AMAttributesCache.getAttributeId("NTP Server NR", "NTP Server")), safeParseLong(nr, -1), collectionTimeLong);
					}
					break;
				case "GPU Stats":
					// GPU numeric attributes are looked up under the "GPU" type by display name,
					// and each reading is taken from the output column paired with it.
					HashMap<String, String> gpuAttrVsColumn = new HashMap<>();
					gpuAttrVsColumn.put("GPU Utilization", "GPUUtil");
					gpuAttrVsColumn.put("GPU Memory Utilization", "MemUtil");
					gpuAttrVsColumn.put("GPU Memory Used", "MemUsed");
					gpuAttrVsColumn.put("GPU Memory Free", "MemFree");
					gpuAttrVsColumn.put("GPU Temperature", "Temperature");
					gpuAttrVsColumn.put("GPU Power Draw", "PowerDraw");
					gpuAttrVsColumn.put("GPU Fan Speed", "FanSpeed");
					gpuAttrVsColumn.put("GPU SM Clock", "SMClock");
					gpuAttrVsColumn.put("GPU Memory Clock", "MemClock");
					gpuAttrVsColumn.put("GPU Power Draw Percent", "PowerDrawPct");
					gpuAttrVsColumn.put("GPU SM Clock Percent", "SMClockPct");
					gpuAttrVsColumn.put("GPU Memory Clock Percent", "MemClockPct");
					for(Map.Entry<String, String> gpuAttr : gpuAttrVsColumn.entrySet()) {
						String gpuAttrValue = data.get(gpuAttr.getValue());
						if(gpuAttrValue != null) {
							apply.applyThreshold(id,Integer.parseInt(AMAttributesCache.getAttributeId(gpuAttr.getKey(), "GPU")), safeParseLong(gpuAttrValue, -1), collectionTimeLong);
						}
					}
					// Mode and status texts go to pattern matchers, and a "-" value is skipped so
					// it raises no alert.
					HashMap<String, String> gpuStatusVsColumn = new HashMap<>();
					gpuStatusVsColumn.put("GPU Compute Mode", "ComputeMode");
					gpuStatusVsColumn.put("GPU Display Status", "DisplayStatus");
					gpuStatusVsColumn.put("GPU Persistence Mode", "PersistenceMode");
					for(Map.Entry<String, String> gpuStatus : gpuStatusVsColumn.entrySet()) {
						String gpuStatusValue = data.get(gpuStatus.getValue());
						if(gpuStatusValue != null && !"-".equals(gpuStatusValue)) {
							apply.applyPatternMatcher((int) id, Integer.parseInt(AMAttributesCache.getAttributeId(gpuStatus.getKey(), "GPU")) , gpuStatusValue, collectionTimeLong, "");
						}
					}
					break;
			default:
				// updateResourceDetails rejects unknown categories before reaching here, so this
				// branch is hit only by a category added there without a case here.
				throw new IllegalArgumentException("Unsupported category: " + category);
		}
	}

	/**
	 * Returns the same output key that buildMoName uses for the category; an unknown category
	 * gives null.
	 */
	private static String getValueToCheck (Map<String, String> data, String category) {
		switch (category) {
			case "IP Address Status":
				return data.get("ipAddress");
			case "IPMP group status":
				return data.get("IPMPGROUP");
			case "HBA Port Status":
				return data.get("HBA Port WWN");
			case "Multipathing Status":
				return data.get("Device Path");
			case "Zpool Status":
				return data.get("Name");
			case "NTP Sources-Chrony":
				return data.get("ServerName");
			case "GPU Stats":
				return data.get("GPUName");
			default:
				return null;
		}
	}

	/**
	 * For each leftover object name, adds its resource id and the part that extractAfterDelimiter
	 * returns for the object type plus "-", deletes that object's alerts, and passes the
	 * id-and-value pairs to deleteMODetails.
	 */
	public static void removeData(Map<String, String> existingDataFromDB, int resourceId,String osType, StringBuffer hostErrorMsg, String performancePollingKey, String moType)
	{
		try
		{
			ArrayList<Object> unpluggedData = new ArrayList<Object>();
			if(SecurityUtil.isValidMap(existingDataFromDB))
			{
				for(String removedIpAddressName : existingDataFromDB.keySet())
				{
					String resourceIdForResourceName = DBUtil.getResourceIdForResourceName(removedIpAddressName);
					unpluggedData.add(Integer.parseInt(resourceIdForResourceName));
					unpluggedData.add(HostAttrbOutputParser.extractAfterDelimiter(existingDataFromDB.get(removedIpAddressName), moType+"-"));
					// Alerts are deleted for each object as it is listed, before deleteMODetails
					// runs for the whole batch.
					FaultUtil.deleteAlertsForResource(resourceIdForResourceName);
				}
				String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);

				if(SecurityUtil.isValidList(unpluggedData)){
					HostUtil.deleteMODetails(resourceId, unpluggedData, true, performancePollingKey,performanceResourceType,hostErrorMsg);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    /**
     * Stores free physical and free swap memory in the extended-memory table and checks them
     * against thresholds.
     */
    public static void updateSunMemInfoExtendedDetails(int resourceId, String resourceType,HashMap<String, String> output,String dataCollectTime)
    {
        AMThresholdApplier apply = new AMThresholdApplier();
        Long collectionTimeLong = Long.parseLong(dataCollectTime);
        HostMemoryAttributes.associateValues(output,resourceType);
        PreparedStatement psQuery = null;
		long freeRam = -1;
        long freeSwap = -1;

        try {
			// Only freePhysicalMemory and freeSwapMemory are stored; every other column is -1. A
			// missing or non-numeric entry makes parseLong throw before the insert, so no row is
			// written.
			freeRam = Long.parseLong(output.get("freePhysicalMemory"));
			freeSwap = Long.parseLong(output.get("freeSwapMemory"));
            psQuery = AMConnectionPool.getPreparedStatement("insert into AM_HOSTMEMDATACOLLECTED_EXT values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            psQuery.setLong(1, resourceId);
            psQuery.setLong(2, -1);
            psQuery.setLong(3, -1);
            psQuery.setLong(4, -1);
            psQuery.setLong(5, -1);
            psQuery.setLong(6, -1);
            psQuery.setLong(7, -1);
            psQuery.setLong(8, -1);
            psQuery.setLong(9, -1);
            psQuery.setLong(10, freeSwap);
            psQuery.setLong(11, -1);
            psQuery.setLong(12, -1);
            psQuery.setLong(13, -1);
            psQuery.setLong(14, -1);
            psQuery.setLong(15,freeRam);
            psQuery.setLong(16, -1);
            psQuery.setLong(17, -1);
            psQuery.setLong(18, -1);
            psQuery.setLong(19, collectionTimeLong);

            int resultCode = psQuery.executeUpdate();
            if (resultCode > 0)
            {
				// A threshold is skipped when its value is -1, whether it kept the initial value
				// or was reported as -1.
				if(freeSwap!=-1)
				{
					apply.applyThreshold(resourceId,1138,freeSwap,collectionTimeLong);
				}
				if(freeRam!=-1)
				{
					apply.applyThreshold(resourceId,1139,freeRam,collectionTimeLong );
				}
            }
        } catch (Exception e) {
            AMLog.serverErr ("HostAttrbOutputProcess | updateSunMemInfoExtendedDetails | Exception Occured While Inserting the data into AM_HOSTMEMDATACOLLECTED_EXT | ResId : "+ resourceId +"| "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(psQuery);
        }
    }
	/**
	 * Replaces the stored fault rows for the resource on every poll. Existing rows, only those of
	 * hardwareType when one is given, are deleted, the new list is inserted, and pattern alerts
	 * are checked again over the same list. An empty list clears the rows and sends empty clear
	 * messages; a null list returns before anything is touched.
	 */
	public static void updateFaultDetails(Integer resourceId, String resourceName, String osType, List<Map<String, String>> faultInfo, long colTime, StringBuffer hostErrorMsg, String tableName, String ignoreFieldToCheck, String hardwareType) {

		String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
		// Only the two fault tables have their own ignore key; the sensor table gets "Unknown", so
		// its setting key is Unknown_Ignore.
		String ignoreKey = getPerformancePolingKeyNameForIgnore(tableName);
		String ignoreItems = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, ignoreKey + "_Ignore");
		
		
		ArrayList<String> ignoreValues = FormatUtil.getIgnoredDisks(ignoreItems);

		if (faultInfo == null) {
			return;
		}
		if(hardwareType != null) {
			deleteExistingData(resourceId, tableName, hardwareType);
		}
		else {
			deleteExistingData(resourceId, tableName);

		}
		if(faultInfo != null && faultInfo.size() > 0) {
			insertFaultDetails(resourceId, resourceName, faultInfo, colTime,ignoreValues, tableName, ignoreFieldToCheck);
		}
		// Thresholds see the list after insertFaultDetails removed the ignored entries, so ignored
		// items never affect alerts.
		if(hardwareType != null) {
			applyThresholds(resourceId, faultInfo, colTime,tableName, hardwareType);
		}
		else {
			applyThresholds(resourceId, faultInfo, colTime,tableName);
		}
	}
	

	private static void deleteExistingData(Integer resourceId, String tableName)
	{
		// Without a type, every row of the resource is deleted.
		deleteExistingData(resourceId, tableName, null);
	}
    /**
     * The table name is placed into the SQL text, while the resource id and sensor type are bound
     * as parameters. When a type is given, only that sensor type's rows are removed.
     */
    private static void deleteExistingData(Integer resourceId, String tableName, String type) {
		PreparedStatement p = null;
		try {
			String deleteSQL = String.format("DELETE FROM %s WHERE RESOURCEID=?", tableName);
			if(type != null) {
				deleteSQL = String.format("DELETE FROM %s WHERE RESOURCEID=? and SENSOR_TYPE=?", tableName);
			}
			p = AMConnectionPool.getPreparedStatement(deleteSQL);
			p.setLong(1, resourceId);
			if(type != null) {
				p.setString(2, type);
			}
			p.executeUpdate();
			AMLog.serverOut("HostAttrbOutputProcess : deleteExistingAlerts :: Deleted existing data for resource ID: " + resourceId + " from table: " + tableName);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.serverErr("HostAttrbOutputProcess : deleteExistingAlerts :: Error deleting data from table: " + tableName);
		} finally {
			AMConnectionPool.closePreparedStatement(p);
		}
    }

    /**
     * Ignored entries are removed from the caller's list, and the ID runs 1, 2, 3 across inserted
     * entries. An entry whose values cannot be set, such as a non-numeric certainty percentage, is
     * logged and skipped without using up an ID.
     */
    private static void insertFaultDetails(Integer resourceId, String resourceName, List<Map<String, String>> faultInfo, long colTime,ArrayList<String> ignoreValues, String tableName, String ignoreFieldToCheck) {
		PreparedStatement ps = null;
		String insertSQL = getInsertSQLForTable(tableName);
		try{
			ps = AMConnectionPool.getConnection().prepareStatement(insertSQL);
			Iterator<Map<String, String>> iterator = faultInfo.iterator();
			int i = 1;
			while(iterator.hasNext()) {
				try {
					Map<String, String> fault = iterator.next();
                    String ignoreFieldValue = fault.get(ignoreFieldToCheck);

					if( shouldIgnoreItem(ignoreValues, ignoreFieldValue))
					{
						iterator.remove();
						AMLog.serverOut("HostAttrbOutputProcess : insertFaultDetails :: " + "RESOURCENAME :: " + resourceName +
								" RESOURCEID :: " + resourceId + " :: " +
								"Ignoring :: " + ignoreFieldValue +
								" because it starts with value : " + ignoreFieldValue);
						continue;
					}
					setInsertStatementValues(ps, tableName, resourceId, i, fault, colTime, ignoreFieldToCheck);
					ps.addBatch(); // adding to batch instead of executing immediately
					i++;
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.serverOut("HostAttrbOutputProcess : insertFaultDetails :: Error processing fault information : exception "+e.getMessage());
				}
			}
			long startTime = System.currentTimeMillis();

			try {
				// The batch is sent even when empty. The count logged below is the list size after
				// ignored entries were removed.
				if ( ps != null) {
					int[] noOfQueriesExecuted = ps.executeBatch();
					AMLog.serverOut("HostAttrbOutputProcess : insertFaultDetails :: execute Batch : "+tableName+" result : noOfQueriesExecuted "+noOfQueriesExecuted.length);
					ps.clearBatch();
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			AMLog.serverOut("HostAttrbOutputProcess : insertFaultDetails :: Inserted " + faultInfo.size() + " faults for resource " + resourceName + " with resource ID " + resourceId + " after " + (System.currentTimeMillis() - startTime) + " ms");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.serverErr("HostAttrbOutputProcess : insertFaultDetails :: Error inserting fault details into table: " + tableName+ " exception "+e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
    }

    /**
     * The column order here must match setInsertStatementValues for the same table. String.format
     * with no arguments returns the text unchanged, and an unknown table throws.
     */
    private static String getInsertSQLForTable(String tableName) {
		switch(tableName) {
            case "AM_HOST_SERVICE_FAULT_DATACOLLECTED":
                return String.format("INSERT INTO AM_HOST_SERVICE_FAULT_DATACOLLECTED (RESOURCEID, ID, LASTUPDATEDTIME, SERVICE, STATE, COLLECTIONTIME) VALUES (?, ?, ?, ?, ?, ?)");
            case "AM_HOST_SYSTEM_FAULT_DATACOLLECTED":
                return String.format("INSERT INTO AM_HOST_SYSTEM_FAULT_DATACOLLECTED (RESOURCEID, ID, FAULT_TIME, EVENT_ID, MESSAGE_ID, FAULT_STATUS,LOCATION,CERTAINITY_PERCENTAGE,SUSPECT_STATUS,COLLECTIONTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			case "AM_HOST_HW_SENSOR_STATUS":
				return String.format("INSERT INTO AM_HOST_HW_SENSOR_STATUS (RESOURCEID, ID, SENSOR_TYPE, SENSOR_NAME, LOCATION, STATUS,COLLECTIONTIME) VALUES (?, ?, ?, ?, ?, ?, ?)");
            default:
                throw new IllegalArgumentException("Unknown table name: " + tableName);
        }
    }
	/**
	 * Maps a fault table to the prefix of its ignore setting; any other table, including the
	 * sensor table, gets "Unknown".
	 */
	private static String getPerformancePolingKeyNameForIgnore(String tableName) {
    	switch (tableName) {
			case "AM_HOST_SERVICE_FAULT_DATACOLLECTED":
				return "ServiceFault";
			case "AM_HOST_SYSTEM_FAULT_DATACOLLECTED":
				return "SystemFault";
			default:
				return "Unknown";
		}
	}

    /**
     * Binds one entry's values in the column order of getInsertSQLForTable. Only the certainty
     * percentage is numeric, and a missing or non-numeric value there throws
     * NumberFormatException.
     */
    private static void setInsertStatementValues(PreparedStatement ps, String tableName, Integer resourceId, int id, Map<String, String> fault, long colTime, String ignoreFieldToCheck) throws SQLException {
		switch(tableName) {
            case "AM_HOST_SERVICE_FAULT_DATACOLLECTED":
                ps.setInt(1, resourceId);
                ps.setLong(2, id);
                ps.setString(3, fault.get("lastUpdatedTime"));
                ps.setString(4, fault.get("service"));
                ps.setString(5, fault.get("state"));
                ps.setLong(6,colTime);
                break;
            case "AM_HOST_SYSTEM_FAULT_DATACOLLECTED":
                ps.setInt(1, resourceId);
                ps.setLong(2, id);
                ps.setString(3, fault.get("faultTime"));
                ps.setString(4, fault.get("eventId"));
                ps.setString(5, fault.get("messageId"));
                ps.setString(6, fault.get("faultStatus"));
                ps.setString(7, fault.get("location"));
				ps.setLong(8,Long.parseLong(fault.get("certainityPercentage")));
                ps.setString(9, fault.get("suspectStatus"));
				ps.setLong(10, colTime);
				break;
			case "AM_HOST_HW_SENSOR_STATUS":
				ps.setInt(1, resourceId);
                ps.setLong(2, id);
                ps.setString(3, fault.get("SensorType"));		
				ps.setString(4, fault.get("Sensor"));
				ps.setString(5, fault.get("Location"));
				ps.setString(6, fault.get("Status"));
				ps.setLong(7,colTime);
				break;
            default:
				throw new IllegalArgumentException("Unknown table name: " + tableName);
        }
    }

	 /**
	  * A null or empty list ignores nothing. A pattern containing * loses its last character and
	  * is used as a prefix of the trimmed, lower-cased item, so "rpool*" matches "RPool2". Any
	  * other pattern must equal the item ignoring case, and with a * pattern a null item throws.
	  */
	 private static boolean shouldIgnoreItem(ArrayList<String> ignoreList, String itemName) {
        return ignoreList != null && !ignoreList.isEmpty() && 
            ignoreList.stream().anyMatch(pattern -> 
                pattern.contains("*") ? 
                    itemName.toLowerCase().trim().startsWith(pattern.toLowerCase().trim().substring(0, pattern.length() - 1))
                    : pattern.equalsIgnoreCase(itemName)
            );
    }

	/**
	 * Trims before parsing, so " 42 " gives 42. Null, blank or non-integer text such as "4.5"
	 * gives the default and is logged.
	 */
	private static long safeParseLong(String value, long defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            AMLog.serverOut("HostAttrbOutputProcess | safeParseLong | Failed to parse value: " + value + ", using default: " + defaultValue);
            return defaultValue;
        }
    }

	private static void applyThresholds(Integer resourceId, List<Map<String, String>> faultInfo, long colTime, String tableName) {
		// Delegates with no hardware type, which selects the table's full set of checked fields.
		applyThresholds(resourceId,faultInfo,colTime,tableName,null);
	}
	
    /**
     * For each checked field of the table, builds one message from all entries and sends it to the
     * pattern matcher for that field's attribute.
     */
    private static void applyThresholds(Integer resourceId, List<Map<String, String>> faultInfo, long colTime, String tableName, String hardwareType) {
        Map<String, Integer> alertTypeToAttributeIdMap = getAlertTypeToAttributeIdMap(tableName, hardwareType);
        AMThresholdApplier apply = new AMThresholdApplier();
        String fieldNameForConstructRCA;
		// Names the entry fields that identify an entry in the message; a comma-separated list is
		// joined with ":" by getSeverityAndMessage, so eventId E1 and messageId M2 appear as
		// E1:M2.
		switch(tableName) {
            case "AM_HOST_SERVICE_FAULT_DATACOLLECTED":
                fieldNameForConstructRCA = "service";
                break;
            case "AM_HOST_SYSTEM_FAULT_DATACOLLECTED":
                fieldNameForConstructRCA = "eventId,messageId";
				break;
			case "AM_HOST_HW_SENSOR_STATUS":
				fieldNameForConstructRCA = "Sensor,Location";
				break;
            default:
                throw new IllegalArgumentException("Unknown table name: " + tableName);
        }
        HashMap<String,String> map = getSeverityAndMessage(faultInfo,resourceId,colTime,alertTypeToAttributeIdMap,fieldNameForConstructRCA);
		// Each alert type gets one pattern match whose value is the message built for it. A type
		// with no threshold configuration gets an empty message.
		for (Map.Entry<String, Integer> entry : alertTypeToAttributeIdMap.entrySet()) {
            try{
		        String alertType = entry.getKey();
		        int attributeId = entry.getValue();
                String patternMatchMsg = map.get(alertType + PATTERN_MESSAGE);
                AMLog.serverOut("HostAttrbOutputProcess : insertFaultDetails :: applyThresholds :: resourceId "+resourceId+"alert type -->"+alertType+" attributeId "+attributeId+" patternMatchMsg "+patternMatchMsg);
                apply.applyPatternMatcher(resourceId, attributeId, patternMatchMsg, colTime, "");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Service faults check state, system faults check three fields, and sensors check Status under
     * an id picked by sensor type. Any other sensor type, Chassis among them, gives an empty map,
     * so no alerts are applied; an unknown table throws.
     */
    private static Map<String, Integer> getAlertTypeToAttributeIdMap(String tableName, String type) {
        Map<String, Integer> alertTypeToAttributeIdMap = new HashMap<>();
        switch (tableName) {
            case "AM_HOST_SERVICE_FAULT_DATACOLLECTED":
                alertTypeToAttributeIdMap.put("state", 1140);
                break;
            case "AM_HOST_SYSTEM_FAULT_DATACOLLECTED":
                alertTypeToAttributeIdMap.put("faultStatus", 1141);
                alertTypeToAttributeIdMap.put("suspectStatus", 1142);
                alertTypeToAttributeIdMap.put("location", 1143);
				break;
			case "AM_HOST_HW_SENSOR_STATUS":
				switch (type) {
					case "Current sensors":
					alertTypeToAttributeIdMap.put("Status", 1155);
					break;
				case "Temperature sensors":
					alertTypeToAttributeIdMap.put("Status", 1156);
					break;
				case "Voltage sensors":
					alertTypeToAttributeIdMap.put("Status", 1157);
					break;
				case "LEDs":
					alertTypeToAttributeIdMap.put("Status", 1158);
					break;
				case "Fan sensors":
					alertTypeToAttributeIdMap.put("Status", 1159);
					break;

					default:
						break;
				}
				break;
            default:
                throw new IllegalArgumentException("Unknown table name: " + tableName);
        }
		return alertTypeToAttributeIdMap;
    }

	/**
	 * For each alert type, tests every entry's value against the critical and then the warning
	 * condition in the cached threshold configuration. It files the entry's label and value into a
	 * critical, warning or clear list and keeps only the highest non-empty list, under key
	 * alertType + "_Message".
	 */
	public static HashMap<String,String> getSeverityAndMessage(List<Map<String, String>> alerts, int resid, long coltime, Map<String, Integer> alertTypeToResidMap, String fieldNameForConstructRCA) {
        HashMap<String, String> map = new HashMap<>();
        AMThresholdApplier apply = new AMThresholdApplier();
        for (Map.Entry<String, Integer> entry : alertTypeToResidMap.entrySet()) {
            String alertType = entry.getKey();
            int attributeId = entry.getValue();
            StringBuffer clearMessage = new StringBuffer();
            StringBuffer warningMessage = new StringBuffer();
            StringBuffer criticalMessage = new StringBuffer();
			// Warning lines are numbered from 1; critical and clear lines are not.
			int warningCount = 1;
            String status = "";
			AMLog.serverOut("HostAttrbOutputProcess : getSeverityAndMessage | Processing alertType: " + alertType + " for attributeId: " + attributeId);
			
			for (Map<String, String> alert : alerts) {
				try {
					StringBuilder fieldValueBuilder = new StringBuilder();
					// A missing field shows up as the text "null" in the label.
					if(fieldNameForConstructRCA.contains(",")) {
						String[] ids = fieldNameForConstructRCA.split(",");
						for (int i = 0; i < ids.length; i++) {
							String id = ids[i];
							fieldValueBuilder.append(alert.get(id));
							if(i < ids.length - 1) {
								fieldValueBuilder.append(":");
							}
						}
					}else{
						fieldValueBuilder.append(alert.get(fieldNameForConstructRCA));
					}
					String fieldValue = fieldValueBuilder.toString();
					String alertValue = alert.get(alertType);

					// The configuration is fetched for every entry; when it is missing, all
					// entries of this type are skipped and the type ends with an empty clear
					// message.
					HashMap<String, String> thresholdConfig = AMCacheHandler.getThresholdConfiguration(resid + "_" + attributeId);
					if (thresholdConfig == null) {
						AMLog.serverOut("HostAttrbOutputProcess : getSeverityAndMessage :" + "Threshold configuration not found for resid: " + resid + " and attributeId: " + attributeId);
						continue;
						
					}

					try {
						// Once an entry hits critical, later entries are only checked for
						// critical, and once one hits warning, later ones can no longer go to
						// clear. Example: A clear, B warning, C critical, D warning files A as
						// clear, B as warning, C as critical, and D nowhere, so only C's line is
						// kept.
						if ((Boolean) apply.checkForMatch(alertValue, thresholdConfig.get("CRITICALTHRESHOLDCONDITION"), thresholdConfig.get("CRITICALTHRESHOLDVALUE")).get("isMatched")) {
							criticalMessage.append("\n -> " + fieldValue + ": " + alertValue + " <br> ");
							status = "CRITICAL";
						} else if (!status.equals("CRITICAL") && (Boolean) apply.checkForMatch(alertValue, thresholdConfig.get("WARNINGTHRESHOLDCONDITION"), thresholdConfig.get("WARNINGTHRESHOLDVALUE")).get("isMatched")) {
							warningMessage.append("\n -> " +warningCount++ +". " + fieldValue + ": " + alertValue + " <br> ");
							status = "WARNING";
						} else if (!status.equals("CRITICAL") && !status.equals("WARNING")) {
							clearMessage.append("\n -> " + fieldValue + ": " + alertValue + " <br> ");
							status = "CLEAR";
						}
					} catch (Exception e){
						e.printStackTrace();
						AMLog.serverErr("HostAttrbOutputProcess : getSeverityAndMessage | Error evaluating thresholds for alert with fieldValue: " + fieldValue + " and alertValue: " + alertValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.serverErr("HostAttrbOutputProcess : getSeverityAndMessage |  Error processing alert for resourceid: " + resid);
				}
			}
			// Critical wins over warning, and warning over clear.
			if(!criticalMessage.toString().isEmpty()){
				map.put(alertType+PATTERN_MESSAGE, criticalMessage.toString());
			}else if( !warningMessage.toString().isEmpty()){
				map.put(alertType+PATTERN_MESSAGE, warningMessage.toString());
			}else{
				map.put(alertType+PATTERN_MESSAGE, clearMessage.toString());
			}

            AMLog.serverOut("HostAttrbOutputProcess : getSeverityAndMessage | Completed processing alertType: " + alertType + " for attributeId: " + attributeId);
        }
        return map;
    }



	/**
	 * Stores one chassis status row from fixed map keys and then matches every map entry against
	 * the pattern for its attribute. A null or empty map does nothing.
	 */
	public static void updateChassisDetails(Integer resourceId, String resourcename,String osType, Map<String, String> chassisInfoMap, long dcTime, StringBuffer hostErrorMsg){
		AMThresholdApplier apply = new AMThresholdApplier();
		PreparedStatement pstmt = null;
		try {
			if(chassisInfoMap != null && chassisInfoMap.size() > 0) {
				pstmt = AMConnectionPool.getPreparedStatement("insert into AM_HOST_HW_CHASSIS_STATUS values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
 				pstmt.setLong(1, resourceId);
				pstmt.setString(2, chassisInfoMap.get("System Power"));
				pstmt.setString(3, chassisInfoMap.get("Power Overload"));
				pstmt.setString(4, chassisInfoMap.get("Power Interlock"));
				pstmt.setString(5, chassisInfoMap.get("Main Power Fault"));
				pstmt.setString(6, chassisInfoMap.get("Power Control Fault"));
				pstmt.setString(7, chassisInfoMap.get("Power Restore Policy"));
				pstmt.setString(8, chassisInfoMap.get("Last Power Event"));
				pstmt.setString(9, chassisInfoMap.get("Chassis Intrusion"));
				pstmt.setString(10, chassisInfoMap.get("Front-Panel Lockout"));
				pstmt.setString(11, chassisInfoMap.get("Drive Fault"));
				pstmt.setString(12, chassisInfoMap.get("Cooling/Fan Fault"));
				pstmt.setLong(13, dcTime);
				int resultCode = pstmt.executeUpdate();
				if (resultCode > 0) {
					// Every entry, including keys that have no column in the row, is matched
					// against the attribute of the same name for the OS type. A failure for one
					// key is logged and the remaining keys continue.
					for (Map.Entry<String, String> entry : chassisInfoMap.entrySet()){
						String key=null;
						String value=null;
						try {
							key = entry.getKey();
							value = entry.getValue();
							if (value != null) {
								apply.applyPatternMatcher(resourceId, Integer.parseInt(AMAttributesCache.getAttributeId(key, osType)), value, dcTime, "");
							}
						}catch (Exception e){
							AMLog.serverErr("HostAttrbOutputProcess | updateChassisDetails | Exception Occured While applying the threshold | ResId : "+ resourceId +"| attribute  "+key+ " value "+value+" Error "+e.getMessage());
						}
					}
				}
			}
		} catch (Exception e) {
    		AMLog.serverErr ("HostAttrbOutputProcess | updateChassisDetails | Exception Occured While Inserting the data into AM_HOST_HW_CHASSIS_STATUS | ResId : "+ resourceId +"| "+e.getMessage());
    		e.printStackTrace();
    	} finally {
    		AMConnectionPool.closePreparedStatement(pstmt);
    	}
	}

	

	/**
	 * Applies updateFaultDetails to each reported sensor type whose collection setting is enabled,
	 * using the sensor type as the hardware type so only that type's rows are replaced.
	 */
	public static void updateSensorDetails(Integer resourceId, String resourceName, String osType, Map<String,List<Map<String, String>>> sensorInfo, long colTime, StringBuffer hostErrorMsg, String tableName,String ignoreFieldToCheck) {
	
		// An empty map, as opposed to null, means no sensors were reported. Each of the five
		// sensor types is then refreshed with an empty list, which deletes its stored rows and
		// sends empty clear messages; Chassis is not among them.
		if(sensorInfo != null && sensorInfo.size()==0){
			List<String> valuesList = new ArrayList<>();
            valuesList.add("Temperature sensors");
            valuesList.add("LEDs");
            valuesList.add("Fan sensors");
			valuesList.add("Current sensors");
            valuesList.add("Voltage sensors");
			List<Map<String, String>> dummySensor = new ArrayList<>();
            for (String hardwareType : valuesList) {
				updateFaultDetails(resourceId, resourceName, osType, dummySensor,colTime, hostErrorMsg, tableName, ignoreFieldToCheck, hardwareType);
			}
			return;
		}
		String enabledHardwareTypes = getDCEnabledAttributes((long) resourceId, PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
	
		for (Map.Entry<String, List<Map<String, String>>> entry : sensorInfo.entrySet()) {
			// A type is processed only when its setting name appears in the enabled list; a type
			// not in SENSOR_TYPE_TO_CATRGORY is skipped.
			boolean isSensorDcEnabled = isDatacollectionEnabledForAttribute(enabledHardwareTypes, SENSOR_TYPE_TO_CATRGORY.get(entry.getKey()));
			if(isSensorDcEnabled){
				updateFaultDetails(resourceId, resourceName, osType, entry.getValue(),colTime, hostErrorMsg, tableName, ignoreFieldToCheck, entry.getKey());
			}
		}	
	}

	public static void updateFaultDetails(Integer resourceId, String resourceName, String osType, List<Map<String, String>> faultInfo, long colTime, StringBuffer hostErrorMsg, String tableName, String ignoreFieldToCheck) {
		// Delegates with no hardware type, so all of the resource's rows in the table are
		// replaced.
		updateFaultDetails(resourceId, resourceName, osType, faultInfo, colTime, hostErrorMsg, tableName, ignoreFieldToCheck,null);
	}
	
	/**
	 * Joins the names of enabled hardware settings with "|", for example
	 * Hardware_Fan|Hardware_Leds. A setting counts as enabled only when its text is "true" in any
	 * letter case.
	 */
	public static String getDCEnabledAttributes(long resourceid, String resourceType) {
		StringJoiner enabledAttr = new StringJoiner("|");
		String[] hardwareAttributes = getSunHardwareAttributes();
		for (String hwAttribute : hardwareAttributes) {
			String isHWAttributeEnabled = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceid), resourceType, "Hardware_" + hwAttribute);
			if (Boolean.valueOf(isHWAttributeEnabled)) {
				enabledAttr.add("Hardware_" + hwAttribute);
			}
		}
		return enabledAttr.toString();
	}

	/**
	 * Uses a plain substring check against the joined list; a null list or key gives false.
	 */
	public static boolean isDatacollectionEnabledForAttribute(String hardwareEnabledList, String key) {
		boolean ret=false;
		try{
			if (hardwareEnabledList != null && key != null && hardwareEnabledList.contains(key)) {
				ret=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * For each of the three errpt attributes that has a threshold configuration, tests every
	 * stored entry's value for that attribute. It builds numbered log lines per severity and sends
	 * the highest severity's lines as the root cause.
	 */
	private static void applyThresholdsForErrptAttributes(List<Map<String, String>> alerts, int resid, long coltime) {

		AMThresholdApplier apply = new AMThresholdApplier();

		// Each attribute is tested against its own entry column.
		HashMap<Integer, String> attrVsValueKey = new HashMap<>();
		attrVsValueKey.put(638, "DESCRIPTION");
		attrVsValueKey.put(639, "T");
		attrVsValueKey.put(640, "IDENTIFIER");

		for (Integer attrId : attrVsValueKey.keySet()) {
			HashMap<String, String> thresholdProfile = AMCacheHandler.getThresholdConfiguration(resid+"_"+attrId);
			if(thresholdProfile == null){
				continue;
			}
			StringBuilder criticalMessage = new StringBuilder(), warningMessage = new StringBuilder(), clearMessage = new StringBuilder();
			int criticalLogsCount=1, warningLogsCount=1, clearLogsCount=1;
			String status = "";
			String valueKey = attrVsValueKey.get(attrId);
			int size = alerts.size();
			// Every entry is formatted once per attribute and filed with the same precedence as
			// getSeverityAndMessage. Each list numbers its own lines from 1, and a failure on one
			// entry is logged and the rest continue.
			for(int i=0; i < size; i++){
				HashMap alert = (HashMap)alerts.get(i);
				try {
					String timestamp = (String) alert.get("TIMESTAMP");	
					String formattedTime = FormatUtil.formatTimestamp(timestamp);
					String identifier = (String) alert.get("IDENTIFIER");
					String type = (String) alert.get("T");
					String errorClass = (String) alert.get("C");
					String hardwareName = (String) alert.get("RESOURCE_NAME");
					String hardwareErrorMessage = (String) alert.get("DESCRIPTION");
					String formattedLog = FormatUtil.getString("am.webclient.server.aix.errpt.rca.log.format",new String[]{formattedTime,identifier,type,errorClass,hardwareName,hardwareErrorMessage});
					String valueForValidation = (String)alert.get(valueKey);

					if((Boolean)apply.checkForMatch(valueForValidation, thresholdProfile.get("CRITICALTHRESHOLDCONDITION"), thresholdProfile.get("CRITICALTHRESHOLDVALUE")).get("isMatched")){
						criticalMessage.append(criticalLogsCount++ +". "+formattedLog);
						status="CRITICAL";
					}else if(!status.equals("CRITICAL") && (Boolean)apply.checkForMatch(valueForValidation, thresholdProfile.get("WARNINGTHRESHOLDCONDITION"), thresholdProfile.get("WARNINGTHRESHOLDVALUE")).get("isMatched")){
						warningMessage.append(warningLogsCount++ +". "+formattedLog);
						status="WARNING";
					}else if(!status.equals("CRITICAL") && !status.equals("WARNING") ){
						clearMessage.append(clearLogsCount++ +". "+formattedLog);
						status = "CLEAR";
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.serverErr("Errpt:: HostAttrbOutputProcess :: applyThresholdsForErrptAttributes : Exception while appending rca for resource "+resid+" and attrid "+attrId+":Msg="+e.getMessage()+" : alertMap="+alert);
				}
			}
			String rcaHeader = FormatUtil.getString("am.webclient.server.aix.errpt.rca.header."+valueKey)+"<p style='line-height: 16px'>";
			String rcaFooter = "</p>"+ FormatUtil.getString("am.webclient.server.aix.errpt.rca.footer");
			// Only the highest non-empty list is sent, wrapped in the localized header for the
			// value key and the footer. The value sent is 1 for critical, 4 for warning and 5 for
			// clear, with the text as root cause; with no lines nothing is sent.
			if(criticalMessage.length() > 0){
				String rca = rcaHeader+ criticalMessage.toString() +rcaFooter;
				apply.applyThreshold(resid, attrId, 1l, coltime,rca);
			}else if(warningMessage.length() > 0){
				String rca = rcaHeader+ warningMessage.toString() +rcaFooter;
				apply.applyThreshold(resid, attrId, 4l, coltime,rca);
			}else if(clearMessage.length() > 0){
				String rca = rcaHeader+ clearMessage.toString() +rcaFooter;
				apply.applyThreshold(resid, attrId, 5l, coltime,rca);
			}
		}
	}

	/**
	 * Each enabled setting adds the class text that appears in the errpt C column. With none
	 * enabled the list is empty, every entry is skipped, and alerts are cleared.
	 */
	public static ArrayList<String> getEnabledErrptErrorTypes(long resourceId, String performanceResourceType) {
		ArrayList <String> enabledErrorTypes = new ArrayList<>();
		boolean hardwareEnabled=Boolean.valueOf(MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Errpt_HardwareErrors"));
		boolean softwareEnabled=Boolean.valueOf(MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Errpt_SoftwareErrors"));
		boolean errlogMsgEnabled=Boolean.valueOf(MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Errpt_ErrlogMessages"));
		boolean undeterminedEnabled=Boolean.valueOf(MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "Errpt_UndeterminedErrors"));

		if (hardwareEnabled) {
			enabledErrorTypes.add("HARDWARE");
		}
		if (softwareEnabled) {
			enabledErrorTypes.add("SOFTWARE");
		}
		if (errlogMsgEnabled) {
			enabledErrorTypes.add("ERRLOGGER MESSAGE");
		}
		if (undeterminedEnabled) {
			enabledErrorTypes.add("UNDETERMINED");
		}
		return enabledErrorTypes;
	}

	/**
	 * For each errpt attribute that has a threshold configuration, reads the latest event and
	 * clears it only when its severity is 4 or 1, the values that
	 * applyThresholdsForErrptAttributes sends for warning and critical. With no event the severity
	 * defaults to 5, so nothing is cleared.
	 */
	public static void clearAllErrptAlerts(int resourceId) {
		int[] attrs = new int[]{638, 639, 640};
		for (int attributeID : attrs) {
			if(AMCacheHandler.getThresholdConfiguration(resourceId+"_"+attributeID) != null){
				String entity=resourceId+"_"+attributeID;
				HashMap<String, String> latestEvent=FaultUtil.getLatestEvent(entity);
				int currentSeverity = 5;
				if (latestEvent != null && latestEvent.get("SEVERITY")!=null) {
					currentSeverity=Integer.parseInt(latestEvent.get("SEVERITY"));
				}
				if (4 == currentSeverity || 1 == currentSeverity) {
					FaultUtil.clearAlert(entity,true,"",FaultUtil.getString("am.webclient.server.aix.errpt.clear.alert"));
					AMLog.serverOut("Errpt :: HostAttrbOutputProcess :: clearAllErrptAlerts :: Cleared alert for entity: "+ entity);
				}
			}
		}
	}

	public static void updateMailqData(int resourceId, String osType, Map<String, String> mailLengthInfo, String dcTime, boolean isBulkProcessing) {

		PreparedStatement psQuery = null;
		try {
			// A missing or non-numeric length throws before the insert, so no row is written and
			// the error is logged.
			Long mailLength = Long.parseLong(mailLengthInfo.get("mailqLength"));
			Long collectionTimeLong = Long.parseLong(dcTime);
			psQuery = AMConnectionPool.getPreparedStatement("insert into AM_HOST_MAILQ_DATA (RESOURCEID,MAILQ_LENGTH,COLLECTIONTIME) values(?,?,?)");
			psQuery.setLong(1, resourceId);
			psQuery.setLong(2, mailLength);
			psQuery.setLong(3, collectionTimeLong);
			int resultCode = AMConnectionPool.executeUpdateStmt(psQuery);
			if (resultCode > 0 && !isBulkProcessing) {
				String mailqAttributeId = AMAttributesCache.getAttributeId("Mail Queue Length", osType);
				// When the attribute id is null or empty, no threshold is applied, though the row
				// is still stored.
				if (mailqAttributeId != null && !mailqAttributeId.isEmpty()) {
					AMThresholdApplier apply = new AMThresholdApplier();
					apply.applyThreshold(resourceId, Integer.parseInt(mailqAttributeId), mailLength , collectionTimeLong);
				}
			}
		} catch (Exception e) {
			AMLog.serverErr ("HostAttrbOutputProcess | updateMailqData | Exception Occured While Inserting the data into updateMailqData | ResId : "+ resourceId +"| "+e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}
	}
	
	/**
	 * Writes one host-level disk IO row for Linux, AIX or SUN and checks each total against the
	 * host's attribute whose name starts with "Total".
	 */
	public static void insertAndAlertForTotalDiskIO(int resourceId, String resType, HashMap<String, Long> totalIOAttrVal, long collectionTime){
		try{
			String insertQuery="";
			// Each OS type stores its own set of columns. Values are placed straight into the SQL
			// text, so a missing key appears as the literal null. For any other type the query
			// stays empty, and the statement runs only if SecurityUtil.isValid accepts it.
			switch(resType){
				case "Linux":
				insertQuery = "insert into HostDiskIODataCollected (RESOURCEID, READSPERSEC, WRITESPERSEC, PERCENTDISKTIME, AVGQUEUELENGTH, TRANSFERSPERSECOND, AVGDISKLATENCY, READWAITTIME, WRITEWAITTIME, COLLECTIONTIME) values("
						+resourceId+","+totalIOAttrVal.get("ReadsPerSecond")+","+totalIOAttrVal.get("WritesPerSecond")+","+totalIOAttrVal.get("PercentDiskTime")+","+totalIOAttrVal.get("AvgDiskQueueLength")+","
						+totalIOAttrVal.get("TransfersPerSecond")+","+totalIOAttrVal.get("AvgDiskLatency")+","+totalIOAttrVal.get("ReadWaitTime")+","+totalIOAttrVal.get("WriteWaitTime")+","+collectionTime+")";
				break;
				case "AIX":
				insertQuery = "insert into HostDiskIODataCollected (RESOURCEID, READSPERSEC, WRITESPERSEC, PERCENTDISKTIME, AVGQUEUELENGTH, TRANSFERSPERSECOND, THROUGHPUTPERSECOND, COLLECTIONTIME) values("
						+resourceId+","+totalIOAttrVal.get("ReadsPerSecond")+","+totalIOAttrVal.get("WritesPerSecond")+","+totalIOAttrVal.get("PercentDiskTime")+","+totalIOAttrVal.get("AvgDiskQueueLength")+","
						+totalIOAttrVal.get("TransfersPerSecond")+","+totalIOAttrVal.get("Throughput")+","+collectionTime+")";
				break;
				case "SUN":
				insertQuery = "insert into HostDiskIODataCollected (RESOURCEID, READSPERSEC, WRITESPERSEC, PERCENTDISKTIME, AVGQUEUELENGTH, COLLECTIONTIME) values("
						+resourceId+","+totalIOAttrVal.get("ReadsPerSecond")+","+totalIOAttrVal.get("WritesPerSecond")+","+totalIOAttrVal.get("PercentDiskTime")+","+totalIOAttrVal.get("AvgDiskQueueLength")+","+collectionTime+")";
				break;
			}
			if(SecurityUtil.isValid(insertQuery)){
				AMConnectionPool.executeUpdateStmt(insertQuery);
			}
			AMThresholdApplier apply = new AMThresholdApplier();
			// Thresholds are applied to every entry except -1, looking up "Total" + key under the
			// resource type, so PercentDiskTime becomes TotalPercentDiskTime. A null value throws
			// on the comparison, and like any other failure it is logged for that entry alone.
			totalIOAttrVal.forEach((attributeName,curVal)->{
				try{
					if(curVal != -1){
						int attributeId=Integer.parseInt(AMAttributesCache.getAttributeId("Total"+attributeName, resType));
						apply.applyThreshold( resourceId, attributeId, curVal, collectionTime);
					}
				}catch (Exception e){
					e.printStackTrace();
					AMLog.serverErr ("HostAttrbOutputProcess | insertAndAlertForTotalDiskIO | Exception Occured While applying the threshold | ResId : "+ resourceId +"| attribute  "+attributeName+ " value "+curVal+" Error "+e.getMessage());
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
