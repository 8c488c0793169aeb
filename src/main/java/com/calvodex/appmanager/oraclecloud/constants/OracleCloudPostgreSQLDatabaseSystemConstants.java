/*
 * Configures monitoring of Oracle Cloud PostgreSQL database systems through fields inherited from
 * OracleCloudFWConstants, all assigned in the constructor. Systems are listed per compartment and
 * fetched by OCID. The GET response feeds over thirty configuration metrics, many read from nested
 * objects such as networkDetails, storageDetails, managementPolicy and replicationConfig. Two
 * data-collection component groups are registered, and an Instances table is built from the same
 * GET response, while OracleCloudPostgreSQLNodeConstants reuses this type's list path and tag name
 * for its parent lookup.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudPostgreSQLDatabaseSystemConstants extends OracleCloudFWConstants {

    // DCC component names
    public static final String DCC_IO_STATISTICS = "OracleCloudPostgreSQLIOStatistics";
    /**
     * Both names are added to dcComponentGroupNames in the constructor; the node constants class
     * declares constants with the same names but different string values, so the groups stay
     * distinct per type.
     */
    public static final String DCC_SESSION_STATISTICS = "OracleCloudPostgreSQLSessionStatistics";

    public OracleCloudPostgreSQLDatabaseSystemConstants() {
        // Discovery
        serviceHostPrefix = "postgresql.";
        serviceHostSuffix = ".oci.oraclecloud.com";
        // OracleCloudPostgreSQLNodeConstants uses this same string as its parentListAPIPath, so an
        // API version change here has to be mirrored there.
        listAPIPath = "/20220915/dbSystems?compartmentId={0}";
        getAPIPath = "/20220915/dbSystems/{0}";

        // Availability check
        stateMetricValues = new String[] {"LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "ACTIVE"};
        // DELETED is the only entry in terminalStates, kept separate from ACTIVE, the expected
        // value in stateMetricValues.
        terminalStates = Arrays.asList("DELETED");

        configurationMetrics.put("LifecycleState", new String[] {"$.lifecycleState", ""});
        configurationMetrics.put("PostgreSQLDatabaseOCID", new String[] {"$.id", ""});
        configurationMetrics.put("CompartmentOCID", new String[] {"$.compartmentId", ""});
        configurationMetrics.put("DisplayName", new String[] {"$.displayName", ""});
        configurationMetrics.put("Description", new String[] {"$.description", ""});
        configurationMetrics.put("DatabaseVersion", new String[] {"$.dbVersion", ""});
        configurationMetrics.put("Shape", new String[] {"$.shape", ""});
        configurationMetrics.put("SystemType", new String[] {"$.systemType", ""});
        configurationMetrics.put("SystemRole", new String[] {"$.systemRole", ""});
        configurationMetrics.put("AdminUsername", new String[] {"$.adminUsername", ""});
        configurationMetrics.put("ConfigurationOCID", new String[] {"$.configId", ""});
        configurationMetrics.put("LifecycleDetails", new String[] {"$.lifecycleDetails", ""});
        configurationMetrics.put("Instances", new String[] {"$.instanceCount", ""});
        configurationMetrics.put("OCPUsPerInstance", new String[] {"$.instanceOcpuCount", ""});
        configurationMetrics.put("MemoryPerInstance", new String[] {"$.instanceMemorySizeInGBs", ""});
        configurationMetrics.put("SubnetOCID", new String[] {"$.networkDetails.subnetId", ""});
        configurationMetrics.put("PrimaryEndpointPrivateIP", new String[] {"$.networkDetails.primaryDbEndpointPrivateIp", ""});
        // The reader endpoint flag goes through setEnabledDisabledForBoolean, a different boolean
        // transform from the setYesNoForBoolean used for RegionallyDurable and RPOEnforced.
        configurationMetrics.put("ReaderEndpoint", new String[] {"$.networkDetails.isReaderEndpointEnabled", "setEnabledDisabledForBoolean"});
        // StorageType and SystemType both read a field named systemType, but at different levels:
        // this one inside storageDetails, the other at the top of the response.
        configurationMetrics.put("StorageType", new String[] {"$.storageDetails.systemType", ""});
        configurationMetrics.put("StorageAvailabilityDomain", new String[] {"$.storageDetails.availabilityDomain", ""});
        configurationMetrics.put("RegionallyDurable", new String[] {"$.storageDetails.isRegionallyDurable", "setYesNoForBoolean"});
        configurationMetrics.put("IOPS", new String[] {"$.storageDetails.iops", ""});
        configurationMetrics.put("MaintenanceWindowStart", new String[] {"$.managementPolicy.maintenanceWindowStart", ""});
        configurationMetrics.put("BackupPolicy", new String[] {"$.managementPolicy.backupPolicy.kind", ""});
        // Backup settings sit under managementPolicy.backupPolicy, and copy settings sit one level
        // deeper under copyPolicy.
        configurationMetrics.put("BackupRetentionPeriod", new String[] {"$.managementPolicy.backupPolicy.retentionDays", ""});
        configurationMetrics.put("BackupCopyCompartmentOCID", new String[] {"$.managementPolicy.backupPolicy.copyPolicy.compartmentId", ""});
        configurationMetrics.put("BackupCopyRetentionPeriod", new String[] {"$.managementPolicy.backupPolicy.copyPolicy.retentionPeriod", ""});
        configurationMetrics.put("SourceType", new String[] {"$.source.sourceType", ""});
        configurationMetrics.put("SourceBackupOCID", new String[] {"$.source.backupId", ""});
        configurationMetrics.put("RPOEnforced", new String[] {"$.replicationConfig.isRpoEnforced", "setYesNoForBoolean"});
        // No transform is named for RPO, so it keeps the seconds unit given by its field name.
        configurationMetrics.put("RPO", new String[] {"$.replicationConfig.rpoInSeconds", ""});
        configurationMetrics.put("TimeCreated", new String[] {"$.timeCreated", "parseDate"});
        configurationMetrics.put("TimeUpdated", new String[] {"$.timeUpdated", "parseDate"});

        // Data collection component groups
        dcComponentGroupNames.add(DCC_IO_STATISTICS);
        dcComponentGroupNames.add(DCC_SESSION_STATISTICS);

        // Tag replacements
        replaceTagMappings.put("##postgresDbSystemOCID##", "id");
        // The node constants map the same ##postgresDbSystemOCID## tag, but there it reads
        // $parent.id instead of the plain id used here.
        replaceTagMappings.put("##compartmentOCID##", "compartmentId");

        // Auto-created monitor params
        monitorCONFHeaders.put("Resource Name", new Object[] {"id", "JSON_PATH"});
        monitorCONFHeaders.put("Display Name", new Object[] {"displayName", "JSON_PATH"});
        monitorCONFHeaders.put("@Argument-OracleCloudPostgreSQLDatabaseSystemID", new Object[] {"id", "JSON_PATH"});
        monitorCONFHeaders.put("@Argument-Region", new Object[] {"REGION", "REGION"});
        monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] {"COMPARTMENT", "COMPARTMENT"});

        // This tabular metric is stored in tabularMetrics and does not clash with the Instances
        // configuration metric, which holds the instance count in configurationMetrics.
        OracleCloudFWTabularConstants instancesTable = new OracleCloudFWTabularConstants();
        instancesTable.setTableName("Instances");
        instancesTable.setSource("GET_API");
        // Rows come from the instances array of the system's own GET response, so no list URI is
        // set for this table.
        instancesTable.setSourceNodeName("instances");
        // InstanceOCID is also the first column mapped below, taken from each instance's id.
        instancesTable.setPrimaryColumn("InstanceOCID");
        Map<String, String[]> instanceCols = new LinkedHashMap<>();
        instanceCols.put("InstanceOCID", new String[] {"id", ""});
        instanceCols.put("InstanceName", new String[] {"displayName", ""});
        instanceCols.put("InstanceAvailabilityDomain", new String[] {"availabilityDomain", ""});
        instanceCols.put("InstanceState", new String[] {"lifecycleState", ""});
        instanceCols.put("InstanceLifecycleDetails", new String[] {"lifecycleDetails", ""});
        instanceCols.put("InstanceCreationDate", new String[] {"timeCreated", "parseDate"});
        instanceCols.put("InstanceLastUpdated", new String[] {"timeUpdated", "parseDate"});
        instancesTable.setTableValuesConfig(instanceCols);
        tabularMetrics.put("Instances", instancesTable);
    }
}
