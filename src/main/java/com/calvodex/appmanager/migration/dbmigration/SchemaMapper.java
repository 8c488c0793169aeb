/*
 * Reads a PostgreSQL table's structure from information_schema and turns it into a single SQL
 * Server CREATE TABLE statement. generateMSSQLSchema drives the work: it normalizes the table
 * name, loads columns through getTableColumns, reads primary key columns itself, and loads foreign
 * keys through getForeignKeys. It then appends the column definitions, the primary key, and the
 * grouped foreign key clauses, in that order. Each column passes through buildColumnDefinition,
 * which relies on mapDataType with the static TYPE_MAPPING table and on mapDefaultValue, while
 * mapReferentialAction translates delete and update rules. Every query runs on the PostgreSQL
 * connection from the connection manager and closes its result set and statement in a finally
 * block.
 */
package com.calvodex.appmanager.migration.dbmigration;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SchemaMapper {
    /**
     * Source of the PostgreSQL connection that all three metadata queries are prepared on.
     */
    private DatabaseConnectionManager connectionManager;
    private MigrationConfig config;

    
    // PostgreSQL to MSSQL data type mapping
    private static final Map<String, String> TYPE_MAPPING = new HashMap<>();
    
    static {
    	// Keys must be lowercase, because mapDataType lowercases the PostgreSQL type name before
    	// the lookup.
    	TYPE_MAPPING.put("integer", "int");
    	TYPE_MAPPING.put("bigint", "bigint");
    	TYPE_MAPPING.put("smallint", "smallint");
    	// The serial entries already carry IDENTITY(1,1), so buildColumnDefinition's
    	// auto-increment check, which needs exactly int, bigint or smallint, does not append a
    	// second one.
    	TYPE_MAPPING.put("serial", "int IDENTITY(1,1)");
    	TYPE_MAPPING.put("bigserial", "bigint IDENTITY(1,1)");
        TYPE_MAPPING.put("boolean", "bit");
        
        TYPE_MAPPING.put("varchar", "varchar");
        TYPE_MAPPING.put("character varying", "varchar");
        TYPE_MAPPING.put("character", "char");
        TYPE_MAPPING.put("char", "char");
        TYPE_MAPPING.put("bpchar", "char");
        // Values such as varchar(max) are not equal to plain "varchar", so mapDataType returns
        // them unchanged and no length is applied.
        TYPE_MAPPING.put("text", "varchar(max)");
        
        TYPE_MAPPING.put("date", "date");
        TYPE_MAPPING.put("timestamp", "datetime");
        TYPE_MAPPING.put("timestamp without time zone", "datetime");
        TYPE_MAPPING.put("timestamp with time zone", "datetimeoffset");
        TYPE_MAPPING.put("time", "time");
        TYPE_MAPPING.put("time without time zone", "time");
        // Both time variants map to plain time, so the zone part of a time with time zone column
        // is not carried over.
        TYPE_MAPPING.put("time with time zone", "time");
        
        TYPE_MAPPING.put("numeric", "decimal");
        TYPE_MAPPING.put("real", "real");
        TYPE_MAPPING.put("double precision", "float");
        
        TYPE_MAPPING.put("bytea", "varchar(max)");
    }

    public SchemaMapper(DatabaseConnectionManager connectionManager,MigrationConfig config) {
        this.connectionManager = connectionManager;
        this.config=config;
    }
    
    /**
     * Generates MSSQL CREATE TABLE statement with constraints and keys
     * @param tableName Name of the table to create
     * @return MSSQL CREATE TABLE statement
     */
    public String generateMSSQLSchema(String tableName) throws SQLException {
    	// The name is normalized through MigrationConfig before any query. The normalized form is
    	// used both as the query parameter and as the name written after CREATE TABLE.
    	tableName=MigrationConfig.matchTableName(tableName);
    	if (tableName == null || tableName.isEmpty()) {
            throw new SQLException("Invalid table name provided for schema generation.");
        }
    	

        // Columns come back in ordinal_position order, which fixes the column order of the
        // generated statement.
        List<ColumnInfo> columns = getTableColumns(tableName);
        
        // Get primary key information
        Set<String> pkColumns = new LinkedHashSet<>();
        // Ordering by ordinal_position keeps composite key columns in key order. The LinkedHashSet
        // keeps that insertion order and drops repeated names.
        String pkQuery = "SELECT kcu.column_name FROM information_schema.table_constraints tc " +
                "JOIN information_schema.key_column_usage kcu ON tc.constraint_name = kcu.constraint_name " +
                "WHERE tc.table_name = ? AND tc.constraint_type = 'PRIMARY KEY' " +
                "ORDER BY kcu.ordinal_position";
        
        PreparedStatement pkStmt = null;
        ResultSet pkRs = null;
        try {
            pkStmt = connectionManager.getPgsqlConnection().prepareStatement(pkQuery);
            pkStmt.setString(1, tableName);
            pkRs = pkStmt.executeQuery();
            while (pkRs.next()) {
            	String pkcolumnName = pkRs.getString("column_name");
            	// Primary key names go through the same normalization as column names, so the
            	// PRIMARY KEY clause matches the names used in the column definitions.
            	pkcolumnName=MigrationConfig.matchColumnName(pkcolumnName);

				if (pkcolumnName == null || pkcolumnName.isEmpty()) {
					throw new SQLException("Invalid primary key column name found in table "+tableName);
				}

				pkColumns.add(pkcolumnName);
            }
        } catch (SQLException e) {
			// Rethrown unchanged. The finally block below still closes the result set and
			// statement first.
			throw e;
		} finally {
			// The result set is closed before its statement. A failure while closing is only
			// printed, so it never hides an exception already propagating from the query.
			if (pkRs != null) {
				try {
					pkRs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (pkStmt != null) {
				try {
					pkStmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
        
        // Get foreign key information
        List<ForeignKeyInfo> foreignKeys = getForeignKeys(tableName);
        
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(tableName).append(" (\n");
        
        // Add columns
        for (int i = 0; i < columns.size(); i++) {
            ColumnInfo col = columns.get(i);
            sb.append(" ").append(buildColumnDefinition(col));
            
            // A comma follows a column unless it is the last item of the whole list. For example,
            // two columns with a primary key and no foreign keys give "col1, col2, PRIMARY KEY
            // (...)".
            if (i < columns.size() - 1 || !pkColumns.isEmpty() || !foreignKeys.isEmpty()) {
                sb.append(",");
            }
        }
        
        // Add primary key constraint if exists
        if (!pkColumns.isEmpty()) {
            sb.append(" PRIMARY KEY (");
            sb.append(String.join(", ", pkColumns));
            sb.append(")");
            if (!foreignKeys.isEmpty()) {
                sb.append(",");
            }
        }
        
        // Add foreign key constraints
        for (int i = 0; i < foreignKeys.size(); i++) {
            // getForeignKeys returns one row per column and sorts by constraint name. Rows of one
            // constraint are therefore adjacent, and the inner loop gathers them into one
            // multi-column clause.
            ForeignKeyInfo fk = foreignKeys.get(i);
            List<String> fkColumns = new ArrayList<>();
            List<String> refColumns = new ArrayList<>();
            fkColumns.add(fk.getColumnName());
            refColumns.add(fk.getReferencedColumn());
            // Advancing i here consumes the grouped rows, so the outer loop resumes at the next
            // constraint. Columns and referenced columns stay paired by position.
            while (i + 1 < foreignKeys.size()
                    && fk.getConstraintName().equals(foreignKeys.get(i + 1).getConstraintName())) {
                i++;
                fkColumns.add(foreignKeys.get(i).getColumnName());
                refColumns.add(foreignKeys.get(i).getReferencedColumn());
            }
            sb.append(" FOREIGN KEY (").append(String.join(", ", fkColumns)).append(")")
              .append(" REFERENCES ").append(fk.getReferencedTable()).append("(")
              .append(String.join(", ", refColumns)).append(")");
            
            // Add ON DELETE/UPDATE actions if needed
            if (fk.getDeleteRule() != null && !fk.getDeleteRule().equals("NO ACTION")) {
                sb.append(" ON DELETE ").append(mapReferentialAction(fk.getDeleteRule()));
            }
            if (fk.getUpdateRule() != null && !fk.getUpdateRule().equals("NO ACTION")) {
                sb.append(" ON UPDATE ").append(mapReferentialAction(fk.getUpdateRule()));
            }
            
            // This check uses i after the grouping loop has advanced it, so no comma follows the
            // last constraint.
            if (i < foreignKeys.size() - 1) {
                sb.append(",");
            }
        }
        
        sb.append(");");
        // The log line records the full statement plus the number of primary key columns and
        // foreign key rows. The FK count is rows, not constraints, so a two-column constraint
        // counts as 2.
        MigrationLogs.logQuery("Generated CREATE TABLE with constraints for table "+tableName+": " + sb.toString()+" (PKs: "+pkColumns.size()+", FKs: "+foreignKeys.size()+")");
        return sb.toString();
    }
    
    /**
     * Retrieves foreign key information for a table
     * @param tableName Name of the table to query
     * @return List of ForeignKeyInfo objects
     * @throws SQLException if database error occurs
     */
    private List<ForeignKeyInfo> getForeignKeys(String tableName) throws SQLException {
        List<ForeignKeyInfo> foreignKeys = new ArrayList<>();
        
        // Joining ccu on position_in_unique_constraint pairs each local key column with the
        // referenced column at the same position. The ORDER BY makes rows of one constraint
        // adjacent, which the grouping loop in generateMSSQLSchema depends on.
        String fkQuery = "SELECT " +
                 " tc.constraint_name, " +
                 " kcu.column_name, " +
                 " ccu.table_name AS referenced_table, " +
                 "ccu.column_name AS referenced_column, " +
                 " rc.delete_rule, " +
                 " rc.update_rule " +
                 "FROM information_schema.table_constraints tc " +
                 "JOIN information_schema.key_column_usage kcu " +
                 "ON tc.constraint_name = kcu.constraint_name " +
                 "AND tc.table_schema = kcu.table_schema " +
                 "JOIN information_schema.referential_constraints rc " +
                 "ON rc.constraint_name = tc.constraint_name " +
                 "AND rc.constraint_schema = tc.table_schema " +
                 "JOIN information_schema.key_column_usage ccu " +
                 "ON ccu.constraint_name = rc.unique_constraint_name " +
                 "AND ccu.table_schema = rc.unique_constraint_schema " +
                 "AND ccu.ordinal_position = kcu.position_in_unique_constraint " +
                 "WHERE tc.constraint_type = 'FOREIGN KEY'  " +
                 "AND tc.table_name = ? " +
                 "ORDER BY tc.constraint_name, kcu.ordinal_position";
        
        PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connectionManager.getPgsqlConnection().prepareStatement(fkQuery);
			stmt.setString(1, tableName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String columnName = rs.getString("column_name");
				columnName = MigrationConfig.matchColumnName(columnName);

				if (columnName == null || columnName.isEmpty()) {
					throw new SQLException("Invalid column name found in table "+tableName);
				}

				// One ForeignKeyInfo is built per column of a constraint. Only the local column
				// name is normalized; the referenced table and column are kept as PostgreSQL
				// reports them.
				ForeignKeyInfo fk = new ForeignKeyInfo(rs.getString("constraint_name"), columnName,
						rs.getString("referenced_table"), rs.getString("referenced_column"), rs.getString("delete_rule"),
						rs.getString("update_rule"));
				foreignKeys.add(fk);
			}
		} catch (SQLException e) {
			// The error is logged here and rethrown, so the caller sees the original SQLException.
			MigrationLogs.logException(e);
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
        
        return foreignKeys;
    }
    
    /**
     * Maps PostgreSQL referential action to MSSQL equivalent
     * @param pgAction PostgreSQL action (delete or update rule)
     * @return MSSQL equivalent action
     */
    private String mapReferentialAction(String pgAction) {
        // The match is case-insensitive. RESTRICT and any unrecognized or null rule all collapse
        // to NO ACTION.
        if (pgAction == null) return "NO ACTION";
        
        switch (pgAction.toUpperCase()) {
            case "CASCADE":
                return "CASCADE";
            case "SET NULL":
                return "SET NULL";
            case "SET DEFAULT":
                return "SET DEFAULT";
            case "RESTRICT":
            case "NO ACTION":
            default:
                return "NO ACTION";
        }
    }

    /**
     * Builds MSSQL column definition with all constraints
     */
    private String buildColumnDefinition(ColumnInfo column) {
        StringBuilder def = new StringBuilder();
        // The column name is wrapped in double quotes, while the type, identity, nullability and
        // default are appended unquoted after it.
        def.append("\"").append(column.getName()).append("\" ");
        
		// Map data type
		String mssqlType = mapDataType(column.getDataType(), column.getMaxLength());
		// Precision and scale are only added when the precision is between 1 and 38; for example,
		// numeric(10,2) becomes decimal(10,2). A numeric without precision reads as 0 and stays a
		// bare decimal.
		if ("decimal".equals(mssqlType) && column.numericPrecision > 0 && column.numericPrecision <= 38) {
			mssqlType = "decimal(" + column.numericPrecision + "," + column.numericScale + ")";
		}
		def.append(mssqlType);

		// Add IDENTITY for auto-increment columns (only for certain types : int, bigint and smallint)
		if (column.isAutoIncrement()) {
			String lowerType = mssqlType.toLowerCase();
			// Only these three exact mapped types get IDENTITY. For example, integer with a
			// nextval default becomes "int IDENTITY(1,1)".
			if (lowerType.equals("int") || lowerType.equals("bigint") || lowerType.equals("smallint")) {
				def.append(" IDENTITY(1,1)");
			}
		}

		// Handle NULL constraint
		if ("NO".equals(column.getNullable())) {
			def.append(" NOT NULL");
		}

		// Handle default value (skip for auto-increment columns)
		String defaultValue = null;
		// Auto-increment columns skip the default entirely, since their default is the sequence
		// call that IDENTITY replaces.
		if (column.getDefaultValue() != null && !column.getDefaultValue().isEmpty() && !column.isAutoIncrement()) {
			defaultValue = mapDefaultValue(column.getDefaultValue());
			if (defaultValue != null) {
				def.append(" DEFAULT ").append(defaultValue);
			}
		}

		return def.toString();
    }

    /**
     * Maps PostgreSQL data type to MSSQL equivalent
     */
    private String mapDataType(String pgType, int maxLength) {
        // pgType must be non-null because it is lowercased. Types missing from the table pass
        // through with their original spelling and case.
        String baseType = TYPE_MAPPING.get(pgType.toLowerCase());
        
        if (baseType == null) {
            baseType = pgType; // Default to same name if no mapping exists
        }
        
        // Handle length specifications
        if ("varchar".equals(baseType) && maxLength > 0) {
            if (maxLength > 8000) {
                return "varchar(max)";
            }
            return "varchar(" + maxLength + ")";
        }
        
        if ("varchar".equals(baseType) && maxLength <= 0) {
            return "varchar(max)";
        }
        
        // Fixed-length char over 8000 becomes varchar(max), and a missing length becomes char(1).
        if ("char".equals(baseType) && maxLength > 0) {
            if (maxLength > 8000) {
                return "varchar(max)";
            }
            return "char(" + maxLength + ")";
        }
        
        if ("char".equals(baseType) && maxLength <= 0) {
            return "char(1)";
        }
        
        // No TYPE_MAPPING value is nvarchar, so this branch is reached only when pgType is spelled
        // exactly "nvarchar" and falls through unmapped.
        if ("nvarchar".equals(baseType) && maxLength > 0) {
            if (maxLength > 4000) {
                return "nvarchar(max)";
            }
            return "nvarchar(" + maxLength + ")";
        }
        
        return baseType;
    }

    /**
     * Maps PostgreSQL default value to MSSQL equivalent
     */
	private String mapDefaultValue(String pgDefault) {
		if (pgDefault == null || pgDefault.isEmpty()) {
			return null;
		}

		// Remove type casting like ::character varying, ::integer, etc.
		String normalized = pgDefault.replaceAll("::([a-zA-Z0-9_]+(?:\\s+[a-zA-Z0-9_]+)*)", "").trim();

		// Handle special default values
		if ("NULL".equalsIgnoreCase(normalized)) {
			// Returning null means buildColumnDefinition writes no DEFAULT clause at all.
			return null;
		}

		// Skip PostgreSQL sequence defaults
		if (normalized.toLowerCase().startsWith("nextval")) {
			return null;
		}

		// Map common boolean values
		if ("true".equalsIgnoreCase(normalized)) {
			return "1";
		} else if ("false".equalsIgnoreCase(normalized)) {
			return "0";
		}

		// Map date/time functions
		if ("now()".equals(normalized) || "CURRENT_TIMESTAMP".equals(normalized)) {
			return "GETDATE()";
		}

		// Any other default, such as a quoted string or a number, is returned as it is after cast
		// removal.
		return normalized;
	}

    /**
     * Retrieves column information for a PostgreSQL table
     */
    public List<ColumnInfo> getTableColumns(String tableName) throws SQLException {
        List<ColumnInfo> columns = new ArrayList<>();
        
        // The auto-increment flag is worked out in SQL from a column_default that starts with
        // nextval(. The ordinal_position order keeps the table's column order.
        String query = "SELECT column_name, data_type, is_nullable, column_default, " +
                      "character_maximum_length, numeric_precision, numeric_scale, " +
                      "CASE WHEN column_default LIKE 'nextval(%' THEN true ELSE false END AS is_auto_increment " +
                      "FROM information_schema.columns " +
                      "WHERE table_name = ? " +
                      "ORDER BY ordinal_position";
        
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connectionManager.getPgsqlConnection().prepareStatement(query);
			stmt.setString(1, tableName);
			rs = stmt.executeQuery();

			while (rs.next()) {
				String columnName = rs.getString("column_name");
				// Names are normalized through MigrationConfig. A null or empty result aborts the
				// whole table with an SQLException.
				columnName = MigrationConfig.matchColumnName(columnName);

				if (columnName == null || columnName.isEmpty()) {
					throw new SQLException("Invalid column name found in table "+tableName);
				}

				// The numeric_precision and numeric_scale columns are kept so numeric maps to a
				// decimal with the same precision and scale.
				ColumnInfo column = new ColumnInfo(columnName, rs.getString("data_type"), rs.getString("is_nullable"),
						rs.getString("column_default"), rs.getInt("character_maximum_length"),
						rs.getBoolean("is_auto_increment"));
				// JDBC getInt returns 0 for NULL precision or scale. A 0 precision makes
				// buildColumnDefinition leave decimal without arguments.
				column.numericPrecision = rs.getInt("numeric_precision");
				column.numericScale = rs.getInt("numeric_scale");
				columns.add(column);
			}
		} catch (SQLException e) {
			MigrationLogs.logException(e);
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
        
        return columns;
    }
    
    /**
     * Class to hold column information
     */
    public static class ColumnInfo {
        private String name;
        private String dataType;
        private String nullable;
        private String defaultValue;
        private int maxLength;
        private boolean isAutoIncrement;
        private int numericPrecision;
        private int numericScale;
        
        public ColumnInfo(String name, String dataType, String nullable, 
                         String defaultValue, int maxLength) {
            // The five-argument form marks the column as not auto-increment.
            this(name, dataType, nullable, defaultValue, maxLength, false);
        }
        
        public ColumnInfo(String name, String dataType, String nullable, 
                         String defaultValue, int maxLength, boolean isAutoIncrement) {
            this.name = name;
            this.dataType = dataType;
            this.nullable = nullable;
            this.defaultValue = defaultValue;
            this.maxLength = maxLength;
            this.isAutoIncrement = isAutoIncrement;
        }

        // Getters
        public String getName() { return name; }
        public String getDataType() { return dataType; }
        public String getNullable() { return nullable; }
        public String getDefaultValue() { return defaultValue; }
        public int getMaxLength() { return maxLength; }
        public boolean isAutoIncrement() { return isAutoIncrement; }
    }
    
    /**
     * Class to hold foreign key information
     */
    public static class ForeignKeyInfo {
        private String constraintName;
        private String columnName;
        private String referencedTable;
        private String referencedColumn;
        private String deleteRule;
        private String updateRule;
        
        public ForeignKeyInfo(String constraintName, String columnName, 
                            String referencedTable, String referencedColumn,
                            String deleteRule, String updateRule) {
            this.constraintName = constraintName;
            this.columnName = columnName;
            this.referencedTable = referencedTable;
            this.referencedColumn = referencedColumn;
            this.deleteRule = deleteRule;
            this.updateRule = updateRule;
        }
        
        // Getters
        public String getConstraintName() { return constraintName; }
        public String getColumnName() { return columnName; }
        public String getReferencedTable() { return referencedTable; }
        public String getReferencedColumn() { return referencedColumn; }
        public String getDeleteRule() { return deleteRule; }
        public String getUpdateRule() { return updateRule; }
    }
}
