/*
 * Collects the OS-level CloudWatch agent metrics of one EC2 instance and merges them into maps
 * that the caller passes in and reads afterwards. callMain reads the resource id, type, instance
 * id and region from monitorProps. When the instance is running, it records the instance's OS in a
 * database table and in the DBUtil.ec2InstanceOSMapping cache. It then lists the instance's
 * CWAgent metrics and fetches each one. Each result goes either into the flat cwMetrics map or
 * into a per-disk or per-interface table in tabularMetrics, with its column names in tableHeaders.
 * A platform-specific pass then converts units and derives usage values in place.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.constants.CloudWatchListMetrics;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * No map is copied, so every change made here lands directly in the caller's maps.
 */
public class EC2InstanceUtil {
	private final Map<String, String> configMetrics;
	private final Map<String, String> cwMetrics;
	private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
	private final Map<String, Set<String>> tableHeaders;
	private final ErrorBuilder errorBuilder;
	private final Properties monitorProps;

	/**
	 * Set by callMain. getOSLevelMetricsOfEc2Instance reads it and the monitor type, so callMain
	 * must run first.
	 */
	private long resourceID;
	private String monitorType;

	public EC2InstanceUtil(final Map<String, String> configMetrics, final Map<String, String> cwMetrics, final Map<String, Map<String, Map<String, String>>> tabularMetrics, final Map<String, Set<String>> tableHeaders, final ErrorBuilder errorBuilder, final Properties monitorProps) {
		this.configMetrics = configMetrics;
		this.cwMetrics = cwMetrics;
		this.tabularMetrics = tabularMetrics;
		this.tableHeaders = tableHeaders;
		this.errorBuilder = errorBuilder;
		this.monitorProps = monitorProps;
	}

	/**
	 * Always returns null; all results are delivered through the shared maps. A missing or
	 * non-numeric "resourceid" throws NumberFormatException out of this method.
	 */
	public String callMain() {
		resourceID = Long.parseLong(monitorProps.getProperty("resourceid"));
		monitorType = monitorProps.getProperty("RESOURCETYPE");
		final String instanceID = monitorProps.getProperty("INSTANCEID");
		final String region = monitorProps.getProperty("REGION");
		final String platform = configMetrics.get("Platform");

		// The OS mapping is recorded only when the state is exactly "running", but metric
		// collection below runs whatever the state.
		if (configMetrics.containsKey("InstanceState") && "running".equals(configMetrics.get("InstanceState"))) {
			ec2InstanceOSMapper(String.valueOf(resourceID), platform);
		}

		getOSLevelMetricsOfEc2Instance(platform, instanceID, region);

		return null;
	}

	/**
	 * Get the EC2 instance OS level details
	 *
	 * @param platform   Instance platform
	 * @param instanceID Instance-id
	 * @param region     Instance region
	 */
	private void getOSLevelMetricsOfEc2Instance(final String platform, final String instanceID, final String region) {
		// An empty list, whether the agent has no metrics or the listing failed, takes the else
		// branch and marks OS metrics "disabled".
		final List<Map<String, String>> metricList = fetchOSMetricsList(instanceID, region);
		if (!metricList.isEmpty()) {
			configMetrics.put("Ec2OsMetrics", "enabled");
			final Map<String, Map<String, String>> osMetricsCONFMap = new HashMap<>();
			final Map<String, Map<String, String>> enaMetricsCONFMap = new HashMap<>();
			final Map<String, Map<String, String>> interfaceMetricsCONFMap = new HashMap<>();
			final List<String> memoryMetrics;
			final List<String> diskMetrics;
			final List<String> enaMetrics;
			final List<String> netstatMetrics;
			final List<String> netInterfaceMetrics;

			// A null or non-Windows platform falls to the Linux lists, because
			// equalsIgnoreCase(null) is false.
			if ("windows".equalsIgnoreCase(platform)) {
				configMetrics.put("Ec2InstanceOSType", "windows");
				memoryMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudWindowsMemoryMetrics);
				diskMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudWindowsDiskMetrics);
				enaMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudWindowsENAMetrics);
				netstatMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudWindowsNetstatMetrics);
				netInterfaceMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudWindowsNetInterfaceMetrics);
			} else {
				configMetrics.put("Ec2InstanceOSType", "linux");
				memoryMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudLinuxMemoryMetrics);
				diskMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudLinuxDiskMetrics);
				enaMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudLinuxENAMetrics);
				netstatMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudLinuxNetstatMetrics);
				netInterfaceMetrics = Arrays.asList(CloudWatchRequestsConstants.cloudLinuxNetInterfaceMetrics);
			}

			// A new CloudWatchAPIRequests is built for each listed metric, and its output is
			// merged into exactly one of the collections chosen below. Metrics in none of the five
			// lists are fetched but dropped.
			for (final Map<String, String> metricDimensionMap : metricList) {
				try {
					// Removing MetricName leaves only the dimensions. keySet() and values() of
					// this LinkedHashMap iterate in the same order, so names and values passed to
					// getMetricData line up pair by pair.
					final String metricName = metricDimensionMap.remove("MetricName");
					final CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, null, monitorProps, resourceID, errorBuilder, true);
					cloudWatchAPIRequests.setRegion(region);
					cloudWatchAPIRequests.getMetricData(monitorType, metricName, metricDimensionMap.keySet().toArray(new String[0]), metricDimensionMap.values().toArray(new String[0]));
					if (memoryMetrics.contains(metricName)) {
						// Memory and netstat values go into the flat map, where a later metric
						// with the same output key overwrites an earlier one.
						cwMetrics.putAll(cloudWatchAPIRequests.getCwMetricsOutput());
					} else if (diskMetrics.contains(metricName)) {
						final Map<String, String> cwMetric = cloudWatchAPIRequests.getCwMetricsOutput();
						// The disk key is the value of the first dimension, in the order the
						// listing returned them. The fetched map always has at least one
						// dimension, so next() has an element here.
						final String diskName = metricDimensionMap.entrySet().iterator().next().getValue();
						// Several disk metrics for the same disk are merged into one row.
						if (osMetricsCONFMap.containsKey(diskName)) {
							osMetricsCONFMap.get(diskName).putAll(cwMetric);
						} else {
							osMetricsCONFMap.put(diskName, cwMetric);
						}
					} else if (enaMetrics.contains(metricName)) {
						final Map<String, String> cwMetric = cloudWatchAPIRequests.getCwMetricsOutput();
						// Prefers a dimension named "interface" in any case, otherwise uses the
						// first dimension's value. The orElse argument is evaluated even when a
						// match exists.
						final String interfaceName = metricDimensionMap.entrySet().stream().filter(e -> "interface".equalsIgnoreCase(e.getKey())).map(Map.Entry::getValue).findFirst().orElse(metricDimensionMap.entrySet().iterator().next().getValue());

						if (enaMetricsCONFMap.containsKey(interfaceName)) {
							enaMetricsCONFMap.get(interfaceName).putAll(cwMetric);
						} else {
							enaMetricsCONFMap.put(interfaceName, cwMetric);
						}
					} else if (netInterfaceMetrics.contains(metricName)) {
						final Map<String, String> cwMetric = cloudWatchAPIRequests.getCwMetricsOutput();
						final String interfaceName = metricDimensionMap.entrySet().stream().filter(e -> "interface".equalsIgnoreCase(e.getKey())).map(Map.Entry::getValue).findFirst().orElse(metricDimensionMap.entrySet().iterator().next().getValue());

						if (interfaceMetricsCONFMap.containsKey(interfaceName)) {
							interfaceMetricsCONFMap.get(interfaceName).putAll(cwMetric);
						} else {
							interfaceMetricsCONFMap.put(interfaceName, cwMetric);
						}
					} else if (netstatMetrics.contains(metricName)) {
						cwMetrics.putAll(cloudWatchAPIRequests.getCwMetricsOutput());
					}
				} catch (final Exception e) {
					e.printStackTrace();
					AMLog.logCloudMonitorDebug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region=" + region + "::InstanceID=" + instanceID + "::Error getting OS metrics. Error - " + e.getMessage());
				}
			}
			// The disk table is registered before parsing runs. Because the same row maps are
			// shared, the values that parseWindowsOSMetrics or parseLinuxOSMetrics add later still
			// appear in the table.
			if (!osMetricsCONFMap.isEmpty()) {
				tabularMetrics.put("Cloud Metrics", osMetricsCONFMap);
				tableHeaders.put("Cloud Metrics", new HashSet<>(Arrays.asList("DiskName", "VolumeUtilization", "VolumeAvailable", "VolumeUsed")));
			}
			// ENA and interface tables also need the "EC2InstanceNetwork" data-collection
			// component enabled. Each row gets its own interface name as a column value.
			if (!enaMetricsCONFMap.isEmpty() && AWSUtil.isDcComponentEnabled(monitorProps, "EC2InstanceNetwork", (int) resourceID)) {
				enaMetricsCONFMap.forEach((interfaceName, values) -> values.put("ENAInterfaceName", interfaceName));
				tabularMetrics.put("ENA Details", enaMetricsCONFMap);
				tableHeaders.put("ENA Details", new HashSet<>(Arrays.asList("ENAInterfaceName", "BwInAllowanceExceeded", "BwOutAllowanceExceeded", "ConntrackAllowanceAvailable", "ConntrackAllowanceExceeded", "LinkLocalAllowanceExceeded", "PpsAllowanceExceeded")));
			}
			if(!interfaceMetricsCONFMap.isEmpty() && AWSUtil.isDcComponentEnabled(monitorProps, "EC2InstanceNetwork", (int) resourceID)){
				interfaceMetricsCONFMap.forEach((interfaceName, values) -> values.put("InterfaceName", interfaceName));
				tabularMetrics.put("Network Interface Details", interfaceMetricsCONFMap);
				tableHeaders.put("Network Interface Details", new HashSet<>(Arrays.asList("InterfaceName", "NetBytesRecv","NetBytesSent", "NetPacketsRecv","NetPacketsSent", "NetErrIn","NetErrOut", "NetDropIn","NetDropOut")));
			}

			if ("windows".equalsIgnoreCase(platform)) {
				parseWindowsOSMetrics(instanceID, region, osMetricsCONFMap);
			} else {
				parseLinuxOSMetrics(instanceID, region, osMetricsCONFMap);
			}


		} else {
			configMetrics.put("Ec2OsMetrics", "disabled");
		}
	}

	/**
	 * Parse for the metrics obtained for linux instances
	 *
	 * @param instanceID        - Instance Id
	 * @param region            - Instance Region
	 * @param osMetricsCONFMap  - Disk name to its metrics
	 */
	private void parseLinuxOSMetrics(final String instanceID, final String region, final Map<String, Map<String, String>> osMetricsCONFMap) {
		// Bytes are divided by 1024^3 (1073741824, which fits in an int) to give GiB. For example,
		// TotalMemory 8589934592 and MemoryUsed 2147483648 give 8.0 and 2.0, so 6.0 is available
		// and utilization is 25.0. A total of 0 gives a NaN or Infinity percentage rather than an
		// exception. This block has no try, so a non-numeric value throws out of the method.
		if (cwMetrics.containsKey("TotalMemory") && cwMetrics.containsKey("MemoryUsed") && (!"N.D".equals(cwMetrics.get("TotalMemory")) && !"N.D".equals(cwMetrics.get("MemoryUsed")))) {
			final double totalMemory = Double.parseDouble(cwMetrics.remove("TotalMemory")) / (1024 * 1024 * 1024);
			final double memoryUsed = Double.parseDouble(cwMetrics.remove("MemoryUsed")) / (1024 * 1024 * 1024);
			final double memoryAvailable = totalMemory - memoryUsed;
			final double memoryUsedPercentage = (memoryUsed * 100) / totalMemory;

			cwMetrics.put("MemoryUtilization", String.valueOf(memoryUsedPercentage));
			cwMetrics.put("MemoryAvailable", String.valueOf(memoryAvailable));
			cwMetrics.put("MemoryUsed", String.valueOf(memoryUsed));
		}

		// Each disk has its own try, so one bad row does not stop the others. Rows lacking either
		// key are left without DiskName or the derived columns.
		osMetricsCONFMap.forEach((disk, values) -> {
			try {
				if (values.containsKey("DiskTotalUsed") && values.containsKey("VolumeUsed") && (!"N.D".equals(values.get("DiskTotalUsed")) && !"N.D".equals(values.get("VolumeUsed")))) {
					// DiskTotalUsed is treated as the disk total. For example, 107374182400 and
					// VolumeUsed 26843545600 give 100.0 and 25.0, so 75.0 is available and
					// utilization is 25.0. VolumeUsed is then overwritten with the GiB value.
					final double diskTotal = Double.parseDouble(values.get("DiskTotalUsed")) / (1024 * 1024 * 1024);
					final double volumeUsed = Double.parseDouble(values.get("VolumeUsed")) / (1024 * 1024 * 1024);
					final double volumeAvailable = diskTotal - volumeUsed;
					final double volumeUsedPercentage = (volumeUsed * 100) / diskTotal;

					values.put("DiskName", disk);
					values.put("VolumeUtilization", String.valueOf(volumeUsedPercentage));
					values.put("VolumeAvailable", String.valueOf(volumeAvailable));
					values.put("VolumeUsed", String.valueOf(volumeUsed));
				}
			} catch (final Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region=" + region + "::InstanceID=" + instanceID + "::Error getting OS metrics. Error - " + e.getMessage());
			}
		});
	}

	/**
	 * Parse for the metrics obtained for windows instances
	 *
	 * @param instanceID        - Instance Id
	 * @param region            - Instance Region
	 * @param osMetricsCONFMap  - Disk name to its metrics
	 */
	private void parseWindowsOSMetrics(final String instanceID, final String region, final Map<String, Map<String, String>> osMetricsCONFMap) {
		if (cwMetrics.containsKey("MemoryAvailable") && !"N.D".equals(cwMetrics.get("MemoryAvailable"))) {
			// Divides by 1024, so for example 4096 becomes 4.0. computeIfPresent replaces the
			// value in place.
			cwMetrics.computeIfPresent("MemoryAvailable", (k, v) -> String.valueOf(Double.parseDouble(v) / 1024));
		}

		osMetricsCONFMap.forEach((disk, values) -> {
			try {
				if (values.containsKey("DiskFreePercentage") && values.containsKey("VolumeAvailable") && (!"N.D".equals(values.get("DiskFreePercentage")) && !"N.D".equals(values.get("VolumeAvailable")))) {
					final double diskFreePercentage = Double.parseDouble(values.get("DiskFreePercentage"));
					// VolumeAvailable is divided by 1024, and the total is rebuilt from the free
					// percentage. For example, 20480 at 40% free gives 20.0 available, 50.0 total,
					// 30.0 used and 60.0 utilization. A free percentage of 0 makes the total
					// Infinity.
					double volumeAvailable = Double.parseDouble(values.get("VolumeAvailable"));
					volumeAvailable = volumeAvailable / 1024;
					final double volumeTotal = (volumeAvailable * 100) / diskFreePercentage;
					final Double volumeUsed = volumeTotal - volumeAvailable;
					final Double volumeUsedPercentage = 100 - diskFreePercentage;

					values.put("DiskName", disk);
					values.put("VolumeUtilization", String.valueOf(volumeUsedPercentage));
					values.put("VolumeAvailable", String.valueOf(volumeAvailable));
					values.put("VolumeUsed", String.valueOf(volumeUsed));
				}
			} catch (final Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region=" + region + "::InstanceID=" + instanceID + "::Error getting OS metrics. Error - " + e.getMessage());
			}
		});
	}

	/**
	 * Sends a ListMetrics request restricted to the CWAgent namespace and this instance's
	 * InstanceId dimension. It returns one LinkedHashMap per accepted metric, holding its
	 * dimensions plus a "MetricName" entry. Any failure yields an empty or partial list instead of
	 * an exception.
	 */
	private List<Map<String, String>> fetchOSMetricsList(final String instanceID, final String region) {
		final List<Map<String, String>> osMetrics = new ArrayList<>();
		try {
			// The sorted map keeps the request parameters in key order.
			final SortedMap<String, String> filtersMap = new TreeMap<>();
			filtersMap.put("Namespace", "CWAgent");
			filtersMap.put("Dimensions.member.1.Name", "InstanceId");
			filtersMap.put("Dimensions.member.1.Value", instanceID);

			final APIRequests apiRequest = new CloudWatchListMetrics().getAPIRequestForListMetrics(filtersMap);
			final Properties apiProperties = AWSUtil.getResponseForAPI(apiRequest, region, monitorProps);

			if (apiProperties.containsKey("response")) {
				final org.w3c.dom.Document document = APIRequests.getResponseAsXML(apiProperties.getProperty("response"));
				if (document != null) {
					final org.w3c.dom.NodeList metricsList = (org.w3c.dom.NodeList) AWSUtil.getValueForXMLPath(document, "//ListMetricsResult/Metrics/member", XPathConstants.NODESET);
					// A null node list skips the loop and leaves the result empty.
					for (int index = 0; metricsList != null && index < metricsList.getLength(); index++) {
						try {
							final org.w3c.dom.Element metricElement = (org.w3c.dom.Element) metricsList.item(index);
							// These are the descendant "member" elements of this metric, one per
							// dimension.
							final org.w3c.dom.NodeList dimensions = metricElement.getElementsByTagName("member");
							final Map<String, String> dimensionsMap = new LinkedHashMap<>();
							for (int j = 0; j < dimensions.getLength(); j++) {
								final org.w3c.dom.Element dimension = (org.w3c.dom.Element) dimensions.item(j);
								// A dimension lacking Name or Value makes item(0) null, and the
								// exception drops only this metric.
								final String name = dimension.getElementsByTagName("Name").item(0).getTextContent();
								final String value = dimension.getElementsByTagName("Value").item(0).getTextContent();
								// Dimensions whose name or value is blank are left out.
								if (StringUtils.isNoneBlank(name, value)) {
									dimensionsMap.put(name, value);
								}
							}

							if (!dimensionsMap.isEmpty()) {
								final String metricName = metricElement.getElementsByTagName("MetricName").item(0).getTextContent();
								// Only metrics named in cloudwatchAgentMetrics are kept.
								// MetricName is added last, after the dimensions.
								if (StringUtils.isNotBlank(metricName) && Arrays.asList(CloudWatchRequestsConstants.cloudwatchAgentMetrics).contains(metricName)) {
									dimensionsMap.put("MetricName", metricName);
									osMetrics.add(dimensionsMap);
								}
							}
						} catch (final Exception e) {
							e.printStackTrace();
							AMLog.logCloudMonitorDebug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region=" + region + "::InstanceID=" + instanceID + "::Error getting OS metrics. Error - " + e.getMessage());
						}
					}
				}
			} else {
				// Without a "response" property, the error is parsed from the properties, logged,
				// and an empty list is returned.
				final String error = AWSUtil.parseErrorMessage(apiProperties);
				AMLog.logCloudMonitorDebug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region=" + region + "::InstanceID=" + instanceID + "::Error getting metric list. Error - " + error);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("EC2InstanceUtil::getOSLevelMetricsOfEc2Instance()::Region=" + region + "::InstanceID=" + instanceID + "::Error getting metric list. Error - " + e.getMessage());
		}

		return osMetrics;
	}

	/**
	 * Maps an EC2 instance to its OS.
	 *
	 * @param resourceID Resource-id of the EC2 instance.
	 * @param osName     Instance's OS.
	 */
	private void ec2InstanceOSMapper(final String resourceID, final String osName) {
		// DBUtil.ec2InstanceOSMapping is read as a cache of the table, keyed by the resource id
		// string. An entry is written only after the database statement runs, so a failed
		// statement leaves the cache unchanged.
		PreparedStatement ps = null;
		try {
			final long resID = AMSecurityUtil.parseLong(resourceID);
			// For a known instance, the row is updated only when the OS changed and the new value
			// is not "-", "NA" in any case, or "N.D". An unknown instance is inserted with
			// whatever osName holds.
			if (DBUtil.ec2InstanceOSMapping.containsKey(resourceID)) {
				final String storedOS = DBUtil.ec2InstanceOSMapping.get(resourceID);
				if ("-".equals(osName)) {
					return;
				}
				if (!osName.equals(storedOS) && !(osName.equalsIgnoreCase("NA") || "N.D".equals(osName))) {
					final String updateQuery = "update AM_Amazon_EC2InstanceOSMAPPING set INSTANCEOS=? where RESOURCEID=?";
					ps = AMConnectionPool.getPreparedStatement(updateQuery);
					ps.setString(1, osName);
					// The long resource id is narrowed to int for the column.
					ps.setInt(2, (int) resID);
					AMConnectionPool.executeUpdateStmt(ps);
					DBUtil.ec2InstanceOSMapping.put(resourceID, osName);
				}
			} else {
				final String insertQuery = "insert into AM_Amazon_EC2InstanceOSMAPPING values (?,?)";
				ps = AMConnectionPool.getPreparedStatement(insertQuery);
				ps.setInt(1, (int) resID);
				ps.setString(2, osName);
				AMConnectionPool.executeUpdateStmt(ps);
				DBUtil.ec2InstanceOSMapping.put(resourceID, osName);
			}
		} catch (final Exception ee) {
			ee.printStackTrace();
			AMLog.logCloudMonitorDebug("Amazon::EC2InstanceUtil::updateEC2InstanceOS()::Error updating EC2 instance OS. ResourceID=" + resourceID + ";Error - " + ee.getMessage());
		} finally {
			// Runs even after the early return, when no statement exists and ps is still null.
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
