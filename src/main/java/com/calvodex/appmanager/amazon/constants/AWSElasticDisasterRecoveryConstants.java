/*
 * Configures monitoring of AWS Elastic Disaster Recovery region by region. The constructor fills
 * the inherited settings for the drs service, JSON responses and two paginated tables, one listing
 * source servers and one listing recovery instances, each built by a private builder.
 * hasResourcesInRegion probes a region with a one-result DescribeSourceServers call to decide
 * whether it holds anything to monitor, and records access-denied services in the caller's set.
 * The static checks let callers read a DescribeSourceServers or DescribeRecoveryInstances reply as
 * a sign that a monitored resource is gone, passing the per-resource cases to the source-server
 * and recovery-instance constant classes.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AWSElasticDisasterRecoveryConstants extends AmazonAPIConstants {

    public AWSElasticDisasterRecoveryConstants() {
        // Inherited settings: the drs service is marked region based rather than global, with a
        // localized display prefix for its region monitors.
        serviceName = "drs";
        useGlobalRegion = false;
        isRegionBasedMonitor = true;
        regionMonitorDisplayNamePrefix = FormatUtil.getString("am.aws.drs.elastic.disaster.recovery.without.abbr");
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSElasticDisasterRecoveryName"};
        responseType = "application/json";
        // Each element of the top-level items array in a JSON list response is one entry.
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.items[*]";
        stateMetricValues = new String[]{"", ""};

        // The three naming headers carry an empty path, while the REGION argument is filled
        // through the REGION type rather than from a response path.
        monitorCONFHeaders.put("Resource Name", new Object[]{"", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AWSElasticDisasterRecoveryName", new Object[]{"", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // Registers $.nextToken as the place to read the token for the nextToken parameter.
        paginationDetails.put("nextToken", "$.nextToken");

        // Both tables are built once, when the object is constructed, and kept in the inherited
        // tabularMetrics map under these keys.
        tabularMetrics.put("SourceServerDetails", getSourceServerDetails());
        tabularMetrics.put("RecoveryInstanceDetails", getRecoveryInstanceDetails());
    }

    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }

    @Override
    public boolean hasResourcesInRegion(String region, String service, Properties props, Set<String> accessDeniedServices) {
        // resourceid is read only for the debug log message.
        String resourceId = props.getProperty("resourceid");
        try{
            SortedMap<String, String> headers = new TreeMap<>();
            headers.put("Content-Type", "application/json");
            // maxResults 1 limits the probe to at most one source server, and a single item is
            // enough to count the region as in use.
            String payload = "{\"maxResults\": 1}";
            APIRequests apiRequests = new APIRequests(getServiceName(),
                    "POST", "/DescribeSourceServers", headers, new TreeMap(), "/DescribeSourceServers");

            apiRequests.setPayload(payload);
            apiRequests.setResponseType("application/json");
            apiRequests.setRequestHeaders(headers);
            // A successful call leaves the body under the response key; otherwise a Code property
            // may name the error.
            Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, props);
            if (apiResponse.containsKey("response")){
                String responseJSON = apiResponse.getProperty("response");
                JSONObject jsonResponse = new JSONObject(responseJSON);
                // optJSONArray yields null when items is absent or not an array, so a missing
                // array and an empty one both count as no resources.
                JSONArray items = jsonResponse.optJSONArray("items");
                return items != null && !items.isEmpty();
            }
            else if ("AccessDenied".equals(apiResponse.get("Code"))) {
                accessDeniedServices.add(service);
            }
        }
        catch (Exception e){
            AMLog.logCloudMonitorDebug("AWSElasticDisasterRecoveryConstants::hasResourcesInRegion()::ResourceID:" + resourceId + "::Exception while checking region " + region + " for AWS DRS source servers. Message: " + e.getMessage());
        }
        return false;
    }

    /**
     * Builds the SourceServerDetails table: each item of a paged POST /DescribeSourceServers reply
     * becomes a row keyed by SourceServerID, with its columns read by JSONPath from that item.
     */
    private AmazonTabularAPIConstants getSourceServerDetails() {

        Map<String, String[]> tableValues = new LinkedHashMap<>();

        tableValues.put("SourceServerID", new String[]{"$.sourceServerID", ""});
        tableValues.put("SourceServerHostname", new String[]{"$.sourceProperties.identificationHints.hostname", ""});
        tableValues.put("DataReplicationState", new String[]{"$.dataReplicationInfo.dataReplicationState", ""});
        tableValues.put("LastLaunchResult", new String[]{"$.lastLaunchResult", ""});

        // Headers are copied in insertion order, so the column order matches the order of
        // tableValues.
        Set<String> headers = new LinkedHashSet<>(tableValues.keySet());

        SortedMap<String, String> requestHeaders = new TreeMap<>();
        requestHeaders.put("Content-Type", "application/json");

        AmazonTabularAPIConstants tableConfig = new AmazonTabularAPIConstants();
        tableConfig.setListAPIServiceName("drs");
        tableConfig.setListAPIURI("/DescribeSourceServers");
        tableConfig.setListAPIMethodName("POST");
        tableConfig.setHeadersForListAPI(requestHeaders);
        tableConfig.setListAPIResponseType("application/json");
        tableConfig.setSource(AmazonCustomTypes.LIST_API);
        tableConfig.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        tableConfig.setSourceNodeName("$.items[*]");
        tableConfig.setTableValuesConfig(tableValues);
        // The body starts as empty JSON; the ReplaceInPayload paging mode set below names the
        // payload as the place where nextToken goes.
        tableConfig.setPayload(new JSONObject());
        tableConfig.setTableHeaders(headers);
        tableConfig.setPrimaryColumn("SourceServerID");
        // With CloudWatch fetching off, the table holds only values from the list API.
        tableConfig.fetchCloudWatchData(false);
        tableConfig.setPaginationParamName("nextToken");
        tableConfig.setPaginationValueXPath("$.nextToken");
        tableConfig.setPaginationDetails("ReplaceInPayload");
        tableConfig.setMaxTableRecords(500);

        return tableConfig;
    }

    /**
     * Same layout as the source-server table, but rows come from /DescribeRecoveryInstances keyed
     * by RecoveryInstanceID, and the SourceServerID column name is shared with the source-server
     * table.
     */
    private AmazonTabularAPIConstants getRecoveryInstanceDetails() {

        Map<String, String[]> tableValues = new LinkedHashMap<>();

        tableValues.put("RecoveryInstanceID", new String[]{"$.recoveryInstanceID", ""});
        tableValues.put("SourceServerID", new String[]{"$.sourceServerID", ""});
        tableValues.put("EC2InstanceID", new String[]{"$.ec2InstanceID", ""});
        tableValues.put("EC2InstanceState", new String[]{"$.ec2InstanceState", ""});
        tableValues.put("FailbackState", new String[]{"$.failback.state", ""});

        Set<String> headers = new LinkedHashSet<>(tableValues.keySet());

        SortedMap<String, String> requestHeaders = new TreeMap<>();
        requestHeaders.put("Content-Type", "application/json");

        AmazonTabularAPIConstants tableConfig = new AmazonTabularAPIConstants();
        tableConfig.setListAPIServiceName("drs");
        tableConfig.setListAPIURI("/DescribeRecoveryInstances");
        tableConfig.setListAPIMethodName("POST");
        tableConfig.setListAPIResponseType("application/json");
        tableConfig.setHeadersForListAPI(requestHeaders);
        tableConfig.setSource(AmazonCustomTypes.LIST_API);
        tableConfig.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        tableConfig.setSourceNodeName("$.items[*]");
        tableConfig.setPayload(new JSONObject());
        tableConfig.setTableValuesConfig(tableValues);
        tableConfig.setTableHeaders(headers);
        tableConfig.setPrimaryColumn("RecoveryInstanceID");
        tableConfig.fetchCloudWatchData(false);
        tableConfig.setPaginationParamName("nextToken");
        tableConfig.setPaginationValueXPath("$.nextToken");
        tableConfig.setPaginationDetails("ReplaceInPayload");
        tableConfig.setMaxTableRecords(500);

        return tableConfig;
    }

    /**
     * Returns true only when the response text shows an empty items array and the request asked
     * for a page without filters. Example: payload {"maxResults":1} with response {"items":[]}
     * gives true, while adding a filters key, or passing a null argument, gives false.
     */
    public static boolean checkIfDRSRegionIsEmpty(Object payload, String response) {
        if (payload == null || response == null) {
            return false;
        }

        // Check if the response indicates no items
        if (!(response.contains("\"items\" : [ ]") || response.contains("\"items\":[]"))) {
            return false;
        }

        // Check if the payload has maxResults only, not filters
        if (payload instanceof JSONObject) {
            JSONObject payloadJson = (JSONObject) payload;
            return payloadJson.has("maxResults") && !payloadJson.has("filters");
        } else if (payload instanceof String) {
            String payloadStr = (String) payload;
            // For string payloads both checks are substring matches anywhere in the text.
            return payloadStr.contains("maxResults") && !payloadStr.contains("filters");
        }

        return false;
    }

    /**
     * Picks the deletion check by request path: source-server replies count as deleted when the
     * region listing is empty or the source-server class says so, recovery-instance replies defer
     * wholly to their class, and any other path returns false.
     */
    public static boolean checkIfDRSResourceIsDeleted(String canonicalUri, Object payload, String response) {
        if ("/DescribeSourceServers".equals(canonicalUri)) {
            return checkIfDRSRegionIsEmpty(payload, response) || AWSDRSSourceServerConstants.checkIfSourceServerIsDeleted(payload, response);
        } else if ("/DescribeRecoveryInstances".equals(canonicalUri)) {
            return AWSDRSRecoveryInstanceConstants.checkIfRecoveryInstanceIsDeleted(payload, response);
        }

        return false;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Every account type is accepted.
        return true;
    }

}
