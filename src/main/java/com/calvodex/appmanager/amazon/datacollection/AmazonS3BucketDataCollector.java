/*
 * Gathers S3 bucket data for one AWS monitor and renders it as a tab-and-pipe table block followed
 * by a bucket count line. collectS3BucketsData drives the run. It lists the account's buckets into
 * regionWiseBucketsMap, keeping only buckets that pass the region and name filters. It then fills
 * storage figures, either by paging through object listings or through CloudWatch, and request
 * figures through CloudWatch. Finally it writes one row per bucket. That map is the only data
 * passed between steps, so bucket listing has to run before any metric step. Error text and the
 * access-denied flag stay on the instance for its getters.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.constants.S3APIConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.CloudWatchAPIRequests;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AmazonS3BucketDataCollector {

	/**
	 * Stays -1 only until the constructor assigns it; it is used in log prefixes, and cast to int
	 * for the component checks.
	 */
	private long awsMonitorResourceID =-1L;
	/**
	 * Counts buckets that pass every filter, or the existing child monitors when discovery is
	 * skipped; a value of 0 is reported as N.D.
	 */
	private int numberOfS3Buckets=0;
	// region -> bucket name -> bucket details
	private final Map<String,Map<String,Map<String,String>>> regionWiseBucketsMap = new HashMap<>();
	/**
	 * Null means no error; getErrorMessage turns null into an empty string.
	 */
	public String custom_dc_error_s3Msg =null;
	/**
	 * Storage poll frequency, set in collectS3BucketsData and checked later by
	 * getCloudWatchStorageMetrics, where -1 skips the check.
	 */
	private int storageDCCTimeInterval=0;
	/**
	 * Set only when the bucket listing call comes back with the code AccessDenied.
	 */
	private boolean accessDeniedForAPIs = false;

	DiscoveryFilters discoveryFilters;
	List<String> regions;
	Properties monitorProps;

	/**
	 * A null regions array becomes an empty list, so no bucket passes the region filter in
	 * fetchAllBucketsInAccount.
	 */
	public AmazonS3BucketDataCollector(Properties monitorProps, long awsMonitorResourceID, String[] regions, DiscoveryFilters discoveryFilters) {
		this.awsMonitorResourceID = awsMonitorResourceID;
		this.discoveryFilters = discoveryFilters;
		this.monitorProps = monitorProps;
		this.regions = Arrays.asList(regions != null ? regions : new String[]{});
	}

    public String getErrorMessage() {
        return custom_dc_error_s3Msg==null ? "" : custom_dc_error_s3Msg ;
    }

    private void setErrorMessage(String errorMsg) {
        this.custom_dc_error_s3Msg = errorMsg;
    }

	/**
	 * Returns false only when AdvancedSettings and StopDiscovery are both true and the stop list
	 * contains S3; for example true, true, "EC2,S3" gives false. An unset boolean parses as false
	 * and so returns true, and a missing stop list throws, which is caught and also returns true.
	 */
	private boolean canDiscoverS3(){
		// Not collecting S3 instance statistics in Advanced Settings
		try {
			if (!Boolean.parseBoolean(monitorProps.getProperty("AdvancedSettings")) ||
					!Boolean.parseBoolean(monitorProps.getProperty("StopDiscovery")) ||
					! monitorProps.getProperty("AWSServicesToStopDiscovery").contains("S3")) return true;
		}catch (Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID[" + awsMonitorResourceID + "]::canDiscoverS3()::" + "Error checking S3 discovery. Error - " + e.getMessage());
			return true;
		}
		return false;
	}


	/**
	 * The NumOfS3Buckets line is appended after the try block, so it is present even when
	 * collection throws partway through.
	 */
	public StringBuilder collectS3BucketsData(){

		StringBuilder toReturn=new StringBuilder();
		try {
			// When S3 is not among the monitored services, only the header is emitted and the
			// table has no rows.
			if(this.monitorProps.getProperty("AmazonServices").contains("S3")) {

				boolean s3BucketsStorageDCC = AWSUtil.isDcComponentEnabled(this.monitorProps, "S3BucketTABLEDATA", (int) this.awsMonitorResourceID);
				boolean s3BucketsRequestDCC = AWSUtil.isDcComponentEnabled(this.monitorProps, "S3BucketREQUESTDATA", (int) this.awsMonitorResourceID);

				if (canDiscoverS3() && (s3BucketsStorageDCC || s3BucketsRequestDCC)) {

					toReturn.append("<--table S3 Buckets starts-->\n")
							.append("BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\t|GetRequests\t|PutRequests\t|AllRequests\t|AllRequestsRate\t|4xxErrors\t|5xxErrors\t|BytesDownloaded\t|BytesUploaded\t|TotalRequestLatency\t|FirstByteLatency\t\n");
					// Kept in a field because the CloudWatch storage path compares it against one
					// day after the metrics are fetched.
					this.storageDCCTimeInterval = ConfMonitorUtil.getInstance().getDCCPollFrequency("S3BucketTABLEDATA", this.awsMonitorResourceID);
					int requestDCCTimeInterval = ConfMonitorUtil.getInstance().getDCCPollFrequency("S3BucketREQUESTDATA", this.awsMonitorResourceID);

					// Must come first: both metric steps and the row writer iterate the map this
					// fills.
					fetchAllBucketsInAccount();

					AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID[" + this.awsMonitorResourceID + "]::collectS3BucketsData()::" + "StorageDCC=" + s3BucketsStorageDCC + ";StorageInterval=" + storageDCCTimeInterval + ";RequestDCC=" + s3BucketsRequestDCC + ";RequestInterval=" + requestDCCTimeInterval+";Buckets="+this.regionWiseBucketsMap);
					if (this.regionWiseBucketsMap.isEmpty())
						AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID[" + this.awsMonitorResourceID + "]::collectS3BucketsData()::" + "No S3 buckets found.");
					else {
						if (s3BucketsStorageDCC) getS3BucketsStorageMetrics();
						if (s3BucketsRequestDCC) getCloudWatchRequestsMetrics();
					}

					toReturn.append(convertS3DataToCONF());
					toReturn.append("<--table S3 Buckets ends-->\n");

				} else {
					// Discovery is stopped or both components are off, so no table is written; the
					// count comes from the existing child monitors, which leaves their rows in
					// place.
					Vector<String> moList = DBUtil.getChildMonitorsMatchingType(String.valueOf(this.awsMonitorResourceID), "Amazon_S3 Buckets_ROW");
					numberOfS3Buckets = moList.size();
					// Returns without removing already existing buckets
				}
			} else{
				toReturn.append("<--table S3 Buckets starts-->\n")
						.append("BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\t|GetRequests\t|PutRequests\t|AllRequests\t|AllRequestsRate\t|4xxErrors\t|5xxErrors\t|BytesDownloaded\t|BytesUploaded\t|TotalRequestLatency\t|FirstByteLatency\t\n")
						.append("<--table S3 Buckets ends-->\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID[" + this.awsMonitorResourceID + "]::collectS3BucketsData()::" + "Error collecting S3 bucket data. Error - " + e.getMessage());
		}
		// For example, three matching buckets give "NumOfS3Buckets=3", and none give
		// "NumOfS3Buckets=N.D".
		toReturn.append("NumOfS3Buckets").append("=").append(this.numberOfS3Buckets > 0?this.numberOfS3Buckets:"N.D").append("\n");
		return toReturn;
	}
	
	/**
	 * Issues a single list call in the default region; each bucket's own region comes from its
	 * BucketRegion element.
	 */
	private void fetchAllBucketsInAccount(){

		APIRequests apiRequests=new S3APIConstants().listAllBuckets();
		Properties apiResponse= AWSUtil.getResponseForAPI(apiRequests, AWSUtil.getDefaultRegion(this.monitorProps), this.monitorProps);
		if(apiResponse.containsKey("response")){
			Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
			final NodeList list = document.getElementsByTagName("Bucket");

			// Each bucket has its own try, so a malformed element, such as a missing Name whose
			// item(0) is null, skips only that bucket.
			for (int i = 0; i < list.getLength(); i++) {
				try {
					final Element bucketElement = (Element) list.item(i);

					String bucketName=bucketElement.getElementsByTagName("Name").item(0).getTextContent();
					String bucketRegion = bucketElement.getElementsByTagName("BucketRegion").item(0).getTextContent();
					// Three filters apply in order: the bucket's region must be configured, its
					// name must be non-blank, and its name must pass the name regex and discovery
					// filters.
					if (regions.contains(bucketRegion) && StringUtils.isNotBlank(bucketName) && AWSUtil.checkMonitorNameWithRegex(this.monitorProps.getProperty("NameFilterRegex"), bucketName, "S3", this.discoveryFilters)) {
						numberOfS3Buckets++;
						String itemCreationDate = bucketElement.getElementsByTagName("CreationDate").item(0).getTextContent();
						if (StringUtils.isNotBlank(itemCreationDate)) {
							// The instance returned here is discarded; the conversion below is a
							// static call.
							CloudUtility.getInstance();
							itemCreationDate = CloudUtility.convertZuluToLocalDate(itemCreationDate).toString();
						}

						final Map<String, String> bucketDetails = new HashMap<>();
						bucketDetails.put("Creation Time", itemCreationDate);
						bucketDetails.put("Bucket Location", bucketRegion);
						bucketDetails.put("BucketName", bucketName);
						// Groups buckets by region; a repeated bucket name within a region
						// replaces the earlier details.
						regionWiseBucketsMap.compute(bucketRegion, (key, valueList) -> {
							if (valueList == null) {
								valueList = new HashMap<>();
							}
							valueList.put(bucketName, bucketDetails);
							return valueList;
						});
					}

				} catch (final Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID[" + this.awsMonitorResourceID + "]::fetchAllBucketsInAccount()::" + "Error fetching S3 buckets. Error - " + e.getMessage());
				}
			}
		} else {

			// Only the AccessDenied code raises the flag; other errors are just logged.
			if(apiResponse.containsKey("Code") && "AccessDenied".equals(apiResponse.get("Code"))) {
				accessDeniedForAPIs = true;
			}
			String error = AWSUtil.parseErrorMessage(apiResponse);
			AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID[" + this.awsMonitorResourceID + "]::collectS3BucketsData()::" + "Error collecting S3 bucket data. Error - " + error);
		}
	}

	public void getS3BucketsStorageMetrics() {

		// A global configuration switch chooses between CloudWatch storage metrics and direct
		// object listing.
		boolean isCloudWatchAPIUsed = DBUtil.getGlobalConfigValueasBoolean("am.awsS3BucketsCloudWatchAPIOption");
		if (isCloudWatchAPIUsed) {
			getCloudWatchStorageMetrics();
		} else {
			collectBucketsAPIData();
		}
	}

	/**
	 * Computes size, virtual folder count and object count per bucket by paging through
	 * ListObjectsV2, and flags the run as delayed when it exceeds ten minutes.
	 */
	private void collectBucketsAPIData(){

		long dcStartTime = System.currentTimeMillis();
		for (Map.Entry<String, Map<String, Map<String, String>>> entry : this.regionWiseBucketsMap.entrySet()) {
			String regionCode = entry.getKey();
			Map<String, Map<String, String>> bucketsPerRegion = entry.getValue();
			try {
				// Counts failed pages within one region; it resets for each region.
				long apiError = 0;
				for (Map.Entry<String, Map<String, String>> buckets : bucketsPerRegion.entrySet()) {
					// Checked only at bucket boundaries, so once two buckets in a region have
					// failed, the rest of that region is skipped and those buckets show N.D for
					// storage.
					if(apiError > 1)
						break; //To skip subsequent API calls on error.
					Map<String, String> bucketDetails = buckets.getValue();
					String bucketName = bucketDetails.get("BucketName");
					long size = 0;
					long virtualFolder = 0;
					long totalObjects = 0;
					String continuationToken;
					// Built once per bucket and reused across pages, carrying the continuation
					// token forward.
					APIRequests apiRequests = new S3APIConstants().listAllObjectsV2(bucketName, regionCode);
					do {
						// Reset before each page so that an error response or a parse exception
						// ends the loop instead of repeating the page.
						continuationToken = null;
						Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, regionCode, this.monitorProps);
						try {
							if (apiResponse.containsKey("response")) {
								Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
								// Totals accumulate across pages; for example, sizes 100 and 200
								// on page one and 50 on page two give 350.
								size += Long.parseLong(AWSUtil.getValueForXMLPath(document, "sum(//Contents/Size)"));
								// A virtual folder is a zero-size object whose key ends in '/' or
								// in the 13-character suffix '_%24folder%24'; "photos/" with size
								// 0 counts, while "a.txt" does not.
								virtualFolder += Long.parseLong(AWSUtil.getValueForXMLPath(document, "count(//Contents[(substring(Key, string-length(Key), 1) = '/' or substring(Key, string-length(Key) - 12) = '_%24folder%24') and Size=0])"));
								totalObjects += Long.parseLong(AWSUtil.getValueForXMLPath(document, "count(//Contents)"));
								continuationToken = AWSUtil.getValueForXMLPath(document, "//NextContinuationToken");
								if (StringUtils.isNotBlank(continuationToken)) {
									apiRequests.addQueryParam("continuation-token", continuationToken);
									apiRequests.encodeQueryParams("continuation-token");
								}
							} else {
								apiError++;
								String error = AWSUtil.parseErrorMessage(apiResponse);
								AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID[" + this.awsMonitorResourceID + "]::collectBucketsAPIData()::" + "Error collecting S3 bucket data. Error - " + error);
							}
						} catch (Exception e) {
							AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID[" + this.awsMonitorResourceID + "]::collectBucketsAPIData()::Bucket=" + bucketName + "::" + "Error parsing S3 bucket data. Error - " + e.getMessage());
						}
						AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID[" + this.awsMonitorResourceID + "]::" + bucketName + ", Size : " + size + " (bytes), Total number of Objects : " + totalObjects + " and Number of Virtual Folder : " + virtualFolder);
					} while (StringUtils.isNotBlank(continuationToken));
					// Written even when every page failed, in which case the row shows 0 instead
					// of N.D.
					bucketDetails.put("BucketSizeBytes", String.valueOf(size));
					bucketDetails.put("Virtual Folders", String.valueOf(virtualFolder));
					bucketDetails.put("NumberOfObjects", String.valueOf(totalObjects));
				}

			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID[" + this.awsMonitorResourceID + "]::collectBucketsAPIData()::" + "Error collecting S3 bucket storage data. Error - " + e.getMessage());
				e.printStackTrace();
			}
		}
		long dcEndTime = System.currentTimeMillis();
		// Integer division truncates; 601500 ms gives 601 s, which exceeds 600 and sets the
		// delayed message.
		long timeTakenInSeconds = (dcEndTime - dcStartTime) / 1000L;

		// more than 10 minutes
		if(timeTakenInSeconds > 600L){
			setErrorMessage(FormatUtil.getString("am.webclient.amazon.s3.service.delayed.dctime"));
		}
	}

	/**
	 * Creates one CloudWatchAPIRequests per region, handing it that region's bucket map; a failure
	 * in one region does not stop the others.
	 */
	public void getCloudWatchStorageMetrics(){
		for (Map.Entry<String, Map<String, Map<String, String>>> entry : this.regionWiseBucketsMap.entrySet()) {

			try {
				CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(null, entry.getValue(), this.monitorProps, awsMonitorResourceID, new ErrorBuilder("S3", awsMonitorResourceID), false);
				cloudWatchAPIRequests.setRegion(entry.getKey());
				cloudWatchAPIRequests.getMetricData("S3", "Bucket Statistics");
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID[" + awsMonitorResourceID + "]::getCloudWatchStorageMetrics()::" + "Error fetching CloudWatch storage metrics. Error - " + e.getMessage());
				e.printStackTrace();
			}
		}

		// poll interval shorter than one day (in minutes)
		if(storageDCCTimeInterval != -1 && storageDCCTimeInterval < 1440){
			setErrorMessage(FormatUtil.getString("am.webclient.amazon.s3.service.invalid.dcctime"));
		}
	}

	/**
	 * Same per-region pattern as the storage path, asking for Request Statistics, with no interval
	 * warning.
	 */
	public void getCloudWatchRequestsMetrics(){
		for (Map.Entry<String, Map<String, Map<String, String>>> entry : this.regionWiseBucketsMap.entrySet()) {
			try {
				CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(null,
						entry.getValue(),
						this.monitorProps,
						awsMonitorResourceID, new ErrorBuilder("S3",awsMonitorResourceID), false);
				cloudWatchAPIRequests.setRegion(entry.getKey());
				cloudWatchAPIRequests.getMetricData("S3","Request Statistics");
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID["+this.awsMonitorResourceID+"]::getCloudWatchRequestsMetrics()::"+"Error fetching CloudWatch request metrics. Error - "+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Writes one row per bucket in the header's column order. Storage columns fall back to N.D
	 * when the value is blank. Request columns fall back to N.D only when the key is absent. The
	 * bucket name is written as it is.
	 */
	private String convertS3DataToCONF(){

		StringBuilder toReturn =new StringBuilder();
		for(Map.Entry<String,Map<String,Map<String,String>>> entry:this.regionWiseBucketsMap.entrySet()){

			try {
				Map<String,Map<String,String>> s3List=entry.getValue();
				for(Map.Entry<String,Map<String,String>> bucketEntry:s3List.entrySet()){

					Map<String,String> metricsValueMap = bucketEntry.getValue();

					toReturn.append(metricsValueMap.get("BucketName")).append("\t|");
					toReturn.append(StringUtils.isNotBlank(metricsValueMap.get("Creation Time")) ? metricsValueMap.get("Creation Time") : "N.D").append("\t|");
					toReturn.append(StringUtils.isNotBlank(metricsValueMap.get("BucketSizeBytes")) ? metricsValueMap.get("BucketSizeBytes") : "N.D").append("\t|");
					toReturn.append(StringUtils.isNotBlank(metricsValueMap.get("Bucket Location")) ? metricsValueMap.get("Bucket Location") : "N.D").append("\t|");
					toReturn.append(StringUtils.isNotBlank(metricsValueMap.get("Virtual Folders")) ? metricsValueMap.get("Virtual Folders") : "N.D").append("\t|");
					toReturn.append(StringUtils.isNotBlank(metricsValueMap.get("NumberOfObjects")) ? metricsValueMap.get("NumberOfObjects") : "N.D").append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("GetRequests", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("PutRequests", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("AllRequests", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("AllRequestsRate", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("4xxErrors", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("5xxErrors", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("BytesDownloaded", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("BytesUploaded", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("TotalRequestLatency", "N.D")).append("\t|");
					toReturn.append(metricsValueMap.getOrDefault("FirstByteLatency", "N.D")).append("\t").append("\n");
				}

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonMonitor::S3::ResourceID["+this.awsMonitorResourceID+"]::convertS3DataToCONF()::"+"Error converting S3 bucket to CONF format. Error - "+e.getMessage());
			}
		}
		return toReturn.toString();
	}

	/**
	 * Only meaningful after collectS3BucketsData has run, since the bucket listing step is what
	 * sets it.
	 */
	public boolean isAccessDeniedForAPIs() {
		return accessDeniedForAPIs;
	}
}
