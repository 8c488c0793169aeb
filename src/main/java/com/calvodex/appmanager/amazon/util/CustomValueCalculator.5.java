package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.CloudWatchListMetrics;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomValueCalculator {

    Properties monitorProps;
    Properties apiResponse;
    Object valueObject;
    Map<String, String> configMetrics;
    String metricName;
    String metricValue;

    /**
     * Scans available CloudWatch metrics for {@code AWS/Bedrock/Agents} namespace
     * and maps each Alias ARN to its Operation + ModelId combinations.
     *
     * Uses the InvocationCount metric to list the combinations.
     *
     * @return Map of AgentAliasArn → list of [Operation, ModelId]
     */
    private Map<String, List<String[]>> discoverAgentMetricDimensions() {

        // Insertion order is kept, so aliases come out in the order ListMetrics first returned
        // them. A blank, unparsable or empty response, or any exception, yields an empty map,
        // never null.
        Map<String, List<String[]>> result = new LinkedHashMap<>();

        try {
            String region = monitorProps.getProperty("REGION");
            SortedMap<String, String> filtersMap = new TreeMap<>();
            filtersMap.put("Namespace", "AWS/Bedrock/Agents");

            APIRequests apiRequest = new CloudWatchListMetrics()
                    .getAPIRequestForListMetrics(filtersMap);
            apiRequest.addQueryParam("MetricName", "InvocationCount");

            Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
            String response = responseProps.getProperty("response");

            if (StringUtils.isBlank(response)) {
                return result;
            }

            Document xmlDoc = APIRequests.getResponseAsXML(response);
            if (xmlDoc == null) {
                return result;
            }

            NodeList metricMembers = (NodeList) AWSUtil.getValueForXMLPath(
                    xmlDoc, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);

            if (metricMembers == null) {
                return result;
            }

            for (int i = 0; i < metricMembers.getLength(); i++) {
                Node metricNode = metricMembers.item(i);
                if (metricNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element metricElement = (Element) metricNode;

                String aliasArn = null;
                String operation = null;
                String modelId = null;

                // getElementsByTagName("member") matches every descendant "member", not just
                // direct children, so only nodes whose parent is a Dimensions element are treated
                // as dimensions; other nested members are skipped.
                NodeList dimMembers = metricElement.getElementsByTagName("member");
                for (int j = 0; j < dimMembers.getLength(); j++) {
                    Node dimNode = dimMembers.item(j);
                    if (dimNode.getParentNode() == null
                            || !"Dimensions".equals(dimNode.getParentNode().getNodeName())) {
                        continue;
                    }
                    Element dimElement = (Element) dimNode;
                    String name = getElementText(dimElement, "Name");
                    String value = getElementText(dimElement, "Value");

                    if ("AgentAliasArn".equals(name)) {
                        aliasArn = value;
                    } else if ("Operation".equals(name)) {
                        operation = value;
                    } else if ("ModelId".equals(name)) {
                        modelId = value;
                    }
                }

                // A metric counts only when all three dimensions are present, so metrics
                // aggregated without an AgentAliasArn, Operation or ModelId dimension are dropped.
                if (aliasArn != null && operation != null && modelId != null) {
                    result.computeIfAbsent(aliasArn, k -> new ArrayList<>());
                    String op = operation;
                    String model = modelId;
                    // ListMetrics can return the same dimension set under several metric entries,
                    // so the pair is added only if this alias has no identical [Operation,
                    // ModelId] entry yet. For example, two entries for alias A with
                    // ["InvokeAgent", "m1"] yield one combination.
                    boolean exists = result.get(aliasArn).stream()
                            .anyMatch(c -> c[0].equals(op) && c[1].equals(model));
                    if (!exists) {
                        result.get(aliasArn).add(new String[]{operation, modelId});
                    }
                }
            }

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::discoverAgentMetricDimensions()::Error discovering CW dimensions. Error - "
                    + e.getMessage());
        }

        return result;
    }

    /**
     * Safely extracts text content of a child element by tag name.
     *
     * @param parent  Parent element
     * @param tagName Tag name of the child element
     * @return Text content, or null if not found
     */
    private static String getElementText(Element parent, String tagName) {
        // The search covers all descendants and returns the first match in document order. A
        // missing tag gives null, which callers compare with equals on a constant, so null never
        // matches.
        NodeList nodes = parent.getElementsByTagName(tagName);
        if (nodes.getLength() > 0) {
            return nodes.item(0).getTextContent();
        }
        return null;
    }

    /**
     * For each version row in the list table map, calls
     * POST /agents/{agentId}/agentversions/{version}/knowledgebases/
     * and populates the KnowledgeBase columns (comma-separated for multiple KBs).
     * Leaves the KnowledgeBase columns as "N.D" if none found.
     */
    public Object enrichVersionsWithKBs() {
        // The table map is changed in place and the method always returns null. An outer failure,
        // such as valueObject not being a map, is only logged.
        try {
            @SuppressWarnings("unchecked")
            Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
            AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::Invoked with "
                    + tableValuesMap.size() + " version rows");

            String agentId = configMetrics.get("AmazonBedrockAgentsId");
            String region = monitorProps.getProperty("REGION");

            // Without an agent id or region no request can be built, so every row still gets the
            // "N.D" defaults and each row keeps the same columns.
            if (StringUtils.isBlank(agentId) || "N.D".equals(agentId) || StringUtils.isBlank(region)) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::Skipping \u2014 agentId="
                        + agentId + ", region=" + region);
                for (Map.Entry<String, Map<String, String>> entry : tableValuesMap.entrySet()) {
                    setDefaultKBValues(entry.getValue());
                }
                return null;
            }

            for (Map.Entry<String, Map<String, String>> entry : tableValuesMap.entrySet()) {
                Map<String, String> versionRow = entry.getValue();
                String agentVersion = versionRow.get("AgentVersionName");

                // Rows with no usable version get defaults and skip the call, so one bad row never
                // stops the others.
                if (StringUtils.isBlank(agentVersion) || "N.D".equals(agentVersion)) {
                    setDefaultKBValues(versionRow);
                    continue;
                }

                // Failures are caught per version, so one failed request leaves that row at "N.D"
                // and processing goes on with the next version.
                try {
                    String uri = "/agents/" + agentId + "/agentversions/" + agentVersion + "/knowledgebases/";

                    SortedMap<String, String> headers = new TreeMap<>();
                    headers.put("content-type", "application/json");

                    APIRequests apiRequest = new APIRequests("bedrock-agent", "POST", uri, headers, new TreeMap(), uri);
                    apiRequest.setSigningServiceName("bedrock");
                    apiRequest.setResponseType("application/json");
                    // An empty JSON object "{}" is sent as the POST body.
                    apiRequest.setPayload(new JSONObject().toString());
                    Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
                    String response = responseProps.getProperty("response");

                    if (StringUtils.isNotBlank(response)) {
                        JSONObject json = new JSONObject(response);
                        JSONArray summaries = json.optJSONArray("agentKnowledgeBaseSummaries");

                        if (summaries != null && !summaries.isEmpty()) {
                            // The four joiners receive one entry per summary in the same order, so
                            // the n-th item of each column describes the same knowledge base. For
                            // example, two KBs give "kb1, kb2" in the id column and "ACTIVE,
                            // ACTIVE" in the state column.
                            StringJoiner kbIds = new StringJoiner(", ");
                            StringJoiner kbDescs = new StringJoiner(", ");
                            StringJoiner kbUpdates = new StringJoiner(", ");
                            StringJoiner kbStates = new StringJoiner(", ");

                            for (int i = 0; i < summaries.length(); i++) {
                                JSONObject kb = summaries.getJSONObject(i);
                                kbIds.add(kb.optString("knowledgeBaseId", "-"));

                                String desc = kb.optString("description", "-");
                                // Descriptions are cut to the first 100 characters. Because
                                // entries are joined with ", ", a description containing that
                                // separator cannot be told apart from two entries.
                                kbDescs.add(desc.length() > 100 ? desc.substring(0, 100) : desc);

                                kbUpdates.add(kb.optString("updatedAt", "-"));
                                kbStates.add(kb.optString("knowledgeBaseState", "-"));
                            }

                            versionRow.put("KnowledgeBaseId", kbIds.toString());
                            versionRow.put("KnowledgeBaseDescription", kbDescs.toString());
                            versionRow.put("KnowledgeBaseUpdatedAt", kbUpdates.toString());
                            versionRow.put("KnowledgeBaseState", kbStates.toString());
                        } else {
                            setDefaultKBValues(versionRow);
                        }
                    } else {
                        AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::No response for version "
                                + agentVersion);
                        setDefaultKBValues(versionRow);
                    }

                } catch (Exception e) {
                    AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::Error fetching KBs for version "
                            + agentVersion + ". Error - " + e.getMessage());
                    setDefaultKBValues(versionRow);
                }
            }

            AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::Completed. Final row count="
                    + tableValuesMap.size());

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::enrichVersionsWithKBs()::Error enriching versions with KBs. Error - "
                    + e.getMessage());
        }
        return null;
    }

    /**
     * Sets default "N.D" values for all KB-related columns.
     */
    private void setDefaultKBValues(Map<String, String> versionRow) {
        versionRow.put("KnowledgeBaseId", "N.D");
        versionRow.put("KnowledgeBaseDescription", "N.D");
        versionRow.put("KnowledgeBaseUpdatedAt", "N.D");
        versionRow.put("KnowledgeBaseState", "N.D");
    }

    /**
     * Extracts the classifier name from the Classifier nested object.
     *
     * @return Classifier name (e.g., "orders-classifier"), or metricValue if none found
     */
    public String getClassifierName() {
        try {
            // When valueObject holds no "Classifier" wrapper, the object itself is read as the
            // classifier. The first matching type wins, in the order Csv, Grok, Json, XML.
            if (valueObject instanceof JSONObject) {
                JSONObject obj = (JSONObject) valueObject;
                JSONObject classifier = obj.optJSONObject("Classifier");
                if (classifier == null) {
                    classifier = obj;
                }

                if (classifier.has("CsvClassifier")) {
                    return classifier.getJSONObject("CsvClassifier").optString("Name");
                }
                if (classifier.has("GrokClassifier")) {
                    return classifier.getJSONObject("GrokClassifier").optString("Name");
                }
                if (classifier.has("JsonClassifier")) {
                    return classifier.getJSONObject("JsonClassifier").optString("Name");
                }
                if (classifier.has("XMLClassifier")) {
                    return classifier.getJSONObject("XMLClassifier").optString("Name");
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getClassifierName()::Error - " + e.getMessage());
        }
        // This is reached when valueObject is not a JSONObject, when no known classifier type is
        // present, or when lookup fails. The raw metricValue is then returned unchanged.
        return metricValue;
    }

    /**
     * Extracts the classifier type (CSV, GROK, JSON, XML) from the nested object.
     *
     * @return Classifier type string
     */
    public String getClassifierType() {
        try {
            if (!(valueObject instanceof JSONObject)) {
                return null;
            }

            JSONObject obj = (JSONObject) valueObject;
            JSONObject classifier = obj.optJSONObject("Classifier");
            if (classifier == null) {
                classifier = obj;
            }

            if (classifier.has("CsvClassifier")) {
                return "CSV";
            }
            if (classifier.has("GrokClassifier")) {
                return "GROK";
            }
            if (classifier.has("JsonClassifier")) {
                return "JSON";
            }
            if (classifier.has("XMLClassifier")) {
                return "XML";
            }
            // Unknown classifier types give null. getClassifierName returns metricValue in that
            // case.
            return null;

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getClassifierType()::Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Extracts and formats the CreationTime from the classifier.
     *
     * @return Formatted date time string
     */
    public String getClassifierCreationTime() {
        try {
            if (!(valueObject instanceof JSONObject)) {
                return null;
            }

            JSONObject obj = (JSONObject) valueObject;
            JSONObject classifier = obj.optJSONObject("Classifier");
            if (classifier == null) {
                classifier = obj;
            }

            // The zero default covers a missing or non-numeric CreationTime, and the check below
            // turns zero into null.
            double creationTime = 0;

            if (classifier.has("CsvClassifier")) {
                creationTime = classifier.getJSONObject("CsvClassifier").optDouble("CreationTime", 0);
            } else if (classifier.has("GrokClassifier")) {
                creationTime = classifier.getJSONObject("GrokClassifier").optDouble("CreationTime", 0);
            } else if (classifier.has("JsonClassifier")) {
                creationTime = classifier.getJSONObject("JsonClassifier").optDouble("CreationTime", 0);
            } else if (classifier.has("XMLClassifier")) {
                creationTime = classifier.getJSONObject("XMLClassifier").optDouble("CreationTime", 0);
            }

            if (creationTime > 0) {
                // CreationTime is read as epoch seconds and scaled to milliseconds before
                // formatting. For example, 1700000000.5 becomes "1700000000500", and the
                // fractional part below a millisecond is dropped.
                return FormatUtil.formatDT(String.valueOf((long) (creationTime * 1000)));
            }
            return null;

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getClassifierCreationTime()::Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Calculates crawl duration from StartTime and EndTime epoch timestamps.
     *
     * @return Duration in seconds as string
     */
    public String getCrawlDuration() {
        try {
            if (!(valueObject instanceof JSONObject)) {
                return null;
            }

            JSONObject crawl = (JSONObject) valueObject;
            double startTime = crawl.optDouble("StartTime", 0);
            double endTime = crawl.optDouble("EndTime", 0);

            // Null is returned when either time is missing (zero) or the end is before the start,
            // such as a crawl that is still running.
            if (startTime > 0 && endTime > 0 && endTime >= startTime) {
                // The cast truncates toward zero, so 12.9 seconds reports "12".
                long durationSeconds = (long) (endTime - startTime);
                return String.valueOf(durationSeconds);
            }
            return null;

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getCrawlDuration()::Error - " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses the Targets section of a Glue crawler and returns a flat list
     * of source entries. Each entry contains:
     * SourceName, SourceConnectionName, SourcePath, SourceTablesCount.
     *
     * @return List of source description strings (JSON string per row)
     */
    public List<String> getCrawlerSources() {
        // Never returns null: a missing response, missing Crawler or Targets, or a parse error
        // yields an empty or partial list. Rows appear grouped by target kind: S3, then JDBC, then
        // DynamoDB, then Catalog.
        List<String> sources = new ArrayList<>();
        try {
            String response = apiResponse != null ? apiResponse.getProperty("response") : null;
            if (response == null) {
                return sources;
            }

            JSONObject json = new JSONObject(response);
            JSONObject targets = json.optJSONObject("Crawler");
            if (targets != null) {
                targets = targets.optJSONObject("Targets");
            }
            if (targets == null) {
                return sources;
            }

            // S3 Targets
            JSONArray s3Targets = targets.optJSONArray("S3Targets");
            if (s3Targets != null) {
                for (int i = 0; i < s3Targets.length(); i++) {
                    JSONObject t = s3Targets.getJSONObject(i);
                    JSONObject row = new JSONObject();
                    row.put("SourceName", "S3");
                    row.put("SourceConnectionName", t.optString("ConnectionName", "-"));
                    row.put("SourcePath", t.optString("Path", ""));
                    // Only Catalog targets can list tables, so other kinds always report "-".
                    row.put("SourceTablesCount", "-");
                    sources.add(row.toString());
                }
            }

            // JDBC Targets
            JSONArray jdbcTargets = targets.optJSONArray("JdbcTargets");
            if (jdbcTargets != null) {
                for (int i = 0; i < jdbcTargets.length(); i++) {
                    JSONObject t = jdbcTargets.getJSONObject(i);
                    JSONObject row = new JSONObject();
                    row.put("SourceName", "JDBC");
                    row.put("SourceConnectionName", t.optString("ConnectionName", "-"));
                    row.put("SourcePath", t.optString("Path", ""));
                    row.put("SourceTablesCount", "-");
                    sources.add(row.toString());
                }
            }

            // DynamoDB Targets
            JSONArray dynamoTargets = targets.optJSONArray("DynamoDBTargets");
            if (dynamoTargets != null) {
                for (int i = 0; i < dynamoTargets.length(); i++) {
                    JSONObject t = dynamoTargets.getJSONObject(i);
                    JSONObject row = new JSONObject();
                    row.put("SourceName", "DynamoDB");
                    // DynamoDB targets carry no connection name here, so "-" is always used.
                    row.put("SourceConnectionName", "-");
                    row.put("SourcePath", t.optString("Path", ""));
                    row.put("SourceTablesCount", "-");
                    sources.add(row.toString());
                }
            }

            // Catalog Targets
            JSONArray catalogTargets = targets.optJSONArray("CatalogTargets");
            if (catalogTargets != null) {
                for (int i = 0; i < catalogTargets.length(); i++) {
                    JSONObject t = catalogTargets.getJSONObject(i);
                    JSONObject row = new JSONObject();
                    row.put("SourceName", "Catalog");
                    row.put("SourceConnectionName", t.optString("ConnectionName", "-"));
                    // For Catalog targets the database name fills the path column.
                    row.put("SourcePath", t.optString("DatabaseName", ""));
                    JSONArray tables = t.optJSONArray("Tables");
                    row.put("SourceTablesCount", tables != null ? String.valueOf(tables.length()) : "-");
                    sources.add(row.toString());
                }
            }

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getCrawlerSources()::Error - " + e.getMessage());
        }
        return sources;
    }

    /**
     * Extracts a specific key from a JSON string stored as a metric value.
     *
     * @return Extracted value, null if it is blank or "-", or the original metricValue if parsing fails
     */
    public String getValueFromJSONItem() {
        try {
            JSONObject json = new JSONObject(metricValue);
            // metricName is used as the key to read from the row JSON. A missing key, a blank
            // value or "-" all map to null, while unparsable input returns metricValue as it
            // stands.
            String value = json.optString(metricName, "");
            return StringUtils.isNotBlank(value) && !"-".equals(value) ? value : null;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getValueFromJSONItem()::Error - " + e.getMessage());
            return metricValue;
        }
    }

    /**
     * Discovers all Bedrock ModelIds by scanning available CloudWatch metrics
     * in the AWS/Bedrock namespace. Each unique ModelId becomes a table row.
     *
     * @return List of unique Bedrock ModelId strings
     */
    public List<String> getBedrockModelIds() {
        // The LinkedHashSet drops ModelIds repeated across metrics and keeps first-seen order.
        Set<String> modelIds = new LinkedHashSet<>();

        try {
            String region = monitorProps.getProperty("REGION");

            // Use CloudWatchListMetrics API with Namespace=AWS/Bedrock and ModelId dimension
            SortedMap<String, String> filtersMap = new TreeMap<>();
            filtersMap.put("Namespace", "AWS/Bedrock");
            // The filter name is given with no value, so the listing is limited to metrics
            // carrying a ModelId dimension.
            filtersMap.put("Dimensions.member.1.Name", "ModelId");

            APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
            apiRequest.addQueryParam("MetricName", "Invocations");

            Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
            String response = responseProps.getProperty("response");

            if (StringUtils.isBlank(response)) {
                AMLog.logCloudMonitorDebug("CustomValueCalculator::getBedrockModelIds()::Empty response from ListMetrics for AWS/Bedrock");
                return new ArrayList<>(modelIds);
            }

            Document xmlDoc = APIRequests.getResponseAsXML(response);
            if (xmlDoc == null) {
                return new ArrayList<>(modelIds);
            }

            NodeList metricMembers = (NodeList) AWSUtil.getValueForXMLPath(
                    xmlDoc, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);

            if (metricMembers == null) {
                return new ArrayList<>(modelIds);
            }

            for (int i = 0; i < metricMembers.getLength(); i++) {
                Node metricNode = metricMembers.item(i);
                if (metricNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element metricElement = (Element) metricNode;
                NodeList dimMembers = metricElement.getElementsByTagName("member");

                for (int j = 0; j < dimMembers.getLength(); j++) {
                    Node dimNode = dimMembers.item(j);
                    if (dimNode.getParentNode() == null
                            || !"Dimensions".equals(dimNode.getParentNode().getNodeName())) {
                        continue;
                    }
                    Element dimElement = (Element) dimNode;
                    String name = getElementText(dimElement, "Name");
                    String value = getElementText(dimElement, "Value");

                    if ("ModelId".equals(name) && StringUtils.isNotBlank(value)) {
                        modelIds.add(value);
                    }
                }
            }

            AMLog.logCloudMonitorDebug("CustomValueCalculator::getBedrockModelIds()::Discovered " + modelIds.size()
                    + " unique ModelIds");

        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::getBedrockModelIds()::Error discovering ModelIds from ListMetrics. Error - "
                    + e.getMessage());
        }

        return new ArrayList<>(modelIds);
    }

    /**
     * Returns the guardrail row keys, each combining the operation and
     * a direction (Input / Output) as "Operation-Direction".
     *
     * @return List of guardrail keys
     */
    public List<String> getBedrockGuardrailPerfKeys() {
        List<String> keys = new ArrayList<>();
        keys.add("ApplyGuardrail-Input");
        keys.add("ApplyGuardrail-Output");
        return keys;
    }

    /**
     * Extracts the guardrail operation from a combined key.
     * e.g. "ApplyGuardrail-Input" --> "ApplyGuardrail"
     */
    public String getBedrockGuardrailOperation() {
        if (StringUtils.isNotBlank(metricValue) && metricValue.contains("-")) {
            // The split is at the last hyphen, so an operation name containing hyphens stays
            // whole. For example, "A-B-Input" gives "A-B". Values without a hyphen are returned
            // unchanged.
            return metricValue.substring(0, metricValue.lastIndexOf('-'));
        }
        return metricValue;
    }

    /**
     * Extracts the guardrail content source from a combined key.
     * e.g. "ApplyGuardrail-Input" --> "Input"
     */
    public String getBedrockGuardrailContentSource() {
        if (StringUtils.isNotBlank(metricValue) && metricValue.contains("-")) {
            // The text after the last hyphen is returned. A trailing hyphen gives an empty string.
            return metricValue.substring(metricValue.lastIndexOf('-') + 1);
        }
        return metricValue;
    }

    /**
     * This function is used to filter all the notification types configured for each topic with same
     * notification type but different topic.
     * If there is multiple topics configured for a same notification type,
     * then instead of duplicating the row, added the topic in the same row with separated comma.
     *
     */
    public Object filterAutoscalingNotifications() {
        try {
            // Rows are merged by NotificationType. The first row for a type is kept as the stored
            // map, and later rows only add their TopicARN to it.
            Map<String, Map<String, String>> tableValuesMap = (Map<String, Map<String, String>>) valueObject;
            Map<String, Map<String, String>> updateMap = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, String>> entry : tableValuesMap.entrySet()) {
                try {
                    Map<String, String> values = entry.getValue();
                    String notificationType = values.get("NotificationType");
                    String topicARN = values.get("TopicARN");

                    // A null NotificationType is a valid key too, so every row lacking a type is
                    // merged into one row.
                    if(updateMap.containsKey(notificationType)) {
                        String topicARNs = updateMap.get(notificationType).get("TopicARN");
                        // Existing ARNs are split on ", " and rebuilt as a set, so a duplicate ARN
                        // is not added twice. The set has no order, so the joined ARN order can
                        // change between merges.
                        Set<String> topicSet = Arrays.stream(topicARNs.split(", ")).collect(Collectors.toSet());
                        topicSet.add(topicARN);
                        updateMap.get(notificationType).put("TopicARN", String.join(", ",topicSet));
                    }
                    else {
                        updateMap.put(notificationType, values);
                    }
                }
                catch(Exception e) {
                    AMLog.logCloudMonitorDebug("CustomValueCalculator::filterAutoscalingNotifications()::Error processing entry for key "
                            + entry.getKey() + ". Error - " + e.getMessage());
                }
            }
            // The caller's map is replaced in place. The new keys are notification types, not the
            // original row keys.
            tableValuesMap.clear();
            tableValuesMap.putAll(updateMap);
        }
        catch(Exception e) {
            AMLog.logCloudMonitorDebug("CustomValueCalculator::filterAutoscalingNotifications()::Error filtering autoscaling notifications. Error - "
                    + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the number of top-level keys in a JSON object string.
     *
     * @return Count of JSON keys as string
     */
    public String getJSONMapItemCount() {
        try {
            JSONObject json = new JSONObject(metricValue);
            return String.valueOf(json.length());
        } catch (Exception e) {
            // A null or non-object metricValue counts as "0" keys.
            return "0";
        }
    }

    /**
     * Returns all top-level key names from a JSON object string as a comma-separated list.
     *
     * @return Comma-separated key names
     */
    public String getJSONMapKeys() {
        try {
            JSONObject json = new JSONObject(metricValue);
            // The key order follows JSONObject's internal map and is not guaranteed to match the
            // source text.
            return String.join(", ", json.keySet());
        } catch (Exception e) {
            return "N.D";
        }
    }

}
