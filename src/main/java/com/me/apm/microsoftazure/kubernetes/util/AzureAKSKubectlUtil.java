/*
 * Turns stored kubectl JSON responses for one Azure Kubernetes Service resource into
 * newline-separated text: a key=value block for the cluster version and delimited tables for
 * containers, services, deployments, persistent volumes and persistent volume claims. Callers fill
 * the instance through the setters and then call any of the get methods, which only read that
 * state and so can run in any order. Each table method writes a start marker and a header, one row
 * per item whose name was parsed, and an end marker. Items that fail to parse are logged, then
 * skipped or written with default values.
 */
package com.me.apm.microsoftazure.kubernetes.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureAKSKubectlUtil {
    /**
     * Used only to tag debug log lines and as an argument to the CloudUtility and
     * AzureResourcesUtil helpers; it stays -1 unless setResourceID is called.
     */
    private long resourceID = -1;
    /**
     * Passed with the resource ID to every CloudUtility date, byte and unit conversion call, so
     * those helpers know which monitor type the values belong to.
     */
    private String monitorType = "AzureKubernetesService";
    /**
     * Maps a kubectl argument string, such as "get services -o json --all-namespaces", to its
     * parsed JSON output. Lookups are exact string matches, so a key with different spacing or
     * flag order is not found and that table comes out empty.
     */
    private HashMap<String, JSONObject> commandResponse = new HashMap<>();
    /**
     * Maps a pod name to that pod's array of container status objects; getContainerDetails writes
     * at most one row per array element.
     */
    private HashMap<String, JSONArray> containerResponse = new HashMap<String , JSONArray>();
    /**
     * Keyed by the claim's namespace and name joined with a slash. getPVCDetails reads indexes 0
     * to 2 of each array, so every array needs at least three elements; an index error there is
     * caught only by the method-wide handler and ends the claim table early.
     */
    private Map<String, double[]> pvcUsageMap = new HashMap<>();

    /**
     * Returns a new instance on every call, so each caller gets its own empty maps and a resource
     * ID of -1 until the setters run.
     */
    public static AzureAKSKubectlUtil getAzureAKSKubectlUtil() {
        return new AzureAKSKubectlUtil();
    }

    /**
     * Set this before calling any get method so log lines and conversion calls carry the right
     * resource.
     */
    public void setResourceID(long resID) {
        this.resourceID = resID;
    }

    /**
     * Stores the given map itself rather than a copy, so later changes the caller makes to it are
     * seen by the get methods.
     */
    public void setCommandResponse(HashMap<String, JSONObject> cmdResponse) {
        this.commandResponse = cmdResponse;
    }


    /**
     * Keys become the pod name column and each array element a candidate container row; like the
     * other setters, this keeps the caller's map, not a copy.
     */
    public void setcontainerResponse(HashMap<String, JSONArray> cntrResponse){
        this.containerResponse = cntrResponse;
    }

    /**
     * Keys must be built as namespace + "/" + claim name to match the lookup in getPVCDetails.
     */
    public void setPVCUsageMap(Map<String, double[]> usageMap) {
        this.pvcUsageMap = usageMap;
    }

    /*This method will be used to construct cluster detail output*/
    public String getClusterDetails() {
        // gitVersion, compiler and platform keep this dash when the version response is missing,
        // has no serverVersion object, or lacks the field; buildDate's dash default is still
        // passed through CloudUtility.dateFormat.
        String gitVersion = "-";
        String buildDate = "-";
        String compiler = "-";
        String platform = "-";

        StringBuilder output = new StringBuilder();

        //kubectl version details cmd : kubectl version -o json
        try {
            // A missing key yields null here, which leads to the debug log in the else branch
            // rather than an exception.
            JSONObject versionJsonObject = commandResponse.get("version -o json");

            // optJSONObject returns null both when serverVersion is absent and when it is not a
            // JSON object, so either case falls to the else branch.
            if (versionJsonObject != null && versionJsonObject.optJSONObject("serverVersion") != null) {
                JSONObject serverVersionJObj = versionJsonObject.optJSONObject("serverVersion");

                if (serverVersionJObj != null) {
                    gitVersion = serverVersionJObj.optString("gitVersion", gitVersion);
                    // The raw buildDate, or the dash default, is reformatted by
                    // CloudUtility.dateFormat together with the monitor type and resource ID.
                    buildDate = CloudUtility.dateFormat(serverVersionJObj.optString("buildDate", buildDate), monitorType, resourceID, "Azure");
                    compiler = serverVersionJObj.optString("compiler", compiler);
                    platform = serverVersionJObj.optString("platform", platform);
                }
            } else {
                AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getClusterDetails()::No data in kubectl response for command version -o json");
            }
        } catch (Exception e) {
            // Any exception leaves the fields at whatever values were assigned before it, and the
            // key=value lines below are still written.
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getClusterDetails()::Error parsing cluster details from kubectl response::Response=" + commandResponse.get("version -o json"));
        }

        // These four lines are written even after an error, giving for example GitVersion=- when
        // nothing was parsed; each line ends with a newline.
        output.append("GitVersion").append("=").append(gitVersion).append("\n");
        output.append("BuildDate").append("=").append(buildDate).append("\n");
        output.append("Compiler").append("=").append(compiler).append("\n");
        output.append("Platform").append("=").append(platform).append("\n");

        return output.toString();
    }

    /*This method will be used to construct container detail output*/
    public String getContainerDetails() {
        StringBuilder output = new StringBuilder();

        try {
            String podsName = null;
            JSONArray ja_containerStatus = null;

            // The start marker and header come first; the header's nine columns match the nine
            // values appended per row below, each separated by a tab and a pipe.
            output.append("<--table Container Details starts-->").append("\n");
            output.append("ContainerId\t|Display Name\t|ContainerName\t|ContainerImage\t|ContainerPodsName\t|ContainerRestartCount\t|ContainerRunningStatus\t|ContainerStartedTime\t|ContainerAge").append("\n");

            // An empty map yields only the start marker, header and end marker, plus a debug log
            // entry.
            if (!containerResponse.isEmpty()) {
                for (Map.Entry<String, JSONArray> m : containerResponse.entrySet()) {

                    // podsName and ja_containerStatus are declared outside the inner try so the
                    // per-container error log can name the pod and its whole status array.
                    podsName = m.getKey();
                    ja_containerStatus = m.getValue();

                    for (int i = 0; i < ja_containerStatus.length(); i++) {

                        // Each container starts with these defaults; containerName starts null so
                        // a row is written only once a name has been read, and containerAge stays
                        // -1 unless the container is running.
                        String containerID = "N.D";
                        String containerName = null;
                        String containerImage = "N.D";
                        String containerRestartCount = "N.D";
                        String containerRunningStatus = "N.D";
                        String containerStartedTime = "N.D";
                        long containerAge = -1;

                        // Each container has its own try, so one malformed status affects only its
                        // own row and the loop continues with the next index.
                        try {
                            // optJSONObject returns null for an element that is not a JSON object;
                            // such an element leaves containerName null and produces no row.
                            JSONObject jo_containerStatus = ja_containerStatus.optJSONObject(i);

                            if (jo_containerStatus != null) {
                                containerID = jo_containerStatus.optString("containerID", containerID);
                                // A status without a name gets "N.D" and is still written; only an
                                // empty-string name is skipped by the check further down.
                                containerName = jo_containerStatus.optString("name", "N.D");
                                containerImage = jo_containerStatus.optString("image", "N.D");
                                containerRestartCount = jo_containerStatus.optString("restartCount", "N.D");

                                // The state keys are tested in the order running, terminated,
                                // waiting, and the first one present decides the status. A state
                                // object holding none of them leaves the status at "N.D", while a
                                // status with no state key at all is reported as Terminated.
                                if (jo_containerStatus.has("state")) {
                                    JSONObject jo_status = jo_containerStatus.optJSONObject("state");

                                    if (jo_status != null) {
                                        if (jo_status.has("running")) {
                                            JSONObject jo_running = jo_status.optJSONObject("running");
                                            containerRunningStatus = "Running";
                                            // startedAt is formatted first and that formatted
                                            // string is what calculateAge receives, so the age
                                            // relies on calculateAge accepting dateFormat's
                                            // output, or the "N.D" default when startedAt is
                                            // missing.
                                            containerStartedTime = CloudUtility.dateFormat( jo_running != null ? jo_running.optString("startedAt", "N.D") : "N.D", monitorType,resourceID,"Azure");

                                            //containerAge
                                            containerAge = AzureResourcesUtil.calculateAge(containerStartedTime, resourceID);
                                        } else if (jo_status.has("terminated")) {
                                            JSONObject jo_terminated = jo_status.optJSONObject("terminated");
                                            // The reason is compared case-insensitively, so
                                            // completed or COMPLETED both map to Completed; any
                                            // other reason, or a missing terminated object, maps
                                            // to Terminated.
                                            String containerStatus = jo_terminated != null ? jo_terminated.optString("reason", "N.D") : "N.D";
                                            // Checking reason from response to identify container status 'terminated completed'
                                            if ("Completed".equalsIgnoreCase(containerStatus)) {
                                                containerRunningStatus = "Completed";
                                            } else {
                                                containerRunningStatus = "Terminated";
                                            }

                                        } else if (jo_status.has("waiting")) {
                                            JSONObject jo_waiting = jo_status.optJSONObject("waiting");
                                            // A waiting reason, when present, becomes the status
                                            // text itself; with no reason, or no waiting object,
                                            // the status is the plain word Waiting.
                                            if (jo_waiting != null && jo_waiting.has("reason")) {
                                                containerRunningStatus = jo_waiting.optString("reason", "N.D");
                                            } else {
                                                containerRunningStatus = "Waiting";
                                            }
                                        }
                                    }
                                } else {
                                    containerRunningStatus = "Terminated";
                                }
                            }
                        } catch (Exception ex) {
                            // After an exception the row is still written if the name was read
                            // before the failure, with the fields not yet reached left at their
                            // defaults.
                            ex.printStackTrace();
                            AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getContainerDetails()::Error parsing container data::Pod name=" + podsName + "::Container details=" + ja_containerStatus + "::Index=" + i);
                        }

                        if(containerName != null && !containerName.isEmpty()){
                            output.append(containerID).append("\t|");

                            // The global setting is read once per container row, with "false" as
                            // its default, and chooses how the Display Name column is built.
                            String updatePodNameInDisplayName = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aks.update.pod.name.container.display.name","false");

                            // Example: container web in pod web-1 with ID abc gives web_web-1_abc
                            // when the setting is true, and web_abc otherwise; a missing ID shows
                            // as N.D in both forms.
                            if(StringUtils.isNotBlank(updatePodNameInDisplayName) && "true".equalsIgnoreCase(updatePodNameInDisplayName)){
                                String displayName  = containerName + "_" + podsName + "_" + containerID;
                                output.append(displayName).append("\t|");
                            }else{
                                output.append(containerName).append("_").append(containerID).append("\t|");
                            }

                            output.append(containerName).append("\t|");
                            output.append(containerImage).append("\t|");
                            output.append(podsName).append("\t|");
                            output.append(containerRestartCount).append("\t|");
                            output.append(containerRunningStatus).append("\t|");
                            output.append(containerStartedTime).append("\t|");
                            // The age is a long, so a container that is not running shows -1 in
                            // the last column.
                            output.append(containerAge).append("\n");
                        }
                    }
                }
            } else {
                AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getContainerDetails()::No data found for container response.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getContainerDetails()::Error parsing container data::Container details=" + containerResponse);
        }

        // The end marker is appended outside the try, so it appears even when parsing stopped
        // midway; rows appended before the failure are kept.
        output.append("<--table Container Details ends-->").append("\n");
        return output.toString();
    }

    /*This method will be used to construct services detail output*/
    public String getServicesDetails() {
        StringBuilder output = new StringBuilder();

        try {

            // The header's nine columns match the nine values appended for each service row.
            output.append("<--table Service Details starts-->").append("\n");
            output.append("ServiceName\t|ServiceUuid\t|ServiceNamespace\t|ServiceCreatedTime\t|ServiceType\t|ServiceHostIP\t|ServiceProtocol\t|ServiceTargetPort\t|ServiceApplication").append("\n");

            // When the services key is absent nothing is logged and only the markers and header
            // are returned; the debug log below fires only when the key is present with a null
            // value.
            if (commandResponse.containsKey("get services -o json --all-namespaces")) {
                JSONObject jsonObj = commandResponse.get("get services -o json --all-namespaces");

                if (jsonObj != null) {
                    // optJSONArray yields null when items is missing or not an array, which also
                    // gives an empty table without a log entry.
                    JSONArray ja_items = jsonObj.optJSONArray("items");
                    if (ja_items != null) {
                        for (int i = 0; i < ja_items.length(); i++) {
                            // serviceName stays null, so the item is skipped, unless metadata is a
                            // JSON object; every other column defaults to "N.D".
                            String serviceName = null;
                            String serviceUuid = "N.D";
                            String serviceNamespace = "N.D";
                            String serviceCreatedTime = "N.D";
                            String serviceType = "N.D";
                            String serviceHostIP = "N.D";
                            String serviceProtocol = "N.D";
                            String serviceTargetPort = "N.D";
                            String serviceApplication = "N.D";

                            try {
                                JSONObject jo_items = ja_items.optJSONObject(i);

                                if (jo_items != null) {
                                    JSONObject jo_metadata = jo_items.optJSONObject("metadata");

                                    if (jo_metadata != null) {
                                        serviceNamespace = jo_metadata.optString("namespace", serviceNamespace);

                                        // spec is optional: without it the type, host IP, protocol
                                        // and target port keep their "N.D" defaults while the row
                                        // is still written.
                                        JSONObject jo_spec = jo_items.optJSONObject("spec");

                                        serviceName = jo_metadata.optString("name", "N.D");
                                        serviceUuid = jo_metadata.optString("uid", serviceUuid);

                                        // A missing creationTimestamp passes the "N.D" default to
                                        // dateFormat instead of a timestamp.
                                        serviceCreatedTime = CloudUtility.dateFormat(jo_metadata.optString("creationTimestamp", serviceCreatedTime), monitorType,resourceID,"Azure");

                                        serviceType = jo_spec != null ? jo_spec.optString("type", serviceType) : serviceType;

                                        if (jo_spec != null) {
                                            if(jo_spec.has("clusterIP")) {
                                                serviceHostIP = jo_spec.optString("clusterIP", serviceHostIP);
                                            }

                                            // Only the first port entry supplies protocol and
                                            // targetPort. optString turns a numeric targetPort
                                            // such as 8080 into the text 8080, and a named port is
                                            // kept as its name.
                                            if(jo_spec.has("ports")) {
                                                JSONArray ja_port = jo_spec.optJSONArray("ports");
                                                if (ja_port.length() > 0) {
                                                    JSONObject jo_port = ja_port.optJSONObject(0);
                                                    serviceProtocol = jo_port != null ? jo_port.optString("protocol", serviceProtocol) : serviceProtocol;
                                                    serviceTargetPort = jo_port != null ? jo_port.optString("targetPort", serviceTargetPort) : serviceTargetPort;
                                                }
                                            }
                                        }

                                        // The app label is preferred and k8s-app is used only when
                                        // app is absent; with neither label, or labels that are
                                        // not an object, the application column stays "N.D".
                                        if (jo_metadata.has("labels")) {
                                            JSONObject jo_app = jo_metadata.optJSONObject("labels");
                                            if(jo_app != null && jo_app.has("app")){
                                                serviceApplication = jo_app.optString("app", serviceApplication);
                                            }else if(jo_app != null && jo_app.has("k8s-app")){
                                                serviceApplication = jo_app.optString("k8s-app", serviceApplication);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // The item keeps whatever was parsed before the exception and is
                                // written if its name was already read.
                                e.printStackTrace();
                                AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getServicesDetails()::Error parsing service data::Service items=" + ja_items + "::Index=" + i);
                            }

                            if (serviceName != null && !serviceName.isEmpty()) {
                                output.append(serviceName).append("\t|");
                                output.append(serviceUuid).append("\t|");
                                output.append(serviceNamespace).append("\t|");
                                output.append(serviceCreatedTime).append("\t|");
                                output.append(serviceType).append("\t|");
                                output.append(serviceHostIP).append("\t|");
                                output.append(serviceProtocol).append("\t|");
                                output.append(serviceTargetPort).append("\t|");
                                output.append(serviceApplication).append("\n");
                            }
                        }
                    }
                } else {
                    AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getServicesDetails()::No response data found for kubectl command get services -o json --all-namespaces");
                }
            }
        } catch (Exception e) {
            // An exception outside the per-item handling ends the table early; rows already
            // appended stay in the output and the end marker is still added.
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getServicesDetails()::Error parsing service data from kubectl response::Response="+ commandResponse.get("get services -o json --all-namespaces"));
        }

        output.append("<--table Service Details ends-->").append("\n");
        return output.toString();
    }

    /*This method will be used to construct deployment detail output*/
    public String getDeploymentDetails() {
        StringBuilder output = new StringBuilder();

        try {
            output.append("<--table Deployment Details starts-->").append("\n");
            // The header's six columns match the six values appended for each deployment row.
            output.append("DeploymentName\t|DeploymentUuid\t|DeploymentNamespace\t|DeploymentReplicaCount\t|DeploymentAvailableReplica\t|DeploymentAvailability").append("\n");

            //kubectl deployments details cmd : kubectl get deployments -o json --all-namespaces
            if (commandResponse.containsKey("get deployments -o json --all-namespaces")) {
                JSONObject jsonObj = commandResponse.get("get deployments -o json --all-namespaces");

                if (jsonObj != null) {
                    JSONArray ja_items = jsonObj.optJSONArray("items");
                    if (ja_items != null) {
                        for (int i = 0; i < ja_items.length(); i++) {
                            String deploymentName = null;
                            String deploymentUuid = "N.D";
                            String deploymentNamespace = "N.D";
                            String deploymentReplicaCount = "N.D";
                            String deploymentAvailableReplica = "N.D";
                            String deploymentAvailability = "N.D";

                            try {
                                // Reset for each deployment, so one with no Available condition is
                                // reported InActive rather than inheriting the previous item's
                                // result.
                                String availabilityStatus = "False";
                                JSONObject jo_items = ja_items.optJSONObject(i);

                                if (jo_items != null) {
                                    JSONObject jo_metadata = jo_items.optJSONObject("metadata");

                                    if (jo_metadata != null) {
                                        deploymentNamespace = jo_metadata.optString("namespace", deploymentNamespace);

                                        JSONObject jo_status = jo_items.optJSONObject("status");

                                        // The name is set before status is read, so an exception
                                        // later in this item still lets the row be written with
                                        // the values gathered up to that point.
                                        deploymentName = jo_metadata.optString("name", "N.D");
                                        deploymentUuid = jo_metadata.optString("uid", deploymentUuid);

                                        if (jo_status != null) {
                                            // optString without a default returns an empty string
                                            // when the key is missing, so a missing replica count
                                            // shows as an empty column, not "N.D".
                                            deploymentReplicaCount = jo_status.optString("replicas");
                                            deploymentAvailableReplica = jo_status.optString("availableReplicas");
                                            JSONArray ja_availability = jo_status.optJSONArray("conditions");

                                            //Loop through each deployments conditions to get availabilityStatus
                                            for (int j = 0; j < ja_availability.length(); j++) {
                                                try {
                                                    JSONObject jo_availability = ja_availability.optJSONObject(j);

                                                    if (jo_availability != null && "Available".equalsIgnoreCase(jo_availability.optString("type"))) {
                                                        availabilityStatus = jo_availability.optString("status");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getDeploymentDetails()::Error getting availability status::Availability=" + ja_availability + "::Index=" + j);
                                                }
                                            }

                                            // Only a status of True, in any letter case, gives
                                            // Active; any other value, or no Available condition,
                                            // gives InActive. Without a status object the column
                                            // stays "N.D".
                                            if ("True".equalsIgnoreCase(availabilityStatus)) {
                                                deploymentAvailability = "Active";
                                            } else {
                                                deploymentAvailability = "InActive";
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getDeploymentDetails()::Error parsing deployment data from kubectl response::Deployment items=" + ja_items + "::Index=" + i);
                            }

                            if (deploymentName != null && !deploymentName.isEmpty()) {
                                output.append(deploymentName).append("\t|");
                                output.append(deploymentUuid).append("\t|");
                                output.append(deploymentNamespace).append("\t|");
                                output.append(deploymentReplicaCount).append("\t|");
                                output.append(deploymentAvailableReplica).append("\t|");
                                output.append(deploymentAvailability).append("\n");
                            }
                        }
                    }
                } else {
                    AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getDeploymentDetails()::No response data found for kubectl command get deployments -o json --all-namespaces");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getDeploymentDetails()::Error parsing deployment data from kubectl response::Response=" + commandResponse.get("get deployments -o json --all-namespaces"));
        }

        output.append("<--table Deployment Details ends-->").append("\n");
        return output.toString();
    }

    /*This method will be used to construct persistent volume detail output*/
    public String getPVDetails() {
        StringBuilder output = new StringBuilder();

        try {
            output.append("<--table Persistent Volumes Details starts-->").append("\n");
            // The header's eight columns match the eight values appended for each volume row.
            output.append("PVName\t|PVUuid\t|PVCreatedTime\t|PVStatus\t|PVStorageClass\t|PVCapacity\t|PVAccessMode\t|PVClaim").append("\n");

            //persistent volumes details cmd : kubectl get persistentvolumes -o json --all-namespaces
            if (commandResponse.containsKey("get persistentvolumes -o json --all-namespaces")) {
                JSONObject jsonObj = commandResponse.get("get persistentvolumes -o json --all-namespaces");

                if (jsonObj != null) {
                    JSONArray ja_items = jsonObj.optJSONArray("items");
                    if (ja_items != null) {
                        for (int i = 0; i < ja_items.length(); i++) {
                            String pVName = null;
                            String pVUuid = "N.D";
                            String pVCreatedTime = "N.D";
                            String pVStatus = "N.D";
                            String pVStorageClass = "N.D";
                            // Capacity is a double, so it prints with a decimal point, for example
                            // -1.0 when it was never set.
                            double pVCapacity = -1;
                            String pVAccessMode = "N.D";
                            String pVClaim = "N.D";

                            try {
                                JSONObject jo_items = ja_items.optJSONObject(i);

                                if (jo_items != null) {
                                    JSONObject jo_metadata = jo_items.optJSONObject("metadata");
                                    JSONObject jo_status = jo_items.optJSONObject("status");
                                    JSONObject jo_spec = jo_items.optJSONObject("spec");

                                    // metadata, status and spec must all be JSON objects; if any
                                    // is missing the name stays null and the volume is left out of
                                    // the table.
                                    if (jo_metadata != null && jo_status != null && jo_spec != null) {
                                        pVName = jo_metadata.optString("name", "N.D");
                                        pVUuid = jo_metadata.optString("uid", "N.D");
                                        pVCreatedTime = CloudUtility.dateFormat(jo_metadata.optString("creationTimestamp", "N.D"), monitorType,resourceID,"Azure");
                                        pVStatus = jo_status.optString("phase", "N.D");
                                        pVStorageClass = jo_spec.optString("storageClassName", "N.D");

                                        // capacity is reported in GB (unit code 3)
                                        JSONObject jo_capacity = jo_spec.optJSONObject("capacity");
                                        // Without a capacity object, -1 is passed on to
                                        // memoryConvertion in place of a byte count; otherwise the
                                        // storage string is converted to bytes by convertingToByte
                                        // first.
                                        long memoryInByte = jo_capacity != null ? CloudUtility.convertingToByte(jo_capacity.optString("storage"), monitorType,resourceID,"Azure") : -1;
                                        pVCapacity = CloudUtility.memoryConvertion(3, memoryInByte, monitorType,resourceID,"Azure");

                                        JSONArray ja_accessMode = jo_spec.optJSONArray("accessModes");
                                        // Only the first access mode is shown, and optString(0)
                                        // gives an empty string when the array is empty.
                                        pVAccessMode = ja_accessMode.optString(0);

                                        if (jo_spec.has("claimRef")) {
                                            JSONObject jo_claim = jo_spec.optJSONObject("claimRef");
                                            // The claim column joins claim name and namespace with
                                            // a slash, for example data/default for claim data in
                                            // namespace default; optString has no default here, so
                                            // missing parts become empty strings.
                                            pVClaim = jo_claim != null ? jo_claim.optString("name") + "/" + jo_claim.optString("namespace") : "N.D";
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getPVDetails()::Error parsing PV data::PV items=" + ja_items + "::Index=" + i);
                            }

                            if (pVName != null && !pVName.isEmpty()) {
                                output.append(pVName).append("\t|");
                                output.append(pVUuid).append("\t|");
                                output.append(pVCreatedTime).append("\t|");
                                output.append(pVStatus).append("\t|");
                                output.append(pVStorageClass).append("\t|");
                                output.append(pVCapacity).append("\t|");
                                output.append(pVAccessMode).append("\t|");
                                output.append(pVClaim).append("\n");
                            }
                        }
                    }
                } else {
                    AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getPVDetails()::No response data found for kubectl command get persistentvolumes -o json --all-namespaces");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rows already written before a failure stay in the output, and the end marker below
            // is appended either way.
            AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getPVDetails()::Error parsing PV data from kubectl response::Response="+ commandResponse.get("get persistentvolumes -o json --all-namespaces"));
        }

        output.append("<--table Persistent Volumes Details ends-->").append("\n");
        return output.toString();
    }

    /*This method will be used to construct persistent volume claims detail output*/
    public String getPVCDetails() {
        StringBuilder output = new StringBuilder();

        try {
            output.append("<--table Persistent Volumes Claim Details starts-->").append("\n");
            // The header has fifteen columns: the third is the Display Name built from name and
            // UID, and the last five come from pvcUsageMap rather than the kubectl response.
            output.append("PVCName\t|PVCUuid\t|Display Name\t|PVCNamespace\t|PVCCreatedTime\t|PVCStatus\t|PVCStorageClass\t|PVCVolume\t|PVCAccessMode\t|PVCRequest\t|PVCUsableCapacity\t|PVCUsage\t|PVCFreeSpace\t|PVCUsagePer\t|PVCRequestUsagePer").append("\n");

            //persistent volume claim details cmd : kubectl get persistentvolumeclaims -o json --all-namespaces
            if (commandResponse.containsKey("get persistentvolumeclaims -o json --all-namespaces")) {
                JSONObject jsonObj = commandResponse.get("get persistentvolumeclaims -o json --all-namespaces");

                if (jsonObj != null) {
                    JSONArray ja_items = jsonObj.optJSONArray("items");
                    if (ja_items != null) {
                        for (int i = 0; i < ja_items.length(); i++) {
                            String pVCName = null;
                            String pVCUuid = "N.D";
                            String pVCNamespace = "N.D";
                            String pVCCreatedTime = "N.D";
                            String pVCStatus = "N.D";
                            String pVCStorageClass = "N.D";
                            String pVCVolume = "N.D";
                            String pVCAccessMode = "N.D";
                            // pVCRequest stays -1 when spec has no resources object, which later
                            // makes the request-based percentage -1 as well.
                            double pVCRequest = -1;
                            try {
                                JSONObject jo_items = ja_items.optJSONObject(i);

                                if (jo_items != null) {
                                    JSONObject jo_metadata = jo_items.optJSONObject("metadata");
                                    JSONObject jo_status = jo_items.optJSONObject("status");
                                    JSONObject jo_spec = jo_items.optJSONObject("spec");

                                    // As for volumes, all three of metadata, status and spec must
                                    // be objects, otherwise the claim gets no row.
                                    if (jo_metadata != null && jo_status != null && jo_spec != null) {
                                        pVCNamespace = jo_metadata.optString("namespace", "N.D");
                                        pVCName = jo_metadata.optString("name", "N.D");
                                        pVCUuid = jo_metadata.optString("uid", "N.D");
                                        pVCCreatedTime = CloudUtility.dateFormat(jo_metadata.optString("creationTimestamp", "N.D"), monitorType,resourceID,"Azure");
                                        pVCStatus = jo_status.optString("phase", "N.D");
                                        pVCStorageClass = jo_spec.optString("storageClassName", "N.D");
                                        pVCVolume = jo_spec.optString("volumeName", "N.D");

                                        JSONArray ja_accessMode = jo_spec.optJSONArray("accessModes");
                                        // Unlike the volume table, a missing accessModes array is
                                        // guarded here and gives "N.D".
                                        pVCAccessMode = ja_accessMode != null ? ja_accessMode.optString(0) : "N.D";

                                        JSONObject ja_resources = jo_spec.optJSONObject("resources");
                                        if (ja_resources != null) {
                                            JSONObject ja_requests = ja_resources.optJSONObject("requests");
                                            // A missing requests object sends the text "-1" to
                                            // convertingToByte; with requests present but no
                                            // storage key, optString passes an empty string.
                                            long memoryInByte = CloudUtility.convertingToByte(ja_requests != null ? ja_requests.optString("storage") : "-1", monitorType,resourceID,"Azure");
                                            // The requested size uses the same unit code 3
                                            // conversion as volume capacity.
                                            pVCRequest = CloudUtility.memoryConvertion(3, memoryInByte, monitorType,resourceID,"Azure");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getPVCDetails()::Error parsing PVC data::PVC items=" + ja_items + "::Index=" + i);
                            }

                            // The usage columns are filled outside the per-item try, so they come
                            // only from pvcUsageMap and stay -1 for a claim with no entry there.
                            if (pVCName != null && !pVCName.isEmpty()) {
                                double pVCUsage = -1;
                                double pVCUsableCapacity = -1;
                                double pVCFreeSpace = -1;
                                double pVCUsagePer = -1;
                                double pVCRequestUsagePer = -1;

                                // volume stats: [0] used, [1] usable capacity, [2] free space
                                double[] volumeStats = this.pvcUsageMap.get(pVCNamespace + "/" + pVCName);
                                if (volumeStats != null) {
                                    pVCUsableCapacity = volumeStats[1];
                                    pVCUsage = volumeStats[0];
                                    pVCFreeSpace = volumeStats[2];
                                    // The usage percentage compares used space with usable
                                    // capacity, while the request percentage compares it with the
                                    // requested size; for example used 5 against a usable 20 gives
                                    // 25.0.
                                    pVCUsagePer = calculateUsagePercentage(volumeStats[0], volumeStats[1]);
                                    pVCRequestUsagePer = calculateUsagePercentage(volumeStats[0], pVCRequest);
                                }

                                //Constructing pvc details
                                output.append(pVCName).append("\t|");
                                output.append(pVCUuid).append("\t|");
                                // Display Name is the claim name and UID joined by an underscore,
                                // for example data_1234.
                                output.append(pVCName).append("_").append(pVCUuid).append("\t|");
                                output.append(pVCNamespace).append("\t|");
                                output.append(pVCCreatedTime).append("\t|");
                                output.append(pVCStatus).append("\t|");
                                output.append(pVCStorageClass).append("\t|");
                                output.append(pVCVolume).append("\t|");
                                output.append(pVCAccessMode).append("\t|");
                                // Doubles print with a decimal point, so an unset request shows as
                                // -1.0.
                                output.append(pVCRequest).append("\t|");
                                output.append(pVCUsableCapacity).append("\t|");
                                output.append(pVCUsage).append("\t|");
                                output.append(pVCFreeSpace).append("\t|");
                                output.append(pVCUsagePer).append("\t|");
                                output.append(pVCRequestUsagePer).append("\n");
                            }
                        }
                    }
                } else {
                    AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getPVCDetails()::No response data found for kubectl command get persistentvolumeclaims -o json --all-namespaces");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rows already appended before the failure remain, and the end marker is still added
            // below.
            AMLog.logCloudMonitorDebug("Azure::AzureAKSKubectlUtil::ResID::" + resourceID + "::getPVCDetails()::Error parsing PVC data from kubectl response::Response="+ commandResponse.get("get persistentvolumeclaims -o json --all-namespaces"));
        }

        output.append("<--table Persistent Volumes Claim Details ends-->").append("\n");
        return output.toString();
    }

    // Percentage rounded to two decimals, or -1 when it cannot be computed
    private double calculateUsagePercentage(double used, double total) {
        // Multiplying by 100 twice before Math.round and dividing by 100 afterwards keeps two
        // decimals: used 1 and total 3 give 33.333..., times 100 is 3333.33, rounded to 3333, then
        // 33.33. A negative used value or a total of zero or less, such as the -1 request default,
        // returns -1, and zero used gives 0.0.
        if (used >= 0.0 && total > 0.0) {
            return Math.round((used / total) * 100.0 * 100.0) / 100.0;
        }
        return -1;
    }
}
