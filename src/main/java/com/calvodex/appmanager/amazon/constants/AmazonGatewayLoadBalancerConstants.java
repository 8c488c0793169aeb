/*
 * Describes how Elastic Load Balancing is queried and parsed for load balancers. Every call is a
 * query-style GET to "/" with API version 2015-12-01. The constructor fills the inherited
 * configuration. The list and get calls share one queryParameters map set to
 * DescribeLoadBalancers, and XPath rules read configuration values from each LoadBalancers member.
 * Three tables and one extra attributes call are attached. The get request adds a single
 * LoadBalancerArns.member.1 filter to that shared map and the list request removes it, so one
 * instance serves both requests. Target-group and target-health tables come from
 * DescribeTargetGroups and DescribeTargetHealth, filled through placeholder parameter values.
 */
package com.calvodex.appmanager.amazon.constants;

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

public class AmazonGatewayLoadBalancerConstants extends AmazonAPIConstants
{

	/**
	 * The constructor writes only inherited fields and collections. The static table helpers and
	 * describeLoadBalancerAttributes build fresh objects on each construction.
	 */
	public AmazonGatewayLoadBalancerConstants()
	{
		/*API Specific Information*/
		this.serviceName = "elasticloadbalancing";
		// The service is regional: it is not forced to a global region, and getDefaultRegion below
		// supplies no default.
		this.useGlobalRegion = false;
		this.getAPIURI = "/";
		this.listAPIURI = "/";
		// Version and Action stay in the shared map for both list and get requests; only the ARN
		// filter is ever added and removed.
		this.queryParameters.put("Version", "2015-12-01");
		this.queryParameters.put("Action", "DescribeLoadBalancers");
		// The get request takes one argument of ARN type, read as pri_metric_arg[0] in
		// getAPIRequestObjectForGetAPI.
		this.getAPIParams = new Object[]{AmazonCustomTypes.ARN};
		
		/*URL related parsing information*/
		this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
		// Each member node under this path is one load balancer; the configuration XPaths below
		// are absolute paths into that same member.
		this.xmlNodeName = "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member";

		/*Metric Specific information*/
		this.stateMetricValues = new String[] {"State","Active"};

		/*Metric configuration from the API and CW Callers*/
		this.configurationMetrics.put("Type", new String[] {"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/Type",""}); // No I18N
		// Each entry pairs an XPath with a conversion name, left empty where none is named. The
		// ARN is read raw here and read again for LoadBalancerResourceName through
		// getResourceNameFromArn.
		this.configurationMetrics.put("LoadBalancerArn", new String[] {"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/LoadBalancerArn",""}); // No I18N
		this.configurationMetrics.put("IPAddressType", new String[] {"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/IpAddressType",""}); // No I18N
		this.configurationMetrics.put("VpcId", new String[] {"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/VpcId",""}); // No I18N
		this.configurationMetrics.put("CreatedTime", new String[] {"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/CreatedTime","convertZuluToLocalDate"}); // No I18N
		this.configurationMetrics.put("State", new String[] {"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/State/Code","changeFirstLetterToUpperCase"}); // No I18N
		this.configurationMetrics.put("LoadBalancerResourceName", new String[] {"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/LoadBalancerArn","getResourceNameFromArn"}); // No I18N
		this.configurationMetrics.put("AvailabilityZones", new String[] {"/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/AvailabilityZones","getGLBAvailabilityZones"}); // No I18N


		/*Metric Headers*/
		this.monitorCONFHeaders.put("Resource Name", new Object[]{"LoadBalancerArn",AmazonCustomTypes.XML_PATH}); // No I18N
		// Resource Name and the ARN argument both come from LoadBalancerArn, while the display
		// text uses LoadBalancerName.
		this.monitorCONFHeaders.put("Display Name", new Object[]{"LoadBalancerName",AmazonCustomTypes.XML_PATH}); // No I18N
		this.monitorCONFHeaders.put("@Argument-AmazonGatewayLoadBalancerARN", new Object[]{"LoadBalancerArn",AmazonCustomTypes.XML_PATH}); // NO I18N
		// REGION is typed as a region value rather than an XML path, so it is not read from the
		// response member.
		this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION",AmazonCustomTypes.REGION}); // NO I18N

		/* Type of the load balancer*/
		this.biFunction = (value, resProps) -> {
			// Maps the Type field to a label: network gives NLB, application gives ALB, and any
			// other value, such as gateway, falls through to AmazonGatewayLoadBalancer. resProps
			// is not used.
			String typeOfLoadBalancer = AWSUtil.getValueForXMLPath(value, "Type"); // No I18N
			if("network".equals(typeOfLoadBalancer))
			{
				return "NLB";
			}
			else if("application".equals(typeOfLoadBalancer))
			{
				return "ALB";
			}
			return "AmazonGatewayLoadBalancer";
		};

		// TargetHealthDetails fills its TargetGroupArn parameter by referring to the
		// TargetGroupDetails table by name, so this key must stay in step with that reference.
		this.tabularMetrics.put("TargetGroupDetails",getTargetGroupDetails());
		this.tabularMetrics.put("TargetHealthDetails",getTargetHealthDetailsData());
		this.tabularMetrics.put("AvailabilityZoneDetails",getAvailabilityZoneTabularData());
		// Marker is the parameter name for the next page, and its value is read from NextMarker in
		// each DescribeLoadBalancers response.
		this.paginationDetails.put("Marker","/DescribeLoadBalancersResponse/NextMarker");
		this.additionalScalarAPIs.add(describeLoadBalancerAttributes());

	}

	public APIRequests getAPIRequestObjectForListAPI() {
		// The list request reuses queryParameters, so any LoadBalancerArns.member.1 left by an
		// earlier get request is removed first.
		this.queryParameters.remove("LoadBalancerArns.member.1");
		return new APIRequests(this.getServiceName(),"GET",this.getListApiUri(),null,this.queryParameters,this.getListApiUri());
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] pri_metric_arg) {
		// This mutates the shared queryParameters map; the list request removes the ARN again,
		// and each call overwrites the previous ARN.
		this.queryParameters.put("LoadBalancerArns.member.1",pri_metric_arg[0].toString());
		// Version and Action are still in the map, so this is a DescribeLoadBalancers call
		// narrowed to the one ARN.
		return new APIRequests(this.getServiceName(),"GET",this.getGetApiUri(),null,this.queryParameters,this.getGetApiUri());
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Every account type is accepted.
		return true;
	}

	@Override
	public String getDefaultRegion(Properties resProps) {
		// No default region is supplied for this service.
		return null;
	}

	/**
	 * Builds the per-zone table from the get response, one row per AvailabilityZones member, keyed
	 * by ZoneName. Only AvailabilityZone has an XPath. The four AZ_ headers added below have no
	 * entry in the value config.
	 */
	private static AmazonTabularAPIConstants getAvailabilityZoneTabularData()
	{

		Map<String,String[]> availabilityZoneTabularData = new LinkedHashMap<>();

		availabilityZoneTabularData.put("AvailabilityZone",new String[]{"ZoneName",""});

		// The keys are copied into a new set because adding to a LinkedHashMap key view throws
		// UnsupportedOperationException. The copy keeps AvailabilityZone first and appends the
		// extra headers in order.
		Set<String> headerKeySet = new LinkedHashSet<>(availabilityZoneTabularData.keySet());
		headerKeySet.add("AZ_ActiveFlowCount");
		headerKeySet.add("AZ_NewFlowCount");
		headerKeySet.add("AZ_RejectedFlowCount");
		headerKeySet.add("AZ_ProcessedBytes");

		AmazonTabularAPIConstants availabilityZonesData = new AmazonTabularAPIConstants();
		availabilityZonesData.setSource(AmazonCustomTypes.GET_API);
		availabilityZonesData.setSourceParsingType(AmazonCustomTypes.NODE_SET);
		availabilityZonesData.setSourceNodeName("/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/AvailabilityZones/member");
		availabilityZonesData.setTableValuesConfig(availabilityZoneTabularData);
		availabilityZonesData.setTableHeaders(headerKeySet);
		availabilityZonesData.setPrimaryColumn("AvailabilityZone");
		availabilityZonesData.fetchCloudWatchData(true);
		return  availabilityZonesData;

	}

	/**
	 * Lists target groups through DescribeTargetGroups for one load balancer. There is one row per
	 * member, keyed by TargetGroupArn, and pages are followed through Marker and NextMarker.
	 */
	private static AmazonTabularAPIConstants getTargetGroupDetails()
	{

		/*TargetGroup details Query API related details*/

		Map<String, String[]> targetGroupDetailsHeaderValues = new LinkedHashMap<>();

		targetGroupDetailsHeaderValues.put("TargetGroupArn", new String[]{"TargetGroupArn", ""});
		targetGroupDetailsHeaderValues.put("TargetType", new String[]{"TargetType", ""});

		targetGroupDetailsHeaderValues.put("HealthCheckEnabled", new String[]{"HealthCheckEnabled", "setEnabledDisabledForBoolean"});
		targetGroupDetailsHeaderValues.put("HealthCheckProtocol", new String[]{"HealthCheckProtocol", ""});
		targetGroupDetailsHeaderValues.put("HealthCheckPort", new String[]{"HealthCheckPort", ""});
		targetGroupDetailsHeaderValues.put("HealthyThresholdCount", new String[]{"HealthyThresholdCount", ""});
		targetGroupDetailsHeaderValues.put("UnhealthyThresholdCount", new String[]{"UnhealthyThresholdCount", ""});
		// The same TargetGroupArn text is read a second time, here passed through
		// getResourceNameFromArn.
		targetGroupDetailsHeaderValues.put("TargetGroupResourceName", new String[]{"TargetGroupArn", "getResourceNameFromArn"});

		// Copied for the same reason as in the zone table; the two TG_ headers have no value
		// config and follow the eight configured columns.
		Set<String> headerKeySet = new LinkedHashSet<>(targetGroupDetailsHeaderValues.keySet());
		headerKeySet.add("TG_HealthyHostCount");
		headerKeySet.add("TG_UnhealthyHostCount");

		AmazonTabularAPIConstants  targetGroupDetails = new AmazonTabularAPIConstants();
		targetGroupDetails.setSource(AmazonCustomTypes.LIST_API);
		targetGroupDetails.setListAPIServiceName("elasticloadbalancing");
		targetGroupDetails.setListAPIURI("/");
		targetGroupDetails.setPaginationParamName("Marker");
		targetGroupDetails.setPaginationValueXPath("/DescribeTargetGroupsResponse/NextMarker");

		/*DescribeTargetGroups related parameters*/
		SortedMap<String, String> targetGroupQueryParams = new TreeMap<>();
		targetGroupQueryParams.put("Action", "DescribeTargetGroups");
		targetGroupQueryParams.put("Version", "2015-12-01");
		// {LoadBalancerArn} is a placeholder, not a literal ARN; describeLoadBalancerAttributes
		// uses the same form.
		targetGroupQueryParams.put("LoadBalancerArn", "{LoadBalancerArn}");
		targetGroupDetails.setQueryParamsForListAPI(targetGroupQueryParams);
		targetGroupDetails.setSourceParsingType(AmazonCustomTypes.NODE_SET);
		targetGroupDetails.setSourceNodeName("DescribeTargetGroupsResponse/DescribeTargetGroupsResult/TargetGroups/member");

		targetGroupDetails.setTableValuesConfig(targetGroupDetailsHeaderValues);
		targetGroupDetails.setTableHeaders(headerKeySet);
		targetGroupDetails.setPrimaryColumn("TargetGroupArn");
		targetGroupDetails.fetchCloudWatchData(true);
		return targetGroupDetails;

	}


	/**
	 * Builds one row per TargetHealthDescriptions member, keyed by TargetId. Unlike the other two
	 * tables, it requests no CloudWatch fetch, sets no pagination, and uses exactly the config
	 * keys as headers.
	 */
	private static AmazonTabularAPIConstants getTargetHealthDetailsData()
	{

		/*TargetGroup health data from DescribeTargetHealth API*/

		Map<String, String[]> targetHealthDetailsHeaderValues = new LinkedHashMap<>();
		targetHealthDetailsHeaderValues.put("TargetId", new String[]{"Target/Id", ""});
		targetHealthDetailsHeaderValues.put("TargetPort", new String[]{"Target/Port", ""});
		targetHealthDetailsHeaderValues.put("HealthCheckPort", new String[]{"HealthCheckPort", ""});
		targetHealthDetailsHeaderValues.put("AvailabilityZone", new String[]{"Target/AvailabilityZone", ""});
		targetHealthDetailsHeaderValues.put("HealthState", new String[]{"TargetHealth/State", ""});
		targetHealthDetailsHeaderValues.put("HealthReason", new String[]{"TargetHealth/Reason", ""});
		targetHealthDetailsHeaderValues.put("HealthDescription", new String[]{"TargetHealth/Description", "trimStringToColumnLimit"});

		AmazonTabularAPIConstants targetHealthDetailsData = new AmazonTabularAPIConstants();
		targetHealthDetailsData.setSource(AmazonCustomTypes.LIST_API);
		targetHealthDetailsData.setListAPIServiceName("elasticloadbalancing");
		SortedMap<String,String> targetHealthQueryParams = new TreeMap<>();
		targetHealthQueryParams.put("Action","DescribeTargetHealth");
		targetHealthQueryParams.put("Version","2015-12-01");
		// $TargetGroupDetails#TargetGroupArn refers to the TargetGroupArn column of the
		// TargetGroupDetails table. This is a different form from the {LoadBalancerArn}
		// placeholder.
		targetHealthQueryParams.put("TargetGroupArn","$TargetGroupDetails#TargetGroupArn");
		targetHealthDetailsData.setQueryParamsForListAPI(targetHealthQueryParams);
		targetHealthDetailsData.setListAPIURI("/");

		targetHealthDetailsData.setSourceParsingType(AmazonCustomTypes.NODE_SET);
		targetHealthDetailsData.setSourceNodeName("DescribeTargetHealthResponse/DescribeTargetHealthResult/TargetHealthDescriptions/member");
		targetHealthDetailsData.setTableValuesConfig(targetHealthDetailsHeaderValues);
		// The key view is passed as is because no extra headers are added here.
		targetHealthDetailsData.setTableHeaders(targetHealthDetailsHeaderValues.keySet());
		targetHealthDetailsData.setPrimaryColumn("TargetId");
		return targetHealthDetailsData;

	}

	/**
	 * Builds one extra DescribeLoadBalancerAttributes call for the same {LoadBalancerArn}
	 * placeholder, shown under its own UI group. It is an instance method but reads no instance
	 * state.
	 */
	private AmazonScalarAPIConstants describeLoadBalancerAttributes() {
		// This local map shadows the inherited queryParameters field, so the shared
		// DescribeLoadBalancers parameters are left untouched.
		SortedMap<String, String> queryParameters = new TreeMap<>();
		queryParameters.put("Action", "DescribeLoadBalancerAttributes");
		queryParameters.put("Version", "2015-12-01");
		queryParameters.put("LoadBalancerArn", "{LoadBalancerArn}");

		Map<String,String[]> metricsConfig = new HashMap<>();
		// The XPath picks, anywhere in the response, the Value of the attribute member whose Key
		// matches, such as load_balancing.cross_zone.enabled. Its true or false text then goes
		// through setEnabledDisabledForBoolean.
		metricsConfig.put("CrossZoneLoadBalancing",new String[]{"//member[Key='load_balancing.cross_zone.enabled']/Value","setEnabledDisabledForBoolean"});
		metricsConfig.put("DeletionProtection",new String[]{"//member[Key='deletion_protection.enabled']/Value","setEnabledDisabledForBoolean"});

		AmazonScalarAPIConstants describeLoadBalancerAttributes = new AmazonScalarAPIConstants();
		describeLoadBalancerAttributes.setServiceName("elasticloadbalancing");
		describeLoadBalancerAttributes.setApiURI("/");
		describeLoadBalancerAttributes.setQueryParameters(queryParameters);
		describeLoadBalancerAttributes.setMetricsConfig(metricsConfig);
		describeLoadBalancerAttributes.setUiGroupName("am.amazon.load.balancer.attributes");

		return describeLoadBalancerAttributes;
	}
}
