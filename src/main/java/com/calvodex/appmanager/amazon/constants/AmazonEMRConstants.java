/*
 * Describes how to monitor an Amazon EMR cluster through its JSON API. The constructor fills
 * inherited tables: metric names mapped to JSON paths and formatter names, header rules for
 * discovered resources, a filter lambda, and pagination keys. Discovery sends one ListClusters
 * POST limited to four active states, paged by Marker, and drops any returned cluster that is
 * terminating or terminated. Each kept cluster's Id becomes the argument that the DescribeCluster
 * request reads. Extra work comes from a paged ListSteps count of failed steps and three tabular
 * List calls built from one shared template. Every request uses URI "/" and names its operation in
 * the x-amz-target header.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Amazon emr constants handles the creation of monitor for the EMR cluster with the use of invoke api
 * and also it holds the population of individual metrics
 */

public class AmazonEMRConstants extends AmazonAPIConstants {
    /**
     * Service name for the main requests and for every scalar and tabular config built below.
     */
    private static final String SERVICE_NAME = "elasticmapreduce";
    /**
     * Joined with an operation name to form the x-amz-target header, and matched again in
     * checkIfEMRClusterIsDeleted to spot DescribeCluster requests.
     */
    private static final String TARGET_PREFIX = "ElasticMapReduce.";
    /**
     * Key for the steps table; also passed to shouldSkipDCComponent, so the failed-step count is
     * skipped under the same component settings as the steps table.
     */
    private static final String STEPS_DCC_COMPONENT = "StepDetails";
    private static final String INSTANCES_DCC_COMPONENT = "InstanceDetails";

    /**
     * Amazon emr constructor defines the field values of the AmazonEMR monitor and it acquires the
     * information about the creation of monitor for the EMR cluster
     */
    public AmazonEMRConstants() {
        serviceName = SERVICE_NAME;
        useGlobalRegion = false;
        getAPIURI = "/";
        listAPIURI = "/";
        // The primary-argument marker is followed by the property name AmazonEMRClusterId, which
        // the @Argument- header below fills from each cluster's Id; getAPIRequestObjectForGetAPI
        // then reads that value as obj[0].
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonEMRClusterId"};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Each element of the Clusters array in a ListClusters response is one discoverable
        // resource.
        xmlNodeName = "$.Clusters[*]";
        responseType = "application/x-amz-json-1.1";

        // Pairs the ClusterState metric with the two values WAITING and RUNNING, given as one
        // comma-joined string.
        stateMetricValues = new String[]{"ClusterState", "WAITING,RUNNING"};

        // Each entry is {JSON path into the DescribeCluster response, formatter name}, where an
        // empty second element names no formatter; paths start at $.Cluster because that response
        // wraps the cluster object.
        configurationMetrics.put("ClusterId", new String[]{"$.Cluster.Id", ""});
        configurationMetrics.put("ClusterName", new String[]{"$.Cluster.Name", ""});
        configurationMetrics.put("ClusterState", new String[]{"$.Cluster.Status.State", ""});
        configurationMetrics.put("StateChangeCode", new String[]{"$.Cluster.Status.StateChangeReason.Code", ""});
        configurationMetrics.put("StateChangeMessage", new String[]{"$.Cluster.Status.StateChangeReason.Message", "trimStringToColumnLimit"});
        configurationMetrics.put("ReleaseLabel", new String[]{"$.Cluster.ReleaseLabel", ""});
        configurationMetrics.put("EBSRootVolumeSize", new String[]{"$.Cluster.EbsRootVolumeSize", ""});
        configurationMetrics.put("AvailabilityZone", new String[]{"$.Cluster.Ec2InstanceAttributes.Ec2AvailabilityZone", ""});
        // The formatter receives the whole Applications array rather than one scalar.
        configurationMetrics.put("Applications", new String[]{"$.Cluster.Applications", "getEMRApplicationsWithVersion"});
        configurationMetrics.put("AutoScalingRole", new String[]{"$.Cluster.AutoScalingRole", ""});
        configurationMetrics.put("KeyName", new String[]{"$.Cluster.Ec2InstanceAttributes.Ec2KeyName", ""});
        configurationMetrics.put("EC2SubnetId", new String[]{"$.Cluster.Ec2InstanceAttributes.Ec2SubnetId", ""});
        configurationMetrics.put("EmrMasterSecurityGroup", new String[]{"$.Cluster.Ec2InstanceAttributes.EmrManagedMasterSecurityGroup", ""});
        configurationMetrics.put("EmrSlaveSecurityGroup", new String[]{"$.Cluster.Ec2InstanceAttributes.EmrManagedSlaveSecurityGroup", ""});
        configurationMetrics.put("EmrInstanceProfile", new String[]{"$.Cluster.Ec2InstanceAttributes.IamInstanceProfile", ""});
        configurationMetrics.put("ServiceAccessSecurityGroup", new String[]{"$.Cluster.Ec2InstanceAttributes.ServiceAccessSecurityGroup", ""});
        configurationMetrics.put("AdditionalMasterSecurityGroups", new String[]{"$.Cluster.Ec2InstanceAttributes.AdditionalMasterSecurityGroups", "getJSONArrayElements"});
        configurationMetrics.put("AdditionalSlaveSecurityGroups", new String[]{"$.Cluster.Ec2InstanceAttributes.AdditionalSlaveSecurityGroups", "getJSONArrayElements"});
        configurationMetrics.put("RequestedAvailabilityZones", new String[]{"$.Cluster.Ec2InstanceAttributes.RequestedEc2AvailabilityZones", "getJSONArrayElements"});
        configurationMetrics.put("RequestedSubnetIds", new String[]{"$.Cluster.Ec2InstanceAttributes.RequestedEc2SubnetIds", "getJSONArrayElements"});
        configurationMetrics.put("LogUri", new String[]{"$.Cluster.LogUri", "trimStringToColumnLimit"});
        configurationMetrics.put("MasterPublicDNS", new String[]{"$.Cluster.MasterPublicDnsName", ""});
        configurationMetrics.put("RequestedAMIVersion", new String[]{"$.Cluster.RequestedAmiVersion", ""});
        configurationMetrics.put("RunningAMIVersion", new String[]{"$.Cluster.RunningAmiVersion", ""});
        configurationMetrics.put("ScaleDownBehavior", new String[]{"$.Cluster.ScaleDownBehavior", ""});
        configurationMetrics.put("EmrRole", new String[]{"$.Cluster.ServiceRole", ""});
        configurationMetrics.put("CreationDate", new String[]{"$.Cluster.Status.Timeline.CreationDateTime", "convertJsTimestampToDate"});
        configurationMetrics.put("ClusterReadyTime", new String[]{"$.Cluster.Status.Timeline.ReadyDateTime", "convertJsTimestampToDate"});
        configurationMetrics.put("VisibleToAllUsers", new String[]{"$.Cluster.VisibleToAllUsers", "setYesNoForBoolean"});
        configurationMetrics.put("TerminationProtection", new String[]{"$.Cluster.TerminationProtected", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("SecurityConfiguration", new String[]{"$.Cluster.SecurityConfiguration", ""});
        // Reads the same path as ReleaseLabel, so both metrics show the release label.
        configurationMetrics.put("HadoopVersion", new String[]{"$.Cluster.ReleaseLabel", ""});
        // Same path and formatter as AdditionalMasterSecurityGroups above.
        configurationMetrics.put("SecurityGroups", new String[]{"$.Cluster.Ec2InstanceAttributes.AdditionalMasterSecurityGroups", "getJSONArrayElements"});
        configurationMetrics.put("AwsArn", new String[]{"$.Cluster.ClusterArn", ""});
        configurationMetrics.put("InstanceCollectionType", new String[]{"$.Cluster.InstanceCollectionType", ""});
        configurationMetrics.put("NormalizedInstanceHours", new String[]{"$.Cluster.NormalizedInstanceHours", ""});
        configurationMetrics.put("StepConcurrencyLevel", new String[]{"$.Cluster.StepConcurrencyLevel", ""});
        configurationMetrics.put("AutoTermination", new String[]{"$.Cluster.AutoTerminate", "setYesNoForBoolean"});
        // Reuses CreationDateTime, with a formatter that yields the time since creation instead of
        // a date.
        configurationMetrics.put("ElapsedTime", new String[]{"$.Cluster.Status.Timeline.CreationDateTime", "computeElapsedTimeFromTimestamp"});
        configurationMetrics.put("Realm", new String[]{"$.Cluster.KerberosAttributes.Realm", ""});
        configurationMetrics.put("CustomAmiId", new String[]{"$.Cluster.CustomAmiId", ""});

        // These paths are relative to one element of the Clusters list, not to a DescribeCluster
        // response, hence Id rather than $.Cluster.Id.
        monitorCONFHeaders.put("Resource Name", new Object[]{"Id", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        // The name after "@Argument-" matches the property named in getAPIParams, which links
        // discovery to the per-cluster request.
        monitorCONFHeaders.put("@Argument-AmazonEMRClusterId", new Object[]{"Id", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
        monitorCONFHeaders.put("@Argument-AwsArn", new Object[]{"ClusterArn", AmazonCustomTypes.JSON_PATH});
        // Runs on each listed cluster: a null result drops it, and "AmazonEMR" keeps it as that
        // monitor type. Example: state TERMINATED_WITH_ERRORS makes checkEMRClusterState true, so
        // the cluster is dropped.
        biFunction = (response, props) -> {
            // List elements hold Status at their top level, so the path has no Cluster prefix.
            String state = (String) CloudUtility.getValueFromJSONPath(response, "$.Status.State");
            // Terminating or terminated clusters are skipped
            if (checkEMRClusterState(state)) {
                return null;
            }
            return "AmazonEMR";
        };

        // The Marker read from each page goes back into the JSON payload, not the query string,
        // because every call is a POST to "/".
        paginationDetails.put("Marker", "$.Marker");
        paginationDetails.put("ReplaceInPayload", "true");

        // Adds one more request per poll whose result becomes the StepsFailedCount metric.
        additionalScalarAPIs.add(getFailedStepsCount());

        // Keys here are the table names; the steps and instances keys are the same constants
        // checked by shouldSkipDCComponent.
        tabularMetrics.put(INSTANCES_DCC_COMPONENT, getInstanceDetails());
        tabularMetrics.put(STEPS_DCC_COMPONENT, getStepDetails());
        tabularMetrics.put("BootstrapActions", getBootstrapActions());
    }

    /**
     * The Amazon Clusters listAPI request for discovering all the clusters in an account associated
     * credentials.
     */

    public APIRequests getAPIRequestObjectForListAPI() {
        //create headers
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListClusters"),
                queryParameters, getListApiUri());

        // The response type must be set before the request is sent, because EMR answers in JSON
        // 1.1.
        apiRequests.setResponseType(getResponseType());
        JSONObject payload = new JSONObject();
        JSONArray clusterStates = new JSONArray();
        // Only these four states are requested, so terminating clusters are excluded server-side;
        // the biFunction check is a second guard on each returned element.
        clusterStates.put("STARTING");
        clusterStates.put("BOOTSTRAPPING");
        clusterStates.put("RUNNING");
        clusterStates.put("WAITING");

        payload.put("ClusterStates", clusterStates);
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    /**
     * The Amazon Clusters getAPIRequest for fetching the cluster information by using the listAPI metric
     * in the defined Api Uri
     *
     * @param obj arguments whose first element is the cluster id
     * @return the DescribeCluster request
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] obj) {
        //create headers
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeCluster"),
                queryParameters, getGetApiUri());

        apiRequests.setResponseType(getResponseType());
        JSONObject payload = new JSONObject();
        // obj must have at least one element, or this throws ArrayIndexOutOfBoundsException; the
        // id is sent in the body, not the URI.
        payload.put("ClusterId", obj[0]);
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    /**
     * Builds the request that counts failed steps: ListSteps filtered to FAILED, paged by Marker.
     */
    private AmazonScalarAPIConstants getFailedStepsCount() {
        Map<String, String[]> metricsConfig = new LinkedHashMap<>();
        // getJSONArrayItemCount counts the Steps items on each page rather than reading a number
        // the API returns.
        metricsConfig.put("StepsFailedCount", new String[]{"$.Steps", "getJSONArrayItemCount"});
        AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
        config.setServiceName(getServiceName());
        config.setApiURI("/");
        config.setHttpMethod("POST");
        config.setApiHeaders(getMonitorHeaders("ListSteps"));
        config.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            JSONArray stepStates = new JSONArray();
            stepStates.put("FAILED");
            // The cluster id comes from the monitor's own properties on each poll, not from
            // discovery.
            payload.put("ClusterId", monitorProps.getProperty("AmazonEMRClusterId"));
            payload.put("StepStates", stepStates);
            return payload;
        });
        config.setMetricsConfig(metricsConfig);
        config.setPaginationParamName("Marker");
        config.setPaginationValueXPath("$.Marker");
        config.setPaginationDetails("ReplaceInPayload");
        // Stops after 20 pages, so very large failed-step histories are cut off there.
        config.setMaxPaginationCalls(20);
        // Marks StepsFailedCount as aggregated over the pages fetched.
        config.setAggregatedMetrics("StepsFailedCount");
        // Skips the call only for exactly two arguments whose first is the monitor Properties, and
        // only when the steps component exists but is disabled; any other input never skips.
        config.setSkipAPIPredicate(objects -> objects != null && objects.length == 2 && shouldSkipDCComponent((Properties) objects[0], STEPS_DCC_COMPONENT));
        return config;
    }

    private static boolean shouldSkipDCComponent(Properties monitorProps, String dcComponent) {
        // An absent or non-numeric resourceid parses to null, and the method then returns false,
        // so the API is still called.
        Integer resourceId = AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false);
        return resourceId != null && AWSUtil.isDcComponent(monitorProps, dcComponent, resourceId) && !AWSUtil.isDcComponentEnabled(monitorProps, dcComponent, resourceId);
    }

    private AmazonTabularAPIConstants getInstanceDetails() {
        // Example: a setting of 5000 gives 1000; 300 stays 300; 0, a negative value or unparsable
        // text gives 200.
        Integer maxInstances = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.emr.instances.max.total.records", "200"), false);
        maxInstances = maxInstances != null && maxInstances > 0 ? Math.min(maxInstances, 1000) : 200;
        // Read once when the constructor runs; the lambda below captures this string, so later
        // changes to the setting do not reach an existing instance.
        String instanceStatuses = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.emr.instances.status.filter", "AWAITING_FULFILLMENT,PROVISIONING,BOOTSTRAPPING,RUNNING");
        Map<String, String[]> headers = new LinkedHashMap<>();
        headers.put("InstanceId", new String[]{"$.Id", ""});
        headers.put("InstanceName", new String[]{"$.Name", ""});
        headers.put("InstanceType", new String[]{"$.InstanceType", ""});
        headers.put("InstanceGroupId", new String[]{"$.InstanceGroupId", ""});
        headers.put("Market", new String[]{"$.Market", ""});
        headers.put("InstanceState", new String[]{"$.Status.State", ""});
        headers.put("PrivateDnsName", new String[]{"$.PrivateDnsName", ""});
        headers.put("PublicDnsName", new String[]{"$.PublicDnsName", ""});
        headers.put("PrivateIpAddress", new String[]{"$.PrivateIpAddress", ""});
        headers.put("PublicIpAddress", new String[]{"$.PublicIpAddress", ""});
        headers.put("EC2InstanceId", new String[]{"$.Ec2InstanceId", ""});

        AmazonTabularAPIConstants data = getEMRListAPIConfig("ListInstances", "$.Instances[*]", "InstanceId");
        // Replaces the template's ClusterId-only payload with one that also filters instances by
        // state.
        data.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("ClusterId", monitorProps.getProperty("AmazonEMRClusterId"));
            // Only the ends of the whole string are trimmed. Example: "RUNNING, BOOTSTRAPPING"
            // splits into "RUNNING" and " BOOTSTRAPPING", with the space kept.
            payload.put("InstanceStates", Arrays.asList(instanceStatuses.trim().split(",")));
            return payload;
        });
        data.setTableValuesConfig(headers);
        // The LinkedHashMap keeps insertion order, so the columns appear in the order the headers
        // were put.
        data.setTableHeaders(headers.keySet());
        data.setMaxTableRecords(maxInstances);
        return data;
    }

    private AmazonTabularAPIConstants getStepDetails() {
        Integer maxSteps = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.emr.steps.max.total.records", "250"), false);
        // Same clamp as for instances, with a fallback of 250 and a ceiling of 1000.
        maxSteps = maxSteps != null && maxSteps > 0 ? Math.min(maxSteps, 1000) : 250;
        String stepStatuses = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.emr.steps.status.filter", "PENDING,FAILED,INTERRUPTED");
        Map<String, String[]> headers = new LinkedHashMap<>();
        headers.put("StepId", new String[]{"$.Id", ""});
        headers.put("StepName", new String[]{"$.Name", ""});
        headers.put("StepState", new String[]{"$.Status.State", ""});
        headers.put("ActionOnFailure", new String[]{"$.ActionOnFailure", ""});
        headers.put("Jar", new String[]{"$.Config.Jar", ""});
        headers.put("MainClass", new String[]{"$.Config.MainClass", ""});
        headers.put("Args", new String[]{"$.Config.Args", "getJSONArrayElements"});
        headers.put("CreationDateTime", new String[]{"$.Status.Timeline.CreationDateTime", "convertJsTimestampToDate"});
        headers.put("StartDateTime", new String[]{"$.Status.Timeline.StartDateTime", "convertJsTimestampToDate"});
        headers.put("EndDateTime", new String[]{"$.Status.Timeline.EndDateTime", "convertJsTimestampToDate"});
        // "$" hands the formatter the whole step object, since a duration needs more than one
        // timeline field.
        headers.put("Duration", new String[]{"$", "getEMRStepDuration"});
        headers.put("FailureReason", new String[]{"$.Status.FailureDetails.Message", "trimStringToColumnLimit"});

        AmazonTabularAPIConstants data = getEMRListAPIConfig("ListSteps", "$.Steps[*]", "StepId");
        data.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("ClusterId", monitorProps.getProperty("AmazonEMRClusterId"));
            payload.put("StepStates", Arrays.asList(stepStatuses.trim().split(",")));
            return payload;
        });
        data.setTableValuesConfig(headers);
        data.setTableHeaders(headers.keySet());
        data.setMaxTableRecords(maxSteps);
        return data;
    }

    /**
     * Keeps the template payload, which holds only ClusterId, and caps the table at a fixed 50
     * rows with no setting to change it.
     */
    private AmazonTabularAPIConstants getBootstrapActions() {
        Map<String, String[]> headers = new LinkedHashMap<>();
        headers.put("BootstrapActionName", new String[]{"$.Name", ""});
        headers.put("ScriptPath", new String[]{"$.ScriptPath", ""});
        headers.put("BootstrapArgs", new String[]{"$.Args", "getJSONArrayElements"});

        AmazonTabularAPIConstants data = getEMRListAPIConfig("ListBootstrapActions", "$.BootstrapActions[*]", "BootstrapActionName");
        data.setTableValuesConfig(headers);
        data.setTableHeaders(headers.keySet());
        data.setMaxTableRecords(50);
        return data;
    }

    /**
     * Shared template for the three tabular List calls: the operation selects the x-amz-target
     * header, sourceNodeName selects the array of rows, and primaryColumn names the column that
     * identifies each row.
     */
    private AmazonTabularAPIConstants getEMRListAPIConfig(String operation, String sourceNodeName, String primaryColumn) {
        AmazonTabularAPIConstants data = new AmazonTabularAPIConstants();
        data.setSource(AmazonCustomTypes.LIST_API);
        data.setListAPIServiceName(getServiceName());
        data.setListAPIMethodName("POST");
        data.setListAPIURI("/");
        data.setListAPIResponseType("application/x-amz-json-1.1");
        data.setHeadersForListAPI(getMonitorHeaders(operation));
        // Default payload, which callers may replace with their own payload function.
        data.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("ClusterId", monitorProps.getProperty("AmazonEMRClusterId"));
            return payload;
        });
        data.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        data.setSourceNodeName(sourceNodeName);
        data.setPrimaryColumn(primaryColumn);
        data.setPaginationParamName("Marker");
        data.setPaginationValueXPath("$.Marker");
        data.setPaginationDetails("ReplaceInPayload");
        return data;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Returns true for any account type, so EMR is offered everywhere.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        // Null means no default region is supplied.
        return null;
    }

    /**
     * The getMonitorHeaders method builds the request headers naming the EMR API operation
     * to invoke
     *
     * @param operation the EMR API operation name
     * @return the request headers
     */

    private static SortedMap<String, String> getMonitorHeaders(String operation) {
        // A TreeMap keeps header names sorted, so Content-Type comes before x-amz-target.
        SortedMap<String, String> headers = new TreeMap<String, String>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", TARGET_PREFIX + operation);
        return headers;
    }

    /**
     * Returns true only when the request was DescribeCluster and the response shows a terminating
     * or terminated state; null inputs and other operations give false.
     */
    public static boolean checkIfEMRClusterIsDeleted(SortedMap<String, String> requestHeaders, String response) {
        if (requestHeaders != null && response != null) {
            if ((TARGET_PREFIX + "DescribeCluster").equals(requestHeaders.get("x-amz-target"))) {
                // DescribeCluster wraps the cluster, so this path starts at $.Cluster, unlike the
                // list filter's $.Status.State.
                String state = (String) CloudUtility.getValueFromJSONPath(response, "$.Cluster.Status.State");
                return checkEMRClusterState(state);
            }
        } else {
            return false;
        }
        return false;
    }

    private static boolean checkEMRClusterState(String state) {
        // A null or blank state counts as not terminated, so a cluster with no state is kept.
        if (StringUtils.isNotBlank(state)) {
            return "TERMINATING".equals(state) || "TERMINATED".equals(state) || "TERMINATED_WITH_ERRORS".equals(state);
        }
        return false;
    }
}
