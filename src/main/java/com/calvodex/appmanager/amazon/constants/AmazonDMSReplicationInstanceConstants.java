/*
 * Describes how AWS Database Migration Service replication instances are polled using the JSON 1.1
 * POST protocol. The constructor fills the inherited maps: configurationMetrics with JSONPath
 * reads of the first ReplicationInstances element, monitorCONFHeaders with the ARN, identifier and
 * region for each listed instance, and tabularMetrics with two child tables, one for replication
 * tasks and one for events. The list request sends an empty body and pages on Marker. The get
 * request filters on the ARN passed as its first parameter. getMonitorHeaders and getPayload build
 * the x-amz-target header and the Filters body that every request in this class uses.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonDMSReplicationInstanceConstants extends AmazonAPIConstants {

    public AmazonDMSReplicationInstanceConstants() {
        serviceName = "dms";
        useGlobalRegion = false;
        getAPIURI = "/";
        listAPIURI = "/";
        // A single ARN parameter is declared, which is why getAPIRequestObjectForGetAPI reads only
        // object[0].
        getAPIParams = new Object[]{AmazonCustomTypes.ARN};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Selects every element of ReplicationInstances in a list response; the monitorCONFHeaders
        // paths below, such as ReplicationInstanceArn, are relative to one such element.
        xmlNodeName = "$.ReplicationInstances[*]";
        responseType = "application/x-amz-json-1.1";

        // Pairs the configuration metric key ReplicationInstanceStatus, defined below, with the
        // value Available.
        String[] stateMetricValues_ = new String[]{"ReplicationInstanceStatus", "Available"};
        stateMetricValues = stateMetricValues_;

        // Each entry maps a metric name to a JSONPath and the name of a formatting routine, left
        // empty when none is named. The paths index element [0] because the get request filters on
        // one ARN, so the matching instance is the first element of the response.
        configurationMetrics.put("InstanceClass", new String[]{"$.ReplicationInstances[0].ReplicationInstanceClass", ""});
        configurationMetrics.put("DnsServer", new String[]{"$.ReplicationInstances[0].DnsNameServers", ""});
        configurationMetrics.put("PendingMultiAZ", new String[]{"$.ReplicationInstances[0].PendingModifiedValues.MultiAZ", "setYesNoForBoolean"});
        configurationMetrics.put("FreeInstanceExpiration", new String[]{"$.ReplicationInstances[0].FreeUntil", "calculateDaysFromJsTimestamp"});
        configurationMetrics.put("VpcSecurityGroups", new String[]{"$.ReplicationInstances[0].VpcSecurityGroups", "getListWithIdAndStatus"});
        configurationMetrics.put("ReplicationSubnetGroupDescription", new String[]{"$.ReplicationInstances[0].ReplicationSubnetGroup.ReplicationSubnetGroupDescription", "trimStringToColumnLimit"});
        configurationMetrics.put("ReplicationInstanceIdentifier", new String[]{"$.ReplicationInstances[0].ReplicationInstanceIdentifier", ""});
        configurationMetrics.put("PendingAllocatedStorage", new String[]{"$.ReplicationInstances[0].PendingModifiedValues.AllocatedStorage", ""});
        configurationMetrics.put("KmsKeyId", new String[]{"$.ReplicationInstances[0].KmsKeyId", ""});
        configurationMetrics.put("PendingInstanceClass", new String[]{"$.ReplicationInstances[0].PendingModifiedValues.ReplicationInstanceClass", ""});
        configurationMetrics.put("ReplicationSubnetGroupStatus", new String[]{"$.ReplicationInstances[0].ReplicationSubnetGroup.SubnetGroupStatus", ""});
        configurationMetrics.put("AllocatedStorage", new String[]{"$.ReplicationInstances[0].AllocatedStorage", ""});
        configurationMetrics.put("AutoMinorVersionUpgrade", new String[]{"$.ReplicationInstances[0].AutoMinorVersionUpgrade", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("NetworkType", new String[]{"$.ReplicationInstances[0].NetworkType", ""});
        configurationMetrics.put("InstanceCreationDate", new String[]{"$.ReplicationInstances[0].InstanceCreateTime", "convertJsTimestampToDate"});
        configurationMetrics.put("ReplicationSubnets", new String[]{"$.ReplicationInstances[0].ReplicationSubnetGroup.Subnets", "getListWithIdAndStatus"});
        configurationMetrics.put("VpcId", new String[]{"$.ReplicationInstances[0].ReplicationSubnetGroup.VpcId", ""});
        configurationMetrics.put("ReplicationInstanceStatus", new String[]{"$.ReplicationInstances[0].ReplicationInstanceStatus", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("AvailabilityZone", new String[]{"$.ReplicationInstances[0].AvailabilityZone", ""});
        configurationMetrics.put("MaintenanceWindow", new String[]{"$.ReplicationInstances[0].PreferredMaintenanceWindow", "convertStringToUppercase"});
        configurationMetrics.put("PubliclyAccessible", new String[]{"$.ReplicationInstances[0].PubliclyAccessible", "setYesNoForBoolean"});
        configurationMetrics.put("PendingEngineVersion", new String[]{"$.ReplicationInstances[0].PendingModifiedValues.EngineVersion", ""});
        configurationMetrics.put("ReplicationSubnetGroupIdentifier", new String[]{"$.ReplicationInstances[0].ReplicationSubnetGroup.ReplicationSubnetGroupIdentifier", ""});
        configurationMetrics.put("MultiAZ", new String[]{"$.ReplicationInstances[0].MultiAZ", "setYesNoForBoolean"});
        configurationMetrics.put("SecondaryAvailabilityZone", new String[]{"$.ReplicationInstances[0].SecondaryAvailabilityZone", ""});
        configurationMetrics.put("EngineVersion", new String[]{"$.ReplicationInstances[0].EngineVersion", ""});

        // The ARN from each list element fills both the resource name and the
        // @Argument-AmazonDMSReplicationInstanceARN argument, the identifier fills the display
        // name, and the region comes from the REGION type rather than from the JSON.
        monitorCONFHeaders.put("Resource Name", new Object[]{"ReplicationInstanceArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"ReplicationInstanceIdentifier", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonDMSReplicationInstanceARN", new Object[]{"ReplicationInstanceArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // Both child tables are built once, here in the constructor; their payload lambdas run
        // later with a metric map and the monitor properties.
        tabularMetrics.put("TaskDetails",getTaskDetails());
        tabularMetrics.put("EventDetails",getEventDetails());

        // The response value at $.Marker is the paging token for the list API, under the parameter
        // name Marker.
        paginationDetails.put("Marker", "$.Marker");
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // The body is an empty JSON object, so no Filters are sent and every replication instance
        // visible to the caller can be listed; x-amz-target selects the
        // DescribeReplicationInstances operation.
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("DescribeReplicationInstances"), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeReplicationInstances"), queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        // object[0] must hold the ARN; an empty array throws ArrayIndexOutOfBoundsException. For
        // an ARN value a, the body is
        // {"Filters":[{"Name":"replication-instance-arn","Values":[a]}]}.
        apiRequests.setPayload(getPayload("replication-instance-arn",object[0]));
        return apiRequests;
    }

    /**
     * The TreeMap keeps header names sorted, so Content-Type comes before x-amz-target. For
     * methodName DescribeEvents the target becomes AmazonDMSv20160101.DescribeEvents.
     */
    private static SortedMap<String,String> getMonitorHeaders(String methodName) {
        SortedMap<String,String> headers = new TreeMap<>();
        headers.put("Content-Type","application/x-amz-json-1.1");
        headers.put("x-amz-target","AmazonDMSv20160101."+methodName);
        return headers;
    }

    private static JSONObject getPayload(String filterName, Object filterValue) {
        JSONObject payload = new JSONObject();
        // Wraps one filter value in the Filters array shape. For example, filterName endpoint-arn
        // with value v gives {"Filters":[{"Name":"endpoint-arn","Values":[v]}]}.
        payload.put("Filters",new JSONArray().put(new JSONObject().put("Name",filterName).put("Values",new JSONArray().put(filterValue))));
        return payload;
    }

    private static AmazonTabularAPIConstants getTaskDetails () {
        // A LinkedHashMap keeps insertion order, so the table headers taken from keySet below run
        // TaskArn, TaskID, MigrationType and so on, as listed.
        Map<String, String[]> taskValues = new LinkedHashMap<>();
        taskValues.put("TaskArn",new String[]{"$.ReplicationTaskArn",""});
        taskValues.put("TaskID",new String[]{"$.ReplicationTaskIdentifier",""});
        taskValues.put("MigrationType",new String[]{"$.MigrationType",""});
        taskValues.put("SourceEndpoint",new String[]{"$.SourceEndpointArn","getResourceNameFromArn"});
        taskValues.put("TargetEndpoint",new String[]{"$.TargetEndpointArn","getResourceNameFromArn"});
        taskValues.put("TaskStatus",new String[]{"$.Status","changeFirstLetterToUpperCase"});
        taskValues.put("StopReason",new String[]{"$.StopReason","trimStringToColumnLimit"});

        // Reads the monitor property AmazonDMSReplicationInstanceARN, which is the name registered
        // after @Argument- in monitorCONFHeaders; keep the two names in step. The tasks are
        // filtered by their parent instance's ARN.
        BiFunction<Map<String, String>, Properties, Object> payloadBiFunction = (configAttribute,monitorProps) -> {
            return getPayload("replication-instance-arn",monitorProps.get("AmazonDMSReplicationInstanceARN"));
        };

        AmazonTabularAPIConstants replicationTasksData = new AmazonTabularAPIConstants();

        replicationTasksData.setSource(AmazonCustomTypes.LIST_API);
        replicationTasksData.setListAPIURI("/");
        replicationTasksData.setListAPIServiceName("dms");
        replicationTasksData.setListAPIMethodName("POST");
        replicationTasksData.setSourceNodeName("$.ReplicationTasks[*]");
        replicationTasksData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        replicationTasksData.setHeadersForListAPI(getMonitorHeaders("DescribeReplicationTasks"));
        replicationTasksData.setPayloadBiFunction(payloadBiFunction);
        // The Marker parameter is filled from the response's $.Marker in ReplaceInPayload mode, so
        // further task pages are requested through the POST body rather than the URI.
        replicationTasksData.setPaginationParamName("Marker");
        replicationTasksData.setPaginationValueXPath("$.Marker");
        replicationTasksData.setPaginationDetails("ReplaceInPayload");
        replicationTasksData.setTableValuesConfig(taskValues);
        replicationTasksData.setTableHeaders(taskValues.keySet());
        replicationTasksData.setListAPIResponseType("application/x-amz-json-1.1");
        // TaskArn identifies each row.
        replicationTasksData.setPrimaryColumn("TaskArn");

        return replicationTasksData;
    }

    private AmazonTabularAPIConstants getEventDetails () {
        Map<String, String[]> eventValues = new LinkedHashMap<>();
        eventValues.put("EventDate",new String[]{"$.Date","convertJsTimestampToDate"});
        eventValues.put("EventCategories",new String[]{"$.EventCategories","getJSONArrayElements"});
        eventValues.put("EventSourceType",new String[]{"$.SourceType",""});
        eventValues.put("EventSourceIdentifier",new String[]{"$.SourceIdentifier",""});
        eventValues.put("EventMessage",new String[]{"$.Message","trimStringToColumnLimit"});

        BiFunction<Map<String, String>, Properties, Object> payloadBiFunction = (configAttribute,monitorProps) -> {
            // The lookup key ReplicationInstanceIdentifier matches the configurationMetrics entry
            // of that name. Events are filtered by instance identifier, not by ARN as the task
            // table is.
            JSONObject payload = getPayload("replication-instance-id", configAttribute.get("ReplicationInstanceIdentifier"));
            // pollintervalinmin is parsed as a long; if the property is missing or not numeric,
            // Long.parseLong throws NumberFormatException. With "5", the body gains "Duration":5
            // and "MaxRecords":100, so each poll asks for events over one polling interval.
            payload.put("Duration", Long.parseLong(monitorProps.getProperty("pollintervalinmin")));
            payload.put("MaxRecords",100);
            return payload;
        };

        AmazonTabularAPIConstants replicationEventsData = new AmazonTabularAPIConstants();

        replicationEventsData.setSource(AmazonCustomTypes.LIST_API);
        replicationEventsData.setListAPIURI("/");
        replicationEventsData.setListAPIServiceName("dms");
        replicationEventsData.setListAPIMethodName("POST");
        replicationEventsData.setSourceNodeName("$.Events[*]");
        replicationEventsData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        replicationEventsData.setHeadersForListAPI(getMonitorHeaders("DescribeEvents"));
        replicationEventsData.setPayloadBiFunction(payloadBiFunction);
        replicationEventsData.setTableValuesConfig(eventValues);
        replicationEventsData.setTableHeaders(eventValues.keySet());
        // EventDate is the primary column and duplicate rows are allowed, so events that share a
        // date are all kept. Unlike the task table, no pagination fields are set here.
        replicationEventsData.setPrimaryColumn("EventDate");
        replicationEventsData.setAllowDuplicateMOs(true);
        replicationEventsData.setListAPIResponseType("application/x-amz-json-1.1");

        return replicationEventsData;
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
