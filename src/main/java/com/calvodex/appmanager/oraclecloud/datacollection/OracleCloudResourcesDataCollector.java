/*
 * Collects an Oracle Cloud Infrastructure inventory for one monitor and returns it as key=value
 * lines with pipe-separated child-resource tables inside. callMain authenticates and builds the
 * home-region hostnames from a static tenancy map. It then reads region subscriptions and
 * compartments, narrows both to the configured ones and starts five discoveries in parallel:
 * compute instances, buckets, autonomous databases, load balancers and the constants-driven
 * framework types. Each discovery sends signed GET requests per region and compartment and turns
 * the responses into rows. It records IDs and counters in instance fields, which then drive the
 * stale-monitor handling in checkMOForActionSettings and the count lines. Nothing in the class
 * resets these fields, so they keep their values if callMain runs again on the same object.
 */
package com.calvodex.appmanager.oraclecloud.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.google.gson.Gson;
import com.calvodex.appmanager.oraclecloud.beans.AutonomousDatabase;
import com.calvodex.appmanager.oraclecloud.beans.BucketSummary;
import com.calvodex.appmanager.oraclecloud.beans.Compartment;
import com.calvodex.appmanager.oraclecloud.beans.Instance;
import com.calvodex.appmanager.oraclecloud.beans.LoadBalancer;
import com.calvodex.appmanager.oraclecloud.beans.RegionSubscription;
import com.calvodex.appmanager.oraclecloud.beans.RequestInfo;
import com.calvodex.appmanager.oraclecloud.constants.OracleCloudFWConstants;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudConstants;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudUtil;
import com.calvodex.appmanager.oraclecloud.utils.RequestSigner;
import com.me.apm.server.audit.AuditUtil;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Monitor class for Oracle Cloud
 */
public class OracleCloudResourcesDataCollector implements CustomDCInf {

	/**
	 * Counts instances whose lifecycle state is RUNNING across every instance response of the run;
	 * it is raised from the worker threads that run convertInstancesToCONFFormat.
	 */
	private int totalInstancesRunning = 0;
	/**
	 * Set once in callMain from the length of the final compartment array, after filtering.
	 */
	private int compartmentsCount = 0;
	/**
	 * Raised by the full length of each instance response, skipped entries included, and by one
	 * for each stored instance monitor that checkMOForActionSettings keeps.
	 */
	private int totalInstances = 0;
	/**
	 * The four home-region hostnames are built in callMain from homeRegion, for example "iaas." +
	 * region + ".oraclecloud.com"; each discovery adds the home host of its service to
	 * proxyChecks.
	 */
	private String iaashostHome = null;
	private String identityhostHome = null;
	private String objectStoragehostHome = null;
	private String databasehostHome = null;
	/**
	 * Created per run from the monitor properties; when it is null callMain reports the
	 * request-not-signed message and makes no API call.
	 */
	private RequestSigner signer;
	private OracleCloudUtil cloudUtil = OracleCloudUtil.getInstance();
	/**
	 * Looked up from tenancyBasedHomeRegions by tenancy OCID at the start of each successful run.
	 */
	private String homeRegion = null;
	/**
	 * The three settings are comma-separated strings; services are tested with String.contains, so
	 * a setting such as "Compute,Storage" enables both the compute and the bucket discovery.
	 */
	private String regionsToMonitor = null;
	private String compartmentsToMonitor = null;
	private String servicesToMonitor = "";
	/**
	 * OCIDs of instances seen in this run; checkMOForActionSettings compares stored monitor names
	 * against this list.
	 */
	private List<String> instancesListFromAPIResponse = new ArrayList<>();
	/**
	 * When true, the services named in doNotDiscoverServices add no rows but still collect IDs and
	 * counts.
	 */
	private boolean stopDiscovery = false;
	private String doNotDiscoverServices = "";
	/**
	 * Parsed from the "resourceid" property in callMain; used in every log line and in the
	 * database and audit calls.
	 */
	private long resourceId = 0;
	/**
	 * Configured regions that appear among the READY subscriptions; every discovery iterates this
	 * list.
	 */
	private List<String> matchedRegions = new ArrayList<>();
	/**
	 * Configured regions that are not among the READY subscriptions; a non-empty list adds an
	 * error message but does not change availability.
	 */
	private List<String> misMatchedRegions = new ArrayList<>();
	/**
	 * Names of READY subscribed regions; its size is reported as NumOfSubscribedRegions.
	 */
	private List<String> subscribedRegions = new ArrayList<>();
	/**
	 * Maps a hostname to the proxy settings from ProxyUtil.proxyCheck. It is a concurrent map
	 * because the parallel discoveries and their worker threads read it and add hosts to it.
	 */
	private final Map<String, Properties> proxyChecks = new ConcurrentHashMap<>();
	/**
	 * Configured compartment names that matched no ACTIVE compartment, joined by commas for the
	 * error message.
	 */
	private StringBuilder errorComps = new StringBuilder();
	/**
	 * Tested in checkMOForActionSettings against "Alert", "Stop", "Remove" and "Unmanage".
	 */
	private String actionOnTerminatedResources = "";
	/**
	 * Each discovery sets its flag before it builds rows; the converters read it to decide whether
	 * to emit a row.
	 */
	private boolean toDiscoverInstances = false;
	private boolean toDiscoverStorage = false;
	/**
	 * Filled by filterCompartments with the ACTIVE compartments whose names passed the name test.
	 */
	private List<Compartment> matchedCompartments = new ArrayList<Compartment>();
	/**
	 * Comma-joined names of active compartments, set only when no compartments were configured;
	 * callMain writes it back as CompartmentsToMonitor.
	 */
	private String compartmentNamesList = "";
	/**
	 * Static and shared by all collector objects, keyed by tenancy OCID; this class only reads it.
	 */
	public static HashMap<String, String> tenancyBasedHomeRegions = new HashMap<>(); 
	/**
	 * Counts every bucket in the responses plus stored bucket monitors that
	 * checkMOForActionSettings keeps.
	 */
	private int totalBuckets = 0;
	/**
	 * Holds bucket resource names in the "name_region" form used for rows, so they compare equal
	 * to the stored monitor names.
	 */
	private List<String> bucketNames = new ArrayList<>();
	/**
	 * Counts every autonomous database in the responses, including dedicated ones that get no row.
	 */
	private int totalAutonomousDatabases = 0;
	private List<String> databasesListFromAPIResponse = new ArrayList<>();
	private boolean toDiscoverAutonomousDatabase = false;
	/**
	 * Counts every load balancer in the responses plus stored load balancer monitors that are
	 * kept.
	 */
	private int totalLoadBalancers = 0;
	private List<String> loadBalancersListFromAPIResponse = new ArrayList<>();
	private boolean toDiscoverLoadBalancer = false;
	/**
	 * Maps each framework monitor type to its number of distinct non-terminal IDs; insertion order
	 * sets the order of the NumOf...Count lines.
	 */
	private Map<String, Integer> fwResourceCounts = new LinkedHashMap<>();
	
	
	/**
	 * Runs one collection and always ends the output with the count lines and script_availability,
	 * where 0 means data was collected and 1 means the run failed before discovery. Each failing
	 * step sets availability to 1 and an error message. Partial problems, such as missing
	 * compartments or unsubscribed regions, add custom_dc_error_code=error but leave availability
	 * at 0.
	 */
	@Override
	public String callMain(Properties properties) {
		StringBuffer monitorData = new StringBuffer();
		
		// If ObjectStorageNamespace is not configured yet and it becomes available
		// after successful authentication, it is stored in the arguments table.
		boolean isObjectStorageNamespaceNotUpdated = false;
		if(StringUtils.isEmpty(properties.getProperty("ObjectStorageNamespace"))) {
			isObjectStorageNamespaceNotUpdated = true;
		}
		
		Properties authProperties = CheckAuthentication(properties);

		String errorMessage = null;
		int availability = 0;
		try {
			// Any value other than "passed", including a missing one, skips collection and reports
			// the "error" property of the authentication result.
			if ("passed".equals(authProperties.getProperty("authentication"))) {
				// A missing or non-numeric resourceid throws here; the catch below turns it into a
				// connection-failed message with availability 1.
				resourceId = Long.parseLong(properties.getProperty("resourceid"));
				if(isObjectStorageNamespaceNotUpdated && !StringUtils.isEmpty(properties.getProperty("ObjectStorageNamespace"))) {
					NewMonitorUtil.updateAMArgumentsTable("OracleCloud", "ObjectStorageNamespace", properties.getProperty("ObjectStorageNamespace"), resourceId);
				}
				AMLog.logCloudMonitorInfo("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::callMain()::Authenticated and data collection is initiated.");
				Compartment[] compartments = null;

				String tenancyOCID = properties.getProperty("TenancyOCID");
				compartmentsToMonitor = properties.getProperty("CompartmentsToMonitor");
				regionsToMonitor = properties.getProperty("RegionsToMonitor");
				servicesToMonitor = properties.getProperty("OracleServices");
				// Boolean.valueOf yields false for null and for any text other than "true" in any
				// case.
				stopDiscovery = Boolean.valueOf(properties.getProperty("StopDiscovery"));
				doNotDiscoverServices = properties.getProperty("ServicesToNotDiscover");
				actionOnTerminatedResources = properties.getProperty("ActionOnTerminatedResources");
				signer = cloudUtil.getRequestSigner(properties);
				
				if (signer != null) {
					
					// If the tenancy has no entry, homeRegion is null and String.concat throws a
					// NullPointerException, which the catch reports as a connection failure.
					homeRegion = tenancyBasedHomeRegions.get(tenancyOCID);
					iaashostHome = "iaas.".concat(homeRegion).concat(".oraclecloud.com");
					identityhostHome = "identity.".concat(homeRegion).concat(".oraclecloud.com");
					objectStoragehostHome = "objectstorage.".concat(homeRegion).concat(".oraclecloud.com");
					databasehostHome = "database.".concat(homeRegion).concat(".oraclecloud.com");
					// The identity host has to be in proxyChecks before the region and compartment
					// requests that follow use it.
					proxyChecks.put(identityhostHome, ProxyUtil.proxyCheck(identityhostHome));
					
					RegionSubscription[] regionSubscriptions = fetchRegionSubscriptionsList(tenancyOCID, properties);
					

					if (regionSubscriptions != null && regionSubscriptions.length > 0) {
						// Fills subscribedRegions, matchedRegions and misMatchedRegions; discovery
						// goes ahead only if at least one configured region is subscribed and
						// READY.
						getMatchedRegions(regionSubscriptions);
						if(!matchedRegions.isEmpty()) {
							Properties compartmentProps = new Properties();
							// compartmentProps is passed to getResponse, and its "error" entry, if
							// present, names the failure in the no-compartments message.
							compartments = getCompartments(tenancyOCID, compartmentProps);
							
							if (compartments != null && compartments.length > 0) {
								// With configured names the list is narrowed to those names;
								// without them every active compartment is used and the names are
								// stored as the new configuration.
								if (compartmentsToMonitor != null && !"".equals(compartmentsToMonitor)) {
									compartments = filterCompartments(compartments);
								} else {
									compartments = fetchCompartmentNames(compartments);
									if (!compartmentNamesList.equals("")) {
										cloudUtil.updateDiscoverArguments(compartmentNamesList, resourceId, "CompartmentsToMonitor");
									}
								}

								// Both narrowing methods return null when no compartment
								// qualifies, which falls into the no-compartments branch.
								if (compartments != null && compartments.length > 0) {
									compartmentsCount = compartments.length;
									monitorData.append(discoverOCIServicesData(properties, compartments));
									updateMeTrack(properties);
									AMLog.logCloudMonitorInfo("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::callMain()::Data collection is successfull");
								} else {
									availability = 1;
									errorMessage = FormatUtil.getString("am.oraclecloud.compute.no.compartments", new String[]{tenancyOCID});
								}

								// Configured names that were not found replace any earlier
								// message. For example, configuring "A,B" when only A is active
								// gives errorComps "B".
								if (errorComps != null && errorComps.length() != 0) {
									monitorData.append("custom_dc_error_code").append("=").append("error").append("\n");
									errorMessage = FormatUtil.getString("am.oraclecloud.compute.compartments.notfound", new String[]{errorComps.toString(), tenancyOCID});
								}

							} else {
								availability = 1;
								String noCompartments = compartmentProps.getProperty("error");
								if(StringUtils.isEmpty(noCompartments)) {
									noCompartments = tenancyOCID;
								}
								errorMessage = FormatUtil.getString("am.oraclecloud.compute.no.compartments", new String[]{noCompartments});

							}
							// An unsubscribed region is reported alongside the other errors,
							// joined with "<br>", whether or not compartments were found.
							if (misMatchedRegions.size() > 0) {
								monitorData.append("custom_dc_error_code").append("=").append("error").append("\n");
								String misMatchedRegionsMessage = FormatUtil.getString("am.webclient.oraclecloud.fewregions.mismatch.text",
										new String[]{String.join(",",subscribedRegions)});
								if(errorMessage != null && !errorMessage.isEmpty()) {
									errorMessage = errorMessage + "<br>" + misMatchedRegionsMessage;
								} else {
									errorMessage = misMatchedRegionsMessage;
								}
							}
						} else {
							availability = 1;
							errorMessage = FormatUtil.getString("am.webclient.oraclecloud.nomatchedregions.text",new String[]{String.join(",",subscribedRegions)});
						}
					} else {
						availability = 1;
						errorMessage = FormatUtil.getString("am.oraclecloud.compute.no.regionsubscriptions", new String[]{tenancyOCID});
					}
				} else {
					availability = 1;
					errorMessage = FormatUtil.getString("am.oraclecloud.compute.request.notsigned");
				}
			} else {
				availability = 1;
				errorMessage = authProperties.getProperty("error");
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI[" + resourceId + "]::callMain()::Error in data collection::Error - " + e.getMessage());
			availability = 1;
			errorMessage = FormatUtil.getString("am.oraclecloud.connection.failed.msg", new String[]{e.getMessage()});
			e.printStackTrace();
		}
		// Only a non-blank message is written, so a successful run has no custom_dc_error_message
		// line.
		if (errorMessage != null && !errorMessage.trim().equals("")) {
			monitorData.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
		}
		// Counts are written even after a failure, so they show zero or whatever was gathered
		// before the failure.
		monitorData.append(appendCountDetails());
		monitorData.append("script_availability").append("=").append(availability).append("\n");
		return monitorData.toString();
	}

	/**
	 * Returns the ACTIVE compartments whose names pass the test against compartmentsToMonitor, or
	 * null if none pass. The test is String.contains on the whole configured string. With "Prod"
	 * configured, an active compartment named "Pro" also matches and is later appended to the
	 * stored setting.
	 */
	private Compartment[] filterCompartments(Compartment[] compartmentObjectsFromAPI) {
		Compartment[] validatedActiveCompartments = null;
		List<String> validatedActiveCompartmentNames = new ArrayList<>();
		List<String> compartmentListFromArgs;
		try {
			// The list keeps the configured order and duplicates; the set tracks configured names
			// that no active compartment has claimed.
			compartmentListFromArgs = new ArrayList<>(Arrays.asList(compartmentsToMonitor.split(",")));
			Set<String> compartmentSetFromArgs = new HashSet<>(compartmentListFromArgs);

			for (Compartment compartment : compartmentObjectsFromAPI) {
				if ("ACTIVE".equals(compartment.getLifecycleState()) && compartmentsToMonitor.contains(compartment.getName())) {
					validatedActiveCompartmentNames.add(compartment.getName());
					matchedCompartments.add(compartment);
					compartmentSetFromArgs.remove(compartment.getName());
				}
			}
			if (!matchedCompartments.isEmpty()) {
				validatedActiveCompartments = matchedCompartments.toArray(new Compartment[matchedCompartments.size()]);
			}
			// Unclaimed names go to the error text and are removed from the list, every copy of
			// them, so the list then holds only configured names that matched.
			if (!compartmentSetFromArgs.isEmpty()) {
				errorComps.append(String.join(",", compartmentSetFromArgs));
				for (String compartmentName : compartmentSetFromArgs) {
					while (compartmentListFromArgs.remove(compartmentName)) {}
				}
			}
			// The sizes differ when a matched name is not an exact configured entry. Tracing
			// "Prod" configured with "Prod" and "Pro" active: the names list is [Prod, Pro] and
			// the list is [Prod]. Removing Prod leaves "Pro", so "Prod,Pro" is stored.
			if (validatedActiveCompartmentNames.size() != compartmentListFromArgs.size()) {
				for (String compartmentName : compartmentListFromArgs) {
					validatedActiveCompartmentNames.remove(compartmentName);
				}
				String newlyAddedCompartmentNames = String.join(",", validatedActiveCompartmentNames);
				cloudUtil.updateDiscoverArguments(compartmentsToMonitor + "," + newlyAddedCompartmentNames, resourceId, "CompartmentsToMonitor");
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI[" + resourceId + "]::filterCompartments()::Error filtering compartments::Error - " + e.getMessage());
			e.printStackTrace();
		}
		return validatedActiveCompartments;
	}

	/**
	 * Region names must match the configured entries exactly, so "a, b" yields " b", with a space,
	 * which lands in misMatchedRegions. If regionsToMonitor is null, split throws and the catch
	 * leaves matchedRegions empty, which callMain reports as no matched regions.
	 */
	private void getMatchedRegions(RegionSubscription[] regionSubscriptions) {
		try {
			for(RegionSubscription regionSubscription : regionSubscriptions) {
				if("READY".equals(regionSubscription.getStatus())) {
					String region = regionSubscription.getRegionName();
					if(region != null && !region.trim().equals("")) {
						subscribedRegions.add(region);
					}
				}
			}
			for(String chosenRegion : regionsToMonitor.split(",")) {
				if(subscribedRegions.contains(chosenRegion)) {
					matchedRegions.add(chosenRegion);
				} else {
					misMatchedRegions.add(chosenRegion);
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::getMatchedRegions()::Error finding matched regions::Error - " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Writes one line per counter; each framework type T adds a line such as "NumOfTCount=3", in
	 * the order the types were discovered.
	 */
	public String appendCountDetails() {
		StringBuilder monitorData = new StringBuilder();
		monitorData.append("NumOfCompartments").append("=").append(compartmentsCount).append("\n");
		monitorData.append("NumOfVMsProvisioned").append("=").append(totalInstances).append("\n");
		monitorData.append("NumofVMsRunning").append("=").append(totalInstancesRunning).append("\n");
		monitorData.append("NumOfSubscribedRegions").append("=").append(subscribedRegions.size()).append("\n");
		monitorData.append("NumOfBuckets").append("=").append(totalBuckets).append("\n");
		monitorData.append("NumOfAutonomousDatabases").append("=").append(totalAutonomousDatabases).append("\n");
		monitorData.append("NumOfLoadBalancers").append("=").append(totalLoadBalancers).append("\n");
		fwResourceCounts.forEach((type, count) ->
			monitorData.append("NumOf").append(type).append("Count").append("=").append(count).append("\n")
		);
		return monitorData.toString();
	}

	/**
	 * Emits the OracleCloudInstance table when "Compute" is among the monitored services;
	 * otherwise it deletes existing instance monitors of this resource. Rows are built per region,
	 * with one concurrent request per compartment. After the table, stored monitors missing from
	 * the response are handled by checkMOForActionSettings.
	 */
	public String discoverInstances(Compartment[] compartments, Properties properties) {
		StringBuilder monitorData = new StringBuilder();
		try {
			// Reduces to: discover unless stopping is on and "Compute" is excluded, or the
			// exclusion list is null.
			if(!stopDiscovery || (stopDiscovery && (doNotDiscoverServices != null && !doNotDiscoverServices.contains("Compute")))) {
				toDiscoverInstances = true;
			}
			if(servicesToMonitor.contains("Compute")) {
				proxyChecks.put(iaashostHome, ProxyUtil.proxyCheck(iaashostHome));
				// The header line sets five columns; the converter must write the same five values
				// in the same order.
				monitorData.append("<--childresource OracleCloudInstance starts-->\n").append("Resource Name|Display Name|@Argument-VMInstanceID|@Argument-Region|@Argument-CompartmentName\n");
				for (String region : matchedRegions) {
					try {
						List<Callable<Object>> taskList = new ArrayList<>();
						ArrayList<String> compartmentNames = new ArrayList<>();

						String hostname = "iaas.".concat(region).concat(".oraclecloud.com");
						// Each regional host gets its proxy check only once, and later discoveries
						// reuse it from the shared map.
						if (!proxyChecks.containsKey(hostname)) {
							proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
						}
						for (Compartment compartment : compartments) {
							try {
								String compartmentOCID = compartment.getId();
								String urlPath = new StringBuilder().append("/20160918/instances").append("?").append("sortBy")
										.append("=").append("DISPLAYNAME").append("&").append("compartmentId")
										.append("=").append(compartmentOCID).toString();

								// The bean class name tells the utility how to parse the response;
								// the converter casts the result to Instance[].
								RequestInfo requestInfo = cloudUtil.getRequestInfo("com.calvodex.appmanager.oraclecloud.beans.Instance", hostname, proxyChecks, null, "G", signer, urlPath);
								taskList.add(getCallableforAPIResponse(properties, requestInfo, true));
								// Names are added after the task, in the same order, so the index
								// in fetchFutureFromTaskList pairs each result with its
								// compartment. If the request setup throws, neither list grows,
								// which keeps them aligned.
								compartmentNames.add(compartment.getName());
							} catch (Exception e) {
								AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverInstances()::Error adding callables to tasklist::Error - " + e.getMessage());
								e.printStackTrace();
							}
						}
						monitorData.append(fetchFutureFromTaskList(taskList, region, compartmentNames, "convertInstancesToCONFFormat"));
					} catch (Exception e) {
						AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverInstances()::Error iterating matched regions::Error - " + e.getMessage());
						e.printStackTrace();
					}
				}
				monitorData.append("<--childresource OracleCloudInstance ends-->\n");
				// Runs after every region, so the ID list holds instances from all matched regions
				// before it is compared.
				checkMOForActionSettings(properties, "OracleCloudInstance", instancesListFromAPIResponse);
			} else {
				CloudUtility.deleteExistingServiceResources("OracleCloudInstance", resourceId, 198);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverInstances()::Error discovering compute instances::Error - " + e.getMessage());
			e.printStackTrace();
		}
		return monitorData.toString();
	}

	/**
	 * Called by name through reflection in fetchFutureFromTaskList, so it must stay public and
	 * keep the (Object, String, String) signature. The whole array length counts toward
	 * totalInstances, and RUNNING instances are counted before the id and name check. An instance
	 * without a display name therefore adds to both totals but gets no row.
	 */
	public String convertInstancesToCONFFormat(Object instanceObject, String region, String compartmentName) {
		StringBuffer tableData = new StringBuffer();
		Instance[] instances = (Instance[]) instanceObject;
		if(instances != null && instances.length > 0) {
			totalInstances += instances.length;
			for(Instance instance : instances) {
				String status = instance.getLifecycleState();
				if ("RUNNING".equals(status)) {
					totalInstancesRunning++;
				}
				String instanceid = instance.getId();
				String displayName = instance.getDisplayName();
				if (instanceid == null || instanceid.trim().equals("") || displayName == null || displayName.trim().equals("")) {
					continue;
				} else {
					if(toDiscoverInstances) {
						tableData.append(instanceid).append("|").append(displayName)
						.append("|").append(instanceid)
						.append("|").append(region)
						.append("|").append(compartmentName).append("\n");
					}
					// IDs are recorded even when rows are suppressed, so the stale-monitor check
					// still sees every live instance.
					instancesListFromAPIResponse.add(instanceid);
				}
			}
		}
		return tableData.toString();
	}

	/**
	 * method to authenticate against Oracle cloud
	 * for the given credentials
	 *
	 * @param properties
	 * @return authentication result properties
	 */
	@Override
	public Properties CheckAuthentication(Properties properties) {
		// callMain relies on the result having an "authentication" entry of "passed" and an
		// "error" entry on failure.
		return OracleCloudUtil.getInstance().CheckAuthentication(properties);
	}

	/**
	 * Makes a single synchronous request for one compartment's instances; returns null if the
	 * response is null or any step throws.
	 */
	public Instance[] getInstanceByCompartmentId(String compartmentId, Properties properties, String hostname) {
		Instance[] instances = null;
		String response = null;
		try {
			String urlPath = new StringBuilder().append("/20160918/instances").append("?").append("sortBy")
					.append("=").append("DISPLAYNAME").append("&").append("compartmentId")
					.append("=").append(compartmentId).toString();
			String url = "https://" + hostname + urlPath;

			HttpRequestBase request = new HttpGet(url);
			response = cloudUtil.getResponse(request, properties, proxyChecks, hostname, "G", urlPath, null, signer, false);
			if (response != null) {
				instances = new Gson().fromJson(response, Instance[].class);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::getInstanceByCompartmentId()::Error fetching instance by compartment::Error - " + e.getMessage() + "::Response::" + response);
			e.printStackTrace();
		}
		return instances;
	}

	/**
	 * Returns the raw response for one instance OCID. Null means getResponse gave nothing back,
	 * which checkMOForActionSettings treats as not found. The text "Exception" marks a failed
	 * request, so that the monitor is kept instead.
	 */
	public String checkInstanceExitsInConsole(String instanceOCID, Properties properties, String region) {
		String response = null;
		try {
			String urlPath = new StringBuilder().append("/20160918/instances").append("/").append(instanceOCID).toString();
			String hostname = "iaas.".concat(region).concat(".oraclecloud.com");
			String url = "https://" + hostname + urlPath;
			HttpRequestBase request = new HttpGet(url);
			response = cloudUtil.getResponse(request, properties, proxyChecks, hostname, "G", urlPath, null, signer, false);
		} catch (Exception e) {
			response = "Exception";
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::checkInstanceExitsInConsole()::Error checking instance in console::Error - " + e.getMessage());
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * Lists the tenancy's region subscriptions through the home identity host; returns null on a
	 * null response or any exception.
	 */
	private RegionSubscription[] fetchRegionSubscriptionsList(String tenancyOCID, Properties properties) {
		RegionSubscription[] regionSubscriptions = null;
		String response = null;
		try {
			String urlPath = new StringBuilder().append("/20160918/tenancies/").append(tenancyOCID).append("/regionSubscriptions").toString();
			String url = "https://" + identityhostHome + urlPath;
			HttpRequestBase request = new HttpGet(url);
			response = cloudUtil.getResponse(request, properties, proxyChecks, identityhostHome, "G", urlPath, null, signer, false);
			if (response != null) {
				regionSubscriptions = new Gson().fromJson(response, RegionSubscription[].class);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::fetchRegionSubscriptionsList()::Error fetching region subscriptions::Error - " + e.getMessage() + "::Response::" + response);
			e.printStackTrace();
		}
		return regionSubscriptions;
	}

	/**
	 * @param properties
	 * @param monitorType
	 * @param responseValues
	 */
	public void checkMOForActionSettings(Properties properties, String monitorType, List<String> responseValues) {
		// Compares stored monitors of the type, keyed by resource ID with RESOURCENAME and Region,
		// against the names found in this run. For a missing name, Alert, Stop, an unknown region
		// or a non-null lookup keeps the monitor and counts it. A null lookup queues it for
		// removal or unmanaging. For example, with action "Remove", stored [a, b] and found [a], b
		// is deleted if its lookup returns null.
		List<String> monitorsIds = new ArrayList<>();
		try {
			HashMap<String, HashMap<String, String>> monitorsFromDB = CloudUtility.fetchInstancesFromParentChildMapper(resourceId, monitorType, "Region");
			if(monitorsFromDB != null && !monitorsFromDB.isEmpty()) {
				for (Map.Entry<String, HashMap<String, String>> record : monitorsFromDB.entrySet()) {
					String resId = record.getKey();
					HashMap<String, String> map = record.getValue();
					String resourceName = map.get("RESOURCENAME");
					String region = map.get("Region");
					boolean toUpdate = false;
					// Names present in the response are not counted here, because the converters
					// have already counted them.
					if(!responseValues.contains(resourceName)) {
						if(!"Alert".equals(actionOnTerminatedResources) && !"Stop".equals(actionOnTerminatedResources)) {
							if(region != null) {
								String response = checkInstanceExitsInConsole(resourceName, properties, region);
								if(response == null) {
									// With any other action value and a null lookup, the monitor
									// is neither queued nor counted.
									if("Remove".equals(actionOnTerminatedResources)) {
										monitorsIds.add(resId);
									} else if("Unmanage".equals(actionOnTerminatedResources)) {
										monitorsIds.add(resId);
										toUpdate = true;
									}
								} else {
									toUpdate = true;
								}
							} else {
								toUpdate = true;
							}
						} else {
							toUpdate = true;
						}
					}
					// Framework types match none of these names, so keeping one of their monitors
					// changes no counter.
					if(toUpdate) {
						if("OracleCloudInstance".equals(monitorType)) {
							totalInstances++;
						}
						if("OracleCloudStorage".equals(monitorType)) {
							totalBuckets++;
						}
						if("OracleCloudAutonomousDatabase".equals(monitorType)) {
							totalAutonomousDatabases++;
						}
						if("OracleCloudLoadBalancer".equals(monitorType)) {
							totalLoadBalancers++;
						}
					}
				}
			}
			// Queued monitors are handled in one batch; removal also writes one audit entry with
			// the type, the parent resource ID and how many were deleted.
			if(!monitorsIds.isEmpty()) {
				if("Remove".equals(actionOnTerminatedResources)) {
					DataCollectionDBUtil.deleteMonitors(monitorsIds, monitorType);
					AuditUtil auditUtil = new AuditUtil();
					auditUtil.addChangestoAudit(197, resourceId,"am.webclient.cloudservices.audit.ondeletion", new String[]{monitorType,String.valueOf(resourceId),String.valueOf(monitorsIds.size())}, System.currentTimeMillis());
				} else if("Unmanage".equals(actionOnTerminatedResources)) {
					DataCollectionControllerUtil.updateUnManageMonitors(monitorsIds.toArray(new String[monitorsIds.size()]), null);
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::checkMOForActionSettings()::Error in settings activities::Error - " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Runs the per-compartment requests of one region on a new pool of up to ten threads, then
	 * passes each result to the converter named by methodName. Results are handled in task order,
	 * so output rows follow the compartment order.
	 */
	public String fetchFutureFromTaskList(List<Callable<Object>> taskList, String region, ArrayList<String> compartmentNames, String methodName) {
		StringBuilder monitorData = new StringBuilder();
		if (taskList.size() > 0) {
			ExecutorService executorServiceforCompartmentInstances = Executors.newFixedThreadPool(10);
			try {
				// invokeAll without a timeout returns only after every task has finished, so the
				// 15-second get below applies to futures that are already finished.
				List<Future<Object>> futures = executorServiceforCompartmentInstances.invokeAll(taskList);
				int index = 0;
				// getMethod finds only public methods, so each converter must be public and take
				// (Object, String, String).
				Method method = getClass().getMethod(methodName, Object.class, String.class, String.class);
				for (Future<Object> future : futures) {
					try {
						monitorData.append(method.invoke(this,future.get(15, TimeUnit.SECONDS), region, compartmentNames.get(index)));
					} catch (Exception e) {
						AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::fetchFutureFromTaskList()::Error iterating futures::Error - "+ e.getMessage());
						e.printStackTrace();
					}
					// The index moves on even after a failure, keeping later results paired with
					// the right compartment names.
					index++;
				}
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::fetchFutureFromTaskList()::Error fetching compartment specific instances for same region::Error - "+ e.getMessage());
				e.printStackTrace();
			} finally {
				cloudUtil.closeExecutorService(executorServiceforCompartmentInstances);
			}
		}
		return monitorData.toString();
	}

	/**
	 * Keeps ACTIVE compartments with non-blank names and joins their names for storage. It returns
	 * null, and leaves compartmentNamesList unchanged, if none qualify.
	 */
	public Compartment[] fetchCompartmentNames(Compartment[] compartments) {
		Compartment[] activeCompartments = null;
		StringJoiner compartmentNames = new StringJoiner(",");
		List<Compartment> activeCompartmentsList = new ArrayList<>();
		for (Compartment compartment : compartments) {
			if ("ACTIVE".equals(compartment.getLifecycleState())) {
				String name = compartment.getName();
				if(name != null && !name.trim().equals("")) {
					activeCompartmentsList.add(compartment);
					compartmentNames.add(name);
				}
			}
		}
		if(!activeCompartmentsList.isEmpty()) {
			compartmentNamesList = compartmentNames.toString();
			activeCompartments = activeCompartmentsList.toArray(new Compartment[activeCompartmentsList.size()]);
		}
		return activeCompartments;
	}

	/**
	 * Makes two identity calls: one for the tenancy's own compartment record, which is placed
	 * first, and one for every accessible compartment in its subtree. If both responses are null,
	 * it returns an empty array, which callMain treats the same as null. An exception in either
	 * call leaves the result null.
	 */
	public Compartment[] getCompartments(String tenancyOCID, Properties properties) {
		Compartment[] compartments = null;
		List<Compartment> compartmentList = new ArrayList<>();
		String response = null;
		try {
			String urlPath = new StringBuilder().append("/20160918/compartments/").append(tenancyOCID).toString();
			HttpRequestBase request = new HttpGet("https://" + identityhostHome + urlPath);
			response = cloudUtil.getResponse(request, properties, proxyChecks, identityhostHome, "G", urlPath, null, signer, false);
			if (response != null) {
				compartmentList.add(new Gson().fromJson(response, Compartment.class));
			}
			urlPath = new StringBuilder().append("/20160918/compartments").append("?").append("accessLevel")
					.append("=").append("ACCESSIBLE").append("&").append("compartmentIdInSubtree")
					.append("=").append("true").append("&").append("compartmentId")
					.append("=").append(tenancyOCID).toString();
			String url = "https://" + identityhostHome + urlPath;
			request = new HttpGet(url);
			response = cloudUtil.getResponse(request, properties, proxyChecks, identityhostHome, "G", urlPath, null, signer, false);
			if (response != null) {
				Compartment[] subCompartments = new Gson().fromJson(response, Compartment[].class);
				if(subCompartments != null && subCompartments.length > 0) {
					compartmentList.addAll(Arrays.asList(subCompartments));
				}
			}
			compartments = compartmentList.toArray(new Compartment[compartmentList.size()]);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudUtil::OCI["+resourceId+"]::getCompartments()::Error getting compartments::Error - " + e.getMessage() + "::Response::"	+ response);
			e.printStackTrace();
		}
		return compartments;
	}
	
	/**
	 * Emits the OracleCloudStorage table when "Storage" is monitored and the object storage
	 * namespace is known. Without a namespace it only logs and returns an empty string, so there
	 * is no table and no stale-monitor check. Rows use "name_region" as the resource name, so one
	 * bucket name in two regions gives two distinct rows.
	 */
	public String discoverBuckets(Compartment[] compartments, Properties properties) {
		StringBuilder storageData = new StringBuilder();
		try {
			if(!stopDiscovery || (stopDiscovery && (doNotDiscoverServices != null && !doNotDiscoverServices.contains("Storage")))) {
				toDiscoverStorage = true;
			}
			if(servicesToMonitor.contains("Storage")) {
				proxyChecks.put(objectStoragehostHome, ProxyUtil.proxyCheck(objectStoragehostHome));
				String namespace = properties.getProperty("ObjectStorageNamespace");
				if(namespace != null && !namespace.isEmpty()) {
					storageData.append("<--childresource OracleCloudStorage starts-->\n").append("Resource Name|Display Name|@Argument-BucketName|@Argument-Region|@Argument-CompartmentName|@Argument-Namespace\n");
					// The lambda runs in this thread, region by region, so appending to
					// storageData needs no locking.
					matchedRegions.forEach(region -> {
						try {
							List<Callable<Object>> taskList = new ArrayList<>();
							ArrayList<String> compartmentNames = new ArrayList<>();

							String hostname = "objectstorage.".concat(region).concat(".oraclecloud.com");
							if (!proxyChecks.containsKey(hostname)) {
								proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
							}
							for(Compartment compartment : compartments) {
								try {
									String compartmentOCID = compartment.getId();
									// Bucket listing is scoped by namespace and compartment, for
									// example /n/NS/b?compartmentId=C.
									String urlPath = new StringBuilder().append("/n/").append(namespace).append("/b?")
											.append("compartmentId").append("=").append(compartmentOCID).toString();

									RequestInfo requestInfo = cloudUtil.getRequestInfo("com.calvodex.appmanager.oraclecloud.beans.BucketSummary", hostname, proxyChecks, null, "G", signer, urlPath);
									taskList.add(getCallableforAPIResponse(properties, requestInfo, true));
									compartmentNames.add(compartment.getName());
								} catch (Exception e) {
									AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverBuckets()::Error adding callables to tasklist::Error - " + e.getMessage());
									e.printStackTrace();
								}
							}

							storageData.append(fetchFutureFromTaskList(taskList, region, compartmentNames, "convertBucketsToCONFFormat"));
						} catch (Exception e) {
							AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverBuckets()::Error iterating matched regions::Error - " + e.getMessage());
							e.printStackTrace();
						}
					});
					storageData.append("<--childresource OracleCloudStorage ends-->\n");	
					checkMOForActionSettings(properties, "OracleCloudStorage", bucketNames);
				} else {
					AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverBuckets()::Namespace not available::Error - " + properties.getProperty("error"));
				}
			} else {
				CloudUtility.deleteExistingServiceResources("OracleCloudStorage", resourceId, 198);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverBuckets()::Error discovering buckets::Error - " + e.getMessage());
			e.printStackTrace();
		}
		return storageData.toString();
	}
	
	/**
	 * Wraps one prepared request so it can run on a pool thread; isArray tells the utility to
	 * parse the body as an array of the bean class.
	 */
	private Callable<Object> getCallableforAPIResponse(Properties properties, RequestInfo requestInfo, boolean isArray) {
		Callable<Object> callableForAPI = new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return cloudUtil.getAPIResponse(properties, requestInfo, isArray, false);
			}
		};
		return callableForAPI;
	}
	
	/**
	 * Called reflectively like the other converters. Null entries and unnamed buckets are skipped,
	 * but they still count, because totalBuckets adds the whole array length first.
	 */
	public String convertBucketsToCONFFormat(Object bucketsObject, String region, String compartmentName) {
		StringBuffer tableData = new StringBuffer();
		BucketSummary[] buckets = (BucketSummary[]) bucketsObject;
		if(buckets != null && buckets.length > 0) {
			totalBuckets += buckets.length;
			for(BucketSummary bucket : buckets) {
				if(bucket == null) {
					continue;
				}
				String name = bucket.getName();
				if (name == null || name.isEmpty()) {
					continue;
				} else {
					if(toDiscoverStorage) {
						tableData.append(name+"_"+region).append("|").append(name)
						.append("|").append(name)
						.append("|").append(region)
						.append("|").append(compartmentName).append("\n");
					}
					bucketNames.add(name+"_"+region);
				}
			}
		}
		return tableData.toString();
	}
	
	/**
	 * Runs the four built-in service discoveries and the framework discovery in parallel, with a
	 * shared 10-minute limit. All of them update counters and lists on this instance, such as
	 * totalInstances and matchedRegions, and those updates are not synchronised; only proxyChecks,
	 * which they all fill and read, is a concurrent map.
	 */
	private String discoverOCIServicesData(Properties properties, Compartment[] compartments) {
		// Pool size equals the number of tasks, so all five discoveries start at once. invokeAll
		// with a timeout cancels any not finished after 10 minutes. Results are appended in task
		// order: instances, buckets, databases, load balancers, then framework types.
		StringBuilder monitorData = new StringBuilder();
		List<Callable<String>> taskList = new ArrayList<>();
		try {
			Callable<String> callableForInstances = new Callable<String>() {
				@Override
				public String call() throws Exception {
					return discoverInstances(compartments, properties);
				}
			};
			Callable<String> callableForBuckets = new Callable<String>() {
				@Override
				public String call() throws Exception {
					return discoverBuckets(compartments, properties);
				}
			};
			Callable<String> callableForAutonomousDatabases = new Callable<String>() {
				@Override
				public String call() throws Exception {
					return discoverAutonomousDatabases(compartments, properties);
				}
			};
			Callable<String> callableForLoadBalancers = new Callable<String>() {
				@Override
				public String call() throws Exception {
					return discoverLoadBalancers(compartments, properties);
				}
			};
			taskList.add(callableForInstances);
			taskList.add(callableForBuckets);
			taskList.add(callableForAutonomousDatabases);
			taskList.add(callableForLoadBalancers);
			taskList.add(() -> discoverFWResources(compartments, properties));
			ExecutorService executorService = Executors.newFixedThreadPool(taskList.size());
			try {
				List<Future<String>> futures = executorService.invokeAll(taskList, 10, TimeUnit.MINUTES);
				if(futures != null && !futures.isEmpty()) {
					futures.forEach(future -> {
						monitorData.append(cloudUtil.fetchDataFromFuture(future));
					});
				}
			} catch (Exception e) {
				AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverOCIServicesData()::Error invoking parent DC callables::Error - " + e.getMessage());
				e.printStackTrace();
			} finally {
				cloudUtil.closeExecutorService(executorService);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverOCIServicesData()::Error calculating monitor data::Error - " + e.getMessage());
			e.printStackTrace();
		}
		return monitorData.toString();
	}

	/**
	 * Emits the OracleCloudAutonomousDatabase table when the services setting contains "Database";
	 * otherwise it deletes existing database monitors. Dedicated databases are counted but get no
	 * row and are left out of the ID list used by the stale-monitor check.
	 */
	public String discoverAutonomousDatabases(Compartment[] compartments, Properties properties) {
		StringBuilder databaseData = new StringBuilder();
		try {
			if(!stopDiscovery || (stopDiscovery && (doNotDiscoverServices != null && !doNotDiscoverServices.contains("Database")))) {
				toDiscoverAutonomousDatabase = true;
			}
			if (servicesToMonitor.contains("Database")) {
				proxyChecks.put(databasehostHome, ProxyUtil.proxyCheck(databasehostHome));
				// Eleven columns; the wallet path, TNS alias, user name and password columns are
				// written as "-", the timeout as 60 and allowEdit as true.
				databaseData.append("<--childresource OracleCloudAutonomousDatabase starts-->\n")
						.append("Resource Name|Display Name|@Argument-DatabaseOCID|@Argument-Region|@Argument-CompartmentName|@Argument-WalletFilePath|@Argument-TNSAlias|@Argument-DBUserName|@Argument-DBPassword|@Argument-timeout|@Argument-allowEdit\n");
				matchedRegions.forEach(region -> {
					try {
						List<Callable<Object>> taskList = new ArrayList<>();
						ArrayList<String> compartmentNames = new ArrayList<>();
						String hostname = "database.".concat(region).concat(".oraclecloud.com");
						if (!proxyChecks.containsKey(hostname)) {
							proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
						}
						for(Compartment compartment : compartments) {
							try {
								String compartmentOCID = compartment.getId();
								String urlPath = new StringBuilder().append("/20160918/autonomousDatabases").append("?")
										.append("compartmentId").append("=").append(compartmentOCID).toString();
								RequestInfo requestInfo = cloudUtil.getRequestInfo("com.calvodex.appmanager.oraclecloud.beans.AutonomousDatabase", hostname, proxyChecks, null, "G", signer, urlPath);
								taskList.add(getCallableforAPIResponse(properties, requestInfo, true));
								compartmentNames.add(compartment.getName());
							} catch (Exception e) {
								AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverAutonomousDatabases()::Error adding callables to tasklist::Error - " + e.getMessage());
								e.printStackTrace();
							}
						}
						databaseData.append(fetchFutureFromTaskList(taskList, region, compartmentNames, "convertAutonomousDatabasesToCONFFormat"));
					} catch (Exception e) {
						AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverAutonomousDatabases()::Error iterating matched regions::Error - " + e.getMessage());
						e.printStackTrace();
					}
				});
				databaseData.append("<--childresource OracleCloudAutonomousDatabase ends-->\n");
				checkMOForActionSettings(properties, "OracleCloudAutonomousDatabase", databasesListFromAPIResponse);
			} else {
				CloudUtility.deleteExistingServiceResources("OracleCloudAutonomousDatabase", resourceId, 198);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverAutonomousDatabases()::Error discovering Autonomous Databases::Error - " + e.getMessage());
			e.printStackTrace();
		}
		return databaseData.toString();
	}
	
	/**
	 * Skips entries without an OCID or display name, and dedicated ones, after the whole array
	 * length has been added to totalAutonomousDatabases.
	 */
	public String convertAutonomousDatabasesToCONFFormat(Object databaseObject, String region, String compartmentName) {
		StringBuffer tableData = new StringBuffer();
		AutonomousDatabase[] autonomousDatabases = (AutonomousDatabase[]) databaseObject;
		if(autonomousDatabases != null && autonomousDatabases.length > 0) {
			totalAutonomousDatabases += autonomousDatabases.length;
			for(AutonomousDatabase autonomousDatabase : autonomousDatabases) {
				String databaseOCID = autonomousDatabase.getId();
				String displayName = autonomousDatabase.getDisplayName();
				if (databaseOCID == null || databaseOCID.isEmpty() || displayName == null || displayName.isEmpty() || autonomousDatabase.isDedicated()) {
					continue;
				} else {
					if(toDiscoverAutonomousDatabase) {
						tableData.append(databaseOCID).append("|")
								.append(displayName).append("|")
								.append(databaseOCID).append("|")
								.append(region).append("|")
								.append(compartmentName).append("|")
								.append("-").append("|")
								.append("-").append("|")
								.append("-").append("|")
								.append("-").append("|")
								.append(60).append("|")
								.append(true).append("\n");
					}
					databasesListFromAPIResponse.add(databaseOCID);
				}
			}
		}
		return tableData.toString();
	}

	/**
	 * Same flow as the compute discovery but with the "OracleCloudLoadBalancer" token, the
	 * 20170115 API path and the iaas host; the flag condition reduces to the same test the other
	 * services use.
	 */
	public String discoverLoadBalancers(Compartment[] compartments, Properties properties) {
		StringBuilder loadBalancerData = new StringBuilder();
		try {
			if(!stopDiscovery || (doNotDiscoverServices != null && !doNotDiscoverServices.contains("OracleCloudLoadBalancer"))) {
				toDiscoverLoadBalancer = true;
			}
			if (servicesToMonitor.contains("OracleCloudLoadBalancer")) {
				proxyChecks.put(iaashostHome, ProxyUtil.proxyCheck(iaashostHome));
				loadBalancerData.append("<--childresource OracleCloudLoadBalancer starts-->\n")
						.append("Resource Name|Display Name|@Argument-OracleCloudLoadBalancerOCID|@Argument-Region|@Argument-CompartmentName\n");
				matchedRegions.forEach(region -> {
					try {
						List<Callable<Object>> taskList = new ArrayList<>();
						ArrayList<String> compartmentNames = new ArrayList<>();
						String hostname = "iaas.".concat(region).concat(".oraclecloud.com");
						if (!proxyChecks.containsKey(hostname)) {
							proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
						}
						for (Compartment compartment : compartments) {
							try {
								String compartmentOCID = compartment.getId();
								String urlPath = "/20170115/loadBalancers" + "?" + "compartmentId" + "=" + compartmentOCID;
								RequestInfo requestInfo = cloudUtil.getRequestInfo("com.calvodex.appmanager.oraclecloud.beans.LoadBalancer", hostname, proxyChecks, null, "G", signer, urlPath);
								taskList.add(getCallableforAPIResponse(properties, requestInfo, true));
								compartmentNames.add(compartment.getName());
							} catch (Exception e) {
								AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI[" + resourceId + "]::discoverLoadBalancers()::Error adding callables to tasklist::Error - " + e.getMessage());
								e.printStackTrace();
							}
						}
						loadBalancerData.append(fetchFutureFromTaskList(taskList, region, compartmentNames, "convertLoadBalancersToCONFFormat"));
					} catch (Exception e) {
						AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI[" + resourceId + "]::discoverLoadBalancers()::Error iterating matched regions::Error - " + e.getMessage());
						e.printStackTrace();
					}
				});
				loadBalancerData.append("<--childresource OracleCloudLoadBalancer ends-->\n");
				checkMOForActionSettings(properties, "OracleCloudLoadBalancer", loadBalancersListFromAPIResponse);
			} else {
				CloudUtility.deleteExistingServiceResources("OracleCloudLoadBalancer", resourceId, 198);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI[" + resourceId + "]::discoverLoadBalancers()::Error discovering Load Balancers::Error - " + e.getMessage());
			e.printStackTrace();
		}
		return loadBalancerData.toString();
	}

	/**
	 * Writes the five columns named in the load balancer header and records each OCID, even when
	 * rows are suppressed.
	 */
	public String convertLoadBalancersToCONFFormat(Object loadBalancerObject, String region, String compartmentName) {
		StringBuffer tableData = new StringBuffer();
		LoadBalancer[] loadBalancers = (LoadBalancer[]) loadBalancerObject;
		if (loadBalancers != null && loadBalancers.length > 0) {
			totalLoadBalancers += loadBalancers.length;
			for (LoadBalancer loadBalancer : loadBalancers) {
				String loadBalancerOCID = loadBalancer.getId();
				String displayName = loadBalancer.getDisplayName();
				if (loadBalancerOCID == null || loadBalancerOCID.isEmpty() || displayName == null || displayName.isEmpty()) {
					continue;
				} else {
					if (toDiscoverLoadBalancer) {
						tableData.append(loadBalancerOCID).append("|")
								.append(displayName).append("|")
								.append(loadBalancerOCID).append("|")
								.append(region).append("|")
								.append(compartmentName).append("\n");
					}
					loadBalancersListFromAPIResponse.add(loadBalancerOCID);
				}
			}
		}
		return tableData.toString();
	}

	/**
	 * Called from callMain only after discovery produced compartments and data.
	 */
	public void updateMeTrack(Properties props) {
		OCIInventory ociInventory = new OCIInventory();
		ociInventory.checkAndUpdateMeTrack(props);
	}

	// ===================================================================================================
	// FW Resources Discovery
	// ===================================================================================================

	private String discoverFWResources(Compartment[] compartments, Properties properties) {
		// Handles the types in FW_MONITOR_TYPES in order, one after another in this thread. Types
		// that are not monitored have their existing monitors deleted. Each monitored type must
		// have a class named "<type>Constants" in the constants package that extends
		// OracleCloudFWConstants. The map fwDiscoveredResources is shared across types, so a child
		// type can reuse the IDs of a parent only if the parent comes earlier in the list.
		StringBuilder fwData = new StringBuilder();
		Map<String, Map<String, String[]>> fwDiscoveredResources = new LinkedHashMap<>();
		try {
			for (String monitorType : OracleCloudConstants.FW_MONITOR_TYPES) {
				if (!servicesToMonitor.contains(monitorType)) {
					CloudUtility.deleteExistingServiceResources(monitorType, resourceId, 198);
					continue;
				}
				String constantsClassName = "com.calvodex.appmanager.oraclecloud.constants." + monitorType + "Constants";
				Object constantsObj = CloudUtility.getClassObject(constantsClassName);
				if (constantsObj == null || !(constantsObj instanceof OracleCloudFWConstants)) {
					AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI[" + resourceId + "]::discoverFWResources()::Constants class is not an OracleCloudFWConstants subclass: " + constantsClassName);
					continue;
				}
				fwData.append(discoverFWResourcesByType(monitorType, compartments, properties, fwDiscoveredResources, (OracleCloudFWConstants) constantsObj));
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverFWResources()::Error::Reason::"+e.getMessage());
		}
		return fwData.toString();
	}

	/**
	 * Writes one table for the type in one of three ways. It reuses parent IDs already found, or
	 * lists the parents first and then their children, or lists top-level resources per region and
	 * compartment. It then stores the distinct count and runs the stale-monitor check.
	 */
	private String discoverFWResourcesByType(String monitorType, Compartment[] compartments, Properties properties, Map<String, Map<String, String[]>> fwDiscoveredResources, OracleCloudFWConstants fwConstants) {
		StringBuilder typeData = new StringBuilder();
		try {
			// Rows are suppressed only when stopping is on and the exclusion list names this type;
			// a null exclusion list keeps rows. For example, stopping with "TypeA" excluded hides
			// TypeA rows only.
			boolean toDiscover = !stopDiscovery || (doNotDiscoverServices == null || !doNotDiscoverServices.contains(monitorType));
			// Build CONF header from constants definition
			LinkedHashMap<String, Object[]> confHeaders = fwConstants.getMonitorCONFHeaders();
			typeData.append("<--childresource ").append(monitorType).append(" starts-->").append("\n");
			// The header keys and buildCONFRow both follow the map's insertion order, so every row
			// lines up with this header.
			typeData.append(String.join("|", confHeaders.keySet())).append("\n");
			Set<String> discoveredResourceIds = new LinkedHashSet<>(); // Deduplication using resource IDs
			String parentFWType = fwConstants.getParentFWType();
			if (parentFWType != null && fwDiscoveredResources.containsKey(parentFWType) && !fwDiscoveredResources.get(parentFWType).isEmpty()) {
				// Child resource: parent resource IDs are already known from the map, so no parent query is needed
				List<Callable<Object[]>> apiTasks = new ArrayList<>();
				for (Map.Entry<String, String[]> parentEntry : fwDiscoveredResources.get(parentFWType).entrySet()) {
					// The value array is [region, compartmentName], as stored by
					// processDiscoveredItems for the parent type.
					final String region = parentEntry.getValue()[0];
					final String compartmentName = parentEntry.getValue()[1];
					final String parentId = parentEntry.getKey();
					apiTasks.add(() -> {
						// No compartment ID is passed, so a list path that needs {1} makes
						// invokeListAPI log the problem and return null for that parent.
						JSONArray items = invokeListAPI(fwConstants.getServiceHostPrefix(), fwConstants.getServiceHostSuffix(), fwConstants.getListAPIPath(), region, parentId, null, monitorType, fwConstants.getListResponseNodeName());
						return new Object[]{items, region, compartmentName, parentId};
					});
				}
				executeAndProcessResults(apiTasks, monitorType, confHeaders, toDiscover, discoveredResourceIds, typeData, fwDiscoveredResources, fwConstants.getTerminalStates());
			} else if (parentFWType != null && StringUtils.isNotBlank(fwConstants.getParentListAPIPath())) {
				// Parent-child fallback: parent type was not discovered, but has its own list API path.
				// List the parent resources first, then list the child resources for each parent ID.
				String idField = fwConstants.getParentResourceIdField() != null ? fwConstants.getParentResourceIdField() : "id";
				// Parent requests use the child's host pieces unless the constants give a separate
				// parent host prefix.
				final boolean hasParentHost = StringUtils.isNotBlank(fwConstants.getParentServiceHostPrefix());
				final String parentHostPrefix = hasParentHost ? fwConstants.getParentServiceHostPrefix() : fwConstants.getServiceHostPrefix();
				final String parentHostSuffix = hasParentHost ? fwConstants.getParentServiceHostSuffix() : fwConstants.getServiceHostSuffix();
				// 1. Query parent type across all regions / compartments
				List<Callable<Object[]>> parentTasks = new ArrayList<>();
				for (String region : matchedRegions) {
					for (Compartment compartment : compartments) {
						parentTasks.add(() -> {
							// The seven-argument overload reads the default "items" node; the
							// compartment ID fills both {0} and {1}.
							JSONArray parentItems = invokeListAPI(parentHostPrefix, parentHostSuffix, fwConstants.getParentListAPIPath(), region, compartment.getId(), compartment.getId(), monitorType);
							return new Object[]{parentItems, region, compartment.getName(), compartment.getId()};
						});
					}
				}
				List<Object[]> parentResults = executeParallelAPICalls(parentTasks, monitorType);
				// 2. For each discovered parent resource, query the child resource for its items
				List<Callable<Object[]>> childTasks = new ArrayList<>();
				for (Object[] parentResult : parentResults) {
					JSONArray parentItems = (JSONArray) parentResult[0];
					// Null covers both an empty listing and a failed request; neither produces
					// child requests.
					if (parentItems == null) {
						continue;
					}
					String region = (String) parentResult[1];
					String compartmentName = (String) parentResult[2];
					String parentCompartmentId = (String) parentResult[3];
					for (int p = 0; p < parentItems.length(); p++) {
						JSONObject parentItem = parentItems.getJSONObject(p);
						// Parent items without the ID field are skipped, since no child path can
						// be built for them.
						if (!parentItem.has(idField)) {
							continue;
						}
						String parentResourceId = parentItem.getString(idField);
						childTasks.add(() -> {
							// Children inherit the parent's region, compartment name and
							// compartment ID, and the parent ID goes into {0}.
							JSONArray items = invokeListAPI(fwConstants.getServiceHostPrefix(), fwConstants.getServiceHostSuffix(), fwConstants.getListAPIPath(), region, parentResourceId, parentCompartmentId, monitorType, fwConstants.getListResponseNodeName());
							return new Object[]{items, region, compartmentName, parentResourceId};
						});
					}
				}
				executeAndProcessResults(childTasks, monitorType, confHeaders, toDiscover, discoveredResourceIds, typeData, fwDiscoveredResources, fwConstants.getTerminalStates());
			} else {
				// Top-level resource (no parent): use {1} = compartmentId in listAPIPath
				List<Callable<Object[]>> apiTasks = new ArrayList<>();
				for (String region : matchedRegions) {
					for (Compartment compartment : compartments) {
						final String compartmentId = compartment.getId();
						final String compartmentName = compartment.getName();
						apiTasks.add(() -> {
							JSONArray items = invokeListAPI(fwConstants.getServiceHostPrefix(), fwConstants.getServiceHostSuffix(), fwConstants.getListAPIPath(), region, compartmentId, compartmentId, monitorType, fwConstants.getListResponseNodeName());
							return new Object[]{items, region, compartmentName};
						});
					}
				}
				executeAndProcessResults(apiTasks, monitorType, confHeaders, toDiscover, discoveredResourceIds, typeData, fwDiscoveredResources, fwConstants.getTerminalStates());
			}
			typeData.append("<--childresource ").append(monitorType).append(" ends-->\n");
			// Only distinct IDs of non-terminal items are counted, so a resource returned twice
			// counts once.
			fwResourceCounts.put(monitorType, discoveredResourceIds.size());
			checkMOForActionSettings(properties, monitorType, new ArrayList<>(discoveredResourceIds));
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::discoverFWResourcesByType()::Error for service "+monitorType+"::Reason::"+e.getMessage());
		}
		return typeData.toString();
	}

	/**
	 * Each result is [items, region, compartmentName] with an optional fourth parent ID; the array
	 * length tells top-level results from child results.
	 */
	private void executeAndProcessResults(List<Callable<Object[]>> tasks, String monitorType, LinkedHashMap<String, Object[]> confHeaders, boolean toDiscover, Collection<String> discoveredResourceIds, StringBuilder typeData, Map<String, Map<String, String[]>> fwDiscoveredResources, List<String> terminalStates) {
		List<Object[]> results = executeParallelAPICalls(tasks, monitorType);
		for (Object[] result : results) {
			JSONArray items = (JSONArray) result[0];
			if (items != null) {
				String parentResourceId = result.length > 3 ? (String) result[3] : null;
				processDiscoveredItems(items, confHeaders, (String) result[1], (String) result[2], parentResourceId, toDiscover, discoveredResourceIds, typeData, fwDiscoveredResources, monitorType, terminalStates);
			}
		}
	}

	/**
	 * With no tasks it returns an empty list, and a single task runs in the calling thread without
	 * a pool. Otherwise up to ten threads run the tasks under a 10-minute limit. Cancelled, failed
	 * and null results are left out, and the rest stay in task order.
	 */
	private List<Object[]> executeParallelAPICalls(List<Callable<Object[]>> tasks, String monitorType) {
		List<Object[]> results = new ArrayList<>();
		if (tasks.isEmpty()) return results;
		if (tasks.size() == 1) {
			try { results.add(tasks.get(0).call()); } catch (Exception e) { AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::executeParallelAPICalls()::Error for "+monitorType+"::Reason::"+e.getMessage()); }
			return results;
		}
		ExecutorService executor = Executors.newFixedThreadPool(Math.min(tasks.size(), 10));
		try {
			List<Future<Object[]>> futures = executor.invokeAll(tasks, 10, TimeUnit.MINUTES);
			for (Future<Object[]> future : futures) {
				try {
					Object[] result = future.isDone() && !future.isCancelled() ? future.get() : null;
					if (result != null) results.add(result);
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::executeParallelAPICalls()::Error fetching result for "+monitorType+"::Reason::"+e.getMessage());
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::executeParallelAPICalls()::Error executing parallel tasks for "+monitorType+"::Reason::"+e.getMessage());
		} finally {
			cloudUtil.closeExecutorService(executor);
		}
		return results;
	}

	/**
	 * Invokes an OCI list API with pagination and returns all items as a JSONArray.
	 * The listAPIPath must contain {0} for the param (compartment or parent resource ID)
	 * and {1} for compartment ID when needed.
	 * Uses the OCI {@code items} envelope by default; pass a non-null {@code responseNodeName}
	 * when the response uses a different key.
	 */
	private JSONArray invokeListAPI(String hostPrefix, String hostSuffix, String apiPathTemplate, String region, String paramValue, String compartmentId, String monitorType) {
		// Passing a null node name makes the eight-argument form look for the "items" node.
		return invokeListAPI(hostPrefix, hostSuffix, apiPathTemplate, region, paramValue, compartmentId, monitorType, null);
	}

	private JSONArray invokeListAPI(String hostPrefix, String hostSuffix, String apiPathTemplate, String region, String paramValue, String compartmentId, String monitorType, String responseNodeName) {
		JSONArray allItems = new JSONArray();
		try {
			// If template contains {1} (compartment), check if we have it
			if (compartmentId == null && apiPathTemplate.contains("{1}")) {
				AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::invokeListAPI()::Path template for "+monitorType+" needs a compartment but none was supplied::Template::"+apiPathTemplate);
				return null;
			}
			// The regional hostname is prefix + region + suffix, so the constants must supply the
			// dots around the region.
			String hostname = hostPrefix + region + hostSuffix;
			// The proxy cache is shared between worker threads
			synchronized (proxyChecks) {
				if (!proxyChecks.containsKey(hostname)) {
					proxyChecks.put(hostname, ProxyUtil.proxyCheck(hostname));
				}
			}
			// {0} is the parameter value and {1} the compartment ID. Under MessageFormat rules, a
			// single quote in the template starts quoted text and must be doubled to appear in the
			// path.
			String listPath = MessageFormat.format(apiPathTemplate, paramValue, compartmentId);
			String currentPath = listPath;
			while (currentPath != null) {
				String url = "https://" + hostname + currentPath;
				HttpRequestBase request = new HttpGet(url);
				// Each page gets its own properties object with response headers enabled; that
				// same object goes to accumulatePageItems with the base path to work out the next
				// path, and a null result ends the loop.
				Properties pageProps = new Properties();
				pageProps.put("isResponseHeadersEnabled", true);
				String response = cloudUtil.getResponse(request, pageProps, proxyChecks, hostname, "G", currentPath, null, signer, true);
				if (StringUtils.isNotBlank(response)) {
					String trimmed = response.trim();
					JSONArray pageItems;
					if (trimmed.startsWith("[")) {
						pageItems = new JSONArray(trimmed);
					} else {
						JSONObject collection = new JSONObject(trimmed);
						// The configured node name wins only if the response has it; otherwise
						// "items" is used, and if neither exists paging stops.
						String nodeName = (StringUtils.isNotBlank(responseNodeName) && collection.has(responseNodeName)) ? responseNodeName : (collection.has("items") ? "items" : null);
						if (nodeName == null) {
							AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::invokeListAPI()::Unexpected response shape for "+monitorType+" path "+currentPath+"::Response::"+response);
							break;
						}
						pageItems = collection.getJSONArray(nodeName);
					}
					// Shared pagination helper: append page items and resolve the next path
					currentPath = OracleCloudUtil.accumulatePageItems(pageItems, allItems, pageProps, listPath);
				} else {
					AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::invokeListAPI()::Error response for "+monitorType+" path "+currentPath);
					// A blank response ends paging, but items from earlier pages are still
					// returned.
					break;
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::invokeListAPI()::Error for "+monitorType+" param "+paramValue+"::Reason::"+e.getMessage());
		}
		// An empty result becomes null, so callers treat "nothing found" the same as a failure.
		return allItems.length() > 0 ? allItems : null;
	}

	/**
	 * Writes a row for every item when rows are enabled, before the id and terminal-state checks,
	 * so terminal and id-less items still get rows. Only items with an id that are not terminal
	 * are counted and recorded as possible parents. A non-string id makes getString throw, which
	 * abandons the rest of the type.
	 */
	private void processDiscoveredItems(JSONArray items, LinkedHashMap<String, Object[]> confHeaders, String region, String compartmentName, String parentResourceId, boolean toDiscover, Collection<String> discoveredResourceIds, StringBuilder fwData, Map<String, Map<String, String[]>> fwDiscoveredResources, String monitorType, List<String> terminalStates) {
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (toDiscover) {
				fwData.append(buildCONFRow(item, confHeaders, region, compartmentName, parentResourceId)).append("\n");
			}
			if (item.has("id")) {
				String id = item.getString("id");
				if (isTerminalStateItem(item, terminalStates)) {
					AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::OCI["+resourceId+"]::processDiscoveredItems()::"+monitorType+" "+id+" is in a terminal lifecycle state, not counting it as discovered");
					continue;
				}
				discoveredResourceIds.add(id);
				if (fwDiscoveredResources != null && monitorType != null) {
					// Stores [region, compartmentName] under the ID, the layout the child branch
					// of discoverFWResourcesByType reads back.
					fwDiscoveredResources.computeIfAbsent(monitorType, k -> new LinkedHashMap<>()).put(id, new String[]{region, compartmentName});
				}
			}
		}
	}

	/**
	 * Returns true when the item is in a lifecycle state the service declares terminal
	 * and therefore no longer an active resource. An empty list
	 * or a missing {@code lifecycleState} field means nothing is excluded (safe default).
	 */
	private boolean isTerminalStateItem(JSONObject item, List<String> terminalStates) {
		if (terminalStates == null || terminalStates.isEmpty() || !item.has("lifecycleState")) {
			return false;
		}
		// Matching ignores case, so a state of "deleted" matches a declared "DELETED".
		String state = item.optString("lifecycleState", null);
		if (StringUtils.isBlank(state)) {
			return false;
		}
		for (String terminalState : terminalStates) {
			if (state.equalsIgnoreCase(terminalState)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills each column from its definition: index 1 picks REGION, COMPARTMENT or PARENT_ID, and
	 * any other value reads the JSON field named at index 0. A missing field or a null parent ID
	 * gives an empty cell. For example, definitions ["id", F] and [x, "REGION"] with item
	 * {"id":"a1"} in region r give "a1|r".
	 */
	private String buildCONFRow(JSONObject item, LinkedHashMap<String, Object[]> confHeaders, String region, String compartmentName, String parentResourceId) {
		StringBuilder row = new StringBuilder();
		boolean first = true;
		for (Object[] headerDef : confHeaders.values()) {
			if (!first) row.append("|");
			first = false;
			String sourceType = (String) headerDef[1];
			if ("REGION".equals(sourceType)) {
				row.append(region);
			} else if ("COMPARTMENT".equals(sourceType)) {
				row.append(compartmentName);
			} else if ("PARENT_ID".equals(sourceType)) {
				row.append(parentResourceId != null ? parentResourceId : "");
			} else {
				String jsonField = (String) headerDef[0];
				// String.valueOf writes non-string values as their JSON text, for example a number
				// as 42 and a nested object as its JSON form.
				row.append(item.has(jsonField) ? String.valueOf(item.get(jsonField)) : "");
			}
		}
		return row.toString();
	}
}
