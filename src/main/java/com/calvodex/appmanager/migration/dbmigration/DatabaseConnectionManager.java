/*
 * Manages the connections for copying tables from PostgreSQL (the source) to MSSQL (the target),
 * and loads the table metadata the copy needs into the shared MigrationConfig. One cached
 * connection per database serves metadata queries and DDL, while two fixed-size blocking queues
 * hold pooled connections that worker threads borrow and return. The constructor fills the pools,
 * openConnections opens the cached connections and loads column and identity data, and
 * getTableList, getDynamicTableList and loadDynamicTablesIndex choose the tables and record row
 * counts, dynamic tables and indexes in config. Foreign keys are dropped and remembered by
 * disableAllForeignKeys, so enableAllForeignKeys must later run on the same instance, and
 * closeConnections closes everything at the end.
 */
package com.calvodex.appmanager.migration.dbmigration;

import com.adventnet.appmanager.util.DBSocketConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatabaseConnectionManager {
    
    /**
     * Shared settings object; many methods below write their results into it instead of returning
     * them.
     */
    private MigrationConfig config;
    /**
     * Cached source connection for metadata queries; opened lazily and reopened when found closed.
     */
    private Connection pgsqlConnection;
    /**
     * Cached target connection for DDL, constraint and identity statements; statements on it must
     * be committed on it.
     */
    private Connection mssqlConnection;
    /**
     * Pooled MSSQL connections handed to writer threads; capacity equals poolSize.
     */
    private BlockingQueue<Connection> targetPool;
    /**
     * Pooled PostgreSQL connections handed to reader threads; capacity equals poolSize.
     */
    private BlockingQueue<Connection> sourcePool;
    /**
     * Number of connections in each pool, so twice this many pooled connections are opened in
     * total.
     */
    private final int poolSize;

    /**
     * Builds both pools at construction; a failure is printed and swallowed, leaving the pools
     * with whatever connections were opened before it.
     */
    public DatabaseConnectionManager(MigrationConfig config) {
        this.config = config;
        if(config.getThreadPoolSize() > 0){
            // Two connections per worker thread plus two spare: a thread pool size of 4 gives 4 *
            // 2 + 2 = 10 connections per pool.
            poolSize = (config.getThreadPoolSize() * 2) + 2;
        }else {
            // A thread pool size of zero or less falls back to 4 connections per pool.
            poolSize = 4;
        }
        try {
            createConnectionPool();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: both cached connections are opened first, then the bytea mapping is read from
     * PostgreSQL and the identity tables from MSSQL.
     */
    public void openConnections() throws Exception {
        getPgsqlConnection();
        getMssqlConnection();
        loadEncryptedColumnsMapping();
        loadIdentityInsertTables();
    }
    
    /**
     * Returns the cached source connection, opening a new one only when none exists or the old one
     * reports closed.
     */
    public Connection getPgsqlConnection() throws SQLException {
        if (pgsqlConnection == null || pgsqlConnection.isClosed()) {
            try {
                // Loads the driver class so DriverManager can resolve the PostgreSQL URL.
                Class.forName("org.postgresql.Driver");
                pgsqlConnection = DriverManager.getConnection(
                    config.getPgsqlUrl(),
                    config.getPgsqlUsername(),
                    config.getPgsqlPassword()
                );
                // Auto-commit is off, so reads run inside a transaction that stays open on this
                // connection.
                pgsqlConnection.setAutoCommit(false);
                MigrationLogs.log("PostgreSQL connection established");
            } catch (ClassNotFoundException e) {
                throw new SQLException("PostgreSQL driver not found", e);
            }
        }
        return pgsqlConnection;
    }

    /**
     * Returns the cached target connection, opening it through DBSocketConnection with the MSSQL
     * properties when absent or closed; any failure is wrapped in an SQLException.
     */
    public Connection getMssqlConnection() throws SQLException {
        if (mssqlConnection == null || mssqlConnection.isClosed()) {
            try {
                DBSocketConnection dbCon = new DBSocketConnection();
                mssqlConnection = dbCon.connect(config.getMssqlProperties());
                // With auto-commit off, every statement on this connection needs an explicit
                // commit to take effect.
                mssqlConnection.setAutoCommit(false);
                MigrationLogs.log("MSSQL connection established");
            } catch (Exception e) {
                throw new SQLException("MSSQL connection failed", e);
            }
        }
        return mssqlConnection;
    }
    
    /**
     * Unlike getMssqlConnection, opens a new connection on every call and stores it nowhere, so
     * the caller owns it.
     */
    public Connection getMssqlConnectionForConnectionPool(int poolSize) throws SQLException {
        Connection con = null;
        try {
            DBSocketConnection dbCon = new DBSocketConnection();
            con = dbCon.connect(config.getMssqlProperties());
            con.setAutoCommit(false);
            MigrationLogs.log("MSSQL connection established");
        }catch (Exception e){
            throw new SQLException("MSSQL connection failed", e);
        }
        return con;
    }

    /**
     * Builds the twelve month codes for the current year that mark raw data tables, one per month
     * in calendar order.
     */
    public ArrayList<String> getRawTableSuffix() {
        LocalDate currentDate = LocalDate.now();
        // The year is reduced to an int without zero padding, so a year ending in 07 yields
        // suffixes like JAN7, not JAN07.
        int yearSuffix = currentDate.getYear() % 100;
        ArrayList<String> rawTableSuffix = new ArrayList<>();
        String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        for (String month : months) {
            rawTableSuffix.add(month + yearSuffix);
        }
        return rawTableSuffix;
    }

    /**
     * Picks the source tables to migrate: chooses a query by the migration filter, drops excluded
     * tables, counts rows in each remaining table and returns only tables that have rows.
     */
    public List<String> getTableList() throws SQLException {
        List<String> tables = new ArrayList<>();
        List<String> toReturn = new ArrayList<>();
        // Default query used when the filter is null or any value not handled below: every public
        // base table except DBPOLL.
        String query = "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' AND table_type = 'BASE TABLE' and upper(table_name)!='DBPOLL'";
        String migrationFilter = config.getMigrationFilter();
        if (migrationFilter != null) {
            // Builds a chain of NOT LIKE clauses joined by AND, one per month suffix, for the
            // filters that drop raw tables.
            StringBuilder rawTableNames = new StringBuilder();
            ArrayList<String> rawTableSuffix = getRawTableSuffix();
            for (int i = 0; i < rawTableSuffix.size(); i++) {
                String suffix = rawTableSuffix.get(i);
                // Raw tables end with a month/year suffix
                rawTableNames.append("upper(table_name) NOT LIKE '%").append(suffix).append("'");
                if (i < rawTableSuffix.size() - 1) {
                    rawTableNames.append(" AND ");
                }
            }
            if ("exclude-raw".equals(migrationFilter)) {
                // Drops tables named as DATATABLE in AM_ATTRIBUTES_EXT (other than
                // AM_CAM_DC_ATTRIBUTES) and tables ending in a current-year month suffix.
                query = "SELECT DISTINCT(TABLE_NAME) FROM information_schema.tables WHERE table_schema='public' AND table_type = 'BASE TABLE' AND upper(table_name)!='DBPOLL' AND upper(table_name) NOT IN (SELECT DISTINCT(upper(DATATABLE)) FROM AM_ATTRIBUTES_EXT WHERE upper(DATATABLE)!='AM_CAM_DC_ATTRIBUTES') AND " + rawTableNames.toString();
            } else if ("exclude-reports".equals(migrationFilter)) {
                // Drops only tables whose names end in MINMAXAVGDATA.
                query = "SELECT DISTINCT(TABLE_NAME) FROM information_schema.tables WHERE table_schema='public' AND table_type = 'BASE TABLE' AND upper(table_name)!='DBPOLL' AND upper(table_name) NOT LIKE '%MINMAXAVGDATA'";
            } else if ("config".equals(migrationFilter)) {
                // Combines both exclusions: no MINMAXAVGDATA tables, no AM_ATTRIBUTES_EXT data
                // tables and no raw month tables.
                query = "SELECT table_name FROM information_schema.tables WHERE table_schema='public' AND table_type='BASE TABLE' AND upper(table_name)!='DBPOLL' AND upper(table_name) NOT LIKE '%MINMAXAVGDATA' AND upper(table_name) NOT IN (SELECT DISTINCT(upper(DATATABLE)) FROM AM_ATTRIBUTES_EXT WHERE upper(DATATABLE)!='AM_CAM_DC_ATTRIBUTES') AND " + rawTableNames.toString();
            }
        }

        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            MigrationLogs.log("Executing table retrieval query: " + query);
            // Only the specific filter skips the database query and takes its names from config
            // instead.
            if(!"specific".equals(migrationFilter)) {
                stmt = getPgsqlConnection().prepareStatement(query);
                rs = stmt.executeQuery();
                while (rs.next()) {
                    String tableName = rs.getString("table_name");
                    // Each name passes through matchTableName; a null or empty result is logged
                    // and the table is skipped.
                    tableName = MigrationConfig.matchTableName(tableName);
                    if (tableName != null && !tableName.isEmpty()) {
                        tables.add(tableName);
                    } else {
                        MigrationLogs.log("Invalid table name found: " + tableName);
                    }
                }
            } else if("specific".equals(migrationFilter)) {
                // Uses the list filled earlier by validateSpecificTables.
                tables.addAll(config.getSpecificTables());
                // List.remove drops only the first entry exactly equal to DBPOLL; other casings
                // stay.
                tables.remove("DBPOLL"); // DBPOLL is never migrated
            }
            MigrationLogs.log("Total tables retrieved before filtering: " + tables.size());
            // Apply exclusions and row count filtering
            if (tables.isEmpty()) {
                MigrationLogs.log("No tables found for migration with the given filter: " + migrationFilter);
                return tables; // Return empty list if no tables found
            }
            else {
            for (int i = 0; i < tables.size(); i++) {
                String tableName = tables.get(i);
                // A table is skipped when its lowercased name is in the excluded set or starts
                // with any excluded pattern prefix.
                if (!config.getExcludedTables().contains(tableName.toLowerCase()) && 
                    !config.getPatternExcludedTables().stream().anyMatch(tableName.toLowerCase()::startsWith)) {
                    
                    ResultSet rs1 = null;
                    PreparedStatement countStmt = null;
                    try {
                        // Each table gets its own count query on the cached source connection.
                        countStmt = getPgsqlConnection().prepareStatement("SELECT count(*) as row_count FROM " + tableName);
                        rs1 = countStmt.executeQuery();
                        
                        if (rs1.next()) {
                            int rowCount = rs1.getInt("row_count");
                            // Tables with zero rows are neither recorded nor returned.
                            if (rowCount > 0) {
                                config.addTableRowCount(tableName.toLowerCase(), rowCount);
                                toReturn.add(tableName);
                            } 
                            // A table with more rows than the batch size is also marked as larger,
                            // under its lowercased name.
                            if (rowCount > config.getBatchSize()) {
                                config.addLargerTable(tableName.toLowerCase());
                            } 
                        } else {
                            MigrationLogs.log("Failed to retrieve row count for table: " + tableName);
                        }
                    } catch(Exception e) {
                        // A failed count is logged and the loop moves on to the next table rather
                        // than aborting the list.
                        MigrationLogs.logException(e);
                    } finally {
                        if (rs1 != null) rs1.close();
                        if (countStmt != null) countStmt.close();
                    }
                } 
            }
        }
        } catch (SQLException e) {
            throw e;
        } 
        finally {
            // Closes the name query resources on every path, including the early empty return.
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
        MigrationLogs.log("Found " + toReturn.size() + " tables to migrate");
        return toReturn;
    }

    /**
     * Checks the given names against the source database and appends the real names it finds to
     * config's specific tables, which getTableList later uses.
     */
    public void validateSpecificTables(ArrayList<String> givenTables) throws SQLException{
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            StringBuilder sb = new StringBuilder();
            // One placeholder per given name, followed by a comma that setLength then trims; the
            // list must not be empty, since setLength(-1) throws.
            for(int i=0; i<givenTables.size(); i++){
                sb.append("?").append(",");
            }
            sb.setLength(sb.length()-1);
            // Matching compares upper(table_name) with uppercased input, so the given names match
            // regardless of case.
            stmt = getPgsqlConnection().prepareStatement("SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' AND table_type = 'BASE TABLE' and upper(table_name) in (" + sb.toString() + ")");
            for(int i=0; i<givenTables.size(); i++){
                if(givenTables.get(i) != null && !givenTables.get(i).isEmpty()) {
                    stmt.setString(i + 1, givenTables.get(i).toUpperCase());
                } else {
                    MigrationLogs.log("Invalid table name provided in specific tables list: " + givenTables.get(i));
                }
            }
            rs = stmt.executeQuery();

            while(rs.next()){
                String tableName = rs.getString("table_name");
                tableName = MigrationConfig.matchTableName(tableName);
                if(tableName != null && !tableName.isEmpty()){
                    // Names absent from the database return no row and so are never added.
                    config.getSpecificTables().add(tableName.trim());
                }else {
                    MigrationLogs.log("Invalid table name found: " + tableName);
                }
            }

        }catch (SQLException sql){
            MigrationLogs.logException(sql);
            throw sql;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    /**
     * Scans every public source table: returns those starting with a configured dynamic prefix or
     * ending in _minmaxavgdata, stores that list in config, and also marks tables whose columns
     * are treated as case-sensitive.
     */
    public List<String> getDynamicTableList() throws SQLException {
        List<String> tables = new ArrayList<>();
        String query = "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' AND table_type = 'BASE TABLE'";
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            stmt = getPgsqlConnection().prepareStatement(query);
            rs = stmt.executeQuery();
            // Computed once before the loop so every row compares against the same twelve
            // suffixes.
            ArrayList<String> rawTableSuffix = getRawTableSuffix();
            while (rs.next()) {
                String tableName = rs.getString("table_name");
                tableName = MigrationConfig.matchTableName(tableName);
                if (tableName != null && !tableName.isEmpty()) {
                    // Prefix matching ignores case on both sides.
                    for(String prefix : config.getDynamicTablesPrefix()) {
                        if (tableName.toLowerCase().startsWith(prefix.toLowerCase())) {
                            tables.add(tableName);
                        }
                    }
                    if(tableName.indexOf("_") != -1) {
                       // Takes the part after the last underscore and keeps at most its last five
                       // characters: for a name ending _12ABC34 the text 12ABC34 becomes ABC34
                       // before being compared with the month suffixes.
                       String tableSuffix = tableName.substring(tableName.lastIndexOf("_") + 1);
                       if(tableSuffix.length() > 5){
                            tableSuffix = tableSuffix.substring(tableSuffix.length() - 5);
                        }
                       // Only tables whose suffix matches the current year's month codes are
                       // marked case-sensitive.
                       if(rawTableSuffix.contains(tableSuffix.toUpperCase())){
                        config.addCaseSensitiveColumnTable(tableName);
                       }
                    }
                    // Tables starting with am_args_ are marked case-sensitive regardless of
                    // suffix.
                    if(tableName.toLowerCase().startsWith("am_args_")){
                        config.addCaseSensitiveColumnTable(tableName);
                    }
                    if (tableName.toLowerCase().endsWith("_minmaxavgdata")){
                        tables.add(tableName);
                    }
                } else {
                    MigrationLogs.log("Invalid table name found: " + tableName);
                }
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
        
        // Overwrites config's dynamic table list; loadDynamicTablesIndex reads it, so this must
        // run first.
        config.setDynamicTables(tables);
        MigrationLogs.log("Found " + tables.size() + " dynamic tables to migrate");
        return tables;
    }
    
    /**
     * Reads every non-primary index in the public schema with its columns in key order and records
     * it in config for tables in the dynamic list; a query failure is logged and not thrown.
     */
    public void loadDynamicTablesIndex() {
        String query = "SELECT i.tablename,i.indexname AS index_name, STRING_AGG(a.attname, ', ' ORDER BY array_position(ix.indkey, a.attnum)) AS columns FROM pg_indexes i JOIN pg_index ix ON ix.indexrelid = (i.schemaname || '.' || i.indexname)::regclass JOIN pg_attribute a ON a.attrelid = ix.indrelid AND a.attnum = ANY(ix.indkey) WHERE i.schemaname = 'public' AND NOT ix.indisprimary GROUP BY i.indexname,i.tablename";
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            stmt = getPgsqlConnection().prepareStatement(query);
            rs = stmt.executeQuery();
            
            while (rs.next()) {
                String tableName = rs.getString("tablename");
                // The table name and the index name are both checked with the config matchers; a
                // row that fails either check is logged and skipped.
                tableName = MigrationConfig.matchTableName(tableName);
                if(tableName == null || tableName.isEmpty()) {
                    MigrationLogs.log("Invalid table name found: " + tableName);
                    continue;
                }
                String indexName = rs.getString("index_name");
                indexName = MigrationConfig.matchColumnName(indexName);
                if(indexName == null || indexName.isEmpty()) {
                    MigrationLogs.log("Invalid index name found for table " + tableName);
                    continue;
                }
                String columns = rs.getString("columns");
                String verifiedColumns = null;
                if(columns != null && !columns.isEmpty()) {
                    // Splits the aggregated column list, checks each name with matchColumnName,
                    // drops rejected names and rejoins the rest with a comma and a space.
                    String[] columnArray = columns.split(",");
                    StringBuilder sb = new StringBuilder();
                    for (String col : columnArray) {
                        col = col.trim();
                        col = MigrationConfig.matchColumnName(col);
                        if (col != null && !col.isEmpty()) {
                            if (sb.length() > 0) {
                                sb.append(", ");
                            }
                            sb.append(col);
                        }
                    }
                    verifiedColumns = sb.toString();
                }else {
                    MigrationLogs.log("Invalid columns found for index " + indexName + " in table " + tableName);
                    continue;
                }
                // Only tables present in config's dynamic table list get index details.
                if (config.getDynamicTables().contains(tableName) && indexName != null && !indexName.isEmpty() && columns != null && !columns.isEmpty()) {
                    config.addTableIndexDetail(tableName, indexName, verifiedColumns);
                }   
            }
        } catch (SQLException e) {
            MigrationLogs.logException(e);
            MigrationLogs.log("loadDynamicTablesIndex :: Failed to retrieve dynamic table indexes: " + e.getMessage());
            
        } finally {
            try {if (rs != null) rs.close();} catch (SQLException e) {}
            try {if (rs != null) rs.close();} catch (SQLException e) {}
            try {if (stmt != null) stmt.close();} catch (SQLException e) {}
        }
    }

    /**
     * Matches names ending in an underscore, one or two digits, three letters and two digits;
     * group 1 is the text before that suffix, so perf_5abc12 gives perf.
     */
    private static final Pattern DYNAMIC_TABLE_DATE_SUFFIX =
        Pattern.compile("^(.+)_\\d{1,2}[a-zA-Z]{3}\\d{2}$", Pattern.CASE_INSENSITIVE);

    /**
     * Existence check that ignores case by lowering both the stored name and the argument.
     */
    public boolean tableExistsInMssql(String tableName) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = getMssqlConnection().prepareStatement(
                "SELECT COUNT(*) FROM sys.tables WHERE lower(name) = lower(?)");
            stmt.setString(1, tableName);
            rs = stmt.executeQuery();
            return rs.next() && rs.getInt(1) > 0;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }

    /**
     * Finds another MSSQL table with the same base name and a date-style suffix, or returns null
     * when the name has no such suffix or no other table matches.
     */
    private String findSiblingTableInMssql(String tableName) throws SQLException {
        Matcher m = DYNAMIC_TABLE_DATE_SUFFIX.matcher(tableName);
        if (!m.matches()) return null;
        String prefix = m.group(1).toLowerCase();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = getMssqlConnection().prepareStatement(
                "SELECT name FROM sys.tables WHERE lower(name) LIKE ? AND lower(name) != ? ORDER BY name DESC");
            // The LIKE pattern narrows the candidates in SQL; each candidate is then checked again
            // with the regex so only an exact match on the base name counts.
            stmt.setString(1, prefix + "_%");
            stmt.setString(2, tableName.toLowerCase());
            rs = stmt.executeQuery();
            while (rs.next()) {
                String candidate = rs.getString("name");
                Matcher cm = DYNAMIC_TABLE_DATE_SUFFIX.matcher(candidate);
                if (cm.matches() && cm.group(1).equalsIgnoreCase(prefix)) {
                    return candidate;
                }
            }
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
        return null;
    }

    /**
     * Returns true when the table already exists or was just created from a sibling, and false
     * when no sibling exists.
     */
    public boolean createTableFromSiblingIfNeeded(String tableName) throws SQLException {
        if (tableExistsInMssql(tableName)) return true;
        String sibling = findSiblingTableInMssql(tableName);
        if (sibling == null) {
            MigrationLogs.log("No sibling table found in MSSQL for: " + tableName);
            return false;
        }
        MigrationLogs.log("Table " + tableName + " absent in MSSQL; cloning schema from sibling: " + sibling);
        // SELECT TOP 0 INTO creates the new table with the sibling's columns and copies no rows.
        executeMSSQLUpdate("SELECT TOP 0 * INTO " + tableName + " FROM " + sibling);
        return true;
    }

    /**
     * Runs one statement on the cached target connection and commits it; on failure it rolls back,
     * logs any rollback error and rethrows the original exception.
     */
    public void executeMSSQLUpdate(String sql) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = getMssqlConnection().prepareStatement(sql);
            stmt.executeUpdate();
            getMssqlConnection().commit();
        } catch(SQLException e) {
            try { getMssqlConnection().rollback(); } catch(SQLException re) {
                MigrationLogs.log("Rollback failed: " + re.getMessage());
            }
            throw e;
        } finally {
            if (stmt != null) stmt.close();
        }
    }
    
    /**
     * Closes the cached connections, logs how many pooled connections are idle, then closes them;
     * connections still borrowed are not in the queues, so workers must release them before this
     * runs.
     */
    public void closeConnections() {
        try {
            if (pgsqlConnection != null && !pgsqlConnection.isClosed()) {
                pgsqlConnection.close();
                MigrationLogs.log("PostgreSQL connection closed");
            }
            if (mssqlConnection != null && !mssqlConnection.isClosed()) {
                mssqlConnection.close();
                MigrationLogs.log("MSSQL connection closed");
            }
            MigrationLogs.log("SourceCount :: " + sourcePool.size());
            MigrationLogs.log("TargetCount :: " +  targetPool.size());
            shutdownSourceConnectionPool();
            shutdownTargetConnectionPool();
        } catch (SQLException e) {
            MigrationLogs.logException(e);
        }
    }

    /**
     * Loads the mapping of all tables to their BYTEA columns (PostgreSQL)
     */
    public void loadEncryptedColumnsMapping() throws Exception {
        // Hardcoded SQL query to fetch encrypted columns from PostgreSQL
        String query = "SELECT table_name,column_name FROM information_schema.columns WHERE table_schema = 'public' AND data_type = 'bytea'";
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            stmt = getPgsqlConnection().prepareStatement(query);
            rs = stmt.executeQuery();
            
            // Fills the map held by config in place, keyed by lowercased table name with
            // lowercased column names.
            Map<String, List<String>> encryptedColumnsMap = config.getEncryptedColumnsMap();
            
            // Process the result set and populate the map
            while (rs.next()) {
                String columnName = rs.getString("column_name");
                String tableName = rs.getString("table_name");
                tableName = MigrationConfig.matchTableName(tableName);
                if(tableName == null || tableName.isEmpty()) {
                    MigrationLogs.log("Invalid table name found: " + tableName);
                    continue;
                }
                columnName = MigrationConfig.matchColumnName(columnName);
                if(columnName == null || columnName.isEmpty()) {
                    MigrationLogs.log("Invalid column name found in table " + tableName);
                    continue;
                }
                
                if (!encryptedColumnsMap.containsKey(tableName.toLowerCase())) {
                    encryptedColumnsMap.put(tableName.toLowerCase(), new ArrayList<String>());
                }
                encryptedColumnsMap.get(tableName.toLowerCase()).add(columnName.toLowerCase());
            }
            // Adds the column keys configured per table, skipping columns already listed; these
            // keys are used as stored, without lowercasing.
            for(Map.Entry<String, ArrayList<String>> entry : config.getTableColumnKeys().entrySet()){
                String table = entry.getKey();
                ArrayList<String> columns = entry.getValue();
                if(!encryptedColumnsMap.containsKey(table)){
                    encryptedColumnsMap.put(table, new ArrayList<String>());
                }
                for(String column : columns){
                    if(!encryptedColumnsMap.get(table).contains(column)){
                        encryptedColumnsMap.get(table).add(column);
                    }
                }
            }
            // Adds the configured byte-data tables and their columns the same way, again skipping
            // duplicates.
            for(Map.Entry<String, ArrayList<String>> entry : config.getTableWithBytesData().entrySet()){
                String tableWithBytesData = entry.getKey();
                if(!encryptedColumnsMap.containsKey(tableWithBytesData)){
                    encryptedColumnsMap.put(tableWithBytesData, new ArrayList<String>());
                }
                for(String column : entry.getValue()){
                    if(!encryptedColumnsMap.get(tableWithBytesData).contains(column)){
                        encryptedColumnsMap.get(tableWithBytesData).add(column);
                    }
                }
            }
            config.setEncryptedColumnsMap(encryptedColumnsMap);
        } catch (SQLException e) {
            MigrationLogs.logException(e);
            throw e;
        } finally {
            if (rs != null) try { rs.close(); } catch (SQLException e) { MigrationLogs.logException(e); }
            if (stmt != null) try { stmt.close(); } catch (SQLException e) { MigrationLogs.logException(e); }
        }
    }

    /**
     * Loads the mapping of all tables having Identity Column (MSSQL) that need to be handled during data migration
     */
    public List<String> loadIdentityInsertTables() throws SQLException {
        // Collects lowercased names of target tables that have an identity column and stores them
        // in config.
        List<String> identityTables = new ArrayList<>();
        String query = "SELECT DISTINCT t.name AS TABLE_NAME FROM sys.tables t INNER JOIN sys.columns c ON t.object_id = c.object_id WHERE c.is_identity = 1";
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            stmt = getMssqlConnection().prepareStatement(query);
            rs = stmt.executeQuery();
            
            while (rs.next()) {
                String tableName = rs.getString("TABLE_NAME");
                tableName = MigrationConfig.matchTableName(tableName);
                if(tableName == null || tableName.isEmpty()) {
                    MigrationLogs.log("Invalid table name found: " + tableName);
                    continue;
                }
                identityTables.add(tableName.toLowerCase());
            }
            // The cast holds because identityTables is created as an ArrayList above.
            config.setIdentityInsertTables((ArrayList<String>) identityTables);
        } catch (SQLException e) {
            MigrationLogs.logException(e);
            throw e;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
        
        return identityTables;
    }

    /**
     * Turns off constraint checking and triggers on one target table before its rows are loaded; a
     * failure is logged and not thrown, so loading goes on.
     */
    public void prepareTableForDataMigration(String tableName) {
        Statement stmt = null;
        try {
            // These statements run on the shared MSSQL connection and are committed here, so they
            // hold no locks on the table while the pooled connections insert its rows.
            stmt = getMssqlConnection().createStatement();

            // Disable all constraints on the table
            String disableFkSql = "ALTER TABLE " + tableName + " NOCHECK CONSTRAINT ALL";
            stmt.executeUpdate(disableFkSql);

            // Disable all triggers on the table
            String disableTriggersSql = "DISABLE TRIGGER ALL ON " + tableName;
            stmt.executeUpdate(disableTriggersSql);
            getMssqlConnection().commit();

        } catch (SQLException e) {
            MigrationLogs.logException(e);
            MigrationLogs.log("prepareTableForDataMigration :: Failed to prepare table " + tableName + " for data migration: " + e.getMessage());
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e) {
                MigrationLogs.logException(e);
            }
        }
    }

    
    /**
     * Turns constraint checking and triggers back on for one table; unlike
     * prepareTableForDataMigration it does not commit, so the change stays in the cached
     * connection's open transaction until a later commit on that connection.
     */
    public void restoreTableConstraints(String tableName) throws SQLException {
        Statement stmt = null;
        try {
            stmt = getMssqlConnection().createStatement();
            
            // Re-enable constraints
            String reenableFkSql = "ALTER TABLE " + tableName + " CHECK CONSTRAINT ALL";
            stmt.executeUpdate(reenableFkSql);
            
            // Re-enabling triggers
            String enableTriggersSql = "ENABLE TRIGGER ALL ON " + tableName;
            stmt.executeUpdate(enableTriggersSql);
            
        } catch (SQLException e) {
            MigrationLogs.logException(e);
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
    
    /**
     * Enables or disables IDENTITY_INSERT for a table
     */
    public void setIdentityInsert(String tableName, boolean enable) throws SQLException {
        Statement stmt = null;
        try {
            stmt = getMssqlConnection().createStatement();
            // The name is wrapped in brackets. In SQL Server, IDENTITY_INSERT can be ON for only
            // one table per session at a time, so turn it OFF before enabling it on another table.
            // It is set on the pooled target connections too, as they insert the rows.
            String sql = "SET IDENTITY_INSERT [" + tableName + "] " + (enable ? "ON" : "OFF");
            MigrationLogs.log("Executing: " + sql);
            stmt.executeUpdate(sql);
            // Iterating the queue reaches only connections that are idle in it, so this must run
            // while no writer holds a target connection.
            for (Connection conn : targetPool) {
                try (Statement poolStmt = conn.createStatement()) {
                    poolStmt.executeUpdate(sql);
                }
            }
            MigrationLogs.log("IDENTITY_INSERT " + (enable ? "enabled" : "disabled") + " for table: " + tableName);
        } catch (SQLException e) {
            MigrationLogs.logException(e);
            throw e;
        } finally {
            if (stmt != null) stmt.close();
        }
    }
    
    // Store dropped foreign keys info for recreation after migration
    private java.util.List<String[]> droppedForeignKeys = new java.util.ArrayList<>();
    
    /**
     * Drops all foreign key constraints in MSSQL.
     * Stores the constraint definitions for recreation after migration.
     */
    public void disableAllForeignKeys() {
        // Reads every foreign key column pair in MSSQL into droppedForeignKeys, logs the
        // statements that would recreate the keys, then drops each key and commits; any failure is
        // logged and not thrown.
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = getMssqlConnection().createStatement();
            // Get all foreign key constraints
            String query = "SELECT fk.name AS fk_name, " +
                          "tp.name AS parent_table, cp.name AS parent_column, " +
                          "tr.name AS referenced_table, cr.name AS referenced_column " +
                          "FROM sys.foreign_keys fk " +
                          "JOIN sys.foreign_key_columns fkc ON fk.object_id = fkc.constraint_object_id " +
                          "JOIN sys.tables tp ON fk.parent_object_id = tp.object_id " +
                          "JOIN sys.columns cp ON fkc.parent_object_id = cp.object_id AND fkc.parent_column_id = cp.column_id " +
                          "JOIN sys.tables tr ON fk.referenced_object_id = tr.object_id " +
                          "JOIN sys.columns cr ON fkc.referenced_object_id = cr.object_id AND fkc.referenced_column_id = cr.column_id " +
                          "ORDER BY fk.name, fkc.constraint_column_id";
            rs = stmt.executeQuery(query);
            
            // Clearing first means a second call forgets keys recorded by an earlier call.
            droppedForeignKeys.clear();
            while (rs.next()) {
                droppedForeignKeys.add(new String[] {
                    rs.getString("fk_name"),
                    rs.getString("parent_table"),
                    rs.getString("parent_column"),
                    rs.getString("referenced_table"),
                    rs.getString("referenced_column")
                });
            }
            // Closed explicitly before the same Statement is reused for the drop statements.
            rs.close();
            
            // Log the FK recreation queries for safety
            MigrationLogs.log("=== FOREIGN KEY RECREATION QUERIES (save these in case migration fails) ===");
            // Recreation statements are logged before any drop, using merged keys so a
            // multi-column key appears once.
            for (String[] fk : mergeForeignKeys()) {
                String createSql = "ALTER TABLE [" + fk[1] + "] ADD CONSTRAINT [" + fk[0] + 
                    "] FOREIGN KEY (" + fk[2] + ") REFERENCES [" + fk[3] + "](" + fk[4] + ");";
                MigrationLogs.log(createSql);
            }
            MigrationLogs.log("=== END FOREIGN KEY RECREATION QUERIES ===");
            
            // Drop all foreign key constraints
            int count = 0;
            // Iterates the unmerged rows, so for a key over two columns the second drop fails
            // because the constraint is already gone; that only logs a warning, and count ends up
            // counting constraints.
            for (String[] fk : droppedForeignKeys) {
                try {
                    String dropSql = "ALTER TABLE [" + fk[1] + "] DROP CONSTRAINT [" + fk[0] + "]";
                    stmt.executeUpdate(dropSql);
                    count++;
                } catch (SQLException e) {
                    MigrationLogs.log("Warning: Could not drop constraint " + fk[0] + " on table " + fk[1] + ": " + e.getMessage());
                }
            }
            getMssqlConnection().commit();
            MigrationLogs.log("Dropped " + count + " foreign key constraints for migration");
        } catch (SQLException e) {
            MigrationLogs.logException(e);
            MigrationLogs.log("Warning: Failed to drop foreign key constraints: " + e.getMessage());
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (SQLException e) {
                MigrationLogs.logException(e);
            }
        }
    }
    
    /**
     * Recreates all foreign key constraints that were dropped for migration
     */
    public void enableAllForeignKeys() {
        // Nothing is recreated unless disableAllForeignKeys recorded keys earlier on this
        // instance.
        if (droppedForeignKeys.isEmpty()) {
            MigrationLogs.log("No foreign key constraints to recreate");
            return;
        }
        
        Statement stmt = null;
        try {
            stmt = getMssqlConnection().createStatement();
            int count = 0;
            int failed = 0;
            // Failures are counted and logged, and processing continues with the next key.
            for (String[] fk : mergeForeignKeys()) {
                try {
                    // Recreate: ALTER TABLE table ADD CONSTRAINT name FOREIGN KEY (cols) REFERENCES ref_table(ref_cols)
                    String createSql = "ALTER TABLE [" + fk[1] + "] ADD CONSTRAINT [" + fk[0] + 
                        "] FOREIGN KEY (" + fk[2] + ") REFERENCES [" + fk[3] + "](" + fk[4] + ")";
                    stmt.executeUpdate(createSql);
                    count++;
                } catch (SQLException e) {
                    failed++;
                    MigrationLogs.log("Warning: Could not recreate constraint " + fk[0] + " on table " + fk[1] + ": " + e.getMessage());
                }
            }
            // One commit covers all the recreated keys.
            getMssqlConnection().commit();
            MigrationLogs.log("Recreated " + count + " foreign key constraints after migration" + 
                (failed > 0 ? " (" + failed + " failed)" : ""));
        } catch (SQLException e) {
            MigrationLogs.logException(e);
            MigrationLogs.log("Warning: Failed to recreate foreign key constraints: " + e.getMessage());
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e) {
                MigrationLogs.logException(e);
            }
        }
    }
    
    /**
     * Entries of the same constraint are merged into one key with all its columns, each in
     * brackets: {name, table, "[col1], [col2]", referenced table, "[ref1], [ref2]"}.
     */
    private java.util.Collection<String[]> mergeForeignKeys() {
        // Keyed by parent table plus constraint name, and a LinkedHashMap keeps the keys in the
        // order their first rows were read.
        Map<String, String[]> mergedKeys = new LinkedHashMap<>();
        for (String[] fk : droppedForeignKeys) {
            String[] merged = mergedKeys.get(fk[1] + "." + fk[0]);
            if (merged == null) {
                mergedKeys.put(fk[1] + "." + fk[0], new String[] {fk[0], fk[1], "[" + fk[2] + "]", fk[3], "[" + fk[4] + "]"});
            } else {
                // Rows after the first for a key append their column and referenced column to the
                // lists already built.
                merged[2] += ", [" + fk[2] + "]";
                merged[4] += ", [" + fk[4] + "]";
            }
        }
        return mergedKeys.values();
    }
    
    /**
     * Opens poolSize MSSQL connections and then poolSize PostgreSQL connections; each queue's
     * capacity equals poolSize, so every offer here succeeds, and an exception stops filling
     * partway.
     */
    public void createConnectionPool() throws SQLException {
        targetPool = new ArrayBlockingQueue<>(poolSize);
        sourcePool = new ArrayBlockingQueue<>(poolSize);
        for (int i = 0; i < poolSize; i++) {
            // Each slot gets its own MSSQL connection, separate from the cached field connection.
            Connection conn = getMssqlConnectionForConnectionPool(poolSize);
            targetPool.offer(conn);
        }
        for (int i = 0; i < poolSize; i++) {
            Connection conn = openPgsqlPoolConnection();
            sourcePool.offer(conn);
        }
    }

    /**
     * Like getPgsqlConnection but never cached: each call opens a separate connection with
     * auto-commit off.
     */
    private Connection openPgsqlPoolConnection() throws SQLException {
        try {
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("PostgreSQL driver not found", e);
        }
        Connection conn = DriverManager.getConnection(config.getPgsqlUrl(), config.getPgsqlUsername(), config.getPgsqlPassword());
        conn.setAutoCommit(false);
        return conn;
    }
    
    /**
     * Blocks with no timeout until a source connection is free; every take needs a matching
     * release, or the pool permanently shrinks by one.
     */
    public Connection getSourceConnection() throws InterruptedException {
        return sourcePool.take();
    }
    
    /**
     * Rolls back uncommitted work so the next borrower starts on a clean transaction; null is
     * ignored and a rollback error does not stop the return to the pool.
     */
    public void releaseSourceConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.rollback();
            } catch (Exception e) {
                // Rollback failure is ignored; the connection is returned to the pool anyway
            }
            sourcePool.offer(conn);
        }
    }
    
    /**
     * Closes only connections currently in the queue and leaves them in it.
     */
    public void shutdownSourceConnectionPool() throws SQLException {
        for(Connection conn : sourcePool){
            conn.close();
        }
    }
    
    /**
     * Blocks with no timeout until a target connection is returned; the caller must give it back
     * through releaseTargetConnection.
     */
    public Connection getTargetConnection() throws InterruptedException {
        return targetPool.take();
    }
    
    public void releaseTargetConnection(Connection conn) {
        // As on the source side, uncommitted work is rolled back so that it holds no locks
        // while the connection waits in the queue.
        if (conn != null) {
            try {
                conn.rollback();
            } catch (Exception e) {
                // Rollback failure is ignored; the connection is returned to the pool anyway
            }
            targetPool.offer(conn);
        }
    }
    
    /**
     * Closes the idle target connections, the same way the source pool is shut down.
     */
    public void shutdownTargetConnectionPool() throws SQLException {
        for(Connection conn : targetPool){
            conn.close();
        }
    }
}
