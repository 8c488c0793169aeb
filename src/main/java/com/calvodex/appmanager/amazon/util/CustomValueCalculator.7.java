package com.calvodex.appmanager.amazon.util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.AmazonBedrockAgentCoreGatewayConstants;
import com.calvodex.appmanager.amazon.constants.AmazonBedrockAgentCoreHarnessConstants;
import com.calvodex.appmanager.amazon.constants.CloudWatchListMetrics;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomValueCalculator {
    Object valueObject ;
    String metricValue;
    Map<String, String> configMetrics;
    Properties monitorProps;

    private String getFieldFromEmbeddedJSON(String fieldName) {
        try {
            if (!StringUtils.isNotBlank(metricValue)) return "N.D";
            // optString with a null default makes a missing field blank, so it returns N.D like an
            // empty one. Invalid JSON is caught below.
            String value = new JSONObject(metricValue).optString(fieldName, null);
            if (!StringUtils.isNotBlank(value)) return "N.D";
            return value;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getFieldFromEmbeddedJSON()::Unable to parse embedded JSON for field " + fieldName + ". Error - " + e.getMessage());
            return "N.D";
        }
    }

    /* Formats a retention-in-days value as "N days" for display. A missing,
     * unparseable or non-positive value is shown as "never expires". */
    public String formatRetentionDaysOrNeverExpires() {
        try {
            if (StringUtils.isNotBlank(metricValue) && !"N.D".equals(metricValue.trim())) {
                // The value is trimmed before parsing, so " 30 " gives "30 days". Zero, negative
                // numbers and non-numeric text all end up as never expires.
                int days = Integer.parseInt(metricValue.trim());
                if (days > 0) {
                    return days + " " + FormatUtil.getString("am.webclient.global.mvavg.days.text");
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::formatRetentionDaysOrNeverExpires()::Unable to parse retention days '" + metricValue + "'. Error - " + e.getMessage());
        }
        return FormatUtil.getString("am.webclient.mssql.neverexpires.text");
    }

    /* Extracts the AWS account ID from the 5th segment of a colon-delimited ARN.
     * ARN format: arn:partition:service:region:account-id:resource
     * Returns N.D when the value is not an ARN or the segment is absent. */
    public String getAccountIdFromArn() {
        if (StringUtils.isNotBlank(metricValue) && metricValue.startsWith("arn:")) {
            // split keeps empty inner segments. An ARN with an empty region such as
            // "arn:p:s::acct:res" still has the account at index 4, and any colons inside the
            // resource come after it.
            String[] arnParts = metricValue.split(":");
            // An empty account segment is treated the same as a missing one and falls through to
            // N.D.
            if (arnParts.length >= 5 && StringUtils.isNotBlank(arnParts[4])) {
                return arnParts[4];
            }
        }
        AMLog.logCloudMonitorDebug("CustomValueCalculator::getAccountIdFromArn()::Unable to derive account id from ARN '" + metricValue + "'");
        return "N.D";
    }

    /* Derives the engine type from a combined engine/version value such as
     * "OpenSearch_2.13" by taking the part before the first "_". Without a "_"
     * the whole value is returned. */
    public String deriveEngineType() {
        if (StringUtils.isBlank(metricValue)) return "N.D";
        return metricValue.contains("_") ? metricValue.substring(0, metricValue.indexOf('_')) : metricValue;
    }

    /* Maps the raw "true"/"false" processing flag of an OpenSearch domain onto
     * a domain state: "Processing" when true, "Active" otherwise. */
    public String deriveOpenSearchDomainState() {
        if (   StringUtils.isBlank(metricValue)
            || "N.D".equals(metricValue)) {
            return "N.D";
        }
        // Only "true", ignoring case and surrounding spaces, maps to Processing. "false" and any
        // other text map to Active.
        return "true".equalsIgnoreCase(metricValue.trim()) ? "Processing" : "Active";
    }

    /* Builds the unique row key for a case: metricValue plus a hex suffix
     * derived from its hashCode. */
    public String buildCaseUniqueNameKey() {
        try {
            // A blank or N.D value yields null rather than a key, so no row key is ever built from
            // a placeholder.
            if (metricValue == null || metricValue.trim().isEmpty() || "N.D".equals(metricValue)) {
                return null;
            }
            // Integer.toHexString treats a negative hashCode as unsigned, so the suffix is 1 to 8
            // hex digits and never contains a minus sign. The same metricValue always yields the
            // same key.
            return metricValue + "_" + Integer.toHexString(metricValue.hashCode());
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::buildCaseUniqueNameKey()::Error building row key. Error - " + e.getMessage());
            return null;
        }
    }

    // --- Bedrock AgentCore Harness helpers ---

    /* valueObject may be a JSONObject or a Map; both are returned as a
     * JSONObject. Anything else falls back to parsing metricValue, which
     * throws when metricValue is not valid JSON. */
    private JSONObject getValueObjectAsJSONObject() {
        if (valueObject instanceof JSONObject) {
            return (JSONObject) valueObject;
        }
        else if (valueObject instanceof Map) {
            // The Map is used with a raw type, so the JSONObject takes whatever keys and values it
            // holds.
            return new JSONObject((Map) valueObject);
        }
        // This is reached when valueObject is null or another type. A JSON parse failure
        // propagates to the caller's catch.
        return new JSONObject(metricValue);
    }

    /* Logs one summary line for the rows a per-row table calculator could not
     * process, instead of one line per row. */
    private void logRowFailureSummary(String methodName, int failedRows, int totalRows, String sampleReason) {
        // Nothing is logged when every row succeeded. sampleReason is only the first failure's
        // message and may be null.
        if (failedRows > 0) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::" + methodName + "()::" + failedRows + " of " + totalRows + " rows could not be processed and were left at N.D. First failure - " + sampleReason);
        }
    }

    /* Returns the response body of a ListMetrics call, or null when the call
     * returned nothing or reported an error. */
    private String readAPIResponse(Properties responseProps, String methodName, String dimensionValue) {
        // Returning null makes the caller stop paging. Names collected on earlier pages are kept.
        if (responseProps == null) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::" + methodName + "()::ListMetrics returned no response object for " + dimensionValue + ".");
            return null;
        }

        String errorCode     = responseProps.getProperty("errorCode");
        String errorResponse = responseProps.getProperty("errorResponse");
        // Either field alone is enough to count the call as failed, even when a response body is
        // also present.
        if (StringUtils.isNotBlank(errorCode) || StringUtils.isNotBlank(errorResponse)) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::" + methodName + "()::ListMetrics FAILED for " + dimensionValue + " - errorCode: " + errorCode + ", errorResponse: " + errorResponse + ". This is an API failure, not an empty result; anything already collected is kept and the table will be short this poll.");
            return null;
        }

        return responseProps.getProperty("response");
    }

    /* Returns the modelId from the first model configuration branch that
     * carries one, trimmed to the column limit. */
    public String getHarnessModelId() {
        try {
            if (!StringUtils.isNotBlank(metricValue) || "N.D".equals(metricValue)) {
                return "N.D";
            }

            JSONObject      model = getValueObjectAsJSONObject();
            // Branches are tried in the order the constants return them, and the first non-blank
            // modelId wins. If a branch is present but is not a JSON object, getJSONObject throws
            // and the whole lookup returns N.D without trying later branches.
            for (String branch : AmazonBedrockAgentCoreHarnessConstants.getModelConfigBranches()) {
                if (model.has(branch)) {
                    String modelId = model.getJSONObject(branch).optString("modelId", "");
                    if (StringUtils.isNotBlank(modelId)) return trimStringToColumnLimit(modelId);
                }
            }
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getHarnessModelId()::Error - " + e.getMessage());
        }
        return "N.D";
    }

    /* Memory is optional on a harness. Returns the memory ARN from whichever
     * memory branch carries one, or N.D when none is configured. */
    public String getHarnessMemoryArn() {
        try {
            if (!StringUtils.isNotBlank(metricValue) || "N.D".equals(metricValue)) {
                return "N.D";
            }

            JSONObject      memory   = getValueObjectAsJSONObject();
            // The agentCore branch is checked before the managed branch, so it wins when both
            // carry an ARN.
            for (String branch : new String[]{"agentCoreMemoryConfiguration", "managedMemoryConfiguration"}) {
                if (memory.has(branch)) {
                    // A branch without an "arn" key, or with a blank one, is skipped and the next
                    // branch is tried.
                    String arn = memory.getJSONObject(branch).optString("arn", null);
                    if (StringUtils.isNotBlank(arn)) return arn;
                }
            }
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getHarnessMemoryArn()::Error - " + e.getMessage());
        }
        return "N.D";
    }

    /* Table calculator for the harness endpoints table. Sets a hidden
     * "EndpointCWName" column per row to "{runtimeName}::{endpointName}",
     * built from __AgentRuntimeName and the row's "EndpointName". A row whose
     * name can't be built is marked N.D. */
    @SuppressWarnings("unchecked")
    public Object buildHarnessEndpointFlags() {
        try {
            // The rows are mutated in place, and that mutation is the only output. The return
            // value is always null. A valueObject of the wrong type fails the cast and is caught
            // by the outer handler.
            Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
            if (tableValuesMap == null || tableValuesMap.isEmpty()) return null;

            String         runtimeName = configMetrics != null ? configMetrics.get("__AgentRuntimeName") : null;
            boolean hasValidRuntimeName = StringUtils.isNotBlank(runtimeName) && !"N.D".equals(runtimeName);
            if (!hasValidRuntimeName) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::buildHarnessEndpointFlags()::__AgentRuntimeName unavailable - per-endpoint CloudWatch metrics will not be collected this poll.");
            }

            // totalRows is only used in the failure summary. Rows that fail keep whatever
            // EndpointCWName they already had.
            int failedRows = 0, totalRows = tableValuesMap.size();
            String firstFailureReason = null;

            for (Map<String, String> endpointRow : tableValuesMap.values()) {
                try {
                    String endpointCWName;
                    String endpointName    = endpointRow.get("EndpointName");
                    boolean hasValidEndpointName = StringUtils.isNotBlank(endpointName) && !"N.D".equals(endpointName);

                    // A missing runtime name marks every row N.D, so the column is still filled in
                    // for every row even when no CloudWatch name can be built.
                    if (!hasValidRuntimeName || !hasValidEndpointName) {
                        endpointCWName     = "N.D";
                    }
                    else {
                        endpointCWName     = runtimeName + "::" + endpointName;
                    }

                    endpointRow.put("EndpointCWName", endpointCWName);
                }
                catch (Exception e) {
                    failedRows++;
                    if (firstFailureReason == null) firstFailureReason = e.getMessage();
                }
            }

            logRowFailureSummary("buildHarnessEndpointFlags", failedRows, totalRows, firstFailureReason);
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::buildHarnessEndpointFlags()::Error building harness endpoint flags. Error - " + e.getMessage());
        }
        return null;
    }

    // --- Bedrock AgentCore Gateway helpers ---

    /* Table calculator for the gateway targets table. Derives 0/1 flags from
     * each target's status and the whole number of days since its last
     * synchronization. */
    @SuppressWarnings("unchecked")
    public Object buildGatewayTargetFlags() {
        try {
            // An unchecked cast. If valueObject is not a map of row maps, the ClassCastException
            // is caught by the outer handler and no row is changed. Rows are updated in place, and
            // the method always returns null.
            Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
            if (tableValuesMap == null || tableValuesMap.isEmpty()) return null;

            // The current time is read once, so every row in this poll is aged against the same
            // reference second.
            long nowSeconds = System.currentTimeMillis() / 1000L;

            int    failedRows           = 0, totalRows = tableValuesMap.size(), unparseableSyncTimes = 0;
            String firstFailureReason   = null, firstBadSyncTime = null;

            for (Map<String, String> targetRow : tableValuesMap.values()) {
                try {
                    String status = targetRow.get("TargetStatus");
                    // A blank or N.D status sets every flag to 0 rather than leaving the columns
                    // absent. Because each flag matches one exact status, at most one flag in a
                    // row is ever 1. A status not listed here also leaves all flags at 0.
                    boolean known = StringUtils.isNotBlank(status) && !"N.D".equals(status);

                    setTargetStateFlag(targetRow, "TargetFailedFlag",
                        known && "FAILED".equals(status));
                    setTargetStateFlag(targetRow, "TargetUpdateUnsuccessfulFlag",
                        known && "UPDATE_UNSUCCESSFUL".equals(status));
                    setTargetStateFlag(targetRow, "TargetSynchronizeUnsuccessfulFlag",
                        known && "SYNCHRONIZE_UNSUCCESSFUL".equals(status));
                    setTargetStateFlag(targetRow, "TargetCreatePendingAuthFlag",
                        known && "CREATE_PENDING_AUTH".equals(status));
                    setTargetStateFlag(targetRow, "TargetUpdatePendingAuthFlag",
                        known && "UPDATE_PENDING_AUTH".equals(status));
                    setTargetStateFlag(targetRow, "TargetSynchronizePendingAuthFlag",
                        known && "SYNCHRONIZE_PENDING_AUTH".equals(status));

                    String syncTimestamp = targetRow.get("SyncEpoch"), syncAge = "N.D";
                    if (StringUtils.isNotBlank(syncTimestamp) && !"N.D".equals(syncTimestamp)) {
                        try {
                            // Instant.parse accepts only an ISO-8601 instant in UTC form ending in
                            // "Z". Any other format lands in the catch below, which leaves
                            // SyncAgeDays at N.D for that row only.
                            long thenSeconds = Instant.parse(syncTimestamp).getEpochSecond();
                            // Integer division floors the age to whole days. For example, 200000
                            // seconds since the sync gives 2, not 2.3. A sync time later than now
                            // gives a negative age, which is shown as 0.
                            long ageDays     = (nowSeconds - thenSeconds) / 86400L;
                            syncAge          = String.valueOf(ageDays < 0 ? 0 : ageDays);
                        }
                        catch (Exception timeParseEx) {
                            unparseableSyncTimes++;
                            if (firstBadSyncTime == null) firstBadSyncTime = syncTimestamp;
                        }
                    }
                    // SyncAgeDays is written on every row that reaches this point, so the column
                    // is always present. It holds N.D when the time is missing or unparseable.
                    targetRow.put("SyncAgeDays", syncAge);
                }
                catch (Exception e) {
                    failedRows++;
                    if (firstFailureReason == null) firstFailureReason = e.getMessage();
                }
            }

            if (unparseableSyncTimes > 0) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::buildGatewayTargetFlags()::" + unparseableSyncTimes + " of " + totalRows + " targets reported an unparseable lastSynchronizedAt; Sync Age left at N.D for those. First - " + firstBadSyncTime);
            }

            logRowFailureSummary("buildGatewayTargetFlags", failedRows, totalRows, firstFailureReason);
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::buildGatewayTargetFlags()::Error building gateway target flags. Error - " + e.getMessage());
        }
        return null;
    }

    private void setTargetStateFlag(Map<String, String> targetRow, String column, boolean set) {
        targetRow.put(column, set ? "1" : "0");
    }

    /* The gateway authorization operations to query, one query per operation. */
    public List<String> getGatewayAuthorizationOperations() {
        // Each name is queried separately, in this list order.
        return Arrays.asList("AuthorizeAction", "PartiallyAuthorizeActions");
    }

    /* Returns the tool names published for this gateway, or an empty List
     * when the gateway ARN is unavailable or nothing could be collected. */
    public List<String> getGatewayToolNames() {
        String gatewayArn = configMetrics != null ? configMetrics.get("__GatewayArn") : null;
        if (StringUtils.isBlank(gatewayArn) || "N.D".equals(gatewayArn)) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getGatewayToolNames()::__GatewayArn unavailable - per-tool metrics will not be collected this poll.");
            // A new mutable list is returned each time, so callers can add to it without affecting
            // later polls.
            return new ArrayList<>();
        }

        List<String> fetchedToolNames = fetchGatewayToolNames(gatewayArn);
        // An empty result covers both "no tools published yet" and a failed or erroring
        // ListMetrics call. The two cannot be told apart from the return value.
        if (fetchedToolNames.isEmpty()) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getGatewayToolNames()::ListMetrics returned no tool dimensions for " + gatewayArn + ". The Tools tab will be empty for this poll. Expected for a gateway whose tools have not yet been called; otherwise check cloudwatch:ListMetrics permissions.");
        }
        return fetchedToolNames;
    }

    private List<String> fetchGatewayToolNames(String gatewayArn) {
        /* LinkedHashSet drops duplicates across pages; a final sort gives the
         * Tools table a stable row order across polls. */
        Set<String> toolNames = new LinkedHashSet<>();
        // Page cap guards against runaway paging.
        int maxListMetricsPages = 10;

        try {
            String region    = monitorProps.getProperty("REGION");
            String nextToken = null;

            // The cap bounds the sweep to 10 calls per gateway per poll.
            for (int pageCount = 0; pageCount < maxListMetricsPages; pageCount++) {
                // The request is rebuilt on every page. The filters map is created fresh each time
                // so no parameter from a previous page carries over, and only NextToken differs
                // between pages.
                SortedMap<String, String> filtersMap = new TreeMap<>();
                filtersMap.put("Namespace", "AWS/Bedrock-AgentCore");

                APIRequests apiRequest    = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
                /* Invocations metrics scoped to this gateway through the Resource dimension. */
                apiRequest.addQueryParam("MetricName", "Invocations");
                apiRequest.addQueryParam("Dimensions.member.1.Name", "Resource");
                apiRequest.addQueryParam("Dimensions.member.1.Value", gatewayArn);
                if (nextToken != null) {
                    apiRequest.addQueryParam("NextToken", nextToken);
                }

                Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
                String     response      = readAPIResponse(responseProps, "fetchGatewayToolNames", gatewayArn);
                // A failed or empty page ends paging but is not treated as an error. Names
                // gathered from earlier pages are still sorted and returned below.
                if (StringUtils.isBlank(response)) break;

                Document xmlDoc = APIRequests.getResponseAsXML(response);
                if (xmlDoc == null) {
                    AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchGatewayToolNames()::ListMetrics response for " + gatewayArn + " was not parseable XML; stopping the sweep.");
                    break;
                }

                collectToolNames(xmlDoc, toolNames);

                /* An absent NextToken means there are no more pages. */
                nextToken = (String)
                    AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/NextToken/text()", XPathConstants.STRING);

                if (StringUtils.isBlank(nextToken)) break;
            }

            // nextToken can only still be non-blank here when the loop ran out of pages. Every
            // other exit either breaks on a blank token or leaves the token from the last good
            // page.
            if (StringUtils.isNotBlank(nextToken)) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchGatewayToolNames()::Stopped paging ListMetrics for " + gatewayArn + " after " + maxListMetricsPages + " pages. Some tools may be missing from the Tools tab.");
            }
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchGatewayToolNames()::Error after collecting " + toolNames.size() + " tool name(s) for " + gatewayArn + "; keeping the partial set. Error - " + e);
        }

        List<String> sorted = new ArrayList<>(toolNames);
        // Names are sorted before the cap is applied. That way the same alphabetically first names
        // are kept on every poll, instead of whichever names the pages happened to return first.
        Collections.sort(sorted);

        /* Cap the number of tool rows collected. */
        int cap = AmazonBedrockAgentCoreGatewayConstants.getMaxToolRecords();
        if (sorted.size() > cap) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::fetchGatewayToolNames()::" + gatewayArn + " publishes " + sorted.size() + " tools; collecting the first " + cap + ". Raise am.aws.bedrockagentcoregateway.gatewaytools.maxrecords to widen the table.");
            // The subList is copied into a new ArrayList so the returned list does not stay backed
            // by the larger sorted list.
            sorted = new ArrayList<>(sorted.subList(0, cap));
        }
        return sorted;
    }

    private void collectToolNames(Document xmlDoc, Set<String> toolNames) throws Exception {
        NodeList metricMembers = (NodeList)
            AWSUtil.getValueForXMLPath(xmlDoc, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);
        // A missing node set means the page simply contributed no names.
        if (metricMembers == null) return;

        for (int i = 0; i < metricMembers.getLength(); i++) {
            // Non-element nodes such as text are skipped before casting, so the cast to Element
            // cannot fail.
            if (metricMembers.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
            Element        metric     = (Element) metricMembers.item(i);
            // Each metric's dimensions are read from its own element only, so a name is never
            // taken from a neighbouring metric.
            NodeList       dimensions = metric.getElementsByTagName("member");
            for (int d = 0; d < dimensions.getLength(); d++) {
                Node dim = dimensions.item(d);
                if (dim.getNodeType() != Node.ELEMENT_NODE) continue;
                /* getElementsByTagName is recursive; only members directly under
                 * <Dimensions> are dimension entries. */
                if (dim.getParentNode() == null
                    || !"Dimensions".equals(dim.getParentNode().getNodeName())) continue;
                /* Only the dimension named "Name" carries the tool name. */
                if (!"Name".equals(getElementText((Element) dim, "Name"))) continue;
                String toolName = getElementText((Element) dim, "Value");
                // Blank tool names are dropped, and the set ignores names already seen on earlier
                // pages.
                if (StringUtils.isNotBlank(toolName)) {
                    toolNames.add(toolName);
                }
            }
        }
    }

    /* Table calculator setting a hidden "EndpointCWName" column per row to
     * "{runtimeName}::{endpointName}", built from AgentRuntimeName and the
     * row's "EndpointName". Rows whose name can't be composed get N.D. */
    @SuppressWarnings("unchecked")
    public Object buildEndpointCWNames() {
        try {
            Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
            if (tableValuesMap == null || tableValuesMap.isEmpty()) return null;

            // The key here is "AgentRuntimeName". The harness variant reads "__AgentRuntimeName",
            // so the two calculators expect different config keys.
            String         runtimeName = configMetrics != null ? configMetrics.get("AgentRuntimeName") : null;
            boolean hasValidRuntimeName = StringUtils.isNotBlank(runtimeName) && !"N.D".equals(runtimeName);
            if (!hasValidRuntimeName) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::buildEndpointCWNames()::AgentRuntimeName unavailable - per-endpoint CloudWatch metrics will not be collected this poll.");
            }

            int failedRows = 0, totalRows = tableValuesMap.size();
            String firstFailureReason = null;

            for (Map<String, String> endpointRow : tableValuesMap.values()) {
                try {
                    String endpointCWName;
                    String endpointName    = endpointRow.get("EndpointName");
                    boolean hasValidEndpointName = StringUtils.isNotBlank(endpointName) && !"N.D".equals(endpointName);

                    if (!hasValidRuntimeName || !hasValidEndpointName) {
                        endpointCWName     = "N.D";
                    }
                    else {
                        endpointCWName     = runtimeName + "::" + endpointName;
                    }
                    endpointRow.put("EndpointCWName", endpointCWName);
                }
                catch (Exception e) {
                    failedRows++;
                    if (firstFailureReason == null) firstFailureReason = e.getMessage();
                }
            }

            logRowFailureSummary("buildEndpointCWNames", failedRows, totalRows, firstFailureReason);
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::buildEndpointCWNames()::Error building endpoint CloudWatch names. Error - " + e.getMessage());
        }
        return null;
    }

    /* Strips the suffix after the last hyphen from a memory ID to get the
     * memory name. Returns metricValue unchanged when it has no hyphen past
     * the first character, or when it is blank or N.D. */
    public String getMemoryNameFromId() {
        try {
            if (StringUtils.isBlank(metricValue) || "N.D".equals(metricValue)) {
                // A null metricValue is returned as null here, not as N.D, so callers can receive
                // null from this method.
                return metricValue;
            }
            int lastHyphen = metricValue.lastIndexOf('-');
            // Only the last hyphen is cut, so an ID such as "my-memory-ab12" becomes "my-memory".
            // A hyphen at index 0 is not treated as a separator, so "-ab12" is returned whole.
            return lastHyphen > 0 ? metricValue.substring(0, lastHyphen) : metricValue;
        }
        catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getMemoryNameFromId()::Error - " + e.getMessage());
            return metricValue;
        }
    }

    public String getMemoryEncryptionType() {
        // Any non-blank value other than N.D counts as a customer managed key. A blank or N.D
        // value is reported as an AWS managed key, not as unknown.
        return StringUtils.isNotBlank(metricValue) && !"N.D".equals(metricValue)
               ? FormatUtil.getString("am.aws.bedrock.agentcore.encryption.customer.managed.key")
               : FormatUtil.getString("am.aws.bedrock.agentcore.encryption.aws.managed.key");
    }

}
