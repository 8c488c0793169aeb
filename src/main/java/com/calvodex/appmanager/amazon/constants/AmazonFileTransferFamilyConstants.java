/*
 * Builds the request and parsing settings for monitoring AWS Transfer Family servers through JSON
 * POST requests to "/", with the operation named in an x-amz-target header of the form
 * TransferService.<operation>. Listing calls ListServers with an empty body and reads each entry
 * under Servers. The get request sends one ServerId to DescribeServer, and every configuration
 * path reads from the single Server object of that reply. The ServerId configuration metric then
 * feeds the body of the ListUsers request behind the UserDetails table.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONObject;

public class AmazonFileTransferFamilyConstants extends AmazonAPIConstants {

    /**
     * Follows the same pattern as the other Amazon constants classes; xmlNodeName is a JSON path
     * into the ListServers reply.
     */
    public AmazonFileTransferFamilyConstants() {
        this.serviceName = "transfer";
        this.useGlobalRegion = false;
        this.getAPIURI = "/";
        this.listAPIURI = "/";
        this.getAPIParams = new Object[]{AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        this.xmlNodeName = "$.Servers[*]";
        this.responseType = "application/json";

        // Server is available only when the state is ONLINE
        stateMetricValues = new String[]{"State", "ONLINE"};

        // Configuration Metrics
        this.configurationMetrics.put("SubnetIds", new String[]{"$.Server.EndpointDetails.SubnetIds", "getJSONArrayElements"});
        this.configurationMetrics.put("State", new String[]{"$.Server.State", ""});
        // AddressAllocationIds, SubnetIds and Protocols are JSON arrays, which is why they carry
        // getJSONArrayElements instead of an empty string.
        this.configurationMetrics.put("AddressAllocationIds", new String[]{"$.Server.EndpointDetails.AddressAllocationIds", "getJSONArrayElements"});
        this.configurationMetrics.put("EndpointType", new String[]{"$.Server.EndpointType", ""});
        this.configurationMetrics.put("VpcEndpointId", new String[]{"$.Server.EndpointDetails.VpcEndpointId", ""});
        this.configurationMetrics.put("Domain", new String[]{"$.Server.Domain", ""});
        this.configurationMetrics.put("IdentityProviderType", new String[]{"$.Server.IdentityProviderType", ""});
        this.configurationMetrics.put("UserCount", new String[]{"$.Server.UserCount", ""});
        this.configurationMetrics.put("VpcId", new String[]{"$.Server.EndpointDetails.VpcId", ""});
        // The logging role is an ARN; the same getRoleNameFromUserARN step is used for workflow
        // execution roles and the user Role column.
        this.configurationMetrics.put("LoggingRole", new String[]{"$.Server.LoggingRole", "getRoleNameFromUserARN"});
        this.configurationMetrics.put("Protocols", new String[]{"$.Server.Protocols", "getJSONArrayElements"});

        // On Partial Upload Workflow Details
        this.configurationMetrics.put("OnPartialUploadWorkflowID", new String[]{"$.Server.WorkflowDetails.OnPartialUpload[0].WorkflowId", ""});
        // The index [0] reads only the first workflow entry of each list, so any further entries
        // are not collected.
        this.configurationMetrics.put("OnPartialUploadExecutionRole", new String[]{"$.Server.WorkflowDetails.OnPartialUpload[0].ExecutionRole", "getRoleNameFromUserARN"});

        // On Upload Workflow Details
        this.configurationMetrics.put("OnUploadWorkflowID", new String[]{"$.Server.WorkflowDetails.OnUpload[0].WorkflowId", ""});
        this.configurationMetrics.put("OnUploadExecutionRole", new String[]{"$.Server.WorkflowDetails.OnUpload[0].ExecutionRole", "getRoleNameFromUserARN"});
        // Keep this key: the ListUsers payload reads ServerId from the configuration map by this
        // name.
        this.configurationMetrics.put("ServerId", new String[]{"$.Server.ServerId", ""});

        // monitor.conf headers
        monitorCONFHeaders.put("Resource Name", new Object[]{"Arn", AmazonCustomTypes.JSON_PATH});
        // The display name is the server id, while both the resource name and the ARN argument
        // come from the Arn field.
        monitorCONFHeaders.put("Display Name", new Object[]{"ServerId", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonFileTransferFamilyARN", new Object[]{"Arn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        tabularMetrics.put("UserDetails", getUserDetails());

        paginationDetails.put("NextToken", "$.NextToken");
        // Pairs the NextToken path of the reply with the flag string "true", in the same way as
        // the FSx class.
        paginationDetails.put("ReplaceInPayload", "true");

    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Returns true for every account type, including null.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties properties) {
        // No default region is derived, whatever the properties hold.
        return null;
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // ListServers is called with an empty JSON body.
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListServers"), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] apiParams) {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeServer"), queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        JSONObject payload = new JSONObject();
        // apiParams must have a non-null first element, otherwise toString or indexing throws; the
        // body becomes {"ServerId": id}.
        String serverID = apiParams[0].toString();
        payload.put("ServerId", serverID);
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    /**
     * The TreeMap keeps keys sorted, so Content-Type comes before x-amz-target.
     */
    private static SortedMap<String, String> getMonitorHeaders(String targetMethodName) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "TransferService." + targetMethodName);
        return headers;
    }

    private static AmazonTabularAPIConstants getUserDetails() {

        Map<String, String[]> userHeaderValues = new LinkedHashMap<>();
        userHeaderValues.put("Username", new String[]{"UserName", ""});
        userHeaderValues.put("HomeDirectory", new String[]{"HomeDirectory", ""});
        userHeaderValues.put("HomeDirectoryType", new String[]{"HomeDirectoryType", ""});
        userHeaderValues.put("Role", new String[]{"Role", "getRoleNameFromUserARN"});
        userHeaderValues.put("SSHPublicKeyCount", new String[]{"SshPublicKeyCount", ""});

        // Holds the same two entries that getMonitorHeaders("ListUsers") would return.
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "TransferService.ListUsers");

        BiFunction<Map<String, String>, Properties,Object> biFunction = (configAttribute, monitorProps) -> {
            JSONObject payload = new JSONObject();
            // The server is chosen by the ServerId configuration metric, and MaxResults asks for
            // up to 1000 users in one request.
            payload.put("ServerId", configAttribute.get("ServerId"));
            payload.put("MaxResults", 1000);
            return payload;
        };

        AmazonTabularAPIConstants serverUsersData = new AmazonTabularAPIConstants();
        serverUsersData.setSource(AmazonCustomTypes.LIST_API);
        serverUsersData.setListAPIURI("/");
        serverUsersData.setListAPIServiceName("transfer");
        serverUsersData.setListAPIMethodName("POST");
        serverUsersData.setSourceNodeName("$.Users[*]");
        serverUsersData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        serverUsersData.setHeadersForListAPI(headers);
        serverUsersData.setPayloadBiFunction(biFunction);

        serverUsersData.setTableValuesConfig(userHeaderValues);
        // The key set of the LinkedHashMap keeps insertion order, so the columns appear as listed
        // above.
        serverUsersData.setTableHeaders(userHeaderValues.keySet());
        // Username identifies a row; it is one of the column keys defined above.
        serverUsersData.setPrimaryColumn("Username");
        return serverUsersData;
    }
}
