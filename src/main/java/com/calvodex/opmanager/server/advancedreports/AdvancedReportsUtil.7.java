package com.calvodex.opmanager.server.advancedreports;
import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedReportsUtil
{
	private Module module;

	private Set<String> allColumnsFormattedNames = new LinkedHashSet<>();
	

	/**
	 * Builds SELECT column fragments and LEFT JOIN clauses for the given custom field IDs
	 * belonging to various field types (LABELDATA, TEXTDATA, LISTDATA, ENTITYDATA).
	 */
	private StringBuilder buildSelectColumnsAndJoins(List<String> fieldIds, Map<String, Object> groupByAndOrderBy, StringBuilder columnsToSelect, Map<String, List<String>> fieldsByType) {
	    StringBuilder joinBuilder = new StringBuilder();

	    for (String fieldId : fieldIds) {
	        // Every ID must appear in some list of fieldsByType; one that was dropped during
	        // grouping makes this throw instead of being skipped silently. If an ID sits in two
	        // lists, the first entry the HashMap yields wins.
	        String typeName = fieldsByType.entrySet().stream()
	                .filter(entry -> entry.getValue().contains(fieldId))
	                .map(Map.Entry::getKey)
	                .findFirst()
	                .orElseThrow(() -> new IllegalArgumentException("Field ID not found in fieldsByType: " + fieldId));

	        // The alias is also built in buildFilterQueryForCustomField as typeName + "_" + id +
	        // ".FIELDNAME", so both must keep the same format or filters will point at a join that
	        // does not exist. For example, field 12 of type TEXTDATA becomes TEXTDATA_12.
	        String alias = typeName + "_" + fieldId; // Create alias in the desired format

	        // Append JOIN clause
	        joinBuilder.append("LEFT JOIN ")
	                .append(typeName).append(" ")
	                .append(alias).append(" ")
	                .append("ON ")
	                .append(alias).append(".RESOURCEID = AM_ManagedObject.RESOURCEID ")
	                .append("AND ").append(alias).append(".FIELDID = ").append(fieldId).append(" ");

	        //appending selected columns
	        columnsToSelect.append(", ").append(alias).append(".FIELDNAME AS \"CUSTOMFIELD#")
	                .append(fieldId).append("\"");

	        // Grouped queries need every non-aggregated column named in GROUP BY, so the qualified
	        // column is recorded only when grouping or ordering is requested.
	        if (!groupByAndOrderBy.isEmpty()) {
	            String groupByColumnName = alias+".FIELDNAME";
	            allColumnsFormattedNames.add(groupByColumnName); // Add to groupBy list as well
	        }
	    }
	    return joinBuilder;
	}

	private void insertColumnsAndJoins(AdvancedReportBuilder builder, StringBuilder columnsToSelect, StringBuilder joinBuilder) {
	    // The custom columns are spliced in just before "FROM <basetable>", so they stay in the
	    // SELECT list. The index must be found before anything is inserted; if the text is
	    // missing, indexOf returns -1 and insert throws.
	    int indexOfFromMObject = builder.inventoryDataQuery.indexOf("FROM " + module.basetable);

	    // Append columns and joins to the query
	    if (columnsToSelect.length() > 0) {
	        builder.inventoryDataQuery.insert(indexOfFromMObject, columnsToSelect);
	    }
	    // The joins go at the end of the query, so inventoryDataQuery must not yet hold WHERE,
	    // GROUP BY or ORDER BY when this runs, or the JOIN would land after them.
	    builder.inventoryDataQuery.append(" ").append(joinBuilder.toString());
	}

	/**
	 * Validates and groups given field IDs by their corresponding field types such as
	 * LABELDATA, TEXTDATA, LISTDATA, and ENTITYDATA.
	 */
	private Map<String, List<String>> sanitizeAndGroupFieldIdsByType(List<String> fieldIds) {
	    Map<String, List<String>> fieldsByType = new HashMap<>();

	    // Non-numeric IDs are dropped here because each ID is later placed straight into SQL text
	    // as an alias and as a FIELDID literal; parsing as an int ensures only digits (and an
	    // optional sign) get through.
	    List<String> sanitizedFieldIds = fieldIds.stream()
	            .filter(fieldId -> {
	                try {
	                    Integer.parseInt(fieldId);
	                    return true; // Valid integer
	                } catch (NumberFormatException e) {
	                    return false; // Invalid integer
	                }
	            })
	            .collect(Collectors.toList());

	    for (String fieldId : sanitizedFieldIds) {
	        int fieldType = MyFieldUtil.getFieldType(Integer.parseInt(fieldId));
	        String typeName = getFieldTypeName(fieldType);

	        // Fields whose type is not mapped are left out of every list, so
	        // buildSelectColumnsAndJoins must be given only IDs that survived this grouping, or
	        // its lookup will throw.
	        if (!"UNKNOWN".equals(typeName)) {
	            fieldsByType.computeIfAbsent(typeName, k -> new ArrayList<>()).add(fieldId);
	        }
	    }
	    return fieldsByType;
	}

	/**
	 * Maps a numeric field type ID (from MyFieldUtil) to its corresponding field type name
	 * such as LABELDATA, TEXTDATA, LISTDATA, or ENTITYDATA.
	 */
	private String getFieldTypeName(int fieldType) {
	    // Several type codes share one storage table: 1 and 3 both read TEXTDATA, and 4 and 5 both
	    // read ENTITYDATA.
	    switch (fieldType) {
	        case 0: return "LABELDATA";
	        case 1:
	        case 3: return "TEXTDATA";
	        case 2: return "LISTDATA";
	        case 4:
	        case 5: return "ENTITYDATA";
	        default: return "UNKNOWN";
	    }
	}

	/**
	 * Builds a SQL WHERE clause fragment for a custom field filter based on the given
	 * JSON filter configuration, handling different field types and operators.
	 */
	private String buildFilterQueryForCustomField(JSONObject filterObject) throws JSONException {
	    boolean isPostgres = DBQueryUtil.isPgsql();
	    // Extract and validate columnName
	    String columnName = filterObject.getString("columnName");
	    // A non-numeric columnName throws NumberFormatException here. A type of -1 returns an
	    // empty string, so callers must be ready for an empty condition.
	    int fieldType = MyFieldUtil.getFieldType(Integer.parseInt(columnName));
	    StringBuilder queryBuilder = new StringBuilder();
	    // A type that is not -1 but still unmapped gives "UNKNOWN", which yields the alias
	    // UNKNOWN_<id>; that alias has no matching join.
	    if(fieldType != -1) {
		    String typeName = getFieldTypeName(fieldType);
		    String qualifiedColumnName = typeName + "_" + columnName + ".FIELDNAME";
	
		    // Extract and validate operator
		    String operator = filterObject.getString("operator").toLowerCase(); // Normalize to lowercase
		    
		    // Determine field type
		    boolean isLabelOrListOrEntityData = "LABELDATA".equals(typeName) ||
		    									"LISTDATA".equals(typeName) ||
		    									"ENTITYDATA".equals(typeName);
		    
		    // Generate query based on field type
		    if (isLabelOrListOrEntityData) {
		        // Extract value and determine if it is a multi-select field
		        String value = filterObject.get("value").toString();
		        boolean isMultiSelectField = false;
		        int valueCount  = 1;
		
		        // Check if the value is a JSON array (for multi-select)
		        if (value.startsWith("[") && value.endsWith("]")) {
		            JSONArray arr = new JSONArray(value);
		            isMultiSelectField = true;
		            valueCount = arr.length();
		        }
		        queryBuilder = appendOperatorForLabelOrListData(operator, qualifiedColumnName, isPostgres, isMultiSelectField, valueCount);
		    } else {
		        // TEXTDATA values are compared after TRIM, so values with leading or trailing
		        // spaces match the same way as trimmed input.
		        queryBuilder = appendOperatorForOtherData(operator, qualifiedColumnName);
		    }
	    }
	    return queryBuilder.toString();
	}

	/**
	 * Builds the appropriate SQL operator clause for LABELDATA, LISTDATA or ENTITYDATA filter types
	 * based on operator and single/multi-select value configuration.
	 */
	private StringBuilder appendOperatorForLabelOrListData(String operator, String columnName, boolean isPostgres,boolean isMultiSelect, int valueCount) {
		StringBuilder queryBuilder = new StringBuilder();
	    
		switch (operator) {
	        case "isempty":
	            // The isempty and isnotempty cases still leave one placeholder, so the caller must
	            // bind a value (normally an empty string) for them too.
	            queryBuilder.append(" COALESCE(").append(columnName).append(", '') = ? ");
	            break;

	        case "isnotempty":
	        	queryBuilder.append(" COALESCE(").append(columnName).append(", '') != ? ");
	            break;

	        case "contains":
	        	// LIKE wildcards are not added here; the bound value has to carry any % itself.
	        	queryBuilder.append(" ").append(columnName).append(" ");
	        	queryBuilder.append("LIKE ? ");
	            break;

	        case "notcontains":
	        	queryBuilder.append(" ").append(columnName).append(" ");
	        	queryBuilder.append("NOT LIKE ? ");
	            break;

	        case "=":
	            if (isMultiSelect) {
	            	appendMultiSelectCondition(queryBuilder, columnName, isPostgres,valueCount, true);
	            } else {
	            	appendSingleSelectCondition(queryBuilder, columnName, isPostgres, true);
	            }
	            break;

	        case "!=":
	            if (isMultiSelect) {
	            	appendMultiSelectCondition(queryBuilder, columnName, isPostgres, valueCount, false);
	            } else {
	            	appendSingleSelectCondition(queryBuilder, columnName, isPostgres, false);
	            }
	            break;

	        // An operator that reaches default is checked against a whitelist before it is put
	        // into the SQL text, because it comes from the filter JSON. Anything else throws
	        // IllegalArgumentException.
	        default:
	            queryBuilder.append(" ").append(columnName).append(" ");
	            queryBuilder.append(requireComparisonOperator(operator)).append(" ? ");
	    }
	    return queryBuilder;
	}

	/**
	 * Returns the given operator if it is a supported SQL comparison operator,
	 * otherwise rejects it.
	 */
	private static String requireComparisonOperator(String operator) {
	    // The input was lowercased by the caller, so the "like" and "not like" entries only match
	    // that form. Upper-case input is rejected here when this is called directly.
	    switch (operator.trim()) {
	        case "=":
	        case "!=":
	        case "<>":
	        case "<":
	        case ">":
	        case "<=":
	        case ">=":
	        case "like":
	        case "not like":
	            return operator.trim();
	        default:
	            throw new IllegalArgumentException("Unsupported filter operator: " + operator);
	    }
	}

	/**
	 * Builds the appropriate SQL operator clause for non-label/list data filter types
	 * with trimmed column values for string comparisons.
	 */
	private StringBuilder appendOperatorForOtherData(String operator, String columnName) {
	    StringBuilder queryBuilder = new StringBuilder();
	    // Unlike the label, list and entity branch, "=" and "!=" have no multi-select handling
	    // here; they fall to default and compare a single TRIM'd value.
	    switch (operator) {
	        case "isempty":
	            queryBuilder.append(" COALESCE(TRIM(").append(columnName).append("), '') = ? ");
	            break;

	        case "isnotempty":
	            queryBuilder.append(" COALESCE(TRIM(").append(columnName).append("), '') != ? ");
	            break;

	        case "contains":
	            queryBuilder.append(" TRIM(").append(columnName).append(") ");
	            queryBuilder.append("LIKE ? ");
	            break;

	        case "notcontains":
	            queryBuilder.append(" TRIM(").append(columnName).append(") ");
	            queryBuilder.append("NOT LIKE ? ");
	            break;

	        default:
	        	queryBuilder.append(" TRIM(").append(columnName).append(") ");
	        	queryBuilder.append(requireComparisonOperator(operator)).append(" ? ");
	    }
	    return queryBuilder;
	}

	/**
	 * Updates AM_ADVANCEDREPORTS_PARAMS for a given deleted custom field ID by adjusting or removing
	 * references to that field in groupBy, sortBy, selectedColumns, headerSequence, and filtersData.
	 */
	public static void updateAdvancedReportsParams(String fieldid) {
		ResultSet rs = null;
		try {
			// Every params row of every report is read; rows whose key is not one of the four
			// handled below are left as they are.
			String reportParamSql = "SELECT REPORTID, KEYCOLUMN, VALUECOLUMN FROM AM_ADVANCEDREPORTS_PARAMS";

			rs = AMConnectionPool.executeQueryStmt(reportParamSql);

			while (rs.next()) {
				int reportid = rs.getInt("REPORTID");
				String keycolumn = rs.getString("KEYCOLUMN");
				String valuecolumn = rs.getString("VALUECOLUMN");

				String updatedValue = valuecolumn;
				boolean needsUpdate = false;
				// A failure while cleaning one row is logged and leaves needsUpdate false, so that
				// row is left unchanged while the loop moves on to the rest.
				try {
					if ("groupBy".equals(keycolumn) || "sortBy".equals(keycolumn)) {

						updatedValue = ReportConfigCleaner.processGroupByAndSortBy(valuecolumn, fieldid);
						needsUpdate = !Objects.equals(updatedValue, valuecolumn);

					} else if ("selectedColumns".equals(keycolumn)) {

						updatedValue = ReportConfigCleaner.processSelectedColumnsForCustomField(valuecolumn, fieldid);
						needsUpdate = !Objects.equals(updatedValue, valuecolumn);

					} else if ("headerSequence".equals(keycolumn)) {

						updatedValue = ReportConfigCleaner.processHeaderSequenceForCustomFields(valuecolumn, fieldid);
						needsUpdate = !Objects.equals(updatedValue, valuecolumn);

					} else if ("filtersData".equals(keycolumn)) {

						updatedValue = ReportConfigCleaner.removeFilterByColumnName(valuecolumn, fieldid);
						needsUpdate = !Objects.equals(updatedValue, valuecolumn);
					}
				}catch(Exception e) {
					AMLog.debug("AdvancedReportsUtil::updateAdvancedReportsParams::Error occurred while processing AM_ADVANCEDREPORTS_PARAMS table to get updated value for deleted custom fields" + "::Field ID" + fieldid+ "::Exception::"+e.getMessage());
				}
				if (needsUpdate) {
					// An empty cleaned value deletes the param row instead of storing an empty
					// string.
					if (updatedValue.isEmpty()) {
						ReportConfigCleaner.deleteRecord(reportid, keycolumn);
					} else {
						ReportConfigCleaner.updateRecord(reportid, keycolumn, updatedValue);
					}
				}
			}
		}catch(Exception e) {
			AMLog.debug("AdvancedReportsUtil::updateAdvancedReportsParams::Error occurred while updating AM_ADVANCEDREPORTS_PARAMS table with deleted custom fields" + "::Field ID" + fieldid+ "::Exception::"+e.getMessage());	
		}
		finally {
			// The result set is closed on every path, including when the outer loop fails partway
			// through.
			AMConnectionPool.closeResultSet(rs);
		}
	}

    /**
     * Extracts time period, time window, excluded days, and business hour information
     * from report filter JSON data and adds them to the report properties map.
     */
    public static void getFilterByPeriodMetaData(Map map, Map<String, String> reportProperties) {
        if (map.containsKey("filtersData")) {
            String filtersDataJson = map.get("filtersData").toString();
            try {
                JSONObject filtersJson = new JSONObject(filtersDataJson);
                if(filtersJson.has("timePeriod")){
                    String timePeriod = filtersJson.get("timePeriod").toString();
                    long[] startEndTimeInMs = new long[2];
                    // The custom range is used only when all four date and hour keys are present.
                    // Otherwise "custom" is passed to getTimeStamp like any named period.
                    if("custom".equalsIgnoreCase(timePeriod) && filtersJson.has("startDate") && filtersJson.has("endDate") && filtersJson.has("startHour") && filtersJson.has("endHour") ){
                          startEndTimeInMs[0] = ReportsPeriodUtil.parseCustomTime(filtersJson.getString("startDate") + " " + filtersJson.getString("startHour"));
                          startEndTimeInMs[1] = ReportsPeriodUtil.parseCustomTime(filtersJson.getString("endDate") + " " + filtersJson.getString("endHour"));
                    } else {
                        startEndTimeInMs = ReportsPeriodUtil.getTimeStamp(timePeriod);
                    }
                    timePeriod = ReportsPeriodUtil.frameTimePeriodForReport(ReportsPeriodUtil.getTimePeriodDisplayName(timePeriod), startEndTimeInMs);
                    reportProperties.put(FormatUtil.getString("am.webclient.reports.timeperiod.text"), timePeriod);
                }
                if(filtersJson.has("timeWindow")){
                    String timeWindowID = filtersJson.get("timeWindow").toString();
                    // Only the exact value "8-20" selects the 8-to-8 label; any other ID,
                    // including unknown ones, shows as the full operating period.
                    timeWindowID = "8-20".equals(timeWindowID) ? FormatUtil.getString("am.webclient.reports.8to8time.text") : FormatUtil.getString("am.webclient.reports.fulloperatingperiod.text");
                    reportProperties.put(FormatUtil.getString("am.webclient.reports.timewindow.text"), timeWindowID);
                }
                if(filtersJson.has("excludedDays")){
                    String excludedDays = filtersJson.get("excludedDays").toString();
                    if(StringUtils.isNotBlank(excludedDays)) {
                        reportProperties.put(FormatUtil.getString("am.webclient.reports.excludeddays.text"), excludedDays);
                    }
                }
                if(filtersJson.has("businessRuleID")){
                    String businessRuleID = filtersJson.get("businessRuleID").toString();
                    // A non-numeric businessRuleID throws here and skips the rest of this method
                    // through the catch. A null name is stored as an empty string.
                    businessRuleID = DBUtil.getBusinessHourName(Long.parseLong(businessRuleID));
                    reportProperties.put(FormatUtil.getString("am.admin.config.reporting.bh"), businessRuleID != null ? businessRuleID : "");
                }
            } catch (Exception e) {
                AMLog.debug("AdvancedReportsUtil::getFilterByPeriodMetaData::Exception occurred while getting filter data::Error::" + e.getMessage());
            }
        }
    }

    /**
     * The sort is case-insensitive on displayName. A map without displayName throws
     * NullPointerException during sorting.
     */
    class FilterValuesComparator implements Comparator<Map> {

	    @Override
	    public int compare(Map m1, Map m2) {
            String displayName1 = ((String) m1.get("displayName")).toLowerCase();
            String displayName2 = ((String) m2.get("displayName")).toLowerCase();
            return displayName1.compareTo(displayName2);
	    }
    }
    
    /**
     * Expands selected attribute IDs for Windows monitors by adding all related
     * attribute IDs using display name mapping from cache.
     */
    private List<Long> expandSelectedAttributeIdsForWindows(List selectedCols) {
        List<Long> relatedSelectedCols = new ArrayList<>();

        try {
            if (selectedCols == null || selectedCols.isEmpty()) {
                return relatedSelectedCols;
            }
            // Fetch Windows duplicate related attribute map once
            Map<String, List<Long>> displayNameToAttributeIdsMap = AttributesGlobalCache.getDisplayNameToAttributeIdsMap(Constants.server_windows);
            // Each selected column must be a numeric String; any other element makes the cast or
            // the parse throw, and the result collected so far is returned.
            if (!displayNameToAttributeIdsMap.isEmpty()) {
                selectedCols.forEach(col -> {
                    String dispName = AttributesGlobalCache.getAttributeDisplayName(Long.parseLong((String)col));
                    if (dispName != null && displayNameToAttributeIdsMap.containsKey(dispName)) {
                        relatedSelectedCols.addAll(displayNameToAttributeIdsMap.get(dispName));
                    }
                });
            }
        } catch (Exception ex) {
            AMLog.debug("AdvancedReportsUtil::expandSelectedAttributeIdsForWindows::Exception occurred while fetching relevant Windows attribute IDs for selected columns::Exception - " + ex.getMessage());
            ex.printStackTrace();
        }

        return relatedSelectedCols;
    }	    
	    
    /**
     * Returns the localized display name, or the localized "Windows" string instead
     * when applicable, for grouping and display purposes.
     */
    private String getFormattedDisplayName(String displayName, boolean isWindows) {
        return isWindows ? FormatUtil.getString("Windows") : FormatUtil.getString(displayName);
    }

    /**
     * Constructs a consistent component identifier for aggregating performance attributes,
     * grouping Windows monitors under a common ComponentID when applicable.
     */
    private String getComponentIdForPerformance(String baseType, boolean isWindows) {
        return (isWindows ? "Windows" : baseType) + "perf";
    }

    /**
     * Determines whether a performance attribute (by ID) should be included based on
     * explicit selection or related Windows attributes.
     */
    private boolean isPerformanceColumnSelected(String attId, List selectedCols, List<Long> relatedSelectedCols) {
        try {
        	//check for selected columns
            if (selectedCols != null && selectedCols.contains(attId)) {
                return true;
            }

            // resolved related duplicate attributes
            if (relatedSelectedCols == null || relatedSelectedCols.isEmpty()) {
                return false;
            }
			// A non-numeric attId cannot match the Long IDs and is treated as not selected.
			try{
				return relatedSelectedCols.contains(Long.parseLong(attId)); 
			} catch (NumberFormatException e) {}
        } catch (Exception ex) {
            AMLog.debug("AdvancedReportsUtil::isPerformanceColumnSelected::Exception occurred while checking if performance column is selected::Exception - " + ex.getMessage());
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Stores aggregated performance attribute meta information into idVsData map,
     * merging Windows-specific components without duplicates under a consolidated key.
     */
    private void storePerformanceAttributeResults(Map idVsData, String baseType, List componentsList, boolean isWindows) {
        try {
        	// Use a single consolidated "Windows" key
            String key = (isWindows ? "Windows" : baseType) + "perf";

            if (isWindows) {
                // Merge without duplicates under consolidated key
                List currentList = (List) idVsData.getOrDefault(key, new ArrayList<>());
                List updatedList = addIfDisplayNameNotExists(currentList, componentsList);
                idVsData.put(key, updatedList);
            } else {
                // Non-Windows types replace any list already stored under the key; they are not
                // merged.
                idVsData.put(key, componentsList);
            }
        } catch (Exception ex) {
            AMLog.debug("AdvancedReportsUtil::storePerformanceAttributeResults::Exception occurred while storing performance attribute results::Exception - " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    /**
     * Determines whether the given attribute belongs to a monitor type included in
     * Constants.server_windows by looking up its resource type from the cache.
     */
    private boolean isWindowsMonitorAttribute(long attID) {
    	String resourceType = AttributesGlobalCache.getResourceType(attID);
		return resourceType != null && Constants.server_windows.contains(resourceType);
    }
    
    /**
     * Adds entries from newList to currentList only when their "displayName" does not
     * already exist in currentList. Returns the merged list without duplicates.
     */
    public static List<Map> addIfDisplayNameNotExists(List<Map> currentList, List<Map> newList) {
        // The caller's list is never modified; a new list is returned. If the loop fails, the
        // entries added before the failure are kept.
        List<Map> updatedList = new ArrayList<>(currentList); // Copy to avoid mutation
        try {
			for (Map newMap : newList) {
			    String newDisplayName = (String) newMap.get("displayName");

			    boolean exists = updatedList.stream()
			                                .anyMatch(existingMap ->
			                                        newDisplayName != null && newDisplayName.equals(existingMap.get("displayName")));
			    
			    if (!exists) {
			        updatedList.add(newMap);
			    }
			}
		} catch (Exception ex) {
			AMLog.debug("AdvancedReportsUtil::addIfDisplayNameNotExists::Exception occurred while adding non-existing attribute to the list::Exception - " + ex.getMessage());
            ex.printStackTrace();
		}
        return updatedList;
    }
    
    /**
     * Builds the SQL query fragment for a Windows monitor attribute. Related attribute IDs are
     * grouped by their archive table; several tables are combined with UNION ALL.
     */
    private StringBuffer buildWindowsMonitorQuery(
        long attID,
        String attributeDisplayName,
        Map<String, List<Long>> displayNameToAttributeIdsMap,
        String periodCondition,
        String minColumn,
        String maxColumn,
        String avgColumn,
        String percentileColumn,
        String tempTableName,
        String valueTypes,
        Integer percentileValue
    ) {
        StringBuffer queryFragment = new StringBuffer();

        try {
            List<Long> relatedWindowsAttributeIds = (displayNameToAttributeIdsMap != null) ? displayNameToAttributeIdsMap.get(attributeDisplayName) : null;

            // No duplicates case - fallback to single attribute query
            if (relatedWindowsAttributeIds == null || relatedWindowsAttributeIds.isEmpty()) {
                return buildSingleAttributeQuery(attID, periodCondition, minColumn, maxColumn, avgColumn, percentileColumn, tempTableName, valueTypes, percentileValue);
            }

            // Group attribute IDs by their table name (from cache)
            Map<String, List<Long>> tableToAttributesMap = new LinkedHashMap<>();
            Map<String, String> tableToExpressionMap = new HashMap<>();

            for (Long attributeId : relatedWindowsAttributeIds) {
                String tableName = AttributesGlobalCache.getArchievedTableName(attributeId);
                String expression = AttributesGlobalCache.getExpression(attributeId);

                // Skip if table name is null or empty (defensive check)
                if (tableName == null || tableName.trim().isEmpty()) {
                    AMLog.debug("AdvancedReportsUtil::buildWindowsMonitorQuery::Skipping attributeId " + attributeId + " due to null/empty table name");
                    continue;
                }

                tableToAttributesMap.computeIfAbsent(tableName, k -> new ArrayList<>()).add(attributeId);
                // Each table's expression comes from its first attribute ID; later IDs in the same
                // table are assumed to use the same expression.
                if (!tableToExpressionMap.containsKey(tableName)) {
                    tableToExpressionMap.put(tableName, expression);
                }
            }

            // Safety fallback - if grouping resulted in empty map, use single attribute query
            if (tableToAttributesMap.isEmpty()) {
                return buildSingleAttributeQuery(attID, periodCondition, minColumn, maxColumn, avgColumn, percentileColumn, tempTableName, valueTypes, percentileValue);
            }

            // Single table case
            if (tableToAttributesMap.size() == 1) {
                Map.Entry<String, List<Long>> entry = tableToAttributesMap.entrySet().iterator().next();
                String tableName = entry.getKey();
                List<Long> attributeIds = entry.getValue();
                String expression = tableToExpressionMap.getOrDefault(tableName, "");

                String attributeIdsList = buildAttributeIdsList(attributeIds);
                // periodCondition is appended right after the closing parenthesis, so it must
                // begin with its own " AND ...".
                String whereClause = "ATTRIBUTEID IN (" + attributeIdsList + ")" + periodCondition;

                queryFragment = buildPerformanceAggregateQuery(tableName, whereClause, expression, minColumn, maxColumn, avgColumn, percentileColumn, tempTableName, valueTypes, percentileValue, "inner_win_" + attID);
            }
            // Multi-table case with UNION ALL
            else {
                StringBuilder unionSubquery = new StringBuilder(" (");
                boolean isFirst = true;

                for (Map.Entry<String, List<Long>> entry : tableToAttributesMap.entrySet()) {
                    String tableName = entry.getKey();
                    List<Long> attributeIds = entry.getValue();
                    String expression = tableToExpressionMap.getOrDefault(tableName, "");

                    if (!isFirst) {
                        unionSubquery.append(" UNION ALL ");
                    }
                    isFirst = false;

                    String attributeIdsList = buildAttributeIdsList(attributeIds);

                    // The expression is appended directly after MINVALUE and MAXVALUE, so it has
                    // to be a suffix such as an arithmetic scaling. The aliases keep the column
                    // names the same across every branch, which UNION ALL needs.
                    unionSubquery.append("SELECT RESID, MINVALUE").append(expression).append(" as MINVALUE, MAXVALUE").append(expression).append(" as MAXVALUE, TOTAL, TOTALCOUNT FROM ");
                    unionSubquery.append(tableName).append(" WHERE ATTRIBUTEID IN (").append(attributeIdsList).append(")").append(periodCondition);
                }

                unionSubquery.append(") COMBINED");

                // The whereClause and expression are null here because filtering and scaling were
                // already done inside each union branch.
                queryFragment = buildPerformanceAggregateQuery(unionSubquery.toString(), null, null, minColumn, maxColumn, avgColumn, percentileColumn, tempTableName, valueTypes, percentileValue, "inner_union_" + attID);
            }
        } catch (Exception ex) {
            AMLog.debug("AdvancedReportsUtil::buildWindowsMonitorQuery::Exception occurred while building Windows monitor query fragment::Exception - " + ex.getMessage());
            ex.printStackTrace();
        }

        // On an exception, the buffer returned is empty or only partly built, not null.
        return queryFragment;
    }
    
    /**
     * Helper to build a comma-separated list of attribute IDs for SQL IN clause.
     */
    private String buildAttributeIdsList(List<Long> attributeIds) {
        StringBuilder sb = new StringBuilder();
        // An empty list yields an empty string, which makes "IN ()" invalid SQL; callers reach
        // this only with non-empty lists.
        for (int i = 0; i < attributeIds.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(attributeIds.get(i));
        }
        return sb.toString();
    }
 
}
