/*
 * Loads per-table text dumps into a SQL Server database that MigrationConstants connects to. The
 * constructor first recreates tables from am_conf_schema.txt and indexes from am_index_schema.txt.
 * importDB then imports the foreign-key tables in TreeMap key order, followed by the
 * comma-separated table list, skipping any table in excludeTables. For each table, importData
 * bulk-loads the file into a Tmp_Mig_ staging table and clears the target. It then copies the rows
 * across with INSERT ... SELECT, blanking single-space strings and encrypting listed columns.
 * Static loggers, tableColumnKeys and MigrationConstants state are shared, and logging needs
 * createImportLogger to run first.
 */
package com.calvodex.appmanager.migration.tomssql;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.appmanager.migration.util.MigrationConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class ImportData {

    /**
     * Maps a lowercase table name to its encrypted column, or to a comma-separated list of them;
     * importDB replaces it with MigrationConstants.tableColumnKeys.
     */
    static Hashtable tableColumnKeys = new Hashtable();

    /**
     * Static, so each construction overwrites the map that any earlier instance stored.
     */
    static HashMap hmap = new HashMap();
    
    /**
     * Stays null until createImportLogger runs, so log() throws NullPointerException before then.
     */
    static Logger logger = null;
    
    /**
     * Receives failed table names and exceptions; it is also null until createImportLogger runs.
     */
    static Logger failure = null;

    /**
     * MigrationConstants is built and initialized first because createConfTable reads its
     * connection and appHome. Tables are loaded only after the schema has been recreated.
     */
    public ImportData(HashMap map) {
        hmap = map;
        new MigrationConstants(map);
        MigrationConstants.initializeConsts();
        createConfTable();
        MigrationConstants.loadAllTables(MigrationConstants.con);
    }

    /**
     * Attaches two rotating file handlers under appHome/logs/migration, each with a 1,000,000-byte
     * limit and 100 files, overwriting rather than appending. If either handler throws, the stack
     * trace is printed and the remaining setup steps are skipped.
     */
    public static void createImportLogger() {
        try {
            logger = Logger.getLogger("ImportLogs");
            failure = Logger.getLogger("FailureLogs");
            File logPath = new File(MigrationConstants.appHome + File.separator + "logs" + File.separator + "migration");
            // Creates the log directory chain, because FileHandler fails if the directory is
            // missing.
            if(!logPath.exists())
            {
                logPath.mkdirs();
            }
            // The %u in the name keeps two concurrent processes from sharing a file, and %g
            // numbers the rotated generations.
            FileHandler fh = new FileHandler(MigrationConstants.appHome + File.separator + "logs" + File.separator + "migration" + File.separator + "migration_import%u%g.log"  ,1000000,100,false);
            fh.setFormatter(new SimpleFormatter());
            logger.addHandler(fh);
            // Keeps import records off the parent console handlers, so they appear only in the
            // migration log.
            logger.setUseParentHandlers(false);
            
            FileHandler h = new FileHandler(MigrationConstants.appHome + File.separator + "logs" + File.separator + "migration" + File.separator + "migration_import_failedTables.log", 1000000, 100, false);
            h.setFormatter(new SimpleFormatter());
            failure.addHandler(h);
            failure.setUseParentHandlers(false);
        }
        catch(IOException io)    {
           io.printStackTrace();
        }
    }
    /**
     * Every message is logged at SEVERE with a timestamp prefix, whatever its real importance.
     */
    public static void log(String message) {
        logger.log(Level.SEVERE, "[" + new Date() + "] " + message);
    }

    private static void failedTables(String tblName) {
        failure.log(Level.SEVERE, "[" + new Date() + "] : Failed Table  --> " + tblName);
    }

    private static void logException(String message, Exception e) {
        failure.log(Level.SEVERE, "[" + new Date() + "] :" + message, e);
    }

    /**
     * Reads am_conf_schema.txt as properties, each mapping a table name to its CREATE statement,
     * and drops and recreates each table in the properties' hash order. Index creation then runs
     * on the same statement even when the schema file is absent.
     */
    private static void createConfTable() {

        Statement stmt = null;
        FileInputStream fis = null;


        try {//executing the SQL statements in the MS SQL server
            stmt = MigrationConstants.con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

            //drop and recreate the tables listed in the schema file
            String fileDir = MigrationConstants.appHome + File.separator + "working" +
                    File.separator + "migration" + File.separator + "am_conf_schema.txt";
            File file = new File(fileDir);
            if (file.exists()) {
                fis = new FileInputStream(file);
                Properties props = new Properties();
                props.load(fis);
                Enumeration keys = props.keys();
                while (keys.hasMoreElements()) {
                    String tbl = (String) keys.nextElement();
                    // The name returned by the pattern check is used both in the DROP and as the
                    // key for looking up the create statement.
                    tbl = AMSecurityUtil.matchTableNamePattern(tbl);
                    String tblQry = props.getProperty(tbl);
                    try {
                        // Drop errors are ignored, for example when the table does not exist yet.
                        stmt.executeUpdate("Drop Table " + tbl);
                    } catch (Exception exx) {}
                    try {
                        // A failed CREATE is logged along with its SQL, and the loop moves on to
                        // the next table.
                        stmt.executeUpdate(tblQry);
                    } catch (Exception ex) {
                        logException(tblQry, ex);
                    }
                }
            }
            createIndexforTables(stmt);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // If createStatement failed, stmt is null; the resulting NullPointerException is
                // caught here.
                stmt.close();
            } catch (Exception ex) {
                stmt = null;
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Runs every value in am_index_schema.txt as its own statement; the keys act only as labels.
     * One failing index is logged and does not stop the others.
     */
    private static void createIndexforTables(Statement stmt) {

        FileInputStream fis = null;
        try {
            //create all indexes
            String fileDir = MigrationConstants.appHome + File.separator + "working" +
                    File.separator + "migration" + File.separator + "am_index_schema.txt";
            File file = new File(fileDir);
            if (file.exists()) {
                fis = new FileInputStream(file);
                Properties props = new Properties();
                props.load(fis);
                Enumeration keys = props.keys();
                while (keys.hasMoreElements()) {
                    String tbl = (String) keys.nextElement();
                    String tblQry = props.getProperty(tbl);
                    try {
                        stmt.executeUpdate(tblQry);
                    } catch (Exception ex) {
                        logException(tblQry, ex);
                    }
                }
            }
        } catch (Exception ex) {
            logException("Debug: unable to create index metadata from file: ", ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    logException("Debug: unable to close index schema input stream: ", ex);
                }
            }
        }
    }

    /**
     * TreeMap values come out in ascending integer key order, so the map's keys set the import
     * order. Each table is added to excludeTables after the loop, so importDB's later pass does
     * not import it again.
     */
    private static void migrateForeignKeyTables(TreeMap<Integer, String> foreignKeyTables) {
        Iterator<String> it = foreignKeyTables.values().iterator();
        ArrayList<String> appendExcludeTables = new ArrayList();
        while (it.hasNext()) {
            String table = it.next();
            // The lowercase lookup gives null when the table has no encrypted columns, which
            // importData treats as a plain copy.
            String encryptColmn = (tableColumnKeys.get(table.toLowerCase())) != null ? (String) tableColumnKeys.get(table.toLowerCase()) : null;
            if (!MigrationConstants.excludeTables.contains(table.toLowerCase())) {
                importData(MigrationConstants.con, table, encryptColmn);
                appendExcludeTables.add(table.toLowerCase());
            }
        }
        MigrationConstants.excludeTables.addAll(appendExcludeTables);
    }

    /**
     * Foreign-key tables must go first, because migrateForeignKeyTables extends excludeTables
     * before the general list is read.
     */
    public static void importDB() {
        tableColumnKeys = MigrationConstants.tableColumnKeys;
        TreeMap<Integer, String> foreignKey = MigrationConstants.foreignKeyTables;
        migrateForeignKeyTables(foreignKey);
        // Tokens are not trimmed, so "a, b" yields " b" with a leading space in both the file name
        // and the SQL.
        StringTokenizer tokenizer = new StringTokenizer(MigrationConstants.tables, ",");
        int tableCount = tokenizer.countTokens();
        while (tokenizer.hasMoreElements()) {
            String table = tokenizer.nextToken();
            String encryptColmn = (tableColumnKeys.get(table.toLowerCase())) != null ? (String) tableColumnKeys.get(table.toLowerCase()) : null;
            if (!MigrationConstants.excludeTables.contains(table.toLowerCase())) {
                importData(MigrationConstants.con, table, encryptColmn);
                tableCount--;
            }
        }
        log("****************All the Tables Migrated **********");
    }

    /**
     * Builds one SELECT expression for a column. For a varchar column Name it gives "case when
     * [Name] = ' ' then '' else [Name] end". Because SQL Server ignores trailing spaces in =, any
     * all-space value becomes the empty string. text values cannot be compared with = directly, so
     * they are converted to VARCHAR first. All other types are just bracketed.
     */
    private static String selectColumn(String colmn, String columnType) {
        if ("varchar".equalsIgnoreCase(columnType)) {
            colmn = "case when [" + colmn + "] = ' ' then ''  else [" + colmn + "] end";
        } else if ("text".equalsIgnoreCase(columnType)) {
            colmn = "case when CONVERT(VARCHAR, [" + colmn + "]) = ' ' then ''  else [" + colmn + "] end";
        } else {
            colmn = "[" + colmn + "]";
        }
        return colmn;
    }

    /**
     * Also closes the statement, so a caller must return after calling this.
     */
    private static void dropTmpTable(Statement stmt, String table) {
        try {
            stmt.executeUpdate("DROP TABLE Tmp_Mig_" + table);
        } catch (SQLException e) {
            logException("Debug: unable to drop temporary migration table for " + table + ": ", e);
        }
        try {
            stmt.close();
        } catch (SQLException e) {
            logException("Debug: unable to close statement for table " + table + ": ", e);
        }
    }

    /**
     * Stages the table's dump in Tmp_Mig_<table> and widens the encrypted columns to VARCHAR(250).
     * It then deletes the target's existing rows if there are any and copies the staged rows in
     * with constraints disabled. The staging table is dropped at the end. Failures are logged per
     * table, and the import continues with the next table, except when permission is denied.
     */
    private static void importData(Connection con, String table, String encryptColmn) {
        Statement stmt = null;
        StringBuilder insertColmns = new StringBuilder();
        StringBuilder selectColmns = new StringBuilder();
        String  home = MigrationConstants.appHome;
        ArrayList<String> alterTmpTable = new ArrayList();
        boolean multipleColumn = false;
        boolean isMigrateTable = false;
        String columnDelimiter = "~^";
        String rowDelimiter = "^;";
        // PostgreSQL dumps use hex-form terminators instead of the two-character defaults.
        if ("pgsql".equalsIgnoreCase(MigrationConstants.sourceDatabase)) {
            columnDelimiter = "0x60";
            rowDelimiter = "0x0a";
        }
        try {
            File f = new File(home + File.separator + "working" + File.separator + "migration" + File.separator +  table.toLowerCase() + ".txt");
            // A missing dump file is only logged and is not recorded as a failed table.
            if (!f.exists()) {
                log("File not exist in " + f.getAbsolutePath());
                return;
            }
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            // WHERE 1=2 copies the target's columns into a new table with no rows.
            String createTmpTable = "SELECT * INTO Tmp_Mig_" + table + " FROM " + table + " WHERE 1=2";
            // BULK INSERT reads from C:\migration on the database server, not the appHome path
            // checked above. KEEPNULLS keeps empty fields null instead of applying defaults, up to
            // 20 bad rows are tolerated, and rejected rows go to the error file.
            String populateTmpTable = "BULK INSERT Tmp_Mig_" + table + " FROM 'C:\\migration\\" + table.toLowerCase() + ".txt' WITH ( FIELDTERMINATOR = '" + columnDelimiter + "', ROWTERMINATOR = '" + rowDelimiter + "'" + ", MAXERRORS = 20, KEEPNULLS, ERRORFILE = 'C:\\migration\\Tmp_Mig_" + table.toLowerCase() + "_err.txt' )";

            try { //creating a temporary table
                if ("am_resourceconfig".equalsIgnoreCase(table)) {
                    log(createTmpTable);
                }
                stmt.executeUpdate(createTmpTable);
            } catch (Exception ex) {
                logException("Failed to create temp table -> Tmp_Mig_" + table + " = " + createTmpTable, ex);
                failedTables(table);
                // The staging table may not exist at this point, so the drop failure is just
                // logged.
                dropTmpTable(stmt, table);
                return;
            }
            ArrayList pwdColumns = null;
            if (encryptColmn != null) {
                isMigrateTable = true;
                // A comma means there are several encrypted columns. For example, "pwd,key"
                // produces ALTERs for PWD and KEY, while a single name keeps its original case.
                if (encryptColmn.indexOf(",") != -1) {
                    pwdColumns = MigrationConstants.splitString(encryptColmn.toUpperCase(), ",");
                    for (int i = 0; i < pwdColumns.size(); i++) {
                        alterTmpTable.add("ALTER TABLE Tmp_Mig_" + table + " ALTER COLUMN " + pwdColumns.get(i) + " VARCHAR(250)");
                    }
                    multipleColumn = true;
                }
                if (!multipleColumn) {
                    alterTmpTable.add("ALTER TABLE Tmp_Mig_" + table + " ALTER COLUMN " + encryptColmn + " VARCHAR(250)");
                }
                try {
                    for (int i = 0; i < alterTmpTable.size(); i++) {
                        stmt.executeUpdate(alterTmpTable.get(i));
                    }
                } catch (Exception ex) {
                    // Only the first ALTER statement is logged, even if a later one failed.
                    ex.printStackTrace();
                    // If any ALTER fails, the table is abandoned without being logged as failed.
                    logException("Tmp_Mig_" + table + " = " + alterTmpTable.get(0), ex);
                    dropTmpTable(stmt, table);
                    return;
                }

            }
            try {//populating the temporary table
                log(populateTmpTable);
                int rowCount = stmt.executeUpdate(populateTmpTable);
                log("Number of Columns inserted into table : " + table + " is  : " + rowCount);
            } catch (Exception e) {
                // Branching uses the driver's message text. A conversion error and any message
                // other than "Permission denied" both mark the table failed and drop the staging
                // table.
                if (e.getMessage().indexOf("data conversion error") != -1) {
                    log("Exception msg : " + e.getMessage() + " indeX : " + e.getMessage().indexOf("data conversion error"));
                    failedTables(table);
                    logException("Tmp_Mig_" + table + " = " + populateTmpTable, e);
                    dropTmpTable(stmt, table);
                    return;
                } else if (e.getMessage().indexOf("Permission denied") < 0) {
                    failedTables(table);
                    logException("Tmp_Mig_" + table + " = " + populateTmpTable, e);
                    dropTmpTable(stmt, table);
                    return;
                } else {
                    StartUtil.printStr("Unable to import data into MSSQL server due to Permission denied. Kindly check the permission to execute queries and then run import again");
                    StartUtil.printStr("Exception thrown : " + e.getMessage());
                    // Exiting here stops all remaining tables.
                    dropTmpTable(stmt, table);
                    System.exit(0);
                }
            }

            ResultSet rs = null;
            try {
                // getTopNValues limits the query to one row. That row's metadata gives the
                // target's columns in order, so the INSERT and SELECT lists match by position, and
                // the row tells whether the target has data.
                rs = stmt.executeQuery(MigrationConstants.getTopNValues("SELECT * FROM " + table, 1));

                //Forming select and insert queries
                ResultSetMetaData rsm = rs.getMetaData();
                int columnCount = rsm.getColumnCount();
                for (int i = 1; i <= columnCount; i++) {
                    String colmn = rsm.getColumnName(i);
                    colmn = AMSecurityUtil.matchColumnNamesPattern(colmn);
                    String columnType = rsm.getColumnTypeName(i);
                    // The insert list always uses the plain bracketed name, while the select list
                    // may wrap that column in an expression.
                    insertColmns.append("[" + colmn + "],");
                    // There are three cases: no encrypted columns, exactly one, or a list.
                    if (!isMigrateTable) {
                        colmn = selectColumn(colmn, columnType);
                    } else if (!multipleColumn) {
                        if (encryptColmn != null && colmn.equalsIgnoreCase(encryptColmn)) {
                            //If column is encrypted column
                            if (columnType.equalsIgnoreCase("Text")) {
                                // Nulls are encrypted as the empty string, so an encrypted column
                                // never ends up null. For Text columns the encrypted bytes are
                                // converted to varchar(max).
                                colmn = " case when " + colmn + " is null then convert(varchar(max),EncryptByPassPhrase('" + MigrationConstants.ENCODEKEY + "',convert(varchar(max),''))) else convert(varchar(max),EncryptByPassPhrase('" + MigrationConstants.ENCODEKEY + "',convert(varchar(max)," + colmn + "))) end ";
                            } else {
                                colmn = " case when " + colmn + " is null then EncryptByPassPhrase('" + MigrationConstants.ENCODEKEY + "','') else EncryptByPassPhrase('" + MigrationConstants.ENCODEKEY + "'," + colmn + ") end ";
                            }
                        } else {
                            //maps single-space values to empty strings
                            colmn = selectColumn(colmn, columnType);
                        }
                    } else {
                        // pwdColumns holds uppercase names, so the column name is uppercased
                        // before the lookup.
                        if (pwdColumns != null && pwdColumns.contains(colmn.toUpperCase())) {
                            if (columnType.equalsIgnoreCase("Text")) {
                                colmn = " case when " + colmn + " is null then convert(varchar(max),EncryptByPassPhrase('" + MigrationConstants.ENCODEKEY + "',convert(varchar(max),''))) else convert(varchar(max),EncryptByPassPhrase('" + MigrationConstants.ENCODEKEY + "',convert(varchar(max)," + colmn + "))) end ";
                            } else {
                                colmn = " case when " + colmn + " is null then EncryptByPassPhrase('" + MigrationConstants.ENCODEKEY + "','') else EncryptByPassPhrase('" + MigrationConstants.ENCODEKEY + "'," + colmn + ") end ";
                            }
                        } else {//maps single-space values to empty strings
                            colmn = selectColumn(colmn, columnType);
                        }
                    }
                    selectColmns.append(colmn + ",");
                }

                //checking whether resultset has any records
                if (rs.next()) {
                    try {
                        deleteTableData(stmt, table);
                    } catch (Exception ex) {
                        logException(ex.getMessage(), ex);
                    }
                }
            } finally {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            }

            //disabling the constraints for the particular table
            try {
                // Turning constraints off lets rows load whatever the state of the tables they
                // reference. They are turned back on further down.
                String disConstrQry = "ALTER TABLE " + table + " NOCHECK CONSTRAINT ALL";
                stmt.executeUpdate(disConstrQry);
            } catch (SQLException e) {
                logException("Debug: unable to disable constraints for table " + table + ": ", e);
            }

            // IDENTITY_INSERT lets the staged identity values be kept. SQL Server allows it ON for
            // only one table per session, so it must be switched OFF again further down.
            if (MigrationConstants.identityTables.contains(table.toLowerCase())) {
                String identityQuery = null;
                try {
                    identityQuery = "SET IDENTITY_INSERT " + table + " ON";
                    log(" Identity insert query " + identityQuery);
                    stmt.executeUpdate(identityQuery);
                } catch (Exception ex) {
                    logException("The table with identity column query =" + identityQuery, ex);
                }
            }
            //Insert data into respective table
            String populateTable = null;
            try {
                // The substrings cut the trailing comma. A table with no columns makes
                // substring(0, -1) throw, which the outer catch records as a failed table.
                populateTable = "INSERT INTO " + table + "(" + insertColmns.substring(0, insertColmns.length() - 1) + ") SELECT " + selectColmns.substring(0, selectColmns.length() - 1) + " FROM Tmp_Mig_" + table;
                try {
                    //Inserting into actual table
                    int count = stmt.executeUpdate(populateTable);
                    log("Migrated Table " + table + " = " + populateTable + " == Rows Affected = " + count);
                } catch (Exception ex) {
                    // One duplicate key fails the whole INSERT ... SELECT, so the rows are retried
                    // one at a time and the non-duplicate ones are kept.
                    if (ex.getMessage().indexOf("Cannot insert duplicate key in object") != -1) {
                        logException(populateTable, ex);
                        insertDuplicateRows(stmt, insertColmns.substring(0, insertColmns.length() - 1), selectColmns.substring(0, selectColmns.length() - 1), table);
                    } else {
                        failedTables(table);
                        logException(populateTable, ex);
                    }
                }
            } catch (Exception e) {
                failedTables(table);
                logException("Failed Query ====" + populateTable, e);
            }
            // Switched OFF so that the next table can turn IDENTITY_INSERT on.
            if (MigrationConstants.identityTables.contains(table.toLowerCase())) {
                String identityQuery = null;
                try {
                    identityQuery = "SET IDENTITY_INSERT " + table + " OFF";
                    stmt.executeUpdate(identityQuery);
                } catch (Exception ex) {
                    logException("The table with identity column query =" + identityQuery, ex);
                }
            }
            try {
                //enabling the constraints after inserting to the particular table  
                String enbConstrQry = "ALTER TABLE " + table + " CHECK CONSTRAINT ALL";
                // Without WITH CHECK, SQL Server re-enables the constraints without validating the
                // rows just inserted.
                stmt.executeUpdate(enbConstrQry);
            } catch (SQLException e) {
                logException("Error in constraint check for " + table, e);
            } finally {
                try {
                    // Sits in the finally block, so the staging table is dropped and the statement
                    // closed even if re-enabling the constraints fails.
                    stmt.executeUpdate("DROP TABLE Tmp_Mig_" + table);
                } catch (SQLException e) {
                    logException("Debug: unable to drop temporary migration table for " + table + ": ", e);
                }
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (SQLException e) {
                    logException("Debug: unable to close statement for table " + table + ": ", e);
                }
            }
        } catch (SQLException sqe) {
            logException(sqe.getMessage(), sqe);
        }
    }

    /**
     * Copies each staged row with its own INSERT of quoted literals, built from the same select
     * expressions used above, so a row that fails (for example on a duplicate key) is logged and
     * skipped. If the SELECT fails, selectSet stays null, and the resulting exception goes to the
     * outer catch.
     */
    private static void insertDuplicateRows(Statement stmt, String insertColumns, String selectColumns, String tablename) {

        ResultSet selectSet = null;
        Statement insertStatement = null;
        try {
            insertStatement = MigrationConstants.con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            String selectQuery = "select " + selectColumns + " from Tmp_Mig_" + tablename;
            try {
                selectSet = insertStatement.executeQuery(selectQuery);
            } catch (Exception ex) {
                logException(selectQuery, ex);
            }
            ResultSetMetaData rsm = selectSet.getMetaData();
            int columnCount = rsm.getColumnCount();
            while (selectSet.next()) {
                StringBuilder insertQuery = new StringBuilder("insert into " + tablename + " (" + insertColumns + ") " + "VALUES (");

                for (int i = 1; i <= columnCount; i++) {
                    String value = selectSet.getString(i);
                    // escape single quotes so the value stays a literal
                    insertQuery.append((value != null ? "'" + value.replace("'", "''") + "'" : "NULL") + ",");
                }
                String query = null;
                try {
                    // Drops the trailing comma and closes the VALUES list.
                    query = insertQuery.subSequence(0, insertQuery.length() - 1).toString() + ")";
                    insertStatement.executeUpdate(query);
                } catch (Exception ex) {
                    logException(query, ex);
                }
            }
        } catch (Exception ex) {
            logException("", ex);
        } finally {
            if (selectSet != null) {
                try {
                    selectSet.close();
                } catch (Exception ex) {
                    logException("", ex);
                }
            }
            if (insertStatement != null) {
                try {
                    insertStatement.close();
                } catch (Exception ex) {
                    logException("", ex);
                }
            }
        }
    }

    /**
     * Parses a SQL Server REFERENCE error and deletes all rows from each referencing table it
     * names. If one of those deletes is itself blocked, the method recurses on the new message and
     * then retries.
     */
    private static void deleteConstrDependencies(Statement stmt, String message) {
        try {
            // Assumes the message contains "dbo."; if it does not, substring(-1) throws and the
            // outer catch logs it.
            message = message.substring(message.indexOf("dbo."));
            // split takes a regex, so the dot matches any character after "dbo".
            String[] msgs = message.split("dbo.");
            for (int i = 0; i < msgs.length; i++) {
                String tmpStr = msgs[i];
                if (tmpStr.indexOf(", column") != -1) {
                    // For a piece such as AM_CHILD", column 'ID'. this yields AM_CHILD. A piece
                    // without the quote before ", column" makes substring throw, which ends the
                    // loop.
                    String constrTable = tmpStr.substring(0, tmpStr.indexOf("\", column"));
                    String tableDelete = "Delete " + constrTable;
                    try {
                        stmt.executeUpdate(tableDelete);
                    } catch (Exception e) {
                        message = e.getMessage();
                        if (message.contains("REFERENCE constraint")) {
                            deleteConstrDependencies(stmt, message);
                            try {
                                stmt.executeUpdate(tableDelete);
                            } catch (SQLException ex) {
                                logException(tableDelete, ex);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException("Error while deleting constraint dependencies", e);
        }
    }

    /**
     * Retries the delete after clearing the referencing tables; this ends when a pass no longer
     * reports a REFERENCE constraint error or reports the same one again.
     */
    private static boolean deleteTableData(Statement stmt, String tablename) {
        // The flag becomes true only when a delete actually succeeds. Errors other than REFERENCE
        // errors return false straight away.
        boolean flag = false;
        String tableDelete = "delete from " + tablename;
        try {
            stmt.executeUpdate(tableDelete);
            flag = true;
        } catch (SQLException e) {
            String message = e.getMessage();
            if (message.contains("REFERENCE constraint")) {
                deleteConstrDependencies(stmt, message);
                try {
                    stmt.executeUpdate(tableDelete);
                    flag = true;
                } catch (SQLException ex) {
                    // A different error means the dependency clearing made progress, so the whole
                    // process is retried. The same error again means nothing changed, so it stops.
                    if (!message.equals(ex.getMessage())) {
                        flag = deleteTableData(stmt, tablename);
                    } else {
                        logException("Skipping the data deletion of table" + tablename + " with query : " + tableDelete, ex);
                    }
                }
            } else {
                flag = false;
                logException("Skipping the data deletion of table" + tablename + " with query : " + tableDelete, e);
            }
        }
        return flag;
    }

    /**
     * Runs only importDB. Neither the constructor's schema setup nor createImportLogger runs here.
     */
    public static void main(String args[]) {
        importDB();
    }
}
