/*
 * Builds a report of alarm configuration for each monitored resource, either as a CSV file or as
 * lists of maps for a REST response. createThresholdConfCSV first loads database tables into
 * in-memory maps: resource types, parent-child links, threshold profiles, action names, threshold
 * and action mappings, attribute names and managed objects. It then walks the parent-child tree
 * from top-level groups and from monitors outside groups, and, if asked, collects resources with
 * nothing configured. The walks record group paths, monitor names and parent links on cached
 * ManagedObject entries, which the output step reads later, so the group walk must run first. IDs
 * are written in batches of 2000, and a static flag blocks a second report while one is running in
 * the JVM.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAdaptiveThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.HashSetValuedHashMap;
import org.apache.commons.lang3.StringUtils;

/**
 * Caches and header flags are filled by one run and never cleared, so each instance serves a
 * single report. Callers set the output type and the user filter before createThresholdConfCSV,
 * then read getFileName or getRestAPIOutput afterwards.
 */
public class ThresholdCsvUtil {

	/**
	 * Filled from threshold mappings (only for loaded profiles) and from action mappings. A
	 * resource counts as alarm-configured exactly when it is a key here, and the sorted set gives
	 * one output row per attribute in ascending ID order.
	 */
	HashMap<Long, TreeSet<Integer>> configuredAttrs = new HashMap<>(); // ResId vs [Atts]
	/**
	 * Keys are resourceId + "_" + attrId, so resource 10001 with attribute 205 gives "10001_205".
	 * Attributes that have only action mappings have no entry and read as -1.
	 */
	HashMap<String, Integer> entityVsProfile = new HashMap<>(); // ResId_Attr vs profile conf id
	/**
	 * A set-valued multimap, so a repeated parent-child row is stored once. get returns an empty
	 * collection for a parent with no children.
	 */
	MultiValuedMap<Long, Long> parentVsChilds = new HashSetValuedHashMap<>();
	/**
	 * Groups of type HAI that no row in parentVsChilds lists as a child. The set is sorted, so
	 * groups are walked in ascending ID order.
	 */
	TreeSet<Long> topLevelGroups = new TreeSet<>();
	/**
	 * Holds every accepted resource whose type is monitor-level, whether or not it has a parent.
	 * handleMonitorsNotInMG drops the ones the group walk put in monitorsInGroups.
	 */
	TreeSet<Long> topLevelMonitors = new TreeSet<>();
	/**
	 * Filled during the group walk with each child found directly under a HAI parent. It is read
	 * by handleMonitorsNotInMG, so that walk must come first.
	 */
	HashSet<Long> monitorsInGroups = new HashSet<>();

	HashMap<Integer, String> attributeIDVsDisplayName = new HashMap<>();
	HashMap<String, String> resTypeVsDisplayName = new HashMap<>();

	/**
	 * Holds rows from initRequriedManagedObjectEntries. The walks later set monitorName,
	 * parentMoId and group info on these same objects. The lookup helpers return "" or false for
	 * IDs that are not cached.
	 */
	HashMap<Long, ManagedObject> moCache = new HashMap<>();
	/**
	 * Every resource ID accepted after the type and user filters, cached or not. isValidMO reads
	 * it to decide whether a child may be recursed into or its actions kept.
	 */
	HashSet<Long> allResIds = new HashSet<>();
	/**
	 * Each profile map holds the non-null columns of its joined row under upper-case names. It
	 * gains CSV_THRESHOLD_TEXT, or CRITICAL_TEXT, WARNING_TEXT and CLEAR_TEXT, once the text step
	 * for the chosen output runs.
	 */
	HashMap<Integer, HashMap<String, String>> thresholdProfiles = new HashMap<>(); // ProfileId vs profile

	/**
	 * Action ID to name. An action row whose ID is missing here is dropped by
	 * getActionMappingForResIDs.
	 */
	HashMap<Integer, String> actionIdVsName = new HashMap<>();

	/**
	 * Opened by initBufferedWriter only for CSV output, and closed in the finally block of
	 * createThresholdConfCSV.
	 */
	BufferedWriter csvWriter = null;
	private String fileName = null;
	public static final int CSV_OUTPUT = 1;
	public static final int REST_API_OUTPUT = 2;
	/**
	 * Category codes passed through writeOutput. They pick the CSV section line and the REST key,
	 * and decide whether action mappings are fetched; NO_ALARM_CONFIGURED_MONITORS skips that
	 * fetch.
	 */
	private static final int ALARM_CONFIGURED_MONITORS_IN_GROUPS = 1;
	private static final int ALARM_CONFIGURED_MONITORS_UNASSOCIATED = 2;
	private static final int NO_ALARM_CONFIGURED_MONITORS = 3;
	/**
	 * Each flag makes its header text appear once per instance. The title and column row go out on
	 * the first call, and each section line before the first row of its category.
	 */
	private boolean columnHeaderAppended, unassociatedHeaderAppended, unconfiguredHeaderAppended;
	/**
	 * Keys are "ConfiguredMonitors", "UnCategorizedMonitors" and "unAssociatedMonitors". A key is
	 * present only if its category had at least one ID to write.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> restAPIOutput = new HashMap<>();
	private ArrayList<HashMap<String, String>> configuredMonitorsInMG = new ArrayList<>();
	private ArrayList<HashMap<String, String>> configuredMonitorsNotInMG = new ArrayList<>();
	private ArrayList<HashMap<String, String>> unConfiguredMonitors = new ArrayList<>();
	private int outputType;
	
	/**
	 * When true, only resource IDs held in resIdsForUser pass the load filter and the walk
	 * filters.
	 */
	private boolean isPrivilegedUser=false;
	private HashSet<Long> resIdsForUser= new HashSet<>();
	
	/**
	 * Static, so every instance in the JVM shares it. validate rejects a new run while it is set,
	 * and the finally block in createThresholdConfCSV clears it.
	 */
	private static boolean reportGenerationInProgress = false;
	private String reportGenerationTime = null;

	public boolean isReportGenerationInProgress() {
		return reportGenerationInProgress;
	}
	
	public ThresholdCsvUtil() {
	}

	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}

	public String getFileName() {
		return fileName;
	}

	public HashMap<String, ArrayList<HashMap<String, String>>> getRestAPIOutput() {
		return restAPIOutput;
	}

	public void setPrivilegedUser(boolean isPrivilegedUser) {
		this.isPrivilegedUser = isPrivilegedUser;
	}

	/**
	 * Each string is parsed with Long.parseLong, so a non-numeric entry throws
	 * NumberFormatException. Parsed IDs are added to any IDs already held.
	 */
	public void setResIdsForUser(Vector<String> resIdsForUser) {
		resIdsForUser.forEach(value -> this.resIdsForUser.add(Long.parseLong(value)));
	}

	/**
	 * Checks, in order, the shared in-progress flag, that outputType is one of the two constants,
	 * and that at least one of the three options is true. A missing option counts as false, and a
	 * non-Boolean value fails the cast. This runs before the try block in createThresholdConfCSV,
	 * so its exceptions reach the caller and leave the flag untouched.
	 */
	private void validate(Map<String, Object> params) throws Exception {
		AMLog.debug("ThresholdCsvUtil :: Params => " + params + ", OutputType=" + outputType);
		if (ThresholdCsvUtil.reportGenerationInProgress) {
			throw new Exception("Already a report generation is in progress.");
		}
		if (outputType != ThresholdCsvUtil.CSV_OUTPUT && outputType != ThresholdCsvUtil.REST_API_OUTPUT) {
			throw new Exception("No proper output type was selected. Selected type=" + outputType);
		}
		boolean showMonitorsInMG = (Boolean) (params.getOrDefault("showConfiguredMonitors", false));
		boolean showMonitorsNotInMG = (Boolean) (params.getOrDefault("unCatMonitors", false));
		boolean showMonitorsNotConfiguredAlarms = (Boolean) (params.getOrDefault("unAssociatedMonitors", false));
		if (!showMonitorsInMG && !showMonitorsNotInMG && !showMonitorsNotConfiguredAlarms) {
			throw new Exception("No proper option was selected");
		}
	}

	/**
	 * The showConfiguredMonitors option writes alarm-configured resources under groups,
	 * unCatMonitors those outside groups, and unAssociatedMonitors resources with nothing
	 * configured. Any exception after validation is printed and logged but not rethrown, so the
	 * caller sees at most a partly written file or a partly filled REST map.
	 */
	public void createThresholdConfCSV(Map<String, Object> params) throws Exception {
		validate(params);
		try {
			boolean showMonitorsInMG = (Boolean) (params.getOrDefault("showConfiguredMonitors", false));
			boolean showMonitorsNotInMG = (Boolean) (params.getOrDefault("unCatMonitors", false));
			boolean showMonitorsNotConfiguredAlarms = (Boolean) (params.getOrDefault("unAssociatedMonitors", false));
			String customFolder = (String)params.get("customFolder");
			
			// Raised only after validation succeeds, so a rejected call never leaves it set.
			reportGenerationInProgress = true;
			// The time string becomes part of the CSV file name.
			reportGenerationTime = FormatUtil.getCurrentTimeForFileName();
			
			long cacheStart = System.currentTimeMillis();
			// Load order matters. Profiles must exist before initThresholdMapping, which keeps
			// only mappings to loaded profiles. Both mapping loaders must fill configuredAttrs
			// before initAttributes builds its IN list from it, and before the managed-object load
			// calls isAlarmConfigured. Resource types and parent-child links must precede that
			// load, which uses them to classify monitors and top-level groups.
			initManagedResourceTypes();
			initParentChildMapping();
			initThresholdConfig();
			initActionProfileNames();
			initThresholdMapping();
			initActionMapping();
			initAttributes();
			// cacheAll is true only for the unconfigured section, which needs cached objects for
			// resources without alarms.
			initRequriedManagedObjectEntries(showMonitorsNotConfiguredAlarms);

			// null means no group filter, so every top-level group is written. Blank entries are
			// skipped, and a non-numeric entry throws NumberFormatException, which is caught
			// below.
			ArrayList<Long> selectedGroups = null;
			if (showMonitorsInMG) {
				Vector<String> grpIdVec = (Vector<String>) params.get("selectedGroups");
				if (grpIdVec != null) {
					selectedGroups = new ArrayList<>();
					for (String groupID : grpIdVec) {
						if (!groupID.trim().isEmpty()) {
							selectedGroups.add(Long.parseLong(groupID));
						}
					}
				}
			}
			// Threshold text is precomputed per profile in the format of the chosen output, so
			// each row only looks it up.
			if (outputType == CSV_OUTPUT) {
				initThresholdConfigText();
				String dirName = (String) params.get("dirName");
				if(StringUtils.isNotBlank(customFolder)) {
					initBufferedWriter(dirName, customFolder);
				} else {
					initBufferedWriter(dirName);
				}
			} else if (outputType == REST_API_OUTPUT) {
				initThresholdConfigRestAPIText();
			}
			long cacheEnds = System.currentTimeMillis();

			AMLog.debug("Time taken for for load cache => " + (cacheEnds - cacheStart) + "ms");
			long wstart = System.currentTimeMillis();
			// Always runs, even when the group section is off, because its walk fills
			// monitorsInGroups plus the names and group links that the later sections read.
			handleMonitorGroups(selectedGroups, showMonitorsInMG);
			// Also runs for the unconfigured section alone, with writing off, so that monitors
			// outside groups and their children get monitorName and parentMoId set before
			// handleUnConfiguredMOs writes them.
			if (showMonitorsNotInMG || showMonitorsNotConfiguredAlarms) {
				handleMonitorsNotInMG(showMonitorsNotInMG);
			}
			if (showMonitorsNotConfiguredAlarms) {
				handleUnConfiguredMOs(true);
			}
			long wend = System.currentTimeMillis();
			AMLog.debug("Time taken for processing => " + (wend - wstart) + "ms");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("Exception occurred while threshold report generation::" + e.getMessage());
		} finally {
			ThresholdCsvUtil.reportGenerationInProgress = false;
			// close runs after a failure too, releasing the file. An IOException from close itself
			// leaves this method.
			if (outputType == CSV_OUTPUT && csvWriter != null) {
				csvWriter.close();
			}
		}
	}

	private void initBufferedWriter(String dirName) throws Exception {
		initBufferedWriter(dirName, null);
	}

	/**
	 * Name pattern is ThresholdConfiguration-(host-port[-MASID-index])-time_uuid.csv. For host h
	 * on port 9090, on a server that is not managed, the bracket part reads (h-9090). The random
	 * UUID keeps names distinct between runs that share a time string.
	 */
	private void initBufferedWriter(String dirName, String customFolder) throws Exception {
		fileName = new StringBuilder().append("ThresholdConfiguration").append("-").append("(").append(Constants.getAppHostName()).append("-").append(System.getProperty("webserver.port")).append(EnterpriseUtil.isManagedServer() ? ("-MASID-".concat(""+EnterpriseUtil.getManagedServerIndex())):"").append(")").append("-").append(reportGenerationTime).append("_").append(UUID.randomUUID().toString()).append(".csv").toString();

		// dirName goes only into the path passed to getSecureFile. With a custom folder, the file
		// is placed directly in that folder.
		String filePath = fileName;
		if (dirName != null) {
			filePath = new StringBuilder().append(dirName).append(File.separator).append(fileName).toString();
		}
		// mkdir creates only the last folder level, and only when no custom folder is given.
		if(StringUtils.isBlank(customFolder)) {
			File reportsFolder = new File(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER.getCanonicalPath());
			if (!reportsFolder.exists()) {
				reportsFolder.mkdir();
			}
		}
		File file = null;
		if(StringUtils.isNotBlank(customFolder)) {
			file = new File(customFolder+(customFolder.endsWith(File.separator) ? "" : File.separator)+fileName);
		} else {
			file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER, filePath);
		}
		// An existing file inside the expected folder aborts the run with SecurityException before
		// FileWriter is created, since FileWriter would truncate that file.
		String expectedDir = StringUtils.isNotBlank(customFolder) ? new File(customFolder).getCanonicalPath() : AMSecurityUtil.AMFolders.REPORT_FILES_FOLDER.getCanonicalPath();
		// Prevent overwrite
		if (file.getCanonicalPath().startsWith(expectedDir) && file.exists()) {
			throw new SecurityException("File already processed or conflicts with an existing file: " + file.getAbsolutePath());
		}
		// FileWriter uses the platform default charset.
		csvWriter = new BufferedWriter(new FileWriter(file));

		StringBuilder csvHeaders = new StringBuilder();
		// -1 matches no category, so only the title line and the 15 column names are written here.
		// The column flag is set before any data row.
		appendCsvHeaders(csvHeaders, -1);
		csvWriter.append(csvHeaders.toString()).flush();
	}

	/**
	 * Loads every parent-child row. A failure is printed and leaves the map partly filled, so
	 * later walks see fewer children.
	 */
	private void initParentChildMapping() {
		ResultSet rs = null;
		try {
			String query = "SELECT PARENTID, CHILDID FROM AM_PARENTCHILDMAPPER";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				parentVsChilds.put(rs.getLong(1), rs.getLong(2));
			}
			AMLog.debug("ThresholdCsvUtil :: initParentChildMapping -> parentVsChilds completed => " + parentVsChilds.keySet().size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Columns are read by position: 1 resource, 2 attribute, 3 profile. Rows whose profile was not
	 * loaded are skipped, so this must run after initThresholdConfig. For example, resource 10001,
	 * attribute 205 and profile 7 give "10001_205" → 7 and add 205 to configuredAttrs[10001].
	 */
	private void initThresholdMapping() {
		ResultSet rs = null;
		try {
			String query = "SELECT * FROM AM_ATTRIBUTETHRESHOLDMAPPER";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Long resourceID = rs.getLong(1);
				Integer attrID = rs.getInt(2);
				int profileID = rs.getInt(3);
				if (thresholdProfiles.containsKey(profileID)) {
					entityVsProfile.put(resourceID + "_" + attrID, profileID);
					TreeSet<Integer> attrsConfiguredForMO = configuredAttrs.computeIfAbsent(resourceID, k -> new TreeSet<>());
					attrsConfiguredForMO.add(attrID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Adds attributes that have actions, with or without a threshold profile, so such resources
	 * also count as configured. DISTINCT yields one row per resource and attribute pair.
	 */
	private void initActionMapping() {
		ResultSet rs = null;
		try {
			String query = "SELECT DISTINCT ID, ATTRIBUTE FROM AM_ATTRIBUTEACTIONMAPPER";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				long resourceID = rs.getLong(1);
				int attrID = rs.getInt(2);
				TreeSet<Integer> attrsConfiguredForMO = configuredAttrs.computeIfAbsent(resourceID, k -> new TreeSet<>());
				attrsConfiguredForMO.add(attrID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void initAttributes() {
		ResultSet rs = null;
		try {
			Set<Integer> attrList = new HashSet<>();
			configuredAttrs.values().forEach(set -> attrList.addAll(set));
			// Returning on an empty set avoids building the query "IN ()".
			if (attrList.isEmpty()) {
				return;
			}
			// A set {205, 31} prints as "[205, 31]" in HashSet order and is trimmed to "205, 31"
			// for the IN clause.
			String attrIds = attrList.toString();
			attrIds = attrIds.substring(1, attrIds.length() - 1);
			String query = "SELECT ATTRIBUTEID, DISPLAYNAME FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN (" + attrIds + ")";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				attributeIDVsDisplayName.put(rs.getInt(1), FormatUtil.getString(rs.getString(2)));
			}
			AMLog.debug("attributeIDVsDisplayName completed => " + attributeIDVsDisplayName.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void initManagedResourceTypes() {
		ResultSet rs = null;
		try {
			String query = "SELECT RESOURCETYPE, DISPLAYNAME FROM AM_ManagedResourceType";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				resTypeVsDisplayName.put(rs.getString(1), rs.getString(2));
			}
			AMLog.debug("Cached Entries from AM_ManagedResourceType => " + resTypeVsDisplayName.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Reads both managed-object tables, leaving out excluded and template types, then applies the
	 * user filter. Monitor-level types go to topLevelMonitors, and HAI rows with no parent go to
	 * topLevelGroups. Every accepted ID goes to allResIds, but a full ManagedObject is cached only
	 * for monitors, groups, alarm-configured resources, or every row when cacheAll is set.
	 */
	private void initRequriedManagedObjectEntries(boolean cacheAll) {
		ResultSet rs = null;
		try {
			// Groups, monitors and their child resources, leaving out network, dummy, script and template types
			String allMOs = "WITH ExcludedTypes AS (SELECT DISTINCT RESOURCEGROUP FROM AM_ManagedResourceType WHERE RESOURCEGROUP <> 'HAI'), CombinedMO AS (SELECT RESOURCEID, TYPE, DISPLAYNAME, CREATIONTIME, RESOURCENAME FROM AM_ManagedObject UNION ALL SELECT RESOURCEID, TYPE, DISPLAYNAME, CREATIONTIME, RESOURCENAME FROM AM_Secondary_ManagedObject) SELECT RESOURCEID, TYPE, DISPLAYNAME, CREATIONTIME, RESOURCENAME FROM CombinedMO WHERE TYPE NOT IN ('Network','Interface','DUMMY','Script Monitors') AND TYPE NOT IN (SELECT RESOURCEGROUP FROM ExcludedTypes) AND TYPE NOT LIKE '%-TEMPLATE%'";
			rs = AMConnectionPool.executeQueryStmt(allMOs);
			while (rs.next()) {
				long resID = rs.getLong(1);
				String moType = rs.getString(2);
				if(isPrivilegedUser && !resIdsForUser.contains(resID)) {
					continue;
				}
				allResIds.add(resID);
				boolean isMonitor = isMonitorLevelResource(moType);
				if(isMonitor) {
					topLevelMonitors.add(resID);
				}
				// isTopLevelGroup scans all parents for each group, so parentVsChilds must already
				// be loaded.
				if ("HAI".equals(moType) && isTopLevelGroup(resID)) {
					topLevelGroups.add(resID);
				}
				if(cacheAll || isMonitor || "HAI".equals(moType) || isAlarmConfigured(resID)) {
					ManagedObject mo = new ManagedObject();
					mo.type = moType;
					mo.displayName = rs.getString(3);
					mo.creationTime = rs.getLong(4);
					mo.resourceName = rs.getString(5);
					moCache.put(resID, mo);
				}
			}
			AMLog.debug("ThresholdCsvUtil :: initRequriedManagedObjectEntries -> Cached Entries from MO Tables => " + moCache.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Stores one map per profile from AM_THRESHOLDCONFIG joined with the float and pattern tables.
	 * LEFT JOIN keeps profiles that have no row in either side table.
	 */
	private void initThresholdConfig() {
		ResultSet rs = null;
		try {
			String query = "SELECT TC.ID, TC.TYPE, TC.NAME, TC.CRITICALTHRESHOLDCONDITION, TC.WARNINGTHRESHOLDCONDITION, TC.INFOTHRESHOLDCONDITION, TC.CRITICALTHRESHOLDVALUE, TC.WARNINGTHRESHOLDVALUE, TC.INFOTHRESHOLDVALUE, "
					+ "FC.*, PC.* "
					+ "FROM AM_THRESHOLDCONFIG TC LEFT JOIN AM_FLOAT_THRESHOLDCONFIG FC ON TC.ID=FC.ID "
					+ "LEFT JOIN AM_PATTERNMATCHERCONFIG PC ON TC.ID=PC.ID "
					+ "WHERE TC.ID > 2";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				thresholdProfiles.put(rs.getInt(1), getHashMapfromResultSetRow(rs));
			}
			AMLog.debug("Cached Entries from AM_THRESHOLDCONFIG => " + thresholdProfiles.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void initActionProfileNames() {
		ResultSet rs = null;
		try {
			String query = "SELECT ID, NAME FROM AM_ACTIONPROFILE";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				actionIdVsName.put(rs.getInt(1), rs.getString(2));
			}
			AMLog.debug("Cached Entries from AM_ACTIONPROFILE => " + actionIdVsName.size());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Sets unquoted CRITICAL_TEXT, WARNING_TEXT and CLEAR_TEXT per profile. Custom adaptive
	 * profiles take expressions from AMCacheHandler under the keys critical, warning and info.
	 * TYPE "3" uses the operator word plus the value. Other types use the compound form when a
	 * condition matches the pattern, and otherwise the operator plus the value, so "GT" with "90"
	 * gives "Value > 90".
	 */
	private void initThresholdConfigRestAPIText() {
		for (Integer profileId : thresholdProfiles.keySet()) {
			HashMap<String, String> profile = thresholdProfiles.get(profileId);
			String profileType = profile.get("TYPE");
			String criticalCondition = profile.get("CRITICALTHRESHOLDCONDITION");
			String warningCondition = profile.get("WARNINGTHRESHOLDCONDITION");
			String clearCondition = profile.get("INFOTHRESHOLDCONDITION");
			String criticalValue = profile.get("CRITICALTHRESHOLDVALUE");
			String warningValue = profile.get("WARNINGTHRESHOLDVALUE");
			String clearValue = profile.get("INFOTHRESHOLDVALUE");

			if (AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(profileId)) {
				HashMap<String, String> customExp = AMCacheHandler.getAdaptiveDetailsFromCache(profileId);
				profile.put("CRITICAL_TEXT", "Value " + customExp.get("critical"));
				profile.put("WARNING_TEXT", "Value " + customExp.get("warning"));
				profile.put("CLEAR_TEXT", "Value " + customExp.get("info"));
			} else if ("3".equals(profileType)) {
				profile.put("CRITICAL_TEXT", "Value " + getCondition(criticalCondition) + " " + criticalValue);
				profile.put("WARNING_TEXT", "Value " + getCondition(warningCondition) + " " + warningValue);
				profile.put("CLEAR_TEXT", "Value " + getCondition(clearCondition) + " " + clearValue);
			} else {
				// The pattern needs an operator code and a signed number, followed by at least one
				// OR or AND join of another operator and number. A lone "GT" therefore fails it
				// and takes the operator-plus-value branch.
				if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", criticalCondition)) {
					String parsedCondition = parseAndGetCondition(criticalCondition);
					profile.put("CRITICAL_TEXT", "Value " + parsedCondition);
				} else {
					profile.put("CRITICAL_TEXT", "Value " + getCondition(criticalCondition) + " " + criticalValue);
				}

				if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", warningCondition)) {
					String parsedCondition = parseAndGetCondition(warningCondition);
					profile.put("WARNING_TEXT", "Value " + parsedCondition);
				} else {
					profile.put("WARNING_TEXT", "Value " + getCondition(warningCondition) + " " + warningValue);
				}
				if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", clearCondition)) {
					String parsedCondition = parseAndGetCondition(clearCondition);
					profile.put("CLEAR_TEXT", "Value " + parsedCondition);
				} else {
					profile.put("CLEAR_TEXT", "Value " + getCondition(clearCondition) + " " + clearValue);
				}
			}
		}
	}

	/**
	 * Builds CSV_THRESHOLD_TEXT as three quoted fields joined by commas, filling three CSV columns
	 * from one string. For example, GT 90, GT 80 and LT 50 give "Value > 90","Value > 80","Value <
	 * 50". Only the TYPE "3" branch doubles embedded quotes in the values.
	 */
	private void initThresholdConfigText() {
		String csvQuote = "\"";
		String escapeQuotes = "\"\"";
		for (Integer profileId : thresholdProfiles.keySet()) {
			HashMap<String, String> profile = thresholdProfiles.get(profileId);
			String profileType = profile.get("TYPE");
			String criticalCondition = profile.get("CRITICALTHRESHOLDCONDITION");
			String warningCondition = profile.get("WARNINGTHRESHOLDCONDITION");
			String clearCondition = profile.get("INFOTHRESHOLDCONDITION");
			String criticalValue = profile.get("CRITICALTHRESHOLDVALUE");
			String warningValue = profile.get("WARNINGTHRESHOLDVALUE");
			String clearValue = profile.get("INFOTHRESHOLDVALUE");

			if (AMAdaptiveThresholdApplier.isCustomExpAdaptiveProfile(profileId)) {
				StringBuilder sb = new StringBuilder();
				HashMap<String, String> customExp = AMCacheHandler.getAdaptiveDetailsFromCache(profileId);
				sb.append(csvQuote).append("Value ").append(customExp.get("critical"));
				sb.append(csvQuote).append(",");
				sb.append(csvQuote).append("Value ").append(customExp.get("warning"));
				sb.append(csvQuote).append(",");
				sb.append(csvQuote).append("Value ").append(customExp.get("info"));
				sb.append(csvQuote);
				profile.put("CSV_THRESHOLD_TEXT", sb.toString());
			} else if ("3".equals(profileType)) {
				StringBuilder sb = new StringBuilder();
				sb.append(csvQuote).append("Value ").append(getCondition(criticalCondition)).append(" ").append(criticalValue.replaceAll("\"", escapeQuotes));
				sb.append(csvQuote).append(",");
				sb.append(csvQuote).append("Value ").append(getCondition(warningCondition)).append(" ").append(warningValue.replaceAll("\"", escapeQuotes));
				sb.append(csvQuote).append(",");
				sb.append(csvQuote).append("Value ").append(getCondition(clearCondition)).append(" ").append(clearValue.replaceAll("\"", escapeQuotes));
				sb.append(csvQuote);
				profile.put("CSV_THRESHOLD_TEXT", sb.toString());
			} else {
				StringBuilder sb = new StringBuilder();
				if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", criticalCondition)) {
					String parsedCondition = parseAndGetCondition(criticalCondition);
					sb.append(csvQuote).append("Value ").append(parsedCondition).append(csvQuote).append(",");
				} else {
					sb.append(csvQuote).append("Value ").append(getCondition(criticalCondition)).append(" ").append(criticalValue);
					sb.append(csvQuote).append(",");
				}

				if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", warningCondition)) {
					String parsedCondition = parseAndGetCondition(warningCondition);
					sb.append(csvQuote).append("Value ").append(parsedCondition).append(csvQuote).append(",");
				} else {
					sb.append(csvQuote).append("Value ").append(getCondition(warningCondition)).append(" ").append(warningValue);
					sb.append(csvQuote).append(",");
				}
				if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+", clearCondition)) {
					String parsedCondition = parseAndGetCondition(clearCondition);
					sb.append(csvQuote).append("Value ").append(parsedCondition).append(csvQuote);
				} else {
					sb.append(csvQuote).append("Value ").append(getCondition(clearCondition)).append(" ").append(clearValue);
					sb.append(csvQuote);
				}
				profile.put("CSV_THRESHOLD_TEXT", sb.toString());
			}
		}
	}

	/**
	 * For each top-level group the user may see, walks the whole subtree to collect
	 * alarm-configured IDs. The walk runs before the selectedGroups check, so names and links are
	 * also recorded for groups that are not selected. groupForMOs stays parallel to moIDsToWrite:
	 * group 5 with IDs {11, 12} appends 11 and 12 there and 5 and 5 here. An ID found under two
	 * groups appears once per group.
	 */
	private void handleMonitorGroups(ArrayList<Long> selectedGroups, boolean toWriteGroupInfo) throws IOException {
		ArrayList<Long> moIDsToWrite = new ArrayList<>();
		try {
			ArrayList<Long> groupForMOs = new ArrayList<>();
			for (Long groupId : topLevelGroups) {
				if(isPrivilegedUser && !resIdsForUser.contains(groupId)) {
					continue;
				}
				Set<Long> configuredIDs = new TreeSet<>();
				getMOIDsUnderResource(groupId, configuredIDs);
				if(selectedGroups != null && !selectedGroups.contains(groupId)) {
					continue;	
				}
				for (Long moID : configuredIDs) {
					moIDsToWrite.add(moID);
					groupForMOs.add(groupId);
				}
			}
			if (toWriteGroupInfo) {
				writeOutput(moIDsToWrite, ALARM_CONFIGURED_MONITORS_IN_GROUPS, groupForMOs);
			}
		} catch (Exception e) {
			AMLog.info("ThresholdCsvUtil :: handleMonitorGroups :: Exception for monitor groups handling: " + selectedGroups + ":: ExMsg:" + e.getMessage());
		}
		AMLog.debug("MOs having thresholdconfiguration and in Groups => " + moIDsToWrite.size());
	}

	/**
	 * For each monitor-level resource not found directly under a group, collects it if configured,
	 * plus the configured resources below it. A monitor nested under another monitor is walked
	 * here as its own root, because the walkers skip monitor-level children of non-group parents.
	 */
	private void handleMonitorsNotInMG(boolean toWriteGroupInfo) throws IOException {
		ArrayList<Long> moIDsToWrite = new ArrayList<>();
		try {
			for (Long resID : topLevelMonitors) {
				if(isPrivilegedUser && !resIdsForUser.contains(resID)){
					continue;
				}
				if (monitorsInGroups.contains(resID)) {
					continue;
				}
				Set<Long> configuredIDs = new TreeSet<>();
				getMOIDsUnderResource(resID, configuredIDs);
				moIDsToWrite.addAll(configuredIDs);
			}
			if (toWriteGroupInfo) {
				writeOutput(moIDsToWrite, ALARM_CONFIGURED_MONITORS_UNASSOCIATED);
			}
		} catch (Exception e) {
			AMLog.info("ThresholdCsvUtil :: handleMonitorsNotInMG :: Exception for monitors not in groups:: ExMsg:" + e.getMessage());
			e.printStackTrace();
		}
		AMLog.debug("MOs having thresholdconfiguration and not in Groups => " + moIDsToWrite.size());
	}

	/**
	 * Lists top-level groups without alarms first. Then, for each monitor, it lists the monitor
	 * itself if unconfigured, followed by its unconfigured descendants in ID order. None of these
	 * IDs has a configuredAttrs entry, which is why this category needs no action lookup. It
	 * relies on cacheAll so that they are all in moCache.
	 */
	private void handleUnConfiguredMOs(boolean toWrite) throws IOException {
		ArrayList<Long> moIDsToWrite = new ArrayList<>();
		try {
			for (Long haid : topLevelGroups) {
				if (!isAlarmConfigured(haid)) {
					moIDsToWrite.add(haid);
				}
			}
			for (Long resID : topLevelMonitors) {
				if(isPrivilegedUser && !resIdsForUser.contains(resID)){
					continue;
				}
				Set<Long> unConfiguredIDs = new TreeSet<>();
				if(!isAlarmConfigured(resID)) {
					unConfiguredIDs.add(resID);
				}
				getUnConfiguredMOs(resID, unConfiguredIDs);
				moIDsToWrite.addAll(unConfiguredIDs);
			}
			if (toWrite) {
				writeOutput(moIDsToWrite, NO_ALARM_CONFIGURED_MONITORS);
			}
		} catch (Exception e) {
			AMLog.info("ThresholdCsvUtil :: handleUnConfiguredMOs :: Exception for monitors not associated with thresholds:: ExMsg:" + e.getMessage());
			e.printStackTrace();
		}
		AMLog.debug("MOs not having thresholdconfiguration => " + moIDsToWrite.size());
	}

	/**
	 * Monitor-level children are skipped together with their subtrees, so each resource is
	 * reported under its nearest monitor only. Children missing from moCache are not added, but
	 * are still walked if valid. The DataStore row type is kept only under an ESX/ESXi parent, the
	 * same rule as in the group walk.
	 */
	private void getUnConfiguredMOs(long resourceID, Set<Long> unConfiguredIDs) {
		try {
			Collection<Long> childIDs = parentVsChilds.get(resourceID);
			if (childIDs == null || childIDs.isEmpty()) {
				return;
			}
			String parentMOType = getMOType(resourceID);
			for (Long childID : childIDs) {
				try {
					if (moCache.containsKey(childID)) {
						String resType = getMOType(childID);
						if(isMonitorLevelResource(resType)) {
							continue;
						}
						if ("VMWare ESX/ESXi_DataStore Details_ROW".equals(resType) && !"VMWare ESX/ESXi".equals(parentMOType)) {
							continue;
						}
						if (!isAlarmConfigured(childID)){
							unConfiguredIDs.add(childID);
						}
					}
					
					if (resourceID != childID && isValidMO(childID)) {
						getUnConfiguredMOs(childID, unConfiguredIDs);
					}
				} catch (Exception e) {
					AMLog.info("ThresholdCsvUtil :: getUnConfiguredMOs :: Exception on unconfigured child resource " + childID + ":parent:" + resourceID + ":: ExMsg:" + e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.info("ThresholdCsvUtil :: getUnConfiguredMOs :: Exception recursing for unconfigured resource " + resourceID + ":: ExMsg:" + e.getMessage());
		}
	}

	private void writeOutput(ArrayList<Long> ids, int category) throws IOException {
		writeOutput(ids, category, null);
	}

	/**
	 * Splits ids into batches of 2000: 4500 IDs become batches of 2000, 2000 and 500, starting at
	 * 0, 2000 and 4000. startIndex lets each batch read groupForMOs at matching positions. An
	 * empty list writes nothing, so its CSV section line and REST key are absent. An exception,
	 * such as the RuntimeException from getActionMappingForResIDs, stops the remaining batches of
	 * this category only.
	 */
	private void writeOutput(ArrayList<Long> ids, int category, ArrayList<Long> groupForMOs) throws IOException {
		try {
			int moCount = 0;
			int limit = 2000;
			int startIndex = 0;
			ArrayList<Long> batchedIDs = new ArrayList<>();
			for (Long moID : ids) {
				moCount++;
				batchedIDs.add(moID);
				if (moCount % limit == 0 || moCount == ids.size()) {
					HashMap<Long, HashMap<Integer, ActionConfig>> actionConfigurations = null;
					if(category != NO_ALARM_CONFIGURED_MONITORS) {
						actionConfigurations = getActionMappingForResIDs(batchedIDs);
					}
					if (outputType == CSV_OUTPUT) {
						writeCSVOutput(batchedIDs, category, actionConfigurations, groupForMOs, startIndex);
					} else if (outputType == REST_API_OUTPUT) {
						if(category == ALARM_CONFIGURED_MONITORS_IN_GROUPS) {
							writeRestAPIOutput(batchedIDs, category, actionConfigurations, groupForMOs, startIndex, configuredMonitorsInMG);
							// The same list object is put after every batch, so repeating the put
							// only keeps the key present.
							restAPIOutput.put("ConfiguredMonitors", configuredMonitorsInMG);
						} else if(category == ALARM_CONFIGURED_MONITORS_UNASSOCIATED) {
							writeRestAPIOutput(batchedIDs, category, actionConfigurations, groupForMOs, startIndex, configuredMonitorsNotInMG);
							restAPIOutput.put("UnCategorizedMonitors", configuredMonitorsNotInMG);
						} else if(category == NO_ALARM_CONFIGURED_MONITORS) {
							writeRestAPIOutput(batchedIDs, category, actionConfigurations, groupForMOs, startIndex, unConfiguredMonitors);
							restAPIOutput.put("unAssociatedMonitors", unConfiguredMonitors);
						}
					}
					startIndex += batchedIDs.size();
					batchedIDs.clear();
				}
			}
		} catch(Exception e) {
			AMLog.info("ThresholdCsvUtil :: writeOutput :: Exception while writing output of type "+category+":: ExMsg:" + e.getMessage());
		}
	}

	/**
	 * groupIdIndex starts at the batch offset and advances with each ID, keeping the group
	 * aligned. It is -1 when no groups are given, which getMODisplayName turns into "". Each batch
	 * is flushed to disk.
	 */
	private void writeCSVOutput(ArrayList<Long> ids, int category, HashMap<Long, HashMap<Integer, ActionConfig>> actionConfigurations, ArrayList<Long> groupForMOs, int groupIdIndex) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Long moID : ids) {
			long groupId = -1;
			if(groupForMOs != null) {
				groupId = groupForMOs.get(groupIdIndex);
			}
			appendCsvContent(moID, sb, category, actionConfigurations, groupId);
			groupIdIndex++;
		}
		csvWriter.append(sb);
		csvWriter.flush();
	}
	
	/**
	 * Adds one map per configured attribute, each copied from a base map of resource fields, or
	 * the base map alone with blank threshold fields. actionConfigurations is null for the
	 * unconfigured category, but those IDs have no configuredAttrs entry, so it is never read
	 * then. A resource missing from moCache fails on mo.type and is logged and skipped. Unlike the
	 * CSV, ParentMonitor always holds the parent's name.
	 */
	private void writeRestAPIOutput(ArrayList<Long> ids, int category, HashMap<Long, HashMap<Integer, ActionConfig>> actionConfigurations, ArrayList<Long> groupForMOs, int groupIdIndex, ArrayList<HashMap<String, String>> monitorsList) {
		for (Long resourceID : ids) {
			try {
				ManagedObject mo = moCache.get(resourceID);
				String moType = mo.type;
				if(resTypeVsDisplayName.containsKey(moType)) {
					moType = resTypeVsDisplayName.get(moType);
				}
				String creationTime = FormatUtil.formatDT("" + mo.creationTime).replaceAll(",", "  ");

				long groupId = -1;
				if (groupForMOs != null) {
					groupId = groupForMOs.get(groupIdIndex);
					groupIdIndex++;
				}
				long childGroupId = -1;
				String mgName = getMODisplayName(groupId);

				// For group rows, the sub group comes from the object's group info for groupId. A
				// tabular row uses its parent monitor's info instead.
				if(category == ALARM_CONFIGURED_MONITORS_IN_GROUPS) {
					if (isTabularMO(resourceID)) {
						ManagedObject parentMO = moCache.get(mo.parentMoId);
						childGroupId = parentMO.getSubGroupId(groupId);
					} else {
						childGroupId = mo.getSubGroupId(groupId);
					}
				} else if(category == NO_ALARM_CONFIGURED_MONITORS) {
					// Unconfigured rows list every group name the object recorded, joined by ", ".
					// A top-level group row shows its own name instead.
					mgName = getMGInfoText(mo.getAllGroupIDs());
					if ("HAI".equals(mo.type)) { //Top level group without any alarms configured.
						mgName = mo.displayName;
					}
				}
				HashMap<String, String> monitorInfo = new HashMap<>();
				monitorInfo.put("MonitorGroup", mgName);
				monitorInfo.put("SubGroup", getMODisplayName(childGroupId));
				monitorInfo.put("ParentMonitor", getMODisplayName(mo.parentMoId));
				monitorInfo.put("MonitorName", getEmptyIfNull(mo.monitorName));
				monitorInfo.put("moType", moType);
				monitorInfo.put("CreationTime", creationTime);
				monitorInfo.put("Attribute", "");
				monitorInfo.put("ThresholdProfile", "");
				monitorInfo.put("CriticalIf", "");
				monitorInfo.put("WarningIf", "");
				monitorInfo.put("ClearIf", "");
				monitorInfo.put("CriticalAction", "");
				monitorInfo.put("WarningAction", "");
				monitorInfo.put("ClearAction", "");

				if (configuredAttrs.get(resourceID) != null) {
					for (Integer attrID : configuredAttrs.get(resourceID)) {
						HashMap<String, String> moWithThresholdInfo = new HashMap<>();
						moWithThresholdInfo.putAll(monitorInfo);

						String entity = resourceID + "_" + attrID;
						int profileID = entityVsProfile.getOrDefault(entity, -1);
						// Populate Profile information
						if (profileID != -1) {
							HashMap<String, String> profile = thresholdProfiles.get(profileID);
							moWithThresholdInfo.put("ThresholdProfile", profile.get("NAME"));
							moWithThresholdInfo.put("CriticalIf", profile.get("CRITICAL_TEXT"));
							moWithThresholdInfo.put("WarningIf", profile.get("WARNING_TEXT"));
							moWithThresholdInfo.put("ClearIf", profile.get("CLEAR_TEXT"));
						}
						// Populate attributeName
						String attrName = attributeIDVsDisplayName.get(attrID);
						moWithThresholdInfo.put("Attribute", attrName);
						// Populate action profiles
						if (actionConfigurations.containsKey(resourceID)) {
							ActionConfig config = actionConfigurations.get(resourceID).get(attrID);
							if (config != null) {
								moWithThresholdInfo.put("CriticalAction", getActionConfigurationText(config.criticalActions));
								moWithThresholdInfo.put("WarningAction", getActionConfigurationText(config.warningActions));
								moWithThresholdInfo.put("ClearAction", getActionConfigurationText(config.clearActions));
							}
						}

						monitorsList.add(moWithThresholdInfo);
					}
				} else {
					monitorsList.add(monitorInfo);
				}
			} catch (Exception e) {
				AMLog.info("ThresholdCsvUtil :: writeRestAPIOutput :: Exception on constructing RESTAPI response for " + resourceID + "::Category:"+category+":: ExMsg:" + e.getMessage());
			}
		}
	}

	/**
	 * Writes any pending header first, then seven resource columns, each followed by a comma.
	 * Then, per configured attribute, it writes the attribute name, the profile name, three
	 * threshold fields and three action fields, 15 columns in all to match the header. A missing
	 * profile gives ",," for three empty threshold fields, and missing actions give ",,". Rows of
	 * one resource repeat the same leading columns.
	 */
	private void appendCsvContent(long resourceID, StringBuilder csv, int category, HashMap<Long, HashMap<Integer, ActionConfig>> actionConfigurations, long groupId) {
		try {
			appendCsvHeaders(csv, category);
			ManagedObject mo = moCache.get(resourceID);
			String moType = mo.type;
			if(resTypeVsDisplayName.containsKey(moType)) {
				moType = resTypeVsDisplayName.get(moType);
			}
			String creationTime = FormatUtil.formatDT("" + mo.creationTime).replaceAll(",", "  ");
			StringBuilder moData = new StringBuilder();
			long childGroupId = -1;
			String mgName = getMODisplayName(groupId);
			if(category == ALARM_CONFIGURED_MONITORS_IN_GROUPS) {
				if (isTabularMO(resourceID)) {
					ManagedObject parentMO = moCache.get(mo.parentMoId);
					childGroupId = parentMO.getSubGroupId(groupId);
				} else {
					childGroupId = mo.getSubGroupId(groupId);
				}
			} else if(category == NO_ALARM_CONFIGURED_MONITORS) {
				mgName = getMGInfoText(mo.getAllGroupIDs());
				if ("HAI".equals(mo.type)) { //Top level group without any alarms configured.
					mgName = mo.displayName;
				}
			}
			// Monitors show their own name, while other objects show the name of their parentMoId.
			String monitorDisplayName = isMonitor(resourceID) ? mo.displayName : getMODisplayName(mo.parentMoId);
			// The resource name column stays blank for groups.
			String resourceName = "HAI".equals(mo.type) ? null : mo.resourceName;
			moData.append(escapeQuotesForCSV(mgName)).append(",");
			moData.append(escapeQuotesForCSV(getMODisplayName(childGroupId))).append(",");
			moData.append(escapeQuotesForCSV(monitorDisplayName)).append(",");
			moData.append(escapeQuotesForCSV(mo.monitorName)).append(",");
			moData.append(escapeQuotesForCSV(resourceName)).append(",");
			// addQuotes wraps the value in quotes without doubling inner quotes, unlike
			// escapeQuotesForCSV.
			moData.append(addQuotes(moType)).append(",");
			moData.append(addQuotes(creationTime)).append(",");

			if (configuredAttrs.get(resourceID) == null) {
				csv.append(moData);
				csv.append(",,,,,,,,");
				csv.append(System.lineSeparator());
			} else {
				for (Integer attrID : configuredAttrs.get(resourceID)) {
					csv.append(moData);
					String entity = resourceID + "_" + attrID;
					int profileID = entityVsProfile.getOrDefault(entity, -1);
					// Populate Profile information
					String profileName = "";
					String thresholdConfigText = ",,";
					if (profileID != -1) {
						profileName = thresholdProfiles.get(profileID).get("NAME");
						thresholdConfigText = thresholdProfiles.get(profileID).get("CSV_THRESHOLD_TEXT");
					}
					// Populate attributeName
					String attrName = attributeIDVsDisplayName.get(attrID);
					csv.append(addQuotes(attrName)).append(",");
					csv.append(addQuotes(profileName)).append(",");
					csv.append(thresholdConfigText).append(",");

					if (actionConfigurations.containsKey(resourceID) && actionConfigurations.get(resourceID).containsKey(attrID)) {
						ActionConfig config = actionConfigurations.get(resourceID).get(attrID);
						csv.append(addQuotes(getActionConfigurationText(config.criticalActions))).append(",");
						csv.append(addQuotes(getActionConfigurationText(config.warningActions))).append(",");
						csv.append(addQuotes(getActionConfigurationText(config.clearActions)));
						config = null;
					} else {
						csv.append(",,");
					}
					csv.append(System.lineSeparator());
				}
			}
		} catch (Exception e) {
			AMLog.info("ThresholdCsvUtil :: appendCsvContent :: Exception on constructing CSV row for " + resourceID + ":: ExMsg:" + e.getMessage());
		}
	}

	/**
	 * The title row with the generation time, then the quoted column names, are written once.
	 * Categories 2 and 3 each get one section line before their first row. Category 1 and -1 get
	 * none, so group rows follow the column row directly.
	 */
	private void appendCsvHeaders(StringBuilder csv, int category) {
		if (!columnHeaderAppended) {
			csv.append(addQuotes(FormatUtil.getString("am.webclient.thresholdcsv.report.title"))).append(",");
			csv.append(addQuotes(FormatUtil.getString("am.webclient.thresholdcsv.report.creationtime", new String[] { FormatUtil.formatDateTimeWithZoneID(System.currentTimeMillis()) })));
			csv.append("\n");
			String[] columns = { "\"Monitor Group\"", "\"Sub Group\"", "\"Monitor Display Name\"", "\"Monitor Name\"", "\"Resource Name\"", "\"Monitor Type\"", "\"Creation Time\"", "\"Attribute Name\"", "\"Threshold Profile\"", "\"Critical Condition\"", "\"Warning Condition\"", "\"Clear Condition\"", "\"Critical Action\"", "\"Warning Action\"", "\"Clear Action\"" };
			csv.append(String.join(",", columns) + "\n");
			columnHeaderAppended = true;
		}
		if (!unassociatedHeaderAppended && category == ALARM_CONFIGURED_MONITORS_UNASSOCIATED) {
			csv.append(addQuotes(FormatUtil.getString("am.webclient.thresholdcsv.report.mg.notassociated")) + "\n");
			unassociatedHeaderAppended = true;
		} else if (!unconfiguredHeaderAppended && category == NO_ALARM_CONFIGURED_MONITORS) {
			csv.append(addQuotes(FormatUtil.getString("am.webclient.thresholdcsv.report.no.alarms.configured")) + "\n");
			unconfiguredHeaderAppended = true;
		}
	}

	/**
	 * Sets up one root. The root is collected if configured, a monitor root gets its own display
	 * name as monitorName, and a group root starts an empty group path. Other roots pass null,
	 * which the recursive walk treats as an empty path. IDs not in allResIds are ignored.
	 */
	private void getMOIDsUnderResource(long resourceID, Set<Long> configuredIDs) {
		try {
			if(isValidMO(resourceID)) {
				if (isAlarmConfigured(resourceID)) {
					configuredIDs.add(resourceID);
				}
				ManagedObject mo = moCache.get(resourceID);
				if (isMonitor(resourceID)) {
					mo.monitorName = mo.displayName;
				}
				ArrayList<Long> groupHeirarchy = null;
				if(isMonitorGroup(resourceID)) {
					groupHeirarchy = new ArrayList<>();
				}
				getMOIDsUnderResource(resourceID, configuredIDs, null, null, 0, groupHeirarchy);
			}
		} catch (Exception e) {
			AMLog.info("ThresholdCsvUtil :: getMOIDsUnderResource :: Exception before recursing for resource " + resourceID + ":: ExMsg:" + e.getMessage());
		}
	}

	/**
	 * Walks children depth-first. parentGroupId is fixed to the root group at level 0 and passed
	 * down. Each group appends itself to a copy of the path, so siblings never share a list, and a
	 * monitor becomes parentId for the rows below it. For G1 > G2 > monitor M > row R: at M the
	 * path is [G1, G2] and addGroupInfo(G1, [G1, G2]) runs; R then gets parentMoId M.
	 */
	private void getMOIDsUnderResource(long resourceID, Set<Long> configuredIDs, Long parentGroupId, Long parentId, int level, ArrayList<Long> groupOrder) {
		try {
			Collection<Long> childIDs = parentVsChilds.get(resourceID);
			if (childIDs == null || childIDs.isEmpty()) {
				return;
			}
			String parentMOType = getMOType(resourceID);
			ArrayList<Long> currentLevelGroupOrder = (groupOrder == null) ? (new ArrayList<>()) : new ArrayList<>(groupOrder);
			if (isMonitorGroup(resourceID)) {
				if (level == 0) {
					parentGroupId = resourceID;
				}
				currentLevelGroupOrder.add(resourceID);
			} else if (isMonitor(resourceID)) {
				parentId = resourceID;
			}
			for (Long childID : childIDs) {
				try {
					if (moCache.containsKey(childID)) {
						String resType = getMOType(childID);
						boolean isTopLevelMO = isMonitorLevelResource(resType);
						if ("VMWare ESX/ESXi_DataStore Details_ROW".equals(resType) && !"VMWare ESX/ESXi".equals(parentMOType)) {
							continue;
						}
						// A monitor is therefore reached only directly under a group, or as a root
						// itself.
						if ((level + 1) > 0 && isTopLevelMO && !"HAI".equals(parentMOType)) {
							continue;
						}

						ManagedObject mo = moCache.get(childID);
						boolean isMonitorGroup = "HAI".equals(mo.type);
						String childDisplayName = mo.displayName;
						if (isTopLevelMO) {
							mo.monitorName = childDisplayName;
							if ("HAI".equals(parentMOType)) {
								mo.addGroupInfo(parentGroupId, currentLevelGroupOrder);
							}
						} else if (!isMonitorGroup) { // Tabular MO
							mo.monitorName = childDisplayName;
							mo.parentMoId = parentId;
						}
						// Marks direct children of a group, both subgroups and monitors, so
						// handleMonitorsNotInMG skips those monitors.
						if("HAI".equals(parentMOType)) {
							monitorsInGroups.add(childID);
						}
						if (isAlarmConfigured(childID)) {
							configuredIDs.add(childID);
						}
					} 
					// A child missing from moCache but present in allResIds is still descended
					// into.
					if (resourceID != childID && isValidMO(childID)) {
						getMOIDsUnderResource(childID, configuredIDs, parentGroupId, parentId, level + 1, (ArrayList<Long>) currentLevelGroupOrder.clone());
					}
				} catch (Exception e1) {
					AMLog.info("ThresholdCsvUtil :: getMOIDsUnderResource :: Exception while iterating childs of " + resourceID + "::childID:" + childID + ":: ExMsg:" + e1.getMessage());
				}
			}
		} catch (Exception e) {
			AMLog.info("ThresholdCsvUtil :: getMOIDsUnderResource :: Exception while fetching childs info of " + resourceID + ":: ExMsg:" + e.getMessage());
		}
	}

	/**
	 * Builds resource → attribute → ActionConfig for one batch, reading columns by position: 1
	 * resource, 2 attribute, 3 severity, 4 action. Rows with an unknown action ID, or a resource
	 * outside allResIds, are dropped. The batch cap of 2000 bounds the IN list. Any failure
	 * becomes a RuntimeException, which writeOutput catches.
	 */
	private HashMap<Long, HashMap<Integer, ActionConfig>> getActionMappingForResIDs(ArrayList<Long> ids) {
		HashMap<Long, HashMap<Integer, ActionConfig>> resourceVsActionConfig = new HashMap<>();
		ResultSet rs = null;
		try {
			String resourceIDs = "(" + joinAll(ids) + ")";
			rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID IN " + resourceIDs);
			while (rs.next()) {
				long id = rs.getLong(1);
				int actionID = rs.getInt(4);
				if (actionIdVsName.containsKey(actionID) && isValidMO(id)) {
					int attrID = rs.getInt(2);
					int severity = rs.getInt(3);
					HashMap<Integer, ActionConfig> attrVsConfig = resourceVsActionConfig.get(id);
					if (attrVsConfig == null) {
						attrVsConfig = new HashMap<>();
						attrVsConfig.put(attrID, new ActionConfig());
						resourceVsActionConfig.put(id, attrVsConfig);
					}
					ActionConfig config = attrVsConfig.get(attrID);
					if (config == null) {
						config = new ActionConfig();
						attrVsConfig.put(attrID, config);
					}
					config.addAction(actionID, severity);
				}
			}
			AMLog.debug("Resids count " + ids.size() + ". Cached ActionMapping Entries:" + resourceVsActionConfig.size());
		} catch (Exception e) {
			throw new RuntimeException("Exception while fetching ID speficic actions", e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return resourceVsActionConfig;
	}

	/**
	 * Joins the action names with ", ", so IDs [3, 8] named A and B give "A, B". A null or empty
	 * list gives "".
	 */
	private String getActionConfigurationText(ArrayList<Integer> actionIDs) {
		if (actionIDs == null || actionIDs.isEmpty()) {
			return "";
		}
		StringJoiner joiner = new StringJoiner(", ");
		actionIDs.forEach(actionID -> joiner.add(actionIdVsName.get(actionID)));
		return joiner.toString();
	}

	/**
	 * Joins the display names of the group IDs with ", ". Unknown IDs contribute "", and a null or
	 * empty set gives "".
	 */
	private String getMGInfoText(Set<Long> groupIDs) {
		if (groupIDs == null || groupIDs.isEmpty()) {
			return "";
		}
		StringJoiner joiner = new StringJoiner(", ");
		groupIDs.forEach(groupId -> joiner.add(getMODisplayName(groupId)));
		return joiner.toString();
	}

	/**
	 * Scans the child set of every parent on each call. A group listed as a child anywhere is not
	 * top-level.
	 */
	private boolean isTopLevelGroup(long groupID) {
		boolean isTopLevel = true;
		for (Long resourceID : parentVsChilds.keySet()) {
			Collection<Long> childIDs = parentVsChilds.get(resourceID);
			if (childIDs.contains(groupID)) {
				isTopLevel = false;
				break;
			}
		}
		return isTopLevel;
	}

	private boolean isAlarmConfigured(long resourceID) {
		return configuredAttrs.keySet().contains(resourceID);
	}

	private boolean isMonitorGroup(long resourceID) {
		return moCache.containsKey(resourceID) && "HAI".equals(moCache.get(resourceID).type);
	}

	/**
	 * A type counts as monitor-level when it appears in AM_ManagedResourceType and is not HAI.
	 */
	private boolean isMonitorLevelResource(String resourceType) {
		return !"HAI".equals(resourceType) && resTypeVsDisplayName.containsKey(resourceType);
	}

	private String getMODisplayName(long resourceID) {
		String displayName = "";
		if (moCache.containsKey(resourceID)) {
			displayName = moCache.get(resourceID).displayName;
		}
		return displayName;
	}

	private String getMOType(long resourceID) {
		String resType = "";
		if (moCache.containsKey(resourceID)) {
			resType = moCache.get(resourceID).type;
		}
		return resType;
	}

	private boolean isMonitor(long resourceID) {
		if (moCache.containsKey(resourceID)) {
			String type = moCache.get(resourceID).type;
			return isMonitorLevelResource(type);
		}
		return false;
	}

	/**
	 * Cached objects that are neither groups nor monitor-level types; these are the objects the
	 * walk gives a parentMoId.
	 */
	private boolean isTabularMO(long resourceID) {
		if (moCache.containsKey(resourceID)) {
			String type = moCache.get(resourceID).type;
			return !"HAI".equals(type) && !isMonitorLevelResource(type);
		}
		return false;
	}

	/**
	 * True for every ID accepted by initRequriedManagedObjectEntries, cached or not.
	 */
	private boolean isValidMO(long resourceID) {
		return allResIds.contains(resourceID);
	}

	/**
	 * Copies a row into a map keyed by upper-cased column names, skipping null values. Among the
	 * joined FC.* and PC.* columns, a same-named column later in the row replaces an earlier one
	 * only when non-null, so a LEFT JOIN miss does not blank out TC values. On failure, the partly
	 * filled map is returned.
	 */
	private static HashMap<String, String> getHashMapfromResultSetRow(ResultSet rs) {
		HashMap<String, String> row = new HashMap<>();
		try {
			ResultSetMetaData rsMeta = rs.getMetaData();
			int i = rsMeta.getColumnCount();
			for (int j = 1; j <= i; j++) {
				String columnValue = rs.getString(j);
				if (columnValue != null) {
					row.put(rsMeta.getColumnName(j).toUpperCase(), columnValue); // PostgreSQL gives the names in lower case
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return row;
	}

	/**
	 * Maps operator codes to text, so "GE" gives ">=" and "CT" gives "contains". null or unknown
	 * codes give "", which leaves "Value  90" with two spaces.
	 */
	private String getCondition(String s) {
		if (s == null) {
			return "";
		}
		switch (s) {
		case "GT":
			return ">";
		case "GE":
			return ">=";
		case "LT":
			return "<";
		case "LE":
			return "<=";
		case "EQ":
			return "=";
		case "NE":
			return "!=";
		case "CT":
			return "contains";
		case "DC":
			return "does not contain";
		case "QL":
			return "equal to";
		case "NQ":
			return "not equal to";
		case "SW":
			return "starts with";
		case "EW":
			return "ends with";
		}
		return "";
	}

	/**
	 * Joins entries 0, 1, 4, 5 and 6 from AMRegexUtil.getThresholdGroups with single spaces. It is
	 * called only after the compound-pattern match. A list shorter than seven entries throws
	 * IndexOutOfBoundsException.
	 */
	private String parseAndGetCondition(String condtionStr) {
		List<String> matchingGroups = AMRegexUtil.getThresholdGroups(condtionStr, true);
		StringBuilder sb = new StringBuilder();
		sb.append(matchingGroups.get(0)).append(" ");
		sb.append(matchingGroups.get(1)).append(" ");
		sb.append(matchingGroups.get(4)).append(" ");
		sb.append(matchingGroups.get(5)).append(" ");
		sb.append(matchingGroups.get(6));
		return sb.toString();
	}

	/**
	 * Joins the IDs with commas, so [4, 9] becomes "4,9" for an IN clause.
	 */
	private String joinAll(List<Long> values) {
		StringJoiner joiner = new StringJoiner(",");
		values.forEach(value -> joiner.add(value.toString()));
		return joiner.toString();
	}

	/**
	 * Doubles inner quotes and wraps the value, so ab"c becomes "ab""c". null or empty gives an
	 * empty field.
	 */
	private String escapeQuotesForCSV(String str) {
		return str == null || str.isEmpty() ? "" : ("\"" + str.replaceAll("\"", "\"\"") + "\"");
	}

	/**
	 * null or empty gives an empty field, not a pair of quotes.
	 */
	private String addQuotes(String str) {
		return str == null || str.isEmpty() ? "" : ("\"" + str + "\"");
	}

	/**
	 * REST maps hold "" in place of an unset monitor name.
	 */
	private String getEmptyIfNull(String str) {
		return str == null ? "" : str;
	}
}
