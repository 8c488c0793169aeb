/*
 * Copies one table's rows from a source connection into a SQL Server target table, with retries.
 * It picks either a plain copy or one that decrypts values in the source SELECT and re-encrypts
 * them in the target INSERT. performMigration runs migrateTableData and then hands each non-null
 * connection back to the connection manager, even when the copy fails. migrateTableData makes sure
 * the target table exists, empties it before each attempt and picks the plain or encrypted path
 * from the table's encrypted-column list. Each path then reads in one streamed pass or in
 * LIMIT/OFFSET pages, depending on whether the config marks the table as large, and commits the
 * target after every full batch. Both connections are shared by every method here and are released
 * only through the manager.
 */
package com.calvodex.appmanager.migration.dbmigration;

import com.microsoft.sqlserver.jdbc.SQLServerBulkCopy;
import com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions;
import com.microsoft.sqlserver.jdbc.SQLServerConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one table's migration state: the two connections, the helpers built from the config, and
 * the table name. After performMigration returns or throws, both connections have already been
 * handed back to the manager.
 */
public class MigrationTask {
    private Connection sourceConnection;
    private Connection targetConnection;
    private DBMigrationUtil dbMigUtil;
    private MigrationConfig config;
    private DatabaseConnectionManager dbConnectionManager;
    private EncryptionHelper encryptionHelper;
    private MigrationValidator validator;
    private String tableName;
    /**
     * These fixed type strings go only to DBMigrationUtil; the SQL built in this class uses
     * LIMIT/OFFSET, bytea and length() on the source side and SQLServerBulkCopy on the target
     * side.
     */
    private String sourceDBType = "pgsql";
    private String targetDBType = "mssql";

    public MigrationTask(Connection sourceConnection, Connection targetConnection, MigrationConfig config, String tableName, DatabaseConnectionManager dbConnectionManager) {
        this.config = config;
        this.dbConnectionManager = dbConnectionManager;
        // DBMigrationUtil receives the target connection before the source connection, but the
        // type strings in source-then-target order.
        this.dbMigUtil = new DBMigrationUtil(targetConnection, sourceConnection, sourceDBType, targetDBType);
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        this.encryptionHelper = new EncryptionHelper(config);
        this.validator = new MigrationValidator(dbConnectionManager, config);
        this.tableName = tableName;
    }

    /**
     * Any failure is rethrown unchanged. The finally block releases the connections on both
     * success and failure, so the caller must not use them after this returns.
     */
    public void performMigration() throws Exception {

        try {
            migrateTableData(tableName);

        } catch (Exception e) {
            throw e;
        } finally  {
            if(targetConnection != null) {
                dbConnectionManager.releaseTargetConnection(targetConnection);
            }
            if(sourceConnection != null) {
                dbConnectionManager.releaseSourceConnection(sourceConnection);
            }
        }

    }




    /**
     * Runs up to getRetryAttempts() attempts. With 3 attempts: attempt 1 fails and waits 1000 ms,
     * attempt 2 fails and waits 2000 ms, attempt 3 fails and throws with the last exception as
     * cause. If getRetryAttempts() is zero or negative the loop never runs, nothing is copied and
     * the method returns normally after restoring constraints.
     */
    private void migrateTableData(String tableName) throws Exception {
        long startTime = System.currentTimeMillis();
        int attempt = 0;
        boolean success = false;

        try {
            // Step 1: Ensure table exists in MSSQL by cloning a sibling table schema if needed
            if (!dbConnectionManager.createTableFromSiblingIfNeeded(tableName)) {
                throw new Exception("Table " + tableName + " does not exist in MSSQL and no sibling table found to clone schema from");
            }

            while (attempt < config.getRetryAttempts() && !success) {
                try {
                    attempt++;

                    // The target table is emptied before each attempt.
                    dbMigUtil.executeMSSQLUpdate("DELETE FROM " + tableName);
                    // Committing the delete on its own needs the target connection in
                    // manual-commit mode, because JDBC commit() throws in auto-commit mode. Every
                    // later commit in this class relies on the same mode.
                    targetConnection.commit();


                    // The lookup uses the lower-cased table name; an empty list sends the table
                    // down the plain path.
                    List<String> encryptedColumns = encryptionHelper.getEncryptedColumns(tableName.toLowerCase());

                    if (encryptedColumns.isEmpty()) {
                        // Plain data migration
                        MigrationLogs.log("Migrating Table " + tableName + " - migrating plain data");
                        migratePlainDataTable(tableName);
                    } else {
                        // Encrypted data migration
                        MigrationLogs.log("Migrating Table " + tableName + " - has " + encryptedColumns.size() + " encrypted columns: " + encryptedColumns);
                        migrateEncryptedDataTable(tableName, encryptedColumns);
                    }

                    success = true;
                    // The duration counts from before the first attempt, so it includes failed
                    // attempts and backoff waits. It is truncated to whole seconds, for example
                    // 4700 ms logs as 4s.
                    long duration = (System.currentTimeMillis() - startTime) / 1000;
                    MigrationLogs.log("Successfully migrated table: " + tableName + " (Duration: " + duration + "s)");

                } catch (Exception e) {
                    MigrationLogs.log("Attempt " + attempt + " failed for table " + tableName + ": " + e.getClass().getSimpleName() + " - " + e.getMessage());
                    try {
                        // Both connections are rolled back here; inserts already committed on
                        // the target are removed by the delete at the start of the next attempt.
                        sourceConnection.rollback();
                    } catch (Exception rollbackEx) {
                        // If source connection is already closed or invalid, just log and continue
                        MigrationLogs.log("Warning: sourceConnection rollback failed after attempt " + attempt + " for table " + tableName + ": " + rollbackEx.getMessage());
                    }
                    try {
                        // The target rollback sits in its own try so that a failed source rollback
                        // cannot skip it.
                        targetConnection.rollback();
                    } catch (Exception rollbackEx) {
                        MigrationLogs.log("Warning: targetConnection rollback failed after attempt " + attempt + " for table " + tableName + ": " + rollbackEx.getMessage());
                    }

                    // On the last allowed attempt the original exception is logged and wrapped as
                    // the cause. This ends the loop by throwing rather than through the success
                    // flag.
                    if (attempt >= config.getRetryAttempts()) {
                        MigrationLogs.logException((e));
                        MigrationLogs.log("Failed to migrate table " + tableName + " after " + config.getRetryAttempts() + " attempts");
                        throw new Exception("Migration failed for table " + tableName + " after " + config.getRetryAttempts() + " attempts", e);
                    } else {
                        // Wait before retry (linear backoff)
                        long waitTime = 1000L * attempt; // 1s, 2s, 3s...
                        MigrationLogs.log("Waiting " + waitTime + "ms before retry...");
                        // An interrupt while sleeping throws InterruptedException out of this
                        // catch block, which ends the retries; constraints are still restored in
                        // the outer finally.
                        Thread.sleep(waitTime);
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Ensure we restore constraints even after an exception/retry
            dbConnectionManager.restoreTableConstraints(tableName);
        }
    }

    /**
     * The bulk-copy flag takes precedence: when it is set, the large-table paging choice is never
     * consulted.
     */
    private void migratePlainDataTable(String tableName) throws Exception {
        if (config.isUseBulkCopy()) {
            migrateTableWithBulkCopyOrBatch(tableName);
        } else {
            List<String> columns = DBMigrationUtil.getAllColumns(sourceConnection, config, tableName);
            String columnList = String.join(", ", columns);
            // getDataFilterCondition is glued directly after the table name, so it must return
            // either an empty string or text that starts with a space, such as " WHERE ...".
            String selectQuery = "SELECT " + columnList + " FROM " + tableName+ config.getDataFilterCondition(tableName);
            String insertQuery = DBMigrationUtil.buildInsertQuery(sourceConnection, config, tableName);

            // Only the INSERT is sent to the query log; the SELECT is not logged on this path.
            MigrationLogs.logQuery(tableName + " --> Insert query: " + insertQuery);

            if (config.isLargerTable(tableName)) {
                migratePlainDataWithBatching(tableName, selectQuery, insertQuery);
            } else {
                migratePlainDataBulk(tableName, selectQuery, insertQuery);
            }
        }

    }

    /**
     * Decryption happens inside the source SELECT and encryption inside the target INSERT, so rows
     * travel between the two connections as plain values bound by parameter.
     */
    private void migrateEncryptedDataTable(String tableName, List<String> encryptedColumns) throws Exception {
        String selectQuery = buildDecryptSelectQuery(tableName, encryptedColumns);
        String insertQuery = buildEncryptInsertQuery(tableName, encryptedColumns);


        if (config.isLargerTable(tableName)) {
            migrateEncryptedDataWithBatching(tableName, selectQuery, insertQuery);

        } else {
            migrateEncryptedDataBulk(tableName, selectQuery, insertQuery);
        }
    }

    /**
     * Pages through the source with totalRows taken from the config, not from a live count; rows
     * beyond that count are never read, and a count of zero skips the loop. For example, 2500 rows
     * with a batch size of 1000 read at offsets 0, 1000 and 2000, logging 40.00%, 80.00% and
     * 100.00%.
     */
    private void migratePlainDataWithBatching(String tableName, String selectQuery, String insertQuery) throws Exception {
        long totalRows = config.getTableRowCount(tableName);
        int batchSize = config.getBatchSize();
        long offset = 0;

        try {
            while (offset < totalRows) {
                // ORDER BY 1 sorts on the first selected column so that successive OFFSET windows
                // walk the rows in a fixed order. The filter condition comes before this text, so
                // it must not carry its own ORDER BY or LIMIT.
                String pagedSelectQuery = selectQuery + " ORDER BY 1 LIMIT " + batchSize + " OFFSET " + offset;
                PreparedStatement selectStmt = null;
                try {
                    selectStmt = sourceConnection.prepareStatement(pagedSelectQuery);

                    ResultSet rs = null;
                    PreparedStatement insertStmt = null;
                    try {
                        rs = selectStmt.executeQuery();
                        // Auto-commit is switched off on every page so that the commits below mark
                        // the transaction boundaries.
                        targetConnection.setAutoCommit(false);
                        insertStmt = targetConnection.prepareStatement(insertQuery);
                        int batchCount = 0;
                        while (rs.next()) {
                            DBMigrationUtil.setPlainParameters(insertStmt, rs);
                            insertStmt.addBatch();
                            batchCount++;
                            // A page holds at most batchSize rows, so this flush fires at most
                            // once, on a full page's last row. A short final page, such as 500
                            // rows of 1000, is flushed by the remainder check instead. A batch
                            // size of zero makes these modulo checks throw ArithmeticException.
                            if (batchCount % config.getBatchSize() == 0) {
                                insertStmt.executeBatch();
                                targetConnection.commit();
                                insertStmt.clearBatch();

                            }
                        }
                        if (batchCount % config.getBatchSize() != 0) {
                            insertStmt.executeBatch();
                            targetConnection.commit();

                        }
                        // The offset moves by the page size whatever number of rows the page
                        // actually returned.
                        offset += batchSize;
                        // Inside the loop totalRows is positive, so the division is safe; Math.min
                        // caps the last page's figure at 100%.
                        double progress = (double) Math.min(offset, totalRows) / totalRows * 100;
                        MigrationLogs.log(String.format(
                                "Table %s: %.2f%% complete (%d/%d rows)",
                                tableName, progress, Math.min(offset, totalRows), totalRows));
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        if (rs != null) {
                            rs.close();
                        }
                        if (insertStmt != null) {
                            insertStmt.close();

                        }
                    }
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (selectStmt != null) {
                        selectStmt.close();

                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Streams the whole table into the target. SQLServerBulkCopy is used when the target
     * connection is a SQLServerConnection instance. Any other connection, including a pool wrapper
     * that is not such an instance, falls back to batched prepared inserts.
     */
    public void migrateTableWithBulkCopyOrBatch(String tableName) throws Exception {
        List<String> columns = DBMigrationUtil.getAllColumns(sourceConnection, config, tableName);
        String columnList = String.join(", ", columns);
        String selectWithColumns = "SELECT " + columnList + " FROM " + tableName;

        PreparedStatement explicitSelectStmt = null;
        ResultSet rs = null;
        try {
            explicitSelectStmt = sourceConnection.prepareStatement(selectWithColumns);
            // The fetch size asks the source driver to return rows in chunks rather than loading
            // the whole table into memory at once.
            explicitSelectStmt.setFetchSize(config.getFetchSize());
            rs = explicitSelectStmt.executeQuery();
            if (targetConnection instanceof SQLServerConnection) {
                SQLServerBulkCopy bulkCopy = new SQLServerBulkCopy((SQLServerConnection) targetConnection);
                try {
                    bulkCopy.setDestinationTableName(tableName);
                    SQLServerBulkCopyOptions options = new SQLServerBulkCopyOptions();
                    options.setBatchSize(config.getBatchSize());
                    // With keepIdentity false the target generates its own identity values rather
                    // than taking the source's values, and with checkConstraints true the target's
                    // constraints are enforced during the copy.
                    options.setKeepIdentity(false);
                    options.setCheckConstraints(true);
                    bulkCopy.setBulkCopyOptions(options);
                    // Columns are mapped by identical name, so target column order need not match,
                    // but every source column name must exist in the target table.
                    for (String columnName : columns) {
                        bulkCopy.addColumnMapping(columnName, columnName);
                    }
                    bulkCopy.writeToServer(rs);
                    targetConnection.commit();
                } catch (Exception e) {
                    MigrationLogs.logException(e);
                    throw e;
                } finally {
                    if (bulkCopy != null) {
                        bulkCopy.close();

                    }
                }
            } else {
                String insertQuery = DBMigrationUtil.buildInsertQuery(sourceConnection, config, tableName);
                PreparedStatement insertStmt = null;
                try {
                    insertStmt = targetConnection.prepareStatement(insertQuery);
                    int batchCount = 0;
                    long totalRows = 0;
                    while (rs.next()) {
                        DBMigrationUtil.setPlainParameters(insertStmt, rs);
                        insertStmt.addBatch();
                        batchCount++;
                        totalRows++;
                        // batchCount and totalRows grow together, so a progress line is logged
                        // after each full batch, for example at 500 and 1000 rows with a batch of
                        // 500. The final partial batch is committed without a log line.
                        if (batchCount % config.getBatchSize() == 0) {
                            insertStmt.executeBatch();
                            targetConnection.commit();
                            insertStmt.clearBatch();
                            MigrationLogs.log(String.format(
                                    "Table %s: %d rows migrated",
                                    tableName, totalRows));
                        }
                    }
                    if (batchCount % config.getBatchSize() != 0) {
                        insertStmt.executeBatch();
                        targetConnection.commit();
                    }
                } catch (Exception e) {
                    MigrationLogs.logException(e);
                    throw e;
                } finally {
                    if (insertStmt != null) {
                        insertStmt.close();

                    }
                }
            }
        } catch (Exception e) {
            MigrationLogs.logException(e);
            throw e;
        } finally {
            // JDBC closes a statement's open result set when the statement itself closes, so the
            // later rs.close() normally has nothing left to do. Any error it raises is printed
            // rather than thrown.
            if (explicitSelectStmt != null) {
                explicitSelectStmt.close();

            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like the plain paging method but does not switch auto-commit off itself, so it depends
     * on the target already being in manual-commit mode. Values are bound as they come from the
     * SELECT, since the encryption sits in the INSERT SQL.
     */
    private void migrateEncryptedDataWithBatching(String tableName, String selectQuery, String insertQuery) throws Exception {
        long totalRows = config.getTableRowCount(tableName);
        int batchSize = config.getBatchSize();
        long offset = 0;
        while (offset < totalRows) {
            String pagedSelectQuery = selectQuery +
                    " ORDER BY 1" +
                    " LIMIT " + batchSize +
                    " OFFSET " + offset;
            PreparedStatement selectStmt = null;
            ResultSet rs = null;
            PreparedStatement insertStmt = null;
            try {
                selectStmt = sourceConnection.prepareStatement(pagedSelectQuery);
                rs = selectStmt.executeQuery();
                insertStmt = targetConnection.prepareStatement(insertQuery);
                int batchCount = 0;
                while (rs.next()) {
                    DBMigrationUtil.setPlainParameters(insertStmt, rs);
                    insertStmt.addBatch();
                    batchCount++;
                    if (batchCount % config.getBatchSize() == 0) {
                        insertStmt.executeBatch();
                        targetConnection.commit();
                        insertStmt.clearBatch();
                    }
                }
                if (batchCount % config.getBatchSize() != 0) {
                    insertStmt.executeBatch();
                    targetConnection.commit();
                }
                // The offset advances by the page size, and the progress line is tagged as an
                // encrypted table.
                offset += batchSize;
                double progress = (double) Math.min(offset, totalRows) / totalRows * 100;
                MigrationLogs.log(String.format(
                        "Encrypted Table %s: %.2f%% complete (%d/%d rows)",
                        tableName, progress, Math.min(offset, totalRows), totalRows));
            } catch (Exception e) {
                throw e;
            } finally {
                if (rs != null) rs.close();
                if (selectStmt != null) selectStmt.close();
                if (insertStmt != null) insertStmt.close();
            }
        }
    }

    /**
     * Reads the filtered table in one streamed query and flushes every batchSize rows. batchCount
     * is never reset, so the final log line reports the total number of rows copied.
     */
    private void migratePlainDataBulk(String tableName, String selectQuery, String insertQuery) throws Exception {
        PreparedStatement selectStmt = null;
        try {
            selectStmt = sourceConnection.prepareStatement(selectQuery);
            selectStmt.setFetchSize(config.getFetchSize());
            ResultSet rs = null;
            PreparedStatement insertStmt = null;
            try {
                rs = selectStmt.executeQuery();
                insertStmt = targetConnection.prepareStatement(insertQuery);
                int batchCount = 0;
                while (rs.next()) {
                    DBMigrationUtil.setPlainParameters(insertStmt, rs);
                    insertStmt.addBatch();
                    batchCount++;
                    if (batchCount % config.getBatchSize() == 0) {
                        insertStmt.executeBatch();
                        targetConnection.commit();
                        insertStmt.clearBatch();
                    }
                }
                if (batchCount % config.getBatchSize() != 0) {
                    insertStmt.executeBatch();
                    targetConnection.commit();
                }
                MigrationLogs.log(String.format(
                        "Table %s: %d rows migrated",
                        tableName, batchCount));
            } catch (Exception e) {
                throw e;
            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (insertStmt != null) {
                    insertStmt.close();

                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (selectStmt != null) {
                selectStmt.close();

            }
        }
    }

    /**
     * Tables listed in getTableWithBytesData are copied through the prepared insertQuery with a
     * byte-aware setter. Every other table gets a literal INSERT built per row and batched on a
     * plain Statement, where insertQuery is not used. The local connection variables shadow the
     * fields, and closeConnection stays false, so neither connection is closed here.
     */
    private void migrateEncryptedDataBulk(String tableName, String selectQuery, String insertQuery) throws Exception {
        Connection sourceConnection = this.sourceConnection;
        Connection targetConnection = this.targetConnection;
        boolean closeConnection = false;
        List<String> allColumns = DBMigrationUtil.getAllColumns(sourceConnection, config, tableName);
        List<String> encryptedColumns = encryptionHelper.getEncryptedColumns(tableName.toLowerCase());

        // This map lookup uses the table name as given, while the encrypted-column lookup
        // lower-cases it, so the two can disagree on case.
        boolean goWithPreparedStatment = config.getTableWithBytesData().containsKey(tableName);
        MigrationLogs.log("MigrationManager.migrateEncryptedDataBulk() :: The table encrypted columns stored as bytes for tablename "+tableName+" is "+ goWithPreparedStatment);
        if (goWithPreparedStatment) {
            PreparedStatement selectPreparedStmt = null;
            ResultSet rs1 = null;
            PreparedStatement insertPreparedStmt = null;
            try {
                selectPreparedStmt = sourceConnection.prepareStatement(selectQuery);
                rs1 = selectPreparedStmt.executeQuery();
                insertPreparedStmt = targetConnection.prepareStatement(insertQuery);
                int batchCount = 0;
                while (rs1.next()) {

                    if(config.getTableWithBytesData().containsKey(tableName)) {
                        DBMigrationUtil.setPlainParametersForByteaColumnWithBytes(insertPreparedStmt, rs1, encryptedColumns);
                    }else{
                        DBMigrationUtil.setPlainParameters(insertPreparedStmt, rs1);
                    }
                    insertPreparedStmt.addBatch();
                    batchCount++;
                    // This path uses a fixed batch of 500 rows instead of the configured size:
                    // 1234 rows flush at 500 and 1000, and the remainder check flushes the last
                    // 234.
                    if (batchCount % 500 == 0) {
                        insertPreparedStmt.executeBatch();
                        targetConnection.commit();
                        insertPreparedStmt.clearBatch();
                    }
                }
                if (batchCount % 500 != 0) {
                    insertPreparedStmt.executeBatch();
                    targetConnection.commit();
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (rs1 != null) rs1.close();
                if (insertPreparedStmt != null) insertPreparedStmt.close();
                if (selectPreparedStmt != null) selectPreparedStmt.close();
                if (closeConnection) {
                    if (sourceConnection != null) sourceConnection.close();
                    if (targetConnection != null) targetConnection.close();
                }
            }
        } else {
            PreparedStatement selectStmt = null;
            ResultSet rs = null;
            Statement insertStmt = null;
            try {
                selectStmt = sourceConnection.prepareStatement(selectQuery);
                rs = selectStmt.executeQuery();
                insertStmt = targetConnection.createStatement();
                int batchCount = 0;
                while (rs.next()) {
                    // The SQL is built from the result set's current row, with the encryption
                    // helper supplied to the builder, so every batched entry is a complete
                    // statement of its own.
                    String sql = DBMigrationUtil.buildConcreteInsertSql(tableName, allColumns, encryptedColumns, rs, encryptionHelper);
                    insertStmt.addBatch(sql);
                    batchCount++;
                    if (batchCount % 500 == 0) {
                        insertStmt.executeBatch();
                        targetConnection.commit();
                        insertStmt.clearBatch();
                    }
                }
                if (batchCount % 500 != 0) {
                    insertStmt.executeBatch();
                    targetConnection.commit();
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (rs != null) rs.close();
                if (insertStmt != null) insertStmt.close();
                if (selectStmt != null) selectStmt.close();
            }
        }
    }

    /**
     * Builds the source SELECT. Each encrypted column becomes a CASE that yields NULL for null or
     * zero-length values and otherwise the decrypt expression, aliased back to the column's own
     * name. Other columns are selected as they are, in getAllColumns order.
     */
    private String buildDecryptSelectQuery(String tableName, List<String> encryptedColumns) throws SQLException {
        StringBuilder query = new StringBuilder("SELECT ");
        List<String> allColumns = DBMigrationUtil.getAllColumns(sourceConnection, config, tableName);
        List<String> selectColumns = new ArrayList<>();
        StringBuilder encryptAlgoBuilder = new StringBuilder();

        for (String column : allColumns) {
            // The match is exact, so encrypted-column names must have the same case as those
            // returned by getAllColumns.
            if (encryptedColumns.contains(column)) {

                String dataType = "bytea";
                // Encrypted columns default to bytea. A column listed under this table in
                // getTableColumnKeys, compared in lower case, is decrypted as the configured
                // string type instead.
                if (config.getTableColumnKeys().containsKey(tableName) && config.getTableColumnKeys().get(tableName).contains(column.toLowerCase())) {
                   dataType = config.getStringDataType();
                }

                String decryptExpression = encryptionHelper.buildPgsqlDecryptExpression(tableName, column, dataType);

                // For an encrypted column c this produces text of the form " CASE WHEN c IS NULL
                // OR length(c) = 0 THEN NULL ELSE <decrypt expression> END AS c".
                selectColumns.add(encryptAlgoBuilder
                        .append(" CASE ")
                        .append("WHEN ").append(column).append(" IS NULL ")
                        .append("OR length(").append(column).append(") = 0 ")
                        .append("THEN NULL ")
                        .append("ELSE ").append(decryptExpression)
                        .append(" END AS ").append(column)
                        .toString());

                // The builder is replaced after each use; otherwise the next encrypted column's
                // CASE would be appended to the previous one's text.
                encryptAlgoBuilder = new StringBuilder();
            } else {
                selectColumns.add(column);
            }
        }
        query.append(String.join(", ", selectColumns));
        query.append(" FROM ").append(tableName);
        // The filter condition follows the table name with no separator, and the finished query is
        // logged before it is returned.
        query.append(config.getDataFilterCondition(tableName));
        MigrationLogs.log(query.toString());
        return query.toString();
    }

    /**
     * Builds an INSERT listing every source column with one placeholder each, so parameters are
     * bound by position in SELECT order. Encrypted columns wrap their placeholder in the encrypt
     * expression. With columns a and b, where only b is encrypted, the result is "INSERT INTO t
     * (a, b) VALUES (?, <encrypt expression around ?>)".
     */
    private String buildEncryptInsertQuery(String tableName, List<String> encryptedColumns) throws SQLException {
        List<String> allColumns = DBMigrationUtil.getAllColumns(sourceConnection, config, tableName);
        StringBuilder query = new StringBuilder("INSERT INTO ");
        query.append(tableName).append(" (");
        query.append(String.join(", ", allColumns));
        query.append(") VALUES (");
        String dataType = null;
        // The encrypt expression gets "TEXT" as its type only for a table named externalkeys, in
        // any case; for all other tables it gets null.
        if (("externalkeys").equalsIgnoreCase(tableName)) {
            dataType = "TEXT";
        }

        List<String> valueColumns = new ArrayList<>();
        for (String column : allColumns) {
            if (encryptedColumns.contains(column)) {
                String encryptExpression = encryptionHelper.buildMssqlEncryptExpression("?", dataType);
                valueColumns.add(encryptExpression);
            } else {
                valueColumns.add("?");
            }
        }
        query.append(String.join(", ", valueColumns));
        query.append(")");
        return query.toString();
    }

    /**
     * Checks row counts first and then data integrity; the success line is logged only if neither
     * check throws.
     */
    private void validateMigration() throws Exception {
        validator.validateRowCounts();
        validator.validateDataIntegrity();
        MigrationLogs.log("Migration validation completed successfully!");
    }


}
