package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.constants.AmazonVPCConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * The EC2 and S3 calls of one VPC monitor: EC2 describe actions filtered to the VPC (paged through
 * nextToken, at most API_MAX_PAGINATION_LIMIT pages) and plain S3 REST calls on the flow log
 * bucket.
 */
public class AmazonVPCUtil {

	private final Long resourceId;
	private final Properties monitorProps;
	private final String region;
	private final String vpcId;
	private final ErrorBuilder errorBuilder;

	public AmazonVPCUtil(Long resourceId, Properties monitorProps, String region, String vpcId, ErrorBuilder errorBuilder) {
		this.resourceId = resourceId;
		this.monitorProps = monitorProps;
		this.region = region;
		this.vpcId = vpcId;
		this.errorBuilder = errorBuilder;
	}

	/**
	 * Runs the describe action for this VPC and hands every response page to the parser. A page
	 * that fails or lacks the action's set element ends the paging; the pages read so far are
	 * still parsed. A failed call adds its error to the monitor.
	 */
	public <T> T executeEC2Api(String action, Function<List<Document>, T> parser) {
		List<Document> documents = new ArrayList<>();
		// With no key for the action, only an unparsable response stops the paging early.
		String validationKey = AmazonVPCConstants.ACTION_VALIDATION_KEYS.get(action);
		String nextToken = null;
		int pages = 0;
		do {
			// The request is rebuilt for each page, so only the current page's NextToken is sent.
			APIRequests apiRequest = AmazonVPCConstants.getEC2ApiRequest(action, vpcId);
			if (StringUtils.isNotBlank(nextToken)) {
				apiRequest.addQueryParam("NextToken", nextToken);
				// The token is opaque, so it is URL-encoded before it goes on the query string.
				apiRequest.encodeQueryParams("NextToken");
			}
			// The token is cleared before the call, so a failed or empty page leaves nothing to
			// continue with.
			nextToken = null;
			Properties apiResponse = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
			// Failed pages count too. The loop never sends more than API_MAX_PAGINATION_LIMIT
			// requests.
			pages++;
			if (!apiResponse.containsKey("response")) {
				String error = AWSUtil.parseErrorMessage(apiResponse);
				AMLog.logCloudMonitorDebug("AmazonVPCUtil::" + resourceId + "::executeEC2Api()::" + action + " failed for VPC " + vpcId + "::Error - " + error);
				errorBuilder.addError(ErrorBuilder.DC_STOPPED, null, true, error);
				break;
			}
			Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
			if (document == null || (validationKey != null && document.getElementsByTagName(validationKey).getLength() == 0)) {
				AMLog.logCloudMonitorDebug("AmazonVPCUtil::" + resourceId + "::executeEC2Api()::" + action + " returned no " + validationKey + " for VPC " + vpcId);
				break;
			}
			documents.add(document);
			nextToken = AWSUtil.getValueForXMLPath(document, "/" + action + "Response/nextToken");
		} while (StringUtils.isNotBlank(nextToken) && pages < AmazonVPCConstants.API_MAX_PAGINATION_LIMIT);
		// The parser gets an empty list when the first page fails and must handle that case.
		return parser.apply(documents);
	}

	/**
	 * The bucket name of a flow log destination ARN: "arn:aws:s3:::bucket/prefix" gives "bucket".
	 * Returns null for a blank destination.
	 */
	public String getS3BucketNameFromDestination(String logDestination) {
		if (StringUtils.isBlank(logDestination)) {
			return null;
		}
		// Example: "arn:aws:s3:::flowlogs/AWSLogs/" gives "flowlogs". A value without ":::", such
		// as "flowlogs/x", gives the same result.
		String bucketPath = logDestination.contains(":::") ? StringUtils.substringAfter(logDestination, ":::") : logDestination;
		return StringUtils.substringBefore(bucketPath, "/");
	}

	/**
	 * Sends an S3 REST call on the bucket, path-style in the monitor's region. "Action" and
	 * "Bucket" of queryParams pick the call (ListObjectsV2 becomes list-type=2) and the path; the
	 * other parameters go as S3 names them (lower case, e.g. "prefix"), URL-encoded.
	 */
	public Properties invokeS3Xml(String serviceName, String bucketName, String httpMethod, SortedMap<String, String> queryParams) {
		try {
			SortedMap<String, String> s3Params = new TreeMap<>();
			StringBuilder encoded = new StringBuilder();
			for (Map.Entry<String, String> param : queryParams.entrySet()) {
				String key = param.getKey();
				// Action is never sent. Any value other than ListObjectsV2 adds no list-type.
				if ("Action".equals(key)) {
					if ("ListObjectsV2".equals(param.getValue())) {
						s3Params.put("list-type", "2");
					}
				} else if (!"Bucket".equals(key)) {
					// Keys that differ only in case collapse into one entry. The later one in sort
					// order wins, so "prefix" wins over "Prefix".
					s3Params.put(key.toLowerCase(), param.getValue());
					// encodeQueryParams receives the names as one comma-separated list. A trailing
					// comma is left on it.
					encoded.append(key.toLowerCase()).append(",");
				}
			}
			String bucketUri = "/" + bucketName;
			APIRequests apiRequest = new APIRequests(serviceName, httpMethod, bucketUri, null, s3Params, bucketUri);
			apiRequest.setResponseType("application/xml");
			if (encoded.length() > 0) {
				apiRequest.encodeQueryParams(encoded.toString());
			}
			return AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonVPCUtil::" + resourceId + "::invokeS3Xml()::S3 call on bucket " + bucketName + " failed::Error - " + e.getMessage());
			// Exceptions give null rather than an error response, so callers must check for null.
			return null;
		}
	}
}
