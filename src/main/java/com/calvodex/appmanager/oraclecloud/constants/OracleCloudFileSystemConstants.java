/*
 * Configures monitoring of Oracle Cloud file systems on the filestorage host. The list call takes
 * a compartment id and the get call takes a file system id. The constructor fills the inherited
 * maps with JSONPath configuration metrics, three data collection groups, tag replacements,
 * monitor CONF columns, and two list-API tables for exports and snapshots. Both tables name the
 * FileSystemOCID configuration metric as the value for their URI placeholder, so that metric key
 * and the tables' replace values must stay in step.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudFileSystemConstants extends OracleCloudFWConstants {
	
	/**
	 * These group names are registered in dcComponentGroupNames in this order.
	 */
	public static final String DCC_REQUESTS_AND_LATENCY_BY_SIZE = "OracleCloudFSRequestsAndLatencyBySize";
	public static final String DCC_METADATA_BY_OPERATION = "OracleCloudFSMetadataByOperation";
	public static final String DCC_QUOTA_VIOLATIONS = "OracleCloudFSQuotaViolations";

	public OracleCloudFileSystemConstants() {
		
		// API Details
		this.serviceHostPrefix = "filestorage.";
		this.listAPIPath = "/20171215/fileSystems?compartmentId={0}";
		this.getAPIPath = "/20171215/fileSystems/{0}";
		
		// Resource State Metrics
		this.stateMetricValues = new String[] { "LifecycleState", FormatUtil.getString("am.aws.fsxfilecache.lifecycle.state"), "ACTIVE" };
		// DELETED is the only terminal state listed. The other subclasses shown leave
		// terminalStates null.
		this.terminalStates = Arrays.asList("DELETED");
		
		// Configuration related constants
		this.configurationMetrics.put("FileSystemOCID", new String[] { "$.id", "" });
		this.configurationMetrics.put("LifecycleState", new String[] { "$.lifecycleState", "" });
		this.configurationMetrics.put("LifecycleDetails", new String[] { "$.lifecycleDetails", "" });
		this.configurationMetrics.put("CompartmentOCID", new String[] { "$.compartmentId", "" });
		this.configurationMetrics.put("AvailabilityDomain", new String[] { "$.availabilityDomain", "" });
		this.configurationMetrics.put("MeteredSize", new String[] { "$.meteredBytes", "" });
		this.configurationMetrics.put("TimeCreated", new String[] { "$.timeCreated", "parseDate" });
		this.configurationMetrics.put("EncryptionKeyOCID", new String[] { "$.kmsKeyId", "" });
		this.configurationMetrics.put("ParentFileSystemOCID", new String[] { "$.sourceDetails.parentFileSystemId", "" });
		this.configurationMetrics.put("SourceSnapshotOCID", new String[] { "$.sourceDetails.sourceSnapshotId", "" });
		this.configurationMetrics.put("IsHydrated", new String[] { "$.isHydrated", "setYesNoForBoolean" });
		this.configurationMetrics.put("CloneParent", new String[] { "$.isCloneParent", "setYesNoForBoolean" });
		this.configurationMetrics.put("Clones", new String[] { "$.cloneCount", "" });
		this.configurationMetrics.put("CloneAttachState", new String[] { "$.cloneAttachStatus", "" });
		this.configurationMetrics.put("TargetableForReplication", new String[] { "$.isTargetable", "setYesNoForBoolean" });
		this.configurationMetrics.put("ReplicationTargetOCID", new String[] { "$.replicationTargetId", "" });
		this.configurationMetrics.put("ReplicationSources", new String[] { "$.replicationSourceCount", "" });
		this.configurationMetrics.put("QuotaEnforcementState", new String[] { "$.quotaEnforcementState", "" });
		this.configurationMetrics.put("CompartmentQuotaEnforcementState", new String[] { "$.compartmentQuotaEnforcementState", "" });
		this.configurationMetrics.put("SnapshotPolicyOCID", new String[] { "$.filesystemSnapshotPolicyId", "" });
		// Counts the locks array with the JSONPath length() function. Only locks[0] and locks[1]
		// get detail metrics below, so any further lock appears only in this count.
		this.configurationMetrics.put("ResourceLocks", new String[] { "$.locks.length()", "" });
		this.configurationMetrics.put("Lock1Type", new String[] { "$.locks[0].type", "" });
		this.configurationMetrics.put("Lock1Message", new String[] { "$.locks[0].message", "trimStringToColumnLimit" });
		this.configurationMetrics.put("Lock1RelatedResourceOCID", new String[] { "$.locks[0].relatedResourceId", "" });
		this.configurationMetrics.put("Lock1CreationDate", new String[] { "$.locks[0].timeCreated", "parseDate" });
		this.configurationMetrics.put("Lock2Type", new String[] { "$.locks[1].type", "" });
		this.configurationMetrics.put("Lock2Message", new String[] { "$.locks[1].message", "trimStringToColumnLimit" });
		this.configurationMetrics.put("Lock2RelatedResourceOCID", new String[] { "$.locks[1].relatedResourceId", "" });
		this.configurationMetrics.put("Lock2CreationDate", new String[] { "$.locks[1].timeCreated", "parseDate" });
		
		// Data Collection Components
		this.dcComponentGroupNames.add(DCC_REQUESTS_AND_LATENCY_BY_SIZE);
		this.dcComponentMetricGroups.put(DCC_REQUESTS_AND_LATENCY_BY_SIZE, Arrays.asList(new String[] { "RequestsLatency0Bto8KiB", "RequestsLatency8KiBto64KiB", "RequestsLatency64KiBto1MiB" }));
		this.dcComponentGroupNames.add(DCC_METADATA_BY_OPERATION);
		this.dcComponentMetricGroups.put(DCC_METADATA_BY_OPERATION, Arrays.asList(new String[] { "MetadataCreate", "MetadataGetAttr", "MetadataSetAttr", "MetadataRemove" }));
		// The quota violations group gets a name but no dcComponentMetricGroups entry, so looking
		// up its metric list in that map returns null.
		this.dcComponentGroupNames.add(DCC_QUOTA_VIOLATIONS);
		
		// Replace Tags
		this.replaceTagMappings.put("##fileSystemOCID##", "id");
		this.replaceTagMappings.put("##compartmentOCID##", "compartmentId");
		
		// Monitor CONF Creation
		this.monitorCONFHeaders.put("Resource Name", new Object[] { "id", "JSON_PATH" });
		this.monitorCONFHeaders.put("Display Name", new Object[] { "displayName", "JSON_PATH" });
		this.monitorCONFHeaders.put("@Argument-OracleCloudFileSystemID", new Object[] { "id", "JSON_PATH" });
		this.monitorCONFHeaders.put("@Argument-Region", new Object[] { "REGION", "REGION" });
		this.monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] { "COMPARTMENT", "COMPARTMENT" });
		
		// Tabular Data Metrics
		OracleCloudFWTabularConstants fileSystemTabularExports = new OracleCloudFWTabularConstants();
		fileSystemTabularExports.setTableName("FSExports");
		fileSystemTabularExports.setSource("LIST_API");
		fileSystemTabularExports.setListAPIURI("/20171215/exports?fileSystemId={0}");
		fileSystemTabularExports.setListAPIReplaceValues("FileSystemOCID");
		fileSystemTabularExports.setPrimaryColumn("ExportOCID");
		// Keys in this map use plain JSON field names without the $. prefix that
		// configurationMetrics uses.
		Map<String,String[]> tableValuesConfig1 = new LinkedHashMap<String,String[]>();
		tableValuesConfig1.put("ExportOCID", new String[] { "id", "" });
		tableValuesConfig1.put("ExportSetOCID", new String[] { "exportSetId", "" });
		tableValuesConfig1.put("ExportPath", new String[] { "path", "" });
		tableValuesConfig1.put("ExportLifecycleState", new String[] { "lifecycleState", "" });
		tableValuesConfig1.put("ExportCreationDate", new String[] { "timeCreated", "parseDate" });
		fileSystemTabularExports.setTableValuesConfig(tableValuesConfig1);
		// The map key matches the table name set above.
		this.tabularMetrics.put("FSExports", fileSystemTabularExports);
		
		// The snapshots table follows the same pattern against the snapshots list call, with
		// SnapshotOCID as its primary column.
		OracleCloudFWTabularConstants fileSystemTabularSnapshots = new OracleCloudFWTabularConstants();
		fileSystemTabularSnapshots.setTableName("FSSnapshots");
		fileSystemTabularSnapshots.setSource("LIST_API");
		fileSystemTabularSnapshots.setListAPIURI("/20171215/snapshots?fileSystemId={0}");
		fileSystemTabularSnapshots.setListAPIReplaceValues("FileSystemOCID");
		fileSystemTabularSnapshots.setPrimaryColumn("SnapshotOCID");
		Map<String,String[]> tableValuesConfig2 = new LinkedHashMap<String,String[]>();
		tableValuesConfig2.put("SnapshotOCID", new String[] { "id", "" });
		tableValuesConfig2.put("SnapshotName", new String[] { "name", "" });
		tableValuesConfig2.put("SnapshotLifecycleState", new String[] { "lifecycleState", "" });
		tableValuesConfig2.put("SnapshotCloneSource", new String[] { "isCloneSource", "setYesNoForBoolean" });
		tableValuesConfig2.put("SnapshotExpiryDate", new String[] { "expirationTime", "parseDate" });
		tableValuesConfig2.put("SnapshotCreationDate", new String[] { "timeCreated", "parseDate" });
		fileSystemTabularSnapshots.setTableValuesConfig(tableValuesConfig2);
		this.tabularMetrics.put("FSSnapshots", fileSystemTabularSnapshots);
	}
}
