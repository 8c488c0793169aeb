package com.adventnet.appmanager.reportbook.generation.helpers.querybuilders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Query builder for field requests.
 * Supports various field types with proper table joins and SQL generation.
 * 
 */
public class FieldQueryBuilder {

    /**
     * Returned only when no fields are requested, so it is the one result that also selects
     * mo.RESOURCENAME; with any fields the SELECT list starts with just RESOURCEID and
     * DISPLAYNAME.
     */
    private static final String BASE_QUERY = "SELECT mo.RESOURCEID, mo.DISPLAYNAME,mo.RESOURCENAME FROM AM_ManagedObject mo";

    // Field mapping
    private static final Map<String, FieldInfo> FIELD_MAPPING = new HashMap<>();
    private static final List<String> STATIC_FIELDS = new ArrayList<>();

    static {
        initializeFieldMapping();
    }

    /**
     * Table, column and join metadata for a field
     */
    public static class FieldInfo {
        private final String tableName;
        private final String columnName;
        private final String joinCondition;
        private final CoalesceConfig coalesceConfig;
        
        public FieldInfo(String tableName, String columnName, String joinCondition) {
            this.tableName = tableName;
            this.columnName = columnName;
            this.joinCondition = joinCondition;
            this.coalesceConfig = null;
        }
        
        public FieldInfo(String tableName, String columnName, String joinCondition, CoalesceConfig coalesceConfig) {
            this.tableName = tableName;
            this.columnName = columnName;
            this.joinCondition = joinCondition;
            this.coalesceConfig = coalesceConfig;
        }
        
        public String getTableName() { return tableName; }
        public String getColumnName() { return columnName; }
        public String getJoinCondition() { return joinCondition; }
        public CoalesceConfig getCoalesceConfig() { return coalesceConfig; }
        public boolean hasCoalesceLogic() { return coalesceConfig != null; }
        
        /**
         * Get the full qualified column expression with table alias and optional coalesce
         */
        public String generateSelectExpression(String primaryAlias, String fallbackAlias, String fieldName) {
            if (coalesceConfig == null) {
                // Without coalesce there is no AS clause, so the result column is named after the
                // table column, not the requested field name.
                return primaryAlias + "." + columnName;
            }
            return coalesceConfig.generateExpression(primaryAlias, fallbackAlias, columnName, fieldName);
        }
        
        /**
         * Get fallback table if coalesce is configured
         */
        public String getFallbackTable() {
            return coalesceConfig != null ? coalesceConfig.getFallbackTable() : null;
        }
        
        /**
         * Get fallback join condition if coalesce is configured
         */
        public String getFallbackJoinCondition() {
            return coalesceConfig != null ? coalesceConfig.getFallbackJoinCondition() : null;
        }
        
        /**
         * Check if this field has a fallback table
         */
        public boolean hasFallbackTable() {
            return coalesceConfig != null && coalesceConfig.hasFallbackTable();
        }
    }
    
    /**
     * Configuration for COALESCE logic in SQL generation
     */
    public static class CoalesceConfig {
        private final String fallbackTable;
        private final String fallbackJoinCondition;
        private final String fallbackExpression;
        private final String fallbackColumnName; // Column name in fallback table (can be different from primary)
        
        // Static factory methods
        public static CoalesceConfig withTable(String fallbackTable, String fallbackJoinCondition) {
            return new CoalesceConfig(fallbackTable, fallbackJoinCondition, null, null);
        }
        
        public static CoalesceConfig withTable(String fallbackTable, String fallbackJoinCondition, String fallbackColumnName) {
            return new CoalesceConfig(fallbackTable, fallbackJoinCondition, null, fallbackColumnName);
        }
        
        public static CoalesceConfig withExpression(String fallbackExpression) {
            return new CoalesceConfig(null, null, fallbackExpression, null);
        }
        
        private CoalesceConfig(String fallbackTable, String fallbackJoinCondition, String fallbackExpression, String fallbackColumnName) {
            this.fallbackTable = fallbackTable;
            this.fallbackJoinCondition = fallbackJoinCondition;
            this.fallbackExpression = fallbackExpression;
            this.fallbackColumnName = fallbackColumnName;
        }
        
        // Getters
        public String getFallbackTable() { return fallbackTable; }
        public String getFallbackJoinCondition() { return fallbackJoinCondition; }
        public String getFallbackColumnName() { return fallbackColumnName; }
        
        public boolean hasFallbackTable() { 
            // A blank table name counts as no fallback table, so buildQuery adds no fallback join
            // and generateExpression moves on to the expression branch.
            return fallbackTable != null && !fallbackTable.trim().isEmpty(); 
        }
        
        /**
         * Generate SELECT expression with full qualification
         * @param primaryAlias Alias for primary table (e.g., "field1")
         * @param fallbackAlias Alias for fallback table (e.g., "fallback1") 
         * @param primaryColumn Column name in primary table
         * @param fieldName Field name for AS clause
         * @return Complete SELECT expression
         */
        public String generateExpression(String primaryAlias, String fallbackAlias, String primaryColumn, String fieldName) {
            if (hasFallbackTable()) {
                // Use actual fallback column name if specified, otherwise use primary column name
                String fallbackColumn = (fallbackColumnName != null) ? fallbackColumnName : primaryColumn;
                return String.format("COALESCE(%s.%s, %s.%s) AS %s", 
                    primaryAlias, primaryColumn, fallbackAlias, fallbackColumn, fieldName);
            } else if (fallbackExpression != null) {
                // Expression-based coalesce with primary alias
                return String.format("COALESCE(%s.%s, %s) AS %s", 
                    primaryAlias, primaryColumn, fallbackExpression, fieldName);
            } else {
                // Reached only when neither a non-blank fallback table nor an expression is set,
                // and like the plain case it adds no alias.
                return primaryAlias + "." + primaryColumn;
            }
        }
    }

    /**
     * Runs once, during class initialization; the maps are never changed after that, so reading
     * them later needs no locking.
     */
    private static void initializeFieldMapping() {
        // Dynamic fields requiring database joins
        FIELD_MAPPING.put("HOSTNAME", new FieldInfo(
            "AM_RESOLVED_HOSTS",
            "HOSTNAME",
            "ON %s.RESOURCEID = mo.RESOURCEID",  // Uses table-specific join
            CoalesceConfig.withExpression("mo.RESOURCENAME") // Fallback to the resource name
        ));

        FIELD_MAPPING.put("IPADDRESS", new FieldInfo(
            "AM_RESOLVED_HOSTS", 
            "IPADDRESS",
            "ON %s.RESOURCEID = mo.RESOURCEID",
            CoalesceConfig.withTable(
                "COLLECTDATA", 
                "ON %s.RESOURCETYPE = mo.TYPE AND %s.RESOURCENAME = mo.RESOURCENAME",
                "TARGETADDRESS"
            )
        ));

        // Static fields (no database joins required)
        STATIC_FIELDS.add("START_DATE");
        STATIC_FIELDS.add("END_DATE");
    }

    /**
     * Gets field info from FIELD_MAPPING
     */
    public static FieldInfo getFieldInfo(String fieldName) {
        return FIELD_MAPPING.get(fieldName);
    }

    /**
     * Builds the SELECT query with joins for the requested fields, using FIELD_MAPPING for field metadata
     */
    public String buildQuery(List<String> fields) {
        if (fields == null || fields.isEmpty()) {
            return BASE_QUERY;
        }

        // Holds the fixed columns; each requested field then appends ", expression".
        StringBuilder queryBuilder = new StringBuilder("SELECT mo.RESOURCEID, mo.DISPLAYNAME");
        Map<String, String> tableAliases = new HashMap<>();
        Set<String> includedTables = new HashSet<>();
        Map<String, String> fallbackTableAliases = new HashMap<>(); // Track fallback table aliases
        Set<String> includedFallbackTables = new HashSet<>(); // Track fallback tables to join
        AtomicInteger tableAliasCounter = new AtomicInteger(1);

        // Process each requested field using FIELD_MAPPING
        for (String field : fields) {
            // Skip static fields (no database column)
            if (STATIC_FIELDS.contains(field)) {
                // Static fields add nothing to the SQL and so never raise an error, even when all
                // requested fields are static.
                continue;
            }

            FieldInfo fieldInfo = FIELD_MAPPING.get(field);
            if (fieldInfo == null) {
                // Any name that is neither static nor mapped fails the whole query, and matching
                // is case sensitive.
                throw new IllegalArgumentException("Unknown field: " + field);
            }

            String tableName = fieldInfo.getTableName();
            // One alias per table, not per field: HOSTNAME and IPADDRESS both map to
            // AM_RESOLVED_HOSTS, so asking for both yields a single join as field1 and two columns
            // read from it.
            String tableAlias = tableAliases.computeIfAbsent(tableName, k -> "field" + tableAliasCounter.getAndIncrement());
            
            String fallbackTableAlias = null;
            // Handle fallback table if configured
            if (fieldInfo.hasFallbackTable()) {
                String fallbackTableName = fieldInfo.getFallbackTable();
                // Shares the counter with primary aliases, so numbers interleave in request order,
                // e.g. [IPADDRESS] gives field1 and fallback2, while [HOSTNAME, IPADDRESS] gives
                // field1 and fallback2 as well because the primary alias already exists.
                fallbackTableAlias = fallbackTableAliases.computeIfAbsent(fallbackTableName, k -> "fallback" + tableAliasCounter.getAndIncrement());
                includedFallbackTables.add(fallbackTableName);
            }

            // Add field to SELECT using the clean expression method
            String selectExpression = fieldInfo.generateSelectExpression(tableAlias, fallbackTableAlias, field);
            queryBuilder.append(", ").append(selectExpression);

            // Only tables that a requested field actually uses get joined, even though
            // FIELD_MAPPING may hold more.
            includedTables.add(tableName);
        }

        queryBuilder.append(" FROM AM_ManagedObject mo");

        // Add joins with proper aliases
        for (String tableName : includedTables) {
            String tableAlias = tableAliases.get(tableName);
            
            // Find join condition for this primary table
            String joinCondition = null;
            // The join text comes from the first mapping entry found for this table, in HashMap
            // order, so every field sharing a table must use the same join condition or the chosen
            // one is unpredictable.
            for (Map.Entry<String, FieldInfo> entry : FIELD_MAPPING.entrySet()) {
                if (entry.getValue().getTableName().equals(tableName)) {
                    // Formatted with one argument, so primary join conditions must hold exactly
                    // one %s; a second one would throw MissingFormatArgumentException.
                    joinCondition = String.format(entry.getValue().getJoinCondition(), tableAlias);
                    break;
                }
            }
            
            // Use LEFT JOIN for all tables - primary field retrieval, not filtering
            if (joinCondition != null) {
                queryBuilder.append(" LEFT JOIN ").append(tableName).append(" as ").append(tableAlias)
                           .append(" ").append(joinCondition);
            }
        }
        
        // Add fallback table joins with properly formatted join conditions
        for (String fallbackTableName : includedFallbackTables) {
            String fallbackTableAlias = fallbackTableAliases.get(fallbackTableName);
            
            // Find the join condition for this fallback table
            String fallbackJoinCondition = null;
            for (Map.Entry<String, FieldInfo> entry : FIELD_MAPPING.entrySet()) {
                FieldInfo fieldInfo = entry.getValue();
                // As with primary tables, the first entry with this fallback table wins, so fields
                // sharing a fallback table must share its join condition.
                if (fieldInfo.hasFallbackTable() && fieldInfo.getFallbackTable().equals(fallbackTableName)) {
                    // Format the fallback join condition with the fallback table alias (needs 2 parameters)
                    fallbackJoinCondition = String.format(fieldInfo.getFallbackJoinCondition(), fallbackTableAlias, fallbackTableAlias);
                    break;
                }
            }
            
            // Use LEFT JOIN - fallback table is also for data retrieval
            if (fallbackJoinCondition != null) {
                queryBuilder.append(" LEFT JOIN ").append(fallbackTableName).append(" as ").append(fallbackTableAlias)
                           .append(" ").append(fallbackJoinCondition);
            }
        }

        return queryBuilder.toString();
    }

    /**
     * Helper method to check if a field is static
     */
    public static boolean isStaticField(String field) {
        return STATIC_FIELDS.contains(field);
    }

    /**
     * Builder pattern for easy configuration
     */
    public static QueryBuilder builder() {
        return new QueryBuilder();
    }

    public static class QueryBuilder {
        private final List<String> fields = new ArrayList<>();

        public QueryBuilder addField(String field) {
            this.fields.add(field);
            return this;
        }

        public QueryBuilder addFields(List<String> fields) {
            this.fields.addAll(fields);
            return this;
        }

        public String build() {
            // Each build gets a new FieldQueryBuilder, and duplicate field names are passed
            // through unchanged, producing repeated select columns.
            return new FieldQueryBuilder().buildQuery(fields);
        }
    }
}
