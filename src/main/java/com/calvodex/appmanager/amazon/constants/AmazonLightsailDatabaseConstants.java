/*
 * Describes how to discover and read Lightsail managed databases. The constructor fills the
 * inherited fields with the service name, JSON paths and converter names. Discovery posts
 * GetRelationalDatabases with an empty JSON body and splits the response at relationalDatabases,
 * and each item's arn and name fill the monitor columns and arguments. Per-database data comes
 * from GetRelationalDatabase, whose payload takes the first argument value as
 * relationalDatabaseName. A DatabaseHistory table is filled by a separate paginated
 * GetOperationsForResource call keyed by the same database name.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONObject;

public class AmazonLightsailDatabaseConstants extends AmazonAPIConstants{
    public AmazonLightsailDatabaseConstants() {
        serviceName = "lightsail";
        useGlobalRegion=false;
        getAPIURI = "/";
        listAPIURI= "/";
        // The property named here, AmazonLightsailDatabaseName, is also the one the history
        // payload function reads, so both depend on the argument taken from the list item's name
        // field.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonLightsailDatabaseName"};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Despite the field name this is a JSONPath, and each element of the relationalDatabases
        // array is one discovered database.
        xmlNodeName = "$.relationalDatabases[*]";
        responseType= "application/x-amz-json-1.1";
        // The state check expects Available; DBState passes through changeFirstLetterToUpperCase,
        // so the expected value is written with an upper-case first letter.
        stateMetricValues = new String[]{"DBState", "Available"};

        // Each entry maps a metric name to a pair: a JSONPath into the GetRelationalDatabase
        // response, and the name of a converter for the value, or an empty string.
        configurationMetrics.put("DBState", new String[]{"$.relationalDatabase.state", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("CreatedTime", new String[]{"$.relationalDatabase.createdAt", "convertJsTimestampToDate"});
        configurationMetrics.put("DBEngine", new String[]{"$.relationalDatabase.engine", ""});
        configurationMetrics.put("EngineVersion", new String[]{"$.relationalDatabase.engineVersion", ""});
        configurationMetrics.put("MasterUserName", new String[]{"$.relationalDatabase.masterUsername", ""});
        configurationMetrics.put("MasterDBName", new String[]{"$.relationalDatabase.masterDatabaseName", ""});
        configurationMetrics.put("CPUCount", new String[]{"$.relationalDatabase.hardware.cpuCount", ""});
        configurationMetrics.put("DiskSizeInGB", new String[]{"$.relationalDatabase.hardware.diskSizeInGb", ""});
        configurationMetrics.put("RAMSizeInGB", new String[]{"$.relationalDatabase.hardware.ramSizeInGb", ""});
        configurationMetrics.put("AvailabilityZone", new String[]{"$.relationalDatabase.location.availabilityZone", ""});
        configurationMetrics.put("EndPointAddress", new String[]{"$.relationalDatabase.masterEndpoint.address", ""});
        configurationMetrics.put("EndPointPort", new String[]{"$.relationalDatabase.masterEndpoint.port", ""});
        configurationMetrics.put("PreferredBackupWindow", new String[]{"$.relationalDatabase.preferredBackupWindow", ""});
        configurationMetrics.put("LatestRestorableTime", new String[]{"$.relationalDatabase.latestRestorableTime", "convertJsTimestampToDate"});
        configurationMetrics.put("PreferredMaintenanceWindow", new String[]{"$.relationalDatabase.preferredMaintenanceWindow", ""});
        configurationMetrics.put("BackupRetentionEnabled", new String[]{"$.relationalDatabase.backupRetentionEnabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("IsDBPublicAccess", new String[]{"$.relationalDatabase.publiclyAccessible", "setYesNoForBoolean"});
        configurationMetrics.put("ParameterApplyStatus", new String[]{"$.relationalDatabase.parameterApplyStatus", ""});
        configurationMetrics.put("SecondaryAZ", new String[]{"$.relationalDatabase.secondaryAvailabilityZone", ""});
        configurationMetrics.put("DBBluePrintId", new String[]{"$.relationalDatabase.relationalDatabaseBlueprintId", ""});
        configurationMetrics.put("DBBundleId", new String[]{"$.relationalDatabase.relationalDatabaseBundleId", ""});

        // Each header maps to a field of a list item and how to read it: JSON_PATH entries read
        // arn or name from the item, while the REGION entry is typed REGION instead of being read
        // from the item.
        monitorCONFHeaders.put("Resource Name", new Object[]{"arn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonLightsailDatabaseARN", new Object[]{"arn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonLightsailDatabaseName", new Object[]{"name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        //pagination attribute
        paginationDetails.put("pageToken", "$.nextPageToken");

        // database history tabular data
        tabularMetrics.put("DatabaseHistory", getDatabaseHistoryTabularData());

    }

    /**
     * Builds the DatabaseHistory table as a POST with target GetOperationsForResource, whose rows
     * come from operations[*] and are keyed by OperationId. The response's nextPageToken goes back
     * into the payload as pageToken for the next page, and at most 1000 rows are kept.
     */
    private AmazonTabularAPIConstants getDatabaseHistoryTabularData(){
        // LinkedHashMap keeps insertion order, so keySet yields the table headers in the column
        // order written here.
        Map<String, String[]> historyValues = new LinkedHashMap<>();
        historyValues.put("OperationId", new String[]{"$.id", ""});
        historyValues.put("Timestamp", new String[]{"$.createdAt", "convertJsTimestampToDate"});
        historyValues.put("OperationType", new String[]{"$.operationType", ""});
        historyValues.put("OperationStatus", new String[]{"$.status", ""});
        historyValues.put("StatusChangedTime", new String[]{"$.statusChangedAt", "convertJsTimestampToDate"});

        // TreeMap orders headers by key; in case-sensitive String order, Content-Type sorts before
        // x-amz-target.
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "Lightsail_20161128.GetOperationsForResource");

        // Only the monitor Properties are used; if AmazonLightsailDatabaseName is absent,
        // getProperty returns null and org.json's put leaves resourceName out of the payload.
        BiFunction<Map<String, String>, Properties, Object> payloadFunction = (configMetrics, monitorProps) -> {
          JSONObject payload = new JSONObject();
          payload.put("resourceName", monitorProps.getProperty("AmazonLightsailDatabaseName"));
          return payload;
        };

        AmazonTabularAPIConstants historyData = new AmazonTabularAPIConstants();
        historyData.setSource(AmazonCustomTypes.LIST_API);
        historyData.setListAPIURI("/");
        historyData.setListAPIServiceName("lightsail");
        historyData.setListAPIMethodName("POST");
        historyData.setSourceNodeName("$.operations[*]");
        historyData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        historyData.setHeadersForListAPI(headers);
        historyData.setPayloadBiFunction(payloadFunction);
        historyData.setListAPIResponseType("application/x-amz-json-1.1");
        historyData.setTableValuesConfig(historyValues);
        historyData.setTableHeaders(historyValues.keySet());
        historyData.setPrimaryColumn("OperationId");
        historyData.setAllowDuplicateMOs(true);
        historyData.setPaginationParamName("pageToken");
        historyData.setPaginationValueXPath("$.nextPageToken");
        historyData.setPaginationDetails("ReplaceInPayload");
        historyData.setMaxTableRecords(1000);

        return historyData;
    }

    /**
     * Posts an empty JSON object, so no filter is sent; only the x-amz-target differs from the get
     * request.
     */
    public APIRequests getAPIRequestObjectForListAPI() {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "Lightsail_20161128.GetRelationalDatabases");
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), headers, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(new JSONObject());

        return apiRequests;
    }

    /**
     * Only object[0] is used; an empty array throws ArrayIndexOutOfBoundsException and a null
     * array a NullPointerException before any request is built.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "Lightsail_20161128.GetRelationalDatabase");
        JSONObject payload = new JSONObject();
        payload.put("relationalDatabaseName", object[0]);
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), headers, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(payload);

        return apiRequests;
    }

    /**
     * Calling equals on the literal makes a null account type return false rather than throw.
     */
    @Override
    public boolean isServiceSupportedForAccountType(String awsAccountType) {
        return "AwsGlobal".equals(awsAccountType);
    }

    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }
}
