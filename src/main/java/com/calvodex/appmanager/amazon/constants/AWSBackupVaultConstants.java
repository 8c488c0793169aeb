/*
 * Configures how AWS Backup vaults are discovered and monitored through the "backup" service. The
 * constructor fills inherited settings: the vault list and single-vault URIs, the JSON paths used
 * to parse them, configuration metrics and pagination. It also adds two scalar APIs that average
 * completed backup and copy jobs, and three tables for backup jobs, recovery points and copy jobs,
 * whose row limits and state filters come from global config. The "#AWSBackupVaultName" and
 * "#AWSBackupVaultARN" query values share their names with the "@Argument-" headers recorded for
 * each vault. The static checkIfBackupVaultIsDeleted helper reads an error response for a
 * single-vault URI.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class AWSBackupVaultConstants extends AmazonAPIConstants{
    public AWSBackupVaultConstants() {
        serviceName = "backup";
        useGlobalRegion = false;

        // Ends with a slash because getAPIRequestObjectForGetAPI appends the encoded vault name
        // straight after it; the list URI has no trailing slash.
        getAPIURI = "/backup-vaults/";
        listAPIURI = "/backup-vaults";
        // getAPIRequestObjectForGetAPI reads params[0] as the vault name, so the primary argument
        // must come first here.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSBackupVaultName"};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Despite the field name this is a JSONPath, and each element of BackupVaultList is parsed
        // as one vault.
        xmlNodeName = "$.BackupVaultList[*]";
        responseType = "application/json";

        stateMetricValues = new String[]{"",""};

        // Each entry maps a metric to {JSON field, conversion name}; an empty name keeps the raw
        // value. For example, CreationDate goes through convertJsTimestampToDate and Locked
        // through setYesNoForBoolean.
        configurationMetrics.put("VaultName", new String[]{"BackupVaultName", ""});
        configurationMetrics.put("EncryptionKeyArn", new String[]{"EncryptionKeyArn", ""});
        configurationMetrics.put("CreationDate", new String[]{"CreationDate", "convertJsTimestampToDate"});
        configurationMetrics.put("NumberOfRecoveryPointsConfig", new String[]{"NumberOfRecoveryPoints", ""});
        configurationMetrics.put("VaultLocked", new String[]{"Locked", "setYesNoForBoolean"});
        configurationMetrics.put("LockDate", new String[]{"LockDate", "convertJsTimestampToDate"});
        configurationMetrics.put("MaxRetentionDays", new String[]{"MaxRetentionDays", ""});
        configurationMetrics.put("MinRetentionDays", new String[]{"MinRetentionDays", ""});

        // Resource and display name both come from BackupVaultName. REGION is typed
        // AmazonCustomTypes.REGION rather than JSON_PATH, so it is not read from the vault JSON.
        monitorCONFHeaders.put("Resource Name", new Object[]{"BackupVaultName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"BackupVaultName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AWSBackupVaultARN", new Object[]{"BackupVaultArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AWSBackupVaultName", new Object[]{"BackupVaultName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // The value at $.NextToken in one response is sent as the NextToken parameter of the next
        // list request.
        paginationDetails.put("NextToken", "$.NextToken");

        // The table builders below read DBUtil config while the constructor runs. Their filters
        // and row limits are therefore fixed in each instance once it is built.
        additionalScalarAPIs.add(getAverageBackupMetricsAPI());
        additionalScalarAPIs.add(getAverageCopyMetricsAPI());

        tabularMetrics.put("BackupJobDetails", getBackupJobDetails());
        tabularMetrics.put("RecoveryPointDetails", getRecoveryPointDetails());
        tabularMetrics.put("CopyJobDetails", getCopyJobDetails());
    }

    @SuppressWarnings({"rawtypes"})
    public APIRequests getAPIRequestObjectForListAPI(){
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(),
                null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    @SuppressWarnings({"rawtypes","unchecked"})
    public APIRequests getAPIRequestObjectForGetAPI(Object[] params) {
        String vaultNameToQuery = params[0].toString();
        vaultNameToQuery = URLEncoder.encode(vaultNameToQuery, StandardCharsets.UTF_8);
        String uri = getGetApiUri() + vaultNameToQuery;

        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", uri, 
                null, queryParameters, uri);
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties prop) {
        return null;
    }

    /**
     * Builds a GET on /backup-jobs limited to COMPLETED jobs in this vault, with up to 1000
     * results per request. Both metrics read the $.BackupJobs array and reduce it with the named
     * function, giving an average completion time and an average backup size.
     */
    private AmazonScalarAPIConstants getAverageBackupMetricsAPI() {
        Map<String, String[]> configuredMetrics = new HashMap<>();
        configuredMetrics.put("AverageBackupCompletionTime", 
                new String[]{"$.BackupJobs", "getAverageJobCompletionTime"});
        configuredMetrics.put("AverageBackupSize", 
                new String[]{"$.BackupJobs", "getAverageBackupSize"});

        // The TreeMap iterates keys in sorted order, so the parameters come out as
        // ByBackupVaultName, ByState, MaxResults whatever order they are put in.
        SortedMap<String, String> queryParameters = new TreeMap<>();
        queryParameters.put("ByState", "COMPLETED");
        queryParameters.put("ByBackupVaultName", "#AWSBackupVaultName");
        queryParameters.put("MaxResults", "1000");

        AmazonScalarAPIConstants scalarAPIConstants = new AmazonScalarAPIConstants();
        scalarAPIConstants.setServiceName("backup");
        scalarAPIConstants.setApiURI("/backup-jobs");
        scalarAPIConstants.setHttpMethod("GET");
        scalarAPIConstants.setQueryParameters(queryParameters);
        scalarAPIConstants.setMetricsConfig(configuredMetrics);
        return scalarAPIConstants;
    }

    /**
     * Filters by destination vault ARN, so it averages only the completed copy jobs that landed in
     * this vault. Only a completion-time metric is configured here.
     */
    private AmazonScalarAPIConstants getAverageCopyMetricsAPI() {
        Map<String, String[]> configuredMetrics = new HashMap<>();
        configuredMetrics.put("AverageCopyJobCompletionTime", 
                new String[]{"$.CopyJobs", "getAverageJobCompletionTime"});

        SortedMap<String, String> queryParameters = new TreeMap<>();
        queryParameters.put("ByState", "COMPLETED");
        queryParameters.put("ByDestinationVaultArn", "#AWSBackupVaultARN");
        queryParameters.put("MaxResults", "1000");

        AmazonScalarAPIConstants scalarAPIConstants = new AmazonScalarAPIConstants();
        scalarAPIConstants.setServiceName("backup");
        scalarAPIConstants.setApiURI("/copy-jobs");
        scalarAPIConstants.setHttpMethod("GET");
        scalarAPIConstants.setQueryParameters(queryParameters);
        scalarAPIConstants.setMetricsConfig(configuredMetrics);
        return scalarAPIConstants;
    }

    /**
     * Builds the backup-job table. The state filter defaults to FAILED, and the row limit defaults
     * to 1000.
     */
    private static AmazonTabularAPIConstants getBackupJobDetails() {
        String backupJobStatesToFilter = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(
                "am.aws.backupvault.backup.jobs.status.filter",
                "FAILED");
        int numOfRecordsToRetrieve = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(
                "am.aws.backupvault.backupjobs.max.total.records",
                "1000"));
        // Caps the configured total at 5000: a setting of 8000 gives 5000, while 300 stays 300. A
        // non-numeric setting makes Integer.parseInt throw, and that exception leaves the
        // constructor.
        numOfRecordsToRetrieve = Math.min(numOfRecordsToRetrieve, 5000);

        // The LinkedHashMap keeps insertion order, so the headers built from its keys follow the
        // column order written here. Each value is {JSON field, conversion name}.
        Map<String, String[]> desiredColumnsAndConfig = new LinkedHashMap<>();
        desiredColumnsAndConfig.put("BackupJobId", new String[]{"BackupJobId", ""});
        desiredColumnsAndConfig.put("BackupJobServiceType", new String[]{"ResourceType", ""});
        desiredColumnsAndConfig.put("BackupJobResourceId", new String[]{"ResourceArn", "getResourceNameFromArn"});
        desiredColumnsAndConfig.put("BackupJobCreationTime", new String[]{"CreationDate", "convertJsTimestampToDate"});
        desiredColumnsAndConfig.put("BackupJobCompletionDate", new String[]{"CompletionDate", "convertJsTimestampToDate"});
        desiredColumnsAndConfig.put("BackupJobSize", new String[]{"BackupSizeInBytes", ""});
        desiredColumnsAndConfig.put("BackupJobStatus", new String[]{"State", ""});
        desiredColumnsAndConfig.put("BackupJobStatusMessage", new String[]{"StatusMessage", "trimStringToColumnLimit"});

        // The headers are copied into a separate set rather than sharing the map's key view.
        Set<String> columnsToAppend = new LinkedHashSet<>(desiredColumnsAndConfig.keySet());

        SortedMap<String, String> queryParameters = new TreeMap<>();
        queryParameters.put("ByState", backupJobStatesToFilter);
        queryParameters.put("ByBackupVaultName", "#AWSBackupVaultName");
        queryParameters.put("ByCreatedAfter", "%SetLast24HoursStartTime%");
        // MaxResults limits each page to 1000, while setMaxTableRecords caps the total gathered
        // across NextToken pages. With a limit of 2500, up to three pages are read.
        queryParameters.put("MaxResults", "1000");

        AmazonTabularAPIConstants tabularAPIConstants = new AmazonTabularAPIConstants();
        tabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        tabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        tabularAPIConstants.setSourceNodeName("$.BackupJobs[*]");
        tabularAPIConstants.setListAPIServiceName("backup");
        tabularAPIConstants.setListAPIMethodName("GET");
        tabularAPIConstants.setListAPIURI("/backup-jobs");
        tabularAPIConstants.setListAPIResponseType("application/json");
        tabularAPIConstants.setQueryParamsForListAPI(queryParameters);
        tabularAPIConstants.setTableValuesConfig(desiredColumnsAndConfig);
        tabularAPIConstants.setTableHeaders(columnsToAppend);
        // BackupJobId is both the first column and the primary column that identifies each row.
        tabularAPIConstants.setPrimaryColumn("BackupJobId");
        tabularAPIConstants.setPaginationParamName("NextToken");
        tabularAPIConstants.setPaginationValueXPath("$.NextToken");
        tabularAPIConstants.setMaxTableRecords(numOfRecordsToRetrieve);
        return tabularAPIConstants;
    }

    /**
     * Builds the recovery-point table. It has no state or time filter, so only MaxResults and the
     * capped total limit the rows.
     */
    private static AmazonTabularAPIConstants getRecoveryPointDetails() {
        int numOfRecordsToRetrieve = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(
                "am.aws.backupvault.recoverypoints.max.total.records",
                "1000"));

        // Applies the same 5000 ceiling as the other two tables.
        numOfRecordsToRetrieve = Math.min(numOfRecordsToRetrieve, 5000);

        Map<String, String[]> desiredColumnsAndConfig = new LinkedHashMap<>();
        // The ID is derived from RecoveryPointArn through getResourceNameFromArn, and it also
        // serves as the primary column.
        desiredColumnsAndConfig.put("RecoveryPointId", new String[]{"RecoveryPointArn", "getResourceNameFromArn"});
        desiredColumnsAndConfig.put("RecoveryPointServiceType", new String[]{"ResourceType", ""});
        desiredColumnsAndConfig.put("RecoveryPointResourceId", new String[]{"ResourceArn", "getResourceNameFromArn"});
        desiredColumnsAndConfig.put("RecoveryPointCreationTime", new String[]{"CreationDate", "convertJsTimestampToDate"});
        desiredColumnsAndConfig.put("RecoveryPointLastRestoreTime", new String[]{"LastRestoreTime", "convertJsTimestampToDate"});
        desiredColumnsAndConfig.put("RecoveryPointStatus", new String[]{"Status", ""});

        Set<String> columnsToAppend = new LinkedHashSet<>(desiredColumnsAndConfig.keySet());

        SortedMap<String, String> queryParameters = new TreeMap<>();
        queryParameters.put("MaxResults", "1000");

        AmazonTabularAPIConstants tabularAPIConstants = new AmazonTabularAPIConstants();
        tabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        tabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        tabularAPIConstants.setSourceNodeName("$.RecoveryPoints[*]");
        tabularAPIConstants.setListAPIServiceName("backup");
        tabularAPIConstants.setListAPIMethodName("GET");
        // {0} is filled from the value named "VaultName", the same key used in
        // configurationMetrics. Because setEncodeURIReplaceValues(true) is set, that value is
        // encoded before it goes into the path, just as getAPIRequestObjectForGetAPI encodes the
        // vault name.
        tabularAPIConstants.setListAPIURI("/backup-vaults/{0}/recovery-points");
        tabularAPIConstants.setListAPIReplaceValues("VaultName");
        tabularAPIConstants.setEncodeURIReplaceValues(true);
        tabularAPIConstants.setListAPIResponseType("application/json");
        tabularAPIConstants.setQueryParamsForListAPI(queryParameters);
        tabularAPIConstants.setTableValuesConfig(desiredColumnsAndConfig);
        tabularAPIConstants.setTableHeaders(columnsToAppend);
        tabularAPIConstants.setPrimaryColumn("RecoveryPointId");
        tabularAPIConstants.setPaginationParamName("NextToken");
        tabularAPIConstants.setPaginationValueXPath("$.NextToken");
        tabularAPIConstants.setMaxTableRecords(numOfRecordsToRetrieve);
        return tabularAPIConstants;
    }

    /**
     * Builds the copy-job table. The state filter defaults to FAILED, and the rows are limited as
     * in the backup-job table.
     */
    private static AmazonTabularAPIConstants getCopyJobDetails() {
        String copyJobStatesToFilter = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(
                "am.aws.backupvault.copy.jobs.status.filter",
                "FAILED");
        int numOfRecordsToRetrieve = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(
                "am.aws.backupvault.copyjobs.max.total.records",
                "1000"));
        numOfRecordsToRetrieve = Math.min(numOfRecordsToRetrieve, 5000);

        Map<String, String[]> desiredColumnsAndConfig = new LinkedHashMap<>();
        desiredColumnsAndConfig.put("CopyJobId", new String[]{"CopyJobId", ""});
        desiredColumnsAndConfig.put("CopyJobSourceVault", new String[]{"SourceBackupVaultArn", "getResourceNameFromArn"});
        desiredColumnsAndConfig.put("CopyJobDestinationVault", new String[]{"DestinationBackupVaultArn", "getResourceNameFromArn"});
        desiredColumnsAndConfig.put("CopyJobResourceId", new String[]{"ResourceArn", "getResourceNameFromArn"});
        desiredColumnsAndConfig.put("CopyJobCreationTime", new String[]{"CreationDate", "convertJsTimestampToDate"});
        desiredColumnsAndConfig.put("CopyJobSize", new String[]{"BackupSizeInBytes", ""});
        desiredColumnsAndConfig.put("CopyJobCompletionDate", new String[]{"CompletionDate", "convertJsTimestampToDate"});
        desiredColumnsAndConfig.put("CopyJobStatus", new String[]{"State", ""});
        desiredColumnsAndConfig.put("CopyJobStatusMessage", new String[]{"StatusMessage", "trimStringToColumnLimit"});

        Set<String> columnsToAppend = new LinkedHashSet<>(desiredColumnsAndConfig.keySet());

        SortedMap<String, String> queryParameters = new TreeMap<>();
        queryParameters.put("ByState", copyJobStatesToFilter);
        // Uses the destination ARN rather than the vault name, so this table lists copies made
        // into this vault, not copies made from it.
        queryParameters.put("ByDestinationVaultArn", "#AWSBackupVaultARN");
        queryParameters.put("ByCreatedAfter", "%SetLast24HoursStartTime%");
        queryParameters.put("MaxResults", "1000");

        AmazonTabularAPIConstants tabularAPIConstants = new AmazonTabularAPIConstants();
        tabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        tabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        tabularAPIConstants.setSourceNodeName("$.CopyJobs[*]");
        tabularAPIConstants.setListAPIServiceName("backup");
        tabularAPIConstants.setListAPIMethodName("GET");
        tabularAPIConstants.setListAPIURI("/copy-jobs");
        tabularAPIConstants.setListAPIResponseType("application/json");
        tabularAPIConstants.setQueryParamsForListAPI(queryParameters);
        tabularAPIConstants.setTableValuesConfig(desiredColumnsAndConfig);
        tabularAPIConstants.setTableHeaders(columnsToAppend);
        tabularAPIConstants.setPrimaryColumn("CopyJobId");
        tabularAPIConstants.setPaginationParamName("NextToken");
        tabularAPIConstants.setPaginationValueXPath("$.NextToken");
        tabularAPIConstants.setMaxTableRecords(numOfRecordsToRetrieve);
        return tabularAPIConstants;
    }

    // A privileges error on a single-vault URI is taken to mean the vault no longer exists
    public static boolean checkIfBackupVaultIsDeleted(String uri, String responseStr) {
        // Returns false if either argument is null.
        if(uri != null && responseStr != null) {
            // Matches only a URI with a vault name after the prefix. "/backup-vaults" (the list
            // URI) and "/backup-vaults/" alone both return false, the second because its length
            // equals the prefix length.
            if(uri.startsWith("/backup-vaults/") && uri.length() > "/backup-vaults/".length()) {
                // Needs the exact phrase, including its case. Any other error text for the same
                // URI returns false.
                return responseStr.contains("Insufficient privileges to perform this action");
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
