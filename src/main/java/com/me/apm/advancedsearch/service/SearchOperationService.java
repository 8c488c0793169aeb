package com.me.apm.advancedsearch.service;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.advancedsearch.cache.FilterConfigurationCache;
import com.me.apm.advancedsearch.dao.SearchCriteriaDAO;
import com.me.apm.advancedsearch.model.AdditionalFilterContext;
import com.me.apm.advancedsearch.model.FilterComponent;
import com.me.apm.advancedsearch.model.FilterComponentProperty;
import com.me.apm.advancedsearch.model.FilterModule;
import com.me.apm.advancedsearch.model.FilterRequest;
import com.me.apm.advancedsearch.model.QueryProperties;
import com.me.apm.advancedsearch.model.SearchCriteria;
import com.me.apm.advancedsearch.util.SearchOperationUtil;
import com.me.apm.core.common.util.QueryConditions;
import com.me.apm.usermanagement.model.APMUser;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service class for managing search operations across multiple configurations.
 * 
 * This service processes search requests using the loaded filter module configuration.
 * It handles filter application, query construction, result fetching, and criteria management
 * for various APM modules.
 * 
 */
public class SearchOperationService {

    /** Query-related properties and configurations */
    private final QueryProperties queryProperties;
    
    /** The filter module configuration for this service instance */
    private final FilterModule filterModule;

    /**
     * Constructor for SearchOperationService.
     * 
     * @param moduleId The module ID to load configuration for. Must be positive.
     * @throws IllegalArgumentException When moduleId is not positive
     * @throws IllegalStateException When configuration cannot be loaded
     */
    public SearchOperationService(int moduleId) throws Exception {
        // Validation
        if (moduleId <= 0) {
            throw new IllegalArgumentException("Module ID must be positive");
        }
        // Initialize configurations if not already done
        FilterConfigurationLoader.initializeConfigurations();
        
        this.queryProperties = new QueryProperties();
        // Each instance holds its own QueryProperties, and the query text is only ever appended
        // to, so one instance is meant to serve a single processSearchRequest call; a second call
        // would extend the first call's SQL.
        this.filterModule = FilterConfigurationCache.getSearchConfiguration(moduleId);
        
        if (this.filterModule == null) {
            // A positive but unconfigured module ID fails here rather than later, so every other
            // method can use filterModule without a null check.
            throw new IllegalStateException("No filter module found for ID: " + moduleId);
        }
        
        AMLog.debug("SearchOperationService::constructor::Initialized service for module: " + moduleId);
    }

    /**
     * Processes a search request and returns the results as POJO objects.
     * Adds privilege conditions for privileged users.
     * 
     * @param <T> The type parameter of POJO objects to return
     * @param filterRequest The filter request containing search criteria
     * @param user The user performing the search
     * @return Set of POJO objects containing the search results
     * @throws Exception When search operation fails
     * @throws IllegalStateException When configuration is invalid
     */
    public <T> Set<T> processSearchRequest(FilterRequest filterRequest, APMUser user) throws Exception {
        try {
            AMLog.debug("SearchOperationService::processSearchRequest::Processing search request with " + 
                             filterRequest.getFilterCount() + " filters");
            
            // Construct the base query using the filtering configuration
            constructBaseQuery(filterRequest);
            // The module's default condition opens with its own WHERE. It must be appended right
            // after the base query and joins and before the privilege and filter parts, because
            // those choose between WHERE and AND from the whereClauseAdded flag set below.
            StringBuilder defaultCondition = addDefaultCondition();
            // An empty builder means the module has no default condition, so the flag stays false
            // and the next condition added supplies the WHERE.
            if(defaultCondition.length() > 0){
                queryProperties.appendToCompleteQuery(defaultCondition.toString());
                queryProperties.setWhereClauseAdded(true);
            }
            
            // Add privilege-based filtering for privileged users
            if (Constants.isPrivilegedUser(user.getName())) {
                // The privilege condition goes in before the filter conditions so that every user
                // filter is ANDed onto the resource restriction.
                AMLog.debug("SearchOperationService::processSearchRequest::User is privileged, adding privilege condition");
                appendPrivilegeFilters(user);
            } else {
                AMLog.debug("SearchOperationService::processSearchRequest::User is not privileged, no additional conditions added");
            }
            
            // Populate filters map from the filter request
            populateFiltersMap(filterRequest);
            
            // Append filters to the query
            appendFilters(filterRequest);
            
            // Validate the constructed query
            if (queryProperties.getCompleteQuery() == null || queryProperties.getCompleteQuery().length() == 0) {
                // The base query comes from configuration, so an empty query here means the module
                // was configured without one.
                throw new IllegalStateException("No query constructed from filter request");
            }
            
            // Prepare the statement for execution
            queryProperties.setPs(AMConnectionPool.getPreparedStatement(queryProperties.getCompleteQuery().toString()));
            
            // Parameters are bound in the order their placeholders appear in the text, so the
            // statement is created only after all conditions have been appended.
            if (queryProperties.getPs() == null) {
                throw new IllegalStateException("Failed to create prepared statement");
            }
            
            // Set parameters for the prepared statement
            setPreparedStatementParameters();
            
            // Determine result type based on configuration
            String resultModelClass = filterModule.getResultModelClass();
            
            // If resultModelClass is null or empty, return rows as maps
            if (resultModelClass == null || resultModelClass.trim().isEmpty()) {
                // With no result model class, rows come back as column-label-to-value maps. The
                // caller's T must then be Map<String, Object>; the cast is unchecked and a wrong T
                // fails only where the caller reads an element.
                Set<Map<String, Object>> mapResults = fetchResults();
                return (Set<T>) mapResults;
            } else {
                // Use POJO mapping for specific classes
                try {
                    return fetchResultsAsPOJOs(resultModelClass);
                } catch (ClassNotFoundException e) {
                    // If the configured class cannot be loaded, the same prepared statement is run
                    // again and rows are returned as maps. T must then again be the map type.
                    Set<Map<String, Object>> mapResults = fetchResults();
                    return (Set<T>) mapResults;
                }
            }
            
        } catch (SQLException e) {
            AMLog.debug("SearchOperationService::processSearchRequest::Database error: " + e.getMessage(), e);
            throw new Exception("Database operation failed: " + e.getMessage(), e);
        } catch (IllegalArgumentException | IllegalStateException e) {
            AMLog.debug("SearchOperationService::processSearchRequest::Invalid request: " + e.getMessage(), e);
            // Validation errors are rethrown unchanged so callers can tell a bad request from a
            // failed query. Every other exception is wrapped with its cause kept.
            throw e;
        } catch (Exception e) {
            AMLog.debug("SearchOperationService::processSearchRequest::Error processing search request: " + e.getMessage(), e);
            throw new Exception("Search operation failed: " + e.getMessage(), e);
        } finally {
            // Cleanup: Always close the prepared statement
            AMConnectionPool.closePreparedStatement(queryProperties.getPs());
            
        }
    }

    /**
     * Appends privilege-based filtering conditions to the query for privileged users.
     * Adds resource identity condition to filter records based on user privileges.
     * 
     * @param user The user for whom to apply filters
     */
    private void appendPrivilegeFilters(APMUser user) {
        // Validation
        if (queryProperties.getCompleteQuery() == null || queryProperties.getCompleteQuery().length() == 0) {
            // With no base query there is nothing to restrict, so privileged users get no extra
            // condition in that case.
            AMLog.debug("SearchOperationService::appendPrivilegeFilters::No base query found, skipping privilege filters");
            return;
        }
        
        StringBuilder privilegeCondition = new StringBuilder();
        
        // Determine if we need WHERE or AND based on existing query state
        if (!queryProperties.isWhereClauseAdded()) {
            // This is the first condition in the query, so it supplies the WHERE and marks it
            // added, and later conditions continue with AND.
            privilegeCondition.append(" WHERE ");
            queryProperties.setWhereClauseAdded(true);
        } else {
            privilegeCondition.append(" AND ");
        }
        
        // Add resource identity condition for privileged users
        privilegeCondition.append(EnterpriseUtil.getCondition(
            "AM_ManagedObject.RESOURCEID", 
            Constants.getResourceIdentity(user.getName())));
        
        // Append the privilege condition to the query
        queryProperties.appendToCompleteQuery(privilegeCondition.toString());
    }

    /**
     * Fetches search results from the database and formats them as a set of maps.
     * Executes the prepared statement and processes the result set.
     * 
     * @return Set of maps containing the result data with column names as keys
     * @throws Exception When result fetching fails
     */

    private Set<Map<String, Object>> fetchResults() throws Exception {
        ResultSet rs = null;
        // Rows are collected in a HashSet, so rows with equal column values collapse into one
        // entry and the result order is not the query order.
        Set<Map<String, Object>> entries = new HashSet<>();
        try {
            
            if (queryProperties.getPs() == null) {
                throw new IllegalStateException("Prepared statement is null");
            }
            
            AMLog.debug("SearchOperationService::fetchResults::Executing query: " + queryProperties.getCompleteQuery().toString());
            
            // Execute the query
            rs = queryProperties.getPs().executeQuery();
            
            // Get metadata for column information
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            
            // Process each row in the result set
            while (rs.next()) {
                // LinkedHashMap keeps each row's keys in the column order of the select list.
                Map<String, Object> row = new LinkedHashMap<>();
                
                // Process each column in the current row
                for (int i = 1; i <= columnCount; i++) {
                    // The label is used rather than the column name so that aliases given in the
                    // query become the map keys.
                    String column = metaData.getColumnLabel(i);
                    Object value = rs.getObject(i);
                    row.put(column, value);
                }
                entries.add(row);
            }
        } catch (Exception ex) {
            AMLog.debug("SearchOperationService::fetchResults::Error fetching results: " + ex.getMessage(), ex);
            throw new Exception("Error fetching search results: " + ex.getMessage(), ex);
        } finally {
            // Cleanup: Always close the result set
            AMConnectionPool.closeResultSet(rs);
        }
        
        return entries;
    }

    /**
     * Fetches search results from the database and converts them to POJO objects.
     * Uses reflection to map ResultSet columns to POJO fields case-insensitively.
     * 
     * @param <T> The type parameter for the POJO class
     * @param resultModelClassName The fully qualified class name of the POJO
     * @return Set of POJO objects containing the result data
     * @throws Exception When result fetching or POJO mapping fails
     */
    private <T> Set<T> fetchResultsAsPOJOs(String resultModelClassName) throws Exception {
        ResultSet rs = null;
        // POJOs also go into a HashSet, so whether duplicate rows collapse depends on the model
        // class's equals and hashCode.
        Set<T> entries = new HashSet<>();
        try {
            
            if (queryProperties.getPs() == null) {
                throw new IllegalStateException("Prepared statement is null");
            }
            
            AMLog.debug("SearchOperationService::fetchResultsAsPOJOs::Executing query: " + queryProperties.getCompleteQuery().toString());
            
            // Execute the query
            rs = queryProperties.getPs().executeQuery();
            
            // Get metadata for column information
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            
            // Map lower-case column labels to the actual column labels
            Map<String, String> columnFieldMap = new HashMap<>();
            for (int i = 1; i <= columnCount; i++) {
                String columnName = metaData.getColumnLabel(i);
                // Keys are lower-cased so fields match columns regardless of case; for example, a
                // field resourceId matches a column labelled RESOURCEID. When two labels differ
                // only in case, the later column wins.
                columnFieldMap.put(columnName.toLowerCase(), columnName);
            }
            
            // Get the POJO class using reflection
            Class<T> pojoClass = (Class<T>) Class.forName(resultModelClassName);
            
            // Process each row in the result set
            while (rs.next()) {
                // Create a new instance of the POJO class
                T pojoInstance = pojoClass.getDeclaredConstructor().newInstance();
                
                // Get all fields from the POJO class
                Field[] fields = pojoClass.getDeclaredFields();
                
                // Set values for each field from the corresponding column
                for (Field field : fields) {
                    String fieldName = field.getName();
                    String columnName = columnFieldMap.get(fieldName.toLowerCase());
                    
                    // Fields with no matching column keep whatever value the no-argument
                    // constructor gave them.
                    if (columnName != null) {
                        // setAccessible lets private fields be set. The model class needs an
                        // accessible no-argument constructor.
                        field.setAccessible(true);
                        Object value = getResultSetValue(rs, columnName, field.getType());
                        field.set(pojoInstance, value);
                    }
                }
                entries.add(pojoInstance);
            }
        } catch (ClassNotFoundException ex) {
            AMLog.debug("SearchOperationService::fetchResultsAsPOJOs::POJO class not found: " + resultModelClassName, ex);
            throw ex;
        } catch (Exception ex) {
            AMLog.debug("SearchOperationService::fetchResultsAsPOJOs::Error fetching results as POJOs: " + ex.getMessage(), ex);
            throw new Exception("Error fetching search results as POJOs: " + ex.getMessage(), ex);
        } finally {
            // Cleanup: Always close the result set
            AMConnectionPool.closeResultSet(rs);
        }
        
        return entries;
    }

    /**
     * Retrieves a value from the result set, reading it as a String for String fields.
     * 
     * @param rs The ResultSet to get value from
     * @param columnName The column name to retrieve
     * @param fieldType The target field type
     * @return The retrieved value
     * @throws Exception When value retrieval fails
     */
    private Object getResultSetValue(ResultSet rs, String columnName, Class<?> fieldType) throws Exception {
        if (fieldType == String.class) {
            // String fields are read with getString so numeric or other column types are converted
            // to text rather than failing the assignment.
            return rs.getString(columnName);
        } else {
            // Other field types take the driver's object as is, so the column's Java type must be
            // assignable to the field, or field.set throws and the whole fetch fails.
            return rs.getObject(columnName);
        }
    }

    /**
     * Populates the filters map with conditions and values built from the filter request.
     * 
     * @param filterRequest The filter request containing search criteria
     */
    private void populateFiltersMap(FilterRequest filterRequest) {
        // Validation
        if (filterRequest == null) {
            AMLog.debug("SearchOperationService::populateFiltersMap::Filter request is null");
            return;
        }
        
        List<SearchCriteria> filters = filterRequest.getFilters();
        if (filters == null || filters.isEmpty()) {
            AMLog.debug("SearchOperationService::populateFiltersMap::No filters provided in request");
            return;
        }
        
        // Process each filter criteria in the request
        for (SearchCriteria criteria : filters) {
            // Invalid entries are skipped one by one and only logged, so a bad criterion drops out
            // of the query instead of failing the search.
            if (criteria == null) {
                AMLog.debug("SearchOperationService::populateFiltersMap::Null criteria found, skipping");
                continue;
            }
            
            try {
                // Get the component for this filter
                if (criteria.getComponentId() > 0) {
                    FilterComponent component = filterModule.getComponentById(criteria.getComponentId());
                    if (component != null) {
                        // Find the property that matches this criteria
                        String key = criteria.getKey();
                        if (key != null && !key.trim().isEmpty()) {
                            FilterComponentProperty property = component.getPropertyByKey(key);
                            if (property != null) {
                                // The component's source table is passed so the built condition
                                // refers to the same table, or alias, that constructBaseQuery
                                // joined.
                                setFilterProperties(criteria, property, component.getSourceTable(), filterRequest.getAdditionalFilters());
                            } else {
                                AMLog.debug("SearchOperationService::populateFiltersMap::Property with key " + key + " not found in component " + component.getDisplayName());
                            }
                        } else {
                            AMLog.debug("SearchOperationService::populateFiltersMap::Empty key found for component " + criteria.getComponentId());
                        }
                    } else {
                        AMLog.debug("SearchOperationService::populateFiltersMap::Component with ID " + criteria.getComponentId() + " not found in module " + filterModule.getDisplayName());
                    }
                } else {
                    AMLog.debug("SearchOperationService::populateFiltersMap::Invalid component ID: " + criteria.getComponentId());
                }
            } catch (Exception e) {
                // An exception for one criterion is logged and the loop continues with the rest.
                // Anything already stored for that criterion's filter ID stays in the maps.
                AMLog.debug("SearchOperationService::populateFiltersMap::Error processing criteria: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Appends filter conditions to the query based on the filter request.
     * Handles complex filter patterns with AND/OR logic and special cases.
     * 
     * @param filterRequest The filter request containing search criteria and patterns
     */
    private void appendFilters(FilterRequest filterRequest) {
        // With no filters in the request the showOnly and admin-server range conditions are
        // still built, and the filter pattern part is replaced by an always-true term.
        boolean hasFilters = filterRequest.getFilters() != null && !filterRequest.getFilters().isEmpty();
        
        StringBuilder conditionString = new StringBuilder();
        
        // Determine if we need WHERE or AND based on existing query state
        if (!queryProperties.isWhereClauseAdded()) {
            conditionString.append(" WHERE ");
            queryProperties.setWhereClauseAdded(true);
        } else {
            conditionString.append(" AND ");
        }
        
        // Handle special showOnly filtering for monitor/monitor group distinction
        if (filterRequest.getShowOnly() != null && !filterRequest.getShowOnly().isEmpty()) {
            if (filterRequest.getShowOnly().equalsIgnoreCase("monitorGroups")) {
                // The condition ends with a dangling AND that the filter pattern below completes,
                // so it is only correct when the pattern produces at least one term.
                conditionString.append(" AM_ManagedObject.TYPE = 'HAI' AND ");
            } else if (filterRequest.getShowOnly().equalsIgnoreCase("monitors")) {
                conditionString.append(" AM_ManagedObject.TYPE != 'HAI' AND ");
            }
        }
        
        // Handle MAS instance filtering with resource ID range logic
        if (EnterpriseUtil.isAdminServer()) {
            List<Integer> masIds = new ArrayList<>();
            // Server IDs apply only on the admin server. When none are given, ID 0 is used, which
            // limits results to resources below the managed-server range.
            if (filterRequest.getServerId() != null && !filterRequest.getServerId().isEmpty()) {
                masIds = filterRequest.getServerId();
            } else {
                masIds.add(0);
            }
            List<String> conditions = new ArrayList<>();
            for (int masId : masIds) {
                // ID 0 selects resources below the MAS range
                if (masId == 0) {
                    // Resource IDs below EnterpriseUtil.RANGE are treated as not belonging to any
                    // managed server.
                    conditions.add("AM_ManagedObject.RESOURCEID < " + EnterpriseUtil.RANGE);
                } else {
                    long[] resIdRange = EnterpriseUtil.getResourceIDRangeForMAS(masId);
                    // Both bounds are inclusive. The server ranges are ORed together so a result
                    // may come from any one of the selected servers.
                    conditions.add("(AM_ManagedObject.RESOURCEID >= " + resIdRange[0] + 
                                 " AND AM_ManagedObject.RESOURCEID <= " + resIdRange[1] + ")");
                }
            }
            
            StringBuilder probeCondn = new StringBuilder(" (");
            probeCondn.append(String.join(" OR ", conditions));
            // This also ends in AND, to be completed by the filter pattern.
            probeCondn.append(") AND ");
            conditionString.append(probeCondn);
        }
        
        // Parse and process the filter pattern with nested parentheses
        StringBuilder token = new StringBuilder();
        if (!hasFilters) {
            conditionString.append(" 1=1 ");
            queryProperties.appendToCompleteQuery(conditionString.toString());
            return;
        }
        // The pattern refers to filters by their numeric IDs, and it must be present whenever
        // filters exist. For example, "1 AND (2 OR 3)" becomes " ( (c1)  AND ( (c2)  OR  (c3) ) ) ",
        // where cN is the stored condition for filter ID N.
        String criteriaPattern = filterRequest.getFiltersPattern();
        conditionString.append(" (");
        
        for (int i = 0; i < criteriaPattern.length(); i++) {
            char c = criteriaPattern.charAt(i);
            
            // Whitespace is dropped, so "1AND2" and "1 AND 2" produce the same SQL.
            if (Character.isWhitespace(c)) {
                continue;
            }
            
            // Parentheses are copied through as they are, and this code never checks whether they
            // balance.
            if (c == '(' || c == ')') {
                // Handle parentheses by flushing current token and adding parenthesis
                flushToken(token, conditionString);
                conditionString.append(c);
            } else if (Character.isDigit(c)) {
                // Build filter ID token from consecutive digits
                token.append(c);
            } else {
                // Handle logical operators and flush accumulated token
                flushToken(token, conditionString);
                
                if (criteriaPattern.startsWith("AND", i)) {
                    conditionString.append(" AND ");
                    // The loop's own increment moves past the third letter, so the index ends up
                    // just after "AND".
                    i += 2; // Skip next two characters
                } else if (criteriaPattern.startsWith("OR", i)) {
                    conditionString.append(" OR ");
                    // Together with the loop increment, this moves past both letters of "OR".
                    i += 1; // Skip next character
                }
            }
        }
        
        // Flush any remaining token
        flushToken(token, conditionString);
        conditionString.append(") ");
        
        // Append the complete condition string to the query
        queryProperties.appendToCompleteQuery(conditionString.toString());
    }
    /**
     * Helper method to flush accumulated filter ID token to the condition string
     * 
     * @param filterId The accumulated filter ID token to flush and clear
     * @param result The result StringBuilder to append the condition to
     */
    private void flushToken(StringBuilder filterId, StringBuilder result) {
        if (filterId.length() > 0) {
            // Use getOrDefault to handle missing filter IDs gracefully
            String value = queryProperties.getFilters().getOrDefault(
                Integer.parseInt(filterId.toString()), 
                "UNKNOWN_FILTER_" + filterId.toString()
            );
            // Each condition is wrapped in its own parentheses so any OR inside it cannot merge
            // with the surrounding AND/OR operators.
            result.append(" (").append(value).append(") ");
            // The builder is cleared so the next digits start a new ID.
            filterId.setLength(0); // Reset for next token
        }
    }

    /**
     * Sets filter properties using either custom functions or default condition building.
     * Checks for custom functions first, then falls back to default logic.
     * 
     * @param criteria The search criteria containing filter information
     * @param tableName The table name to use in the condition
     */
    private void setFilterProperties(SearchCriteria criteria,FilterComponentProperty property,String tableName,AdditionalFilterContext additionalFilters) throws Exception {
        // Conditions and their parameter values are stored under the criterion's filter ID, which
        // is the number the filter pattern uses to refer to them.
        String condition;
        
        // Check if custom function exists for this property
        if (SearchCustomFunctionService.hasCustomFunction(property)) {
            AMLog.debug("SearchOperationService::setFilterProperties::Using custom function for property: " + property.getId());
            condition = SearchCustomFunctionService.invokeCustomFunction(property, criteria, tableName, additionalFilters);
        } else {
            AMLog.debug("SearchOperationService::setFilterProperties::Using default condition building for property: " + property.getId());
            condition = SearchOperationUtil.buildFilterCondition(criteria, property, tableName);
        }
        
        // Store the generated condition using the filter ID
        queryProperties.getFilters().put(criteria.getFilterId(), condition);
        
        // Handle parameter values based on operation type
        QueryConditions queryCondition = QueryConditions.fromOper(criteria.getOperator());
        // Values are appended to any list already stored for this filter ID, so two criteria with
        // the same filter ID share one condition slot (the later one wins) but add to one value
        // list.
        List<Object> values = queryProperties.getValues().getOrDefault(criteria.getFilterId(), new ArrayList<Object>());
        List<String> valueDataTypes = queryProperties.getValueDataType().getOrDefault(criteria.getFilterId(), new ArrayList<String>());
        
        // Skip parameter addition for EMPTY and NOT_EMPTY operations
        if (!criteria.getValue().isEmpty() && 
            !QueryConditions.EMPTY.getOper().equals(criteria.getOperator()) && 
            !QueryConditions.NOT_EMPTY.getOper().equals(criteria.getOperator())) {
            
            if (SearchCustomFunctionService.hasCustomFunction(property)) {
                // Custom functions receive the raw values, and their values are bound unchanged.
                for (Object value : criteria.getValue()) {
                    values.add(value);
                    valueDataTypes.add(property.getType());
                }
            } else{
                for (int i = 0; i < criteria.getValue().size(); i++) {
                    // For default conditions, each value is first converted to text and then
                    // reshaped by the operator's value token, so the bound value matches what the
                    // built condition expects for that operator.
                    String valueToken = queryCondition.getValueToken(String.valueOf(criteria.getValue().get(i)));
                    values.add(valueToken);
                    // Each value gets the property's type, which keeps the value list and the type
                    // list the same length for parameter binding.
                    valueDataTypes.add(property.getType());
                }
            }
        }
        
        // Update the maps
        queryProperties.getValues().put(criteria.getFilterId(), values);
        queryProperties.getValueDataType().put(criteria.getFilterId(), valueDataTypes);
    }

    private StringBuilder addDefaultCondition(){
        StringBuilder defaultConditionSql = new StringBuilder();
        // A blank default condition is treated as absent, and no WHERE is emitted.
        if(filterModule.getDefaultConditionSql() != null && !filterModule.getDefaultConditionSql().trim().isEmpty()){
            defaultConditionSql.append(" WHERE ( ");
            defaultConditionSql.append(filterModule.getDefaultConditionSql());
            defaultConditionSql.append(" ) ");
        }
        return defaultConditionSql;
    }

    /**
     * Constructs the base SQL query from the filter request and configuration.
     * This method builds the foundation for the search query including JOINs and conditions.
     * 
     * @param filterRequest The filter request containing the component IDs to join
     */
    private void constructBaseQuery(FilterRequest filterRequest) {
        
        // Joins are appended right after the base query text, so the module's base query must end
        // at its FROM clause, before any WHERE.
        queryProperties.setBaseQuery(filterModule.getBaseQuery());       
        queryProperties.appendToCompleteQuery(filterModule.getBaseQuery());
        Map<Integer, List<SearchCriteria>> componentGrouping = getComponentIdGroupingsFromFilterRequest(filterRequest);
        
        // Process each component group to build JOINs
        for (int componentId : componentGrouping.keySet()) {
            // Only components referenced by at least one criterion are joined, and each of them
            // exactly once, since the map keys are distinct.
            Set<String> criteriaTemp = new HashSet<>();
            FilterComponent component = filterModule.getComponentById(componentId);
            
            if (component == null) {
                AMLog.debug("SearchOperationService::constructBaseQuery::Component with ID " + 
                           componentId + " not found in module " + filterModule.getDisplayName());
                continue;
            }
            
            // Log property keys of this component's criteria that are not configured
            List<SearchCriteria> criteriaList = componentGrouping.get(componentId);
            for (SearchCriteria criteria : criteriaList) {
                String propertyKey = criteria.getKey();
                FilterComponentProperty filterProperty = component.getPropertyByKey(propertyKey);
                
                if (filterProperty == null) {
                    AMLog.debug("SearchOperationService::constructBaseQuery::Property " + 
                                propertyKey + " not found in component " + component.getDisplayName());
                }
            }
            
            // Build the JOIN clause
            String componentCondition = getComponentCondition(component);
            String referredColumn = component.getReferredName();
            String referenceColumn = component.getReferenceName();
            
            // The join is emitted only when both column names pass SecurityUtil.isValid. Otherwise
            // the component is not joined, although its criteria can still produce conditions.
            if(SecurityUtil.isValid(referenceColumn) && SecurityUtil.isValid(referredColumn)){
                queryProperties.appendToCompleteQuery(" ");
                queryProperties.appendToCompleteQuery(component.getJoin());
                queryProperties.appendToCompleteQuery(" ");
                queryProperties.appendToCompleteQuery(componentCondition);
                queryProperties.appendToCompleteQuery(" ON ");
                // Joined on source-table.referred-column = base-table.reference-column.
                queryProperties.appendToCompleteQuery(component.getSourceTable());
                queryProperties.appendToCompleteQuery(".");
                queryProperties.appendToCompleteQuery(referredColumn);
                queryProperties.appendToCompleteQuery("=");
                queryProperties.appendToCompleteQuery(filterModule.getBaseTable());
                queryProperties.appendToCompleteQuery(".");
                queryProperties.appendToCompleteQuery(referenceColumn);
            }
            
        }
    }

    /**
     * Builds the component condition string for JOIN clauses.
     * Handles both internal queries and regular table references.
     * 
     * @param component The filter component to build condition for
     * @return String containing the component condition
     */
    private String getComponentCondition(FilterComponent component) {
        StringBuilder finalQuery = new StringBuilder();
        boolean internalQuery = component.isInternalQuery();
        
        // An internal query becomes a derived table named after the source table, so filter
        // conditions built against that table name still resolve.
        if (internalQuery) {
            // For internal queries, wrap in parentheses with alias
            finalQuery.append("(");
            finalQuery.append(component.getQueryData());
            finalQuery.append(") as ");
            finalQuery.append(component.getSourceTable());
        } else {
            // For regular tables, just use the table name
            finalQuery.append(component.getSourceTable());
        }
        
        return finalQuery.toString();
    }
    
    /**
     * Groups the criteria of the filter request by their component IDs.
     * Criteria without a positive component ID are skipped.
     * 
     * @param filterRequest The filter request containing search criteria
     * @return Map of component IDs to the search criteria referring to them
     */
    private Map<Integer, List<SearchCriteria>> getComponentIdGroupingsFromFilterRequest(FilterRequest filterRequest) {
        Map<Integer, List<SearchCriteria>> componentIds = new HashMap<>();
        
        try {
            List<SearchCriteria> criteriaList = filterRequest.getFilters();
            
            // Group filters by component ID
            for (SearchCriteria criteria : criteriaList) {
                // Criteria without a positive component ID are left out, matching the check in
                // populateFiltersMap.
                if (criteria.getComponentId() > 0) {
                    List<SearchCriteria> filters = componentIds.getOrDefault(criteria.getComponentId(), new ArrayList<>());
                    filters.add(criteria);
                    componentIds.put(criteria.getComponentId(), filters);
                }
            }
            
        } catch (Exception ex) {
            // On any error the groups collected so far are returned, so the base query is still
            // built, possibly with fewer joins.
            AMLog.debug("SearchOperationService::getComponentIdGroupingsFromFilterRequest::Error getting component groupings", ex);
        }
        
        return componentIds;
    }

    /**
     * Sets the prepared statement parameters based on the filters and their value types.
     * Delegates to the SearchOperationUtil utility method.
     */
    public int setPreparedStatementParameters() throws Exception {
        // Binding starts from the statement index held in queryProperties and follows the order of
        // the value maps. That order must match the placeholder order the filter pattern produced.
        return SearchOperationUtil.setPreparedStatementParameters(queryProperties.getPs(),
                                                                queryProperties.getValues(), 
                                                                queryProperties.getValueDataType(),
                                                                queryProperties.getPsIndex());
    }

    /**
     * Persists the search criteria to the database for later retrieval.
     * Stores the criteria, its filters and their values.
     * 
     * @param filterRequest The filter request containing search criteria to persist
     * @return The generated CRITERIA_ID, or -1 if there is nothing to persist
     * @throws Exception When criteria persistence fails
     */
    public static long persistCriteria(FilterRequest filterRequest) throws Exception {
        
        if (filterRequest == null) {
           return -1;
        }
           
        // A request is also persisted when it has server IDs but no filters.
        boolean hasFilters = filterRequest.getFilters() != null && !filterRequest.getFilters().isEmpty();
        boolean hasServerIds = filterRequest.getServerId() != null && !filterRequest.getServerId().isEmpty();
        
        if (!hasFilters && !hasServerIds) {
            return -1;
        }
        
        long criteriaId = -1;
        
        try {
            // Insert into AM_SEARCH_CRITERIA table
            criteriaId = SearchCriteriaDAO.insertSearchCriteria(filterRequest);
            
            AMLog.debug("SearchOperationService::persistCriteria::Inserted AM_SEARCH_CRITERIA with CRITERIA_ID=" + criteriaId);
            
            // Insert filters if they exist
            List<SearchCriteria> filters = filterRequest.getFilters();
            if (filters != null && !filters.isEmpty()) {
                for (SearchCriteria filter : filters) {
                   
                    // Insert the filter and get the generated row ID
                    long filterId = SearchCriteriaDAO.insertSearchCriteriaFilter(criteriaId, filter);
                    
                    // Insert filter values if they exist
                    List<Object> values = filter.getValue();
                    if (values != null && !values.isEmpty()) {
                        SearchCriteriaDAO.insertSearchCriteriaFilterValues(filterId, values);
                    }
                }
            }
            // The saved criteria are read back only for the log line. A failed read-back still
            // makes the whole call throw after the rows have been written.
            FilterRequest filtere = fetchCriteria(criteriaId);
            AMLog.debug("SearchOperationService::persistCriteria::Successfully persisted criteria with CRITERIA_ID=" + criteriaId + ", filterRequest="+filtere);
            return criteriaId;
            
        } catch (Exception e) {
            AMLog.debug("SearchOperationService::persistCriteria::Failed to persist criteria: " + e.getMessage(), e);
            throw new Exception("Failed to persist search criteria: " + e.getMessage(), e);
        }
    }
    
    /**
     * Deletes search criteria from the database.
     * 
     * @param criteriaId The criteria ID to delete
     * @throws Exception When criteria deletion fails
     */
    public static void deleteCriteria(long criteriaId) throws Exception {
        
        // Non-positive IDs, including the -1 that persistCriteria returns when nothing is stored,
        // are ignored.
        if (criteriaId <= 0) {
            return;
        }
        
        SearchCriteriaDAO.deleteCriteria(criteriaId);
        AMLog.debug("SearchOperationService::deleteCriteria::Deleted CRITERIA_ID=" + criteriaId);
    }
    
    /**
     * Fetches search criteria from the database.
     * 
     * @param criteriaId The criteria ID to fetch
     * @return FilterRequest containing the search criteria
     * @throws Exception When criteria fetching fails
     */
    public static FilterRequest fetchCriteria(long criteriaId) throws Exception {
        
        if (criteriaId <= 0) {
            // Unlike deleteCriteria, an invalid ID here is an error rather than a no-op.
            throw new IllegalArgumentException("Criteria ID must be positive");
        }
        
        try {
            // Fetch criteria from the database
            FilterRequest filterRequest = SearchCriteriaDAO.fetchSearchCriteria(criteriaId);
            
            if (filterRequest == null) {
                throw new IllegalStateException("No criteria found for CRITERIA_ID=" + criteriaId);
            }
            
            AMLog.debug("SearchOperationService::fetchCriteria::Successfully fetched criteria with CRITERIA_ID=" + criteriaId + 
                             ", filters=" + (filterRequest.getFilters() != null ? filterRequest.getFilters().size() : 0));
            
            return filterRequest;
            
        } catch (IllegalArgumentException | IllegalStateException e) {
            AMLog.debug("SearchOperationService::fetchCriteria::Validation error: " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            AMLog.debug("SearchOperationService::fetchCriteria::Failed to fetch criteria: " + e.getMessage(), e);
            throw new Exception("Failed to fetch search criteria for CRITERIA_ID=" + criteriaId + ": " + e.getMessage(), e);
        }
    }

}
