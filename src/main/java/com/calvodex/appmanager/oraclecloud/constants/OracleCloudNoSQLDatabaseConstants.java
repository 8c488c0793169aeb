/*
 * Configures monitoring of Oracle Cloud NoSQL tables by filling fields inherited from
 * OracleCloudFWConstants in its constructor. The settings describe how tables are listed per
 * compartment and fetched by ID, and which LifecycleState value is expected. They also say which
 * JSON paths become configuration metrics and with which value transform, how placeholder tags map
 * to response fields, and how auto-created monitors get their arguments. Three tabular metrics are
 * defined: Columns and Replicas read from the single-table GET response, while Indexes makes a
 * separate list call that needs the table OCID collected as a configuration metric.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudNoSQLDatabaseConstants extends OracleCloudFWConstants {

    /**
     * All state is set in this constructor and the class adds no methods, so an instance is fully
     * configured once construction finishes.
     */
    public OracleCloudNoSQLDatabaseConstants() {
        // Discovery
        serviceHostPrefix = "nosql.";
        serviceHostSuffix = ".oci.oraclecloud.com";
        // The {0} placeholder fills the compartmentId query parameter. The dated segment is the
        // API version shared by every NoSQL path in this class, including the index list URI
        // below.
        listAPIPath = "/20190828/tables?compartmentId={0}";
        getAPIPath = "/20190828/tables/{0}";

        // Availability check
        stateMetricValues = new String[] {"LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "ACTIVE"};

        // This type sets deletedErrorCodes to the literal message "Table not found" and, unlike
        // the PostgreSQL types, assigns no terminalStates list.
        deletedErrorCodes = Arrays.asList("Table not found");

        // Each configuration entry maps a metric name to a two-element array: a JSON path into the
        // GET response and the name of a value transform, where an empty string means no transform
        // is named.
        configurationMetrics.put("LifecycleState", new String[] {"$.lifecycleState", ""});
        configurationMetrics.put("NoSQLTableOCID", new String[] {"$.id", ""});
        configurationMetrics.put("CompartmentOCID", new String[] {"$.compartmentId", ""});
        configurationMetrics.put("LifecycleDetails", new String[] {"$.lifecycleDetails", "trimStringToColumnLimit"});
        configurationMetrics.put("CapacityMode", new String[] {"$.tableLimits.capacityMode", ""});
        configurationMetrics.put("MaxReadUnits", new String[] {"$.tableLimits.maxReadUnits", ""});
        configurationMetrics.put("MaxWriteUnits", new String[] {"$.tableLimits.maxWriteUnits", ""});
        configurationMetrics.put("MaxStorage", new String[] {"$.tableLimits.maxStorageInGBs", ""});
        configurationMetrics.put("SchemaState", new String[] {"$.schemaState", ""});
        // primaryKey and shardKey are read as whole schema arrays and passed through joinList to
        // form a single value.
        configurationMetrics.put("PrimaryKeys", new String[] {"$.schema.primaryKey", "joinList"});
        configurationMetrics.put("ShardKey", new String[] {"$.schema.shardKey", "joinList"});
        configurationMetrics.put("TimeToLive", new String[] {"$.schema.ttl", ""});
        configurationMetrics.put("DdlStatement", new String[] {"$.ddlStatement", "trimStringToColumnLimit"});
        configurationMetrics.put("AutoReclaimable", new String[] {"$.isAutoReclaimable", "setYesNoForBoolean"});
        configurationMetrics.put("TimeOfExpiration", new String[] {"$.timeOfExpiration", "parseDate"});
        configurationMetrics.put("MultiRegion", new String[] {"$.isMultiRegion", "setYesNoForBoolean"});
        configurationMetrics.put("LocalReplicaInitialization", new String[] {"$.localReplicaInitializationInPercent", ""});
        configurationMetrics.put("TimeCreated", new String[] {"$.timeCreated", "parseDate"});
        configurationMetrics.put("TimeUpdated", new String[] {"$.timeUpdated", "parseDate"});

        // Tag replacements
        replaceTagMappings.put("##nosqlTableOCID##", "id");
        replaceTagMappings.put("##compartmentOCID##", "compartmentId");

        // Auto-created monitor params
        monitorCONFHeaders.put("Resource Name", new Object[] {"id", "JSON_PATH"});
        monitorCONFHeaders.put("Display Name", new Object[] {"name", "JSON_PATH"});
        // Entries whose second element is JSON_PATH read the named field from the resource JSON,
        // while the REGION and COMPARTMENT entries name another source for their value.
        monitorCONFHeaders.put("@Argument-OracleCloudNoSQLDatabaseID", new Object[] {"id", "JSON_PATH"});
        monitorCONFHeaders.put("@Argument-Region", new Object[] {"REGION", "REGION"});
        monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] {"COMPARTMENT", "COMPARTMENT"});

        OracleCloudFWTabularConstants columnsTable = new OracleCloudFWTabularConstants();
        columnsTable.setTableName("Columns");
        columnsTable.setSource("GET_API");
        // Tabular source node names are dotted paths without the "$." prefix, and each column path
        // below is relative to one element of that node, so "name" is a column's own name.
        columnsTable.setSourceNodeName("schema.columns");
        columnsTable.setPrimaryColumn("ColumnName");
        Map<String, String[]> columnCols = new LinkedHashMap<>();
        columnCols.put("ColumnName", new String[] {"name", ""});
        columnCols.put("ColumnDataType", new String[] {"type", ""});
        columnCols.put("ColumnNullable", new String[] {"isNullable", "setYesNoForBoolean"});
        columnCols.put("ColumnDefaultValue", new String[] {"defaultValue", ""});
        columnsTable.setTableValuesConfig(columnCols);
        tabularMetrics.put("Columns", columnsTable);

        OracleCloudFWTabularConstants indexesTable = new OracleCloudFWTabularConstants();
        indexesTable.setTableName("Indexes");
        indexesTable.setSource("LIST_API");
        indexesTable.setListAPIURI("/20190828/tables/{0}/indexes");
        // The replace value matches the configuration metric key "NoSQLTableOCID" set above, so
        // renaming either one alone breaks the link that fills {0} in the index list URI.
        indexesTable.setListAPIReplaceValues("NoSQLTableOCID");
        indexesTable.setSourceNodeName("items");
        indexesTable.setPrimaryColumn("IndexName");
        Map<String, String[]> indexCols = new LinkedHashMap<>();
        indexCols.put("IndexName", new String[] {"name", ""});
        indexCols.put("IndexKeyColumns", new String[] {"keys", "joinColumnNames"});
        indexCols.put("IndexState", new String[] {"lifecycleState", ""});
        indexesTable.setTableValuesConfig(indexCols);
        tabularMetrics.put("Indexes", indexesTable);

        OracleCloudFWTabularConstants replicasTable = new OracleCloudFWTabularConstants();
        replicasTable.setTableName("Replicas");
        replicasTable.setSource("GET_API");
        replicasTable.setSourceNodeName("replicas");
        replicasTable.setPrimaryColumn("ReplicaRegion");
        Map<String, String[]> replicaCols = new LinkedHashMap<>();
        replicaCols.put("ReplicaRegion", new String[] {"region", ""});
        replicaCols.put("ReplicaCapacityMode", new String[] {"capacityMode", ""});
        replicaCols.put("ReplicaMaxWriteUnits", new String[] {"maxWriteUnits", ""});
        replicaCols.put("ReplicaState", new String[] {"lifecycleState", ""});
        replicasTable.setTableValuesConfig(replicaCols);
        tabularMetrics.put("Replicas", replicasTable);
    }
}
