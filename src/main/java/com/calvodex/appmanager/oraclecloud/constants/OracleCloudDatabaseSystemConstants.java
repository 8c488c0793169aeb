/*
 * Sets up monitoring of DB systems on the database. host by filling settings inherited from
 * OracleCloudFWConstants in the constructor. Systems are listed per compartment and fetched by id.
 * Their JSON is mapped into configuration metrics, one telemetry value transform, tags and monitor
 * configuration headers. A DbNodes table lists the system's nodes through a second list call.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudDatabaseSystemConstants extends OracleCloudFWConstants {
    public OracleCloudDatabaseSystemConstants() {
        this.serviceHostPrefix="database.";
        this.listAPIPath="/20160918/dbSystems?compartmentId={0}";
        this.getAPIPath="/20160918/dbSystems/{0}";
        // The state metric is LifecycleState, labelled through FormatUtil, with the value
        // AVAILABLE in the third slot.
        this.stateMetricValues=new String[]{"LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "AVAILABLE"};
        // TERMINATED is the one state listed.
        this.terminalStates=Arrays.asList("TERMINATED");

        this.configurationMetrics.put("LifecycleState", new String[]{"$.lifecycleState",""});
        this.configurationMetrics.put("DatabaseSystemOCID", new String[]{"$.id",""});
        this.configurationMetrics.put("CompartmentOCID", new String[]{"$.compartmentId",""});
        this.configurationMetrics.put("DisplayName", new String[]{"$.displayName",""});
        this.configurationMetrics.put("Shape", new String[]{"$.shape",""});
        this.configurationMetrics.put("DatabaseEdition", new String[]{"$.databaseEdition",""});
        this.configurationMetrics.put("DatabaseVersion", new String[]{"$.version",""});
        this.configurationMetrics.put("OSVersion", new String[]{"$.osVersion",""});
        this.configurationMetrics.put("LicenseModel", new String[]{"$.licenseModel",""});
        this.configurationMetrics.put("ComputeModel", new String[]{"$.computeModel",""});
        this.configurationMetrics.put("DiskRedundancy", new String[]{"$.diskRedundancy",""});
        this.configurationMetrics.put("ClusterName", new String[]{"$.clusterName",""});
        this.configurationMetrics.put("LifecycleDetails", new String[]{"$.lifecycleDetails",""});
        this.configurationMetrics.put("StorageVolumePerformanceMode", new String[]{"$.storageVolumePerformanceMode",""});
        this.configurationMetrics.put("AvailabilityDomain", new String[]{"$.availabilityDomain",""});
        this.configurationMetrics.put("Hostname", new String[]{"$.hostname",""});
        this.configurationMetrics.put("Domain", new String[]{"$.domain",""});
        this.configurationMetrics.put("ScanDnsName", new String[]{"$.scanDnsName",""});
        this.configurationMetrics.put("SubnetOCID", new String[]{"$.subnetId",""});
        this.configurationMetrics.put("TimeZone", new String[]{"$.timeZone",""});
        // faultDomains is a JSON list, and joinList turns it into a single value.
        this.configurationMetrics.put("FaultDomains", new String[]{"$.faultDomains","joinList"});
        this.configurationMetrics.put("CpuCoreCount", new String[]{"$.cpuCoreCount",""});
        this.configurationMetrics.put("ComputeCount", new String[]{"$.computeCount",""});
        this.configurationMetrics.put("NodeCount", new String[]{"$.nodeCount",""});
        // The storage and memory metric names drop the unit, so the GB unit rests on the API field
        // names. The recovery size is read from recoStorageSizeInGB, with singular GB.
        this.configurationMetrics.put("MemorySize", new String[]{"$.memorySizeInGBs",""});
        this.configurationMetrics.put("DataStorageSize", new String[]{"$.dataStorageSizeInGBs",""});
        this.configurationMetrics.put("RecoveryStorageSize", new String[]{"$.recoStorageSizeInGB",""});
        this.configurationMetrics.put("DataStoragePercentage", new String[]{"$.dataStoragePercentage",""});
        this.configurationMetrics.put("ListenerPort", new String[]{"$.listenerPort",""});
        this.configurationMetrics.put("TimeCreated", new String[]{"$.timeCreated","parseDate"});

        // This entry is keyed by the telemetry metric name rather than a JSONPath. NodeStatus
        // values are passed through setUpDownForBinaryState.
        this.telemetryValueTransforms.put("NodeStatus","setUpDownForBinaryState");

        // ##dbSystemOCID## maps to the system's own id. The container database class maps the same
        // tag to its dbSystemId field, so both resolve to a DB system id.
        this.replaceTagMappings.put("##dbSystemOCID##","id");
        this.replaceTagMappings.put("##compartmentOCID##","compartmentId");

        // Headers pair a value with its source. JSON_PATH takes the value from a field, and REGION
        // and COMPARTMENT name themselves in both slots.
        this.monitorCONFHeaders.put("Resource Name",new Object[]{"id","JSON_PATH"});
        this.monitorCONFHeaders.put("Display Name",new Object[]{"displayName","JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-OracleCloudDatabaseSystemID",new Object[]{"id","JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-Region",new Object[]{"REGION","REGION"});
        this.monitorCONFHeaders.put("@Argument-CompartmentName",new Object[]{"COMPARTMENT","COMPARTMENT"});

        OracleCloudFWTabularConstants dbNodesTable=new OracleCloudFWTabularConstants();
        dbNodesTable.setTableName("DbNodes");
        dbNodesTable.setSource("LIST_API");
        // Nodes are filtered by compartment and system. CompartmentOCID stands beside {0}
        // compartmentId and DatabaseSystemOCID beside {1} dbSystemId, and both are configuration
        // metrics put above.
        dbNodesTable.setListAPIURI("/20160918/dbNodes?compartmentId={0}&dbSystemId={1}");
        dbNodesTable.setListAPIReplaceValues("CompartmentOCID","DatabaseSystemOCID");
        // Rows are keyed by NodeOCID, taken from each node's id.
        dbNodesTable.setPrimaryColumn("NodeOCID");
        Map<String, String[]> nodeCols=new LinkedHashMap<>();
        nodeCols.put("NodeOCID", new String[]{"id",""});
        nodeCols.put("NodeHostname", new String[]{"hostname",""});
        nodeCols.put("NodeLifecycleState", new String[]{"lifecycleState",""});
        nodeCols.put("NodeFaultDomain", new String[]{"faultDomain",""});
        // This is the per-node core count, kept apart from the system-level CpuCoreCount metric.
        nodeCols.put("NodeCpuCoreCount", new String[]{"cpuCoreCount",""});
        nodeCols.put("NodeMaintenanceType", new String[]{"maintenanceType",""});
        // parseDate is applied to each row's timeCreated field, as it is for the system's own
        // TimeCreated.
        nodeCols.put("NodeTimeCreated", new String[]{"timeCreated","parseDate"});
        dbNodesTable.setTableValuesConfig(nodeCols);
        this.tabularMetrics.put("DbNodes",dbNodesTable);

    }
}
