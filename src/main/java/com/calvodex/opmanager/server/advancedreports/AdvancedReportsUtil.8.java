package com.calvodex.opmanager.server.advancedreports;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvancedReportsUtil {

	/**
	 * Build the aggregate query for a single attribute, reading from the attribute's archive table
	 */
	private StringBuffer buildSingleAttributeQuery(long attID, String periodCondition, String minColumn,
			String maxColumn, String avgColumn, String percentileColumn, String tempTableName, String valueTypes,
			Integer percentileValue) {
		String attributeArchiveTable = AttributesGlobalCache.getArchievedTableName(attID);
		String attributeExpression = AttributesGlobalCache.getExpression(attID);
		// periodCondition is appended directly, so it must start with its own connector such as "
		// AND ...", or be empty.
		String whereClause = "ATTRIBUTEID = " + attID + periodCondition;
		// The inner alias includes the attribute ID so several such subqueries can sit in one
		// statement without alias clashes.
		return buildPerformanceAggregateQuery(attributeArchiveTable, whereClause, attributeExpression, minColumn,
				maxColumn, avgColumn, percentileColumn, tempTableName, valueTypes, percentileValue, "inner_" + attID);
	}

	/**
	 * Update advanced reports parameters for Windows deduplication
	 * This method handles database updates for all stored reports
	 * Rules:
	 * - If selectedColumns is empty after cleanup, delete the record entirely
	 * - If headerSequence is empty after cleanup, delete the record entirely
	 */
	public void updateAdvancedReportsParamsForWindowsDeduplication() {
		ResultSet rs = null;
		try {
			
			// Query to get all params of all reports
			String reportParamSql = "SELECT REPORTID, KEYCOLUMN, VALUECOLUMN FROM AM_ADVANCEDREPORTS_PARAMS ORDER BY REPORTID";
			rs = AMConnectionPool.executeQueryStmt(reportParamSql);
			
			
			// Store all params with their reportid
			Map<Integer, Map<String, String>> reportDataMap = new HashMap<>();
			
			
			while (rs.next()) {
				int reportid = rs.getInt("REPORTID");
				String keycolumn = rs.getString("KEYCOLUMN");
				String valuecolumn = rs.getString("VALUECOLUMN");
				// Rows are grouped per report so each report's params are handled together; a
				// repeated key for a report keeps the last value read.
				reportDataMap.computeIfAbsent(reportid, k -> new HashMap<>()).put(keycolumn, valuecolumn);
				
				
			}
			
			
			// Process each report
			for (Map.Entry<Integer, Map<String, String>> entry : reportDataMap.entrySet()) {
				int reportid = entry.getKey();
				Map<String, String> reportData = entry.getValue();
				
				
				
				// Each report has its own try so one bad JSON value skips only that report.
				try {
					
					
					// Process selectedColumns: fetch, process, update, or delete
					String selectedColumnsJson = reportData.get("selectedColumns");
					
					if (selectedColumnsJson == null || selectedColumnsJson.trim().isEmpty()) {
						
						continue;
					}
					
					// Parse selectedColumns JSON
					JSONObject selectedColumns = new JSONObject(selectedColumnsJson);
					if (!selectedColumns.has("1000")) {
						
						continue;
					}
					
					// Process selectedColumns: detect duplicates and remove from both selectedColumns and headerSequence
					JSONArray performanceAttributes = selectedColumns.getJSONArray("1000");
					Set<String> attributeIdsToRemove = new HashSet<>();
					// Duplicates need at least two attributes, so the lookup is skipped for zero
					// or one.
					if(performanceAttributes.length() > 1) {
						// Detect duplicates by display name and get attribute IDs to remove
						attributeIdsToRemove = getWindowsAttributeIdsToRemove(performanceAttributes);
					}
					
					// Remove duplicate attributes from both selectedColumns and headerSequence
					String cleanedSelectedColumns = selectedColumnsJson;
					if (!attributeIdsToRemove.isEmpty()) {
						cleanedSelectedColumns = processParamWithDeletedIds(selectedColumnsJson, attributeIdsToRemove, 
							wrapCleaner(ReportConfigCleaner::processSelectedColumnsForPerformanceAttribute), "{}");
					}
					
					// The row is written only when cleaning changed the text, so reports without
					// duplicates cause no write.
					if (cleanedSelectedColumns != null && !cleanedSelectedColumns.equals(selectedColumnsJson)) {
						JSONObject cleanedJson = new JSONObject(cleanedSelectedColumns);
						// An empty object or an empty "1000" list leaves nothing to report, so the
						// row is deleted instead of stored empty.
						boolean isEmptySelectedColumns = cleanedJson.isEmpty() || 
							(cleanedJson.has("1000") && cleanedJson.getJSONArray("1000").isEmpty());
						
						if (isEmptySelectedColumns) {
							// Delete the entire record when selectedColumns is empty
							ReportConfigCleaner.deleteRecord(reportid, "selectedColumns");
						} else {
							// Update with cleaned data (duplicates removed)
							ReportConfigCleaner.updateRecord(reportid, "selectedColumns", cleanedSelectedColumns);
						}
					}
					
					// Clean headerSequence to match selectedColumns
					String headerSequenceJson = reportData.get("headerSequence");
					
					String cleanedHeaderSequence;
					// headerSequence is cleaned even when no duplicates were found, since display
					// names may still need normalizing.
					if (!attributeIdsToRemove.isEmpty()) {
						// Duplicate attributes were removed, clean headerSequence to match selectedColumns
						cleanedHeaderSequence = processParamWithDeletedIds(headerSequenceJson, attributeIdsToRemove, 
							wrapCleaner(ReportConfigCleaner::processHeaderSequenceForWindowsDeDuplication), "[]");
					} else {
						// No duplicates in selectedColumns, just normalize Windows displaynames in headerSequence
						cleanedHeaderSequence = ReportConfigCleaner.normalizeWindowsDisplayNames(headerSequenceJson);
					}
					
					// A null or unchanged result leaves the stored row as is; an empty array
					// deletes the row.
					if (cleanedHeaderSequence != null && !cleanedHeaderSequence.equals(headerSequenceJson)) {
						// Parse cleaned array to check if it's empty
						JSONArray cleanedArray = new JSONArray(cleanedHeaderSequence);
						
						if (cleanedArray.isEmpty()) {
							// Delete the entire record when headerSequence is empty
							ReportConfigCleaner.deleteRecord(reportid, "headerSequence");
						} else {
							// Update with cleaned data
							ReportConfigCleaner.updateRecord(reportid, "headerSequence", cleanedHeaderSequence);
						}
					}
					
					AMLog.debug("AdvancedReportsUtil::updateAdvancedReportsParamsForWindowsDeduplication::Processed REPORTID: " + reportid + ", Removed attributes: " + attributeIdsToRemove);
					
					
				} catch (Exception e) {
					AMLog.debug("AdvancedReportsUtil::updateAdvancedReportsParamsForWindowsDeduplication::Error processing REPORTID: " + reportid + "::Exception::" + e.getMessage());
					
				}
			}
			
			
		} catch (Exception e) {
			AMLog.debug("AdvancedReportsUtil::updateAdvancedReportsParamsForWindowsDeduplication::Error occurred::Exception::" + e.getMessage());
			
		} finally {
			AMConnectionPool.closeResultSet(rs);
			
			
		}
	}
	
	/**
	 * Handle Windows attribute deduplication for parameter processing
	 * Detects duplicate entries and removes them
	 */
	private void handleWindowsAttributeDeduplicationForPlugin(HttpServletRequest request, Map<String, String> params) {
		try {
			// A value already in params takes precedence over the request parameter, so earlier
			// processing of the same request is not overwritten.
			String selectedColumnsJsonString = params.getOrDefault("selectedColumns", request.getParameter("selectedColumns"));
			if (selectedColumnsJsonString == null || selectedColumnsJsonString.trim().isEmpty()) {
				return;
			}

			JSONObject selectedColumns = new JSONObject(selectedColumnsJsonString);
			if (!selectedColumns.has("1000")) {
				return;
			}

			// Process selectedColumns: detect duplicates and remove from both selectedColumns and headerSequence
			JSONArray performanceAttributes = selectedColumns.getJSONArray("1000");
			Set<String> attributeIdsToRemove = new HashSet<>();
			if(performanceAttributes.length() > 1) {
				// Detect duplicates by display name and get attribute IDs to remove
				attributeIdsToRemove = getWindowsAttributeIdsToRemove(performanceAttributes);
			}
			
			// Remove duplicate attributes from both selectedColumns and headerSequence
			if (!attributeIdsToRemove.isEmpty()) {
				String cleanedSelectedColumns = processParamWithDeletedIds(selectedColumnsJsonString, attributeIdsToRemove, 
					wrapCleaner(ReportConfigCleaner::processSelectedColumnsForPerformanceAttribute), "{}");
				if (cleanedSelectedColumns != null) {
					params.put("selectedColumns", cleanedSelectedColumns);
				}
			}
			
			// Process headerSequence: remove attributes that were removed from selectedColumns OR normalize Windows displaynames
			// Get headerSequence for processing
			String headerSequenceJson = params.getOrDefault("headerSequence", request.getParameter("headerSequence"));
			if (headerSequenceJson != null && !headerSequenceJson.trim().isEmpty()) {
				String cleanedHeaderSequence;
				if (!attributeIdsToRemove.isEmpty()) {
					// Duplicate attributes were removed, clean headerSequence to match selectedColumns
					cleanedHeaderSequence = processParamWithDeletedIds(headerSequenceJson, attributeIdsToRemove, 
						wrapCleaner(ReportConfigCleaner::processHeaderSequenceForWindowsDeDuplication), "[]");
				} else {
					// No duplicates found, just normalize Windows displaynames in headerSequence
					cleanedHeaderSequence = ReportConfigCleaner.normalizeWindowsDisplayNames(headerSequenceJson);
				}
				if (cleanedHeaderSequence != null) {
					params.put("headerSequence", cleanedHeaderSequence);
				}
			}
			AMLog.debug("AdvancedReportsUtil::handleWindowsAttributeDeduplicationForPlugin::Processed Windows attributes");
		} catch (Exception e) {
			AMLog.debug("AdvancedReportsUtil::handleWindowsAttributeDeduplicationForPlugin::Exception occurred: " + e.getMessage());
		}
	}
	
	/**
	 * Get IDs of Windows attributes whose display name repeats that of an earlier attribute
	 */
	private Set<String> getWindowsAttributeIdsToRemove(JSONArray performanceAttributes) {
		Set<String> attributeIdsToRemove = new HashSet<>();
		// Insertion order keeps the first attribute seen for each display name; later ones with
		// that name are the ones removed.
		Map<String, String> displayNameToFirstId = new LinkedHashMap<>();
		
		try {
			for (int i = 0; i < performanceAttributes.length(); i++) {
				String attId = performanceAttributes.getString(i);
				long attributeId = Long.parseLong(attId);
				// Only Windows monitor attributes take part; others are never removed even if
				// their names repeat.
				if (isWindowsMonitorAttribute(attributeId)) {
					Map<String, String> attributeDetails = AttributesGlobalCache.getAttributeDetails(attributeId);
					if (attributeDetails != null) {
						String displayName = FormatUtil.getString(attributeDetails.get("DISPLAYNAME"));
						if (displayNameToFirstId.containsKey(displayName)) {
							attributeIdsToRemove.add(attId);
						} else {
							displayNameToFirstId.put(displayName, attId);
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.debug("AdvancedReportsUtil::getWindowsAttributeIdsToRemove::Exception: " + e.getMessage());
		}
		
		return attributeIdsToRemove;
	}
	
	

	private void appendMultiSelectCondition(StringBuilder queryBuilder, String columnName, boolean isPostgres, int valueCount, boolean isEquality) {
		// The group is parenthesised so the OR/AND chain binds as one condition next to
		// surrounding predicates.
		queryBuilder.append(" (");
		// Equality matches if any value is in the list, so the parts are ORed; inequality needs
		// every value absent, so they are ANDed.
		String logicalOperator = isEquality ? " OR " : " AND ";

		for (int i = 0; i < valueCount; i++) {
			if (i > 0) {
				queryBuilder.append(logicalOperator);
			}
			appendSingleSelectCondition(queryBuilder, columnName, isPostgres, isEquality);
		}
		queryBuilder.append(") ");
	}

	private void appendSingleSelectCondition(StringBuilder queryBuilder, String columnName, boolean isPostgres, boolean isEquality) {
		if (isPostgres) {
			String operator = isEquality ? "= ANY" : "<> ALL";
			// The column holds a ", "-separated list; it is split into an array so the bound value
			// must equal one element (= ANY) or differ from every element (<> ALL).
			queryBuilder.append("? ").append(operator).append("(string_to_array(").append(columnName).append(", ', ')) ");
		} else {
			String comparison = isEquality ? "> 0" : "= 0";
			// MSSQL has no array split here, so both the stored list and the value are wrapped in
			// ", " delimiters; CHARINDEX then matches only whole items, e.g. "a" is found in ", a,
			// b, " but not inside ", ab, ".
			queryBuilder.append("CHARINDEX(', ' + ? + ', ', ', ' + ").append(columnName).append(" + ', ') ").append(comparison).append(" ");
		}
	}

	/**
	 * Append operator-based condition to the query
	 * Builds condition parts like: `column < ?`, `column LIKE ?`, `column IN (?, ?)`, etc.
	 */
	private void appendOperatorCondition(StringBuffer buffer, String operator, boolean isMultiSelect, int valueCount) {
		switch (operator) {
			case "isempty":
				// Save original expression before replacing buffer content
				String columnExpressionEmpty = buffer.toString();
				// These cases wrap the column rather than append to it, so the buffer must already
				// hold only the column expression; its text is copied first because setLength(0)
				// discards it.
				buffer.setLength(0);
				// COALESCE makes NULL compare like an empty string, so NULL rows count as empty
				// here and as not empty never.
				buffer.append("COALESCE(").append(columnExpressionEmpty).append(", '') = ? ");
				break;
			case "isnotempty":
				// Save original expression before replacing buffer content
				String columnExpressionNotEmpty = buffer.toString();
				buffer.setLength(0);
				buffer.append("COALESCE(").append(columnExpressionNotEmpty).append(", '') != ? ");
				break;
			case "contains":
				buffer.append(" LIKE ? ");
				break;
			case "notcontains":
				buffer.append(" NOT LIKE ? ");
				break;
			case "=":
				buffer.append(" ");
				if (isMultiSelect) {
					// One placeholder per value, e.g. valueCount 3 gives "IN (?, ?, ?)"; the
					// caller must bind exactly that many parameters in the same order.
					buffer.append("IN (").append(String.join(", ", Collections.nCopies(valueCount, "?"))).append(") ");
				} else {
					buffer.append("= ? ");
				}
				break;
			case "!=":
				buffer.append(" ");
				if (isMultiSelect) {
					buffer.append("NOT IN (").append(String.join(", ", Collections.nCopies(valueCount, "?"))).append(") ");
				} else {
					buffer.append("!= ? ");
				}
				break;
			default:
				// Any other operator text is spliced into the SQL as given, followed by a single
				// placeholder.
				buffer.append(" ").append(operator).append(" ? ");
		}
	}

	/**
	 * Get ordinal suffix for a number (st, nd, rd, th)
	 * Examples: 1 -> "st", 2 -> "nd", 3 -> "rd", 4 -> "th", 11 -> "th", 21 -> "st", etc.
	 * @param number The number
	 * @return The ordinal suffix (st, nd, rd, or th)
	 */
	private String getOrdinalSuffix(int number) {
		// Handle special cases: 11, 12, 13 always use "th"
		if (number >= 11 && number <= 13) {
			// Only 11 to 13 are special-cased; 111 falls through to last digit 1 and gives "st",
			// and a negative number yields a negative remainder, giving "th".
			return "th";
		}
		
		// Get the last digit
		int lastDigit = number % 10;
		
		switch (lastDigit) {
			case 1:
				return "st";
			case 2:
				return "nd";
			case 3:
				return "rd";
			default:
				return "th";
		}
	}

	/**
	 * Build PERCENTILE_DISC SQL fragment for percentile calculation
	 * @param expression The value expression appended to the computed value
	 * @param percentileColumn The alias for the percentile result column
	 * @param percentileValue The percentile value (1-99), defaults to 95 if null or invalid
	 * @return The SQL fragment for percentile calculation (PERCENTILE_DISC) or empty string if invalid
	 */
	private String buildPercentileSQL(String expression, String percentileColumn, Integer percentileValue) {
		// Validate percentileColumn parameter
		if (StringUtils.isBlank(percentileColumn)) {
			AMLog.debug("AdvancedReportsUtil::buildPercentileSQL::percentileColumn is null or empty, returning empty SQL fragment");
			return "";
		}
		
		// Validate and set default percentile value
		int pValue = (percentileValue != null && percentileValue >= 1 && percentileValue <= 99) ? percentileValue : 95;
		double percentileDecimal = pValue / 100.0; // 0.95 for 95
		
		StringBuilder sql = new StringBuilder();
		
		try {
			sql.append(", PERCENTILE_DISC(").append(percentileDecimal)
			   .append(") WITHIN GROUP (ORDER BY ");
			
			// NULLIF turns a zero TOTALCOUNT into NULL so the row average is NULL instead of a
			// division error; the * 1.0 forces non-integer division.
			sql.append("ROUND(TOTAL * 1.0 / NULLIF(TOTALCOUNT, 0)");
			if (expression != null && !expression.trim().isEmpty()) {
				sql.append(expression);
			}
			sql.append(", 2)) as ").append(percentileColumn);

		} catch (Exception e) {
			AMLog.debug("AdvancedReportsUtil::buildPercentileSQL::Exception while building percentile SQL:: Exception - " + e.getMessage());
			e.printStackTrace();
			return "";
		}
		
		return sql.toString();
	}

	/**
	 * Build PERCENTILE_DISC OVER() clause for MSSQL inner query
	 * This is used to calculate row-level percentile values in the inner subquery
	 * @param expression The value expression appended to the computed value
	 * @param percentileColumn The alias for the percentile result column
	 * @param percentileValue The percentile value (1-99), defaults to 95 if null or invalid
	 * @return The PERCENTILE_DISC OVER() SQL fragment or empty string if invalid
	 */
	private String buildMSSQLPercentileInnerSelect(String expression, String percentileColumn, Integer percentileValue) {
		// Validate percentileColumn parameter
		if (StringUtils.isBlank(percentileColumn)) {
			return "";
		}
		
		// Validate and set default percentile value
		int pValue = (percentileValue != null && percentileValue >= 1 && percentileValue <= 99) ? percentileValue : 95;
		double percentileDecimal = pValue / 100.0;
		
		StringBuilder sql = new StringBuilder();
		
		// Create a distinct alias for the calculated column to avoid conflict
		// When percentileColumn is "95thPercentile", calcColumnAlias becomes "95thPercentile_calc"
		String calcColumnAlias = appendSuffixToColumnAlias(percentileColumn, "_calc");
		
		sql.append(", PERCENTILE_DISC(").append(percentileDecimal)
		   .append(") WITHIN GROUP (ORDER BY ");
		// Both operands are cast to FLOAT so MSSQL does not truncate the average with integer
		// division.
		sql.append("ROUND(CAST(TOTAL AS FLOAT) / NULLIF(CAST(TOTALCOUNT AS FLOAT), 0)");
		if (expression != null && !expression.trim().isEmpty()) {
			sql.append(expression);
		}
		sql.append(", 2)) OVER (PARTITION BY RESID) as ").append(calcColumnAlias);
		
		return sql.toString();
	}

	/**
	 * Append a suffix to a column alias, handling quoted identifiers correctly.
	 * For quoted aliases like "95thPercentile", appending "_calc" should result in
	 * "95thPercentile_calc" (inside the quotes), not "95thPercentile"_calc.
	 * 
	 * @param columnAlias The column alias (may be quoted with double quotes)
	 * @param suffix The suffix to append (e.g., "_calc")
	 * @return The modified column alias with suffix appended inside quotes if quoted
	 */
	private String appendSuffixToColumnAlias(String columnAlias, String suffix) {
		if (columnAlias == null || columnAlias.isEmpty()) {
			return columnAlias;
		}
		
		// Check if the alias is quoted (starts and ends with double quotes)
		if (columnAlias.startsWith("\"") && columnAlias.endsWith("\"") && columnAlias.length() > 2) {
			// Insert suffix before the closing quote: "alias" -> "alias_calc"
			return columnAlias.substring(0, columnAlias.length() - 1) + suffix + "\"";
		} else {
			// No quotes, just append the suffix
			return columnAlias + suffix;
		}
	}

	/**
	 * Build a performance aggregate query (MIN, MAX, AVG, 95thPercentile)
	 *
	 * @param tableName          The table name to query from
	 * @param whereClause        The WHERE clause conditions (can be null or empty for queries without conditions)
	 * @param expression         The value expression appended to each aggregate
	 * @param minColumn          The column name for MIN values
	 * @param maxColumn          The column name for MAX values
	 * @param avgColumn          The column name for AVG values
	 * @param percentileColumn   The column name for percentile values
	 * @param tempTableName      The alias for the temporary result table
	 * @param valueTypes         Value types to include (e.g., "Min,Max,Avg,95thPercentile")
	 * @param percentileValue    The percentile value (1-99), defaults to 95 if null or invalid
	 * @param innerTableAlias    The alias for the inner table (used in MSSQL-specific queries)
	 * @return StringBuffer containing the complete SQL query fragment
	 */
	private StringBuffer buildPerformanceAggregateQuery(String tableName, String whereClause, String expression,
			String minColumn, String maxColumn, String avgColumn, String percentileColumn, String tempTableName,
			String valueTypes, Integer percentileValue, String innerTableAlias) {
		
		// Null safety checks
		if (valueTypes == null) {
			valueTypes = "";
		}
		if (expression == null) {
			expression = "";
		}

		// The percentile is added only when the value types name "95thPercentile" and an alias is
		// given; the actual percentile used still comes from percentileValue.
		boolean needsPercentile = valueTypes.contains("95thPercentile") && percentileColumn != null
				&& !percentileColumn.trim().isEmpty();
		boolean isMSSQL = DBQueryUtil.isMssql();
		boolean hasWhereClause = (whereClause != null && !whereClause.trim().isEmpty());

		StringBuffer query = new StringBuffer(" (SELECT RESID");

		// Add value aggregation columns based on value types
		if (valueTypes.contains("Min") && minColumn != null) {
			query.append(", MIN(MINVALUE)").append(expression).append(" as ").append(minColumn);
		}
		if (valueTypes.contains("Max") && maxColumn != null) {
			query.append(", MAX(MAXVALUE)").append(expression).append(" as ").append(maxColumn);
		}
		if (valueTypes.contains("Avg") && avgColumn != null) {
			// Avg is weighted by TOTALCOUNT across rows rather than an average of per-row
			// averages; a zero SUM(TOTALCOUNT) is not guarded here.
			query.append(", ROUND((SUM(TOTAL) * 1.0/SUM(TOTALCOUNT))").append(expression).append(", 2) as ")
					.append(avgColumn);
		}
		
		// Handle 95th Percentile calculation
		if (needsPercentile) {
			if (isMSSQL) {
				// For MSSQL: max value from inner select 
				String calcColumnAlias = appendSuffixToColumnAlias(percentileColumn, "_calc");
				// On MSSQL PERCENTILE_DISC is only usable as a window function, so the value comes
				// from the inner select's "_calc" column; the alias must be built with the same
				// suffix rule as buildMSSQLPercentileInnerSelect or the outer query names a column
				// that does not exist.
				query.append(", MAX(").append(calcColumnAlias).append(") as ").append(percentileColumn);
			} else {
				// For other databases: use PERCENTILE_DISC WITHIN GROUP directly
				query.append(buildPercentileSQL(expression, percentileColumn, percentileValue));
			}
		}

		// Build FROM clause
		// For MSSQL with percentile, use inner select
		// For other cases, use simple FROM
		if (needsPercentile && isMSSQL) {
			// MSSQL case: Build inner select
			query.append(" FROM (SELECT RESID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT");
			// Add per-row percentile column computed with PERCENTILE_DISC ... OVER (PARTITION BY RESID)
			String mssqlPercentileInner = buildMSSQLPercentileInnerSelect(expression, percentileColumn,
					percentileValue);
			query.append(mssqlPercentileInner);
			query.append(" FROM ").append(tableName);
			if (hasWhereClause) {
				query.append(" WHERE ").append(whereClause);
			}
			query.append(") as ").append(innerTableAlias);
		} else {
			// Simple FROM clause when not using the MSSQL inner select
			query.append(" FROM ").append(tableName);
			if (hasWhereClause) {
				query.append(" WHERE ").append(whereClause);
			}
		}
		// The result is a parenthesised derived table keyed by RESID, meant to be joined by the
		// caller under tempTableName.
		query.append(" GROUP BY RESID) as ").append(tempTableName);

		return query;
	}

}
