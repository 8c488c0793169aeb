package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonStorageGatewayFileSharesConstants extends AmazonAPIConstants {

	public AmazonStorageGatewayFileSharesConstants() {
		serviceName ="storagegateway";
		useGlobalRegion = false;
		
		getAPIURI = "/";
		listAPIURI = "/";
		getAPIParams = new Object[] { AmazonCustomTypes.ARN,AmazonCustomTypes.MONITOR_PROPS, "FileShareType" };
		listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		// Selects each element of FileShareInfoList in the list response; each element is one
		// share.
		xmlNodeName = "$.FileShareInfoList[*]";
		responseType = "application/x-amz-json-1.1";
		
		// The describe request carries a single ARN, so $.*[0] takes the first entry of each
		// top-level array in the response, which is that share's record.
		configurationMetrics.put("__ShareId",new String[]{"$.*[0].FileShareId","getFirstElementFromJSONArray"});
		stateMetricValues = new String[] { "State", "AVAILABLE" };
		// Paths ending in size() yield the length of a list rather than its contents, giving
		// counts of users and clients.
		configurationMetrics.put("InvalidUsersCount", new String[] { "$.*[0].InValidUserList.size()", "" });
		configurationMetrics.put("State",new String[]{"$.*[0].FileShareStatus","getFirstElementFromJSONArray"});
		configurationMetrics.put("RequesterPays",new String[]{"$.*[0].RequesterPays","setYesOrNoForBooleanFromJSONArray"});
		configurationMetrics.put("GatewayARN",new String[]{"$.*[0].GatewayARN","getFirstElementFromJSONArray"});
		configurationMetrics.put("GuessMIMETypeEnabled",new String[]{"$.*[0].GuessMIMETypeEnabled","setEnabledOrDisabledForBooleanFromJSONArray"});
		configurationMetrics.put("MountPath",new String[]{"$.*[0].Path","getFirstElementFromJSONArray"});
		configurationMetrics.put("SMBACLEnabled",new String[]{"$.*[0].SMBACLEnabled","setACLandDirectoryPermissionsFromJSONArray"});
		configurationMetrics.put("Authentication",new String[]{"$.*[0].Authentication","getFirstElementFromJSONArray"});
		configurationMetrics.put("Squash",new String[]{"$.*[0].Squash","getFirstElementFromJSONArray"});
		configurationMetrics.put("ClientsCount",new String[]{"$.*[0].ClientList.size()","getFirstElementFromJSONArray"});
		configurationMetrics.put("DefaultStorageClass",new String[]{"$.*[0].DefaultStorageClass","getFirstElementFromJSONArray"});
		configurationMetrics.put("KMSKey",new String[]{"$.*[0].KMSKey","getFirstElementFromJSONArray"});
		configurationMetrics.put("ValidUsersCount", new String[]{"$.*[0].ValidUserList.size()", "getFirstElementFromJSONArray"});
		configurationMetrics.put("BucketRegion",new String[]{"$.*[0].BucketRegion","getFirstElementFromJSONArray"});
		configurationMetrics.put("AdminUsersCount",new String[]{"$.*[0].AdminUserList.size()","getFirstElementFromJSONArray"});
		configurationMetrics.put("ObjectACL",new String[]{"$.*[0].ObjectACL","getFirstElementFromJSONArray"});
		configurationMetrics.put("FileShareName",new String[]{"$.*[0].FileShareName","getFirstElementFromJSONArray"});
		
		monitorCONFHeaders.put("Resource Name", new Object[] { "FileShareARN", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("Display Name", new Object[] { "FileShareId", AmazonCustomTypes.JSON_PATH });
		// Both the share's FileShareType and its ARN are copied from each list element into
		// monitor arguments.
		monitorCONFHeaders.put("@Argument-FileShareType", new Object[]{"FileShareType", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-AmazonStorageGatewayFileSharesARN", new Object[]{"FileShareARN", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
		// The next-page token is read from NextMarker in each list response.
		paginationDetails.put("Marker", "$.NextMarker");
		// ListFileShares reads Marker from the JSON body, not from the query string.
		paginationDetails.put("ReplaceInPayload", "true");
	}

	public APIRequests getAPIRequestObjectForListAPI() {
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListFileShares"), queryParameters, getListApiUri());
		apiRequest.setResponseType(getResponseType());
		apiRequest.setPayload(new JSONObject());
		return apiRequest;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
		// Only the exact, case-sensitive string NFS selects NFS; null, lowercase nfs or anything
		// else gives SMB. For example, object[1] = "NFS" yields the operation
		// DescribeNFSFileShares.
		String fileShareType="NFS".equals(object[1])?"NFS":"SMB";
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("Describe"+fileShareType+"FileShares"), queryParameters, getGetApiUri());
		apiRequest.setResponseType(getResponseType());
		JSONObject volumeDetails = new JSONObject();
		// The describe call takes a list, so the single ARN in object[0] is wrapped in a
		// one-element array under FileShareARNList.
		volumeDetails.put("FileShareARNList", new JSONArray().put(object[0]));
		apiRequest.setPayload(volumeDetails);
		return apiRequest;
	}

	private static SortedMap<String, String> getMonitorHeaders(String methodName) {
		SortedMap<String, String> header = new TreeMap<>();
		header.put("Content-Type", "application/x-amz-json-1.1");
		header.put("x-amz-target", "StorageGateway_20130630."+methodName);
		return header;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}

}
