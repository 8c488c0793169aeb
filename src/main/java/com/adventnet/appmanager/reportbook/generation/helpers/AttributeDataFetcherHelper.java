/*
 * Builds the data for an attribute summary report: it splits the report window into labelled time
 * periods, finds the monitors under a group that pass the level filters, and fills a ReportTree
 * one hierarchy level at a time. processHierarchyLevel drives the work. On an empty tree it treats
 * the given ids as root nodes; on later levels it finds the children of the previous level's ids
 * through AM_PARENTCHILDMAPPER and hangs them under their parents. For each level it writes field
 * values first, then statistics per attribute and period, then descends into the first child level
 * with the child ids. The caller's statTypeToNameMap is filled in place. Database errors are
 * logged and swallowed, so callers get partial or empty results rather than exceptions.
 */
package com.adventnet.appmanager.reportbook.generation.helpers;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.AttributeFetcherCache;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportNode;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.ReportTree;
import com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto.TimePeriodDTO;
import com.adventnet.appmanager.reportbook.generation.helpers.querybuilders.AttributeSummaryQueryBuilder;
import com.adventnet.appmanager.reportbook.generation.helpers.querybuilders.AttributeSummaryQueryBuilder.QueryInfo;
import com.adventnet.appmanager.reportbook.generation.helpers.querybuilders.AttributeSummaryQueryBuilder.StatType;
import com.adventnet.appmanager.reportbook.generation.helpers.querybuilders.FieldQueryBuilder;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig.Attribute;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig.Conversion;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.AttributeSummaryCustomConfig.Stat;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.HierarchyLevel;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LevelFilter;
import com.adventnet.appmanager.reportbook.model.config.attributesummary.LevelFilterQueryCondition;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds no instance state: every method is static, and the only shared data are the two constants
 * below.
 */
public class AttributeDataFetcherHelper {
    /**
     * Returned by getAttributeSourceTableName when AM_ATTRIBUTES_EXT has no row for the attribute
     * or its query throws SQLException.
     */
    private static final String DEFAULT_TABLE_NAME = "AM_MinMaxAvgData";
    /**
     * Pattern for the START_DATE and END_DATE fields and for the one-argument formatTimeRange:
     * two-digit day, two-digit month and four-digit year, joined by hyphens.
     */
    private static final String DATE_FORMAT = "dd-MM-yyyy";

    /**
     * Returns one period spanning the whole report window when splitting is off; otherwise
     * TimePeriodHelper cuts the window and each piece becomes a period. Every label is the
     * period's start time, formatted with the split config's own date format.
     */
    public static List<TimePeriodDTO> extractTimePeriods(ReportContext reportContext, AttributeSummaryCustomConfig.TimeSplit timeSplit) {
        long startTime = reportContext.getStartTime();
        long endTime = reportContext.getEndTime();
        boolean isEnabled = timeSplit.isEnabled();
        String dateFormat = timeSplit.getDateFormat();
        Integer maxUnits = timeSplit.getMaxUnits();
        
        List<TimePeriodDTO> timePeriodDTOs = new ArrayList<>();
        
        if (!isEnabled) {
            // The label uses only the start time, so a multi-day window shows just its first day
            // in whatever pattern timeSplit provides.
            String displayName = formatTimeRange(startTime, dateFormat);
            timePeriodDTOs.add(new TimePeriodDTO(displayName, startTime, endTime));
        } else {
            List<long[]> splitPeriods = TimePeriodHelper.getTimeSplitData(timeSplit, startTime, endTime);
            for (long[] timePeriod : splitPeriods) {
                long periodStartTime = timePeriod[0];
                long periodEndTime = timePeriod[1];
                String displayName = formatTimeRange(periodStartTime, dateFormat);
                timePeriodDTOs.add(new TimePeriodDTO(displayName, periodStartTime, periodEndTime));
            }
        }
        
        // Keeps only the last maxUnits periods. For example, 12 periods with maxUnits 5 give
        // fromIndex 7, so indices 7 to 11 survive. A null, zero or negative maxUnits keeps every
        // period.
        if (maxUnits != null && maxUnits > 0 && timePeriodDTOs.size() > maxUnits) {
            int fromIndex = timePeriodDTOs.size() - maxUnits;
            // Copying the subList into a new ArrayList gives the caller an independent list rather
            // than a view over the discarded one.
            timePeriodDTOs = new ArrayList<>(timePeriodDTOs.subList(fromIndex, timePeriodDTOs.size()));
        }
        
        return timePeriodDTOs;
    }

    /**
     * Resolves the pseudo-fields START_DATE and END_DATE, ignoring case, from the report window.
     * Any other name gives null. addFieldsData calls this for fields that FieldQueryBuilder
     * reports as static.
     */
    public static String getStaticFieldValue(ReportContext reportContext, String fieldName) {
        if ("START_DATE".equalsIgnoreCase(fieldName)) {
            return formatTimeRange(reportContext.getStartTime(), DATE_FORMAT);
        } else if ("END_DATE".equalsIgnoreCase(fieldName)) {
            return formatTimeRange(reportContext.getEndTime(), DATE_FORMAT);
        }
        return null;
    }

    public static String formatTimeRange(long timeInMillis) {
        return formatTimeRange(timeInMillis, DATE_FORMAT);
    }

    /**
     * Expects an English three-letter month abbreviation, a space and a four-digit year. It
     * returns that month's last day in day-month-year form, so a February in a leap year ends on
     * 29. Text that does not parse yields "-".
     */
    public static String getLastDateOfMonth(String input) {
        try {
            DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("MMM yyyy", Locale.ENGLISH);
            YearMonth yearMonth = YearMonth.parse(input, inputFormatter);
            DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);
            return yearMonth.atEndOfMonth().format(outputFormatter);
        } catch (DateTimeParseException e) {
            return "-";
        }
    }

    /**
     * Formats in the JVM's default time zone, so the same instant can give a different day label
     * on a server in another zone. The pattern is compiled on every call, and ofPattern throws
     * IllegalArgumentException for an invalid pattern.
     */
    private static String formatTimeRange(long timeInMillis, String dateFormat) {
        ZoneId zoneId = ZoneId.systemDefault();
        ZonedDateTime time = Instant.ofEpochMilli(timeInMillis).atZone(zoneId);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateFormat);
        return time.format(formatter);
    }
    
    /**
     * Gathers the monitors under haID through ParentChildRelationalUtil, limited to the resource
     * types that the MRT and MO filters yield (null when there are no filters). CUSTOM_FIELD
     * filters then narrow the list. Each filter value must hold "base#values", because index 1 of
     * the split is read unconditionally.
     */
    public static List<Long> extractResourceIds(String haID, List<LevelFilter> levelFilters) {
        HashSet<String> monitors = new HashSet<>();
        ParentChildRelationalUtil.getMonitorbyTypeinAllSubGroup(haID, monitors, extractResourceTypesFromLevelFilters(levelFilters));
        if(monitors.isEmpty()){
            AMLog.debug("#Report Builder : No monitors found for HAID: " + haID);
            return new ArrayList<>();
        } else {
            AMLog.info("#Report Builder : Monitors found for HAID: " + monitors);
        }
        // The ids arrive as strings in a HashSet, so their order here is unspecified, and a
        // non-numeric entry would throw NumberFormatException.
        List<Long> resourceIds = monitors.stream().map(Long::valueOf).collect(Collectors.toList());
        
        // CUSTOM_FIELD filters run one after another, so each one can only shrink the list. For
        // example, ids {1,2,3} become {1,3} after the first filter and {3} after the second. Since
        // a failed filter query returns an empty list, one error empties the result.
        for (LevelFilter levelFilter : levelFilters) {
            String type = levelFilter.getType();
            String[] tempValues = levelFilter.getValues().split("#");
            String valueBase = tempValues[0];
            String values = tempValues[1];
            
            if ("CUSTOM_FIELD".equalsIgnoreCase(type)) {
                resourceIds = filterCustomFieldResources(resourceIds, valueBase, values);
            }
        }
        return resourceIds;
    }
    
     //Gets child Ids(RESOURCEID) for each MG
    public static Map<Long, List<Long>> getChildIdsForAllMGs(List<Long> monitorGroupIds, List<LevelFilter> levelFilters, List<Long> childResourceIds) {
        Map<Long, List<Long>> childIdsMap = new HashMap<>();
        if(monitorGroupIds == null || monitorGroupIds.isEmpty()){
            return childIdsMap;
        }
        for (Long mgId : monitorGroupIds) {
            List<Long> childIds = extractResourceIds(mgId.toString(), levelFilters);
            if(childResourceIds != null){
        		childResourceIds.addAll(childIds);
        	}
            childIdsMap.put(mgId, childIds);
        }
        return childIdsMap;
    }
    
    /**
     * Returns null, not an empty list, when there are no filters; extractResourceIds passes that
     * null on as the type restriction. MRT filters are resolved to types through the database,
     * while an MO filter contributes its whole text after '#' as one type string, even if it
     * contains commas.
     */
    public static ArrayList<String> extractResourceTypesFromLevelFilters(List<LevelFilter> levelFilters){
    	ArrayList<String> resourceTypes = new ArrayList<>();
    	if (levelFilters != null && !levelFilters.isEmpty()) {
            for (LevelFilter levelFilter : levelFilters) {
                String type = levelFilter.getType();
                String[] tempValues = levelFilter.getValues().split("#");
                String valueBase = tempValues[0];
                String values = tempValues[1];
                
                if ("MRT".equalsIgnoreCase(type)) {
                    resourceTypes.addAll(getResourceTypeListFromMRTFilter(valueBase, values));
                } else if ("MO".equalsIgnoreCase(type)) {
                    resourceTypes.add(values); // Assuming values are resource types
                }
            }
    	} else {
        	return null;
        }
    	return resourceTypes;
    }
    
    /**
     * Resolves MRT filter values to RESOURCETYPE names. The column name is passed through
     * AMSecurityUtil.matchTableNamePattern before it is joined into the SQL, and each
     * comma-separated value is bound as its own parameter, so "a,b" yields two placeholders. Any
     * exception is printed and the list gathered so far is returned. The result set and statement
     * are closed in finally.
     */
    private static List<String> getResourceTypeListFromMRTFilter(String column, String values){
		
    	PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> resourceTypes = new ArrayList<>();
		try
		{
			String[] valueList = values.split(",");
			column = AMSecurityUtil.matchTableNamePattern(column);
			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCETYPE FROM AM_ManagedResourceType mrt WHERE "+ column + DBQueryUtil.getInPreparedStmt(valueList.length));

			for (int i = 0; i < valueList.length; i++) {
				ps.setString(i + 1, valueList[i]);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				resourceTypes.add(rs.getString("RESOURCETYPE"));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceTypes;
	}

    /**
     * Keeps the resources that have the named custom field set to any of the listed values. Null
     * or empty input returns an empty list, which removes every resource rather than skipping the
     * filter. DISTINCT stops repeated ids, and the output order follows the database, not the
     * input.
     */
    public static List<Long> filterCustomFieldResources(List<Long> resourceIds, String fieldType, String fieldValues) {
        if (resourceIds == null || resourceIds.isEmpty() || fieldType == null || fieldValues == null) {
            return new ArrayList<>();
        }
        String[] values = fieldValues.split(",");
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<Long> filteredResourceIds = new ArrayList<>();
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT distinct RESOURCEID from AM_MYFIELDS_METADATA meta INNER JOIN AM_MYFIELDS_TEMPLATEDATA tdata on meta.FIELDID = tdata.FIELDID AND tdata.VALUE " +
                                                      DBQueryUtil.getInPreparedStmt(values.length) + " and meta.DISPLAYNAME = ? INNER JOIN AM_MYFIELDS_LISTDATA ldata on ldata.VALUEID = tdata.VALUEID and ldata.RESOURCEID " + DBQueryUtil.getInPreparedStmt(resourceIds.size()));
            // Bind order follows the SQL: the values, then the display name, then the resource
            // ids. With values "a,b" and three ids, slots 1 and 2 take the values, slot 3 takes
            // fieldType, and slots 4 to 6 take the ids.
            int index = 1;
            for (String value : values) {
                ps.setString(index++, value);
            }
            ps.setString(index++, fieldType);
            for (int i = 0; i < resourceIds.size(); i++) {
                ps.setLong(index + i, resourceIds.get(i));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                long resourceId = rs.getLong("RESOURCEID");
                filteredResourceIds.add(resourceId);
            }
        } catch (Exception e) {
        	AMLog.debug("#Report Builder : Error filtering resources by custom field: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return filteredResourceIds;
    }

    /**
     * Recursive driver that fills the tree level by level. With no ids or no periods it returns
     * the tree untouched. A level whose child lookup finds nothing ends the descent, and that
     * level and those below it contribute no nodes.
     */
    public static ReportTree processHierarchyLevel(HierarchyLevel level, List<Long> resourceIds, List<TimePeriodDTO> timePeriods,
            ReportTree reportDataTree, ReportContext reportContext, Map<String, String> statTypeToNameMap) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            AMLog.debug("#Report Builder : No resource IDs provided for processing level: " + level.getName());
            return reportDataTree;
        }
        if (timePeriods == null || timePeriods.isEmpty()) {
            AMLog.debug("#Report Builder : No time periods provided for processing level: " + level.getName());
            return reportDataTree;
        }
        boolean isRootLevel = false;

        //Parent-child relation 
        Map<Long, Long> childVsParentMap = new HashMap<>();
        
        // A null or empty tree marks the root level, where the given ids become top nodes. A tree
        // that already has nodes makes this level look up the children of resourceIds instead.
        if(reportDataTree == null || reportDataTree.isEmpty()){
             reportDataTree = reportDataTree == null ? new ReportTree() : reportDataTree;
            isRootLevel = true;
        }else {
            childVsParentMap = buildChildParentMap(level, resourceIds);
            if (childVsParentMap.isEmpty()) {
                AMLog.debug("#Report Builder : No child resources found for level: " + level.getName());
                return reportDataTree;
            }
            // Update `resourceIds` now should be parent for next level
            resourceIds = new ArrayList<>(childVsParentMap.keySet());
        }

        // Fetch fields data
        List<String> fieldsList = extractFieldsList(level);
        // At the root a null parent map is passed, so each node is attached without a parent.
        addFieldsData(reportContext, reportDataTree, resourceIds, fieldsList, isRootLevel?null:childVsParentMap, isRootLevel, level.getName());
        AMLog.info("#Report Builder : Report Tree after field data processing: " + reportDataTree);

        // Fetch attribute data
        processBatchAttributes(level, resourceIds, timePeriods, reportDataTree, childVsParentMap, statTypeToNameMap);
        AMLog.info("#Report Builder : Report Data Tree after attribute processing: " + reportDataTree);

        AMLog.info("#Report Builder : Processing next level for: " + level.getName());
        List<HierarchyLevel> childLevels = level.getChildLevels();
        // Only the first child level is followed; the next call receives this level's ids as its
        // parent ids.
        if (childLevels == null || childLevels.isEmpty()) {
            AMLog.debug("#Report Builder : No child levels to process for level: " + level.getName());
            return reportDataTree;
        }

        // Recursive call for child levels
        return processHierarchyLevel(childLevels.get(0), resourceIds, timePeriods, reportDataTree, reportContext, statTypeToNameMap);
    }

    // Build a map of child to parent resource id
    public static Map<Long, Long> buildChildParentMap(HierarchyLevel level, List<Long> parentResourceIds) {
        // The child resource type comes from the first attribute of the level alone. A level
        // without attributes yields an empty map, which stops processHierarchyLevel at that level.
        List<Attribute> attributes = level.getAttributes();
        if (attributes == null || attributes.isEmpty()) {
            return new HashMap<>();
        }
        List<String> resourceTypes = getResourceTypeForAttribute(attributes.get(0).getId());
        return getParentChildMap(parentResourceIds, resourceTypes, level.getLevelFilters());
    }

    private static List<String> getResourceTypeForAttribute(String attributeId) {
        // "Disk" is returned when the cache lookup throws, for example on an unknown key.
        String resourceType = "Disk";
        try {
            // Only the first attribute id mapped to the key is consulted. A failed lookup or an
            // empty id list throws here and falls back to the default.
            resourceType = AttributesGlobalCache.getResourceType(AttributeFetcherCache.getAttributeIdsForKey(attributeId).get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.singletonList(resourceType);
    }

    /**
     * Maps each child to its parent by joining the child type's managed-object table with
     * AM_PARENTCHILDMAPPER. Placeholders must be bound in the order they appear: the resource
     * types first, then each filter condition's values in list order. Errors leave a partial or
     * empty map.
     */
    private static Map<Long, Long> getParentChildMap(List<Long> parentResourceIds, List<String> resourceTypes, List<LevelFilter> levelFilters) {
        Map<Long, Long> childVsParentMap = new HashMap<>();
        ResultSet rs = null;
        if (parentResourceIds == null || parentResourceIds.isEmpty() || resourceTypes == null || resourceTypes.isEmpty()) {
            return childVsParentMap;
        }
        PreparedStatement ps = null;
        try {
            String firstResourceType = resourceTypes.get(0);
            // The parent ids are Longs, so the inlined list holds only digits, minus signs and
            // commas.
            String inClause = parentResourceIds.stream().map(String::valueOf).collect(Collectors.joining(","));
            
            List<LevelFilterQueryCondition> levelFilterQueryConditions = getQueryConditionsFromLevelFilters(levelFilters);
            String moTable = AMSecondaryManagedObjectUtil.getMOTableName(firstResourceType);
            String sqlQuery = "SELECT AM_PARENTCHILDMAPPER.CHILDID, AM_PARENTCHILDMAPPER.PARENTID FROM  " + moTable +
                            " INNER JOIN AM_PARENTCHILDMAPPER ON " + moTable + ".RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID" +
                            " WHERE " + moTable + ".TYPE " + DBQueryUtil.getInPreparedStmt(resourceTypes.size()) + " AND AM_PARENTCHILDMAPPER.PARENTID IN (" + inClause + ")";
            // Conditions are appended with AND in list order, which is the same order their values
            // are bound below.
            for (LevelFilterQueryCondition condition : levelFilterQueryConditions) {
                sqlQuery += " AND " + condition.getQueryCondition();
            }

            ps = AMConnectionPool.getPreparedStatement(sqlQuery);
            int paramIndex = 1;
            for (String resourceType : resourceTypes) {
                ps.setString(paramIndex++, resourceType);
            }
            
            for(LevelFilterQueryCondition condition : levelFilterQueryConditions) {
                // Only STRING conditions bind values; getQueryConditionsFromLevelFilters marks
                // every condition it builds as STRING.
                if("STRING".equals(condition.getParamDataType())) {
                    List<String> values = condition.getValues();
                    for(String value : values) {
                        ps.setString(paramIndex++, value);
                    }
                }
            }
    		
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                long childId = rs.getLong("CHILDID");
                long parentId = rs.getLong("PARENTID");
                // If a child appears under several of the listed parents, the last row read
                // overwrites the others, so each child keeps one parent.
                childVsParentMap.put(childId, parentId);
            }
        } catch (Exception e) {
            AMLog.debug("#Report Builder : Error fetching parent-child relationships: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return childVsParentMap;
    }

    /**
     * Turns MO and MRT filters into SQL fragments: "col#a,b" becomes an exact IN match, and
     * "col~a,b" becomes OR-joined LIKE tests. For example, MO "DISPLAYNAME~web,db" gives
     * "(AM_ManagedObject.DISPLAYNAME LIKE ? OR AM_ManagedObject.DISPLAYNAME LIKE ?)" with the
     * values "%web%" and "%db%".
     */
    private static List<LevelFilterQueryCondition> getQueryConditionsFromLevelFilters(List<LevelFilter> levelFilters) {
        List<LevelFilterQueryCondition> queryConditions = new ArrayList<>();
        if (levelFilters == null || levelFilters.isEmpty()) {
            return queryConditions;
        }
        
        for (LevelFilter levelFilter : levelFilters) {
            // The try sits inside the loop, so a filter that throws is skipped and the remaining
            // filters still apply.
            try {
                String filterCategory = levelFilter.getType();
                String values = levelFilter.getValues();
                
                if (values == null || values.isEmpty()) {
                    continue;
                }
                
                // This check finds '#' anywhere in the text, but the split below stops at the
                // first '#' or '~', so a value holding both characters is treated as an exact
                // match.
                String delimiter = values.contains("#") ? "#" : "~";
                
                if ("CUSTOM_FIELD".equals(filterCategory)) {
                    continue; // Already handled in extractResourceIds
                }
                
                String[] parts = values.split("[#~]", 2);
                if (parts.length < 2) {
                    continue;
                }
                String filterColumn = AMSecurityUtil.matchTableNamePattern(parts[0]);
                String filterValues = parts[1];
                List<String> tokens = Arrays.asList(filterValues.split(","));
                // Splitting an empty string on commas gives one empty token, so "COL#" produces
                // parts "COL" and "" and is skipped here.
                if (tokens.isEmpty() || (tokens.size() == 1 && tokens.get(0).trim().isEmpty())) {
                    continue;
                }
                LevelFilterQueryCondition queryCondition = new LevelFilterQueryCondition();
                String columnCondition = getColumnCondition(filterCategory, filterColumn);
                if (columnCondition.isEmpty()) {
                    continue;
                }
                queryCondition.setConditionColumnName(columnCondition);
                
                if ("#".equals(delimiter)) {
                    // The IN placeholder follows the condition column name.
                    queryCondition.setQueryCondition(columnCondition + DBQueryUtil.getInPreparedStmt(tokens.size()));
                    queryCondition.setParamDataType("STRING");
                    queryCondition.setValues(tokens);
                } else if ("~".equals(delimiter)) {
                    List<String> likeValues = tokens.stream()
                        .map(value -> "%" + value + "%")
                        .collect(Collectors.toList());
                        
                    StringBuilder queryBuilder = new StringBuilder();
                    queryBuilder.append("(");
                    for (int i = 0; i < tokens.size(); i++) {
                        if (i > 0) {
                            queryBuilder.append(" OR ");
                        }
                        queryBuilder.append(columnCondition).append(" LIKE ?");
                    }
                    queryBuilder.append(")");
                    queryCondition.setQueryCondition(queryBuilder.toString());
                    queryCondition.setParamDataType("STRING");
                    queryCondition.setValues(likeValues);
                }
                
                queryConditions.add(queryCondition);
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("#Report Builder : Error processing level filter: " + e.getMessage());
            }
        }
        return queryConditions;
    }

    /**
     * An empty result tells the caller to skip the filter; only MO and MRT map to a
     * table-qualified column.
     */
    private static String getColumnCondition(String filterCategory, String filterColumn) {
        switch(filterCategory) {
            case "MO": return "AM_ManagedObject." + filterColumn;
            case "MRT": return "AM_ManagedResourceType." + filterColumn;
            default: return "";
        }
    }

    // Fetch fields list from HierarchyLevel
    public static List<String> extractFieldsList(HierarchyLevel level) {
        List<AttributeSummaryCustomConfig.Field> fields = level.getFields();
        // PK_D is dropped because addFieldsData writes the display name under its own "PK_D_" key.
        // The remaining fields keep their configured order.
        return fields.stream().map(AttributeSummaryCustomConfig.Field::getSource).filter(x-> !"PK_D".equals(x)).collect(Collectors.toList());
    }

    /**
     * For each resource, takes CONFVALUE from the row with the highest COLLECTIONTIME among its
     * LATEST rows for the fixed attribute id. If two rows share that time, the later one read
     * wins. Empty input skips the query, and errors give a partial map.
     */
    public static Map<Long, String> getHostNameFromConfig(List<Long> resourceids){
    	if(resourceids == null || resourceids.isEmpty()){
    		return new HashMap<Long, String>();
    	}
    	ResultSet rs = null;
        Map<Long, String> resourceidVsHostNames = new HashMap<Long, String>();
    	try {
    		String inClause = resourceids.stream().map(String::valueOf).collect(Collectors.joining(","));
    		String query = "SELECT AM_HOST_CONFIG_INFO.RESOURCEID,CONFVALUE FROM AM_HOST_CONFIG_INFO INNER JOIN " +
    		  		"(SELECT RESOURCEID,MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID = 10001 AND LATEST = 1 and RESOURCEID IN (" + inClause + ") "+
    				"GROUP BY RESOURCEID) AS TEMP ON AM_HOST_CONFIG_INFO.COLLECTIONTIME=TEMP.COLLECTIONTIME AND AM_HOST_CONFIG_INFO.RESOURCEID=TEMP.RESOURCEID AND "+
    		       "AM_HOST_CONFIG_INFO.ATTRIBUTEID = 10001 AND AM_HOST_CONFIG_INFO.LATEST = 1";

    		rs = AMConnectionPool.executeQueryStmt(query);
    		while (rs.next()) {
    			long resourceid = rs.getLong("RESOURCEID");
    			String hostName = rs.getString("CONFVALUE");
    			resourceidVsHostNames.put(resourceid, hostName);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally {
    		AMConnectionPool.closeResultSet(rs);
    	}
    	return resourceidVsHostNames;
    }
    
    /**
     * Runs one query for all ids. For each row it gets or creates the node, stores the display
     * name and every field value, and attaches the node under its parent from parentMap. Only
     * SQLException is caught, so one bad column read stops the remaining rows.
     */
    public static void addFieldsData(ReportContext reportContext, ReportTree reportDataTree, List<Long> resourceIds, List<String> fields, Map<Long, Long> parentMap, boolean isRootLevel, String levelName) {
        ResultSet resultSet = null;
        try {
        	Map<Long, String> resourceidVsHostNames = new HashMap<Long, String>();
        	// The configured host names are fetched in a single query up front, only when HOSTNAME
        	// is among the fields.
        	if(fields.contains("HOSTNAME")){
        		resourceidVsHostNames = getHostNameFromConfig(resourceIds);
        	}

            String sqlQuery = buildFieldsQuery(resourceIds, fields);
            AMLog.info("#Report Builder : Executing fields query: " + sqlQuery);

            resultSet = AMConnectionPool.executeQueryStmt(sqlQuery);
            while (resultSet.next()) {
                long resourceId = resultSet.getLong("RESOURCEID");
                String displayName = resultSet.getString("DISPLAYNAME");

                ReportNode node = reportDataTree.getOrCreateNode(resourceId);
                // Default table header name: {PK_D}_{Level Name}
                String displayNameKey = "PK_D_" + levelName;
                // The trimming applies only to a level named disk, ignoring case.
                if ("disk".equalsIgnoreCase(levelName)) {
                    // To display "/" instead of "DiskUtilization-/" in the header
                    try {
                        if (displayName != null && displayName.contains("DiskUtilization-")) {
                            // 16 is the length of "DiskUtilization-", so "DiskUtilization-/"
                            // becomes "/" and any text before the marker is dropped too.
                            displayName = displayName.substring(displayName.indexOf("DiskUtilization-") + 16);
                        }
                    } catch (Exception e) {
                        AMLog.info("#Report Builder : Error processing display name for disk level: " + e.getMessage());
                    }
                }
                node.getProperties().put(displayNameKey, displayName);

                for (String field : fields) {
                    if (FieldQueryBuilder.isStaticField(field)) {
                        node.getProperties().put(field, getStaticFieldValue(reportContext, field));
                        continue;
                    }
                    // Every non-static field must be a column label in the query from
                    // buildFieldsQuery; a missing label throws SQLException.
                    String value = resultSet.getString(field);
                    if("HOSTNAME".equalsIgnoreCase(field)){
                    	value = getHostNameForResource(resourceId,resourceidVsHostNames,value);
                    }
                    // Null values are not stored, so a node keeps any earlier value for that
                    // field.
                    if (value != null) {
                        node.getProperties().put(field, value);
                    }
                }
                // At a child level, a row whose id is missing from parentMap is attached with a
                // null parent.
                Long parentId = isRootLevel ? null:(parentMap != null ? parentMap.get(resourceId) : null);
                reportDataTree.attachNode(parentId, resourceId);
            }
        } catch (SQLException e) {
        	AMLog.debug("#Report Builder : Error fetching fields data: " + e.getMessage());
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(resultSet);
        }
    }

    /**
     * Replaces the database host value with the configured one only when a configured entry exists
     * and the database value passes AMSecurityUtil.validateIPAddress. A value that already holds a
     * name is kept as it is.
     */
    private static String getHostNameForResource(long resourceId, Map<Long, String> resourceidVsHostNames, String hostNameFromDB){
    	if(resourceidVsHostNames == null || resourceidVsHostNames.isEmpty()){
    		return hostNameFromDB;
    	}
		if(resourceidVsHostNames.containsKey(resourceId)){
			if(AMSecurityUtil.validateIPAddress(hostNameFromDB)){
        		return resourceidVsHostNames.get(resourceId);
	    	}
			else{
				return hostNameFromDB;
			}
    	}
    	return hostNameFromDB;	
    }
    
    /**
     * Appends an inlined id list to the FieldQueryBuilder SELECT, and if any id supports a
     * secondary managed object, wraps it with AMSecondaryManagedObjectUtil's union. With null or
     * empty ids, neither the WHERE nor the ORDER BY is added.
     */
    public static String buildFieldsQuery(List<Long> resourceIds, List<String> fields) {
        String sqlQuery = FieldQueryBuilder.builder().addFields(fields).build();
        if (resourceIds != null && !resourceIds.isEmpty()) {
            String inClause = resourceIds.stream().map(String::valueOf).collect(Collectors.joining(","));
            sqlQuery += " WHERE mo.RESOURCEID IN (" + inClause + ")";
            if(resourceIds.stream().anyMatch(AMSecondaryManagedObjectUtil::isSecondLevelSupportedMO)){
            	sqlQuery = AMSecondaryManagedObjectUtil.generateQueryWithSecondaryUnion(sqlQuery, true);
            }
            sqlQuery += " ORDER BY DISPLAYNAME";
        }
        return sqlQuery;
    }

    // Process all attributes of a HierarchyLevel in batch 
    private static void processBatchAttributes(HierarchyLevel level, List<Long> resourceIds, List<TimePeriodDTO> timePeriods,
            ReportTree reportDataTree, Map<Long, Long> childVsParentMap, Map<String, String> statTypeToNameMap) {
        // The first pass collects each attribute's source table, stat types and conversion. The
        // second pass builds one query set per period covering all attributes. An unknown stat
        // type throws in the first pass, so no attribute data is written for the level.
        if (level.getAttributes() == null || level.getAttributes().isEmpty()) {
        	AMLog.debug("#Report Builder : No attributes to process for level: " + level.getName());
            return;
        }
        try {
            Map<String, String> attributeTableMap = new HashMap<>();
            Map<String, List<StatType>> attributeStatTypesMap = new HashMap<>();
            Map<String, Conversion> attributeConversionMap = new HashMap<>(); 
            
            for (Attribute attributeConfig : level.getAttributes()) {
                String attributeKey = attributeConfig.getId(); // now a key
                List<Long> attributeids = AttributeFetcherCache.getAttributeIdsForKey(attributeKey);
                // The source table is looked up from the key's first attribute id only.
                String sourceTableName = getAttributeSourceTableName(attributeids.get(0));
                List<StatType> statTypes = listFromStatsOrThrow(attributeConfig.getStats());
                for (Stat stat : attributeConfig.getStats()) {
                    // putIfAbsent keeps the first name seen for each upper-cased stat type, across
                    // levels as well, since the map is shared through the recursion.
                    statTypeToNameMap.putIfAbsent(stat.getType().toUpperCase(), stat.getName());
                }
                attributeTableMap.put(attributeKey, sourceTableName);
                attributeStatTypesMap.put(attributeKey, statTypes);
                
                if (attributeConfig.getConversion() != null) {
                    attributeConversionMap.put(attributeKey, attributeConfig.getConversion());
                }
            }

            for (TimePeriodDTO timePeriod : timePeriods) {
                AMLog.info("#Report Builder : Processing time period: " + timePeriod.getDisplayName() + " (" +
                          timePeriod.getStartTime() + " - " + timePeriod.getEndTime() + ")");
                AttributeSummaryQueryBuilder.Builder queryBuilder = AttributeSummaryQueryBuilder.builder()
                        .addResourceIds(resourceIds)
                        .setTimeRange(timePeriod.getStartTime(), timePeriod.getEndTime());

                // HashMap iteration makes the order in which attributes are added to the builder
                // unspecified.
                attributeTableMap.forEach((attributeKey, tableName) -> {
                    queryBuilder.addAttribute(attributeKey, tableName, attributeStatTypesMap.get(attributeKey));
                });

                List<AttributeSummaryQueryBuilder.QueryInfo> queryInfos = queryBuilder.build();
                for (AttributeSummaryQueryBuilder.QueryInfo queryInfo : queryInfos) {
                	AMLog.info("#Report Builder : Executing SQL Query for period " + timePeriod.getDisplayName() + ": " + queryInfo);
                    // The builder may return several queries per period; each one writes into the
                    // same tree under the same period label.
                    executeAttributeQuery(queryInfo, reportDataTree, childVsParentMap, timePeriod.getDisplayName(), attributeConversionMap);
                }
            }
        } catch (Exception e) {
            AMLog.debug("#Report Builder : Error processing batch attributes: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The id is a long, so inlining it adds only digits to the SQL. Only the first row is read,
     * and DEFAULT_TABLE_NAME covers the no-row and SQLException cases.
     */
    public static String getAttributeSourceTableName(long attributeId) {
        ResultSet rs = null;
        try {
            String query = "SELECT ARCHIVEDDATA_TABLENAME FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID = " + attributeId;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                return rs.getString("ARCHIVEDDATA_TABLENAME");
            }
        } catch (SQLException e) {
            AMLog.debug("#Report Builder : Error fetching attribute source table: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return DEFAULT_TABLE_NAME;
    }

    /**
     * Maps each stat's display name through StatType.fromDisplayName, keeping the input order. The
     * first unknown name throws IllegalArgumentException, which names the offending type.
     */
    public static List<StatType> listFromStatsOrThrow(List<Stat> stats) {
        return stats.stream()
                .map(Stat::getType)
                .map(type -> StatType.fromDisplayName(type)
                        .orElseThrow(() -> new IllegalArgumentException("Unknown stat type: " + type)))
                .collect(Collectors.toList());
    }

    /**
     * Reads one row per resource and attribute. Each fetched stat comes from the column named
     * after its enum constant, is converted, and is stored on the node under the attribute's key
     * and the period label. The node is then attached under its parent from childVsParentMap.
     */
    public static void executeAttributeQuery(QueryInfo queryInfo, ReportTree reportDataTree, 
            Map<Long, Long> childVsParentMap, String periodName, Map<String, Conversion> conversionMap) {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(queryInfo.getQuery());
            Set<StatType> statsFetched = queryInfo.getStatsFetched();
            AMLog.info("#Report Builder : Attribute Query: " + queryInfo.getQuery());

            while (rs.next()) {
                long resourceId = rs.getLong("RESID");
                ReportNode node = reportDataTree.getOrCreateNode(resourceId);
                long attributeId = rs.getLong("ATTRIBUTEID");
                for (StatType statType : statsFetched) {
    				// JDBC getDouble returns 0 for SQL NULL, so a missing statistic is stored as
    				// 0.
    				double statValue = rs.getDouble(statType.name());
                    String attributeKey = AttributeFetcherCache.getKey(attributeId);
    				statValue = applyConversion(statValue, attributeKey, conversionMap);
                    
                    if(StatType.LATEST_COLLECTED == statType){
            			long archivedTime = rs.getLong("ARCHIVEDTIME");
            			// The archived time is stored raw, under the key plus
            			// "_LATEST_COLLECTED_TIME", without any conversion.
            			node.addStat(attributeKey+"_LATEST_COLLECTED_TIME", periodName, statType.name(), archivedTime);
            		}
                    node.addStat(attributeKey, periodName, statType.name(), statValue);
                }       
            	reportDataTree.attachNode(childVsParentMap.get(resourceId), resourceId);
            }
        } catch (SQLException e) {
        	AMLog.debug("#Report Builder : Error executing attribute query: " + e.getMessage());
            e.printStackTrace();
        } finally {
        	AMConnectionPool.closeResultSet(rs);
        }
    }
    
    /**
     * Applies DIVIDE or MULTIPLY by the configured number and rounds to two decimals. For example,
     * 1500 divided by "1024" gives 1.46484375, then 146.484375 rounds to 146, giving 1.46. A zero
     * divisor still rounds the unchanged value, while an unknown type or an unparsable "by"
     * returns the value unrounded.
     */
    private static double applyConversion(double value, String attributeKey, Map<String, Conversion> conversionMap) {
        if (conversionMap == null || !conversionMap.containsKey(attributeKey)) {
            return value; 
        }
        
        AttributeSummaryCustomConfig.Conversion conversion = conversionMap.get(attributeKey);
        if (conversion == null || conversion.getType() == null || conversion.getBy() == null) {
            return value; 
        }
        
        try {
            double by = Double.parseDouble(conversion.getBy());
            String type = conversion.getType().toUpperCase();
            
            double result;
            switch (type) {
                case "DIVIDE":
                    result = by != 0 ? value / by : value;
                    break;
                case "MULTIPLY":
                    result = value * by; 
                    break;
                default:
                    AMLog.debug("#Report Builder : Unknown conversion type: " + type);
                    return value;
            }
            return Math.round(result * 100.0) / 100.0;
        } catch (NumberFormatException e) {
        	AMLog.debug("#Report Builder : Invalid conversion 'by' value: " + conversion.getBy());
            return value;
        }
    }
}
