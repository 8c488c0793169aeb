/*
 * Collects monitoring data from a container engine's REST API and turns it into one text report of
 * key=value lines and pipe-separated tables. CheckAuthentication runs first, through callMain or
 * discover. It probes /version, builds the shared HTTPRequest, derives the versioned libpod path
 * prefix and may prepare a discovery filter, and it keeps all of these in fields. callMain then
 * fetches host info, pods, containers with their stats, and images in that order, and each step
 * appends to the shared podmanData buffer. Pod collection returns the names of pods that passed
 * the filter, so containers in those pods skip their own filter check.
 */
package com.calvodex.appmanager.vservers.podman;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields carry state from CheckAuthentication into the collection helpers, so each helper depends
 * on what the most recent CheckAuthentication call on this instance set up.
 */
public class PodmanDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Parsed from the resourceid property in callMain and read only in log messages, so it logs as
     * null when discover runs before any callMain.
     */
    private Long resourceId;
    /**
     * Read from the HostName property in CheckAuthentication and used as the HTTP target, for the
     * proxy lookup, as the argument when formatting response errors, and in logs.
     */
    private String hostName;
    /**
     * Versioned path prefix, /vV/libpod for a Version value V. It is set only when the /version
     * probe returns 200 with a usable version, and every collection path is built by appending to
     * it.
     */
    private String apiPrefix;
    /**
     * Report buffer, recreated at the start of each callMain. Every append helper writes into it
     * in call order, so the call order in callMain fixes the order of sections in the output.
     */
    private StringBuilder podmanData;
    /**
     * Connection built by CheckAuthentication and reused by getAPIResponse, which changes only its
     * URL path. Credentials, timeout, SSL flag and proxy stay as CheckAuthentication set them.
     */
    private HTTPRequest request;
    /**
     * Set to true only in CheckAuthentication, when advanced settings are on, a regex is given and
     * the regex validates. The pod and container loops test it before they touch discoveryFilter.
     */
    private boolean isDiscoveryFilterEnabled = false;
    private DiscoveryFilters discoveryFilter = null;

    /**
     * Attribute names passed to the DiscoveryFilters constructor. The pod loop supplies values
     * keyed PODS_NAME and PODS_STATE, and the container loop supplies CONTAINER_NAME,
     * CONTAINER_STATE and CONTAINER_IMAGE.
     */
    public static final ArrayList<String> DISCOVERY_ATTRIBUTES = new ArrayList<String>();

    static {
        DISCOVERY_ATTRIBUTES.add("CONTAINER_NAME");
        DISCOVERY_ATTRIBUTES.add("CONTAINER_STATE");
        DISCOVERY_ATTRIBUTES.add("CONTAINER_IMAGE");
        DISCOVERY_ATTRIBUTES.add("PODS_NAME");
        DISCOVERY_ATTRIBUTES.add("PODS_STATE");
    }

    @Override
    public String callMain(Properties props) {
        Instant startTime = Instant.now();
        podmanData = new StringBuilder();
        // Parsed before authentication, so a missing or non-numeric resourceid property throws out
        // of callMain instead of being reported in the output.
        resourceId = Long.parseLong(props.getProperty("resourceid"));
        Properties authProps = this.CheckAuthentication(props);
        if (SecurityUtil.isValid(authProps.getProperty("authentication"))) {
            if ("failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
                String availmess = authProps.getProperty("error");
                podmanData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
                podmanData.append("script_message").append("=").append(availmess).append("\n");
                podmanData.append("script_health").append("=").append(1).append("\n");
                podmanData.append("script_health_message").append("=").append(availmess).append("\n");
                return podmanData.toString();
            }
        }
        AMLog.logContainerDC("PodmanDataCollector :: callMain() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Started");
        this.appendScalarAttributeDetails();
        // Pods must be collected before containers. The returned list holds the names of pods that
        // passed the discovery filter, and containers in those pods are kept without their own
        // filter check. With the filter off the list is empty and is not consulted.
        ArrayList<String> discoveredPods = this.appendPodDetails();
        this.appendContainerDetails(discoveredPods);
        this.appendImageDetails();
        // The response time is always present on this path: it is stored as soon as /version
        // answers, and authentication can only pass after that answer.
        podmanData.append("script_responsetime").append("=").append(authProps.getProperty("script_responsetime")).append("\n");
        podmanData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
        podmanData.append("script_message").append("=").append(FormatUtil.getString("am.webclient.kubernetes.cluster.running")).append("\n");
        Instant endTime = Instant.now();
        Duration timeElapsed = Duration.between(startTime, endTime);
        AMLog.logContainerDC("PodmanDataCollector :: callMain() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: DataCollection Completed :: " + timeElapsed.toMillis() + "ms");
        return podmanData.toString();
    }

    @Override
    public Properties discover(Properties props) {
        // Runs the same connection check and returns its properties unchanged. As a side effect it
        // sets hostName, request, apiPrefix and the filter fields on this instance.
        return this.CheckAuthentication(props);
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        String authentication = "failed", availmess = FormatUtil.getString("eum.dc.errorcode.7006");
        // Starts at 1, and only a 200 or a 401 answer changes it to 0. So a 401, or a 200 with an
        // unusable version, reports 0 while authentication stays failed.
        Integer availability = Integer.parseInt("1");
        Properties authResult = new Properties();
        try {
            hostName = props.getProperty("HostName");
            request = new HTTPRequest(hostName, Integer.parseInt(props.getProperty("Port")), Boolean.parseBoolean(props.getProperty("sslenabled")));
            request.setFormSubmissionData("G");
            request.setUrlpath("/version");
            request.setResponseType("J");
            request.setURLResponseLevel(false);
            request.isWebContentRequired(true);
            request.setConnectionTimeout(Integer.parseInt(props.getProperty("timeout")));
            request.setAuthCredentials(props.getProperty("UserName"), props.getProperty("Password"));
            // A proxy is applied only when the lookup for this host returns a non-empty set of
            // properties.
            Properties proxyProperty = ProxyUtil.proxyCheck(hostName);
            if (SecurityUtil.isValid(proxyProperty) && (! proxyProperty.isEmpty())) {
                request.setProxyProps(proxyProperty);
            }
            URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
            HTTPResponse apiResponse = urlDC.getResponse(request);
            authResult.setProperty("script_responsetime", String.valueOf(apiResponse.getResponsetime()));
            int responseCode = apiResponse.getResponseCode();
            // Outcomes by status: 200 with a usable version passes, subject to the filter check
            // below. 200 without a usable version fails with the invalid-version message. 401
            // fails with its own message. Any other code fails with the response's error text,
            // formatted with the host name.
            if (responseCode == 200) {
                availability = Integer.parseInt("0");
                String apiVersion = this.getAPIVersion(apiResponse.getResponse());
                // getAPIVersion returns - when the body has no version or cannot be parsed, so
                // this test treats that marker the same as a missing value.
                if (SecurityUtil.isValid(apiVersion) && (! "-".equals(apiVersion))) {
                    apiPrefix = "/v" + apiVersion + "/libpod";
                    authentication = "passed";
                    availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
                    // The filter is built only when AdvancedSettings is true and a regex is
                    // present. An invalid regex turns an otherwise passed check into failed with
                    // the validator's error message, while availability stays 0.
                    boolean advancedSettings = Boolean.parseBoolean(props.getProperty("AdvancedSettings"));
                    String discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex");
                    if (advancedSettings && SecurityUtil.isValid(discoveryFilterRegex)) {
                        discoveryFilter = new DiscoveryFilters(discoveryFilterRegex, DISCOVERY_ATTRIBUTES);
                        Properties prop = discoveryFilter.isValidRegexPattern();
                        String status = prop.getProperty("Status");
                        if ("failed".equalsIgnoreCase(status)) {
                            authentication = "failed";
                            availmess = prop.getProperty("ErrorMessage");
                        } else {
                            isDiscoveryFilterEnabled = true;
                        }
                    }
                } else {
                    availmess = FormatUtil.getString("am.podman.invalid.apiversion");
                }
            } else {
                if (responseCode == 401) {
                    availmess = FormatUtil.getString("eum.dc.openstack.errorcode.401");
                    availability = Integer.parseInt("0");
                } else {
                    availmess = FormatUtil.getString(apiResponse.getError(), new String[]{hostName});
                }
            }
            if ("passed".equalsIgnoreCase(authentication)) {
                AMLog.logContainerDC("PodmanDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Connection Established.");
            } else {
                AMLog.logContainerDC("PodmanDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Unable to connect to Perform Data Collection. Error Message: " + availmess);
            }
        } catch (Exception e) {
            AMLog.logContainerDC("PodmanDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception while performing Check Authentication. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        // Written after the try, so these three properties are present even when an exception ends
        // the check early.
        authResult.setProperty("authentication", authentication);
        authResult.setProperty("error", availmess);
        authResult.setProperty("script_availability", String.valueOf(availability));
        return authResult;
    }

    /**
     * Reads the top-level Version field and falls back to ApiVersion only when Version is absent.
     * It returns - for an invalid body, a body with neither key, or a parse failure. For example,
     * {"ApiVersion":"V"} yields V, and {} yields -.
     */
    private String getAPIVersion(String apiResponse) {
        String version = "-";
        try {
            if (SecurityUtil.isValid(apiResponse)) {
                JSONObject jo = new JSONObject(apiResponse);
                if (jo.has("Version")) {
                    version = jo.getString("Version");
                } else if (jo.has("ApiVersion")) {
                    version = jo.getString("ApiVersion");
                }
            }
        } catch (Exception ex) {
            AMLog.logContainerDC("PodmanDataCollector :: getAPIVersion() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception while getting the Rest API Version. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return version;
    }

    /**
     * Calls /info and appends host, version and image-store values as key=value lines. A missing
     * host or version object throws before anything is appended. A missing store object throws
     * after all other lines, which leaves out only ImageCount.
     */
    private void appendScalarAttributeDetails() {
        try {
            String apiResponse = this.getAPIResponse(apiPrefix + "/info");
            if (!SecurityUtil.isValid(apiResponse)) {
                AMLog.logContainerDC("PodmanDataCollector :: appendScalarDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Empty API Response for /info API");
                return;
            }
            JSONObject jo = new JSONObject(apiResponse);
            JSONObject host = jo.getJSONObject("host");
            JSONObject version = jo.getJSONObject("version");

            long totalMemory = host.optLong("memTotal");
            long freeMemory = host.optLong("memFree");
            // Used memory and swap are total minus free. For example, memTotal 8000 and memFree
            // 3000 give 5000 before unit conversion. optLong yields 0 for absent fields, so a
            // missing total gives 0.
            long usedMemory = totalMemory - freeMemory;
            long totalSwap = host.optLong("swapTotal");
            long freeSwap = host.optLong("swapFree");
            long usedSwap = totalSwap - freeSwap;
            podmanData.append("CPUCore").append("=").append(host.optInt("cpus")).append("\n");
            podmanData.append("TotalMemory").append("=").append(MathUtil.memoryConvertion(3, totalMemory)).append("\n");
            podmanData.append("FreeMemory").append("=").append(MathUtil.memoryConvertion(3, freeMemory)).append("\n");
            podmanData.append("UsedMemory").append("=").append(MathUtil.memoryConvertion(3, usedMemory)).append("\n");
            podmanData.append("UsedMemoryInPercentage").append("=").append(MathUtil.calculatePercentage(usedMemory, totalMemory)).append("\n");
            podmanData.append("TotalSwapMemory").append("=").append(MathUtil.memoryConvertion(3, totalSwap)).append("\n");
            podmanData.append("FreeSwapMemory").append("=").append(MathUtil.memoryConvertion(3, freeSwap)).append("\n");
            podmanData.append("UsedSwapMemory").append("=").append(MathUtil.memoryConvertion(3, usedSwap)).append("\n");
            // A host without swap has a total of 0. The conditional then reports 0.0 instead of
            // passing a zero total to the percentage helper.
            podmanData.append("UsedSwapMemoryInPercentage").append("=").append(totalSwap == 0 ? 0.0 : MathUtil.calculatePercentage(usedSwap, totalSwap)).append("\n");
            // Missing text fields fall back to N.D, the same placeholder the tables use for empty
            // cells.
            podmanData.append("Hostname").append("=").append(host.optString("hostname", "N.D")).append("\n");
            podmanData.append("OperatingSystem").append("=").append(host.optString("os", "N.D")).append("\n");
            podmanData.append("ServerUpTime").append("=").append(host.optString("uptime", "N.D")).append("\n");
            podmanData.append("Arch").append("=").append(host.optString("arch", "N.D")).append("\n");
            podmanData.append("KernelVersion").append("=").append(host.optString("kernel", "N.D")).append("\n");
            podmanData.append("Version").append("=").append(version.optString("Version", "N.D")).append("\n");
            podmanData.append("ApiVersion").append("=").append(version.optString("APIVersion", "N.D")).append("\n");
            // Reads the BuiltTime key. When it is absent, the string N.D itself is passed to the
            // timestamp formatter.
            podmanData.append("BuildTime").append("=").append(FormatUtil.getAPMTimeStampForOffset(version.optString("BuiltTime", "N.D"))).append("\n");
            podmanData.append("ImageCount").append("=").append(jo.getJSONObject("store").getJSONObject("imageStore").optInt("number")).append("\n");
        } catch (Exception ex) {
            AMLog.logContainerDC("PodmanDataCollector :: appendScalarAttributeDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while appending Scalar Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Builds a map from container id to column values in two passes, first list-and-inspect and
     * then stats, and writes one table row per map entry. Rows come out in HashMap iteration
     * order, not API order. The count lines from parseContainerDetails land before this table's
     * start marker, because parsing runs before the header is written.
     */
    private void appendContainerDetails(ArrayList<String> discoveredPods) {
        HashMap<String, HashMap<String, String>> containerDetails = new HashMap<>();
        this.parseContainerDetails(containerDetails, discoveredPods);
        this.parseContainerStats(containerDetails);
        //Append Data
        podmanData.append("<--table ContainerDetails starts-->\n");
        // Header and row cells must stay in the same order. The display name column repeats
        // ContainerName, which is why the name is appended twice below.
        podmanData.append("ContainerId\t|ContainerName\t|display name\t|ContainerPodName\t|ContainerImage\t|ContainerNamespace\t|ContainerState\t|ContainerIPAddress\t|ContainerRestartCount\t|ContainerCPUUsage\t|ContainerMemoryUsagePer\t|ContainerMemoryUsage\t|ContainerNetworkInput\t|ContainerNetworkOutput\t|ContainerDiskRead\t|ContainerDiskWrite\t|ContainerUPTime\t|ContainerCreatedTime\t|ContainerStartTime\t|ContainerExitCode\t|ContainerExitTime\n");
        try {
            for (String containerId : containerDetails.keySet()) {
                try {
                    HashMap<String, String> containerDetail = containerDetails.get(containerId);
                    StringBuilder containerDetailsStr = new StringBuilder();
                    // Any column that neither pass filled prints as N.D. An example is the stats
                    // columns for a container missing from the stats response.
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerId", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerName", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerName", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerPodName", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerImage", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerNamespace", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerState", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerIPAddress", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerRestartCount", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerCPUUsage", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerMemoryUsagePer", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerMemoryUsage", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerNetworkInput", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerNetworkOutput", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerDiskRead", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerDiskWrite", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerUPTime", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerCreatedTime", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerStartTime", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerExitCode", "N.D")).append("\t|");
                    containerDetailsStr.append(containerDetail.getOrDefault("ContainerExitTime", "N.D")).append("\n");
                    podmanData.append(containerDetailsStr);
                } catch (Exception e) {
                    AMLog.logContainerDC("PodmanDataCollector :: appendContainerDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while appending Individual Container Details for Id: " + containerId + ". Error Message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.logContainerDC("PodmanDataCollector :: appendContainerDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while appending Container Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        podmanData.append("<--table ContainerDetails ends-->\n");
    }

    /**
     * Lists all containers, including stopped ones (all=true), applies the discovery filter, and
     * fills a map entry for each kept container. It then makes one inspect call per container for
     * namespace, restart count and IP address. The six count lines are appended only when the list
     * call returned a body that parsed as an array.
     */
    private void parseContainerDetails(HashMap<String, HashMap<String, String>> containerDetails, ArrayList<String> discoveredPods) {
        try {
            String apiResponse = this.getAPIResponse(apiPrefix + "/containers/json?all=true");
            if (!SecurityUtil.isValid(apiResponse)) {
                AMLog.logContainerDC("PodmanDataCollector :: parseContainerDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Empty API Response for Container API.");
                return;
            }
            long containerCount = 0;
            long runningContainerCount = 0;
            long transitionContainerCount = 0;
            long stoppedContainerCount = 0;
            long configuredContainerCount = 0;
            long unknownContainerCount = 0;
            JSONArray containers = new JSONArray(apiResponse);
            for (int i = 0; i < containers.length(); i++) {
                try {
                    JSONObject container = containers.getJSONObject(i);
                    String containerId = container.optString("Id");
                    JSONArray namesArr = container.optJSONArray("Names");
                    // Uses the first entry of Names, or the Id when the Names array is absent.
                    String containerName = namesArr != null ? namesArr.optString(0) : containerId;
                    String containerState = container.optString("State");
                    String containerPodName = container.optString("PodName");
                    String containerImage = container.optString("Image");
                    // The filter applies only to containers whose PodName is not among the pods
                    // kept by the pod filter. A container in a kept pod is always collected, even
                    // when its own name, state or image would not match.
                    if (isDiscoveryFilterEnabled && (! discoveredPods.contains(containerPodName))) {
                        HashMap<String, String> attributeValues = new HashMap<>();
                        attributeValues.put("CONTAINER_NAME", containerName);
                        attributeValues.put("CONTAINER_STATE", containerState);
                        attributeValues.put("CONTAINER_IMAGE", containerImage);
                        if (! discoveryFilter.doesDiscoveryPatternMatches("CONTAINER", attributeValues)) {
                            AMLog.debug("PodmanDataCollector :: parseContainerDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Skipping the Container: " + containerName + " as it doesn't match the Discovery Filter criteria.");
                            continue;
                        }
                    }
                    // Counts only containers that passed the filter, so the total matches the rows
                    // written.
                    containerCount = containerCount + 1;
                    long startedAt = container.optLong("StartedAt");
                    // computeIfAbsent reuses an existing entry. A repeated Id therefore overwrites
                    // the earlier values in one row, while the counters still count it twice.
                    HashMap<String, String> containerDetail = containerDetails.computeIfAbsent(containerId, k -> new HashMap<>());
                    containerDetail.put("ContainerId", containerId);
                    containerDetail.put("ContainerName", containerName);
                    containerDetail.put("ContainerPodName", containerPodName);
                    containerDetail.put("ContainerImage", containerImage);
                    containerDetail.put("ContainerState", containerState);
                    containerDetail.put("ContainerCreatedTime", FormatUtil.getAPMTimeStampForOffset(container.optString("Created")));
                    // StartedAt is multiplied by 1000 before formatting as milliseconds, so a
                    // value of 1,000 becomes 1,000,000. Zero or a missing value shows N.D.
                    containerDetail.put("ContainerStartTime", (startedAt > 0) ? MathUtil.convertMillisecondToDateFormat(startedAt * 1000L) : "N.D");
                    containerDetail.put("ContainerExitCode", container.optString("ExitCode"));
                    // Exit time is filled only when Exited is true. ExitedAt gets the same
                    // times-1000 conversion.
                    containerDetail.put("ContainerExitTime", container.optBoolean("Exited", false) ? MathUtil.convertMillisecondToDateFormat(container.optLong("ExitedAt") * 1000L) : "N.D");
                    // Uptime is now minus the start time in milliseconds. For example, a start
                    // 90,000 ms ago gives a 90 s duration. An exited container has none ("N.D").
                    String upTime = (startedAt > 0 && !container.optBoolean("Exited", false)) ? FormatUtil.getDurationString((System.currentTimeMillis() - (startedAt * 1000L))) : "N.D";
                    containerDetail.put("ContainerUPTime", upTime);

                    // Lowercased so matching ignores case. restarting, removing and paused count
                    // as transition; exited, dead and stopped as stopped; created and configured
                    // as configured. Anything else, including an empty state, counts as unknown.
                    containerState = containerState.toLowerCase();
                    if ("running".equals(containerState)) {
                        runningContainerCount = runningContainerCount + 1;
                    } else if ("restarting".equals(containerState) || "removing".equals(containerState) || "paused".equals(containerState)) {
                        transitionContainerCount = transitionContainerCount + 1;
                    } else if ("exited".equals(containerState) || "dead".equals(containerState) || "stopped".equals(containerState)) {
                        stoppedContainerCount = stoppedContainerCount + 1;
                    } else if ("created".equals(containerState) || "configured".equals(containerState)) {
                        configuredContainerCount = configuredContainerCount + 1;
                    } else {
                        unknownContainerCount = unknownContainerCount + 1;
                    }

                    // Per-container inspect call. When it fails, namespace, restart count and IP
                    // stay unset and print as N.D. A missing NetworkSettings object throws inside
                    // the try, after this container's other fields and counters are already
                    // recorded.
                    String response = this.getAPIResponse(apiPrefix + "/containers/" + containerId + "/json");
                    if (!SecurityUtil.isValid(response)) {
                        AMLog.logContainerDC("PodmanDataCollector :: parseContainerDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Empty API Response for Id: " + containerId);
                    } else {
                        JSONObject containerDetailsJSON = new JSONObject(response);
                        containerDetail.put("ContainerNamespace", containerDetailsJSON.optString("Namespaces"));
                        containerDetail.put("ContainerRestartCount", containerDetailsJSON.optString("RestartCount"));
                        containerDetail.put("ContainerIPAddress", containerDetailsJSON.optJSONObject("NetworkSettings").optString("IPAddress"));
                    }
                } catch (Exception e) {
                    AMLog.logContainerDC("PodmanDataCollector :: parseContainerDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while parsing Individual Container Details. Error Message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            //Append Data
            podmanData.append("ContainerCount").append("=").append(containerCount).append("\n");
            podmanData.append("RunningContainersCount").append("=").append(runningContainerCount).append("\n");
            podmanData.append("TransitionContainerCount").append("=").append(transitionContainerCount).append("\n");
            podmanData.append("StoppedContainerCount").append("=").append(stoppedContainerCount).append("\n");
            podmanData.append("ConfiguredContainerCount").append("=").append(configuredContainerCount).append("\n");
            podmanData.append("UnknownContainerCount").append("=").append(unknownContainerCount).append("\n");
        } catch (Exception ex) {
            AMLog.logContainerDC("PodmanDataCollector :: parseContainerDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while appending Container Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Fetches one non-streamed stats snapshot for all containers and copies usage values into
     * entries that parseContainerDetails already created, matching on ContainerID. Stats for ids
     * not in the map, such as filtered-out containers, are ignored, which is why this pass must
     * run after the details pass.
     */
    private void parseContainerStats(HashMap<String, HashMap<String, String>> containerDetails) {
        try {
            String apiResponse = this.getAPIResponse(apiPrefix + "/containers/stats?all=true&stream=false");
            if (!SecurityUtil.isValid(apiResponse)) {
                AMLog.logContainerDC("PodmanDataCollector :: parseContainerStats() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Empty API Response for Container Stats API.");
                return;
            }
            JSONArray containers = new JSONObject(apiResponse).optJSONArray("Stats");
            if (containers == null || containers.length() == 0) {
                AMLog.logContainerDC("PodmanDataCollector :: parseContainerStats() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: No Stats data found in the API Response.");
                return;
            }
            for (int i = 0; i < containers.length(); i++) {
                try {
                    JSONObject container = containers.getJSONObject(i);
                    String id = container.optString("ContainerID");
                    if (containerDetails.containsKey(id)) {
                        HashMap<String, String> containerDetail = containerDetails.get(id);
                        // Percentages are formatted to two decimals, so CPU 12.3456 becomes 12.35.
                        // A missing field gives optDouble's NaN, which prints as NaN.
                        containerDetail.put("ContainerCPUUsage", String.format("%.2f", container.optDouble("CPU")));
                        containerDetail.put("ContainerMemoryUsagePer", String.format("%.2f", container.optDouble("MemPerc")));
                        // Memory usage goes through memoryConvertion with a different first
                        // argument from the network and block I/O values. Raw values are read as
                        // longs, and absent fields read as 0.
                        containerDetail.put("ContainerMemoryUsage", String.valueOf(MathUtil.memoryConvertion(2, container.optLong("MemUsage"))));
                        containerDetail.put("ContainerNetworkInput", String.valueOf(MathUtil.memoryConvertion(1, container.optLong("NetInput"))));
                        containerDetail.put("ContainerNetworkOutput", String.valueOf(MathUtil.memoryConvertion(1, container.optLong("NetOutput"))));
                        containerDetail.put("ContainerDiskRead", String.valueOf(MathUtil.memoryConvertion(1, container.optLong("BlockInput"))));
                        containerDetail.put("ContainerDiskWrite", String.valueOf(MathUtil.memoryConvertion(1, container.optLong("BlockOutput"))));
                    }
                } catch (Exception e) {
                    AMLog.logContainerDC("PodmanDataCollector :: parseContainerStats() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while parsing Individual Container Stats. Error Message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.logContainerDC("PodmanDataCollector :: parseContainerStats() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while parsing Container Stats. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Lists pods, applies the discovery filter, and writes one PodsDetails row per kept pod with
     * per-state counts of its member containers. The pod totals are appended after the table's end
     * marker. Returns the names of pods that passed the filter; with the filter off the list stays
     * empty.
     */
    private ArrayList<String> appendPodDetails() {
        long podsCount = 0;
        long runningPodsCount = 0;
        long pausedPodsCount = 0;
        long stoppedPodsCount = 0;
        long createdPodsCount = 0;
        long unknownPodsCount = 0;
        ArrayList<String> discoveredPods = new ArrayList<>();
        // Append for Pod details
        podmanData.append("<--table PodsDetails starts-->\n");
        podmanData.append("PodsId\t|PodsName\t|display name\t|PodsNamespace\t|PodsState\t|PodsContainersCount\t|PodsRunningContainersCount\t|PodsTransitionContainerCount\t|PodsStoppedContainerCount\t|PodsConfiguredContainerCount\t|PodsUnknownContainerCount\t|PodsCreatedTime\n");
        try {
            String apiResponse = this.getAPIResponse(apiPrefix + "/pods/json");
            if (!SecurityUtil.isValid(apiResponse)) {
                AMLog.logContainerDC("PodmanDataCollector :: appendPodDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Empty API Response for Pods API.");
                return discoveredPods;
            }
            JSONArray pods = new JSONArray(apiResponse);
            for (int i = 0; i < pods.length(); i++) {
                try {
                    long runningContainerCount = 0;
                    long transitionContainerCount = 0;
                    long stoppedContainerCount = 0;
                    long configuredContainerCount = 0;
                    long unknownContainerCount = 0;
                    StringBuilder podDetails = new StringBuilder();
                    JSONObject pod = pods.getJSONObject(i);
                    JSONArray containersArr = pod.optJSONArray("Containers");
                    String podsName = pod.optString("Name");
                    String podsState = pod.optString("Status");
                    // With the filter on, only pods matching on PODS_NAME and PODS_STATE are
                    // written and counted, and their names are recorded for the container pass.
                    if (isDiscoveryFilterEnabled) {
                        HashMap<String, String> attributeValues = new HashMap<>();
                        attributeValues.put("PODS_NAME", podsName);
                        attributeValues.put("PODS_STATE", podsState);
                        if (! discoveryFilter.doesDiscoveryPatternMatches("PODS", attributeValues)) {
                            AMLog.debug("PodmanDataCollector :: appendPodDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Skipping the PODS: " + podsName + " as it doesn't match the Discovery Filter criteria.");
                            continue;
                        }
                        discoveredPods.add(podsName);
                    }
                    podsCount = podsCount + 1;
                    podDetails.append(pod.optString("Id")).append("\t|");
                    podDetails.append(podsName).append("\t|");
                    podDetails.append(podsName).append("\t|");
                    podDetails.append(pod.optString("Namespace")).append("\t|");
                    podDetails.append(podsState).append("\t|");
                    // The container count is the length of the pod's Containers array. A pod
                    // without that array throws here, and its partial row is never added, because
                    // podDetails joins the report only when complete.
                    podDetails.append(containersArr.length()).append("\t|");
                    for (int j = 0; j < containersArr.length(); j++) {
                        JSONObject container = containersArr.getJSONObject(j);
                        // Member states use the same classification as the container pass but read
                        // Status instead of State. A missing Status counts as unknown.
                        String containerState = container.optString("Status", "").toLowerCase();
                        if ("running".equals(containerState)) {
                            runningContainerCount = runningContainerCount + 1;
                        } else if ("restarting".equals(containerState) || "removing".equals(containerState) || "paused".equals(containerState)) {
                            transitionContainerCount = transitionContainerCount + 1;
                        } else if ("exited".equals(containerState) || "dead".equals(containerState) || "stopped".equals(containerState)) {
                            stoppedContainerCount = stoppedContainerCount + 1;
                        } else if ("created".equals(containerState) || "configured".equals(containerState)) {
                            configuredContainerCount = configuredContainerCount + 1;
                        } else {
                            unknownContainerCount = unknownContainerCount + 1;
                        }
                    }
                    podDetails.append(runningContainerCount).append("\t|");
                    podDetails.append(transitionContainerCount).append("\t|");
                    podDetails.append(stoppedContainerCount).append("\t|");
                    podDetails.append(configuredContainerCount).append("\t|");
                    podDetails.append(unknownContainerCount).append("\t|");
                    // Created is a timestamp string passed to the offset formatter, unlike image
                    // creation times, which are multiplied by 1000.
                    podDetails.append(FormatUtil.getAPMTimeStampForOffset(pod.optString("Created"))).append("\n");
                    podmanData.append(podDetails);

                    // Pod states map differently from container states. degraded counts as
                    // running, paused has its own counter, stopped, exited and dead are grouped
                    // together, and anything else is unknown.
                    podsState = podsState.toLowerCase();
                    if ("running".equals(podsState) || "degraded".equals(podsState)) {
                        runningPodsCount = runningPodsCount + 1;
                    } else if ("created".equals(podsState)) {
                        createdPodsCount = createdPodsCount + 1;
                    } else if ("paused".equals(podsState)) {
                        pausedPodsCount = pausedPodsCount + 1;
                    } else if ("stopped".equals(podsState) || "exited".equals(podsState) || "dead".equals(podsState)) {
                        stoppedPodsCount = stoppedPodsCount + 1;
                    } else {
                        unknownPodsCount = unknownPodsCount + 1;
                    }
                } catch (Exception e) {
                    AMLog.logContainerDC("PodmanDataCollector :: appendPodDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while appending Individual Pods Details.. Error Message: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.logContainerDC("PodmanDataCollector :: appendPodDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while appending Pod Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        // Append for Pod details
        podmanData.append("<--table PodsDetails ends-->\n");
        podmanData.append("PodsCount").append("=").append(podsCount).append("\n");
        podmanData.append("RunningPodsCount").append("=").append(runningPodsCount).append("\n");
        podmanData.append("CreatedPodsCount").append("=").append(createdPodsCount).append("\n");
        podmanData.append("StoppedPodsCount").append("=").append(stoppedPodsCount).append("\n");
        podmanData.append("PausedPodsCount").append("=").append(pausedPodsCount).append("\n");
        podmanData.append("UnknownPodsCount").append("=").append(unknownPodsCount).append("\n");
        return discoveredPods;
    }

    /**
     * Lists images and writes one ImageDetails row each. The name is the first Names entry, or the
     * Id when Names is absent, and it fills both the name and display name columns. Unlike pods
     * and containers, images are never filtered.
     */
    private void appendImageDetails() {
        // Append for Image details
        podmanData.append("<--table ImageDetails starts-->\n");
        podmanData.append("ImageId\t|ImageName\t|display name\t|ImageDigest\t|ImageSize\t|ImageVirtualSize\t|ContainersCount\t|ImageCreatedTime\n");
        try {
            String apiResponse = this.getAPIResponse(apiPrefix + "/images/json");
            if (!SecurityUtil.isValid(apiResponse)) {
                AMLog.logContainerDC("PodmanDataCollector :: appendImageDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Empty API Response for Image API.");
                return;
            }
            JSONArray images = new JSONArray(apiResponse);
            for (int i = 0; i < images.length(); i++) {
                try {
                    StringBuilder imageDetails = new StringBuilder();
                    JSONObject img = images.getJSONObject(i);
                    JSONArray namesArr = img.optJSONArray("Names");
                    String imageId = img.optString("Id");
                    String imageName = namesArr != null ? namesArr.optString(0) : imageId;
                    imageDetails.append(imageId).append("\t|");
                    imageDetails.append(imageName).append("\t|");
                    imageDetails.append(imageName).append("\t|");
                    imageDetails.append(img.optString("Digest")).append("\t|");
                    // Size and VirtualSize use the same memoryConvertion first argument as the
                    // container network and disk columns.
                    imageDetails.append(MathUtil.memoryConvertion(1, img.optLong("Size"))).append("\t|");
                    imageDetails.append(MathUtil.memoryConvertion(1, img.optLong("VirtualSize"))).append("\t|");
                    imageDetails.append(img.optInt("Containers")).append("\t|");
                    // Created is multiplied by 1000 for the millisecond formatter. A missing value
                    // reads as 0 and is formatted as it is.
                    imageDetails.append(MathUtil.convertMillisecondToDateFormat(img.optLong("Created") * 1000L)).append("\n");
                    podmanData.append(imageDetails);
                } catch (Exception ex) {
                    AMLog.logContainerDC("PodmanDataCollector :: appendImageDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while appending Individual Image Details. Error Message: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            AMLog.logContainerDC("PodmanDataCollector :: appendImageDetails() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while appending Image Details. Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        podmanData.append("<--table ImageDetails ends-->\n");
    }

    /**
     * Points the shared request at apiPath and returns the body only for a 200 answer. Any other
     * code, or an exception, returns null, and every caller checks the result with
     * SecurityUtil.isValid before parsing. The request must already exist from
     * CheckAuthentication; before that the call throws inside the try and returns null.
     */
    private String getAPIResponse(String apiPath) {
        String response = null;
        try {
            // The path stays set on the shared request after this call, so each later call must
            // set its own path before sending.
            request.setUrlpath(apiPath);
            HTTPResponse apiResponse = new URLDatacollectorUtil().getResponse(request);
            int responseCode = apiResponse.getResponseCode();
            if (responseCode == 200) {
                response = apiResponse.getResponse();
            } else {
                AMLog.logContainerDC("PodmanDataCollector :: getAPIResponse() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Unable to fetch API Response from API Path: " + apiPath + " :: Response Code: " + responseCode);
            }
        } catch (Exception ex) {
            AMLog.logContainerDC("PodmanDataCollector :: getAPIResponse() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception while fetching API Response from API Path: " + apiPath + " :: Error Message: " + ex.getMessage());
            ex.printStackTrace();
        }
        return response;
    }

}
