package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Post-poll processor for the AgentCore Memory monitor.
 *
 * <p>Derives the consolidation latency averaged across the rows of the
 * {@code Strategies} table and publishes it to the config metrics.
 */
public class AmazonBedrockAgentCoreMemoryUtil {

    private final Map<String, String> configMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Properties monitorProps;
    /**
     * Stays 0 until deriveStrategyRollups parses it, so an early failure logs id 0.
     */
    private long resourceID;

    public AmazonBedrockAgentCoreMemoryUtil(Map<String, String> rootMap, Map<String, String> cwMetricsMap,
            Map<String, Map<String, Map<String, String>>> traptabularMetricsMap,
            Map<String, Set<String>> trapTableHeadersMap, ErrorBuilder errorBuilder, Properties monitorProps) {
        this.configMetrics = rootMap;
        this.tabularMetrics = traptabularMetricsMap;
        this.monitorProps = monitorProps;
    }

    public String callMain() {
        deriveStrategyRollups();
        return null;
    }

    /**
     * Derives the single config-level consolidation latency average across the memory's strategies
     * and publishes it to {@code AvgConsolidationLatency}.
     */
    private void deriveStrategyRollups() {
        try {
            // A missing or bad resourceid is caught below, and the average is then not published.
            this.resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
            final Map<String, Map<String, String>> strategiesTabularMetric = tabularMetrics.get("Strategies");
            if (strategiesTabularMetric == null || strategiesTabularMetric.isEmpty()) {
                // nothing to derive without strategy rows
                return;
            }
            publishTabularMetricAverage(strategiesTabularMetric, "StrategyConsolidationLatency",
                    "StrategyConsolidationRuns", "AvgConsolidationLatency");
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreMemoryUtil::" + "deriveStrategyRollups()::" + "ResourceID:" + this.resourceID + "::Error: " + e);
        }
    }

    /**
     * Computes the average of {@code averageMetric} against {@code countMetric} across the table rows
     * and publishes it to {@code bag}.
     */
    private void publishTabularMetricAverage(Map<String, Map<String, String>> table, String averageMetric,
            String countMetric, String bag) {
        final Double average = AWSUtil.getTabularMetricAverage(table, averageMetric, countMetric,
                "AmazonBedrockAgentCoreMemoryUtil::" + "ResourceID:" + this.resourceID);
        // Always written, even as no data, so a stale value from an earlier poll is replaced.
        configMetrics.put(bag, AWSUtil.formatMetricValue(average));
    }
}
