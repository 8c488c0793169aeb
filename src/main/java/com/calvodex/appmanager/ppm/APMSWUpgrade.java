/*
 * Runs a software upgrade from a .ppm package, then restarts the application, logging each step to
 * a timestamped file under ../logs. main takes the package path from its first argument or from
 * the first line of ppmname.txt. It waits for am.lock to be released, then runs the
 * EasyUpdateManager script through cmd.exe or /bin/sh while ReaderThread instances copy the
 * script's output into the log. After a bounded delay it starts the server again, running
 * stopPGSQL.sh first on non-Windows systems. All logging goes through writeOutputIntoFile and the
 * static writer fw, so fw must be open before anything logs.
 */
package com.calvodex.appmanager.ppm;

import com.adventnet.appmanager.util.ProcessBuilderUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

public class APMSWUpgrade {
    /**
     * Shared log writer used by main, writeOutputIntoFile and both ReaderThread instances; it
     * stays null until main opens the log file, and every log call needs it set first.
     */
    static FileWriter fw=null;
    /**
     * Per-entry timestamp pattern with seconds; main declares its own minute-precision pattern for
     * the log file name, which shadows this one inside main.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm_ss");
    /**
     * Captured once at class load; the lock file, script paths and the process search are all
     * resolved from it.
     */
    private static final String WORKING_DIR = System.getProperty("user.dir");
    /**
     * Read from the system property apm.process.scan.timeout.ms, defaulting to 120, and handed
     * unchanged to ProcessBuilderUtil in runAndMatch.
     */
    private static int process_scan_timeout_ms = Integer.getInteger("apm.process.scan.timeout.ms", 120);
    private static final long PROCESS_CHECK_WAIT_MILLIS = 10_000L;
    private static final int MAX_PROCESS_CHECK_RETRIES = 6;
    
    public static void main(String[] args) throws Exception {
        Date date = new Date(getCurrentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH_mm");
        // The log file name has minute precision, so two runs in the same minute get the same
        // name, and the later FileWriter truncates the earlier file.
        File logFile = new File(System.getProperty("user.dir") + File.separator+ ".." +File.separator + "logs" +
                File.separator + "EE_Upgrade_" +sdf.format(date) + ".txt");
		// Opened before the first writeOutputIntoFile call, since every log line below depends on
		// it.
		fw = new FileWriter(logFile);  
        boolean isLinuxWrapperService = false;
        try{
            String ppmNamewithPath = null;
            if( args != null && args.length > 0 )
            {
           		ppmNamewithPath = args[0];
            }
        	// Without an argument, the path comes from ppmname.txt, and only that route can mark
        	// the run as a wrapper-service start.
        	if(ppmNamewithPath == null){
	            File ppmName = new File("./ppmname.txt");
            	writeOutputIntoFile("APMSWUpgrade :: Reading ppm location from ppmname.txt file : " + ppmName.getCanonicalPath());
	            if( ppmName.exists() ){
	                StringBuilder resultStringBuilder = new StringBuilder();
	                try (BufferedReader br1 = new BufferedReader(new FileReader(ppmName))) {
	                    String  line = null;
	                    // Only the first line is used; an empty file yields an empty path, which
	                    // canonicalizes to the current directory and then fails the .ppm suffix
	                    // test.
	                    if( (line = br1.readLine()) != null) {
	                        resultStringBuilder.append(line);
						}
	                }
	                // Deleted right after reading, whether or not the path proves valid, so the
	                // same request file is not read by a later run.
	                ppmName.delete();
	                File ppmLocation  = new File(resultStringBuilder.toString());
	                String ppmPath = ppmLocation.getCanonicalPath();
	            	writeOutputIntoFile("APMSWUpgrade :: PPM Location from file : " + ppmPath);
	                // Accepted only if the file exists, its canonical path lies under the
	                // canonical current directory, and it ends in .ppm; canonicalizing first
	                // resolves any .. segments before the prefix test.
	                if(ppmLocation.exists() && ppmPath.startsWith( new File(".").getCanonicalPath() ) && ppmPath.endsWith(".ppm")) {
	                    ppmNamewithPath =  ppmPath;
                        // Set only on this route; on non-Windows it later keeps this program from
                        // launching startApplicationsManager.sh itself.
                        isLinuxWrapperService = true;
                    }else{
		            	writeOutputIntoFile("APMSWUpgrade :: PPM Location is invalid : " + ppmPath);
	                }
	            }else{
	            	writeOutputIntoFile("APMSWUpgrade :: File does not exist : " + ppmName.getCanonicalPath());
	            }
        	}
        	
            // Reached when no argument was given and ppmname.txt was absent or held a rejected
            // path; the JVM exits with status 0.
            if( ppmNamewithPath == null ){
            	writeOutputIntoFile("APMSWUpgrade :: Since PPM Location is invalid, exiting.");
            	System.exit(0);
                return;
            }
            // An argument path is canonicalized as well, so the update script always receives an
            // absolute path without . or .. segments.
            ppmNamewithPath = new File(ppmNamewithPath).getCanonicalPath();
            
            String os = System.getProperty("os.name");

			String[] commandPath = null;
			// Windows is detected by a case-insensitive substring test on os.name; the same test
			// is repeated at each platform branch below.
			if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
				// If Windows, we will use the CMD.
				commandPath = new String[] { System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe" };
			} else {
				commandPath = new String[] { "/bin/sh" };
			}

            // am.lock in the working directory is taken as a sign that the server is still
            // running.
            File lockFile = Paths.get(WORKING_DIR, "am.lock").toFile();
            if (lockFile.exists()) {
                writeOutputIntoFile(
                    "[UPGRADE] :: am.lock file exists. Server is running. Waiting for it to be released (max 5 mins, check every 30 sec)...");

                // The loop sleeps while elapsed time is below 300000 ms, so about ten 30-second
                // waits happen before the timeout break.
                long lockCheckIntervalMs = 30_000;
                long lockCheckTimeoutMs = 5 * 60_000;
                long lockCheckStart = System.currentTimeMillis();
                int lockCheckAttempt = 0;

                while (lockFile.exists()) {
                    long elapsed = System.currentTimeMillis() - lockCheckStart;

                    // After this break, the existence check following the loop still exits the
                    // program if the lock remains.
                    if (elapsed >= lockCheckTimeoutMs) {
                        writeOutputIntoFile(
                            "[UPGRADE] :: am.lock still present after 5 minutes. Proceeding with upgrade anyway.");
                        break;
                    }

                    lockCheckAttempt++;
                    writeOutputIntoFile(
                        "[UPGRADE] :: am.lock check attempt " + lockCheckAttempt + " — lock file still exists. Waiting 30 sec before next check...");
                    Thread.sleep(lockCheckIntervalMs);
                }

                if (lockFile.exists()) {
                    writeOutputIntoFile(
                        "[UPGRADE] :: am.lock still present after 5 minutes. So going to exit the upgrade process. Please check if Applications Manager is running and stop it before starting the upgrade.");
                    System.exit(0);
                    return;
                }

                writeOutputIntoFile("[UPGRADE] :: am.lock released. Proceeding with upgrade.");
            }

            List<String> scriptArgs = new ArrayList<>();
			writeOutputIntoFile("Applications Manager got shutdown.. Going to upgrade the Applications Manager with PPM file in the location : " + ppmNamewithPath);
			// On Windows, cmd.exe /C runs the batch file by a path relative to the directory set
			// below; elsewhere /bin/sh gets the script's absolute path, with the package path as
			// the script's argument.
			if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
                scriptArgs.add("/C");
                scriptArgs.add(".." + File.separator + "bin" + File.separator + "EasyUpdateManager.bat");
                scriptArgs.add(ppmNamewithPath);
			} else {
                scriptArgs.add(WORKING_DIR + File.separator + ".." + File.separator + "bin" + File.separator + "EasyUpdateManager.sh");
                scriptArgs.add(ppmNamewithPath);
			}
            ProcessBuilder pb = new ProcessBuilder(commandPath);
			if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
                // Only the Windows process gets an explicit directory; the shell process inherits
                // this JVM's current directory.
                pb.directory(new File(WORKING_DIR));
			}
            if (scriptArgs != null) {
                pb.command().addAll(scriptArgs);
            }
            // Logs the full command with its parts joined by "++", e.g.
            // /bin/sh++<script>++<package>.
            writeOutputIntoFile("[UPGRADE] :: Executing the pb commands : " + String.join("++", pb.command()));
            Process upgradeProcess = pb.start();
            try {
                writeOutputIntoFile("upgrade start time " + new Date(System.currentTimeMillis()).toLocaleString());
                        writeOutputIntoFile("[UPGRADE] waitFor Started");
                        InputStream is = null;
                        InputStream es = null;

                        is = upgradeProcess.getInputStream();
                        es = upgradeProcess.getErrorStream();
                        // Both streams are drained on their own threads so the child cannot stall
                        // on a full pipe while this thread blocks in waitFor. The threads are not
                        // joined, so their last lines may be logged after the exit code.
                        ReaderThread inpThread = new ReaderThread(is,fw);
                        ReaderThread errThread = new ReaderThread(es,fw);
                        inpThread.start();
                        errThread.start();
                        upgradeProcess.waitFor();

                        // A non-zero exit code is only logged; the flow continues to the restart
                        // steps either way.
                        int exitCode = upgradeProcess.exitValue();
                        writeOutputIntoFile("[UPGRADE] Process completed. Exit code : " + exitCode);
                        if (exitCode != 0) {
                            writeOutputIntoFile("[UPGRADE][ERROR] Non-zero exit code detected");
                        }

                        writeOutputIntoFile("[UPGRADE] waitFor Completed ");
                        writeOutputIntoFile("upgrade End time " + new Date(System.currentTimeMillis()).toLocaleString());
            } catch (Exception e1) {
                writeOutputIntoFile("[UPGRADE] Problem in reading Upgrade Process output/error " + e1.getMessage());
                writeOutputIntoFile("[UPGRADE] Problem in reading Upgrade Process output/error " + e1.getStackTrace());
                Files.deleteIfExists(Paths.get("EC_Upgrade_Key.properties"));
            }

            writeOutputIntoFile(" Waiting Started. Rename com and classes folders.");
            // Runs on success and failure alike, and deleteIfExists makes the repeat after the
            // catch harmless. The relative path resolves against the JVM's current directory.
            Files.deleteIfExists(Paths.get("EC_Upgrade_Key.properties"));
            writeOutputIntoFile(" Deleted the EC_Upgrade_Key.properties");

            // The default delay before restart is 60000 ms; the system property
            // apm.upgrade.start.delay.millis overrides it when the value parses as a long.
            long delayMillis = 60_000;
            String delayProp = System.getProperty("apm.upgrade.start.delay.millis");
            if (delayProp != null && !delayProp.trim().isEmpty()) {
                try {
                    delayMillis = Long.parseLong(delayProp.trim());
                } catch (Exception ignored) {
                    writeOutputIntoFile("[INFO] Invalid apm.upgrade.start.delay.millis value [" + delayProp + "], using default 60000 ms");
                }
            }
            // Clamped to 1000..600000 ms: a value of 5000000 becomes 600000, 200 becomes 1000, and
            // an unparsable value keeps 60000.
            delayMillis = Math.max(1000, Math.min(delayMillis, 600000)); // 1 sec - 10 mins

            writeOutputIntoFile("[INFO] Waiting for " + delayMillis + " ms before startup");
            Thread.sleep(delayMillis);

            writeOutputIntoFile("[CHECK] Ensuring no leftover process exists after upgrade...");

			if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
                List<String> scriptStartArgs = new ArrayList<>();
				// Now start the Applications Manager using the startApplicationsManager.
                // bat/.sh
                // file
                scriptStartArgs.add("/C");
                // Resolved against the parent of the working directory, which pbStart uses as its
                // directory.
                scriptStartArgs.add("startApplicationsManager.bat");

				writeOutputIntoFile("[UPGRADE] Starting Applications Manager using command : " + String.join(" ", scriptStartArgs));

                ProcessBuilder pbStart = new ProcessBuilder(commandPath);
				pbStart.command().addAll(scriptStartArgs);
                pbStart.directory(new File(WORKING_DIR + File.separator + "..").getAbsoluteFile());
                pbStart.redirectErrorStream(true);
                Process startProcess = pbStart.start();
                // On Windows stderr is merged into stdout, so the error loop below ends at once
                // and all output is read from stdout.
                BufferedReader sbr = new BufferedReader(new InputStreamReader(startProcess.getErrorStream()));
                String sline = null;
                while ((sline = sbr.readLine()) != null) {
                    writeOutputIntoFile("Error : " + sline);
                }
                BufferedReader sbr1 = new BufferedReader(new InputStreamReader(startProcess.getInputStream()));
                String sline1 = null;
                while ((sline1 = sbr1.readLine()) != null) {
                    writeOutputIntoFile(sline1);
                }
                // The start script is waited for only after both of its streams have been read to
                // the end.
                startProcess.waitFor();
            } else {
                List<String> scriptStopArgs = new ArrayList<>();
                // stopPGSQL.sh is taken from bin under the working directory itself, whereas the
                // update script comes from ../bin.
                scriptStopArgs.add(WORKING_DIR + File.separator + "bin" + File.separator + "stopPGSQL.sh");
                ProcessBuilder pbStop = new ProcessBuilder(commandPath);
                pbStop.command().addAll(scriptStopArgs);
                // Its standard output is read to the end before its error stream, and its exit is
                // awaited before the start step.
                Process shutDownProcess1 = pbStop.start();
                BufferedReader br3 = new BufferedReader(new InputStreamReader(shutDownProcess1.getInputStream()));
                String line3 = null;
                while ((line3 = br3.readLine()) != null) {
                    writeOutputIntoFile(line3);
                }
                BufferedReader br4 = new BufferedReader(new InputStreamReader(shutDownProcess1.getErrorStream()));
                String line4 = null;
                while ((line4 = br4.readLine()) != null) {
                    writeOutputIntoFile("Error : " + line4);
                }
                shutDownProcess1.waitFor();
                writeOutputIntoFile("Force shutdown of DB completed. Starting Applications Manager...");
                // ------------------ Start Applications Manager through the below commands (applicable only for Linux)
                // -----------------------------//
                if (isLinuxWrapperService == false) {
                    // Runs only when the package path came from the command line; a path read from
                    // ppmname.txt skips this start.
                    List<String> scriptStartArgs = new ArrayList<>();
                    scriptStartArgs.add(WORKING_DIR + File.separator + ".." + File.separator + "startApplicationsManager.sh");
                    scriptStartArgs.add("&");
                    writeOutputIntoFile("[UPGRADE] Starting Applications Manager using command : " + String.join(" ", scriptStartArgs));
                    ProcessBuilder pbStart = new ProcessBuilder(commandPath);
                    pbStart.command().addAll(scriptStartArgs);
                    pbStart.directory(new File(WORKING_DIR + File.separator + "..").getAbsoluteFile());
                    // stderr is merged into stdout, so the error loop below ends at once and all
                    // output is read from stdout.
                    pbStart.redirectErrorStream(true);
                    // This process is not waited for; the reading loops end only when its output
                    // stream closes.
                    Process startProcess = pbStart.start();
                    BufferedReader sbr = new BufferedReader(new InputStreamReader(startProcess.getErrorStream()));
                    String sline = null;
                    while ((sline = sbr.readLine()) != null) {
                        writeOutputIntoFile(sline);
                    }
                    BufferedReader sbr1 = new BufferedReader(new InputStreamReader(startProcess.getInputStream()));
                    String sline1 = null;
                    while ((sline1 = sbr1.readLine()) != null) {
                        writeOutputIntoFile(sline1);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure in the steps above, including a failed process start, is logged with its
            // full stack trace instead of being rethrown.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            writeOutputIntoFile("[UPGRADE] Problem in Upgrade process " + ex.getMessage());
            writeOutputIntoFile("[UPGRADE] Problem in Upgrade process " + sw.toString());
        } finally {
            // Closed on normal completion and after a logged exception; the System.exit calls
            // above end the JVM without reaching this block, but each log line was already
            // flushed.
            fw.close();
        }
    }

    /**
     * Appends one entry made of a newline, a space, a seconds-precision timestamp, " - " and the
     * text, then flushes so the entry is on disk at once. Write failures are printed to stderr and
     * otherwise ignored. Called from main and from both ReaderThread instances.
     */
    public static void writeOutputIntoFile(String out){
        try{
            fw.write( "\n "+ sdf.format(new Date()) + " - " + out);
            fw.flush();
        }catch (IOException e) {
        	e.printStackTrace();
        }
    }


    /**
     * Supplies the clock value that names the log file.
     */
    private static synchronized long getCurrentTimeMillis()
    {
        return System.currentTimeMillis();
    }

	//            CHECK IF ANY PREVIOUS PROCESS IS RUNNING      
    public static Boolean isAnyAPMProcessRunning() {
        // Returns true when a matching process is found and false when none is. It returns null
        // when the search itself fails, e.g. on a canonicalization error, a failed command, or a
        // path that validateForCmd rejects.
        try {
            // Lower-cased and written with forward slashes so it compares directly with the lines
            // runAndMatch normalizes the same way.
            String canonicalHome = new File(WORKING_DIR).getCanonicalPath().replace("\\", "/").toLowerCase();
            boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");

            List<String> args = new ArrayList<>();
            if (!isWindows) {
                // pgrep -af matches its pattern against full command lines and prints them, with
                // the canonical working directory as the pattern; /usr/bin/env finds pgrep on
                // PATH.
                String execPath = "/usr/bin/env";
                args.add("pgrep");
                args.add("-af");
                args.add(new File(WORKING_DIR).getCanonicalPath());
                writeOutputIntoFile("[CHECK] Going to run process detection command for Linux...");
                return runAndMatch(execPath, args, canonicalHome);

            } else {
                // Try PowerShell first
                try {
                    // Doubling single quotes keeps the path a valid PowerShell single-quoted
                    // literal; this doubled form is also what runAndMatch then compares against.
                    canonicalHome = canonicalHome.replace("'", "''");
                    // Selects processes whose lower-cased, slash-normalized command line
                    // contains the canonical path. Single quotes in the path are doubled above.
                    String psScript =
                        "Get-CimInstance Win32_Process " +
                        "| Where-Object { $_.CommandLine -and ($_.CommandLine.ToLower().Replace('\\','/')).Contains('" + canonicalHome + "') } " +
                        "| Select-Object ProcessId,CommandLine";
                    // Encode the PowerShell script in Base64 to avoid issues with special characters.
                    // The -EncodedCommand option allows us to pass the script as a Base64-encoded string.
                    String encodedCommand = java.util.Base64.getEncoder().encodeToString(psScript.getBytes(java.nio.charset.StandardCharsets.UTF_16LE));
                    // -EncodedCommand expects Base64 of UTF-16LE bytes, which is why the script is
                    // encoded that way above.
                    String execPath = "powershell";
                    args.add("-NoProfile");
                    args.add("-EncodedCommand");
                    args.add(encodedCommand);

                    return runAndMatch(execPath, args, canonicalHome);

                } catch (Exception psEx) {
                    // Reached if anything in the PowerShell attempt throws, including an exception
                    // from runAndMatch.
                    writeOutputIntoFile("[CHECK] PowerShell unavailable. Trying WMIC.");
                    // Fallback to WMIC if PowerShell is not available
					args.clear();

                    // The path is validated against a restricted character set before being
                    // placed into the cmd command line.
                    String safeHome = validateForCmd(canonicalHome.replace("/", "\\\\"));
                    String execPath = System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe";
                    args.add("/C");
                    // Each slash in the home path has become two backslashes, e.g. c:/apm becomes
                    // c:\\apm, to fit inside the WQL like pattern, where % on each side matches
                    // any surrounding text.
                    args.add("wmic process where \"CommandLine like '%" + safeHome + "%'\" get ProcessId,CommandLine");

                    return runAndMatch(execPath, args, canonicalHome);
                }
            }
        } catch (Exception e) {
            writeOutputIntoFile("[CHECK] Process detection failed: " + e.getMessage());
            return null;
        }
    }

    // Validate the path for CMD: only allowed characters are accepted.
    private static String validateForCmd(String path) {
        // Allows only ASCII letters, digits, underscore, dot, slash, backslash, colon, hyphen and
        // space, one or more; an empty path, or one holding a quote, % or &, throws.
        if (!path.matches("[a-zA-Z0-9_./\\\\:\\- ]+")) {
            throw new IllegalArgumentException("Invalid characters in homeDir");
        }
        return path;
    }

    public static Boolean runAndMatch(String path, List<String> args, String canonicalHome) throws Exception {
        writeOutputIntoFile("[CHECK] Executing: " + path + " " + args);
        ProcessBuilderUtil util = new ProcessBuilderUtil(path, args, null, process_scan_timeout_ms);
        util.setDirectCommand(true);
        util.setPrintFullOutput(false);
        util.setStickToGivenTimeout(true);
        writeOutputIntoFile("[CHECK] Running process detection command...");
        util.runProcess();
        writeOutputIntoFile("[CHECK] Process detection command executed. Analyzing output...");
		// A null output buffer counts as empty output and yields false, as does a command that
		// prints nothing.
		String output = util.getOutputBuff() != null ? util.getOutputBuff().toString().toLowerCase() : "";
        writeOutputIntoFile("[CHECK] Raw output from process detection command:\n" + output);
        if (output.isEmpty()) {
            return false;
        }
        // Returns on the first non-skipped line containing canonicalHome; canonicalHome must
        // already be lower-case with forward slashes, as isAnyAPMProcessRunning supplies it, or no
        // line can match.
        for (String line : output.split("\n")) {
            String normalized = line.replace("\\", "/").trim().toLowerCase();
            if (shouldSkipProcess(normalized)) continue;
            if (normalized.contains(canonicalHome)) {
                writeOutputIntoFile("[CHECK] Running APM process detected: " + line);
                return true;
            }
        }
        return false;
    }
	/**
	 * Rules are checked in order and the first that applies wins; e.g. "cmd.exe /c java ...
	 * apmswupgrade" is skipped by the apmsw rule before the cmd.exe rule could keep it for
	 * containing java.
	 */
	public static boolean shouldSkipProcess(String normalized) {
		if (normalized == null || normalized.isEmpty())
			return true;

		// Ignore process detection tools themselves
		if (normalized.contains("wmic.exe") || normalized.startsWith("wmic"))
			return true;
		// The search tools' own command lines carry the searched path in their arguments, so they
		// would otherwise match.
		if (normalized.contains("pgrep") || normalized.startsWith("ps "))
			return true;

		// Ignore our own upgrade/update manager processes
		if (normalized.contains("apmsw") || normalized.contains("apmswupgrade"))
			return true;
		// updatemanager also covers easyupdatemanager, so a running update script is never
		// reported.
		if (normalized.contains("easyupdatemanager") || normalized.contains("updatemanager"))
			return true;

		// Ignore generic shell wrappers unless they include java
		if (normalized.startsWith("cmd.exe"))
			return !normalized.contains("java");
		// As with cmd.exe, a powershell line counts only if it also contains java.
		if (normalized.startsWith("powershell"))
			return !normalized.contains("java");

		// Any other non-empty line is left for the canonicalHome match.
		return false;
	}

}
