/*
 * Describes to the monitoring framework how to read AWS Auto Scaling groups through the Auto
 * Scaling query API. The constructor fills the inherited maps: the DescribeAutoScalingGroups
 * query, XPaths for group settings, headers used to build one monitor per group, the pagination
 * token path and seven follow-up tables. Each table comes from a static factory that pairs a
 * sorted parameter map for another Describe action with a column-to-XPath map, all keyed to the
 * group through the {AutoScalingGroupName} token. The list and get request builders share one
 * queryParameters map, so the order of calls decides whether a group-name filter is present.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Declares no fields of its own; all state lives in the inherited maps filled by the constructor,
 * and the two request builders read and write the shared queryParameters.
 */
public class AmazonEC2AutoScalingConstants extends AmazonAPIConstants{
    /**
     * Builds every table through the static factories, so global config values read there
     * (activity status codes and record limit) are fixed when the instance is built and later
     * changes reach only new instances.
     */
    public AmazonEC2AutoScalingConstants() {
        this.serviceName = "autoscaling";
        this.useGlobalRegion = false;
        this.listAPIURI = "/";
        this.getAPIURI = "/";
        this.queryParameters.put("Action","DescribeAutoScalingGroups");
        this.queryParameters.put("Version", "2011-01-01");
        // Keeps per-instance lists out of the group response; instance rows come instead from the
        // separate DescribeAutoScalingInstances table built below.
        this.queryParameters.put("IncludeInstances", "false");
        // The second element is the same argument name that the
        // "@Argument-AmazonEC2AutoScalingGroupName" header fills from AutoScalingGroupName, so
        // discovery and the get call use one key.
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"AmazonEC2AutoScalingGroupName"};
        this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
        // Each member node under this path is one group; every configuration XPath below is an
        // absolute path built by prefixing it, so a change here moves them all.
        String nodeName = "/DescribeAutoScalingGroupsResponse/DescribeAutoScalingGroupsResult/AutoScalingGroups/member";
        this.xmlNodeName = nodeName;
        this.stateMetricValues = new String[]{"",""};
        
        // Each value pairs an XPath with a method name string, left empty when the raw text is
        // kept as it is.
        this.configurationMetrics.put("AutoScalingGroupName", new String[]{nodeName+"/AutoScalingGroupName",""});
        this.configurationMetrics.put("CreatedTime", new String[]{nodeName+"/CreatedTime","convertZuluToLocalDate"});
        this.configurationMetrics.put("LaunchConfigurationName", new String[]{nodeName+"/LaunchConfigurationName",""});
        this.configurationMetrics.put("LaunchTemplateName", new String[]{nodeName+"/LaunchTemplate/LaunchTemplateName",""});
        this.configurationMetrics.put("LaunchTemplateVersion", new String[]{nodeName+"/LaunchTemplate/Version",""});
        this.configurationMetrics.put("HealthCheckType", new String[]{nodeName+"/HealthCheckType",""});
        this.configurationMetrics.put("HealthCheckGracePeriod",new String[]{nodeName+"/HealthCheckGracePeriod",""});
        this.configurationMetrics.put("DefaultCooldown", new String[]{nodeName+"/DefaultCooldown",""});
        this.configurationMetrics.put("NewInstancesProtectedFromScaleIn", new String[]{nodeName+"/NewInstancesProtectedFromScaleIn","setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("VPCZoneIdentifier", new String[]{nodeName+"/VPCZoneIdentifier",""});
        this.configurationMetrics.put("ServiceLinkedRoleARN", new String[]{nodeName+"/ServiceLinkedRoleARN","getNameFromLastSlash"});
        
        // Capacity settings are stored under Group-prefixed keys while the XPaths use the API's
        // own element names, e.g. GroupMinSize reads MinSize.
        this.configurationMetrics.put("GroupDesiredCapacity", new String[]{nodeName+"/DesiredCapacity",""});
        this.configurationMetrics.put("GroupMinSize", new String[]{nodeName+"/MinSize",""});
        this.configurationMetrics.put("GroupMaxSize", new String[]{nodeName+"/MaxSize",""});
        // This is a boolean XPath expression rather than a node path, and its // prefix counts
        // EnabledMetrics members anywhere in the document, not just under one group; it is true
        // once any member exists.
        this.configurationMetrics.put("MetricsEnabled", new String[]{"count(//EnabledMetrics/member) > 0",""});

        // Each entry pairs a response field with how to read it; the group ARN is the resource
        // name, the plain group name the display name, and REGION comes from the region rather
        // than the XML.
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"AutoScalingGroupARN", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"AutoScalingGroupName", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-AmazonEC2AutoScalingGroupName", new Object[]{"AutoScalingGroupName", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // The key is the request parameter to send and the value is the XPath where the response
        // carries the token for the next page.
        this.paginationDetails.put("NextToken", "/DescribeAutoScalingGroupsResponse/DescribeAutoScalingGroupsResult/NextToken");

        //TABULAR METRIC DATA
        this.tabularMetrics.put("InstanceDetails", getInstanceDetailsTabularData());
        // Each factory call returns a new object, so no table settings are shared between
        // instances of this class.
        this.tabularMetrics.put("ScalingPolicies", getScalingPoliciesTabularData());
        this.tabularMetrics.put("ActivityHistory", getActivityHistoryTabularData());
        this.tabularMetrics.put("ScheduledActions", getScheduledActionsTabularData());
        this.tabularMetrics.put("Notifications", getNotificationsTabularData());
        this.tabularMetrics.put("LifecycleHooks", getLifecycleHooksTabularData());
        this.tabularMetrics.put("WarmPoolInstances", getWarmPoolInstancesTabularData());
        
    }

    /**
     * Removing the name a previous get call left in the shared map must happen before the request
     * is built; otherwise the list would return only that one group.
     */
    public APIRequests getAPIRequestObjectForListAPI(){
        this.queryParameters.remove("AutoScalingGroupNames.member.1");
        return new APIRequests(getServiceName(), "GET", getListApiUri(),null,this.queryParameters,getListApiUri());
    }
    
    public APIRequests getAPIRequestObjectForGetAPI(Object[] params){
        // This writes into the shared queryParameters map, so the group name stays set after the
        // call until the next list request built from this instance removes it. Each get call
        // overwrites the same key, so only one group is ever named; params[0] must be non-null or
        // the literal "null" is sent.
        this.queryParameters.put("AutoScalingGroupNames.member.1", String.valueOf(params[0]));
        return new APIRequests(getServiceName(), "GET",getGetApiUri(),null,this.queryParameters,getGetApiUri());
    }

    /**
     * Unlike the other tables, this one filters by group through Filters.member.1 instead of an
     * AutoScalingGroupName parameter; the TreeMap keeps parameters in key order, Action then
     * Filters then Version.
     */
    private static AmazonTabularAPIConstants getInstanceDetailsTabularData() {
        SortedMap<String, String> instanceParams = new TreeMap<>();
        instanceParams.put("Action", "DescribeAutoScalingInstances");
        instanceParams.put("Filters.member.1.Name", "auto-scaling-group");
        instanceParams.put("Filters.member.1.Values.member.1", "{AutoScalingGroupName}");
        instanceParams.put("Version", "2011-01-01");

        // LinkedHashMap keeps insertion order, so the keySet passed as table headers gives the
        // columns in the order written; each value is an XPath relative to one member node plus a
        // method name.
        Map<String, String[]> tableheaderValues = new LinkedHashMap<>();
        tableheaderValues.put("InstanceId", new String[]{"InstanceId",""});
        tableheaderValues.put("AvailabilityZone", new String[]{"AvailabilityZone",""});
        tableheaderValues.put("HealthStatus", new String[]{"HealthStatus",""});
        tableheaderValues.put("LaunchConfig", new String[]{"LaunchConfigurationName",""});
        tableheaderValues.put("LaunchTemplate", new String[]{"LaunchTemplate/LaunchTemplateName",""});
        tableheaderValues.put("TemplateVersion", new String[]{"LaunchTemplate/Version",""});
        tableheaderValues.put("LifecycleState", new String[]{"LifecycleState",""});

        AmazonTabularAPIConstants instanceDetails = new AmazonTabularAPIConstants();
        instanceDetails.setSource(AmazonCustomTypes.LIST_API);
        instanceDetails.setListAPIServiceName("autoscaling");
        instanceDetails.setListAPIURI("/");
        instanceDetails.setQueryParamsForListAPI(instanceParams);
        instanceDetails.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        instanceDetails.setSourceNodeName("//DescribeAutoScalingInstancesResult/AutoScalingInstances/member");
        instanceDetails.setTableValuesConfig(tableheaderValues);
        instanceDetails.setTableHeaders(tableheaderValues.keySet());
        // InstanceId identifies each row; results are read page by page through NextToken and
        // capped at 2000 rows.
        instanceDetails.setPrimaryColumn("InstanceId");
        instanceDetails.setPaginationParamName("NextToken");
        instanceDetails.setMaxTableRecords(2000);
        instanceDetails.setPaginationValueXPath("/DescribeAutoScalingInstancesResponse/DescribeAutoScalingInstancesResult/NextToken");
        // Skip the instance table when the EC2 metrics data collection component is enabled
        instanceDetails.setSkipTabularAPIData(obj -> {
            try {
                if (obj != null && obj.length == 2) {
                    Properties primaryMOProps = (Properties) obj[0];
                    // The resource id from the properties is passed along with them to check the
                    // EC2Metrics data collection component.
                    int resourceID = AMSecurityUtil.parseInt(primaryMOProps.getProperty("resourceid"), false);
                    boolean isDCEnabled = AWSUtil.isDcComponentEnabled(primaryMOProps, "EC2Metrics", resourceID);
                    return isDCEnabled;
                }
            } catch (Exception e) {
                // Only the message is logged; the exception is swallowed so the lambda still
                // returns false below.
                AMLog.logCloudMonitorDebug("AmazonEC2AutoScalingConstatns::skipTabularAPIData::Error" + e.getMessage());
            }
            return false;
        });

        return instanceDetails;
    }
    
    /**
     * Builds the DescribePolicies table; target tracking and predictive policies keep their
     * settings under different elements, so several columns read from either one.
     */
    private static AmazonTabularAPIConstants getScalingPoliciesTabularData() {
    	SortedMap<String, String> scalingParams = new TreeMap<>();
    	scalingParams.put("Action", "DescribePolicies");
    	scalingParams.put("AutoScalingGroupName", "{AutoScalingGroupName}");
    	scalingParams.put("Version", "2011-01-01");

        Map<String, String[]> scalingHeaderValues = new LinkedHashMap<>();
        // displayed columns
        scalingHeaderValues.put("PolicyName", new String[]{"PolicyName",""});
        scalingHeaderValues.put("PolicyType", new String[]{"PolicyType",""});
        scalingHeaderValues.put("PolicyEnabled", new String[]{"Enabled","setEnabledDisabledForBoolean"});
        // The | is an XPath union: a target tracking policy yields its PredefinedMetricType and a
        // predictive policy yields the one under MetricSpecifications, so one column serves both
        // kinds.
        scalingHeaderValues.put("MetricType", new String[]{"TargetTrackingConfiguration/PredefinedMetricSpecification/PredefinedMetricType|PredictiveScalingConfiguration/MetricSpecifications/member/PredefinedMetricPairSpecification/PredefinedMetricType",""});
        scalingHeaderValues.put("TargetValue",new String[]{"TargetTrackingConfiguration/TargetValue|PredictiveScalingConfiguration/MetricSpecifications/member/TargetValue",""});
        scalingHeaderValues.put("Mode", new String[]{"PredictiveScalingConfiguration/Mode",""});
        // The method name is the inverted variant, unlike PolicyEnabled above, which uses
        // setEnabledDisabledForBoolean.
        scalingHeaderValues.put("DisableScaleIn", new String[]{"TargetTrackingConfiguration/DisableScaleIn","setEnabledDisabledForBooleanInverted"});
        scalingHeaderValues.put("Warmup", new String[]{"EstimatedInstanceWarmup",""});
        scalingHeaderValues.put("SchedulingBuffer", new String[]{"PredictiveScalingConfiguration/SchedulingBufferTime",""});
        scalingHeaderValues.put("MaxCapacityBuffer", new String[]{"PredictiveScalingConfiguration/MaxCapacityBuffer",""});
        scalingHeaderValues.put("MaxCapacityBehavior", new String[]{"PredictiveScalingConfiguration/MaxCapacityBreachBehavior",""});

        AmazonTabularAPIConstants scalingPolicies = new AmazonTabularAPIConstants();
        scalingPolicies.setSource(AmazonCustomTypes.LIST_API);
        scalingPolicies.setListAPIServiceName("autoscaling");
        scalingPolicies.setListAPIURI("/");
        scalingPolicies.setQueryParamsForListAPI(scalingParams);
        scalingPolicies.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        scalingPolicies.setSourceNodeName("//DescribePoliciesResult/ScalingPolicies/member");
        scalingPolicies.setTableValuesConfig(scalingHeaderValues);
        scalingPolicies.setTableHeaders(scalingHeaderValues.keySet());
        // No record cap is set here, unlike the instance and lifecycle hook tables, which cap at
        // 2000.
        scalingPolicies.setPrimaryColumn("PolicyName");
        scalingPolicies.setPaginationParamName("NextToken");
        scalingPolicies.setPaginationValueXPath("/DescribePoliciesResponse/DescribePoliciesResult/NextToken");

        return scalingPolicies;
    }

    /**
     * Builds the DescribeScalingActivities table; both its status filter and its row limit come
     * from global config.
     */
    private static AmazonTabularAPIConstants getActivityHistoryTabularData() {
        SortedMap<String, String> activityParams = new TreeMap<>();
        activityParams.put("Action", "DescribeScalingActivities");
        activityParams.put("AutoScalingGroupName", "{AutoScalingGroupName}");
        // The value is one comma-separated list sent as a single StatusCode parameter; if the key
        // is unset, the default list is used and stored in the cache.
        String includeStatusCode = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(
                "am.aws.ec2.autoscaling.activity.status.code",
                "endingSpotBidPlacement,WaitingForSpotInstanceRequestId,WaitingForSpotInstanceId,"
                        + "WaitingForInstanceId,PreInService,InProgress,WaitingForELBConnectionDraining,"
                        + "MidLifecycleAction,WaitingForInstanceWarmup,Successful,Failed,Cancelled,"
                        + "WaitingForConnectionDraining,WaitingForInPlaceUpdateToStart,"
                        + "WaitingForInPlaceUpdateToFinalize,InPlaceUpdateInProgress"
        );

        // An empty or null value leaves StatusCode out entirely, so the request has no status
        // filter rather than an empty one.
        if (includeStatusCode != null && !includeStatusCode.isEmpty()) {
            activityParams.put("StatusCode", includeStatusCode);
        }
        activityParams.put("Version", "2011-01-01");

        Map<String, String[]> activityHeaderValues = new LinkedHashMap<>();
        activityHeaderValues.put("ActivityId", new String[]{"ActivityId", ""});
        activityHeaderValues.put("Description", new String[]{"Description", "trimStringToColumnLimit"});
        activityHeaderValues.put("Cause", new String[]{"Cause", "trimStringToColumnLimit"});
        activityHeaderValues.put("ActivityStartTime", new String[]{"StartTime", "convertZuluToLocalDate"});
        activityHeaderValues.put("ActivityEndTime", new String[]{"EndTime", "convertZuluToLocalDate"});
        activityHeaderValues.put("ActivityStatus", new String[]{"StatusCode", ""});
        activityHeaderValues.put("StatusMessage", new String[]{"StatusMessage", "trimStringToColumnLimit"});
        // This column has an empty XPath and only a method name; insertion order makes it the last
        // column.
        activityHeaderValues.put("ActivityRunTime", new String[]{"", "getRunTimeForASGActivity"});

        AmazonTabularAPIConstants activityHistory = new AmazonTabularAPIConstants();
        activityHistory.setSource(AmazonCustomTypes.LIST_API);
        activityHistory.setListAPIServiceName("autoscaling");
        activityHistory.setListAPIURI("/");
        activityHistory.setQueryParamsForListAPI(activityParams);
        activityHistory.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        activityHistory.setSourceNodeName("//DescribeScalingActivitiesResult/Activities/member");
        activityHistory.setTableValuesConfig(activityHeaderValues);
        activityHistory.setTableHeaders(activityHeaderValues.keySet());
        activityHistory.setPrimaryColumn("ActivityId");
        // The row limit is read once here, with a default of 20; no pagination parameter is set
        // for this table.
        int maxCount = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(
                "am.aws.ec2.autoscaling.activity.max.records", "20"), false);
        activityHistory.setMaxTableRecords(maxCount);

        return activityHistory;
    }
    
    /**
     * Builds the DescribeScheduledActions table; start and end times use the same date method as
     * CreatedTime on the group.
     */
    private static AmazonTabularAPIConstants getScheduledActionsTabularData() {
        SortedMap<String, String> scheduledParams = new TreeMap<>();
        scheduledParams.put("Action", "DescribeScheduledActions");
        scheduledParams.put("AutoScalingGroupName", "{AutoScalingGroupName}");
        scheduledParams.put("Version", "2011-01-01");

        Map<String, String[]> schHeaderValues = new LinkedHashMap<>();
        schHeaderValues.put("ScheduledActionName", new String[]{"ScheduledActionName",""});
        schHeaderValues.put("ScheduledStartTime", new String[]{"StartTime","convertZuluToLocalDate"});
        schHeaderValues.put("ScheduledEndTime", new String[]{"EndTime","convertZuluToLocalDate"});
        schHeaderValues.put("Recurrence", new String[]{"Recurrence",""});
        schHeaderValues.put("ScheduledMinSize", new String[]{"MinSize",""});
        schHeaderValues.put("ScheduledMaxSize", new String[]{"MaxSize",""});
        schHeaderValues.put("ScheduledDesired", new String[]{"DesiredCapacity",""});

        AmazonTabularAPIConstants scheduledActions = new AmazonTabularAPIConstants();
        scheduledActions.setSource(AmazonCustomTypes.LIST_API);
        scheduledActions.setListAPIServiceName("autoscaling");
        scheduledActions.setListAPIURI("/");
        scheduledActions.setQueryParamsForListAPI(scheduledParams);
        scheduledActions.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        scheduledActions.setSourceNodeName("//DescribeScheduledActionsResult/ScheduledUpdateGroupActions/member");
        scheduledActions.setTableValuesConfig(schHeaderValues);
        scheduledActions.setTableHeaders(schHeaderValues.keySet());
        scheduledActions.setPrimaryColumn("ScheduledActionName");
        scheduledActions.setPaginationParamName("NextToken");
        scheduledActions.setPaginationValueXPath("/DescribeScheduledActionsResponse/DescribeScheduledActionsResult/NextToken");

        return scheduledActions;
    }
    
    /**
     * DescribeNotificationConfigurations takes a list of group names, so the group goes into
     * member.1 of AutoScalingGroupNames.
     */
    private static AmazonTabularAPIConstants getNotificationsTabularData() {
        SortedMap<String, String> notParams = new TreeMap<>();
        notParams.put("Action", "DescribeNotificationConfigurations");
        notParams.put("AutoScalingGroupNames.member.1", "{AutoScalingGroupName}");
        notParams.put("Version", "2011-01-01");

        Map<String, String[]> notHeaderValues = new LinkedHashMap<>();
        // Both columns name the same ARN method, but apply it to different fields.
        notHeaderValues.put("NotificationType", new String[]{"NotificationType","getResourceNameFromArn"});
        notHeaderValues.put("TopicARN", new String[]{"TopicARN","getResourceNameFromArn"});

        AmazonTabularAPIConstants notifications = new AmazonTabularAPIConstants();
        notifications.setSource(AmazonCustomTypes.LIST_API);
        notifications.setListAPIServiceName("autoscaling");
        notifications.setListAPIURI("/");
        notifications.setQueryParamsForListAPI(notParams);
        notifications.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        // The // prefix matches NotificationConfigurations members at any depth in the response,
        // not under a fixed Result path.
        notifications.setSourceNodeName("//NotificationConfigurations/member");
        notifications.setTableValuesConfig(notHeaderValues);
        notifications.setTableHeaders(notHeaderValues.keySet());
        // Each configuration in the response holds one type and one topic, so the same
        // NotificationType can repeat across rows, one per topic; duplicates are allowed and rows
        // pass through the named filter method.
        notifications.setPrimaryColumn("NotificationType");
        notifications.setAllowDuplicateMOs(true);
        notifications.setMethodToFilterRows("filterAutoscalingNotifications");
        notifications.setPaginationParamName("NextToken");
        notifications.setPaginationValueXPath("/DescribeNotificationConfigurationsResponse/DescribeNotificationConfigurationsResult/NextToken");

        return notifications;
    }
    
    /**
     * Builds the DescribeLifecycleHooks table; it sets no pagination parameter and caps rows at
     * 2000.
     */
    private static AmazonTabularAPIConstants getLifecycleHooksTabularData() {
    	SortedMap<String, String> lifeParams = new TreeMap<>();
    	lifeParams.put("Action", "DescribeLifecycleHooks");
        lifeParams.put("AutoScalingGroupName", "{AutoScalingGroupName}");
        lifeParams.put("Version", "2011-01-01");

        Map<String, String[]> lifeHeaderValues = new LinkedHashMap<>();
        lifeHeaderValues.put("LifecycleHookName", new String[]{"LifecycleHookName",""});
        lifeHeaderValues.put("LifecycleTransition", new String[]{"LifecycleTransition",""});
        lifeHeaderValues.put("DefaultResult", new String[]{"DefaultResult",""});
        lifeHeaderValues.put("HeartbeatTimeout", new String[]{"HeartbeatTimeout",""});
        // Both ARN columns keep only the text after the last slash, the same method used for
        // ServiceLinkedRoleARN on the group.
        lifeHeaderValues.put("HookNotificationARN", new String[]{"NotificationTargetARN","getNameFromLastSlash"});
        lifeHeaderValues.put("HookRoleARN", new String[]{"RoleARN","getNameFromLastSlash"});


        AmazonTabularAPIConstants lifecycleHooks = new AmazonTabularAPIConstants();
        lifecycleHooks.setSource(AmazonCustomTypes.LIST_API);
        lifecycleHooks.setListAPIServiceName("autoscaling");
        lifecycleHooks.setListAPIURI("/");
        lifecycleHooks.setQueryParamsForListAPI(lifeParams);
        lifecycleHooks.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        lifecycleHooks.setSourceNodeName("//DescribeLifecycleHooksResult/LifecycleHooks/member");
        lifecycleHooks.setTableValuesConfig(lifeHeaderValues);
        lifecycleHooks.setTableHeaders(lifeHeaderValues.keySet());
        lifecycleHooks.setMaxTableRecords(2000);
        lifecycleHooks.setPrimaryColumn("LifecycleHookName");

        return lifecycleHooks;
    }
    
    /**
     * Builds the DescribeWarmPool table; rows are instances under Instances/member, identified by
     * InstanceId and read page by page through NextToken.
     */
    private static AmazonTabularAPIConstants getWarmPoolInstancesTabularData() {
    	SortedMap<String, String> warmParams = new TreeMap<>();
        warmParams.put("Action", "DescribeWarmPool");
        warmParams.put("AutoScalingGroupName", "{AutoScalingGroupName}");
        warmParams.put("Version", "2011-01-01");

        Map<String, String[]> warmHeaderValues = new LinkedHashMap<>();
        warmHeaderValues.put("WarmPoolInstanceId", new String[]{"InstanceId",""});
        warmHeaderValues.put("WarmPoolInstanceType", new String[]{"InstanceType",""});
        warmHeaderValues.put("WarmPoolAZ", new String[]{"AvailabilityZone",""});
        warmHeaderValues.put("WarmPoolHealthStatus", new String[]{"HealthStatus",""});
        warmHeaderValues.put("WarmPoolLifecycleState", new String[]{"LifecycleState",""});
        warmHeaderValues.put("WarmPoolLaunchTemplate", new String[]{"LaunchTemplate/LaunchTemplateName",""});


        AmazonTabularAPIConstants warmPoolInstances = new AmazonTabularAPIConstants();
        warmPoolInstances.setSource(AmazonCustomTypes.LIST_API);
        warmPoolInstances.setListAPIServiceName("autoscaling");
        warmPoolInstances.setListAPIURI("/");
        warmPoolInstances.setQueryParamsForListAPI(warmParams);
        warmPoolInstances.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        warmPoolInstances.setSourceNodeName("//DescribeWarmPoolResult/Instances/member");
        warmPoolInstances.setTableValuesConfig(warmHeaderValues);
        warmPoolInstances.setTableHeaders(warmHeaderValues.keySet());
        warmPoolInstances.setPrimaryColumn("WarmPoolInstanceId");
        warmPoolInstances.setPaginationParamName("NextToken");
        warmPoolInstances.setPaginationValueXPath("/DescribeWarmPoolResponse/DescribeWarmPoolResult/NextToken");

        return warmPoolInstances;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Returns true for every account type, including null.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties mo) {
        // Returns null for every monitor, so this class supplies no default region.
        return null;
    }
}
