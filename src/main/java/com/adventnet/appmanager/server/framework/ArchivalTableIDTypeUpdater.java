/*
 * Converts an archival table's RESID column to BIGINT. It copies the old rows, one ARCHIVEDTIME at
 * a time, into a table created with the new schema, then swaps or drops tables and indexes RESID.
 * startUpdate reads the saved step for the table and falls through one guarded block per step.
 * Each block persists the next status before the following block tests it, so a failed or partial
 * run resumes at the first unfinished step. Instance helpers share the single connection in conn,
 * which startUpdate opens and always closes. Static methods use the connection pool instead and,
 * with the static tablesToMigrate set, answer whether a table is migrated, pending or queued.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.me.apm.notification.server.bean.InAppNotification;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.bean.InAppNotificationUserMappings;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Migrates the RESID column of an archival (MinMaxAvgData) table to BIGINT by copying its rows
 * into a table created with the new column type. Progress is kept in AM_ARCHIVAL_TABLE_MIGRATION
 * so that an interrupted migration resumes from its last completed step.
 **/
public class ArchivalTableIDTypeUpdater {

    /**
     * Receives every message this class writes through log(); the static block below sends it to a
     * file of its own.
     */
    private static final Logger LOGGER = Logger.getLogger(ArchivalTableIDTypeUpdater.class.getName());

    static {
        FileHandler fileHandler = null;
        try {
            // Opens a file under the relative "logs" directory, named with the current time to the
            // second, in append mode. It is opened once, when the class loads.
            fileHandler = new FileHandler("logs" + File.separator + "archival_update_" + new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss").format(new Date()) + ".log", true);
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(final LogRecord record) {
                    // Stamps the time at which the record is formatted and keeps only the message
                    // text, dropping the level and any attached exception.
                    return new Date() + " :: "+record.getMessage() + System.lineSeparator();
                }
            });
            LOGGER.addHandler(fileHandler);
            // Stops these messages from also reaching parent handlers. If the file cannot be
            // opened, no handler is added and parent handlers stay enabled, so the messages still
            // go to the default output.
            LOGGER.setUseParentHandlers(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Key of this table's row in AM_ARCHIVAL_TABLE_MIGRATION, kept exactly as passed in. Existence
     * and column lookups compare it lower-cased, but the migration row and the first-level table
     * list match it as given.
     */
    private String tableName;
    /**
     * Comes from the TEMP_TABLE column via initValuesForCopy or from updateTempTableName. It stays
     * empty until one of them runs.
     */
    private String tempTableName = "";
    /**
     * Obtained at the start of startUpdate and closed in its finally block. Every instance helper
     * depends on it being set first.
     */
    private CustomDBConnectionUtil conn = null;
    /**
     * Chooses the MSSQL query for each size, index and rename helper; any other database type gets
     * the pg_-function or ALTER TABLE form.
     */
    private boolean isMSSQL = false;
    /**
     * Set only as a side effect of isBigIntColumn, when a RESID column row is found for the table.
     */
    private boolean isTableExists = false;

    /**
     * Values written to the STATUS column. startUpdate advances INITIALIZED, TEMP_TABLE_CREATED,
     * COPY_COMPLETED, TEMP_TABLE_DROPPED, INDEX_CREATED, COMPLETED in that order. ENTRY_NOT_FOUND
     * is never written and serves only as the in-memory default. ALREADY_BIGINT is written only by
     * isColumnAlreadyBigInt.
     */
    private static final String STATUS_COMPLETED = "COMPLETED";
    private static final String STATUS_INITIALIZED = "INITIALIZED";
    private static final String STATUS_NOT_FOUND = "ENTRY_NOT_FOUND";
    private static final String STATUS_TEMP_TABLE_CREATED = "TEMP_TABLE_CREATED";
    private static final String STATUS_INDEX_CREATED = "INDEX_CREATED";
    private static final String STATUS_COPY_COMPLETED = "COPY_COMPLETED";
    private static final String STATUS_TEMP_TABLE_DROPPED = "TEMP_TABLE_DROPPED";
    private static final String STATUS_ALREADY_BIGINT = "ALREADY_BIGINT";

    /**
     * Stays ENTRY_NOT_FOUND when initValuesForCopy finds no row, which sends startUpdate into its
     * first-run branch.
     */
    private String status = STATUS_NOT_FOUND;

    /**
     * When true, the copy takes RESID from NEWMO in AM_SECONDARY_MO_ID_STATUS through an inner
     * join. Rows whose RESID has no OLDMO match are therefore not copied.
     */
    private boolean useIDFromSecondaryMapping = false;
    /**
     * When true, startUpdate returns after the temp-table step. A later call without the flag
     * continues from TEMP_TABLE_CREATED.
     */
    private boolean performTillTempTableCreation = false;

    /**
     * Static, so it is shared by all instances. A name is added through addTableToMigrationList
     * and removed only where startUpdate writes COMPLETED.
     */
    private static Set<String> tablesToMigrate = new HashSet<>();

    public ArchivalTableIDTypeUpdater(String name) {
        tableName = name;
    }

    public void setUseIDFromSecondaryMapping(boolean useIDFromSecondaryMapping) {
        this.useIDFromSecondaryMapping = useIDFromSecondaryMapping;
    }

    public void setPerformTillTempTableCreation(boolean performTillTempTableCreation) {
        this.performTillTempTableCreation = performTillTempTableCreation;
    }

    /**
     * Every message carries the calling method's name as a prefix, so the log can be filtered per
     * step.
     */
    private void log(final String method, final String msg) {
        LOGGER.info(method + " :: " + msg);
    }

    /**
     * Runs every step not yet done for the table, in order. A status read from the table, or set
     * by an earlier block in this same call, enables the next block. Any exception is logged and
     * swallowed. The persisted status then still names the last finished step, so calling again
     * retries from there.
     */
    public void startUpdate() {
        try {
            log("startUpdate", "********************* Starting BIGINT Migration for table: " + tableName + " *********************");
            log("startUpdate", "useIDFromSecondaryMapping :: " + useIDFromSecondaryMapping + " :: performTillTempTableCreation :: " + performTillTempTableCreation + " :: IsAdmin :: " + EnterpriseUtil.isAdminServer());

            // Failed connection attempts are only logged, and the status row stays untouched.
            conn=CustomDBConnectionUtil.getInstance();
            if(conn.getConnectionStatus()){
                log("startUpdate", "Database connection established successfully.");
                String dbType = conn.getDatabaseType();
                String portCheckStatus = AMAutomaticPortChanger.getdbcheckstatus();
                log("startUpdate", "Database type: " + dbType + ", Port check status: " + portCheckStatus);
                // The exact string "mssql" selects the MSSQL queries; anything else gets the other
                // forms.
                isMSSQL = "mssql".equals(dbType);

                long startTime = System.currentTimeMillis();
                // Must run before any status test below, because it replaces the in-memory
                // defaults with the persisted row.
                initValuesForCopy();

                if(STATUS_COMPLETED.equals(status)) {
                    log("startUpdate", "BIGINT Migration already completed for table: " + tableName);
                    return;
                }

                // First run for this table: the INITIALIZED row is written before any checks, so a
                // crash from here on resumes at the temp-table step.
                if(STATUS_NOT_FOUND.equals(status)) {
                    log("startUpdate", "No entry found for table: " + tableName);
                    insertNewTableEntry();

                    // Besides checking the type, this call sets isTableExists, so it must come
                    // before the test below. A table with no RESID column is treated as missing.
                    // Both cases are marked COMPLETED, not ALREADY_BIGINT.
                    if(isBigIntColumn()) {
                        log("startUpdate", "Column already in BIGINT: " + tableName);
                        updateStatus(STATUS_COMPLETED);
                        tablesToMigrate.remove(tableName);
                    }

                    if(!isTableExists) {
                        log("startUpdate", "Table does not exist: " + tableName);
                        updateStatus(STATUS_COMPLETED);
                        tablesToMigrate.remove(tableName);
                    }
                }

                if(STATUS_INITIALIZED.equals(status)) {
                    // Builds the temp name from the upper-cased table name. "AM_CPU_MinMaxAvgData"
                    // becomes "AM_CPU_MINMAXAVGDATA" and then "AM_CPU_ARCHIVAL_TEMP". A name
                    // without that part, such as "FOO", becomes "FOO_ARCHIVAL_TEMP".
                    String newTableName = tableName.toUpperCase();
                    if(newTableName.contains("MINMAXAVGDATA")) {
                        newTableName = newTableName.replace("MINMAXAVGDATA", "ARCHIVAL_TEMP");
                    } else {
                        newTableName = newTableName + "_ARCHIVAL_TEMP";
                    }

                    // The name is persisted before any table is touched, so a resumed run loads
                    // the same name in initValuesForCopy.
                    updateTempTableName(newTableName);

                    // On the admin server the original stays in place and an empty BIGINT table is
                    // built under the temp name. Elsewhere the original is moved aside to the temp
                    // name and an empty BIGINT table takes the original name. Each existence guard
                    // lets a rerun skip the parts already done.
                    if(EnterpriseUtil.isAdminServer()){
                        if(!isTableExists(tempTableName)) {
                            createArchivalTable(tempTableName);
                        }
                    }
                    else {
                        if(isTableExists(tableName) && !isTableExists(tempTableName)) {
                            renameTableTo(tableName, tempTableName);
                        }

                        if(!isTableExists(tableName)) {
                            createArchivalTable(tableName);
                        }
                    }
                    updateStatus(STATUS_TEMP_TABLE_CREATED);
                }

                // Returns whenever the flag is set, so a table already past this step also makes
                // no progress in this call.
                if(performTillTempTableCreation) {
                    log("startUpdate", "Migration purposefully returns after temp table creation for table: " + tableName);
                    return;
                }

                if(STATUS_TEMP_TABLE_CREATED.equals(status)) {

                    try {
                        // The pre-checks run only on MSSQL or when the port-check status is the
                        // exact string "true"; otherwise the copy starts without a space check.
                        if(isMSSQL || ("true".equals(portCheckStatus))) {
                            // Old rows live in the original table on the admin server and in the
                            // renamed temp table elsewhere.
                            String sourceTableName = EnterpriseUtil.isAdminServer() ? tableName : tempTableName;
                            int rowCount = getRowCountOfTable(sourceTableName);
                            log("startUpdate", "Row count of table: " + sourceTableName + " is " + rowCount);
                            
                            // Check free space
                            long freeSpace = getFreeSpaceInDBServer();
                            int tableSize = getSizeOfTable(sourceTableName);
                            int indexSize = getSizeOfIndex(sourceTableName);
                            // Requires one and a half times the table plus index size, truncated
                            // to whole MB. For a 1000 MB table with 200 MB of indexes that is 1800
                            // MB, so 1700 MB free stops the run here.
                            int requiredSpace = (int) ((tableSize + indexSize) * 1.5);
                            log("startUpdate", "Free space: " + freeSpace + " MB, Table size: " + tableSize + " MB, Index size: " + indexSize + " MB, Required space: " + requiredSpace + " MB");

                            if(freeSpace < requiredSpace) {
                                notifyToFreeUpSpace();
                                log("startUpdate", "Insufficient free space for migration. Required: " + requiredSpace + " MB, Available: " + freeSpace + " MB");
                                // Returns while the status is still TEMP_TABLE_CREATED, so the
                                // next call repeats the check before copying.
                                return;
                            }
                        } else {
                            log("startUpdate", "Skipping pre-checks for non-MSSQL and non-bundled PGSQL database.");	
                        }
                    } catch(Exception e) {
                        log("startUpdate", "Error while performing pre-checks: " + e.getMessage());
                    }

                    // Log DB size info before heavy copy
                    try {
                        // Only for the log; a failure here is logged and does not block the copy.
                        logDBSizeInfo();
                    } catch(Exception e) {
                        log("startUpdate", "logDBSizeInfo failed before copy: " + e.getMessage());
                    }

                    // Always copies from the old-type table into the BIGINT one, the reverse pair
                    // of names on the two server kinds.
                    if(EnterpriseUtil.isAdminServer()) {
                        copyAllRows(tableName, tempTableName);
                    } else {
                        copyAllRows(tempTableName, tableName);
                    }

                    // Log DB size info after heavy copy
                    try {
                        logDBSizeInfo();
                    } catch(Exception e) {
                        log("startUpdate", "logDBSizeInfo failed after copy: " + e.getMessage());
                    }

                    // If the copy throws, this is skipped and the status stays TEMP_TABLE_CREATED.
                    // copyAllRows then restarts below the lowest ARCHIVEDTIME already in the
                    // target, so fully copied times are not inserted again.
                    updateStatus(STATUS_COPY_COMPLETED);
                }

                if(STATUS_COPY_COMPLETED.equals(status)) {
                    // Admin swap in three guarded steps: original to backup, temp to original
                    // name, then drop the backup. If a run stops after the first rename, the
                    // backup exists and the original name is free, so a rerun skips straight to
                    // the second rename.
                    if(EnterpriseUtil.isAdminServer()) {
                        String backupName = tableName+"_OLD_BACKUP";
                        if(!isTableExists(backupName) && isTableExists(tempTableName)) {
                            renameTableTo(tableName, backupName);
                        }
                        if(!isTableExists(tableName)) {
                            renameTableTo(tempTableName, tableName);
                        }
                        if(isTableExists(backupName)) {
                            dropTable(backupName);
                        }
                    } else {
                       // Here the temp table holds the old-type rows already copied into the new
                       // table under the original name.
                       dropTable(tempTableName);
                    }
                    // Log DB size info after rename/drop
                    try {
                        logDBSizeInfo();
                    } catch(Exception e) {
                        LOGGER.warning("logDBSizeInfo failed after drop: " + e.getMessage());
                    }
                    updateStatus(STATUS_TEMP_TABLE_DROPPED);
                }

                if(STATUS_TEMP_TABLE_DROPPED.equals(status)) {
                    // The index is built only after the swap, so it lands on the table that
                    // finally carries the original name.
                    createIndexForResIdColumn();
                    updateStatus(STATUS_INDEX_CREATED);
                }

                if(STATUS_INDEX_CREATED.equals(status)) {
                    updateStatus(STATUS_COMPLETED);
                    tablesToMigrate.remove(tableName);
                }

                long endTime = System.currentTimeMillis();
                // Elapsed time is truncated to whole seconds by integer division.
                log("startUpdate", "BIGINT Migration completed for table: " + tableName + " in " + ((endTime - startTime) / 1000) + " seconds");
            } else {
                log("startUpdate", "Failed to establish database connection.");
            }
        } catch (Exception e) {
            log("startUpdate", "Exception occurred: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.closeConnection();
                log("startUpdate", "Database connection closed.");
            }
        }
    }

    /**
     * Used only for logging. It returns 0 when the query fails or yields no row, because the
     * exception is logged and not rethrown.
     */
    private int getRowCountOfTable(String tableName) {
        String query = "SELECT COUNT(*) FROM " + AMSecurityUtil.matchTableNamePattern(tableName);
        int rowCount = 0;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next()) {
                rowCount = rs.getInt(1);
            }
        } catch (Exception e) {
            log("getRowCountOfTable", "Exception occurred while getting row count: " + e.getMessage());
            e.printStackTrace();
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
        }
        return rowCount;
    }

    /**
     * Copies one ARCHIVEDTIME at a time, from newest to oldest, starting just below the target's
     * lowest existing time. If the target is empty and the source holds times 300, 200 and 100, it
     * inserts 300, then 200, then 100; the next lookup below 100 finds nothing and returns -1,
     * which ends the loop. If the target already holds 200 as its lowest time, only 100 is copied.
     */
    private void copyAllRows(String fromTable, String toTable) throws Exception {
        log("copyAllRows", "Copying rows from " + fromTable + " to " + toTable);
        long startTime = System.currentTimeMillis();

        long lastArchivalTime = getMinArchivalTimeFromLiveTable(toTable);
        long archivalTime = getMaxArchivalTime(fromTable, lastArchivalTime);
        String copyQuery = "INSERT INTO "+AMSecurityUtil.matchTableNamePattern(toTable)+" (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) " +
                "SELECT ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT " +
                "FROM "+AMSecurityUtil.matchTableNamePattern(fromTable)+" " +
                "WHERE ARCHIVEDTIME = ?";

        // Replaces RESID with the mapped NEWMO. The inner join drops source rows whose RESID
        // matches no OLDMO.
        if(useIDFromSecondaryMapping) {
            copyQuery = "INSERT INTO " + AMSecurityUtil.matchTableNamePattern(toTable) + " (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) " +
                    "SELECT ARCHIVEDTIME, MO.NEWMO AS RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT " +
                    "FROM " + AMSecurityUtil.matchTableNamePattern(fromTable) + " ARCH, AM_SECONDARY_MO_ID_STATUS MO " +
                    "WHERE ARCHIVEDTIME = ? AND ARCH.RESID=MO.OLDMO";
        }
        PreparedStatement stmt = null;
        int totalRowsInserted = 0;
        try {
            // One prepared statement is reused for every time value, and only the bound parameter
            // changes.
            stmt = conn.getprepareStatement(copyQuery);
            // Copy one archival time at a time, walking backwards from just below the oldest time already in the target table
            while(archivalTime != -1) {
                stmt.setLong(1, archivalTime);
                int rowsInserted = stmt.executeUpdate();
                totalRowsInserted += rowsInserted;

                // Finds the next lower time that still exists in the source.
                archivalTime = getMaxArchivalTime(fromTable, archivalTime);
            }
            log("copyAllRows", "No more archival times to process. Total rows inserted: " + totalRowsInserted);
        } finally {
            closePreparedStatement(stmt);
        }

        //it may happen that first level data is available on the table
        List<String> tablesHavingFirstLevelData = Arrays.asList("AM_DISK_MinMaxAvgData","AM_HOST_INODE_USAGE_MinMaxAvgData", "AM_DISKIO_MinMaxAvgData",
                "AM_CPU_MinMaxAvgData", "AM_NetworkInterface_MinMaxAvgData");
        // The match on the migrated table name is exact and case-sensitive. Only these tables, and only in the
        // mapped mode, also get the rows for monitor resource IDs copied with their RESID
        // unchanged.
        if(tablesHavingFirstLevelData.contains(tableName) && useIDFromSecondaryMapping) {

            // Copies each monitor's own rows with RESID kept unchanged, since the mapped query
            // above left them out unless they had a mapping.
            log("copyAllRows", "Inserting monitor level data from " + fromTable + " to " + toTable);
            // NOT EXISTS matches only on ARCHIVEDTIME and RESID. If the target already has any row
            // for that resource at a time, every source row of that time for it is skipped,
            // whatever its DURATION or ATTRIBUTEID.
            String insertMonitorLevelQuery = "INSERT INTO " +AMSecurityUtil.matchTableNamePattern(toTable) +" (ARCHIVEDTIME, RESID, DURATION, ATTRIBUTEID, MINVALUE, MAXVALUE, TOTAL, TOTALCOUNT) " +
                    "SELECT ARC.ARCHIVEDTIME, ARC.RESID, ARC.DURATION, ARC.ATTRIBUTEID, ARC.MINVALUE, ARC.MAXVALUE, ARC.TOTAL, ARC.TOTALCOUNT " +
                    "FROM " +AMSecurityUtil.matchTableNamePattern(fromTable) + " ARC WHERE RESID = ? " +
                    "AND NOT EXISTS (SELECT 1 FROM "+AMSecurityUtil.matchTableNamePattern(toTable)+" T WHERE T.ARCHIVEDTIME = ARC.ARCHIVEDTIME AND T.RESID = ?)";

            log("copyAllRows","Insert query: "+insertMonitorLevelQuery);

            PreparedStatement insertStmt = null;
            try{
                insertStmt = conn.getprepareStatement(insertMonitorLevelQuery);
                // Looks up resources by the unconverted table name, as passed to the constructor.
                List<Long> resourceIDs = getMonitorResourceIDs(tableName);

                int totalMonitorRows = 0;

                long startTimeInsert = System.currentTimeMillis();

                for(Long resourceID : resourceIDs) {
                    // The same ID is bound to both placeholders: the source filter and the NOT
                    // EXISTS check.
                    insertStmt.setInt(1, resourceID.intValue());
                    insertStmt.setLong(2, resourceID);
                    int rowsInserted = insertStmt.executeUpdate();
                    totalMonitorRows += rowsInserted;
                }

                long endTimeInsert = System.currentTimeMillis();

                log("copyAllRows", "Total monitor level rows inserted: " + totalMonitorRows + ". Time taken: " + (endTimeInsert - startTimeInsert) + " ms");
            }finally {
                closePreparedStatement(insertStmt);
            }
        }

        long endTime = System.currentTimeMillis();
        log("copyAllRows", "Time taken: " + (endTime - startTime) + " ms");
    }

    /**
     * Returns whole MB, or -1 when the MSSQL query yields no row. MSSQL reports the volume holding
     * file 1 of the current database; 5,368,709,120 available bytes gives 5120. Other databases
     * measure the filesystem of this process's working directory.
     */
    private long getFreeSpaceInDBServer() throws Exception {
        long startTime = System.currentTimeMillis();
        long value = -1;

        if(isMSSQL) {
            String query = "SELECT available_bytes FROM sys.dm_os_volume_stats(DB_ID(), 1)";
            Statement stmt = null;
            ResultSet rs = null;

            try {
                stmt = conn.createStatement();
                rs = stmt.executeQuery(query);
                if(rs.next()) {
                    long availableBytes = rs.getLong("available_bytes");
                    value = availableBytes / (1024 * 1024);
                }
            } finally {
                closeResultSet(rs);
                closeStatement(stmt);
            }
        } else {
            File root = new File(".");

            long freeBytes = root.getFreeSpace();
            value = freeBytes / (1024 * 1024);
        }

        long endTime = System.currentTimeMillis();

        return value;
    }

    /**
     * MSSQL size counts 8 KB pages, so size * 8 / 1024 is MB per data file, truncated before the
     * sum. PostgreSQL divides the byte total by 1 MB. It returns -1 only when no row comes back.
     */
    private int getSizeOfDB() throws Exception{
        long startTime = System.currentTimeMillis();
        int value = -1;
        String query;
        if(isMSSQL) {
            query = "SELECT SUM(size * 8 / 1024) AS size_mb FROM sys.database_files WHERE type_desc = 'ROWS'";
        } else {
            query = "SELECT pg_database_size(current_database()) / (1024 * 1024) AS size_mb";
        }

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next()) {
                value = rs.getInt("size_mb");
            }
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
        }
        long endTime = System.currentTimeMillis();

        return value;
    }

    /**
     * On MSSQL it counts only the heap or clustered index pages (index_id 0 or 1), matching the
     * table by name alone. On PostgreSQL it reports pg_relation_size of the named relation. Both
     * truncate to whole MB.
     */
    private int getSizeOfTable(String tableName) throws Exception{
        long startTime = System.currentTimeMillis();
        int value = -1;
        String query;
        if(isMSSQL) {
            query = "SELECT SUM(a.total_pages) * 8 / 1024 AS size_mb FROM sys.tables t JOIN sys.partitions p ON t.object_id = p.object_id JOIN sys.allocation_units a ON p.partition_id = a.container_id WHERE t.name = ? AND p.index_id IN (0, 1)";
        } else {
            query = "SELECT pg_relation_size(?) / (1024 * 1024) AS size_mb";
        }

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.getprepareStatement(query);
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();
            if(rs.next()) {
                value = rs.getInt("size_mb");
            }
        } finally {
            closeResultSet(rs);
            closePreparedStatement(stmt);
        }

        long endTime = System.currentTimeMillis();

        return value;
    }

    /**
     * On MSSQL it counts only nonclustered indexes (index_id above 1). When there are none, SUM
     * yields NULL and getInt returns 0 rather than -1. On PostgreSQL pg_indexes_size covers all
     * indexes of the table.
     */
    private int getSizeOfIndex(String tableName) throws Exception{
        long startTime = System.currentTimeMillis();
        int value = -1;
        String query;
        if(isMSSQL) {
            query = "SELECT SUM(a.total_pages) * 8 / 1024 AS size_mb FROM sys.tables t JOIN sys.indexes i ON t.object_id = i.object_id AND i.index_id > 1 JOIN sys.partitions p ON i.object_id = p.object_id AND i.index_id = p.index_id JOIN sys.allocation_units a ON p.partition_id = a.container_id WHERE t.name = ?";
        } else {
            query = "SELECT pg_indexes_size(?) / (1024 * 1024) AS size_mb";
        }

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.getprepareStatement(query);
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();
            if(rs.next()) {
                value = rs.getInt("size_mb");
            }
        } finally {
            closeResultSet(rs);
            closePreparedStatement(stmt);
        }

        long endTime = System.currentTimeMillis();

        return value;
    }

    /**
     * On MSSQL it sums the log files. On PostgreSQL it sums the sizes of the files listed by
     * pg_ls_waldir. Both report MB.
     */
    private int getSizeOfLogs() throws Exception{
        int value = -1;
        String query;
        if(isMSSQL) {
            query = "SELECT SUM(size * 8 / 1024) AS size_mb FROM sys.database_files WHERE type_desc = 'LOG'";
        } else {
            query = "SELECT SUM(size) / (1024 * 1024) AS size_mb FROM pg_ls_waldir()";
        }

        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next()) {
                value = rs.getInt("size_mb");
            }
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
        }

        return value;
    }

    /**
     * Looks up the RESID column of tableName in information_schema, comparing both names
     * lower-cased. A found row marks the table as existing. Only a DATA_TYPE of "bigint", in any
     * case, counts as true.
     */
    private boolean isBigIntColumn() throws Exception{
        long startTime = System.currentTimeMillis();
        boolean value = false;

        String query = "SELECT DATA_TYPE FROM information_schema.columns WHERE lower(TABLE_NAME) = ? AND lower(COLUMN_NAME) = ?";
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.getprepareStatement(query);
            stmt.setString(1, tableName.toLowerCase().trim());
            stmt.setString(2, "resid");

            rs = stmt.executeQuery();
            if(rs.next()) {
                isTableExists = true;
                value = "bigint".equalsIgnoreCase(rs.getString("DATA_TYPE"));
            }
        } finally {
            closeResultSet(rs);
            closePreparedStatement(stmt);
        }

        long endTime = System.currentTimeMillis();
        log("isBigIntColumn", "Time taken: " + (endTime - startTime) + " ms :: Is BigInt Column: " + value);
        return value;
    }

    /**
     * The index name is the pattern-checked table name plus "_ndx". Checking for it first lets a
     * rerun pass this step when a previous run created the index but failed before writing
     * INDEX_CREATED.
     */
    private void createIndexForResIdColumn() throws Exception {
        long startTime = System.currentTimeMillis();
        String indexName = AMSecurityUtil.matchTableNamePattern(tableName) + "_ndx";
        if(!isIndexExists(indexName)) {
            String query = "CREATE INDEX " + indexName + " ON " + AMSecurityUtil.matchTableNamePattern(tableName) + " (RESID)";

            Statement stmt = null;

            try {
                stmt = conn.createStatement();
                stmt.executeUpdate(query);
            } finally {
                closeStatement(stmt);
            }
        }

        long endTime = System.currentTimeMillis();
        log("createIndexForResIdColumn", "Time taken: " + (endTime - startTime) + " ms");
    }

    /**
     * Compares lower-cased names across every index visible to the query, not just those on this
     * table.
     */
    private boolean isIndexExists(String indexName) throws Exception {
        String query;
        if(isMSSQL) {
            query = "SELECT name FROM sys.indexes WHERE lower(name) = ?";
        } else {
            query = "SELECT indexname FROM pg_indexes WHERE lower(indexname) = ?";
        }

        boolean value = false;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.getprepareStatement(query);
            stmt.setString(1, indexName.toLowerCase());
            rs = stmt.executeQuery();
            if(rs.next()) {
                value = true;
            }
        } finally {
            closeResultSet(rs);
            closePreparedStatement(stmt);
        }
        return value;
    }

    /**
     * The four-column primary key makes an insert fail if it repeats a key already in the table.
     * RESID is declared BIGINT not null.
     */
    private void createArchivalTable(String newTableName) throws Exception {

        long startTime = System.currentTimeMillis();
        String query = "create table "+AMSecurityUtil.matchTableNamePattern(newTableName)+
                " (ARCHIVEDTIME BIGINT,"
                + "RESID BIGINT not null,"
                + "DURATION integer not null,"
                + "ATTRIBUTEID integer not null,"
                + "MINVALUE BIGINT,"
                + "MAXVALUE BIGINT,"
                + "TOTAL BIGINT,"
                + "TOTALCOUNT BIGINT,"
                + "PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";

        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(query);
        } finally {
            closeStatement(stmt);
        }
        long endTime = System.currentTimeMillis();
        log("createArchivalTable", "Time taken: " + (endTime - startTime) + " ms :: Table Created: " + newTableName);
    }

    /**
     * On MSSQL the names go to sp_rename as bound parameters, unchanged. Elsewhere both names pass
     * through matchTableNamePattern into ALTER TABLE ... RENAME TO.
     */
    private void renameTableTo(String oldName, String newName) throws Exception {
        long startTime = System.currentTimeMillis();

        if(isMSSQL) {
            String query = "EXEC sp_rename ?, ?";

            PreparedStatement stmt = null;

            try {
                stmt = conn.getprepareStatement(query);

                stmt.setString(1, oldName);
                stmt.setString(2, newName);
                stmt.executeUpdate();
            } finally {
                closePreparedStatement(stmt);
            }
        } else {
            String query = "ALTER TABLE "+AMSecurityUtil.matchTableNamePattern(oldName)+" RENAME TO "+AMSecurityUtil.matchTableNamePattern(newName);

            Statement stmt = null;

            try {
                stmt = conn.createStatement();
                stmt.executeUpdate(query);
            } finally {
                closeStatement(stmt);
            }
        }
        long endTime = System.currentTimeMillis();
        log("renameTableTo", "Time taken: " + (endTime - startTime) + " ms :: Table Renamed: " + oldName + " -> " + newName);
    }

    /**
     * The in-memory status changes only after the insert succeeds. TEMP_TABLE stays unset until
     * updateTempTableName.
     */
    private void insertNewTableEntry() throws Exception {
        String query = "INSERT INTO AM_ARCHIVAL_TABLE_MIGRATION (TABLE_NAME, STATUS) VALUES (?, ?)";
        PreparedStatement stmt = null;

        try {
            stmt = conn.getprepareStatement(query);
            stmt.setString(1, tableName);
            stmt.setString(2, STATUS_INITIALIZED);
            stmt.executeUpdate();
            status = STATUS_INITIALIZED;
        } finally {
            closePreparedStatement(stmt);
        }
    }

    /**
     * The database row is written before the field, so a failed update leaves the in-memory status
     * at the old value, and that old value is what the log line shows as the source.
     */
    private void updateStatus(String status) throws Exception{
        String query = "UPDATE AM_ARCHIVAL_TABLE_MIGRATION SET STATUS = ? WHERE TABLE_NAME = ?";
        PreparedStatement stmt = null;

        try {
            stmt = conn.getprepareStatement(query);
            stmt.setString(1, status);
            stmt.setString(2, tableName);
            stmt.executeUpdate();
            log("updateStatus", "Updated status from " + this.status + " -> " + status);
            this.status = status;
        } finally {
            closePreparedStatement(stmt);
        }
    }

    /**
     * As with updateStatus, the field is set only after the UPDATE returns.
     */
    private void updateTempTableName(String tempTableName) throws Exception{
        String query = "UPDATE AM_ARCHIVAL_TABLE_MIGRATION SET TEMP_TABLE = ? WHERE TABLE_NAME = ?";
        PreparedStatement stmt = null;

        try{
            stmt = conn.getprepareStatement(query);
            stmt.setString(1, tempTableName);
            stmt.setString(2, tableName);
            stmt.executeUpdate();
            this.tempTableName = tempTableName;
        } finally {
            closePreparedStatement(stmt);
        }
    }

    /**
     * The parameter shadows the tableName field, so this drops exactly the table passed in.
     */
    private void dropTable(String tableName) throws Exception {
        String query = "DROP TABLE " + AMSecurityUtil.matchTableNamePattern(tableName);
        Statement stmt = null;

        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(query);
            log("dropTable", "Dropped table: " + tableName);
        } finally {
            closeStatement(stmt);
        }
    }

    /**
     * With no row the fields keep their defaults, ENTRY_NOT_FOUND and an empty temp name. A row
     * written by insertNewTableEntry has no TEMP_TABLE, so tempTableName reads as null until the
     * INITIALIZED block sets it again.
     */
    private void initValuesForCopy() throws Exception{
        String query = "SELECT TEMP_TABLE, STATUS FROM AM_ARCHIVAL_TABLE_MIGRATION WHERE TABLE_NAME = ?";
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
            stmt = conn.getprepareStatement(query);
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();
            if(rs.next()) {
                tempTableName = rs.getString(1);
                status = rs.getString(2);
            }
            log("initValuesForCopy", "Initialized values: tempTableName=" + tempTableName + ", status=" + status);
        } finally {
            closeResultSet(rs);
            closePreparedStatement(stmt);
        }
    }

    /**
     * Passing -1 means no upper bound. The result is -1 when no row qualifies, because MAX over no
     * rows is NULL. For times 300 and 200, a bound of 250 gives 200, and a bound of 200 gives -1.
     */
    private long getMaxArchivalTime(String tableName, long minimum) throws Exception {
        long value = -1;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            if(minimum == -1) {
                stmt = conn.getprepareStatement("SELECT MAX(ARCHIVEDTIME) FROM " + AMSecurityUtil.matchTableNamePattern(tableName));
            } else {
                stmt = conn.getprepareStatement("SELECT MAX(ARCHIVEDTIME) FROM " + AMSecurityUtil.matchTableNamePattern(tableName) + " WHERE ARCHIVEDTIME < ?");
                stmt.setLong(1, minimum);
            }
            rs = stmt.executeQuery();
            if(rs.next()) {
                value = rs.getLong(1);
                if(rs.wasNull()) {
                    value = -1;
                }
            }
        } finally {
            closeResultSet(rs);
            closePreparedStatement(stmt);
        }
        return value;
    }

    /**
     * Returns -1 for an empty table, which makes copyAllRows start from the source's newest time.
     */
    private long getMinArchivalTimeFromLiveTable(String tableName) throws Exception{
        String query = "SELECT MIN(ARCHIVEDTIME) FROM " + AMSecurityUtil.matchTableNamePattern(tableName);
        long value = -1;
        ResultSet rs = null;
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next()) {
                value = rs.getLong(1);
                if(rs.wasNull()) {
                    value = -1;
                }
            }
        } finally {
            closeResultSet(rs);
            closeStatement(stmt);
        }
        return value;
    }

    /**
     * DISTINCT keeps each resource once even when many attributes of its type point at the same
     * archival table.
     */
    private List<Long> getMonitorResourceIDs(String tableName) throws Exception{
        List<Long> resourceIDs = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.getprepareStatement("SELECT DISTINCT RESOURCEID FROM AM_ManagedObject AMO, AM_ATTRIBUTES ATTR, AM_ATTRIBUTES_EXT EXT, AM_ManagedResourceType MRT WHERE AMO.TYPE=ATTR.RESOURCETYPE AND ATTR.ATTRIBUTEID=EXT.ATTRIBUTEID AND MRT.RESOURCETYPE=AMO.TYPE AND ARCHIVEDDATA_TABLENAME=?");
            ps.setString(1, tableName);
            rs = ps.executeQuery();
            while(rs.next()) {
                resourceIDs.add(rs.getLong(1));
            }
        } finally {
            closeResultSet(rs);
            closePreparedStatement(ps);
        }
        return resourceIDs;
    }

    /**
     * Compares lower-cased names, so a differently cased table of the same name also counts as
     * existing.
     */
    private boolean isTableExists( String name) throws Exception {

        String query = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE lower(TABLE_NAME) = ?";
        boolean value = false;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.getprepareStatement(query);
            stmt.setString(1, name.trim().toLowerCase());
            rs = stmt.executeQuery();
            if(rs.next()) {
                value = true;
            }
        } finally {
            closeResultSet(rs);
            closePreparedStatement(stmt);
        }
        return value;
    }

    /**
     * Runs three size queries in turn. The first failure propagates, and every caller catches it.
     */
    private void logDBSizeInfo() throws Exception{
        log("logDBSizeInfo", "DB Size Info: Free Space: " + getFreeSpaceInDBServer() + " MB, DB Size: " + getSizeOfDB() + " MB, Logs Size: " + getSizeOfLogs() + " MB");
    }

    /**
     * Uses the pooled connection, so it works without an updater instance. Both COMPLETED and
     * ALREADY_BIGINT count as done; no row or any error yields false.
     */
    public static boolean isMigrationCompleted(String tableName) {
        String query = "SELECT STATUS FROM AM_ARCHIVAL_TABLE_MIGRATION WHERE TABLE_NAME = ?";
        boolean value = false;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();
            if(rs.next()) {
                String status = rs.getString(1);
                value = STATUS_COMPLETED.equals(status) || STATUS_ALREADY_BIGINT.equals(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }
        return value;
    }

    /**
     * True while any row holds another status. A row whose STATUS is NULL is not counted, since
     * NOT IN evaluates to unknown for NULL.
     */
    public static boolean isPendingMigrationsAvailable() {
        String query = "SELECT TABLE_NAME FROM AM_ARCHIVAL_TABLE_MIGRATION WHERE STATUS NOT IN ('COMPLETED', 'ALREADY_BIGINT')";
        boolean value = false;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = AMConnectionPool.getPreparedStatement(query);
            rs = stmt.executeQuery();
            if(rs.next()) {
                value = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }
        return value;
    }

    /**
     * When a row exists, only ALREADY_BIGINT answers true, so a table converted by startUpdate
     * (COMPLETED) returns false. With no row, a BIGINT column is recorded as ALREADY_BIGINT before
     * returning true. startUpdate has no block for that status and later passes through without
     * changes.
     */
    public static boolean isColumnAlreadyBigInt(String tableName) {
        String query = "SELECT STATUS FROM AM_ARCHIVAL_TABLE_MIGRATION WHERE TABLE_NAME = ?";
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();

            if(rs.next()) {
                String status = rs.getString(1);
                return STATUS_ALREADY_BIGINT.equals(status);
            }

            // Reached only when the table has no migration row yet.
            String colType = getColumnType(tableName, "resid");
            if(colType != null && colType.equalsIgnoreCase("bigint")) {
                String insertQuery = "INSERT INTO AM_ARCHIVAL_TABLE_MIGRATION (TABLE_NAME, STATUS) VALUES (?, ?)";
                PreparedStatement insertStmt = null;
                try {
                    insertStmt = AMConnectionPool.getPreparedStatement(insertQuery);
                    insertStmt.setString(1, tableName);
                    insertStmt.setString(2, STATUS_ALREADY_BIGINT);
                    insertStmt.executeUpdate();
                } finally {
                    AMConnectionPool.closePreparedStatement(insertStmt);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }

        return false;
    }

    /**
     * Returns null when the column is not found or the lookup fails.
     */
    private static String getColumnType(String tableName, String columnName) {
        String query = "SELECT DATA_TYPE FROM information_schema.columns WHERE lower(TABLE_NAME) = ? AND lower(COLUMN_NAME) = ?";
        String dataType = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setString(1, tableName.toLowerCase().trim());
            stmt.setString(2, columnName.toLowerCase().trim());
            rs = stmt.executeQuery();

            if(rs.next()) {
                dataType = rs.getString("DATA_TYPE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, stmt);
        }

        return dataType;
    }

    /**
     * Names are matched exactly, case included, against what startUpdate later removes.
     */
    public static void addTableToMigrationList(String tableName) {
        tablesToMigrate.add(tableName);
    }

    public static boolean isTableInMigrationList(String tableName) {
        return tablesToMigrate.contains(tableName);
    }

    /**
     * True until every registered table has been marked COMPLETED by startUpdate in this process.
     */
    public static boolean isMigrationInProgress() {
        return !tablesToMigrate.isEmpty();
    }

    /**
     * Closing failures are logged at debug level and never replace an exception already in flight.
     */
    private void closeResultSet(ResultSet rs) {
        if(rs != null) {
            try {
                rs.close();
            } catch (Exception e) {
                AMLog.debug("ArchivalTableIDTypeUpdater :: Exception while closing ResultSet: " + e.getMessage());
            }
        }
    }

    private void closeStatement(Statement stmt) {
        if(stmt != null) {
            try {
                stmt.close();
            } catch (Exception e) {
                AMLog.debug("ArchivalTableIDTypeUpdater :: Exception while closing Statement: " + e.getMessage());
            }
        }
    }

    private void closePreparedStatement(PreparedStatement ps) {
        if(ps != null) {
            try {
                ps.close();
            } catch (Exception e) {
                AMLog.debug("ArchivalTableIDTypeUpdater :: Exception while closing PreparedStatement: " + e.getMessage());
            }
        }
    }

    /**
     * Static, so all instances in the process share it. The first low-space call creates the
     * notification, and later calls pass this object to updateExistingOrPushNewNotification.
     */
    private static InAppNotification notifiedObject = null;
    private void notifyToFreeUpSpace(){
        InAppNotificationDetails notification = new InAppNotificationDetails();
        notification.setTitle("am.webclient.messages.secondarymo.migration.in.progress");
        notification.setContent("am.webclient.messages.secondarymo.migration.reports.diskspace.low");
        notification.setImagePath("/images/inapp_newsletter_icon.svg");
        List<String> roles = new ArrayList<>();
        // The notification goes to users in these five roles.
        roles.add(UserCreationUtil.ROLES.ADMIN.name());
        roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
        roles.add(UserCreationUtil.ROLES.USERS.name());
        roles.add(UserCreationUtil.ROLES.DELEGATEDADMIN.name());
        roles.add(UserCreationUtil.ROLES.OPERATOR.name());
        final InAppNotificationUserMappings NOTIFICATION_USER_MAPPINGS = new InAppNotificationUserMappings();
        NOTIFICATION_USER_MAPPINGS.setRoles(roles);

        if(notifiedObject == null){
            notifiedObject = InAppNotificationService.notifyAPMContinuously(InAppNotificationCode.SECONDARY_MO_MIGRATION_REPORT_TABLES,
                    InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK,
                    InAppNotificationUtil.InAppNotificationCategory.REPORTS,
                    notification,
                    NOTIFICATION_USER_MAPPINGS);
        }
        else{
            InAppNotificationService.updateExistingOrPushNewNotification(notifiedObject,
                    InAppNotificationCode.SECONDARY_MO_MIGRATION_REPORT_TABLES,
                    InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK,
                    InAppNotificationUtil.InAppNotificationCategory.REPORTS,
                    notification,
                    NOTIFICATION_USER_MAPPINGS);
        }
    }
}
