/*
 * Turns the per-endpoint rows of the RuntimeEndpoints table into runtime-level attributes written
 * into configMetrics. callMain runs deriveEndpointRollups, which first parses the resource id so
 * that every log line and logPrefix carry it. It then publishes error rate, throttle rate, average
 * latency and the ready, failed and in-transition counts, in that order. All steps share one try
 * block, so an exception from any step skips the steps after it, while attributes already written
 * stay. A missing or empty table writes nothing.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Derived metrics for the Bedrock AgentCore Agent Runtime monitor, computed from the
 * per-endpoint rows of the {@code RuntimeEndpoints} table: error and throttle rates,
 * average latency and the endpoint state breakdown.
 */
public class AmazonBedrockAgentCoreRuntimeUtil {

    /**
     * Output map shared with the caller; every derived attribute is written here as a string.
     */
    private final Map<String, String> configMetrics;
    /**
     * Input tables keyed by table name, then by row key, then by column name.
     */
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Properties monitorProps;
    /**
     * Set on each run of deriveEndpointRollups; on a new instance it stays 0 if the resourceid
     * property is missing or not a number, and 0 is then the value logged.
     */
    private long resourceID;

    public AmazonBedrockAgentCoreRuntimeUtil(Map<String, String> configMetrics
                , Map<String, String> cwMetrics
                , Map<String, Map<String, Map<String, String>>> tabularMetrics
                , Map<String, Set<String>> tableHeaders
                , ErrorBuilder errorBuilder
                , Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.tabularMetrics = tabularMetrics;
        this.monitorProps = monitorProps;
    }

    /**
     * Always returns null; results reach the caller only through configMetrics.
     */
    public String callMain() {
        deriveEndpointRollups();
        return null;
    }

    private void deriveEndpointRollups() {
        try {
            resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
            Map<String, Map<String, String>> endpointRows = tabularMetrics.get("RuntimeEndpoints");
            // Returns before any put, so none of the rollup attributes are written at all for this
            // poll.
            if (endpointRows == null || endpointRows.isEmpty()) {
                // No endpoint data; attributes remain no-data.
                return;
            }
            publishPercentageOfInvocations(endpointRows, "TotalErrors", "RuntimeErrorRate");
            publishPercentageOfInvocations(endpointRows, "Throttles", "RuntimeThrottleRate");
            publishTabularMetricAverage(endpointRows, "Latency", "Invocations", "AvgLatency");
            publishEndpointStateBreakdown(endpointRows);
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreRuntimeUtil::deriveEndpointRollups()::ResourceID:"
                    + resourceID + "::Error: " + e);
        }
    }

    /**
     * Runtime-scoped percentage roll-up: the numerator column summed over all endpoints,
     * divided by the summed invocations, times 100.
     */
    private void publishPercentageOfInvocations(Map<String, Map<String, String>> endpointRows
            , String numeratorColumn, String targetAttribute) {
        // Both totals are summed across all endpoints before dividing, so each endpoint weighs by
        // its traffic rather than equally; a null total means the column had no usable data.
        Double numeratorTotal = AWSUtil.getTabularMetricTotal(endpointRows, numeratorColumn, logPrefix());
        Double invocationTotal = AWSUtil.getTabularMetricTotal(endpointRows, "Invocations", logPrefix());
        Double rate = null;
        if (numeratorTotal == null || invocationTotal == null) {
            AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreRuntimeUtil::publishPercentageOfInvocations()::ResourceID:"
                    + resourceID + "::No data collected for " + numeratorColumn + " or Invocations - " + targetAttribute
                    + " reported as no data.");
        } else if (invocationTotal <= 0) {
            // No calls served this interval - report no data rather than 0%.
            AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreRuntimeUtil::publishPercentageOfInvocations()::ResourceID:"
                    + resourceID + "::No invocations in the poll interval - " + targetAttribute + " reported as no data.");
        } else {
            // Example: TotalErrors summing to 3 over 200 summed Invocations gives 3 / 200 * 100 =
            // 1.5.
            rate = (numeratorTotal / invocationTotal) * 100.0;
        }
        // Runs in every branch, so a null rate still overwrites any earlier value of the attribute
        // through formatMetricValue.
        configMetrics.put(targetAttribute, AWSUtil.formatMetricValue(rate));
    }

    /**
     * Classify every endpoint's current state: exact "READY" is ready, a status ending in
     * "_FAILED" is failed, and anything else (including a missing status) is in transition.
     */
    private void publishEndpointStateBreakdown(Map<String, Map<String, String>> endpointRows) {
        int ready = 0;
        int failed = 0;
        int inTransition = 0;
        int skipped = 0;
        String firstSkipReason = null;
        for (Map.Entry<String, Map<String, String>> endpointRow : endpointRows.entrySet()) {
            try {
                // trimToEmpty turns a missing status into an empty string, which falls through to
                // in transition, and upper-casing makes " ready " count as READY; a null row value
                // throws here and is counted as skipped instead.
                String status = StringUtils.upperCase(StringUtils.trimToEmpty(endpointRow.getValue().get("EndpointStatus")));
                if ("READY".equals(status)) {
                    ready++;
                } else if (status.endsWith("_FAILED")) {
                    failed++;
                } else {
                    inTransition++;
                }
            } catch (Exception e) {
                skipped++;
                // Only the first failure's row key and exception are kept, so the log stays one
                // line however many rows fail.
                if (firstSkipReason == null) {
                    firstSkipReason = endpointRow.getKey() + " - " + e;
                }
            }
        }
        if (skipped > 0) {
            AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreRuntimeUtil::publishEndpointStateBreakdown()::ResourceID:"
                    + resourceID + "::Skipped " + skipped + " of " + endpointRows.size()
                    + " rows; the three counts will not sum to the endpoint count. First - " + firstSkipReason);
        }
        // The counts are written even when some rows were skipped.
        configMetrics.put("EndpointsReady", String.valueOf(ready));
        configMetrics.put("EndpointsFailed", String.valueOf(failed));
        configMetrics.put("EndpointsInTransition", String.valueOf(inTransition));
    }

    /**
     * Publishes the average of a tabular column across the endpoint rows, using the count
     * column as computed by {@link AWSUtil#getTabularMetricAverage}.
     */
    private void publishTabularMetricAverage(Map<String, Map<String, String>> endpointRows, String averageColumnName
            , String countColumnName, String targetAttribute) {
        Double average = AWSUtil.getTabularMetricAverage(endpointRows, averageColumnName, countColumnName, logPrefix());
        configMetrics.put(targetAttribute, AWSUtil.formatMetricValue(average));
    }

    /**
     * Reads resourceID, so it gives the real id only after deriveEndpointRollups has parsed it.
     */
    private String logPrefix() {
        return "AmazonBedrockAgentCoreRuntimeUtil::ResourceID:" + resourceID;
    }
}
