/*
 * Prepares a PostgreSQL data directory for shipping. It picks free ports and writes install.txt,
 * checks for a fresh pgsql/PROF/en_US install, and adjusts the service and start scripts. It then
 * re-creates the database, starts the server, checks module rows over JDBC, shuts both down,
 * confirms the shutdown from the PostgreSQL logs, runs CleanupWAL and zips working/pgsql.
 * prepopulate drives the run by calling createInstallTxt, doPrerequisiteChecks, startPrepopulation
 * and zipPgsqlFolder in that order, stopping at the first non-zero code. The only shared state is
 * the three paths set in the constructor and the logger singleton. Several helpers call exit,
 * which ends the JVM, so some failures stop the process with their code instead of returning to
 * prepopulate.
 */
package com.adventnet.appmanager.server.dataprepopulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Utility class for PostgreSQL data prepopulation Handles the complete workflow
 * of initializing PostgreSQL database, starting server, prepopulating data,
 * shutting down gracefully, and creating a backup ZIP
 *
 */
public class DataPrepopulatorUtil {

    // Exit codes
    private static final int SUCCESS = 0;
    /**
     * Codes either returned up to prepopulate or passed to exit as the JVM status; each one
     * identifies the stage that failed, and 99 is used for every failure without a dedicated code,
     * including the port check in createInstallTxt.
     */
    private static final int ERROR_INSTALL_TXT_NOT_FOUND = 1;
    private static final int ERROR_PGSQL_FOLDER_NOT_FOUND = 2;
    private static final int ERROR_INVALID_DB_TYPE = 3;
    private static final int ERROR_INVALID_EDITION = 4;
    private static final int ERROR_INVALID_LOCALE = 5;
    private static final int ERROR_WRAPPER_CONF_UPDATE = 6;
    private static final int ERROR_START_SCRIPT_MODIFICATION = 7;
    private static final int ERROR_DB_INIT = 8;
    private static final int ERROR_DB_VALIDATION = 9;
    private static final int ERROR_PGSQL_SHUTDOWN = 10;
    private static final int ERROR_WAL_CLEANUP = 11;
    private static final int ERROR_ZIP_CREATION = 12;
    private static final int ERROR_GENERAL = 99;

    // Configuration constants
    private static final String DB_TYPE_PGSQL = "pgsql";
    /**
     * The values that doPrerequisiteChecks demands from install.txt; createInstallTxt writes these
     * same constants, so a file produced by this class always passes the three key checks.
     */
    private static final String EDITION_PROF = "PROF";
    private static final String LOCALE_EN_US = "en_US";

    // Database credentials
    private static final String DB_USER = "postgres";
    /**
     * Credentials for the JDBC connection in checkDatabaseValue; the password is also written to
     * working/bin/password.txt in step 4.1, but only when that file does not exist yet.
     */
    private static final String DB_PASSWORD = "appmanager";

    // Timeouts
    private static final long PGSQL_SHUTDOWN_TIMEOUT = 120000L;
    /**
     * Both waiting phases in isPgSQLProperlyShutDown get their own 120000 ms deadline; the
     * pid-file phase polls every 10000 ms, so it makes about 12 checks before giving up.
     */
    private static final long PGSQL_SHUTDOWN_CHECK_INTERVAL = 10000L;

    /**
     * All later paths are resolved against these three, which are fixed at construction:
     * workingDir is homeDir/working and pgsqlDir is homeDir/working/pgsql.
     */
    private final Path homeDir;
    private final Path workingDir;
    private final Path pgsqlDir;
    private final LoggerUtil logger;

    /**
     * Initialize the prepopulator with home directory path
     *
     * @param homeDir Root directory of the application
     */
    DataPrepopulatorUtil(String homeDir) {
        // Nothing is checked for existence here; doPrerequisiteChecks later tests
        // homeDir/conf/install.txt and pgsqlDir, and exits if either is missing.
        this.homeDir = Paths.get(homeDir);
        this.workingDir = this.homeDir.resolve("working");
        this.pgsqlDir = workingDir.resolve("pgsql");
        this.logger = LoggerUtil.getInstance();

        logger.info("DataPrepopulatorUtil initialized");
        logger.info("Home Directory: " + this.homeDir);
        logger.info("Working Directory: " + workingDir);
        logger.info("PostgreSQL Directory: " + pgsqlDir);
    }

    /**
     * Main prepopulation workflow
     *
     * @return Exit code (0 for success, non-zero for failure)
     */
    public int prepopulate() {
        try {
            logger.info("=== Data Prepopulation Process Started ===");

            // Must run before the checks, which read install.txt. createInstallTxt writes
            // conf/install.txt relative to the process's current directory, while the checks read
            // homeDir/conf/install.txt, so the two are the same file only when the process runs
            // from homeDir. It also ends the JVM with 99 when any port range is fully taken.
            createInstallTxt();

            // Step 0: Pre-requisite checks
            if (!doPrerequisiteChecks()) {
                logger.error("Prerequisite checks failed. Aborting prepopulation.", null);
                return ERROR_GENERAL;
            }

            // Start prepopulation steps
            int startStatus = startPrepopulation();
            // A failing stage's own code is passed through unchanged, so the process status tells
            // which step stopped the run.
            if (startStatus != SUCCESS) {
                logger.error("Prepopulation process failed with error code: " + startStatus, null);
                return startStatus;
            }

            // Zip PgSQL folder
            int zipStatus = zipPgsqlFolder();
            // The ZIP is only built after startPrepopulation returned SUCCESS, which requires both
            // PostgreSQL shutdown checks to have passed.
            if (zipStatus != SUCCESS) {
                logger.error("ZIP creation failed with error code: " + zipStatus, null);
                return zipStatus;
            }

            logger.info("=== Data Prepopulation Process Completed Successfully ===");
            return SUCCESS;

        } catch (Exception e) {
            // Catches runtime exceptions thrown outside the stage methods' own handlers, such as
            // from createInstallTxt, and maps them to 99.
            logger.error("Unexpected error during prepopulation: " + e.getMessage(), e);
            return ERROR_GENERAL;
        }
    }

    /**
     * Step 0: Perform all prerequisite checks and configuration if any
     */
    private boolean doPrerequisiteChecks() {
        // Checks run in a fixed order: install.txt exists, pgsqlDir exists, the three install.txt
        // keys match, the logs folder exists, then wrapper.conf and the service scripts. Each hard
        // failure logs and calls exit with its own code, which ends the JVM before the false
        // return.
        logger.info("[Prerequisites] Starting prerequisite checks...");

        // Check install.txt
        Path installTxt = homeDir.resolve("conf").resolve("install.txt");
        // install.txt is the marker of a fresh installation; without it the process ends with code
        // 1.
        if (!Files.exists(installTxt)) {
            logger.error("[Prerequisites] install.txt not found at: " + installTxt + ". Not a fresh installation.", null);
            exit(ERROR_INSTALL_TXT_NOT_FOUND);
            return false;
        }

        // Check PgSQL directory
        if (!Files.exists(pgsqlDir)) {
            logger.error("[Prerequisites] PgSQL folder not found at: " + pgsqlDir, null);
            exit(ERROR_PGSQL_FOLDER_NOT_FOUND);
            return false;
        }

        // Validate install.txt configuration
        try (FileInputStream inputStream = new FileInputStream(installTxt.toString())) {
            // Properties.load reads the file as ISO-8859-1 with backslash escapes; a key that is
            // absent comes back as null.
            Properties prop = new Properties();
            prop.load(inputStream);

            // Check database type
            String dbType = prop.getProperty("DBType");
            // The constant is on the left of equals, so a missing DBType is null and fails with
            // code 3 exactly like a wrong value instead of throwing.
            if (!DB_TYPE_PGSQL.equals(dbType)) {
                logger.error("[Prerequisites] Invalid DB type: " + dbType + ". Expected: " + DB_TYPE_PGSQL, null);
                exit(ERROR_INVALID_DB_TYPE);
                return false;
            }

            // Check edition
            String edition = prop.getProperty("Edition");
            if (!EDITION_PROF.equals(edition)) {
                logger.error("[Prerequisites] Invalid edition: " + edition + ". Expected: " + EDITION_PROF, null);
                exit(ERROR_INVALID_EDITION);
                return false;
            }

            // Check locale
            String locale = prop.getProperty("Locale");
            if (!LOCALE_EN_US.equals(locale)) {
                logger.error("[Prerequisites] Invalid locale: " + locale + ". Expected: " + LOCALE_EN_US, null);
                exit(ERROR_INVALID_LOCALE);
                return false;
            }

            logger.info("[Prerequisites] Configuration validation passed - "
                    + "DB: " + dbType + ", Edition: " + edition + ", Locale: " + locale);
        } catch (IOException e) {
            logger.error("[Prerequisites] Error reading install.txt: " + e.getMessage(), e);
            exit(ERROR_GENERAL);
            return false;
        }

        // Create logs directory if it doesn't exist
        Path logsDir = homeDir.resolve("logs");
        // A failure to create the folder is only logged and the run goes on; step 1 of
        // startPrepopulation deletes this logs folder again anyway.
        if (!Files.exists(logsDir)) {
            try {
                Files.createDirectories(logsDir);
                logger.info("[Prerequisites] Created logs directory: " + logsDir);
            } catch (IOException e) {
                logger.error("[Prerequisites] Failed to create logs directory: " + e.getMessage(), e);
            }
        }

        // Update wrapper.conf
        try {
            logger.info("[Prerequisites] Updating service configuration...");

            // wrapper.conf lives under working/conf, not under homeDir/conf where install.txt is
            // read.
            Path wrapperConfPath = workingDir.resolve("conf").resolve("wrapper.conf");
            List<String> lines = Files.readAllLines(wrapperConfPath, StandardCharsets.UTF_8);

            boolean serviceNameUpdated = false;
            boolean displayNameUpdated = false;

            // Every line starting with either key is overwritten, not just the first; lines with
            // leading spaces or a leading # do not start with the key and are kept as they were.
            // For example, "wrapper.ntservice.name=Foo" becomes the fixed service name.
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (line.startsWith("wrapper.ntservice.name")) {
                    lines.set(i, "wrapper.ntservice.name=CalvoDex Applications ManagerDPP");
                    serviceNameUpdated = true;
                } else if (line.startsWith("wrapper.ntservice.displayname")) {
                    lines.set(i, "wrapper.ntservice.displayname=CalvoDex Applications ManagerDPP");
                    displayNameUpdated = true;
                }
            }

            // A missing key only warns and the file is still written back; Files.write ends every
            // line, the last included, with the platform line separator.
            if (!serviceNameUpdated || !displayNameUpdated) {
                logger.warning("[Prerequisites] Service configuration entries not found in wrapper.conf");
            }

            Files.write(wrapperConfPath, lines, StandardCharsets.UTF_8);
            logger.info("[Prerequisites] wrapper.conf updated successfully");

            // Install and uninstall service to apply changes
            if (!runBatchFile("installService.bat", homeDir.resolve("bin").toString(), "service installed.", true)) {
                logger.warning("[Prerequisites] Service installation may have failed");
            }

            if (!runBatchFile("uninstallService.bat", homeDir.resolve("bin").toString(), "service removed.", true)) {
                logger.warning("[Prerequisites] Service uninstallation may have failed");
            }

            logger.info("[Prerequisites] Service configuration completed. Starting data prepopulation steps.");

        } catch (IOException ioe) {
            // Only reading or writing wrapper.conf lands here, since runBatchFile catches its own
            // exceptions; the process ends with code 6.
            logger.error("[Prerequisites] Unable to update wrapper.conf: " + ioe.getMessage(), ioe);
            exit(ERROR_WRAPPER_CONF_UPDATE);
            return false;
        }

        return true;
    }

    /**
     * Execute the main prepopulation steps
     */
    private int startPrepopulation() {
        // Runs steps 1 to 9 strictly in order, since each relies on the previous ones. It returns
        // SUCCESS or the code of the first hard failure. Step 2 with no matching line, steps 8.0
        // and 8.1, and step 9 only log and never stop the run.
        try {
            // Step 1: Delete log files
            logger.info("[Step 1] Deleting log files...");
            // deleteDirectory ends the process with 99 if the folder cannot be removed, for
            // example while a file in it is still held open.
            File logs = homeDir.resolve("logs").toFile();
            if (logs.exists()) {
                deleteDirectory(logs);
                logger.info("[Step 1] Log files deleted successfully");
            } else {
                logger.info("[Step 1] Log directory does not exist, skipping");
            }

            // Step 2: Modify start script
            logger.info("[Step 2] Modifying startApplicationsManager.bat file...");
            Path startScriptPath = homeDir.resolve("startApplicationsManager.bat");

            // Without the start script step 5 could not launch the server, so the run stops here
            // with code 7.
            if (!Files.exists(startScriptPath)) {
                logger.error("[Step 2] startApplicationsManager.bat not found at: " + startScriptPath, null);
                return ERROR_START_SCRIPT_MODIFICATION;
            }

            List<String> lines = Files.readAllLines(startScriptPath, StandardCharsets.UTF_8);
            // The leading space keeps the flag separate from the option it is inserted after; the
            // same string is used in the contains test that stops it being added twice.
            String prepopulationFlag = " -DisDataPrePopulationStart=true";
            boolean modified = false;

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);

                // Only the first launch line without the flag is changed. On a second run the line
                // already has the flag, no line matches, modified stays false and only the warning
                // below is logged.
                if (line.startsWith("start /B %JAVA_HOME%\\bin\\javaw") && !line.contains(prepopulationFlag)) {
                    int encodingIndex = line.indexOf("-Dfile.encoding=UTF-8");
                    // A launch line without the encoding option is left alone and the search goes
                    // on to the next line.
                    if (encodingIndex != -1) {
                        StringBuilder modifiedLine = new StringBuilder(line);
                        // Example: "start /B %JAVA_HOME%\bin\javaw -Dfile.encoding=UTF-8 -cp x
                        // Main > %outfile% 2>&1" becomes "start /B %JAVA_HOME%\bin\javaw
                        // -Dfile.encoding=UTF-8 -DisDataPrePopulationStart=true -cp x Main ". The
                        // flag goes right after the encoding option, and everything from the
                        // redirection to the end, including 2>&1, is cut. This lets the server's
                        // console output reach the pipe where runBatchFile looks for the startup
                        // marker in step 5.
                        modifiedLine.insert(encodingIndex + "-Dfile.encoding=UTF-8".length(), prepopulationFlag);

                        // Remove output redirection
                        int outfileIndex = modifiedLine.indexOf("> %outfile%");
                        if (outfileIndex != -1) {
                            modifiedLine.delete(outfileIndex, modifiedLine.length());
                        }

                        lines.set(i, modifiedLine.toString());
                        modified = true;
                        break;
                    }
                }
            }

            if (!modified) {
                logger.warning("[Step 2] Could not find the line to modify in startApplicationsManager.bat");
            }

            // The file is written back even when nothing changed, which normalises its line
            // endings to the platform separator.
            Files.write(startScriptPath, lines, StandardCharsets.UTF_8);
            logger.info("[Step 2] Start script modification completed");

            // Step 3: Delete PgSQL data folder
            logger.info("[Step 3] Deleting PgSQL data directory...");
            // Any existing data directory is removed before the init script runs; if it cannot be
            // deleted, deleteDirectory ends the process.
            File data = pgsqlDir.resolve("data").toFile();
            if (data.exists()) {
                deleteDirectory(data);
                logger.info("[Step 3] PgSQL data directory deleted successfully");
            } else {
                logger.info("[Step 3] PgSQL data directory does not exist, skipping");
            }

            // Step 4: Initialize PostgreSQL database
            logger.info("[Step 4.1] Creating password.txt file...");
            // An existing password.txt is kept as it is, whatever it contains. A new one holds
            // just the password with no line break, written in the platform default charset.
            File dbPassword = workingDir.resolve("bin").resolve("password.txt").toFile();
            if (!dbPassword.exists()) {
                try (FileWriter fw = new FileWriter(dbPassword)) {
                    fw.write(DB_PASSWORD);
                    fw.flush();
                    logger.info("[Step 4.1] password.txt created successfully");
                }
            } else {
                logger.info("[Step 4.1] password.txt already exists");
            }

            logger.info("[Step 4.2] Running initPGSQLDB.bat...");
            // The marker is matched as a substring of a single output line, so it must match the
            // script's printed text exactly; code 8 is returned only when runBatchFile itself
            // returns false.
            if (!runBatchFile("initPGSQLDB.bat", workingDir.resolve("bin").toString(),
                    "initDB process successfull.", true)) {
                logger.error("[Step 4.2] initPGSQLDB.bat execution failed", null);
                return ERROR_DB_INIT;
            }
            logger.info("[Step 4.2] Database initialization completed");

            // Step 5: Start AppManager server
            logger.info("[Step 5] Starting AppManager server...");
            // runBatchFile stops reading once the marker line appears; the server keeps running
            // and is only stopped in step 8.1.
            if (!runBatchFile("startApplicationsManager.bat", homeDir.toString(),
                    "Please connect your client to the web server on:", true)) {
                logger.error("[Step 5] Failed to start AppManager server", null);
                return ERROR_GENERAL;
            }
            logger.info("[Step 5] AppManager server started successfully");

            // Step 6: Wait for modules to populate
            logger.info("[Step 6] Waiting 60 seconds for modules to populate...");
            // A fixed wait with no polling; checkDatabaseValue then fails with code 9 if the
            // module rows are not all present by then.
            Thread.sleep(60000);
            logger.info("[Step 6] Wait completed");

            // Step 7: Check database for created values
            logger.info("[Step 7] Performing database validations...");
            // Despite its name this step writes to the database: it truncates BEfailover and
            // inserts a REPORTS row before it checks the module list.
            if (!checkDatabaseValue(homeDir.toString())) {
                logger.error("[Step 7] Database validation failed", null);
                return ERROR_DB_VALIDATION;
            }
            logger.info("[Step 7] Database validation completed successfully");

            // Step 8.0: Shutdown PostgreSQL and AppManager
            logger.info("[Step 8.0] Shutting down PostgreSQL server...");
            // The result is ignored; whether PostgreSQL really stopped is decided later by
            // isPgSQLProperlyShutDown.
            runBatchFile("stopPGSQL.bat", workingDir.resolve("bin").toString(), "server stopped", true);

            logger.info("[Step 8.1] Shutting down Applications Manager...");
            // runBatchFile adds -force for this script and also stops reading when it reports that
            // no related processes are running; the result is ignored here too.
            runBatchFile("shutdownApplicationsManager.bat", homeDir.toString(),
                    "WORKING\\JRE\\BIN\\JAVAW.EXE", true);
            logger.info("[Step 8.1] Applications Manager server shut down successfully");

            // Step 8.2: Check PostgreSQL shutdown
            logger.info("[Step 8.2] Checking if PostgreSQL shutdown properly...");
            // The 10 s pause comes before the check. The check can then take about 120 s for the
            // pid file, 15 s more, and up to about 135 s scanning logs, so this step can last
            // several minutes.
            Thread.sleep(10000);
            // Both shutdown checks look in data/amdb, where they expect postmaster.pid and the
            // pgsql_log folder.
            if (!isPgSQLProperlyShutDown(pgsqlDir.resolve("data").resolve("amdb").toString())) {
                logger.error("[Step 8.2] PostgreSQL did not shutdown properly. This might cause fresh start to be in recovery mode.", null);
                logger.error("[Step 8.2] Check if postgres.exe is removed from TaskManager. Execute working\\bin\\stopPGSQL.bat and try again.", null);
                return ERROR_PGSQL_SHUTDOWN;
            }
            logger.info("[Step 8.2] PostgreSQL shutdown check completed successfully");

            // WAL cleanup
            logger.info("[WAL Cleanup] Starting PostgreSQL WAL cleanup process...");
            // Any non-zero status from CleanupWAL is turned into code 11; its own value only
            // appears in the log line.
            CleanupWAL cleanupWAL = new CleanupWAL(workingDir.toString());
            int walStatus = cleanupWAL.initiateProcess();
            if (walStatus != SUCCESS) {
                logger.error("[WAL Cleanup] PostgreSQL WAL cleanup process failed with error code: " + walStatus, null);
                return ERROR_WAL_CLEANUP;
            }
            logger.info("[WAL Cleanup] WAL cleanup completed successfully");

            // Step 8.3: Final shutdown check
            logger.info("[Step 8.3] Checking if PostgreSQL shutdown properly after restore...");
            // Repeats the same pid-file and log inspection. It passes only if, in the newest log
            // that has a start or shutdown line, that line is a completed shutdown.
            Thread.sleep(10000);
            if (!isPgSQLProperlyShutDown(pgsqlDir.resolve("data").resolve("amdb").toString())) {
                logger.error("[Step 8.3] PostgreSQL did not shutdown properly after WAL cleanup", null);
                return ERROR_PGSQL_SHUTDOWN;
            }
            logger.info("[Step 8.3] PostgreSQL shutdown check after restore completed successfully");

            // Handle PgSQL logs
            handlePGLogs();

            // Step 9: Modify PostgreSQL config
            logger.info("[Step 9] Removing timezone settings from PostgreSQL config...");
            // A false return covers a missing file, no duplicates found, or a read error; in every
            // case the run still succeeds.
            if (!modifyPgExtConf(pgsqlDir.resolve("ext_conf").resolve("00framework_ext.conf").toString())) {
                logger.warning("[Step 9] Failed to modify PostgreSQL config");
            }
            logger.info("[Step 9] PostgreSQL config modification completed");

            return SUCCESS;

        } catch (IOException e) {
            // IO errors from reading or writing the start script or creating password.txt end up
            // here with code 99.
            logger.error("[Prepopulation] IO error during prepopulation: " + e.getMessage(), e);
            return ERROR_GENERAL;
        } catch (InterruptedException e) {
            logger.error("[Prepopulation] Process interrupted: " + e.getMessage(), e);
            // Restores the interrupt flag that catching the exception cleared, so callers can
            // still see the interruption.
            Thread.currentThread().interrupt();
            return ERROR_GENERAL;
        } catch (Exception e) {
            logger.error("[Prepopulation] Unexpected error: " + e.getMessage(), e);
            return ERROR_GENERAL;
        }
    }

    /**
     * Move PostgreSQL logs to AppManager logs directory.
     */
    public void handlePGLogs() {
        // Runs after both shutdown checks because they read these log files. Once moved, the logs
        // no longer sit under pgsqlDir, so they are left out of the ZIP. FileUtils.moveDirectory
        // throws if the target already exists; step 1 normally deletes the whole logs folder
        // first.
        logger.info("[PG Logs] Moving PostgreSQL logs to AppManager logs directory...");
        Path appManagerLogsDir = homeDir.resolve("logs").resolve("pg_DPP_logs");
        Path pgLogsDir = pgsqlDir.resolve("data").resolve("amdb").resolve("pgsql_log");

        try {
            File pgLogsFile = pgLogsDir.toFile();
            File appManagerLogsFile = appManagerLogsDir.toFile();

            if (!pgLogsFile.exists()) {
                logger.warning("[PG Logs] PostgreSQL logs directory not found at: " + pgLogsDir);
                return;
            }

            FileUtils.moveDirectory(pgLogsFile, appManagerLogsFile);
            logger.info("[PG Logs] PostgreSQL logs moved successfully to: " + appManagerLogsDir);
        } catch (IOException e) {
            logger.warning("[PG Logs] Failed to move PostgreSQL logs: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Create a ZIP file of the working/pgsql folder
     */
    private int zipPgsqlFolder() {
        // The output stream is opened before the folder is checked, so the early returns below
        // still leave a ZIP with no entries at homeDir/prepopulated_pgsql.zip, overwriting any
        // earlier file.
        logger.info("[Step 10] Creating ZIP file...");

        String fileName = "prepopulated_pgsql";
        Path zipFilePath = homeDir.resolve(fileName + ".zip");

        try (FileOutputStream fos = new FileOutputStream(zipFilePath.toFile()); ZipOutputStream zos = new ZipOutputStream(fos)) {

            File pgsqlFolder = pgsqlDir.toFile();

            if (!pgsqlFolder.exists() || !pgsqlFolder.isDirectory()) {
                logger.error("[Step 10] PgSQL folder not found: " + pgsqlDir, null);
                return ERROR_ZIP_CREATION;
            }

            // The pgsql folder gets no entry of its own; recursiveAdd names each child from the
            // pgsql segment of its path, so all entries start with "pgsql".
            File[] files = pgsqlFolder.listFiles();
            if (files == null || files.length == 0) {
                logger.warning("[Step 10] PgSQL folder is empty");
                return ERROR_ZIP_CREATION;
            } else {
                logger.info("[Step 10] Adding " + files.length + " items to ZIP...");
                for (File file : files) {
                    recursiveAdd(file, zos);
                }
            }

            logger.info("[Step 10] ZIP file created successfully: " + zipFilePath);
            return SUCCESS;

        } catch (IOException ex) {
            logger.error("[Step 10] Error creating ZIP file: " + ex.getMessage(), ex);
            return ERROR_ZIP_CREATION;
        }
    }

    /**
     * Execute a batch file and monitor its output
     *
     * @param batchFileName Name of the batch file to execute
     * @param path Working directory for execution
     * @param terminateCondition String to wait for before considering execution
     * complete
     * @param isPrint Whether to log the output
     * @return True if execution was successful, false otherwise
     */
    public boolean runBatchFile(String batchFileName, String path, String terminateCondition, boolean isPrint) {
        // Starts the script through cmd and reads its standard output until the marker, a known
        // stop line, or the end of output, then waits for the process. It returns true whenever
        // that finishes, even if the marker never appeared or the exit code was non-zero. It
        // returns false only for a missing directory, an IO error or interruption.
        logger.info("[BatchExec] Executing: " + batchFileName + " in " + path);

        try {
            ProcessBuilder pb;

            // Special handling for shutdown script
            if ("shutdownApplicationsManager.bat".equals(batchFileName)) {
                // "start /B" runs the script in the same console without a new window; -force is
                // passed only to the shutdown script.
                pb = new ProcessBuilder("cmd", "/c", "start", "/B", batchFileName, "-force");
            } else {
                pb = new ProcessBuilder("cmd", "/c", "start", "/B", batchFileName);
            }

            // The directory is checked before the process is started, so a wrong path returns
            // false without running anything.
            File dir = new File(path);
            if (!dir.exists() || !dir.isDirectory()) {
                logger.error("[BatchExec] Directory not found: " + path, null);
                return false;
            }

            pb.directory(dir);

            Process p = pb.start();

            // Read the output stream and handle conditions
            try (BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                // A null or empty marker counts as already met, so the loop then reads until the
                // output ends.
                boolean terminateConditionMet = (terminateCondition == null || terminateCondition.isEmpty());

                while ((line = stdInput.readLine()) != null) {
                    if (isPrint) {
                        logger.info("[" + batchFileName + "] " + line);
                    }

                    // Check for termination condition
                    if (!terminateConditionMet && line.contains(terminateCondition)) {
                        logger.info("[BatchExec] Terminate condition met: " + terminateCondition);
                        terminateConditionMet = true;
                        break;
                    }

                    // Special handling for shutdown script
                    if ("shutdownApplicationsManager.bat".equals(batchFileName)
                            && line.contains("No processes related to the Applications Manager are Running")) {
                        logger.info("[BatchExec] Server already stopped");
                        break;
                    }
                }

                // Wait for process to complete
                int exitCode = p.waitFor();

                // A non-zero exit code only warns, and only when the marker was not seen; it never
                // changes the return value.
                if (exitCode != 0 && !terminateConditionMet) {
                    logger.warning("[BatchExec] " + batchFileName + " exited with code: " + exitCode);
                }
            }

            logger.info("[BatchExec] " + batchFileName + " execution completed");
            return true;

        } catch (IOException ex) {
            logger.error("[BatchExec] IO error running " + batchFileName + ": " + ex.getMessage(), ex);
            return false;
        } catch (InterruptedException ex) {
            logger.error("[BatchExec] Interrupted while running " + batchFileName + ": " + ex.getMessage(), ex);
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Validate database for required module entries. Truncates the BEfailover
     * table and inserts a DBPREPOPULATION_STATUS entry for the REPORTS module.
     *
     * @param homeDir Home directory of the application
     * @return True if all validations passed, false otherwise
     */
    public boolean checkDatabaseValue(String homeDir) {
        // Works in a fixed order: a 1 s pause, load the driver, connect, truncate, insert the
        // REPORTS row, then read every module_name. Returns false on a missing driver, any
        // uncaught SQL error, interruption, or any required name not found.
        logger.info("[DB Validation] Connecting to database for validation...");

        String[] toTruncate = new String[]{"BEfailover"};

        List<String> requiredModules = new ArrayList<>();
        requiredModules.add("GLOBAL_CONFIG");
        requiredModules.add("AM_ManagedObject");
        requiredModules.add("apm_agentconfiginfo");
        requiredModules.add("widget");
        requiredModules.add("AM_AUDIT_CREATEDTABLES_INFO");

        try {
            Thread.sleep(1000);
            // Load the JDBC driver
            Class.forName("org.postgresql.Driver");

            // Connect to PostgreSQL database
            String url = getUrlPgSQL(homeDir);
            try (Connection connection = DriverManager.getConnection(url, DB_USER, DB_PASSWORD)) {
                logger.info("[DB Validation] Connected to PostgreSQL at: " + url);

                // Truncate tables that need to be empty
                for (String tableName : toTruncate) {
                    try (Statement stmt = connection.createStatement()) {
                        // The table name is joined into the SQL text from the fixed array above. A
                        // failed truncate only warns, while a failed insert below is not caught
                        // locally and fails the whole validation.
                        stmt.executeUpdate("TRUNCATE TABLE " + tableName);
                        logger.info("[DB Validation] Truncated table: " + tableName);
                    } catch (SQLException e) {
                        logger.warning("[DB Validation] Failed to truncate table " + tableName + ": " + e.getMessage());
                    }
                }

                // Insert REPORTS module status
                try (Statement stmt = connection.createStatement()) {
                    stmt.executeUpdate("INSERT INTO DBPREPOPULATION_STATUS VALUES ('REPORTS', true)");
                    logger.info("[DB Validation] Inserted REPORTS module status");
                }

                // Validate all required modules are populated
                try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery("SELECT module_name FROM DBPREPOPULATION_STATUS")) {
                    List<String> populatedModules = new ArrayList<>();
                    while (rs.next()) {
                        String module = rs.getString("module_name");
                        populatedModules.add(module);
                        // List.remove drops the first equal element, case-sensitively. For
                        // example, rows GLOBAL_CONFIG, widget and REPORTS leave AM_ManagedObject,
                        // apm_agentconfiginfo and AM_AUDIT_CREATEDTABLES_INFO, so the method
                        // returns false. Extra rows such as REPORTS are ignored.
                        requiredModules.remove(module);
                    }

                    logger.info("[DB Validation] Populated modules: " + populatedModules);

                    if (!requiredModules.isEmpty()) {
                        logger.error("[DB Validation] Missing required modules: " + requiredModules, null);
                        return false;
                    }

                    logger.info("[DB Validation] All required modules validated successfully");
                }
            }

            Thread.sleep(1000);
            return true;

        } catch (ClassNotFoundException e) {
            logger.error("[DB Validation] PostgreSQL JDBC driver not found: " + e.getMessage(), e);
            return false;
        } catch (SQLException e) {
            logger.error("[DB Validation] Database error: " + e.getMessage(), e);
            return false;
        } catch (InterruptedException e) {
            logger.error("[DB Validation] Thread interrupted: " + e.getMessage(), e);
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Extract PostgreSQL connection URL from configuration file
     *
     * @param homeDir Home directory of the application
     * @return JDBC URL for PostgreSQL connection
     */
    public String getUrlPgSQL(String homeDir) {
        // Returns the "url" value from working/conf/database_params.conf with any query part
        // removed. A missing file, read error or empty url ends the process with code 9.
        Path dbParamsPath = Paths.get(homeDir, "working", "conf", "database_params.conf");
        logger.info("[DB Config] Reading database configuration from: " + dbParamsPath);

        try (InputStream ipStream = new FileInputStream(dbParamsPath.toFile())) {
            Properties props = new Properties();
            props.load(ipStream);

            String fullUrl = props.getProperty("url");
            if (fullUrl == null || fullUrl.isEmpty()) {
                logger.error("[DB Config] 'url' property not found in database_params.conf", null);
                exit(ERROR_DB_VALIDATION);
                return null;
            }

            // Remove query parameters from URL
            int queryParamIndex = fullUrl.indexOf("?");
            String url = queryParamIndex > 0 ? fullUrl.substring(0, queryParamIndex) : fullUrl;

            // Extract and validate port
            int localhostIndex = url.indexOf("localhost:");
            int amdbIndex = url.indexOf("/amdb");
            if (localhostIndex > 0 && amdbIndex > 0) {
                // The +10 skips the length of "localhost:", so the example above yields "15432".
                // The parsed port is only logged and never changes the returned URL.
                String port = url.substring(localhostIndex + 10, amdbIndex);
                try {
                    int portNum = Integer.parseInt(port);
                    logger.info("[DB Config] Database port: " + portNum);
                } catch (NumberFormatException e) {
                    logger.warning("[DB Config] Invalid port number: " + port);
                }
            }

            logger.info("[DB Config] Database URL: " + url);
            return url;

        } catch (IOException ex) {
            logger.error("[DB Config] Error reading database_params.conf: " + ex.getMessage(), ex);
            exit(ERROR_DB_VALIDATION);
            return null;
        }
    }

    /**
     * Modify PostgreSQL configuration file to remove duplicate timezone settings
     *
     * @param source Path to the configuration file
     * @return True if modifications were made, false otherwise
     */
    private boolean modifyPgExtConf(String source) {
        // Keeps the first line starting with "timezone=" and the first starting with
        // "log_timezone=", and drops every other line that contains either text anywhere. Returns
        // true only when at least one line was dropped and the file was rewritten.
        boolean isModified = false;

        try {
            File f = new File(source);
            if (!f.exists()) {
                logger.warning("[PgSQL Config] Config file not found: " + source);
                return isModified;
            }

            try (FileInputStream fis = new FileInputStream(source); BufferedReader in = new BufferedReader(new InputStreamReader(fis))) {

                Vector<String> lines = new Vector<>();
                String line;

                // Flags to track if we've found the first instances
                boolean foundTimezone = false;
                boolean foundLogTimezone = false;

                // Counter for removed lines
                int removedCount = 0;

                // Neither pattern has regex metacharacters, so find acts as a plain substring
                // search.
                Pattern timezonePattern = Pattern.compile("timezone=");
                Pattern logTimezonePattern = Pattern.compile("log_timezone=");

                while ((line = in.readLine()) != null) {
                    boolean hasTimezone = timezonePattern.matcher(line).find();
                    boolean hasLogTimezone = logTimezonePattern.matcher(line).find();

                    if (!hasTimezone && !hasLogTimezone) {
                        lines.add(line);
                        continue;
                    }

                    // Keep only the first occurrence of timezone settings
                    if (line.startsWith("timezone=") && !foundTimezone) {
                        lines.add(line);
                        foundTimezone = true;
                        continue;
                    }

                    if (line.startsWith("log_timezone=") && !foundLogTimezone) {
                        lines.add(line);
                        foundLogTimezone = true;
                        continue;
                    }

                    removedCount++;
                    logger.info("[PgSQL Config] Removing duplicate line: " + line);
                }

                // The file is only rewritten when something was dropped, so an unchanged config
                // keeps its bytes and line endings.
                if (removedCount > 0) {
                    writeFile(lines, source);
                    logger.info("[PgSQL Config] Removed " + removedCount + " duplicate timezone entries");
                    isModified = true;
                } else {
                    logger.info("[PgSQL Config] No duplicate timezone entries found");
                }
            }
        } catch (IOException ex) {
            logger.error("[PgSQL Config] Error modifying config file: " + ex.getMessage(), ex);
        }

        return isModified;
    }

    /**
     * Check if PostgreSQL server shut down properly by checking log files
     *
     * @param directoryPath Path to the database directory
     * @return True if server shut down properly, false otherwise
     */
    private boolean isPgSQLProperlyShutDown(String directoryPath) {
        // Has two phases. First it waits up to 120 s for postmaster.pid to disappear, but only
        // logs the outcome. After a fixed 15 s pause it scans the logs, and only that scan can
        // make the result true.
        logger.info("[PgSQL Shutdown] Checking for postmaster.pid file...");

        try {
            File postMasterFile = new File(directoryPath, "postmaster.pid");
            long timeoutTime = System.currentTimeMillis() + PGSQL_SHUTDOWN_TIMEOUT;

            // Wait for postmaster.pid to be removed
            while (System.currentTimeMillis() < timeoutTime) {
                if (!postMasterFile.exists()) {
                    logger.info("[PgSQL Shutdown] postmaster.pid file removed successfully");
                    break;
                }

                Thread.sleep(PGSQL_SHUTDOWN_CHECK_INTERVAL);
            }

            if (postMasterFile.exists()) {
                logger.warning("[PgSQL Shutdown] postmaster.pid still exists after timeout");
            }

            Thread.sleep(15000);
        } catch (InterruptedException ex) {
            logger.warning("[PgSQL Shutdown] Check interrupted: " + ex.getMessage());
            // If interrupted here the flag is set again and the log phase still runs; its first
            // Thread.sleep then throws at once, so the method returns false after at most one
            // scan.
            Thread.currentThread().interrupt();
        }

        // Check log files for shutdown messages
        logger.info("[PgSQL Shutdown] Checking PostgreSQL log files for shutdown traces...");
        // Stays false unless a scan pass below proves a completed shutdown.
        boolean isPgSQLProperlyShutDown = false;

        try {
            File logDirectory = new File(directoryPath, "pgsql_log");

            if (!logDirectory.exists() || !logDirectory.isDirectory()) {
                logger.warning("[PgSQL Shutdown] Log directory not found: " + logDirectory.getAbsolutePath());
                return false;
            }

            // Filter for log files
            File[] logFiles = logDirectory.listFiles((dir, fileName) -> fileName.endsWith(".log"));
            if (logFiles == null || logFiles.length == 0) {
                logger.warning("[PgSQL Shutdown] No log files found in: " + logDirectory.getAbsolutePath());
                return false;
            }

            logger.info("[PgSQL Shutdown] Found " + logFiles.length + " log file(s) to check");
            // Newest first: a start may go to another day's file than the shutdown before it.
            Arrays.sort(logFiles, Comparator.comparingLong(File::lastModified).reversed());

            boolean shutDownComplete = false;
            // The log scan gets a fresh 120 s deadline, separate from the pid-file phase.
            long timeoutTime = System.currentTimeMillis() + PGSQL_SHUTDOWN_TIMEOUT;

            // Loop until shutdown is complete or timeout reached
            while (System.currentTimeMillis() < timeoutTime && !shutDownComplete) {
                for (File logFile : logFiles) {
                    try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
                        String line;
                        // Per-file state. A file with "ready", "shutting down", "database system
                        // is shut down" in that order passes. A file whose shutdown lines are
                        // followed by a ready line fails and also stops the pass. A file with none
                        // of these lines leaves lastLine null, so the next older file is read.
                        boolean shutdownInvoked = false;
                        String lastLine = null;

                        while ((line = reader.readLine()) != null) {
                            // Both texts are matched as substrings anywhere in a line, not as
                            // whole messages.
                            if (line.contains("shutting down")) {
                                logger.info("[PgSQL Shutdown] Found shutdown initiation in: " + logFile.getName());
                                shutdownInvoked = true;
                            }
                            if (line.contains("database system is shut down")) {
                                logger.info("[PgSQL Shutdown] Found shutdown completion in: " + logFile.getName());
                                lastLine = line;
                            }
                            // A start after the shutdown makes it the last such line, so an
                            // earlier shutdown no longer counts.
                            if (line.contains("database system is ready to accept connections")) {
                                shutdownInvoked = false;
                                lastLine = line;
                            }
                        }

                        // Check if the last line indicates completion
                        if (shutdownInvoked && lastLine != null
                                && lastLine.contains("database system is shut down")) {
                            shutDownComplete = true;
                            logger.info("[PgSQL Shutdown] PostgreSQL shutdown verified in: " + logFile.getName());
                            break;
                        }
                        // Only the newest file with a shutdown or start line tells the last state.
                        if (lastLine != null) {
                            break;
                        }
                    } catch (IOException e) {
                        // A file that cannot be read is skipped and the next older file is tried
                        // in the same pass.
                        logger.warning("[PgSQL Shutdown] Error reading log file " + logFile.getName() + ": " + e.getMessage());
                    }
                }

                if (shutDownComplete) {
                    isPgSQLProperlyShutDown = true;
                    break;
                }

                // Wait before next check iteration
                if (System.currentTimeMillis() < timeoutTime) {
                    // A failed pass waits 15 s before trying again. Because the deadline is only
                    // tested at the start of each pass, the whole scan can run up to about 135 s.
                    Thread.sleep(15000);
                }
            }

            if (!isPgSQLProperlyShutDown) {
                logger.warning("[PgSQL Shutdown] Could not verify proper shutdown within timeout period");
            }

        } catch (InterruptedException e) {
            logger.warning("[PgSQL Shutdown] Check interrupted: " + e.getMessage());
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other exception ends the check with false, which the caller reports as code 10.
            logger.error("[PgSQL Shutdown] Unexpected error: " + e.getMessage(), e);
        }

        return isPgSQLProperlyShutDown;
    }

    /**
     * Write lines to a file
     *
     * @param lines Lines to write
     * @param filePath Path to the file
     */
    private void writeFile(Vector<String> lines, String filePath) {
        // FileWriter overwrites the file in the platform default charset. A separator goes between
        // lines but not after the last. A write error is only logged, and modifyPgExtConf still
        // reports the file as modified.
        try (FileWriter fw = new FileWriter(filePath)) {
            Enumeration<String> e = lines.elements();
            while (e.hasMoreElements()) {
                String line = e.nextElement();
                fw.write(line);
                if (e.hasMoreElements()) {
                    fw.write(System.lineSeparator());
                }
            }
            fw.flush();
            logger.info("[File Write] Successfully wrote to: " + filePath);
        } catch (IOException e) {
            logger.error("[File Write] Error writing to file " + filePath + ": " + e.getMessage(), e);
        }
    }

    /**
     * Recursively add files and directories to a ZIP file
     *
     * @param file File or directory to add
     * @param zos ZipOutputStream to write to
     * @throws IOException If an error occurs during file operations
     */
    public void recursiveAdd(File file, ZipOutputStream zos) throws IOException {
        // A path that no longer exists is skipped without an entry.
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            // Add directory entry to ZIP
            int startIndex = (file.getParent() + File.separator)
                    .indexOf(File.separator + "pgsql" + File.separator);
            // The entry name is the parent path from "pgsql" onward, plus "/" and the name.
            // Directory entries end in "/", so empty folders are kept in the archive.
            zos.putNextEntry(new ZipEntry(file.getParent().substring(startIndex + 1)
                    + "/" + file.getName() + "/"));

            // Recursively add contents
            for (File f : file.listFiles()) {
                recursiveAdd(f, zos);
            }
            // Adding a child entry already closes this directory entry in ZipOutputStream, so this
            // close only matters for an empty directory.
            zos.closeEntry();
        } else {
            // Add file to ZIP
            byte[] buffer = new byte[1024];
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);
                int startIndex = (file.getParent() + File.separator)
                        .indexOf(File.separator + "pgsql" + File.separator);
                // Example: file C:\AM\working\pgsql\data\amdb\PG_VERSION gets the entry name
                // "pgsql\data\amdb/PG_VERSION"; the parent part keeps the platform separator while
                // the joints use "/".
                zos.putNextEntry(new ZipEntry(file.getParent().substring(startIndex + 1)
                        + "/" + file.getName()));

                int length;
                // Copies in 1024-byte chunks until read returns -1, the end of the file.
                while ((length = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, length);
                }
                zos.closeEntry();
            } catch (Exception e) {
                logger.error("[Recursive Add] DataPrepopulatorUtil.recursiveAdd() :: Failed to add file: "
                        + file.getAbsolutePath(), e);
                // The failure is rethrown as an IOException with the file path, so zipPgsqlFolder
                // reports it as code 12.
                throw new IOException("[Recursive Add] DataPrepopulatorUtil.recursiveAdd() :: "
                        + "Failed to add file " + file.getAbsolutePath(), e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Recursively delete a directory
     *
     * @param file Directory to delete
     */
    private void deleteDirectory(File file) {
        // Only directories are deleted; a plain file at this path is left in place without any
        // message.
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            boolean deleted = false;
            try {
                FileUtils.deleteDirectory(file);
                deleted = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Deletion failure does not return to the caller: exit ends the process with 99.
            if (!deleted) {
                logger.error("[File Delete] Failed to delete: " + file.getAbsolutePath(), null);
                logger.error("[File Delete] File may be in use. Ensure the server is stopped.", null);
                exit(ERROR_GENERAL);
            }
        }
    }

    /**
     * Exit the application with the given exit code
     *
     * @param exitCode Exit code (0 for success, non-zero for failure)
     */
    public void exit(int exitCode) {
        // Always ends the JVM through System.exit, so code after a call to exit does not run; the
        // log lines just before give the status.
        if (exitCode != SUCCESS) {
            logger.error("=== Data Prepopulation Failed ===", null);
            logger.error("Exit code: " + exitCode, null);
            logger.error("Check pgprepopulation.log for detailed information", null);
        } else {
            logger.info("=== Process Completed Successfully ===");
        }
        System.exit(exitCode);
    }

    /**
     * Probes four ranges of ten ports each, in a fixed order, and takes the first free port of
     * each. Returns null as soon as any range has no free port, and createInstallTxt then ends the
     * process.
     */
    public HashMap<String, Integer> portFinder() {

        HashMap<String, Integer> availablePorts = new HashMap<>();

        int port = findFirstAvailablePort(9090, 9099);
        if (port == -1) {
            logger.info("am.webserver.port is not available");
            return null;
        }else
        availablePorts.put("am.webserver.port", port);

        port = findFirstAvailablePort(8443, 8452);
        if (port == -1) {
            logger.info("am.ssl.port is not available");
            return null;
        }else
        availablePorts.put("am.ssl.port", port);

        port = findFirstAvailablePort(1620, 1629);
        if (port == -1) {
            logger.info("am.traplistener.port is not available");
            return null;
        }else
        availablePorts.put("am.traplistener.port", port);

        port = findFirstAvailablePort(15423, 15432);
        if (port == -1) {
            logger.info("am.db.port is not available");
            return null;
        }else
        availablePorts.put("am.db.port", port);

        return availablePorts;
    }

    /**
     * Both ends of the range are included. For 9090 to 9099 with 9090 and 9091 in use, it returns
     * 9092; with all ten in use, -1.
     */
    public int findFirstAvailablePort(int start, int end) {
        for (int port = start; port <= end; port++) {
            if (isPortAvailable(port)) {
                return port;
            }
        }
        return -1; // No port available
    }

    /**
     * A port counts as free if a ServerSocket can bind it on all local addresses; the socket is
     * closed again right away by try-with-resources.
     */
    private static boolean isPortAvailable(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            socket.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the web and SSL ports plus edition, locale, DB type and a support flag to
     * conf/install.txt, then hands the DB and trap ports to updateAMServerPropertiesPorts. Both
     * files are resolved against the process's current directory, not homeDir.
     */
    public void createInstallTxt() {
        Properties prop = new Properties();
        HashMap<String, Integer> availablePorts = portFinder();
        if (availablePorts == null) {
            logger.info("[Ports Check] :: Due to ports unavailabililty, exiting prepopulation process..!");
            // 99 is the same value as ERROR_GENERAL; exit ends the JVM, so the lines below only
            // run when ports were found.
            exit(99);
        } else {
            Set<String> keys = availablePorts.keySet();
            for (String key : keys) {
                logger.info("[Ports Check] :: [" + key + "] = [" + availablePorts.get(key) + "]");
            }
        }
        prop.setProperty("WebServerPort", String.valueOf(availablePorts.get("am.webserver.port")));
        prop.setProperty("Edition", EDITION_PROF);
        prop.setProperty("WebServerSSLPort", String.valueOf(availablePorts.get("am.ssl.port")));
        prop.setProperty("Locale", LOCALE_EN_US);
        prop.setProperty("DBType", DB_TYPE_PGSQL);
        prop.setProperty("am.registrationForTechnicalSupport", "false");

        try (FileOutputStream fos = new FileOutputStream("conf" + File.separator + "install.txt")) {
            // Properties.store adds a comment header and a timestamp line, escapes special
            // characters, and writes the keys in no fixed order.
            prop.store(fos, "Applications Manager Configuration");
            logger.info("Property file created successfully.");
        } catch (IOException e) {
            // A failed write is only printed, and the AMServer.properties update still runs.
            e.printStackTrace();
        }
        updateAMServerPropertiesPorts(availablePorts);
    }

    /**
     * Loads conf/AMServer.properties, sets am.db.port and am.traplistener.port, and stores the
     * whole file again. Properties.store drops the file's original comments and key order. If the
     * file cannot be read, nothing is written.
     */
    public void updateAMServerPropertiesPorts(HashMap<String, Integer> availablePorts) {

        String amserverPropsFile = "conf" + File.separator + "AMServer.properties";

        Properties props = new Properties();

        // Load existing properties
        try (FileInputStream fis = new FileInputStream(amserverPropsFile)) {
            props.load(fis);
        } catch (IOException e) {
            logger.severe("[Ports Check] :: Error reading file: " + e.getMessage());
            return;
        }

        // Modify properties
        props.setProperty("am.db.port", String.valueOf(availablePorts.get("am.db.port")));
        props.setProperty("am.traplistener.port", String.valueOf(availablePorts.get("am.traplistener.port")));

        // Write back to file
        try (FileOutputStream fos = new FileOutputStream(amserverPropsFile)) {
            props.store(fos, "Updated AMServer properties");
            logger.info("[Ports Check] :: Ports properties updated successfully.");
        } catch (IOException e) {
            logger.severe("[Ports Check] :: Error writing file: " + e.getMessage());
        }
    }

}
