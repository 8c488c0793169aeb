/*
 * Removes expired monitoring data from partitioned tables on PostgreSQL or MSSQL. cleanup first
 * checks through reflection that partitioning is enabled. It then reads the cleanup entries of
 * initialized partitioned tables into a map that keeps, for each table, only the entry with the
 * longest SCHEDULE_INTERVAL. While that map is being read, any shorter-retention entry for the
 * same table is cleaned at once by batched row deletes. Each kept entry is then turned into an
 * epoch-millisecond cutoff, and the partitions that end at or before that cutoff are dropped on
 * PostgreSQL or truncated and merged on MSSQL.
 */
package com.adventnet.appmanager.server.cleanup;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joor.Reflect;

public class PartitionDataCleanupUtil {
	/**
	 * Retention used whenever an entry's SCHEDULE_INTERVAL is zero or negative.
	 */
	private static final int DEFAULT_RETENTION_HOURS = 12;
	/**
	 * Batch size for row-level deletes when the global config value is absent or blank.
	 */
	private static final int DEFAULT_MAX_ROWS_TO_BE_DELETED_PER_QUERY = 100000;

	private static final String PARTITION_HELPER_CLASS = "com.adventnet.appmanager.server.partitionframework.helpers.AMPartitionHelper";
	/**
	 * The table names are joined case-insensitively, so a table with several AM_DataCleanupInfo
	 * entries returns one result row per entry.
	 */
	private static final String PARTITIONED_TABLES_QUERY = "SELECT dc.TABLENAME, dc.COLUMNNAME, dc.SCHEDULE_INTERVAL, dc.CONDITIONS "
			+ "FROM AM_TABLE_PARTITION_METADATA pm "
			+ "INNER JOIN AM_DataCleanupInfo dc ON UPPER(dc.TABLENAME) = UPPER(pm.TABLE_NAME) "
			+ "WHERE pm.PARTITION_STATUS = 'INITIALIZED'";

	/**
	 * Performs the partition-cleanup pass over all data-cleanup entries whose matching row in
	 * <code>AM_TABLE_PARTITION_METADATA</code> has <code>PARTITION_STATUS = 'INITIALIZED'</code>.
	 * Partitions lying beyond the retention configured in
	 * <code>AM_DataCleanupInfo.SCHEDULE_INTERVAL</code> are truncated for MSSQL tables or
	 * dropped for PostgreSQL tables. When a table has several entries, the one with the longest
	 * <code>SCHEDULE_INTERVAL</code> drives the partition-level cleanup and the shorter-retention
	 * entries are handed over to batched row-level deletion.
	 */
	public void cleanup() {
		AMLog.logCleanupInfo("PartitionDataCleanupUtil ::: " + " Inside :::cleanup");

		if (!isPartitionCleanupEnabled()) {
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : Partitioning is not enabled. Skipping partition cleanup; partitioned tables (if any) are handled by the normal cleanup flow.");
			return;
		}

		Map<String, PartitionCleanupInfo> rowsByTable = getPartitionedTableRows();
		AMLog.logCleanupInfo("PartitionDataCleanupUtil : Number of partitioned tables identified for cleanup : "
				+ rowsByTable.size());

		// Each table runs in its own try block, so a failure on one table is logged and the
		// remaining tables are still processed in query order.
		for (Map.Entry<String, PartitionCleanupInfo> entry : rowsByTable.entrySet()) {
			try {
				cleanupTable(entry.getKey(), entry.getValue());
			}
			catch (Exception e) {
				AMLog.logCleanupInfo("PartitionDataCleanupUtil : Cleanup failed for partitioned table " + entry.getKey()
						+ " : " + e.getMessage());
				e.printStackTrace();
			}
		}

		AMLog.logCleanupInfo("PartitionDataCleanupUtil ::: " + " END :::cleanup");
	}

	/**
	 * Determines whether partitioning is currently enabled by querying
	 * <code>AMPartitionHelper.isPartitionEnabled()</code> via reflection. Only PostgreSQL and
	 * MSSQL are supported. If the class is not found or the call throws, the method returns
	 * <code>false</code> so that the normal (non-partition) cleanup flow is used.
	 *
	 * @return <code>true</code> if partitioning is enabled, otherwise <code>false</code>.
	 */
	public static boolean isPartitionCleanupEnabled() {
		// Any other database returns false at this point, before the reflective call is attempted.
		if (!DBQueryUtil.isPgsql() && !DBQueryUtil.isMssql()) {
			return false;
		}
		try {
			final Boolean enabled = Reflect.on(PARTITION_HELPER_CLASS).call("isPartitionEnabled").get();

			// A null or false result from the helper counts as disabled.
			return Boolean.TRUE.equals(enabled);
		}
		catch (Throwable t) {
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : Unable to determine partition status via AMPartitionHelper.isPartitionEnabled(), defaulting to disabled : "
							+ t.getMessage());
			return false;
		}
	}

	/**
	 * Reduces the cleanup entries to one per table name, keeping the entry with the largest
	 * SCHEDULE_INTERVAL. Each displaced entry is deleted row by row during this read. If the query
	 * fails partway, the entries read so far are still returned.
	 */
	private Map<String, PartitionCleanupInfo> getPartitionedTableRows() {
		final Map<String, PartitionCleanupInfo> rowsByTable = new LinkedHashMap<>();
		ResultSet set = null;
		try {
			set = AMConnectionPool.executeQueryStmt(PARTITIONED_TABLES_QUERY);
			while (set.next()) {
				final String tableName = set.getString("TABLENAME");
				final String columnName = set.getString("COLUMNNAME");
				final long scheduleInterval = set.getLong("SCHEDULE_INTERVAL");
				final String conditions = set.getString("CONDITIONS");
				final PartitionCleanupInfo row = new PartitionCleanupInfo(columnName, scheduleInterval, conditions);

				final PartitionCleanupInfo existingRow = rowsByTable.get(tableName);
				if (existingRow == null) {
					rowsByTable.put(tableName, row);
					continue;
				}

				// For example, an existing entry of 24 and a new entry of 6 keep 24 and
				// batch-delete for 6. On a tie, the existing entry counts as the shorter one, so
				// the newer entry is kept and the older one is row-deleted.
				final PartitionCleanupInfo shorterRetentionRow = row.scheduleInterval < existingRow.scheduleInterval
						? row
						: existingRow;
				final PartitionCleanupInfo longerRetentionRow = shorterRetentionRow == row ? existingRow : row;
				rowsByTable.put(tableName, longerRetentionRow);

				// A name that fails the pattern check still keeps its map entry; only the
				// row-level delete is skipped here, and cleanupTable validates the name again
				// later.
				final String validatedTableName = AMSecurityUtil.matchTableNamePattern(tableName);
				if (validatedTableName == null) {
					AMLog.logCleanupInfo(
							"PartitionDataCleanupUtil : Skipping row-level cleanup of shorter-retention row as the table name failed validation : "
									+ tableName);
					continue;
				}

				AMLog.logCleanupInfo("PartitionDataCleanupUtil : TABLENAME=" + tableName
						+ " has a shorter-retention row (CONDITIONS=" + shorterRetentionRow.conditions
						+ ", SCHEDULE_INTERVAL=" + shorterRetentionRow.scheduleInterval
						+ ") than the partition-level cutoff; cleaning it up via row-level batched delete instead.");
				// This delete runs while the result set is still open and before any
				// partition-level cleanup starts.
				batchDeleteRows(validatedTableName, shorterRetentionRow);
			}
		}
		catch (Exception e) {
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : Exception while fetching partitioned tables : " + e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(set);
		}
		return rowsByTable;
	}

	/**
	 * Validates the table name and derives the cutoff from the kept entry. It then dispatches on
	 * the database type; cleanup only reaches this point when the database is PostgreSQL or MSSQL.
	 */
	private void cleanupTable(String rawTableName, PartitionCleanupInfo row) {
		final String tableName = AMSecurityUtil.matchTableNamePattern(rawTableName);
		if (tableName == null) {
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : Skipping partitioned table as the name failed validation : "
							+ rawTableName);
			return;
		}

		long retentionHours = row.scheduleInterval;
		if (retentionHours <= 0L) {
			retentionHours = DEFAULT_RETENTION_HOURS;
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : SCHEDULE_INTERVAL value is not greater than zero for TABLENAME="
							+ tableName + ", so proceeding with default value of 12 hours.");
		}
		// For example, 12 hours gives 12 × 3,600,000 = 43,200,000 ms before now. The partition
		// bounds and column values are compared against this epoch-millisecond number.
		final long cutoffEpochMillis = System.currentTimeMillis() - retentionHours * 60L * 60L * 1000L;

		AMLog.logCleanupInfo("PartitionDataCleanupUtil : Cleaning partitioned table " + tableName
				+ " (partition key column = " + row.columnName + ") with retention of " + retentionHours
				+ " hours, cutoff = " + cutoffEpochMillis + " (" + new Date(cutoffEpochMillis) + ")");

		if (DBQueryUtil.isPgsql()) {
			cleanupPostgresPartitions(tableName, cutoffEpochMillis);
		}
		else if (DBQueryUtil.isMssql()) {
			cleanupMSSQLPartitions(tableName, cutoffEpochMillis);
		}
	}

	/**
	 * Deletes rows from <code>tableName</code> whose column value is less than or equal to the
	 * cutoff derived from <code>row</code> combined with the optional <code>CONDITIONS</code>
	 * clause, in chunks of at most the configured number of rows per query.
	 *
	 * @param tableName valid table name (already passed through
	 *        {@link AMSecurityUtil#matchTableNamePattern(String)}).
	 * @param row metadata row whose shorter retention drives this batched delete.
	 */
	private void batchDeleteRows(String tableName, PartitionCleanupInfo row) {
		// The column name is checked with the same pattern used for table names before it is
		// concatenated into SQL.
		final String columnName = AMSecurityUtil.matchTableNamePattern(row.columnName);
		if (columnName == null) {
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : Skipping row-level cleanup for table " + tableName
							+ " as the column name failed validation : " + row.columnName);
			return;
		}

		// Falls back to the default without logging, unlike cleanupTable.
		long retentionHours = row.scheduleInterval;
		if (retentionHours <= 0L) {
			retentionHours = DEFAULT_RETENTION_HOURS;
		}
		final long cutoffEpochMillis = System.currentTimeMillis() - retentionHours * 60L * 60L * 1000L;

		// For column C and cutoff 1000, this yields " where C <= 1000 ".
		final StringBuilder criteria = new StringBuilder(" where ").append(columnName).append(" <= ")
				.append(cutoffEpochMillis).append(" ");
		// The CONDITIONS clause is skipped when it is null, blank, or the literal text null in any
		// letter case.
		if (row.conditions != null && !row.conditions.trim().isEmpty() && !"null".equalsIgnoreCase(row.conditions)) {
			criteria.append(" and ").append(AMSecurityUtil.matchColumnConditionPattern(row.conditions)).append(" ");
		}

		final int limit = getMaxRowsToBeDeletedPerQuery();
		int total = 0;
		try {
			int rowsAffected;
			// The loop repeats while a batch deletes the full limit. For example, with a limit of
			// 100000, batches of 100000, 100000 and 40000 stop after the third, for a total of
			// 240000. An exact multiple of the limit costs one extra batch that returns 0. An
			// exception ends the loop, and the total is then not logged.
			do {
				rowsAffected = AMConnectionPool
						.executeUpdateStmt(getDeleteQueryWithLimit(tableName, criteria.toString(), limit));
				total += rowsAffected;
			} while (rowsAffected >= limit);
			AMLog.logCleanupInfo("PartitionDataCleanupUtil : Row-level batched delete removed " + total
					+ " row(s) from " + tableName + " for CONDITIONS=[" + row.conditions + "] with retention of "
					+ retentionHours + " hours, cutoff = " + cutoffEpochMillis);
		}
		catch (Exception e) {
			AMLog.logCleanupInfo("PartitionDataCleanupUtil : Row-level batched delete failed for table " + tableName
					+ " CONDITIONS=[" + row.conditions + "] : " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * PostgreSQL partitions are dropped individually. A partition is identified as eligible for
	 * cleanup when the upper-bound end value extracted from its name is less than or equal to the
	 * cutoff; the default partition is never considered for deletion.
	 */
	private void cleanupPostgresPartitions(String tableName, long cutoffEpochMillis) {
		// The last underscore-separated token of the partition name is cast to BIGINT and taken as
		// its upper bound; for example, a name ending _100_200 gives 200. The regex limits rows to
		// names ending in two numeric tokens, and the results are ordered oldest-end first.
		final String selectPartitionsQuery = "SELECT child.relname AS partition_name, "
				+ "split_part(child.relname, '_', array_length(string_to_array(child.relname, '_'), 1))::BIGINT AS partition_end "
				+ "FROM pg_inherits i "
				+ "JOIN pg_class parent ON parent.oid = i.inhparent "
				+ "JOIN pg_class child ON child.oid = i.inhrelid "
				+ "WHERE parent.relname = ? "
				+ "AND pg_get_expr(child.relpartbound, child.oid) <> 'DEFAULT' "
				+ "AND child.relname ~ '.*_[0-9]+_[0-9]+$' "
				+ "AND split_part(child.relname, '_', array_length(string_to_array(child.relname, '_'), 1))::BIGINT <= ? "
				+ "ORDER BY partition_end";

		final List<String> partitionNames = new ArrayList<>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(selectPartitionsQuery);
			// Lowercased because pg_class stores unquoted identifiers in lowercase.
			ps.setString(1, tableName.toLowerCase());
			ps.setLong(2, cutoffEpochMillis);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				partitionNames.add(rs.getString("partition_name"));
			}
		}
		catch (Exception e) {
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : Exception while identifying PostgreSQL partitions to clean for table "
							+ tableName + " : " + e.getMessage());
			e.printStackTrace();
			// On a query failure nothing is dropped; the finally block still closes the statement
			// and result set.
			return;
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		if (partitionNames.isEmpty()) {
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : No PostgreSQL partitions eligible for cleanup for table " + tableName);
			return;
		}

		AMLog.logCleanupInfo("PartitionDataCleanupUtil : Partitions identified for cleanup for table " + tableName
				+ " : " + partitionNames);
		for (String partitionName : partitionNames) {
			// Partition names come from the catalog, but each one is still pattern-checked before
			// it is concatenated into DROP.
			final String validatedPartitionName = AMSecurityUtil.matchTableNamePattern(partitionName);
			if (validatedPartitionName == null) {
				AMLog.logCleanupInfo(
						"PartitionDataCleanupUtil : Skipping PostgreSQL partition as the name failed validation : "
								+ partitionName);
				continue;
			}
			try {
				// IF EXISTS keeps an already-removed partition from raising an error. Each drop is
				// independent, so one failure does not stop the others.
				AMConnectionPool.executeUpdateStmt("DROP TABLE IF EXISTS " + validatedPartitionName);
				AMLog.logCleanupInfo(
						"PartitionDataCleanupUtil : Dropped partition " + validatedPartitionName + " from table "
								+ tableName);
			}
			catch (Exception e) {
				AMLog.logCleanupInfo(
						"PartitionDataCleanupUtil : Failed to drop partition " + validatedPartitionName + " from table "
								+ tableName + " : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * MSSQL partitions are truncated and each truncated partition's boundary value is then
	 * merged in the table's partition function.
	 */
	private void cleanupMSSQLPartitions(String tableName, long cutoffEpochMillis) {
		// The partition function is located by the naming convention of table name plus _PF.
		final String partitionFunction = tableName + "_PF";

		// Partition numbers are matched to range boundary ids, and only boundaries at or below the
		// cutoff are returned. Joining sys.indexes yields one row per index on the scheme, and the
		// GROUP BY collapses these duplicates to one row per partition.
		final String selectPartitionsQuery = "SELECT p.partition_number, CONVERT(BIGINT, prv.value) AS boundary_value "
				+ "FROM sys.partition_functions pf "
				+ "JOIN sys.partition_range_values prv ON pf.function_id = prv.function_id "
				+ "JOIN sys.partition_schemes ps ON pf.function_id = ps.function_id "
				+ "JOIN sys.indexes i ON i.data_space_id = ps.data_space_id "
				+ "JOIN sys.partitions p ON p.object_id = i.object_id "
				+ "AND p.index_id = i.index_id AND p.partition_number = prv.boundary_id "
				+ "WHERE pf.name = ? "
				+ "AND CONVERT(BIGINT, prv.value) <= ? "
				+ "GROUP BY p.partition_number, prv.value "
				+ "ORDER BY p.partition_number";

		// These two lists are parallel: index i of each describes the same partition.
		final List<Integer> partitionNumbers = new ArrayList<>();
		final List<Long> boundaryValues = new ArrayList<>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(selectPartitionsQuery);
			ps.setString(1, partitionFunction);
			ps.setLong(2, cutoffEpochMillis);

			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				partitionNumbers.add(rs.getInt("partition_number"));
				boundaryValues.add(rs.getLong("boundary_value"));
			}
		}
		catch (Exception e) {
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : Exception while identifying MSSQL partitions to clean for table "
							+ tableName + " : " + e.getMessage());
			e.printStackTrace();
			return;
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		if (partitionNumbers.isEmpty()) {
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : No MSSQL partitions eligible for cleanup for table " + tableName);
			return;
		}

		AMLog.logCleanupInfo("PartitionDataCleanupUtil : Partition numbers identified for cleanup for table "
				+ tableName + " : " + partitionNumbers + ", boundaries : " + boundaryValues);

		// Builds the partition list for TRUNCATE; for example, partitions 1, 2 and 3 become
		// "1,2,3".
		final StringBuilder partitionNumberList = new StringBuilder();
		for (int i = 0; i < partitionNumbers.size(); i++) {
			if (i > 0) {
				partitionNumberList.append(",");
			}
			partitionNumberList.append(partitionNumbers.get(i));
		}

		// All eligible partitions are truncated in one statement. If it fails, the method returns
		// before merging, so the boundaries stay in place.
		final String truncateQuery = "TRUNCATE TABLE " + tableName + " WITH (PARTITIONS ("
				+ partitionNumberList.toString() + "))";
		try {
			AMConnectionPool.executeUpdateStmt(truncateQuery);
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : Truncated partitions " + partitionNumberList + " for table "
							+ tableName);
		}
		catch (Exception e) {
			AMLog.logCleanupInfo(
					"PartitionDataCleanupUtil : Failed to truncate partitions " + partitionNumberList + " for table "
							+ tableName + " : " + e.getMessage());
			e.printStackTrace();
			return;
		}

		// Each boundary is merged separately; a failed merge is logged and the remaining
		// boundaries are still attempted.
		for (Long boundaryValue : boundaryValues) {
			final String mergeQuery = "ALTER PARTITION FUNCTION " + partitionFunction + "() MERGE RANGE ("
					+ boundaryValue + ")";
			try {
				AMConnectionPool.executeUpdateStmt(mergeQuery);
				AMLog.logCleanupInfo(
						"PartitionDataCleanupUtil : Merged boundary " + boundaryValue + " for partition function "
								+ partitionFunction);
			}
			catch (Exception e) {
				AMLog.logCleanupInfo(
						"PartitionDataCleanupUtil : Failed to merge boundary " + boundaryValue
								+ " for partition function " + partitionFunction + " : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the batch size from global config. A null or blank value, or one that cannot be parsed
	 * as an int, leaves the default of 100000 in place.
	 */
	private static int getMaxRowsToBeDeletedPerQuery() {
		int toReturn = DEFAULT_MAX_ROWS_TO_BE_DELETED_PER_QUERY;
		try {
			final String maxRowsToBeDeleted = DBUtil
					.getGlobalConfigValue("am.data.cleanup.maxrowstobedeletedperquery");
			if (maxRowsToBeDeleted == null || maxRowsToBeDeleted.trim().equals("")) {
				toReturn = DEFAULT_MAX_ROWS_TO_BE_DELETED_PER_QUERY;
			}
			else {
				toReturn = Integer.parseInt(maxRowsToBeDeleted);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Builds a delete query that removes at most {@code limit} rows matching {@code criteria};
	 * returns an empty string when the table name is empty or the limit is zero.
	 */
	private static String getDeleteQueryWithLimit(String tableName, String criteria, int limit) {
		StringBuilder toReturn = new StringBuilder("");
		if (tableName != null && !tableName.isEmpty() && limit != 0) {
			// For example, table T with criteria " where C <= 1000 " gives "  from T where C <=
			// 1000  ", which both dialects below embed as a subquery body.
			final String commonQuery = new StringBuilder(" ").append(" from ").append(tableName).append(criteria)
					.append(" ").toString();
			if (DBQueryUtil.isMssql()) {
				// MSSQL deletes through a CTE limited with TOP, which caps each statement at the
				// limit.
				toReturn.append("With CTE as ( select top ").append(limit).append(" * ").append(commonQuery)
						.append(" ) DELETE FROM CTE;");
			}
			else if (DBQueryUtil.isPgsql()) {
				// PostgreSQL DELETE has no LIMIT, so a limited subquery selects the target rows.
				// tableoid is paired with ctid because a ctid is only unique within one physical
				// partition, and the parent table spans several partitions.
				toReturn.append("DELETE FROM ").append(tableName)
						.append(" where (tableoid, ctid) in (SELECT tableoid, ctid ").append(commonQuery)
						.append(" LIMIT ").append(limit).append(");");
			}
		}
		// When the database is neither MSSQL nor PostgreSQL, the logged and returned query is the
		// empty string.
		AMLog.logCleanupInfo("PartitionDataCleanupUtil : Delete query " + toReturn.toString());
		return toReturn.toString();
	}

	/**
	 * Holds one cleanup entry for a table; the table name itself is the key of the map that holds
	 * these entries.
	 */
	private static class PartitionCleanupInfo {
		private final String columnName;
		private final long scheduleInterval;
		private final String conditions;

		private PartitionCleanupInfo(String columnName, long scheduleInterval, String conditions) {
			this.columnName = columnName;
			this.scheduleInterval = scheduleInterval;
			this.conditions = conditions;
		}
	}
}
