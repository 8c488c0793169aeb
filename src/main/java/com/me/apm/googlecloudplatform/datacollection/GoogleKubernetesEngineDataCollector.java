/*
 * Collects monitoring data for one Google Kubernetes Engine cluster and returns it as
 * newline-separated key=value text plus pipe-delimited tables framed by "<--table NAME starts-->"
 * and "<--table NAME ends-->" lines. callMain checks the ClusterName, ProjectID and Location
 * properties and runs CheckAuthentication to fetch the cluster resource into jsObj. It reports the
 * cluster as deleted when that fetch says not found or when the returned createTime is absent from
 * the resource name. Otherwise it appends cluster fields, a node pool table from the container API
 * and a container table from the monitoring API, then adds pool and pod columns to framework
 * metric data before printing cluster-wide pod, CPU and memory figures. The instance fields carry
 * state between these steps, so getNodePoolDetails must run before updateNodeDetails and
 * getContainerDetails before updatePodDetails.
 */
package com.me.apm.googlecloudplatform.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.googlecloudplatform.util.GCPFrameworkUtil;
import com.me.apm.googlecloudplatform.util.GCPUtil;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleKubernetesEngineDataCollector implements CustomDCInf {

	GCPUtil gcpUtil = null;
	/**
	 * Sum of the per-node pod limits of every node that updateNodeDetails matches to a node pool,
	 * printed as maxPodsCount.
	 */
	int maxPodCount = 0;
	/**
	 * Number of pod records seen by updatePodDetails, printed as usedPodsCount.
	 */
	int totalPodCount = 0;
	/**
	 * Number of nodes that reported nodeCpuUtilization; it is the divisor for
	 * averageClusterCpuUsage, so nodes without that value do not dilute the average.
	 */
	int totalNodeCount = 0;
	/**
	 * Running sum of nodeCpuUtilization over the nodes counted in totalNodeCount.
	 */
	double nodeCPU = 0.0;
	/**
	 * Running sums of total and used node memory, only for nodes that report both values, so the
	 * used-to-total ratio compares like with like.
	 */
	double totalNodeMemory = 0.0;
	double usedNodeMemory = 0.0;
	/**
	 * Collects user-facing error text across steps; callMain emits it as custom_dc_error_message
	 * when it is non-empty at the end.
	 */
	StringBuilder errorMsg;
	/**
	 * Raw response of the cluster lookup, kept only so that failures can be logged with it.
	 */
	Map<String, Object> urlResponse;
	/**
	 * Framework output that updateNodeDetails and updatePodDetails rewrite in place before it is
	 * parsed into the result text.
	 */
	Map<String, Object> rawData;
	/**
	 * Filled by getContainerDetails: number of container time series per pod, and the first
	 * namespace seen for each pod.
	 */
	Map<String, Integer> podContainerCount;
	/**
	 * Filled by getNodePoolDetails: pool name to per-node pod limit, and the list of pool names
	 * used to match node names to pools.
	 */
	Map<String, Integer> nodeMaxPodMapping;
	Map<String, String> podNameSpace;
	ArrayList<String> nodePoolsList;
	/**
	 * Parsed cluster resource from CheckAuthentication; getClusterDetails and the createTime check
	 * in callMain read it, so it must be set first.
	 */
	JSONObject jsObj;
	long resourceID;
	
	public GoogleKubernetesEngineDataCollector() {
		errorMsg = new StringBuilder();
		gcpUtil = GCPUtil.getInstance();
		urlResponse = new HashMap();
		rawData = new HashMap();
		podContainerCount = new HashMap();
		nodeMaxPodMapping = new HashMap();
		podNameSpace = new HashMap();
		nodePoolsList = new ArrayList();
		jsObj = new JSONObject();
	}
	
	@Override
	public Properties CheckAuthentication(Properties props) {
		String clusterName = props.getProperty("ClusterName");
		String projectID = props.getProperty("ProjectID");
		String location = props.getProperty("Location");
		String path = "/v1/projects/" + projectID + "/locations/" + location + "/clusters/" + clusterName;
		Map<String, Object> childCheckAuth = gcpUtil.childCheckAuthentication(props, "container.googleapis.com", "GET", path, null);
		Properties authresult = (Properties) childCheckAuth.get("authresult");
		if(childCheckAuth.containsKey("urlResponse")) {
			urlResponse = (HashMap) childCheckAuth.get("urlResponse");
		}
		if(childCheckAuth.containsKey("jsObj")) {
			jsObj = (JSONObject) childCheckAuth.get("jsObj");
		}
		AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.CheckAuthentication() :: "+"Auth result : "+authresult.toString());
		return authresult;
	}

	@Override
	public String callMain(Properties props) {
		String scriptAvailability = "1";
		StringBuilder toReturn = new StringBuilder();
		// Parsed before the argument check, so a missing or non-numeric resourceid throws out of
		// callMain instead of producing output.
		resourceID = Long.parseLong(props.getProperty("resourceid"));
		String resName = props.getProperty("resourcename");
		String clusterName = props.getProperty("ClusterName");
		String projectID = props.getProperty("ProjectID");
		String location = props.getProperty("Location");
		// All three identifiers must be present and non-blank; otherwise only an invalid-arguments
		// message is emitted and no API call is made.
		if (clusterName != null && projectID != null && location != null && !"".equals(clusterName.trim()) && !"".equals(projectID.trim()) && !"".equals(location.trim())) {
			try {
				Properties checkAuthProps = CheckAuthentication(props);
				String errMsg = "";
				if(!"passed".equals(checkAuthProps.getProperty("authentication"))) {
					// An OAuth provider failure ("health" of "down") returns at once with
					// script_health=1 and script_availability=0, without looking at the response
					// body.
					if (checkAuthProps.getProperty("health") != null && "down".equals(checkAuthProps.getProperty("health"))) {
						AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.callMain() :: "+"Cluster : "+clusterName+" :: "+"Error in selected Oauth Provider.");
						toReturn.append("script_health").append("=").append("1").append("\n");
						toReturn.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.gcp.msg.oauth.error")).append("\n");
						toReturn.append("custom_dc_error_message").append("=").append(checkAuthProps.getProperty("error")).append("\n");
						toReturn.append("script_availability").append("=").append("0").append("\n");
						return toReturn.toString();
					}
					// Default message for a failed lookup with no body; replaced by the API's
					// error message when a JSON body exists.
					errMsg = FormatUtil.getString("am.webclient.gcp.msg.no.response.data");
					if(jsObj != null && jsObj.length() > 0) {
						// If the body has no "error" object this throws, the outer catch logs it,
						// and the method ends with only script_availability=1 and no message.
						JSONObject error = jsObj.getJSONObject("error");
						errMsg = error.getString("message");
						AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.callMain() :: "+"Cluster : "+clusterName+" :: "+"Authentication failed :: URL Response : "+urlResponse.toString());
						if(errMsg.contains("Not found")) {
							toReturn.append("Status=").append("DELETED").append("\n");
							// A missing cluster is reported in one of two ways: with the Stop
							// action under advanced settings, the text goes to
							// custom_dc_error_message and availability becomes 0; otherwise it is
							// a script_message and availability stays 1.
							if("Stop".equalsIgnoreCase(props.getProperty("DeletedResourceAction")) && "True".equalsIgnoreCase(props.getProperty("AdvancedSettings"))) {
								scriptAvailability = "0";
								toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.gcp.kubernetes.msg.cluster.not.found")).append(" : ").append(errMsg).append("\n");
							} else {
								toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.gcp.kubernetes.msg.cluster.not.found")).append(" : ").append(errMsg).append("\n");
							}
							toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
							return toReturn.toString();
						}
					}
					toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
					toReturn.append("script_message").append("=").append(errMsg).append("\n");
					return toReturn.toString();
				}
				//check cluster creation time to identify cluster deleted
				String creationTime = jsObj.getString("createTime");
				// For example, when createTime is T1 the resource name must contain "#T1"; a
				// cluster re-created under the same name has a different createTime and is
				// therefore treated as deleted.
				if(!resName.contains("#"+creationTime)){
					toReturn.append("State=").append("DELETED").append("\n");
					AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.callMain() :: "+"Kubernetes Cluster : "+clusterName+" : "+creationTime+" not found, cluster deleted");
					if("Stop".equalsIgnoreCase(props.getProperty("DeletedResourceAction")) && "True".equalsIgnoreCase(props.getProperty("AdvancedSettings"))){
						scriptAvailability = "0";
						toReturn.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.gcp.kubernetes.msg.cluster.not.found")).append("\n");
					} else {
						toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.gcp.kubernetes.msg.cluster.not.found")).append("\n");
					}
					toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
					return toReturn.toString();
				}
				// Passing both checks switches the availability value from "1" to "0" for the rest
				// of the run, including when later steps fail.
				scriptAvailability = "0";
				toReturn.append("projectID=").append(projectID).append("\n");
				toReturn.append("locationName=").append(gcpUtil.getGCPLocation(location, resourceID)).append("\n");
				Date convertedTime = CloudUtility.convertZuluToLocalDate(creationTime);
				// Falls back to the raw Zulu timestamp when conversion to local time yields null.
				toReturn.append("createTime=").append(convertedTime != null ? convertedTime.toString() : creationTime).append("\n");
				// Placeholder values handed to the framework call, which substitutes them into its
				// own queries.
				Map<String, String> replaceTagValues = new HashMap<>();
				replaceTagValues.put("##project##", projectID);
				replaceTagValues.put("##clustername##", clusterName);
				//get the infra details by calling the API's & appending with toReturn
				toReturn.append(getClusterDetails());
				toReturn.append(getNodePoolDetails(props));
				// Runs before the framework call because it fills podContainerCount and
				// podNameSpace, which updatePodDetails reads afterwards.
				toReturn.append(getContainerDetails(props));//should call for calculations first
				try {
					Map<String, Object> frameworkOutput = GCPFrameworkUtil.getInstance().getData(props, replaceTagValues, true);
					rawData = (HashMap) frameworkOutput.get("RawData");
					// Node rows are updated before the pods, and both updates run before
					// outputParser, so the added PoolName, NodePool, NoOfContainers and
					// podNamespace columns appear in the printed tables.
					updateNodeDetails(props);
					updatePodDetails();
					toReturn.append(CloudUtility.getInstance().outputParser((HashMap) rawData, String.valueOf(resourceID), "GoogleKubernetesEngine"));
					// A framework error is reported but does not discard the data that was already
					// parsed and appended.
					if(frameworkOutput.get("Error") != null) {
						errorMsg.append((String) frameworkOutput.get("Error"));
						AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.callMain() :: "+"Cluster : "+clusterName+" :: "+"Framework Output Error : "+errorMsg);
					}
				} catch (Exception exc) {
					exc.printStackTrace();
					AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.callMain() :: "+"Cluster : "+clusterName+" :: "+"Error getting framework data :: "+"Raw data : "+rawData+" :: Error - "+exc.getMessage());
				}
				//append kubernetes metrics details
				toReturn.append("maxPodsCount=").append(maxPodCount).append("\n");
				toReturn.append("usedPodsCount=").append(totalPodCount).append("\n");
				// Averages are emitted as empty values when there is no divisor. Example: two
				// nodes at 40 and 60 give 100/2 = 50; nodes with 8 and 8 total memory and 4 and 8
				// used give 12/16*100 = 75.
				toReturn.append("averageClusterCpuUsage=").append(totalNodeCount > 0 ? nodeCPU/totalNodeCount : "").append("\n");
				toReturn.append("averageClusterMemoryUsage=").append(totalNodeMemory > 0 ? (usedNodeMemory/totalNodeMemory)*100 : "").append("\n");
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.callMain() :: "+"Cluster : "+clusterName+" :: "+"Error decoding stackdriver URL response :: URL Response : "+urlResponse.toString()+" :: Error - "+e.getMessage());
			}
		} else {
			toReturn.append("script_message").append("=").append(FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs")).append("\n");
		}
		if(errorMsg.length() > 0) {
			toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
			toReturn.append("custom_dc_error_message").append("=").append(errorMsg.toString()).append("\n");
		}
		toReturn.append("script_availability").append("=").append(scriptAvailability).append("\n");
		return toReturn.toString();
	}

	/**
	 * Reads six fields from the cluster JSON that CheckAuthentication stored, using an empty
	 * string for any absent key. All six lines are always emitted; if one getString throws, that
	 * field and the ones read after it stay empty.
	 */
	public String getClusterDetails() {
		StringBuilder toReturn = new StringBuilder();
		String status = "";
		String endpoint = "";
		String subnetwork = "";
		String clusterIpv4Cidr = "";
		String servicesIpv4Cidr = "";
		String currentNodeCount = "";
		try {
			status = jsObj.has("status") ? jsObj.getString("status") : "";
			currentNodeCount = jsObj.has("currentNodeCount") ? jsObj.getString("currentNodeCount") : "";
			endpoint = jsObj.has("endpoint") ? jsObj.getString("endpoint") : "";
			subnetwork = jsObj.has("subnetwork") ? jsObj.getString("subnetwork") : "";
			clusterIpv4Cidr = jsObj.has("clusterIpv4Cidr") ? jsObj.getString("clusterIpv4Cidr") : "";
			servicesIpv4Cidr = jsObj.has("servicesIpv4Cidr") ? jsObj.getString("servicesIpv4Cidr") : "";
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.getClusterDetails() :: "+"Error getting cluster details::Error - "+e.getMessage());
		}
		toReturn.append("currentNodeCount=").append(currentNodeCount).append("\n");
		toReturn.append("status=").append(status).append("\n");
		toReturn.append("endpoint=").append(endpoint).append("\n");
		toReturn.append("subnetwork=").append(subnetwork).append("\n");
		toReturn.append("clusterIpv4Cidr=").append(clusterIpv4Cidr).append("\n");
		toReturn.append("servicesIpv4Cidr=").append(servicesIpv4Cidr).append("\n");
		return toReturn.toString();
	}
	
	/**
	 * Fetches the cluster's node pools and emits one table row per pool that has a name. As side
	 * effects, it records each pool name in nodePoolsList and, for pools with a maxPodsConstraint,
	 * the per-node pod limit in nodeMaxPodMapping.
	 */
	public String getNodePoolDetails(Properties props) {
		StringBuilder toReturn = new StringBuilder();
		toReturn.append("<--table").append(" ").append("Node Pools").append(" ").append("starts-->").append("\n");
		toReturn.append("PoolName|MachineType|version|status|diskSizeGb|maxPodsPerNode|imageType|diskType|autoScalingEnabled").append("\n");
		//make API call to get information of node pools in the cluster so NodePool name in Node Details can be mapped accordingly
		String clusterName = props.getProperty("ClusterName");
		String projectID = props.getProperty("ProjectID");
		String location = props.getProperty("Location");
		String path = "/v1/projects/" + projectID + "/locations/" + location + "/clusters/" + clusterName + "/nodePools" ;
		Map<String, Object> nodePoolResponse = null;
		try {
			nodePoolResponse = gcpUtil.collectDataFromURL(props, "container.googleapis.com", "GET", path, null);
			// Parsing happens before the success check, so a non-JSON body throws here and is
			// handled by the outer catch, leaving an empty table.
			JSONObject jsNodePoolObj = new JSONObject((String)nodePoolResponse.get("htmlresponse"));
			if (gcpUtil.isUrlResponsePassed(nodePoolResponse) && (jsNodePoolObj != null && jsNodePoolObj.length() > 0)) {
				if (jsNodePoolObj.has("nodePools") && !jsNodePoolObj.isNull("nodePools")) {
					JSONArray nodePools = jsNodePoolObj.getJSONArray("nodePools");
					for (int i = 0; i < nodePools.length(); i++) {
						String name = "";
						String machineType = "";
						String version = "";
						String status = "";
						String diskSizeGb = "";
						String maxPodsPerNode = "";
						String imageType = "";
						String diskType = "";
						// Defaults to "false" unless the pool has an autoscaling object with an
						// enabled key.
						String autoScalingEnabled = "false";
						try {
							JSONObject poolObj = nodePools.getJSONObject(i);
							if(poolObj.has("name") && !poolObj.isNull("name")) {
								name = poolObj.getString("name");
								nodePoolsList.add(name);
								status = poolObj.has("status") ? poolObj.getString("status") : "";
								version = poolObj.has("version") ? poolObj.getString("version") : "";
								if(poolObj.has("autoscaling")){
									JSONObject autoscaling = poolObj.getJSONObject("autoscaling");
									autoScalingEnabled = autoscaling.has("enabled") ? autoscaling.getString("enabled") : "false";
								}
								if(poolObj.has("maxPodsConstraint")) {
									JSONObject podsConstraint = poolObj.getJSONObject("maxPodsConstraint");
									maxPodsPerNode = podsConstraint.has("maxPodsPerNode") ? podsConstraint.getString("maxPodsPerNode") : "";
									// A pool with a maxPodsConstraint but no maxPodsPerNode is
									// mapped to 110. A pool without the constraint gets no entry
									// and so adds 0 to maxPodCount in updateNodeDetails.
									nodeMaxPodMapping.put(name, podsConstraint.has("maxPodsPerNode") ? Integer.parseInt(podsConstraint.getString("maxPodsPerNode")) : 110);
								}
								if(poolObj.has("config")) {
									JSONObject config = poolObj.getJSONObject("config");
									machineType = config.has("machineType") ? config.getString("machineType") : "";
									diskSizeGb = config.has("diskSizeGb") ? config.getString("diskSizeGb") : "";
									imageType = config.has("imageType") ? config.getString("imageType") : "";
									diskType = config.has("diskType") ? config.getString("diskType") : "";
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.getNodePoolDetails() :: "+"Error getting node pool details::Error - "+ex.getMessage());
						}
						// Pools without a name are neither added to nodePoolsList nor written as
						// rows.
						if(!name.isEmpty()) {
							toReturn.append(name).append("|").append(machineType).append("|").append(version).append("|").append(status).append("|").append(diskSizeGb).append("|").append(maxPodsPerNode).append("|").append(imageType).append("|").append(diskType).append("|").append(autoScalingEnabled).append("\n");
						}
					}
				}
			}
		} catch (Exception e) { //covers response & unsupported attribute cast exceptions
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.getNodePoolDetails() :: "+"Error getting node pool details::Error - "+e.getMessage()+":: API response : "+nodePoolResponse.toString());
		}
		toReturn.append("<--table").append(" ").append("Node Pools").append(" ").append("ends-->").append("\n");
		return toReturn.toString();
	}
	
	/**
	 * Walks the "Node Details" table from the framework output, summing CPU and memory figures
	 * into the instance counters and tagging each node with the pool whose name it contains. The
	 * two new header names are added to the existing headers list, and records are rebuilt into a
	 * new map that replaces the old one.
	 */
	public void updateNodeDetails(Properties props) {
		String clusterName = props.getProperty("ClusterName");
		try {
			Map<String, Object> performanceMetrics = (HashMap) rawData.get("performanceMetricsData");
			if(performanceMetrics != null && !performanceMetrics.isEmpty()) {
				Map<String, Object> nodeDetails = (HashMap) performanceMetrics.get("Node Details");
				if(nodeDetails != null && !nodeDetails.isEmpty()) {
					ArrayList<String> headers = (ArrayList) nodeDetails.get("headers");
					headers.add("PoolName");
					headers.add("NodePool");
					Map<String, Object> records = (HashMap) nodeDetails.get("records");
					Map<String, Object> newRecords = new HashMap();
					if(records != null) {
						Iterator<Map.Entry<String, Object>> it = records.entrySet().iterator();
						while(it.hasNext()) {
							try {
								Map.Entry<String, Object> pairs = it.next();
								String nodeName = pairs.getKey();
								Map<String, String> nodeData = (HashMap) pairs.getValue();
								if(nodeData.containsKey("nodeCpuUtilization") && nodeData.get("nodeCpuUtilization") != null) {
									totalNodeCount++;
									nodeCPU += Double.parseDouble(nodeData.get("nodeCpuUtilization"));
								}
								if(nodeData.containsKey("nodeMemoryTotal") && nodeData.containsKey("nodeMemoryUsed") && nodeData.get("nodeMemoryTotal") != null && nodeData.get("nodeMemoryUsed") != null) {
									totalNodeMemory += Double.parseDouble(nodeData.get("nodeMemoryTotal"));
									usedNodeMemory += Double.parseDouble(nodeData.get("nodeMemoryUsed"));
								}
								for (String poolName : nodePoolsList) {
									// A node matches when its name contains clusterName, a hyphen
									// and the pool name; for example cluster "prod" and pool
									// "default-pool" match node names containing
									// "prod-default-pool". Each matching pool adds its limit, and
									// the last match in nodePoolsList sets PoolName. NodePool
									// holds "pool,node".
									if(nodeName.contains(clusterName+"-"+poolName)) {
										maxPodCount += nodeMaxPodMapping.get(poolName) != null ? nodeMaxPodMapping.get(poolName) : 0;
										nodeData.put("PoolName", poolName);
										nodeData.put("NodePool", poolName+","+nodeName);
									}
								}
								// Only records that get this far are copied into newRecords, so a
								// record that throws (for example, on a non-numeric value) is left
								// out of the rewritten table, though totals added before the
								// failure are kept.
								newRecords.put(nodeName, nodeData);
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.updateNodeDetails() :: "+"Error calculating cluster metrics & updating node details::Error - "+e.getMessage());
							}
						}
						nodeDetails.put("records", newRecords);
					}
					nodeDetails.put("headers", headers);
					performanceMetrics.put("Node Details", nodeDetails);
					rawData.put("performanceMetricsData", performanceMetrics);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.updateNodeDetails() :: "+"Error updating node details::Error - "+e.getMessage());
		}
	}

	/**
	 * Adds NoOfContainers and podNamespace columns to each "Pod Details" record, using the maps
	 * that getContainerDetails filled. A pod with no container series gets "0" and an empty
	 * namespace. Records are rebuilt into a new map, as in updateNodeDetails.
	 */
	public void updatePodDetails() {
		try {
			Map<String, Object> performanceMetrics = (HashMap) rawData.get("performanceMetricsData");
			if(performanceMetrics != null && !performanceMetrics.isEmpty()) {
				Map<String, Object> nodeDetails = (HashMap) performanceMetrics.get("Pod Details");
				if(nodeDetails != null && !nodeDetails.isEmpty()) {
					ArrayList<String> headers = (ArrayList) nodeDetails.get("headers");
					headers.add("NoOfContainers");
					headers.add("podNamespace");
					Map<String, Object> records = (HashMap) nodeDetails.get("records");
					Map<String, Object> newRecords = new HashMap();
					if(records != null) {
						Iterator<Map.Entry<String, Object>> it = records.entrySet().iterator();
						while(it.hasNext()) {
							try {
								// Counted before the entry is read, so every pass of the loop adds
								// one even if the rest of that record's update throws.
								totalPodCount++;
								Map.Entry<String, Object> pairs = it.next();
								String podName = pairs.getKey();
								Map<String, String> podData = (HashMap) pairs.getValue();
								podData.put("NoOfContainers", podContainerCount.get(podName) != null ? String.valueOf(podContainerCount.get(podName)) : "0" );
								podData.put("podNamespace", podNameSpace.get(podName) != null ? podNameSpace.get(podName) : "" );
								newRecords.put(podName, podData);
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.updatePodDetails() :: "+"Error updating pod details::Error - "+e.getMessage());
							}
						}
						nodeDetails.put("records", newRecords);
					}
					nodeDetails.put("headers", headers);
					performanceMetrics.put("Pod Details", nodeDetails);
					rawData.put("performanceMetricsData", performanceMetrics);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.updatePodDetails() :: "+"Error getting raw data for pod update::Error - "+e.getMessage());
		}
	}

	/**
	 * Queries the monitoring API for container restart_count series of this cluster over the last
	 * five minutes and emits one row per series. It also counts series per pod into
	 * podContainerCount and stores the first namespace seen per pod, for updatePodDetails.
	 */
	public String getContainerDetails(Properties props) {
		StringBuilder toReturn = new StringBuilder();
		toReturn.append("<--table").append(" ").append("Container Details").append(" ").append("starts-->").append("\n");
		toReturn.append("ContainerPodMapping|ContainerName|ContainerPodName|restartCount|ContainerNamespace").append("\n");
		Map<String, Object> response = new HashMap();
		String clusterName = props.getProperty("ClusterName");
		String projectID = props.getProperty("ProjectID");
		try{
			//start & end time covering the last five minutes
			long startTimeInMills = System.currentTimeMillis() - (5 * 60000);
			long endTimeInMills = System.currentTimeMillis();
			// The minute is kept and seconds are fixed at zero. For example, a run at 10:07:42 UTC
			// asks for 10:02:00 to 10:07:00, because the start is 5 * 60000 = 300000 ms earlier.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:'00.000000Z'");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String formatedStartTime = dateFormat.format(new Date(startTimeInMills));
			String formatedEndTime = dateFormat.format(new Date(endTimeInMills));
			//fill in the path
			String path = "/v3/projects/" + projectID + "/timeSeries";

			//add query params start & end time, filter in map as key value pairs
			HashMap<String, String> queryParams = new HashMap(); 
			String filter = "metric.type = \"kubernetes.io/container/restart_count\" AND resource.labels.cluster_name = \""+clusterName+"\"";
			queryParams.put("interval.endTime", formatedEndTime);
			queryParams.put("interval.startTime", formatedStartTime);
			// Only the filter is URL-encoded here; the timestamps are passed as formatted.
			queryParams.put("filter", URLEncoder.encode(filter));
			response = gcpUtil.collectDataFromURL(props, "monitoring.googleapis.com", "GET", path, queryParams);
			if (gcpUtil.isUrlResponsePassed(response)) {
				//decode response into JSON
				String htmlResponse = (String) response.get("htmlresponse");
				if (htmlResponse != null && htmlResponse.trim().length() > 0) {
					JSONObject jsObject = null;
					try {
						jsObject = new JSONObject(htmlResponse);
						if (jsObject != null && jsObject.length() > 0 && jsObject.has("timeSeries")) {
							JSONArray timeSeries = jsObject.getJSONArray("timeSeries");
							for (int i = 0; i < timeSeries.length(); i++) {
								try {
									JSONObject timeSeriesObj = timeSeries.getJSONObject(i);
									JSONObject resourceLabels = timeSeriesObj.getJSONObject("resource");
									JSONObject labels = resourceLabels.getJSONObject("labels");
									String container = labels.getString("container_name"); 
									String pod = labels.getString("pod_name"); 
									String nameSpace = labels.getString("namespace_name"); 
									JSONArray points = timeSeriesObj.getJSONArray("points");
									// Only the first point of each series is read for the restart
									// count.
									JSONObject pointsObj = points.getJSONObject(0);
									JSONObject value = pointsObj.getJSONObject("value");
									String restartCount = value.getString("int64Value");
									// The row key joins container and pod with a hyphen; for
									// example container "app" in pod "web-1" gives "app-web-1".
									toReturn.append(container+"-"+pod).append("|").append(container).append("|").append(pod).append("|").append(restartCount).append("|").append(nameSpace).append("\n");
									if(!podNameSpace.containsKey(pod)) {
										podNameSpace.put(pod, nameSpace);
									}
									// Counts series rather than distinct container names, so a pod
									// reporting two containers ends with a count of 2.
									if(podContainerCount.containsKey(pod)) {
										podContainerCount.put(pod, podContainerCount.get(pod) + 1);
									} else {
										podContainerCount.put(pod, 1);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if("failed".equalsIgnoreCase((String) response.get("authentication"))) {
				if(errorMsg.indexOf(FormatUtil.getString("am.webclient.gcp.msg.auth.failed.stackdriver.connectivity")) == -1) {
					errorMsg.append(FormatUtil.getString("am.webclient.gcp.msg.auth.failed.stackdriver.connectivity")).append("<br>");
				}
				AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.getContainerDetails() :: "+"Authentication failed :: URLResponse : "+response.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("GCP :: ResourceID : "+resourceID+" :: "+"GoogleKubernetesEngineDataCollector.getContainerDetails() :: "+"Error getting container details::Error - "+e.getMessage());
		}
		// The closing marker is always written, so a failed query still yields a table with just
		// its header.
		toReturn.append("<--table").append(" ").append("Container Details").append(" ").append("ends-->").append("\n");
		return toReturn.toString();
	}
}
