/*
 * Fills the settings inherited from OracleCloudFWConstants that describe container databases, all
 * in one constructor with no methods of its own. Databases are reached through a parent listing:
 * parentListAPIPath lists DB homes in a compartment, the parent's id field feeds listAPIPath, and
 * getAPIPath fetches one database by id, all on the database. host. The rest maps JSON fields to
 * configuration metrics, tags and monitor configuration headers, and adds one pluggable-database
 * table.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudContainerDatabaseConstants extends OracleCloudFWConstants {

    public OracleCloudContainerDatabaseConstants() {
        this.serviceHostPrefix="database.";
        this.parentFWType="OracleCloudDbHome";
        this.parentResourceIdField="id";
        this.parentServiceHostPrefix="database.";
        this.parentListAPIPath="/20160918/dbHomes?compartmentId={0}";
        // The placeholder indexes are reversed compared with the parent path: {0} sits in dbHomeId
        // and {1} in compartmentId.
        this.listAPIPath="/20160918/databases?compartmentId={1}&dbHomeId={0}";
        this.getAPIPath="/20160918/databases/{0}";
        // The three entries are a metric name, a label looked up through FormatUtil, and the value
        // AVAILABLE. The first entry matches the LifecycleState key put below.
        this.stateMetricValues=new String[]{"LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "AVAILABLE"};
        // TERMINATED is the one state in this list.
        this.terminalStates= Arrays.asList("TERMINATED");

        // Each entry maps a metric name to a JSONPath on the database JSON plus a second slot.
        // That slot is empty here and names a conversion such as parseDate for the timestamp
        // entries further down.
        this.configurationMetrics.put("LifecycleState", new String[]{"$.lifecycleState",""});
        this.configurationMetrics.put("ContainerDatabaseOCID", new String[]{"$.id",""});
        this.configurationMetrics.put("DBSystemOCID", new String[]{"$.dbSystemId",""});
        this.configurationMetrics.put("CompartmentOCID", new String[]{"$.compartmentId",""});
        this.configurationMetrics.put("DatabaseName", new String[]{"$.dbName",""});
        this.configurationMetrics.put("DatabaseUniqueName", new String[]{"$.dbUniqueName",""});
        this.configurationMetrics.put("SIDPrefix", new String[]{"$.sidPrefix",""});
        this.configurationMetrics.put("PDBName", new String[]{"$.pdbName",""});
        this.configurationMetrics.put("DatabaseWorkload", new String[]{"$.dbWorkload",""});
        this.configurationMetrics.put("DBHomeOCID", new String[]{"$.dbHomeId",""});
        this.configurationMetrics.put("HomeType", new String[]{"$.homeType",""});
        this.configurationMetrics.put("CharacterSet", new String[]{"$.characterSet",""});
        this.configurationMetrics.put("NCharacterSet", new String[]{"$.ncharacterSet",""});
        // These two paths read fields nested inside the databaseManagementConfig object.
        this.configurationMetrics.put("DatabaseManagementStatus", new String[]{"$.databaseManagementConfig.managementStatus",""});
        this.configurationMetrics.put("DatabaseManagementType", new String[]{"$.databaseManagementConfig.managementType",""});
        // The value comes from lastBackupDurationInSeconds and no conversion is named, so the
        // number stays in seconds.
        this.configurationMetrics.put("LastBackupDuration", new String[]{"$.lastBackupDurationInSeconds",""});
        this.configurationMetrics.put("TimeCreated", new String[]{"$.timeCreated","parseDate"});
        this.configurationMetrics.put("LastBackupTime", new String[]{"$.lastBackupTimestamp","parseDate"});
        this.configurationMetrics.put("LastFailedBackupTime", new String[]{"$.lastFailedBackupTimestamp","parseDate"});

        // Tag mappings name bare JSON field names, without the $. prefix used by the configuration
        // paths.
        this.replaceTagMappings.put("##containerDatabaseOCID##","id");
        this.replaceTagMappings.put("##dbSystemOCID##","dbSystemId");
        this.replaceTagMappings.put("##compartmentOCID##","compartmentId");

        // Each header maps to {value, source}. JSON_PATH entries give a field name, while the
        // REGION and COMPARTMENT entries repeat one token in both slots.
        this.monitorCONFHeaders.put("Resource Name",new Object[]{"id","JSON_PATH"});
        // Display Name is read from dbName here, while the other resource classes in this package
        // read displayName.
        this.monitorCONFHeaders.put("Display Name",new Object[]{"dbName","JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-OracleCloudContainerDatabaseID",new Object[]{"id","JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-Region",new Object[]{"REGION","REGION"});
        this.monitorCONFHeaders.put("@Argument-CompartmentName",new Object[]{"COMPARTMENT","COMPARTMENT"});

        // One row is listed for each pluggable database. {0} in the URI stands for databaseId and
        // is paired with ContainerDatabaseOCID, a configuration metric put above from $.id.
        OracleCloudFWTabularConstants pluggableDatabasesTable=new OracleCloudFWTabularConstants();
        pluggableDatabasesTable.setTableName("PluggableDatabases");
        pluggableDatabasesTable.setSource("LIST_API");
        pluggableDatabasesTable.setListAPIURI("/20160918/pluggableDatabases?databaseId={0}");
        pluggableDatabasesTable.setListAPIReplaceValues("ContainerDatabaseOCID");
        pluggableDatabasesTable.setPrimaryColumn("PluggableDatabaseOCID");
        // LinkedHashMap keeps the columns in insertion order. Column sources are bare field names,
        // unlike the $. paths used for configuration metrics.
        Map<String, String[]> pdbCols=new LinkedHashMap<>();
        pdbCols.put("PluggableDatabaseOCID", new String[]{"id",""});
        pdbCols.put("PluggableDatabaseName", new String[]{"pdbName",""});
        pdbCols.put("PluggableDatabaseState", new String[]{"lifecycleState",""});
        pdbCols.put("PluggableDatabaseOpenMode", new String[]{"openMode",""});
        // The boolean isRestricted is passed through setYesNoForBoolean.
        pdbCols.put("PluggableDatabaseRestricted", new String[]{"isRestricted","setYesNoForBoolean"});
        pdbCols.put("PluggableDatabaseDetails", new String[]{"lifecycleDetails",""});
        pdbCols.put("PluggableDatabaseTimeCreated", new String[]{"timeCreated","parseDate"});
        pluggableDatabasesTable.setTableValuesConfig(pdbCols);
        this.tabularMetrics.put("PluggableDatabases",pluggableDatabasesTable);

    }
}
