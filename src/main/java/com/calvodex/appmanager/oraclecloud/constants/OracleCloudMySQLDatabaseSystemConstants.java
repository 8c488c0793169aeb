/*
 * Describes an Oracle Cloud MySQL database system to the shared framework base class. The
 * constructor sets the mysql host prefix and suffix, the list and get paths, the lifecycle state
 * metric and the terminal state, and many JSON-path configuration metrics. It also sets one
 * telemetry value transform, three data-collection component group names exposed as public
 * constants, the tag and monitor header mappings, and an Endpoints table. The Endpoints rows come
 * from a node inside the same get response, so no extra request path is configured for them.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudMySQLDatabaseSystemConstants extends OracleCloudFWConstants {

    /**
     * These three names are public constants and are added to dcComponentGroupNames in the
     * constructor, which lets other code refer to the same strings.
     */
    public static final String DCC_DB_VOLUME_IO_STATISTICS = "OracleCloudMySQLDbVolumeIOStatistics";
    public static final String DCC_BACKUP_AND_REPLICATION_STATISTICS = "OracleCloudMySQLBackupAndReplicationStatistics";
    public static final String DCC_HEATWAVE_STATISTICS = "OracleCloudMySQLHeatWaveStatistics";

    public OracleCloudMySQLDatabaseSystemConstants() {
        this.serviceHostPrefix = "mysql.";
        // Unlike the mount target and NAT gateway settings, this class sets a host suffix as well
        // as a prefix.
        this.serviceHostSuffix = ".ocp.oraclecloud.com";
        this.listAPIPath = "/20190415/dbSystems?compartmentId={0}";
        this.getAPIPath = "/20190415/dbSystems/{0}";
        // The lifecycle state is described by the LifecycleState metric key, a localized label,
        // and ACTIVE, and DELETED is listed as the terminal state.
        this.stateMetricValues = new String[]{"LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "ACTIVE"};
        this.terminalStates = Arrays.asList("DELETED");

        // Configuration Metrics
        this.configurationMetrics.put("LifecycleState", new String[]{"$.lifecycleState", ""});
        this.configurationMetrics.put("MySQLDatabaseOCID", new String[]{"$.id", ""});
        this.configurationMetrics.put("CompartmentOCID", new String[]{"$.compartmentId", ""});
        this.configurationMetrics.put("Description", new String[]{"$.description", ""});
        this.configurationMetrics.put("MySQLVersion", new String[]{"$.mysqlVersion", ""});
        this.configurationMetrics.put("Shape", new String[]{"$.shapeName", ""});
        this.configurationMetrics.put("ConfigurationId", new String[]{"$.configurationId", ""});
        this.configurationMetrics.put("AvailabilityDomain", new String[]{"$.availabilityDomain", ""});
        this.configurationMetrics.put("FaultDomain", new String[]{"$.faultDomain", ""});
        this.configurationMetrics.put("SubnetOCID", new String[]{"$.subnetId", ""});
        this.configurationMetrics.put("HostnameLabel", new String[]{"$.hostnameLabel", ""});
        this.configurationMetrics.put("IpAddress", new String[]{"$.ipAddress", ""});
        this.configurationMetrics.put("Port", new String[]{"$.port", ""});
        this.configurationMetrics.put("PortX", new String[]{"$.portX", ""});
        this.configurationMetrics.put("DataStorageSize", new String[]{"$.dataStorageSizeInGBs", ""});
        // Boolean flags such as isHighlyAvailable and the backup and deletion policy switches go
        // through setEnabledDisabledForBoolean.
        this.configurationMetrics.put("HighAvailability", new String[]{"$.isHighlyAvailable", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("CrashRecovery", new String[]{"$.crashRecovery", ""});
        this.configurationMetrics.put("DatabaseManagement", new String[]{"$.databaseManagement", ""});
        this.configurationMetrics.put("AutomaticBackups", new String[]{"$.backupPolicy.isEnabled", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("BackupWindowStartTime", new String[]{"$.backupPolicy.windowStartTime", ""});
        this.configurationMetrics.put("BackupRetentionPeriod", new String[]{"$.backupPolicy.retentionInDays", ""});
        this.configurationMetrics.put("DeleteProtection", new String[]{"$.deletionPolicy.isDeleteProtected", "setEnabledDisabledForBoolean"});
        // The backup, deletion and secure-connection entries read fields nested inside those
        // policy objects of the response.
        this.configurationMetrics.put("FinalBackup", new String[]{"$.deletionPolicy.finalBackup", ""});
        this.configurationMetrics.put("AutomaticBackupRetention", new String[]{"$.deletionPolicy.automaticBackupRetention", ""});
        this.configurationMetrics.put("CertificateId", new String[]{"$.secureConnections.certificateId", ""});
        this.configurationMetrics.put("CertificateGenerationType", new String[]{"$.secureConnections.certificateGenerationType", ""});
        this.configurationMetrics.put("HeatWaveCluster", new String[]{"$.isHeatWaveClusterAttached", "setEnabledDisabledForBoolean"});
        // The HeatWave cluster entries read fields nested under heatWaveCluster, while the
        // attached flag at the top level comes from isHeatWaveClusterAttached.
        this.configurationMetrics.put("HeatWaveClusterState", new String[]{"$.heatWaveCluster.lifecycleState", ""});
        this.configurationMetrics.put("HeatWaveClusterShape", new String[]{"$.heatWaveCluster.shapeName", ""});
        this.configurationMetrics.put("HeatWaveClusterSize", new String[]{"$.heatWaveCluster.clusterSize", ""});
        this.configurationMetrics.put("Lakehouse", new String[]{"$.heatWaveCluster.isLakehouseEnabled", "setEnabledDisabledForBoolean"});
        this.configurationMetrics.put("HeatWaveClusterCreationDate", new String[]{"$.heatWaveCluster.timeCreated", "parseDate"});
        this.configurationMetrics.put("HeatWaveClusterLastUpdated", new String[]{"$.heatWaveCluster.timeUpdated", "parseDate"});
        this.configurationMetrics.put("TimeCreated", new String[]{"$.timeCreated", "parseDate"});
        this.configurationMetrics.put("TimeUpdated", new String[]{"$.timeUpdated", "parseDate"});

        // This maps the HeatWaveHealth metric to the setHeatWaveHealthStatus transform in a
        // separate telemetry map, not through the configuration metric arrays.
        this.telemetryValueTransforms.put("HeatWaveHealth", "setHeatWaveHealthStatus");

        // Add the DCC component names
        this.dcComponentGroupNames.add(DCC_DB_VOLUME_IO_STATISTICS);
        this.dcComponentGroupNames.add(DCC_BACKUP_AND_REPLICATION_STATISTICS);
        this.dcComponentGroupNames.add(DCC_HEATWAVE_STATISTICS);

        // TAG replacements
        this.replaceTagMappings.put("##mysqlDbSystemOCID##", "id");
        this.replaceTagMappings.put("##compartmentOCID##", "compartmentId");

        // Monitor CONF headers
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"id", "JSON_PATH"});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"displayName", "JSON_PATH"});
        // The ID argument and Resource Name both read the id field through JSON_PATH.
        this.monitorCONFHeaders.put("@Argument-OracleCloudMySQLDatabaseSystemID", new Object[]{"id", "JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-Region", new Object[]{"REGION", "REGION"});
        this.monitorCONFHeaders.put("@Argument-CompartmentName", new Object[]{"COMPARTMENT", "COMPARTMENT"});

        // Tabular metrics for Endpoints
        OracleCloudFWTabularConstants endpoints = new OracleCloudFWTabularConstants();
        endpoints.setTableName("Endpoints");
        // GET_API combined with the source node name endpoints takes the rows from the endpoints
        // array of the DB system's get response, so no list URI or replace values are set.
        endpoints.setSource("GET_API");
        endpoints.setSourceNodeName("endpoints");
        // Rows are keyed by the endpoint IP address column.
        endpoints.setPrimaryColumn("EndpointIpAddress");
        Map<String, String[]> endpointsConfig = new LinkedHashMap<>();
        endpointsConfig.put("EndpointIpAddress", new String[]{"ipAddress", ""});
        endpointsConfig.put("EndpointHostname", new String[]{"hostname", ""});
        endpointsConfig.put("EndpointResourceType", new String[]{"resourceType", ""});
        endpointsConfig.put("EndpointPort", new String[]{"port", ""});
        endpointsConfig.put("EndpointPortX", new String[]{"portX", ""});
        // modes is joined with joinList, so a single row can show several modes.
        endpointsConfig.put("EndpointModes", new String[]{"modes", "joinList"});
        endpointsConfig.put("EndpointStatus", new String[]{"status", ""});
        endpoints.setTableValuesConfig(endpointsConfig);
        this.tabularMetrics.put("Endpoints", endpoints);
    }
}
