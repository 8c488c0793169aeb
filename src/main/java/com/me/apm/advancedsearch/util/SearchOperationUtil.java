package com.me.apm.advancedsearch.util;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.me.apm.advancedsearch.model.FilterComponentProperty;
import com.me.apm.advancedsearch.model.SearchCriteria;
import com.me.apm.core.common.util.QueryConditions;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Utility class for advanced search operations.
 * Provides static methods for common database and query operations.
 */
public class SearchOperationUtil {
    
    /**
     * Builds a recursive query that returns the IDs of the resources matched by the anchor condition
     * together with all of their descendant resources.
     *
     * @param anchorPartCondition The anchor part condition to be used starting the hierarchy.
     * @return The SQL query, or null if the anchor part condition is null or empty.
     */
    public static String getHierarchicalResourceIds(String anchorPartCondition) {
        // Callers get null rather than a query, so they must check for it before executing.
        if (anchorPartCondition == null || anchorPartCondition.trim().isEmpty()) {
            AMLog.debug("SearchOperationUtil::getHierarchicalResourceIds::Anchor part condition is null or empty, returning empty list");
            return null;
        }
        
        StringBuilder hierarchicalQuery = new StringBuilder();
        hierarchicalQuery.append("WITH ");
        // PostgreSQL needs WITH RECURSIVE for a CTE that refers to itself, so the keyword is added
        // only for that database and the rest of the query is shared.
        if (DBQueryUtil.isPgsql()) {
            hierarchicalQuery.append("RECURSIVE ");
        }
        hierarchicalQuery.append("ManagedObjectHierarchy AS (\n");
        
        // Base case: Find the starting nodes based on the anchor part condition
        hierarchicalQuery.append("    SELECT\n");
        hierarchicalQuery.append("        AM_ManagedObject.RESOURCEID,\n");
        hierarchicalQuery.append("        AM_ManagedObject.DISPLAYNAME,\n");
        hierarchicalQuery.append("        AM_ManagedObject.TYPE\n");
        hierarchicalQuery.append("    FROM\n");
        hierarchicalQuery.append("        AM_ManagedObject \n");
        hierarchicalQuery.append("        INNER JOIN AM_ManagedResourceType ON  AM_ManagedResourceType.RESOURCETYPE = AM_ManagedObject.TYPE\n");
        hierarchicalQuery.append("    WHERE\n");
        // The anchor condition is inserted verbatim with no placeholders. It may reference columns
        // of both AM_ManagedObject and AM_ManagedResourceType.
        hierarchicalQuery.append("        ").append(anchorPartCondition).append("\n");
        
        // UNION ALL keeps duplicates, so a child reachable through several parents is returned
        // more than once. DISTINCT in the final select collapses them.
        hierarchicalQuery.append("    UNION ALL\n");
        
        // Recursive case: a child resource is returned, if it's parent exists in the hierarchical list
        hierarchicalQuery.append("    SELECT\n");
        hierarchicalQuery.append("        AM_ManagedObject.RESOURCEID,\n");
        hierarchicalQuery.append("        AM_ManagedObject.DISPLAYNAME,\n");
        hierarchicalQuery.append("        AM_ManagedObject.TYPE\n");
        hierarchicalQuery.append("    FROM\n");
        hierarchicalQuery.append("        AM_PARENTCHILDMAPPER pcm\n");
        hierarchicalQuery.append("        INNER JOIN ManagedObjectHierarchy moh ON pcm.PARENTID = moh.RESOURCEID\n");
        hierarchicalQuery.append("        INNER JOIN AM_ManagedObject ON pcm.CHILDID = AM_ManagedObject.RESOURCEID\n");
        // This join drops any child whose TYPE has no AM_ManagedResourceType row, and the walk
        // then never reaches that child's descendants.
        hierarchicalQuery.append("        INNER JOIN AM_ManagedResourceType ON  AM_ManagedResourceType.RESOURCETYPE = AM_ManagedObject.TYPE\n");
        hierarchicalQuery.append(")\n");
        
        // Final select from the recursive CTE
        hierarchicalQuery.append("SELECT\n");
        hierarchicalQuery.append("    DISTINCT RESOURCEID\n");
        hierarchicalQuery.append("FROM\n");
        hierarchicalQuery.append("    ManagedObjectHierarchy moh\n");
        hierarchicalQuery.append("ORDER BY RESOURCEID");
        
        AMLog.debug("SearchOperationUtil::getHierarchicalResourceIds::Generated query: " + hierarchicalQuery.toString());
        return hierarchicalQuery.toString();
    }
    
    /**
     * Builds the SQL filter condition based on the filter component's properties.
     * 
     *
     * @param operator the query Condition provided by client
     * @param values the list of values to be used in the filter condition.
     * @param columnName the name of the column on which the filter is applied. 
     * @param tableName the name of the table that contains the Select Columns for the search.
     * @return a string representing the filter condition
     * @throws Exception if any error occurs during the building process.
     */
    public static String buildFilterCondition(String operator, List<Object> values, String columnName, String tableName) throws Exception {
        StringBuilder filterData = new StringBuilder();

        try {
            QueryConditions queryCondition = QueryConditions.fromOper(operator);
            String sqlOperator = queryCondition.getSqlCondition();
            boolean isMultiValuedCondn = queryCondition.equals(QueryConditions.IN) || queryCondition.equals(QueryConditions.NOT_IN);
            boolean isNegativeCondition = isNegativeCondition(queryCondition);

            if (isMultiValuedCondn) {
                // Table and column names are concatenated into SQL, so they pass through the
                // AMSecurityUtil pattern matchers first.
                tableName = AMSecurityUtil.matchTableNamePattern(tableName);
                columnName = AMSecurityUtil.matchColumnNamePattern(columnName);
                operator = AMSecurityUtil.matchColumnConditionPattern(operator);
                
                filterData.append(tableName).append(".").append(columnName);
                filterData.append(" ").append(sqlOperator).append(" ");
                filterData.append(" (");
                
                // Build parameter placeholders - each value will be set separately via setPreparedStatementParameters
                for (int i = 0; i < values.size(); i++) {
                    if (i < values.size() - 1) {
                        filterData.append("?, ");
                    } else {
                        filterData.append("?");
                    }
                }
                
                filterData.append(") ");
                
            } else if (!queryCondition.equals(QueryConditions.EMPTY) && !queryCondition.equals(QueryConditions.NOT_EMPTY)) {
                // Handle single-valued conditions
                for (int i = 0; i < values.size(); i++) {
                    filterData.append(" ( ");
                    filterData.append(tableName).append(".").append(columnName);
                    filterData.append(" ").append(sqlOperator).append(" ");
                    
                    // Use parameter placeholder for all single values
                    filterData.append("?");
                    
                    filterData.append(" ) ");
                    
                    if (i < values.size() - 1) {
                        // Negative conditions are joined with AND, so NOT_EQUAL_TO with [a, b]
                        // gives "( T.c != ? ) AND ( T.c != ? )". Joining them with OR would match
                        // every row that differs from at least one value. NOT_IN never reaches
                        // this branch.
                        filterData.append(isNegativeCondition ? " AND " : " OR ");
                    }
                }
            } else {
                // Handle EMPTY and NOT_EMPTY conditions (no values needed)
                filterData.append(" ( ");
                filterData.append(tableName).append(".").append(columnName);
                filterData.append(" ").append(sqlOperator).append(" ");
                filterData.append(" ) ");
            }

        } catch (IllegalArgumentException e) {
            // Operator not recognized: fail instead of returning an incomplete condition
            AMLog.debug("SearchOperationUtil::buildFilterCondition::Unsupported operator: " + operator);
            // A lookup failure in fromOper is rethrown as a checked Exception, so no partial
            // condition is ever returned.
            throw new Exception("Unsupported operator for filter condition: " + operator, e);
        }
        
        return filterData.toString();
    }
    
    /**
     * Overloaded method that accepts SearchCriteria and FilterComponentProperty objects.
     * 
     * @param criteria The SearchCriteria object containing the operator and values
     * @param property The FilterComponentProperty object containing the column details
     * @param tableName the name of the table that contains the column
     * @return a string representing the filter condition
     * @throws Exception if any error occurs during the building process
     */
    public static String buildFilterCondition(SearchCriteria criteria, FilterComponentProperty property, String tableName) throws Exception {
        String operator = criteria.getOperator();
        List<Object> values = criteria.getValue();
        String columnName = property.getColumnName();
        return buildFilterCondition(operator, values, columnName, tableName);
    }
    
    /**
     * Determines if a filter condition is negative and needs AND joining.
     * This is relevant when there are multiple values for the same filter.
     * 
     * @param queryCondition the QueryConditions enum
     * @return true if the condition is negative and needs AND joining
     */
    private static boolean isNegativeCondition(QueryConditions queryCondition) {
        return queryCondition.equals(QueryConditions.NOT_EQUAL_TO) || queryCondition.equals(QueryConditions.NOT_IN);
    }
    
    /**
     * Generic method to set prepared statement parameters
     * 
     * @param ps PreparedStatement to set parameters on
     * @param values Map of filter IDs to their prepared statement values
     * @param valueDataTypes Map of filter IDs to the data types of their values
     * @param startIndex Starting index for parameter positions
     * @return Next available parameter index
     */
    public static int setPreparedStatementParameters(
            PreparedStatement ps,
            Map<Integer, List<Object>> values,
            Map<Integer, List<String>> valueDataTypes,
            int startIndex) throws Exception {
        
        // JDBC parameter indexes are 1-based. The returned index lets callers bind further groups
        // after this one.
        int currentIndex = startIndex;
        
        if (values == null || values.isEmpty()) {
            return currentIndex;
        }
        
        // Placeholders are bound in the map's key order, so that order must match the order in
        // which the filter conditions appear in the SQL, or values land on the wrong columns.
        for (int filterId : values.keySet()) {
            List<Object> filterValues = values.get(filterId);
            List<String> filterDataTypes = valueDataTypes != null ? valueDataTypes.get(filterId) : null;
            
            // A null list binds nothing and does not advance the index.
            if (filterValues == null) continue;
            
            // Handle all values using their data types
            for (int i = 0; i < filterValues.size(); i++) {
                Object value = filterValues.get(i);
                // A missing or short type list makes the remaining values bind as strings.
                String dataType = (filterDataTypes != null && i < filterDataTypes.size()) ? 
                                filterDataTypes.get(i) : "STRING";
                
                // Set parameter based on data type
                if ("INTEGER".equalsIgnoreCase(dataType) || "INT".equalsIgnoreCase(dataType)) {
                    // Non-Integer values are parsed from toString(). A non-numeric string throws
                    // NumberFormatException, and a null value throws NullPointerException.
                    ps.setInt(currentIndex, value instanceof Integer ? (Integer) value : Integer.parseInt(value.toString()));
                } else if ("LONG".equalsIgnoreCase(dataType) || "BIGINT".equalsIgnoreCase(dataType) || "NUMERIC".equalsIgnoreCase(dataType)) {
                    ps.setLong(currentIndex, value instanceof Long ? (Long) value : Long.parseLong(value.toString()));
                } else if ("DOUBLE".equalsIgnoreCase(dataType) || "DECIMAL".equalsIgnoreCase(dataType)) {
                    ps.setDouble(currentIndex, value instanceof Double ? (Double) value : Double.parseDouble(value.toString()));
                } else if ("DATE".equalsIgnoreCase(dataType)) {
                    if (value instanceof Date) {
                        ps.setDate(currentIndex, (Date) value);
                    } else {
                        // A value that is not a java.sql.Date is bound as text, leaving the
                        // conversion to the database.
                        ps.setString(currentIndex, value.toString());
                    }
                } else if ("TIMESTAMP".equalsIgnoreCase(dataType) || "DATETIME".equalsIgnoreCase(dataType)) {
                    if (value instanceof Timestamp) {
                        ps.setTimestamp(currentIndex, (Timestamp) value);
                    } else {
                        // A value that is not a Timestamp is bound as text, as with DATE.
                        ps.setString(currentIndex, value.toString());
                    }
                } else {
                    // Default to string for STRING, CHAR, VARCHAR, or unknown types
                    ps.setString(currentIndex, value.toString());
                }
                
                currentIndex++;
            }
        }
        
        AMLog.debug("SearchOperationUtil::setPreparedStatementParameters::Set " + (currentIndex - startIndex) + " prepared statement parameters");
        return currentIndex;
    }
    
    /**
     * Builds a chunked IN condition.
     * Splits the IN list into chunks and combines them with OR conditions.
     * 
     * @param columnName The column name for the IN condition
     * @param ids Set of Long ids to include in the IN condition
     * @param chunkSize Maximum number of items per chunk
     * @return SQL condition string of IN conditions joined by OR, or "1=0" for an empty set
     */
    public static String buildChunkedInCondition(String columnName, Set<Long> ids, int chunkSize) {
        // "1=0" matches no rows, so an empty set never produces an empty IN list.
        if (ids == null || ids.isEmpty()) {
            return "1=0"; // Return false condition for empty sets
        }
        
        // Convert to Vector for existing methods that expect Vector
        Vector<String> idVector = new Vector<>();
        // Ids keep the Set's iteration order, which decides how they are split into chunks.
        for (Long id : ids) {
            idVector.add(String.valueOf(id));
        }
        
        int total = idVector.size();
        
        // If small enough, use the existing method
        if (total <= chunkSize) {
            // At or below chunkSize, a single IN list is returned without the outer parentheses.
            return AMSecurityUtil.getINConditionForLongVector(columnName, idVector);
        }
        
        StringBuilder sb = new StringBuilder("(");
        // chunkSize must be positive for this loop to advance.
        for (int i = 0; i < total; i += chunkSize) {
            if (i > 0) {
                sb.append(" OR ");
            }
            
            // For example, 2500 ids with chunkSize 1000 give the ranges 0-999, 1000-1999 and
            // 2000-2499. That makes three IN lists joined by OR, and the outer parentheses keep
            // the ORs grouped when the result is ANDed with other conditions.
            int end = Math.min(i + chunkSize, total);
            Vector<String> chunk = new Vector<>(idVector.subList(i, end));
            sb.append(AMSecurityUtil.getINConditionForLongVector(columnName, chunk));
        }
        sb.append(")");
        
        return sb.toString();
    }
}
