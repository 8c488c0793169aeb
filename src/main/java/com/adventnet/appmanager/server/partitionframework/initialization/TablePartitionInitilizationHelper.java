package com.adventnet.appmanager.server.partitionframework.initialization;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.helpers.AMPartitionHelper;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class TablePartitionInitilizationHelper {

    /**
     * Returns partitions to create: elapsed intervals since the oldest row if the table is to be
     * migrated, plus 21 days ahead. Example with a one-day interval of 86400000 ms: 10 days of
     * data give 10 + 21 = 31.
     */
    public static long getNumberOfPartitionsForTable(String tableName, String partitionKey, long currentTime, long interVal){

        long count = 0;
        ResultSet rs = null;
        try{
            boolean isTableToBeMigrated = false;
            try{
                // Check whether the table has a migration entry
                rs = AMConnectionPool.executeQueryStmt("SELECT PARTITION_TABLE_NAME FROM AM_PARTITION_MIGRATION_DATA WHERE ORIGINAL_TABLE_NAME = '"+ tableName + "' ");
                if(rs.next()) {
                    isTableToBeMigrated = true;
                }
            } finally{
                AMConnectionPool.closeResultSet(rs);
                rs = null;
            }

            AMLog.debug("isTableToBeMigrated: " + isTableToBeMigrated);

            if(isTableToBeMigrated) {
                // A minimum of 0, or an empty table, adds no history partitions; only the days
                // ahead are counted.
                rs = AMConnectionPool.executeQueryStmt("SELECT MIN("+ partitionKey +") FROM "+tableName);
                if(rs.next() && rs.getLong(1) != 0L){
                    long minValue = rs.getLong(1);
                    count = (currentTime-minValue)/interVal;
                }
                AMLog.debug("count from table: " + count);
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSet(rs);
        }
        // 1814400000 ms = 21 days of partitions ahead
        return ( count + (1814400000L/interVal) );
    }

    /**
     * Generates index name based on table name and index columns
     *
     * @param tableName    The name of the table
     * @param indexColumns Comma-separated string of column names for the index
     * @return Generated index name
     */
    public static String getIndexName(String tableName, String indexColumns) {
        // Example: table "Foo" with columns "A, B" gives idx_foo_a_b.
        StringBuilder indexName = new StringBuilder();
        indexName.append("idx_")
                .append(tableName.toLowerCase())
                .append("_");

        // No index columns: only the table prefix is used
        if (indexColumns == null || indexColumns.isEmpty()) {
            // No columns gives a name with a trailing underscore, such as idx_foo_.
            return indexName.toString();
        }

        // Add each column to index name, skipping spaces
        String[] columns = indexColumns.toLowerCase().split(",");
        for (String column : columns) {
            indexName.append(column.trim())
                    .append("_");
        }

        // Remove the last underscore
        indexName.deleteCharAt(indexName.length() - 1);

        return indexName.toString();
    }

    /**
     * Pre-check/recovery for partition initialization. Finds tables whose migration data is
     * NOT_YET_MIGRATED, whose partition status is NOT_INITIALIZED and whose schema is
     * recorded as SCHEMA_CREATED = 'YES', and resets their state so that the regular
     * initialization flow picks them up again.
     *
     * <p>On a fresh start, AM_PARTITION_MIGRATION_DATA is truncated and no tables are checked.</p>
     *
     * <p>See {@link #preCheckTable(String)} for the per-table cleanup.</p>
     */
    public static synchronized void initiatePreCheck() {
        ResultSet rs = null;
        AMLog.debug("TablePartitionInitilizationHelper.preCheck: Starting partition pre-check.");
        try {
            // Fresh start: only clear the migration data
            boolean isNmsFreshStart = NmsUtil.isFreshStart();
            // On a fresh start no leftover state can exist, so only the migration data is cleared
            // and the scan is skipped.
            if (isNmsFreshStart) {
                AMLog.debug("TablePartitionInitilizationHelper.preCheck: Fresh start detected, truncating AM_PARTITION_MIGRATION_DATA.");
                AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_PARTITION_MIGRATION_DATA");
                return;
            }
            List<String> tablesToCleanup = new ArrayList<>();
            // Finds tables marked as having a schema while still uninitialized and still waiting
            // for migration, which points to an interrupted earlier run.
            rs = AMConnectionPool.executeQueryStmt("SELECT AM_TABLE_PARTITION_METADATA.TABLE_NAME " +
                    "FROM AM_PARTITION_MIGRATION_DATA " +
                    "INNER JOIN AM_TABLE_PARTITION_METADATA ON AM_PARTITION_MIGRATION_DATA.ORIGINAL_TABLE_NAME = AM_TABLE_PARTITION_METADATA.TABLE_NAME " +
                    "INNER JOIN AM_PARTITION_TABLE_SCHEMA ON AM_PARTITION_MIGRATION_DATA.ORIGINAL_TABLE_NAME = AM_PARTITION_TABLE_SCHEMA.TABLE_NAME " +
                    "WHERE AM_PARTITION_MIGRATION_DATA.MIGRATION_STATUS = 'NOT_YET_MIGRATED' " +
                    "AND AM_TABLE_PARTITION_METADATA.PARTITION_STATUS = 'NOT_INITIALIZED' " +
                    "AND AM_PARTITION_TABLE_SCHEMA.SCHEMA_CREATED = 'YES'");
            while (rs.next()) {
                tablesToCleanup.add(rs.getString("TABLE_NAME"));
            }
            AMLog.debug("TablePartitionInitilizationHelper.preCheck: Found " + tablesToCleanup.size() + " table(s) left in a partially-initialized state: " + tablesToCleanup);
            for (String tableName : tablesToCleanup) {
                preCheckTable(tableName);
            }
            AMLog.debug("TablePartitionInitilizationHelper.preCheck: Completed partition pre-check.");
        } catch (Exception e) {
            AMLog.debug("TablePartitionInitilizationHelper.preCheck: Failed with error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Resets the partitioning provisioning state for a table so that it can be fully
     * re-initialized. This includes dropping any existing temp table, resetting the
     * SCHEMA_CREATED flag, and on MSSQL dropping the partition function and scheme
     * (PF = &lt;table&gt;_PF, PS = &lt;table&gt;_PS).
     *
     * <p>The data migration entry in AM_PARTITION_MIGRATION_DATA is only removed if the
     * table has no data at all; otherwise the migration entry is kept.</p>
     *
     * @param tableName the table whose partition state needs to be reset
     */
    public static synchronized void preCheckTable(String tableName) {
        // Only names that pass the pattern check reach the SQL built by string concatenation
        // below.
        String validTableName = AMSecurityUtil.matchTableNamePattern(tableName);
        if (validTableName == null) {
            AMLog.debug("preCheckTable: Invalid table name, skipping cleanup: " + tableName);
            return;
        }
        AMLog.debug("preCheckTable: Reconciling partially-initialized partition state for table " + validTableName);
        Statement stmt = null;
        try {
            // The temp table is dropped first; the remaining statements run as one batch
            AMLog.debug("preCheckTable: Dropping temp table " + validTableName + "_temp");
            // Runs outside the batch, so the temp table is gone even if the batch later fails.
            AMPartitionHelper.dropTableSafely(validTableName + "_temp");
            stmt = AMConnectionPool.getConnection().createStatement();
            // MSSQL: Drop Scheme and Function
            if (DBQueryUtil.isMssql()) {
                AMLog.debug("preCheckTable: Queuing drop of partition scheme " + validTableName + "_PS and partition function " + validTableName + "_PF");
                // IF EXISTS lets the drops succeed when an earlier run never created the scheme or
                // function.
                stmt.addBatch("IF EXISTS (SELECT 1 FROM sys.partition_schemes WHERE name = '" + validTableName + "_PS') DROP PARTITION SCHEME " + validTableName + "_PS");
                stmt.addBatch("IF EXISTS (SELECT 1 FROM sys.partition_functions WHERE name = '" + validTableName + "_PF') DROP PARTITION FUNCTION " + validTableName + "_PF");
            }
            stmt.addBatch("UPDATE AM_PARTITION_TABLE_SCHEMA SET SCHEMA_CREATED = '" + AMPartitionConstants.SCHEMA_CREATION_STATUS.NO + "' WHERE TABLE_NAME = '" + validTableName + "'");
            // If the table has no data, it's okay to just remove the migration data
            boolean isTableEmpty = isTableEmpty(validTableName);
            AMLog.debug("preCheckTable: Table " + validTableName + " is " + (isTableEmpty ? "empty" : "not empty"));
            if (isTableEmpty) {
                AMLog.debug("preCheckTable: Queuing removal of AM_PARTITION_MIGRATION_DATA entry for " + validTableName);
                stmt.addBatch("DELETE FROM AM_PARTITION_MIGRATION_DATA WHERE ORIGINAL_TABLE_NAME = '" + validTableName + "'");
            }
            stmt.executeBatch();
            AMLog.debug("preCheckTable: Successfully reconciled partition state for table " + validTableName);
        } catch (Exception e) {
            AMLog.debug("preCheckTable: Failed to reconcile partition initialization state for table " + validTableName + ": " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(stmt);
        }
    }

    /**
     * Reads at most one row; any error counts as not empty so migration data is never removed on a
     * guess.
     */
    private static boolean isTableEmpty(String tableName) {
        ResultSet rs = null;
        try {
            String query = DBQueryUtil.getTopNValues("SELECT 1 FROM " + tableName, 1);
            rs = AMConnectionPool.executeQueryStmt(query);
            return rs == null || !rs.next();
        } catch (Exception e) {
            // Err on the side of not dropping migration data if we can't confirm emptiness.
            AMLog.debug("Could not check data for table " + tableName + ": " + e.getMessage());
            return false;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }
}
