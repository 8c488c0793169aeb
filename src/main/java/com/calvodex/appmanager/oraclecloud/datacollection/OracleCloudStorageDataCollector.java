/*
 * Collects monitoring data for one object-storage bucket and returns it as newline-separated
 * "key=value" lines, with pipe-delimited table blocks between start and end marker lines. callMain
 * authenticates, reads region, compartment, namespace and bucket from the properties, fetches
 * bucket details, and optionally pages through every object to build recent, largest and
 * per-extension tables. It then appends whatever the shared framework returns for the bucket's
 * template. The namespace, bucketName, resourceId and proxyChecks fields are set by callMain and
 * read by the helper methods, so those helpers depend on callMain having run first. Every path
 * ends with a script_availability line.
 */
package com.calvodex.appmanager.oraclecloud.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.oraclecloud.beans.Bucket;
import com.calvodex.appmanager.oraclecloud.beans.ListObjects;
import com.calvodex.appmanager.oraclecloud.beans.ObjectDetails;
import com.calvodex.appmanager.oraclecloud.beans.RequestInfo;
import com.calvodex.appmanager.oraclecloud.utils.OCIFrameworkUtil;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudUtil;
import com.calvodex.appmanager.oraclecloud.utils.RequestSigner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class OracleCloudStorageDataCollector implements CustomDCInf {

	/**
	 * Per-host proxy settings, filled by callMain for the object-storage and telemetry hosts and
	 * passed to each request builder; entries are overwritten on every call.
	 */
	private OracleCloudUtil		cloudUtil		= OracleCloudUtil.getInstance();
	private HashMap<String, Properties>	proxyChecks		= new HashMap<String, Properties>();

	private long	     resourceId;
	private String	     namespace;
	private String	     bucketName;

	@Override
	public Properties CheckAuthentication(Properties properties) {
		// Delegates entirely to the shared utility; callMain only proceeds when the returned
		// properties carry "authentication" equal to "passed".
		return cloudUtil.CheckAuthentication(properties);
	}

	@Override
	public String callMain(Properties properties) {

		// Starts at 1 and is set to 0 only after a full successful collection or when a missing
		// bucket is handled with the "Stop" action.
		int availability = 1;
		StringBuffer bucketData = new StringBuffer();

		// Check Authentication
		Properties authProperties = CheckAuthentication(properties);
		try {
			if ("passed".equals(authProperties.getProperty("authentication"))) {
				
				AMLog.logCloudMonitorInfo("OracleCloudStorageDataCollector::[" + resourceId + "]::callMain()::Authenticated and data collection is initiated.");

				String region = properties.getProperty("Region");
				String compartmentName = properties.getProperty("CompartmentName");
				bucketName = properties.getProperty("BucketName");
				namespace = properties.getProperty("ObjectStorageNamespace");

				// All four values must be non-empty before any host is built or request is sent;
				// otherwise only the invalid-entries message is produced.
				if (!StringUtils.isEmpty(region) && !StringUtils.isEmpty(compartmentName) && !StringUtils.isEmpty(namespace) && !StringUtils.isEmpty(bucketName)) {

					// Host names are built from the region, so region "r1" gives
					// "objectstorage.r1.oraclecloud.com" and "telemetry.r1.oraclecloud.com".
					String objectStorageHost = "objectstorage.".concat(region).concat(".oraclecloud.com");
					String telemetryHost = "telemetry.".concat(region).concat(".oraclecloud.com");

					// A missing or non-numeric resourceid throws here, which the outer catch turns
					// into a connection-failed message line.
					resourceId = Long.parseLong(properties.getProperty("resourceid"));

					proxyChecks.put(objectStorageHost, ProxyUtil.proxyCheck(objectStorageHost));
					proxyChecks.put(telemetryHost, ProxyUtil.proxyCheck(telemetryHost));

					bucketData.append("CompartmentName").append("=").append(compartmentName).append("\n");
					bucketData.append("Region").append("=").append(region).append("\n");

					// A null signer means no request can be signed, so the whole bucket branch is
					// skipped and the error from properties is reported instead.
					RequestSigner signer = cloudUtil.getRequestSigner(properties);
					if (signer != null) {

						String actionOnTerminatedResources = properties.getProperty("ActionOnTerminatedResources");

						// Null is treated as a failed lookup, and the reason is then read back
						// from properties in the else branch.
						Bucket bucket = getBucketInformation(properties, objectStorageHost, signer);
						if (bucket != null) {
							bucketData.append(setBucketDetailsInCONFFormat(bucket));

							// Listing objects can require many paged requests, so it runs only
							// when the ObjectsStatistics component is enabled for this resource.
							if (CloudUtility.isDcComponentEnabled(properties, "ObjectsStatistics", resourceId, "OracleCloudStorage")) {
								
								bucketData.append(reOrderObjects(fetchObjects(bucketName, properties, objectStorageHost, signer)));
							}
							
							// These placeholder-to-value pairs are handed to the framework call so
							// it can fill bucket-specific tags in its request templates.
							HashMap<String, String> replaceTagValues = new HashMap<String, String>();
							replaceTagValues.put("##bucketName##", bucketName);
							replaceTagValues.put("##namespace##", namespace);
							replaceTagValues.put("##compartmentOCID##", bucket.getCompartmentId());

							HashMap<String, String> keys = new HashMap<String, String>();
							keys.put("MonitorType", "OracleCloudStorage");
							keys.put("FILENAME", "OracleCloudStorage.xml");
							keys.put("pollinterval", properties.getProperty("pollintervalinmin"));
							// The status property is set on the shared properties before the
							// framework call, which receives the same object.
							properties.setProperty("status", "RUNNING");

							bucketData.append(OCIFrameworkUtil.getInstance().getData(properties, replaceTagValues, objectStorageHost, proxyChecks, signer, telemetryHost, keys));
							// The script is marked as collected once the framework data is
							// appended, even if an error message is also added below.
							availability = 0;

							// Any error text left in properties by the earlier calls is reported
							// as an error line alongside the collected data.
							String errorMessage = properties.getProperty("error");
							if (errorMessage != null && !errorMessage.isEmpty()) {
								bucketData.append("custom_dc_error_code").append("=").append("error").append("\n");
								bucketData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed", new String[] { errorMessage })).append("\n");
							}
							AMLog.logCloudMonitorInfo("OracleCloudStorageDataCollector::[" + resourceId + "]::callMain()::Data collection is successfull");
						} else {
							// If the bucket is not found, notify the user about it
							String errorMessage = properties.getProperty("error");
							// A "BucketNotFound" marker replaces the generic error text with the
							// terminated-bucket message.
							if ("BucketNotFound".equals(properties.getProperty("oracle_cloud_error_message"))) {
								errorMessage = FormatUtil.getString("am.webclient.oraclecloud.customdc.terminatedbucket");

								// With the "Stop" action the run is reported as informational,
								// with script_health 5, instead of as a failure.
								if("Stop".equals(actionOnTerminatedResources)){									
									availability = 0;
									
									bucketData.append("custom_dc_error_code").append("=").append("information").append("\n");
									bucketData.append("script_health").append("=").append(5).append("\n");
									bucketData.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.oci.stop.alerts.enabled")).append("\n");
								}

							}
							// Written on both the not-found path and the generic failure path,
							// using whichever message was chosen above.
							bucketData.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
						}

					} else {
						bucketData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.oraclecloud.compute.request.notsigned", new String[] { properties.getProperty("error") })).append("\n");
					}

				} else {
					bucketData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.oci.invalid.entries")).append("\n");
				}

			} else {
				bucketData.append("custom_dc_error_message").append("=").append(authProperties.getProperty("error")).append("\n");
			}
		} catch (Exception e) {
			// Any unchecked failure in the steps above ends up here, and only the exception
			// message reaches the output.
			AMLog.logCloudMonitorDebug("OracleCloudStorageDataCollector::Storage[" + resourceId + "]::callMain()::Error in data collection::Bucket[" + bucketName + "]::Error - " + e.getMessage());
			e.printStackTrace();
			bucketData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.oraclecloud.connection.failed.msg", new String[] { e.getMessage() })).append("\n");
		}

		// Appended on every path, including the exception path, so the output always ends with the
		// availability value.
		bucketData.append("script_availability").append("=").append(availability).append("\n");
		return bucketData.toString();
	}

	/**
	 * Fills the namespace and bucket name into the path and asks for the approximate count and
	 * size fields; relies on callMain having set both fields.
	 */
	private Bucket getBucketInformation(Properties properties, String objectStorageHost, RequestSigner signer) {
		String urlPath = "/n/##namespace##/b/##bucketName##?fields=approximateCount,approximateSize".replace("##namespace##", namespace).replace("##bucketName##", bucketName);
		RequestInfo requestInfo = cloudUtil.getRequestInfo("com.calvodex.appmanager.oraclecloud.beans.Bucket", objectStorageHost, proxyChecks, null, "G", signer, urlPath);
		return (Bucket) cloudUtil.getAPIResponse(properties, requestInfo, false, true);
	}

	/**
	 * Writes one "key=value" line per bucket attribute; a missing approximate size is written as
	 * "-".
	 */
	private String setBucketDetailsInCONFFormat(Bucket bucket) {

		StringBuilder bucketData = new StringBuilder();

		bucketData.append("BucketName").append("=").append(bucket.getName()).append("\n");
		bucketData.append("Namespace").append("=").append(namespace).append("\n");
		bucketData.append("StorageTier").append("=").append(bucket.getStorageTier()).append("\n");
		bucketData.append("Entitytag").append("=").append(bucket.getEtag()).append("\n");
		bucketData.append("Visibility").append("=").append(bucket.getPublicAccessType()).append("\n");
		bucketData.append("ApproximateCount").append("=").append(bucket.getApproximateCount()).append("\n");
		bucketData.append("Namespace").append("=").append(namespace).append("\n");
		bucketData.append("ObjectLevelAuditMode").append("=").append(bucket.getObjectLevelAuditMode()).append("\n");
		bucketData.append("TimeCreated").append("=").append(cloudUtil.parseDate(bucket.getTimeCreated())).append("\n");
		String size = bucket.getApproximateSize();
		bucketData.append("ApproximateSize").append("=").append(size != null ? size : "-").append("\n");

		return bucketData.toString();
	}

	/**
	 * Follows the continuation token page by page, starting from the base list path and adding
	 * each page's objects to one list. A null response ends the loop, and an exception is logged,
	 * so either way the objects gathered so far are returned. The returned list may be empty but
	 * is never null.
	 */
	private List<ObjectDetails> fetchObjects(String bucketName, Properties properties, String objectStorageHost, RequestSigner signer) {

		List<ObjectDetails> totalObjects = new ArrayList<ObjectDetails>();

		StringBuilder baseUrlPath = new StringBuilder("/n/##namespace##/b/##bucketName##/o?fields=size,timeCreated".replace("##namespace##", namespace).replace("##bucketName##", bucketName));

		StringBuilder urlPath = new StringBuilder(baseUrlPath);
		try {
			do {
				RequestInfo requestInfo = cloudUtil.getRequestInfo("com.calvodex.appmanager.oraclecloud.beans.ListObjects", objectStorageHost, proxyChecks, null, "G", signer, urlPath.toString());
				ListObjects listObjects = (ListObjects) cloudUtil.getAPIResponse(properties, requestInfo, false, true);
				// A failed page request stops paging rather than retrying.
				if (listObjects == null) {
					break;
				}
				if (listObjects.getObjects() != null && !listObjects.getObjects().isEmpty()) {
					totalObjects.addAll(listObjects.getObjects());
				}
				if (listObjects.getNextStartWith() != null && !listObjects.getNextStartWith().isEmpty()) {
					// The continuation token is URL-encoded so it can go into the query string.
					// Each page rebuilds the path from the base path, so only one start parameter
					// is ever present.
					urlPath = new StringBuilder(baseUrlPath).append("&start=").append(URLEncoder.encode(listObjects.getNextStartWith(), "UTF-8"));
				} else {
					// An absent or empty next-start value means the last page was reached.
					break;
				}

			} while (true);

		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudStorageDataCollector::Storage[" + resourceId + "]::fetchObjects()::Error fetching objects::Bucket[" + bucketName + "]::Error - " + e.getMessage());
			e.printStackTrace();
		}
		return totalObjects;

	}

	/**
	 * Sorts the shared list in place twice, first by creation time with newest first for the
	 * recent table, then by size with largest first for the top table. Each table is written
	 * straight after its sort, so the order of these steps matters. An empty list produces no
	 * tables at all.
	 */
	private String reOrderObjects(List<ObjectDetails> totalObjects) {

		StringBuilder objectsData = new StringBuilder();

		if (!totalObjects.isEmpty()) {

			// Defaults to 20 rows per table; if the server setting is missing or not an integer,
			// the exception is logged and 20 is kept.
			int numberOfObjectsLimit = 20;
			try {
				numberOfObjectsLimit = Integer.valueOf(DBUtil.getServerConfigValue("am.oraclecloud.bucket.topobjects.count"));
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("OracleCloudStorageDataCollector::Storage[" + resourceId + "]::reOrderObjects()::Error reading DC settings::Error - " + e.getMessage());
				e.printStackTrace();
			}

			objectsData.append("<--table Recently Uploaded Object Details starts-->\n");
			objectsData.append("RecentUploadedObjectName|RecentUploadedObjectSize|RecentUploadedObjectTimeCreated\n");
			try {
				Collections.sort(totalObjects, new Comparator<ObjectDetails>() {
					@Override
					public int compare(ObjectDetails o1, ObjectDetails o2) {
						Date d1 = cloudUtil.parseDate(o1.getTimeCreated());
						Date d2 = cloudUtil.parseDate(o2.getTimeCreated());
						// Dates compare in reverse for newest-first order; a pair where either
						// date fails to parse counts as equal.
						return (d1 != null && d2 != null) ? d2.compareTo(d1) : 0;
					}
				});
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("OracleCloudStorageDataCollector::Storage[" + resourceId + "]::reOrderObjects()::Error comparing dates::Bucket[" + bucketName + "]::Error - " + e.getMessage());
				e.printStackTrace();
			}
			objectsData.append(setObjectsInCONFFormat(totalObjects, numberOfObjectsLimit));
			objectsData.append("<--table Recently Uploaded Object Details ends-->\n");

			try {
				// If a size comparison throws, the exception is logged and the list keeps the date
				// order for the size table.
				Collections.sort(totalObjects, Comparator.comparing(ObjectDetails::getSize).reversed());
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("OracleCloudStorageDataCollector::Storage[" + resourceId + "]::reOrderObjects()::Error sorting objects by size::Bucket[" + bucketName + "]::Error - " + e.getMessage());
				e.printStackTrace();
			}
			objectsData.append("<--table Top Object Details starts-->\n");
			objectsData.append("TopObjectNameBySize|TopObjectSize|TopObjectTimeCreatedBySize\n");
			objectsData.append(setObjectsInCONFFormat(totalObjects, numberOfObjectsLimit));
			objectsData.append("<--table Top Object Details ends-->\n");

			// Grouping reads every object, not just the first rows, and does not depend on the
			// list order.
			objectsData.append(groupObjectsByCategory(totalObjects));
		}

		return objectsData.toString();
	}

	/**
	 * Writes "name|size|time" rows in list order until the limit is reached. Null entries and
	 * unnamed objects are skipped and do not count, so with a limit of 20 and 25 objects, 3 of
	 * them unnamed, the first 20 named ones are written. A time that cannot be parsed is written
	 * as "-".
	 */
	private String setObjectsInCONFFormat(List<ObjectDetails> totalObjects, int numberOfObjectsLimit) {

		int count = 0;
		StringBuilder objectsData = new StringBuilder();
		try {
			for (ObjectDetails objectDetails : totalObjects) {
				if (objectDetails != null) {
					String name = objectDetails.getName();
					if (name != null && !name.isEmpty()) {
						Date timeCreated = cloudUtil.parseDate(objectDetails.getTimeCreated());
						objectsData.append(name).append("|").append(objectDetails.getSize()).append("|").append(timeCreated != null ? timeCreated : "-").append("\n");
						count++;
					}
					if (count >= numberOfObjectsLimit) {
						break;
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudStorageDataCollector::Storage[" + resourceId + "]::setObjectsInCONFFormat()::Error setting objects in CONF::Bucket[" + bucketName + "]::Error - " + e.getMessage());
			e.printStackTrace();
		}
		return objectsData.toString();
	}

	/**
	 * Groups objects by lower-cased file extension, counting them and summing their sizes as
	 * Double; names without an extension go under "No Extension". For example, "a.PNG", "b.png"
	 * and "c" give png with count 2 and the two sizes summed, plus "No Extension" with count 1.
	 * Rows come out in HashMap order, which is unspecified.
	 */
	private String groupObjectsByCategory(List<ObjectDetails> totalObjects) {

		HashMap<String, HashMap<String, Object>> groupedObjects = new HashMap<String, HashMap<String, Object>>();
		try {
			for (ObjectDetails objectDetails : totalObjects) {
				String name = objectDetails.getName();
				if (name != null && !name.isEmpty()) {
					String category = FilenameUtils.getExtension(name);
					if (category != null) {
						category = (category.isEmpty()) ? "No Extension" : category.toLowerCase();
						if (groupedObjects.containsKey(category)) {
							HashMap<String, Object> details = groupedObjects.get(category);
							// Stored values are Objects, so the running size and count are cast
							// back to Double and Integer before adding.
							details.put("size", (Double) details.get("size") + objectDetails.getSize());
							details.put("COUNT", (Integer) details.get("COUNT") + 1);
							groupedObjects.put(category, details);
						} else {
							HashMap<String, Object> details = new HashMap<String, Object>();
							details.put("size", objectDetails.getSize());
							details.put("COUNT", 1);
							groupedObjects.put(category, details);
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudStorageDataCollector::Storage[" + resourceId + "]::groupObjectsByCategory()::Error grouping objects by category::Bucket[" + bucketName + "]::Error - " + e.getMessage());
			e.printStackTrace();
		}

		StringBuilder objectsCateory = new StringBuilder();
		objectsCateory.append("<--table Category Wise Object Details starts-->\n");
		objectsCateory.append("CategoryWiseObjectType|CategoryWiseObjectCount|CategoryWiseObjectSize\n");
		try {
			// The end marker below is still appended even if writing the rows fails partway.
			groupedObjects.forEach((key, details) -> {
				objectsCateory.append(key).append("|").append(details.get("COUNT")).append("|").append(details.get("size")).append("\n");
			});
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudStorageDataCollector::Storage[" + resourceId + "]::groupObjectsByCategory()::Error framing grouped objects by category::Bucket[" + bucketName + "]::Error - " + e.getMessage());
			e.printStackTrace();
		}
		objectsCateory.append("<--table Category Wise Object Details ends-->\n");
		return objectsCateory.toString();
	}
}
