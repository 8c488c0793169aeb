/*
 * Waits for the local PostgreSQL server to accept connections by running the bundled pg_isready
 * utility repeatedly, up to 45 times with two seconds between attempts. Each outcome goes to the
 * console and to the DBlogs file. The method returns true when the server is ready or when the
 * utility is missing, and false after the retries run out, an unexpected exit code, a timeout or
 * an exception.
 */
package com.adventnet.appmanager.dbprocesses;

import com.adventnet.appmanager.util.StartUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DBProcessUtil {

    public static boolean waitForPgReady(String appHome, int dbPort, boolean isWindows) {
        // Determine the path for pg_isready based on OS
        final String pgIsReadyPath = appHome + File.separator + "pgsql" + File.separator + "bin" + File.separator + (isWindows ? "pg_isready.exe" : "pg_isready");

        File pgIsReadyFile = new File(pgIsReadyPath);
        // True here means the check was skipped, not that the server is ready.
        if (!pgIsReadyFile.exists()) {
            printLogs("pg_isready utility not found at " + pgIsReadyPath + ". Falling back to postmaster.pid check only.");
            return true; // Return true to skip this check if utility is missing
        }

        int maxRetries = 45; // 45 retries * 2 seconds = 90 seconds total wait time
        for (int i = 0; i < maxRetries; i++) {
            try {
                List<String> command = new ArrayList<>();
                if (isWindows) {
                    // On Windows the utility is run through cmd.exe
                    command.add(System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe");
                    command.add("/c");
                }

                // Construct the command line arguments
                command.add(pgIsReadyPath);
                command.add("--host=localhost");
                command.add("--port=" + dbPort);

                ProcessBuilder pb = new ProcessBuilder(command);
                // Merging stderr into stdout lets the single reader below drain both streams, so
                // the child cannot block on a full pipe.
                pb.redirectErrorStream(true);
                Process proc = pb.start();

                // Consume the output stream
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
                    String outputLine;
                    // The output is discarded. It is read to end of stream before the timed wait,
                    // so the 15 second limit counts only from the point where the child closes its
                    // output.
                    while ((outputLine = reader.readLine()) != null) {
                    }
                }

                // Wait for that exit status quietly with a timeout to prevent infinite hangs
                boolean finished = proc.waitFor(15, TimeUnit.SECONDS);
                int exitCode;
                if (finished) {
                    exitCode = proc.exitValue();
                } else {
                    proc.destroyForcibly();
                    exitCode = -1; // Timeout
                }

                // These codes follow pg_isready: 0 means accepting, 1 means rejecting and 2 means
                // no response. Only 1 and 2 retry. Any other code ends the loop, including -1 from
                // the timeout above or 3 for a check that was never attempted.
                if (exitCode == 0) {
                    printLogs("pg_isready :: PostgreSQL is accepting connections on port " + dbPort);
                    return true;
                } else if (exitCode == 1) {
                    printLogs("pg_isready :: PostgreSQL is rejecting connections. Retrying... (" + (i + 1) + "/" + maxRetries + ")");
                    Thread.sleep(2000);
                } else if (exitCode == 2) {
                    printLogs("pg_isready :: No response from PostgreSQL on port " + dbPort + ". Retrying... (" + (i + 1) + "/" + maxRetries + ")");
                    Thread.sleep(2000);
                } else {
                    printLogs("pg_isready :: Unexpected exit code " + exitCode + " from pg_isready");
                    break;
                }

            } catch (Exception e) {
                // Any exception ends the retries and gives false, whether the process failed to
                // start or the sleep was interrupted.
                printLogs("pg_isready :: Exception while checking readiness: " + e.getMessage());
                break;
            }
        }

        printLogs("pg_isready :: PostgreSQL did not become ready within the expected time on port " + dbPort);
        return false;
    }
    
    /**
     * The message goes to the console first. DBlogs.log writes nothing until enableLogger has run.
     * Failures from the log are printed rather than thrown, so logging cannot cut the wait short.
     */
    private static void printLogs(String logMsg) {
        StartUtil.printStr(logMsg);
        try {
            DBlogs.log(logMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
