/*
 * Builds the SQL fragment that one report component adds to a report. fillFinalQuery turns the
 * caller's selected columns and this component's JSON filters into two things: a column list,
 * which it puts into the component's query template, and parameterised filter conditions. It also
 * writes into caller-owned objects: filtersMap gains the query text for each filter plus shared
 * "values" and "types" maps keyed by filterId, and selectedColumns gains every filtered column.
 * The result is left in finalQuery and emptyColData rather than returned, so callers read those
 * fields after the call.
 */
package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.db.DBQueryUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Component {
	public Integer id = -1;
	public String query = null;
	public StringBuffer finalQuery;
	
	public String sourceTable;
	public String join;
	public String referredName = "";
	public Map<String, InventoryProperties> inventoryData = new HashMap<>();
	public String componentTypeTranslationKey;
	public String referenceName = "";
	public String condition;
	public String componentType;
	public String parentComponentName;
	public String parentComponentKey;
	public boolean internalFunction;
	public boolean onlyCentral = false;
	public boolean isCustomPatch = false;
	public boolean emptyColData = false;
	
	/**
	 * Operators that may be written verbatim into SQL. They are matched after lowercasing and
	 * trimming, so "LIKE" matches "like". Any other operator reaching the fallback branch throws
	 * IllegalArgumentException.
	 */
	private static final Set<String> COMPARISON_OPERATORS = new HashSet<>(Arrays.asList(
			"=", "==", "!=", "<>", "<", ">", "<=", ">=", "like", "not like", "ilike", "not ilike"));
	
	protected void fillFinalQuery(Set selectedColumns, JSONObject filters, Map filtersMap, AdvancedReportBuilder builder) throws Exception {
		
		StringBuffer columns = new StringBuffer(" ");
		StringBuffer filterData = new StringBuffer("");
		// With no selected columns or no query template, the component falls back to its bare
		// sourceTable.
		if (selectedColumns != null && !selectedColumns.isEmpty() && query != null) {
			
			String id = this.id.toString();
			
			// adding filter to already selected columns
			if(filters != null && filters.has(id)) {
				JSONArray filterArray = (JSONArray) filters.get(id);
				int size = filterArray.length();
				AdvancedReportsUtil advancedReportsUtil = new AdvancedReportsUtil();
				// Component id 1001 switches to availability handling: the flag is passed to
				// getFilterQuery, and the column is wrapped in the rounding expression that
				// DBQueryUtil returns.
				boolean isAvailability = 1001 == Integer.parseInt(id);
				for (int j = 0; j < size; j++) {
					JSONObject filterObject = (JSONObject) filterArray.get(j);
					String filterId = filterObject.get("filterId").toString();
					filtersMap.put(filterId, advancedReportsUtil.getFilterQuery(this, filterObject,isAvailability).toString());
					String columnName = filterObject.get("columnName").toString();
					InventoryProperties inventoryProperties = inventoryData.get(columnName);
					String value = filterObject.get("value").toString();

					boolean isMultiSelectField = false;
					int valueCount = 1;

					// A value serialised as a JSON array, e.g. ["a","b","c"], marks a multi-select
					// filter, and its length (3) sets how many placeholders IN or NOT IN receives.
					if (value.startsWith("[") && value.endsWith("]")) {
						JSONArray arr = new JSONArray(value);
						isMultiSelectField = true;
						valueCount = arr.length();
					}

					if(filterObject.get("operator").toString().contains("contains")) {
						value = advancedReportsUtil.addModifiedColumnNameIntoFiltersForLike(value);
					}
					
					// The values and types maps are created on the first filter and reused
					// afterwards. columnName must be a key of inventoryData, or the columnType
					// lookup throws NullPointerException.
					if(filtersMap.containsKey("values")) {
						((Map) filtersMap.get("values")).put(filterId, value);
						((Map) filtersMap.get("types")).put(filterId, inventoryProperties.columnType);
					}else {
						Map valuesMap = new HashMap();
						valuesMap.put(filterId, value);
						filtersMap.put("values", valuesMap);
						Map typeMap = new HashMap();
						typeMap.put(filterId, inventoryProperties.columnType);
						filtersMap.put("types", typeMap);
					}
					
					// The filtered column is added to the caller's selection so that the subquery
					// outputs it.
					selectedColumns.add(columnName);
					if (!inventoryProperties.isFunction) {
						String operator = filterObject.get("operator").toString().toLowerCase();
						String effectiveColumnName = !isAvailability ? columnName : DBQueryUtil.getDBQuery("am.adv.reports.roundcondition.text", new String[]{columnName});

						// Empty checks compare COALESCE(column, '') with a bound parameter, so
						// NULL and the empty string are treated alike.
						if (operator.equals("isempty")) {
							filterData.append("COALESCE(");
							filterData.append(effectiveColumnName);
							filterData.append(", '') = ? ");
						} else if (operator.equals("isnotempty")) {
							filterData.append("COALESCE(");
							filterData.append(effectiveColumnName);
							filterData.append(", '') != ? ");
						} else {
							filterData.append(effectiveColumnName);

							if (operator.equals("contains")) {
								filterData.append(" LIKE ? ");
							} else if (operator.equals("notcontains")) {
								filterData.append(" NOT LIKE ? ");
							} else if (isMultiSelectField && (operator.equals("=") || operator.equals("=="))) {
								filterData.append(" IN (");
								filterData.append(String.join(", ", Collections.nCopies(valueCount, "?")));
								filterData.append(") ");
							} else if (isMultiSelectField && operator.equals("!=") ) {
								filterData.append(" NOT IN (");
								filterData.append(String.join(", ", Collections.nCopies(valueCount, "?")));
								filterData.append(") ");
							} else {
								String comparison = operator.trim();
								if (!COMPARISON_OPERATORS.contains(comparison)) {
									throw new IllegalArgumentException("Unsupported filter operator: " + operator);
								}
								filterData.append(" ");
								filterData.append(comparison);
								filterData.append(" ? ");
							}
						}
						// Every condition ends with " OR ", so conditions within one component are
						// OR-joined and the buffer keeps a trailing " OR ".
						filterData.append(" OR ");
					}
				}
				// Removing this component's id from filters stops a later call that uses the same
				// filters object from processing these filters again.
				filters.remove(id);
			}

			// Only columns known to inventoryData are emitted. Function columns render as "fn (
			// table.column ) as  \"Display\"".
			for (Object column : selectedColumns) {
				if(inventoryData.containsKey(column)) {
					InventoryProperties inventoryprops = inventoryData.get(column.toString()); 
					if(inventoryprops.isFunction) {
						columns.append(inventoryprops.functionName);
						columns.append(" ( ");
						columns.append(inventoryprops.tableName);
						columns.append(".");
						columns.append(column);
						columns.append(" ) ");
						columns.append("as ");
						columns.append(" \""); // to handle same name between two columns
						columns.append(inventoryprops.displayName);
						columns.append("\"");
					} 
					else {
						columns.append(column);
					}
					columns.append(", ");
				}
			}
			// If no column matched, the buffer still holds just its initial space. emptyColData is
			// then set and finalQuery is left as it was.
			if(columns.toString().equals(" ")) {
				emptyColData = true;
				return;
			}
			else {
				emptyColData = false;
			}
			
			// Drops the ", " that follows the last column.
			int length = columns.length();
			columns.replace(length - 2, length, "");
			// The literal "(?)" in the template becomes the column list, and the result is wrapped
			// as a derived table. For example, "select (?) from t" with columns "a, b" and
			// sourceTable T gives " ( select  a, b from t ) as  T".
			finalQuery = new StringBuffer(query.replace("(?)", columns.toString()));
			finalQuery.insert(0," ( ");
			finalQuery.append(" ) as  ");
			finalQuery.append(sourceTable);	
		}
		else {
			finalQuery = new StringBuffer(sourceTable);
		}
		
	}
}
