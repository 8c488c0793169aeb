/*
 * Describes the OCI vault resource type as data for the shared OracleCloudFWConstants machinery.
 * The constructor sets the service host prefix and the list and get API paths. It then fills the
 * inherited maps that pair metric names with JSON paths, placeholder tags with response fields,
 * and monitor configuration headers with their sources, and it adds one tabular metric. Everything
 * is set during construction, so a new instance is complete and needs no further calls.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudVaultConstants extends OracleCloudFWConstants {

	public OracleCloudVaultConstants() {
		serviceHostPrefix = "kms.";
		// Both paths carry a {0} placeholder: the compartment id for the list call and the vault
		// id for the get call.
		listAPIPath = "/20180608/vaults?compartmentId={0}";
		getAPIPath = "/20180608/vaults/{0}";
		stateMetricValues = new String[] { "LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "ACTIVE" };
		
		// Each entry pairs a JSON path into the vault response with a second string that is either
		// empty or a named transform such as parseDate; this LifecycleState key is the one named
		// first in stateMetricValues.
		configurationMetrics.put("LifecycleState", new String[] { "$.lifecycleState", "" });
		configurationMetrics.put("VaultOCID", new String[] { "$.id", "" });
		configurationMetrics.put("CompartmentOCID", new String[] { "$.compartmentId", "" });
		configurationMetrics.put("VaultType", new String[] { "$.vaultType", "" });
		configurationMetrics.put("CryptoEndpoint", new String[] { "$.cryptoEndpoint", "" });
		configurationMetrics.put("ManagementEndpoint", new String[] { "$.managementEndpoint", "" });
		configurationMetrics.put("WrappingKeyId", new String[] { "$.wrappingkeyId", "" });
		configurationMetrics.put("RestoredFromVaultId", new String[] { "$.restoredFromVaultId", "" });
		configurationMetrics.put("IsPrimary", new String[] { "$.isPrimary", "setYesNoForBoolean" });
		configurationMetrics.put("ExternalKeyManagerEndpoint", new String[] { "$.externalKeyManagerMetadataSummary.externalVaultEndpointUrl", "" });
		configurationMetrics.put("ReplicationId", new String[] { "$.replicaDetails.replicationId", "" });
		configurationMetrics.put("TimeCreated", new String[] { "$.timeCreated", "parseDate" });
		configurationMetrics.put("TimeOfDeletion", new String[] { "$.timeOfDeletion", "parseDate" });

		replaceTagMappings.put("##vaultOCID##", "id");
		replaceTagMappings.put("##compartmentOCID##", "compartmentId");
		
		monitorCONFHeaders.put("Resource Name", new Object[] { "id", "JSON_PATH" });
		monitorCONFHeaders.put("Display Name", new Object[] { "displayName", "JSON_PATH" });
		monitorCONFHeaders.put("@Argument-OracleCloudVaultID", new Object[] { "id", "JSON_PATH" });
		monitorCONFHeaders.put("@Argument-Region", new Object[] { "REGION", "REGION" });
		monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] { "COMPARTMENT", "COMPARTMENT" });

		OracleCloudFWTabularConstants replicasTable = new OracleCloudFWTabularConstants();
		replicasTable.setTableName("Replicas");
		replicasTable.setSource("LIST_API");
		replicasTable.setListAPIURI("/20180608/vaults/{0}/replicas");
		// Names the VaultOCID configuration metric declared above, so renaming that key means
		// changing this value too.
		replicasTable.setListAPIReplaceValues("VaultOCID");
		// ReplicaRegion must stay a key of replicaCols below; the LinkedHashMap keeps the columns
		// in insertion order.
		replicasTable.setPrimaryColumn("ReplicaRegion");
		Map<String, String[]> replicaCols = new LinkedHashMap<>();
		replicaCols.put("ReplicaRegion", new String[] { "region", "" });
		replicaCols.put("ReplicaCryptoEndpoint", new String[] { "cryptoEndpoint", "" });
		replicaCols.put("ReplicaManagementEndpoint", new String[] { "managementEndpoint", "" });
		replicaCols.put("ReplicaStatus", new String[] { "status", "" });
		replicasTable.setTableValuesConfig(replicaCols);
		tabularMetrics.put("Replicas", replicasTable);
	}
}
