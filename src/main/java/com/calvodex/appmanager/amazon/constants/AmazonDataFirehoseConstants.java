/*
 * Describes how Firehose delivery streams are discovered and monitored through the service's JSON
 * protocol. Both requests are POSTs to "/", and the operation is chosen by the x-amz-target
 * header. The list response is an array of plain stream names, and the stream-name argument
 * collected from it feeds the describe request. That response is then read through the
 * configurationMetrics paths. Header building copies requestHeaders, so the content-type entry set
 * in the constructor must already be there before any request is built.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AmazonDataFirehoseConstants extends AmazonAPIConstants
{
	public AmazonDataFirehoseConstants()
	{
		super();
		serviceName="firehose";
		useGlobalRegion=false;
		getAPIURI="/";
		listAPIURI="/";
		// Names the monitor argument AmazonDataFirehoseStreamName, the same key the
		// "@Argument-AmazonDataFirehoseStreamName" header below fills at discovery.
		getAPIParams= new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonDataFirehoseStreamName"};
		// DeliveryStreamNames holds strings rather than objects, hence this parsing type and the
		// [*] node path.
		listAPIParsingType=AmazonCustomTypes.JSON_ARRAY_LIST;
		xmlNodeName="$.DeliveryStreamNames[*]";
		responseType="application/json";
		// Pairs the key DeliveryStreamStatus, one of the configurationMetrics entries below, with
		// the value ACTIVE.
		stateMetricValues=new String[]{"DeliveryStreamStatus","ACTIVE"};
		monitorUtilClassName="com.calvodex.appmanager.amazon.util.AmazonDataFirehoseUtil";
		
		// Each entry maps a metric key to a JSON path in the describe response and a converter
		// name, which is empty for most entries.
		configurationMetrics.put("DeliveryStreamStatus", new String[] {"$.DeliveryStreamDescription.DeliveryStreamStatus", "" });
		configurationMetrics.put("DeliveryStreamType", new String[] {"$.DeliveryStreamDescription.DeliveryStreamType", "getFirehoseStreamType" });
		configurationMetrics.put("DeliveryStreamDestination", new String[] {"$.DeliveryStreamDescription.Destinations", "getFirehoseDestinationType" });
		configurationMetrics.put("FailureDescriptionType", new String[] {"$.DeliveryStreamDescription.FailureDescription.Type", "" });
		configurationMetrics.put("FailureDescriptionDetails", new String[] {"$.DeliveryStreamDescription.FailureDescription.Details", "" });
		configurationMetrics.put("DeliveryStreamVersionID", new String[] {"$.DeliveryStreamDescription.VersionId", "" });
		configurationMetrics.put("DeliveryStreamCreationTime", new String[] {"$.DeliveryStreamDescription.CreateTimestamp", "convertJsTimestampToDate" });
		configurationMetrics.put("DeliveryStreamLastUpdatedTime", new String[] {"$.DeliveryStreamDescription.LastUpdateTimestamp", "convertJsTimestampToDate" });
		configurationMetrics.put("DeliveryStreamKeyARN", new String[] {"$.DeliveryStreamDescription.DeliveryStreamEncryptionConfiguration.KeyARN", "" });
		configurationMetrics.put("DeliveryStreamKeyType", new String[] {"$.DeliveryStreamDescription.DeliveryStreamEncryptionConfiguration.KeyType", "" });
		configurationMetrics.put("DeliveryStreamKeyStatus", new String[] {"$.DeliveryStreamDescription.DeliveryStreamEncryptionConfiguration.Status", "" });
		configurationMetrics.put("DeliveryStreamFailureType", new String[] {"$.DeliveryStreamDescription.DeliveryStreamEncryptionConfiguration.FailureDescription.Type", "" });
		configurationMetrics.put("DeliveryStreamFailureDetails", new String[] {"$.DeliveryStreamDescription.DeliveryStreamEncryptionConfiguration.FailureDescription.Details", "" });
		configurationMetrics.put("KinesisStreamARN", new String[] {"$.DeliveryStreamDescription.Source.KinesisStreamSourceDescription.KinesisStreamARN", "" });
		configurationMetrics.put("KinesisDeliveryStartTime", new String[] {"$.DeliveryStreamDescription.Source.KinesisStreamSourceDescription.DeliveryStartTimestamp", "convertJsTimestampToDate" });
		configurationMetrics.put("KinesisRoleARN", new String[] {"$.DeliveryStreamDescription.Source.KinesisStreamSourceDescription.RoleARN", "" });
		configurationMetrics.put("MSKClusterARN", new String[] {"$.DeliveryStreamDescription.Source.MSKSourceDescription.MSKClusterARN", "" });
		configurationMetrics.put("MSKTopicName", new String[] {"$.DeliveryStreamDescription.Source.MSKSourceDescription.TopicName", "" });
		configurationMetrics.put("MSKDeliveryStartTime", new String[] {"$.DeliveryStreamDescription.Source.MSKSourceDescription.DeliveryStartTimestamp", "convertJsTimestampToDate" });
		configurationMetrics.put("MSKReadFromTime", new String[] {"$.DeliveryStreamDescription.Source.MSKSourceDescription.ReadFromTimestamp", "convertJsTimestampToDate" });
		// Reads the same Destinations path as DeliveryStreamDestination but with no converter
		// name, so the array is also stored under its own key.
		configurationMetrics.put("__RawDestinations", new String[]{"$.DeliveryStreamDescription.Destinations",""});

		// Resource Name, Display Name and the stream-name argument all read the same "value" key,
		// while the region header uses the REGION type instead of a JSON path.
		monitorCONFHeaders.put("Resource Name",new Object[]{"value",AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("Display Name",new Object[]{"value",AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-AmazonDataFirehoseStreamName",new Object[]{"value",AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-REGION",new Object[]{"REGION",AmazonCustomTypes.REGION});
		
		// Maps the request field ExclusiveStartDeliveryStreamName to the response path
		// $.HasMoreDeliveryStreams, and sets ReplaceInPayload to "true" for the POST body.
		paginationDetails.put("ExclusiveStartDeliveryStreamName","$.HasMoreDeliveryStreams");
		paginationDetails.put("ReplaceInPayload", "true");
		
		requestHeaders.put("content-type", "application/x-amz-json-1.1");
		
	}



	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}



	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}



	public APIRequests getAPIRequestObjectForListAPI() {
		
		APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListDeliveryStreams"), queryParameters, getListApiUri());
		apiRequests.setPayload(new JSONObject());
		return apiRequests;
	}

	
	/**
	 * Only streamName[0] is read, and an empty array throws ArrayIndexOutOfBoundsException. For a
	 * stream called orders, the body text is {"DeliveryStreamName":"orders"}.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] streamName) {
		
		APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeDeliveryStream"), queryParameters, getGetApiUri());
		JSONObject payload=new JSONObject();
		payload.put("DeliveryStreamName", streamName[0]);
		apiRequests.setPayload(payload.toString());
		return apiRequests;
	}
	
	
	/**
	 * Copies requestHeaders into a new TreeMap before adding the target, so the shared map never
	 * gains x-amz-target and the list and get calls cannot overwrite each other's target. For
	 * example, apiName DescribeDeliveryStream yields Firehose_20150804.DescribeDeliveryStream.
	 */
	private SortedMap<String, String> getMonitorHeaders(String apiName) 
	{
		SortedMap<String, String> headers = new TreeMap<>(requestHeaders);
		headers.put("x-amz-target", "Firehose_20150804."+apiName);
		
		return headers;
	}



	
}
