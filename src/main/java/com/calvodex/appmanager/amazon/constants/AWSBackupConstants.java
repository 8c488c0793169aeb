/*
 * Sets up monitoring of the AWS Backup service with one monitor per region. The constructor fills
 * the inherited AmazonAPIConstants fields: the backup-plans list endpoint, its JSON paths, config
 * headers and pagination. It then attaches two scalar metric APIs and four tabular metric
 * definitions, each built by a private helper. Every tabular helper builds the same three parts:
 * list-call query parameters, a column map from JSON field to an optional post-processing function
 * name, and a row cap read from global config. hasResourcesInRegion probes one region with a
 * one-result call, and checkIfBackupRegionIsEmpty checks a raw plans-list response as text.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class AWSBackupConstants extends AmazonAPIConstants {

    /**
     * Returns true for any account type, so this service is never excluded by account type.
     */
    @Override
    public boolean isServiceSupportedForAccountType(String awsAccountType) {
        return true;
    }

    /**
     * Each construction runs the four static tabular builders, so the global config values they
     * read through DBUtil are read again for every new instance. A non-numeric row-limit setting
     * makes Integer.parseInt throw out of this constructor.
     */
    public AWSBackupConstants() {
        this.serviceName = "backup";
        // With the global region off and region-based monitoring on, each region gets its own
        // monitor rather than one shared global monitor.
        this.useGlobalRegion = false;
        this.isRegionBasedMonitor = true;
        this.regionMonitorDisplayNamePrefix = FormatUtil.getString("am.aws.backup.aws.backup");
        this.getAPIURI = "/backup/plans";
        this.listAPIURI = "/backup/plans";
        // The argument name here matches the "@Argument-AWSBackupName" config header set below;
        // keep the two in step if either changes.
        this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSBackupName"};
        this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Selects every element of the BackupPlansList array in the list response, each parsed as
        // a JSON object per LIST_JSON_OBJECTS.
        this.xmlNodeName = "$.BackupPlansList[*]";
        this.responseType = "application/json";
        this.stateMetricValues = new String[]{"", ""};
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"", AmazonCustomTypes.XML_PATH});
        this.monitorCONFHeaders.put("@Argument-AWSBackupName", new Object[]{"", AmazonCustomTypes.XML_PATH});
        // Unlike the headers above, which have empty paths, the REGION argument is typed as REGION
        // rather than XML_PATH.
        this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
        // The continuation token for the next page of plans is read from the top-level NextToken
        // field of each response.
        this.paginationDetails.put("NextToken", "$.NextToken");
        this.additionalScalarAPIs.add(getAverageBackupMetricsAPI());
        this.additionalScalarAPIs.add(getAverageCopyMetricsAPI());
        // Keys are the table names; the values are the configurations built by the static helpers
        // further down.
        this.tabularMetrics.put("BackupJobDetails", getBackupJobDetails());
        this.tabularMetrics.put("RestoreJobDetails", getRestoreJobDetails());
        this.tabularMetrics.put("CopyJobDetails", getCopyJobDetails());
        this.tabularMetrics.put("BackupPlanDetails", getBackupPlanDetails());
    }

    /**
     * Builds a GET with no body (null fourth argument), the inherited queryParameters, and the
     * list URI passed both as the path and as the last argument.
     */
    public APIRequests getAPIRequestObjectForListAPI(){
        APIRequests myRequest = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        myRequest.setResponseType(getResponseType());
        return myRequest;
    }

    /**
     * getAPIParam is not used, and the get URI equals the list URI ("/backup/plans"), so this
     * request matches the one the list method builds.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] getAPIParam){
        APIRequests myRequest = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
        myRequest.setResponseType(getResponseType());
        return myRequest;
    }

    @Override
    public boolean hasResourcesInRegion(String region, String service, Properties resourceProp, Set<String> amazonServicesWithAccessDeniedCodes) {
        String resourceId = resourceProp.getProperty("resourceid");
        try {
            SortedMap<String, String> queryParams = new TreeMap<>();
            // One result is enough to answer "are there any plans", so the probe limits the
            // response size.
            queryParams.put("MaxResults", "1");
            APIRequests myRequest = new APIRequests(getServiceName(), "GET", "/backup/plans", null, queryParams, "/backup/plans");
            myRequest.setResponseType("application/json");
            Properties response = AWSUtil.getResponseForAPI(myRequest, region, resourceProp);
            if (response.containsKey("response")) {
                String responseJSON = response.getProperty("response");
                JSONObject jsonResponse = new JSONObject(responseJSON);
                JSONArray plans = jsonResponse.optJSONArray("BackupPlansList");
                // optJSONArray gives null when the key is missing or is not an array, so either
                // case counts as no plans rather than an error.
                return plans != null && !plans.isEmpty();
            } else if ("AccessDenied".equals(response.get("Code"))) {
                amazonServicesWithAccessDeniedCodes.add(service);
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AWSBackupConstants::hasResourcesInRegion()::ResourceID:" + resourceId + "::Exception while checking region " + region + " for AWS Backup plans. Message: " + e.getMessage());
        }
        // Reached on access denied, on any other error code, and after an exception.
        return false;
    }

    /**
     * Lists completed backup jobs, at most 1000 per call. Each metricsConfig value is {JSONPath of
     * the job array, aggregation function name}. Both metrics read the same $.BackupJobs array, so
     * one call feeds both.
     */
    private AmazonScalarAPIConstants getAverageBackupMetricsAPI(){
        Map<String, String[]> metricsConfig = new HashMap<>();
        metricsConfig.put("AverageBackupCompletionTime", new String[]{"$.BackupJobs", "getAverageJobCompletionTime"});
        metricsConfig.put("AverageBackupSize", new String[]{"$.BackupJobs", "getAverageBackupSize"});
        SortedMap<String, String> queryParams = new TreeMap<>();
        queryParams.put("ByState", "COMPLETED");
        queryParams.put("MaxResults","1000");
        AmazonScalarAPIConstants scalarAPIConstants = new AmazonScalarAPIConstants();
        scalarAPIConstants.setServiceName("backup");
        scalarAPIConstants.setApiURI("/backup-jobs");
        scalarAPIConstants.setHttpMethod("GET");
        scalarAPIConstants.setQueryParameters(queryParams);
        scalarAPIConstants.setMetricsConfig(metricsConfig);
        return scalarAPIConstants;
    }

    /**
     * Same pattern as the backup-job metrics, but for completed copy jobs at /copy-jobs, with only
     * a completion-time average.
     */
    private AmazonScalarAPIConstants getAverageCopyMetricsAPI(){
        Map<String, String[]> metricsConfig = new HashMap<>();
        metricsConfig.put("AverageCopyJobCompletionTime", new String[]{"$.CopyJobs", "getAverageJobCompletionTime"});
        SortedMap<String, String> queryParams = new TreeMap<>();
        queryParams.put("ByState", "COMPLETED");
        queryParams.put("MaxResults","1000");
        AmazonScalarAPIConstants scalarAPIConstants = new AmazonScalarAPIConstants();
        scalarAPIConstants.setServiceName("backup");
        scalarAPIConstants.setApiURI("/copy-jobs");
        scalarAPIConstants.setHttpMethod("GET");
        scalarAPIConstants.setQueryParameters(queryParams);
        scalarAPIConstants.setMetricsConfig(metricsConfig);
        return scalarAPIConstants;
    }

    /**
     * Each column maps to {field in each job object, function applied to it}, where an empty
     * function name means the raw value is used. The LinkedHashMap keeps insertion order, so the
     * headers built from its key set follow the column order below.
     */
    private static AmazonTabularAPIConstants getBackupJobDetails() {
        // The job state filter comes from global config and defaults to FAILED, so by default only
        // failed jobs appear in the table.
        String backupJobStatusFilter = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.backup.jobs.status.filter", "FAILED");
        int defaultMaxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.backup.max.total.records", "1000"));
        // Caps the configured total at 5000: a setting of 8000 becomes 5000, while 1000 stays
        // 1000.
        defaultMaxRecords = Math.min(defaultMaxRecords, 5000);
        Map<String, String[]> tableValues = new LinkedHashMap<>();
        tableValues.put("BackupJobId", new String[]{"BackupJobId", ""});
        tableValues.put("BackupJobPlan", new String[]{"BackupPlanId", ""});
        tableValues.put("BackupJobServiceType", new String[]{"ResourceType", ""});
        tableValues.put("BackupJobResourceId", new String[]{"ResourceArn", "getResourceNameFromArn"});
        tableValues.put("BackupJobVault", new String[]{"BackupVaultName", ""});
        tableValues.put("BackupJobSize", new String[]{"BackupSizeInBytes", ""});
        tableValues.put("BackupJobCreationTime", new String[]{"CreationDate", "convertJsTimestampToDate"});
        tableValues.put("BackupJobStartBy", new String[]{"StartBy", "convertJsTimestampToDate"});
        tableValues.put("BackupJobCompletionDate", new String[]{"CompletionDate", "convertJsTimestampToDate"});
        tableValues.put("BackupJobStatus", new String[]{"State", ""});
        tableValues.put("BackupJobStatusMessage", new String[]{"StatusMessage", "trimStringToColumnLimit"});
        Set<String> tableHeaders = new LinkedHashSet<>(tableValues.keySet());
        SortedMap<String, String> queryParamsForListAPI = new TreeMap<>();
        queryParamsForListAPI.put("ByState", backupJobStatusFilter);
        // A placeholder token rather than a literal timestamp, keeping the window relative to each
        // poll instead of fixed at construction.
        queryParamsForListAPI.put("ByCreatedAfter", "%SetLast24HoursStartTime%");
        // Per-request page size, distinct from the total row cap passed to setMaxTableRecords
        // below.
        queryParamsForListAPI.put("MaxResults", "1000");
        AmazonTabularAPIConstants amazonAPIConstants = new AmazonTabularAPIConstants();
        amazonAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        amazonAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        amazonAPIConstants.setSourceNodeName("$.BackupJobs[*]");
        amazonAPIConstants.setListAPIServiceName("backup");
        amazonAPIConstants.setListAPIMethodName("GET");
        amazonAPIConstants.setListAPIURI("/backup-jobs");
        amazonAPIConstants.setListAPIResponseType("application/json");
        amazonAPIConstants.setQueryParamsForListAPI(queryParamsForListAPI);
        amazonAPIConstants.setTableValuesConfig(tableValues);
        amazonAPIConstants.setTableHeaders(tableHeaders);
        // BackupJobId is the primary column, so each row is identified by its job id.
        amazonAPIConstants.setPrimaryColumn("BackupJobId");
        // Paging sends the NextToken parameter with the value read from the $.NextToken path of
        // the previous response.
        amazonAPIConstants.setPaginationParamName("NextToken");
        amazonAPIConstants.setPaginationValueXPath("$.NextToken");
        amazonAPIConstants.setMaxTableRecords(defaultMaxRecords);
        return amazonAPIConstants;
    }

    /**
     * Mirrors the backup-job table, but restore jobs are filtered with ByStatus and read the
     * Status field, whereas backup and copy jobs use ByState and State. Keep that pairing if the
     * query or columns change.
     */
    private static AmazonTabularAPIConstants getRestoreJobDetails() {
        // Reads its own restore-specific filter key, even though the local variable keeps the
        // backup-job name; the default is again FAILED.
        String backupJobStatusFilter = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.backup.restore.jobs.status.filter", "FAILED");
        int defaultMaxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.backup.max.total.records", "1000"));
        defaultMaxRecords = Math.min(defaultMaxRecords, 5000);
        Map<String, String[]> tableValues = new LinkedHashMap<>();
        tableValues.put("RestoreJobId", new String[]{"RestoreJobId", ""});
        tableValues.put("RestoreJobServiceType", new String[]{"ResourceType", ""});
        // Restore jobs report the resource they created, so the resource column comes from
        // CreatedResourceArn rather than ResourceArn.
        tableValues.put("RestoreJobResourceId", new String[]{"CreatedResourceArn", "getResourceNameFromArn"});
        tableValues.put("RestoreJobRecoveryPointId", new String[]{"RecoveryPointArn", "getResourceNameFromArn"});
        tableValues.put("RestoreJobSize", new String[]{"BackupSizeInBytes", ""});
        tableValues.put("RestoreJobCreationTime", new String[]{"CreationDate", "convertJsTimestampToDate"});
        tableValues.put("RestoreJobCompletionDate", new String[]{"CompletionDate", "convertJsTimestampToDate"});
        tableValues.put("RestoreJobStatus", new String[]{"Status", ""});
        tableValues.put("RestoreJobStatusMessage", new String[]{"StatusMessage", "trimStringToColumnLimit"});
        Set<String> tableHeaders = new LinkedHashSet<>(tableValues.keySet());
        SortedMap<String, String> queryParamsForListAPI = new TreeMap<>();
        queryParamsForListAPI.put("ByStatus", backupJobStatusFilter);
        queryParamsForListAPI.put("ByCreatedAfter", "%SetLast24HoursStartTime%");
        queryParamsForListAPI.put("MaxResults", "1000");
        AmazonTabularAPIConstants amazonAPIConstants = new AmazonTabularAPIConstants();
        amazonAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        amazonAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        amazonAPIConstants.setSourceNodeName("$.RestoreJobs[*]");
        amazonAPIConstants.setListAPIServiceName("backup");
        amazonAPIConstants.setListAPIMethodName("GET");
        amazonAPIConstants.setListAPIURI("/restore-jobs");
        amazonAPIConstants.setListAPIResponseType("application/json");
        amazonAPIConstants.setQueryParamsForListAPI(queryParamsForListAPI);
        amazonAPIConstants.setTableValuesConfig(tableValues);
        amazonAPIConstants.setTableHeaders(tableHeaders);
        amazonAPIConstants.setPrimaryColumn("RestoreJobId");
        amazonAPIConstants.setPaginationParamName("NextToken");
        amazonAPIConstants.setPaginationValueXPath("$.NextToken");
        amazonAPIConstants.setMaxTableRecords(defaultMaxRecords);
        return amazonAPIConstants;
    }

    /**
     * Copy jobs use ByState and State like backup jobs. Both vault columns and the resource column
     * are reduced from ARNs by the same getResourceNameFromArn function.
     */
    private static AmazonTabularAPIConstants getCopyJobDetails() {
        String backupJobStatusFilter = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.copy.jobs.status.filter", "FAILED");
        int defaultMaxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.backup.max.total.records", "1000"));
        defaultMaxRecords = Math.min(defaultMaxRecords, 5000);
        Map<String, String[]> tableValues = new LinkedHashMap<>();
        tableValues.put("CopyJobId", new String[]{"CopyJobId", ""});
        tableValues.put("CopyJobSourceVault", new String[]{"SourceBackupVaultArn", "getResourceNameFromArn"});
        tableValues.put("CopyJobDestinationVault", new String[]{"DestinationBackupVaultArn", "getResourceNameFromArn"});
        tableValues.put("CopyJobResourceId", new String[]{"ResourceArn", "getResourceNameFromArn"});
        tableValues.put("CopyJobSize", new String[]{"BackupSizeInBytes", ""});
        tableValues.put("CopyJobCreationTime", new String[]{"CreationDate", "convertJsTimestampToDate"});
        tableValues.put("CopyJobCompletionDate", new String[]{"CompletionDate", "convertJsTimestampToDate"});
        tableValues.put("CopyJobStatus", new String[]{"State", ""});
        tableValues.put("CopyJobStatusMessage", new String[]{"StatusMessage", "trimStringToColumnLimit"});
        Set<String> tableHeaders = new LinkedHashSet<>(tableValues.keySet());
        SortedMap<String, String> queryParamsForListAPI = new TreeMap<>();
        queryParamsForListAPI.put("ByState", backupJobStatusFilter);
        queryParamsForListAPI.put("ByCreatedAfter", "%SetLast24HoursStartTime%");
        queryParamsForListAPI.put("MaxResults", "1000");
        AmazonTabularAPIConstants amazonAPIConstants = new AmazonTabularAPIConstants();
        amazonAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        amazonAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        amazonAPIConstants.setSourceNodeName("$.CopyJobs[*]");
        amazonAPIConstants.setListAPIServiceName("backup");
        amazonAPIConstants.setListAPIMethodName("GET");
        amazonAPIConstants.setListAPIURI("/copy-jobs");
        amazonAPIConstants.setListAPIResponseType("application/json");
        amazonAPIConstants.setQueryParamsForListAPI(queryParamsForListAPI);
        amazonAPIConstants.setTableValuesConfig(tableValues);
        amazonAPIConstants.setTableHeaders(tableHeaders);
        amazonAPIConstants.setPrimaryColumn("CopyJobId");
        amazonAPIConstants.setPaginationParamName("NextToken");
        amazonAPIConstants.setPaginationValueXPath("$.NextToken");
        amazonAPIConstants.setMaxTableRecords(defaultMaxRecords);
        return amazonAPIConstants;
    }

    /**
     * Lists every backup plan, with no state or creation-time filter. It uses the same endpoint
     * and node path as the monitor's own list API, so the table rows correspond to the listed
     * plans.
     */
    private static AmazonTabularAPIConstants getBackupPlanDetails() {
        int defaultMaxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.amazon.backup.max.total.records", "1000"));
        defaultMaxRecords = Math.min(defaultMaxRecords, 5000);
        Map<String, String[]> tableValues = new LinkedHashMap<>();
        tableValues.put("BackupPlanId", new String[]{"BackupPlanId", ""});
        tableValues.put("BackupPlanName", new String[]{"BackupPlanName", ""});
        tableValues.put("BackupPlanVersionId", new String[]{"VersionId", ""});
        tableValues.put("BackupPlanCreatedDate", new String[]{"CreationDate", "convertJsTimestampToDate"});
        tableValues.put("BackupPlanLastExecutedTime", new String[]{"LastExecutionDate", "convertJsTimestampToDate"});
        Set<String> tableHeaders = new LinkedHashSet<>(tableValues.keySet());
        SortedMap<String, String> queryParamsForListAPI = new TreeMap<>();
        queryParamsForListAPI.put("MaxResults", "1000");
        AmazonTabularAPIConstants amazonAPIConstants = new AmazonTabularAPIConstants();
        amazonAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        amazonAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        amazonAPIConstants.setSourceNodeName("$.BackupPlansList[*]");
        amazonAPIConstants.setListAPIServiceName("backup");
        amazonAPIConstants.setListAPIMethodName("GET");
        amazonAPIConstants.setListAPIURI("/backup/plans");
        amazonAPIConstants.setListAPIResponseType("application/json");
        amazonAPIConstants.setQueryParamsForListAPI(queryParamsForListAPI);
        amazonAPIConstants.setTableValuesConfig(tableValues);
        amazonAPIConstants.setTableHeaders(tableHeaders);
        amazonAPIConstants.setPrimaryColumn("BackupPlanId");
        amazonAPIConstants.setPaginationParamName("NextToken");
        amazonAPIConstants.setPaginationValueXPath("$.NextToken");
        amazonAPIConstants.setMaxTableRecords(defaultMaxRecords);
        return amazonAPIConstants;
    }

    @Override
    public String getDefaultRegion(Properties props){
        // No default region is supplied for any properties passed in.
        return null;
    }

    // True when the backup plans list response holds an empty plan list
    public static boolean checkIfBackupRegionIsEmpty(String listAPIURI, String response){
        // Missing input is reported as not empty.
        if(listAPIURI == null || response == null){
            return false;
        }
        // Only the plans-list URI is recognised; every other URI falls through to false.
        switch (listAPIURI){
            case "/backup/plans":
                // Matches only two exact spellings, the spaced form and the fully compact form; a
                // response formatted as "BackupPlansList": [] matches neither and returns false.
                return response.contains("\"BackupPlansList\" : [ ]") || response.contains("\"BackupPlansList\":[]");
            default:
        }
        return false;
    }
}
