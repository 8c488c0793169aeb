/*
 * Reads monitor type definitions and monitor health counts from the AM_ManagedResourceType,
 * AM_ManagedObject and Alert tables, and turns them into MonitorType, AlertStatusMeta and
 * AlertStatusDetails objects or plain maps. The three status methods share the base query from
 * getCoreStatusQuery and the severity expression below. Each then appends optional resource type
 * and user filters, and binds their placeholders in the same order they were appended.
 * getMonitorTypesForNewMonitor builds the list for creating monitors: it runs one statement per
 * resource group from getResourceTypeStatementforNewMonitor, filters each row through the skip
 * helpers, maps its sub group with fetchResourceType and adds fixed extra entries. Each method
 * that runs a query closes what it opened in a finally block, and the public lookups other than
 * getMonitorTypesForNewMonitor and getDistinctCategories turn database failures into
 * MonitorException.
 */
package com.me.apm.core.common.monitors.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.calvodex.appmanager.util.heartbeat.HeartbeatMonitorUtil;
import com.me.apm.core.common.monitors.MonitorException;
import com.me.apm.core.common.monitors.constants.MonitorResourceGroup;
import com.me.apm.core.common.monitors.constants.MonitorResourceType;
import com.me.apm.core.common.monitors.model.AlertStatusDetails;
import com.me.apm.core.common.monitors.model.AlertStatusMeta;
import com.me.apm.core.common.monitors.model.MonitorType;
import com.me.apm.core.common.monitors.response.MonitorErrorCode;
import com.me.apm.core.prometheus.PromUtils;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Stream;

/**
 * Instances hold no mutable fields; every method opens and closes its own statement and result set
 * per call, so results depend only on the arguments and the current database and configuration.
 */
public class MonitorTypesDAO {

    /**
     * Sort keys compared with equals against the caller's sortBy string, so matching is case
     * sensitive; in getMonitorTypesFromResourceTypes any other value keeps database order.
     */
    private static final String SORT_ALPHABETS = "alphabets";
    private static final String SORT_CATEGORY = "category";
    /**
     * Derives one severity per monitor row: with no alert and no unmanaged record it yields 7, any
     * row with an unmanaged record yields 6 whatever its alert says, a stored -1 yields 7, and
     * anything else passes through. For example a monitor with alert severity 1 that also appears
     * in AM_UnManagedNodes is counted under 6, because the second WHEN is checked before the ELSE.
     */
    private static final String SEVERITY_CASE_CONDITION = " CASE WHEN Alert.SEVERITY IS NULL AND AM_UnManagedNodes.RESID IS NULL THEN 7 "
            + "WHEN AM_UnManagedNodes.RESID IS NOT NULL THEN 6 WHEN Alert.SEVERITY=-1 THEN 7 ELSE Alert.SEVERITY END ";

    /**
     * Fetch monitor type details for provided combinations of resource types
     */
    public List<MonitorType> getMonitorTypesFromResourceTypes(Set<String> resourceTypes, String sortBy, boolean isUnified, boolean showOnlyAddedTypes, boolean skipChild) {
        // Returns the shared immutable empty list, so callers must not add to the result in this
        // case.
        if (resourceTypes == null || resourceTypes.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        boolean isWindowsRemoved =false;
        // In unified mode every type starting with "Windows" is removed from the caller's own set,
        // so the set is changed after the call; the removed types are replaced below by a single
        // "Windows" entry.
        if (isUnified) {
            isWindowsRemoved = resourceTypes.removeIf(s -> s.startsWith("Windows"));
        }
        String availableMonitorCondition = "";
        // The subquery limits results to types that have at least one row in AM_ManagedObject,
        // that is, types with a monitor added.
        if (showOnlyAddedTypes) {
            availableMonitorCondition = " AND AM_ManagedResourceType.RESOURCETYPE IN (SELECT DISTINCT TYPE FROM AM_ManagedObject) ";
        }
        List<MonitorType> monitorTypes = new ArrayList<>();
        // One placeholder is generated per set element and bound in the set's iteration order in
        // the loop below; both loops walk the same set, so counts match.
        final String query = "SELECT * FROM AM_ManagedResourceType WHERE RESOURCETYPE " + DBQueryUtil.getInPreparedStmt(resourceTypes.size()) + availableMonitorCondition;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            int i = 0;
            for (String type : resourceTypes) {
                ++i;
                ps.setString(i, type);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // With skipChild set, any type for which the configuration reports a parent type
                // is dropped, leaving only top-level types.
                if (skipChild && ConfMonitorConfiguration.getInstance().getParentType(rs.getString("RESOURCETYPE")) != null) {
                    continue;
                }
                MonitorType monitorType = new MonitorType();
                monitorType.setResourceTypeId(rs.getLong("RESOURCETYPEID"));
                monitorType.setResourceType(rs.getString("RESOURCETYPE"));
                monitorType.setResourceGroup(rs.getString("RESOURCEGROUP"));
                monitorType.setSubGroup(rs.getString("SUBGROUP"));
                // DISPLAYNAME holds a message key here; FormatUtil turns it into the text shown to
                // users, and the alphabetical sort works on that formatted text.
                monitorType.setDisplayName(FormatUtil.getString(rs.getString("DISPLAYNAME")));
                monitorType.setDescription(rs.getString("DESCRIPTION"));
                monitorType.setImagePath(rs.getString("IMAGEPATH"));
                monitorType.setShortName(rs.getString("SHORTNAME"));
                monitorTypes.add(monitorType);
            }
            // The synthetic entry carries only type and display name; its id, group, image and
            // other fields stay at MonitorType defaults.
            if (isUnified && isWindowsRemoved) {
                MonitorType monitorType = new MonitorType();
                monitorType.setResourceType("Windows");
                monitorType.setDisplayName("Windows");
                monitorTypes.add(monitorType);
            }

            // Sorting happens after the synthetic "Windows" entry is added, so that entry is
            // ordered with the rest; without "alphabets" the list keeps the order the database
            // returned.
            if (SORT_ALPHABETS.equals(sortBy)) {
                Collections.sort(monitorTypes, new Comparator<MonitorType>() {

                    @Override
                    public int compare(MonitorType o1, MonitorType o2) {
                        String displayName1 = o1.getDisplayName();
                        String displayName2 = o2.getDisplayName();
                        return displayName1.compareToIgnoreCase(displayName2);
                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MonitorException(MonitorErrorCode.MONITOR_TYPE_RETREIVAL_DB_ERROR.setInfo("methodName", "getTypeIdsForMonitorTypes").setInfo("resultSet", monitorTypes));
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return monitorTypes;
    }

    /**
     * Fetch monitor type details from resource type for provided combinations of resource type
     *
     * @param resourceTypes Set of Strings containing resource type names
     * @return monitor type details
     */
    public List<MonitorType> getMonitorTypesFromResourceTypes(Set<String> resourceTypes) {
        // Plain lookup: no sorting, no Windows merging, no restriction to added types and child
        // types kept.
        return getMonitorTypesFromResourceTypes(resourceTypes,null, false, false, false);
    }

    /**
     * Fetch status for monitors based on types provided
     *
     * @param types Comma separated string containing resource types
     * @return Status meta details for monitor type
     */
    public List<AlertStatusMeta> getOverallStatus(String types, APMUser apmUser) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuilder query = new StringBuilder();
        List<AlertStatusMeta> statusList = new ArrayList<AlertStatusMeta>();
        String[] typesArray = null;
        Vector<?> resourceIds = null;

        try {

            // Counts rows per derived severity; a monitor with several Alert rows contributes one
            // row per alert, because the Alert join can multiply rows.
            String selection = "SELECT count(*) AS COUNT," + SEVERITY_CASE_CONDITION + "  AS TEMP_SEVERITY ";

            query.append(selection).append(getCoreStatusQuery());
            

            if (types != null && !types.isEmpty()) {
                // The comma separated types string is split and each value gets its own
                // placeholder; these placeholders come before the resource ID placeholders in the
                // SQL, and the binding below follows the same order.
                typesArray = DBQueryUtil.splitCacheValues(types);
                query.append(" AND amr.RESOURCETYPE " + DBQueryUtil.getInPreparedStmt(typesArray.length) + " ");
            }

            // A null or empty vector adds no restriction; otherwise the count covers only alerts
            // whose SOURCE is in the returned resource IDs.
            resourceIds = Constants.filterResourceIdsForPrivilegedUser(apmUser);

            if (resourceIds != null && !resourceIds.isEmpty()) {
                query.append("AND Alert.SOURCE " + DBQueryUtil.getInPreparedStmt(resourceIds.size()) + " ");
            }

            // The GROUP BY repeats the full CASE expression instead of the TEMP_SEVERITY alias, so
            // grouping matches the selected value exactly.
            query.append("GROUP BY " + SEVERITY_CASE_CONDITION);
    
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int counter = 1;
            if (typesArray != null) {
                for (int i = 0; i < typesArray.length; i++) {
                    ps.setString(counter++, typesArray[i]);
                }
            }
            if (resourceIds != null && !resourceIds.isEmpty()) {
                for (int i = 0; i < resourceIds.size(); i++) {
                    // Each ID is cast to String and parsed as a long, so the vector must hold
                    // numeric strings or the call ends in MonitorException.
                    ps.setLong(counter++, Long.parseLong((String)resourceIds.get(i)));
                }
            }
            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                AlertStatusMeta status = new AlertStatusMeta();
                status.setSeverity(rs.getInt("TEMP_SEVERITY"));
                status.setCount(rs.getInt("COUNT"));
                // The status label is the localised text for the severity looked up in
                // DashboardUtil.healthSeverityMap.
                status.setStatus(FormatUtil.getString(DashboardUtil.healthSeverityMap.get(rs.getInt("TEMP_SEVERITY"))));
                statusList.add(status);
            }
        } catch (Exception e) {
            throw new MonitorException(MonitorErrorCode.ALERT_OVERALL_STATUS_RETRIEVAL_DB_ERROR.setInfo("methodName", "getOverallStatus")
                    .setInfo("Query", query).setInfo("QueryParams1", typesArray).setInfo("QueryParams2", resourceIds)
                    .setInfo("resultSet", statusList));

        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return statusList;
    }

    /**
     * Fetch alert status details based on category for provided resource types
     *
     * @param types Comma separated string containing resource types
     * @return Alert Status details by category
     */
    public AlertStatusDetails getStatusByCategory(String types, APMUser apmUser) {

        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuilder query = new StringBuilder();
        AlertStatusDetails alertStatusDetails = new AlertStatusDetails();
        Map<String, List<AlertStatusMeta>> statusMetaDetails = new HashMap<String, List<AlertStatusMeta>>();
        Map<String, String> displayNames = new HashMap<String, String>();
        String[] typesArray = null;
        Vector<?> resourceIds = null;

        try {

            // Copies of two parallel arrays: the title for a resource group code is at the same
            // index in categoryTitle as the code is in categoryLink.
            List<String> aListCategoryLink = new ArrayList<String>(Arrays.asList(Constants.categoryLink));
            List<String> aListCategoryTitle = new ArrayList<String>(Arrays.asList(Constants.categoryTitle));
            String selection = "SELECT count(*) AS COUNT, amr.RESOURCEGROUP," + SEVERITY_CASE_CONDITION + " AS TEMP_SEVERITY  ";

            query.append(selection).append(getCoreStatusQuery());

            if (types != null && !types.isEmpty()) {
                typesArray = DBQueryUtil.splitCacheValues(types);
                query.append(" AND amr.RESOURCETYPE " + DBQueryUtil.getInPreparedStmt(typesArray.length) + " ");
            }

            resourceIds = Constants.filterResourceIdsForPrivilegedUser(apmUser);

            if (resourceIds != null && !resourceIds.isEmpty()) {
                query.append("AND Alert.SOURCE " + DBQueryUtil.getInPreparedStmt(resourceIds.size()) + " ");
            }

            // Grouping by group and severity gives one row per pair, so a group with monitors in
            // three severities produces three rows that are collected into one list below.
            query.append("GROUP BY amr.RESOURCEGROUP, " + SEVERITY_CASE_CONDITION);


        	ps = AMConnectionPool.getPreparedStatement(query.toString());
			int counter = 1;
			if (typesArray != null) {
				for (int i = 0; i < typesArray.length; i++) {
					ps.setString(counter++, typesArray[i]);
				}
			}
			if (resourceIds != null && !resourceIds.isEmpty()) {
				for (int i = 0; i < resourceIds.size(); i++) {
					ps.setLong(counter++, Long.parseLong((String)resourceIds.get(i)));
				}
			}
			rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                AlertStatusMeta statusMeta = new AlertStatusMeta();
                statusMeta.setSeverity(rs.getInt("TEMP_SEVERITY"));
                statusMeta.setCount(rs.getInt("COUNT"));
                statusMeta.setStatus(FormatUtil.getString(DashboardUtil.healthSeverityMap.get(rs.getInt("TEMP_SEVERITY"))));
                String resourceGroup = rs.getString("RESOURCEGROUP");
                // A group code that is not listed gets the empty key as its display key, which is
                // still passed to FormatUtil.getString below.
                int idx = aListCategoryLink.indexOf(resourceGroup);
                String resGroupDisKey = "";
                if (idx != -1) {
                    resGroupDisKey = aListCategoryTitle.get(idx);
                }

                // The first row for a group creates its list and records its display name; later
                // rows for the same group only append to that list.
                if (statusMetaDetails.get(resourceGroup) != null) {
                    statusMetaDetails.get(resourceGroup).add(statusMeta);
                } else {
                    List<AlertStatusMeta> statusMetaList = new ArrayList<AlertStatusMeta>();
                    statusMetaList.add(statusMeta);
                    statusMetaDetails.put(resourceGroup, statusMetaList);
                    displayNames.put(resourceGroup, FormatUtil.getString(resGroupDisKey));
                }
            }
            // Both maps are keyed by the raw RESOURCEGROUP code from the database.
            alertStatusDetails.setDisplayName(displayNames);
            alertStatusDetails.setStatus(statusMetaDetails);
        } catch (Exception e) {
            throw new MonitorException(MonitorErrorCode.ALERT_STATUS_BY_CATEGORY_RETRIEVAL_DB_ERROR.setInfo("methodName", "getStatusByCategory")
                    .setInfo("Query", query).setInfo("QueryParams1", typesArray).setInfo("QueryParams2", resourceIds).setInfo("resultSet", alertStatusDetails));

        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return alertStatusDetails;
    }

    /**
     * Fetch alert status details based on monitor type for provided resource types
     *
     * @param types Comma separated string containing resource types
     * @return Alert Status details by monitor type
     */
    public AlertStatusDetails getStatusByMonitorType(String types, APMUser apmUser) {

        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuilder query = new StringBuilder();
        AlertStatusDetails statusDetails = new AlertStatusDetails();
        Map<String, List<AlertStatusMeta>> statusMetaDetails = new HashMap<String, List<AlertStatusMeta>>();
        Map<String, String> displayNames = new HashMap<String, String>();
        String[] typesArray = null;
        Vector<?> resourceIds = null;

        try {
            String selection = "SELECT count(*) AS COUNT, amr.DISPLAYNAME, amr.RESOURCETYPE," + SEVERITY_CASE_CONDITION  + " AS TEMP_SEVERITY  ";

            query.append(selection).append(getCoreStatusQuery());

            if (types != null && !types.isEmpty()) {
                typesArray = DBQueryUtil.splitCacheValues(types);
                query.append(" AND amr.RESOURCETYPE " + DBQueryUtil.getInPreparedStmt(typesArray.length) + " ");
            }

            resourceIds = Constants.filterResourceIdsForPrivilegedUser(apmUser);

            if (resourceIds != null && !resourceIds.isEmpty()) {
                query.append("AND Alert.SOURCE " + DBQueryUtil.getInPreparedStmt(resourceIds.size()) + " ");
            }

            // Grouping also by DISPLAYNAME lets one type appear with several display names; all
            // such rows end up in one list under that type.
            query.append("GROUP BY amr.RESOURCETYPE, amr.DISPLAYNAME, " + SEVERITY_CASE_CONDITION);

    
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			int counter = 1;
			if (typesArray != null) {
				for (int i = 0; i < typesArray.length; i++) {
					ps.setString(counter++, typesArray[i]);
				}
			}
			if (resourceIds != null && !resourceIds.isEmpty()) {
				for (int i = 0; i < resourceIds.size(); i++) {
					ps.setLong(counter++, Long.parseLong((String)resourceIds.get(i)));
				}
			}
			rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                AlertStatusMeta statusMeta = new AlertStatusMeta();
                statusMeta.setSeverity(rs.getInt("TEMP_SEVERITY"));
                statusMeta.setCount(rs.getInt("COUNT"));
                statusMeta.setStatus(FormatUtil.getString(DashboardUtil.healthSeverityMap.get(rs.getInt("TEMP_SEVERITY"))));
                String resourceType = rs.getString("RESOURCETYPE");
                // The "directory" and "file" types are merged under the single key
                // "file,directory", so their severity rows share one list, and the display name
                // comes from whichever of the two arrives first.
                if ("directory".equals(resourceType) || "file".equals(resourceType)) {
                    resourceType = "file,directory";
                }
                if (statusMetaDetails.get(resourceType) != null) {
                    statusMetaDetails.get(resourceType).add(statusMeta);
                } else {
                    List<AlertStatusMeta> statusMetaList = new ArrayList<AlertStatusMeta>();
                    statusMetaList.add(statusMeta);
                    statusMetaDetails.put(resourceType, statusMetaList);
                    // Display names are recorded only when a key is first seen, so later rows with
                    // a different DISPLAYNAME for the same key do not change it.
                    displayNames.put(resourceType, FormatUtil.getString(rs.getString("DISPLAYNAME")));
                }
            }
            statusDetails.setDisplayName(displayNames);
            statusDetails.setStatus(statusMetaDetails);
        } catch (Exception e) {
            throw new MonitorException(MonitorErrorCode.ALERT_STATUS_BY_MONITORTYPE_RETRIEVAL_DB_ERROR.setInfo("methodName", "getStatusByMonitorType")
                    .setInfo("Query", query).setInfo("QueryParams1", typesArray).setInfo("QueryParams2", resourceIds).setInfo("resultSet", statusDetails));

        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return statusDetails;
    }

    /**
     * Returns the core query for fetching the State and all the applicable monitor details from DB
     *
     * @return Selection query
     */
    private StringBuilder getCoreStatusQuery() {
        // The returned fragment starts at FROM and ends inside a WHERE clause, so callers must
        // follow it with conditions beginning with AND. The LEFT JOINs keep monitors with no alert
        // or no unmanaged record, and those show up with null severity or null RESID for the CASE
        // expression. Types 'HAI' and 'Network' are excluded, as are the resource IDs listed in
        // Constants.getEUMChildString(), which is inserted directly into the SQL.
        StringBuilder query = new StringBuilder();
        query.append("FROM AM_ManagedObject AS amo ")
                .append("INNER JOIN AM_ManagedResourceType amr on amr.RESOURCETYPE = amo.TYPE  AND amo.RESOURCEID NOT IN (" + Constants.getEUMChildString() + ") ")
                .append("LEFT JOIN Alert ON Alert.SOURCE = amo.RESOURCEID AND Alert.GROUPNAME='AppManager' ") /* No I18N */
                .append("LEFT JOIN AM_UnManagedNodes ON AM_UnManagedNodes.RESID=amo.RESOURCEID ").append("WHERE amr.RESOURCETYPE NOT IN ('HAI','Network') ");

        return query;
    }

    public List<MonitorType> getMonitorTypesFromID(List<Long> typeIds) {
        if (typeIds == null || typeIds.isEmpty()) {
            // Returns the shared immutable empty list when no IDs are given.
            return Collections.EMPTY_LIST;
        }

        List<MonitorType> monitorTypes = new ArrayList<>();
        // Rows come back in database order, not the order of typeIds; IDs with no matching row are
        // simply absent from the result.
        final String query = "SELECT * FROM AM_ManagedResourceType WHERE RESOURCETYPEID " + DBQueryUtil.getInPreparedStmt(typeIds.size());
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            int i = 0;
            for (Long typeId : typeIds) {
                ++i;
                ps.setLong(i, typeId);
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                MonitorType monitorType = new MonitorType();
                monitorType.setResourceTypeId(rs.getLong("RESOURCETYPEID"));
                monitorType.setResourceType(rs.getString("RESOURCETYPE"));
                monitorType.setResourceGroup(rs.getString("RESOURCEGROUP"));
                monitorType.setSubGroup(rs.getString("SUBGROUP"));
                monitorType.setDisplayName(FormatUtil.getString(rs.getString("DISPLAYNAME")));
                monitorType.setDescription(rs.getString("DESCRIPTION"));
                monitorType.setImagePath(rs.getString("IMAGEPATH"));
                monitorType.setShortName(rs.getString("SHORTNAME"));
                monitorTypes.add(monitorType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new MonitorException(MonitorErrorCode.MONITOR_TYPE_RETREIVAL_DB_ERROR.setInfo("methodName", "getDisplayNamesOfMonitorTypes").setInfo("resultSet", monitorTypes));
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitorTypes;
    }

    /**
     * This method is used to get the list of monitor types available for pre-configuration and new monitor
     * @param sortBy
     * 			- String containing the sort by
     * @return
     * 			- List of monitor types
     */
    public List<?> getMonitorTypesForNewMonitor(String sortBy) {

        // A null or blank sort key falls back to category mode, giving one query per resource
        // group.
        if (sortBy == null || "".equals(sortBy.trim())) {
            sortBy = SORT_CATEGORY;
        }
        ResultSet rs = null;
        PreparedStatement ps = null;
        // The result is a one-element list holding a map with keys "monitorTypes" and
        // "eumMonitorTypes"; mainObj is added only after every group has been read.
        List<Map<String, List<MonitorType>>> toReturn = new ArrayList<>();
        Map<String, List<MonitorType>> mainObj = new HashMap<>();
        List<MonitorType> monitorTypes = new ArrayList<>();
        List<MonitorType> eumMonitorTypes = new ArrayList<>();
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        String isAgent = "No";
        // Category names are all MonitorResourceGroup constant names in declaration order, which
        // is also the order of the groups in the final list in category mode.
        String[] categories = Stream.of(MonitorResourceGroup.values()).map(MonitorResourceGroup::name).toArray(String[]::new);
        try {
            // Agent-enabled types are gathered across all groups here and sorted once at the end,
            // separately from each group's own sorting.
            List<MonitorType> tempEumMonType = new ArrayList<>();
            for (int i = 0; i < categories.length; i++) {
                try {

                    String resGroup = "ALL";

                    // In alphabetical mode resGroup stays "ALL", so a single query covers every
                    // group and the loop breaks after its first pass.
                    if (sortBy.equals(SORT_CATEGORY)) {
                        resGroup = categories[i];
                    }
                    // Each pass gets a fresh statement; the finally block below closes it and its
                    // result set before the next pass reuses the variables.
                    ps = getResourceTypeStatementforNewMonitor(resGroup);
                    rs = AMConnectionPool.executeQuery(ps);
                    List<MonitorType> tempMonType = new ArrayList<>();
                    String listGroup = resGroup;
                    while (rs.next()) {
                        // In alphabetical mode the group comes from each row, so the per-row
                        // checks use that row's group; the final group checks use listGroup.
                        resGroup = (sortBy.equals(SORT_ALPHABETS) ? rs.getString("RESOURCEGROUP") : resGroup);
                        String resourceType = rs.getString("RESOURCETYPE");
                        String subGroup = rs.getString("SUBGROUP");

						// Rows are dropped in this order: Heartbeat when not supported, MobileAPM,
						// unsupported or dependent types, listed group and sub group pairs,
						// Prometheus-only types, and ApplogQueryMonitor on the admin server.
						if (resourceType.equals("Heartbeat") && !HeartbeatMonitorUtil.isHBMSupported()) {
							continue;
						}
						
						if (resourceType.equals("MobileAPM")) {	// Skip MobileAPM
							continue;
						}

						if (!isResourceNeeded(resGroup, resourceType, sortBy)) {
							continue;
						}

						if (skipResource(resGroup, subGroup)) {
							continue;
						}

						if (PromUtils.isPrometheusOnlyMonitorType(resourceType)) {
							continue;
						}
						if (EnterpriseUtil.isAdminServer() && "ApplogQueryMonitor".equalsIgnoreCase(resourceType)) {
                            continue;
						}

						// A type with no description, or whose description lacks IS-AGENT-ENABLED,
						// is not treated as agent enabled, because the equalsIgnoreCase check
						// against "YES" below fails for "No" and for null.
						isAgent = conf.getTypeDescription(resourceType) != null
								? conf.getTypeDescription(resourceType).getProperty("IS-AGENT-ENABLED") : "No";
                        boolean isAddon = Constants.addonList != null ? Constants.addonList.contains(resourceType) : false;

                        // From here on resourceType holds the type mapped from the row's sub
                        // group, not the RESOURCETYPE column; the non-EUM check and the built
                        // MonitorType both use this mapped value.
                        resourceType = fetchResourceType(subGroup);
                        // Columns are read by position from the statement built by
                        // getResourceTypeStatementforNewMonitor: 2 is the display name expression,
                        // 4 the image path and 6 RESOURCEGROUP.
                        MonitorType monitorType = populateDataForMonitorType(FormatUtil.getString(rs.getString(2)), rs.getString(4), rs.getString(6), resourceType, isAddon);

						// Entries skipped here are still added to the agent list below when agent
						// enabled, so such a type can appear only under eumMonitorTypes.
						if (!skipResourceForNonEUM(resGroup, resourceType)) {
							tempMonType.add(monitorType);
						}

                        if ("YES".equalsIgnoreCase(isAgent)) {
                            tempEumMonType.add(monitorType);
                        }

                    }

                    // listGroup keeps the group this pass was queried for, so extra entries depend
                    // on the query group and not on the last row's group.
                    tempMonType.addAll(monitorTypesToInclude(listGroup, sortBy));

                    /*sort for the newly added vm section*/
                    Collections.sort(tempMonType, new SortMonitorTypeByDisplayName());
                    // The Server Agent entry is added after sorting, so it always appears last in
                    // the SYS group or the full list.
                    if (("SYS".equals(listGroup) || "ALL".equals(listGroup)) && !EnterpriseUtil.isAdminServer() && DBUtil.getServerConfigValueasBoolean("am.enable.agent.monitoring")){
                        MonitorType monitorType = populateDataForMonitorType(FormatUtil.getString("am.webclient.server.agent.deploy.title"), "/images/windows.png", "SYS", "Server Agent", false);
                        tempMonType.add(monitorType);
                    }

                    monitorTypes.addAll(tempMonType);
                    // Alphabetical mode has already read every group in one query, so further
                    // passes would only repeat rows.
                    if (sortBy.equals(SORT_ALPHABETS)) {
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("MonitorTypesDAO::getMonitorTypesForNewMonitor::Failed " + e.getMessage());
                    // This MonitorException is unchecked and is caught by the outer catch below,
                    // so the method logs it and returns the list, which is still empty because
                    // mainObj has not been added yet.
                    throw new MonitorException(MonitorErrorCode.MONITOR_TYPE_RETREIVAL_DB_ERROR.setInfo("methodName", "getMonitorTypesForNewMonitor").setInfo("resultSet", monitorTypes));
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
                }
            }
            /* Populate the eum monitor types, in this return a separate object with eum */
            Collections.sort(tempEumMonType, new SortMonitorTypeByDisplayName());
            eumMonitorTypes.addAll(tempEumMonType);
            mainObj.put("monitorTypes", monitorTypes);
            mainObj.put("eumMonitorTypes", eumMonitorTypes);
            toReturn.add(mainObj);
            return toReturn;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("MonitorTypesDAO::getMonitorTypesForNewMonitor::Something went wrong while fetching " + e.getMessage());
        }
        return toReturn;
    }

    /**
     * Maps the sub group from DB to the resource type used for new monitor creation
     */
    private String fetchResourceType(String resTypeFromDB) {
        // The default result is the sub group itself; it changes only when the mapping properties
        // hold an entry for the (possibly renamed) key.
        String resourceType = new StringBuilder(resTypeFromDB).toString();
        // Unless both the OEM check and the removal flag are true, "File System Monitor" is looked
        // up under "File / Directory Monitor"; if that key is not in the properties, the original
        // sub group text is returned.
        if ("File System Monitor".equals(resTypeFromDB) && (!OEMUtil.isOEM() || !OEMUtil.isRemove("am.wmimonitors.remove"))) {		// No OEM
            resTypeFromDB = new StringBuilder("File / Directory Monitor").toString();									 			// No OEM
        }
        Properties props = Constants.getValueForNewMonitor();
        if (props.getProperty(resTypeFromDB) != null) {
            resourceType = props.getProperty(resTypeFromDB);
        }

        return resourceType;
    }

    /**
     * Returns false if the resource is unsupported, dependent or (on admin server) custom
     */
    private boolean isResourceNeeded(String resGroup, String resourceType, String sortBy) {
        // Any true check makes the method return false. The checks are: the group is in the
        // unsupported list, the type is dependent per configuration or listed in
        // preConfDependentMonitorTypes, and on the admin server the type is a custom monitor.
        List<?> unsupportedResource = Constants.getUnSupportedAsList();
        List<Boolean> checks = new ArrayList<>();
        checks.add(unsupportedResource.contains(resGroup));
        checks.add((sortBy.equals(SORT_ALPHABETS) && unsupportedResource.contains(resGroup)));
        // The dependency check is only added for a non-null type, so a null type is not rejected
        // by it.
        if (resourceType != null) {
            checks.add((ConfMonitorConfiguration.getInstance().isDependentMonitor(resourceType) || Constants.preConfDependentMonitorTypes.containsKey(resourceType)));
        }
        if (EnterpriseUtil.isAdminServer()) {
            checks.add(ConfMonitorConfiguration.getInstance().isCustomMonitor(resourceType));
        }
        for (int i = 0; i < checks.size(); i++) {
            if (checks.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the additional monitor types to be listed for the given resource group
     */
    private List<MonitorType> monitorTypesToInclude(String resourceGroup, String sortBy) {
        List<MonitorType> resCollection = new ArrayList<>();
        try {
            // Only "VIR" and "ALL" get extra entries; in "ALL" mode the four virtualization
            // entries are then sorted in among the database rows by the caller.
            switch (resourceGroup) {
                case "VIR":
                        resCollection.addAll(populateVMList());
                        break;
                case "ALL":
                        resCollection.addAll(populateVMList());
                        break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failures while building the extra entries are logged and yield whatever was
            // collected so far, without failing the caller.
            AMLog.debug("MonitorTypesDAO::monitorTypesToInclude::Failed " + e.getMessage());
        }
        return resCollection;
    }

    /**
     *
     * This method is used to populate the VM list
     */
    private List<MonitorType> populateVMList() {
        // Each entry's type is "HAI_" followed by the matching MonitorResourceType id, and all
        // four are placed in the VIR group with the addon flag cleared.
        String VM_GROUP = "HAI";
        List<MonitorType> vmList = new ArrayList<>();
        vmList.add(populateDataForMonitorType(FormatUtil.getString("am.webclient.mg.type.vcenter"), "/images/icon_monitor_vmware.gif", MonitorResourceGroup.VIR.name(), ((VM_GROUP + "_" + MonitorResourceType.VCENTRE_HAI.getId())), false));
        vmList.add(populateDataForMonitorType(FormatUtil.getString("am.webclient.create.rhev.title"), "/images/rhevM.png", MonitorResourceGroup.VIR.name(), ((VM_GROUP + "_" + MonitorResourceType.RHV_HAI.getId())), false));
        vmList.add(populateDataForMonitorType(FormatUtil.getString("am.webclient.create.ovmmanager.title"), "/images/icon_ovm_manager.png", MonitorResourceGroup.VIR.name(), (VM_GROUP + "_" + MonitorResourceType.OVM_HAI.getId()), false));
        vmList.add(populateDataForMonitorType(FormatUtil.getString("am.webclient.mg.type.vmware.horizon"), "/images/icon_monitor_vmwareview.gif", MonitorResourceGroup.VIR.name(), (VM_GROUP + "_" + MonitorResourceType.HORIZON_HAI.getId()), false));
        return vmList;
    }

    /**
     * This method is used to populate monitor type object
     */
    private MonitorType populateDataForMonitorType(String displayName, String imagePath, String resourceGroup, String resourceType, boolean isAddon) {
        // Only display name, image, group, type and addon flag are set; every other MonitorType
        // field stays at its default.
        MonitorType monitorType = new MonitorType();
        monitorType.setDisplayName(displayName);
        monitorType.setImagePath(imagePath);
        monitorType.setResourceGroup(resourceGroup);
        monitorType.setResourceType(resourceType);
        monitorType.setAddon(isAddon);
        return monitorType;
    }

    /**
     * This method is used to skip the monitor
     */
    private boolean skipResource(String resGroup, String subGroup) {
        // Pairs are matched on the key group + "_" + sub group; for example group "VIR" with sub
        // group "RHEV Host" gives "VIR_RHEV Host", which is listed, so the row is skipped.
        Map<String, Boolean> resourcesToSkip = new HashMap<String, Boolean>();
        resourcesToSkip.put(MonitorResourceGroup.APP.name() + "_APM-Insight-Instance", true);
        resourcesToSkip.put(MonitorResourceGroup.APP.name() + "_APM Insight", true);
        resourcesToSkip.put(MonitorResourceGroup.APP.name() + "_APM-Insight-Application", true);
        resourcesToSkip.put(MonitorResourceGroup.SYS.name() + "_Unknown", true);
        resourcesToSkip.put(MonitorResourceGroup.SER.name() + "_AdventNet JMX Agent", true);	// No i18n
        resourcesToSkip.put(MonitorResourceGroup.VIR.name() + "_OracleVM Server", true);
        resourcesToSkip.put(MonitorResourceGroup.VIR.name() + "_RHEV Host", true);
        // When the OEM build has the removal flag set, three more group and sub group pairs are
        // hidden.
        if (OEMUtil.isOEM() && OEMUtil.isRemove("am.wmimonitors.remove")) {		// No OEM
        	AMLog.debug("MonitorTypesDAO::getMonitorTypesForNewMonitor::It is OEM");
        	resourcesToSkip.put(MonitorResourceGroup.APP.name() + "_.Net", true);		// No OEM
        	resourcesToSkip.put(MonitorResourceGroup.CAM.name() + "_Generic WMI", true);	// No OEM
        	resourcesToSkip.put(MonitorResourceGroup.MS.name() + "_Exchange-server", true);// No OEM
        }

        // A missing key gives null, so the null check keeps the unboxing from failing for unlisted
        // pairs.
        if (resourcesToSkip.get(resGroup + "_" + subGroup) != null && resourcesToSkip.get(resGroup + "_" + subGroup)) {
            return true;
        }
        return false;
    }

    /**
     * This method is used to skip the monitor for non EUM cases
     */
	private boolean skipResourceForNonEUM(String resGroup, String subGroup) {
        // The caller passes the type mapped by fetchResourceType as subGroup, so the keys must
        // match mapped values; for example a SER row whose mapped type is "Ping Monitor" is kept
        // out of monitorTypes.
        Map<String, Boolean> resourcesToSkip = new HashMap<String, Boolean>();
		resourcesToSkip.put(MonitorResourceGroup.SER.name() + "_Ping Monitor", true);
		resourcesToSkip.put(MonitorResourceGroup.SER.name() + "_Telnet (EUM)", true);
		if (resourcesToSkip.get(resGroup + "_" + subGroup) != null && resourcesToSkip.get(resGroup + "_" + subGroup)) {
			return true;
		}
        return false;
    }

    /**
     * This method is used get the query for getting the resources type for new monitor
     */
    private PreparedStatement getResourceTypeStatementforNewMonitor(String group) {

        String query = "";
        // Constants.resourceTypes is inserted as raw SQL after "RESOURCETYPE in", so it must
        // already be a valid list expression; when unsupported types exist, an OR clause with one
        // placeholder per unsupported type is appended to it.
        String types = Constants.resourceTypes;
        PreparedStatement ps = null;
        List<String> unsupportedTypes = new ArrayList<>();
        try {
            if (Constants.getUnSupportedAsList().size() > 0) {
                unsupportedTypes = Constants.getUnSupportedAsList();
                types = Constants.resourceTypes + " OR AM_ManagedResourceType.RESOURCETYPE not " + DBQueryUtil.getInPreparedStmt(unsupportedTypes.size());
            }

            StringBuilder nameForDisplay = new StringBuilder("AM_ManagedResourceType.DISPLAYNAME");
            // The group text is placed directly into a SQL literal; callers pass either a
            // MonitorResourceGroup constant name or "ALL".
            StringBuilder resourceGroupCondition = new StringBuilder("AM_ManagedResourceType.RESOURCEGROUP='" + group + "' and ");
            // The SYS group shows the SUBGROUP column as its display name, "ALL" chooses per row
            // with a CASE, and every other group uses DISPLAYNAME.
            if (group.equals(MonitorResourceGroup.SYS.name())) {
                nameForDisplay = new StringBuilder("AM_ManagedResourceType.SUBGROUP");
            }

            if (group.equals("ALL")) {
                nameForDisplay = new StringBuilder("(CASE WHEN AM_ManagedResourceType.RESOURCEGROUP='SYS' THEN AM_ManagedResourceType.SUBGROUP ELSE AM_ManagedResourceType.DISPLAYNAME END)");
                resourceGroupCondition = new StringBuilder("");
            }
            // replaceAll removes every occurrence of the substring "WTA" from the type list text,
            // not only a whole entry.
            String DEPRECATEDFILTEREDTYPES = types.replaceAll("WTA", ""); // No I18N

            // Rows are grouped by SUBGROUP and IMAGEPATH, so each sub group and image pair yields
            // one row, and MAX picks one representative type and group from it. Ordering uses the
            // uppercased DISPLAYNAME or type, which for SYS can differ from the SUBGROUP text
            // shown. Column positions here must stay aligned with the getString indexes used by
            // getMonitorTypesForNewMonitor.
            query = "select AM_ManagedResourceType.SUBGROUP,MAX(COALESCE(" + nameForDisplay + ",AM_ManagedResourceType.RESOURCETYPE))," + "count(AM_ManagedObject.type),COALESCE(IMAGEPATH,'/images/icon_monitors_urlmonitor.gif'),"
                    + "MAX(AM_ManagedResourceType.RESOURCETYPE) RESOURCETYPE,MAX(AM_ManagedResourceType.RESOURCEGROUP) RESOURCEGROUP from AM_ManagedResourceType " + "left outer join AM_ManagedObject on " + "AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE where " + resourceGroupCondition
                    + " (AM_ManagedResourceType.RESOURCETYPE in " + DEPRECATEDFILTEREDTYPES + ") " + " group by " + " AM_ManagedResourceType.SUBGROUP,AM_ManagedResourceType.IMAGEPATH order by UPPER(MAX(COALESCE(AM_ManagedResourceType.DISPLAYNAME,AM_ManagedResourceType.RESOURCETYPE)))";

            ps = AMConnectionPool.getPreparedStatement(query);
            int psCount = 1;
            // The only placeholders are those for unsupported types, bound from 1 in list order.
            if (Constants.getUnSupportedAsList().size() > 0 && unsupportedTypes != null) {
                for (int i = 0; i < unsupportedTypes.size(); i++) {
                    ps.setString(psCount++, unsupportedTypes.get(i));
                }
            }
            AMLog.info("MonitorTypesDAO::getResourceTypeQueryforNewMonitor::Query :" + query + " psParam: " + unsupportedTypes);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the statement is closed and null is returned; otherwise the caller owns
            // the open statement and must close it.
            AMConnectionPool.closePreparedStatement(ps);
            ps = null;
            AMLog.debug("MonitorTypesDAO::getResourceTypeQueryforNewMonitor::Problem in constructing query " + e.getMessage());
        }
        return ps;
    }

    /**
    * This method is used get the class definition for sorting monitor type by display name
    */
    class SortMonitorTypeByDisplayName implements Comparator<MonitorType> {
        @Override
        public int compare(MonitorType a, MonitorType b) {
            // Case-insensitive comparison by display name; it is used for each group's list and
            // for the agent list.
            return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
        }

    }

    /**
     * Returns all monitor type names and count of monitors.
     *
     * @return List of monitor types with name and count of respective monitors
     */
    public List<Map<String, Object>> getAllAddedMonitorTypesWithCount(APMUser apmUser) {

		// Each map holds the formatted display name, the raw DISPLAYNAME key, sub group, resource
		// group code, image path and a monitor count stored as a long.
		List<Map<String, Object>> monitorTypes = new ArrayList<>();
		 Vector<?> resourceIds = null;
		
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        // A null or empty vector means the counts cover all monitors; otherwise only the listed
        // resource IDs are counted.
        resourceIds = Constants.filterResourceIdsForPrivilegedUser(apmUser);
        
		StringBuilder query = new StringBuilder();
		query.append("SELECT AM_ManagedResourceType.SUBGROUP AS SUBGROUP, ");
		query.append("AM_ManagedResourceType.RESOURCEGROUP AS RESOURCEGROUP, ");
		query.append("AM_ManagedResourceType.DISPLAYNAME AS DISPLAYNAME, ");
		query.append("AM_ManagedResourceType.IMAGEPATH AS IMAGEPATH, ");
		query.append("COUNT(AM_ManagedObject.RESOURCEID) AS MONITOR_COUNT ");
		query.append("FROM AM_ManagedObject ");
		query.append("INNER JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE = AM_ManagedObject.TYPE ");
		// Excluded from the counts: the HAI and Network types, one listed sub group, every
		// resource present in AM_RESOURCE_AGENT_MAPPING, and WebpageDefacementMonitor, which the
		// LIKE without wildcards matches exactly.
		query.append("WHERE AM_ManagedObject.TYPE NOT IN ('HAI','Network') ");
		query.append("AND AM_ManagedResourceType.SUBGROUP NOT IN ('OpManager-Interface') ");
		query.append("AND AM_ManagedObject.RESOURCEID NOT IN (SELECT RESOURCEID FROM AM_RESOURCE_AGENT_MAPPING) ");
		query.append("AND AM_ManagedObject.TYPE NOT LIKE 'WebpageDefacementMonitor' ");
		
		if (resourceIds != null && !resourceIds.isEmpty()) {
			query.append("AND AM_ManagedObject.RESOURCEID ").append(DBQueryUtil.getInPreparedStmt(resourceIds.size())).append(" ");
		}

		// Grouping on all four descriptive columns means a type whose rows differ in any of them
		// is split across several entries.
		query.append("GROUP BY AM_ManagedResourceType.SUBGROUP, AM_ManagedResourceType.RESOURCEGROUP, ");
		query.append("AM_ManagedResourceType.DISPLAYNAME, AM_ManagedResourceType.IMAGEPATH ");
		// Ordering uses the raw DISPLAYNAME value, so the formatted names in the result may not be
		// in alphabetical order.
		query.append("ORDER BY DISPLAYNAME");

        try {
			ps = AMConnectionPool.getPreparedStatement(query.toString());

			if (resourceIds != null && !resourceIds.isEmpty()) {
				// Resource IDs are the only parameters, so binding starts at 1 inside the filter
				// branch.
				int counter = 1;

				for (int i = 0; i < resourceIds.size(); i++) {
					ps.setLong(counter++, Long.parseLong((String)resourceIds.get(i)));
				}				
			}

			rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("displayName", FormatUtil.getString(rs.getString("DISPLAYNAME")));
                entry.put("monitorTypeName", rs.getString("DISPLAYNAME"));
                entry.put("subGroup", rs.getString("SUBGROUP"));
                entry.put("resourceCategory", rs.getString("RESOURCEGROUP"));
                entry.put("imageUrl", rs.getString("IMAGEPATH"));
                entry.put("monitorCount", rs.getLong("MONITOR_COUNT"));

                monitorTypes.add(entry);
            }
        } catch (Exception e) {
            AMLog.debug("MonitorTypesDAO :: getAllAddedMonitorTypesWithCount() :: Error: " + e.getMessage());
			throw new MonitorException(MonitorErrorCode.MONITORS_RETREIVAL_DB_ERROR
					.setInfo("methodName", "getAllAddedMonitorTypesWithCount") //No I18N
					.setInfo("Query", query.toString()) //No I18N
					.setInfo("QueryParams", resourceIds));
        } finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitorTypes;
    }
    
	/**
	 * Returns the resource group codes in alphabetical order without NWD, EMO and SAN; null or
	 * blank codes are skipped and the rest are trimmed.
	 */
	public List<String> getDistinctCategories() {
		List<String> categories = new ArrayList<>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT RESOURCEGROUP FROM AM_ManagedResourceType WHERE RESOURCEGROUP NOT IN ('NWD','EMO','SAN') ORDER BY RESOURCEGROUP");
			while (rs.next()) {
				String code = rs.getString(1);
				if (code != null && !code.trim().isEmpty()) {
					categories.add(code.trim());
				}
			}
		} catch (Exception e) {
			// Errors are logged and not thrown, so callers receive whatever codes were read before
			// the failure, possibly none.
			AMLog.debug("MonitorTypesDAO :: getDistinctCategories() :: Error: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}

		return categories;
	}
}
