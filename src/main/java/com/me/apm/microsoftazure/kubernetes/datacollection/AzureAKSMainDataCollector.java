/*
 * Collects monitoring data for one Azure Kubernetes Service managed cluster and returns it as
 * text. The text holds key=value lines and tab-and-pipe tables framed by "<--table ... starts-->"
 * and "<--table ... ends-->" markers, all appended to one shared builder. callMain runs a fixed
 * sequence: authentication, property validation, the managed-cluster REST call, then node-pool and
 * cluster metrics from Azure Monitor. After that comes an az CLI login and kubectl commands, whose
 * JSON and text replies become pod, namespace and node tables. Stages hand data to later ones
 * through instance fields. The CLI login and the kubectl runs happen under a lock on the class.
 */
package com.me.apm.microsoftazure.kubernetes.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.jayway.jsonpath.JsonPath;
import com.me.apm.microsoftazure.kubernetes.util.AzureAKSKubectlUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled as callMain runs. None of the maps, the error set or the output builder is
 * cleared by any method here, so their contents build up over the life of the instance. Later
 * stages read what earlier ones stored, which is why the call order inside callMain and
 * parseAndSetPerformanceData matters.
 */
public class AzureAKSMainDataCollector implements CustomDCInf {

    /**
     * Parsed JSON reply of each kubectl command, keyed by the exact command string from
     * CloudConstants.kubectlCommands. Readers look entries up with literal strings such as "get
     * nodes -o json", so a change to a command string must be made in both places.
     */
    private HashMap<String, JSONObject> commandResponse = new HashMap<>();
    /**
     * Lines of the describe nodes text output. It is filled only when that reply fails JSON
     * parsing, which is the normal case for this plain-text command. getNodeResponseDetails then
     * walks it once.
     */
    private List<String> nodeResponse = new Vector<>();
    /**
     * Scratch list for the node currently being read in the describe output. It collects the
     * percentage values from that node's allocated-resources rows and is then stored into
     * nodeMemory under the node's name.
     */
    private ArrayList<Integer> nodeMemoryValue;
    /**
     * Per pod, keyed "namespace/pod", the percentage integers in the order they appear in its
     * describe nodes row. getPodsMemoryDetails reads them back as CPU request, CPU limit, memory
     * request and memory limit.
     */
    private HashMap<String, ArrayList<Integer>> podsMemory = new HashMap<>();
    /**
     * Per node name, the allocated-resource percentages. appendNodeMemoryDetails takes index 0 as
     * the CPU request and index 2 as the memory request.
     */
    private HashMap<String, ArrayList<Integer>> nodeMemory = new HashMap<>();
    /**
     * Per node name, the count of pods in the kube-system namespace, matched case-insensitively.
     * It is filled by getPodsDetails and read by getNodeDetails.
     */
    private HashMap<String, Integer> ksPodsCount = new HashMap<>();
    /**
     * Per node name, the count of pods in every other namespace. It is filled and read by the same
     * two methods as the kube-system counts.
     */
    private HashMap<String, Integer> nksPodsCount = new HashMap<>();
    /**
     * Raw containerStatuses array per pod, keyed by pod name alone and handed to kubectlUtil for
     * the container table.
     */
    private HashMap<String, JSONArray> containerResponse = new HashMap<>();
    /**
     * Per namespace name, a map from lower-case pod phase to the latest average count from Azure
     * Monitor. Values are Map<String, Integer> stored as Object and cast back by readers.
     */
    private HashMap<String, Object> namespacePhase = new HashMap<>();
    /**
     * Proxy check result per host. It is filled for the management API host before any REST call
     * and passed to every CloudUtility.getResponse call.
     */
    private HashMap<String, Properties> proxyChecks = new HashMap<>();
    /**
     * Error texts from every stage. Being a set, repeated texts collapse to one; getErrorMessage
     * joins them with "<br>" in set iteration order.
     */
    private Set<String> errorMessages = new HashSet<>();

    /**
     * Number of pod items in the kubectl pods reply; -1 stays when the reply had no items array.
     */
    private int usedPodsCount = -1;
    /**
     * Reset to zero by getNodeDetails and counted there from node labels. Their sum is the divisor
     * for the cluster allocation averages.
     */
    private int masterNodeCount = 0;
    private int workerNodeCount = 0;
    /**
     * Sum of allocatable pod slots across nodes, used as the denominator of PodsCountPercentage.
     * getNodeDetails adds to it without resetting it.
     */
    private int totalPodsCount = 0;
    /**
     * Sums of per-node CPU and memory request percentages. They start at -1, are reset to -1 by
     * getNodeDetails, and stay -1 when no node had describe data.
     */
    private int clusterCPUAlloc = -1;
    private int clusterMemoryAlloc = -1;

    /**
     * Per-node scratch shared by getNodeDetails, appendNodeConditions and checkNodeConitions. It
     * holds the node's monitor resource id (0 when none is found) and whether any condition made
     * the row critical or warning.
     */
    private int nodeResourceId;
    private boolean nodeRowCritical;
    private boolean nodeRowWarning;
    /**
     * Collects condition messages for the current node. It is recreated before each node's
     * conditions are checked.
     */
    private StringJoiner nodeCustomRC;
    /**
     * Node condition type mapped to its status, and type mapped to its message, for the node being
     * processed; both are rebuilt in appendNodeConditions.
     */
    private HashMap<String, String> nodeConditions;
    private HashMap<String, String> nodeConditionMessage;

    /**
     * Obtained in getKubectlData. It receives the parsed kubectl replies and renders the cluster,
     * container, service, deployment, PV and PVC tables.
     */
    private AzureAKSKubectlUtil kubectlUtil = null;

    /**
     * -1 until callMain parses the resource id, so log lines written before that show -1.
     */
    private long resourceID = -1;
    private long providerID = -1;
    /**
     * Poll interval in minutes. It sets the metric time window and grain in getReplaceTagValues.
     */
    private long pollInterval = -1;
    /**
     * In OAuth mode no request headers are attached to calls. Otherwise the headers from the
     * authentication check are copied into every API call.
     */
    private boolean isOAuthMode = false;

    private String subscriptionID = null;
    private String clusterID = null;
    /**
     * Management-API path of the cluster, built in getManagedCluster. Every later Azure Monitor
     * call is built on it, so it has to be set before them.
     */
    private String encodedClusterID = null;
    private String resourceGroupName = null;
    private String clusterName = null;
    private String clusterFQDN = null;
    private String clusterStatus = null;
    private String provisioningState = null;

    /**
     * Node-pool usage values written by parseAzureMonitorAPIResponse and read back when the
     * node-pool row is built. getNodepoolDetails resets them to -1 before each pool.
     */
    private double npCpuUsgaePercent = -1;
    private double npDiskUsgaePercent = -1;
    private double npMemoryRSSUsgaePercent = -1;
    private double npMemoryWSUsgaePercent = -1;
    /**
     * Per-node usage values with the same write-then-read pattern. getNodeDetails resets them
     * before each node, so a node without metrics prints -1 rather than the previous node's
     * values.
     */
    private double nodeCpuUsage = -1;
    private double nodeDiskUsage = -1;
    private double nodeMemoryRSSUsage = -1;
    private double nodeMemoryWSUsage = -1;
    private double nodeCpuUsagePercent = -1;
    private double nodeDiskUsagePercent = -1;
    private double nodeMemoryRSSUsagePercent = -1;
    private double nodeMemoryWSUsagePercent = -1;
    private double nodeNetworkIn = -1;
    private double nodeNetworkOut = -1;

    /**
     * Cluster-wide pod counts by phase taken from Azure Monitor; -1 means no series for that phase
     * was seen.
     */
    private int clusterPodRunning = -1;
    private int clusterPodPending = -1;
    private int clusterPodSucceeded = -1;
    private int clusterPodFailed = -1;
    private int clusterPodUnknown = -1;

    /**
     * Set from the presence of autoScalerProfile in the cluster properties. It decides whether
     * autoscaler metrics are requested and widens short metric windows in getReplaceTagValues.
     */
    private boolean isClusterAutoscalerEnabled = false;
    /**
     * Results of checking the cluster power state and the provisioning state against the
     * configured lists. Both must pass for node-pool metrics and for callMain to go past the
     * service API stage.
     */
    private boolean isClusterStatusPassedForDC = false, isProvisioningStatePassedForDC = false;
    /**
     * Written to script_availability. The failure paths in callMain set it to "1".
     * getManagedCluster copies the value the API error helper reports, and resets it to "0" for a
     * not-found resource unless the deleted-resource action is Alert.
     */
    private String availability = "0";

    /**
     * Configured lists of states that allow collection, with Running and Succeeded as defaults.
     * They are read when the instance is created.
     */
    private final String allowedClusterStatesForDC = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azurekubernetesservice.up.cluster.status.list", "Running");
    private final String allowedProvisioningStatesForDC = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azurekubernetesservice.up.provisioning.status.list", "Succeeded");
    /**
     * User and PATH of the running process. They are used only to word the hints shown when
     * kubectl or kubelogin cannot be found on Windows.
     */
    private final String logonUser = System.getProperty("user.name");
    private final String evnPath = System.getenv("PATH");
    

    private String monitorType = "AzureKubernetesService";
    private boolean isWindows = AppManagerUtil.isWindows();
    /**
     * The az executable is named az.cmd on Windows and az elsewhere; every CLI call goes through
     * this name.
     */
    private String azurecli = isWindows ? "az.cmd" : "az";
    private CloudUtility cloudUtility = CloudUtility.getInstance();
    /**
     * Result text returned by callMain. Helper methods append to it directly, while
     * getPerformanceData builds a local builder and returns its text to the caller.
     */
    private StringBuilder output = new StringBuilder();
    /**
     * Holds the request headers from the authentication check, under the key RequestHeaders, in
     * non-OAuth mode.
     */
    private Properties accessToken = new Properties();
    /**
     * Command timeout parsed from the Timeout property in validateAKSProperties and passed to
     * every CLI call.
     */
    private int timeout = -1;
    /**
     * Defaults that callMain replaces from the monitor properties before any request is made.
     */
    private String azureManagementAPIHost = "management.azure.com";
    private String azureAccountType = "AzureGlobal";
    /**
     * True when the cluster has an aadProfile. The kubeconfig is then converted with kubelogin
     * before kubectl runs.
     */
    private boolean isAADEnabled = false;
    /**
     * Passed as urlRetry to every REST and framework call.
     */
    private boolean retryEnabled = false;
    //Key: namespace 	Value: PodsCount, PodsReadyCount, PodsRestartingContainersCount, PodsOOMKilledContainersCount
    private final Map<Object,Map<String, Integer>> nsDetailsPodsMetrics = new HashMap<Object, Map<String,Integer>>();
    static{
    	// Class-wide default for how pod usage percentages are derived. The configured value
    	// replaces it only when, lower-cased, it is one of the three listed keys. For example,
    	// "PodRequests" becomes podrequests, while any other value keeps podlimits. Being a static
    	// block, this is read once when the class loads.
    	podUsageCalculationKey = "podlimits";
    	try {
    	   	List<String> usageCalculationValidKeys = Arrays.asList("podlimits", "podrequests", "nodeallocatable");
    	    if (DBUtil.hasGlobalConfigValue("am.cloud.azure.aks.pod.usage.calculation")) {
    	        String dbValue = DBUtil.getGlobalConfigValue("am.cloud.azure.aks.pod.usage.calculation").toLowerCase();
    	        if (usageCalculationValidKeys.contains(dbValue)) {
    	        	podUsageCalculationKey = dbValue;
    	        }
    	    }
    	} catch (Exception e) {
    		// A failure while reading the config leaves podlimits in place.
    		AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::StaticBlock::Error reading pod usage calculation key from DB::Error - "+e.getMessage());
    	}
    }

    
    /**
     * Per pod key "namespace/pod", a merged map of four things: limits and requests from describe
     * nodes, node allocatable values, and usage from kubectl top. getDerivedCPUAndMemoryUsage
     * divides usage by the entry chosen by podUsageCalculationKey. CPU is in millicores and memory
     * in MiB, as produced by convertResourceValue.
     */
    private final Map<String, Map<String, Double>> podCPUMemoryUsageMap = new HashMap<>();
    //Key-<namespace/pvcname>   Value-[used, capacity, available]
    private final Map<String, double[]> pvcUsageMap = new HashMap<>();
    /**
     * Declared without an initializer, so the value assigned in the static block above is kept.
     */
    private static String podUsageCalculationKey;
    
    /**
     * Validates only the timeout. A value below 30, a missing one, or one that does not parse
     * gives authentication "failed" with an error message; anything else passes. No Azure call is
     * made here.
     */
    @Override
    public Properties CheckAuthentication (Properties props) {
        Properties authresult = new Properties();
        String authenticated = "passed";
        String errorMessage = FormatUtil.getString("am.amazon.eks.eks.timeout");
        try {
            int timeout = Integer.parseInt(props.getProperty("timeout"));
            if (timeout < 30) {
                authenticated = "failed";
                authresult.setProperty("error", errorMessage);
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + ":CheckAuthentication()::Error validating timeout field. Value=" +timeout);
            }
        } catch (Exception e) {
            authenticated = "failed";
            authresult.setProperty("error", errorMessage);
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::CheckAuthentication()::Check authentication failed::Error - "+e.getMessage());
            e.printStackTrace();
        }
        authresult.setProperty("authentication", authenticated);
        
        return authresult;
    }

    /**
     * Entry point of each collection. Each step depends on fields set by the one before it.
     * validateAKSProperties sets ids and headers, and getManagedCluster builds encodedClusterID.
     * getServiceAPIMetrics then sets the state and autoscaler flags, and only after that are
     * cluster, autoscaler and kubectl data collected. Every path ends with a script_availability
     * line, plus custom_dc_error_message and custom_dc_error_code when any error text exists.
     */
    @Override
    public String callMain(Properties monitorProps) {
        String errorMessage = "";
        // Parsed first so that all following log lines carry the id.
        resourceID = AzureResourcesUtil.parseResourceID(monitorProps);
        try {
        	 retryEnabled = AzureResourcesUtil.checkIfRetryEnabled(monitorProps);
        	 azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(monitorProps);
             azureAccountType = AzureResourcesUtil.getAzureAccountType(monitorProps);
        	 // The proxy decision for the management host is cached before the authentication
        	 // call, so every REST call below can reuse it.
        	 proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
            Properties checkAuthProps = AzureResourcesUtil.DcCheckAuthentication(monitorProps, monitorType);
            // A failed authentication writes a script_message and falls through to the common
            // tail; no cluster data is requested.
            if (!"passed".equalsIgnoreCase(checkAuthProps.getProperty("authentication"))) {
                availability = "1";
                errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{checkAuthProps.getProperty("error")});
                output.append("script_message").append("=").append(errorMessage).append("\n");
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::callMain()::Authentication failed::Error - " + errorMessage);
                                
            } else {
                AMLog.logCloudMonitorInfo("Azure::AzureKubernetesService::ResID::" + resourceID + "::callMain()::Authentication passed.");
                // Missing ids, or a Timeout that does not parse, make validation fail; the
                // invalid-arguments message is then written as a monitorError line.
                if (!validateAKSProperties(monitorProps, checkAuthProps)) {
                    errorMessage = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
                    output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::callMain()::Invalid input args for SubscriptionID::" + subscriptionID + "::Error - " + errorMessage);
                } else {
                    output.append("ResourceGroupName").append("=").append(resourceGroupName).append("\n");
                    // A null cluster means the call failed or returned nothing. getManagedCluster
                    // has already recorded the reason in errorMessages and may have changed
                    // availability and the responseCode property.
                    JSONObject cluster = getManagedCluster(monitorProps);
                    if (cluster == null) {
                        errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{getErrorMessage()});
                        // When availability is "1", the message goes out as script_message.
                        // Otherwise a monitorError is written, except when the resource was
                        // reported NotFound and the deleted-resource action is not Alert; then no
                        // error line is written.
                        if ("1".equalsIgnoreCase(availability)) {
                            output.append("script_message").append("=").append(errorMessage).append("\n");
                        } else if (!"NotFound".equals(monitorProps.getProperty("responseCode")) || "Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(monitorProps))) {
                            output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
                        }
                        AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::callMain()::Cluster object returned null::Error - " + errorMessage);
                                                
                    } else {
                        // Writes the cluster property lines and the node-pool table before the
                        // state check below. Those lines are therefore already in the output even
                        // when collection stops there.
                        getServiceAPIMetrics(cluster);
                        // Collection stops when either state is outside its configured list. The
                        // cluster-status message replaces the provisioning message whenever the
                        // cluster status failed.
                        if (!isClusterStatusPassedForDC || !isProvisioningStatePassedForDC){
                            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::callMain()::Unable to perform DC::ClusterStatus="+ clusterStatus +"::ProvisioningState=" + provisioningState);
                            availability = "1";
                            String availDownMessage = FormatUtil.getString("am.azure.aks.cluster.provisioning.state.not.succeeded", new String[] { provisioningState });
                            if (!isClusterStatusPassedForDC) {
                                availDownMessage = FormatUtil.getString("am.azure.aks.cluster.status.state.not.running", new String[] { clusterStatus });
                            }
                            errorMessage = FormatUtil.getString("am.amazon.rds.authfailed.customdcmsg", new String[] { availDownMessage });
                            // This early return skips the common tail, so it writes the
                            // availability and error lines itself.
                            output.append("script_availability").append("=").append(availability).append("\n");
                            output.append("script_message").append("=").append(errorMessage).append("\n");
                            output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
                            output.append("custom_dc_error_code").append("=").append("error").append("\n");
                            return output.toString();
                        }
                        // Cluster metrics, autoscaler metrics and kubectl data run in this order.
                        // Each catches its own failures and adds them to errorMessages rather than
                        // stopping the others.
                        getClusterLevelMetrics(monitorProps);
                        getClusterAutoScalerMetrics();
                        getKubectlData(monitorProps);
                        // Written only after all stages have run. Failures inside them are
                        // reported through errorMessages, not through this line.
                        output.append("monitorError").append("=").append(5).append("##").append("\n");
                    }
                }
            }
        } catch (Exception e) {
            // Any unexpected exception becomes a monitorError line carrying the exception message,
            // and the common tail still runs.
            e.printStackTrace();
            errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{FormatUtil.getString("am.azure.aks.clusters.main.exception", new String[]{e.getMessage()})});
            output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::callMain()::Authentication failure or network issue for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
            
        }   
        output.append("script_availability").append("=").append(availability).append("\n");
        // When no stage-level message was set, the errors gathered in errorMessages by the stages
        // are still reported here.
        if(StringUtils.isBlank(errorMessage)) {
            errorMessage = getErrorMessage();
        }
        if (!StringUtils.isBlank(errorMessage)) {
            output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
            output.append("custom_dc_error_code").append("=").append("error").append("\n");
        }
        return output.toString();
    }
    
    /**
     * Method to check whether all the required monitor properties are present or not
     * @param monitorProps
     * @param checkAuthProps
     * @return
     */
    private boolean validateAKSProperties(Properties monitorProps, Properties checkAuthProps) {
        // Copies the identifying properties into fields and reads OAuth mode and provider id from
        // the authentication result. The casts expect a Boolean and a Long; a missing or
        // differently typed entry throws, is caught, and gives false. Returns true only when
        // subscription, resource group, cluster name and cluster id are all non-blank.
        try {
            subscriptionID = monitorProps.getProperty("SubscriptionID");
            resourceGroupName = monitorProps.getProperty("ResourceGroupName");
            clusterName = monitorProps.getProperty("AKSClusterName");
            clusterID = monitorProps.getProperty("AKSClusterID");
            // Example: "15" gives 15, while "" or "N/A" falls back to 60.
            pollInterval = StringUtils.isNumeric(monitorProps.getProperty("pollintervalinmin")) ? Integer.parseInt(monitorProps.getProperty("pollintervalinmin")) : 60L;
            // A Timeout that is missing or not numeric throws here, and validation returns false.
            timeout = Integer.parseInt(monitorProps.getProperty("Timeout"));
            
            isOAuthMode = (boolean) checkAuthProps.get("isOAuthMode");         
            providerID = (long) checkAuthProps.get("providerId");
            if(!isOAuthMode) {
            	// The headers object is stored as received and later attached to each REST and
            	// framework call.
            	accessToken.put("RequestHeaders", checkAuthProps.get("RequestHeaders"));
            }
 
            if (!StringUtils.isBlank(subscriptionID) && !StringUtils.isBlank(resourceGroupName) && !StringUtils.isBlank(clusterName) && !StringUtils.isBlank(clusterID) && pollInterval != -1 ) {
                return true;
            } else {
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::validateAKSProperties()::Authentication failed for provided inputs.");
                
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::validateAKSProperties()::Authentication failed for provided inputs::Error - "+e.getMessage());
            
        }
        return false;
    }
    
    /**
     * Get the Managed Cluster using the Managed Cluster API from Azure
     * @param props
     * @return Cluster- the response from the API
     */
    private JSONObject getManagedCluster(Properties props) {
        // Builds encodedClusterID and requests the managed cluster from the management API. The
        // resource group and cluster name are encoded; the subscription id is inserted as given. A
        // blank reply leaves the result null. Errors reported through apiProps are turned into a
        // message by AzureResourcesUtil.setAPIErrorMessage, which also supplies the availability
        // value.
        JSONObject cluster = null;
        Properties apiProps = new Properties();
        // The code below reads error, errorResponse, responseCode and availability back from this
        // same object after the call.
        apiProps.put("toCheckResponseIfError", true);
        apiProps.put("urlRetry", retryEnabled);
        apiProps.put("isResponseHeadersEnabled", true);
        if(!isOAuthMode) {
        	apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
        }
        try {
            encodedClusterID = MessageFormat.format("/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.ContainerService/managedClusters/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(clusterName));
            // The API version is fixed in the path, and the property names read in
            // getServiceAPIMetrics come from this reply.
            String response = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedClusterID + "?api-version=2021-09-01", isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
            if(!StringUtils.isBlank(response)) {
            	cluster = new JSONObject(response);
                // The full reply is logged only when the log level is 4.
                if(AMLog.getLogLevel() == 4) {
    				AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getManagedCluster()::Response received from managed cluster::Response::" + response);
    			}
            }
            // No error was reported but no body came back either; this is recorded as the
            // null-response message.
            if(StringUtils.isBlank(apiProps.getProperty("error")) && StringUtils.isBlank(apiProps.getProperty("errorResponse"))) {
                if (cluster == null) {
                    errorMessages.add(FormatUtil.getString("am.azure.aks.clusters.api.service.null"));
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getManagedCluster()::Null response for managed cluster.");
                }
            } else {
                // The deleted-resource action is passed to the error helper together with the
                // identifiers that go into the message.
                apiProps.setProperty("DeletedResourceAction", AzureResourcesUtil.checkActionOnDeletedResource(props));
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, clusterName, resourceGroupName, subscriptionID, clusterID, monitorType);
                availability = apiProps.getProperty("availability");
                String code = apiProps.getProperty("responseCode");
                // Any of three not-found codes, compared case-insensitively, is normalised to
                // NotFound for callMain. Example: a deleted cluster returning ResourceNotFound,
                // with an action other than Alert, ends with availability "0" and no monitorError
                // line.
                if(StringUtils.isNotBlank(code) && ("ResourceNotFound".equalsIgnoreCase(code) || "NotFound".equalsIgnoreCase(code) || "ResourceGroupNotFound".equalsIgnoreCase(code))) {
                    props.setProperty("responseCode", "NotFound");
                    if (!"Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(props))) {
                        availability="0";
                    }
                }
                errorMessages.add(errorMsg);
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getManagedCluster()::Error invoking Managed Cluster API::Error - " + errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessages.add(FormatUtil.getString("am.azure.aks.clusters.api.service.null"));
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getManagedCluster()::Error invoking Managed Cluster API::Error - " + e.getMessage());
            
        }
        return cluster;
    }
    
    /**
     * Get the cluster level autoscaler metrics
     */
    private void getClusterAutoScalerMetrics() {
        // When the cluster has no autoscaler profile, the four autoscaler attributes are written
        // as N.D instead of calling Azure Monitor.
        if(isClusterAutoscalerEnabled) {            
            output.append(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZUREKUBERNETESSERVICE, "AzureKubernetesService", "ClustersAutoscalerMetrics", false, "", ""));
        } else {
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getClusterAutoScalerMetrics()::AutoScaler not enabled for cluster.");
            output.append("ClusterAutoScaleHealth=").append("N.D").append("\n");
            output.append("ClusterScaledownCooldown=").append("N.D").append("\n");
            output.append("ClusterUnneededNodes=").append("N.D").append("\n");
            output.append("ClusterUnschedulablePods=").append("N.D").append("\n");
        }
    }
 
    /**
     * Get the performance metrics data for the cluster levels
     * @param monitorProps
     */
    private void getClusterLevelMetrics(Properties monitorProps) {
        // Requests the cluster-level metric group, the optional component group, and the node
        // ready and not-ready count groups through the framework. It then requests pod counts by
        // phase from kube_pod_status_phase, filtered only by phase. With no namespace dimension in
        // that reply, parseNamespaceAndClusterData fills the clusterPod fields. The five phase
        // lines are written even when the request fails, carrying -1 for phases not seen.
        Properties apiProps = new Properties();
        apiProps.put("toCheckResponseIfError", true);
        apiProps.put("urlRetry", retryEnabled);
        apiProps.put("isResponseHeadersEnabled", true);
        if(!isOAuthMode) {
        	apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
        }
        try {
            output.append(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZUREKUBERNETESSERVICE, "AzureKubernetesService", "ClustersLevelMetrics", false, "", ""));
            // Component-level metrics are collected only when that data-collection component is
            // enabled for this monitor.
            boolean isComponentMetricsDCCEnabled = CloudUtility.isDcComponentEnabled(monitorProps,"ComponentMetrics",(int)resourceID,"AzureKubernetesService");
            if (isComponentMetricsDCCEnabled) {
            	output.append(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZUREKUBERNETESSERVICE, "AzureKubernetesService", "ClustersComponentLevelMetrics", false, "", ""));
            }
            
            output.append(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZUREKUBERNETESSERVICE, "AzureKubernetesService", "ClusterAMNodesReadyCount", false, "", ""));
            output.append(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZUREKUBERNETESSERVICE, "AzureKubernetesService", "ClusterAMNodesNotReadyCount", false, "", ""));
            
            // Only the timespan and interval are used from this map. The phase request therefore
            // uses the same window and grain as the framework groups.
            HashMap<String, String> replaceTagValues = getReplaceTagValues(false, null, null);
            String amDetails = "/providers/microsoft.insights/metrics?api-version=2021-05-01&timespan=" + replaceTagValues.get("##timespan##") + "&interval=" + replaceTagValues.get(
                    "##interval##") + "&metricnamespace=Microsoft.ContainerService/managedClusters&aggregation=Average&metricnames=kube_pod_status_phase&$filter=" + EnterpriseUtil.encodeString(
                            "phase eq '*'");
            String urlPath = encodedClusterID + amDetails;
            // The reply is parsed only when non-blank. An error reported in apiProps is not turned
            // into a user message here.
            String response = CloudUtility.getResponse(azureManagementAPIHost, "G", urlPath, isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
            if (!StringUtils.isBlank(response)) {
                parseNamespaceAndClusterData(response);
                if (AMLog.getLogLevel() == 4) {
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getClusterLevelMetrics()::Response received from phase of pods in cluster::Response::" + response);
                }
            }            
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getClusterLevelMetrics()::Error obtaining cluster metrics::Error - " + e.getMessage());

        }
        
        output.append("RunningPodsByPhase").append("=").append(clusterPodRunning).append("\n");
        output.append("PendingPodsByPhase").append("=").append(clusterPodPending).append("\n");
        output.append("SucceededPodsByPhase").append("=").append(clusterPodSucceeded).append("\n");
        output.append("FailedPodsByPhase").append("=").append(clusterPodFailed).append("\n");
        output.append("UnknownPodsByPhase").append("=").append(clusterPodUnknown).append("\n");

    }

    /**
     * Reads the cluster properties from the managed cluster response and appends them to the output
     * @param cluster
     */
    private void getServiceAPIMetrics(JSONObject cluster) {
        // Reads cluster properties and sets the flags that callMain and the later stages depend
        // on. The state checks come before getNodepoolDetails because that method reads both
        // flags. When properties is missing, clusterStatus and provisioningState stay null, both
        // flags stay false, and callMain stops collection. The six property lines are written even
        // after an exception, with null for values not reached.
        String kubernetesVersion = null, clusterLocation = null;
        try {
            // The location code is turned into its display name by the shared helper.
            clusterLocation = AzureResourcesUtil.getAzureRegionalDisplayName(cluster.optString("location"));
            JSONObject properties = cluster.optJSONObject("properties");
            JSONObject autoScalarEnabled = null;
            if (properties != null) {
                // The FQDN is later checked by setProxyUrl to decide whether kubectl needs a
                // proxy.
                clusterFQDN = properties.optString("fqdn", "N.D");
                kubernetesVersion = properties.optString("kubernetesVersion", "N.D");
                autoScalarEnabled = properties.optJSONObject("autoScalerProfile");
                // The autoscaler counts as enabled whenever the profile object exists, whatever it
                // contains.
                isClusterAutoscalerEnabled = autoScalarEnabled != null;
                provisioningState = properties.optString("provisioningState", "N.D");
                isProvisioningStatePassedForDC = AzureFrameworkUtil.isPerformanceDataCollectionAllowed(allowedProvisioningStatesForDC, provisioningState);

                JSONObject powerState = properties.optJSONObject("powerState");

                // A missing powerState yields the status N.D, which is checked against the allowed
                // list like any other value.
                clusterStatus = powerState != null ? powerState.optString("code", "N.D") : "N.D";
                isClusterStatusPassedForDC = AzureFrameworkUtil.isPerformanceDataCollectionAllowed(allowedClusterStatesForDC, clusterStatus);
                JSONArray nodePoolList = properties.optJSONArray("agentPoolProfiles");
                // Only the presence of aadProfile matters; it decides whether kubelogin conversion
                // runs in getResultForAllCommands.
                isAADEnabled = properties.optJSONObject("aadProfile") != null ? true : false;
                getNodepoolDetails(nodePoolList);
            }            
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getServiceAPIMetrics()::Error obtaining service API metrics::Error - " + e.getMessage());
        }
        output.append("ClusterStatus").append("=").append(clusterStatus).append("\n");
        output.append("ClusterFQDN").append("=").append(clusterFQDN).append("\n");
        output.append("ClusterLocation").append("=").append(clusterLocation).append("\n");
        output.append("KubernetesVersion").append("=").append(kubernetesVersion).append("\n");
        output.append("ClusterID").append("=").append(clusterID).append("\n");
        output.append("IsClusterAutoScalerEnabled").append("=").append(isClusterAutoscalerEnabled ? "enabled" : "disabled").append("\n");
    }
    

    /**
     * Writes the node-pool table: a header row, then one row per pool in agentPoolProfiles. Usage
     * columns come from the NodePoolDetails metric group filtered by pool name. They reach the row
     * through the np fields set by parseAzureMonitorAPIResponse. An exception on one pool is
     * logged and the loop moves on, and the end marker is written in every case.
     */
    private void getNodepoolDetails(JSONArray nodePoolList){
    	output.append("<--table Node Pool Details starts-->\n");
    	// The header column order must match the order in which row values are appended below.
    	output.append("NodePoolName").append("\t").append("|").append("NPStatus").append("\t").append("|");
        output.append("NPVMSize").append("\t").append("|").append("NPKubernetesVersion").append("\t").append("|").append("NPImageVersion").append("\t");
        output.append("|").append("NPMinSize").append("\t").append("|").append("NPMaxSize").append("\t").append("|").append("NPMaxPods").append("\t").append("|");
        output.append("NPOSType").append("\t").append("|").append("NPOSSKU").append("\t").append("|").append("NPOSDiskType").append("\t").append("|");
        output.append("NPOSDiskSize").append("\t").append("|").append("NPCPUUsage").append("\t").append("|").append("NPDiskUsage").append("\t").append("|");
        output.append("NPMemoryRss").append("\t").append("|").append("NPMemoryWS").append("\n");
        if(nodePoolList != null){
        	for(int i = 0; i < nodePoolList.length(); i++) {
        		// Reset per pool, so a pool whose metric call returns nothing prints -1 instead of
        		// the previous pool's values.
        		npCpuUsgaePercent = -1;
        		npDiskUsgaePercent = -1;
        		npMemoryRSSUsgaePercent = -1;
        		npMemoryWSUsgaePercent = -1;
        		 try {
	        		// An element that is not an object throws ClassCastException, which the
	        		// per-pool catch logs.
	        		JSONObject nodePool = (JSONObject)nodePoolList.get(i);
	        		if(nodePool != null) {
	        			String nodePoolName = nodePool.optString("name","N.D");
	        			String vmSize = nodePool.optString("vmSize","N.D");
	        			int osDiskSize = nodePool.optInt("osDiskSizeGB",-1);
	        			String osDiskType = nodePool.optString("osDiskType","N.D");
	        			String orchestratorVersion = nodePool.optString("orchestratorVersion","N.D");
	        			int maxPods = nodePool.optInt("maxPods",-1);
	        			int maxCount = nodePool.optInt("maxCount",-1);
	        			int minCount = nodePool.optInt("minCount",-1);
	        			String osType = nodePool.optString("osType","N.D");
	        			String osSKU =  nodePool.optString("osSKU","N.D");
	        			String nodeImageVersion = nodePool.optString("nodeImageVersion","N.D");
	        			JSONObject nodePoolPowerState = nodePool.optJSONObject("powerState");
	        			String nodePoolStatus =  nodePoolPowerState != null ? nodePoolPowerState.optString("code","N.D") : "N.D";
	        			
	        			 // These flags were already set by getServiceAPIMetrics. When they fail,
	        			 // rows are still written, with -1 in the usage columns.
	        			 if (isClusterStatusPassedForDC && isProvisioningStatePassedForDC) {
		                     String usage = getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZUREKUBERNETESSERVICE, "AzureKubernetesService", 
		                    		 "NodePoolDetails", true, "##NodePoolName##", nodePoolName);
		                     if(!StringUtils.isBlank(usage)) {
		                         parseAzureMonitorAPIResponse(usage);
		                         if(AMLog.getLogLevel() == 4) {
		                             AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNodepoolDetails()::Response received from Azure Monitor Default metrics::Response::" + usage);
		                         }
		                     }
		                 } else{
		                	 AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNodepoolDetails()::Unable to perform DC::ClusterStatus="+ clusterStatus +"::ProvisioningState=" + provisioningState);
		                }
                        // optString defaults make these fields N.D when absent. A row is skipped
                        // only when the JSON carries an empty string for one of them.
                        if (!StringUtils.isBlank(nodePoolName) && !StringUtils.isBlank(nodePoolStatus) && !StringUtils.isBlank(vmSize) && !StringUtils.isBlank(orchestratorVersion) && !StringUtils.isBlank(nodeImageVersion)) {
	                        output.append(nodePoolName).append("\t").append("|").append(nodePoolStatus).append("\t").append("|");
	                        output.append(vmSize).append("\t").append("|").append(orchestratorVersion).append("\t").append("|").append(nodeImageVersion).append("\t");
	                        output.append("|").append(minCount).append("\t").append("|").append(maxCount).append("\t").append("|").append(maxPods).append("\t").append("|");
	                        output.append(osType).append("\t").append("|").append(osSKU).append("\t").append("|").append(osDiskType).append("\t").append("|");
	                        output.append(osDiskSize).append("\t").append("|").append(npCpuUsgaePercent).append("\t").append("|").append(npDiskUsgaePercent).append("\t").append("|");
	                        output.append(npMemoryRSSUsgaePercent).append("\t").append("|").append(npMemoryWSUsgaePercent).append("\n");
	                    }	                        	
	         		}else{
	        			AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNodepoolDetails()::Nodepool is empty or null");
	        		}
        		 } catch (Exception e) {
                     e.printStackTrace();
                     AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNodepoolDetails()::Error in iterating and parsing data of nodepools from kubectl response::NodePool array="+nodePoolList+"::Index="+i);
                 }
        	}
        } else{
        	AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNodepoolDetails()::Nodepool list is empty or null");
        }
        output.append("<--table Node Pool Details ends-->\n");
    }
    
    /**
     * Get the performance metrics data for a metric group from the framework xml
     * @param filePath
     * @param serviceType
     * @param groupName
     * @param filter
     * @param filterName
     * @param filterValue
     * @return
     */
    private String getPerformanceData(String filePath, String serviceType, String groupName, boolean filter, String filterName, String filterValue) {
        // Runs one metric group of the framework XML through AzureFrameworkUtil and returns its
        // text for the caller to append. This local builder shadows the output field. All other
        // groups are listed as not supported for this call, so only the named group is fetched.
        // Errors flagged in apiProps are added to errorMessages inside the performance error text;
        // an empty result without error is only logged.
        StringBuilder output = new StringBuilder();
        Properties apiProps = new Properties();
        apiProps.put("toCheckResponseIfError", true);
        apiProps.put("urlRetry", retryEnabled);
        apiProps.put("isResponseHeadersEnabled", true);
        if(!isOAuthMode) {
        	apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
        }
        // Example: for NodePoolDetails, every name of FRAMEWORKGROUPNAMES except the one at index
        // 3 is passed.
        apiProps.put("NotSupportedGroupIDsInCurrentPoll", getNotSupportedGroupNames(groupName));
        try {
            HashMap<String, String> replaceTagValues = getReplaceTagValues(filter, filterName, filterValue);
            HashMap<String, String> keys = getFrameworkKeys(filePath, serviceType);
            // The framework receives the resource id as a string, the placeholder values and the
            // key map built below.
            output.append(AzureFrameworkUtil.getInstance().getData(apiProps, String.valueOf(resourceID), replaceTagValues, keys));
            if (!StringUtils.isBlank(apiProps.getProperty("error")) || !StringUtils.isBlank(apiProps.getProperty(
                    "errorResponse"))) {
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, clusterName, resourceGroupName,
                        subscriptionID, clusterID, monitorType);
                errorMessages.add(FormatUtil.getString("am.azure.aks.performance.errormessage", new String[] { errorMsg }));
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPerformanceData()::Error invoking Kubernetes Cluster Metric List API::Error - " + errorMsg);

            } else if(StringUtils.isBlank(output)) {
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPerformanceData()::No performance data collected for the SERVICE::" + serviceType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPerformanceData()::Error invoking Kubernetes Cluster Metric List API::Error - " + e.getMessage());
        }
        return output.toString();
    }
    
    /**
     * Gets replace tag values for Metric list API call
     *
     * @param filter
     * @param filterName
     * @param filterValue
     * @return
     */
    private HashMap<String, String> getReplaceTagValues(boolean filter, String filterName, String filterValue) {
        // Builds the placeholder values the framework XML uses: the cluster path, an optional
        // filter such as ##NodeName## with a node name, and the metric grain and time window. The
        // window ends now and reaches back pollInterval minutes. On an exception the map is
        // returned as far as it was built.
        String timespan, interval = null;
        HashMap<String, String> replaceTagValues = null;
        try {
            replaceTagValues = new HashMap<>();
            replaceTagValues.put("##AzureResourceID##", encodedClusterID);
            // The filter placeholder is added only when requested. Callers that pass false supply
            // null for name and value.
            if (filter) {
                replaceTagValues.put(filterName, filterValue);
            }

            long currPollInterval = pollInterval;

            // Up to 10 minutes gives PT1M, or PT5M with the window stretched to 10 minutes when
            // the autoscaler is enabled. Up to 30 gives PT5M, below 60 gives PT15M, and 60 or more
            // gives PT1H. Example: a 5-minute poll on an autoscaled cluster requests the last 10
            // minutes at PT5M.
            if (currPollInterval <= 10) {
                if (isClusterAutoscalerEnabled) {
                    currPollInterval = 10;
                    interval = "PT5M";
                } else {
                    interval = "PT1M";
                }

            } else if (currPollInterval <= 30) {
                interval = "PT5M";

            } else if (currPollInterval < 60) {
                interval = "PT15M";

            } else if (currPollInterval >= 60) {
                interval = "PT1H";
            }
            // Start and end come from one Date, so the window length is exactly the chosen number
            // of minutes.
            Date now = new Date();
            String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(currPollInterval)));
            String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
            timespan = start + "/" + until;
            replaceTagValues.put("##interval##", interval);
            replaceTagValues.put("##timespan##", timespan);
            AMLog.logCloudMonitorInfo("Azure::AzureKubernetesService::ResID::" + resourceID + "::getReplaceTagValues()::time grain=" + interval + "::timespan=" + timespan);

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getReplaceTagValues()::Error framing replace tag values for framework xml::Error - " + e.getMessage());
            
        }
        return replaceTagValues;
    }
    
    /**
     * Builds the key values passed to the framework xml data collection
     *
     * @param filePath
     * @param serviceType
     * @return
     */
    private HashMap<String, String> getFrameworkKeys(String filePath, String serviceType) {
        // Identifies the provider, framework XML path, monitor type, a fixed RUNNING status and
        // the Azure account type for the framework call.
        HashMap<String, String> keys = new HashMap<>();
        try {
            keys.put("providerId", String.valueOf(providerID));
            keys.put("filePath", filePath);
            keys.put("MonitorType", serviceType);
            keys.put("status", "RUNNING");
            keys.put("AzureAccountType", azureAccountType);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getFrameworkKeys()::Error framing key values for framework xml::Error - " + e.getMessage());
            
        }

        return keys;
    }
    
    /**
     * Logs in with azure-cli and collects the kubectl data of the cluster.
     * The azure-cli session is shared, so the login and the commands run inside a block synchronized on the class.
     * On Windows the credentials are passed through environment variables instead of the command line.
     *
     * @param monitorProps
     */
    private void getKubectlData(Properties monitorProps) {
        // Reads the service principal, or, in the AzureOrgAccount discovery mode, the organisation
        // user name and password. Inside the class lock it checks for az and kubectl, switches the
        // CLI cloud, logs in, selects the subscription and runs the kubectl commands. Parsing
        // happens after the lock is released, and only when at least one reply was stored.
        String tenantID = monitorProps.getProperty("TenantID");
        String clientID = monitorProps.getProperty("ClientID");
        String clientSecret = monitorProps.getProperty("AppKey");
        String discoveryMode = monitorProps.getProperty("DiscoveryMode");
        // Organisation mode requires DiscoveryMode to be AzureOrgAccount, compared
        // case-insensitively.
        Boolean isPowershellMode = discoveryMode != null && !"".equals(discoveryMode) && "AzureOrgAccount".equalsIgnoreCase(discoveryMode);
        String azureOrgUseremail = null;
        String azureOrgPassword = null;
        // Organisation mode is used only when both its fields are present; otherwise the flag is
        // cleared and the service principal is used.
        if(isPowershellMode && monitorProps.getProperty("AzureOrgUserName") != null && monitorProps.getProperty("AzureOrgPassword") !=  null){
        	azureOrgUseremail = monitorProps.getProperty("AzureOrgUserName");
            azureOrgPassword = monitorProps.getProperty("AzureOrgPassword");
        } else {
        	isPowershellMode = false;
        	AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::setErrorMessageForAzCommands()::Null value returned for org username or password");
        }
        // The resource id is set on the helper before any of its methods are used.
        kubectlUtil = AzureAKSKubectlUtil.getAzureAKSKubectlUtil();
        kubectlUtil.setResourceID(resourceID);
        try {
            // The lock is on the class, so collectors for different clusters wait for each other
            // here. The login, the selected subscription and the kubeconfig file name belong to
            // the shared CLI setup; releasing the lock between steps would let another collector
            // change them.
            synchronized (getClass()) {
                if (isAzureCLIAndKubectlInstalled() && isSwitchAccountTypeSucceeded()) {
                    String azlogin = null;
                    String loginResponse = null;
                    Map<String, String> azureEnvironmentVariables = null;
                    // On Windows the secrets go into environment variables, and the command line
                    // holds only %NAME% references to them.
                    if (isWindows) {
                        azureEnvironmentVariables = new HashMap<>();
                        if(isPowershellMode){
                        	azureEnvironmentVariables.put("AZURE_ORG_USERNAME", azureOrgUseremail);
                            azureEnvironmentVariables.put("AZURE_ORG_PASSWORD", azureOrgPassword);
                            azlogin = String.format("login -u \"%s\" -p \"%s\"", "%AZURE_ORG_USERNAME%", "%AZURE_ORG_PASSWORD%");
                        }
                        else{
	                        azureEnvironmentVariables.put("AZURE_CLIENT_ID", clientID);
	                        azureEnvironmentVariables.put("AZURE_CLIENT_SECRET", clientSecret);
	                        azureEnvironmentVariables.put("AZURE_TENANT_ID", tenantID);
	                        azlogin = String.format("login --service-principal -u %s -p %s --tenant %s", "%AZURE_CLIENT_ID%", "%AZURE_CLIENT_SECRET%", "%AZURE_TENANT_ID%");
                        }
                    } else {
                        if(isPowershellMode){
                        	azlogin = String.format("login -u \"%s\" -p \"%s\"", azureOrgUseremail, azureOrgPassword);
                        }
                        else{
                        	azlogin = String.format("login --service-principal -u %s -p %s --tenant %s", clientID, clientSecret, tenantID);
                        }
                    }
                    // Not logged: off Windows the arguments hold the secret or password.
                    loginResponse = cloudUtility.getOutputForCommand(azurecli, timeout, azureEnvironmentVariables, Arrays.asList(azlogin.split(" ")), resourceID, false);
                    // A reply containing tenantId counts as a successful login; anything else is
                    // reported through setErrorMessageForAzCommands.
                    if (loginResponse != null && loginResponse.contains("tenantId")) {
                        String setSubscription = String.format("account set --subscription %s", subscriptionID);
                        // A null reply from account set counts as success, and only then are the
                        // kubectl commands run.
                        String response = cloudUtility.getOutputForCommand(azurecli, timeout, null, Arrays.asList(setSubscription.split(" ")), resourceID, true);
                        if (response == null) {
                            getResultForAllCommands();
                        } else {
                            setErrorMessageForAzCommands(response, azurecli + " " + setSubscription);
                            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::setErrorMessageForAzCommands()::Error occured while login in to the azure-cli::Cluster " + clusterName + ":: Error - " + response);
                                                       
                        }
                    } else {
                        // The login command is rebuilt with the literal words Password or
                        // ClientSecret in place of the secret before it goes into the error
                        // message.
                        if(isPowershellMode){
                        	azlogin = String.format("login -u \"%s\" -p \"%s\"", azureOrgUseremail, "Password");
                        }
                        else{
                        	azlogin = String.format("login --service-principal -u %s -p %s --tenant %s", clientID, "ClientSecret", tenantID);
                        }                        
                        setErrorMessageForAzCommands(loginResponse, azurecli + " " + azlogin);
                        AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::setErrorMessageForAzCommands()::Error occured while setting subscription ID via azure-cli::Cluster " + clusterName + ":: Error - " + loginResponse);
                                               
                    }
                }
            }
            // Replies stored before a failing command are still parsed.
            if (!commandResponse.isEmpty()) {
                parseAndSetPerformanceData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getKubectlData()::Error in getting kubectl data for clusterName::" + clusterName + "::Error - " + e.getMessage());
                       
        }
    }
   
    /**
     * To verify whether azure-cli and kubectl are installed or not
     *
     * @return
     */
    private boolean isAzureCLIAndKubectlInstalled() {
        // Runs "az version" and "kubectl version --client", and accepts them only when the output
        // contains azure-cli and Client Version. On failure, the message includes the first 150
        // characters of the output and the process user.
        String azInstalled = cloudUtility.getOutputForCommand(azurecli, timeout, null, Arrays.asList(new String[] { "version" }), resourceID, true);
        if (!StringUtils.isBlank(azInstalled) && azInstalled.contains("azure-cli")) {
            String kubectlInstalled = cloudUtility.getOutputForCommand("kubectl", timeout, null, Arrays.asList("version --client".split(" ")), resourceID, true);
            if (!StringUtils.isBlank(kubectlInstalled) && kubectlInstalled.contains("Client Version")) {
                return true;
            } else {
                String shortenedKubectlOutput = kubectlInstalled.length() > 150 ? kubectlInstalled.substring(0, 150) + "..." : kubectlInstalled;
                if(isWindows && StringUtils.isNotBlank(logonUser)){
                	String requiredPath = "\\.azure-kubectl";
                	
                	// On Windows, a PATH that lacks the .azure-kubectl folder selects the message
                	// worded for that user.
                	if(evnPath != null && !StringUtils.containsIgnoreCase(evnPath, requiredPath)){
                		errorMessages.add(FormatUtil.getString("am.azure.aks.az.kubectl.cmd.not.found.for.user", new String[] {shortenedKubectlOutput, logonUser}));
                	}
                	else {
                		errorMessages.add(FormatUtil.getString("am.azure.aks.az.kubectl.cmd.not.found", new String[] {shortenedKubectlOutput, logonUser}));
                	}
                } else {
                	errorMessages.add(FormatUtil.getString("am.azure.aks.az.kubectl.cmd.not.found", new String[] {shortenedKubectlOutput, logonUser != null ? logonUser : "-"}));
                }
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::isAzureCLIAndKubectlInstalled()::Unable to find kubectl::Response="+ kubectlInstalled);
            }
        } else {
            String shortenedAzCliOutput = azInstalled.length() > 150 ? azInstalled.substring(0, 150) + "..." : azInstalled;
            errorMessages.add(FormatUtil.getString("am.azure.aks.az.cmd.not.found", new String[]{shortenedAzCliOutput, logonUser != null ? logonUser : "-"}));
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::isAzureCLIAndKubectlInstalled()::Unable to find azure-cli::Response="+ azInstalled);
        }
        
        return false;
    }
    
    /**
     * Switches the azure-cli cloud to the configured Azure account type.
     *
     * @return
     */
    private boolean isSwitchAccountTypeSucceeded() {
        // Switches the CLI cloud with the command built for the account type. A reply containing
        // neither Switched nor active cloud is an error; a null reply is accepted.
        String accountTypeSetCommand = AzureResourcesUtil.getAzureAKSAccountTypeCommand(azureAccountType);
        String setCloudResponse = cloudUtility.getOutputForCommand(azurecli, timeout, null, Arrays.asList(accountTypeSetCommand.split(" ")), resourceID, true);
        if (setCloudResponse != null && (!setCloudResponse.contains("Switched") && !setCloudResponse.contains("active cloud"))) {
            setErrorMessageForAzCommands(setCloudResponse, accountTypeSetCommand);
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::isSwitchAccountTypeSucceeded()::Unable to switch account type for Azure::Response=" + setCloudResponse);
            return false;
        }
        return true;
    }
   
    /**
     * Turns a failed CLI reply into an error message. Command-not-found and unable-to-connect
     * replies get fixed texts. Anything else non-blank is cut to 500 characters, HTML-encoded, and
     * reported with the first word of the command. Example: for "az account set --subscription x",
     * the utility shown is az. The command passed must contain a space.
     */
    private void setErrorMessageForAzCommands(String response, String command) {
        if (response.contains("is not recognized") || response.contains("not found")) {
            errorMessages.add(FormatUtil.getString("am.azure.aks.kubectl.command.not.found", new String[] { command }));
        } else if (response.contains("Unable to connect to the server")) {
            errorMessages.add(FormatUtil.getString("am.azure.aks.cluster.unable.connect"));
        } else {
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::setErrorMessageForAzCommands()::Error::Cluster=" + clusterName + "::Error - " + response);
            if (StringUtils.isNotBlank(response)) {
                String trimmedResponse = AMSecurityUtil.encodeHTML(response.length() > 500 ? response.substring(0, 500) + "..." : response);
                String utility = command.substring(0, command.indexOf(' '));
                errorMessages.add(FormatUtil.getString("am.cli.error.prefix.cloud.kubernetes", new String[] {utility, trimmedResponse}));
            }
        }
    }
   
    /**
     * Builds the kubectl-based tables in dependency order. Describe nodes lines come first, then
     * pods, which need the describe percentages and fill the per-node and per-namespace counts.
     * Namespaces and nodes follow. The parsed replies then go to kubectlUtil for its tables,
     * followed by the node and pod count lines and the allocation averages.
     */
    private void parseAndSetPerformanceData() {
        try {
            getNodeResponseDetails();
            getPodsDetails();
            getNamespaceDetails();
            getNodeDetails();
            kubectlUtil.setCommandResponse(commandResponse);
            kubectlUtil.setcontainerResponse(containerResponse);
            kubectlUtil.setPVCUsageMap(pvcUsageMap);
            output.append(kubectlUtil.getClusterDetails());
            output.append(kubectlUtil.getContainerDetails());
            output.append(kubectlUtil.getServicesDetails());
            output.append(kubectlUtil.getDeploymentDetails());
            output.append(kubectlUtil.getPVDetails());
            output.append(kubectlUtil.getPVCDetails());
            // Node counts reflect the getNodeDetails run just above, and the used pod count
            // reflects getPodsDetails.
            output.append("MasterNodeCount").append("=").append(masterNodeCount).append("\n");
            output.append("WorkerNodeCount").append("=").append(workerNodeCount).append("\n");
            output.append("UsedPodsCount").append("=").append(usedPodsCount).append("\n");
            output.append("TotalPodsCount").append("=").append(totalPodsCount).append("\n");
            double podsCountPercentage = CloudUtility.checkAndDivideValues(usedPodsCount, totalPodsCount, monitorType, resourceID, "MicrosoftAzure");
            // A negative result from the divider is written as N.D; a non-negative one is
            // multiplied by 100 for the percentage.
            output.append("PodsCountPercentage").append("=").append(podsCountPercentage >= 0 ? podsCountPercentage*100 : "N.D").append("\n");
            // The summed request percentages are passed together with the total node count to the
            // shared divider.
            output.append("ClusterCPUAlloc").append("=").append(CloudUtility.checkAndDivideValues(clusterCPUAlloc, masterNodeCount+workerNodeCount, monitorType, resourceID, "MicrosoftAzure")).append("\n");
            output.append("ClusterMemoryAlloc").append("=").append(CloudUtility.checkAndDivideValues(clusterMemoryAlloc, masterNodeCount+workerNodeCount, monitorType, resourceID, "MicrosoftAzure")).append("\n");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::parseAndSetPerformanceData()::Error in parsing kubectl data for clusterName::" + clusterName + "::Error - " + e.getMessage());
                        
        }
    }
   
    /**
     * Fetches the cluster credentials into a temporary kubeconfig file and runs the kubectl commands against it.
     * The kubeconfig file is deleted afterwards.
     */
    private void getResultForAllCommands() {
        // Writes the cluster credentials into a kubeconfig file and sets a proxy on it when
        // needed. For AAD clusters it converts the file with kubelogin. It then runs every command
        // in CloudConstants.kubectlCommands against the file, storing JSON replies in
        // commandResponse. Timeouts and permission failures are collected and reported as one
        // message each after the loop.
        File kubeFile = null;
        try {
            // The file has the fixed name config in the AKS config folder. Collectors use the same
            // name, and this method runs inside the class lock taken in getKubectlData.
            kubeFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.AKS_CONFIG_FOLDER, "config");
            String kubeconfigArg = " --kubeconfig \"" + kubeFile.getCanonicalPath() + "\"";
            String getCredentials = String.format(isWindows ? "aks get-credentials --resource-group %s --name %s --file \"%s\"" : "aks get-credentials --resource-group %s --name %s --overwrite-existing --file \"%s\"", resourceGroupName, 
                    clusterName, kubeFile.getCanonicalPath());
            String kubeConfigResponse = cloudUtility.getOutputForCommand(azurecli, timeout, null, Arrays.asList(getCredentials.split(" ")), resourceID, true);
        	// The reply must contain Merged to count as success. The else-if branches below map
        	// known failure texts to messages.
        	if (kubeConfigResponse != null && kubeConfigResponse.length() > 0 && kubeConfigResponse.contains("Merged")) {
                if(AMLog.getLogLevel() == 4) {
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getResultForAllCommands()::Response received for the get credentials command::Response::"+ kubeConfigResponse);
                }
                // Must run before any kubectl command, so all of them go through the proxy when
                // one is set.
                setProxyUrl(kubeconfigArg);

                boolean isErrorOccurredForAAD = false;

                if (isAADEnabled) {
                    // Any non-blank output is treated as failure, so the conversion is expected to
                    // print nothing on success. On failure no kubectl command runs.
                    String output = cloudUtility.getOutputForCommand("kubelogin", timeout, null, Arrays.asList(("convert-kubeconfig -l azurecli" + kubeconfigArg).split(" ")), resourceID, true);
                    if(!StringUtils.isBlank(output)) {
                        String shortenedOutput = output.length() > 150 ? output.substring(0, 150) + "..." : output;
                        if(isWindows && StringUtils.isNotBlank(logonUser)){
                        	String requiredPath = "\\.azure-kubelogin";
                        	
                        	if(evnPath != null && !StringUtils.containsIgnoreCase(evnPath, requiredPath)){
                                errorMessages.add(FormatUtil.getString("am.azure.aks.kubelogin.command.not.found.for.user", new String[] {"kubelogin convert-kubeconfig -l azurecli",shortenedOutput,logonUser}));
                            }
                        	else {
                                errorMessages.add(FormatUtil.getString("am.azure.aks.kubelogin.command.not.found", new String[] {"kubelogin convert-kubeconfig -l azurecli",shortenedOutput,logonUser}));
                        	}
                        } else {
                            errorMessages.add(FormatUtil.getString("am.azure.aks.kubelogin.command.not.found", new String[] {"kubelogin convert-kubeconfig -l azurecli",shortenedOutput, logonUser != null ? logonUser : "-"}));
                        }
                        isErrorOccurredForAAD = true;
                        AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getResultForAllCommands()::Error occcured while running kubelogin command::Output::" + output );
                    }
                }
                if (!isErrorOccurredForAAD) {
                    List<String> timeoutCommands = new ArrayList<>();
                    List<String> forbiddenCommands = new ArrayList<>();
                    for (String command : CloudConstants.kubectlCommands) {
                        String result = null;
                        try {
                            // Each command string plus the kubeconfig argument is split on single
                            // spaces to form the argument list.
                            Properties outputProp = cloudUtility.getOutputAndErrorForCommand("kubectl", timeout, null, Arrays.asList((command + kubeconfigArg).split(" ")), resourceID, true);
                            // Picks the text to use: errorMsg first, then errorBuffMsg. outputMsg
                            // then replaces it unless the error text contains Error. Example: a
                            // warning on stderr together with JSON on stdout yields the JSON.
                            if(!outputProp.isEmpty()) {
                                if(outputProp.containsKey("errorMsg")) {
                                    result = outputProp.getProperty("errorMsg");
                                } else if(outputProp.containsKey("errorBuffMsg")) {
                                    result = outputProp.getProperty("errorBuffMsg");
                                }
                                if(outputProp.containsKey("outputMsg")) {
                                    if(StringUtils.isBlank(result) || (StringUtils.isNotBlank(result) && !result.contains("Error"))) {
                                        result = outputProp.getProperty("outputMsg");
                                    }
                                }
                            }
                            if (AMLog.getLogLevel() == 4) {
                                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getResultForAllCommands()::result::"+ result );
                            }
                            // A command with no usable text is skipped without adding a user
                            // message.
                            if (result == null) {
                                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getResultForAllCommands()::Cluster:" + clusterName + "::Null response for kubectl command:: " + command);
                                continue;
                            }
                            try {
                            	// The top output is a text table. It is parsed into pod usage and
                            	// is not stored in commandResponse.
                            	if("top pod --all-namespaces".equalsIgnoreCase(command)) {
                            		getPodUsageDetails(result);
                            		continue;
                            	}
                                // A reply that is not JSON falls into the catch below, where its
                                // text is matched against known failures.
                                JSONObject jsonObject = new JSONObject(result);
                                commandResponse.put(command, jsonObject);
                            } catch (Exception e) {
                                // describe nodes prints plain text, so its normal reply lands here
                                // and is kept line by line. With no failure text matched, the loop
                                // goes on.
                                if ("describe nodes".equalsIgnoreCase(command)) {
                                    nodeResponse = Arrays.asList(result.split("\\r?\\n"));
                                }
                                // Timeouts and unmatched errors move on to the next command; the other errors stop the loop
                                if (result.contains("is not recognized") || result.contains("not found")) {
                                    errorMessages.add(FormatUtil.getString("am.azure.aks.kubectl.command.not.found",
                                            new String[] {command}));
                                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                                            + "::getResultForAllCommands()::Command not found::Cluster::" + clusterName
                                            + "::command::" + command + "::result::" + result);
                                    break;
                                } else if (result.contains("No such file or directory")|| result.contains("cannot find the file")) {
                                    errorMessages.add(FormatUtil.getString("am.azure.aks.kubeconfig.file.not.found"));
                                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                                            + "::getResultForAllCommands()::Issue in accessing kubeconfig file::Cluster::"
                                            + clusterName + "::command::" + command + "::result::" + result);
                                    break;
                                } else if (result.contains("Unable to connect to the server")) {
                                    errorMessages.add(FormatUtil.getString("am.azure.aks.cluster.unable.connect"));
                                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                                            + "::getResultForAllCommands()::Unable to connect to the server::Cluster::"
                                            + clusterName + "::command::" + command + "::result::" + result);
                                    break;
                                } else if (result.contains("Unauthorized") || result.contains("You must be logged in")) { 
                                    errorMessages.add(FormatUtil.getString("am.azure.aks.cluster.unauthorized"));
                                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                                            + "::getResultForAllCommands()::Unauthorized::Cluster::"
                                            + clusterName + "::command::" + command + "::result::" + result);
                                    break;
                                } else if ("Error: Timeout Exceeded".equals(result)) {
                                    // Example: "get pods -o json --all-namespaces" is listed as
                                    // "get pods"; the -1 drops the space before -o.
                                    command = StringUtils.isNotBlank(command) && command.contains("-o json") ? command.substring(0, command.indexOf("-o json")-1) : command; 
                                    timeoutCommands.add(command);
                                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                                            + "::getResultForAllCommands()::Timeout Exceeded::Cluster::"
                                            + clusterName + "::command::" + command + "::result::" + result);
                                } else if (result.contains("Error from server (Forbidden)") || result.contains("cannot list resource") || result.contains("User does not have access to the resource in Azure")) {
                                    command = StringUtils.isNotBlank(command) && command.contains("-o json") ? command.substring(0, command.indexOf("-o json")-1) : command;
                                    forbiddenCommands.add(command);
                                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                                            + "::getResultForAllCommands()::User may not have enough permission to run the command in the cluster::"
                                            + clusterName + "::command::" + command + "::result::" + result);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                                    + "::getResultForAllCommands()::Cluster:" + clusterName
                                    + "::Error parsing kubectl command:: " + command + "::Output=" + result + "::Error - "+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    // Runs after the loop because it needs the PVC and node replies stored in
                    // commandResponse.
                    getPVCUsageDetails(kubeconfigArg);
                    // All timed-out commands are reported in one comma-joined message, and
                    // forbidden ones likewise below.
                    if(!timeoutCommands.isEmpty() && timeoutCommands.size() > 0) {
                        errorMessages.add(FormatUtil.getString("am.azure.aks.kubectl.timeout", new String[] { StringUtils.join(timeoutCommands, ",") }));
                    }
                    if(!forbiddenCommands.isEmpty() && forbiddenCommands.size() > 0) {
                        errorMessages.add(FormatUtil.getString("am.azure.aks.kubectl.command.no.permission", new String[] { StringUtils.join(forbiddenCommands, ",") }));
                    }
                }
            } else if (kubeConfigResponse == null) {
                // A null reply is only logged, and no message reaches the user.
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getResultForAllCommands()::Cluster:" + clusterName + "::Null response for kubectl command:: " + getCredentials);
            } else if ("Error: Timeout Exceeded".equals(kubeConfigResponse)) {
                errorMessages.add(FormatUtil.getString("am.azure.aks.kubectl.timeout",
                        new String[] { getCredentials }));
                AMLog.logCloudMonitorDebug(
                        "Azure::AzureKubernetesService::ResID::" + resourceID + "::getResultForAllCommands()::Timeout Exceeded for the Cluster::" + clusterName);
            } else if (kubeConfigResponse.contains("is not recognized") || kubeConfigResponse.contains("not found")) {
                errorMessages.add(FormatUtil.getString("am.azure.aks.kubectl.command.not.found", new String[] { getCredentials }));
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getResultForAllCommands()::Unable to run the command::" + getCredentials);
            } else if (kubeConfigResponse.contains("No such file or directory") || kubeConfigResponse.contains("cannot find the file")) {
                errorMessages.add(FormatUtil.getString("am.azure.aks.kubeconfig.file.not.found"));
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getResultForAllCommands()::Unable to create or locate kubeconfig file in the respective directory");
            } else if (kubeConfigResponse.contains("Unable to connect to the server")) {
                errorMessages.add(FormatUtil.getString("am.azure.aks.cluster.unable.connect"));
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getResultForAllCommands()::Unable to connect to the server");
            } else {
                // Any other reply without Merged gets the generic kubectl configuration message.
                errorMessages.add(FormatUtil.getString("am.azure.aks.kubectl.config"));
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getResultForAllCommands()::Cluster:" + clusterName + "::Error in configuring kubectl. kubeConfigResponse=" + kubeConfigResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getResultForAllCommands()::Cluster:" + clusterName + "::Error - "+e.getMessage());
        } finally {
            // The credentials file is deleted in the finally block, whatever happened above.
            if (kubeFile != null && kubeFile.exists()) {
                kubeFile.delete();
            }
        }
    }

    
	/**
     * Parses the kubelet summary API response to calculate PVC used bytes, capacity, and available bytes
     * Uses the 'kubectl get --raw /api/v1/nodes/{node}/proxy/stats/summary' command to get the response
     */
    private void getPVCUsageDetails(String kubeconfigArg) {
        // Needs both the PVC list and the node list from commandResponse; with no PVCs it runs
        // nothing. For each node it calls the kubelet summary and records every pod volume that
        // has a pvcRef, a used size of 0 or more and a capacity above 0. The first node whose call
        // fails ends the method with one error message; entries from nodes already read are kept.
        try {
            JSONObject pvcResponse = commandResponse.get("get persistentvolumeclaims -o json --all-namespaces");
            JSONObject nodeResponse = commandResponse.get("get nodes -o json");
            JSONArray pvcItems = pvcResponse != null ? pvcResponse.optJSONArray("items") : null;
            JSONArray nodeItems = nodeResponse != null ? nodeResponse.optJSONArray("items") : null;

            if (pvcItems == null || pvcItems.isEmpty() || nodeItems == null) {
                return;
            }

            for (int i = 0; i < nodeItems.length(); i++) {
                String nodeName = null;
                try {
                	JSONObject node = nodeItems.optJSONObject(i);
                    JSONObject metadata = node != null ? node.optJSONObject("metadata") : null;
                    nodeName = metadata != null ? metadata.optString("name") : null;
                    // Nodes without a name are skipped, since the name is needed for the API path.
                    if(StringUtils.isBlank(nodeName)) {
                    	continue;
                    }
                    
                    String command = String.format("get --raw /api/v1/nodes/%s/proxy/stats/summary", nodeName);
                	String result = cloudUtility.getOutputForCommand("kubectl", timeout, null, Arrays.asList((command + kubeconfigArg).split(" ")), resourceID, true);
                	if (result == null) {
                		AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                                + "::getPVCUsageDetails()::Null response for kubectl command::"+command);
                		errorMessages.add("Unable to collect PVC utilization from the kubelet summary API.");
                		return;  
                 	}
                	
                    JSONArray pods = null;
                    try {
                    	// A blank reply gives no pods, and the node is skipped without error.
                    	pods = StringUtils.isNotBlank(result) ? new JSONObject(result).optJSONArray("pods") : null;
                    } catch (Exception e) {
                    		// Failure texts are checked only when the reply is not JSON.
                    		if (result.contains("is not recognized") || result.contains("not found") || result.contains("No such file or directory") || result.contains("cannot find the file")) {
                    			errorMessages.add(FormatUtil.getString("am.azure.aks.kubectl.command.not.found", new String[] { command }));
                    			return;
                    		} else if (result.contains("Unable to connect to the server")) {
                    			errorMessages.add(FormatUtil.getString("am.azure.aks.cluster.unable.connect"));
                    			return;
                    		} else if (result.contains("Forbidden") || result.contains("Unauthorized") || result.contains("You must be logged in")) { 
                    			errorMessages.add(FormatUtil.getString("am.cloud.kubernetes.kubelet.api.forbidden")+result);
                    			return;
                    		} else if ("Error: Timeout Exceeded".equals(result)) {
                    			errorMessages.add(FormatUtil.getString("am.azure.aks.kubectl.timeout", new String[] { command }));
                    			return;
                    		} else {
                    			AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                    					+ "::getPVCUsageDetails()::Error parsing PVC volume usage from kubelet summary API::Node="
                    					+ nodeName + "::Error - " + e.getMessage() + "::Output - " + result);
                    			errorMessages.add("Unable to collect PVC utilization from the kubelet summary API.");
                    			return;  
                    		}
                    }

                    for (int j = 0; pods != null && j < pods.length(); j++) {
                        try {
                            JSONObject pod = pods.optJSONObject(j);
                            JSONArray volumes = pod != null ? pod.optJSONArray("volume") : null;
                            for (int k = 0; volumes != null && k < volumes.length(); k++) {
                                try {
                                    JSONObject volume = volumes.optJSONObject(k);
                                    JSONObject pvcRef = volume != null ? volume.optJSONObject("pvcRef") : null;
                                    if (pvcRef == null) {
                                        continue;
                                    }
                                    long usedBytes = volume.optLong("usedBytes", -1L);
                                    long capacityBytes = volume.optLong("capacityBytes", -1L);
                                    long availableBytes = volume.optLong("availableBytes", -1L);
                                    // Volumes without a known capacity are skipped, so no stored
                                    // entry has a zero or negative capacity.
                                    if (usedBytes < 0 || capacityBytes <= 0) {
                                        continue;
                                    }
                                    // Entries are keyed "namespace/pvc". All three sizes use the
                                    // same memoryConvertion call, and an unknown available size is
                                    // stored as -1.
                                    pvcUsageMap.put(
                                            pvcRef.optString("namespace") + "/" + pvcRef.optString("name"),
                                            new double[] {
                                                    CloudUtility.memoryConvertion(3, usedBytes, monitorType, resourceID, "Azure"),
                                                    CloudUtility.memoryConvertion(3, capacityBytes, monitorType, resourceID, "Azure"),
                                                    availableBytes >= 0 ? CloudUtility.memoryConvertion(3, availableBytes, monitorType, resourceID, "Azure") : -1
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                                            + "::getPVCUsageDetails()::Error iterating volumes for pod::Node=" + nodeName
                                            + "::PodIndex=" + j + "::VolumeIndex=" + k + "::Error - " + e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                            		+ "::getPVCUsageDetails()::Error iterating volumes for pod::Node=" + nodeName
                            		+ "::PodIndex=" + j + "::Error - " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                    		+ "::getPVCUsageDetails()::Error collecting PVC volume usage::Node=" + nodeName
                    		+ "::Error - " + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                    + "::getPVCUsageDetails()::Error parsing PVC volume usage::Error - " + e.getMessage());
        }

    }
    

    /**
     * When ProxyUtil says the API server FQDN needs a proxy, sets a proxy-url on the kubeconfig
     * cluster entry named after the cluster. A missing host or port, or a reply without the
     * proxy-url set confirmation, is only logged, and kubectl then runs without a proxy.
     */
    private void setProxyUrl(String kubeconfigArg) {
        try{
            if(ProxyUtil.isProxyRequired(clusterFQDN)) {
                Properties proxyProps = ProxyUtil.getProxyProps();
                String proxyHost = proxyProps.getProperty("host");
                String proxyPort = proxyProps.getProperty("port");
                if(proxyHost != null && proxyPort != null && !proxyHost.isEmpty() && !proxyPort.isEmpty()) {
                    String proxyURL = "http://" + proxyHost + ":" + proxyPort;
                    String proxyResponse = cloudUtility.getOutputForCommand("kubectl", timeout, null, Arrays.asList((String.format("config set clusters.%s.proxy-url %s",clusterName,proxyURL) + kubeconfigArg).split(" ")), resourceID, true);
                    if (!proxyResponse.contains("proxy-url\" set")) {
                        AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::setPoxyUrl()::Cluster:" + clusterName + "::Unable to set proxy for Endpoint=" + clusterFQDN + "::proxyURL::" + proxyURL + "::Response=" + proxyResponse);
                    }
                }
                else {
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::setPoxyUrl()::Cluster:" + clusterName + "::proxy host or port is null or empty::Endpoint=" + clusterFQDN);
                }
            }
            else {
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::setPoxyUrl()::Proxy not enabled for the Endpoint:" + clusterFQDN);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::setPoxyUrl()::Cluster:" + clusterName + "::Error getting proxy properties::Error - "+e.getMessage());
        }
    }

    /**
     * Walks the describe nodes lines once with a single iterator. A Name: line sets the current
     * node. Either requests header layout leads to the node's allocated percentages. The
     * Non-terminated Pods block yields per-pod limits, requests and percentages. An Allocatable:
     * block, read only in nodeallocatable mode, gives CPU and memory for the pods listed after it.
     */
    private void getNodeResponseDetails() {
    	double currentCPUAllocatableLimit = -1;
    	double currentMemoryAllocatableLimit = -1;
        try {
            Iterator<String> itr = nodeResponse.iterator();
            String nodeName = null;
            while (itr.hasNext()) {
            	String response = itr.next();
                try {
                    // Example: "Name: aks-pool-1" sets nodeName to aks-pool-1. Any line containing
                    // "Name:" is treated this way.
                    if (response.contains("Name:")) {
                        response = StringUtils.normalizeSpace(response);
                        String[] node = response.split(" ");
                        nodeName = node[1].trim();
                        continue;
                    }
                    // Skips the line right after the header, then reads the cpu and memory rows.
                    // Example: "cpu 250m (12%) 500m (25%)" and "memory 300Mi (5%) 600Mi (10%)"
                    // store [12, 25, 5, 10] for the node.
                    if (response.contains("Resource") && response.contains("Requests") && response.contains("Limits")) {
                        itr.next();
                        nodeMemoryValue = new ArrayList<>();
                        String cpuValue = itr.next();
                        String memoryValue = itr.next();
                        cpuValue = StringUtils.normalizeSpace(cpuValue);
                        if (cpuValue != null) {
                            getAllocatedResourceDetail(cpuValue);
                        }
                        memoryValue = StringUtils.normalizeSpace(memoryValue);
                        if (memoryValue != null) {
                            getAllocatedResourceDetail(memoryValue);
                        }
                        nodeMemory.put(nodeName, nodeMemoryValue);
                        continue;
                    }
                    // In this layout all four values sit on one row after one skipped line.
                    // Example: "250m (12%) 500m (25%) 300Mi (5%) 600Mi (10%)" gives the same [12,
                    // 25, 5, 10].
                    if (response.contains("CPU Requests") && response.contains("CPU Limits") &&
                            response.contains("Memory Requests") && response.contains("Memory Limits")) {
                        itr.next();
                        nodeMemoryValue = new ArrayList<>();
                        String resourceValue = itr.next();
                        resourceValue = StringUtils.normalizeSpace(resourceValue);
                        if (resourceValue != null) {
                            getAllocatedResourceDetail(resourceValue);
                        }
                        nodeMemory.put(nodeName, nodeMemoryValue);
                        continue;
                    }
                    // Skips two lines after the heading, then reads pod rows until the Allocated
                    // resources: line. Example: "default web-1 100m (5%) 200m (10%) 128Mi (3%)
                    // 256Mi (6%) 2d" has 11 tokens and goes to getPodMemoryDetails.
                    if (response.contains("Non-terminated Pods:")) {
                        itr.next();
                        itr.next();
                        while (itr.hasNext()) {
                            String podsValue = itr.next();
                            if ("Allocated resources:".equalsIgnoreCase(podsValue)) {
                                break;
                            }
                            podsValue = StringUtils.normalizeSpace(podsValue);
                            getAllocatedResourceDetail(podsValue);
                            // In nodeallocatable mode, each pod key also receives the allocatable
                            // values last read. They are -1 when no Allocatable block came before
                            // the pod.
                            if("nodeallocatable".equals(podUsageCalculationKey)) {
                            	String[] nodeArrayValue = podsValue.split(" ");
                        		if (nodeArrayValue.length >= 2) {
    	                            String key = nodeArrayValue[0] + "/" + nodeArrayValue[1];
    	                            Map<String, Double> cpuAndMemoryAllocatableLimit = podCPUMemoryUsageMap.getOrDefault(key, new HashMap<>());
    	                            cpuAndMemoryAllocatableLimit.put("NodeCPUAllocatable", currentCPUAllocatableLimit);
    	                            cpuAndMemoryAllocatableLimit.put("NodeMemoryAllocatable", currentMemoryAllocatableLimit);
    	                            podCPUMemoryUsageMap.put(key, cpuAndMemoryAllocatableLimit);
    	                        }
                            }
                        }
                        continue;
                    }
                    //Reads the node's allocatable CPU and memory, applied to the pods listed after it
                    if (response.contains("Allocatable:") && "nodeallocatable".equals(podUsageCalculationKey)) {
                    	// Both values are cleared first, so a block missing one of them does not
                    	// keep the value read for an earlier node.
                    	currentCPUAllocatableLimit = -1;
                    	currentMemoryAllocatableLimit = -1;
                    	while (itr.hasNext()) {
	                    	try {
	                    		response = itr.next().trim();
			                    if (StringUtils.isBlank(response)) {
			                        continue;
			                    }
			                    if (response.startsWith("cpu:")) {
			                    	// Example: "cpu: 1900m" gives 1900 millicores, and "memory:
			                    	// 5000Mi" gives 5000 MiB.
			                    	currentCPUAllocatableLimit = convertResourceValue(response.split(":")[1].trim(),"CPU");
			                    	continue;
			                    }
			                    if (response.startsWith("memory:")) {
			                    	currentMemoryAllocatableLimit = convertResourceValue(response.split(":")[1].trim(),"MEMORY");
			                    	continue;
			                    }
			                    //Stop once both values are known
			                    if(currentCPUAllocatableLimit >= 0 && currentMemoryAllocatableLimit >= 0) {
			                    	break;
			                    }
	                    	} catch (Exception e) {
	                            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
	                                    + "::getNodeResponseDetails()::Error in parsing allocatable resource details::Response="
	                                    + response + "::Error - " + e.getMessage());
	                        }
                    	}
                    }                    
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                            + "::getNodeResponseDetails()::Error in parsing node response details::Response="
                            + response + "::Error - " + e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
                    + "::getNodeResponseDetails()::Error in getting iterator for node response::Node response="
                    + nodeResponse + "::Error - " + e.getMessage());
        }
    }
    
    /**
     * Requests pod phase counts split by namespace from Azure Monitor, which fills namespacePhase,
     * then writes one row per namespace from the kubectl namespace list. Pod counts, readiness and
     * restarts come from nsDetailsPodsMetrics, so getPodsDetails must run first. A namespace
     * missing from either source prints -1 in those columns.
     */
    private void getNamespaceDetails() {
        Properties apiProps = new Properties();
        apiProps.put("toCheckResponseIfError", true);
        apiProps.put("urlRetry", retryEnabled);
        apiProps.put("isResponseHeadersEnabled", true);
        if(!isOAuthMode) {
        	apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
        }
        try {
            HashMap<String, String> replaceTagValues = getReplaceTagValues(false, null, null);
            String namespaceDetails = "/providers/microsoft.insights/metrics?api-version=2021-05-01&timespan=" + replaceTagValues.get("##timespan##") + "&interval=" + replaceTagValues.get("##interval##") +
                    "&metricnamespace=Microsoft.ContainerService/managedClusters&aggregation=Average&metricnames=kube_pod_status_phase&$filter=" + EnterpriseUtil.encodeString(
                        "phase eq '*' and namespace eq '*'");
            String urlPath = encodedClusterID + namespaceDetails;
            String response = CloudUtility.getResponse(azureManagementAPIHost, "G", urlPath, isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
            if (!StringUtils.isBlank(response)) {
                parseNamespaceAndClusterData(response);
                if (AMLog.getLogLevel() == 4) {
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNamespaceDetails()::Response received for the Namesapce Details::Response::" + response);
                }
            }
            output.append("<--table Namespace Details starts-->\n");
            output.append("NamespaceName").append("\t").append("|").append("NamespaceUuid").append("\t").append("|").append("NamespaceCreatedTime").append("\t").append("|").append("NamespaceStatus").append("\t").append("|");
            output.append("ResourceVersion").append("\t").append("|").append("NamespaceRunningPodsCount").append("\t").append("|").append("NamespacePendingPodsCount").append("\t").append("|").append("NamespaceSucceededPodsCount").append("\t").append("|");
            output.append("NamespaceFailedPodsCount").append("\t").append("|").append("NamespaceUnknownPodsCount").append("\t").append("|").append("PodsRestartingContainersCount").append("\t").append("|").append("PodsOOMKilledContainersCount").append("\t").append("|");
            output.append("PodsCount").append("\t").append("|").append("PodsReadyPercent").append("\n");
            // Without a stored namespaces reply only the header and end marker are written.
            if (commandResponse.containsKey("get namespaces -o json")) {
                JSONObject jsonObj = commandResponse.get("get namespaces -o json");
                if (jsonObj != null) {
                    JSONArray namespaceJArray = jsonObj.optJSONArray("items");
                    if (namespaceJArray != null && namespaceJArray.length() > 0) {
                        for (int i = 0; i < namespaceJArray.length(); i++) {
                            String namespaceName = null, namespaceUuid = "N.D", createdTime = "N.D", status = "N.D", resourceVersion = "N.D";
                            try {
                              JSONObject namespaceItems = namespaceJArray.optJSONObject(i);
                              if(namespaceItems != null) {
                                JSONObject namespaceMetaData = namespaceItems.optJSONObject("metadata");
                                if(namespaceMetaData != null) {
                                    namespaceName = namespaceMetaData.optString("name","N.D");
                                    namespaceUuid = namespaceMetaData.optString("uid","N.D");
                                    createdTime = CloudUtility.dateFormat(namespaceMetaData.optString("creationTimestamp","N.D"),monitorType,resourceID,"Azure");
                                    resourceVersion = namespaceMetaData.optString("resourceVersion","N.D");
                                    JSONObject namespaceStatus = namespaceItems.optJSONObject("status");
                                    // Any phase other than Active, including a missing status
                                    // object, is shown as InActive.
                                    if(namespaceStatus != null && "Active".equalsIgnoreCase(namespaceStatus.optString("phase"))) {
                                        status = "Active";
                                     }
                                     else {
                                        status = "InActive";
                                     }
                                } 
                            } } catch(Exception e) {
                                e.printStackTrace();
                                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNamespaceDetails()::Error in iterating namespace details from kubectl response::Namespace array="+namespaceJArray+"::Index="+i);
                            }
                            
                            if(namespaceName != null && !namespaceName.isEmpty()){
                                // The Integer values widen to double here, so these columns print
                                // as 4.0 rather than 4.
                                Map<String, Integer> tempMap = namespacePhase.containsKey(namespaceName)? (Map)namespacePhase.get(namespaceName) : null;
                                double runningPods = -1, pendingPods = -1, succeededPods = -1, failedPods = -1, unknownPods = -1;
                                if (tempMap != null) {
                                    runningPods = tempMap.getOrDefault("running", -1);
                                    pendingPods = tempMap.getOrDefault("pending", -1);
                                    succeededPods = tempMap.getOrDefault("succeeded", -1);
                                    failedPods = tempMap.getOrDefault("failed", -1);
                                    unknownPods =	tempMap.getOrDefault("unknown", -1);
                                }
                                double podsCount = nsDetailsPodsMetrics.getOrDefault(namespaceName, new HashMap<String, Integer>()).getOrDefault("PodsCount", -1);
                                double podsReadyCount = nsDetailsPodsMetrics.getOrDefault(namespaceName, new HashMap<String, Integer>()).getOrDefault("PodsReadyCount", -1);
                                // Example: 3 ready of 4 pods gives 75.0; with no pods counted the
                                // value is -1.
                                double podsReadyPercent = calculateUsagePercentage(podsReadyCount,podsCount);
                                output.append(namespaceName).append("\t").append("|").append(namespaceUuid).append("\t").append("|").append(createdTime).append("\t").append("|");
                                output.append(status).append("\t").append("|").append(resourceVersion).append("\t").append("|").append(runningPods).append("\t").append("|");
                                output.append(pendingPods).append("\t").append("|").append(succeededPods).append("\t").append("|").append(failedPods).append("\t").append("|").append(unknownPods).append("\t").append("|");
                                // Restart and OOMKilled totals print as integers, with -1 for a
                                // namespace that had no pods.
                                output.append(nsDetailsPodsMetrics.getOrDefault(namespaceName, new HashMap<String, Integer>()).getOrDefault("PodsRestartingContainersCount", -1)).append("\t").append("|");
                                output.append(nsDetailsPodsMetrics.getOrDefault(namespaceName, new HashMap<String, Integer>()).getOrDefault("PodsOOMKilledContainersCount", -1)).append("\t").append("|");
                                output.append(podsCount).append("\t").append("|").append(podsReadyPercent).append("\n");
                            }
                        }
                    } else {
                        AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNamespaceDetails()::Namespace list is empty or null");
                    }
                } else {
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNamespaceDetails()::No response data found for kubectl command get namespaces -o json");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID +
                    "::getNamespaceDetails()::Error in parsing namespace details from kubectl response::Response=" + commandResponse.get("version -o json")
                    + "::Error - " + e.getMessage());
        }
        output.append("<--table Namespace Details ends-->").append("\n");
    }

    /**
     * Writes the pod table from the kubectl pods reply. As side effects it fills usedPodsCount,
     * the per-node pod counts, containerResponse and the per-namespace metrics. Resource columns
     * come from two sources: the request and limit percentages from describe nodes, and the
     * millicore, MiB and usage values in podCPUMemoryUsageMap. A row is written whenever the name
     * was read, even if parsing stopped partway, with N.D or -1 in unread fields.
     */
    private void getPodsDetails() {
        try {
            output.append("<--table Pods Details starts-->").append("\n");
            output.append("PodsName").append("\t").append("|").append("PodsUuid").append("\t").append("|");
            output.append("PodsNamespace").append("\t").append("|").append("PodsCreatedTime").append("\t").append("|");
            output.append("PodsApp").append("\t").append("|").append("PodsType").append("\t").append("|").append("PodsStatus").append("\t").append("|").append("PodsStartTime").append("\t").append("|");
            output.append("PodsNodeName").append("\t").append("|").append("ContainersCount").append("\t").append("|").append("PodsPVC").append("\t").append("|");
            output.append("PodsCPURequest").append("\t").append("|").append("PodsCPULimit").append("\t").append("|").append("PodsMemoryRequest").append("\t").append("|").append("PodsMemoryLimit").append("\t").append("|");
            output.append("PodsCreated").append("\t").append("|").append("PodsCreatedMemory").append("\t").append("|").append("PodsAge").append("\t").append("|").append("PodRestartCount");
            output.append("\t").append("|").append("PodCPULimitMillicore").append("\t").append("|").append("PodCPURequestMillicore").append("\t").append("|").append("PodMemoryLimitMiB").append("\t").append("|").append("PodMemoryRequestMiB").append("\t").append("|").append("PodCPUUsed").append("\t").append("|").append("PodMemoryUsed").append("\t").append("|");
            output.append("PodCPUUsage").append("\t").append("|").append("PodMemoryUsage");
            output.append("\n");
            if (commandResponse.containsKey("get pods -o json --all-namespaces")) {
                JSONObject jsonObj = commandResponse.get("get pods -o json --all-namespaces");

                if (jsonObj != null) {
                    JSONArray ja_items = jsonObj.optJSONArray("items");
                    // With no items array, usedPodsCount is -1 and the loop does not run.
                    usedPodsCount = ja_items != null ? ja_items.length() : -1;
                    for (int i = 0; i < usedPodsCount; i++) {
                        String podName = null, podUuid = "N.D", podApp = "N.D", podNamespace = "N.D", podType = "N.D", podCreatedTime = "N.D", podStatus = "N.D", podStartTime = "N.D", podNodeName = "N.D";
                        int podContainersCount = -1, podRestartCount = -1;
                        String podPVC = "N.D", podCreated = "N.D", podCreatedMemory = "N.D", podKey = "";
                        int podsCPURequest = -1, podsCPULimit = -1, podsMemoryRequest = -1, podsMemoryLimit = -1;
                        long podsAge = -1;
                        try {
                            JSONObject jo_items = ja_items.optJSONObject(i);

                            if (jo_items != null) {
                                podApp = "N.D";
                                JSONObject jo_metadata = jo_items.optJSONObject("metadata");

                                if (jo_metadata != null) {
                                    podNamespace = jo_metadata.optString("namespace","N.D");
                                    JSONObject jo_status = jo_items.optJSONObject("status");
                                    JSONObject jo_spec = jo_items.optJSONObject("spec");
                                    podName = jo_metadata.optString("name","N.D");
                                    // Runs before the remaining fields are read, so a pod is
                                    // counted for its namespace even if later parsing throws.
                                    getNamespaceDetailsDeprecatedMetrics(jo_items,podNamespace, podName);
                                    podUuid = jo_metadata.optString("uid","N.D");
                                    podCreatedTime = CloudUtility.dateFormat(jo_metadata.optString("creationTimestamp","N.D"),monitorType,resourceID,"Azure");
                                    if(jo_metadata.has("labels")) {
                                        // The app label wins over k8s-app; without either, the
                                        // column stays N.D.
                                        JSONObject jo_app = jo_metadata.optJSONObject("labels");
                                        if(jo_app != null && jo_app.has("app")) {
                                        	podApp = jo_app.optString("app","N.D");
                                        } else if(jo_app != null && jo_app.has("k8s-app")){
                                        	podApp = jo_app.optString("k8s-app","N.D");
                                        }
                                    }
                                    if(jo_metadata.has("ownerReferences")) {
                                        JSONArray ja_type = jo_metadata.optJSONArray("ownerReferences");
                                        // Only the first owner reference's kind is used as the pod
                                        // type.
                                        if(ja_type.length() > 0) {
                                            JSONObject jo_type = ja_type.optJSONObject(0);
                                            podType = jo_type != null ? jo_type.optString("kind","N.D") : "N.D";
                                        }
                                    }
                                    podStatus = jo_status != null ? jo_status.optString("phase","N.D") : "N.D";
                                    podStartTime = jo_status != null ? CloudUtility.dateFormat(jo_status.optString("startTime","N.D"),monitorType,resourceID,"Azure") : "N.D";
                                    podsAge = AzureResourcesUtil.calculateAge(podStartTime, resourceID);
                                    podNodeName = jo_spec != null ? jo_spec.optString("nodeName","N.D") : "N.D";
                                    // The comparison ignores case, so kube-system pods are counted
                                    // in ksPodsCount under the pod's node name.
                                    if ("Kube-System".equalsIgnoreCase(jo_metadata.optString("namespace"))) {
                                        if (ksPodsCount.containsKey(podNodeName)) {
                                            int temp = ksPodsCount.get(podNodeName);
                                            ksPodsCount.put(podNodeName, temp + 1);
                                        } else {
                                            ksPodsCount.put(podNodeName, 1);
                                        }
                                    } else {
                                        if (nksPodsCount.containsKey(podNodeName)) {
                                            int temp = nksPodsCount.get(podNodeName);
                                            nksPodsCount.put(podNodeName, temp + 1);
                                        } else {
                                            nksPodsCount.put(podNodeName, 1);
                                        }
                                    }

                                    if(jo_status != null && jo_status.has("containerStatuses")) {
                                        JSONArray ja_containerStatus = jo_status.optJSONArray("containerStatuses");
                                        podContainersCount = ja_containerStatus != null ? ja_containerStatus.length() : 0;
                                        if(ja_containerStatus != null) {
                                            for(int csIndex=0 ;csIndex<ja_containerStatus.length(); csIndex++ ) {
                                                JSONObject jo_containerStatus = ja_containerStatus.optJSONObject(csIndex);
                                                if(jo_containerStatus != null) {
                                                    // Stays -1 when no container status object is
                                                    // present; otherwise it starts at 0 and adds each
                                                    // container's restartCount. Example: restarts 2 and
                                                    // 1 give 3.
                                                    if(podRestartCount == -1) {
                                                        podRestartCount = 0;
                                                    }
                                                    podRestartCount += jo_containerStatus.optInt("restartCount");
                                                }
                                            }
                                        }
                                        containerResponse.put(jo_metadata.optString("name"), ja_containerStatus);
                                    } else if(jo_spec.has("containers")) {
                                        JSONArray ja_containers = jo_spec.optJSONArray("containers");
                                        podContainersCount = ja_containers != null ? ja_containers.length() : 0;
                                    }
                                    JSONArray ja_volume = jo_spec.optJSONArray("volumes");
                                    if (ja_volume != null) {
                                        for (int j = 0; j < ja_volume.length(); j++) {
                                            try {
                                                JSONObject jo_volume = ja_volume.optJSONObject(j);
                                                if (jo_volume != null && jo_volume.has("persistentVolumeClaim")) {
                                                    JSONObject jo_pvc = jo_volume.optJSONObject("persistentVolumeClaim");
                                                    // Only the first volume backed by a claim is shown.
                                                    podPVC = jo_pvc != null ? jo_pvc.optString("claimName","N.D") : podPVC;
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPodsDetails()::Error in getting PVC details of pod::volume data="+ja_volume+"::Index="+j);
                                            }
                                        }
                                    }
                                    podKey = podNamespace + "/"+podName;
                                    // Example: stored percentages [5, 10, 3, 6] give CPU request
                                    // 5, CPU limit 10, memory request 3 and memory limit 6.
                                    int[] podCpuMemory = getPodsMemoryDetails(podKey);
                                    podsCPURequest = podCpuMemory[0];
                                    podsCPULimit = podCpuMemory[1];
                                    podsMemoryRequest = podCpuMemory[2];
                                    podsMemoryLimit = podCpuMemory[3];

                                    // Pods matching an entry of CloudConstants.defaultPods are
                                    // marked Default; all others are marked Client and User.
                                    if (podsType(podName, podApp)) {
                                        podCreated = "Default";
                                        podCreatedMemory = "Default";
                                    } else {
                                        podCreated = "Client";
                                        podCreatedMemory = "User";
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPodsDetails()::Error in iterating and parsing data of pods from kubectl response::Pod items="+ja_items+"::Index="+i);
                        }
                        if(podName != null && !podName.isEmpty()){
                        	// Rebuilt when an exception came before podKey was set, so the usage
                        	// lookups still use "namespace/pod".
                        	podKey = StringUtils.isNotBlank(podKey) ? podKey : podNamespace + "/"+podName;
                        	output.append(podName).append("\t").append("|").append(podUuid).append("\t").append("|");
	                        output.append(podNamespace).append("\t").append("|").append(podCreatedTime).append("\t").append("|");
	                        output.append(podApp).append("\t").append("|").append(podType).append("\t").append("|").append(podStatus).append("\t").append("|").append(podStartTime).append("\t").append("|");
	                        output.append(podNodeName).append("\t").append("|").append(podContainersCount).append("\t").append("|").append(podPVC).append("\t").append("|");
	                        output.append(podsCPURequest).append("\t").append("|").append(podsCPULimit).append("\t").append("|").append(podsMemoryRequest).append("\t").append("|").append(podsMemoryLimit).append("\t").append("|");
	                        output.append(podCreated).append("\t").append("|").append(podCreatedMemory).append("\t").append("|").append(podsAge).append("\t").append("|");
	                        output.append(podRestartCount).append("\t").append("|");
                        	output.append(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<String, Double>()).getOrDefault("PodCPULimitMillicore", -1D)).append("\t").append("|");
                        	output.append(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<String, Double>()).getOrDefault("PodCPURequestMillicore", -1D)).append("\t").append("|");
                        	output.append(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<String, Double>()).getOrDefault("PodMemoryLimitMiB", -1D)).append("\t").append("|");
                        	output.append(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<String, Double>()).getOrDefault("PodMemoryRequestMiB", -1D)).append("\t").append("|");
                        	output.append(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<String, Double>()).getOrDefault("PodCPUUsed", -1D)).append("\t").append("|");
                        	output.append(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<String, Double>()).getOrDefault("PodMemoryUsed", -1D)).append("\t").append("|");
                        	// The derived percentages use the mode chosen once per class load.
                        	Map<String, Double> cpuAndMemoryUsage = getDerivedCPUAndMemoryUsage(podKey);
                        	output.append(cpuAndMemoryUsage.getOrDefault("PodCPUUsage", -1D)).append("\t");
                        	output.append("|").append(cpuAndMemoryUsage.getOrDefault("PodMemoryUsage", -1D));
	                        output.append("\n");
                        }
                    }
                } else {
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPodsDetails()::No response data found for kubectl command get pods -o json --all-namespaces");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID +
                    "::getPodsDetails()::Error in parsing data of pods from kubectl data::Response=" + commandResponse.get("get pods -o json --all-namespaces")
                    + "::Error - " + e.getMessage());
        }
        output.append("<--table Pods Details ends-->").append("\n");
    }
    
    /**
     * Writes the node table from the kubectl nodes reply, after resetting the node counters and
     * cluster allocation sums. For each node it reads metadata and status and counts master or
     * worker from the labels. It adds allocatable pod slots to totalPodsCount, evaluates
     * conditions and applies the node threshold, and adds request percentages to the cluster sums.
     * Finally it fetches node usage from Azure Monitor filtered by node name. The row is written
     * when the name was read, even if a later step threw.
     */
    private void getNodeDetails() {
        try {
            output.append("<--table Node Details starts-->").append("\n");
            output.append("NodeName").append("\t").append("|").append("NodeOSImage").append("\t").append("|").append("NodeOS").append("\t").append("|");
            output.append("NodeArchitecture").append("\t").append("|").append("NodeType").append("\t").append("|");
            output.append("NodeKubeletVersion").append("\t").append("|").append("NodeCreatedTime").append("\t").append("|").append("NodeCondition").append("\t").append("|").append("KSPodsCount").append("\t").append("|");
            output.append("NKSPodsCount").append("\t").append("|").append("NodesPodsCount").append("\t").append("|").append("NodeMaxPods").append("\t").append("|").append("ImageCount").append("\t").append("|");
            output.append("NodeEphemeralStorage").append("\t").append("|").append("NodeCPUUsage").append("\t").append("|").append("NodeCPUUsagePercent").append("\t").append("|").append("NodeDiskUsage").append("\t").append("|").append("NodeDiskUsagePercent").append("\t").append("|").append("NodeMemoryRSS").append("\t").append("|");
            output.append("NodeMemoryRSSPercent").append("\t").append("|").append("NodeMemoryWorkingSet").append("\t").append("|").append("NodeMemoryWorkingSetPercent").append("\t").append("|");
            output.append("NodeNetworkInUsage").append("\t").append("|").append("NodeNetworkOutUsage").append("\t").append("|").append("custom_row_availability").append("\n");
            masterNodeCount = 0;
            workerNodeCount = 0;
            clusterCPUAlloc = -1;
            clusterMemoryAlloc = -1;
            if (commandResponse.containsKey("get nodes -o json")) {
                JSONObject jsonObj = commandResponse.get("get nodes -o json");

                if (jsonObj != null) {
                    JSONArray ja_items = jsonObj.optJSONArray("items");

                    if (ja_items != null) {
                        for (int i = 0; i < ja_items.length(); i++) {
                        	nodeCpuUsage = -1;
                            nodeDiskUsage = -1;
                            nodeMemoryRSSUsage = -1;
                            nodeMemoryWSUsage = -1;
                            nodeCpuUsagePercent = -1;
                            nodeDiskUsagePercent = -1;
                            nodeMemoryRSSUsagePercent = -1;
                            nodeMemoryWSUsagePercent = -1;
                            nodeNetworkIn = -1;
                            nodeNetworkOut = -1;
                            String nodeName = null, nodeCreatedTime = "N.D", nodeOSImage = "N.D", nodeOS = "N.D",
                                    nodeArchitecture = "N.D", nodeKubeletVersion = "N.D", nodeType = "N.D";
                            String nodeInstanceID = "N.D";
                            int imageCount = -1, kSPodsCount = -1, nKSPodsCount = -1, nodesPodsCount = -1;
                            String nodeMaxPods = "N.D";
                            double nodeEphemeralStorage = -1;
                            String customRowAvailability = "N.D";
                            String nodeCondition = "N.D";
                            try {
                                // Reset per node, so a failed lookup does not reuse the previous
                                // node's id.
                                nodeResourceId = 0;
                                JSONObject jo_items = ja_items.optJSONObject(i);

                                if (jo_items != null) {
                                    JSONObject jo_metadata = jo_items.optJSONObject("metadata");
                                    JSONObject jo_status = jo_items.optJSONObject("status");
                                    if (jo_metadata != null && jo_status != null) {
                                        nodeName = jo_metadata.optString("name","N.D");
                                        // The node's own monitor resource is looked up by the name
                                        // "Node Details_<node>_<cluster resource id>". Without it
                                        // nodeResourceId stays 0, and the critical or warning
                                        // threshold call is not made.
                                        String nodeResId = DBUtil.getResourceIdForResourceName("Node Details" + "_" + nodeName +"_"+ resourceID);
                                        if (nodeResId != null) {
                                            nodeResourceId = Integer.parseInt(nodeResId);
                                        }
                                        nodeCreatedTime = CloudUtility.dateFormat(jo_metadata.optString("creationTimestamp","N.D"),monitorType,resourceID,"Azure");
                                        JSONObject jo_nodeInfo = jo_status.optJSONObject("nodeInfo");
                                        if(jo_nodeInfo != null){
                                            nodeOSImage = jo_nodeInfo.optString("osImage","N.D");
                                            nodeOS = jo_nodeInfo.optString("operatingSystem","N.D");
                                            nodeArchitecture = jo_nodeInfo.optString("architecture","N.D");
                                            nodeKubeletVersion = jo_nodeInfo.optString("kubeletVersion","N.D");
                                        }
                                        JSONObject jo_label = jo_metadata.optJSONObject("labels");
                                        if (jo_label != null) {
                                            // A node is Master only when it carries that label. A
                                            // node with no labels object is counted as neither
                                            // master nor worker.
                                            if (jo_label.has("node-role.kubernetes.io/master")) {
                                                nodeType = "Master";
                                                masterNodeCount++;
                                            } else {
                                                nodeType = "Worker";
                                                workerNodeCount++;
                                            }
                                            if(jo_items.has("spec")) {
                                            	JSONObject spec = jo_items.optJSONObject("spec");
                                            	String providerID = spec != null ?spec.optString("providerID"):null;
                                            	nodeInstanceID = !StringUtils.isBlank(providerID)?providerID.substring(providerID.lastIndexOf('/')+1):nodeInstanceID;
                                            }
                                        }


                                        JSONArray jo_images = jo_status.optJSONArray("images");
                                        // A missing images array gives 0 images, not -1.
                                        imageCount = jo_images != null ? jo_images.length() : 0;


                                        if (ksPodsCount.get(nodeName) != null)
                                            kSPodsCount = ksPodsCount.get(nodeName);
                                        if (nksPodsCount.get(nodeName) != null)
                                            nKSPodsCount = nksPodsCount.get(nodeName);

                                        // Example: 5 kube-system and 7 other pods give 12. A node
                                        // with no pods of either kind gives 0, while the two count
                                        // columns stay -1.
                                        nodesPodsCount = (kSPodsCount == -1 ? 0 : kSPodsCount) + (nKSPodsCount == -1 ? 0 : nKSPodsCount);


                                        JSONObject jo_allocatable = jo_status.optJSONObject("allocatable");
                                        if(jo_allocatable != null) {
                                            // A missing pods value makes parseInt throw, which
                                            // skips the rest of this node's parsing; the row is
                                            // still written.
                                            totalPodsCount += Integer.parseInt(jo_allocatable.optString("pods"));
                                            nodeMaxPods = jo_allocatable.optString("pods");
                                            long memoryInByte = CloudUtility.convertingToByte(jo_allocatable.optString("memory"),monitorType,resourceID,"Azure");
                                            if(jo_allocatable.has("ephemeral-storage")) {
                                                memoryInByte = CloudUtility.convertingToByte(jo_allocatable.optString("ephemeral-storage"),monitorType,resourceID,"Azure");
                                                nodeEphemeralStorage = CloudUtility.memoryConvertion(3, memoryInByte, monitorType, resourceID, "Azure");
                                            }
                                        }
                                        JSONArray ja_conditions = jo_status.optJSONArray("conditions");
                                        if(ja_conditions != null){
                                            // A fresh joiner and cleared flags per node keep one
                                            // node's condition messages out of the next.
                                            nodeCustomRC = new StringJoiner(",");
                                            nodeRowCritical = false;
                                            nodeRowWarning = false;
                                            String[] nodeConditionsArr = appendNodeConditions(ja_conditions);
                                            // appendNodeConditions returns two elements: row
                                            // availability for custom_row_availability and the
                                            // message text for the condition column.
                                            if(nodeConditionsArr.length == 2){
                                                customRowAvailability = nodeConditionsArr[0];
                                                nodeCondition = nodeConditionsArr[1];
                                            }
                                        }
                                        
                                        // Adds this node's request percentages to the cluster sums
                                        // before the usage request.
                                        appendNodeMemoryDetails(nodeName);
                                        StringBuilder usage = new StringBuilder();
                                        usage.append(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZUREKUBERNETESSERVICE, "AzureKubernetesService", 
                                                "NodeDetailsAvailableInAM", true, "##NodeName##", nodeName));
                                        // Sets the node usage fields that the row below reads.
                                        if (!StringUtils.isBlank(usage)) {
                                            parseAzureMonitorAPIResponse(usage.toString());
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNodeDetails()::Error in iterating and parsing node data from kubectl data::Node items="+ja_items+"::Index="+i);
                            }
                            if(nodeName != null && !nodeName.isEmpty()){
                            	output.append(nodeName).append("\t").append("|").append(nodeOSImage).append("\t").append("|");
	                            output.append(nodeOS).append("\t").append("|").append(nodeArchitecture).append("\t").append("|");
	                            output.append(nodeType).append("\t").append("|");
	                            output.append(nodeKubeletVersion).append("\t").append("|").append(nodeCreatedTime).append("\t").append("|").append(nodeCondition).append("\t").append("|").append(kSPodsCount).append("\t").append("|");
	                            output.append(nKSPodsCount).append("\t").append("|").append(nodesPodsCount).append("\t").append("|").append(nodeMaxPods).append("\t").append("|").append(imageCount).append("\t").append("|");
	                            output.append(nodeEphemeralStorage).append("\t").append("|").append(nodeCpuUsage).append("\t").append("|").append(nodeCpuUsagePercent).append("\t").append("|");
	                            output.append(nodeDiskUsage).append("\t").append("|").append(nodeDiskUsagePercent).append("\t").append("|");
	                            output.append(nodeMemoryRSSUsage).append("\t");
	                            output.append("|").append(nodeMemoryRSSUsagePercent).append("\t").append("|").append(nodeMemoryWSUsage).append("\t").append("|").append(nodeMemoryWSUsagePercent).append("\t");
	                            output.append("|").append(nodeNetworkIn).append("\t").append("|").append(nodeNetworkOut).append("\t").append("|").append(customRowAvailability);
	                            output.append("\n");
                            }
                        }
                    } else {
                        AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNodeDetails()::Node list is empty or null");
                    }
                } else {
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNodeDetails()::No response data found for kubectl command get nodes -o json");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID +
                    "::getNodeDetails()::Error in parsing node data from kubectl response::Response=" + commandResponse.get("get nodes -o json")
                    + "::Error - " + e.getMessage());
        }
        output.append("<--table Node Details ends-->").append("\n");
    }
    
    /**
     * Splits one space-normalised describe line. A row of 10 or 11 tokens is a pod row and goes to
     * getPodMemoryDetails. Otherwise every token shaped like "(12%)" is added to the current
     * node's nodeMemoryValue.
     */
    private void getAllocatedResourceDetail(String nodeValue) {
        try {
            String[] nodeArrayValue = nodeValue.split(" ");
            if (nodeArrayValue.length == 11 || nodeArrayValue.length == 10) {
                getPodMemoryDetails(nodeArrayValue);
            } else {
                for (int i = 0; i < nodeArrayValue.length; i++) {
                    try {
                        // Example: "(12%)" has its brackets and percent sign removed and is stored
                        // as 12.
                        if (nodeArrayValue[i].contains("(") && nodeArrayValue[i].contains("%") && nodeArrayValue[i].contains(")")) {
                            String nodePercentage = nodeArrayValue[i];
                            nodePercentage = nodePercentage.replace("(","");
                            nodePercentage = nodePercentage.replace("%","");
                            nodePercentage = nodePercentage.replace(")","");
                            nodeMemoryValue.add(Integer.parseInt(nodePercentage));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getAllocatedResourceDetail()::Error in parsing node percentage from array::Error - " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getAllocatedResourceDetail()::Error in parsing allocated resource details of node::Error - " + e.getMessage());
        }
    }
    
    /**
     * Reads a pod row. Tokens 0 and 1 form the "namespace/pod" key, and every "(n%)" token goes to
     * podsMemory in order. Tokens 2, 4, 6 and 8 are the CPU request, CPU limit, memory request and
     * memory limit, converted to millicores and MiB. Example: "default web-1 100m (5%) 200m (10%)
     * 128Mi (3%) 256Mi (6%) 2d" stores [5, 10, 3, 6] and 100, 200, 128, 256. Existing map entries
     * are extended, not replaced.
     */
    private void getPodMemoryDetails(String[] pods) {
        try {
            String podsName = pods[0] + "/" + pods[1];
            ArrayList<Integer> al = new ArrayList<>();

            for (int i = 0; i < pods.length; i++) {
                try {
                    if (pods[i].contains("(") && pods[i].contains("%") && pods[i].contains(")")) {
                        String podsPercentage = pods[i];
                        podsPercentage = podsPercentage.replace("(","");
                        podsPercentage = podsPercentage.replace("%","");
                        podsPercentage = podsPercentage.replace(")","");
                        al.add(Integer.parseInt(podsPercentage));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPodMemoryDetails()::Error in getting pods percentage values from array::Error - " + e.getMessage());
                }
            }
            podsMemory.put(podsName, al);
            Map<String, Double> cpuAndMemoryLimit = podCPUMemoryUsageMap.getOrDefault(podsName, new HashMap<>());
            cpuAndMemoryLimit.put("PodCPURequestMillicore", convertResourceValue(pods[2],"CPU"));
            cpuAndMemoryLimit.put("PodCPULimitMillicore", convertResourceValue(pods[4],"CPU"));
            cpuAndMemoryLimit.put("PodMemoryRequestMiB", convertResourceValue(pods[6],"MEMORY"));
            cpuAndMemoryLimit.put("PodMemoryLimitMiB", convertResourceValue(pods[8],"MEMORY"));
            podCPUMemoryUsageMap.put(podsName, cpuAndMemoryLimit);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPodMemoryDetails()::Error in parsing pod memory details::Error - " + e.getMessage());
        }
    }

    /**
     * Method returns pod memory details
     *
     * @param podsValue
     * @return
     */
    private int[] getPodsMemoryDetails(String podsValue) {
        // Copies the stored percentages into the four slots in order; slots without a value stay
        // -1. A list longer than four throws on the fifth item, and the catch returns the four
        // already filled.
        int[] podCpuMemory = new int[4]; //0- cpuRequest, 1- cpuLimit, 2- memRequest, 3- memLimit
        podCpuMemory[0] = podCpuMemory[1] = podCpuMemory[2] = podCpuMemory[3] = -1;
        try {
            if (podsMemory.containsKey(podsValue)) {
                ArrayList<Integer> al = podsMemory.get(podsValue);
                Iterator<Integer> itr = al.iterator();
                int count = 0;
                while (itr.hasNext()) {
                    podCpuMemory[count++] = itr.next();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPodsMemoryDetails()::Error in iterating and setting pod CPU and memory details::Error - "+e.getMessage());
        }
        return podCpuMemory;
    }

    /**
     * True when some entry of CloudConstants.defaultPods has its key contained in the pod name and
     * its value equal, ignoring case, to the pod's app label.
     */
    private boolean podsType(String podsName, String podsApp) {
        boolean output = false;

        try {
            for (Map.Entry<String, String> m : CloudConstants.defaultPods.entrySet()) {
                if (podsName.contains(m.getKey()) && podsApp.equalsIgnoreCase(m.getValue())) {
                    output = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::podsType()::Error in checking pod type from default pods data::Error - "+e.getMessage());
        }
        return output;
    }
    
    /**
     * method returns according to Ready node condition
     *
     * @param ja_conditions - represents the node conditions
     * @return String[] - row availability ("1" or "0") and the node condition message
     */
    private String[] appendNodeConditions(JSONArray ja_conditions) {
        // Records each condition type's status and message, then decides row availability from
        // Ready. True gives "1" and checks the pressure conditions; anything else gives "0". With
        // a resource id and a critical or warning condition, a threshold is applied carrying the
        // joined messages. Otherwise the other applyThreshold call without a message is made,
        // including for nodes that are not Ready. The second element holds the joined messages, or
        // "" when none.
        String[] nodeConditionsArr = {"", ""};
        try {
            AMThresholdApplier applyThreshold = new AMThresholdApplier();
            //Node Condition
            nodeConditions = new HashMap<>();
            nodeConditionMessage = new HashMap<>();
            boolean nodeHealthUp = true;
            for (int i = 0; i < ja_conditions.length(); i++) {
                try {
                    JSONObject jo_conditions = ja_conditions.optJSONObject(i);
                    String type = jo_conditions.optString("type");
                    String status = jo_conditions.optString("status");
                    String nodeRCMessage = jo_conditions.optString("message");
                    nodeConditions.put(type, status);
                    nodeConditionMessage.put(type, nodeRCMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::appendNodeConditions()::Error in interating and setting node condition::Error - "+e.getMessage());
                }
            }

            // Pressure conditions are examined only for a Ready node; a node that is not Ready
            // gets an empty condition text.
            if ("True".equalsIgnoreCase(nodeConditions.get("Ready"))) {
                nodeConditionsArr[0] = "1";
                checkNodeConitions("am.aks.memoryPressure", "MemoryPressure");
                checkNodeConitions("am.aks.diskPressure", "DiskPressure");
                checkNodeConitions("am.aks.pidPressure", "PIDPressure");
                checkNodeConitions("am.aks.outOfDisk", "OutOfDisk");
                checkNodeConitions("am.aks.network", "NetworkUnavailable");
                // Example: MemoryPressure True with message "low memory" makes the condition
                // column read "low memory".
                if(nodeRowCritical || nodeRowWarning){
                    nodeConditionsArr[1] = nodeCustomRC.toString();
                }

                if (nodeResourceId > 0 && (nodeRowCritical || nodeRowWarning)) {
                    nodeHealthUp = false;
                    applyThreshold.applyThreshold(nodeResourceId, 63217, 1L, System.currentTimeMillis(), nodeCustomRC.toString());
                }
            } else {
                nodeConditionsArr[0] = "0";
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::appendNodeConditions()::Node condition is down");
            }

            if(nodeHealthUp){
                // Also reached with nodeResourceId 0 when the node's monitor resource was not
                // found.
                applyThreshold.applyThreshold(nodeResourceId, 63217, 5L, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::appendNodeConditions()::Error in checking node condition::Error - "+e.getMessage());
        }
        return nodeConditionsArr;
    }

    /**
     * Method to check for node conditions and append to custom row critical/warning message
     * @param dbKeyValue
     * @param hashMapKey
     */
    private void checkNodeConitions(String dbKeyValue, String hashMapKey) {
        // Checks one condition only when its server config flag is on and the node reports that
        // condition. True marks the row critical and adds its message every time. Unknown marks it
        // warning and adds its message only if no Unknown message was added before. Example:
        // MemoryPressure and DiskPressure both Unknown add just the MemoryPressure message.
        try{
            if (DBUtil.getServerConfigValueasBoolean(dbKeyValue) && nodeConditions.containsKey(hashMapKey)) {
                if ("True".equalsIgnoreCase(nodeConditions.get(hashMapKey))) {
                    nodeRowCritical = true;
                    nodeCustomRC.add(nodeConditionMessage.get(hashMapKey));

                } else if ("Unknown".equalsIgnoreCase(nodeConditions.get(hashMapKey))) {
                    if(!nodeRowWarning){
                        nodeCustomRC.add(nodeConditionMessage.get(hashMapKey));
                    }
                    nodeRowWarning = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::checkNodeConitions()::Error in processing node condition from hashmap::Error - "+e.getMessage());
        }
    }

    /**
     * Method to append node memory details
     * @param nodeName
     */
    private void appendNodeMemoryDetails(String nodeName) {
        // Adds the node's CPU request percentage (index 0) and memory request percentage (index 2)
        // to the cluster sums. A node without describe data adds nothing. Example: sums starting
        // at -1 with nodes at 12 and 20 percent CPU reach 31. A list shorter than three throws and
        // is logged.
        try{
            int cpuRequest = 0, memoryRequest = 0;
            if (nodeMemory.containsKey(nodeName)) {
                ArrayList<Integer> al = nodeMemory.get(nodeName);
                cpuRequest = al.get(0);
                memoryRequest = al.get(2);
                clusterCPUAlloc += cpuRequest;
                clusterMemoryAlloc += memoryRequest;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::appendNodeMemoryDetails::Error in NodesMemory details::Error - "+e.getMessage());
        }
    }
    
    /**
     * @param metricsList Response from Azure API
     */
    private void parseAzureMonitorAPIResponse(String metricsList) {
        // Reads "name=value" lines from a framework result and stores each value into the
        // node-pool or node usage field of that name; unknown names are ignored. A value of "-" or
        // blank becomes -1. Example: "NodeCPUUsagePercent=37.5" sets nodeCpuUsagePercent to 37.5.
        // A line ending in "=" splits into one element, so reading the value throws and the catch
        // skips it.
        String[] metricsSplit = metricsList.split("\n");
        for (String metric : metricsSplit) {
            try {
                if (!StringUtils.isBlank(metric) && metric.contains("=")) {
                    String[] split = metric.split("=");
                    String metricName = !StringUtils.isBlank(split[0]) ? split[0] : "";
                    String tempVal = !StringUtils.isBlank(split[1]) ? split[1] : "";
                    tempVal = StringUtils.isBlank(tempVal) || "-".equals(tempVal) ? "-1" : tempVal;
                    double metricValue = Double.parseDouble(tempVal);
                    switch (metricName) {
                        case "NPCPUUsage":
                            npCpuUsgaePercent = metricValue;
                            break;
                        case "NPDiskUsage":
                            npDiskUsgaePercent = metricValue;
                            break;
                        case "NPMemoryRss":
                            npMemoryRSSUsgaePercent = metricValue;
                            break;
                        case "NPMemoryWS":
                        	npMemoryWSUsgaePercent = metricValue;
                        	break;
                        case "NodeCPUUsage":
                           	nodeCpuUsage = metricValue;
                            break;
                        case "NodeDiskUsage":
                           	nodeDiskUsage = metricValue;
                            break;
                        case "NodeMemoryRSS":
                            nodeMemoryRSSUsage = metricValue;
                            break;
                        case "NodeMemoryWorkingSet":
                           	nodeMemoryWSUsage = metricValue;
                            break;
                        case "NodeCPUUsagePercent":
                        	nodeCpuUsagePercent = metricValue;
                            break;
                        case "NodeDiskUsagePercent":
                            nodeDiskUsagePercent = metricValue;
                            break;
                        case "NodeMemoryRSSPercent":
                            nodeMemoryRSSUsagePercent = metricValue;
                            break;
                        case "NodeMemoryWorkingSetPercent":
                            nodeMemoryWSUsagePercent = metricValue;
                            break;
                        case "NodeNetworkInUsage":
                        	nodeNetworkIn = metricValue;
                            break;
                        case "NodeNetworkOutUsage":
                        	nodeNetworkOut = metricValue;
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::parseAzureMonitorAPIResponse()::Exception occurs while parsing Azure Monitor's API Response::Error - "+e.getMessage());
            }
        }
    }
    
    /**
     * Parses namespace and cluster data API response
     * @param response
     */
    private void parseNamespaceAndClusterData(String response) {
        
        //To get cluster level metrics
        boolean running = false;
        // Walks value, then timeseries, then metadatavalues of a kube_pod_status_phase reply. A
        // namespace dimension switches to namespace mode and selects or creates that namespace's
        // map in namespacePhase. The phase dimension names the phase. Each series then goes to
        // getNamespaceAndClusterData with the current flags. isCluster is only ever cleared here,
        // so once a namespace dimension is seen, the rest of the reply is read per namespace.
        boolean pending = false;
        boolean succeeded = false;
        boolean failed = false;
        boolean unknown = false;
        boolean isCluster = true;
        try {
            JSONObject namespaceResponse = new JSONObject(response);
            if (namespaceResponse != null) {
                JSONArray namespaceValue = namespaceResponse.optJSONArray("value");
                if (namespaceValue != null) {
                    for (int i = 0; i < namespaceValue.length(); i++) {
                        try {
                            JSONObject value = (JSONObject) namespaceValue.get(i);
                            if (value != null) {
                                JSONArray namespaceTimeseries = value.optJSONArray("timeseries");
                                if (namespaceTimeseries != null) {
                                    for (int j = 0; j < namespaceTimeseries.length(); j++) {
                                        try {
                                            JSONObject timeseries = (JSONObject) namespaceTimeseries.get(j);
                                            String phaseName = null;
                                            Map<String, Integer> metaMap = new HashMap<>();
                                            if (timeseries != null) {
                                                JSONArray namespaceMetadata = timeseries.optJSONArray("metadatavalues");
                                                if (namespaceMetadata != null) {
                                                    for (int k = 0; k < namespaceMetadata.length(); k++) {
                                                        try {
                                                            JSONObject metadata = (JSONObject) namespaceMetadata.get(k);
                                                            if (metadata != null) {
                                                                JSONObject metadataName = (JSONObject) metadata.opt("name");
                                                                String metaName = metadataName != null ? metadataName.optString("value") : "";  
                                                                if (!StringUtils.isBlank(metaName) && "namespace".equalsIgnoreCase(metaName)) {
                                                                    isCluster = false;
                                                                    String namespaceName = metadata.optString("value");
                                                                    // Example: series for default/Running and then
                                                                    // default/Pending share one map, giving {running: n,
                                                                    // pending: m} under default.
                                                                    if(!namespacePhase.isEmpty()) {
                                                                        if(!StringUtils.isBlank(namespaceName) && namespacePhase.containsKey(namespaceName)) {
                                                                            metaMap = (Map<String, Integer>)namespacePhase.get(namespaceName);
                                                                        } else if(!StringUtils.isBlank(namespaceName)) {
                                                                            namespacePhase.put(namespaceName, metaMap);
                                                                        }
                                                                    } else {
                                                                        namespacePhase.put(namespaceName, metaMap);   
                                                                    }
                                                                } else if(!StringUtils.isBlank(metaName) && "phase".equalsIgnoreCase(metaName)) {
                                                                    phaseName = metadata.optString("value");
                                                                    // In cluster mode, a known phase makes exactly one
                                                                    // of the five flags true; an unlisted phase leaves
                                                                    // all false and updates no cluster count.
                                                                    if (isCluster) {
                                                                        phaseName = metadata.optString("value");
                                                                        running = "Running".equalsIgnoreCase(phaseName);
                                                                        pending = "Pending".equalsIgnoreCase(phaseName);
                                                                        succeeded = "Succeeded".equalsIgnoreCase(phaseName);
                                                                        failed = "Failed".equalsIgnoreCase(phaseName);
                                                                        unknown = "Unknown".equalsIgnoreCase(phaseName);
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::parseNamespaceAndClusterResponse()::Error parsing namespace metadata::Error - " + e.getMessage());
                                                        }
                                                    }
                                                }
                                            }
                                            // Called for every series, with whatever phase and
                                            // flags were read for it.
                                            getNamespaceAndClusterData(timeseries, metaMap,phaseName, isCluster, running, pending, succeeded, failed, unknown);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::parseNamespaceAndClusterResponse()::Error parsing namespace timeseries::Error - " + e.getMessage());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::parseNamespaceAndClusterResponse()::Error parsing namespace value::Error - " + e.getMessage());
                        }
                    }
                }
            }
        }  catch (JSONException e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::parseNamespaceAndClusterResponse()::Error parsing namespace response::Error - " + e.getMessage());
        }
        
    }

    /**
     * Fetches the relevant namespace and cluster data
     * @param timeseries 
     * @param metaMap
     * @param phaseName 
     * @param isCluster
     * @param running
     * @param pending
     * @param succeeded
     * @param failed
     * @param unknown
     */
    private void getNamespaceAndClusterData(JSONObject timeseries, Map<String, Integer> metaMap, String phaseName, boolean isCluster, boolean running, boolean pending, boolean succeeded, boolean failed, boolean unknown) {
        // Takes the most recent point that has an average, scanning from the end. Example:
        // averages [3, 4] followed by a point with no average yield 4; with none the value is -1.
        // optInt truncates a fractional average, so 2.7 becomes 2. Namespace mode stores the value
        // under the lower-cased phase in the shared map; cluster mode writes it to the clusterPod
        // field whose flag is true.
        try {
            JSONArray dataArray = timeseries.optJSONArray("data");
            int data = -1;
            String statistic = "average";
            for(int ctr = dataArray.length() - 1; ctr >= 0; --ctr) {
                JSONObject dataObj = (JSONObject) dataArray.get(ctr);
                if(dataObj != null && dataObj.has(statistic)) {
                    data = dataObj.optInt(statistic,-1);
                    break;
                }
            }
            // The namespace map is the same object held in namespacePhase, so this put updates
            // that map directly.
            if (!isCluster && dataArray != null) {   //Namespace
               metaMap.put(phaseName.toLowerCase(), data);
            } else if (isCluster && dataArray != null){ //cluster
                clusterPodRunning = running ? data : clusterPodRunning;
                clusterPodPending = pending ? data : clusterPodPending;
                clusterPodSucceeded = succeeded ? data : clusterPodSucceeded;
                clusterPodFailed = failed ? data : clusterPodFailed;
                clusterPodUnknown = unknown ? data : clusterPodUnknown;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNamespaceAndClusterData()::::Exception occurred while parsing response::Error - " + e.getMessage());
        }
    }
    
    /**
     * Joins the collected error messages
     * @return errorMessage
     */
    private String getErrorMessage() {
        // Joins all collected messages with "<br>"; an empty set gives "".
        String errorMessage = "";
        if (errorMessages != null && !errorMessages.isEmpty()) {
            errorMessage = String.join("<br>", errorMessages);
        }

        return errorMessage;
    }
    
    
    /**
     * Lists every framework group name except the requested one, removing by fixed index. The
     * order of FRAMEWORKGROUPNAMES must therefore match these cases. An unknown group name removes
     * nothing, and all names are returned.
     */
    private String getNotSupportedGroupNames(String groupName) {
        List<String> notSupportedGroupNamesList = new ArrayList<>(AzureResourcesConstants.FRAMEWORKGROUPNAMES);
        try {
            switch (groupName) {
                case "ClustersLevelMetrics":
                    notSupportedGroupNamesList.remove(0);
                    break;
                case "ClustersComponentLevelMetrics":
                    notSupportedGroupNamesList.remove(1);
                    break;
                case "ClustersAutoscalerMetrics":
                    notSupportedGroupNamesList.remove(2);
                    break;
                case "NodePoolDetails":
                    notSupportedGroupNamesList.remove(3);
                    break;
                case "NodeDetailsAvailableInAM":
                    notSupportedGroupNamesList.remove(4);
                    break;
                case "ClusterAMNodesReadyCount":
                    notSupportedGroupNamesList.remove(5);
                    break;
                case "ClusterAMNodesNotReadyCount":
                    notSupportedGroupNamesList.remove(6);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getNotSupportedGroupNames()::Error occurred while getting not supported group ids::Error - " + e.getMessage());
        }
        return String.join(",", notSupportedGroupNamesList);
    }
    
    /**
     * Extracts Pod metrics from a Pod object and updates the namespace-level metrics
     * @param pod The Pod object from which metrics will be calculated ex: pod= {"metadata":{"name":"metrics-server-85c4b59d7d-88pdn",...},"spec":{],"status":{"conditions":[],"containerStatuses":[{},{}],...}}
     * @param namespace The Namespace to which the pod belongs
     * @param podName The name of the pod
     */
    private void getNamespaceDetailsDeprecatedMetrics(JSONObject pod, String namespace, String podName) {
		// Counts per namespace: total pods, pods whose containers are all ready, summed container
		// restarts, and containers whose terminated reason is OOMKilled. The values are read
		// through JsonPath from status.containerStatuses. A pod without container statuses
		// increases only PodsCount. Example: a pod with three containers, two ready, restarts 1
		// and 2, adds 1 to PodsCount, 3 to restarts and nothing to PodsReadyCount.
		try {
			if (Objects.isNull(pod)) {
				AMLog.logCloudMonitorInfo("Azure::AzureKubernetesService::ResID::" + resourceID
						+ "::getNamespaceDetailsDeprecatedMetrics()::Pod details is null::Pod Name - " + podName
						+ "::Namespace - " + namespace);
				return;
			}

			List<Map<String, Object>> containerStatuses = new ArrayList<Map<String, Object>>();
			try {
				// A read failure is logged and leaves the list empty, so only PodsCount changes
				// for this pod.
				containerStatuses = JsonPath.read(pod.toString(), "$.status.containerStatuses[*]");
			} catch (Exception e) {
				AMLog.logCloudMonitorInfo("Azure::AzureKubernetesService::ResID::" + resourceID
						+ "::getNamespaceDetailsDeprecatedMetrics()::Error reading Container Status response::Pod Name - "
						+ podName + "::Namespace - " + namespace + "::Error - " + e.getMessage());
			}
			
			// The namespace's existing map is updated in place and then put back, so counts add up
			// over all pods of the namespace.
			Map<String, Integer> metrics = nsDetailsPodsMetrics.getOrDefault(namespace, new HashMap<>());
		    int podsCount = metrics.getOrDefault("PodsCount", 0) + 1; //Check and update the Total Pods Count
			metrics.put("PodsCount", podsCount);

			if (containerStatuses.isEmpty()) {
				nsDetailsPodsMetrics.put(namespace, metrics);
				return;
			}

			// Extract the container status metrics
			int readyContainers = 0;
			int totalContainers = containerStatuses.size();
			int restarts = 0;
			int oomKilled = 0;
			for (Map<String, Object> status : containerStatuses) {
				try {
					// Increase the restart count by restartCount field
					Integer restartCount = (Integer) status.get("restartCount");
					restarts += (Objects.isNull(restartCount) ? 0 : restartCount);

					// Check if the container is ready
					Boolean ready = (Boolean) status.get("ready");
					if (Objects.nonNull(ready) && ready) {
						readyContainers++;
					}

					// Increment OOMKilledContainersCount if the termination reason is OOMKilled
					Object terminatedReason = AzureResourcesUtil.getValueFromJSONPath(status,
							"$.state.terminated.reason");
					// Concatenating with "" turns a missing reason into the text "null", which
					// does not match OOMKilled.
					if ("OOMKilled".equalsIgnoreCase("" + terminatedReason)) {
						oomKilled++;
					}
				} catch (Exception e) {
					AMLog.logCloudMonitorDebug(
							"Azure::AzureKubernetesService::ResID::" + resourceID
									+ "::getNamespaceDetailsDeprecatedMetrics()::Error processing container status::Pod Name - "
									+ podName + "::Namespace - " + namespace + "::Error - " + e.getMessage());
				}
			}

			// Update the metrics for the namespace
			int containerRestarts = metrics.getOrDefault("PodsRestartingContainersCount", 0) + restarts;
			metrics.put("PodsRestartingContainersCount", containerRestarts);
            int oomKilledContainers = metrics.getOrDefault("PodsOOMKilledContainersCount", 0) + oomKilled;
			metrics.put("PodsOOMKilledContainersCount", oomKilledContainers);
			int podsReadyCount = metrics.getOrDefault("PodsReadyCount", 0);
			// Example: 2 of 3 containers ready does not count the pod as ready; 3 of 3 does.
			podsReadyCount = (readyContainers == totalContainers) ? podsReadyCount + 1 : podsReadyCount;
			metrics.put("PodsReadyCount", podsReadyCount);

			nsDetailsPodsMetrics.put(namespace, metrics);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID
					+ "::getNamespaceDetailsDeprecatedMetrics()::Error processing namespace metrics for pod::Pod Name - "
					+ podName + "::Namespace - " + namespace + "::Error - " + e.getMessage());
		}
	}
    
    private void getPodUsageDetails(String result) {
    	try {
    		if (StringUtils.isNotBlank(result)) {
                String[] lines = result.split("\n");                
                for (int i = 1; i < lines.length; i++) {
                    try {
                        String line = lines[i].trim();
                        String[] parts = line.split("\\s+");                                
                        if (parts.length >= 4) {
                            String namespace = parts[0];
                            String name = parts[1];
                            String cpuValue = parts[2];
                            String memoryValue = parts[3];
                            double cpuData = convertResourceValue(cpuValue,"CPU");
                			double memoryData = convertResourceValue(memoryValue,"MEMORY");     
                			String key = namespace + "/" + name;
                			Map<String, Double> metrics = podCPUMemoryUsageMap.getOrDefault(key, new HashMap<>());
                			metrics.put("PodCPUUsed", cpuData);
                            metrics.put("PodMemoryUsed", memoryData);
                            podCPUMemoryUsageMap.put(key,metrics);
                        } else {
                            AMLog.logCloudMonitorInfo( "Azure::AzureKubernetesService::ResID::" + resourceID + "::getPodUsageDetails()::Skipping line " + i + " on top due to insufficient parts for deriving CPU and Memory Usage: " + line);
                        }
                    } catch (Exception e) {
                    	AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPodUsageDetails()::Error processing line " + i + " on deriving CPU and Memory Usage::Error - " + e.getMessage());
                    }
                }                
                AMLog.logCloudMonitorInfo("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPodUsageDetails()::Successfully parsed " +podCPUMemoryUsageMap.size()+" pod CPU and memory usage data");
            }
        } catch (Exception e) {
        	AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getPodUsageDetails()::Error parsing pod usage data::Error - " + e.getMessage());
        }
    }
    
    /**
     * Converts a Kubernetes quantity to millicores for CPU or MiB for memory, rounded to two
     * decimals. It returns -1 on blank input, a blank number or a failure. Digits and dots form
     * the number, and everything else forms the suffix. CPU: "250m" gives 250 and "2" gives 2000.
     * Memory: "512Ki" gives 0.5, "1Gi" gives 1024 and "1048576" gives 1.0.
     */
    private double convertResourceValue(String value, String type) {
        double convertedValue = -1;
        try {
            if (StringUtils.isNotBlank(value) && StringUtils.isNotBlank(type)) {
                String numeric = value.replaceAll("[^\\d.]", "");
                String suffix = value.replaceAll("[\\d.]", "").toLowerCase();
                if (StringUtils.isNotBlank(numeric)) {
                    double numericValue = Double.parseDouble(numeric);
                    if ("CPU".equalsIgnoreCase(type)) {
                        // Only an m suffix is read as millicores; any other suffix is read as
                        // whole cores.
                        convertedValue= suffix.equals("m") ?
                                numericValue :          
                                numericValue * 1000;      
                    } else if ("MEMORY".equalsIgnoreCase(type)) {
                        switch (suffix) {                  
                            case "i":                           // Bytes 
                                convertedValue = numericValue / (1024.0 * 1024.0);
                                break;
                            case "ki":                          // KiB (kibibytes)
                                convertedValue = numericValue / 1024.0;
                                break;
                            case "mi":                          // MiB (mebibytes) 
                                convertedValue = numericValue;
                                break;
                            case "gi":                          // GiB (gibibytes) 
                                convertedValue = numericValue * 1024.0;
                                break;
                            case "ti":                          // TiB (tebibytes) 
                                convertedValue = numericValue * 1024.0 * 1024.0;
                                break;
                            case "pi":                          // PiB (pebibytes) 
                                convertedValue = numericValue * 1024.0 * 1024.0 * 1024.0;
                                break;
                            case "ei":                          // EiB (exbibytes) 
                                convertedValue = numericValue * 1024.0 * 1024.0 * 1024.0 * 1024.0;
                                break;
                            case "k":                           // KB (kilobytes decimal)     
                                // Decimal suffixes are scaled by 1.048576 to move from MB to MiB.
                                // Example: "100M" gives 100 / 1.048576, which rounds to 95.37.
                                convertedValue = (numericValue / 1048.576);
                                break;
                            case "m":                           // MB (megabytes decimal)    
                                convertedValue = (numericValue / 1.048576);
                                break;
                            case "g":                           // GB (gigabytes decimal)    
                                convertedValue = (numericValue * 1000 / 1.048576);
                                break;
                            case "t":                           // TB (terabytes decimal)   
                                convertedValue = (numericValue * 1000 * 1000 / 1.048576);
                                break;
                            case "p":                           // PB (petabytes decimal) 
                                convertedValue = (numericValue * 1000 * 1000 * 1000 / 1.048576);
                                break;
                            case "e":                           // EB (exabytes decimal)  
                                convertedValue = (numericValue * 1000 * 1000 * 1000 * 1000 / 1.048576);
                                break;
                            default:                            // Bytes (Default)
                                convertedValue = numericValue / (1000000) / 1.048576;
                        }
                    }
                    // Rounding applies to both types. Example: 0.3333 MiB becomes 0.33.
                    convertedValue = Math.round(convertedValue * 100.0) / 100.0;
                } else {
                    AMLog.logCloudMonitorInfo("Azure::AzureKubernetesService::ResID::" + resourceID + "::convertResourceValue()::Numeric part is blank in value: " + value);
                }
            }
        } catch (Exception e) {
        	AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::convertResourceValue()::Error converting value " + value + " of type " + type + "::Error - " + e.getMessage());
        }
        return convertedValue;
    }
    
    /**
     * Returns PodCPUUsage and PodMemoryUsage for one pod. The top usage is divided by the limit,
     * the request or the node allocatable value, as chosen by podUsageCalculationKey. Missing
     * pieces give -1. Example in podlimits mode: 50 of 200 millicores gives 25.0, and 64 of 256
     * MiB gives 25.0.
     */
    private Map<String, Double> getDerivedCPUAndMemoryUsage(String podKey){
    	double cpuUsagePercent = -1;
    	double memoryUsagePercent = -1;
    	Map<String, Double> returnCPUAndMemoryUsage = new HashMap<String, Double>();
    	try {
    		Map<String, Double> metrics = podCPUMemoryUsageMap.getOrDefault(podKey, null);
    		if (Objects.nonNull(metrics)) {
    		    double podCPUUsed = metrics.getOrDefault("PodCPUUsed", -1D);
    		    double podMemoryUsed = metrics.getOrDefault("PodMemoryUsed", -1D);
    		  //Calculate Derived CPU Usage And Memory Usage using Pod,Node status or Limits and Requests
     		   switch (podUsageCalculationKey) {
	                case "podlimits":
	                	double podCPULimit = metrics.getOrDefault("PodCPULimitMillicore", -1D);
	                    double podMemoryLimit = metrics.getOrDefault("PodMemoryLimitMiB", -1D);
	                    cpuUsagePercent = calculateUsagePercentage(podCPUUsed, podCPULimit);
	                    memoryUsagePercent = calculateUsagePercentage(podMemoryUsed, podMemoryLimit);
	                    break;
	                case "podrequests":
	                    double podCPURequest = metrics.getOrDefault("PodCPURequestMillicore", -1D);
	                    double podMemoryRequest = metrics.getOrDefault("PodMemoryRequestMiB", -1D);
	                    cpuUsagePercent = calculateUsagePercentage(podCPUUsed, podCPURequest);
	                    memoryUsagePercent = calculateUsagePercentage(podMemoryUsed, podMemoryRequest);
	                    break;
	                case "nodeallocatable":
	                    double nodeCPUAllocatable = metrics.getOrDefault("NodeCPUAllocatable", -1D);
	                    double nodeMemoryAllocatable = metrics.getOrDefault("NodeMemoryAllocatable", -1D);
	                    cpuUsagePercent = calculateUsagePercentage(podCPUUsed, nodeCPUAllocatable);
	                    memoryUsagePercent = calculateUsagePercentage(podMemoryUsed, nodeMemoryAllocatable);
	                    break;
	                default:
	                    break;
    		   }
                
    		} else {
    		    AMLog.logCloudMonitorInfo("Azure::AzureKubernetesService::ResID::" + resourceID + "::getDerivedCPUAndMemoryUsage()::No CPU and Memory data available for pod: " + podKey);
    		}
    	} catch (Exception e) {
    		AMLog.logCloudMonitorDebug("Azure::AzureKubernetesService::ResID::" + resourceID + "::getDerivedCPUAndMemoryUsage()::Error calculating usage percentages::Error - " + e.getMessage());
        }
    	// Both keys are always present in the returned map, holding -1 when nothing could be
    	// derived.
    	returnCPUAndMemoryUsage.put("PodCPUUsage", cpuUsagePercent);
    	returnCPUAndMemoryUsage.put("PodMemoryUsage", memoryUsagePercent);
    	return returnCPUAndMemoryUsage;
    }
    
    /**
     * Percentage rounded to two decimals, or -1 when used is negative or total is not positive.
     * Example: 1 of 3 gives 33.33.
     */
    private double calculateUsagePercentage(double used, double total) {
        if (used >= 0 && total > 0) {
            return Math.round((used / total) * 100.0 * 100.0) / 100.0;
        }
        return -1;
    }    
    
}
