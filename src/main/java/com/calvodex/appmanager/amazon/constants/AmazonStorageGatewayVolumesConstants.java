/*
 * Configures monitoring of storage gateway volumes: ListVolumes lists them and each volume is then
 * described on its own. The constructor fills inherited settings with JSONPaths into the describe
 * response, the VolumeStatus state key, and header mappings that copy each volume's ARN and type
 * into monitor arguments. The get builder turns the volume type into either the cached or the
 * stored iSCSI describe operation. getMonitorHeaders places that operation name in x-amz-target.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonStorageGatewayVolumesConstants extends AmazonAPIConstants {

	public AmazonStorageGatewayVolumesConstants() {
		serviceName = "storagegateway";
		useGlobalRegion = false;
		
		getAPIURI = "/";
		listAPIURI = "/";
		getAPIParams = new Object[] { AmazonCustomTypes.ARN, AmazonCustomTypes.MONITOR_PROPS,"VolumeType"};
		listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		// Selects each element of VolumeInfos in the list response, one per volume.
		xmlNodeName = "$.VolumeInfos[*]";
		responseType = "application/x-amz-json-1.1";
		stateMetricValues = new String[] { "VolumeStatus", "AVAILABLE" };
		
		// Only one ARN is sent per describe call, so $.*[0] reads the first entry of each
		// top-level array, which belongs to that volume.
		configurationMetrics.put("TargetName",new String[]{"$.*[0].TargetName","getFirstElementFromJSONArray"});
		configurationMetrics.put("VolumeSize",new String[]{"$.*[0].VolumeSizeInBytes","getFirstElementFromJSONArray"});
		configurationMetrics.put("PreservedExistingData", new String[]{"$.*[0].PreservedExistingData","getFirstElementFromJSONArray"});
		// The volume ID goes through getVolumeIdWithRegion, while every other key here uses
		// getFirstElementFromJSONArray.
		configurationMetrics.put("__VolumeId",new String[]{"$.*[0].VolumeId","getVolumeIdWithRegion"});
		configurationMetrics.put("KMSKey",new String[]{"$.*[0].KMSKey","getFirstElementFromJSONArray"});
		// Reads ChapEnabled from inside the nested VolumeiSCSIAttributes object.
		configurationMetrics.put("ChapEnabled",new String[]{"$.*[0].VolumeiSCSIAttributes.ChapEnabled","getFirstElementFromJSONArray"});
		configurationMetrics.put("VolumeUsed",new String[]{"$.*[0].VolumeUsedInBytes","getFirstElementFromJSONArray"});
		configurationMetrics.put("SourceSnapshotId", new String[]{"$.*[0].SourceSnapshotId","getFirstElementFromJSONArray"});
		configurationMetrics.put("VolumeProgress", new String[]{"$.*[0].VolumeProgress","getFirstElementFromJSONArray"});
		configurationMetrics.put("VolumeAttachmentStatus", new String[]{"$.*[0].VolumeAttachmentStatus","getFirstElementFromJSONArray"});
		configurationMetrics.put("CreatedDate", new String[]{"$.*[0].CreatedDate","getFirstElementFromJSONArray"});
		configurationMetrics.put("VolumeDiskId",new String[]{"$.*[0].VolumeDiskId","getFirstElementFromJSONArray"});
		configurationMetrics.put("VolumeStatus",new String[]{"$.*[0].VolumeStatus","getFirstElementFromJSONArray"});

		monitorCONFHeaders.put("Resource Name", new Object[] { "VolumeARN", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("Display Name", new Object[] { "VolumeId", AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-VolumeType", new Object[]{"VolumeType", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-AmazonStorageGatewayVolumesARN", new Object[]{"VolumeARN", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
		// The next-page token comes from Marker. No ReplaceInPayload entry is added here, unlike
		// the file-share settings.
		paginationDetails.put("Marker", "$.Marker");
	}

	public APIRequests getAPIRequestObjectForListAPI() {
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListVolumes"), queryParameters, getListApiUri());
		apiRequest.setResponseType(getResponseType());
		apiRequest.setPayload(new JSONObject());
		return apiRequest;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
		// Only a value beginning with "Cached", in any case, selects the cached call. Null or any
		// other value falls back to Stored, giving DescribeStorediSCSIVolumes.
		String volumeType=String.valueOf(object[1]).regionMatches(true, 0, "Cached", 0, 6)?"Cached":"Stored";
		// Worked example: object[1] = "CACHED" gives DescribeCachediSCSIVolumes, while "Stored"
		// gives DescribeStorediSCSIVolumes.
		APIRequests apiRequest = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("Describe"+volumeType+"iSCSIVolumes"), queryParameters, getGetApiUri());
		apiRequest.setResponseType(getResponseType());
		JSONObject volumeDetails = new JSONObject();
		// The describe operation accepts a list of ARNs, and only object[0] is placed in it.
		volumeDetails.put("VolumeARNs", new JSONArray().put(object[0]));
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
