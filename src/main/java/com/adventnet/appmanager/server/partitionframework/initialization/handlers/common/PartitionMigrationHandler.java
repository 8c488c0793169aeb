package com.adventnet.appmanager.server.partitionframework.initialization.handlers.common;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.constants.AMPartitionConstants;
import com.adventnet.appmanager.server.partitionframework.dto.AMPartitionMigrationData;
import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;
import com.adventnet.appmanager.util.MyThreadLocal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

/**
 * Copies an existing table's rows into its partitioned temp table, then swaps the two names and
 * records the migration as completed.
 */
public class PartitionMigrationHandler extends PartitionChainHandler {

    /**
     * Target number of rows moved by each chunked INSERT ... SELECT range. Walking the
     * source table one partition-key window at a time keeps each statement and its
     * log output bounded, instead of copying the entire table in one shot.
     */
    private static final long DEFAULT_BATCH_ROWS = 50_000L;

    /** Smallest partition-key step used for a batch. */
    private static final long FALLBACK_STEP = 1L;

    /** Identity column of each table whose rows are copied with their original ids. */
    private static final Map<String, String> IDENTITY_COLUMNS;
    static {
        IDENTITY_COLUMNS = new HashMap<>();
        IDENTITY_COLUMNS.put("AM_APPLOG_REQUEST_DATA", "ID");
        IDENTITY_COLUMNS.put("AM_AUDIT_MONITOR_DELETION", "AUDITID");
        IDENTITY_COLUMNS.put("AM_SERVER_AGENT_REQUEST_DATA", "IDENT_CURRENT");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYIO", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYCPU", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYCLR", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYMOE", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYMOB", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYLPR", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYCMI", "ID");
        IDENTITY_COLUMNS.put("AM_MSSQL_QRYBYSRQ", "ID");
    }

    public PartitionMigrationHandler(PartitionMetaInfo partitionMetaInfo) {
        super(partitionMetaInfo);
    }

    @Override
    protected void execute() {
        AMPartitionMigrationData migrationData = this.partitionMetaInfo.getMigrationData();
        if (!migrationData.isMigrationRequired()) {
        	// No data migration required for this table, so no need to execute migration strategies further
            return;
        }
        
        /*
         Rows are copied with an INSERT ... SELECT from the old table into the new temp table
         */
        String oldTableName = migrationData.getOldTableName();
        // The target is the temp table created while the original still holds data, not the final
        // partitioned name.
        String partitionTableName = migrationData.getPartitionTableName() + "_temp";

        String partitionKey = this.partitionMetaInfo.getPartitionMetadata().getPartitionKey();
        try {
            copyDataInBatches(oldTableName, partitionTableName, partitionKey);
            // rename table
            swapTables(oldTableName, partitionTableName);

            // Status is written only after both the copy and the rename succeed, so a failed run
            // is left pending and picked up again.
            markMigrationCompleted(oldTableName, migrationData.getPartitionTableName());
            AMLog.debug("Partition migration completed for table " + oldTableName);
        } catch (Exception e) {
            // The migration is not marked completed when this fails, so
            // the next run resumes from the current max key of the new table.
            AMLog.warning("Partition migration failed for table " + oldTableName + ". It will be retried/resumed on the next run.");
            e.printStackTrace();
        }
    }

    /**
     * Copies rows from {@code source} to {@code target} walking the partition key in
     * fixed windows (key range x -> x + step), so each statement only logs/locks a
     * bounded set of rows. When {@code target} already contains rows, the copy
     * resumes after the window holding the target's highest key, avoiding duplicate
     * inserts after an interrupted run.
     */
    private void copyDataInBatches(String source, String target, String partitionKey) throws Exception {
        try {
        	
        	if(source == null || target == null || partitionKey == null) {
                AMLog.debug("Partition migration data is null for table " + source);
        		return;
        	}

            // The performance-task flag is always cleared in the outer finally, including on the
            // early returns below.
            MyThreadLocal.setperformanceTask(true);

            Long minKey = getLong("SELECT MIN(" + partitionKey + ") FROM " + source);
            Long maxKey = getLong("SELECT MAX(" + partitionKey + ") FROM " + source);
            // MIN and MAX return NULL on an empty table, which getLong turns into null.
            if (minKey == null || maxKey == null) {
                AMLog.debug("Source table " + source + " is empty. Nothing to copy.");
                return;
            }

            long step = computeStep(source, minKey, maxKey);
            long lo = minKey;

            // Resume point: if the target was partially copied in a previous run, start right
            // after the highest partition key already present in the target.
            Long resumeKey = getLong("SELECT MAX(" + partitionKey + ") FROM " + target);
            if (resumeKey != null) {
                // Each window is copied by a single statement, so every key up to the target's
                // highest key has already been copied; copying restarts at the next key.
                lo = Math.max(minKey, resumeKey + 1);
                AMLog.debug("Resuming migration of " + source + " from partition key " + lo);
            }

            // Tables not listed here get no identity handling; the lookup is by upper-cased name.
            final String identityColumn = source == null ? null : IDENTITY_COLUMNS.get(source.toUpperCase());
            beginIdentityCopy(target, identityColumn);
            final String columnList = (identityColumn == null || DBQueryUtil.isPgsql()) ? "" : " (" + getColumnList(target) + ")";
            // Identity handling is undone in finally so a failed batch does not leave
            // IDENTITY_INSERT on or the sequence behind.
            try {
                long copiedRows = 0;
                // The upper bound is exclusive, so windows meet without overlap, and the loop
                // still covers maxKey itself.
                while (lo <= maxKey) {
                    long hi = lo + step;
                    String batchInsert = "INSERT INTO " + target + columnList + " SELECT * FROM " + source
                            + " WHERE " + partitionKey + " >= " + lo + " AND " + partitionKey + " < " + hi;
                    int rows = AMConnectionPool.executeUpdateStmt(batchInsert);
                    if (rows > 0) {
                        copiedRows += rows;
                        AMLog.debug("Migrated " + copiedRows + " rows so far for table " + source
                                + " (partition key < " + hi + ")");
                    }
                    lo = hi;
                }
                AMLog.debug("Completed copying " + copiedRows + " rows from " + source + " to " + target);
            } finally {
                finishIdentityCopy(target, identityColumn);
            }
        } finally {
            MyThreadLocal.removeperformanceTask();
        }
    }

    /**
     * Enables explicit IDENTITY inserts so the SELECT * copy can write the original
     * partition-key values into the IDENTITY column (non-PostgreSQL targets only).
     */
    private void beginIdentityCopy(String target, String identityColumn) throws Exception {
        // On PostgreSQL explicit values can be written into a serial column directly, so no switch
        // is needed.
        if (identityColumn == null || DBQueryUtil.isPgsql()) {
            return;
        }
        AMConnectionPool.executeUpdateStmt("SET IDENTITY_INSERT " + target + " ON");
    }

    /**
     * Disables IDENTITY_INSERT again, or on PostgreSQL moves the target table's id
     * sequence past the copied rows.
     */
    private void finishIdentityCopy(String target, String identityColumn) throws Exception {
        if (identityColumn == null) {
            return;
        }
        if (DBQueryUtil.isPgsql()) {
            // Keep the target table's id sequence ahead of the copied rows.
            getLong("SELECT setval(pg_get_serial_sequence('" + target + "', '" + identityColumn.toLowerCase()
                    + "'), COALESCE((SELECT MAX(" + identityColumn + ") FROM " + target + "), 1), true)");
            return;
        }
        AMConnectionPool.executeUpdateStmt("SET IDENTITY_INSERT " + target + " OFF");
    }

    /**
     * Estimates how many consecutive keys to copy per statement so that each one moves
     * roughly {@link #DEFAULT_BATCH_ROWS} rows, assuming the keys aren't sparse.
     * Falls back to the whole key range as one step if the row count cannot be
     * computed or is zero.
     */
    private long computeStep(String source, long minKey, long maxKey) {
        try {
            Long totalRows = getLong("SELECT COUNT(*) FROM " + source);
            if (totalRows != null && totalRows > 0) {
                // Example: keys 1 to 1,000,000 with 2,000,000 rows give span 1,000,000 and step
                // 25,000, about 50,000 rows per window.
                long span = (maxKey - minKey) + 1;
                // span times DEFAULT_BATCH_ROWS is computed before dividing, which keeps precision
                // for dense keys but can overflow long for very wide key spans.
                long step = (span * DEFAULT_BATCH_ROWS) / totalRows;
                return Math.max(FALLBACK_STEP, step);
            }
        } catch (Exception e) {
            AMLog.debug("Unable to estimate row count for " + source + ", using fallback batch step. " + e.getMessage());
        }
        // Reached when the count fails or is zero; the whole range then becomes one window, copied
        // in a single statement.
        return Math.max(FALLBACK_STEP, (maxKey - minKey) + 1);
    }

    /**
     * Renames the original table out of the way and the fully-copied temp table into
     * its place. Only executed once the whole copy has finished, so queries keep
     * hitting the original table for the entire duration of the copy.
     */
    private void swapTables(String oldTableName, String partitionTableName) throws Exception {
        if(oldTableName == null || partitionTableName == null) {
        	return;
        }

        // The original is kept under an _old suffix rather than dropped, and it is renamed first
        // so its name is free for the temp table.
        if(DBQueryUtil.isPgsql()){
            AMConnectionPool.executeUpdateStmt("ALTER TABLE "+ oldTableName + " RENAME TO " +  oldTableName + "_old");
            AMConnectionPool.executeUpdateStmt("ALTER TABLE " + partitionTableName + " RENAME TO " + oldTableName);
        } else {
            AMConnectionPool.executeUpdateStmt("exec sp_rename '" + oldTableName + "' , '"+oldTableName+"_old'");
            AMConnectionPool.executeUpdateStmt("exec sp_rename '" +partitionTableName + "' , '"+oldTableName+"'");
        }
    }
    
    /**
     * Marks the migration row completed by partition table name, then flags the original table as
     * INITIALIZED in the partition metadata.
     */
    private void markMigrationCompleted(String oldTableName, String partitionTableName) throws Exception {
        PreparedStatement pstmt = null;
        
        try{
            pstmt = AMConnectionPool.getPreparedStatement("UPDATE AM_PARTITION_MIGRATION_DATA SET MIGRATION_STATUS = 'COMPLETED' WHERE PARTITION_TABLE_NAME =?");
            pstmt.setString(1, partitionTableName);
            AMConnectionPool.executeUpdateStmt(pstmt);
            
        } finally {
        	AMConnectionPool.closePreparedStatement(pstmt);
        }

        try{
            pstmt = AMConnectionPool.getPreparedStatement("UPDATE AM_TABLE_PARTITION_METADATA SET PARTITION_STATUS = '"+AMPartitionConstants.PARTITION_STATUS.INITIALIZED+"' WHERE TABLE_NAME = ?");
            pstmt.setString(1, oldTableName);
            AMConnectionPool.executeUpdateStmt(pstmt);
        } finally {
        	AMConnectionPool.closePreparedStatement(pstmt);
        }
    }

    /**
     * Returns the table's column names in ordinal order, separated by commas.
     */
    private String getColumnList(String table) throws Exception {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT * FROM " + table + " WHERE 1 = 0");
            ResultSetMetaData md = rs.getMetaData();
            StringBuilder cols = new StringBuilder();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                if (i > 1) {
                    cols.append(", ");
                }
                cols.append(md.getColumnName(i));
            }
            return cols.toString();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Returns the first column of the first row, or null when there is no row or the value is SQL
     * NULL.
     */
    private Long getLong(String query) throws Exception {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs != null && rs.next()) {
                long value = rs.getLong(1);
                return rs.wasNull() ? null : value;
            }
            return null;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

}
