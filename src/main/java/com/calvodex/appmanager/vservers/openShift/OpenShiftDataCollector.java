/*
 * Gathers OpenShift cluster inventory for one monitor by logging in with the oc client over a CLI
 * session, or in API mode by fetching the JSON listings over REST and running only the describe
 * commands through the CLI. It turns the JSON and describe text into delimited tables and
 * key=value lines in one text buffer, which callMain returns. callMain first waits until it can
 * claim the monitor's id in the static dcResourceDetails list. It then runs CheckAuthentication,
 * which logs in and lists projects, runs the main CLI session, and parses describe output for
 * requests and limits. The tables are appended in a fixed order because the pods table fills maps
 * that the project, container, node and scalar sections read. performAction runs one oc action
 * against a child resource under the same id list, so an action and a collection for one monitor
 * do not overlap, and outputs are kept in maps keyed by the exact command strings from the static
 * block.
 */
package com.calvodex.appmanager.vservers.openShift;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.vservers.util.KubernetesMonitorUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both the custom data collection and the discovery interfaces and keeps per-run state
 * in its fields; nothing in this class clears the maps, counters or output buffer, so their
 * contents build up over calls on the same instance.
 */
public class OpenShiftDataCollector implements CustomDCInf, DiscoveryInterface
{
	/**
	 * Reported as script_availability; it starts at 1, and CheckAuthentication sets it to 0 once
	 * the login command's output comes back, or when the CLI layer reports a login or key error.
	 */
	private int availability = Integer.parseInt("1");
	private int masterNodeCount = 0;
	private int workerNodeCount = 0;
	private int clusterCPUAllocated = 0;
	private int clusterMemoryAllocated = 0;
	private int usedPodsCount = 0;
	private int totalPodsCount = 0;
	/**
	 * Resource id of the current node row's child monitor, looked up by name in appendNodeDetails;
	 * it stays 0 when no such row exists, and appendNodeConditions applies thresholds only when it
	 * is above 0.
	 */
	private int nodeResourceId;
	/**
	 * Collection timeout read from the timeout property; threadSleep waits at most twice this many
	 * seconds for another session on the same monitor.
	 */
	private int dcTimeout = 0;
	/**
	 * Milliseconds taken by the login-and-project CLI session in CheckAuthentication, emitted
	 * later as script_responsetime.
	 */
	private long responseTime;
	/**
	 * Monitor id used in log lines and as the claim key in dcResourceDetails; setActionSessions
	 * overwrites it with the parent monitor id, so cliCommand releases the parent's claim.
	 */
	private long resourceId;
	/**
	 * Parent monitor id resolved by setActionSessions; performAction reports it when the monitor
	 * is busy.
	 */
	private long actionResourceId;
	/**
	 * Child resource an action targets; cliCommand stores describe output under this id in
	 * describeActionResponse.
	 */
	private long childActionResourceId;
	private String hostName = null;
	/**
	 * Login credentials after shellQuote, so each can be placed into the oc login command line as
	 * a single shell word.
	 */
	private String ocUserName = null;
	private String ocPassword = null;
	/**
	 * Message reported as script_message; when CheckAuthentication leaves text here before
	 * callMain checks it, callMain also emits error code lines but still collects.
	 */
	private String availmess = null;
	/**
	 * Login command run at the start of each CLI session; CheckAuthentication wraps it in echo
	 * markers, while setActionSessions builds it without them.
	 */
	private String loginCommand = null;
	/**
	 * Action command built by setActionCommands, e.g. oc delete Deployment web -n shop; cliCommand
	 * runs it as its own key and performAction matches results against it.
	 */
	private String ocActionCommand;
	/**
	 * Severity flags for the node row being parsed; appendNodeDetails resets both before each
	 * node's conditions and checkNodeConditions sets them.
	 */
	private boolean nodeRowCritical;
	private boolean nodeRowWarning;
	/**
	 * Project filter settings: when filterEnabled is true, isInclude decides whether
	 * selectedProject lists the projects to keep or the projects to skip.
	 */
	private boolean isInclude = false;
	private boolean filterEnabled = false;

	/**
	 * Configuration attribute ids under which each resource type's namespace is stored;
	 * setActionCommands passes the matching one to DBUtil.getConfigurationDetails.
	 */
	private static final int DEPLOYMENT_NAMESPACE_ATTRIBUTE_ID = 19682;
	private static final int JOB_NAMESPACE_ATTRIBUTE_ID = 19693;
	private static final int RC_NAMESPACE_ATTRIBUTE_ID = 19702;
	private static final int RS_NAMESPACE_ATTRIBUTE_ID = 19710;

	/**
	 * Attribute id passed to applyThreshold together with the node condition severity.
	 */
	private static final int NODE_CONDITION_ATTRIBUTE_ID = 19604;
	
	/**
	 * Result strings placed under the Result key of each performAction entry.
	 */
	private static final String ACTION_SUCCESS_MSG = "Success";
	private static final String ACTION_FAIL_MSG = "Failure";
	
	/**
	 * Comma-joined node condition messages for the current node; a new buffer is created per node
	 * before its conditions are checked, so messages do not carry over between rows.
	 */
	private StringBuffer nodeCustomRC;
	/**
	 * Whole collection output: key=value lines plus tables framed by start and end marker lines,
	 * with columns separated by a tab and a pipe.
	 */
	private StringBuffer openShiftData = new StringBuffer();
	/**
	 * CLI connection properties built from monitor arguments by
	 * KubernetesMonitorUtil.setCLIProperty and handed to the CLI data collector.
	 */
	private Properties cliProps = new Properties();

	/**
	 * Lowercased project names from ProjectName, compared as exact strings against namespace names
	 * in isProjectMonitoringEnabled.
	 */
	private ArrayList<String> selectedProject;

	/**
	 * Raw lines of oc describe nodes, parsed by nodeResponseDetails; it stays null if the CLI
	 * result did not include that command.
	 */
	private Vector<String> nodeResponse;
	/**
	 * Lines of the deployment describe output, already narrowed by grep to Name and NewReplicaSet
	 * lines.
	 */
	private Vector<String> replicaSetResponse;
	/**
	 * Ids of monitors with a collection or action in progress, shared by every instance; each read
	 * and write synchronizes on the list itself, and a present id makes other sessions for that
	 * monitor wait or give up.
	 */
	private static ArrayList<Long> dcResourceDetails = new ArrayList<>();
	/**
	 * Command output keyed by the exact command string, one joined string per command, filled by
	 * REST conversion and by cliCommand; the append methods look up their input by the same
	 * strings, and cliCommand returns this same map.
	 */
	private HashMap<String, String> commandResponse = new HashMap<String, String>();
	/**
	 * Output of an action session, keyed by command or ErrorMsg; performAction replaces it with a
	 * new map before each action.
	 */
	private HashMap<String, String> actionCommandResponse;
	/**
	 * Deployment name mapped to the name of its current replica set, built by
	 * getReplicasetDetails; appendRSDetails leaves out replica sets found among its values.
	 */
	private HashMap<String, String> replicaSet = new HashMap<String, String>();
	/**
	 * Pods per node name, counted from monitored pods in appendPodsDetails and read by
	 * appendNodeDetails for the NodesPodsCount column.
	 */
	private HashMap<String, Integer> podsCount = new HashMap<String, Integer>();
	/**
	 * Container status arrays keyed by pod name alone, so a later pod with the same name in
	 * another namespace replaces the earlier entry.
	 */
	private HashMap<String, JSONArray> containerResponse = new HashMap<String, JSONArray>();
	/**
	 * Command string to REST path for API mode; the keys match ocCommands, so converted REST
	 * output lands under the key each parser reads.
	 */
	private static HashMap<String, String> restAPIcall;
	/**
	 * Per-pod request and limit values from describe nodes, keyed namespace/pod; appendPodsDetails
	 * writes them as the four request and limit columns.
	 */
	private HashMap<String, ArrayList<Integer>> podsMemoryAndCPU = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Per-node allocated values from describe nodes; appendNodeMemoryAndCPUDetails reads positions
	 * 0 to 3 as CPU request, CPU limit, memory request and memory limit.
	 */
	private HashMap<String, ArrayList<Integer>> nodeMemoryAndCPU = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Describe output of action sessions keyed by child resource id, shared across instances and
	 * served by getDescribeInstanceResponse; a later describe of the same child replaces the
	 * entry.
	 */
	private static HashMap<Long, Vector<String>> describeActionResponse;
	/**
	 * Command tables for the main session: ocCommands for CLI mode, and ocDescribeCommands for API
	 * mode, where the JSON listings come from REST instead.
	 */
	private static Hashtable<String, Vector<String>> ocCommands, ocDescribeCommands;

	/**
	 * Shared REST client helper; callMain switches it to HTTP client 5 and the OpenShift monitor
	 * type before each call.
	 */
	private static URLDatacollectorUtil urlDC;

	/**
	 * Scalar name to value, filled by the table methods and written out last by
	 * appendScalarAttributeDetails.
	 */
	private HashMap<String, Integer> scalarAttributes = new HashMap<String, Integer>();
	/**
	 * Namespace to pod counts, holding TotalPodsCount plus one key per pod phase string, e.g.
	 * {TotalPodsCount=3, Running=2, Pending=1}.
	 */
	private HashMap<String, HashMap<String, Integer>> namespacePodSplitup = new HashMap<String, HashMap<String, Integer>>();

	static {
		// Each command prints a start marker and an end marker around its output, and the whole
		// string is the key here and in commandResponse, so editing one copy of a command string
		// without the others leaves its table empty.
		urlDC = new URLDatacollectorUtil();
		describeActionResponse = new HashMap();

		ocCommands = new Hashtable<String, Vector<String>>();
		ocCommands.put("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END", new Vector<>());
		ocCommands.put("echo OS_CM_CMD_OP_ST;oc get componentstatuses -o json --all-namespaces;echo OS_CM_CMD_OP_END", new Vector<>());
		ocCommands.put("echo OS_NODE_CMD_OP_ST;oc get nodes -o json;echo OS_NODE_CMD_OP_END", new Vector<>());
		ocCommands.put("echo OS_PODS_CMD_OP_ST;oc get pods -o json --all-namespaces;echo OS_PODS_CMD_OP_END", new Vector<>());
		ocCommands.put("echo OS_SVC_CMD_OP_ST;oc get services -o json --all-namespaces;echo OS_SVC_CMD_OP_END", new Vector<>());
		ocCommands.put("echo OS_DEP_CMD_OP_ST;oc get deployments -o json --all-namespaces;echo OS_DEP_CMD_OP_END", new Vector<>());
		ocCommands.put("echo OS_RS_CMD_OP_ST;oc get replicaset -o json --all-namespaces;echo OS_RS_CMD_OP_END", new Vector<>());
		ocCommands.put("echo OS_RCS_CMD_OP_ST;oc get replicationcontroller -o json --all-namespaces;echo OS_RCS_CMD_OP_END", new Vector<>());
		ocCommands.put("echo OS_JOBS_CMD_OP_ST;oc get jobs -o json --all-namespaces;echo OS_JOBS_CMD_OP_END", new Vector<>());
		// Only the Name and NewReplicaSet lines of the deployment describe are kept, which is the
		// line pairing getReplicasetDetails expects.
		ocCommands.put("echo OS_DEPD_CMD_OP_ST;oc describe deployment --all-namespaces | grep -E 'Name:|NewReplicaSet:';echo OS_DEPD_CMD_OP_END", new Vector<>());
		ocCommands.put("echo OS_PVS_CMD_OP_ST;oc get persistentvolumeclaims -o json --all-namespaces;echo OS_PVS_CMD_OP_END", new Vector<>());
		// Full node describe text, the source of the per-node and per-pod requests and limits
		// parsed by nodeResponseDetails.
		ocCommands.put("echo OS_NODED_CMD_OP_ST;oc describe nodes;echo OS_NODED_CMD_OP_END", new Vector<>());

		ocDescribeCommands = new Hashtable<String, Vector<String>>();
		// Describe output has no counterpart in restAPIcall, so API mode still runs these two
		// commands through the CLI.
		ocDescribeCommands.put("echo OS_DEPD_CMD_OP_ST;oc describe deployment --all-namespaces | grep -E 'Name:|NewReplicaSet:';echo OS_DEPD_CMD_OP_END", new Vector<>());
		ocDescribeCommands.put("echo OS_NODED_CMD_OP_ST;oc describe nodes;echo OS_NODED_CMD_OP_END", new Vector<>());

		restAPIcall = new HashMap<String, String>();
		// Projects use the /oapi/v1 path, while the other resources use /api/v1 or a named API
		// group path.
		restAPIcall.put("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END", "/oapi/v1/projects/");
		restAPIcall.put("echo OS_CM_CMD_OP_ST;oc get componentstatuses -o json --all-namespaces;echo OS_CM_CMD_OP_END", "/api/v1/componentstatuses/");
		restAPIcall.put("echo OS_NODE_CMD_OP_ST;oc get nodes -o json;echo OS_NODE_CMD_OP_END", "/api/v1/nodes/");
		restAPIcall.put("echo OS_PODS_CMD_OP_ST;oc get pods -o json --all-namespaces;echo OS_PODS_CMD_OP_END", "/api/v1/pods/");
		restAPIcall.put("echo OS_SVC_CMD_OP_ST;oc get services -o json --all-namespaces;echo OS_SVC_CMD_OP_END", "/api/v1/services/");
		restAPIcall.put("echo OS_DEP_CMD_OP_ST;oc get deployments -o json --all-namespaces;echo OS_DEP_CMD_OP_END", "/apis/apps/v1/deployments/");
		restAPIcall.put("echo OS_RS_CMD_OP_ST;oc get replicaset -o json --all-namespaces;echo OS_RS_CMD_OP_END", "/apis/apps/v1/replicasets/");
		restAPIcall.put("echo OS_RCS_CMD_OP_ST;oc get replicationcontroller -o json --all-namespaces;echo OS_RCS_CMD_OP_END", "/api/v1/replicationcontrollers/");
		restAPIcall.put("echo OS_JOBS_CMD_OP_ST;oc get jobs -o json --all-namespaces;echo OS_JOBS_CMD_OP_END", "/apis/batch/v1/jobs/");
		restAPIcall.put("echo OS_PVS_CMD_OP_ST;oc get persistentvolumeclaims -o json --all-namespaces;echo OS_PVS_CMD_OP_END", "/api/v1/persistentvolumeclaims/");
	}

	/**
	 * Runs one data collection and returns the text the monitor parses; on authentication failure
	 * it returns only the error lines, otherwise every section's header and markers follow even
	 * when a command produced no output.
	 */
	@Override
	public String callMain(Properties props) {
		Instant startTime = Instant.now();
		Properties authProps;
		HashMap<String, Object> apiResponse;

		// Both properties must be numeric; a parse failure here throws out of callMain before any
		// claim is taken.
		this.resourceId = Long.parseLong(props.getProperty("resourceid"));
		dcTimeout = Integer.parseInt(props.getProperty("timeout"));
		// Blocks until no other collection or action holds this monitor id, then adds it; the
		// claim is released by cliCommand after the main session, or in the failure branch below.
		checkResourceIdAction();

		// CheckAuthentication also sets hostName, credentials, filters, cliProps, loginCommand and
		// responseTime that the rest of the run depends on, and its CLI session runs with
		// checkAuth true so the claim is kept.
		authProps = CheckAuthentication(props);
		if(authProps.getProperty("authentication")!=null && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {		
			// Failure output reports the current availability value, the error text as script and
			// health message, error codes, and health 1.
			openShiftData.append("script_availability="+this.availability+"\n");
			openShiftData.append("script_message="+authProps.getProperty("error")+"\n");
			openShiftData.append("script_code=error\n");
			openShiftData.append("custom_dc_error_message="+authProps.getProperty("error")+"\n");
			openShiftData.append("custom_dc_error_code=error\n");
			openShiftData.append("script_health=1\n");
			openShiftData.append("script_health_message="+authProps.getProperty("error")+"\n");
			// Released here because no main CLI session will run to release it.
			synchronized(dcResourceDetails) {
				if(dcResourceDetails.contains(resourceId)) {
					dcResourceDetails.remove(Long.valueOf(resourceId));
				}
			}
			return openShiftData.toString();
		}

		// availmess is still null unless CheckAuthentication stored a partial project filter error
		// for an existing monitor; that error is reported, but collection continues.
		if(availmess == null) {
			availmess = FormatUtil.getString("am.webclient.OpenShift.running");
		}
		else {
			openShiftData.append("script_code=error\n");
			openShiftData.append("custom_dc_error_message="+availmess+"\n");
			openShiftData.append("custom_dc_error_code=error\n");
		}

		boolean apiMode = Boolean.parseBoolean(props.getProperty("apiMode"));
		if (apiMode) {
			int port = Integer.parseInt(props.getProperty("OSPort"));			
			Properties proxyProperty = ProxyUtil.proxyCheck(hostName);
            // A proxy is used only when proxyCheck returns valid, non-empty properties.
            Boolean isProxyRequired = SecurityUtil.isValid(proxyProperty) && !proxyProperty.isEmpty();
            
			// Each listing is fetched separately; a failed call is logged and skipped, so its
			// table later shows only its header.
			for(Map.Entry<String,String> mapElement : restAPIcall.entrySet()){ 
				try 
				{
					String cliCommand = mapElement.getKey();
	                String restAPIPath = mapElement.getValue();
	                urlDC.useHTTPClient5();
	                urlDC.setMonitorType("OpenShift");

	                apiResponse = urlDC.getData(hostName, port, true, null, null, restAPIPath,isProxyRequired, proxyProperty);
	                // Stores the REST body in commandResponse under the CLI command string, so the
	                // same parsers handle both modes.
	                KubernetesMonitorUtil.apiToCliResponse(commandResponse, apiResponse, cliCommand);
				} 	
				catch(Exception e) 
				{
					AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Rest API cal failed :: "+e.getMessage());
					e.printStackTrace();
				}
			}
		}

		// Main CLI session: login, the command table for the mode, then logout; it releases the
		// monitor claim when done.
		cliCommand(false, false, apiMode);
		// Must run before the tables, since it fills podsMemoryAndCPU and nodeMemoryAndCPU for the
		// pods and node tables; a missing describe output leaves nodeResponse null, and the method
		// only logs the failure.
		nodeResponseDetails();

		// Pods first: this fills podsCount, containerResponse, namespacePodSplitup and
		// usedPodsCount, which the project, container, node and scalar sections read.
		appendPodsDetails();
		appendProjectDetails();
		appendComponentDetails();
		appendContainerDetails();
		appendNodeDetails();
		appendServicesDetails();
		// Deployments before replica sets, because appendDeploymentDetails fills the replicaSet
		// map that appendRSDetails uses to drop current replica sets.
		appendDeploymentDetails();
		appendJobDetails();
		appendRCDetails();
		appendRSDetails();
		appendPVCDetails();
		// Scalars last, after every table has added its counts and the node loop has summed the
		// master, worker, pod and allocation totals.
		appendScalarAttributeDetails();

		openShiftData.append("script_responsetime=").append(responseTime).append("\n");
		openShiftData.append("script_availability=").append(availability).append("\n");
		openShiftData.append("script_message=").append(availmess).append("\n");

		Instant endTime = Instant.now();
		// Timing covers the whole run, including any wait for the claim.
		Duration timeElapsed = Duration.between(startTime, endTime);
		AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: DataCollection Completed :: "+timeElapsed.toMillis()+"ms");

		return openShiftData.toString();
	}

	/**
	 * Discovery only checks that the cluster can be reached and logged into; the returned
	 * properties carry authentication passed or failed and an error message.
	 */
	@Override
	public Properties discover(Properties props) {
		Properties toreturn = CheckAuthentication(props);
		return toreturn;
	}

	/**
	 * Validates filter arguments for new monitors, optionally checks REST access, then runs a CLI
	 * session with login and project listing and classifies the output; it returns authentication
	 * and error properties and leaves connection state in the fields for callMain.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties authresult = new Properties();
		// This local message shadows the field; it is copied to the field only in the partial
		// include-filter case below.
		String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
		String authentication = "failed";

		try {
			hostName = props.getProperty("HostName");

			// No resourceid means a monitor is being added, so the filter arguments are checked
			// before any connection is tried.
			if (props.getProperty("resourceid") == null) {
				boolean isMonitorAdditionFailed = false;
				String filterEnabled = props.getProperty("filterEnabled");

				// filterEnabled must be absent, true or false; when true, filterCondition must be
				// include or exclude, and ProjectName must be non-empty.
				if (filterEnabled != null && !"true".equalsIgnoreCase(filterEnabled) && !"false".equalsIgnoreCase(filterEnabled)) {
					isMonitorAdditionFailed = true;
					availmess = FormatUtil.getString("am.webclient.openshift.specific.project.filter.msg");
				} 
				else if (filterEnabled != null && "true".equalsIgnoreCase(filterEnabled)) {
					String filterCondition = props.getProperty("filterCondition");

					if (filterCondition != null && ("include".equalsIgnoreCase(filterCondition) || "exclude".equalsIgnoreCase(filterCondition))) {
						if (props.getProperty("ProjectName") == null || "".equals(props.getProperty("ProjectName"))) {
							isMonitorAdditionFailed = true;
							availmess = FormatUtil.getString("am.webclient.openshift.specific.project.empty.msg");
						}
					} 
					else {
						isMonitorAdditionFailed = true;
						availmess = FormatUtil.getString("am.webclient.openshift.specific.project.filter.type.msg");
					}
				}

				if (isMonitorAdditionFailed) {
					AMLog.debug("OpenShift :: HostName:" + hostName + " :: Unable to connect: " + availmess);
					authresult.setProperty("authentication", authentication);
					authresult.setProperty("error", availmess);
					return authresult;
				}
			}

			boolean apiMode = Boolean.parseBoolean(props.getProperty("apiMode"));
			if (apiMode)
			{
				// In API mode the REST check runs first, and its failure result is returned as is
				// without trying the CLI login.
				Properties apiAuthResult = KubernetesMonitorUtil.apiCheckAuthentication(props, resourceId, hostName, urlDC);
				
				if(apiAuthResult.getProperty("authentication").equalsIgnoreCase("failed")) {
					return apiAuthResult;
				}
			}

			ocUserName = props.getProperty("OSUsername");
			ocPassword = props.getProperty("OSPassword");
			// A null username or password makes shellQuote throw; the catch below then returns
			// failed with the default error message.
			ocUserName = shellQuote(ocUserName);
			ocPassword = shellQuote(ocPassword);

			this.filterEnabled = Boolean.parseBoolean(props.getProperty("filterEnabled"));

			if (this.filterEnabled) {	
				isInclude = "include".equalsIgnoreCase(props.getProperty("filterCondition"));
				// ProjectName must be present whenever filterEnabled is true. Names are lowercased
				// and split on commas, and surrounding spaces are dropped from each entry.
				String projectName = props.getProperty("ProjectName").toLowerCase();
				// E.g. "Dev, QA ,prod" becomes the three entries dev, qa and prod.
				String[] projectDetails = projectName.trim().split("\\s*,\\s*");	
				selectedProject = new ArrayList<>(Arrays.asList(projectDetails));
			}

			cliProps = KubernetesMonitorUtil.setCLIProperty(props);
			// The echo markers frame the login output, and the quoted credentials sit directly on
			// the oc login command line.
			loginCommand = "echo OS_LOGIN_CMD_OP_ST;oc login -u " + ocUserName + " -p " + ocPassword + ";echo OS_LOGIN_CMD_OP_END";
			Instant start = Instant.now();
			// Runs login, project listing and logout; checkAuth true keeps the monitor claim, and
			// the returned map is commandResponse itself, so these outputs remain there for the
			// later collection.
			HashMap<String, String> cliCommandsResult = cliCommand(true, false, false);
			Instant end = Instant.now();
			Duration timeElapsed = Duration.between(start, end);
			responseTime = timeElapsed.toMillis();

			// The login key is present only when the CLI layer raised no ErrorMsg, since
			// cliCommand copies command outputs only in that case.
			if (cliCommandsResult.containsKey(loginCommand)) {		
				availability = Integer.parseInt("0");
				String loginCommandResponse = cliCommandsResult.get(loginCommand);

				// The outcome is decided by text found in the oc output, checked in this order.
				if (loginCommandResponse.contains("Login successful")) {
					// Logged in but with no projects: availability is 0 and authentication stays
					// failed.
					if (loginCommandResponse.contains("You don't have any projects")) {
						availmess = FormatUtil.getString("am.webclient.OpenShift.project.msg");
					} 
					else if (this.filterEnabled && isInclude) {				
						// With an include filter, every selected name must be a project the user
						// can see.
						StringBuffer invalidProjectDetails = new StringBuffer();
						ArrayList<String> availableProjectList = getProjectName(cliCommandsResult);

						// getProjectName returns null only when the project output is missing, and
						// then the whole selection is reported.
						if (availableProjectList != null) {
							for (String projectNameValue : selectedProject) {
								if (!availableProjectList.contains(projectNameValue.trim())) {
									invalidProjectDetails.append(projectNameValue).append(", ");
								}
							}
						} 
						else {
							invalidProjectDetails.append(selectedProject);
						}	

						if (invalidProjectDetails.length() > 0) {
							// Drops the trailing separator: "qa, stage, " trims to "qa, stage,"
							// and the cut at the last comma leaves "qa, stage".
							String invalidProjectName = invalidProjectDetails.toString().trim();
							availmess = FormatUtil.getString("am.webclient.openshift.specific.project.error", new String[]{invalidProjectName.substring(0, invalidProjectName.lastIndexOf(","))});
							// When resourceId is above 0 the login still counts as passed and the
							// message goes to the field, which callMain reports as an error; when
							// it is 0, as for a monitor being added, authentication fails with the
							// message.
							if (resourceId > 0) {
								authentication = "passed";
								this.availmess = availmess;
							}
						} 
						else {
							authentication = "passed";
							availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
						}
					} 
					else {
						authentication = "passed";
						availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
					}	
				} 
				else if (loginCommandResponse.contains("command not found")) {
					// The shell could not find the oc command on the target host.
					availmess = FormatUtil.getString("am.webclient.OpenShift.invalid.cmd");
				} 
				else if (loginCommandResponse.contains("verify you have provided the correct host and port") || loginCommandResponse.contains("Page Not Found") || loginCommandResponse.contains("Service Unavailable")) {
					// The oc server address or port gave no usable response.
					availmess = FormatUtil.getString("am.webclient.OpenShift.oc.invalid.response");
				} 
				else {
					availmess = FormatUtil.getString("am.webclient.OpenShift.invalid.credentials");
				}

				if ("passed".equalsIgnoreCase(authentication)) {
					AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Connection Established");
				} 
				else {
					AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Unable to connect: " + availmess + " Command Output :: " + cliCommandsResult.get(loginCommand));
				}
			} 
			else {
				// ErrorMsg comes from the CLI layer; login and key-format errors set availability
				// to 0 and get specific messages, unknown host and timeout get their own text, and
				// anything else is passed through.
				availmess = cliCommandsResult.get("ErrorMsg").toString();
				if (availmess.contains("Login Parameter incorrect") || availmess.contains("Exception in login") || availmess.contains("Assertion failed")|| availmess.contains("problem creating RSA private key") || availmess.contains("A suitable key format could not be found!")) {
					availability = Integer.parseInt("0");
					if (availmess.contains("Assertion failed") || availmess.contains("problem creating RSA private key")) {
						availmess = FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text");
					} 
					else {
						availmess = FormatUtil.getString("am.webclient.ssh.login.failed");
					}
				} 
				else if (availmess.contains("UnknownHostException")) {
					availmess = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text",new String[]{hostName});
				} 
				else if (availmess.contains("Connection timed out")) {
					availmess = FormatUtil.getString("am.webclient.addmonitor.iis.timedout.txt");
				}
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Unable to connect: " + availmess);
			}
		} 
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in checkAuthentication :: "+ e.getMessage());
			e.printStackTrace();
		}

		// Reached on every path that did not return earlier, including exceptions, which leave
		// authentication failed.
		authresult.setProperty("authentication",authentication);
		authresult.setProperty("error",availmess);		
		return authresult;
	}

	/**
	 * Writes node, pod and usage totals, then every entry of scalarAttributes in HashMap order.
	 */
	private void appendScalarAttributeDetails() {
		try {
			openShiftData.append("MasterNodeCount=").append(masterNodeCount).append("\n");
			openShiftData.append("WorkerNodeCount=").append(workerNodeCount).append("\n");
			openShiftData.append("UsedPodsCount=").append(usedPodsCount).append("\n");
			openShiftData.append("TotalPodsCount=").append(totalPodsCount).append("\n");
			// Average requested CPU per node: requests of 40 and 60 over 2 nodes give 50.0; with
			// no nodes the double division by zero yields NaN or Infinity instead of throwing.
			openShiftData.append("ClusterCPUUsage=").append((double) clusterCPUAllocated / (masterNodeCount + workerNodeCount)).append("\n");
			openShiftData.append("ClusterMemoryUsage=").append((double) clusterMemoryAllocated / (masterNodeCount + workerNodeCount)).append("\n");

			for (Map.Entry<String, Integer> scalar : scalarAttributes.entrySet()) {
				openShiftData.append(scalar.getKey()).append("=").append(scalar.getValue()).append("\n");
			}
		} 
		catch (Exception e) 
		{
			AMLog.debug("OpenShift :: appendScalarAttributeDetails() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Exception in Adding Scalar Details :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Project table; its pod count columns come from namespacePodSplitup, so appendPodsDetails has
	 * to run before it.
	 */
	private void appendProjectDetails() {	
		openShiftData.append("<--table ProjectDetails starts-->").append("\n");
		openShiftData.append("ProjectUuid\t|").append("ProjectName").append("\t|");
		openShiftData.append("ProjectStatus").append("\t|").append("ProjectDisplayName").append("\t|");
		openShiftData.append("ProjectRequestor").append("\t|").append("ProjectDescription").append("\t|");
		openShiftData.append("ProjectCreatedTime").append("\t|").append("NamespaceTotalPodsCount").append("\t|");
		openShiftData.append("NamespaceRunningPodsCount").append("\t|").append("NamespaceSucceededPodsCount").append("\t|");
		openShiftData.append("NamespacePendingPodsCount").append("\t|").append("NamespaceFailedPodsCount").append("\t|");
		openShiftData.append("NamespaceUnknownPodsCount").append("\n");

		if(commandResponse.containsKey("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END")) {	
			try {
				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END"));			
				JSONArray ja_items = jsonObj.getJSONArray("items");					

				// ProjectCount counts every listed project, including ones the filter leaves out.
				scalarAttributes.put("ProjectCount", ja_items.length());
				
				for(int i = 0; i < ja_items.length(); i++) {
					JSONObject jo_items = ja_items.getJSONObject(i);

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						String projectName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");	

						if(isProjectMonitoringEnabled(projectName)) {
							JSONObject jo_status = jo_items.getJSONObject("status");
							JSONObject jo_annotations = jo_metadata.getJSONObject("annotations");

							openShiftData.append(jo_metadata.getString("uid")).append("\t|");
							openShiftData.append(projectName).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "phase")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_annotations, "openshift.io/display-name")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_annotations, "openshift.io/requester")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_annotations, "openshift.io/description")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");

							// A project with no pods gets an empty map and zeros in all six count
							// columns; the phase keys are read with exact case.
							HashMap<String, Integer> podsSummary = namespacePodSplitup.computeIfAbsent(projectName, k -> new HashMap<String, Integer>());
							openShiftData.append(podsSummary.getOrDefault("TotalPodsCount", 0)).append("\t|");
							openShiftData.append(podsSummary.getOrDefault("Running", 0)).append("\t|");
							openShiftData.append(podsSummary.getOrDefault("Succeeded", 0)).append("\t|");
							openShiftData.append(podsSummary.getOrDefault("Pending", 0)).append("\t|");
							openShiftData.append(podsSummary.getOrDefault("Failed", 0)).append("\t|");
							openShiftData.append(podsSummary.getOrDefault("Unknown", 0)).append("\n");
						}
					} 
					catch(Exception ex) {
						// Ends the partly written row so the next row starts on its own line.
						openShiftData.append("\n");
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Project Details"+ex.getMessage()+" :: Row Number: "+i+"  Project Response for that row: "+jo_items.toString());
						ex.printStackTrace();					
					}					
				}
			} 
			catch(Exception e) {
				// A parse failure of the whole output leaves the table with its header and end
				// marker only.
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Project details :: "+commandResponse.get("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END").toString());
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table ProjectDetails ends-->").append("\n");
	}

	/**
	 * Component status table; the project filter does not apply to these cluster components.
	 */
	private void appendComponentDetails() {
		openShiftData.append("<--table ComponentDetails starts-->").append("\n");
		openShiftData.append("ComponentName\t|").append("ComponentStatus").append("\t|").append("ComponentMessage").append("\n");

		if(commandResponse.containsKey("echo OS_CM_CMD_OP_ST;oc get componentstatuses -o json --all-namespaces;echo OS_CM_CMD_OP_END")) {	
			try {
				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_CM_CMD_OP_ST;oc get componentstatuses -o json --all-namespaces;echo OS_CM_CMD_OP_END"));			
				JSONArray ja_items = jsonObj.getJSONArray("items");		

				for(int i = 0; i < ja_items.length(); i++)	{
					JSONObject jo_items = ja_items.getJSONObject(i);	
					JSONObject jo_metadata = jo_items.getJSONObject("metadata");
					openShiftData.append(jo_metadata.getString("name")+"\t|");				

					// Only conditions of type Healthy write columns: status True gives Healthy and
					// -, any other status gives Unhealthy and the condition message.
					if(jo_items.has("conditions")) {
						JSONArray ja_Condition = jo_items.getJSONArray("conditions");
						for(int j = 0; j < ja_Condition.length(); j++) {
							JSONObject jo_condition = ja_Condition.getJSONObject(j);

							if("Healthy".equalsIgnoreCase(jo_condition.getString("type")) && "True".equalsIgnoreCase(jo_condition.getString("status"))) {
								openShiftData.append(jo_condition.getString("type")).append("\t|");
								openShiftData.append("-\n");
							} 
							else if("Healthy".equalsIgnoreCase(jo_condition.getString("type"))) {
								openShiftData.append("Unhealthy").append("\t|");
								openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_condition, "message")).append("\n");
							}
						}
					} 
					else {
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: componentStatus details Not having Conditions :: "+jo_items.toString());
						// Without a conditions array both remaining columns are -.
						openShiftData.append("-").append("\t|").append("-\n");
					}
				}
			} 
			catch(Exception e) {
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in componentStatus details :: "+commandResponse.get("echo OS_CM_CMD_OP_ST;oc get componentstatuses -o json --all-namespaces;echo OS_CM_CMD_OP_END").toString());
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table ComponentDetails ends-->").append("\n");
	}

	/**
	 * Node table with one row per node; it also accumulates master and worker counts, allocatable
	 * pods, and cluster CPU and memory requests used by the scalar section.
	 */
	private void appendNodeDetails() {	
		openShiftData.append("<--table NodeDetails starts-->").append("\n");
		openShiftData.append("NodeName\t|").append("NodeCreatedTime").append("\t|");
		openShiftData.append("NodeOS").append("\t|").append("NodeType").append("\t|");
		openShiftData.append("ImageCount").append("\t|").append("NodesPodsCount").append("\t|");
		openShiftData.append("NodeCPU").append("\t|").append("NodeMaxPods").append("\t|");
		openShiftData.append("NodeMemory").append("\t|").append("NodeEphemeralStorage").append("\t|");
		openShiftData.append("NodeIPAddress").append("\t|").append("NodeHostname").append("\t|");
		openShiftData.append("NodeCPURequest").append("\t|").append("NodeCPULimit").append("\t|");
		openShiftData.append("NodeMemoryRequest").append("\t|").append("NodeMemoryLimit").append("\t|");
		openShiftData.append("custom_row_availability").append("\t|");
		openShiftData.append("NodeCondition").append("\n");

		if(commandResponse.containsKey("echo OS_NODE_CMD_OP_ST;oc get nodes -o json;echo OS_NODE_CMD_OP_END")) {	
			try {
				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_NODE_CMD_OP_ST;oc get nodes -o json;echo OS_NODE_CMD_OP_END"));			
				JSONArray ja_items = jsonObj.getJSONArray("items");	
				
				// NodeCount includes every node; no project filter applies to nodes.
				scalarAttributes.put("NodeCount", ja_items.length());				
				for(int i = 0; i < ja_items.length(); i++)	{
					JSONObject jo_items = ja_items.getJSONObject(i);
					// Reset per node so a node without a child monitor cannot inherit the previous
					// node's id.
					nodeResourceId = 0;
					int usedPodsCount = 0;
					int allocatablePodsCount = 0;

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						JSONObject jo_nodeInfo = jo_status.getJSONObject("nodeInfo");
						String nodeName = jo_metadata.getString("name");	
						
						// Child monitors are named NodeDetails_<node>_<monitor id>, e.g.
						// NodeDetails_worker-1_10000001 for node worker-1 under monitor 10000001.
						String nodeResId = DBUtil.getResourceIdForResourceName("NodeDetails_"+nodeName+"_"+resourceId);
						if(nodeResId != null) {
							nodeResourceId = Integer.parseInt(nodeResId);
						}
						
						openShiftData.append(nodeName).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
						openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_nodeInfo, "operatingSystem")).append("\t|");	

						JSONObject jo_label = jo_metadata.getJSONObject("labels");
						// A node counts as master when the master role label key is present,
						// whatever its value; all others count as workers.
						if(jo_label.has("node-role.kubernetes.io/master")) {
							openShiftData.append("Master").append("\t|");
							masterNodeCount++;
						} else {
							openShiftData.append("Worker").append("\t|");
							workerNodeCount++;	
						}

						JSONArray jo_images =  jo_status.getJSONArray("images");
						openShiftData.append(jo_images.length()).append("\t|");
						
						// Pods counted per node in appendPodsDetails; 0 when no monitored pod
						// named this node.
						if(podsCount.containsKey(nodeName)) {
							usedPodsCount = podsCount.get(nodeName);
						}
						openShiftData.append(usedPodsCount).append("\t|");
						
						JSONObject jo_allocatable = jo_status.getJSONObject("allocatable");
						// Allocatable pods must be a plain integer string; it is added to
						// totalPodsCount, e.g. two nodes with 250 each give 500.
						allocatablePodsCount = Integer.parseInt(jo_allocatable.getString("pods"));
						totalPodsCount = totalPodsCount+allocatablePodsCount;
						
						openShiftData.append(KubernetesMonitorUtil.cpuProcessorDetails(jo_allocatable.getString("cpu"))).append("\t|");
						openShiftData.append(allocatablePodsCount).append("\t|");
						long memoryInByte = KubernetesMonitorUtil.convertingToByte(jo_allocatable.getString("memory"));
						openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3,memoryInByte)).append("\t|");

						// Ephemeral storage is optional and shown as - when absent.
						if(jo_allocatable.has("ephemeral-storage")) {
							memoryInByte = KubernetesMonitorUtil.convertingToByte(jo_allocatable.getString("ephemeral-storage"));
							openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3,memoryInByte)+"\t|");
						} 
						else {
							openShiftData.append("-\t|");				
						}
						
						JSONArray ja_address = jo_status.getJSONArray("addresses");
						String ipAddress = "-";								
						String hostname = "-";
						
						// If several addresses share a type, the last one wins; - stays when none
						// matches.
						for(int j = 0; j < ja_address.length(); j++) {
							JSONObject jo_address = ja_address.getJSONObject(j);
							String type = jo_address.getString("type");				
							if(type.equalsIgnoreCase("InternalIP")) {
								ipAddress = jo_address.getString("address");
							} 
							else if(type.equalsIgnoreCase("Hostname")) {
								hostname = jo_address.getString("address");
							}										
						}

						openShiftData.append(ipAddress).append("\t|").append(hostname).append("\t|");
						JSONArray ja_conditions = jo_status.getJSONArray("conditions");
						// Appends the four request and limit columns and adds this node's requests
						// to the cluster totals.
						appendNodeMemoryAndCPUDetails(nodeName);
						nodeCustomRC = new StringBuffer();
						nodeRowCritical = false;
						nodeRowWarning = false;
						// Writes the availability and condition columns that finish the row.
						appendNodeConditions(ja_conditions);
					} 
					catch(Exception ex) {
						// Closes a partly written row so the table stays one row per line.
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Services Details"+ex.getMessage()+" :: Row Number: "+i+"  Services Response for that row: "+jo_items.toString());
						ex.printStackTrace();					
					}					
				}	
			} 
			catch(Exception e) {
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Nodes details :: "+commandResponse.get("echo OS_NODE_CMD_OP_ST;oc get nodes -o json;echo OS_NODE_CMD_OP_END"));
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table NodeDetails ends-->").append("\n");
	}

	/**
	 * Looks up the node's allocated values from describe nodes; a node with no entry gets four
	 * zeros and adds nothing to the cluster totals.
	 */
	private void appendNodeMemoryAndCPUDetails(String nodeName) {	
		try { 
			int cpuLimit = 0;
			int cpuRequest = 0;
			int memoryLimit = 0;
			int memoryRequest = 0;

			if(nodeMemoryAndCPU.containsKey(nodeName)) {			
				ArrayList<Integer> al = nodeMemoryAndCPU.get(nodeName);				
				// A list with fewer than four values throws on these reads, and the catch leaves
				// the four columns out of the row.
				cpuRequest = al.get(0);
				cpuLimit = al.get(1);
				memoryRequest = al.get(2);
				memoryLimit = al.get(3);
				clusterCPUAllocated = clusterCPUAllocated + cpuRequest;
				clusterMemoryAllocated = clusterMemoryAllocated + memoryRequest;
			}	

			openShiftData.append(cpuRequest).append("\t|").append(cpuLimit).append("\t|");
			openShiftData.append(memoryRequest).append("\t|").append(memoryLimit).append("\t|");
		} 
		catch (Exception e) 
		{
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in NodesMemory details :: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Maps each condition type to its status and message, then writes custom_row_availability and
	 * NodeCondition, applying a threshold on the node's child monitor when one exists.
	 */
	private void appendNodeConditions(JSONArray ja_conditions) {
		try {
			HashMap<String,String> nodeConditions = new HashMap<String, String>();				
			HashMap<String,String> nodeConditionMessage = new HashMap<String, String>();
			AMThresholdApplier applyThreshold = new AMThresholdApplier();
			
			for(int i = 0 ; i < ja_conditions.length(); i++) {
				JSONObject jo_conditions = ja_conditions.getJSONObject(i);								
				String type = jo_conditions.getString("type");

				nodeConditions.put(type, jo_conditions.getString("status"));
				// Every condition must carry a message; a missing one throws, and the catch leaves
				// the row without its last two columns.
				nodeConditionMessage.put(type,jo_conditions.getString("message"));				
			}
			
			// Ready True with a known child monitor: availability 1, then each pressure or network
			// condition is checked if its server config switch is on.
			if("True".equalsIgnoreCase(nodeConditions.get("Ready")) && nodeResourceId > 0) {
				openShiftData.append("1").append("\t|");

				checkNodeConditions("am.OpenShift.memoryPressure", "MemoryPressure", nodeConditions, nodeConditionMessage);
				checkNodeConditions("am.OpenShift.diskPressure", "DiskPressure", nodeConditions, nodeConditionMessage);
				checkNodeConditions("am.OpenShift.pidPressure", "PIDPressure", nodeConditions, nodeConditionMessage);
				checkNodeConditions("am.OpenShift.outOfDisk", "OutOfDisk", nodeConditions, nodeConditionMessage);
				checkNodeConditions("am.OpenShift.network", "NetworkUnavailable", nodeConditions, nodeConditionMessage);

				if(nodeRowCritical) {
					String rcMessage = nodeCustomRC.toString().trim();
					// Drops the trailing comma: "low memory, disk full, " trims to "low memory,
					// disk full," and becomes "low memory, disk full".
					rcMessage = rcMessage.substring(0,(rcMessage.length()-1));
					openShiftData.append(rcMessage).append("\n");
					// Critical rows pass 1 with the joined message to applyThreshold, warning rows
					// pass 4, and a clean row passes 5 with no message.
					applyThreshold.applyThreshold(nodeResourceId, NODE_CONDITION_ATTRIBUTE_ID, 1L, System.currentTimeMillis(), rcMessage.toString());
				} 
				else if(nodeRowWarning) {
					String rcMessage = nodeCustomRC.toString().trim();
					rcMessage = rcMessage.substring(0,(rcMessage.length()-1));
					openShiftData.append(rcMessage).append("\n");
					applyThreshold.applyThreshold(nodeResourceId, NODE_CONDITION_ATTRIBUTE_ID, 4L, System.currentTimeMillis(), rcMessage.toString());
				} 
				else {
					openShiftData.append(" \n");
					applyThreshold.applyThreshold(nodeResourceId, NODE_CONDITION_ATTRIBUTE_ID, 5L, System.currentTimeMillis());
				}
			} 
			else if("True".equalsIgnoreCase(nodeConditions.get("Ready"))) {
				// Ready but no child monitor: shown as available, with a blank condition and no
				// threshold applied.
				openShiftData.append("1").append("\t|").append(" \n");
			} 
			else {
				// Ready False, Unknown or missing marks the row 0.
				openShiftData.append("0").append("\t|").append(" \n");
			}
		} 
		catch (Exception e) 
		{
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Node Condition details :: "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Checks one condition if its server config switch is on: status True sets critical and adds
	 * the message, Unknown sets warning but adds only the first Unknown message. E.g. DiskPressure
	 * True then PIDPressure Unknown gives a critical row with both messages, since the warning
	 * flag was still false when PID was checked.
	 */
	private void checkNodeConditions(String dbKeyValue, String hashMapKey, HashMap<String, String> nodeCondition , HashMap<String, String> nodeConditionMessage) {
			try {
				if(DBUtil.getServerConfigValueasBoolean(dbKeyValue) && nodeCondition.containsKey(hashMapKey)) {

					if("True".equalsIgnoreCase(nodeCondition.get(hashMapKey))) {					
						nodeRowCritical = true;
						nodeCustomRC.append(nodeConditionMessage.get(hashMapKey)).append(", ");
					} 
					else if("Unknown".equalsIgnoreCase(nodeCondition.get(hashMapKey)))	{
						if(!nodeRowWarning) {
							nodeCustomRC.append(nodeConditionMessage.get(hashMapKey)).append(", ");
						}
						nodeRowWarning = true;
					}
				}								
			} 
			catch (Exception e) 
			{
				AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Check Node Condition :: "+e.getMessage());
				e.printStackTrace();
			}				
	}
	
	/**
	 * Service table for services in monitored projects; ServiceCount counts every listed service.
	 */
	private void appendServicesDetails() {
		openShiftData.append("<--table ServiceDetails starts-->").append("\n");
		openShiftData.append("ServiceName\t|").append("ServiceUuid").append("\t|");
		openShiftData.append("ServiceNamespace").append("\t|").append("ServiceCreatedTime").append("\t|");
		openShiftData.append("ServiceType").append("\t|").append("ServiceClusterIP").append("\t|");
		openShiftData.append("ServicePorts").append("\t|").append("ServiceApplication").append("\n");

		if(commandResponse.containsKey("echo OS_SVC_CMD_OP_ST;oc get services -o json --all-namespaces;echo OS_SVC_CMD_OP_END")) {	
			try {
				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_SVC_CMD_OP_ST;oc get services -o json --all-namespaces;echo OS_SVC_CMD_OP_END"));			
				JSONArray ja_items = jsonObj.getJSONArray("items");				

				scalarAttributes.put("ServiceCount", ja_items.length());
				
				for(int i = 0; i < ja_items.length(); i++) {
					JSONObject jo_items = ja_items.getJSONObject(i);

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						String projectName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

						if(isProjectMonitoringEnabled(projectName)) {	
							JSONObject jo_spec = jo_items.getJSONObject("spec");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name")).append("\t|");
							openShiftData.append(jo_metadata.getString("uid")).append("\t|");
							openShiftData.append(projectName).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "type")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "clusterIP")).append("\t|");

							JSONArray ja_port = jo_spec.getJSONArray("ports");
							// Ports are joined as port/protocol with commas, e.g.
							// 8080/TCP,8443/TCP; an empty port list shows -.
							if(ja_port.length() > 0) {
								for(int j = 0; j < ja_port.length(); j++) {
									JSONObject jo_port = ja_port.getJSONObject(j);

									if(j != 0) {
										openShiftData.append(",");
									}
									
									openShiftData.append(jo_port.getString("port")).append("/");
									openShiftData.append(jo_port.getString("protocol"));
								}		
								openShiftData.append("\t|");
							} 
							else {
								openShiftData.append("-\t|");
							}

							// The application name prefers the app label, then k8s-app, else -.
							if(jo_metadata.has("labels")) {
								JSONObject jo_app = jo_metadata.getJSONObject("labels");
								if(jo_app.has("app")) {					
									openShiftData.append(jo_app.getString("app")+"\n");
								} 
								else if(jo_app.has("k8s-app")) {
									openShiftData.append(jo_app.getString("k8s-app")+"\n");
								} 
								else {
									openShiftData.append("-\n");
								}
							} 
							else {
								openShiftData.append("-\n");
							}					
						}
					} 
					catch (Exception ex) {						
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Services Details"+ex.getMessage()+" :: Row Number: "+i+"  Services Response for that row: "+jo_items.toString());
						ex.printStackTrace();					
					}
				}	
			} 
			catch(Exception e) {
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Services details :: "+commandResponse.get("echo OS_SVC_CMD_OP_ST;oc get services -o json --all-namespaces;echo OS_SVC_CMD_OP_END").toString());
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table ServiceDetails ends-->").append("\n");
	}

	/**
	 * Deployment table; it first builds the deployment-to-replica-set map from the describe
	 * output, which fills the DeploymentReplicaSet column and later filters the replica set table.
	 */
	private void appendDeploymentDetails() {		
		openShiftData.append("<--table DeploymentDetails starts-->").append("\n");
		openShiftData.append("DeploymentName\t|").append("DeploymentUuid").append("\t|");
		openShiftData.append("display name").append("\t|").append("DeploymentNamespace").append("\t|");
		openShiftData.append("DeploymentReplicaSet").append("\t|").append("DeploymentReplicaCount").append("\t|");
		openShiftData.append("DeploymentRunningReplica").append("\t|").append("DeploymentAvailableReplica").append("\t|");
		openShiftData.append("DeploymentAvailability").append("\n");

		if(commandResponse.containsKey("echo OS_DEP_CMD_OP_ST;oc get deployments -o json --all-namespaces;echo OS_DEP_CMD_OP_END")) {	
			try {
				// Runs only when the deployments listing exists; without it replicaSet stays empty
				// and appendRSDetails lists every replica set.
				getReplicasetDetails();
				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_DEP_CMD_OP_ST;oc get deployments -o json --all-namespaces;echo OS_DEP_CMD_OP_END"));			
				JSONArray ja_items = jsonObj.getJSONArray("items");		
				
				scalarAttributes.put("DeploymentCount", ja_items.length());
				
				for(int i = 0; i < ja_items.length(); i++) {
					// Stays False unless a condition of type Available is found; with several, the
					// last one's status is kept.
					String availabilityStatus = "False";
					JSONObject jo_items = ja_items.getJSONObject(i);

					try	{
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						String projectName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

						if(isProjectMonitoringEnabled(projectName)) {
							JSONObject jo_status = jo_items.getJSONObject("status");
							String deploymentName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");				
							openShiftData.append(deploymentName).append("\t|");
							openShiftData.append(jo_metadata.getString("uid")).append("\t|");
							// The display name column repeats the deployment name.
							openShiftData.append(deploymentName).append("\t|");
							openShiftData.append(projectName).append("\t|");
							if(replicaSet.containsKey(deploymentName)) {
								openShiftData.append(replicaSet.get(deploymentName)).append("\t|");
							}
							else {
								openShiftData.append("-\t|");
							}
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "replicas")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "readyReplicas")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "availableReplicas")).append("\t|");

							JSONArray ja_availability = jo_status.getJSONArray("conditions");
							for(int j =0; j < ja_availability.length(); j++) {
								JSONObject jo_availability = ja_availability.getJSONObject(j);
								if("Available".equalsIgnoreCase(jo_availability.getString("type"))) {
									availabilityStatus = jo_availability.getString("status");
								}
							}

							openShiftData.append(availabilityStatus).append("\n");
						}
					} 
					catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Deployment Details"+ex.getMessage()+" :: Row Number: "+i+"  Deployment Response for that row: "+jo_items.toString());
						ex.printStackTrace();					
					}					
				}	
			}
			catch(Exception e) {
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Deployment details :: "+commandResponse.get("echo OS_DEP_CMD_OP_ST;oc get deployments -o json --all-namespaces;echo OS_DEP_CMD_OP_END"));
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table DeploymentDetails ends-->").append("\n");
	}

	/**
	 * Walks the deployment describe lines as pairs: a Name line, then forward to the next line
	 * containing NewReplicaSet:.
	 */
	private void getReplicasetDetails() {
		try {			
			Iterator<String> itr= replicaSetResponse.iterator();
			while(itr.hasNext()) {
				String deploymentKey = itr.next();
				String replicaSetkey;
				do {
					replicaSetkey = itr.next();
				} while(!(replicaSetkey.contains("NewReplicaSet:")));

				try {
					// The deployment name is cut from the Name line at the index of the first
					// space in the replica set line; the replica set name is the text between that
					// space and the opening parenthesis, e.g. web-5d9c7 from "NewReplicaSet:
					// web-5d9c7 (2/2 replicas created)".
					String deploymentName = deploymentKey.substring(replicaSetkey.indexOf(" ")).trim();
					String replicaSetValue = replicaSetkey.substring(replicaSetkey.indexOf(" "),replicaSetkey.indexOf("(")).trim();
					replicaSet.put(deploymentName, replicaSetValue);										
				} 
				catch(Exception ex) {
					AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Getting ReplicaSet details :: "+replicaSetkey);
					ex.printStackTrace();
				}
			}			
		} 
		catch (Exception e) 
		{
			// Running out of lines before a NewReplicaSet line, or a null response, ends parsing
			// here; pairs already stored are kept.
			AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Getting ReplicaSet details");
			e.printStackTrace();
		}			
	}

	/**
	 * Job table for jobs in monitored projects; JobsCount counts every listed job.
	 */
	private void appendJobDetails() {	
		openShiftData.append("<--table JobDetails starts-->").append("\n");
		openShiftData.append("JobName\t|").append("JobUuid").append("\t|");
		openShiftData.append("display name").append("\t|").append("JobNamespace").append("\t|");
		openShiftData.append("JobStartTime").append("\t|").append("JobCompletionTime").append("\t|");
		openShiftData.append("JobSuccessful").append("\t|").append("JobCompletions").append("\t|");
		openShiftData.append("JobParallelism").append("\n");

		if(commandResponse.containsKey("echo OS_JOBS_CMD_OP_ST;oc get jobs -o json --all-namespaces;echo OS_JOBS_CMD_OP_END")) {	
			try {
				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_JOBS_CMD_OP_ST;oc get jobs -o json --all-namespaces;echo OS_JOBS_CMD_OP_END"));			
				JSONArray ja_items = jsonObj.getJSONArray("items");						
				
				scalarAttributes.put("JobsCount", ja_items.length());
				
				for(int i = 0; i < ja_items.length(); i++) {
					JSONObject jo_items = ja_items.getJSONObject(i);	
					String startDate = "-";
					String completionDate = "-";
					double jobCompletionTime = 0;

					try	{
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						String projectName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

						if(isProjectMonitoringEnabled(projectName)) {
							JSONObject jo_status = jo_items.getJSONObject("status");
							JSONObject jo_spec = jo_items.getJSONObject("spec");
							String jobName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
							openShiftData.append(jobName).append("\t|");
							openShiftData.append(jo_metadata.getString("uid")).append("\t|");
							openShiftData.append(jobName).append("\t|");
							openShiftData.append(projectName).append("\t|");				

							// The completion column holds the difference between the formatted
							// start and completion, computed only when both exist; otherwise 0 is
							// written, and the start shows - when missing.
							if(jo_status.has("startTime")) {
								startDate = KubernetesMonitorUtil.dateFormat(jo_status.getString("startTime"));
								if(jo_status.has("completionTime")) {
									completionDate = KubernetesMonitorUtil.dateFormat(jo_status.getString("completionTime"));
									jobCompletionTime = KubernetesMonitorUtil.getTimeDifference(startDate, completionDate);
								}			
							}

							openShiftData.append(startDate).append("\t|");
							openShiftData.append(jobCompletionTime).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "succeeded")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "completions")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "parallelism")).append("\n");
						}	
					} 
					catch (Exception ex) {						
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Job Details"+ex.getMessage()+" :: Row Number: "+i+"  Job Response for that row: "+jo_items.toString());
						ex.printStackTrace();					
					}					
				}	
			} 
			catch(Exception e) {
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Job details :: "+commandResponse.get("echo OS_JOBS_CMD_OP_ST;oc get jobs -o json --all-namespaces;echo OS_JOBS_CMD_OP_END"));
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table JobDetails ends-->").append("\n");
	}

	/**
	 * Replication controller table for monitored projects; ReplicationCount counts every listed
	 * controller.
	 */
	private void appendRCDetails() {	
		openShiftData.append("<--table ReplicationControllerDetails starts-->").append("\n");
		openShiftData.append("RCName\t|").append("RCUuid").append("\t|");
		openShiftData.append("display name").append("\t|").append("RCNamespace").append("\t|");
		openShiftData.append("RCReplicaCount").append("\t|").append("RCRunningReplica").append("\t|");
		openShiftData.append("RCAvailableReplica").append("\n");

		if(commandResponse.containsKey("echo OS_RCS_CMD_OP_ST;oc get replicationcontroller -o json --all-namespaces;echo OS_RCS_CMD_OP_END")) {	
			try	{
				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_RCS_CMD_OP_ST;oc get replicationcontroller -o json --all-namespaces;echo OS_RCS_CMD_OP_END"));			
				JSONArray ja_items = jsonObj.getJSONArray("items");	

				scalarAttributes.put("ReplicationCount", ja_items.length());
				
				for(int i = 0; i < ja_items.length(); i++) {
					JSONObject jo_items = ja_items.getJSONObject(i);

					try	{
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						String projectName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

						if(isProjectMonitoringEnabled(projectName)) {
							JSONObject jo_status = jo_items.getJSONObject("status");
							String rcName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
							openShiftData.append(rcName).append("\t|");
							openShiftData.append(jo_metadata.getString("uid")).append("\t|");
							openShiftData.append(rcName).append("\t|");
							openShiftData.append(projectName).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "replicas")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "readyReplicas")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "availableReplicas")).append("\n");
						}	
					} 
					catch (Exception ex) {						
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in ReplicationController Details"+ex.getMessage()+" :: Row Number: "+i+"  RC Response for that row: "+jo_items.toString());
						ex.printStackTrace();					
					}					
				}	
			} 
			catch(Exception e) {
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in ReplicationController details :: "+commandResponse.get("echo OS_RCS_CMD_OP_ST;oc get replicationcontroller -o json --all-namespaces;echo OS_RCS_CMD_OP_END"));
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table ReplicationControllerDetails ends-->").append("\n");
	}

	/**
	 * Replica set table; a replica set is left out when its name equals any deployment's current
	 * replica set, and the project filter is not applied here.
	 */
	private void appendRSDetails() {	
		openShiftData.append("<--table ReplicaSetDetails starts-->").append("\n");
		openShiftData.append("RSName\t|").append("RSUuid").append("\t|");
		openShiftData.append("display name").append("\t|").append("RSNamespace").append("\t|");
		openShiftData.append("RSReplicaCount").append("\t|").append("RSRunningReplica").append("\t|");
		openShiftData.append("RSAvailableReplica").append("\n");

		if(commandResponse.containsKey("echo OS_RS_CMD_OP_ST;oc get replicaset -o json --all-namespaces;echo OS_RS_CMD_OP_END")) {	
			try	{
				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_RS_CMD_OP_ST;oc get replicaset -o json --all-namespaces;echo OS_RS_CMD_OP_END"));			
				JSONArray ja_items = jsonObj.getJSONArray("items");
				
				scalarAttributes.put("ReplicaSetCount", ja_items.length());
				
				for(int i = 0; i < ja_items.length(); i++) {

					JSONObject jo_items = ja_items.getJSONObject(i);
					try	{
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						JSONObject jo_status = jo_items.getJSONObject("status");
						String rsName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");

						// Matches by name only, across all namespaces.
						if(!replicaSet.containsValue(rsName)) {
							openShiftData.append(rsName).append("\t|");
							openShiftData.append(jo_metadata.getString("uid")).append("\t|");
							openShiftData.append(rsName).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "replicas")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "readyReplicas")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "availableReplicas")).append("\n");
						}
					} 
					catch (Exception ex) {						
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in ReplicaSet Details"+ex.getMessage()+" :: Row Number: "+i+"  RS Response for that row: "+jo_items.toString());
						ex.printStackTrace();					
					}					
				}	
			} 
			catch(Exception e) {
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in ReplicaSet details :: "+commandResponse.get("echo OS_RS_CMD_OP_ST;oc get replicaset -o json --all-namespaces;echo OS_RS_CMD_OP_END"));
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table ReplicaSetDetails ends-->").append("\n");
	}

	/**
	 * Persistent volume claim table for monitored projects; no count scalar is written for claims.
	 */
	private void appendPVCDetails() {
		openShiftData.append("<--table PersistentVolumesClaimDetails starts-->").append("\n");
		openShiftData.append("PVCName\t|").append("PVCUuid").append("\t|");
		openShiftData.append("display name").append("\t|").append("PVCNamespace").append("\t|");
		openShiftData.append("PVCCreatedTime").append("\t|").append("PVCStatus").append("\t|");
		openShiftData.append("PVCStorageClass").append("\t|").append("PVCVolume").append("\t|");
		openShiftData.append("PVCAccessMode").append("\t|").append("PVCCapacity").append("\t|");
		openShiftData.append("PVCRequest").append("\n");

		if(commandResponse.containsKey("echo OS_PVS_CMD_OP_ST;oc get persistentvolumeclaims -o json --all-namespaces;echo OS_PVS_CMD_OP_END")) {	
			try	{
				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_PVS_CMD_OP_ST;oc get persistentvolumeclaims -o json --all-namespaces;echo OS_PVS_CMD_OP_END"));			
				JSONArray ja_items = jsonObj.getJSONArray("items");		
				
				for(int i = 0; i < ja_items.length(); i++) {
					JSONObject jo_items = ja_items.getJSONObject(i);

					try	{
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						String projectName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

						if(isProjectMonitoringEnabled(projectName)) {
							JSONObject jo_status = jo_items.getJSONObject("status");
							JSONObject jo_spec = jo_items.getJSONObject("spec");
							String pvcName = jo_metadata.getString("name");
							openShiftData.append(pvcName).append("\t|");
							openShiftData.append(jo_metadata.getString("uid")).append("\t|");
							openShiftData.append(pvcName).append("\t|");
							openShiftData.append(projectName).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
							openShiftData.append(jo_status.getString("phase")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "storageClassName")).append("\t|");
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "volumeName")).append("\t|");
							JSONArray ja_accessMode = jo_spec.getJSONArray("accessModes");
							// Only the first access mode is shown; an empty accessModes array
							// makes the row fail.
							openShiftData.append(ja_accessMode.getString(0)).append("\t|");
							
							// A claim without a capacity entry shows 0.
							if(jo_status.has("capacity")) {
								JSONObject jo_capacity = jo_status.getJSONObject("capacity");
								long pvcCapacity = KubernetesMonitorUtil.convertingToByte(jo_capacity.getString("storage"));
								openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3,pvcCapacity)).append("\t|");
							} 
							else {
								openShiftData.append("0\t|");
							}

							// Requested storage is required; without it the row fails and is
							// closed by the catch.
							JSONObject ja_resources = jo_spec.getJSONObject("resources");
							JSONObject ja_requests = ja_resources.getJSONObject("requests");
							long memoryInByte = KubernetesMonitorUtil.convertingToByte(ja_requests.getString("storage"));
							openShiftData.append(KubernetesMonitorUtil.memoryConvertion(3,memoryInByte)).append("\n");
						}	
					} 
					catch (Exception ex) {
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in PersistentvolumesClaim Details"+ex.getMessage()+" :: Row Number: "+i+"  PVC Response for that row: "+jo_items.toString());
						ex.printStackTrace();					
					}					
				}	
			} 
			catch(Exception e) {
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in PersistentvolumesClaim details :: "+commandResponse.get("echo OS_PVS_CMD_OP_ST;oc get persistentvolumeclaims -o json --all-namespaces;echo OS_PVS_CMD_OP_END").toString());
				e.printStackTrace();
			}
		}

		openShiftData.append("<--table PersistentVolumesClaimDetails ends-->").append("\n");		
	}

	/**
	 * Pod table; besides rows it fills per-node pod counts, container statuses, per-namespace
	 * phase counts and the cluster phase totals that later sections use.
	 */
	private void appendPodsDetails() {
		openShiftData.append("<--table PodsDetails starts-->").append("\n");
		openShiftData.append("PodsName\t|").append("PodsUuid").append("\t|");
		openShiftData.append("display name").append("\t|").append("PodsNamespace").append("\t|");
		openShiftData.append("PodsNodeName").append("\t|").append("PodsApp").append("\t|");
		openShiftData.append("PodsType").append("\t|").append("PodsStatus").append("\t|");
		openShiftData.append("PodsPVC").append("\t|").append("PodsStartTime").append("\t|");
		openShiftData.append("PodsCreatedTime").append("\t|").append("ContainersCount").append("\t|");
		openShiftData.append("PodsCPURequest").append("\t|").append("PodsCPULimit").append("\t|");
		openShiftData.append("PodsMemoryRequest").append("\t|").append("PodsMemoryLimit").append("\t|");
		openShiftData.append("PodsIPAddress").append("\n");

		// Counters stay 0 when the pods listing is missing, and are still written as scalars
		// below.
		Integer runningPods = 0;
		Integer usedPodsCount = 0;
		Integer pendingPods = 0;
		Integer succeededPods = 0;
		Integer failedPods = 0;
		Integer unknownPods = 0;

		if(commandResponse.containsKey("echo OS_PODS_CMD_OP_ST;oc get pods -o json --all-namespaces;echo OS_PODS_CMD_OP_END")) {	
			try	{
				JSONObject jsonObj = new JSONObject(commandResponse.get("echo OS_PODS_CMD_OP_ST;oc get pods -o json --all-namespaces;echo OS_PODS_CMD_OP_END"));			
				JSONArray ja_items = jsonObj.getJSONArray("items");	
				// Used pods counts every listed pod, filtered or not, while the phase counters
				// count only monitored pods.
				usedPodsCount = ja_items.length();			
				
				scalarAttributes.put("PodsCount", usedPodsCount);
				
				for(int i = 0; i < ja_items.length(); i++) {
					JSONObject jo_items = ja_items.getJSONObject(i);		

					try {
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						String projectName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

						if(isProjectMonitoringEnabled(projectName)) {
							JSONObject jo_status = jo_items.getJSONObject("status");
							JSONObject jo_spec = jo_items.getJSONObject("spec");

							String podsApp = "-";
							String podsName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
							String podsNamespace = projectName;
							openShiftData.append(podsName).append("\t|");
							openShiftData.append(jo_metadata.getString("uid")).append("\t|");
							openShiftData.append(podsName).append("\t|");
							openShiftData.append(podsNamespace).append("\t|");
							String nodeName = KubernetesMonitorUtil.JSONNullCheck(jo_spec, "nodeName");
							openShiftData.append(nodeName).append("\t|");

							// Counts this pod against its node name for appendNodeDetails.
							if(podsCount.containsKey(nodeName)) {
								int temp = podsCount.get(nodeName);
								podsCount.put(nodeName, temp+1);								
							}
							else {
								podsCount.put(nodeName, 1);
							}

							if(jo_metadata.has("labels")) {
								JSONObject jo_app = jo_metadata.getJSONObject("labels");
								if(jo_app.has("app")) {													
									podsApp = jo_app.getString("app");
								} 
								else if(jo_app.has("k8s-app")) {
									podsApp = jo_app.getString("k8s-app");
								} 
							} 

							openShiftData.append(podsApp).append("\t|");
							// The type is the kind of the first owner, e.g. ReplicaSet or Job; a
							// pod without ownerReferences shows -.
							if(jo_metadata.has("ownerReferences")) {
								JSONArray ja_type = jo_metadata.getJSONArray("ownerReferences");
								if(ja_type.length() > 0) {
									JSONObject jo_type = ja_type.getJSONObject(0);
									openShiftData.append(jo_type.getString("kind")).append("\t|");
								}
							} 
							else {
								openShiftData.append("-\t|");
							}
														
							String podStatus = KubernetesMonitorUtil.JSONNullCheck(jo_status, "phase");
							openShiftData.append(podStatus).append("\t|");

							// Adds the pod under its namespace with its phase string as key, e.g.
							// a Running pod in shop adds 1 to shop's TotalPodsCount and Running.
							HashMap<String, Integer> podsSummary = namespacePodSplitup.computeIfAbsent(podsNamespace, k -> new HashMap<String, Integer>());
							podsSummary.put("TotalPodsCount", podsSummary.getOrDefault("TotalPodsCount", 0) + 1);
							podsSummary.put(podStatus, podsSummary.getOrDefault(podStatus, 0) + 1);
							
							if("Running".equalsIgnoreCase(podStatus)) {
								runningPods++;
							}
							else if ("Succeeded".equalsIgnoreCase(podStatus)) {
								succeededPods++;
							}
							else if ("Pending".equalsIgnoreCase(podStatus)) {
								pendingPods++;
							}
							else if ("Failed".equalsIgnoreCase(podStatus)) {
								failedPods++;
							}
							else if ("Unknown".equalsIgnoreCase(podStatus)) {
								unknownPods++;
							}

							// The first volume naming a persistent volume claim gives the PodsPVC
							// column; - when none does.
							JSONArray ja_volume = jo_spec.getJSONArray("volumes");
							boolean pvcValue = false;
							for(int j = 0; j < ja_volume.length(); j++) {
								JSONObject jo_volume = ja_volume.getJSONObject(j);
								if(jo_volume.has("persistentVolumeClaim")) {
									JSONObject jo_pvc = jo_volume.getJSONObject("persistentVolumeClaim");
									openShiftData.append(jo_pvc.getString("claimName")).append("\t|");
									pvcValue = true;
									break;
								}										
							}

							if(!pvcValue) {
								openShiftData.append("-\t|");
							}

							if(jo_status.has("startTime")) {
								openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_status.getString("startTime"))).append("\t|");
							} 
							else {
								openShiftData.append("-\t|");				
							}
							
							if(jo_metadata.has("creationTimestamp")) {
								openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
							} 
							else {
								openShiftData.append("-\t|");				
							}

							// Container count comes from containerStatuses when present, which are
							// also saved for the container table, else from the spec's container
							// list, else 0.
							if(jo_status.has("containerStatuses")) {
								JSONArray ja_containerStatus = jo_status.getJSONArray("containerStatuses");
								openShiftData.append(ja_containerStatus.length()).append("\t|");									
								containerResponse.put(podsName, ja_containerStatus);
							} 
							else if(jo_spec.has("containers"))	{
								JSONArray ja_containers = jo_spec.getJSONArray("containers");
								openShiftData.append(ja_containers.length()).append("\t|");
							} 
							else {
								openShiftData.append("0\t|");
							}

							// The namespace/pod key matches the key getPodMemoryDetails builds
							// from the first two columns of the describe nodes pod rows.
							appendPodsMemoryAndCPUDetails(podsNamespace+"/"+podsName);				
							openShiftData.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "podIP")).append("\n");
						}						
					} 
					catch (Exception ex) {						
						openShiftData.append("-\n");
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Pods Details"+ex.getMessage()+" :: Row Number: "+i+"  Pods Response for that row: "+jo_items.toString());
						ex.printStackTrace();					
					}					
				}	
			} 
			catch(Exception e) {
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Pods details :: "+commandResponse.get("echo OS_PODS_CMD_OP_ST;oc get pods -o json --all-namespaces;echo OS_PODS_CMD_OP_END").toString());
				e.printStackTrace();
			}			
		}

		scalarAttributes.put("RunningPodsCount", runningPods);
		scalarAttributes.put("PendingPodsCount", pendingPods);
		scalarAttributes.put("SucceededPodsCount", succeededPods);
		scalarAttributes.put("FailedPodsCount", failedPods);
		scalarAttributes.put("UnknownPodsCount", unknownPods);
		scalarAttributes.put("PodsCount", usedPodsCount);
		scalarAttributes.put("UsedPodsCount", usedPodsCount);
		// Kept in the field for the UsedPodsCount scalar line.
		this.usedPodsCount = usedPodsCount;

		openShiftData.append("<--table PodsDetails ends-->").append("\n");
	}

	/**
	 * Container table built from the statuses saved by appendPodsDetails, so it must run after it;
	 * ContainersCount is the total number of statuses across those pods.
	 */
	private void appendContainerDetails() {
		String podsName = null;
		JSONArray ja_containerStatus = null;

		openShiftData.append("<--table ContainerDetails starts-->").append("\n");
		openShiftData.append("ContainerId\t|").append("ContainerName").append("\t|");
		openShiftData.append("display name").append("\t|").append("ContainerImage").append("\t|");
		openShiftData.append("ContainerPodsName").append("\t|").append("ContainerStatus").append("\t|");
		openShiftData.append("ContainerStartedTime").append("\t|").append("ContainerRestartCount").append("\n");

		int containerCount = 0;
		
		for(Map.Entry<String,JSONArray> m : containerResponse.entrySet()){
			try	{
				podsName = m.getKey();					
				ja_containerStatus = m.getValue();
				containerCount += ja_containerStatus.length();
				
				for(int i = 0; i < ja_containerStatus.length(); i++) {
					JSONObject jo_containerStatus = ja_containerStatus.getJSONObject(i);

					try	{
						openShiftData.append(jo_containerStatus.getString("containerID")).append("\t|");
						String containerName = jo_containerStatus.getString("name");
						openShiftData.append(containerName).append("\t|");
						openShiftData.append(containerName).append("\t|");
						openShiftData.append(jo_containerStatus.getString("image")).append("\t|");
						openShiftData.append(podsName).append("\t|");

						// running shows Running and its start time, terminated shows its reason
						// and start time, waiting shows its reason with -, and a missing state
						// shows two dashes.
						if(jo_containerStatus.has("state"))	{
							JSONObject jo_status = jo_containerStatus.getJSONObject("state");

							if(jo_status.has("running")) {
								JSONObject jo_running = jo_status.getJSONObject("running");
								openShiftData.append("Running").append("\t|");
								openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_running.getString("startedAt"))).append("\t|");
							} 
							else if(jo_status.has("terminated")) {
								JSONObject jo_terminated = jo_status.getJSONObject("terminated");
								if(jo_terminated.has("reason")) {
									openShiftData.append(jo_terminated.getString("reason")).append("\t|");	
									if(jo_terminated.has("startedAt")) {
										openShiftData.append(KubernetesMonitorUtil.dateFormat(jo_terminated.getString("startedAt"))).append("\t|");
									} 
									else {
										openShiftData.append("-\t|");
									}
								} 
								else {										
									openShiftData.append("Terminated").append("\t|");
									openShiftData.append("-\t|");
								}
							} 
							else if(jo_status.has("waiting")) {
								JSONObject jo_waiting = jo_status.getJSONObject("waiting");
								if(jo_waiting.has("reason")) {
									openShiftData.append(jo_waiting.getString("reason")).append("\t|");
									openShiftData.append("-\t|");
								} 
								else {
									openShiftData.append("Waiting").append("\t|");	
									openShiftData.append("-\t|");
								}
							}
						} 
						else  {
							openShiftData.append("-\t|");
							openShiftData.append("-\t|");
						}			
						openShiftData.append(jo_containerStatus.getString("restartCount")).append("\n");
					} 
					catch (Exception ex) {
						// When containerID is missing nothing was written for this row, so only a
						// partly written row is closed with a newline.
						if(jo_containerStatus.has("containerID")) {
							openShiftData.append("-\n");
						}
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Container Details"+ex.getMessage()+" :: Row Number: "+i+"  Container Response for that row: "+jo_containerStatus.toString());
						ex.printStackTrace();					
					}						
				}	
			} 
			catch(Exception e) {
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in Container details :: "+containerResponse.toString());
				e.printStackTrace();
			}	
		}
		
		scalarAttributes.put("ContainersCount", containerCount);
		openShiftData.append("<--table ContainerDetails ends-->").append("\n");
	}

	/**
	 * Appends the pod's stored values in list order, or four zeros when describe nodes had no row
	 * for this pod.
	 */
	private void appendPodsMemoryAndCPUDetails(String podsValue) {
		try {
			if(podsMemoryAndCPU.containsKey(podsValue)) {
				ArrayList<Integer> al = podsMemoryAndCPU.get(podsValue);		
				Iterator<Integer> itr= al.iterator();

				while(itr.hasNext()) {
					openShiftData.append(itr.next()).append("\t|");
				}				
			} 
			else {
				openShiftData.append("0\t|0\t|0\t|0\t|");
			}
		} 
		catch (Exception e) 
		{
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in PodsMemory details");
			e.printStackTrace();
		}			
	}

	/**
	 * Scans describe nodes line by line, tracking the current node from its Name line and storing
	 * requests and limits for nodes and pods; reading past the last line throws, and the catch
	 * ends the scan.
	 */
	private void nodeResponseDetails() {
		try {			
			Iterator<String> itr= this.nodeResponse.iterator();
			String nodeName = null;

			while(itr.hasNext()) {
				String nodeResponse = itr.next();

				// A line such as "Name:   worker-1" is collapsed to single spaces, and its second
				// token becomes the current node.
				if(nodeResponse.contains("Name:")) {
					nodeResponse = nodeResponse.trim().replaceAll(" +", " ");
					String node[] = nodeResponse.split(" ");
					nodeName = node[1].trim();
				} 
				else if(nodeResponse.contains("Resource") && nodeResponse.contains("Requests") && nodeResponse.contains("Limits")) {
					// skip the separator line below the header
					itr.next();	
					// In this layout the CPU row and then the memory row follow the header's
					// separator, so CPU values enter the list first, the order
					// appendNodeMemoryAndCPUDetails reads back.
					ArrayList<Integer> nodeMemoryAndCPUValue = new ArrayList<Integer>();
					String cpuValue = itr.next();	
					String memoryValue = itr.next();
					cpuValue = cpuValue.trim().replaceAll(" +", " ");	

					if(cpuValue != null) {
						nodeMemoryAndCPUValue = getAllocatedResourceDetail(cpuValue, nodeMemoryAndCPUValue);					
					}

					memoryValue = memoryValue.trim().replaceAll(" +", " ");		
					if(memoryValue != null) {
						nodeMemoryAndCPUValue = getAllocatedResourceDetail(memoryValue, nodeMemoryAndCPUValue);	
					}
					nodeMemoryAndCPU.put(nodeName, nodeMemoryAndCPUValue);
				}
				else if(nodeResponse.contains("CPU Requests") && nodeResponse.contains("CPU Limits") && nodeResponse.contains("Memory Requests") && nodeResponse.contains("Memory Limits")) {
					// Alternative layout with all four values on the single row after the
					// separator.
					itr.next();	
					ArrayList<Integer> nodeMemoryAndCPUValue = new ArrayList<Integer>();
					String resourceValue = itr.next();	
					resourceValue = resourceValue.trim().replaceAll(" +", " ");	

					if(resourceValue != null) {
						nodeMemoryAndCPUValue = getAllocatedResourceDetail(resourceValue, nodeMemoryAndCPUValue);					
					}

					nodeMemoryAndCPU.put(nodeName, nodeMemoryAndCPUValue);
				}
				else if(nodeResponse.contains("Non-terminated Pods:")) {
					// skip the table header and its separator line
					itr.next();
					itr.next();
					// Per-pod rows run until the Allocated resources: line; rows of 10 or 11
					// tokens are stored per pod by getPodMemoryDetails, so the returned list is
					// not needed here.
					String podsValue;
					while(itr.hasNext()) {
						podsValue = itr.next();
						// The whole untrimmed line must equal Allocated resources:, ignoring case;
						// that line is consumed here, and the outer loop continues with the lines
						// after it.
						if(podsValue.equalsIgnoreCase("Allocated resources:")) {
							break;
						}	
						podsValue = podsValue.trim().replaceAll(" +", " ");	
						getAllocatedResourceDetail(podsValue, new ArrayList<Integer>());
					}
				}
			}
		} 
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Describe Nodes :: "+String.valueOf(this.nodeResponse));
			e.printStackTrace();
		}
	}

	/**
	 * Splits a space-normalized row and sends per-pod rows to getPodMemoryDetails; for other rows
	 * each token is offered to getPercentageValue, which returns the list to keep.
	 */
	private ArrayList<Integer> getAllocatedResourceDetail(String nodeValue, ArrayList<Integer> memoryAndCPUValue) {
		try {
			String[] nodeArrayValue = nodeValue.split(" ");
			// rows of 10 or 11 columns are per-pod rows
			if(nodeArrayValue.length == 11 || nodeArrayValue.length == 10) {
				// E.g. "shop web-1 100m (2%) 0 (0%) 70Mi (1%) 512Mi (8%) 20d" has 11 tokens, or 10
				// without the age column.
				getPodMemoryDetails(nodeArrayValue, memoryAndCPUValue);
			} 
			else {
				for(int i = 0; i < nodeArrayValue.length; i++) {
					memoryAndCPUValue = KubernetesMonitorUtil.getPercentageValue(nodeArrayValue[i], memoryAndCPUValue);
				}
			}	
		} 
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in getting Node Memory Details :: "+e.getMessage());
			e.printStackTrace();
		}

		return memoryAndCPUValue;
	}

	/**
	 * Stores a pod's values under namespace/name from the first two tokens; every token, names
	 * included, is offered to getPercentageValue.
	 */
	private void getPodMemoryDetails(String pods[], ArrayList<Integer> memoryAndCPUValue) {
		try {		
			String podsName = pods[0]+ "/" + pods[1];

			for(int i = 0; i < pods.length; i++) {
				memoryAndCPUValue = KubernetesMonitorUtil.getPercentageValue(pods[i], memoryAndCPUValue);
			}
			podsMemoryAndCPU.put(podsName, memoryAndCPUValue);
		} 
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" :: HostName:"+hostName+" :: Exception in Pods Memory Details :: "+e.getMessage());
			e.printStackTrace();
		}		
	}

	/**
	 * Runs one CLI session and sorts the outputs into maps by command: checkAuth runs login and
	 * project listing, manageAction runs the login and the action command, otherwise the mode's
	 * command table runs; logout is added in every case.
	 */
	private HashMap<String, String> cliCommand(boolean checkAuth, boolean manageAction, boolean apiMode) {
		try {
			CLIPerformDataCollectionIfcImpl cliDC = new CLIPerformDataCollectionIfcImpl();
			cliDC.initialize(cliProps);
			cliProps.put("MONITORTYPE", "OpenShift");
			Hashtable<String, Vector<String>>commandsList = new Hashtable<String, Vector<String>>();			
			
			// In the main and action sessions the login is a one-entry list under Login_Command,
			// while the auth session puts it in as its own command key.
			if(!checkAuth) {
				Vector<String> login = new Vector<String>();
				login.add(loginCommand);
				commandsList.put("Login_Command", login);
				if(manageAction) {
					// An action session runs just the action command between login and logout.
					commandsList.put(ocActionCommand, new Vector<String>());
				}
				else {
					// API mode runs only the describe commands; the JSON listings were already
					// fetched over REST.
					if(apiMode)
					{	
						commandsList.putAll(ocDescribeCommands);
					}
					else {
						commandsList.putAll(ocCommands);
					}
				}
			} 
			else {
				commandsList.put(loginCommand, new Vector<String>());
				commandsList.put("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END", new Vector<String>());
			}

			Vector<String> logout = new Vector<String>();
			logout.add("echo OS_LOGOUT_CMD_OP_ST;oc logout;echo OS_LOGOUT_CMD_OP_END");
			commandsList.put("Logout_Command", logout);

			// The result maps command strings to output lines, or holds ErrorMsg when the session
			// failed.
			Hashtable<?, ?> cliCommandsResult = cliDC.doAndGetResult(cliProps, commandsList);

			// the CLI session is over, so waiting collections or actions for this monitor may proceed
			synchronized(dcResourceDetails) {
				// The auth session keeps the claim, because callMain's main session still has to
				// run under it.
				if(dcResourceDetails.contains(resourceId) && !checkAuth) {
					dcResourceDetails.remove(Long.valueOf(resourceId));
				}
			}

			if(!cliCommandsResult.containsKey("ErrorMsg")) {
				Set<String> keys = (Set<String>) cliCommandsResult.keySet();	
				for (String command : keys) {
					try	{
						// Node describe lines feed nodeResponseDetails, deployment describe lines
						// feed getReplicasetDetails, an action's describe goes to
						// describeActionResponse under the child id, other action outputs go to
						// actionCommandResponse, and everything else is joined into one string in
						// commandResponse.
						if(command.equalsIgnoreCase("echo OS_NODED_CMD_OP_ST;oc describe nodes;echo OS_NODED_CMD_OP_END") && !manageAction) {
							nodeResponse = ((Vector<String>) cliCommandsResult.get(command));
						}
						else if(command.equalsIgnoreCase("echo OS_DEPD_CMD_OP_ST;oc describe deployment --all-namespaces | grep -E 'Name:|NewReplicaSet:';echo OS_DEPD_CMD_OP_END")) {
							replicaSetResponse = ((Vector<String>) cliCommandsResult.get(command));
						}
						else if (command.contains("describe") && manageAction) {
							describeActionResponse.put(childActionResourceId, ((Vector<String>) cliCommandsResult.get(command)));
						}
						else if(manageAction) {
							actionCommandResponse.put(command, KubernetesMonitorUtil.cmdOutputInString((List<String>) cliCommandsResult.get(command)));
						}
						else {
							commandResponse.put(command, KubernetesMonitorUtil.cmdOutputInString((List<String>) cliCommandsResult.get(command)));
						}
					} 
					catch (Exception ex) {					
						ex.printStackTrace();					
					}
				}
			} 
			else if (cliCommandsResult.containsKey("ErrorMsg") && manageAction) {
				// Session errors go under ErrorMsg in whichever map the caller reads.
				actionCommandResponse.put("ErrorMsg", cliCommandsResult.get("ErrorMsg").toString());
			}
			else if (cliCommandsResult.containsKey("ErrorMsg")) {
				commandResponse.put("ErrorMsg", cliCommandsResult.get("ErrorMsg").toString());
			}
		} 
		catch (Exception e) {
			// Releases the claim on failure as well, except in the auth session.
			synchronized(dcResourceDetails) {
				if(dcResourceDetails.contains(resourceId) && !checkAuth) {
					dcResourceDetails.remove(Long.valueOf(resourceId));
				}
			}
			AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in CLI Response :: "+e.getMessage());
			e.printStackTrace();
		}

		// Returns the commandResponse field even for action sessions; performAction reads
		// actionCommandResponse instead.
		return commandResponse;
	}

	/**
	 * Builds ocActionCommand from the action, the type and the resource's display name, adding the
	 * namespace from configuration for namespaced types; it returns that display name mapped to
	 * the resource id.
	 */
	private HashMap<String, Long> setActionCommands(long resourceId, String action, String resourceType) {
		String instanceName, namespace;
		// Types other than the four listed leave the attribute id at 0.
		int actionAttributeId = 0;
		HashMap<String, Long> actionDetails = new HashMap<String, Long>();

		if("Deployment".equalsIgnoreCase(resourceType)) {
			actionAttributeId = DEPLOYMENT_NAMESPACE_ATTRIBUTE_ID;
		} 
		else if("Job".equalsIgnoreCase(resourceType)) {
			actionAttributeId = JOB_NAMESPACE_ATTRIBUTE_ID;
		} 
		else if("ReplicationController".equalsIgnoreCase(resourceType)) {
			actionAttributeId = RC_NAMESPACE_ATTRIBUTE_ID;
		} 
		else if("ReplicaSet".equalsIgnoreCase(resourceType)) {
			actionAttributeId = RS_NAMESPACE_ATTRIBUTE_ID;
		} 

		try {
			instanceName = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceId));
			actionDetails.put(instanceName, resourceId);
			// Each part is shell quoted, so a name with spaces becomes one quoted word.
			ocActionCommand = "oc "+ shellQuote(action)+" "+shellQuote(resourceType) +" "+ shellQuote(String.valueOf(instanceName));

			// Nodes are cluster-scoped, so they take no -n option.
			if(!resourceType.equalsIgnoreCase("Node")) {
				namespace = DBUtil.getConfigurationDetails(String.valueOf(resourceId),String.valueOf(actionAttributeId));
				ocActionCommand = ocActionCommand+" -n "+shellQuote(String.valueOf(namespace));
			}	
		} catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceId+" Exception in setActionCommands :: "+e.getMessage());
			e.printStackTrace();
		}

		return actionDetails;
	}

	/**
	 * Resolves the parent monitor, claims it without waiting, and loads its arguments to build CLI
	 * properties and a login command; returns false when the parent is already busy.
	 */
	private Boolean setActionSessions(long resourceID) {
		try {
			String parentId  = " ";
			parentId = DBUtil.getParentID((int)resourceID, "OpenShift");

			// Both fields become the parent id, so cliCommand releases the parent's claim and
			// performAction can report the parent.
			resourceId = actionResourceId = Long.parseLong(parentId);	
			synchronized(dcResourceDetails) {
				// a data collection or another action is already running for this monitor
				if(dcResourceDetails.contains(actionResourceId)) {
					return false;
				}
				// Set inside the lock just before the claim, so this session's describe output is
				// stored under this child.
				childActionResourceId = resourceID;
				dcResourceDetails.add(Long.valueOf(actionResourceId));
			}

			Properties props = NewMonitorUtil.getArgsasProps("OpenShift", parentId);
			hostName = props.getProperty("HostName");
			ocUserName = props.getProperty("OSUsername");
			ocPassword = props.getProperty("OSPassword");

			// A null username is left unquoted, while shellQuote is applied to the password in any
			// case and throws if it is null, which the catch logs.
			if(ocUserName != null) {
				ocUserName = shellQuote(ocUserName);
			}
			ocPassword = shellQuote(ocPassword);
			cliProps = KubernetesMonitorUtil.setCLIProperty(props);
			// Action sessions log in without echo markers.
			loginCommand = "oc login -u " + ocUserName + " -p " + ocPassword;
		} catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:"+resourceID+" Exception in setActionSessions :: "+e.getMessage());
			e.printStackTrace();
		}
		// Any exception is logged, and the method still returns true.
		return true;
	}

	/**
	 * Runs one oc action for a child resource and returns one result map per display name, holding
	 * Result, Message, DisplayName, ResourceID and ErrorMsg.
	 */
	public HashMap<String, HashMap<String, String>> performAction(long resourceId, String action, String resourceType) {
		HashMap<String, HashMap<String, String>> actionResponse = new HashMap<String, HashMap<String, String>>();
		HashMap<String, String> instanceResponse = null;
		String displayName, response, command;
		
		try	{
			// A new map per action, since cliCommand writes action outputs into this field.
			actionCommandResponse = new HashMap<String, String>();

			if(setActionSessions(resourceId)) {
				HashMap<String, Long> actionDetails = setActionCommands(resourceId, action, resourceType);				
				// Runs login, the action and logout, then releases the parent's claim.
				cliCommand(false, true, false);

				if(!actionCommandResponse.containsKey("ErrorMsg")) {		
					if(action.equalsIgnoreCase("delete")) {
						for (Map.Entry<String,String> m : actionCommandResponse.entrySet()){
							instanceResponse = new HashMap<String, String>();
							command = m.getKey();
							// Only the action command's own output is judged; login and logout
							// outputs are skipped.
							if(!command.equals(ocActionCommand)) {
								continue;
							}
							response = m.getValue();
							String[] instanceName = command.split(" ");
							// The fourth word of the command is the name, e.g. web in oc delete
							// Deployment web -n shop.
							displayName = instanceName[3];

							// Delete succeeds only when the output contains deleted and the name,
							// e.g. deployment.apps "web" deleted.
							if(response.contains("deleted") && response.contains(displayName)) {
								instanceResponse.put("Result", ACTION_SUCCESS_MSG);
								instanceResponse.put("Message", response);
							}	
							else {
								instanceResponse.put("Result", ACTION_FAIL_MSG);
								instanceResponse.put("Message", response);
							}	

							instanceResponse.put("DisplayName", displayName);
							instanceResponse.put("ResourceID", actionDetails.get(displayName).toString());		
							instanceResponse.put("ErrorMsg", "false");	
							actionResponse.put(displayName, instanceResponse);
						}
					}
					else if(action.equalsIgnoreCase("describe")) {	
						// Describe is reported as successful; its text is read later through
						// getDescribeInstanceResponse.
						for (Map.Entry<String,Long> m : actionDetails.entrySet()) {
							instanceResponse = new HashMap<String, String>();
							String instanceName = m.getKey();	
							long resId = m.getValue();
							instanceResponse.put("DisplayName", instanceName);
							instanceResponse.put("ResourceID", String.valueOf(resId));
							instanceResponse.put("Result", ACTION_SUCCESS_MSG);
							instanceResponse.put("Message", "Successful");
							instanceResponse.put("ErrorMsg", "false");	
							actionResponse.put(instanceName, instanceResponse);
						}					
					}
					else {
						// Any other action is reported as a failure.
						for (Map.Entry<String,Long> m : actionDetails.entrySet()) {
							instanceResponse = new HashMap<String, String>();
							String instanceName = m.getKey();	
							long resId = m.getValue();
							instanceResponse.put("DisplayName", instanceName);
							instanceResponse.put("ResourceID", String.valueOf(resId));
							instanceResponse.put("Result", ACTION_FAIL_MSG);
							instanceResponse.put("Message", actionCommandResponse.get("ErrorMsg"));
							instanceResponse.put("ErrorMsg", "true");	
							actionResponse.put(instanceName, instanceResponse);
						}
					}
				} 
				else {				
					// A session error marks each entry failed with the error text.
					for (Map.Entry<String,Long> m : actionDetails.entrySet()) {
						instanceResponse = new HashMap<String, String>();
						String instanceName = m.getKey();	
						long resId = m.getValue();
						instanceResponse.put("DisplayName", instanceName);
						instanceResponse.put("ResourceID", String.valueOf(resId));
						instanceResponse.put("Result", ACTION_FAIL_MSG);
						instanceResponse.put("Message", actionCommandResponse.get("ErrorMsg"));
						instanceResponse.put("ErrorMsg", "true");	
						actionResponse.put(instanceName, instanceResponse);
					}
				}
			} 
			else {
				// The parent is busy: one failure entry for the parent names the action, the
				// resource type and the parent.
				displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(actionResourceId));
				instanceResponse = new HashMap<String, String>();
				instanceResponse.put("DisplayName", displayName);
				instanceResponse.put("ResourceID", String.valueOf(actionResourceId));
				instanceResponse.put("Result", ACTION_FAIL_MSG);
				String errorMessage = FormatUtil.getString("am.webclient.OpenShift.actions.terminated.text",new String[]{action, resourceType, displayName});
				instanceResponse.put("Message", errorMessage);
				instanceResponse.put("ErrorMsg", "true");	
				actionResponse.put(displayName, instanceResponse);
			}		
		} 
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Exception in performAction :: " + e.getMessage());
			e.printStackTrace();
		}	
		return actionResponse;
	}

	// waits while another collection or action for this monitor is running, then marks it busy
	private void checkResourceIdAction() {
		try {
			// Retries until the id is free; threadSleep either sees it freed or removes it after
			// the wait limit, and the loop then tries to claim again.
			while(true) {
				synchronized(dcResourceDetails) {
					if(!dcResourceDetails.contains(resourceId)) {
						dcResourceDetails.add(Long.valueOf(resourceId));
						return;
					}
				}
				threadSleep();
			}
		} 
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Exception in checkResourceIdAction :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Polls every 5 seconds while the monitor is marked busy, for at most twice the collection
	 * timeout. With a timeout of 60, maxSleepSec is 120, so the 25th sleep brings sleepSec to 125,
	 * drops the mark and returns. The caller then claims the monitor unless another session took it first.
	 */
	private void threadSleep() {
		try {
			int sleepSec = 0;
			// A timeout of 0 gives a limit of 0, so the mark is removed after the first 5-second
			// sleep.
			int maxSleepSec = dcTimeout * 2;
			boolean busy;
			do {
				AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Making this Thread to Sleep for 5 Seconds total sleep seconds :: " + sleepSec);
				// An interrupt lands in the catch, which logs it and returns to the caller's loop
				// for another try.
				Thread.sleep(5000L);
				sleepSec += 5;
				synchronized(dcResourceDetails) {
					if(sleepSec > maxSleepSec) {
						dcResourceDetails.remove(Long.valueOf(resourceId));
						return;
					}
					busy = dcResourceDetails.contains(resourceId);
				}
			} while(busy);
		} 
		catch (Exception e) {
			AMLog.debug("OpenShift :: ResourceID:" + resourceId + " Exception in threadSleep :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the describe lines stored for a child resource by an earlier describe action, or an
	 * empty vector when there are none.
	 */
	public static Vector<String> getDescribeInstanceResponse(long resourceId) {
		if(describeActionResponse.containsKey(resourceId)) {
			return describeActionResponse.get(resourceId);
		}
		return new Vector<String>();
	}

	/**
	 * Words made only of letters, digits and _./:=@%+,- are returned as they are; anything else is
	 * wrapped in single quotes with each inner quote written as '\'', e.g. it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String value) {
		if(value.matches("[A-Za-z0-9_./:=@%+,-]+")) {
			return value;
		}
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Decides whether a namespace is reported: without a filter all are, with include only listed
	 * names, with exclude all but listed names, and with a filter but no list none; names are
	 * compared exactly, the list lowercased and the namespace as the listing gives it.
	 */
	private boolean isProjectMonitoringEnabled(String projectName) {
		boolean toReturn = false;

		if(!filterEnabled) {
			toReturn = true;
		} 
		else if(isInclude && (selectedProject != null) && selectedProject.contains(projectName)) {
			toReturn = true;
		} 
		else if (!isInclude && (selectedProject != null) && !selectedProject.contains(projectName)) {
			toReturn = true;
		}

		return toReturn;
	}

	/**
	 * Collects project names from the project listing output; returns null when that output is
	 * missing, and an empty or partial list when parsing fails.
	 */
	private ArrayList<String> getProjectName(HashMap<String, String> response) {
		ArrayList<String> toReturn = null;
		if(response.containsKey("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END")) {
			try	{
				toReturn = new ArrayList<String>();
				JSONObject jsonObj = new JSONObject(response.get("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END"));			
				JSONArray ja_items = jsonObj.getJSONArray("items");					

				for(int i = 0; i < ja_items.length(); i++) {					
					JSONObject jo_items = ja_items.getJSONObject(i);

					try	{
						JSONObject jo_metadata = jo_items.getJSONObject("metadata");
						String projectName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");	
						toReturn.add(projectName);
					} 
					catch (Exception ex) {
						AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in getting Project Name :: "+ex.getMessage()+" :: Row Number: "+i+"  Project Response for that row: "+jo_items.toString());
						ex.printStackTrace();					
					}					
				}
			} 
			catch(Exception e) {
				AMLog.debug("OpenShift :: ResourceID:"+this.resourceId+" :: HostName:"+hostName+" :: Exception in getting Project Name :: "+response.get("echo OS_PROJECT_CMD_OP_ST;oc get project -o json;echo OS_PROJECT_CMD_OP_END").toString());
				e.printStackTrace();
			}
		}

		return toReturn;
	}
}
