package com.me.apm.advancedsearch.service;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.me.apm.advancedsearch.model.AdditionalFilterContext;
import com.me.apm.advancedsearch.model.FilterComponentProperty;
import com.me.apm.advancedsearch.model.SearchCriteria;
import com.me.apm.advancedsearch.util.SearchOperationUtil;
import com.me.apm.core.common.util.QueryConditions;
import com.me.apm.metricengine.MetricEngineService;
import com.me.apm.metricengine.dto.AttributeFilterCondition;
import com.me.apm.metricengine.dto.AttributeFilterResult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Container class for custom function implementations that handle complex filtering logic.
 * Custom functions must be public static and return String.
 */
public class SearchCustomFunctions {

  /**
   * Custom filter for attributes that handles attribute-based filtering.
   *
   * @param property The filter component property containing attribute information
   * @param criteria The search criteria with filter values
   * @param tableName The primary table names for query building
   * @return The generated WHERE clause condition string
   */
  public static String attributeFilter(FilterComponentProperty property, SearchCriteria criteria,
      String tableName, AdditionalFilterContext additionalFilters) throws Exception {

    if (property == null) {
      throw new IllegalArgumentException("FilterComponentProperty cannot be null");
    }
    if (criteria == null) {
      throw new IllegalArgumentException("SearchCriteria cannot be null");
    }
    if (tableName == null || tableName.trim().isEmpty()) {
      throw new IllegalArgumentException("Table name cannot be null or empty");
    }

    String key = criteria.getKey();
    // Keys look like ATTR_<id> or ATTR_<id>_APP_<suffix>. For example, ATTR_705_APP_3 yields
    // attributeId 705.
    if (key == null || !key.startsWith("ATTR_")) {
      throw new IllegalArgumentException("Invalid attribute key: " + key);
    }

    long attributeId;
    try {
      String idPart = key.substring("ATTR_".length());
      // A match at index 0, such as ATTR__APP_x, is not treated as a split. The whole remainder is
      // parsed instead and fails as a bad id.
      int appIndex = idPart.indexOf("_APP_");
      attributeId = appIndex > 0 ? AMSecurityUtil.parseLong(idPart.substring(0, appIndex), true) : AMSecurityUtil.parseLong(idPart, true);
    } catch (NumberFormatException ex) {
		throw new IllegalArgumentException("Invalid attribute ID in key: " + key, ex);
    }
    String resourceType = AttributesGlobalCache.getResourceType(attributeId);
    String attributeName = AttributesGlobalCache.getAttributeName(attributeId);

	if (resourceType == null || resourceType.trim().isEmpty()) {
		AMLog.debug("SearchCustomFunctions::attributeFilter::No attribute found for attributeId="
					+ attributeId);
        // An unknown attribute produces a condition that matches no rows instead of failing the
        // whole search.
        return "1=0";
    }

    // Determine table/column based on provided tableName
    String targetTable;
    String targetColumn;
	if ("apm_keytransactions".equalsIgnoreCase(tableName)) {
		targetTable = "apm_keytransactions";
		targetColumn = "TRANSACTION_ID";
    } else {
      // Default to RESOURCE table behavior
      targetTable = tableName;  // Use the passed tableName
      targetColumn = "RESOURCEID";
    }

    // The property type is changed as a side effect, so later condition and parameter building
    // treat the values as DOUBLE.
    property.setType("DOUBLE");
    if (additionalFilters == null) {
      // A fresh context is created when none is given. The resource type and attribute name set on
      // it are then seen only inside this call.
      additionalFilters = new AdditionalFilterContext();
    }
    additionalFilters.setResourceType(resourceType);
    additionalFilters.setAttributeName(attributeName);

    AttributeFilterCondition condition = new AttributeFilterCondition();
    condition.setAttributeId(attributeId);
    condition.setResourceType(resourceType);
    condition.setAttributeName(attributeName);
    condition.setOperator(criteria.getOperator());
    condition.setValues(criteria.getValue() != null ? new ArrayList<>(criteria.getValue()) : new ArrayList<>());
    condition.setTimePeriod(additionalFilters.getTimePeriod());

    MetricEngineService engineService = new MetricEngineService();
    AttributeFilterResult result = engineService.resolveAttributeConditionForAdvancedSearch(
        condition, targetTable, targetColumn);

    // When the engine returns explicit ids, its condition string is ignored and replaced by a
    // chunked IN list over the qualified column.
    if (result.getMatchingIds() != null) {
      // Use SearchOperationUtil to handle large IN sets by chunking
      Set<Long> ids = result.getMatchingIds();
      if (ids.isEmpty()) {
        return "1=0";
      }
      String qualifiedColumn = targetTable + "." + targetColumn;
      // Chunks of 2000 keep each IN list bounded when the id set is large.
      String inCondition = SearchOperationUtil.buildChunkedInCondition(qualifiedColumn, ids, 2000);
      // Clear criteria values as we're replacing with explicit IN list
      criteria.setValue(new ArrayList<>());
      return inCondition;
    } else {
      // handle parameter multiplication
      int multiplier = result.getParameterMultiplier();
      // The engine condition repeats the value placeholders multiplier times, so the values are
      // appended again to match. For example, values [5] with multiplier 3 become [5, 5, 5].
      if (multiplier > 1 && criteria.getValue() != null) {
        additionalFilters.setParameterMultiplier(multiplier);
        List<Object> originalValues = new ArrayList<>(criteria.getValue());
        for (int i = 1; i < multiplier; i++) {
          criteria.getValue().addAll(originalValues);
        }
      }
    }

	return result.getCondition();
  }

  /**
   * Custom filter for monitor groups that handles hierarchical filtering.
   *
   * @param property The filter component property containing group information
   * @param criteria The search criteria with filter values
   * @param tableName The primary table names for query building
   * @return The generated WHERE clause condition string
   */
  public static String monitorGroupFilter(FilterComponentProperty property, SearchCriteria criteria,
      String tableName) throws Exception {
    return hierarchicalCustomFieldFilter(property, criteria, tableName,
    	"RESOURCEID", "AM_ManagedObject");
  }

  /**
   * Custom filter for transaction custom field filters.
   *
   * @param property The filter component property containing custom field information
   * @param criteria The search criteria with filter values
   * @param tableName The primary table names for query building
   * @return The generated WHERE clause condition string
   */
  public static String transactionCustomFieldFilter(FilterComponentProperty property,
      SearchCriteria criteria, String tableName) throws Exception {
    return hierarchicalCustomFieldFilter(property, criteria, tableName,
    	"APPLICATION_ID", "apm_keytransactions");
  }

  /**
   * Custom filter for transaction monitor groups.
   *
   * @param property The filter component property containing group information
   * @param criteria The search criteria with filter values
   * @param tableName The primary table names for query building
   * @return The generated WHERE clause condition string
   */
  public static String transactionMonitorGroupFilter(FilterComponentProperty property,
      SearchCriteria criteria, String tableName) throws Exception {
    return hierarchicalCustomFieldFilter(property, criteria, tableName,
    	"APPLICATION_ID", "apm_keytransactions");
  }

  /**
   * Generic method for hierarchical filtering operations.
   * 
   * @param property The filter component property
   * @param criteria The search criteria
   * @param tableName The primary table names
   * @param targetColumn The target column for filtering
   * @param targetTable The target table for filtering
   * @return The generated WHERE clause condition
   */
  private static String hierarchicalCustomFieldFilter(FilterComponentProperty property,
                                           SearchCriteria criteria, String tableName,
                                           String targetColumn, String targetTable) throws Exception {

    // Input validation
    if (property == null) {
      throw new IllegalArgumentException("FilterComponentProperty cannot be null");
    }
    if (criteria == null) {
      throw new IllegalArgumentException("SearchCriteria cannot be null");
    }
    if (tableName == null || tableName.trim().isEmpty()) {
      throw new IllegalArgumentException("Table name cannot be null or empty");
    }

    String condition = null;
    List<Object> values = criteria.getValue();
    String column = criteria.getKey();

    if (column == null || column.trim().isEmpty()) {
      throw new IllegalArgumentException("Column key cannot be null or empty");
    }

    try {
		// The key is overwritten with DISPLAYNAME before the anchor condition is built, and the
		// caller's criteria keeps this change.
		criteria.setKey("DISPLAYNAME");
		String anchorCondn = SearchOperationUtil.buildFilterCondition(criteria, property, tableName)
				+ " AND AM_ManagedObject.TYPE = 'HAI'";
	    String dynamicSubquery = "";
	    String currentTableName = tableName;
		String mainCondnOperator = QueryConditions.IN.getOper();

	    property.setType("TEXT");
		// For custom-field columns the display-name anchor is discarded and replaced by a
		// RESOURCEID subquery built from the column kind.
		if (!"RESOURCEID".equalsIgnoreCase(column)) {
			if(QueryConditions.NOT_EQUAL_TO.getOper().equals(criteria.getOperator())
					|| QueryConditions.NOT_IN.getOper().equals(criteria.getOperator())) {
				// Negations are inverted. The subquery matches the values with IN, and the outer
				// condition becomes NOT IN, so resources whose hierarchy contains a match are
				// excluded.
				criteria.setOperator(QueryConditions.IN.getOper());
				mainCondnOperator = QueryConditions.NOT_IN.getOper();
			}
			if (column.startsWith("CF_LIST")) {
				currentTableName = "AM_MYFIELDS_TEMPLATEDATA";
				dynamicSubquery = "select  RESOURCEID from AM_MYFIELDS_LISTDATA inner join AM_MYFIELDS_TEMPLATEDATA on AM_MYFIELDS_TEMPLATEDATA.VALUEID=AM_MYFIELDS_LISTDATA.VALUEID";
				// The CF_LIST subquery builds the value condition twice, once per UNION branch, so
				// its placeholders appear twice. The binding step below relies on this.
				dynamicSubquery += " WHERE "+SearchOperationUtil.buildFilterCondition(criteria.getOperator(),criteria.getValue(),"VALUE",currentTableName);
				// This fragment starts with "UNION" and no leading space, so the preceding
				// condition's text must end in a way that keeps the SQL valid.
				dynamicSubquery += "UNION select  RESOURCEID from AM_MYFIELDS_LABELDATA inner join AM_MYFIELDS_TEMPLATEDATA on AM_MYFIELDS_TEMPLATEDATA.VALUEID=AM_MYFIELDS_LABELDATA.VALUEID";
				dynamicSubquery += " WHERE "+SearchOperationUtil.buildFilterCondition(criteria.getOperator(),criteria.getValue(),"VALUE",currentTableName);
			} else if ("CF_TEXT".equals(column)) {
				dynamicSubquery = "SELECT RESOURCEID FROM AM_MYFIELDS_TEXTDATA";
				currentTableName = "AM_MYFIELDS_TEXTDATA";
				dynamicSubquery += " WHERE " + SearchOperationUtil.buildFilterCondition(criteria.getOperator(),
						criteria.getValue(), "VALUE", currentTableName);
			} else if ("CF_LOCATION".equals(column)) {
				dynamicSubquery = "select RESOURCEID from AM_MYFIELDS_ENTITYDATA  inner join AM_MYFIELDS_LOCATION  on AM_MYFIELDS_LOCATION.LOCATIONID=AM_MYFIELDS_ENTITYDATA.VALUEID";
				currentTableName = "AM_MYFIELDS_LOCATION";
				dynamicSubquery += " WHERE " + SearchOperationUtil.buildFilterCondition(criteria.getOperator(),
						criteria.getValue(), "LOCATION_NAME", currentTableName);
			} else if ("CF_LABEL".equals(column)) {
				dynamicSubquery = "SELECT RESOURCEID FROM AM_MYFIELDS_LABELDATA inner join AM_MYFIELDS_TEMPLATEDATA on AM_MYFIELDS_TEMPLATEDATA.VALUEID=AM_MYFIELDS_LABELDATA.VALUEID";
				currentTableName = "AM_MYFIELDS_TEMPLATEDATA";
				dynamicSubquery += " WHERE " + SearchOperationUtil.buildFilterCondition(criteria.getOperator(),
						criteria.getValue(), "VALUE", currentTableName);
			}
	    // A column outside the CF_ kinds listed leaves dynamicSubquery empty, which produces "IN (
	    // )".
	    anchorCondn = " AM_ManagedObject.RESOURCEID IN ( "+dynamicSubquery+" )";
		}
	    String query = SearchOperationUtil.getHierarchicalResourceIds(anchorCondn);

	    // Validate query before execution
	    if (query == null || query.trim().isEmpty()) {
	      throw new IllegalStateException("Generated query is null or empty");
	    }

	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    try {
	    	ps = AMConnectionPool.getPreparedStatement(query);
	    	// When there are no values, nothing is executed and condition stays null, so the
	    	// method returns null.
	    	if(values != null && !values.isEmpty()) {
	    		List<String> valueTypes = new ArrayList<>();
				QueryConditions queryCondition = QueryConditions.fromOper(criteria.getOperator());
				List<Object> psValues = new ArrayList<>();
				for(Object value: values) {
					valueTypes.add(property.getType());
					// Each value is converted to the operator's bind token, for example a wildcard
					// form for LIKE-style operators. The operator may already have been rewritten
					// to IN above.
					String valueToken = queryCondition.getValueToken(value.toString());
					psValues.add(valueToken);
			    }
	    		if(!psValues.isEmpty()) {
	    			Map<Integer, List<String>> valueTypesMap = new HashMap<>();
	    			Map<Integer, List<Object>> valueMap = new HashMap<>();
					valueTypesMap.put(criteria.getFilterId(), valueTypes);
					valueMap.put(criteria.getFilterId(), psValues);
	    			// Binding starts at index 1 and returns the next free index. The CF_LIST
	    			// branch uses that index to bind the same values for its UNION part.
	    			int ind = SearchOperationUtil.setPreparedStatementParameters(ps, valueMap, valueTypesMap, 1);
					if (column.startsWith("CF_LIST")) {
	                    // The list subquery binds the same values a second time for its UNION part
	                    SearchOperationUtil.setPreparedStatementParameters(ps, valueMap, valueTypesMap, ind);
	                }
	    			List<Object> newValues = new ArrayList<>();
					rs =  AMConnectionPool.executeQuery(ps);
					if (rs != null) {
						while (rs.next()) {
							Long resourceId = rs.getLong("RESOURCEID");
							// Duplicate ids are dropped with a linear search, which costs
							// quadratic time for large result sets.
							if (!newValues.contains(resourceId)) {
	                            newValues.add(resourceId);
	                        }
						}
					}
					criteria.setOperator(QueryConditions.IN.getOper());
					if(newValues.isEmpty()) {
						// An empty result is replaced by -1 so the IN list is never empty. This
						// assumes -1 is never a real id.
						newValues.add(Integer.valueOf(-1));
					}
					criteria.setValue(newValues);
					property.setType("NUMERIC");
					// The final condition uses mainCondnOperator. For a negated operator it
					// produces NOT IN over the resolved hierarchy ids, even though the criteria is
					// now set to IN.
					condition = SearchOperationUtil.buildFilterCondition(mainCondnOperator, newValues,targetColumn,targetTable);
	    		}
		    }
	    } catch (SQLException ex) {
	      AMLog.debug("SearchCustomFunctions::hierarchicalCustomFieldFilter::Database error executing hierarchical function: " + ex.getMessage(), ex);
	      throw new Exception("Database operation failed in hierarchical custom field filter", ex);
	    } finally {
	      AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	    }
    } catch (Exception ex) {
      AMLog.debug("SearchCustomFunctions::hierarchicalCustomFieldFilter::Error executing hierarchical function: " + ex.getMessage(), ex);
      throw new Exception("Hierarchical custom field filter operation failed", ex);
    }

    return condition;
  }

}
