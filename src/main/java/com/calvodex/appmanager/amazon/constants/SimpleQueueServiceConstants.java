/*
 * Describes how SQS queues are listed and how their attributes are read and mapped, using the AWS
 * JSON 1.0 protocol. The constructor sets up the list parsing, the JSON paths for configuration
 * metrics, the monitor header mapping and the pagination keys. The list builder sends an empty
 * JSON body to ListQueues, and each queue URL is picked out with "$.QueueUrls[*]". The get builder
 * sends one queue URL to GetQueueAttributes, asking for all attributes, which the "$.Attributes.*"
 * paths then read.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class SimpleQueueServiceConstants extends AmazonAPIConstants {

	public SimpleQueueServiceConstants() {
		this.serviceName = "sqs";
		this.useGlobalRegion=false;
		
		// Both builders copy this into the request's response type and send the same value as
		// their content-type header.
		this.responseType = "application/x-amz-json-1.0";
		
		this.getAPIURI = "/";
		this.listAPIURI = "/";
		
		// The get parameters are the monitor properties followed by the "resourcename" key.
		this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PROPS,"resourcename"};
		// The list reply is treated as a JSON array, and every element matched by the path below
		// is one queue URL.
		this.listAPIParsingType = AmazonCustomTypes.JSON_ARRAY_LIST;
		this.xmlNodeName = "$.QueueUrls[*]";

		// The array is empty, so no state metric values are defined for queues.
		this.stateMetricValues = new String[]{};

		// Configuration metrics: JSON path and transform method name
		this.configurationMetrics.put("QueueUrl", new String[] { "$.Attributes.QueueArn", "getResourceNameFromProps" });
		this.configurationMetrics.put("Region", new String[] { "$.Attributes.QueueArn", "getRegionFromProps" });
		this.configurationMetrics.put("RegionName", new String[] { "$.Attributes.QueueArn", "getRegionNameForRegion" });
		this.configurationMetrics.put("ReceiveMessageWaitTimeSeconds", new String[] { "$.Attributes.ReceiveMessageWaitTimeSeconds", "" });
		this.configurationMetrics.put("CreatedTimestamp", new String[] { "$.Attributes.CreatedTimestamp", "convertJsTimeToFormatDT" });
		this.configurationMetrics.put("KmsMasterKeyId", new String[] { "$.Attributes.KmsMasterKeyId", "" });
		this.configurationMetrics.put("MaximumMessageSize", new String[] { "$.Attributes.MaximumMessageSize", "" });
		this.configurationMetrics.put("VisibilityTimeout", new String[] { "$.Attributes.VisibilityTimeout", "" });
		this.configurationMetrics.put("KmsDataKeyReusePeriodSeconds", new String[] { "$.Attributes.KmsDataKeyReusePeriodSeconds", "" });
		this.configurationMetrics.put("ApproximateNumberOfMessagesNotVisible", new String[] { "$.Attributes.ApproximateNumberOfMessagesNotVisible", "" });
		this.configurationMetrics.put("LastModifiedTimestamp", new String[] { "$.Attributes.LastModifiedTimestamp", "convertJsTimeToFormatDT" });
		this.configurationMetrics.put("ApproximateNumberOfMessagesDelayed", new String[] { "$.Attributes.ApproximateNumberOfMessagesDelayed", "" });
		this.configurationMetrics.put("DelaySeconds", new String[] { "$.Attributes.DelaySeconds", "" });
		this.configurationMetrics.put("MessageRetentionPeriod", new String[] { "$.Attributes.MessageRetentionPeriod", "" });
		this.configurationMetrics.put("ApproximateNumberOfMessages", new String[] { "$.Attributes.ApproximateNumberOfMessages", "" });
		this.configurationMetrics.put("QueueArn", new String[] { "$.Attributes.QueueArn", "" });
		this.configurationMetrics.put("ContentBasedDeduplication", new String[] { "$.Attributes.ContentBasedDeduplication", "" });
		// These two metrics read the same RedrivePolicy attribute through the same transform; only
		// the metric key tells them apart.
		this.configurationMetrics.put("deadLetterTargetArn", new String[] { "$.Attributes.RedrivePolicy", "getSQSRedrivePolicyMetrics" });
		this.configurationMetrics.put("maxReceiveCount", new String[] { "$.Attributes.RedrivePolicy", "getSQSRedrivePolicyMetrics" });
		// The queue type comes from the FifoQueue attribute, passed through getQueueType.
		this.configurationMetrics.put("QueueType", new String[] { "$.Attributes.FifoQueue", "getQueueType" });
		
		// Each header maps to a source field, how that field is read, and an optional transform
		// name. Resource Name, Display Name and QueueName all come from the same "value" field,
		// and the last two go through getNameFromLastSlash.
		monitorCONFHeaders.put("Resource Name", new Object[]{"value", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("Display Name", new Object[]{"value", AmazonCustomTypes.JSON_PATH,"getNameFromLastSlash"});
		monitorCONFHeaders.put("@Argument-QueueName", new Object[]{"value", AmazonCustomTypes.JSON_PATH, "getNameFromLastSlash"});
		// The SQS region argument comes from the REGION source rather than from the queue URL.
		monitorCONFHeaders.put("@Argument-SQSRegion", new Object[]{"REGION", AmazonCustomTypes.REGION});
		
		// The next-page token is read from $.NextToken in the reply, and ReplaceInPayload is set
		// to the string "true" for requests that carry a JSON body.
		this.paginationDetails.put("NextToken", "$.NextToken"); 
		this.paginationDetails.put("ReplaceInPayload", "true"); 
	}

	/**
	 * params[0] must hold the queue URL; an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] params) {
		SortedMap<String, String> headerParams = new TreeMap<String, String>();
		// Under the JSON protocol the x-amz-target header names the operation, so the action goes
		// in the header, not the query.
		headerParams.put("x-amz-target", "AmazonSQS.GetQueueAttributes"); // No I18N

		headerParams.put("content-type", "application/x-amz-json-1.0"); // No I18N

		JSONObject payload = new JSONObject();
		payload.put("QueueUrl", params[0]); // No I18N
		// "All" asks for every queue attribute, which covers all the $.Attributes paths set up in
		// the constructor.
		payload.put("AttributeNames", new String[] {"All"}); // No I18N
		// The inherited queryParameters map is passed unchanged, since the operation and its
		// arguments travel in the header and the body.
		APIRequests sqsRequests = new APIRequests(this.getServiceName(), "POST", this.getGetApiUri(), headerParams, this.queryParameters, this.getGetApiUri()); // No I18N

		sqsRequests.setPayload(payload);
		sqsRequests.setResponseType(this.getResponseType());
		return sqsRequests;
	}

	/**
	 * The listing takes no filter arguments; paging uses the NextToken settings from the
	 * constructor.
	 */
	public APIRequests getAPIRequestObjectForListAPI() {
		SortedMap<String, String> headerParams = new TreeMap<String, String>();
		headerParams.put("x-amz-target", "AmazonSQS.ListQueues"); // No I18N
		headerParams.put("content-type", "application/x-amz-json-1.0"); // No I18N
		APIRequests sqsRequests = new APIRequests(this.getServiceName(), "POST", this.getListApiUri(), headerParams, this.queryParameters, this.getListApiUri()); // No I18N
		sqsRequests.setResponseType(this.getResponseType());
		// An empty JSON object is sent as the body, so ListQueues runs with no name prefix or
		// other filters.
		sqsRequests.setPayload(new JSONObject());
		return sqsRequests;
	}
	
	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Every account type is accepted.
		return true;
	}

	@Override
	public String getDefaultRegion(Properties monitorConfigProperties) {
		// Returns null for any properties, so no default region is set.
		return null;
	}
}
