/*
 * Stops any PostgreSQL server left running from the bundled pgsql directory, starts the database
 * again through the platform start script, and inspects the script output and the server log to
 * decide whether the application must exit. A lazily created single instance reads the server port
 * from database_params.conf and derives the pgsql root and data directory from the webnms.rootdir
 * property. startAndCheckPGSQLStartUpIssues drives the flow: it stops a running server with
 * pg_ctl, deletes the pid file and kills by pid, and then checkFailureCases looks for pg_wal, runs
 * the start script and lets writeStartPGSQLLogs poll pg_isready and collect only the log lines
 * written by this attempt. Those lines are kept in recentLogOutput, and checkFailureCases matches
 * them against known failure text. A known failure, or a start that stays unready, shows an error
 * page and ends the JVM.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.metrack.util.METrackerStartupErrorUploads;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

public class PGSQLStartupHandler {

    /**
     * Set once by checkwindows; every command builder branches on it, and on Windows
     * getPostgresPid always returns null.
     */
    private boolean isWindows = true;
    /**
     * Static paths are written by the constructor, so their values come from whichever instance
     * was built last.
     */
    private static String pgsqlPath;
    private static String filePath;
    /**
     * Stays null if the constructor throws before it is assigned, and then
     * startAndCheckPGSQLStartUpIssues does nothing.
     */
    private static String dataDir;
    private int pgPort = 0;
    private static PGSQLStartupHandler pgsqlStartupHandler = null;
    /**
     * The two codes pick the reason text in setErrorDetails; this one works as a case label
     * because it is a final field with a constant initializer.
     */
    private final int pgsqlWALNotFound = 1004;
    private static final int PGSQL_RECORD_NOT_FOUND = 1005;
    /**
     * Log text gathered by the latest start attempt; an empty value leaves checkFailureCases with
     * nothing to classify.
     */
    private String recentLogOutput = "";
    /**
     * Monitor shared by getLatestLogOutput and WriteLogsOutput for the done flag and its notify.
     */
    private Object obj = new Object();
    /**
     * Set just before the single restart after initPGSQLDB.sh runs, so the nested attempt goes to
     * polling and does not start the server a third time.
     */
    private boolean isStartPgsqlInProgress = false;

    static {
        filePath = "." + File.separator + "webclient_error_logs.html";
    }

    /**
     * The order matters: the port and the pgsql root must be read before dataDir is built from
     * pgsqlPath.
     */
    public PGSQLStartupHandler() {
        try {
            checkwindows();
            getPGSQLParams();
            getPgsqlPath();
            dataDir = pgsqlPath + File.separator + "data" + File.separator + "amdb";
            filePath = "." + File.separator + "webclient_error_logs.html";
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy creation with no locking; the first caller builds the instance and later callers reuse
     * it.
     */
    public static PGSQLStartupHandler getInstance() {
        if(pgsqlStartupHandler == null) {
            pgsqlStartupHandler = new PGSQLStartupHandler();
        }
        return pgsqlStartupHandler;
    }

    /**
     * Only IOException is caught here. A missing or non-numeric PORT makes Integer.parseInt throw
     * NumberFormatException, which ends the constructor before pgsqlPath and dataDir are set.
     */
    private void getPGSQLParams() {
        String databaseparamasconf = System.getProperty("user.dir") + File.separator+"conf"+File.separator+"database_params.conf";
        try {
            DBParamsParser dbpp = DBParamsParser.getInstance(new File(databaseparamasconf));
            String driverurl = dbpp.getURL();
            Properties prop = AMAutomaticPortChanger.parseURL(driverurl);
            pgPort = Integer.parseInt(prop.getProperty("PORT"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void getPgsqlPath() {
        pgsqlPath = System.getProperty("webnms.rootdir") + File.separator + "pgsql";
    }

    private void checkwindows(){
        String osName = System.getProperty("os.name");
        // For example, "Windows 10" gives true and "Linux" gives false. A null os.name property
        // throws, which the constructor catches.
        isWindows = (osName.startsWith("Windows") || osName.startsWith("windows"));
    }

    /**
     * Does nothing when dataDir is null. If the data directory is missing, it only records that
     * fact and does not start the server.
     */
    public void startAndCheckPGSQLStartUpIssues() {
        try {
            if (null != dataDir && new File(dataDir).exists()) {
                boolean isPostgresRunning = isPostgresRunning();
                // Prints "true on Port: N" when a server is found and "false" otherwise.
                StartUtil.printStr("POSTGRES STARTUP ISSUES: isPostgresRunning() " + (isPostgresRunning ? isPostgresRunning + " on Port: " + pgPort : Boolean.valueOf(isPostgresRunning)));
                if (isPostgresRunning) {
                    handlePgsqlIssue(false);
                }else {
                    StartUtil.printStr("POSTGRES STARTUP ISSUES: Partial postgres process is not running...");
                }
                // final check before proceeding further
                if (!isPostgresRunning()) {
                    checkFailureCases();
                }else {
                    StartUtil.printStr("PGSQLStartupHandler :: startAndCheckPGSQLStartUpIssues() : Postgres process still running ");
                    AMErrorPage.writeStartupPgAction("startAndCheckPGSQLStartUpIssues(): Postgres still running after stopPGSQLServer()");
                }
            } else if (null != dataDir){
                StartUtil.printStr("PGSQLStartupHandler.startAndCheckPGSQLStartUpIssues() : PGSQL data directory not found : " + dataDir);
                AMErrorPage.writeStartupPgAction("startAndCheckPGSQLStartUpIssues(): PGSQL dataDir not found: " + dataDir);
            }
        } catch (Exception e) {
            StartUtil.printErrStr("PGSQLStartupHandler :: startAndCheckPGSQLStartUpIssues() :: Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A missing pg_wal folder ends the check before any start is tried. Otherwise the start
     * attempt fills recentLogOutput, and only the checkpoint message gets an error page here,
     * because writeStartPGSQLLogs shows its own page and exits for other failures.
     */
    private void checkFailureCases(){
        try{
            boolean issueFound = false;
            HashMap<String, String> issueActionDetails = new HashMap<>();
            boolean isWalFolderMissing = isWALFolderMissing();
            if (isWalFolderMissing) {
                int errorCode = pgsqlWALNotFound;
                setErrorDetails(errorCode, issueActionDetails);
                issueActionDetails.put("terminateApm", "true");
                issueFound = true;
            }else {
                startPgsqlAndParseLog();
                if (recentLogOutput != null && !recentLogOutput.isEmpty()){
                    int errorCode = getErrorCodeOfPGSQLFailureCases();
                    if (errorCode != -1) {
                        setErrorDetails(errorCode, issueActionDetails);
                        issueActionDetails.put("terminateApm", "true");
                        issueFound = true;
                    }
                }
            }
            if (issueFound) {
                String errorMessage = issueActionDetails.get("errorMessage");
                String reason = issueActionDetails.get("errorReason");
                // The error page gets the HTML text; the console and the startup details file get
                // the same text with the tags stripped.
                AMErrorPage.openPage(errorMessage, reason, "");
                errorMessage = removeHtmlTags(errorMessage);
                reason = removeHtmlTags(reason);
                StartUtil.printStr("PGSQL startup failure: " + errorMessage+reason);
                AMErrorPage.updateAPMStartupDetailsFile(errorMessage+reason);
                // Every path that sets issueFound also sets terminateApm to "true", so a found
                // issue always ends the JVM.
                if ("true".equalsIgnoreCase(issueActionDetails.get("terminateApm"))) {
                    terminateApm();
                }
            }
        }catch (Exception e) {
            StartUtil.printErrStr("PGSQLStartUpHandler :: checkFailureCases() :: Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the binary is absent, when the process cannot be run, or when an exception
     * occurs; otherwise it returns the exit value of pg_isready. For example, pgPort 5432 adds
     * "--port=5432".
     */
    public int checkPg_isready(){
        int exitCode = -1;
        List<String> commandList = new ArrayList<>();
        String cmdPath = null;
        ProcessBuilderUtil pbu = null;
        String pgIsReadyPath = System.getProperty("webnms.rootdir") + File.separator + "pgsql" + File.separator + "bin" + File.separator + (isWindows ? "pg_isready.exe" :"pg_isready");
        try {
            File pg_ctl = new File(pgIsReadyPath);
            if (!pg_ctl.exists()) {
                String errMsg = pgIsReadyPath + " file does not exist. Please check whether the AntiVirus software has quarantined the file.";
                StartUtil.printStr(errMsg);
                return exitCode;
            }
            // On Windows the executable is run through cmd.exe /C; elsewhere it is launched
            // directly with the argument list.
            if (isWindows) {
                cmdPath = "cmd.exe";
                commandList.add("/C");
                commandList.add(pgIsReadyPath);
            } else {
                cmdPath = pgIsReadyPath;
            }
            commandList.add("--host=localhost");
            commandList.add("--port="+pgPort);
            StartUtil.printStr("Args passed for checkPg_isready command execution : " + commandList);
            pbu = new ProcessBuilderUtil(cmdPath, commandList, null, Constants.socketTimeOut);
            pbu.setHost(Constants.getAppHostName());
            pbu.setCheckProcessTermination(true);
            if (isWindows) {
                pbu.setAddWindowsPath(true);
            }
            if (pbu.runProcess()) {
                if (pbu.getOutputBuff() != null) {
                    StartUtil.printStr("checkPg_isready :: Output :: " + pbu.getOutputBuff());
                }
                if (pbu.getErrorMsg() != null) {
                    StartUtil.printStr("checkPg_isready :: Error Message :: " + pbu.getErrorMsg());
                }
                if (pbu.getErrorBuff() != null) {
                    StartUtil.printStr("checkPg_isready :: Error buffer :: " + pbu.getErrorBuff());
                }
                exitCode = pbu.getExitValue();
                StartUtil.printStr("checkPg_isready :: pg_isready Exit Code  :: " + exitCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exitCode;

    }

    /**
     * Only codes 1004 and 1005 set a reason. The message and reason are stored in the map under
     * the keys that checkFailureCases reads back.
     */
    private void setErrorDetails(int errorCode, HashMap<String, String> issueActionDetails){
        String errorMessage = "Unable to start the database server at the moment.";
        String reason = null;
        switch (errorCode) {
        case pgsqlWALNotFound:
            reason = "Folder <b>'pg_wal'</b> not found under <b>" + dataDir + "</b> directory.</br>";
            break;
        case PGSQL_RECORD_NOT_FOUND:
            reason = "Could not locate a valid checkpoint record under <b>" + dataDir + File.separator+"pg_wal</b> directory.</br>";
            break;
        default:
            break;
        }
        issueActionDetails.put("errorMessage", errorMessage);
        issueActionDetails.put("errorReason", reason);
        AMErrorPage.writeStartupAction("Database Type: " + System.getProperty("am.dbserver.type") + " :: " + errorMessage + reason);
    }

    /**
     * The recovery-state flag is ignored; this method always stops the server.
     */
    private void handlePgsqlIssue(boolean isPGSQLInRecoveryState) {
        stopPGSQLServer();
    }

    /**
     * Three steps run in order: pg_ctl stop, removal of postmaster.pid, and a kill by pid. The pid
     * file is removed so that isPostgresRunning stops reporting a server that pg_ctl has already
     * stopped.
     */
    private void stopPGSQLServer() {
        if (isPostgresRunning()) {
            StartUtil.printStr("Partial postgres process is running and stopPGSQLServer() called...");
            ArrayList<String> scriptargs = new ArrayList<String>();
            ProcessBuilderUtil pb = null;
            try {
                String cmdPath = null ;
                String command = null;
                if (isWindows) {
                    cmdPath = "cmd.exe";
                    scriptargs.add("/C");
                    command = "\"" + pgsqlPath + File.separator + "bin" + File.separator + "pg_ctl.exe\"";
                }else {
                    cmdPath = "/bin/sh";
                    scriptargs.add("-c");
                    command = pgsqlPath + File.separator + "bin" + File.separator + "pg_ctl";
                }
                // The whole command is passed as one string to cmd /C or sh -c, so the quotes keep
                // a data directory path that contains spaces as one argument.
                String execution = " -D \"" + dataDir + "\" stop --silent -m fast";
                scriptargs.add(command + execution);
                String workingDir = System.getProperty("webnms.rootdir");
                pb = new ProcessBuilderUtil(cmdPath, scriptargs, null, 60);
                pb.setHost(Constants.getAppHostName());
                pb.setExecutionDirectory(new File(workingDir));
                pb.setCheckProcessTermination(true);
                if (isWindows) {
                    pb.setAddWindowsPath(true);
                }
                pb.runProcess();
                int exitValue = pb.getExitValue();
                // A non-zero exit is only recorded, and the pid-file and kill steps still run.
                if(exitValue != 0) {
                    StartUtil.printStr("PROBLEM WHILE EXECUTING.. "+command + " exit code :: " + exitValue +  " Error Message :: "+pb.getErrorBuff());
                    AMErrorPage.writeStartupPgAction("stopPGSQLServer():: Problem occured while stopped the pgsql :: exit code "+exitValue+" Error Message :: "+pb.getErrorBuff());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AMErrorPage.writeStartupPgAction("stopPGSQLServer() :: Problem occured while stopped the pgsql :: exception "+ex.getMessage());
            }
            try{
                if (isPidFileExists()) {
                    boolean deleted = new File(dataDir + File.separator + "postmaster.pid").delete();
                    StartUtil.printStr("Is postmaster.pid file deleted: " + deleted);
                }
                String pid = getPostgresPid();
                if (pid != null) {
                    AppManagerStartUpUtil.killProcessID(pid, Constants.getAppHostName(), false);
                    StartUtil.printStr("Postgres process is killed using process id " + pid);
                }
            }catch(Exception e) {
                StartUtil.printStr("Problem while deleting postmaster.pid");
                // An exception in the pid-file or kill step returns at once and skips the pause
                // below.
                return;
            }
            try {
                // Gives the stopped or killed process time to exit before the caller checks
                // isPostgresRunning again.
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StartUtil.printStr("Postgres process killed successfully...");
        } else {
            StartUtil.printStr("Partial postgres process is not running");
        }
    }

    /**
     * Scans the process list for a postgres process whose command line contains rootdir/pgsql, so
     * servers run from other installs are ignored. The first match wins, and null means none was
     * found or the scan failed.
     */
    private String getPostgresPid() {
        if (isWindows) {
            return null;
        } else {
            String pid = null;
            ArrayList<String> com = new ArrayList<>();
            com.add("/bin/sh");
            com.add("-c");
            // ps lists pid, command name and arguments; grep drops defunct entries, and awk keeps
            // only rows whose command name is exactly postgres.
            com.add("ps -eo pid,comm,args | grep -v 'defunct' | awk '{if ($2 == \"postgres\")  {print $0}}'");
            try {
                String homePath = System.getProperty("webnms.rootdir") + File.separator;
                ProcessBuilder processBuilder = new ProcessBuilder(com);
                processBuilder.directory(new File(homePath));
                Process p = processBuilder.start();
                BufferedReader buf = new BufferedReader(
                        new InputStreamReader(p.getInputStream()));
                String line = null;
                String pgsqlServerPath = homePath+"pgsql";
                while (( line = buf.readLine()) != null) {
                    if(line.contains(pgsqlServerPath)){
                        // Takes the text before the first " postgres"; for example, "4321 postgres
                        // /x/pgsql/bin/postgres -D ..." gives "4321".
                        pid =line.substring(0, line.indexOf(" postgres"));
                        StartUtil.printStr("POSTGRES SERVER RUNNING PATH: " + pgsqlServerPath);
                        StartUtil.printStr("POSTGRES SERVER PID: " + pid);
                        break;
                    }
                }
                return pid;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pid;
        }
    }

    /**
     * On Windows only the pid file counts, because getPostgresPid returns null there.
     */
    private boolean isPostgresRunning() {
        return isPidFileExists() || getPostgresPid() != null;
    }

    private boolean isPidFileExists() {
        try {
            if (!new File(dataDir + File.separator + "postmaster.pid").exists()) {
                return false;
            }
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isWALFolderMissing(){
        // This local shadows the static filePath field.
        String filePath = dataDir+File.separator+"pg_wal";
        File file = new File(filePath);
        if(!file.exists()){
            StartUtil.printStr("PGSQLStartupHandler.isWALFolderMissing() : true");
            return true;
        }
        return false;
    }

    private void terminateApm() {
        try {
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The non-greedy pattern removes each tag separately, so "Folder <b>'pg_wal'</b> not found"
     * becomes "Folder 'pg_wal' not found". Null and empty input are returned unchanged.
     */
    private String removeHtmlTags(String str) {
        try {
            if (str != null && !str.isEmpty()) {
                str = str.replaceAll("\\<.*?\\>", "");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Reads the whole file on a separate thread and blocks on obj until that thread has set done.
     */
    private StringBuilder getLatestLogOutput(File file) throws FileNotFoundException {
        StringBuilder logOutput = new StringBuilder();
        // The FileReader is opened before the thread starts, so a missing file throws
        // FileNotFoundException to the caller and no thread is created.
        WriteLogsOutput wLog = new WriteLogsOutput(new BufferedReader(new FileReader(file)), logOutput);
        wLog.start();
        synchronized (obj) {
            try {
                // The flag is checked again after every wake, and a reader that finishes before
                // this point leaves done true, so the loop never waits.
                while (!wLog.done) {
                    obj.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return logOutput;
    }

    /**
     * Returns the .log file with the newest modification time; on a tie the earlier file in the
     * listing is kept. Returns null if the directory is missing, has no .log files, or listing
     * fails.
     */
    private File getLatestLogFile(String dir) {
        try {
            File directory = new File(dir);
            if (!directory.exists()) {
                return null;
            }
            //get all the .log files from the directory
            File[] files = directory.listFiles(new FilenameFilter(){
                @Override
                public boolean accept(File file, String fileName) {
                    return fileName.endsWith(".log");
                }});

            if(files == null || files.length == 0) {
                return null;
            }
            File latestUpdatedFile = files[0];
            for (int i=1;i<files.length;i++){
                if (latestUpdatedFile.lastModified() < files[i].lastModified()) {
                    latestUpdatedFile = files[i];
                }
            }
            return latestUpdatedFile;
        } catch (Exception e) {
            StartUtil.printStr("Error while getting latest log file...");
        }
        return null;
    }

    /**
     * Counts the lines of the newest log before the start, so that writeStartPGSQLLogs can skip
     * the lines that were already there.
     */
    private void startPgsqlAndParseLog() {
        ProcessBuilderUtil pbu = null;
        try {
            long totalLines = 0;
            String logDir = pgsqlPath + File.separator + "data" + File.separator + "amdb" + File.separator +"pgsql_log";
            File initialLogFile = getLatestLogFile(logDir);
            if (null != initialLogFile) {
                try {
                    totalLines = Files.lines(Paths.get(initialLogFile.getPath())).count();
                    StartUtil.printStr("PGSQLStartupHandler :: startPgsqlAndParseLog() :: Total lines in initial log - " + initialLogFile.getName() + " : " + totalLines);
                } catch (Exception e) {
                    StartUtil.printErrStr("PGSQLStartupHandler :: startPgsqlAndParseLog() :: Exception when getting the total number of lines in pgsql log file : " + e.getMessage());
                    e.printStackTrace();
                }
            }
            long startTime = System.currentTimeMillis();
            String workingDir = System.getProperty("webnms.rootdir");
            List<String> scriptArgs = new ArrayList<String>();
            String cmdPath = null;
            if ( isWindows ) {
                cmdPath = "cmd.exe";
                scriptArgs.add("/C");
                scriptArgs.add(workingDir + File.separator + "bin" + File.separator + "startPGSQL.bat");
            }else {
                cmdPath = "/bin/sh";
                scriptArgs.add("-c");
                scriptArgs.add(workingDir + File.separator + "bin" + File.separator + "startPGSQL.sh");
            }
            StartUtil.printStr("Args passed for command execution : " + scriptArgs);
            // The start script gets four times the socket timeout, a longer limit than the
            // pg_isready call.
            pbu = new ProcessBuilderUtil(cmdPath, scriptArgs, null, Constants.socketTimeOut*4);
            pbu.setHost(Constants.getAppHostName());
            pbu.setExecutionDirectory(new File(workingDir));
            pbu.setCheckProcessTermination(true);
            if (isWindows) {
                pbu.setAddWindowsPath(true);
            }
            try{
                // The result is analysed only when runProcess reports that the script ran;
                // otherwise recentLogOutput keeps its earlier value.
                if (pbu.runProcess()) {
                    writeStartPGSQLLogs(pbu, startTime, initialLogFile, totalLines);
                }
            }catch (Exception e) {
                StartUtil.printErrStr("PGSQLStartupHandler :: startPgsqlAndParseLog() :: Exception : " + e.getMessage());
                e.printStackTrace();
            }finally {
                scriptArgs.clear();
            }
        } catch (Exception e) {
            StartUtil.printErrStr("PGSQLStartupHandler :: startPgsqlAndParseLog() :: Exception while starting pgsql : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * timeTaken is measured from before the script ran until this method is entered, so it covers
     * the script's whole run.
     */
    public void writeStartPGSQLLogs(ProcessBuilderUtil pbu, long startTime, File initialLogFile, long totalLines) {
        long timeTaken = System.currentTimeMillis() - startTime;
        String logDir = pgsqlPath + File.separator + "data" + File.separator + "amdb" + File.separator +"pgsql_log";
        try {
            String logMsgFromOutBuff = "";
            String logMsgFromErrBuff = "";
            int exitValue = -1;
            if (pbu.getOutputBuff() != null) {
                logMsgFromOutBuff = pbu.getOutputBuff().toString();
            }
            if (pbu.getErrorBuff() != null) {
                logMsgFromErrBuff = pbu.getErrorBuff().toString();
            }
            exitValue = pbu.getExitValue();
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS z").format(new Date());
            // The file is created first because Files.write with only APPEND throws when the
            // target file does not exist.
            File startupLogs_pgsql = new File(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "logs" + File.separator + "StartUpLogs_pgsql.txt");
            if (!startupLogs_pgsql.exists()) {
                startupLogs_pgsql.createNewFile();
            }
            if (!logMsgFromOutBuff.trim().isEmpty()) {
                Files.write(Paths.get(startupLogs_pgsql.getCanonicalPath()), ("[ "+timeStamp+" ]:OUTBUFF:  "+logMsgFromOutBuff).getBytes(), StandardOpenOption.APPEND);
            }
            if (!logMsgFromErrBuff.trim().isEmpty()) {
                Files.write(Paths.get(startupLogs_pgsql.getCanonicalPath()), ("[ "+timeStamp+" ]:ERRBUFF:  "+logMsgFromErrBuff + "\n").getBytes(), StandardOpenOption.APPEND);
            }
            if (exitValue != 0) {
                StartUtil.printStr("PGSQLStartupHandler :: writeStartPGSQLLogs() :: Postgres server startup failed with exit code " + exitValue);
                // On non-Windows, a refusal to run as root leads to initPGSQLDB.sh and one more
                // start. The outer call returns after that nested attempt has handled its own
                // result.
                if(!isWindows && logMsgFromErrBuff.contains("cannot be run as root")) {
                    StartUtil.printStr("PGSQLStartupHandler :: writeStartPGSQLLogs() ::Retrying PGSQL startup by invoking initPGSQL");
                    invokeInitPGSQL();
                    if(!isStartPgsqlInProgress) {
                        isStartPgsqlInProgress = true;
                        startPgsqlAndParseLog();
                        return;
                    }
                }
                // Polls up to 45 times and sleeps 2000 ms only while pg_isready returns 1, so the
                // sleep adds up to at most about 90 seconds. An exit value of 0 with a live server
                // counts as success; 0 without a server, -1 or any other value stops polling and
                // goes on to the log check.
                int maxRetries = 45;
                int i = 0;
                while(i<maxRetries) {
                    int pg_isReady = checkPg_isready();
                    StartUtil.printStr("PGSQLStartupHandler :: writeStartPGSQLLogs():: pg_isready Output :: "  + pg_isReady);
                    if(pg_isReady == 0) {
                        if (isPostgresRunning()) {
                            StartUtil.printStr("PGSQLStartupHandler :: writeStartPGSQLLogs():: Postgres server started successfully by using pg_ctl utility.");
                            return;
                        }
                        break;
                    } else if (pg_isReady == 1) {
                        StartUtil.printStr("PGSQLStartupHandler :: writeStartPGSQLLogs :: Thread paused as PostgreSQL is rejecting connections during startup");
                        Thread.sleep(2000);
                    } else {
                        break;
                    }
                    i++;
                }
                File latestLogFile = getLatestLogFile(logDir);
                if (null != latestLogFile) {
                    StartUtil.printStr("PGSQLStartupHandler :: writeStartPGSQLLogs() :: latest log - " + latestLogFile.getName());
                    StringBuilder latestLogOutput = new StringBuilder();
                    try {
                        // If the newest log is a new file, all of it is read. If it is the same
                        // file as before the start, the first totalLines lines are skipped; for
                        // example, 120 lines before and 135 after gives the last 15 lines. If
                        // there was no log before the start, the whole newest log is read.
                        if (initialLogFile != null) {
                            if (!latestLogFile.getCanonicalPath().equalsIgnoreCase(initialLogFile.getCanonicalPath())) {
                                try {
                                    latestLogOutput = getLatestLogOutput(latestLogFile);
                                } catch(Exception e) {
                                    StartUtil.printErrStr("PGSQLStartupHandler :: writeStartPGSQLLogs() :: Exception when getting the whole pgsql log from " + latestLogFile.getName() + " : " + e.getMessage());
                                }
                                recentLogOutput = latestLogOutput.toString();
                            } else if (latestLogFile.getCanonicalPath().equalsIgnoreCase(initialLogFile.getCanonicalPath())) {
                                StringBuffer stringBuffer = new StringBuffer();
                                Stream<String> lines = null;
                                try {
                                    lines = Files.lines(Paths.get(initialLogFile.getPath()));
                                    lines
                                    .skip(totalLines)
                                    .forEach(line -> stringBuffer.append(line).append("\n"));
                                    recentLogOutput = stringBuffer.toString();
                                } catch (Exception e) {
                                    StartUtil.printErrStr("PGSQLStartupHandler :: writeStartPGSQLLogs() :: Exception when getting the pgsql log by skipping the older log lines : " + e.getMessage());
                                    e.printStackTrace();
                                }finally{
                                    if (lines != null) {
                                        lines.close();
                                    }
                                }
                            }
                        } else {
                            try {
                                latestLogOutput = getLatestLogOutput(latestLogFile);
                                recentLogOutput = latestLogOutput.toString();
                            } catch(Exception e) {
                                StartUtil.printErrStr("PGSQLStartupHandler :: writeStartPGSQLLogs() :: Exception when getting the whole pgsqllog from "+ latestLogFile.getName() + " : " + e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The checkpoint failure is left for checkFailureCases, which maps it to code 1005
                // and shows its own page. Every other failure reaches the trace page, which ends
                // the JVM.
                if(!recentLogOutput.isEmpty() && recentLogOutput.contains("could not locate a valid checkpoint record")) {
                    return;
                }
                showPgsqlTraceInErrorPage(exitValue, logMsgFromOutBuff, logMsgFromErrBuff, recentLogOutput);
            } else {
                // A zero exit is confirmed both by a pid file or process and by pg_isready. If
                // either check fails, the problem is only recorded and the method does not exit
                // here.
                if (isPostgresRunning() && checkPg_isready() == 0) {
                    StartUtil.printStr("PGSQLStartupHandler :: writeStartPGSQLLogs():: Postgres server started successfully by using pg_ctl utility after "+timeTaken+" ms ");
                } else {
                    StartUtil.printStr("PGSQLStartupHandler :: writeStartPGSQLLogs():: Postgres server not started using pg_ctl utility. Time taken :" + timeTaken + " ms ");
                    AMErrorPage.writeStartupPgAction("PGSQLStartupHandler.writeStartPGSQLLogs() : Postgres not started. TimeTaken : "+timeTaken+"ms");
                }
            }
        } catch (Exception ex) {
            StartUtil.printErrStr("PGSQLStartupHandler :: writeStartPGSQLLogs() :: Exception while writing PGSQL Logs ::" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Builds an HTML trace with up to three sections, each added only if its text is not blank,
     * and ends with the exit code. For example, output "waiting for server to start....done" is
     * shown as "waiting for server to start.....<br>done".
     */
    private void showPgsqlTraceInErrorPage(int exitValue, String outBuff, String errBuff, String pgsqlLog) {
        try {
            String logToDisplay = "<b>Log Trace</b>" + (outBuff.trim().length() > 0 ? ("<br><br><b style=\"color: SkyBlue;\">Output log from Postgres startup :</b><br>" + outBuff.replace("\n", "<br>").replaceAll("(waiting for server to start\\.+)", "waiting for server to start.....<br>")) : "")
                    + (errBuff.trim().length() > 0 ? ("<br><br><b style=\"color: SkyBlue;\">Error log from Postgres startup :</b><br>" + errBuff.replace("\n", "<br>").replace("Examine the log output.", "<br>Examine the log output.")) : "")
                    + (pgsqlLog.trim().length() > 0 ? ("<br><br><b style=\"color: SkyBlue;\">Logs from pgsql_log directory :</b><br>" + pgsqlLog.replace("\n", "<br>")) : "") + "<br><br><b style=\"color: SkyBlue;\">Exit Code : </b>" + exitValue;
            String hostName = Constants.getAppHostName();
            // The plain-text record replaces the host name with "HOSTNAME" in every part. It is
            // written to the startup action file before that file is passed to the upload call.
            AMErrorPage.writeStartupPgAction(
                    "Database Type: " + System.getProperty("am.dbserver.type") + " :: Problem in starting or connecting to database. ExitCode : " + exitValue
                    + (outBuff.trim().length() > 0 ? (" OUTBUFF:" + outBuff.replace(hostName, "HOSTNAME")) : "")
                    + (errBuff.trim().length() > 0 ? (" ERRBUFF:" + errBuff.replace(hostName, "HOSTNAME")) : "")
                    + (pgsqlLog.trim().length() > 0 ? (" PGLOG:" + pgsqlLog.replace(hostName, "HOSTNAME")) : ""));
            new METrackerStartupErrorUploads().uploadsToMetracker(AMErrorPage.STARTUP_PG_LOGACTION_FILE);
            String heading = "Problem in starting or connecting to database";
            AMErrorPage.openPageWithLogs(heading, "",logToDisplay, "pgsql_log");
            StartUtil.printStr("PGSQL startup failure: " + heading);
            AMErrorPage.updateAPMStartupDetailsFile(heading);
            // Reached only after the page is opened and the details file is updated, so the
            // user-facing records exist before the JVM stops.
            terminateApm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pg_ctl arguments are built as separate list items rather than one shell string. The -o
     * value passes the port option to the server, for example "-p5432". Any action other than
     * start or stop adds no subcommand. The local filePath and dataDir shadow the static fields.
     */
    private Process executePGSQLAction(String action) throws IOException {
        ArrayList<String> command = null;
        Process p = null;
        String filePath = pgsqlPath + File.separator + "bin" + File.separator + "pg_ctl";
        String dataDir = pgsqlPath + File.separator + "data" + File.separator + "amdb";
        File pgCtlFile = new File(filePath);
        command = new ArrayList<>();
        command.add(pgCtlFile.getCanonicalPath());
        command.add("-D");
        command.add(dataDir);
        command.add("-o");
        command.add("\"-p"+pgPort+"\"");
        if("start".equals(action)) {
            command.add(action);
        } else if ("stop".equals(action)) {
            command.add(action);
            command.add("-s");
            command.add("-m");
            command.add("fast");
        }
        p = executeCommand(command);
        return p;
    }

    /**
     * stderr is merged into stdout, and the started process is returned without waiting for it to
     * finish.
     */
    private Process executeCommand(ArrayList<String> command) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        Process p = builder.start();
        return p;
    }

    /**
     * Runs the script by a relative path with a limit of 300, and logs its output and error
     * streams.
     */
    private void invokeInitPGSQL() {
        List<String> scriptArgs = new ArrayList<String>();
        scriptArgs.add("bin/initPGSQLDB.sh");
        ProcessBuilderUtil pbu = new ProcessBuilderUtil("/bin/sh", scriptArgs, null, 300);
        pbu.runProcess();
        String result = pbu.getOutputBuff().toString();
        StartUtil.printStr("StartServer : main() : initPGSQLDB.sh : InputStream ===================>\n"+result);
        String error = pbu.getErrorBuff().toString();
        StartUtil.printStr("StartServer : main() : initPGSQLDB.sh : ErrorStream ===================>\n"+ error);
    }

    /**
     * Returns 1005 when the checkpoint message appears in recentLogOutput and -1 otherwise; -1
     * means no known failure.
     */
    private int getErrorCodeOfPGSQLFailureCases(){
        int errorCode = -1;
        if (recentLogOutput.contains("could not locate a valid checkpoint record")) {
            errorCode = PGSQL_RECORD_NOT_FOUND;
        }
        return errorCode;
    }

    /**
     * Reads the whole log file on its own thread and reports completion through done under obj.
     */
    private class WriteLogsOutput extends Thread {
        BufferedReader buff = null;
        StringBuilder logOutput = null;
        /**
         * Written and read only while holding obj, which makes the change visible to the waiting
         * thread.
         */
        boolean done = false;

        public WriteLogsOutput(BufferedReader buff, StringBuilder logOutput) {
            this.buff = buff;
            this.logOutput = logOutput;
        }

        @Override
        public void run() {
            String line = "";
            try {
                while((line = buff.readLine()) != null ) {
                    // Each line is followed by the platform line separator, so the returned text
                    // uses system line endings whatever the file contains.
                    logOutput.append(line);
                    logOutput.append(System.lineSeparator());
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }finally {
                if (buff != null) {
                    try{
                        buff.close();
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The flag and notify come after the read and close, so the waiter sees the complete
            // output, and a waiter that comes late sees the flag and does not wait.
            synchronized(obj) {
                done = true;
                obj.notify();
            }
        }
    }
}
