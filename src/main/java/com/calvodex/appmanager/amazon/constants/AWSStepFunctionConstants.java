/*
 * Sets up monitoring of AWS Step Functions state machines over the JSON protocol. Every call is a
 * POST to "/", and the x-amz-target header chooses the operation. The list call pages through
 * ListStateMachines by nextToken, and each array element becomes a monitor keyed by its ARN.
 * DescribeStateMachine then fills the configuration metrics by JSONPath. A tabular metric lists
 * failed executions through ListExecutions, with a payload built from the monitor's stored ARN,
 * and the table is skipped when the machine's Type is EXPRESS.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONObject;

public class AWSStepFunctionConstants extends AmazonAPIConstants {
    public AWSStepFunctionConstants() {
        this.serviceName = "states";
        useGlobalRegion = false;
        this.getAPIURI = "/";
        this.listAPIURI = "/";
        this.responseType = "application/json";
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSStepFunctionARN"};
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;

        // The list response is split into one JSON object for each element of the stateMachines
        // array.
        this.xmlNodeName = "$.stateMachines[*]";
        // A machine counts as in its expected state when the Status configuration metric, read
        // from $.status with no conversion, equals "ACTIVE".
        this.stateMetricValues=new String[]{"Status","ACTIVE"};
        this.configurationMetrics.put("Label", new String[]{"$.label", ""});
        configurationMetrics.put("XrayTracing", new String[]{"$.tracingConfiguration.enabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("KmsKeyId", new String[]{"$.encryptionConfiguration.kmsKeyId", ""});
        configurationMetrics.put("RevisionId", new String[]{"$.revisionId", ""});
        configurationMetrics.put("Type", new String[]{"$.type", ""});
        configurationMetrics.put("Status", new String[]{"$.status", ""});
        configurationMetrics.put("CreationTime", new String[]{"$.creationDate", "convertJsTimestampToDate"});
        configurationMetrics.put("RoleArn", new String[]{"$.roleArn", ""});

        this.monitorCONFHeaders.put("Resource Name", new Object[]{"stateMachineArn", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"name", AmazonCustomTypes.JSON_PATH});
        // The ARN is kept as the AWSStepFunctionARN argument, which is the property the
        // failed-execution payload function reads back.
        this.monitorCONFHeaders.put("@Argument-AWSStepFunctionARN", new Object[]{"stateMachineArn", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        this.tabularMetrics.put("FailedExecutionDetails",getExecutionDetails());

        // Paging reads the next token from $.nextToken. ReplaceInPayload is set because this API
        // takes its parameters in the JSON body, not the URL.
        this.paginationDetails.put("nextToken","$.nextToken");
        this.paginationDetails.put("ReplaceInPayload","true");
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        String servicename = getServiceName();
        String uri = getListApiUri();
        String method = "POST";
        APIRequests invokeReq = new APIRequests(servicename, method, uri,getMonitorHeaders("ListStateMachines"),this.queryParameters, uri);
        invokeReq.setResponseType(this.getResponseType());
        // The list call needs no parameters, so the body is an empty JSON object.
        invokeReq.setPayload(new JSONObject());
        return invokeReq;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] paramValues) {
        String servicename = getServiceName();
        String uri = getGetApiUri();
        String method = "POST";
        APIRequests invokeReq = new APIRequests(servicename, method, uri, getMonitorHeaders("DescribeStateMachine"), this.queryParameters, uri);
        invokeReq.setResponseType(this.getResponseType());
        JSONObject jsonObject = new JSONObject();
        String statemachinearn = paramValues[0].toString();
        // DescribeStateMachine receives the ARN from the first get parameter, which matches the
        // primary argument declared in getAPIParams.
        jsonObject.put("stateMachineArn", statemachinearn);
        invokeReq.setPayload(jsonObject);
        return invokeReq;
    }

    /**
     * Content-Type and x-amz-target together select the operation. For example, "ListExecutions"
     * gives the target "AWSStepFunctions.ListExecutions". A TreeMap keeps the header names sorted.
     */
    private static SortedMap<String, String> getMonitorHeaders(String monitorType) {
        SortedMap<String, String> requestHeaders = new TreeMap<>();
        requestHeaders.put("Content-Type", "application/x-amz-json-1.0");
        String targetElement="AWSStepFunctions."+monitorType;
        requestHeaders.put("x-amz-target", targetElement);
        return requestHeaders;
    }

    private static AmazonTabularAPIConstants getExecutionDetails() {
        Map<String, String[]> executionHeaderValues = new LinkedHashMap<>();
        executionHeaderValues.put("ExecutionName", new String[]{"name", ""});
        executionHeaderValues.put("ExecutionStartDate", new String[]{"startDate", "convertJsTimestampToDate"});
        executionHeaderValues.put("ExecutionStopDate", new String[]{"stopDate", "convertJsTimestampToDate"});
        // Duration has an empty source path, so getStepFunctionExecutionDuration produces its
        // whole value.
        executionHeaderValues.put("Duration", new String[]{"", "getStepFunctionExecutionDuration"});
        executionHeaderValues.put("RedriveCount", new String[]{"redriveCount", ""});

        SortedMap<String, String> requestHeaders = getMonitorHeaders("ListExecutions");

        // The payload is built at request time from the monitor's properties, so each monitor asks
        // for its own state machine's executions. Only FAILED executions are requested, up to 1000
        // per call.
        BiFunction<Map<String, String>, Properties, Object> payloadBifunction = (mc, props) -> {
            JSONObject payloadObj = new JSONObject();
            payloadObj.put("stateMachineArn", props.get("AWSStepFunctionARN"));
            payloadObj.put("maxResults", 1000);
            payloadObj.put("statusFilter", "FAILED");
            return payloadObj;
        };
        AmazonTabularAPIConstants executionData = new AmazonTabularAPIConstants();
        executionData.setSource(AmazonCustomTypes.LIST_API);
        executionData.setListAPIURI("/");
        executionData.setListAPIServiceName("states");
        executionData.setListAPIMethodName("POST");
        executionData.setSourceNodeName("$.executions[*]");
        executionData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        executionData.setHeadersForListAPI(requestHeaders);
        executionData.setPayloadBiFunction(payloadBifunction);
        executionData.setTableValuesConfig(executionHeaderValues);
        executionData.setTableHeaders(executionHeaderValues.keySet());
        executionData.setPrimaryColumn("ExecutionName");

        // The skip check expects a two-element array whose second element is the configuration
        // metrics map. Any other shape returns false, and so does an exception such as a failed
        // cast, so in both cases the table is still fetched.
        executionData.setSkipTabularAPIData(objects -> {
            try {
                if (objects == null || objects.length != 2) {
                    return false;
                }
                Map<String, String> configMetrics = (Map<String, String>) objects[1];
                // Skip for EXPRESS State Machine Type.
                return "EXPRESS".equals(configMetrics.get("Type"));
            }catch (Exception e){
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("AWSStepFunctionConstants::skipTabularAPIData::Error"+ e.getMessage());
                return false;
            }
        });
        return executionData;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String type) {
        // Every account type is accepted for this service.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties monitorProps) {
        return null;
    }

}
