package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.CloudWatchListMetrics;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomValueCalculator {
    
	String metricValue;
	Object valueObject;
	Properties monitorProps;
	Properties apiResponse;
	Map<String, String> configMetrics;

	/**
	 * Builds a readable "Managed by" string from the MemoryArn.
	 * e.g. "arn:aws:bedrock-agentcore:us-east-1:123456789012:memory/managedmem-abc123"
	 * → label built from type "Memory" and name "managedmem"
	 */
	public String getMemoryManagedByLabel() {
		try {
			// A blank or N.D ARN is read as self-managed, not as missing data.
			if (StringUtils.isBlank(metricValue) || "N.D".equals(metricValue)) {
				return FormatUtil.getString("am.aws.bedrock.agentcore.memory.managedby.self");
			}
			// The text is cut at the last colon, then split at the first slash. For example,
			// "...:memory/managedmem-abc123" gives type "memory" and id "managedmem-abc123". Any
			// value without a slash after that colon is returned as is.
			String tail = metricValue.substring(metricValue.lastIndexOf(':') + 1); // memory/managedmem-xxx
			int slash = tail.indexOf('/');
			if (slash < 0) {
				return metricValue;
			}
			String type = tail.substring(0, slash);
			String id = tail.substring(slash + 1);
			// strip trailing -xxxxx suffix and capitalise
			int dash = id.lastIndexOf('-');
			// dash > 0 keeps an id that starts with '-' whole, so the name is never empty from
			// this step. For example, "managedmem-abc123" becomes "managedmem", while "a-b-c"
			// becomes "a-b".
			String name = (dash > 0) ? id.substring(0, dash) : id;
			if (StringUtils.isBlank(type)) {
				return StringUtils.isNotBlank(name) ? name : metricValue;
			}
			// Only the first letter is upper-cased. For example, "memory" becomes "Memory", and
			// the rest is left as it was.
			type = Character.toUpperCase(type.charAt(0)) + type.substring(1);
			return FormatUtil.getString("am.aws.bedrock.agentcore.memory.managedby.label", new Object[]{type, name});
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getMemoryManagedByLabel()::Error - " + e.getMessage());
			return metricValue;
		}
	}

	/**
	 * Formats a JSON array of {"key":..,"type":..} objects into a human-readable string.
	 * e.g. [{"key":"sessionId","type":"stringValue"},{"key":"tenantId","type":"stringValue"}]
	 * → "sessionId (stringValue), tenantId (stringValue)"
	 */
	public String formatIndexedKeys() {
		try {
			if (StringUtils.isBlank(metricValue) || "N.D".equals(metricValue) || "[]".equals(metricValue.trim())) {
				return "N.D";
			}
			JSONArray keys = new JSONArray(metricValue);
			StringJoiner joiner = new StringJoiner(", ");
			for (int i = 0; i < keys.length(); i++) {
				// getJSONObject throws if an element is not an object. The whole call then returns
				// N.D rather than a partial list.
				JSONObject key = keys.getJSONObject(i);
				String name = key.optString("key", "N.D");
				String type = key.optString("type", "");
				// An entry without "key" shows as N.D, and an entry with a blank type shows its
				// name alone.
				joiner.add(StringUtils.isNotBlank(type) ? name + " (" + type + ")" : name);
			}
			// The joined text is cut to the column limit, so long key lists may appear shortened.
			return trimStringToColumnLimit(joiner.toString());
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::formatIndexedKeys()::Error - " + e.getMessage());
			return "N.D";
		}
	}

	/**
	 * Returns total number of strategies (all statuses) from GetMemory's strategies array.
	 */
	public String getStrategyCount() {
		return countMemoryStrategies(null);
	}

	/**
	 * Returns count of strategies with status ACTIVE from GetMemory's strategies array.
	 */
	public String getActiveStrategyCount() {
		return countMemoryStrategies("ACTIVE");
	}

	/**
	 * Returns count of strategies with status FAILED from GetMemory's strategies array.
	 */
	public String getFailedStrategyCount() {
		return countMemoryStrategies("FAILED");
	}

	/**
	 * Counts memory strategies of the given status. When status is null,
	 * returns total count regardless of status.
	 */
	private String countMemoryStrategies(String status) {
		try {
			// Blank, N.D and an empty array all give "0". A parse failure also gives "0", so an
			// error looks the same as having no strategies.
			if (StringUtils.isBlank(metricValue) || "N.D".equals(metricValue) || "[]".equals(metricValue.trim())) {
				return "0";
			}
			JSONArray strategies = new JSONArray(metricValue);
			if (status == null) {
				return String.valueOf(strategies.length());
			}
			int count = 0;
			for (int i = 0; i < strategies.length(); i++) {
				// Status is matched ignoring case, and an entry with no status never matches.
				if (status.equalsIgnoreCase(strategies.getJSONObject(i).optString("status", ""))) {
					count++;
				}
			}
			return String.valueOf(count);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::countMemoryStrategies()::Error - " + e.getMessage());
			return "0";
		}
	}

	/**
	 * Returns the first namespace from a Strategy's namespaces JSON array,
	 * e.g. ["/strategies/{memoryStrategyId}/actors/{actorId}"] → "/strategies/{memoryStrategyId}/actors/{actorId}"
	 */
	public String getStrategyNamespace() {
		try {
			if (StringUtils.isBlank(metricValue) || "N.D".equals(metricValue) || "[]".equals(metricValue.trim())) {
				return "N.D";
			}
			JSONArray namespaces = new JSONArray(metricValue);
			// Only the first namespace is shown. getString throws when that element is not a
			// string, and the catch then returns N.D.
			return namespaces.isEmpty() ? "N.D" : namespaces.getString(0);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getStrategyNamespace()::Error - " + e.getMessage());
			return "N.D";
		}
	}

	/**
	 * Enriches each strategy row's {@code StrategyCWType} column with the {@code StrategyType}
	 * dimension value CloudWatch keys the per-strategy {@code AWS/Bedrock-AgentCore}
	 * metrics under.
	 *
	 * <p>Approach: paginate {@code ListMetrics(Namespace=AWS/Bedrock-AgentCore,
	 * MetricName=TokenCount, Resource=<MemoryArn>)} for the parent memory once, collect every
	 * distinct ({@code StrategyId}, {@code StrategyType}) dimension pair into a map, then for each
	 * strategy row look up the CloudWatch dimension value. Strategies with no metrics are absent
	 * from the map and their column is set to {@code N.D}.</p>
	 *
	 * <p>Uses {@code __MemoryArn} from {@code configMetrics}. Every row is set to {@code N.D} when
	 * that variable is absent.</p>
	 */
	public Object buildStrategyCWTypes() {
		try {
			Map<String, Map<String, String>> rows = (Map<String, Map<String, String>>) valueObject;
			if (rows == null || rows.isEmpty()) {
				return valueObject;
			}

			String memoryArn = configMetrics != null ? configMetrics.get("__MemoryArn") : null;
			if (StringUtils.isBlank(memoryArn) || "N.D".equals(memoryArn)) {
				// Without the parent memory ARN we cannot query CloudWatch. Leave every row at
				// N.D instead of dropping the row itself.
				AMLog.logCloudMonitorDebug("CustomValueCalculator::buildStrategyCWTypes()::__MemoryArn unavailable - strategy CloudWatch metrics will not be collected this poll.");
				// Every row still gets the column set here, so the table keeps the same shape as
				// on a successful poll.
				for (Map<String, String> row : rows.values()) {
					row.put("StrategyCWType", "N.D");
				}
				return valueObject;
			}

			Map<String, String> typeByStrategyId = fetchMemoryStrategyTypes();
			if (typeByStrategyId.isEmpty()) {
				// Not treated as an error: log it for diagnosis only and let every row fall back to N.D.
				AMLog.logCloudMonitorDebug("CustomValueCalculator::buildStrategyCWTypes()::ListMetrics returned no strategy dimensions for "
						+ memoryArn
						+ ". Per-strategy CloudWatch metrics will be empty this poll. Expected for a memory whose strategies have not yet run; otherwise check cloudwatch:ListMetrics permissions.");
			}

			// Count row failures and log one bounded summary with the first failure reason.
			int failedRows = 0;
			String firstFailure = null;
			// Rows are changed in place inside valueObject, and the same object is returned. One
			// row that throws is counted and skipped without stopping the others.
			for (Map<String, String> row : rows.values()) {
				try {
					String strategyId = row.get("StrategyId");
					String cwType = StringUtils.isNotBlank(strategyId) && !"N.D".equals(strategyId)
							? typeByStrategyId.get(strategyId) : null;
					// A strategy with no TokenCount metric under this memory, or a blank or N.D
					// StrategyId, gets N.D. The column is always written for every row that does
					// not throw.
					row.put("StrategyCWType", StringUtils.isNotBlank(cwType) ? cwType : "N.D");
				} catch (Exception rowError) {
					failedRows++;
					if (firstFailure == null) {
						firstFailure = rowError.getMessage();
					}
				}
			}
			logRowFailureSummary("buildStrategyCWTypes", failedRows, rows.size(), firstFailure);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::buildStrategyCWTypes()::Error - " + e.getMessage());
		}
		return valueObject;
	}

	/**
	 * Returns a map of {@code StrategyId -> StrategyType dimension value} for every strategy that
	 * has published {@code TokenCount} metrics under the memory ARN in the
	 * {@code AWS/Bedrock-AgentCore} namespace. Strategies absent from the map have no recorded
	 * CloudWatch metrics and should be treated as {@code N.D}.
	 *
	 * <p>Paginates up to 10 pages; stopping at that limit is logged at debug.</p>
	 *
	 * @return map of StrategyId to StrategyType CloudWatch dimension value; empty map on any failure
	 */
	private Map<String, String> fetchMemoryStrategyTypes() {
		Map<String, String> typeByStrategyId = new LinkedHashMap<>();
		final int maxListMetricsPages = 10;
		try {
			String memoryArn = configMetrics != null ? configMetrics.get("__MemoryArn") : null;
			if (StringUtils.isBlank(memoryArn) || "N.D".equals(memoryArn)) {
				return typeByStrategyId;
			}
			String region = monitorProps.getProperty("REGION");
			String nextToken = null;
			int page = 0;
			// Each page builds a fresh request, carrying the NextToken from the previous page only
			// after the first one. The loop stops on a blank response, unparseable XML, no
			// NextToken, or after 10 pages.
			do {
				SortedMap<String, String> filtersMap = new TreeMap<>();
				filtersMap.put("Namespace", "AWS/Bedrock-AgentCore");
				APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
				apiRequest.addQueryParam("MetricName", "TokenCount");
				apiRequest.addQueryParam("Dimensions.member.1.Name", "Resource");
				apiRequest.addQueryParam("Dimensions.member.1.Value", memoryArn);
				if (nextToken != null) {
					apiRequest.addQueryParam("NextToken", nextToken);
				}
				Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
				String response = readAPIResponse(responseProps, "fetchMemoryStrategyTypes", memoryArn);
				if (StringUtils.isBlank(response)) {
					break;
				}
				Document xmlDoc = APIRequests.getResponseAsXML(response);
				if (xmlDoc == null) {
					AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchMemoryStrategyTypes()::ListMetrics response for "
							+ memoryArn + " was not parseable XML; stopping the sweep.");
					break;
				}
				NodeList metricMembers = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);
				if (metricMembers != null) {
					collectStrategyTypes(metricMembers, typeByStrategyId);
				}
				// XPath STRING on a missing node yields an empty string, which ends the loop
				// through the isNotBlank check.
				nextToken = (String) AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/NextToken/text()", XPathConstants.STRING);
				page++;
			} while (StringUtils.isNotBlank(nextToken) && page < maxListMetricsPages);
			// A NextToken that is still non-blank after the loop can only mean the page cap ended
			// paging, since the other exits break out earlier.
			if (StringUtils.isNotBlank(nextToken)) {
				AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchMemoryStrategyTypes()::Stopped paging ListMetrics for "
						+ memoryArn + " after " + maxListMetricsPages + " pages. Some strategies may be missing per-strategy metrics.");
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchMemoryStrategyTypes()::Error - " + e.getMessage());
		}
		return typeByStrategyId;
	}

	/**
	 * Reads the {@code StrategyId} and {@code StrategyType} dimension pair from each
	 * {@code <member>} node and stores it in the supplied map. Members missing either are skipped.
	 */
	private void collectStrategyTypes(NodeList metricMembers, Map<String, String> typeByStrategyId) {
		for (int i = 0; i < metricMembers.getLength(); i++) {
			if (metricMembers.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// getElementsByTagName returns every descendant named "member", not only direct
			// children, so the parent check below keeps only the nodes directly under Dimensions.
			// Without it, any other nested member element would be read as a dimension.
			NodeList dimMembers = ((Element) metricMembers.item(i)).getElementsByTagName("member");
			String strategyId = null;
			String strategyType = null;
			for (int d = 0; d < dimMembers.getLength(); d++) {
				Node dim = dimMembers.item(d);
				if (dim.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				// Only members whose parent is a Dimensions element count. Any other nested member
				// is skipped so its Name and Value are never taken for StrategyId or StrategyType.
				if (dim.getParentNode() == null || !"Dimensions".equals(dim.getParentNode().getNodeName())) {
					continue;
				}
				String name = getElementText((Element) dim, "Name");
				String value = getElementText((Element) dim, "Value");
				if ("StrategyId".equals(name)) {
					strategyId = value;
				} else if ("StrategyType".equals(name)) {
					strategyType = value;
				}
			}
			// A member missing either dimension is skipped. If two metrics share a StrategyId, the
			// later type overwrites the earlier one in the LinkedHashMap.
			if (StringUtils.isNotBlank(strategyId) && StringUtils.isNotBlank(strategyType)) {
				typeByStrategyId.put(strategyId, strategyType);
			}
		}
	}

	/**
	 * Resolves the policy engine ARN.
	 *
	 * <p>Resolution order:</p>
	 * <ol>
	 *   <li>The {@code __PolicyEngineArn} configuration variable.</li>
	 *   <li>The {@code policyEngineArn} at the JSON root of the {@code response} property of
	 *       {@code apiResponse}.</li>
	 * </ol>
	 *
	 * @return the policy engine ARN, or {@code null} when neither source yields one
	 */
	private String getPolicyEngineArn() {
		String fromConfig = configMetrics != null ? configMetrics.get("__PolicyEngineArn") : null;
		if (StringUtils.isNotBlank(fromConfig) && !"N.D".equals(fromConfig)) {
			return fromConfig;
		}
		try {
			String response = apiResponse != null ? apiResponse.getProperty("response") : null;
			// With no usable response the result is null, and fetchPolicyDimensions then stops
			// before any sweep.
			if (!StringUtils.isNotBlank(response)) {
				return null;
			}
			Object arn = CloudUtility.getValueFromJSONPath(response, "$.policyEngineArn");
			return arn != null ? arn.toString() : null;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getPolicyEngineArn()::Error - " + e.getMessage());
			return null;
		}
	}

	/**
	 * Resolves the dimension value CloudWatch keys the policy engine's metrics under: the engine id
	 * (the metric value) or the engine ARN, whichever {@link #fetchPolicyDimensions} finds metrics
	 * for under the {@code PolicyEngine} dimension.
	 *
	 * @return the resolved policy engine CloudWatch dimension value, or the raw
	 *         {@code policyEngineId} as a fallback
	 */
	public String resolvePolicyEngineCWId() {
		String policyEngineId = metricValue;
		try {
			// The key is whichever candidate produced metrics: the id or the ARN. The raw id is
			// returned when neither candidate had metrics or the ARN was unavailable.
			Map.Entry<String, Set<String>> result = fetchPolicyDimensions(policyEngineId, getPolicyEngineArn());
			if (result != null && StringUtils.isNotBlank(result.getKey())) {
				return result.getKey();
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::resolvePolicyEngineCWId()::Error - " + e.getMessage());
		}
		return policyEngineId;
	}

	/**
	 * Populates each policy row's derived columns in one shared pass:
	 * {@code PolicyCreateFailedFlag}, {@code PolicyUpdateFailedFlag} and
	 * {@code PolicyDeleteFailedFlag} from the row's {@code PolicyStatus}, and {@code PolicyCWName}
	 * from the {@code Policy} dimension values CloudWatch published under the policy engine.
	 *
	 * <p>The engine dimension value comes from {@code __PolicyEngineCWId} when set; otherwise it is
	 * resolved through {@link #fetchPolicyDimensions}. The sweep runs once for all rows.</p>
	 *
	 * <p>Returns the input valueObject unchanged on any error.</p>
	 */
	public Object buildPolicyRowFlags() {
		try {
			Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
			if (tableValuesMap == null || tableValuesMap.isEmpty()) {
				return valueObject;
			}

			// Collect the Policy dimension values published under the engine; empty when the
			// engine could not be resolved or swept.
			Set<String> policiesWithDenyEvents;
			String resolvedCWId = configMetrics != null ? configMetrics.get("__PolicyEngineCWId") : null;
			// A cached __PolicyEngineCWId skips candidate resolution and costs a single sweep. A
			// null result from that sweep becomes an empty set, so the rows fall back to the
			// id-first rule in resolvePolicyCWName.
			if (StringUtils.isNotBlank(resolvedCWId) && !"N.D".equals(resolvedCWId)) {
				Set<String> swept = sweepPolicyDimension(resolvedCWId);
				policiesWithDenyEvents = swept != null ? swept : Collections.emptySet();
			} else {
				String policyEngineId = configMetrics != null ? configMetrics.get("__PolicyEngineId") : null;
				Map.Entry<String, Set<String>> result = fetchPolicyDimensions(policyEngineId, getPolicyEngineArn());
				policiesWithDenyEvents = result != null ? result.getValue() : Collections.emptySet();
			}

			// Count row failures and log one compact summary with the first failure reason.
			int failedRows = 0;
			String firstFailure = null;
			for (Map<String, String> policyRow : tableValuesMap.values()) {
				try {
					String status = policyRow.get("PolicyStatus");
					// The three flags are always written as "1" or "0", never left unset. A blank
					// or N.D status gives all zeros. At most one flag can be "1", since the status
					// is compared by exact, case-sensitive match.
					boolean known = StringUtils.isNotBlank(status) && !"N.D".equals(status);
					policyRow.put("PolicyCreateFailedFlag", known && "CREATE_FAILED".equals(status) ? "1" : "0");
					policyRow.put("PolicyUpdateFailedFlag", known && "UPDATE_FAILED".equals(status) ? "1" : "0");
					policyRow.put("PolicyDeleteFailedFlag", known && "DELETE_FAILED".equals(status) ? "1" : "0");
					policyRow.put("PolicyCWName", resolvePolicyCWName(policyRow, policiesWithDenyEvents));
				} catch (Exception rowError) {
					failedRows++;
					if (firstFailure == null) {
						firstFailure = rowError.getMessage();
					}
				}
			}
			logRowFailureSummary("buildPolicyRowFlags", failedRows, tableValuesMap.size(), firstFailure);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::buildPolicyRowFlags()::Error building policy row flags. Error - " + e.getMessage());
		}
		return valueObject;
	}

	/**
	 * Resolves the {@code PolicyCWName} dimension value for one policy row.
	 *
	 * <ol>
	 *   <li>With no published values: the id when present, else {@code N.D}.</li>
	 *   <li>Otherwise the id when CloudWatch published under it,</li>
	 *   <li>else the name when CloudWatch published under it,</li>
	 *   <li>else {@code N.D}.</li>
	 * </ol>
	 * A blank, null, or {@code N.D} id or name is treated as absent.
	 *
	 * @param policyRow            the policy's column map
	 * @param policiesWithDenyEvents the distinct {@code Policy} dimension values published under
	 *                             the policy engine
	 * @return the CloudWatch dimension value to display, or {@code N.D}
	 */
	private String resolvePolicyCWName(Map<String, String> policyRow, Set<String> policiesWithDenyEvents) {
		String policyId = policyRow.get("PolicyId");
		String policyName = policyRow.get("PolicyName");
		boolean hasId = StringUtils.isNotBlank(policyId) && !"N.D".equals(policyId);
		boolean hasName = StringUtils.isNotBlank(policyName) && !"N.D".equals(policyName);
		// An empty set cannot tell "no metrics" apart from "nothing resolvable", so the id is
		// shown unconfirmed. Once any value is published, a row is named only if its id or name is
		// in the set, else N.D.
		if (policiesWithDenyEvents.isEmpty()) {
			// Nothing published to confirm the emission dimension: prefer the id.
			return hasId ? policyId : "N.D";
		}
		// The id wins over the name. For example, with id "p1", name "deny-all" and published
		// {"deny-all"}, the result is "deny-all". With published {"p1","deny-all"}, it is "p1".
		if (hasId && policiesWithDenyEvents.contains(policyId)) return policyId;
		if (hasName && policiesWithDenyEvents.contains(policyName)) return policyName;
		return "N.D";
	}

	/**
	 * Tries the engine id and then the engine ARN as the {@code PolicyEngine} dimension value and
	 * returns the first candidate whose sweep found metrics, paired with the {@code Policy}
	 * dimension values published under it.
	 *
	 * @return the matching candidate and its policy values, or {@code null} when the ARN is
	 *         unavailable or no candidate had metrics
	 */
	private Map.Entry<String, Set<String>> fetchPolicyDimensions(String policyEngineId, String policyEngineArn) {
		// A missing ARN returns null before the id is tried, even when an id is present. Callers
		// then fall back to the raw id or to an empty set.
		if (StringUtils.isBlank(policyEngineArn) || "N.D".equals(policyEngineArn)) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchPolicyDimensions()::__PolicyEngineArn unavailable - CloudWatch dimensions cannot be resolved this poll.");
			return null;
		}

		List<String> candidates = new ArrayList<String>();
		if (StringUtils.isNotBlank(policyEngineId) && !"N.D".equals(policyEngineId)) {
			candidates.add(policyEngineId);
		}
		// This skips the ARN when it equals the id, so the same dimension value is not swept
		// twice.
		if (StringUtils.isNotBlank(policyEngineArn) && !policyEngineArn.equals(policyEngineId)) {
			candidates.add(policyEngineArn);
		}

		// The id is tried before the ARN, and the first candidate whose sweep saw any metric wins,
		// even when its Policy set is empty. The ARN is then never swept.
		for (String candidate : candidates) {
			Set<String> policyValues = sweepPolicyDimension(candidate);
			if (policyValues != null) {
				return new AbstractMap.SimpleImmutableEntry<String, Set<String>>(candidate, policyValues);
			}
		}

		AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchPolicyDimensions()::ListMetrics returned no dimensions for "
				+ policyEngineArn + " under either the engine id or the ARN. Expected for a policy engine that has not yet evaluated a request; otherwise check cloudwatch:ListMetrics permissions.");
		return null;
	}

	/**
	 * Pages {@code ListMetrics} (up to 10 pages) for the given {@code PolicyEngine} dimension value
	 * and collects the {@code Policy} dimension values. Returns {@code null} on error or when no
	 * metric was seen.
	 */
	private Set<String> sweepPolicyDimension(String engineDimensionValue) {
		Set<String> policyValues = new LinkedHashSet<String>();
		boolean sawAnyMetric = false;
		final int maxListMetricsPages = 10;
		try {
			String region = monitorProps.getProperty("REGION");
			String nextToken = null;
			int page = 0;
			do {
				SortedMap<String, String> filtersMap = new TreeMap<String, String>();
				filtersMap.put("Namespace", "AWS/Bedrock-AgentCore");
				APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
				apiRequest.addQueryParam("Dimensions.member.1.Name", "PolicyEngine");
				apiRequest.addQueryParam("Dimensions.member.1.Value", engineDimensionValue);
				if (nextToken != null) {
					apiRequest.addQueryParam("NextToken", nextToken);
				}
				Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
				String response = readAPIResponse(responseProps, "sweepPolicyDimension", engineDimensionValue);
				if (StringUtils.isBlank(response)) {
					break;
				}
				Document xmlDoc = APIRequests.getResponseAsXML(response);
				if (xmlDoc == null) {
					AMLog.logCloudMonitorDebug("CustomValueCalculator::sweepPolicyDimension()::ListMetrics response for "
							+ engineDimensionValue + " was not parseable XML; stopping the sweep.");
					break;
				}
				NodeList metricMembers = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);
				// sawAnyMetric is raised only by a page with at least one member, so a sweep whose
				// pages all come back empty still ends as null.
				if (metricMembers != null && metricMembers.getLength() > 0) {
					sawAnyMetric = true;
					collectDimensionValues(metricMembers, "Policy", policyValues);
				}
				nextToken = (String) AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/NextToken/text()", XPathConstants.STRING);
				page++;
			} while (StringUtils.isNotBlank(nextToken) && page < maxListMetricsPages);
			if (StringUtils.isNotBlank(nextToken)) {
				AMLog.logCloudMonitorDebug("CustomValueCalculator::sweepPolicyDimension()::Stopped paging ListMetrics for "
						+ engineDimensionValue + " after " + maxListMetricsPages + " pages. Some policies may be missing per-policy metrics.");
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::sweepPolicyDimension()::Error sweeping "
					+ engineDimensionValue + ". Error - " + e.getMessage());
			return null;
		}
		// Null here means no metric was seen at all. An empty set means metrics were found but
		// none carried a Policy dimension, and fetchPolicyDimensions accepts that candidate.
		// Returning an empty set in place of null would stop the ARN from ever being tried.
		return sawAnyMetric ? policyValues : null;
	}

	/**
	 * For each {@code <member>} node (one CloudWatch metric descriptor), walks its
	 * {@code Dimensions/member} children and collects the value of any dimension whose {@code Name}
	 * matches the supplied {@code dimensionName}.
	 */
	private void collectDimensionValues(NodeList metricMembers, String dimensionName, Set<String> into) {
		for (int i = 0; i < metricMembers.getLength(); i++) {
			if (metricMembers.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			NodeList dimMembers = ((Element) metricMembers.item(i)).getElementsByTagName("member");
			for (int d = 0; d < dimMembers.getLength(); d++) {
				Node dim = dimMembers.item(d);
				if (dim.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				// Same parent filter as in collectStrategyTypes. A nested member outside
				// Dimensions must not add a value to the Policy set.
				if (dim.getParentNode() == null || !"Dimensions".equals(dim.getParentNode().getNodeName())) {
					continue;
				}
				if (!dimensionName.equals(getElementText((Element) dim, "Name"))) {
					continue;
				}
				String value = getElementText((Element) dim, "Value");
				if (StringUtils.isNotBlank(value)) {
					into.add(value);
				}
			}
		}
	}

	public String setYesNoForValuePresence() {
		// Blank, N.D, "{}" and "[]" all count as absent. Any other text, even whitespace around
		// other content, counts as present.
		boolean present = StringUtils.isNotBlank(metricValue) && !"N.D".equals(metricValue) && !"{}".equals(metricValue.trim()) && !"[]".equals(metricValue.trim());
		return present ? FormatUtil.getString("Yes") : FormatUtil.getString("No");
	}

	/**
	 * Returns the resource ID portion from an ARN string.
	 * Handles both slash-separated ARNs (e.g., .../oauth2credentialprovider/name)
	 * and colon-separated ARNs (e.g., arn:aws:service:region:account:resource-id).
	 * If no recognizable delimiters are found, returns "N.D".
	 */
	public String getResourceIdFromArn() {
		try {
			if (!StringUtils.isNotBlank(metricValue) || "N.D".equals(metricValue)) {
				return "N.D";
			}
			int lastSlash = metricValue.lastIndexOf('/');
			// A slash or colon that is the last character is ignored, so a trailing delimiter
			// never yields an empty id. For example, "a/b/" falls through to the colon check.
			// "arn:x:y:z/" has its last colon before the slash, so it yields "z/".
			if (lastSlash > -1 && lastSlash < metricValue.length() - 1) {
				return metricValue.substring(lastSlash + 1);
			}
			int lastColon = metricValue.lastIndexOf(':');
			if (lastColon > -1 && lastColon < metricValue.length() - 1) {
				return metricValue.substring(lastColon + 1);
			}
			return "N.D";
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getResourceIdFromArn()::Error - " + e.getMessage());
			return "N.D";
		}
	}

}
