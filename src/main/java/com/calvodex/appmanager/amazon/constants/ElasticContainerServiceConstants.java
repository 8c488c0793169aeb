/*
 * Sets up monitoring of ECS clusters on top of the inherited AmazonAPIConstants fields: it lists
 * clusters, describes one cluster per monitor and reads cluster metrics out of that JSON by JSON
 * path. Every request is a POST to "/", and the x-amz-target header selects the ECS action. The
 * constructor also builds three tabular configurations: services, container instances and tasks.
 * Each one pairs a List* call with a describe method that it names as a string, so that string
 * must stay equal to the method name. The describe methods receive a JSONArray of ARNs and the
 * monitor Properties, and they read the ClusterName property from those Properties.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; everything it configures lives in inherited fields filled in by the
 * constructor.
 */
public class ElasticContainerServiceConstants extends AmazonAPIConstants {

	public ElasticContainerServiceConstants() {

		this.serviceName = "ecs";
		this.useGlobalRegion = false;
		this.responseType = "application/x-amz-json-1.1";
		this.getAPIURI = "/";
		this.listAPIURI = "/";
		// ClusterName is the monitor property key that the payload lambdas and the describe
		// methods later read back from the monitor Properties.
		this.getAPIParams = new Object[] { AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "ClusterName" };

		this.listAPIParsingType = AmazonCustomTypes.JSON_ARRAY_LIST;
		// Despite the field name, this is a JSON path into the ListClusters response, and each
		// element it selects is one cluster ARN.
		this.xmlNodeName = "$.clusterArns[*]";
		// Names the Cluster_Status configuration metric defined below together with the value
		// ACTIVE.
		this.stateMetricValues = new String[] { "Cluster_Status", "ACTIVE" };

		// Each entry maps a metric name to a pair: a JSON path into the DescribeClusters response
		// and the name of a post-processing function, where "" means no function. The paths use
		// clusters[0] because the get request asks for exactly one cluster.
		this.configurationMetrics.put("ActiveServicesCount",
				new String[] { "$.clusters[0].activeServicesCount", "" });
		this.configurationMetrics.put("RegisteredContainerInstancesCount",
				new String[] { "$.clusters[0].registeredContainerInstancesCount", "" });
		this.configurationMetrics.put("RunningTasksCount", new String[] { "$.clusters[0].runningTasksCount", "" });
		this.configurationMetrics.put("Cluster_Status", new String[] { "$.clusters[0].status", "" });
		this.configurationMetrics.put("ClusterArn", new String[] { "$.clusters[0].clusterArn", "" });
		this.configurationMetrics.put("PendingTasksCount", new String[] { "$.clusters[0].pendingTasksCount", "" });
		
		// A JsonPath filter expression returns an array even when only one statistic matches, so
		// getFirstElementFromJSONArray is named to turn that array into a single value. These
		// statistics are present only because the get request asks for STATISTICS.
		this.configurationMetrics.put("runningEC2TasksCount", new String[] { "$.clusters[0].statistics[?(@.name=='runningEC2TasksCount')].value", "getFirstElementFromJSONArray" });
		this.configurationMetrics.put("runningFargateTasksCount", new String[] { "$.clusters[0].statistics[?(@.name=='runningFargateTasksCount')].value", "getFirstElementFromJSONArray" });
		this.configurationMetrics.put("pendingEC2TasksCount", new String[] { "$.clusters[0].statistics[?(@.name=='pendingEC2TasksCount')].value", "getFirstElementFromJSONArray" });
		this.configurationMetrics.put("pendingFargateTasksCount", new String[] { "$.clusters[0].statistics[?(@.name=='pendingFargateTasksCount')].value", "getFirstElementFromJSONArray" });
		this.configurationMetrics.put("activeEC2ServiceCount", new String[] { "$.clusters[0].statistics[?(@.name=='activeEC2ServiceCount')].value", "getFirstElementFromJSONArray" });
		this.configurationMetrics.put("activeFargateServiceCount", new String[] { "$.clusters[0].statistics[?(@.name=='activeFargateServiceCount')].value", "getFirstElementFromJSONArray" });
		this.configurationMetrics.put("drainingEC2ServiceCount", new String[] { "$.clusters[0].statistics[?(@.name=='drainingEC2ServiceCount')].value", "getFirstElementFromJSONArray" });
		this.configurationMetrics.put("drainingFargateServiceCount", new String[] { "$.clusters[0].statistics[?(@.name=='drainingFargateServiceCount')].value", "getFirstElementFromJSONArray" });
			
		// Resource Name takes the raw listed value, while Display Name and the ClusterName
		// argument pass that same value through getNameFromFirstSlash. The region comes from the
		// REGION type and not from the response.
		this.monitorCONFHeaders.put("Resource Name", new Object[] { "value", AmazonCustomTypes.JSON_PATH });
		this.monitorCONFHeaders.put("Display Name",
				new Object[] { "value", AmazonCustomTypes.JSON_PATH, "getNameFromFirstSlash" });
		this.monitorCONFHeaders.put("@Argument-ClusterName",
				new Object[] { "value", AmazonCustomTypes.JSON_PATH, "getNameFromFirstSlash" });
		this.monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION });

		// Pagination reads the next token from $.nextToken. The ReplaceInPayload flag shows that
		// the token travels in the JSON body and not in query parameters.
		this.paginationDetails.put("nextToken", "$.nextToken");
		this.paginationDetails.put("ReplaceInPayload", "true");

		// These builders call getServiceName() and getGetApiUri(), so they must run after
		// serviceName and getAPIURI are assigned above. Moving these lines earlier would pass null
		// into every tabular configuration.
		this.tabularMetrics.put("Services", getClusterServices());
		this.tabularMetrics.put("Container Instances", getContainerInstances());
		this.tabularMetrics.put("Tasks", getTasks());
		this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonECSUtil";
		
		// Returns null when the described cluster is INACTIVE or FAILED and returns "ECS"
		// otherwise. A response without a status also yields "ECS", because the equals checks are
		// written with the constant first.
		this.biFunction= (response, props) -> {
			String status = (String) CloudUtility.getValueFromJSONPath(response, "$.clusters[0].status");
			if("INACTIVE".equals(status) || "FAILED".equals(status)){
				return null;
			}
			return "ECS";
		};
	}

	/**
	 * The first list call sends an empty JSON object as its body. The ListClusters action is
	 * selected only by the header.
	 */
	public APIRequests getAPIRequestObjectForListAPI() {

		APIRequests apiRequests = new APIRequests(this.getServiceName(), "POST", this.getListApiUri(),
				getMonitorHeaders("ListClusters"), queryParameters, this.getListApiUri());
		apiRequests.setResponseType(this.getResponseType());
		apiRequests.setPayload(new JSONObject());
		return apiRequests;
	}

	/**
	 * Only object[0] is used, and it is wrapped as the single entry of "clusters". Adding
	 * "include":["STATISTICS"] is what makes the statistics paths in the constructor resolve, and
	 * checkIfECSClusterIsDeleted only recognises payloads that contain it.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
		APIRequests apiRequests = new APIRequests(this.getServiceName(), "POST", this.getGetApiUri(),
				getMonitorHeaders("DescribeClusters"), queryParameters, this.getGetApiUri());
		apiRequests.setResponseType(this.getResponseType());
		JSONObject payload = new JSONObject();
		JSONArray clusters = new JSONArray();
		clusters.put(object[0]);
		payload.put("clusters", clusters);

		JSONArray include = new JSONArray();
		include.put("STATISTICS");
		payload.put("include", include);

		apiRequests.setPayload(payload);
		return apiRequests;
	}

	/**
	 * Builds the JSON request headers for an ECS API action.
	 *
	 * @param apiName ECS API action name, appended to the x-amz-target header
	 * @return headers sorted by name
	 */
	private static SortedMap<String, String> getMonitorHeaders(String apiName) {
		// The TreeMap returns the headers sorted by name, so Content-Type always comes before
		// x-amz-target.
		SortedMap<String, String> headers = new TreeMap<>();
		headers.put("Content-Type", "application/x-amz-json-1.1");
		// For example, apiName "ListClusters" gives
		// "AmazonEC2ContainerServiceV20141113.ListClusters". This header is the only thing that
		// tells the actions apart, since every request goes to "/".
		headers.put("x-amz-target", "AmazonEC2ContainerServiceV20141113." + apiName);

		return headers;
	}

	/**
	 * Builds the Services table. Rows come from ListServices ARNs that are then described in bulk
	 * through describeService, and fetchCloudWatchData(true) is set for this table.
	 */
	public AmazonTabularAPIConstants getClusterServices() {

		Map<String, String[]> servicesHeaderValues = new LinkedHashMap<>();
		servicesHeaderValues.put("ServiceName", new String[] { "$.serviceArn", "getNameFromLastSlash" });
		servicesHeaderValues.put("CreatedAt", new String[] { "$.createdAt", "convertJsTimestampToDate" });
		servicesHeaderValues.put("CreatedBy", new String[] { "$.createdBy", "" });
		servicesHeaderValues.put("Service_LaunchType", new String[] { "$.launchType", "" });
		servicesHeaderValues.put("PlatformVersion", new String[] { "$.platformVersion", "" });
		servicesHeaderValues.put("SchedulingStrategy", new String[] { "$.schedulingStrategy", "" });
		servicesHeaderValues.put("Service_Status", new String[] { "$.status", "" });
		servicesHeaderValues.put("Service_TaskDefinition",
				new String[] { "$.taskDefinition", "getNameFromLastSlash" });
		servicesHeaderValues.put("Service_PendingCount", new String[] { "$.pendingCount", "" });
		servicesHeaderValues.put("Service_RunningCount", new String[] { "$.runningCount", "" });
		servicesHeaderValues.put("DesiredCount", new String[] { "$.desiredCount", "" });
		// The JsonPath slice end is exclusive, so at most 21 events (indexes 0 to 20) are kept per
		// service.
		servicesHeaderValues.put("__ServiceEvents", new String[] { "$.events[0:21]", "" });

		// The keys are copied into a new LinkedHashSet because the map's keySet view does not
		// support add. The copy keeps the JSON-backed columns first, with the extra metric columns
		// appended in insertion order.
		Set<String> headerKeySet = new LinkedHashSet<>(servicesHeaderValues.keySet());
		// These columns have no JSON path in servicesHeaderValues, so their values are not read
		// from the DescribeServices response.
		headerKeySet.add("Service_CPUUtilization");
		headerKeySet.add("Service_MemoryUtilization");
		headerKeySet.add("Service_CpuReserved");
		headerKeySet.add("Service_NetworkTxBytes");
		headerKeySet.add("Service_MemoryUtilized");
		headerKeySet.add("Service_StorageReadBytes");
		headerKeySet.add("Service_NetworkRxBytes");
		headerKeySet.add("Service_CpuUtilized");
		headerKeySet.add("Service_StorageWriteBytes");
		headerKeySet.add("Service_MemoryReserved");
		headerKeySet.add("Service_TaskSetCount");

		// This lambda builds the ListServices body: it scopes the list to the monitor's
		// ClusterName and caps each page at 10 ARNs.
		BiFunction<Map<String, String>, Properties, Object> biFunction = (configAttribute, monitorProps) -> {
			JSONObject payload = new JSONObject();
			payload.put("cluster", monitorProps.getProperty("ClusterName"));
			payload.put("MaxResults", 10);
			return payload;
		};

		AmazonTabularAPIConstants servicesData = new AmazonTabularAPIConstants();
		servicesData.setSource(AmazonCustomTypes.LIST_API);
		servicesData.setListAPIServiceName(this.getServiceName());
		servicesData.setListAPIMethodName("POST");
		servicesData.setListAPIURI(this.getGetApiUri());
		servicesData.setSourceParsingType(AmazonCustomTypes.DESCRIBE_BULK_RESOURCE_FROM_LIST_JSON);
		servicesData.setSourceNodeName("$.serviceArns[*]");
		servicesData.setTableValuesConfig(servicesHeaderValues);
		servicesData.setTableHeaders(headerKeySet);
		servicesData.setPayloadBiFunction(biFunction);
		servicesData.setHeadersForListAPI(getMonitorHeaders("ListServices"));
		// This string must match the method name describeService below; renaming either one
		// without the other breaks the link between them.
		servicesData.setDescribeAPIMethodName("describeService");
		servicesData.setDescribeAPIResourcePath("$.services[*]");
		servicesData.setPrimaryColumn("ServiceName");
		servicesData.setPaginationParamName("nextToken");
		servicesData.setPaginationValueXPath("$.nextToken");
		servicesData.setPaginationDetails("ReplaceInPayload");
		servicesData.fetchCloudWatchData(true);
		return servicesData;
	}

	/**
	 * objects[0] is a JSONArray of service ARNs from one list page and objects[1] is the monitor
	 * Properties. Both are cast without checks, so any other types throw ClassCastException.
	 */
	public APIRequests describeService(Object[] objects) {
		APIRequests apiRequests = new APIRequests(this.getServiceName(), "POST", this.getGetApiUri(),
				getMonitorHeaders("DescribeServices"), null, this.getGetApiUri());

		JSONObject payload = new JSONObject();
		JSONArray services = new JSONArray();
		JSONArray serviceARNs = (JSONArray) objects[0];
		Properties monitorProps = (Properties) objects[1];
		for (int i = 0; i < serviceARNs.length(); i++) {
			try {
				String serviceArn = serviceARNs.getString(i);
				// A service ARN is kept if it uses the older format without a cluster segment
				// (a single slash), or if it contains the monitored cluster name as a
				// substring. Only the part after the last slash is sent; for example,
				// ".../service/prod/web" becomes "web". Because the match is a substring, a
				// cluster named "prod" also matches ARNs that contain "prod-2".
				if (serviceArn.indexOf("/") == serviceArn.lastIndexOf("/")
						|| serviceArn.contains(monitorProps.getProperty("ClusterName"))) {
					services.put(serviceArn.substring(serviceArn.lastIndexOf("/") + 1));
				}
			} catch (Exception e) {
				// A failure on one entry is logged and that entry is skipped; the remaining ARNs
				// are still processed.
				AMLog.logCloudMonitorDebug("ElasticContainerServiceConstants::describeService()::Error getting service ARN from Service List="
								+ serviceARNs + ";Error - " + e.getMessage());
			}

		}
		// The short names collected above are resolved against the cluster given here. If every
		// ARN was filtered out, an empty "services" array is still sent.
		payload.put("services", services);
		payload.put("cluster", monitorProps.getProperty("ClusterName"));
		apiRequests.setPayload(payload);
		apiRequests.setResponseType(this.getResponseType());
		return apiRequests;
	}

	/**
	 * Builds the Tasks table. Its headers are exactly the JSON-backed keys, and
	 * fetchCloudWatchData is not set for it, unlike the services and container-instance tables.
	 */
	public AmazonTabularAPIConstants getTasks() {
		Map<String, String[]> tasksHeaderValues = new LinkedHashMap<>();

		tasksHeaderValues.put("TaskId", new String[] { "$.taskArn", "getNameFromLastSlash" });
		tasksHeaderValues.put("DesiredStatus", new String[] { "$.desiredStatus", "" });
		tasksHeaderValues.put("LastStatus", new String[] { "$.lastStatus", "" });
		tasksHeaderValues.put("HealthStatus", new String[] { "$.healthStatus", "" });
		tasksHeaderValues.put("Task_LaunchType", new String[] { "$.launchType", "" });
		tasksHeaderValues.put("Connectivity", new String[] { "$.connectivity", "" });
		tasksHeaderValues.put("ConnectivityAt", new String[] { "$.connectivityAt", "convertJsTimestampToDate" });
		tasksHeaderValues.put("TaskDefinition", new String[] { "$.taskDefinitionArn", "getNameFromLastSlash" });
		tasksHeaderValues.put("CreatedAt", new String[] { "$.createdAt", "convertJsTimestampToDate" });
		tasksHeaderValues.put("Group", new String[] { "$.group", "" });
		tasksHeaderValues.put("StartedAt", new String[] { "$.startedAt", "convertJsTimestampToDate" });
		tasksHeaderValues.put("StartedBy", new String[] { "$.startedBy", "" });
		tasksHeaderValues.put("ContainerInstance", new String[] { "$.containerInstanceArn", "getNameFromLastSlash" });
		// length() is a JsonPath function, so this column holds the number of containers in the
		// task and not the container objects themselves.
		tasksHeaderValues.put("ContainerCount", new String[] { "$.containers.length()", "" });
		tasksHeaderValues.put("Memory", new String[] { "$.memory", "" });
		tasksHeaderValues.put("Cpu", new String[] { "$.cpu", "" });

		BiFunction<Map<String, String>, Properties, Object> biFunction = (configAttribute, monitorProps) -> {
			JSONObject payload = new JSONObject();
			payload.put("cluster", monitorProps.getProperty("ClusterName"));
			// ListTasks pages are capped at 100 ARNs, compared with 10 for services.
			payload.put("MaxResults", 100);
			return payload;
		};

		AmazonTabularAPIConstants tasksData = new AmazonTabularAPIConstants();
		tasksData.setSource(AmazonCustomTypes.LIST_API);
		tasksData.setListAPIServiceName(this.getServiceName());
		tasksData.setListAPIMethodName("POST");
		tasksData.setListAPIURI(this.getGetApiUri());
		tasksData.setSourceParsingType(AmazonCustomTypes.DESCRIBE_BULK_RESOURCE_FROM_LIST_JSON);
		tasksData.setSourceNodeName("$.taskArns[*]");
		tasksData.setTableValuesConfig(tasksHeaderValues);
		// This passes the live keySet view of tasksHeaderValues, so any later change to that map
		// also changes the headers.
		tasksData.setTableHeaders(tasksHeaderValues.keySet());
		tasksData.setPrimaryColumn("TaskId");
		tasksData.setPayloadBiFunction(biFunction);
		tasksData.setHeadersForListAPI(getMonitorHeaders("ListTasks"));
		tasksData.setPaginationParamName("nextToken");
		tasksData.setPaginationValueXPath("$.nextToken");
		tasksData.setPaginationDetails("ReplaceInPayload");
		// This string must match the method name describeTask below.
		tasksData.setDescribeAPIMethodName("describeTask");
		tasksData.setDescribeAPIResourcePath("$.tasks[*]");

		return tasksData;
	}

	/**
	 * Unlike describeService, this method sends the task ARNs exactly as listed, with no filtering
	 * or shortening.
	 */
	public APIRequests describeTask(Object[] objects) {
		APIRequests apiRequests = new APIRequests(this.getServiceName(), "POST", this.getGetApiUri(),
				getMonitorHeaders("DescribeTasks"), null, this.getGetApiUri());
		JSONObject payload = new JSONObject();
		JSONArray tasks = (JSONArray) objects[0];
		Properties monitorProps = (Properties) objects[1];

		payload.put("tasks", tasks);
		payload.put("cluster", monitorProps.getProperty("ClusterName"));

		apiRequests.setPayload(payload);
		apiRequests.setResponseType(this.getResponseType());
		return apiRequests;
	}

	/**
	 * Builds the Container Instances table: ListContainerInstances ARNs are described in bulk, and
	 * six instance-level metric columns are added after the JSON-backed ones.
	 */
	public AmazonTabularAPIConstants getContainerInstances() {

		Map<String, String[]> containerInstancesHeaderValues = new LinkedHashMap<>();

		containerInstancesHeaderValues.put("Ec2InstanceId", new String[] { "$.ec2InstanceId", "" });
		containerInstancesHeaderValues.put("AgentConnected", new String[] { "$.agentConnected", "" });
		containerInstancesHeaderValues.put("ContainerInstanceId",
				new String[] { "$.containerInstanceArn", "getNameFromLastSlash" });
		containerInstancesHeaderValues.put("RegisteredAt",
				new String[] { "$.registeredAt", "convertJsTimestampToDate" });
		containerInstancesHeaderValues.put("CIN_Status", new String[] { "$.status", "" });
		containerInstancesHeaderValues.put("AgentVersion", new String[] { "$.versionInfo.agentVersion", "" });
		// The PORTS filter yields an array of string-set arrays, which joinJsonArrayFromJsonArray
		// is named to flatten. The CPU and MEMORY filters below each yield a one-element array of
		// integers.
		containerInstancesHeaderValues.put("ReservedPorts", new String[] {
				"$.remainingResources[?(@.name=='PORTS')].stringSetValue", "joinJsonArrayFromJsonArray" });
		containerInstancesHeaderValues.put("AvailableCPU", new String[] {
				"$.remainingResources[?(@.name=='CPU')].integerValue", "getFirstElementFromJSONArray" });
		containerInstancesHeaderValues.put("AvailableMemory", new String[] {
				"$.remainingResources[?(@.name=='MEMORY')].integerValue", "getFirstElementFromJSONArray" });
		containerInstancesHeaderValues.put("CIN_PendingTasksCount", new String[] { "$.pendingTasksCount", "" });
		containerInstancesHeaderValues.put("CIN_RunningTasksCount", new String[] { "$.runningTasksCount", "" });
		containerInstancesHeaderValues.put("Version", new String[] { "$.version", "" });

		// The keys are copied here for the same reason as in getClusterServices: the keySet view
		// does not accept added elements.
		Set<String> containerInstanceHeaders = new LinkedHashSet<>(containerInstancesHeaderValues.keySet());
		containerInstanceHeaders.add("instance_memory_utilization");
		containerInstanceHeaders.add("instance_network_total_bytes");
		containerInstanceHeaders.add("instance_memory_reserved_capacity");
		containerInstanceHeaders.add("instance_cpu_utilization");
		containerInstanceHeaders.add("instance_filesystem_utilization");
		containerInstanceHeaders.add("instance_cpu_reserved_capacity");

		BiFunction<Map<String, String>, Properties, Object> biFunction = (configAttribute, monitorProps) -> {
			JSONObject payload = new JSONObject();
			payload.put("cluster", monitorProps.getProperty("ClusterName"));
			payload.put("MaxResults", 100);
			return payload;
		};

		AmazonTabularAPIConstants containerInstancesData = new AmazonTabularAPIConstants();
		containerInstancesData.setSource(AmazonCustomTypes.LIST_API);
		containerInstancesData.setListAPIMethodName("POST");
		containerInstancesData.setListAPIServiceName(this.getServiceName());
		containerInstancesData.setListAPIURI(this.getGetApiUri());
		containerInstancesData.setSourceParsingType(AmazonCustomTypes.DESCRIBE_BULK_RESOURCE_FROM_LIST_JSON);
		containerInstancesData.setSourceNodeName("$.containerInstanceArns[*]");
		containerInstancesData.setPrimaryColumn("ContainerInstanceId");
		containerInstancesData.setTableValuesConfig(containerInstancesHeaderValues);
		containerInstancesData.setTableHeaders(containerInstanceHeaders);
		containerInstancesData.setPayloadBiFunction(biFunction);
		containerInstancesData.setHeadersForListAPI(getMonitorHeaders("ListContainerInstances"));
		containerInstancesData.setPaginationParamName("nextToken");
		containerInstancesData.setPaginationValueXPath("$.nextToken");
		containerInstancesData.setPaginationDetails("ReplaceInPayload");
		// This string must match the method name describeContainerInstance below.
		containerInstancesData.setDescribeAPIMethodName("describeContainerInstance");
		containerInstancesData.setDescribeAPIResourcePath("$.containerInstances[*]");
		containerInstancesData.fetchCloudWatchData(true);
		return containerInstancesData;
	}

	/**
	 * The container-instance ARNs are passed through unchanged and scoped to the monitor's
	 * ClusterName.
	 */
	public APIRequests describeContainerInstance(Object[] objects) {
		APIRequests apiRequests = new APIRequests(this.getServiceName(), "POST", this.getGetApiUri(),
				getMonitorHeaders("DescribeContainerInstances"), null, this.getGetApiUri());
		JSONObject payload = new JSONObject();
		JSONArray containerInstances = (JSONArray) objects[0];
		Properties monitorProps = (Properties) objects[1];

		payload.put("containerInstances", containerInstances);
		payload.put("cluster", monitorProps.getProperty("ClusterName"));

		apiRequests.setPayload(payload);
		apiRequests.setResponseType(this.getResponseType());
		return apiRequests;
	}

	@Override
	public String getDefaultRegion(Properties props) {
		// No default region is supplied for ECS; the region comes from each monitor's REGION
		// argument.
		return null;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// ECS is reported as supported for every account type, without inspecting accountType.
		return true;
	}
	/**
	 * Returns true only for a DescribeClusters payload, recognised by its include-STATISTICS text,
	 * combined with a non-blank response that contains "reason":"MISSING" or a status of INACTIVE
	 * or FAILED. The match works on raw strings, so JSON written with spaces after the colons
	 * would not be recognised. For example, the payload
	 * {"clusters":["prod"],"include":["STATISTICS"]} together with a response containing
	 * "reason":"MISSING" gives true.
	 */
	public static boolean checkIfECSClusterIsDeleted(Object payload, String response) {
		 return payload !=null && payload.toString().contains("\"include\":[\"STATISTICS\"]") 
				&& StringUtils.isNotBlank(response)
				&& (response.contains("\"reason\":\"MISSING\"") 
				|| response.contains("\"status\":\"INACTIVE\"")
				|| response.contains("\"status\":\"FAILED\""));
	}
}
