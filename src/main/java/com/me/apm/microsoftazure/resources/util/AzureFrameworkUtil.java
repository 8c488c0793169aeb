/*
 * Collects Azure Monitor metric values for one resource and turns them into "name=value" lines for
 * an output parser. getData first makes sure the monitor type's framework XML structure is in
 * CloudUtility's caches. It then calls getPerformanceMetrics, which builds one metrics URL per
 * SCALAR group, runs those calls in parallel on a thread pool, and passes each response to
 * parseMetricResponse. That method aggregates each metric's data points into the shared "SCALAR"
 * list. When a group's call comes back blank with a bad-request deprecation message, the
 * metric-definitions API is queried, unavailable metrics are removed from the cached group, and
 * the group is retried once. getGroupSpecificData separately fills skipGroups from each group's
 * skip condition.
 */
package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureFrameworkUtil {
	
	/**
	 * Error texts read from each failed group's request properties; getData joins them into the
	 * caller's "error" property, and being a set, identical errors from several groups appear
	 * once.
	 */
	private Set<String> performanceMetricErrorMessages = null;
	/**
	 * Raw error bodies, gathered only when the caller set toCheckResponseIfError; getData reports
	 * them as "errorResponse".
	 */
	private Set<String> performanceMetricErrorResponseMessages = null;
	/**
	 * Mapping name to final formatted value, filled by parseMetricResponse only while
	 * isScalarMetricsMapNeeded is true; it stays null until setIsScalarMetricsMapNeeded or the
	 * AzureLoadBalancer branch creates it.
	 */
	private HashMap<String,String> scalarMetricsDataMap = null;
	private boolean isScalarMetricsMapNeeded = false;
	/**
	 * Divisor for RATE conversion: "MIN" divides by it and "SEC" by it times 60, so it is read as
	 * minutes per poll.
	 */
	private long pollInterval = -1;
	/**
	 * Names of groups whose SKIPONCONDITION matched; getGroupSpecificData only adds to it and
	 * nothing here clears it.
	 */
	public List<String> skipGroups = new ArrayList<String>();
	/**
	 * Static per-monitor-type cache of group name to {TIMEINTERVAL, POLLINTERVAL,
	 * SKIPONCONDITION}, shared by every instance and built on the first call for that type.
	 */
	public static Map<String,Map<String,String[]>> dataFromFrameworkXml = new HashMap<String, Map<String,String[]>>();
	
	/**
	 * Returns a new object on each call, so the error sets, skipGroups and scalar map belong to
	 * one caller.
	 */
	public static AzureFrameworkUtil getInstance()
	{
		return new AzureFrameworkUtil();
	}
	
	public void setIsScalarMetricsMapNeeded(boolean isScalarMetricsMapNeeded) {
		this.isScalarMetricsMapNeeded = isScalarMetricsMapNeeded;
		// The map is replaced even when the flag is false, so values from an earlier collection
		// are dropped.
		scalarMetricsDataMap = new HashMap<String,String>();
	}
	
	public void setPollInterval(long pollInterval) {
		this.pollInterval = pollInterval;
	}
	
	/**
	 * Adds to skipGroups every group whose skip condition is non-blank and evaluates true against
	 * metricValueToSkipGroup; any failure is only logged, leaving skipGroups with whatever was
	 * added before it.
	 */
	public void getGroupSpecificData(String monitorType, long resourceID, Map<String, String> metricValueToSkipGroup) {
		
		String filePath = AzureResourcesConstants.FRAMEWORK_XML_DIRECTORY + monitorType + "Framework.xml";
		
		// The XML is loaded only when both the configuration and the metric structures for this
		// type are absent; if either is cached, the file is not read again.
		if (CloudUtility.configurationDataStructureMap.get(monitorType+"configKey") == null && CloudUtility.performanceMetricsStructureMap.get(monitorType+"metricKey") == null) {
			CloudUtility.getFromXML(monitorType, filePath);
		}
		try {
			Map<String, String[]> groupSpecificInfo = new HashMap<String, String[]>();
			// In the metric structure each group maps to a map keyed by its metric names plus the
			// group name itself, whose entry holds the group's own attributes; that entry is what
			// is read here.
			if(dataFromFrameworkXml.get(monitorType)==null) {
				HashMap<String,Object> performanceMetricsMap = (HashMap<String,Object>) CloudUtility.performanceMetricsStructureMap.get(monitorType+"metricKey");
				for (Entry<String, Object> entrySet : performanceMetricsMap.entrySet()) {
					HashMap<String,HashMap<String,String>> groupData = (HashMap<String, HashMap<String, String>>) entrySet.getValue();				
					String groupName = entrySet.getKey();
					HashMap<String,String> groupDetails = groupData.get(groupName);
					// Array positions are fixed: 0 time interval, 1 poll interval, 2 skip
					// condition; only position 2 is used in this class.
					groupSpecificInfo.put(groupName, new String[] {groupDetails.get("TIMEINTERVAL"), groupDetails.get("POLLINTERVAL"), groupDetails.get("SKIPONCONDITION")});
					dataFromFrameworkXml.put(monitorType, groupSpecificInfo);
				}
			}
			else {
				groupSpecificInfo = dataFromFrameworkXml.get(monitorType);
			}
			if(groupSpecificInfo!=null) {
				for (Entry<String, String[]> entry : groupSpecificInfo.entrySet()) {
					String groupName = entry.getKey();
					String[] groupDataFromFrameworkXml = entry.getValue();
					
					// Skip the group when its SKIPONCONDITION matches the given metric values
					if (StringUtils.isNotBlank(groupDataFromFrameworkXml[2]) && CloudUtility.validateCondition(groupDataFromFrameworkXml[2], metricValueToSkipGroup)) {
						skipGroups.add(groupName);
					}
					
				}
			}
			
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureFrameworkUtil::ResID::"+resourceID+"::groupSpecificData()::Error retrieving framework XML data::Error - "+e.getMessage());
		}
	}
	
	/**
	 * Returns outputParser's text for the collected values, or an empty string when providerId is
	 * blank or any step throws (including a non-numeric providerId).
	 */
	public String getData(Properties props, String resourceId, HashMap<String, String> replaceTagValues, HashMap<String, String> keys) {

		StringBuffer toReturn = new StringBuffer();
		long providerId = -1;
		try {
			String monitorType = keys.get("MonitorType");
			if (CloudUtility.configurationDataStructureMap.get(monitorType + "configKey") == null && CloudUtility.performanceMetricsStructureMap.get(monitorType + "metricKey") == null) {
				CloudUtility.getFromXML(monitorType, keys.get("filePath"));
			}

			// Without a provider ID nothing is collected and the result stays empty.
			if (!StringUtils.isBlank(keys.get("providerId"))) {
				providerId = Long.parseLong(keys.get("providerId"));

				// outputParser reads these three buckets; this class fills only "SCALAR", as a
				// list of "mappingName=value\n" lines.
				HashMap<String, Object> mapWithValues = new HashMap<String,Object>();
				mapWithValues.put("SCALAR",new ArrayList<String>());
				mapWithValues.put("configurationTabularData",new HashMap<String, String>());
				mapWithValues.put("performanceMetricsData",new HashMap<String, String>());

				// New sets for each call so errors from an earlier getData on the same instance
				// are not reported again.
				performanceMetricErrorMessages = new HashSet<String>();
				performanceMetricErrorResponseMessages = new HashSet<String>();
				
				// custom code for LoadBalancer
				if ("AzureLoadBalancer".equals(monitorType)) {
					// The load balancer type always collects the scalar map, and a fresh map here
					// drops the previous poll's values.
					isScalarMetricsMapNeeded = true;
					scalarMetricsDataMap = new HashMap<String, String>();
				}

				// 1. Collect metric from Azure Metric API for application type specific Azure
				// services
				getPerformanceMetrics(resourceId, replaceTagValues, mapWithValues, monitorType+"metricKey", keys.get("status"), keys.get("AzureAccountType"), providerId, props);
				if (performanceMetricErrorMessages != null && !performanceMetricErrorMessages.isEmpty()) {
					// String.join with an empty separator concatenates the messages back to back.
					props.setProperty("error", String.join("", performanceMetricErrorMessages));
				}

				if (performanceMetricErrorResponseMessages != null && !performanceMetricErrorResponseMessages.isEmpty()) {
					props.setProperty("errorResponse", String.join("", performanceMetricErrorResponseMessages));
				}

				if (AMLog.getLogLevel() == 4) {
					AMLog.logCloudMonitorDebug("AzureFrameworkUtil::ResID::" + resourceId + "::getData()::Framed Map with values::" + mapWithValues);
				}
				toReturn.append(CloudUtility.getInstance().outputParser(mapWithValues, resourceId, monitorType));

			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AzureFrameworkUtil::ResID::" + resourceId + "::getData()::Error - " + e.getMessage());
		}
		return toReturn.toString();
	}
	
	/**
	 * Works in two phases: the loop queues one API call per eligible SCALAR group (or writes "-"
	 * placeholders when status is not RUNNING), then all queued calls run together and their
	 * results are parsed, with deprecation handling and one retry for blank responses.
	 */
	public void getPerformanceMetrics(String resourceId, HashMap<String, String> replaceTagValues, HashMap<String, Object> confMap, String metricKey, String status, String azureAccountType, long providerId, Properties additionalInfo) {
		
		Properties props = null;
		HashMap<String,HashMap<String,String>> groupData = null;
		// groupDataList, groupsList and propsList are appended in step with taskList, so position
		// i in each belongs to the same group as the i-th future.
		List<HashMap<String,HashMap<String,String>>> groupDataList = new ArrayList<>();
		List<String> groupsList = new ArrayList<>();
		List<Properties> propsList = new ArrayList<>();
		
		try {
			
			HashMap<String,Object> performanceMetricsMap = (HashMap<String,Object>) CloudUtility.performanceMetricsStructureMap.get(metricKey);
			Iterator<Entry<String, Object>> metricGroupIterator = performanceMetricsMap.entrySet().iterator();
			List<Callable<String>> taskList = new ArrayList<>();
			while (metricGroupIterator.hasNext()) {
				Entry<String, Object> entrySet = metricGroupIterator.next();
				groupData = (HashMap<String, HashMap<String, String>>) entrySet.getValue();				
				String groupName = entrySet.getKey();
				
				//Collect only available data and avoid collecting metrics of not supported group for those resource
				if(additionalInfo.get("NotSupportedGroupIDsInCurrentPoll")!=null) {
					String notSupportedGroupIDs = (String) additionalInfo.get("NotSupportedGroupIDsInCurrentPoll");
					if (notSupportedGroupIDs.contains(groupName)) {
						continue;
					}
				}
				HashMap<String,String> urlDetails = groupData.get(groupName);
				//Get all the values from the XML.
				String path = urlDetails.get("URLPATH");
				String hostname = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType); 
				String group = urlDetails.get("GROUP");
				String replacetags = urlDetails.get("REPLACETAGS");
				
				//replacing the values with the respectively keys of the particular resource.
				HashMap<String, Object> urlMap = CloudUtility.URLReplacer(replacetags, replaceTagValues, path);
				// allReplaced is false when some tag in REPLACETAGS had no value; such groups are
				// passed over with no output and no error.
				boolean allReplaced = (Boolean) urlMap.get("allReplaced");
				String urlpath = (String) urlMap.get("urlpath");
				
//Scalar                //Modify only if the urlpath has been fully formed.
					if (allReplaced && "SCALAR".equalsIgnoreCase(group)) {
							Set<String> metricNamesList = groupData.keySet();
							//tempMetricsList removes the groupName, as it is unwanted
							Set<String> tempMetricsList = new HashSet<>(metricNamesList);
							tempMetricsList.remove(groupName);
							if (tempMetricsList.isEmpty()) {
								continue;
							}
							// Each group gets its own Properties, so the error each call records
							// does not overwrite another group's.
							props = prepareProperties(additionalInfo);
							
							if ("RUNNING".equals(status)) {
								HashMap<String, Properties> proxyChecks = new HashMap<>();

								proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
								
								//tempMetricsList is a set of metrics present for that particular group.
								urlpath = prepareUrlPath(urlpath, tempMetricsList, additionalInfo);
								// A positive providerId selects OAuth; getData passes a value
								// parsed from a non-blank string.
								boolean isOAuth = (providerId > 0);

								if (DBUtil.getGlobalConfigValueAsBooleanFromDB("am.azure.enable.api.log.prints")) {
									AMLog.logCloudMonitorDebug("AzureFrameworkUtil::[" +resourceId+ "]::getPerformanceMetrics()::Details of Azure monitor metrics::Azure resource ID::"+replaceTagValues.get("##AzureResourceID##")+"::URL::"+ urlpath);
								}

								// The call is only wrapped here; it runs later inside invokeAll.
								taskList.add(getCallableforAPIResponse(hostname, urlpath, isOAuth, providerId, props));
								groupDataList.add(groupData);
								groupsList.add(groupName);
								propsList.add(props);
								continue;
							} else {
								// When the resource is not running, each mapped metric is still
								// listed with "-" as its value, e.g. "cpuMapping=-\n".
								ArrayList<String> scalarMetricsList = (ArrayList<String>) confMap.get("SCALAR");

								for (String metricName: tempMetricsList) {
									HashMap<String,String> metricDetails = groupData.get(metricName);
									if (!StringUtils.isBlank(metricDetails.get("MAPPINGNAME"))) {
										scalarMetricsList.add(metricDetails.get("MAPPINGNAME") + "=" + "-" + "\n");
									}
								}
							}
				}
			}
			
			// invokeAll blocks until every task finishes and returns futures in task order; an
			// empty task list gives an empty result.
			ExecutorService executor = Executors.newFixedThreadPool(AzureResourcesUtil.getMaxThreadCount());
			
			try {
				List<Future<String>> futures = executor.invokeAll(taskList);
				
				int index = 0;
				for (Future<String> future : futures) {
					try {
						// A task's exception surfaces here as an ExecutionException, caught below,
						// so one failed group does not stop the others.
						String response = future.get();
						props = propsList.get(index);

						if (DBUtil.getGlobalConfigValueAsBooleanFromDB("am.azure.enable.api.log.prints")) {
							AMLog.logCloudMonitorDebug("AzureFrameworkUtil::[" +resourceId+ "]::getPerformanceMetrics()::Details of Azure monitor metrics::URL response::"+ response);
						}

						
						// A blank response is treated as a failed call, whose details are read
						// from that group's own props.
						if(!StringUtils.isBlank(response)) {
							parseMetricResponse(response, groupDataList.get(index), resourceId, confMap);
						}
						else {

							//If there are errors, add those error messages so that getData() can report them
							if(props.getProperty("error")!=null) {
								this.performanceMetricErrorMessages.add(props.getProperty("error"));
							}
							if (props.get("toCheckResponseIfError") != null && props.getProperty("errorResponse")!=null) {
								this.performanceMetricErrorResponseMessages.add(props.getProperty("errorResponse"));
							}

							String groupNameToCheck = groupsList.get(index);
							
							// Handle metric deprecation
							boolean isMetricDeprecationHandled = handleMetricDeprecation(resourceId, props, azureAccountType, providerId, replaceTagValues, metricKey, groupNameToCheck);
							
							// Retry API call if metric deprecation is handled
							if(isMetricDeprecationHandled) {
								retryForFailedGroup(props, azureAccountType, providerId, replaceTagValues, metricKey, groupNameToCheck, groupDataList, index, additionalInfo, resourceId, confMap);
							}

						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Incremented outside the try so the parallel lists stay aligned after a
					// failed future.
					index++;
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				// By the time shutdown runs, invokeAll has either finished all tasks or been
				// interrupted.
				executor.shutdown();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AzureFrameworkUtil::[" +resourceId+ "]::getPerformanceMetrics()::Error getting data from Azure Metric API::Error - "+e.getMessage());
		}
	}

	/**
	 * Rebuilds the group's URL and calls the API once more on the calling thread. The metric names
	 * come from the same group map that the pruning step edited, so the retry asks only for
	 * metrics that remain. On success, or when no metric is left to ask for, the first attempt's
	 * errors are withdrawn from the sets; otherwise they stay reported.
	 */
	private void retryForFailedGroup(Properties props, String azureAccountType, long providerId,
			HashMap<String, String> replaceTagValues, String metricKey, String groupNameToCheck, List<HashMap<String, HashMap<String, String>>> groupDataList, int index, Properties additionalInfo, String resourceId, HashMap<String, Object> confMap) {
		try {
			// Captured before props is replaced below, so the original errors can still be removed
			// from the sets.
			String customDcError = props.getProperty("error");
			String errorResponse = props.getProperty("errorResponse");

			HashMap<String, Object> perfMetricsMap = (HashMap<String, Object>) CloudUtility.performanceMetricsStructureMap.get(metricKey);
			HashMap<String, HashMap<String, String>> groupData = (HashMap<String, HashMap<String, String>>) perfMetricsMap.get(groupNameToCheck);	
			HashMap<String, String> urlDetails = groupData.get(groupNameToCheck);
			String path = urlDetails.get("URLPATH");
			String hostname = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
			String replacetags = urlDetails.get("REPLACETAGS");

			HashMap<String, Object> urlMap = CloudUtility.URLReplacer(replacetags, replaceTagValues, path);
			boolean allReplaced = (Boolean) urlMap.get("allReplaced");
			String urlpath = (String) urlMap.get("urlpath");

			if(!allReplaced) {
				// With an incomplete URL no retry is made and the first attempt's errors remain.
				return;
			}
			else {
				Set<String> metricNamesList = groupDataList.get(index).keySet();

				// Remove the group ID from the metric names list
				Set<String> tempMetricsList = new HashSet<>(metricNamesList);
				tempMetricsList.remove(groupNameToCheck);

				if (!tempMetricsList.isEmpty()) {
					// Fresh properties so the retry's outcome is not mixed with the first
					// attempt's error values.
					props = prepareProperties(additionalInfo);
							HashMap<String, Properties> proxyChecks = new HashMap<>();
							proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));

							// Prepare URL path and make API call
							urlpath = prepareUrlPath(urlpath, tempMetricsList, additionalInfo);
							boolean isOAuth = (providerId > 0);

							if (DBUtil.getGlobalConfigValueAsBooleanFromDB("am.azure.enable.api.log.prints")) {
								AMLog.logCloudMonitorDebug("AzureFrameworkUtil::[" + resourceId + "]::retryForFailedGroup()::Details of Azure monitor metrics::Azure resource ID::" + replaceTagValues.get("##AzureResourceID##") + "::URL::" + urlpath);
							}

							String retryApiResponse = CloudUtility.getResponse(hostname, "G", urlpath, isOAuth, providerId, proxyChecks, null, false, props, true);

							if(StringUtils.isNotBlank(retryApiResponse)) {
								parseMetricResponse(retryApiResponse, groupDataList.get(index), resourceId, confMap);

								// Remove errors from set
								this.performanceMetricErrorMessages.remove(customDcError);
								this.performanceMetricErrorResponseMessages.remove(errorResponse);
							}

					} else {
						// Remove errors from set
						this.performanceMetricErrorMessages.remove(customDcError);
						this.performanceMetricErrorResponseMessages.remove(errorResponse);
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AzureFrameworkUtil::[" + resourceId + "]::retryForFailedGroup()::Error retrying API call for failed group::Error - " + e.getMessage());
		}
	}

	/**
	 * Copies only four request options, leaving out the error keys, so every call starts with no
	 * recorded error; toCheckResponseIfError is normalised to true whenever present.
	 */
	private Properties prepareProperties(Properties additionalInfo) {
		Properties newProps = new Properties();
		if (additionalInfo.get("toCheckResponseIfError") != null) {
			newProps.put("toCheckResponseIfError", true);
		}
		if (additionalInfo.containsKey("urlRetry")) {
			newProps.put("urlRetry", additionalInfo.get("urlRetry"));
		}
		if (additionalInfo.get("RequestHeaders") != null) {
			newProps.put("RequestHeaders", additionalInfo.get("RequestHeaders"));
		}
		if (additionalInfo.get("isResponseHeadersEnabled") != null) {
			newProps.put("isResponseHeadersEnabled", additionalInfo.get("isResponseHeadersEnabled"));
		}
		return newProps;
	}

	/**
	 * Fills ##MetricNames## with the caller's MetricsToBeCollected when given, otherwise with the
	 * group's metric names joined by commas (in HashSet order); e.g. {a, b} gives "a,b" before
	 * encoding. Any remaining whitespace in the path becomes %20.
	 */
	private String prepareUrlPath(String urlpath, Set<String> tempMetricsList, Properties additionalInfo) {
		if (additionalInfo.containsKey("MetricsToBeCollected")) {
			urlpath = urlpath.replace("##MetricNames##", EnterpriseUtil.encodeString((String) additionalInfo.get("MetricsToBeCollected")));
		} else {
			urlpath = urlpath.replace("##MetricNames##", EnterpriseUtil.encodeString(String.join(",", tempMetricsList)));
		}
		return urlpath.replaceAll("\\s", "%20");
	}

	/**
	 * Returns true only when the error starts with "bad request" (any case), the error body is
	 * JSON with a "message" that starts with one of two deprecation phrases, and the definitions
	 * call returned a response.
	 */
	private boolean handleMetricDeprecation(String resourceId, Properties props, String azureAccountType, long providerId, HashMap<String, String> replaceTagValues, String metricKey, String groupNameToCheck) {
		boolean isMetricDeprecationHandled = false;
		String customDcError = props.getProperty("error");
		String errorResponse = props.getProperty("errorResponse");
		
			if (isBadRequest(customDcError) && errorResponse != null) {
				try {
					// The whole body is lowercased before parsing, so a "Message" key is found as
					// "message" and the phrase test in isMetricDeprecationMessage is made in lower
					// case.
					JSONObject jsonResponse = new JSONObject(errorResponse.toLowerCase());
					if (jsonResponse.has("message")) {
						String message = jsonResponse.getString("message");
						if (isMetricDeprecationMessage(message)) {
							AMLog.logCloudMonitorDebug("AzureFrameworkUtil::ResID::" + resourceId + "::handleMetricDeprecation()::::Error in fetching API Response. Deprecated metric found");
							isMetricDeprecationHandled = fetchAndRemoveDeprecatedMetrics(resourceId, props, azureAccountType, providerId, replaceTagValues, metricKey, groupNameToCheck);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("AzureFrameworkUtil::[" + resourceId + "]::handleMetricDeprecation()::Error checking metric deprecation::Error - " + e.getMessage());
				}
			}

		return isMetricDeprecationHandled;
	}
	
	/**
	 * Queries the resource's metric-definitions endpoint, built from the ##AzureResourceID## tag,
	 * and prunes the cached group from it; returns true for any non-null response, regardless of
	 * how many metrics were removed.
	 */
	private boolean fetchAndRemoveDeprecatedMetrics(String resourceId, Properties props, String azureAccountType, long providerId, HashMap<String, String> replaceTagValues, String metricKey, String groupNameToCheck) {
		String hostname = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
		boolean isOAuth = (providerId > 0);
		String replacetags = "##AzureResourceID##";
		String tempUrlPath = "##AzureResourceID##/providers/Microsoft.Insights/metricDefinitions?api-version=2023-10-01";
		HashMap<String, Object> urlMap = CloudUtility.URLReplacer(replacetags, replaceTagValues, tempUrlPath);
		String urlPath = (String) urlMap.get("urlpath");

		HashMap<String, Properties> proxyChecks = new HashMap<>();
		proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));

		// Fetch deprecated metrics and their timeGrains using Metric-defn API
		String metricDefnApiResponse = CloudUtility.getResponse(hostname, "G", urlPath, isOAuth, providerId, proxyChecks, null, false, props, true);

		// Remove the deprecated metrics and deprecated TimeGrain from the Map 
		if(metricDefnApiResponse != null) {
			// Each metric's available time grains are compared as plain strings with the value
			// supplied for ##interval##.
			String timeGrainToCheck = replaceTagValues.get("##interval##");
			removeDeprecatedMetricsFromGroup(resourceId, metricDefnApiResponse, metricKey, timeGrainToCheck, groupNameToCheck);
			return true;
		}
		return false;
	}
	
	/**
	 * Removes from the cached group every metric that the definitions list omits or lists without
	 * the requested time grain. The edit is made in CloudUtility's shared structure, so later
	 * calls that read it see the shorter group. If the response cannot be parsed, the map is empty
	 * and every metric is removed; the retry then finds nothing to request and clears the errors.
	 */
	private void removeDeprecatedMetricsFromGroup(String resourceId, String metricApiResponse, String metricKey, String timeGrainToCheck, String groupNameToCheck) {
		try {
			// Parse the Metric-defn API response to extract metrics and their timeGrains
			Map<String, Set<String>> metricTimeGrainsMap = parseMetricDefnApiResponse(metricApiResponse, resourceId);

			HashMap<String, HashMap<String, String>> groupsData = (HashMap<String, HashMap<String, String>>) CloudUtility.performanceMetricsStructureMap.get(metricKey);
			
			if (groupsData != null) {
				HashMap<String, String> metricsData = groupsData.get(groupNameToCheck);
				
				if (metricsData != null) {
					Set<String> metricsToRemove = new HashSet<>();
					
					// Check for metrics in the group 'metricsData' to be removed from the cache map
					for (String metricName : metricsData.keySet()) {
						// Check the 'metricTimeGrainsMap' to see if the metric is deprecated or if its timeGrain is deprecated
						Set<String> timeGrains = metricTimeGrainsMap.get(metricName);
						
						// Example: with grains {"A","B"} for metric m and timeGrainToCheck "C", m
						// is removed; a metric missing from the map is removed too.
						if (timeGrains == null || !timeGrains.contains(timeGrainToCheck)) {
							//If (timeGrains == null) then it is from the case of deprecated metrics
							//If (!(timeGrains.contains(timeGrainToCheck)) then it is from the case of deprecated timegrains 
							
							if(metricName.equals(groupNameToCheck)) {
								// The group-name key holds the group's attributes, not a metric,
								// and must survive for URL building.
								continue;
							}
							metricsToRemove.add(metricName);
						}
					}

					// Remove the deprecated metrics from the cache map
	                AMLog.logCloudMonitorInfo("AzureFrameworkUtil::ResID::" + resourceId + "::removeDeprecatedMetricsFromGroup()::metricsData cache before removal: " + metricsData);
	                List<String> removedMetrics = new ArrayList<>();
	                // Removal happens after the scan, not during it, so the keySet being iterated
	                // above is never changed mid-loop; removing through keySet deletes the map
	                // entry.
	                metricsToRemove.forEach(metricName -> {
	                    if (metricsData.keySet().remove(metricName)) {
	                        removedMetrics.add(metricName);
	                    }
	                });

	                AMLog.logCloudMonitorDebug("AzureFrameworkUtil::ResID::" + resourceId + "::removeDeprecatedMetricsFromGroup()::Removed the following metrics from Cache on metric or time grain deprecation: " + removedMetrics);
	                AMLog.logCloudMonitorInfo("AzureFrameworkUtil::ResID::" + resourceId + "::removeDeprecatedMetricsFromGroup()::metricsData cache after removal: " + metricsData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AzureFrameworkUtil::[" + resourceId + "]::removeDeprecatedMetricsFromGroup()::Error removing deprecated metric from cache::Error - " + e.getMessage());
		}
	}

	/**
	 * Returns metric name to the set of its timeGrain values; entries missing a name,
	 * metricAvailabilities or a timeGrain are left out, and a parse error returns whatever was
	 * gathered so far.
	 */
	private Map<String, Set<String>> parseMetricDefnApiResponse(String metricApiResponse, String resourceId) {
		Map<String, Set<String>> metricTimeGrainsMap = new HashMap<>();
		try {
			JSONObject jsonMetResponse = new JSONObject(metricApiResponse);

			if (jsonMetResponse.has("value")) {
				JSONArray metricsArray = jsonMetResponse.optJSONArray("value");
				if (metricsArray != null) {
					for (int i = 0; i < metricsArray.length(); i++) {
						JSONObject metricObject = metricsArray.optJSONObject(i);

						if (metricObject != null && metricObject.has("name") && metricObject.has("metricAvailabilities")) {
							// getJSONObject throws when "name" is not an object, which ends the
							// whole parse through the outer catch.
							String metricsName = metricObject.getJSONObject("name").optString("value", null);
							JSONArray metricAvailabilities = metricObject.optJSONArray("metricAvailabilities");
							if (metricsName != null && metricAvailabilities != null) {
								Set<String> timeGrains = new HashSet<>();
								for (int j = 0; j < metricAvailabilities.length(); j++) {
									JSONObject availability = metricAvailabilities.optJSONObject(j);
									if (availability != null) {
										String timeGrain = availability.optString("timeGrain", null);
										if (timeGrain != null) {
											timeGrains.add(timeGrain);
										}
									}
								}
								metricTimeGrainsMap.put(metricsName, timeGrains);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AzureFrameworkUtil::[" + resourceId + "]::parseMetricDefnApiResponse()::Error parsing Metric Definition API response::Error - " + e.getMessage());
		}
		return metricTimeGrainsMap;
	}
	
	private boolean isBadRequest(String customDcError) {
		return customDcError != null && customDcError.toLowerCase().startsWith("bad request");
	}
	
	private boolean isMetricDeprecationMessage(String message) {
		// Compared against the lowercased message, hence the lowercase phrases.
		return StringUtils.isNotBlank(message) && (message.startsWith("failed to find metric configuration for provider") || message.startsWith("commonly allowed time grains"));
	}
	
	/**
	 * Appends one "mappingName=value\n" line to "SCALAR" for each returned metric that the group
	 * maps; metric names absent from the group or without MAPPINGNAME are ignored.
	 */
	private void parseMetricResponse(String response, HashMap<String,HashMap<String,String>> groupData, String resourceId, HashMap<String, Object> confMap) {
		JSONObject metricsJsonObject = null;
		String metricName = null;
		
		try {
			metricsJsonObject = new JSONObject(response);
			// An empty "value" array adds nothing, so a group with no returned metrics produces no
			// lines.
			if (metricsJsonObject != null && metricsJsonObject.has("value") && metricsJsonObject.getJSONArray("value") != null && metricsJsonObject.getJSONArray("value").length() > 0) {
				
				ArrayList<String> scalarMetricsList = (ArrayList<String>) confMap.get("SCALAR");
			
				JSONArray metricList = metricsJsonObject.getJSONArray("value");
				for (int i = 0; i < metricList.length(); i++) {
					// Each metric has its own try, so one malformed entry does not lose the rest.
					try {
						JSONObject metric = metricList.getJSONObject(i);
						if (metric.has("name") && metric.getJSONObject("name") != null && metric.getJSONObject("name").has("value")) {
							metricName = metric.getJSONObject("name").getString("value");
//							If metric name was not found or not present in XML, then nothing will be done
							if (!StringUtils.isBlank(metricName) && groupData.get(metricName) != null && !StringUtils.isBlank(groupData.get(metricName).get("MAPPINGNAME"))) {
								
								double value = -1;
								long roundValue = -1;
								// Defaults when the XML omits them: average statistic, decimal
								// output, aggregation over all points.
								String statistic = "average";
								//Check for decimal 
								String decimal="TRUE";
								boolean isRecentDataPointNeeded = false;
								String rate = null;
								
									HashMap<String, String> metricMap = groupData.get(metricName);
									if(!StringUtils.isBlank(metricMap.get("MAPPINGNAME"))) {
										if (!StringUtils.isBlank(metricMap.get("STATISTIC"))) {
											statistic = metricMap.get("STATISTIC");
										}
										//Checks the DECIMAL tag & assigns the value. 
										if (!StringUtils.isBlank(metricMap.get("DECIMAL"))) {
											decimal = metricMap.get("DECIMAL");
										}
										if (!StringUtils.isBlank(metricMap.get("RECENTDATAPOINT")) && "YES".equalsIgnoreCase(metricMap.get("RECENTDATAPOINT"))) {
											isRecentDataPointNeeded = true;
										}
										//Check for Rate (per minute or per second conversion of the metric value using the poll interval)
										try {
											if(!StringUtils.isBlank(metricMap.get("RATE"))){
												rate = metricMap.get("RATE");
											}
										} catch (Exception e2) {
											e2.printStackTrace();
										}
										
										if (metric.has("timeseries") && metric.getJSONArray("timeseries") != null && metric.getJSONArray("timeseries").length() > 0) {
											// Only the first timeseries is read.
											JSONObject dataObject = metric.getJSONArray("timeseries").getJSONObject(0);
											if (dataObject != null && dataObject.has("data") && !dataObject.isNull("data") && dataObject.getJSONArray("data").length() > 0) {
												
												JSONArray data = dataObject.getJSONArray("data");
												value = getActualValueFromDataPoints(statistic, data, isRecentDataPointNeeded);
												// Rounding applies only to non-negative values; with
												// no data both value and roundValue remain -1.
												if("FALSE".equalsIgnoreCase(decimal) && value>=0) {
													roundValue= Math.round(value);
												}
											}
										}
									}
									try {
										// Rate conversion is skipped when no value was found.
										// Example with pollInterval 5: a value of 600 becomes 120
										// for MIN and 600/300 = 2 for SEC; roundValue uses long
										// division, so 7 becomes 1 for MIN.
										if(StringUtils.isNotBlank(rate) && value>-1) {
											if("MIN".equalsIgnoreCase(rate)) {
												value=value/pollInterval;
												roundValue = roundValue/pollInterval;
											}
											else if("SEC".equalsIgnoreCase(rate)) {
												value = value/(pollInterval * 60);
												roundValue = roundValue /(pollInterval * 60);
											}
										}
									} catch (Exception e1) {
										AMLog.logCloudMonitorInfo("AzureFrameworkUtil::[" + resourceId + "]::parseMetricResponse()::Error getting rate metric::Error - "+ e1.getMessage());
									}
								// DECIMAL "FALSE" selects the rounded long; any other setting
								// keeps the double.
								String finalValue = CloudUtility.checkMetricResult("FALSE".equalsIgnoreCase(decimal) ?roundValue: value).toString();
								if(isScalarMetricsMapNeeded){
									// Keyed by mapping name, so two metrics sharing a mapping name
									// keep only the later value.
									scalarMetricsDataMap.put(groupData.get(metricName).get("MAPPINGNAME"), finalValue);
								}
								scalarMetricsList.add(groupData.get(metricName).get("MAPPINGNAME") + "=" + finalValue + "\n");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						AMLog.logCloudMonitorDebug("AzureFrameworkUtil::[" +resourceId+ "]::parseMetricResponse()::Error parsing individual metric JSON::Error - "+e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AzureFrameworkUtil::[" +resourceId+ "]::parseMetricResponse()::Error parsing Azure Metric API response::Error - "+e.getMessage());
		}
	}

	/**
	 * Returns -1 when there is no data, no point carries the statistic, or the statistic is not
	 * one of those handled. The statistic is used verbatim as the JSON key; only the aggregation
	 * choice ignores case.
	 */
	public static double getActualValueFromDataPoints(String statistic, JSONArray data, boolean isRecentDataPointNeeded) {
		double toReturn = -1;
		try {
			if (data == null || data.length() <= 0) {
				return toReturn;
			}
			int size = data.length();
			// Scans from the last point backwards and takes the first one carrying the statistic,
			// e.g. [{average:2},{average:5},{}] gives 5.
			if (isRecentDataPointNeeded) {
				for (int i = (size - 1); i >= 0; i--) {

					try {
						JSONObject dataPoint = data.getJSONObject(i);
						if (dataPoint != null && dataPoint.has(statistic)) {
							toReturn = dataPoint.getDouble(statistic);
							break;
						}
					} catch (Exception e) {
						AMLog.logCloudMonitorDebug("AzureMonitor" + "::" + "Statistic" + "::" + statistic + "::" + "DataPoints" + "=" + data + "::" + "getActualValueFromDataPoints()::Error retrieving recent data point::Error - " + e.getMessage());
						e.printStackTrace();
					}
				}
				return toReturn;
			}

			double totalValue = 0d;
			List<Double> validDatapoints = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				JSONObject dataPoint = data.getJSONObject(i);
				if (dataPoint != null && dataPoint.has(statistic)) {
					double temp = dataPoint.getDouble(statistic);
					totalValue += temp;
					validDatapoints.add(temp);
				}
			}
			// size now counts only points that had the statistic, so missing points do not lower
			// the average: [{average:2},{},{average:4}] averages to 3, not 2.
			size = validDatapoints.size();
			if (size <= 0) {
				return toReturn;
			}
			if ("average".equalsIgnoreCase(statistic)) {
				toReturn = totalValue / size;
			} else if ("total".equalsIgnoreCase(statistic) || "count".equals(statistic)) {
				toReturn = totalValue;
			} else if ("maximum".equalsIgnoreCase(statistic)) {
				// Sorting picks the largest value; the method returns here directly.
				Collections.sort(validDatapoints);
				return validDatapoints.get(size - 1);
			} else if ("minimum".equalsIgnoreCase(statistic)) {
				Collections.sort(validDatapoints);
				return validDatapoints.get(0);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureMonitor" + "::" + "Statistic" + "::" + statistic + "::" + "DataPoints" + "=" + data + "::" + "getActualValueFromDataPoints()::Error aggregating data points::Error - " + e.getMessage());
			e.printStackTrace();
		}
		return toReturn;
	}

	
	/**
	 * The proxy check is done when the task runs, on the pool thread, and props is the group's own
	 * instance, so the call records its errors there.
	 */
	private static Callable<String> getCallableforAPIResponse(String hostname, String urlPath, boolean isOAuth, long providerId, Properties props) {
		Callable<String> callableForAPI = new Callable<String>() {
			@Override
			public String call() throws Exception {
				HashMap<String, Properties> proxyChecks = new HashMap<>();
				proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
				String response = CloudUtility.getResponse(hostname, "G", urlPath, isOAuth, providerId, proxyChecks, null, false, props, true);
				return response;
			}
		};
		
		return callableForAPI;
	}
	
	/**
	 * Returns null when neither setIsScalarMetricsMapNeeded nor the load balancer branch ran on
	 * this instance.
	 */
	public HashMap<String,String> getScalarMapWithData(){
		return scalarMetricsDataMap;
	}
	
	/**
	 * True when status is non-blank, not "N.D", and equals some trimmed comma-separated entry
	 * ignoring case; e.g. "RUNNING, Starting" with "starting" gives true. A null
	 * allowedStatesForDC throws inside the try, so the result is false.
	 */
	public static boolean isPerformanceDataCollectionAllowed(String allowedStatesForDC, String status) {
		
		boolean isPerformanceDataCollectionAllowed = false;
		
		try {
			if(StringUtils.isNotBlank(status) && !"N.D".equals(status))
			{
				String[] allowedStates = allowedStatesForDC.split(",");
				
				for(String state : allowedStates)
				{
					if(StringUtils.isNotBlank(state) && status.equalsIgnoreCase(state.trim()))
					{
						isPerformanceDataCollectionAllowed = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AzureFrameworkUtil::isPerformanceDataCollectionAllowed()::Error validating status for data collection::Error - "+e.getMessage());
			e.printStackTrace();
		}
		
		return isPerformanceDataCollectionAllowed;
	}
	
	
	
}
