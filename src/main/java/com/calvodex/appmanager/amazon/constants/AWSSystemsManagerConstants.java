/*
 * Sets up AWS Systems Manager as a region-based monitor, which is why the resource name, display
 * name and argument headers have empty paths. Every call is a POST to "/" using JSON 1.1, and
 * x-amz-target names the operation. DescribeInstanceInformation feeds the managed-instance count,
 * an extra scalar call counts executing commands, and a paged ListCommands table lists commands
 * filtered by status. hasResourcesInRegion probes a region with the same describe call, and
 * checkIfSSMRegionIsEmpty recognises an empty describe response from its raw text.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AWSSystemsManagerConstants extends AmazonAPIConstants {
    public AWSSystemsManagerConstants() {
        this.serviceName = "ssm";
        useGlobalRegion = false;
        this.getAPIURI = "/";
        this.listAPIURI = "/";
        this.isRegionBasedMonitor=true;
        // The display-name prefix is a localized string, looked up through FormatUtil when the
        // object is constructed.
        this.regionMonitorDisplayNamePrefix = FormatUtil.getString("am.aws.ssm.fullname");
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSSystemsManagerName"};
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        this.xmlNodeName = "$.InstanceInformationList[*]";
        this.responseType = "application/x-amz-json-1.1";

        // Both state values are empty, so no state metric or expected value is defined for this
        // service.
        this.stateMetricValues = new String[]{"", ""};
        // ManagedInstanceCount is the length of the InstanceInformationList array; for example, a
        // response listing three instances gives 3.
        this.configurationMetrics.put("ManagedInstanceCount", new String[]{"$.InstanceInformationList","getArrayLength"});

        this.monitorCONFHeaders.put("Resource Name", new Object[]{"", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-AWSSystemsManagerName", new Object[]{"", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // Paging reads the token from $.NextToken. No ReplaceInPayload entry is added to these
        // details.
        this.paginationDetails.put("NextToken", "$.NextToken");
        this.additionalScalarAPIs.add(getActiveCommandCountAPI());
        this.tabularMetrics.put("CommandHistory", getFailedCommandDetails());
    }

    /**
     * Builds a second scalar call whose response yields ActiveCommandCount: ListCommands filtered
     * to the Executing stage, counting the Commands array. With MaxResults 50, a single response
     * holds at most 50 commands.
     */
    private AmazonScalarAPIConstants getActiveCommandCountAPI() {
        Map<String, String[]> metricsConfig = new HashMap<>();
        metricsConfig.put("ActiveCommandCount", new String[]{"$.Commands", "getArrayLength"});

        SortedMap<String,String > requestHeaders = new TreeMap<>();
        requestHeaders.put("Content-Type", "application/x-amz-json-1.1");
        String targetElement="AmazonSSM.ListCommands";
        requestHeaders.put("x-amz-target", targetElement);

        AmazonScalarAPIConstants constantsObj = new AmazonScalarAPIConstants();
        constantsObj.setServiceName("ssm");
        constantsObj.setApiURI("/");
        constantsObj.setHttpMethod("POST");
        constantsObj.setApiHeaders(requestHeaders);
        JSONObject requestBody=new JSONObject();
        JSONObject filterObj=new JSONObject();
        filterObj.put("key","ExecutionStage");
        filterObj.put("value","Executing");
        requestBody.put("Filters",new JSONArray().put(filterObj));
        requestBody.put("MaxResults",50);
        // The body is stored as a fixed string built once here. Unlike the tabular payload, it
        // does not vary from monitor to monitor.
        constantsObj.setPayload(requestBody.toString());
        constantsObj.setMetricsConfig(metricsConfig);
        return constantsObj;
    }


    /**
     * Builds the command table from ListCommands, one row per command keyed by CommandId, with
     * CommandStatus taken from StatusDetails.
     */
    private static AmazonTabularAPIConstants getFailedCommandDetails() {
        Map<String, String[]> commandValues = new LinkedHashMap<>();
        commandValues.put("CommandId", new String[]{"CommandId", ""});
        commandValues.put("CommandStatus", new String[]{"StatusDetails", ""});
        commandValues.put("RequestedDateTime", new String[]{"RequestedDateTime", "convertJsTimestampToDate"});
        commandValues.put("DocumentName", new String[]{"DocumentName", ""});
        commandValues.put("Comment", new String[]{"Comment", "trimStringToColumnLimit"});
        commandValues.put("TargetCount", new String[]{"TargetCount", ""});
        commandValues.put("ErrorCount", new String[]{"ErrorCount", ""});
        commandValues.put("DeliveryTimedOutCount", new String[]{"DeliveryTimedOutCount", ""});
        commandValues.put("CompletedCount", new String[]{"CompletedCount", ""});

        Set<String> headers=new LinkedHashSet<>(commandValues.keySet());
        SortedMap<String, String> requestHeaders = getMonitorHeaders("ListCommands");

        AmazonTabularAPIConstants commands = new AmazonTabularAPIConstants();
        commands.setSource(AmazonCustomTypes.LIST_API);
        commands.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        commands.setSourceNodeName("$.Commands[*]");
        commands.setTableValuesConfig(commandValues);
        commands.setTableHeaders(headers);
        commands.setPrimaryColumn("CommandId");

        commands.setListAPIServiceName("ssm");
        commands.setListAPIMethodName("POST");
        commands.setListAPIURI("/");
        commands.setHeadersForListAPI(requestHeaders);

        // Both settings are read once, when this method runs during construction, and the payload
        // function captures them. A non-numeric record limit makes Integer.parseInt throw here.
        String commandStatuses=DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.ssm.command.statuses","Failed");
        int maxTotalRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.ssm.command.max.total.records","1000"));
        // The record limit is capped at 5000: a configured 8000 becomes 5000, while the default
        // 1000 stays 1000.
        maxTotalRecords=Math.min(maxTotalRecords, 5000);
        BiFunction<Map<String, String>, Properties, Object> payloadBifunction = (mc, props) -> {
            JSONObject payloadObj = new JSONObject();
            JSONArray filtersArray=new JSONArray();
            // A blank status setting, or "ALL" in any case, sends an empty Filters array, so
            // commands of every status are listed. Any other value, "Failed" by default, becomes a
            // single Status filter.
            if(StringUtils.isNotBlank(commandStatuses) && !commandStatuses.equalsIgnoreCase("ALL")){
                JSONObject filterObj=new JSONObject();
                filterObj.put("key","Status");
                filterObj.put("value",commandStatuses);
                filtersArray.put(filterObj);
            }
            payloadObj.put("Filters",filtersArray);
            // MaxResults limits each page to 50 commands. Paging uses NextToken and the
            // ReplaceInPayload setting configured just below.
            payloadObj.put("MaxResults",50);
            return payloadObj;
        };
        commands.setPayloadBiFunction(payloadBifunction);
        commands.setPaginationParamName("NextToken");
        commands.setPaginationValueXPath("$.NextToken");
        commands.setPaginationDetails("ReplaceInPayload");
        commands.setMaxTableRecords(maxTotalRecords);
        return commands;
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        String servicename = getServiceName();
        String uri = getListApiUri();
        String method = "POST";
        APIRequests invokeReq = new APIRequests(servicename, method, uri, getMonitorHeaders("DescribeInstanceInformation"), this.queryParameters, uri);
        invokeReq.setResponseType(this.getResponseType());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("MaxResults",50);
        invokeReq.setPayload(jsonObject);
        return invokeReq;
    }

    /**
     * paramValues is not used: the get call repeats the list call's DescribeInstanceInformation
     * request with the same 50-item page size.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] paramValues) {
        String servicename = getServiceName();
        String uri = getGetApiUri();
        String method = "POST";
        APIRequests invokeReq = new APIRequests(servicename, method, uri, getMonitorHeaders("DescribeInstanceInformation"), this.queryParameters, uri);
        invokeReq.setResponseType(this.getResponseType());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("MaxResults",50);
        invokeReq.setPayload(jsonObject);
        return invokeReq;
    }

    /**
     * For example, "ListCommands" gives the target "AmazonSSM.ListCommands". The content type
     * matches the JSON 1.1 response type set in the constructor.
     */
    private static SortedMap<String, String> getMonitorHeaders(String monitorType) {
        SortedMap<String, String> requestHeaders = new TreeMap<>();
        requestHeaders.put("Content-Type", "application/x-amz-json-1.1");
        String targetElement="AmazonSSM."+monitorType;
        requestHeaders.put("x-amz-target", targetElement);
        return requestHeaders;
    }

    @Override
    public boolean hasResourcesInRegion(String region, String serviceName, Properties monitorProps, Set<String> accessDeniedServices) {
        // resourceid is used only in the debug log message.
        String resourceId=monitorProps.getProperty("resourceid");
        try {
            SortedMap<String, String> requestHeaders = getMonitorHeaders("DescribeInstanceInformation");
            JSONObject payload = new JSONObject();
            payload.put("MaxResults", 50);
            APIRequests invokeReq = new APIRequests(getServiceName(), "POST", "/", requestHeaders, queryParameters, "/");
            invokeReq.setResponseType("application/x-amz-json-1.1");
            invokeReq.setPayload(payload);
            Properties apiResponse = AWSUtil.getResponseForAPI(invokeReq, region, monitorProps);
            // A region counts as having resources only when the response parses and
            // InstanceInformationList is present and non-empty. A missing or empty list returns
            // false.
            if (apiResponse.containsKey("response")) {
                String responseJSON = apiResponse.getProperty("response");
                JSONObject jsonObject=new JSONObject(responseJSON);
                JSONArray instanceInformationJsonArray = jsonObject.optJSONArray("InstanceInformationList");
                return instanceInformationJsonArray != null && !instanceInformationJsonArray.isEmpty();
            } else if ("AccessDenied".equals(apiResponse.get("Code"))) {
                accessDeniedServices.add(serviceName);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AWSSystemsManagerConstants::hasResourcesInRegion()::ResourceID:" + resourceId + "::Exception while checking region " + region + " for SSM resources. Message: " + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String type) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties monitorProps) {
        return null;
    }

    public static boolean checkIfSSMRegionIsEmpty(SortedMap<String, String> headers, String response) {
        // True when a DescribeInstanceInformation response lists no managed instances
        if (headers != null && response != null) {
            if ("AmazonSSM.DescribeInstanceInformation".equals(headers.get("x-amz-target"))) {
                // Only two exact spellings count as empty: the compact "[]" form and the spaced
                // form "\"InstanceInformationList\" : [ ]". Any other whitespace layout returns
                // false, as do other targets and a null headers map or response.
                return response.contains("\"InstanceInformationList\":[]") || response.contains("\"InstanceInformationList\" : [ ]");
            }
        }
        return false;
    }
}
