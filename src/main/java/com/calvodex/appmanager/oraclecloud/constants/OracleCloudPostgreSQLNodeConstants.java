/*
 * Configures monitoring of individual PostgreSQL nodes, which are reached through a parent
 * database system rather than listed on their own. The parent fields describe how systems are
 * listed per compartment. listAPIPath fetches one system and listResponseNodeName picks its
 * instances array, and resourceMatchField selects an instance by id. Metric paths starting with
 * $parent read from the system rather than from the node.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;

public class OracleCloudPostgreSQLNodeConstants extends OracleCloudFWConstants {

    // DCC component names
    public static final String DCC_IO_STATISTICS = "OracleCloudPostgreSQLNodeIOStatistics";
    public static final String DCC_SESSION_STATISTICS = "OracleCloudPostgreSQLNodeSessionStatistics";

    /**
     * This constant backs both listResponseNodeName and resourceNodeName, so listing and fetching
     * read the same array of the system response.
     */
    private static final String INSTANCES_NODE = "instances";

    public OracleCloudPostgreSQLNodeConstants() {
        // Discovery
        serviceHostPrefix = "postgresql.";
        serviceHostSuffix = ".oci.oraclecloud.com";
        // The value equals the name of OracleCloudPostgreSQLDatabaseSystemConstants without its
        // Constants suffix, and parentListAPIPath below repeats that class's listAPIPath.
        parentFWType = "OracleCloudPostgreSQLDatabaseSystem";
        parentResourceIdField = "id";
        parentServiceHostPrefix = "postgresql.";
        parentServiceHostSuffix = ".oci.oraclecloud.com";
        parentListAPIPath = "/20220915/dbSystems?compartmentId={0}";
        listAPIPath = "/20220915/dbSystems/{0}";
        listResponseNodeName = INSTANCES_NODE;
        // getAPIPath uses placeholder {1} where listAPIPath uses {0}, so the system OCID in this
        // path is filled from a different argument position.
        getAPIPath = "/20220915/dbSystems/{1}";
        resourceNodeName = INSTANCES_NODE;
        resourceMatchField = "id";

        // Availability check
        stateMetricValues = new String[] {"LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "ACTIVE"};
        terminalStates = Arrays.asList("DELETED");

        configurationMetrics.put("LifecycleState", new String[] {"$.lifecycleState", ""});
        configurationMetrics.put("PostgreSQLNodeOCID", new String[] {"$.id", ""});
        // Paths starting with $parent read from the enclosing system, so the system OCID,
        // compartment, version and shape reported for a node are those of its system.
        configurationMetrics.put("PostgreSQLDatabaseSystemOCID", new String[] {"$parent.id", ""});
        configurationMetrics.put("CompartmentOCID", new String[] {"$parent.compartmentId", ""});
        configurationMetrics.put("DisplayName", new String[] {"$.displayName", ""});
        configurationMetrics.put("Description", new String[] {"$.description", ""});
        configurationMetrics.put("AvailabilityDomain", new String[] {"$.availabilityDomain", ""});
        configurationMetrics.put("LifecycleDetails", new String[] {"$.lifecycleDetails", ""});
        configurationMetrics.put("DatabaseVersion", new String[] {"$parent.dbVersion", ""});
        configurationMetrics.put("Shape", new String[] {"$parent.shape", ""});
        configurationMetrics.put("TimeCreated", new String[] {"$.timeCreated", "parseDate"});
        configurationMetrics.put("TimeUpdated", new String[] {"$.timeUpdated", "parseDate"});

        // Data collection component groups
        dcComponentGroupNames.add(DCC_IO_STATISTICS);
        dcComponentGroupNames.add(DCC_SESSION_STATISTICS);

        // Tag replacements
        replaceTagMappings.put("##postgresNodeOCID##", "id");
        replaceTagMappings.put("##postgresDbSystemOCID##", "$parent.id");
        replaceTagMappings.put("##compartmentOCID##", "compartmentId");

        // Auto-created monitor params
        monitorCONFHeaders.put("Resource Name", new Object[] {"id", "JSON_PATH"});
        monitorCONFHeaders.put("Display Name", new Object[] {"displayName", "JSON_PATH"});
        monitorCONFHeaders.put("@Argument-OracleCloudPostgreSQLNodeID", new Object[] {"id", "JSON_PATH"});
        // PARENT_ID names its own source instead of a JSON path, so node monitors carry a parent
        // identifier as an argument alongside region and compartment.
        monitorCONFHeaders.put("@Argument-ParentResourceID", new Object[] {"PARENT_ID", "PARENT_ID"});
        monitorCONFHeaders.put("@Argument-Region", new Object[] {"REGION", "REGION"});
        monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] {"COMPARTMENT", "COMPARTMENT"});
    }
}
