/*
 * Describes the OCI virtual circuit resource type in the same shape as the other
 * OracleCloudFWConstants subclasses. The constructor sets the iaas service host prefix, the list
 * and get API paths with a {0} placeholder, and the state metric descriptor. It then fills the
 * inherited configuration, tag, header and tabular maps. Its one table, CrossConnectMappings,
 * takes its rows from the get response and sets no list URI, unlike the vault replicas table.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudVirtualCircuitConstants extends OracleCloudFWConstants {

	public OracleCloudVirtualCircuitConstants() {
		serviceHostPrefix = "iaas.";
		listAPIPath = "/20160918/virtualCircuits?compartmentId={0}";
		getAPIPath = "/20160918/virtualCircuits/{0}";
		// The first entry names the LifecycleState configuration metric below, the second reuses
		// the virtual machine lifecycle state label key, and the third is the state value,
		// PROVISIONED here where vaults use ACTIVE.
		stateMetricValues = new String[] { "LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "PROVISIONED" };

		configurationMetrics.put("LifecycleState", new String[] { "$.lifecycleState", "" });
		configurationMetrics.put("VirtualCircuitOCID", new String[] { "$.id", "" });
		configurationMetrics.put("CompartmentOCID", new String[] { "$.compartmentId", "" });
		configurationMetrics.put("VirtualCircuitType", new String[] { "$.type", "" });
		configurationMetrics.put("ServiceType", new String[] { "$.serviceType", "" });
		configurationMetrics.put("BandwidthShapeName", new String[] { "$.bandwidthShapeName", "" });
		// Non-empty second entries name a transform: extractNumericValue for IpMtu,
		// setYesNoForBoolean for the two flags below, and joinList for PublicPrefixes.
		configurationMetrics.put("IpMtu", new String[] { "$.ipMtu", "extractNumericValue" });
		configurationMetrics.put("IsBfdEnabled", new String[] { "$.isBfdEnabled", "setYesNoForBoolean" });
		configurationMetrics.put("IsTransportMode", new String[] { "$.isTransportMode", "setYesNoForBoolean" });
		configurationMetrics.put("ReferenceComment", new String[] { "$.referenceComment", "" });
		configurationMetrics.put("PublicPrefixes", new String[] { "$.publicPrefixes", "joinList" });
		configurationMetrics.put("ProviderName", new String[] { "$.providerName", "" });
		configurationMetrics.put("ProviderServiceName", new String[] { "$.providerServiceName", "" });
		configurationMetrics.put("ProviderServiceKeyName", new String[] { "$.providerServiceKeyName", "" });
		configurationMetrics.put("ProviderState", new String[] { "$.providerState", "" });
		// The key and the JSON field differ here: CustomerBgpAsn reads $.customerAsn, and DrgOCID
		// further down reads $.gatewayId.
		configurationMetrics.put("CustomerBgpAsn", new String[] { "$.customerAsn", "" });
		configurationMetrics.put("OracleBgpAsn", new String[] { "$.oracleBgpAsn", "" });
		configurationMetrics.put("BgpAdminState", new String[] { "$.bgpAdminState", "" });
		configurationMetrics.put("BgpManagement", new String[] { "$.bgpManagement", "" });
		configurationMetrics.put("BgpSessionState", new String[] { "$.bgpSessionState", "" });
		configurationMetrics.put("BgpIpv6SessionState", new String[] { "$.bgpIpv6SessionState", "" });
		configurationMetrics.put("DrgOCID", new String[] { "$.gatewayId", "" });
		configurationMetrics.put("TimeCreated", new String[] { "$.timeCreated", "parseDate" });

		// Tags map to top-level response fields, written without the $. prefix that
		// configurationMetrics paths use.
		replaceTagMappings.put("##virtualCircuitOCID##", "id");
		replaceTagMappings.put("##compartmentOCID##", "compartmentId");
		
		monitorCONFHeaders.put("Resource Name", new Object[] { "id", "JSON_PATH" });
		monitorCONFHeaders.put("Display Name", new Object[] { "displayName", "JSON_PATH" });
		monitorCONFHeaders.put("@Argument-OracleCloudVirtualCircuitID", new Object[] { "id", "JSON_PATH" });
		monitorCONFHeaders.put("@Argument-Region", new Object[] { "REGION", "REGION" });
		monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] { "COMPARTMENT", "COMPARTMENT" });

		OracleCloudFWTabularConstants crossConnectMappingsTable = new OracleCloudFWTabularConstants();
		crossConnectMappingsTable.setTableName("CrossConnectMappings");
		// GET_API together with sourceNodeName makes the rows come from the crossConnectMappings
		// node of the get response, which is why no list URI or replace values are set for this
		// table.
		crossConnectMappingsTable.setSource("GET_API");
		crossConnectMappingsTable.setSourceNodeName("crossConnectMappings");
		// CrossConnectOCID must stay a key of crossConnectMappingCols below, or the table has no
		// matching primary column.
		crossConnectMappingsTable.setPrimaryColumn("CrossConnectOCID");
		Map<String, String[]> crossConnectMappingCols = new LinkedHashMap<>();
		crossConnectMappingCols.put("CrossConnectOCID", new String[] { "crossConnectOrCrossConnectGroupId", "" });
		crossConnectMappingCols.put("VlanId", new String[] { "vlan", "" });
		crossConnectMappingCols.put("CustomerBgpPeeringIp", new String[] { "customerBgpPeeringIp", "" });
		crossConnectMappingCols.put("OracleBgpPeeringIp", new String[] { "oracleBgpPeeringIp", "" });
		crossConnectMappingCols.put("CustomerBgpPeeringIpv6", new String[] { "customerBgpPeeringIpv6", "" });
		crossConnectMappingCols.put("OracleBgpPeeringIpv6", new String[] { "oracleBgpPeeringIpv6", "" });
		// This is the only column in the table with a non-empty transform,
		// setYesNoForValuePresence, applied to the bgpMd5AuthKey field.
		crossConnectMappingCols.put("BgpMd5Authentication", new String[] { "bgpMd5AuthKey", "setYesNoForValuePresence" });
		crossConnectMappingsTable.setTableValuesConfig(crossConnectMappingCols);
		tabularMetrics.put("CrossConnectMappings", crossConnectMappingsTable);
	}
}
