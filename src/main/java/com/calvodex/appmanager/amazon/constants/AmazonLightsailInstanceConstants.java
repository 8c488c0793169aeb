/*
 * Describes how to discover and read Lightsail virtual server instances. The constructor fills the
 * inherited fields with the service name, JSON paths and converter names. Discovery posts
 * GetInstances with an empty JSON body and splits the response at instances, and each item's arn
 * and name fill the monitor columns and arguments. Per-instance data comes from GetInstance, keyed
 * by the first argument value. InstanceHistory needs its own paginated GetOperationsForResource
 * call. AttachedDisks and FirewallRules are instead read from the GetInstance response itself,
 * since their source is GET_API and their paths start at $.instance.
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

public class AmazonLightsailInstanceConstants extends AmazonAPIConstants {
    public AmazonLightsailInstanceConstants() {
        serviceName = "lightsail";
        useGlobalRegion = false;
        getAPIURI = "/";
        listAPIURI = "/";
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonLightsailInstanceName"};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.instances[*]";
        responseType = "application/x-amz-json-1.1";
        // The state check expects Running; InstanceState passes through
        // changeFirstLetterToUpperCase, so the expected value starts with an upper-case letter.
        stateMetricValues = new String[]{"InstanceState", "Running"};

        // Each entry pairs a JSONPath into the GetInstance response with a converter name or an
        // empty string.
        configurationMetrics.put("InstanceState", new String[]{"$.instance.state.name", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("CreatedTime", new String[]{"$.instance.createdAt", "convertJsTimestampToDate"});
        configurationMetrics.put("vCPUs", new String[]{"$.instance.hardware.cpuCount", ""});
        configurationMetrics.put("RAMSizeGB", new String[]{"$.instance.hardware.ramSizeInGb", ""});
        // The disks array is reduced to its length by getArrayLength: a response listing two disks
        // gives 2. The same array supplies the AttachedDisks rows.
        configurationMetrics.put("AttachedDiskCount", new String[]{"$.instance.hardware.disks", "getArrayLength"});
        configurationMetrics.put("AvailabilityZone", new String[]{"$.instance.location.availabilityZone", ""});
        configurationMetrics.put("UserName", new String[]{"$.instance.username", ""});
        configurationMetrics.put("SSHKeyName", new String[]{"$.instance.sshKeyName", ""});
        configurationMetrics.put("BlueprintId", new String[]{"$.instance.blueprintId", ""});
        configurationMetrics.put("BlueprintName", new String[]{"$.instance.blueprintName", ""});
        configurationMetrics.put("PrivateIPAddress", new String[]{"$.instance.privateIpAddress", ""});
        configurationMetrics.put("PublicIPAddress", new String[]{"$.instance.publicIpAddress", ""});
        configurationMetrics.put("StaticIP", new String[]{"$.instance.isStaticIp", "setYesNoForBoolean"});

        // JSON_PATH headers read arn or name from each list item; the REGION entry is typed REGION
        // rather than read from the item.
        monitorCONFHeaders.put("Resource Name", new Object[]{"arn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonLightsailInstanceARN", new Object[]{"arn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonLightsailInstanceName", new Object[]{"name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        //pagination attribute
        paginationDetails.put("pageToken", "$.nextPageToken");

        // tabular data
        tabularMetrics.put("InstanceHistory", getInstanceHistoryTabularData());
        // These two tables set no URI, headers or payload, because their rows are read from the
        // GetInstance response.
        tabularMetrics.put("AttachedDisks", getAttachedDisksTabularData());
        tabularMetrics.put("FirewallRules", getFirewallRulesTabularData());
    }

    /**
     * Posts an empty JSON object, so no filter is sent; only the x-amz-target differs from the get
     * request.
     */
    public APIRequests getAPIRequestObjectForListAPI() {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "Lightsail_20161128.GetInstances");

        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), headers, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }

    /**
     * Only object[0] is used, as instanceName; an empty array throws
     * ArrayIndexOutOfBoundsException before any request is built.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "Lightsail_20161128.GetInstance");
        JSONObject payload = new JSONObject();
        payload.put("instanceName", object[0]);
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

    /**
     * Builds the InstanceHistory table as a separate POST with target GetOperationsForResource.
     * Its rows come from operations[*] and are keyed by OperationId, with at most 1000 kept.
     */
    private AmazonTabularAPIConstants getInstanceHistoryTabularData(){
        // LinkedHashMap keeps insertion order, so keySet yields the headers in the column order
        // written here.
        Map<String, String[]> historyValues = new LinkedHashMap<>();
        historyValues.put("OperationId", new String[]{"$.id", ""});
        historyValues.put("Timestamp", new String[]{"$.createdAt", "convertJsTimestampToDate"});
        historyValues.put("OperationType", new String[]{"$.operationType", ""});
        historyValues.put("OperationStatus", new String[]{"$.status", ""});
        historyValues.put("StatusChangedTime", new String[]{"$.statusChangedAt", "convertJsTimestampToDate"});

        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "Lightsail_20161128.GetOperationsForResource");

        // If AmazonLightsailInstanceName is missing from the monitor properties, getProperty
        // returns null and org.json's put leaves resourceName out of the payload.
        BiFunction<Map<String, String>, Properties, Object> payloadFunction = (configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("resourceName", monitorProps.getProperty("AmazonLightsailInstanceName"));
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
        // Each response's nextPageToken is written into the JSON payload as pageToken for the next
        // request.
        historyData.setPaginationDetails("ReplaceInPayload");
        historyData.setMaxTableRecords(1000);

        return historyData;
    }

    /**
     * Builds the AttachedDisks table from the disks array of the GetInstance response, with one
     * row per disk and at most 50 rows.
     */
    private static AmazonTabularAPIConstants getAttachedDisksTabularData(){
        Map<String, String[]> diskValues = new LinkedHashMap<>();
        // DiskName is the primary column, so whatever setSystemDiskNameForNull yields for this
        // field becomes the row key.
        diskValues.put("DiskName", new String[]{"$.name", "setSystemDiskNameForNull"});
        diskValues.put("IsSystemDisk", new String[]{"$.isSystemDisk", "setYesNoForBoolean"});
        diskValues.put("DiskSizeInGb", new String[]{"$.sizeInGb", ""});
        diskValues.put("DiskPath", new String[]{"$.path", ""});
        diskValues.put("DiskIOPS", new String[]{"$.iops", ""});
        diskValues.put("DiskState", new String[]{"$.state", ""});
        diskValues.put("DiskAttachmentState", new String[]{"$.attachmentState", ""});
        diskValues.put("DiskSupportCode", new String[]{"$.supportCode", ""});

        AmazonTabularAPIConstants disksData = new AmazonTabularAPIConstants();
        disksData.setSource(AmazonCustomTypes.GET_API);
        disksData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        disksData.setSourceNodeName("$.instance.hardware.disks[*]");
        disksData.setTableValuesConfig(diskValues);
        disksData.setTableHeaders(diskValues.keySet());
        disksData.setPrimaryColumn("DiskName");
        // Duplicates are disallowed, so rows that share a DiskName value do not all appear as
        // separate entries.
        disksData.setAllowDuplicateMOs(false);
        disksData.setMaxTableRecords(50);
        return disksData;
    }

    /**
     * Builds the FirewallRules table from the networking ports array of the GetInstance response,
     * with one row per port rule and at most 50 rows.
     */
    private static AmazonTabularAPIConstants getFirewallRulesTabularData(){
        Map<String, String[]> fwValues = new LinkedHashMap<>();
        fwValues.put("FWProtocol", new String[]{"$.protocol", ""});
        fwValues.put("FWAccessDirection", new String[]{"$.accessDirection", ""});
        fwValues.put("FWAccessFrom", new String[]{"$.accessFrom", ""});
        fwValues.put("FWAccessType", new String[]{"$.accessType", ""});
        fwValues.put("FWToPort", new String[]{"$.toPort", ""});
        fwValues.put("FWFromPort", new String[]{"$.fromPort", ""});
        // The cidrs list is joined into one string by listToCommaSeparatedString, so a rule with
        // several ranges still fills a single cell.
        fwValues.put("FWRestrictedTo", new String[]{"$.cidrs", "listToCommaSeparatedString"});

        AmazonTabularAPIConstants fwData = new AmazonTabularAPIConstants();
        fwData.setSource(AmazonCustomTypes.GET_API);
        fwData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        fwData.setSourceNodeName("$.instance.networking.ports[*]");
        fwData.setTableValuesConfig(fwValues);
        fwData.setTableHeaders(fwValues.keySet());
        // Protocol repeats across rules, for example two tcp rules for different ports, which is
        // why duplicates are allowed on this primary column.
        fwData.setPrimaryColumn("FWProtocol");
        fwData.setAllowDuplicateMOs(true);
        fwData.setMaxTableRecords(50);
        return fwData;
    }
}
