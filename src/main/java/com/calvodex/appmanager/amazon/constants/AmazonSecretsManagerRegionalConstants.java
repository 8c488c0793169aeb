/*
 * Models Secrets Manager per region rather than per secret: each region with secrets becomes one
 * monitor whose secrets are listed in a table. The constructor sets inherited fields and registers
 * the "Secrets" table, built by getSecretsTableConfig from a paged ListSecrets call whose row cap
 * comes from global config through getMaxTableRecords. hasResourcesInRegion probes a region with a
 * one-item ListSecrets call, and the static helpers checkIfSecretsManagerRegionIsEmpty and
 * isListSecretsAPI let other code recognise an empty ListSecrets response from its URI, headers
 * and body. All requests select the operation through the x-amz-target header from
 * getMonitorHeaders.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonSecretsManagerRegionalConstants extends AmazonAPIConstants{

    public AmazonSecretsManagerRegionalConstants() {
        serviceName="secretsmanager";
        useGlobalRegion = false;
        listAPIURI = "/";

        // The get parameters pair the monitor's primary argument with the argument name that the
        // monitor headers below declare.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonSecretsManagerRegionalName"};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.SecretList[*]";

        // Region-based: the headers below give empty JSON paths rather than fields of a listed
        // secret, and the region plus a display-name prefix from the resource bundle describe the
        // monitor.
        isRegionBasedMonitor = true;
        regionMonitorDisplayNamePrefix = FormatUtil.getString("am.aws.secrets.manager.regional.fullname");
        responseType = "application/x-amz-json-1.1";
        stateMetricValues = new String[]{};


        monitorCONFHeaders.put("Resource Name", new Object[]{"", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonSecretsManagerRegionalName", new Object[]{"", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION",AmazonCustomTypes.REGION});

        // Pages are followed through the $.NextToken value of the list response.
        paginationDetails.put("NextToken", "$.NextToken");

        monitorUtilClassName="com.calvodex.appmanager.amazon.util.AmazonSecretsManagerRegionalUtil";
        // The table config is built once here, so the row cap read from global config is fixed for
        // the lifetime of this object.
        tabularMetrics.put("Secrets", getSecretsTableConfig());
    }

    public  APIRequests getAPIRequestObjectForListAPI(){
        APIRequests apiRequestObject = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListSecrets"), queryParameters, getListApiUri());
        apiRequestObject.setResponseType(getResponseType());
        JSONObject payload = new JSONObject();
        // Secrets scheduled for deletion are included and results are sorted in descending order,
        // the same body the table's list request uses.
        payload.put("IncludePlannedDeletion",true);
        payload.put("SortOrder","desc");
        apiRequestObject.setPayload(payload);
        return apiRequestObject;
    }

    /**
     * Rows come from the list response itself, not a per-secret call: each element of
     * $.SecretList[*] yields one row keyed by SecretARN. Each entry maps a column to {response
     * field, conversion name}; date columns pass through convertJsTimestampToDate, while
     * __LastChangedEpoch keeps the raw LastChangedDate value. Paging puts each NextToken back into
     * the JSON body ("ReplaceInPayload"), asks for 100 secrets per page, and uses maxTableRecords
     * as the row cap.
     */
    private AmazonTabularAPIConstants getSecretsTableConfig(){
        int maxTableRecords = getMaxTableRecords("am.aws.secrets.manager.regional.maxrecords", 5000, 1000, 10000);
        Map<String, String[]> tableValuesConfig=new LinkedHashMap<>();
        tableValuesConfig.put("SecretARN", new String[]{"ARN", ""});
        tableValuesConfig.put("SecretName", new String[]{"Name", ""});
        tableValuesConfig.put("CreationDate", new String[]{"CreatedDate", "convertJsTimestampToDate"});
        tableValuesConfig.put("DeletionDate", new String[]{"DeletedDate", "convertJsTimestampToDate"});
        tableValuesConfig.put("LastRotationDate", new String[]{"LastRotatedDate", "convertJsTimestampToDate"});
        tableValuesConfig.put("NextRotationDate", new String[]{"NextRotationDate", "convertJsTimestampToDate"});
        tableValuesConfig.put("__LastChangedEpoch", new String[]{"LastChangedDate", ""});
        // A copy of the key set keeps the column headers in the same insertion order as the value
        // config.
        Set<String> tableHeaders = new LinkedHashSet<>(tableValuesConfig.keySet());
        AmazonTabularAPIConstants amazonTabularAPIConstants = new AmazonTabularAPIConstants();
        amazonTabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
        amazonTabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        amazonTabularAPIConstants.setSourceNodeName("$.SecretList[*]");
        amazonTabularAPIConstants.setListAPIServiceName("secretsmanager");
        amazonTabularAPIConstants.setListAPIMethodName("POST");
        amazonTabularAPIConstants.setListAPIURI("/");
        amazonTabularAPIConstants.setListAPIResponseType("application/x-amz-json-1.1");
        amazonTabularAPIConstants.setHeadersForListAPI(getMonitorHeaders("ListSecrets"));
        JSONObject payload = new JSONObject();
        payload.put("IncludePlannedDeletion",true);
        payload.put("SortOrder","desc");
        payload.put("MaxResults",100);
        amazonTabularAPIConstants.setPayload(payload);
        amazonTabularAPIConstants.setTableValuesConfig(tableValuesConfig);
        amazonTabularAPIConstants.setTableHeaders(tableHeaders);
        amazonTabularAPIConstants.setPrimaryColumn("SecretARN");
        amazonTabularAPIConstants.setPaginationParamName("NextToken");
        amazonTabularAPIConstants.setPaginationValueXPath("$.NextToken");
        amazonTabularAPIConstants.setPaginationDetails("ReplaceInPayload");
        amazonTabularAPIConstants.setMaxTableRecords(maxTableRecords);
        return amazonTabularAPIConstants;
    }

	/**
	 * Reads an integer from global config, seeding it with the default when absent, and falls back
	 * to the default for anything outside [minAllowed, maxAllowed] rather than clamping: with
	 * 5000, 1000 and 10000, a setting of 20000 yields 5000, and so does 500. A non-numeric value
	 * throws in parseInt before maxRecords changes, so the catch also leaves the default.
	 */
	private static Integer getMaxTableRecords(String globalConfigKey, int defaultValue, int minAllowed, int maxAllowed) {
        Integer maxRecords = defaultValue;
        try {
            String configValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(globalConfigKey, String.valueOf(defaultValue));
            maxRecords = Integer.parseInt(configValue);
            maxRecords = (maxRecords >= minAllowed && maxRecords <= maxAllowed) ? maxRecords: defaultValue;
        } catch (Exception ex) {
        	ex.printStackTrace();
            AMLog.logCloudMonitorDebug("AmazonSecretsManagerRegionalConstants::getMaxTableRecords()::" + "Invalid max records value in global config for key " + globalConfigKey + ". Using default value: " + defaultValue);
        }
        return maxRecords;
	}

    private static SortedMap<String, String> getMonitorHeaders(String methodName) {
        SortedMap<String, String> headers = new TreeMap<String, String>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "secretsmanager." + methodName);
        return headers;
    }

    /**
     * Returns true only when a one-item ListSecrets call in the region returns a non-empty
     * SecretList, counting secrets scheduled for deletion. A missing response with Code
     * "AccessDenied" adds serviceName to accessDeniedRegionServices for the caller; every other
     * failure, including an exception, returns false.
     */
    @Override
    public boolean hasResourcesInRegion(String region, String serviceName, Properties resourceProps, Set<String> accessDeniedRegionServices) {
        // resourceProps must be non-null, since this read sits outside the try.
        String resId = resourceProps.getProperty("resourceid");
        try {
            SortedMap<String, String> queryParameters = new TreeMap<>();
            APIRequests apiRequest = new APIRequests(getServiceName(), "POST", "/", getMonitorHeaders("ListSecrets"),
                    queryParameters, "/");
            apiRequest.setResponseType("application/x-amz-json-1.1");
            JSONObject payload = new JSONObject();
            // One result is enough to show the region is not empty, so the probe stays a single
            // small page.
            payload.put("MaxResults", 1);
            payload.put("IncludePlannedDeletion", true);
            apiRequest.setPayload(payload);

            Properties responseProps = AWSUtil.getResponseForAPI(apiRequest, region, resourceProps);
            if (responseProps.containsKey("response")) {
                // Response is present, check if there are any secrets
                String response = responseProps.getProperty("response");
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray secretList = jsonResponse.optJSONArray("SecretList");
                return secretList != null && !secretList.isEmpty();
            } else {
                // Response is not present, check for AccessDenied error
                if ("AccessDenied".equals(responseProps.get("Code"))) {
                    accessDeniedRegionServices.add(serviceName);
                }
            }
        } catch (Exception ex) {
            AMLog.logCloudMonitorDebug("AmazonSecretsManagerRegionalConstants::hasResourcesInRegion()::ResourceID:" + resId +
                    "::Exception while checking region " + region + " for Secrets Manager secrets. Message: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Returns true only for a ListSecrets response at "/" whose SecretList is absent or empty;
     * null inputs, other URIs or targets, and unparsable bodies all give false. Unlike
     * hasResourcesInRegion, a body without a SecretList key counts as empty here.
     */
    public static boolean checkIfSecretsManagerRegionIsEmpty(String canonicalUri, String responseStr, SortedMap<String, String> headers) {
        if (canonicalUri == null || responseStr == null) {
            return false;
        }
        if (!"/".equals(canonicalUri) || !isListSecretsAPI(headers)) {
            return false;
        }
        try {
            JSONObject jsonResponse = new JSONObject(responseStr);
            JSONArray secretList = jsonResponse.optJSONArray("SecretList");
            return secretList == null || secretList.isEmpty();
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AmazonSecretsManagerRegionalConstants::checkIfSecretsManagerRegionIsEmpty()::Error parsing response: " + e.getMessage());
        }
        return false;
    }

    /**
     * Matches by substring, so a target such as "secretsmanager.ListSecrets" passes; a null map, a
     * missing key or a null value gives false.
     */
    public static boolean isListSecretsAPI(SortedMap<String, String> headers) {
        if (headers == null || !headers.containsKey("x-amz-target")) {
            return false;
        }
        String target = headers.get("x-amz-target");
        return target != null && target.contains("ListSecrets");
    }

    /**
     * Accepted for every account type, and getDefaultRegion below returns null, naming no fixed
     * region.
     */
    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }
}
