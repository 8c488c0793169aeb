/*
 * Builds a support bundle: createSupportZip runs a fixed series of collectors that write install
 * details, monitor, agent and database statistics, a thread dump, command output, copied
 * configuration and performance-query results under the logs directory. It then zips that
 * directory, masked through LogMasking when asked, and gzips the ZIP into the support folder.
 * Collectors that query the database share the static con from getDBConnection and call
 * releasePooledDBConnection when done. main sets commandPrompt, which swaps the pool for a direct
 * JDBC connection built from database_params.conf. Failures reach the run logger, a SIF log file
 * named by a system property, and the console. Separate UI helpers return query results, a health
 * report and thresholds.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.utilities.file.FileUtils;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains utils to create the support file (zip file)
 */
public class SupportZipUtil {
    /**
     * Timing figures printed by getMonitorsDetails. -1 marks a figure that was never set. The
     * combined first log line always shows all four values, and each one also gets its own line
     * with an ms suffix once it differs from -1.
     */
    public static long dcMaxTime = -1l, archiveTimetaken = -1l, cleanupTimetaken = -1l;
    /**
     * Follows the same -1 convention; getMonitorsDetails adds a Maxtime Resource line only when
     * this holds another value.
     */
    public static int maxTimeResource = -1;
    /**
     * Overwritten by every getFileName call. During createSupportZip the later collectors call
     * getFileName for systeminfo_, PerformanceOutput_ and CSV names, so after a run this holds the
     * last of those names, not necessarily the support file name.
     */
    public static String latestFileName = "";
    /**
     * Connection shared by the database collectors. getDBConnection hands it out again while it is
     * open, and releasePooledDBConnection clears it only for exclusively borrowed pool
     * connections. In command-line mode it stays set, so consecutive collectors reuse the same
     * direct connection.
     */
    private static Connection con = null;
    private static boolean amConnection = true;
    /**
     * Set to true only by main. It makes getDBConnection skip the pool, turns
     * releasePooledDBConnection into a no-op, selects generateUrlThreadDump for the thread dump,
     * and skips the CPU and memory check.
     */
    private static boolean commandPrompt = false;
    /**
     * Extensions, without the dot, of files that zipDirectories and zipFallbackFiles leave out; a
     * file matches when its name ends with a dot plus the extension. The java.util.logging
     * FileHandler used by initLogger keeps a .lck file beside each open log, and this entry keeps
     * such files out of the archive.
     */
    private static List<String> excludeList = new ArrayList<>(Arrays.asList("lck"));//No I18N
    /**
     * Logs root used as a plain string prefix: code appends debug, diagnostics or file names
     * directly, so the value is expected to end with a separator, as the ../logs/ default does.
     * main replaces it with am.log.dir.
     */
    private static String logsDirectory = Constants.logsDirectory;
    /**
     * Home paths are relative to the process working directory: AM_HOME is its parent and OPM_HOME
     * its grandparent, where copyFiles looks for the host product's configuration when isPlugin is
     * set.
     */
    private static final String AM_HOME = ".." + File.separator;//No I18N
    private static final String OPM_HOME = ".." + File.separator + ".." + File.separator; //No I18N
    /**
     * When false, createSupportZip still runs every collector but skips the folder, ZIP and GZIP
     * steps, and the returned path is still composed from the expected .zip.gz name. main reads
     * this from am.createSupportZipFile.
     */
    private static boolean createSupportZipFile = true;
    /**
     * Cached build number. -1 means not yet loaded, so getBuildNumber retries the parse on every
     * call until one succeeds, and getFileName embeds -1 in the meantime.
     */
    private static int buildNumber = -1;
    /**
     * Size cap in bytes, 5 × 1024 × 1024 × 1024. getFileSize stops visiting further directory
     * entries once its running total passes it.
     */
    public static final long SUPPORT_FILE_LIMIT = 5368709120L;
    public static final String SUPPORT_FILE_UPLOAD = "https://uploads.example/upload_file/"; //NO I18N
    /**
     * Element tag names looked up in PerformanceQueries.xml. The database-specific tag is chosen
     * from am.dbserver.type, with PGSQL for any value other than mssql or mysql, and the
     * COMMONQUERIES block runs after it.
     */
    private static final String COMMONQUERIESTAGNAME = "COMMONQUERIES"; //No I18N
    private static final String PGSQL = "PGSQL";//No I18N
    private static final String MSSQL = "MSSQL";//No I18N
    private static final String MYSQL = "MYSQL"; //NO I18N
    /**
     * Initialised from PluginUtil when the class loads; main overwrites it from whether either
     * startup properties file it checks exists two levels above the working directory. copyFiles
     * uses it for host configuration files, the plugin license and the PostgreSQL data location.
     */
    private static boolean isPlugin = PluginUtil.isPlugin();
    /**
     * Produces HH:mm:ss:SSS, the literal ]|[ and MM-dd-yyyy. writeSIFLog wraps the result in
     * brackets, which yields a [time]|[date] prefix matching the one initLogger's formatter
     * writes.
     */
    private static final DateTimeFormatter LOG_TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss:SSS']|['MM-dd-yyyy"); // No I18N
    /**
     * System property holding the SIF log path. writeSIFLog writes nothing while it is unset or
     * blank; main sets it before createSupportZip and clears it in its finally block.
     */
    private static final String SIF_LOG_FILE_PATH_KEY = "am.sif.logfile.path"; // No I18N
    /**
     * main sets this to false, so a command-line run only prints a notice from
     * invokeSummaryFileCreation instead of building the summary report.
     */
    private static boolean triggerSummaryReport = true;
    /**
     * volatile so the double-checked initialisation in getFallbackSupportLogger publishes a fully
     * built logger to other threads.
     */
    private static volatile Logger fallbackSupportLogger;
    /**
     * Ensures main prints the database-loading console message at most once per JVM.
     */
    private static boolean dbUnavailableConsoleNotified = false;

    /**
     * Lazily creates the logger used by the logSupportIssue overloads that take no logger. The
     * first choice writes to SupportZipUtil.txt in the debug folder through getLogger. If that
     * throws, a plain logger with parent handlers disabled is used instead, and the SIF log
     * records why.
     */
    private static Logger getFallbackSupportLogger() {
        if (fallbackSupportLogger == null) {
            synchronized (SupportZipUtil.class) {
                if (fallbackSupportLogger == null) {
                    try {
                        fallbackSupportLogger = getLogger("SupportZipUtil"); // No I18N
                    } catch (Exception loggerException) {
                        fallbackSupportLogger = Logger.getLogger(SupportZipUtil.class.getName() + ".fallback"); // No I18N
                        fallbackSupportLogger.setUseParentHandlers(false);
                        writeSIFLog("SupportZipUtil :: Unable to initialize normal logger. Using fallback logger. Cause: " // No I18N
                                + getRootCauseMessage(loggerException)); // No I18N
                    }
                }
            }
        }
        return fallbackSupportLogger;
    }

    /**
     * Whitelist for reading and writing Startup.properties. The six names containing PERCENTAGE
     * must be between 1 and 100 in updateHealthCheckThresholds; the other four only need to be at
     * least 1.
     */
    private static final List<String> THRESHOLD_PROPERTY_KEYS = Arrays.asList(
            "CPU_THRESHOLD_PERCENTAGE",
            "MEMORY_THRESHOLD_PERCENTAGE",
            "HIGH_SPIKE_THRESHOLD_COUNT",
            "REQUEST_EXECUTION_TIME_THRESHOLD_IN_SEC",
            "QUERY_EXECUTION_TIME_THRESHOLD_IN_SEC",
            "MONITOR_LOAD_PERCENTAGE_THRESHOLD",
            "MONITOR_POLLING_STOPS_PERCENTAGE_THRESHOLD",
            "PROCESS_MEMORY_THRESHOLD_PERCENTAGE",
            "PROCESS_CPU_THRESHOLD_PERCENTAGE",
            "TABLE_MAX_SIZE_THRESHOLD_IN_GB"
    ); //No I18N

    /**
     * Seconds passed to Connection.isValid in getPerformanceQueryOutputForUI before a pooled
     * connection is replaced.
     */
    private static final int CONNECTION_VALIDATION_TIMEOUT_SEC = 5; //No I18N

    /**
     * Main
     *
     * @param args
     */
    public static void main(String args[]) throws Exception {
        // The stream is closed in the finally block. An exception outside the inner catches, such
        // as one from loading AMServer.properties, leaves main after that finally, so System.exit
        // is not reached.
        FileInputStream amfis = null;
        String sifLogFilePath = null;
        // Set first so every database access during the run goes through the direct JDBC path in
        // getDBConnection rather than the connection pool.
        commandPrompt = true;
        Properties amprops = new Properties();
        try {
            try {
                // Default root relative to the working directory, read later wherever
                // webnms.rootdir is used; a value already supplied on the command line is kept.
                if (System.getProperty("webnms.rootdir") == null) {
                    System.setProperty("webnms.rootdir", AM_HOME + "working");
                }

            } catch (Exception e) {
                StartUtil.printErrStr("SupportZipUtil.main() :: Exception while setting webnms.rootdir : " + e.getMessage()); //No I18N
                e.printStackTrace();
            }
            triggerSummaryReport = false;

            amfis = new FileInputStream(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.AM_HOME_CONF, AM_HOME + "conf" + File.separator + "AMServer.properties", true));//No I18N
            amprops.load(amfis);
            // am.log.dir wins when present. The value is then checked through AMSecurityUtil, and
            // any exception from that check resets it to ../logs/ before it is published to
            // Constants.
            logsDirectory = amprops.getProperty("am.log.dir", "../logs/");//No I18N
            try {
                AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory, true);
            } catch (Exception e) {
                logsDirectory = "../logs/";
                StartUtil.printErrStr("SupportZipUtil.main() :: Exception while getting logs folder : " + e.getMessage()); //No I18N
                e.printStackTrace();
            }
            Constants.logsDirectory = logsDirectory;

            createSupportZipFile = Boolean.parseBoolean(amprops.getProperty("am.createSupportZipFile", "true"));//No I18N
            // These system properties drive later choices. am.dbserver.type selects file name
            // parts, copied database files, statistics queries and the JDBC driver, and serverType
            // adds admin_ or managed_ to generated file names.
            System.setProperty("am.dbserver.type", amprops.getProperty("am.dbserver.type", "pgsql"));
            System.setProperty("serverType", amprops.getProperty("am.server.type", "NORM"));
            // N.A counts as absent; otherwise the value is converted with
            // AMSecurityUtil.parseLongtoStr before being passed to EnterpriseUtil.
            if (amprops.getProperty("am.server.startresidrange") != null && !"N.A".equals(amprops.getProperty("am.server.startresidrange"))) {
                EnterpriseUtil.setDistributedStartResourceId(AMSecurityUtil.parseLongtoStr(amprops.getProperty("am.server.startresidrange")));
            }

            StartUtil.printStr("\n Zipping the log files. Please wait for some time... "); //No I18N
            // Named after the system properties are set, so the name carries OS, database and
            // server-type parts, for example
            // meam_logs_lin_pgsql_<build>_<Mon>_<day>_<year>_<h>_<m>_<s>.
            String meamFileName = getFileName("meam_logs_");
            // Absolute working directory plus two parent steps; both startup-file locations below
            // are resolved from it.
            String opmHome = new StringBuilder(
                    new File("").getAbsolutePath().toString())
                    .append(File.separator)
                    .append("..")
                    .append(File.separator)
                    .append("..")
                    .append(File.separator)
                    .toString();
            String opmNewStartUpProps = new StringBuilder(opmHome)
                    .append("conf")
                    .append(File.separator)
                    .append("OpManager")
                    .append(File.separator)
                    .append("OpManagerStartUp.properties")
                    .toString();

            String opmOldStartUpProps = new StringBuilder(opmHome)
                    .append("conf")
                    .append(File.separator)
                    .append("OpManagerStartUp.properties")
                    .toString();

            // The nested location is checked first, and the conf-level one only when it is absent;
            // either one switches on plugin handling in copyFiles.
            isPlugin = new File(opmNewStartUpProps).exists();

            if (!isPlugin) {
                isPlugin = new File(opmOldStartUpProps).exists();
            }


            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss"); // No I18N
            // A timestamp with second resolution gives each run's SIF log its own name, of the
            // form SIF_<dd>_<MMM>_<yyyy>_<HH>_<mm>_<ss>.txt.
            String sifLogFileName = "SIF_" + sdf.format(date) + ".txt";

            // This log sits under ./logs relative to the working directory, not under
            // logsDirectory. The canonical path is stored so later writes do not depend on
            // relative resolution.
            String fileDirectory = "." + File.separator + "logs" + File.separator + sifLogFileName;
            File sifLogOutFile = new File(fileDirectory);
            sifLogFilePath = sifLogOutFile.getCanonicalPath();

            System.setProperty(SIF_LOG_FILE_PATH_KEY, sifLogFilePath);

            String file = null;
            try {
                // createSupportZip returns null after logging its own IOExceptions; other
                // exceptions arrive in the catch below.
                file = createSupportZip("Creating support from command prompt. ", meamFileName); //No I18N
                if (file != null && createSupportZipFile) {
                    // The returned path starts with /working/support/, so prefixing AM_HOME and
                    // canonicalising gives the absolute location of the .zip.gz file.
                    StartUtil.printStr("\n A support information file has been created and is located in " + new File(AM_HOME + file).getCanonicalPath()); //No I18N
                }

            } catch (Exception e) {
                // Failures that classifyMaskedFailure files under DB loading get a short console
                // notice, printed once thanks to dbUnavailableConsoleNotified. All others are
                // logged with their root cause through the fallback logger, the SIF log and the
                // console.
                if ("DB loading".equalsIgnoreCase(classifyMaskedFailure(e))) {
                    if (!dbUnavailableConsoleNotified) {
                        StartUtil.printErrStr("Error occurred while loading database. Check the database connection."); // No I18N
                        StartUtil.printErrStr("No masked zip folder is created."); // No I18N
                        dbUnavailableConsoleNotified = true;
                    }
                } else {
                    logSupportIssue("Error occured while creating support zip file : " + e.getMessage(), e); //No I18N
                }
            }
        } finally {
            if (amfis != null) {
                try {
                    amfis.close();
                } catch (Exception e) {
                }
            }

            // Cleared so writeSIFLog calls made after this point write nothing.
            if (sifLogFilePath != null) {
                System.clearProperty(SIF_LOG_FILE_PATH_KEY);
            }
        }
        // Exits with status 0 whatever happened inside the inner try, terminating the JVM even if
        // non-daemon threads are still running.
        System.exit(0);
    }

    /**
     * Probes the upload host by building an HTTPRequest from the host, port and scheme of
     * SUPPORT_FILE_UPLOAD and sending it through URLDatacollectorUtil with a 7000 ms connection
     * timeout. It returns true whenever any response object comes back, without inspecting it. A
     * null response or any exception, including a malformed URL, gives false after the stack trace
     * is printed.
     */
    public static boolean checkProxyConfigured() {
        try {

            HTTPResponse rsp = null;
            URL urlObj = new URL(SUPPORT_FILE_UPLOAD);
            boolean isHttps = "https".equalsIgnoreCase(urlObj.getProtocol());//No I18N
            HTTPRequest httpRequest = new HTTPRequest(urlObj.getHost(), urlObj.getPort(), isHttps);

            httpRequest.setFormSubmissionData("G");    //No I18N
            URLDatacollectorUtil urlDCUtil = new URLDatacollectorUtil();
            urlDCUtil.setConnectionTimeout(7000);
            rsp = urlDCUtil.getResponse(httpRequest);

            if (rsp != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a java.util.logging logger named SupportZipUtil plus the file name, attaching an
     * appending FileHandler only when the logger has no handlers yet. Repeat calls for the same
     * name reuse that handler. Because only the file name forms the logger name, the same file
     * name in another directory gets the logger and file of the first call. Handler failures are
     * printed and the logger is returned anyway.
     */
    private static Logger initLogger(String filePath) {
        String loggerName = "SupportZipUtil." + new File(filePath).getName(); //No I18N
        Logger LOGGER = Logger.getLogger(loggerName);

        try {
            if (LOGGER.getHandlers().length == 0) {
                Handler handler = new FileHandler(filePath, true);
                // Each record becomes one line: [HH:MM:SS:mmm]|[MM-DD-YYYY]|[logger name]|[level]:
                // message|, then the thrown exception's toString when there is one, then a line
                // separator.
                handler.setFormatter(new SimpleFormatter() {
                    @Override
                    public String format(LogRecord record) {
                        String throwable = "";
                        if (record.getThrown() != null) {
                            throwable = record.getThrown().toString().trim();
                        }
                        return String.format("[%tT:%1$tL]|[%1$tm-%1$td-%1$tY]|[%2$s]|[%3$s]: %4$s|%5$s%n", new Date(record.getMillis()), record.getLoggerName(), record.getLevel().getLocalizedName(), record.getMessage(), throwable); //No I18N
                    }
                });
                LOGGER.addHandler(handler);

            }
            // Stops records from also reaching the root logger's console handler.
            LOGGER.setUseParentHandlers(false);
        } catch (Exception exception) {
            StartUtil.printStr("SupportZipUtil: initLogger() :: Unable to initialize logger: " + exception.getMessage()); //No I18N
            exception.printStackTrace();
        }

        return LOGGER;
    }

    /**
     * LogManager.reset removes and closes the handlers of every logger in the JVM, not only this
     * class's loggers. After it, initLogger sees no handlers and attaches a new FileHandler for
     * the same name.
     */
    private static void resetLogger() {
        try {
            LogManager.getLogManager().reset();
        } catch (Exception exception) {
            StartUtil.printStr("SupportZipUtil: resetLogger() :: Unable to remove handler for logger: " + exception.getMessage()); //No I18N
            exception.printStackTrace();
        }
    }

    /**
     * Skips the write when logger is null; every record goes out at INFO level.
     */
    private static void logMessage(Logger logger, String msg) {
        if (logger != null) {
            logger.log(Level.INFO, msg);
        }
    }

    /**
     * Sends one message to three places: the given logger, the SIF log file when its property is
     * set, and standard error through StartUtil unless the message is blank.
     */
    private static void logSupportIssue(Logger logger, String message) {
        logMessage(logger, message);
        writeSIFLog(message);
        printFailureToConsole(message);
    }

    /**
     * Appends the trimmed root cause. For example, the message Copy failed with an IOException
     * caused by one saying No space left on device becomes Copy failed Cause: No space left on
     * device.
     */
    private static void logSupportIssue(Logger logger, String message, Throwable throwable) {
        StringBuilder builder = new StringBuilder(message);
        String rootCause = getRootCauseMessage(throwable);
        if (rootCause != null && !rootCause.trim().isEmpty()) {
            builder.append(" Cause: ").append(rootCause.trim()); // No I18N
        }
        logSupportIssue(logger, builder.toString());
    }

    /**
     * Same three sinks as the logger overload, with the lazily created fallback logger in place of
     * a per-run logger.
     */
    private static void logSupportIssue(String message) {
        getFallbackSupportLogger().log(Level.INFO, message);
        writeSIFLog(message);
        printFailureToConsole(message);
    }

    private static void logSupportIssue(String message, Throwable throwable) {
        StringBuilder builder = new StringBuilder(message);
        String rootCause = getRootCauseMessage(throwable);
        if (rootCause != null && !rootCause.trim().isEmpty()) {
            builder.append(" Cause: ").append(rootCause.trim()); // No I18N
        }
        logSupportIssue(builder.toString());
    }

    /**
     * Null or whitespace-only messages print nothing.
     */
    private static void printFailureToConsole(String message) {
        if (message == null || message.trim().isEmpty()) {
            return;
        }
        StartUtil.printErrStr(message);
    }

    /**
     * Runs the process with System.out and System.err pointed at an in-memory buffer, so whatever
     * ProcessBuilderUtil prints stays off the console; the streams are restored in finally even
     * when runProcess throws. Captured non-blank lines are trimmed, prefixed with
     * ProcessBuilderUtil :: and written to the SIF log as one entry. The process result is
     * returned unchanged.
     */
    private static boolean runProcessSilently(ProcessBuilderUtil processBuilderUtil) {
        PrintStream originalOut = System.out;
        PrintStream originalErr = System.err;
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        PrintStream silentStream = new PrintStream(sink);
        try {
            System.setOut(silentStream);
            System.setErr(silentStream);
            return processBuilderUtil.runProcess();
        } finally {
            System.setOut(originalOut);
            System.setErr(originalErr);
            silentStream.close();
            String capturedOutput = sink.toString();
            if (capturedOutput != null && !capturedOutput.trim().isEmpty()) {
                StringBuilder captured = new StringBuilder();
                for (String line : capturedOutput.split("\n")) { //No I18N
                    if (line != null && !line.trim().isEmpty()) {
                        if (captured.length() > 0) {
                            captured.append(System.lineSeparator());
                        }
                        captured.append("ProcessBuilderUtil :: ").append(line.trim()); //No I18N
                    }
                }
                if (captured.length() > 0) {
                    writeSIFLog(captured.toString());
                }
            }
        }
    }

    /**
     * static synchronized, so it shares the class monitor with createSupportZip and the
     * fallback-logger initialiser; lines from different threads do not interleave, and reentrancy
     * lets createSupportZip call it. A line reads [time]|[date]|[SIF_CREATION]|[INFO]|[thread id]:
     * message|, written as UTF-8 and flushed. Write errors are ignored.
     */
    private static synchronized void writeSIFLog(FileOutputStream outStream, String message) { // No I18N
        try {
            if (outStream != null) {
                String formattedMessage = "[" + LOG_TIME_FORMAT.format(LocalDateTime.now()) + "]|[SIF_CREATION]|[INFO]|["
                        + Thread.currentThread().getId() + "]: " + message + "|" + System.lineSeparator();

                outStream.write(formattedMessage.getBytes(StandardCharsets.UTF_8));
                outStream.flush();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the file in append mode for each message and closes it again, so nothing stays open
     * between calls. A null message, a missing path property or any I/O error means nothing is
     * written.
     */
    public static void writeSIFLog(String message) {
        if (message == null) {
            return;
        }

        String sifLogFilePath = System.getProperty(SIF_LOG_FILE_PATH_KEY);

        if (sifLogFilePath == null || sifLogFilePath.trim().isEmpty()) {
            return;
        }

        try (FileOutputStream outStream = new FileOutputStream(sifLogFilePath, true)) {
            writeSIFLog(outStream, message);
        } catch (Exception e) {
        }
    }

    /**
     * Walks getCause to the innermost throwable and returns its trimmed message. If that message
     * is null or blank, it falls back to the outer throwable's toString, or to an empty string for
     * null input. For example, a RuntimeException saying wrap whose cause is an IOException with
     * no message yields java.lang.RuntimeException: wrap.
     */
    public static String getRootCauseMessage(Throwable throwable) {
        Throwable last = throwable;
        Throwable current = throwable;
        while (current != null) {
            last = current;
            current = current.getCause();
        }
        if (last != null && last.getMessage() != null && !last.getMessage().trim().isEmpty()) {
            return last.getMessage().trim();
        }
        return throwable != null ? throwable.toString() : ""; //No I18N
    }

    /**
     * Maps a failure to a phase label by searching messages from the outermost throwable inward,
     * lower-cased with Locale.ENGLISH. Groups are tried in order: DB, regex, mapping, file, ZIP;
     * the first throwable that matches decides. A wrapper saying Regex parsing error around an
     * IOException saying Unable to create ZIP output stream gives regex parsing. No match gives
     * masked SIF generation. main and createSupportZip compare the result with DB loading.
     */
    private static String classifyMaskedFailure(Throwable throwable) {
        Throwable current = throwable;
        while (current != null) {
            String message = current.getMessage();
            if (message != null) {
                String lowerMessage = message.toLowerCase(Locale.ENGLISH);
                if (lowerMessage.contains("db connection failed during masking initialization") // No I18N
                        || lowerMessage.contains("unable to create db connection") // No I18N
                        || lowerMessage.contains("db connection unavailable")) { // No I18N
                    return "DB loading"; // No I18N
                }
                if (lowerMessage.contains("regex configuration loading failed")
                        || lowerMessage.contains("unable to parse masking configuration")
                        || lowerMessage.contains("regex parsing")) {
                    return "regex parsing";
                }
                if (lowerMessage.contains("no masking entries loaded")) {
                    return "mapping validation";
                }
                if (lowerMessage.contains("failed to create masking temp folder")
                        || lowerMessage.contains("logs directory not found")
                        || lowerMessage.contains("temporary files")) {
                    return "file masking";
                }
                if (lowerMessage.contains("unable to create zip output stream")
                        || lowerMessage.contains("zip write")
                        || lowerMessage.contains("unable to add file to zip")
                        || lowerMessage.contains("unable to add directory to zip")
                        || lowerMessage.contains("gzip creation failed")) {
                    return "ZIP creation";
                }
            }
            current = current.getCause();
        }
        return "masked SIF generation";
    }

    /**
     * The message part is the exception's own trimmed text, or the root-cause text when that is
     * blank, and the root cause is appended only when it differs. A lone RuntimeException saying
     * No masking entries loaded gives ...failed during mapping validation. No masking entries
     * loaded, with no Root cause part.
     */
    private static String buildMaskedSifFailureMessage(Throwable maskingException) {
        String phase = classifyMaskedFailure(maskingException);
        String message = maskingException != null && maskingException.getMessage() != null && !maskingException.getMessage().trim().isEmpty()
                ? maskingException.getMessage().trim()
                : getRootCauseMessage(maskingException);
        StringBuilder builder = new StringBuilder("SupportZipUtil.createSupportZip() :: Masked SIF generation failed during ") // No I18N
                .append(phase)
                .append('.');
        if (message != null && !message.trim().isEmpty()) {
            builder.append(' ').append(message.trim()); //No I18N
        }
        String rootCause = getRootCauseMessage(maskingException);
        if (rootCause != null && !rootCause.trim().isEmpty() && !rootCause.trim().equals(message)) {
            builder.append(" Root cause: ").append(rootCause.trim()); //No I18N
        }
        return builder.toString();
    }

    /**
     * Case-insensitive substring test over the whole cause chain. No space left on device matches
     * through no space, and the longer Windows wording is also caught by not enough space.
     */
    public static boolean isDiskSpaceFailure(Throwable throwable) {
        Throwable current = throwable;
        while (current != null) {
            String message = current.getMessage();
            if (message != null) {
                String lowerMessage = message.toLowerCase(Locale.ENGLISH);
                if (lowerMessage.contains("no space")
                        || lowerMessage.contains("disk full")
                        || lowerMessage.contains("insufficient storage")
                        || lowerMessage.contains("there is not enough space on the disk")
                        || lowerMessage.contains("not enough space")) {
                    return true;
                }
            }
            current = current.getCause();
        }
        return false;
    }

    /**
     * Creates the support file and returns its download link
     *
     * @param messageToSupport
     * @param fileName
     * @throws Exception
     */
    public static synchronized String createSupportZip(String messageToSupport, String fileName) throws Exception {
        return createSupportZip(messageToSupport, fileName, false);
    }

    /**
     * Runs the collectors. When createSupportZipFile is set, it then zips the logs tree into a
     * temporary ZIP under the working folder, gzips it into the support folder and deletes the
     * intermediate ZIP. Returns /working/support/<name>.zip.gz, with _masked before .zip.gz for
     * masked runs, or null when an IOException reaches the outer catch; other exceptions
     * propagate. static synchronized, so runs are serialised on the class.
     */
    public static synchronized String createSupportZip(String messageToSupport, String fileName, boolean masked) throws Exception {
        long sifStart = System.currentTimeMillis();
        String downLoadLink = "/working/support/";
        FileInputStream in = null;
        // Per-run log at logsDirectory/debug/<fileName>.txt. It lies inside the tree zipped below,
        // so everything the collectors log here ends up in the archive.
        Logger LOGGER = getLogger(fileName);
        try {
            // Collectors run before any archiving so their files already exist under logsDirectory
            // when it is zipped. Each handles its own failures inside its body, leaving a gap in
            // the report rather than aborting the run.
            getBasicInformation(LOGGER, messageToSupport, fileName);
            getMonitorsDetails(LOGGER, fileName);
            getRUMAgentDetails(LOGGER, fileName);
            getEUMAgentDetails(LOGGER, fileName);
            getDBDetails(LOGGER, fileName);
            getThreadDumpDetails();
            getSystemInformation();
            // Copies configuration and database files into logsDirectory/debug; it must run before
            // the zip step for them to be included.
            copyFiles();
            getPerformanceQueryOutput();
            // Runs only outside command-line mode and writes through the same run logger.
            getCPUandMemoryPerformance(LOGGER);
            // Both names come from the incoming base name. The base meam_logs_A gives
            // meam_logs_A.zip.gz as output and meam_logs_A.zip as the intermediate ZIP, whose
            // folder becomes temp_meam_logs_A.zip.
            String outFilename = fileName + ".zip.gz";//No I18N
            fileName += ".zip";//No I18N
            File newPatch = null;
            if (createSupportZipFile) {
                // Each folder step accepts an existing directory and creates a missing one. An
                // existing plain file or a failed mkdirs becomes a logged IOException, which the
                // outer catch turns into a null result.
                File supportDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.SUPPORT_FOLDER, ".", false);//No I18N
                if (supportDir.exists() && !supportDir.isDirectory()) {
                    logSupportIssue(LOGGER, "Failed to create support temp folder: " + supportDir.getAbsolutePath());
                    throw new IOException("Failed to create support temp folder: " + supportDir.getAbsolutePath());
                }
                if (!supportDir.exists() && !supportDir.mkdirs()) {
                    logSupportIssue(LOGGER, "Failed to create support temp folder: " + supportDir.getAbsolutePath());
                    throw new IOException("Failed to create support temp folder: " + supportDir.getAbsolutePath());
                }

                // When a Patch folder exists, its logs subfolder is copied into
                // logsDirectory/Patch so the archive picks it up, and the copy is deleted again
                // after zipping. A copy failure gets a special log message when it looks like a
                // full disk, and is rethrown either way.
                File Patch = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PATCH_FOLDER, ".", false);
                if (Patch.exists()) {
                    newPatch = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, "Patch", false);
                    if (newPatch.exists() && !newPatch.isDirectory()) {
                        logSupportIssue(LOGGER, "Failed to create support temp folder: " + newPatch.getAbsolutePath());
                        throw new IOException("Failed to create support temp folder: " + newPatch.getAbsolutePath());
                    }
                    if (!newPatch.exists() && !newPatch.mkdirs()) {
                        logSupportIssue(LOGGER, "Failed to create support temp folder: " + newPatch.getAbsolutePath());
                        throw new IOException("Failed to create support temp folder: " + newPatch.getAbsolutePath());
                    }
                    StartUtil.printStr("Patch file copy from location " + Patch.getAbsolutePath() + " to location " + newPatch.getAbsolutePath()); //No I18N
                    try {
                        FileUtils.copyDirectory(Patch.getAbsolutePath() + File.separator + "logs", newPatch.getAbsolutePath());//No I18N
                    } catch (Exception copyException) {
                        if (isDiskSpaceFailure(copyException)) {
                            logSupportIssue(LOGGER, "Insufficient disk space while creating masking temporary files. Source: "
                                    + Patch.getAbsolutePath() + ", Target: " + newPatch.getAbsolutePath(), copyException);
                        }
                        throw copyException;
                    }
                }
                String directoryName = "temp_" + fileName;
                File tempDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, directoryName, false);
                if (tempDir.exists() && !tempDir.isDirectory()) {
                    logSupportIssue(LOGGER, "Failed to create support temp folder: " + tempDir.getAbsolutePath());
                    throw new IOException("Failed to create support temp folder: " + tempDir.getAbsolutePath());
                }
                if (!tempDir.exists() && !tempDir.mkdirs()) {
                    logSupportIssue(LOGGER, "Failed to create support temp folder: " + tempDir.getAbsolutePath());
                    throw new IOException("Failed to create support temp folder: " + tempDir.getAbsolutePath());
                }

                // Only the last path component of fileName is kept and resolved inside tempDir.
                // The canonical result must still start with tempDir's canonical path; otherwise
                // the ZIP is refused with an IOException.
                fileName = new File(tempDir, new File(fileName).getName()).getCanonicalPath();
                String tempDirCanonical = tempDir.getCanonicalPath();

                if (!fileName.startsWith(tempDirCanonical)) {
                    String msg = "SupportZipUtil.createSupportZip() :: Refused to open ZIP outside tempDir : " + fileName;
                    logSupportIssue(LOGGER, msg);
                    throw new IOException(msg);
                }

                ZipOutputStream out = null;
                FileOutputStream zipFileStream = null;
                try {
                    // The ZipOutputStream wraps the file stream, so closing it also closes the
                    // file. A failure to open is logged under ZIP creation and rethrown.
                    zipFileStream = new FileOutputStream(new File(fileName));
                    out = new ZipOutputStream(zipFileStream);
                } catch (IOException zipCreationException) {
                    logSupportIssue(LOGGER, "SupportZipUtil.createSupportZip() :: SIF generation failed during ZIP creation. ZipOutputStream creation failed.", zipCreationException);
                    throw zipCreationException;
                }

                File maskingTempRoot = null;
                // Path of the live logs folder. The unmasked branch zips it whole, and the masked
                // branch uses it as the root for the relative names of fallback files.
                String secureFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory, true).getPath();
                // Kept separately so the _masked suffix follows the request; any masking failure
                // leaves through an exception before the name is used.
                boolean maskedArchiveCreated = masked;
                // Set when a failure branch has already closed the streams, so the finally block
                // below does not close the ZIP stream again.
                boolean zipResourcesClosed = false;
                try {
                    if (masked) {
                        try {
                            // LogMasking writes masked copies into a folder whose parent is
                            // removed in the finally block. Files it could not mask, such as
                            // locked ones, come back as fallback files and are added unmasked from
                            // the live folder under the same logs/ root.
                            LogMasking.MaskingResult maskingResult = LogMasking.prepareMaskedLogs(logsDirectory, AM_HOME);
                            File maskedLogsFolder = maskingResult.getMaskedLogsFolder();
                            maskingTempRoot = maskedLogsFolder.getParentFile();
                            zipDirectories(out, maskedLogsFolder.toPath(), "logs"); // No I18N
                            List<File> fallbackLiveFiles = maskingResult.getFallbackFiles();
                            if (fallbackLiveFiles != null && !fallbackLiveFiles.isEmpty()) {
                                logSupportIssue(LOGGER, "SupportZipUtil.createSupportZip() :: Locked files could not be masked. Adding original files to ZIP."); // No I18N
                                zipFallbackFiles(out, fallbackLiveFiles, Paths.get(secureFile), "logs"); // No I18N
                            }
                        } catch (Exception maskingException) {
                            // DB-loading failures are not logged with the masking message here; if
                            // they reach main, it prints a one-time notice instead. Every masking
                            // failure closes the streams, deletes the partial ZIP and temp folder,
                            // removes leftover logmasking_temp_ folders and is rethrown. An
                            // IOException therefore ends in a null result, and anything else
                            // reaches the caller.
                            if (!"DB loading".equalsIgnoreCase(classifyMaskedFailure(maskingException))) {
                                logSupportIssue(LOGGER, buildMaskedSifFailureMessage(maskingException));
                            }
                            zipResourcesClosed = closeZipResources(LOGGER, out, zipFileStream, "masking");
                            cleanupPartialZip(LOGGER, fileName, tempDir);
                            cleanupMaskingTempFolders(LOGGER);
                            throw maskingException;
                        }
                    } else {
                        try {
                            // zipDirectories catches its own exceptions and logs per-file
                            // problems, so this path normally completes even when some entries are
                            // missing from the archive.
                            zipDirectories(out, Paths.get(secureFile), "logs"); // No I18N
                        } catch (Exception unmaskedZipException) {
                            logSupportIssue(LOGGER, "SupportZipUtil.createSupportZip() :: Unmasked SIF generation failed during ZIP write.", unmaskedZipException);
                            zipResourcesClosed = closeZipResources(LOGGER, out, zipFileStream, "unmasked");
                            cleanupPartialZip(LOGGER, fileName, tempDir);
                            throw unmaskedZipException;
                        }
                    }
                } finally {
                    // Closing the ZipOutputStream writes the ZIP central directory and closes the
                    // underlying file stream; a ZIP without that directory cannot be read. The
                    // masked temp root is deleted whether or not masking succeeded.
                    if (!zipResourcesClosed && out != null) {
                        try {
                            out.close();
                        } catch (Exception closeException) {
                            logSupportIssue(LOGGER, "Exception while closing ZIP output stream after ZIP write.", closeException);
                        }
                    }
                    if (maskingTempRoot != null && maskingTempRoot.exists()) {
                        try {
                            org.apache.commons.io.FileUtils.deleteDirectory(maskingTempRoot);
                        } catch (Exception cleanupException) {
                            logSupportIssue(LOGGER, "Exception while cleaning up masked logs at " + maskingTempRoot.getAbsolutePath(), cleanupException);
                        }
                    }
                }
                // newPatch was set only if Patch existed earlier; the copied folder is removed
                // recursively.
                if (Patch.exists()) {
                    try {
                        org.apache.commons.io.FileUtils.deleteDirectory(newPatch);
                    } catch (Exception cleanupException) {
                        logSupportIssue(LOGGER, "Exception while cleaning up copied Patch folder at " + newPatch.getAbsolutePath(), cleanupException);
                    }
                }
                // For example, meam_logs_A.zip.gz becomes meam_logs_A_masked.zip.gz.
                if (maskedArchiveCreated) {
                    outFilename = outFilename.replace(".zip.gz", "_masked.zip.gz");
                }

                GZIPOutputStream out1 = null;
                try {
                    // Streams the intermediate ZIP into a gzip file in the support folder through
                    // a 1024-byte buffer. finish writes the gzip trailer, and close in finally
                    // also closes the file stream. in is closed here and again by the outer
                    // finally; a repeated close of a FileInputStream has no effect.
                    out1 = new GZIPOutputStream(new FileOutputStream(new File(supportDir, outFilename)));
                    in = new FileInputStream(new File(fileName));
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out1.write(buf, 0, len);
                    }
                    in.close();
                    out1.finish();
                } catch (IOException gzipException) {
                    logSupportIssue(LOGGER, "GZIP creation/write failed while generating support file.", gzipException);
                    throw gzipException;
                } finally {
                    if (out1 != null) {
                        out1.close();
                    }
                }

                // File.delete removes only an empty directory, so the ZIP is deleted first.
                // Failures are logged and do not change the result.
                if (!new File(fileName).delete()) {
                    logSupportIssue(LOGGER, "Exception while cleaning up temporary support folder: " + fileName + " Cause: file deletion failed."); // No I18N
                }
                if (tempDir.exists() && !tempDir.delete()) {
                    logSupportIssue(LOGGER, "Exception while cleaning up temporary support folder: " + tempDir.getAbsolutePath() + " Cause: directory deletion failed."); // No I18N
                }

            }
            // Composed even when createSupportZipFile is false and no archive was written.
            downLoadLink += outFilename;
            logMessage(LOGGER, "Total time taken for SIF creation :: " + (System.currentTimeMillis() - sifStart));
        } catch (IOException e) {
            logSupportIssue(LOGGER, "There was a problem in creating the support file.", e);
            downLoadLink = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                    logSupportIssue(LOGGER, "SupportZipUtil.createSupportZip() :: Exception while closing support file input stream.", e2);
                }
            }
        }
        return downLoadLink;
    }

    /**
     * Closes both streams independently and returns true when at least one close succeeds. Closing
     * the ZipOutputStream already closes the file stream, and a second close of that
     * FileOutputStream has no effect.
     */
    private static boolean closeZipResources(Logger logger, ZipOutputStream out, FileOutputStream zipFileStream, String phase) {
        boolean closedAny = false;
        if (out != null) {
            try {
                out.close();
                closedAny = true;
            } catch (Exception closeException) {
                logSupportIssue(logger, "Exception while closing ZIP output stream during " + phase + " failure.", closeException);
            }
        }
        if (zipFileStream != null) {
            try {
                zipFileStream.close();
                closedAny = true;
            } catch (Exception closeException) {
                logSupportIssue(logger, "Exception while closing ZIP file stream during " + phase + " failure.", closeException);
            }
        }
        return closedAny;
    }

    /**
     * Deletes the partial ZIP, then tries File.delete on the temp folder, which works only when it
     * is empty; if that fails, commons-io deletes the folder recursively. Every failure is logged
     * and nothing is thrown.
     */
    private static void cleanupPartialZip(Logger logger, String fileName, File tempDir) {
        try {
            File partialZipFile = new File(fileName);
            if (partialZipFile.exists() && !partialZipFile.delete()) {
                logSupportIssue(logger, "Exception while cleaning up partial support ZIP file: " + partialZipFile.getAbsolutePath() + " Cause: file deletion failed."); // No I18N
            }
        } catch (Exception cleanupException) {
            logSupportIssue(logger, "Exception while cleaning up partial support ZIP file.", cleanupException);
        }
        try {
            if (tempDir != null && tempDir.exists() && !tempDir.delete()) {
                try {
                    org.apache.commons.io.FileUtils.deleteDirectory(tempDir);
                } catch (Exception cleanupException) {
                    logSupportIssue(logger, "Exception while cleaning up temporary support folder at " + tempDir.getAbsolutePath(), cleanupException);
                }
            }
        } catch (Exception cleanupException) {
            logSupportIssue(logger, "Exception while cleaning up temporary support folder at " + (tempDir != null ? tempDir.getAbsolutePath() : "null"), cleanupException);
        }
    }

    /**
     * Sweeps the working folder's temp subfolder and recursively deletes every folder whose name
     * starts with logmasking_temp_. This covers a failure that happens before createSupportZip
     * learns the masked folder's location. It removes all such folders, not only this run's; each
     * deletion failure is logged and the sweep continues.
     */
    private static void cleanupMaskingTempFolders(Logger logger) {
        try {
            File maskingWorkingTempRoot = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, "temp", false);
            if (maskingWorkingTempRoot.exists() && maskingWorkingTempRoot.isDirectory()) {
                File[] maskingTempChildren = maskingWorkingTempRoot.listFiles();
                if (maskingTempChildren != null) {
                    for (File maskingTempChild : maskingTempChildren) {
                        if (maskingTempChild.getName().startsWith("logmasking_temp_")) {
                            try {
                                org.apache.commons.io.FileUtils.deleteDirectory(maskingTempChild);
                            } catch (Exception cleanupException) {
                                logSupportIssue(logger, "Exception while cleaning up masked logs at " + maskingTempChild.getAbsolutePath(), cleanupException);
                            }
                        }
                    }
                }
            }
        } catch (Exception cleanupException) {
            logSupportIssue(logger, "Exception while cleaning up masking temp folders during failure.", cleanupException);
        }
    }

    /**
     * Adds each fallback file under zipRootFolder, copying its creation, modification and access
     * times. Null, missing, directory and excluded entries are skipped. A failure on one file is
     * logged and the loop continues. Each added file is also reported through logSupportIssue, so
     * it appears on the console.
     */
    private static void zipFallbackFiles(ZipOutputStream zos, List<File> fallbackFiles, Path liveLogsRoot, String zipRootFolder) {
        for (File fallbackFile : fallbackFiles) {
            if (fallbackFile == null || !fallbackFile.exists()) {
                continue;
            }
            if (fallbackFile.isDirectory()) {
                continue;
            }
            try {
                Path fallbackPath = fallbackFile.toPath();
                // With liveLogsRoot <logs> and a file at <logs>/sub/a.log, the relative path is
                // sub/a.log, which gives the entry logs/sub/a.log.
                Path relativePath = liveLogsRoot.relativize(fallbackPath);
                String fileName = fallbackFile.getName();
                if (Arrays.stream(excludeList.toArray(new String[0])).anyMatch(ext -> fileName.endsWith("." + ext))) { // No I18N
                    continue;
                }
                ZipEntry zipEntry = new ZipEntry(buildZipEntryName(zipRootFolder, relativePath, false));
                java.nio.file.attribute.BasicFileAttributes attrs = Files.readAttributes(fallbackPath, java.nio.file.attribute.BasicFileAttributes.class);
                zipEntry.setCreationTime(attrs.creationTime());
                zipEntry.setLastModifiedTime(attrs.lastModifiedTime());
                zipEntry.setLastAccessTime(attrs.lastAccessTime());
                zos.putNextEntry(zipEntry);
                Files.copy(fallbackPath, zos);
                zos.closeEntry();
                logSupportIssue("SupportZipUtil.zipFallbackFiles() :: Locked file added without masking : " + fallbackFile.getAbsolutePath()); // No I18N
            } catch (Exception e) {
                logSupportIssue("SupportZipUtil.zipFallbackFiles() :: Unable to add fallback file to ZIP : " + fallbackFile.getAbsolutePath() + " : " + e.getMessage(), e); // No I18N
            }
        }
    }

    /**
     * Builds ZIP entry names with forward slashes, as the ZIP format requires. With root logs, a
     * relative path sub\a.log gives logs/sub/a.log, a directory debug gives logs/debug/, and an
     * empty relative path gives logs/.
     */
    private static String buildZipEntryName(String rootFolder, Path relativePath, boolean directory) {
        String normalizedPath = relativePath.toString().replace('\\', '/');
        String entryName = rootFolder;
        if (!entryName.endsWith("/")) {
            entryName += "/";
        }
        if (!normalizedPath.isEmpty()) {
            entryName += normalizedPath;
        }
        if (directory && !entryName.endsWith("/")) {
            entryName += "/";
        }
        return entryName;
    }

    /**
     * Lists out the fileNames in the given directory
     *
     * @param directoryName
     * @param paths
     * @return
     */
    public static List<String> listFiles(String directoryName, List<String> paths) {
        // Depth-first walk that appends absolute file paths to the supplied list and returns that
        // same list. Directories are recursed into but never added. A path that is not a
        // directory, or cannot be listed, returns the list unchanged.
        try {
            File directory = new File(directoryName);
            // get all the files from a directory
            File[] fList = directory.listFiles();
            if (fList == null) {
                return paths;
            }
            for (File file : fList) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                } else if (file.isDirectory()) {
                    paths = listFiles(file.getAbsolutePath(), paths);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    /**
     * Gets the logger
     *
     * @param fileName
     * @return
     */
    public static Logger getLogger(String fileName) {
        // Writes to logsDirectory + debug + separator + fileName + .txt, e.g.
        // ../logs/debug/meam_logs_A.txt with the default logs directory.
        return getLogger(fileName, logsDirectory + "debug");//No I18N
    }

    /**
     * Gets logger with filepath
     *
     * @param fileName
     * @return
     */
    public static Logger getLogger(String fileName, String directoryName) {
        // Creates the directory and an empty file through AMSecurityUtil first, printing any
        // failure. It then hands the raw concatenated path, not the File returned by
        // AMSecurityUtil, to initLogger.
        try {
            File debug = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, directoryName, true);
            if (!debug.exists()) {
                debug.mkdirs();
            }
            File f = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, directoryName + File.separator + fileName + ".txt", true);
            if (!f.exists()) {
                f.createNewFile();
            }
        } catch (Exception e) {
            StartUtil.printStr("Error occured while creating print stream. Error message : " + e.getMessage()); //No I18N
            e.printStackTrace();
        }

        return initLogger(directoryName + File.separator + fileName + ".txt");
    }


    /**
     * Copies configuration, scripts and database files into logsDirectory/debug so they travel
     * with the logs archive. Each optional source is copied only if it exists. Several groups sit
     * in their own try with an empty catch, so a missing conf or WEB-INF tree does not stop the
     * copies after it. FileUtils.copyFile is given a target directory throughout.
     */
    public static void copyFiles() {
        try {
            String working = AM_HOME + "working" + File.separator;
            File debug = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory + "debug", true);
            if (!debug.exists()) {
                debug.mkdirs();
            }

            try {
                // The whole conf folder is copied and then BrandReputation.properties is deleted
                // from the copy, which keeps it out of the archive.
                FileUtils.copyDirectory(AM_HOME + "conf", debug.getCanonicalPath());
                try {
                    new File(debug.getCanonicalPath() + File.separator + "conf" + File.separator + "BrandReputation.properties").delete();
                } catch (Exception ex) {
                    StartUtil.printStr("Unable to delete BrandReputation properties file"); //No I18N
                }
                // working/logs lands in debug/working, and the rbmsuite project folder is merged
                // straight into debug.
                FileUtils.copyDirectory(working + "logs", debug.getCanonicalPath() + File.separator + "working");
                FileUtils.copyDirectory(working + "projects" + File.separator + "rbmsuite", debug.getCanonicalPath());
            } catch (Exception e) {
            }
            try {
                // WEB-INF conf and backup are merged into debug/WEB-INF; this group has its own
                // empty catch.
                File debug_webinf = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory + "debug" + File.separator + "WEB-INF", true);
                if (!debug_webinf.exists()) {
                    debug_webinf.mkdirs();
                }

                FileUtils.copyDirectory(working + "WEB-INF" + File.separator + "conf", debug_webinf.getCanonicalPath());
                FileUtils.copyDirectory(working + "WEB-INF" + File.separator + "backup", debug_webinf.getCanonicalPath());


                // to copy the files (not folders) of the WEB-INF folder to the debug folder
                File web_infFolder = new File(working + "WEB-INF" + File.separator);

                // Only plain files directly under WEB-INF are copied here; its conf and backup
                // subfolders were copied whole just above.
                File[] directoryListing = web_infFolder.listFiles();
                if (directoryListing != null) {
                    for (File child : directoryListing) {
                        if (child.isFile()) {
                            FileUtils.copyFile(child, debug_webinf);
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (new File(working + "conf" + File.separator + "database_params.conf").exists()) {
                FileUtils.copyFile(new File(working + "conf" + File.separator + "database_params.conf"), debug);   //No I18N
            }

            // Plugin installs also get OPM_HOME's database_params.conf, renamed with an _OPM
            // suffix in its debug subfolder, plus whichever startup properties file exists, the
            // conf-level one first. The rename relies on copyFile placing the file under its own
            // name inside the target folder. REPLACE_EXISTING overwrites a copy left by an earlier
            // run.
            if (isPlugin) {
                File opm = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory + "debug" + File.separator + "OpManager" + File.separator + "conf", true);

                if (!opm.exists()) {
                    opm.mkdirs();
                }

                if (new File(OPM_HOME + "conf" + File.separator + "database_params.conf").exists()) {
                    File opmDatabaseParams = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory + "debug" + File.separator + "OpManager" + File.separator + "conf", true);
                    FileUtils.copyFile(new File(OPM_HOME + "conf" + File.separator + "database_params.conf"), opmDatabaseParams);   //No I18N
                    Files.move(Paths.get(opmDatabaseParams + File.separator + "database_params.conf"), Paths.get(opmDatabaseParams + File.separator + "database_params_OPM.conf"), StandardCopyOption.REPLACE_EXISTING);
                }

                if (new File(OPM_HOME + "conf" + File.separator + "OpManagerStartUp.properties").exists()) { // No I18N
                    FileUtils.copyFile(new File(OPM_HOME + "conf" + File.separator + "OpManagerStartUp.properties"), opm);   //No I18N
                } else if (new File(OPM_HOME + "conf" + File.separator + "OpManager" + File.separator + "OpManagerStartUp.properties").exists()) {
                    FileUtils.copyFile(new File(OPM_HOME + "conf" + File.separator + "OpManager" + File.separator + "OpManagerStartUp.properties"), opm); //No I18N
                }
            }

            // Each database type's database_params.conf goes into its own debug subfolder, so
            // files with the same name do not overwrite each other.
            if (new File(working + "conf" + File.separator + "PGSQL" + File.separator + "database_params.conf").exists()) {

                File pgsql = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory + "debug" + File.separator + "PGSQL", true);
                if (!pgsql.exists()) {
                    pgsql.mkdirs();
                }
                FileUtils.copyFile(new File(working + "conf" + File.separator + "PGSQL" + File.separator + "database_params.conf"), pgsql);   //No I18N
            }
            if (new File(working + "conf" + File.separator + "MSSQL" + File.separator + "JTDS" + File.separator + "database_params.conf").exists()) {

                File jtdsMSSQL = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory + "debug" + File.separator + "MSSQL" + File.separator + "JTDS", true);
                if (!jtdsMSSQL.exists()) {
                    jtdsMSSQL.mkdirs();
                }
                FileUtils.copyFile(new File(working + "conf" + File.separator + "MSSQL" + File.separator + "JTDS" + File.separator + "database_params.conf"), jtdsMSSQL);   //No I18N
            }
            if (new File(working + "conf" + File.separator + "MSSQL" + File.separator + "MicrosoftJDBC" + File.separator + "database_params.conf").exists()) {

                File jdbcMSSQL = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory + "debug" + File.separator + "MSSQL" + File.separator + "MicrosoftJDBC", true);
                if (!jdbcMSSQL.exists()) {
                    jdbcMSSQL.mkdirs();
                }
                FileUtils.copyFile(new File(working + "conf" + File.separator + "MSSQL" + File.separator + "MicrosoftJDBC" + File.separator + "database_params.conf"), jdbcMSSQL);   //No I18N
            }
            if (new File(working + "conf" + File.separator + "METrackUninstall.properties").exists()) {
                FileUtils.copyFile(new File(working + "conf" + File.separator + "METrackUninstall.properties"), debug);   //No I18N
            }
            // Include update_conf.xml
            if (new File(working + "conf" + File.separator + "update_conf.xml").exists()) {
                FileUtils.copyFile(new File(working + "conf" + File.separator + "update_conf.xml"), debug);   //No I18N
            }
            if (new File(working + "ipconfig.txt").exists()) {
                FileUtils.copyFile(new File(working + "ipconfig.txt"), debug);   //No I18N
            }
            if (new File(working + "jre_migration.txt").exists()) {
                FileUtils.copyFile(new File(working + "jre_migration.txt"), debug);   //No I18N
            }
            if (new File(AM_HOME + "nohup.out").exists()) {
                FileUtils.copyFile(new File(AM_HOME + "nohup.out"), debug);   //No I18N
            }
            if (new File(working + "conf" + File.separator + "seed.file").exists()) {
                FileUtils.copyFile(new File(working + "conf" + File.separator + "seed.file"), debug);   //No I18N
            }
            if (new File(working + "classes" + File.separator + "AdventNetLicense.xml").exists()) {
                FileUtils.copyFile(new File(working + "classes" + File.separator + "AdventNetLicense.xml"), debug);   //No I18N
            }
            if (isPlugin && new File(working + "classes" + File.separator + "ApmPlugin_AdventNetLicense.xml").exists()) {
                FileUtils.copyFile(new File(working + "classes" + File.separator + "ApmPlugin_AdventNetLicense.xml"), debug);   //No I18N
            }
            // The .bat script is taken only on Windows. Otherwise the .sh script is copied when
            // present, which includes Windows when the .bat is missing.
            if (new File(AM_HOME + "startApplicationsManager.bat").exists() && System.getProperty("os.name").startsWith("Windows")) {
                FileUtils.copyFile(new File(AM_HOME + "startApplicationsManager.bat"), debug);   //No I18N
            } else if (new File(AM_HOME + "startApplicationsManager.sh").exists()) {
                FileUtils.copyFile(new File(AM_HOME + "startApplicationsManager.sh"), debug);   //No I18N
            }
            // wrapper.conf and wrapper.log are collected only on Windows.
            if (new File(working + "conf" + File.separator + "wrapper.conf").exists() && System.getProperty("os.name").startsWith("Windows")) {
                FileUtils.copyFile(new File(working + "conf" + File.separator + "wrapper.conf"), debug);   //No I18N
            }
            if (new File(working + "wrapper.log").exists() && System.getProperty("os.name").startsWith("Windows")) {
                FileUtils.copyFile(new File(working + "wrapper.log"), debug);   //No I18N
            }
            if (new File(working + "conf" + File.separator + "threads.conf").exists()) {
                FileUtils.copyFile(new File(working + "conf" + File.separator + "threads.conf"), debug);   //No I18N
            }
            if (new File(working + "conf" + File.separator + "application" + File.separator + "HostResource.xml").exists()) {
                FileUtils.copyFile(new File(working + "conf" + File.separator + "application" + File.separator + "HostResource.xml"), debug);   //No I18N
            }
            if (new File(working + "apache" + File.separator + "tomcat" + File.separator + "conf" + File.separator + "backup" + File.separator + "server.xml").exists()) {
                FileUtils.copyFile(new File(working + "apache" + File.separator + "tomcat" + File.separator + "conf" + File.separator + "backup" + File.separator + "server.xml"), debug);   //No I18N
            }
            if (new File(working + "conf" + File.separator + "OEM.txt").exists()) {
                FileUtils.copyFile(new File(working + "conf" + File.separator + "OEM.txt"), debug);   //No I18N
            }
            if (new File(working + "setEnv.bat").exists()) {
                FileUtils.copyFile(new File(working + "setEnv.bat"), debug);  //No I18N

            }
            if (new File(working + "setEnv.sh").exists()) {
                FileUtils.copyFile(new File(working + "setEnv.sh"), debug);  //No I18N
            }

            if (new File(working + "blog" + File.separator + "appmanager.txt").exists()) {
                FileUtils.copyFile(new File(working + "blog" + File.separator + "appmanager.txt"), debug);   //No I18N
            }

            if (new File(working + "blog" + File.separator + "version.txt").exists()) {
                FileUtils.copyFile(new File(working + "blog" + File.separator + "version.txt"), debug);   //No I18N
            }

            if (new File(working + File.separator + "InjectorInfo.txt").exists()) {
                FileUtils.copyFile(new File(working + File.separator + "InjectorInfo.txt"), debug);   //No I18N
            }


            // MySQL files collected: *.err from the data folder, *.log from the MySQL folder, and
            // my.ini. File.list returns null for a missing folder; the resulting exception lands
            // in the empty catch and skips the remaining MySQL copies.
            if ("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                try {
                    String mysqlPath = working + "mysql";

                    // With isIt360 set, the MySQL folder is a sibling of AM_HOME rather than
                    // inside working.
                    if (Constants.isIt360) {
                        mysqlPath = AM_HOME + ".." + File.separator + "mysql";
                    }

                    String temp[] = new File(mysqlPath + File.separator + "data" + File.separator).list();
                    for (int i = 0; i < temp.length; i++) {
                        if (temp[i].endsWith(".err")) {
                            FileUtils.copyFile(new File(mysqlPath + File.separator + "data" + File.separator + temp[i]), debug);
                        }
                    }
                    temp = new File(mysqlPath + File.separator).list();
                    for (int i = 0; i < temp.length; i++) {
                        if (temp[i].endsWith(".log")) {
                            FileUtils.copyFile(new File(mysqlPath + File.separator + temp[i]), debug);
                        }
                    }
                    if (new File(mysqlPath + File.separator + "my.ini").exists()) {
                        FileUtils.copyFile(new File(mysqlPath + File.separator + "my.ini"), debug);   //No I18N
                    }
                } catch (Exception e) {
                }
            }

            // PostgreSQL logs and configuration go to logsDirectory/pgsql_log. Plugin installs
            // read from pgsql/data two levels above working, with log folder pg_log; others read
            // from working/pgsql/data/amdb, with log folder pgsql_log. When a Patch folder exists,
            // migration logs and backups go to logsDirectory/pgMig through copyFile, which ignores
            // missing sources.
            if ("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                try {

                    File pgsql = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory + File.separator + "pgsql_log", true);
                    if (!pgsql.exists()) {
                        pgsql.mkdirs();
                    }

                    String pgsqlDataDir = isPlugin ? new StringBuilder(working).append(File.separator).append("..").append(File.separator).append("..").append(File.separator).append("pgsql").append(File.separator).append("data").append(File.separator).toString() : working + File.separator + "pgsql" + File.separator + "data" + File.separator + "amdb" + File.separator;
                    File pgsqllogDir = new File(pgsqlDataDir + (isPlugin ? "pg_log" : "pgsql_log"));
                    if (pgsqllogDir.isDirectory()) {
                        try {
                            FileUtils.copyDirectory(pgsqllogDir.getCanonicalPath(), pgsql.getCanonicalPath());
                        } catch (Exception e) {
                        }
                    }
                    if (new File(pgsqlDataDir + "pg_hba.conf").exists()) {
                        FileUtils.copyFile(new File(pgsqlDataDir + "pg_hba.conf"), pgsql);
                    }
                    if (new File(pgsqlDataDir + "pg_ident.conf").exists()) {
                        FileUtils.copyFile(new File(pgsqlDataDir + "pg_ident.conf"), pgsql);
                    }
                    if (new File(pgsqlDataDir + "postgres_ext.conf").exists()) {
                        FileUtils.copyFile(new File(pgsqlDataDir + "postgres_ext.conf"), pgsql);
                    }

                    if (new File(pgsqlDataDir + "postgresql.conf").exists()) {
                        FileUtils.copyFile(new File(pgsqlDataDir + "postgresql.conf"), pgsql);   //No I18N
                    }
                    if (new File(working + File.separator + "bin" + File.separator + "startPGSQL.bat").exists()) {
                        FileUtils.copyFile(new File(working + File.separator + "bin" + File.separator + "startPGSQL.bat"), pgsql);   //No I18N
                    }
                    if (new File(working + File.separator + "bin" + File.separator + "startPGSQL.sh").exists()) {
                        FileUtils.copyFile(new File(working + File.separator + "bin" + File.separator + "startPGSQL.sh"), pgsql);   //No I18N
                    }
                    if (new File(AM_HOME + "Patch").exists()) {
                        try {
                            File pgsqlMig = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, logsDirectory + File.separator + "pgMig", true);

                            if (!pgsqlMig.exists()) {
                                pgsqlMig.mkdirs();
                            }
                            copyFile(new File(AM_HOME + "Patch" + File.separator + "pgMigLogs"), pgsqlMig);   //No I18N
                            if (new File(AM_HOME + "Patch" + File.separator + "Postgres_Migration_Backup").isDirectory()) {
                                copyFile(new File(AM_HOME + "Patch" + File.separator + "Postgres_Migration_Backup" + File.separator + "database_params.conf"), pgsqlMig);   //No I18N
                                copyFile(new File(AM_HOME + "Patch" + File.separator + "Postgres_Migration_Backup" + File.separator + "pg_hba.conf"), pgsqlMig);   //No I18N
                                copyFile(new File(AM_HOME + "Patch" + File.separator + "Postgres_Migration_Backup" + File.separator + "postgres_ext.conf"), pgsqlMig);   //No I18N
                                copyFile(new File(AM_HOME + "Patch" + File.separator + "Postgres_Migration_Backup" + File.separator + "postgresql.conf"), pgsqlMig);   //No I18N
                                copyFile(new File(AM_HOME + "Patch" + File.separator + "Postgres_Migration_Backup" + File.separator + "Failed_Tables_Backup"), pgsqlMig);   //No I18N
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a single file or a whole directory, depending on what sourceFile is. A missing source
     * does nothing, and errors are printed, never thrown.
     */
    public static void copyFile(File sourceFile, File destFile) {
        try {
            if (sourceFile.exists()) {
                if (sourceFile.isFile()) {
                    FileUtils.copyFile(sourceFile, destFile);
                } else if (sourceFile.isDirectory()) {
                    FileUtils.copyDirectory(sourceFile.getCanonicalPath(), destFile.getCanonicalPath());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds file sizes recursively onto the running totalsize. The loop stops taking further
     * entries once the total exceeds SUPPORT_FILE_LIMIT, so the result is exact only up to the
     * cap. With files of 3, 3 and 1 GiB, the first two give 6 GiB, which is over 5 GiB, so the
     * third is never visited.
     */
    public static long getFileSize(File file, long totalsize) {
        if (file.isDirectory()) {
            String[] entries = file.list();
            int maxlen;
            maxlen = (entries == null ? 0 : entries.length);
            for (int i = 0; i < maxlen && totalsize <= SUPPORT_FILE_LIMIT; totalsize = getFileSize(new File(file, entries[i]), totalsize), i++);
        } else if (file.isFile()) {
            totalsize += file.length();
        }
        return totalsize;
    }

    /**
     * Returns filename for the support file
     *
     * @param prefix
     * @return
     */
    public static String getFileName(String prefix) {
        // Builds prefix + OS + database + server role + build + timestamp. For meam_logs_ on Linux
        // with pgsql, serverType MAS, managed index 2 and build 1234 it gives
        // meam_logs_lin_pgsql_managed_2_1234_<Mon>_<day>_<year>_<hour>_<min>_<sec>. The numbers
        // are unpadded, and two names made in the same second with the same prefix are equal. An
        // unknown database type adds nothing. The sqlManager flag replaces everything with
        // sqldb_logs_<timestamp>.
        String Months[] = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};//No I18N
        Calendar rightNow = Calendar.getInstance();
        String uniqueTimeStr = Months[rightNow.get(Calendar.MONTH)] + "_" + rightNow.get(Calendar.DATE) + "_" + rightNow.get(Calendar.YEAR) + "_" + rightNow.get(Calendar.HOUR_OF_DAY) + "_" + rightNow.get(Calendar.MINUTE) + "_" + rightNow.get(Calendar.SECOND);
        StringBuilder fileName = new StringBuilder(prefix);

        if (System.getProperty("os.name").startsWith("Windows")) {
            fileName.append("win_");
        } else {
            fileName.append("lin_");
        }
        if ("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
            fileName.append("pgsql_");
        } else if ("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
            fileName.append("mssql_");
        } else if ("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
            fileName.append("mysql_");
        }

        if ("AAM".equals(System.getProperty("serverType"))) {
            fileName.append("admin_");
        } else if ("MAS".equals(System.getProperty("serverType"))) {
            fileName.append("managed_");
            fileName.append(EnterpriseUtil.getManagedServerIndex()).append("_");
        }

        fileName.append(getBuildNumber()).append("_").append(uniqueTimeStr);
        if (Constants.sqlManager) {
            fileName = new StringBuilder("sqldb_logs_").append(uniqueTimeStr);
        }
        latestFileName = fileName.toString();

        return fileName.toString();
    }

    /**
     * Gets the installation date of the product
     *
     * @return
     */
    public static Date getInstallationDate() {
        // Uses the modification time of working/classes/ManagementServer.jar; null when the jar is
        // absent or the lookup fails.
        try {
            File f = new File(AM_HOME + "working" + File.separator + "classes" + File.separator + "ManagementServer.jar");
            if (!f.exists()) {
                return null;
            }
            return (new Date(f.lastModified()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Basic information about the product gets in this
     *
     * @param messageToSupport
     */
    public static void getBasicInformation(Logger logger, String messageToSupport, String fileName) {
        // Writes to the run log, in order: the support message with whitespace runs collapsed to
        // single spaces (skipped for isIt360), machine boot time, install date, product start time
        // from am.lock's modification time, build number, every class file under
        // working/classes/com and WEB-INF/classes with its checksum and modification date, and the
        // PPM list. Any exception is printed and skips the remaining sections.
        StringBuilder message = null;
        try {
            if (!Constants.isIt360) {
                logMessage(logger, messageToSupport.trim().replaceAll("\\s+", " "));//No I18N
            }
            String serverStartTime = getServerStartTime();
            logMessage(logger, "======= Machine Started On ===" + serverStartTime + "=============");//no I18N
            logMessage(logger, "=======Product Installed Date ===" + getInstallationDate() + "=============");//no I18N
            File f = new File(AM_HOME + "working" + File.separator + "am.lock");
            if (f.exists()) {
                logMessage(logger, "=======Product Started On ===" + new Date(f.lastModified()) + "=============");//no I18N
            }
            logMessage(logger, "=======Product Build Number ===" + getBuildNumber() + "=============");//no I18N
            f = new File(AM_HOME + "working" + File.separator + "classes" + File.separator + "com");
            if (f.exists()) {
                message = new StringBuilder();
                message.append("=======Printing files in  ===" + (f.getCanonicalPath()) + "============="+System.lineSeparator());//no I18N
                List<String> fileList = listFiles(f.getCanonicalPath(), new ArrayList<>());
                for (String files : fileList) {
                    File file = new File(files);
                    String lastModified = new java.sql.Date(file.lastModified()).toString();
                    message.append("\t" + files + ",\t Checksum : " + EnterpriseUtil.fileChecksum(file) + ",\t Modified Date : " + lastModified+System.lineSeparator());//no I18N
                }
                logMessage(logger, message.toString().trim());//no I18N
            }
            f = new File(AM_HOME + "working" + File.separator + "WEB-INF" + File.separator + "classes");
            if (f.exists()) {
                message = new StringBuilder();
                message.append("=======Printing files in  ===" + (f.getCanonicalPath()) + "============="+System.lineSeparator());//no I18N
                List<String> fileList = listFiles(f.getCanonicalPath(), new ArrayList<>());
                for (String files : fileList) {
                    File file = new File(files);
                    String lastModified = new java.sql.Date(file.lastModified()).toString();
                    message.append("\t" + files + ",\t Checksum : " + EnterpriseUtil.fileChecksum(file) + ",\t Modified Date : " + lastModified+System.lineSeparator());//no I18N
                }
                logMessage(logger, message.toString().trim());//no I18N
            }

            // listPPM returns No PPM applied only when the Patch folder is missing; an existing
            // folder without .ppm files leaves just the heading.
            List<String> ppmList = listPPM(new ArrayList<>());
            message = new StringBuilder();
            message.append("List of PPMs Applied"+System.lineSeparator());
            for (String ppmName : ppmList) {
                message.append("\t" + ppmName+System.lineSeparator());
            }
            logMessage(logger, message.toString().trim());//no I18N
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the build Number of the product
     *
     * @return
     */
    private static int getBuildNumber() {
        // A successful parse is cached. While parsing fails, buildNumber stays -1 and the next
        // call tries again.
        if (buildNumber != -1) {
            return buildNumber;
        } else {
            try {
                buildNumber = Integer.parseInt(AppManagerUtil.getAPMBuildNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return buildNumber;
        }
    }

    /**
     * Gets the monitor count details of all resourcetypes
     */
    public static void getMonitorsDetails(Logger logger, String fileName) {
        // Logs monitor counts per resource type from two grouped queries: non-EUM types, and EUM
        // types that appear as parents in AM_EUM_PARENTCHILD_MAPPING. A row counts as configured
        // when DCSTARTED is 2. The shared connection is released in finally, including on the
        // early return when no connection is available.
        Statement stmt = null;
        ResultSet rs = null;
        StringBuilder message = null;
        try {
            String query = "";
            long conf = 0;
            long unconf = 0;
            long total = 0;
            long datalength = 0, indexlength = 0;
            logMessage(logger, "Archived TimeTaken " + archiveTimetaken + " CleanUp TimeTaken " + cleanupTimetaken + " MaxDCTime " + dcMaxTime + " Resource " + maxTimeResource);//no I18N
            if (archiveTimetaken != -1l) {
                logMessage(logger, "Archived TimeTaken " + archiveTimetaken + " ms");//no I18N
            }
            if (cleanupTimetaken != -1l) {
                logMessage(logger, "CleanUp TimeTaken " + cleanupTimetaken + " ms");//no I18N
            }
            if (dcMaxTime != -1l) {
                logMessage(logger, "MaxDCTime " + dcMaxTime + " ms");//no I18N
            }
            if (maxTimeResource != -1) {
                logMessage(logger, "Maxtime Resource " + maxTimeResource);//no I18N
            }

            // A null connection is recorded in both the run log and the SIF log before returning;
            // the finally block still runs releasePooledDBConnection.
            con = getDBConnection();
            if (con == null) {
                logMessage(logger, "db connection unavailable Monitor details could not be collected.");
                writeSIFLog("db connection unavailable Monitor details could not be collected.");
                return;
            }
            stmt = con.createStatement();
            // Constants.resourceTypesEUM is spliced into the SQL text as the list after NOT IN, so
            // it must hold a parenthesised SQL list.
            query = "select  TYPE,COUNT(CASE WHEN DCSTARTED = 2  THEN DCSTARTED ELSE null END) as CONFIGURED, COUNT(CASE WHEN DCSTARTED != 2  THEN DCSTARTED ELSE null END) as UNCONFIGURED,COUNT(DCSTARTED) as TOTAL from AM_ManagedObject, AM_ManagedResourceType where AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE and TYPE!='Network' and TYPE NOT IN " + Constants.resourceTypesEUM + " group by TYPE order by TYPE";//no I18N
            try {
                message = new StringBuilder();
                message.append("========= Monitor Count Details ========"+System.lineSeparator());//no I18N
                rs = stmt.executeQuery(query);//No I18N
                while (rs.next()) {
                    message.append("\t" + rs.getString("TYPE")+System.lineSeparator());//no I18N
                    // Types on this list report configured and unconfigured counts separately. Any
                    // other type except HAI counts wholly as data collecting, and HAI is shown as
                    // Total BA and left out of the totals. For example, a listed type with 3, 1
                    // and 4, another type with total 5, and HAI with 2 give Data Collecting 8,
                    // Status Polling 1 and Total 9.
                    if (rs.getString("TYPE").equals("WEBLOGIC-server") || rs.getString("TYPE").equals("DB2-server") || rs.getString("TYPE").equals("MYSQL-DB-server") || rs.getString("TYPE").equals("MSSQL-DB-server") || rs.getString("TYPE").equals("SYBASE-DB-server") || Constants.serverTypes.indexOf(rs.getString("TYPE")) != -1) { //No I18N
                        message.append("\tConfigured   : " + rs.getLong("CONFIGURED")+System.lineSeparator());//no I18N
                        message.append("\tUnConfigured : " + rs.getLong("UNCONFIGURED")+System.lineSeparator());//no I18N
                        message.append("\tTotal        : " + rs.getLong("TOTAL")+System.lineSeparator()+System.lineSeparator());//no I18N
                        conf += rs.getLong("CONFIGURED");
                        unconf += rs.getLong("UNCONFIGURED");
                        total += rs.getLong("TOTAL");
                    } else if (!rs.getString("TYPE").equals("HAI")) {
                        message.append("\tTotal        : " + rs.getLong("TOTAL")+System.lineSeparator()+System.lineSeparator());//no I18N
                        conf += rs.getLong("TOTAL");
                        total += rs.getLong("TOTAL");
                    } else {
                        message.append("\tTotal BA     : " + rs.getLong("TOTAL")+System.lineSeparator()+System.lineSeparator());//no I18N
                    }
                }
                if (rs != null) {
                    rs.close();//No I18N
                }
                // EUM types count only when the monitor's RESOURCEID is the PARENTID of some
                // mapping row, and their totals go wholly to data collecting.
                String eumQuery = "select TYPE,COUNT(CASE WHEN DCSTARTED = 2  THEN DCSTARTED ELSE null END) as CONFIGURED, COUNT(CASE WHEN DCSTARTED != 2  THEN DCSTARTED ELSE null END) as UNCONFIGURED,COUNT(DCSTARTED) as TOTAL from AM_ManagedObject, AM_ManagedResourceType where AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE and TYPE IN " + Constants.resourceTypesEUM + " and AM_ManagedObject.RESOURCEID IN (select DISTINCT mapping.PARENTID from AM_EUM_PARENTCHILD_MAPPING mapping,AM_ManagedObject mo where mapping.PARENTID=mo.RESOURCEID) group by TYPE order by TYPE";//No I18N
                rs = stmt.executeQuery(eumQuery);//No I18N
                while (rs.next()) {
                    message.append("\t" + rs.getString("TYPE")+System.lineSeparator());//no I18N
                    message.append("\tTotal        : " + rs.getLong("TOTAL")+System.lineSeparator()+System.lineSeparator());//no I18N
                    conf += rs.getLong("TOTAL");
                    total += rs.getLong("TOTAL");
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rs != null) {
                    rs.close();//No I18N
                }
            }
            // If a query threw, the heading and any rows collected so far are still logged
            // together with the totals reached.
            message.append("\t--------------------------"+System.lineSeparator());//no I18N
            message.append("\tTOTAL"+System.lineSeparator());//no I18N
            message.append("\tData Collecting : " + conf+System.lineSeparator());//no I18N
            message.append("\tStatus Polling  : " + unconf+System.lineSeparator());//no I18N
            message.append("\tTotal           : " + total+System.lineSeparator());//no I18N
            logMessage(logger, message.toString().trim());//no I18N

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            releasePooledDBConnection();
        }
    }

    /**
     * Used to get the db details - mssql/pgsql/mysql
     *
     * @param logger
     * @param fileName
     */
    public static void getDBDetails(Logger logger, String fileName) {
        // Logs sizes, table statistics and active sessions for the database named by
        // am.dbserver.type. For mssql and pgsql it also remembers the first table by row count
        // whose name lacks minmax. That map, empty for other types, is passed to
        // invokeSummaryFileCreation. The shared connection is released in finally.
        Statement stmt = null;
        ResultSet rs = null;
        try {
            con = getDBConnection();
            if (con == null) {
                logMessage(logger, "db connection unavailable Database details could not be collected.");
                writeSIFLog("db connection unavailable Database details could not be collected.");
                return;
            }

            stmt = con.createStatement();
            HashMap<String, String> dbMemoryDetails = new HashMap<>();
            // Only mssql, pgsql and mysql have branches; any other value logs nothing here before
            // the summary step.
            if ("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                //To get the DB details
                try {
                    logMessage(logger, "--------------------------");//no I18N
                    logMessage(logger, "DB Details :");//no I18N
                    // Size columns are computed in the query and read with getInt; maxsize is
                    // logged only when it is positive.
                    rs = stmt.executeQuery("select convert(decimal(12,2),round(a.size/128.000,2)) as total_file_size,"//No I18N
                            + "convert(decimal(12,2),round(fileproperty(a.name,'SpaceUsed')/128.000,2)) as used_size,a.growth,a.maxsize,status,a.FILENAME as filename "//No I18N
                            + " from dbo.sysfiles a"//No I18N
                    );
                    while (rs.next()) {
                        logMessage(logger, "Filename : " + rs.getString("filename"));//no I18N
                        logMessage(logger, "Total Size (MB) : " + rs.getInt("total_file_size"));//no I18N
                        logMessage(logger, "Used Size (MB) : " + rs.getInt("used_size"));//no I18N
                        if (rs.getInt("maxsize") > 0) {
                            logMessage(logger, "Max Size : " + rs.getInt("maxsize") / 128);
                        }
                        if (rs.getInt("status") == 1048642) {
                            logMessage(logger, "Growth (MB) : " + rs.getInt("growth"));
                        } else {
                            logMessage(logger, "Growth (MB) : " + rs.getInt("growth") / 128);
                        }
                        logMessage(logger, "status : " + rs.getInt("status"));//no I18N
                    }
                    logMessage(logger, "--------------------------");//no I18N
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    rs.close();//No I18N
                }
                //To get the Table details
                try {
                    logMessage(logger, "--------------------------");//no I18N
                    logMessage(logger, "Table Details :");//no I18N
                    logMessage(logger, "Table, Number of Rows, Total Size (MB)");
                    rs = stmt.executeQuery("SELECT Table_Name, (SELECT ROWS FROM sysindexes S WHERE S.Indid < 2 AND S.ID = OBJECT_ID(A.Table_Name)) AS Total_Rows, Total_Space_MB "
                            + "FROM (SELECT QUOTENAME(OBJECT_NAME(si.id)) AS Table_Name,"
                            + "CONVERT(Numeric(15,2),(((CONVERT(Numeric(15,2),SUM(si.Reserved)) * (SELECT LOW FROM master.dbo.spt_values (NOLOCK) WHERE number = 1 AND type = 'E')) / 1024.)/1024.)) AS Total_Space_MB "
                            + "FROM sysindexes si (NOLOCK) "
                            + "INNER JOIN sysobjects so (NOLOCK) ON si.id = so.id AND so.type IN ('U')"
                            + "WHERE indid IN (0, 1, 255) "
                            + "GROUP BY QUOTENAME(OBJECT_NAME(si.id))"
                            + ") as A "
                            + "ORDER BY Total_Rows DESC");

                    while (rs.next()) {
                        String tableName = rs.getString("Table_Name");
                        String tableSize = String.valueOf(rs.getLong("Total_Space_MB"));
                        String rows = String.valueOf(rs.getLong("Total_Rows"));
                        // Rows arrive in descending Total_Rows order, so the first row whose name
                        // does not contain minmax, in any letter case, is the largest such table.
                        // Later rows leave the map unchanged.
                        if (dbMemoryDetails.isEmpty() && tableName.toLowerCase().indexOf("minmax") == -1) {
                            dbMemoryDetails.put("TableName", tableName);
                            dbMemoryDetails.put("Size", tableSize);
                            dbMemoryDetails.put("Rows", rows);
                        }
                        logMessage(logger, tableName + ", " + rows + ", " + tableSize);
                    }
                    logMessage(logger, "--------------------------");//no I18N
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    rs.close();//No I18N
                }
                //To get the DB Process
                try {
                    logMessage(logger, "--------------------------");//no I18N
                    logMessage(logger, "DB Process");//no I18N
                    logMessage(logger, "session_id | Query | status | command | start_time | "
                            + "cpu_time_sec | elapsed_time_sec | database_name | user_name | blocking_session_id | wait_time_sec | wait_resource");//no I18N
                    rs = stmt.executeQuery("SELECT req.session_id, sqltext.TEXT, req.status, req.command, req.start_time, "
                            + "(req.cpu_time/1000) as cpu_time_sec, (req.total_elapsed_time/1000) as elapsed_time_sec, db_name(database_id) as database_name, USER_NAME(user_id)  as user_name, req.blocking_session_id,"
                            + " req.wait_type, (req.wait_time/1000) as wait_time_sec, req.wait_resource, req.transaction_id FROM sys.dm_exec_requests req "
                            + "CROSS APPLY sys.dm_exec_sql_text(sql_handle) AS sqltext order by start_time");
                    while (rs.next()) {
                        // Query text is passed through FormatUtil.hideSensitiveData before
                        // logging; the other columns are written as returned.
                        logMessage(logger, rs.getInt("session_id") + " | " + FormatUtil.hideSensitiveData(rs.getString("TEXT")) + " | "
                                + rs.getString("status") + " | " + rs.getString("command") + " | "
                                + rs.getString("start_time") + " | " + rs.getLong("cpu_time_sec") + " | "
                                + rs.getLong("elapsed_time_sec") + " | " + rs.getString("database_name") + " | "
                                + rs.getString("user_name") + " | " + rs.getInt("blocking_session_id") + " | "
                                + rs.getString("wait_type") + " | " + rs.getLong("wait_time_sec") + " | "
                                + rs.getString("wait_resource") + " | " + rs.getLong("transaction_id"));
                    }
                    logMessage(logger, "--------------------------");//no I18N
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        rs.close();//No I18N
                    }
                }

            } else if ("pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                //To get the DB details
                logMessage(logger, "--------------------------");//no I18N
                logMessage(logger, "DB Details");//no I18N
                try {
                    // pg_database_size for the current database, converted by
                    // FormatUtil.formatBytesToMB.
                    rs = stmt.executeQuery("select pg_database_size(pg_database.datname) as size from pg_database where datname=current_database()");
                    if (rs.next()) {
                        logMessage(logger, "DB Total Size : " + FormatUtil.formatBytesToMB(rs.getString("size")) + " (MB)");//no I18N
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        rs.close();//No I18N
                    }
                }
                //To get the Table details
                try {
                    logMessage(logger, "Table, Approx. Rows, Data Size (MB), Index Size (MB), Total Size (MB)");//no I18N
                    // Rows are ordered by n_live_tup descending, then by name, so the first
                    // non-minmax table is the one with the most live rows. The last logged column
                    // is data plus index bytes, converted together.
                    rs = stmt.executeQuery("SELECT relname as tablename ,n_live_tup as rows, pg_table_size(RELID) as datasize, pg_indexes_size(RELID) as indexsize FROM pg_stat_user_tables order by rows desc, tablename");

                    while (rs.next()) {
                        String tableName = rs.getString("tablename");
                        String tableSize = FormatUtil.formatBytesToMB(rs.getString("datasize"));
                        String rows = String.valueOf(rs.getLong("rows"));
                        if (dbMemoryDetails.isEmpty() && tableName.toLowerCase().indexOf("minmax") == -1) {
                            dbMemoryDetails.put("TableName", tableName);
                            dbMemoryDetails.put("Size", tableSize);
                            dbMemoryDetails.put("Rows", rows);
                        }
                        logMessage(logger, tableName + ", " + rows + ", " + tableSize + ", "//No I18N
                                + FormatUtil.formatBytesToMB(rs.getString("indexsize")) + ", "
                                + FormatUtil.formatBytesToMB(String.valueOf(rs.getLong("datasize") + rs.getLong("indexsize"))));//no I18N
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        rs.close();//No I18N
                    }
                }
                //To get the DB Process
                logMessage(logger, "--------------------------");//no I18N
                logMessage(logger, "DB Process");//no I18N
                try {
                    logMessage(logger, "Database_Name | PID | USERNAME | CLIENT_ADDRESS | BACKEND_START | XACT_START | QUERY_START | STATE_CHANGE | WAITING | STATE | QUERY");//no I18N
                    // Session list from pg_stat_activity. Wait event type and name are joined as
                    // type : name, and the query text is masked through
                    // FormatUtil.hideSensitiveData.
                    rs = stmt.executeQuery("select datname, pid, usename, client_addr, backend_start, xact_start, query_start, state_change, concat(wait_event_type, ' : ', wait_event) as waiting, state, query from pg_stat_activity order by STATE, PID");//No I18N
                    while (rs.next()) {
                        logMessage(logger, rs.getString("datname") + " | " + rs.getInt("pid") + " | " + rs.getString("usename")
                                + " | " + rs.getString("client_addr") + " | " + rs.getString("backend_start") + " | " + rs.getString("xact_start")
                                + " | " + rs.getString("query_start") + " | " + rs.getString("state_change") + " | " + rs.getString("waiting")
                                + " | " + rs.getString("state") + " | " + FormatUtil.hideSensitiveData(rs.getString("query")));//no I18N
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        rs.close();//No I18N
                    }
                }
                //To Add the PostgreSQL 17 migration status details
                logMessage(logger, "--------------------------");//no I18N
                logMessage(logger, "DB Migration Status");//no I18N
                try {
                    logMessage(logger, "ID | TABLENAME | STATUS | TIME | COMMENTS");//no I18N
                    // Lists rows of AM_Postgres17MigrationStatus whose STATUS is not 0. An error
                    // from this query is printed and only this section is lost.
                    rs = stmt.executeQuery("select ID, TABLENAME, STATUS, TIME, COMMENTS from AM_Postgres17MigrationStatus WHERE STATUS NOT IN ('0') order by STATUS");//No I18N
                    while (rs.next()) {
                        logMessage(logger, rs.getLong("ID") + " | " + rs.getString("TABLENAME") + " | " + rs.getInt("STATUS")
                                + " | " + rs.getLong("TIME") + " | " + rs.getString("COMMENTS"));//no I18N
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        rs.close();//No I18N
                    }
                }
                logMessage(logger, "--------------------------");//no I18N
            } else if ("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                // SHOW TABLE STATUS supplies per-table rows and byte counts, which are summed for
                // the totals below.
                int nooftables = 0;
                long datalength = 0, indexlength = 0;
                //To get the table details from SHOW TABLE STATUS
                try {
                    logMessage(logger, "--------------------------");//no I18N
                    logMessage(logger, "Table Details");//no I18N
                    logMessage(logger, "Name, Rows, Data Size, Index Size, Collation, Comment");
                    rs = stmt.executeQuery("show table status");
                    while (rs.next()) {
                        logMessage(logger, new StringBuilder(rs.getString("Name")).append(",")
                                .append(rs.getLong("Rows")).append(",").append(rs.getLong("Data_length"))
                                .append(",").append(rs.getLong("Index_length")).append(",")
                                .append(rs.getString("Collation")).append(",").append(rs.getString("Comment")).toString());//No I18N
                        nooftables++;
                        datalength += rs.getLong("Data_length");
                        indexlength += rs.getLong("Index_length");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        rs.close();//No I18N
                    }
                }

                //To get the db details
                logMessage(logger, "--------------------------");//no I18N
                logMessage(logger, "DB Details");//no I18N
                logMessage(logger, "Number of Tables  : " + nooftables);//no I18N
                // Byte totals are divided by 1048576, that is 1024 × 1024, to give MB: 3145728
                // data bytes print as 3.0 (MB).
                logMessage(logger, "Total Data Length : " + ((double) datalength / 1048576) + " (MB)");//no I18N
                logMessage(logger, "Index Data Length : " + ((double) indexlength / 1048576) + " (MB)");//no I18N
                logMessage(logger, "Total Size        : " + ((double) (datalength + indexlength) / 1048576) + " (MB)");//no I18N

                //To get the MySQL DB Status Details
                try {
                    logMessage(logger, "--------------------------");//no I18N
                    logMessage(logger, "MySQL Status");//no I18N
                    rs = stmt.executeQuery("show status");
                    while (rs.next()) {
                        logMessage(logger, rs.getString("Variable_name") + " = " + rs.getString("Value"));//no I18N
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        rs.close();//No I18N
                    }
                }
                //To get the status of the processlist in MYSQL
                try {
                    logMessage(logger, "--------------------------");//no I18N
                    logMessage(logger, "MySQL FULL PROCESSLIST");//no I18N
                    logMessage(logger, "Id  | User | Host | DB | Command | Time | State | Info ");//no I18N
                    rs = stmt.executeQuery("SHOW FULL PROCESSLIST");
                    while (rs.next()) {
                        logMessage(logger, rs.getInt("Id") + " | " + rs.getString("User") + " | "
                                + rs.getString("Host") + " | " + rs.getString("db") + " | "
                                + rs.getString("Command") + " | " + rs.getLong("Time") + " | "
                                + rs.getLong("State") + " | " + rs.getString("Info"));//no I18N
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (rs != null) {
                        rs.close();//No I18N
                    }
                }

            }
            // Reached even for unsupported database types, with an empty map.
            invokeSummaryFileCreation(dbMemoryDetails);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            releasePooledDBConnection();
        }
    }

    /**
     * Gets the dbconnection from the connection pool or, from the command prompt, from database_params.conf
     *
     * @return
     */
    public static Connection getDBConnection() {
        // Returns, in order: the shared con while it is open; outside command-line mode, whatever
        // AMConnectionPool.getConnection returns, with the performance-task flag set on this
        // thread only during that call; and, if the pool throws or in command-line mode, a new
        // direct connection built from working/conf/database_params.conf. Any failure on the
        // direct path returns con, which is null by then.
        try {
            // A closed connection, or one whose isClosed check throws, is dropped before a new one
            // is fetched.
            if (con != null) {
                try {
                    if (!con.isClosed()) {
                        return con;
                    }
                } catch (SQLException ex) {
                }

                con = null;
            }
            if (!commandPrompt) {
                try {
                    MyThreadLocal.setperformanceTask(true);
                    return AMConnectionPool.getConnection();
                } catch (Throwable t) {
                } finally {
                    MyThreadLocal.removeperformanceTask();
                }
            }
            Properties props = new Properties();
            String fileName = ".." + File.separator + "working" + File.separator + "conf" + File.separator + "database_params.conf";//No I18N
            DBParamsParser dbpp = DBParamsParser.getInstance(new File(fileName));
            String conURL = dbpp.getURL();

            // Host, port and database name are parsed from the connection URL
            Properties p = (Properties) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("parseURL", String.class).invoke(null, conURL);//No I18N

            // Host defaults to localhost when the URL parse yields none; the password is added
            // only when present.
            if (p.getProperty("HOST") != null) {
                props.put("servername", p.getProperty("HOST"));//No I18N
            } else {
                props.put("servername", "localhost");//No I18N
            }
            props.put("user", dbpp.getUserName());//No I18N
            if (dbpp.getPassword() != null) {
                props.put("password", dbpp.getPassword());//No I18N
            }

            // PostgreSQL is the default, with its URL rebuilt from the parsed host, port and
            // database name. Only for mssql is the configured URL used as is: the driver is chosen
            // from its jdbc:sqlserver or jdbc:jtds prefix, and integrated-authentication
            // properties are added when the URL asks for Kerberos, native authentication or NTLM.
            String driver = "org.postgresql.Driver";//No I18N
            String url = "jdbc:postgresql://" + props.getProperty("servername") + ":" + p.getProperty("PORT") + "/" + p.getProperty("DBNAME");//No I18N
            if ("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                if (conURL.indexOf("jdbc:sqlserver://") != -1) {
                    driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";//No I18N
                    url = conURL;
                    if (conURL.indexOf("authenticationScheme=JavaKerberos") != -1) {
                        DBSocketConnection dbCon = new DBSocketConnection();
                        props = dbCon.configureKerberosParametersForMSSQL(props);
                        props.put("integratedSecurity", "true");
                        props.put("authenticationScheme", "JavaKerberos");
                    } else if (conURL.indexOf("authenticationScheme=NativeAuthentication") != -1) {
                        DBSocketConnection dbCon = new DBSocketConnection();
                        props = dbCon.configureGMSAParametersForMSSQL(props);
                        props.put("integratedSecurity", "true");
                        props.put("authenticationScheme", "NativeAuthentication");
                    } else if (conURL.indexOf("NTLM") != -1) {
                        props.put("integratedSecurity", "true");
                        props.put("authenticationScheme", "NTLM");
                    }
                    // Both timeouts derive from Constants.socketTimeOut, multiplied by 4 and by 10
                    // × 1000 respectively; with a value of 30 the login timeout is 120 and the
                    // socket timeout 300000.
                    props.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));
                    props.put("socketTimeout", String.valueOf(10 * Constants.socketTimeOut * 1000));
                } else if (conURL.indexOf("jdbc:jtds:sqlserver://") != -1) {
                    // jTDS takes its Kerberos or single-sign-on switches from flags in the URL and
                    // uses a fixed loginTimeout of 30.
                    driver = "net.sourceforge.jtds.jdbc.Driver";//No I18N
                    url = conURL;
                    if (conURL.indexOf("useKerberos=true") != -1) {
                        DBSocketConnection dbCon = new DBSocketConnection();
                        props = dbCon.configureKerberosParametersForMSSQL(props);
                        props.put("useKerberos", "true");
                    } else if (conURL.indexOf("useJtdsSSO=true") != -1) {
                        DBSocketConnection dbCon = new DBSocketConnection();
                        props = dbCon.configureGMSAParametersForMSSQL(props);
                        props.put("useJtdsSSO", "true");
                    }
                    props.put("socketTimeout", Constants.socketTimeOut * 1000);
                    props.put("loginTimeout", "30");
                }
            }
            Driver d = null;
            try {
                // The driver is instantiated directly and asked to connect, so no DriverManager
                // registration is involved. If the class cannot be loaded, the method returns
                // without a connection.
                d = (Driver) (Class.forName(driver).newInstance());
            } catch (Exception e) {
                e.printStackTrace();
                return con;
            }

            // Under the JDBC contract, connect returns null when the driver does not accept the
            // URL, which leaves con null.
            con = d.connect(url, props);
        } catch (Exception e) {
        }
        return con;
    }

    /**
     * In command-line mode the direct connection stays in con for the next collector.
     */
    private static void releasePooledDBConnection() {
        if (commandPrompt) {
            return;
        }

        // When AMConnectionPool.isExclusiveBorrow reports con as exclusively borrowed, it is
        // closed through the pool and the field is cleared. Otherwise con keeps the object, and
        // the next getDBConnection returns it while it is open.
        if (AMConnectionPool.isExclusiveBorrow(con)) {
            AMConnectionPool.closeConnection(con);
            con = null;
        }
    }

    /**
     * Gets the threadDumpDetails
     */
    public static void getThreadDumpDetails() {
        // Outside command-line mode ThreadDumpBean.printStackTrace is used; from main,
        // generateUrlThreadDump is called instead. Failures are ignored.
        try {
            ThreadDumpBean dump = new ThreadDumpBean();
            if (!commandPrompt) {
                dump.printStackTrace();
            } else {
                dump.generateUrlThreadDump();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Packs the first four octets big-endian into a long: octets a.b.c.d give a × 2^24 + b × 2^16
     * + c × 2^8 + d, so octets 1, 2, 3 and 4 give 16909060. An invalid address gives 0, and for
     * IPv6 only the first four of the sixteen bytes are used.
     */
    public static long getAddrLong(String ipaddress) {
        int[] addr = getAddrArray(ipaddress);
        if (addr == null) {
            return 0;
        }
        long laddr = 0;
        for (int i = 0; i < 4; i++) {
            laddr |= (long) addr[i] << (8 * (3 - i));
        }
        return laddr;
    }

    /**
     * Returns four octets for a dotted IPv4 string, or sixteen bytes for any string containing a
     * colon. Returns null for null input, a token count other than four, a non-numeric token, or a
     * value outside 0 to 255.
     */
    public static int[] getAddrArray(String address) {
        if (address == null) {
            return null;
        }
        if (address.indexOf(":") != -1) {
            return getIPV6AddrArray(address);
        }
        StringTokenizer st = new StringTokenizer(address, ".");
        if (st.countTokens() != 4) {
            return null;
        }
        int addr[] = new int[4];
        try {
            for (int i = 0; i < 4; i++) {
                addr[i] = Integer.parseInt(st.nextToken());
            }
        } catch (NumberFormatException ne) {
            return null;
        }
        for (int i = 0; i < 4; i++) {
            if (addr[i] < 0 || addr[i] > 255) {
                return null;
            }
        }
        return addr;
    }

    /**
     * InetAddress.getByName on an IPv6 literal yields the full eight-group form from
     * getHostAddress, so ::1 becomes 0:0:0:0:0:0:0:1 before splitting. Each group is left-padded
     * to four hex digits and split into two bytes: fe80 gives 0xfe and 0x80. An unresolvable
     * string is split as given, and anything without exactly eight groups returns null.
     */
    private static int[] getIPV6AddrArray(String address) {
        try {
            InetAddress inet = InetAddress.getByName(address);
            address = inet.getHostAddress();
        } catch (UnknownHostException ex) {
        }

        StringTokenizer st = new StringTokenizer(address, ":");
        if (st.countTokens() != 8) {
            return null;
        }

        String[] groups = new String[8];
        for (int i = 0; i < 8; i++) {
            groups[i] = st.nextToken();
        }

        int[] addr = new int[16];
        int pos = 0;

        for (int i = 0; i < groups.length; i++) {
            for (int j = groups[i].length(); j < 4; j++) {
                groups[i] = "0" + groups[i];
            }
            String high = groups[i].substring(0, 2);
            String low = groups[i].substring(2);

            try {
                addr[pos++] = Integer.parseInt(high, 16);
                addr[pos++] = Integer.parseInt(low, 16);
            } catch (NumberFormatException ne) {
                return null;
            }
        }
        // Groups longer than four digits produce a low part over 255; for example, 12345 splits
        // into 12 and 345, and this check returns null for them.
        for (int i = 0; i < 16; i++) {
            if (addr[i] < 0 || addr[i] > 255) {
                return null;
            }
        }
        return addr;
    }

    /**
     * This method gets the system information of the server in file
     */
    private static void getSystemInformation() {
        // Writes operating-system command output, one log record per line, to a systeminfo_ file
        // under logsDirectory/diagnostics. Linux and Windows each have a fixed command list; other
        // systems log nothing. Each command runs through runProcessSilently with 300 as
        // ProcessBuilderUtil's last argument. A failing command is printed and the loop moves on.
        String osName = System.getProperty("os.name");
        List<String> scriptArgs = new ArrayList<>();
        String sysinfoStr = "";
        String logDir = logsDirectory + "diagnostics";
        ProcessBuilderUtil pbu;
        String sysinfoFileName = getFileName("systeminfo_");
        Logger LOGGER = getLogger(sysinfoFileName, logDir);
        try {
            if (osName.startsWith("Linux")) {
                String[] cmdarr = new String[]{"cat /proc/meminfo", "cat /proc/cpuinfo", "df -h", "/usr/bin/top -b -n 1", "netstat -an"};//No I18N
                for (int i = 0; i < cmdarr.length; i++) {
                    try {
                        scriptArgs.clear();
                        scriptArgs.add(cmdarr[i]);
                        pbu = new ProcessBuilderUtil("/bin/sh", scriptArgs, null, 300);//No I18N
                        if (runProcessSilently(pbu) && (pbu.getOutputBuff() != null)) {//No I18N
                            try (Scanner sc = new Scanner(pbu.getOutputBuff().toString())) {
                                while (sc.hasNextLine()) {
                                    if ((sysinfoStr = sc.nextLine()) != null) {
                                        logMessage(LOGGER, sysinfoStr);//no I18N
                                    }
                                }
                            }

                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            } else if (osName.startsWith("Windows")) {
                // The cscript commands read scripts from working/conf/application/scripts, each
                // given localhost as its target.
                String scriptdir = AM_HOME + File.separator + "working" + File.separator + "conf" + File.separator + "application" + File.separator + "scripts" + File.separator;
                String[] cmdarr = new String[]{"systeminfo", "tasklist /V", "netstat -an",//No I18N
                    "cscript " + scriptdir + "PhyMemCpuImportProduct.vbs localhost",//No I18N
                    "cscript " + scriptdir + "memory.vbs localhost",//No I18N
                    "cscript " + scriptdir + "disk.vbs localhost",//No I18N
                    "cscript " + scriptdir + "wmiget.vbs localhost \"Select * from Win32_Processor\"",//No I18N
                    "cscript " + scriptdir + "wmiget.vbs localhost \"Select * from Win32_Process\""//No I18N
                };
                for (int i = 0; i < cmdarr.length; i++) {
                    try {
                        scriptArgs.clear();
                        // cmd.exe /c runs the whole command string, with setAddWindowsPath
                        // enabled.
                        scriptArgs.add("/c");//No I18N
                        scriptArgs.add(cmdarr[i]);
                        pbu = new ProcessBuilderUtil("cmd.exe", scriptArgs, null, 300);//No I18N
                        pbu.setAddWindowsPath(true);
                        if (runProcessSilently(pbu) && (pbu.getOutputBuff() != null)) {//No i18n
                            try (Scanner sc = new Scanner(pbu.getOutputBuff().toString())) {
                                while (sc.hasNextLine()) {
                                    if ((sysinfoStr = sc.nextLine()) != null) {
                                        logMessage(LOGGER, sysinfoStr);//no I18N
                                    }
                                }
                            }

                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * This method return the server started time
     */
    public static String getServerStartTime() {
        // Extracts machine boot time from command output. On Windows it takes the line of net
        // statistics workstation that starts with Statistics since; elsewhere, the line of who -b
        // that contains system boot. The phrase is removed and the rest trimmed. Returns an empty
        // string when no such line appears, and an explanatory text when an exception occurs.
        String startedTime = "";
        String line = "";
        String os = System.getProperty("os.name").toLowerCase();
        List<String> scriptArgs = new ArrayList<>();
        ProcessBuilderUtil pbu;
        String commandPath;
        try {
            if (os.contains("win")) {
                scriptArgs.add("STATISTICS");
                scriptArgs.add("WORKSTATION");
                commandPath = "net.exe";
                pbu = new ProcessBuilderUtil(commandPath, scriptArgs, null, 300);//No I18N
                pbu.setAddWindowsPath(true);
                if (runProcessSilently(pbu) && (pbu.getOutputBuff() != null)) {//No I18N
                    try (Scanner sc = new Scanner(pbu.getOutputBuff().toString())) {
                        while (sc.hasNextLine()) {
                            line = sc.nextLine();
                            if ((line != null) && line.startsWith("Statistics since")) {//No I18N
                                startedTime = line.replace("Statistics since", "").trim();//No I18N
                                break;
                            }
                        }
                    }
                }
            } else {
                scriptArgs.add("-b");
                commandPath = "/usr/bin/who";
                pbu = new ProcessBuilderUtil(commandPath, scriptArgs, null, 300);//No I18N
                if (runProcessSilently(pbu) && (pbu.getOutputBuff() != null)) {//No I18N
                    try (Scanner sc = new Scanner(pbu.getOutputBuff().toString())) {
                        while (sc.hasNextLine()) {
                            line = sc.nextLine();
                            if ((line != null) && line.contains("system boot")) {//No I18N
                                startedTime = line.replace("system boot", "").trim();//No I18N
                                break;
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            startedTime = "Exception in getting start time of the server :" + e.toString();//No I18N
        }
        return startedTime;
    }

    /**
     * Gets the list of patches applied to the product
     *
     * @param ppmList
     * @return
     */
    public static List<String> listPPM(List<String> ppmList) {
        // Lists names ending in .ppm directly inside AM_HOME/Patch, appending to and returning the
        // supplied list. No PPM applied is added only when the folder does not exist.
        String patchFolderPath = AM_HOME + File.separator + "Patch";
        try {
            File file = new File(patchFolderPath);
            if (file.exists()) {
                File[] listOfFiles = file.listFiles();
                if (listOfFiles != null) {
                    for (File f : listOfFiles) {
                        if (f.getName().endsWith(".ppm")) {
                            ppmList.add(f.getName());
                        }
                    }
                }
            } else {
                ppmList.add("No PPM applied");//No I18n
            }
        } catch (Exception e) {
            ppmList.add("Exception in getting ppm list : " + e.toString());//No I18N
        }
        return ppmList;
    }

    /**
     * Gets the performance queries as JSON for UI (without writing to logs)
     *
     * @return JSON string containing query results
     */
    public static String getPerformanceQueryOutputForUI() {
        // Unlike the logging variant, it takes its own pooled connection rather than the shared
        // con. Results form a JSON array with one object per query, holding either name, columns
        // and rows, or name and error. Failures before the queries add an error object rather than
        // throwing, and the connection goes back through AMConnectionPool.closeConnection in
        // finally.
        Statement stmt = null;
        Connection uiCon = null;
        JSONArray resultsArray = new JSONArray();
        try {
            try {
                // The performance-task flag brackets only this first pool call.
                MyThreadLocal.setperformanceTask(true);
                uiCon = AMConnectionPool.getConnection();
            } finally {
                MyThreadLocal.removeperformanceTask();
            }
            if (uiCon == null) {
                JSONObject errorObj = new JSONObject();
                errorObj.put("error", "Unable to get connection to database");
                resultsArray.put(errorObj);
                return resultsArray.toString();
            }
            // Up to CONNECTION_VALIDATION_TIMEOUT_SEC seconds are spent validating. A closed or
            // invalid connection goes back through closeConnection, and one replacement is
            // requested.
            if (uiCon.isClosed() || !uiCon.isValid(CONNECTION_VALIDATION_TIMEOUT_SEC)) {
                AMConnectionPool.closeConnection(uiCon);
                uiCon = AMConnectionPool.getConnection();
                if (uiCon == null) {
                    JSONObject errorObj = new JSONObject();
                    errorObj.put("error", "Unable to get valid connection to database");
                    resultsArray.put(errorObj);
                    return resultsArray.toString();
                }
            }
            stmt = uiCon.createStatement();
            // This variant reads PerformanceQueries.xml from webnms.rootdir/conf, whereas
            // getPerformanceQueryOutput reads AM_HOME/working/conf. They are the same place when
            // webnms.rootdir is ../working.
            Document document = APMMigrationUtil.getDocumentBuilder().parse(new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "PerformanceQueries.xml"));
            Element rootElement = document.getDocumentElement();

            String dbTypeTagName = PGSQL;
            if ("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                dbTypeTagName = MSSQL;
            } else if ("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                dbTypeTagName = MYSQL;
            }

            // Fetch database-specific queries
            fetchQueriesAsJSON(resultsArray, rootElement.getElementsByTagName(dbTypeTagName), stmt);

            // Fetch common queries
            fetchQueriesAsJSON(resultsArray, rootElement.getElementsByTagName(COMMONQUERIESTAGNAME), stmt);

        } catch (Exception e) {
            // An error object named Error is appended after any results already collected, so the
            // array may mix results and an error.
            try {
                JSONObject errorObj = new JSONObject();
                errorObj.put("name", "Error");//No i18n
                errorObj.put("error", "Exception while fetching PerformanceQueries output: " + e.getMessage());
                resultsArray.put(errorObj);
            } catch (Exception ex) {
            }
        } finally {

            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
            AMConnectionPool.closeConnection(uiCon);
        }
        return resultsArray.toString();
    }

    /**
     * Generates a health check report for the UI through GenerateSupportSummaryFile.
     *
     * @return A JSON string containing the health check results, or an error object on failure.
     */
    public static String getHealthCheckReportForUI() {
        // Loads GenerateSupportSummaryFile by name and builds it with logsDirectory and the table
        // details from getDBMemoryDetails. Returns the JSON text from its generateReportForUI
        // method; any failure becomes an object with a single error field.
        try {
            HashMap<String, String> dbMemoryDetails = getDBMemoryDetails();
            // Invoke GenerateSupportSummaryFile to generate the report
            Class<?> summaryClass = Class.forName("com.calvodex.appmanager.diagnostics.util.GenerateSupportSummaryFile");
            Object obj = summaryClass.getConstructor(String.class, HashMap.class).newInstance(logsDirectory, dbMemoryDetails);
            Method method = summaryClass.getDeclaredMethod("generateReportForUI");
            return (String) method.invoke(obj); // Returns JSON string with report data
        } catch (Exception e) {
            StartUtil.printStr("SupportZipUtil: getHealthCheckReportForUI() :: Failed to generate health check report: " + e.getMessage());
            e.printStackTrace();
            // Return an error JSON response
            JSONObject errorResult = new JSONObject();
            errorResult.put("error", "Exception while generating health check report: " + e.getMessage());
            return errorResult.toString();
        }
    }

    /**
     * Reads the current configurable health check thresholds from Startup.properties.
     * Only known keys are included; missing keys are omitted from the returned JSON.
     *
     * @return JSON object with current threshold values.
     */
    public static String getHealthCheckThresholds() {
        // Reads Startup.properties as UTF-8 and copies only whitelisted keys, with trimmed values,
        // into a JSON object of strings. Missing keys are omitted, and a read failure is printed
        // and yields an empty object.
        JSONObject thresholds = new JSONObject();
        String filePath = null;
        try {
            // With webnms.rootdir set to ../working, this resolves to
            // ../working/../conf/Startup.properties, that is ../conf/Startup.properties.
            filePath = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "Startup.properties";
            Properties props = new Properties();
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8)) {
                props.load(reader);
            }
            for (String key : THRESHOLD_PROPERTY_KEYS) {
                String value = props.getProperty(key);
                if (value != null) {
                    thresholds.put(key, value.trim());
                }
            }
        } catch (Exception e) {
            StartUtil.printStr("SupportZipUtil: getHealthCheckThresholds() :: Failed to read thresholds from " + filePath + " :: " + e.getMessage());
            e.printStackTrace();
        }
        return thresholds.toString();
    }

    /**
     * Validates and persists the supplied threshold key-value pairs to Startup.properties.
     * Rejects unknown keys, non-integer values, and out-of-range values (below 1;
     * above 100 for percentage-type keys, which are those whose names contain "PERCENTAGE").
     * Updates existing keys in place and appends new keys that are not yet present.
     *
     * @param updates A JSONObject mapping threshold key names to their desired integer string values.
     * @return true if the properties file was written successfully; false on any validation or I/O failure.
     */
    public static boolean updateHealthCheckThresholds(JSONObject updates) {
        // Validates every entry before touching the file, so one bad key or value rejects the
        // whole update and nothing is written. Values go through Integer.parseInt on their string
        // form: 85 and 085 both pass and are written as 85, while 85.0 or a value with surrounding
        // spaces is rejected. An empty update object passes and rewrites the file with its lines
        // unchanged.
        try {
            for (String key : updates.keySet()) {
                if (!THRESHOLD_PROPERTY_KEYS.contains(key)) {
                    StartUtil.printStr("SupportZipUtil: updateHealthCheckThresholds() :: Rejected unknown threshold key: " + key);
                    return false;
                }
                int intValue;
                try {
                    intValue = Integer.parseInt(String.valueOf(updates.get(key)));
                } catch (NumberFormatException nfe) {
                    StartUtil.printStr("SupportZipUtil: updateHealthCheckThresholds() :: Rejected non-integer value for key " + key + " :: value=" + updates.get(key));
                    return false;
                }
                // Names containing PERCENTAGE must lie between 1 and 100, so
                // CPU_THRESHOLD_PERCENTAGE at 101 is rejected. Every other key only needs at least
                // 1, so TABLE_MAX_SIZE_THRESHOLD_IN_GB at 500 passes.
                if (key.contains("PERCENTAGE")) {
                    if (intValue < 1 || intValue > 100) {
                        StartUtil.printStr("SupportZipUtil: updateHealthCheckThresholds() :: Rejected out-of-range percentage for key " + key + " :: value=" + intValue + " (expected 1-100)");
                        return false;
                    }
                } else {
                    if (intValue < 1) {
                        StartUtil.printStr("SupportZipUtil: updateHealthCheckThresholds() :: Rejected out-of-range value for key " + key + " :: value=" + intValue + " (expected >= 1)");
                        return false;
                    }
                }
            }
            String filePath = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "Startup.properties";
            List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(filePath), StandardCharsets.UTF_8));
            List<String> updatedKeys = new ArrayList<>();
            for (int i = 0; i < lines.size(); i++) {
                String trimmed = lines.get(i).trim();
                for (String key : updates.keySet()) {
                    // A line is updated when, after trimming, it starts with KEY= or KEY = ; the
                    // whole line is then replaced by KEY=<value>. Commented-out lines such as
                    // #KEY=5, or other separators such as KEY:5, do not match, and the key is then
                    // appended at the end. Because Properties.load keeps the last occurrence of a
                    // key, the appended value is the one read afterwards.
                    if (trimmed.startsWith(key + "=") || trimmed.startsWith(key + " =")) {
                        lines.set(i, key + "=" + Integer.parseInt(String.valueOf(updates.get(key))));
                        updatedKeys.add(key);
                        break;
                    }
                }
            }
            List<String> appendedKeys = new ArrayList<>();
            // Keys that matched no line are appended at the end in the update object's keySet
            // iteration order.
            for (String key : updates.keySet()) {
                if (!updatedKeys.contains(key)) {
                    lines.add(key + "=" + Integer.parseInt(String.valueOf(updates.get(key))));
                    appendedKeys.add(key);
                }
            }
            // Files.write truncates the file and rewrites it as UTF-8, ending each line with the
            // platform line separator; the content of all other lines, comments included, is kept.
            Files.write(Paths.get(filePath), lines, StandardCharsets.UTF_8);
            StartUtil.printStr("SupportZipUtil: updateHealthCheckThresholds() :: Updated keys=" + updatedKeys + ", appended keys=" + appendedKeys + " in " + filePath);
            return true;
        } catch (Exception e) {
            StartUtil.printStr("SupportZipUtil: updateHealthCheckThresholds() :: Failed to update thresholds: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Retrieves database memory details, specifically the name, size, and row count of the table with the most rows,
     * to be passed as a parameter to the getHealthCheckReportForUI method.
     * Supports PostgreSQL (pgsql) and Microsoft SQL Server (mssql) based on the am.dbserver.type system property.
     *
     * @return A HashMap containing the table name, size (in MB), and row count of that table.
     */
    private static HashMap<String, String> getDBMemoryDetails() {
        // Runs a lighter form of getDBDetails' table query for mssql or pgsql and returns the
        // first non-minmax table in row-count order as TableName, Size and Rows. Other database
        // types, a missing connection or a failure give an empty map. The local con shadows the
        // static field; the connection from getDBConnection, which may be the shared one, goes to
        // AMConnectionPool.closeConnection in finally.
        HashMap<String, String> dbMemoryDetails = new HashMap<>();
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            con = getDBConnection();
            if (con == null) {
                StartUtil.printStr("SupportZipUtil: getDBMemoryDetails() :: DB connection unavailable; returning empty details");
                return dbMemoryDetails;
            }
            stmt = con.createStatement();

            String dbType = System.getProperty("am.dbserver.type");
            if ("mssql".equalsIgnoreCase(dbType)) {
                // Microsoft SQL Server query
                String query = "SELECT Table_Name, (SELECT ROWS FROM sysindexes S WHERE S.Indid < 2 AND S.ID = OBJECT_ID(A.Table_Name)) AS Total_Rows, Total_Space_MB "
                        + "FROM (SELECT QUOTENAME(OBJECT_NAME(si.id)) AS Table_Name,"
                        + "CONVERT(Numeric(15,2),(((CONVERT(Numeric(15,2),SUM(si.Reserved)) * (SELECT LOW FROM master.dbo.spt_values (NOLOCK) WHERE number = 1 AND type = 'E')) / 1024.)/1024.)) AS Total_Space_MB "
                        + "FROM sysindexes si (NOLOCK) "
                        + "INNER JOIN sysobjects so (NOLOCK) ON si.id = so.id AND so.type IN ('U')"
                        + "WHERE indid IN (0, 1, 255) "
                        + "GROUP BY QUOTENAME(OBJECT_NAME(si.id))"
                        + ") as A "
                        + "ORDER BY Total_Rows DESC";
                rs = stmt.executeQuery(query);

                while (rs.next()) {
                    String tableName = rs.getString("Table_Name");
                    String tableSize = String.valueOf(rs.getLong("Total_Space_MB"));
                    String rows = String.valueOf(rs.getLong("Total_Rows"));

                    // Select the first non-minmax table (ORDER BY Total_Rows DESC)
                    if (dbMemoryDetails.isEmpty() && tableName.toLowerCase().indexOf("minmax") == -1) {
                        dbMemoryDetails.put("TableName", tableName);
                        dbMemoryDetails.put("Size", tableSize);
                        dbMemoryDetails.put("Rows", rows);
                    }
                }
            } else if ("pgsql".equalsIgnoreCase(dbType)) {
                // PostgreSQL query
                String query = "SELECT relname as tablename, n_live_tup as rows, pg_table_size(RELID) as datasize "
                        + "FROM pg_stat_user_tables order by rows desc, tablename";
                rs = stmt.executeQuery(query);

                while (rs.next()) {
                    String tableName = rs.getString("tablename");
                    String tableSize = FormatUtil.formatBytesToMB(rs.getString("datasize"));
                    String rows = String.valueOf(rs.getLong("rows"));

                    // Select the first non-minmax table (ORDER BY rows DESC)
                    if (dbMemoryDetails.isEmpty() && tableName.toLowerCase().indexOf("minmax") == -1) {
                        dbMemoryDetails.put("TableName", tableName);
                        dbMemoryDetails.put("Size", tableSize);
                        dbMemoryDetails.put("Rows", rows);
                    }
                }
            } else {
                StartUtil.printStr("SupportZipUtil: getDBMemoryDetails() :: Unsupported am.dbserver.type=" + dbType + "; skipping DB memory query");
            }

        } catch (Exception e) {
            StartUtil.printStr("SupportZipUtil: getDBMemoryDetails() :: Failed to fetch DB memory details: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) rs.close();
            } catch (Exception ignored) {
            }
            try {
                if (stmt != null) stmt.close();
            } catch (Exception ignored) {
            }
            AMConnectionPool.closeConnection(con);
        }

        return dbMemoryDetails;
    }

    /**
     * Fetches query information and executes it to get output, storing results in JSON format
     * Does not write to log files
     *
     * @param resultsArray The JSONArray to store the query results
     * @param nlist        The NodeList of query elements
     * @param stmt         The Statement to execute queries
     */
    private static void fetchQueriesAsJSON(JSONArray resultsArray, NodeList nlist, Statement stmt) {
        // Only the first element with the given tag is read, and an absent tag adds nothing. Each
        // child element is one query: VALUE holds the SQL, NAME the label, LOGASFILE=TRUE marks
        // CSV output, which this UI path skips entirely, and EXECUTE-ON lists setups. A failure
        // inside one query becomes an error field on its object; any other failure for a child is
        // ignored and the loop continues.
        Element e = (Element) nlist.item(0);
        if (e == null) {
            return;
        }
        NodeList queryNodesList = e.getChildNodes();

        for (int i = 0; i < queryNodesList.getLength(); i++) {
            try {
                if (queryNodesList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element queryElement = (Element) queryNodesList.item(i);
                    String query = queryElement.getAttribute("VALUE"); //No i18n
                    String name = queryElement.getAttribute("NAME"); //No i18n
                    boolean logAsFile = "TRUE".equals(queryElement.getAttribute("LOGASFILE")); //No i18n
                    boolean executeOnSpecificSetup = queryElement.hasAttribute("EXECUTE-ON"); //No i18n
                    boolean shouldExecuteOnSetup = false;

                    // The value is split on commas with no trimming. The query runs when any
                    // listed name passes shouldExecuteQueryInSetup, which also passes names it
                    // does not recognise.
                    if (executeOnSpecificSetup) {
                        String executeOn = queryElement.getAttribute("EXECUTE-ON"); //No i18n
                        List<String> setupsFromXml = Arrays.asList(executeOn.split(","));

                        // check if any of the mentioned setups is the current setup
                        for (String setup : setupsFromXml) {
                            if (shouldExecuteQueryInSetup(setup)) {
                                shouldExecuteOnSetup = true;
                                break;
                            }
                        }
                    }

                    // if the query should be executed on setups other than current setup, skip
                    if (executeOnSpecificSetup && !shouldExecuteOnSetup) {
                        continue;
                    }

                    // Only execute queries that don't need to be logged as files
                    if (!logAsFile) {
                        JSONObject queryResult = new JSONObject();
                        queryResult.put("name", name);

                        // Only text that starts with SELECT, in any letter case, and contains no
                        // semicolon is run, so leading whitespace, a WITH clause or a trailing
                        // semicolon produce an Invalid Query error instead. Column names come from
                        // the result metadata, and SQL NULL values are written as empty strings.
                        try {
                            ResultSet rs = null;
                            try {
                                // Validate query
                                if (query == null || !query.toUpperCase().startsWith("SELECT") || query.contains(";")) {
                                    queryResult.put("error", "Invalid Query: " + query);
                                } else {
                                    rs = stmt.executeQuery(query);
                                    ResultSetMetaData metaData = rs.getMetaData();
                                    int columnCount = metaData.getColumnCount();

                                    // Add columns
                                    JSONArray columns = new JSONArray();
                                    for (int c = 1; c <= columnCount; c++) {
                                        columns.put(metaData.getColumnName(c));
                                    }
                                    queryResult.put("columns", columns);

                                    // Add rows
                                    JSONArray rows = new JSONArray();
                                    while (rs.next()) {
                                        JSONArray row = new JSONArray();
                                        for (int c = 1; c <= columnCount; c++) {
                                            String val = rs.getString(c);
                                            row.put(val != null ? val : "");
                                        }
                                        rows.put(row);
                                    }
                                    queryResult.put("rows", rows);
                                }
                            } finally {
                                if (rs != null) {
                                    rs.close();
                                }
                            }
                        } catch (Exception ex) {
                            queryResult.put("error", "Exception executing query: " + ex.getMessage());
                        }
                        resultsArray.put(queryResult);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the performance queries from PerformanceQueries.xml, executes them and logs their output.
     * If a query does not need to go to logs, it executes the query and writes it to file.
     */
    private static void getPerformanceQueryOutput() {
        // Writes output to a PerformanceOutput_ log in logsDirectory/debug, using the shared con.
        // Database-specific queries run first, then COMMONQUERIES. An exception is logged to that
        // file and the connection is still released.
        Logger LOGGER = getLogger(getFileName("PerformanceOutput_"));
        Statement stmt = null;
        try {
            con = getDBConnection();
            if (con == null) {
                logMessage(LOGGER, "Unable to get connection to database. So couldn't get output for performance queries");
                return;
            }
            stmt = con.createStatement();
            Document document = APMMigrationUtil.getDocumentBuilder().parse(new File(AM_HOME + "working" + File.separator + "conf" + File.separator + "PerformanceQueries.xml"));
            Element rootElement = document.getDocumentElement();

            String dbTypeTagName = PGSQL;
            if ("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                dbTypeTagName = MSSQL;
            } else if ("mysql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))) {
                dbTypeTagName = MYSQL;
            }

            // Fetch database-specific queries
            fetchQueriesAndGetOutput(LOGGER, rootElement.getElementsByTagName(dbTypeTagName), stmt);

            // Fetch common queries
            fetchQueriesAndGetOutput(LOGGER, rootElement.getElementsByTagName(COMMONQUERIESTAGNAME), stmt);

        } catch (Exception e) {
            logMessage(LOGGER, "Exception while fetching PerformanceQueries output. Cause: " + e.toString());
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            releasePooledDBConnection();
        }
    }

    /**
     * This method fetches query information for each node and executes it
     *
     * @param logger
     * @param nlist
     * @param stmt
     */
    private static void fetchQueriesAndGetOutput(Logger logger, NodeList nlist, Statement stmt) {
        // Logs each plain query as its NAME, a blank line and tab-separated results, all in one
        // log record. A query with LOGASFILE=TRUE goes to fetchQueryResultsAndWriteIntoCSV instead
        // and adds nothing to the log. Setup filtering follows the same EXECUTE-ON rules as
        // fetchQueriesAsJSON, and an execution error is logged in place of the result.
        StringBuilder output = null;
        Element e = (Element) nlist.item(0);
        NodeList queryNodesList = e.getChildNodes();
        for (int i = 0; i < queryNodesList.getLength(); i++) {
            try {
                output = new StringBuilder();
                if (queryNodesList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    Element queryElement = (Element) queryNodesList.item(i);
                    String query = queryElement.getAttribute("VALUE"); //No i18n
                    String name = queryElement.getAttribute("NAME");   //No i18n
                    // Only the exact upper-case TRUE switches to CSV output.
                    boolean logAsFile = queryElement.getAttribute("LOGASFILE").equals("TRUE"); //No i18n
                    boolean executeOnSpecificSetup = queryElement.hasAttribute("EXECUTE-ON"); //No i18n
                    boolean shouldExecuteOnSetup = false;

                    if (executeOnSpecificSetup) {
                        String executeOn = queryElement.getAttribute("EXECUTE-ON"); //No i18n
                        List<String> setupsFromXml = Arrays.asList(executeOn.split(","));

                        // check if any of the mentioned setups is the current setup
                        try {
                            for (String setup : setupsFromXml) {
                                if (shouldExecuteQueryInSetup(setup)) {
                                    shouldExecuteOnSetup = true;
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // if the query should be executed on setups other than current setup, skip
                    if (executeOnSpecificSetup && !shouldExecuteOnSetup) {
                        continue;
                    }

                    // check if the query should be executed and written as a separate file
                    if (!logAsFile) {
                        output.append(queryElement.getAttribute("NAME")).append(System.lineSeparator()+" "+System.lineSeparator());//No i18n
                        try {
                            output.append(getQueryOutput(stmt, query));
                        } catch (Exception ex) {
                            output.append("Exception while executing the query [" + query + "]. Detailed information: " + ex.getMessage());//No i18n
                        }
                    } else {
                        // write the output to the file and do not add query output to the Logger
                        fetchQueryResultsAndWriteIntoCSV(stmt, query, name);
                    }
                }
                // output is rebuilt for every child node, so whitespace text nodes and CSV queries
                // leave it empty and nothing is logged for them.
                if (!output.toString().trim().equals("")) {
                    logMessage(logger, output.toString().trim());//no i18n
                }
            } catch (Exception ex) {
                output.append("Exception while fetching query details from xml. Detailed information: " + ex.getMessage());//No i18n
            }
        }
    }

    /**
     * This method checks if the query should be executed in the given setup
     *
     * @param setup
     * @return
     */
    private static Boolean shouldExecuteQueryInSetup(String setup) {
        // Case-sensitive match on PROFESSIONAL, ENTERPRISE (admin or managed server), CENTRAL,
        // PROBE and PLUGIN. Any other name, or a name whose check throws, yields true.
        boolean execute = true;
        try {
            switch (setup) {
                case "PROFESSIONAL":
                    execute = EnterpriseUtil.isProfEdition();
                    break;
                case "ENTERPRISE":
                    execute = (EnterpriseUtil.isAdminServer() || EnterpriseUtil.isManagedServer());
                    break;
                case "CENTRAL":
                    execute = EnterpriseUtil.isAdminServer();
                    break;
                case "PROBE":
                    execute = EnterpriseUtil.isManagedServer();
                    break;
                case "PLUGIN":
                    execute = PluginUtil.isPlugin();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return execute;
    }

    /**
     * Returns a header of column names and one line per row, each value followed by a tab. SQL
     * NULL appears as null through string concatenation: columns A and B with the row 1, NULL give
     * A<tab>B<tab> then 1<tab>null<tab>, each ended with the platform separator. Text that fails
     * the SELECT-only check gives Invalid Query. Query: plus the text. Execution errors are
     * rethrown after the result set is closed.
     */
    private static String getQueryOutput(Statement stmt, String query) throws Exception {
        StringBuilder output = new StringBuilder();
        ResultSet rs = null;
        ResultSetMetaData metaData = null;
        if (query != null && query.toUpperCase().startsWith("SELECT") && !query.contains(";")) {
            try {
                rs = stmt.executeQuery(query);
                if (rs != null) {
                    metaData = rs.getMetaData();
                    int columnSize = metaData.getColumnCount();
                    for (int i = 1; i <= columnSize; i++) {
                        output.append(metaData.getColumnName(i)+"\t");//No i18n
                    }
                    output.append(System.lineSeparator());//No i18n
                    while (rs.next()) {
                        for (int i = 1; i <= columnSize; i++) {
                            output.append(rs.getString(i)+"\t");//No i18n
                        }
                        output.append(System.lineSeparator());//No i18n
                    }
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        } else {
            output.append("Invalid Query. Query:" + query);
        }
        return output.toString();
    }

    /**
     * This method returns if the query executes perfectly and returns the @ResultSet
     *
     * @param stmt
     * @param query
     */
    private static ResultSet getQueryResults(Statement stmt, String query) {
        // Returns the open ResultSet for a query that passes the SELECT-only check, or null when
        // the check fails or execution throws; the caller must close it.
        ResultSet rs = null;
        try {
            if (query != null && query.toUpperCase().startsWith("SELECT") && !query.contains(";")) {
                rs = stmt.executeQuery(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Gets the RUM agent details - count, version
     *
     * @param logger
     * @param fileName
     */
    private static void getRUMAgentDetails(Logger logger, String fileName) {
        // Sums the per-version counts from AM_RUMAGENTDATA into one total. Rows with a null
        // version are counted but not listed, so version V with 3 agents and null with 2 give RUM
        // Agent Count 5, with V as the only listed version.
        Statement stmt = null;
        ResultSet rs = null;
        String query = "";
        int agentCount = 0;
        StringBuilder agentVersions = new StringBuilder();
        try {
            con = getDBConnection();
            if (con == null) {
                logMessage(logger, "Unable to get connection to database. So RUMAgent details will not be available.");
                return;
            }
            stmt = con.createStatement();
            query = "select AGENTVERSION,count(*) as count from AM_RUMAGENTDATA group by AGENTVERSION";//No i18n
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                if (rs.getString(1) != null) {
                    agentVersions.append(rs.getString(1) + "\t");
                }
                agentCount += rs.getInt(2);
            }
            logMessage(logger, "========= RUM Agent Details ========\n\tRUM Agent Count : " + agentCount + "\n\tRUM Agent Versions : " + agentVersions);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            releasePooledDBConnection();
        }
    }

    /**
     * Gets th EUMAgent details - count, version
     *
     * @param logger
     * @param fileName
     */
    private static void getEUMAgentDetails(Logger logger, String fileName) {
        // Same aggregation over AM_RBMAGENTDATA; the logged count is the summed total minus one.
        Statement stmt = null;
        ResultSet rs = null;
        String query = "";
        int agentCount = 0;
        StringBuilder agentVersions = new StringBuilder();
        try {
            con = getDBConnection();
            if (con == null) {
                logMessage(logger, "Unable to get connection to database. So EUMAgent details will not be available.");
                return;
            }
            stmt = con.createStatement();
            query = "select AGENTVERSION,count(*) as count from AM_RBMAGENTDATA group by AGENTVERSION";//No i18n
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                if (rs.getString(1) != null) {
                    agentVersions.append(rs.getString(1) + "\t");
                }
                agentCount += rs.getInt(2);
            }
            logMessage(logger, "========= EUM Agent Details ========\n\tEUM Agent Count : " + (agentCount - 1) + "\n\tEUM Agent Versions : " + agentVersions);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            releasePooledDBConnection();
        }
    }

    /**
     * This method will fetch the query result and add them into a CSV file.
     * This is done only if the logAsFile attribute of xml node is true.
     *
     * @param stmt
     * @param query
     * @param name
     */
    private static void fetchQueryResultsAndWriteIntoCSV(Statement stmt, String query, String name) {
        // Writes one CSV file per LOGASFILE query into logsDirectory/debug. The header holds the
        // column names; each row follows, with nulls as empty fields and other values passed
        // through escapeSpecialCharacters, every line ending in a bare line feed. FileWriter
        // truncates any existing file and uses the platform default charset. When getQueryResults
        // returns null, an empty file is left.
        FileWriter writer = null;
        ResultSet rs = null;

        // getFileName adds OS, database and build parts and updates latestFileName. On a Linux
        // pgsql install with no server role, NAME slow_queries gives
        // slow_queries_lin_pgsql_<build>_<timestamp>.csv.
        String fileName = getFileName(name + "_") + ".csv"; //No i18n
        String filePath = logsDirectory + "debug" + File.separator + fileName; //No i18n
        try {
            File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_LOGS_FOLDER, filePath, true);
            if (file.exists()) {
                file.createNewFile();
            }

            rs = getQueryResults(stmt, query);
            writer = new FileWriter(file.getPath());
            if (rs != null) {
                ResultSetMetaData metaData = rs.getMetaData();
                int columnCount = metaData.getColumnCount();
                // add query results to file and add column headers
                for (int i = 1; i <= columnCount; i++) {
                    writer.append(metaData.getColumnName(i));
                    if (i < columnCount) {
                        writer.append(',');
                    } else {
                        writer.append('\n');
                    }
                }
                while (rs.next()) {
                    for (int i = 1; i <= columnCount; i++) {
                        String data = rs.getString(i);
                        if (data != null) {
                            writer.append(escapeSpecialCharacters(data));
                        }
                        if (i < columnCount) {
                            writer.append(",");
                        } else {
                            writer.append("\n");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method handles special characters in query output.
     * If the query output has new line characters, it will replace it with a space.
     * If there are any comma's or double quotes in the query result, the entire result is enclosed within double quotes
     *
     * @param data
     * @return
     */
    public static String escapeSpecialCharacters(String data) {
        // Collapses each run of CR and LF characters into one space. Then, if the text contains a
        // comma or a double quote, every quote is doubled and the whole value is wrapped in
        // quotes. For example, a,"b" followed by a line break and c becomes "a,""b"" c".
        String escapedData = data.replaceAll("[\\r\\n]+", " ");
        if (escapedData.contains(",") || escapedData.contains("\"")) {
            escapedData = "\"" + escapedData.replaceAll("\"", "\"\"") + "\"";
        }
        return escapedData;
    }

    /**
     * This invoke call upon Summary File generation. GenerateSupportSummaryFile.java file.
     */
    private static void invokeSummaryFileCreation(HashMap<String, String> dbMemoryDetails) {
        // Loads GenerateSupportSummaryFile by name, so its absence surfaces as a caught
        // ClassNotFoundException rather than stopping the run. The report is built from
        // logsDirectory and the table details gathered by getDBDetails. From main,
        // triggerSummaryReport is false, so only a notice is printed.
        try {
            if (triggerSummaryReport) { // No I18N
                Class<?> summaryClass = Class.forName("com.calvodex.appmanager.diagnostics.util.GenerateSupportSummaryFile");
                Object obj = summaryClass.getConstructor(String.class ,HashMap.class).newInstance(logsDirectory ,dbMemoryDetails);
                Method method = summaryClass.getDeclaredMethod("generateSummaryReport");
                method.invoke(obj);
            } else {
                StartUtil.printStr("The health check for APM is not performed through the support SIF creation script."); // No I18N
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This invoke call to check the overall CPU and Memory performance of the server
     */
    private static void getCPUandMemoryPerformance(Logger logger) {
        // Outside command-line mode, GenerateCPUAndMemoryInfo is loaded by name and given the run
        // logger, so its generatePerformanceReport writes into the same support log. From main
        // only a notice line is logged. Exceptions, including reflection failures, are printed and
        // ignored.
        try {
            if (!commandPrompt) {
                Class<?> summaryClass = Class.forName("com.calvodex.appmanager.diagnostics.util.GenerateCPUAndMemoryInfo");
                Object obj = summaryClass.getConstructor(Logger.class).newInstance(logger);
                Method method = summaryClass.getDeclaredMethod("generatePerformanceReport");
                method.invoke(obj);
            } else {
                logMessage(logger, "The CPU and Memory performance check is not performed through the support SIF creation script.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks sourceDir with Files.walkFileTree, which does not follow symbolic links by default. It
     * adds one entry per file and an entry ending in / for each subdirectory, all under rootFolder
     * and carrying the source's creation, modification and access times. Per-file and
     * per-directory IOExceptions are logged, with disk-space wording when isDiskSpaceFailure
     * matches, and the walk continues.
     */
    public static void zipDirectories(ZipOutputStream zos, Path sourceDir, String rootFolder) { // No I18N
        try {
            Files.walkFileTree(sourceDir, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                    try {
                        String fileName = file.getFileName().toString();
                        // Excluded extensions are skipped before an entry is opened, so lock files
                        // leave no trace in the archive.
                        if (Arrays.stream(excludeList.toArray(new String[0])).anyMatch(ext -> fileName.endsWith("." + ext))) { // No I18N
                            return FileVisitResult.CONTINUE;
                        }
                        Path targetFile = sourceDir.relativize(file);
                        ZipEntry zipEntry = new ZipEntry(buildZipEntryName(rootFolder, targetFile, false));
                        zipEntry.setCreationTime(attrs.creationTime());
                        zipEntry.setLastModifiedTime(attrs.lastModifiedTime());
                        zipEntry.setLastAccessTime(attrs.lastAccessTime());
                        zos.putNextEntry(zipEntry);
                        Files.copy(file, zos);
                        zos.closeEntry();
                    } catch (IOException io) {
                        if (isDiskSpaceFailure(io)) {
                            logSupportIssue("Insufficient disk space while creating support archive. Path: " + file.toAbsolutePath(), io); // No I18N
                        } else {
                            logSupportIssue("SupportZipUtil.zipDirectories() :: Unable to add file to ZIP : " + file.toAbsolutePath(), io); // No I18N
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                    try {
                        Path targetDir = sourceDir.relativize(dir);
                        // sourceDir itself relativizes to an empty path and gets no entry. Every
                        // other directory gets an empty entry ending in /, so empty folders
                        // survive in the archive.
                        if (!targetDir.toString().isEmpty()) {
                            ZipEntry zipEntry = new ZipEntry(buildZipEntryName(rootFolder, targetDir, true));
                            zipEntry.setCreationTime(attrs.creationTime());
                            zipEntry.setLastModifiedTime(attrs.lastModifiedTime());
                            zipEntry.setLastAccessTime(attrs.lastAccessTime());
                            zos.putNextEntry(zipEntry);
                            zos.closeEntry();
                        }
                    } catch (IOException io) {
                        if (isDiskSpaceFailure(io)) {
                            logSupportIssue("Insufficient disk space while creating support archive. Directory: " + dir.toAbsolutePath(), io); // No I18N
                        } else {
                            logSupportIssue("SupportZipUtil.zipDirectories() :: Unable to add directory to ZIP : " + dir.toAbsolutePath(), io); // No I18N
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (Exception ex) {
            // SimpleFileVisitor's default visitFileFailed rethrows the IOException for an entry
            // that cannot be read, which ends the whole walk here. The stack trace is printed, and
            // the entries already written stay in the archive.
            ex.printStackTrace();
        }
    }

}
