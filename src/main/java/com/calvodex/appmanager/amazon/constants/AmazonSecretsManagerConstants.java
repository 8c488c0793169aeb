/*
 * Describes how to discover and poll individual Secrets Manager secrets through the JSON protocol.
 * The constructor fills inherited settings: the secrets in a list call are taken from
 * $.SecretList[*], each becomes a monitor keyed by its ARN, and fields of the per-secret describe
 * call are mapped to metrics. Both request builders send a POST to "/" and pick the service
 * operation through the x-amz-target header from getMonitorHeaders, with the body carrying any
 * arguments.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AmazonSecretsManagerConstants extends AmazonAPIConstants{
    
    public AmazonSecretsManagerConstants(){
        serviceName="secretsmanager";
        useGlobalRegion = false;
        getAPIURI = "/";
        listAPIURI = "/";

        // The describe request reads its secret identifier from the first argument, so this single
        // ARN entry is what getAPIRequestObjectForGetAPI receives at index 0.
        getAPIParams = new Object[]{AmazonCustomTypes.ARN};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.SecretList[*]";

        responseType = "application/x-amz-json-1.1";
        stateMetricValues = new String[]{};

        // Each entry maps a metric to {JSON path in the describe response, name of a conversion},
        // with an empty string where no conversion is named; one path may feed two metrics, as
        // $.CreatedDate gives both CreatedDate as a date and SecretsAge as a day count.
        configurationMetrics.put("PrimaryRegion",new String[]{"$.PrimaryRegion","" });
        configurationMetrics.put("Description",new String[]{"$.Description", "trimStringToColumnLimit"});
        configurationMetrics.put("DeletedDate",new String[]{"$.DeletedDate","convertJsTimestampToDate"});
        configurationMetrics.put("IsRotationEnabled",new String[]{"$.RotationEnabled","setEnabledDisabledForBoolean"});
        configurationMetrics.put("RotationInterval",new String[]{"$.RotationRules.AutomaticallyAfterDays", ""});
        configurationMetrics.put("CreatedDate",new String[]{"$.CreatedDate","convertJsTimestampToDate"});
        configurationMetrics.put("LastRotatedDate",new String[]{"$.LastRotatedDate", "convertJsTimestampToDate"});
        configurationMetrics.put("LastAccessedDate",new String[]{"$.LastAccessedDate", "convertJsTimestampToDate"});
        configurationMetrics.put("ScheduleExpression", new String[]{"$.RotationRules.ScheduleExpression", ""});
        configurationMetrics.put("Duration", new String[]{"$.RotationRules.Duration", "getSecretsManagerDuration"});
        configurationMetrics.put("KmsKeyId", new String[]{"$.KmsKeyId",""});
        configurationMetrics.put("LastChangedDate",new String[]{"$.LastChangedDate","convertJsTimestampToDate"});
        configurationMetrics.put("NextRotationDate",new String[]{"$.NextRotationDate","convertJsTimestampToDate"});
        configurationMetrics.put("RotationLambdaARN", new String[]{"$.RotationLambdaARN","getResourceNameFromArn"});
        configurationMetrics.put("SecretsAge",new String[]{"$.CreatedDate","calculateDaysFromJsTimestamp"});
        configurationMetrics.put("DaysUntilDeletion",new String[]{"$.DeletedDate","calculateDaysFromJsTimestamp"});
        configurationMetrics.put("DaysSinceLastRotation",new String[]{"$.LastRotatedDate","calculateDaysFromJsTimestamp"});
        configurationMetrics.put("DaysSinceLastChange",new String[]{"$.LastChangedDate","calculateDaysFromJsTimestamp"});
        configurationMetrics.put("DaysUntilNextRotation",new String[]{"$.NextRotationDate","calculateDaysFromJsTimestamp"});


        // The ARN fills both the resource name and the monitor argument, so the ARN is the
        // identity later passed back into the describe request.
        monitorCONFHeaders.put("Resource Name", new Object[]{"ARN", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonSecretsManagerARN", new Object[]{"ARN", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION",AmazonCustomTypes.REGION});

        // Paging reads the $.NextMarker value of the list response under the NextMarker key.
        paginationDetails.put("NextMarker", "$.NextMarker");
    }

    public APIRequests getAPIRequestObjectForListAPI(){
        APIRequests apiRequestObject = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListSecrets"), queryParameters, getListApiUri());
        apiRequestObject.setResponseType(getResponseType());
        // ListSecrets is sent with an empty JSON body, so no filters or page size are set for this
        // list.
        apiRequestObject.setPayload(new JSONObject());
        return apiRequestObject;
    }

    public  APIRequests getAPIRequestObjectForGetAPI(Object[] object){
        APIRequests apiRequestObject = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeSecret"), queryParameters, getGetApiUri());
        apiRequestObject.setResponseType(getResponseType());
        JSONObject payload = new JSONObject();
        // object must hold at least one element or this throws ArrayIndexOutOfBoundsException; its
        // first value becomes SecretId for DescribeSecret.
        payload.put("SecretId",object[0]);
        apiRequestObject.setPayload(payload);
        return apiRequestObject;
    }

    /**
     * A new sorted map is built per call, so callers can add to it without affecting other
     * requests; the target becomes, for example, "secretsmanager.DescribeSecret".
     */
    private static SortedMap<String, String> getMonitorHeaders(String methodName) {
        SortedMap<String, String> headers = new TreeMap<String, String>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "secretsmanager." + methodName);
        return headers;
    }


    /**
     * Every account type is accepted.
     */
    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    /**
     * Returns null, so no fixed region is named for this service.
     */
    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }
}
