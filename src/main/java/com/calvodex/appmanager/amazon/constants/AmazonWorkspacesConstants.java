/*
 * Describes how Amazon WorkSpaces desktops are found and monitored, by filling the inherited
 * AmazonAPIConstants fields in the constructor. Each call is a POST to "/" with a JSON body, and
 * the operation is chosen by the x-amz-target header. A list call with an empty body finds every
 * workspace, and a get call filtered to one WorkspaceId reads its configuration. Two scalar calls
 * then add connection and directory details, and two tables add bundles and IP groups. The
 * directory payload reads the DirectoryId configuration value, and the IP group payload reads the
 * DirIpGroups value that the directory call extracts, so those values have to be gathered before
 * the calls that use them.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonWorkspacesConstants extends AmazonAPIConstants {

	/**
	 * Each map entry pairs a metric name with a JSON path and a second element naming a
	 * conversion, such as setEnabledDisabledForBoolean or getJSONArrayElements, or empty for the
	 * raw value.
	 */
	public AmazonWorkspacesConstants() {
		serviceName = "workspaces";
		useGlobalRegion = false;

		getAPIURI = "/";
		listAPIURI = "/";
		// The get call is keyed by the monitor's primary argument under
		// AmazonWorkspacesIdentifier, the same argument that monitorCONFHeaders fills from
		// WorkspaceId.
		getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonWorkspacesIdentifier"};
		
		listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		// Each element of the Workspaces array in the list response becomes one discovered
		// resource.
		xmlNodeName = "$.Workspaces[*]";
		responseType = "application/x-amz-json-1.1";
		// Pairs the State metric with the value AVAILABLE.
		stateMetricValues = new String[]{"State", "AVAILABLE"};

		// Index 0 is enough here because the get payload asks for exactly one WorkspaceId.
		configurationMetrics.put("UserName", new String[] {"$.Workspaces[0].UserName", ""});
		configurationMetrics.put("State", new String[] {"$.Workspaces[0].State", ""});
		configurationMetrics.put("WorkspaceIP", new String[] {"$.Workspaces[0].IpAddress", ""});
		configurationMetrics.put("DirectoryId", new String[] {"$.Workspaces[0].DirectoryId", ""});
		configurationMetrics.put("BundleId", new String[] {"$.Workspaces[0].BundleId", ""});
		configurationMetrics.put("ComputerName", new String[] {"$.Workspaces[0].ComputerName", ""});
		configurationMetrics.put("ComputeType", new String[] {"$.Workspaces[0].WorkspaceProperties.ComputeTypeName", ""});
		configurationMetrics.put("RunningMode", new String[] {"$.Workspaces[0].WorkspaceProperties.RunningMode", ""});
		configurationMetrics.put("RootVolumeSize", new String[] {"$.Workspaces[0].WorkspaceProperties.RootVolumeSizeGib", ""});
		configurationMetrics.put("UserVolumeSize", new String[] {"$.Workspaces[0].WorkspaceProperties.UserVolumeSizeGib", ""});
		configurationMetrics.put("RootEncryption", new String[] {"$.Workspaces[0].RootVolumeEncryptionEnabled", "setEnabledDisabledForBoolean"});
		configurationMetrics.put("UserEncryption", new String[] {"$.Workspaces[0].UserVolumeEncryptionEnabled", "setEnabledDisabledForBoolean"});
		configurationMetrics.put("AutoStopTime", new String[] {"$.Workspaces[0].WorkspaceProperties.RunningModeAutoStopTimeoutInMinutes", ""});
		configurationMetrics.put("EncryptionKey", new String[] {"$.Workspaces[0].VolumeEncryptionKey", ""});
		configurationMetrics.put("Protocols", new String[] {"$.Workspaces[0].WorkspaceProperties.Protocols", "getJSONArrayElements"});
		configurationMetrics.put("OperatingSystemName", new String[] {"$.Workspaces[0].WorkspaceProperties.OperatingSystemName", ""});
		
		monitorCONFHeaders.put("Resource Name", new Object[] {"WorkspaceId", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("Display Name", new Object[] {"WorkspaceId", AmazonCustomTypes.JSON_PATH});
		// Resource name, display name and identifier argument all take the same WorkspaceId of the
		// listed element, so a workspace is named by its id.
		monitorCONFHeaders.put("@Argument-AmazonWorkspacesIdentifier", new Object[] {"WorkspaceId", AmazonCustomTypes.JSON_PATH});	
		monitorCONFHeaders.put("@Argument-REGION", new Object[] {"REGION", AmazonCustomTypes.REGION});
		
		// The list call is paged by reading NextToken from each response.
		paginationDetails.put("NextToken", "$.NextToken");
		
		// Registers the extra scalar calls and the tabular metrics that supplement the
		// DescribeWorkspaces data.
		additionalScalarAPIs.add(describeWorkspacesConnectionStatus());
		additionalScalarAPIs.add(describeWorkspaceDirectories());
		tabularMetrics.put("Bundles", getBundleTabularData());
		tabularMetrics.put("IpGroups", getIpGroupTabularData());
	}
	
	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	@Override
	public String getDefaultRegion(Properties monitor) {
		return null;
	}

	/**
	 * Sends DescribeWorkspaces with an empty JSON body, so the request is not filtered by id.
	 */
	public APIRequests getAPIRequestObjectForListAPI() {
		APIRequests requestObject = new APIRequests(getServiceName(),"POST", getListApiUri(), getMonitorHeaders(), queryParameters, getListApiUri());
		requestObject.setResponseType(getResponseType());
		requestObject.setPayload(new JSONObject());
		return requestObject;
	}

	/**
	 * Builds the same DescribeWorkspaces request but with a body like {"WorkspaceIds":["ws-1"]}
	 * when selectionValue[0] is "ws-1"; only the first selection value is used.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] selectionValue) {
		APIRequests requestObject = new APIRequests(getServiceName(),"POST", getGetApiUri(), getMonitorHeaders(), queryParameters, getGetApiUri());
		requestObject.setResponseType(getResponseType());
		
		JSONObject payload = new JSONObject();
		JSONArray workspaceIds = new JSONArray();
		workspaceIds.put(selectionValue[0]);
		payload.put("WorkspaceIds", workspaceIds);
		
		requestObject.setPayload(payload);
		return requestObject;
	}
	
	/**
	 * A new map is built per call, and it always targets DescribeWorkspaces, which serves both the
	 * list and the get requests.
	 */
	private static SortedMap<String, String> getMonitorHeaders() {
		SortedMap<String, String> headerMap = new TreeMap<String, String>();
		headerMap.put("Content-Type", "application/x-amz-json-1.1");
		headerMap.put("x-amz-target", "WorkspacesService.DescribeWorkspaces");
		return headerMap;
	}
	
	/**
	 * Builds the scalar call for DescribeWorkspacesConnectionStatus; its payload takes the
	 * workspace id from the monitor property AmazonWorkspacesIdentifier, not from configuration
	 * values.
	 */
	private AmazonScalarAPIConstants describeWorkspacesConnectionStatus() {
		
		Map<String, String[]> metricsConfig = new HashMap<String, String[]>();
		metricsConfig.put("ConnectionState", new String[] {"$.WorkspacesConnectionStatus[0].ConnectionState", ""});
		// Both timestamps go through convertJsTimestampToDate before being stored.
		metricsConfig.put("LastStateCheck", new String[] {"$.WorkspacesConnectionStatus[0].ConnectionStateCheckTimestamp", "convertJsTimestampToDate"});
		metricsConfig.put("UserLastActive", new String[] {"$.WorkspacesConnectionStatus[0].LastKnownUserConnectionTimestamp", "convertJsTimestampToDate"});
		
	
		SortedMap<String, String> headerMap = new TreeMap<String, String>();
		headerMap.put("Content-Type", "application/x-amz-json-1.1");
		headerMap.put("x-amz-target", "WorkspacesService.DescribeWorkspacesConnectionStatus");
		
		AmazonScalarAPIConstants amazonAPIConstants = new AmazonScalarAPIConstants();
		amazonAPIConstants.setServiceName("workspaces");
		amazonAPIConstants.setApiURI("/");
		amazonAPIConstants.setHttpMethod("POST");
		amazonAPIConstants.setApiHeaders(headerMap);
		// The builder returns the payload as a JSON string.
		amazonAPIConstants.setPayloadBiFunction((configAttribute, monitor) -> {
			JSONObject payload = new JSONObject();
			JSONArray connectionStatusIds = new JSONArray();
			connectionStatusIds.put(monitor.getProperty("AmazonWorkspacesIdentifier"));
			payload.put("WorkspaceIds", connectionStatusIds);
			return payload.toString();
		});
		amazonAPIConstants.setMetricsConfig(metricsConfig);
		return amazonAPIConstants;
	}
	
	/**
	 * Builds the scalar call for DescribeWorkspaceDirectories, reading the first directory in the
	 * response.
	 */
	private AmazonScalarAPIConstants describeWorkspaceDirectories() {
		
		Map<String, String[]> metricsConfig = new HashMap<String, String[]>();
		metricsConfig.put("DirId", new String[] {"$.Directories[0].DirectoryId", ""});
		metricsConfig.put("DirName", new String[] {"$.Directories[0].DirectoryName", ""});
		metricsConfig.put("DirState", new String[] {"$.Directories[0].State", ""});
		metricsConfig.put("DirType", new String[] {"$.Directories[0].DirectoryType", ""});
		metricsConfig.put("DirRegistrationCode", new String[] {"$.Directories[0].RegistrationCode", ""});
		metricsConfig.put("DirDNSAddress", new String[] {"$.Directories[0].DnsIpAddresses", "getJSONArrayElements"});
		metricsConfig.put("DirSubnetIds", new String[] {"$.Directories[0].SubnetIds", "getJSONArrayElements"});
		metricsConfig.put("DirSecurityGroupId", new String[] {"$.Directories[0].WorkspaceSecurityGroupId", ""});
		metricsConfig.put("DirDefaultOU", new String[] {"$.Directories[0].WorkspaceCreationProperties.DefaultOu", ""});
		metricsConfig.put("DirInternetAccess", new String[] {"$.Directories[0].WorkspaceCreationProperties.EnableInternetAccess", "setEnabledDisabledForBoolean"});
		metricsConfig.put("DirWorkDocs", new String[] {"$.Directories[0].WorkspaceCreationProperties.EnableWorkDocs", "setEnabledDisabledForBoolean"});
		metricsConfig.put("DirLocalAdmin", new String[] {"$.Directories[0].WorkspaceCreationProperties.UserEnabledAsLocalAdministrator", "setEnabledDisabledForBoolean"});
		metricsConfig.put("DirIamRoleId", new String[] {"$.Directories[0].IamRoleId", ""});
		// This comma-joined list is what the IP group table's payload builder and skip check later
		// read as DirIpGroups.
		metricsConfig.put("DirIpGroups", new String[] {"$.Directories[0].ipGroupIds", "getJSONArrayElements"});
		metricsConfig.put("DirTenancy", new String[] {"$.Directories[0].Tenancy", ""});
	
		SortedMap<String, String> headerMap = new TreeMap<String, String>();
		headerMap.put("Content-Type", "application/x-amz-json-1.1");
		headerMap.put("x-amz-target", "WorkspacesService.DescribeWorkspaceDirectories");
		
		AmazonScalarAPIConstants amazonAPIConstants = new AmazonScalarAPIConstants();
		amazonAPIConstants.setServiceName("workspaces");
		amazonAPIConstants.setApiURI("/");
		amazonAPIConstants.setHttpMethod("POST");
		amazonAPIConstants.setApiHeaders(headerMap);
		// The directory id comes from configAttribute, the DirectoryId key that
		// configurationMetrics fills from the workspace; if it is absent, null is placed in the
		// array.
		amazonAPIConstants.setPayloadBiFunction((configAttribute, monitor) -> {
			JSONObject payload = new JSONObject();
			JSONArray directoryId = new JSONArray();
			directoryId.put(configAttribute.get("DirectoryId"));
			payload.put("DirectoryIds", directoryId);
			return payload.toString();
		});
		amazonAPIConstants.setMetricsConfig(metricsConfig);
		return amazonAPIConstants;
	}

    /**
     * Builds the Bundles table from DescribeWorkspaceBundles, one row per element of Bundles in
     * the response.
     */
    private AmazonTabularAPIConstants getBundleTabularData() {
		
		// LinkedHashMap keeps insertion order, so the table headers taken from keySet follow the
		// order written here.
		Map<String, String[]> bundleHeaderValues = new LinkedHashMap<String, String[]>();
		bundleHeaderValues.put("WsBundleId", new String[] {"$.BundleId", ""});
		bundleHeaderValues.put("WsBundleName", new String[] {"$.Name", ""});
		bundleHeaderValues.put("WsBundleOwner", new String[] {"$.Owner", ""});
		// Descriptions are passed through trimStringToColumnLimit, the conversion name used for
		// long text columns.
		bundleHeaderValues.put("WsBundleDescription", new String[] {"$.Description", "trimStringToColumnLimit"});
		bundleHeaderValues.put("WsBundleRootStorage", new String[] {"$.RootStorage.Capacity", ""});
		bundleHeaderValues.put("WsBundleUserStorage", new String[] {"$.UserStorage.Capacity", ""});
		bundleHeaderValues.put("WsBundleComputeType", new String[] {"$.ComputeType.Name", ""});
		bundleHeaderValues.put("WsBundleState", new String[] {"$.State", ""});
		
		SortedMap<String, String> headerMap = new TreeMap<String, String>();
		headerMap.put("Content-Type", "application/x-amz-json-1.1");
		headerMap.put("x-amz-target", "WorkspacesService.DescribeWorkspaceBundles");
		
		// Asks only for the workspace's BundleId from configuration values; this builder returns
		// the JSONObject itself, unlike the scalar builders, which return its string form.
		BiFunction<Map<String, String>, Properties, Object> bundleRequestPayload = (configAttribute, monitorDetails) -> {
			JSONObject payload = new JSONObject();
			JSONArray bundleIds = new JSONArray();
			bundleIds.put(configAttribute.get("BundleId"));
			payload.put("BundleIds", bundleIds);
			return payload;
		};

		AmazonTabularAPIConstants constants = new AmazonTabularAPIConstants();
		constants.setSource(AmazonCustomTypes.LIST_API);
		constants.setListAPIURI("/");
		constants.setListAPIServiceName("workspaces");
		constants.setListAPIMethodName("POST");
		constants.setSourceNodeName("$.Bundles[*]");
		constants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		constants.setHeadersForListAPI(headerMap);
		constants.setPayloadBiFunction(bundleRequestPayload);
		constants.setListAPIResponseType("application/x-amz-json-1.1");
		constants.setTableValuesConfig(bundleHeaderValues);
		constants.setTableHeaders(bundleHeaderValues.keySet());
		// Rows are identified by bundle id.
		constants.setPrimaryColumn("WsBundleId");
		constants.setPaginationParamName("NextToken");
		constants.setPaginationValueXPath("$.NextToken");
		// Paging reads NextToken from each response and uses the ReplaceInPayload mode, so the
		// token goes into the request body rather than the URI.
		constants.setPaginationDetails("ReplaceInPayload");
		return constants;
	}
    
    /**
     * Builds the IpGroups table from DescribeIpGroups, one row per element of Result in the
     * response.
     */
    private AmazonTabularAPIConstants getIpGroupTabularData() {
		
		Map<String, String[]> ipGroupHeaderValues = new LinkedHashMap<String, String[]>();
		ipGroupHeaderValues.put("WsIpGroupId", new String[] {"$.groupId", ""});
		ipGroupHeaderValues.put("WsIpGroupName", new String[] {"$.groupName", "trimStringToColumnLimit"});
		ipGroupHeaderValues.put("WsIpGroupDesc", new String[] {"$.groupDesc", "trimStringToColumnLimit"});
		// The length() path function gives the number of rules rather than the rules themselves.
		ipGroupHeaderValues.put("WsIpRulesCount", new String[] {"$.userRules.length()", ""});
		// The wildcard path gathers the ipRule of every user rule, and getJSONArrayElements joins
		// them into one value.
		ipGroupHeaderValues.put("WsIpRules", new String[] {"$.userRules[*].ipRule", "getJSONArrayElements"});
		
		SortedMap<String, String> headerMap = new TreeMap<String, String>();
		headerMap.put("Content-Type", "application/x-amz-json-1.1");
		headerMap.put("x-amz-target", "WorkspacesService.DescribeIpGroups");
		
		// Splits the comma-joined DirIpGroups value into trimmed ids, so "g-1, g-2" becomes
		// ["g-1","g-2"]; when the value is null or empty, the body is {} with no GroupIds key.
		BiFunction<Map<String, String>, Properties, Object> ipGroupRequestPayload = (configAttribute, monitorDetails) -> {
			JSONObject payload = new JSONObject();
			String ips = configAttribute.get("DirIpGroups");
			if(ips!=null && !ips.isEmpty()) {
				JSONArray ipIds = new JSONArray();
				for(String ip : ips.split(",")) {
					ipIds.put(ip.trim());
				}
				payload.put("GroupIds", ipIds);
			}
			return payload;
		};

		AmazonTabularAPIConstants constants = new AmazonTabularAPIConstants();
		constants.setSource(AmazonCustomTypes.LIST_API);
		constants.setListAPIURI("/");
		constants.setListAPIServiceName("workspaces");
		constants.setListAPIMethodName("POST");
		constants.setSourceNodeName("$.Result[*]");
		constants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		constants.setHeadersForListAPI(headerMap);
		constants.setPayloadBiFunction(ipGroupRequestPayload);
		constants.setPaginationParamName("NextToken");
	    constants.setPaginationValueXPath("$.NextToken");
	    constants.setPaginationDetails("ReplaceInPayload");
		constants.setListAPIResponseType("application/x-amz-json-1.1");
		constants.setTableValuesConfig(ipGroupHeaderValues);
		constants.setTableHeaders(ipGroupHeaderValues.keySet());
		constants.setPrimaryColumn("WsIpGroupId");
		// Decides whether to skip the table: the second element of a two-element array must be the
		// configuration map, and the table is skipped when DirIpGroups is null, empty or "N.D". A
		// null array, a wrong length or any exception returns false, so the call goes ahead.
		constants.setSkipTabularAPIData(object -> {
			try {
				if(object == null || object.length != 2) {
					return false;
				}				
				@SuppressWarnings("unchecked")
				Map<String, String> configData = (Map<String, String>) object[1];
				String ipGroups = configData.get("DirIpGroups");
				return ipGroups==null || ipGroups.isEmpty() || "N.D".equals(ipGroups);
			}catch(Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AWSStepFunctionConstants::skipTabularAPIData::Error"+e.getMessage());
				return false;	
			}
		});
		return constants;
	}
	
	/**
	 * Returns true only for a request whose payload text contains WorkspaceIds and whose response
	 * contains "Workspaces":[] exactly, with no space before the bracket. For example,
	 * {"WorkspaceIds":["ws-1"]} with the response {"Workspaces":[]} gives true, while a list
	 * request with an empty payload always gives false.
	 */
	public static boolean checkIfWorkspaceIsDeleted(Object payload, String xmlResponse) {
		return payload != null && payload.toString().contains("WorkspaceIds") && xmlResponse != null && xmlResponse.contains("\"Workspaces\":[]");
	}
}
