package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.constants.AWSBatchQueueConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Collects the topology and live job state for an AWS Batch or SageMaker queue
 * monitor.
 * </p>
 *
 * <p>
 * Connected environments are described in full (config + status + status
 * reason) via the {@code getComputeEnvironmentsRequest} request for compute
 * queues or the {@code getServiceEnvironmentsRequest} request for SageMaker
 * queues. The {@code custom_row_availability} column marks environments whose
 * state is ENABLED or blank and whose status is neither INVALID nor DELETED.
 * </p>
 *
 * <p>
 * When the {@code JobDetails} table component is enabled, the job pipeline lists
 * jobs in pages and keeps only the states listed in
 * {@link #PERSISTED_STATES} as rows; other lifecycle states (e.g. {@code SUBMITTED},
 * {@code PENDING}) are tallied for the counters but never stored as rows.
 * </p>
 *
 * <p>
 * Job listing is restricted to a recent time window via an
 * {@code AFTER_CREATED_AT} filter, configured by the global key
 * {@code am.aws.batchqueue.jobs.window.minutes} (default 60). If the
 * time-filtered listing fails the call falls back to a sweep per job status.
 * </p>
 *
 * <p>
 * All external calls go through {@link AWSUtil#getPropsForGETAPI}.
 * Lookups are capped at 5,000 records and pagination relies on {@code nextToken}.
 * </p>
 */
public class AWSBatchQueueUtil {

    private static final String CONNECTED_ENVIRONMENTS_DCC = "ConnectedEnvironments";
    private static final String SAGEMAKER_TRAINING = "SAGEMAKER_TRAINING";

    /* Table names. */
    private static final String COMPUTE_TABLE = "ConnectedComputeEnvironments";
    private static final String SERVICE_TABLE = "ConnectedServiceEnvironments";
    private static final String JOBS_TABLE = "JobDetails";
    /** Marks environments whose state is ENABLED/blank and status is not INVALID/DELETED. */
    private static final String CUSTOM_ROW_AVAILABILITY = "custom_row_availability";

    /** Hard cap on records collected per call. */
    private static final int MAX_INTERNAL_RECORDS = 5000;

    private static final String JOB_DETAILS_DCC = "JobDetails";
    /** Global-config key (minutes) bounding the job-history listing window. */
    private static final String JOB_WINDOW_KEY = "am.aws.batchqueue.jobs.window.minutes";
    private static final int DEFAULT_JOB_WINDOW_MINUTES = 60;
    private static final String FILTER_AFTER_CREATED_AT = "AFTER_CREATED_AT";
    /** Job states persisted as detail rows; others only feed counters/averages. */
    private static final java.util.Set<String> PERSISTED_STATES =
            new java.util.HashSet<>(Arrays.asList("FAILED", "RUNNABLE"));

    private static final String[] JOB_STATUSES = {"SUBMITTED", "PENDING", "RUNNABLE",
            "STARTING", "RUNNING", "SUCCEEDED", "FAILED"};
    private static final String[] SERVICE_JOB_STATUSES = {"SUBMITTED", "PENDING", "RUNNABLE",
            "SCHEDULED", "STARTING", "RUNNING", "SUCCEEDED", "FAILED"};

    private final Map<String, String> configMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;
    private final Properties monitorProps;
    private long resourceID;
    private String monitorType;
    private String region;

    // Per-call caches used while listing/tallying jobs.
    private Map<String, Map<String, String>> jobRows = new LinkedHashMap<>();
    private Map<String, Integer> jobStatusCounts = new LinkedHashMap<>();
    private int jobsScanned;
    private long execSum, queueSum, endToEndSum;
    private int execCount, queueCount, endToEndCount;

    public AWSBatchQueueUtil(final Map<String, String> config, final Map<String, String> cwMetrics,
                             final Map<String, Map<String, Map<String, String>>> tabularMetrics,
                             final Map<String, Set<String>> tableHeaders, final ErrorBuilder error,
                             final Properties props) {
        this.configMetrics = config;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.monitorProps = props;
    }

    public String callMain() {
        try {
            this.resourceID = parseLong(monitorProps.getProperty("resourceid"));
            this.monitorType = monitorProps.getProperty("RESOURCETYPE");
            this.region = monitorProps.getProperty("REGION");

            String queueType = configMetrics.getOrDefault("JobQueueType", "");
            // A JobQueueName key in configMetrics takes priority over the monitor property.
            String jobQueueName = configMetrics.getOrDefault("__JobQueueName", monitorProps.getProperty("JobQueueName"));
            boolean serviceQueue = SAGEMAKER_TRAINING.equalsIgnoreCase(queueType);

            initializeTables(serviceQueue);
            // Environment counters are seeded with zeros, so they read 0 rather than stale values
            // when the ConnectedEnvironments component is disabled.
            setEnvironmentCounts(new EnvStateCounts());

            // The int cast truncates resource ids above the int range.
            if (AWSUtil.isDcComponentEnabled(monitorProps, CONNECTED_ENVIRONMENTS_DCC, (int)resourceID)) {
                if(serviceQueue){
                	enrichServiceEnvironments();
                } else {
                	enrichComputeEnvironments();
                }
            }

            buildJobs(queueType, jobQueueName);

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AWSBatchQueueUtil::" + resourceID + "::callMain()::Error - " + e.getMessage());
            setAllMetricsNoData();
            fillEnvironmentTablesNoData();
        }
        return null;
    }

    /* ----------------------------- environments ----------------------------- */

    private void enrichComputeEnvironments() {
        enrichEnvironments(COMPUTE_TABLE, "getComputeEnvironmentsRequest", "computeEnvironments",
                "computeEnvironmentArn", AWSBatchQueueUtil::mapComputeRow, this::fillComputeEnvironmentNoData);
    }

    private void enrichServiceEnvironments() {
        enrichEnvironments(SERVICE_TABLE, "getServiceEnvironmentsRequest", "serviceEnvironments",
                "serviceEnvironmentArn", AWSBatchQueueUtil::mapServiceRow, this::fillServiceEnvironmentNoData);
    }

    /** Describes {@code tableName}'s environments in full and fills their detail columns. */
    private void enrichEnvironments(final String tableName, final String requestMethod,
                                    final String responseNode, final String arnField,
                                    final BiConsumer<JSONObject, Map<String, String>> rowMapper,
                                    final java.util.function.Consumer<Map<String, Map<String, String>>> noDataFiller) {
        // The capped map is put back, so the stored table and the rows enriched here are the same
        // objects. Rows beyond 5000 are dropped from the output.
        Map<String, Map<String, String>> table = limitTableRows(tabularMetrics.get(tableName));
        tabularMetrics.put(tableName, table);
        if (table.isEmpty()) {
            return;
        }
        Map<String, JSONObject> detailsByArn = describeEnvironments(requestMethod,
                new ArrayList<>(table.keySet()), responseNode, arnField);
        // A null result means a describe call failed, which is different from an empty map.
        // Counters become "N.D" instead of the zeros seeded in callMain.
        if (detailsByArn == null) {
            // Describe API failed; the environments' details cannot be confirmed.
            setEnvironmentCountsNoData();
            noDataFiller.accept(table);
            return;
        }
        EnvStateCounts counts = new EnvStateCounts();
        for (Map.Entry<String, Map<String, String>> entry : table.entrySet()) {
            try {
                Map<String, String> row = entry.getValue();
                JSONObject detail = detailsByArn.get(entry.getKey());
                // A row whose ARN is missing from the response gets blank state and status.
                // isEnvUp treats that as available ("1"), and tally adds it to no bucket.
                String state = detail != null ? detail.optString("state", "") : "";
                String status = detail != null ? detail.optString("status", "") : "";
                if (detail != null) {
                    rowMapper.accept(detail, row);
                }
                row.put(CUSTOM_ROW_AVAILABILITY, isEnvUp(state, status) ? "1" : "0");
                counts.tally(state, status);
            } catch (Exception envError) {
                AMLog.logCloudMonitorDebug("AWSBatchQueueUtil::" + resourceID + "::enrichEnvironments("
                        + tableName + ")::Skipped " + entry.getKey() + " - " + envError.getMessage());
            }
        }
        setEnvironmentCounts(counts);
    }

    /**
     * Env counters for a set of environments
     * bucketed by state/status.
     */
    private static final class EnvStateCounts {
        int creating, updating, deleting, deleted, valid, invalid, enabled, disabled;

        /** Bumps the state/status buckets for one environment. */
        void tally(final String state, final String status) {
            // Blank or unknown statuses fall to default. The upper-cased value must never be null,
            // because a switch on a null String throws.
            switch (org.apache.commons.lang3.StringUtils.upperCase(status)) {
                case "CREATING": creating++; break;
                case "UPDATING": updating++; break;
                case "DELETING": deleting++; break;
                case "DELETED": deleted++; break;
                case "VALID": valid++; break;
                case "INVALID": invalid++; break;
                default: break;
            }
            // The state buckets are independent of the status buckets, so each environment can be
            // counted once in each group.
            if ("ENABLED".equalsIgnoreCase(state)) {
                enabled++;
            } else if ("DISABLED".equalsIgnoreCase(state)) {
                disabled++;
            }
        }
    }

    /* ---------------------------------- jobs ---------------------------------- */

    private void buildJobs(final String queueType, final String jobQueueName) {
        if (!AWSUtil.isDcComponentEnabled(monitorProps, JOB_DETAILS_DCC, (int)resourceID)) {
            return;	// table not enabled for this resource: skip job collection
        }
        boolean serviceQueue = SAGEMAKER_TRAINING.equalsIgnoreCase(queueType);
        String listMethod = serviceQueue ? "getListServiceJobsRequest" : "getListJobsRequest";
        resetJobTally();
        // A false return comes from a null API response or an exception; an empty listing still
        // returns true, so the per-status fallback sweep runs only when the filtered call itself
        // fails.
        if (!collectJobs(listMethod, jobQueueName, recentJobsFilter())) {
            // Time-filtered listing failed - fall back to a sweep per job status.
            AMLog.logCloudMonitorInfo("AWSBatchQueueUtil::" + resourceID
                    + "::buildJobs()::Time-filtered job listing failed; falling back to a sweep per job state.");
            // The filtered attempt may have tallied jobs before failing, so the counters are
            // cleared again; without this reset those jobs would be counted twice by the sweep.
            resetJobTally();
            for (String status : (serviceQueue ? SERVICE_JOB_STATUSES : JOB_STATUSES)) {
                // A single failing status call discards everything gathered so far, including
                // statuses that already succeeded, and reports all job metrics as "N.D".
                if (!collectJobs(listMethod, jobQueueName, status)) {
                    // if API call failed return empty results
                    tabularMetrics.put(JOBS_TABLE, new LinkedHashMap<>());
                    setJobMetricsNoData();
                    return; 
                }
                // jobsScanned is shared across every status in the sweep, so the 5000 cap bounds
                // the whole sweep and not each status. Later statuses in the array may never be
                // listed.
                if (jobsScanned >= MAX_INTERNAL_RECORDS) {
                    break;
                }
            }
        }
        tabularMetrics.put(JOBS_TABLE, jobRows);
        setJobMetrics(jobStatusCounts, execSum, execCount, queueSum, queueCount, endToEndSum, endToEndCount);
    }

    /**
     * List filter confining results to jobs 
     * created in the configured time window. The filter value is the
     * epoch-milliseconds cutoff as a string.
     */
    private JSONArray recentJobsFilter() {
        // The cutoff is now minus the window, in epoch milliseconds. With the default of 60
        // minutes it is now minus 3,600,000. The long cast keeps large configured windows from
        // overflowing int arithmetic.
        long cutoffMillis = System.currentTimeMillis() - ((long) windowMinutes() * 60 * 1000);
        JSONObject filter = new JSONObject();
        filter.put("name", FILTER_AFTER_CREATED_AT);
        filter.put("values", new JSONArray().put(String.valueOf(cutoffMillis)));
        return new JSONArray().put(filter);
    }

    /** Job-history window, in minutes, from the global config (defaults to 60 on unset/invalid). */
    private int windowMinutes() {
        try {
        	String configuredMinutes = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(JOB_WINDOW_KEY,
                    String.valueOf(DEFAULT_JOB_WINDOW_MINUTES)).trim();
            int minutes = Integer.parseInt(configuredMinutes);
            // Zero or negative values fall back to 60, as do unparsable values and any lookup
            // failure (caught below).
            return minutes > 0 ? minutes : DEFAULT_JOB_WINDOW_MINUTES;
        } catch (Exception windowError) {
            AMLog.logCloudMonitorDebug("AWSBatchQueueUtil::" + resourceID
                    + "::windowMinutes()::" + windowError.getMessage());
            return DEFAULT_JOB_WINDOW_MINUTES;
        }
    }

    /**
     * Lists one job queue's jobs, paginating via {@code nextToken}, capped at
     * {@code MAX_INTERNAL_RECORDS} (5000). {@code filterOrStatus} is either a
     * {@code filters} array (recent-window listing) or a {@code jobStatus} string (fallback sweep).
     * On API failure {@code false} is returned so the caller can fall back.
     */
    private boolean collectJobs(final String listMethod, final String jobQueueName, final Object filterOrStatus) {
        String nextToken = null;
        java.util.Set<String> seenTokens = new java.util.HashSet<>();
        try {
            do {
                JSONObject response = invokeAPI(listMethod, new Object[]{jobQueueName, filterOrStatus, nextToken});
                if (response == null) {
                    return false;
                }
                JSONArray jobs = response.optJSONArray("jobSummaryList");
                for (int i = 0; jobs != null && i < jobs.length() && jobsScanned < MAX_INTERNAL_RECORDS; i++) {
                    JSONObject job = jobs.optJSONObject(i);
                    if (job != null) {
                        // In the sweep, the listed status is passed through as a fallback for
                        // summaries whose own status field is blank. In the filtered listing that
                        // fallback is empty, so such jobs are counted under "".
                        tallyJob(job, filterOrStatus instanceof String ? (String) filterOrStatus : "");
                    }
                }
                nextToken = response.optString("nextToken", null);
            } while (continuePagination(nextToken, seenTokens) && jobsScanned < MAX_INTERNAL_RECORDS);
        } catch (Exception jobError) {
            AMLog.logCloudMonitorDebug("AWSBatchQueueUtil::" + resourceID
                    + "::collectJobs()::Error - " + jobError.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Tallies one job summary into the cycle's status counts and duration
     * averages, and stores its row only for {@link #PERSISTED_STATES} (other
     * lifecycle states are counted but not displayed). 
     */
    private void tallyJob(final JSONObject job, final String listedStatus) {
        // The status is used exactly as returned, so counts are keyed case-sensitively.
        // setJobMetrics reads only the upper-case keys, while the persisted-state check
        // upper-cases first.
        String status = org.apache.commons.lang3.StringUtils.defaultIfBlank(job.optString("status", ""), listedStatus);
        jobsScanned++;
        jobStatusCounts.merge(status, 1, Integer::sum);

        long createdAt = job.optLong("createdAt", 0L);
        long startedAt = job.optLong("startedAt", 0L);
        long stoppedAt = job.optLong("stoppedAt", 0L);
        // Each duration is -1 unless both timestamps are positive and ordered. For example,
        // createdAt 1,000,000 and startedAt 1,045,500 give a queue duration of 45 seconds; a job
        // that has not stopped yet adds nothing to the execution or end-to-end sums.
        long execDuration = durationSeconds(startedAt, stoppedAt);
        long queueDuration = durationSeconds(createdAt, startedAt);
        long endToEndDuration = durationSeconds(createdAt, stoppedAt);
        if (execDuration >= 0) { execSum += execDuration; execCount++; }
        if (queueDuration >= 0) { queueSum += queueDuration; queueCount++; }
        if (endToEndDuration >= 0) { endToEndSum += endToEndDuration; endToEndCount++; }

        // Only FAILED and RUNNABLE jobs become rows. jobRows is capped on its own, separately from
        // jobsScanned.
        if (PERSISTED_STATES.contains(org.apache.commons.lang3.StringUtils.upperCase(status))
                && jobRows.size() < MAX_INTERNAL_RECORDS) {
            String jobId = job.optString("jobId", "");
            Map<String, String> row = new LinkedHashMap<>();
            row.put("JobId", jobId);
            row.put("JobName", job.optString("jobName", ""));
            row.put("JobCreationTime", formatEpochMillis(createdAt));
            row.put("JobStartTime", formatEpochMillis(startedAt));
            row.put("JobStopTime", formatEpochMillis(stoppedAt));
            row.put("JobExecutionDuration", durationOrNoData(execDuration));
            row.put("JobQueueDuration", durationOrNoData(queueDuration));
            row.put("JobEndToEndDuration", durationOrNoData(endToEndDuration));
            row.put("JobStatus", status);
            row.put("JobStatusReason", job.optString("statusReason", ""));
            // Rows are keyed by jobId, so a repeated id overwrites the earlier row. A blank id
            // falls back to the current row count, which can itself collide with an existing key.
            jobRows.put(org.apache.commons.lang3.StringUtils.isNotBlank(jobId) ? jobId : String.valueOf(jobRows.size()), row);
        }
    }

    /** Clears the per-call job caches so a fresh listing starts from zero. */
    private void resetJobTally() {
        jobRows = new LinkedHashMap<>();
        jobStatusCounts = new LinkedHashMap<>();
        jobsScanned = 0;
        execSum = queueSum = endToEndSum = 0;
        execCount = queueCount = endToEndCount = 0;
    }

    /** Writes job counters, rates and the three duration averages into {@code configMetrics}. */
    private void setJobMetrics(final Map<String, Integer> counts,
            final long execSumVal, final int execCountVal, final long queueSumVal,
            final int queueCountVal, final long e2eSumVal, final int e2eCountVal) {
        int total = 0;
        for (int statusCount : counts.values()) {
            total += statusCount;
        }
        configMetrics.put("SubmittedJobs", String.valueOf(counts.getOrDefault("SUBMITTED", 0)));
        configMetrics.put("PendingJobs", String.valueOf(counts.getOrDefault("PENDING", 0)));
        configMetrics.put("RunnableJobs", String.valueOf(counts.getOrDefault("RUNNABLE", 0)));
        configMetrics.put("StartingJobs", String.valueOf(counts.getOrDefault("STARTING", 0)));
        configMetrics.put("RunningJobs", String.valueOf(counts.getOrDefault("RUNNING", 0)));
        configMetrics.put("SucceededJobs", String.valueOf(counts.getOrDefault("SUCCEEDED", 0)));
        configMetrics.put("FailedJobs", String.valueOf(counts.getOrDefault("FAILED", 0)));
        configMetrics.put("ScheduledJobs", String.valueOf(counts.getOrDefault("SCHEDULED", 0)));
        configMetrics.put("RunnableJobsRate", percentage(counts.getOrDefault("RUNNABLE", 0), total));
        configMetrics.put("FailedJobsRate", percentage(counts.getOrDefault("FAILED", 0), total));
        configMetrics.put("AverageExecutionDuration", average(execSumVal, execCountVal));
        configMetrics.put("AverageQueueDuration", average(queueSumVal, queueCountVal));
        configMetrics.put("AverageEndToEndDuration", average(e2eSumVal, e2eCountVal));
    }

    /* -------------------------------- helpers --------------------------------- */

    /**
     * Populates {@link #tableHeaders} and seeds {@link #tabularMetrics} for the
     * tables.
     */
    private void initializeTables(final boolean serviceQueue) {
        tableHeaders.put(COMPUTE_TABLE, AWSBatchQueueConstants.getComputeEnvironmentHeaders());
        tableHeaders.put(SERVICE_TABLE, AWSBatchQueueConstants.getServiceEnvironmentHeaders());
        tableHeaders.put(JOBS_TABLE, getJobHeaders());
        // The jobs table starts empty, so a disabled JobDetails component or an early failure
        // leaves no rows from any earlier data.
        tabularMetrics.put(JOBS_TABLE, new LinkedHashMap<>());
        // Empty the connected-env table that does not apply to this queue type.
        tabularMetrics.put(serviceQueue ? COMPUTE_TABLE : SERVICE_TABLE, new LinkedHashMap<>());
    }

    /** Fixed column set of the Jobs table component. */
    private static LinkedHashSet<String> getJobHeaders() {
        LinkedHashSet<String> headers = new LinkedHashSet<>();
        headers.add("JobId");
        headers.add("JobName");
        headers.add("JobCreationTime");
        headers.add("JobStartTime");
        headers.add("JobStopTime");
        headers.add("JobExecutionDuration");
        headers.add("JobQueueDuration");
        headers.add("JobEndToEndDuration");
        headers.add("JobStatus");
        headers.add("JobStatusReason");
        return headers;
    }

    /**
     * Returns {@code table} unchanged when it holds at most
     * {@link #MAX_INTERNAL_RECORDS} rows, otherwise a copy capped at the first
     * {@code MAX_INTERNAL_RECORDS} entries (in insertion order).
     */
    private Map<String, Map<String, String>> limitTableRows(final Map<String, Map<String, String>> table) {
        if (table == null) {
            return new LinkedHashMap<>();
        }
        if (table.size() <= MAX_INTERNAL_RECORDS) {
            return table;
        }
        Map<String, Map<String, String>> limited = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, String>> entry : table.entrySet()) {
            if (limited.size() >= MAX_INTERNAL_RECORDS) {
                break;
            }
            limited.put(entry.getKey(), entry.getValue());
        }
        return limited;
    }

    private void setAllMetricsNoData() {
        setEnvironmentCountsNoData();
        setJobMetricsNoData();
    }

    private void fillEnvironmentTablesNoData() {
        Map<String, Map<String, String>> computeTable = tabularMetrics.get(COMPUTE_TABLE);
        if (computeTable != null) {
            fillComputeEnvironmentNoData(computeTable);
        }
        Map<String, Map<String, String>> serviceTable = tabularMetrics.get(SERVICE_TABLE);
        if (serviceTable != null) {
            fillServiceEnvironmentNoData(serviceTable);
        }
    }

    private void setEnvironmentCounts(final EnvStateCounts c) {
        configMetrics.put("CreatingEnvironments", String.valueOf(c.creating));
        configMetrics.put("UpdatingEnvironments", String.valueOf(c.updating));
        configMetrics.put("DeletingEnvironments", String.valueOf(c.deleting));
        configMetrics.put("DeletedEnvironments", String.valueOf(c.deleted));
        configMetrics.put("ValidEnvironments", String.valueOf(c.valid));
        configMetrics.put("InvalidEnvironments", String.valueOf(c.invalid));
        configMetrics.put("EnabledEnvironments", String.valueOf(c.enabled));
        configMetrics.put("DisabledEnvironments", String.valueOf(c.disabled));
    }

    private void setEnvironmentCountsNoData() {
        for (String key : new String[]{"CreatingEnvironments", "UpdatingEnvironments",
                "DeletingEnvironments", "DeletedEnvironments", "ValidEnvironments",
                "InvalidEnvironments", "EnabledEnvironments", "DisabledEnvironments"}) {
            configMetrics.put(key, "N.D");
        }
    }

    private void setJobMetricsNoData() {
        for (String key : new String[]{"SubmittedJobs", "PendingJobs", "RunnableJobs", "StartingJobs",
                "RunningJobs", "SucceededJobs", "FailedJobs", "ScheduledJobs", "RunnableJobsRate",
                "FailedJobsRate", "AverageExecutionDuration", "AverageQueueDuration", "AverageEndToEndDuration"}) {
            configMetrics.put(key, "N.D");
        }
    }

    /** Marks all detail columns "N.D" for each row when the details could not be confirmed. */
    private void fillComputeEnvironmentNoData(final Map<String, Map<String, String>> table) {
        for (Map<String, String> row : table.values()) {
            for (String col : new String[]{"CEEnvironmentName", "CEType", "CEProvisioningModel",
                    "CEInstanceTypes", "CEMinvCPUs", "CEDesiredvCPUs", "CEMaxvCPUs",
                    "CEOrchestrationType", "CEBatchImageStatus", "CEState", "CEStatus", "CEStatusReason"}) {
                row.put(col, "N.D");
            }
        }
    }

    private void fillServiceEnvironmentNoData(final Map<String, Map<String, String>> table) {
        for (Map<String, String> row : table.values()) {
            for (String col : new String[]{"SEEnvironmentName", "SEType", "SEEnvironmentState", "SEEnvironmentStatus"}) {
                row.put(col, "N.D");
            }
        }
    }

    /**
     * Performs one GET through {@link AWSUtil#getPropsForGETAPI} and
     * returns the parsed JSON body, or {@code null} on error/empty response.
     */
    private JSONObject invokeAPI(final String method, final Object[] args) {
        try {
            Properties props = AWSUtil.getPropsForGETAPI(monitorProps, monitorType, region, args, method);
            String body = props.getProperty("response");
            return org.apache.commons.lang3.StringUtils.isNotBlank(body) ? new JSONObject(body) : null;
        } catch (Exception apiError) {
            AMLog.logCloudMonitorDebug("AWSBatchQueueUtil::" + resourceID + "::invokeAPI(" + method
                    + ")::Error - " + apiError.getMessage());
            return null;
        }
    }

    /**
     * Guard for nextToken pagination loops: returns {@code false} once the token is
     * blank, or repeats a previously seen token (so a repeated token cannot cause
     * an endless loop).
     */
    private boolean continuePagination(final String nextToken, final java.util.Set<String> seenTokens) {
        if (org.apache.commons.lang3.StringUtils.isBlank(nextToken)) {
            return false;
        }
        // Set.add returns false for a token already seen, which ends a loop where the service
        // keeps returning the same token.
        if (!seenTokens.add(nextToken)) {
            AMLog.logCloudMonitorDebug("AWSBatchQueueUtil::" + resourceID
                    + "::continuePagination()::Repeated nextToken received");
            return false;
        }
        return true;
    }

    /** An environment is "up" when its state is ENABLED/blank and status is neither INVALID nor DELETED. */
    private static boolean isEnvUp(final String state, final String status) {
        boolean stateOk = org.apache.commons.lang3.StringUtils.isBlank(state) || "ENABLED".equalsIgnoreCase(state);
        boolean statusOk = !"INVALID".equalsIgnoreCase(status) && !"DELETED".equalsIgnoreCase(status);
        return stateOk && statusOk;
    }

    private static void mapComputeRow(final JSONObject ce, final Map<String, String> row) {
        row.put("CEEnvironmentName", ce.optString("computeEnvironmentName", ""));
        row.put("CEType", ce.optString("type", ""));
        row.put("CEState", ce.optString("state", ""));
        row.put("CEStatus", ce.optString("status", ""));
        row.put("CEStatusReason", ce.optString("statusReason", ""));
        JSONObject resources = ce.optJSONObject("computeResources");
        // Without computeResources, the vCPU and instance columns keep whatever the row already
        // held.
        if (resources != null) {
            row.put("CEProvisioningModel", resources.optString("type", ""));
            row.put("CEInstanceTypes", joinArray(resources.optJSONArray("instanceTypes")));
            row.put("CEMinvCPUs", String.valueOf(resources.optInt("minvCpus", 0)));
            row.put("CEDesiredvCPUs", String.valueOf(resources.optInt("desiredvCpus", 0)));
            row.put("CEMaxvCPUs", String.valueOf(resources.optInt("maxvCpus", 0)));
        }
        row.put("CEOrchestrationType", ce.optString("containerOrchestrationType", ""));
        // Unlike the other columns, a blank image status shows "N.D" instead of an empty string.
        row.put("CEBatchImageStatus", org.apache.commons.lang3.StringUtils.defaultIfBlank(
                ce.optString("batchImageStatus", ""), "N.D"));
    }

    private static void mapServiceRow(final JSONObject se, final Map<String, String> row) {
        row.put("SEEnvironmentName", se.optString("serviceEnvironmentName", ""));
        row.put("SEType", se.optString("serviceEnvironmentType", ""));
        row.put("SEEnvironmentState", se.optString("state", ""));
        row.put("SEEnvironmentStatus", se.optString("status", ""));
    }

    /**
     * Calls the describe-environments request for the collected ARNs (at most
     * {@link #MAX_INTERNAL_RECORDS}, paginated via {@code nextToken}) and indexes
     * the returned environment details by ARN. Returns {@code null} when any call
     * fails so the caller can degrade gracefully; returns an empty map when there
     * are no ARNs to describe.
     */
    private Map<String, JSONObject> describeEnvironments(final String method, final List<String> arns,
                                                         final String responseNode, final String arnField) {
        Map<String, JSONObject> byArn = new LinkedHashMap<>();
        // This empty map is separate from the null failure result: callers treat an empty map as
        // success with nothing to match.
        if (arns.isEmpty()) {
            return byArn;
        }
        // At most 5000 ARNs are sent. The same ARN array is resent on every page, and only
        // nextToken changes.
        JSONArray arnArray = new JSONArray(arns.subList(0, Math.min(arns.size(), MAX_INTERNAL_RECORDS)));
        String nextToken = null;
        java.util.Set<String> seenTokens = new java.util.HashSet<>();
        try {
            do {
                JSONObject response = invokeAPI(method, new Object[]{arnArray, monitorProps, nextToken});
                if (response == null) {
                    return null;
                }
                JSONArray environments = response.optJSONArray(responseNode);
                for (int i = 0; environments != null && i < environments.length() && byArn.size() < MAX_INTERNAL_RECORDS; i++) {
                    JSONObject environment = environments.optJSONObject(i);
                    if (environment != null) {
                        // Details are indexed by their ARN field. Entries without one collapse
                        // onto the "" key, and a later entry overwrites an earlier one.
                        byArn.put(environment.optString(arnField, ""), environment);
                    }
                }
                nextToken = response.optString("nextToken", null);
            } while (continuePagination(nextToken, seenTokens) && byArn.size() < MAX_INTERNAL_RECORDS);
            return byArn;
        } catch (Exception describeError) {
            AMLog.logCloudMonitorDebug("AWSBatchQueueUtil::" + resourceID + "::describeEnvironments(" + method
                    + ")::Error - " + describeError.getMessage());
            return null;
        }
    }

    /** Whole seconds between two epoch-millis timestamps, or -1 when either is unset/invalid. */
    private static long durationSeconds(final long startMillis, final long stopMillis) {
        // Differences are truncated to whole seconds, so 1,999 ms becomes 1. Equal timestamps give
        // 0, which counts as a valid sample.
        return (startMillis > 0 && stopMillis > 0 && stopMillis >= startMillis)
                ? (stopMillis - startMillis) / 1000 : -1;
    }

    private static String durationOrNoData(final long seconds) {
        return seconds >= 0 ? String.valueOf(seconds) : "N.D";
    }

    private static String formatEpochMillis(final long epochMillis) {
        // Date.toString renders the time in the JVM's default time zone. Zero or negative values
        // render as "N.D".
        return epochMillis > 0 ? new Date(epochMillis).toString() : "N.D";
    }

    private static String percentage(final int part, final int total) {
        // Rounds to two decimals. For example, 3 of 7 gives round(4285.71)/100 = 42.86. A zero
        // total reports "0", which avoids dividing by zero.
        return total <= 0 ? "0" : String.valueOf(Math.round((part * 10000.0) / total) / 100.0);
    }

    private static String average(final long sum, final int count) {
        // Integer division truncates the result, so 7 seconds over 2 jobs averages to 3. No
        // samples gives "0" rather than "N.D".
        return count > 0 ? String.valueOf(sum / count) : "0";
    }

    /** Joins a JSON array of scalars into ", "-separated text, truncated to 250 characters plus "...". */
    private static String joinArray(final JSONArray array) {
        if (array == null || array.isEmpty()) {
            return "";
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i, ""));
        }
        String joined = String.join(", ", values);
        // Only the first 250 characters are kept, so a cut can fall in the middle of a type name.
        return joined.length() > 250 ? joined.substring(0, 250) + "..." : joined;
    }

    private static long parseLong(final String text) {
        try {
            // Blank or unparsable ids become 0, which then appears in log lines and the component
            // checks.
            return org.apache.commons.lang3.StringUtils.isNotBlank(text) ? Long.parseLong(text.trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
