package com.calvodex.opmanager.server.advancedreports;
import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.nms.util.PureServerUtils;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedReportsUtil {
    private boolean getOnlyModelData = false;

    private Properties paginationProps=null;

    int indexOfFromMObj = -1;

    private boolean defaultCond = false;

    private Module module;
    private Map<String, InventoryProperties> customFunctions = new HashMap<>();
    private List groupByDisplayNames = new ArrayList<>();
    private Map groupByIdVsColName = new HashMap();

    private Set<String> allColumnsFormattedNames = new LinkedHashSet<>();
    private Set<String> displayNamesForResultSet = new LinkedHashSet<>();
    List headers = new ArrayList<>();

    private String getSortBy(String sortBy) {
        if(org.apache.commons.lang3.StringUtils.isNotBlank(sortBy)) {
            try {
                JSONArray sortByArray = new JSONArray(FormatUtil.decodeSplCharacters(sortBy));
                List<String> clauses = new ArrayList<>();
                for (int i = 0; i < sortByArray.length(); i++) {
                    JSONObject dataMap = sortByArray.getJSONObject(i);
                    int componentId = Integer.parseInt(String.valueOf(dataMap.opt("id")));
                    String columnName = dataMap.optString("columnName", "");
                    String orderBy = dataMap.optString("orderBy", "");

                    if (org.apache.commons.lang3.StringUtils.isBlank(columnName)) {
                        AMLog.info("AdvancedReportsUtil::getSortBy::Skipping sort by with missing column name for Component ID: " + componentId);
                        continue;
                    }

                    StringBuffer formattedColumnName = null;
                    if (201 == componentId) {
                        Map<String, String> configDetails = getConfigColumnDetails(columnName);
                        columnName = configDetails.get("columnKey");
                        formattedColumnName = constructFormattedColumnNames_config(columnName);
                    }else if(202 == componentId){
                        int typeName=MyFieldUtil.getFieldType(Integer.parseInt(columnName));
                        if(typeName!=-1) {
                            columnName=getFieldTypeName(typeName)+"_"+columnName+".FIELDNAME";
                            formattedColumnName=new StringBuffer().append(columnName);
                        }
                    } else if (module != null && module.componentData.containsKey(componentId)) {
                        Component component = module.componentData.get(componentId);
                        formattedColumnName = constructFormattedColumnNames(component, columnName);
                    }
                    if (formattedColumnName == null) {
                        AMLog.info("AdvancedReportsUtil::getSortBy::Unable to resolve column for sorting - Component ID: " + componentId + ", Column Name: " + columnName);
                        continue;
                    }
                    String order = orderBy.trim().equalsIgnoreCase("desc") ? "desc" : orderBy.trim().equalsIgnoreCase("asc") ? "asc" : "";
                    clauses.add(formattedColumnName + " " + order);
                }
                if (clauses.isEmpty()) {
                    return "";
                }
               return  " ORDER BY " + String.join(", ", clauses) + " ";
            } catch (Exception e) {
                AMLog.debug("AdvancedReportsUtil::getSortBy::Exception while parsing sortBy JSON::Exception - " + e.getMessage());
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Construct the select columns part of the query
     * @param selectedColumns -  select columns
     * @param component - component object
     */
    private void addSelectColumnsToQuery(Collection selectedColumns, Component component, StringBuffer inventoryDataQuery) {
        if (selectedColumns == null || selectedColumns.isEmpty()) {
            return;
        }
        StringBuffer columnsToAdd = new StringBuffer("");
        if (indexOfFromMObj == -1) {
            indexOfFromMObj = inventoryDataQuery.indexOf("FROM " + module.basetable);
        }
        for (Object columnName : selectedColumns) {
            try {
                InventoryProperties inventoryProperties = component.inventoryData.get(columnName);
                if (!inventoryProperties.filterValues.isEmpty()) {
                    customFunctions.put(inventoryProperties.displayName, inventoryProperties);
                }
                else if (inventoryProperties.isCustomFunction) {
                    customFunctions.put(inventoryProperties.displayName, inventoryProperties);
                }
                displayNamesForResultSet.add(inventoryProperties.displayName);
                StringBuffer formattedColumnname = this.constructFormattedColumnNames(component, columnName.toString());
                allColumnsFormattedNames.add(formattedColumnname.toString());

                columnsToAdd.append(" ,");
                columnsToAdd.append(formattedColumnname);
                columnsToAdd.append(" as ");
                columnsToAdd.append("\"");
                columnsToAdd.append(inventoryProperties.displayName);
                columnsToAdd.append("\" ");
            } catch (Exception e) {
                AMLog.debug("Column Name not found in the inventory Properties Object of the component table name : " + component.sourceTable + e);
            }
        }
        inventoryDataQuery.insert(indexOfFromMObj, columnsToAdd);
        indexOfFromMObj += columnsToAdd.length();
    }

    /**
     * Adds the filters into the builder's filtersMap and collects the statement values and types
     * @param filters - filter Components selected in the report
     * @throws JSONException
     */
    private void addIntoFiltersMap(JSONObject filters, AdvancedReportBuilder builder) throws JSONException {
        if (filters != null) {
            Iterator componentIds = filters.keys();
            while (componentIds.hasNext()) {
                String componentId = componentIds.next().toString();
                JSONArray filterArray = (JSONArray) filters.get(componentId);
                int length = filterArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject filterObject = (JSONObject) filterArray.get(i);
                    String filterId = filterObject.get("filterId").toString();
                    String value = filterObject.get("value").toString();
                    String columnName = filterObject.get("columnName").toString();
                    String filterQuery = "";
                    String columnType = "";
                    if (String.valueOf(201).equals(componentId)) {
                        filterQuery = getFilterQuery_config(filterObject).toString();
                        columnType = "text";
                    }else if(String.valueOf(202).equals(componentId)){
                        columnType="text";
                        filterQuery=buildFilterQueryForCustomField(filterObject);
                    } else {
                        Component componentData = module.componentData.get(Integer.parseInt(componentId));
                        InventoryProperties inventoryProperties = componentData.inventoryData.get(columnName);
                        filterQuery = getFilterQuery(componentData, filterObject).toString();
                        columnType = inventoryProperties.columnType;
                    }
                    builder.filtersMap.put(filterId, filterQuery);
                    if(filterObject.get("operator").toString().contains("contains")) {
                        value = addModifiedColumnNameIntoFiltersForLike(value);
                    }
                    if (builder.filtersMap.containsKey("values")) {
                        ((Map)builder.filtersMap.get("values")).put(filterId,value);
                        ((Map)builder.filtersMap.get("types")).put(filterId,columnType);
                    } else {
                        Map valuesMap = new HashMap();
                        valuesMap.put(filterId,value);
                        builder.filtersMap.put("values",valuesMap);
                        Map typeMap = new HashMap();
                        typeMap.put(filterId,columnType);
                        builder.filtersMap.put("types",typeMap);
                    }
                }
            }
            Map values =(Map)builder.filtersMap.get("values");
            if(values != null && values.size() != 0) {
                for(int i=1; i<=values.size(); i++) {
                    Object valueObj = values.get(String.valueOf(i));
                    Object typeObj = ((Map)builder.filtersMap.get("types")).get(String.valueOf(i));
                    if (valueObj instanceof String && ((String) valueObj).startsWith("[") && ((String) valueObj).endsWith("]")) {
                        JSONArray arr = new JSONArray((String) valueObj);
                        for (int j = 0; j < arr.length(); j++) {
                            builder.stmtValues.add(arr.get(j));
                            builder.stmtTypes.add(typeObj);
                        }
                    } else {
                        builder.stmtValues.add(valueObj);
                        builder.stmtTypes.add(typeObj);
                    }
                }
            }
        }
    }

    /**
     * Adds filters to query
     * @param filters- applied filters
     * @throws Exception
     */
    private void addFilters(JSONObject filters,AdvancedReportBuilder builder) throws Exception {
        if (filters != null && builder.filtersMap !=null) {
            StringBuffer filtersStringToAppend;
            if (!defaultCond) {
                filtersStringToAppend = new StringBuffer(" WHERE ");
            } else {
                filtersStringToAppend = new StringBuffer(" AND ");
            }
            if (filters.has("filters")) {
                int criteriaCount = Integer.parseInt(filters.get("filterCount").toString());
                String filtersPattern = null;
                Matcher matchedData = null;
                boolean isMutlipleFilters = filters.has("filtersPattern");
                if (isMutlipleFilters) {
                    filtersPattern = filters.get("filtersPattern").toString();
                    String regex = "(AND|OR)";
                    Pattern patternToMatch = Pattern.compile(regex);
                    matchedData = patternToMatch.matcher(filtersPattern);
                }
                int i = 1;
                int oldEndPosition = 0;
                do {
                    String filterId = null;
                    String key = i + "";
                    String sdata = builder.filtersMap.get(key).toString();
                    if (filtersPattern != null) {
                        if (matchedData.find()) {
                            filterId = filtersPattern.substring(oldEndPosition, matchedData.start());
                            oldEndPosition = matchedData.end();
                            filtersStringToAppend.append(" ");
                            filtersStringToAppend.append(filterId.replace(key, sdata));
                            filtersStringToAppend.append(filtersPattern, matchedData.start(), matchedData.end());
                            filtersStringToAppend.append(" ");
                        } else {
                            filterId = filtersPattern.substring(oldEndPosition);
                            filtersStringToAppend.append(filterId.replace(key, sdata));
                        }
                    } else {
                        filtersStringToAppend.append(sdata);
                    }
                    filtersStringToAppend.append(" ");
                    i++;
                    criteriaCount--;
                } while (isMutlipleFilters && criteriaCount > 0);
                builder.inventoryDataQuery.append(filtersStringToAppend);
                return;
            }
        }
    }

    /**
     * Builds the column reference used in the query for the given component column
     * @param component - component Object
     * @param columnName- column NAme Of the Table
     * @return StringBuffer of Column Format
     */
    protected StringBuffer constructFormattedColumnNames(Component component, String columnName) {
        StringBuffer buffer = new StringBuffer("");
        try {
            InventoryProperties inventoryProperties = component.inventoryData.get(columnName);
            buffer.append(" ");
            if(!columnName.contains(".")) {
                buffer.append(component.sourceTable);
                buffer.append(".");
            }
            if (inventoryProperties.isFunction) {
                buffer.append("\"");
                buffer.append(inventoryProperties.displayName);
                buffer.append("\"");
            }
            else {
                buffer.append(columnName);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Returns the filter query for a configuration column
     * @param filter - filter
     * @return StringBuffer filter Query
     * @throws JSONException
     */
    protected StringBuffer getFilterQuery_config(JSONObject filter) throws JSONException {
        String columnName = filter.get("columnName").toString();
        if (!columnName.startsWith("GENERAL#")) {
            columnName = "#conf@"+columnName;
        }
        String value = filter.get("value").toString();
        boolean isMultiSelectField = false;
        int valueCount = 1;
        if (value.startsWith("[") && value.endsWith("]")) {
            JSONArray arr = new JSONArray(value);
            isMultiSelectField = true;
            valueCount = arr.length();
        }
        StringBuffer buffer = this.constructFormattedColumnNames_config(columnName);
        String operator = filter.get("operator").toString().toLowerCase();
        this.appendOperatorCondition(buffer, operator, isMultiSelectField, valueCount);
        return buffer;
    }

    protected StringBuffer constructFormattedColumnNames_config(String columnName) {
        StringBuffer buffer = new StringBuffer("");
        try {
            buffer.append(" ");
            buffer.append("\"").append(columnName.replace("\"", "\"\"")).append("\"");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Returns the filter query as StringBuffer
     * @param component - component
     * @param filter- filter
     * @return StringBuffer filter Query
     * @throws JSONException
     */
    protected StringBuffer getFilterQuery(Component component, JSONObject filter) throws JSONException {
        return this.getFilterQuery(component, filter, false);
    }

    /**
     * Returns the filter query as StringBuffer
     * @param component - component
     * @param filter- filter
     * @param isAvailability- boolean isAvailability
     * @return StringBuffer filter Query
     * @throws JSONException
     */
    protected StringBuffer getFilterQuery(Component component, JSONObject filter, boolean isAvailability) throws JSONException {
        String columnName = filter.get("columnName").toString();
        String value = filter.get("value").toString();
        boolean isMultiSelectField = false;
        int valueCount = 1;
        if (value.startsWith("[") && value.endsWith("]")) {
            JSONArray arr = new JSONArray(value);
            isMultiSelectField = true;
            valueCount = arr.length();
        }
        StringBuffer buffer = this.constructFormattedColumnNames(component, columnName);
        if (isAvailability) {
            buffer = new StringBuffer(DBQueryUtil.getDBQuery("am.adv.reports.roundcondition.text", new String[]{buffer.toString()}));
        }
        String operator = filter.get("operator").toString().toLowerCase();
        this.appendOperatorCondition(buffer, operator, isMultiSelectField, valueCount);
        return buffer;
    }

    /**
     * The additional wild characters are added as like operator is used in the generated query
     * @param value- value in the filter
     * @return string value
     */
    protected String addModifiedColumnNameIntoFiltersForLike(String value) {
        StringBuffer modifiedFilterValue = new StringBuffer("");
        modifiedFilterValue.append("%");
        modifiedFilterValue.append(value);
        modifiedFilterValue.append("%");

        return modifiedFilterValue.toString();
    }

    private StringBuffer getCountForQueryForPagination(StringBuffer query) {
        if (getOnlyModelData && !module.baseColumns.isEmpty()) {
            int indexOfMO = query.indexOf("FROM "+module.basetable);
            return query.replace(0, indexOfMO, "SELECT count("+module.basetable +"."+ module.baseColumns.get(0)+") ");//No I18N
        } else {
            return query;
        }
    }

    private StringBuffer addLimitToInventoryQuery(AdvancedReportBuilder builder) {
        StringBuffer inventoryDataQuery = builder.inventoryDataQuery;
        if (paginationProps != null && !getOnlyModelData) {
            int offset = Integer.parseInt(paginationProps.get("fetchFromRowNumber").toString());
            int limit = Integer.parseInt(paginationProps.get("rowsToFetch").toString());

            if (PureServerUtils.getDatabaseName().equals("MSSQL")) {
                inventoryDataQuery.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY ");
                builder.stmtTypes.add("NUMERIC");
                builder.stmtValues.add(offset-1);
                builder.stmtTypes.add("NUMERIC");
                builder.stmtValues.add(limit);
            } else {
                inventoryDataQuery.append(" LIMIT ? OFFSET ? ");
                builder.stmtTypes.add("NUMERIC");
                builder.stmtValues.add(limit);
                builder.stmtTypes.add("NUMERIC");
                builder.stmtValues.add(offset-1);
            }
        }
        return inventoryDataQuery;
    }

    public Map initHeader(AdvancedReportBuilder builder) {
        Map toRet = new HashMap();
        try {
            int totalColumns = 0;
            int deviceNameIndex = -1;
            if (groupByDisplayNames != null && !groupByDisplayNames.isEmpty()) {
                for (Object displayname : groupByDisplayNames) {
                    totalColumns++;
                    for (Object id : groupByIdVsColName.keySet()) {
                        if (id.toString().equals("1") && groupByIdVsColName.get(id).toString().equals("DISPLAYNAME")) {
                            deviceNameIndex = headers.size();
                            break;
                        }
                    }
                    headers.add(FormatUtil.getString(getColumnDisplayName(displayname.toString())));
                }
            }
            List groupingHeaders = new ArrayList();
            String headerSequence = builder.headerSequence;
            if (headerSequence != null && !headerSequence.isEmpty()) {
                List headerSeq = JSONArrayToList(new JSONArray(FormatUtil.decodeSplCharacters(headerSequence)));
                for (Object headersMap : headerSeq) {
                    String tableId = ((Map) headersMap).get("tableId").toString();
                    String columnName = ((Map) headersMap).get("value").toString();
                    if (String.valueOf(201).equals(tableId)) {
                        String headerName = columnName;
                        if(!headerName.startsWith("GENERAL#")){
                            headerName="#conf@"+headerName;
                        }
                        headerName = FormatUtil.getString(getColumnDisplayName(headerName));
                        if (!headers.contains(headerName)) {
                            headers.add(headerName);
                        }
                        continue;
                    } else if (String.valueOf(1000).equals(tableId)) {
                        String headerName = columnName;
                        headerName = FormatUtil.getString(getPerfColumnName(columnName));
                        if (!headers.contains(headerName)) {
                            Set<String> valueTypesSet = new LinkedHashSet<>(StringUtils.isNotBlank(builder.valueTypes) ? Arrays.asList(builder.valueTypes.split(",")) : new LinkedHashSet<>());
                            int numberOfColumns = valueTypesSet.size();
                            if(numberOfColumns>1){
                                String startColumnName = null;
                                for (String valueType : valueTypesSet) {
                                    String trimmedValueType = valueType.trim();
                                    String headerSuffix;
                                    if ("95thPercentile".equals(trimmedValueType)) {
                                        int pValue = (builder.percentileValue != null && builder.percentileValue>0 && builder.percentileValue<=99) ? builder.percentileValue : 95;
                                        String ordinalSuffix = getOrdinalSuffix(pValue);
                                        headerSuffix ="$-$" + pValue + ordinalSuffix + " " + FormatUtil.getString("am.webclient.reports.percentile");
                                    } else {
                                        headerSuffix ="$-$" + trimmedValueType;
                                    }

                                    if (startColumnName == null) {
                                        startColumnName = headerName +" "+headerSuffix;
                                    }
                                    headers.add(headerName+" "+headerSuffix);
                                }
                                if(startColumnName != null) {
                                    Map<String, String> innerMap = new HashMap<>();
                                    innerMap.put("numberOfColumns", String.valueOf(numberOfColumns));
                                    innerMap.put("titleText", headerName);
                                    innerMap.put("startColumnName", startColumnName);
                                    groupingHeaders.add(innerMap);
                                }
                            } else if(numberOfColumns==1){
                                String singleValueType = valueTypesSet.iterator().next();
                                if(singleValueType != null && !singleValueType.trim().isEmpty()){
                                    if ("95thPercentile".equals(singleValueType.trim())) {
                                        int pValue = (builder.percentileValue != null && builder.percentileValue>0 && builder.percentileValue<=99) ? builder.percentileValue : 95;
                                        String ordinalSuffix = getOrdinalSuffix(pValue);
                                        headerName = headerName + " - " + pValue + ordinalSuffix + " " + FormatUtil.getString("am.webclient.reports.percentile");
                                    } else {
                                        headerName = headerName + " - " + singleValueType.trim();
                                    }
                                    headers.add(headerName);
                                }
                            }
                        }
                        continue;
                    } else if(String.valueOf(202).equals(tableId)){
                        String headerName =FormatUtil.getString(MyFieldUtil.getMyField(Integer.parseInt(columnName)).getDisplayName());
                        if(!headers.contains(headerName)){
                            headers.add(headerName);
                        }
                    }
                    if (tableId.equals("1") && columnName.equals("DISPLAYNAME") && deviceNameIndex == -1) {
                        deviceNameIndex = headers.size();
                    }
                    Module moduleWithPerfData = new Module();
                    getModuleData(builder.moduleId, null, moduleWithPerfData);
                    Map<Integer, Component> componentData = moduleWithPerfData.componentData;
                    if (componentData.containsKey(Integer.parseInt(tableId)) && componentData.get(Integer.parseInt(tableId)).inventoryData.containsKey(columnName)) {
                        String displayName = componentData.get(Integer.parseInt(tableId)).inventoryData.get(columnName).displayName;
                        if (!groupByDisplayNames.contains(displayName)) {
                            totalColumns++;
                            String translatedName = FormatUtil.getString(displayName);
                            headers.add(translatedName);
                        }
                    } else {
                        AMLog.debug("Column Name not found in the inventory Properties Object , hence not adding in headers : ");
                    }
                }
            }
            toRet.put("groupHeader", groupingHeaders);
            toRet.put("totalColumns", totalColumns);
            toRet.put("deviceNameIndex", deviceNameIndex);
        } catch (Exception ex) {
            AMLog.debug("Exception in init Header " + ex);
        }
        return toRet;
    }

    /**
     * Sets the PreparedStatement values
     * @param ps
     * @throws Exception
     */
    public void setPSValues(PreparedStatement ps,final AdvancedReportBuilder builder) throws Exception {
        if (builder.stmtValues.size() != 0 && !builder.stmtValues.isEmpty()) {
            int size = builder.stmtValues.size();
            int index = 1;
            for (int i = 0; i < size; i++) {
                if (builder.stmtTypes.size() != 0 && !builder.stmtTypes.isEmpty()) {
                    String type = (String) builder.stmtTypes.get(i);
                    switch (type) {
                        case "DOUBLE":
                            ps.setDouble(index, Double.parseDouble(builder.stmtValues.get(i).toString()));
                            break;
                        case "NUMERIC":
                            ps.setLong(index, Long.parseLong(builder.stmtValues.get(i).toString()));
                            break;
                        default:
                            ps.setString(index, String.valueOf(builder.stmtValues.get(i)));
                    }
                    index++;
                }
           }
        }
    }

    /**
     *
     * @param columnAlias -To check if column Alias is contained in the customFunction Map
     * @param columnValue
     * @return  the value to display for the column
     */
    private Object getDisplayableColumnValue(String columnAlias, Object columnValue) {
        if (customFunctions.containsKey(columnAlias)) {
            InventoryProperties inventoryProperties = customFunctions.get(columnAlias);
            if (inventoryProperties.isCustomFunction) {
                return AdvancedReportsCustomFunctions.customFunctions(inventoryProperties.functionName, columnValue);
            }
                if (inventoryProperties.filterValues.containsKey(columnValue.toString())) {
                    return FormatUtil.getString(inventoryProperties.filterValues.get(columnValue.toString()).toString());
                }
        }
        return columnValue;
    }

    private void addToHeaderKeyVsTypeMap(Map headerKeyVsTypeMap, String key, int type) {
        if (headerKeyVsTypeMap != null && !headerKeyVsTypeMap.containsKey(FormatUtil.getString(key))) {
            if (customFunctions.containsKey(key)) {
                InventoryProperties inventoryProperties = customFunctions.get(key);
            if (inventoryProperties.isCustomFunction) {
                switch (inventoryProperties.functionName) {
                    case "TIMESTAMP":
                    case "MAPPOSITION":
                    case "READABLETIMEFORMAT":
                        type = -9;
                        break;
                    default:
                        break;
                }
            }
        }
        headerKeyVsTypeMap.put(FormatUtil.getString(key), type);
        }
    }
}
