/*
 * Holds per-resource state for Azure data collection and uses it to tidy values and choose what to
 * collect. getCustomValueFromJSONResponse turns raw configuration values from JSON responses into
 * display values. On the way it records some of them in instance state: the gateway type, the
 * SKUs, the application gateway tier, the reserved flag and the Cosmos DB API type.
 * skipPerformanceDCBasedOnGroup later reads that state to decide which performance metric groups
 * to leave out, so the relevant configuration metrics must pass through the first method before
 * the skip decision is made. The static helpers turn a raw performance metric map into "key=value"
 * lines and derive per-minute or per-second rates from the poll interval in minutes.
 * getEncodedAzureResourceID builds a resource API path from a template supplied by a constants
 * class.
 */
package com.me.apm.microsoftazure.resources.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONArray;

import org.apache.commons.lang3.StringUtils;

public class AzureFrameworkDCUtil {

	private String monitorType;
	private String azureAccountType;
	private String azureResourceID;
	/**
	 * Stays null until getCustomValueFromJSONResponse sees AzureCosmosDBCosmosType on a
	 * Microsoft.DocumentDb/databaseAccounts resource. While it is blank, every Cosmos DB skip rule
	 * below is bypassed.
	 */
	private String cosmosDBType = null;
	/**
	 * Filled only by getCustomValueFromJSONResponse, under the keys VnetGatewayType,
	 * AzureApplicationGatewayTier, reserved, AzurePublicIPAddressSKU, AzureRedisCacheSKU and
	 * AzureFrontDoorAndCDNProfileSKU. A key that was never recorded simply disables the skip rule
	 * that reads it.
	 */
	private Map<String, String> globalReferenceVariables = new HashMap<>();

	public AzureFrameworkDCUtil(String monitorType, String azureAccountType, String azureResourceID) {
		this.monitorType = monitorType;
		this.azureAccountType = azureAccountType;
		this.azureResourceID = azureResourceID;
	}

	/**
	 * Returns true when the named metric group should not be collected for this resource. The
	 * Cosmos DB block returns only on a match, so a non-matching Cosmos group still falls through
	 * to the monitor-type rules, which return false for a Cosmos monitor type.
	 */
	public boolean skipPerformanceDCBasedOnGroup(String groupName) {
		if (StringUtils.isNotBlank(cosmosDBType)) {
			// The cloud decides the platform metrics group: the Global group is dropped outside
			// AzureGlobal and the GovCloud group is dropped on AzureGlobal. This check runs before
			// the API type checks, so it applies to every Cosmos DB API.
			if ((!"AzureGlobal".equals(this.azureAccountType) && "AzureCosmosDBPlatformMetricsGlobal".equals(groupName)) || ("AzureGlobal".equals(this.azureAccountType) && "AzureCosmosDBPlatformMetricsGovCloud".equals(groupName))) {
				return true;
			} else if (cosmosDBType.contains("No SQL")) {
				if (groupName.equals("AzureCosmosDBTable") || groupName.equals("AzureCosmosDBGremlin1") || groupName.equals("AzureCosmosDBGremlin2") || groupName.equals("AzureCosmosDBMongoDB") || groupName.equals("AzureCosmosDBCassandraMetrics") || groupName.equals("AzureCosmosDBCassandraConnectionClosures")) {
					return true;
				}
			} else if (cosmosDBType.contains("Gremlin")) {
				// Gremlin keeps Gremlin1 on every cloud but keeps Gremlin2 only on AzureGlobal.
				if (groupName.equals("AzureCosmosDBTable") || groupName.equals("AzureCosmosDBNoSQL") || groupName.equals("AzureCosmosDBDedicatedGateway") || groupName.equals("AzureCosmosDBMongoDB") || groupName.equals("AzureCosmosDBCassandraMetrics") || groupName.equals("AzureCosmosDBCassandraConnectionClosures") || ("AzureCosmosDBGremlin2".equals(groupName) && !"AzureGlobal".equals(this.azureAccountType))) {
					return true;
				}
			} else if (cosmosDBType.contains("MongoDB")) {
				if (groupName.equals("AzureCosmosDBTable") || groupName.equals("AzureCosmosDBGremlin1") || groupName.equals("AzureCosmosDBGremlin2") || groupName.equals("AzureCosmosDBNoSQL") || groupName.equals("AzureCosmosDBDedicatedGateway") || groupName.equals("AzureCosmosDBCassandraMetrics") || groupName.equals("AzureCosmosDBCassandraConnectionClosures")) {
					return true;
				}
			} else if (cosmosDBType.contains("Table")) {
				if (groupName.equals("AzureCosmosDBNoSQL") || groupName.equals("AzureCosmosDBDedicatedGateway") || groupName.equals("AzureCosmosDBGremlin1") || groupName.equals("AzureCosmosDBGremlin2") || groupName.equals("AzureCosmosDBMongoDB") || groupName.equals("AzureCosmosDBCassandraMetrics") || groupName.equals("AzureCosmosDBCassandraConnectionClosures")) {
					return true;
				}
			} else if (cosmosDBType.contains("Cassandra")) {
				if (groupName.equals("AzureCosmosDBTable") || groupName.equals("AzureCosmosDBGremlin1") || groupName.equals("AzureCosmosDBGremlin2") || groupName.equals("AzureCosmosDBMongoDB") || groupName.equals("AzureCosmosDBNoSQL") || groupName.equals("AzureCosmosDBDedicatedGateway")) {
					return true;
				}
			}
		}
		// AdditionalMetrics is dropped for App Service and Functions when the value recorded from
		// the "Reserved" metric equals "true", ignoring case. The third virtual network platform
		// group is collected only on AzureGlobal.
		if (((monitorType.equals("AzureAppService") || monitorType.equals("AzureFunctions")) && "AdditionalMetrics".equals(groupName) && this.globalReferenceVariables.containsKey("reserved") && ("true".equalsIgnoreCase(this.globalReferenceVariables.get("reserved"))))
				|| (monitorType.equals("AzureVirtualNetwork") && "AzureVirtualNetworkPlatformMetrics3".equals(groupName) && !"AzureGlobal".equals(this.azureAccountType))) {
			return true;
		} else if ("AzureVNetGateway".equals(this.monitorType) && ((groupName.equals("AzureVNetGatewayPlatformMetrics3") && "Vpn".equalsIgnoreCase(this.globalReferenceVariables.get("VnetGatewayType"))) || ((groupName.equals("AzureVNetGatewayPlatformMetrics1") || groupName.equals("AzureVNetGatewayPlatformMetrics2")) && "ExpressRoute".equalsIgnoreCase(this.globalReferenceVariables.get("VnetGatewayType"))))) {
			return true;
		} else if ("AzurePublicIPAddress".equals(this.monitorType) && "AzureChina".equals(this.azureAccountType) && !"AzurePublicIPAddressPlatformMetrics2".equals(groupName)) {
			return true;
		} else if (monitorType.equals("AzurePublicIPAddress") && this.globalReferenceVariables.containsKey("AzurePublicIPAddressSKU") && "Basic".equalsIgnoreCase(this.globalReferenceVariables.get("AzurePublicIPAddressSKU")) && "AzurePublicIPAddressPlatformMetrics2".equals(groupName)) {
			return true;
		} else if (monitorType.equals("AzurePrivateDNSZone") && !"AzureGlobal".equals(this.azureAccountType) && groupName.equals("AzurePrivateDNSZonePlatformMetrics2")) {
			return true;
		} else if ("AzureRedisCache".equals(this.monitorType) && ("AzureChina".equals(this.azureAccountType) || (this.globalReferenceVariables.containsKey("AzureRedisCacheSKU") && !"Premium".equalsIgnoreCase(this.globalReferenceVariables.get("AzureRedisCacheSKU")))) && "AzureRedisCachePlatformMetrics2".equals(groupName)) {
			return true;
		} else if (monitorType.equals("AzureApplicationGateway") && this.globalReferenceVariables.containsKey("AzureApplicationGatewayTier")) {
			// Hands the decision to the tier rules. Because this returns directly, no later branch
			// is evaluated for application gateways that have a recorded tier.
			return skipPerformanceDCForApplicationGateway(groupName, this.globalReferenceVariables.get("AzureApplicationGatewayTier"));
		} else if (monitorType.equals("AzureNetworkWatcherConnection") && (("AzureConnectionMonitorTestConfigurationName".equals(groupName)) || ("AzureConnectionMonitorTestGroupName").equals(groupName))) {
			return true;
		} else if (monitorType.equals("AzureFrontDoorAndCDNProfile") && this.globalReferenceVariables.containsKey("AzureFrontDoorAndCDNProfileSKU") && "Standard_Microsoft".equalsIgnoreCase(this.globalReferenceVariables.get("AzureFrontDoorAndCDNProfileSKU")) && ("AzureFrontDoorAndCDNProfilePlatformMetrics3".equals(groupName) || "AzureFrontDoorAndCDNProfilePlatformMetrics4".equals(groupName))) {
			return true;
		}
		return false;
	}

	/**
	 * The "Standard" test runs first, so any tier containing that word takes the first branch.
	 * Traces: tier "Standard" drops WAF groups and Standard2; "Standard_v2" drops WAF groups and
	 * Standard1; "WAF" drops Standard2 and WAF2; "WAF_v2" drops Standard1 and WAF1. A tier
	 * containing neither word drops nothing.
	 */
	public boolean skipPerformanceDCForApplicationGateway(String groupName, String tier) {
		if (tier.contains("Standard")) {
			return groupName.contains("WAF") || ("Standard2".equals(groupName) && "Standard".equals(tier)) || ("Standard1".equals(groupName) && !"Standard".equals(tier));
		} else if (tier.contains("WAF")) {
			return ("Standard2".equals(groupName) && "WAF".equals(tier)) || ("Standard1".equals(groupName) && !"WAF".equals(tier)) || ("WAF2".equals(groupName) && "WAF".equals(tier)) || ("WAF1".equals(groupName) && !"WAF".equals(tier));
		}
		return false;
	}

	/**
	 * Returns the display value for one configuration metric, and may record state for the skip
	 * rules as a side effect. Two if-chains run one after the other on the same value. A list
	 * metric such as AzureNetworkInterfacesSubnet therefore first takes element 0 and is then
	 * trimmed to its last path segment. Any exception, including a failed cast, turns the result
	 * into "N.D".
	 */
	public String getCustomValueFromJSONResponse(String metric, String value, Object valueObject) {
		try {
			if (("AzureNetworkInterface".equals(monitorType) && (metric.equals("AzureNetworkInterfacesIPConfigurationName") || metric.equals("AzureNetworkInterfacesPrivateIPAddress") || metric.equals("AzureNetworkInterfacesPrivateIPAddressVersion") || metric.equals("AzureNetworkInterfacesPrivateIPAllocationMethod") || metric.equals("AzureNetworkInterfacesPublicIPAddressResourceName") || metric.equals("AzureNetworkInterfacesVirutalNetwork") || metric.equals("AzureNetworkInterfacesSubnet"))) || ("AzureApplicationGateway".equals(monitorType) && (metric.equals("AzureApplicationGatewayPrivateIPAddress") || metric.equals("AzureApplicationGatewayPublicIPAddress") || metric.equals("AzureApplicationGatewayPublicIPAddressResourceName")))) {
				// These metrics arrive as JSON arrays and only the first element is shown. An
				// empty array gives "N.D", which passes through the later trimming unchanged:
				// lastIndexOf('/') is -1, so substring(0) keeps the whole string, and the virtual
				// network regex finds no match.
				JSONArray array = (JSONArray) valueObject;
				if (!array.isEmpty()) {
					value = array.get(0).toString();
				} else {
					value = "N.D";
				}
			} else if ("AzureVNetGateway".equals(monitorType) && "AzureVNetGatewayGatewayType".equals(metric)) {
				// Records the raw gateway type without changing the returned value.
				// skipPerformanceDCBasedOnGroup reads it.
				this.globalReferenceVariables.put("VnetGatewayType", value);
			}
			// For example,
			// ".../resourceGroups/rg/providers/Microsoft.Network/networkSecurityGroups/nsg1"
			// becomes "nsg1". A value with no '/' is returned whole.
			if ("AzureFunctionsPlanName".equals(metric) || "AppServicePlanName".equals(metric) || "AzureSynapseAnalyticsStorageAccountName".equals(metric) || "AzureNetworkInterfacesAttachedNSG".equals(metric) || "AzureNetworkInterfacesAttachedVM".equals(metric) || "AzureNetworkInterfacesAttachedLB".equals(metric) || "AzureNetworkInterfacesPublicIPAddressResourceName".equals(metric) || "AzureNetworkInterfacesSubnet".equals(metric) || "AzureApplicationGatewaySubnet".equals(metric) || metric.equals("AzureApplicationGatewayPublicIPAddressResourceName") || "AzureFirewallSubnet".equals(metric) || metric.equals("AzureFirewallPublicIPAddressResourceName")) {
				// Keep only the last segment of the resource path
				value = value.substring(value.lastIndexOf('/') + 1);
			} else if ("AzureApplicationGatewayTier".equals(metric)) {
				this.globalReferenceVariables.put("AzureApplicationGatewayTier", value);
			} else if ("AzureApplicationGatewayAutoScaling".equals(metric)) {
				value = FormatUtil.getString("Enabled");
			} else if ("AzureApplicationGatewayHttp2Protocol".equals(metric)) {
				// Only "true", in any case, maps to Enabled; every other value, including an empty
				// one, shows as Disabled.
				value = "true".equalsIgnoreCase(value) ? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled");
			} else if ("Reserved".equals(metric)) {
				// Stored under a lowercase key; the App Service and Functions rule for
				// AdditionalMetrics reads it.
				this.globalReferenceVariables.put("reserved", value);
			} else if (this.azureResourceID.contains("Microsoft.DocumentDb/databaseAccounts") && metric.equals("AzureCosmosDBCosmosType")) {
				// Checks run in this order and the first match wins, so a value containing "SQL"
				// always becomes "No SQL". A value that matches none is stored unchanged. In that
				// case no API-specific skip branch applies, unless the value happens to contain
				// one of those words.
				if (value.contains("SQL")) {
					value = "No SQL";
				} else if (value.contains("Gremlin")) {
					value = "Gremlin";
				} else if (value.contains("MongoDB")) {
					value = "MongoDB";
				} else if (value.contains("Table")) {
					value = "Table";
				} else if (value.contains("Cassandra")) {
					value = "Cassandra";
				}
				this.cosmosDBType = value;
			} else if (("AzureNetworkInterface".equals(monitorType) && "AzureNetworkInterfacesVirutalNetwork".equals(metric)) || "AzureApplicationGatewayVirutalNetwork".equals(metric) || "AzureFirewallVirtualNetwork".equals(metric)) {
				// The lazy group captures the name between the two path parts. For example,
				// ".../virtualNetworks/vnet1/subnets/default" gives "vnet1", and a path without a
				// /subnets/ part gives "N.D".
				Matcher matcher = Pattern.compile("/virtualNetworks/(.*?)/subnets/").matcher(value);
				if (matcher.find()) {
					value = matcher.group(1);
				} else {
					value = "N.D";
				}
			} else if ("AzurePublicIPAddress".equals(monitorType) && !"AzureChina".equals(this.azureAccountType) && "AzurePublicIPAddressSKU".equals(metric)) {
				// Recorded only outside AzureChina, which matches the China rule in
				// skipPerformanceDCBasedOnGroup that already limits public IPs to group 2.
				this.globalReferenceVariables.put("AzurePublicIPAddressSKU", value);
			} else if ("AzureRedisCache".equals(monitorType) && !"AzureChina".equals(this.azureAccountType) && "AzureRedisCacheSKU".equals(metric)) {
				this.globalReferenceVariables.put("AzureRedisCacheSKU", value);
			} else if ("AzureVNetGateway".equals(monitorType)) {
				if ("AzureVNetGatewayEnabledBGP".equals(metric) || "AzureVNetGatewayActiveActiveEnabled".equals(metric) || "AzureVNetGatewayPrivateIPAddressEnabled".equals(metric) || "AzureVNetGatewayBGPRouteTranslationForNatEnabled".equals(metric)) {
					value = "true".equalsIgnoreCase(value) ? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled");
				} else if ("AzureVNetGatewayIPSecReplayProtectionDisabled".equals(metric)) {
					// The metric names a "disabled" flag, so the mapping is inverted: "true" shows
					// as Disabled.
					value = "true".equalsIgnoreCase(value) ? FormatUtil.getString("Disabled") : FormatUtil.getString("Enabled");
				}
			} else if ("AzureConnection".equals(monitorType)) {
				if ("AzureConnectionLocalAzureIPAddressUsed".equals(metric) || "AzureConnectionBGPEnabled".equals(metric) || "AzureConnectionPolicyBasedTrafficSelectorsUsed".equals(metric) || "AzureConnectionExpressRouteGatewayBypassed".equals(metric)) {
					value = "true".equalsIgnoreCase(value) ? FormatUtil.getString("Yes") : FormatUtil.getString("No");
				}
			} else if ("AzureFrontDoorAndCDNProfile".equals(monitorType) && "AzureFrontDoorAndCDNProfileSKU".equals(metric)) {
				this.globalReferenceVariables.put("AzureFrontDoorAndCDNProfileSKU", value);
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::" + this.monitorType + "::ResID::" + this.azureResourceID + "::getCustomValueFromJSONResponse()::Error getting custom value from JSON response::Error - " + e.getMessage());
			e.printStackTrace();
			// Any failure in either chain still returns a value, so the caller always receives a
			// string.
			value = "N.D";
		}
		return value;
	}

	/**
	 * Reads the raw metric map from "performanceData" and the poll interval in minutes from
	 * "pollintervalinmin", then joins one or more lines per metric. The monitorType parameter
	 * shadows the field. A missing interval or a wrong map type throws before the loop, and the
	 * outer catch then returns an empty string.
	 */
	public String getFormattedValuesForPerformanceMetrics(Properties props, String monitorType) {

		StringBuilder toReturn = new StringBuilder();
		try {
			if (props != null && props.get("performanceData") != null) {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				HashMap<String, String> performanceData = (HashMap) props.get("performanceData");
				long pollInterval = (Long) props.get("pollintervalinmin");
				for (Map.Entry<String, String> entrySet : performanceData.entrySet()) {
					// Each entry has its own try block, so one failing metric does not stop the
					// rest of the map from being formatted.
					try {
						String key = entrySet.getKey();
						String value = entrySet.getValue();
						// Missing values still produce "key=N.D". Their derived rate key, if there
						// is one, also gets N.D, so those rate keys are present on every poll.
						if (StringUtils.isNotBlank(value) && !"N.D".equals(value)) {
							toReturn.append(formatMetricBasedOnMonitorType(key, value, monitorType, pollInterval, props, performanceData));
						} else {
							toReturn.append(key).append("=").append("N.D").append("\n");
							toReturn.append(appendNDForDerivedMetric(key, monitorType));
						}
					} catch (Exception e) {
						AMLog.logCloudMonitorDebug("Azure::" + monitorType + "::ResID::" + props.getProperty("resourceid") + "::getFormattedValuesForPerformanceMetrics()::Error parsing Azure metrics::Error - " + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::" + monitorType + "::ResID::" + props.getProperty("resourceid") + "::getFormattedValuesForPerformanceMetrics()::Error getting map from props::Error - " + e.getMessage());
		}
		return toReturn.toString();
	}

	/**
	 * Returns "" when the key has no derived rate for this monitor type. Otherwise it returns one
	 * "name=N.D" line. For example, (QueryVolume, AzureDNSZone) gives "QueryVolumeRate=N.D\n", and
	 * (Requests, AzureVMScaleSets) gives "".
	 */
	public static String appendNDForDerivedMetric(String key, String monitorType) {
		String derivedMetric = "";
		// Arrow cases do not fall through, so exactly one block runs. A null monitorType throws
		// NullPointerException from the switch.
		switch (monitorType) {
		case "AzureAppService", "AzureFunctions", "AzureLogicAppStandard" -> {
			if ("Requests".equals(key)) {
				derivedMetric = "RequestsPerMin";
			}
		}
		case "AzureDNSZone", "AzurePrivateDNSZone" -> {
			if ("QueryVolume".equals(key)) {
				derivedMetric = "QueryVolumeRate";
			}
		}
		case "AzureTrafficManagerProfile" -> {
			if ("QpsByEndpoint".equals(key)) {
				derivedMetric = "QpsByEndpointRate";
			}
		}
		case "AzureFrontDoorClassic", "AzureFrontDoorAndCDNProfile" -> {
			if ("RequestCount".equals(key)) {
				derivedMetric = "RequestRate";
			} else if ("BackendRequestCount".equals(key)) {
				derivedMetric = "BackendRequestRate";
			} else if ("WebApplicationFirewallRequestCount".equals(key)) {
				derivedMetric = "WebApplicationFirewallRequestRate";
			} else if ("OriginRequestCount".equals(key)) {
				derivedMetric = "OriginRequestRate";
			}
		}
		case "AzureSynapseAnalytics", "AzureKeyVaults", "AzureKeyVaultManagedHSM" -> {
			if ("IntegrationLinkProcessedDataVolume".equals(key) || "BuiltinSqlPoolDataProcessedBytes".equals(key) || "ServiceApiHit".equals(key)) {
				derivedMetric = key + "Rate";
			}
		}
		case "AzureNetworkInterface", "AzureAppPlan" -> {
			if ("PacketsReceived".equals(key) || "PacketsSent".equals(key) || "BytesReceived".equals(key) || "BytesSent".equals(key)) {
				derivedMetric = key + "Rate";
			}
		}
		case "AzureApplicationGateway" -> {
			if ("TotalRequests".equals(key)) {
				derivedMetric = "RequestRate";
			}
		}
		case "AzureEventHubNamespace", "AzureEventHubCluster" -> {
			if ("IncomingBytes".equals(key) || "OutgoingBytes".equals(key) || "IncomingMessages".equals(key) || "OutgoingMessages".equals(key)) {
				derivedMetric = key + "Rate";
			}
		}
		default -> {
		}
		}
		if (StringUtils.isNotBlank(derivedMetric)) {
			derivedMetric = derivedMetric + "=" + "N.D" + "\n";
		}
		return derivedMetric;
	}

	/**
	 * Returns the metric's own line, possibly preceded by a derived rate line. Counts divided by
	 * pollInterval are per minute, and divided by pollInterval*60 are per second. For example,
	 * Requests=300 with a 5-minute interval gives "RequestsPerMin=60.0\nRequests=300\n". A zero
	 * interval throws nothing: double division yields Infinity or NaN.
	 */
	public static String formatMetricBasedOnMonitorType(String key, String value, String monitorType, long pollInterval, Properties props, HashMap<String, String> performanceData) {
		StringBuilder toReturn = new StringBuilder();
		boolean doNotSkipMetric = true;
		try {
			switch (monitorType) {
			case "AzureAppService", "AzureFunctions", "AzureDNSZone", "AzurePrivateDNSZone", "AzureTrafficManagerProfile", "AzureLogicAppStandard" -> {
				if ("Requests".equals(key)) {
					// Adds a rate line and leaves the raw count as the metric's own value.
					toReturn.append("RequestsPerMin").append("=").append(Double.parseDouble(value)/pollInterval).append("\n");
				} else if ("BytesReceived".equals(key) || "BytesSent".equals(key)) {
					// Replaces the value instead of adding a line. For example, 6000 bytes over 5
					// minutes gives 6000/300 = 20.0.
					value = String.valueOf(Double.parseDouble(value)/(pollInterval*60));
				} else if ("FunctionExecutionCount".equals(key)) {
					value = String.valueOf(Double.parseDouble(value)/pollInterval);
				} else if ("QueryVolume".equals(key)) {
					toReturn.append("QueryVolumeRate").append("=").append(Double.parseDouble(value)/pollInterval).append("\n");
				} else if ("QpsByEndpoint".equals(key)) {
					toReturn.append("QpsByEndpointRate").append("=").append(Double.parseDouble(value)/pollInterval).append("\n");
				} else if ("ProbeAgentCurrentEndpointStateByProfileResourceId".equals(key)) {
					// A state of exactly 1 shows as Up; any other number shows as Down.
					value = Double.parseDouble(value) == 1 ? FormatUtil.getString("Up") : FormatUtil.getString("Down");
				}
			}
			case "AzureFrontDoorClassic", "AzureFrontDoorAndCDNProfile" -> {
				if ("RequestCount".equals(key)) {
					toReturn.append("RequestRate").append("=").append(Double.parseDouble(value)/pollInterval).append("\n");
				} else if ("BackendRequestCount".equals(key)) {
					toReturn.append("BackendRequestRate").append("=").append(Double.parseDouble(value)/pollInterval).append("\n");
				} else if ("WebApplicationFirewallRequestCount".equals(key)) {
					toReturn.append("WebApplicationFirewallRequestRate").append("=").append(Double.parseDouble(value)/pollInterval).append("\n");
				} else if ("OriginRequestCount".equals(key)) {
					toReturn.append("OriginRequestRate").append("=").append(Double.parseDouble(value)/pollInterval).append("\n");
				}
			}
			case "AzureVirtualNetwork", "AzurePublicIPAddress" -> {
				if ("IfUnderDDoSAttack".equals(key)) {
					value = Double.parseDouble(value) == 0 ? FormatUtil.getString("No") : FormatUtil.getString("Yes");
				}
			}
			case "AzureVMScaleSets" -> {
				if ("CPUCreditsRemaining".equals(key)) {
					// Reads CPUCreditsConsumed straight from the map, so the result does not
					// depend on the order in which entries are iterated. The value becomes the
					// remaining credits' share of the total, as a percentage. For example,
					// remaining 30 and consumed 70 gives 30/(70+30)*100 = 30.0; if both are zero
					// the result is NaN.
					if (StringUtils.isNotBlank(value) && StringUtils.isNotBlank(performanceData.get("CPUCreditsConsumed"))) {
						double cpuRemaining = Double.parseDouble(value);
						double cpuConsumed = Double.parseDouble(performanceData.get("CPUCreditsConsumed"));
						double consumedPercentage = (cpuRemaining)/(cpuConsumed + cpuRemaining)*100d;
						value = String.valueOf(consumedPercentage);
					} else {
						value = "N.D";
					}
				} else if ("CPUCreditsConsumed".equals(key)) {
					// Consumed credits appear only through the percentage above, so their own line
					// is suppressed.
					doNotSkipMetric = false;
				} else if ("NetworkInTotal".equals(key) || "NetworkOutTotal".equals(key)) {
					value = String.valueOf(Double.parseDouble(value)/pollInterval);
				} else if ("DiskReadBytes".equals(key) || "DiskWriteBytes".equals(key)) {
					value = String.valueOf(Double.parseDouble(value)/(pollInterval*60));
				}
			}
			case "AzureSynapseAnalytics", "AzureKeyVaults", "AzureKeyVaultManagedHSM" -> {
				if ("IntegrationLinkProcessedDataVolume".equals(key) || "BuiltinSqlPoolDataProcessedBytes".equals(key) || "ServiceApiHit".equals(key)) {
					// Per-minute rate written under the original key with "Rate" appended. The raw
					// value is still written afterwards.
					double rate = Double.parseDouble(value)/pollInterval;
					toReturn.append(key).append("Rate").append("=").append(rate).append("\n");
				}
			}
			case "AzureNetworkInterface", "AzureAppPlan" -> {
				if ("PacketsReceived".equals(key) || "PacketsSent".equals(key) || "BytesReceived".equals(key) || "BytesSent".equals(key)) {
					// Per-second rate. For example, 1200 packets over a 5-minute interval gives
					// 1200/300 = 4.0 as PacketsReceivedRate.
					double rate = Double.parseDouble(value)/(pollInterval*60L);
					toReturn.append(key).append("Rate").append("=").append(rate).append("\n");
				}
			}
			case "AzureApplicationGateway" -> {
				if ("TotalRequests".equals(key)) {
					double rate = Double.parseDouble(value)/pollInterval;
					toReturn.append("RequestRate").append("=").append(rate).append("\n");
				}
			}
			case "AzureNetworkWatcherConnection" -> {
				if ("TestResult".equals(key)) {
					// Status text comes from AzureResourcesUtil; the value is replaced in place.
					value = AzureResourcesUtil.getConnectionMonitorStatus(value);
				}
			}
			case "AzureEventHubNamespace", "AzureEventHubCluster" -> {
				if ("IncomingBytes".equals(key) || "OutgoingBytes".equals(key) || "IncomingMessages".equals(key) || "OutgoingMessages".equals(key)) {
					double rate = Double.parseDouble(value)/(pollInterval*60L);
					toReturn.append(key).append("Rate").append("=").append(rate).append("\n");
				}
			}
			case "AzureStorageSyncService" -> {
				if ("StorageSyncServerHeartbeat".equals(key)) {
					value = Double.parseDouble(value) == 1 ? FormatUtil.getString("Online") : FormatUtil.getString("Offline");
				} else if ("ServerSyncSessionResult".equals(key)) {
					value = Double.parseDouble(value) == 1 ? FormatUtil.getString("am.webclient.mssql.jobdetails.jobstatus.success") : FormatUtil.getString("Failed");
				} else if ("StorageSyncLowDiskModeCount".equals(key)) {
					value = Double.parseDouble(value) == 1 ? FormatUtil.getString("am.azure.storage.sync.service.value.on") : FormatUtil.getString("am.azure.storage.sync.service.value.off");
				}
			}
			case "AzureBastion" -> {
				if ("pingmesh".equals(key)) {
					value = Double.parseDouble(value) == 1 ? FormatUtil.getString("am.azure.bastion.communication.status.good") : FormatUtil.getString("am.azure.bastion.communication.status.bad");
				}
			}
			case "AzureRouteServer" -> {
				if ("BgpPeerStatus".equals(key)) {
					value = Double.parseDouble(value) == 1 ? FormatUtil.getString("am.webclient.modem.connected") : FormatUtil.getString("am.azure.routeserver.bgppeerstatus.discon");
				}
			}
			case "AzureDataExplorerCluster" -> {
				if ("MaterializedViewHealth".equals(key)) {
					value = Double.parseDouble(value) == 1 ? FormatUtil.getString("apminsight.servicemap.legends.endpoints.up") : FormatUtil.getString("am.azure.data.explorer.cluster.unhealthy");
				}
			}
			default -> {
				// Any monitor type not listed above loses its value: the line becomes "key=N.D"
				// and is logged at info level.
				value = "N.D";
				AMLog.logCloudMonitorInfo("Azure::" + monitorType + "::ResID::" + props.getProperty("resourceid") + "::formatMetricBasedOnMonitorType()::Inside default case. So setting no data for the metric.");
			}
			}
		} catch (Exception e) {
			// A parse failure aborts only the rest of the switch. Lines already appended stay, and
			// the metric line is still written with the value it had before the failure. For
			// example, Requests="abc" gives "Requests=abc\n".
			AMLog.logCloudMonitorDebug("Azure::" + monitorType + "::ResID::" + props.getProperty("resourceid") + "::formatMetricBasedOnMonitorType()::Error parsing Azure metrics::Error - " + e.getMessage());
			e.printStackTrace();
		}
		// Only the CPUCreditsConsumed case clears this flag.
		if (doNotSkipMetric) {
			toReturn.append(key).append("=").append(value).append("\n");
		}
		return toReturn.toString();
	}

	/**
	 * Calls a static no-argument getAPI method on the given class through reflection and fills its
	 * MessageFormat template. {0} is the subscription and {1} the encoded resource group. {2} is
	 * the resource name, or for child types the parent name and then the name in {3}. Any
	 * reflection or formatting failure returns null.
	 */
	public String getEncodedAzureResourceID(Class<?> constants, String subscriptionID, String resourceGroupName, String resourceName) {
		// Runs outside the try block, so a failure here propagates to the caller. Any '+' in the
		// encoded name is turned into "%20".
		resourceName = EnterpriseUtil.encodeString(resourceName).replaceAll("\\+", "%20");
		try {
			if ("AzureNetworkWatcherConnection".equals(this.monitorType) || "AzureSQLElasticPool".equals(this.monitorType) || "AzureAppServiceSlot".equals(this.monitorType) || "AzureNotificationHub".equals(this.monitorType)) {
				// These monitor types are nested under a parent resource, so the parent name taken
				// from the stored resource ID fills the third placeholder.
				return MessageFormat.format((String) constants.getMethod("getAPI").invoke(null), subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(AzureResourcesUtil.getParentServiceNameFromAzureResourceID(this.azureResourceID)), resourceName);
			}
			return MessageFormat.format((String) constants.getMethod("getAPI").invoke(null), subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), resourceName);
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::" + this.monitorType + "::ResID::" + this.azureResourceID + "::getEncodedAzureResourceID()::Error getting encoded resource ID::Error - " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
}
