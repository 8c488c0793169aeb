/*
 * Counts Bedrock agents, failed agents, knowledge bases and guardrails from the AgentDetails,
 * KnowledgeBaseDetails and GuardrailDetails tables and writes them into configMetrics as strings.
 * callMain parses the resource id first and stops if it is not a number, then runs the three
 * derivations in turn. Each derivation has its own try block, so a failure in one leaves the
 * others unaffected. A missing table counts as zero rather than as no data.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AmazonBedrockUtil {

    private static final String LOG_PREFIX = "AmazonBedrockUtil";

    private final Map<String, String> configMetrics;
    private final Map<String, String> cwMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;
    private final ErrorBuilder errorBuilder;
    private final Properties monitorProps;
    private long resourceID;

    public AmazonBedrockUtil(Map<String, String> configMetrics
            , Map<String, String> cwMetrics
            , Map<String, Map<String, Map<String, String>>> tabularMetrics
            , Map<String, Set<String>> tableHeaders
            , ErrorBuilder errorBuilder
            , Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }

    public String callMain() {
        try {
            // Long.parseLong also throws NumberFormatException for a null property, so a missing
            // resourceid returns here too, before anything is written.
            resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
        } catch (NumberFormatException e) {
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::callMain()::Invalid resourceID::" + e.getMessage());
            return null;
        }
        deriveAgentCounts();
        deriveKnowledgeBaseCounts();
        deriveGuardrailCounts();
        // Always null; results travel only through configMetrics.
        return null;
    }

    private void deriveAgentCounts() {
        try {
            Map<String, Map<String, String>> agentDetails = tabularMetrics.get("AgentDetails");
            int agentCount = 0;
            int failedAgentCount = 0;
            if (agentDetails != null) {
                agentCount = agentDetails.size();
                for (Map.Entry<String, Map<String, String>> entry : agentDetails.entrySet()) {
                    Map<String, String> agentRow = entry.getValue();
                    String status = agentRow.get("AgentStatus");
                    // Case-sensitive exact match, so "failed" or a null status is not counted as
                    // failed.
                    if ("FAILED".equals(status)) {
                        failedAgentCount++;
                    }
                }
            }
            // The puts run after the loop, so an exception from a null row skips both attributes,
            // not just the failed count.
            configMetrics.put("AgentCount", String.valueOf(agentCount));
            configMetrics.put("FailedAgentCount", String.valueOf(failedAgentCount));
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::deriveAgentCounts()::ResourceID:" + resourceID + "::Error: " + e.getMessage());
        }
    }

    private void deriveKnowledgeBaseCounts() {
        try {
            Map<String, Map<String, String>> kbDetails = tabularMetrics.get("KnowledgeBaseDetails");
            // Only the number of rows is used; row contents are not read.
            int kbCount = (kbDetails == null) ? 0 : kbDetails.size();
            configMetrics.put("KnowledgeBaseCount", String.valueOf(kbCount));
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::deriveKnowledgeBaseCounts()::ResourceID:" + resourceID + "::Error: " + e.getMessage());
        }
    }

    private void deriveGuardrailCounts() {
        try {
            Map<String, Map<String, String>> guardrailDetails = tabularMetrics.get("GuardrailDetails");
            int guardrailCount = (guardrailDetails == null) ? 0 : guardrailDetails.size();
            configMetrics.put("GuardrailCount", String.valueOf(guardrailCount));
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug(LOG_PREFIX + "::deriveGuardrailCounts()::ResourceID:" + resourceID + "::Error: " + e.getMessage());
        }
    }
}
