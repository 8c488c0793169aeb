/*
 * Configures Kinesis Video Streams monitoring through operations that each have their own URI,
 * /listStreams and /describeStream. Requests carry only a JSON content-type header and no
 * x-amz-target. Streams are listed page by page and identified by StreamName. The describe request
 * sends object[0] as StreamName in its body.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AmazonKinesisVideoStreamConstants extends AmazonAPIConstants {
    public AmazonKinesisVideoStreamConstants()
    {
        serviceName = "kinesisvideo";
        useGlobalRegion = false;
        getAPIURI = "/describeStream";
        listAPIURI = "/listStreams";
        responseType = "application/json";
        // The get call takes the monitor's primary argument and the AmazonKinesisVideoStreamName
        // parameter. The request builder places object[0] in the payload.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"AmazonKinesisVideoStreamName"};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.StreamInfoList[*]";
        stateMetricValues = new String[]{"Status", "ACTIVE"};
        configurationMetrics.put("StreamARN", new String[]{"$.StreamInfo.StreamARN",""});
        configurationMetrics.put("CreationTime", new String[]{"$.StreamInfo.CreationTime","convertJsTimestampToDate"});
        configurationMetrics.put("MediaType", new String[]{"$.StreamInfo.MediaType",""});
        configurationMetrics.put("Status", new String[]{"$.StreamInfo.Status",""});
        configurationMetrics.put("Version", new String[]{"$.StreamInfo.Version",""});
        configurationMetrics.put("DataRetentionInHours", new String[]{"$.StreamInfo.DataRetentionInHours",""});
        configurationMetrics.put("KmsKeyId", new String[]{"$.StreamInfo.KmsKeyId",""});
        configurationMetrics.put("DeviceName", new String[]{"$.StreamInfo.DeviceName",""});
        // The stream name serves as the resource name, the display name and the stream-name
        // argument.
        monitorCONFHeaders.put("Resource Name", new Object[]{"StreamName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"StreamName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonKinesisVideoStreamName", new Object[] {"StreamName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // Listing pages on the top-level NextToken, which is written back into the request
        // payload.
        paginationDetails.put("NextToken", "$.NextToken");
        paginationDetails.put("ReplaceInPayload", "true");


    }

    public APIRequests getAPIRequestObjectForListAPI()
    {
        JSONObject payload = new JSONObject();
        // Each list page asks for up to 1000 streams.
        payload.put("MaxResults", 1000);
        APIRequests apiRequests = new APIRequests(getServiceName(),"POST",getListApiUri(),getMonitorHeaders(),queryParameters,getListApiUri());
        apiRequests.setPayload(payload);
        apiRequests.setResponseType(getResponseType());
        apiRequests.setRequestHeaders(getMonitorHeaders());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object)
    {
        JSONObject payload = new JSONObject();
        // object[0] is put as it is, not converted with toString, and org.json drops the field if
        // it is null.
        payload.put("StreamName", object[0]);
        APIRequests apiRequests = new APIRequests(getServiceName(),"POST",getGetApiUri(),getMonitorHeaders(),queryParameters,getGetApiUri());
        apiRequests.setPayload(payload);
        apiRequests.setResponseType(getResponseType());
        apiRequests.setRequestHeaders(getMonitorHeaders());
        return apiRequests;
    }

    /**
     * Returns a new map on each call, holding only the JSON content type.
     */
    private static SortedMap<String, String> getMonitorHeaders() {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("content-type", "application/json");
        return headers;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType)
    {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props)
    {
        return null;
    }
}
