/*
 * Derives Glue job-run counts and percentages from the already collected "JobRuns" table and
 * writes them into configMetrics as strings. The constructor reads the resource id and region from
 * monitorProps, then callMain runs a single computation pass. That pass tallies each row's
 * JobRunState, writes seven counts, and then writes six percentages of the total.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AWSGlueJobUtil {

    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    private final long resourceId;
    private final String region;

    private static final String STATE_STARTING  = "STARTING";
    private static final String STATE_RUNNING   = "RUNNING";
    private static final String STATE_STOPPING  = "STOPPING";
    private static final String STATE_STOPPED   = "STOPPED";
    private static final String STATE_SUCCEEDED = "SUCCEEDED";
    private static final String STATE_FAILED    = "FAILED";
    private static final String STATE_TIMEOUT   = "TIMEOUT";
    private static final String STATE_ERROR     = "ERROR";
    private static final String STATE_WAITING   = "WAITING";
    private static final String STATE_EXPIRED   = "EXPIRED";

    public AWSGlueJobUtil(Map<String, String> configMetrics, Map<String, String> cwMetrics, Map<String, Map<String, Map<String, String>>> tabularMetrics, Map<String, Set<String>> tableHeaders, ErrorBuilder errorBuilder, Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
        // Long.parseLong throws NumberFormatException here when "resourceid" is missing or not
        // numeric, so construction fails before callMain can run.
        this.resourceId = Long.parseLong(monitorProps.getProperty("resourceid"));
        this.region = monitorProps.getProperty("REGION");
    }

    /**
     * Any exception from the computation is logged and swallowed. The method always returns null,
     * so callers learn nothing from the return value.
     */
    public String callMain() {
        try {
            computeJobRunMetrics();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AWSGlueJobUtil::" + resourceId + "::callMain()::Error: " + e.getMessage());
        }
        return null;
    }

    private void computeJobRunMetrics() {
        Map<String, Map<String, String>> jobRunsData = tabularMetrics.get("JobRuns");

        int totalRuns       = 0;
        int completedRuns   = 0;
        int failedRuns      = 0;
        int waitingRuns     = 0;
        int canceledRuns    = 0;
        int errorRuns       = 0;
        int timeoutRuns     = 0;

        if (jobRunsData == null || jobRunsData.isEmpty()) {
            // no-op -> totalRuns = 0 and everything 0
        } else {
            // The total counts every row, including rows with no state and rows in states that
            // have no counter. Because of this, the per-state counts can add up to less than
            // TotalRuns.
            totalRuns = jobRunsData.size();
            for (Map<String, String> row : jobRunsData.values()) {
                String state = row.get("JobRunState");
                if (state == null) continue; // counted in total only
                // Upper-casing makes the match case-insensitive. STARTING, RUNNING, STOPPING and
                // EXPIRED, and any unknown state, fall to the default branch.
                switch (state.toUpperCase()) {
                    case STATE_SUCCEEDED: completedRuns++; break;
                    case STATE_FAILED:    failedRuns++;    break;
                    case STATE_WAITING:   waitingRuns++;   break;  
                    // A STOPPED run is reported under the CanceledRuns keys.
                    case STATE_STOPPED:   canceledRuns++;  break;
                    case STATE_ERROR:     errorRuns++;     break;
                    case STATE_TIMEOUT:   timeoutRuns++;   break;
                    default: {
                        // other states are not counted separately
                    }
                }
            }
        }

        // These keys are written even when the table is absent or empty, in which case every count
        // is "0".
        configMetrics.put("TotalRuns",     String.valueOf(totalRuns));
        configMetrics.put("CompletedRuns", String.valueOf(completedRuns));
        configMetrics.put("FailedRuns",    String.valueOf(failedRuns));
        configMetrics.put("WaitingRuns",   String.valueOf(waitingRuns));
        configMetrics.put("CanceledRuns",  String.valueOf(canceledRuns));
        configMetrics.put("ErrorRuns",     String.valueOf(errorRuns));
        configMetrics.put("TimeoutRuns",   String.valueOf(timeoutRuns));


        // Percentages % 
        configMetrics.put("CompletedRunsPct", totalRuns > 0 ? String.valueOf(roundToTwoDecimals(completedRuns, totalRuns)) : "0");
        // When the total is zero the value is the literal "0" rather than a formatted double,
        // which also avoids dividing by zero.
        configMetrics.put("FailedRunsPct",    totalRuns > 0 ? String.valueOf(roundToTwoDecimals(failedRuns,    totalRuns)) : "0");
        configMetrics.put("WaitingRunsPct",   totalRuns > 0 ? String.valueOf(roundToTwoDecimals(waitingRuns,   totalRuns)) : "0");
        configMetrics.put("CanceledRunsPct",  totalRuns > 0 ? String.valueOf(roundToTwoDecimals(canceledRuns,  totalRuns)) : "0");
        configMetrics.put("ErrorRunsPct",     totalRuns > 0 ? String.valueOf(roundToTwoDecimals(errorRuns,     totalRuns)) : "0");
        configMetrics.put("TimeoutRunsPct",   totalRuns > 0 ? String.valueOf(roundToTwoDecimals(timeoutRuns,   totalRuns)) : "0");
    }

    /**
     * Scales to a percentage and keeps two decimals by rounding the value times 100. For example,
     * part 1 and total 3 give 33.333…, times 100 is 3333.33, Math.round gives 3333, and dividing
     * by 100 gives 33.33.
     */
    private double roundToTwoDecimals(int part, int total) {
        return (double)Math.round((double)part * 100.0D / (double)total * 100.0D) / 100.0D;
    }

}
