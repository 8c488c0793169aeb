package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * S3 REST calls used by the S3 bucket collection: ListBuckets on the service root and
 * ListObjectsV2 on a bucket, both path-style on the regional s3 host.
 */
public class S3APIConstants extends AmazonAPIConstants {

	public S3APIConstants() {
		this.serviceName = "s3";
		// The request carries a region, either this service's or the one set on it, not one global
		// region.
		this.useGlobalRegion = false;
		this.getAPIURI = "/";
		this.listAPIURI = "/";
		this.responseType = "application/xml";
	}

	/**
	 * GET / lists every bucket of the account; each Bucket entry carries Name, CreationDate and
	 * BucketRegion.
	 */
	public APIRequests listAllBuckets() {
		// The path "/" is both the request path and the canonical URI to sign. The empty map means
		// the request is sent with no query string.
		APIRequests s3Requests = new APIRequests(this.getServiceName(), "GET", this.getListApiUri(), null, new TreeMap<String, String>(), this.getListApiUri());
		s3Requests.setResponseType(this.getResponseType());
		return s3Requests;
	}

	/**
	 * GET /{bucket}?list-type=2 lists the bucket's objects, up to 1000 a page. The caller adds
	 * "continuation-token" for the following pages; regionCode is the bucket's region, which the
	 * caller passes again when the request is sent.
	 */
	public APIRequests listAllObjectsV2(String bucketName, String regionCode) {
		SortedMap<String, String> queryParams = new TreeMap<String, String>();
		// list-type=2 selects ListObjectsV2; without it S3 answers with the older ListObjects
		// format.
		queryParams.put("list-type", "2");
		String bucketUri = "/" + bucketName;
		APIRequests s3Requests = new APIRequests(this.getServiceName(), "GET", bucketUri, null, queryParams, bucketUri);
		// A bucket can live outside the monitor's region, and S3 rejects a signature scoped to
		// another region.
		s3Requests.setRegion(regionCode);
		s3Requests.setResponseType(this.getResponseType());
		return s3Requests;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	@Override
	public String getDefaultRegion(Properties monitorConfigProperties) {
		return null;
	}
}
