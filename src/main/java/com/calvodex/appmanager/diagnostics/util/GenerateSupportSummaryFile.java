/*
 * Runs a fixed set of server health checks (system memory, system CPU, monitor polling load, MS
 * SQL usage when the database is not PostgreSQL, request slowness and monitor polling failures)
 * and reports them either as a plain-text summary file or as a JSON string. Both entry points
 * first call initialize(), which fills the instance fields with process ids, thresholds from
 * Startup.properties, per-process and system usage, 24 hours of stored CPU and memory samples, and
 * top-process lists. The build methods then only read those fields and each returns a
 * HealthCheckResult. Any check that finds a problem sets isProblemExist, which drives the summary
 * header or the hasProblems flag. The file path writes each section through the shared writer as
 * it is built and prepends the header afterwards, once the overall result and completion time are
 * known. rowCount, isProblemExist, topRequestUris and the sample lists are never reset, so a
 * second run on the same instance keeps adding to them.
 */
package com.calvodex.appmanager.diagnostics.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AMServerPropertiesUtil;
import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.appmanager.util.SupportZipUtil;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.tools.AbstractDiagnosticTool;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticAPM;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticAPMServer;
import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenerateSupportSummaryFile {

    /**
     * Filled by getMssqlCpuUtilization with the keys SqlProcessCpuUtilization and
     * SqlServerCpuUtilization. It stays null for PostgreSQL, when the query returns no row, or
     * when permission is denied.
     */
    private HashMap<String, Integer> mssqlCpuDet = null;
    /**
     * Filled by getMssqlMemoryUtilization with percentages and GB figures held as strings of up to
     * two decimals. buildMssqlHealthCheckResult parses them back with Float.valueOf.
     */
    private HashMap<String, String> mssqlMemoryDet = null;
    /**
     * Current system memory percentage, rounded to two decimals by findMemUsage. It stays 0 if the
     * command fails, which reads as below every threshold.
     */
    private double sysMemUsage = 0;
    /**
     * Current system CPU percentage, set by findCpuUsage. It also gates thread tuning in the
     * monitor errors check, where a value of 0 counts as below 60.
     */
    private double sysCpuUsage = 0;
    /**
     * One entry per stored sample from the last 24 hours, in collection order. The memory and CPU
     * checks count the entries above threshold to detect repeated spikes.
     */
    private List<Double> sysMemUsageDataList = new ArrayList();
    private List<Double> sysCpuUsageDataList = new ArrayList();
    /**
     * Per-process percentages for the server JVM and the PostgreSQL process. Each stays 0 when its
     * process id is unknown. On hosts other than Windows, the CPU values are divided by the
     * processor count.
     */
    private double javaProcessMemory = 0;
    private double javaProcessCpu = 0;
    private double postgresProcessMemory = 0;
    private double postgresProcessCpu = 0;
    /**
     * Set once in the constructor. When true, every MS SQL query and the MS SQL check are skipped.
     */
    private boolean isPgsqlDB = true;
    /**
     * Locale.US keeps the decimal separator a dot, so the formatted text can be handed back to
     * Double.parseDouble under any default locale. For example, 87.456 formats as 87.46.
     */
    private DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    /**
     * Set only when the MS SQL server name matches this host's name. It adds an extra
     * recommendation to the CPU check.
     */
    private boolean isMssqlRunningOnSameMachine = false;
    /**
     * Cleared by checkResourceDetails when the resource check reports state 1. The memory and CPU
     * recommendations then show resourceMessage instead of the contact-support line.
     */
    private boolean isResourceAvailable = true;
    private String resourceMessage = "";
    /**
     * Open only during generateSummaryReport. writeCheckToFile does nothing while it is null, as
     * during generateReportForUI.
     */
    private Writer writer = null;
    private String logsDirectory = "";
    /**
     * Raw lines from getTopNProcess, each holding fields joined by "#:#". They are read by
     * getTopProcessRecommendation.
     */
    Vector<String> topNCpuProcess = new Vector();
    Vector<String> topNMemProcess = new Vector();
    /**
     * Defaults used when Startup.properties lacks the key. The CPU and memory thresholds are
     * percentages, countThreshold is a number of samples or slow requests, and the two time
     * thresholds are in seconds.
     */
    private int cpuThreshold = 80;
    private int memoryThreshold = 80;
    private int countThreshold = 20;
    private int slownessThreholdSec = 30;
    private int executionTimeThreshold = 20;
    /**
     * Held as the GB setting times 1024, so the default 1024 stands for 1 GB. It compares directly
     * with the Size entry of dbMemoryDetails, and buildAllThresholds and the slowness check divide
     * it by 1024 to report GB.
     */
    private int tableSizeThreshold = 1024;
    /**
     * Set by initializeProcessIds once the current time passes Constants.getDcStartTime(). Until
     * then, the monitoring load and monitoring health checks report NOT_TESTED.
     */
    private boolean isDccheckTimeValid = false;
    /**
     * Kept as strings because they are passed unchanged to the DiagnosticAPM polling calls.
     */
    private String loadThreshold = "30";
    private String pollingStopsThreshold = "30";
    /**
     * Applied to the JVM and the PostgreSQL process one at a time, never to their sum.
     */
    private int processMemoryThreshold = 40;
    private int processCpuThreshold = 40;
    /**
     * Epoch milliseconds, set at the start and end of a run and formatted with TIME_FORMAT for the
     * header or the JSON.
     */
    private long startedTime = 0;
    private long completionTime = 0;
    /**
     * Acts as a one-way flag: any check that finds a problem sets it, and nothing in the class
     * clears it.
     */
    private boolean isProblemExist = false;
    /**
     * Day, abbreviated month, four-digit year and 24-hour time. It is shared by every instance for
     * the header and JSON timestamps.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    /**
     * Null until found. A null id skips that process's measurement, leaving its usage at 0.
     */
    private String javaProcessId = null;
    private String postgresProcessId = null;
    /**
     * Next section number in the text file. It is incremented only when writeCheckToFile actually
     * writes, so a skipped MS SQL check leaves no gap.
     */
    private int rowCount = 1;
    private boolean isWindows = false;
    /**
     * Cleared when either MS SQL query fails with the VIEW SERVER STATE denial. The MS SQL check
     * then reports NOT_TESTED.
     */
    private boolean isMssqlPermissionEnabled = true;
    /**
     * Same value as the state the checks compare DiagnosticsData.getState() against to detect a
     * breach.
     */
    public static final int CRITICAL = 1;
    /**
     * Supplied by the caller and read by the slowness check through the Size and TableName keys.
     * isEmpty is called on it, so it must not be null.
     */
    private HashMap<String, String> dbMemoryDetails = null;
    /**
     * Holds at most 10 slow requests, each formatted as the URI, a space and the raw response-time
     * field, in the order the log files are read.
     */
    private List<String> topRequestUris = new ArrayList();
    /**
     * Install root used to recognise this server's own processes in the top-process list. It falls
     * back to the working directory when the property is unset.
     */
    private static final String APM_HOME = System.getProperty("webnms.rootdir", ".");

    /**
     * Represents the result of a single health check, including pass/fail/not-tested status,
     * detail message, and the threshold values used.
     */
    public static class HealthCheckResult {
        private final String name;
        /**
         * Set by the build methods to PASSED, PROBLEM, NOT_TESTED or UNKNOWN. writeCheckToFile
         * prints a label only for PASSED and NOT_TESTED.
         */
        private final String status;
        private final String details;
        /**
         * Maps each threshold name to the value the check used. appendCheck serializes it per
         * check in the JSON output.
         */
        private final Map<String, Object> thresholds;

        public HealthCheckResult(String name, String status, String details, Map<String, Object> thresholds) {
            this.name = name;
            this.status = status;
            this.details = details;
            // A null map becomes an empty one, so appendCheck can always wrap it in a JSONObject.
            this.thresholds = thresholds != null ? thresholds : new LinkedHashMap<>();
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getDetails() {
            return details;
        }

        public Map<String, Object> getThresholds() {
            return thresholds;
        }
    }

    /**
     * am.dbserver.type must be set, and any value other than pgsql (ignoring case) is treated as
     * MS SQL. No data is gathered here; that happens in initialize() at the start of each report.
     */
    public GenerateSupportSummaryFile(String logsDir, HashMap<String, String> dbMemoryDetails) {
        this.isPgsqlDB = System.getProperty("am.dbserver.type").equalsIgnoreCase("pgsql");
        this.logsDirectory = logsDir;
        this.dbMemoryDetails = dbMemoryDetails;
    }

    /**
     * Overrides the field defaults with values from conf/Startup.properties, which sits one
     * directory above webnms.rootdir. A missing key keeps its default.
     */
    private void initializeThreshold() {
        try {
            Properties startupProp = new Properties();
            // The values are assigned in the order below. If the file cannot be read, nothing
            // changes. If a value is not an integer, the thresholds assigned before it keep their
            // new values and the later ones keep their defaults.
            startupProp.load(new FileReader(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "conf" + File.separator + "Startup.properties"));
            String countThreshold = startupProp.getProperty("HIGH_SPIKE_THRESHOLD_COUNT");
            String slownessThreshold = startupProp.getProperty("REQUEST_EXECUTION_TIME_THRESHOLD_IN_SEC");
            String executionTimeThreshold = startupProp.getProperty("QUERY_EXECUTION_TIME_THRESHOLD_IN_SEC");
            String loadThreshold = startupProp.getProperty("MONITOR_LOAD_PERCENTAGE_THRESHOLD");
            String pollingStopsThreshold = startupProp.getProperty("MONITOR_POLLING_STOPS_PERCENTAGE_THRESHOLD");
            String processMemoryThreshold = startupProp.getProperty("PROCESS_MEMORY_THRESHOLD_PERCENTAGE");
            String processCpuThreshold = startupProp.getProperty("PROCESS_CPU_THRESHOLD_PERCENTAGE");
            String tableSizeThreshold = startupProp.getProperty("TABLE_MAX_SIZE_THRESHOLD_IN_GB");
            String cpuThreshold = startupProp.getProperty("CPU_THRESHOLD_PERCENTAGE");
            String memoryThreshold = startupProp.getProperty("MEMORY_THRESHOLD_PERCENTAGE");
            if (countThreshold != null) {
                this.countThreshold = Integer.parseInt(countThreshold);
            }
            if (slownessThreshold != null) {
                this.slownessThreholdSec = Integer.parseInt(slownessThreshold);
            }
            if (executionTimeThreshold != null) {
                this.executionTimeThreshold = Integer.parseInt(executionTimeThreshold);
            }
            if (loadThreshold != null) {
                this.loadThreshold = loadThreshold;
            }
            if (pollingStopsThreshold != null) {
                this.pollingStopsThreshold = pollingStopsThreshold;
            }
            if (processMemoryThreshold != null) {
                this.processMemoryThreshold = Integer.parseInt(processMemoryThreshold);
            }
            if (processCpuThreshold != null) {
                this.processCpuThreshold = Integer.parseInt(processCpuThreshold);
            }
            if (tableSizeThreshold != null) {
                // Converts GB to the stored unit, so a setting of 2 becomes 2048.
                this.tableSizeThreshold = Integer.parseInt(tableSizeThreshold) * 1024;
            }
            if (cpuThreshold != null) {
                this.cpuThreshold = Integer.parseInt(cpuThreshold);
            }
            if (memoryThreshold != null) {
                this.memoryThreshold = Integer.parseInt(memoryThreshold);
            }

            // Logs the effective thresholds after the overrides.
            StartUtil.printStr(" initializeThreshold cpuThreshold " +this.cpuThreshold + " memory threshold " + this.memoryThreshold 
                    + " countThreshold " + this.countThreshold + " slownessThreshold " + this.slownessThreholdSec + " ExecutionTime Threshold " 
                    +this.executionTimeThreshold + " loadThreshold "+ this.loadThreshold + " polling stops threshold " + this.pollingStopsThreshold 
                    + " processMemoryThreshold " + this.processMemoryThreshold + " process cpu threshold " + this.processCpuThreshold + " table size threshold " + this.tableSizeThreshold
                    + " Cpu Threshold " + this.cpuThreshold + " memory thershold " + this.memoryThreshold);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a HealthCheckResult object to a plain-text section and writes it to the file.
     */
    private void writeCheckToFile(HealthCheckResult hcr) {
        // A null result is the MS SQL check on PostgreSQL. Returning here skips it without using
        // up a section number.
        if (hcr == null || writer == null) return;
        try {
            // Produces, for example, "3. MONITORING LOAD CHECK : " on a new line. For PROBLEM or
            // UNKNOWN no label follows, and the details begin directly.
            writer.write("\n" + rowCount++ + ". " + hcr.getName() + " : ");
            String status = hcr.getStatus();
            if ("PASSED".equals(status)) {
                writer.write(" PASSED\n");
            } else if ("NOT_TESTED".equals(status)) {
                writer.write(" NOT TESTED\n");
            }
            if (hcr.getDetails() != null && !hcr.getDetails().isEmpty()) {
                writer.write(hcr.getDetails());
            }
            // The separator closes every section, whatever its status.
            writer.write("\n************************************************************************************************************************************\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generates a plain-text summary file on disk.
     * Builds health check results and writes them to the file, then updates the summary header.
     */
    public void generateSummaryReport() {
        // The name comes from SupportZipUtil.getFileName with the prefix Summary_, placed in the
        // debug folder under the logs directory. If that folder does not exist, FileWriter throws
        // and the exception is printed.
        String fileName = this.logsDirectory + File.separator + "debug" + File.separator + SupportZipUtil.getFileName("Summary_") + ".txt";

        try {
            this.startedTime = System.currentTimeMillis();
            // The writer must be open before the checks run, because writeCheckToFile writes each
            // section as soon as it is built.
            this.writer = new FileWriter(fileName);

            // Collection must finish before any build method runs, because the checks only read
            // the fields it fills.
            this.initialize();

            // Generate health checks and write directly to file
            writeCheckToFile(buildMemoryHealthCheckResult());
            writeCheckToFile(buildCpuHealthCheckResult());
            writeCheckToFile(buildMonitoringLoadCheckResult());
            writeCheckToFile(buildMssqlHealthCheckResult());
            writeCheckToFile(buildSlownessAnalysisResult());
            writeCheckToFile(buildMonitorErrorsCheckResult());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (this.writer != null) {
                try {
                    this.writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The header is added only after the writer is closed, since it reports isProblemExist and
        // the completion time, which are known only once every check has run.
        this.completionTime = System.currentTimeMillis();
        this.updateSummaryFile(fileName);
    }

    /**
     * Generates health check results and returns them as a JSON string for the UI.
     * Replicates generateSummaryReport() logic but outputs JSON instead of a file.
     */
    public String generateReportForUI() {
        try {
            // Follows the same collection and check order as generateSummaryReport but never
            // touches writer or rowCount.
            this.startedTime = System.currentTimeMillis();
            this.initialize();

            JSONObject result = new JSONObject();
            JSONArray checks = new JSONArray();
            int number = 1;

            this.appendCheck(checks, number++, buildMemoryHealthCheckResult());
            this.appendCheck(checks, number++, buildCpuHealthCheckResult());
            this.appendCheck(checks, number++, buildMonitoringLoadCheckResult());

            // Null for PostgreSQL. Skipping it keeps the numbers contiguous: PostgreSQL gets
            // checks 1 to 5, MS SQL gets 1 to 6.
            HealthCheckResult mssqlResult = buildMssqlHealthCheckResult();
            if (mssqlResult != null) {
                this.appendCheck(checks, number++, mssqlResult);
            }

            this.appendCheck(checks, number++, buildSlownessAnalysisResult());
            // Last check, so the counter is not advanced.
            this.appendCheck(checks, number, buildMonitorErrorsCheckResult());

            this.completionTime = System.currentTimeMillis();

            result.put("checks", checks);
            result.put("hasProblems", this.isProblemExist);
            result.put("startedTime", TIME_FORMAT.format(this.startedTime));
            result.put("completionTime", TIME_FORMAT.format(this.completionTime));
            // Unlike the per-check maps, this carries every threshold, with the table size
            // converted back to GB.
            result.put("thresholds", new JSONObject(buildAllThresholds()));

            return result.toString();
        } catch (Exception e) {
            StartUtil.printStr("GenerateSupportSummaryFile: generateReportForUI() :: Aborted health check report: " + e.getMessage());
            e.printStackTrace();
            this.completionTime = System.currentTimeMillis();
            return new JSONObject().toString();
        }
    }

    /**
     * Converts a HealthCheckResult object to a JSON object and appends it to the checks array.
     */
    private void appendCheck(JSONArray checks, int number, HealthCheckResult hcr) {
        // hcr must not be null. generateReportForUI filters out the null MS SQL result before
        // calling.
        JSONObject check = new JSONObject();
        check.put("number", number);
        check.put("name", hcr.getName());
        check.put("status", hcr.getStatus());
        check.put("details", hcr.getDetails());
        check.put("thresholds", new JSONObject(hcr.getThresholds()));
        checks.put(check);
    }

    /**
     * Returns all threshold values used across all health checks as a map.
     */
    private Map<String, Object> buildAllThresholds() {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("CPU_THRESHOLD_PERCENTAGE", this.cpuThreshold);
        t.put("MEMORY_THRESHOLD_PERCENTAGE", this.memoryThreshold);
        t.put("HIGH_SPIKE_THRESHOLD_COUNT", this.countThreshold);
        t.put("REQUEST_EXECUTION_TIME_THRESHOLD_IN_SEC", this.slownessThreholdSec);
        t.put("QUERY_EXECUTION_TIME_THRESHOLD_IN_SEC", this.executionTimeThreshold);
        t.put("MONITOR_LOAD_PERCENTAGE_THRESHOLD", this.loadThreshold);
        t.put("MONITOR_POLLING_STOPS_PERCENTAGE_THRESHOLD", this.pollingStopsThreshold);
        t.put("PROCESS_MEMORY_THRESHOLD_PERCENTAGE", this.processMemoryThreshold);
        t.put("PROCESS_CPU_THRESHOLD_PERCENTAGE", this.processCpuThreshold);
        // Integer division back to GB, so 2048 becomes 2.
        t.put("TABLE_MAX_SIZE_THRESHOLD_IN_GB", this.tableSizeThreshold / 1024);
        return t;
    }

    /**
     * Builds the Memory health check result by analyzing system memory usage and process memory usage.
     */
    private HealthCheckResult buildMemoryHealthCheckResult() {
        String status = "PASSED";
        StringBuilder details = new StringBuilder();
        Map<String, Object> thresholds = new LinkedHashMap<>();
        thresholds.put("MEMORY_THRESHOLD_PERCENTAGE", this.memoryThreshold);
        thresholds.put("HIGH_SPIKE_THRESHOLD_COUNT", this.countThreshold);
        thresholds.put("PROCESS_MEMORY_THRESHOLD_PERCENTAGE", this.processMemoryThreshold);

        try {
            // Sum of the two process percentages rounded to a whole number. For example, 12.4 +
            // 3.3 = 15.7 is shown as 16.0.
            double appManagerMemory = Math.round(this.javaProcessMemory + this.postgresProcessMemory);
            // Keeps only the 24-hour samples strictly above the memory threshold; only their
            // number is used.
            List<Double> highCountList = (List)this.sysMemUsageDataList.stream()
                    .filter(num -> num > (double)this.memoryThreshold)
                    .collect(Collectors.toList());

            // Either the current reading or repeated spikes raise a problem. With threshold 80 and
            // count 20, a current 75% with 25 samples above 80 still fails through the spike
            // branch.
            if (this.sysMemUsage > (double)this.memoryThreshold || highCountList.size() >= this.countThreshold) {
                this.isProblemExist = true;
                status = "PROBLEM";

                // The message names the current reading when it is over the threshold; otherwise
                // it describes the spike count.
                if (this.sysMemUsage > (double)this.memoryThreshold) {
                    details.append("\n\nProblem : \n\nCurrent System Memory usage is ").append(this.sysMemUsage).append("% which is higher. This will affect the Applications Manager monitoring.\n");
                } else {
                    details.append("\n\nProblem : \n\nSystem Memory Usage was more than ").append(this.memoryThreshold).append("% for ").append(this.countThreshold).append(" polls in the last 24 hours. This will affect Applications Manager performance.\n");
                }

                details.append("\nRecommended Solution(s) : \n");
                // The process line appears only when one process alone exceeds
                // processMemoryThreshold, although the figure printed is the rounded sum of both.
                if (this.javaProcessMemory > (double)this.processMemoryThreshold || this.postgresProcessMemory > (double)this.processMemoryThreshold) {
                    if (!this.isResourceAvailable) {
                        details.append("\n\t\t#").append(this.resourceMessage).append("\n");
                    } else {
                        details.append("\n\t\t# ").append("Applications Manager services is consuming ").append(appManagerMemory).append("% of memory. Please contact support.").append("\n");
                    }
                }

                // Naming the top process needs a current high reading. A spike-only problem gets
                // the generic advice instead.
                if (this.sysMemUsage > (double)this.memoryThreshold) {
                    details.append(getTopProcessRecommendation(this.topNMemProcess, 3, "is consuming", "Memory"));
                } else if (highCountList.size() >= this.countThreshold) {
                    details.append("\n\t\t# ").append("Please stop unwanted process to improve the performance.").append("\n");
                }
            } else {
                details.append("\nNo issues found.\n");
            }

            // Appended for every outcome, including a pass.
            details.append("\n\n Applications Manager Memory Utilization : ").append(appManagerMemory).append("%");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new HealthCheckResult("SYSTEM MEMORY HEALTH CHECK", status, details.toString(), thresholds);
    }

    /**
     * Builds the CPU health check result by analyzing system CPU usage and process CPU usage.
     */
    private HealthCheckResult buildCpuHealthCheckResult() {
        String status = "PASSED";
        StringBuilder details = new StringBuilder();
        Map<String, Object> thresholds = new LinkedHashMap<>();
        thresholds.put("CPU_THRESHOLD_PERCENTAGE", this.cpuThreshold);
        thresholds.put("HIGH_SPIKE_THRESHOLD_COUNT", this.countThreshold);
        thresholds.put("PROCESS_CPU_THRESHOLD_PERCENTAGE", this.processCpuThreshold);

        try {
            // Same rounding as the memory check. For example, 30.2 + 9.6 becomes 40.0.
            double appManagerCpu = Math.round(this.javaProcessCpu + this.postgresProcessCpu);
            List<Double> highCountList = (List)this.sysCpuUsageDataList.stream()
                    .filter(num -> num > (double)this.cpuThreshold)
                    .collect(Collectors.toList());

            // Same two triggers as the memory check, using cpuThreshold and the CPU sample list.
            if (this.sysCpuUsage > (double)this.cpuThreshold || highCountList.size() >= this.countThreshold) {
                this.isProblemExist = true;
                status = "PROBLEM";

                if (this.sysCpuUsage > (double)this.cpuThreshold) {
                    details.append("\n\nProblem : \n\nCurrent System CPU usage is ").append(this.sysCpuUsage).append("% which is higher. This will affect the Applications Manager monitoring.\n");
                } else {
                    details.append("\n\nProblem : \n\nSystem CPU Usage was more than ").append(this.cpuThreshold).append("% for ").append(this.countThreshold).append(" polls in the last 24 hours. This will affect Applications Manager performance.\n");
                }

                details.append("\nRecommended Solution(s) : \n");
                // Each process is compared alone against processCpuThreshold. With a threshold of
                // 40, figures of 35 and 10 print nothing, even though they sum to 45.
                if (this.javaProcessCpu > (double)this.processCpuThreshold || this.postgresProcessCpu > (double)this.processCpuThreshold) {
                    if (!this.isResourceAvailable) {
                        details.append("\n\t\t#").append(this.resourceMessage).append("\n");
                    } else {
                        details.append("\n\t\t# ").append("Applications Manager services is consuming ").append(appManagerCpu).append("% of CPU utilization. Please contact support.").append("\n");
                    }
                }

                if (this.sysCpuUsage > (double)this.cpuThreshold) {
                    // CPU lines keep the process name in field 2, memory lines in field 3.
                    details.append(getTopProcessRecommendation(this.topNCpuProcess, 2, "process is consuming", "CPU"));
                } else if (highCountList.size() >= this.countThreshold) {
                    details.append("\n\t\t# ").append("Please stop unwanted process to improve the performance.").append("\n");
                }

                // This flag is only ever set for MS SQL, so PostgreSQL setups never get this
                // advice.
                if (this.isMssqlRunningOnSameMachine) {
                    details.append("\n\t\t# ").append("MS SQL Service and Applications Manager are running in the same server. Please move the MS SQL service or Applications Manager to a separate server.").append("\n");
                }
            } else {
                details.append("\nNo issues found.\n");
            }

            details.append("\n\n Applications Manager CPU Utilization : ").append(appManagerCpu).append("%");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new HealthCheckResult("SYSTEM CPU CHECK", status, details.toString(), thresholds);
    }

    /**
     * Builds top N process recommendations from parsed top CPU or memory process data.
     * Each entry is split on "#:#" delimiter; nameIndex specifies which field holds the process name.
     */
    private String getTopProcessRecommendation(Vector<String> processList, int nameIndex, String actionPhrase, String resourceLabel) {
        // A null or empty list falls back to the generic advice.
        if (processList == null || processList.isEmpty()) return "\n\t\t# Please stop unwanted process to improve the performance.\n";
        // Only the first usable line produces text, because the method returns inside the loop.
        // Lines that throw, such as ones with fewer than two fields, are printed and skipped.
        for (String line : processList) {
            try {
                // The Windows script host banner lines are not process entries.
                if (this.isWindows && (line.startsWith("Microsoft (R) Windows Script") || line.startsWith("Copyright (C) Microsoft"))) continue;
                String[] data = line.split("#:#");
                String subProcess = data[0].trim();
                String usage = data[1].trim();
                // Falls back to field 0 when nameIndex is past the end or the field is blank. For
                // example, "proc#:#35.2" with nameIndex 3 names "proc".
                String process = nameIndex < data.length ? data[nameIndex].trim() : "";
                if (process.isEmpty()) process = subProcess;
                // When the top consumer runs from this server's install root, no process is named,
                // so the advice never points at the server itself.
                if (process.contains(APM_HOME)) {
                    return "\n\t\t# Please stop unwanted process to improve the performance.\n";
                }
                // For example, field 0 "proc", usage "35.2" and label Memory give "# proc is
                // consuming 35.2% of the Memory. Please stop the process…".
                return "\n\t\t# " + process + " " + actionPhrase + " " + usage + "% of the " + resourceLabel + ". Please stop the process to improve the system performance.\n";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "\n\t\t# Please stop unwanted process to improve the performance.\n";
    }

    /**
     * Builds the Monitoring Load check result by detecting polling delays across monitors.
     */
    private HealthCheckResult buildMonitoringLoadCheckResult() {
        StringBuilder details = new StringBuilder();
        Map<String, Object> thresholds = new LinkedHashMap<>();
        thresholds.put("MONITOR_LOAD_PERCENTAGE_THRESHOLD", this.loadThreshold);
        String status;

        try {
            // Until the DC start time has passed, the check is reported NOT_TESTED instead of
            // being run.
            if (!this.isDccheckTimeValid) {
                status = "NOT_TESTED";
                details.append("\n\t\t# Monitor load check will happen 1 hr after the build has started.\n");
            } else {
                DiagnosticsConf diaConf = SelfDiagnosticUtil.getDiagConfObject("POLLING DELAY");
                // Only the first returned entry is used. State 1 marks a breach of loadThreshold,
                // and its description lists the delayed monitors.
                Vector<DiagnosticsData> diagnosticData = (new DiagnosticAPM(diaConf)).getPollingDelayPercentage((AbstractDiagnosticTool)null, "POLLING DELAY", "NUMERIC", this.loadThreshold, 1, false);

                if (!diagnosticData.isEmpty() && diagnosticData.get(0).getState() == 1) {
                    this.isProblemExist = true;
                    status = "PROBLEM";
                    details.append("\nProblem(s) :\n");
                    details.append("\nPolling delay found for the following monitors. Please check.");
                    details.append("\n").append(diagnosticData.get(0).getDescription());
                } else {
                    status = "PASSED";
                    details.append("\nNo issues found.\n");
                }
            }
        } catch (Exception e) {
            // status is assigned on every path, so an exception before the branch reports UNKNOWN.
            e.printStackTrace();
            status = "UNKNOWN";
        }

        return new HealthCheckResult("MONITORING LOAD CHECK", status, details.toString(), thresholds);
    }

    /**
     * Builds the MS SQL health check result by evaluating MS SQL CPU and memory utilization.
     */
    private HealthCheckResult buildMssqlHealthCheckResult() {
        // PostgreSQL deployments have no MS SQL section, and both callers treat null as skip.
        if (this.isPgsqlDB) {
            return null;
        }

        String status = "PASSED";
        StringBuilder details = new StringBuilder();
        Map<String, Object> thresholds = new LinkedHashMap<>();
        thresholds.put("CPU_THRESHOLD_PERCENTAGE", this.cpuThreshold);
        thresholds.put("MEMORY_THRESHOLD_PERCENTAGE", this.memoryThreshold);

        try {
            boolean isThresholdViolation = false;
            StringBuilder problemDetails = new StringBuilder();

            // All four MS SQL figures are compared against the same system CPU and memory
            // thresholds used for the host.
            if (this.isMssqlPermissionEnabled) {
                Float sqlServerCPU = Float.valueOf(this.mssqlCpuDet.get("SqlServerCpuUtilization").toString());
                Float sqlProcessCPU = Float.valueOf(this.mssqlCpuDet.get("SqlProcessCpuUtilization").toString());

                // The Float is compared with the int threshold. For example, 85.0 against 80 flags
                // a problem.
                if (sqlProcessCPU > this.cpuThreshold) {
                    isThresholdViolation = true;
                    problemDetails.append("\n\t\t# The MS SQL Process CPU Usage is ").append(sqlProcessCPU).append("% which is high. Please restart the MS SQL Service.\n");
                }

                if (sqlServerCPU > this.cpuThreshold) {
                    isThresholdViolation = true;
                    problemDetails.append("\n\t\t# The MS SQL Server CPU Usage is  ").append(sqlServerCPU).append(" % ").append("which is high. Please stop the unwanted process running in the server.\n");
                }

                // Both values were stored as formatted strings and are parsed back here.
                Float memoryProcessUsage = Float.valueOf(this.mssqlMemoryDet.get("MemoryUsedBySqlProcess").toString());
                Float memoryServerUsage = Float.valueOf(this.mssqlMemoryDet.get("MemoryUsedBySqlServer").toString());

                if (memoryProcessUsage > (double)this.memoryThreshold) {
                    isThresholdViolation = true;
                    problemDetails.append("\n\t\t# MS SQL Server process Memory Usage is ").append(memoryProcessUsage).append("% which is high. Please restart the MS SQL service to resolve this.\n");
                }

                if (memoryServerUsage > (double)this.memoryThreshold) {
                    isThresholdViolation = true;
                    problemDetails.append("\n\t\t# MS SQL Server Memory Usage is ").append(memoryServerUsage).append("% which is high. Please stop the unwanted processes in the MS SQL Server\n");
                }
            } else {
                // Without the permission no figures exist, so nothing is compared and no problem
                // can be raised.
                status = "NOT_TESTED";
                details.append("\n\t\t#The MS SQL User does not have the 'VIEW SERVER STATE' permission.\n");
            }

            // Problem lines are gathered first so that the "Problem(s)" heading comes before them.
            if (isThresholdViolation) {
                status = "PROBLEM";
                this.isProblemExist = true;
                details.append("\n\nProblem(s) :\n");
                details.append(problemDetails);
            } else if (this.isMssqlPermissionEnabled) {
                details.append("\nNo issues found.\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new HealthCheckResult("MSSQL HEALTH CHECK", status, details.toString(), thresholds);
    }

    /**
     * Builds the Data Performance Analysis result by checking URI slowness and DB table sizes.
     */
    private HealthCheckResult buildSlownessAnalysisResult() {
        String status = "PASSED";
        StringBuilder details = new StringBuilder();
        Map<String, Object> thresholds = new LinkedHashMap<>();
        thresholds.put("REQUEST_EXECUTION_TIME_THRESHOLD_IN_SEC", this.slownessThreholdSec);
        thresholds.put("QUERY_EXECUTION_TIME_THRESHOLD_IN_SEC", this.executionTimeThreshold);
        thresholds.put("HIGH_SPIKE_THRESHOLD_COUNT", this.countThreshold);
        thresholds.put("TABLE_MAX_SIZE_THRESHOLD_IN_GB", this.tableSizeThreshold / 1024);

        try {
            boolean isThresholdViolation = false;
            int solutions = 0;
            StringBuilder solutionDetails = new StringBuilder();

            // Looks back one day of access logs. The count includes every slow request, although
            // only ten are listed.
            int count = this.getNumberOfURIs(1L, this.slownessThreholdSec);
            // The comparison is strict: with countThreshold 20, exactly 20 slow requests still
            // pass.
            if (count > this.countThreshold) {
                status = "PROBLEM";
                isThresholdViolation = true;
                details.append("\n\nProblem(s) :\n");
                details.append("\n\t\tThe following requests are taking more time( > ").append(this.slownessThreholdSec).append(" seconds) to process than normal.\n\n");

                for (String reqName : this.topRequestUris) {
                    details.append("\t\t\t#Request : ").append(reqName).append(".\n");
                }

                // A small count query is timed as a database responsiveness probe. Only whole
                // seconds count, so 1999 ms gives 1.
                String qry = "SELECT count(NAME) from AM_GLOBALCONFIG";
                Long currentTime = System.currentTimeMillis();
                DBUtil.getDataAsInt(qry);
                Long endTime = System.currentTimeMillis();
                Long queryExecutionTime = (endTime - currentTime) / 1000L;

                // Only adds text; the status is already PROBLEM because of the slow requests.
                if (queryExecutionTime > (long)this.executionTimeThreshold) {
                    details.append("\n\t\tQuery Execution time is ").append(queryExecutionTime).append(" seconds. Problem exists in Database.\n");
                }
            }

            if (isThresholdViolation) {
                this.isProblemExist = true;
                // Table size is examined only after slowness is found. A non-empty map must carry
                // both Size and TableName.
                if (!this.dbMemoryDetails.isEmpty()) {
                    Double size = Double.parseDouble(this.dbMemoryDetails.get("Size"));
                    String tableName = this.dbMemoryDetails.get("TableName");
                    StartUtil.printStr(" top size of tablename " + tableName + " size " + size + " threshold " + this.tableSizeThreshold);
                    // For example, Size 3072 against threshold 1024 (1 GB) qualifies and is
                    // printed as 3 GB.
                    if (size >= (double)this.tableSizeThreshold) {
                        DecimalFormat df = new DecimalFormat("#.##");
                        size = size / 1024.0D;
                        solutionDetails.append("\n\t\tThe following table is consuming more memory.\n");
                        solutionDetails.append("\n\t\t\t\t Table Name : ").append(tableName).append(" Size ").append(df.format(size)).append(" GB.\n");
                        ++solutions;
                    }
                }
            }

            // When slowness is found but no table qualifies, the details hold only the
            // slow-request list and any query timing.
            if (isThresholdViolation && solutions > 0) {
                details.append(solutionDetails);
            } else if (!isThresholdViolation) {
                details.append("\nNo issues found.\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new HealthCheckResult("DATA PERFORMANCE ANALYSIS", status, details.toString(), thresholds);
    }

    /**
     * Builds the Monitor Errors check result by detecting polling failures across monitors.
     */
    private HealthCheckResult buildMonitorErrorsCheckResult() {
        StringBuilder details = new StringBuilder();
        Map<String, Object> thresholds = new LinkedHashMap<>();
        thresholds.put("MONITOR_POLLING_STOPS_PERCENTAGE_THRESHOLD", this.pollingStopsThreshold);
        String status;

        try {
            if (!this.isDccheckTimeValid) {
                status = "NOT_TESTED";
                details.append("\n\t\t# Monitor Health check will happen 1 hr after the build has started.\n");
            } else {
                DiagnosticsConf diaConf = SelfDiagnosticUtil.getDiagConfObject("POLLING DELAY");
                // Same first-entry rule as the load check, but the call reports polling stops
                // measured against pollingStopsThreshold.
                Vector<DiagnosticsData> diagnosticData = (new DiagnosticAPM(diaConf)).getPollingStopsPercentage((AbstractDiagnosticTool)null, "POLLING DELAY", "NUMERIC", this.pollingStopsThreshold, 1, false);

                if (!diagnosticData.isEmpty() && diagnosticData.get(0).getState() == 1) {
                    this.isProblemExist = true;
                    status = "PROBLEM";
                    details.append("\nProblem(s) :\n");
                    details.append("\nPolling failed for the following monitors, Please check.");
                    details.append("\n").append(diagnosticData.get(0).getDescription());

                    // Thread tuning is attempted only while current system CPU is under 60%. A
                    // failed CPU reading leaves 0, which also qualifies.
                    if (this.sysCpuUsage < 60.0D) {
                        details.append(this.getThreadTuningDescription());
                    }
                } else {
                    status = "PASSED";
                    details.append("\nNo issues found.\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = "UNKNOWN";
        }

        return new HealthCheckResult("MONITORING HEALTH CHECK", status, details.toString(), thresholds);
    }

    /**
     * Calls RepairFatalErrors.doThreadTuning() via reflection and describes
     * the thread count changes it reports.
     */
    private String getThreadTuningDescription() {
        StringBuilder sb = new StringBuilder();
        try {
            // The class is loaded by name at run time and doThreadTuning is called with the
            // monitor count. Any failure in lookup, invocation or parsing is printed, and the text
            // built so far is returned.
            Class<?> summaryClass = Class.forName("com.adventnet.appmanager.server.framework.RepairFatalErrors");
            Object obj = summaryClass.newInstance();
            int totalMonitors = DBUtil.getNumberOfMonitors();

            Method method = summaryClass.getDeclaredMethod("doThreadTuning", int.class);
            List<String> threadDetail = (List<String>) method.invoke(obj, totalMonitors);

            if (threadDetail != null && !threadDetail.isEmpty()) {
                sb.append("\n\n Thread Tunning Process Started :");
                for (String threadInfo : threadDetail) {
                    // Each entry is "name:old:new". For example, "Poll:10:15" gives "Increased the
                    // thread count from 10 to 15 for Poll."
                    String[] info = threadInfo.split(":");
                    String name = info[0];
                    String oldCount = info[1];
                    String newCount = info[2];
                    sb.append("\n\t\t#Increased the thread count from ").append(oldCount).append(" to ").append(newCount).append(" for ").append(name).append(".\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    // ===================== DATA COLLECTION HELPERS =====================

    private void initialize() {
        // Must run first, because it sets isWindows, the process ids and isDccheckTimeValid, which
        // later steps read.
        this.initializeProcessIds();
        this.initializeThreshold();
        // Needs the process ids. A missing id leaves that process's usage at 0.
        this.findMemAndCpuUtilizationOfJava();
        // Both MS SQL queries can clear isMssqlPermissionEnabled before
        // buildMssqlHealthCheckResult reads it.
        this.getMssqlCpuUtilization();
        this.getMssqlMemoryUtilization();
        // Fills the 24-hour sample lists that the spike counts in the memory and CPU checks use.
        this.initializeSystemUtilization();
        this.checkMssqlRunningOnSameMachine();
        this.checkResourceDetails();
        this.findCpuUsage();
        this.findMemUsage();
        // The top-process lists are only read when the current CPU or memory reading is over its
        // threshold.
        this.findTopProcessOfCpuAndMem();
    }

    private void initializeProcessIds() {
        try {
            // Matches os.name beginning with "Windows" in either capitalisation.
            this.isWindows = System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows");
            // The JVM's id comes only from the ApmProcessId system property. Without it, the JVM's
            // usage is not measured.
            String apmProcessId = System.getProperty("ApmProcessId");

            if (apmProcessId != null) {
                this.javaProcessId = apmProcessId;
            }

            if (this.isPgsqlDB) {
                // The database port from the server properties identifies which postgres process
                // to look up.
                int portNo = Integer.parseInt(AMServerPropertiesUtil.getAMServerProps().getProperty("am.db.port"));
                String[] result = AppManagerStartUpUtil.getProcessDetails("postgres", portNo, Constants.getAppHostName(), this.isWindows);
                Pattern pattern = null;

                if (this.isWindows) {
                    // On Windows, group 2 is the last run of digits on a line that starts with TCP
                    // or UDP.
                    pattern = Pattern.compile("(TCP|UDP).+\\s([0-9]+)");
                } else {
                    // Elsewhere, group 2 is the digits between whitespace and "/postgres".
                    pattern = Pattern.compile("(\\s)([0-9]+)\\/postgres");
                }

                // Only the first line of the lookup output is examined. If nothing matches,
                // postgresProcessId stays null.
                Matcher matcher = pattern.matcher(result[0]);
                if (matcher.find()) {
                    this.postgresProcessId = matcher.group(2);
                }
            }

            StartUtil.printStr(" GenerateSupportSummaryFile :: Java Process Id -" + this.javaProcessId + " Postgres Process Id -" + this.postgresProcessId);

            long dcchecktime = Constants.getDcStartTime();
            long currenttime = System.currentTimeMillis();
            // The flag is only ever set, never cleared.
            if (currenttime > dcchecktime) {
                this.isDccheckTimeValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findMemAndCpuUtilizationOfJava() {
        try {
            if (this.javaProcessId != null) {
                DiagnosticAPMServer diag = new DiagnosticAPMServer(new DiagnosticsConf(new Properties()));
                // The process id is appended as the final command argument.
                List<String> command = diag.getCommand("self", "processDetail");
                command.add(this.javaProcessId);
                Vector<String> result = diag.executeCommand("DIAG-SERVER-JAVA", command, 300);

                if (result != null && result.size() > 0) {
                    // The last output line is split on whitespace, with field 0 as CPU and field 1
                    // as memory. For example, "12.5 3.2" gives 12.5 and 3.2.
                    String[] resultData = result.get(result.size() - 1).split("\\s+");
                    this.javaProcessCpu = Double.parseDouble(resultData[0]);
                    this.javaProcessMemory = Double.parseDouble(resultData[1]);
                }
            }

            if (this.postgresProcessId != null) {
                DiagnosticAPMServer diag = new DiagnosticAPMServer(new DiagnosticsConf(new Properties()));
                List<String> command = diag.getCommand("self", "processDetail");
                command.add(this.postgresProcessId);
                Vector<String> result = diag.executeCommand("DIAG-SERVER-POSTGRES", command, 300);

                if (result != null && result.size() > 0) {
                    String[] resultData = result.get(result.size() - 1).split("\\s+");
                    this.postgresProcessCpu = Double.parseDouble(resultData[0]);
                    this.postgresProcessMemory = Double.parseDouble(resultData[1]);
                }
            }

            // Outside Windows, each CPU figure is divided by the processor count, so 200 on 4
            // processors becomes 50 and compares against whole-machine thresholds.
            if (!this.isWindows) {
                OperatingSystemMXBean os = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
                int availProcessor = os.getAvailableProcessors();

                if (this.javaProcessCpu > 0.0D) {
                    this.javaProcessCpu /= (double)availProcessor;
                }

                if (this.postgresProcessCpu > 0.0D) {
                    this.postgresProcessCpu /= (double)availProcessor;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getMssqlCpuUtilization() {
        try {
            HashMap<String, Integer> toRet = new HashMap();
            // Returns before any query for PostgreSQL, leaving mssqlCpuDet null.
            if (this.isPgsqlDB) {
                return;
            }

            // Reads the newest scheduler-monitor record from sys.dm_os_ring_buffers. Column 1 is
            // SQL Server's own CPU; column 2 is 100 minus idle minus that.
            String qry = "select top 1 SQLProcessUtilization AS [SQL Server Process CPU Utilization],100 - SystemIdle - SQLProcessUtilization as [Other Process CPU Utilization] from (select record.value('(./Record/@id)[1]', 'int') as record_id,record.value('(./Record/SchedulerMonitorEvent/SystemHealth/SystemIdle)[1]', 'int') as [SystemIdle],record.value('(./Record/SchedulerMonitorEvent/SystemHealth/ProcessUtilization)[1]','int') as [SQLProcessUtilization], [timestamp] from (select [timestamp], CONVERT(xml, record) as [record] from sys.dm_os_ring_buffers where ring_buffer_type = N'RING_BUFFER_SCHEDULER_MONITOR' and record like '%<SystemHealth>%') as x ) as y order by record_id DESC;";
            ResultSet rs = null;
            PreparedStatement ps = null;

            try {
                ps = AMConnectionPool.getPreparedStatement(qry);
                rs = AMConnectionPool.executeQuery(ps);

                while(rs.next()) {
                    Integer sqlProcessCpuUtilization = rs.getInt(1);
                    Integer otherProcessCpuUtilization = rs.getInt(2);
                    toRet.put("SqlProcessCpuUtilization", sqlProcessCpuUtilization);
                    // Server-wide CPU is rebuilt as other plus SQL process, which equals 100 minus
                    // SystemIdle. For example, idle 30 and SQL 20 give other 50 and server 70.
                    toRet.put("SqlServerCpuUtilization", otherProcessCpuUtilization + sqlProcessCpuUtilization);
                }
            } catch (Exception e) {
                // A permission denial makes the MS SQL check NOT_TESTED. The finally block still
                // closes the result set and statement.
                if (e.getMessage().indexOf("VIEW SERVER STATE permission was denied") != -1) {
                    this.isMssqlPermissionEnabled = false;
                    return;
                }

                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }

            // Set only when a row was read, so an empty result leaves mssqlCpuDet null.
            if (!toRet.isEmpty()) {
                this.mssqlCpuDet = toRet;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getMssqlMemoryUtilization() {
        HashMap<String, String> toRet = new HashMap();

        try {
            if (this.isPgsqlDB) {
                return;
            }

            DecimalFormat dft = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
            StringBuilder sb = new StringBuilder();
            // Percentage_Used is 100 − 100 × available ÷ total. For example, 16384 MB total and
            // 4096 MB available give 75.
            sb.append("select total_physical_memory_kb/1024 AS total_physical_memory_mb,").append("available_physical_memory_kb/1024 as available_memory_mb,").append(" 100 - (100 * CAST(available_physical_memory_kb AS DECIMAL(18,3))/CAST(total_physical_memory_kb AS DECIMAL(18,3))) ").append(" AS 'Percentage_Used'").append("from sys.dm_os_sys_memory;");
            String qry = sb.toString();
            String physicalMemory = new String();
            String percentage = new String();
            Float availableMemory = null;
            ResultSet rs = null;
            PreparedStatement ps = null;

            try {
                ps = AMConnectionPool.getPreparedStatement(qry);
                rs = AMConnectionPool.executeQuery(ps);

                // If several rows come back the last one wins. No row leaves physicalMemory empty.
                while(rs.next()) {
                    physicalMemory = rs.getString(1);
                    availableMemory = rs.getFloat(2);
                    percentage = dft.format(rs.getFloat(3));
                }
            } catch (Exception e) {
                // Same permission handling as the CPU query, so either query alone can switch the
                // check to NOT_TESTED.
                if (e.getMessage().indexOf("VIEW SERVER STATE permission was denied") != -1) {
                    this.isMssqlPermissionEnabled = false;
                    return;
                }

                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }

            // No row was read, so mssqlMemoryDet stays null.
            if (physicalMemory.equalsIgnoreCase("")) {
                return;
            }

            Float totalPhysicalMemory = Float.parseFloat(physicalMemory);
            toRet.put("MemoryUsedBySqlServer", percentage);
            // Memory in use across the server, in GB. In the example above, (16384 − 4096) ÷ 1024
            // = 12.
            toRet.put("MemoryUsedBySqlServer_GB", dft.format((totalPhysicalMemory - availableMemory) / 1024.0F));
            // Committed virtual address space, converted to MB, serves as the SQL Server process's
            // footprint.
            qry = "select (virtual_address_space_committed_kb/1024 )Total_Memory_UsedBySQLServer_MB from sys.dm_os_process_memory";
            physicalMemory = DBUtil.getDataAsString(qry);

            // If the second query yields nothing, the server-wide values are still stored without
            // the process values.
            if (physicalMemory.equalsIgnoreCase("")) {
                if (!toRet.isEmpty()) {
                    this.mssqlMemoryDet = toRet;
                }

                return;
            }

            Float memoryUsedBySqlProcess = Float.parseFloat(physicalMemory);
            // Process share of total memory. For example, 8192 MB committed out of 16384 MB gives
            // 50, and 8 GB on the next line.
            toRet.put("MemoryUsedBySqlProcess", dft.format(memoryUsedBySqlProcess / totalPhysicalMemory * 100.0F));
            toRet.put("MemoryUsedBySqlProcess_GB", dft.format(memoryUsedBySqlProcess / 1024.0F));

            if (!toRet.isEmpty()) {
                this.mssqlMemoryDet = toRet;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkMssqlRunningOnSameMachine() {
        if (!this.isPgsqlDB) {
            try {
                String query = "SELECT @@SERVERNAME;";
                String hostName_mssql = DBUtil.getDataAsString(query);
                String hostName_local = InetAddress.getLocalHost().getHostName();

                if (hostName_local.equalsIgnoreCase(hostName_mssql)) {
                    this.isMssqlRunningOnSameMachine = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeSystemUtilization() {
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            // The global config value holds this host's resource id. If it is unset, empty or -1,
            // both sample lists stay empty and only the current readings can fail the memory and
            // CPU checks.
            String resId = DBUtil.getGlobalConfigValue("am.diagnostics.localhost");
            if (resId == null || resId.equals("") || resId.equals("-1")) {
                return;
            }

            long startTime = 0L;
            long endTime = 0L;
            // The window is the 24 hours ending now, as built by getTimePeriod.
            HashMap<String, Long> period = this.getTimePeriod();
            if (!period.isEmpty()) {
                startTime = period.get("startTime");
                endTime = period.get("endTime");
            }

            // Rows come oldest first, so each list keeps time order.
            String query = "select CPUUTIL, PHYMEMUTIL from HostCpuMemDataCollected where RESOURCEID = ?  and COLLECTIONTIME >= ?  and COLLECTIONTIME <= ? order by COLLECTIONTIME Asc ";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(resId));
            ps.setLong(2, startTime);
            ps.setLong(3, endTime);
            rs = AMConnectionPool.executeQuery(ps);

            while(rs.next()) {
                String cpuUsage = rs.getString(1);
                String memUsage = rs.getString(2);

                // A null column skips only its own list, so the two lists can differ in length.
                if (cpuUsage != null) {
                    this.sysCpuUsageDataList.add(Double.parseDouble(cpuUsage));
                }

                if (memUsage != null) {
                    this.sysMemUsageDataList.add(Double.parseDouble(memUsage));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Returns endTime as now and startTime as now minus 86,400,000 ms.
     */
    private HashMap<String, Long> getTimePeriod() {
        HashMap<String, Long> toRet = new HashMap();

        try {
            long curTime = System.currentTimeMillis();
            long endTime = curTime;
            long startTime = curTime - TimeUnit.HOURS.toMillis(24L);
            toRet.put("endTime", endTime);
            toRet.put("startTime", startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toRet;
    }

    private void checkResourceDetails() {
        try {
            DiagnosticsConf diaConf = SelfDiagnosticUtil.getDiagConfObject("RESOURCE INFO");
            Vector<DiagnosticsData> diagnosticData = (new DiagnosticAPMServer(diaConf)).checkReqResources("RESOURCE INFO", "NUMERIC", "30", 1);

            // State 1 on the first entry marks insufficient resources. Its message replaces the
            // contact-support advice in the memory and CPU checks.
            if (!diagnosticData.isEmpty() && diagnosticData.get(0).getState() == 1) {
                this.isResourceAvailable = false;
                this.resourceMessage = diagnosticData.get(0).getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts URIs in localhost_access_log that took longer than `threshold` seconds to respond.
     * Stores the first 10 slow request URIs in `topRequestUris` for use in reports.
     */
    private Integer getNumberOfURIs(Long days, int threshold) {
        int count = 0;
        FileReader fr = null;
        BufferedReader br = null;

        try {
            // If the tomcat folder is missing, listFiles returns null, the loop throws, and the
            // catch leaves count at 0.
            File fl = new File(this.logsDirectory + File.separator + "tomcat");
            // The days parameter is reused as the cutoff time. One day gives now minus 86,400,000
            // ms.
            days = System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L;
            File[] files = fl.listFiles();

            for (File f : files) {
                // Only access logs modified within the window and smaller than 20,971,520 bytes
                // are read.
                if (f.getName().startsWith("localhost_access_log") && f.length() < 20971520L && f.lastModified() > days) {
                    fr = new FileReader(f);
                    br = new BufferedReader(fr);

                    String line;
                    while((line = br.readLine()) != null) {
                        String[] data = line.split(" ");
                        // A line with fewer than nine space-separated fields ends reading of that
                        // file.
                        if (data.length < 9) {
                            break;
                        }

                        // The second-to-last field holds the response time after a colon, so
                        // "x:45" reads as 45. The URI is the field seven from the end.
                        String responseTimeData = data[data.length - 2];
                        if (responseTimeData != null && !responseTimeData.isEmpty()) {
                            Float val = Float.parseFloat(responseTimeData.split(":")[1]);
                            // The comparison is strict: a request of exactly 30 seconds does not
                            // count at threshold 30.
                            if (val > (float)threshold) {
                                ++count;
                                // Listing stops at ten, but counting continues.
                                if (this.topRequestUris.size() < 10) {
                                    String requestUri = data[data.length - 7];
                                    StartUtil.printStr("GenerateSupportSummaryFile :: getNumberOfURIs :: localhost access request uri " + requestUri + " response time " + responseTimeData);
                                    this.topRequestUris.add(requestUri + " " + responseTimeData);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }

                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    private void findCpuUsage() {
        try {
            DiagnosticAPMServer diag = new DiagnosticAPMServer(new DiagnosticsConf(new Properties()));
            List<String> command = diag.getCommand("self", "cpu");
            Vector<String> result = diag.executeCommand("DIAG-SERVER-CPU", command, 300);

            if (result != null && result.size() > 0) {
                // Extracts the CpuUsageInPer value from the command output. Rounding through
                // twoDForm and parsing it back leaves at most two decimals.
                Double obj = (Double)diag.getOutput(result, "CpuUsageInPer", (String)null, 2, true);
                if (obj != null) {
                    double usage = obj.doubleValue();
                    this.sysCpuUsage = Double.parseDouble(this.twoDForm.format(usage));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findMemUsage() {
        try {
            DiagnosticAPMServer diag = new DiagnosticAPMServer(new DiagnosticsConf(new Properties()));
            List<String> command = diag.getCommand("self", "memory");
            Vector<String> result = diag.executeCommand("DIAG-SERVER-MEM", command, 300);

            if (result != null && result.size() > 0) {
                // Same extraction as findCpuUsage, using the MemoryUsageInPer key.
                Double obj = (Double)diag.getOutput(result, "MemoryUsageInPer", (String)null, 2, true);
                if (obj != null) {
                    double usage = obj.doubleValue();
                    this.sysMemUsage = Double.parseDouble(this.twoDForm.format(usage));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findTopProcessOfCpuAndMem() {
        try {
            DiagnosticAPMServer diag = new DiagnosticAPMServer(new DiagnosticsConf(new Properties()));
            // Both lists are replaced together. If the first call throws, both keep their previous
            // contents.
            this.topNCpuProcess = diag.getTopNProcess("cpu");
            this.topNMemProcess = diag.getTopNProcess("memory");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepends a standardized header summary to the health check file.
     */
    private void updateSummaryFile(String fileName) {
        // The result reads Passed only when no check set isProblemExist.
        String newData = "\n\t\t *************** APPLICATIONS MANAGER HEALTH CHECK SUMMARY ***************\n\nResults : " + (this.isProblemExist ? "There are some issues found during the health check, please refer to the details below for more information.\n\n" : "Passed\n\n") + "Started Time : " + TIME_FORMAT.format(this.startedTime) + "\n\nCompletion Time : " + TIME_FORMAT.format(this.completionTime) + "\n\n************************************************************************************************************************************\n";
        List<String> existingData = new ArrayList();

        // The file is read back line by line, and every line is rewritten ending in \n.
        try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
            String line;
            while((line = reader.readLine()) != null) {
                existingData.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole file is rewritten with the header first. If the read failed, the file ends up
        // holding only the header.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(fileName)))) {
            writer.write(newData);
            for (String line : existingData) {
                writer.write(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
