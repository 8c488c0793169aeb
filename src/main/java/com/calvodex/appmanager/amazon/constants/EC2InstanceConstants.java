/*
 * Describes how EC2 instances are fetched and read: it builds DescribeInstances requests, maps
 * XPath expressions to configuration metrics and monitor headers, and attaches a
 * termination-protection lookup and a per-instance volume table. The list request sends the
 * inherited queryParameters map as is, while the get request copies it and narrows it to one
 * instance. Responses are read at the instance node given by xmlNodeName. The global flag
 * am.aws.ec2.delete.terminated.instances.immediately drives both the per-instance lambda and the
 * static deletion check, so terminated instances are treated the same way in both places.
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

import org.apache.commons.lang3.StringUtils;

public class EC2InstanceConstants extends AmazonAPIConstants
{

	
	public EC2InstanceConstants() 
	{
		this.serviceName = "ec2";
		this.useGlobalRegion = false;
		this.getAPIURI = "/";
		this.listAPIURI = "/";
		// The second element, INSTANCEID, matches the @Argument-INSTANCEID header below.
		// getAPIRequestObjectForGetAPI reads only index 0 of the array it receives.
		this.getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "INSTANCEID"};
		this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
		this.queryParameters.put("Action", "DescribeInstances");
		this.queryParameters.put("Version", "2016-11-15");
		this.xmlNodeName = "/DescribeInstancesResponse/reservationSet/item/instancesSet/item";
		// Pairs the InstanceState metric with the text running.
		this.stateMetricValues = new String[]{"InstanceState", "running"};

		// Each value is an absolute XPath plus a second string that is either empty or a name such
		// as convertZuluToLocalDate. IsBurstableInstanceType reads the same instanceType node as
		// InstanceType and differs only in that name.
		this.configurationMetrics.put("InstanceId", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceId", ""});
		this.configurationMetrics.put("InstanceType", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceType", ""});
		this.configurationMetrics.put("IsBurstableInstanceType", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceType", "isBurstableInstanceType"});
		this.configurationMetrics.put("InstanceLaunchTime", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/launchTime", "convertZuluToLocalDate"});
		this.configurationMetrics.put("InstanceState", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceState/name", ""});
		this.configurationMetrics.put("ImageId", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/imageId", ""});
		this.configurationMetrics.put("AMILaunchIndex", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/amiLaunchIndex", ""});
		this.configurationMetrics.put("PublicDNSName", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/dnsName", ""});
		this.configurationMetrics.put("PrivateDNSName", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/privateDnsName", ""});
		this.configurationMetrics.put("PublicIPAddress", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/ipAddress", ""});
		this.configurationMetrics.put("PrivateIPAddress", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/privateIpAddress", ""});
		this.configurationMetrics.put("KeyPairName", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/keyName", ""});
		this.configurationMetrics.put("Platform", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/platform", "getPlatformForEC2Instance"});
		this.configurationMetrics.put("AvailabilityZone", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/placement/availabilityZone", ""});
		this.configurationMetrics.put("Architecture", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/architecture", ""});
		this.configurationMetrics.put("RamDiskId", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/ramdiskId", ""});
		this.configurationMetrics.put("KernalId", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/kernelId", ""});
		this.configurationMetrics.put("RootDeviceType", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/rootDeviceType", ""});
		this.configurationMetrics.put("RootDeviceName", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/rootDeviceName", ""});
		this.configurationMetrics.put("MonitoringState", new String[] {"/DescribeInstancesResponse/reservationSet/item/instancesSet/item/monitoring/state", ""});
		// Unlike the other entries, the leading // matches any item whose key is Name anywhere in
		// the response, not only under the instance node.
		this.configurationMetrics.put("NameTag", new String[] {"//item[key=\"Name\"]/value", ""});
		// REGION is not an XPath. It is paired with getRegionFromProps, as the region comes from
		// properties and not from the response.
		this.configurationMetrics.put("Region", new String[] {"REGION", "getRegionFromProps"});
		
		// Header paths here are relative, such as instanceId rather than the full path, so they
		// are read against a single instance node.
		this.monitorCONFHeaders.put("Resource Name", new Object[] {"instanceId", AmazonCustomTypes.XML_PATH, "getEc2InstanceResourceName"});
		this.monitorCONFHeaders.put("Display Name", new Object[] {"tagSet/item[key=\"Name\"]/value", AmazonCustomTypes.XML_PATH, "getEc2InstanceDisplayName"});
		
		this.monitorCONFHeaders.put("@Argument-INSTANCEID", new Object[] {"instanceId", AmazonCustomTypes.XML_PATH});		//No I18N
		this.monitorCONFHeaders.put("@Argument-REGION", new Object[] {"REGION", AmazonCustomTypes.REGION});				
		
		this.monitorCONFHeaders.put("__LaunchTime", new Object[] {"launchTime", AmazonCustomTypes.XML_PATH});
		this.monitorCONFHeaders.put("__InstanceState", new Object[] {"instanceState/name", AmazonCustomTypes.XML_PATH});	//No I18N
		// An XPath count returns the number of autoscaling group-name tags. For example, 0 for a
		// plain instance and 1 for one launched by a group.
		this.monitorCONFHeaders.put("__autoScalingKey", new Object[] {"count(tagSet/item[key=\"aws:autoscaling:groupName\"])", AmazonCustomTypes.XML_PATH});
		
		// The lambda gets a per-instance response and the properties. It returns the text EC2
		// unless the flag is on and the instance is ending.
		this.biFunction = (response, props) -> 
		{
			if(DBUtil.getGlobalConfigValueasBoolean("am.aws.ec2.delete.terminated.instances.immediately"))		//No I18N
			{
				// Relative path, because the response here is already a single instance node.
				// Compare the absolute path used in checkIfEC2InstanceIsDeleted.
				String state = AWSUtil.getValueForXMLPath(response, "instanceState/name");
				if(isTerminatedOrShuttingDown(state))
				{
					return "";		//If you return empty, trigger won't be created. So, the resource will be removed from the trigger when edit monitor is click by the user
				}
			}
			return "EC2";
		};
		
		// Adds one extra scalar request per instance, for the termination-protection attribute.
		this.additionalScalarAPIs.add(getTerminationProtectionAPIRequest());
		
		tabularMetrics.put("Volume Details", getVolumeDetails());
		
		this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.EC2InstanceUtil";
		
	}
	
	
	public APIRequests getAPIRequestObjectForListAPI() 
	{
		return new APIRequests(getServiceName(), "POST", getListApiUri(), null, queryParameters, getListApiUri());
	}

	
	public APIRequests getAPIRequestObjectForGetAPI(Object[] instanceID) 
	{
		// Copies into a new TreeMap so that adding InstanceId.1 leaves the shared queryParameters
		// used by the list request unchanged. The sorted keys come out as Action, InstanceId.1,
		// Version.
		SortedMap<String, String> queryParameters = new TreeMap<String, String>(getQueryParameters());
		// instanceID must hold at least one element, and index 0 must be a String, or the cast
		// throws.
		queryParameters.put("InstanceId.1", (String)instanceID[0]);
		return new APIRequests(getServiceName(), "POST", getGetApiUri(), null, queryParameters, getGetApiUri());
	}	
	
	
	/**
	 * Returns true in two cases. First, when a single-instance query (InstanceId.1 present) gets
	 * back an empty <reservationSet/>. Second, when the flag is on and the state is terminated or
	 * shutting down. For example, with the flag on and state shutting-down, the result is true.
	 * With the flag off and a non-empty reservation set, it is false.
	 */
	public static boolean checkIfEC2InstanceIsDeleted(Map<String, String> queryParameters, String response) {
		//If we specify InstanceId.1 as param to get the metrics for a particular instance, and if it is removed from ec2 account if will return <reservationSet/>, so need to mark that as deleted
		//case 1. Instance terminated manually
		//case 2. Instance launched and configured CW agent, then the instance is deleted
		//case 3. AutoScaling group may be terminated dynamically
		if (queryParameters.containsKey("InstanceId.1") && response.contains("<reservationSet/>")) {
			return true;
		}
		
		if(DBUtil.getGlobalConfigValueasBoolean("am.aws.ec2.delete.terminated.instances.immediately")) {
			// The raw response is parsed to XML first, so this path must be absolute from the
			// DescribeInstancesResponse root.
			String state = AWSUtil.getValueForXMLPath(APIRequests.getResponseAsXML(response), "/DescribeInstancesResponse/reservationSet/item/instancesSet/item/instanceState/name");
			return isTerminatedOrShuttingDown(state);
		}
		
		return false;
	}

	
	private static boolean isTerminatedOrShuttingDown(String state) {
		// A blank or null state counts as not ending. The match ignores case, so terminated and
		// Terminated both match.
		return StringUtils.isNotBlank(state) && ("Terminated".equalsIgnoreCase(state) || "Shutting-down".equalsIgnoreCase(state));
	}


	@Override
	public boolean isServiceSupportedForAccountType(String accountType) 
	{
		// Returns true for every account type, whatever value is passed.
		return true;
	}
	
	
	@Override
	public String getDefaultRegion(Properties props) 
	{
		// No default region is given, whatever properties are passed.
		return null;
	}
	
	
	/**
	 * Builds a DescribeVolumes request with no filter, covering every volume, unlike the
	 * instance-filtered query in getVolumeDetails.
	 */
	public APIRequests getAllVolumesAPIRequest() {
		SortedMap<String, String> queryParameters = new TreeMap<String, String>();
		queryParameters.put("Action", "DescribeVolumes");	//No I18N
		queryParameters.put("Version", "2016-11-15");
		return new APIRequests(getServiceName(), "POST", getListApiUri(), null, queryParameters, getListApiUri());
	}
	
	
	public AmazonScalarAPIConstants getTerminationProtectionAPIRequest() {
		SortedMap<String, String> queryParameters = new TreeMap<String, String>();
		queryParameters.put("Action", "DescribeInstanceAttribute");
		queryParameters.put("Version", "2016-11-15");
		queryParameters.put("Attribute", "disableApiTermination");
		// The value is the literal token {InstanceId}, not an id. The volume filter in
		// getVolumeDetails uses the same token.
		queryParameters.put("InstanceId", "{InstanceId}");
		
		Map<String, String[]> metricsConfig = new HashMap<String, String[]>();
		// Reads disableApiTermination/value from anywhere in the response into
		// DisableApiTermination, paired with getEnabledDisabledInLowerCase.
		metricsConfig.put("DisableApiTermination", new String[] {"//disableApiTermination/value", "getEnabledDisabledInLowerCase"});
		
		AmazonScalarAPIConstants instanceAttribute = new AmazonScalarAPIConstants();
		instanceAttribute.setServiceName("ec2");
		instanceAttribute.setHttpMethod("POST");
		instanceAttribute.setUseGlobalRegion(false);
		instanceAttribute.setApiURI("/");
		instanceAttribute.setQueryParameters(queryParameters);
		instanceAttribute.setMetricsConfig(metricsConfig);
		
		return instanceAttribute;
	}
	
	
	public AmazonTabularAPIConstants getVolumeDetails() {
		// LinkedHashMap keeps insertion order, so the table columns start VolumeId, Size,
		// SnapShotId and so on.
		Map<String, String[]> volumesMetricConfig = new LinkedHashMap<String, String[]>();
		volumesMetricConfig.put("VolumeId", new String[] {"volumeId", ""});
		volumesMetricConfig.put("Size", new String[] {"size", ""});
		volumesMetricConfig.put("SnapShotId", new String[] {"snapshotId", ""});
		volumesMetricConfig.put("CreatedTime", new String[] {"createTime", "convertZuluToLocalDate"});
		volumesMetricConfig.put("Status", new String[] {"status", ""});
		// item[1] takes only the first attachment of a volume, so AttachedTime and
		// DeleteOnTermination reflect that one attachment.
		volumesMetricConfig.put("AttachedTime", new String[] {"attachmentSet/item[1]/attachTime", "convertZuluToLocalDate"});
		volumesMetricConfig.put("DeleteOnTermination", new String[] {"attachmentSet/item[1]/deleteOnTermination", ""});
		
		// The header set starts with the seven config keys. The eight Volume* headers added next
		// have no XPath entry in volumesMetricConfig, and fetchCloudWatchData(true) is also set on
		// this table.
		Set<String> headerKeySet = new LinkedHashSet<String>(volumesMetricConfig.keySet());
		headerKeySet.add("VolumeIdleTime");
		headerKeySet.add("VolumeQueueLength");
		headerKeySet.add("VolumeWriteLatency");
		headerKeySet.add("VolumeReadLatency");
		headerKeySet.add("VolumeReadBandwidth");
		headerKeySet.add("VolumeWriteBandwidth");
		headerKeySet.add("VolumeReadThroughput");
		headerKeySet.add("VolumeWriteThroughput");
		
		SortedMap<String, String> queryParameters = new TreeMap<String, String>();
		queryParameters.put("Action", "DescribeVolumes");	//No I18N
		queryParameters.put("Version", "2016-11-15");
		// Filters volumes to those attached to the instance whose id replaces {InstanceId}.
		queryParameters.put("Filter.1.Name", "attachment.instance-id");
		queryParameters.put("Filter.1.Value.1", "{InstanceId}");
		
		AmazonTabularAPIConstants volumesData = new AmazonTabularAPIConstants();
		volumesData.setSource(AmazonCustomTypes.LIST_API);
		volumesData.setListAPIServiceName("ec2");
		volumesData.setListAPIURI("/");
		volumesData.setSourceParsingType(AmazonCustomTypes.NODE_SET);
		volumesData.setSourceNodeName("/DescribeVolumesResponse/volumeSet/item");
		volumesData.setQueryParamsForListAPI(queryParameters);
		volumesData.setTableValuesConfig(volumesMetricConfig);
		volumesData.setTableHeaders(headerKeySet);
		// VolumeId is the primary column, so each row is one volume.
		volumesData.setPrimaryColumn("VolumeId");
		// Paging uses the NextToken request parameter, whose value is read from the nextToken node
		// anywhere in the response.
		volumesData.setPaginationParamName("NextToken");
		volumesData.setPaginationValueXPath("//nextToken");
		volumesData.fetchCloudWatchData(true);
		
		return volumesData;
	}
	
}
