package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.customfields.SingleMyField;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.function.BiFunction;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedReportsUtil {

    private Module module;

    /**
     * Marks the row at startingIndex as the start of a group for columnAlias, storing its rowspan
     * under groupingData and adding to any groupings the row already has.
     */
    private void addGroupByDataIntoInventoryList(List inventoryList, Map dataMap) {
        String columnAlias = (String) dataMap.get("columnAlais");
        Integer startingIndex = (Integer) dataMap.get("startingIndex");

        Map inventoryProperties = (Map) inventoryList.get(startingIndex);
        Map rowSpan = new HashMap();
        rowSpan.put("rowspan", dataMap.get("rowspan"));

        if (inventoryProperties.containsKey("groupingData")) {
            Map groupingData = (Map) inventoryProperties.get("groupingData");
            groupingData.put(columnAlias, rowSpan);
        } else {
            Map groupingData = new HashMap();
            groupingData.put(columnAlias, rowSpan);
            inventoryProperties.put("groupingData", groupingData);
        }
    }

    /**
     * Converts nested JSON arrays and objects recursively into Vectors and Properties so the rest
     * of the code can use plain collections.
     */
    public List JSONArrayToList(JSONArray jsonArr) throws Exception {
        List list = new Vector();
        int size = jsonArr.length();
        for (int i = 0; i < size; i++) {
            Object value = jsonArr.get(i);
            if (value instanceof JSONArray) {
                value = JSONArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = JSONObjectToMap((JSONObject) value);
            }
            if (value instanceof String) {
                list.add((String) value);
            } else {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * Properties is used as a general map here; nested values are lists or Properties, not
     * strings.
     */
    public Properties JSONObjectToMap(JSONObject jsonObj) throws Exception {
        Properties map = new Properties();
        Iterator keys = jsonObj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = jsonObj.get(key);
            if (value instanceof JSONObject) {
                value = JSONObjectToMap((JSONObject) value);
            } else if (value instanceof JSONArray) {
                value = JSONArrayToList((JSONArray) value);
            }
            map.put(String.valueOf(key), value);
        }
        return map;
    }


    /**
     * Plugin requests are cleaned of deleted custom field references before being turned into the
     * edit model; other requests pass their parameters unchanged.
     */
    public Map editAdvancedReport(HttpServletRequest request) throws JSONException {
        Map<String, String> params = new HashMap<>();
        if (PluginUtil.isPlugin()) {
            handleDynamicUpdateForPlugin(request, params);
            handleWindowsAttributeDeduplicationForPlugin(request, params);
        } else {
            addReportDetailsToMap(request, params);
        }
        return editAdvancedReport(params);
    }

    private static void addReportDetailsToMap(HttpServletRequest request, Map<String, String> params) {
        params.put("groupBy", request.getParameter("groupBy"));
        params.put("sortBy", request.getParameter("sortBy"));
        params.put("show", request.getParameter("show"));
        params.put("valueTypes", request.getParameter("valueTypes"));
        params.put("percentileValue", request.getParameter("percentileValue"));
        params.put("filtersData", request.getParameter("filtersData"));
        params.put("selectedColumns", request.getParameter("selectedColumns"));
        params.put("headerSequence", request.getParameter("headerSequence"));
    }

    /**
     * Only used in plugin mode. With no deleted ids the parameters are copied as they are;
     * otherwise each one is cleaned of references to deleted custom fields, and any that end up
     * empty are left out of params.
     */
    private void handleDynamicUpdateForPlugin(HttpServletRequest request, Map<String, String> params) {
        Set<String> deletedIds = getDeletedIds(request);
        try {
            if (!deletedIds.isEmpty()) {
                String groupBy = processParamWithDeletedIds(request.getParameter("groupBy"), deletedIds, wrapCleaner(ReportConfigCleaner::processGroupByAndSortBy), "[]");
                if (groupBy != null) {
                    params.put("groupBy", groupBy);
                }
                String sortBy = processParamWithDeletedIds(request.getParameter("sortBy"), deletedIds, wrapCleaner(ReportConfigCleaner::processGroupByAndSortBy), "[]");
                if (sortBy != null) {
                    params.put("sortBy", sortBy);
                }
                String filtersData = processParamWithDeletedIds(request.getParameter("filtersData"), deletedIds, wrapCleaner(ReportConfigCleaner::removeFilterByColumnName), "{}");
                if (filtersData != null) {
                    params.put("filtersData", filtersData);
                }
                String selectedColumns = processParamWithDeletedIds(request.getParameter("selectedColumns"), deletedIds, wrapCleaner(ReportConfigCleaner::processSelectedColumnsForCustomField), "{}");
                if (selectedColumns != null) {
                    params.put("selectedColumns", selectedColumns);
                }
                String headerSequence = processParamWithDeletedIds(request.getParameter("headerSequence"), deletedIds, wrapCleaner(ReportConfigCleaner::processHeaderSequenceForCustomFields), "[]");
                if (headerSequence != null) {
                    params.put("headerSequence", headerSequence);
                }
            } else {
                addReportDetailsToMap(request, params);
            }
        } catch (Exception e) {
            AMLog.debug("AdvancedReportsUtil::handleDynamicUpdateForPlugin::Exception occurred while cleaning config for these deleted ids:: "
                    + deletedIds + " ::Exception::" + e.getMessage());
        }
    }

    /**
     * Returns the custom field ids selected under component 202 that no longer exist in
     * AM_MYFIELDS_METADATA. On any failure it returns what was collected so far, possibly empty,
     * which makes the caller keep the request values unchanged.
     */
    private static Set<String> getDeletedIds(HttpServletRequest request) {
        Set<String> deletedIds = new HashSet<>();
        Set<String> availableFieldIds = new HashSet<>();
        ResultSet rs = null;
        try {
            String reportParamSql = "SELECT distinct(FIELDID) FROM AM_MYFIELDS_METADATA";
            rs = AMConnectionPool.executeQueryStmt(reportParamSql);
            while (rs.next()) {
                availableFieldIds.add(rs.getString("FIELDID"));
            }
            String columnsStr = request.getParameter("selectedColumns");
            JSONObject colObj = new JSONObject(columnsStr);
            // Component 202 holds the selected custom field ids
            JSONArray selectFieldIds = colObj.has(String.valueOf(202))
                    ? colObj.getJSONArray(String.valueOf(202))
                    : new JSONArray();
            for (int i = 0; i < selectFieldIds.length(); i++) {
                String id = selectFieldIds.getString(i);
                if (!availableFieldIds.contains(id)) {
                    deletedIds.add(id);
                }
            }
        } catch (Exception e) {
            AMLog.debug("AdvancedReportsUtil::getDeletedIds::Exception occurred while fetching deleted custom Field Ids::Exception::" + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return deletedIds;
    }

    /**
     * Returns null when the value is missing, or when removing every deleted id leaves it blank or
     * equal to emptyValue ("[]" or "{}"), so the caller then leaves that key out of params. The
     * contains test is a plain substring match, so the cleaner may also be called for ids that
     * only occur inside longer numbers.
     */
    private String processParamWithDeletedIds(String paramValue, Set<String> deletedIds, BiFunction<String, String, String> cleaner, String emptyValue) {
        if (paramValue != null && !deletedIds.isEmpty()) {
            for (String deletedId : deletedIds) {
                if (paramValue.contains(deletedId)) {
                    try {
                        paramValue = cleaner.apply(paramValue, deletedId);
                    } catch (Exception e) {
                        AMLog.debug("AdvancedReportsUtil::processParamWithDeletedIds::Exception occurred while processing a report parameter value by removing references for deleted IDs::Field Id::" + deletedId + "::Exception::" + e.getMessage());
                    }
                }
            }
            if (paramValue == null || paramValue.trim().isEmpty() || paramValue.equals(emptyValue)) {
                return null;
            }
        } else if (paramValue != null) {
            return paramValue;
        } else {
            return null;
        }
        return paramValue;
    }

    /**
     * A failing cleaner logs and returns the value unchanged, so one bad id does not stop the
     * others from being removed.
     */
    static BiFunction<String, String, String> wrapCleaner(BiFunction<String, String, String> func) {
        return (val, id) -> {
            try {
                return func.apply(val, id);
            } catch (Exception e) {
                AMLog.debug("AdvancedReportsUtil::wrapCleaner::Exception occurred while handling deletion for Field Id::" + id + "::Exception::" + e.getMessage());
                return val;
            }
        };
    }

    /**
     * Builds the edit-page model from raw report parameters. Every lookup uses module 7, and
     * failures while building columns or headers are only printed, so callers may get a partial
     * map.
     */
    public Map editAdvancedReport(Map<String, String> params) throws JSONException {
        Map toRet = new HashMap();
        if (params.get("groupBy") != null) {
            String groupBy = FormatUtil.decodeSplCharacters(params.get("groupBy"));
            toRet.put("selectedGroupBy", groupBy);
        }
        if (params.get("show") != null) {
            toRet.put("viewRecords", params.get("show"));
        }
        if (params.get("sortBy") != null) {
            String sortBy = FormatUtil.decodeSplCharacters(params.get("sortBy"));
            toRet.put("selectedSortBy", sortBy);
        }
        if (params.get("valueTypes") != null) {
            String valueTypes = FormatUtil.decodeSplCharacters(params.get("valueTypes"));
            toRet.put("selectedValueTypes", valueTypes);
        }
        if (params.get("percentileValue") != null) {
            toRet.put("selectedPercentileValue", params.get("percentileValue"));
        }
        if (params.get("name") != null) {
            toRet.put("name", params.get("name"));
        }
        if (params.get("description") != null) {
            toRet.put("description", params.get("description"));
        }
        String moduleId = "7";
        if (params.get("filtersData") != null) {
            JSONObject criteria = new JSONObject(FormatUtil.decodeSplCharacters(params.get("filtersData")));
            if (criteria.has("filters")) {
                try {
                JSONObject selectedCriteria = (JSONObject) criteria.get("filters");
                // module is a local that hides the field of the same name.
                Module module = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(moduleId));
                for (Iterator keys = selectedCriteria.keys(); keys.hasNext(); ) {
                    Integer componentId = Integer.parseInt((keys.next()).toString());
                    List filterList = JSONArrayToList((JSONArray) selectedCriteria.get(componentId.toString()));
                    for (int i = 0; i < filterList.size(); i++) {
                        Map filtersMap = (Map) filterList.get(i);
                        String columnName = (String) filtersMap.get("columnName");
                        String columnId = "";
                        if (module.componentData.containsKey(componentId)) {
                            // Components known to the module map the filter column name to its
                            // column id; other components, such as 201, use the column name itself
                            // as the id.
                            columnId = module.componentData.get(componentId).inventoryData.get(columnName).columnID;
                        } else {
                            columnId = columnName;
                        }
                        ((Map) filterList.get(i)).put("columnId", columnId);
                    }
                    selectedCriteria.put(String.valueOf(componentId), filterList);
                }
                criteria.put("filters", selectedCriteria);
                }
                catch(Exception e){
                    AMLog.debug("CustomReportUtil ::: Issue in column Id set for Advanced Report filters "+e);
                }
            }
            try {
                toRet.put("selectedFilters", criteria.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // selectedColumns and headerSequence have no null check; a missing value fails inside the
        // try below and leaves toRet without column and header data.
        String selectedColumns = FormatUtil.decodeSplCharacters(params.get("selectedColumns"));
        String headerSequence = FormatUtil.decodeSplCharacters(params.get("headerSequence"));
        try {
            
            Map selectedColumnsData = new HashMap();
            JSONObject selectedCols = new JSONObject(selectedColumns);
            for (Iterator keys = selectedCols.keys(); keys.hasNext();) {
                Integer componentId = Integer.parseInt((keys.next()).toString());
                List columnNames = JSONArrayToList((JSONArray) selectedCols.get(componentId.toString()));
                selectedColumnsData.put(componentId, columnNames);
            }
            AdvancedReportsUtil advUtil = new AdvancedReportsUtil();
            Module moduleData = new Module();
            // getModuleData fills moduleData, which the header loop below reads for display names
            // and column ids.
            toRet.putAll(advUtil.getModuleData(moduleId, selectedColumnsData, moduleData));           
           
            List headerSeq = JSONArrayToList(new JSONArray(headerSequence));
            List headersToRet = new ArrayList();
            // Headers whose column cannot be resolved are dropped, so headerSequence holds only
            // columns that still exist, in their original order.
            for (Object headerDataMap : headerSeq) {
                Map headersMap = (Map) headerDataMap;
                String tableId = headersMap.get("tableId").toString();
                String columnName = headersMap.get("value").toString();
                if (moduleData.componentData.containsKey(Integer.parseInt(tableId))) {
                    if (moduleData.componentData.get(Integer.parseInt(tableId)).inventoryData.containsKey(columnName)) {
                        headersMap.put("displayName", FormatUtil.getString(moduleData.componentData.get(Integer.valueOf(Integer.parseInt(tableId))).inventoryData.get(columnName).displayName));
                        headersMap.put("isSelected", "true");
                        headersMap.put("columnId", moduleData.componentData.get(Integer.parseInt(tableId)).inventoryData.get(columnName).columnID);
                        headersToRet.add(headersMap);
                        headersMap.put("tableId", tableId.toString());
                    } else {
                        AMLog.debug("Column Name not found in the inventory Properties Object , hence not adding in headers  ");
                    }
                } else if (String.valueOf(201).equals(tableId)) {
                    String displayname = "";
                    if (columnName.startsWith("GENERAL#")) {
                        // A GENERAL# key absent from the cache gives null details and throws,
                        // which aborts all remaining headers.
                        Map attributeDetails = (Map) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(columnName);
                        displayname = (String) attributeDetails.get("displayName");
                    } else {
                        displayname = FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(columnName)));
                    }
                    headersMap.put("displayName", FormatUtil.getString(displayname));
                    headersMap.put("isSelected", "true");
                    headersMap.put("columnId", columnName);
                    headersToRet.add(headersMap);
                    headersMap.put("tableId", tableId.toString());
                } else if (String.valueOf(1000).equals(tableId)) {
                    String displayname = getPerfColumnName(columnName);
                    if (displayname != null) {
                        headersMap.put("displayName", FormatUtil.getString(displayname));
                        headersMap.put("isSelected", "true");
                        headersMap.put("columnId", columnName);
                        headersToRet.add(headersMap);
                        headersMap.put("tableId", tableId.toString());
                    }
                }
                else if(String.valueOf(202).equals(tableId)){
                    // A custom field id that no longer resolves returns null and the header is
                    // skipped instead of failing.
                    SingleMyField fieldObj = MyFieldUtil.getMyField(Integer.parseInt(columnName));
                    if (fieldObj != null)
                    {
                        String displayname = fieldObj.getDisplayName();
                        if ( displayname != null) {
                            headersMap.put("displayName", FormatUtil.getString(displayname));
                            headersMap.put("isSelected", "true");
                            headersMap.put("columnId", columnName);
                            headersToRet.add(headersMap);
                            headersMap.put("tableId", tableId);
                        }
                    }
                }
            }
            toRet.put("headerSequence", headersToRet);
            toRet.put("moduleID", moduleId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return toRet;
    }


    /**
     * Returns true only when every part of the report request refers to known columns and values
     * in range; any exception returns false. As a side effect, filters on selected columns are
     * removed from the local filtersData object.
     */
    public boolean isAuthorisedAdvancedReportColumn(HttpServletRequest request) throws Exception {
        try {
            String moduleId = request.getParameter("moduleId");
            // Only module 7 passes; editAdvancedReport also uses 7 for every lookup.
            if (moduleId == null || moduleId.equals("") || !("7".equals(moduleId))) {
                AMLog.debug("Advanced Reports Validation : Improper Module ID : " + moduleId);
                return false;
            }

            String filtersData = request.getParameter("filtersData");
            JSONObject filterObject = null;
            if (filtersData != null && !filtersData.isEmpty()) {
                JSONObject filter = new JSONObject(filtersData);
                if (filter.has("filters")) {
                    filterObject = (JSONObject) filter.get("filters");
                }
            }
            // A missing or malformed selectedColumns makes the constructor throw, and the catch
            // returns false; the equals check after it never matches a JSONObject.
            JSONObject selectedColumns = new JSONObject(request.getParameter("selectedColumns"));
            if (selectedColumns == null || selectedColumns.equals("")) {
                return false;
            }
            Set<String> generalAttributes = APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().keySet();
            for (Iterator keys = selectedColumns.keys(); keys.hasNext();) {
                String key = keys.next().toString();
                if ((key == null) || ("".equals(key))) {
                    AMLog.debug("Advanced Reports Validation : selectedColumns : " + selectedColumns);
                    return false;
                }
                Integer componentId = Integer.parseInt(key);
                List columnNames = JSONArrayToList((JSONArray) selectedColumns.get(componentId.toString()));
                switch (componentId) {
                    case 201:
                    case 1000:
                    case 202:
                        for (Iterator iterator = columnNames.iterator(); iterator.hasNext();) {
                            Object column = iterator.next();
                            if ("".equals(column.toString())) {
                                return false;
                            }
                            // Columns of 201, 1000 and 202 are either GENERAL# keys known to the
                            // config attribute cache or numeric ids; any other value rejects the
                            // whole request.
                            if (column.toString().startsWith("GENERAL#")) {
                                if (!generalAttributes.contains(column.toString())) {
                                    AMLog.debug("Advanced Reports Validation : column : " + column);
                                    return false;
                                }
                            } else {
                                try {
                                    AMSecurityUtil.parseLong(column.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return false;
                                }
                            }
                        }
                        break;
                    default:
                        // Any component other than 201, 1000 and 202 must exist in module 7 and
                        // may select only its own inventory column names; an unknown id throws and
                        // fails validation through the outer catch.
                        Module module = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(moduleId));
                        Component component = module.componentData.get(componentId);
                        Set columnNameList = component.inventoryData.keySet();
                        if (!(columnNameList.containsAll(columnNames))) {
                            return false;
                        }
                        break;
                }
                // Filters on already validated columns are dropped; i counts removals so indices stay aligned
                if (filterObject != null && filterObject.has(componentId.toString())) {
                    // The loop reads from a copy built from the string form, so removals from the
                    // live array in filterObject do not shift the elements being read.
                    JSONArray filterArray = new JSONArray((filterObject.get(componentId.toString())).toString());
                    int size = filterArray.length();
                    // j walks the copied array while i counts removals, so j-i is the current
                    // position of the same element in the live array; removing the first and third
                    // of three filters removes live indices 0 then 1.
                    for (int i = 0, j = 0; j < size; j++) {
                        JSONObject filters = (JSONObject) filterArray.get(j);
                        String filterColumnName = filters.get("columnName").toString();
                        if (filterColumnName!=null && columnNames.contains(filterColumnName)) {
                            ((JSONArray) filterObject.get(componentId.toString())).remove(j-i);
                            i++;
                        }
                    }
                }
            }
            
            // Filters still left here point at columns that were not selected, so each one is
            // checked on its own terms: custom attribute ids for 201, inventory columns of the
            // module for every other component.
            if(filterObject != null && filterObject.length() > 0)
            {
                Module module = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(moduleId));

                for (Iterator ids = filterObject.keys(); ids.hasNext();) {

                    String filterId = (String) ids.next();
                    JSONArray filterArray = (JSONArray) filterObject.get(filterId);
                    if (filterArray != null && filterArray.length() > 0) {
                        if (String.valueOf(201).equals(filterId)) {

                            int size = filterArray.length();
                            for (int j = 0; j < size; j++) {
                                JSONObject filters = (JSONObject) filterArray.get(j);
                                String filterColumnName = filters.get("columnName").toString();
                                if ("".equals(filterColumnName.toString())) {
                                    return false;
                                }
                                if (filterColumnName.toString().startsWith("GENERAL#")) {
                                    if (!generalAttributes.contains(filterColumnName)) {
                                        AMLog.debug("Advanced Reports Validation : column : " + filterColumnName);
                                        return false;
                                    }
                                } else {
                                    try {
                                        AMSecurityUtil.parseLong(filterColumnName,true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return false;
                                    }
                                }
                            }
                        } else {

                            // A component id missing from the module gives a null component and a
                            // NullPointerException, which the outer catch turns into false.
                            Component component = module.componentData.get(Integer.parseInt(filterId));
                            Set columnNameList = component.inventoryData.keySet();
                            int size = filterArray.length();
                            for (int j = 0; j < size; j++) {
                                JSONObject filters = (JSONObject) filterArray.get(j);
                                String filterColumnName = filters.get("columnName").toString();
                                if (filterColumnName != null && !columnNameList.contains(filterColumnName)) {
                                    return false; 
                                }
                            }
                        }
                    }
                }

            }

            String groupBy = request.getParameter("groupBy");
            // moduleId is already known to be "7" here, so only groupBy being present decides
            // whether this runs.
            if (groupBy != null && !moduleId.equals("")) {
                JSONArray groupByArray = new JSONArray(groupBy);
                for(int i=0; i<groupByArray.length(); i++) {
                    JSONObject dataMap = groupByArray.getJSONObject(i);
                    String componentId = dataMap.get("id").toString();
                    String columnName = dataMap.get("columnName").toString();
                    // Every groupBy and sortBy entry must name a column already selected under its
                    // component id; a component with no selection throws and fails validation.
                    List<String> monitorsList = JSONArrayToList((JSONArray) selectedColumns.get(componentId));
                    if (!monitorsList.contains(columnName)) {
                        return false;
                    }
                }
            }

            String sortBy = request.getParameter("sortBy");
            if (StringUtils.isNotBlank(sortBy)) {
                JSONArray sortByArray = new JSONArray(sortBy);
                for(int i=0; i<sortByArray.length(); i++) {
                    JSONObject dataMap = sortByArray.getJSONObject(i);
                    // optString gives "" for missing keys, so an entry without id fails the lookup
                    // and returns false through the catch.
                    String componentId = dataMap.optString("id", "");
                    String columnName = dataMap.optString("columnName", "");
                    List<String> monitorsList = JSONArrayToList((JSONArray) selectedColumns.get(componentId));
                    if (!monitorsList.contains(columnName)) {
                        return false;
                    }
                }
            }

            String show = request.getParameter("show");
            if(StringUtils.isNotBlank(show)) {
                // show is a row count between 1 and 5000 inclusive; a non-numeric value returns
                // null and is rejected.
                Integer showValue = AMSecurityUtil.parseInt(show, false);
                if(showValue == null || showValue < 1 || showValue > 5000){
                    return false;
                }
            }

            String valueTypes = request.getParameter("valueTypes");
            if (StringUtils.isNotBlank(valueTypes)) {
                Set<String> allowedValueTypes = new HashSet<>(Arrays.asList("Min", "Max", "Avg", "95thPercentile"));
                // valueTypes is a comma list such as "Min, Avg"; each part is trimmed, and one
                // unknown type rejects the request.
                String[] valueTypesArray = valueTypes.split(",");
                for(String valueType : valueTypesArray){
                    if(!allowedValueTypes.contains(valueType.trim())){
                        return false;
                    }
                }
            }

            String percentileValue = request.getParameter("percentileValue");
            if (StringUtils.isNotBlank(percentileValue)) {
                Integer percentileValueInt = AMSecurityUtil.parseInt(percentileValue, false);
                // This return ends validation, so it must stay the last check; percentileValue
                // must lie in 1 to 99.
                return !(percentileValueInt == null || percentileValueInt < 1 || percentileValueInt > 99);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
