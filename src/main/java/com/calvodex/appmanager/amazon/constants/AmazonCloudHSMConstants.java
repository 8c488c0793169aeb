/*
 * Describes how CloudHSM clusters are listed and read through one JSON endpoint: list and get are
 * both POSTs to the root path with an x-amz-target header naming DescribeClusters. The list call
 * sends an empty JSON body and yields one entry per element of Clusters, while the get call
 * filters by a single cluster id, so the configuration paths all read Clusters[0]. One table lists
 * the cluster's HSMs, extended with CloudWatch columns, and results page through NextToken.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonCloudHSMConstants extends AmazonAPIConstants {

    public AmazonCloudHSMConstants() {
        serviceName = "cloudhsm";
        useGlobalRegion = false;

        getAPIURI = "/";
        listAPIURI = "/";

        // The get call's single argument is the monitor's primary argument named AmazonCloudHSMID,
        // which matches the @Argument-AmazonCloudHSMID header filled from ClusterId below.
        getAPIParams = new Object[] { AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonCloudHSMID" };
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Despite the field name, this holds a JSONPath that selects each cluster object in the
        // list response.
        xmlNodeName = "$.Clusters[*]";
        responseType = "application/x-amz-json-1.1";
        stateMetricValues = new String[] { "State", "ACTIVE" };

        configurationMetrics.put("Mode", new String[] { "$.Clusters[0].Mode", "" });
        configurationMetrics.put("VpcId", new String[] { "$.Clusters[0].VpcId", "" });
        configurationMetrics.put("__ClusterId", new String[] { "$.Clusters[0].ClusterId", "" });
        configurationMetrics.put("State", new String[] { "$.Clusters[0].State", "" });
        configurationMetrics.put("CreateTimestamp", new String[] { "$.Clusters[0].CreateTimestamp", "convertJsTimestampToDate" });
        configurationMetrics.put("SecurityGroup", new String[] { "$.Clusters[0].SecurityGroup", "" });
        configurationMetrics.put("HsmType", new String[] { "$.Clusters[0].HsmType", "" });
        configurationMetrics.put("NetworkType", new String[] { "$.Clusters[0].NetworkType ", "" });
        // Uses the JsonPath length() function, so a cluster with three HSMs reports 3.
        configurationMetrics.put("HsmCount", new String[] { "$.Clusters[0].Hsms.length()", "" });
        configurationMetrics.put("BackupRetentionPeriod", new String[] { "$.Clusters[0].BackupRetentionPolicy.Value", "" });

        monitorCONFHeaders.put("Resource Name", new Object[] { "ClusterId", AmazonCustomTypes.JSON_PATH });
        monitorCONFHeaders.put("Display Name", new Object[] { "ClusterId", AmazonCustomTypes.JSON_PATH });
        monitorCONFHeaders.put("@Argument-AmazonCloudHSMID", new Object[] { "ClusterId", AmazonCustomTypes.JSON_PATH });
        monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION });

        tabularMetrics.put("HSMDetails", getHSMDetails());
        paginationDetails.put("NextToken", "$.NextToken");
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // The list payload is an empty JSON object, so no filter is applied and every cluster in
        // the region is returned, page by page.
        final APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders(), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }

    /**
     * Only object[0] is used; an empty array throws ArrayIndexOutOfBoundsException. For
     * {"cluster-abc"} the body is {"Filters":{"clusterIds":["cluster-abc"]}}, so the response
     * holds at most that one cluster.
     */
    public APIRequests getAPIRequestObjectForGetAPI(final Object[] object) {
        final APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders(), queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        final JSONObject payload = new JSONObject();
        final JSONArray clusterId = new JSONArray();
        clusterId.put(object[0]);
        final JSONObject filters = new JSONObject();
        filters.put("clusterIds", clusterId);
        payload.put("Filters", filters);
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    /**
     * Builds a new sorted header map on every call; the JSON content type and the DescribeClusters
     * target are the same for both list and get requests.
     */
    private static SortedMap<String, String> getMonitorHeaders() {
        final SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "BaldrApiService.DescribeClusters");
        return headers;
    }

    /**
     * Builds the HSM table, one row per element of Hsms in the single-cluster get response, with
     * paths relative to each HSM object.
     */
    private static AmazonTabularAPIConstants getHSMDetails() {

        final Map<String, String[]> hsmHeaderValues = new LinkedHashMap<>();
        hsmHeaderValues.put("HSMID", new String[] { "HsmId", "" });
        hsmHeaderValues.put("EniIp", new String[] { "EniIp", "" });
        hsmHeaderValues.put("AvailabilityZone", new String[] { "AvailabilityZone", "" });
        hsmHeaderValues.put("Subnet", new String[] { "SubnetId", "" });
        hsmHeaderValues.put("HSMState", new String[] { "State", "" });
        hsmHeaderValues.put("StateMessage", new String[] { "StateMessage", "trimStringToColumnLimit" });

        // Copied because a LinkedHashMap keySet view rejects add; the eight added columns have no
        // value path and the table turns on fetchCloudWatchData.
        final Set<String> hsmHeaderKeySet = new LinkedHashSet<>(hsmHeaderValues.keySet());

        hsmHeaderKeySet.add("HsmKeysSessionOccupiedHSM");
        hsmHeaderKeySet.add("HsmKeysTokenOccupiedHSM");
        hsmHeaderKeySet.add("HsmSessionCountHSM");
        hsmHeaderKeySet.add("HsmSslCtxsOccupiedHSM");
        hsmHeaderKeySet.add("HsmTemperatureHSM");
        hsmHeaderKeySet.add("HsmUsersAvailableHSM");
        hsmHeaderKeySet.add("HsmUsersMaxHSM");
        hsmHeaderKeySet.add("HsmUnhealthyHSM");

        final AmazonTabularAPIConstants hsms = new AmazonTabularAPIConstants();

        hsms.setSource(AmazonCustomTypes.GET_API);
        hsms.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        hsms.setSourceNodeName("$.Clusters[0].Hsms[*]");

        hsms.setTableValuesConfig(hsmHeaderValues);
        hsms.setTableHeaders(hsmHeaderKeySet);
        hsms.setPrimaryColumn("HsmId");

        hsms.fetchCloudWatchData(true);

        return hsms;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Returns true for every account type, including null.
        return true;
    }

    @Override
    public String getDefaultRegion(final Properties props) {
        // Returns null for any properties, with no per-account region choice.
        return null;
    }

}
