package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Post-poll processor for the Managed Harness (agentcore-harness) monitor.
 *
 * <p>Derives error rates, endpoint state counts and efficiency ratios from the
 * per-endpoint columns of the {@code HarnessEndpoints} table and publishes them
 * to the config metrics.
 */
public class AmazonBedrockAgentCoreHarnessUtil {

	private final Map<String, String> configMetrics;
	private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
	private final Properties monitorProps;
	private long resourceID;

	/**
	 * Only rootMap, the tabular map and monitorProps are kept; the other arguments are accepted
	 * for the common constructor shape.
	 */
	public AmazonBedrockAgentCoreHarnessUtil(Map<String, String> rootMap, Map<String, String> cwMetricsMap,
			Map<String, Map<String, Map<String, String>>> traptabularMetricsMap,
			Map<String, Set<String>> trapTableHeadersMap, ErrorBuilder errorBuilder, Properties monitorProps) {
		this.configMetrics = rootMap;
		this.tabularMetrics = traptabularMetricsMap;
		this.monitorProps = monitorProps;
	}

	public String callMain() {
		deriveEndpointRollups();
		return null;
	}

	private void deriveEndpointRollups() {
		try {
			// Parsed first so the log lines carry the id; a missing or bad id falls to the catch
			// and nothing is published.
			resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
			Map<String, Map<String, String>> endpointsTabularMetric = tabularMetrics.get("HarnessEndpoints");
			if (endpointsTabularMetric == null || endpointsTabularMetric.isEmpty()) {
				// nothing to derive without endpoint rows
				return;
			}
			// Each publisher writes its own keys; an exception from one stops the ones after it,
			// leaving their metrics unset.
			publishErrorRate(endpointsTabularMetric);
			publishThrottleRate(endpointsTabularMetric);
			publishDependencyErrorRates(endpointsTabularMetric);
			publishTabularMetricAverage(endpointsTabularMetric, "EndpointLatency",
					"EndpointInvocations", "HarnessAvgLatency");
			publishTabularMetricAverage(endpointsTabularMetric, "EndpointGatewayLatency",
					"EndpointGatewayInvocations", "HarnessGatewayLatency");
			publishEndpointStateBreakdown(endpointsTabularMetric);
			publishAgentEfficiencyRatios(endpointsTabularMetric);
 		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreHarnessUtil::" + "deriveEndpointRollups()::" + "ResourceID:" + this.resourceID + "::Error: " + e);
 		}
	}

	/**
	 * Total error rate: the percentage of the harness's invocations that errored across all its endpoints,
	 * from the summed {@code EndpointErrors} and {@code EndpointInvocations} columns.
	 */
	private void publishErrorRate(Map<String, Map<String, String>> endpointsTabularMetric) {
		Double errors = sumColumn(endpointsTabularMetric, "EndpointErrors");
		Double invocations = sumColumn(endpointsTabularMetric, "EndpointInvocations");
		publishRate(errors, invocations, "HarnessErrorRate");
	}

	/**
	 * Throttle rate: the percentage of attempts that were throttled, where attempts are
	 * throttles plus {@code EndpointInvocations}.
	 */
	private void publishThrottleRate(Map<String, Map<String, String>> endpointsTabularMetric) {
		Double throttles = sumColumn(endpointsTabularMetric, "EndpointThrottles");
		// Throttled calls are assumed not to be counted in invocations, so attempts = throttles +
		// invocations, e.g. 5 and 95 give 5%.
		Double attempts = sumTotals(throttles, sumColumn(endpointsTabularMetric, "EndpointInvocations"));
		publishRate(throttles, attempts, "HarnessThrottleRate");
	}

	/**
	 * Gateway / create-event / memory-retrieval / code-interpreter error rates.
	 *
	 * Each has the same shape — {@code X_errors / X_calls * 100} summed per column across the endpoints.
	 */
	private void publishDependencyErrorRates(Map<String, Map<String, String>> endpointsTabularMetric) {
		// The gateway failure signal is the sum of both User and System errors.
		Double gatewayFailures = sumTotals(
				sumColumn(endpointsTabularMetric, "EndpointGatewayUserErrors"),
				sumColumn(endpointsTabularMetric, "EndpointGatewaySystemErrors"));
		publishRate(gatewayFailures, sumColumn(endpointsTabularMetric, "EndpointGatewayInvocations"),
				"HarnessGatewayErrorRate");
		publishRate(sumColumn(endpointsTabularMetric, "EndpointCreateEventErrors"), sumColumn(endpointsTabularMetric,
				"EndpointCreateEventCalls"), "HarnessCreateEventErrorRate");
		publishRate(sumColumn(endpointsTabularMetric, "EndpointMemoryRetrievalErrors"), sumColumn(endpointsTabularMetric,
				"EndpointMemoryRetrievals"), "HarnessMemoryRetrievalErrorRate");
		publishRate(sumColumn(endpointsTabularMetric, "EndpointCodeInterpreterErrors"), sumColumn(endpointsTabularMetric,
				"EndpointCodeInterpreterInvocations"), "HarnessCodeInterpreterErrorRate");
	}

	/**
	 * How many of the harness's endpoints are in each high-level state: READY, any *_FAILED status,
	 * and everything else counted as in transition.
	 */
	private void publishEndpointStateBreakdown(Map<String, Map<String, String>> endpointsTabularMetric) {
		int ready = 0;
		int failed = 0;
		int inTransition = 0;
		int skipped = 0;
		String firstSkipped = null;
		// Classify per entry so one malformed endpoint row is skipped and counted rather than aborting the whole
		// breakdown; the skip is logged once below.
		for (Map.Entry<String, Map<String, String>> endpointEntry : endpointsTabularMetric.entrySet()) {
			try {
				Map<String, String> endpoint = endpointEntry.getValue();
				// A null status becomes "" and is counted as in transition; a null row throws and
				// is counted as skipped.
				String status = StringUtils.upperCase(StringUtils.trimToEmpty(endpoint.get("EndpointStatus")));
				if ("READY".equals(status)) {
					ready++;
				} else if (status.endsWith("_FAILED")) {
					failed++;
				} else {
					inTransition++;
				}
			} catch (Exception e) {
				// Malformed endpoint entry — skip it; only the row key identifies it.
				skipped++;
				if (firstSkipped == null) {
					firstSkipped = endpointEntry.getKey() + " - " + e;
				}
			}
		}
		if (skipped > 0) {
			AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreHarnessUtil::" + "publishEndpointStateBreakdown()::"
					+ "ResourceID:" + this.resourceID + "::Skipped " + skipped + " of " + endpointsTabularMetric.size()
					+ " rows; the three counts will not sum to the endpoint count. First - " + firstSkipped);
		}
		configMetrics.put("EndpointsReady", String.valueOf(ready));
		configMetrics.put("EndpointsFailed", String.valueOf(failed));
		configMetrics.put("EndpointsInTransition", String.valueOf(inTransition));
	}

	/**
	 * Agent efficiency ratios:
	 *  - Invocations per session.
	 *  - Tool calls (gateway invocations) per invocation.
	 *  - Memory reads (memory retrievals) per invocation.
	 * Each renders no data when an operand is absent or its denominator is zero.
	 */
	private void publishAgentEfficiencyRatios(Map<String, Map<String, String>> endpointsTabularMetric) {
		Double invocations = sumColumn(endpointsTabularMetric, "EndpointInvocations");
		publishRatio(invocations, sumColumn(endpointsTabularMetric, "EndpointSessions"),
				"InvocationsPerSession");
		publishRatio(sumColumn(endpointsTabularMetric, "EndpointGatewayInvocations"), invocations,
				"ToolCallsPerInvocation");
		publishRatio(sumColumn(endpointsTabularMetric, "EndpointMemoryRetrievals"), invocations,
				"MemoryReadsPerInvocation");
	}

	/** Publishes numerator / denominator into a bag as a ratio (no percentage scaling). */
	private void publishRatio(Double numerator, Double denominator, String bag) {
		Double value = null;
		if (numerator == null || denominator == null) {
			AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreHarnessUtil::" + "publishRatio()::" + "ResourceID:" +
					this.resourceID + "::No data collected for one of the operands - " + bag + " reported as no data.");
		} else if (denominator <= 0) {
			AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreHarnessUtil::" + "publishRatio()::" + "ResourceID:" +
					this.resourceID + "::No traffic in the poll interval - " + bag + " reported as no data.");
		} else {
			// A zero or negative denominator gives no data instead of a division result, e.g. 30
			// invocations over 10 sessions gives 3.0.
			value = numerator / denominator;
		}
		// The key is always written, even as no data, so a stale value from an earlier poll is
		// replaced.
		configMetrics.put(bag, AWSUtil.formatMetricValue(value));
	}

	/** Publishes numerator / denominator into a bag as a percentage (scaled by 100). */
	private void publishRate(Double numerator, Double denominator, String bag) {
		Double value = null;
		if (numerator == null || denominator == null) {
			AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreHarnessUtil::" + "publishRate()::" + "ResourceID:" +
					this.resourceID + "::No data collected for one of the operands - " + bag + " reported as no data.");
		} else if (denominator <= 0) {
			AMLog.logCloudMonitorDebug("AmazonBedrockAgentCoreHarnessUtil::" + "publishRate()::" + "ResourceID:" +
					this.resourceID + "::No calls in the poll interval - " + bag + " reported as no data.");
		} else {
			// For example, 3 errors over 200 invocations gives 1.5.
			value = (numerator / denominator * 100);
		}
		configMetrics.put(bag, AWSUtil.formatMetricValue(value));
	}

	/**
	 * Sums a per-endpoint tabular column across endpoints via {@link AWSUtil#getTabularMetricTotal}.
	 */
	private Double sumColumn(Map<String, Map<String, String>> table, String metric) {
		return AWSUtil.getTabularMetricTotal(table, metric, logPrefix());
	}

	/** Adds two operands, treating an absent one as 0 and returning {@code null} only when both are absent ("no data"). */
	private Double sumTotals(Double a, Double b) {
		// For example, null and 4 give 4, and 2 and 4 give 6.
		if (a == null) return b;
		if (b == null) return a;
		return a + b;
	}

	/**
	 * Computes the average of {@code averageMetric} against {@code countMetric} across the table rows
	 * and publishes it to {@code bag}.
	 */
	private void publishTabularMetricAverage(Map<String, Map<String, String>> table, String averageMetric,
			String countMetric, String bag) {
		Double average = AWSUtil.getTabularMetricAverage(table, averageMetric, countMetric, logPrefix());
		configMetrics.put(bag, AWSUtil.formatMetricValue(average));
	}

	private String logPrefix() {
		return "AmazonBedrockAgentCoreHarnessUtil::" + "ResourceID:" + this.resourceID;
	}
}
