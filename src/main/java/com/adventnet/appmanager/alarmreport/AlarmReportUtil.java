/*
 * Builds alarm-count reports that sum critical, warning and clear counts from
 * AM_ALERT_COUNT_HISTORY per resource and attribute over a chosen period. getReportData drives the
 * flow. It turns the period into timestamps and the filter into resource IDs, then narrows those
 * IDs to the user's privileges and resolves the attribute IDs. When needed it descends to child
 * resources, then builds a display-name cache from the parent-child tree that supplies both the
 * name header columns and each row's name cells. ID lists are cut into chunks of 2000 on MSSQL,
 * and every query helper prints its exception and returns what it has gathered so far.
 */
package com.adventnet.appmanager.alarmreport;

import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.util.SegmentReportUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Lists;
import com.me.apm.usermanagement.model.APMUser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Holds only static methods and no fields, so calls share no state beyond the database.
 */
public class AlarmReportUtil {

    /**
     * Splits the global config value on '#' and parses each piece, so "3#7" gives [3, 7]; a
     * non-numeric piece throws NumberFormatException to the caller, and a value rejected by
     * SecurityUtil.isValid gives an empty list.
     */
    public static List<Long> getDefaultAlarmSummaryReports() {
        String defaultReportsIds = DBUtil.getGlobalConfigValue("am.default.alarm.summary.report.ids");
        List<Long> defaultReports = new ArrayList<>();
        if(SecurityUtil.isValid(defaultReportsIds)) {
            defaultReports = Arrays.stream(defaultReportsIds.split("#")).map(Long::parseLong).collect(Collectors.toList());
        }

        return defaultReports;
    }

    /**
     * Both table names are built from reportTypeID. The first details row supplies reportName and
     * reportDescription, then every params row is copied in as key/value, so a param whose key is
     * reportName would overwrite the first value. A missing report gives an empty map or params
     * only.
     */
    public static Map<String,String> getReportConfigurationDetails(long reportid, long reportTypeID) {
        ResultSet rs = null;
        Map<String, String> reportDetails = new HashMap<String, String>();

        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT NAME,DESCRIPTION FROM AM_REPORT_DETAILS_"+reportTypeID+" WHERE REPORTID = "+reportid);

            if(rs.next()) {
                reportDetails.put("reportName", rs.getString("NAME"));
                reportDetails.put("reportDescription", rs.getString("DESCRIPTION"));
            }

            // The first result set must be closed before rs is reused, because the finally block
            // only closes whatever rs holds last.
            AMConnectionPool.closeResultSet(rs);
            rs = AMConnectionPool.executeQueryStmt("SELECT KEYCOLUMN,VALUECOLUMN FROM AM_REPORT_PARAMS_"+reportTypeID +" WHERE REPORTID = "+reportid);

            while (rs.next()) {
                reportDetails.put(rs.getString("KEYCOLUMN"), rs.getString("VALUECOLUMN"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }

        return reportDetails;
    }

    public static AlarmReportResponseDTO getReportData(Map<String,String> reportConfigurationData) {
        // A null user makes filterAndGetUserIds return the resource list unchanged, so this
        // overload applies no privilege filtering.
        return getReportData(reportConfigurationData, null);
    }

    /**
     * The given map is changed in place: periodDisplayName and filterByResourcesDisplayText are
     * added and later read by createReportProperties. A missing filterSeverity, filterCategory or
     * attributeID throws inside the try. The exception is printed and build() still returns
     * whatever headers or rows were set before the failure.
     */
    public static AlarmReportResponseDTO getReportData(Map<String,String> reportConfigurationData, APMUser apmUser) {
        AlarmReportResponseDTO.Builder responseBuilder = new AlarmReportResponseDTO.Builder();
        try {
            String filterCategory = reportConfigurationData.get("filterCategory");
            String filterResources = reportConfigurationData.get("filterResources");
            String filterSeverity = reportConfigurationData.get("filterSeverity");
            String attributeID = reportConfigurationData.get("attributeID");
            String period = reportConfigurationData.getOrDefault("period", "0");
            String monitorType = reportConfigurationData.get("monitorType");
            String reportID = reportConfigurationData.get("reportID");
            String startTime = reportConfigurationData.get("startTime");
            String endTime = reportConfigurationData.get("endTime");
            long[] timeStamps = new long[2];

            // Period code "4" is a custom range parsed from startTime and endTime. Any other code
            // is mapped to [start, end] by ReportsPeriodUtil, with "0" used when no period is
            // stored.
            if("4".equals(period)) {
                timeStamps[0] = ReportsPeriodUtil.parseCustomTime(startTime);
                timeStamps[1] = ReportsPeriodUtil.parseCustomTime(endTime);
            } else {
                timeStamps = ReportsPeriodUtil.getTimeStamp(period);
            }

            reportConfigurationData.put("periodDisplayName", ReportsPeriodUtil.frameTimePeriodForReport(ReportsPeriodUtil.getPeriodDisplayValue(Long.parseLong(period)), timeStamps));

            // Severities keep their comma order, which becomes the order of the count columns
            // after the name columns.
            String[] severityArray = filterSeverity.split(",");
            // Starts as a one-element list. "all" in any case expands to every known resource
            // type, while exactly "Windows" loads the Windows subgroup types from
            // AM_ManagedResourceType.
            List<String> monitorTypes = Lists.newArrayList(monitorType);
            if("all".equalsIgnoreCase(monitorType)){
                monitorTypes = new ArrayList<String>( Arrays.<String>asList(Constants.resourceTypes_array));
            }else if("Windows".equals(monitorType)){
                monitorTypes = getWindowsResourceTypes();
            }
            String filterByResourcesDisplayText = null;
            List<Long> resourceids = new ArrayList<Long>();

            // An unlisted category matches no case, leaving resourceids empty and the display text
            // null. MONITOR_TYPE also replaces monitorTypes, and that replaced list drives the
            // later attribute lookup.
            switch(filterCategory) {
                case "MONITORS" :
                    resourceids =  Arrays.stream(filterResources.split(",")).map(Long::parseLong).collect(Collectors.toList());
                    break;
                case "MONITOR_GROUPS" :
                    List<Long> monitorGroupIds = Arrays.stream(filterResources.split(",")).map(Long::parseLong).collect(Collectors.toList());
                    filterByResourcesDisplayText = DBUtil.getDisplaynameforResourceID(filterResources, true);
                    resourceids = getMonitorsFromMonitorGroups(monitorGroupIds, monitorTypes);
                    break;
                case "MONITOR_TYPE" :
                    monitorTypes = Arrays.asList(filterResources.split(","));
                    filterByResourcesDisplayText = DBUtil.getDisplaynameForResourcetype(filterResources);
                    resourceids = getMonitorsList(monitorTypes);
                    break;
                case "ALL" :
                    resourceids = getMonitorsList(monitorTypes);
                    break;
            }

            resourceids = filterAndGetUserIds(apmUser, resourceids);
            reportConfigurationData.put("filterByResourcesDisplayText", filterByResourcesDisplayText);
            List<Long> attributeIdsList = Lists.newArrayList();

                // health and availability expand to one attribute ID per monitor type. For the
                // Windows monitor type, the attribute is mapped to its same-named equivalents
                // across Windows types; otherwise attributeID must be a single numeric ID.
                if(attributeID.equalsIgnoreCase("health") || attributeID.equalsIgnoreCase("availability")){
                    attributeIdsList = getAttributesList(attributeID, monitorTypes);
                }else if("Windows".equals(monitorType)){
                    attributeIdsList = getWindowsAttributes( attributeID, monitorTypes);
                }else{
                    attributeIdsList.add(Long.parseLong(attributeID));
                }

            // Only the first attribute decides the level and the last header name. An empty
            // attribute list throws IndexOutOfBoundsException here, which leaves the response
            // without headers or rows.
            long tempAttributeID = attributeIdsList.get(0);

            int attributeLevel = AttributesGlobalCache.getAttributeLevel(tempAttributeID);
            String moHeaderDisplayName = "";
            // A level above 1 means the attribute belongs to a child resource type. The selected
            // monitors are replaced by their descendants of that type, and the last name column is
            // titled with that type's name.
            if(attributeLevel > 1) {
               String resourceTypeOfAttribute = AttributesGlobalCache.getResourceType(tempAttributeID);
               resourceids = getChildIDsForResourceType(resourceids, resourceTypeOfAttribute);
               moHeaderDisplayName = ReportUtil.getResourceTypeNameForAttribute(tempAttributeID);
            }

            Map<String, Object> resourcesCache = getResourceDetailsCache(resourceids);
            Map<Long,List<String>> displayNamesCache = (Map<Long,List<String>>) resourcesCache.get("displayNamesCache");
            List<String> resourceTypeTree =  (List<String>) resourcesCache.get("resourceTypesTree");
            // size is the depth of the first resource's chain as returned by
            // getResourceDetailsCache, so it fixes the number of name columns. With size 3, L0
            // gets the monitor-name label, L1 gets the type string at index 1, and L2 gets
            // moHeaderDisplayName, which stays empty for level-1 attributes. With size 1, only the
            // L0 label is produced.
            int size = resourceTypeTree.size();
            List<String> headersOrder = new ArrayList<>();
            List<Map<String, String>> headerRows = new ArrayList<Map<String, String>>();

            for(int i = 0; i < size; i++) {
                String headerKey = "MONITOR_DISPLAYNAME_L"+i;
                headersOrder.add(headerKey);
                Map<String, String> headerRow = new HashMap<>();
                if(i == 0){
                    headerRow.put("key", headerKey);
                    headerRow.put("value", FormatUtil.getString("am.webclient.configurealert.monitorname"));
                }else if (i == size - 1) {
                    headerRow.put("key", headerKey);
                    headerRow.put("value", moHeaderDisplayName);
                }else{
                    headerRow.put("key", headerKey);
                    headerRow.put("value", resourceTypeTree.size()>i?resourceTypeTree.get(i):FormatUtil.getString("am.webclient.newaction.displayname"));
                }
                headerRows.add(headerRow);
            }

            // Each severity key goes into headersOrder unchanged because generateReportInPartition
            // stores counts under the same key in every data row.
            for(String severity : severityArray) {
                Map<String, String> headerRow = new HashMap<>();
                headersOrder.add(severity);
                headerRow.put("value",getDisplayNameforHeader(severity));
                headerRow.put("key", severity);
                headerRows.add(headerRow);
            }

            responseBuilder.withHeaderOrder(headersOrder);
            responseBuilder.withHeaders(headerRows);

            List<Map<String, String>> dataRows = generateReport(resourceids, attributeIdsList, timeStamps, severityArray, displayNamesCache);
            responseBuilder.withDataRows(dataRows);

            HashMap<String, String>  reportProperties = createReportProperties(reportConfigurationData);
            responseBuilder.withProperties(reportProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseBuilder.build();
    }

    /**
     * Builds the flat property map attached to the response from the mutated configuration map.
     * Because getOrDefault evaluates its default first, Long.parseLong(period) runs even when
     * periodDisplayName is present, so a non-numeric period throws.
     */
    public static HashMap<String,String> createReportProperties(Map<String, String> params) {
        HashMap<String, String> reportProperties = new HashMap<String, String>();
        String period = params.get("period");

        if (period != null) {
            reportProperties.put("period", period);
            reportProperties.put("periodDisplayName",  params.getOrDefault("periodDisplayName",ReportsPeriodUtil.getPeriodDisplayValue(Long.parseLong(period))));

        }

        String attributeID = params.get("attributeID");
        String attributeDisplayName = null;
        // health and availability keep the raw word as their display name. Any other value is
        // parsed as an ID, and a null or non-numeric ID throws NumberFormatException out of this
        // method.
        if ("health".equalsIgnoreCase(attributeID) || "availability".equalsIgnoreCase(attributeID)) {
            attributeDisplayName = attributeID;
        }else{
            attributeDisplayName = FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(attributeID)));
            String unit = AttributesGlobalCache.getAttributeUnit(Long.parseLong(attributeID));
            // With a non-empty unit the label becomes name + " " + localized "in" + " " + unit,
            // and the whole label is passed through FormatUtil.getString again below.
            if(unit!=null && unit.length()>0){
                attributeDisplayName += " "+FormatUtil.getString("in")+" "+unit;
            }
        }

        reportProperties.put("attributeDisplayName", FormatUtil.getString(attributeDisplayName));
        reportProperties.put("attributeID", attributeID);
        Map<String, String> filterParams = new HashMap<String, String>();
        filterParams.put("filterCategory", params.get("filterCategory"));
        filterParams.put("filterResources", params.get("filterResources"));
        filterParams.put("filterSeverity", params.get("filterSeverity"));
        // getReportData always puts this key, possibly with a null value, so for its callers the
        // entry is copied even when null.
        if(params.containsKey("filterByResourcesDisplayText")){
            filterParams.put("filterByResourcesDisplayText", params.get("filterByResourcesDisplayText"));
        }
        reportProperties.putAll(filterParams);


        Map<String, String> reportDetails = new HashMap<String, String>();
        reportDetails.put("reportName", params.get("reportName"));
        reportDetails.put("reportDescription", params.get("reportDescription"));
        // String.valueOf turns a missing reportID into the text "null" rather than a null value.
        reportDetails.put("reportID", String.valueOf(params.get("reportID")));
        reportProperties.putAll(reportDetails);
        reportProperties.put("monitorType", params.get("monitorType"));
        // Any casing of "All" shows the literal "All"; other types are looked up by their
        // resource-type name.
        if("All".equalsIgnoreCase(params.get("monitorType"))){
            reportProperties.put("monitorTypeDisplayName", "All");
        }else{
            reportProperties.put("monitorTypeDisplayName", DBUtil.getDisplaynameForResourcetype(params.get("monitorType")));
        }

        return reportProperties;
    }

    /**
     * On MSSQL the resource IDs are queried in slices of 2000 and the rows concatenated. For
     * example, 4500 IDs run as 0-1999, 2000-3999 and 4000-4499. The slices are subList views of
     * the caller's list, and attribute IDs are never split, so every slice repeats the full
     * attribute list.
     */
    public static List<Map<String, String>> generateReport(List<Long> resourceids, List<Long> attributeIDs, long[] timeStamps, String[] severityArray, Map<Long,List<String>> displayNamesCache) {
        int partitionSize = 2000;
        List<Map<String, String>> dataRows = new ArrayList<>();

        if(DBQueryUtil.isMssql()) {
            for(int i = 0; i < resourceids.size(); i += partitionSize) {
                List<Long> partitionedResourceIds = resourceids.subList(i, Math.min(i + partitionSize, resourceids.size()));
                dataRows.addAll(generateReportInPartition(partitionedResourceIds, attributeIDs, timeStamps, severityArray, displayNamesCache));
            }
        } else {
            dataRows = generateReportInPartition(resourceids, attributeIDs, timeStamps, severityArray, displayNamesCache);
        }
        return dataRows;
    }

    /**
     * Runs one grouped SUM query per resource/attribute pair over the period and turns each result
     * row into a map keyed by header keys. Placeholders are bound resources first, then
     * attributes: with 3 resources and 2 attributes, indexes 1-3 take resource IDs and 4-5 take
     * attribute IDs. The time window is concatenated into the SQL as literal numbers.
     */
    public static List<Map<String, String>> generateReportInPartition(List<Long> resourceids, List<Long> attributeIDs, long[] timeStamps, String[] severityArray, Map<Long,List<String>> displayNamesCache) {

        ResultSet rs = null;
        PreparedStatement ps = null;

        List<Map<String, String>> dataRows = new ArrayList<Map<String, String>>();

        try {
            long startTime = timeStamps[0];
            long endTime = timeStamps[1];

            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID,ATTRIBUTEID,SUM(CRITICAL_COUNT) as CRITICAL_COUNT_SUM,SUM(CLEAR_COUNT) as CLEAR_COUNT_SUM, SUM(WARNING_COUNT) as WARNING_COUNT_SUM FROM AM_ALERT_COUNT_HISTORY WHERE RESOURCEID "+DBQueryUtil.getInPreparedStmt(resourceids.size())+" AND ATTRIBUTEID "+DBQueryUtil.getInPreparedStmt(attributeIDs.size())+ getTimeConditionForQuery (startTime, endTime) +" GROUP BY RESOURCEID,ATTRIBUTEID");

            for (int i = 0; i < resourceids.size(); i++) {
                ps.setLong(i + 1, resourceids.get(i));
            }

            for (int i = 0; i < attributeIDs.size(); i++) {
                ps.setLong(resourceids.size() + 1 + i, attributeIDs.get(i));
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
                Map<String, String> dataRow = new HashMap<>();
                long resourceId = rs.getLong("RESOURCEID");

                // Resources with no entry in the name cache, for example those whose tree query
                // returned nothing, produce no row at all.
                if(!displayNamesCache.containsKey(resourceId)){
                    continue;
                }

                List<String> displayNames = displayNamesCache.get(resourceId);

                // Names arrive top-down from the tree query, so L0 is the topmost ancestor reached
                // and the last level is the resource itself. A row can hold more or fewer name
                // cells than there are header columns.
                for(int i = 0; i < displayNames.size(); i++) {
                    String headerKey = "MONITOR_DISPLAYNAME_L"+i;
                    dataRow.put(headerKey, displayNames.get(i));
                }

                long attributeId = rs.getLong("ATTRIBUTEID");
                for(String severity : severityArray) {
                    // UP reads CLEAR_COUNT_SUM and DOWN reads CRITICAL_COUNT_SUM; any other
                    // severity, such as WARNING, reads WARNING_COUNT_SUM. A severity with no such
                    // column throws, and the rows built so far are returned.
                    String severityColumnStr = ("UP".equals(severity) ? "CLEAR" : ("DOWN".equals(severity) ? "CRITICAL" : severity)) + "_COUNT_SUM";
                    long severityCount = rs.getLong(severityColumnStr);
                    dataRow.put(severity, String.valueOf(severityCount));
                }
                dataRow.put("RESOURCEID", String.valueOf(resourceId));
                dataRow.put("ATTRIBUTEID", String.valueOf(attributeId));
                dataRows.add(dataRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return dataRows;
    }


    /**
     * For each base ID, climbs AM_PARENTCHILDMAPPER upward until it reaches a resource whose type
     * is listed in AM_ManagedResourceType, collecting display names along the way. The result
     * holds displayNamesCache, mapping base ID to names ordered root-first, and resourceTypesTree,
     * the type chain used for headers. The ID lists are processed in chunks, and each chunk runs
     * its own recursive query.
     */
    public static Map<String, Object> getResourceDetailsCache(List<Long> resourceids) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        Map<String, Object> toReturn = new HashMap<String, Object>();
        Map<Long, List<String>> displayNamesCache = new HashMap();
        List<String> resourceTypes = new ArrayList<String>();
        List<List<Long>> resourceidsPartition =  new ArrayList<List<Long>>();
        if(DBQueryUtil.isMssql()) {
            resourceidsPartition = Lists.partition(resourceids, 2000);
        } else {
            resourceidsPartition.add(resourceids);
        }
            
        for(List<Long> resourceidsGroup : resourceidsPartition) {
            String secondaryTable = "AM_Secondary_ManagedObject";
            List<Long> primaryIds = new ArrayList<Long>();
            List<Long> secondaryIds = new ArrayList<Long>();
            // Null IDs are skipped. Each remaining ID is routed to AM_ManagedObject or the
            // secondary table depending on whether it is a second-level supported object.
            for(Long rid : resourceidsGroup) {
                if(rid == null) {
                    continue;
                }

                if(AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(rid)) {
                    secondaryIds.add(rid);
                } else {
                    primaryIds.add(rid);
                }
            }
            // Bind values must follow placeholder order, so primary IDs go first and secondary IDs
            // second, matching the order of the UNION ALL branches.
            List<Long> orderedBindIds = new ArrayList<Long>();

            List<String> baseBranches = new ArrayList<String>();
            String displayNameType;
            String resourceTypeType;

            // Both UNION ALL branches and the recursive step must produce matching column types.
            // MSSQL uses NVARCHAR(MAX) for names so that long display names are not cut.
            if(DBQueryUtil.isMssql()) {
                displayNameType = "NVARCHAR(MAX)";
                resourceTypeType = "VARCHAR(255)";
            } else {
                displayNameType = "VARCHAR(255)";
                resourceTypeType = "VARCHAR(255)";
            }

            if(!primaryIds.isEmpty()) {
                baseBranches.add(
                    "SELECT RESOURCEID, " +
                    "CAST(DISPLAYNAME AS " + displayNameType + ") AS DISPLAYNAME, " +
                    "CAST(TYPE AS " + resourceTypeType + ") AS TYPE " +
                    "FROM AM_ManagedObject " +
                    "WHERE RESOURCEID " + DBQueryUtil.getInPreparedStmt(primaryIds.size())
                );
                orderedBindIds.addAll(primaryIds);
            }

            if(!secondaryIds.isEmpty()) {
                baseBranches.add(
                    "SELECT RESOURCEID, " +
                    "CAST(DISPLAYNAME AS " + displayNameType + ") AS DISPLAYNAME, " +
                    "CAST(TYPE AS " + resourceTypeType + ") AS TYPE " +
                    "FROM " + secondaryTable + " " +
                    "WHERE RESOURCEID " + DBQueryUtil.getInPreparedStmt(secondaryIds.size())
                );
                orderedBindIds.addAll(secondaryIds);
            }

            // A chunk made only of null IDs produces no branch and is skipped rather than run as
            // an empty query.
            if(baseBranches.isEmpty()) {
                continue;
            }

            String baseSource = String.join(" UNION ALL ", baseBranches);
            String query;

            // In the MSSQL form, resource_details tags every managed and secondary object with
            // found_in_mrt, and parent_details gives that tag per parent ID. The recursion starts
            // at level 1 from the chunk's IDs and steps to a parent only while found_in_mrt is
            // still 0. The first row whose type is in AM_ManagedResourceType is therefore emitted
            // but not climbed past. MAXRECURSION raises the default depth limit.
            if (DBQueryUtil.isMssql()) {
                query = "WITH resource_details AS (" +
                        "SELECT mo.RESOURCEID, CAST(mo.DISPLAYNAME AS NVARCHAR(MAX)) AS DISPLAYNAME, CAST(mo.TYPE AS VARCHAR(255)) AS TYPE, " +
                        "CASE WHEN mrt.RESOURCETYPE IS NOT NULL THEN 1 ELSE 0 END AS found_in_mrt " +
                        "FROM AM_ManagedObject mo " +
                        "LEFT JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE " +
                        "UNION ALL " +
                        "SELECT smo.RESOURCEID, CAST(smo.DISPLAYNAME AS NVARCHAR(MAX)) AS DISPLAYNAME, CAST(smo.TYPE AS VARCHAR(255)) AS TYPE, " +
                        "CASE WHEN mrt.RESOURCETYPE IS NOT NULL THEN 1 ELSE 0 END AS found_in_mrt " +
                        "FROM " + secondaryTable + " smo " +
                        "LEFT JOIN AM_ManagedResourceType mrt ON smo.TYPE = mrt.RESOURCETYPE " +
                        "), parent_details AS (" +
                        "SELECT DISTINCT pcm.PARENTID AS RESOURCEID, rd.DISPLAYNAME, rd.TYPE, " +
                        "COALESCE(rd.found_in_mrt, 0) AS found_in_mrt " +
                        "FROM AM_PARENTCHILDMAPPER pcm " +
                        "LEFT JOIN resource_details rd ON rd.RESOURCEID = pcm.PARENTID " +
                        "), treecte AS (" +
                        "SELECT ids.RESOURCEID AS BASEID, ids.RESOURCEID, ids.DISPLAYNAME, ids.TYPE, " +
                        "1 AS treelevel, CASE WHEN mrt.RESOURCETYPE IS NOT NULL THEN 1 ELSE 0 END AS found_in_mrt " +
                        "FROM (" + baseSource + ") ids " +
                        "LEFT JOIN AM_ManagedResourceType mrt ON ids.TYPE = mrt.RESOURCETYPE " +
                        "UNION ALL " +
                        "SELECT treecte.BASEID, pcm.PARENTID AS RESOURCEID, parent_details.DISPLAYNAME, parent_details.TYPE, " +
                        "treecte.treelevel + 1 AS treelevel, " +
                        "CASE WHEN parent_details.found_in_mrt = 1 THEN 1 ELSE treecte.found_in_mrt END AS found_in_mrt " +
                        "FROM AM_PARENTCHILDMAPPER pcm " +
                        "INNER JOIN treecte ON pcm.CHILDID = treecte.RESOURCEID " +
                        "INNER JOIN parent_details ON parent_details.RESOURCEID = pcm.PARENTID " +
                        "WHERE treecte.found_in_mrt = 0 " +
                        ") SELECT baseid, resourceid, displayname, type FROM treecte ORDER BY baseid, treelevel DESC OPTION (MAXRECURSION 32767)";
            } else {
                // In the non-MSSQL form, each parent's name and type come from whichever of the
                // two object tables has it. The stop flag is set when the joined type has a
                // RESOURCEGROUP. For example, a disk whose parent server's type is registered
                // yields disk at level 1 and server at level 2, and the DESC order returns server
                // first.
                query = "WITH RECURSIVE treecte AS (" +
                        "SELECT ids.RESOURCEID AS BASEID, ids.RESOURCEID, CAST(ids.DISPLAYNAME AS VARCHAR(255)) AS DISPLAYNAME, CAST(ids.TYPE AS VARCHAR(255)) AS TYPE, " +
                        "1 AS treelevel, CASE WHEN mrt.RESOURCEGROUP IS NOT NULL THEN TRUE ELSE FALSE END AS found_in_mrt " +
                        "FROM (" + baseSource + ") ids " +
                        "LEFT JOIN AM_ManagedResourceType mrt ON ids.TYPE = mrt.RESOURCETYPE " +
                        "UNION ALL " +
                        "SELECT treecte.BASEID, pcm.PARENTID AS RESOURCEID, " +
                        "CAST(COALESCE(mo.DISPLAYNAME, smo.DISPLAYNAME) AS VARCHAR(255)) AS DISPLAYNAME, " +
                        "CAST(COALESCE(mo.TYPE, smo.TYPE) AS VARCHAR(255)) AS TYPE, " +
                        "treecte.treelevel + 1 AS treelevel, " +
                        "CASE WHEN mrt.RESOURCEGROUP IS NOT NULL THEN TRUE ELSE treecte.found_in_mrt END AS found_in_mrt " +
                        "FROM AM_PARENTCHILDMAPPER pcm " +
                        "INNER JOIN treecte ON pcm.CHILDID = treecte.RESOURCEID " +
                        "LEFT JOIN AM_ManagedObject mo ON mo.RESOURCEID = pcm.PARENTID " +
                        "LEFT JOIN " + secondaryTable + " smo ON smo.RESOURCEID = pcm.PARENTID " +
                        "LEFT JOIN AM_ManagedResourceType mrt ON COALESCE(mo.TYPE, smo.TYPE) = mrt.RESOURCETYPE " +
                        "WHERE NOT treecte.found_in_mrt " +
                        ") SELECT baseid, resourceid, displayname, type FROM treecte ORDER BY baseid, treelevel DESC";
            }

            try {
                // Placeholders appear only inside baseSource, so binding orderedBindIds from index
                // 1 covers them all.
                ps = AMConnectionPool.getPreparedStatement(query);
                for(int i = 0; i < orderedBindIds.size(); i++) {
                    ps.setLong(i + 1, orderedBindIds.get(i));
                }
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    long baseid = rs.getLong("BASEID");
                    String displayName = rs.getString("DISPLAYNAME");
                    String resourceType = rs.getString("TYPE");

                    displayNamesCache.computeIfAbsent(baseid, k -> new ArrayList<>()).add(displayName);

                    // Types are collected only while the cache has at most one key. Since
                    // computeIfAbsent runs first, the second base ID makes the size 2, so
                    // resourceTypes holds just the chain of the first base ID returned, in
                    // root-first order.
                    if (displayNamesCache.size() <= 1) {
                        resourceTypes.add(resourceType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        toReturn.put("displayNamesCache", displayNamesCache);
        toReturn.put("resourceTypesTree", resourceTypes);
        return toReturn;
    }


    /**
     * The helper adds IDs as strings into one shared set across all groups, so a monitor found
     * under several groups appears once. monitorTypes must really be a java.util.ArrayList because
     * of the cast. Output order follows HashSet iteration.
     */
    public static List<Long> getMonitorsFromMonitorGroups(List<Long> monitorGroupIds, List<String> monitorTypes) {
        List<Long> monitorIds = new ArrayList<Long>();
        HashSet<String> tempMonitorIdSet = new HashSet<String>();
        for(long monitorGroupId : monitorGroupIds) {
            ParentChildRelationalUtil.getMonitorbyTypeinAllSubGroup(String.valueOf(monitorGroupId), tempMonitorIdSet, (ArrayList<String>)monitorTypes);
        }

        // NumberUtils.toLong gives 0 for text it cannot parse, and those zeros are dropped
        // together with any literal 0 ID.
        monitorIds = tempMonitorIdSet.stream().map(NumberUtils::toLong).filter(value -> value != null && value != 0).collect(Collectors.toList());

        return monitorIds;
    }
    /**
     * Maps known property keys to localized labels in a fixed insertion order, skipping absent
     * keys. The generated-time entry is always appended last, except when the input is null, which
     * returns an empty map.
     */
    public static Map<String, String> convertReportPropertiesToDisplay(Map<String, String> reportProperties) {
        Map<String, String> displayProperties = new LinkedHashMap<String, String>();

        if(reportProperties == null) return displayProperties;

        if(reportProperties.containsKey("reportName")){
            displayProperties.put(FormatUtil.getString("am.webclient.managermail.schedulemail.reportname.text"), reportProperties.get("reportName"));
        }
        if(reportProperties.containsKey("reportDescription")){
            displayProperties.put(FormatUtil.getString("am.webclient.ruleManaged.description"), reportProperties.get("reportDescription"));
        }
        if(reportProperties.containsKey("resourceDisplayName")){
            displayProperties.put(FormatUtil.getString("am.webclient.alarm.search.monitor.text"), reportProperties.get("resourceDisplayName"));
        }
        if(reportProperties.containsKey("attributeDisplayName")){
            displayProperties.put(FormatUtil.getString("am.webclient.configurealert.attribute"), reportProperties.get("attributeDisplayName"));
        }
        if(reportProperties.containsKey("periodDisplayName")){
           displayProperties.put(FormatUtil.getString("am.webclient.reports.timeperiod.text"), reportProperties.get("periodDisplayName"));
        }
        if(reportProperties.containsKey("managedServerName")){
           displayProperties.put(FormatUtil.getString("am.webclient.managedserver.text"), reportProperties.get("managedServerName"));
        }
        if(reportProperties.containsKey("query")){
           displayProperties.put(FormatUtil.getString("am.webclient.OPM.query.text"), reportProperties.get("query"));
        }
        if(reportProperties.containsKey("QueryExecutionTime")){
           displayProperties.put(FormatUtil.getString("am.webclient.query.execution.time.text"), reportProperties.get("QueryExecutionTime"));
        }
        if(reportProperties.containsKey("totalRowCount")){
           displayProperties.put(FormatUtil.getString("am.maxdb.rowCount"), reportProperties.get("totalRowCount"));
        }
        displayProperties.put(FormatUtil.getString("am.webclient.eventlogrules.generatedtime"), FormatUtil.formatDateTimeWithZoneID(System.currentTimeMillis()));
        return displayProperties;
    }

    /**
     * Returns the IDs of all AM_ManagedObject rows whose TYPE is one of the given types, binding
     * each type in list order.
     */
    public static List<Long> getMonitorsList(List<String> monitorTypes) {
        ResultSet rs = null;
        PreparedStatement ps = null;

        List<Long> monitorList = new ArrayList<Long>();

        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE " + DBQueryUtil.getInPreparedStmt(monitorTypes.size()));
            
            for (int i = 0; i < monitorTypes.size(); i++) {
                ps.setString(i + 1, monitorTypes.get(i));
            }

            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                monitorList.add(rs.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitorList;
    }

    /**
     * Returns only direct children, through one AM_PARENTCHILDMAPPER hop, of the given parents
     * that have type moType. The parents are bound first and moType goes in the last placeholder.
     */
    public static List<Long> getSecondLevelMonitorsList(List<Long> monitorResourceids, String moType) {
        ResultSet rs = null;
        PreparedStatement ps = null;

        List<Long> monitorList = new ArrayList<Long>();

        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT mo.RESOURCEID FROM AM_ManagedObject mo INNER JOIN AM_PARENTCHILDMAPPER pcm ON mo.RESOURCEID = pcm.CHILDID and pcm.PARENTID "+DBQueryUtil.getInPreparedStmt(monitorResourceids.size())+" and mo.TYPE = ?");
            
            for (int i = 0; i < monitorResourceids.size(); i++) {
                ps.setLong(i + 1, monitorResourceids.get(i));
            }
            ps.setString(monitorResourceids.size() + 1, moType);

            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                monitorList.add(rs.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return monitorList;
    }

   /**
    * Maps a header key to a resource-bundle key before localizing it. Unknown keys are passed to
    * FormatUtil.getString unchanged.
    */
   public static String getDisplayNameforHeader(String header){
        String displayName = "";
        switch(header){
            case "MONITOR_DISPLAYNAME_L0" :
                displayName = "am.mypage.monitorname.text";
                         break;
            case "CRITICAL" :
                    displayName = "critical";
                    break;
            case "CLEAR" :
                     displayName = "am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.clear";
                     break;
            case "WARNING" :
                    displayName = "am.webclient.diagnostic.jsp.DiagnosticsAlert.Severity.warn";
                   break;
            case "UP" :
                    displayName = "am.webclient.hometab.monitorssnapshot.key.up";
                   break;
            case "DOWN" :
                   displayName = "am.webclient.hometab.monitorssnapshot.key.down";
                    break;
            default :
                   displayName = header;
        }
        return FormatUtil.getString(displayName);
    }

    /**
     * TYPE 2 is used for health and TYPE 1 for anything else, such as availability. It returns
     * every matching attribute ID across the given resource types.
     */
    public static List<Long> getAttributesList(String attribute, List<String> resourceTypes) {
        ResultSet rs = null;
        PreparedStatement ps = null;

        List<Long> attributeList = new ArrayList<Long>();

        try {
            int type = 1;
            if("health".equalsIgnoreCase(attribute)) {
                type = 2;
            }
            ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE TYPE = "+type+" AND RESOURCETYPE "+DBQueryUtil.getInPreparedStmt(resourceTypes.size()));
            for (int i = 0; i < resourceTypes.size(); i++) {
                ps.setString(i + 1, resourceTypes.get(i));
            }

            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                attributeList.add(rs.getLong("ATTRIBUTEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return attributeList;
    }

    /**
     * Wraps the single type in a list so that both overloads share one query path.
     */
    public static List<Long> getWindowsAttributes(String attributeID, String resourceType) {
        return getWindowsAttributes(attributeID, Lists.newArrayList(resourceType));
    }
     /**
      * An attribute whose own resource type does not start with "Windows" is returned as the only
      * element. Otherwise it returns every attribute with the same ATTRIBUTE name, limited to the
      * given types and, when set, the same unit. Bind order is name at 1, then types, then unit:
      * with two types and a unit, those take indexes 2, 3 and 4. Any failure returns an empty
      * list.
      */
     public static List<Long> getWindowsAttributes(String attributeID, List<String> resourceTypes) {
        List<Long> attributeIDs = new ArrayList<Long>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try{
            long attributeIdInLong = Long.parseLong(attributeID);
            String attributeResourceType = AttributesGlobalCache.getResourceType(attributeIdInLong);
            if (!attributeResourceType.startsWith("Windows")) {
                attributeIDs.add(attributeIdInLong);
                return attributeIDs ;
            }

            String attributeName = AttributesGlobalCache.getAttributeName(attributeIdInLong);
            String attributeUnit = AttributesGlobalCache.getAttributeUnit(attributeIdInLong);

            String query = "SELECT ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTE = ?";

            if(resourceTypes != null && !resourceTypes.isEmpty()){
                query += " AND RESOURCETYPE "+ DBQueryUtil.getInPreparedStmt(resourceTypes.size());
            }

            if(attributeUnit != null && !attributeUnit.isEmpty()){
                query += " AND UNITS = ?";
            }
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, attributeName);

            int index = 2;

            if(resourceTypes != null && !resourceTypes.isEmpty()){
                for (String resourceType : resourceTypes) {
                    ps.setString(index++, resourceType);
                }
            }

            if(attributeUnit != null && !attributeUnit.isEmpty()){
                ps.setString(index, attributeUnit);
            }

            rs = AMConnectionPool.executeQuery(ps);

            while (rs.next()) {
              attributeIDs.add(rs.getLong("ATTRIBUTEID"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return attributeIDs;
    }

    public static List<Long> getWindowsAttributes(String attributeID){

        return getWindowsAttributes(attributeID, (String)null);
    }

    /**
     * Returns the first matching ID, or -1 when none match. The query has no ORDER BY, so with
     * several matches the choice depends on the database's row order.
     */
    public static long getEquivalentWindowsAttribute(String attributeid, String resourceType){
          List<Long> attributeIDs = getWindowsAttributes(attributeid, resourceType);

          if(attributeIDs.size() > 0){
              return attributeIDs.get(0);
          }
          return -1;
    }

    /**
     * Reads the resource types whose SUBGROUP is 'Windows'; a query failure gives an empty list.
     */
    public static List<String> getWindowsResourceTypes(){
        List<String> resourceTypes = new ArrayList<String>();

        ResultSet rs = null;
        try{
            rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCETYPE FROM AM_ManagedResourceType WHERE SUBGROUP = 'Windows'");
            while(rs.next()){
                resourceTypes.add(rs.getString("RESOURCETYPE"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return resourceTypes;
    }

    /**
     * Resolves a report attribute for one resource. health and availability become that resource
     * type's health or availability ID. A numeric ID is mapped to its Windows equivalent for
     * Windows types, which may be -1, and is parsed as is otherwise. A null attributeid throws
     * from the switch.
     */
    public static long getAttributeIdAsLong(String attributeid, long resourceid) {
        String resourceType = DBUtil.getResourceType(String.valueOf(resourceid));

        switch(attributeid) {
            case "health" :
            case "availability" :
                return "health".equals(attributeid) ? AttributesGlobalCache.getHealthId(resourceType) : AttributesGlobalCache.getAvailabilityId(resourceType);
            default:
                if(resourceType.startsWith("Windows")){
                    return getEquivalentWindowsAttribute(attributeid,resourceType);
                }
                return Long.parseLong(attributeid);
        }
   }

   /**
    * A null user, or a null or empty privileged list, returns the input unchanged. Otherwise it
    * keeps only the IDs whose decimal string is in the user's list, preserving input order.
    */
   public static List<Long> filterAndGetUserIds(APMUser apmUser, List<Long> resourceids) {
          if(apmUser == null) {
              return resourceids;
          }

          Vector<String> userResourceIds = Constants.filterResourceIdsForPrivilegedUser(apmUser);
          if(userResourceIds == null || userResourceIds.isEmpty()) {
              return resourceids;
          }
          HashMultiset<String> stringMultiset = HashMultiset.create(userResourceIds);
        return resourceids.stream().filter(l -> stringMultiset.contains(Long.toString(l))).collect(Collectors.toList());
   }
    
    /**
     * The default window matches DURATION=1 rows in (startTime, endTime]. When
     * getDailyStartEndTime reports a positive third value, the window becomes DURATION=1 rows in
     * (ts[0], ts[1]] OR DURATION=2 rows in (ts[2], ts[3]]. The outer parentheses keep that OR from
     * escaping the preceding ATTRIBUTEID condition, and the surrounding spaces let the text sit
     * between the IN clause and GROUP BY.
     */
    public static String getTimeConditionForQuery (long startTime, long endTime) {
        long[] timeStamp = SegmentReportUtil.getDailyStartEndTime(startTime, endTime, "AM_ALERT_COUNT_HISTORY");
        String timeCondn = " and DURATION=1 and ARCHIVEDTIME <= " + endTime + " and ARCHIVEDTIME > " + startTime + " ";
        if(timeStamp[2] > 0) {
            timeCondn = String.format(" and (DURATION=1 and ARCHIVEDTIME <= %d and ARCHIVEDTIME > %d OR DURATION=2 and ARCHIVEDTIME <= %d and ARCHIVEDTIME > %d) ", timeStamp[1], timeStamp[0], timeStamp[3], timeStamp[2]);
        }
        return timeCondn;
    }

    /**
     * Walks AM_PARENTCHILDMAPPER downward from the given IDs and keeps every resource, including a
     * starting ID, whose type in either object table equals childResourceType. Starting IDs must
     * exist in AM_ManagedObject, and UNION ALL does not remove duplicates, so a resource reached
     * by two paths is returned twice. The IDs are bound first and the type goes in the last
     * placeholder.
     */
    public static List<Long> getChildIDsForResourceType(List<Long> resourceids, String childResourceType) {
        PreparedStatement ps = null;
        ResultSet rs = null;

        List<Long> childResourceIds = new ArrayList<Long>();

        try {
            String cteKeyword = DBQueryUtil.isMssql() ? "WITH" : "WITH RECURSIVE";
            String inClause = DBQueryUtil.getInPreparedStmt(resourceids.size());

            String query =
                cteKeyword + " treecte AS (" +
                "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCEID " + inClause + " " +
                "UNION ALL " +
                "SELECT pcm.CHILDID as RESOURCEID " +
                "FROM AM_PARENTCHILDMAPPER pcm " +
                "INNER JOIN treecte ON pcm.PARENTID = treecte.RESOURCEID" +
                ") " +
                "SELECT t.RESOURCEID " +
                "FROM treecte t " +
                "LEFT JOIN AM_ManagedObject mo ON mo.RESOURCEID = t.RESOURCEID " +
                "LEFT JOIN AM_Secondary_ManagedObject smo ON smo.RESOURCEID = t.RESOURCEID " +
                "WHERE COALESCE(mo.TYPE, smo.TYPE) = ?";

            ps = AMConnectionPool.getPreparedStatement(query);
            for(int i = 0; i < resourceids.size(); i++) {
                ps.setLong(i + 1, resourceids.get(i));
            }
            ps.setString(resourceids.size() + 1, childResourceType);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                childResourceIds.add(rs.getLong("RESOURCEID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return childResourceIds;
    }
}
