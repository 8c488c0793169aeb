package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.QuerySecurityValidator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AdvancedReportsUtil {

	private List<String> allComponentIds = new ArrayList<>();
	private boolean getOnlyModelData = false;
	private Properties paginationProps = null;
	private boolean isPreviewReport = false;
	private Module module;
	List headers = new ArrayList<>();

	class FilterValuesComparator implements Comparator<Map>{
		public int compare(Map m1,Map m2){
			String displayName1 = ((String)m1.get("displayName")).toLowerCase();
			String displayName2 = ((String)m2.get("displayName")).toLowerCase();
			return displayName1.compareTo(displayName2);
		}
	}

	public Map generateReport(Map<String, String> params) throws Exception {
		AdvancedReportBuilder builder = new AdvancedReportBuilder();
		try {
			builder.moduleId = "7";
			for (String key : params.keySet()) {
				String value = params.get(key);
				switch (key) {
					case "selectedColumns":
						builder.setSelectedColumnsData(value);
						break;
					case "filtersData":
						builder.setCriteria(value);
						break;
					case "groupBy":
						builder.setGroupBy(value);
						break;
					case "sortBy":
						builder.setSortBy(value);
						break;
					case "show":
						builder.setNumberOfRowsToShow(AMSecurityUtil.parseInt(value, false));
						break;
					case "valueTypes":
						builder.setValueTypes(value);
						break;
					case "percentileValue":
						builder.setPercentileValue(AMSecurityUtil.parseInt(value, false));
						break;
					case "headerSequence":
						builder.setHeaderSequence(value);
						break;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Map result = generateReport(builder);
		if(params.containsKey("name")){
			result.put("name",params.get("name"));
		}
		if(params.containsKey("description")){
			result.put("description",params.get("description"));
		}
		if (params.containsKey("default")) {
			result.put("default", params.get("default"));
		}
		if (params.containsKey("filtersData")) {
			result.put("filtersData", params.get("filtersData"));
		}
		return result;
	}

	private void addColsToSelectBasedOnParentComp(Component componentObject, Map groupedData, Module module) {
		Map componentData = new HashMap();
		componentData.put("componentType", FormatUtil.getString(componentObject.componentTypeTranslationKey));
		componentData.put("componentId", componentObject.componentType);
		String parentComponentName = componentObject.parentComponentName;
		String index = "1";
		String parentComponentKey = "General";
		if(module.parentComponentSequence.containsKey(parentComponentName)){
			index = module.parentComponentSequence.get(parentComponentName).toString();
			parentComponentKey = module.parentComponentSequenceKey.get(parentComponentName).toString();
		}
		addIntoGroupedData(index,FormatUtil.getString(parentComponentKey),
				componentData, groupedData);
	}

	private void addIntoGroupedData(String key, String groupHeader, Map componentData, Map groupedData) {
		if(groupedData.containsKey(key)){
			if(allComponentIds.contains(componentData.get("componentId").toString())){
				return ;
			}
			((List)((Map)groupedData.get(key)).get("groups")).add(componentData);
			allComponentIds.add(componentData.get("componentId").toString());
		}else{
			Map groupData = new HashMap();
			groupData.put("groupHeader",groupHeader);
			List groups = new ArrayList();
			groups.add(componentData);
			groupData.put("groups",groups);
			groupedData.put(key,groupData);
			allComponentIds.add(componentData.get("componentId").toString());
		}
	}

	private void addColumnsDataMapToList(List list, String key, String value, Integer id, String parentId, Boolean isSelected, String columnId){
		Map map = new HashMap();
		map.put("displayName",FormatUtil.getString(key));
		map.put("value",value);
		map.put("tableId",id);
		map.put("parentId",parentId);
		map.put("isSelected",isSelected);
		map.put("columnId",columnId);
		list.add(map);
	}
	private Map getFiltersMap(Integer componentId, String componentGroupId, String columnName, String columnDisplayName, InventoryProperties inventoryProperties){
		return getFiltersMap(componentId, componentGroupId, columnName, columnDisplayName, inventoryProperties, null);
	}
	private Map getFiltersMap(Integer componentId, String componentGroupId, String columnName, String columnDisplayName, InventoryProperties inventoryProperties, String filterColumnType){
		Map filter = new HashMap();
		filter.put("componentId",componentId);
		filter.put("componentGroupId",componentGroupId);
		filter.put("columnName",columnName);
		filter.put("columnDisplayName",FormatUtil.getString(columnDisplayName));
		String columnType = inventoryProperties == null ? "text" :
				(inventoryProperties.columnType.equalsIgnoreCase("DOUBLE") ? "NUMERIC" : inventoryProperties.columnType);
		columnType = filterColumnType != null ? filterColumnType : columnType;
		String columnId = inventoryProperties == null ? columnName : inventoryProperties.columnID;
		filter.put("columnId", columnId);
		filter.put("columnType",columnType);
		boolean isDefaultFilter = inventoryProperties == null ? false : inventoryProperties.defaultFilter;
		filter.put("isDefaultFilter",isDefaultFilter);
		List filterValuesList = new ArrayList();
		if(inventoryProperties == null || inventoryProperties.filterValues.isEmpty()){
			return filter;
		}
		for (Object value : inventoryProperties.filterValues.keySet()) {
			Map filterValuesMap = new HashMap();
			filterValuesMap.put("value", value);
			filterValuesMap.put("displayName", FormatUtil.getString(inventoryProperties.filterValues.get(value).toString()));
			filterValuesList.add(filterValuesMap);
		}
		FilterValuesComparator filterValuesComparator = new FilterValuesComparator();
		filterValuesList.sort(filterValuesComparator);
		filter.put("filterValues", filterValuesList);
		filter.put("filterValuesPopulator","predefinedFilterValues");
		return filter;
	}

	private List groupByDisplayNames = new ArrayList();
	private int groupByCount = 0;
	private String getPerfColumnDisplayName(String key, int numberOfValueTypesSelected, Integer percentileValue) {
		String columnName = "";
		try {
			String[] temp = key.split("_");
			if (temp.length > 1 && temp[1] != null) {
				columnName = getPerfColumnName(temp[1]);
			}
			if (temp.length > 2 && temp[2] != null && numberOfValueTypesSelected >= 1) {
				String valueType = temp[2];
				boolean isSingleValueType = numberOfValueTypesSelected == 1;
				switch (valueType) {
					case "AVG":
						columnName += (isSingleValueType ? " - "+FormatUtil.getString("am.reporttab.vmreports.avg") : " $-$Avg");
						break;
					case "MIN":
						columnName += (isSingleValueType ? " - "+FormatUtil.getString("am.webcleint.lama.integration.report.min") : " $-$Min");
						break;
					case "MAX":
						columnName += (isSingleValueType ? " - "+FormatUtil.getString("am.webcleint.lama.integration.report.max") : " $-$Max");
						break;
					case "95THPERCENTILE":
						int pValue = (percentileValue == null || percentileValue <= 0 || percentileValue > 99) ? 95 : percentileValue;
						String ordinalSuffix = getOrdinalSuffix(pValue);
						columnName += (isSingleValueType ? " - " : " $-$") + pValue + ordinalSuffix + " "+FormatUtil.getString("am.webclient.reports.percentile");
						break;
					default:
						break;
				}
			}
		}
		catch (Exception e) {
			AMLog.debug("AdvancedReportsUtil::getPerfColumnDisplayName::Exception in retrieving display name for performance key: " + key + "::Exception - " + e.getMessage());
			e.printStackTrace();
		}
		return columnName;
	}

	private String getPerfColumnName(String columnName) {
		Long attId = Long.parseLong(columnName);
		Map<String, String> attributeDetails = AttributesGlobalCache.getAttributeDetails(attId);
		StringBuilder toReturn = new StringBuilder(FormatUtil.getString(attributeDetails.get("DISPLAYNAME")));
		String unit = attributeDetails.get("UNITS");
		String resourceType = isWindowsMonitorAttribute(attId) ? "Windows" : attributeDetails.get("RESOURCETYPE");
		if (unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)) {
			toReturn.append(" ").append("in ").append(unit);
		}
		toReturn.append(" (").append(resourceType).append(")");
		return toReturn.toString();
	}

	private void dropAvailabilityTemptable(String tableName){
		try {
			if (tableName != null) {
				AMConnectionPool.executeUpdateStmt("DROP TABLE "+tableName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getColumnDisplayName(String columnName) {
		String displayName = columnName;
		if(columnName.toLowerCase().startsWith("#conf")) {
			columnName = columnName.split("@")[1];
			displayName = AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(columnName));
		}
		else if(columnName.toUpperCase().startsWith("GENERAL#")) {
			displayName = (String) ((Map) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(columnName)).get("displayName");
		}
		else if(columnName.toUpperCase().startsWith("CUSTOMFIELD#")){
			String fieldId = columnName.split("#")[1];
			displayName = FormatUtil.getString(MyFieldUtil.getMyField(Integer.parseInt(fieldId)).getDisplayName());
		}
		return displayName;
	}

	public Map generateReport(AdvancedReportBuilder builder) throws Exception {
		JSONObject filters = null;
		Map reportData = new HashMap();
		DecimalFormat df = new DecimalFormat("#.##");
		if(builder.criteria != null && !builder.criteria.trim().isEmpty()){
			filters = new JSONObject(FormatUtil.decodeSplCharacters(builder.criteria));
		}
		generateInventoryQuery(filters, builder);
		builder.inventoryDataQuery = getCountForQueryForPagination(builder.inventoryDataQuery);
		String orderByStr = "";
		for (String key:builder.orderByList) {
			orderByStr += key +", ";
		}
		if(!getOnlyModelData && !orderByStr.isEmpty() == false && groupByCount == 0 && StringUtils.isBlank(builder.sortBy)) {
			if(!builder.headerList.isEmpty()) {
				orderByStr = builder.headerList.get(0) +", ";
			}
			else{
				orderByStr = module.basetable +"."+module.baseColumns.get(0)+", ";
			}
		}
		if(orderByStr.length()>0){
			builder.inventoryDataQuery.append(" ORDER BY ");
			builder.inventoryDataQuery.append(orderByStr.substring(0,orderByStr.length()-2));
		}
		if(paginationProps == null){
			if (builder.numberOfRowsToShow != null && builder.numberOfRowsToShow > 0 && builder.numberOfRowsToShow <= 5000) {
				if(DBQueryUtil.isMssql()) {
					builder.inventoryDataQuery.append(" OFFSET 0 ROWS");
				}
				builder.inventoryDataQuery.append(" FETCH FIRST " + builder.numberOfRowsToShow + " ROWS ONLY ");
			}
		}
		builder.inventoryDataQuery = addLimitToInventoryQuery(builder);
		int index = 0;
		int currIndex = 0;
		Map headerKeyVsTypeMap = new HashMap();
		Map headerMap = initHeader(builder);
		String finalQuery = builder.inventoryDataQuery.toString();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			Map groupDetails = new HashMap();
			if(!isValidQuery(finalQuery) || !QuerySecurityValidator.validateReadOnlyQuery(finalQuery)){
				AMLog.debug("Advanced Reports : Invalid Query passed : "+finalQuery);
				return reportData;
			}
			ps = AMConnectionPool.getPreparedStatement(finalQuery);
			if(isPreviewReport){
				ps.setMaxRows(1000);
			}
			setPSValues(ps, builder);
			AMLog.debug("Advanced report query :::  "+ps.toString());
			rs = AMConnectionPool.executeQuery(ps);
			Map<String, String> customFieldColumnNames = new HashMap<String, String>();
			while(rs.next()){
				if(getOnlyModelData){
					int records = rs.getInt(1);
					reportData.put("records",records);
					reportData.put("total", records%50 == 0 ? records/50 : records/50+1);
					break;
				}
				Map inventoryProperties = new LinkedHashMap();
				String moNameColumn = "RESOURCEID";
				if(module.moNameColumn != null && ! module.moNameColumn.trim().isEmpty()){
					moNameColumn = module.moNameColumn;
				}
				rs.getString(moNameColumn);
				int groupCount = groupByCount;
				if(groupByCount != 0){
					Object firstColumnValue = rs.getObject(groupByDisplayNames.get(0).toString())==null?"-":rs.getObject(groupByDisplayNames.get(0).toString());
					if(groupDetails.containsKey(firstColumnValue)){
						Map dataMap = (Map) groupDetails.get(firstColumnValue);
						Integer rowspan = (Integer) dataMap.get("rowspan");
						rowspan += 1;
						dataMap.put("rowspan",rowspan);
					}
					else{
						Map dataMap = new HashMap();
						dataMap.put("columnAlais", FormatUtil.getString(getColumnDisplayName((groupByDisplayNames.get(0).toString()))));
						dataMap.put("startingIndex",currIndex);
						dataMap.put("rowspan",1);
						dataMap.put("subGroup",new HashMap());
						groupDetails.put(firstColumnValue, dataMap);
					}
					if(groupCount == 2){
						Object secondColumnValue = rs.getObject(groupByDisplayNames.get(1).toString())==null?"-":rs.getObject(groupByDisplayNames.get(1).toString());
						Map mapDetails = (Map) groupDetails.get(firstColumnValue);
						if(((Map)mapDetails.get("subGroup")).containsKey(secondColumnValue)){
							Map dataMap = (Map) ((Map)mapDetails.get("subGroup")).get(secondColumnValue);
							Integer rowspan = (Integer)dataMap.get("rowspan");
							rowspan+=1;
							dataMap.put("rowspan",rowspan);
						}
						else{
							Map dataMap = new HashMap();
							dataMap.put("columnAlais",FormatUtil.getString(getColumnDisplayName((groupByDisplayNames.get(1).toString()))));
							dataMap.put("startingIndex",currIndex);
							dataMap.put("rowspan",1);
							((Map)mapDetails.get("subGroup")).put(secondColumnValue, dataMap);
						}
					}
				}


				ResultSetMetaData rsMetaData = rs.getMetaData();
				int count = rsMetaData.getColumnCount();
				int numberOfValueTypesSelected = StringUtils.isNotBlank(builder.valueTypes) ? builder.valueTypes.split(",").length:0;
				for(int i=1;i<=count;i++){
					Object columnValue = rs.getObject(i);
					String columnName = rsMetaData.getColumnName(i);
					int columnType = rsMetaData.getColumnType(i);
					String key = FormatUtil.getString(columnName.toLowerCase());
					if(inventoryProperties.containsKey(key)){
						if(columnValue == null){
							continue;
						}
					}
					else if((columnValue == null || columnValue.toString().trim().isEmpty()) &&
							(!("am.webclient.alarm.search.server.text".equalsIgnoreCase(columnName)) ) &&
							(!("am.webclient.monitorgroupdetails.currenthealth.text".equalsIgnoreCase(columnName))) &&
							(!("am.webclient.monitorgroupdetails.currentavailablity.text".equalsIgnoreCase(columnName))))
					{
						columnValue = "-";
					}
					else {
						if (columnType == 8 && columnValue != null) {
							try {
								columnValue = df.format((Double) columnValue);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							columnValue = getDisplayableColumnValue(rsMetaData.getColumnName(i).toLowerCase(), columnValue);
						}
					}
					if(columnName.toLowerCase().startsWith("#conf")) {
						columnName = columnName.split("@")[1];
						key = FormatUtil.getString(AttributesGlobalCache.getAttributeDisplayName(Long.parseLong(columnName)));
					}
					else if(columnName.toUpperCase().startsWith("GENERAL#")) {
						key = FormatUtil.getString((String) ((Map) APMConfigAttributesCacheLoader.getGeneralConfigAttributeDetails().get(columnName)).get("displayName"));
					}
					else if(columnName.toUpperCase().startsWith("PERF")) {
						key = getPerfColumnDisplayName(columnName.toUpperCase(), numberOfValueTypesSelected, builder.percentileValue);
					}
					else if(columnName.toUpperCase().startsWith("CUSTOMFIELD#")){
						String fieldId = columnName.split("#")[1];
						if (customFieldColumnNames.containsKey(fieldId)) {
							columnName = customFieldColumnNames.get(fieldId);
						} else {
							columnName = FormatUtil.getString(MyFieldUtil.getMyField(Integer.parseInt(fieldId)).getDisplayName());
							customFieldColumnNames.put(fieldId, columnName);
						}
						key = columnName;
						if(columnValue != null) {
							columnValue = ((String)columnValue).contains(",") ? Arrays.stream(((String) columnValue).split(", ")).map(FormatUtil::getString).collect(Collectors.joining(", ")) : FormatUtil.getString((String) columnValue);
						}
					}
					addToHeaderKeyVsTypeMap(headerKeyVsTypeMap, columnName, columnType);
					inventoryProperties.put(key,columnValue);
				}
				index++;
				currIndex++;
				builder.inventoryList.add(inventoryProperties);
			}
			for(Object key: groupDetails.keySet()){
				Map dataMap = (Map) groupDetails.get(key);
				Map subGroupMap = (Map) dataMap.get("subGroup");
				addGroupByDataIntoInventoryList(builder.inventoryList, dataMap);
				for(Object subGroup : subGroupMap.keySet()){
					addGroupByDataIntoInventoryList(builder.inventoryList, (Map) subGroupMap.get(subGroup));
				}
			}
		}catch(Exception e){
			AMLog.debug("Exception occured while executing query , Message : "+e);
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMLog.debug("Temporary table ADV : "+builder.getAvailabilityTable());
			dropAvailabilityTemptable(builder.getAvailabilityTable());
		}
		if(paginationProps != null){
			reportData.put("rows",builder.inventoryList);
			if(headerKeyVsTypeMap != null){
				reportData.put("headerKeyVsTypeMap", headerKeyVsTypeMap);
			}
		}
		else{
			reportData.put("headers",headers);
			reportData.put("groupByCount",groupByCount);
			reportData.put("groupHeader",headerMap.get("groupHeader"));
			reportData.put("totalColumns",headerMap.get("totalColumns"));
			int deviceNameIndex = (int) headerMap.getOrDefault("deviceNameIndex", -1);
			if(deviceNameIndex != -1){
				reportData.put("deviceNameIndex", deviceNameIndex);
				reportData.put("moduleId", builder.moduleId);
			}
			if(!getOnlyModelData) {
				reportData.put("result", builder.inventoryList);
			}
		}
		return reportData;
	}

}
