/*
 * Describes how the monitor discovers and polls DRS source servers. The list and Get requests are
 * POSTs to DescribeSourceServers, and the Get request filters on one source server ID whose first
 * returned item feeds the configuration paths. Beyond that, two scalar calls
 * (GetReplicationConfiguration and GetLaunchConfiguration) each send the resource's ID as
 * sourceServerID and read their own root-level paths. One table lists the recovery instances
 * filtered by this source server from DescribeRecoveryInstances. The constructor runs the scalar
 * and tabular builders once and stores their results in the inherited collections.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONObject;

public class AWSDRSSourceServerConstants extends AmazonAPIConstants {

    public AWSDRSSourceServerConstants(){
        this.serviceName = "drs";
        this.useGlobalRegion = false;
        this.listAPIURI = "/DescribeSourceServers";
        this.getAPIURI = this.listAPIURI;
        // The Get parameters are the primary argument and the name AWSDRSSourceServerID, which the
        // @Argument header below fills from $.sourceServerID; the Get builder reads the ID as
        // object[0].
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"AWSDRSSourceServerID"};
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // List responses are split per element of items, so the header paths below are relative to
        // one source server object.
        this.xmlNodeName = "$.items[*]";
        this.responseType = "application/json";
        this.stateMetricValues = new String[]{"",""};
        // Configuration paths start at $.items[0] because the Get request returns the single
        // filtered server first; the second string names the routine applied to the raw value.
        this.configurationMetrics.put("LastLaunchType", new String[]{"$.items[0].lifeCycle.lastLaunch.initiated.type",""});
        this.configurationMetrics.put("LastLaunchJobID", new String[]{"$.items[0].lifeCycle.lastLaunch.initiated.jobID",""});
        this.configurationMetrics.put("LastLaunchResult", new String[]{"$.items[0].lifeCycle.lastLaunch.status",""});
        this.configurationMetrics.put("LastLaunchApiCallDateTime", new String[]{"$.items[0].lifeCycle.lastLaunch.initiated.apiCallDateTime","convertZuluToLocalDate"});
        this.configurationMetrics.put("RecoveryInstanceId", new String[]{"$.items[0].recoveryInstanceId",""});
        this.configurationMetrics.put("HostName", new String[]{"$.items[0].sourceProperties.identificationHints.hostname",""});
        this.configurationMetrics.put("AgentVersion", new String[]{"$.items[0].agentVersion",""});
        this.configurationMetrics.put("AddedToServiceDateTime", new String[]{"$.items[0].lifeCycle.addedToServiceDateTime","convertZuluToLocalDate"});
        // LastUpdatedDateTime is read from lifeCycle.lastSeenByServiceDateTime, not from a field
        // of its own name.
        this.configurationMetrics.put("LastUpdatedDateTime", new String[]{"$.items[0].lifeCycle.lastSeenByServiceDateTime","convertZuluToLocalDate"});
        this.configurationMetrics.put("ReplicationDirection", new String[]{"$.items[0].replicationDirection",""});
        // This is the only configuration metric here that passes through trimStringToColumnLimit.
        this.configurationMetrics.put("DataReplicationError", new String[]{"$.items[0].dataReplicationInfo.dataReplicationError.error","trimStringToColumnLimit"});
        this.configurationMetrics.put("DataReplicationState", new String[]{"$.items[0].dataReplicationInfo.dataReplicationState",""});
        this.configurationMetrics.put("OriginAvailabilityZone", new String[]{"$.items[0].sourceCloudProperties.originAvailabilityZone",""});
        this.configurationMetrics.put("StagingAvailabilityZone", new String[]{"$.items[0].dataReplicationInfo.stagingAvailabilityZone",""});
        // The [*] path gathers the value from each replicated disk, so a server with three disks
        // gives three numbers to sumAndConvertBytes.
        this.configurationMetrics.put("ReplicatedStorageBytes", new String[]{"$.items[0].dataReplicationInfo.replicatedDisks[*].replicatedStorageBytes","sumAndConvertBytes"});
        this.configurationMetrics.put("TotalStorageBytes", new String[]{"$.items[0].dataReplicationInfo.replicatedDisks[*].totalStorageBytes","sumAndConvertBytes"});

        this.monitorCONFHeaders.put("Resource Name",new Object[]{"$.sourceServerID", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("Display Name",new Object[]{"$.sourceServerID",AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-AWSDRSSourceServerARN",new Object[]{"$.arn",AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-AWSDRSSourceServerID",new Object[]{"$.sourceServerID",AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION",AmazonCustomTypes.REGION});

        // Maps the pagination parameter nextToken to the path of the next token in each list
        // response.
        this.paginationDetails.put("nextToken", "$.nextToken");

        // Each scalar API is built once here and added in order: replication configuration first,
        // then launch configuration.
        this.additionalScalarAPIs.add(getReplicationConfiguration());
        this.additionalScalarAPIs.add(getLaunchConfiguration());

        this.tabularMetrics.put("RecoveryInstanceDetails", getRecoveryInstanceDetails());
    }

    /**
     * Builds the POST to GetReplicationConfiguration. Its metric paths start at the response root,
     * with no items array. Boolean fields go through setYesNoForBoolean, and the security group ID
     * list goes through listToCommaSeparatedString.
     */
    private AmazonScalarAPIConstants getReplicationConfiguration(){

        // A HashMap keeps no insertion order, and nothing in this builder relies on one, unlike
        // the table config below, whose headers come from its map's key order.
        Map<String, String[]> metricsConfig = new HashMap<>();

        metricsConfig.put("StagingAreaSubnetId", new String[]{"$.stagingAreaSubnetId", ""});
        metricsConfig.put("EbsEncryption", new String[]{"$.ebsEncryption", ""});
        metricsConfig.put("ReplicationServerInstanceType", new String[]{"$.replicationServerInstanceType", ""});
        metricsConfig.put("DefaultLargeStagingDiskType", new String[]{"$.defaultLargeStagingDiskType", ""});
        metricsConfig.put("AutoReplicateNewDisks", new String[]{"$.autoReplicateNewDisks","setYesNoForBoolean"});
        metricsConfig.put("UseDedicatedReplicationServer", new String[]{"$.useDedicatedReplicationServer","setYesNoForBoolean"});
        metricsConfig.put("AssociateDefaultSecurityGroup", new String[]{"$.associateDefaultSecurityGroup", "setYesNoForBoolean"});
        metricsConfig.put("ReplicationServersSecurityGroupsIDs", new String[]{"$.replicationServersSecurityGroupsIDs", "listToCommaSeparatedString"});
        metricsConfig.put("DataPlaneRouting", new String[]{"$.dataPlaneRouting", ""});
        metricsConfig.put("BandwidthThrottling", new String[]{"$.bandwidthThrottling", ""});
        metricsConfig.put("CreatePublicIP", new String[]{"$.createPublicIP","setYesNoForBoolean"});

        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/json");

        AmazonScalarAPIConstants replicationConfigurationAPI = new AmazonScalarAPIConstants();
        replicationConfigurationAPI.setServiceName("drs");
        replicationConfigurationAPI.setApiURI("/GetReplicationConfiguration");
        replicationConfigurationAPI.setHttpMethod("POST");
        replicationConfigurationAPI.setApiHeaders(headers);
        // The payload is built per call from the data holder, so each resource sends
        // {"sourceServerID": its resourcename property}. If that property is absent, getProperty
        // returns null and JSONObject.put with null removes the key, leaving an empty body.
        replicationConfigurationAPI.setPayloadBiFunction((metricsConfig1, dataHolder) ->{
            JSONObject payload = new JSONObject();
            payload.put("sourceServerID", dataHolder.getProperty("resourcename"));
            return payload;
        } );
        replicationConfigurationAPI.setMetricsConfig(metricsConfig);
        return replicationConfigurationAPI;
    }

    /**
     * Builds the GetLaunchConfiguration call in the same way and with the same per-resource
     * sourceServerID payload; only the URI and metric paths differ, and the licensing and
     * launchIntoInstanceProperties paths reach one level into nested objects.
     */
    private AmazonScalarAPIConstants getLaunchConfiguration(){

        Map<String, String[]> metricsConfig = new HashMap<>();

        metricsConfig.put("TargetInstanceTypeRightSizingMethod", new String[]{"$.targetInstanceTypeRightSizingMethod", ""});
        metricsConfig.put("CopyPrivateIp", new String[]{"$.copyPrivateIp", "setYesNoForBoolean"});
        metricsConfig.put("CopyTags", new String[]{"$.copyTags", "setYesNoForBoolean"});
        // The metric LaunchIntoEC2InstanceID is filled from launchIntoInstanceProperties, as the path
        // shows.
        metricsConfig.put("LaunchIntoEC2InstanceID", new String[]{"$.launchIntoInstanceProperties.launchIntoEC2InstanceID", ""});
        metricsConfig.put("OsByol", new String[]{"$.licensing.osByol", "setYesNoForBoolean"});

        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/json");

        AmazonScalarAPIConstants launchConfigurationAPI = new AmazonScalarAPIConstants();
        launchConfigurationAPI.setServiceName("drs");
        launchConfigurationAPI.setApiURI("/GetLaunchConfiguration");
        launchConfigurationAPI.setHttpMethod("POST");
        launchConfigurationAPI.setApiHeaders(headers);
        launchConfigurationAPI.setPayloadBiFunction((metricsConfig1, dataHolder) ->{
            JSONObject payload = new JSONObject();
            payload.put("sourceServerID", dataHolder.getProperty("resourcename"));
            return payload;
        } );
        launchConfigurationAPI.setMetricsConfig(metricsConfig);
        return launchConfigurationAPI;
    }

    public APIRequests getAPIRequestObjectForListAPI() {

        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/json");

        // The list body requests at most 200 servers per page, and the nextToken mapping covers
        // any further pages.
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

        // object[0] must be a String holding the source server ID; an empty array or a non-String
        // element throws before any request is built.
        filterObject.put("sourceServerIDs", new String[]{(String) object[0]});
        payload.put("filters", filterObject);

        APIRequests apiRequests =  new APIRequests(this.getServiceName(), "POST" , this.getGetApiUri(), headers, queryParameters, this.getGetApiUri());

        // The body is passed as text; checkIfSourceServerIsDeleted accepts either a String or a
        // JSONObject payload.
        apiRequests.setPayload(payload.toString());
        apiRequests.setResponseType(this.getResponseType());
        apiRequests.setRequestHeaders(headers);

        return apiRequests;
    }

    /**
     * Describes a table of the recovery instances for this source server, fetched by POSTing to
     * DescribeRecoveryInstances with a sourceServerIDs filter and reading one row per element of
     * items.
     */
    private AmazonTabularAPIConstants getRecoveryInstanceDetails(){
        // LinkedHashMap keeps insertion order, which becomes the column order of tableHeaders:
        // RecoveryInstanceID, EC2InstanceID, EC2InstanceState, FailbackState.
        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();

        tableValuesConfig.put("RecoveryInstanceID", new String[]{"$.recoveryInstanceID",""});
        tableValuesConfig.put("EC2InstanceID", new String[]{"$.ec2InstanceID",""});
        tableValuesConfig.put("EC2InstanceState", new String[]{"$.ec2InstanceState",""});
        tableValuesConfig.put("FailbackState", new String[]{"$.failback.state",""});

        Set<String> tableHeaders = new LinkedHashSet<>( tableValuesConfig.keySet());

        SortedMap<String, String> headersForListAPI = new TreeMap<>();
        headersForListAPI.put("Content-Type", "application/json");

        // For each call, builds {"filters":{"sourceServerIDs":[resourcename]}} from the data
        // holder, so each table lists only the calling server's recovery instances.
        BiFunction<Map<String, String>, Properties, Object> payloadBiFunction = (metricsConfig, dataHolder) -> {
            JSONObject payload = new JSONObject();
            payload.put("filters", new JSONObject().put("sourceServerIDs", new String[]{dataHolder.getProperty("resourcename")}));
            return payload;
        };

        AmazonTabularAPIConstants tabularAPIConstants = new AmazonTabularAPIConstants();
        tabularAPIConstants.setListAPIServiceName(this.serviceName);
        tabularAPIConstants.setListAPIURI("/DescribeRecoveryInstances");
        tabularAPIConstants.setListAPIMethodName("POST");
        tabularAPIConstants.setListAPIResponseType("application/json");
        tabularAPIConstants.setHeadersForListAPI(headersForListAPI);
        tabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        tabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        tabularAPIConstants.setSourceNodeName("$.items[*]");
        tabularAPIConstants.setPayloadBiFunction(payloadBiFunction);
        tabularAPIConstants.setTableValuesConfig(tableValuesConfig);
        tabularAPIConstants.setTableHeaders(tableHeaders);
        // The primary column names one of the tableValuesConfig keys above, so renaming that key
        // means changing this line too.
        tabularAPIConstants.setPrimaryColumn("RecoveryInstanceID");
        tabularAPIConstants.fetchCloudWatchData(false);
        // Paging reads the next token from $.nextToken and uses the parameter name nextToken, with
        // the mode ReplaceInPayload set just below.
        tabularAPIConstants.setPaginationParamName("nextToken");
        tabularAPIConstants.setPaginationValueXPath("$.nextToken");
        tabularAPIConstants.setPaginationDetails("ReplaceInPayload");
        // At most 500 records are kept for this table.
        tabularAPIConstants.setMaxTableRecords(500);
        return tabularAPIConstants;
    }

    /**
     * Returns true only when the response holds an empty items array and the payload filters by
     * source server ID. The list body {"maxResults": 200} has no sourceServerIDs, so an empty list
     * page gives false.
     */
    public static boolean checkIfSourceServerIsDeleted(Object payload, String response) {
        if (payload == null || response == null) return false;

        // Both the spaced and the compact spellings of an empty items array are matched as text;
        // any other response returns false before the payload is checked.
        if (!(response.contains("\"items\" : [ ]") || response.contains("\"items\":[]"))) return false;

        if (payload instanceof JSONObject) {
            JSONObject payloadObj = ((JSONObject) payload).optJSONObject("filters");
            return payloadObj != null && payloadObj.has("sourceServerIDs");
        }

        // The String form that getAPIRequestObjectForGetAPI produces is matched by substring on
        // sourceServerIDs.
        if (payload instanceof String) return ((String) payload).contains("sourceServerIDs");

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
