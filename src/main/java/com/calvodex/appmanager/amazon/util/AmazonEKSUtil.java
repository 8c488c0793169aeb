/*
 * Gathers Kubernetes inventory and usage for one EKS cluster by running the aws CLI and kubectl as
 * external processes, then writes the parsed results into the maps handed to the constructor.
 * callMain reads credentials and cluster details, and getKubectlData checks that both tools exist.
 * getResultForAllCommands then writes a temporary kubeconfig, runs a fixed command list, stores
 * the JSON replies by command string and keeps the text output of describe nodes and top pod.
 * parseAndSetPerformanceData turns those replies into namespace, pod, node, service, container,
 * deployment, PV and PVC tables plus cluster-level counts. The parsers share instance maps, so the
 * order in which they are called matters.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.amazon.comm.EKSRequests;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of a single collection: the command replies, per-pod and per-node resource
 * figures taken from describe nodes and top pod, pod counts per node, and cluster totals. None of
 * the instance maps is ever emptied, and totalPodsCount is only ever added to. Figures such as the
 * per-node pod counts therefore add up across every call made on the same instance.
 */
public class AmazonEKSUtil {

	/**
	 * Maps a substring of a pod name to the app label value the pod must carry for podsType to
	 * count it as a cluster default. A value of "-" matches pods whose labels give no app or
	 * k8s-app, because getPodsDetails leaves podApp as "-" in that case.
	 */
	private static final HashMap<String, String> DEFAULT_PODS = new HashMap<>();				//for knowing the pods are default or not
	/**
	 * Run in list order by getResultForAllCommands, which appends the kubeconfig argument to each
	 * and stores the reply under this exact string, so the parsers must look replies up with
	 * identical text. When one command hits a recognised failure, the commands after it in this
	 * list are skipped.
	 */
	private static final ArrayList<String> KUBECTL_COMMANDS = new ArrayList<>();				//list of kubectl commands to be executed

	//below variables are used for storing the info of node and pod 
	private final HashMap<String, JSONObject> commandResponse = new HashMap<>();
	/**
	 * Lines of the describe nodes output, split on LF or CRLF. It stays empty when that command
	 * gave no text, and getNodeResponseDetails then finds nothing to parse.
	 */
	private List<String> nodeResponse = new Vector<>();
	/**
	 * Percentage list being filled for the node section currently read. getAllocatedResourceDetail
	 * appends to whichever list this field holds, so it is replaced before each node's
	 * allocated-resources block is parsed.
	 */
	private ArrayList<Integer> nodeMemoryValue;
	private final HashMap<String, ArrayList<Integer>> podsMemory = new HashMap<>();			//to fill an array list with cpuRequest, cpuLimit, memoryRequest,memoryLimit for every pods
	/**
	 * Each list holds the percentages in the order CPU request, CPU limit, memory request, memory
	 * limit, for example [44, 15, 30, 60]. appendNodeMemoryDetails reads indexes 0 and 2 as the
	 * request figures.
	 */
	private final HashMap<String, ArrayList<Integer>> nodeMemory = new HashMap<>();			//to fill an array list with memory details for every node
	/**
	 * Counts the pods per node name in the kube-system namespace, matched ignoring case.
	 * getPodsDetails fills it and getNodeDetails reads it. nksPodsCount counts pods of every other
	 * namespace in the same way.
	 */
	private final HashMap<String, Integer> ksPodsCount = new HashMap<>();
	private final HashMap<String, Integer> nksPodsCount = new HashMap<>();
	private final HashMap<String, JSONArray> containerResponse = new HashMap<>();			//to store the container response
	/**
	 * Set to the number of pod items in the get pods reply. It is later divided by totalPodsCount,
	 * the summed allocatable pod capacity of all nodes, to give PodsCountPercentage.
	 */
	private int usedPodsCount = 0;
	/**
	 * getNodeDetails resets and recounts the master and worker counts. Their sum is the divisor
	 * that turns the summed request percentages into a per-node average.
	 */
	private int masterNodeCount = 0;
	private int workerNodeCount =0;
	private int totalPodsCount = 0;
	/**
	 * Sums of each node's CPU and memory request percentages, added in appendNodeMemoryDetails.
	 * For two nodes at 40% and 60% CPU requests, ClusterCPUAlloc becomes 100 / 2 = 50.0.
	 */
	private int clusterCPUAlloc= 0;
	private int clusterMemoryAlloc= 0;
	/**
	 * Resource id of the node row being processed. getNodeDetails looks it up and resets it to 0
	 * before each node. appendNodeConditions raises the condition alarm with messages only when
	 * the id is above 0.
	 */
	private int nodeResourceId;
	/**
	 * Per-node flags and message list set by checkNodeConitions: critical when an enabled
	 * condition is True, warning when one is Unknown. getNodeDetails resets all three before
	 * reading each node's conditions.
	 */
	private boolean nodeRowCritical, nodeRowWarning;
	private StringJoiner nodeCustomRC;
	private String region;
	/**
	 * Status and message of each condition type for the node being processed. appendNodeConditions
	 * rebuilds both maps and checkNodeConitions reads them. When a type appears twice, its last
	 * entry wins.
	 */
	private HashMap<String, String> nodeConditions;
	private HashMap<String, String> nodeConditionMessage;	
	private final AMThresholdApplier applyThreshold = new AMThresholdApplier();
	/**
	 * Three writers fill this map. getPodMemoryDetails adds request and limit figures,
	 * getPodUsageDetails adds used figures, and the nodeallocatable branch of
	 * getNodeResponseDetails adds NodeCPUAllocatable and NodeMemoryAllocatable. Each writer merges
	 * into the inner map already present, so no writer erases another's keys.
	 */
	private final Map<String, Map<String, Double>> podCPUMemoryUsageMap = new HashMap<>();	// Map - Key: Namespace + "/" + PodName, Value: { PodCPULimitMillicore: 0.0, PodCPURequestMillicore: 0.0, PodMemoryLimitMiB: 0.0, PodMemoryRequestMiB: 0.0, PodCPUUsed: 0.0, PodMemoryUsed: 0.0 }
	/**
	 * getPVCUsageDetails fills this map from each node's kubelet summary, and getPVCDetails reads
	 * it. A volume gets an entry only when it has a claim reference, a non-negative used size and
	 * a positive capacity.
	 */
	private final Map<String, double[]> pvcUsageMap = new HashMap<>();						// Map  - Key Namespace + "/" + PVCClaim, Value:{pVCUsage(used), pVCUsableCapacity(total), pVCFreeSpace(available)}		
	/**
	 * Chosen once for the whole class in the static block. getNodeResponseDetails and
	 * getDerivedCPUAndMemoryUsage read it to decide which figure is the denominator of the pod
	 * usage percentages.
	 */
	private static String podUsageCalculationKey = "podlimits"; 							// Only values allowed are [ podlimits, podrequests, nodeallocatable ] , if invalid values are provided uses podlimits
	/**
	 * The platform flag, the user name and PATH are captured when the instance is created.
	 * isAWSCLIAndKubectlInstalled uses them only to pick and fill the message shown when kubectl
	 * is missing.
	 */
	private boolean isWindows = AppManagerUtil.isWindows();
	/**
	 * These maps come from the caller and are filled in place. configMetrics receives single
	 * values such as node counts and the server version, tabularMetrics receives one row map per
	 * table name, and tableHeaders receives each table's column set. configMetrics must already
	 * hold ClusterEndpoint and ClusterARN when callMain runs.
	 */
	private final Map<String, String> configMetrics;
	private final Map<String, String> cwMetrics;
	private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
	private final Map<String, Set<String>> tableHeaders;
	/**
	 * Receives a user-facing error for each failed check or command. Exceptions caught in this
	 * class are only logged and never reach the caller.
	 */
	private final ErrorBuilder errorBuilder;
	private final Properties monitorProps;
	private long resourceId;
	private String monitorType;
	private final CloudUtility cloudUtility = CloudUtility.getInstance(); 
	private final String logonUser = System.getProperty("user.name");
	private final String evnPath = System.getenv("PATH");

	/**
	 * Keeps references to the caller's maps, so every table and value written later is visible to
	 * the caller without a return value.
	 */
	public AmazonEKSUtil(Map<String, String> configMetrics, Map<String, String> cwMetrics, Map<String, Map<String, Map<String, String>>> tabularMetrics, Map<String, Set<String>> tableHeaders, ErrorBuilder errorBuilder, Properties monitorProps) {
		this.configMetrics = configMetrics;
		this.cwMetrics = cwMetrics;
		this.tabularMetrics = tabularMetrics;
		this.tableHeaders = tableHeaders;
		this.errorBuilder = errorBuilder;
		this.monitorProps = monitorProps;
	}

	static{
		// Order matters only for failures: version runs first and top pod last. A recognised error
		// in one reply stops the commands that follow it.
		KUBECTL_COMMANDS.add("version -o json");
		KUBECTL_COMMANDS.add("get namespaces -o json");
		KUBECTL_COMMANDS.add("get nodes -o json");
		KUBECTL_COMMANDS.add("get pods -o json --all-namespaces");
		KUBECTL_COMMANDS.add("get services -o json --all-namespaces");
		KUBECTL_COMMANDS.add("get deployments -o json --all-namespaces");
		KUBECTL_COMMANDS.add("get persistentvolumes -o json --all-namespaces");
		KUBECTL_COMMANDS.add("get persistentvolumeclaims -o json --all-namespaces");
		KUBECTL_COMMANDS.add("describe nodes");
		KUBECTL_COMMANDS.add("top pod --all-namespaces");

		// The last four entries hold "-", so they match only pods that carry neither an app nor a
		// k8s-app label.
		DEFAULT_PODS.put("kube-proxy","kube-proxy");
		DEFAULT_PODS.put("kube-flannel-ds","flannel");
		DEFAULT_PODS.put("coredns","kube-dns");
		DEFAULT_PODS.put("kubernetes-dashboard","kubernetes-dashboard");
		DEFAULT_PODS.put("kube-scheduler","-");
		DEFAULT_PODS.put("kube-controller","-");
		DEFAULT_PODS.put("kube-apiserver","-");
		DEFAULT_PODS.put("etcd","-");	
		// Reads the configured calculation key, lowercased, and accepts it only if it is one of
		// the three valid keys. For example PodRequests becomes podrequests and is accepted, while
		// cpu is ignored and podlimits stays. A failure to read the setting is only logged, and
		// the default is kept.
		try {
			List<String> usageCalculationValidKeys = Arrays.asList("podlimits", "podrequests", "nodeallocatable");
			if(DBUtil.hasGlobalConfigValue("am.cloud.amazon.eks.pod.usage.calculation")) {
				String dbValue = DBUtil.getGlobalConfigValue("am.cloud.amazon.eks.pod.usage.calculation").toLowerCase();
				if(usageCalculationValidKeys.contains(dbValue)) {
					podUsageCalculationKey = dbValue;
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Amazon::EKS::StaticBlock::Error reading pod usage key from DB. Error - "+e.getMessage());
		}
	}

	/**
	 * Validates only the timeout setting. It passes when timeout parses as an integer of at least
	 * 30, so "45" passes while "20", a missing value or "abc" fail and put the timeout message in
	 * the error property. The result always carries authentication set to passed or failed.
	 */
	public static Properties checkAuthentication(Properties monitorProps) {
		Properties authResult  = new Properties();
		String authentication = "passed";
		String resourceID = monitorProps.getProperty("resourceid");
		String errorMessage = FormatUtil.getString("am.amazon.eks.eks.timeout");
		try {
			int timeout = Integer.parseInt(monitorProps.getProperty("timeout"));
			if(timeout < 30) {
				authentication = "failed";
				authResult.setProperty("error", errorMessage);
			}
		} catch (Exception e) {
			authentication = "failed";
			authResult.setProperty("error", errorMessage);
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceID+"]::checkAuthentication()::Error validating timeout. Value="+monitorProps.getProperty("timeout"));
			e.printStackTrace();
		}
		authResult.setProperty("authentication", authentication);
		return authResult;
	}

	/**
	 * Entry point for one collection. When AWSUtil reports role-based authentication for these
	 * properties, it uses the temporary key, secret and session token instead of the stored key
	 * pair. Kubectl data is gathered only when ClusterEndpoint and ClusterARN are both non-blank
	 * and not N.D; otherwise configMetrics is left untouched.
	 */
	public void callMain(){
		String accessKey = monitorProps.getProperty("accessKey");
		String secretAccessKey = monitorProps.getProperty("Password");
		String sessionToken = null;
		if(AWSUtil.isRoleBasedAuthEnabled(monitorProps)){
			accessKey = monitorProps.getProperty("TempAccessKey");
			secretAccessKey = monitorProps.getProperty("TempSecretKey");
			sessionToken = monitorProps.getProperty("TempSessionToken");
		}
		region = monitorProps.getProperty("REGION");
		String clusterName = monitorProps.getProperty("EKSClusterName");
		monitorType = monitorProps.getProperty("RESOURCETYPE");
		try{
			// Both values are parsed inside the try, so a missing or non-numeric resourceid or
			// timeout skips collection and is only logged.
			resourceId = Long.parseLong(monitorProps.getProperty("resourceid"));
			int timeout = Integer.parseInt(monitorProps.getProperty("timeout"));
			String clusterEndpoint = configMetrics.get("ClusterEndpoint");
			String clusterARN = configMetrics.get("ClusterARN");
			if(StringUtils.isNoneBlank(clusterARN, clusterEndpoint)  && !"N.D".equals(clusterEndpoint) && !"N.D".equals(clusterARN)){
				if(clusterEndpoint.contains("//")){
					clusterEndpoint = clusterEndpoint.substring(clusterEndpoint.lastIndexOf("//")+2);
				}
				getKubectlData(clusterName, accessKey, secretAccessKey, timeout, clusterARN, clusterEndpoint, sessionToken);
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::callMain()::Error getting kubectl data. Cluster="+clusterName);
			e.printStackTrace();
		}
	}

	/**
	 * Builds the environment passed to every aws and kubectl process: the access key, the secret,
	 * the default region and, only when present, the session token. Parsing runs only when at
	 * least one command produced a JSON reply, so when every reply failed or was text, this call
	 * writes no tables.
	 */
	private void getKubectlData(String clusterName, String accessKey, String secretAccessKey, int timeout, String clusterARN, String clusterEndpoint, String sessionToken){
		try{
			if(isAWSCLIAndKubectlInstalled(timeout)){
				Map<String, String> awsEnvironmentVariables = new HashMap<String, String>();
				awsEnvironmentVariables.put("AWS_ACCESS_KEY_ID", accessKey);
				awsEnvironmentVariables.put("AWS_SECRET_ACCESS_KEY", secretAccessKey);
				if(StringUtils.isNotBlank(sessionToken)){
					awsEnvironmentVariables.put("AWS_SESSION_TOKEN", sessionToken);
				}
				awsEnvironmentVariables.put("AWS_DEFAULT_REGION", region);
				getResultForAllCommands(clusterName, timeout, clusterARN, clusterEndpoint, awsEnvironmentVariables);
				if(!commandResponse.isEmpty()){
					parseAndSetPerformanceData(clusterName);
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getKubectlData()::Error getting kubectl data. Cluster="+clusterName);
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when aws --version prints text containing aws-cli and kubectl version
	 * --client prints text containing Client Version. Each failure adds exactly one error: a
	 * missing aws CLI, or a missing kubectl whose message varies by platform and PATH.
	 */
	private boolean isAWSCLIAndKubectlInstalled(int timeout) {
		String awsInstalled = cloudUtility.getOutputForCommand("aws", timeout, null, Collections.singletonList("--version"), resourceId, true);
		if(!StringUtils.isBlank(awsInstalled) && awsInstalled.contains("aws-cli")){
			// The argument text is split on spaces so that kubectl receives version and --client
			// as separate arguments.
			String kubectlInstalled = cloudUtility.getOutputForCommand("kubectl", timeout, null, Arrays.asList("version --client".split(" ")), resourceId, true);
			if(!StringUtils.isBlank(kubectlInstalled) && kubectlInstalled.contains("Client Version")){
				return true;
			}else{
				// On Windows with a known user name, a PATH that lacks the .aws-kubectl folder
				// (compared ignoring case) gets the per-user message. A PATH that contains the
				// folder, or a null PATH, gets the general not-found message.
				if(isWindows && StringUtils.isNotBlank(logonUser)) {
					String requiredPath = "\\.aws-kubectl";
					if(evnPath != null && !StringUtils.containsIgnoreCase(evnPath, requiredPath)) {
						errorBuilder.addError(3, null, FormatUtil.getString("am.amazon.eks.kubectl.cmd.not.found.for.user", new String[] { logonUser }));
					}else {
						errorBuilder.addError(3, null, FormatUtil.getString("am.amazon.eks.kubectl.cmd.not.found", new String[] { logonUser }));
					}
					
					AMLog.logCloudMonitorDebug("Amazon::EKS::["+resourceId+"]::isAWSCLIAndKubectlInstalled()::kubectl not found for windows user="+logonUser+";Response="+kubectlInstalled);
				}else {
					AMLog.logCloudMonitorDebug("Amazon::EKS::["+resourceId+"]::isAWSCLIAndKubectlInstalled()::kubectl not found. Response="+kubectlInstalled);
					errorBuilder.addError(3, null, FormatUtil.getString("am.amazon.eks.kubectl.cmd.not.found", new String[]{ logonUser != null ? logonUser :  "-" }));
				}
			}
		}else{
			errorBuilder.addError(3, null, FormatUtil.getString("am.amazon.eks.awscli.cmd.not.found",new String[]{logonUser!=null? logonUser : "N.D"}));
			AMLog.logCloudMonitorDebug("Amazon::EKS::ResID::"+resourceId+"::isAWSCLIAndKubectlInstalled()::aws-cli not found. Response="+awsInstalled);
		}
		return false;
	}

	/**
	 * Creates a fresh kubeconfig file in the secure EKS folder and has aws eks update-kubeconfig
	 * write the cluster context into it. Every kubectl command then runs against that file through
	 * the --kubeconfig argument. The file is deleted in the finally block whether the commands
	 * succeed or not, so the context it holds does not outlive this call.
	 */
	private void getResultForAllCommands(String clusterName, int timeout, String clusterARN, String clusterEndpoint, Map<String, String> awsEnvironmentVariables){
		File kubeFile = null;
		try{
			kubeFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.EKS_CONFIG_FOLDER, CloudUtility.getRandomFileName(AMSecurityUtil.AMFolders.EKS_CONFIG_FOLDER));
			// The quoted path is appended to every command, and each full command line is then
			// split on single spaces before being passed as an argument list.
			String kubeconfigArg = " --kubeconfig \"" + kubeFile.getCanonicalPath() + "\"";
			String kubeConfigResponse = cloudUtility.getOutputForCommand("aws", timeout, awsEnvironmentVariables, Arrays.asList((String.format("eks --region %s update-kubeconfig --name %s", region, clusterName) + kubeconfigArg).split(" ")), resourceId, true);
			// update-kubeconfig counts as successful when its output mentions an added or updated
			// context. Any other reply is classified in the else branch, and no kubectl command
			// runs.
			if(kubeConfigResponse != null && !kubeConfigResponse.isEmpty() && (kubeConfigResponse.contains("Added new context") || kubeConfigResponse.contains("Updated context"))){
				setProxyUrl(clusterARN, clusterEndpoint, clusterName, kubeconfigArg, timeout, awsEnvironmentVariables);
				for (String command : KUBECTL_COMMANDS) {
					String result = null;
					try{
						result = cloudUtility.getOutputForCommand("kubectl", timeout, awsEnvironmentVariables, Arrays.asList((command + kubeconfigArg).split(" ")), resourceId, true);
						// A null result is only logged, and the next command still runs.
						if(result == null){
							AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getResultForAllCommands()::Cluster:" + clusterName +"::Null response for kubectl command:: "+ command);
							continue;
						}
						try{
							// top pod output is tabular text, so it goes straight to
							// getPodUsageDetails and is never stored in commandResponse.
							if("top pod --all-namespaces".equalsIgnoreCase(command)) {
								getPodUsageDetails(result);
								continue;
							}
							JSONObject jsonObject = new JSONObject(result);
							commandResponse.put(command, jsonObject);
						}catch(Exception e){
							// non-JSON output: either plain text (describe nodes) or an error message
							if(command.equalsIgnoreCase("describe nodes")){
								// The text reply of describe nodes is kept line by line for
								// getNodeResponseDetails, and the error checks below still run on
								// it.
								nodeResponse = Arrays.asList(result.split("\\r?\\n"));
							}
							// A reply that matches a known failure adds one error and breaks out
							// of the loop, skipping the remaining commands. Any other non-JSON
							// reply, such as normal describe nodes text, moves on to the next
							// command. For example, an Unauthorized reply to get nodes means pods,
							// services and the later commands are not run.
							if(result.contains("is not recognized") || result.contains("not found") || result.contains("No such file or directory") || result.contains("cannot find the file")){
								errorBuilder.addError(3, null, "am.amazon.eks.aws.cmd.not.found", new String[]{""});
							}else if(result.contains("Unable to connect to the server")){
								errorBuilder.addError(3, null, "am.amazon.eks.cluster.unable.connect", new String[]{""});
							}else if(result.contains("Unauthorized") || result.contains("You must be logged in")) {
								errorBuilder.addError(3, null, "am.amazon.eks.cluster.unauthorized", new String[]{""});
							}else if("Error: Timeout Exceeded".equals(result)){
								errorBuilder.addError(3, null, "am.amazon.eks.kubectl.timeout", new String[]{command});
							}else {
								continue;
							}
							break;
						}
					}catch(Exception e){
						AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getResultForAllCommands()::Cluster:" + clusterName +"::Error parsing result for kubectl command:: "+ command+"::Output="+result +"::Error - " + e.getMessage());
						e.printStackTrace();
					}
				}
				// Runs after the loop so that the stored nodes and PVC replies are available. It
				// returns early when either reply is missing.
				getPVCUsageDetails(timeout, awsEnvironmentVariables, kubeconfigArg);
			}else{
				// Classifies a failed update-kubeconfig reply. A null reply is only logged, a
				// timeout reports the command, a missing program reports aws-cli, a connection
				// failure gets its own message, and anything else is passed through as the error
				// text.
				if(kubeConfigResponse == null){
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getResultForAllCommands()::Cluster:" + clusterName +"::Null response for kubectl command:: "+ String.format("eks --region %s update-kubeconfig --name %s", region, clusterName));
				}else if("Error: Timeout Exceeded".equals(kubeConfigResponse)){
					errorBuilder.addError(3, null, "am.amazon.eks.kubectl.timeout", new String[]{String.format("eks --region %s update-kubeconfig --name %s", region, clusterName)});
				}else if(kubeConfigResponse.contains("is not recognized") || kubeConfigResponse.contains("not found")|| kubeConfigResponse.contains("No such file or directory")){
					errorBuilder.addError(3, null, "am.amazon.eks.aws.cli.kubectl.not.installed", new String[]{"aws-cli"});
				}else if(kubeConfigResponse.contains("Unable to connect to the server")){
					errorBuilder.addError(3, null, "am.amazon.eks.cluster.unable.connect", new String[]{""});
				}else{
					errorBuilder.addError(3, null, "am.amazon.eks.kubectl.config", new String[]{kubeConfigResponse});
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getResultForAllCommands()::Cluster:" + clusterName +"::Error occured::"+e.getMessage());
			e.printStackTrace();
		} finally {
			// The file exists before any command runs, so it is removed even when
			// update-kubeconfig failed or a command threw.
			if(kubeFile != null && kubeFile.exists()) {
				kubeFile.delete();
			}
		}
	}

	private void setProxyUrl(String clusterARN, String clusterEndpoint, String clusterName, String kubeconfigArg, int timeout, Map<String, String> awsEnvironmentVariables) {
		try {
			String proxyURL = null;
			if(ProxyUtil.isProxyRequired(clusterEndpoint)) {
				Properties proxyProps = ProxyUtil.getProxyProps();
				String proxyHost = proxyProps.getProperty("host");
				String proxyPort = proxyProps.getProperty("port");
				if(!(proxyHost == null || proxyPort == null || proxyHost.isEmpty() || proxyPort.isEmpty())) {
					proxyURL = "http://" + proxyHost + ":" + proxyPort;
					String proxyResponse = cloudUtility.getOutputForCommand("kubectl", timeout, awsEnvironmentVariables, Arrays.asList((String.format("config set clusters.%s.proxy-url %s", clusterARN, proxyURL) + kubeconfigArg).split(" ")), resourceId, true);
					if(!proxyResponse.contains("proxy-url\" set")) {
						AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::setProxyUrl()::Cluster:" + clusterName +"::Error setting proxy. Endpoint="+clusterEndpoint+";ProxyURL="+proxyURL+";Response="+proxyResponse);
					}
				} else {
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::setProxyUrl()::Cluster:" + clusterName +"::proxy host or port is null or empty::Endpoint="+clusterEndpoint);
				}
			}
		}catch(Exception e) {
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getProxyURL()::Cluster="+clusterName+"::Error getting proxy props. Error - "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The call order is required. getNodeResponseDetails fills podsMemory and nodeMemory first.
	 * getPodsDetails reads podsMemory and fills the per-node pod counts and containerResponse.
	 * getNodeDetails then reads those counts and nodeMemory while updating the node totals, and
	 * getContainerDetails reads containerResponse. The configMetrics values written last depend on
	 * counters set by getPodsDetails and getNodeDetails.
	 */
	private void parseAndSetPerformanceData(String clusterName){
		try{
			getNodeResponseDetails();
			getNamespaceDetails();
			getPodsDetails();
			getNodeDetails();
			getServicesDetails();
			getClusterDetails();
			getContainerDetails();
			getDeploymentDetails();
			getPVDetails();
			getPVCDetails();
			configMetrics.put("MasterNodeCount", String.valueOf(masterNodeCount));
			configMetrics.put("WorkerNodeCount", String.valueOf(workerNodeCount));
			configMetrics.put("UsedPodsCount", String.valueOf(usedPodsCount));
			configMetrics.put("TotalPodsCount", String.valueOf(totalPodsCount));
			double podsCountPercentage = checkAndDivideValues(usedPodsCount, totalPodsCount);
			// With 55 used pods and 220 allocatable, the ratio 0.25 becomes 25.0. A zero divisor
			// makes the helper return -1, and N.D is stored instead.
			configMetrics.put("PodsCountPercentage", String.valueOf(podsCountPercentage >= 0 ? podsCountPercentage * 100 : "N.D"));
			// Average request percentage per node: the summed request percentages divided by
			// master plus worker count, or -1 when no node was counted.
			configMetrics.put("ClusterCPUAlloc", String.valueOf(checkAndDivideValues(clusterCPUAlloc, masterNodeCount + workerNodeCount)));
			configMetrics.put("ClusterMemoryAlloc", String.valueOf(checkAndDivideValues(clusterMemoryAlloc, masterNodeCount + workerNodeCount)));
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::parseAndSetPerformanceData()::Error parsing kubectl data. Cluster="+clusterName);
			e.printStackTrace();
		}
	}

	/**
	 * Walks the describe nodes lines once with a single iterator, which the branches advance
	 * themselves. A Name: line sets the node the following blocks belong to, and an
	 * allocated-resources header leads to that node's request and limit percentages. A
	 * Non-terminated Pods block yields one row per pod, and with nodeallocatable an Allocatable
	 * block records the node's CPU and memory. Those allocatable values persist until the next
	 * Allocatable block, so each pod is tied to the node read most recently.
	 */
	private void getNodeResponseDetails(){
		Iterator<String> itr;
		String result;
		double currentCPUAllocatableLimit = -1;
		double currentMemoryAllocatableLimit = -1;
		try{
			itr = nodeResponse.iterator();
			String nodeName = null;
			while(itr.hasNext()){
				result = itr.next();
				try{
					// After AWSUtil.removeStringSpace, the second space-separated token is taken
					// as the node name, and every later block is stored under it until the next
					// Name: line.
					if (result.contains("Name:")) {
						result = AWSUtil.removeStringSpace(result);
						String[] node = result.split(" ");
						nodeName = node[1].trim();
					}else if(result.contains("Resource") && result.contains("Requests") && result.contains("Limits")){
						itr.next();
						nodeMemoryValue = new ArrayList<Integer>();
						String cpuValue = itr.next();
						String memoryValue = itr.next();
						cpuValue = AWSUtil.removeStringSpace(cpuValue.trim());	
						if(cpuValue != null){
							getAllocatedResourceDetail(cpuValue);
						}
						memoryValue = AWSUtil.removeStringSpace(memoryValue.trim());
						if(memoryValue != null){
							getAllocatedResourceDetail(memoryValue);
						}
						nodeMemory.put(nodeName, nodeMemoryValue);
					}else if(result.contains("CPU Requests") && result.contains("CPU Limits") && result.contains("Memory Requests") && result.contains("Memory Limits")){	
						itr.next();
						nodeMemoryValue = new ArrayList<Integer>();
						String resourceValue = itr.next();
						resourceValue = AWSUtil.removeStringSpace(resourceValue.trim());
						if(resourceValue != null){
							getAllocatedResourceDetail(resourceValue);
						}
						nodeMemory.put(nodeName, nodeMemoryValue);
					}else if(result.contains("Non-terminated Pods:")){
						itr.next();
						itr.next();
						while(itr.hasNext()){
							String podsValue = itr.next();
							if("Allocated resources:".equalsIgnoreCase(podsValue)){
								break;
							}
							podsValue = AWSUtil.removeStringSpace(podsValue);
							getAllocatedResourceDetail(podsValue);
							// With nodeallocatable, the pod key namespace/name receives the
							// allocatable CPU and memory of the node read last, or -1 when no
							// Allocatable block came before it.
							if("nodeallocatable".equals(podUsageCalculationKey)) {
								String[] nodeArrayValue = podsValue.split(" ");
								if(nodeArrayValue.length >= 2) {
									String key = nodeArrayValue[0] + "/" + nodeArrayValue[1];
									Map<String, Double> cpuAndMemoryAllocatableLimit = podCPUMemoryUsageMap.getOrDefault(key, new HashMap<>());
									cpuAndMemoryAllocatableLimit.put("NodeCPUAllocatable", currentCPUAllocatableLimit);
									cpuAndMemoryAllocatableLimit.put("NodeMemoryAllocatable", currentMemoryAllocatableLimit);
									podCPUMemoryUsageMap.put(key, cpuAndMemoryAllocatableLimit);
								}
							}
						}
					}else if(result.contains("Allocatable:") && ("nodeallocatable".equals(podUsageCalculationKey))) {
						currentCPUAllocatableLimit = -1;
						currentMemoryAllocatableLimit = -1;
						while(itr.hasNext()) {
							try {
								result = itr.next().trim();
								if(StringUtils.isBlank(result)) {
									continue;
								} else if(result.startsWith("cpu:")) {
									currentCPUAllocatableLimit = convertResourceValue(result.split(":")[1].trim(), "CPU");
								} else if(result.startsWith("memory:")) {
									currentMemoryAllocatableLimit = convertResourceValue(result.split(":")[1].trim(), "MEMORY");
								} else if(currentCPUAllocatableLimit >= 0 && currentMemoryAllocatableLimit >= 0){
									break;
								}
							}catch(Exception e) {
								AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getNodeResponseDetails()::Error parsing allocatable resource details. Response="+result+";Error - "+e.getMessage());
							}
						}
					}
				}catch(Exception e){
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getNodeResponseDetails()::Error parsing node response details. Response="+result+";Error - "+e.getMessage());
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getNodeResponseDetails()::Error getting node iterator. NodeResponse="+nodeResponse +";Error - "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * A line that splits into exactly 10 or 11 space-separated tokens is treated as a pod row and
	 * passed to getPodMemoryDetails. Any other line adds each parenthesised percentage token to
	 * nodeMemoryValue in order; cpu 850m (44%) 300m (15%) has five tokens and adds 44 and 15. A
	 * token whose content is not a whole number is logged and skipped.
	 */
	private void getAllocatedResourceDetail(String nodeValue){
		String nodePercentage;
		try{
			String[] nodeArrayValue = nodeValue.split(" ");
			if(nodeArrayValue.length == 11 || nodeArrayValue.length == 10){
				getPodMemoryDetails(nodeArrayValue);
			}else{
				for(String value : nodeArrayValue){
					try{
						if(value.contains("(") && value.contains("%") && value.contains(")")){
							nodePercentage = value;
							nodePercentage = nodePercentage.replace("(", "");
							nodePercentage = nodePercentage.replace("%", "");
							nodePercentage = nodePercentage.replace(")", "");	
							nodeMemoryValue.add(Integer.parseInt(nodePercentage));
						}
					}catch(Exception e){
						AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getAllocatedResourceDetail()::Error parsing node percentage from array::Error - "+e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getAllocatedResourceDetail()::Error parsing node allocated resource details.");
			e.printStackTrace();
		}
	}

	/**
	 * Expects the token order namespace, name, then CPU request, CPU limit, memory request and
	 * memory limit, each followed by its percentage, with an optional age last. For default web-1
	 * 100m (5%) 200m (10%) 64Mi (1%) 128Mi (3%) 2d, it stores [5, 10, 1, 3] under default/web-1.
	 * It also merges 100, 200, 64 and 128, in millicores and MiB, into podCPUMemoryUsageMap.
	 */
	private void getPodMemoryDetails(String[] pods){
		try{
			String podsName = pods[0] + "/" + pods[1];
			ArrayList<Integer> al = new ArrayList<>();	
			String podsPercentage;
			for(String pod : pods){
				try{
					if(pod.contains("(") && pod.contains("%") && pod.contains(")")){
						podsPercentage = pod;
						podsPercentage = podsPercentage.replace("(", "");
						podsPercentage = podsPercentage.replace("%", "");
						podsPercentage = podsPercentage.replace(")", "");	
						al.add(Integer.parseInt(podsPercentage));
					}
				}catch(Exception e){
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPodMemoryDetails()::Error getting pods percentage values from array::Error - "+e.getMessage());
					e.printStackTrace();
				}
			}
			podsMemory.put(podsName, al);
			Map<String, Double> cpuAndMemoryLimits =  podCPUMemoryUsageMap.getOrDefault(podsName, new HashMap<>());
			cpuAndMemoryLimits.put("PodCPURequestMillicore", convertResourceValue(pods[2], "CPU"));			//cpu request in millicores
			cpuAndMemoryLimits.put("PodCPULimitMillicore", convertResourceValue(pods[4], "CPU"));			//cpu limit in millicores
			cpuAndMemoryLimits.put("PodMemoryRequestMiB", convertResourceValue(pods[6], "MEMORY"));		//memory request in MiB
			cpuAndMemoryLimits.put("PodMemoryLimitMiB", convertResourceValue(pods[8], "MEMORY"));			//memory limit in MiB
			podCPUMemoryUsageMap.put(podsName, cpuAndMemoryLimits);
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPodMemoryDetails()::Error parsing pod memory details.");
			e.printStackTrace();
		}
	}

	/**
	 * Turns the namespaces reply into one row per named namespace, keyed by name, with N.D kept
	 * for any value the metadata lacks. Status is Active only when status.phase is Active ignoring
	 * case, and InActive otherwise. When at least one item exists, the rows go to
	 * CloudWatchAPIRequests for namespace metrics. The table is published after the try, so its
	 * key is present even when empty.
	 */
	private void getNamespaceDetails(){
		Map<String, String> row;
		Map<String, Map<String, String>> namespaceMap = new HashMap<>();
		try{
			tableHeaders.put("Namespace Details", new HashSet<>(Arrays.asList("NamespaceName", "NamespaceUuid", "display name", "NamespaceCreatedTime", "NamespaceStatus", "ResourceVersion", "NamespaceRunningPodsCount")));
			if (commandResponse.containsKey("get namespaces -o json")){
				JSONObject jsonObj = commandResponse.get("get namespaces -o json");
				if(jsonObj !=null){
					JSONArray namespaceJArray = jsonObj.optJSONArray("items");
					if(namespaceJArray != null && !namespaceJArray.isEmpty()) {
						JSONObject namespaceItems, namespaceMetaData, namespaceStatus;
						for(int i=0; i<namespaceJArray.length(); i++){
							String namespaceName = null, namespaceUuid = "N.D", createdTime = "N.D", status = "N.D", resourceVersion = "N.D";
							try{
								namespaceItems = namespaceJArray.optJSONObject(i);
								if(namespaceItems != null){
									namespaceMetaData = namespaceItems.optJSONObject("metadata");
									if(namespaceMetaData != null){
										namespaceName = namespaceMetaData.optString("name");
										namespaceUuid = namespaceMetaData.optString("uid");
										createdTime = EKSRequests.dateFormat(namespaceMetaData.optString("creationTimestamp"));
										resourceVersion = namespaceMetaData.optString("resourceVersion");
										namespaceStatus = namespaceItems.optJSONObject("status");
										if(namespaceStatus != null && "Active".equalsIgnoreCase(namespaceStatus.optString("phase"))){
											status = "Active";
										}else{
											status = "InActive";
										}
									}
								}
							}catch(Exception e){
								AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getNamespaceDetails()::Error iterating namespaces from kubectl response. Namespace array="+namespaceJArray +";Index="+i+";Error - "+e.getMessage());
								e.printStackTrace();
							}
							// Items without a name are dropped, and a namespace name seen twice
							// keeps the later row.
							if(namespaceName != null && !namespaceName.isEmpty()){
								row = new HashMap<>();
								row.put("NamespaceName", namespaceName);
								row.put("NamespaceUuid", namespaceUuid);
								row.put("display name", namespaceName);		
								row.put("NamespaceCreatedTime", createdTime);
								row.put("NamespaceStatus", status);
								row.put("ResourceVersion", resourceVersion);
								namespaceMap.put(namespaceName, row);
							}
						}
						CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, namespaceMap, monitorProps, resourceId, errorBuilder, false);
						cloudWatchAPIRequests.setRegion(region);
						cloudWatchAPIRequests.getMetricData(monitorType, "Namespace Details");
					}
				}else{
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getNamespaceDetails()::No response data found for kubectl command get namespaces -o json");
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getNamespaceDetails()::Error parsing namespace details from kubectl response. Response="+commandResponse.get("version -o json")+";Error - "+e.getMessage());
			e.printStackTrace();
		}
		tabularMetrics.put("Namespace Details", namespaceMap);
	}

	/**
	 * Builds one row per pod from the get pods reply. It merges in the percentages from describe
	 * nodes, the millicore and MiB figures from podCPUMemoryUsageMap, and the derived usage
	 * percentages. While iterating, it counts pods per node, sets usedPodsCount to the item count,
	 * and saves each pod's container statuses under the pod name for getContainerDetails. Rows are
	 * keyed by pod name only, so a name used in two namespaces keeps the later row.
	 */
	private void getPodsDetails(){
		JSONObject jo_items, jo_metadata, jo_status, jo_spec, jo_app, jo_volume, jo_pvc, jo_type;
		JSONArray ja_items, ja_containerStatus, ja_containers, ja_volume, ja_type;
		Map<String, String> row;
		Map<String, Map<String, String>> podsMap = new HashMap<>();
		String podName, podUuid, podNamespace, podApp, podType , podStatus, podStartTime, podNodeName, podPVC, podCreated, podCreatedMemory;
		String podNodeNameForCW, podCreatedTime, podKey = "";
		int podContainersCount, podsCPURequest, podsCPULimit, podsMemoryRequest, podsMemoryLimit, podRestartCount;
		long podsAge;
		try{
			// Comma-separated column names whose values are added to each pod's display name. The
			// empty default leaves the display name as name_uid.
			String podDisplayNameMetrics = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.eks.pod.display.name.metrics", "");
			tableHeaders.put("Pods Details", new HashSet<>(Arrays.asList("PodsName", "display name", "PodsUuid", "PodsNamespace", "PodsCreatedTime", "PodsApp", "PodsType", "PodsStatus", "PodsStartTime", "PodsNodeName", "ContainersCount", "PodsPVC", "PodsCPURequest","PodsCPULimit", "PodsMemoryRequest", "PodsMemoryLimit","PodsCreated", "PodsCreatedMemory","PodsNetworkTxBytes", "PodsNetworkRxBytes", "PodsAge", "PodCPULimitMillicore", "PodCPURequestMillicore", "PodMemoryLimitMiB", "PodMemoryRequestMiB", "PodCPUUsed", "PodMemoryUsed", "PodCPUUsage", "PodMemoryUsage", "PodRestartCount")));
			if (commandResponse.containsKey("get pods -o json --all-namespaces")){
				JSONObject jsonObj = commandResponse.get("get pods -o json --all-namespaces");
				if(jsonObj !=null){
					ja_items = jsonObj.optJSONArray("items");
					usedPodsCount = ja_items!=null?ja_items.length():0;
					for (int i=0; i<usedPodsCount; i++) {
						// Every per-pod value is reset at the top of the iteration, so a failure
						// partway through an item cannot carry the previous pod's values into this
						// row.
						podName = null; podUuid = "N.D"; podNamespace = "N.D"; podCreatedTime = "N.D"; podApp = "N.D"; podType = "N.D"; podStatus = "N.D"; podStartTime = "N.D"; podNodeName = "N.D"; podNodeNameForCW = "N.D"; podContainersCount = -1; podPVC = "N.D"; podsCPURequest = -1; podsCPULimit = -1; podsMemoryRequest = -1; podsMemoryLimit = -1; podCreated="N.D"; podCreatedMemory = "N.D"; podsAge = -1; podRestartCount = -1;
						podKey = ""; 
						try{
							jo_items = ja_items.optJSONObject(i);
							if(jo_items!=null){
								// Defaults to "-" once the item exists, which is the value that
								// lets the label-less DEFAULT_PODS entries match in podsType.
								podApp = "-";
								jo_metadata = jo_items.optJSONObject("metadata");
								if(jo_metadata!=null){
									podNamespace = jo_metadata.optString("namespace");
									// Starts from generateName, such as web-7d4b9c-. When the
									// pod-template-hash label is 7d4b9c, the text is cut before
									// the hash to web-, and the trailing dash is removed further
									// down, leaving web. A generateName of kube-proxy- with no
									// hash label ends as kube-proxy.
									podNodeNameForCW = jo_metadata.optString("generateName"); //used for mapping the cw metrics
									jo_status = jo_items.optJSONObject("status");
									jo_spec = jo_items.optJSONObject("spec");
									podName = jo_metadata.optString("name");
									podUuid = jo_metadata.has("uid")?jo_metadata.optString("uid") : "N.D";
									podCreatedTime = EKSRequests.dateFormat(jo_metadata.has("creationTimestamp") ? jo_metadata.optString("creationTimestamp") : "N.D");
									if(jo_metadata.has("labels")){
										jo_app = jo_metadata.optJSONObject("labels");
										if(jo_app != null && jo_app.has("pod-template-hash")){
											String hash = jo_app.optString("pod-template-hash");
											podNodeNameForCW = podNodeNameForCW.substring(0, podNodeNameForCW.indexOf(hash)); 
										}
										if(jo_app != null && jo_app.has("app")){
											podApp = jo_app.optString("app");
										}else if(jo_app != null && jo_app.has("k8s-app")){
											podApp = jo_app.optString("k8s-app");
										}
									}
									if(jo_metadata.has("ownerReferences")){
										ja_type = jo_metadata.optJSONArray("ownerReferences");
										if(!ja_type.isEmpty()){
											jo_type = ja_type.optJSONObject(0);
											// The kind of the first owner reference, such as
											// ReplicaSet, becomes the pod type; pods without
											// owners keep N.D.
											podType = jo_type.optString("kind");
										}
									}
									podStatus = jo_status!=null?jo_status.optString("phase"):"N.D";	
									podStartTime = EKSRequests.dateFormat(jo_status!=null?jo_status.optString("startTime"):"N.D");
									// Age in whole days from the formatted start time.
									// calculateAge returns -1 when the text does not match its
									// pattern.
									podsAge = calculateAge(podStartTime, resourceId);
									podNodeName = jo_spec.optString("nodeName");
									// The kube-system namespace is compared ignoring case. Pods in
									// every other namespace go into nksPodsCount, and a pod with
									// no nodeName is counted under an empty node name.
									if("Kube-System".equalsIgnoreCase(jo_metadata.optString("namespace"))){
										if(ksPodsCount.containsKey(podNodeName)){
											int temp = ksPodsCount.get(podNodeName);
											ksPodsCount.put(podNodeName, temp+1);
										}else{
											ksPodsCount.put(podNodeName, 1);
										}
									}else{
										if(nksPodsCount.containsKey(podNodeName)){
											int temp = nksPodsCount.get(podNodeName);
											nksPodsCount.put(podNodeName, temp+1);
										}else{
											nksPodsCount.put(podNodeName, 1);
										}
									}
									// Container count and restart total come from
									// containerStatuses when present. Restarts are summed over
									// every readable status, so 2 and 3 give 5, and the total
									// stays -1 when no status object could be read. Pods without
									// statuses fall back to the length of spec.containers and keep
									// a restart count of -1.
									if(jo_status!=null && jo_status.has("containerStatuses")){
										ja_containerStatus = jo_status.optJSONArray("containerStatuses");
										podContainersCount = ja_containerStatus!=null?ja_containerStatus.length():0;
										if (ja_containerStatus != null) {
											for (int csIndex = 0; csIndex < ja_containerStatus.length(); csIndex++) {
												JSONObject jo_containerStatus = ja_containerStatus.optJSONObject(csIndex);
												if(jo_containerStatus != null) {
													if(podRestartCount == -1) {
														podRestartCount = 0;
													}
													podRestartCount += jo_containerStatus.optInt("restartCount");
												}
											}
										}
										containerResponse.put(jo_metadata.optString("name"), ja_containerStatus);
									}else if(jo_spec.has("containers")){
										ja_containers = jo_spec.optJSONArray("containers");
										podContainersCount = ja_containers!=null?ja_containers.length():0;
									}
									// Only the first volume with a persistentVolumeClaim is
									// reported, and its claimName becomes PodsPVC.
									ja_volume = jo_spec.optJSONArray("volumes");
									if(ja_volume != null){
										for(int j=0;j<ja_volume.length();j++){
											try{
												jo_volume = ja_volume.optJSONObject(j);
												if(jo_volume.has("persistentVolumeClaim")){
													jo_pvc = jo_volume.optJSONObject("persistentVolumeClaim");
													podPVC = jo_pvc.optString("claimName");
													break;
												}
											}catch(Exception e){
												AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPodsDetails()::Error getting PVC details. VolumeData="+ja_volume+";Index="+j+";Error - "+e.getMessage());		
												e.printStackTrace();
											}
										}
									}
									// This namespace/name key matches the key used by describe
									// nodes and top pod, which links the pod to podsMemory and
									// podCPUMemoryUsageMap.
									podKey = podNamespace + "/" + podName;
									int[] podCpuMemory = getPodsMemoryDetails(podKey);
									podsCPURequest = podCpuMemory[0];
									podsCPULimit = podCpuMemory[1];
									podsMemoryRequest = podCpuMemory[2];
									podsMemoryLimit = podCpuMemory[3];
									// Default pods are labelled Default in both columns, and all
									// other pods are labelled Client and User.
									if(podsType(podName, podApp)){
										podCreated = "Default";
										podCreatedMemory ="Default";
									}else{
										podCreated = "Client";
										podCreatedMemory = "User";
									}
									if(!podNodeNameForCW.isEmpty() && podNodeNameForCW.endsWith("-")){
										podNodeNameForCW = podNodeNameForCW.substring(0, podNodeNameForCW.length()-1);
									}
								}
							}
						}catch(Exception ex){
							AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPodsDetails()::Error iterating pods from kubectl response. Pod items="+ja_items +";Index="+i+";Error - "+ex.getMessage());
							ex.printStackTrace();
						}
						if(podName != null && !podName.isEmpty()){
							// Rebuilds the key when the item failed before the key was set, so the
							// lookups below still use namespace/name.
							podKey = StringUtils.isNotBlank(podKey) ? podKey : podNamespace + "/" + podName;
							row = new HashMap<>();
							row.put("PodsName", podName);
							row.put("PodsUuid", podUuid);
							row.put("PodsNamespace", podNamespace);
							row.put("PodsCreatedTime", podCreatedTime);
							row.put("PodsApp", podApp);
							row.put("PodsType", podType);
							row.put("PodsStatus", podStatus);
							row.put("PodsStartTime", podStartTime);
							row.put("PodsNodeName", podNodeName);
							row.put("ContainersCount", String.valueOf(podContainersCount));
							row.put("PodsPVC", podPVC);
							row.put("PodsCPURequest", String.valueOf(podsCPURequest));
							row.put("PodsCPULimit", String.valueOf(podsCPULimit));
							row.put("PodsMemoryRequest", String.valueOf(podsMemoryRequest));
							row.put("PodsMemoryLimit", String.valueOf(podsMemoryLimit));
							row.put("PodsCreated", podCreated);
							row.put("PodsCreatedMemory", podCreatedMemory);
							row.put("__podNodeNameForCW", podNodeNameForCW);
							row.put("PodsAge", String.valueOf(podsAge));
							// Each figure falls back to -1.0 when the pod had no entry from
							// describe nodes or top pod.
							row.put("PodCPULimitMillicore", String.valueOf(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<>()).getOrDefault("PodCPULimitMillicore", -1D)));
							row.put("PodCPURequestMillicore", String.valueOf(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<>()).getOrDefault("PodCPURequestMillicore", -1D)));
							row.put("PodMemoryLimitMiB", String.valueOf(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<>()).getOrDefault("PodMemoryLimitMiB", -1D)));
							row.put("PodMemoryRequestMiB", String.valueOf(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<>()).getOrDefault("PodMemoryRequestMiB", -1D)));
							row.put("PodCPUUsed", String.valueOf(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<>()).getOrDefault("PodCPUUsed", -1D)));
							row.put("PodMemoryUsed", String.valueOf(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<>()).getOrDefault("PodMemoryUsed", -1D)));
							row.put("PodCPUUsage", String.valueOf(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<>()).getOrDefault("PodCPUUsage", -1D)));
							row.put("PodMemoryUsage", String.valueOf(podCPUMemoryUsageMap.getOrDefault(podKey, new HashMap<>()).getOrDefault("PodMemoryUsage", -1D)));
							row.put("PodRestartCount", String.valueOf(podRestartCount));
							// Overwrites the raw map values written just above with the
							// percentages derived under the configured calculation key.
							Map<String, Double> cpuAndMemoryUsage = getDerivedCPUAndMemoryUsage(podKey);
							row.put("PodCPUUsage", String.valueOf(cpuAndMemoryUsage.getOrDefault("PodCPUUsage", -1D)));
							row.put("PodMemoryUsage", String.valueOf(cpuAndMemoryUsage.getOrDefault("PodMemoryUsage", -1D)));
							// Computed last, so the metric values requested for the display name
							// are already in the row.
							row.put("display name", getDisplayNameWithMetrics(podName, podUuid, podDisplayNameMetrics, Collections.singletonList(row)));
							podsMap.put(podName, row);
						}
					}
					CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, podsMap, monitorProps, resourceId, errorBuilder, false);
					cloudWatchAPIRequests.setRegion(region);
					cloudWatchAPIRequests.getMetricData(monitorType, "Pods Details");
				}else{
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPodsDetails()::No response data found for kubectl command get pods -o json --all-namespaces");
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPodsDetails()::Error parsing pods from kubectl data. Response="+commandResponse.get("get pods -o json --all-namespaces") +";Error - "+e.getMessage());
			e.printStackTrace();
		}
		tabularMetrics.put("Pods Details", podsMap);
	}
	
	/**
	 * Joins the name, one value per configured metric and the id with underscores. For each
	 * trimmed metric name, the first row holding a value that is not blank, N.D or "-" supplies
	 * it, and unusable metrics are left out. With metrics PodsNamespace,PodsNodeName, pod web-1 in
	 * namespace default on node-a with uid u1 becomes web-1_default_node-a_u1.
	 */
	private String getDisplayNameWithMetrics(String name, String id, String displayNameMetrics, List<Map<String, String>> metricRows) {
		StringJoiner displayName = new StringJoiner("_");
		displayName.add(name);
		try {
			if(StringUtils.isNotBlank(displayNameMetrics)) {
				for (String metricName : displayNameMetrics.split(",")) {
					for (Map<String, String> metricRow : metricRows) {
						String metricValue = metricRow.get(metricName.trim());
						if(StringUtils.isNotBlank(metricValue) && !"N.D".equals(metricValue) && !"-".equals(metricValue)) {
							displayName.add(metricValue);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getDisplayNameWithMetrics()::Error appending metric values to display name. Name="+name+";Metrics="+displayNameMetrics+";Error - "+e.getMessage());
		}
		displayName.add(id);
		return displayName.toString();
	}

	/**
	 * Copies the stored percentages, in order, into a four-slot array of -1s, giving for example
	 * [5, 10, 1, 3]. A shorter list leaves the remaining slots at -1, and a pod absent from
	 * podsMemory gets all -1.
	 */
	private int[] getPodsMemoryDetails(String podsValue){
		int podCpuMemory[] = new int[]{-1, -1, -1, -1};
		ArrayList<Integer> al;
		try{
			if(podsMemory.containsKey(podsValue)){
				al = podsMemory.get(podsValue);
				Iterator<Integer> itr = al.iterator();
				int count = 0;
				while(itr.hasNext()){
					podCpuMemory[count++] = (itr.next());
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPodsMemoryDetails()::Error in iterating and setting pod CPU and memory details.");
			e.printStackTrace();
		}
		return podCpuMemory;
	}

	/**
	 * True when the pod name contains any key of DEFAULT_PODS and the app label equals that key's
	 * value ignoring case. coredns-abc with app kube-dns is a default pod, while coredns-abc with
	 * app web is not. A null name or app is caught and treated as not default.
	 */
	private boolean podsType(String podsName,String podsApp){
		boolean toReturn = false;
		try{
			for (Map.Entry<String, String> m : DEFAULT_PODS.entrySet()) {
				if(podsName.contains(m.getKey()) && podsApp.equalsIgnoreCase(m.getValue())){
					toReturn = true;
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::podsType()::Error in checking pod type from default pods data.");
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Builds one row per named node from the get nodes reply. A node labelled
	 * node-role.kubernetes.io/master is a Master and any other is a Worker, and nodes without a
	 * labels object are counted as neither. Rows combine pod counts from getPodsDetails with
	 * request and limit percentages from describe nodes. The master, worker and allocation totals
	 * are reset first, and each node's allocatable pod capacity is then added to totalPodsCount.
	 */
	private void getNodeDetails(){
		JSONObject jo_metadata, jo_status, jo_items, jo_label, jo_nodeInfo, jo_allocatable;
		JSONArray ja_items, ja_images, ja_conditions;
		Map<String, String> row;
		Map<String, Map<String, String>> nodeMap = new HashMap<>();
		ArrayList<Integer> cpuMem;
		String nodeName, nodeCreatedTime, nodeOSImage, nodeOS, nodeArchitecture, nodeKubeletVersion, nodeType , nodeInstanceID, nodeMaxPods, nodeCondition, customRowAvailability;
		int imageCount, kSPodsCount, nKSPodsCount, nodesPodsCount, nodeCPURequest, nodeCPULimit, nodeMemoryRequest, nodeMemoryLimit;
		long nodeCPU;
		long memoryInByte;
		double nodeMemory, nodeEphemeralStorage;
		try{
			tableHeaders.put("Node Details", new HashSet<>(Arrays.asList("NodeName","NodeCreatedTime","NodeOSImage","NodeOS","NodeArchitecture","NodeKubeletVersion","NodeType","NodeInstanceID", "ImageCount","KSPodsCount","NKSPodsCount","NodesPodsCount","NodeCPU","NodeMaxPods","NodeMemory","NodeEphemeralStorage","NodeCPURequest","NodeCPULimit", "NodeMemoryRequest","NodeMemoryLimit","custom_row_availability","NodeCondition", "NodeNetworkTotalUsage", "NodeFileSystemUsage", "NodeRunningContainersCount")));
			masterNodeCount = 0; workerNodeCount = 0; clusterCPUAlloc = 0; clusterMemoryAlloc = 0;
			if (commandResponse.containsKey("get nodes -o json")) {
				JSONObject jsonObj =commandResponse.get("get nodes -o json");
				if(jsonObj !=null){
					ja_items = jsonObj.optJSONArray("items");
					if(ja_items != null){
						for (int i = 0; i < ja_items.length(); i++) {
							nodeName = null; nodeCreatedTime ="N.D"; nodeOSImage="N.D"; nodeOS="N.D"; nodeArchitecture="N.D"; nodeKubeletVersion="N.D"; nodeType ="N.D"; nodeInstanceID="N.D"; imageCount=-1; kSPodsCount=-1; nKSPodsCount=-1;
							nodesPodsCount=-1; nodeCPU=-1; nodeMaxPods="N.D"; nodeMemory=-1; nodeEphemeralStorage=-1; nodeCPURequest=-1; nodeCPULimit=-1; nodeMemoryRequest=-1; nodeMemoryLimit=-1; customRowAvailability="-"; nodeCondition = "N.D";
							try{
								// Reset for each node, so a lookup miss cannot apply the previous
								// node's id to this node's condition alarm.
								nodeResourceId = 0;
								jo_items = ja_items.optJSONObject(i);
								if(jo_items!=null){
									jo_metadata = jo_items.optJSONObject("metadata");
									jo_status = jo_items.optJSONObject("status");
									if(jo_metadata != null && jo_status != null){
										nodeName = jo_metadata.optString("name");
										// The stored resource is found under the name Node
										// Details_<node>_<monitor id>. A node not yet stored keeps
										// id 0.
										String nodeResId = DBUtil.getResourceIdForResourceName("Node Details"+"_"+nodeName+"_"+resourceId);
										if(nodeResId != null){
											nodeResourceId = Integer.parseInt(nodeResId);
										}
										nodeCreatedTime = EKSRequests.dateFormat(jo_metadata.optString("creationTimestamp"));
										jo_nodeInfo = jo_status.optJSONObject("nodeInfo");
										if(jo_nodeInfo !=null){
											nodeOSImage = jo_nodeInfo.optString("osImage");
											nodeOS = jo_nodeInfo.optString("operatingSystem");
											nodeArchitecture = jo_nodeInfo.optString("architecture");
											nodeKubeletVersion = jo_nodeInfo.optString("kubeletVersion");

										}
										jo_label = jo_metadata.optJSONObject("labels");
										if(jo_label!=null){
											if(jo_label.has("node-role.kubernetes.io/master")){
												nodeType = "Master";
												masterNodeCount = masterNodeCount + 1;
											}else{
												nodeType = "Worker";
												workerNodeCount = workerNodeCount + 1;
											}
											if(jo_label.has("alpha.eksctl.io/instance-id")){
												nodeInstanceID = jo_label.optString("alpha.eksctl.io/instance-id");
											}else if(jo_items.has("spec")){
												JSONObject spec = jo_items.optJSONObject("spec");
												String providerID = spec.optString("providerID");// fallback: instance id is the last part of the providerID
												nodeInstanceID = providerID.substring(providerID.lastIndexOf('/') + 1);
											}
										}
										ja_images = jo_status.optJSONArray("images");
										imageCount = ja_images!=null?ja_images.length():0;
										if(ksPodsCount.get(nodeName) != null){
											kSPodsCount = ksPodsCount.get(nodeName);
										}
										if(nksPodsCount.get(nodeName) != null){
											nKSPodsCount = nksPodsCount.get(nodeName);
										}
										// NodesPodsCount stays -1 when neither map knows the node.
										// Otherwise a missing side counts as 0, so 3 kube-system
										// pods and no others give 3.
										if(kSPodsCount >= 0 || nKSPodsCount >= 0){
											nodesPodsCount = Math.max(kSPodsCount, 0) + Math.max(nKSPodsCount, 0);
										}
										jo_allocatable = jo_status.optJSONObject("allocatable");
										if(jo_allocatable != null){
											// Throws when pods is missing or not an integer. That
											// ends this node's parsing in the catch below and
											// leaves its remaining columns at their defaults.
											totalPodsCount = totalPodsCount + Integer.parseInt(jo_allocatable.optString("pods"));
											nodeCPU = EKSRequests.cpuProcessorDetails(jo_allocatable.optString("cpu"));
											nodeMaxPods = jo_allocatable.optString("pods");
											memoryInByte = EKSRequests.convertingToByte(jo_allocatable.optString("memory"));
											nodeMemory = EKSRequests.memoryConvertion(3, memoryInByte);
											if(jo_allocatable.has("ephemeral-storage")){
												memoryInByte = EKSRequests.convertingToByte(jo_allocatable.optString("ephemeral-storage"));
												nodeEphemeralStorage = EKSRequests.memoryConvertion(3, memoryInByte);
											}
										}
										ja_conditions = jo_status.optJSONArray("conditions");
										if(ja_conditions !=null){
											// The message joiner and both flags are reset before
											// each node, so one node's conditions do not leak into
											// the next row.
											nodeCustomRC = new StringJoiner(",");
											nodeRowCritical = false;
											nodeRowWarning = false;
											String[] nodeConditionsArr = appendNodeConditions(ja_conditions);
											// The array always has two entries: availability (1 or
											// 0) and the joined messages. The messages stay empty
											// when no enabled condition is raised, so a ready node
											// without pressure shows an empty NodeCondition rather
											// than N.D.
											if(nodeConditionsArr.length == 2){
												customRowAvailability = nodeConditionsArr[0];
												nodeCondition = nodeConditionsArr[1];
											}
										}
										// An empty list means describe nodes had no
										// allocated-resources block for this node, so the four
										// request and limit columns stay at -1.
										cpuMem = appendNodeMemoryDetails(nodeName);
										if(!cpuMem.isEmpty()){
											nodeCPURequest = cpuMem.get(0);
											nodeCPULimit = cpuMem.get(1);
											nodeMemoryRequest = cpuMem.get(2);
											nodeMemoryLimit = cpuMem.get(3);
										}
									}
								}
							}catch(Exception ex){
								AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getNodeDetails()::Error iterating nodes. Node items="+ja_items +";Index="+i+";Error - "+ex.getMessage());
								ex.printStackTrace();
							}
							if(nodeName != null && !nodeName.isEmpty()){
								row = new HashMap<>();
								row.put("NodeName", nodeName);
								row.put("NodeCreatedTime", nodeCreatedTime);
								row.put("NodeOSImage", nodeOSImage);
								row.put("NodeOS", nodeOS);
								row.put("NodeArchitecture", nodeArchitecture);
								row.put("NodeKubeletVersion", nodeKubeletVersion);
								row.put("NodeType", nodeType);
								row.put("NodeInstanceID", nodeInstanceID);
								row.put("ImageCount", String.valueOf(imageCount));
								row.put("KSPodsCount", String.valueOf(kSPodsCount));
								row.put("NKSPodsCount", String.valueOf(nKSPodsCount));
								row.put("NodesPodsCount", String.valueOf(nodesPodsCount));
								row.put("NodeCPU", String.valueOf(nodeCPU));
								row.put("NodeMaxPods", nodeMaxPods);
								row.put("NodeMemory", String.valueOf(nodeMemory));
								row.put("NodeEphemeralStorage", String.valueOf(nodeEphemeralStorage));
								row.put("NodeCPURequest", String.valueOf(nodeCPURequest));
								row.put("NodeCPULimit", String.valueOf(nodeCPULimit));
								row.put("NodeMemoryRequest", String.valueOf(nodeMemoryRequest));
								row.put("NodeMemoryLimit", String.valueOf(nodeMemoryLimit));
								row.put("custom_row_availability", customRowAvailability);
								row.put("NodeCondition", nodeCondition);
								nodeMap.put(nodeName, row);
							}
						}
						CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, nodeMap, monitorProps, resourceId, errorBuilder, false);
						cloudWatchAPIRequests.setRegion(region);
						cloudWatchAPIRequests.getMetricData(monitorType, "Node Details");
					}
				}else{
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getNodeDetails()::No response data found for command get nodes -o json");
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getNodeDetails()::Error parsing node data. Response="+commandResponse.get("get nodes -o json") +";Error - "+e.getMessage());
			e.printStackTrace();
		}
		tabularMetrics.put("Node Details", nodeMap);
	}

	/**
	 * Records each condition's status and message by type, then reports availability 1 only when
	 * Ready is True and 0 otherwise. For a ready node, the enabled checks may add messages. If any
	 * check is raised and the node has a stored id, the threshold applier receives the joined
	 * messages. In every other case, including a node that is not ready or has id 0, the second
	 * applyThreshold call runs without messages.
	 */
	private String[] appendNodeConditions(JSONArray ja_conditions){
		JSONObject jo_conditions;
		String type,status, nodeRCMessage;
		String nodeConditionsArr[] = new String[]{"", ""};					//nodeConditionsArr[0] - customRowAvailability, nodeConditionsArr[1] - nodeCondition
		try{
			nodeConditions = new HashMap<>();
			nodeConditionMessage = new HashMap<>();
			boolean nodeHealthUp = true;
			for(int i=0; i<ja_conditions.length(); i++){
				try{
					jo_conditions = ja_conditions.optJSONObject(i);
					type = jo_conditions.optString("type");
					status = jo_conditions.optString("status");
					nodeRCMessage = jo_conditions.optString("message");
					nodeConditions.put(type, status);
					nodeConditionMessage.put(type, nodeRCMessage);
				}catch(Exception e){
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::appendNodeConditions()::Error - "+e.getMessage());
					e.printStackTrace();
				}
			}
			if("True".equalsIgnoreCase(nodeConditions.get("Ready"))){
				nodeConditionsArr[0] = "1";
				checkNodeConitions("am.eks.memoryPressure","MemoryPressure");			//Check MemoryPressure is True
				checkNodeConitions("am.eks.diskPressure","DiskPressure");				//Check DiskPressure is True
				checkNodeConitions("am.eks.pidPressure","PIDPressure");					//Check PIDPressure is True
				checkNodeConitions("am.eks.outOfDisk","OutOfDisk");						//Check OutOfDisk is True
				checkNodeConitions("am.eks.network","NetworkUnavailable");				//Check NetworkUnavailable is True
				if(nodeRowCritical || nodeRowWarning){
					nodeConditionsArr[1] = nodeCustomRC.toString() ;
				}
				if(nodeResourceId > 0 && (nodeRowCritical || nodeRowWarning)){
					nodeHealthUp = false;
					applyThreshold.applyThreshold(nodeResourceId, 45553, 1L, System.currentTimeMillis(), nodeCustomRC.toString());
				}
			}else{
				nodeConditionsArr[0] = "0";
			}
			if(nodeHealthUp){
				applyThreshold.applyThreshold(nodeResourceId, 45553, 5L, System.currentTimeMillis());
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::appendNodeConditions()::Error - "+e.getMessage());
			e.printStackTrace();
		}
		return nodeConditionsArr;
	}

	/**
	 * Ignores the condition unless its server setting is on and the node reports it. A True status
	 * marks the row critical and always adds its message. An Unknown status marks the row as a
	 * warning but adds a message only for the first Unknown condition. With MemoryPressure True,
	 * DiskPressure Unknown and PIDPressure Unknown, only the MemoryPressure and DiskPressure
	 * messages are kept.
	 */
	private void checkNodeConitions(String dbKeyValue, String hashMapKey){
		try{
			if(DBUtil.getServerConfigValueasBoolean(dbKeyValue) && nodeConditions.containsKey(hashMapKey)){
				if("True".equalsIgnoreCase(nodeConditions.get(hashMapKey))){
					nodeRowCritical = true;
					nodeCustomRC.add(nodeConditionMessage.get(hashMapKey));
				}else if("Unknown".equalsIgnoreCase(nodeConditions.get(hashMapKey))){
					if(!nodeRowWarning){
						nodeCustomRC.add(nodeConditionMessage.get(hashMapKey));
					}
					nodeRowWarning = true;
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::checkNodeConitions()::Error - "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the node's stored percentage list and adds its entries 0 and 2, the CPU and memory
	 * requests, to the cluster totals. A list with fewer than three entries throws before either
	 * addition, so the totals stay unchanged.
	 */
	private ArrayList<Integer> appendNodeMemoryDetails(String nodeName){
		ArrayList<Integer> al = new ArrayList<>();
		try{
			if(nodeMemory.containsKey(nodeName)){
				al = nodeMemory.get(nodeName);
				int cpuRequest = al.get(0);
				int memoryRequest = al.get(2);
				clusterCPUAlloc = clusterCPUAlloc + cpuRequest;
				clusterMemoryAlloc = clusterMemoryAlloc + memoryRequest;
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::appendNodeMemoryDetails()::Error - "+e.getMessage());
			e.printStackTrace();
		}
		return al;
	}

	/**
	 * Builds one row per named service with its type, cluster IP, and the protocol and target port
	 * of the first listed port. The app or k8s-app label becomes the application. Rows are keyed
	 * by service name only, so equal names in different namespaces keep the last one read.
	 */
	private void getServicesDetails(){
		JSONObject jo_metadata, jo_spec, jo_port, jo_items, jo_app;
		JSONArray ja_items, ja_port;
		Map<String, String> row;
		Map<String, Map<String, String>> serviceMap = new HashMap<>();
		String serviceName, serviceUuid, serviceNamespace, serviceCreatedTime , serviceType, serviceProtocol,serviceTargetPort, serviceApplication;
		String serviceHostIP;
		try{
			tableHeaders.put("Service Details", new HashSet<>(Arrays.asList("ServiceName", "ServiceUuid", "ServiceNamespace", "ServiceCreatedTime", "ServiceType", "ServiceHostIP", "ServiceProtocol", "ServiceTargetPort", "ServiceApplication", "ServiceRunningPodsCount")));
			if (commandResponse.containsKey("get services -o json --all-namespaces")) {
				JSONObject jsonObj =commandResponse.get("get services -o json --all-namespaces");
				if(jsonObj !=null){
					ja_items = jsonObj.optJSONArray("items");
					if(ja_items != null){
						for (int i = 0; i < ja_items.length(); i++) {
							serviceName = null; serviceUuid = "N.D"; serviceNamespace = "N.D"; serviceCreatedTime ="N.D"; serviceType ="N.D"; serviceHostIP = "N.D"; serviceProtocol = "N.D"; serviceTargetPort = "N.D";serviceApplication = "N.D";
							try{
								jo_items = ja_items.optJSONObject(i);
								if(jo_items!=null){
									jo_metadata = jo_items.optJSONObject("metadata");
									if(jo_metadata != null){
										serviceNamespace = jo_metadata.optString("namespace");
										jo_spec = jo_items.optJSONObject("spec");
										serviceName = jo_metadata.optString("name");
										serviceUuid = jo_metadata.optString("uid");
										serviceCreatedTime = EKSRequests.dateFormat(jo_metadata.optString("creationTimestamp"));
										serviceType = jo_spec.optString("type");
										if(jo_spec != null){
											if(jo_spec.has("clusterIP")){
												serviceHostIP = jo_spec.optString("clusterIP");
											}
											if(jo_spec.has("ports")){
												ja_port = jo_spec.optJSONArray("ports");
												if(!ja_port.isEmpty()){
													jo_port = ja_port.optJSONObject(0);
													serviceProtocol = jo_port.optString("protocol");
													serviceTargetPort = jo_port.optString("targetPort");
												}
											}
										}
										if(jo_metadata.has("labels")){
											jo_app = jo_metadata.optJSONObject("labels");
											if(jo_app.has("app")){
												serviceApplication = jo_app.optString("app");
											}else if(jo_app.has("k8s-app")){
												serviceApplication = jo_app.optString("k8s-app");
											}
										}
									}
								}
							}catch(Exception e){
								AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getServicesDetails()::Error iterating service data. Service items="+ja_items +";Index="+i+";Error - "+e.getMessage());
								e.printStackTrace();
							}
							if(serviceName != null && !serviceName.isEmpty()){
								row = new HashMap<>();
								row.put("ServiceName", serviceName);
								row.put("ServiceUuid", serviceUuid);
								row.put("ServiceNamespace", serviceNamespace);
								row.put("ServiceCreatedTime", serviceCreatedTime);
								row.put("ServiceType", serviceType);
								row.put("ServiceHostIP", serviceHostIP);
								row.put("ServiceProtocol", serviceProtocol);
								row.put("ServiceTargetPort", serviceTargetPort);
								row.put("ServiceApplication", serviceApplication);
								serviceMap.put(serviceName, row);
							}
						}
						CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, serviceMap, monitorProps, resourceId, errorBuilder, false);
						cloudWatchAPIRequests.setRegion(region);
						cloudWatchAPIRequests.getMetricData(monitorType, "Service Details");
					}
				}else{
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getServicesDetails()::No response data found for command get services -o json --all-namespaces");
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getServicesDetails()::Error parsing service data. Response="+commandResponse.get("get services -o json --all-namespaces") +";Error - "+e.getMessage());
			e.printStackTrace();
		}
		tabularMetrics.put("Service Details", serviceMap);
	}

	/**
	 * Reads the serverVersion block of the version reply. When the block is missing, the four
	 * values stay N.D, and they are written to configMetrics in every case.
	 */
	private void getClusterDetails(){
		JSONObject versionJsonObject, serverVersionJObj;
		String gitVersion = "N.D";
		String buildDate = "N.D";
		String compiler = "N.D";
		String platform = "N.D";
		try{
			versionJsonObject = commandResponse.get("version -o json");
			if(versionJsonObject != null && versionJsonObject.optJSONObject("serverVersion") !=null){
				serverVersionJObj = versionJsonObject.optJSONObject("serverVersion");
				gitVersion = serverVersionJObj.optString("gitVersion");
				buildDate = EKSRequests.dateFormat(serverVersionJObj.optString("buildDate"));
				compiler = serverVersionJObj.optString("compiler");
				platform = serverVersionJObj.optString("platform");
			}else{
				AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getClusterDetails()::No data in kubectl response for command version -o json");
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getClusterDetails()::Error parsing cluster details. Response="+commandResponse.get("version -o json") +";Error - "+e.getMessage());
			e.printStackTrace();
		}
		configMetrics.put("GitVersion", gitVersion);
		configMetrics.put("BuildDate", buildDate);
		configMetrics.put("Compiler", compiler);
		configMetrics.put("Platform", platform);
	}

	/**
	 * Expands the container statuses saved by getPodsDetails into one row per named container,
	 * keyed by container id. State maps as follows: running gives Running with its start time;
	 * terminated gives Completed when the reason is Completed and Terminated otherwise; waiting
	 * gives its reason or Waiting; a missing state gives Terminated. Containers with an empty id
	 * share one key, so only the last of them is kept.
	 */
	private void getContainerDetails(){
		Map<String, String> row;
		JSONArray ja_containerStatus;
		JSONObject jo_containerStatus, jo_status, jo_running, jo_terminated, jo_waiting;
		Map<String, Map<String, String>> containerMap = new HashMap<>();
		String containerID, containerName, containerRunningStatus, containerStartedTime, containerRestartCount, containerImage;
		try{
			tableHeaders.put("Container Details", new HashSet<>(Arrays.asList("ContainerId", "Display Name", "ContainerName", "ContainerImage", "ContainerPodsName", "ContainerRestartCount", "ContainerRunningStatus", "ContainerStartedTime")));
			// containerResponse holds only pods whose status listed containerStatuses, so pods
			// without them contribute no container rows.
			if(!containerResponse.isEmpty()){
				String podsName;
				String updatePodNameInDisplayName;
				for (Map.Entry<String, JSONArray> m : containerResponse.entrySet()) {
					podsName = m.getKey();
					ja_containerStatus = m.getValue();
					for (int i = 0; i < ja_containerStatus.length(); i++) {
						containerID = "N.D"; containerName = null; containerImage = "N.D"; containerRestartCount ="N.D"; containerRunningStatus ="N.D"; containerStartedTime ="N.D";
						try{
							jo_containerStatus = ja_containerStatus.optJSONObject(i);
							if(jo_containerStatus!=null){
								containerID = jo_containerStatus.optString("containerID");
								containerName = jo_containerStatus.optString("name");
								containerImage = jo_containerStatus.optString("image");
								containerRestartCount = jo_containerStatus.optString("restartCount");
								if(jo_containerStatus.has("state")){
									jo_status = jo_containerStatus.optJSONObject("state");
									if(jo_status != null){
										if(jo_status.has("running")){
											jo_running = jo_status.optJSONObject("running");
											containerRunningStatus = "Running";
											containerStartedTime = EKSRequests.dateFormat(jo_running != null ? jo_running.optString("startedAt") : "N.D");
										}else if(jo_status.has("terminated")){
											jo_terminated = jo_status.optJSONObject("terminated");
											String containerStatus = jo_terminated !=null?jo_terminated.optString("reason"):"N.D";
											if("Completed".equalsIgnoreCase(containerStatus)){
												containerRunningStatus = "Completed";
											}else{
												containerRunningStatus = "Terminated";
											}
										}else if(jo_status.has("waiting")){
											jo_waiting = jo_status.optJSONObject("waiting");
											if(jo_waiting != null && jo_waiting.has("reason")){
												containerRunningStatus =jo_waiting.optString("reason");
											}else{
												containerRunningStatus ="Waiting";
											}
										}
									}
								}else{
									containerRunningStatus = "Terminated";
								}
							}
						}catch(Exception ex){
							AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getContainerDetails()::Error iterating containers. PodName="+podsName +"::Container details="+ja_containerStatus+";Index="+i+";Error - "+ex.getMessage());
							ex.printStackTrace();
						}
						if(containerName != null && !containerName.isEmpty()){
							row = new HashMap<>();
							row.put("ContainerId", containerID);

							// The setting is read for each container. When it is true, the display
							// name becomes name_pod_id, as in app_web-1_c1; otherwise it is
							// name_id.
							updatePodNameInDisplayName = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.eks.update.pod.name.container.display.name", "false");
							if (!(StringUtils.isBlank(updatePodNameInDisplayName)) && "true".equalsIgnoreCase(updatePodNameInDisplayName)) {
								String displayName = containerName + "_" + podsName + "_" + containerID;
								row.put("Display Name", displayName);
							} else {
								row.put("Display Name", containerName + "_" + containerID);
							}
							row.put("ContainerName", containerName);
							row.put("ContainerImage", containerImage);
							row.put("ContainerPodsName", podsName);
							row.put("ContainerRestartCount", containerRestartCount);
							row.put("ContainerRunningStatus", containerRunningStatus);
							row.put("ContainerStartedTime", containerStartedTime);
							containerMap.put(containerID, row);
						}
					}
				}
			}else{
				AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getContainerDetails()::No data found for container response.");
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getContainerDetails()::Error parsing container data. Container details="+containerResponse +";Error - "+e.getMessage());
			e.printStackTrace();
		}
		tabularMetrics.put("Container Details", containerMap);
	}

	/**
	 * Builds one row per named deployment with the replica counts as reported. Availability is
	 * Active when the last condition of type Available has status True, and InActive otherwise,
	 * including when no such condition exists. A status without a conditions array throws, leaving
	 * the replica counts already read and availability at N.D.
	 */
	private void getDeploymentDetails(){
		JSONObject jo_metadata, jo_status, jo_items, jo_availability;
		JSONArray ja_items, ja_availability;
		Map<String, String> row;
		Map<String, Map<String, String>> deploymentMap = new HashMap<>();
		String deploymentName, deploymentUuid, deploymentNamespace, deploymentReplicaCount, deploymentAvailableReplica, deploymentAvailability;
		try{
			tableHeaders.put("Deployment Details", new HashSet<>(Arrays.asList("DeploymentName", "DeploymentUuid", "DeploymentNamespace", "DeploymentReplicaCount", "DeploymentAvailableReplica", "DeploymentAvailability")));
			if (commandResponse.containsKey("get deployments -o json --all-namespaces")) {
				JSONObject jsonObj =commandResponse.get("get deployments -o json --all-namespaces");
				if(jsonObj !=null){
					ja_items = jsonObj.optJSONArray("items");
					if(ja_items != null){
						for (int i = 0; i < ja_items.length(); i++) {
							deploymentName = null; deploymentUuid = "N.D"; deploymentNamespace = "N.D"; deploymentReplicaCount =  "N.D"; deploymentAvailableReplica = "N.D"; deploymentAvailability = "N.D";
							try{
								String availabilityStatus = "False";
								jo_items = ja_items.optJSONObject(i);
								if(jo_items!=null){
									jo_metadata = jo_items.optJSONObject("metadata");
									if(jo_metadata != null){
										deploymentNamespace = jo_metadata.optString("namespace");
										jo_status = jo_items.optJSONObject("status");
										deploymentName = jo_metadata.optString("name");
										deploymentUuid = jo_metadata.optString("uid");
										if(jo_status != null){
											deploymentReplicaCount = jo_status.optString("replicas");
											deploymentAvailableReplica = jo_status.optString("availableReplicas");
											ja_availability = jo_status.optJSONArray("conditions");
											for(int j=0;j < ja_availability.length(); j++){
												try{
													jo_availability = ja_availability.optJSONObject(j);
													if("Available".equalsIgnoreCase(jo_availability.optString("type"))){
														availabilityStatus = jo_availability.optString("status");
													}
												}catch(Exception e){
													AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getDeploymentDetails()::Error getting availability status for deployment details::Availability="+ja_availability+";Index="+j+";Error - "+e.getMessage());
													e.printStackTrace();
												}
											}
											if("True".equalsIgnoreCase(availabilityStatus)){
												deploymentAvailability = "Active";
											}else{
												deploymentAvailability = "InActive";
											}
										}
									}
								}
							}catch(Exception e){
								AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getDeploymentDetails()::Error iterating and parsing deployment details from kubectl response. Deployment items="+ja_items +";Index="+i+";Error - "+e.getMessage());
								e.printStackTrace();
							}
							if(deploymentName != null && !deploymentName.isEmpty()){
								row = new HashMap<>();
								row.put("DeploymentName", deploymentName);
								row.put("DeploymentUuid", deploymentUuid);
								row.put("DeploymentNamespace", deploymentNamespace);
								row.put("DeploymentReplicaCount", deploymentReplicaCount);
								row.put("DeploymentAvailableReplica", deploymentAvailableReplica);
								row.put("DeploymentAvailability", deploymentAvailability);
								deploymentMap.put(deploymentName, row);
							}
						}
					}
				}else{
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getDeploymentDetails()::No response data found for kubectl command get deployments -o json --all-namespaces");
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getDeploymentDetails()::Error parsing deployment details from kubectl response. Response="+commandResponse.get("get deployments -o json --all-namespaces") +";Error - "+e.getMessage());
			e.printStackTrace();
		}
		tabularMetrics.put("Deployment Details", deploymentMap);
	}

	/**
	 * Builds one row per named persistent volume; metadata, status and spec must all be present.
	 * Capacity is the spec storage value converted through EKSRequests with the same setting used
	 * for PVC sizes, and the access mode is the first one listed. PVClaim is written as claim
	 * name, then namespace, as in data/default.
	 */
	private void getPVDetails(){
		JSONObject jo_metadata, jo_status, jo_spec, jo_items, jo_capacity, jo_claim;
		JSONArray ja_items, ja_accessMode;
		Map<String, String> row;
		Map<String, Map<String, String>> pvMap = new HashMap<>();
		String pVName, pVUuid, pVCreatedTime, pVStatus, pVStorageClass, pVAccessMode, pVClaim;
		long memoryInByte;
		double pVCapacity;
		try{
			tableHeaders.put("Persistent Volumes Details", new HashSet<>(Arrays.asList("PVName", "PVUuid", "display name", "PVCreatedTime", "PVStatus", "PVStorageClass", "PVCapacity", "PVAccessMode", "PVClaim")));
			if (commandResponse.containsKey("get persistentvolumes -o json --all-namespaces")) {
				JSONObject jsonObj =commandResponse.get("get persistentvolumes -o json --all-namespaces");
				if(jsonObj !=null){
					ja_items = jsonObj.optJSONArray("items");
					if(ja_items != null){
						for (int i = 0; i < ja_items.length(); i++) {
							pVName = null; pVUuid ="N.D"; pVCreatedTime ="N.D"; pVStatus ="N.D"; pVStorageClass ="N.D"; pVCapacity=-1; pVAccessMode = "N.D"; pVClaim = "N.D";
							try{
								jo_items = ja_items.optJSONObject(i);
								if(jo_items!=null){
									jo_metadata = jo_items.optJSONObject("metadata");
									jo_status = jo_items.optJSONObject("status");
									jo_spec = jo_items.optJSONObject("spec");
									if(jo_metadata != null && jo_status != null && jo_spec != null){
										pVName = jo_metadata.optString("name");
										pVUuid = jo_metadata.optString("uid");
										pVCreatedTime = EKSRequests.dateFormat(jo_metadata.optString("creationTimestamp"));
										pVStatus = jo_status.optString("phase");
										pVStorageClass = jo_spec.optString("storageClassName");
										jo_capacity = jo_spec.optJSONObject("capacity");
										// A spec without capacity throws here, so the row keeps
										// its name, uid, time, status and storage class but has
										// capacity -1.
										memoryInByte = EKSRequests.convertingToByte(jo_capacity.optString("storage"));
										pVCapacity = EKSRequests.memoryConvertion(3, memoryInByte);
										ja_accessMode = jo_spec.optJSONArray("accessModes");
										pVAccessMode = ja_accessMode.optString(0);
										if(jo_spec.has("claimRef")){
											jo_claim = jo_spec.optJSONObject("claimRef");
											pVClaim = jo_claim.optString("name")+"/"+jo_claim.optString("namespace");
										}
									}
								}
							}catch(Exception e){
								AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPVDetails()::Error iterating and parsing Persistent Volume Details::PV items="+ja_items +";Index="+i+";Error - "+e.getMessage());
								e.printStackTrace();
							}
							if(pVName != null && !pVName.isEmpty()){
								row = new HashMap<>();
								row.put("PVName", pVName);
								row.put("PVUuid", pVUuid);
								row.put("display name", pVName);
								row.put("PVCreatedTime", pVCreatedTime);
								row.put("PVStatus", pVStatus);
								row.put("PVStorageClass", pVStorageClass);
								row.put("PVCapacity", String.valueOf(pVCapacity));
								row.put("PVAccessMode", pVAccessMode);
								row.put("PVClaim", pVClaim);
								pvMap.put(pVName, row);
							}
						}
					}
				}else{
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPVDetails()::No response data found for kubectl command get persistentvolumes -o json --all-namespaces");
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPVDetails()::Error parsing Persistent Volume Details from kubectl response. Response="+commandResponse.get("get persistentvolumes -o json --all-namespaces") +";Error - "+e.getMessage());
			e.printStackTrace();
		}
		tabularMetrics.put("Persistent Volumes Details", pvMap);
	}

	/**
	 * Builds one row per named claim, combining spec details with the kubelet volume statistics
	 * that getPVCUsageDetails stored under namespace/name. Usage percentages compare the used
	 * space with the usable capacity and with the requested size; 2 used, 8 usable and 10
	 * requested give 25.0 and 20.0. Claims without statistics keep -1 in every usage column. Rows
	 * are keyed by claim name only.
	 */
	private void getPVCDetails(){
		JSONObject jo_metadata, jo_status, jo_spec, jo_items, jo_resources, jo_requests;
		JSONArray ja_items, ja_accessMode;
		Map<String, String> row;
		Map<String, Map<String, String>> pvcMap = new HashMap<>();
		String pVCName, pVCUuid, pVCNamespace, pVCCreatedTime, pVCStatus, pVCStorageClass, pVCVolume, pVCAccessMode;
		double pVCRequest;

		double pVCUsage, pVCUsableCapacity, pVCFreeSpace, pVCUsagePer, pVCRequestUsagePer;
		try{
			tableHeaders.put("Persistent Volumes Claim Details", new HashSet<>(Arrays.asList("PVCName", "PVCUuid", "display name", "PVCNamespace", "PVCCreatedTime", "PVCStatus", "PVCStorageClass", "PVCVolume", "PVCAccessMode", "PVCRequest", "PVCUsableCapacity", "PVCUsage", "PVCFreeSpace", "PVCUsagePer","PVCRequestUsagePer")));
			if (commandResponse.containsKey("get persistentvolumeclaims -o json --all-namespaces")) {
				JSONObject jsonObj =commandResponse.get("get persistentvolumeclaims -o json --all-namespaces");
				if(jsonObj !=null){
					ja_items = jsonObj.optJSONArray("items");
					if(ja_items != null){
						for (int i = 0; i < ja_items.length(); i++) {
							pVCName = null; pVCUuid ="N.D"; pVCNamespace = "N.D"; pVCCreatedTime ="N.D"; pVCStatus ="N.D"; pVCStorageClass ="N.D"; pVCVolume = "N.D"; pVCAccessMode = "N.D"; pVCRequest = -1;
							try{
								jo_items = ja_items.optJSONObject(i);
								if(jo_items!=null){
									jo_metadata = jo_items.optJSONObject("metadata");
									jo_status = jo_items.optJSONObject("status");
									jo_spec = jo_items.optJSONObject("spec");
									if(jo_metadata != null && jo_status != null && jo_spec != null){
										pVCNamespace = jo_metadata.optString("namespace");
										pVCName = jo_metadata.optString("name");
										pVCUuid = jo_metadata.optString("uid");
										pVCCreatedTime = EKSRequests.dateFormat(jo_metadata.optString("creationTimestamp"));
										pVCStatus = jo_status.optString("phase");
										pVCStorageClass = jo_spec.optString("storageClassName");
										pVCVolume = jo_spec.optString("volumeName");
										ja_accessMode = jo_spec.optJSONArray("accessModes");
										pVCAccessMode = ja_accessMode!= null?ja_accessMode.optString(0):"N.D";
										jo_resources = jo_spec.optJSONObject("resources");
										if(jo_resources !=null){
											jo_requests = jo_resources.optJSONObject("requests");
											// The request goes through the same memoryConvertion
											// setting as the kubelet figures, so
											// PVCRequestUsagePer compares like units.
											long memoryInByte = EKSRequests.convertingToByte(jo_requests != null?jo_requests.optString("storage"):"-1");
											pVCRequest = EKSRequests.memoryConvertion(3, memoryInByte);
										}
									}
								}
							}catch(Exception e){
								AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPVCDetails()::Error iterating and parsing Persistent Volume Claim Details::PVC items="+ja_items +";Index="+i+";Error - "+e.getMessage());
								e.printStackTrace();
							}
							if(pVCName != null && !pVCName.isEmpty()){
								pVCUsage = -1; pVCUsableCapacity = -1; pVCFreeSpace = -1; pVCUsagePer = -1; pVCRequestUsagePer = -1;
								double[] volumeStats = pvcUsageMap.get(pVCNamespace + "/" + pVCName);
								if(volumeStats != null) {
									pVCUsableCapacity = volumeStats[1];
									pVCUsage = volumeStats[0];
									pVCFreeSpace = volumeStats[2];
									pVCUsagePer = calculateUsagePercentage(volumeStats[0], volumeStats[1]);
									pVCRequestUsagePer = calculateUsagePercentage(volumeStats[0], pVCRequest);
								}
								row = new HashMap<>();
								row.put("PVCName", pVCName);
								row.put("PVCUuid", pVCUuid);
								row.put("display name", pVCName+"_"+pVCUuid);
								row.put("PVCNamespace", pVCNamespace);
								row.put("PVCCreatedTime", pVCCreatedTime);
								row.put("PVCStatus", pVCStatus);
								row.put("PVCStorageClass", pVCStorageClass);
								row.put("PVCVolume", pVCVolume);
								row.put("PVCAccessMode", pVCAccessMode);
								row.put("PVCRequest", String.valueOf(pVCRequest));
								row.put("PVCUsableCapacity", String.valueOf(pVCUsableCapacity));
								row.put("PVCUsage", String.valueOf(pVCUsage));
								row.put("PVCFreeSpace", String.valueOf(pVCFreeSpace));
								row.put("PVCUsagePer", String.valueOf(pVCUsagePer));
								row.put("PVCRequestUsagePer", String.valueOf(pVCRequestUsagePer));
								pvcMap.put(pVCName, row);
							}
						}
					}
				}else{
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPVCDetails()::No response data found for kubectl command get persistentvolumeclaims -o json --all-namespaces");
				}
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPVCDetails()::Error parsing Persistent Volume Claim Details from kubectl response. Response="+commandResponse.get("get persistentvolumeclaims -o json --all-namespaces") +";Error - "+e.getMessage());
			e.printStackTrace();
		}
		tabularMetrics.put("Persistent Volumes Claim Details", pvcMap);
	}

	/**
	 * Returns dividend divided by divisor as a double, so 3 and 4 give 0.75. It returns -1 when
	 * the divisor is 0 or less or the dividend is negative; a dividend of 0 with a positive
	 * divisor gives 0.0.
	 */
	public double checkAndDivideValues(int dividend, int divisor){
		try{
			if(divisor <= 0 || dividend < 0){
				return -1;
			}
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::checkAndDivideValues()::Error while dividing values : dividend -"+dividend+", divisor:"+divisor+";Error - "+e.getMessage());
			e.printStackTrace();
			return -1;
		}
		return dividend/(double)divisor;
	}

	/**
	 * Parses the output from `kubectl top pod --all-namespaces` into podCPUMemoryUsageMap
	 * Expected format:
	 * NAMESPACE       NAME                                      CPU(cores)   MEMORY(bytes)
	 * default         <pod-name>-xxxx-yyyy                      12m          27Mi
	 *
	 * @param result raw text output from the command
	 */
	private void getPodUsageDetails(String result) {
		try {
			if (StringUtils.isNotBlank(result)) {
				String[] lines = result.split("\n");
				// The first line holds the column headings and is skipped, and trim also drops a
				// trailing carriage return. For default web-1 12m 27Mi, the key default/web-1 gets
				// PodCPUUsed 12 and PodMemoryUsed 27, merged into any entry already present. Lines
				// with fewer than four fields are logged and skipped.
				for (int i = 1; i < lines.length; i++) {
			        try {
			            String line = lines[i].trim();
			            String[] parts = line.split("\\s+");
			            if (parts.length >= 4) {
			                String namespace = parts[0];
			                String name = parts[1];
			                String cpuValue = parts[2];
			                String memoryValue = parts[3];
			                double cpuData = convertResourceValue(cpuValue, "CPU");
							double memoryData = convertResourceValue(memoryValue, "MEMORY");
							String key = namespace + "/" + name;
							Map<String, Double> metrics = podCPUMemoryUsageMap.getOrDefault(key, new HashMap<>());
							metrics.put("PodCPUUsed", cpuData);
							metrics.put("PodMemoryUsed", memoryData);
							podCPUMemoryUsageMap.put(key, metrics);
			                
			            } else {
			                AMLog.logCloudMonitorInfo("Amazon::ElasticKubernetesService::ResID::"+ resourceId + "::getPodUsageDetails()::Skipping line " + i 
			                        + " on top due to insufficient parts for deriving CPU and Memory Usage: " + line);
			            }
			        } catch (Exception e) {
			            AMLog.logCloudMonitorDebug("Amazon::ElasticKubernetesService::ResID::"+ resourceId + "::getPodUsageDetails()::Error processing line " + i
			                + " on deriving CPU and Memory Usage::Exception::" + e.getMessage());
			        }
			    }
				AMLog.logCloudMonitorInfo("Amazon::ElasticKubernetesService::ResID::"+ resourceId + "::getPodUsageDetails()::Successfully parsed " + podCPUMemoryUsageMap.size() + " pod CPU and memory usage data");
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Amazon::ElasticKubernetesService::ResID::"+ resourceId + "::getPodUsageDetails()::Error parsing pod usage data. Error - " + e.getMessage());
			return;
		}
	}

	/**
	 * Queries each node's kubelet summary through the API server proxy and records the statistics
	 * of every claim mounted on that node. It does nothing when there are no PVC items or no nodes
	 * reply. A null or unparsable reply from any node adds one error and returns, so later nodes
	 * are not queried. A problem inside one pod or volume is only logged.
	 */
	private void getPVCUsageDetails(int timeout, Map<String, String> awsEnvironmentVariables, String kubeconfigArg) {
		try {
			JSONObject pvcResponse =  commandResponse.get("get persistentvolumeclaims -o json --all-namespaces");
			JSONObject nodeCmdResponse = commandResponse.get("get nodes -o json");

			JSONArray ja_pvc = (pvcResponse != null) ? pvcResponse.optJSONArray("items") : null;
			JSONArray ja_nodes = (nodeCmdResponse != null) ? nodeCmdResponse.optJSONArray("items") : null;

			// An empty PVC list stops the method before any node is queried, which avoids one
			// kubelet call per node when there is nothing to match.
			if (ja_pvc == null || ja_pvc.isEmpty() || ja_nodes == null) {
				return;
			}

			for (int i = 0; i < ja_nodes.length(); i++) {
				String nodeName = null;
				try {
					JSONObject jo_metadata = ja_nodes.optJSONObject(i) != null ? ja_nodes.optJSONObject(i).optJSONObject("metadata") : null;
					nodeName = (jo_metadata != null) ? jo_metadata.optString("name") : null;
					if (StringUtils.isBlank(nodeName)) {
						continue;
					}
					// Builds the kubelet summary path for the node, as in get --raw
					// /api/v1/nodes/node-a/proxy/stats/summary.
					String command = String.format("get --raw /api/v1/nodes/%s/proxy/stats/summary", nodeName);
					String result = cloudUtility.getOutputForCommand("kubectl", timeout, awsEnvironmentVariables, Arrays.asList((command + kubeconfigArg).split(" ")), resourceId, true);
					if(result == null){
						AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getResultForAllCommands()::Cluster::Null response for kubectl command:: "+ command);
						errorBuilder.addError(3, null, "Unable to collect PVC utilization from the kubelet summary API.", new String[]{""});
						return;
					}
					try{
						JSONArray ja_pods = StringUtils.isNotBlank(result) ? new JSONObject(result).optJSONArray("pods") : null;
						for (int j = 0; ja_pods != null && j < ja_pods.length(); j++) {
							try {
								JSONObject jo_pod = ja_pods.optJSONObject(j);
								JSONArray ja_volumes = jo_pod != null ? jo_pod.optJSONArray("volume") : null;
								for (int k = 0; ja_volumes != null && k < ja_volumes.length(); k++) {
									try {
										JSONObject jo_volume = ja_volumes.optJSONObject(k);
										JSONObject jo_pvcRef = (jo_volume != null) ? jo_volume.optJSONObject("pvcRef") : null;
										if (jo_pvcRef != null) {
											long usedBytes = jo_volume.optLong("usedBytes", -1);
											long capacityBytes = jo_volume.optLong("capacityBytes", -1);
											long availableBytes = jo_volume.optLong("availableBytes", -1);
											// Keeps only volumes with a known used size and a
											// positive capacity, converting all three sizes with
											// the same memoryConvertion setting; a missing
											// available size is stored as -1. A claim mounted by
											// pods on two nodes keeps the figures from the node
											// read last.
											if (usedBytes >= 0 && capacityBytes > 0) {
												pvcUsageMap.put(jo_pvcRef.optString("namespace") + "/" + jo_pvcRef.optString("name"), new double[] {
														EKSRequests.memoryConvertion(3, usedBytes),
														EKSRequests.memoryConvertion(3, capacityBytes),
														availableBytes >= 0 ? EKSRequests.memoryConvertion(3, availableBytes) : -1
												});
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPVCUsageDetails()::Error iterating volumes for pod. Node="+nodeName+";Index="+j+";Index="+k+";Error - "+e.getMessage());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPVCUsageDetails()::Error iterating volumes for pod. Node="+nodeName+";Index="+j+";Error - "+e.getMessage());
							}
						}
					}catch(Exception e){
						// Unparsable output is classified like the kubectl errors in
						// getResultForAllCommands, with Forbidden added to the unauthorized case
						// and the reply shown with ARNs masked by AWSUtil. Every branch returns,
						// so the remaining nodes are skipped.
						if(result.contains("is not recognized") || result.contains("not found") || result.contains("No such file or directory") || result.contains("cannot find the file")){
							errorBuilder.addError(3, null, "am.amazon.eks.aws.cmd.not.found", new String[]{""});
						}else if(result.contains("Unable to connect to the server")){
							errorBuilder.addError(3, null, "am.amazon.eks.cluster.unable.connect", new String[]{""});
						} else if(result.contains("Forbidden") || result.contains("Unauthorized") || result.contains("You must be logged in")) {
							errorBuilder.addError(3, null, FormatUtil.getString("am.cloud.kubernetes.kubelet.api.forbidden")+ AWSUtil.maskAWSARN(result), new String[]{""});
						}else if("Error: Timeout Exceeded".equals(result)){
							errorBuilder.addError(3, null, "am.amazon.eks.kubectl.timeout", new String[]{command});
						}else{
							AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPVCUsageDetails()::Error parsing PVC volume usage from kubelet summary API. Node="+nodeName+";Error - "+e.getMessage()+"::Output - "+result);
							errorBuilder.addError(3, null, "Unable to collect PVC utilization from the kubelet summary API.", new String[]{""});
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPVCUsageDetails()::Error collecting PVC volume usage. Node="+nodeName+";Error - "+e.getMessage());
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("AmazonMonitor::EKS::["+resourceId+"]::getPVCUsageDetails()::Error parsing PVC volume usage. Error - "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Parses startDate with the pattern dd-M-yyyy HH:mm:ss in the system time zone and returns the
	 * whole days up to now, truncated. A start 36 hours ago gives 1. Any text that does not match
	 * the pattern, such as N.D, returns -1.
	 */
	public static long calculateAge(String startDate, long resourceID){
		long days = -1;
		try{
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-M-yyyy HH:mm:ss");
			LocalDateTime currentDate = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDateTime();
			LocalDateTime startedDate = LocalDateTime.parse(startDate,formatter);
			Duration deploymentAge = Duration.between(startedDate, currentDate);
			days = deploymentAge.toDays();
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("Amazon::ElasticKubernetesService::ResID::"+ resourceID + "::calculateAge()::Error calculating age for pod/container. Error - " + e.getMessage());
		}
		return days;
	}

	/**
	 * Converts a CPU value to millicores or a memory value to MiB
	 * 
	 * @param value String value to be converted - value will have a unit - for example, 120m, 1G, 1024Ki
	 * @param type String type of resource (CPU or MEMORY) to be converted
	 * @return double converted value
	 */
	private double convertResourceValue(String value, String type) {
		// Splits the value into its digits and dots, and treats the remaining characters,
		// lowercased, as the unit. For CPU, a value ending in m is already in millicores and
		// anything else is cores times 1000, so 250m gives 250 and 2 gives 2000. Memory is
		// returned in MiB: binary suffixes scale by powers of 1024, so 1Gi gives 1024 and 1024Ki
		// gives 1. Decimal suffixes also divide by 1.048576, so 500M gives 476.84. A blank value
		// or type returns -1.
		double convertedValue = -1;
		try {
			if (StringUtils.isNotBlank(value) && StringUtils.isNotBlank(type)) {
				String numeric = value.replaceAll("[^\\d.]", ""); 	//numeric part of value
				String suffix = value.replaceAll("[\\d.]", "").toLowerCase(); //unit suffix of value
				if (StringUtils.isNotBlank(numeric)) {
					double numericValue = Double.parseDouble(numeric);
					if ("CPU".equalsIgnoreCase(type)) {
						convertedValue = suffix.equals("m") ? numericValue : numericValue * 1000;
					} else if ("MEMORY".equalsIgnoreCase(type)) {
						switch (suffix) {
						case "ki":
							convertedValue = numericValue / 1024;
							break;
						case "k":
							convertedValue = numericValue / 1048.576; //SIUnit
							break;
						case "mi":
							convertedValue = numericValue;
							break;
						case "m":
							convertedValue = numericValue / 1.048576; //SIUnit
							break;
						case "gi":
							convertedValue = numericValue * 1024;
							break;
						case "g":
							convertedValue = numericValue * 1000 / 1.048576; //SIUnit
							break;
						case "ti":
							convertedValue = numericValue * 1024 * 1024;
							break;
						case "t":
							convertedValue = numericValue * 1000 * 1000 / 1.048576; //SIUnit
							break;
						case "pi":
							convertedValue = numericValue * 1024 * 1024 * 1024;
							break;
						case "p":
							convertedValue = numericValue * 1000 * 1000 * 1000 / 1.048576; //SIUnit
							break;
						case "ei":
							convertedValue = numericValue * 1024 * 1024 * 1024 * 1024;
							break;
						case "e":
							convertedValue = numericValue * 1000 * 1000 * 1000 * 1000 / 1.048576; //SIUnit
							break;
						case "i":
							convertedValue = numericValue / 1048576;
							break;
						default:
							// A value with no suffix is bytes: 1048576 gives 1048576 / 1000000 /
							// 1.048576 = 1.0 MiB.
							convertedValue = (numericValue) / 1000000 / 1.048576; //plain bytes
							break;
						}
					}
					// Rounds to two decimals for both types, so 3308.9453125 becomes 3308.95.
					convertedValue = Math.round(convertedValue * 100.0) / 100.0;
				} else {
					AMLog.logCloudMonitorInfo("Amazon::ElasticKubernetesService::ResID::"+ resourceId + "::convertResourceValue()::Numeric part is blank in value: " + value);
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Amazon::ElasticKubernetesService::ResID::"+ resourceId + "::convertResourceValue()::Error converting value " + value + " of type " + type + "::Error - " + e.getMessage());
		}
		return convertedValue;
	}

	/**
	 * Calculates the CPU and Memory usage percentages for a given pod based on the configured usage metric
	 * Three usage calculation mechanisms are supported:
	 * 	1. Pod Limits (podlimits)
	 * 	2. Pod Requests (podrequests)
	 * 	3. Node Allocatable (nodeallocatable)
	 * @param podKey Namespace + "/" + PodName
	 * @return Map<String, Double> containing "PodCPUUsage" and "PodMemoryUsage" percentages
	 */
	private Map<String, Double> getDerivedCPUAndMemoryUsage(String podKey) {
		double cpuUsagePercent = -1;
		double memoryUsagePercent = -1;
		Map<String, Double> returnCPUAndMemoryUsage = new HashMap<>();
		try {
			// Without an entry for the pod, both percentages stay -1. With podlimits, 50
			// millicores used against a 200 limit gives 25.0; podrequests divides by the requests
			// instead. nodeallocatable divides by the allocatable figures of the node read before
			// the pod in describe nodes. Any missing figure is -1 and makes its percentage -1.
			Map<String, Double> metrics = podCPUMemoryUsageMap.getOrDefault(podKey, null);
			if (metrics != null) {
				double podCPUUsed = metrics.getOrDefault("PodCPUUsed", -1D);
				double podMemoryUsed = metrics.getOrDefault("PodMemoryUsed", -1D);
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
				AMLog.logCloudMonitorInfo("Amazon::ElasticKubernetesService::ResID::" + resourceId + "::getDerivedCPUAndMemoryUsage()::No CPU and Memory data available for pod: " + podKey);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Amazon::ElasticKubernetesService::ResID::" + resourceId + "::getDerivedCPUAndMemoryUsage()::Error calculating usage percentages. Error - " + e.getMessage());
		}
		returnCPUAndMemoryUsage.put("PodCPUUsage", cpuUsagePercent);
		returnCPUAndMemoryUsage.put("PodMemoryUsage", memoryUsagePercent);
		return returnCPUAndMemoryUsage;
	}
	
	/**
	 * Returns the percentage rounded to two places, so 1 of 3 gives 33.33. It returns -1 when used
	 * is negative or total is not positive, so the -1 markers for missing figures carry through
	 * instead of producing a percentage.
	 */
	private double calculateUsagePercentage(double used, double total) {
		if (used >= 0 && total > 0) {
			return Math.round((used / total) * 100.0 * 100.0) / 100.0;
		} else {
			return -1;
		}
	}

}
