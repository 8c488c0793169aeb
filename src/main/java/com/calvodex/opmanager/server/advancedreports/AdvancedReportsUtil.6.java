package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.advancedreports.AdvancedReportPeriodFilters;
import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.customfields.MyFieldService;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvancedReportsUtil {

	public boolean isValidQuery(String qry) {
		if (qry == null || qry.trim().isEmpty()) {
			return false;
		}
		// Matching is on the lowercased query, so mixed-case entries such as "PQescape", "DBPoll",
		// "APIKey", "EARKey", "ExternalKeys" and "PluginAuthKey" can never match here; only
		// all-lowercase entries take effect.
		String[] invalidStrings = { "--", "**", "//", "\\", "!!", "insert ", "update ", "delete ", "truncate", "drop ","create ","copy ","show databases","mysql.","\\l","\\g", "pg_","pgp_","waitfor","information_schema.","generate_series","PQescape","DBPoll","APIKey","sys.","EARKey","ExternalKeys","PluginAuthKey","master."};//this VALUE protects against comment-out attacks that use '--'
		Pattern blockCommentPattern = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
		String lowerCaseQuery = qry.toLowerCase();

		for (String checkString : invalidStrings) {
			// The "pgp_" entry is handled apart: a query is refused when it calls any pgp_
			// function other than pgp_sym_decrypt, so a query using only pgp_sym_decrypt passes
			// this check.
			if (checkString.equals("pgp_")) {
				// The word-boundary pattern means "pgp_sym_encrypt(" is refused while
				// "pgp_sym_decrypt(" alone is accepted; any other pgp_ call alongside
				// pgp_sym_decrypt is still accepted, since contains() sees the allowed name
				// anywhere in the query.
				boolean containsOtherPgpFunctions = lowerCaseQuery.matches(".*\\bpgp_\\w+\\b.*") && !lowerCaseQuery.contains("pgp_sym_decrypt");
				if (containsOtherPgpFunctions) {
					return false;
				}
			} else if(lowerCaseQuery.contains(checkString)) {
				return false;
			}
		}
		Matcher matcher = blockCommentPattern.matcher(qry);
		while (matcher.find()) {
			String comment = matcher.group().trim();
			if (!comment.equals("/* CTE */")) {
				return false; 
			}
		}
		return true;
	}

	/**
	 * Copies optional period settings from the JSON filters onto the builder's period filters; any
	 * failure is printed and leaves whatever was already set.
	 */
	private static void loadPeriodFilters(JSONObject filters, AdvancedReportBuilder builder) {
		try {
			AdvancedReportPeriodFilters periodFilters = builder.getPeriodFilters();
			if (filters.has("timePeriod")) {
				periodFilters.setTimePeriod((String) filters.get("timePeriod"));
			}
			if (filters.has("startDate")) {
				periodFilters.setStartDate((String) filters.get("startDate"));
				// Giving a start date switches the period to custom, even when timePeriod was also
				// supplied.
				periodFilters.setCustom(true);
			}
			if (filters.has("endDate")) {
				periodFilters.setEndDate((String) filters.get("endDate"));
			}
			if (filters.has("startHour")) {
				periodFilters.setStartHour((String) filters.get("startHour"));
			}
			if (filters.has("endHour")) {
				periodFilters.setEndHour((String) filters.get("endHour"));
			}

			// Business hours come from exactly one source, in this priority: inline
			// businessRuleData, then a timeWindow string, then a stored rule looked up by
			// businessRuleID.
			if (filters.has("businessRuleData")) {
				try {
					periodFilters.setBusinessRuleData(ReportsPeriodUtil.parseBusinessHours(new JSONObject(filters.getString("businessRuleData"))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (filters.has("timeWindow")) {	// define business hours in advanced reports
				String timeWindow = (String) filters.get("timeWindow");
				periodFilters.setTimeWindow(timeWindow);
				int[][] days = ReportsPeriodUtil.getTimeWindowHours(timeWindow);
				periodFilters.setBusinessRuleData(days);
			} else if (filters.has("businessRuleID")) {
				try {
					// String.valueOf lets the ID arrive as either a JSON number or a string.
					long businessRuleID = Long.parseLong(String.valueOf(filters.get("businessRuleID")));
					periodFilters.setBusinessRuleData(ReportsPeriodUtil.parseBusinessHours(ReportsPeriodUtil.getBusinessHourDetailsInJsonObject(businessRuleID)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Excluded days are removed from whatever business-rule data was set above, so this
			// must run after the business-hours branch.
			if (filters.has("excludedDays") && (filters.get("excludedDays") != null && !"".equals(filters.get("excludedDays")))) {
				String excludedDays = (String) filters.get("excludedDays");
				periodFilters.setExcludedDays(excludedDays);
				periodFilters.setBusinessRuleData(ReportsPeriodUtil.removeExcludedDays(periodFilters.getBusinessRuleData(), excludedDays));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one column entry, and a filter entry when values exist, per row of
	 * AM_MYFIELDS_METADATA; 202 is the component type passed for every custom field.
	 */
	public void renderCustomFields(Map<String,Object> groupedData,List<Object> filtersData,Map<String,Object> idVsData,List<String> selectedCols){
		List<Object> componentsList = new ArrayList<>();
		Map<String,Object> commonInformation = new HashMap<>();
		commonInformation.put("componentType",FormatUtil.getString("am.myfield.customfield.text"));
		commonInformation.put("componentId","CustomFields");
		addIntoGroupedData("1",FormatUtil.getString("am.myfield.customfield.text"),commonInformation,groupedData);

		String customFieldsQuery = "SELECT DISPLAYNAME, FIELDID, DATATABLE FROM AM_MYFIELDS_METADATA";
		ResultSet rs = null;
		List<Object> customFieldsData = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(customFieldsQuery);
			boolean isFirstRow = true;
			while(rs.next()){
				// Field values are fetched once, and only if at least one custom field exists, so
				// an empty metadata table costs no extra lookup.
				if(isFirstRow) {
					customFieldsData = fetchCustomFieldsData();
					isFirstRow = false;
				}
				String customFieldDisplayName = rs.getString("DISPLAYNAME");
				String fieldID = rs.getString("FIELDID");
				String dataTable = rs.getString("DATATABLE");
				boolean isSelected = selectedCols != null && selectedCols.contains(fieldID);
				addColumnsDataMapToList(componentsList, customFieldDisplayName, fieldID, 202, "CustomFields", isSelected, fieldID);

				// fetchCustomFieldsData returns an empty list when the lookup fails, so in that
				// case columns are still listed but no filters are added.
				if(!customFieldsData.isEmpty()){
					InventoryProperties inventoryProperties = new InventoryProperties();
					addFilterValuesForCustomFields(inventoryProperties, fieldID, dataTable, customFieldsData);
					filtersData.add(getFiltersMap(Integer.valueOf(202), FormatUtil.getString("am.myfield.customfield.text"),
							fieldID, customFieldDisplayName, inventoryProperties));
				}
			}
			// Put only after the loop succeeds; an exception mid-loop leaves "CustomFields" absent
			// from idVsData.
			idVsData.put("CustomFields", componentsList);
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AdvancedReportsUtil::renderCustomFields::Error occurred while retrieving custom fields to render in UI::Exception"+e.getMessage());
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private List<Object> fetchCustomFieldsData(){
		List<Object> customFieldsData = new ArrayList<>();
		try {
			ArrayList<String> fieldTypes = new ArrayList<>();
			fieldTypes.add("list");
			fieldTypes.add("label");
			Map fieldData = MyFieldService.getCustomFields(fieldTypes, "", false);
			customFieldsData.add(fieldData);
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AdvancedReportsUtil::fetchCustomFieldsData::Exception occurred while fetching Custom Fields Data::Exception"+e.getMessage());
		}
		return customFieldsData;
	}

	private void addFilterValuesForCustomFields(InventoryProperties inventoryProperties, String fieldID, String dataTable, List<Object> customFieldsData){
		try{
			Map<Object, String> filterValues = new HashMap<>();
			inventoryProperties.columnType = "text";
			inventoryProperties.columnID = fieldID;
			String type = "";
			// Only list and label fields have a fixed set of values to filter on; other data
			// tables leave filterValues unset.
			if("AM_MYFIELDS_LISTDATA".equalsIgnoreCase(dataTable)){
				type = "list";
			}else if("AM_MYFIELDS_LABELDATA".equalsIgnoreCase(dataTable)){
				type = "label";
			}
			if(StringUtils.isNotBlank(type)){
				for(Object customFieldData : customFieldsData){
					if(customFieldData instanceof Map){
						Map<String, Object> map = (Map<String, Object>) customFieldData;
						Object labelValue = map.get(type);
						if(labelValue instanceof List){
							List<Map<String, Object>> labelValueList = (List<Map<String, Object>>) labelValue;
							for(Map<String, Object> labelValueMap : labelValueList){
								String fieldid = (String) labelValueMap.get("fieldid");
								// A list entry with no "fieldid" throws here; the catch below then
								// drops the filter values for this field only.
								if(fieldid.equals(fieldID)){
									List<Map<String, Object>> outerValues = (List<Map<String, Object>>) labelValueMap.get("values");
									for(Map<String, Object> outerValueMap : outerValues){
										Object innerValue = outerValueMap.get("value");
										filterValues.put(innerValue, FormatUtil.getString((String) innerValue));
									}
									// Field IDs are assumed unique within a type, so the search
									// stops at the first match.
									break;
								}
							}
						}
					}
				}
				inventoryProperties.filterValues = filterValues;
			}
		}catch(Exception e){
			AMLog.debug("AdvancedReportsUtil::addFilterValuesForCustomFields::Exception occurred while adding filter values for custom field in filterValues map::FieldID::"+fieldID+", DataTable::"+dataTable+"::Exception::"+e.getMessage());
		}
	}

	/*
	 This Method will render the custom fields data and it will frame the query for the same.
	 */
	private void renderCustomFieldsQuery(AdvancedReportBuilder builder, String id, Map<String, Object> groupByAndOrderBy) throws Exception {
		try {
			JSONArray columns = (JSONArray) builder.selectedColumnData.get(id);
			List<String> fieldIds = JSONArrayToList(columns);
			if (!fieldIds.isEmpty()) {
				Map<String, List<String>> fieldsByType = sanitizeAndGroupFieldIdsByType(fieldIds);


				if (!fieldsByType.isEmpty()) {
					StringBuilder cteBuilder = buildCTEs(fieldsByType);
					// The CTEs go in front of the existing query so the WITH clause leads the
					// final statement.
					builder.inventoryDataQuery.insert(0, cteBuilder.append(" "));
					StringBuilder columnsToSelect = new StringBuilder();
					StringBuilder joinBuilder = buildSelectColumnsAndJoins(fieldIds, groupByAndOrderBy, columnsToSelect, fieldsByType);
					insertColumnsAndJoins(builder, columnsToSelect, joinBuilder);
					AMLog.debug("AdvancedReportsUtil::renderCustomFieldsQuery::### Advanced reports Query with custom fields::" + builder.inventoryDataQuery.toString());
				}
			}
		} catch (Exception e) {
			AMLog.debug("AdvancedReportsUtil::renderCustomFieldsQuery::Error occurred while framing custom fields query for advanced reports::Exception::" + e.getMessage());
		}
	}

	/*
	 This Method will build all CTEs needed for the custom fields query.
	 */
	private StringBuilder buildCTEs(Map<String, List<String>> fieldsByType) {
		StringBuilder cteBuilder = initializeCTEBuilder();
		addCustomFieldMonitorsCTE(cteBuilder, fieldsByType);
		addManagedObjectHierarchyCTE(cteBuilder);
		appendFieldTypeCTEs(cteBuilder, fieldsByType, "LISTDATA", "AM_MYFIELDS_LISTDATA");
		appendFieldTypeCTEs(cteBuilder, fieldsByType, "LABELDATA", "AM_MYFIELDS_LABELDATA");
		appendFieldTypeCTEs(cteBuilder, fieldsByType, "TEXTDATA", "AM_MYFIELDS_TEXTDATA");
		appendFieldTypeCTEs(cteBuilder, fieldsByType, "ENTITYDATA", "AM_MYFIELDS_ENTITYDATA");
		return cteBuilder;
	}

	/*
	 This method will initialize the CTE Builder based on the database type.
	 */
	private StringBuilder initializeCTEBuilder() {
		StringBuilder cteBuilder = new StringBuilder();
		boolean isPostgres = DBQueryUtil.isPgsql();
		cteBuilder.append("WITH ");
		// PostgreSQL requires RECURSIVE for the self-referencing ManagedObjectHierarchy CTE; the
		// other database accepts a plain WITH.
		if (isPostgres) {
			cteBuilder.append("RECURSIVE ");
		}
		return cteBuilder;
	}


	/*
	 This method will add the CTE for custom field monitors to retrieve all resource IDs associated with custom fields.
	 */
	private void addCustomFieldMonitorsCTE(StringBuilder cteBuilder, Map<String, List<String>> fieldsByType) {
		boolean isPostgres = DBQueryUtil.isPgsql();
		cteBuilder.append("CUSTOMFIELDMONITORS AS (");
		// HashMap order is not defined, so the UNION branch order may vary; only the first branch
		// present skips the UNION keyword.
		Map<String, String> fieldTypeToTableMap = Collections.unmodifiableMap(new HashMap<String, String>() {{
			put("LABELDATA", "AM_MYFIELDS_LABELDATA");
			put("LISTDATA", "AM_MYFIELDS_LISTDATA");
			put("TEXTDATA", "AM_MYFIELDS_TEXTDATA");
			put("ENTITYDATA", "AM_MYFIELDS_ENTITYDATA");
		}});
		boolean isFirst = true;
		for (Map.Entry<String, String> entry : fieldTypeToTableMap.entrySet()) {
			String fieldType = entry.getKey();
			String tableName = entry.getValue();

			if (fieldsByType.containsKey(fieldType)) {
				if (!isFirst) {
					cteBuilder.append(isPostgres ? "UNION " : "UNION ALL ");
				}
				cteBuilder.append("SELECT RESOURCEID FROM ").append(tableName).append(" ");
				// Label and entity tables are not narrowed by field ID here; their later CTEs
				// filter by field ID instead.
				if ("LISTDATA".equals(fieldType) || "TEXTDATA".equals(fieldType)) {
					cteBuilder.append(" WHERE FIELDID IN (").append(String.join(",", fieldsByType.get(fieldType))).append(") ");
				}
				isFirst = false;
			}
		}
		// The trailing comma is needed because ManagedObjectHierarchy always follows.
		cteBuilder.append("), ");
	}

	/*
	 This method will build the ManagedObjectHierarchy CTE, which establishes a hierarchy for resources associated with custom fields.
	 */
	private void addManagedObjectHierarchyCTE(StringBuilder cteBuilder) {
		cteBuilder.append("ManagedObjectHierarchy AS (");
		cteBuilder.append("SELECT m.RESOURCEID, m.RESOURCEID AS GROUPID, 1 AS LEVEL ");
		cteBuilder.append("FROM /* CTE */ AM_ManagedObject m ");
		cteBuilder.append("INNER JOIN CUSTOMFIELDMONITORS cfm ON cfm.RESOURCEID = m.RESOURCEID ");
		cteBuilder.append("UNION ALL ");
		// Each step walks one level down to child resources while keeping the top resource as
		// GROUPID, so a child inherits its ancestor's custom field values.
		cteBuilder.append("SELECT pcm.CHILDID, mh.GROUPID, mh.LEVEL + 1 AS LEVEL ");
		cteBuilder.append("FROM AM_PARENTCHILDMAPPER pcm ");
		cteBuilder.append("INNER JOIN ManagedObjectHierarchy mh ON pcm.PARENTID = mh.RESOURCEID ");
		cteBuilder.append("INNER JOIN AM_ManagedObject m ON pcm.CHILDID = m.RESOURCEID ");
		// Caps recursion at 15 levels so a cycle in AM_PARENTCHILDMAPPER cannot loop forever.
		cteBuilder.append("WHERE mh.LEVEL < 15");
		cteBuilder.append(") ");
	}

	/*
	 This method will append CTEs for each custom field type:
	 LISTDATA, LABELDATA, TEXTDATA, and ENTITYDATA.
	 */
	private void appendFieldTypeCTEs(StringBuilder cteBuilder, Map<String, List<String>> fieldsByType, String type, String tableName) {
		if (fieldsByType.containsKey(type)) {
			String fieldIds = String.join(",", fieldsByType.get(type));
			// Each field-type CTE starts with a comma because it always follows
			// ManagedObjectHierarchy, which ends without one.
			cteBuilder.append(", ")
					.append(type).append(" AS (")
					.append(buildFieldTypeSQLFragment(tableName, fieldIds, type))
					.append(")");
		}
	}

	/*
	 This method will build the SQL fragment for each type
	 */
	private String buildFieldTypeSQLFragment(String tableName, String fieldIds, String fieldType) {
		StringBuilder sqlFragment = new StringBuilder();
		boolean isPostgres = DBQueryUtil.isPgsql();

		switch (fieldType) {
			case "LISTDATA":
				sqlFragment.append("SELECT RESOURCEID, FIELDID, ")
						.append(isPostgres ? "string_agg(DISTINCT FIELDNAME, ', ') AS FIELDNAME" : "STRING_AGG(FIELDNAME, ', ') AS FIELDNAME")
						.append(" FROM (")
						.append("SELECT DISTINCT td.VALUE AS FIELDNAME, CAST(mh.RESOURCEID AS BIGINT) AS RESOURCEID, L.FIELDID ")
						.append("FROM ").append(tableName).append(" L ")
						.append("INNER JOIN AM_MYFIELDS_TEMPLATEDATA td ON L.VALUEID = td.VALUEID ")
						.append("AND L.FIELDID IN (").append(fieldIds).append(") ")
						.append("INNER JOIN ManagedObjectHierarchy mh ON L.RESOURCEID = mh.GROUPID")
						.append(") LIST GROUP BY RESOURCEID, FIELDID");
				break;
			case "LABELDATA":
				sqlFragment.append("SELECT RESOURCEID, FIELDID, ")
						.append(isPostgres ? "string_agg(DISTINCT FIELDNAME, ', ') AS FIELDNAME" : "STRING_AGG(FIELDNAME, ', ') AS FIELDNAME")
						.append(" FROM (")
						.append("SELECT DISTINCT td2.VALUE AS FIELDNAME, CAST(mh.RESOURCEID AS BIGINT) AS RESOURCEID, td2.FIELDID ")
						.append("FROM ").append(tableName).append(" LL ")
						.append("INNER JOIN AM_MYFIELDS_TEMPLATEDATA td2 ON LL.VALUEID = td2.VALUEID ")
						.append("AND td2.FIELDID IN (").append(fieldIds).append(") ")
						.append("INNER JOIN ManagedObjectHierarchy mh ON LL.RESOURCEID = mh.GROUPID")
						.append(") LABEL GROUP BY RESOURCEID, FIELDID");
				break;
			case "ENTITYDATA":
				StringBuilder entityDataSql = new StringBuilder();
				entityDataSql.append("SELECT RESOURCEID, FIELDID, ")
						.append(isPostgres ? "string_agg(DISTINCT FIELDNAME, ', ') AS FIELDNAME" : "STRING_AGG(FIELDNAME, ', ') AS FIELDNAME")
						.append(" FROM (");
				// The first branch resolves user fields through fixed field IDs 201 and 202, not
				// through the selected fieldIds.
				entityDataSql.append("SELECT DISTINCT mh.RESOURCEID AS RESOURCEID, M.FIELDID, ")
						.append("CASE ")
						.append("WHEN M.ALIASNAME = 'USERNAME' THEN U.USERNAME ")
						.append("WHEN M.ALIASNAME = 'EMAILID' THEN U.EMAILID ")
						.append("END AS FIELDNAME, mh.level ")
						.append("FROM ").append(tableName).append(" E ")
						.append("INNER JOIN AM_MYFIELDS_METADATA M ON E.DATATABLE = M.DATATABLE ")
						.append("AND M.FIELDID IN (201, 202) AND (M.ALIASNAME = 'USERNAME' OR M.ALIASNAME = 'EMAILID') ")
						.append("INNER JOIN AM_UserPasswordTable U ON E.DATATABLE = 'AM_UserPasswordTable' AND E.VALUEID = U.USERID ")
						.append("INNER JOIN ManagedObjectHierarchy mh ON E.RESOURCEID = mh.GROUPID ");
				entityDataSql.append("UNION ALL ");
				entityDataSql.append("SELECT DISTINCT sub.RESOURCEID AS RESOURCEID, sub.FIELDID, sub.FIELDNAME, sub.level FROM (")
						.append("SELECT mh.RESOURCEID, M.FIELDID, ")
						.append("CASE ")
						.append("WHEN M.ALIASNAME = 'LOCATION_NAME' THEN L.LOCATION_NAME ")
						.append("WHEN M.ALIASNAME = 'LOCATION_FLOOR' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_FLOOR")).append(" ")
						.append("WHEN M.ALIASNAME = 'LOCATION_BUILDING' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_BUILDING")).append(" ")
						.append("WHEN M.ALIASNAME = 'LOCATION_CITY' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_CITY")).append(" ")
						.append("WHEN M.ALIASNAME = 'LOCATION_STATE' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_STATE")).append(" ")
						.append("WHEN M.ALIASNAME = 'LOCATION_COUNTRY' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_COUNTRY")).append(" ")
						.append("WHEN M.ALIASNAME = 'LOCATION_POSTALCODE' THEN ").append(DBQueryUtil.decodeToString("L.LOCATION_POSTALCODE")).append(" ")
						.append("END AS FIELDNAME, mh.level, ")
						.append("ROW_NUMBER() OVER (PARTITION BY mh.RESOURCEID, M.FIELDID ORDER BY mh.level ASC) AS rn ")
						.append("FROM ").append(tableName).append(" E ")
						.append("INNER JOIN AM_MYFIELDS_METADATA M ON E.DATATABLE = M.DATATABLE ")
						.append("AND M.FIELDID IN (").append(fieldIds).append(") ")
						.append("AND M.ALIASNAME LIKE 'LOCATION_%' ")
						.append("INNER JOIN AM_MYFIELDS_LOCATION L ON E.DATATABLE = 'AM_MYFIELDS_LOCATION' AND E.VALUEID = L.LOCATIONID ")
						.append("INNER JOIN ManagedObjectHierarchy mh ON E.RESOURCEID = mh.GROUPID ")
						.append(") sub WHERE sub.rn = 1 ");
				// Drops rows whose alias matched none of the CASE branches, which give NULL.
				entityDataSql.append(") ENTITY WHERE FIELDNAME IS NOT NULL GROUP BY RESOURCEID, FIELDID");
				sqlFragment.append(entityDataSql);
				break;
			case "TEXTDATA":
				sqlFragment.append("SELECT FIELDNAME, RESOURCEID, FIELDID FROM (")
						.append("SELECT DISTINCT CASE WHEN META.ISPII = 'true' THEN ").append(DBQueryUtil.decodeToString("t.VALUE", "NVARCHAR")).append(" ELSE t.VALUE END AS FIELDNAME, CAST(mh.RESOURCEID AS BIGINT) AS RESOURCEID, ")
						.append("t.FIELDID, mh.LEVEL, ROW_NUMBER() OVER (PARTITION BY mh.RESOURCEID, t.FIELDID ORDER BY mh.LEVEL ASC) AS rn ")
						.append("FROM ").append(tableName).append(" t ")
						.append("INNER JOIN ManagedObjectHierarchy mh ON t.RESOURCEID = mh.GROUPID ")
						.append("INNER JOIN AM_MYFIELDS_METADATA META ON t.FIELDID = META.FIELDID " )
						.append("AND t.FIELDID IN (").append(fieldIds).append(") ")
						.append(") TEXT WHERE rn = 1");
				break;
			default:
				throw new IllegalArgumentException("Unsupported field type: " + fieldType);
		}
		return sqlFragment.toString();
	}


}
