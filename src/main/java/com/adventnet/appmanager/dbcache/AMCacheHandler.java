/*
 * Builds and maintains static in-memory caches that the server fills from its database and conf
 * files, and that other code keeps current through targeted add, remove and refresh calls.
 * loadProductCache is the entry point. It first compares the Alert table size with the heap to
 * choose between caching full alert rows and caching only entity keys. It then loads threshold
 * profiles, adaptive thresholds, entity-to-profile mappings, dependent devices, group rules,
 * capacity-planning attribute tables, server properties, the license expiry date and the
 * agent-to-resource mapping. Most getters read only these maps; a few query the database on a miss
 * and store the answer. Other methods rewrite conf files and startup scripts and mirror the
 * changes into threadsMap, dbparamsMap and jvmParamsMap, or queue configuration snapshots for a
 * managed server through MASSyncUtil.
 */
package com.adventnet.appmanager.dbcache;

import com.adventnet.appmanager.customfields.MyFieldSyncUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAdaptiveThresholdApplier;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.AlertMarkerHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.wsm.util.FileUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.APISyncTaskMeta;
import com.adventnet.appmanager.util.APMInsightCommonUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnableOrDisableSsl;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.ReportDataUtilities;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.metrack.util.TrackerUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every cache lives in a static field, so all callers share one copy; the instance kept in
 * cacheHandler exists so the refresh timer can reach the instance methods.
 */
public class AMCacheHandler{
	/**
	 * Set to true only when loadProductCache chooses to load full alert rows; refreshEventCache
	 * and the daily refresh task do nothing while it is false.
	 */
	public static boolean isCache = false;
	private static AMCacheHandler cacheHandler = null;
	/**
	 * Latest alert per entity key (resourceId_attributeId), each value holding RESOURCE, MESSAGE,
	 * SEVERITY, PREVIOUSSEVERITY, CATEGORY and TIME as strings.
	 */
	public static ConcurrentHashMap<String, HashMap<String, String>> events = new ConcurrentHashMap<>();
	/**
	 * Maps a resource ID (the text before the first underscore of an entity) to every entity seen
	 * for it; populateEntity swaps in a new set per key instead of changing the old one.
	 */
	public static ConcurrentHashMap<String, HashSet<String>> entitysAdded = new ConcurrentHashMap<>();
	/**
	 * Threshold profile ID to its AM_THRESHOLDCONFIG row as column/value strings. The three
	 * threshold value columns may later be overwritten from the float or pattern tables.
	 */
	private static ConcurrentHashMap<String, HashMap<String, String>> thresholdProfile = new ConcurrentHashMap<>();
	/**
	 * Keyed by "businessHourId_day", where day runs from 1 (Sunday) to 7 (Saturday); each value
	 * holds that day's start and end hour and minute plus SELECTEDDAYS.
	 */
	private static HashMap<String, HashMap<String, String>> businessHourDetailCache = new HashMap<>();
	/**
	 * Threshold profile ID to the adaptive configuration details returned by
	 * AMAdaptiveThresholdApplier.
	 */
	private static HashMap<Integer, HashMap<String, String>> adaptiveDetails = new HashMap<>();
	/**
	 * Entity key resourceId_attributeId to the threshold profile ID assigned to it in
	 * AM_ATTRIBUTETHRESHOLDMAPPER.
	 */
	private static ConcurrentHashMap<String, String> thresholdProfileVsEntity = new ConcurrentHashMap<>();
	/**
	 * Child resource ID to a map of parent ID to that pair's AM_DEPENDENTMONITOR row (PARENTID,
	 * CHILDID, SUPPRESS_ALERTS, PARENT_AVAILABILITYID).
	 */
	private static ConcurrentHashMap<String, HashMap<String, HashMap<String, String>>> dependentDetails = new ConcurrentHashMap<>();
	/**
	 * Monitor group rules as returned by DBQueryUtil.getRuleInfoForAllMonitorGroups; entries are
	 * added but never cleared by this class.
	 */
	public static HashMap<String, HashMap> alarmRules = new HashMap<>();
	/**
	 * Dependent group ID to the HAIDs whose AM_MG_DEPENDENTGROUPS rows name it, with no repeats in
	 * each list.
	 */
	public static ConcurrentHashMap<String, List<Integer>> dependentMonitorGroupRulesCache = new ConcurrentHashMap<>();
	/**
	 * License expiry parsed by cacheAMSProps; null when the AMS module properties are absent.
	 */
	private static Date amsExpiryDate = null;
	private static String amsMessage = null;
	/**
	 * Resource-type name to its [CPU, memory, disk] attribute IDs for one OS family;
	 * cacheMapsForCapacityPlanning replaces each of these references with a newly built map.
	 */
	public static ConcurrentHashMap<String, ArrayList> windowsCPUMemoryMapping = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, ArrayList> linuxCPUMemoryMapping = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, ArrayList> allServersCPUMemoryMapping = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, ArrayList> aixCPUMemoryMapping = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, ArrayList> freeBSDCPUMemoryMapping = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, ArrayList> hpuxCPUMemoryMapping = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, ArrayList> macCPUMemoryMapping = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, ArrayList> novellCPUMemoryMapping = new ConcurrentHashMap<>();
	public static ConcurrentHashMap<String, ArrayList> sunSolarisCPUMemoryMapping = new ConcurrentHashMap<>();
	/**
	 * Attribute ID lists from getServerCPUMemoryList for all, CPU-only, memory-only and disk-only
	 * capacity planning; each is replaced wholesale on load.
	 */
	public static ArrayList allServerListCapacityPlanning = new ArrayList();
	public static ArrayList cpuServerListCapacityPlanning = new ArrayList();
	public static ArrayList memoryServerListCapacityPlanning = new ArrayList();
	public static ArrayList diskServerListCapacityPlanning = new ArrayList();
    /**
     * Attribute ID to category, family image and image path, built by getCpuMemMapping.
     */
    public static Properties cpuMemProps = new Properties();
	public static String cpuStringSequence = "";
    /**
     * Virtual resource type name to its image path with any "@" suffix removed.
     */
    public static Properties virtualServerAttributesProps = new Properties();
	/**
	 * Contents of ../conf/AMServer.properties; loadAMServerProperties clears and refills this same
	 * object, so references held by callers stay current.
	 */
	public static Properties amServerProperties = new Properties();
	public static List underMaintenanceList = Collections.synchronizedList(new ArrayList());
	/**
	 * Key "0" holds database_params.conf values such as NON_TRANS_CONNECTIONS; key "2" holds only
	 * the am.db.sqlJdbcDriver flag, set on MSSQL.
	 */
	public static HashMap<String, HashMap>dbparamsMap=new HashMap<String, HashMap>();
	/**
	 * Key "0" holds maxHeap and maxPermgenSize in MB, as read from or written to the startup
	 * script.
	 */
	public static HashMap<String, HashMap>jvmParamsMap=new HashMap<String, HashMap>();
	/**
	 * Key "0" holds thread counts from threads.conf, keyed by thread type name.
	 */
	public static HashMap<String, HashMap>threadsMap=new HashMap<String, HashMap>();
	/**
	 * Resource IDs that isSuppressAlertsDuringMaintenance treats as suppressed, checked directly
	 * and through their parent.
	 */
	public static Set<String> dataCollectionResourceId = new HashSet<String>();
	/**
	 * Memo for isSuppressAlertsDuringMaintenance: resource ID to the last parent ID returned by
	 * ParentChildRelationalUtil, or to itself when none is returned.
	 */
	private static HashMap<String, String> childVsParentResourceId = new HashMap<>();
	/**
	 * Resource ID to the name of the thread recorded for its data collection, used by
	 * isDataCollectionCall.
	 */
	private static HashMap<String, String> dcResourceIdVsThreadNameCache = new HashMap<>();
	private static HashMap<Long, Object> lamaIntegrationCache = new HashMap<Long, Object>();
	private static HashMap<Long, HashMap<String, Integer>>lamaIntegrationStatusCache = new HashMap<Long, HashMap<String, Integer>>();
	/**
	 * HAIDs held in the exempt set; removeMgRcaExemptOnClear removes them and stores the rest as a
	 * comma list in METRACKDETAILS under module MGRCA.
	 */
	public static final Set<String> MG_RCA_EXEMPT_HAIDS = ConcurrentHashMap.newKeySet();
	public static volatile boolean mgRcaExemptLoaded = false;
	/**
	 * Serialises removal from MG_RCA_EXEMPT_HAIDS with persisting the remaining list, so two
	 * clears cannot write interleaved lists.
	 */
	private static final Object MG_RCA_EXEMPT_LOCK = new Object();
	/**
	 * Resource ID to agent key; -1 marks a resource already looked up with no mapping row. The
	 * field is volatile because loadServerAgentAppMappingCache swaps in whole new maps.
	 */
	private static volatile Map<Long, Long> resourceIdVsAgentKey = new ConcurrentHashMap<>();
	/**
	 * Reverse of resourceIdVsAgentKey: agent key to the concurrent set of its resource IDs; -1
	 * keys are never added here.
	 */
	private static volatile Map<Long, Set<Long>> agentKeyVsResourceIds = new ConcurrentHashMap<>();
	/**
	 * Becomes true only after a full load of AM_SERVER_AGENT_APP_MAPPING succeeds.
	 */
	private static volatile boolean serverAgentAppMappingCacheLoaded = false;


	public static void main(String[] args){

	}

	/**
	 * Builds every cache in a fixed order. Most steps catch their own errors, but an exception
	 * that reaches here skips all the steps after it and is only logged.
	 */
	public static void loadProductCache(){
		try{
			// Created on first call and then reused, so repeated calls share the instance that the
			// refresh timer also uses.
			if(cacheHandler == null){
				cacheHandler = new AMCacheHandler();
			}
			// Returns 0 when the size query fails, which makes the full alert cache condition
			// below easier to meet.
			long alertDataSize = getAlertDataSize();
			long JVMHeapSizeinMB = Runtime.getRuntime().maxMemory() / (1024 * 1024);

			AMLog.info("AMCacheHandler ::  loadProductCache()" + " :: Alert table size: " + alertDataSize + " MB, JVM Heap Memory size: " + JVMHeapSizeinMB + " MB");

			// Full alert rows are cached only when half the maximum heap exceeds the Alert table
			// size and am.alarm.cache.disabled is false. For example, a 4096 MB heap gives 2048,
			// so a 1500 MB table is cached in full while a 2500 MB table gets entity keys only.
			if (JVMHeapSizeinMB / 2 > alertDataSize && !DBUtil.getGlobalConfigValueasBoolean("am.alarm.cache.disabled")) {
				cacheHandler.cacheAllLatestEvents();
				isCache = true;
			} else {
				// Entity-only mode leaves isCache false, so the refresh scheduler below is not
				// started.
				cacheHandler.cacheEntitysAdded();
			}
			cacheHandler.cacheThresholdProfiles();
			cacheHandler.cacheAdaptiveThresholdProfileDetails();
			cacheHandler.cacheThresholdProfileVsEntity();
			cacheHandler.cacheDependentDeviceDetails();		
			// Must run after isCache is decided, because the scheduler returns at once when it is
			// false.
			initiateAlertCacheRefreshScheduler();
			// Also loads the dependent monitor group mappings, unless no monitor groups exist.
			cacheHandler.cacheRulesInMemory();
			cacheHandler.cacheMapsForCapacityPlanning();
			loadAMServerProperties();
			cacheHandler.cacheAMSProps();
			// Loaded last; a failure here is logged inside and leaves
			// serverAgentAppMappingCacheLoaded false.
			loadServerAgentAppMappingCache();

		}
		catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("AMCacheHandler" + " :: " + "loadProductCache()" + " :: " + "Error while caching data. Error Message: " + ex.getMessage());
		}
	}

	/**
	 * <p>Reloads the event cache with fresh data from the DB.</p>
	 */
	public void refreshEventCache(){
		// Keeps entity-only mode from loading alert rows that startup chose not to hold in memory.
		if (!isCache) {
			AMLog.info("AMCacheHandler" + " :: " + "refreshEventCache()" + " :: " + "Alert cache is disabled or not built. Skipping cache refresh. isCache = " + isCache);
			return;
		}
		// Existing entries are overwritten in place and new entities are added; entries for
		// entities missing from the new result stay in events.
		cacheAllLatestEvents();
	}

	/**
	 * <p>Queries the data for the latest Alert details from DB and caches it in a ConcurrentHashMap.</p>
	 */
	private void cacheAllLatestEvents() {
		// Reads the latest alert for every entity of primary and secondary managed objects and
		// writes it into events, then registers the entities by resource.
		final long startTime = System.currentTimeMillis();

		ResultSet rs = null;
		int severity = 0, previousSeverity = 0;
		try {

			// UNION ALL keeps duplicate rows, so when an entity appears in several rows the last
			// row read wins, since each one overwrites the same map.
			final String entityQuery = "SELECT SOURCE AS RESOURCE,MMESSAGE AS MESSAGE, SEVERITY, PREVIOUSSEVERITY, CATEGORY, ENTITY, MODTIME as TIME FROM Alert INNER JOIN AM_ManagedObject ON Alert.SOURCE=RESOURCEID WHERE ENTITY!='-1' "
					+ "UNION ALL "
					+ "SELECT SOURCE AS RESOURCE,MMESSAGE AS MESSAGE, SEVERITY, PREVIOUSSEVERITY, CATEGORY, ENTITY, MODTIME as TIME FROM Alert INNER JOIN AM_Secondary_ManagedObject ON Alert.SOURCE=RESOURCEID WHERE ENTITY!='-1'";

			rs = AMConnectionPool.executeQueryStmt(entityQuery);
			while (rs.next()) {
				try {
					severity = rs.getInt("SEVERITY");
					previousSeverity = rs.getInt("PREVIOUSSEVERITY");

					String entity = rs.getString("ENTITY");
					// computeIfAbsent reuses an entity's existing map, so a reader holding that
					// map sees its fields change one at a time during a refresh.
					HashMap<String, String> eventInfoMap = events.computeIfAbsent(entity, k -> new HashMap<String, String>());
					eventInfoMap.put("RESOURCE", rs.getString("RESOURCE"));
					eventInfoMap.put("MESSAGE", rs.getString("MESSAGE"));
					eventInfoMap.put("SEVERITY", String.valueOf(severity));
					eventInfoMap.put("CATEGORY", rs.getString("CATEGORY"));
					eventInfoMap.put("TIME", rs.getString("TIME"));
					eventInfoMap.put("PREVIOUSSEVERITY", String.valueOf(previousSeverity));

					// Passes the same severity pair to AMEventRelationHandler so its alert view
					// matches events.
					AMEventRelationHandler.setAlertCache(entity, previousSeverity, severity);
				} catch (Exception ex) {
					AMLog.debug("AMCacheHandler" + " :: " + "cacheAllLatestEvents()" + " :: " + "Error while caching the Individual latest Alert. Error Message: " + ex.getMessage());
				}
			}

			// Runs over every key in events, including entities cached by earlier loads.
			populateEntity(events.keySet());

			final long endTime = System.currentTimeMillis();
			final long totalTime = endTime - startTime;
			AMLog.debug("AMCacheHandler" + " :: " + "cacheAllLatestEvents()" + " :: " + "Total Time Taken for Updating Alert cache " + totalTime +" milliSeconds");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMCacheHandler" + " :: " + "cacheAllLatestEvents()" + " :: " + "Error while caching the latest Alert. Error Message: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * <p>Reloads the entity list with fresh data from the DB.</p>
	 * @param entityQuery - <i> Query to fetch the entity and other details from the DB</i>
	 */
	public void refreshEntityList(String entityQuery) {
		// The caller's query must return an Entity column; the entities it returns are merged into
		// entitysAdded, and nothing is removed.
		cacheEntitysAdded(entityQuery);
	}

	/**
	 * <p>Queries the data for all entities from DB and caches it in a ConcurrentHashMap.</p>
	 */
	private void cacheEntitysAdded() {
		// Null makes cacheEntitysAdded use its default query over all alert entities.
		this.cacheEntitysAdded(null);
	}


	/**
	 * <p>Queries the data for the entities from DB and caches it in a ConcurrentHashMap.</p>
	 * @param entityQuery - <i> Query to fetch the entity and other details from the DB</i>
	 */
	private void cacheEntitysAdded(String entityQuery) {
		final long startTime = System.currentTimeMillis();
		Set<String> entityList = new HashSet<>();
		ResultSet result = null;
		try {
			if (entityQuery == null) {
				// UNION removes duplicate entities across the two managed object tables, and the
				// -1 entity is excluded.
				entityQuery = "SELECT DISTINCT ENTITY FROM Alert INNER JOIN AM_ManagedObject ON Alert.SOURCE=RESOURCEID WHERE ENTITY!='-1' UNION SELECT DISTINCT ENTITY FROM Alert INNER JOIN AM_Secondary_ManagedObject ON Alert.SOURCE=RESOURCEID WHERE ENTITY!='-1'";
			}

			result = AMConnectionPool.executeQueryStmt(entityQuery);
			while (result.next()) {
				entityList.add(result.getString("Entity"));
			}

			// Unlike cacheAllLatestEvents, this fills only entitysAdded and leaves events empty.
			populateEntity(entityList);
			AMLog.debug("AMCacheHandler" + " :: " + "cacheEntitysAdded()" + " :: " + "Total Time Taken for caching the entity list " + (System.currentTimeMillis() - startTime) + " milliSeconds");
		} catch (Exception ex) {
			AMLog.debug("AMCacheHandler" + " :: " + "cacheEntitysAdded()" + " :: " + "Error while caching the entity list. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(result);
		}
	}

	/**
	 * Groups entities by resource ID and merges them into entitysAdded. For example, 101_708 and
	 * 101_702 both go under key 101, and an entity with no underscore becomes its own key. A null
	 * or empty set does nothing.
	 */
	private void populateEntity(Set<String>entityList){
		if(entityList == null || entityList.isEmpty()){
			return;
		}

		HashMap<String, HashSet<String>> entityListByResourceId = new HashMap<>();
		for (String entity : entityList) {
			// Skips null, the literal ENTITY and the -1 placeholder.
			if (entity != null && !"ENTITY".equals(entity) && !"-1".equals(entity)) {
				// Limit 2 splits only at the first underscore; only the prefix is used as the key.
				String[] resourceAttributeId = entity.split("_", 2);
				String resourceId = resourceAttributeId[0];

				HashSet<String> entities = entityListByResourceId.computeIfAbsent(resourceId, key -> new HashSet<>());
				entities.add(entity);
			}
		}

		for (Map.Entry<String, HashSet<String>> entry : entityListByResourceId.entrySet()) {
			// compute copies the current set before adding, so a reader iterating the old set is
			// undisturbed and each key is updated atomically.
			entitysAdded.compute(entry.getKey(), (k, v) -> {
				HashSet<String> set = v == null ? new HashSet<String>() : new HashSet<String>(v);
				set.addAll(entry.getValue());
				return set;
			});
		}
	}

	/**
	 * <p>Queries the data for the all the threshold profiles from DB and caches it in a ConcurrentHashMap.</p>
	 */
	public static void cacheThresholdProfiles() {
		// Loads every threshold profile, preloads the business hours each one names, then overlays
		// float and pattern threshold values.
		final long startTime = System.currentTimeMillis();

		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt("select * from AM_THRESHOLDCONFIG");
			while (result.next()) {
				try {
					// Stored before BUSINESSHOURS_ID is parsed, so a bad business hour value loses
					// only the business-hour preload, not the profile.
					thresholdProfile.put(result.getString("ID"), DBUtil.getHashMapfromResultSetRow(result));
					Integer businessHourID = Integer.parseInt(result.getString("BUSINESSHOURS_ID"));
					// Zero means the profile has no business hours, so there is nothing to load.
					if (businessHourID != 0) {
						addBHdetails_intoBHCache(businessHourID);
					}
				} catch (Exception ex) {
					AMLog.debug("AMCacheHandler :: cacheThresholdProfiles() :: Error while caching threshold profile row :: Error Message:" + ex.getMessage());
				}
			}
			// Runs once after all rows are in, because the overlay skips IDs that have no cached
			// profile.
			updateString_FloatThresholdValues();
			AMLog.debug("AMCacheHandler :: cacheThresholdProfiles() :: Total Time Taken for caching threshold profiles " + (System.currentTimeMillis() - startTime) + " milliSeconds");
		} catch (Exception e) {
			AMLog.debug("AMCacheHandler :: cacheThresholdProfiles() :: Error while caching threshold profiles. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(result);
		}
	}

	private static void updateString_FloatThresholdValues() {
		updateString_FloatThresholdValues(null);
	}

	/**
	 * For one profile, TYPE 4 reads AM_FLOAT_THRESHOLDCONFIG and TYPE 3 reads
	 * AM_PATTERNMATCHERCONFIG, and other types keep their base values. With null, both tables are
	 * read in full, passing ID 0 so that no WHERE clause is added.
	 */
	private static void updateString_FloatThresholdValues(String thresholdId) {
		try {
			if (thresholdId != null) {
				// The profile must already be in thresholdProfile, so callers store it first and
				// then call this.
				HashMap<String, String> thresholdInfo = getThresholdProfile(thresholdId);
				if (thresholdInfo != null && "4".equals(thresholdInfo.get("TYPE"))) {
					updateString_FloatThresholdsCache(Long.valueOf(thresholdId), "AM_FLOAT_THRESHOLDCONFIG");
				} else if (thresholdInfo != null && "3".equals(thresholdInfo.get("TYPE"))) {
					updateString_FloatThresholdsCache(Long.valueOf(thresholdId), "AM_PATTERNMATCHERCONFIG");
				}
			} else {
				updateString_FloatThresholdsCache(0, "AM_PATTERNMATCHERCONFIG");
				updateString_FloatThresholdsCache(0, "AM_FLOAT_THRESHOLDCONFIG");
			}
		} catch (Exception ex) {
			AMLog.debug("AMCacheHandler :: updateString_FloatThresholdValues() :: Error while updating string/float threshold values. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Overwrites CRITICAL, WARNING and INFO threshold values of cached profiles with those from
	 * the named table. An ID of 0 reads every row. Rows whose ID has no cached profile are
	 * skipped, so a profile cached later needs another call.
	 */
	private static void updateString_FloatThresholdsCache(long thresholdID, String tableName) {
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			// The table name is concatenated into SQL, so it first goes through
			// AMSecurityUtil.matchTableNamePattern; a null result ends the method with nothing
			// changed.
			String thresholdTableName = AMSecurityUtil.matchTableNamePattern(tableName);
			if (thresholdTableName == null) {
				return;
			}

			boolean isSpecificThreshold = thresholdID != 0;

			// For example, ID 12 on the float table gives "select ID,... from
			// AM_FLOAT_THRESHOLDCONFIG where ID=?" bound to 12.
			String query = "select ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE from " + thresholdTableName + (isSpecificThreshold ? " where ID=?" : "");
			ps = AMConnectionPool.getPreparedStatement(query);
			if (isSpecificThreshold) {
				ps.setLong(1, thresholdID);
			}
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {
				try {
					String id = rs.getString("ID");
					HashMap<String, String> thresholdInfo = getThresholdProfile(id);
					if (thresholdInfo == null) {
						AMLog.debug("AMCacheHandler :: updateString_FloatThresholdsCache :: No cached threshold profile for ID " + id + "; skipping.");
						continue;
					}

					// Changes the cached map in place, which is the same object
					// getThresholdProfile hands out.
					thresholdInfo.put("CRITICALTHRESHOLDVALUE", rs.getString("CRITICALTHRESHOLDVALUE"));
					thresholdInfo.put("WARNINGTHRESHOLDVALUE", rs.getString("WARNINGTHRESHOLDVALUE"));
					thresholdInfo.put("INFOTHRESHOLDVALUE", rs.getString("INFOTHRESHOLDVALUE"));
				} catch (Exception e) {
					AMLog.debug("AMCacheHandler :: updateString_FloatThresholdsCache :: Exception while getting individual float threshold. Error :: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMCacheHandler :: updateString_FloatThresholdsCache() :: Error while updating string/float thresholds cache. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * <p>Returns the details of the specified Threshold Profile from the thresholdProfile Map for the specified threshold ID.</p>
	 * @param thresholdId
	 * @return HashMap
	 */
	public static HashMap<String, String> getThresholdProfile(String thresholdId) {
		// Returns the live cached map, not a copy, or null for an unknown ID; changes made by a
		// caller change the cache.
		return thresholdProfile.get(thresholdId);
	}


	/**
	 * <p>Returns the Threshold ID from the thresholdProfileVsEntity Hashmap cache for the given entity</p>
	 * @param resourceId
	 * @param attributeId
	 * @return String -  Threshold profile ID
	 */
	public static String getThresholdId(String resourceId, String attributeId) {
		// Builds the same resourceId_attributeId key used by cacheThresholdProfileVsEntity.
		return thresholdProfileVsEntity.get(resourceId+"_"+attributeId);
	}

	/**
	 * <p>Fetches the last configured Threshold Profile from the DB and caches it in a ConcurrentHashMap.</p>
	 */
	public static void setThresholdProfileinCache(){
		// Treats the row with the highest ID as the most recently configured profile and caches
		// only that one.
		ResultSet result = null;
		try{
			// DBQueryUtil.getTopNValues limits the descending query to one row.
			result = AMConnectionPool.executeQueryStmt(DBQueryUtil.getTopNValues("select * from AM_THRESHOLDCONFIG order by ID desc", 1));
			if(result.next()){
				thresholdProfile.put(result.getString("ID"), DBUtil.getHashMapfromResultSetRow(result));
				updateString_FloatThresholdValues(result.getString("ID"));
			}
		}
		catch(Exception e){
			AMLog.debug("AMCacheHandler" + " :: " + "setThresholdProfileinCache()" + " :: " + "Error while caching the last configured threshold profile. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(result);
		}
	}

	/**
	 * <p>Adds the latest configured Threshold Profile to the cache.</p>
	 * @param thresholdId
	 */
	public static void setThresholdProfileinCache(int thresholdId) {
		// Converts the int ID to text and reuses the list version.
		ArrayList<String> thresholdIds = new ArrayList<>();
		thresholdIds.add(String.valueOf(thresholdId));
		setThresholdProfileinCache(thresholdIds);
	}


	/**
	 * <p>Adds the latest configured Threshold Profile to the cache.</p>
	 * @param thresholdId
	 */
	public static void setThresholdProfileinCache(String thresholdId){
		ArrayList<String> thresholdIds = new ArrayList<>();
		thresholdIds.add(thresholdId);
		setThresholdProfileinCache(thresholdIds);
	}

	/**
	 * <p>Adds the latest configured Threshold Profile to the cache.</p>
	 * @param thresholdIds
	 */
	public static void setThresholdProfileinCache(ArrayList<String> thresholdIds){
		// Reloads the given profiles with one IN query and overlays float or pattern values for
		// each. A null or empty list does nothing. Each ID must parse as a long; a bad one aborts
		// the call before the query runs, so none are cached.
		ResultSet result = null;
		PreparedStatement ps = null;
		try {
			if (thresholdIds == null || thresholdIds.isEmpty()) {
				return;
			}
			// The helper supplies one placeholder per ID, which the loop binds in list order
			// starting at 1.
			final String selectQuery = "select * from AM_THRESHOLDCONFIG where ID"+ DBQueryUtil.getInPreparedStmt(thresholdIds.size()) +"order by ID desc";
			ps = AMConnectionPool.getPreparedStatement(selectQuery);

			for (int i = 0; i < thresholdIds.size(); i++) {
				ps.setLong((i + 1), Long.valueOf(String.valueOf(thresholdIds.get(i))));
			}
			result = AMConnectionPool.executeQuery(ps);
			while (result.next()) {
				thresholdProfile.put(result.getString("ID"), DBUtil.getHashMapfromResultSetRow(result));
				updateString_FloatThresholdValues(result.getString("ID"));
			}
		} catch (Exception e) {
			AMLog.debug("AMCacheHandler" + " :: " + "setThresholdProfileinCache()" + " :: " + "Error while caching the threshold profiles. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(result, ps);
		}
	}

	/**
	 * Stores the caller's map object itself; the float or pattern overlay may then change that
	 * map.
	 */
	public static void setThresholdProfileinCache(String thresholdId, HashMap<String, String> thresholdInfo){
		thresholdProfile.put(thresholdId, thresholdInfo);
		updateString_FloatThresholdValues(thresholdId);
	}

	/**
	 * <p>Removes the specified Threshold Profile from the cache.</p>
	 * @param thresholdID
	 */
	public static void deleteThresholdProfile(String thresholdID) {
		// Also drops every entity mapping that points to the profile, so getThresholdConfiguration
		// returns null for those entities instead of a missing profile.
		thresholdProfile.remove(thresholdID);
		thresholdProfileVsEntity.entrySet().removeIf(entry -> thresholdID.equals(entry.getValue()));
	}


	/**
	 * <p>Queries the threshold profile mapping of all entities from DB</p>
	 * <p>and caches it in a ConcurrentHashMap.</p>
	 */
	private void cacheThresholdProfileVsEntity() {
		// Loads every entity-to-profile mapping; rows are added to the map, and existing entries
		// are overwritten but none are removed.
		long startTime = System.currentTimeMillis();

		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt("select * from AM_ATTRIBUTETHRESHOLDMAPPER");
			while (result.next()) {
				try {
					// The key is ID_ATTRIBUTE, matching getThresholdId and
					// setThresholdconfiguration.
					thresholdProfileVsEntity.put(result.getString("ID") + "_" + result.getString("ATTRIBUTE"), result.getString("THRESHOLDCONFIGURATIONID"));
				} catch (Exception e) {
					AMLog.debug("AMCacheHandler :: cacheThresholdProfileVsEntity() :: Error while caching threshold profile vs entity row. Error Message: " + e.getMessage());
				}
			}
			AMLog.debug("AMCacheHandler :: cacheThresholdProfileVsEntity() :: Total Time Taken for caching threshold profile vs entity " + (System.currentTimeMillis() - startTime) + " milliSeconds");
		} catch (Exception e) {
			AMLog.debug("AMCacheHandler :: cacheThresholdProfileVsEntity() :: Error while caching threshold profile vs entity. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(result);
		}
	}

	/**
	 * <p>Returns the details of the Threshold Profile for the given entity from the thresholdProfileVsEntity Hashmap cache.</p>
	 * @param entity
	 * @return HashMap - cached threshold profile details
	 */
	public static HashMap<String, String> getThresholdConfiguration(String entity) {
		// Two lookups: entity to profile ID, then ID to profile. The result is null when the
		// entity is unmapped or when its profile is not cached.
		String thresholdId = thresholdProfileVsEntity.get(entity);
		if (thresholdId == null) {
			return null;
		} else {
			return thresholdProfile.get(thresholdId);
		}
	}

	public static void setThresholdconfiguration(String resourceId, String attributeId, String thresholdId) {
		setThresholdconfiguration(resourceId + "_" + attributeId, thresholdId);
	}

	/**
	 * <p>Sets the threshold profile ID for the given entity to the thresholdProfileVsEntity Hashmap cache.</p>
	 * @param entity
	 * @param thresholdId
	 */
	public static void setThresholdconfiguration(String entity, String thresholdId){
		thresholdProfileVsEntity.put(entity, thresholdId);
	}

	/**
	 * <p>Sets the threshold profile ID for the given entity to the thresholdProfileVsEntity Hashmap cache</p>
	 * @param entity
	 */
	public static void setThresholdconfiguration(String entity){
		// Reloads one entity's mapping from the DB. The entity must be resourceId_attributeId with
		// both parts numeric, otherwise the error is logged. When the DB has no row, any cached
		// entry is left as it was.
		ResultSet result = null;
		PreparedStatement ps = null;
		try{
			// Splits at every underscore; only the first two parts are bound.
			String[] resource = entity.split("_");
			ps = AMConnectionPool.getPreparedStatement("select THRESHOLDCONFIGURATIONID from AM_ATTRIBUTETHRESHOLDMAPPER where ID=? and ATTRIBUTE=?");
			ps.setLong(1, Long.valueOf(resource[0]));
            ps.setLong(2, Long.valueOf(resource[1]));
			result = AMConnectionPool.executeQuery(ps);

			if(result.next()){
				thresholdProfileVsEntity.put(entity, result.getString("THRESHOLDCONFIGURATIONID"));
			}
		}
		catch(Exception e){
			AMLog.debug("AMCacheHandler" + " :: " + "setThresholdconfiguration()" + " :: " + "Error while caching the threshold configuration. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(result, ps);
		}
	}

	/**
	 * <p>Removes the threshold profile ID of the given entity from the thresholdProfileVsEntity Hashmap cache.</p>
	 * @param resourceId
	 * @param attributeId
	 */
	public static void removeThresholdConfiguration(String resourceId, String attributeId) {
		removeThresholdConfiguration(resourceId + "_" + attributeId);
	}

	public static void removeThresholdConfiguration(String entity) {
		thresholdProfileVsEntity.remove(entity);
	}

	/**
	 * Matches the part after the first underscore; for example, attribute 708 removes both 101_708
	 * and 202_708.
	 */
	public static void removeThresholdConfigurationForAttribute(String attribute) {
		thresholdProfileVsEntity.entrySet().removeIf(entry -> attribute.equals(entry.getKey().split("_")[1]));
	}

	/**
	 * Matches the part before the first underscore; for example, resource 101 removes every 101_*
	 * mapping.
	 */
	public static void removeThresholdConfigurationForResourceId(String resourceId) {
		thresholdProfileVsEntity.entrySet().removeIf(entry -> resourceId.equals(entry.getKey().split("_")[0]));
	}

	public static boolean isAnyAdaptiveProfileExists() {
		// True once any adaptive configuration has been cached, including through
		// addAdaptiveDetailsIntoCache.
		return adaptiveDetails.size() > 0;
	}

	/**
	 * <p>Caches the Adaptive threshold Details</p>
	 */
	private void cacheAdaptiveThresholdProfileDetails(){
		long startTime = System.currentTimeMillis();

		// putAll merges into the map; configurations deleted since an earlier load stay until
		// removeAdaptiveDetailsFromCache is called.
		adaptiveDetails.putAll(AMAdaptiveThresholdApplier.getAllAdaptiveConfigDetails());
		AMLog.debug("AMCacheHandler" + " :: " + "cacheAdaptiveThresholdProfileDetails()" + " :: " + "Total Time Taken for caching adaptive threshold details " + (System.currentTimeMillis()-startTime) + " milliSeconds");
	}

	/**
	 * <p>Returns the details of the Adaptive Threshold for the given Threshold ID from the adaptiveDetails Hashdetails cache.</p>
	 * @param thresholdID
	 * @return HashMap - Adaptive Threshold Profile details
	 */
	public static HashMap<String, String> getAdaptiveDetailsFromCache(Integer thresholdID){
		// Unknown IDs get a new empty map instead of null, so callers test with isEmpty.
		return adaptiveDetails.getOrDefault(thresholdID, new HashMap<>());
	}

	/**
	 * Scans every entity mapping and, for profiles whose adaptive BASETYPE is 0, maps the entity's
	 * attribute part to the profile's BASEWEEK. For example, 101_708 on profile 5 with BASETYPE 0
	 * and BASEWEEK 2 gives 708 to 2. When several resources share an attribute, the last one
	 * iterated wins.
	 */
	public static Map<String, String> getAdaptiveThresholdDetails() {
		Map<String, String> adaptiveThresholdInfo = new HashMap<>();

		for(Map.Entry<String, String> entry : thresholdProfileVsEntity.entrySet()) {
			try {
				if(entry.getValue() == null) {
					continue;
				}

				// A non-numeric profile ID throws here and is logged for that entry only.
				Integer thresholdID = Integer.parseInt(entry.getValue());
				Map<String, String> adaptiveThresholdMap = getAdaptiveDetailsFromCache(thresholdID);
				if(adaptiveThresholdMap == null || adaptiveThresholdMap.isEmpty()) {
					continue;
				}

				String baseType = adaptiveThresholdMap.get("BASETYPE");

				if (baseType != null && 0 == Integer.parseInt(baseType)) {
					String entity = entry.getKey();
					// Everything after the first underscore, so 101_708 gives 708.
					String attributeID = entity.substring(entity.indexOf("_") + 1);

					adaptiveThresholdInfo.put(attributeID, adaptiveThresholdMap.get("BASEWEEK"));
				}
			} catch(Exception ex) {
				AMLog.debug("AMCacheHandler :: getAdaptiveThresholdDetails() :: Error while resolving adaptive threshold for entity=" + entry.getKey() + " :: Error Message: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		return adaptiveThresholdInfo;
	}

	/**
	 * <p>Caches the details of the latest Adaptive Threshold for the given Threshold ID to the adaptiveDetails HashMap cache.</p>
	 * @param adaptiveID
	 */
	public static void addAdaptiveDetailsIntoCache(Integer adaptiveID){
		// Replaces any cached entry with fresh details fetched by AMAdaptiveThresholdApplier.
		adaptiveDetails.put(adaptiveID, AMAdaptiveThresholdApplier.getAdaptiveConfigDetails(adaptiveID));
	}


	/**
	 * <p>Removes the details of the Adaptive Threshold of the given Threshold ID from the adaptiveDetails Hashmap cache</p>
	 * @param thresholdID
	 */
	public static void removeAdaptiveDetailsFromCache(Integer thresholdID) {
		if(adaptiveDetails.containsKey(thresholdID)) {
			adaptiveDetails.remove(thresholdID);
		}
	}

	/**
	 * <p> Queries the rules of all the Monitor Groups from DB and caches them in memory.</p>
	 */
	private void cacheRulesInMemory(){
		// Merges all monitor group rules into alarmRules, then loads dependent group mappings.
		// When there are no monitor groups, it returns before that second step.
		long startTime = System.currentTimeMillis();
		try {
			HashMap<String, HashMap> ruleInfo = DBQueryUtil.getRuleInfoForAllMonitorGroups();
			if (ruleInfo.isEmpty()) {
				AMLog.debug("AMCacheHandler" + " :: " + "cacheRulesInMemory()" + " :: " + "No Monitor Groups");
				return;
			}
			// putAll merges, so rules removed from the DB stay cached.
			alarmRules.putAll(ruleInfo);
			AMLog.debug("AMCacheHandler" + " :: " + "cacheRulesInMemory()" + " :: " + "Total Time Taken for caching the rules " + (System.currentTimeMillis() - startTime) + " milliSeconds");
			cacheDependentMonitorGrpsMappingRules();
		} catch (Exception ex) {
			AMLog.debug("AMCacheHandler" + " :: " + "cacheRulesInMemory()" + " :: " + "Error while caching the rules. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * <p> Queries the data for the all the dependent devices from DB and caches it in a ConcurrentHashMap.</p>
	 */
	private void cacheDependentDeviceDetails() {
		// Builds child ID to parent ID to row from AM_DEPENDENTMONITOR; a child with several
		// parents gets one entry per parent.
		final long startTime = System.currentTimeMillis();

		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT PARENTID, CHILDID, SUPPRESS_ALERTS, PARENT_AVAILABILITYID FROM AM_DEPENDENTMONITOR");
			while (rs.next()) {
				HashMap<String, String> tempMap = DBUtil.getHashMapfromResultSetRow(rs);
				String childId = tempMap.get("CHILDID");

				HashMap<String, HashMap<String, String>> parentDetails = dependentDetails.computeIfAbsent(childId, k -> new HashMap<String, HashMap<String, String>>());
				// A repeated child/parent pair overwrites the earlier row.
				parentDetails.put(tempMap.get("PARENTID"), tempMap);
			}
			AMLog.debug("AMCacheHandler" + " :: " + "cacheDependentDeviceDetails()" + " :: " + "Total Time Taken for caching the dependent device details " + (System.currentTimeMillis() - startTime) + " milliSeconds");
		} catch (Exception e) {
			AMLog.debug("AMCacheHandler" + " :: " + "cacheDependentDeviceDetails()" + " :: " + "Error while caching the dependent device details. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * temp must carry PARENTID. putIfAbsent keeps a row already cached for that parent, so this
	 * cannot update an existing dependency.
	 */
	public static void cacheDependentDevice(String resourceId, HashMap<String, String> temp) {
		String parentId = temp.get("PARENTID");

		HashMap<String, HashMap<String, String>> parentDetails = dependentDetails.computeIfAbsent(resourceId, k -> new HashMap<String, HashMap<String, String>>());
		parentDetails.putIfAbsent(parentId, temp);
	}

	public static HashMap<String, HashMap<String, String>> getDependentDevice(long resourceId) {
		return getDependentDevice(String.valueOf(resourceId));
	}

	/**
	 * <p>Returns the details of the specified Dependent Device from the dependentDetails hashmap cache for the specified resource id.</p>
	 * @param resourceId
	 * @return HashMap - <Parent ID, HashMap - dependent device details>
	 */
	public static HashMap<String, HashMap<String, String>> getDependentDevice(String resourceId){
		// Returns the live parent map for the child, or null when it has no cached dependencies.
		return dependentDetails.get(resourceId);
	}

	public static void removeDependentDevice(int resourceId) {
		removeDependentDevice(String.valueOf(resourceId));
	}

	public static void removeDependentDevice(String resourceId){
		dependentDetails.remove(resourceId);
	}



	/**
	 * <p>Removes the parent ID for the given child ID (resource ID) from both resourceId vs ParentId hashmap cache.</p>
	 * @param parentId
	 * @param childId
	 */
	public static void removeDependentDeviceForParentID(String parentId, String childId) {
		// Removes only the one parent; the child's map stays even if it becomes empty.
		HashMap<String, HashMap<String, String>> dependentMap = dependentDetails.get(childId);
		if(dependentMap != null) {
			dependentMap.remove(parentId);
		}
	}

	/**
	 * <p>Removes the Parent ID from the ResourceID(child ID) vs ParentId hashmap cache when a parent monitor is deleted.</p>
	 */
	public static void removeDependenciesOnMODeletion(String parentID) {
		// Walks every child, because dependentDetails is keyed by child and has no parent index.
		dependentDetails.forEach((childID, dependentMap) -> dependentMap.remove(parentID));
	}

	/**
	 * <p>Queries the data for the specified Monitor Groups from DB and caches it in a ConcurrentHashMap.</p>
	 */
	public static void cacheDependentMonitorGrpsMappingRules(){
		cacheDependentMonitorGrpsMappingRules(null);
	}

	/**
	 * <p>Queries the data for the specified Monitor Groups from DB and caches it in a List cache.</p>
	 * @param haid
	 */
	public static void cacheDependentMonitorGrpsMappingRules(String haid){
		// With a null haid every mapping row is loaded; otherwise only that HAID's rows. haid is
		// parsed to a long before it goes into the SQL text.
		final long startTime = System.currentTimeMillis();
		ResultSet rs = null;
		try {
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("SELECT HAID,DEPENDENTGROUPID FROM AM_MG_DEPENDENTGROUPS");
			if (haid != null) {
				queryBuilder.append(" WHERE HAID=").append(AMSecurityUtil.parseLong(haid));
			}

			rs = AMConnectionPool.executeQueryStmt(queryBuilder.toString());
			while (rs.next()) {
				// HAID must be numeric; a parse failure ends the loop and is logged, and rows
				// already read stay cached.
				int monitorGrpId = Integer.parseInt(rs.getString(1));
				String dependentMGroupId = rs.getString(2);

				// CopyOnWriteArrayList lets removeGroupfromRuleCache and readers iterate the list
				// without locking.
				List<Integer> al = dependentMonitorGroupRulesCache.computeIfAbsent(dependentMGroupId, k -> new CopyOnWriteArrayList<>());
				// The contains check keeps each list free of repeats when mappings are reloaded.
				if (!al.contains(monitorGrpId)) {
					al.add(monitorGrpId);
				}
			}
			AMLog.debug("AMCacheHandler" + " :: " + "cacheDependentMonitorGrpsMappingRules()" + " :: " + "Total Time Taken for caching dependent monitor groups mapping rules " + (System.currentTimeMillis() - startTime) + " milliSeconds");
		} catch (Exception ex) {
			AMLog.debug("AMCacheHandler" + " :: " + "cacheDependentMonitorGrpsMappingRules()" + " :: " + "Error while caching dependent monitor groups mapping rules. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * <p>Removes the Monitor Groups from the dependent Monitor group cache.</p>
	 * @param haid
	 */
	public static void removeGroupfromRuleCache(String haid){
		// Removes the HAID from every dependent group's list; empty lists stay as keys. A
		// non-numeric haid is logged and nothing changes.
		try {
			int intHaid = Integer.parseInt(haid);

			dependentMonitorGroupRulesCache.values().forEach(list -> {if(list != null) {
				// Integer.valueOf selects List.remove(Object); a plain int would call remove(int
				// index) and delete by position instead.
				list.remove(Integer.valueOf(intHaid));
			} });
		}
		catch(Exception ex){
			AMLog.debug("AMCacheHandler" + " :: " + "removeGroupfromRuleCache()" + " :: " + "Error while removing the group from the rule cache. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * <p>Schedules timer task to refresh the alert cache.</p>
	 */
	private static void initiateAlertCacheRefreshScheduler(){
		// Starts a daily task that reloads the alert cache at the configured time, but only when
		// the full alert cache was built.
		try {
			if (!isCache) {
				AMLog.debug("AMCacheHandler" + " :: " + "initiateAlertCacheRefreshScheduler()" + " :: " + "Skipping the alert cache refresh scheduler since the alert cache is not built. isCache = " + isCache);
				return;
			}

			// 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
			final long timePeriod = 1000 * 60 * 60 * 24;
			final Date firstTime = getAlertCacheRefreshFirstTime();

			// A daemon thread does not keep the JVM running at shutdown.
			final Timer timer = new Timer("AMCacheHandler_AlertCacheRefreshScheduler", true);
			// With fixed-rate scheduling, runs are timed from firstTime, so a delayed run can be
			// followed by catch-up runs in quick succession.
			timer.scheduleAtFixedRate(
					new TimerTask(){
						public void run(){
							try {
								// isCache is checked again on every run.
								if (!isCache) {
									AMLog.debug("AMCacheHandler" + " :: " + "AlertCacheRefreshScheduler" + " :: " + "Skipping this run since isCache = " + isCache);
									return;
								}

								long startTime = System.currentTimeMillis();
								cacheHandler.refreshEventCache();
								AMLog.debug("AMCacheHandler" + " :: " + "AlertCacheRefreshScheduler" + " :: " + "Alert cache refreshed in " + (System.currentTimeMillis() - startTime) + " milliSeconds.");
							}
							catch(Throwable t){
								AMLog.debug("AMCacheHandler" + " :: " + "AlertCacheRefreshScheduler" + " :: " + "Error while refreshing the alert cache. Error Message:" + t.getMessage());
								t.printStackTrace();
							}
						}
					},
					firstTime,
					timePeriod);

			AMLog.debug("AMCacheHandler" + " :: " + "initiateAlertCacheRefreshScheduler()" + " :: " + "Alert cache refresh scheduled. First run at : " + firstTime);
		}
		catch(Exception e){
			AMLog.debug("AMCacheHandler" + " :: " + "initiateAlertCacheRefreshScheduler()" + " :: " + "Error while scheduling the alert cache refresh. Error Message:" + e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * <p>Returns the Date object for the Alert cache refresh scheduler to start at the configured time, 6.30AM by default.</p>
	 * @return Date object
	 */
	private static Date getAlertCacheRefreshFirstTime() {
		// The default time is 06:30, replaced by am.alert.cache.refresh.time when it is valid
		// HH:mm, for example "23:15".
		int hour = 6;
		int minute = 30;

		try {
			// Any parsing error, such as a value with no colon, is caught below and the default is
			// kept.
			String customTime = DBUtil.getGlobalConfigValueFromCache("am.alert.cache.refresh.time");
			if (SecurityUtil.isValid(customTime)) {
				String[] time = customTime.split(":");
				int customHour = AMSecurityUtil.parseInt(time[0], true);
				int customMinute = AMSecurityUtil.parseInt(time[1], true);

				// Hour must be 0–23 and minute 0–59; for example "24:10" is rejected and 06:30 is
				// used.
				if (customHour >= 0 && customHour <= 23 && customMinute >= 0 && customMinute <= 59) {
					hour = customHour;
					minute = customMinute;
				} else {
					AMLog.info("AMCacheHandler :: getAlertCacheRefreshFirstTime() :: Invalid am.alert.cache.refresh.time value : " + customTime + ". Falling back to default 06:30.");
				}
			}
		} catch (Exception e) {
			AMLog.info("AMCacheHandler :: getAlertCacheRefreshFirstTime() :: Error while parsing am.alert.cache.refresh.time. Falling back to default 06:30. Error Message:" + e.getMessage());
		}

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, hour);
		today.set(Calendar.MINUTE, minute);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		Date firstTime = today.getTime();
		// If the time has already passed today, the first run moves to tomorrow; at 08:00 with the
		// default, the first run is 06:30 the next day.
		if (firstTime.before(new Date())) {
			today.add(Calendar.DAY_OF_MONTH, 1);
			firstTime = today.getTime();
		}
		return firstTime;
	}

	/**
	 * <p>Removes the haid from the MG exempt set cache and updates the METRACKDETAILS table</p>
	 * @param haid
	 */
	public static void removeMgRcaExemptOnClear(String haid) {
		// Checked before locking so that unknown or invalid HAIDs return quickly.
		if (!SecurityUtil.isValid(haid) || !MG_RCA_EXEMPT_HAIDS.contains(haid)) { return; }

		synchronized (MG_RCA_EXEMPT_LOCK) {
			MG_RCA_EXEMPT_HAIDS.remove(haid);

			// Joins the remaining HAIDs with commas; for example, {12, 15} becomes "12,15", in
			// whatever order the concurrent set iterates.
			StringJoiner sj = new StringJoiner(",");
			for (String exemptHaid : MG_RCA_EXEMPT_HAIDS) {
				sj.add(exemptHaid);
			}
			// Saves the remaining list even when it is empty.
			TrackerUtil.insertOrUpdateMETrackDetails("MGRCA", sj.toString(), "MGRCA");

			// The steps below run only when the last HAID is removed: the global flag is set to
			// completed and the MGRCA tracking row is deleted.
			if(!MG_RCA_EXEMPT_HAIDS.isEmpty()){ return; }

			PreparedStatement ps = null;
			try {
				DBUtil.insertOrUpdateGlobalConfigValue("am.mg.exempt.haids", "completed");

				ps = AMConnectionPool.getPreparedStatement("DELETE FROM METRACKDETAILS WHERE MODULE = ?");
				ps.setString(1, "MGRCA");
				AMConnectionPool.executeUpdateStmt(ps);
			}
			catch (Exception e) {
				AMLog.debug("AMCacheHandler :: removeMgRcaExemptOnClear() :: Error while updating global config or deleting METRACKDETAILS :: Error Message:" + e.getMessage());
			}
			finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	/**
	 * METHOD CALLED TO CACHE THE AMSERVER.PROPERTIES FILE .
	 *
	 */
	public static void loadAMServerProperties(){
		// The relative path is resolved against the process working directory.
		try(FileInputStream fisprop=new FileInputStream("../conf/AMServer.properties")){
			// The file is read into a new Properties before the shared one is cleared, so a read
			// failure leaves the old values in place.
			Properties freshProperties = new Properties();
			freshProperties.load(fisprop);
			amServerProperties.clear();
			amServerProperties.putAll(freshProperties);
		}
		catch(Exception e){
			AMLog.debug("AMCacheHandler" + " :: " + "loadAMServerProperties()" + " :: " + "Error while loading the AM server properties. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static Properties getAMServerProperties(){
		try{
			// Reloads the file when the cache is empty, for example if startup loading failed,
			// then returns the shared object itself.
			if(amServerProperties.isEmpty()){
				loadAMServerProperties();
			}
		}
		catch(Exception e){
			AMLog.debug("AMCacheHandler" + " :: " + "getAMServerProperties()" + " :: " + "Error while getting the AM server properties. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		return amServerProperties;
	}

	/**
	 * Null when the key is null or not present in the file.
	 */
	public static String getAMServerPropertiesValue(String key) {
		String value = null;
		try {
			Properties properties = AMCacheHandler.getAMServerProperties();
			if (key != null && properties.containsKey(key)) {
				value = properties.getProperty(key);
			}
		} catch (Exception e) {
			AMLog.debug("AMCacheHandler" + " :: " + "getAMServerPropertiesValue()" + " :: " + "Error while getting the AM server property value. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * <p>Caches the AMS properties.</p>
	 */
	public void cacheAMSProps(){
		// Reads the AMS module properties from Wield and parses Expiry as yyyy-MM-dd, or clears
		// the date when the module is absent, then runs Constants.checkAMSExpiry. A missing or
		// unparseable Expiry is logged and skips that check.
		try {
			Wield wield = Wield.getInstance();

			Properties amsProps = wield.getModuleProperties("AMS");
			if (amsProps != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				AMCacheHandler.setAmsExpiryDate(sdf.parse(amsProps.getProperty("Expiry")));
			} else {
				AMCacheHandler.setAmsExpiryDate(null);
			}
			Constants.checkAMSExpiry();
		} catch (Exception ex) {
			AMLog.debug("AMCacheHandler" + " :: " + "cacheAMSProps()" + " :: " + "Error while caching the AMS properties. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public static Date getAmsExpiryDate() {
		return amsExpiryDate;
	}

	public static void setAmsExpiryDate(Date amsExpiryDate) {
		AMCacheHandler.amsExpiryDate = amsExpiryDate;
	}

	public static String getAmsMessage() {
		return amsMessage;
	}

	public static void setAmsMessage(String amsMessage) {
		AMCacheHandler.amsMessage = amsMessage;
	}

	/**
	 * Returns the Alert table's data size in MB using a query suited to the DB type, or 0 when
	 * there is no row or a SQLException occurs. Other exceptions, such as a bad number in the
	 * MSSQL text, reach the caller.
	 */
	private static long getAlertDataSize() {
		long alertTableSizeInMB = 0L;
		ResultSet rs = null;
		try {
			if (DBQueryUtil.getDBType().equalsIgnoreCase("mssql")) {
				rs = AMConnectionPool.executeQueryStmt("exec sp_spaceused Alert");
				if (rs.next()) {
					// The sp_spaceused data column has the form "<n> KB"; the first token is
					// divided by 1024, so "2048000 KB" gives 2000 MB.
					long dataSizeInKB = Long.parseLong(rs.getString("data").split(" ")[0]);
					alertTableSizeInMB = dataSizeInKB / 1024;
				}
			} else if (DBQueryUtil.getDBType().equalsIgnoreCase("pgsql")) {
				rs = AMConnectionPool.executeQueryStmt("select pg_relation_size('Alert')");
				if (rs.next()) {
					long dataSizeInBytes = rs.getLong("pg_relation_size");
					// Integer division truncates; for example, 1,572,864,000 bytes gives 1500 MB.
					alertTableSizeInMB = dataSizeInBytes / 1024 / 1024;
				}
			} else {
				// Any DB type other than MSSQL and PostgreSQL is queried with MySQL-style SHOW
				// TABLE STATUS, whose Data_length is in bytes.
				rs = AMConnectionPool.executeQueryStmt("show table status where name='Alert'");
				if (rs.next()) {
					long dataSizeInBytes = rs.getLong("Data_length");
					alertTableSizeInMB = dataSizeInBytes / 1024 / 1024;
				}
			}
		} catch (SQLException e) {
			AMLog.debug("AMCacheHandler :: getAlertDataSize() :: Error while getting the alert data size. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return alertTableSizeInMB;
	}

	public static HashMap<Long, HashMap<String, Integer>> getLamaIntegrationStatusCache() {
		// Returns the live map; changes made by callers go straight into the cache.
		return AMCacheHandler.lamaIntegrationStatusCache;
	}
    
    public static void setLamaIntegrationStatusCache(long lamaID, HashMap<String, Integer> metricStatus) {
    	lamaIntegrationStatusCache.put(lamaID, metricStatus);
    }
    
    public static HashMap<Long, Object> getLamaIntegrationCache() {
		return AMCacheHandler.lamaIntegrationCache;
	}
    
    public static void setLamaIntegrationCache(long id, Object obj) {
    	lamaIntegrationCache.put(id, obj);
    }

	/**
	 * Builds both maps locally and then swaps the field references, so readers see either the old
	 * complete maps or the new ones. On failure the old maps and the loaded flag stay unchanged.
	 */
	public static void loadServerAgentAppMappingCache() {
		Map<Long, Long> resourceMap = new ConcurrentHashMap<>();
		Map<Long, Set<Long>> agentMap = new ConcurrentHashMap<>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			String query = "SELECT RESOURCEID, AGENTKEY FROM AM_SERVER_AGENT_APP_MAPPING";
			ps = AMConnectionPool.getPreparedStatement(query);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				long resourceId = rs.getLong("RESOURCEID");
				long agentKey = rs.getLong("AGENTKEY");
				resourceMap.put(resourceId, agentKey);
				// Reverse sets are concurrent, because addServerAgentAppMapping and
				// removeServerAgentAppMapping change them later.
				agentMap.computeIfAbsent(agentKey, key -> ConcurrentHashMap.newKeySet()).add(resourceId);
			}
			resourceIdVsAgentKey = resourceMap;
			agentKeyVsResourceIds = agentMap;
			serverAgentAppMappingCacheLoaded = true;
			AMLog.info("AMCacheHandler :: loadServerAgentAppMappingCache :: Loaded " + resourceMap.size() + " mappings");
		}
		catch(Exception e){
			AMLog.debug("AMCacheHandler :: loadServerAgentAppMappingCache :: Error loading cache: "+e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

		}
	}

	/**
	 * A cache hit, including a cached -1, avoids the query, so a resource with no mapping is
	 * queried only once. After a query error nothing is cached and -1 is returned, so the next
	 * call tries again.
	 */
	public static long getAgentKeyForResourceIdFromCache(long resourceId) {
		Long cached = resourceIdVsAgentKey.get(resourceId);
		if (cached != null) {
			return cached;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT AGENTKEY FROM AM_SERVER_AGENT_APP_MAPPING WHERE RESOURCEID = ?");
			ps.setLong(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				long agentKey = rs.getLong("AGENTKEY");
				// Caches the mapping in both directions before returning.
				addServerAgentAppMapping(resourceId, agentKey);
				return agentKey;
			}
			// Records the miss so later calls return -1 without a query.
			resourceIdVsAgentKey.put(resourceId, -1L);
		} catch (Exception e) {
			AMLog.debug("AMCacheHandler :: getAgentKeyForResourceIdFromCache :: Error reading app mapping for resourceId " + resourceId + " :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return -1;
	}

	/**
	 * Records a mapping in both directions. A resource that moves between agents is removed from
	 * the old agent's set. Keys below 0 are stored only in the forward map, as a no-agent marker.
	 */
	public static void addServerAgentAppMapping(long resourceId, long agentKey) {
		Long previousAgentKey = resourceIdVsAgentKey.put(resourceId, agentKey);
		// The Long is unboxed for the comparison, so keys are compared by value, not by object
		// identity.
		if (previousAgentKey != null && previousAgentKey != agentKey) {
			Set<Long> previouslyMapped = agentKeyVsResourceIds.get(previousAgentKey);
			if (previouslyMapped != null) {
				previouslyMapped.remove(resourceId);
			}
		}
		if (agentKey > -1) {
			agentKeyVsResourceIds.computeIfAbsent(agentKey, key -> ConcurrentHashMap.newKeySet()).add(resourceId);
		}
	}

	public static void removeServerAgentAppMapping(long resourceId) {
		// Clears both directions; a resource that was never mapped is a no-op.
		Long agentKey = resourceIdVsAgentKey.remove(resourceId);
		if (agentKey != null) {
			Set<Long> mapped = agentKeyVsResourceIds.get(agentKey);
			if (mapped != null) {
				mapped.remove(resourceId);
			}
		}
	}

	public static Map<Long, Long> getResourceIdVsAgentKey() {
		// The read-only view wraps the map current at call time; a later reload swaps in new maps
		// that this view does not see.
		return Collections.unmodifiableMap(resourceIdVsAgentKey);
	}

	/**
	 * <p>Fast reverse lookup from the agent cache: returns all resource IDs mapped to the given agent key.</p>
	 * <p>Returns an empty set if the mapping has not yet been cached</p>
	 * @param agentKey
	 * @return Set of resource IDs
	 */
	public static Set<Long> getResourceIdsForAgentKeyFromCache(long agentKey) {
		Set<Long> mapped = agentKeyVsResourceIds.get(agentKey);
		// The set is a read-only view of the live set, so later changes to the mapping show
		// through it.
		return mapped == null ? Collections.emptySet() : Collections.unmodifiableSet(mapped);
	}

	/**
	 * <p>Indicates whether the server agent to App mapping cache loaded or not.</p>
	 * @return boolean true or false
	 */
	public static boolean isServerAgentAppMappingCacheLoaded() {
		return serverAgentAppMappingCacheLoaded;
	}

	public static boolean isDataCollectionCall(String resId, String threadName) {
		// True only when a thread name is recorded for the resource and it equals threadName
		// exactly.
		if(dcResourceIdVsThreadNameCache.get(resId) != null && dcResourceIdVsThreadNameCache.get(resId).equals(threadName)){
			return true;
		}
		return false;
	}

	public static void setDcResourceIdVsThreadNameCache(String resId, String threadName) {
		dcResourceIdVsThreadNameCache.put(resId, threadName);
	}

	public static void removeDcResourceIdVsThreadNameCache(String resId) {
		dcResourceIdVsThreadNameCache.remove(resId);
	}

    /**
     * <p>Queries the latest Alert details with the given query and updates the event cache with the newer ones.</p>
     * @param alertQuery  <i> Query to fetch the entity and other details from the DB</i>
     */
 	public void refreshAlarmCacheInAdminServer(String alertQuery) {
 		// Merges alert rows from the given query into events. New entities are added; cached ones
 		// are replaced only when the row's TIME is later. Each update also goes to
 		// AMEventRelationHandler, and on an admin server with am.admin.exportalert set, alerts in
 		// group AppManager are passed to AlertMarkerHandler. isCache is not checked here.
 		AMLog.logSyncDebug("alertQuery in refreshAlarmCacheInAdminServer::" + alertQuery);
 		long startTime = System.currentTimeMillis();
 		try {
 			// Each entry's value is used as a map of column names to string values for one ENTITY.
 			HashMap latestAlerts = DBUtil.getResultInHashMap(alertQuery, "ENTITY", new ArrayList<String>(), true);
 			Iterator<String> entityiterator = latestAlerts.keySet().iterator();
 			while (entityiterator.hasNext()) {
 				Object key = entityiterator.next();
 				try {
 					String entity = (String) key;
 					HashMap infoFromLatestAlertsMap = (HashMap) latestAlerts.get(entity);
 					// Skips blank entities, the text "null" and the -1 placeholder.
 					if (entity != null && entity.trim().length() > 0 && !entity.trim().equalsIgnoreCase("null")) {
 						if (!entity.equals("-1")) {
 							Alert alert = new Alert();
 							HashMap<String, String> infoFromEventCacheMap = events.get(entity);
 							// ID, GROUPNAME and CREATETIME are moved onto the Alert and removed
 							// from the row map, so they are not stored in events.
 							if (infoFromLatestAlertsMap.containsKey("ID")) {
 								alert.setId(Integer.parseInt((String) infoFromLatestAlertsMap.get("ID")));
 								infoFromLatestAlertsMap.remove("ID"); 
 							}
 							if (infoFromLatestAlertsMap.containsKey("GROUPNAME")) {
 								alert.setGroupName((String) infoFromLatestAlertsMap.get("GROUPNAME"));
 								infoFromLatestAlertsMap.remove("GROUPNAME"); 
 							}
 							if (infoFromLatestAlertsMap.containsKey("CREATETIME")) {
 								alert.setCreateTime(Long.parseLong((String) infoFromLatestAlertsMap.get("CREATETIME")));
 								infoFromLatestAlertsMap.remove("CREATETIME"); 
 							}
 							alert.setEntity(entity);
 							alert.setMessage((String) infoFromLatestAlertsMap.get("MESSAGE"));
 							alert.setCategory((String) infoFromLatestAlertsMap.get("CATEGORY"));
 							alert.setSource((String) infoFromLatestAlertsMap.get("RESOURCE"));

 							AMLog.logSyncInfo("entity:" + entity + "\tinfoFromEventCacheMap:" + infoFromEventCacheMap + "\tinfoFromLatestAlertsMap:" + infoFromLatestAlertsMap);
 							if (infoFromEventCacheMap == null) {
 								// Stores the query's row map itself as the cached entry.
 								events.put(entity, infoFromLatestAlertsMap);
 								int severity = Integer.parseInt((String) infoFromLatestAlertsMap.get("SEVERITY"));
 								int previousSeverity = Integer.parseInt((String) infoFromLatestAlertsMap.get("PREVIOUSSEVERITY"));
 								AMEventRelationHandler.setAlertCache(entity, previousSeverity, severity);

 								alert.setSeverity(severity);
 								alert.setPreviousSeverity(previousSeverity);
 								if (EnterpriseUtil.isAdminServer() 
 									&& DBUtil.getServerConfigValueasBoolean("am.admin.exportalert")
 									&& "AppManager".equals(alert.getGroupName())){
 									AlertMarkerHandler.trigger(alert);
 								}
 							} else if (infoFromEventCacheMap.containsKey("TIME") && infoFromLatestAlertsMap.containsKey("TIME")) {
 								long modTimeInCache = Long.parseLong(infoFromEventCacheMap.get("TIME"));
 								long modTimeLatest = Long.parseLong((String) infoFromLatestAlertsMap.get("TIME"));
 								AMLog.logSyncInfo("entity:" + entity + "\tmodTimeInCache:" + modTimeInCache + "\tmodTimeLatest:" + modTimeLatest);
 								// Strictly newer wins: cached 1000 against latest 1000 keeps the
 								// cache, while latest 1500 replaces it.
 								if (modTimeInCache < modTimeLatest) {
 									events.put(entity, infoFromLatestAlertsMap);
 									int severity = Integer.parseInt((String) infoFromLatestAlertsMap.get("SEVERITY"));
 									int previousSeverity = Integer.parseInt((String) infoFromLatestAlertsMap.get("PREVIOUSSEVERITY"));
 									AMEventRelationHandler.setAlertCache(entity, previousSeverity, severity);

 									alert.setSeverity(severity);
 									alert.setPreviousSeverity(previousSeverity);
 									if (EnterpriseUtil.isAdminServer() 
 										&& DBUtil.getServerConfigValueasBoolean("am.admin.exportalert")
 										&& "AppManager".equals(alert.getGroupName())){
 										AlertMarkerHandler.trigger(alert);
 									}
 								}
 							}
 						}
 					}
 				} catch (Exception ex) {
 					ex.printStackTrace();
 					AMLog.logSyncErr("Error in updating the Alert cache for Entity " + key, ex);
 				}
 			}

 		} catch (Exception e) {
 			e.printStackTrace();
 			AMLog.logSyncErr("Error in updating the Alert cache", e);
 		}
 		// Runs even after an outer failure and covers every cached entity, not only the ones just
 		// merged.
 		populateEntity(events.keySet());
 		long totalTime = System.currentTimeMillis() - startTime;
 		AMLog.logSyncDebug("************* Total Time Taken for Querying Event= " + totalTime + " milliSeconds *************");
 	}

	/**
	 * <p>Caches the Attributes for the Capacity Planning Reports</p>
	 *
	 */
	private void cacheMapsForCapacityPlanning(){
		// Rebuilds every capacity-planning field from the fixed attribute tables and replaces each
		// reference, so readers keep the old object until the swap.
		try {
			// "all" matches no OS family key, so getServerCPUMemoryAttributes returns every
			// family's entries.
			allServersCPUMemoryMapping = getServerCPUMemoryAttributes("all");
			windowsCPUMemoryMapping = getServerCPUMemoryAttributes("windows");
			linuxCPUMemoryMapping = getServerCPUMemoryAttributes("linux");
			aixCPUMemoryMapping = getServerCPUMemoryAttributes("AIX");
			freeBSDCPUMemoryMapping = getServerCPUMemoryAttributes("FreeBSD / OpenBSD");
			hpuxCPUMemoryMapping = getServerCPUMemoryAttributes("HP-UX / Tru64");
			macCPUMemoryMapping = getServerCPUMemoryAttributes("Mac OS");
			novellCPUMemoryMapping = getServerCPUMemoryAttributes("Novell");
			sunSolarisCPUMemoryMapping = getServerCPUMemoryAttributes("Sun Solaris");
			allServerListCapacityPlanning = getServerCPUMemoryList("all");
            cpuServerListCapacityPlanning = getServerCPUMemoryList("cpu");
            memoryServerListCapacityPlanning = getServerCPUMemoryList("mem");
            diskServerListCapacityPlanning = getServerCPUMemoryList("disk");
			// Needs allServerListCapacityPlanning filled first, because an image path is resolved
			// for each of its IDs.
			cpuMemProps = AMCacheHandler.getCpuMemMapping(allServerListCapacityPlanning);
			getVirtualAttributesImages();
		} catch (Exception e) {
			AMLog.debug("AMCacheHandler" + " :: " + "cacheMapsForCapacityPlanning()" + " :: " + "Error while caching the capacity planning maps. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns resource-type names mapped to their [CPU, memory, disk] attribute IDs for one OS
	 * family, matched without regard to case, or for every family when the type is null or
	 * unknown. For example, "Mac OS" matches key "mac os" and returns only the mac entry.
	 */
	public static ConcurrentHashMap getServerCPUMemoryAttributes(String resourceType){

		//OS type Vs (Resource type Vs {CPU,Memory,Disk})
		LinkedHashMap<String,LinkedHashMap<String,String[]>> attributesByOsType = new LinkedHashMap<>();

		// LINUX
		LinkedHashMap<String,String[]> linux = new LinkedHashMap<>();
		linux.put("linux", new String[]{"708","702","761"});
		attributesByOsType.put("linux", linux);

		// WINDOWS
		LinkedHashMap<String,String[]> windows =  new LinkedHashMap<>();
		windows.put("windows1", new String[]{"1207","1202","1211"});
		windows.put("windows2", new String[]{"1307","1302","1311"});
		windows.put("windows3", new String[]{"1657","1652","1661"});
		windows.put("windows4", new String[]{"807","803","810"});
		windows.put("windows5", new String[]{"1957","1952","1961"});
		windows.put("windows6", new String[]{"1977","1972","1981"});
		windows.put("windows7", new String[]{"1937","1932","1941"});
		windows.put("windows8", new String[]{"40575","40573","40579"});
		windows.put("windows10", new String[]{ "40705","40703","40709"});
		windows.put("windows2012", new String[]{"40605","40603", "40609"});
		windows.put("windows2016", new String[]{"40805", "40803", "40809"});
		windows.put("windows2019", new String[]{"40905", "40903", "40909"});
		windows.put("windows11", new String[]{"42005", "42003", "42009"});
		windows.put("windows2022", new String[]{"41005", "41003", "41009"});
		windows.put("windows2025", new String[]{"43005", "43003", "43009"});
		attributesByOsType.put("windows", windows);

		// AIX
		LinkedHashMap<String,String[]> aix =  new LinkedHashMap<>();
		aix.put("aix", new String[]{"1357","1352","1363"});
		attributesByOsType.put("aix",aix);

		// FreeBsd
		LinkedHashMap<String,String[]> freeBsd =  new LinkedHashMap<>();
		freeBsd.put("freeBsd", new String[]{"1377","1372","1383"});
		attributesByOsType.put("freebsd / openbsd",freeBsd);

		// HPUX
		LinkedHashMap<String,String[]> hpux =  new LinkedHashMap<>();
		hpux.put("hpux", new String[]{"1457","1452","1460"});
		attributesByOsType.put("hp-ux / tru64",hpux);

		// MAC
		LinkedHashMap<String,String[]> mac =  new LinkedHashMap<>();
		mac.put("mac", new String[]{"1394","1392","1387"});
		attributesByOsType.put("mac os",mac);

		// NOVELL
		LinkedHashMap<String,String[]> novell =  new LinkedHashMap<>();
		novell.put("novell", new String[]{"9204","9202","9211"});
		attributesByOsType.put("novell",novell);

		// SUN
		LinkedHashMap<String,String[]> sun =  new LinkedHashMap<>();
		sun.put("sun", new String[]{"1107","1102","1113"});
		attributesByOsType.put("sun solaris",sun);

		ConcurrentHashMap<String, ArrayList> serverAttributeMap = new ConcurrentHashMap<>();

		String requested = (resourceType == null) ? null : resourceType.toLowerCase();
		// An unrecognised type leaves specificType false, so the loop includes all families.
		boolean specificType = requested != null && attributesByOsType.containsKey(requested);

		// Iterating through the OS type list
		for (Map.Entry<String,LinkedHashMap<String,String[]>> osType : attributesByOsType.entrySet()) {
			if ( specificType && !osType.getKey().equals(requested) ) {
				continue;
			}
			// Now iterating through the resource types of the OS type
			for (Map.Entry<String,String[]> attribute : osType.getValue().entrySet()){
				// Each list is a new ArrayList, so callers can change it without affecting other
				// results.
				serverAttributeMap.put(attribute.getKey(), new ArrayList<String>(Arrays.asList(attribute.getValue())));	// Adding list of attributes with resource type name as key
			}
		}
		return serverAttributeMap;
	}

	/**
	 * Accepts "cpu", "mem", "disk" or "all", ignoring case. "all" concatenates the CPU, memory and
	 * disk lists in that order; any other value gives an empty list. The IDs must match the
	 * triples in getServerCPUMemoryAttributes and getCpuMemMapping.
	 */
	public static ArrayList<String> getServerCPUMemoryList(String resType){
		ArrayList<String> allList = new ArrayList<String>();

		// For CPU monitors
		if ("cpu".equalsIgnoreCase(resType) || "all".equalsIgnoreCase(resType)) {
			allList.addAll( Arrays.asList(new String[]{"708",       //linux
					"1207","1307","1657","807","1957","1977",  //windows
					"1937","40575","40705","40605", "40805", "40905", "42005", "41005", "43005",
					"1357",     //aix
					"1107",     //sun
					"1377",
					"1457",
					"9204",
					"1394"}) );
		}

		// For Memory monitors
		if ("mem".equalsIgnoreCase(resType) || "all".equalsIgnoreCase(resType)) {
			allList.addAll( Arrays.asList(new String[]{"702",       //linux
					"1202","1302","1652","803","1952","1972",  //windows
					"1932","40573","40703","40603", "40803", "40903", "42003", "41003", "43003",
					"1352",     //aix
					"1102",     //sun
					"1372",
					"1452",
					"9202",
					"1392"}) );
		}

		// For Disk monitors
		if ("disk".equalsIgnoreCase(resType) || "all".equalsIgnoreCase(resType)) {
			allList.addAll( Arrays.asList(new String[]{"761",       //linux
					"1211","1311","1661","810","1961","1981",  //windows
					"1941","40579","40709","40609", "40809", "40909", "42009", "41009", "43009",
					"1363",     //aix
					"1113",     //sun
					"1383",
					"1460",
					"9211",
					"1387"}) );
		}

		return allList;
	}

	public static void getVirtualAttributesImages() {
		// Caches the image path for each fixed virtual resource type in
		// virtualServerAttributesProps.
		List<String> resourceList = Arrays.asList(new String[]{"Hyper-V-Server","VirtualMachine","VMWare ESX/ESXi","AzureVirtualMachine","KVM","KVMVirtualMachine","OracleVM Server","OVMVirtualMachine","RHEV Host","RHEVVirtualMachine", "Docker", "Docker Container"});
		for(String resource : resourceList){
			String imagePath = ReportDataUtilities.getImagePath(resource);
			// Everything from the first "@" is dropped, so "a@b" becomes "a".
			int index = imagePath.indexOf("@");	// to trim that portion
			if(index != -1){
				imagePath = imagePath.substring(0, index);
			}
			virtualServerAttributesProps.setProperty(resource, imagePath);
		}
	}

	/**
	 * Builds a new Properties: each attribute ID maps to cpu, mem or disk, the CPU and memory IDs
	 * get an ID_image entry naming their family, and each ID in attributeList gets an ID_imagepath
	 * from its resource type. Disk IDs get no _image entry.
	 */
	public static Properties getCpuMemMapping(ArrayList<String> attributeList){
		Properties newProps = new Properties();

		// Each row is a family key plus its [cpu, mem, disk] triples, in the same order as the
		// per-OS tables above.
		Object[][] osFamilies = {
				{"linux",        new String[][]{{"708","702","761"}}},
				{"windows",      new String[][]{
						{"1207","1202","1211"},
						{"1307","1302","1311"},
						{"1657","1652","1661"},
						{"807","803","810"},
						{"1957","1952","1961"},
						{"1977","1972","1981"},
						{"1937","1932","1941"},
						{"40575","40573","40579"},
						{"40705","40703","40709"},
						{"40605","40603","40609"},
						{"40805","40803","40809"},
						{"40905","40903","40909"},
						{"42005","42003","42009"},
						{"41005","41003","41009"},
						{"43005","43003","43009"}
				}},
				{"aix",          new String[][]{{"1357","1352","1363"}}},
				{"sun",          new String[][]{{"1107","1102","1113"}}},
				{"free",         new String[][]{{"1377","1372","1383"}}},
				{"hp",           new String[][]{{"1457","1452","1460"}}},
				{"novell",       new String[][]{{"9204","9202","9211"}}},
				{"mac",          new String[][]{{"1394","1392","1387"}}}
		};

		for(Object[] family : osFamilies){
			String image = (String) family[0];
			for(String[] triple : (String[][]) family[1]){
				String cpu = triple[0], mem = triple[1], disk = triple[2];
				newProps.setProperty(cpu, "cpu");
				newProps.setProperty(mem, "mem");
				newProps.setProperty(disk, "disk");
				newProps.setProperty(cpu + "_image", image);
				newProps.setProperty(mem + "_image", image);
			}
		}

		// resolve the image path of each given attribute
		if(attributeList != null){
			// Makes one DB query per attribute; a failure for one ID is logged and the others
			// still get their paths.
			for(String attributeID : attributeList){	// For all attributes trying to set image path
				try{
					String resourceType = getResourceTypeForAttribute(attributeID);
					String imagePath = ReportDataUtilities.getImagePath(resourceType);
					int index = imagePath.indexOf("@");	// to trim that portion
					if(index != -1){
						imagePath = imagePath.substring(0, index);
					}
					newProps.setProperty(attributeID+"_imagepath", imagePath);
				} catch (Exception e) {
					AMLog.debug("AMCacheHandler" + " :: " + "getCpuMemMapping()" + " :: " + "Error while resolving the attribute image path. Error Message: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return newProps;
	}

	/**
	 * Returns the attribute's RESOURCETYPE, the last row's when several match, or an empty string
	 * when none is found or the query fails.
	 */
	public static String getResourceTypeForAttribute(String attributeId){
		String toReturn = "";
		ResultSet set = null;
		PreparedStatement ps =null;
		try {
			ps= AMConnectionPool.getPreparedStatement("select RESOURCETYPE from AM_ATTRIBUTES where attributeid=?");
			ps.setLong(1, Long.parseLong(attributeId));
			set = AMConnectionPool.executeQuery(ps);
			while(set.next()){
				toReturn = set.getString("RESOURCETYPE");
			}
		} catch (Exception ex) {
			AMLog.debug("AMCacheHandler" + " :: " + "getResourceTypeForAttribute()" + " :: " + "Error while fetching the resource type for the attribute. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(set,ps);
		}
		return toReturn;
	}

	/**
	 * Returns haid mapped to its dependent group IDs, or an empty map when there are none. With a
	 * null haid every row is read and stored under a null key.
	 */
	public static HashMap<String, ArrayList<String>> getDependentMG(String haid){
		ResultSet rs = null;
		HashMap<String, ArrayList<String>> dependentMG = new HashMap<String, ArrayList<String>>();
		try{
			StringBuffer queryBuilder = new StringBuffer();
			queryBuilder.append("SELECT HAID,DEPENDENTGROUPID FROM AM_MG_DEPENDENTGROUPS");
			if(haid != null){
				queryBuilder.append(" WHERE HAID=").append(AMSecurityUtil.parseLong(haid));
			}
			rs = AMConnectionPool.executeQueryStmt(queryBuilder.toString());
			ArrayList<String> al = new ArrayList<>();
			while(rs.next()){
				rs.getString(1);
				String dependentMGroupId = rs.getString(2);
				al.add(dependentMGroupId);
			}
			if(!al.isEmpty()){
				dependentMG.put(haid, al);
			}
		}
		catch(Exception e){
			AMLog.debug("AMCacheHandler" + " :: " + "getDependentMG()" + " :: " + "Error while fetching the dependent monitor groups. Error Message: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return dependentMG;
	}

	/**
	 * Methods to UPDATE/Insert Props in conf file of all servers
	 */
	public static void updateOrInsertPropinConfFile(String confFilePath,String key,String value,String delimiter) throws IOException{
		// Also mirrors the change into threadsMap when the file is threads.conf.
		updateOrInsertPropinConfFile(confFilePath, key, value, delimiter, true);
	}

	/**
	 * Rewrites a conf file line by line, replacing the value for key, and appends
	 * key+delimiter+value when no line matched. With "=", a line matches when its text before the
	 * first "=" equals key, ignoring case. Otherwise whitespace tokens are scanned and the token
	 * after the key is replaced. Errors inside are printed, not rethrown.
	 */
	public static void updateOrInsertPropinConfFile(String confFilePath,String key,String value,String delimiter,boolean addToCache) throws IOException{
		File serverprop = null;
		BufferedReader bfReader = null;
		BufferedWriter bufferedwriter = null;
		try{
			// The path is resolved under the APM home folder by AMSecurityUtil.getSecureFile.
			serverprop = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, confFilePath, true);
			AMLog.info("confFilePath : "+confFilePath+"\n key :"+key+"\t value :"+value+"\n delimiter :"+delimiter);
			bfReader = new BufferedReader(new FileReader(serverprop));
			StringBuffer buffer = new StringBuffer();
			boolean keyPresent = false;
			String line = null;
			while((line = bfReader.readLine())!=null){
				if("=".equals(delimiter)){
					// indexOf is only a quick filter and "#" lines are left as they are; the exact
					// key comparison follows.
					if(line.indexOf(key)!=-1 && !line.startsWith("#")){
						String[] pars=line.split("=");
						// For example, "am.ping.retries=2" with value 3 becomes
						// "am.ping.retries=3".
						if(pars[0].equalsIgnoreCase(key)){
							line = key+"="+value;
							AMLog.info("line updated : "+line);
							keyPresent = true;
						}
					}
				}else{
					if(line.indexOf(key)!=-1 && !line.startsWith("#")){
						// For example, "DataCollection 10" with value 25 becomes "DataCollection
						// 25". The old value token is skipped, and runs of spaces collapse to
						// single spaces.
						StringTokenizer tok = new StringTokenizer(line); 
						StringBuffer strBuffer = new StringBuffer();                                                             
						do{
							String str = tok.nextToken();
							if(!str.equalsIgnoreCase(key))    {
								strBuffer.append(str).append(" ");                                 
							}else{
								strBuffer.append(str).append(" ").append(value).append(" ").toString();
								if(tok.hasMoreTokens())    {
									tok.nextToken();
								}
								keyPresent = true;
							}                                                                                                
						} while(tok.hasMoreTokens());
						line = strBuffer.toString().trim();
						AMLog.info("Line updated : "+line);  
					}
				}
				// Lines are rejoined with "\n", whatever line endings the file had.
				buffer.append(line+"\n");
			}
			if(!keyPresent){
				buffer.append(key+delimiter+value+"\n");
			}
			// FileWriter truncates the file; the buffered text reaches the file when the writer is
			// closed in finally.
			bufferedwriter = new BufferedWriter(new FileWriter(serverprop));
			bufferedwriter.write(buffer.toString());
			HashMap tempMap=new HashMap();
			// The threads.conf cache is updated only when addToCache is true, creating map "0"
			// when the cache is empty.
			if(addToCache && confFilePath.indexOf("threads.conf")!=-1){
				if(!threadsMap.isEmpty()){
					tempMap=threadsMap.get("0");
				}
				tempMap.put(key, value);
				threadsMap.put("0", tempMap);
			}
			// database_params.conf changes are always mirrored: am.db.sqlJdbcDriver goes to key
			// "2", every other key to "0".
			if(confFilePath.indexOf("database_params.conf")!=-1){
				HashMap tempMap2=new HashMap();
				if(!dbparamsMap.isEmpty()){
					if(key.equals("am.db.sqlJdbcDriver")){
						tempMap2=dbparamsMap.get("2");
					}else{
						tempMap2=dbparamsMap.get("0");
					}
				}
				tempMap2.put(key, value);
				if(key.equals("am.db.sqlJdbcDriver"))
					dbparamsMap.put("2", tempMap2);
				else
					dbparamsMap.put("0", tempMap2);
			}
		}catch (Exception exp){
			exp.printStackTrace();
		}finally{
			try{
				if(bfReader != null)
					bfReader.close();
				if(bufferedwriter != null)
					bufferedwriter.close();
			}catch (Exception exp){
				exp.printStackTrace();
			}
		}
	}

	/**
	 * Methods to UPDATE Props in conf file of all servers
	 */
	public static void updatebulkPropsinConfFile(String confFilePath, HashMap latestProps,String delimiter){
		// Replaces values only for keys already in the file; unlike updateOrInsertPropinConfFile,
		// nothing is appended for new keys.
		File serverprop = new File(confFilePath);
		AMLog.info("confFilePath : "+confFilePath+"\n latestProps :"+latestProps+"\n delimiter :"+delimiter);
		BufferedWriter bufferedwriter = null;
		BufferedReader bfReader = null;
		StringBuffer buffer = new StringBuffer();
		String line = null;
		try{
			bfReader = new BufferedReader(new FileReader(serverprop));
			while((line = bfReader.readLine())!=null){
				if("=".equals(delimiter)){
					if(!line.startsWith("#")){
						// For example, with latestProps {am.x=5}, the line "am.x=3" becomes
						// "am.x=5".
						String[] pars=line.split("=");
						if(latestProps.containsKey(pars[0])){
							line = pars[0]+"="+latestProps.get(pars[0]);
							AMLog.info("line updated : "+line);
						}
					}
				}else{
					if(!line.trim().equals("") || !line.startsWith("#")) {
						StringTokenizer tok = new StringTokenizer(line); 

						// Only lines of exactly two tokens can change; for example, "main 4" with
						// main=6 becomes "main 6".
						if(tok.countTokens() == 2) {
							String s = tok.nextToken();
							if(latestProps.containsKey(s)){
								line = s +" "+latestProps.get(s);
								AMLog.info("line updated : "+line);  
							}
						}
					}

				}
				buffer.append(line+"\n");
			}
			bufferedwriter = new BufferedWriter(new FileWriter(serverprop));
			bufferedwriter.write(buffer.toString());
			HashMap tempMap=new HashMap();
			// All of latestProps is merged into map "0"; for database_params there is no separate
			// "2" handling here.
			if(confFilePath.indexOf("threads.conf")!=-1){
				if(!threadsMap.isEmpty())
					tempMap=threadsMap.get("0");
				tempMap.putAll(latestProps);
				threadsMap.put("0", tempMap);
			}
			if(confFilePath.indexOf("database_params.conf")!=-1){
				if(!dbparamsMap.isEmpty())
					tempMap=dbparamsMap.get("0");
				tempMap.putAll(latestProps);
				dbparamsMap.put("0", tempMap);
			}
		}catch (IOException exp){
			exp.printStackTrace();
		}finally{
			try{
				if(bfReader != null)
					bfReader.close();
				if(bufferedwriter != null)
					bufferedwriter.close();
			}catch (Exception exp){
				exp.printStackTrace();
			}
		}
	}

	/**
	 * Methods to Update Non-DB global Variables for AMAddOn mapping
	 * @param latestProps
	 */
	public static void updateGlobalVariables(HashMap latestProps){
		// Copies each recognised key from latestProps into its static setting or system property;
		// unknown keys are ignored and null does nothing. Values are cast to String except
		// am.repoll.interval.enabled, which must already be a Boolean. A bad number throws and
		// leaves the keys after it unapplied.
		AMLog.info("latestProps : "+latestProps);
		if (latestProps != null) {

			if (latestProps.containsKey("am.porttestenabled")) {
				// Boolean.valueOf is true only for "true" in any case; any other text gives false.
				PingTestConstants.PORT_TESTS_ENABLED = Boolean.valueOf((String) latestProps.get("am.porttestenabled")).booleanValue();
			}
			if(latestProps.containsKey("am.server.availability.RCA.pingresponse")){
				PingTestConstants.ping_Response_RCA_Server_Enabled = Boolean.valueOf((String)latestProps.get("am.server.availability.RCA.pingresponse")).booleanValue();
			}
			
			if (latestProps.containsKey("am.enablenativeping")) {
				PingTestConstants.NATIVEPING_TESTS_ENABLED = Boolean.valueOf((String) latestProps.get("am.enablenativeping")).booleanValue();
			}
			if (latestProps.containsKey("am.portstotest")) {
				PingTestConstants.PORTS_TO_TEST = ((String)latestProps.get("am.portstotest"));
			}
			if (latestProps.containsKey("am.porttest.timeout.seconds")) {
				PingTestConstants.PORTTEST_TIMEOUT_SECONDS = Integer.parseInt((String) latestProps.get("am.porttest.timeout.seconds"));
			}
			if (latestProps.containsKey("am.ping.retries")) {
				PingTestConstants.PING_RETRIES = Integer.parseInt((String) latestProps.get("am.ping.retries"));
			}
			if (latestProps.containsKey("am.tomcattimeout")) {
				PingTestConstants.TOMCAT_TIMEOUT = Integer.parseInt((String) latestProps.get("am.tomcattimeout"));
			}
			if (latestProps.containsKey("am.pingtest.command")) {
				System.setProperty("pingcommand",(String) latestProps.get("am.pingtest.command"));
			}
			if (latestProps.containsKey("am.repoll.interval")) {
				Constants.setRepollInterval(Integer.parseInt((String) latestProps.get("am.repoll.interval")));
			}
			if (latestProps.containsKey("am.repoll.interval.enabled")) {
				// Cast directly to Boolean, so a String value here throws ClassCastException.
				Constants.setRepollEnabled((Boolean)latestProps.get("am.repoll.interval.enabled"));
			}
			if (latestProps.containsKey("am.telnet.loginTimeOut")) {
				EnterpriseUtil.settelnetLoginTimeout(Integer.parseInt((String) latestProps.get("am.telnet.loginTimeOut")));
			}
			if (latestProps.containsKey("am.cli.bulkcmd.exec.responsetimeout")) {
				Constants.setCliBulkResponseTimeout(Integer.parseInt((String) latestProps.get("am.cli.bulkcmd.exec.responsetimeout")));
			}
			if (latestProps.containsKey("am.cli.telnet.loginprompt")) {
				Constants.setTelnetLoginPrompt((String)latestProps.get("am.cli.telnet.loginprompt"));
				
			}
			if (latestProps.containsKey("am.cli.telnet.passwordprompt")) {
				Constants.setTelnetPasswordPrompt((String)latestProps.get("am.cli.telnet.passwordprompt"));
			}
			if (latestProps.containsKey("am.cli.command.bulk.execute")) {
				Constants.setCLICommandBulkExecute(Boolean.valueOf((String)latestProps.get("am.cli.command.bulk.execute")));
			}
			if (latestProps.containsKey("am.cliSession.caching")) {
				Constants.cliSessionCaching = (Boolean.valueOf((String) latestProps.get("am.cliSession.caching"))).booleanValue();
			}
			if (latestProps.containsKey("am.disks.ignore")) {
				System.setProperty("IgnoreDisks",(String) latestProps.get("am.disks.ignore"));
			}
			if (latestProps.containsKey("am.networks.ignore")) {
				System.setProperty("IgnoreNetworks",(String) latestProps.get("am.networks.ignore"));
			}
			if (latestProps.containsKey("am.errpt.hardware.ignore")) {
				System.setProperty("IgnoreErrptHardware",(String) latestProps.get("am.errpt.hardware.ignore"));
			}
			if (latestProps.containsKey("am.server.windows.resend.vbscripts")) {
				Constants.resendVbScripts = (String) latestProps.get("am.server.windows.resend.vbscripts");
			}
			if(latestProps.containsKey("am.rawdata.enabled")){
				System.setProperty("am.rawdata.enabled",(String)latestProps.get("am.rawdata.enabled"));
			}
			if(latestProps.containsKey("am.server.command.responsetimeout")){
				Constants.setCLIResponseTimeout(Integer.parseInt((String) latestProps.get("am.server.command.responsetimeout")));
			}
			if(latestProps.containsKey("am.server.cli.match.category.index")){
		        System.setProperty("am.server.cli.match.category.index",(String)latestProps.get("am.server.cli.match.category.index"));
			}
			if(latestProps.containsKey("am.cli.loginprefix")){
			    Constants.setCLILoginPrefix((String)latestProps.get("am.cli.loginprefix"));
			}
			if(latestProps.containsKey("am.wmi.encoding")){
				// Non-empty encoding sets isWMIEncoding; an empty value leaves the flag as it was.
				if(!"".equals((String) latestProps.get("am.wmi.encoding"))){
					Constants.isWMIEncoding = true;
				}
				Constants.setWmiEncoding((String) latestProps.get("am.wmi.encoding"));
			}
			if(latestProps.containsKey("am.file.contentcheckcount")){
				Constants.fContentChkCount = Integer.parseInt((String)latestProps.get("am.file.contentcheckcount"));
			}
			if(latestProps.containsKey("am.mqseries.ccsid")){
				Constants.mqccsid = (String) latestProps.get("am.mqseries.ccsid");
			}
			if(latestProps.containsKey("am.slasubgroups.enabled")){
				Constants.slaSubGroupsEnabled=(String)latestProps.get("am.slasubgroups.enabled");
			}
			if(latestProps.containsKey("am.subgroups.enabled")){
				// Normalised to "true" or "false"; any text other than "true", ignoring case,
				// gives "false".
				Constants.subGroupsEnabled=String.valueOf(Boolean.parseBoolean((String)latestProps.get("am.subgroups.enabled")));
			}
			if(latestProps.containsKey("am.oomexception.duration")){
				Constants.oomeDuration = Integer.parseInt((String)latestProps.get("am.oomexception.duration"));
			}
			if(latestProps.containsKey("am.oomexception.count")){
				Constants.oomeCount = Integer.parseInt((String)latestProps.get("am.oomexception.count"));
			}
			if(latestProps.containsKey("am.triggerheapdump.freememorymb")){
				Constants.heapDumpThresholdMB = Integer.parseInt((String)latestProps.get("am.triggerheapdump.freememorymb"));
			}
			if(latestProps.containsKey("am.report.weekStartDay")){
				Constants.weekStartDay = Integer.parseInt((String)latestProps.get("am.report.weekStartDay"));
			}
			if(latestProps.containsKey("am.expandWidgets")){
				Constants.expandWidgets = (String)latestProps.get("am.expandWidgets");
			}
			if(latestProps.containsKey("am.detailview.show")){
				Constants.showDetailView = (String)latestProps.get("am.detailview.show");
			}
			if(latestProps.containsKey("am.admin.mgstatusview.enabled")){
				System.setProperty("am.admin.mgstatusview.enabled",(String)latestProps.get("am.admin.mgstatusview.enabled"));
			}
			// Besides setting the flag, this enables or disables SSL at once through
			// EnableOrDisableSsl.
			if(latestProps.containsKey("am.ssl.enabled")){
				if(Boolean.valueOf((String)latestProps.get("am.ssl.enabled"))){
					EnterpriseUtil.isSslEnabled=true;
					EnableOrDisableSsl.EnableSsl("nmsHome");
				}
				else{
					EnterpriseUtil.isSslEnabled=false;
					EnableOrDisableSsl.DisableSsl("nmsHome");
				}

			}
			if(latestProps.containsKey("am.startmonthread.enabled")){
				System.setProperty("am.startmonthread.enabled",(String)latestProps.get("am.startmonthread.enabled"));
			}
			if(latestProps.containsKey("am.errorpoll.count")){
				Constants.setErrorPollCount(Integer.parseInt((String)latestProps.get("am.errorpoll.count")));
			}
			if(latestProps.containsKey("am.sendmonerrormail.enabled")){
				Constants.setSenderrormail((String)latestProps.get("am.sendmonerrormail.enabled"));
			}
			if(latestProps.containsKey("am.senddcstoppedmail.enabled"))
			{
				Constants.setSenddcstoppedmail((String)latestProps.get("am.senddcstoppedmail.enabled"));
			}
			if(latestProps.containsKey("am.cleanup.nonbusinesshours")){
				Constants.setOffBusinessCleanup((String)latestProps.get("am.cleanup.nonbusinesshours"));
			}
			if(latestProps.containsKey("am.subgrouplevels.count")){
				Constants.setSubGroupLevels((String)latestProps.get("am.subgrouplevels.count"));
			}
			if(latestProps.containsKey("am.dbconnection.refresh")){
				Constants.isDBRefreshEnabled = Boolean.valueOf((String)latestProps.get("am.dbconnection.refresh"));
			}
			if(latestProps.containsKey("am.querytracker.enable")){
				Constants.trackQuery = Boolean.valueOf((String)latestProps.get("am.querytracker.enable"));
			}
			if(latestProps.containsKey("am.adminserver.deletesql")){
				EnterpriseUtil.setDeleteSQLFileAfterExecution(Boolean.valueOf((String)latestProps.get("am.adminserver.deletesql")));
			}

			if((latestProps.containsKey("cmdb.xml.path"))){
				System.setProperty("cmdb.xml.path",(String)latestProps.get("cmdb.xml.path"));
			}
			if(latestProps.containsKey("am.server.maximum.thread.schedulerTask")){
				System.setProperty("am.server.maximum.thread.schedulerTask",(String)latestProps.get("am.server.maximum.thread.schedulerTask"));
			}
			if(latestProps.containsKey("am.rawdata.value")){
				System.setProperty("am.rawdata.value",(String)latestProps.get("am.rawdata.value"));
			}
			if(latestProps.containsKey("am.userResUpdateThread.schedule.interval")){
				Constants.userResourcesUpdateInterval = Integer.parseInt((String)latestProps.get("am.userResUpdateThread.schedule.interval"));
			}
			if(latestProps.containsKey("am.useresource.operations.concurrent.update")){
				Constants.doConcurrentUserResourceUpdate = Boolean.valueOf((String)latestProps.get("am.useresource.operations.concurrent.update"));
			}
			if(latestProps.containsKey("am.userresource.onLogin.update")){
				Constants.doUserResourceLoginUpdate = Boolean.valueOf((String)latestProps.get("am.userresource.onLogin.update"));
			}
			if(latestProps.containsKey("am.cam.mbeanslistsize")){
				System.setProperty("am.cam.mbeanslistsize",(String)latestProps.get("am.cam.mbeanslistsize"));
			}
			if(latestProps.containsKey("am.script.deleterow")){
				Constants.setDeleteScriptRow((String)latestProps.get("am.script.deleterow"));
			}
			if(latestProps.containsKey("am.scriptmonitor.global.exceptionlist.enable")){
				Constants.setIsseverityEnabled((String)latestProps.get("am.scriptmonitor.global.exceptionlist.enable"));
			}
			if(latestProps.containsKey("am.scriptmonitor.global.ClearException")){
				Constants.setEnableSeverityClear((String)latestProps.get("am.scriptmonitor.global.ClearException"));
			}
			if(latestProps.containsKey("am.scriptmonitor.global.CriticalException")){
				Constants.setEnableSeverityCritical((String)latestProps.get("am.scriptmonitor.global.CriticalException"));
			}
			if(latestProps.containsKey("am.scriptmonitor.global.WarningException")){
				Constants.setEnableSeverityWarning((String)latestProps.get("am.scriptmonitor.global.WarningException"));
			}
		}
	}

	/**
	 * Methods to Read all Props from the conffile threads.conf
	 */
	public static void readThreadsConfFileProps(){
		// Reads counts for the thread types in threadsToShowInUI from working/conf/threads.conf
		// into threadsMap "0" in file order. When the file cannot be read, an empty map is stored.
		BufferedReader bfReader = null;
		String line = null;
		HashMap detailsMap=new LinkedHashMap();
		String confFilePath = System.getProperty("webnms.rootdir")+File.separator+".."+File.separator+"working"+File.separator+"conf"+File.separator+"threads.conf";
		String threadsToShowInUI = "DataCollection,KeyValue_Monitor,URLMonitor,MQSeries,CustomMonitor,WebService_Monitor,QueryMonitor,main,Prometheus";
		try{
			File threadprops= new File(confFilePath);
			bfReader = new BufferedReader(new FileReader(threadprops)); 
			while((line = bfReader.readLine())!=null){
				if(!line.trim().equals("") || !line.startsWith("#")){
					StringTokenizer tok = new StringTokenizer(line);
					if(tok.countTokens() == 2) {
						String s = tok.nextToken();
						// Membership is a substring test against the comma-joined list.
						if(threadsToShowInUI.contains(s)){	
							int numb = -1;
							try{
								numb = Integer.parseInt(tok.nextToken());
							}catch(NumberFormatException e){
								numb = -1	;
							}
							// The count must be between 0 and
							// am.server.maximum.thread.schedulerTask, 200 by default;
							// "DataCollection 25" is stored as "25", while "DataCollection 300" is
							// reported and skipped.
							if(numb >=0 && numb <= Integer.parseInt(System.getProperty("am.server.maximum.thread.schedulerTask","200"))){
								detailsMap.put(s, String.valueOf(numb));
							}else	{
								StartUtil.printStr(" Invalid line in the conf file "+confFilePath+" :" +line);
							}
						}	
					}	else	{
						StartUtil.printStr(" Invalid line in the conf file "+confFilePath+" :" +line);
					}
				}
			}
		}catch (IOException e){
			StartUtil.printStr(" File read Error:" +confFilePath+": "+e);
		}
		// Replaces any earlier map, even after a read error.
		threadsMap.put("0", detailsMap);
	}

	/**
	 * Methods to Read JVMParams Props(maxHeap, maxPermgenSize) from the startup script
	 */
	public static void readJVMparamsFromStartupFile(){
		// Parses the maximum heap and metaspace sizes in MB into jvmParamsMap "0" as Integers
		// under maxHeap and maxPermgenSize. On Windows running as a service, wrapper.conf is read
		// instead of the start script. When several lines match, the last one wins.
		FileReader inputFileReader = null;
		int maxVal = -1;
		int maxPermgen = -1;
		HashMap detailsMap=new HashMap();
		String scriptFileName = null;
		boolean isService = false;
		boolean iswindows =  System.getProperty("os.name").toLowerCase().contains("windows");
		if(iswindows){
			scriptFileName = "."+File.separator+".."+File.separator+"startApplicationsManager.bat";
			if("true".equals(System.getProperty("am.server.service"))){
				isService = true;
				scriptFileName = NmsUtil.AIM_ROOT+File.separator+"conf"+ File.separator +"wrapper.conf";
			}
		}else{
			scriptFileName = "."+File.separator+".."+File.separator+"startApplicationsManager.sh";
		}
		try{
			AMLog.info("iswindows :: "+iswindows + "\t isService :: " + isService);
			AMLog.info("scriptFileName :: " + scriptFileName);
			File processFile = new File(scriptFileName);
			inputFileReader = new FileReader(processFile); 			
			BufferedReader reader = new BufferedReader( inputFileReader );
			String inLine = "";
			while( (inLine = reader.readLine()) !=null )
			{
				// In the script, "-Xmx1024m" gives 1024, the digits between -Xmx and the next "m".
				// In wrapper.conf, "wrapper.java.maxmemory=2048" gives 2048.
				if(inLine.contains("-Xmx") || inLine.contains("wrapper.java.maxmemory")) {
					if(isService && inLine.contains("wrapper.java.maxmemory")){
						int totalLen = inLine.length();
						int startIndex = inLine.lastIndexOf("=");
						maxVal = Integer.parseInt(inLine.substring(startIndex+1 , totalLen));
						detailsMap.put("maxHeap", maxVal);
					}else{
						int startIndex = inLine.indexOf("-Xmx");
						int endIndex = inLine.indexOf("m", startIndex+4);
						maxVal = Integer.parseInt(inLine.substring(startIndex+4, endIndex));
						detailsMap.put("maxHeap", maxVal);
					}
				}
				if(inLine.contains("-XX:Max") || inLine.contains("-XX:MaxMetaspaceSize")) {
					// In wrapper.conf the value runs from "MetaspaceSize=" to the last character,
					// which is dropped as the unit; "...MaxMetaspaceSize=256m" gives 256.
					if(isService && inLine.contains("-XX:MaxMetaspaceSize")) {
						int totalLen = inLine.length();
						int startIndex = inLine.lastIndexOf("MetaspaceSize=");
						maxPermgen = Integer.parseInt(inLine.substring(startIndex+14 , totalLen-1));
						detailsMap.put("maxPermgenSize", maxPermgen);
					}else{
						// In the script, "-XX:MaxMetaspaceSize=256m" gives 256; 21 is the length
						// of "-XX:MaxMetaspaceSize=".
						int startIndex = inLine.indexOf("-XX:MaxMetaspaceSize=");
						int endIndex = inLine.indexOf("m", startIndex+21);
						maxPermgen = Integer.parseInt(inLine.substring(startIndex+21, endIndex));
						detailsMap.put("maxPermgenSize", maxPermgen);
					}
				}
			}
			// Stored only after the whole file parses; an exception leaves jvmParamsMap as it was.
			jvmParamsMap.put("0", detailsMap);
			AMLog.info("jvmparamsMap :: "+jvmParamsMap);
			reader.close();
		}catch(Exception e){
			e.printStackTrace();
		} finally {
        try {
            if (inputFileReader != null) {
                inputFileReader.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }
	}

	/**
	 * Methods to Update JVMParams Props (maxHeap, maxPermgenSize) in startup script and wrapper.conf
	 */
	public static void writeJVMparamsToStartupFile(HashMap jvmparamsMap){
		// Writes heap and metaspace sizes into the start script and, on Windows, into
		// wrapper.conf. The cache is merged once the script succeeds, and wrapper.conf is
		// attempted only after that.
		String scriptFileName = null;
		boolean iswindows =  System.getProperty("os.name").toLowerCase().contains("windows");
		if(iswindows){
			scriptFileName = "."+File.separator+".."+File.separator+"startApplicationsManager.bat";
		}else{
			scriptFileName = "."+File.separator+".."+File.separator+"startApplicationsManager.sh";
		}
		try {
			boolean memoryChangedSuccessStatus=changeMemoryInFile(scriptFileName,jvmparamsMap,false);
			if(memoryChangedSuccessStatus){
				HashMap tempMap=new HashMap();
				if(!jvmParamsMap.isEmpty())
					tempMap=jvmParamsMap.get("0");
				tempMap.putAll(jvmparamsMap);
				jvmParamsMap.put("0", tempMap);
				AMLog.debug("JVM Size configured sucessfully in the startApplicationsManager script file.");
			}else{
				AMLog.debug("JVM Size configured failed in the startApplicationsManager script file.");
			}
			if(iswindows){
				String wrapperFileName = NmsUtil.AIM_ROOT+File.separator+"conf"+ File.separator +"wrapper.conf";
				if(memoryChangedSuccessStatus ){
					memoryChangedSuccessStatus=changeMemoryInFile(wrapperFileName,jvmparamsMap,true);
				}			  		  		  
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Backs up the file to conf/backup and edits it only when that copy succeeded. Returns true
	 * only when the rewritten file was written; on any error the backup is copied toward the
	 * file's directory and manual instructions are printed.
	 */
	private static boolean changeMemoryInFile(String fileName, HashMap jvmparamsMap,boolean isWrapperFile) {
		boolean toRet = false;
		File processFile = new File(fileName);
		FileReader inputFileReader = null;
		boolean backUp=false;
		String backUpDirStr = NmsUtil.AIM_ROOT+File.separator+"conf"+File.separator+"backup";
		File backUpDir = new File(backUpDirStr);
		if(!backUpDir.exists()){
			backUpDir.mkdir();
		}
		// The backup keeps the file's own name, so each run overwrites the previous backup of that
		// file.
		String backUpFileName = fileName.substring((fileName.lastIndexOf(File.separator)+1),fileName.length());
		backUpDirStr = backUpDirStr+File.separator+backUpFileName;
		if(FileUtil.checkValidFile(backUpDir) && FileUtil.checkValidFile(processFile) && FileUtil.doFileCopy(fileName, backUpDirStr)){
			backUp=true;
		}
		if(backUp && FileUtil.checkValidFile(processFile)){
			try {   
				inputFileReader = new FileReader(processFile);              
				BufferedReader reader = new BufferedReader( inputFileReader );
				String inLine = "";
				String replaceStr = "";
				StringBuffer wholeLines = new StringBuffer();
				int totalLen;
				int startIndex;
				int endIndex;
				while( (inLine = reader.readLine()) !=null )
				{
					// In wrapper.conf the whole matching line becomes wrapper.java.maxmemory=N; in
					// the script only the -Xmx token is replaced.
					if((inLine.contains("-Xmx") || inLine.contains("wrapper.java.maxmemory")) && jvmparamsMap.containsKey("maxHeap")){
						if(isWrapperFile){
							inLine = "wrapper.java.maxmemory="+jvmparamsMap.get("maxHeap");
						}else{
							totalLen = inLine.length();
							startIndex = inLine.indexOf("-Xmx");
							// The search starts at the "x" of "-Xmx", so the "m" inside the flag
							// is skipped and the unit letter is found.
							endIndex = inLine.indexOf("m", startIndex+3);
							replaceStr = "-Xmx"+jvmparamsMap.get("maxHeap")+"m";
							// endIndex+1 drops the old unit; for example, "... -Xmx512m ..." with
							// maxHeap 1024 becomes "... -Xmx1024m ...".
							inLine = inLine.substring(0, startIndex)+ replaceStr + inLine.substring(endIndex+1,totalLen);
						}
					}
					if((inLine.contains("-XX:Max") || inLine.contains("-XX:MaxMetaspaceSize")) && jvmparamsMap.containsKey("maxPermgenSize")){
						if(isWrapperFile){
							// In wrapper.conf the matching line is replaced outright by the
							// wrapper.java.additional.4 metaspace entry.
							inLine = "wrapper.java.additional.4=-XX:MaxMetaspaceSize="+jvmparamsMap.get("maxPermgenSize")+"m";
						}else{
							totalLen = inLine.length();
							startIndex = inLine.indexOf("-XX:MaxMetaspaceSize=");
							endIndex = inLine.indexOf("m", startIndex+21);
							replaceStr = "-XX:MaxMetaspaceSize="+jvmparamsMap.get("maxPermgenSize")+"m";
							inLine = inLine.substring(0, startIndex)+ replaceStr + inLine.substring(endIndex+1,totalLen);
						}
					}
					wholeLines.append(inLine+"\n");
				}  
				reader.close();         
				// The file is written only after the whole file has been read and rebuilt in
				// memory.
				FileWriter outFileWriter =new FileWriter(processFile);
				outFileWriter.write(wholeLines.toString());
				outFileWriter.close(); 
				toRet = true;
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				String source = backUpDirStr;
				String dest = processFile.getParent();
				if(FileUtil.doFileCopy(source, dest)){
					AMLog.debug("Sucessfully Restored");
				}
				logJavaMaxHeapHandlingPrints();
			}
			catch (Exception e) {
				e.printStackTrace();
				String source = backUpDirStr;
				String dest = processFile.getParent();
				if(FileUtil.doFileCopy(source, dest)){
					AMLog.debug("Sucessfully Restored");
				}
				logJavaMaxHeapHandlingPrints();
			}finally{
        try {
            if (inputFileReader != null) {
                inputFileReader.close();
            }
        } catch (Exception e) {
            // ignore
        }
    }
		}
		return toRet;
	}

	/**
	 * Prints manual heap and metaspace steps to the console; the wrapper.conf steps appear only
	 * for a Windows service.
	 */
	public static void logJavaMaxHeapHandlingPrints()
	{
		boolean iswindows =  System.getProperty("os.name").toLowerCase().contains("windows");
		SystemUtil.cout.println("\n--------------------------------------------------------------------------------------------------------------------------------- ");
		SystemUtil.cout.println("Please Stop the running build and follow the below steps to increase the java max heap : ");
		SystemUtil.cout.println("1.Go to APM Installed directory ");
		if(iswindows){
			SystemUtil.cout.println("\t Open startApplicationsManager.bat and search for the word -Xmx , beside which the java Max Heap size is present");
		}else{
			SystemUtil.cout.println("\t Open startApplicationsManager.sh and search for the word -Xmx , beside which the java Max Heap size is present");
		}
		SystemUtil.cout.println("\t eg : -Xmx1024m");
		SystemUtil.cout.println("\t try to increase this value. eg : -Xmx4096m");
		SystemUtil.cout.println("\t Similarly , search for the word XX:MaxMetaspaceSize , which represents the MaxMetaspace Size [ Max Permgen Size] and try to modify it's value to the same value that has been given in startApplicationsManager.bat.");

		if(iswindows && "true".equals(System.getProperty("am.server.service"))){
			SystemUtil.cout.println("2.Go to  "+NmsUtil.AIM_ROOT+"conf");
			SystemUtil.cout.println("\t Open wrapper.conf file and search for wrapper.java.maxmemory , which also represents the java Max Heap size. ");
			SystemUtil.cout.println("\t eg : wrapper.java.maxmemory=1024");
			SystemUtil.cout.println("\t Modify it to the same value that has been given in the startApplicationsManager.bat  ");
			SystemUtil.cout.println("\t eg : wrapper.java.maxmemory=4096");
			SystemUtil.cout.println("\t Similarly , search for the word XX:MaxMetaspaceSize , which represents the MaxMetaspace Size [ Max Permgen Size] and try to modify it's value to the same value that has been given in startApplicationsManager.bat.");
		}

		SystemUtil.cout.println("\n Save the changes and then restart the build");
		SystemUtil.cout.println("--------------------------------------------------------------------------------------------------------------------------------- \n");

	}
	/**
	 * Methods to synch all the Disable Props to MAS
	 */
	public static void synchAllDisablePropsToMAS(String serverid){
		// Turns AM_GLOBAL_DISABLECOLLECTION rows for four server types into named flags and queues
		// one POST tagged tabname showDiskIoTab. For example, "Linux#Inode Usage" becomes
		// diskInodeLinux; unlisted type/component pairs are dropped.
		ResultSet rs = null;
		// Hashtable rejects null values, so a null STATUS throws and nothing is queued.
		Hashtable servConfMap = new Hashtable();
		try{
			rs = AMConnectionPool.executeQueryStmt("select MONITORTYPE,COMPONENTNAME,STATUS from AM_GLOBAL_DISABLECOLLECTION where MONITORTYPE IN('Windows','Linux','AIX','SUN')");
			while(rs.next()){
				// The key has the form MONITORTYPE#COMPONENTNAME, matched against the cases below.
				String key = rs.getString(1)+"#"+rs.getString(2);
				String value = rs.getString(3);
				switch(key){
					case "Windows#DISK IO STATS" : servConfMap.put("diskIOWindows", value);
					break;
					case "Linux#DISK IO STATS" : servConfMap.put("diskIOLinux", value);
					break;
					case "Linux#Inode Usage" : servConfMap.put("diskInodeLinux", value);
					break;
					case "AIX#DISK IO STATS" : servConfMap.put("diskIOAix", value);
					break;
					case "AIX#Inode Usage" : servConfMap.put("diskInodeAIX", value);
					break;
					case "SUN#DISK IO STATS" : servConfMap.put("diskIOSun", value);
					break;
					case "Windows#Network Interface" : servConfMap.put("netInterfaceWindows", value);
					break;
					case "Linux#Network Interface" : servConfMap.put("netInterfaceLinux", value);
					break;
					case "AIX#Network Interface" : servConfMap.put("netInterfaceAix", value);
					break;
					case "AIX#Errpt" : servConfMap.put("errptHardwareAix", value);
					break;
					case "Linux#NTP Status" : servConfMap.put("ntpLinux", value);
					break;
					case "AIX#NTP Status" : servConfMap.put("ntpAix", value);
					break;
					case "AIX#LPAR CPU STAT" : servConfMap.put("lPARCPUStatAix", value);
					break;
				}					
			}
			servConfMap.put("tabname", "showDiskIoTab");
			MASSyncUtil.addTasktoSync(new HashMap(servConfMap), "/AppManager/xml/perfConfigs/update", serverid, "POST", 9, 2);
			AMLog.info("servConfMap : synchAllDisablePropsToMAS "+servConfMap);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Queues two batches to the same endpoint: selected AM_GLOBALCONFIG values tagged
	 * allGlobalconfigTab, then selected disable-collection statuses tagged allDisableConfigTab.
	 */
	public static void synchAllGlobalConfigToMAS(String serverid){
		ResultSet globalConfigRs = null;
		ResultSet disableConfigRs = null;
		HashMap<String, String> perfConfigMap = new HashMap<>();
		try{
			String globaConfigQuery = "SELECT NAME,VALUE FROM AM_GLOBALCONFIG WHERE NAME IN('POLLING_COUNT','SNMPversion','am.webservices.operationtime','am.haproxy.alertOnRestart','am.ping.packtosend','am.amazonEC2PrimaryKey','ALERT_JOB_SKIP','sqlJobsHistoryMaintenancePeriod','replAgentHistoryMaintenancePeriod','BACKUP_COLLECTION_PERIOD','SQLDriverType','am.mssql.datacollection.usesqljdbcdriver','dbAvailabilityCheck', 'markDatabasesDownWhenDBServerDown', 'db2AvailabilityCheck', 'allowAllRACNodestoEscalateAlarmForCommonChildMOs', 'am.wpa.noOfDaysToRetain', 'am.physicalmemory.buffer.cache.skip', 'am.host.excluded.cachebuff.mem.snmp.linux','allowAdminServerToManageSQLJob','am.license.expiry.notification.alert.enabled','am.server.dc.process.listall','am.server.dc.process.topN','usageStatistics','rumUsageStatistics','eumUsageStatistics','am.windows.server.nlb.dc','am.windows.server.printqueue.dc','opmplus.sam.license.model.v2','opmplus.sam.license.model.v1.expirydate','opmplus.sam.license.model.v2.conversion.allowed','am.sif.masking.enabled')";
			globalConfigRs = AMConnectionPool.executeQueryStmt(globaConfigQuery);
			perfConfigMap.put("tabname", "allGlobalconfigTab");
			while(globalConfigRs.next()){
				perfConfigMap.put(globalConfigRs.getString("NAME"), globalConfigRs.getString("VALUE"));
			}
			MASSyncUtil.addTasktoSync(perfConfigMap, "/AppManager/xml/perfConfigs/update", serverid, "POST", 10, 2);
			AMLog.info("AMCacheHandler : synchAllGlobalConfigToMAS for tabName : allGlobalconfigTab :: perfConfigMap :" + perfConfigMap);
			// The same map is reused for the second batch, with the tabname tag replaced.
			perfConfigMap.clear();
			String disableConfigQuery = "SELECT COMPONENTNAME,STATUS FROM AM_GLOBAL_DISABLECOLLECTION WHERE COMPONENTNAME IN('URLRESPONSES','URLDEBUG','DATABASE DETAILS','am.amazonEC2.mergeEnabled')";
			disableConfigRs = AMConnectionPool.executeQueryStmt(disableConfigQuery);
			perfConfigMap.put("tabname", "allDisableConfigTab");
			while(disableConfigRs.next()){
				perfConfigMap.put(disableConfigRs.getString("COMPONENTNAME"), disableConfigRs.getString("STATUS"));
			}
			MASSyncUtil.addTasktoSync(perfConfigMap, "/AppManager/xml/perfConfigs/update", serverid, "POST", 10, 2);
			AMLog.info("AMCacheHandler : synchAllGlobalConfigToMAS for tabName : allDisableConfigTab :: perfConfigMap :" + perfConfigMap);
		}catch(Exception e){
			AMLog.debug("AMCacheHandler : synchAllGlobalConfigToMAS ::" + e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(globalConfigRs);
			AMConnectionPool.closeResultSet(disableConfigRs);
		}

	}

	/**
	 * Sends data collection component settings in batches of 50, wrapped as
	 * {"AlldcComponent":[...]}. Rows with a TYPEID join the batch. MYSQL-DB-server rows without
	 * one are sent singly with STATUS turned into minutes: onceahour 60, onceaday 1440, never -1,
	 * otherwise 0. Server template rows then continue the same count, and a final send flushes any
	 * remainder.
	 */
	public static void synchAlldcComponentStatusToMAS(String serverid){
		ResultSet rs = null,rs1 = null;
		JSONArray dcList= new JSONArray();
		JSONObject dcObj=null;
		int count=0;
		String query = "";
		try{
			query = "SELECT MONITORTYPE.TYPEID,GLOBAL.MONITORTYPE,GLOBAL.COMPONENTNAME,GLOBAL.STATUS,MONITOR.POLL_FREQUENCY FROM AM_GLOBAL_DISABLECOLLECTION GLOBAL LEFT JOIN AM_MONITOR_TYPES MONITORTYPE ON GLOBAL.MONITORTYPE = MONITORTYPE.TYPENAME LEFT JOIN AM_MONITOR_DISABLECOLLECTION MONITOR ON TYPEID = MONITOR.RESOURCEID AND GLOBAL.COMPONENTNAME=MONITOR.COMPONENTNAME";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				// getLong gives 0 for SQL NULL, so a row with no matching monitor type goes to the
				// else branch.
				if(rs.getLong("TYPEID") > 0){
					dcObj = new JSONObject();
					dcObj.put("dcComponentsSelect", rs.getString("COMPONENTNAME"));
					// A missing POLL_FREQUENCY reads as 0.
					dcObj.put("pollingInterval", rs.getInt("POLL_FREQUENCY"));
					dcObj.put("Monitortype", rs.getString("MONITORTYPE"));
					dcObj.put("configureBy", "Monitor Type");
					dcObj.put("status", rs.getString("STATUS"));
					dcList.put(dcObj);
					count++;
					// For example, 120 qualifying rows are sent at 50 and 100, and the last 20 go
					// in the final flush.
					if(count%50==0){
						MASSyncUtil.addTasktoSync("{\"AlldcComponent\":"+dcList.toString()+"}", "/AppManager/xml/dcComponentsConfigs/update", serverid, "POST", 12, 2);
						AMLog.info("AMCacheHandler : synchAlldcComponentStatusToMAS dcList :" + dcList.toString());
						dcList = new JSONArray();
					}
				}else if("MYSQL-DB-server".equals(rs.getString("MONITORTYPE"))){
					JSONObject dcJson = new JSONObject();
					String pollingStatus = rs.getString("STATUS");
					int pollingTime = 0;
					if("onceahour".equals(pollingStatus)){
						pollingTime = 60;
					}else if("onceaday".equals(pollingStatus)){
						pollingTime = 1440;
					}else if("never".equals(pollingStatus)){
						pollingTime = -1;
					}
					dcJson.put("dcComponentsSelect",rs.getString("COMPONENTNAME"));
					dcJson.put("pollingInterval", pollingTime);
					dcJson.put("Monitortype", "MYSQL-DB-server");
					dcJson.put("configureBy", "DatabaseTab");
					dcJson.put("resourceIds","0");
					dcJson.put("isMonitorType", true);
					MASSyncUtil.addTasktoSync(dcJson.toString(), "/AppManager/xml/dcComponentsConfigs/update",serverid,"POST", 12, 2);
				}
			}
			// Joins each global setting to its server template object, named "<type>-TEMPLATE",
			// among resources below 10000000.
			query = "SELECT MONITORTYPE.RESOURCEID,GLOBAL.MONITORTYPE,GLOBAL.COMPONENTNAME,GLOBAL.STATUS,MONITOR.POLL_FREQUENCY FROM AM_GLOBAL_DISABLECOLLECTION GLOBAL JOIN AM_ManagedObject MONITORTYPE ON CONCAT(GLOBAL.MONITORTYPE, '-TEMPLATE') = MONITORTYPE.TYPE AND MONITORTYPE.RESOURCEID<10000000 AND MONITORTYPE.TYPE IN ('AIX-TEMPLATE', 'FreeBSD / OpenBSD-TEMPLATE', 'HP-UX / Tru64-TEMPLATE', 'Linux-TEMPLATE', 'Mac OS-TEMPLATE', 'Novell-TEMPLATE', 'Sun Solaris-TEMPLATE', 'Windows-TEMPLATE') LEFT JOIN AM_MONITOR_DISABLECOLLECTION MONITOR ON MONITORTYPE.RESOURCEID = MONITOR.RESOURCEID AND GLOBAL.COMPONENTNAME=MONITOR.COMPONENTNAME";
			rs1 = AMConnectionPool.executeQueryStmt(query);
			while(rs1.next()){
				// Only templates whose type supports performance polling are sent.
				if(PerformancePollingUtil.isPerformancePollingSupportServerMonitorType(rs1.getString("MONITORTYPE")))
				{
					dcObj = new JSONObject();
					dcObj.put("dcComponentsSelect", rs1.getString("COMPONENTNAME"));
					dcObj.put("pollingInterval", rs1.getInt("POLL_FREQUENCY"));
					dcObj.put("Monitortype", rs1.getString("MONITORTYPE"));
					dcObj.put("configureBy", "Monitor Type");
					dcObj.put("status", rs1.getString("STATUS"));
					dcList.put(dcObj);
					count++;
					if(count%50==0){
						MASSyncUtil.addTasktoSync("{\"AlldcComponent\":"+dcList.toString()+"}", "/AppManager/xml/dcComponentsConfigs/update", serverid, "POST", 12, 2);
						AMLog.info("AMCacheHandler : synchAlldcComponentStatusToMAS dcList :" + dcList.toString());
						dcList = new JSONArray();
					}
				}
			}
			if(dcList.length()>0){
				MASSyncUtil.addTasktoSync("{\"AlldcComponent\":"+dcList.toString()+"}", "/AppManager/xml/dcComponentsConfigs/update", serverid, "POST", 12, 2);
				AMLog.info("AMCacheHandler : synchAlldcComponentStatusToMAS dcList :" + dcList.toString());
			}
		}catch(Exception e){
			AMLog.debug("AMCacheHandler : synchAlldcComponentStatusToMAS ::" + e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closeResultSet(rs1);
		}
	}

	/**
	 * Methods to synch all the conf Props to MAS
	 */
	public static boolean synchAllConfFilePropsToMAS(String serverid){
		// Full configuration push to a managed server, in this order: visible AM_SERVERCONFIG
		// rows, disable flags, DC components, global config, DC settings, action settings, monitor
		// DC settings, admin metrics on an admin server, then DB, thread and JVM snapshots, then
		// custom fields. Returns true only when the whole sequence ran without an exception; a
		// failure skips the steps after it.
		ResultSet rs = null;
		Hashtable servConfMap = new Hashtable();
		HashMap detailsMap = new HashMap();
		boolean propsSynched = false;
		try{
			// Only keys flagged SHOWKEYINUI and of types 0–8 are sent.
			rs = AMConnectionPool.executeQueryStmt("select NAME,VALUE from AM_SERVERCONFIG where TYPE in (0,1,2,3,4,5,6,7,8) and SHOWKEYINUI='true'");
			while(rs.next()){
				servConfMap.put(rs.getString("NAME"),rs.getString("VALUE"));  
			}
			MASSyncUtil.addTasktoSync(new HashMap(servConfMap), "/AppManager/xml/serverConfigs/update", serverid, "POST", 9, 2);

			synchAllDisablePropsToMAS(serverid); 

			synchAlldcComponentStatusToMAS(serverid);
			
			synchAllGlobalConfigToMAS(serverid);
			
			synchAllDCSettingsToMAS(serverid);
			
			synchAllActionAlarmSettingsToMAS(serverid);

			MonitorDCSettingsUtil.synchAllMonitorDCSettingsToMAS(serverid);
			
			if(EnterpriseUtil.isAdminServer()) {
				APMInsightCommonUtil.syncAdminMetricsToMAS(serverid);
			}

			servConfMap = new Hashtable();
			// Loads the cache on demand, so the "0" snapshot exists before it is read.
			if(dbparamsMap.isEmpty())
				getDBParamsProps();
			detailsMap = dbparamsMap.get("0");
			servConfMap.putAll(detailsMap);
			// bulksave and conffiletype tell the receiver which conf file this batch belongs to.
			servConfMap.put("bulksave", "true");
			servConfMap.put("conffiletype", "dbparams");
			MASSyncUtil.addTasktoSync(new HashMap(servConfMap), "/AppManager/xml/confFileProps/update", serverid, "POST", 9, 2);

			servConfMap = new Hashtable();
			if(threadsMap.isEmpty())
				readThreadsConfFileProps();
			detailsMap = threadsMap.get("0");
			servConfMap.putAll(detailsMap);
			servConfMap.put("bulksave", "true");
			servConfMap.put("conffiletype", "threads");
			MASSyncUtil.addTasktoSync(new HashMap(servConfMap), "/AppManager/xml/confFileProps/update", serverid, "POST", 9, 2);

			servConfMap = new Hashtable();
			if(jvmParamsMap.isEmpty())
				readJVMparamsFromStartupFile();
			detailsMap = jvmParamsMap.get("0");
			servConfMap.putAll(detailsMap);
			servConfMap.put("conffiletype", "jvmparams");
			MASSyncUtil.addTasktoSync(new HashMap(servConfMap), "/AppManager/xml/confFileProps/update", serverid, "POST", 9, 2);

			AMLog.info("servConfMap :"+servConfMap);
			propsSynched = true;
			/* Calls to update the Custom Field details */
			MyFieldSyncUtil.syncDataForNewlyAddedManagedServer(serverid);
		}
		catch(Exception e){
			propsSynched = false;
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(rs);
		}
		return propsSynched;
	}
	
	/**
	 * Sends one POST per consecutive-poll row with monitor type, component, delete flag
	 * (DELETE_STATUS 1 gives "true") and POLLSTOCHECK. The table name is replaced by its DC
	 * component name when ConfMonitorConfiguration maps one for that monitor type. A failing row
	 * is printed and skipped.
	 */
	public static void synchAllDCSettingsToMAS(String serverid) {
	    ResultSet rs = null;
		try {
			final String query = "SELECT amt.TYPENAME, ast.TABLENAME, ast.TABLEID, atcp.RESOURCEID, atcp.DELETE_STATUS, atcp.POLLSTOCHECK "
					+ "FROM AM_TABLE_CONSECUTIVE_POLLSDATA atcp JOIN AM_MONITOR_TYPES amt on amt.TYPEID=atcp.RESOURCEID " 
					+ "JOIN AM_SCRIPT_TABLES ast on ast.TABLEID=atcp.TABLEID";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				try {
					HashMap<String, String> params = new HashMap<>();
					String tableName = rs.getString("TABLENAME");
					HashMap<String, String> tableVsDCComponent = ConfMonitorConfiguration.getInstance().getMonitorVsDCComponent(rs.getString("TYPENAME"));
					if (tableVsDCComponent != null) {
						String dccComponent = tableVsDCComponent.get(tableName);
						if (dccComponent != null) {
							tableName = dccComponent;
						}
					}
					params.put("Monitortype", rs.getString("TYPENAME"));
					params.put("dcComponentsSelect", tableName);
					params.put("configureBy", "Monitor Type");
					params.put("delete", String.valueOf(rs.getInt("DELETE_STATUS") == 1));
					params.put("deleteCount", String.valueOf(rs.getInt("POLLSTOCHECK")));
					MASSyncUtil.addTasktoSync(params, "/AppManager/json/confMonitorDcSettings", serverid, "POST", 12, 2);
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			AMLog.debug("AMCacheHandler :: synchAllDCSettingsToMAS() :: Error while synching the monitor dc settings details in AM_TABLE_CONSECUTIVE_POLLSDATA table to new Managed Server. Error message :: " + ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Snapshot of availability-test settings under keys "8", "7" and "6" in that insertion order;
	 * values are the current static values, not strings.
	 */
	public static HashMap getAvailabilityTestsProps(){
		HashMap availabilityMap = new LinkedHashMap();
		try{
			HashMap detailsMap = new HashMap();
			detailsMap.put("am.enablenativeping", PingTestConstants.NATIVEPING_TESTS_ENABLED);
			detailsMap.put("am.porttestenabled", PingTestConstants.PORT_TESTS_ENABLED);
			// UI option to suppress alarm during RCA server restart
			boolean serverRestartSuppressAlarm = DBUtil.getServerConfigValueasBoolean("am.exclude.restart.alert.during.suppress.alarm");
			detailsMap.put("am.exclude.restart.alert.during.suppress.alarm", serverRestartSuppressAlarm);
			detailsMap.put("am.server.availability.RCA.pingresponse",PingTestConstants.ping_Response_RCA_Server_Enabled);
			availabilityMap.put("8", detailsMap);

			detailsMap = new HashMap();
			detailsMap.put("am.portstotest",PingTestConstants.PORTS_TO_TEST);
			availabilityMap.put("7", detailsMap);

			detailsMap = new LinkedHashMap();
			detailsMap.put("am.porttest.timeout.seconds",PingTestConstants.PORTTEST_TIMEOUT_SECONDS);
			detailsMap.put("am.ping.retries",PingTestConstants.PING_RETRIES);
			detailsMap.put("am.tomcattimeout",PingTestConstants.TOMCAT_TIMEOUT);
			availabilityMap.put("6", detailsMap);

			AMLog.info("availabilityMap :"+availabilityMap);
		}catch(Exception e){
			e.printStackTrace();
		}
		return availabilityMap;
	}

	/**
	 * Methods to read the db Props from database_params.conf into the dbparams cache
	 */
	public static void getDBParamsProps(){
		// Reads database_params.conf under user.dir/conf. Key "0" is replaced with
		// NON_TRANS_CONNECTIONS, and on MSSQL key "2" with the JDBC driver flag.
		try{
			HashMap detailsMap = new HashMap();
			String databaseparamasconf = System.getProperty("user.dir")+File.separator+"conf"+File.separator+"database_params.conf";
			DBParamsParser dbparamparser=DBParamsParser.getInstance(new File(databaseparamasconf));
			int nontransConnections = dbparamparser.getNumberOfNonTransactionalConnections();
            detailsMap.put("NON_TRANS_CONNECTIONS", nontransConnections);
            dbparamsMap.put("0", detailsMap);
            if(DBQueryUtil.isMssql()){
            	HashMap detailsMap2 = new HashMap();
            	detailsMap2.put("am.db.sqlJdbcDriver", Constants.isMSJdbcDriver());
            	dbparamsMap.put("2", detailsMap2);
           	}
            AMLog.info("dbparamsMap :"+dbparamsMap);
		}
		catch(IOException ioe){
			ioe.printStackTrace();
		}
	}

	/**
	 * Methods to assign default values to the conf props, when props value is '0'
	 * @param propKey
	 * @param propVal
	 * @return propVal
	 */
	public static String updateKeysToDefaultValues(String propKey, String propVal,String conftype){

		// Substitutes defaults for "0" values depending on conftype; for amserver it also caps
		// am.rawdata.value at 7 and keeps am.rawdata.cleanuptime within 5–720. For example,
		// ("am.ping.retries","0","amserver") gives "1", and
		// ("am.rawdata.cleanuptime","1000","amserver") gives "720". Any other key or conf type
		// passes through unchanged.
		if("amserver".equalsIgnoreCase(conftype)){
			// The key is compared first, so Integer.parseInt runs only for this key, where
			// non-numeric text throws.
			if("am.rawdata.value".equalsIgnoreCase(propKey) && Integer.parseInt(propVal)>7){
				propVal = "7";
			}
			if("am.api.response.timeout".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "60";
			}
			if("am.triggerheapdump.freememorymb".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "20" ;
			}
			if("am.mas.polling.max.loadfactor".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "5";
			}
			if("am.executeaction.size".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "400";
			}
			if("am.errorpoll.count".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "3";
			}
			if("am.report.weekStartDay".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "1";
			}

			if("am.mas.database.max.loadfactor".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "5";
			}
			if("am.rawdata.cleanuptime".equalsIgnoreCase(propKey) && Integer.parseInt(propVal)>720){
				propVal = "720";
			}
			// Both clamps run in turn; after the upper one sets 720, this check sees 720 and
			// leaves it.
			if("am.rawdata.cleanuptime".equalsIgnoreCase(propKey) && Integer.parseInt(propVal)<5){
				propVal = "5";	
			}
			if("am.confdata.cleanupinterval".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "30";
			}
			if("am.oomexception.count".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "20";
			}
			if("am.oomexception.duration".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "30";
			}
			if("am.subgrouplevels.count".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "6";
			}

			if("am.html.dirsize".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "536870912";
			}
			if("am.portstotest".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "80,21";
			}

			if("am.porttest.timeout.seconds".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "5";
			}
			if("am.ping.retries".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "1";
			}
			if("am.tomcattimeout".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "5";
			}
			if("am.server.maximum.thread.schedulerTask".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "200";
			}
		}else if("threads".equalsIgnoreCase(conftype)){
			if("main".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "4";
			}else if("statuspoll".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "5";
			}else if("datapoll".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "3";
			}else if("discovery".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "4";
			}else if("config".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "3";
			}else if("MS".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "1";
			}else if("URLMonitor".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "5";
			}else if("KeyValue_Monitor".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "25";
			}else if("MQSeries".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "4";
			}else if("provisioning".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "4";
			}else if("DataCollection".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "25";
			}else if("AAMJobs".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "10";
			}else if("WebService_Monitor".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "5";
			}else if("QueryMonitor".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "5";
			}

		}else if("dbparams".equalsIgnoreCase(conftype)){
			if("NON_TRANS_CONNECTIONS".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "6";
			}
		}else if("jvmparams".equalsIgnoreCase(conftype)){
			if("minHeap".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "64";
			}
			if("maxHeap".equalsIgnoreCase(propKey) && "0".equalsIgnoreCase(propVal)){
				propVal = "512";
			}
		}
		return propVal;
	}

	/**
	 * Looks up today's hours under "id_dayOfWeek", using Calendar's Sunday=1 to Saturday=7, the
	 * same numbering addBHdetails_intoBHCache uses. For example, ID 4 on a Wednesday reads "4_4".
	 * On a miss all seven days are loaded; the result is null when the ID has no row.
	 */
	public static HashMap<String, String> getBusinessHourDetails(long businessHourID){
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); // 1 is sunday - 7 is saturday
		String bhidAppendedDay = businessHourID+"_"+dayOfWeek;
		HashMap<String, String>  businessHourDetailsForThresholdID = new HashMap<String, String>();
		if(!businessHourDetailCache.containsKey(bhidAppendedDay)){
			addBHdetails_intoBHCache(businessHourID);
			businessHourDetailsForThresholdID = businessHourDetailCache.get(bhidAppendedDay);
		}
		else{
			businessHourDetailsForThresholdID = businessHourDetailCache.get(bhidAppendedDay);
		}
		return businessHourDetailsForThresholdID;
	}


	/**
	 * Same as the one-argument form, but for the weekday of the given date.
	 */
	public static HashMap<String, String> getBusinessHourDetails(long businessHourID, Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); // 1 is sunday - 7 is saturday
		String bhidAppendedDay = businessHourID+"_"+dayOfWeek;
		HashMap<String, String>  businessHourDetailsForThresholdID = new HashMap<String, String>();
		if(!businessHourDetailCache.containsKey(bhidAppendedDay)){
			addBHdetails_intoBHCache(businessHourID);
			businessHourDetailsForThresholdID = businessHourDetailCache.get(bhidAppendedDay);
		}
		else{
			businessHourDetailsForThresholdID = businessHourDetailCache.get(bhidAppendedDay);
		}
		return businessHourDetailsForThresholdID;
	}


	/**
	 * Reads one AM_BUSINESSHOURSDETAILS row and stores seven per-day maps; for example, the
	 * MONDAY* columns go under key id_2. SELECTEDDAYS is copied into every day's map. When no row
	 * exists, nothing is stored.
	 */
	public static void addBHdetails_intoBHCache(long businessHourid){
		String[] daysName = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT * FROM AM_BUSINESSHOURSDETAILS WHERE ID=?");
			ps.setLong(1, businessHourid);
			rs = ps.executeQuery();
			if(rs.next()){
				for(int i =0; i < 7; i++){
					HashMap<String, String> timedetails = new HashMap<String, String>();
					timedetails.put("startHour", rs.getString(daysName[i]+"STARTTIME"));
					timedetails.put("endHour", rs.getString(daysName[i]+"ENDTIME"));
					timedetails.put("startMinute", rs.getString(daysName[i]+"STARTMINUTE"));
					timedetails.put("endMinute", rs.getString(daysName[i]+"ENDMINUTE"));
					timedetails.put("selectedDays", rs.getString("SELECTEDDAYS"));
					businessHourDetailCache.put(businessHourid+"_"+(i+1), timedetails);
				}
			}

		}
		catch (Exception e) {
			AMLog.debug( "AMCacheHandler:addBHdetails_intoBHCache ==> Exception occurred while caching details for business hour -->"+businessHourid+" ##### "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}


	/**
	 * Removes all seven day keys so the next lookup reloads them from the DB.
	 */
	public static void removingBHCacheDetails(long businessHourID){
		businessHourDetailCache.remove(businessHourID+"_1");
		businessHourDetailCache.remove(businessHourID+"_2");
		businessHourDetailCache.remove(businessHourID+"_3");
		businessHourDetailCache.remove(businessHourID+"_4");
		businessHourDetailCache.remove(businessHourID+"_5");
		businessHourDetailCache.remove(businessHourID+"_6");
		businessHourDetailCache.remove(businessHourID+"_7");
	}


	/**
	 * True when the resource, or the parent found for it, is in dataCollectionResourceId or is
	 * flagged by DBUtil.isSuppressAlerts. When both sources are empty it returns false at once.
	 * Parent lookups are memoised in childVsParentResourceId, and any exception gives false.
	 */
	public static boolean isSuppressAlertsDuringMaintenance(String resId) {
		if(!dataCollectionResourceId.isEmpty() || !DBUtil.isSuppressAlertsEmpty()){
			try {
				if(dataCollectionResourceId.contains(resId) || DBUtil.isSuppressAlerts(resId)) {
					AMLog.logDowntimeScheduler("isSuppressAlertsDuringMaintenance for resid : "+ resId);
					return true;
				} else {
					String parentResId = null;
					if(null == childVsParentResourceId.get(resId)) {
						Vector moList = new Vector();
						// The last ID in the list that ParentChildRelationalUtil fills is taken as
						// the parent to check.
						ParentChildRelationalUtil.getAllParentIdsWithoutDiscoveryMG(moList, resId, true, 1);
						if(moList.isEmpty()){
							// A resource with no parent maps to itself, so the lookup is not
							// repeated.
							childVsParentResourceId.put(resId, resId);
							parentResId = resId;
						}else{
							childVsParentResourceId.put(resId, String.valueOf(moList.get(moList.size() - 1)));
							parentResId = String.valueOf(moList.get(moList.size() - 1));
						}
					}else {
						parentResId = childVsParentResourceId.get(resId);
					}
					if(parentResId != null && (dataCollectionResourceId.contains(parentResId) || DBUtil.isSuppressAlerts(parentResId))){
						AMLog.logDowntimeScheduler("isSuppressAlertsDuringMaintenance for resid : "+ resId);
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Clears the suppression state for one parentId or, when it is null, for every ID in resIds. A
	 * non-null parentId replaces resIds. Only memo entries keyed by these IDs are removed.
	 */
	public static void removeSuppressAlertsCache(String parentId, Vector resIds) {
		try {
			if(parentId == null && resIds == null){
				return;
			}
			if(parentId != null) {
				resIds = new Vector();
				resIds.add(parentId);
			}
			if(resIds != null && !resIds.isEmpty()){
				for(int i = 0; i < resIds.size(); i++) {
					String resourceId = String.valueOf(resIds.get(i));
					if(dataCollectionResourceId.contains(resourceId)){
						dataCollectionResourceId.remove(resourceId);
					}
					if(childVsParentResourceId.containsKey(resourceId)) {
						childVsParentResourceId.remove(resourceId);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops memoised parents for every child of each changed resource, so the next suppression
	 * check recomputes them. resorceIds is used only when resId is non-null; it is copied, not
	 * modified.
	 */
	public static void updateDowntimeChangedResIds(String resId, List resorceIds) {
		List resIds = null;
		try {
			if(resId == null && resorceIds == null){
				return;
			}
			if(resId != null) {
				if(resorceIds == null) {
					resIds = new ArrayList();
				} else {
					resIds = new ArrayList(resorceIds);
				}
				resIds.add(resId);
			}
			if(resIds != null && resIds.size()>0) {
				for(int i = 0; i < resIds.size(); i++) {
					String currentResId = String.valueOf(resIds.get(i));
					// An ID whose parsed form is null or blank is skipped.
					currentResId = AMSecurityUtil.parseLongtoStr(currentResId, false);
					if(currentResId != null && !"".equals(currentResId.trim())) {
						Vector<String> parentList = new Vector<>();
						ParentChildRelationalUtil.getAllChildwithParentMonitors(parentList, currentResId);
						if(parentList.size() > 0) {
							Iterator<String> value = parentList.iterator();
							while(value.hasNext()) {
								childVsParentResourceId.remove(value.next()) ;
							}
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Methods to Remove keys from the conffile 
	 */

	public static void removePropinConfFile(String confFilePath,String []keys, boolean isKeysRemovedFromThreadsMapAndDatabaseParamsCache) throws IOException{
		// Drops every line that contains any key as a substring, including comment lines, and can
		// remove the matched key from threadsMap or dbparamsMap. Only the first matching key is
		// handled per line.
		File serverprop = null;
		try {
			serverprop = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_HOME_FOLDER, confFilePath, true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StartUtil.printStr("keys to be removed from "+ confFilePath+ " are " + Arrays.toString(keys));
		BufferedWriter bufferedwriter = null;
		// The reader is opened outside the try, so a missing file throws IOException to the caller
		// before anything is written.
		BufferedReader bfReader = new BufferedReader(new FileReader(serverprop));
		StringBuffer buffer = new StringBuffer();
		try{
			String line = null;
			while((line = bfReader.readLine())!=null){
				try {
					Optional<String> matchedKey = Arrays.stream(keys).filter(line::contains).findFirst();
					if(matchedKey.isPresent()) {
						StartUtil.printStr("key :"+matchedKey.get()+" going to remove from "+confFilePath);
						if(isKeysRemovedFromThreadsMapAndDatabaseParamsCache) {
							removekeysFromThreadsMapanddatabase_paramsCache(matchedKey.get(), confFilePath);
						}
						continue;
					}
					buffer.append(line+"\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The file is rewritten with only the kept lines, each ending in "\n".
			bufferedwriter = new BufferedWriter(new FileWriter(serverprop));
			bufferedwriter.write(buffer.toString());
		}catch (IOException exp){
			exp.printStackTrace();
		}finally{
			try{
				if(bfReader != null)
					bfReader.close();
				if(bufferedwriter != null)
					bufferedwriter.close();
			}catch (Exception exp){
				exp.printStackTrace();
			}
		}
	}
	
	/**
	 * Methods to Remove keys from threadsMap and database_paramsCache 
	 */
	private static void removekeysFromThreadsMapanddatabase_paramsCache(String key,String confFilePath){
	  	// Applies a removal to the cache maps with the same split as updateOrInsertPropinConfFile:
	  	// am.db.sqlJdbcDriver in "2", everything else in "0".
	  	try {
		HashMap tempMap=new HashMap();
		if(confFilePath.indexOf("threads.conf")!=-1){
			if(!threadsMap.isEmpty()){
				tempMap = threadsMap.get("0");
			}
			tempMap.remove(key);
			threadsMap.put("0", tempMap);
		}
		if(confFilePath.indexOf("database_params.conf")!=-1){
			HashMap tempMap2=new HashMap();
			if(!dbparamsMap.isEmpty()){
				if(key.equals("am.db.sqlJdbcDriver"))
					tempMap2=dbparamsMap.get("2");
				else
					tempMap2=dbparamsMap.get("0");
			}
			tempMap2.remove(key);
			if(key.equals("am.db.sqlJdbcDriver"))
				dbparamsMap.put("2", tempMap2);
			else
				dbparamsMap.put("0", tempMap2);
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
	} 

	/**
	 * Gathers alarm and action settings and queues one v3 PUT. The two server config values go in
	 * first, so AM_GLOBALCONFIG rows with the same names overwrite them. GlobalEMailToAddress is
	 * renamed to monErrorMailToAddress, or an empty string when absent. The task is queued even
	 * after a query error, with whatever was gathered.
	 */
	public static void synchAllActionAlarmSettingsToMAS(String serverID){
		HashMap<String, String> actionAlarmMap=new HashMap<>();
		String query="SELECT NAME, VALUE FROM AM_GLOBALCONFIG WHERE NAME IN ('actions.enabled', 'rcaLimitEnabled', 'rcaLimitValue', 'meam.repeat.availability.actions', 'meam.repeat.availability.picked.actions', 'meam.repeat.availability.action.count', 'meam.repeat.health.actions', 'meam.repeat.health.picked.actions', 'meam.repeat.health.action.count', 'meam.repeat.attribute.actions', 'ServerSnapshot', 'action.contentTransferEncoding', 'ConsolidatedMail', 'monErrorMailEnable', 'monErrorMailPollCount', 'monErrorMailToAddress', 'DateFormat', 'append.complete.info.to.sms', 'allowBlackListedCommands', 'clearAfterBHforThreshold', 'meam.min_critical.polls.count', 'meam.critical.polls.count', 'meam.min_warning.polls.count', 'meam.warning.polls.count', 'meam.min_clear.polls.count', 'meam.clear.polls.count', 'PluginActionsEnabled', 'GlobalEMailToAddress')";

		ResultSet rs=null;
		try {
			rs=AMConnectionPool.executeQueryStmt(query);
			if(DBUtil.hasServerConfigValue("am.sendmonerrormail.enabled"))
			actionAlarmMap.put("monErrorMailEnable",DBUtil.getServerConfigValue("am.sendmonerrormail.enabled"));
			if(DBUtil.hasServerConfigValue("am.errorpoll.count"))
			actionAlarmMap.put("monErrorMailPollCount",DBUtil.getServerConfigValue("am.errorpoll.count"));
			while(rs.next()){
				actionAlarmMap.put(rs.getString("NAME"), rs.getString("VALUE"));
			}
			actionAlarmMap.put("monErrorMailToAddress", actionAlarmMap.get("GlobalEMailToAddress")==null? "" : actionAlarmMap.get("GlobalEMailToAddress"));
			actionAlarmMap.remove("GlobalEMailToAddress");
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		APISyncTaskMeta apiSyncTaskMeta=new APISyncTaskMeta(actionAlarmMap, "/api/v3/settings/alarm-actions", "PUT", serverID, 8, 2);
		MASSyncUtil.addv3TasktoSync(apiSyncTaskMeta);
	}
	
	public static void updateMoIDsInEventCache(long oldMo, long newMo) {
		// Moves cached alerts from entities of oldMo to the same attributes under newMo.
		updateMoIDsInCache(events, oldMo, newMo);
	}
	
	public static void updateMoIDsThresholdProfileVsEntityCache(long oldMo, long newMo) {
		updateMoIDsInCache(thresholdProfileVsEntity, oldMo, newMo);
	}
 	
	/**
	 * Renames every key starting with "oldMo_" to "newMo_" with the same suffix; for example, 101
	 * to 202 turns 101_708 into 202_708. The new key is written before the old one is removed, and
	 * any value already under the new key is overwritten. The map must allow changes during
	 * iteration, as the ConcurrentHashMaps passed by both callers do.
	 */
	public static <T> void updateMoIDsInCache(Map<String, T> cache, long oldMo, long newMo) {
		final String oldPrefix = oldMo + "_";
		final String newPrefix = newMo + "_";
		
	    for (Map.Entry<String, T> entry : cache.entrySet()) {
	        final String oldKey = entry.getKey();
	        if (oldKey.startsWith(oldPrefix)) {
	            final String suffix = oldKey.substring(oldPrefix.length());
	            final String newKey = newPrefix + suffix;
	            
	            cache.put(newKey, entry.getValue());
	            cache.remove(oldKey); 
	        }
	    }
	}
}
