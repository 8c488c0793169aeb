/*
 * Keeps static caches of which child monitor types (processes, services, databases, queues,
 * storage) may be associated with monitor groups, and uses them to list those child monitors,
 * label them with their parent's name, pick icons and gather their alerts. The static initializer
 * builds the quoted list of all known child types and loads the selected types from server
 * configuration. initialize() reloads the selection, then fills the attribute, parent-to-child
 * type and display-name/icon caches from the database. Listing methods take a type string, either
 * a quoted comma list or a single "parent--child" pair, turn it into bound placeholders, and query
 * AM_ManagedObject joined with AM_PARENTCHILDMAPPER. The request helpers merge these rows and
 * child alerts into servlet request attributes. All state is held in static collections shared by
 * every caller.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static, so the class is used only through its static methods and fields.
 */
public class ChildMOHandler {

	/**
	 * Quoted, comma-separated form of childResourceTypesAll, such as
	 * "'OVMStorage','OVMRepository',...". It is built once in the static initializer and pasted
	 * directly into SQL IN clauses by several queries.
	 */
	private static String childTypesInStr = null;
	/**
	 * Becomes true only when initializeAttributeCache reads at least one health or availability
	 * attribute; no code here sets it back to false.
	 */
	private static boolean initialized = false;
	/**
	 * Maps a child resource type to the attribute id whose TYPE is 1 in AM_ATTRIBUTES. If several
	 * rows share a resource type, the last one read wins.
	 */
	private static HashMap<String, String> childAvailabilityIDList = new HashMap<>();
	/**
	 * Maps a child resource type to the attribute id whose TYPE is 2 in AM_ATTRIBUTES. If several
	 * rows share a resource type, the last one read wins.
	 */
	private static HashMap<String, String> childHealthIDList = new HashMap<>();
	/**
	 * Maps a parent resource type to the child types found under it. It is filled by
	 * initializeParentChildResourceTypesCache and read by getChildResourceTypesArray and
	 * getActualResourceType.
	 */
	private static HashMap<String, ArrayList<String>> parentChildResourceTypesCache = new HashMap<>();

	/**
	 * Every child type the handler knows, whether or not it is selected. Some entries contain
	 * spaces, which are stripped when icon keys are built from them.
	 */
	public static ArrayList<String> childResourceTypesAll = new ArrayList<>(Arrays.asList("OVMStorage", "OVMRepository",
			"Process", "Service", "DataBase", "DB2-DataBase", "SYBASE-DataBase",
			"Informix_DataBases_ROW", "PostgreSQL_Database Details_ROW",
			"WebsphereMQ_Queue Monitoring_ROW"));

	/**
	 * Insertion-ordered map from a child type to its localized label, filled in
	 * initializeDisplaynameAndIcon.
	 */
	public static LinkedHashMap<String, String> childResourceTypeDisplayServerSettingMap = new LinkedHashMap<>();
	/**
	 * Keys are either a bare "Process" or "Service", or a "parent--child" pair with spaces removed
	 * from the child type. This matches the keys the listing code builds for icon lookup.
	 */
	public static HashMap<String, String> childSingleResourceTypeDisplayNameMap = new HashMap<>();
	/**
	 * Uses the same keys as childSingleResourceTypeDisplayNameMap and maps each to an icon path;
	 * getImageForChildType reads it.
	 */
	public static HashMap<String, String> childResourcesImageMap = new HashMap<>();

	/**
	 * Both attribute id lists stay null until initializeDisplaynameAndIcon assigns them.
	 */
	public static List<String> mysqldbattributes = null;
	public static List<String> mssqldbattributes = null;
	/**
	 * Collects every attribute id read by initializeAttributeCache. Each call appends to it and
	 * nothing here clears it.
	 */
	public static List<String> supportedChildHealthAvailAttrs = new ArrayList<>();

	/**
	 * Joins a parent type and a child type into one key, for example "MYSQL-DB-server--DataBase".
	 */
	public static final String PARENTCHILDSEPARATOR = "--";
	public static final String MULTIPLETYPESSEPARATOR = ",";

	/**
	 * True when at least one child type is selected. It gates getAllChildMonitorAssociatedToMG,
	 * getSelectedChildMOForCondition and the total count in showUncategorizedMonitors.
	 */
	private static boolean allowChildMOAssociation = false;
	/**
	 * Types chosen in server configuration, with the database variants added. Their order is the
	 * order in which values are bound to the placeholders from
	 * getChildMonitorTypesSupportedInMGforQuery.
	 */
	public static List<String> selectedChildTypes = new ArrayList<>();
	/**
	 * Quoted comma form of selectedChildTypes, or null when nothing is selected.
	 */
	private static String selectedChildTypesStr = null;

	static {
		// Runs first because later queries embed childTypesInStr. The attribute and parent-child
		// caches are not filled here; that waits for initialize().
		initializeAllChildTypes();
		initializeSelectedChildTypes();
	}

	/**
	 * Reads the health (TYPE 2) and availability (TYPE 1) attributes of every known child type and
	 * records them in the two id maps and in supportedChildHealthAvailAttrs. The query also
	 * excludes two specific attribute ids.
	 */
	public static void initializeAttributeCache() {
		ResultSet rs = null;
		String query = "SELECT RESOURCETYPE, ATTRIBUTEID, TYPE FROM AM_ATTRIBUTES WHERE RESOURCETYPE IN (" + childTypesInStr + ") AND TYPE IN (1,2) AND ATTRIBUTEID NOT IN (9350,35060)";
		try {
			AMLog.debug("Associate Child MO to MG: Attribute cache query:" + query);
			// The result set comes from a plain statement and is released in the finally block
			// through closeStatement.
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				int type = rs.getInt("TYPE");
				String attrId = String.valueOf(rs.getLong("ATTRIBUTEID"));
				String resourceType = rs.getString("RESOURCETYPE");
				supportedChildHealthAvailAttrs.add(attrId);
				// Rows of any TYPE are added to supportedChildHealthAvailAttrs above, but only
				// TYPE 2 and TYPE 1 rows go into a map. The query already limits TYPE to those two
				// values.
				if (type == 2) {
					childHealthIDList.put(resourceType, attrId);
				} else if (type == 1) {
					childAvailabilityIDList.put(resourceType, attrId);
				}
			}
			// An empty result leaves initialized unchanged, as does an exception thrown before
			// this point.
			if (!childHealthIDList.isEmpty() || !childAvailabilityIDList.isEmpty()) {
				initialized = true;
			}
			AMLog.debug("Associate Child MO to MG: childHealthIDList:" + childHealthIDList + "	childAvailabilityIDList:" + childAvailabilityIDList + "	initialized=" + initialized);
		} catch (Exception e) {
			// Failures are only printed, so the maps may be partly filled when a read fails
			// mid-way.
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return;
	}

	public static boolean isHandlerInitialized() {
		return initialized;
	}

	/**
	 * Reloads the selected types first, then fills the database-backed caches, which rely on
	 * childTypesInStr from the static initializer. A repeated call puts the same display-name and
	 * icon keys again, which replaces their earlier values.
	 */
	public static void initialize() {
		initializeSelectedChildTypes();
		initializeAttributeCache();
		initializeParentChildResourceTypesCache();
		initializeDisplaynameAndIcon();
	}

	/**
	 * Wraps each entry of childResourceTypesAll in single quotes and joins them with commas. The
	 * first entry starts the string because the field is still null at that point.
	 */
	private static void initializeAllChildTypes() {
		try {
			for (String type : childResourceTypesAll) {
				if (childTypesInStr == null) {
					childTypesInStr = "'" + type + "'";
				} else {
					childTypesInStr += ",'" + type + "'";
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A compound "parent--child" type is first resolved through getActualResourceType, so the
	 * spaceless key "PostgreSQL--PostgreSQL_DatabaseDetails_ROW" can match the selected
	 * "PostgreSQL_Database Details_ROW". A null type returns false.
	 */
	public static boolean isChildTypeSelected(String type) {
		boolean isSelected = false;
		try {
			String actualType = type;
			if (type != null) {
				actualType = getActualResourceType(type);
				if (selectedChildTypes.contains(actualType)) {
					isSelected = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSelected;
	}

	/**
	 * All three selection fields are reset first, so a configuration that clears the selection
	 * also turns association off.
	 */
	public static void initializeSelectedChildTypes() {
		selectedChildTypes = new ArrayList<>();
		selectedChildTypesStr = null;
		allowChildMOAssociation = false;

		try {
			// The stored value is a comma-separated list of type names.
			String childTypesinDB = DBUtil.getServerConfigValue("am.mg.associate.selected.childtypes");
			// When no selection key is stored and the boolean am.mg.processAndService.associate is
			// true, the default selection is Process, Service and DataBase.
			if (!DBUtil.hasServerConfigValue("am.mg.associate.selected.childtypes") && DBUtil.getServerConfigValueasBoolean("am.mg.processAndService.associate")) {
				childTypesinDB = "Process" + MULTIPLETYPESSEPARATOR + "Service" + MULTIPLETYPESSEPARATOR + "DataBase";
			}

			if (childTypesinDB != null && !"".equals(childTypesinDB.trim())) {
				// Splits on commas without trimming, so any spaces around a name stay part of that
				// entry.
				selectedChildTypes = new ArrayList<>(Arrays.asList(childTypesinDB.split(MULTIPLETYPESSEPARATOR)));
				// Selecting the generic DataBase type also selects four other database child
				// types. WebsphereMQ and OVM types are selected only when they are named
				// explicitly.
				if (selectedChildTypes.contains("DataBase")) {
					selectedChildTypes.add("DB2-DataBase");
					selectedChildTypes.add("SYBASE-DataBase");
					selectedChildTypes.add("Informix_DataBases_ROW");
					selectedChildTypes.add("PostgreSQL_Database Details_ROW");
				}
			}

			// For example, "Process,Service" gives selectedChildTypesStr "'Process','Service'" and
			// sets allowChildMOAssociation to true.
			if (selectedChildTypes.size() > 0) {
				allowChildMOAssociation = true;
				for (String type : selectedChildTypes) {
					if (selectedChildTypesStr == null) {
						selectedChildTypesStr = "'" + type + "'";
					} else {
						selectedChildTypesStr += ",'" + type + "'";
					}
				}
			}
		}
		catch (Exception ex) {
			// The fields were reset above, so an exception keeps whatever was assigned before it
			// was thrown.
			ex.printStackTrace();
			AMLog.debug("Associate Child MO to MG: Error occured while update.");
		}
		AMLog.debug("Associate Child MO to MG: Final Selected Types:" + selectedChildTypes);
	}

	/**
	 * Builds a map of parent type to child types by pairing each child health attribute with its
	 * parent health attribute through AM_ATTRIBUTESDEPENDENCY.
	 */
	public static void initializeParentChildResourceTypesCache() {
		ResultSet rs = null;
		// Windows to Service is seeded by hand because the query below leaves out Service
		// children. This put runs on every call and replaces any earlier Windows list.
		parentChildResourceTypesCache.put("Windows", new ArrayList<>(Arrays.asList("Service")));
		try {
			String parentQuery = "SELECT P.RESOURCETYPE AS PARENTTYPE, C.RESOURCETYPE AS CHILDTYPE FROM AM_ATTRIBUTES P, AM_ATTRIBUTES C,AM_ATTRIBUTESDEPENDENCY A "
					+ "WHERE C.RESOURCETYPE in ("
					+ childTypesInStr
					+ ") AND C.TYPE=2 AND C.ATTRIBUTEID=A.CHILDID AND P.ATTRIBUTEID=A.PARENTID AND P.TYPE=2 and C.RESOURCETYPE NOT IN ('Service')";

			AMLog.debug("Query to Initialize Parent Child resource type:" + parentQuery);
			rs = AMConnectionPool.executeQueryStmt(parentQuery);
			while (rs.next()) {
				String parentType = rs.getString("PARENTTYPE");
				String childType = rs.getString("CHILDTYPE");
				// Any parent type whose name contains "Windows" and has Process children is folded
				// into the single key "Windows", so those children merge with the seeded Service
				// entry.
				if (parentType.indexOf("Windows") != -1 && "Process".equals(childType)) {
					parentType = "Windows";
				}
				ArrayList<String> childList = new ArrayList<>();
				// An existing list for the parent is extended in place. Child types already
				// present are not added again.
				if (parentChildResourceTypesCache.containsKey(parentType)) {
					childList = parentChildResourceTypesCache.get(parentType);
				}
				if (childType != null && !childList.contains(childType)) {
					childList.add(childType);
					parentChildResourceTypesCache.put(parentType, childList);
				}
				AMLog.debug("Parent vs Child resource type" + parentType + "-->" + childList);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Registers labels and icons for the child types. The compound keys omit spaces from child
	 * types, such as "PostgreSQL_DatabaseDetails_ROW", because callers strip whitespace before
	 * looking them up.
	 */
	private static void initializeDisplaynameAndIcon() {
		childResourceTypeDisplayServerSettingMap.put("Process", FormatUtil.getString("am.monitortab.process.text"));
		childResourceTypeDisplayServerSettingMap.put("Service", FormatUtil.getString("am.monitortab.service.text"));
		childResourceTypeDisplayServerSettingMap.put("DataBase", FormatUtil.getString("Databases"));
		childResourceTypeDisplayServerSettingMap.put("WebsphereMQ_Queue Monitoring_ROW", FormatUtil.getString("am.monitorgroup.associatemonitors.childtype.websphere.queues"));

		childSingleResourceTypeDisplayNameMap.put("Process", FormatUtil.getString("am.monitortab.process.text"));
		childSingleResourceTypeDisplayNameMap.put("Service", FormatUtil.getString("am.monitortab.service.text"));
		childSingleResourceTypeDisplayNameMap.put("MSSQL-DB-server" + PARENTCHILDSEPARATOR + "DataBase", FormatUtil.getString("am.monitorgroup.associatemonitors.childtype.mssql"));
		childSingleResourceTypeDisplayNameMap.put("MYSQL-DB-server" + PARENTCHILDSEPARATOR + "DataBase", FormatUtil.getString("am.monitorgroup.associatemonitors.childtype.mysql"));
		childSingleResourceTypeDisplayNameMap.put("DB2-server" + PARENTCHILDSEPARATOR + "DB2-DataBase", FormatUtil.getString("am.monitorgroup.associatemonitors.childtype.db2"));
		childSingleResourceTypeDisplayNameMap.put("SYBASE-DB-server" + PARENTCHILDSEPARATOR + "SYBASE-DataBase", FormatUtil.getString("am.monitorgroup.associatemonitors.childtype.sybase"));
		childSingleResourceTypeDisplayNameMap.put("Informix" + PARENTCHILDSEPARATOR + "Informix_DataBases_ROW", FormatUtil.getString("am.monitorgroup.associatemonitors.childtype.informix"));
		childSingleResourceTypeDisplayNameMap.put("PostgreSQL" + PARENTCHILDSEPARATOR + "PostgreSQL_DatabaseDetails_ROW", FormatUtil.getString("am.monitorgroup.associatemonitors.childtype.postgresql"));
		childSingleResourceTypeDisplayNameMap.put("WebsphereMQ" + PARENTCHILDSEPARATOR + "WebsphereMQ_QueueMonitoring_ROW", FormatUtil.getString("am.monitorgroup.associatemonitors.childtype.websphere.queues"));

		childResourcesImageMap.put("Process", "/images/icon_monitors_process.png");
		childResourcesImageMap.put("Service", "/images/icon_monitors_service.png");
		childResourcesImageMap.put("MSSQL-DB-server" + PARENTCHILDSEPARATOR + "DataBase", "/images/icon_monitors_mssql.gif");
		childResourcesImageMap.put("MYSQL-DB-server" + PARENTCHILDSEPARATOR + "DataBase", "/images/icon_monitors_mysql.gif");
		childResourcesImageMap.put("DB2-server" + PARENTCHILDSEPARATOR + "DB2-DataBase", "/images/icon_monitors_db2.gif");
		childResourcesImageMap.put("SYBASE-DB-server" + PARENTCHILDSEPARATOR + "SYBASE-DataBase", "/images/icon_monitors_sybase.gif");
		childResourcesImageMap.put("Informix" + PARENTCHILDSEPARATOR + "Informix_DataBases_ROW", "/images/icon_monitor_Informix.png");
		childResourcesImageMap.put("PostgreSQL" + PARENTCHILDSEPARATOR + "PostgreSQL_DatabaseDetails_ROW", "/images/icon_monitors_postgres.gif");
		childResourcesImageMap.put("WebsphereMQ" + PARENTCHILDSEPARATOR + "WebsphereMQ_QueueMonitoring_ROW", "/images/mqseries.gif");

		// These are fixed attribute id lists and are replaced on every call.
		mysqldbattributes = Arrays.asList("117", "111", "112");
		mssqldbattributes = Arrays.asList("3128", "3129", "3130", "3131", "3132", "3133", "3134", "3135", "3136", "3137",
				"3150", "3151", "3809", "3810", "3811", "3812", "3865", "3866", "3867", "3868", "3869");
	}

	/**
	 * "SYS" and "DBS" (compared ignoring case) return fixed lists. Any other value is looked up in
	 * the parent-child cache and returns null when that parent is not cached. A null argument
	 * throws before any lookup.
	 */
	public static ArrayList<String> getChildResourceTypesArray(String parentResourceType) {
		ArrayList<String> childResArray = new ArrayList<>();
		if (parentResourceType.equalsIgnoreCase("SYS")) {
			childResArray.add("Process");
			childResArray.add("Service");
		} else if (parentResourceType.equalsIgnoreCase("DBS")) {
			childResArray.add("DataBase");
			childResArray.add("DB2-DataBase");
			childResArray.add("SYBASE-DataBase");
			childResArray.add("Informix_DataBases_ROW");
			childResArray.add("PostgreSQL_Database Details_ROW");
		} else {
			childResArray = parentChildResourceTypesCache.get(parentResourceType);
		}
		return childResArray;
	}

	/**
	 * This method returns the child resource types to be listed under this group.
	 *
	 * @param parentResourceType
	 * @return
	 */
	public static String getChildResourceTypesAsString(String parentResourceType) {
		ArrayList<String> childResArray = getChildResourceTypesArray(parentResourceType);
		// Turns a list into the inside of a quoted IN list without its outer quotes. For example,
		// [Process, Service] becomes "Process','Service", and the caller adds the first and last
		// quote. A null or empty list gives "".
		String childResourceTypes = childResArray == null || childResArray.size() <= 0 ? "" : childResArray.toString().replace("[", "").replace("]", "").replace(", ", "','");
		return childResourceTypes;
	}

	/**
	 * This method is used to return a map which contains
	 * Resource Type -> Associated attribute id for that resource type
	 * for computing availability at AM level.
	 *
	 * @return
	 */
	public static HashMap<String, String> getChildMonitorAvailabilityIDs() {
		// Returns the cached map itself, so changes made by a caller affect every later reader.
		return childAvailabilityIDList;
	}

	/**
	 * This method is used to return a map which contains
	 * Resource Type -> Associated attribute id for that resource type
	 * for computing health at AM level.
	 *
	 * @return
	 */
	public static HashMap<String, String> getChildMonitorHealthIDs() {
		// Returns the cached map itself, so changes made by a caller affect every later reader.
		return childHealthIDList;
	}

	/**
	 * This method returns one prepared statement placeholder for each monitor type selected for child monitor association to MG.
	 *
	 * @return
	 */
	public static String getChildMonitorTypesSupportedInMGforQuery() {
		// Produces one "?" per selected type, for example "?,?,?" for three types, or "" when none
		// is selected. Callers then bind selectedChildTypes in the same order.
		StringBuffer typesInQuery = new StringBuffer();
		for (int i = 0; i < selectedChildTypes.size(); i++) {
			typesInQuery.append("?");
			if ((i + 1) != selectedChildTypes.size()) {
				typesInQuery.append(",");
			}
		}
		return typesInQuery.toString();
	}

	/**
	 * This method returns the monitor types supported in the selected tree for child monitor association to MG.
	 *
	 * @return
	 */
	public static String getChildMonitorTypesSupportedInMG() {
		// Null when no child type is selected; callers that build IN clauses must handle that
		// case.
		return selectedChildTypesStr;
	}

	public static String getAllChildTypes() {
		return childTypesInStr;
	}

	/**
	 * Checks against every known child type, not only the selected ones. Compound types are
	 * resolved first, and null returns false.
	 */
	public static boolean isChildMonitorTypeSupportedForMG(String type) {
		boolean isSupported = false;
		try {
			if (type != null) {
				String actualType = getActualResourceType(type);
				if (childResourceTypesAll.contains(actualType)) {
					isSupported = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isSupported;
	}

	/**
	 * "All" or "selectactions" expands to the selected types. A bare single type is quoted, while
	 * compound, already-quoted or comma-listed values pass through unchanged. It lists only the
	 * children mapped directly under haid, and returns null for a null or empty type.
	 */
	public static ArrayList<HashMap<String, String>> selectChildMonitorFilter(String haid, String type) {

		AMLog.debug("Inside selectChildMOnitorFilter haid:" + haid + "	type:" + type);
		if (type != null && !"".equals(type)) //NO I18N
		{
			if (type.equals("All") || type.equals("selectactions")) {
				type = getChildMonitorTypesSupportedInMG();
			} else if (type.indexOf(PARENTCHILDSEPARATOR) == -1 && type.indexOf("'") == -1 && type.indexOf(MULTIPLETYPESSEPARATOR) == -1) {
				type = "'" + type + "'";
			}
			return listChildMonitorUnderMG(haid, type, false, false);
		}
		return null;
	}

	public static ArrayList<HashMap<String, String>> listChildMonitorUnderMG(String haid) {
		// Uses the selected types. When nothing is selected, the null types string makes the
		// four-argument method return an empty list.
		return listChildMonitorUnderMG(haid, getChildMonitorTypesSupportedInMG(), false, false);
	}

	public static ArrayList<HashMap<String, String>> listChildMonitorUnderMG(String haid, String types) {
		String typeStr = "";
		if (types != null && !"".equals(types)) //NO I18N
		{
			// Unquoted, non-compound input is quoted here. For example, "Process,Service" becomes
			// "'Process','Service'" and "Process" becomes "'Process'".
			if (types != null && types.indexOf("'") == -1 && types.indexOf(PARENTCHILDSEPARATOR) == -1) {
				if (types.indexOf(MULTIPLETYPESSEPARATOR) != -1) {
					String[] arr = types.split(",");
					for (int i = 0; i < arr.length; i++) {
						if (typeStr.equals("")) {
							typeStr = "'" + arr[i] + "'";
						} else {
							typeStr += ",'" + arr[i] + "'";
						}
					}
				} else {
					typeStr = "'" + types + "'";
				}
			}
			return listChildMonitorUnderMG(haid, typeStr, false, false);
		}
		return null;
	}

	public static ArrayList<HashMap<String, String>> listChildMonitorUnderMG(String haid, String types, boolean includeUnManagedNodes) {
		return listChildMonitorUnderMG(haid, types, includeUnManagedNodes, false);
	}

	/**
	 * Applies the same type normalization as selectChildMonitorFilter, but lists child monitors
	 * under every parent except groups instead of those under one group. No group id is needed in
	 * that mode.
	 */
	public static ArrayList<HashMap<String, String>> listFilteredChildMonitors(String type) {
		if (type != null && !"".equals(type)) //NO I18N
		{
			if (type.equals("All") || type.equals("selectactions")) {
				type = getChildMonitorTypesSupportedInMG();
			} else if (type.indexOf(PARENTCHILDSEPARATOR) == -1 && type.indexOf("'") == -1 && type.indexOf(MULTIPLETYPESSEPARATOR) == -1) {
				type = "'" + type + "'";
			}
			String haid = null;
			boolean includeUnManagedNodes = false;
			boolean includeAllChildMonitor = true;
			return listChildMonitorUnderMG(haid, type, includeUnManagedNodes, includeAllChildMonitor);
		}
		return null;
	}

	/**
	 * Lists every child monitor of the selected types whose parent is not a group.
	 */
	public static ArrayList<HashMap<String, String>> listAllChildMonitors() {
		String haid = null;
		String types = getChildMonitorTypesSupportedInMG();
		boolean includeUnManagedNodes = false;
		boolean includeAllChildMonitor = true;
		return listChildMonitorUnderMG(haid, types, includeUnManagedNodes, includeAllChildMonitor);
	}

	/**
	 * haidString must parse as a long, except in all-monitors mode where it is not used. If it
	 * does not, the exception is caught and an empty list is returned.
	 */
	public static ArrayList<HashMap<String, String>> listChildMonitorUnderMG(String haidString, String types, boolean includeUnManagedNodes, boolean includeAllChildMonitor) {
		// Returns one map per child monitor, with keys resourceid, displayname, type, imagepath
		// and childDisplayName, plus mode-specific keys. The list is sorted by display name.
		ArrayList<HashMap<String, String>> toReturn = new ArrayList<>();
		ResultSet rs = null;
		String query = null;
		ArrayList<String> childList = new ArrayList<>();
		ArrayList<String> typeList = new ArrayList<>();
		PreparedStatement ps = null;

		try {
			String parentType = "";
			// The value -1 only fills the variable here. In all-monitors mode none of the queries
			// use haid.
			long haid = (includeAllChildMonitor && !includeUnManagedNodes) ? -1 : Long.parseLong(haidString);
			// A null or empty type string returns the empty list, but only after haid has been
			// parsed above.
			if (types == null || "".equals(types)) {
				return toReturn;
			}
			//types = A--B types
			if (types.indexOf(PARENTCHILDSEPARATOR) != -1 && types.indexOf(MULTIPLETYPESSEPARATOR) == -1) {
				// A single "parent--child" value, such as "MYSQL-DB-server--DataBase", binds
				// "DataBase" as the child type and keeps "MYSQL-DB-server" to bind as the parent
				// type. If the split does not give exactly two parts, the whole string is bound as
				// one type.
				String[] typeArr = types.split(PARENTCHILDSEPARATOR);
				if (typeArr.length == 2) {
					parentType = typeArr[0];
					types = typeArr[1];
				}
				typeList.add(types);
			} //type = similar A,B,C,...etc      
			else {
				// The quoted list form, such as "'Process','Service'", has its quotes removed and
				// is trimmed, so each name is bound as a plain value.
				String[] typesArr = types.split(MULTIPLETYPESSEPARATOR);
				for (String eachType : typesArr) {
					eachType = eachType.replace("'", "");
					typeList.add(eachType.trim());
				}
			}

			// One placeholder is created per entry in typeList; the values are bound further down
			// in the same order.
			String inClause = DBQueryUtil.getInPreparedStmt(typeList.size());

			boolean toIncludeParentType = false;
			// Unmanaged mode also reads RESOURCENAME. The outer join leaves RESID null for
			// children that are not listed in AM_UnManagedNodes.
			if (includeUnManagedNodes) {
				query = "SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME, "
						+ "AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE, AM_UnManagedNodes.RESID "
						+ "FROM AM_PARENTCHILDMAPPER "
						+ "JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID "
						+ "LEFT OUTER JOIN AM_UnManagedNodes ON AM_UnManagedNodes.RESID=AM_ManagedObject.RESOURCEID "
						+ "WHERE " + "AM_PARENTCHILDMAPPER.PARENTID=" + haid + " AND AM_ManagedObject.TYPE "
						+ inClause + " ORDER BY AM_ManagedObject.DISPLAYNAME";
			} //EO if includeUnManagedNodes
			else if (includeAllChildMonitor) {
				// When a parent type was given, parents are limited to that type through one extra
				// placeholder that follows the type placeholders.
				if (!"".equals(parentType)) {

					query = "SELECT CHILDMO.RESOURCEID, CHILDMO.DISPLAYNAME , CHILDMO.TYPE,PARENTMO.DISPLAYNAME AS PARENTDISPLAYNAME,PARENTMO.TYPE AS PARENTRESOURCETYPE "
							+ "FROM AM_ManagedObject AS CHILDMO "
							+ "JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=CHILDMO.RESOURCEID "
							+ "JOIN AM_ManagedObject AS PARENTMO ON PARENTMO.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID "
							+ "WHERE "
							+ "CHILDMO.TYPE "
							+ inClause
							+ " AND PARENTMO.TYPE = ? ORDER BY CHILDMO.DISPLAYNAME";
					toIncludeParentType = true;
				} else {
					// Without a parent type, children are listed under any parent that is not a
					// group ('HAI').
					query = "SELECT CHILDMO.RESOURCEID, CHILDMO.DISPLAYNAME , CHILDMO.TYPE,PARENTMO.DISPLAYNAME AS PARENTDISPLAYNAME,PARENTMO.TYPE AS PARENTRESOURCETYPE "
							+ "FROM AM_ManagedObject AS CHILDMO "
							+ "JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=CHILDMO.RESOURCEID "
							+ "JOIN AM_ManagedObject AS PARENTMO ON PARENTMO.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID "
							+ "WHERE "
							+ "CHILDMO.TYPE "
							+ inClause
							+ " AND PARENTMO.TYPE NOT IN ('HAI') "
							+ "ORDER BY CHILDMO.DISPLAYNAME";
				}
			} //EO else if includeAllChildMonitors 
			else {
				// The default mode returns only the children mapped directly under haid.
				query = "SELECT AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE "
						+ "FROM AM_ManagedObject,AM_PARENTCHILDMAPPER "
						+ "WHERE AM_PARENTCHILDMAPPER.PARENTID=" + haid + " AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE " + inClause + "  ORDER BY AM_ManagedObject.DISPLAYNAME";
			}

			ps = AMConnectionPool.getPreparedStatement(query);
			int i;
			// After this loop i equals typeList.size(), so the parent type is bound to the next
			// free position.
			for (i = 0; i < typeList.size(); i++) {
				ps.setString(i + 1, typeList.get(i));
			}
			if (toIncludeParentType) {
				ps.setString(i + 1, parentType);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				HashMap<String, String> monitorInfo = new HashMap<>();
				String childId = String.valueOf(rs.getLong("RESOURCEID"));
				monitorInfo.put("resourceid", childId);
				monitorInfo.put("displayname", rs.getString("DISPLAYNAME"));
				monitorInfo.put("type", rs.getString("TYPE"));
				String type = rs.getString("TYPE");
				// The icon key is the bare type for Process and Service. Any other type becomes
				// "parenttype--type" with all whitespace removed, so
				// "PostgreSQL--PostgreSQL_Database Details_ROW" becomes
				// "PostgreSQL--PostgreSQL_DatabaseDetails_ROW", which is a key in
				// childResourcesImageMap.
				if (includeAllChildMonitor) {
					String parenttype = rs.getString("PARENTRESOURCETYPE");
					type = type.equals("Process") || type.equals("Service") ? type : parenttype + PARENTCHILDSEPARATOR + type;
					type = type.replaceAll("\\s+", "");
				}
				// In the group modes, the raw child type is the lookup key.
				monitorInfo.put("imagepath", getImageForChildType(type));
				monitorInfo.put("childDisplayName", rs.getString("DISPLAYNAME"));
				if (includeUnManagedNodes) {
					monitorInfo.put("unmanaged_resid", rs.getString("RESID"));
					monitorInfo.put("resourcename", rs.getString("RESOURCENAME"));
				}
				if (includeAllChildMonitor) {
					String childName = monitorInfo.get("displayname");
					String monitorWithParentDisplayName = childName + " (" + FormatUtil.getString("Monitor") + " : " + rs.getString("PARENTDISPLAYNAME") + ")";
					String trimmedNameWithParentDisplayName = monitorWithParentDisplayName;
					// Names longer than 25 characters keep their first 25 characters plus "..." in
					// the trimmed form. For example, a 30-character name loses its last five
					// characters.
					if (childName.length() > 25) {
						trimmedNameWithParentDisplayName = childName.substring(0, 25) + "... (" + FormatUtil.getString("Monitor") + " : " + rs.getString("PARENTDISPLAYNAME") + ")";
					}
					monitorInfo.put("trimmeddisplayname", trimmedNameWithParentDisplayName);
					monitorInfo.put("displayname", monitorWithParentDisplayName);
				}
				childList.add(childId);
				toReturn.add(monitorInfo);
			}
			// In the group modes, parent names are fetched for all collected ids in one extra
			// query and then merged into each map. Parents of type 'HAI' are excluded by
			// getParentInfoforResources.
			if (!includeAllChildMonitor) {
				HashMap<String, HashMap<String, String>> parentNameInfoMap = getParentInfoforResources(childList);
				for (HashMap<String, String> childMap : toReturn) {
					String resourceId = childMap.get("resourceid");
					if (resourceId != null) {
						String parentDisplayName = parentNameInfoMap.get(resourceId).get("parentdisplayname");
						String parentResType = parentNameInfoMap.get(resourceId).get("parenttype");
						childMap.put("parenttype", parentResType);
						// A child whose parent has no display name keeps its plain name and gets
						// no trimmeddisplayname.
						if (parentDisplayName != null) {
							String childName = childMap.get("displayname");
							String monitorWithParentDisplayName = childName + " (" + FormatUtil.getString("Monitor") + " : " + parentDisplayName + ")";
							String trimmedNameWithParentDisplayName = monitorWithParentDisplayName;
							if (childName.length() > 25) {
								trimmedNameWithParentDisplayName = childName.substring(0, 25) + "..."
										+ " (" + FormatUtil.getString("Monitor") + " : " + parentDisplayName + ")"; //No I18N
							}
							childMap.put("displayname", monitorWithParentDisplayName);
							childMap.put("trimmeddisplayname", trimmedNameWithParentDisplayName);
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are only printed, so the caller receives whatever rows were gathered before
			// the failure.
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		AMLog.debug("listChildMonitorUnderMG ::: toReturn::" + toReturn + "	haid:" + haidString + "	types:" + types + "	includeUnManagedNodes:" + includeUnManagedNodes + "	includeAllChildMonitor:" + includeAllChildMonitor);
		return toReturn;
	}      //EO listChildMonitorUnderMG(String haid, String types, boolean includeUnManagedNodes, boolean includeAllChildMonitor)

	/**
	 * Returns a map from child id to the display name of its parent that is not a group. The ids
	 * are joined with commas and placed directly in the IN list. An empty or null list returns an
	 * empty map without running a query.
	 */
	public static HashMap<String, String> getParentNameForChild(ArrayList<String> childList) {
		HashMap<String, String> toReturn = new HashMap<>();
		String childCondition = "";
		if (childList == null || childList.isEmpty()) {
			return toReturn;
		} else {
			for (String childName : childList) {
				if (childCondition.equals("")) {
					childCondition = childName;
				} else {
					childCondition += "," + childName;
				}
			}
		}
		ResultSet rs = null;
		try {
			String query = "SELECT AM_ManagedObject.DISPLAYNAME AS DISPLAYNAME, AM_PARENTCHILDMAPPER.CHILDID "
					+ "FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_PARENTCHILDMAPPER.CHILDID IN (" + childCondition + ") AND AM_ManagedObject.TYPE NOT IN ('HAI')";
			rs = AMConnectionPool.executeQueryStmt(query);
			AMLog.debug("getParentNameForChild :::: query:" + query);
			while (rs.next()) {
				// If a child has several parents that are not groups, the last row read overwrites
				// the earlier ones.
				toReturn.put(rs.getString("CHILDID"), rs.getString("DISPLAYNAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}

	/**
	 * Falls back to the unknown-monitor icon when the key, including a null key, has no entry.
	 */
	public static String getImageForChildType(String parentchildType) {
		String image = "/images/icon_monitors_unknown.gif";
		if (childResourcesImageMap.get(parentchildType) != null) {
			image = childResourcesImageMap.get(parentchildType);
		}
		return image;
	}

	/**
	 * The following method is used to handle child monitors in showApplication.
	 *
	 * @param request
	 */
	public static void showApplication(HttpServletRequest request) {
		// At most five recent alarms are shown. Child-monitor alerts only fill the slots that the
		// group's own alarms leave free.
		int topNVal = 5;
		//CHILD MONITOR CHANGES start
		ArrayList<String> resourceidList = new ArrayList<>();
		// "systems" holds the group's direct monitor rows. The child monitor rows are placed in
		// front of them.
		ArrayList monitorRows = (ArrayList) request.getAttribute("systems"); //NO I18N
		String haid = (String) request.getAttribute("haid"); //NO I18N
		if (haid == null) {
			haid = request.getParameter("haid");
		}

		// Add Child Monitors under the HAI
		ArrayList<HashMap<String, String>> childMonitorInfo = listChildMonitorUnderMG(haid, ChildMOHandler.getAllChildTypes(), true);
		ArrayList resList = new ArrayList();
		HashMap<String, String> trimmedChildMonitorInfo = new HashMap<>(); //trimmed child info

		// Child monitors come from listChildMonitorUnderMG with all known child types (not just
		// the selected ones) and with unmanaged details included.
		for (HashMap<String, String> monitorInfo : childMonitorInfo) {
			// Each row has a fixed layout: id, resource name, display name, type, "-1", type, icon
			// path and unmanaged id (null if the monitor is managed).
			ArrayList row = new ArrayList();
			row.add(monitorInfo.get("resourceid"));
			resourceidList.add(monitorInfo.get("resourceid"));
			row.add(monitorInfo.get("resourcename"));
			row.add(monitorInfo.get("displayname"));
			row.add(monitorInfo.get("type"));
			row.add("-1");
			row.add(monitorInfo.get("type"));
			row.add(monitorInfo.get("imagepath"));
			row.add(monitorInfo.get("unmanaged_resid"));
			trimmedChildMonitorInfo.put(monitorInfo.get("resourceid"), monitorInfo.get("trimmeddisplayname"));
			resList.add(row);
		}
		// Counts child rows only, taken before the direct monitor rows are appended, and is
		// published as childmonitorsize.
		int size = resList.size();
		if (monitorRows != null) {
			resList.addAll(monitorRows); //child monitor appear above, then direct monitor inside group.
		}
		request.setAttribute("systems", resList);
		request.setAttribute("childmonitorsize", size + "");
		// Parent details for every listed child are looked up in one query and keyed by child id.
		HashMap<String, HashMap<String, String>> resIDParentTypemap = getParentInfoforResources(resourceidList);
		request.setAttribute("resIDParentInfomap", resIDParentTypemap);

		//CHILD MONITOR CHANGES end
		ArrayList alarmList = (ArrayList) request.getAttribute("recent5Alarms"); //NO I18N
		if (alarmList == null) {
			alarmList = new ArrayList();
		}
		boolean isPrivilege = false;
		String privilege = (String) request.getAttribute("isPrivilege");
		if (privilege != null) {
			isPrivilege = Boolean.parseBoolean(privilege);
		}

		// For example, two recent alarms leave three slots for child-monitor alerts.
		int toRetrieveSize = topNVal - alarmList.size(); //reduce the no of alarms to retrieve for second level mo,excluding its direct alarms
		AMLog.debug("toRetrieveSize:" + toRetrieveSize);
		//CHILD MONITOR CHANGES
		if (toRetrieveSize <= 5) {
			// With the privilege flag set, the request is passed so that alerts are limited to
			// resources the user may see; otherwise all direct children of the group are used.
			// haid must parse as an int.
			if (isPrivilege) {
				alarmList.addAll(getAlertsForSecondLevelMO(Integer.parseInt(haid), request, toRetrieveSize, trimmedChildMonitorInfo));
			} else {
				alarmList.addAll(getAlertsForSecondLevelMO(Integer.parseInt(haid), null, toRetrieveSize, trimmedChildMonitorInfo));
			}
		}
		request.setAttribute("trimmedChildMonitorInfo", trimmedChildMonitorInfo); //NO I18N
	}

	/**
	 * Returns a map from child id to a map holding the child's and its parent's id, name, type and
	 * display name. Parents of type 'HAI' are skipped. An empty input returns an empty map without
	 * a query.
	 */
	public static HashMap<String, HashMap<String, String>> getParentInfoforResources(ArrayList<String> resourceidList) {
		HashMap<String, HashMap<String, String>> toreturnMap = new HashMap<>();
		if (resourceidList.size() > 0) {
			// The list's own text form becomes the IN list, so ["5", "9"] turns into "(5, 9)".
			String resourceidStr = resourceidList.toString().replace("[", "(").replace("]", ")");
			//fetching all the parent object information for given child resources
			String query = "SELECT M1.RESOURCEID AS CHILDRESOURCEID,M1.RESOURCENAME AS CHILDRESOURCENAME,M1.TYPE AS CHILDTYPE,M1.DISPLAYNAME AS CHILDDISPLAYNAME,M2.RESOURCEID AS PARENTRESOURCEID,M2.RESOURCENAME AS PARENTRESOURCENAME,M2.TYPE AS PARENTTYPE,M2.DISPLAYNAME AS PARENTDISPLAYNAME FROM AM_ManagedObject AS M1,AM_PARENTCHILDMAPPER,AM_ManagedObject AS M2 WHERE M1.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND M2.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND M2.TYPE!='HAI' AND M1.RESOURCEID in " + resourceidStr;
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					// Columns are read by position, in the order they appear in the SELECT. If a
					// child has several parents that are not groups, the last row wins.
					String childresourceid = rs.getString(1);
					HashMap<String, String> parentinfoList = new HashMap<>();
					parentinfoList.put("childresourceid", childresourceid);
					parentinfoList.put("childresourcename", rs.getString(2));
					parentinfoList.put("childtype", rs.getString(3));
					parentinfoList.put("childdisplayname", rs.getString(4));
					parentinfoList.put("parentresourceid", rs.getString(5));
					parentinfoList.put("parentresourcename", rs.getString(6));
					parentinfoList.put("parenttype", rs.getString(7));
					parentinfoList.put("parentdisplayname", rs.getString(8));
					toreturnMap.put(childresourceid, parentinfoList);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("Error occured while during getParentResourceTypesforResources() :: " + e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
		}
		return toreturnMap;
	}

	/**
	 * The following method is used to handle child monitors in Monitor Management Form.
	 *
	 * @param request
	 */
	public static void getMonitorForm(HttpServletRequest request) {
		// Appends child monitors already in the group to the "configured" rows and offers the
		// remaining child monitors as "toconfigure" rows. Each row holds the id, display name and
		// icon path.
		String haid = request.getParameter("haid"); //No I18N
		String resourcetype = request.getParameter("type"); //No I18N        

		ArrayList<HashMap<String, String>> configuredChildList = selectChildMonitorFilter(haid, resourcetype);

		ArrayList configuredList = (ArrayList) request.getAttribute("configured"); //NO I18N
		if (configuredList == null) {
			configuredList = new ArrayList();
		}
		ArrayList tempResList = new ArrayList();
		HashMap<String, String> trimmedChildMonitorInfo = new HashMap<>();
		// A null result means the type parameter was missing, in which case "configured" is left
		// untouched.
		if (configuredChildList != null) {
			if (configuredList != null) {
				int size = configuredList.size();
				for (int i = 0; i < size; i++) {
					// The first element of each existing configured row is its resource id. Those
					// ids are collected so the same monitor is not added twice.
					ArrayList temp = (ArrayList) configuredList.get(i);
					tempResList.add(temp.get(0));
				}
			}
			for (HashMap<String, String> monitorInfo : configuredChildList) {
				String resId = monitorInfo.get("resourceid");
				String displayName = monitorInfo.get("displayname");
				String imagePath = monitorInfo.get("imagepath");
				// Ids added here also block the same monitor from the "toconfigure" list further
				// down.
				if (!tempResList.contains(resId)) {
					ArrayList row = new ArrayList();
					row.add(resId);
					row.add(displayName);
					row.add(imagePath);
					configuredList.add(row);
					tempResList.add(resId);
					trimmedChildMonitorInfo.put(resId, monitorInfo.get("trimmeddisplayname"));
				}
			}
			request.setAttribute("configured", configuredList); //NO I18N
		}

		// Candidates are offered only when at least one child type is selected. They come from
		// every parent that is not a group, not only from this group.
		if (!(selectedChildTypes.isEmpty())) {
			ArrayList<HashMap<String, String>> toConfigureChildList = listFilteredChildMonitors(resourcetype);
			ArrayList toConfiguredList = (ArrayList) request.getAttribute("toconfigure"); //NO I18N
			if (toConfiguredList == null) {
				toConfiguredList = new ArrayList();
			}

			if (toConfigureChildList != null) {
				ArrayList rows = new ArrayList();
				for (HashMap<String, String> monitorInfo : toConfigureChildList) {
					String resId = monitorInfo.get("resourceid");
					String displayName = monitorInfo.get("displayname");
					String imagePath = monitorInfo.get("imagepath");
					// Monitors already configured in the group are left out of the candidates.
					if (!tempResList.contains(resId)) {
						ArrayList row = new ArrayList();
						row.add(resId);
						row.add(displayName);
						row.add(imagePath);
						rows.add(row);
						trimmedChildMonitorInfo.put(resId, monitorInfo.get("trimmeddisplayname"));
					}
				}
				toConfiguredList.addAll(rows);
				request.setAttribute("toconfigure", toConfiguredList); //NO I18N
			}
		}
		// The trimmed names for both lists are published under one attribute, keyed by resource
		// id.
		request.setAttribute("trimmedChildMonitorInfo", trimmedChildMonitorInfo); //NO I18N
	}

	/**
	 * This method returns the given child monitors mapped to their details along with their parent monitor details.
	 *
	 * @return
	 */
	public static HashMap<String, HashMap<String, String>> getChildMonitorWithParentInfo(Vector<String> childIds) {
		// Returns one map per child id, holding display names (full and trimmed), the icon, and
		// the parent's id, name and type. Only known child types under parents that are not groups
		// are included.
		HashMap<String, HashMap<String, String>> toReturn = new HashMap<>();
		String childIDStr = "-1";
		ResultSet rs = null;
		String query = null;
		boolean useTempTable = false;
		Connection conn = null;
		// The current time in milliseconds is part of the temporary table name, so that calls made
		// at different times use different names.
		String tempTable = "CHILDMOPARENTINFO_" + System.currentTimeMillis(); //NO I18N
		// From 2000 ids upward, the ids are loaded into a temporary table on a dedicated
		// connection and then selected from it, instead of being written out as a literal list.
		if (childIds.size() >= 2000) { //No I18N
			String qry = "INSERT INTO " + tempTable + " VALUES (?)"; //No I18N
			String createTempTable = "CREATE TEMPORARY TABLE " + tempTable + " (RESID BIGINT)";
			// On MSSQL a '#' name prefix makes the table session-local and a plain CREATE TABLE is
			// used. The am.dbserver.type system property must be set, because it is read outside
			// the try block.
			if ((System.getProperty("am.dbserver.type")).trim().equals("mssql")) {
				tempTable = "#CHILDMOPARENTINFO_" + System.currentTimeMillis(); //NO I18N
				createTempTable = "CREATE TABLE " + tempTable + " (RESID BIGINT)";
			}
			Statement stat = null, stat1 = null;
			try {
				// The same connection has to be used for the create, insert, select and drop
				// steps, because the temporary table exists only in this session.
				conn = AMConnectionPool.getConnection();
				stat = conn.createStatement();
				stat.executeUpdate(createTempTable);
				AMLog.debug("Temp table created for ChildMOHandler : " + tempTable);

				stat1 = conn.createStatement();
				for (int i = 0; i < childIds.size(); i++) {
					String temp = childIds.get(i);
					// Each id goes through AMSecurityUtil.parseLong, and its text form is what
					// gets inlined into the INSERT.
					temp = String.valueOf(AMSecurityUtil.parseLong(temp, true));
					String addToTempTable = "INSERT INTO " + tempTable + " VALUES (" + temp + ")";
					stat1.addBatch(addToTempTable);
				}
				stat1.executeBatch();
				stat1.clearBatch();
				// Set only after the table has been created and every insert batch has run.
				useTempTable = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (stat != null) {
						stat.close();
					}
					if (stat1 != null) {
						stat1.close();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// The subquery replaces the literal id list in the main query.
			childIDStr = "SELECT RESID FROM " + tempTable;
		} //NO of monitors greater than 2000

		else {
			// The "-1" sentinel is replaced by the first id. For example, ["5", "9"] gives "5,9",
			// and an empty vector leaves "-1".
			for (String childId : childIds) {
				if (childIDStr.equals("-1")) {
					childIDStr = childId;
				} else {
					childIDStr += "," + childId;
				}
			} //eof for
			childIDStr = AMSecurityUtil.getLongArrayasString(childIDStr);
		}
		// Child monitors are limited to the known child types, and parents of type 'HAI' are
		// excluded.
		query = "SELECT CHILDMO.RESOURCEID, CHILDMO.DISPLAYNAME , CHILDMO.TYPE,PARENTMO.DISPLAYNAME AS PARENTDISPLAYNAME,PARENTMO.TYPE AS PARENTRESOURCETYPE,PARENTMO.RESOURCEID AS PARENTRESID,CHILDMO.RESOURCENAME AS CHILDRESNAME FROM AM_ManagedObject AS CHILDMO "
				+ "JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=CHILDMO.RESOURCEID "
				+ "JOIN AM_ManagedObject AS PARENTMO ON PARENTMO.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID "
				+ "WHERE CHILDMO.RESOURCEID IN (" + childIDStr + ") AND CHILDMO.TYPE IN (" + getAllChildTypes() + ") AND PARENTMO.TYPE NOT IN ('HAI')";
		Statement queryStmt = null;

		try {
			// The temporary-table path has to query through the same connection. The literal-list
			// path uses the pool.
			if (useTempTable) {
				queryStmt = conn.createStatement();
				rs = queryStmt.executeQuery(query);
			} else {
				rs = AMConnectionPool.executeQueryStmt(query);
			}

			while (rs.next()) {
				String childId = rs.getString("RESOURCEID");
				String childDisplayName = rs.getString("DISPLAYNAME");
				String childType = rs.getString("TYPE");
				String parentMODisplayName = rs.getString("PARENTDISPLAYNAME");
				String parentresourcetype = rs.getString("PARENTRESOURCETYPE");
				// The icon key is built the same way as in listChildMonitorUnderMG: the bare type
				// for Process and Service, otherwise "parent--child" without whitespace.
				String parentChildresType = childType.equals("Process") || childType.equals("Service") ? childType : parentresourcetype + PARENTCHILDSEPARATOR + childType;
				parentChildresType = parentChildresType.replaceAll("\\s+", "");
				if (parentChildresType == null || parentChildresType.equals("")) {
					parentChildresType = childType;
				}
				// If a child has several parents, each row overwrites the same map, so the last
				// parent read wins.
				HashMap<String, String> map = toReturn.get(childId);
				String displayName = childDisplayName + " (" + FormatUtil.getString("Monitor") + " : " + parentMODisplayName + ")";
				String trimmedNameWithParentDisplayName = displayName;
				// Names over 25 characters are shortened to 25 characters plus "..." in the
				// trimmed form.
				if (childDisplayName.length() > 25) {
					trimmedNameWithParentDisplayName = childDisplayName.substring(0, 25) + "... (" + FormatUtil.getString("Monitor") + " : " + parentMODisplayName + ")";
				}
				if (map == null) {
					map = new HashMap<>();
					toReturn.put(childId, map);
				}
				map.put("resourceid", childId);
				map.put("displayname", displayName);
				map.put("trimmeddisplayname", trimmedNameWithParentDisplayName);
				map.put("childDisplayname", childDisplayName);
				map.put("type", childType);
				map.put("imagepath", getImageForChildType(parentChildresType));
				map.put("parentMonitorDisplayName", parentMODisplayName);
				map.put("parentResourceid", rs.getString("PARENTRESID"));
				map.put("childResName", rs.getString("CHILDRESNAME"));
				map.put("parentResourceType", rs.getString("PARENTRESOURCETYPE"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closeStatement(queryStmt);
			// The temporary table is dropped on the connection that created it, in the finally
			// block, so it happens even after a failed query.
			if (useTempTable) {
				String dropTable = "DROP TABLE " + tempTable;
				Statement dropStat = null;
				try {
					dropStat = conn.createStatement();
					dropStat.executeUpdate(dropTable);
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					try {
						if (dropStat != null) {
							dropStat.close();
						}
					} catch (Exception de) {
						de.printStackTrace();
					}
				}
				AMLog.debug("[ChildMOHandler] dropped the temp table : " + tempTable);
			}

		}
		return toReturn;
	}

	/*
	* Fetches the alerts of the second level mo.
	*/
	public static void showWebApplication(HttpServletRequest request) throws Exception {
		// Adds all child-monitor alerts, with no top-N limit, to "recent5Alarms". haid must parse
		// as an int, otherwise the exception reaches the caller.
		String haid = request.getParameter("haid");
		ArrayList alarmList = (ArrayList) request.getAttribute("recent5Alarms");
		HashMap<String, String> trimmedChildMonitorInfo = new HashMap<String, String>(); //trimmed child info
		if (alarmList == null) {
			alarmList = new ArrayList();
		}
		boolean isPrivilege = false;
		String privilege = (String) request.getAttribute("isPrivilege");
		if (privilege != null) {
			isPrivilege = Boolean.parseBoolean(privilege);
		}
		if (isPrivilege) {
			alarmList.addAll(getAlertsForSecondLevelMO(Integer.parseInt(haid), request, -1, trimmedChildMonitorInfo));
		} else {
			alarmList.addAll(getAlertsForSecondLevelMO(Integer.parseInt(haid), null, -1, trimmedChildMonitorInfo));
		}
		request.setAttribute("recent5Alarms", alarmList);
		request.setAttribute("trimmedChildMonitorInfo", trimmedChildMonitorInfo); //NO I18N
	}

	/**
	 * Method is used to return the alerts of the ProcessService monitors associated to the MGs.
	 *
	 *
	 * @param resourceid
	 * @param request, can be null. If not so, it will apply the operator security filter
	 * @return
	 * @topNVal, if -1 then it will return all alarms. Otherwise it will return top n values.
	 */
	private static ArrayList getAlertsForSecondLevelMO(int resourceid, HttpServletRequest request, int topNVal, HashMap<String, String> trimmedChildMonitorInfo) {
		// Each returned alert is a row list with a fixed positional layout.
		// trimmedChildMonitorInfo is filled as a side effect, one entry per child seen first.
		ArrayList toreturn = new ArrayList(); //to return alerts
		Vector resourceids = null;
		Vector parentVec = new Vector();
		parentVec.add(Integer.valueOf(resourceid));
		boolean isUserResourceEnabled = false;
		String loginUserid = null;
		// There are three ways to choose sources. With a request and user resources enabled, the
		// login user is used. With a request otherwise, the children the operator may access are
		// used. Without a request, all direct children are used.
		if (request != null) {
			if (Constants.isUserResourceEnabled()) {
				isUserResourceEnabled = true;
				loginUserid = Constants.getLoginUserid(request);//No I18N
			} else {
				resourceids = getChildResourceIDsForOperatorFromCache(resourceid, request.getRemoteUser());
			}
		} else {
			resourceids = getChildMonitorsFromCache(resourceid, parentVec);
		}
		HashMap<String, HashMap<String, String>> childMonitorInfo = new HashMap<String, HashMap<String, String>>();
		String query = null;
		ResultSet rs = null;
		List<String> psValues = new ArrayList<String>();
		// In user-resource mode, alerts are filtered through AM_USERRESOURCESTABLE for the login
		// user, and the selected types are bound as placeholders. When nothing is selected, "IN
		// ('-1')" is used. childMonitorInfo stays empty, so display names come straight from the
		// alert rows.
		if (isUserResourceEnabled) {
			String childMOCondition = " IN ('-1') ";
			if (StringUtils.isNotEmpty(getChildMonitorTypesSupportedInMG())) {
				childMOCondition = DBQueryUtil.getInPreparedStmt(getChildMonitorTypesSupportedInMG().split(",").length);
				// bound values must not carry the quotes of the types string
				for (String eachType : getChildMonitorTypesSupportedInMG().split(",")) {
					psValues.add(eachType.replace("'", ""));
				}
			}

			query = "SELECT CATEGORY , SEVERITY ,Alert.ENTITY,MMESSAGE,Alert.MODTIME,Alert.SOURCE,'YES' as ANNOTATION,Alert.WHO,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE FROM AM_USERRESOURCESTABLE, Alert,AM_ManagedObject WHERE Alert.SOURCE=AM_USERRESOURCESTABLE.RESOURCEID and AM_USERRESOURCESTABLE.USERID=" + loginUserid + " AND AM_ManagedObject.RESOURCEID=Alert.SOURCE AND GROUPNAME='AppManager_Component' AND SEVERITY IN('1','4') AND AM_ManagedObject.TYPE" + childMOCondition + "AND CATEGORY IN ('716','731')";
		} else {
			// Parent names for the chosen children are loaded so that alerts can show "child
			// (Monitor : parent)".
			childMonitorInfo = getChildMonitorWithParentInfo(resourceids);
			String sourceQuery = null;
			// isUserResourceEnabled is always false in this branch, so the condition depends only
			// on whether a request was given.
			if (request == null || isUserResourceEnabled) {
				sourceQuery = "SELECT DISTINCT(CHILDID) FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID WHERE " + DBUtil.getRequiredCondn("PARENTID", parentVec) + " AND TYPE NOT IN ('VMWare ESX/ESXi_DataStore Details_ROW', 'OVMRepository', 'OVMStorage', 'ClusterNetwork', 'ClusterNetMsg', 'ClusterSharedVolume') ";
			} else {
				// In operator mode, children count when either their parent or the child itself is
				// a group owned by the user. The user name is the only bound value.
				sourceQuery = "SELECT DISTINCT(CHILDID) FROM AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION_OWNERS, AM_UserPasswordTable,AM_ManagedObject  WHERE AM_UserPasswordTable.USERNAME=? AND AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID AND (AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_PARENTCHILDMAPPER.PARENTID OR AM_HOLISTICAPPLICATION_OWNERS.HAID=AM_PARENTCHILDMAPPER.CHILDID) AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE NOT IN ('VMWare ESX/ESXi_DataStore Details_ROW', 'OVMRepository', 'OVMStorage', 'ClusterNetwork', 'ClusterNetMsg', 'ClusterSharedVolume')  AND AM_PARENTCHILDMAPPER.PARENTID=" + resourceid;
				psValues.add(request.getRemoteUser());
			}

			// Alerts are limited to the AppManager_Component group, severities 1 and 4, two fixed
			// categories, and the known child types.
			query = "select CATEGORY , SEVERITY ,Alert.ENTITY,MMESSAGE,Alert.MODTIME ,SOURCE,'YES' as ANNOTATION, Alert.WHO,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.TYPE FROM Alert,AM_ManagedObject WHERE SOURCE IN (" + sourceQuery + ")  AND AM_ManagedObject.RESOURCEID=Alert.SOURCE AND GROUPNAME='AppManager_Component' AND SEVERITY IN('1','4') AND AM_ManagedObject.TYPE IN (" + getAllChildTypes() + ") AND CATEGORY IN ('716','731')";
		}
		// -1 means no limit. Any other value wraps the query through DBQueryUtil.getTopNValues.
		if (topNVal != -1) {
			query = DBQueryUtil.getTopNValues(query, topNVal);
		}
		AMLog.debug("getAlertsForSecondLevelMO::::::serviceAndProcessQuery:" + query + "	childMonitorInfo=" + childMonitorInfo);
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < psValues.size(); i++) {
				ps.setString(i + 1, psValues.get(i));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String childId = rs.getString("SOURCE");
				String displayName = rs.getString("DISPLAYNAME");
				// When parent info exists, the display name becomes the full "child (Monitor :
				// parent)" form. The trimmed form is recorded only the first time a child is seen.
				if (childMonitorInfo != null) {
					HashMap<String, String> monitorInfo = childMonitorInfo.get(childId);
					if (monitorInfo != null) {
						displayName = monitorInfo.get("displayname");
						if (!trimmedChildMonitorInfo.containsKey(childId)) {
							trimmedChildMonitorInfo.put(childId, monitorInfo.get("trimmeddisplayname"));
						}
					}
				}
				// The row layout is: category, severity, entity, message, display name, time,
				// source id, type three times, annotation and who.
				ArrayList list = new ArrayList();
				list.add(rs.getString("CATEGORY"));
				list.add(rs.getString("SEVERITY"));
				list.add(rs.getString("ENTITY"));
				// Single quotes in the message are escaped with a backslash.
				list.add(FormatUtil.findReplace(rs.getString("MMESSAGE"), "'", "\\'"));
				list.add(displayName);
				list.add(rs.getString("MODTIME"));
				list.add(childId);
				list.add(rs.getString("TYPE"));
				list.add(rs.getString("TYPE"));
				list.add(rs.getString("TYPE"));
				list.add(rs.getString("ANNOTATION"));
				list.add(rs.getString("WHO"));
				toreturn.add(list);
			}
			AMLog.debug("getAlertsForSecondLevelMO:::: toreturn:" + toreturn + "	resourceid:" + resourceid);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toreturn;
	}

	/**
	 * Counts events per attribute category for Process and Service attributes other than health
	 * ones (TYPE 2). It covers severities 1 and 4 within the inclusive range from startTime to
	 * endTime. The result maps category to a map of details; if a category appears under both
	 * resource types, the last row wins.
	 */
	public static HashMap getCategoryGroupedEvents(ArrayList resourceids, long startTime, long endTime) {
		HashMap toReturn = new HashMap(); //map which will have category as key and event count as the value
		String query = "SELECT COUNT(ID) AS EVENTCOUNT,CATEGORY,MAX(AM_ATTRIBUTES.DISPLAYNAME) AS DISPLAYNAME, AM_ATTRIBUTES.RESOURCETYPE AS TYPE FROM Event INNER JOIN AM_ATTRIBUTES ON CATEGORY=" + DBQueryUtil.castasVarchar("ATTRIBUTEID") + " "
				+ "WHERE AM_ATTRIBUTES.RESOURCETYPE IN ('Process','Service') AND TYPE NOT IN (2) AND " + DBQueryUtil.getConditionWithQuotes("SOURCE", resourceids) + " AND SEVERITY IN (1,4) AND TTIME>=" + startTime + " AND TTIME<=" + endTime + "  GROUP BY CATEGORY,AM_ATTRIBUTES.RESOURCETYPE";
		AMLog.debug("getCategoryGroupedEvents:::: query:" + query);
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String displayName = rs.getString("DISPLAYNAME");
				String type = rs.getString("TYPE");
				String eventCount = rs.getString("EVENTCOUNT");
				String category = rs.getString("CATEGORY");
				String resourcetypedisplayname = rs.getString("TYPE");
				HashMap singleCategory = new HashMap();
				singleCategory.put("displayname", FormatUtil.getString(displayName)); //NO I18N
				singleCategory.put("resourcetype", type); //NO I18N
				singleCategory.put("eventcount", eventCount);
				singleCategory.put("attributeid", category);
				singleCategory.put("resourcetypedisplayname", FormatUtil.getString(resourcetypedisplayname));
				toReturn.put(category, singleCategory);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}

	/**
	 * Returns direct monitor IDs and direct subgroup IDs from the in-memory cache.
	 * Falls back to DBUtil query if cache is not initialized or on any error.
	 *
	 * @param resourceid
	 * @param parentVec
	 * @return Vector of resource id strings
	 */
	private static Vector getChildMonitorsFromCache(int resourceid, Vector parentVec) {
		// Cache failures are logged and fall through to the database query at the end.
		try {
			MOCacheProvider cache = MOCacheProvider.getInstance();
			// The cache is initialized on demand and then checked again, because initialization
			// may still leave it unusable.
			cache.ensureInitialized();
			if (cache.isInitialized()) {
				Vector<String> resourceids = new Vector<String>();
				// Direct monitor ids come first, followed by direct subgroup ids. Both are
				// returned as strings.
				long[] directMonitorIds = cache.getDirectMonitorIds(resourceid);
				for(long l: directMonitorIds) {
					Long childId = l;
					resourceids.add(String.valueOf(childId));
				}
				for (Long childId : cache.getDirectSubgroupIds(resourceid)) {
					resourceids.add(String.valueOf(childId));
				}
				return resourceids;
			}
		} catch (Exception e) {
			AMLog.debug("getAlertsForSecondLevelMO:::: cache lookup failed, falling back to DBUtil.getChildMonitors : " + e.getMessage());
		}
		// Reached when the cache is not initialized or the lookup threw.
		return DBUtil.getChildMonitors(parentVec);
	}

	/**
	 * Returns secured direct child monitor IDs and direct subgroup IDs from the in-memory cache for an operator.
	 * Falls back to DBUtil query if cache is not initialized or on any error.
	 *
	 * @param resourceid
	 * @param userName
	 * @return Vector of resource id strings
	 */
	private static Vector getChildResourceIDsForOperatorFromCache(int resourceid, String userName) {
		try {
			MOCacheProvider cache = MOCacheProvider.getInstance();
			cache.ensureInitialized();
			// A null list of accessible resources makes the method use the database path instead.
			Vector<String> accessibleResourceIds = AMSecurityUtil.getResourceIdentityFromCache(userName);
			if (cache.isInitialized() && accessibleResourceIds != null) {
				// The accessible ids are copied into a set so each membership check is a hash
				// lookup rather than a scan of the vector.
				Set<String> accessibleSet = new LinkedHashSet<String>(accessibleResourceIds);
				Vector<String> resourceids = new Vector<String>();
				// Only direct monitors and subgroups that the user can access are kept. Monitors
				// come first, then subgroups.
				for (long childId : cache.getDirectMonitorIds(resourceid)) {
					String childIdStr = String.valueOf(childId);
					if (accessibleSet.contains(childIdStr)) {
						resourceids.add(childIdStr);
					}
				}
				for (Long l : cache.getDirectSubgroupIds(resourceid)) {
					long childId = l;
					String childIdStr = String.valueOf(childId);
					if (accessibleSet.contains(childIdStr)) {
						resourceids.add(childIdStr);
					}
				}
				return resourceids;
			}
		} catch (Exception e) {
			AMLog.debug("getAlertsForSecondLevelMO:::: operator cache lookup failed, falling back to DBUtil.getChildResourceIDsForOperator : " + e.getMessage());
		}
		// Reached when the cache is not initialized, the accessible list is null, or the lookup
		// threw.
		return DBUtil.getChildResourceIDsForOperator(String.valueOf(resourceid), userName);
	}

	/**
	 * This method is used to show child monitors without group.
	 *
	 * @param request
	 */
	public static void showUncategorizedMonitors(HttpServletRequest request) {
		// "orphaned" holds the rows of groups that have no parent. Child monitors not in any group
		// are appended after them on the same page.
		Hashtable childlist = (Hashtable) request.getAttribute("childlist");
		ArrayList singlemg = new ArrayList();
		int parentMoSize = 0;
		if (childlist != null) {
			singlemg = (ArrayList) childlist.get("orphaned");
			if (singlemg != null) {
				parentMoSize = singlemg.size();
			} else {
				singlemg = new ArrayList();
			}
		}
		// Pages are numbered from 1, and a pageno that is not a number throws.
		int selectedPage = 1;
		if (request.getParameter("pageno") != null) {
			selectedPage = Integer.parseInt(request.getParameter("pageno"));
		}

		//Get the child monitors associated to MG. 
		ArrayList<String> associatedChildMOList = ChildMOHandler.getAllChildMonitorAssociatedToMG(true);
		// The last element of the list is the comma-joined form of all associated ids. For
		// example, ["5", "9", "5,9"] gives "5,9"; with no associated ids the value stays "-1".
		String childResCriteria = "-1";
		if (associatedChildMOList != null && !associatedChildMOList.isEmpty()) {
			int size = associatedChildMOList.size();
			childResCriteria = associatedChildMOList.get(size - 1);
		}

		// Selects child monitors of the selected types that sit under parents that are not groups
		// and are not already in any group.
		String query3 = "SELECT CHILDMO.RESOURCEID, CHILDMO.DISPLAYNAME,CHILDMO.TYPE,AM_UnManagedNodes.RESID, "
				+ "CHILDMO.ACTIONSTATUS, CHILDMO.DCSTARTED,PARENTMO.DISPLAYNAME,PARENTMO.RESOURCEID,PARENTMO.TYPE AS PARENTRESOURCETYPE "
				+ "FROM AM_ManagedObject AS CHILDMO "
				+ "JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=CHILDMO.RESOURCEID "
				+ "LEFT OUTER JOIN AM_UnManagedNodes ON AM_UnManagedNodes.RESID=CHILDMO.RESOURCEID "
				+ "LEFT JOIN AM_ManagedObject AS PARENTMO ON PARENTMO.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID "
				+ "WHERE PARENTMO.TYPE NOT IN ('HAI') AND CHILDMO.TYPE IN (" + getChildMonitorTypesSupportedInMGforQuery() + ") AND CHILDMO.RESOURCEID NOT IN (" + childResCriteria + ")";
		PreparedStatement ps = null;

		// Each page holds 100 rows, and groups already shown take up the first slots. For example,
		// page 2 with 30 groups starts at 70. A negative result, which can only occur on page 1,
		// starts at the first child monitor instead, with only the slots the groups left.
		int startIndex = ((selectedPage - 1) * 100) - parentMoSize;
		int pageSize = 100;
		if (startIndex < 0) {
			// When the groups fill more than a whole page, the size is kept at 0. For example, 130
			// groups on page 1 give startIndex -130 and pageSize 0.
			pageSize = Math.max(100 + startIndex, 0);
			startIndex = 0;
		}
		// Paging is ordered by the child display name.
		query3 = DBQueryUtil.addLimit(query3, startIndex, pageSize, "CHILDMO.DISPLAYNAME");
		AMLog.debug("showUncategorizedMonitors::::: query3::::::" + query3);
		ResultSet rs = null;
		HashMap<String, String[]> childMonitorInfo = new HashMap<>();
		try {
			ps = AMConnectionPool.getPreparedStatement(query3);
			// Values are bound in selectedChildTypes order, which matches the placeholders in
			// query3.
			for (int j = 0; j < selectedChildTypes.size(); j++) {
				ps.setString(j + 1, selectedChildTypes.get(j));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				ArrayList singrow = new ArrayList();
				singrow.add(rs.getString(1));
				String childDisplayName = rs.getString(2);
				String parentDisplayName = rs.getString(7);
				String type = rs.getString("TYPE");
				// The icon key is built only when the parent type is known; otherwise the raw type
				// is used for the lookup.
				if (rs.getString("PARENTRESOURCETYPE") != null) {
					String parenttype = rs.getString("PARENTRESOURCETYPE");
					type = type.equals("Process") || type.equals("Service") ? type : parenttype + "--" + type;
					type = type.replaceAll("\\s+", "");
				}

				String displayName = childDisplayName + " (" + FormatUtil.getString("Monitor") + " : " + parentDisplayName + ")";
				String trimmedNameWithParentDisplayName = displayName;
				if (childDisplayName.length() > 25) {
					trimmedNameWithParentDisplayName = childDisplayName.substring(0, 25) + "... (" + FormatUtil.getString("Monitor") + " : " + parentDisplayName + ")";
				}
				// The row layout is: id, display name, type, icon, type, unmanaged id, action
				// status, "enable", data-collection flag and parent type.
				singrow.add(displayName);
				singrow.add(rs.getString(3));
				singrow.add(getImageForChildType(type));
				singrow.add(rs.getString(3));
				singrow.add(rs.getString(4));
				singrow.add(rs.getString(5));
				singrow.add("enable");
				singrow.add(rs.getString(6));
				singrow.add(rs.getString("PARENTRESOURCETYPE"));
				if (singlemg == null) {
					singlemg = new ArrayList();
				}
				// "ProcessAndServiceInfo" maps each child id to an array of its parent id and its
				// plain display name.
				String[] arr = new String[2];
				arr[0] = rs.getString(8); //parent resource id
				arr[1] = rs.getString(2); //child display name
				childMonitorInfo.put(rs.getString(1), arr);
				singlemg.add(singrow); //add the child monitor row to the existing mgs list.
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		int totalChildMonitors = 0;
		// The total is the number of monitors of the selected types minus the associated ids.
		// size() - 1 is used because the last element of the list is the joined string, so ["5",
		// "9", "5,9"] subtracts 2.
		if (allowChildMOAssociation) {
			String query = "SELECT COUNT(*) FROM AM_ManagedObject WHERE TYPE IN (" + getChildMonitorTypesSupportedInMGforQuery() + ")";

			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				for (int j = 0; j < selectedChildTypes.size(); j++) {
					ps.setString(j + 1, selectedChildTypes.get(j));
				}
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					totalChildMonitors = rs.getInt(1);
					if (associatedChildMOList != null && !associatedChildMOList.isEmpty()) {
						int size = associatedChildMOList.size() - 1;
						totalChildMonitors -= size;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}

		// The flag is set when 100 or more unassociated child monitors exist, whatever page is
		// shown.
		if (totalChildMonitors >= 100) {
			request.setAttribute("showmore", "true");
		}
		if (childlist == null) {
			childlist = new Hashtable();
		}
		request.setAttribute("ProcessAndServiceInfo", childMonitorInfo);
		request.setAttribute("nouncategorize", "false");
		// "nouncategorize" is true only on the first page when no rows were found.
		if (selectedPage == 1 && singlemg.size() == 0) {
			request.setAttribute("nouncategorize", "true");
		}
		childlist.put("orphaned", singlemg);
		request.setAttribute("childlist", childlist);
	}

	/**
	 * This method returns the list of child monitors associated to MG.
	 *
	 * @return
	 */
	public static ArrayList<String> getAllChildMonitorAssociatedToMG(boolean getAsString) {
		// Returns the ids of child-type monitors mapped directly under any group. With
		// getAsString, one extra final element joins them, so ids 5 and 9 give ["5", "9", "5,9"].
		ArrayList<String> toReturn = new ArrayList<>();
		// With association turned off, an empty list is returned without a query.
		if (!allowChildMOAssociation) {
			return toReturn;
		}
		String query = "SELECT AM_PARENTCHILDMAPPER.CHILDID FROM AM_HOLISTICAPPLICATION, AM_PARENTCHILDMAPPER,AM_ManagedObject "
				+ "WHERE AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE IN (" + getAllChildTypes() + ")";
		ResultSet rs = null;
		String resStr = "";
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				// A monitor that belongs to several groups appears once per group.
				toReturn.add(String.valueOf(rs.getLong(1)));
				if (resStr.equals("")) {
					resStr = String.valueOf(rs.getLong(1));
				} else {
					resStr += "," + rs.getLong(1);
				}
			}
			// The joined element is added only when at least one id was read.
			if (getAsString && !resStr.equals("")) {
				toReturn.add(resStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}

	/**
	 * Appends to the caller's buffers the child monitors selected for one condition, placed under
	 * parents that are not groups. Nothing is appended when association is turned off.
	 */
	public static void getSelectedChildMOForCondition(int conditionId, StringBuffer resIds, StringBuffer resourceNames, StringBuffer imagePaths) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		if (!allowChildMOAssociation) {
			return;
		}
		String query = "SELECT CHILDMO.RESOURCEID, CHILDMO.DISPLAYNAME , CHILDMO.TYPE,PARENTMO.DISPLAYNAME AS PARENTDISPLAYNAME,PARENTMO.TYPE AS PARENTRESOURCETYPE "
				+ "FROM AM_ManagedObject AS CHILDMO "
				+ "JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=CHILDMO.RESOURCEID "
				+ "JOIN AM_ManagedObject AS PARENTMO ON PARENTMO.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID "
				+ "JOIN AM_SELECTEDMONITORS_CONDITION ON AM_SELECTEDMONITORS_CONDITION.RESID=AM_PARENTCHILDMAPPER.CHILDID "
				+ "WHERE CHILDMO.TYPE IN (" + getChildMonitorTypesSupportedInMGforQuery() + ") AND PARENTMO.TYPE NOT IN ('HAI') "
				+ "AND CONDITION_ID=" + conditionId;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int j = 0; j < selectedChildTypes.size(); j++) {
				ps.setString(j + 1, selectedChildTypes.get(j));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String childDisplayName = rs.getString(2);
				String parentDisplayName = rs.getString(4);
				// This display form has no space before "(", unlike the other listing methods.
				String displayName = childDisplayName + "(" + FormatUtil.getString("Monitor") + " : " + parentDisplayName + ")";
				// Ids and names each end with a comma, including the last one.
				resIds.append(rs.getString(1) + ",");
				// Names are shortened to 40 characters through FormatUtil.getTrimmedText.
				resourceNames.append(FormatUtil.getTrimmedText(displayName, 40) + ",");
				String childtype = rs.getString("TYPE");
				String childparenttype = childtype.equals("Process") || childtype.equals("Service") ? childtype : rs.getString("PARENTRESOURCETYPE") + "--" + childtype;
				childparenttype = childparenttype.replaceAll("\\s+", "");
				// Icon paths are appended with no separator between them.
				imagePaths.append(getImageForChildType(childparenttype));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Turns a spaceless "parent--child" key back into the child type as spelled in the
	 * parent-child cache. For example, "PostgreSQL--PostgreSQL_DatabaseDetails_ROW" gives
	 * "PostgreSQL_Database Details_ROW" when the cache lists that child under "PostgreSQL". Values
	 * with no match or no "--" are returned unchanged, and null throws.
	 */
	public static String getActualResourceType(String type) {
		if (type.indexOf("--") != -1) {//No I18N
			String[] types = type.split("--");
			String parentType = types[0];
			String childType = types[1];
			// Only the first two parts of the split are used.
			ArrayList<String> childs = parentChildResourceTypesCache.get(parentType);
			if (childs != null) {
				for (String eachChild : childs) {
					String temp = eachChild.replaceAll("\\s+", "");
					if (childType.equals(temp)) {
						return eachChild;
					}
				}
			}
		}
		return type;
	}

	/**
	 * Reflects the result of the most recent initializeSelectedChildTypes call.
	 */
	public static boolean allowChildMOassociation() {
		return allowChildMOAssociation;
	}
}
