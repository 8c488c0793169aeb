/*
 * Runs PostgreSQL's pg_basebackup as a child process to copy a running server into a target
 * directory, streaming WAL while the copy is taken. The constructor fills in defaults for port,
 * host, user and password. performBackup rejects missing directories, builds the argument list and
 * passes the password through the PGPASSWORD environment variable. It then captures the merged
 * output into streamOutput or drains it, and waits for the exit code. The result is the tool's
 * exit code, or 1 for any failure inside this class. Call setRedirectToStream(true) before
 * performBackup if getProcessStreamOutput should return the tool's output.
 */
package com.adventnet.appmanager.server.dataprepopulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class BackupHandler {
    private static final int SUCCESS = 0;
    private static final int ERROR_BACKUP_FAILED = 1;
    private static final int DEFAULT_DB_PORT = 15432;
    private final int port;
    private final String host;
    private final String user;
    private final String password;
    private final String pgUtilDir;
    private final String backupDirectory;
    /**
     * Collects output lines from every backup run on this instance; it is never cleared, so a
     * second run appends to the first.
     */
    private final StringBuilder streamOutput;
    /**
     * When true, performBackup keeps the child's output for getProcessStreamOutput; when false the
     * output is read and dropped.
     */
    private boolean redirectToStream;
    private final LoggerUtil logger;

    public String getProcessStreamOutput() {
        return streamOutput != null ? streamOutput.toString() : "";
    }

    public void setRedirectToStream(boolean redirectToStream) {
        this.redirectToStream = redirectToStream;
    }

    public String getBackupDirectory() {
        return backupDirectory;
    }

    public BackupHandler(int port, String host, String user, String backupDirectory, String pgUtilDir, String password) {
        // Zero or negative ports fall back to 15432, e.g. a port of 0 becomes 15432.
        this.port = port > 0 ? port : DEFAULT_DB_PORT;
        this.host = (host != null && !host.isEmpty()) ? host : "127.0.0.1";
        this.user = (user != null && !user.isEmpty()) ? user : "postgres";
        // The two directories get no default here; performBackup rejects a null or empty value for
        // either.
        this.backupDirectory = backupDirectory;
        this.pgUtilDir = pgUtilDir;
        this.password = password != null && !password.isEmpty() ? password : "<db-password>";
        this.streamOutput = new StringBuilder();
        this.redirectToStream = false;
        this.logger = LoggerUtil.getInstance();
    }

    public BackupHandler(int port, String host, String user, String backupDirectory, String pgUtilDir) {
        // Delegates with a fixed password string, which the main constructor keeps because it is
        // non-empty.
        this(port, host, user, backupDirectory, pgUtilDir, "<db-password>");
    }

    public int performBackup() {
        logger.info("[Backup] Starting PostgreSQL base backup...");

        // Both checks run before any process is started, so a bad configuration returns 1 without
        // launching anything.
        if (backupDirectory == null || backupDirectory.isEmpty()) {
            logger.error("[Backup] Error: Backup directory not specified", null);
            return ERROR_BACKUP_FAILED;
        }

        if (pgUtilDir == null || pgUtilDir.isEmpty()) {
            logger.error("[Backup] Error: PostgreSQL utilities directory not specified", null);
            return ERROR_BACKUP_FAILED;
        }

        Process process = null;
        try {
            List<String> commands = getBackupCommand();
            Properties envProperties = new Properties();
            // The password reaches pg_basebackup only through this variable, because the -w flag
            // stops the tool from prompting for one.
            envProperties.setProperty("PGPASSWORD", this.password);

            logger.info("[Backup] Command: " + commands);
            logger.info("[Backup] Target: " + backupDirectory);
            logger.info("[Backup] Host: " + host + ":" + port);

            process = executeCommand(commands, envProperties);
            // The output has to be read before waitFor. If the child fills the pipe, it blocks and
            // waitFor never returns. When redirectToStream is false the output is read and discarded.
            if (redirectToStream) {
                InputStreamReader streamReader = new InputStreamReader(process.getInputStream());
                storeStreamOutput(streamReader);
            } else {
                try (InputStreamReader drain = new InputStreamReader(process.getInputStream())) {
                    char[] buf = new char[1024];
                    while (drain.read(buf) != -1) {
                        // discard
                    }
                }
            }

            // The tool's own exit code is returned unchanged, so a caller sees 0 for success and
            // the tool's code otherwise.
            int status = process.waitFor();

            if (status == SUCCESS) {
                logger.info("[Backup] Base backup completed successfully");
            } else {
                logger.error("[Backup] Base backup failed with exit code: " + status, null);
            }

            return status;

        } catch (InterruptedException e) {
            logger.error("[Backup] Backup process interrupted: " + e.getMessage(), e);
            // Restores the interrupt flag so code further up the call chain can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return ERROR_BACKUP_FAILED;
        } catch (Exception e) {
            logger.error("[Backup] Exception during backup", e);
            return ERROR_BACKUP_FAILED;
        } finally {
            // On the normal path the child has already exited. After an exception it may still be
            // running, so it is asked to stop and is killed if it has not ended within five
            // seconds.
            if (process != null) {
                process.destroy();
                try {
                    if (!process.waitFor(5, TimeUnit.SECONDS)) {
                        process.destroyForcibly();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds command for pg_basebackup.
     */
    private List<String> getBackupCommand() {
        List<String> commands = new ArrayList<>();
        // The executable is taken from pgUtilDir rather than looked up on the PATH.
        commands.add(pgUtilDir + File.separator + "pg_basebackup");
        commands.add("-D");
        commands.add(backupDirectory);
        commands.add("-h");
        commands.add(host);
        commands.add("-p");
        commands.add(String.valueOf(port));
        commands.add("-U");
        commands.add(user);
        commands.add("-X");
        commands.add("s");// stream WAL while the backup is taken
        // -w means never prompt for a password, so a missing or wrong password makes the tool fail
        // instead of waiting for input.
        commands.add("-w");
        return commands;
    }

    /**
     * Reads line by line until end of stream, adding the platform line separator after each line.
     * Closing the BufferedReader also closes the given reader and the process stream beneath it.
     * An IOException is logged, and whatever was read before it stays in streamOutput.
     */
    public void storeStreamOutput(InputStreamReader stream) {
        if (stream == null) return;

        try (BufferedReader buff = new BufferedReader(stream)) {
            String line;
            while ((line = buff.readLine()) != null) {
                streamOutput.append(line).append(System.lineSeparator());
            }
        } catch (IOException e) {
            logger.error("[Backup] Error reading stream output: " + e.getMessage(), e);
        }
    }

    /**
     * Executes a system command with optional environment variables.
     *
     * @param command       List of command and arguments
     * @param envProperties Environment variables to set
     * @return Process instance
     * @throws IOException if command execution fails
     */
    public Process executeCommand(List<String> command, Properties envProperties) throws IOException {
        if (command == null || command.isEmpty()) {
            throw new IllegalArgumentException("Command cannot be null or empty");
        }

        ProcessBuilder processBuilder = new ProcessBuilder(command);
        // Merging stderr into stdout lets performBackup read a single stream; without it error
        // output would sit unread in a second pipe.
        processBuilder.redirectErrorStream(true);

        // The map starts as a copy of this JVM's environment, so entries from envProperties are
        // added to it or override existing ones with the same key.
        Map<String, String> environment = processBuilder.environment();
        if (envProperties != null) {
            for (String key : envProperties.stringPropertyNames()) {
                String value = envProperties.getProperty(key);
                environment.put(key, value);
            }
        }

        return processBuilder.start();
    }
}
