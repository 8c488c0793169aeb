/*
 * Collects a snapshot of a Kubernetes cluster by running kubectl commands through a CLI session
 * and turns the results into one text report made of key=value lines and tab-and-pipe tables.
 * discover and callMain both go through CheckAuthentication, which reads the host, namespace
 * filter and connection properties, runs a short two-command probe and classifies any failure.
 * callMain then runs the full command set through collectData, which parses the JSON replies into
 * dcCommandResponse. It calls the append methods in a fixed order, because later tables read
 * counters and maps that earlier ones fill. The counts gathered along the way are written last as
 * scalar values.
 */
package com.calvodex.appmanager.vservers.kubernetes;

import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.vservers.util.KubernetesMonitorUtil;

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
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves both the discovery entry point (discover) and the collection entry point (callMain).
 * Working state sits in instance fields rather than being passed between methods.
 * CheckAuthentication sets hostName, the filter fields and cliProps. collectData fills
 * dcCommandResponse. The append methods then read and fill the counter maps.
 */
public class KubernetesDataCollector implements CustomDCInf, DiscoveryInterface {
    /**
     * Parsed from the resourceid property in callMain. It appears in log lines, forms part of the
     * node resource name built in appendNodeConditions, and in validateCheckAuthCommandResponse
     * lets a monitor with missing namespaces still pass when it is above 0.
     */
    private Long resourceId;
    /**
     * Set from the HostName property in CheckAuthentication, so it is filled before callMain logs
     * it. It is also substituted into the unknown-host message.
     */
    private String hostName;
    /**
     * filterEnabled and isInclude come from the filterEnabled and filterCondition properties.
     * isEventLogEnabled decides whether the events command runs. nodeRowWarning and
     * nodeRowCritical carry the outcome of checkNodeConitions for the node being processed and are
     * reset for each ready node.
     */
    private Boolean isInclude, filterEnabled, isEventLogEnabled, nodeRowWarning, nodeRowCritical;
    /**
     * Report under construction; callMain creates a new builder at the start of each run and
     * returns its text.
     */
    private StringBuilder kubernetesData;
    /**
     * Namespace names from the NamespaceName property, lowercased and split. It is set only when
     * filtering is on, and isNamespaceMonitoringEnabled matches names against it exactly.
     */
    private ArrayList<String> selectedNamespace;
    /**
     * Connection settings built by KubernetesMonitorUtil.setCLIProperty in CheckAuthentication.
     * collectData adds MONITORTYPE to them and hands them to the CLI runner.
     */
    private Properties cliProps = new Properties();
    /**
     * Full command list for a collection run. Each entry is a shell line that echoes a start
     * marker, runs kubectl, then echoes an end marker. The exact string is also the key under
     * which the raw result and the parsed JSON are stored and looked up, so an edit here must
     * match every lookup string below.
     */
    private static ArrayList<String> kubectlCommands = new ArrayList<>();
    /**
     * Maps a substring of a pod name to the app label a default pod must carry. The value "-" is
     * the placeholder podsApp keeps when a pod has neither an app nor a k8s-app label.
     */
    private static HashMap<String, String> defaultPods;
    /**
     * ksPodsCount and nksPodsCount count pods per node name, for kube-system and for all other
     * namespaces; appendPodsDetails fills them and appendNodeDetails reads them. scalarAttributes
     * collects the single-value metrics from the tables and is written out last by
     * appendScalarAttributeDetails.
     */
    private HashMap<String, Integer> ksPodsCount = new HashMap<>(), nksPodsCount = new HashMap<>(), scalarAttributes = new HashMap<>();
    /**
     * Parsed JSON reply per command string. collectData fills it, and only for commands whose text
     * contains -o json.
     */
    private HashMap<String, JSONObject> dcCommandResponse = new HashMap<>();
    /**
     * Percentages per pod name parsed from kubectl describe nodes, in the order CPU request, CPU
     * limit, memory request, memory limit. They are appended to pod rows by
     * appendPodsResourceUsageDetails.
     */
    private HashMap<String, ArrayList<Integer>> podsResourceUsage = new HashMap<>();
    /**
     * Percentages per node name from the allocated resources part of kubectl describe nodes, in
     * the same four-value order as the pod map. They are read by appendNodeResourceUsageDetails.
     */
    private HashMap<String, ArrayList<Integer>> nodeResourceUsage = new HashMap<>();
    /**
     * For each namespace, a map from pod phase text, plus a TotalPodsCount entry, to a count.
     * appendPodsDetails writes it and appendNamespaceDetails reads it, so pods must be processed
     * first.
     */
    private HashMap<String, HashMap<String, Integer>> namespacePodSplitup = new HashMap<>();

    static {
        kubectlCommands.add("echo KUBE_VERSION_CMD_OP_ST;kubectl version -o json;echo KUBE_VERSION_CMD_OP_END");
        kubectlCommands.add("echo KUBE_NAMESPACE_CMD_OP_ST;kubectl get namespaces -o json;echo KUBE_NAMESPACE_CMD_OP_END");
        // componentstatuses and persistentvolumes are cluster-wide. The --all-namespaces flag is
        // passed along for them, but their tables apply no namespace filter.
        kubectlCommands.add("echo KUBE_COMPONENT_CMD_OP_ST;kubectl get componentstatuses -o json --all-namespaces;echo KUBE_COMPONENT_CMD_OP_END");
        kubectlCommands.add("echo KUBE_NODE_CMD_OP_ST;kubectl get nodes -o json;echo KUBE_NODE_CMD_OP_END");
        kubectlCommands.add("echo KUBE_PODS_CMD_OP_ST;kubectl get pods -o json --all-namespaces;echo KUBE_PODS_CMD_OP_END");
        kubectlCommands.add("echo KUBE_SERVICE_CMD_OP_ST;kubectl get services -o json --all-namespaces;echo KUBE_SERVICE_CMD_OP_END");
        kubectlCommands.add("echo KUBE_DEPLOYMENT_CMD_OP_ST;kubectl get deployments -o json --all-namespaces;echo KUBE_DEPLOYMENT_CMD_OP_END");
        kubectlCommands.add("echo KUBE_DAEMONSET_CMD_OP_ST;kubectl get daemonset -o json --all-namespaces;echo KUBE_DAEMONSET_CMD_OP_END");
        kubectlCommands.add("echo KUBE_STATEFULSET_CMD_OP_ST;kubectl get statefulset -o json --all-namespaces;echo KUBE_STATEFULSET_CMD_OP_END");
        kubectlCommands.add("echo KUBE_INGRESS_CMD_OP_ST;kubectl get ingress -o json --all-namespaces;echo KUBE_INGRESS_CMD_OP_END");
        kubectlCommands.add("echo KUBE_JOBS_CMD_OP_ST;kubectl get jobs -o json --all-namespaces;echo KUBE_JOBS_CMD_OP_END");
        kubectlCommands.add("echo KUBE_RS_CMD_OP_ST;kubectl get replicaset -o json --all-namespaces;echo KUBE_RS_CMD_OP_END");
        kubectlCommands.add("echo KUBE_RCS_CMD_OP_ST;kubectl get replicationcontroller -o json --all-namespaces;echo KUBE_RCS_CMD_OP_END");
        kubectlCommands.add("echo KUBE_PV_CMD_OP_ST;kubectl get persistentvolumes -o json --all-namespaces;echo KUBE_PV_CMD_OP_END");
        kubectlCommands.add("echo KUBE_PVC_CMD_OP_ST;kubectl get persistentvolumeclaims -o json --all-namespaces;echo KUBE_PVC_CMD_OP_END");
        // The events command stays in this list, but collectData removes it unless the EventLog
        // property is true.
        kubectlCommands.add("echo KUBE_EVENT_CMD_OP_ST;kubectl get events -o json --all-namespaces;echo KUBE_EVENT_CMD_OP_END");
        // describe nodes and cluster-info print plain text, not JSON. collectData leaves them
        // unparsed, and parseResourceUsageDetails and appendClusterInfoDetails read their raw
        // lines from the result Hashtable.
        kubectlCommands.add("echo KUBE_DESCRIBE_CMD_OP_ST;kubectl describe nodes;echo KUBE_DESCRIBE_CMD_OP_END");
        kubectlCommands.add("echo KUBE_CLUSTER_INFO_CMD_OP_ST;kubectl cluster-info;echo KUBE_CLUSTER_INFO_CMD_OP_END");

        defaultPods = new HashMap<>();
        // Entries whose value is "-" match only pods that have no app or k8s-app label. For
        // example, a pod named etcd-node1 without such labels keeps podsApp "-" and is marked
        // Default.
        defaultPods.put("etcd", "-");
        defaultPods.put("coredns", "kube-dns");
        defaultPods.put("kube-scheduler", "-");
        defaultPods.put("kube-apiserver", "-");
        defaultPods.put("kube-controller", "-");
        defaultPods.put("storage-provisioner", "-");
        defaultPods.put("kube-proxy", "kube-proxy");
        defaultPods.put("kube-flannel-ds", "flannel");
        defaultPods.put("kubernetes-dashboard", "kubernetes-dashboard");
        defaultPods.put("dashboard-metrics-scraper", "dashboard-metrics-scraper");
    }

    /**
     * Runs one full collection. CheckAuthentication is called on each run, not only at discovery,
     * because it sets hostName, the namespace filter and cliProps, which collectData relies on. It
     * also times the probe whose duration becomes script_responsetime. On a failed check the
     * report holds only error keys. Otherwise appendPodsDetails must come before the namespace,
     * node and container tables, and appendScalarAttributeDetails must stay last, since it writes
     * counters the others stored.
     */
    @Override
    public String callMain(final Properties props) {
        Instant startTime = Instant.now();
        kubernetesData = new StringBuilder();
        // Long.parseLong throws for a missing or non-numeric resourceid. Nothing here catches it,
        // so the run ends before any report is built.
        resourceId = Long.parseLong(props.getProperty("resourceid"));

        final Properties authProps = this.CheckAuthentication(props);
        // Only an explicit "failed" takes this path. CheckAuthentication starts with "failed" and
        // keeps it after an exception or a failed validation, so those cases also end here.
        if(SecurityUtil.isValid(authProps.getProperty("authentication")) && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
            final String availmess = authProps.getProperty("error");
            // The error report repeats the same message under the script and custom_dc keys and
            // sets script_health to 1. script_availability is whatever CheckAuthentication
            // computed.
            kubernetesData.append("script_availability").append("=").append(authProps.getProperty("script_availability"))
                    .append("\n");
            kubernetesData.append("script_message").append("=").append(availmess).append("\n");
            kubernetesData.append("script_code").append("=").append("error").append("\n");
            kubernetesData.append("custom_dc_error_message").append("=").append(availmess).append("\n");
            kubernetesData.append("custom_dc_error_code").append("=").append("error").append("\n");
            kubernetesData.append("script_health").append("=").append(1).append("\n");
            kubernetesData.append("script_health_message").append("=").append(availmess).append("\n");
            return kubernetesData.toString();
        } else {
            // Default status text for a successful run; it is written as script_message at the end
            // of the report.
            String availmess = FormatUtil.getString("am.webclient.kubernetes.cluster.running");
            if (SecurityUtil.isValid(authProps.getProperty("error")) && FormatUtil.getString(
                    "am.vm.discovery.errormsg.authpassed").equalsIgnoreCase("error")) {
                kubernetesData.append("script_code").append("=").append("error").append("\n");
                kubernetesData.append("custom_dc_error_message").append("=").append(authProps.getProperty("error")).append("\n");
                kubernetesData.append("custom_dc_error_code").append("=").append("error").append("\n");
            }
            // Read here because only the full collection decides whether to run the events
            // command. A missing property means false.
            isEventLogEnabled = Boolean.parseBoolean(props.getProperty("EventLog", "false"));
            AMLog.logContainerDC("KubernetesDataCollector :: callMain() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Started");
            // The raw result is kept because parseResourceUsageDetails and
            // appendClusterInfoDetails read plain-text output from it. collectData also fills
            // dcCommandResponse with parsed JSON for the other tables.
            final Hashtable<?, ?> cliCommandsResult = collectData();

            // Must run before appendPodsDetails and appendNodeDetails, which read the per-pod and
            // per-node percentages it stores.
            parseResourceUsageDetails(cliCommandsResult);
            // appendPodsDetails fills this with each pod's containerStatuses array, keyed by pod
            // name. appendContainerDetails then reads it.
            HashMap<String, JSONArray> containerResponse = new HashMap<String, JSONArray>();

            appendClusterDetails();
            appendClusterInfoDetails(cliCommandsResult);
            appendComponentDetails();
            // Pods come before namespaces and nodes because this pass fills namespacePodSplitup
            // and the per-node pod counts those tables print.
            appendPodsDetails(containerResponse);
            appendContainerDetails(containerResponse);
            appendNamespaceDetails();
            // Node rows also add each node's first and third usage percentages into
            // scalarAttributes. appendScalarAttributeDetails later divides those sums by the node
            // count.
            appendNodeDetails();
            appendServicesDetails();
            appendDeploymentDetails();
            appendDaemonsetDetails();
            appendStatefulsetDetails();
            appendIngressDetails();
            appendJobDetails();
            appendRCDetails();
            appendRSDetails();
            appendPVDetails();
            appendPVCDetails();
            appendEventDetails();
            // Last table step: it writes every counter the earlier steps stored, plus the two
            // cluster averages derived from them.
            appendScalarAttributeDetails();

            // Response time and availability come from the probe that CheckAuthentication timed,
            // not from the full collection above.
            kubernetesData.append("script_responsetime").append("=").append(authProps.getProperty("script_responsetime")).append("\n");
            kubernetesData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
            kubernetesData.append("script_message").append("=").append(availmess).append("\n");

            Instant endTime = Instant.now();
            Duration timeElapsed = Duration.between(startTime, endTime);
            AMLog.logContainerDC("KubernetesDataCollector :: callMain() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Completed" + " :: " + timeElapsed.toMillis() + "ms");

            return kubernetesData.toString();
        }
    }


    /**
     * Discovery runs only the authentication check and returns its Properties, with
     * authentication, error, script_availability and script_responsetime keys, or only the first
     * two when monitor-addition validation fails.
     */
    @Override
    public Properties discover(Properties props) {
        Properties toreturn = CheckAuthentication(props);
        return toreturn;
    }

    /**
     * Validates the input when the monitor is new, records the filter settings and connection
     * properties, runs the probe and turns its result into Properties. authentication starts as
     * "failed" and availability as 1. Only the branches below change them, and an exception keeps
     * whatever values were reached before it.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        String authentication = "failed";
        Properties authresult = new Properties();
        long dcEndTime;
        String availmess = FormatUtil.getString("eum.dc.errorcode.7006");
        Integer availability = Integer.parseInt("1");

        try {
            hostName = props.getProperty("HostName");
            // A missing resourceid means the monitor is being added, so the filter properties are
            // checked first. A monitor that already has an id skips this check.
            if(props.getProperty("resourceid") == null) {
                final Properties validationResult = validateMonitorAddition(props);
                // The default is true, so a result without the key counts as a failed validation.
                final Boolean isMonitorAdditionFailed = Boolean.parseBoolean(validationResult.getProperty("isMonitorAdditionFailed", "true"));
                if(isMonitorAdditionFailed) {
                    availmess = validationResult.getProperty("ErrorMessage");
                    authresult.setProperty("authentication", authentication);
                    authresult.setProperty("error", availmess);

                    AMLog.logContainerDC("KubernetesDataCollector :: CheckAuthentication() :: HostName: " + hostName + " :: Monitor Addition Failed due to error message: " + availmess);
                    return authresult;
                }
            }
            // Boolean.parseBoolean gives false for a missing value or any text other than true (in
            // any case), so filtering is off by default.
            filterEnabled = Boolean.parseBoolean(props.getProperty("filterEnabled"));
            if(filterEnabled) {
                // Any condition other than include, in any case, is treated as exclude here. New
                // monitors were already limited to include or exclude by validateMonitorAddition.
                isInclude = "include".equalsIgnoreCase(props.getProperty("filterCondition"));
                // The namespace list is lowercased and split on commas. Spaces around entries are
                // dropped, for example "a, b" gives ["a", "b"].
                selectedNamespace = new ArrayList<>(Arrays.asList(props.getProperty("NamespaceName").toLowerCase().trim().split("\\s*,\\s*")));
            }

            // Must be set before collectData, which initialises the CLI runner from these
            // properties.
            cliProps = KubernetesMonitorUtil.setCLIProperty(props);
            final long dcStartTime = System.currentTimeMillis();

            // Probe mode runs only plain kubectl get nodes and the namespace JSON command. That
            // keeps the timed step short compared with the full command set.
            final Hashtable<?, ?> cliCommandsResult = this.collectData(true);
            dcEndTime = System.currentTimeMillis();
            // Elapsed probe time in milliseconds, stored as text.
            authresult.setProperty("script_responsetime", String.valueOf(dcEndTime - dcStartTime));

            // The probe key being present means the runner returned output for that command, which
            // validateCheckAuthCommandResponse then judges. Availability becomes 0 on this path
            // whether or not the output passes.
            if (SecurityUtil.isValid(cliCommandsResult) && cliCommandsResult.containsKey("echo KUBE_CHECK_AUTH_CMD_OP_ST;kubectl get nodes;echo KUBE_CHECK_AUTH_CMD_OP_END")) {
                availability = Integer.parseInt("0");

                final Properties validationResult = validateCheckAuthCommandResponse(cliCommandsResult);
                authentication = validationResult.getProperty("authentication", "failed");
                availmess = validationResult.getProperty("error");
            } else {
                // Without the probe key, the runner's ErrorMsg text is read. Known fragments are
                // mapped to localized messages, and any other text is kept as it is.
                availmess = cliCommandsResult.get("ErrorMsg").toString();
                // Login and key errors set availability to 0, the same value a reachable host
                // gets. Unknown host, timeout and unrecognised errors leave it at 1.
                if (availmess.contains("Login Parameter incorrect") || availmess.contains("Exception in login") || availmess.contains("Assertion failed")  || availmess.contains("problem creating RSA private key") || availmess.contains("A suitable key format could not be found!")) {
                    availability = Integer.parseInt("0");
                    // Passphrase and key-parsing failures get the invalid passphrase message; the
                    // remaining login failures get the generic login-failed message.
                    if (availmess.contains("Assertion failed") || availmess.contains("problem creating RSA private key")) {
                        availmess = FormatUtil.getString("am.webclient.discovery.host.invalid.passphrase.text");
                    } else {
                        availmess = FormatUtil.getString("am.webclient.ssh.login.failed");
                    }
                } else if (availmess.contains("UnknownHostException")) {
                    // The host name from the HostName property is substituted into the
                    // unknown-host message.
                    availmess = FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{hostName});
                } else if (availmess.contains("Connection timed out")) {
                    availmess = FormatUtil.getString("am.webclient.addmonitor.iis.timedout.txt");
                }
            }

            if ("passed".equalsIgnoreCase(authentication)) {
                AMLog.logContainerDC("KubernetesDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Connection Established.");
            } else {
                AMLog.logContainerDC("KubernetesDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Unable to connect to Perform Data Collection. Error Message: " + availmess);
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception while performing Check Authentication. Error Message: " + e.getMessage());
            e.printStackTrace();
        }

        // Written after the try block, so these three keys are present on every path except the
        // early return for failed monitor-addition validation, which sets only authentication and
        // error.
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        authresult.setProperty("script_availability", String.valueOf(availability));

        return authresult;
    }

    /**
     * Checks the filter settings of a new monitor. filterEnabled may be missing, true or false in
     * any case. When it is true, filterCondition must be include or exclude and NamespaceName must
     * be non-empty. Worked cases: filterEnabled "yes" fails with the namespace filter message.
     * "true" with filterCondition "only" fails with the filter type message. "TRUE" with "exclude"
     * and "kube-system" passes.
     */
    private Properties validateMonitorAddition(final Properties props) {
        Properties validationResult = new Properties();
        boolean isMonitorAdditionFailed = true;
        String errorMessage = FormatUtil.getString("eum.dc.errorcode.7006");

        try {
            final String filterEnabled = props.getProperty("filterEnabled");

            // A missing filterEnabled is accepted and treated like false, meaning no filtering.
            if(filterEnabled == null || "true".equalsIgnoreCase(filterEnabled) || "false".equalsIgnoreCase(filterEnabled)) {
                if("true".equalsIgnoreCase(filterEnabled)) {
                    final String filterCondition = props.getProperty("filterCondition");
                    if(filterCondition != null && ("include".equalsIgnoreCase(filterCondition) || "exclude".equalsIgnoreCase(filterCondition))) {
                        if(props.getProperty("NamespaceName") == null || "".equals(props.getProperty("NamespaceName"))) {
                            errorMessage = FormatUtil.getString("am.webclient.kubernetes.specific.namespace.empty.msg");
                        } else {
                            isMonitorAdditionFailed = false;
                        }
                    } else {
                        errorMessage = FormatUtil.getString("am.webclient.openshift.specific.project.filter.type.msg");
                    }
                } else {
                    // Reached when filterEnabled is missing or false; no further property is
                    // needed.
                    isMonitorAdditionFailed = false;
                }
            } else {
                errorMessage = FormatUtil.getString("am.webclient.kubernetes.specific.namespace.filter.msg");
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: validateMonitorAddition() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occured while validating whether monitor addition is allowed. Error Message: " + e.getMessage());
            e.printStackTrace();
            // The finally block still runs before this return completes. The returned Properties
            // therefore carry isMonitorAdditionFailed and ErrorMessage with the values reached so
            // far, normally a failure and the default message.
            return validationResult;
        } finally {
            validationResult.setProperty("isMonitorAdditionFailed", String.valueOf(isMonitorAdditionFailed));
            validationResult.setProperty("ErrorMessage", errorMessage);
        }

        return validationResult;
    }

    /**
     * Judges the probe output. Plain kubectl get nodes output passes when it contains the NAME,
     * STATUS and ROLES header words. With include filtering, each selected namespace must also
     * exist. Missing ones produce a message naming them, and the result still passes for a monitor
     * whose resourceId is above 0. Other output is mapped to a kubectl-not-found message, the raw
     * output itself, or a generic invalid-response message.
     */
    private Properties validateCheckAuthCommandResponse(final Hashtable<?, ?> cliCommandsResult) {
        String authentication = "failed";
        Properties validationResult = new Properties();
        String availmess = FormatUtil.getString("eum.dc.errorcode.7006");

        try {
            String defaultCmdResponse = KubernetesMonitorUtil.cmdOutputInString((List<String>) cliCommandsResult.get("echo KUBE_CHECK_AUTH_CMD_OP_ST;kubectl get nodes;echo KUBE_CHECK_AUTH_CMD_OP_END"));

            // These three words are taken as proof that the command listed nodes, which means
            // kubectl reached the cluster.
            if (defaultCmdResponse.contains("NAME") && defaultCmdResponse.contains("STATUS") && defaultCmdResponse.contains("ROLES")) {
                // Exclude filtering is not checked against the live namespace list; only include
                // lists must name existing namespaces.
                if(filterEnabled && isInclude) {
                    StringBuilder invalidNamespaceDetails = new StringBuilder();
                    final ArrayList<String> availableNamespaceList = getNameSpaceName((Hashtable<String, List<String>>) cliCommandsResult);
                    // When the list is not usable, for example the null that getNameSpaceName
                    // returns if the namespace command has no result, the whole selection is
                    // reported as invalid.
                    if(SecurityUtil.isValid(availableNamespaceList)) {
                        // Entries are trimmed again for this check.
                        for(final String namespaceNameValue: selectedNamespace) {
                            if(! availableNamespaceList.contains(namespaceNameValue.trim())) {
                                // Names are joined with ", ". Example: with selected [dev, qa,
                                // prod] and only dev available, the text is "qa, prod, ". The
                                // lines below trim it to "qa, prod," and cut at the last comma to
                                // give "qa, prod".
                                invalidNamespaceDetails.append(namespaceNameValue).append(", ");
                            }
                        }
                    } else {
                        invalidNamespaceDetails.append(selectedNamespace);
                    }
                    if(invalidNamespaceDetails.length() > 0) {
                        // trim removes the trailing space, so lastIndexOf finds the comma that
                        // follows the last name.
                        final String invalidNamespaceName = invalidNamespaceDetails.toString().trim();
                        availmess = FormatUtil.getString("am.webclient.kubernetes.specific.namespace.error", new String[]{invalidNamespaceName.substring(0, invalidNamespaceName.lastIndexOf(","))});
                        // With missing namespaces, authentication passes only for a monitor that
                        // already has an id. A new monitor fails with the message that lists them.
                        if(resourceId > 0) {
                            authentication = "passed";
                        }
                    } else {
                        authentication = "passed";
                        availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                    }
                } else {
                    authentication = "passed";
                    // Without include filtering, a node table is enough to pass.
                    availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                }
            } else if (defaultCmdResponse.contains("Command 'kubectl' not found") || defaultCmdResponse.contains("kubectl: command not found") || defaultCmdResponse.contains("kubectl: not found")) {
                // Three spellings of the shell's command-not-found message are recognised.
                availmess = FormatUtil.getString("am.webclient.kubernetes.kubectl.not.found");
            } else if (!defaultCmdResponse.contains("connect: connection refused") && !defaultCmdResponse.contains("couldn't get current server API group list") && !defaultCmdResponse.contains("did you specify the right host or port")) {
                availmess = defaultCmdResponse;
            } else {
                availmess = FormatUtil.getString("am.webclient.kubernetes.kubectl.invalid.response");
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: validateCheckAuthCommandResponse() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while validating Check Authentication command response. Error Message: " + e.getMessage());
            e.printStackTrace();
            // As in validateMonitorAddition, the finally block still fills authentication and
            // error before this return completes.
            return validationResult;
        } finally {
            validationResult.setProperty("authentication", authentication);
            validationResult.setProperty("error", availmess);
        }

        return validationResult;
    }

    /**
     * Extracts metadata.name from each item of the namespace command's JSON. It returns null when
     * that command has no result. It returns the list built so far when the reply itself cannot be
     * read, and it skips single items that fail to parse while keeping the rest.
     */
    private ArrayList<String> getNameSpaceName(final Hashtable<String, List<String>> response) {
        ArrayList<String> toReturn = null;
        try {
            if(response.containsKey("echo KUBE_NAMESPACE_CMD_OP_ST;kubectl get namespaces -o json;echo KUBE_NAMESPACE_CMD_OP_END")) {
                toReturn = new ArrayList<>();
                JSONObject nameSpaceResponse = KubernetesMonitorUtil.cmdOutputInJSON(response.get("echo KUBE_NAMESPACE_CMD_OP_ST;kubectl get namespaces -o json;echo KUBE_NAMESPACE_CMD_OP_END"));
                // A reply without an items array throws here. The outer catch then returns the
                // still-empty list.
                JSONArray ja_items = nameSpaceResponse.getJSONArray("items");

                for(int i=0; i<ja_items.length(); i++) {
                    try {
                        JSONObject jo_items = ja_items.getJSONObject(i);
                        String nameSpaceName = KubernetesMonitorUtil.JSONNullCheck(jo_items.getJSONObject("metadata"), "name");
                        toReturn.add(nameSpaceName);
                    } catch(Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: getNameSpaceName() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Namespace Details :: Row Number: "+i+" :: ErrorMessage: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch(final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: getNameSpaceName() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in collecting Namespace details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Applies the namespace filter used by every namespaced table. With filtering off, all
     * namespaces are accepted. Include accepts names in selectedNamespace, and exclude accepts
     * names not in it. The match is exact and case-sensitive against the lowercased list, so with
     * include [dev] a namespace named Dev is rejected. An exception yields false.
     */
    private boolean isNamespaceMonitoringEnabled(final String namespaceName) {
        boolean toReturn = false;
        try {
            if(! filterEnabled) {
                toReturn = true;
            } else if(isInclude && selectedNamespace != null && selectedNamespace.contains(namespaceName)) {
                toReturn = true;
            } else if(!isInclude && selectedNamespace != null && !selectedNamespace.contains(namespaceName)) {
                toReturn = true;
            }
        } catch(final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: isNamespaceMonitoringEnabled() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception while checking whetehr Namespace Monitoring is enabled. Error Message: "+e.getMessage());
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Writes each stored counter as key=value in HashMap order, which is unspecified, then appends
     * the cluster averages. The two _Internal sums are written by the loop as well.
     */
    private void appendScalarAttributeDetails() {
        try {
            for(Map.Entry<String, Integer> scalar: scalarAttributes.entrySet()) {
                try {
                    kubernetesData.append(scalar.getKey()).append("=").append(scalar.getValue()).append("\n");
                } catch(Exception ex) {
                    AMLog.logContainerDC("KubernetesDataCollector :: appendScalarAttributeDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Adding Individual Scalar Metrics. Error Message: "+ex.getMessage());
                    ex.printStackTrace();
                }
            }
            // ClusterCPUAlloc and ClusterMemoryAlloc are the percentages summed in
            // appendNodeResourceUsageDetails, divided by the number of nodes, including nodes with
            // no parsed usage. Example: three nodes with CPU values 40, 20 and no data give
            // (40+20)/3 = 20.0. With no nodes both lines are left out, so there is no division by
            // zero.
            Integer totalNodeCount = scalarAttributes.getOrDefault("TotalNodeCount", 0);
            if(totalNodeCount > 0) {
                kubernetesData.append("ClusterCPUAlloc").append("=").append((double) scalarAttributes.getOrDefault("ClusterCPUUsage_Internal", 0) /totalNodeCount).append("\n");
                kubernetesData.append("ClusterMemoryAlloc").append("=").append((double) scalarAttributes.getOrDefault("ClusterMemoryUsage_Internal", 0) /totalNodeCount).append("\n");
            }
        } catch(final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendScalarAttributeDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Adding Scalar Details. Error Message: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes the server version fields from the kubectl version JSON. Only serverVersion is read;
     * if the reply has no such block, nothing is written. A missing field throws and is logged,
     * and the lines appended before it stay in the report.
     */
    private void appendClusterDetails() {
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_VERSION_CMD_OP_ST;kubectl version -o json;echo KUBE_VERSION_CMD_OP_END")) {
                final JSONObject jsonObj = dcCommandResponse.get("echo KUBE_VERSION_CMD_OP_ST;kubectl version -o json;echo KUBE_VERSION_CMD_OP_END");
                if (jsonObj.has("serverVersion")) {
                    final JSONObject jo_version = jsonObj.getJSONObject("serverVersion");
                    kubernetesData.append("GitVersion").append("=").append(jo_version.getString("gitVersion")).append("\n");
                    kubernetesData.append("BuildDate").append("=").append(KubernetesMonitorUtil.dateFormat(jo_version.getString("buildDate"))).append("\n");
                    kubernetesData.append("Compiler").append("=").append(jo_version.getString("compiler")).append("\n");
                    kubernetesData.append("Platform").append("=").append(jo_version.getString("platform")).append("\n");
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendClusterDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in get collecting Cluster details. Error Message: "+e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Finds the control plane URL in the kubectl cluster-info text. The value stays N.D when the
     * command result is absent or no matching line holds a URL. The ControlPlane line is written
     * in every case.
     */
    private void appendClusterInfoDetails(final Hashtable<?, ?> cliCommandsResult) {
        String controlPlane = "N.D";
        try {
            if (SecurityUtil.isValid(cliCommandsResult) && cliCommandsResult.containsKey("echo KUBE_CLUSTER_INFO_CMD_OP_ST;kubectl cluster-info;echo KUBE_CLUSTER_INFO_CMD_OP_END")) {
                // The raw value is cast to Vector here, while other readers treat the same kind of
                // result as a List.
                Iterator<String> itr = ((Vector<String>) cliCommandsResult.get("echo KUBE_CLUSTER_INFO_CMD_OP_ST;kubectl cluster-info;echo KUBE_CLUSTER_INFO_CMD_OP_END")).iterator();
                while (itr.hasNext()) {
                    try {
                        String clusterResponse = itr.next();
                        // Strips ANSI colour codes (ESC [ ... m) so that the phrase checks and the
                        // URL pattern see plain text.
                        clusterResponse = clusterResponse.replaceAll("\u001B\\[.*?m", "");
                        // Either wording is accepted. The first such line that holds an http or
                        // https address sets the value, and break ends the scan.
                        if(clusterResponse.contains("Kubernetes control plane") || clusterResponse.contains("Kubernetes master")) {
                            Pattern pattern = Pattern.compile("(https?://\\S+)");
                            final Matcher matcher = pattern.matcher(clusterResponse);
                            if (matcher.find()) {
                                controlPlane = matcher.group(1);
                                break;
                            }
                        }
                    } catch (final Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendClusterInfoDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in get collecting Cluster Info details. Error Message: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendClusterInfoDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in get collecting Cluster Info details. Error Message: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("ControlPlane").append("=").append(controlPlane).append("\n");
    }

    /**
     * Writes one row per namespace that passes the filter, with pod counts by phase from
     * namespacePodSplitup, so appendPodsDetails must run first. TotalNamespaceCount counts every
     * namespace item, filtered or not, and stays 0 if the command result is absent.
     */
    private void appendNamespaceDetails() {
        Integer nameSpaceCount = 0;
        kubernetesData.append("<--table NamespaceDetails starts-->\n");
        kubernetesData.append("NamespaceName\t|NamespaceUuid\t|display name\t|NamespaceCreatedTime\t|NamespaceStatus\t|ResourceVersion\t|NamespaceTotalPodsCount\t|NamespaceRunningPodsCount\t|NamespaceSucceededPodsCount\t|NamespacePendingPodsCount\t|NamespaceFailedPodsCount\t|NamespaceUnknownPodsCount\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_NAMESPACE_CMD_OP_ST;kubectl get namespaces -o json;echo KUBE_NAMESPACE_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_NAMESPACE_CMD_OP_ST;kubectl get namespaces -o json;echo KUBE_NAMESPACE_CMD_OP_END").getJSONArray("items");
                nameSpaceCount = ja_items.length();
                for (int i = 0; i < nameSpaceCount; i++) {
                    try {
                        final JSONObject jo_items = ja_items.getJSONObject(i);
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final String namespaceName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");

                        if(isNamespaceMonitoringEnabled(namespaceName)) {
                            final StringBuilder namespaceDetails = new StringBuilder();
                            JSONObject jo_status = jo_items.getJSONObject("status");
                            // Any phase other than Active, in any case, is shown as InActive.
                            String status = "Active".equalsIgnoreCase(jo_status.getString("phase")) ? "Active" : "InActive";

                            namespaceDetails.append(namespaceName).append("\t|");
                            namespaceDetails.append(jo_metadata.getString("uid")).append("\t|");
                            // The name is written twice, once as NamespaceName and once in the
                            // display name column.
                            namespaceDetails.append(namespaceName).append("\t|");
                            namespaceDetails.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
                            namespaceDetails.append(status).append("\t|");
                            namespaceDetails.append(jo_metadata.getString("resourceVersion")).append("\t|");

                            // computeIfAbsent leaves an empty map for a namespace with no pods, so
                            // every count below prints 0. The keys are phase texts exactly as
                            // kubectl reported them, so only phases spelled Running, Succeeded,
                            // Pending, Failed and Unknown appear here.
                            HashMap<String, Integer> podsSummary = namespacePodSplitup.computeIfAbsent(namespaceName, k -> new HashMap<>());
                            namespaceDetails.append(podsSummary.getOrDefault("TotalPodsCount", 0)).append("\t|");
                            namespaceDetails.append(podsSummary.getOrDefault("Running", 0)).append("\t|");
                            namespaceDetails.append(podsSummary.getOrDefault("Succeeded", 0)).append("\t|");
                            namespaceDetails.append(podsSummary.getOrDefault("Pending", 0)).append("\t|");
                            namespaceDetails.append(podsSummary.getOrDefault("Failed", 0)).append("\t|");
                            namespaceDetails.append(podsSummary.getOrDefault("Unknown", 0)).append("\n");
                            kubernetesData.append(namespaceDetails);
                        }
                    } catch (final Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendNamespaceDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Namespaces Details :: Row Number: "+i+" :: Error Message: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendNamespaceDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in collecting Namespaces details. Error Message: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table NamespaceDetails ends-->\n");
        scalarAttributes.put("TotalNamespaceCount", nameSpaceCount);
    }

    /**
     * Writes one row per componentstatuses item, with no namespace filter. The first condition of
     * type Healthy decides the row. Status True gives Healthy with message "-". Any other status
     * gives Unhealthy with that condition's message. If no condition has type Healthy, both fields
     * stay "-".
     */
    private void appendComponentDetails() {
        kubernetesData.append("<--table ComponentDetails starts-->\n");
        kubernetesData.append("ComponentName\t|ComponentStatus\t|ComponentMessage\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_COMPONENT_CMD_OP_ST;kubectl get componentstatuses -o json --all-namespaces;echo KUBE_COMPONENT_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_COMPONENT_CMD_OP_ST;kubectl get componentstatuses -o json --all-namespaces;echo KUBE_COMPONENT_CMD_OP_END").getJSONArray("items");
                for (int i = 0; i < ja_items.length(); i++) {
                    try {
                        final JSONObject jo_items = ja_items.getJSONObject(i);
                        final StringBuilder componentDetails = new StringBuilder();
                        // The name is read with getString, so an item without metadata.name is
                        // logged and left out of the table.
                        componentDetails.append(jo_items.getJSONObject("metadata").getString("name")).append("\t|");
                        final JSONArray ja_Condition = jo_items.getJSONArray("conditions");
                        String status = "-";
                        String errroMessage = "-";
                        for (int j = 0; j < ja_Condition.length(); j++) {
                            try {
                                final JSONObject jo_condition = ja_Condition.getJSONObject(j);
                                if ("Healthy".equalsIgnoreCase(jo_condition.getString("type")) && "True".equalsIgnoreCase(jo_condition.getString("status"))) {
                                    status = jo_condition.getString("type");
                                    break;
                                }
                                // Reached only for a Healthy condition whose status is not True.
                                if ("Healthy".equalsIgnoreCase(jo_condition.getString("type"))) {
                                    status = "Unhealthy";
                                    errroMessage = KubernetesMonitorUtil.JSONNullCheck(jo_condition, "message");
                                    break;
                                }
                            } catch (final Exception exc) {
                                // A bad condition is logged, and the loop moves on to the next one
                                // while keeping the row.
                                AMLog.logContainerDC("KubernetesDataCollector :: appendComponentDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in collecting specific componentStatus error message Details :: Row Number: "+i+" :: Error Message: "+exc.getMessage());
                            }
                        }
                        componentDetails.append(status).append("\t|");
                        componentDetails.append(errroMessage).append("\n");
                        kubernetesData.append(componentDetails);
                    } catch (final Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendComponentDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific componentStatus Details :: Row Number: "+i+" :: Error Message: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendComponentDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Collecting componentStatus details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table ComponentDetails ends-->\n");
    }

    /**
     * Writes one row per node, with no namespace filter. Pod counts come from appendPodsDetails,
     * usage percentages from parseResourceUsageDetails, and the last two columns plus the newline
     * from appendNodeConditions. Master and worker counts, their total and the sum of allocatable
     * pod slots are stored in scalarAttributes after the table.
     */
    private void appendNodeDetails() {
        Integer masterNodeCount = 0, workerNodeCount = 0, allocatablePodsCount = 0;
        kubernetesData.append("<--table NodeDetails starts-->\n");
        kubernetesData.append("NodeName\t|NodeCreatedTime\t|NodeOSImage\t|NodeOS\t|NodeArchitecture\t|NodeKubeletVersion\t|NodeType\t|NodeHostname\t|NodeIPAddress\t|ImageCount\t|KSPodsCount\t|NKSPodsCount\t|NodesPodsCount\t|NodeCPU\t|NodeMaxPods\t|NodeMemory\t|NodeEphemeralStorage\t|NodeCPURequest\t|NodeCPULimit\t|NodeMemoryRequest\t|NodeMemoryLimit\t|custom_row_availability\t|NodeCondition\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_NODE_CMD_OP_ST;kubectl get nodes -o json;echo KUBE_NODE_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_NODE_CMD_OP_ST;kubectl get nodes -o json;echo KUBE_NODE_CMD_OP_END").getJSONArray("items");
                for (int i = 0; i < ja_items.length(); i++) {
                    try {
                        final JSONObject jo_items = ja_items.getJSONObject(i);
                        final JSONObject jo_status = jo_items.getJSONObject("status");
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final JSONObject jo_label = jo_metadata.getJSONObject("labels");
                        final JSONObject jo_nodeInfo = jo_status.getJSONObject("nodeInfo");
                        final JSONObject jo_allocatable = jo_status.getJSONObject("allocatable");
                        final String nodeName = jo_metadata.getString("name");

                        final StringBuilder nodeDetails = new StringBuilder();
                        nodeDetails.append(nodeName).append("\t|");
                        nodeDetails.append(KubernetesMonitorUtil.dateFormat(KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "creationTimestamp"))).append("\t|");
                        nodeDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_nodeInfo, "osImage")).append("\t|");
                        nodeDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_nodeInfo, "operatingSystem")).append("\t|");
                        nodeDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_nodeInfo, "architecture")).append("\t|");
                        nodeDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_nodeInfo, "kubeletVersion")).append("\t|");
                        // A node carrying either the master or the control-plane role label counts
                        // as Master; every other node counts as Worker.
                        if (jo_label.has("node-role.kubernetes.io/master") || jo_label.has("node-role.kubernetes.io/control-plane")) {
                            nodeDetails.append("Master").append("\t|");
                            masterNodeCount++;
                        } else {
                            nodeDetails.append("Worker").append("\t|");
                            workerNodeCount++;
                        }

                        final JSONArray addresses = jo_status.getJSONArray("addresses");
                        String hostname = "N.D";
                        String ipaddress = "N.D";
                        // If several addresses share a type, the last one wins. A type that is
                        // missing leaves N.D.
                        for (int j = 0; j < addresses.length(); j++) {
                            final JSONObject jo_addresses = addresses.getJSONObject(j);
                            final String addressesType = KubernetesMonitorUtil.JSONNullCheck(jo_addresses, "type");
                            if ("InternalIP".equalsIgnoreCase(addressesType)) {
                                ipaddress = KubernetesMonitorUtil.JSONNullCheck(jo_addresses, "address");
                            } else if ("Hostname".equalsIgnoreCase(addressesType)) {
                                hostname = KubernetesMonitorUtil.JSONNullCheck(jo_addresses, "address");
                            }
                        }
                        nodeDetails.append(hostname).append("\t|");
                        nodeDetails.append(ipaddress).append("\t|");
                        // ImageCount is the number of entries in status.images.
                        nodeDetails.append(jo_status.getJSONArray("images").length()).append("\t|");

                        // These counts cover only pods from namespaces that pass the filter,
                        // because appendPodsDetails counts them after its filter check.
                        Integer ksPods = 0, nksPods = 0;
                        if (ksPodsCount.get(nodeName) != null) {
                            ksPods = ksPodsCount.get(nodeName);
                        }
                        if (nksPodsCount.get(nodeName) != null) {
                            nksPods = nksPodsCount.get(nodeName);
                        }
                        // NodesPodsCount is ksPods plus nksPods. For example, 3 kube-system pods
                        // and 5 others give the columns 3, 5, 8.
                        nodeDetails.append(ksPods).append("\t|").append(nksPods).append("\t|").append((ksPods + nksPods)).append("\t|");

                        // The allocatable pod slots are summed across nodes into TotalPodsCount,
                        // which is therefore capacity rather than pods in use; UsedPodsCount holds
                        // the latter.
                        Integer nodeAllocatablePodsCount = Integer.parseInt(KubernetesMonitorUtil.JSONNullCheck(jo_allocatable, "pods", true));
                        allocatablePodsCount += nodeAllocatablePodsCount;

                        nodeDetails.append(KubernetesMonitorUtil.cpuProcessorDetails(KubernetesMonitorUtil.JSONNullCheck(jo_allocatable, "cpu", true))).append("\t|");
                        nodeDetails.append(nodeAllocatablePodsCount).append("\t|");
                        // Memory and ephemeral storage are converted to bytes, then formatted by
                        // memoryConvertion with the same argument 3 that the volume tables use.
                        nodeDetails.append(KubernetesMonitorUtil.memoryConvertion(3, KubernetesMonitorUtil.convertingToByte(KubernetesMonitorUtil.JSONNullCheck(jo_allocatable, "memory", true)))).append("\t|");
                        nodeDetails.append(KubernetesMonitorUtil.memoryConvertion(3, KubernetesMonitorUtil.convertingToByte(KubernetesMonitorUtil.JSONNullCheck(jo_allocatable, "ephemeral-storage", true)))).append("\t|");
                        // Appends four usage columns, or four zeros when the describe output had
                        // no data for this node.
                        appendNodeResourceUsageDetails(nodeName, nodeDetails);
                        // Appends custom_row_availability, NodeCondition and the row's newline, so
                        // the row is complete only after this call.
                        appendNodeConditions(nodeName, jo_status.getJSONArray("conditions"), nodeDetails);
                        kubernetesData.append(nodeDetails);
                    } catch (final Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendNodeDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Node Details :: Row Number: "+i+" :: ErrorMessage: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendNodeDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in collecting Node details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table NodeDetails ends-->\n");
        // Written even when the node command result is absent. The counts are then 0, and
        // appendScalarAttributeDetails skips the averages.
        scalarAttributes.put("MasterNodeCount", masterNodeCount);
        scalarAttributes.put("WorkerNodeCount", workerNodeCount);
        scalarAttributes.put("TotalNodeCount", masterNodeCount + workerNodeCount);
        scalarAttributes.put("TotalPodsCount", allocatablePodsCount);
    }

    /**
     * Writes one row per pod whose namespace passes the filter. For each such pod it also updates
     * the per-namespace phase counts, the per-node kube-system and other counts, and the container
     * map handed on to appendContainerDetails. The phase totals count only filtered pods, while
     * PodsCount and UsedPodsCount both hold the number of all pod items returned.
     */
    private void appendPodsDetails(HashMap<String, JSONArray> appendContainerResponse) {
        Integer usedPodsCount = 0, runningPods = 0, pendingPods = 0, succeededPods = 0, failedPods = 0, unknownPods = 0;
        kubernetesData.append("<--table PodsDetails starts-->\n");
        kubernetesData.append("PodsName\t|PodsUuid\t|display name\t|PodsNamespace\t|PodsCreatedTime\t|PodsApp\t|PodsType\t|PodsStatus\t|PodsStartTime\t|PodsNodeName\t|ContainersCount\t|PodsPVC\t|PodsCPURequest\t|PodsCPULimit\t|PodsMemoryRequest\t|PodsMemoryLimit\t|PodsCreated\t|PodsCreatedMemory\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_PODS_CMD_OP_ST;kubectl get pods -o json --all-namespaces;echo KUBE_PODS_CMD_OP_END")) {
                final JSONArray ja_items = dcCommandResponse.get("echo KUBE_PODS_CMD_OP_ST;kubectl get pods -o json --all-namespaces;echo KUBE_PODS_CMD_OP_END").getJSONArray("items");
                usedPodsCount = ja_items.length();
                for (int i = 0; i < usedPodsCount; i++) {
                    try {
                        final JSONObject jo_metadata = ja_items.getJSONObject(i).getJSONObject("metadata");
                        final String podsNamespace = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");
                        if(isNamespaceMonitoringEnabled(podsNamespace)) {
                            final JSONObject jo_spec = ja_items.getJSONObject(i).getJSONObject("spec");
                            final JSONObject jo_status = ja_items.getJSONObject(i).getJSONObject("status");
                            final String podsName = jo_metadata.getString("name");

                            final StringBuilder podsDetails = new StringBuilder();
                            podsDetails.append(podsName).append("\t|");
                            podsDetails.append(jo_metadata.getString("uid")).append("\t|");
                            podsDetails.append(podsName).append("\t|");
                            podsDetails.append(podsNamespace).append("\t|");
                            podsDetails.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");

                            // The app label is preferred over k8s-app. With neither, "-" stays,
                            // which is what the "-" entries in defaultPods expect.
                            String podsApp = "-";
                            if (jo_metadata.has("labels")) {
                                final JSONObject jo_app = jo_metadata.getJSONObject("labels");
                                if (jo_app.has("app")) {
                                    podsApp = jo_app.getString("app");
                                } else if (jo_app.has("k8s-app")) {
                                    podsApp = jo_app.getString("k8s-app");
                                }
                            }

                            podsDetails.append(podsApp).append("\t|");
                            String podsType = "-";
                            // The kind of the first owner reference is shown as PodsType; pods
                            // without owners show "-".
                            if (jo_metadata.has("ownerReferences")) {
                                final JSONArray ja_type = jo_metadata.getJSONArray("ownerReferences");
                                if (ja_type.length() > 0) {
                                    podsType = ja_type.getJSONObject(0).getString("kind");
                                }
                            }
                            podsDetails.append(podsType).append("\t|");

                            String podStatus = KubernetesMonitorUtil.JSONNullCheck(jo_status, "phase");
                            podsDetails.append(podStatus).append("\t|");

                            HashMap<String, Integer> podsSummary = namespacePodSplitup.computeIfAbsent(podsNamespace, k -> new HashMap<>());
                            // Each pod adds 1 to its namespace's TotalPodsCount and to the entry
                            // keyed by its phase text. A phase outside the five below is still
                            // stored in the map but adds to none of the scalar counters.
                            podsSummary.put("TotalPodsCount", podsSummary.getOrDefault("TotalPodsCount", 0) + 1);
                            podsSummary.put(podStatus, podsSummary.getOrDefault(podStatus, 0) + 1);
                            if("Running".equalsIgnoreCase(podStatus)) {
                                runningPods++;
                            } else if("Succeeded".equalsIgnoreCase(podStatus)) {
                                succeededPods++;
                            } else if("Pending".equalsIgnoreCase(podStatus)) {
                                pendingPods++;
                            } else if("Failed".equalsIgnoreCase(podStatus)) {
                                failedPods++;
                            } else if("Unknown".equalsIgnoreCase(podStatus)) {
                                unknownPods++;
                            }
                            podsDetails.append(KubernetesMonitorUtil.dateFormat(KubernetesMonitorUtil.JSONNullCheck(jo_status, "startTime"))).append("\t|");
                            String nodeName = KubernetesMonitorUtil.JSONNullCheck(jo_spec, "nodeName");
                            podsDetails.append(nodeName).append("\t|");
                            // The comparison ignores case, so kube-system pods land in
                            // ksPodsCount. The key is the pod's nodeName as JSONNullCheck returns
                            // it.
                            if ("Kube-System".equalsIgnoreCase(podsNamespace)) {
                                ksPodsCount.put(nodeName, ksPodsCount.getOrDefault(nodeName, 0) + 1);
                            } else {
                                nksPodsCount.put(nodeName, nksPodsCount.getOrDefault(nodeName, 0) + 1);
                            }
                            // The container count prefers status.containerStatuses, which also
                            // feeds appendContainerDetails. A pod without statuses falls back to
                            // the spec containers and adds nothing to the container table.
                            if (jo_status.has("containerStatuses")) {
                                podsDetails.append(jo_status.getJSONArray("containerStatuses").length()).append("\t|");
                                // Keyed by pod name alone, so of two same-named pods in different
                                // namespaces only the later array is kept.
                                appendContainerResponse.put(podsName, jo_status.getJSONArray("containerStatuses"));
                            } else if (jo_spec.has("containers")) {
                                podsDetails.append(jo_spec.getJSONArray("containers").length()).append("\t|");
                            } else {
                                podsDetails.append("0").append("\t|");
                            }

                            // Only the first volume that has a persistentVolumeClaim is named;
                            // otherwise the column is "-".
                            String pvcName = "-";
                            final JSONArray ja_volume = jo_spec.getJSONArray("volumes");
                            for (int j = 0; j < ja_volume.length(); j++) {
                                final JSONObject jo_volume = ja_volume.getJSONObject(j);
                                if (jo_volume.has("persistentVolumeClaim")) {
                                    pvcName = jo_volume.getJSONObject("persistentVolumeClaim").getString("claimName");
                                    break;
                                }
                            }
                            podsDetails.append(pvcName).append("\t|");
                            // Adds four usage columns, or four zeros, before the two
                            // classification columns.
                            appendPodsResourceUsageDetails(podsName, podsDetails);
                            // Default pods get Default in both classification columns; others get
                            // Client and User.
                            if (isDefaultPodApplications(podsName, podsApp)) {
                                podsDetails.append("Default").append("\t|").append("Default").append("\n");
                            } else {
                                podsDetails.append("Client").append("\t|").append("User").append("\n");
                            }
                            kubernetesData.append(podsDetails);
                        }
                    } catch (final Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendPodsDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Pods Details :: Row Number: "+i+" :: ErrorMessage: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendPodsDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in collecting Pods details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table PodsDetails ends-->\n");
        scalarAttributes.put("RunningPodsCount",runningPods);
        scalarAttributes.put("PendingPodsCount",pendingPods);
        scalarAttributes.put("SucceededPodsCount",succeededPods);
        scalarAttributes.put("FailedPodsCount",failedPods);
        scalarAttributes.put("UnknownPodsCount",unknownPods);
        scalarAttributes.put("PodsCount", usedPodsCount);
        scalarAttributes.put("UsedPodsCount", usedPodsCount);
    }

    /**
     * Writes one row per container status that has a containerID, across all pods stored in
     * containerResponse; statuses without an ID are skipped and not counted. The state decides the
     * status column and the counter. Running shows its start time. A terminated container with
     * reason Completed counts as Completed, and any other termination as Terminated. Waiting shows
     * its reason or the word Waiting. A missing state counts as Terminated.
     */
    private void appendContainerDetails(HashMap<String, JSONArray> containerResponse) {
        Integer containerCount = 0, runningContainer = 0, completedContainer = 0, terminatedContainer = 0, waitingContainer = 0;
        kubernetesData.append("<--table ContainerDetails starts-->\n");
        kubernetesData.append("ContainerId\t|ContainerName\t|display name\t|ContainerImage\t|ContainerPodsName\t|ContainerRestartCount\t|ContainerRunningStatus\t|ContainerStartedTime\n");
        try {
            // Rows follow HashMap order over pod names, not the order of the pod table.
            for(final Map.Entry<String, JSONArray> individualPods: containerResponse.entrySet()) {
                final String podsName = individualPods.getKey();
                final JSONArray ja_containerStatus = individualPods.getValue();
                for(int i = 0; i < ja_containerStatus.length(); i++) {
                    try {
                        final StringBuilder containerData = new StringBuilder();
                        final JSONObject jo_containerStatus = ja_containerStatus.getJSONObject(i);
                        if (jo_containerStatus.has("containerID")) {
                            containerCount++;

                            final String containerName = KubernetesMonitorUtil.JSONNullCheck(jo_containerStatus, "name");
                            containerData.append(jo_containerStatus.getString("containerID")).append("\t|");
                            containerData.append(containerName).append("\t|");
                            containerData.append(containerName).append("\t|");
                            containerData.append(KubernetesMonitorUtil.JSONNullCheck(jo_containerStatus, "image")).append("\t|");
                            containerData.append(podsName).append("\t|");
                            // The restart count uses the numeric form of JSONNullCheck.
                            containerData.append(KubernetesMonitorUtil.JSONNullCheck(jo_containerStatus, "restartCount", true)).append("\t|");
                            if(jo_containerStatus.has("state")) {
                                final JSONObject jo_status = jo_containerStatus.getJSONObject("state");
                                if (jo_status.has("running")) {
                                    runningContainer++;
                                    containerData.append("Running").append("\t|").append(KubernetesMonitorUtil.dateFormat(jo_status.getJSONObject("running").getString("startedAt"))).append("\n");
                                } else if (jo_status.has("terminated")) {
                                    // Only the reason Completed, in any case, counts as completed;
                                    // any other reason counts as terminated.
                                    final String containerStatus = jo_status.getJSONObject("terminated").getString("reason");
                                    if ("Completed".equalsIgnoreCase(containerStatus)) {
                                        completedContainer++;
                                        containerData.append("Completed").append("\t|").append("-").append("\n");
                                    } else {
                                        terminatedContainer++;
                                        containerData.append("Terminated").append("\t|").append("-").append("\n");
                                    }
                                } else if (jo_status.has("waiting")) {
                                    waitingContainer++;
                                    final JSONObject jo_waiting = jo_status.getJSONObject("waiting");
                                    // A waiting container's reason text, when present, replaces
                                    // the word Waiting in the status column.
                                    if(jo_waiting.has("reason")) {
                                        containerData.append(jo_waiting.getString("reason")).append("\t|").append("-").append("\n");
                                    } else {
                                        containerData.append("Waiting").append("\t|").append("-").append("\n");
                                    }
                                }
                            } else {
                                terminatedContainer++;
                                containerData.append("Terminated").append("\t|").append("-").append("\n");
                            }
                            kubernetesData.append(containerData);
                        }
                    } catch (Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendContainerDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Container Details :: Pod Name: "+podsName+" :: Row Number: "+i+" :: ErrorMessage: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch(final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendContainerDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in collecting Container details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table ContainerDetails ends-->\n");
        // TotalContainersCount counts only statuses with a containerID, so it can be lower than
        // the sum of ContainersCount in the pod table.
        scalarAttributes.put("TotalContainersCount", containerCount);
        scalarAttributes.put("RunningContainersCount",runningContainer);
        scalarAttributes.put("CompletedContainersCount",completedContainer);
        scalarAttributes.put("TerminatedContainersCount",terminatedContainer);
        scalarAttributes.put("WaitingContainersCount",waitingContainer);
    }


    /**
     * Writes one row per service in a monitored namespace. TotalServiceCount counts every service
     * item before filtering.
     */
    private void appendServicesDetails() {
        Integer totalServiceCount = 0;
        kubernetesData.append("<--table ServiceDetails starts-->\n");
        kubernetesData.append("ServiceName\t|ServiceUuid\t|ServiceNamespace\t|ServiceCreatedTime\t|ServiceType\t|ServiceClusterIP\t|ServiceTargetPort\t|ServiceApplication\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_SERVICE_CMD_OP_ST;kubectl get services -o json --all-namespaces;echo KUBE_SERVICE_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_SERVICE_CMD_OP_ST;kubectl get services -o json --all-namespaces;echo KUBE_SERVICE_CMD_OP_END").getJSONArray("items");
                totalServiceCount = ja_items.length();
                for (int i = 0; i < totalServiceCount; i++) {
                    try {
                        final JSONObject jo_items = ja_items.getJSONObject(i);
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final String namespaceName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

                        if(isNamespaceMonitoringEnabled(namespaceName)) {
                            final StringBuilder serviceDetail = new StringBuilder();
                            final JSONObject jo_spec = jo_items.getJSONObject("spec");
                            serviceDetail.append(jo_metadata.getString("name")).append("\t|");
                            serviceDetail.append(jo_metadata.getString("uid")).append("\t|");
                            serviceDetail.append(namespaceName).append("\t|");
                            serviceDetail.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
                            serviceDetail.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "type")).append("\t|");
                            serviceDetail.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "clusterIP")).append("\t|");

                            StringBuilder servicePort = null;
                            // Ports are joined with commas as port, then :nodePort when present,
                            // then /protocol. For example, two ports give "80:30080/TCP,443/TCP".
                            // With no ports the column is "-".
                            if (jo_spec.has("ports")) {
                                final JSONArray ja_port = jo_spec.getJSONArray("ports");
                                for (int j = 0; j < ja_port.length(); j++) {
                                    final JSONObject jo_port = ja_port.getJSONObject(j);
                                    if (j == 0) {
                                        servicePort = new StringBuilder();
                                    } else {
                                        servicePort.append(",");
                                    }
                                    servicePort.append(jo_port.getString("port"));
                                    if (jo_port.has("nodePort")) {
                                        servicePort.append(":").append(jo_port.getString("nodePort"));
                                    }
                                    servicePort.append("/").append(jo_port.getString("protocol"));
                                }
                            }
                            serviceDetail.append((SecurityUtil.isValid(servicePort) ? servicePort.toString() : "-")).append("\t|");
                            // ServiceApplication prefers the app label, then k8s-app, and
                            // otherwise shows "-".
                            if (jo_metadata.has("labels")) {
                                final JSONObject jo_app = jo_metadata.getJSONObject("labels");
                                if (jo_app.has("app")) {
                                    serviceDetail.append(jo_app.getString("app")).append("\n");
                                } else if (jo_app.has("k8s-app")) {
                                    serviceDetail.append(jo_app.getString("k8s-app")).append("\n");
                                } else {
                                    serviceDetail.append("-").append("\n");
                                }
                            } else {
                                serviceDetail.append("-").append("\n");
                            }
                            kubernetesData.append(serviceDetail);
                        }
                    } catch (final Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendServicesDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Services Details :: Row Number: "+i+" :: Error Message: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendServicesDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Collecting Services details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table ServiceDetails ends-->\n");
        scalarAttributes.put("TotalServiceCount", totalServiceCount);
    }

    /**
     * Writes one row per deployment in a monitored namespace. A deployment shows Active only if a
     * condition of type Available has status True. Without such a condition, availabilityStatus
     * stays False and the row shows InActive. TotalDeploymentCount counts every item before
     * filtering.
     */
    private void appendDeploymentDetails() {
        Integer totalDeploymentCount = 0;
        kubernetesData.append("<--table DeploymentDetails starts-->\n");
        kubernetesData.append("DeploymentName\t|DeploymentUuid\t|display name\t|DeploymentNamespace\t|DeploymentReplicaCount\t|DeploymentRunningReplica\t|DeploymentAvailableReplica\t|DeploymentAvailability\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_DEPLOYMENT_CMD_OP_ST;kubectl get deployments -o json --all-namespaces;echo KUBE_DEPLOYMENT_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_DEPLOYMENT_CMD_OP_ST;kubectl get deployments -o json --all-namespaces;echo KUBE_DEPLOYMENT_CMD_OP_END").getJSONArray("items");
                totalDeploymentCount = ja_items.length();
                for (int i = 0; i < totalDeploymentCount; i++) {
                    try {
                        final JSONObject jo_items = ja_items.getJSONObject(i);
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final String namespaceName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

                        if(isNamespaceMonitoringEnabled(namespaceName)) {
                            String availabilityStatus = "False";
                            final StringBuilder deploymentDetail = new StringBuilder();
                            final JSONObject jo_status = jo_items.getJSONObject("status");
                            final String deploymentName = jo_metadata.getString("name");
                            deploymentDetail.append(deploymentName).append("\t|");
                            deploymentDetail.append(jo_metadata.getString("uid")).append("\t|");
                            deploymentDetail.append(deploymentName).append("\t|");
                            deploymentDetail.append(namespaceName).append("\t|");
                            // Replica counts use the numeric form of JSONNullCheck, as in the
                            // replica set, replication controller, daemon set and stateful set
                            // tables.
                            deploymentDetail.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "replicas", true)).append("\t|");
                            deploymentDetail.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "readyReplicas", true)).append("\t|");
                            deploymentDetail.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "availableReplicas", true)).append("\t|");
                            final JSONArray ja_availability = jo_status.getJSONArray("conditions");
                            for (int j = 0; j < ja_availability.length(); j++) {
                                final JSONObject jo_availability = ja_availability.getJSONObject(j);
                                if ("Available".equalsIgnoreCase(jo_availability.getString("type"))) {
                                    availabilityStatus = jo_availability.getString("status");
                                    break;
                                }
                            }
                            if ("True".equalsIgnoreCase(availabilityStatus)) {
                                deploymentDetail.append("Active").append("\n");
                            } else {
                                deploymentDetail.append("InActive").append("\n");
                            }
                            kubernetesData.append(deploymentDetail);
                        }
                    } catch (final Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendDeploymentDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Deployment Details :: Row Number: "+i+" :: Error Message: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendDeploymentDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Collecting Deployment details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table DeploymentDetails ends-->\n");
        scalarAttributes.put("TotalDeploymentCount", totalDeploymentCount);
    }

    /**
     * Writes one row per job in a monitored namespace. A job with startTime and completionTime
     * counts as completed, and its JobCompletionTime column holds getTimeDifference of the two
     * dates. A job with only startTime counts as running and shows 0.0. A job without startTime
     * counts as neither. TotalJobsCount counts every item before filtering.
     */
    private void appendJobDetails() {
        Integer totalJobCount = 0, runningJobsCount = 0, completedJobsCount = 0;
        kubernetesData.append("<--table JobDetails starts-->\n");
        kubernetesData.append("JobName\t|JobUuid\t|display name\t|JobNamespace\t|JobStartTime\t|JobCompletionTime\t|JobSuccessful\t|JobCompletions\t|JobParallelism\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_JOBS_CMD_OP_ST;kubectl get jobs -o json --all-namespaces;echo KUBE_JOBS_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_JOBS_CMD_OP_ST;kubectl get jobs -o json --all-namespaces;echo KUBE_JOBS_CMD_OP_END").getJSONArray("items");
                totalJobCount = ja_items.length();
                for (int i = 0; i < totalJobCount; i++) {
                    // Read outside the inner try, so an unreadable item sends the whole loop to
                    // the outer catch instead of skipping one row.
                    JSONObject jo_items = ja_items.getJSONObject(i);
                    try {
                        String startDate = "-", completionDate = "-";
                        double jobCompletionTime = 0.0;
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final String namespaceName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");
                        if(isNamespaceMonitoringEnabled(namespaceName)) {
                            final StringBuilder jobDetails = new StringBuilder();
                            final String jobName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
                            final JSONObject jo_spec = jo_items.getJSONObject("spec");
                            final JSONObject jo_status = jo_items.getJSONObject("status");
                            jobDetails.append(jobName).append("\t|");
                            jobDetails.append(jo_metadata.getString("uid")).append("\t|");
                            jobDetails.append(jobName).append("\t|");
                            jobDetails.append(namespaceName).append("\t|");
                            if (jo_status.has("startTime")) {
                                startDate = KubernetesMonitorUtil.dateFormat(jo_status.getString("startTime"));
                                if (jo_status.has("completionTime")) {
                                    completionDate = KubernetesMonitorUtil.dateFormat(jo_status.getString("completionTime"));
                                    // The difference is computed from the already formatted date
                                    // strings, so it depends on getTimeDifference accepting
                                    // dateFormat's output.
                                    jobCompletionTime = KubernetesMonitorUtil.getTimeDifference(startDate, completionDate);
                                    completedJobsCount++;
                                } else {
                                    runningJobsCount++;
                                }
                            }
                            jobDetails.append(startDate).append("\t|");
                            jobDetails.append(jobCompletionTime).append("\t|");
                            jobDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "succeeded")).append("\t|");
                            jobDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "completions")).append("\t|");
                            jobDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "parallelism")).append("\n");
                            kubernetesData.append(jobDetails);
                        }
                    } catch (final Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendJobDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Job Details :: Row Number: "+i+" :: Error Message: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendJobDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Collecting Job details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table JobDetails ends-->\n");
        scalarAttributes.put("TotalJobsCount", totalJobCount);
        scalarAttributes.put("RunningJobsCount",runningJobsCount);
        scalarAttributes.put("CompletedJobsCount",completedJobsCount);
    }

    /**
     * Writes one row per replication controller in a monitored namespace, with total, ready and
     * available replica counts. TotalRCCount counts every item before filtering.
     */
    private void appendRCDetails() {
        Integer totalRCCount = 0;
        kubernetesData.append("<--table ReplicationControllerDetails starts-->\n");
        kubernetesData.append("RCName\t|RCUuid\t|display name\t|RCNamespace\t|RCReplicaCount\t|RCRunningReplica\t|RCAvailableReplica\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_RCS_CMD_OP_ST;kubectl get replicationcontroller -o json --all-namespaces;echo KUBE_RCS_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_RCS_CMD_OP_ST;kubectl get replicationcontroller -o json --all-namespaces;echo KUBE_RCS_CMD_OP_END").getJSONArray("items");
                totalRCCount = ja_items.length();
                for (int i = 0; i < totalRCCount; i++) {
                    JSONObject jo_items = ja_items.getJSONObject(i);
                    try {
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final String namespaceName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

                        if(isNamespaceMonitoringEnabled(namespaceName)) {
                            final StringBuilder rcDetails = new StringBuilder();
                            final JSONObject jo_status = jo_items.getJSONObject("status");
                            final String rcName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
                            rcDetails.append(rcName).append("\t|");
                            rcDetails.append(jo_metadata.getString("uid")).append("\t|");
                            rcDetails.append(rcName).append("\t|");
                            rcDetails.append(namespaceName).append("\t|");
                            rcDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "replicas", true)).append("\t|");
                            rcDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "readyReplicas", true)).append("\t|");
                            rcDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "availableReplicas", true)).append("\n");
                            kubernetesData.append(rcDetails);
                        }
                    } catch (final Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendRCDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific ReplicationController Details :: Row Number: "+i+" :: Error Message: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendRCDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Collecting ReplicationController details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table ReplicationControllerDetails ends-->\n");
        scalarAttributes.put("TotalRCCount", totalRCCount);
    }

    /**
     * Writes one row per replica set in a monitored namespace, in the same layout as the
     * replication controller table. TotalReplicaSetCount counts every item before filtering.
     */
    private void appendRSDetails() {
        Integer totalRSCount = 0;
        kubernetesData.append("<--table ReplicaSetDetails starts-->\n");
        kubernetesData.append("RSName\t|RSUuid\t|display name\t|RSNamespace\t|RSReplicaCount\t|RSRunningReplica\t|RSAvailableReplica\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_RS_CMD_OP_ST;kubectl get replicaset -o json --all-namespaces;echo KUBE_RS_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_RS_CMD_OP_ST;kubectl get replicaset -o json --all-namespaces;echo KUBE_RS_CMD_OP_END").getJSONArray("items");
                totalRSCount = ja_items.length();
                for (int i = 0; i < totalRSCount; i++) {
                    JSONObject jo_items = ja_items.getJSONObject(i);
                    try {
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final String namespaceName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

                        if(isNamespaceMonitoringEnabled(namespaceName)) {
                            final StringBuilder rsDetails = new StringBuilder();
                            final String rsName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
                            rsDetails.append(rsName).append("\t|");
                            rsDetails.append(jo_metadata.getString("uid")).append("\t|");
                            rsDetails.append(rsName).append("\t|");
                            rsDetails.append(namespaceName).append("\t|");
                            final JSONObject jo_status = jo_items.getJSONObject("status");
                            rsDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "replicas", true)).append("\t|");
                            rsDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "readyReplicas", true)).append("\t|");
                            rsDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "availableReplicas", true)).append("\n");
                            kubernetesData.append(rsDetails);
                        }
                    } catch (final Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendRSDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific ReplicaSet Details :: Row Number: "+i+" :: Error Message: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendRSDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Collecting ReplicaSet details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table ReplicaSetDetails ends-->\n");
        scalarAttributes.put("TotalReplicaSetCount", totalRSCount);
    }

    /**
     * Persistent volumes are cluster-wide, so no namespace filter applies. Capacity is converted
     * to bytes, then formatted by memoryConvertion with argument 3. Only the first access mode is
     * shown. The claim column reads name/namespace from claimRef, for example data/default, or "-"
     * when there is no claimRef.
     */
    private void appendPVDetails() {
        kubernetesData.append("<--table PersistentVolumesDetails starts-->\n");
        kubernetesData.append("PVName\t|PVUuid\t|display name\t|PVCreatedTime\t|PVStatus\t|PVStorageClass\t|PVCapacity\t|PVAccessMode\t|PVClaim\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_PV_CMD_OP_ST;kubectl get persistentvolumes -o json --all-namespaces;echo KUBE_PV_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_PV_CMD_OP_ST;kubectl get persistentvolumes -o json --all-namespaces;echo KUBE_PV_CMD_OP_END").getJSONArray("items");
                for (int i = 0; i < ja_items.length(); i++) {
                    try {
                        JSONObject jo_items = ja_items.getJSONObject(i);
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final StringBuilder pvDetails = new StringBuilder();
                        final String pvName = jo_metadata.getString("name");
                        final JSONObject jo_spec = jo_items.getJSONObject("spec");
                        final JSONObject jo_status = jo_items.getJSONObject("status");

                        pvDetails.append(pvName).append("\t|");
                        pvDetails.append(jo_metadata.getString("uid")).append("\t|");
                        pvDetails.append(pvName).append("\t|");
                        pvDetails.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
                        pvDetails.append(jo_status.getString("phase")).append("\t|");
                        pvDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "storageClassName")).append("\t|");
                        long memoryInByte = KubernetesMonitorUtil.convertingToByte(jo_spec.getJSONObject("capacity").getString("storage"));
                        pvDetails.append(KubernetesMonitorUtil.memoryConvertion(3, memoryInByte)).append("\t|");
                        final JSONArray ja_accessMode = jo_spec.getJSONArray("accessModes");
                        pvDetails.append(ja_accessMode.getString(0)).append("\t|");
                        if (jo_spec.has("claimRef")) {
                            final JSONObject jo_claim = jo_spec.getJSONObject("claimRef");
                            pvDetails.append(jo_claim.getString("name") + "/" + jo_claim.getString("namespace")).append("\n");
                        } else {
                            pvDetails.append("-").append("\n");
                        }
                        kubernetesData.append(pvDetails);
                    } catch (Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendPVDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Persistent volumes Details :: Row Number: "+i+" :: ErrorMessage: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendPVDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Collecting Persistent volumes details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table PersistentVolumesDetails ends-->\n");
    }

    /**
     * Writes one row per claim in a monitored namespace. Only the first access mode and the
     * requested storage size are shown, and the volume column reads spec.volumeName.
     */
    private void appendPVCDetails() {
        kubernetesData.append("<--table PersistentVolumesClaimDetails starts-->\n");
        kubernetesData.append("PVCName\t|PVCUuid\t|display name\t|PVCNamespace\t|PVCCreatedTime\t|PVCStatus\t|PVCStorageClass\t|PVCVolume\t|PVCAccessMode\t|PVCRequest\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_PVC_CMD_OP_ST;kubectl get persistentvolumeclaims -o json --all-namespaces;echo KUBE_PVC_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_PVC_CMD_OP_ST;kubectl get persistentvolumeclaims -o json --all-namespaces;echo KUBE_PVC_CMD_OP_END").getJSONArray("items");
                for (int i = 0; i < ja_items.length(); i++) {
                    try {
                        final JSONObject jo_items = ja_items.getJSONObject(i);
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final String namespaceName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

                        if(isNamespaceMonitoringEnabled(namespaceName)) {
                            final StringBuilder pvcDetails = new StringBuilder();
                            final String pvcName = jo_metadata.getString("name");
                            final JSONObject jo_spec = jo_items.getJSONObject("spec");
                            final JSONObject jo_status = jo_items.getJSONObject("status");
                            pvcDetails.append(pvcName).append("\t|");
                            pvcDetails.append(jo_metadata.getString("uid")).append("\t|");
                            pvcDetails.append(pvcName).append("\t|");
                            pvcDetails.append(namespaceName).append("\t|");
                            pvcDetails.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
                            pvcDetails.append(jo_status.getString("phase")).append("\t|");
                            pvcDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "storageClassName")).append("\t|");
                            pvcDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_spec, "volumeName")).append("\t|");
                            final JSONArray ja_accessMode = jo_spec.getJSONArray("accessModes");
                            pvcDetails.append(ja_accessMode.getString(0)).append("\t|");
                            final JSONObject ja_requests = jo_spec.getJSONObject("resources").getJSONObject("requests");
                            // The requested size is converted to bytes and formatted with argument
                            // 3, matching the persistent volume capacity column.
                            long memoryInByte = KubernetesMonitorUtil.convertingToByte(ja_requests.getString("storage"));
                            pvcDetails.append(KubernetesMonitorUtil.memoryConvertion(3, memoryInByte)).append("\n");
                            kubernetesData.append(pvcDetails);
                        }
                    } catch (Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendPVCDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Persistent volumes Claim Details :: Row Number: "+i+" :: ErrorMessage: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendPVCDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in collecting Persistent volumes Claim details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table PersistentVolumesClaimDetails ends-->\n");
    }

    /**
     * Writes one row per daemon set in a monitored namespace. TotalDaemonsetCount counts every
     * item before filtering.
     */
    private void appendDaemonsetDetails() {
        Integer totalDaemonsetCount = 0;
        kubernetesData.append("<--table DaemonsetDetails starts-->\n");
        kubernetesData.append("DaemonsetName\t|DaemonsetUuid\t|display name\t|DaemonsetNamespace\t|DaemonsetDesiredReplica\t|DaemonsetCurrentReplica\t|DaemonsetRunningReplica\t|DaemonsetAvailableReplica\t|DaemonsetMisscheduledReplica\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_DAEMONSET_CMD_OP_ST;kubectl get daemonset -o json --all-namespaces;echo KUBE_DAEMONSET_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_DAEMONSET_CMD_OP_ST;kubectl get daemonset -o json --all-namespaces;echo KUBE_DAEMONSET_CMD_OP_END").getJSONArray("items");
                totalDaemonsetCount = ja_items.length();
                for (int i = 0; i < totalDaemonsetCount; i++) {
                    JSONObject jo_items = ja_items.getJSONObject(i);
                    try {
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final String namespaceName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");
                        if(isNamespaceMonitoringEnabled(namespaceName)) {
                            final StringBuilder daemonsetDetails = new StringBuilder();
                            final String daemonsetName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
                            daemonsetDetails.append(daemonsetName).append("\t|");
                            daemonsetDetails.append(jo_metadata.getString("uid")).append("\t|");
                            daemonsetDetails.append(daemonsetName).append("\t|");
                            daemonsetDetails.append(namespaceName).append("\t|");
                            final JSONObject jo_status = jo_items.getJSONObject("status");
                            // Column order follows the header: desired, current, ready (shown as
                            // running), available, misscheduled.
                            daemonsetDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "desiredNumberScheduled", true)).append("\t|");
                            daemonsetDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "currentNumberScheduled", true)).append("\t|");
                            daemonsetDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "numberReady", true)).append("\t|");
                            daemonsetDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "numberAvailable", true)).append("\t|");
                            daemonsetDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "numberMisscheduled", true)).append("\n");
                            kubernetesData.append(daemonsetDetails);
                        }
                    } catch (Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendDaemonsetDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Daemonset Details :: Row Number: "+i+" :: Error Message: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendDaemonsetDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Collecting Daemonset details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table DaemonsetDetails ends-->\n");
        scalarAttributes.put("TotalDaemonsetCount", totalDaemonsetCount);
    }

    /**
     * Writes one row per stateful set in a monitored namespace. StatefulsetDesiredReplica reads
     * status.replicas. TotalStatefulsetCount counts every item before filtering.
     */
    private void appendStatefulsetDetails() {
        Integer totalStatefulsetCount = 0;
        kubernetesData.append("<--table StatefulsetDetails starts-->\n");
        kubernetesData.append("StatefulsetName\t|StatefulsetUuid\t|display name\t|StatefulsetNamespace\t|StatefulsetDesiredReplica\t|StatefulsetRunningReplica\t|StatefulsetAvailableReplica\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_STATEFULSET_CMD_OP_ST;kubectl get statefulset -o json --all-namespaces;echo KUBE_STATEFULSET_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_STATEFULSET_CMD_OP_ST;kubectl get statefulset -o json --all-namespaces;echo KUBE_STATEFULSET_CMD_OP_END").getJSONArray("items");
                totalStatefulsetCount = ja_items.length();
                for (int i = 0; i < totalStatefulsetCount; i++) {
                    JSONObject jo_items = ja_items.getJSONObject(i);
                    try {
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final String namespaceName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");
                        if(isNamespaceMonitoringEnabled(namespaceName)) {
                            final StringBuilder statefulsetDetails = new StringBuilder();
                            final String statefulsetName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
                            statefulsetDetails.append(statefulsetName).append("\t|");
                            statefulsetDetails.append(jo_metadata.getString("uid")).append("\t|");
                            statefulsetDetails.append(statefulsetName).append("\t|");
                            statefulsetDetails.append(namespaceName).append("\t|");
                            final JSONObject jo_status = jo_items.getJSONObject("status");
                            statefulsetDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "replicas", true)).append("\t|");
                            statefulsetDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "readyReplicas", true)).append("\t|");
                            statefulsetDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_status, "availableReplicas", true)).append("\n");
                            kubernetesData.append(statefulsetDetails);
                        }
                    } catch (Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendStatefulsetDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Statefulset Details :: Row Number: "+i+" :: Error Message: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendStatefulsetDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Collecting Statefulset details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table StatefulsetDetails ends-->\n");
        scalarAttributes.put("TotalStatefulsetCount", totalStatefulsetCount);
    }


    /**
     * Writes one row per ingress in a monitored namespace. IngressHost is taken from the first
     * rule that has a host key, or failing that a hosts key. Ingresses without rules show "-".
     */
    private void appendIngressDetails() {
        Integer totalIngressCount = 0;
        kubernetesData.append("<--table IngressDetails starts-->\n");
        kubernetesData.append("IngressName\t|IngressUuid\t|display name\t|IngressNamespace\t|IngressCreatedTime\t|IngressHost\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_INGRESS_CMD_OP_ST;kubectl get ingress -o json --all-namespaces;echo KUBE_INGRESS_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_INGRESS_CMD_OP_ST;kubectl get ingress -o json --all-namespaces;echo KUBE_INGRESS_CMD_OP_END").getJSONArray("items");
                totalIngressCount = ja_items.length();
                for (int i = 0; i < totalIngressCount; i++) {
                    JSONObject jo_items = ja_items.getJSONObject(i);
                    try {
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final String namespaceName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");
                        if(isNamespaceMonitoringEnabled(namespaceName)) {
                            final StringBuilder ingressDetails = new StringBuilder();
                            final String ingressName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "name");
                            ingressDetails.append(ingressName).append("\t|");
                            ingressDetails.append(jo_metadata.getString("uid")).append("\t|");
                            ingressDetails.append(ingressName).append("\t|");
                            ingressDetails.append(namespaceName).append("\t|");
                            ingressDetails.append(KubernetesMonitorUtil.dateFormat(KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "creationTimestamp"))).append("\t|");
                            final JSONObject jo_spec = jo_items.getJSONObject("spec");
                            String host = "-";
                            if (jo_spec.has("rules")) {
                                final JSONArray ja_rules = jo_spec.getJSONArray("rules");
                                for (int j = 0; j < ja_rules.length(); j++) {
                                    final JSONObject jo_rules = ja_rules.getJSONObject(j);
                                    if (jo_rules.has("host")) {
                                        host = jo_rules.getString("host");
                                        break;
                                    }
                                    if (jo_rules.has("hosts")) {
                                        host = jo_rules.getString("hosts");
                                        break;
                                    }
                                }
                            }
                            ingressDetails.append(host).append("\n");
                            kubernetesData.append(ingressDetails);
                        }
                    } catch (Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendIngressDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Ingress Details :: Row Number: "+i+" :: Error Message: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendIngressDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in Collecting Ingress details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table IngressDetails ends-->\n");
        scalarAttributes.put("TotalIngressCount", totalIngressCount);
    }

    /**
     * Counts events by type in monitored namespaces and writes rows for events that are not
     * Normal. Normal events are also written only when the global setting
     * am.kubernetes.monitor.collect.all.events is true. TotalErrorCount counts every event item,
     * filtered or not. The table stays empty when EventLog is off, because collectData then skips
     * the command.
     */
    private void appendEventDetails() {
        Integer totalEventCount = 0, normalEventCount = 0, warningEventCount = 0, failedEventCount = 0;
        kubernetesData.append("<--table EventDetails starts-->\n");
        kubernetesData.append("EventName\t|EventUuid\t|display name\t|EventNamespace\t|EventType\t|EventKind\t|EventObject\t|EventReason\t|EventMessage\t|EventCreatedTime\t|EventLastUpdatedTime\n");
        try {
            if (SecurityUtil.isValid(dcCommandResponse) && dcCommandResponse.containsKey("echo KUBE_EVENT_CMD_OP_ST;kubectl get events -o json --all-namespaces;echo KUBE_EVENT_CMD_OP_END")) {
                JSONArray ja_items = dcCommandResponse.get("echo KUBE_EVENT_CMD_OP_ST;kubectl get events -o json --all-namespaces;echo KUBE_EVENT_CMD_OP_END").getJSONArray("items");
                totalEventCount = ja_items.length();
                for (int i = 0; i < totalEventCount; i++) {
                    try {
                        JSONObject jo_items = ja_items.getJSONObject(i);
                        final JSONObject jo_metadata = jo_items.getJSONObject("metadata");
                        final String namespaceName = KubernetesMonitorUtil.JSONNullCheck(jo_metadata, "namespace");

                        if(isNamespaceMonitoringEnabled(namespaceName)) {
                            // The event type is read from the item itself, not from its metadata.
                            final String eventType = KubernetesMonitorUtil.JSONNullCheck(jo_items, "type");
                            if("Normal".equalsIgnoreCase(eventType)) {
                                normalEventCount++;
                                // The setting is read once per Normal event. Skipping with
                                // continue still leaves the event counted in normalEventCount.
                                if(! DBUtil.getGlobalConfigValueasBoolean("am.kubernetes.monitor.collect.all.events")) {
                                    continue;
                                }
                            } else if("Warning".equalsIgnoreCase(eventType)) {
                                warningEventCount++;
                            } else if("Failed".equalsIgnoreCase(eventType)) {
                                failedEventCount++;
                            }

                            final StringBuilder eventDetails = new StringBuilder();
                            final String eventName = jo_metadata.getString("name");
                            JSONObject jo_involvedObject = jo_items.getJSONObject("involvedObject");

                            eventDetails.append(eventName).append("\t|");
                            eventDetails.append(jo_metadata.getString("uid")).append("\t|");
                            eventDetails.append(eventName).append("\t|");
                            eventDetails.append(namespaceName).append("\t|");
                            eventDetails.append(eventType).append("\t|");
                            eventDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_involvedObject, "kind")).append("\t|");
                            eventDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_involvedObject, "name")).append("\t|");
                            eventDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_items, "reason")).append("\t|");
                            eventDetails.append(KubernetesMonitorUtil.JSONNullCheck(jo_items, "message")).append("\t|");
                            eventDetails.append(KubernetesMonitorUtil.dateFormat(jo_metadata.getString("creationTimestamp"))).append("\t|");
                            eventDetails.append(KubernetesMonitorUtil.dateFormat(jo_items.getString("lastTimestamp"))).append("\n");
                            kubernetesData.append(eventDetails);
                        }
                    } catch (Exception ex) {
                        AMLog.logContainerDC("KubernetesDataCollector :: appendEventDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing specific Event Details :: Row Number: "+i+" :: ErrorMessage: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendEventDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in collecting Event details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        kubernetesData.append("<--table EventDetails ends-->\n");
        // All three event counters are stored under keys ending in ErrorCount.
        scalarAttributes.put("NormalErrorCount",normalEventCount);
        scalarAttributes.put("WarningErrorCount",warningEventCount);
        scalarAttributes.put("FailedErrorCount",failedEventCount);
        scalarAttributes.put("TotalErrorCount",totalEventCount);
    }

    /**
     * Writes the node's four stored percentages in parsed order. Index 0, held in cpuLimit, fills
     * NodeCPURequest; index 1 fills NodeCPULimit; index 2, held in memeoryLimit, fills
     * NodeMemoryRequest; index 3 fills NodeMemoryLimit. Example: [37, 0, 7, 17] writes those four
     * values and adds 37 and 7 to the _Internal sums. A node without an entry gets four zeros.
     */
    private void appendNodeResourceUsageDetails(final String nodeName, final StringBuilder nodeDetails) {
        try {
            if(nodeResourceUsage.containsKey(nodeName)) {
                ArrayList<Integer> nodeUsage = nodeResourceUsage.get(nodeName);
                Integer cpuLimit = nodeUsage.get(0);
                Integer memeoryLimit = nodeUsage.get(2);
                nodeDetails.append(cpuLimit).append("\t|");
                nodeDetails.append(nodeUsage.get(1)).append("\t|");
                nodeDetails.append(memeoryLimit).append("\t|");
                nodeDetails.append(nodeUsage.get(3)).append("\t|");
                // These running sums feed ClusterCPUAlloc and ClusterMemoryAlloc in
                // appendScalarAttributeDetails.
                scalarAttributes.put("ClusterCPUUsage_Internal", scalarAttributes.getOrDefault("ClusterCPUUsage_Internal", 0) + cpuLimit);
                scalarAttributes.put("ClusterMemoryUsage_Internal", scalarAttributes.getOrDefault("ClusterMemoryUsage_Internal", 0) + memeoryLimit);
                return;
            }
        } catch(final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendNodeResourceUsageDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception in collecting Node Resource Usage details for " + nodeName + "node. ErrorMessage: " + e.getMessage());
            e.printStackTrace();
        }
        nodeDetails.append("0").append("\t|").append("0").append("\t|").
                append("0").append("\t|").append("0").append("\t|");
    }

    /**
     * Appends each stored value for the pod, followed by the separator; the header expects four. A
     * pod with no entry, for example one not listed under any node's Non-terminated Pods block,
     * gets four zeros.
     */
    private void appendPodsResourceUsageDetails(final String podsName, final StringBuilder podsDetails) {
        try {
            if(podsResourceUsage.containsKey(podsName)) {
                final Iterator<Integer> itr = podsResourceUsage.get(podsName).iterator();
                while (itr.hasNext()) {
                    podsDetails.append(itr.next()).append("\t|");
                }
                return;
            }
        } catch(final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendPodsResourceUsageDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in collecting Pod Resource Usage details for "+podsName+"pod. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        podsDetails.append("0").append("\t|").append("0").append("\t|").
                append("0").append("\t|").append("0").append("\t|");
    }

    /**
     * Turns node conditions into the custom_row_availability and NodeCondition columns and applies
     * a threshold to the node's own resource. A Ready node gets 1 and is checked for
     * MemoryPressure, DiskPressure, PIDPressure, OutOfDisk and NetworkUnavailable; a missing
     * condition defaults to False with message "-". A node that is not Ready gets 0 and a blank
     * condition.
     */
    private void appendNodeConditions(final String nodeName, final JSONArray ja_conditions, final StringBuilder nodeDetails) {
        try {
            boolean nodeHealthUp = true;
            HashMap<String, String> nodeConditions = new HashMap<>();
            HashMap<String, String> nodeConditionMessage = new HashMap<>();
            // A later condition with the same type overwrites an earlier one in both maps.
            for(int i = 0; i < ja_conditions.length(); i++) {
                JSONObject jo_conditions = ja_conditions.getJSONObject(i);
                String type = jo_conditions.getString("type");
                nodeConditions.put(type, jo_conditions.getString("status"));
                nodeConditionMessage.put(type, jo_conditions.getString("message"));
            }
            Integer nodeResourceId = 0;
            // Node resources are looked up by the name NodeDetails_<node>_<monitor id>. For
            // example, node worker-1 under monitor 10000031 gives NodeDetails_worker-1_10000031.
            // An unknown node keeps id 0, and no threshold call is made for it.
            String nodeResId = DBUtil.getResourceIdForResourceName("NodeDetails_"+nodeName+"_"+resourceId);
            if(nodeResId != null) {
                nodeResourceId = Integer.parseInt(nodeResId);
            }

            if ("True".equalsIgnoreCase(nodeConditions.get("Ready"))) {
                StringBuilder nodeCustomRC = new StringBuilder();
                // Reset for each node because checkNodeConitions only ever sets these shared flags
                // to true.
                nodeRowCritical = false;
                nodeRowWarning = false;
                nodeDetails.append("1").append("\t|");
                checkNodeConitions("am.kubernetes.memoryPressure", nodeConditions.getOrDefault("MemoryPressure", "False"), nodeConditionMessage.getOrDefault("MemoryPressure", "-"), nodeCustomRC);
                checkNodeConitions("am.kubernetes.diskPressure", nodeConditions.getOrDefault("DiskPressure", "False"), nodeConditionMessage.getOrDefault("DiskPressure", "-"), nodeCustomRC);
                checkNodeConitions("am.kubernetes.pidPressure", nodeConditions.getOrDefault("PIDPressure", "False"), nodeConditionMessage.getOrDefault("PIDPressure", "-"), nodeCustomRC);
                checkNodeConitions("am.kubernetes.outOfDisk", nodeConditions.getOrDefault("OutOfDisk", "False"), nodeConditionMessage.getOrDefault("OutOfDisk", "-"), nodeCustomRC);
                checkNodeConitions("am.kubernetes.network", nodeConditions.getOrDefault("NetworkUnavailable", "False"), nodeConditionMessage.getOrDefault("NetworkUnavailable", "-"), nodeCustomRC);

                if (nodeRowCritical || nodeRowWarning) {
                    // NodeCondition holds the messages of every True condition and of the first
                    // Unknown one, joined with no separator.
                    nodeDetails.append(nodeCustomRC.toString()).append("\n");
                } else {
                    nodeDetails.append(" ").append("\n");
                }

                // When a problem is found and the node resource exists, the threshold is applied
                // with status argument 1L and the combined messages. nodeHealthUp is cleared so
                // that the call below is skipped.
                if (nodeResourceId > 0 && (nodeRowCritical || nodeRowWarning)) {
                    nodeHealthUp = false;
                    AMThresholdApplier amThresholdApplier = new AMThresholdApplier();
                    amThresholdApplier.applyThreshold(nodeResourceId, 79600, 1L, System.currentTimeMillis(), nodeCustomRC.toString());
                }
            } else {
                nodeDetails.append("0").append("\t|").append(" ").append("\n");
            }

            // Otherwise, including for a node that is not Ready, the call with status argument 5L
            // and no message is made.
            if(nodeResourceId > 0 && nodeHealthUp) {
                AMThresholdApplier amThresholdApplier = new AMThresholdApplier();
                amThresholdApplier.applyThreshold(nodeResourceId, 79600, 5L, System.currentTimeMillis());
            }
        } catch(final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: appendNodeConditions() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in collecting Node Condition details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads one server setting and acts only when it is on. A True condition marks the node
     * critical and appends its message. An Unknown condition marks it as a warning, but appends
     * its message only if no earlier check had set the warning. Any other value, such as False,
     * changes nothing. Example: MemoryPressure Unknown and DiskPressure Unknown append only the
     * memory message.
     */
    private void checkNodeConitions(String dbKeyValue, String nodeCondition, String nodeMessage, StringBuilder nodeCustomRC) {
        try {
            if(DBUtil.getServerConfigValueasBoolean(dbKeyValue)) {
                if ("True".equalsIgnoreCase(nodeCondition)) {
                    nodeRowCritical = true;
                    nodeCustomRC.append(nodeMessage);
                } else if ("Unknown".equalsIgnoreCase(nodeCondition)) {
                    if(! nodeRowWarning) {
                        nodeCustomRC.append(nodeMessage);
                    }
                    nodeRowWarning = true;
                }
            }
        } catch(final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: checkNodeConitions() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in checking Node Condition details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Full collection as used by callMain; the probe goes through the Boolean overload with true.
     */
    private Hashtable<?, ?> collectData() {
        return this.collectData(false);
    }

    /**
     * Builds the command set, runs it through CLIPerformDataCollectionIfcImpl and returns the raw
     * result keyed by command string. Probe mode returns right after running. Full mode also
     * parses each -o json reply that is present into dcCommandResponse, logging and skipping
     * replies that fail to parse. It returns null if setting up or running the commands throws.
     */
    private Hashtable<?, ?> collectData(final Boolean isCallFromCheckAuth) {
        Hashtable<?, ?> cliCommandsResult = null;
        try {
            final CLIPerformDataCollectionIfcImpl cliDC = new CLIPerformDataCollectionIfcImpl();
            // MONITORTYPE is added after initialize and before doAndGetResult, which receives the
            // same Properties object.
            cliDC.initialize(cliProps);
            cliProps.put("MONITORTYPE", "Kubernetes");

            // Each command maps to an empty Vector, and the results come back under the same
            // command strings.
            final Hashtable<String, Vector<String>> commandsList = new Hashtable<>();
            // The probe uses plain kubectl get nodes, whose table header
            // validateCheckAuthCommandResponse checks, plus the namespace JSON that include
            // filtering needs.
            if(isCallFromCheckAuth) {
                commandsList.put("echo KUBE_CHECK_AUTH_CMD_OP_ST;kubectl get nodes;echo KUBE_CHECK_AUTH_CMD_OP_END", new Vector<>());
                commandsList.put("echo KUBE_NAMESPACE_CMD_OP_ST;kubectl get namespaces -o json;echo KUBE_NAMESPACE_CMD_OP_END", new Vector<>());
            } else {
                for (final String command : kubectlCommands) {
                    commandsList.put(command, new Vector<>());
                }
                // Events are the only optional command; without EventLog the events table is
                // written with a header and no rows.
                if (! isEventLogEnabled) {
                    commandsList.remove("echo KUBE_EVENT_CMD_OP_ST;kubectl get events -o json --all-namespaces;echo KUBE_EVENT_CMD_OP_END");
                }
            }

            cliCommandsResult = cliDC.doAndGetResult(cliProps, commandsList);
            if(isCallFromCheckAuth) {
                return cliCommandsResult;
            }

            JSONObject jsonObj;
            // Iterates the static list rather than commandsList, so a removed events command just
            // has no result and is skipped by the null check.
            for (final String command : kubectlCommands) {
                try {
                    if (cliCommandsResult.get(command) != null) {
                        // describe nodes and cluster-info are plain text and stay only in the raw
                        // result.
                        if(command.contains("-o json")) {
                            jsonObj = KubernetesMonitorUtil.cmdOutputInJSON((List<String>) cliCommandsResult.get(command));
                            dcCommandResponse.put(command, jsonObj);
                        }
                    }
                } catch(final Exception ex) {
                    AMLog.logContainerDC("KubernetesDataCollector :: collectData() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occured while parsing " + command + " command response. Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch(Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: collectData() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occured while collecting Data in SSH Mode. Error Message: " + e.getMessage());
            e.printStackTrace();
        }

        return cliCommandsResult;
    }

    /**
     * Walks the kubectl describe nodes text line by line. A line containing Name: sets the current
     * node. The allocated resources block gives that node's four percentages, and the
     * Non-terminated Pods block gives four percentages for each listed pod. Two layouts of the
     * allocated block are handled: one row per resource under a Resource/Requests/Limits header,
     * or a single row under a header naming CPU and memory requests and limits.
     */
    private void parseResourceUsageDetails(final Hashtable<?, ?> cliCommandsResult) {
        try {
            if (SecurityUtil.isValid(cliCommandsResult) && cliCommandsResult.containsKey("echo KUBE_DESCRIBE_CMD_OP_ST;kubectl describe nodes;echo KUBE_DESCRIBE_CMD_OP_END")) {
                Iterator<String> itr = ((Vector<String>) cliCommandsResult.get("echo KUBE_DESCRIBE_CMD_OP_ST;kubectl describe nodes;echo KUBE_DESCRIBE_CMD_OP_END")).iterator();
                String[] node;
                String nodeName = null;
                while (itr.hasNext()) {
                    try {
                        String nodeResponse = itr.next();
                        // Any line containing Name: sets the node, taking the second
                        // whitespace-separated token. For example, "Name:   worker-1" gives
                        // worker-1.
                        if (nodeResponse.contains("Name:")) {
                            node = nodeResponse.split("\\s+");
                            nodeName = node[1].trim();
                        } else if (nodeResponse.contains("Resource") && nodeResponse.contains("Requests") && nodeResponse.contains("Limits")) {
                            // Skips the line after the header, then reads the cpu row and the
                            // memory row. For example, "cpu 750m (37%) 0 (0%)" and "memory 140Mi
                            // (7%) 340Mi (17%)" give [37, 0, 7, 17].
                            itr.next();
                            String cpuValue = itr.next();
                            String memoryValue = itr.next();
                            ArrayList<Integer> resourceUsage = new ArrayList<>();
                            getResourceUsage(cpuValue.replaceAll("\\s+"," "), resourceUsage);
                            getResourceUsage(memoryValue.replaceAll("\\s+"," "), resourceUsage);
                            nodeResourceUsage.put(nodeName, resourceUsage);
                        } else if (nodeResponse.contains("CPU Requests") && nodeResponse.contains("CPU Limits") && nodeResponse.contains("Memory Requests") && nodeResponse.contains("Memory Limits")) {
                            // Same four values from a single row. For example, "750m (37%) 0 (0%)
                            // 140Mi (7%) 340Mi (17%)" gives [37, 0, 7, 17].
                            itr.next();
                            String resourceValue = itr.next();
                            ArrayList<Integer> resourceUsage = new ArrayList<>();
                            getResourceUsage(resourceValue.replaceAll("\\s+"," "), resourceUsage);
                            nodeResourceUsage.put(nodeName, resourceUsage);
                        } else if (nodeResponse.contains("Non-terminated Pods:")) {
                            // Skips the two lines after the block title, then reads pod rows until
                            // a line equal to Allocated resources:, ignoring case. That line is
                            // consumed here, so the outer loop resumes with the
                            // allocated-resources header.
                            itr.next();
                            itr.next();
                            while(itr.hasNext()) {
                                String podsValue = itr.next();
                                if("Allocated resources:".equalsIgnoreCase(podsValue)) {
                                    break;
                                }
                                // Whitespace is collapsed before splitting, and token 1 is taken
                                // as the pod name. For example, "default web-1 100m (5%) 0 (0%)
                                // 64Mi (3%) 0 (0%) 2d" gives the key web-1 and the values [5, 0,
                                // 3, 0].
                                String[] pods = podsValue.replaceAll("\\s+"," ").trim().split(" ");
                                String podsName = pods[1];
                                ArrayList<Integer> resourceUsage = new ArrayList<>();
                                getResourceUsage(podsValue, resourceUsage);
                                // Keyed by pod name only, so a later pod with the same name in
                                // another namespace replaces the earlier entry.
                                podsResourceUsage.put(podsName, resourceUsage);
                            }
                        }
                    } catch (final Exception ex) {
                        // A failing line, for example an itr.next() past the end, is logged, and
                        // the outer loop checks hasNext again.
                        AMLog.logContainerDC("KubernetesDataCollector :: parseResourceUsageDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing Describe Nodes details. ErrorMessage: "+ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: parseResourceUsageDetails() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in collecting Describe Nodes details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Appends to the given list each integer found inside parentheses with a percent sign, in
     * order of appearance. Example: "cpu 750m (37%) 0 (0%)" adds 37, then 0. Decimal values such
     * as (3.5%) are not captured, so the list can end up shorter than four.
     */
    private void getResourceUsage(final String commandResponse, final ArrayList<Integer> resourceUsage) {
        try {
            Pattern pattern = Pattern.compile("\\((\\d+)%\\)");
            final Matcher matcher = pattern.matcher(commandResponse);

            while (matcher.find()) {
                resourceUsage.add(Integer.parseInt(matcher.group(1)));
            }
        } catch(final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: getNodeResourceUsage() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in parsing Node Resource usage details. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true when some defaultPods key appears anywhere in the pod name and the pod's app
     * value equals that key's value, ignoring case. Example: coredns-5d78c9869d-x2k4p with app
     * kube-dns is Default, while the same name with app web is not. kube-proxy-abcde with k8s-app
     * kube-proxy is Default, since podsApp falls back to k8s-app.
     */
    private boolean isDefaultPodApplications(final String podsName, final String podsApp) {
        try {
            for(final Map.Entry<String, String> podDetails: defaultPods.entrySet()) {
                if(podsName.contains(podDetails.getKey()) && podsApp.equalsIgnoreCase(podDetails.getValue())) {
                    return true;
                }
            }
        } catch(final Exception e) {
            AMLog.logContainerDC("KubernetesDataCollector :: isDefaultPodApplications() :: ResourceID: "+resourceId+" :: HostName: "+hostName+" :: Exception in check Pod application type for "+podsName+"pod. ErrorMessage: "+e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
}
