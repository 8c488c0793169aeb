/*
 * Restores a backed-up application database, either by running an external restore script against
 * PostgreSQL or by issuing a RESTORE DATABASE statement to SQL Server. It can also unpack a
 * configuration-only backup into the home directory. main validates the arguments, and initProcess
 * then drives the whole flow: it loads server properties, reads backupType.txt from inside the
 * zip, refuses to run while other sessions use the database, and starts the database if needed. It
 * then unzips, drops the old data, re-grants schema privileges and runs the restore. The shared
 * static isRestoreFailed flag and a restoreFailed.temp marker file record the outcome. A database
 * this run started is stopped again at the end.
 */
package com.adventnet.appmanager.dbprocesses;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.CustomDBUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;

/**
 * Each instance holds the state of one restore run. dbConn is replaced each time
 * checkForAppManagerDBStatus runs, and dbProps, backupType and backupFolder are filled in during
 * initProcess before restoreBackup reads them.
 */
public class RestoreData implements DBProcess {

    /**
     * Assigned only by checkForAppManagerDBStatus, which builds a new instance on every call, so
     * later steps use whichever connection the most recent status check opened.
     */
    private CustomDBConnectionUtil dbConn = null;
    /**
     * Home directory taken from a system property; main does nothing but exit when it is null, and
     * every path in this class is built relative to it.
     */
    private static String apmHome = System.getProperty("webnms.rootdir");
    /**
     * Set from args[1] for input validation, then overwritten in lower case from am.dbserver.type
     * by loadProperties, so later comparisons such as "pgsql" and "mssql" use the properties
     * value.
     */
    private String dbType = "";
    /**
     * Defaults to "all" so a full database drop is done unless preRestoreProcess reads a narrower
     * Type from the extracted backupType.txt.
     */
    private String backupType = "all";
    /**
     * Folder name under backup taken from the extracted backupType.txt; dropTables and
     * getArgumentsList resolve table dump files inside it.
     */
    private String backupFolder = null;
    private Properties dbProps = null;
    /**
     * True when the edition type is PlugIn or the home path matches the check in loadProperties;
     * it shifts the start and stop paths two levels up and changes the Windows script location.
     */
    private boolean isPlugin = false;
    private boolean isRemoteRestore = false;
    private static String fs = File.separator;
    /**
     * Holds only the file name for a zip backup, but the full given path for a .bak file, because
     * the SQL Server RESTORE statements need the complete path on disk.
     */
    private String backupFile = null;
    /**
     * Set only by main, so console output from printLogs appears only when run from the command
     * line; other callers get log-file output only.
     */
    private boolean isCommandPrompt = false;
    private boolean isLogCreated = true;
    /**
     * Static and starting at true, so failure is assumed unless a restore path sets it to false;
     * main reads it after initProcess returns.
     */
    private static boolean isRestoreFailed = true;
    /**
     * Major SQL Server version used as the dividing line in isCompatibleDBBackupFile.
     */
    private static final int COMPATIBLE_PRODUCT_VERSION = 14;

    private CustomDBUtil dbutil = new CustomDBUtil();

    /**
     * Properties read straight from the backupType.txt inside the zip; stays empty for a .bak file
     * or a zip without that entry.
     */
    private Properties backupProps = null;
    
    /**
     * Entry point taking the backup path, and optionally the database type and "--remote". It
     * accepts only a .zip or .bak extension before creating an instance.
     */
    public static void main(String[] args) {
        if (apmHome != null) {
            // Creates the failure marker up front so that a run that ends early still leaves it
            // behind; only a successful run deletes it again.
            handleRestoreFailure("Failed");
            RestoreData rdb = null;
            if (args != null && args.length > 0 && !"".equals(args[0].trim())) {
                File f = new File(args[0]);
                String extension = FilenameUtils.getExtension(f.getAbsolutePath());
                if ("zip".equals(extension) || "bak".equals(extension)) {
                    rdb = new RestoreData();
                    rdb.isCommandPrompt = true;
                    if (rdb.inputValidation(args)) {
                        rdb.initProcess(args);
                    }
                } else {
                    StartUtil.printStr("\nInvalid file path is given for database backup.");
                }
            } else {
                StartUtil.printStr("\nBackup file Path should be given to restore");
            }
            // rdb is non-null here whenever isRestoreFailed is false, because the flag is cleared
            // only inside the instance methods that initProcess calls.
            if (!isRestoreFailed) {
                handleRestoreFailure("Success");
                rdb.printLogs("Restore completed successfully...", true);
            } else if (rdb != null) {
                rdb.printLogs("Restore Failed...", true);
            }
        }
        // Exits with status 0 in both success and failure; the restoreFailed.temp marker is what
        // tells the two apart.
        System.exit(0);
    }

    /**
     * To verify the user given arguments
     *
     * @param args
     * @return true if user given arguments is valid
     */
    public boolean inputValidation(String[] args) {
        // A .zip must be an existing absolute path, while a .bak is accepted only when the second
        // argument is MSSQL; any other combination prints usage text and returns false.
        boolean toProceedRestore = false;
        if (args.length > 1 && args[1] != null && !"".equals(args[1].trim())) {
            dbType = args[1].trim();
        }
        // The check uses endsWith on the raw argument, so the extension is case-sensitive here,
        // unlike the extension check in main.
        if (args[0].endsWith(".zip")) {
            File f = new File(args[0]);
            if (f.isAbsolute() && f.exists()) {
                backupFile = f.getName();
                toProceedRestore = true;
                // A third argument matters only for PGSQL, where anything other than "--remote"
                // makes remoteRestoreValidation return false and blocks the restore; for other
                // types it is ignored.
                if ((args.length == 3) && (!"".equals(args[2].trim()))){
                	if (("PGSQL".equalsIgnoreCase(dbType)) && (!remoteRestoreValidation(args[2].trim()))) { // remote restore: [backup zip path] [dbtype] [--remote]
                		toProceedRestore = false;
                	}
                }
            } else {
                StartUtil.printStr("Usage : RestorePGSQLDB.bat  [Absolute path of backup_file ] . This backup_file should be the zip file created under the AppManager10/working/backup/backupzip-Date*-time* directory on executing the  BackupPGSQLDB.bat script");
                StartUtil.printStr("Eg: RestorePGSQLDB.bat \"c:\\Program Files\\CalvoDex\\ME\\AppManager10\\working\\backup\\backupzip_Dec_14_2012_11_5_45\\backupzip_Dec_14_2012_11_5_45.zip\"");
                if (f.isAbsolute() && !f.exists()) {
                    StartUtil.printStr("\nMentioned Backup file not exist in the given absolute path");
                } else if (!f.isAbsolute()) {
                    StartUtil.printStr("\nShould give the absolute path of the backup file to execute the restore script");
                }
            }
        } else if (args[0].endsWith(".bak") && "MSSQL".equalsIgnoreCase(dbType)) {
            File f = new File(args[0]);
            // the given path is used as is for the MSSQL restore
            backupFile = args[0];
            toProceedRestore = true;
        } else {
            StartUtil.printStr("Invalid file path is given for the database backup file.");
            StartUtil.printStr("Database backup file should be a Zip file or SQL file to restore. Generate AppManager database backup file using Backup script");
        }
        return toProceedRestore;
    }

    /**
     * Accepts only "--remote" (case-insensitive) and sets isRemoteRestore even before the
     * params-file check. It is valid only if params/database_params.conf exists, which
     * checkForAppManagerDBStatus later uses instead of conf.
     */
    public boolean remoteRestoreValidation(String args) {
        boolean isValid = false;
        if ("--remote".equalsIgnoreCase(args)) {
            isRemoteRestore = true;
            File f = new File(apmHome + fs + "params" + fs + "database_params.conf");
            if (f.exists() == false) {
                StartUtil.printStr("Failed :: database_params.conf file of remote AppManager pgsql instance is not exist in " + f.getPath());
            } else {
                isValid = true;
            }
        }
        return isValid;
    }
    
    /**
     * Starting Point of the Database Restore Process
     *
     * @param args
     *
     */
    @Override
    public void initProcess(String args[]) {
        // Records whether this run started the database, so the finally block stops it again only
        // in that case.
        boolean dbStarted = false;
        try {
            loadProperties(args);
            // Reads backupType.txt straight from the zip without extracting it; for a .bak path
            // this returns empty Properties, and every getProperty call then returns null.
            backupProps = getBackupTypeContents(args[0]);
            // The edition check runs only when backupType.txt was found. A backup whose ServerType
            // is missing or differs from am.server.type is rejected before anything is changed.
            if (!backupProps.isEmpty()) {
                if (!isProperServerType(args[0])) {
                    printLogs("Restore operation failed: The backup file is not compatible with this edition. User must restore backup file only on respective edition setup. (Professional / Enterprise)", true);
                    return;
                }
            }
            // A configuration-only backup is just unzipped over the home directory with the true
            // flag, and the method returns without touching the database; the finally block still
            // runs.
            if ("confiles".equalsIgnoreCase(backupProps.getProperty("Type"))) {
                try {
                    dbutil.unzip(args[0], apmHome, true);
                    isRestoreFailed = false;
                } catch (Exception e) {
                    StartUtil.printStr("Failed to unzip the backup configuration files due to exception " + e.getMessage());
                }
                return;
            }
            //To check whether the AppManager is Up and Running if DB is running
            if (!checkAppManagerRunningStatus()) {
                if ("mssql".equals(dbType)) {
                    restoreMSSQLDatabase();
                } else {
                	//To check build number for AppManager
                    // skip build number validation for the remote-restore
                    boolean proceedRestore = true;
                    if (isRemoteRestore == false) {
                        // The build number is compared only for a local zip restore; .bak files
                        // and remote restores skip the check.
                        proceedRestore = backupFile.endsWith(".zip") ? verifyBuildNumber(args[0]) : true;
                    }
                    
                    if (proceedRestore && dbConn != null) {
                        printLogs("Database is not running. Proceeding restore process.", false);
                        // Must run before getDBProps and the drop steps, because it unzips the
                        // backup and sets backupType and backupFolder, which the branch below
                        // reads.
                        preRestoreProcess(args[0]);
                        // To restore the given database backup
                        dbProps = dbutil.getDBProps(dbConn);
                        if (!dbProps.isEmpty()) {
                            String dbHome = "pgsql" + fs + "bin";
                            dbProps.setProperty("dbHome", dbHome);
                            printCommandToRestoreDBBackup();
                            //If Database is not running, then start the database
                            if (isRemoteRestore == false && dbConn.getConnectionStatus() == false) {
                                if (isPlugin) {
                                    dbStarted = dbConn.startDB(apmHome + File.separator + ".." + File.separator + "..", true);
                                } else {
                                    if ("pgsql".equals(dbType)) {
                                        // Integer.parseInt throws on a missing PORT, and the outer
                                        // catch only prints the stack trace, so the restore stops
                                        // before the database is started.
                                        dbutil.updatePortinPostgresExt(apmHome, Integer.parseInt(dbProps.getProperty("PORT")));
                                        dbutil.updateDynamicSharedMemoryType(apmHome);
                                        dbutil.updateUnixSocketDirectories(apmHome);
                                    }
                                    dbStarted = dbConn.startDB(apmHome, false);
                                }
                                if (dbStarted) {
                                    if ("pgsql".equals(dbType)) {
                                        // Falls back to port 15432 when PORT is absent. Startup
                                        // returning true does not mean connections are accepted
                                        // yet, so waitForPgReady polls before any SQL is sent.
                                        int dbPort = (dbProps.getProperty("PORT") != null) ? Integer.parseInt(dbProps.getProperty("PORT")) : 15432;
                                        boolean isWindows = dbConn.isWindows();
                                        if (!DBProcessUtil.waitForPgReady(apmHome, dbPort, isWindows)) {
                                            printLogs("Database started but PostgreSQL is not accepting connections. Hence terminating restore process.", true);
                                            return;
                                        }
                                    }
                                    printLogs("Database started successfully.", true);
                                } else {
                                    printLogs("Database is not running. Unable to Start/make connection with the database. Try to execute the above command to start the database and then try to execute the script.", true);
                                    return;
                                }
                            }
                            // A full or database-type backup replaces the whole database, while
                            // any other type drops only the tables that the extracted backup
                            // folder contains.
                            if ("all".equals(backupType) || "database".equals(backupType)) {
                                dropDatabase();
                            } else {
                                // When the database was already running, dbConn already points at
                                // the application database; this re-check opens a connection only
                                // when it does not.
                                if (isRemoteRestore == false && dbConn.getConnectionStatus() == false) {
                                    checkForAppManagerDBStatus("");
                                }
                                dropTables();
                            }
                            // grant the DB user its public schema privileges before restoring
                            repairPgsqlSchemaPrivileges();
                            // Actual backup restore operation
                            restoreBackup();
                        } else {
                            printLogs("Failed to load the database properties.Hence terminating Restore process.", true);
                        }
                    }
                }
            }
        } catch (DBException e) {
            if (isLogCreated == true) {
                printLogs(e.getExitMessage(), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (dbConn != null) {
                dbConn.closeConnection();
                // If the database was started by this process then stop it
                if (isRemoteRestore == false && dbStarted && !"mssql".equals(dbType)) {
                    boolean dbStops = false;
                    if (isPlugin) {
                        dbStops = dbConn.stopDB(apmHome + fs + ".." + fs + "..", true);
                    } else {
                        dbStops = dbConn.stopDB(apmHome, false);
                    }
                    if (dbStops) {
                        StartUtil.printStr("Database Stopped");
                    }
                }
            }
            // The temporary backup.sql under backup is deleted only for backups whose file name
            // starts with "APM_backupzip_".
            if (backupFile.startsWith("APM_backupzip_")) {
                dbutil.deleteFileorFolder(apmHome + fs + "backup" + fs + "backup.sql");
            }
        }
    }

    /**
     * To drop and recreate the database when restoring the complete backup
     *
     * @exception DBException Object if the database could not be dropped
     */
    private void dropDatabase() throws DBException {
        try {
            boolean isConnectionExist = getDefaultDBConnection();
            if (!isConnectionExist || !dbConn.getConnectionStatus() || dbProps.getProperty("DBNAME") == null) {
                throw new DBException("Restore Ends due to failure in db connection");
            }
            dbConn.executeUpdateStmt("DROP DATABASE IF EXISTS " + dbProps.getProperty("DBNAME"));
            printLogs("Database Dropped.", true);
            // recreate database
            dbConn.executeUpdateStmt("CREATE DATABASE " + dbProps.getProperty("DBNAME"));
            printLogs("Database Created.", true);
        } catch (Exception e) {
            throw new DBException("Restore Ends due to exception in dropping database " + e.getMessage());
        }
    }

    /**
     * To drop tables if restore the table backup of AppManager Database
     *
     * @exception DBException Object if the tables could not be dropped
     */
    private void dropTables() throws DBException {
        try {
            // Resolved through AMSecurityUtil against the backup folder root; backupFolder was
            // already checked by isWithinBackupDir in preRestoreProcess.
            File fileObject = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_BACKUP_FOLDER, apmHome + fs + "backup" + fs + backupFolder, true);
            File[] tables = fileObject.listFiles(file1 -> file1.getName().endsWith(".sql"));
            String tableName = "";
            printLogs("Dropping existing tables...", true);
            for (File file : tables) {
                try {
                    tableName = FilenameUtils.removeExtension(file.getName());
                    dbConn.executeUpdateStmt("DROP TABLE IF EXISTS " + tableName + " CASCADE");
                    printLogs(tableName + " table dropped", true);
                } catch (Exception e) {
                    e.printStackTrace();
                    printLogs("Table " + file.getName() + " fail to drop with exception -> " + e.getMessage(), true);
                    // Deleting the dump file removes that table from the folder that
                    // getArgumentsList later passes to the restore script.
                    dbutil.deleteFileorFolder(file.getAbsolutePath());
                }
            }
            
            //drop all the dynamic tables having the names exactly like the AM_ARGS_<id>
            if (!"reports".equals(backupType)) {
            	dropDynamicTables();
            }
        } catch (Exception e) {
            throw new DBException("Restore Failed :: Exception occur on restoring table backup --> " + e.getMessage());
        }
    }
    
    //drop all the dynamic tables having the names exactly like the AM_ARGS_<id>
    private void dropDynamicTables() throws DBException {
    	String argsTableListQuery = "SELECT relname FROM pg_class "
                + " JOIN pg_namespace ON relnamespace = pg_namespace.oid"
                + " WHERE relkind = 'r'"
                + " AND pg_namespace.nspname = 'public'"
                + " AND UPPER(relname) LIKE 'AM\\_ARGS\\_%'";
    	ResultSet argsTableListSet = null;
    	String tableName = "";
    	try {
    		argsTableListSet = dbConn.executeQueryStmt(argsTableListQuery);
    		while (argsTableListSet.next()) {
                try {
                	tableName = argsTableListSet.getString(1);
                    dbConn.executeUpdateStmt("DROP TABLE IF EXISTS " + tableName + " CASCADE");
                    printLogs(tableName + " table dropped", true);
                } catch (Exception e) {
                    e.printStackTrace();
                    printLogs("Table " + tableName + " fail to drop with exception -> " + e.getMessage(), true);
                }
            }
        } catch (SQLException e) {
            throw new DBException("Restore Failed :: Exception occur on restoring table backup --> " + e.getMessage());
        } finally {
            CustomDBConnectionUtil.closeResultSet(argsTableListSet);
        }
	}

    /**
     * To restore the backup copy of AppManager database by running the
     * restore script
     */
    private void restoreBackup() {
        // The list is empty when getArgumentsList fails at its first step. It can also be partial,
        // since that method returns whatever it had built before an exception.
        ArrayList<String> cmdArgs = getArgumentsList();
        Process proc = null;
        BufferedReader br = null;
        if (cmdArgs != null && !cmdArgs.isEmpty()) {
            try {
                String os = System.getProperty("os.name");
                String[] commandPath = null;
                // The restore script runs through cmd.exe on Windows and /usr/bin/sh elsewhere;
                // getArgumentsList adds "/C" as the first argument on Windows to match.
                if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
                    commandPath = new String[1];
                    commandPath[0] = System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe";
                } else {
                    commandPath = new String[1];
                    commandPath[0] = "/usr/bin/sh";
                }
                ProcessBuilder pb = new ProcessBuilder(commandPath);
                String outFile = DBlogs.getLogFilePath() + fs + "restoreOutput.txt";
                if (dbConn.isWindows()) {
                    // Wrapped in quotes on Windows so that a log path with spaces reaches the
                    // batch script as a single argument.
                    outFile = "\"" + DBlogs.getLogFilePath() + fs + "restoreOutput.txt\"";
                }
                if ("pgsql".equals(dbType)) {
                    Map<String, String> env = pb.environment();
                    DBParamsParser dp = dbConn.getParamsInstance();
                    if (dp != null && dp.getPassword() != null) {
                        // Passes the database password through the libpq PGPASSWORD environment
                        // variable, so the script's client tools do not prompt for it.
                        env.put("PGPASSWORD", dp.getPassword());
                    }
                    // Appended after the arguments from getArgumentsList, so the script receives
                    // the output file path right after the mode word, followed by "PlugIn" when
                    // isPlugin is set.
                    cmdArgs.add(outFile);
                    
                    if (isPlugin) {
                        cmdArgs.add("PlugIn");
                    }
                }
                // ProcessBuilder.command() returns the builder's own list, so adding to it puts
                // the script and its arguments after the shell path.
                pb.command().addAll(cmdArgs);
                proc = pb.start();
                try {
                    printLogs("Restoring DB...", true);
                    // The script's standard output is read only after it has exited; an
                    // interrupted wait is printed and reading goes ahead anyway.
                    proc.waitFor();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String line = null;
                while ((line = br.readLine()) != null) {
                    String ends = "Restore Ends";
                    String restoreFailed = "Database not Restored";
                    if (dbConn.isWindows()) {
                        restoreFailed = "Data not Restored";
                    }
                    // Success is decided only from the script's output: a line containing "Restore
                    // Ends" clears isRestoreFailed. The failure text, which differs on Windows, or
                    // end of output leaves the run marked as failed.
                    if (line.contains(ends)) {
                        isRestoreFailed = false;
                        break;
                    } else if (line.contains(restoreFailed)) {
                    	// the restore script reported that the data was not restored
                        break;
                    }
                }

            } catch (Exception e) {
                printLogs("Exception occur on restoring database " + e.getMessage(), true);
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (proc != null) {
                    // Called after the output has been read; the process has normally exited by
                    // then.
                    proc.destroy();
                }
            }
        } else {
            printLogs("Unable to get the command arguments to execute the restore script. \n Hence terminating restore process", true);
        }
    }

    /**
     * To check the AppManager is Up and Running
     *
     * @ return true if DB is running and more than one AppManager session exist
     * else false
     *
     */
    private boolean checkAppManagerRunningStatus() {
        boolean isAppManagerRunning = false;
        ResultSet rs = null;
        try {
            if ("mssql".equalsIgnoreCase(dbType)) {
                File lockFilePath = new File(apmHome + File.separator + "am.lock");
                if (lockFilePath.exists()) {
                    StartUtil.printStr("Shutdown the Applications Manager running and then try to restore database.");
                    isAppManagerRunning = true;
                }
            } else {
                // Also assigns dbConn as a side effect, and initProcess relies on that later; when
                // the database is not running this returns false with no session check.
                boolean isDBRunning = checkForAppManagerDBStatus(null);
                if (isDBRunning) {
                    if ("pgsql".equals(dbType)) {
                        rs = dbConn.executeQueryStmt("select pid from pg_stat_activity where datname = current_database()");
                    } else {
                        rs = dbConn.executeQueryStmt("SHOW PROCESSLIST");
                    }
                    int numberOfActiveSession = 0;                    
                    while (rs.next()) {
                        // The first row is allowed because this process's own connection is one of
                        // the sessions. For example, one row gives false, and a second row sets
                        // true and stops counting.
                        if (++numberOfActiveSession > 1) {
                            isAppManagerRunning = true;
                            StartUtil.printStr("Database is currently in use. Unable to restore the database backup.");
                            StartUtil.printStr("Shutdown the Applications Manager running using this database and then try to restore database.");
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CustomDBConnectionUtil.closeResultSet(rs);
        }
        return isAppManagerRunning;
    }

    /**
     * To Load the neccessary properties to execute the process
     *
     * @param args
     * @exception DBException Object if exception occur
     */
    private void loadProperties(String[] args) throws DBException {
        // AMServer.properties sits one level above the home directory in conf. dbType and isPlugin
        // must come from it before anything else uses them.
        Properties serverProps = dbutil.loadPropertyFile(apmHome + fs + ".." + fs + "conf" + fs + "AMServer.properties");
        if (serverProps != null && !serverProps.isEmpty()) {
            dbType = serverProps.getProperty("am.dbserver.type").toLowerCase();
            // The substring test uses index greater than 0, so a match at the very start of the
            // home path would not set isPlugin.
            if ((serverProps.getProperty("am.edition.type") != null && "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type"))) || apmHome.toLowerCase().indexOf("opmanager") > 0) {
                isPlugin = true;
            }
            try {
                String apmDir = new File(apmHome).getParent();
                String restoreLogFileName = "Restore_log_" + dbutil.getFileNameExtension(apmHome + fs + ".." + fs);
                // Log files go to logs/restoreLogs in the parent of the home directory, the same
                // directory handleRestoreFailure writes its marker to. If the logger cannot be set
                // up, isLogCreated is cleared so the failure message is not logged through it.
                DBlogs.enableLogger("Restore", apmDir + fs + "logs" + fs + "restoreLogs", restoreLogFileName);
            } catch (Exception e) {
                isLogCreated = false;
                throw new DBException("Exception occur in creating log file for restore process");
            }

            DBlogs.log("Backup File to Restore : " + backupFile);
            DBlogs.log("Backup File Path\t   : " + args[0]);
            DBlogs.log("isRemote Restore\t   : " + isRemoteRestore);
            DBlogs.log("Database Type          : " + dbType);
            DBlogs.log("Server Type            : " + serverProps.getProperty("am.server.type"));
            DBlogs.log("Edition Type  \t\t   : " + serverProps.getProperty("am.edition.type"));
            printLogs("Check the restore logs in " + DBlogs.getLogFilePath(), true);
        } else {
            throw new DBException("Exception occur in loading AMServer.properties");
        }
    }

    /**
     * To restore the backup copy of AppManager database in Microsoft SQL server
     */
    private void restoreMSSQLDatabase() {
        try {
            // backupFile holds the full path for a .bak input, which the RESTORE statements below
            // need.
            if (!backupFile.endsWith(".bak")) {
                printLogs("Invalid backup file is given to restore in MS SQL server.", true);
                printLogs("Absolute path of Backup file with .bak extension should be given to restore", true);
                return;
            } else {
                // Opens dbConn to the application database just to confirm the server is reachable
                // before dbProps is read from that connection.
                checkForAppManagerDBStatus(null);
                if (dbConn.getConnectionStatus() == false) {
                    printLogs("Unable to connect to the MS SQL database.Start the database to restore the backup.", true);
                } else {
                    // Get the database Properties
                    dbProps = dbutil.getDBProps(dbConn);
                    if (!dbProps.isEmpty()) {
                        // Must come before the RESTORE statement is built, because it reads the
                        // header and stores the database name from the backup as NEWDBNAME in
                        // dbProps.
                        if (isCompatibleDBBackupFile()) {
                            // Reconnects to master, since a RESTORE DATABASE cannot run while
                            // connected to the database being replaced.
                            boolean isConnectionExist = getDefaultDBConnection();
                            if (isConnectionExist && dbConn.getConnectionStatus()) {
                                Map<String, String> backupFileDetails = new HashMap<>();
                                setDatabaseFileDetails(backupFileDetails); // setting mdf and log file details  
                                String mdfName = backupFileDetails.get("mdfName");
                                String mdfPath = backupFileDetails.get("mdfPath");
                                String logName = backupFileDetails.get("logName");
                                String logPath = backupFileDetails.get("logPath");
                                // Single quotes in the path are doubled for the T-SQL literal; for
                                // example O'Brien.bak becomes 'O''Brien.bak'. The MOVE clauses
                                // place the data and log files under the server's default paths,
                                // named after their logical names.
                                String restoreQuery = "RESTORE DATABASE " + dbProps.getProperty("NEWDBNAME") + " From DISK='" + backupFile.replace("'", "''") + "' WITH RECOVERY, MOVE '" + mdfName + "' TO '" + mdfPath + mdfName + ".mdf' ,MOVE '" + logName + "' TO '" + logPath + logName + ".log'";
                                dbConn.executeUpdateStmt(restoreQuery);
                                String dbname = dbProps.getProperty("databaseName") != null ? dbProps.getProperty("databaseName") : dbProps.getProperty("DBNAME");
                                // Points the url line of conf/database_params.conf at the restored
                                // database name, so the application connects to the database this
                                // restore created.
                                updateParams(dbProps.getProperty("NEWDBNAME"), dbname);
                                isRestoreFailed = false;
                            }
                        } else {
                            printLogs("Could not restore the \"" + new File(backupFile).getName() + "\" because the backup file was not compatible with current MSSQL server, So aborting the restore operation...", true);
                        }
                    } else {
                        printLogs("Database properties are not loaded.Hence terminating restore process", true);
                    }
                }
            }
        } catch (Exception e) {
            printLogs("Exception occur on restoring database backup in MSSQL database  " + e.getMessage(), true);
        }
    }

    /**
     * To get the connection with the default database (postgres for PGSQL,
     * master for MSSQL)
     */
    private boolean getDefaultDBConnection() {
        boolean isConnectionSuccess = true;
        try {
            if (dbConn != null) {
                dbConn.closeConnection();
            }
            if (dbConn.getConnectionStatus() == false) {
                String dbName = dbProps.getProperty("databaseName") != null ? dbProps.getProperty("databaseName") : dbProps.getProperty("DBNAME");
                String connectionURL = dbProps.getProperty("url");
                // For any other database type the url is used unchanged.
                if (dbName != null && "pgsql".equals(dbType)) {
                    connectionURL = connectionURL.replace(dbName, "postgres");
                } else if (dbName != null && "mssql".equals(dbType)) {
                    connectionURL = connectionURL.replace(dbName, "master");
                }
                printLogs("RestoreData : getDefaultDBConnection :: " + connectionURL, true);
                boolean isConnected = checkForAppManagerDBStatus(connectionURL);
                if (!isConnected) {
                    printLogs("Unable to make connection with default database", true);
                    isConnectionSuccess = false;
                }
            } else {
                printLogs("Connection with AppManager database is not getting terminated", true);
                isConnectionSuccess = false;
            }
        } catch (Exception e) {
            printLogs("Restore Data :: Exception occur in getting default database connection " + e.getMessage() + "\n Hence terminating restore process", true);
            isConnectionSuccess = false;
        }
        return isConnectionSuccess;

    }

    /**
     * To enable logger and to display the print messages in command prompt and
     * logs
     *
     * @param logMsg
     * @param inBoth
     */
    private void printLogs(String logMsg, boolean inBoth) {
        try {
            if (inBoth && isCommandPrompt) {
                StartUtil.printStr(logMsg);
            }
            DBlogs.log(logMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-grant the DB user ALL privileges on the public schema, connecting
     * with the super-user credentials of the database params.
     */
    private void repairPgsqlSchemaPrivileges() {
        DBParamsParser dp = dbConn.getParamsInstance();
        if (dp == null) {
            printLogs("repairPgsqlSchemaPrivileges: DBParamsParser not available, skipping schema grant.", true);
            return;
        }
        String suUser = dp.getSUUserName();
        String suPass = dp.getSUPassword();
        String dbUser = dp.getUserName();
        String url    = dp.getURL();
        if (suUser == null || suUser.isEmpty()) {
            suUser = "postgres";
        }
        if (dbUser == null || dbUser.isEmpty()) {
            dbUser = "dbuser";
        }
        printLogs("repairPgsqlSchemaPrivileges: granting public schema privileges to '" + dbUser + "'", true);
        try (Connection con = DriverManager.getConnection(url, suUser, suPass);
                Statement stmt = con.createStatement()) {
            // The user name is wrapped in double quotes, so PostgreSQL matches it case-sensitively
            // rather than folding it to lower case.
            stmt.execute("GRANT ALL ON SCHEMA public TO \"" + dbUser + "\"");
            stmt.execute("GRANT ALL ON ALL TABLES IN SCHEMA public TO \"" + dbUser + "\"");
            stmt.execute("GRANT ALL ON ALL SEQUENCES IN SCHEMA public TO \"" + dbUser + "\"");
            stmt.execute("GRANT ALL ON ALL FUNCTIONS IN SCHEMA public TO \"" + dbUser + "\"");
            stmt.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA public GRANT ALL ON TABLES TO \"" + dbUser + "\"");
            stmt.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA public GRANT ALL ON SEQUENCES TO \"" + dbUser + "\"");
            stmt.execute("ALTER DEFAULT PRIVILEGES IN SCHEMA public GRANT ALL ON FUNCTIONS TO \"" + dbUser + "\"");
            printLogs("repairPgsqlSchemaPrivileges: schema privileges granted successfully.", true);
        } catch (Exception e) {
            printLogs("repairPgsqlSchemaPrivileges: failed to grant schema privileges - " + e.getMessage(), true);
            e.printStackTrace();
        }
    }

    /**
     * To perform the Pre Database Restore Process For unzipFile
     *
     * @param backupFilePath
     *
     * @exception DBException Object if the exception occur
     */
    private void preRestoreProcess(String backupFilePath) throws DBException {
        boolean unzipped = false;
        try {
        	//Run a backup of the current configuration files before restoring
        	if (isRemoteRestore == false) {
        	    DBProcess db = new BackupData();
	            // Set again before BackupData runs, so that the nested process resolves the same
	            // home directory as this one.
	            System.setProperty("webnms.rootdir", apmHome);
	            db.initProcess(new String[]{"confiles"});
        	}
            // Applies only to zips whose dumpData is dumpDB or tables. The previous Backup_Details
            // and the named backup folder are removed first, so that no files are left over from
            // an earlier extraction.
            if ((backupFile.endsWith(".zip")) && ("dumpDB".equalsIgnoreCase(backupProps.getProperty("dumpData")) || "tables".equals(backupProps.getProperty("dumpData")))) {
                //delete existing Backup_details and backup folder
                dbutil.deleteFileorFolder(apmHome + fs + "backup" + fs + "Backup_Details");
                String existingBackupFolder = apmHome + fs + "backup" + fs + backupProps.getProperty("BackupFolder");
                // The folder name comes from the archive's properties, so it is checked with
                // isWithinBackupDir before anything under it is deleted.
                if (!isWithinBackupDir(existingBackupFolder)) {
                    throw new DBException("Invalid backup folder name in the backup file details");
                }
                dbutil.deleteFileorFolder(existingBackupFolder);
                unzipped = dbutil.unzip(backupFilePath, apmHome);
                if (unzipped) {
                    // This local variable hides the field and is read from the extracted copy on
                    // disk, not from the one read inside the zip.
                    Properties backupProps = dbutil.loadPropertyFile(apmHome + fs + "backup" + fs + "Backup_Details" + fs + "backupType.txt");
                    if (!(backupProps.isEmpty())) {
                        //To identify the type of the restore process such as Alerts, Reports and Archieved AlertItems
                        backupType = backupProps.getProperty("Type").toLowerCase();
                        backupFolder = backupProps.getProperty("BackupFolder");
                        if (!isWithinBackupDir(apmHome + fs + "backup" + fs + backupFolder)) {
                            throw new DBException("Invalid backup folder name in the backup file details");
                        }
                        
                        if (isRemoteRestore == false) {
                            // Check the disk space for restore
                            long dbSize = Long.parseLong(backupProps.getProperty("DBSize(MB)")) / 1000000;
                            File f = new File(apmHome);
                            long diskSize = f.getUsableSpace() / 1000000;
                            if (diskSize <= dbSize) {
                                printLogs("Disk Space Available : " + diskSize, true);
                                printLogs("Database Size to restore : " + dbSize, true);
                                throw new DBException("Free Disk Space is less than the database size which is need to be restore. So increase the disk space before proceeding restore process");
                            }
                        }
                    } else {
                        throw new DBException("Fail to find the type of the backup file details from backupType.txt file in " + apmHome + fs + "backup" + fs + "Backup_Details folder");
                    }
                } else {
                    throw new DBException("Backup zip file failed to unzip. Hence terminating restore process");
                }
            } else if (backupFile.startsWith("backupzip_")) {
                // Legacy backupzip_ archives carry no type details, so the whole set is unzipped
                // and treated as a full restore.
                unzipped = dbutil.unzip(backupFilePath, apmHome, true);
                if (unzipped) {
                    backupType = "all";
                } else {
                    throw new DBException("Backup zip file failed to unzip. Hence terminating restore process");
                }
            }
        } catch (Exception e) {
            throw new DBException("Restore Failed :: Exception occur on verifying backup data type from given backup zip file with error message as : " + e.getMessage());
        }
    }

    /**
     * Resolves both paths canonically and requires the target to lie strictly below the backup
     * folder. For base /h/backup: /h/backup/x passes; /h/backup/../conf resolves to /h/conf and
     * fails, and so do /h/backup itself and /h/backupOld.
     */
    private static boolean isWithinBackupDir(String path) throws IOException {
        String basePath = new File(apmHome + fs + "backup").getCanonicalPath();
        String targetPath = new File(path).getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    /**
     * To verify the build that is taken while back up and restore
     *
     * @param backupFilePath
     * @return true if restore is executing in the same build
     */
    private boolean verifyBuildNumber(String backupFilePath) {
        boolean isSameBuild = true;
        try {
            Properties buildProps = dbutil.loadPropertyFile(apmHome + fs + ".." + fs + "conf" + fs + "About.properties");
            if (!buildProps.isEmpty()) {
                int buildNumber = backupProps.getProperty("BuildNumber") != null ? Integer.parseInt(backupProps.getProperty("BuildNumber")) : 0;
                if (buildNumber > 0) {
                    int currentBuild = Integer.parseInt(buildProps.getProperty("product.build.number"));
                    if (buildNumber != currentBuild) {
                        StartUtil.printStr("Invalid Backup File : Build Number get mismatched");
                        StartUtil.printStr("Current AppManager Build Number : " + currentBuild);
                        StartUtil.printStr("Backup file taken Build Number : " + buildNumber);
                        StartUtil.printStr("Should restore the database backup from AppManager of same build Number");
                        isSameBuild = false;
                    }
                }
            }
        } catch (Exception e) {
            if (e instanceof NumberFormatException) {
                StartUtil.printStr("Exception occur in verifying build number using About.properties " + e.getMessage());
            } else {
                e.printStackTrace();
            }

        }
        return isSameBuild;
    }

    /**
     * To Check the Status of the AppManager
     *
     * @param connectionUrl
     *
     * @return true if the Application Database is running
     */
    private boolean checkForAppManagerDBStatus(String connectionUrl) {
        StartUtil.printStr("Checking the AppManager Database status ...");
        boolean isDBRunning = false;
        String paramsFilePath = apmHome + fs + "conf";
        // considering the remote-restore, which is not applicable for local-restore
        if (isRemoteRestore) {
            paramsFilePath = apmHome + fs + "params";
        }
        if (connectionUrl != null && !"".equals(connectionUrl.trim())) {
            dbConn = CustomDBConnectionUtil.getInstance(paramsFilePath, connectionUrl);
        } else {
            dbConn = CustomDBConnectionUtil.getInstance(paramsFilePath);
        }
        if (dbConn.getConnectionStatus()) {
            isDBRunning = true;
            StartUtil.printStr("Database Server is Running");
        }
        return isDBRunning;
    }

    /**
     * To get the arguments which we need to pass while executing the restore
     * script to restore the database
     *
     * @return arrayList of strings having the arguments to execute restore
     * script
     */
    private ArrayList<String> getArgumentsList() {
        ArrayList<String> argsList = new ArrayList<String>();
        String homeDir = apmHome;
        try {
            String restoreScriptName = "RestorePGSQLDB";
            
            if (dbConn.isWindows()) {
                argsList.add("/C");
                homeDir = "\"" + apmHome + "\"";
                if (isPlugin) {
                    restoreScriptName = "." + fs + ".." + fs + "AppManager" + fs + "bin" + fs + restoreScriptName + ".bat";
                } else {
                    restoreScriptName = "." + fs + ".." + fs + "bin" + fs + restoreScriptName + ".bat";
                }
            } else {
                restoreScriptName = homeDir + fs + ".." + fs + "bin" + fs + restoreScriptName + ".sh";
            }
            argsList.add(restoreScriptName);
            argsList.add("restore");
            if ("pgsql".equals(dbType)) {
                argsList.add(dbProps.getProperty("HOST"));
            }
            argsList.add(dbProps.getProperty("PORT"));
            argsList.add(dbProps.getProperty("user"));
            argsList.add(dbProps.getProperty("DBNAME"));

            // Legacy backupzip_ archives extract into backup/AM_back_up_, which is passed as a
            // folder with mode Combine.
            if (backupFile.startsWith("backupzip_")) {
                //Can get backup of all the tables including file path from this directory generated after extraction of zip file
                //using this file we can apply dump backup for all table at one stretch
                argsList.add(homeDir + fs + "backup" + fs + "AM_back_up_");
                argsList.add("Combine");
            } else {
                // When <backupFolder>/<backupFolder>.sql exists, that single file is passed with
                // mode Single; otherwise the folder itself is passed with mode Combine, and the
                // script loads the files it contains.
                File f = new File(apmHome + fs + "backup" + fs + backupFolder + fs + backupFolder + ".sql");
                if (f.exists()) {
                    if (dbConn.isWindows()) {
                        argsList.add("\"" + f.getAbsolutePath() + "\"");
                    } else {
                        argsList.add(f.getAbsolutePath());
                    }
                    argsList.add("Single");
                } else {
                    String backupFolderPath = homeDir + fs + "backup" + fs + backupFolder + fs;
                    if (dbConn.isWindows()) {
                        backupFolderPath = "\"" + backupFolderPath + "\"";
                    }
                    argsList.add(backupFolderPath);
                    argsList.add("Combine");
                }

            }
        } catch (Exception e) {
            DBlogs.logException(e);
            e.printStackTrace();
        }
        return argsList;
    }

    /**
     * To print the commands which is used to restore the Database
     */
    private void printCommandToRestoreDBBackup() {
        try {
            String backupCommand = "";
            if ("pgsql".equals(dbType)) {
                backupCommand = apmHome + fs + "pgsql" + fs + "bin" + fs + "psql -h " + dbProps.getProperty("HOST") + " -U " + dbProps.getProperty("user") + " -p " + dbProps.getProperty("PORT") + " " + dbProps.getProperty("DBNAME") + " -f " + backupFile;
            }
            printLogs("Commmand to take complete database restore : " + backupCommand, false);
        } catch (Exception e) {
            printLogs("Exception occur on printing command to take database backup : " + e.getMessage(), false);
            e.printStackTrace();
        }
    }

    /**
     * Compare the server version with the backup file version and validate the file to restore
     *
     * @return false if the server version is at least the compatible version and the
     *  file version is below it, else true
     */
	private boolean isCompatibleDBBackupFile() {
		boolean isVaildFile = true;
		String query = "RESTORE HEADERONLY FROM DISK = '" + backupFile.replace("'", "''") + "'";
		ResultSet rs = null;
		ResultSet rs1 = null;
		int productVersionOfFile = -1;
		int productVersionOfServer = -1;
		try {
			rs = dbConn.executeQueryStmt(query);
			if (rs.next()) {
				productVersionOfFile = Integer.parseInt(rs.getString("SoftwareVersionMajor"));
				dbProps.setProperty("NEWDBNAME", rs.getString("DatabaseName"));
			}
			query = "SELECT SERVERPROPERTY('ProductMajorVersion') AS ProductVersion";
			rs1 = dbConn.executeQueryStmt(query);
			if (rs1.next()) {
				productVersionOfServer = Integer.parseInt(rs1.getString("ProductVersion"));
			}
			if ((productVersionOfFile != -1) && (productVersionOfServer != -1)) {
				if ((COMPATIBLE_PRODUCT_VERSION <= productVersionOfServer) && (COMPATIBLE_PRODUCT_VERSION >productVersionOfFile )) {
					isVaildFile = false;
				} 
			}
		} catch (Exception e) {
			printLogs("Error occured while getting mssql server version, Exception: " + e.getMessage(), false);
		} finally {
			CustomDBConnectionUtil.closeResultSet(rs);
			CustomDBConnectionUtil.closeResultSet(rs1);
		}
		return isVaildFile;
	}

    /**
     * Get the name and Destination Folder(Path) for the mdf and log file of the backup 
     * to restore from the database
     *
     * @param backupFileDetails
     */
    private void setDatabaseFileDetails(Map<String, String> backupFileDetails) {
        ResultSet rs = null;
        ResultSet rs1 = null;
        try {
            String fileQuery = "RESTORE FILELISTONLY FROM DISK  = '" + backupFile.replace("'", "''") + "'"; // To get the mdf and log file details from database's backup file
            rs = dbConn.executeQueryStmt(fileQuery);
            if(rs.next()) {
                backupFileDetails.put("mdfName", rs.getString("LogicalName"));
            }
            if(rs.next()) {
                backupFileDetails.put("logName", rs.getString("LogicalName"));
            } 
            String mssqlDirQuery = "select InstanceDefaultDataPath = serverproperty('InstanceDefaultDataPath'), InstanceDefaultLogPath = serverproperty('InstanceDefaultLogPath')";
            rs1 = dbConn.executeQueryStmt(mssqlDirQuery);
            if(rs1.next()) {
                backupFileDetails.put("mdfPath", rs1.getString("InstanceDefaultDataPath"));
                backupFileDetails.put("logPath", rs1.getString("InstanceDefaultDataPath"));
            }
        } catch (Exception e) {
            printLogs("Error while getting the mssql server mdf's and log's path from backupfile, Exception::  " + e.getMessage(), false);
        } finally {
            CustomDBConnectionUtil.closeResultSet(rs);
            CustomDBConnectionUtil.closeResultSet(rs1);
        }
    }

    /**
     * Update the new dbname in database_params.conf file for mssql
     *
     * @param dbName
     */
    private void updateParams(String dbName, String oldDBName) {
        FileOutputStream fos = null;
        BufferedReader paramreader = null;
        try {
            File paramFile = new File(apmHome + fs + "conf" + fs + "database_params.conf");
            paramreader = new BufferedReader(new FileReader(paramFile));
            String line = null;
            StringBuffer buffer = new StringBuffer();
            while ((line = paramreader.readLine()) != null) {
                if (line.startsWith("url")) {
                    line = line.replace(oldDBName, dbName);
                }
                buffer.append(line + "\n");
            }
            byte[] b = buffer.toString().getBytes();
            fos = new FileOutputStream(paramFile);
            fos.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (paramreader != null) {
                    paramreader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * Creates the restoreFailed.temp marker file on failure and removes it on success
     * 
     * @param action
     */
    private static void handleRestoreFailure(String action) {
    	File dir = new File(apmHome + fs + ".." + fs + "logs" + fs + "restoreLogs");
    	try {
	    	if (!dir.exists()) {
	    		// mkdir creates only the last directory, so the marker is not written if the logs
	    		// folder itself is missing.
	    		dir.mkdir();
	    	}
	    	File file = new File(apmHome + fs + ".." + fs + "logs" + fs + "restoreLogs" + fs + "restoreFailed.temp");
	    	if ("Success".equalsIgnoreCase(action) && file.exists()) {
	    		file.delete();
	    	} else if ("Failed".equalsIgnoreCase(action) && file.exists() == false) {
	    		file.createNewFile();
	    	}    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    /**
     * Returns true only when both the backup's ServerType and the current am.server.type are
     * present and equal exactly. A missing value on either side, or a failure reading
     * AMServer.properties, returns false and makes initProcess refuse the restore.
     */
    private boolean isProperServerType(String filePath)
    {
        boolean isProperType = false;
        String currentServerType = null;
        String backupServerType = null;
        backupServerType = backupProps.getProperty("ServerType");
        Properties props = new Properties();
        try {
            props.load(new FileInputStream(apmHome + fs + ".." + fs + "conf" + fs + "AMServer.properties"));
            currentServerType = props.getProperty("am.server.type");
            if (backupServerType != null && currentServerType != null) {
                if (backupServerType.equals(currentServerType)) {
                    isProperType = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return isProperType;
    }
    /**
     * Loads every non-directory zip entry whose name contains backupType.txt, at any depth, into
     * one Properties object, with later entries overriding keys from earlier ones. A non-zip path,
     * or a zip that cannot be read, gives empty Properties, and the error is logged.
     */
    private Properties getBackupTypeContents(String filePath)
    {
        Properties zipFileProps = new Properties();
        if (filePath.endsWith(".zip")){
            File file = new File(filePath);
            ZipFile zf = null;
            try {
                zf = new ZipFile(file);
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        if (entry.getName().contains("backupType.txt")){
                            zipFileProps.load(zf.getInputStream(entry));
                        }
                    }
                }
            } catch (Exception e) {
                printLogs("Colud not load backupType.txt, Error message:: " + e.getMessage(), false);
            } finally {
                if (zf != null) {
                    try {
                        zf.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return zipFileProps;
    }
}
