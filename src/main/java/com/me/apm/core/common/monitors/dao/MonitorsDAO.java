/*
 * Reads monitor records from the monitoring database and shapes them into Monitor lists, a paged
 * table-view map with a matching total count, a flat list of category, type and monitor tree
 * nodes, and per-disk metric maps. Most methods build SQL with IN placeholder lists sized to their
 * inputs, bind parameters in the same order the clauses were appended, run the statement through
 * AMConnectionPool and close it in a finally block. Scoping by user comes from
 * Constants.filterResourceIdsForPrivilegedUser: an empty vector adds no restriction, otherwise
 * those IDs form the last IN list of the query. One builder serves both the table-view rows and
 * their count, so both apply the same filters. Failures become MonitorException, except in the
 * count method and the disk method, which log and return what they have.
 */
package com.me.apm.core.common.monitors.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.server.framework.extprod.IntegProdDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.me.apm.common.api.utils.APIDateTimeUtil;
import com.me.apm.core.common.monitors.MonitorException;
import com.me.apm.core.common.monitors.model.Monitor;
import com.me.apm.core.common.monitors.model.MonitorType;
import com.me.apm.core.common.monitors.model.MonitorsTreeView;
import com.me.apm.core.common.monitors.request.MonitorsTableViewRequestParams;
import com.me.apm.core.common.monitors.response.MonitorErrorCode;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * Each public query method opens its own statement and result set and releases them before it
 * returns, so calls do not depend on each other's order.
 */
public class MonitorsDAO {
	
	private String[] sortingFields = new String[] {"ASC","DESC","asc","desc"};
	/**
	 * Tags stored as the "type" entry of a tree node's a_attr; the final pass of
	 * getMonitorTypesRecords reads them back to decide which nodes get a monitor count and a
	 * rolled-up severity.
	 */
	private static final String TREEVIEW_MONITORTYPE = "APMMonitorType";
	private static final String TREEVIEW_CATEGORY = "APMCategory";
	private static final String TREEVIEW_MONITOR = "APMMonitor";

	/**
	 * Passes "All" for both type and group, so neither a type nor a resource-group condition is
	 * added; IP lookup is skipped.
	 */
	public List<Monitor> getAllMonitorsBasicDetails(APMUser apmUser) {
		
		return getAllMonitorsBasicDetails("All", apmUser, false, "All");
	}
	
	/**
	 * Picks one of three query shapes by resourceType; the placeholders for type, group and user
	 * scoping are appended in that order and bound in that same order further down.
	 */
	public List<Monitor> getAllMonitorsBasicDetails(String resourceType, APMUser apmUser, boolean includeIP, String resourcegroup) {

		List<Monitor> monitors = new ArrayList<Monitor>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder();
		Vector<String> resourceIds = new Vector<String>();

		try {
			String resourceTypeCondn = "";
			// A null or "All" resourceType leaves resourceTypeCondn empty, which also tells the
			// binding step below not to bind a type value.
			if ( resourceType != null && !"All".equalsIgnoreCase(resourceType)) {

				resourceTypeCondn = " AND MO.TYPE = ?";
				// "Windows" is matched against the resource type's SUBGROUP column rather than the
				// object's TYPE, so every type in that subgroup is returned.
				if ("Windows".equalsIgnoreCase(resourceType)) {
					resourceTypeCondn = " AND RT.SUBGROUP = ?";
				}
			}
			String privilegedUserCondition = "";
			// An empty vector means the user is not limited to specific resources; otherwise its
			// entries are numeric ID strings.
			resourceIds = Constants.filterResourceIdsForPrivilegedUser(apmUser);
			privilegedUserCondition = (resourceIds.isEmpty()) ? "" : " AND MO.RESOURCEID " + DBQueryUtil.getInPreparedStmt(resourceIds.size())+ " " ;
			if("APM-Insight-Application".equals(resourceType)) {
				// This shape reads AM_ManagedObject alone and takes the type display name from its
				// RESOURCENAME column, with the type placeholder written into the query text
				// itself.
				query.append("SELECT MO.RESOURCEID, MO.DISPLAYNAME, MO.TYPE AS RESOURCETYPE, MO.RESOURCENAME AS TYPE_DISPLAYNAME FROM AM_ManagedObject MO WHERE MO.TYPE NOT IN ('HAI', 'Network') AND MO.TYPE = ? ");
				privilegedUserCondition = (resourceIds.isEmpty()) ? "" : " AND MO.RESOURCEID " + DBQueryUtil.getInPreparedStmt(resourceIds.size());
				
			} else if("APM-Insight-Instance".equals(resourceType) && !resourceIds.isEmpty()) {
				query.append("SELECT MO.RESOURCEID, MO.DISPLAYNAME, MO.TYPE AS RESOURCETYPE, MO.RESOURCENAME AS TYPE_DISPLAYNAME FROM AM_ManagedObject MO WHERE MO.TYPE NOT IN ('HAI', 'Network') AND MO.TYPE = ? ");
				// Only used when the user is scoped; the user's IDs are checked against
				// APM_INSTANCES instead of the object IDs directly. An unscoped user with this
				// type falls through to the general join below.
				privilegedUserCondition = " AND MO.RESOURCEID  IN (SELECT INS.RESOURCEID FROM APM_INSTANCES INS WHERE INS.RESOURCEID " + DBQueryUtil.getInPreparedStmt(resourceIds.size()) + ") ";
			} else {
				// General shape: joins the object to its resource type so the type's display name
				// and group are available.
				query.append("SELECT MO.RESOURCEID, MO.DISPLAYNAME, RT.RESOURCETYPE, RT.DISPLAYNAME AS TYPE_DISPLAYNAME FROM AM_ManagedObject MO, AM_ManagedResourceType RT where MO.TYPE = RT.RESOURCETYPE and MO.TYPE NOT IN ('HAI', 'Network') ");
				query.append(resourceTypeCondn);
				if (!"All".equals(resourcegroup)) {
					query.append(" AND RT.RESOURCEGROUP = ? ");
				}
			}
			// Appended last so the scoping IDs take the final placeholder positions. Example: type
			// "X", group "All", user IDs ["10","12"] gives the type at index 1, then 10 at index 2
			// and 12 at index 3.
			query.append(privilegedUserCondition);				

			ps = AMConnectionPool.getPreparedStatement(query.toString());
			int counter = 1;
			// In the two special resourceType branches resourceTypeCondn is not appended, but it
			// is non-empty there, so this binds resourceType to the type placeholder already
			// written in their query text.
			if(!resourceTypeCondn.isEmpty())
				ps.setString(counter++, resourceType);
			if (!"All".equals(resourcegroup)) {
				ps.setString(counter++, resourcegroup);
			}
			for (int i = 0; i < resourceIds.size(); i++) {
				// A non-numeric ID string throws NumberFormatException here, which the catch below
				// turns into MonitorException.
				ps.setLong(counter++, Long.parseLong(resourceIds.get(i)));
			}
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {
				
				Monitor monitor = new Monitor(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
				MonitorType type = new MonitorType(rs.getString("RESOURCETYPE"), FormatUtil.getString(rs.getString("TYPE_DISPLAYNAME")));
				monitor.setMonitorType(type);
				// The IP is kept only when it is non-blank and IPV6Util accepts its format;
				// otherwise hostIP stays unset on the Monitor.
				if (includeIP) {
					String ip = AppManagerInetAddress.getInstance().getIpAddressforId(rs.getLong("RESOURCEID"));
					if (ip != null && StringUtils.isNotBlank(ip) && IPV6Util.isValidAddressFormat(ip)) {
						monitor.setHostIP(ip);
					}
				}
				monitors.add(monitor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The error info carries the list as filled so far, which holds every row read before
			// the failure.
			throw new MonitorException(
					MonitorErrorCode.MONITORS_RETREIVAL_DB_ERROR.setInfo("methodName", "getAllMonitorsBasicDetails")
							.setInfo("resultSet", monitors),
					ex);
		} finally {
			// Runs on both the success path and the failure path, so the statement is released
			// even when the exception is rethrown.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return monitors;
	}
	
	/**
	 * Matches each given value against either the type's SUBGROUP or its DISPLAYNAME, depending on
	 * matchBySubGroup, and returns the matching monitors with their type.
	 */
	public List<Monitor> getMonitorsByTypeColumn(List<String> values, boolean matchBySubGroup, APMUser apmUser) {

		List<Monitor> monitors = new ArrayList<Monitor>();
		// A null or empty list returns an empty list without touching the database, which also
		// avoids building an IN list with no placeholders.
		if (values == null || values.isEmpty())
			return monitors;

		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder();
		Vector<String> resourceIds = new Vector<String>();

		try {

			String matchColumn = matchBySubGroup ? "RT.SUBGROUP" : "RT.DISPLAYNAME";
			resourceIds = Constants.filterResourceIdsForPrivilegedUser(apmUser);
			String privilegedUserCondition = (resourceIds.isEmpty()) ? ""
					: " AND MO.RESOURCEID " + DBQueryUtil.getInPreparedStmt(resourceIds.size()) + " ";

			query.append("SELECT MO.RESOURCEID, MO.DISPLAYNAME, RT.RESOURCETYPE, RT.DISPLAYNAME AS TYPE_DISPLAYNAME ");
			query.append("FROM AM_ManagedObject MO, AM_ManagedResourceType RT ");
			query.append("WHERE MO.TYPE = RT.RESOURCETYPE AND MO.TYPE NOT IN ('HAI', 'Network') ");
			// One placeholder per entry in values; a value given twice just repeats a placeholder
			// and matches the same rows.
			query.append("AND ").append(matchColumn).append(DBQueryUtil.getInPreparedStmt(values.size()));
			query.append(privilegedUserCondition);

			ps = AMConnectionPool.getPreparedStatement(query.toString());

			int counter = 1;
			// Values fill the first positions because their IN list comes before the scoping
			// condition in the query text.
			for (String value : values) {
				ps.setString(counter++, value);
			}
			for (int i = 0; i < resourceIds.size(); i++) {
				ps.setLong(counter++, Long.parseLong(resourceIds.get(i)));
			}
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {

				Monitor monitor = new Monitor(rs.getString("DISPLAYNAME"), rs.getLong("RESOURCEID"));
				MonitorType type = new MonitorType(rs.getString("RESOURCETYPE"), FormatUtil.getString(rs.getString("TYPE_DISPLAYNAME")));
				monitor.setMonitorType(type);
				monitors.add(monitor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new MonitorException(
					MonitorErrorCode.MONITORS_RETREIVAL_DB_ERROR.setInfo("methodName", "getMonitorsByTypeColumn")
							.setInfo("resultSet", monitors),
					ex);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return monitors;
	}
	

	/**
	 * Returns one Monitor per ID that has a row in AM_ManagedObject; IDs with no row are simply
	 * absent, and result order follows the database rather than the input list.
	 */
	public List<Monitor> getFromAMManagedObject(List<Long> resourceIds){
		List<Monitor> monitors = new ArrayList<Monitor>();
		if (resourceIds == null || resourceIds.isEmpty())
			return monitors;
		// The IN list is sized to the input, so its placeholder count equals the number of IDs
		// bound below.
		String query = "SELECT * FROM AM_ManagedObject where AM_ManagedObject.RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceIds.size());
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			int i=0;
			for( Long id : resourceIds) {
				
					// Incremented before use because JDBC parameter indexes start at 1.
					i++;
					// A null element in resourceIds fails when unboxed to long, and the catch
					// reports it as MonitorException.
					ps.setLong(i,id);
					
			}
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				Monitor monitor = new Monitor();
				monitor.setResourceId(rs.getLong("RESOURCEID"));
				monitor.setResourceName(rs.getString("RESOURCENAME"));
				monitor.setType(rs.getString("TYPE"));
				monitor.setDisplayName(rs.getString("DISPLAYNAME"));
				monitor.setDescription(rs.getString("DESCRIPTION"));
				monitor.setDcStarted(rs.getInt("DCSTARTED"));
				monitor.setActionStarted(rs.getInt("ACTIONSTATUS"));
				monitor.setCreationTime(rs.getLong("CREATIONTIME"));
				monitors.add(monitor);
			}
			}
			 catch (Exception ex) {
				ex.printStackTrace();
				throw new MonitorException(
						MonitorErrorCode.MONITORS_RETREIVAL_DB_ERROR.setInfo("methodName", "getDisplayNamesForResourceIds")
								.setInfo("resultSet", monitors),
						ex);
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		
		return monitors;
	}
	
	/**
	 * Returns null when no row has this resource ID; when a row exists, only the first is read.
	 */
	public Monitor getFromAMManagedObject(long resid){
		ResultSet rs = null;
		Monitor monitor = null;
try{
			
			// The ID is a primitive long, so it is written into the query as plain digits.
			String query="SELECT * FROM AM_ManagedObject where  AM_ManagedObject.RESOURCEID="+resid;
			rs=AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				monitor=new Monitor();
				monitor.setResourceId(resid);
				monitor.setResourceName(rs.getString("RESOURCENAME"));
				monitor.setType(rs.getString("TYPE"));
				monitor.setDisplayName(rs.getString("DISPLAYNAME"));
				monitor.setDescription(rs.getString("DESCRIPTION"));
				monitor.setDcStarted(rs.getInt("DCSTARTED"));
				monitor.setActionStarted(rs.getInt("ACTIONSTATUS"));
				monitor.setCreationTime(rs.getLong("CREATIONTIME"));
			}
}
catch(Exception ex) {
	ex.printStackTrace();
	throw new MonitorException(
			MonitorErrorCode.MONITORS_RETREIVAL_DB_ERROR.setInfo("methodName", "getMonitorDetails")
					.setInfo("resid", resid),
			ex);
}
finally {
	// Only the result set is closed here; the statement comes from executeQueryStmt rather than a
	// prepared statement held by this method.
	AMConnectionPool.closeResultSet(rs);	
}
return monitor;
}
	
	/**
	 * Looks up the parent of resid through AM_PARENTCHILDMAPPER and returns the first parent row,
	 * or null when the resource has no mapped parent.
	 */
	public Monitor getParentFromAMManagedObject(long resid){
		ResultSet rs = null;
		Monitor monitor = null;
try{
			
			String query="SELECT AM_ManagedObject.* FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where PARENTID=RESOURCEID and CHILDID="+resid;
			rs=AMConnectionPool.executeQueryStmt(query);
			if(rs.next()) {
				monitor=new Monitor();
				monitor.setResourceId(rs.getLong("RESOURCEID"));
				monitor.setResourceName(rs.getString("RESOURCENAME"));
				monitor.setType(rs.getString("TYPE"));
				monitor.setDisplayName(rs.getString("DISPLAYNAME"));
				monitor.setDescription(rs.getString("DESCRIPTION"));
				monitor.setDcStarted(rs.getInt("DCSTARTED"));
				monitor.setActionStarted(rs.getInt("ACTIONSTATUS"));
				monitor.setCreationTime(rs.getLong("CREATIONTIME"));
			}
}
catch(Exception ex) {
	ex.printStackTrace();
	throw new MonitorException(
			MonitorErrorCode.MONITORS_RETREIVAL_DB_ERROR.setInfo("methodName", "getMonitorDetails")
					.setInfo("resid", resid),
			ex);
}
finally {
	AMConnectionPool.closeResultSet(rs);	
}
return monitor;
}

	/**
	 * Runs the row form of the table-view query and returns a map whose only key is
	 * "monitorsData", set only when every row was read without error. Each row also triggers
	 * per-monitor lookups for health, availability and, for some types, host name.
	 */
	public Map<String, Object> getAllMonitorsTableViewDetails(MonitorsTableViewRequestParams filterParams,
			APMUser apmUser) {

		PreparedStatement ps = null;
		ResultSet rs = null;
		List<Monitor> monitorsData = new ArrayList<Monitor>();
		Map<String, Object> toReturn = new HashMap<String, Object>();
		try {

			// On a build failure the builder returns null instead of throwing, so the failure
			// surfaces at the execute step.
			ps = constructQueryForTableView(filterParams, apmUser, false);
			rs = AMConnectionPool.executeQuery(ps);
			// Stays an empty map unless external devices are configured; it is then looked up by
			// resource ID string for each row.
			Map<String, Object> extDeviceMap = new HashMap<String, Object>();
			if (Constants.isExtDeviceConfigured()) {
				extDeviceMap = IntegProdDBUtil.getExtAllDevicesLink(false);
			}
			while (rs.next()) {

				String resourceId = rs.getString("RESOURCEID");
				String resourceType = rs.getString("TYPE");
				// Called once per row, so the cost grows with the number of monitors on the page.
				HashMap<String, String> healthAvailEntitys = CommDBUtil.getHealthAvailabilityDetails(resourceId,
						resourceType);

				Monitor monitor = new Monitor();
				monitor.setResourceId(Long.parseLong(rs.getString("RESOURCEID")));
				monitor.setType(FormatUtil.getString(rs.getString("TYPE_DISPLAYNAME")));
				monitor.setResourceName(rs.getString("RESOURCENAME"));
				monitor.setResourceGroupName(FormatUtil.getString(rs.getString("RESGRPNAME")));
				// CREATIONTIME is parsed as a long; a null value throws and the whole call fails
				// with MonitorException.
				monitor.setCreationTime(Long.parseLong(rs.getString("CREATIONTIME")));
				monitor.setDescription(rs.getString("DESCRIPTION") != null ? rs.getString("DESCRIPTION") : "UnKnown");
				monitor.setManaged(rs.getString("MANAGED"));

				boolean isConfMonitor = ConfMonitorConfiguration.getInstance().isConfMonitor(resourceType);
				// On an admin server the name gets "_" plus the managed server name and port,
				// which separates equal names from different managed servers.
				String displayname = EnterpriseUtil.decodeString(rs.getString("DISPLAYNAME"));
				if (EnterpriseUtil.isAdminServer()) {
					displayname = displayname + "_" + CommDBUtil.getManagedServerNameWithPort(resourceId);
				}
				monitor.setDisplayName(displayname);
				
				if (!EnterpriseUtil.isAdminServer()) {
					String collectionTime = rs.getString("COLLECTIONTIME");
					// The column is read again when not null; "NA" marks a missing time so the
					// last polled time is left unset.
					collectionTime = (collectionTime == null ? "NA" : rs.getString("COLLECTIONTIME"));
					if (!collectionTime.equals("NA"))
						monitor.setLastPolledTime(Long.parseLong(collectionTime));
				}

				String monitorDetailsURL = "/showresource.do?resourceid=" + resourceId
						+ "&method=showResourceForResourceID&PRINTER_FRIENDLY=true";
				// Group resources of type HAI link to the application page; other resources use an
				// external device link when one is mapped for their ID, else the default resource
				// page.
				if (resourceType.equals("HAI")) {
					monitorDetailsURL = "/showapplication.do?method=showApplication&haid=" + resourceId
							+ "&PRINTER_FRIENDLY=true";
				} else if ((extDeviceMap != null) && (extDeviceMap.get(resourceId) != null)) {
					monitorDetailsURL = (String) extDeviceMap.get(resourceId);
				}
				monitor.setMonitorDetailsURL(monitorDetailsURL);

				// TEMPSEVERITY is the CASE value built in constructQueryForTableView, so it is 6
				// for unmanaged resources, 7 when there is no alert or the alert severity is -1,
				// else the alert severity.
				String severity = rs.getString("TEMPSEVERITY");
				monitor.setHealthSeverity(severity);
				String severityStatus = DashboardUtil.healthSeverityMap.get(Integer.parseInt(severity));
				monitor.setHealthStatus(FormatUtil.getString(severityStatus));

				// Severities 6 and 7 are reused as the availability severity; any other value is
				// replaced by the AVAILABILITYSEVERITY from CommDBUtil. Example: "6" gives
				// availability "6", while "1" takes the looked-up availability value.
				if (!("6".equals(severity)) && !("7".equals(severity))) {
					severity = healthAvailEntitys.get("AVAILABILITYSEVERITY");
				}
				monitor.setAvailabilitySeverity(severity);
				// Integer.parseInt throws on a null availability severity, which fails the whole
				// call.
				severityStatus = DashboardUtil.availSeverityMap.get(Integer.parseInt(severity));
				monitor.setAvailabilityStatus(FormatUtil.getString(severityStatus));

				// Host name and IP come from three sources: the conf-monitor host name (used as IP
				// only if it is a valid address format), the resource name for server types, or
				// the CollectData and InetService columns for all others.
				if (isConfMonitor) {
					String hostName = ConfMonitorUtil.getHostName(resourceType, resourceId, false);
					String hostIp = "";
					if ((hostName != null) && (IPV6Util.isValidAddressFormat(hostName))) {
						hostIp = hostName;
					}
					monitor.setHostName(hostName);
					monitor.setHostIP(hostIp);

				} else if (Constants.serverTypes.indexOf(resourceType) != -1) {
					// For server types the resource name itself is the host name; a missing
					// TARGETADDRESS becomes an empty string rather than null.
					String hostIP = (rs.getString("TARGETADDRESS") != null ? rs.getString("TARGETADDRESS") : "");
					monitor.setHostName(rs.getString("RESOURCENAME"));
					monitor.setHostIP(hostIP);
				} else {
					String targetName = (rs.getString("TARGETNAME") != null ? rs.getString("TARGETNAME") : "");
					String hostIP = (rs.getString("TARGETADDRESS") != null ? rs.getString("TARGETADDRESS") : "");
					monitor.setHostName(targetName);
					monitor.setHostIP(hostIP);
				}
				monitor.setDcStarted(rs.getInt("DCSTARTED"));

				monitorsData.add(monitor);
			}
			toReturn.put("monitorsData", monitorsData);
		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MonitorsDAO :: getAllMonitorsTableViewDetails :: Problem occurred while fetching Monitors Table view details. "+ exp.getMessage());
			// The error info carries the ResultSet object itself, not the rows already read.
			throw new MonitorException(
					MonitorErrorCode.MONITORS_RETREIVAL_DB_ERROR.setInfo("methodName", "getAllMonitorsTableViewDetails")
							.setInfo("resultSet", rs),
					exp);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * Builds the shared table-view query: the row form with sorting and paging when isCountQuery
	 * is false, a distinct-ID count otherwise. Placeholders are bound as types, severities,
	 * groups, then user IDs, matching the order of the WHERE clauses. On any failure the statement
	 * is closed and null is returned after logging the query text.
	 */
	private PreparedStatement constructQueryForTableView(MonitorsTableViewRequestParams filterParams, APMUser apmUser,
			boolean isCountQuery) {

		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder();
		Vector<String> resourceIds = new Vector<String>();
		try {

			String[] resTypes = DBQueryUtil.splitCacheValues(Constants.resourceTypes);
			// Without a type filter, every type in Constants.resourceTypes is allowed, so the IN
			// list is never empty unless that constant is empty.
			String[] filterResTypes = (filterParams.getType() != null) ? DBQueryUtil.splitCacheValues(filterParams.getType()) : resTypes;
			String[] filterResourceGroup = null;
			String resourceGroupFilter = "";
			if (filterParams.getCategory() != null) {
				// Each comma-separated category becomes one placeholder against RESOURCEGROUP.
				filterResourceGroup = filterParams.getCategory().split(",");
				resourceGroupFilter = "AND AM_ManagedResourceType.RESOURCEGROUP " + DBQueryUtil.getInPreparedStmt(filterResourceGroup.length);
			}

			// Only the exact upper-case string "ALL" disables the severity filter; a null severity
			// fails at split and goes to the catch, returning null.
			boolean isAllSeveritySelected = "ALL".equals(filterParams.getSeverity());
			String severityCondn = "";
			String[] selectedSeverity = new String[0];
			// Unmanaged status wins over any alert: the first branch applies only when no
			// unmanaged row exists. The same expression is both filtered on and selected as
			// TEMPSEVERITY, so filter values compare against what each row reports.
			String caseColumnForSeverity = " CASE WHEN Alert.SEVERITY IS NULL AND AM_UnManagedNodes.RESID IS NULL THEN 7 WHEN AM_UnManagedNodes.RESID IS NOT NULL THEN 6 WHEN Alert.SEVERITY=-1 THEN 7 ELSE Alert.SEVERITY END ";
			if (!isAllSeveritySelected) {
				selectedSeverity = filterParams.getSeverity().split(",");
				severityCondn = "AND " + caseColumnForSeverity + DBQueryUtil.getInPreparedStmt(selectedSeverity.length);
			}
			// When a group has no description row, two group codes fall back to names from
			// Constants.resGrpMap; other groups get their description or NULL.
			String caseColumnForCategory = "CASE WHEN AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION IS NULL AND AM_ManagedResourceType.RESOURCEGROUP='NWD' THEN '" + Constants.resGrpMap.get("NWD")
					+ "' WHEN AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION IS NULL AND AM_ManagedResourceType.RESOURCEGROUP='EMO' THEN '" + Constants.resGrpMap.get("EMO")
					+ "' ELSE AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION END AS RESGRPNAME ";
			
			//Privileged User filter
			resourceIds = Constants.filterResourceIdsForPrivilegedUser(apmUser);

			// An empty ID vector means the user sees every monitor, so no scoping condition is
			// added.
			String privilegedUserCondition = (resourceIds.size() > 0 ) ? "and AM_ManagedObject.RESOURCEID " + DBQueryUtil.getInPreparedStmt(resourceIds.size()) + " " : "";

			//Sorting
			String columnName = AMSecurityUtil.matchColumnNamePattern(filterParams.getSortByColumn().getColumnName());
			if (StringUtils.isEmpty(columnName)) {
				columnName = "AM_ManagedObject.DISPLAYNAME";
			}
			// Sorting by category uses a CASE expression with fixed group names rather than the
			// resGrpMap values used for display.
			if (MonitorsTableViewRequestParams.ColumnsToSort.CATEGORY.getColumnName().equals(columnName)) {
				String sortColumnForCategory = "CASE WHEN AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION IS NULL AND AM_ManagedResourceType.RESOURCEGROUP='NWD' THEN 'Network Devices' WHEN AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION IS NULL AND AM_ManagedResourceType.RESOURCEGROUP='EMO' THEN 'Site24x7 Monitors' ELSE AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION END ";
				columnName = sortColumnForCategory;
			}
			// When DBQueryUtil.isMssql() is true, ordering uses the SORTCOL alias selected below;
			// other databases repeat the UPPER expression in ORDER BY.
			String sortByColumn = DBQueryUtil.isMssql() ? "SORTCOL " : "UPPER(" + columnName + ") ";
			String sortBySelectColumn = "UPPER(" + columnName + ")  AS SORTCOL,";
			// Discovered time sorts on the raw column with no UPPER and no SORTCOL alias, so the
			// value is ordered as stored.
			if (filterParams.getSortByColumn() == MonitorsTableViewRequestParams.ColumnsToSort.DISCOVEREDTIME) {
				sortBySelectColumn = "";
				sortByColumn = " " + columnName + " ";
			}
			query.append("SELECT ");
			if (!isCountQuery) {
				// DISTINCT applies to the whole selected row, collapsing identical rows that the
				// outer joins to Alert, CollectData and InetService can repeat.
				query.append("DISTINCT(AM_ManagedObject.RESOURCEID)," + caseColumnForSeverity + " AS TEMPSEVERITY, " + sortBySelectColumn );
				query.append("AM_ManagedObject.RESOURCENAME,AM_ManagedObject.CREATIONTIME,AM_ManagedObject.DCSTARTED,AM_ManagedResourceType.RESOURCEGROUP,");
				query.append("AM_ManagedObject.TYPE, AM_ManagedResourceType.DISPLAYNAME AS TYPE_DISPLAYNAME,AM_ManagedResourceType.IMAGEPATH,AM_ManagedResourceType.SHORTNAME AS TYPESHORTNAME,AM_ManagedObject.DISPLAYNAME,AM_ManagedObject.DESCRIPTION,");
				query.append("(CASE WHEN AM_UnManagedNodes.RESID=AM_ManagedObject.RESOURCEID THEN 'false' ELSE 'true' END) AS MANAGED, ");
				query.append("CollectData.TARGETADDRESS, InetService.TARGETNAME,CollectData.APPLNDISCPORT, POLLTIME.COLLECTIONTIME , " + caseColumnForCategory);
			} else {
				// Counting distinct resource IDs keeps join duplicates from inflating the total
				// used for paging.
				query.append("COUNT(DISTINCT AM_ManagedObject.RESOURCEID) AS COUNT ");
			}
			query.append("FROM AM_ManagedObject ");
			// EUM child IDs come from Constants.getEUMChildString and are written into the query
			// text, not bound as parameters.
			query.append("INNER JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCEID NOT IN (" + Constants.getEUMChildString() + ") ");
			query.append("LEFT JOIN Alert on Alert.SOURCE=AM_ManagedObject.RESOURCEID AND Alert.GROUPNAME='AppManager'");
			query.append("LEFT OUTER join AM_RESOURCEGROUP_DESCRIPTION on AM_RESOURCEGROUP_DESCRIPTION.RESOURCEGROUP=AM_ManagedResourceType.RESOURCEGROUP ");
			query.append("LEFT JOIN AM_UnManagedNodes ON (AM_ManagedObject .RESOURCEID = AM_UnManagedNodes.RESID) ");
			query.append("LEFT OUTER JOIN CollectData on CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME ");
			query.append("LEFT OUTER JOIN InetService on InetService.NAME=AM_ManagedObject.RESOURCENAME  ");
			// The POLLTIME subquery keeps the latest COLLECTIONTIME for each resource, so each
			// monitor joins at most one poll time.
			query.append("LEFT JOIN (SELECT RESID, max(COLLECTIONTIME) as COLLECTIONTIME ");
			query.append("FROM AM_ManagedObjectData GROUP by RESID) AS POLLTIME ON POLLTIME.RESID = AM_ManagedObject.RESOURCEID ");
			// The opening parenthesis closes right after the type IN list; the severity, group and
			// user conditions follow as AND clauses.
			query.append("WHERE (AM_ManagedObject.TYPE ");
			query.append(DBQueryUtil.getInPreparedStmt(filterResTypes.length) + ") ");
			query.append(severityCondn);
			query.append(resourceGroupFilter).append(privilegedUserCondition);
			if (!isCountQuery) {

				// Sorting
				int page = filterParams.getPage();
				int limit = filterParams.getRows();
				// Pages are 1-based. Example: page 3 with 25 rows gives offset 50; rows of 0 or
				// less mean no paging and offset 0.
				int offset = limit > 0 ? (page - 1) * limit : 0;
				// Anything other than "asc" in any case, null included, sorts descending.
				boolean isAscending = "asc".equalsIgnoreCase(filterParams.getSortByType());
				String sortByType = isAscending ? "ASC" : "DESC";
				// When isMssql() is true and a row limit is set, ORDER BY is left out here;
				// addLimit receives the sort column and direction instead.
				if (!DBQueryUtil.isMssql() || limit <= 0) {
					query.append(" ORDER BY " + sortByColumn).append(sortByType);
				}

				// Pagination
				String queryStr = limit > 0 ? DBQueryUtil.addLimit(query.toString(), offset, limit, sortByColumn, isAscending) : query.toString();
				ps = AMConnectionPool.getPreparedStatement(queryStr);

			} else {
				ps = AMConnectionPool.getPreparedStatement(query.toString());
			}
			int paramIndex = 1;
			// Each helper returns the next free index, so the bind order must stay in step with
			// the clause order above.
			paramIndex = DBQueryUtil.setCacheValuesInPrepStmt(ps, filterResTypes, paramIndex);
			paramIndex = isAllSeveritySelected ? paramIndex : DBQueryUtil.setStringArrayAsIntegerValuesInPrepStmt(ps, selectedSeverity, paramIndex);
			paramIndex = resourceGroupFilter.isEmpty() ? paramIndex : DBQueryUtil.setCacheValuesInPrepStmt(ps, filterResourceGroup, paramIndex);
			for (int i = 0; i < resourceIds.size(); i++) {
				ps.setLong(paramIndex++, Long.parseLong(resourceIds.get(i)));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// The statement is closed and nulled so callers receive null, not a half-bound
			// statement.
			AMConnectionPool.closePreparedStatement(ps);
			ps = null;
			AMLog.debug("MonitorsDAO :: constructQueryorTableView :: Error Occurred" + ex.getMessage());
			AMLog.debug("MonitorsDAO :: constructQueryorTableView :: Query " + query
					+ " Params : sortByType " + filterParams.getSortByType()
					+ " page : " + filterParams.getPage() 
					+ " rows : " + filterParams.getRows()
					+ " sortByColumn : " + filterParams.getSortByColumn()
					+ " resourceIds : " + (resourceIds != null ? resourceIds.size() : 0));
		}
		return ps;
	}
	
	
	
	
	/**
	 * Runs the count form of the table-view query with the same filters as the row fetch. Failures
	 * are logged and return 0 rather than throwing.
	 */
	public int getMonitorTableViewTotalRecords(MonitorsTableViewRequestParams filterParams,APMUser apmUser) {

		PreparedStatement ps = null;
		ResultSet rs = null;
		int totalRecords = 0;
		try {

			ps = constructQueryForTableView(filterParams,apmUser, true);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				totalRecords = rs.getInt("COUNT");
			}

		} catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("MonitorsDAO :: getMonitorTableViewTotalRecords :: Problem occurred while fetching total count for Monitors Table view. " + exp.getMessage());
			return totalRecords;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return totalRecords;

	}


	/**
	 * Builds a flat list of tree nodes, each naming its parent: optional category roots, type
	 * nodes, and one node per monitor under its type. Nodes are created in row order, then a
	 * second pass sets counts and rolled-up severities on the type and category nodes.
	 */
	public List<MonitorsTreeView> getMonitorTypesRecords(String sortByType, String groupBy, APMUser apmUser) {
		// Roll-up rank: "1" replaces anything, "4" replaces anything but "1", "5" replaces
		// anything but "1" or "4"; other values are kept only when first seen. Example: rows 7, 5,
		// 1, 4 give 7, then 5, then 1, and 1 stays.
		String severity_priority_1 = "1";
		String severity_priority_2 = "4";
		String severity_priority_3 = "5";
		List<MonitorsTreeView> treeList = new ArrayList<MonitorsTreeView>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Anything other than "asc" in any case, null included, becomes DESC.
		sortByType = "asc".equalsIgnoreCase(sortByType) ? "ASC" : "DESC";
		// Only "category" creates category nodes; "monitorType" sorts by type display name, and
		// any other value sorts by category.
		boolean groupByCategory = "category".equalsIgnoreCase(groupBy) ? true : false;
		boolean groupByMonitoType = "monitorType".equalsIgnoreCase(groupBy) ? true : false;

		StringBuilder query = new StringBuilder();
		Vector<String> resourceIds = new Vector<String>();

		try {
			String sortColumnForCategory = "CASE WHEN AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION IS NULL AND AM_ManagedResourceType.RESOURCEGROUP='NWD' THEN 'Network Devices' WHEN AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION IS NULL AND AM_ManagedResourceType.RESOURCEGROUP='EMO' THEN 'Site24x7 Monitors' ELSE AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION END ";
			String caseColumnForCategory = "CASE WHEN AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION IS NULL AND AM_ManagedResourceType.RESOURCEGROUP='NWD' THEN '" + Constants.resGrpMap.get("NWD")
			+ "' WHEN AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION IS NULL AND AM_ManagedResourceType.RESOURCEGROUP='EMO' THEN '" + Constants.resGrpMap.get("EMO")
			+ "' ELSE AM_RESOURCEGROUP_DESCRIPTION.DESCRIPTION END AS RESGRPNAME ";
			// Sorting by category uses fixed group names, while the selected RESGRPNAME uses the
			// resGrpMap values.
			String sortByColumn = groupByMonitoType ? "UPPER(AM_ManagedResourceType.DISPLAYNAME)" : "UPPER(" + sortColumnForCategory + ")";
			String orderByCondition = " ORDER BY " + sortByColumn;

			resourceIds = Constants.filterResourceIdsForPrivilegedUser(apmUser);
			String privilegedUserCondition = "";
			if(resourceIds != null && !resourceIds.isEmpty()){
				privilegedUserCondition =" and AM_ManagedObject.RESOURCEID " + DBQueryUtil.getInPreparedStmt(resourceIds.size());
			}
			query.append("SELECT RESOURCEID,TYPE,AM_ManagedObject.DISPLAYNAME,AM_ManagedResourceType.DISPLAYNAME AS RES_DISPLAYNAME,AM_ManagedResourceType.RESOURCEGROUP,AM_ManagedResourceType.SUBGROUP as SUBGROUP,AM_ManagedResourceType.IMAGEPATH  as img,");
			query.append(caseColumnForCategory);
			query.append("FROM AM_ManagedObject ");
			// Excludes HAI and Network types, EUM children, agent-mapped resources, the HAI group,
			// one subgroup and one monitor type from the tree.
			query.append("INNER JOIN AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.TYPE NOT IN ('HAI','Network') AND AM_ManagedObject.RESOURCEID NOT IN (" + Constants.getEUMChildString() + ") ");
			query.append("AND AM_ManagedObject.RESOURCEID NOT IN(SELECT RESOURCEID FROM AM_RESOURCE_AGENT_MAPPING) AND AM_ManagedResourceType.RESOURCEGROUP  NOT IN ('HAI') ");
			query.append("AND AM_ManagedResourceType.SUBGROUP NOT IN ('OpManager-Interface') AND AM_ManagedObject.TYPE NOT LIKE 'WebpageDefacementMonitor' ");
			// The scoping condition lands inside the INNER JOIN's ON clause, which for an inner
			// join filters rows the same way a WHERE clause would.
			query.append(privilegedUserCondition);
			query.append("LEFT OUTER JOIN AM_RESOURCEGROUP_DESCRIPTION ON AM_RESOURCEGROUP_DESCRIPTION.RESOURCEGROUP=AM_ManagedResourceType.RESOURCEGROUP ");
			query.append(orderByCondition).append(sortByType);

			ps = AMConnectionPool.getPreparedStatement(query.toString());
			int counter = 1;
			if(resourceIds != null && !resourceIds.isEmpty()){
				for (int i = 0; i < resourceIds.size(); i++) {
					// IDs are bound as int here, so an ID string outside int range throws
					// NumberFormatException, reported as MonitorException.
					ps.setInt(counter++, Integer.parseInt(resourceIds.get(i)));
				}
			}
			rs = AMConnectionPool.executeQuery(ps);
			ArrayList<String> categorylist = new ArrayList<String>();

			ArrayList<String> typelist = new ArrayList<String>();
			Map<String, Integer> categoryCountMap = new HashMap<String, Integer>();
			Map<String, Integer> typeCountMap = new HashMap<String, Integer>();
			Map<String, String> categorySeverityMap = new HashMap<String, String>();
			Map<String, String> typeSeverityMap = new HashMap<String, String>();

			String uniqueName = "", displayName = "", type = "", severity = "";
			String resType = "", resourceId = "", resourceGroup = "", resourceGroupName = "", monitorDisplayName = "", resDisplayName = "";
			// "#" marks a node that has no parent.
			String parentIdentifier = "#";
			while (rs.next()) {

				resType = rs.getString("TYPE");
				resourceId = String.valueOf(rs.getLong("RESOURCEID"));

				resourceGroup = rs.getString("RESOURCEGROUP");
				resourceGroupName = rs.getString("RESGRPNAME");

				monitorDisplayName = EnterpriseUtil.decodeString(rs.getString("DISPLAYNAME"));
				if (EnterpriseUtil.isAdminServer()) {
					monitorDisplayName = monitorDisplayName + "_" + CommDBUtil.getManagedServerNameWithPort(resourceId);
				}
				resDisplayName = rs.getString("RES_DISPLAYNAME");

				String healthAttrib = AMAttributesCache.getHealthId(resType);
				// The latest event key is the resource ID joined to the type's health attribute
				// ID; a null result keeps the default severity.
				HashMap<String, String> healthDetails = FaultUtil.getLatestEvent(resourceId + "_" + healthAttrib);

				// File and directory monitors share the type ID "file,directory", so they fall
				// under one type node with one count and one severity.
				if ("directory".equals(resType) || "file".equals(resType)) {
					resType = "file,directory";
				}

				String categoryId = resourceGroup;
				String monitorId = resType + "_" + resourceId;
				String typeId = resType;
				// Defaults to 7; an unmanaged resource is always 6, whatever its latest event
				// says.
				severity = "7";
				boolean isUnManaged = DBUtil.isUnManaged(resourceId);
				if(isUnManaged) {
					severity = "6";
				} else if (healthDetails != null) {
					severity = healthDetails.get("SEVERITY");
				}
				
				// A category node is added once per resource group, and only when grouping by
				// category.
				if (!categorylist.contains(resourceGroup) && groupByCategory) {

					uniqueName = resourceGroup;
					displayName = FormatUtil.getString(resourceGroupName);
					type = TREEVIEW_CATEGORY;
					MonitorsTreeView treedata = new MonitorsTreeView(categoryId, parentIdentifier);
					treedata.setA_attr(uniqueName, displayName, displayName, type);
					treedata.setSeverity(severity);
					treeList.add(treedata);

					categorylist.add(resourceGroup);
				}
				
				// A type node is added once per type. It sits under the category of the first row
				// seen for it, or at the root when not grouping by category.
				if (!typelist.contains(resType)) {

					uniqueName = resType;
					displayName = FormatUtil.getString(resDisplayName);
					type = TREEVIEW_MONITORTYPE;
					MonitorsTreeView treedata = new MonitorsTreeView(typeId, groupByCategory ? categoryId : parentIdentifier);
					treedata.setA_attr(uniqueName, displayName, displayName, type);
					treedata.setSeverity(severity);
					treeList.add(treedata);

					typelist.add(resType);
				}
				
				uniqueName = resourceId;
				displayName = monitorDisplayName;
				type = TREEVIEW_MONITOR;
				// Monitor node IDs combine type and resource ID, and their parent is the type ID,
				// which the type node uses as its own ID.
				MonitorsTreeView treedata = new MonitorsTreeView(monitorId, typeId);
				treedata.setA_attr(uniqueName, monitorDisplayName, monitorDisplayName, type);
				treedata.setSeverity(severity);
				treeList.add(treedata);

				// Counts are kept per type and per category; category counts are gathered even
				// when no category nodes exist, and are then never applied.
				if (typeCountMap.containsKey(typeId )) {
					int count = typeCountMap.get(typeId);
					typeCountMap.put(typeId, count+1);
				} else {
					typeCountMap.put(typeId, 1);
				}
				if (categoryCountMap.containsKey(categoryId)) {
					int count = categoryCountMap.get(categoryId);
					categoryCountMap.put(categoryId, count+1);
				} else {
					categoryCountMap.put(categoryId, 1);
				}
				if (typeSeverityMap.containsKey(typeId)) {
					String tempSeverity = typeSeverityMap.get(typeId);
					if (severity.equals(severity_priority_1)) {
						typeSeverityMap.put(typeId, severity);
					}
					if (severity.equals(severity_priority_2) && !tempSeverity.equals(severity_priority_1)) {
						typeSeverityMap.put(typeId, severity);
					}
					if (severity.equals(severity_priority_3) && !tempSeverity.equals(severity_priority_1) && !tempSeverity.equals(severity_priority_2)) {
						typeSeverityMap.put(typeId, severity);
					}

				} else {
					typeSeverityMap.put(typeId, severity);
				}
				if (categorySeverityMap.containsKey(categoryId)) {
					String tempSeverity = categorySeverityMap.get(categoryId);
					if (severity.equals(severity_priority_1)) {
						categorySeverityMap.put(categoryId, severity);
					}
					if (severity.equals(severity_priority_2) && !tempSeverity.equals(severity_priority_1)) {
						categorySeverityMap.put(categoryId, severity);
					}
					if (severity.equals(severity_priority_3) && !tempSeverity.equals(severity_priority_1) && !tempSeverity.equals(severity_priority_2)) {
						categorySeverityMap.put(categoryId, severity);
					}

				} else {
					categorySeverityMap.put(categoryId, severity);
				}
			}
			// Replaces the severity each type or category node took from its first monitor with
			// the rolled-up value, and sets its count; monitor nodes keep their own severity.
			if(treeList != null && !treeList.isEmpty()) {
			for (int i = 0; i < treeList.size(); i++) {
				MonitorsTreeView treedata = treeList.get(i);
				String id = treedata.getId();
				if (TREEVIEW_MONITORTYPE.equals(treedata.getA_attr().get("type"))) {
					treedata.updateCountValue(typeCountMap.get(id));
					treedata.setSeverity(typeSeverityMap.get(id));
				}
				if (TREEVIEW_CATEGORY.equals(treedata.getA_attr().get("type"))) {
					treedata.updateCountValue(categoryCountMap.get(id));
					treedata.setSeverity(categorySeverityMap.get(id));
				}
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The error info carries the query text and the number of scoping IDs, not the IDs
			// themselves.
			throw new MonitorException(MonitorErrorCode.MONITORS_RETREIVAL_DB_ERROR.setInfo("Query", query).setInfo("QueryParams1", resourceIds != null ? resourceIds.size() : 0).setInfo("methodName", "getMonitorTypesRecords").setInfo("resultSet", rs), ex);
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return treeList;
	}

	/**
	 * Collects the latest metrics for each Disk child of resid in two phases: child IDs and names
	 * first, then one row per disk at its latest collection time. Failures in either phase are
	 * logged, not thrown, so the caller gets whatever was gathered, sorted by name without regard
	 * to case.
	 */
	public static List<Map<String, Object>> getDiskMODetails(long resid) {

		ArrayList<Map<String, Object>> diskDetailsList = new ArrayList<>();
		HashMap<Long, String> diskNameById = new HashMap<>();
		ArrayList<Long> diskResourceIds = new ArrayList<>();
		PreparedStatement diskMoPs = null;
		ResultSet diskMoRs = null;
		try {
			// Reads only children of type 'Disk' from AM_Secondary_ManagedObject; their display
			// names are kept by ID for naming the output maps.
			String diskMoQuery = "select smo.RESOURCEID, smo.DISPLAYNAME from AM_PARENTCHILDMAPPER inner join AM_Secondary_ManagedObject smo on AM_PARENTCHILDMAPPER.CHILDID = smo.RESOURCEID where AM_PARENTCHILDMAPPER.PARENTID = ? and smo.TYPE = 'Disk'";
			diskMoPs = AMConnectionPool.getPreparedStatement(diskMoQuery);
			diskMoPs.setLong(1, resid);
			diskMoRs = AMConnectionPool.executeQuery(diskMoPs);
			while (diskMoRs.next()) {
				long diskResId = diskMoRs.getLong("RESOURCEID");
				diskResourceIds.add(diskResId);
				diskNameById.put(diskResId, diskMoRs.getString("DISPLAYNAME"));
			}
		} catch (Exception e) {
			AMLog.debug("MonitorsDAO : Error while fetching disk child monitors in getDiskMODetails : "+e.getMessage(), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(diskMoRs, diskMoPs);
		}

		// With no disk children the metrics query is skipped, and an empty list is returned.
		if (!diskResourceIds.isEmpty()) {
			PreparedStatement diskMetricsPs = null;
			ResultSet diskMetricsRs = null;
			try {
				// The inner select finds each disk's latest COLLECTIONTIME and the join keeps rows
				// at that time; coalesce turns null numbers into -1 and a null type into an empty
				// string.
				String diskMetricsQuery = "select h.RESOURCEID, coalesce(h.DISKUTIL,-1) as DISKUTIL, coalesce(h.FREEDISKUTIL,-1) as FREEDISKUTIL, coalesce(h.DISKUTILMB,-1) as DISKUTILMB, coalesce(h.FREEDISKUTILMB,-1) as FREEDISKUTILMB, coalesce(h.DISKTOTALSIZE,-1) as DISKTOTALSIZE, coalesce(h.DISKTYPE,'') as DISKTYPE, h.COLLECTIONTIME from HostDiskUtilDataCollected h"+" inner join (select RESOURCEID, max(COLLECTIONTIME) as MAXCOLLECTIONTIME from HostDiskUtilDataCollected where RESOURCEID "+DBQueryUtil.getInPreparedStmt(diskResourceIds.size())+" group by RESOURCEID) latest on h.RESOURCEID = latest.RESOURCEID and h.COLLECTIONTIME = latest.MAXCOLLECTIONTIME where h.RESOURCEID "+DBQueryUtil.getInPreparedStmt(diskResourceIds.size());
				diskMetricsPs = AMConnectionPool.getPreparedStatement(diskMetricsQuery);
				int index = 1;
				// Both IN lists use the same IDs, so they are bound twice. Example: disks 501 and
				// 502 bind 501, 502, 501, 502 at indexes 1 to 4.
				for (Long diskResourceId : diskResourceIds) {
					diskMetricsPs.setLong(index++, (long) diskResourceId);
				}
				for (Long diskResourceId : diskResourceIds) {
					diskMetricsPs.setLong(index++, (long) diskResourceId);
				}
				diskMetricsRs= AMConnectionPool.executeQuery(diskMetricsPs);
				while (diskMetricsRs.next()) {
					Long diskResourceId = diskMetricsRs.getLong("RESOURCEID");
					Double usedPercentValue = FormatUtil.parseMetricValue(diskMetricsRs.getString("DISKUTIL"));
					// A null DISKUTIL arrives as -1 through coalesce, so disks without a used
					// percentage are left out of the result.
					if (usedPercentValue != null && usedPercentValue >= 0) {
						Map<String, Object> diskData = new LinkedHashMap<>();
						diskData.put("diskMoId", String.valueOf(diskResourceId));
						diskData.put("diskName", sanitizeDiskName(diskNameById.get(diskResourceId)));
						diskData.put("usedPercent", usedPercentValue);
						diskData.put("freePercent", FormatUtil.parseMetricValue(diskMetricsRs.getString("FREEDISKUTIL")));
						diskData.put("usedMb", FormatUtil.parseMetricValue(diskMetricsRs.getString("DISKUTILMB")));
						diskData.put("freeMb", FormatUtil.parseMetricValue(diskMetricsRs.getString("FREEDISKUTILMB")));
						diskData.put("totalSizeMb", FormatUtil.parseMetricValue(diskMetricsRs.getString("DISKTOTALSIZE")));

						String diskType = diskMetricsRs.getString("DISKTYPE");
						// The literal text "null" is treated like a missing type and becomes an
						// empty string.
						diskData.put("diskType", (diskType == null || "null".equals(diskType)) ? "" : diskType);
						diskData.put("timestamp", APIDateTimeUtil.getTimeInGlobalFormat(diskMetricsRs.getLong("COLLECTIONTIME")));
						diskDetailsList.add(diskData);
					}
					// Removing processed disk name entry.
					diskNameById.remove(diskResourceId);
				}
			} catch (Exception e) {
				AMLog.debug("MonitorsDAO : Error while fetching disk metrics in getDiskMODetails : "+e.getMessage(), e);
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(diskMetricsRs, diskMetricsPs);
			}
		}
		// The name map is only needed while reading metric rows, so it is emptied before sorting.
		diskNameById.clear();
		// A missing name compares as an empty string, which places it first in the sorted list.
		Collections.sort(diskDetailsList, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> left, Map<String, Object> right) {
				String leftName = left.get("diskName") != null ? String.valueOf(left.get("diskName")) : "";
				String rightName = right.get("diskName") != null ? String.valueOf(right.get("diskName")) : "";
				return leftName.compareToIgnoreCase(rightName);
			}
		});
		return diskDetailsList;
	}

	/**
	 * Returns the text after the first "DiskUtilization-" in the name, or the name unchanged when
	 * that prefix is absent. Example: "srv-DiskUtilization-/var" gives "/var"; null gives an empty
	 * string.
	 */
	private static String sanitizeDiskName(String displayName) {
		if (displayName == null) {
			return "";
		}
		String prefix = "DiskUtilization-";
		int prefixIndex = displayName.indexOf(prefix);
		if (prefixIndex >= 0) {
			return displayName.substring(prefixIndex + prefix.length());
		}
		return displayName;
	}

}
