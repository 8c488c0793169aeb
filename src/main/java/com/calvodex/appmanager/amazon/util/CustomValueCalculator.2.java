package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomValueCalculator {
	
	String metricName;
	String metricValue;
	Object valueObject;
	Document document;
	Properties monitorProps;
	Properties apiResponse;
	Map<String, String> configMetrics;
	
	public String getMQMaintenanceWindow() {
		// The regex spans the whole string, so the text is replaced only when timeOfDay, dayOfWeek
		// and timeZone appear in that order before the closing brace. Without a match, the input
		// comes back unchanged.
		String result = metricValue.replaceAll(".*timeOfDay=(.*?),.*dayOfWeek=(.*?),.*timeZone=(.*?)}", "$1 $2 $3");
		return result;
	}
	
	public String convertStringToUppercase() {
		return metricValue.toUpperCase();
	}
	
	public String getMqEndpoints() {
		
		JSONArray brokerInstances = new JSONArray(metricValue);
		StringBuilder endpoints = new StringBuilder();
		
	    // An unknown metric name returns null before metricValue is overwritten. Every known name
	    // replaces metricValue and is then trimmed to the column limit.
	    switch (metricName) {
	    
	    	case "ActiveMQWebConsole":
	            for (int i = 0; i < brokerInstances.length(); i++) {
                    String consoleURL = brokerInstances.getJSONObject(i).getString("consoleURL");
                    if (endpoints.length() > 0) {
                        endpoints.append(", ");
                    }
                    endpoints.append(consoleURL);
                }
	            break;
	        case "OpenWireEndpoint":
	        	// A port is matched as a plain string suffix on each endpoint, so "61617" also
	        	// matches any endpoint that merely ends in those digits.
	        	endpoints.append(extractEndpointsBySuffix(brokerInstances, "61617"));
	        	break;
	        case "AmqpEndpoint":
	        	endpoints.append(extractEndpointsBySuffix(brokerInstances, "5671"));
	        	break;
	        case "StompEndpoint":
	        	endpoints.append(extractEndpointsBySuffix(brokerInstances, "61614"));
	        	break;
	        case "MqttEndpoint":
	        	endpoints.append(extractEndpointsBySuffix(brokerInstances, "8883"));
	        	break;
	        case "WssEndpoint":
	        	endpoints.append(extractEndpointsBySuffix(brokerInstances, "61619"));
	        	break;
	        default:
	            return null;
	    }
		// trimStringToColumnLimit works on the field, so the joined text must be stored in
		// metricValue before that call.
		metricValue = endpoints.toString();
		return trimStringToColumnLimit();
	}

	/**
	 * Endpoints are joined with ", " in broker order and then endpoint order. The result is empty
	 * when nothing matches, and a broker without an "endpoints" array throws.
	 */
	private String extractEndpointsBySuffix(JSONArray brokerInstances, String suffix) {
		StringBuilder filteredEndpoints = new StringBuilder();
		for (int i = 0; i < brokerInstances.length(); i++) {
			JSONObject brokerInstance = brokerInstances.getJSONObject(i);
			JSONArray endpointsArray = brokerInstance.getJSONArray("endpoints");
			for (int j = 0; j < endpointsArray.length(); j++) {
				String endpoint = endpointsArray.getString(j);
				if (endpoint.endsWith(suffix)) {
					if (filteredEndpoints.length() > 0) {
						filteredEndpoints.append(", ");
					}
					filteredEndpoints.append(endpoint);
				}
			}
		}
		return filteredEndpoints.toString();
	}
	
	private String updateStorageGatewayType() {

		if (metricValue == null || metricValue.isEmpty()) {
			return null;
		}
		
		// The match ignores case, but an unknown type is returned with its original casing.
		switch (metricValue.toUpperCase()) {
		case "FILE_S3":
			return FormatUtil.getString("am.aws.storage.gateway.file.gateway");
		case "CACHED":
			return FormatUtil.getString("am.aws.storage.gateway.cached.gateway");
		case "STORED":
			return FormatUtil.getString("am.aws.storage.gateway.stored.gateway");
		default:
			return metricValue;
		}

	}
	
	private String getSecretsManagerDuration() {
		return StringUtils.isNotBlank(metricValue) ? metricValue.replace('h', '\0') : null;
	}
	
	private String getStopReasonValueForDMSTask() {
		return metricValue.replaceFirst("(?i)^stop reason\\s*", "").replace("_", " ");
	}
	
	public String getNameFromLastSlash() {
		return metricValue.substring(metricValue.lastIndexOf('/') + 1);
	}
	
	public String getNameFromFirstSlash() {
		return metricValue.substring(metricValue.indexOf('/') + 1);
	}
	
	public String getResourceNameFromProps() {
		return monitorProps.getProperty("resourcename");
	}
	
	public String getRegionFromProps() {
		String resourceType = monitorProps.getProperty("RESOURCETYPE");
		// A null RESOURCETYPE throws NullPointerException in the switch. Unlisted types yield
		// null.
		switch (resourceType) {
			case "SimpleQueueService":
				return monitorProps.getProperty("SQSRegion");
			case "ApplicationLoadBalancer":
			case "NetworkLoadBalancer":
			case "Lambda":
			case "RDSInstance":
			case "DynamoDB":
			case "EC2Instance":
				return monitorProps.getProperty("REGION");
			case "ElasticBeanstalk":
				return monitorProps.getProperty("EnvironmentRegion");
			default:
				return null;
		}
	}
	
	public String getRegionNameForRegion() {
		
		String region = getRegionFromProps();
		// A code missing from the table is returned as-is instead of a name.
		return StringUtils.isNotBlank(region) && AmazonResourcesConstants.regionWiseCodeAndNames.containsKey(region) 
				? AmazonResourcesConstants.regionWiseCodeAndNames.get(region) : region;
		
	}
	
	public String convertJsTimeToFormatDT() {
		try { 
			//metricValue holds the time in seconds here.
			long milliSeconds = (long)Double.parseDouble(metricValue)*1000;
			return FormatUtil.formatDT(String.valueOf(milliSeconds));
		}catch(NumberFormatException e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::convertJsTimeToFormatDT()::"
					+ "Error converting JS time to DT. Error - " + e.getMessage());
			return null;
		}
	}
	
	public String getSQSRedrivePolicyMetrics() {
		
		try {
			if(valueObject == null) {
				return null;
			}
			
			JSONObject redrivePolicy = new JSONObject(valueObject.toString());
			if("deadLetterTargetArn".equals(metricName)) {
				return redrivePolicy.getString("deadLetterTargetArn");
			}
			else if("maxReceiveCount".equals(metricName)) {
				return redrivePolicy.getString("maxReceiveCount");
			}
		} catch(Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getSQSRedrivePolicyMetrics()::"
					+ "Error getting SQS redrive policy metrics. Error - " + e.getMessage());
		}
		
		return null;
	}
	
	public String getQueueType() {
		// Only the exact string "true" counts as FIFO. Null or any other value gives Standard.
		return "true".equals(metricValue) ? "FIFO" : "Standard";
	}
	
	public String checkIfConcurrencyAvailable() {
		// Any non-blank value, even "0", counts as Enabled.
		return StringUtils.isNotBlank(metricValue) ? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled");
	}
	
	public String getLambdaArrayValues() {
		
		String jsonPath = null;
		if("SecurityGroupIDs".equals(metricName)) {
			jsonPath = "$.Configuration.VpcConfig.SecurityGroupIds";
		}
		else if("SubnetIDs".equals(metricName)) {
			jsonPath = "$.Configuration.VpcConfig.SubnetIds";
		}
		
		try {
			// metricValue is not used here. The ids come from the raw API response stored under
			// "response". An unknown metricName leaves the path null and ends in the catch.
			Object subnetArray = CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), jsonPath);
			return joinJsonArray((JSONArray) subnetArray);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getLambdaArrayValues()::"+metricName+"::"
					+ "Error getting array values. Error - " + e.getMessage());	
		}
		return null;
	}
	
	private static String joinJsonArray(JSONArray subnetArray) {
		StringJoiner joinedList = new StringJoiner(",");
		// A null array yields an empty string, not null.
		for(int i=0; (subnetArray != null && i < subnetArray.length()); i++){
			joinedList.add(subnetArray.getString(i));
		}
		return joinedList.toString();
	}
	
	public String joinJsonArrayFromJsonArray() {
		 try {
			JSONArray jsonArray = new JSONArray(metricValue);	
			// Only the first inner array is joined, and any later ones are ignored.
			return joinJsonArray(jsonArray.getJSONArray(0));
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::joinJsonArrayFromJsonArray()::"
					+ "Error joining array elements. Error - " + e.getMessage());
		}
		return null;
	}
	
	public String joinNodeList(NodeList nodeList) {
		StringJoiner joinedList = new StringJoiner(",");
		// Every node is cast to Element, so the NodeSet must select elements only. A null list
		// gives "".
		for(int i=0; (nodeList != null && i < nodeList.getLength()); i++){
			Element element = (Element)nodeList.item(i);
			joinedList.add(element.getTextContent());
		}
		return joinedList.toString();
	}
	
	public String getELBSecurityGroupIDs() {
		
		try {
			NodeList nodeList  = (NodeList)AWSUtil.getValueForXMLPath(document, "/DescribeLoadBalancersResponse/DescribeLoadBalancersResult/LoadBalancers/member/SecurityGroups/member", XPathConstants.NODESET);
			return joinNodeList(nodeList);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getELBSecurityGroupIDs()::"
					+ "Error getting security group IDs. Error - " + e.getMessage());
		}
		
		return null;
	}
	
	public String getELBTargetGroupID() {
		
		try {
			// When "targetgroup/" is absent, indexOf gives -1, and substring throws, which is
			// logged and yields null.
			return metricValue.substring(metricValue.indexOf("targetgroup/")) ;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getELBTargetGroupID()::"
					+ "Error getting target group ID. Error - " + e.getMessage());
		}
		
		return null;
	}
	
	public String constructTargetIDResourceName() {
		
		try {
			// The row map must be stored under "tableRow" in apiResponse. Without it, the
			// concatenation throws and null is returned.
			Map<String, String> tableRow =  (Map<String, String>)apiResponse.get("tableRow");
			return tableRow.get("GroupName") + "_" + metricValue;
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::constructTargetIDResourceName()::"
					+ "Error constructing target ID resource name. Error - " + e.getMessage());
		}
		
		return null;
	}
	
	public String getReasonForTargetHealth() {
		
		// A healthy target has no reason code, so a fixed passing reason is shown in place of the
		// metric value.
		return "healthy".equalsIgnoreCase(AWSUtil.getValueForXMLPath(valueObject, "TargetHealth/State")) ? "Target.PassedHealthChecks" : metricValue;
	}
	
	public String getRDSAuroraDBEngine() {
		
		// Plain "aurora" is the MySQL-compatible engine, which is why it maps together with
		// "aurora-mysql".
		return "aurora-postgresql".equals(metricValue) ? "AuroraPgSQL" : "aurora-mysql".equals(metricValue) || "aurora".equals(metricValue) ? "AuroraMySQL" : "NonAurora";
	}
	
	public String getRDSDBEngine() {
		return "aurora".equals(metricValue) ? "aurora-mysql" : metricValue;
	}
	
	public String getDBClusterRole() {
		
		String isWriter = getDBClusterIsWriter();
		
		// A blank or missing IsClusterWriter value means the instance was not found among the
		// cluster members, so no role is reported.
		if (StringUtils.isNotBlank(isWriter)) {
			return "true".equalsIgnoreCase(isWriter) ? "WRITER" : "READER";
		}
		
		return null;
	}
	
	public String getDBClusterIsWriter() {
		// The instance id is placed inside quotes in the XPath without escaping, so an id
		// containing a single quote breaks the expression.
		String xpath = "//DBClusterMember[DBInstanceIdentifier='"
						+ monitorProps.getProperty("INSTANCEID") 
						+ "']/IsClusterWriter";
		return AWSUtil.getValueForXMLPath(document, xpath);
	}
	
	public String getRDSReplicationSourceARN() {
		
		try {
			// XPath boolean() always yields "true" or "false", so this returns null for any
			// instance that has no read-replica source element.
			if (! "true".equals(AWSUtil.getValueForXMLPath(document, "boolean(//ReadReplicaSourceDBInstanceIdentifier)")))  {
				return null;
			}
			
			if(metricValue.contains(":")) {
				return metricValue;
			}
			
			String instanceARN = AWSUtil.getValueForXMLPath(document, 
										"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceArn");
			// A same-region source is given only as an identifier, so its ARN is built by swapping
			// this instance's id inside this instance's own ARN.
			return instanceARN.replace(monitorProps.getProperty("INSTANCEID"), metricValue);
			
		} catch (Exception e) {
			
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getRDSReplicationSourceARN()::"
					+ "Error getting RDS Read replica source ARN. Error - " + e.getMessage());
			return null;
			
		}
	}
	
	public String getRDSReplicationSourceRegion() {
		
		try {
			if (!"true".equals(AWSUtil.getValueForXMLPath(document, "boolean(//ReadReplicaSourceDBInstanceIdentifier)")))  {
				return null;
			}
			
			if(metricValue.contains(":")) {
				// With a limit of 5, the split keeps everything after the fourth colon as one
				// piece. Index 3 of "arn:aws:rds:us-east-1:db:x" is "us-east-1".
				return metricValue.split(":", 5)[3];
			}
			
			return monitorProps.getProperty("REGION");
			
		} catch (Exception e) {
			
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getRDSReplicationSourceRegion()::"
					+ "Error getting RDS Read replica source region. Error - " + e.getMessage());
			return null;
		}
	}
	
	public String getRDSReplicationSourceId() {
		
		// Unlike its two siblings, this method has no try block, so a null metricValue here throws
		// to the caller.
		if (! "true".equals(AWSUtil.getValueForXMLPath(document, "boolean(//ReadReplicaSourceDBInstanceIdentifier)")))  {
			return null;
		}
		
		if(metricValue.contains(":")) {
			return metricValue.substring(metricValue.lastIndexOf(":")+1);
		}
		
		return metricValue;
		
	}
	
	public String checkBeanstalkOSWindows() {
		return metricValue.contains("Windows") ? "Yes" : "No";
	}
	
	public String getBeanstalkArrayValues() {
		String xpath = null;
		
		if("LoadBalancerName".equals(metricName)) {
			xpath = "/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/LoadBalancers/member/Name";
		}
		else if("AutoScalingAvailabilityZones".equals(metricName)) {
			// Only the first Auto Scaling group's zones are read.
			xpath = "//AutoScalingGroups/member[1]/AvailabilityZones/member";
		}
		else if("__InstanceIds".equals(metricName)) {
			xpath = "/DescribeEnvironmentResourcesResponse/DescribeEnvironmentResourcesResult/EnvironmentResources/Instances/member/Id";
		}
		
		try {
			NodeList nodeList  = (NodeList)AWSUtil.getValueForXMLPath(document, xpath, XPathConstants.NODESET);
			return joinNodeList(nodeList);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getBeanstalkArrayValues()::"+metricName+"::"
					+ "Error getting load balancers for elastic beanstalk. Error - " + e.getMessage());
		}
		
		return null;
	}
	
	public List<String> getBeanstalkInstanceData() {
		
		try {
			String instanceIDs = configMetrics.get("__InstanceIds");
			// "N.D" is treated like a blank value, giving an empty list rather than a list holding
			// that marker.
			return  StringUtils.isNotBlank(instanceIDs) && !"N.D".equals(instanceIDs) ? Arrays.asList(instanceIDs.split(",")) : new ArrayList<>();
			
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getBeanstalkInstanceData()::"
					+ "Error getting instance data for elastic beanstalk. Error - " + e.getMessage());
		}
		return new ArrayList<>();
	}
	
	public String combineTableNameWithRegion() {
		
		return metricValue + "_" + monitorProps.getProperty("CurrentRegion");
	}
	
	public String getTotalProvisionedReadWrite() {
		String xPath = null;
		if("TotalProvisionedRead".equals(metricName)) {
			xPath = "$.Table.GlobalSecondaryIndexes[*].ProvisionedThroughput.ReadCapacityUnits";
		}
		
		else if("TotalProvisionedWrite".equals(metricName)) {
			xPath = "$.Table.GlobalSecondaryIndexes[*].ProvisionedThroughput.WriteCapacityUnits";
		}
		
		try {
			// The table's own capacity in metricValue is the starting total, and each global
			// secondary index adds to it. For example, 5 plus indexes of 3 and 2 gives "10". A
			// table with no indexes, or a name other than the two handled, ends in the catch and
			// returns null.
			long provisioned = Long.parseLong(metricValue);			
			JSONArray values = (JSONArray) CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), xPath);
			
			for(int i =0; i<values.length(); i++) {
				provisioned = provisioned + values.getLong(i);
			}
			
			return String.valueOf(provisioned);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getTotalProvisionedReadWrite()::"+metricName+"::"
					+ "Error calculating total provisioned read. Error - " + e.getMessage());
		}		
		return null;
	}
	
	public boolean checkDDBStreamsEnabled() {
		
		// This needs a numeric "resourceid" property. Otherwise parseInt throws, and that is not
		// caught by the stream getters below.
		return CloudUtility.isDcComponentEnabled(monitorProps, "DynamoDBStreams", Integer.parseInt(monitorProps.getProperty("resourceid")), "DynamoDB");
	}
	
	public String getDDBStreamStatus() {
		return checkDDBStreamsEnabled() && "true".equals(metricValue) ? "ACTIVE" : null;
	}
	
	public String getDDBStream() {
		// Null means the stream data-collection component is off, which is kept separate from a
		// stream that is simply disabled.
		return checkDDBStreamsEnabled() ? "true".equals(metricValue) ? "ENABLED" : "DISABLED" : null;
	}
	
	public String checkDDBStreamDCC() {
		return checkDDBStreamsEnabled() ? metricValue : null;
	}
	
	public String getEKSResourceName() {

		if (monitorProps.containsKey("CurrentRegion")) {
			// The "###" separator joins the region and name so that same-named resources in
			// different regions stay distinct.
			return monitorProps.getProperty("CurrentRegion") + "###" + metricValue;
		}
		return metricValue;
		
	}
	
	public String getEc2InstanceResourceName() {
		
		// The primary key setting decides the resource name: with "instanceId" the Name tag is
		// never consulted.
		String currentPK = DBUtil.getGlobalConfigValue("am.amazonEC2PrimaryKey");
		String instanceId = AWSUtil.getValueForXMLPath(valueObject, "instanceId");
		
		if ("instanceId".equals(currentPK)) {
			return instanceId;
		}
		
		String name = AWSUtil.getValueForXMLPath(valueObject, "tagSet/item[key=\"Name\"]/value");
		
		return StringUtils.isBlank(name) ? instanceId : name;
		
	}
	
	public String getEc2InstanceDisplayName() {
		
		if (StringUtils.isBlank(metricValue)) {
			return AWSUtil.getValueForXMLPath(valueObject, "instanceId");
		}
		return metricValue;
		
	}
	
	public String getPlatformForEC2Instance() {
		
		if (StringUtils.isBlank(metricValue)) {
			
			String instanceID = monitorProps.getProperty("INSTANCEID");
			
			// The id-to-OS mapping is only a fallback when the API gave no platform. "-" marks an
			// unknown platform.
			if (StringUtils.isBlank(metricValue) && DBUtil.ec2InstanceOSMapping.containsKey(instanceID)) {
				return DBUtil.ec2InstanceOSMapping.get(instanceID);
			}
			
			return "-";
			
		}
		return metricValue;
		
	}
	
	public String getEnabledDisabledInLowerCase() {
		
		if (StringUtils.isNotBlank(metricValue)) {
			return "true".equalsIgnoreCase(metricValue) ? "enabled" : "disabled";
		}
		return null;
		
	}
	
	public String getDisplayNameElseDefault() {
	
		if (valueObject != null) {
			String displayName = AWSUtil.getValueForXMLPath(valueObject, "tagSet/item[key=\"Name\"]/value");
			
			return StringUtils.isBlank(displayName) ? metricValue : displayName;
		}
		
		return metricValue;
		
	}
	
	public String setRoutingTypeForS2SVPN() {
		
		if (StringUtils.isNotBlank(metricValue)) {
			return "true".equalsIgnoreCase(metricValue) ? "Static" : "Dynamic" ;
		}
		
		return null;
		
	}
	
	public String getS2SVPNTunnelSate() {
		
		if (valueObject != null) {
			
			// The unboxing cast requires a Double and throws ClassCastException for any other
			// number type. Exactly 0 is DOWN, and any other value is UP.
			double value = (double) valueObject;
			return value == 0 ? "DOWN" : "UP";
		}
		
		return null;
		
	}

	public String extractClientVpnAuthValue() {

		try {
			// The checks run in a fixed precedence: mutual certificate auth, then federated, then
			// Active Directory. Within federated auth, the self-service SAML ARN wins over the
			// plain one.
			if (document.getElementsByTagName("mutualAuthentication").getLength() > 0) {
				NodeList cert = document.getElementsByTagName("clientRootCertificateChain");
				return cert.getLength() > 0 ? cert.item(0).getTextContent() : null;
			}
			
			if (document.getElementsByTagName("federatedAuthentication").getLength() > 0) {
				NodeList selfService = document.getElementsByTagName("selfServiceSamlProviderArn");
				
				if (selfService.getLength() > 0) {
					return selfService.item(0).getTextContent();
				}
				
				NodeList saml = document.getElementsByTagName("samlProviderArn");
				return saml.getLength() > 0 ? saml.item(0).getTextContent() : null;
			}
			
			if (document.getElementsByTagName("activeDirectory").getLength() > 0) {
				NodeList n = document.getElementsByTagName("directoryId");
				return n.getLength() > 0 ? n.item(0).getTextContent() : null;
			}

		} catch (Exception e) {

			e.printStackTrace();
			AMLog.logCloudMonitorDebug(
					"CustomValueCalculator::Amazon::extractClientVpnAuthValue(): Error extracting authentication value :: " + e.getMessage());

		}

		return null;
	}
	
	public String extractDnsServersForClientVPN() {
	    return extractDelimitedItems("dnsServer", ", ");
	}

	public String extractSecurityGroupsForClientVPN() {
	    return extractDelimitedItems("securityGroupIdSet", ", ");
	}
	
}
