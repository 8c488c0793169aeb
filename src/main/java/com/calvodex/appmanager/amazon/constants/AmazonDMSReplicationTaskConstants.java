/*
 * Describes how AWS Database Migration Service replication tasks are polled using the JSON 1.1
 * POST protocol. The constructor fills the inherited configurationMetrics with JSONPath reads of
 * the first ReplicationTasks element, sets the monitor headers and Marker paging, and adds three
 * extra scalar lookups. One lookup fetches the parent replication instance and one each fetches
 * the source and target endpoints. Each lookup's payload lambda reads an ARN stored under a
 * configurationMetrics key: ReplicationInstanceArn, SourceEndpointArn or TargetEndpointArn. The
 * list and get requests mirror the replication-instance constants, with the task ARN as the get
 * filter.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonDMSReplicationTaskConstants extends AmazonAPIConstants {

    public AmazonDMSReplicationTaskConstants() {
        serviceName = "dms";
        useGlobalRegion = false;
        getAPIURI = "/";
        listAPIURI = "/";
        getAPIParams = new Object[]{AmazonCustomTypes.ARN};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Selects every element of ReplicationTasks in a list response; the monitorCONFHeaders
        // paths below are relative to one such element.
        xmlNodeName = "$.ReplicationTasks[*]";
        responseType = "application/x-amz-json-1.1";

        // Pairs the configuration metric key Status, defined below, with the value Running.
        String[] stateMetricValues_ = new String[]{"Status", "Running"};
        stateMetricValues = stateMetricValues_;

        // Paths index element [0] because the get request filters on one task ARN. ElapsedTime and
        // MigrationProgress have no formatter, so they keep the raw ElapsedTimeMillis and
        // FullLoadProgressPercent values.
        configurationMetrics.put("TablesErrored", new String[]{"$.ReplicationTasks[0].ReplicationTaskStats.TablesErrored", ""});
        configurationMetrics.put("FreshStartDate", new String[]{"$.ReplicationTasks[0].ReplicationTaskStats.FreshStartDate", "convertJsTimestampToDate"});
        configurationMetrics.put("TablesLoading", new String[]{"$.ReplicationTasks[0].ReplicationTaskStats.TablesLoading", ""});
        configurationMetrics.put("ReplicationTaskStartDate", new String[]{"$.ReplicationTasks[0].ReplicationTaskStartDate", "convertJsTimestampToDate"});
        configurationMetrics.put("ElapsedTime", new String[]{"$.ReplicationTasks[0].ReplicationTaskStats.ElapsedTimeMillis", ""});
        configurationMetrics.put("ReplicationTaskCreationDate", new String[]{"$.ReplicationTasks[0].ReplicationTaskCreationDate", "convertJsTimestampToDate"});
        configurationMetrics.put("FullLoadStartDate", new String[]{"$.ReplicationTasks[0].ReplicationTaskStats.FullLoadStartDate", "convertJsTimestampToDate"});
        // The keys TargetEndpointArn, SourceEndpointArn and ReplicationInstanceArn are read back
        // by the payload lambdas of the additional scalar lookups, so renaming them breaks those
        // filters.
        configurationMetrics.put("TargetEndpointArn", new String[]{"$.ReplicationTasks[0].TargetEndpointArn", ""});
        configurationMetrics.put("TablesLoaded", new String[]{"$.ReplicationTasks[0].ReplicationTaskStats.TablesLoaded", ""});
        configurationMetrics.put("CdcStopPosition", new String[]{"$.ReplicationTasks[0].CdcStopPosition", ""});
        configurationMetrics.put("StartDate", new String[]{"$.ReplicationTasks[0].ReplicationTaskStats.StartDate", "convertJsTimestampToDate"});
        configurationMetrics.put("StopReason", new String[]{"$.ReplicationTasks[0].StopReason", "getStopReasonValueForDMSTask"});
        configurationMetrics.put("Status", new String[]{"$.ReplicationTasks[0].Status", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("SourceEndpointArn", new String[]{"$.ReplicationTasks[0].SourceEndpointArn", ""});
        configurationMetrics.put("ReplicationInstanceArn", new String[]{"$.ReplicationTasks[0].ReplicationInstanceArn", ""});
        configurationMetrics.put("MigrationProgress", new String[]{"$.ReplicationTasks[0].ReplicationTaskStats.FullLoadProgressPercent", ""});
        configurationMetrics.put("TaskResourceName", new String[]{"$.ReplicationTasks[0].ReplicationTaskArn", "getResourceNameFromArn"});
        configurationMetrics.put("StopDate", new String[]{"$.ReplicationTasks[0].ReplicationTaskStats.StopDate", "convertJsTimestampToDate"});
        configurationMetrics.put("MigrationType", new String[]{"$.ReplicationTasks[0].MigrationType", ""});
        configurationMetrics.put("RecoveryCheckpoint", new String[]{"$.ReplicationTasks[0].RecoveryCheckpoint", ""});
        configurationMetrics.put("TablesQueued", new String[]{"$.ReplicationTasks[0].ReplicationTaskStats.TablesQueued", ""});
        configurationMetrics.put("FullLoadFinishDate", new String[]{"$.ReplicationTasks[0].ReplicationTaskStats.FullLoadFinishDate", "convertJsTimestampToDate"});
        configurationMetrics.put("CdcStartPosition", new String[]{"$.ReplicationTasks[0].CdcStartPosition", ""});
        configurationMetrics.put("LastFailureMessage", new String[]{"$.ReplicationTasks[0].LastFailureMessage", "trimStringToColumnLimit"});

        // The ARN from each list element fills both the resource name and the
        // @Argument-AmazonDMSReplicationTaskARN argument; the region comes from the REGION type.
        monitorCONFHeaders.put("Resource Name", new Object[]{"ReplicationTaskArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"ReplicationTaskIdentifier", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonDMSReplicationTaskARN", new Object[]{"ReplicationTaskArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // The response value at $.Marker pages the DescribeReplicationTasks list.
        paginationDetails.put("Marker", "$.Marker");

        // Adds three lookups in order: the replication instance, then the Source endpoint, then
        // the Target endpoint.
        additionalScalarAPIs.add(getReplicationInstances());
        List<String> endpointNames = Arrays.asList("Source","Target");
        for(String endpointName : endpointNames) {
            additionalScalarAPIs.add(getEndpointDetails(endpointName));
        }
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // The empty JSON body sends no Filters, so the list is not narrowed to one task.
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("DescribeReplicationTasks"), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeReplicationTasks"), queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        // object[0] must hold the task ARN; an empty array throws ArrayIndexOutOfBoundsException.
        // The body becomes {"Filters":[{"Name":"replication-task-arn","Values":[a]}]} for ARN a.
        apiRequests.setPayload(getPayload("replication-task-arn",object[0]));
        return apiRequests;
    }

    /**
     * The TreeMap keeps header names sorted; x-amz-target selects the operation, for example
     * AmazonDMSv20160101.DescribeEndpoints.
     */
    private static SortedMap<String,String> getMonitorHeaders(String methodName) {
        SortedMap<String,String> headers = new TreeMap<>();
        headers.put("Content-Type","application/x-amz-json-1.1");
        headers.put("x-amz-target","AmazonDMSv20160101."+methodName);
        return headers;
    }

    /**
     * Builds a single-filter body. For example, filterName replication-instance-arn with value v
     * gives {"Filters":[{"Name":"replication-instance-arn","Values":[v]}]}.
     */
    private static JSONObject getPayload(String filterName, Object filterValue) {
        JSONObject payload = new JSONObject();
        payload.put("Filters",new JSONArray().put(new JSONObject().put("Name",filterName).put("Values",new JSONArray().put(filterValue))));
        return payload;
    }

    private AmazonScalarAPIConstants getReplicationInstances() {
        BiFunction<Map<String, String>, Properties, Object> payloadBiFunction = (monitorConfig,monitorProps) -> {
            // Uses the task's ReplicationInstanceArn metric value as the filter, so this lookup
            // returns the instance that runs the task.
            return getPayload("replication-instance-arn",monitorConfig.get("ReplicationInstanceArn"));
        };

        // Only one metric is taken, ReplicationInstanceID, read from the first instance in the
        // DescribeReplicationInstances response.
        Map<String, String[]> replicationInstanceMetric = new HashMap<>();

        replicationInstanceMetric.put("ReplicationInstanceID", new String[]{"$.ReplicationInstances[0].ReplicationInstanceIdentifier", ""});

        AmazonScalarAPIConstants replicationInstanceConfig = new AmazonScalarAPIConstants();

        replicationInstanceConfig.setServiceName("dms");
        replicationInstanceConfig.setApiURI("/");
        replicationInstanceConfig.setHttpMethod("POST");
        replicationInstanceConfig.setApiHeaders(getMonitorHeaders("DescribeReplicationInstances"));
        replicationInstanceConfig.setPayloadBiFunction(payloadBiFunction);
        replicationInstanceConfig.setMetricsConfig(replicationInstanceMetric);

        return replicationInstanceConfig;
    }

    private AmazonScalarAPIConstants getEndpointDetails(String endpointName) {
        BiFunction<Map<String, String>, Properties, Object> payloadBiFunction = (monitorConfig,monitorProps) -> {
            // Builds the metric key from the endpoint name: "Source" reads SourceEndpointArn and
            // "Target" reads TargetEndpointArn, both defined in configurationMetrics. The lambda
            // captures endpointName, so each call yields a separate lookup.
            return getPayload("endpoint-arn",monitorConfig.get(endpointName+"EndpointArn"));
        };

        Map<String, String[]> replicationInstanceMetric = new HashMap<>();

        // Every key is prefixed with the endpoint name, so the Source and Target lookups do not
        // collide. For "Source", the keys are SourceEndpointName, SourceEndpointID, and so on
        // through SourceEndpointKmsKeyId, twelve in all. Each reads the first element of
        // Endpoints.
        replicationInstanceMetric.put(endpointName+"EndpointName", new String[]{"$.Endpoints[0].EndpointArn", "getResourceNameFromArn"});
        replicationInstanceMetric.put(endpointName+"EndpointID", new String[]{"$.Endpoints[0].EndpointIdentifier", ""});
        replicationInstanceMetric.put(endpointName+"EndpointType", new String[]{"$.Endpoints[0].EndpointType", ""});
        replicationInstanceMetric.put(endpointName+"EndpointEngineName", new String[]{"$.Endpoints[0].EngineName", ""});
        replicationInstanceMetric.put(endpointName+"EndpointEngineDisplayName", new String[]{"$.Endpoints[0].EngineDisplayName", ""});
        replicationInstanceMetric.put(endpointName+"EndpointDatabaseName", new String[]{"$.Endpoints[0].DatabaseName", ""});
        replicationInstanceMetric.put(endpointName+"EndpointServerName", new String[]{"$.Endpoints[0].ServerName", ""});
        replicationInstanceMetric.put(endpointName+"EndpointPort", new String[]{"$.Endpoints[0].Port", ""});
        replicationInstanceMetric.put(endpointName+"EndpointStatus", new String[]{"$.Endpoints[0].Status", ""});
        replicationInstanceMetric.put(endpointName+"EndpointSslMode", new String[]{"$.Endpoints[0].SslMode", ""});
        replicationInstanceMetric.put(endpointName+"EndpointUsername", new String[]{"$.Endpoints[0].Username", ""});
        replicationInstanceMetric.put(endpointName+"EndpointKmsKeyId", new String[]{"$.Endpoints[0].KmsKeyId", ""});

        AmazonScalarAPIConstants replicationInstanceConfig = new AmazonScalarAPIConstants();

        replicationInstanceConfig.setServiceName("dms");
        replicationInstanceConfig.setApiURI("/");
        replicationInstanceConfig.setHttpMethod("POST");
        replicationInstanceConfig.setApiHeaders(getMonitorHeaders("DescribeEndpoints"));
        replicationInstanceConfig.setPayloadBiFunction(payloadBiFunction);
        replicationInstanceConfig.setMetricsConfig(replicationInstanceMetric);

        return replicationInstanceConfig;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties monitorProps) {
        // Returns null for every input; this class supplies no default region.
        return null;
    }
}
