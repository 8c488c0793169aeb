/*
 * Describes how the monitor calls the DRS DescribeRecoveryInstances endpoint and reads its JSON.
 * The constructor fills the inherited settings: a list response is split into one JSON object per
 * element of items, monitorCONFHeaders turn each object into a resource with its arguments, and
 * configurationMetrics read fields from a per-instance Get response. Both request builders produce
 * POST requests to the same URI. The list request asks for a fixed page size, and the Get request
 * filters on a single recovery instance ID. checkIfRecoveryInstanceIsDeleted looks at a Get
 * payload and its response together to decide whether the filtered instance is no longer returned.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AWSDRSRecoveryInstanceConstants extends AmazonAPIConstants {

    public AWSDRSRecoveryInstanceConstants(){
        this.serviceName = "drs";
        this.useGlobalRegion = false;
        this.listAPIURI = "/DescribeRecoveryInstances";
        this.getAPIURI = this.listAPIURI;
        // The Get call takes the primary argument under the name AWSDRSRecoveryInstanceID, the
        // same name the @Argument header below fills from $.recoveryInstanceID;
        // getAPIRequestObjectForGetAPI expects the ID as the first element of its array.
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"AWSDRSRecoveryInstanceID"};
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Each element of the items array in a list response is one resource, so the header paths
        // below are rooted at a single item ($.arn), not at $.items.
        this.xmlNodeName = "$.items[*]";
        this.responseType = "application/json";
        this.stateMetricValues = new String[]{"",""};
        // Each entry pairs a JSON path into the Get response with the name of a formatting
        // routine; the paths use items[0] because the Get request filters on one ID, so the
        // matching instance is the first item.
        this.configurationMetrics.put("DataReplicationError", new String[]{"$.items[0].dataReplicationInfo.dataReplicationError.error",""});
        this.configurationMetrics.put("DataReplicationState", new String[]{"$.items[0].dataReplicationInfo.dataReplicationState",""});
        this.configurationMetrics.put("SourceServerID", new String[]{"$.items[0].sourceServerID",""});
        this.configurationMetrics.put("Ec2InstanceID", new String[]{"$.items[0].ec2InstanceID",""});
        this.configurationMetrics.put("Ec2InstanceState", new String[]{"$.items[0].ec2InstanceState",""});
        this.configurationMetrics.put("JobID", new String[]{"$.items[0].jobID",""});
        this.configurationMetrics.put("IsDrill", new String[]{"$.items[0].isDrill", "setYesNoForBoolean"});
        this.configurationMetrics.put("HostName", new String[]{"$.items[0].recoveryInstanceProperties.identificationHints.hostname",""});
        this.configurationMetrics.put("Fqdn", new String[]{"$.items[0].recoveryInstanceProperties.identificationHints.fqdn",""});
        this.configurationMetrics.put("AgentVersion", new String[]{"$.items[0].agentVersion",""});
        this.configurationMetrics.put("PointInTimeSnapshotDateTime", new String[]{"$.items[0].pointInTimeSnapshotDateTime","convertZuluToLocalDate"});
        this.configurationMetrics.put("LastUpdatedDateTime", new String[]{"$.items[0].recoveryInstanceProperties.lastUpdatedDateTime","convertZuluToLocalDate"});
        this.configurationMetrics.put("AgentLastSeenByServiceDateTime", new String[]{"$.items[0].failback.agentLastSeenByServiceDateTime",""});
        this.configurationMetrics.put("OriginAvailabilityZone", new String[]{"$.items[0].originAvailabilityZone",""});
        this.configurationMetrics.put("StagingAvailabilityZone", new String[]{"$.items[0].dataReplicationInfo.stagingAvailabilityZone",""});
        this.configurationMetrics.put("ReplicationStartDateTime", new String[]{"$.items[0].dataReplicationInfo.dataReplicationInitiation.startDateTime","convertZuluToLocalDate"});
        // The [*] path collects replicatedStorageBytes from every replicated disk, so an instance
        // with two disks hands two values to sumAndConvertBytes, not one.
        this.configurationMetrics.put("ReplicatedStorageBytes", new String[]{"$.items[0].dataReplicationInfo.replicatedDisks[*].replicatedStorageBytes","sumAndConvertBytes"});
        this.configurationMetrics.put("TotalStorageBytes", new String[]{"$.items[0].dataReplicationInfo.replicatedDisks[*].totalStorageBytes","sumAndConvertBytes"});
        this.configurationMetrics.put("FailbackState", new String[]{"$.items[0].failback.state",""});
        this.configurationMetrics.put("FailbackClientID", new String[]{"$.items[0].failback.failbackClientID",""});
        this.configurationMetrics.put("FailbackJobID", new String[]{"$.items[0].failback.failbackJobID",""});
        this.configurationMetrics.put("FailbackToOriginalServer", new String[]{"$.items[0].failback.failbackToOriginalServer", "setYesNoForBoolean"});
        this.configurationMetrics.put("FailbackClientLastSeen", new String[]{"$.items[0].failback.failbackClientLastSeenByServiceDateTime", "convertZuluToLocalDate"});

        this.monitorCONFHeaders.put("Resource Name",new Object[]{"$.recoveryInstanceID", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("Display Name",new Object[]{"$.recoveryInstanceID",AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-AWSDRSRecoveryInstanceARN",new Object[]{"$.arn",AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-AWSDRSRecoveryInstanceID",new Object[]{"$.recoveryInstanceID", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION",AmazonCustomTypes.REGION});

        // Maps the pagination parameter nextToken to the path where each response carries the next
        // token.
        this.paginationDetails.put("nextToken", "$.nextToken");
    }

    public APIRequests getAPIRequestObjectForListAPI() {

        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/json");

        // The fixed body asks for at most 200 items per page; later pages rely on the nextToken
        // mapping set in the constructor.
        String payload = "{\"maxResults\": 200}";

        APIRequests apiRequests =  new APIRequests(this.getServiceName(), "POST", this.getListApiUri(), headers, queryParameters, this.getListApiUri());
        apiRequests.setPayload(payload);
        apiRequests.setResponseType(this.getResponseType());
        apiRequests.setRequestHeaders(headers);

        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {

        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/json");

        JSONObject payload = new JSONObject();
        JSONObject filterObject = new JSONObject();

        // object[0] must be a String holding the ID: an empty array throws
        // ArrayIndexOutOfBoundsException and any other type throws ClassCastException. The body
        // becomes {"filters":{"recoveryInstanceIDs":[id]}}.
        filterObject.put("recoveryInstanceIDs", new String[]{(String) object[0]});
        payload.put("filters", filterObject);

        APIRequests apiRequests =  new APIRequests(this.getServiceName(), "POST" , this.getGetApiUri(), headers, queryParameters, this.getGetApiUri());

        // The payload is passed as a JSONObject, which is the form the JSONObject branch of
        // checkIfRecoveryInstanceIsDeleted inspects.
        apiRequests.setPayload(payload);
        apiRequests.setResponseType(this.getResponseType());
        apiRequests.setRequestHeaders(headers);

        return apiRequests;
    }

    /**
     * Returns true only when the response holds an empty items array and the payload filters by
     * recovery instance ID. A list call with body {"maxResults": 200} and an empty reply gives
     * false, because its payload lacks recoveryInstanceIDs, so an empty list page is not taken as
     * a deleted instance.
     */
    public static boolean checkIfRecoveryInstanceIsDeleted(Object payload, String response) {
        if (payload == null || response == null) return false;

        // Both the spaced, pretty-printed form and the compact form are matched as plain text; any
        // other response returns false before the payload is examined.
        if (!(response.contains("\"items\" : [ ]") || response.contains("\"items\":[]"))) return false;

        if (payload instanceof JSONObject) {
            JSONObject payloadObj = ((JSONObject) payload).optJSONObject("filters");
            return payloadObj != null && payloadObj.has("recoveryInstanceIDs");
        }

        // A payload already serialized to text counts when the key recoveryInstanceIDs appears
        // anywhere in it.
        if (payload instanceof String) return ((String) payload).contains("recoveryInstanceIDs");

        return false;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Every account type, including null, is accepted.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties monitorProperties) {
        return null;
    }
}
