/*
 * Sets up AWS Batch job queue monitoring for the shared Amazon API framework. The constructor
 * fills inherited fields: the service name, one describe-job-queues endpoint used for both
 * discovery and per-queue fetches, JSONPath rules for configuration metrics and discovery headers,
 * a nextToken pagination path, and two tables built from the queue's compute and service
 * environment order arrays. The request builders all send POST requests with JSON bodies. The
 * extra builders share one parameter layout: index 0 holds the queue or the environment list,
 * index 1 holds filters or a job status, and index 2 holds a pagination token. Table row limits
 * come from global configuration, and values outside 1 to 1000 fall back to 100.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AWSBatchQueueConstants extends AmazonAPIConstants {

    /**
     * Data collection component name that dccDisabledPredicate checks before the connected
     * environment tables are collected.
     */
    private static final String CONNECTED_ENVIRONMENTS_DCC = "ConnectedEnvironments";
    /**
     * Global configuration keys for the row limits of the compute and service environment tables;
     * getMaxTableRecords reads them.
     */
    private static final String GC_COMPUTE_MAX_RECORDS = "am.aws.batch.queue.compute.maxrecords";
    private static final String GC_SERVICE_MAX_RECORDS = "am.aws.batch.queue.service.maxrecords";
    /**
     * Serves as maxResults in list and list-jobs payloads and as the fallback row limit when
     * configuration is missing or out of range.
     */
    private static final int AWS_BATCH_PAGE_SIZE = 100;

    public AWSBatchQueueConstants()
    {
        this.serviceName = "batch";
        this.useGlobalRegion = false;
        // Discovery and the per-queue fetch call the same endpoint; the get request narrows the
        // result by sending a one-element jobQueues array in its body.
        this.getAPIURI = "/v1/describejobqueues";
        this.listAPIURI = "/v1/describejobqueues";
        // getAPIRequestObjectForGetAPI reads only index 0 of the resolved parameter array, which
        // fills the single jobQueues entry.
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSBatchQueueARN"};
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Each element of the jobQueues array in a discovery response becomes one candidate
        // resource; monitorCONFHeaders then maps that element's fields.
        this.xmlNodeName = "$.jobQueues[*]";
        this.responseType="application/json";

        this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AWSBatchQueueUtil";
        this.stateMetricValues = new String[]{"",""};
        // The metric paths read jobQueues[0] because the get request names exactly one queue, so
        // the response array is expected to hold that queue alone.
        this.configurationMetrics.put("Priority", new String[]{"$.jobQueues[0].priority" , ""});
        this.configurationMetrics.put("JobQueueType" , new String[]{"$.jobQueues[0].jobQueueType" , ""});
        this.configurationMetrics.put("SchedulingPolicyARN", new String[]{"$.jobQueues[0].schedulingPolicyArn" , ""});
        this.configurationMetrics.put("QueueState" , new String[]{"$.jobQueues[0].state" , ""});
        this.configurationMetrics.put("QueueStatus" , new String[]{"$.jobQueues[0].status" , ""});
        this.configurationMetrics.put("QueueStatusReason" , new String[]{"$.jobQueues[0].statusReason" , "trimStringToColumnLimit"});
        // These two counts read the array length at JSONPath level, so a queue with three compute
        // environments yields 3.
        this.configurationMetrics.put("NumberOfComputeEnvironments" , new String[]{"$.jobQueues[0].computeEnvironmentOrder.length()" , ""});
        this.configurationMetrics.put("NumberOfServiceEnvironments" , new String[]{"$.jobQueues[0].serviceEnvironmentOrder.length()" , ""});
        this.configurationMetrics.put("__JobQueueName", new String[]{"$.jobQueues[0].jobQueueName" , ""});


        // The headers are evaluated against each discovered jobQueues element, so jobQueueArn
        // supplies both the resource name and the AWSBatchQueueARN argument used later by the get
        // request.
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"jobQueueArn", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"jobQueueName", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-AWSBatchQueueARN", new Object[]{"jobQueueArn", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-JobQueueName", new Object[]{"jobQueueName", AmazonCustomTypes.JSON_PATH});
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // A page's $.nextToken is fed into the next discovery request; an absent token means the
        // last page.
        this.paginationDetails.put("nextToken", "$.nextToken");


        this.tabularMetrics.put("ConnectedComputeEnvironments", getConnectedComputeEnvironmentsTable());
        this.tabularMetrics.put("ConnectedServiceEnvironments", getConnectedServiceEnvironmentsTable());

    }	
	
    @Override
    public boolean isServiceSupportedForAccountType(String regionType) {
        // Every region type is accepted, so no account or region type is filtered out.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties monitorProperties) {
        // A null value leaves the region to come from the monitor's own REGION argument rather
        // than a service default.
        return null;
    }	

    public APIRequests getAPIRequestObjectForListAPI() {
        JSONObject payload = new JSONObject();
        payload.put("maxResults", AWS_BATCH_PAGE_SIZE);
        // Unlike the environment and job builders below, this builder passes the inherited
        // queryParameters.
        APIRequests apiRequest = new APIRequests(this.getServiceName(), "POST", this.getListApiUri(), getJsonHeaders(), this.queryParameters, this.getListApiUri());
        apiRequest.setResponseType(this.getResponseType());
        apiRequest.setPayload(payload);
        return apiRequest;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] getAPIParamsArray) {
        JSONObject payload = new JSONObject();
        // getObjectAsString turns a null or missing index 0 into "", so the body then carries a
        // single empty-string queue name instead of failing here.
        payload.put("jobQueues", new JSONArray().put(getObjectAsString(getAPIParamsArray, 0)));
        APIRequests apiRequest = new APIRequests(this.getServiceName(), "POST", this.getGetApiUri(), getJsonHeaders(), this.queryParameters, this.getGetApiUri());
        apiRequest.setResponseType(this.getResponseType());
        apiRequest.setPayload(payload);
        return apiRequest;
    }

    private AmazonTabularAPIConstants getConnectedComputeEnvironmentsTable(){
        // The row limit is computed once, in the constructor, and is stored on the table
        // definition.
        int maxRecords = getMaxTableRecords(GC_COMPUTE_MAX_RECORDS, AWS_BATCH_PAGE_SIZE, 1, 1000);
        Map<String,String[]> metricsConfig=new LinkedHashMap<>();

        // Each row comes from one computeEnvironmentOrder element; this config fills only the ARN
        // and order columns, and the other headers are not populated by it.
        metricsConfig.put("ComputeEnvironmentARN",new String[]{"$.computeEnvironment",""});
        metricsConfig.put("CEOrder",new String[]{"$.order",""});

        AmazonTabularAPIConstants amazonTabularAPIConst=new AmazonTabularAPIConstants();
        amazonTabularAPIConst.setTableName("ConnectedComputeEnvironments");
        // Rows come from the per-queue get response rather than the discovery list, which is why
        // the source path below starts at jobQueues[0].
        amazonTabularAPIConst.setSource(AmazonCustomTypes.GET_API);            // Default table source is LIST_API
        amazonTabularAPIConst.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);            // List of JSON objects - To Fetch Details
        amazonTabularAPIConst.setSourceNodeName("$.jobQueues[0].computeEnvironmentOrder[*]");
        amazonTabularAPIConst.setTableValuesConfig(metricsConfig);
        amazonTabularAPIConst.setTableHeaders(getComputeEnvironmentHeaders());
        // The ARN identifies each row, so two order entries naming the same environment share one
        // key.
        amazonTabularAPIConst.setPrimaryColumn("ComputeEnvironmentARN");
        amazonTabularAPIConst.setMaxTableRecords(maxRecords);
        // The predicate is evaluated per monitor, so one instance can disable these tables while
        // others keep collecting them.
        amazonTabularAPIConst.setSkipTabularAPIData(dccDisabledPredicate());
        return amazonTabularAPIConst;
    }

    private AmazonTabularAPIConstants getConnectedServiceEnvironmentsTable(){
        int maxRecords = getMaxTableRecords(GC_SERVICE_MAX_RECORDS, AWS_BATCH_PAGE_SIZE, 1, 1000);
        Map<String,String[]> metricsConfig=new LinkedHashMap<>();

        // Rows mirror the compute table but read serviceEnvironmentOrder elements.
        metricsConfig.put("ServiceEnvironmentARN",new String[]{"$.serviceEnvironment",""});
        metricsConfig.put("SEOrder",new String[]{"$.order",""});

        AmazonTabularAPIConstants amazonTabularAPIConst=new AmazonTabularAPIConstants();
        amazonTabularAPIConst.setTableName("ConnectedServiceEnvironments");
        amazonTabularAPIConst.setSource(AmazonCustomTypes.GET_API);            // Default table source is LIST_API
        amazonTabularAPIConst.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);            // List of JSON objects - To Fetch Details
        amazonTabularAPIConst.setSourceNodeName("$.jobQueues[0].serviceEnvironmentOrder[*]");
        amazonTabularAPIConst.setTableValuesConfig(metricsConfig);
        amazonTabularAPIConst.setTableHeaders(getServiceEnvironmentHeaders());
        amazonTabularAPIConst.setPrimaryColumn("ServiceEnvironmentARN");
        amazonTabularAPIConst.setMaxTableRecords(maxRecords);
        amazonTabularAPIConst.setSkipTabularAPIData(dccDisabledPredicate());
        return amazonTabularAPIConst;
    }

    /**
     * A LinkedHashSet keeps the insertion order below, which fixes the column order of the table.
     */
    public static LinkedHashSet<String> getComputeEnvironmentHeaders(){
        LinkedHashSet<String> headers = new LinkedHashSet<>();

        headers.add("ComputeEnvironmentARN");
        headers.add("CEOrder");
        headers.add("CEEnvironmentName");
        headers.add("CEType");
        headers.add("CEProvisioningModel");
        headers.add("CEInstanceTypes");
        headers.add("CEMinvCPUs");
        headers.add("CEDesiredvCPUs");
        headers.add("CEMaxvCPUs");
        headers.add("CEOrchestrationType");
        headers.add("CEBatchImageStatus");
        headers.add("CEState");
        headers.add("CEStatus");
        headers.add("CEStatusReason");

        return headers;
    }

    public static LinkedHashSet<String> getServiceEnvironmentHeaders(){
        LinkedHashSet<String> headers = new LinkedHashSet<>();

        headers.add("ServiceEnvironmentARN");
        headers.add("SEOrder");
        headers.add("SEEnvironmentName");
        headers.add("SEType");
        headers.add("SEEnvironmentState");
        headers.add("SEEnvironmentStatus");

        return headers;
    }

    // Skips the connected environment tables when their data collection component is disabled
    private static Predicate<Object[]> dccDisabledPredicate() {
        // The predicate returns true, meaning skip, only when index 0 is a Properties object and
        // the ConnectedEnvironments component exists for that resource and is disabled. Null,
        // empty or differently typed input and any exception return false, so the tables are
        // collected by default.
        return objects -> {
            try {
                if (objects == null || objects.length < 1 || !(objects[0] instanceof Properties)) {
                    return false;
                }
                Properties monitorProps = (Properties) objects[0];
                int resourceId = AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false);
                return AWSUtil.isDcComponent(monitorProps, CONNECTED_ENVIRONMENTS_DCC, resourceId)
                        && !AWSUtil.isDcComponentEnabled(monitorProps, CONNECTED_ENVIRONMENTS_DCC, resourceId);
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AWSBatchQueueConstants::dccDisabledPredicate::Error - "+e.getMessage());
                return false;
            }
        };
    }

    public APIRequests getComputeEnvironmentsRequest(Object[] getAPIParamsArray) {
        JSONObject payload = new JSONObject();
        // The environment list is index 0 when it is a JSONArray and an empty array otherwise, cut
        // to the configured limit. For example, 150 ARNs with the default limit of 100 send only
        // the first 100 in their original order.
        payload.put("computeEnvironments", limitArray(getAPIParamsArray != null && getAPIParamsArray.length > 0 && getAPIParamsArray[0] instanceof JSONArray ? (JSONArray) getAPIParamsArray[0] : new JSONArray(), getMaxTableRecords(GC_COMPUTE_MAX_RECORDS, AWS_BATCH_PAGE_SIZE, 1, 1000)));
        // The pagination token is taken from index 2, so a caller continuing a page must keep
        // indexes 0 and 1 filled or leave them null.
        addNextToken(payload, getAPIParamsArray);
        // No query parameters are sent; the whole request is carried by the JSON body.
        APIRequests apiRequest = new APIRequests(this.getServiceName(), "POST", "/v1/describecomputeenvironments", getJsonHeaders(), null, "/v1/describecomputeenvironments");
        apiRequest.setResponseType(this.getResponseType());
        apiRequest.setPayload(payload);
        return apiRequest;
    }

    public APIRequests getServiceEnvironmentsRequest(Object[] getAPIParamsArray) {
        JSONObject payload = new JSONObject();
        // Same truncation as the compute request, but capped by the service environment limit key.
        payload.put("serviceEnvironments", limitArray(getAPIParamsArray != null && getAPIParamsArray.length > 0 && getAPIParamsArray[0] instanceof JSONArray ? (JSONArray) getAPIParamsArray[0] : new JSONArray(), getMaxTableRecords(GC_SERVICE_MAX_RECORDS, AWS_BATCH_PAGE_SIZE, 1, 1000)));
        addNextToken(payload, getAPIParamsArray);
        APIRequests apiRequest = new APIRequests(this.getServiceName(), "POST", "/v1/describeserviceenvironments", getJsonHeaders(), null, "/v1/describeserviceenvironments");
        apiRequest.setResponseType(this.getResponseType());
        apiRequest.setPayload(payload);
        return apiRequest;
    }	

    /**
     * The value is read as a string, with the default written back as the cached fallback. "250"
     * gives 250, while "5000" or "0" falls back to the default. A value that cannot be parsed,
     * such as "abc", throws inside the try; maxRecords still holds the default from its
     * initialisation, so that value is returned.
     */
    private static Integer getMaxTableRecords(String gcName, int defaultAttributeValue, int lowerbound, int upperbound){
        Integer maxRecords=defaultAttributeValue;
        try{
            maxRecords=Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcName, String.valueOf(defaultAttributeValue)));
            maxRecords=maxRecords>=lowerbound && maxRecords<=upperbound ? maxRecords : defaultAttributeValue; // values outside the given bounds fall back to the default
        }catch(Exception e){
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AWSBatchQueueConstants::getMaxTableRecords()::Invalid max records value in global config for key " + gcName + ". Using default value: " + defaultAttributeValue);
        }
        return maxRecords;
    }


    /**
     * Both list-jobs variants share one builder and differ only in endpoint.
     */
    public APIRequests getListJobsRequest(Object[] getAPIParamsArray) {
        return buildListJobsRequest("/v1/listjobs", getAPIParamsArray);
    }

    public APIRequests getListServiceJobsRequest(Object[] getAPIParamsArray) {
        return buildListJobsRequest("/v1/listservicejobs", getAPIParamsArray);
    }

    private APIRequests buildListJobsRequest(String uri, Object[] getAPIParamsArray) {
        JSONObject payload = new JSONObject();
        payload.put("jobQueue", getObjectAsString(getAPIParamsArray, 0));
        // Index 1 may hold either a JSONArray of filters or a status value. Filters take
        // precedence and suppress jobStatus entirely, and a blank or missing status adds neither
        // key.
        Object filtersOrJobStatus = getAPIParamsArray != null && getAPIParamsArray.length > 1 ? getAPIParamsArray[1] : null;
        if (filtersOrJobStatus instanceof JSONArray) {
            payload.put("filters", filtersOrJobStatus);
        } else {
            String jobStatus = getObjectAsString(getAPIParamsArray, 1);
            if (StringUtils.isNotBlank(jobStatus)) {
                payload.put("jobStatus", jobStatus);
            }
        }
        // The page size is always 100 for job listings, independent of the table row limits.
        payload.put("maxResults", AWS_BATCH_PAGE_SIZE);
        addNextToken(payload, getAPIParamsArray);
        APIRequests apiRequest = new APIRequests(this.getServiceName(), "POST", uri, getJsonHeaders(), null, uri);
        apiRequest.setResponseType(this.getResponseType());
        apiRequest.setPayload(payload);
        return apiRequest;
    }

    private static void addNextToken(JSONObject payload, Object[] getAPIParamsArray) {
        // A blank or missing token is left out, so the first request of a sequence carries no
        // nextToken key.
        String nextToken = getObjectAsString(getAPIParamsArray, 2);
        if (StringUtils.isNotBlank(nextToken)) {
            payload.put("nextToken", nextToken);
        }
    }

    private static String getObjectAsString(Object[] values, int index) {
        // A null array, an index past the end or a null element all give ""; any other element is
        // converted with String.valueOf, so non-string values are accepted.
        return values != null && values.length > index && values[index] != null ? String.valueOf(values[index]) : "";
    }

    private static JSONArray limitArray(JSONArray source, int maxResults) {
        JSONArray limitedArray = new JSONArray();
        if (source == null) {
            return limitedArray;
        }
        // At most maxResults elements are copied, in order; a maxResults of zero or less yields an
        // empty array.
        for (int i = 0; i < source.length() && i < maxResults; i++) {
            try {
                limitedArray.put(source.opt(i));
            } catch (Exception e) {
                // A failing element is logged and skipped, so the result can be shorter than the
                // limit while later elements are still copied.
                AMLog.logCloudMonitorDebug("AWSBatchQueueConstants::limitArray()::Skipped element " + i + " - " + e.getMessage());
            }
        }
        return limitedArray;
    }

    private static SortedMap<String, String> getJsonHeaders() {
        // All requests in this class use a single Content-Type header, kept in a sorted map.
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }
    /**
     * Only payloads carrying a jobQueues key, which is the per-queue get request, can yield true,
     * and only when the non-blank response holds an empty jobQueues array, meaning the named queue
     * no longer came back. Discovery payloads, blank responses and unparsable JSON all return
     * false.
     */
    public static boolean checkIfJobQueueIsDeleted(Object payload, String response) {
        try {
            if (!(payload instanceof JSONObject) || !((JSONObject) payload).has("jobQueues") || !StringUtils.isNotBlank(response)) {
                return false;
            }
            JSONObject jsonResponse = new JSONObject(response);
            return jsonResponse.has("jobQueues") && jsonResponse.getJSONArray("jobQueues").isEmpty();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AWSBatchQueueConstants::checkIfJobQueueIsDeleted::Error - " + e.getMessage());
            return false;
        }
    }
}
