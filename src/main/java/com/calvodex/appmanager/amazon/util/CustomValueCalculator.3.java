package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.constants.CloudWatchListMetrics;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomValueCalculator {

	String metricValue;
	Object valueObject;
	Properties monitorProps;
	Properties apiResponse;
	Map<String, String> configMetrics;
	Document document;

	// Helper method to safely join items with a length limit
	private String extractDelimitedItems(String parentTag, String delimiter) {
	    try {
	        // Only the first element with this tag name is read, and only its direct "item"
	        // children are joined.
	        Node parent = document.getElementsByTagName(parentTag).item(0);
	        if (parent == null) return null;
	        NodeList items = parent.getChildNodes();
	        StringBuilder sb = new StringBuilder();
	        for (int i = 0; i < items.getLength(); i++) {
	            Node n = items.item(i);
	            if ("item".equals(n.getNodeName())) {
	                String val = n.getTextContent().trim();
	                // The output is capped at 250 characters. An item that would push the total
	                // past the cap, including its delimiter, stops the loop, so later items are
	                // dropped rather than truncated. The delimiter is counted even before the
	                // first item, which makes the first item's limit slightly stricter.
	                if (sb.length() + val.length() + delimiter.length() > 250) break;
	                if (sb.length() > 0) sb.append(delimiter);
	                sb.append(val);
	            }
	        }
	        return sb.toString();
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::Amazon::extractDelimitedItems(): Error extracting items from tag " + parentTag + " :: " + e.getMessage());
	        return null;
	    }
	}
	
	public String isElasticIPAttached()
	{
		return StringUtils.isNotBlank(metricValue) ? "Attached" : "Not Attached";
	}

	public String getStepFunctionExecutionDuration() {
	    try {
	        if (!(valueObject instanceof JSONObject)) {
	            return null;
	        }

	        JSONObject obj = (JSONObject) valueObject;
	        
	        double start = obj.optDouble("startDate", -1);
	        double stop = obj.optDouble("stopDate", -1);

	        // Only valid if both exist and stop > start
	        if (start > 0 && stop > 0 && stop > start) {
	            long durationSeconds = Math.round(stop - start);
	            return String.valueOf(durationSeconds);
	        }
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::getStepFunctionExecutionDuration()::Error calculating duration. Error - " + e.getMessage());
	    }
	    return null;
	}

	public List<String> getAvailabilityZone()
	{
		List<String> availabilityZones = new ArrayList<String>();
	    try {
	    	String availabilityZonesFromAPI = configMetrics.get("__AvailabilityZones");
	        if (StringUtils.isNotBlank(availabilityZonesFromAPI)) {
	        	// Parses a list's toString form. For example, "[us-east-1a, us-east-1b]" becomes
	        	// two entries. The separator must be exactly ", ".
	        	availabilityZones = Arrays.asList(availabilityZonesFromAPI.replace("[", "").replace("]", "").split(", "));
	        }
	    }
	    catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::getAvailabilityZone()::Error fetching Network Firewall Availability Zones. Error - " + e.getMessage());
	    }	
	    return availabilityZones;
	}
	
	public List<String> getVpcLatticeAvailabilityZones() {
	    // The set removes duplicate zones, because ListMetrics returns one entry per metric. Order
	    // is not preserved.
	    Set<String> availabilityZones = new HashSet<String>();
	    try {
	        SortedMap<String, String> filtersMap = new TreeMap<>();
	        filtersMap.put("Namespace", "AWS/VpcLattice");

	        APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
	        String serviceIdentifier = configMetrics.get("ServiceIdentifier");

	        // Filter by ServiceIdentifier dimension
	        apiRequest.addQueryParam("Dimensions.member.1.Name", "Service");
	        apiRequest.addQueryParam("Dimensions.member.1.Value", serviceIdentifier);

	        Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, monitorProps.getProperty("REGION"), monitorProps);
	        String response = responseProps.getProperty("response");

	        Document xmlDoc = APIRequests.getResponseAsXML(response);
	        if (xmlDoc != null) {
	            NodeList azList = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "//Dimensions[member[Name='AvailabilityZone']]/member[Name='AvailabilityZone']/Value", XPathConstants.NODESET);
	            if (azList != null) {
	                for (int i = 0; i < azList.getLength(); i++) {
	                    availabilityZones.add(azList.item(i).getTextContent());
	                }
	            }
	        }

	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::getVpcLatticeAvailabilityZones()::Error fetching availability zones. Error - " + e.getMessage());
	    }
	    return new ArrayList<String>(availabilityZones);
	}

	public String getEC2HealthCheckStatus()
	{
		if(valueObject != null)
		{
			// The cast throws if valueObject is not a Double. Zero maps to PASSED, and any other
			// value maps to FAILED.
			double value = (double)valueObject;
			return value == 0 ? "PASSED" : "FAILED";
		}
		return null;
	}
	
	public boolean isBurstableInstanceType()
	{
		return StringUtils.isNotBlank(metricValue) && metricValue.startsWith("t");
	}
	
	public String getRedshiftMaintenanceMode() {
	    if (!(valueObject instanceof Double))
	    	return null;
	    // Only exactly 1 maps to ON. Every other number maps to OFF.
	    return ((double)valueObject) == 1 ? "ON" : "OFF";
	}

	public List<String> getRedshiftClusterNodes() {
	    // LinkedHashSet removes repeated node IDs across metrics while keeping the order of first
	    // appearance.
	    Set<String> nodeIds = new LinkedHashSet<String>();
	    try {
	        String clusterIdentifier = monitorProps.getProperty("AmazonRedshiftID");
	        if (StringUtils.isNotBlank(clusterIdentifier)) {

	            SortedMap<String, String> filtersMap = new TreeMap<>();
	            filtersMap.put("Namespace", "AWS/Redshift");

	            APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
	            apiRequest.addQueryParam("Dimensions.member.1.Name", "ClusterIdentifier");
	            apiRequest.addQueryParam("Dimensions.member.1.Value", clusterIdentifier);

	            Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, monitorProps.getProperty("REGION"), monitorProps);
	            String response = responseProps.getProperty("response");

	            Document xmlDoc = APIRequests.getResponseAsXML(response);
	            if (xmlDoc != null) {
	                NodeList nodeList = (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "//Dimensions/member[Name='NodeID']/Value", XPathConstants.NODESET);

	                if (nodeList != null) {
	                    for (int i = 0; i < nodeList.getLength(); i++) {
	                        nodeIds.add(nodeList.item(i).getTextContent());
	                    }
	                }
	            }
	        }

	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::getRedshiftClusterNodesFromListMetrics()::Error fetching Redshift nodes. Error - " + e.getMessage());
	    }

	    return new ArrayList<String>(nodeIds);
	}
	
	public Double convertMBtoGB() {
	    try {
	       // Divides by 1024, so 2048 MB becomes 2.0 GB. Returns null when metricValue is null or
	       // not a number.
	       return Double.parseDouble(metricValue) / 1024.0;
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::convertMBtoGB()::Error converting MB to GB. Error - " + e.getMessage());
	    }
	    return null;
	}
	
	public String listToCommaSeparatedString() {
    	try {
    		JSONArray subnetArr = (new JSONArray(metricValue.trim()));
    		StringBuilder resultStr = new StringBuilder();
    		for(int i = 0; i < subnetArr.length(); i++) {
    			String item = subnetArr.getString(i);
				// The ", " separator costs 2 characters, except before the first item. For
				// example, items "a" and "bb" give "a, bb", which is 5 characters. The result
				// never exceeds 250 characters, and once an item does not fit, no further items
				// are added.
				int extra = item.length() + (resultStr.length() == 0 ? 0 : 2);
				if(resultStr.length() + extra > 250) break;
				if(resultStr.length() > 0) resultStr.append(", ");
				resultStr.append(item);
    		}
    		return resultStr.toString();
    	}
    	catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::listToCommaSeparatedString()::Error converting list to CSV. Error - " + e.getMessage());
	    }	
    	return null;
    }
	
	
	public String getEventCategories() {
		try{			
			NodeList EventCategories = (NodeList) AWSUtil.getValueForXMLPath(valueObject, "EventCategories/EventCategory", XPathConstants.NODESET);		
			return joinNodeList(EventCategories);
		}catch(Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getEventCategories()::Error while getting event categories::Message="+e.getMessage());
		}
		return null;
	}
	
	public String getMSKZooKeeperState() {
		if(valueObject == null) {
			return null;
		}
		double value = (double)valueObject;
		// Scales the metric by 10 so the fractional state codes map to whole-number cases, e.g.
		// 0.5 becomes 5 (CONNECTING) and 0.8 becomes 8 (CONNECTEDREADONLY). The int cast
		// truncates, so any value that does not land exactly on a listed case yields null.
		int multipliedValue = (int)(value * 10);
		String state;
		switch(multipliedValue) {
   	   		case 0:
   	   			state = "NOT_CONNECTED";
   	   			break;
   	   		case 1:
				state = "ASSOCIATING";
				break;
			case 5:
				state = "CONNECTING";
				break;
			case 8:
				state = "CONNECTEDREADONLY";
				break;
			case 10:
				state = "CONNECTED";
				break;
			case 50:
				state = "CLOSED";
				break;
			case 100:
				state = "AUTH_FAILED";
				break;
			default:
				state = null;
    	}
		return state;
	}
	
	public String getMSKMetadataMode() {
		try {
			String brokerType = (String) CloudUtility.getValueFromJSONPath(new JSONObject(apiResponse.getProperty("response")), "$.clusterInfo.provisioned.brokerNodeGroupInfo.instanceType");
			// Express broker types have no metadata mode here, so null is returned for them before
			// metricValue is checked.
			if(StringUtils.isNotBlank(brokerType) && brokerType.toLowerCase().contains("express")) {
				return null;
			}
	        if (StringUtils.isNotBlank(metricValue)) {
	            // A value containing "kraft" in any case gives "kRaft". Any other non-blank value
	            // gives "ZooKeeper".
	            if(metricValue.toLowerCase().contains("kraft"))
	            	return "kRaft";
	            return "ZooKeeper";
	        }
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("CustomValueCalculator::getMSKMetadataMode()::Error getting MSK metadata mode. Error - " + e.getMessage());
	    }
	    return null;
	}
	
	public String getMSKBrokerType() {
		if (StringUtils.isNotBlank(metricValue)) {
			if(metricValue.toLowerCase().contains("express")) {
				return "EXPRESS";
			}
			return "STANDARD";
		}
		return null;
	}
	
	public String getCertificateUsageStatus() {
		try {
			if (StringUtils.isNotBlank(metricValue)) {
				JSONArray arr = new JSONArray(metricValue.trim());
				// Any non-blank JSON array that is non-empty counts as in use. Blank input and
				// unparseable input both give "NOT IN USE".
				if (arr.isEmpty()) 
					return "NOT IN USE";
				return "IN USE";
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getListUsageStatus()::Error while checking list usage status::Message="+e.getMessage());
		}
		return "NOT IN USE";
	}
	
	public List<String> getDocDBGlobalClusterSourceRegions() {
		List<String> regions = new ArrayList<String>();
		try {
			NodeList members = getGlobalClusterMemberNodes();

			if (members != null) {
				for (int i = 0; i < members.getLength(); i++) {
					try {
						Element member = (Element) members.item(i);
						String isWriter = (String) AWSUtil.getValueForXMLPath(member, "IsWriter");

						// Only the writer member's Readers list is used. Readers on non-writer
						// members are ignored.
						if ("true".equalsIgnoreCase(isWriter)) {
							NodeList readerNodes = (NodeList) AWSUtil.getValueForXMLPath(member, "Readers/member", XPathConstants.NODESET);
							for (int j = 0; readerNodes != null && j < readerNodes.getLength(); j++) {
								String readerArn = readerNodes.item(j).getTextContent();
								if (StringUtils.isNotBlank(readerArn)) {
									String[] parts = readerArn.split(":");
									if (parts.length >= 4) {
										// Index 3 of a colon-split ARN is the region. For example,
										// "arn:aws:rds:us-east-1:..." gives "us-east-1".
										regions.add(parts[3]);
									}
								}
							}
						}
					}
					catch (Exception e){
						e.printStackTrace();
						AMLog.logCloudMonitorDebug("CustomValueCalculator::getDocDBGlobalClusterSourceRegions()::Error while fetching reader nodes for a writer node::Message:"+e.getMessage());
					}
				}
			}

		}catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getDocDBGlobalClusterSourceRegions()::Error while fetching global cluster member nodes::Message:"+e.getMessage());
			e.printStackTrace();
		}
		return regions;
	}
	private NodeList getGlobalClusterMemberNodes(){
		try{
			String response = apiResponse != null ? apiResponse.getProperty("response") : null;
			// A null apiResponse, a missing response, or a blank response all yield null. Callers
			// treat null as "no members".
			if (!StringUtils.isNotBlank(response)) {
				return null;
			}

			Document xmlDoc = APIRequests.getResponseAsXML(response);
			if (xmlDoc == null) {
				return null;
			}

			return (NodeList) AWSUtil.getValueForXMLPath(xmlDoc, "/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/GlobalClusters/GlobalClusterMember/GlobalClusterMembers/GlobalClusterMember", XPathConstants.NODESET);
		}
		catch (Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getGlobalClusterMemberNodes()::Error::Message:"+e.getMessage());
		}
		return null;
	}
	public String getSourceClusterIdentifier(){
		try{
			NodeList members = getGlobalClusterMemberNodes();

			if (members != null) {
				for (int i = 0; i < members.getLength(); i++) {
					Element member = (Element) members.item(i);
					String isWriter = (String) AWSUtil.getValueForXMLPath(member, "IsWriter");
					if ("true".equalsIgnoreCase(isWriter)) {
						String sourceArn = (String) AWSUtil.getValueForXMLPath(member, "DBClusterArn");
						if (StringUtils.isNotBlank(sourceArn)) {
							String[] parts = sourceArn.split(":");
							// Index 6 of a colon-split ARN is taken as the cluster identifier. For
							// example, "arn:aws:rds:us-east-1:123:cluster:abc" gives "abc".
							if (parts.length >= 7) {
								return parts[6];
							}
						}
					}
				}
			}
		}
		catch (Exception e){
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getSourceClusterIdentifier()::Error while fetching source cluster identifier::Message:"+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	public List<String> getDocDBGlobalClusterSecondaryRegions(){
		List<String> regions = new ArrayList<String>();
		try{
			NodeList members = getGlobalClusterMemberNodes();
			String writerRegion=null;
			if (members != null) {
				for (int i = 0; i < members.getLength(); i++) {
					try {
						Element member = (Element) members.item(i);
						String isWriter = (String) AWSUtil.getValueForXMLPath(member, "IsWriter");

						if ("true".equalsIgnoreCase(isWriter)) {
							String writerArn = (String) AWSUtil.getValueForXMLPath(member, "DBClusterArn");
							if (StringUtils.isNotBlank(writerArn)) {
								String[] parts = writerArn.split(":");
								if (parts.length >= 4) {
									writerRegion = parts[3];
								}
							}
						}
					}
					catch (Exception e){
						e.printStackTrace();
						AMLog.logCloudMonitorDebug("CustomValueCalculator::getDocDBGlobalClusterSecondaryRegions()::Error while fetching writer region for a writer node::Message:"+e.getMessage());
					}
				}
					// This second pass runs only after the first loop has finished, so
					// writerRegion is already known when each reader entry is built.
					for (int i = 0; i < members.getLength(); i++) {
						try {
							Element member = (Element) members.item(i);
							String isWriter = (String) AWSUtil.getValueForXMLPath(member, "IsWriter");
							if ("false".equalsIgnoreCase(isWriter)) {
								String readerArn = (String) AWSUtil.getValueForXMLPath(member, "DBClusterArn");
								if (StringUtils.isNotBlank(readerArn)) {
									String[] parts = readerArn.split(":");
									if (parts.length >= 4) {
										// Each entry is "<reader ARN part 6>,<writer
										// region>,<reader region>". getSourceRegion and
										// getDocDBClusterIdentifierForSourceRegion split on commas
										// and read index 1 and index 0 of this string.
										// writerRegion stays the text "null" when no writer member
										// was found.
										regions.add(parts[6] + "," + writerRegion +"," + parts[3]);
									}
								}
							}
						}
						catch (Exception e){
							e.printStackTrace();
							AMLog.logCloudMonitorDebug("CustomValueCalculator::getDocDBGlobalClusterSecondaryRegions()::Error while fetching reader region for a reader node::Message:"+e.getMessage());
						}
				}
			}

		}
		catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getDocDBGlobalClusterSecondaryRegions()::Error while fetching global cluster member nodes::Message:"+e.getMessage());
			e.printStackTrace();
		}
		return regions;
	}

	public String getSourceRegion(){
		if(StringUtils.isNotBlank(metricValue)){
			String[] parts = metricValue.split(",");
			// Requires at least three comma-separated parts, matching the three-field entries
			// built by getDocDBGlobalClusterSecondaryRegions. Index 1 holds the writer region.
			if (parts.length > 2){
				return parts[1];
			}
		}
		return null;
	}
	public String getDocDBClusterIdentifierForSourceRegion(){
		if(StringUtils.isNotBlank(metricValue)){
			String[] parts = metricValue.split(",");
			if (parts.length > 2){
				return parts[0];
			}
		}
		return null;
	}
	public String getSourceRegionName(){
		String sourceRegion = getSourceRegion();
		if(StringUtils.isNotBlank(sourceRegion)){
			// Overwrites metricValue with the region before calling regionWiseNames, so this
			// object's metricValue is changed for any later call.
			metricValue = sourceRegion;
			return regionWiseNames();
		}
		return sourceRegion;
	}

	public String getArrayLength() {
		// An already-parsed JSONArray takes priority over metricValue. Input that does not parse
		// falls through to "N.D".
		if (valueObject instanceof JSONArray) {
			return String.valueOf(((JSONArray) valueObject).length());
		} else if (org.apache.commons.lang3.StringUtils.isNotBlank(metricValue)) {
			try {
				org.json.JSONArray arr = new org.json.JSONArray(metricValue);
				return String.valueOf(arr.length());
			} catch (Exception e) {
			}
		}
		return "N.D";
	}

	public String getAverageJobCompletionTime() {
		try {
			if (!(valueObject instanceof JSONArray)) return "N.D";
			JSONArray jobs = (JSONArray) valueObject;
			if (jobs.isEmpty()) return "N.D";

			long totalSeconds = 0;
			int count = 0;

			for (int i = 0; i < jobs.length(); i++) {
				JSONObject job = jobs.getJSONObject(i);

				// We must have Creation and Completion times to calculate duration
				if (!job.has("CompletionDate") || !job.has("CreationDate"))continue;

				long completionEpoch = job.optLong("CompletionDate", 0);
				long creationEpoch = job.optLong("CreationDate", 0);

				// Fallback for ISO-8601 Strings
				if (completionEpoch == 0) {
					String compStr = job.optString("CompletionDate", "");
					String creaStr = job.optString("CreationDate", "");
					if (!compStr.isEmpty() && !creaStr.isEmpty()) {
						try {
							completionEpoch = Instant.parse(compStr).toEpochMilli();
							creationEpoch = Instant.parse(creaStr).toEpochMilli();
						} catch (Exception ignored) {
							continue;
						}
					}
				}

				// Only positive durations are counted. Each job's duration is truncated to whole
				// seconds before averaging.
				if (completionEpoch > creationEpoch) {
					totalSeconds += (completionEpoch - creationEpoch) / 1000;
					count++;
				}
			}

			// Returns "0", not "N.D", when jobs exist but none had a usable duration. The average
			// uses integer division, e.g. 10 s and 15 s give "12".
			return count > 0 ? String.valueOf(totalSeconds / count) : "0";
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getAverageJobCompletionTime()::Error: " + e.getMessage());
			return "N.D";
		}
	}

	public String getAverageBackupSize() {
		try {
			if (!(valueObject instanceof JSONArray)) return "N.D";
			JSONArray jobs = (JSONArray) valueObject;
			if (jobs.length() == 0) return "N.D";

			long totalBytes = 0;
			int count = 0;

			for (int i = 0; i < jobs.length(); i++) {
				JSONObject job = jobs.getJSONObject(i);

				// Only jobs that carry a size are counted. For example, 1048576 and 3145728 bytes
				// average to "2.00" MB.
				if (job.has("BackupSizeInBytes")) {
					totalBytes += job.optLong("BackupSizeInBytes", 0);
					count++;
				}
			}

			if (count > 0) {
				double avgMB = (double) totalBytes / count / (1024 * 1024);
				return String.format("%.2f", avgMB);
			}

		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("CustomValueCalculator::getAverageBackupSize()::Error: " + e.getMessage());
		}
		return "N.D";
	}

	public String replaceElasticacheRedisReplicationLink() {
		// Auto-unboxing throws when valueObject is null or not a Double. Only exactly 1 counts as
		// connected.
		Double val = (Double) valueObject;
		if(val == 1){
			return "Connected";
		} else {
			return "Disconnected";
		}
	}

	public String replaceYesNoForNumber() {
		Double val = null;
		// The cast runs before the null check, so a non-Double value throws even though null is
		// handled.
		val = (Double) valueObject;
		if(valueObject == null){
			return "N.D";
		}
		if(val == 1){
			return "Yes";
		} else {
			return "No";
		}
	}

}
