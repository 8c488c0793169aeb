package com.calvodex.opmanager.server.advancedreports;
import com.adventnet.appmanager.advancedreports.AvailabilityCalculator;
import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvancedReportsUtil {

    private AdvancedReportsDataStore dataStore;
    private boolean getOnlyModelData = false;
    private boolean defaultCond = false;
    private Module module;
    private List groupByDisplayNames = new ArrayList<>();
    private Set<String> allColumnsFormattedNames = new LinkedHashSet<>();

    public void generateInventoryQuery(JSONObject filters, AdvancedReportBuilder builder) throws Exception {
        try {
            module = dataStore.getModuleData(Integer.parseInt(builder.moduleId));
            builder.inventoryDataQuery = new StringBuffer(module.baseQuery);

            Iterator sortedKeys = builder.selectedColumnData.keys();
            Set<String> keys = new TreeSet<>();
            while (sortedKeys.hasNext()) {
                keys.add(sortedKeys.next().toString());
            }

            Map groupByColMap = new HashMap<>();
            Map groupByAndOrderBy = this.getGroupByWithOrder(
                    builder.groupBy, groupByColMap
            );
            String sortByData = this.getSortBy(builder.sortBy);

            JSONObject filterData = null;
            String period = null;
            if (filters != null) {
                if (filters.has("filters")) {
                    filterData = (JSONObject) filters.get("filters");
                }

                loadPeriodFilters(filters, builder);
            }

            // Keys are iterated in TreeSet order, i.e. as strings, so component joins are appended
            // in a stable order regardless of JSON key order.
            for (String id : keys) {

                JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
                Integer componentId = Integer.parseInt(id);

                // Ids 201, 1000 and 202 are not entries in componentData; they are rendered by
                // their own builders and skip the generic join below.
                if (String.valueOf(
                        201
                ).equals(id)) {
                    renderConfigQuery(builder, id, groupByAndOrderBy);
                    continue;
                }

                if (String.valueOf(1000).equals(id)) {
                    renderPerformanceQuery(builder, id, groupByAndOrderBy);
                    continue;
                }

                if (String.valueOf(202).equals(id)) {
                    this.renderCustomFieldsQuery(builder, id, groupByAndOrderBy);
                    continue;
                }

                Component component = module.componentData.get(componentId);
                String tableName = component.sourceTable;
                // For id 1001 the source table is computed per request from the report period, and
                // "#table" in the component query is replaced by that name.
                if (String.valueOf(1001).equals(id)) {
                    List<long[]> periodRanges = ReportsPeriodUtil.fetchTimeStamps(builder);
                    tableName = AvailabilityCalculator.calculate(periodRanges, null);
                    builder.setAvailabilityTable(tableName);
                }

                List inventoryColumns = this.JSONArrayToList(columns);
                Set colNames = new HashSet<>();
                colNames.addAll(inventoryColumns);

                // Group-by columns are added to the component's selected columns so every grouped
                // column is also selected from its join.
                if (groupByColMap.containsKey(componentId)) {
                    colNames.addAll((Set) groupByColMap.get(componentId));
                }

                component.fillFinalQuery(colNames, filterData, builder.filtersMap, builder);
                // A component with no column data contributes nothing, not even a join.
                if (component.emptyColData) {
                    continue;
                }

                addSelectColumnsToQuery(colNames, component, builder.inventoryDataQuery);

                String referredName = component.referredName;
                String referenceName = component.referenceName;

                // A join is emitted only when both reference lists are non-blank; they are split
                // on "#" pairwise, so the two lists must have the same count or indexing fails.
                if (!referredName.trim().equals("") && !referenceName.trim().equals("")) {

                    String[] referredNames = referredName.split("#");
                    String[] referenceNames = referenceName.split("#");

                    builder.inventoryDataQuery.append(" ");
                    builder.inventoryDataQuery.append(component.join);
                    builder.inventoryDataQuery.append(" ");
                    builder.inventoryDataQuery.append(component.finalQuery.toString().replace("#table", tableName));
                    builder.inventoryDataQuery.append(" ON ");

                    for (int i = 0; i < referredNames.length; i++) {

                        String tempReferredName = referredNames[i];
                        String tempReferenceName = referenceNames[i];

                        builder.inventoryDataQuery.append(component.sourceTable); //Here, sourceTable might be 'component.sourceTable' or any aliases assigned to 'component.sourceTable'.
                        builder.inventoryDataQuery.append(".");
                        builder.inventoryDataQuery.append(tempReferenceName);

                        // append condition ( = )
                        if (component.condition != null && !component.condition.trim().isEmpty()) {
                            builder.inventoryDataQuery.append(component.condition);
                        } else {
                            builder.inventoryDataQuery.append("=");
                        }

                        // append the basetable in case of referredName is not having any table reference.
                        if (!referredName.contains(".")) {
                            builder.inventoryDataQuery.append(module.basetable);
                            builder.inventoryDataQuery.append(".");
                        }

                        builder.inventoryDataQuery.append(tempReferredName);

                        if (i < referredNames.length - 1) {
                            builder.inventoryDataQuery.append(" AND ");
                        }
                    }
                }
            }

            // A WHERE clause is added if either a full default SQL condition or both a default
            // column and value exist; the SQL form wins when both are set.
            if (((module.defaultConditionColumn != null && !module.defaultConditionColumn.isEmpty()) && (module.defaultConditionValue != null && !module.defaultConditionValue.isEmpty())) || (module.defaultConditionSQL != null && !module.defaultConditionSQL.isEmpty())) {

                builder.inventoryDataQuery.append(" WHERE ");
                if (module.defaultConditionSQL != null && !module.defaultConditionSQL.trim().equals("")) {
                    builder.inventoryDataQuery.append(" ( ");
                    builder.inventoryDataQuery.append(module.defaultConditionSQL);
                    builder.inventoryDataQuery.append(" ) ");
                } else {
                    builder.inventoryDataQuery.append(module.defaultConditionColumn);
                    builder.inventoryDataQuery.append(" = '");
                    builder.inventoryDataQuery.append(module.defaultConditionValue);
                    builder.inventoryDataQuery.append("' ");
                }
                // Records that WHERE was already written, so later filters can be joined
                // accordingly.
                defaultCond = true;
            }

            addIntoFiltersMap(filterData, builder);
            addFilters(filters, builder);
            // When only model data is wanted, no GROUP BY or ORDER BY is appended.
            if (!getOnlyModelData) {

                // With grouping, every selected column must appear in GROUP BY, so the base
                // columns are added to the collected names; the ORDER BY from the group-by
                // settings then replaces the plain sort.
                if (!groupByAndOrderBy.isEmpty()) {

                    for (Object baseColumn : module.baseColumns) {
                        allColumnsFormattedNames.add(module.basetable + "." + baseColumn);
                    }

                    AMLog.debug(allColumnsFormattedNames);
                    builder.inventoryDataQuery.append(" GROUP BY ");
                    for (String formattedColumnName : allColumnsFormattedNames) {

                        builder.inventoryDataQuery.append(formattedColumnName);
                        builder.inventoryDataQuery.append(" ,");
                    }

                    // Every GROUP BY entry ends in " ,"; replacing only the final character turns
                    // the last "," into a space, so "A ,B ," becomes "A ,B  " and the ORDER BY
                    // text can follow directly.
                    builder.inventoryDataQuery.replace(builder.inventoryDataQuery.length() - 1, builder.inventoryDataQuery.length(), " ");
                    builder.inventoryDataQuery.append(groupByAndOrderBy.get("ORDERBY"));

                } else if (StringUtils.isNotBlank(sortByData)) {
                    builder.inventoryDataQuery.append(sortByData);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int indexOfFromMObj = -1;
    private void renderConfigQuery(AdvancedReportBuilder builder, String id, Map groupByAndOrderBy) {
        try {

            // The leading ", " separates these columns from the columns already in the SELECT list
            // once inserted before FROM.
            StringBuilder columnsToSelect = new StringBuilder(", ");
            JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
            List colNames = new ArrayList<>();
            colNames.addAll(this.JSONArrayToList(columns));
            Map<String, List<ConfigAttributeDetails>> configAttributeDetails = getConfigAttributeColumnDetails(colNames);
            AMLog.debug(configAttributeDetails);
            APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().keySet();
            String columnName = " CONFVALUE ";

            // On SQL Server the value is cast to VARCHAR(MAX) so it can be used inside MAX(CASE
            // ...), which text-typed columns do not allow there.
            if (DBQueryUtil.isMssql()) {
                columnName = " CAST(CONFVALUE as VARCHAR(MAX)) ";
            }

            if (colNames.size() > 0) {

                int tableCount = 0;
                // Columns are grouped by data table, so each table becomes one derived table
                // joined once, named CONFTABLE0, CONFTABLE1 and so on in iteration order.
                for (String tableName : configAttributeDetails.keySet()) { // one derived table per configuration data table: CONFTABLE0, CONFTABLE1, ...

                    StringBuilder attids = new StringBuilder();
                    StringBuilder queryBuilder = new StringBuilder("(select RESOURCEID, ");
                    List<ConfigAttributeDetails> attributeDetailsList = configAttributeDetails.get(tableName);
                    String tempTableName = "CONFTABLE" + tableCount;

                    int columnCount = 0;
                    for (ConfigAttributeDetails attributeDetail : attributeDetailsList) {

                        String attributeIds = attributeDetail.getAttributeids();
                        String colName = attributeDetail.getColumn();

                        // Within one derived table, each later column first closes the previous
                        // quoted alias; for the first column of a later table only a separator is
                        // needed, because the previous table's alias was already closed after its
                        // loop.
                        if (columnCount > 0) {

                            queryBuilder.append("\", ");
                            attids.append(",");
                            columnsToSelect.append("\", ");
                        } else if (tableCount > 0) {
                            columnsToSelect.append(", ");
                        }

                        attids.append(attributeIds);
                        queryBuilder.append("MAX(CASE WHEN ATTRIBUTEID IN (").append(attributeIds);
                        queryBuilder.append(") THEN ").append(columnName).append(" ELSE NULL END )as \"").append(colName);
                        columnsToSelect.append(tempTableName).append(".\"").append(colName);

                        if (!groupByAndOrderBy.isEmpty()) {
                            allColumnsFormattedNames.add(" " + tempTableName + ".\"" + colName + "\"");
                        }
                        columnCount++;
                    }

                    // Closes the quoted alias left open by the last column of this table, in both
                    // the outer select list and the derived query.
                    columnsToSelect.append("\" ");
                    queryBuilder.append("\" ");
                    // Only rows with LATEST = 1 for the selected attribute ids are read, and
                    // grouping by RESOURCEID with MAX(CASE ...) pivots them into one row per
                    // resource with one column per attribute.
                    queryBuilder.append(" from " + tableName + " WHERE ATTRIBUTEID IN (").append(attids).append(") AND LATEST = 1 ");
                    queryBuilder.append(" GROUP BY RESOURCEID )  as  " + tempTableName + " ");
                    builder.inventoryDataQuery.append(" ");
                    builder.inventoryDataQuery.append("LEFT JOIN");
                    builder.inventoryDataQuery.append(" ");
                    builder.inventoryDataQuery.append(queryBuilder.toString());
                    builder.inventoryDataQuery.append(" ON ");
                    builder.inventoryDataQuery.append(tempTableName);
                    builder.inventoryDataQuery.append(".");
                    builder.inventoryDataQuery.append("RESOURCEID");
                    builder.inventoryDataQuery.append("=");
                    builder.inventoryDataQuery.append(module.basetable);
                    builder.inventoryDataQuery.append(".");
                    builder.inventoryDataQuery.append("RESOURCEID ");

                    // indexOfFromMObj is an instance field shared by the config and performance
                    // renderers; it is located once from "FROM " plus the base table, then moved
                    // forward by each insertion so later columns land after earlier ones in the
                    // SELECT list.
                    if (indexOfFromMObj == -1) {
                        indexOfFromMObj = builder.inventoryDataQuery.indexOf("FROM " + module.basetable);
                    }
                    // Inserting before the FROM keyword puts these derived-table columns into the
                    // outer SELECT list while the LEFT JOIN itself is appended at the end of the
                    // query.
                    builder.inventoryDataQuery.insert(indexOfFromMObj, columnsToSelect);
                    // Advancing by the inserted length keeps the offset pointing just before
                    // "FROM", so the next insert follows this one.
                    indexOfFromMObj += columnsToSelect.length();

                    tableCount++;
                    AMLog.info("Advanced Reports Query : config : " + queryBuilder.toString());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map<String, List<ConfigAttributeDetails>> getConfigAttributeColumnDetails(List columns) {

        Map<String, List<ConfigAttributeDetails>> toReturn = new HashMap<>();
        ResultSet rs = null;
        APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().keySet();

        for (int i = 0; i < columns.size(); i++) {
            String column = (String) columns.get(i);
            try {

                String tableName = "AM_CONFIGURATION_INFO";
                String attributeids = column;
                String substitutedColumnName = column;

                // GENERAL columns map to a comma-joined list of attribute ids from the cache and
                // stay in AM_CONFIGURATION_INFO; any other column must be a numeric attribute id,
                // whose alias is prefixed "#conf@" and whose table comes from the attribute cache.
                if (column.startsWith("GENERAL")) {
                    attributeids = StringUtils.join((ArrayList) ((Map) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(column)).get("attIDS"), ',');
                } else {
                    substitutedColumnName = "#conf@" + column;
                    tableName = AttributesGlobalCache.getDataTable(Long.parseLong(column));
                }

                List<ConfigAttributeDetails> attributeDetailsList = new ArrayList<>();

                if (toReturn.containsKey(tableName)) {
                    attributeDetailsList = toReturn.get(tableName);
                } else {
                    toReturn.put(tableName, attributeDetailsList);
                }

                ConfigAttributeDetails attributeDetails = new ConfigAttributeDetails();
                attributeDetails.setAttributeids(attributeids);
                attributeDetails.setColumn(substitutedColumnName);
                attributeDetailsList.add(attributeDetails);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }

        return toReturn;

    }

    private void renderPerformanceQuery(AdvancedReportBuilder builder, String id, Map groupByAndOrderBy) {
        try {
            StringBuilder columnsToSelect = new StringBuilder(", ");
            JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
            List<long[]> periodRanges = ReportsPeriodUtil.fetchTimeStamps(builder);
            List colNames = new ArrayList<>();
            colNames.addAll(this.JSONArrayToList(columns));
            String periodCondition = ReportsPeriodUtil.framePeriodCondition(periodRanges, "ARCHIVEDTIME");

            // Fetch Windows data map once before the loop
            Map<String, List<Long>> displayNameToAttributeIdsMap = null;
            
            // Check if any selected attribute is a Windows monitor attribute
            boolean hasWindowsAttributes = false;
            // A first pass only decides whether any Windows attribute exists, so the type lookup
            // runs at most once; ids that are not numeric are ignored here.
            if (!colNames.isEmpty()) {
                for (Object colName : colNames) {
                    try {
                        long attID = Long.parseLong((String) colName);
                        if (isWindowsMonitorAttribute(attID)) {
                            hasWindowsAttributes = true;
                            break;
                        }
                    } catch (Exception e) {
                        // Continue checking other attributes
                    }
                }
            }
            
            if (hasWindowsAttributes) {
                // Only fetch Windows data if we have Windows attributes
                List<String> windowsTypesAvailable = new ArrayList<>();
                String[] windowsTypes = Constants.server_windows.split(",");
            
                // Get available Windows types in the database
                String sql = "SELECT DISTINCT type FROM am_managedobject WHERE type " + DBQueryUtil.getInPreparedStmt(windowsTypes.length);
                PreparedStatement psWindows = null;
                ResultSet rsWindows = null;
                try {
                    psWindows = AMConnectionPool.getPreparedStatement(sql);
                    for (int k = 0; k < windowsTypes.length; k++) {
                        psWindows.setString(k + 1, windowsTypes[k].trim());
                    }
                    rsWindows = AMConnectionPool.executeQuery(psWindows);
                    while (rsWindows.next()) {
                        windowsTypesAvailable.add(rsWindows.getString("type"));
                    }
                } catch (SQLException e) {
                    AMLog.debug("Error fetching Windows types", e);
                } finally {
                    AMConnectionPool.closeResultSetandPrepStmt(rsWindows, psWindows);
                }

                // If no Windows type is found the map stays null and is passed as null to the
                // Windows query builder.
                if (!windowsTypesAvailable.isEmpty()) {
                    String availableTypesStr = String.join(",", windowsTypesAvailable);
                    displayNameToAttributeIdsMap = AttributesGlobalCache.getDisplayNameToAttributeIdsMap(availableTypesStr);
                }
            }
            
        if (!colNames.isEmpty()) {
            int tableIndex = 0;
            
            for (Object colName : colNames) {
                try {
                    long attID = Long.parseLong((String) colName);
                    String attributeDisplayName = AttributesGlobalCache.getAttributeDisplayName(attID);
                    boolean isWindowsMonitor = isWindowsMonitorAttribute(attID);
                    
                    // Each attribute gets its own derived table alias " table0", " table1" and so
                    // on; the index only advances for attributes that built without an exception.
                    String tempTableName = " table" + tableIndex;
                    String tempColumnName = "perf_" + attID;
                    String minColumn = "\"" + (tempColumnName + "_min") + "\"";
                    String maxColumn = "\"" + (tempColumnName + "_max") + "\"";
                    String avgColumn = "\"" + (tempColumnName + "_avg") + "\"";
                    String percentileColumn = "\"" + (tempColumnName + "_95thpercentile") + "\"";
                    
                    // Only the value types listed in valueTypes are selected, and the same set is
                    // added to the GROUP BY list below so selection and grouping match.
                    if (builder.valueTypes.contains("Min")) {
                        columnsToSelect.append(",");
                        columnsToSelect.append(tempTableName).append(".").append(minColumn);
                    }
                    
                    if (builder.valueTypes.contains("Max")) {
                        columnsToSelect.append(",");
                        columnsToSelect.append(tempTableName).append(".").append(maxColumn);
                    }
                    
                    if (builder.valueTypes.contains("Avg")) {
                        columnsToSelect.append(",");
                        columnsToSelect.append(tempTableName).append(".").append(avgColumn);
                    }
                    
                    if (builder.valueTypes.contains("95thPercentile")) {
                        columnsToSelect.append(",");
                        columnsToSelect.append(tempTableName).append(".").append(percentileColumn);
                    }
                    
                    StringBuffer temp;
                    
                    if (isWindowsMonitor) {
                        temp = buildWindowsMonitorQuery(attID, attributeDisplayName,  displayNameToAttributeIdsMap, periodCondition,  
                                                       minColumn, maxColumn, avgColumn, percentileColumn, tempTableName, builder.valueTypes, builder.percentileValue);
                    } else {
                        String archivedDataTable = AttributesGlobalCache.getArchievedTableName(attID);               
                        String expression = AttributesGlobalCache.getExpression(attID);
                        // periodCondition is appended directly after the attribute filter, so it
                        // is expected to begin with its own connector.
                        String whereClause = "ATTRIBUTEID = " + attID + periodCondition;
                        temp = buildPerformanceAggregateQuery(archivedDataTable, whereClause, expression, minColumn, maxColumn,
                                                            avgColumn, percentileColumn, tempTableName, builder.valueTypes, 
                                                            builder.percentileValue, "inner_" + attID);
                    }
                    
                    builder.inventoryDataQuery.append(" ");
                    builder.inventoryDataQuery.append("LEFT JOIN");
                    builder.inventoryDataQuery.append(" ");
                    builder.inventoryDataQuery.append(temp.toString());
                    builder.inventoryDataQuery.append(" ON ");
                    builder.inventoryDataQuery.append(tempTableName);
                    builder.inventoryDataQuery.append(".");
                    builder.inventoryDataQuery.append("RESID");
                    builder.inventoryDataQuery.append("=");
                    builder.inventoryDataQuery.append(module.basetable);
                    builder.inventoryDataQuery.append(".");
                    builder.inventoryDataQuery.append("RESOURCEID ");
                    
                    if (!groupByAndOrderBy.isEmpty()) {
                        if (builder.valueTypes.contains("Min")) {
                            allColumnsFormattedNames.add(" " + tempTableName + "." + minColumn);
                        }
                        if (builder.valueTypes.contains("Max")) {
                            allColumnsFormattedNames.add(" " + tempTableName + "." + maxColumn);
                        }
                        if (builder.valueTypes.contains("Avg")) {
                            allColumnsFormattedNames.add(" " + tempTableName + "." + avgColumn);
                        }
                        if (builder.valueTypes.contains("95thPercentile")) {
                            allColumnsFormattedNames.add(" " + tempTableName + "." + percentileColumn);
                        }
                    }
                    
                    tableIndex++;
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (indexOfFromMObj == -1) {
                indexOfFromMObj = builder.inventoryDataQuery.indexOf("FROM " + module.basetable);
            }
            
            // columnsToSelect starts with ", " and every column adds another ",", so dropping the
            // first character leaves exactly one leading comma before the first performance
            // column.
            builder.inventoryDataQuery.insert(indexOfFromMObj, columnsToSelect.substring(1));
            // The offset advances by the length actually inserted, one less than columnsToSelect
            // because its first character was skipped.
            indexOfFromMObj = indexOfFromMObj + columnsToSelect.length() - 1;
            AMLog.debug("### Advanced reports Query : " + builder.inventoryDataQuery.toString());
        }
        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the column key and display name for a configuration column; GENERAL# keys keep their
     * name, others become "#conf@" plus the id. On error the display name stays empty.
     */
    private Map<String, String> getConfigColumnDetails(String key) {

        Map<String, String> toReturn = new HashMap<>();
        String displayName = "";
        String columnKey = key;
        try {
            if (key.startsWith("GENERAL#")) {
                displayName = (String) ((Map) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(key)).get("displayName");
            } else {
                displayName = AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(key));
                columnKey = "#conf@" + key;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        toReturn.put("columnKey", columnKey);
        toReturn.put("displayName", displayName);
        return toReturn;
    }

    private int groupByCount = 0;
    private Map groupByIdVsColName = new HashMap<>();

    /**
     * Parses the group-by JSON into an ORDER BY clause under key "ORDERBY" and records each
     * grouped column per component id in idVsColumns; an empty map means no grouping.
     */
    private Map getGroupByWithOrder(String groupBy, Map idVsColumns) throws Exception {

        Map groupByAndOrderByData = new HashMap<>();
        if (groupBy != null && !groupBy.trim().isEmpty()) {

            JSONArray groupByArray = new JSONArray(FormatUtil.decodeSplCharacters(groupBy));
            StringBuffer orderByStringToAppend = new StringBuffer(" ORDER BY ");
            groupByCount = groupByArray.length();

            for (int i = 0; i < groupByCount; i++) {

                JSONObject dataMap = groupByArray.getJSONObject(i);
                Integer componentId = Integer.parseInt(dataMap.get("id").toString());
                String columnName = dataMap.get("columnName").toString();
                Map<String, String> configDetails = null;

                // Configuration columns are renamed to their column key before they are recorded,
                // so they match the aliases used by the config join.
                if (201 == componentId.intValue()) {
                    configDetails = this.getConfigColumnDetails(columnName);
                    columnName = configDetails.get("columnKey");
                }

                groupByIdVsColName.put(componentId, columnName);

                if (idVsColumns.containsKey(componentId)) {
                    ((Set) idVsColumns.get(componentId)).add(columnName);
                } else {
                    Set columnNames = new LinkedHashSet<>();
                    columnNames.add(columnName);
                    idVsColumns.put(componentId, columnNames);
                }

                String orderBy = dataMap.get("orderBy").toString();

                StringBuffer formattedColumnName = null;
                if (201 == componentId.intValue()) {

                    groupByDisplayNames.add(configDetails.get("columnKey"));
                    formattedColumnName = this.constructFormattedColumnNames_config(columnName);

                } else if (202 == componentId.intValue()) {

                    int typeName = MyFieldUtil.getFieldType(Integer.parseInt(columnName));
                    // A custom field with an unknown type leaves formattedColumnName null, which
                    // fails at the next use and aborts the whole method.
                    if (typeName != -1) {
                        String groupByColName = "CUSTOMFIELD" + "#" + columnName;
                        groupByDisplayNames.add(groupByColName);
                        columnName = getFieldTypeName(typeName) + "_" + columnName + ".FIELDNAME";
                        formattedColumnName = new StringBuffer().append(columnName);
                    }

                } else {

                    Component component = module.componentData.get(componentId);
                    groupByDisplayNames.add(component.inventoryData.get(columnName).displayName);
                    formattedColumnName = this.constructFormattedColumnNames(component, columnName);
                }

                allColumnsFormattedNames.add(formattedColumnName.toString());
                orderByStringToAppend.append(" ");
                orderByStringToAppend.append(formattedColumnName);
                orderByStringToAppend.append(" ");

                // Any orderBy other than asc or desc adds no direction, leaving the database
                // default.
                if (orderBy.trim().equalsIgnoreCase("asc")) {
                    orderByStringToAppend.append("asc");
                } else if (orderBy.trim().equalsIgnoreCase("desc")) {
                    orderByStringToAppend.append("desc");
                }

                orderByStringToAppend.append(" ,");
            }

            // Same trailing-comma trim as in the GROUP BY builder: each entry ends with " ,", and
            // the last comma becomes a space so the clause does not end in a dangling comma.
            orderByStringToAppend.replace(orderByStringToAppend.length() - 1, orderByStringToAppend.length(), " ");
            groupByAndOrderByData.put("ORDERBY", orderByStringToAppend);
        }

        return groupByAndOrderByData;
    }

}
