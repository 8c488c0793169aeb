/*
 * Runs one poll of an Amazon account monitor: it authenticates, optionally reads month-to-date
 * billing, discovers child resources of the selected services across the account's regions, and
 * returns the result as newline-separated "key=value" lines and "<--table ... starts/ends-->"
 * blocks. callMain drives the run, and discoverFrameworkMonitors starts one asynchronous task per
 * region for each service. Those tasks write into synchronized maps, sets and atomic counters,
 * which later steps read for EC2 reconciliation, license limits and CONF output. Warnings collect
 * in joiners and audit messages and are written near the end, just before script_availability. A
 * static cache keyed by resource id keeps inventory counts between polls when the poll and
 * discovery intervals differ.
 */
package com.calvodex.appmanager.amazon.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.google.common.collect.Lists;
import com.calvodex.appmanager.amazon.constants.AWSPrivateLinkEndpointServiceConstants;
import com.calvodex.appmanager.amazon.constants.AmazonAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonAPIGatewayHTTPAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonAPIGatewayWebSocketAPIConstants;
import com.calvodex.appmanager.amazon.constants.AmazonCloudFrontConstants;
import com.calvodex.appmanager.amazon.constants.AmazonCustomTypes;
import com.calvodex.appmanager.amazon.constants.AmazonFrameworkConstants;
import com.calvodex.appmanager.amazon.constants.AmazonGatewayLoadBalancerConstants;
import com.calvodex.appmanager.amazon.constants.ApplicationLoadBalancerConstants;
import com.calvodex.appmanager.amazon.constants.CostExplorerConstants;
import com.calvodex.appmanager.amazon.constants.DynamoDBConstants;
import com.calvodex.appmanager.amazon.constants.EC2InstanceConstants;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonDiscoveryUtil;
import com.calvodex.appmanager.amazon.util.AmazonResourcesConstants;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves as both the discovery entry (discover) and the data-collection entry (callMain). Its
 * instance fields are set only at construction and are added to during callMain, so counters,
 * joiners and maps start empty only on a new instance; a second callMain on the same instance
 * would start from the previous run's values.
 */
public class AmazonMainDataCollector implements CustomDCInf, DiscoveryInterface {

	//To set the Monitor's Custom DC Error Message
	private StringJoiner monitorCustomDCErrorMessage = new StringJoiner("<br>");
	/**
	 * Autoscaling created/deleted alert text, each message followed by "<br>"; it is written only
	 * when the global autoscaling alert setting is on, separately from the custom DC messages.
	 */
	private StringBuilder monitorErrorMessage = new StringBuilder();
	/**
	 * Action for child monitors whose cloud resource is gone; it is compared case-insensitively
	 * with "Unmanage" and "Delete", so "Alert" or any other value leaves such monitors in place
	 * and only counts them.
	 */
	private String deletedResourceAction = "Alert";
	/**
	 * Read from "AdvancedSettings"; the stop-discovery list and the unmanage/delete of gone
	 * children take effect only while it is true.
	 */
	private boolean advancedSettings = false;
	/**
	 * True only when advanced settings are on and the action is Unmanage or Delete; resources of
	 * stopped services are then still fetched (see canFetchResources) so that deletions can be
	 * detected.
	 */
	private boolean unmanageOrDeleteDeletedChild = false;
	/**
	 * Parsed from "DiscoverChild"; a value above 0 turns on child discovery, and -1 remains when
	 * parsing fails. performPostDiscoveryOps sets it to 1 when no license or cloud capacity is
	 * left, and the value is passed on to the CONF conversion.
	 */
	int childDiscovery = -1;
	private boolean discoverChildMonitors = false;
	/**
	 * Set from the monitor's StopDiscovery option, or forced true by the limit checks in callMain,
	 * which also make servicesToStopDiscovery the whole selected service list.
	 */
	private boolean stopDiscovery = false;
	/**
	 * Comma-separated service names; every check uses String.contains on this text, so a name
	 * matches wherever it occurs in the list.
	 */
	private String servicesToStopDiscovery = null;
	/**
	 * Regex for display names, passed with discoveryFilters to AWSUtil.checkMonitorNameWithRegex
	 * for every discovered item.
	 */
	private String nameFilterRegex = null;
	/**
	 * EC2 instance ids for the autoscaling alerts, comma-joined straight into the alert text;
	 * createdInstances below works the same way for launches.
	 */
	private StringJoiner deletedInstances = new StringJoiner(",");
	private StringJoiner createdInstances = new StringJoiner(",");
	/**
	 * Built in validateAndSetArguments from the name regex; it stays null if validation fails
	 * before that point, and it is handed to the S3 and SNS collectors and to every name check.
	 */
	private DiscoveryFilters discoveryFilters = null;
	/**
	 * Services that returned AccessDenied; region tasks add to it in parallel, and
	 * appendMonitorErrorAndCustomDCMessage reports it once as a single message.
	 */
	private Set<String> accessDeniedServices = Collections.synchronizedSet(new HashSet<>());
	/**
	 * A cache of the last inventory counts per resource id, replayed on polls that skip child
	 * discovery. It is a static synchronized map shared by all instances, as monitors of several
	 * accounts poll at the same time.
	 */
	private static Map<Integer, StringBuilder> amazonInventoryData = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Count lines ("NumOfEBSVolumes=..." and each service's count metric) collected during a
	 * discovery poll, and only when the poll and discovery intervals differ; callMain stores this
	 * builder in the static cache for later polls without discovery.
	 */
	StringBuilder amazonInventoryDataInConfFormat = new StringBuilder();
	/**
	 * True when "pollintervalinmin" and "discoveryinterval" are equal strings; every poll then
	 * discovers, so nothing is cached.
	 */
	private boolean isAmazonPIandDIAreSame;
	/**
	 * Deleted children that are still managed, counted by checkAndDeleteEC2TerminatedInstance and
	 * AmazonDiscoveryUtil.checkMOList; used by the deleted-resource warning and by the new-monitor
	 * calculation.
	 */
	private AtomicInteger deletedManagedResourcesCount = new AtomicInteger(0);
	private AtomicInteger deletedUnManagedResourcesCount = new AtomicInteger(0);
	/**
	 * Existing managed children found in the database; subtracted when working out how many
	 * discovered resources are new.
	 */
	private AtomicInteger existingManagedMonitorsCount = new AtomicInteger(0);
	// Number of monitors discovered
	private AtomicInteger discoveredResourcesCount = new AtomicInteger(0);
	/**
	 * Maps an API error text to the services that hit it, so callMain writes one discovery-failure
	 * message per distinct error, naming all of that error's services.
	 */
	private ConcurrentHashMap<String, Set<String>> errorCount = new ConcurrentHashMap<>();
	/**
	 * Services whose calls failed with a host error; once more than three distinct services are
	 * recorded, continueDiscovery is cleared.
	 */
	private Set<String> connectivityErrorServices = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Cleared after repeated connectivity errors; region tasks read it before each page, so no
	 * further list calls are made once it is false.
	 */
	private AtomicBoolean continueDiscovery = new AtomicBoolean(true);
	/**
	 * Monitor type to discovered resources, each an ordered map from CONF header to value. A key
	 * being present means the type is already handled, which stops the service loop from fetching
	 * it again. Lists are synchronized because region tasks add to them in parallel.
	 */
	Map<String, List<Map<String, String>>> discoveredMonitorsMap = Collections.synchronizedMap(new HashMap<String, List<Map<String, String>>>());
	// Each of these monitor's list stores all discovered instances across different regions.
	Map<String, List<String>> listOfChildMonitors = Collections.synchronizedMap(new HashMap<String, List<String>>());
	/**
	 * Audit message id to text; a repeat of the same warning replaces the earlier text. callMain
	 * audits these when any exist and otherwise clears the resource's stored discovery error.
	 */
	Map<String, String> auditMessages = new HashMap<>();
	/**
	 * Shared instance whose limit and count fields (cloudMonitorsLimit,
	 * cloudUnmanagedMonitorsCount and others) drive the limit checks in callMain and
	 * performPostDiscoveryOps.
	 */
	CloudUtility cloudUtility = CloudUtility.getInstance();
	/**
	 * License properties; an "availableLicenses" entry, when present, caps how many new monitors
	 * are managed in performPostDiscoveryOps.
	 */
	Properties licenseProps = FreeEditionDetails.getLicenseInfoProperties();
	/**
	 * Discovery only runs the authentication check and returns its properties, the same ones
	 * callMain reads for "authentication" and "error".
	 */
	@Override
	public Properties discover(Properties props){
		Properties toreturn = CheckAuthentication(props);
		return toreturn;
	}
	
	/**
	 * Runs one poll and returns its output text. Authentication must pass first; otherwise
	 * availability is "1" and only the message, audit and availability lines follow. On success
	 * the steps run in a fixed order: argument validation, limit checks, billing, region lookup,
	 * child discovery or cached inventory, DynamoDB limits, S3, SNS, autoscaling and deletion
	 * warnings, and finally messages and script_availability.
	 */
	@Override
	public String callMain(Properties props) {
		StringBuilder toReturn = new StringBuilder();
		String availability = "0";
		int resourceID = -1;
		int pollInterval = -1;
		String awsServicesSelected = null;
		// Marks the call as coming from data collection before the authentication check reads the
		// same properties.
		props.setProperty("FromMainDC","true");
		Properties checkAuthProps = CheckAuthentication(props);
		// A string comparison: "5" and "5" give true, "5" and "60" give false; the result decides
		// whether inventory lines are cached for polls without discovery.
		isAmazonPIandDIAreSame = props.getProperty("pollintervalinmin").equals(props.getProperty("discoveryinterval"));
		// Whether this poll runs child discovery; the limit checks below can turn it off for this
		// poll only, without changing the property.
		boolean allowChildDiscovery = "true".equalsIgnoreCase(props.getProperty("allowChildDiscovery"));
		String monitorDisplayName = props.getProperty("displayname");
		if("passed".equals(checkAuthProps.getProperty("authentication"))){
			try{
				String accessKey = props.getProperty("accessKey");
				String secretAccessKey = props.getProperty("Password");
				String sessionToken=null;
				// With role-based authentication the temporary key pair and session token replace
				// the stored keys; the session token is used only by the DynamoDB limits step.
				if(AWSUtil.isRoleBasedAuthEnabled(props)) {
					accessKey = props.getProperty("TempAccessKey");
					secretAccessKey = props.getProperty("TempSecretKey");
					sessionToken=props.getProperty("TempSessionToken");
				}
				// A non-numeric id or interval throws here and lands in the catch at the end,
				// which sets availability to "1".
				resourceID = Integer.parseInt(props.getProperty("resourceid"));
				pollInterval = Integer.parseInt(props.getProperty("pollintervalinmin"));
				awsServicesSelected = props.getProperty("AmazonServices");
				props.setProperty("DCStartTime", String.valueOf(System.currentTimeMillis()));
				// Must run before the limit checks: those checks can force stopDiscovery and
				// servicesToStopDiscovery, and validation assigns stopDiscovery whenever advanced
				// settings are on, so running it later would overwrite the forced value.
				validateAndSetArguments( props, resourceID);
				// Check if the child monitors count has already reached the max limit for cloud monitors
				// If so, stop child discovery here and proceed only with the parent discovery.
				if (cloudUtility.isCloudMonitorsLimitReached(licenseProps, resourceID)) {
					// The cloud monitor limit is reached: child discovery is skipped for every
					// selected service, and only parent-level data is collected this poll.
					setErrorMessage(FormatUtil.getString("am.aws.probe.max.limit.warning")+" "+FormatUtil.getString("am.aws.best.practice.kb.link"));
					stopDiscovery = true;
					servicesToStopDiscovery = awsServicesSelected;
					allowChildDiscovery = false;
					auditMessages.put("am.aws.probe.max.limit.warning", "Discovery stopped as the cloud monitors limit - " + cloudUtility.cloudMonitorsLimit + " is reached. Cloud monitors count - " + cloudUtility.cloudMonitorsCount + ", non-cloud monitors count - " + cloudUtility.nonCloudMonitorsCount);
				}
				else if (cloudUtility.cloudUnmanagedMonitorsCount > AmazonResourcesConstants.AWS_UNMANAGED_MAX_THRESHOLD) {
					// The unmanaged count is above the upper threshold, so discovery stops for
					// every selected service, the same as for the hard limit above.
					String error = FormatUtil.getString("am.cloud.unmanage.max.count.message", new String[]{String.valueOf(cloudUtility.cloudUnmanagedMonitorsCount)});
					setErrorMessage(error+" "+FormatUtil.getString("am.aws.best.practice.kb.link"));
					stopDiscovery = true;
					servicesToStopDiscovery = awsServicesSelected;
					allowChildDiscovery = false;
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::callMain()::Unmanaged count exceeded max threshold; discovery stopped. Count="+cloudUtility.cloudUnmanagedMonitorsCount+";Threshold="+AmazonResourcesConstants.AWS_UNMANAGED_MAX_THRESHOLD);
					auditMessages.put("am.cloud.unmanage.max.count.message", "Discovery stopped as the cloud unmanaged monitors count - " + cloudUtility.cloudUnmanagedMonitorsCount + " exceeded the max threshold - " + AmazonResourcesConstants.AWS_UNMANAGED_MAX_THRESHOLD);
				}
				else if (cloudUtility.cloudUnmanagedMonitorsCount > AmazonResourcesConstants.AWS_UNMANAGED_MIN_THRESHOLD) {
					// Between the lower and upper unmanaged thresholds only a warning and an audit
					// entry are added; discovery goes on.
					String error = FormatUtil.getString("am.cloud.unmanage.min.count.message", new String[]{String.valueOf(cloudUtility.cloudUnmanagedMonitorsCount)});
					setErrorMessage(error+" "+FormatUtil.getString("am.aws.best.practice.kb.link"));
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::callMain()::Unmanaged count exceeded min threshold; switching to unmanage. Count="+cloudUtility.cloudUnmanagedMonitorsCount+";Threshold="+AmazonResourcesConstants.AWS_UNMANAGED_MIN_THRESHOLD);
					auditMessages.put("am.cloud.unmanage.min.count.message", "Cloud unmanaged monitors count - " + cloudUtility.cloudUnmanagedMonitorsCount + " exceeded the min threshold - " + AmazonResourcesConstants.AWS_UNMANAGED_MIN_THRESHOLD);
				}
				// On a poll without child discovery, with differing intervals, the counts have to
				// come from somewhere. When no cached copy exists, for example in a new process,
				// the counts of the latest discovery are read from the database into the static
				// cache.
				if(!isAmazonPIandDIAreSame && amazonInventoryData.get(resourceID)==null && !allowChildDiscovery){
					fetchAmazonInventoryData(props);
				}
				// A missing credential or argument goes to the else branch, which writes
				// script_health=1 but leaves availability at "0".
				if(accessKey != null && secretAccessKey != null && resourceID > -1 && pollInterval > -1 && awsServicesSelected != null) {
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::callMain():: Authenticated and data collection is initiated::Chosen aws services="+awsServicesSelected);
					// Billing runs before the region lookup; it uses the account's default region
					// rather than the account regions.
					toReturn.append(fetchAWSBillingStatistics(props, resourceID));
					// Regions valid for the account; a null or empty result skips all region work
					// and only the region message is reported.
					String[] regions = AWSUtil.getInstance().getAccountBasedRegions(props);
					if (regions != null && regions.length > 0) {
						// Fetching child monitors using Framework
						if(allowChildDiscovery) {
							// The old cache entry is dropped before discovery; when intervals
							// differ, the builder filled during this run replaces it afterwards.
							amazonInventoryData.remove(resourceID);
							toReturn.append(discoverFrameworkMonitors(awsServicesSelected, props, regions, resourceID));
							// Appends to the same inventory builder as framework discovery, so it
							// has to run before the builder is put in the cache.
							getEBSVolumesCount(awsServicesSelected, regions, toReturn, props);
							if(!isAmazonPIandDIAreSame){
								amazonInventoryData.put(resourceID,amazonInventoryDataInConfFormat);
							}
							// One message per distinct error text; two services failing with the
							// same text give a single message naming both.
							if(!errorCount.isEmpty()){
								errorCount.forEach((error, servicesSet) -> {
									String services = String.join(", ", servicesSet);
									String errorMessage = FormatUtil.getString("am.aws.discovery.failure", new String[]{services, error});
									setErrorMessage(errorMessage);
								});
							}
							// The connectivity/proxy message appears only when discovery was
							// actually stopped by host errors.
							if(!continueDiscovery.get() && !connectivityErrorServices.isEmpty()){
								String services = String.join(", ", connectivityErrorServices);
								String errorMessage = FormatUtil.getString("am.amazon.connectivity.proxy.msg", new String[]{services});
								setErrorMessage(errorMessage);
							}
						}else{
							// Replays the cached count lines so a poll without discovery still
							// reports inventory values.
							toReturn.append(amazonInventoryData.get(resourceID));
							AMLog.logCloudMonitorInfo("AmazonMonitor::AWS::["+resourceID+"]::callMain():: Child discovery is disabled. So, fetched amazon inventory data from cache. Cache: \n"+amazonInventoryData.get(resourceID));
						}
						// For fetching dynamodb account limits
						toReturn.append(getDynamoDBAccountLimits(awsServicesSelected, resourceID, accessKey, secretAccessKey, regions, props, sessionToken));
						// S3 Bucket discovery
						toReturn.append(discoverS3BucketsData(props, resourceID, regions));
						// SNS Topic Discovery
						toReturn.append(discoverSNSTopics(props, resourceID, regions));
						//Checking the threshold for discovered autoscaling ec2 instances
						checkDiscoveredEC2ForAutoscaling(props);
						//Checking the threshold for deleted/terminated resources and add the warning message.
						if(deletedManagedResourcesCount.get() >= 0 && deletedUnManagedResourcesCount.get() >= 0 && advancedSettings && !"Delete".equalsIgnoreCase(deletedResourceAction) && (deletedManagedResourcesCount.get() + deletedUnManagedResourcesCount.get()) > AmazonResourcesConstants.AWS_DELETED_RESOURCE_THRESHOLD) {
							// Reached only when advanced settings are on, the action is not
							// Delete, and managed plus unmanaged deletions exceed the threshold;
							// under Delete the monitors are removed, so no warning is raised.
							AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::callMain()::Deleted resources over threshold. Managed="+deletedManagedResourcesCount.get()+";Unmanaged="+deletedUnManagedResourcesCount.get()+";Threshold="+AmazonResourcesConstants.AWS_DELETED_RESOURCE_THRESHOLD);
							String error = FormatUtil.getString("am.aws.deleted.resource.warning", new String[]{String.valueOf( deletedManagedResourcesCount.get()+deletedUnManagedResourcesCount.get() ) });
							setErrorMessage(error);
							auditMessages.put("am.aws.deleted.resource.warning", "Deleted resources count - " + (deletedManagedResourcesCount.get()+deletedUnManagedResourcesCount.get()) + " exceeded the threshold - " + AmazonResourcesConstants.AWS_DELETED_RESOURCE_THRESHOLD + ". Managed Count=" + deletedManagedResourcesCount.get() + ", Unmanaged Count=" + deletedUnManagedResourcesCount.get() );
						}
						
					AMLog.logCloudMonitorInfo("AmazonMonitor::AWS::["+resourceID+"]::callMain():: Data collection is completed");
					}
					else {
						//There are no valid regions from the chosen regions. So not initiating child monitor discovery.
						setErrorMessage(FormatUtil.getString("am.aws.select.valid.subscribed.region.message"));
						AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::callMain()::No valid regions found from the selected regions. Skipping child monitor discovery.");
					}					
				}
				else {
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::callMain()::Invalid monitor args.");
					// script_health=1 marks the bad arguments while availability stays "0".
					toReturn.append("script_health").append("=").append("1").append("\n");
					toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs")).append("\n");
					setErrorMessage(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs"));
				}			
			}
			catch (Exception e){//In case of any error.
				// Any exception in the steps above ends the poll with availability "1"; output
				// already appended to toReturn is kept.
				AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::callMain()::Error in Amazon DC. Error - " + e.getMessage());
				e.printStackTrace();
				setErrorMessage(FormatUtil.getString("am.aws.eks.dc.failed", new String[]{e.getMessage()}));
                availability = "1";
			}
		}
		else{//If the authentication fails
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::callMain()::Auth failed.");
			availability = "1";
			setErrorMessage(checkAuthProps.getProperty("error"));
		}
		if(!auditMessages.isEmpty()) {
			cloudUtility.auditDiscoveryError(resourceID, monitorDisplayName, String.join(",", auditMessages.keySet()), String.join(", ", auditMessages.values()), "Amazon");
		} else {
			CloudUtility.cloudDiscoveryErrors.remove(Long.valueOf(resourceID));
		}
		// Messages are added after every step so that warnings from all of them are included;
		// script_availability is always the last line.
		toReturn.append(appendMonitorErrorAndCustomDCMessage(resourceID, availability));
		toReturn.append("script_availability").append("=").append(availability).append("\n");
		return toReturn.toString();
	}

	/**
	 * Adds CloudFront distribution ids to discovered Lambda monitors whose function is used at the
	 * edge. It needs LAMBDA selected and discoverable and us-east-1 among the regions, because the
	 * distribution list is requested only there. It reads discoveredMonitorsMap, so it has to run
	 * after Lambda discovery.
	 */
	private void discoverLambdaEdgeFunctions(String awsServicesSelected, String[] regions, Properties props) {
		if (awsServicesSelected.contains("LAMBDA") && canDiscoverMonitor("LAMBDA") && Arrays.asList(regions).contains("us-east-1")) {
			try {
				// Maps a function ARN without its version to the distribution ids that use it; the
				// LinkedHashSet keeps first-seen order and drops a distribution listed twice for
				// one function.
				Map<String, Set<String>> lambdaEdgeFunctions = new HashMap<>();
				// Step 1: Get all CloudFront distributions
				APIRequests listDistributions = new AmazonCloudFrontConstants().getAPIRequestObjectForListAPI();
				Properties apiResponse = AWSUtil.getResponseForAPI(listDistributions, "us-east-1", props);
				if (apiResponse.containsKey("response") && "true".equals(apiResponse.get("isXMLResponse"))) {
					Document xmlResponse = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
					// Each element is one distribution; its Lambda associations are found at any
					// depth by local name, so XML namespaces do not affect the match.
					NodeList valueForXMLPath = xmlResponse.getElementsByTagName(new AmazonCloudFrontConstants().getXmlNodeName());
					// Step 2: For each distribution, find its Lambda@Edge function associations
					for (int i = 0; i < valueForXMLPath.getLength(); i++) {
						Element element = (Element) valueForXMLPath.item(i);
						String distributionID = AWSUtil.getValueForXMLPath(element, "Id");
						NodeList lambdaFunctionAssociations = (NodeList) AWSUtil.getValueForXMLPath(element, ".//*[local-name()='LambdaFunctionAssociation']", XPathConstants.NODESET);
						for (int j = 0; j < lambdaFunctionAssociations.getLength(); j++) {
							try {
								Element lambdaFunctionAssociation = (Element) lambdaFunctionAssociations.item(j);
								String lambdaARNWithVersion = AWSUtil.getValueForXMLPath(lambdaFunctionAssociation, "LambdaFunctionARN");
								if (StringUtils.isNotBlank(lambdaARNWithVersion)) {
									// Get only the function name part of the ARN by removing the version number
									String lambdaARN = lambdaARNWithVersion.substring(0, lambdaARNWithVersion.lastIndexOf(":"));
									if (StringUtils.isNotBlank(lambdaARN)) {
										lambdaEdgeFunctions.computeIfAbsent(lambdaARN, k -> new LinkedHashSet<>()).add(distributionID);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::discoverLambdaEdgeFunctions()::Error processing Lambda@Edge function association. CloudFront Distribution=" + distributionID + ";Error - " + e.getMessage());
							}
						}
					}
				}
				// Now update the Lambda monitors across all regions.
				if (!lambdaEdgeFunctions.isEmpty() && discoveredMonitorsMap.containsKey("Lambda") && !discoveredMonitorsMap.get("Lambda").isEmpty()) {
					// Attach the associated CloudFront distribution IDs to the Lambda monitors
					List<Map<String, String>> lambdaMonitors = discoveredMonitorsMap.get("Lambda");
					// A monitor matches when its "Resource Name" equals the unversioned ARN; its
					// distribution ids are joined with commas, such as "E1,E2".
					for (Map<String, String> lambdaMonitor : lambdaMonitors) {
						String functionARN = lambdaMonitor.get("Resource Name");
						if (lambdaEdgeFunctions.containsKey(functionARN)) {
							String distributionIDs = String.join(",", lambdaEdgeFunctions.get(functionARN));
							lambdaMonitor.put("@Argument-CloudFrontDistributionIDs", distributionIDs);
						}
					}
					AMLog.logCloudMonitorInfo("AmazonMonitor::AWS::discoverLambdaEdgeFunctions()::Updated Lambda monitor display name with associated CloudFront distributions. Lambda@Edge functions count=" + lambdaEdgeFunctions.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::discoverLambdaEdgeFunctions()::Error discovering Lambda@Edge functions. Region=us-east-1;Error - " + e.getMessage());
			}
		}
	}

	/**
	 * Appends NumOfEBSVolumes, the number of volumes summed over all regions, or "N.D" when EC2 is
	 * not selected or its discovery is blocked. A region whose call or parsing fails adds nothing,
	 * so 3 and 4 volumes with a third region failing report 7.
	 */
	private void getEBSVolumesCount(String awsServicesSelected, String[] regions, StringBuilder toReturn, Properties props) {
		if (awsServicesSelected.contains("EC2") && canDiscoverMonitor("EC2Instance")) {
			int totalVolumes = 0;
			EC2InstanceConstants ec2InstanceConstants = new EC2InstanceConstants();
			for (String region : regions) {
				try {
					APIRequests volumeRequest = ec2InstanceConstants.getAllVolumesAPIRequest();
					Properties apiResponseProps = AWSUtil.getResponseForAPI(volumeRequest, region, props);
					String response = apiResponseProps.getProperty("response");
					if (response != null) {
						Document document = APIRequests.getResponseAsXML(response);
						// XPath count() returns the number of volume items in the response as
						// text, which is then parsed and added to the total.
						String volumeCount = AWSUtil.getValueForXMLPath(document, "count(//volumeSet/item)");
						if (StringUtils.isNotBlank(volumeCount)) {
							totalVolumes += Integer.parseInt(volumeCount);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::getEBSVolumesCount()::Error discovering EBS volumes. Region=" + region + ";Error - " + e.getMessage());
				}
			}
			toReturn.append("NumOfEBSVolumes").append("=").append(totalVolumes).append("\n");
			if(!isAmazonPIandDIAreSame){
				amazonInventoryDataInConfFormat.append("NumOfEBSVolumes").append("=").append(totalVolumes).append("\n");
			}
		} else {
			toReturn.append("NumOfEBSVolumes").append("=").append("N.D").append("\n");
			if(!isAmazonPIandDIAreSame){
				amazonInventoryDataInConfFormat.append("NumOfEBSVolumes").append("=").append("N.D").append("\n");
			}
		}
	}

	/**
	 * Discovers child resources for each selected service and returns their CONF text. For each
	 * service it loads the constants class by naming convention, starts one task per region (or
	 * one for a global service) and waits for all of them before the next service. Services are
	 * therefore handled one after another while their regions run in parallel. After the loop it
	 * adjusts KMS, ActiveMQ, EC2 and Lambda results, and performPostDiscoveryOps builds the
	 * output.
	 */
	private String discoverFrameworkMonitors(String awsServicesSelected, Properties props, String[] regions, int resourceID) {
		StringBuilder toReturn = new StringBuilder();
		try {
			Map<String, Set<String>> monitorHeaders = new HashMap<>(); // Used to save the monitor CONF headers of all the monitors discovered.
			for (String service : awsServicesSelected.split(",")) {
				try {
					// S3 and SNS are collected by discoverS3BucketsData and discoverSNSTopics
					// later in callMain, so they are skipped here.
					if("S3,SNS".contains(service)) {
						continue;
					}
					String monitorType = getMonitorTypeName(service);
					// The constants class is found by naming convention. For example, "SQS" maps
					// to SimpleQueueService and loads
					// com.calvodex.appmanager.amazon.constants.SimpleQueueServiceConstants.
					String constantsFileName = String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType);
					// A failure loading or using this class, or anything else for this service, is
					// caught by the per-service catch, and the loop goes on with the next service.
					AmazonAPIConstants monitorConstantClassObject = (AmazonAPIConstants) CloudUtility.getClassObject(constantsFileName);
					// If this service is not supported for this account type, append N.D and continue
					if (! monitorConstantClassObject.isServiceSupportedForAccountType(props.getProperty("AccountType"))) {
						// An account type the service does not support still gets its count
						// metric, set to "N.D", in the output and, when intervals differ, in the
						// cache.
						toReturn.append(AWSUtil.getCountMetricName(monitorType)).append("=").append("N.D").append("\n");
						if (!isAmazonPIandDIAreSame) {
							amazonInventoryDataInConfFormat.append(AWSUtil.getCountMetricName(monitorType)).append("=").append("N.D").append("\n");
						}
						continue;
					}
					Map<String, Object[]> monitorCONFHeaders = monitorConstantClassObject.getMonitorCONFHeaders();
					// Fetch only when fetching is allowed and the type has not been handled yet;
					// setDiscoveredServices adds sibling types, so a type already filled by a
					// shared call is not fetched a second time.
					if (canFetchResources(service) && !discoveredMonitorsMap.containsKey(monitorType)) {
						try {
							// Global services are queried once, in the region their constants
							// class names; all others are queried in every account region.
							String[] tempRegions = monitorConstantClassObject.useGlobalRegion() ? new String[]{monitorConstantClassObject.getDefaultRegion(props)} : regions;
							
							// Discover the service in each region in parallel
							List<CompletableFuture<Void>> futures = new ArrayList<>();
							
							for (String region : tempRegions) {
								// Branch order matters. The endpoint-service case uses a request
								// built from props. Region-based monitors get a task even after
								// continueDiscovery is cleared, because that path never reads the
								// flag. The other branches add no task once it is false.
								if(continueDiscovery.get() && "AWSPrivateLinkEndpointService".equals(service)) {
									futures.add(CompletableFuture.runAsync(() -> discoverMonitorsInRegion(props, service, region, monitorConstantClassObject, monitorCONFHeaders, new AWSPrivateLinkEndpointServiceConstants().getAPIRequestObjectForListAPI(props))));
								} else if (monitorConstantClassObject.isRegionBasedMonitor()) {
									futures.add(CompletableFuture.runAsync(() -> discoverRegionBasedMonitors(props, service, region, monitorConstantClassObject, monitorCONFHeaders)));
								} else if (continueDiscovery.get() && monitorConstantClassObject.isUseCustomDiscovery()) {
									futures.add(CompletableFuture.runAsync(() -> discoverMonitorsViaCustomDiscovery(props, service, region, monitorConstantClassObject, monitorCONFHeaders)));
								} else if(continueDiscovery.get()){
									futures.add(CompletableFuture.runAsync(() -> discoverMonitorsInRegion(props, service, region, constantsFileName, monitorConstantClassObject, monitorCONFHeaders, "getAPIRequestObjectForListAPI")));
								}
							}
							// To discover the CloudFront scoped WAF resources in us-east-1
							if(continueDiscovery.get() && service.equals("AmazonWebApplicationFirewall")) {
								// Uses the constants method getAPIRequestObjectForCloudFront
								// instead of the list method, in us-east-1 only.
								futures.add(CompletableFuture.runAsync(() -> discoverMonitorsInRegion(props, service, "us-east-1", constantsFileName, monitorConstantClassObject, monitorCONFHeaders, "getAPIRequestObjectForCloudFront")));
							}
							
							// Wait for all futures to complete
							CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
							// Called after join, so sibling types are marked only once every
							// region of this service has finished.
							setDiscoveredServices(service);
							// Also after join, so the list holds every region's resources before
							// their names are looked up.
							if (monitorConstantClassObject.replaceDisplayNameFromTagsAPI()) {
								replaceNameTagForDiscoveredResources(monitorType, monitorConstantClassObject, props, tempRegions);
							}
						} catch (Exception e) {
							e.printStackTrace();
							AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + resourceID + "]::discoverFrameworkMonitors()::Error discovering service=" + service + ";Error - " + e.getMessage());
						}
					}
					// Headers are kept only when the service may be discovered; a service fetched
					// only for deletion checks (canFetchResources true, canDiscoverMonitor false)
					// gets no headers.
					if (canDiscoverMonitor(service)) {
						monitorHeaders.put(monitorType, monitorCONFHeaders.keySet());
					}
					// Makes sure an entry exists even when nothing was found, so later steps and
					// the CONF conversion see the type with an empty list.
					discoveredMonitorsMap.computeIfAbsent(monitorType, k -> Collections.synchronizedList(new ArrayList<>()));
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + resourceID + "]::discoverFrameworkMonitors()::Error iterating service=" + service + ";Error - " + e.getMessage());
				}
			}
			// These steps run on the combined results of all services; KMS and ActiveMQ entries
			// are renamed or split before the EC2 checks and the CONF conversion read them.
			if(awsServicesSelected.contains("AmazonKeyManagementService")){
				setAliasNameAsDisplayNamesForKMSKeys(resourceID, props, regions);
			}
			//Updating discovered AmazonActiveMQ monitors.
			if(awsServicesSelected.contains("AmazonActiveMQ")){
				updateDiscoveredActiveMQMonitors(monitorHeaders);
			}
			// EC2 reconciliation has to come before performPostDiscoveryOps, because it adds to
			// existingManagedMonitorsCount and deletedManagedResourcesCount, which the license
			// calculation reads.
			checkEC2MOList(resourceID, awsServicesSelected, props);
			// Finding Lambda@Edge functions associated with CloudFront distributions in us-east-1
			discoverLambdaEdgeFunctions(awsServicesSelected, regions, props);
			performPostDiscoveryOps(awsServicesSelected, props, resourceID, toReturn, monitorHeaders);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + resourceID + "]::discoverFrameworkMonitors()::Error in discovery. Error - " + e.getMessage());
		}
		return toReturn.toString();
	}

	/**
	 * Once one of the two API Gateway types, or one of the three load balancer types, has been
	 * fetched, every type in that group gets an entry, so the service loop's containsKey check
	 * skips fetching the rest. Region tasks file each row under its actual type through the
	 * constants' bi-function.
	 */
	private void setDiscoveredServices(String service) {
		if("AmazonAPIGatewayHTTPAPI".equals(service) || "AmazonAPIGatewayWebSocketAPI".equals(service)){
			discoveredMonitorsMap.putIfAbsent("AmazonAPIGatewayHTTPAPI", Collections.synchronizedList(new ArrayList<>()));
			discoveredMonitorsMap.putIfAbsent("AmazonAPIGatewayWebSocketAPI", Collections.synchronizedList(new ArrayList<>()));
		}
		if("ALB".equals(service) || "NLB".equals(service) || "AmazonGatewayLoadBalancer".equals(service)) {
			discoveredMonitorsMap.putIfAbsent("ApplicationLoadBalancer", Collections.synchronizedList(new ArrayList<>()));
			discoveredMonitorsMap.putIfAbsent("NetworkLoadBalancer", Collections.synchronizedList(new ArrayList<>()));
			discoveredMonitorsMap.putIfAbsent("AmazonGatewayLoadBalancer", Collections.synchronizedList(new ArrayList<>()));
		}
	}

	/**
	 * Replaces each resource's display name with its Name tag. For every region it sends the
	 * type's resources in batches of getTagsAPIAllowedLimit, so 45 resources with a limit of 20
	 * make three calls per region, of 20, 20 and 5. A resource keeps its name when the tag is
	 * blank or absent, and a failed batch leaves that batch unchanged.
	 */
	private void replaceNameTagForDiscoveredResources(String monitorType, AmazonAPIConstants apiConstants, Properties props, String[] regions) {
		try {
			if (this.discoveredMonitorsMap.containsKey(monitorType) && this.discoveredMonitorsMap.get(monitorType) != null) {
				List<Map<String, String>> discoveredResources = this.discoveredMonitorsMap.get(monitorType);
				if (!discoveredResources.isEmpty()) {
					for (String region : regions) {
						List<List<Map<String, String>>> partitionedResources = Lists.partition(discoveredResources, apiConstants.getTagsAPIAllowedLimit());
						for (List<Map<String, String>> partitionedResource : partitionedResources) {
							try{
								List<String> monitorResources = new ArrayList<>();
								for (Map<String, String> resource : partitionedResource) {
									// The current display names are sent as the identifiers for
									// the tags request and then used to find each resource in the
									// response.
									monitorResources.add(resource.get("Display Name"));
								}
								// The request builder is called by reflection with the list of
								// names as its only argument.
								APIRequests apiRequests = (APIRequests) CloudUtility.invokeReflectionMethod(apiConstants.getClass().getName(), "getAPIRequestsForListTagsForResources", false, monitorResources);
								Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, props);
								if (apiResponse != null && apiResponse.containsKey("response") && "true".equals(apiResponse.get("isXMLResponse"))) {
									Document response = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
									for (Map<String, String> resource : partitionedResource) {
										String resourceID = resource.get("Display Name");
										String nameTagValue = AWSUtil.getValueForXMLPath(response, apiConstants.getTagsAPIResponsePathForResource(resourceID));
										if(StringUtils.isNotBlank(nameTagValue)){
											// The replaced value becomes the display name that the
											// batches for the following regions send.
											resource.put("Display Name", nameTagValue);
										}
									}
								}
							} catch (Exception e){
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::"+"replaceNameTagForDiscoveredResources()::Error replacing Name tag for discovered resources for service=" + monitorType + ";region=" + region + ";Error - " + e.getMessage());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMainDataCollector::replaceNameTagForDiscoveredResources():: Exception occurred while replacing Name tag with display name for service:" + monitorType + "::Message=" + e.getMessage());
		}
	}

	/**
	 * Maps AWS service abbreviations to their corresponding monitor type names.
	 * @param service AWS service abbreviation
	 * @return Monitor type name
	 */
	private static String getMonitorTypeName(String service) {
		// Blank, null and unlisted names come back unchanged. The result is both the class-name
		// stem for "<type>Constants" and the key in discoveredMonitorsMap; for example, "RDS"
		// gives "RDSInstance".
		if(StringUtils.isNotBlank(service)){
			switch (service) {
				case "SQS": return "SimpleQueueService";
				case "LAMBDA": return "Lambda";
				case "ALB": return "ApplicationLoadBalancer";
				case "NLB": return "NetworkLoadBalancer";
				case "RDS": return "RDSInstance";
				case "BEANSTALK": return "ElasticBeanstalk";
				case "DYNAMODB": return "DynamoDB";
				case "ECS": return "ElasticContainerService";
				case "EKS": return "ElasticKubernetesService";
				case "EC2": return "EC2Instance";
				default: return service;
			}
		}

		return service;
	}

	/**
	 * Performs post-discovery operations including merging parent-child mappings,
	 * handling licensing constraints, and deleting monitors of unselected services.
	 *
	 * @param awsServicesSelected The list of services selected for monitoring
	 * @param props The properties containing monitor configuration
	 * @param resourceID The resource ID of the monitor
	 * @param toReturn The StringBuilder to append output to
	 * @param monitorHeaders Monitor headers map for CONF generation
	 */
	private void performPostDiscoveryOps(String awsServicesSelected, Properties props, int resourceID, StringBuilder toReturn, Map<String, Set<String>> monitorHeaders) {
		// Merging cloud resources with new and existing mapped cloud resources inventory for each framework monitor
		AmazonDiscoveryUtil amazonDiscoveryUtil = new AmazonDiscoveryUtil(props, resourceID);
		// Receives the per-type resource names from listOfChildMonitors, the deleted-resource
		// action and the three counters, which it updates; its unmanage/delete of gone children is
		// enabled only when advanced settings and the Unmanage/Delete action both hold.
		amazonDiscoveryUtil.checkMOList(listOfChildMonitors, deletedResourceAction, deletedManagedResourcesCount, deletedUnManagedResourcesCount, existingManagedMonitorsCount, advancedSettings && unmanageOrDeleteDeletedChild);
		//Checking License limit for new child discovery.
		int newMonitorsCount = Math.max(discoveredResourcesCount.get() - (existingManagedMonitorsCount.get() - deletedManagedResourcesCount.get()), 0);
		// A missing "availableLicenses" entry gives -1, which skips the license branch.
		int availableLicenses = licenseProps.containsKey("availableLicenses")?(int)licenseProps.get("availableLicenses"):-1;
		Integer monitorsToManage = null;
		// For startup scenarios as availableLicense value not set yet
		if(childDiscovery != 1 && availableLicenses != -1 && newMonitorsCount > availableLicenses){
			if(availableLicenses > 0){
				monitorsToManage = availableLicenses;
			}else{
				childDiscovery = 1;
			}
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::performPostDiscoveryOps()::License limit reached; Child monitors unmanaged. Available limit="+availableLicenses+";New monitors count="+newMonitorsCount);
			setErrorMessage(FormatUtil.getString("am.aws.unmanage.license.limit.warning") +" "+FormatUtil.getString("am.aws.best.practice.kb.link"));
			auditMessages.put("am.aws.unmanage.license.limit.warning", "License limit reached during discovery. Available Licenses=" + availableLicenses + ", New Monitors Count=" + newMonitorsCount);
		}
		else if (childDiscovery != 1 && newMonitorsCount > (cloudUtility.cloudMonitorsLimit - cloudUtility.getMonitorsUsage())) {
			// The same rule against the remaining cloud capacity, limit minus usage: a limit of
			// 500 with 490 used lets 10 of 30 new monitors be managed. It runs only when the
			// license branch did not.
			if(cloudUtility.cloudMonitorsLimit - cloudUtility.getMonitorsUsage() > 0){
				monitorsToManage = (int) (cloudUtility.cloudMonitorsLimit - cloudUtility.getMonitorsUsage());
			}else{
				childDiscovery = 1;
			}
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::performPostDiscoveryOps()::Cloud limit reached; Child monitors unmanaged. Cloud Limit="+cloudUtility.cloudMonitorsLimit+";Usage="+cloudUtility.getMonitorsUsage());
			setErrorMessage(FormatUtil.getString("am.aws.probe.max.unmanage.warning") +" "+FormatUtil.getString("am.aws.best.practice.kb.link"));
			auditMessages.put("am.aws.probe.max.unmanage.warning", "Cloud monitors limit reached during discovery. Limit=" + cloudUtility.cloudMonitorsLimit + ", Usage=" + cloudUtility.getMonitorsUsage() + ", New Monitors Count=" + newMonitorsCount );
		}
		// Converting discovered resources to CONF format.
		AmazonDiscoveryUtil.convertDiscoveredMonitorsToCONFFormat(discoveredMonitorsMap, toReturn, monitorHeaders, childDiscovery, isAmazonPIandDIAreSame, amazonInventoryDataInConfFormat, monitorsToManage);
		
		// Setting N.D for all the services that are not selected
		List<String> monitorTypeNames = Arrays.stream(awsServicesSelected.split(",")).map(AmazonMainDataCollector::getMonitorTypeName).collect(Collectors.toList());
		// Every framework monitor type that is not among the selected services' types gets an
		// "N.D" count, and its existing children are deleted, so deselecting a service removes its
		// monitors on the next discovery poll.
		for (String service : AmazonFrameworkConstants.FRAMEWORK_MONITORS) {
			if (!monitorTypeNames.contains(service)) {
				toReturn.append(AWSUtil.getCountMetricName(service)).append("=").append("N.D").append("\n");
				if(!isAmazonPIandDIAreSame){
					amazonInventoryDataInConfFormat.append(AWSUtil.getCountMetricName(service)).append("=").append("N.D").append("\n");
				}
				// The service is not selected, so delete its existing monitors.
				deleteMonitorsOfServiceNotSelected(resourceID, service);
			}
		}
	}

	/**
	 * Overloaded method of discoverMonitorsInRegion to accept listAPIMethodName string and fetch the corresponding APIRequests object.
	 * Calls the actual method by fetching the APIRequests object.
	 *
	 * @param props The properties containing AWS credentials and configuration
	 * @param service The service abbreviation to discover
	 * @param region The region to discover in
	 * @param constantsFileName The full class name of the constants file
	 * @param monitorConstantClassObject The constants class instance
	 * @param monitorCONFHeaders The CONF headers for this monitor type
	 * @param listAPIMethodName The name of the method to get the APIRequests
	 */
	private void discoverMonitorsInRegion(Properties props, String service, String region, String constantsFileName, AmazonAPIConstants monitorConstantClassObject, Map<String, Object[]> monitorCONFHeaders, String listAPIMethodName) {
		// Builds the list request by reflection and delegates; this call runs inside the
		// asynchronous task, so a failure here is outside the delegate's own handlers and surfaces
		// from join in discoverFrameworkMonitors.
		discoverMonitorsInRegion(props, service, region, monitorConstantClassObject, monitorCONFHeaders, (APIRequests) CloudUtility.invokeReflectionMethod(constantsFileName, listAPIMethodName, false));
	}

	/**
	 * Discovers monitors in whole region for a specific AWS service.
	 * Handles pagination, error cases, and region-specific resource extraction.
	 *
	 * @param props The properties containing AWS credentials and configuration
	 * @param service The service abbreviation to discover
	 * @param region The region to discover in
	 * @param monitorConstantClassObject The constants class instance
	 * @param monitorCONFHeaders The CONF headers for this monitor type
	 * @param apiRequests The API request to fetch resources
	 */
	private void discoverMonitorsInRegion(Properties props, String service, String region, AmazonAPIConstants monitorConstantClassObject, Map<String, Object[]> monitorCONFHeaders, APIRequests apiRequests) {
		// Pages through one service's list API in one region. On each page it checks
		// continueDiscovery, calls the API, and for each item decides its type, filters it, and
		// records it in listOfChildMonitors and discoveredMonitorsMap. hasNextPage is reset at the
		// start of each pass, so an exception or a stop ends paging for this region.
		boolean hasNextPage = false;
		do{
			try{
				hasNextPage = false;
				if(continueDiscovery.get()){
					Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, props);
					if(apiResponse.containsKey("response")){
						String monitorTypeName = getMonitorTypeName(service);
						// XML and JSON responses are handled the same way; the path to the items
						// and the next-page test come from the constants class.
						if("true".equals(apiResponse.get("isXMLResponse"))){
							Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
							NodeList nodeList = (NodeList) AmazonDiscoveryUtil.getListOfResources(monitorConstantClassObject, document);
							for (int index = 0; index < nodeList.getLength(); index++) {
								Element node = (Element) nodeList.item(index);
								// A bi-function, when present, assigns each item its concrete
								// service, such as the load balancer or API Gateway variants
								// handled in getMonitorCONFHeaders, and monitorTypeName follows
								// it.
								BiFunction<Object, Object, String> biFunction = monitorConstantClassObject.getBiFunction();
								String currentService = service;
								if(biFunction!=null){
									currentService = biFunction.apply(node, props);
									monitorTypeName = getMonitorTypeName(currentService);
								}
								// Get the Display Name first to apply the name filter
								String displayNameValue = AmazonDiscoveryUtil.getValueForMonitorArguments(monitorCONFHeaders.get("Display Name"), node, region, props);
								// The display name is computed before the full argument map, so
								// filtered-out items need no further lookups; only accepted items
								// are counted as discovered.
								if (canDiscoverCurrentService(props, currentService, monitorTypeName, displayNameValue)) {
									discoveredResourcesCount.incrementAndGet();
									Map<String, String> monitorDetails = new LinkedHashMap<>();
									// Get the values of all the arguments of the corresponding monitor from the node.
									for (Map.Entry<String, Object[]> entry : getMonitorCONFHeaders(monitorCONFHeaders, currentService)) {
										Object[] metadata = entry.getValue();
										String value = AmazonDiscoveryUtil.getValueForMonitorArguments(metadata, node, region, props);
										monitorDetails.put(entry.getKey(), value);
									}
									// Both maps are keyed by monitor type; computeIfAbsent on a
									// synchronized map runs under its lock, so parallel region
									// tasks create each list only once.
									listOfChildMonitors.computeIfAbsent(monitorTypeName, k -> Collections.synchronizedList(new ArrayList<>())).add(monitorDetails.get("Resource Name"));
									discoveredMonitorsMap.computeIfAbsent(monitorTypeName, k -> Collections.synchronizedList(new ArrayList<>())).add(monitorDetails);
								}
							}
							// The next-page helper receives the request object, which is sent
							// again on the next pass.
							hasNextPage = AmazonDiscoveryUtil.hasNextPageInXMLResponse(monitorConstantClassObject, document, apiRequests);
						} else if("true".equals(apiResponse.get("isJSONResponse"))) {
							JSONObject jsonObject = APIRequests.getResponseAsJSONObject(apiResponse.getProperty("response"));
							JSONArray jsonArray = (JSONArray) AmazonDiscoveryUtil.getListOfResources(monitorConstantClassObject, jsonObject);
							for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
								JSONObject item = jsonArray.getJSONObject(index);
								BiFunction<Object, Object, String> biFunction = monitorConstantClassObject.getBiFunction();
								String currentService = service;
								if(biFunction!=null){
									currentService = biFunction.apply(item, props);
									monitorTypeName = getMonitorTypeName(currentService);
								}
								// Get the Display Name first to apply the name filter
								String displayNameValue = AmazonDiscoveryUtil.getValueForMonitorArguments(monitorCONFHeaders.get("Display Name"), item, region, props);
								if (canDiscoverCurrentService(props, currentService, monitorTypeName, displayNameValue)) {
									discoveredResourcesCount.incrementAndGet();
									Map<String, String> monitorDetails = new LinkedHashMap<>();
									// Get the values of all the arguments of the corresponding monitor from the node.
									for (Map.Entry<String, Object[]> entry : getMonitorCONFHeaders(monitorCONFHeaders, currentService)) {
										Object[] metadata = entry.getValue();
										String value = AmazonDiscoveryUtil.getValueForMonitorArguments(metadata, item, region, props);
										monitorDetails.put(entry.getKey(), value);
									}
									listOfChildMonitors.computeIfAbsent(monitorTypeName, k -> Collections.synchronizedList(new ArrayList<>())).add(monitorDetails.get("Resource Name"));
									discoveredMonitorsMap.computeIfAbsent(monitorTypeName, k -> Collections.synchronizedList(new ArrayList<>())).add(monitorDetails);
								}
							}
							hasNextPage = AmazonDiscoveryUtil.hasNextPageInJSONResponse(monitorConstantClassObject, jsonObject, apiRequests);
						} else {
							AMLog.logCloudMonitorInfo("AmazonMonitor::AWS::["+props.getProperty("resourceid")+"]::discoverMonitorsInRegion():: Unknown API response type for service="+service+";Region="+region+"::response::"+ FormatUtil.hideSensitiveDataForLog(apiResponse.toString()));
						}
					} else if(apiResponse.containsKey("Code") && "AccessDenied".equals(apiResponse.get("Code"))){
						// AccessDenied is only recorded, not added to errorCount;
						// appendMonitorErrorAndCustomDCMessage reports it once.
						accessDeniedServices.add(service);
					} else {
						AMLog.logCloudMonitorInfo("AmazonMonitor::AWS::["+props.getProperty("resourceid")+"]::discoverMonitorsInRegion():: No response in API for service "+service+" in region "+region+" response "+FormatUtil.hideSensitiveDataForLog(apiResponse.toString()));
						String detailedError = AWSUtil.parseErrorMessage(apiResponse);
						String error = apiResponse.getProperty("error");
						AMLog.logCloudMonitorInfo("AmazonMonitor::AWS::["+props.getProperty("resourceid")+"]::discoverMonitorsInRegion():: Failed to fetch monitors. Service="+service+";Region="+region+";DetailedError="+detailedError+";Error="+error);
						// Host errors count per service, not per call: one service failing in many
						// regions counts once, and the fourth distinct service clears
						// continueDiscovery for all tasks.
						if(apiResponse.containsKey("isHostError") && "true".equalsIgnoreCase(apiResponse.getProperty("isHostError"))){
							apiResponse.remove("isHostError");
							connectivityErrorServices.add(service);
							if(continueDiscovery.get() && connectivityErrorServices.size() > 3){
								continueDiscovery.set(false);
								AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+props.getProperty("resourceid")+"]::"+region+"::discoverMonitorsInRegion()::Stopping discovery due to repeated connectivity errors.");
							}
						} else {
							// The plain error text is preferred, with the parsed message as
							// fallback; the result becomes the errorCount key.
							error = StringUtils.isNotBlank(error) ? error : detailedError;
							// Messages meaning the service is unavailable in this region or
							// unauthorised are only logged, so regions without the service raise
							// no discovery failure.
							if (detailedError.contains("not valid for this web service") || detailedError.contains("feature is not enabled") || detailedError.contains("Unauthorized")) {
								AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + props.getProperty("resourceid") + "]::" + region+"::discoverMonitorsInRegion()::" + service + "::Suppressing error as the service is not supported in the region. Error - " + detailedError);
							} else {
								errorCount.computeIfAbsent(error, k -> Collections.synchronizedSet(new HashSet<>())).add(service);
							}
						}
					}
				}else{
					// Once continueDiscovery is false, the current page and any later pages are
					// skipped without another API call.
					hasNextPage = false;
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+props.getProperty("resourceid")+"]::"+region+"::discoverMonitorsInRegion()::"+service+"::Discovery stopped; Set continueDiscovery=false.");
				}
			}catch(Exception e){
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+props.getProperty("resourceid")+"]::"+region+"::discoverMonitorsInRegion()::Error in discovery. Error - "+e.getMessage());
			}
		}while(hasNextPage);
	}

	/**
	 * Discovers monitors using the custom discovery method of the service's constants class.
	 *
	 * @param props The properties containing AWS credentials and configuration
	 * @param service The service abbreviation to discover
	 * @param region The region to discover in
	 * @param monitorConstantClassObject The constants class instance
	 * @param monitorCONFHeaders The CONF headers for this monitor type
	 */
	private void discoverMonitorsViaCustomDiscovery(Properties props, String service, String region, AmazonAPIConstants monitorConstantClassObject, Map<String, Object[]> monitorCONFHeaders) {
		// The constants class runs this region's discovery itself and returns JSON items; each one
		// is then filtered and recorded exactly as in the list path, and a null list records
		// nothing.
		try{
			List<JSONObject> discoveredNodes = monitorConstantClassObject.customDiscover(props, region);
			for(int nodeIndex=0; discoveredNodes!=null && nodeIndex < discoveredNodes.size(); nodeIndex++){
				processDiscoveredJSONNode(discoveredNodes.get(nodeIndex), service, region, props, monitorCONFHeaders, monitorConstantClassObject);
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+props.getProperty("resourceid")+"]::"+region+"::discoverMonitorsViaCustomDiscovery()::Error for service="+service+". Error - "+e.getMessage());
		}
	}

	/**
	 * Handles one JSON item the same way as the list path: type from the bi-function, display-name
	 * filter, then one argument value per header in header order.
	 */
	private void processDiscoveredJSONNode(JSONObject item, String service, String region, Properties props, Map<String, Object[]> monitorCONFHeaders, AmazonAPIConstants monitorConstantClassObject) {
		String monitorTypeName = getMonitorTypeName(service);
		BiFunction<Object, Object, String> biFunction = monitorConstantClassObject.getBiFunction();
		String currentService = service;
		if(biFunction!=null){
			currentService = biFunction.apply(item, props);
			monitorTypeName = getMonitorTypeName(currentService);
		}
		// Get the Display Name first to apply the name filter
		String displayNameValue = AmazonDiscoveryUtil.getValueForMonitorArguments(monitorCONFHeaders.get("Display Name"), item, region, props);
		if(canDiscoverCurrentService(props, currentService, monitorTypeName, displayNameValue)){
			discoveredResourcesCount.incrementAndGet();
			Map<String, String> monitorDetails = new LinkedHashMap<>();
			// Get the values of all the arguments of the corresponding monitor from the node.
			for(Map.Entry<String, Object[]> entry : getMonitorCONFHeaders(monitorCONFHeaders, currentService)){
				Object[] metadata = entry.getValue();
				String value = AmazonDiscoveryUtil.getValueForMonitorArguments(metadata, item, region, props);
				monitorDetails.put(entry.getKey(), value);
			}
			listOfChildMonitors.computeIfAbsent(monitorTypeName, k -> Collections.synchronizedList(new ArrayList<>())).add(monitorDetails.get("Resource Name"));
			discoveredMonitorsMap.computeIfAbsent(monitorTypeName, k -> Collections.synchronizedList(new ArrayList<>())).add(monitorDetails);
		}
	}

	/**
	 * An item is accepted only when its service, type and display name are non-blank, the name
	 * passes the regex and discovery filters, the service name occurs in the selected
	 * "AmazonServices" text, and fetching is allowed. The selection test is a substring search, so
	 * "ALB" is found in "ALB,EC2".
	 */
	private boolean canDiscoverCurrentService(Properties props, String currentService, String monitorTypeName, String displayNameValue) {
		return StringUtils.isNoneBlank(currentService, monitorTypeName, displayNameValue)
				&& AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, displayNameValue, monitorTypeName, discoveryFilters)
				&& props.getProperty("AmazonServices").contains(currentService)
				&& canFetchResources(currentService);
	}

	/**
	 * Creates one monitor per region for types monitored per region. The resource name is
	 * "<type>-<region>" in lower case, so a type named "SampleType" in "eu-west-1" gives
	 * "sampletype-eu-west-1", and the display name is the class's prefix followed by "
	 * (eu-west-1)". It is created only if the class reports resources there, a check that may also
	 * add to accessDeniedServices.
	 */
	private void discoverRegionBasedMonitors(Properties props, String service, String region, AmazonAPIConstants monitorConstantClassObject, Map<String, Object[]> monitorCONFHeaders) {
		try{
			String monitorTypeName = getMonitorTypeName(service);
			String resourceName = String.format("%s-%s", monitorTypeName, region).toLowerCase();
			String displayName = monitorConstantClassObject.getRegionMonitorDisplayNamePrefix() + " (" + region + ")";
			if (canDiscoverCurrentService(props, service, monitorTypeName, displayName) && monitorConstantClassObject.hasResourcesInRegion(region, service, props, accessDeniedServices)) {
				// Every header other than region and display name gets the resource name. Unlike
				// the list path, this is a HashMap, so its key order does not follow the header
				// order.
				Map<String, String> monitorDetails = new HashMap<>();
				for(Map.Entry<String, Object[]> entry : getMonitorCONFHeaders(monitorCONFHeaders, monitorTypeName)){
					String key = entry.getKey();
					if("@Argument-REGION".equals(key)){
						monitorDetails.put(key, region);
					} else if ("Display Name".equals(key)) {
						monitorDetails.put(key, displayName);
					} else {
						monitorDetails.put(key, resourceName);
					}
				}
				discoveredResourcesCount.incrementAndGet();
				listOfChildMonitors.computeIfAbsent(monitorTypeName, k -> Collections.synchronizedList(new ArrayList<>())).add(resourceName);
				discoveredMonitorsMap.computeIfAbsent(monitorTypeName, k -> Collections.synchronizedList(new ArrayList<>())).add(monitorDetails);
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+props.getProperty("resourceid")+"]::discoverRegionBasedMonitors()::Error discovering region based monitor. Service="+service+";Region="+region+";Error - "+e.getMessage());
		}
	}

	/**
	 * Items assigned another type take that type's own header set; all other services use the
	 * headers passed in.
	 */
	private static Set<Map.Entry<String, Object[]>> getMonitorCONFHeaders(Map<String, Object[]> monitorCONFHeaders, String currentService) {
		if("AmazonGatewayLoadBalancer".equals(currentService)){
			return new AmazonGatewayLoadBalancerConstants().getMonitorCONFHeaders().entrySet();
		}else if("NLB".equals(currentService) || "ALB".equals(currentService)){
			return new ApplicationLoadBalancerConstants().getMonitorCONFHeaders().entrySet();
		}else if("AmazonAPIGatewayWebSocketAPI".equals(currentService)){
			return new AmazonAPIGatewayWebSocketAPIConstants().getMonitorCONFHeaders().entrySet();
		}else if("AmazonAPIGatewayHTTPAPI".equals(currentService)){
			return new AmazonAPIGatewayHTTPAPIConstants().getMonitorCONFHeaders().entrySet();
		}else
			return monitorCONFHeaders.entrySet();
	}

	/* START --- Billing statistics related methods */
	private StringBuilder fetchAWSBillingStatistics(Properties props, int resourceId){
		// Returns an empty builder unless the account type is "AwsGlobal" and the billing
		// component is enabled. Otherwise it writes MTDServicesCosts, MTDTax and TotalExpenditure
		// (each -1 when unknown), Forecast, and a per-service cost table.
		StringBuilder toReturn = new StringBuilder();
		if("AwsGlobal".equals(props.getProperty("AccountType")) && AWSUtil.isDcComponentEnabled(props,"AWSBilling",resourceId)) {
			StringBuilder awsServicesAndCost = new StringBuilder();
		// A differential interval of 0 means billing is collected on every poll, which adds a
		// warning.
		long dccBillingPollInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceId),"AWSBilling");
		// Warn when the billing data is collected on every poll
		if(dccBillingPollInterval == 0){
			setErrorMessage(FormatUtil.getString("am.aws.billing.every.poll.warning"));
		}
		String forecastAmount = null;
		// -1 marks "no data"; the first real amount replaces it with 0 before adding, so a sum is
		// reported only when some service had a cost.
		double totalCostByServices = -1;
		double totalTaxAccured = -1;
		double totalExpenditure = -1;

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		String currentDate = "";
		String nextDate = "";
		String monthStartDate = "";
		String monthEndDate = "";
		boolean isBillingAPIsAccessible = true;

		awsServicesAndCost.append("<--table Month-to-Date Spend by Service starts-->\n");
		awsServicesAndCost.append("AWSService\t|MTDCostByService\n");

		try {
			// Dates are formatted with the default time zone of the process.
			currentDate = df.format(new Date());
			nextDate = AWSUtil.getNextDayDate(currentDate, "yyyy-MM-dd");
			// The first day of the current month. For example, a currentDate of 2024-03-31
			// gives nextDate 2024-04-01 and monthStartDate 2024-03-01, so the range is never empty
			// except on the first of the month.
			monthStartDate = currentDate.substring(0, 8)+"01";
			monthEndDate = AWSUtil.getNextMonthStartDate();

				// No cost query is made on the first of the month, which leaves all three figures
				// at -1.
				if (!currentDate.equals(monthStartDate)) {
					String pageToken = null;
					List<JSONObject> result = new ArrayList<>();
					APIRequests apiRequests = null;
					do {
						try {
							pageToken = null;
							// The request is built once and reused; later pages differ only by the
							// NextPageToken placed in its payload.
							if (apiRequests == null) {
								apiRequests = new CostExplorerConstants().getCostAndUsage(monthStartDate, currentDate);
							}
							Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, AWSUtil.getDefaultRegion(props), props);
							if (apiResponse.containsKey("response")) {
								JSONObject jsonObject = APIRequests.getResponseAsJSONObject(apiResponse.getProperty("response"));
								if (jsonObject != null) {
									JSONArray results = jsonObject.optJSONArray("ResultsByTime");
									for (int i = 0; results != null && i < results.length(); i++) {
										JSONObject resultObject = results.optJSONObject(i);
										if (resultObject != null) {
											result.add(resultObject);
										}
									}
									pageToken = jsonObject.optString("NextPageToken");
									if (StringUtils.isNotBlank(pageToken)) {
										((JSONObject) apiRequests.getPayload()).put("NextPageToken", pageToken);
									}
								}
							} else {
								String error = AWSUtil.parseErrorMessage(apiResponse);
								AMLog.logCloudMonitorDebug("AmazonMonitor::Billing::fetchAWSBillingStatistics()::getCostAndUsage failed. ResId=" + resourceId + ";Error - " + error);
								// "not authorized" marks billing as inaccessible, which ends
								// paging, skips the forecast, and writes an information code with
								// a note instead of an error message.
								if (error.contains("not authorized")) {
									isBillingAPIsAccessible = false;
								} else {
									setErrorMessage(FormatUtil.getString("am.aws.billing.cost.explorer.error", new String[]{error}));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							AMLog.logCloudMonitorDebug("AmazonMonitor::Billing::fetchAWSBillingStatistics()::Error in getCostAndUsage API pagination. ResId=" + resourceId + ";Billing List=" + result + ";Error - " + e.getMessage());
						}
					} while (StringUtils.isNotBlank(pageToken) && isBillingAPIsAccessible);
					// Only the groups of the first collected result are read.
					JSONArray groups = result.iterator().hasNext() ? result.iterator().next().optJSONArray("Groups") : null;
					if (groups != null && !groups.isEmpty()) {
						for (int i = 0; i < groups.length(); i++) {
							JSONObject serviceGroup = groups.optJSONObject(i);
							Double amount = -1.0;
							String key = null;
							String tempValue = null;
							try {
								if (serviceGroup != null) {
									// A group's first key is the service name, and its
									// UnblendedCost amount is parsed; a blank or unparsable amount
									// keeps -1, and the service is still listed with that value.
									key = serviceGroup.has("Keys") ? serviceGroup.optJSONArray("Keys").optString(0) : null;
									JSONObject costMap = serviceGroup.optJSONObject("Metrics");
									if (costMap != null && costMap.has("UnblendedCost")) {
										JSONObject unblendedObj = costMap.optJSONObject("UnblendedCost");
										if (unblendedObj != null) {
											tempValue = unblendedObj.optString("Amount");
											if (StringUtils.isNotBlank(tempValue)) {
												amount = Double.valueOf(tempValue);
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("AmazonMonitor::Billing::fetchAWSBillingStatistics():: Exception parsing service cost from getCostAndUsage result. ResourceId=" + resourceId + ";Key=" + key + ";Value=" + tempValue);
							}
							if (StringUtils.isNotBlank(key)) {
								// Tax is kept apart from services. Groups EC2 12.5, S3 2.5 and Tax
								// 1.5 give MTDServicesCosts 15.0, MTDTax 1.5 and TotalExpenditure
								// 16.5.
								if ("Tax".equals(key) && amount != -1) {
									totalTaxAccured = amount;
								} else {
									awsServicesAndCost.append(key).append("|").append(amount).append("\n");
									if (amount != -1) {
										totalCostByServices = ((totalCostByServices == -1) ? 0 : totalCostByServices) + amount;
									}
								}
							}
						}
						if (totalCostByServices != -1) {
							totalExpenditure = totalTaxAccured == -1 ? totalCostByServices : (totalCostByServices + totalTaxAccured);
						}
					}
				}
			} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::Billing::fetchAWSBillingStatistics():: Exception fetching MTD spend by service. ResourceId="+resourceId);
		}

		toReturn.append("MTDServicesCosts").append("=").append(totalCostByServices).append("\n");
		toReturn.append("MTDTax").append("=").append(totalTaxAccured).append("\n");
		toReturn.append("TotalExpenditure").append("=").append(totalExpenditure).append("\n");

		awsServicesAndCost.append("<--table Month-to-Date Spend by Service ends-->\n");

		try {
			// The forecast runs from tomorrow to the first of next month; on the last day of the
			// month those dates are equal, no forecast is requested, and "Forecast=null" is
			// written.
			if(!nextDate.equals(monthEndDate) && isBillingAPIsAccessible) {
				APIRequests forecastRequest = new CostExplorerConstants().getCostForecast(nextDate, monthEndDate);
				Properties forecastResponse = AWSUtil.getResponseForAPI(forecastRequest, AWSUtil.getDefaultRegion(props), props);
				if (forecastResponse.containsKey("response")) {
					JSONObject forecastResult = APIRequests.getResponseAsJSONObject(forecastResponse.getProperty("response"));
					if (forecastResult != null && forecastResult.has("Total")) {
						JSONObject getForecastResult = forecastResult.getJSONObject("Total");
						forecastAmount = getForecastResult.getString("Amount");
					}
				} else {
					String error = AWSUtil.parseErrorMessage(forecastResponse);
					AMLog.logCloudMonitorDebug("AmazonMonitor::Billing::fetchAWSBillingStatistics():: getCostForecast API failed. ResourceId=" + resourceId + ";Error=" + error);
					if (error.contains("not authorized")) {
						isBillingAPIsAccessible = false;
					} else {
						setErrorMessage(FormatUtil.getString("am.aws.billing.forecast.error", new String[]{error}));
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::Billing::fetchAWSBillingStatistics():: Exception fetching cost forecast. ResourceId="+resourceId+";Error - "+e.getMessage());
		}

		toReturn.append("Forecast=").append(forecastAmount).append("\n");

		if(!isBillingAPIsAccessible){
			toReturn.append("custom_dc_error_code").append("=").append("information").append("\n");
			setErrorMessage(FormatUtil.getString("am.webclient.aws.billing.api.access"));
		}

		toReturn.append(awsServicesAndCost);
		}
		return toReturn;
	}
	/* END --- Billing statistics related methods */

	private StringBuilder discoverSNSTopics(Properties props, int resourceId, String[] regions) {
		// Writes SNS output. With SNS selected but its discovery stopped or its component
		// disabled, only the topic count is given, taken from existing child monitors; otherwise
		// the SNS collector gathers the data. With SNS not selected, empty topic and region tables
		// with only their headers are written.
		StringBuilder toReturn = new StringBuilder();
		if(props.getProperty("AmazonServices").contains("SNS")) {			
			if((advancedSettings && stopDiscovery && servicesToStopDiscovery.contains("SNS")) || !AWSUtil.isDcComponentEnabled(props, "SNSMetrics", resourceId)){
				Vector<String> moList = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceId), "Amazon_Topic wise metrics_ROW");
				toReturn.append("NumberOfSNSTopics").append("=").append(moList.size()).append("\n");
			}else{
				// Collect SNS Dashboard data
				AmazonSNSDataCollection snsDc = new AmazonSNSDataCollection(props, resourceId, regions, discoveryFilters);
				toReturn.append(snsDc.collectSNSData());
				toReturn.append("NumberOfSNSTopics").append("=").append(snsDc.numberOfSNSTopics).append("\n");
				if(snsDc.isAccessDeniedAPI()){
					setAccessDeniedForService("SNS");
				}
			}
		}
		else{
			toReturn.append("<--table Topic wise metrics starts-->\n");
			toReturn.append("TopicARN").append("\t|").append("TopicName").append("\t|").append("TopicRegion").append("\t|").append("MsgPublishedPerTopic").append("\t|").append("NotificationsDeliveredPerTopic").append("\t|").append("NotificationsFailedPerTopic").append("\t|").append("PublishSizePerTopic").append("\t|").append("SubscriptionCount").append("\n");
			toReturn.append("<--table Topic wise metrics ends-->\n");
			toReturn.append("<--table Region wise metrics starts-->\n");
			toReturn.append("Region").append("\t|").append("NumOfTopicsPerRegion").append("\t|").append("MsgPublishedPerRegion").append("\t|").append("NotificationsDeliveredPerRegion").append("\t|").append("NotificationsFailedPerRegion").append("\t|").append("PublishSizePerRegion").append("\t|").append("SMSMonthToDateUSDPerRegion").append("\n");
			toReturn.append("<--table Region wise metrics ends-->\n");	
		}
		return toReturn;
	}
	
	@Override
	public Properties CheckAuthentication(Properties props) {
		// Delegates to the shared AWSUtil instance; discover and callMain both go through here.
		return AWSUtil.getInstance().CheckAuthentication(props);
	}
	/**
	 * Builds EC2 autoscaling alerts when the global setting is on and a previous poll's instance
	 * list exists; "am.awsAutoscalingAlert" selects created, deleted or both. An instance launched
	 * after the last discovery counts as created. Terminated or shutting-down instances, and
	 * previously polled instances now missing and confirmed gone by a describe call, count as
	 * deleted.
	 */
	private void alertCreatedOrDeletedInstances(int resourceID, Properties props) {
		List<Map<String, String>> previousList = null;
		List<Map<String, String>> discoveredEC2List = discoveredMonitorsMap.get("EC2Instance");
		boolean ec2AutoscalingAlertEnabled = DBUtil.getGlobalConfigValueasBoolean("am.awsEnableAutoscalingAlertEC2");
		if (ec2AutoscalingAlertEnabled) {
			// The last discovery time in epoch milliseconds, read as UTC so it compares correctly
			// with ISO-8601 launch times that carry offsets.
			ZonedDateTime lastDCTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(ConfMonitorUtil.getLastDiscoveredTime(resourceID)), ZoneOffset.UTC);
			previousList = AWSUtil.getPreviouslyPolledInstances(resourceID);
			boolean createdAlert = "created".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert")) || "both".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert"));
			boolean deletedAlert = "deleted".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert")) || "both".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.awsAutoscalingAlert"));
			// With no previous instances, no instance is classified at all.
			if ((createdAlert || deletedAlert) && !previousList.isEmpty()) {
				List<String> discoveredInstanceIDs = new ArrayList<>();
				if(discoveredEC2List!=null && !discoveredEC2List.isEmpty()){
					for(Map<String, String> discoveredInstance : discoveredEC2List){
						String instanceIDTemp = discoveredInstance.get("@Argument-INSTANCEID");
						discoveredInstanceIDs.add(instanceIDTemp);
						// When unmanage/delete is active, deletions are collected in
						// checkAndDeleteEC2TerminatedInstance instead. An instance not classed as
						// deleted here, including a terminated one, is then tested for creation
						// when created alerts are on.
						if(!unmanageOrDeleteDeletedChild && deletedAlert && ("Terminated".equalsIgnoreCase(discoveredInstance.get("__InstanceState")) || "Shutting-down".equalsIgnoreCase(discoveredInstance.get("__InstanceState")))){
							deletedInstances.add(instanceIDTemp);
						}else if(createdAlert) {
							String launchTimeString = discoveredInstance.get("__LaunchTime");
							// An instance whose "__LaunchTime" is missing or not ISO-8601 is
							// skipped.
							try {
								ZonedDateTime launchTime = ZonedDateTime.parse(launchTimeString);
								// A launch at 10:05Z after a last discovery at 10:00Z counts as
								// created; an equal time does not.
								if (launchTime.isAfter(lastDCTime)){
									createdInstances.add(instanceIDTemp);
								}
							} catch (Exception e) {
								AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::alertCreatedOrDeletedInstances()::Invalid launch time. InstanceId="+instanceIDTemp+";Error - "+e.getMessage());
							}
						}
					}
				}
				//Fetching details of terminated instances if it wasn't already retrieved from the above attribute
				if (!unmanageOrDeleteDeletedChild && deletedAlert) {
					for (Map<String, String> instanceDetails : previousList) {
						String region = instanceDetails.get("REGION");
						String instanceId = instanceDetails.get("INSTANCEID");
						try {
							// Only instances missing from this poll's discovery are looked up, one
							// describe call each, in their stored region.
							if (!discoveredInstanceIDs.contains(instanceId)) {
								APIRequests apiRequests = new EC2InstanceConstants().getAPIRequestObjectForGetAPI(new String[]{instanceId});
								Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, props);
								boolean deleted = AWSUtil.checkIfResourceDeleted("EC2Instance", apiResponse);
								if (deleted) {
									deletedInstances.add(instanceId);
								} else if (apiResponse.containsKey("response")) {
									Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
									String state = AWSUtil.getValueForXMLPath(document, "/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceState/name");
									if (StringUtils.isNotBlank(state) && ("Terminated".equalsIgnoreCase(state) || "Shutting-down".equalsIgnoreCase(state))) {
										deletedInstances.add(instanceId);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Deleted ids can also come from checkAndDeleteEC2TerminatedInstance, which runs
			// earlier in checkEC2MOList.
			if(deletedAlert && deletedInstances.length() > 0){
				setMonitorErrorMessage(FormatUtil.getString("am.amazon.alert.autoscaling.ec2.deleted", new String[]{deletedInstances.toString()}));
			}
			if(createdAlert && createdInstances.length() > 0){
				setMonitorErrorMessage(FormatUtil.getString("am.amazon.alert.autoscaling.ec2.created", new String[]{createdInstances.toString()}));
			}

		}
	}

	/**
	 * Function to check the deleted ec2 instance in AWS before unmanaging/deleting
	 * @param terminatedEC2Instances
	 * @param resourceID
	 */
	private void checkAndDeleteEC2TerminatedInstance(List<String> terminatedEC2Instances, int resourceID, Properties props) {
		// Each candidate is a child resource id that checkEC2MOList could not match to a
		// discovered instance. Its stored region and instance id are read, and one describe call
		// confirms whether it is deleted or terminating before it is counted; a resource whose
		// call fails is not counted.
		if( terminatedEC2Instances != null && !terminatedEC2Instances.isEmpty() ){
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::checkAndDeleteEC2TerminatedInstance():: terminatedEC2Instances list="+terminatedEC2Instances.toString());
			try {
				if (Constants.getTypeId("EC2Instance") != null) {
					ArrayList<String> terminatedInstanceToBeRemoved = new ArrayList<>();
					int typeId = Integer.parseInt(Constants.getTypeId("EC2Instance"));
					String resourceId = null;
					String region = null;
					String instanceId = null;
					ResultSet rset = null;
					PreparedStatement preparedStatement = null;
					try {
						StringJoiner deletedListJoiner = new StringJoiner(",");
						// One "?" per id: three ids give "in (?,?,?)", bound as JDBC parameters 2
						// to 4 after the parent id in parameter 1.
						terminatedEC2Instances.forEach(terminatedResourceID -> deletedListJoiner.add("?"));
						String argsQuery = "select RESOURCEID, " + DBQueryUtil.escapeDBColumn("REGION") + ", " + DBQueryUtil.escapeDBColumn("INSTANCEID") + " from AM_ARGS_" + typeId + " join AM_PARENTCHILDMAPPER on AM_ARGS_" + typeId + ".RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and RESOURCEID in (" + deletedListJoiner.toString() + ")";
						preparedStatement = AMConnectionPool.getPreparedStatement(argsQuery);
						preparedStatement.setLong(1, resourceID);
						for(int i=0; i<terminatedEC2Instances.size(); i++){
							// Ids are parsed as longs; a non-numeric id throws before the query
							// runs, and the query's catch skips the whole check.
							preparedStatement.setLong(i+2, Long.parseLong(terminatedEC2Instances.get(i)));
						}
						rset = preparedStatement.executeQuery();
						while (rset.next()) {
							region = rset.getString("REGION");
							instanceId = rset.getString("INSTANCEID");
							resourceId = rset.getString("RESOURCEID");
							try {
								APIRequests apiRequests = new EC2InstanceConstants().getAPIRequestObjectForGetAPI(new String[]{instanceId});
								Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, props);
								boolean deleted = AWSUtil.checkIfResourceDeleted("EC2Instance", apiResponse);
								// Both a not-found result and a Terminated or Shutting-down state
								// count as deleted; only with advanced settings and
								// Unmanage/Delete are they also queued for removal and added to
								// the alert list.
								if(deleted){
									if(advancedSettings && unmanageOrDeleteDeletedChild){
										deletedInstances.add(instanceId);
										terminatedInstanceToBeRemoved.add(resourceId);
									}
									deletedManagedResourcesCount.incrementAndGet();
								}else if (apiResponse.containsKey("response")) {
									Document document = APIRequests.getResponseAsXML(apiResponse.getProperty("response"));
									String state = AWSUtil.getValueForXMLPath(document, "/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceState/name");
									if(StringUtils.isNotBlank(state) && ("Terminated".equalsIgnoreCase(state) || "Shutting-down".equalsIgnoreCase(state))){
										if(advancedSettings && unmanageOrDeleteDeletedChild){
											deletedInstances.add(instanceId);
											terminatedInstanceToBeRemoved.add(resourceId);
										}
										deletedManagedResourcesCount.incrementAndGet();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::checkAndDeleteEC2TerminatedInstance()::Error. InstanceId="+instanceId+";Region="+region+";ResId="+resourceId+";Error - "+e.getMessage());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						AMConnectionPool.closeResultSetandPrepStmt(rset, preparedStatement);
					}
					// Removal happens after the result set is closed, in one call for all queued
					// ids.
					if(advancedSettings && unmanageOrDeleteDeletedChild && !terminatedInstanceToBeRemoved.isEmpty()){
						AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::checkAndDeleteEC2TerminatedInstance():: list of terminated ec2 instances to be deleted::"+terminatedInstanceToBeRemoved.toString());
						unmanageOrDeleteResource(resourceID, terminatedInstanceToBeRemoved, "EC2Instance");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Function to check deleted ec2 instances and update running ec2 instance's id if merge instance is enabled.
	 * @param resourceID
	 */
	private void checkEC2MOList(int resourceID, String awsServicesSelected, Properties props) {
		// Matches existing EC2 child monitors against this poll's discovered instances. The
		// "am.amazonEC2PrimaryKey" setting picks the key: "instanceId" compares the stored
		// resource name with the instance id, "nameTag" with the display name. Unmatched children
		// go to checkAndDeleteEC2TerminatedInstance, and autoscaling alerts run last.
		if (awsServicesSelected.contains("EC2")) {
			List<Map<String, String>> discoveredEC2List = discoveredMonitorsMap.get("EC2Instance");
			ResultSet rs = null;
			PreparedStatement prdStmt = null;
			List<String> terminatedEC2Instances = new ArrayList<>();
			try {
				String currentPK = DBUtil.getGlobalConfigValue("am.amazonEC2PrimaryKey");
				boolean isMergeEnabled = DBUtil.getGlobalConfigValueasBoolean("am.amazonEC2.mergeEnabled");
				long typeId = AMSecurityUtil.parseLong(DBUtil.getBaseId("EC2Instance"));
				if(typeId!=-1) {
					// With the Unmanage action, children already unmanaged are left out, so they
					// are neither counted as existing nor checked for deletion.
					String query = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?"+("Unmanage".equalsIgnoreCase(deletedResourceAction)? " and AM_ManagedObject.RESOURCEID not in (select RESID from AM_UnManagedNodes)" : "");
					prdStmt = AMConnectionPool.getPreparedStatement(query);
					prdStmt.setInt(1, resourceID);
					prdStmt.setString(2,"EC2Instance");
					rs = prdStmt.executeQuery();
					// Instance-id updates are batched on this statement and executed once after
					// all rows.
					PreparedStatement toUpdate = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_ARGS_"+typeId+" SET "+DBQueryUtil.escapeDBColumn("INSTANCEID")+"=? WHERE RESOURCEID=? AND "+DBQueryUtil.escapeDBColumn("REGION")+"=?;", ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
					while (rs.next()) {
						// Each row counts toward existingManagedMonitorsCount, which the
						// new-monitor calculation uses.
						existingManagedMonitorsCount.incrementAndGet();
						String instanceIdFromDB = rs.getString("RESOURCENAME");
						String resourceId = rs.getString("RESOURCEID");
						boolean ec2InstancePresent = false;
						try {
							for (Map<String, String> ec2Instance : discoveredEC2List) {
								String discoveredInstanceId = ec2Instance.get("@Argument-INSTANCEID");
								String discoveredInstanceName = ec2Instance.get("Display Name");
								//Check monitor availability
								if ("instanceId".equals(currentPK) && instanceIdFromDB.equals(discoveredInstanceId)) {
									ec2InstancePresent = true;
									break;
								} else if ("nameTag".equals(currentPK) && instanceIdFromDB.equals(discoveredInstanceName)) {
									ec2InstancePresent = true;
									// With merging on, a name-tag match whose stored instance id
									// differs from the discovered one updates the stored id, but
									// only when the discovered instance is in a known state other
									// than Terminated or Shutting-down; an unmanaged monitor is
									// then managed again.
									if(isMergeEnabled && !AppManagerUtil.getInstanceId(Long.toString(typeId), resourceId).equals(discoveredInstanceId)) {//When instance id is changed
										try{
											String regionOfInstance = ec2Instance.get("@Argument-REGION");
											String instanceState = ec2Instance.get("__InstanceState");
											String updateQuery = "";
											if(StringUtils.isNotBlank(instanceState) && !"N.D".equals(instanceState) && !"Terminated".equalsIgnoreCase(instanceState) && !"Shutting-down".equalsIgnoreCase(instanceState)){
												toUpdate.setString(1, discoveredInstanceId);
												toUpdate.setLong(2, Long.parseLong(resourceId));
												toUpdate.setString(3, regionOfInstance);
												toUpdate.addBatch();
												AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::checkEC2MOList():: Merge instance's updateQuery for running instance ::"+updateQuery);
												if(DBUtil.isUnManaged(resourceId)){
													DataCollectionControllerUtil.updateManageMonitors(null , resourceId);
												}
												// The first live match ends the search; a match that
												// is not live leaves the row matched but keeps
												// looking for a live instance with the same name.
												break;
											}
										} catch (Exception e){
											e.printStackTrace();
											AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::checkEC2MOList()::Error merging instances. DBInstance="+instanceIdFromDB+";Discovered="+discoveredInstanceId+";Error - "+e.getMessage());
										}
									}
								}
							}
						} catch(Exception e){
							e.printStackTrace();
							AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::checkEC2MOList():: Exception iterating current EC2 instances. InstanceId="+instanceIdFromDB+";ResourceId="+resourceId+";Error - "+e.getMessage());
						}
						// Children without any match become candidates for the deletion check.
						if (!ec2InstancePresent) {
							terminatedEC2Instances.add(resourceId);
						}
					}
					try{
						AMConnectionPool.executeBatch(toUpdate);
					}catch (Exception e){
						e.printStackTrace();
					}finally {
						if(toUpdate != null) {
							try {
								toUpdate.clearBatch();
								AMConnectionPool.closePreparedStatement(toUpdate);
							} catch (Exception e) {
								// ignore
							}
						}
					}
					// Runs only when the EC2 type id was found; without it nothing is checked,
					// though the alerts below still run.
					checkAndDeleteEC2TerminatedInstance(terminatedEC2Instances, resourceID, props);
				}
			}catch(Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::checkEC2MOList()::Error checking EC2 MO list. Error - "+e.getMessage());
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, prdStmt);
			}
			alertCreatedOrDeletedInstances(resourceID, props);
		}
	}

	/**
	 * Discovers one type across regions in parallel with the plain list API and leaves an entry
	 * for it in discoveredMonitorsMap, even an empty one; it is used to get DynamoDB tables when
	 * this poll skips child discovery.
	 */
	private void discoverAndAddToDiscoveredMonitorsMap(String monitorType, String service, Properties props, String[] regions, int resourceID) {
		try {
			String constantsFileName = String.format("com.calvodex.appmanager.amazon.constants.%sConstants", monitorType);
			AmazonAPIConstants monitorConstantClassObject = (AmazonAPIConstants) CloudUtility.getClassObject(constantsFileName);		
			if (monitorConstantClassObject.isServiceSupportedForAccountType(props.getProperty("AccountType"))) {
				try {
					String[] tempRegions = monitorConstantClassObject.useGlobalRegion() ? new String[]{monitorConstantClassObject.getDefaultRegion(props)} : regions;
					
					// Discover the service in each region in parallel
					List<CompletableFuture<Void>> futures = new ArrayList<>();
					
					for (String region : tempRegions) {
						futures.add(CompletableFuture.runAsync(() -> discoverMonitorsInRegion(props, service, region, constantsFileName, monitorConstantClassObject, monitorConstantClassObject.getMonitorCONFHeaders(), "getAPIRequestObjectForListAPI")));
					}
					
					// Wait for all futures to complete
					CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + resourceID + "]::discoverAndAddToDiscoveredMonitorsMap():: Exception discovering service=" + service + ";Error - " + e.getMessage());
				}
			}
			discoveredMonitorsMap.computeIfAbsent(monitorType, k -> Collections.synchronizedList(new ArrayList<>()));
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+ resourceID +"]::discoverAndAddToDiscoveredMonitorsMap():: Exception="+e.getMessage()+";ResourceId="+resourceID);
		}

	}

	/**
	 * Fetches DynamoDB account limits along with the region wise provisioned
	 * units of the discovered tables.
	 * @param awsServicesSelected the selected services 
	 * @param resourceID resource id of amazon monitor
	 * @param accessKey api access key
	 * @param secretAccessKey api secret key
	 * @param regions region array
	 * @param props properties of Amazon monitor
	 * @param sessionToken aws session token
	 * @return {@code StringBuilder} with all the DynamoDB metrics
	 */
	private StringBuilder getDynamoDBAccountLimits(String awsServicesSelected, int resourceID, String accessKey, String secretAccessKey, String[] regions, Properties props, String sessionToken) {
		// Produces the "DynamoDB Account Limits" table, one row per region. When DYNAMODB is
		// selected but the "DynamoDBAccountLimitsDcc" component is off, nothing at all is
		// returned; a missing DCComponents entry counts as enabled.
		StringBuilder toReturn = new StringBuilder();
		Properties dcComponents = (Properties) props.get("DCComponents");
		if(awsServicesSelected.contains("DYNAMODB") && canDiscoverMonitor("DYNAMODB")) {
			if(dcComponents != null && !(Boolean)dcComponents.get("DynamoDBAccountLimitsDcc")){
				AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::getDynamoDBAccountLimits():: DataCollection disabled for DynamoDB Account limits");
			} else {
				// Without child discovery in this poll, tables are fetched here so that their
				// provisioned units can be summed.
				if("false".equalsIgnoreCase(props.getProperty("allowChildDiscovery"))){
					discoverAndAddToDiscoveredMonitorsMap("DynamoDB", "DYNAMODB", props, regions, resourceID);
				}
				toReturn.append("<--table DynamoDB Account Limits starts-->\n");
				toReturn.append("DdbRegion").append("|").append("DdbRegionName").append("|").append("RegionMaxReadCU").append("|").append("RegionMaxWriteCU").append("|").append("RegionProvisionedReadCU").append("|").append("RegionProvisionedWriteCU").append("|").append("TableReadMaximumLimit").append("|").append("TableWriteMaximumLimit").append("\n");
				
				try {
					// Get all the discovered DynamoDB monitors across regions to fetch their current provisioned units. 
					// {region: [provisionedRead, provisionedWrite]}
					Map<String, Long[]> ddbTableLimits = getProvisionedUnitsForDiscoveredMonitors(resourceID, dcComponents, props);
					for(String region : regions){
						// Setting each region's provisioned units information using stored information
						Long accountMaxReadCU = null;
						Long accountWriteCU = null;
						Long tableMaxReadCU = null;
						Long tableMaxWriteCU = null;
						Long regionWiseUsedReadCU = null;
						Long regionWiseUsedWrite = null;
						try {
							APIRequests apiRequests = new DynamoDBConstants().getDDBAccountLimits();
							Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, props);
							if(apiResponse.containsKey("response")){
								JSONObject responseObject = new JSONObject(apiResponse.getProperty("response"));
								accountMaxReadCU = responseObject.getLong("AccountMaxReadCapacityUnits");
								accountWriteCU = responseObject.getLong("AccountMaxWriteCapacityUnits");
								tableMaxReadCU = responseObject.getLong("TableMaxReadCapacityUnits");
								tableMaxWriteCU = responseObject.getLong("TableMaxWriteCapacityUnits");
							}
							Long[] provisioned;
							provisioned = ddbTableLimits.get(region);
							// A region without discovered tables reports 0 provisioned units when
							// the limits call succeeded, and N.D when it did not.
							if(provisioned!=null && provisioned.length == 2 ){
								regionWiseUsedReadCU = provisioned[0];
								regionWiseUsedWrite = provisioned[1];
							}else if(accountMaxReadCU!=null){
								regionWiseUsedReadCU = 0L;
								regionWiseUsedWrite = 0L;
							}
						} catch (Exception e) {
							e.printStackTrace();
							AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::getDynamoDBAccountLimits():: Exception Occurred. ResourceID="+resourceID+";Region="+region+";Error - "+e.getMessage());
						}
						// Missing values print "N.D"; a failed limits call leaves the four limit
						// columns as N.D, while provisioned units from discovered tables still
						// print.
						toReturn.append(region).append("\t|").append(AmazonResourcesConstants.regionWiseCodeAndNames.get(region)).append("\t|").append(accountMaxReadCU!=null?accountMaxReadCU:"N.D").append("\t|").append(accountWriteCU!=null?accountWriteCU:"N.D").append("\t|").append(regionWiseUsedReadCU!=null?regionWiseUsedReadCU:"N.D").append("\t|").append(regionWiseUsedWrite!=null?regionWiseUsedWrite:"N.D").append("\t|").append(tableMaxReadCU!=null?tableMaxReadCU:"N.D").append("\t|").append(tableMaxWriteCU!=null?tableMaxWriteCU:"N.D").append("\n");
					}
				}catch (Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::getDynamoDBAccountLimits():: Exception="+e.getMessage()+";ResourceId="+resourceID+";dcComponents="+dcComponents+";toReturn="+toReturn);
				}
				toReturn.append("<--table DynamoDB Account Limits ends-->\n");
			}
		}else{
			toReturn.append("<--table DynamoDB Account Limits starts-->\n");
			toReturn.append("DdbRegion").append("|").append("DdbRegionName").append("|").append("RegionMaxReadCU").append("|").append("RegionMaxWriteCU").append("|").append("RegionProvisionedReadCU").append("|").append("RegionProvisionedWriteCU").append("|").append("TableReadMaximumLimit").append("|").append("TableWriteMaximumLimit").append("\n");
			toReturn.append("<--table DynamoDB Account Limits ends-->\n");
		}
		return toReturn;
	}

	/**
	 * Sums provisioned read and write units per region over the discovered DynamoDB tables, one
	 * describe call per table, including each global secondary index. A table with 5 read units
	 * and indexes of 2 and 3, plus another table with 4 in the same region, gives 14 read units
	 * for that region. A table whose call fails adds nothing.
	 */
	private Map<String, Long[]> getProvisionedUnitsForDiscoveredMonitors(int resourceID, Properties dcComponents, Properties props) {
		Map<String, Long[]> ddbTableLimits = new HashMap<>();
		for(Map<String, String> ddbTable : discoveredMonitorsMap.get("DynamoDB")){
			try {
				String region = ddbTable.get("@Argument-REGION");
				APIRequests apiRequests = new DynamoDBConstants().getAPIRequestObjectForGetAPI(new String[]{ddbTable.get("@Argument-TABLENAME")});
				Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, props);
				if (apiResponse.containsKey("response")) {
					long provisionedRead = 0L;
					long provisionedWrite = 0L;
					if (ddbTableLimits.containsKey(region)) {
						Long[] provisioned = ddbTableLimits.get(region);
						provisionedRead = provisioned[0];
						provisionedWrite = provisioned[1];
					}
					JSONObject responseObject = new JSONObject(apiResponse.getProperty("response"));
					Integer currentReadInt = (Integer) CloudUtility.getValueFromJSONPath(responseObject, "$.Table.ProvisionedThroughput.ReadCapacityUnits");
					// Index units are added only when the table itself has a provisioned value.
					if (currentReadInt != null) {
						provisionedRead += currentReadInt;
						JSONArray values = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), "$.Table.GlobalSecondaryIndexes[*].ProvisionedThroughput.ReadCapacityUnits");
						for (int i = 0; i < values.length(); i++) {
							provisionedRead += values.getLong(i);
						}
					}
					Integer currentWriteInt = (Integer) CloudUtility.getValueFromJSONPath(responseObject, "$.Table.ProvisionedThroughput.WriteCapacityUnits");
					if (currentWriteInt != null) {
						provisionedWrite += currentWriteInt;
						JSONArray values = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), "$.Table.GlobalSecondaryIndexes[*].ProvisionedThroughput.WriteCapacityUnits");
						for (int i = 0; i < values.length(); i++) {
							provisionedWrite += values.getLong(i);
						}
					}
					Long[] provisioned = new Long[]{provisionedRead, provisionedWrite};
					ddbTableLimits.put(region, provisioned);
				}
			}catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::getProvisionedUnitsForDiscoveredMonitors():: Exception="+e.getMessage()+";ResourceId="+resourceID+";dcComponents="+dcComponents);
			}
		}
		return ddbTableLimits;
	}

	private StringBuilder discoverS3BucketsData(Properties props, int resourceID, String[] regions) {
		// Runs the S3 collector on every poll that reached the region step, whether or not S3 is
		// selected; the collector receives props and decides for itself. Its message and
		// access-denied flag feed the shared error output.
		StringBuilder toReturn = new StringBuilder();
		// Collect S3 Bucket data
		AmazonS3BucketDataCollector s3DCObj = new AmazonS3BucketDataCollector(props, resourceID, regions, discoveryFilters);
		toReturn.append(s3DCObj.collectS3BucketsData());
		String customDCMessage = s3DCObj.getErrorMessage();
		if (!customDCMessage.isEmpty()) {
			setErrorMessage(customDCMessage);
		}
		if(s3DCObj.isAccessDeniedForAPIs()) {
			setAccessDeniedForService("S3");
		}
		return toReturn;
	}

	/**
	 * To set Custom DC error Message
	 *
	 * @param currentMessage
	 */
	private void setErrorMessage(String currentMessage){
		// Messages are joined with "<br>" and written as custom_dc_error_message at the end of the
		// poll.
		monitorCustomDCErrorMessage.add(currentMessage);
	}

	private void setMonitorErrorMessage(String message){
		// Adds a trailing "<br>" after each alert, unlike the joiner used for custom DC messages.
		monitorErrorMessage.append(message).append("<br>");
	}

	/**
	 * To validate the values of the monitor properties
	 * @param props Properties of the monitor.
	 * @param resourceID ResourceID of the monitor.
	 */
	private void validateAndSetArguments(Properties props, int resourceID){
		try {
			// A missing or non-numeric "DiscoverChild" throws here and skips every later setting,
			// which leaves child discovery off and the defaults in place.
			childDiscovery = Integer.valueOf(props.getProperty("DiscoverChild"));
			advancedSettings = Boolean.valueOf(props.getProperty("AdvancedSettings"));
			deletedResourceAction = props.getProperty("DeletedResourceAction");
			nameFilterRegex = props.getProperty("NameFilterRegex");
			// The filter object is built from the same regex and the discovery attributes and is
			// shared by every later name check.
			discoveryFilters = new DiscoveryFilters(nameFilterRegex, AmazonResourcesConstants.discoveryAttributes);
			discoveryFilters.isValidRegexPattern();
			if(advancedSettings){
				if("Unmanage".equalsIgnoreCase(deletedResourceAction) || "Delete".equalsIgnoreCase(deletedResourceAction)){
					unmanageOrDeleteDeletedChild = true;
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::validateAndSetArguments():: Unmanage or Delete child action is enabled::Value="+deletedResourceAction);
				}
				// The assignment happens inside the condition. stopDiscovery is set only when a
				// service list is given.
				if( ( stopDiscovery = Boolean.valueOf(props.getProperty("StopDiscovery")) && props.getProperty("AWSServicesToStopDiscovery")!=null)){
					servicesToStopDiscovery = props.getProperty("AWSServicesToStopDiscovery");
				}
			}
			// Any positive value enables child discovery; childDiscovery itself is later passed to
			// the CONF conversion.
			if(childDiscovery > 0){
				discoverChildMonitors = true;
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+ resourceID +"]::validateAndSetArguments():: Error in validating arguments::Error - "+e.getMessage());
		}
	}

	/**
	 * Appends the monitor error and custom dc error messages to result.
	 */
	private String appendMonitorErrorAndCustomDCMessage(int resourceID, String availability) {
		// Builds the closing message lines. script_message is written only when availability is
		// "1", while custom_dc_error_code=error and the joined messages are written whenever any
		// message exists, warnings on a successful poll included.
		StringBuilder toReturn = new StringBuilder();
		try{
			if(DBUtil.getGlobalConfigValueasBoolean("am.awsEnableAutoscalingAlertEC2")) {
				// A non-numeric "am.awsMonitorError" throws, and only this alert line is lost; the
				// custom DC messages still follow.
				int monitorError = Integer.parseInt(DBUtil.getGlobalConfigValue("am.awsMonitorError"));
				toReturn.append(AWSUtil.getMonitorErrorMessage(monitorError, monitorErrorMessage.toString())).append("\n");
			}
		}catch (Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + resourceID + "]::appendMonitorErrorAndCustomDCMessage():: Error in parsing 'am.awsMonitorError' value=" + DBUtil.getGlobalConfigValue("am.awsMonitorError"));
		}
		// Access-denied services are added last, as one message listing them all.
		if(!accessDeniedServices.isEmpty()) {
			monitorCustomDCErrorMessage.add(FormatUtil.getString("am.amazon.access.denied.services", new String[]{String.join(", ", accessDeniedServices)}));
		}
		if(monitorCustomDCErrorMessage.length()>0){
			if (availability.equals("1")) {
				toReturn.append("script_message").append("=").append(monitorCustomDCErrorMessage).append("\n");
			}
			toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
			toReturn.append("custom_dc_error_message").append("=").append(monitorCustomDCErrorMessage).append("\n");
		}
		return toReturn.toString();
	}

	private boolean canDiscoverMonitor(String serviceName) {
		// True when child discovery is on and the service is not excluded; exclusion needs
		// advanced settings, stopDiscovery and the name occurring in the stop list. With the list
		// "EC2,RDS", "RDS" is excluded but "SQS" is not.
		return discoverChildMonitors && (!advancedSettings || !stopDiscovery || !servicesToStopDiscovery.contains(serviceName));
	}

	private boolean canFetchResources(String serviceName) {
		// Like canDiscoverMonitor, but an excluded service is still fetched when gone children are
		// to be unmanaged or deleted, so that their deletion can be detected.
		return discoverChildMonitors && (!advancedSettings || !stopDiscovery || !servicesToStopDiscovery.contains(serviceName) || unmanageOrDeleteDeletedChild);
	}



	/**
	 * To unmanage or delete a list of child monitors for a service
	 *
	 * @param resourceID
	 * @param deletedResourcesToBeRemoved
	 * @param serviceName
	 */
	private void unmanageOrDeleteResource(int resourceID, ArrayList<String> deletedResourcesToBeRemoved, String serviceName) {
		try {
			String[] deletedResources = new String[deletedResourcesToBeRemoved.size()];
			// Only "Unmanage" unmanages; any other action deletes with an audit, so callers pass
			// resources only when the action is Unmanage or Delete.
			if ("Unmanage".equalsIgnoreCase(deletedResourceAction)) {
				DataCollectionControllerUtil.updateUnManageMonitors(deletedResourcesToBeRemoved.toArray(deletedResources), null);
			} else {
				AmazonDiscoveryUtil.auditAndDeleteMonitors( resourceID, serviceName, deletedResourcesToBeRemoved, deletedResources);
			}
		}catch (Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + resourceID + "]::unmanageOrDeleteResource()::Error unmanaging/deleting. Service=" + serviceName + "::" + deletedResourcesToBeRemoved + ";Error - "+e.getMessage());
		}
	}

	/**
	 * To delete the child monitors of a service that is not selected.
	 *
	 * @param resourceID
	 * @param monitorType
	 */
	private void deleteMonitorsOfServiceNotSelected(int resourceID, String monitorType) {
		try {
			// All current children of the type are deleted with an audit; an empty list does
			// nothing.
			ArrayList<String> deletedResourcesToBeRemoved = ParentChildRelationalUtil.getListOfChildMonitors(resourceID, monitorType);
			if(!deletedResourcesToBeRemoved.isEmpty()){
				String[] deletedResources = new String[deletedResourcesToBeRemoved.size()];
				AmazonDiscoveryUtil.auditAndDeleteMonitors( resourceID, monitorType, deletedResourcesToBeRemoved, deletedResources);
				AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + resourceID + "]::deleteMonitorsOfServiceNotSelected()::monitorType="+monitorType+"::Service is not selected so deleting resources::List::"+deletedResources.toString());
			}
		}catch (Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + resourceID + "]::deleteMonitorsOfServiceNotSelected()::monitorType="+monitorType+"::Error in deleting monitors.");
		}
	}

	/**
	 * Replaces the display name of discovered KMS keys with their alias. It lists aliases per
	 * region with its own headers, keeps those that pass the name filter and have a target key,
	 * and renames the first key monitor in the same region whose display name equals the target
	 * key id, dropping the "alias/" prefix, so "alias/payments" becomes "payments".
	 */
	private void setAliasNameAsDisplayNamesForKMSKeys(Integer resourceID, Properties props, String[] regions){
		try{
			String service = "AmazonKeyManagementService";
			String constantsFileName = String.format("com.calvodex.appmanager.amazon.constants.%sConstants", service);
			AmazonAPIConstants monitorConstantClassObject = (AmazonAPIConstants)CloudUtility.getClassObject(constantsFileName);
			// The items path is switched to the aliases array on this constants object before
			// listing.
			monitorConstantClassObject.setXmlNodeName("$.Aliases[*]");
			String[] tempRegions = monitorConstantClassObject.useGlobalRegion() ? new String[]{monitorConstantClassObject.getDefaultRegion(props)} : regions;
			LinkedHashMap<String, Object[]> monitorCONFHeaders = new LinkedHashMap<>();
			monitorCONFHeaders.put("Target Key ID" , new Object[]{"TargetKeyId", AmazonCustomTypes.JSON_PATH});
			monitorCONFHeaders.put("Display Name" , new Object[]{"AliasName", AmazonCustomTypes.JSON_PATH});
			monitorCONFHeaders.put("Region" , new Object[]{"Region", AmazonCustomTypes.REGION});
			List<Map<String, String>> allMonitorDetails = new ArrayList<>();
			for(String region : tempRegions){
				boolean hasNextPage = false;
				APIRequests apiRequests = (APIRequests) CloudUtility.invokeReflectionMethod(constantsFileName, "listAliasesFromMainDC", false);
				do{
					hasNextPage = false;
					Properties apiResponse = AWSUtil.getResponseForAPI(apiRequests, region, props);
					if(apiResponse.containsKey("response")){
						JSONObject jsonObject = APIRequests.getResponseAsJSONObject(apiResponse.getProperty("response"));
						JSONArray jsonArray = (JSONArray) AmazonDiscoveryUtil.getListOfResources(monitorConstantClassObject, jsonObject);
						for(int index=0; jsonArray!=null && index<jsonArray.length(); index++){
							JSONObject item = jsonArray.getJSONObject(index);
							String displayNameValue = AmazonDiscoveryUtil.getValueForMonitorArguments(monitorCONFHeaders.get("Display Name"), item, region, props);
							// The name filter is applied to the alias name, not to the key id.
							if (displayNameValue!=null && AWSUtil.checkMonitorNameWithRegex(nameFilterRegex, displayNameValue, service, discoveryFilters) && props.getProperty("AmazonServices").contains(service)){
								Map<String, String> monitorDetails = new LinkedHashMap<>();
								for(Map.Entry<String, Object[]> entry : monitorCONFHeaders.entrySet()){
									String value = AmazonDiscoveryUtil.getValueForMonitorArguments(entry.getValue(), item, region, props);
									monitorDetails.put(entry.getKey(), value);
								}
								allMonitorDetails.add(monitorDetails);
							}
						}
						hasNextPage = AmazonDiscoveryUtil.hasNextPageInJSONResponse(monitorConstantClassObject, jsonObject, apiRequests);
					}
				} while(hasNextPage);
			}
			// Aliases without a target key cannot be matched to a key and are dropped.
			allMonitorDetails.removeIf(monitorDetails -> monitorDetails.get("Target Key ID") == null);
			if(discoveredMonitorsMap.containsKey(service)){
				List<Map<String, String>> kmsList = discoveredMonitorsMap.get(service);
				for(Map<String, String> monitorDetails : allMonitorDetails){
					String targetKeyIdValue = monitorDetails.get("Target Key ID");
					String region = monitorDetails.get("Region");
					if(targetKeyIdValue != null && region != null){
						for(Map<String, String> innerMap : kmsList){
							// Once a key is renamed its display name no longer equals its key id,
							// so when a key has several aliases only the first one listed is used.
							if(innerMap.containsKey("Display Name") && targetKeyIdValue.equals(innerMap.get("Display Name")) && region.equals(innerMap.get("@Argument-REGION"))){
								innerMap.put("Display Name", monitorDetails.get("Display Name").replaceFirst("alias/", ""));
								break;
							}
						}
					}
				}
			}
		} catch (Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+resourceID+"]::setAliasNameAsDisplayNamesForKMSKeys():: Exception thrown while setting display name with Alias Name for KMS keys. Reason: " + e.getMessage());
		}
	}

	/**
	 * Turns each ActiveMQ broker into per-instance monitors and removes the DeploymentMode column
	 * from the output headers. The broker name is the second-to-last ARN segment, so
	 * "...:broker:orders:b-9" gives "orders". SINGLE_INSTANCE yields "orders-1";
	 * ACTIVE_STANDBY_MULTI_AZ yields "orders-1" plus a copy named "orders-2". Other modes are left
	 * as listed.
	 */
	private void updateDiscoveredActiveMQMonitors(Map<String, Set<String>> monitorHeaders) {
		List<Map<String, String>> monitorsList = discoveredMonitorsMap.get("AmazonActiveMQ");
		Set<String> activeMQHeaders = monitorHeaders.get("AmazonActiveMQ");
		if(activeMQHeaders != null) {
			activeMQHeaders.remove("DeploymentMode");
		}
		if(monitorsList != null) {
			List<Map<String, String>> newMonitorsToAdd = new ArrayList<>();
			for (Map<String, String> monitor : monitorsList) {
				String arn = monitor.get("@Argument-AmazonActiveMQARN");
				String deploymentMode = monitor.get("DeploymentMode");
				String region = monitor.get("@Argument-REGION");
				if(arn!=null && deploymentMode!=null && region!=null) {
					String[] arnParts = arn.split(":");
					String brokerName = arnParts[arnParts.length - 2];
					if(deploymentMode.equals("SINGLE_INSTANCE") || deploymentMode.equals("ACTIVE_STANDBY_MULTI_AZ")){
						monitor.put("@Argument-CloudWatchBrokerName", brokerName+"-1");
						monitor.put("Display Name", brokerName+"-1");
						// The resource name puts the region and instance suffix in place of the
						// broker name inside the ARN, so "orders" in us-east-1 becomes
						// "us-east-1_orders-1".
						monitor.put("Resource Name", arn.replace(brokerName, region+"_"+brokerName+"-1"));
						monitor.remove("DeploymentMode");
						if(deploymentMode.equals("ACTIVE_STANDBY_MULTI_AZ")){
							LinkedHashMap<String, String> newMonitor = new LinkedHashMap<>(monitor);
							newMonitor.put("@Argument-CloudWatchBrokerName", brokerName+"-2");
							newMonitor.put("Display Name", brokerName+"-2");
							newMonitor.put("Resource Name", arn.replace(brokerName, region+"_"+brokerName+"-2"));
							newMonitor.remove("DeploymentMode");
							newMonitorsToAdd.add(newMonitor);
						}
					}
				}
			}
			// Copies are added after the loop, because adding to the list while iterating over it
			// would break the iterator.
			monitorsList.addAll(newMonitorsToAdd);
		}
	}

	/**
	 * Rebuilds the inventory cache for one resource from stored data. It reads NumOfEBSVolumes and
	 * each listed service's count metric from the current scalar table at the collection time of
	 * the latest discovery, writing "N.D" for blank values. No entry is made when the table is
	 * missing or no row matches, so the next poll without discovery tries again.
	 */
	public static void fetchAmazonInventoryData(Properties props){
		try{
			int resourceID = Integer.parseInt(props.getProperty("resourceid"));
			ConfMonitorUtil confMonitorUtil = new ConfMonitorUtil();
			String tableName = confMonitorUtil.getCurrentScalarTableName("Amazon");
			if (!DBUtil.isTableExists(tableName)) {
				AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+ resourceID+"]::fetchAmazonInventoryData():: Table " + tableName + " does not exist. Skipping inventory data fetch.");
				return;
			}
			StringJoiner services = new StringJoiner(",");
			List<String> awsInventories = new ArrayList<>();
			services.add(DBQueryUtil.escapeDBColumn("NumOfEBSVolumes"));
			awsInventories.add("NumOfEBSVolumes");
			// S3 and SNS are skipped because their counts come from their own collectors on every
			// poll.
			for(String service : "AmazonBedrockAgentCoreRuntime,AmazonBedrockAgentCoreMemory,AmazonBedrockAgentCoreHarness,AmazonBedrockAgentCoreGateway,AmazonBedrockAgentCorePolicyEngine,AWSBatchQueue,AmazonOpenSearchService,AmazonGuardDuty,AmazonCloudWatchLogs,AmazonDataLifecycleManager,AmazonInspector,AWSOrganizations,AWSAppSync,AmazonWorkSpacesApplication,AmazonElastiCacheServerless,AmazonSecretsManagerRegional,AmazonCognitoIdentityPool,AmazonCognitoUserPool,AmazonCognitoAppClient,AmazonEMR,AmazonECRPublicRepository,AmazonKinesisVideoStream,AmazonElasticBlockStore,AmazonEC2AutoScaling,AmazonKinesisDataStreams,AmazonBedrock,AmazonBedrockAgents,AmazonLightsailInstance,AmazonLightsailDatabase,AmazonLightsailLoadBalancer,AWSGlueCrawler,AWSGlueJob,AmazonNeptuneCluster,AmazonNeptuneInstance,AmazonRDSProxy,AWSDRSSourceServer,AWSDRSRecoveryInstance,AWSBackup,AWSBackupVault,AWSElasticDisasterRecovery,ALB,BEANSTALK,AWSCertificateManager,AWSSystemsManager,AmazonDocumentDBCluster,AmazonDocumentDBGlobalClusters,AmazonDocumentDBInstance,AmazonVPC,AmazonMSKCluster,AmazonRedshift,AmazonSimpleEmailService,AmazonVPCLattice,AmazonRoute53Resolver,AWSNetworkFirewall,AWSElasticIP,AmazonDirectConnectVirtualInterface,AWSStepFunction,AmazonClientVPN,AWSSiteToSiteVPN,AWSPrivateLinkEndpointService,AWSPrivateLinkEndpoint,AmazonTransitGateway,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonFSxFileSystem,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,AmazonWorkspaces,AmazonElastiCacheRedis,AmazonDataFirehose,AWSHealthEvents,AWSTrustedAdvisor,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS".split(",")) {
				try {
					if (service.equals("S3") || service.equals("SNS")) {
						continue;
					}
					String monitorType = getMonitorTypeName(service);
					services.add(DBQueryUtil.escapeDBColumn(AWSUtil.getCountMetricName(monitorType)));
					awsInventories.add(AWSUtil.getCountMetricName(monitorType));
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + resourceID + "]::fetchAmazonInventoryData()::Error fetching inventory for " + service + ". Error - " + e.getMessage());
				}
			}
			// The row's collection time must equal the latest discovery time, so only the last
			// discovery's counts are read.
			String inventoriesQuery = "SELECT " + services.toString() + " FROM "+tableName+" WHERE RESOURCEID=? AND COLLECTIONTIME IN (SELECT DISCOVEREDTIME FROM AM_MONITOR_DISCOVER_INFO WHERE LATEST=1 AND RESOURCEID=?);";
			try(PreparedStatement pt = AMConnectionPool.getPreparedStatement(inventoriesQuery)){
				pt.setLong(1,resourceID);
				pt.setLong(2,resourceID);
				try(ResultSet rs = pt.executeQuery()){
					if(rs.next()){
						StringBuilder inventoryData = new StringBuilder();
						for(String inventory : awsInventories) {
							try{
								// A column missing from the table throws for that metric only; it
								// is left out of the cache while the other metrics are kept.
								int columnIndex = rs.findColumn(inventory);
								inventoryData.append(inventory).append("=");
								if(StringUtils.isNotBlank(rs.getString(columnIndex))){
									inventoryData.append(rs.getString(columnIndex)).append("\n");
								}else {
									inventoryData.append("N.D").append("\n");
								}
							} catch (Exception e){
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+ resourceID +"]::fetchAmazonInventoryData()::Error fetching inventory for "+inventory+". Error - "+e.getMessage());
							}
						}
						amazonInventoryData.put(resourceID, inventoryData);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::["+ resourceID +"]::fetchAmazonInventoryData()::Error fetching inventory. Error - "+e.getMessage());
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::fetchAmazonInventoryData()::Error fetching Amazon inventory. Error - "+e.getMessage());
		}
	}

	/**
	 * Adds the service to the Set accessDeniedServices which contains all services that faced AccessDenied error during discovery.
	 *
	 * @param service AWS service that is throwing AccessDenied error.
	 */
	private void setAccessDeniedForService(String service){
		accessDeniedServices.add(service);
	}

	private void checkDiscoveredEC2ForAutoscaling(Properties props) {
		try {
			// Skipped when the Delete action is active for gone children.
			if (discoveredMonitorsMap.containsKey("EC2Instance") && (!(unmanageOrDeleteDeletedChild && "Delete".equalsIgnoreCase(deletedResourceAction)))) {
				List<Map<String, String>> discoveredEC2List = discoveredMonitorsMap.get("EC2Instance");
				// Counts discovered instances whose "__autoScalingKey" parses to a positive
				// number; when the count reaches the threshold, a warning and an audit entry are
				// added, so a threshold of 50 is met by exactly 50 such instances. Only the first
				// five parse errors are printed.
				if (AmazonResourcesConstants.AWS_AUTOSCALING_EC2_THRESHOLD > 0 && discoveredEC2List != null && !discoveredEC2List.isEmpty()) {
					int autoscalingInstancesCount = 0;
					int errorCounter = 0;

					for (Map<String, String> ec2Monitor : discoveredEC2List) {
						try {
							String autoScalingKey = ec2Monitor.get("__autoScalingKey");
							if (StringUtils.isNotBlank(autoScalingKey)) {
								Long autoScalingValue = AMSecurityUtil.parseLong(autoScalingKey, false);
								if (autoScalingValue != null && autoScalingValue > 0) {
									autoscalingInstancesCount++;
								}
							}
						} catch (Exception e) {
							if (++errorCounter <= 5) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + props.getProperty("resourceid") + "]::checkDiscoveredEC2ForAutoscaling()::Error checking EC2 for AutoScaling. Error - " + e.getMessage());
							}
						}
					}
					if (errorCounter > 5) {
						AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + props.getProperty("resourceid") + "]::checkDiscoveredEC2ForAutoscaling():: More than 5 errors occurred while checking EC2 instances for AutoScaling::" + errorCounter);
					}

					if (autoscalingInstancesCount >= AmazonResourcesConstants.AWS_AUTOSCALING_EC2_THRESHOLD) {
						AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + props.getProperty("resourceid") + "]::checkDiscoveredEC2ForAutoscaling()::AutoScaling instances over threshold. Count=" + autoscalingInstancesCount + ";Threshold=" + AmazonResourcesConstants.AWS_AUTOSCALING_EC2_THRESHOLD);
						setErrorMessage(FormatUtil.getString("am.aws.ec2.autoscaling.warning"));
						auditMessages.put("am.aws.ec2.autoscaling.warning", "Autoscaling EC2 instances count - " + autoscalingInstancesCount + " exceeded the threshold - " + AmazonResourcesConstants.AWS_AUTOSCALING_EC2_THRESHOLD);
					}
				}
			}
		}catch (Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::AWS::[" + props.getProperty("resourceid") + "]::checkDiscoveredEC2ForAutoscaling()::Error checking EC2 for AutoScaling. Error - " + e.getMessage());
		}
	}
}
