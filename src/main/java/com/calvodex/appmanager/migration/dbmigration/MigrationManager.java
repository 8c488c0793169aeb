/*
 * Copies a PostgreSQL database into SQL Server in one run driven by migrate(). It first reads the
 * DBPOLL "RESOURCES" key into the config, then opens both connections. From there it either
 * handles a named set of tables or runs the full sequence: dynamic-table schema creation, DBPOLL
 * key re-encryption, data copy and validation. Data copy sorts tables into ordinary,
 * identity-insert and large non-identity groups, with foreign keys disabled around all three.
 * Encrypted columns are decrypted inside the PostgreSQL SELECT and re-encrypted inside the SQL
 * Server INSERT. Every stage adds failures to one shared failedTables list, which migrate() logs
 * in its finally block before closing connections.
 */
package com.calvodex.appmanager.migration.dbmigration;

import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.StartUtil;
import com.microsoft.sqlserver.jdbc.SQLServerBulkCopy;
import com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions;
import com.microsoft.sqlserver.jdbc.SQLServerConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Main migration manager class responsible for orchestrating the entire migration process.
 * This class handles schema migration, data migration, and validation.
 */
public class MigrationManager  {
    /**
     * Shared settings object; loadEncryptionKey writes the decrypted key into it, and the key,
     * constants key, batch sizes and table groupings are then read from it by nearly every method
     * here.
     */
    private MigrationConfig config;
    /**
     * Supplies the main PostgreSQL and SQL Server connections plus borrowed source/target
     * connections, which the copy methods must hand back through
     * releaseSourceConnection/releaseTargetConnection.
     */
    private DatabaseConnectionManager connectionManager;
    /**
     * Produces the CREATE TABLE text used by migrateSchema for one table at a time.
     */
    private SchemaMapper schemaMapper;
    /**
     * Reports which columns of a table are encrypted and builds the SQL decrypt and encrypt
     * expressions embedded in the generated queries.
     */
    private EncryptionHelper encryptionHelper;
    /**
     * Runs the row-count and integrity checks, and only at the end of a full migration.
     */
    private MigrationValidator validator;
    /**
     * Tracks progress for one stage at a time; each stage calls reset, then setTotalTables, then
     * increments per table, so the counts restart at every stage.
     */
    private ProgressMonitor progressMonitor;
    
    // Thread-safe list to track tables that failed to migrate
    private final List<String> failedTables = Collections.synchronizedList(new ArrayList<>());

    /**
     * Builds every helper from the same config. The connection manager is created first because
     * the schema mapper and validator both take it, so all of them share one set of connections.
     */
    public MigrationManager(MigrationConfig config) {
        this.config = config;
        this.connectionManager = new DatabaseConnectionManager(config);
        this.schemaMapper = new SchemaMapper(connectionManager, config);
        this.encryptionHelper = new EncryptionHelper(config);
        this.validator = new MigrationValidator(connectionManager, config);
        this.progressMonitor = new ProgressMonitor();
    }
    
    /**
     * Main method to start the migration process.
     * Loads encryption key directly using connection and handles key table migration.
     */
    public void migrate() throws Exception {
        // Runs before the try block, so config.getEncryptionKey() is set before any DBPOLL or
        // encrypted-column work. A failure here leaves migrate() directly, without reaching the
        // finally that closes connections. If no RESOURCES row exists, the key is left as the
        // config already held it.
        loadEncryptionKey();

        logMigrationProperties();
        MigrationLogs.log("Starting PostgreSQL to MSSQL migration...");

        try {
            connectionManager.openConnections();
            // The same dynamic table list is saved to DynamicTables.txt and later used for
            // case-sensitive contains() checks in the specific-table branch and as the schema list
            // in the full branch.
            List<String> dynamicTables = connectionManager.getDynamicTableList();
            config.writeTablesToFile(dynamicTables,"DynamicTables.txt");
            // Index definitions are loaded only when the config holds dynamic tables;
            // migrateSchema later reads them through config.isIndexExist and getIndexDetails.
            if(!config.getDynamicTables().isEmpty()) {
                connectionManager.loadDynamicTablesIndex();
            }
            // Check if this is a specific migration (not full migration)
            if (config.getMigrationFilter()!=null && (config.getMigrationFilter() == null || "specific".equals(config.getMigrationFilter()))) {
                // This branch runs only when the migration filter equals "specific"; a null filter
                // or any other value takes the full migration path below.
                ArrayList<String> givenTables = config.getGivenSpecificTables();
                MigrationLogs.log("Encryption key loaded from DBPOLL table.");

                // A null or empty table list throws, and the outer catch logs and rethrows it, so
                // a specific run with no tables fails outright.
                if (givenTables != null && !givenTables.isEmpty()) {
                    // Validate tables and check for key table (DBPoll)
                connectionManager.validateSpecificTables(givenTables);

                    // The list read here comes from the config after validateSpecificTables has
                    // run, not from givenTables directly. Each name gets at most one per-table
                    // step before the single data pass that follows.
                    if(config.getSpecificTables().size() > 0) {
                        for (String tableName :config.getSpecificTables()) {
                            // DBPOLL is matched case-insensitively and migrated through
                            // migrateKeyTable. The dynamic-table test that follows is
                            // case-sensitive, and the encrypted-column test lowercases the name
                            // first.
                            if ("DBPOLL".equalsIgnoreCase(tableName)) {
                                MigrationLogs.log("Migrating key table (DBPoll) ...");
                                migrateKeyTable();
                            } else if(dynamicTables.contains(tableName)) {
                                MigrationLogs.log("Migrating schema (Dynamic Table) : " + tableName);
                                // A dynamic table has its target table dropped and recreated. A
                                // false result means the schema step failed, and the table is
                                // recorded as failed.
                                if (!migrateSchema(tableName)) {
                                    failedTables.add(tableName);
                                    MigrationLogs.log("MigrationManager :migrate :Failed to migrate schema for table " + tableName);
                                }
                            } else if (encryptionHelper.hasEncryptedColumns(tableName.toLowerCase())) {
                                // For tables with encrypted columns the key is reloaded only when
                                // none is held yet; otherwise nothing table-specific is done
                                // before migrateData.
                                if(config.getEncryptionKey() == null) {
                                    MigrationLogs.log("Migrating schema (Dynamic Table with encrypted columns) : " + tableName);
                                    loadEncryptionKey();
                                    MigrationLogs.log("Encryption key loaded from DBPOLL table.");
                                }
                            }
                        }
                        // Runs once after the loop; migrateData works from
                        // connectionManager.getTableList() and skips anything already in
                        // failedTables.
                        migrateData();
                    }
                } else {
                    throw new Exception("No tables specified for specific migration.");
                }
            }
            else {
                // Full migration: schema, then identity setup, then keys, then data, then
                // validation. Schema must come first because migrateData deletes from and inserts
                // into the recreated tables.
                StartUtil.printStr("\nMigrating schema (Dynamic Tables)..."); // No I18N
                // Only dynamic tables get their schema recreated here. An empty list throws and
                // aborts the whole run.
                migrateSchema(dynamicTables);

                //Handle identity fields so that identity fields and its values are carried over
                connectionManager.loadIdentityInsertTables();
                
                StartUtil.printStr("\nSchema migration completed."); // No I18N
                StartUtil.printStr("\n---------------------------------------------------"); // No I18N
                StartUtil.printStr("\nMigrating key table..."); // No I18N
                // Keys are migrated after the schema so that DBPOLL rows are inserted into the
                // target table as it stands after schema migration.
                migrateKeyTable();

                StartUtil.printStr("\nMigrating data..."); // No I18N
                // Copies every table's rows. Per-table failures are collected in failedTables
                // rather than thrown, so validation below still runs.
                migrateData();

                // Ends any open read transaction on the PostgreSQL connection and commits pending
                // work on the SQL Server connection before validation reads it. Errors are ignored
                // so that validation still runs.
                try { connectionManager.getPgsqlConnection().rollback(); } catch (Exception ignore) {}
                try { connectionManager.getMssqlConnection().commit(); } catch (Exception ignore) {}
                StartUtil.printStr("\nValidating migration..."); // No I18N
               // Validation happens only on the full path; a specific-table run ends after
               // migrateData.
               validateMigration();
            }
            MigrationLogs.log("Migration process completed.");

        } catch (Exception e) {
            // The exception is logged and printed, then rethrown to the caller after the finally
            // block runs.
            MigrationLogs.logException(e);
            e.printStackTrace();
            throw e;
        } finally {
            // Failed tables are written to the failure log whether the run succeeded or threw, and
            // only then are the connections closed.
            if(!failedTables.isEmpty()) {
                for (String tableName : failedTables) {
                    MigrationLogs.logFailuretable("Failed to migrate table: " + tableName);
                }
            }
            // Runs after both success and failure of the try block, so connections are closed even
            // when a stage throws.
            connectionManager.closeConnections();
     
        }
    }


  


    /**
     * Loads the encryption key directly from the DBPOLL table using the connection.
     */
    private void loadEncryptionKey() throws Exception {
        // Reads the RESOURCES row of DBPOLL and stores its decrypted value as the run's encryption
        // key. getValueForReport re-queries the row by KEYSTRING and decrypts it in SQL, using the
        // constants key as the passphrase for RESOURCES.
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            // Only the first matching row is used; with no match, setEncryptionKey is never
            // called.
            stmt = connectionManager.getPgsqlConnection().prepareStatement("SELECT * FROM DBPOLL where KEYSTRING='RESOURCES'");
            rs = stmt.executeQuery();
            if (rs.next()) {
                // VALUESTRING and KEYSTRING are passed in that order; getValueForReport looks the
                // row up again by the second argument.
                String encryptionKey = getValueForReport(rs.getString("VALUESTRING"),rs.getString("KEYSTRING"));
                config.setEncryptionKey(encryptionKey);
            }
        } catch (Exception ex) {
            // Any failure, including a decryption failure rethrown by getValueForReport for
            // RESOURCES, stops the migration.
            MigrationLogs.logException(ex);
            throw ex;
        } finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { }
            try { if (stmt != null) stmt.close(); } catch (Exception e) { }
        }
    }

    /**
     * Migrates the key table that contains encrypted keys.
     * Retrieves encrypted key values from DBPOLL table and directly inserts them 
     * into the MSSQL DBPOLL table.
     */
    private void migrateKeyTable() throws Exception {
        // Rewrites the SQL Server DBPOLL table from the PostgreSQL one. Every key is decrypted on
        // the source side, the target table is truncated, and each key is reinserted, re-encrypted
        // with EncryptByPassPhrase. RESOURCES uses the constants key as the passphrase; every
        // other key uses the run's encryption key.
        ResultSet rs = null;
        ResultSet rs1 = null;
        PreparedStatement stmt = null;
        PreparedStatement pstmt1 = null;

        // Gathers key names and decrypted values. The map's iteration order is unspecified, which
        // is harmless because all inserts follow a single truncate.
        HashMap<String, String> keyValues = new HashMap<>();

        try {
            
        String encryptionKey = config.getEncryptionKey();
        // RESOURCES is taken from the config rather than decrypted again, since loadEncryptionKey
        // already did that at startup.
        if(encryptionKey != null && !encryptionKey.isEmpty()) {
            keyValues.put("RESOURCES", encryptionKey);
        }else {
            MigrationLogs.log("MigrationManager :migrateKeyTable :Skipping key 'RESOURCES' - decrypted value is null/empty.");
        }
           
          // Query for key table
          pstmt1 = connectionManager.getPgsqlConnection().prepareStatement("SELECT * FROM DBPOLL where KEYSTRING!='RESOURCES'");
          // Returns every DBPOLL row except RESOURCES, each then decrypted individually.
          rs1 = pstmt1.executeQuery();
          while (rs1.next()) {
              String key = rs1.getString("KEYSTRING");
              // A null result means getValueForReport skipped the key after a non-fatal decryption
              // error; such keys are logged and left out of the target table.
              String value = getValueForReport(rs1.getString("VALUESTRING"),rs1.getString("KEYSTRING"));
              if(value != null && !value.isEmpty()) {
                keyValues.put(key, value);
              } else {
                MigrationLogs.log("MigrationManager :migrateKeyTable :Skipping key '" + key + "' - decrypted value is null/empty.");
              }
          }

            // With nothing to insert, the target DBPOLL is not truncated and keeps its existing
            // rows.
            if (!keyValues.isEmpty()) {
                MigrationLogs.log("Inserting key-value pairs into MSSQL DBPOLL table...");                
                 // Truncating first makes a re-run replace the keys instead of adding duplicate
                 // KEYSTRING rows.
                 connectionManager.executeMSSQLUpdate("TRUNCATE TABLE DBPOLL");

                for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                    // Quotes are doubled because names and values are pasted into SQL text; for
                    // example, a value of ab'c becomes 'ab''c' inside the statement.
                    String keyName = entry.getKey().replace("'", "''");
                    String value;
                    // The passphrase variable is reassigned per entry, so each row is encrypted
                    // with the passphrase that matches its key type.
                    if("RESOURCES".equals(entry.getKey())) {
                        //key value will be stored as string
                        encryptionKey = config.getConstantsKey().replace("'", "''");

                        // When the master key comes from a file, the raw key is stored; otherwise
                        // it is first wrapped with AMEncryption.encrypt, mirroring the
                        // AMEncryption.decrypt step in getValueForReport.
                        if(config.isMasterKeyFromFile()) {
                            value = config.getEncryptionKey().replace("'", "''");
                        } else {
                        value = AMEncryption.encrypt(config.getEncryptionKey()).replace("'", "''");
                        }
                    } else {
                        // Every key other than RESOURCES is encrypted under the run's encryption
                        // key, so reading it back requires first recovering RESOURCES with the
                        // constants key.
                        encryptionKey = config.getEncryptionKey().replace("'", "''");
                        value = String.valueOf(entry.getValue()).replace("'", "''");
                    }                   
                    // For example, key K, passphrase P and value V produce INSERT INTO DBPOLL
                    // (KEYSTRING, VALUESTRING) VALUES ('K', EncryptByPassPhrase('P', 'V')).
                    String insertQuery = "INSERT INTO DBPOLL (KEYSTRING, VALUESTRING) VALUES ('" + keyName + "', EncryptByPassPhrase('" + encryptionKey + "', '" + value + "'))";

                    try{
                        // One failed insert rethrows and ends the method, leaving the target
                        // DBPOLL holding only the keys inserted before it.
                        connectionManager.executeMSSQLUpdate(insertQuery);
                    }catch(Exception e){
                        MigrationLogs.logException(e);
                        throw e;
                    } finally {
                        // This cleanup closes the source result set and statement after each
                        // insert. The loop iterates the map, not the result set, so the remaining
                        // inserts still run; the outer finally closes them again and ignores
                        // errors.
                        try { if (rs != null) rs.close(); } catch (Exception e) { }
                        try { if (rs1 != null) rs1.close(); } catch (Exception e) { }
                        if (stmt != null) try { stmt.close(); } catch (Exception e) {}
                        if (pstmt1 != null) try { pstmt1.close(); } catch (Exception e) {}
                    }
                }
            }
        } catch (Exception ex) {
            MigrationLogs.logException(ex);
            throw ex;
        } finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { }
            try { if (rs1 != null) rs1.close(); } catch (Exception e) { }
            if (stmt != null) try { stmt.close(); } catch (Exception e) {}
            if (pstmt1 != null) try { pstmt1.close(); } catch (Exception e) {}
        }
    }

    /**
     * Returns the decrypted VALUESTRING for the DBPOLL row named keyName. The decryption is done
     * in a PostgreSQL expression, with the constants key for RESOURCES and the run's key
     * otherwise. Keys not listed as string-encoded then get a second AMEncryption.decrypt pass
     * unless the master key came from a file. On error it rolls back, then either rethrows or
     * returns null; callers treat null as "skip this key".
     */
    private String getValueForReport(String key, String keyName) throws Exception{
         String val = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The data type stays empty unless the key is listed in dbPollKeysWithStringencoding,
            // in which case the configured string type is passed to the decrypt expression.
            String dataType = "";
            if(config.dbPollKeysWithStringencoding.contains(keyName)) {
                 dataType = config.getStringDataType();
            }
            String query = "select " + encryptionHelper.buildPgsqlDecryptExpression("DBPOLL", "VALUESTRING", dataType, config.getEncryptionKey()) + " as VALUE from DBPOLL WHERE KEYSTRING=?";
            // RESOURCES replaces the query so its decryption uses the constants key, since the
            // run's key is what this row holds.
            if("RESOURCES".equals(keyName)) {
                query = "select " + encryptionHelper.buildPgsqlDecryptExpression("DBPOLL", "VALUESTRING", dataType, config.getConstantsKey()) + " as VALUE from DBPOLL WHERE KEYSTRING=?";
            }
            stmt = connectionManager.getPgsqlConnection().prepareStatement(query);
            // The key name is bound as a parameter, while the decrypt expression and passphrase
            // are already part of the query text.
            stmt.setString(1, keyName);
            rs = stmt.executeQuery();

            // With no matching row, val stays null and the caller treats the key as empty.
            if (rs.next()) {
                val = rs.getString("VALUE");
                // String-encoded keys are returned as decrypted by SQL; all others are also passed
                // through AMEncryption.decrypt unless the master key came from a file.
                if(!config.dbPollKeysWithStringencoding.contains(keyName)) {
                    if(!config.isMasterKeyFromFile()) {
                        val = AMEncryption.decrypt(val);
                    }
                }
            }           
        }catch (Exception exc) {
            // The rollback clears the failed statement from the PostgreSQL transaction so later
            // queries on the same connection can run.
            try { connectionManager.getPgsqlConnection().rollback(); } catch (Exception ignore) {}
            exc.printStackTrace();
            MigrationLogs.logException(exc);
            MigrationLogs.log("MigrationManager :getValueForReport :Failed to get value for key " + keyName + ": " + exc.getMessage());
            // Failing to recover RESOURCES, or any key when strict decryption is on, stops the
            // migration; other keys are only logged and dropped.
            if ("RESOURCES".equals(keyName) || config.isStrictKeyDecryption()) {
                StartUtil.printStr("MigrationManager.getValueForReport() :: Unable to get the key to encrypt. Hence terminating migration process."); // No I18N
                MigrationLogs.log("MigrationManager.getValueForReport() :: Unable to get the key to encrypt. Hence terminating migration process."); // No I18N
                throw exc;
            }else {
                MigrationLogs.log("MigrationManager.getValueForReport() :: Unable to decrypt key: " + keyName + ". Skipping this key."); // No I18N
                return null;
            }
        }finally {
           if (rs != null) try { rs.close(); } catch (Exception e) { }
           if (stmt != null) try { stmt.close(); } catch (Exception e) {}
        }  
        return val;      
    }

    /**
     * Migrates schema for a single table, including its indexes.
     */
    private boolean migrateSchema(String tableName) {
        // Recreates one table on SQL Server: it resolves the name, drops any existing table, runs
        // the generated CREATE TABLE, and adds the configured indexes. It returns true only when
        // every statement succeeds. Failures are recorded in failedTables and reported as false
        // instead of thrown, so a list of tables keeps going after one fails.
        boolean migrated = false;
        try {
           // The name is replaced by the matched form from MigrationConfig, so the DDL and index
           // lookup use that form instead of the caller's spelling.
           tableName = MigrationConfig.matchTableName(tableName);
           if (tableName == null || tableName.isEmpty()) {
               MigrationLogs.log("Invalid table name provided for schema migration."+tableName);
               // A name that fails to match is logged and recorded as it stands, which may be null
               // or empty.
               failedTables.add(tableName);
               return false;
           }            
            String createTableSQL = schemaMapper.generateMSSQLSchema(tableName);
            MigrationLogs.log("Creating table : " + tableName);
            // Dropping first lets a re-run recreate the table cleanly; any rows already on the
            // target are lost.
            connectionManager.executeMSSQLUpdate("DROP TABLE IF EXISTS "+tableName);
            connectionManager.executeMSSQLUpdate(createTableSQL);

            // Index definitions come from config, keyed by table name, as index name to column
            // list.
            if(config.isIndexExist(tableName)){
                Map<String, String> indexDetails = config.getIndexDetails().get(tableName);
                if(indexDetails != null && !indexDetails.isEmpty()) {                   
                    for(Map.Entry<String, String> entry : indexDetails.entrySet()) {
                        // For example, the entry idx_a -> "COL1, COL2" on table T gives CREATE
                        // INDEX idx_a ON T (COL1, COL2).
                        String indexCreationSQL = "CREATE INDEX " + entry.getKey() + " ON " + tableName + " (" + entry.getValue() + ")";
                        MigrationLogs.log("Creating index : " + entry.getKey() + " on table: " + tableName);
                        connectionManager.executeMSSQLUpdate(indexCreationSQL);
                    }
                }
            }
            // Reached only after the CREATE TABLE and every index statement have succeeded.
            migrated = true;

        } catch (Exception e) {
            MigrationLogs.log("MigrationManager :migrateSchema :Failed to migrate schema for table " + tableName + ": " + e.getMessage());
            e.printStackTrace();
            // Failures are recorded here, so callers that also add on a false result may list the
            // name more than once.
            failedTables.add(tableName);
        }
        return migrated;
    }
    
    /**
     * Migrates schema for multiple tables.
     */
    private void migrateSchema(List<String> tables) throws Exception {
        // Every table counts toward progress whether or not its schema succeeded; failures stay in
        // failedTables. An empty or null list throws.
        if (tables != null && !tables.isEmpty()) {
            progressMonitor.setTotalTables(tables.size(), "schema migration");
            
            for (String table : tables) {                
                migrateSchema(table);                
                progressMonitor.incrementCompletedTables();
            }
        } else {
            throw new Exception("No tables found for schema migration.");
        }
    }

    /**
     * Migrates data from PostgreSQL to MSSQL.
     */
    private void migrateData() throws Exception {
        // Copies data for every table from connectionManager.getTableList() in three stages, with
        // foreign keys disabled throughout. The stages are ordinary tables (optionally in
        // parallel), identity-insert tables with IDENTITY_INSERT switched on, and large
        // non-identity tables one at a time. A failing table is added to failedTables and the run
        // continues.
        List<String> tables = connectionManager.getTableList();
        MigrationLogs.log("Found " + tables.size() + " tables to migrate");
        List<String> tablesAfterFilter = new ArrayList<>();
        List<String> identityTableToMigrate = new ArrayList<>();
        // With no tables the method throws, so foreign keys are neither disabled nor re-enabled.
        if (tables != null && !tables.isEmpty()) {
            //disable foreign key for tables that references other tables
            connectionManager.disableAllForeignKeys();

            //1. Migrate other tables data first
            MigrationLogs.log("failedTables during data migration: " + failedTables);
            MigrationLogs.log("larger tables to be handled separately: " + config.getLargerTables());
            MigrationLogs.log("identity insert tables to be handled separately: " + config.getIdentityInsertTables());
            // For example, an identity table Orders goes to the identity list whether large or
            // not, a large non-identity Logs goes to neither list and waits for stage 3, and a
            // small plain Users goes to tablesAfterFilter. Tables already in failedTables are
            // skipped entirely.
            for (int i = 0; i < tables.size(); i++) {
                String table = tables.get(i);
                // Identity membership is checked with the lowercased name, so the configured
                // identity list is matched in lowercase.
                boolean isIdentityTable = config.getIdentityInsertTables().contains(table.toLowerCase());
                if (!failedTables.contains(table) && (!config.isLargerTable(table) || isIdentityTable)) {
                    // This condition holds exactly when isIdentityTable is true, so identity
                    // tables of any size are deferred to stage 2.
                    if ((isIdentityTable && !config.isLargerTable(table)) ||
                            (isIdentityTable && config.isLargerTable(table))) {
                        identityTableToMigrate.add(table); // Handle identity insert tables separately
                    } else {
                        tablesAfterFilter.add(table);
                    }
                }
                // Every table not already failed is prepared before any data moves, including the
                // large and identity tables that are copied later.
                if (!failedTables.contains(table)) {
                    connectionManager.prepareTableForDataMigration(table);
                }
            }

            // Progress restarts so this stage counts only the ordinary tables.
            progressMonitor.reset();
            progressMonitor.setTotalTables(tablesAfterFilter.size(), "data migration");
            
            
            if (config.isParallelEnabled()) {
                // Parallel migration
                ExecutorService executor = Executors.newFixedThreadPool(config.getThreadPoolSize());
                List<Future<?>> futures = new ArrayList<>();
                
                for (String tableName:tablesAfterFilter) {
                    // Parallel workers use MigrationTask with their own source and target
                    // connections, not migrateTableData, so the retry logic there does not apply
                    // on this path.
                    Future<?> future = executor.submit(() -> {
                        try {
                             MigrationTask task =  new MigrationTask(connectionManager.getSourceConnection(), connectionManager.getTargetConnection(),
                             config,tableName, connectionManager);
                             task.performMigration();
                        } catch (Exception e) {
                            MigrationLogs.logException(e);
                            // Adds from several workers go through the synchronized list, so
                            // concurrent failures are each recorded.
                            failedTables.add(tableName);
                            if("itom_applications".equals(tableName))
                           MigrationLogs.log("Debugg:: future tablesAfterFilter :: "+e.getMessage());
                            return;
                        } finally {
                            // Progress advances whether the table succeeded or failed.
                            progressMonitor.incrementCompletedTables();
                        }
                       
                    });
                    futures.add(future);
                }
                
                // Wait for all tasks to complete
                for (Future<?> future : futures) {
                    try {
                        // Blocks until each task ends; the tasks catch their own exceptions, so
                        // anything caught here is ignored.
                        future.get();
                    } catch (Exception e) {
                        // Exception already logged in task
                    }
                }
                // Shut down only after every future has been awaited, so all ordinary tables are
                // finished before stage 2 starts.
                executor.shutdown();
            } else {
                // Sequential migration
                for (String table : tablesAfterFilter) {
                    try {
                        // The sequential path uses migrateTableData, which retries and clears
                        // partial rows between attempts.
                        migrateTableData(table);
                    } catch (Exception e) {
                        MigrationLogs.logException(e);
                        failedTables.add(table);
                        if("itom_applications".equals(table))
                        MigrationLogs.log("Debugg:: tablesAfterFilter :: "+e.getMessage());
                    } finally {
                        progressMonitor.incrementCompletedTables();
                    }
                }
            }

            //2. Migrate identity insert tables which includes both small and larger tables.
            if(! identityTableToMigrate.isEmpty()){

                MigrationLogs.log("Handling identity insert tables...");
                progressMonitor.reset();               
                progressMonitor.setTotalTables(identityTableToMigrate.size(), "identity table migration");
                
                // Identity tables run one at a time because SQL Server lets only one table per
                // session have IDENTITY_INSERT on.
                for(String tableName : identityTableToMigrate){
                    try {
                        // With IDENTITY_INSERT on, the copied identity values are written as they
                        // are instead of being regenerated.
                        connectionManager.setIdentityInsert(tableName, true);
                        migrateTableData(tableName);
                    } catch (Exception e) {
                        MigrationLogs.logException(e);
                        failedTables.add(tableName);
                         if("itom_applications".equals(tableName))
                        MigrationLogs.log("Debugg:: identityTableToMigrate :: "+e.getMessage());
                    } finally {
                        try {
                            // Switched off in finally, so the next identity table can turn it on
                            // even after a failure here.
                            connectionManager.setIdentityInsert(tableName, false);
                            MigrationLogs.log("IDENTITY_INSERT disabled for table: " + tableName);
                        } catch (Exception e) {
                            MigrationLogs.log("Warning: Failed to disable IDENTITY_INSERT for " + tableName + ": " + e.getMessage());
                        }
                        progressMonitor.incrementCompletedTables();
                    }
                }
            }
            
            // 3. Migrate larger tables which are not identity insert tables
            if(!config.getLargerTables().isEmpty()) {
                // Migrate larger tables (non-identity) sequentially and last
                List<String> nonIdentityLargerTables = new ArrayList<>();
                // The large-table list is filtered against the lowercased identity list, so tables
                // already copied in stage 2 are not copied again.
                for (String t : config.getLargerTables()) {
                    if (!config.getIdentityInsertTables().contains(t.toLowerCase())) {
                        nonIdentityLargerTables.add(t);
                    }
                }
                // Large tables run last and one at a time so their long copies do not compete with
                // the rest.
                if (!nonIdentityLargerTables.isEmpty()) {
                    MigrationLogs.log("Migrating deferred large tables sequentially...");
                    progressMonitor.reset();
                    progressMonitor.setTotalTables(nonIdentityLargerTables.size(), "huge table migration");
                    for (String tableName:nonIdentityLargerTables) {
                        try {
                            migrateTableData(tableName);
                        } catch (Exception e) {
                            MigrationLogs.logException(e);
                            failedTables.add(tableName);
                            if("itom_applications".equals(tableName))
                            MigrationLogs.log("Debugg:: nonIdentityLargerTables :: "+e.getMessage());
                        } finally {
                            progressMonitor.incrementCompletedTables();
                        }
                    }
                }
            }
            
            //Re-enable foreign keys after migration
            connectionManager.enableAllForeignKeys();
            
        } else {
            // Reached when getTableList() returns an empty list; the exception propagates to
            // migrate().
            throw new Exception("No tables found for data migration.");
        }
    }

    
    /**
     * Migrates data for a single table with retries and error handling.
     */
    private void migrateTableData(String tableName) throws Exception {
        // Copies one table with retries. It makes sure the target exists, empties it, then picks
        // the plain or encrypted path per attempt. A "wrong key or corrupt data" error gets one
        // extra attempt that is not counted. Otherwise it waits 1000 ms times the attempt number
        // between tries. Constraints are restored in finally on every outcome.
        long startTime = System.currentTimeMillis();
        int attempt = 0;
        boolean success = false;
        boolean decryptionFailed = false;
        
        try {
            
                // Ensure the target table exists (create from sibling if needed)
                if (!connectionManager.createTableFromSiblingIfNeeded(tableName)) {
                    // A table missing on SQL Server with no sibling to clone from fails
                    // immediately, with no retries.
                    throw new Exception("Table " + tableName + " does not exist in MSSQL and no sibling table found to clone schema from");
                }
                
                // Clean up any existing data
                connectionManager.executeMSSQLUpdate("DELETE FROM " + tableName);

                // For example, with 3 retry attempts: attempt 1 fails and waits 1000 ms, attempt 2
                // fails and waits 2000 ms, attempt 3 fails and throws. With 0 attempts the loop
                // never runs, and the table stays emptied but not copied.
                while (attempt < config.getRetryAttempts() && !success) {
                    try {
                        attempt++;
                        // Check if table has encrypted columns
                        List<String> encryptedColumns = encryptionHelper.getEncryptedColumns(tableName.toLowerCase());
                        if (encryptedColumns.isEmpty()) {
                            MigrationLogs.log("Migrating Table "+tableName+" - migrating plain data");                            
                            migratePlainDataTable(tableName);
                        } else {
                            MigrationLogs.log("Migrating Table "+tableName +" - has "+encryptedColumns.size()+" encrypted columns: "+encryptedColumns);
                            migrateEncryptedDataTable(tableName, encryptedColumns);
                        }
                        
                        success = true;
                        long duration = (System.currentTimeMillis() - startTime) / 1000;
                        MigrationLogs.log("Successfully migrated table: " + tableName + " (Duration: " + duration + "s)");
                        
                    } catch (Exception e) {
                        MigrationLogs.log("Attempt " + attempt + " failed for table " + tableName + ": " + e.getClass().getSimpleName() + " - " + e.getMessage());
                        // Rolling back clears a PostgreSQL transaction left aborted by the
                        // failure, so the next attempt can query again.
                        try { connectionManager.getPgsqlConnection().rollback(); } catch (Exception ignore) {}
                        // If decryption failed due to wrong key/corrupt data, retry once without counting the attempt
                        String errMsg = e.getMessage() != null ? e.getMessage().toLowerCase() : "";
                        // This branch fires only once per table; a second decryption error falls
                        // through and counts as a normal failed attempt.
                        if (!decryptionFailed && errMsg.contains("wrong key or corrupt data")) {
                            MigrationLogs.log("Decryption failed for table " + tableName + ". Will retry with plain (raw bytea) migration.");
                            decryptionFailed = true;
                            // Best effort cleanup before retrying
                            try { connectionManager.executeMSSQLUpdate("DELETE FROM " + tableName); } catch (Exception ignore) {}
                            // Do not count this as a retry attempt
                            attempt--;
                            // Paired with the decrement above, this repeats the same attempt
                            // number without waiting.
                            continue;
                        }
                        if (attempt >= config.getRetryAttempts()) {
                            MigrationLogs.logException(e);
                            MigrationLogs.log("Failed to migrate table " + tableName + " after " + config.getRetryAttempts() + " attempts");
                            // The last error is kept as the cause, and the caller records the
                            // table as failed.
                            throw new Exception("Migration failed for table " + tableName + " after " + config.getRetryAttempts() + " attempts", e);
                        } else {
                            // Remove rows committed by the failed attempt before retrying
                            try { connectionManager.executeMSSQLUpdate("DELETE FROM " + tableName); } catch (Exception ignore) {}
                            // Wait before retry
                            long waitTime = 1000L * attempt;
                            MigrationLogs.log("Waiting " + waitTime + "ms before retry...");
                            Thread.sleep(waitTime);
                        }
                    }
                }
        } catch (Exception e) {
            // Rethrown so the caller records the failure; the finally still restores the table's
            // constraints first.
            throw e;
        } finally {
            // Restore any disabled constraints
            connectionManager.restoreTableConstraints(tableName);
        }
    }
    
    /**
     * Migrates data from a table that has no encrypted columns.
     */
    private void migratePlainDataTable(String tableName) throws Exception {
        // With bulk copy enabled, the table goes to migrateTableWithBulkCopyOrBatch, which applies
        // no data filter and ignores the large-table setting.
        if(config.isUseBulkCopy()){
            migrateTableWithBulkCopyOrBatch(tableName);
        }
        else{

        List<String> columns = DBMigrationUtil.getAllColumns(connectionManager.getPgsqlConnection(), config, tableName);
        String columnList = String.join(", ", columns);
        // The filter condition is appended directly after the table name, so it must be empty or
        // start with its own leading space and keyword.
        String selectQuery = "SELECT " + columnList + " FROM " + tableName + config.getDataFilterCondition(tableName);

        // Build insert query
        String insertQuery = DBMigrationUtil.buildInsertQuery(connectionManager.getPgsqlConnection(), config, tableName);
        MigrationLogs.logQuery(tableName + " --> Insert query: " + insertQuery);
        
        if (config.isLargerTable(tableName)) {
            // Stream in batches to avoid loading all rows into memory
            migratePlainDataWithBatching(tableName, selectQuery, insertQuery);
        } else {
            // Small tables are read with one streaming SELECT and inserted in batches.
            migratePlainDataBulk(tableName, selectQuery, insertQuery);
        }
    }
}
    
    /**
     * Migrates data from a table that has encrypted columns using bulk migration.
     */
    private void migrateEncryptedDataTable(String tableName, List<String> encryptedColumns) throws Exception {
        // Build migration queries for encrypted data
        String selectQuery = buildDecryptSelectQuery(tableName, encryptedColumns);
        // Both queries take their columns in the same getAllColumns order, so the SELECT output
        // lines up positionally with the INSERT placeholders.
        String insertQuery = buildEncryptInsertQuery(tableName, encryptedColumns);
        
        // Large encrypted tables are read in LIMIT/OFFSET pages; small ones are read in one query.
        if (config.isLargerTable(tableName)) {
            // Stream in batches for large encrypted tables
            migrateEncryptedDataWithBatching(tableName, selectQuery, insertQuery);
        } else {
            // This route chooses between prepared-statement and per-row SQL inserts depending on
            // whether the table stores its encrypted columns as bytes.
            migrateEncryptedDataBulk(tableName, selectQuery, insertQuery);
        }
    }
    
    /**
     * Migrates table data using SQLServerBulkCopy for efficient bulk loading.
     * Falls back to standard batch migration for other JDBC drivers.
      * @param tableName The name of the table to be migrated.
       */
      public void migrateTableWithBulkCopyOrBatch(String tableName) throws Exception {
        // First get all columns for the table
        List<String> columns = DBMigrationUtil.getAllColumns(connectionManager.getPgsqlConnection(), config, tableName);
        // The SELECT lists the columns explicitly but has no data filter, so every source row is
        // read.
        String columnList = String.join(", ", columns);
        String selectWithColumns = "SELECT " + columnList + " FROM " + tableName;
        
        PreparedStatement explicitSelectStmt = null;
        
        
           try {
               // Create a new prepared statement with explicit columns
                  explicitSelectStmt = connectionManager.getPgsqlConnection().prepareStatement(selectWithColumns);
               // Asks the driver to fetch rows in chunks of the configured size, so the result set
               // is consumed as a stream instead of being loaded all at once.
               explicitSelectStmt.setFetchSize(config.getFetchSize());
               
            // This result set is not closed directly; closing explicitSelectStmt in the outer
            // finally closes it, as JDBC specifies for a statement's current result set.
            ResultSet rs = explicitSelectStmt.executeQuery();
            
            // Bulk copy needs the SQL Server driver's own connection class; any other connection
            // falls back to batched prepared inserts.
            if (connectionManager.getMssqlConnection() instanceof SQLServerConnection) {
                // The bulk copier writes through the shared SQL Server connection and is closed in
                // finally even when writing fails.
                SQLServerBulkCopy bulkCopy = new SQLServerBulkCopy((SQLServerConnection) connectionManager.getMssqlConnection());
                try {
                    // Configure bulk copy
                    bulkCopy.setDestinationTableName(tableName);
                    
                    // Set bulk copy options
                    SQLServerBulkCopyOptions options = new SQLServerBulkCopyOptions();
                    // Rows are sent to the server in groups of the configured batch size.
                    options.setBatchSize(config.getBatchSize());
                    // With keepIdentity true, the source identity values are kept.
                    // Constraints are checked on every batch.
                    options.setKeepIdentity(true);
                    options.setCheckConstraints(true);
                    bulkCopy.setBulkCopyOptions(options);
                    
                    // Add column mappings
                    for (String columnName : columns) {
                        // Source and destination columns are mapped by identical names, so the
                        // target table must use the same column names as the source.
                        bulkCopy.addColumnMapping(columnName, columnName);
                    }
                    
                    // Perform bulk copy with the explicit SELECT query
                    bulkCopy.writeToServer(rs);
                    // Committed once, after the whole result set has been written.
                    connectionManager.getMssqlConnection().commit();
                } catch (Exception e) {
                    MigrationLogs.logException(e);
                    throw e;
                } finally {
                    if (bulkCopy != null) {
                        bulkCopy.close();
                    }
                }
                
            } else {
                // Fallback: batch inserts
                String insertQuery = DBMigrationUtil.buildInsertQuery(connectionManager.getPgsqlConnection(), config, tableName);               
                PreparedStatement insertStmt = null;
                try {
                    // Fallback path: rows are added to a JDBC batch and flushed and committed
                    // every getBatchSize() rows. The batch size must be positive, because the
                    // modulo checks throw on zero.
                    insertStmt = connectionManager.getMssqlConnection().prepareStatement(insertQuery);
                    int batchCount = 0;
                    long totalRows = 0;
                    while (rs.next()) {
                        DBMigrationUtil.setPlainParameters(insertStmt, rs);
                        insertStmt.addBatch();
                        batchCount++;
                        totalRows++;
                        // For example, with a batch size of 500 and 1200 rows, batches run at 500
                        // and 1000, and the remaining 200 rows are flushed after the loop.
                        if (batchCount % config.getBatchSize() == 0) {
                            insertStmt.executeBatch();
                            connectionManager.getMssqlConnection().commit();
                            insertStmt.clearBatch();
                            MigrationLogs.log(String.format("Table %s: %d rows migrated", tableName, totalRows));
                        }
                    }
                    // With zero rows, or an exact multiple of the batch size, nothing is left to
                    // flush and this step is skipped.
                    if (batchCount % config.getBatchSize() != 0) {
                        insertStmt.executeBatch();
                        connectionManager.getMssqlConnection().commit();
                    }
                    MigrationLogs.log("Batch insert completed for table: " + tableName + " (Total: " + totalRows + " rows)");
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
            if (explicitSelectStmt != null) {
                explicitSelectStmt.close();
            }
        }
    }
   
    /**
     * Migrates plain data using batching for large tables.
     */
    private void migratePlainDataWithBatching(String tableName, String selectQuery, String insertQuery) throws Exception {
        // Get total row count for progress tracking
        long totalRows = config.getTableRowCount(tableName);
        // One page of the SELECT and one insert batch are both this size.
        int batchSize = config.getBatchSize();
        
        // The offset counts rows skipped in the filtered, ordered source query.
        long offset = 0;
        // Both connections are borrowed from the manager and released in the outer finally.
        Connection targetConnection = connectionManager.getTargetConnection();
        Connection sourceConnection = connectionManager.getSourceConnection();
        
        try {
        
        // Pages are read until the offset reaches the row count held in config. A count of 0 reads
        // nothing, and any rows beyond the count are never read.
        while (offset < totalRows) {
            // For example, a batch size of 1000 at offset 2000 appends " ORDER BY 1 LIMIT 1000
            // OFFSET 2000". Ordering by the first selected column splits the table cleanly into
            // pages only when that column orders rows uniquely.
            String pagedSelectQuery = selectQuery + " ORDER BY 1 LIMIT " + batchSize + " OFFSET " + offset;
            PreparedStatement selectStmt = null;
                try {
                selectStmt = sourceConnection.prepareStatement(pagedSelectQuery);
                ResultSet rs = null;
                PreparedStatement insertStmt = null;
                try {
                    rs = selectStmt.executeQuery();                    
                    // Auto-commit is turned off so the commits below mark each completed batch.
                    targetConnection.setAutoCommit(false);                    
                    insertStmt = targetConnection.prepareStatement(insertQuery);                    
                    int batchCount = 0;
                    while (rs.next()) {
                        DBMigrationUtil.setPlainParameters(insertStmt, rs);
                        insertStmt.addBatch();
                        batchCount++;
                        
                        // Each page returns at most batchSize rows, so this commit fires at most
                        // once per page, when the page is full.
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
                    // The offset advances by a full page even when fewer rows came back, which
                    // ends the loop after a short final page.
                    offset += batchSize;
              
                    // For example, with 2500 rows and pages of 1000, the third page sets the
                    // offset to 3000, which is capped to 2500 and reported as 100%.
                    double progress = (double) Math.min(offset, totalRows) / totalRows * 100;
                    MigrationLogs.log(String.format("Table %s: %.2f%% complete (%d/%d rows)", tableName, progress, Math.min(offset, totalRows), totalRows));
                    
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
        } finally {
            if (targetConnection!=null) {
            // The connections are handed back to the manager rather than closed.
            connectionManager.releaseTargetConnection(targetConnection);
            }
            if (sourceConnection!=null) {
            connectionManager.releaseSourceConnection(sourceConnection);
            }
        }
    }
    
    /**
     * Migrates encrypted data using batching for large tables.
     */
    private void migrateEncryptedDataWithBatching(String tableName, String selectQuery, String insertQuery) throws Exception {
        // Get total row count for progress tracking
        long totalRows = config.getTableRowCount(tableName);
        // Pages are the same size as the insert batch, so each page ends with one execute and
        // commit.
        int batchSize = config.getBatchSize();
        
        long offset = 0;
        // The flag stays false, so the close calls in finally are skipped and the connections are
        // released afterwards instead.
        boolean closeConnection = false;
        Connection targetConnection = connectionManager.getTargetConnection();
        Connection sourceConnection = connectionManager.getSourceConnection();

        try {
              
        while (offset < totalRows) {
            // The same LIMIT/OFFSET paging as the plain batching method, applied to the decrypting
            // SELECT.
            String pagedSelectQuery = selectQuery + " ORDER BY 1 LIMIT " + batchSize + " OFFSET " + offset;
            PreparedStatement selectStmt = null;
            ResultSet rs = null;
            PreparedStatement insertStmt = null;
            try {
                selectStmt = sourceConnection.prepareStatement(pagedSelectQuery);
                rs = selectStmt.executeQuery();
                // The insert is prepared again for each page and closed in that page's finally.
                insertStmt = targetConnection.prepareStatement(insertQuery);
                int batchCount = 0;
                while (rs.next()) {
                    // Values arrive already decrypted by the SELECT and are bound as plain
                    // parameters; the INSERT's encrypt expression re-encrypts them on SQL Server.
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
                // Moves to the next page; the loop ends once the offset reaches the configured row
                // count.
                offset += batchSize;
              
                double progress = (double) Math.min(offset, totalRows) / totalRows * 100;
                MigrationLogs.log(String.format("Encrypted Table %s: %.2f%% complete (%d/%d rows)", tableName, progress, Math.min(offset, totalRows), totalRows));
                    
            } catch (Exception e) {
                throw e;
            } finally {
                if (rs != null) {
                    rs.close();
                }
                    if (selectStmt != null) {
                        selectStmt.close();
                    }
                    if (insertStmt != null) {
                        insertStmt.close();
                    }
                
            }
        }
        } finally {
            if (sourceConnection != null && closeConnection) {
                sourceConnection.close();
            }
            if (targetConnection != null && closeConnection) {
                targetConnection.close();
            }
          
        }
        // The borrowed connections are returned to the manager once every page has been copied.
        if(targetConnection!=null)
        connectionManager.releaseTargetConnection(targetConnection);
        if(sourceConnection!=null)
        connectionManager.releaseSourceConnection(sourceConnection);
    }
    
    /**
     * Migrates plain data for small tables using single query.
     */
    private void migratePlainDataBulk(String tableName, String selectQuery, String insertQuery) throws Exception {
        // Copies a small plain table with one streaming SELECT and batched inserts committed every
        // getBatchSize() rows.
        PreparedStatement selectStmt = null;
        Connection targetConnection = null;
        boolean closeConnection = false;
        // The source connection is borrowed before the query is prepared; the target is borrowed
        // only after the SELECT has run.
        Connection sourceConnection = connectionManager.getSourceConnection();
        try {
          
            selectStmt = sourceConnection.prepareStatement(selectQuery);
            // Fetches in chunks so the whole table is not held in memory.
            selectStmt.setFetchSize(config.getFetchSize());
            
            ResultSet rs = null;
            PreparedStatement insertStmt = null;
            try {
                rs = selectStmt.executeQuery();                
                targetConnection=connectionManager.getTargetConnection();
                // Auto-commit is off so the commits below mark each completed batch.
                targetConnection.setAutoCommit(false);                
                insertStmt = targetConnection.prepareStatement(insertQuery);                
                int batchCount = 0;
                while (rs.next()) {
                    DBMigrationUtil.setPlainParameters(insertStmt, rs);
                    insertStmt.addBatch();
                    batchCount++;
                    
                    // For example, with a batch size of 500 and 1300 rows, batches commit at 500
                    // and 1000, and the last 300 rows are committed after the loop.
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
                
                // batchCount is never reset, so it holds the total number of rows copied.
                MigrationLogs.log(String.format("Table %s: %d rows migrated", tableName, batchCount));
                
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
            // Both connections go back to the manager in finally, whether the copy succeeded or
            // failed.
            if (targetConnection != null) {
                connectionManager.releaseTargetConnection(targetConnection);
            }
            if (sourceConnection != null) {
                connectionManager.releaseSourceConnection(sourceConnection);
            }
            if (sourceConnection != null && closeConnection) {
                sourceConnection.close();
            }
            if (targetConnection != null && closeConnection) {
                targetConnection.close();
            }
        }
    }
    
    /**
     * Migrates encrypted data for small tables using single query.
     * Tables whose encrypted columns are stored as bytes use a prepared statement;
     * others are inserted through concrete SQL built per row.
     */
    private void migrateEncryptedDataBulk(String tableName, String selectQuery, String insertQuery) throws Exception {
        // Copies a small encrypted table in one of two ways. Tables registered as storing
        // encrypted columns as bytes use the prepared insertQuery with byte-aware parameter
        // binding. All others get a full INSERT statement built per row by
        // DBMigrationUtil.buildConcreteInsertSql, and insertQuery is not used for them. Both paths
        // commit every 500 rows, a fixed size rather than the configured batch size.
        Connection sourceConnection = connectionManager.getSourceConnection();
        Connection targetConnection = connectionManager.getTargetConnection();
        List<String> allColumns = DBMigrationUtil.getAllColumns(connectionManager.getPgsqlConnection(), config, tableName);
        List<String> encryptedColumns = encryptionHelper.getEncryptedColumns(tableName.toLowerCase());
        // Membership in the bytes-data map decides the path for the whole table.
        boolean goWithPreparedStatment = config.getTableWithBytesData().containsKey(tableName);
        boolean closeConnection = false;

        MigrationLogs.log("MigrationManager.migrateEncryptedDataBulk() :: The table encrypted columns stored as bytes for tablename " + tableName + " is " + goWithPreparedStatment); // No I18N
        try {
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
                    // Decryption is already done in the select query
                    if (config.getTableWithBytesData().containsKey(tableName)) {
                        DBMigrationUtil.setPlainParametersForByteaColumnWithBytes(insertPreparedStmt, rs1, encryptedColumns);
                    } else {
                        DBMigrationUtil.setPlainParameters(insertPreparedStmt, rs1);
                    }
                    insertPreparedStmt.addBatch();
                    batchCount++;
                    
                    // For example, 1234 rows flush at 500 and 1000, and the remaining 234 rows are
                    // flushed after the loop.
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
                if (rs1 != null) {
                    rs1.close();
                }
                if (insertPreparedStmt != null) {
                    insertPreparedStmt.close();
                }
                if (selectPreparedStmt != null) {
                    selectPreparedStmt.close();
                }
            }

        } else {
            PreparedStatement selectStmt = null;
            ResultSet rs = null;
            Statement insertStmt = null;
            try {
                selectStmt = sourceConnection.prepareStatement(selectQuery);                
                rs = selectStmt.executeQuery();                
                // Use regular statement for plain SQL queries
                insertStmt = targetConnection.createStatement();
                int batchCount = 0;
                while (rs.next()) {
                    // Each row becomes its own complete SQL statement built from all columns, with
                    // encryption handled through encryptionHelper, and is added to a plain
                    // Statement batch.
                    String sql = DBMigrationUtil.buildConcreteInsertSql(tableName, allColumns, encryptedColumns, rs, encryptionHelper);
                    insertStmt.addBatch(sql);
                    batchCount++;
                    if (batchCount % 500 == 0) {
                        insertStmt.executeBatch();
                        targetConnection.commit();
                        insertStmt.clearBatch();
                    }
                }
                // Flushes the last partial group; with zero rows, nothing is executed.
                if (batchCount % 500 != 0) {
                    insertStmt.executeBatch();
                    targetConnection.commit();
                }
             } catch (Exception e) {
                throw e;
            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (insertStmt != null) {
                    insertStmt.close();
                }
                if (selectStmt != null) {
                    selectStmt.close();
                }
            }
           
          }
        } finally {
            if (sourceConnection != null && closeConnection) {
                sourceConnection.close();
            }
            if (targetConnection != null && closeConnection) {
                targetConnection.close();
            }
        }
        // The borrowed connections are returned to the manager after either path completes.
        if(targetConnection!=null)
        connectionManager.releaseTargetConnection(targetConnection);
        if(sourceConnection!=null)
        connectionManager.releaseSourceConnection(sourceConnection);
    }
    
    /**
     * Builds a SELECT query that decrypts encrypted columns from PostgreSQL.
     * 
     * @param tableName The name of the table to be queried.
     * @param encryptedColumns A list of column names that are encrypted.
     * @return The SQL SELECT query string.
     */
    private String buildDecryptSelectQuery(String tableName, List<String> encryptedColumns) throws SQLException {
        // Builds the source SELECT for an encrypted table. Encrypted columns are wrapped in a
        // PostgreSQL decrypt expression and aliased back to their own name, while other columns
        // are listed as they are. The table's data filter is added at the end.
        StringBuilder query = new StringBuilder("SELECT ");
        
        List<String> allColumns = DBMigrationUtil.getAllColumns(connectionManager.getPgsqlConnection(), config, tableName);
        List<String> selectColumns = new ArrayList<>();
        
        for (String column : allColumns) {
            String compareValue = column;
            // Removes one leading and one trailing double quote; for example, "Secret" in quotes
            // becomes Secret, which is lowercased to secret for the encrypted-column lookup.
            compareValue=  compareValue.replaceAll("^\"|\"$", ""); // Remove surrounding quotes
            if (encryptedColumns.contains(compareValue.toLowerCase())) {
                // This is an encrypted column, wrap with decryption function
                 String dataType = "bytea"; // Default to bytea, can be overridden if needed
                 // The column list for this table is matched with the unquoted name and its case
                 // unchanged; a match switches the decrypt type from bytea to the configured
                 // string type.
                 if(config.getTableColumnKeys().containsKey(tableName) && ((ArrayList)config.getTableColumnKeys().get(tableName)).contains(compareValue)) {
                dataType = config.getStringDataType();
                 }
                // This overload passes no key; getValueForReport uses the overload that takes an
                // explicit passphrase.
                String decryptExpression = encryptionHelper.buildPgsqlDecryptExpression(tableName, column, dataType);
                // The alias keeps the original, possibly quoted, column name, so the result
                // columns keep the same names and order as getAllColumns.
                selectColumns.add(decryptExpression + " AS " + column); // No I18N
            } else {
                // Regular column, no encryption
                selectColumns.add(column);
            }
        }

        query.append(String.join(", ", selectColumns));
        query.append(" FROM ").append(tableName);
        // The same filter used for plain tables is applied, so encrypted and plain copies select
        // the same subset of rows.
        query.append(config.getDataFilterCondition(tableName));
        return query.toString();
    }
    
    /**
     * Builds an INSERT query that encrypts data before inserting into MSSQL.
      * This method generates an insert query with encryption functions for MSSQL.
     * Ensures the column order matches the SELECT query for proper data alignment.
     * 
     * @param tableName The name of the table for which the insert query is to be built.
     * @param encryptedColumns A list of column names that are encrypted.
     * @return The SQL INSERT query string.
     */
    private String buildEncryptInsertQuery(String tableName, List<String> encryptedColumns) throws SQLException {
        // Columns come from the same getAllColumns call as the SELECT, so placeholder positions
        // match the decrypted result columns. For example, columns ID and SECRET with SECRET
        // encrypted produce INSERT INTO T (ID, SECRET) VALUES (?, <encrypt expression around ?>).
        List<String> allColumns = DBMigrationUtil.getAllColumns(connectionManager.getPgsqlConnection(), config, tableName);
        StringBuilder query = new StringBuilder("INSERT INTO ");
        query.append(tableName).append(" (");

        query.append(String.join(", ", allColumns));
        query.append(") VALUES (");
        
        List<String> valueColumns = new ArrayList<>();
        for (String column : allColumns) {
            String compareValue = column;
            compareValue=  compareValue.replaceAll("^\"|\"$", ""); // Remove surrounding quotes
            // The same quote stripping and lowercase lookup as the SELECT builder, so the same
            // columns are treated as encrypted on both sides.
            if (encryptedColumns.contains(compareValue.toLowerCase())) {
                // Parameter placeholder wrapped with the MSSQL encrypt expression
                String encryptExpression = encryptionHelper.buildMssqlEncryptExpression("?");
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
     * Validates the migration by comparing row counts and performing data integrity checks.
     * 
     * @throws Exception if validation fails.
     */
    private void validateMigration() throws Exception {
        // Row counts are checked before data integrity; an exception from either stops validation
        // and reaches migrate()'s catch.
        validator.validateRowCounts();
        validator.validateDataIntegrity();
        // Logged only when both checks return without throwing.
        MigrationLogs.log("Migration validation completed successfully!");
    }

    /**
     * Records the source user name, the fetch size and whether the master key comes from a file at
     * the start of the run.
     */
    private void logMigrationProperties() {
        MigrationLogs.log("SourceDB UserName :: " + config.getPgsqlUsername());
        MigrationLogs.log("Fetch Size :: " + config.getFetchSize());
        MigrationLogs.log("MasterKeyFromFile :: " + config.isMasterKeyFromFile());
    
    }
}
