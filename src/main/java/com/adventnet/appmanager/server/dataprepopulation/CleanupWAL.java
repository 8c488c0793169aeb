/*
 * Rebuilds a bundled PostgreSQL data directory from a fresh base backup of the running server, so
 * the restored directory holds only what the backup copies. initiateProcess fixes the order: empty
 * the backup folder and read the port, then uncomment the loopback replication line in
 * pg_hba.conf. It then starts the server through a Windows batch file, runs BackupHandler into
 * tempPGBackup and stops the server. Next it replaces the data directory with the backup,
 * re-comments the replication line, starts and stops the server once more, and recreates data/tmp.
 * doPrerequisites sets dbport, which performBaseBackup reads, so it must run first. The first
 * failing step's code ends the run; a failed directory delete ends the JVM.
 */
package com.adventnet.appmanager.server.dataprepopulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class CleanupWAL {

    // Status codes
    private static final int SUCCESS = 0;
    /**
     * Negative codes tell which stage failed; a backup failure of any kind, whether 1 or the
     * tool's own code, is reported by initiateProcess as -3.
     */
    private static final int ERROR_PREREQUISITES = -1;
    private static final int ERROR_PG_HBA_UPDATE = -2;
    private static final int ERROR_BACKUP_FAILED = -3;
    private static final int ERROR_RESTORE_FAILED = -4;
    private static final int ERROR_GENERAL = -99;

    // Configuration constants
    private static final String DB_USER = "postgres";
    private static final String DB_PASSWORD = "<db-password>";
    private static final int DEFAULT_DB_PORT = 15432;

    private final String workingDir;
    private final String pgBinDir;
    private final String pgDataDir;
    private final String pgLiveBackupDir;
    private final String host;
    private final String pguser;
    /**
     * Not final because doPrerequisites replaces the default with the port from
     * AMServer.properties.
     */
    private int dbport;
    private final LoggerUtil logger;

    public CleanupWAL(String workingDir) {
        this.workingDir = workingDir;
        // All paths hang off workingDir, e.g. a workingDir of W gives W/pgsql/bin, W/pgsql/data
        // and W/tempPGBackup.
        this.pgBinDir = workingDir + File.separator + "pgsql" + File.separator + "bin";
        this.pgDataDir = workingDir + File.separator + "pgsql" + File.separator + "data";
        this.pgLiveBackupDir = workingDir + File.separator + "tempPGBackup";
        // This loopback address is used for the backup connection and is also the address the
        // pg_hba.conf pattern looks for.
        this.host = "127" + ".0." + "0.1";
        this.pguser = "postgres";
        this.dbport = DEFAULT_DB_PORT;
        this.logger = LoggerUtil.getInstance();
        logger.info("[WAL Cleanup] CleanupWAL initialized with working directory: " + workingDir);
    }

    public int initiateProcess() {
        logger.info("[WAL Cleanup] === PostgreSQL WAL Cleanup Process Started ===");
        // errorCode is only set on the exception path; the other returns pass their status
        // directly.
        int errorCode = SUCCESS;
        try {
            int status;
            status = doPrerequisites();
            if (status != SUCCESS) {
                logger.error("[WAL Cleanup] Prerequisites failed with code: " + status, null);
                return status;
            }

            // Check data directory size before cleanup
            File dataDir = new File(pgDataDir);
            if (dataDir.exists()) {
                // Integer division rounds down, e.g. 1,610,612,736 bytes logs 1536 MB and anything
                // under 1 MB logs 0.
                long sizeMB = FileUtils.sizeOfDirectory(dataDir) / (1024 * 1024);
                logger.info("[WAL Cleanup] Data directory size BEFORE cleanup: " + sizeMB + " MB");
            } else {
                logger.warning("[WAL Cleanup] Data directory not found: " + pgDataDir);
            }

            // Enable replication in pg_hba.conf
            logger.info("[WAL Cleanup] Enabling replication in pg_hba.conf...");
            // Passing false uncomments the replication line so pg_basebackup's replication
            // connection from loopback is allowed.
            if (!updatePGHBAFileForReplicationsChanges(false)) {
                logger.error("[WAL Cleanup] Failed to update pg_hba.conf for replication", null);
                return ERROR_PG_HBA_UPDATE;
            }
            logger.info("[WAL Cleanup] Replication enabled successfully");

            // Start PostgreSQL Server
            logger.info("STEP 1: Starting the pgsql server...\n\n");

            // runBatchFile returns no status; a start failure is only logged, so the backup step
            // runs either way.
            runBatchFile("startPGSQL.bat", this.workingDir + "/bin", "server started", true);

            logger.info("STEP 2: Starting the PG WAL cleanup...\n\n");

            // Any non-zero result from the backup is collapsed into -3 here, and the tool's exit
            // code appears only in the log.
            status = performBaseBackup();
            if (status != SUCCESS) {
                logger.error("[WAL Cleanup] There is error in pgsql wal cleanup process. Hence quitting.", null);
                return ERROR_BACKUP_FAILED;
            }

            logger.info("STEP 3: Shutting down the pgsql server...\n\n");

            // The server is stopped before restore because performRestore deletes the data
            // directory, and a failed delete ends the JVM.
            runBatchFile("stopPGSQL.bat", this.workingDir + "/bin", "server stopped", true);

            status = performRestore();
            if (status != SUCCESS) {
                logger.error("STEP 4: [WAL Cleanup] There is problem in restoring the data.", null);
                return ERROR_RESTORE_FAILED;
            }

            // Passing true comments the line out again. It works on data/amdb/pg_hba.conf, which
            // by now is the copy restored from the backup.
            int isSuccess = updatePGHBAFileForReplicationsChanges(true) ? 1 : 0;
            if (isSuccess != 1) {
                logger.warning("CleanupWAL.initiateProcess() :: Error while updating the pg_hba.conf file after pg wal cleanup.");
                return ERROR_PG_HBA_UPDATE;
            }

            logger.info("STEP 4: [WAL Cleanup]: Live Backup restoring is done...\n\n");
            logger.info("STEP 5: [WAL Cleanup]: Starting the pgsql to avoid the recovery mode...\n\n");

            // This start and stop pair runs after the replication line is commented again, so the
            // server runs once on the restored files before the process ends.
            runBatchFile("startPGSQL.bat", this.workingDir + "/bin", "server started", true);

            logger.info("STEP 6: Shutting down the pgsql server...\n\n");

            runBatchFile("stopPGSQL.bat", this.workingDir + "/bin", "server stopped", true);
            // The status of recreating data/tmp is not checked.
            clearAndCreateDirectory(pgDataDir + File.separator + "tmp");
            logger.info("[WAL Cleanup] Data directory size after cleaning up ::[" + FileUtils.sizeOfDirectory(new File(pgDataDir)) / (1024 * 1024) + "] MB");
            logger.info("[WAL Cleanup] PG WAL Cleanup process Ended.");
            // status holds performRestore's result here, so a run that reaches this line returns
            // 0.
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception anywhere in the sequence is reported as a general error.
            errorCode = ERROR_GENERAL;
            return errorCode;
        }
    }

    public int doPrerequisites() {
        logger.info("[WAL Cleanup Prerequisites] Starting prerequisite checks...");

        // Create backup directory
        int status = clearAndCreateDirectory(pgLiveBackupDir);
        if (status != SUCCESS) {
            logger.error("[WAL Cleanup Prerequisites] Failed to create backup directory: " + pgLiveBackupDir, null);
            return ERROR_PREREQUISITES;
        }

        logger.info("[WAL Cleanup Prerequisites] Backup directory created: " + pgLiveBackupDir);

        // Retrieve database port
        String confDir = workingDir + File.separator + ".." + File.separator + "conf";
        String propsFile = confDir + File.separator + "AMServer.properties";

        try (FileInputStream fis = new FileInputStream(propsFile)) {
            Properties props = new Properties();
            props.load(fis);

            String portStr = props.getProperty("am.db.port");
            // A missing or empty am.db.port keeps the default 15432. A non-numeric value throws
            // NumberFormatException, which returns -1.
            if (portStr != null && !portStr.isEmpty()) {
                this.dbport = Integer.parseInt(portStr);
                logger.info("[WAL Cleanup Prerequisites] Database port: " + this.dbport);
            } else {
                logger.warning("[WAL Cleanup Prerequisites] am.db.port not found, using default: " + DEFAULT_DB_PORT);
                this.dbport = DEFAULT_DB_PORT;
            }

        } catch (IOException e) {
            logger.error("[WAL Cleanup Prerequisites] Error reading AMServer.properties: " + e.getMessage(), e);
            return ERROR_PREREQUISITES;
        } catch (NumberFormatException e) {
            logger.error("[WAL Cleanup Prerequisites] Invalid port number in AMServer.properties: " + e.getMessage(), e);
            return ERROR_PREREQUISITES;
        }

        logger.info("[WAL Cleanup Prerequisites] Prerequisites completed successfully");
        return SUCCESS;
    }

    /**
     * Updates pg_hba.conf to enable/disable replication.
     *
     * @param comment true to comment out replication line, false to enable it
     * @return true if operation was successful
     */
    private boolean updatePGHBAFileForReplicationsChanges(boolean comment) {
        logger.info("[WAL Cleanup pg_hba] " + (comment ? "Disabling" : "Enabling") + " replication in pg_hba.conf...");

        // Both files sit in data/amdb, and the .backup copy is overwritten on every call.
        File hbaFileOriginal = new File(pgDataDir, "amdb" + File.separator + "pg_hba.conf");
        File hbaFileBackup = new File(pgDataDir, "amdb" + File.separator + "pg_hba.conf.backup");

        if (!hbaFileOriginal.exists()) {
            logger.error("[WAL Cleanup pg_hba] pg_hba.conf not found: " + hbaFileOriginal.getAbsolutePath(), null);
            return false;
        }

        // Create backup
        try {
            FileUtils.copyFile(hbaFileOriginal, hbaFileBackup);
            logger.info("[WAL Cleanup pg_hba] Backed up pg_hba.conf");
        } catch (IOException e) {
            logger.error("[WAL Cleanup pg_hba] Failed to backup pg_hba.conf: " + e.getMessage(), e);
            return false;
        }

        boolean updated = false;

        // The copy is made first because opening the FileOutputStream truncates pg_hba.conf at
        // once, which leaves the copy as the only source of its lines.
        try (BufferedReader reader = new BufferedReader(new FileReader(hbaFileBackup));
             FileOutputStream fos = new FileOutputStream(hbaFileOriginal)) {

            String line;
            StringBuilder buffer = new StringBuilder();
            Pattern replicationPattern = Pattern.compile("^(#+)?host\\s+replication\\s+all\\s+127\\.0\\.0\\.1");

            while ((line = reader.readLine()) != null) {
                // Only the first matching line is changed; later matches are copied through as
                // they are.
                if (!updated) {
                    Matcher matcher = replicationPattern.matcher(line);
                    if (matcher.find()) {
                        if (comment) {
                            // Comment out the line
                            if (!line.trim().startsWith("#")) {
                                line = "#" + line;
                            }
                        } else {
                            // Uncomment the line
                            line = line.replaceAll("^#+", "");
                        }
                        updated = true;
                        logger.info("[WAL Cleanup pg_hba] Modified line: " + line);
                    }
                }
                // Lines are rejoined with the platform line separator, so the rewritten file uses
                // that separator throughout.
                buffer.append(line).append(System.lineSeparator());
            }

            fos.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
            fos.flush();

            if (updated) {
                logger.info("[WAL Cleanup pg_hba] Successfully updated pg_hba.conf");
            } else {
                logger.warning("[WAL Cleanup pg_hba] Replication line not found in pg_hba.conf");
            }

            // Returns false when no line matched, even though the file was rewritten;
            // initiateProcess treats that as a pg_hba failure.
            return updated;

        } catch (IOException e) {
            logger.error("[WAL Cleanup pg_hba] Error modifying pg_hba.conf: " + e.getMessage(), e);
            return false;
        }
    }

    public int performBaseBackup() {
        logger.info("[WAL Cleanup Backup] Initiating pg_basebackup...");

        try {
            // The port here is the one doPrerequisites read. Output capture is turned on so the
            // tool's text can be logged below.
            BackupHandler backup = new BackupHandler(dbport, host, pguser, pgLiveBackupDir, pgBinDir, DB_PASSWORD);
            backup.setRedirectToStream(true);

            // Yields 0, 1 from BackupHandler's own checks, or pg_basebackup's exit code.
            int status = backup.performBackup();

            String output = backup.getProcessStreamOutput();
            if (output != null && !output.isEmpty()) {
                logger.info("[WAL Cleanup Backup] Backup process output:\n" + output);
            }

            if (status == SUCCESS) {
                logger.info("[WAL Cleanup Backup] Base backup completed successfully");
            } else {
                logger.error("[WAL Cleanup Backup] Base backup failed with exit code: " + status, null);
            }

            return status;

        } catch (Exception e) {
            logger.error("[WAL Cleanup Backup] Exception during backup: " + e.getMessage(), e);
            return ERROR_BACKUP_FAILED;
        }
    }

    /**
     * Restores PostgreSQL data from backup.
     * Copies the live backup into the amdb folder of the data directory.
     *
     * @return SUCCESS if restore was successful
     */
    public int performRestore() {
        logger.info("[WAL Cleanup Restore] Starting restore process...");

        File pgDataFolder = new File(pgDataDir);
        File backupFolder = new File(pgLiveBackupDir);
        // The backup is placed in data/amdb, the same folder where pg_hba.conf is expected, so
        // after restore the data root holds only amdb.
        File targetFolder = new File(pgDataDir + File.separator + "amdb");

        try {
            // Verify backup folder exists
            if (!backupFolder.exists() || !backupFolder.isDirectory()) {
                logger.error("[WAL Cleanup Restore] Backup directory not found: " + pgLiveBackupDir, null);
                return ERROR_RESTORE_FAILED;
            }

            // Delete existing data directory
            logger.info("[WAL Cleanup Restore] Removing existing data directory: " + pgDataDir);
            // If the delete fails, deleteDirectory ends the JVM, so an in-use data directory stops
            // the program instead of returning -4.
            if (pgDataFolder.exists()) deleteDirectory(pgDataFolder);

            // Copy backup to data directory
            logger.info("[WAL Cleanup Restore] Copying backup to: " + targetFolder.getAbsolutePath());
            // copyDirectory creates the target and its parents; the backup folder itself is kept.
            FileUtils.copyDirectory(backupFolder, targetFolder);

            logger.info("[WAL Cleanup Restore] Restore completed successfully");
            return SUCCESS;

        } catch (IOException e) {
            logger.error("[WAL Cleanup Restore] IO error during restore: " + e.getMessage(), e);
            return ERROR_RESTORE_FAILED;
        } catch (Exception e) {
            logger.error("[WAL Cleanup Restore] Unexpected error during restore: " + e.getMessage(), e);
            return ERROR_RESTORE_FAILED;
        }
    }

    /**
     * Creates a directory, clearing it first if it exists.
     *
     * @param directory Path to directory
     * @return SUCCESS if operation was successful
     */
    public int clearAndCreateDirectory(String directory) {
        logger.info("[WAL Cleanup] Clearing and creating directory: " + directory);

        File dir = new File(directory);

        try {
            // Delete if exists
            if (dir.exists()) {
                deleteDirectory(dir);
                logger.info("[WAL Cleanup] Deleted existing directory: " + directory);
            }

            // Create directory
            boolean created = dir.mkdirs();
            if (created || dir.exists()) {
                logger.info("[WAL Cleanup] Directory ready: " + directory);
                return SUCCESS;
            } else {
                logger.error("[WAL Cleanup] Failed to create directory: " + directory, null);
                return ERROR_GENERAL;
            }

        } catch (Exception e) {
            logger.error("[WAL Cleanup] Error managing directory " + directory + ": " + e.getMessage(), e);
            return ERROR_GENERAL;
        }
    }

    /**
     * Deletes a directory and all its contents; exits the process if deletion fails.
     *
     * @param file directory to delete
     */
    private void deleteDirectory(File file) {
        // A missing path returns quietly, and a path that is a plain file is left in place because
        // only directories are deleted.
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            boolean deleted = false;

            try {
                // Removes the contents recursively and then the directory itself; an IOException
                // on any entry leaves deleted false.
                FileUtils.deleteDirectory(file);
                deleted = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!deleted) {
                logger.error("[WAL Cleanup] Failed to delete: " + file.getAbsolutePath(), null);
                logger.error("[WAL Cleanup] File may be in use. Ensure the server is stopped.", null);
                // exit calls System.exit, so callers never get control back after a failed delete
                // and the JVM ends with -99.
                exit(ERROR_GENERAL);
            }
        }
    }

    /**
     * Runs a batch file and optionally monitors its output.
     *
     * @param batchFileName        Name of the batch file
     * @param path                 Directory path where the batch file is located
     * @param terminateCondition   Text to look for in output to know when to stop waiting
     * @param isPrint              Whether to read and log the output
     */
    public void runBatchFile(String batchFileName, String path,
                             String terminateCondition, boolean isPrint) {
        logger.info("[BatchExec] Executing: " + batchFileName + " in " + path);

        try {
            // "cmd /c start /B" runs the batch file in the same console without opening a window.
            // The process whose output is read is cmd, so this only works on Windows.
            ProcessBuilder pb = new ProcessBuilder("cmd", "/c", "start", "/B", batchFileName);

            File dir = new File(path);
            if (!dir.exists() || !dir.isDirectory()) {
                logger.error("[BatchExec] Directory not found: " + path, null);
                return;
            }

            pb.directory(dir);
            Process p = pb.start();

            try (BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                StringBuilder steps = new StringBuilder();

                // When isPrint is false the output is never read and waitFor follows directly.
                if (isPrint) {
                    while ((line = stdInput.readLine()) != null) {
                        logger.info("[" + batchFileName + "] " + line);
                        steps.append(line).append("\n");

                        // Check for termination condition
                        if (terminateCondition != null && !terminateCondition.isEmpty()
                                && line.contains(terminateCondition)) {
                            logger.info("[BatchExec] Terminate condition met: " + terminateCondition);
                            logger.info("[BatchExec] Output:\n" + steps.toString());
                            break;
                        }
                    }
                }

                // Wait for process to complete
                int exitCode = p.waitFor();
                if (exitCode != SUCCESS) {
                    logger.warning("[BatchExec] " + batchFileName + " exited with code: " + exitCode);
                } else {
                    logger.info("[BatchExec] " + batchFileName + " execution completed successfully");
                }
            }
        } catch (IOException ex) {
            // Start failures are only logged; the caller gets no signal and carries on with the
            // next step.
            logger.warning("[BatchExec] Error in running " + batchFileName + ": " + ex.getMessage());
            logger.warning("[BatchExec] Try again..!!");
        } catch (InterruptedException ex) {
            logger.warning("[BatchExec] Interrupted while running " + batchFileName + ": " + ex.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Exits the application with the given exit code.
     *
     * @param exitCode Exit code to return
     */
    public void exit(int exitCode) {
        if (exitCode != SUCCESS) {
            logger.error("[WAL Cleanup] === WAL Cleanup Failed ===", null);
            logger.error("[WAL Cleanup] Exit code: " + exitCode, null);
            logger.error("[WAL Cleanup] Check log files for detailed information", null);
        } else {
            logger.info("[WAL Cleanup] Process completed successfully");
        }

        // Ends the JVM with the given code; this method never returns.
        System.exit(exitCode);
    }
}
