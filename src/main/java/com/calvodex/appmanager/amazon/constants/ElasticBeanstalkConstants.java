/*
 * Describes how Elastic Beanstalk environments are listed, fetched one by one and turned into
 * metrics through the AWS query API. The constructor fills inherited fields: the base
 * DescribeEnvironments parameters, XPath mappings for configuration metrics, monitor headers, two
 * extra scalar calls (DescribeEnvironmentResources and DescribeAutoScalingGroups), two tables
 * (events and per-instance data) and the NextToken pagination path. The list and get request
 * builders share one queryParameters map on the instance. The get builder adds an environment-name
 * filter to it, and the list builder removes that filter again. Placeholders such as
 * {AutoScalingGroupName} use names that match metric keys defined here, and the resources call
 * that defines AutoScalingGroupName is added before the auto scaling call that uses it.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * All configuration lives in fields inherited from AmazonAPIConstants. This class only sets them
 * in its constructor and overrides a few hooks.
 */
public class ElasticBeanstalkConstants extends AmazonAPIConstants {
    
    /**
     * Each configurationMetrics value is a pair of an XPath and a second string. The second string
     * is either empty or a name such as convertZuluToLocalDate, given only to metrics whose raw
     * text needs a conversion.
     */
    public ElasticBeanstalkConstants()
    {
        serviceName = "elasticbeanstalk";
        useGlobalRegion = false;
        getAPIURI = "/";
        listAPIURI = "/";
        // These two entries go into the instance-wide map that both request builders below send,
        // so every list and get request carries Action=DescribeEnvironments and this API version.
        queryParameters.put("Action","DescribeEnvironments");
        queryParameters.put("Version","2010-12-01");
        // The first element is a type marker rather than a literal value, paired with the
        // parameter name EnvironmentName.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"EnvironmentName"};
        listAPIParsingType = AmazonCustomTypes.NODE_SET;
        // With NODE_SET parsing, each Environments/member node of a DescribeEnvironments response
        // is treated as one environment entry.
        xmlNodeName = "/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member";
        // The pair couples the Status metric with the value Ready.
        stateMetricValues = new String[]{"Status","Ready"};

        configurationMetrics.put("EnvironmentName",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/EnvironmentName",""});
        // Region has no node of its own, so it reads the environment ARN and passes it through
        // getRegionFromProps.
        configurationMetrics.put("Region",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/EnvironmentArn","getRegionFromProps"});
        configurationMetrics.put("AbortableOperationInProgress",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/AbortableOperationInProgress",""});
        configurationMetrics.put("ApplicationName",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/ApplicationName",""});
        configurationMetrics.put("Description",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/Description",""});
        configurationMetrics.put("EndpointURL",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/EndpointURL",""});
        configurationMetrics.put("EnvironmentArn",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/EnvironmentArn",""});
        configurationMetrics.put("EnvironmentId",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/EnvironmentId",""});
        configurationMetrics.put("HealthStatus",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/HealthStatus",""});
        configurationMetrics.put("PlatformArn",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/PlatformArn",""});
        configurationMetrics.put("SolutionStackName",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/SolutionStackName",""});
        configurationMetrics.put("Status",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/Status",""});
        configurationMetrics.put("TemplateName",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/TemplateName",""});
        configurationMetrics.put("VersionLabel",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/VersionLabel",""});
        configurationMetrics.put("DateCreated",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/DateCreated","convertZuluToLocalDate"});
        configurationMetrics.put("DateUpdated",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/DateUpdated","convertZuluToLocalDate"});
        configurationMetrics.put("TierName",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/Tier/Name",""});
        configurationMetrics.put("WindowsEnvironment",new String[]{"/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/Environments/member/SolutionStackName","checkBeanstalkOSWindows"});

        // The two plain headers take their values from XML paths. The @Argument- entries carry the
        // environment name and region, and the region uses the REGION type rather than an XML
        // path.
        monitorCONFHeaders.put("Resource Name",new Object[]{"EnvironmentArn",AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("Display Name",new Object[]{"EnvironmentName",AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-EnvironmentName",new Object[]{"EnvironmentName",AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-EnvironmentRegion",new Object[]{"REGION",AmazonCustomTypes.REGION});

        // The order matters. The resources call yields AutoScalingGroupName from the first group,
        // and the next call's {AutoScalingGroupName} placeholder uses that same name.
        additionalScalarAPIs.add(getElasticBeanstalkResources());
        additionalScalarAPIs.add(describeAutoScalingGroups());
        tabularMetrics.put("Events Table", getEventsTabularData());
        tabularMetrics.put("Instance Performace", getInstanceData());
        // The XPath points at the token that DescribeEnvironments returns when more pages of
        // environments remain.
        paginationDetails.put("NextToken","/DescribeEnvironmentsResponse/DescribeEnvironmentsResult/NextToken");
    }

    /**
     * Builds the POST request that lists environments, using the shared map with only Action and
     * Version in it.
     */
    public APIRequests getAPIRequestObjectForListAPI()
    {
        String httpMethod = "POST";

        // A previous get call may have left an environment-name filter in the shared map. Removing
        // it keeps the list from covering only that last environment. Removing an absent key does
        // nothing.
        queryParameters.remove("EnvironmentNames.member.1");

        APIRequests apiRequests = new APIRequests(
                getServiceName(),httpMethod,getListApiUri(),null,queryParameters,getListApiUri());

        return apiRequests;
    }

    /**
     * Builds the POST request for a single environment, using the same shared map as the list
     * request but with a one-name filter added.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] environmentName)
    {
        String httpMethod = "POST";

        // The name is written into the shared queryParameters map on this instance, so it stays
        // there for later get requests until another call overwrites it with the next name; the
        // list request removes it. Only element 0 is read; an empty array fails with
        // ArrayIndexOutOfBoundsException and a null element with NullPointerException.
        queryParameters.put("EnvironmentNames.member.1",environmentName[0].toString());

        APIRequests apiRequests = new APIRequests(
                getServiceName(),httpMethod,getGetApiUri(),null,queryParameters,getGetApiUri());

        return apiRequests;
    }

    /**
     * Uses its own local TreeMap, which hides the field of the same name, so these
     * DescribeEnvironmentResources parameters never reach the shared map. Most counts use XPath
     * count(); for example, two Instances/member nodes give NumberOfInstances = 2, and zero nodes
     * give 0.
     */
    public AmazonScalarAPIConstants getElasticBeanstalkResources()
    {
        SortedMap<String, String> queryParameters = new TreeMap<>();
        queryParameters.put("Action","DescribeEnvironmentResources");
        queryParameters.put("Version","2010-12-01");
        queryParameters.put("EnvironmentName","{EnvironmentName}");

        Map<String, String[]> metricsConfig = new HashMap<>();
        metricsConfig.put("NumberOfAutoScalingGroups",new String[]{"count(/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/AutoScalingGroups/member)",""});
        metricsConfig.put("NumberOfInstances",new String[]{"count(/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/Instances/member)",""});
        metricsConfig.put("NumberOfQueues",new String[]{"count(/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/Queues/member)",""});
        metricsConfig.put("NumberOfLaunchConfiguration",new String[]{"count(/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/LaunchConfigurations/member)",""});
        metricsConfig.put("NumberOfTemplates",new String[]{"count(/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/Templates/member)",""});
        metricsConfig.put("NumberOfLoadBalancers",new String[]{"count(/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/LoadBalancers/member)",""});
        metricsConfig.put("NumberOfTriggers",new String[]{"count(/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/Triggers/member)",""});
        // XPath indexes start at 1, so member[1] takes only the first auto scaling group's name,
        // even when the count above is larger.
        metricsConfig.put("AutoScalingGroupName",new String[]{"/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/AutoScalingGroups/member[1]/Name",""});
        metricsConfig.put("LoadBalancerName",new String[]{"/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/LoadBalancers/Name","getBeanstalkArrayValues"});
        // Unlike the count metrics, this keeps every instance Id, collected through
        // getBeanstalkArrayValues, under the key __InstanceIds as written.
        metricsConfig.put("__InstanceIds",new String[]{"/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/Instances/member/Id","getBeanstalkArrayValues"});

        AmazonScalarAPIConstants elasticBeanstalkResources = new AmazonScalarAPIConstants();
        elasticBeanstalkResources.setServiceName("elasticbeanstalk");
        elasticBeanstalkResources.setUseGlobalRegion(false);
        elasticBeanstalkResources.setApiURI("/");
        elasticBeanstalkResources.setQueryParameters(queryParameters);
        elasticBeanstalkResources.setMetricsConfig(metricsConfig);
        elasticBeanstalkResources.setUiGroupName("am.azure.vnet.gateway.key.inventory");
        return elasticBeanstalkResources;
    }

    /**
     * Targets the autoscaling service with its own API version and filters on the single group
     * name found by the resources call. Each path starts with //, so it matches AutoScalingGroups
     * at any depth of the response, and member[1] reads only the first group returned.
     */
    private AmazonScalarAPIConstants describeAutoScalingGroups()
    {
        SortedMap<String, String> queryParameters = new TreeMap<>();
        queryParameters.put("Action","DescribeAutoScalingGroups");
        queryParameters.put("Version","2011-01-01");
        queryParameters.put("AutoScalingGroupNames.member.1","{AutoScalingGroupName}");

        Map<String, String[]> metricsConfig = new HashMap<>();
        metricsConfig.put("AutoScalingGroupName",new String[]{"//AutoScalingGroups/member[1]/AutoScalingGroupName",""});
        metricsConfig.put("AutoScalingGroupARN",new String[]{"//AutoScalingGroups/member[1]/AutoScalingGroupARN",""});
        metricsConfig.put("AutoScalingHealthCheckType",new String[]{"//AutoScalingGroups/member[1]/HealthCheckType",""});
        metricsConfig.put("AutoScalingLaunchConfigurationName",new String[]{"//AutoScalingGroups/member[1]/LaunchConfigurationName",""});
        metricsConfig.put("AutoScalingPlacementGroup",new String[]{"//AutoScalingGroups/member[1]/PlacementGroup",""});
        metricsConfig.put("AutoScalingServiceLinkedRoleARN",new String[]{"//AutoScalingGroups/member[1]/ServiceLinkedRoleARN",""});
        metricsConfig.put("AutoScalingGroupStatus",new String[]{"//AutoScalingGroups/member[1]/Status",""});
        metricsConfig.put("AutoScalingVPCZoneIdentifier",new String[]{"//AutoScalingGroups/member[1]/VPCZoneIdentifier",""});
        metricsConfig.put("AutoScalingDefaultCooldown",new String[]{"//AutoScalingGroups/member[1]/DefaultCooldown",""});
        metricsConfig.put("AutoScalingDesiredCapacity",new String[]{"//AutoScalingGroups/member[1]/DesiredCapacity",""});
        metricsConfig.put("AutoScalingHealthCheckGracePeriod",new String[]{"//AutoScalingGroups/member[1]/HealthCheckGracePeriod",""});
        metricsConfig.put("AutoScalingMaxSize",new String[]{"//AutoScalingGroups/member[1]/MaxSize",""});
        metricsConfig.put("AutoScalingMinSize",new String[]{"//AutoScalingGroups/member[1]/MinSize",""});
        // The creation time is converted with the same convertZuluToLocalDate step used for the
        // environment dates.
        metricsConfig.put("AutoScalingCreatedTime",new String[]{"//AutoScalingGroups/member[1]/CreatedTime","convertZuluToLocalDate"});
        // Availability zones can be several per group, so all member nodes are gathered through
        // getBeanstalkArrayValues instead of reading a single value.
        metricsConfig.put("AutoScalingAvailabilityZones",new String[]{"//AutoScalingGroups/member[1]/AvailabilityZones/member","getBeanstalkArrayValues"});

        AmazonScalarAPIConstants describeAutoScalingGroups = new AmazonScalarAPIConstants();
        describeAutoScalingGroups.setServiceName("autoscaling");
        describeAutoScalingGroups.setUseGlobalRegion(false);
        describeAutoScalingGroups.setApiURI("/");
        describeAutoScalingGroups.setQueryParameters(queryParameters);
        describeAutoScalingGroups.setMetricsConfig(metricsConfig);
        describeAutoScalingGroups.setUiGroupName("am.amazon.ebeanstalk.autoscalinggroup");
        return describeAutoScalingGroups;
    }

    /**
     * Builds the per-instance table from a custom source method rather than an API call. Only
     * InstanceId has a value config, mapped to "MO"; the other columns are headers only, and
     * fetchCloudWatchData(true) marks the table for CloudWatch data.
     */
    private AmazonTabularAPIConstants getInstanceData()
    {
        Map<String, String[]> instanceHeaderValues = new LinkedHashMap<>();
        instanceHeaderValues.put("InstanceId",new String[]{"MO", ""});

        // This copies the keys into a new LinkedHashSet. Adding to the map's keySet() view
        // directly would throw UnsupportedOperationException, and the copy keeps InstanceId as the
        // first column, followed by the names in the order they are added.
        Set<String> headerKeySet = new LinkedHashSet<>(instanceHeaderValues.keySet());
        headerKeySet.add("InstanceHealth");
        headerKeySet.add("LoadAverage5min");
        headerKeySet.add("LoadAverage1min");
        headerKeySet.add("DiskUsed");
        headerKeySet.add("CPUSystem");
        headerKeySet.add("CPUIdle");
        headerKeySet.add("CPUIowait");
        headerKeySet.add("CPUUser");
        headerKeySet.add("InstanceLatencyP99");
        headerKeySet.add("InstanceLatencyP90");
        headerKeySet.add("InstanceLatencyP75");
        headerKeySet.add("InstanceLatencyP50");
        headerKeySet.add("InstanceLatencyP10");
        headerKeySet.add("TotalInstanceRequests");
        headerKeySet.add("InstanceApplicationRequests2xx");
        headerKeySet.add("InstanceApplicationRequests3xx");
        headerKeySet.add("InstanceApplicationRequests4xx");
        headerKeySet.add("InstanceApplicationRequests5xx");

        AmazonTabularAPIConstants lambdaEdgeErrorsData = new AmazonTabularAPIConstants();
        lambdaEdgeErrorsData.setSource(AmazonCustomTypes.CUSTOM);
        lambdaEdgeErrorsData.setSourceCustomMethodName("getBeanstalkInstanceData");
        lambdaEdgeErrorsData.setTableValuesConfig(instanceHeaderValues);
        lambdaEdgeErrorsData.setTableHeaders(headerKeySet);
        lambdaEdgeErrorsData.setPrimaryColumn("InstanceId");
        lambdaEdgeErrorsData.fetchCloudWatchData(true);
        return lambdaEdgeErrorsData;
    }

    /**
     * Builds the events table from a DescribeEvents list call, filtered to the monitored
     * environment and application and parsed one Events/member node per row.
     */
    private AmazonTabularAPIConstants getEventsTabularData()
    {
        SortedMap<String, String> queryParameters = new TreeMap<>();
        queryParameters.put("Action","DescribeEvents");
        queryParameters.put("Version","2010-12-01");
        queryParameters.put("EnvironmentName","{EnvironmentName}");
        queryParameters.put("ApplicationName","{ApplicationName}");
        // The configured event count is read once, when the constructor calls this method, so this
        // instance keeps that value even if the setting changes later.
        queryParameters.put("MaxRecords",DBUtil.getServerConfigValue("am.elasticbeanstalk.event.count"));
        // This placeholder uses %...% delimiters rather than the {...} form used for metric
        // values.
        queryParameters.put("StartTime","%SetEventsCustomStartTime%");

        Map<String,String[]> eventsHeaderValues = new LinkedHashMap<>();
        eventsHeaderValues.put("EventDate",new String[]{"EventDate","convertZuluToLocalDate"});
        eventsHeaderValues.put("Severity",new String[]{"Severity",""});
        eventsHeaderValues.put("Message",new String[]{"Message",""});

        AmazonTabularAPIConstants eventsData = new AmazonTabularAPIConstants();
        eventsData.setSource(AmazonCustomTypes.LIST_API);
        eventsData.setListAPIServiceName("elasticbeanstalk");
        eventsData.setListAPIURI("/");
        eventsData.setQueryParamsForListAPI(queryParameters);
        eventsData.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        eventsData.setSourceNodeName("/DescribeEventsResponse/DescribeEventsResult/Events/member");
        eventsData.setTableValuesConfig(eventsHeaderValues);
        // The headers are the LinkedHashMap's key set, so the columns appear as EventDate,
        // Severity, Message in insertion order.
        eventsData.setTableHeaders(eventsHeaderValues.keySet());
        // Duplicates are allowed here, with EventDate as the primary column.
        eventsData.setAllowDuplicateMOs(true);
        eventsData.setPrimaryColumn("EventDate");
        // The lambda returns true, meaning the table is skipped, when the ElasticBeanstalkEvents
        // component is not enabled for the monitor's resourceid. objects[0] must be the monitor
        // Properties, and a missing or non-numeric resourceid makes Integer.parseInt throw
        // NumberFormatException.
        eventsData.setSkipTabularAPIData(objects -> {
            Properties monitorProps = (Properties) objects[0];
            return !AWSUtil.isDcComponentEnabled(monitorProps,"ElasticBeanstalkEvents",Integer.parseInt(monitorProps.getProperty("resourceid")));
        });
        return eventsData;
    }

    /**
     * Returns true whatever the account type, including null.
     */
    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    /**
     * No default region is given; the method returns null for any props.
     */
    @Override
    public String getDefaultRegion(Properties props)
    {
        return null;
    }
}
