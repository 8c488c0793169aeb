/*
 * Resolves host names for monitored resources by picking an SQL query per monitor type and mapping
 * each resource ID to the host text the query returns. A static initializer fills every lookup
 * table once, at class load. getHostNameforMonitor groups resource IDs by type and builds one
 * query per type, either from a host column in the conf-monitor table or from
 * getQueryforMonitorType. getQueryOutput then runs each query in batches filtered by resource ID
 * and reads column 1 as the ID and column 2 as the host. getHostNameforGroups does the same for
 * group types through a table-and-column lookup, and the alternate-query accessors only expose
 * stored query text.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static lookup state and static methods, so every caller shares the tables built once
 * at class load.
 */
public class AppManagerHostConstants {
	/**
	 * Row is the monitor type, column is its AM_ARGS_<type id> table, and value is the host column
	 * name; only types whose conf entry has Value "YES" get a row.
	 */
	private static Table<String, String, String> confmonitortypes_hostcolumn_mapping = null;
	/**
	 * Row is the group type ID, column is the table, and value packs the ID column and host column
	 * as "<id column>_<host column>", split later in getHostNameforGroups.
	 */
	private static Table<Integer, String, String> group_hostcolumn_mapping = null;
	/**
	 * Each query selects the resource ID first and the host second, because getQueryOutput reads
	 * columns by position; the "SERVER_HOST" entry is a template whose '$' is replaced before use.
	 */
	private static Map<String, String> monitortypes_query_mapping = null;
	/**
	 * Types listed in Constants.serverResTypes use the SERVER_HOST template with the component
	 * name HOST.
	 */
	private static ArrayList<String> server_hosttype_monitors = new ArrayList<String>();
	/**
	 * Maps a monitor type to the COLLECTDATA component name substituted into the SERVER_HOST
	 * template.
	 */
	private static HashMap<String, String> types_with_components = new HashMap<String, String>();
	/**
	 * Filled here but only read through getAlternateQueryForType and isTypeWithAlternateQuery; the
	 * '$' in each query is left for the caller to fill.
	 */
	private static Map<String, String> types_alternate_query = null;

	static {
		// Initialize agent monitor type list
		Collections.addAll(server_hosttype_monitors, Constants.serverResTypes.split(","));
		// Set types with component and component names
		types_with_components.put(".Net", "DOTNET");
		types_with_components.put("Apache-server", "APACHE");
		types_with_components.put("JDK1.5", "JDK1.5");
		types_with_components.put("MSSQL-DB-server", "MSSQL");
		types_with_components.put("MYSQL-DB-server", "MYSQL");
		types_with_components.put("ORACLE-APP-server", "ORACLEAS");
		types_with_components.put("PHP", "PHP");
		types_with_components.put("WEBLOGIC-Integration", "WLI");
		types_with_components.put("WEBLOGIC-server", "WLS");
		// Conf Monitor types - monitor types reading host info from Conf monitor
		// categories
		confmonitortypes_hostcolumn_mapping = HashBasedTable.create();
		// Custom type monitors with own query, after initializing the value for
		// query will be set for each type name
		monitortypes_query_mapping = new HashMap<String, String>();
		group_hostcolumn_mapping = HashBasedTable.create();
		// Alternate host queries per monitor type, '$' is the resource ID placeholder
		types_alternate_query = new HashMap<String, String>();
		// Queries written "IN ($)" can take a comma-separated ID list, while those written
		// "RESOURCEID=$" take a single ID, so the caller must match what it substitutes to the
		// query's shape.
		types_alternate_query.put(".Net",
				"SELECT TARGETNAME as HOST, TARGETADDRESS as IPADDRESS FROM InetService join AM_ManagedObject on InetService.NAME=AM_ManagedObject.RESOURCENAME WHERE AM_ManagedObject.RESOURCEID IN ($)");
		types_alternate_query.put("AIX",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Apache-server",
				"SELECT TARGETNAME as HOST, TARGETADDRESS as IPADDRESS FROM InetService join AM_ManagedObject on InetService.NAME=AM_ManagedObject.RESOURCENAME WHERE AM_ManagedObject.RESOURCEID IN ($)");
		types_alternate_query.put("Linux",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Mac OS",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("MSSQL-DB-server",
				"SELECT SR.TARGETADDRESS as IPADDRESS, SR.TARGETNAME as HOST FROM InetService SR join AM_ManagedObject on SR.NAME=AM_ManagedObject.RESOURCENAME WHERE AM_ManagedObject.RESOURCEID IN ($)");
		types_alternate_query.put("MYSQL-DB-server",
				"SELECT SR.TARGETADDRESS as IPADDRESS, SR.TARGETNAME as HOST FROM InetService SR join AM_ManagedObject on SR.NAME=AM_ManagedObject.RESOURCENAME WHERE AM_ManagedObject.RESOURCEID IN ($)");
		types_alternate_query.put("Novell",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("PHP",
				"SELECT TARGETNAME as HOST, TARGETADDRESS as IPADDRESS FROM InetService join AM_ManagedObject on InetService.NAME=AM_ManagedObject.RESOURCENAME WHERE AM_ManagedObject.RESOURCEID IN ($)");
		types_alternate_query.put("SUN",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 10",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 11",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 2000",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 2003",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 2008",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 2012",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 2016",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 2019",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 2022",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 2025",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 7",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows 8",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows Vista",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows XP",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("Windows95",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("WindowsNT",
				"SELECT RESOURCEID,CONFVALUE as HOST FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID=10001 AND LATEST=1 AND RESOURCEID=$");
		types_alternate_query.put("VMWare ESX/ESXi",
				"SELECT RESOURCEID, CONFVALUE as HOST FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID=7511 AND LATEST=1 AND RESOURCEID=$");
		// The attribute conditions sit in the LEFT JOIN ON clauses, so the managed object row
		// comes back even when an attribute row is missing, with HOST or IPADDRESS as null.
		types_alternate_query.put("VirtualMachine",
				"SELECT m.RESOURCEID, t1.CONFVALUE AS HOST, t2.CONFVALUE AS IPADDRESS FROM AM_ManagedObject m LEFT JOIN AM_CONFIGURATION_INFO t1 ON m.RESOURCEID=t1.RESOURCEID AND t1.LATEST = 1 AND t1.ATTRIBUTEID=7616 LEFT JOIN AM_CONFIGURATION_INFO t2 ON m.RESOURCEID=t2.RESOURCEID AND t2.ATTRIBUTEID=7615 AND t2.LATEST = 1 WHERE m.RESOURCEID=$");
		types_alternate_query.put("OracleVM Server",
				"SELECT m.RESOURCEID, t1.CONFVALUE AS HOST, t2.CONFVALUE AS IPADDRESS FROM AM_ManagedObject m LEFT JOIN AM_CONFIGURATION_INFO t1 ON m.RESOURCEID=t1.RESOURCEID AND t1.LATEST = 1 AND t1.ATTRIBUTEID=5520 LEFT JOIN AM_CONFIGURATION_INFO t2 ON m.RESOURCEID=t2.RESOURCEID AND t2.ATTRIBUTEID=5521 AND t2.LATEST = 1 WHERE m.RESOURCEID=$");
		types_alternate_query.put("RHEV Host",
				"SELECT m.RESOURCEID, t1.CONFVALUE AS HOST, t2.CONFVALUE AS IPADDRESS FROM AM_ManagedObject m LEFT JOIN AM_CONFIGURATION_INFO t1 ON m.RESOURCEID=t1.RESOURCEID AND t1.LATEST = 1 AND t1.ATTRIBUTEID=77024 LEFT JOIN AM_CONFIGURATION_INFO t2 ON m.RESOURCEID=t2.RESOURCEID AND t2.ATTRIBUTEID=77028 AND t2.LATEST = 1 WHERE m.RESOURCEID=$");
		types_alternate_query.put("OVMVirtualMachine",
				"SELECT m.RESOURCEID, t1.CONFVALUE AS HOST, t2.CONFVALUE AS IPADDRESS FROM AM_ManagedObject m LEFT JOIN AM_CONFIGURATION_INFO t1 ON m.RESOURCEID=t1.RESOURCEID AND t1.LATEST = 1 AND t1.ATTRIBUTEID=5819 LEFT JOIN AM_CONFIGURATION_INFO t2 ON m.RESOURCEID=t2.RESOURCEID AND t2.ATTRIBUTEID=5821 AND t2.LATEST = 1 WHERE m.RESOURCEID=$");
		// Must run after the tables above are created, since it writes into three of them and
		// would throw a NullPointerException on a null field.
		initializeHostConfigMappings();
	}

	/**
	 * Reads per-type host settings, where each Properties has a "Value" flag and a "Name" column,
	 * then adds the fixed group-table and per-type query entries.
	 */
	private static void initializeHostConfigMappings() {
		HashMap<String, Properties> hostDetails = ConfMonitorConfiguration.getInstance().getAllHostDetails();
		for (String monitorType : hostDetails.keySet()) {
			Properties hostAvailability = hostDetails.get(monitorType);
			if (hostAvailability != null) {
				if (hostAvailability != null && hostAvailability.containsKey("Value")) {
					if ("YES".equals(hostAvailability.getProperty("Value"))) {
						// The column name is trimmed because it is pasted directly into generated
						// SQL, where stray whitespace would split the quoted identifier.
						String column = hostAvailability.getProperty("Name").trim();
						// The table name comes from the type ID, so if getTypeId returned 7 the
						// entry would point at AM_ARGS_7.
						String tableName = "AM_ARGS_" + Constants.getTypeId(monitorType);
						confmonitortypes_hostcolumn_mapping.put(monitorType, tableName, column);
					}
				}
			}
		}
		// Splitting at the first underscore turns "RESID_HOSTNAME" into ID column RESID and host
		// column HOSTNAME, and the 1013 entry into RESOURCEID and HOSTNAME.
		group_hostcolumn_mapping.put(1014, "AM_RHEV_ARGS", "RESID_HOSTNAME");
		group_hostcolumn_mapping.put(3, "AM_VCENTER_ARGS", "RESID_HOSTNAME");
		group_hostcolumn_mapping.put(5, "AM_OVM_ARGS", "RESID_HOSTNAME");
		group_hostcolumn_mapping.put(4, "AM_VMHORIZON_ARGS", "RESID_HOSTNAME");
		group_hostcolumn_mapping.put(1013, "AM_RESOURCEPOOL_ARGS", "RESOURCEID_HOSTNAME");

		// The '$' sits inside a quoted literal and is replaced with a component name by
		// getQueryforMonitorType; none of these queries carries a resource ID filter, which
		// getQueryOutput appends.
		monitortypes_query_mapping.put("SERVER_HOST",
				"SELECT AM_ManagedObject.RESOURCEID, TARGETADDRESS as HOST FROM COLLECTDATA c join AM_ManagedObject on c.RESOURCENAME=AM_ManagedObject.RESOURCENAME and c.COMPONENTNAME='$'");
		// Extra selected columns such as IP_ADDRESS are ignored, because only the first two
		// columns are read.
		monitortypes_query_mapping.put("APM-Insight-Instance",
				"SELECT AM_ManagedObject.RESOURCEID, HOST, IP_ADDRESS FROM apm_instances a join AM_ManagedObject on a.RESOURCEID=AM_ManagedObject.RESOURCEID");
		monitortypes_query_mapping.put("DB2-server",
				"SELECT AM_ManagedObject.RESOURCEID, TARGETADDRESS as HOST FROM InetService i join AM_ManagedObject on i.NAME=AM_ManagedObject.RESOURCENAME");
		monitortypes_query_mapping.put("directory",
				"SELECT AM_ManagedObject.RESOURCEID, HOSTNAME as HOST FROM AM_SCRIPTHOST_MAPPER s join AM_SCRIPTHOSTDETAILS d on s.HOSTID=d.ID join AM_ManagedObject on s.SCRIPTID=AM_ManagedObject.RESOURCEID");
		monitortypes_query_mapping.put("file",
				"SELECT AM_ManagedObject.RESOURCEID, HOSTNAME as HOST FROM AM_SCRIPTHOST_MAPPER s join AM_SCRIPTHOSTDETAILS d on s.HOSTID=d.ID join AM_ManagedObject on s.SCRIPTID=AM_ManagedObject.RESOURCEID");
		// This query uses a lowercase "where", which still counts because getQueryOutput
		// upper-cases the text before checking, so its ID filter is joined with AND.
		monitortypes_query_mapping.put("Generic WMI",
				"select AM_ManagedObject.RESOURCEID, AM_SCRIPTHOSTDETAILS.HOSTNAME from AM_SCRIPTHOSTDETAILS,AM_CAM_WMI_EXT_INFO,AM_ManagedObject  where AM_CAM_WMI_EXT_INFO.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_CAM_WMI_EXT_INFO.HOSTID=AM_SCRIPTHOSTDETAILS.ID");
		monitortypes_query_mapping.put("SAP",
				"SELECT AM_ManagedObject.RESOURCEID, HOST FROM AM_SAP_Config c join AM_ManagedObject on c.RESOURCEID=AM_ManagedObject.RESOURCEID");
		monitortypes_query_mapping.put("SAP-CCMS",
				"SELECT AM_ManagedObject.RESOURCEID, HOST FROM AM_SAP_Config c join AM_ManagedObject on c.RESOURCEID=AM_ManagedObject.RESOURCEID");
		monitortypes_query_mapping.put("Script Monitor",
				"SELECT AM_ManagedObject.RESOURCEID, HOSTNAME as HOST FROM AM_SCRIPTHOST_MAPPER s join AM_SCRIPTHOSTDETAILS d on s.HOSTID=d.ID join AM_ManagedObject on s.SCRIPTID=AM_ManagedObject.RESOURCEID");
		monitortypes_query_mapping.put("WEB-server",
				"SELECT AM_ManagedObject.RESOURCEID, TARGETNAME as HOST, TARGETADDRESS as ADDRESS FROM InetService join AM_ManagedObject on InetService.NAME=AM_ManagedObject.RESOURCENAME");
		// Built once at class load from the configured host column: when that column matches a
		// vCenter HOSTNAME the resource name is returned instead, otherwise the column value is.
		monitortypes_query_mapping.put("VMWare ESX/ESXi",
				"SELECT AM_ManagedObject.RESOURCEID, case when c."
						+ ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost("VMWare ESX/ESXi", true) + "=v."
						+ "HOSTNAME" + " then AM_ManagedObject.RESOURCENAME else c."
						+ ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost("VMWare ESX/ESXi", true)
						+ " end as HOST FROM AM_ARGS_" + Constants.getTypeId("VMWare ESX/ESXi")
						+ " c join AM_ManagedObject on AM_ManagedObject.RESOURCEID=c.RESOURCEID left join AM_VCENTER_ARGS v on v."
						+ "HOSTNAME" + "=c." + ConfMonitorConfiguration.getInstance()
								.getColumnNameUsedForHost("VMWare ESX/ESXi", true));

		// With the attribute test in the ON clause, every managed object is returned, and those
		// without the attribute get a null HOST that getQueryOutput stores as an empty string.
		monitortypes_query_mapping.put("VirtualMachine",
				"select AM_ManagedObject.RESOURCEID, t1.CONFVALUE AS HOST FROM AM_ManagedObject left join AM_CONFIGURATION_INFO t1 on AM_ManagedObject.RESOURCEID=t1.RESOURCEID AND t1.LATEST = 1 and t1.ATTRIBUTEID=7616");
		monitortypes_query_mapping.put("HyperVVirtualMachine",
				"SELECT AM_ManagedObject.RESOURCEID, CONFVALUE as HOST FROM AM_CONFIGURATION_INFO c join AM_ManagedObject on AM_ManagedObject.RESOURCEID = c.RESOURCEID WHERE ATTRIBUTEID=4243 AND LATEST=1");
		monitortypes_query_mapping.put("KVMVirtualMachine",
				"SELECT AM_ManagedObject.RESOURCEID, CONFVALUE as HOST FROM AM_CONFIGURATION_INFO c join AM_ManagedObject on AM_ManagedObject.RESOURCEID = c.RESOURCEID WHERE ATTRIBUTEID=78359 AND LATEST=1");
		monitortypes_query_mapping.put("RHEVVirtualMachine",
				"SELECT AM_ManagedObject.RESOURCEID, CONFVALUE as HOST FROM AM_CONFIGURATION_INFO c join AM_ManagedObject on AM_ManagedObject.RESOURCEID = c.RESOURCEID WHERE ATTRIBUTEID=77518 AND LATEST=1");
		monitortypes_query_mapping.put("XenServerVM",
				"SELECT AM_ManagedObject.RESOURCEID, CONFVALUE as HOST FROM AM_CONFIGURATION_INFO c join AM_ManagedObject on AM_ManagedObject.RESOURCEID = c.RESOURCEID WHERE ATTRIBUTEID=15538 AND LATEST=1");
		monitortypes_query_mapping.put("OVMVirtualMachine",
				"select AM_ManagedObject.RESOURCEID, t1.CONFVALUE AS HOST FROM AM_ManagedObject left join AM_CONFIGURATION_INFO t1 on AM_ManagedObject.RESOURCEID=t1.RESOURCEID AND t1.LATEST = 1 and t1.ATTRIBUTEID=5819");
		monitortypes_query_mapping.put("RHEV Host",
				"select AM_ManagedObject.RESOURCEID, t1.CONFVALUE AS HOST FROM AM_ManagedObject left join AM_CONFIGURATION_INFO t1 on AM_ManagedObject.RESOURCEID=t1.RESOURCEID AND t1.LATEST = 1 and t1.ATTRIBUTEID=77024");
		monitortypes_query_mapping.put("OracleVM Server",
				"select AM_ManagedObject.RESOURCEID, t1.CONFVALUE AS HOST FROM AM_ManagedObject left join AM_CONFIGURATION_INFO t1 on AM_ManagedObject.RESOURCEID=t1.RESOURCEID AND t1.LATEST = 1 and t1.ATTRIBUTEID=5520");
	}

	/**
	 * Returns null when the type cannot be looked up, when the resource has no row, or when its
	 * type yields no query or no matching row.
	 */
	public static String getHostNameforSingleMonitor(Long resourceId, String monitorType) {
		if (monitorType == null || "".equals(monitorType)) {
			ResultSet rs = null;
			try {
				rs = AMConnectionPool
						.executeQueryStmt("SELECT TYPE FROM AM_ManagedObject WHERE RESOURCEID=" + resourceId);
				// With no AM_ManagedObject row there is no type to choose a query by, so the
				// method stops early.
				if (rs.next()) {
					monitorType = rs.getString("TYPE");
				} else {
					return null;
				}
			} catch (Exception e) {
				AMLog.debug(
						"AppManagerHostConstanats : getHostNameforSingleMonitor : Exception in fetching monitor type for resource ID: "
								+ resourceId + " with error: " + e.getMessage());
				return null;
			} finally {
				// Runs on every path, including the early returns, so the result set is released
				// before control leaves.
				AMConnectionPool.closeResultSet(rs);
			}
		}
		// Reuses the batch path through a one-entry map, so single and bulk lookups choose queries
		// the same way.
		Map<Long, String> monitoridVstype = new HashMap<Long, String>();
		monitoridVstype.put(resourceId, monitorType);
		Map<Long, String> hostDetails = getHostNameforMonitor(monitoridVstype);
		return hostDetails.get(resourceId);
	}

	/**
	 * Inverting the map lets one query serve all IDs of a type; for example {101:"SAP", 102:"SAP",
	 * 103:"file"} becomes {"SAP":[101,102], "file":[103]} and runs two queries. Types with no
	 * query are skipped, so their IDs are absent from the result.
	 */
	public static Map<Long, String> getHostNameforMonitor(Map<Long, String> monitoridVstype) {
		Map<String, ArrayList<Long>> typevsmonitorId = new HashMap<String, ArrayList<Long>>();
		for (Map.Entry<Long, String> entry : monitoridVstype.entrySet()) {
			Long resourceId = entry.getKey();
			String monitorType = entry.getValue();
			typevsmonitorId.computeIfAbsent(monitorType, k -> new ArrayList<Long>()).add(resourceId);
		}
		Map<Long, String> resourceToHostMap = new HashMap<Long, String>();
		for (Map.Entry<String, ArrayList<Long>> entry : typevsmonitorId.entrySet()) {
			String monitorType = entry.getKey();
			List<Long> resIdList = entry.getValue();
			Map<Long, String> tempMap = new HashMap<Long, String>();
			// Getting query
			if (ConfMonitorConfiguration.getInstance().isConfMonitor(monitorType)
					&& !monitortypes_query_mapping.containsKey(monitorType)) {
				Map<String, String> temp = confmonitortypes_hostcolumn_mapping.row(monitorType);
				if (temp == null || temp.isEmpty()) {
					// Conf monitor types with no host column flagged "YES" have no row and are
					// skipped.
					continue;
				}
				// Each row holds one entry, because initializeHostConfigMappings derives a single
				// table name per type, so taking the first key is enough.
				String tableName = temp.keySet().iterator().next();
				String columnName = temp.get(tableName);
				// The column is wrapped on both sides with DBQueryUtil.getSpecialCharToAppend(),
				// and the query already has a WHERE, so getQueryOutput adds the ID filter with
				// AND.
				String query = "SELECT AM_ManagedObject.RESOURCEID," + DBQueryUtil.getSpecialCharToAppend() + columnName + DBQueryUtil.getSpecialCharToAppend() + " as HOST FROM " + tableName
						+ ", AM_ManagedObject WHERE " + tableName + ".RESOURCEID=AM_ManagedObject.RESOURCEID";
				tempMap = getQueryOutput(query, resIdList);
			} else {
				String query = getQueryforMonitorType(monitorType);
				if (query == null || "".equals(query)) {
					continue;
				}
				tempMap = getQueryOutput(query, resIdList);
			}
			// Each ID falls under exactly one type group, so merging per-type results never
			// overwrites another type's entry.
			resourceToHostMap.putAll(tempMap);
		}
		return resourceToHostMap;
	}

	/**
	 * Only group types present in group_hostcolumn_mapping are queried. The IDs are placed inline
	 * in a single IN list rather than batched, and the query has no AM_ManagedObject join.
	 */
	public static Map<Long, String> getHostNameforGroups(Map<Integer, ArrayList<Long>> groupidVstype) {
		Map<Long, String> resourceToHostMap = new HashMap<Long, String>();
		for (Map.Entry<Integer, ArrayList<Long>> entry : groupidVstype.entrySet()) {
			Integer groupType = entry.getKey();
			if (group_hostcolumn_mapping.containsRow(groupType)) {
				Map<String, String> temp = group_hostcolumn_mapping.row(groupType);
				if (temp == null || temp.isEmpty()) {
					continue;
				}
				String tableName = temp.keySet().iterator().next();
				String columnName = temp.get(tableName);
				String residColumn = "RESOURCEID";
				// Mapped value is "<resource id column>_<host column>"
				if (columnName.indexOf("_") > 0) {
					residColumn = columnName.substring(0, columnName.indexOf("_"));
					columnName = columnName.substring(columnName.indexOf("_") + 1);
				}
				// IDs [7, 8] become "7,8" for the IN clause.
				String resids = entry.getValue().stream().map(String::valueOf).collect(Collectors.joining(","));
				String query = "SELECT " + residColumn + "," + columnName + " as HOST FROM " + tableName + " WHERE "
						+ residColumn + " in (" + resids + ")";
				resourceToHostMap.putAll(getQueryOutput(query));
			}
		}
		return resourceToHostMap;
	}

	/**
	 * Checks in this order: an explicit per-type query, a server type (component HOST), then a
	 * component type. For a type found only in types_with_components, such as WEBLOGIC-server, '$'
	 * becomes WLS. Any other type gets null.
	 */
	public static String getQueryforMonitorType(String monitorType) {
		String query = null;
		if (monitortypes_query_mapping.containsKey(monitorType)) {
			query = monitortypes_query_mapping.get(monitorType);
		} else if (server_hosttype_monitors.contains(monitorType)) {
			query = monitortypes_query_mapping.get("SERVER_HOST");
			// String.replace returns a new string, so the stored template keeps its '$' for later
			// calls.
			query = query.replace("$", "HOST");
		} else if (types_with_components.containsKey(monitorType)) {
			query = monitortypes_query_mapping.get("SERVER_HOST");
			query = query.replace("$", types_with_components.get(monitorType));
		}
		return query;
	}

	/**
	 * With no ID list, the query runs exactly as given, with no filter appended.
	 */
	public static Map<Long, String> getQueryOutput(String query) {
		return getQueryOutput(query, null);
	}

	/**
	 * Splits IDs into chunks of at most 200. With 450 IDs, the windows are [0,200), [200,400) and
	 * [400,450), giving three queries. With exactly 200 IDs there is one query. An empty list
	 * yields no query and an empty map.
	 */
	public static Map<Long, String> getQueryOutput(String query, List<Long> resIdList) {
		Map<Long, String> resourceToHostMap = new HashMap<Long, String>();
		if (query != null && !"".equals(query)) {
			ResultSet rs = null;
			// Each batch starts from the saved base text so its filter is not added on top of the
			// previous batch's filter.
			String originalQuery = query;
			// Populating all queries into ArrayList
			ArrayList<String> queriesList = new ArrayList<String>();
			try {
				// Every query will have a limit for the number of elements passed. Below logic
				// splits the resource IDs into batches of 200
				if (resIdList != null) {
					int startIndex = 0;
					int endIndex = resIdList.size();
					if (resIdList.size() > 200) {
						endIndex = 200;
					}
					while (startIndex < resIdList.size()) {
						ArrayList<Long> batchList = new ArrayList<Long>(resIdList.subList(startIndex, endIndex));
						query = originalQuery;
						String resids = StringUtils.join(batchList, ",");
						// The appended filter names AM_ManagedObject.RESOURCEID, so any query
						// passed with an ID list must join AM_ManagedObject under that exact name.
						if (query.toUpperCase().contains("WHERE")) {
							query = query.concat(" AND AM_ManagedObject.RESOURCEID in (" + resids + ")");
						} else {
							query = query.concat(" WHERE AM_ManagedObject.RESOURCEID in (" + resids + ")");
						}
						queriesList.add(query);
						// Reaching the list end stops the loop before startIndex is advanced past
						// the last window.
						if (endIndex == resIdList.size()) {
							break;
						} else {
							AMLog.debug("Processed batch of size " + batchList.size() + " for query " + originalQuery);
							startIndex = endIndex;
							// Advances the window by 200, or clamps the end to the list size for
							// the final partial chunk.
							if (startIndex + 200 < resIdList.size()) {
								endIndex = startIndex + 200;
							} else {
								endIndex = resIdList.size();
							}
						}
					}
				} else {
					queriesList.add(query);
				}
				// Each batch runs in its own try, so a failing batch is printed and skipped while
				// the remaining batches still add their rows.
				for (String qry : queriesList) {
					try {
						AMLog.debug("AppManagerHostConstants : Executing query to fetch host details: " + qry);
						rs = AMConnectionPool.executeQueryStmt(qry);
						while (rs.next()) {
							// Reads by position: column 1 must be the resource ID and column 2 the
							// host, whatever they are named.
							Long resourceId = rs.getLong(1);
							String hostName = rs.getString(2);
							// A blank or null host is stored as an empty string, so the resource
							// stays in the map and can be told apart from one with no row at all.
							if (hostName == null || StringUtils.isBlank(hostName)) {
								hostName = "";
							}
							// If a query returns several rows for one ID, such as a script with
							// many hosts, the last row read wins.
							resourceToHostMap.put(resourceId, hostName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The same rs variable is reused for every batch, so it is closed after
						// each one.
						AMConnectionPool.closeResultSet(rs);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The populated map is a mutable HashMap, unlike the shared immutable empty map
			// returned below for a null or empty query.
			return resourceToHostMap;
		}
		return Collections.emptyMap();
	}

	/**
	 * Returns the stored text with its '$' placeholder unreplaced, or null for types without an
	 * alternate query.
	 */
	public static String getAlternateQueryForType(String monitorType) {
		if (types_alternate_query.containsKey(monitorType)) {
			return types_alternate_query.get(monitorType);
		}
		return null;
	}

	public static boolean isTypeWithAlternateQuery(String monitorType) {
		return types_alternate_query.containsKey(monitorType);
	}
}
