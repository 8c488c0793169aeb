package com.calvodex.appmanager.migration.dbmigration;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Column lists, insert statements and row copying of the database migration: the columns of a
 * source table in their order, the parameterized INSERT for the target, binding a source row to
 * it, and the literal INSERT of a row whose encrypted columns are encrypted again on the target.
 */
public class DBMigrationUtil {

	private final Connection targetConnection;
	private final Connection sourceConnection;
	private final String sourceDBType;
	private final String targetDBType;

	public DBMigrationUtil(Connection targetConnection, Connection sourceConnection, String sourceDBType, String targetDBType) {
		this.targetConnection = targetConnection;
		this.sourceConnection = sourceConnection;
		this.sourceDBType = sourceDBType;
		this.targetDBType = targetDBType;
	}

	/** Runs an update on the target (MSSQL) database; returns the rows changed. */
	public int executeMSSQLUpdate(String sql) throws SQLException {
		MigrationLogs.logQuery(targetDBType + " <-- " + sourceDBType + " :: " + sql);
		// The SQL runs as given, with no parameters. The statement is closed even if the update
		// throws.
		try (Statement stmt = targetConnection.createStatement()) {
			return stmt.executeUpdate(sql);
		}
	}

	/**
	 * The columns of the table in the source database, in ordinal order, each checked against the
	 * column name pattern and quoted when the table has case-sensitive columns.
	 */
	public static List<String> getAllColumns(Connection connection, MigrationConfig config, String tableName) throws SQLException {
		List<String> columns = readColumns(connection, tableName);
		// Some databases store unquoted names in lower case. The lower-case retry runs only when
		// nothing was found and the name has upper-case letters.
		if (columns.isEmpty() && !tableName.equals(tableName.toLowerCase())) {
			columns = readColumns(connection, tableName.toLowerCase());
		}
		String quote = config.escapeColumnCharacter(tableName);
		List<String> result = new ArrayList<>();
		for (String column : columns) {
			String checked = MigrationConfig.matchColumnName(column);
			// One bad name fails the whole table rather than skipping the column. Skipping would
			// leave the insert shorter than the source row.
			if (checked == null || checked.isEmpty()) {
				throw new SQLException("Invalid column name found in table " + tableName);
			}
			// The same quote string wraps every column of the table.
			result.add(quote + checked + quote);
		}
		return result;
	}

	private static List<String> readColumns(Connection connection, String tableName) throws SQLException {
		List<String> columns = new ArrayList<>();
		DatabaseMetaData metaData = connection.getMetaData();
		try (ResultSet rs = metaData.getColumns(null, null, tableName, null)) {
			while (rs.next()) {
				columns.add(rs.getString("COLUMN_NAME"));
			}
		}
		return columns;
	}

	/** INSERT INTO table (columns) VALUES (?, ...), one placeholder per column. */
	public static String buildInsertQuery(Connection connection, MigrationConfig config, String tableName) throws SQLException {
		List<String> columns = getAllColumns(connection, config, tableName);
		// The table name is written as given, without quotes.
		StringBuilder query = new StringBuilder("INSERT INTO ").append(tableName).append(" (");
		query.append(String.join(", ", columns)).append(") VALUES (");
		for (int i = 0; i < columns.size(); i++) {
			// Example: three columns give "VALUES (?, ?, ?)".
			query.append(i == 0 ? "?" : ", ?");
		}
		return query.append(")").toString();
	}

	/** Binds every column of the current source row, by position, to the insert statement. */
	public static void setPlainParameters(PreparedStatement insertStmt, ResultSet rs) throws SQLException {
		int count = rs.getMetaData().getColumnCount();
		// Binding is by position, so the source select must list the columns in the same order and
		// number as the insert.
		for (int i = 1; i <= count; i++) {
			insertStmt.setObject(i, rs.getObject(i));
		}
	}

	/** As setPlainParameters, but the encrypted columns are bound as bytes. */
	public static void setPlainParametersForByteaColumnWithBytes(PreparedStatement insertStmt, ResultSet rs, List<String> encryptedColumns)
			throws SQLException {
		ResultSetMetaData metaData = rs.getMetaData();
		int count = metaData.getColumnCount();
		for (int i = 1; i <= count; i++) {
			String column = metaData.getColumnLabel(i);
			// The label is lower-cased before the lookup, so encryptedColumns must hold lower-case
			// names.
			if (column != null && encryptedColumns.contains(column.toLowerCase())) {
				insertStmt.setBytes(i, rs.getBytes(i));
			} else {
				insertStmt.setObject(i, rs.getObject(i));
			}
		}
	}

	/**
	 * The INSERT of the current row with its values written as SQL Server literals; the values
	 * of the encrypted columns (decrypted by the select) are encrypted again by the target.
	 */
	public static String buildConcreteInsertSql(String tableName, List<String> allColumns, List<String> encryptedColumns, ResultSet rs,
			EncryptionHelper encryptionHelper) throws SQLException {
		// The externalkeys table passes TEXT to the encrypt expression. Every other table passes
		// null.
		String dataType = "externalkeys".equalsIgnoreCase(tableName) ? "TEXT" : null;
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName).append(" (");
		sql.append(String.join(", ", allColumns)).append(") VALUES (");
		for (int i = 0; i < allColumns.size(); i++) {
			// Values are read by position, so allColumns must follow the result set's column
			// order.
			Object value = rs.getObject(i + 1);
			String literal = toLiteral(value);
			// The name must match the allColumns entry exactly, case included. Null values stay
			// NULL and are never wrapped.
			if (value != null && encryptedColumns.contains(allColumns.get(i))) {
				literal = encryptionHelper.buildMssqlEncryptExpression(literal, dataType);
			}
			sql.append(i == 0 ? "" : ", ").append(literal);
		}
		return sql.append(")").toString();
	}

	private static String toLiteral(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof Boolean) {
			// Booleans become 1 or 0 for BIT columns.
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof byte[]) {
			StringBuilder hex = new StringBuilder("0x");
			for (byte b : (byte[]) value) {
				// Bytes become a hex literal. For example, {0x01, 0xAB} gives 0x01AB.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		}
		// Other types use toString as an N'' Unicode literal with single quotes doubled. For
		// example, it's becomes N'it''s'.
		return "N'" + value.toString().replace("'", "''") + "'";
	}
}
