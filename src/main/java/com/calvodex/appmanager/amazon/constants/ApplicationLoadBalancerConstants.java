/*
 * Describes how the monitor reads Elastic Load Balancing v2 load balancers through the
 * DescribeLoadBalancers query call. The constructor fills the inherited configuration: query
 * parameters, the XPath that selects each load balancer, configuration fields with optional helper
 * names, monitor headers, a type classifier and two table definitions. The target group table
 * lists groups for the load balancer's ARN. The target health table then reads each group's ARN
 * from a hidden column of the first table, so it depends on the target group rows. The get-API
 * request writes the ARN into the instance's own query map, so each call replaces the previous
 * value.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ApplicationLoadBalancerConstants extends AmazonAPIConstants {

    public ApplicationLoadBalancerConstants() {
        serviceName = "elasticloadbalancing";
        useGlobalRegion = false;
        getAPIURI = "/";
        listAPIURI = "/";
        queryParameters.put("Version", "2015-12-01");
        queryParameters.put("Action", "DescribeLoadBalancers");

        // The second entry is the argument name LOADBALANCERARN, the same suffix used by the
        // "@Argument-LOADBALANCERARN" header and the "#LOADBALANCERARN" placeholder in the target
        // group query.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "LOADBALANCERARN"};

        listAPIParsingType = AmazonCustomTypes.NODE_SET;
        // With NODE_SET parsing, this XPath selects every member node of the LoadBalancers list.
        xmlNodeName = "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member";

        // only load balancers in active state are monitorable.
        stateMetricValues = new String[]{"State", "active"};

        // Each entry pairs an XPath with a second string, which is empty here and names a helper
        // such as convertZuluToLocalDate in later entries.
        configurationMetrics.put("Type", new String[]{"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/Type", ""});
        configurationMetrics.put("VpcId", new String[]{"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/VpcId", ""});
        configurationMetrics.put("State", new String[]{"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/State/Code", ""});
        configurationMetrics.put("DNSName", new String[]{"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/DNSName", ""});
        configurationMetrics.put("AvailabilityZones", new String[]{"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/AvailabilityZones", "getGLBAvailabilityZones"});
        configurationMetrics.put("CreatedTime", new String[]{"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/CreatedTime", "convertZuluToLocalDate"});
        configurationMetrics.put("Scheme", new String[]{"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/Scheme", ""});
        configurationMetrics.put("IPAddressType", new String[]{"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/IpAddressType", ""});
        // LoadBalancerId and Region both read LoadBalancerArn and differ only in the helper named
        // for them.
        configurationMetrics.put("LoadBalancerId", new String[]{"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/LoadBalancerArn", "getNameFromFirstSlash"});
        configurationMetrics.put("Region", new String[]{"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/LoadBalancerArn", "getRegionFromProps"});
        configurationMetrics.put("SecurityGroups", new String[]{"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/SecurityGroups", "getELBSecurityGroupIDs"});

        // Resource Name and the LOADBALANCERARN argument both come from LoadBalancerArn, while
        // Display Name uses LoadBalancerName; the REGION argument is typed REGION instead of
        // XML_PATH.
        monitorCONFHeaders.put("Resource Name", new Object[]{"LoadBalancerArn", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"LoadBalancerName", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-LOADBALANCERARN", new Object[]{"LoadBalancerArn", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // Classifies a load balancer by its Type element, for example "network" gives "NLB" and
        // "gateway" gives "AmazonGatewayLoadBalancer". Any other value, including a missing one,
        // gives "ALB". Putting the constant first in equals avoids a NullPointerException when no
        // Type is found.
        biFunction = (response, props) -> {
            String type = AWSUtil.getValueForXMLPath(response, "Type");
            if ("network".equals(type)) {
                return "NLB";
            } else if ("gateway".equals(type)) {
                return "AmazonGatewayLoadBalancer";
            } else {
                return "ALB";
            }
        };

        // The key "Target Groups" must match the "$Target Groups#..." reference in the target
        // health query.
        tabularMetrics.put("Target Groups", getTargetGroupDetails());
        tabularMetrics.put("Targets Details", getTargetHealthDetailsData());
        // The next page token is read from NextMarker and sent back as the Marker parameter.
        paginationDetails.put("Marker", "/DescribeLoadBalancersResponse/NextMarker");
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Every account type is accepted and the argument is ignored.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }

    public APIRequests getAPIRequestObjectForListAPI() {
    	return new APIRequests(getServiceName(), "GET", getListApiUri(),null, queryParameters, getListApiUri());
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] arguments) {
        // Only arguments[0] is used, sent as the first LoadBalancerArns member. An empty array or
        // a null first element throws. The key stays in queryParameters after the call, so a later
        // call overwrites it.
        queryParameters.put("LoadBalancerArns.member.1", arguments[0].toString());

        return new APIRequests(getServiceName(), "GET", getGetApiUri(),null, queryParameters, getGetApiUri());
    }

    /**
     * Builds the target group table from DescribeTargetGroups, with one row per TargetGroups
     * member and GroupName as the primary column.
     */
    private static AmazonTabularAPIConstants getTargetGroupDetails() {

        Map<String, String[]> targetGroupDetailsHeaderValues = new LinkedHashMap<>();
        targetGroupDetailsHeaderValues.put("GroupName", new String[]{"TargetGroupName", ""});
        targetGroupDetailsHeaderValues.put("Type", new String[]{"TargetType", ""});
        targetGroupDetailsHeaderValues.put("Protocol", new String[]{"Protocol", ""});
        targetGroupDetailsHeaderValues.put("Port", new String[]{"Port", ""});
        targetGroupDetailsHeaderValues.put("HealthTimeout", new String[]{"HealthCheckTimeoutSeconds", ""});
        targetGroupDetailsHeaderValues.put("HealthInterval", new String[]{"HealthCheckIntervalSeconds", ""});
        // Both hidden "__" columns read TargetGroupArn. One is passed through getELBTargetGroupID,
        // and the other keeps the raw ARN for the target health query.
        targetGroupDetailsHeaderValues.put("__TargetGroupID", new String[]{"TargetGroupArn", "getELBTargetGroupID"});
        targetGroupDetailsHeaderValues.put("__TargetGroupTargetGroupArn", new String[]{"TargetGroupArn", ""});

        // The keys are copied so that CloudWatch metric names can become table headers without
        // entries in the values config. Insertion order keeps the config columns ahead of the
        // metric columns.
        Set<String> headerKeySet = new LinkedHashSet<>(targetGroupDetailsHeaderValues.keySet());

        //adding cloudWatch metrics to fetch data for the table
        headerKeySet.add("HealthyHostCount");
        headerKeySet.add("UnHealthyHostCount");
        headerKeySet.add("TargetResponseTime");
        headerKeySet.add("RequestCountPerTarget");
        headerKeySet.add("RequestCount");
        headerKeySet.add("TargetConnectionErrorCount");
        headerKeySet.add("TargetTLSNegotiationErrorCount");
        headerKeySet.add("HTTPCode_Target_2XX_Count");
        headerKeySet.add("HTTPCode_Target_3XX_Count");
        headerKeySet.add("HTTPCode_Target_4XX_Count");
        headerKeySet.add("HTTPCode_Target_5XX_Count");

        AmazonTabularAPIConstants targetGroupDetails = new AmazonTabularAPIConstants();
        targetGroupDetails.setSource(AmazonCustomTypes.LIST_API);
        targetGroupDetails.setListAPIServiceName("elasticloadbalancing");
        targetGroupDetails.setListAPIURI("/");
        targetGroupDetails.setPaginationParamName("Marker");
        targetGroupDetails.setPaginationValueXPath("/DescribeTargetGroupsResponse/NextMarker");
        SortedMap<String, String> targetGroupQueryParams = new TreeMap<>();
        targetGroupQueryParams.put("Action", "DescribeTargetGroups");
        targetGroupQueryParams.put("Version", "2015-12-01");
        // "#LOADBALANCERARN" names the monitor argument declared in getAPIParams rather than a
        // literal ARN.
        targetGroupQueryParams.put("LoadBalancerArn", "#LOADBALANCERARN");
        targetGroupDetails.setQueryParamsForListAPI(targetGroupQueryParams);
        targetGroupDetails.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        targetGroupDetails.setSourceNodeName("DescribeTargetGroupsResponse/DescribeTargetGroupsResult/TargetGroups/member");
        targetGroupDetails.setTableValuesConfig(targetGroupDetailsHeaderValues);
        targetGroupDetails.setTableHeaders(headerKeySet);
        targetGroupDetails.setPrimaryColumn("GroupName");
        // Enables CloudWatch data for this table, matching the metric names added to headerKeySet
        // above.
        targetGroupDetails.fetchCloudWatchData(true);
        return targetGroupDetails;
    }

    /**
     * Builds the target health table from DescribeTargetHealth, with one row per
     * TargetHealthDescriptions member and TargetID as the primary column.
     */
    private static AmazonTabularAPIConstants getTargetHealthDetailsData() {
        Map<String, String[]> targetHealthDetailsHeaderValues = new LinkedHashMap<>();
        targetHealthDetailsHeaderValues.put("TargetID", new String[]{"Target/Id", "constructTargetIDResourceName"});
        // "$GroupName" refers to the GroupName column key of the target group table, in the same
        // $-prefixed form as the TargetGroupArn query value below.
        targetHealthDetailsHeaderValues.put("TargetGroupName", new String[]{"$GroupName", ""});
        targetHealthDetailsHeaderValues.put("Port", new String[]{"Target/Port", ""});
        targetHealthDetailsHeaderValues.put("Status", new String[]{"TargetHealth/State", ""});
        targetHealthDetailsHeaderValues.put("Reason", new String[]{"TargetHealth/Reason", "getReasonForTargetHealth"});
        // Display Name shows the raw Target/Id, while TargetID passes the same value through
        // constructTargetIDResourceName.
        targetHealthDetailsHeaderValues.put("Display Name", new String[]{"Target/Id", ""});

        AmazonTabularAPIConstants targetHealthDetailsData = new AmazonTabularAPIConstants();
        targetHealthDetailsData.setSource(AmazonCustomTypes.LIST_API);
        targetHealthDetailsData.setListAPIServiceName("elasticloadbalancing");
        SortedMap<String, String> targetHealthQueryParams = new TreeMap<>();
        targetHealthQueryParams.put("Action", "DescribeTargetHealth");
        targetHealthQueryParams.put("Version", "2015-12-01");
        // The target group ARN comes from the "__TargetGroupTargetGroupArn" column of the "Target
        // Groups" table, so that table has to be resolved first.
        targetHealthQueryParams.put("TargetGroupArn", "$Target Groups#__TargetGroupTargetGroupArn");
        targetHealthDetailsData.setQueryParamsForListAPI(targetHealthQueryParams);
        targetHealthDetailsData.setListAPIURI("/");
        targetHealthDetailsData.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        targetHealthDetailsData.setSourceNodeName("DescribeTargetHealthResponse/DescribeTargetHealthResult/TargetHealthDescriptions/member");
        targetHealthDetailsData.setTableValuesConfig(targetHealthDetailsHeaderValues);
        // The headers are just the config keys, and unlike the target group table no CloudWatch
        // fetch is enabled.
        targetHealthDetailsData.setTableHeaders(targetHealthDetailsHeaderValues.keySet());
        targetHealthDetailsData.setPrimaryColumn("TargetID");
        return targetHealthDetailsData;

    }
}
