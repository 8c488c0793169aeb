/*
 * Describes how AWS Glue jobs are found and monitored. The constructor fills the inherited tables:
 * JSON paths for configuration metrics, configuration headers, pagination and two tabular metrics.
 * The two request builders produce POST requests to "/" whose x-amz-target header selects GetJobs
 * for listing or GetJob for one job. Each $.Jobs[*] entry of the list response becomes a monitor
 * named by its Name field, and the GetJob response fills the $.Job metrics. The job-run and
 * trigger tables build their payloads from the "__JobName" configuration metric, so that metric
 * must be in the map given to their lambdas; otherwise the job name sent is an empty string.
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
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AWSGlueJobConstants extends AmazonAPIConstants
{
    public AWSGlueJobConstants()
    {
        serviceName = "glue";
        useGlobalRegion = false;

        getAPIURI = "/";
        listAPIURI = "/";

        // The value later passed as object[0] to getAPIRequestObjectForGetAPI becomes the JobName
        // in the GetJob payload.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"AWSGlueJobName"};   //jobName
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.Jobs[*]";
        stateMetricValues = new String[]{"",""};
        responseType = "application/x-amz-json-1.1";

        monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AWSGlueJobUtil";

        //Configuration Metrics

        configurationMetrics.put("CreationTime",  new String[]{"$.Job.CreatedOn","convertJsTimestampToDate"});
        // Each entry pairs a JSON path into the GetJob response with the name of a conversion
        // applied to the extracted value; an empty name keeps the raw value.
        configurationMetrics.put("LastUpdationTime",  new String[]{"$.Job.LastModifiedOn","convertJsTimestampToDate"});
        configurationMetrics.put("Description", new String[]{"$.Job.Description","trimStringToColumnLimit"});
        configurationMetrics.put("JobType",  new String[]{"$.Job.Command.Name",""});
        configurationMetrics.put("JobMode",  new String[]{"$.Job.JobMode",""});
        configurationMetrics.put("MaintenanceWindow",  new String[]{"$.Job.MaintenanceWindow",""});
        configurationMetrics.put("WorkerType",  new String[]{"$.Job.WorkerType",""});
        configurationMetrics.put("ExecutionClass",  new String[]{"$.Job.ExecutionClass",""});
        configurationMetrics.put("ScriptLocation",  new String[]{"$.Job.Command.ScriptLocation",""});
        configurationMetrics.put("GlueVersion",  new String[]{"$.Job.GlueVersion",""});
        configurationMetrics.put("NumberOfWorkers",  new String[]{"$.Job.NumberOfWorkers",""});
        configurationMetrics.put("MaxCapacity",  new String[]{"$.Job.MaxCapacity",""});
        configurationMetrics.put("MaxRetries",  new String[]{"$.Job.MaxRetries",""});
        configurationMetrics.put("ConcurrentRuns",  new String[]{"$.Job.ExecutionProperty.MaxConcurrentRuns",""});
        // Holds the job name for both tabular payload lambdas, which read it with
        // getOrDefault("__JobName", ""); renaming this key means changing both lambdas.
        configurationMetrics.put("__JobName", new String[]{"$.Job.Name", ""});

        //Monitor configuration headers

        monitorCONFHeaders.put("Resource Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        // Resource name, display name and the primary argument all come from the list entry's Name
        // field, so one job name identifies, labels and parameterises the monitor.
        monitorCONFHeaders.put("Display Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AWSGlueJobName", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // The list call is paged by reading $.NextToken from each response and sending it back as
        // NextToken.
        paginationDetails.put("NextToken","$.NextToken");

        // Both table configs are built once, when this constants object is constructed.
        tabularMetrics.put("JobRuns", getJobRunsTable());
        tabularMetrics.put("Triggers", getTriggersTable());


    }

    /**
     * The empty JSON body asks GetJobs for all jobs with no filter; later pages come from the
     * NextToken pagination set in the constructor.
     */
    public APIRequests getAPIRequestObjectForListAPI()
    {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "AWSGlue.GetJobs");
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), headers, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }

    /**
     * object must have at least one element, or reading object[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] object)
    {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "AWSGlue.GetJob");
        JSONObject payload = new JSONObject();
        payload.put("JobName",object[0]);
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), headers, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    private AmazonTabularAPIConstants getJobRunsTable()
    {
        // The cap comes from global config and is kept only if it lies within 200..5000 inclusive.
        // For example, 300 is used, while 150 or 6000 falls back to 1000.
        int MAX_RECORDS_FOR_JOB_RUNS_TABLE = getMaxTableRecords("am.aws.glue.job.runs.table.max.records", 1000, 200, 5000);

        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();

        tableValuesConfig.put("JobRunId", new String[]{"$.Id",""});
        tableValuesConfig.put("JobRunStartTime", new String[]{"$.StartedOn","convertJsTimestampToDate"});
        tableValuesConfig.put("JobRunEndTime", new String[]{"$.CompletedOn","convertJsTimestampToDate"});
        tableValuesConfig.put("JobRunExecutionTime", new String[]{"$.ExecutionTime", ""});
        tableValuesConfig.put("JobRunAttempt", new String[]{"$.Attempt", ""});
        tableValuesConfig.put("JobRunLogGroupName", new String[]{"$.LogGroupName", ""});
        tableValuesConfig.put("JobRunErrorMessage", new String[]{"$.ErrorMessage", "trimStringToColumnLimit"});
        tableValuesConfig.put("JobRunState", new String[]{"$.JobRunState", ""});

        // The copy keeps the insertion order of the LinkedHashMap, so the columns appear in the
        // order the entries were added.
        Set<String> headerKeySet = new LinkedHashSet<>(tableValuesConfig.keySet());
        SortedMap<String, String> apiHeaders = new TreeMap<>();
        apiHeaders.put("Content-Type", "application/x-amz-json-1.1");
        apiHeaders.put("x-amz-target", "AWSGlue.GetJobRuns");

        AmazonTabularAPIConstants jobRuns = new AmazonTabularAPIConstants();
        jobRuns.setTableName("JobRuns");
        jobRuns.setSource(AmazonCustomTypes.LIST_API);
        jobRuns.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        jobRuns.setSourceNodeName("$.JobRuns[*]");
        jobRuns.setListAPIServiceName("glue");
        jobRuns.setListAPIURI("/");
        jobRuns.setListAPIMethodName("POST");
        jobRuns.setListAPIResponseType("application/json");
        jobRuns.setHeadersForListAPI(apiHeaders);
        jobRuns.setTableValuesConfig(tableValuesConfig);
        jobRuns.setTableHeaders(headerKeySet);
        jobRuns.setPrimaryColumn("JobRunId");
        jobRuns.setMaxTableRecords(MAX_RECORDS_FOR_JOB_RUNS_TABLE);
        jobRuns.setPaginationParamName("NextToken");
        jobRuns.setPaginationValueXPath("$.NextToken");
        jobRuns.setPaginationDetails("ReplaceInPayload");
        // Each page asks GetJobRuns for up to 200 runs of the job named by "__JobName". At that
        // page size, the default cap of 1000 rows matches five full pages.
        jobRuns.setPayloadBiFunction((configMetrics, props) -> {
            JSONObject payload = new JSONObject();
            payload.put("JobName", configMetrics.getOrDefault("__JobName", ""));
            payload.put("MaxResults", 200);
            return payload;
        });
        jobRuns.setPaginationDetails("ReplaceInPayload");
        // Returns true, which skips the table, only when the "JobRuns" component is disabled for
        // the monitor's resourceid. The input must be a two-element array with Properties at index
        // 1. Any other shape, or any exception, returns false, so the table is still fetched.
        jobRuns.setSkipTabularAPIData(objects -> {
            try {
                if (objects != null && objects.length == 2) {
                    Properties monitorProps = (Properties) objects[1];
                    return !AWSUtil.isDcComponentEnabled(monitorProps, "JobRuns", AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"),false));
                }
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AWSGlueJobConstants::skipTabularAPIData::Error" + e.getMessage());
            }
            return false;
        });
        return jobRuns;
    }

    /**
     * Lists triggers that depend on this job, filtered by DependentJobName. Unlike job runs, the
     * cap here is a fixed 1000 rows rather than a config value.
     */
    private AmazonTabularAPIConstants getTriggersTable()
    {
        Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();

        tableValuesConfig.put("TriggerName", new String[]{"$.Name",""});
        tableValuesConfig.put("TriggerType", new String[]{"$.Type",""});
        tableValuesConfig.put("TriggerDescription", new String[]{"$.Description","trimStringToColumnLimit"});
        tableValuesConfig.put("TriggerWorkflowName", new String[]{"$.WorkflowName",""});
        tableValuesConfig.put("TriggerState", new String[]{"$.State", ""});

        Set<String> headerKeySet = new LinkedHashSet<>(tableValuesConfig.keySet());
        SortedMap<String, String> apiHeaders = new TreeMap<>();
        apiHeaders.put("Content-Type", "application/x-amz-json-1.1");
        apiHeaders.put("x-amz-target", "AWSGlue.GetTriggers");

        AmazonTabularAPIConstants triggers = new AmazonTabularAPIConstants();
        triggers.setTableName("Triggers");
        triggers.setSource(AmazonCustomTypes.LIST_API);
        triggers.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        triggers.setSourceNodeName("$.Triggers[*]");
        triggers.setListAPIServiceName("glue");
        triggers.setListAPIURI("/");
        triggers.setListAPIMethodName("POST");
        triggers.setListAPIResponseType("application/json");
        triggers.setHeadersForListAPI(apiHeaders);
        triggers.setTableValuesConfig(tableValuesConfig);
        triggers.setTableHeaders(headerKeySet);
        triggers.setPrimaryColumn("TriggerName");
        triggers.setMaxTableRecords(1000);
        triggers.setPaginationParamName("NextToken");
        triggers.setPaginationValueXPath("$.NextToken");
        triggers.setPaginationDetails("ReplaceInPayload");
        triggers.setPayloadBiFunction((configMetrics, props) -> {
            JSONObject payload = new JSONObject();
            payload.put("DependentJobName", configMetrics.getOrDefault("__JobName", ""));
            payload.put("MaxResults", 200);
            return payload;
        });
        return triggers;
    }

    /**
     * Reads gcKey through DBUtil, passing the default as a string. A non-numeric value throws
     * inside the try and keeps defaultLimit. An out-of-range value is replaced by the default, not
     * clamped to a bound. For example, with bounds 200..5000, 5000 is kept but 5001 returns 1000.
     */
    private static Integer getMaxTableRecords(String gcKey, int defaultLimit,int lowerbound , int upperbound){
        Integer maxRecords = defaultLimit;
        try{
            maxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcKey, String.valueOf(defaultLimit)));
            maxRecords = (maxRecords >= lowerbound && maxRecords <= upperbound) ? maxRecords : defaultLimit;
        }catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AmazonBedrockConstants::getMaxTableRecords()::Invalid max records value in global config for key " + gcKey + ". Using default value: " + defaultLimit);
        }
        return maxRecords;
    }

    /**
     * Glue is reported as supported for every account type.
     */
    @Override
    public boolean isServiceSupportedForAccountType(String accountType)
    {
        return true;
    }

    /**
     * Returning null gives no default region here, unlike services that use a global region.
     */
    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }
}
