/*
 * Checks that PostgreSQL and MSSQL agree table by table, for every table the connection manager
 * lists, and writes each result to the migration log. Row counts are compared with an optional
 * per-table filter from the config, applied on the PostgreSQL side only. Constraint checks read
 * primary key, unique, foreign key and NOT NULL column names from each side's INFORMATION_SCHEMA
 * and compare them as sets. An SQLException on one table is logged, and the loop moves on to the
 * next table.
 */
package com.calvodex.appmanager.migration.dbmigration;

import com.adventnet.appmanager.util.StartUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MigrationValidator {
    private DatabaseConnectionManager connectionManager;
    /**
     * May be null, in which case validateRowCounts uses an empty filter for every table.
     */
    private MigrationConfig config;

    public MigrationValidator(DatabaseConnectionManager connectionManager, MigrationConfig config) {
        this.connectionManager = connectionManager;
        this.config = config;
    }

    /**
     * Counts rows per table on both connections and logs a match or mismatch line for each. It
     * ends with a summary of the tables whose counts differ. Per-table SQL errors are logged and
     * mark the run invalid but do not stop the loop.
     */
    public void validateRowCounts() throws SQLException {
        MigrationLogs.logValidationResult("Validating row counts...");
        StartUtil.printStr("Starting row count validation for all tables...");
        List<String> tables = connectionManager.getTableList();
        boolean allValid = true;
        Map<String, Long> validationResults = new HashMap<>();

        for (String table : tables) 
        {
            try {
                String filterCondition = config != null ? config.getDataFilterCondition(table) : "";
                long pgsqlCount = getRowCount(table, connectionManager.getPgsqlConnection(),filterCondition);
                // MSSQL is always counted unfiltered, so a filter that drops rows on PostgreSQL
                // shows up here as a negative difference.
                long mssqlCount = getRowCount(table, connectionManager.getMssqlConnection(), ""); // Filter is applied on PostgreSQL only
                if(pgsqlCount==mssqlCount)
                    MigrationLogs.logValidationResult("✓ Table " + table + ": "+pgsqlCount +" rows (matched)");
                if (pgsqlCount != mssqlCount) {
                                    MigrationLogs.logValidationResult("✗ Table " + table + ": " + 
                                        "PostgreSQL(filter='" + filterCondition + "')=" + pgsqlCount + 
                                        ", MSSQL(no filter)=" + mssqlCount + 
                                        " (difference: " + (pgsqlCount - mssqlCount) + ")");
                    // Only mismatches are stored, as PostgreSQL minus MSSQL. For example, 120
                    // versus 100 stores 20, and a negative value means MSSQL holds more rows.
                    validationResults.put(table, pgsqlCount - mssqlCount);
                    allValid = false;
                } 
            } catch (SQLException e) {
                // A failed table adds nothing to validationResults. If errors are the only
                // problem, the summary header is logged with no table lines under it.
                MigrationLogs.logValidationResult("✗ Table " + table + ": Row count validation failed due to error - " + e.getMessage());
                allValid = false;
            }
        }

        if (!allValid) {
            MigrationLogs.logValidationResult("Validation Summary for unmatched row counts tables:");
            validationResults.forEach((table, diff) -> {
                // Every stored difference comes from an unequal pair, so this check passes for
                // each entry.
                if (diff != 0) {
                    MigrationLogs.logValidationResult("  " + table + ": " + diff + " row difference");
                }
            });
        } else {
            MigrationLogs.logValidationResult("All table row counts match between PostgreSQL and MSSQL.");
        }

        StartUtil.printStr("Row count validation process completed for " + tables.size() + " tables!");
    }

    /**
     * Runs the constraint comparison for each listed table, logging a table's SQLException and
     * continuing with the rest.
     */
    public void validateDataIntegrity() throws SQLException {
        MigrationLogs.logValidationResult("Validating data integrity...");
        List<String> tables = connectionManager.getTableList();
        
        for (String table : tables) {
            try {
                validateTableIntegrity(table);
            } catch (SQLException e) 
            {
                MigrationLogs.logValidationResult("✗ Table " + table + ": Integrity validation failed due to error - " + e.getMessage());
            }
        }
        // Logged whether or not any table failed above.
        MigrationLogs.logValidationResult("Data integrity validation completed successfully!");
    }

    
    /**
     * Compares four constraint kinds in a fixed order: primary key, unique, foreign key and NOT
     * NULL. Each kind is compared as a set of lowercase column names, so column order and name
     * case are ignored. Constraints of one kind are merged, so unique constraints on (a) and (b)
     * compare equal to one unique constraint on (a, b); both give {a, b}. All four keys are always
     * present in both maps, so the get calls below return a holder.
     */
    private void validateTableIntegrity(String tableName) throws SQLException {
        MigrationLogs.logValidationResult("Validating constraints for table: " + tableName);

        Map<String, TableConstraint> pgConstraints = getTableConstraints(tableName, connectionManager.getPgsqlConnection());
        Map<String, TableConstraint> msConstraints = getTableConstraints(tableName, connectionManager.getMssqlConnection());

        if (pgConstraints.isEmpty() && msConstraints.isEmpty()) {
            MigrationLogs.logValidationResult("✓ Table " + tableName + ": No constraints found in either database.");
            return;
        }

        // Validate Primary Key
        if (!pgConstraints.get("PRIMARY_KEY").columns.equals(msConstraints.get("PRIMARY_KEY").columns)) {
            MigrationLogs.logValidationResult("✗ Table " + tableName + ": Primary key columns mismatch. PostgreSQL: " + 
                pgConstraints.get("PRIMARY_KEY").columns + ", MSSQL: " + msConstraints.get("PRIMARY_KEY").columns);
        } else if (pgConstraints.get("PRIMARY_KEY").columns.isEmpty()) {
            MigrationLogs.logValidationResult("✓ Table " + tableName + ": No primary key defined.");
        } else {
            MigrationLogs.logValidationResult("✓ Table " + tableName + ": Primary key columns match - " + 
                pgConstraints.get("PRIMARY_KEY").columns);
        }

        // Validate Unique Constraints
        if (!pgConstraints.get("UNIQUE").columns.equals(msConstraints.get("UNIQUE").columns)) {
            MigrationLogs.logValidationResult("✗ Table " + tableName + ": Unique constraints mismatch. PostgreSQL: " + 
                pgConstraints.get("UNIQUE").columns + ", MSSQL: " + msConstraints.get("UNIQUE").columns);
        } else if (pgConstraints.get("UNIQUE").columns.isEmpty()) {
            MigrationLogs.logValidationResult("✓ Table " + tableName + ": No unique constraints found.");
        } else {
            MigrationLogs.logValidationResult("✓ Table " + tableName + ": Unique constraints match - " + 
                pgConstraints.get("UNIQUE").columns);
        }

        // Validate Foreign Key Constraints (record only)
        if (!pgConstraints.get("FOREIGN_KEY").columns.equals(msConstraints.get("FOREIGN_KEY").columns)) {
            MigrationLogs.logValidationResult("✗ Table " + tableName + ": Foreign key constraints mismatch. PostgreSQL: " + 
                pgConstraints.get("FOREIGN_KEY").columns + ", MSSQL: " + msConstraints.get("FOREIGN_KEY").columns);
        } else if (pgConstraints.get("FOREIGN_KEY").columns.isEmpty()) {
            MigrationLogs.logValidationResult("✓ Table " + tableName + ": No foreign key constraints found.");
        } else {
            MigrationLogs.logValidationResult("✓ Table " + tableName + ": Foreign key constraints match - " + 
                pgConstraints.get("FOREIGN_KEY").columns);
        }

        // Validate NOT NULL Constraints
        if (!pgConstraints.get("NOT_NULL").columns.equals(msConstraints.get("NOT_NULL").columns)) {
            MigrationLogs.logValidationResult("✗ Table " + tableName + ": NOT NULL columns mismatch. PostgreSQL: " + 
                pgConstraints.get("NOT_NULL").columns + ", MSSQL: " + msConstraints.get("NOT_NULL").columns);
        } else if (pgConstraints.get("NOT_NULL").columns.isEmpty()) {
            MigrationLogs.logValidationResult("✓ Table " + tableName + ": No NOT NULL columns found.");
        } else {
            MigrationLogs.logValidationResult("✓ Table " + tableName + ": NOT NULL columns match - " + 
                pgConstraints.get("NOT_NULL").columns);
        }
    }

    /**
     * Holds the lowercase column names collected for one constraint kind. A HashSet drops
     * duplicates that come from several constraints on the same column.
     */
    private static class TableConstraint {
        Set<String> columns = new HashSet<>();
    }

    /**
     * Builds a map that always holds the keys PRIMARY_KEY, UNIQUE, FOREIGN_KEY and NOT_NULL, each
     * starting empty. It then fills them from two INFORMATION_SCHEMA queries run on the given
     * connection and matched on table name alone.
     */
    private Map<String, TableConstraint> getTableConstraints(String tableName, Connection conn) throws SQLException {
        Map<String, TableConstraint> constraints = new HashMap<>();
        constraints.put("PRIMARY_KEY", new TableConstraint());
        constraints.put("UNIQUE", new TableConstraint());
        constraints.put("FOREIGN_KEY", new TableConstraint());
        constraints.put("NOT_NULL", new TableConstraint());

        // The LEFT JOIN keeps constraints without key-column rows, and those rows come back with a
        // null COLUMN_NAME.
        String constraintQuery = "SELECT tc.CONSTRAINT_TYPE, kcu.COLUMN_NAME " +
                                "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc " +
                                "LEFT JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE kcu " +
                                "ON tc.CONSTRAINT_NAME = kcu.CONSTRAINT_NAME AND tc.TABLE_NAME = kcu.TABLE_NAME " +
                                "WHERE tc.TABLE_NAME = ? AND tc.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE', 'FOREIGN KEY')";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(constraintQuery);
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String type = rs.getString(1);
                String col = rs.getString(2);
                // Skips the null-column rows the LEFT JOIN can produce, so a constraint with no
                // listed columns adds nothing.
                if (col != null) {
                    if ("PRIMARY KEY".equalsIgnoreCase(type)) {
                        // Lowercasing lets the same column compare equal even when the two engines
                        // report it in different case.
                        constraints.get("PRIMARY_KEY").columns.add(col.toLowerCase());
                    } else if ("UNIQUE".equalsIgnoreCase(type)) {
                        constraints.get("UNIQUE").columns.add(col.toLowerCase());
                    } else if ("FOREIGN KEY".equalsIgnoreCase(type)) {
                        constraints.get("FOREIGN_KEY").columns.add(col.toLowerCase());
                    }
                }
            }
        } catch (SQLException e) {
            // The error is logged here and rethrown, so validateDataIntegrity also logs it against
            // the table and skips the remaining checks for that table.
            MigrationLogs.logException(e);
            throw e;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }

        // Each non-nullable column counts as NOT NULL, including primary key columns, which the
        // engines report as non-nullable.
        String notNullQuery = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS " +
                              "WHERE TABLE_NAME = ? AND IS_NULLABLE = 'NO'";
        try {
            stmt = conn.prepareStatement(notNullQuery);
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();
            while (rs.next()) {
                constraints.get("NOT_NULL").columns.add(rs.getString(1).toLowerCase());
            }
        } catch (SQLException e) {
            MigrationLogs.logException(e);
            throw e;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }

        return constraints;
    }

    /**
     * Runs SELECT COUNT(*) on the table and returns the single value. Statement and result set are
     * closed in nested finally blocks.
     */
    private long getRowCount(String tableName, Connection connection, String filterCondition) throws SQLException {
        // The filter is appended verbatim right after the table name, so it must carry its own
        // leading space and keyword. For example, table T with filter " WHERE a > 0" gives SELECT
        // COUNT(*) FROM T WHERE a > 0; a null filter is treated as empty.
        String query = "SELECT COUNT(*) FROM " + tableName + (filterCondition != null ? filterCondition : "");
        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement(query);
            ResultSet rs = null;
            try {
                rs = stmt.executeQuery();
                if (rs.next()) return rs.getLong(1);
            } catch (SQLException e) {
                throw e;
            } finally {
                if (rs != null) rs.close();
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            if (stmt != null) stmt.close();
        }
        // Reached only if the query returns no row.
        return 0;
    }
}
