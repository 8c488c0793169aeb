/*
 * Describes how the monitor finds and polls KMS keys. Every call is a POST to "/" with a JSON body
 * and an x-amz-target header naming the operation. The list request pages through keys. Each key's
 * ARN is cut down to its id for the DescribeKey request, and configurationMetrics maps fields of
 * that response to named values. Three follow-up calls read the KeyId and CustomKeyStoreId values
 * collected for the resource to build their payloads, so those values must be present: grants as a
 * table, rotation status and custom key store details as scalars.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONObject;

public class AmazonKeyManagementServiceConstants extends AmazonAPIConstants {

    public AmazonKeyManagementServiceConstants()
    {
        serviceName = "kms";
        useGlobalRegion = false;

        getAPIURI = "/";
        listAPIURI = "/";

        // The get call takes one argument of ARN type, which getAPIRequestObjectForGetAPI receives
        // as object[0].
        getAPIParams = new Object[]{AmazonCustomTypes.ARN};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Each element of the ListKeys response's Keys array is treated as one resource.
        xmlNodeName = "$.Keys[*]";
        responseType = "application/x-amz-json-1.1";
        stateMetricValues = new String[]{"KeyState", "Enabled"};

        // Each entry maps a metric name to a JSON path in the DescribeKey response and the name of
        // a conversion for that value. Several names may read the same path with different
        // conversions, as CreationDate and KeyAge do.
        configurationMetrics.put("DeletionDate", new String[]{"$.KeyMetadata.DeletionDate", "convertJsTimestampToDate"});
        configurationMetrics.put("KeyId", new String[]{"$.KeyMetadata.KeyId", ""});
        configurationMetrics.put("ExpirationModel", new String[]{"$.KeyMetadata.ExpirationModel", ""});
        configurationMetrics.put("KeyMaterialExpirationDate", new String[]{"$.KeyMetadata.ValidTo", "convertJsTimestampToDate"});
        configurationMetrics.put("Description", new String[]{"$.KeyMetadata.Description", "trimStringToColumnLimit"});
        configurationMetrics.put("PendingDeletionWindowInDays", new String[]{"$.KeyMetadata.PendingDeletionWindowInDays", ""});
        configurationMetrics.put("KeyUsage", new String[]{"$.KeyMetadata.KeyUsage", ""});
        configurationMetrics.put("CreationDate", new String[]{"$.KeyMetadata.CreationDate", "convertJsTimestampToDate"});
        configurationMetrics.put("KeyAge", new String[]{"$.KeyMetadata.CreationDate", "calculateDaysFromJsTimestamp"});
        configurationMetrics.put("MultiRegion", new String[]{"$.KeyMetadata.MultiRegion", "setRegionalTypesForKMS"});
        configurationMetrics.put("KeyManager", new String[]{"$.KeyMetadata.KeyManager", ""});
        configurationMetrics.put("KeySpec", new String[]{"$.KeyMetadata.KeySpec", ""});
        configurationMetrics.put("Origin", new String[]{"$.KeyMetadata.Origin", ""});
        configurationMetrics.put("KeyState", new String[]{"$.KeyMetadata.KeyState", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("CustomKeyStoreId", new String[]{"$.KeyMetadata.CustomKeyStoreId", ""});
        // Region reads the key's Arn field directly rather than a path under KeyMetadata.
        configurationMetrics.put("Region", new String[]{"Arn", ""});

        // Resource Name and the ARN argument both come from the KeyArn field of each listed key,
        // while Display Name uses the shorter KeyId.
        monitorCONFHeaders.put("Resource Name", new Object[]{"KeyArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"KeyId", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonKeyManagementServiceARN", new Object[] {"KeyArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // GrantDetails becomes a table of grants, and the two scalar calls add their metrics
        // alongside the configuration values of each key.
        this.tabularMetrics.put("GrantDetails", listGrants());
        this.additionalScalarAPIs.add(getKeyRotation());
        this.additionalScalarAPIs.add(describeCustomKeyStores());

        // Key listing pages on the NextMarker field found at the top level of each ListKeys
        // response.
        paginationDetails.put("NextMarker", "$.NextMarker");
    }

    /**
     * Builds the ListKeys request, whose body asks for up to 500 keys per page.
     */
    public APIRequests getAPIRequestObjectForListAPI()
    {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListKeys"), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        JSONObject payload = new JSONObject();
        payload.put("Limit", 500);
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object)
    {
        APIRequests apiRequests = new APIRequests(getServiceName(),"POST",getGetApiUri(),getMonitorHeaders("DescribeKey"),queryParameters,getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        JSONObject payload = new JSONObject();
        // DescribeKey is sent the bare key id cut from the ARN. object[0] must be non-null, or
        // toString throws.
        String keyId = getIdFromKeyARN(object[0].toString());
        payload.put("KeyId", keyId);
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    /**
     * Returns everything after the last '/'. For example,
     * "arn:aws:kms:us-east-1:111122223333:key/1234abcd" gives "1234abcd". With no '/', lastIndexOf
     * yields -1, so the whole string is returned. A null argument throws NullPointerException.
     */
    public static String getIdFromKeyARN(String resourceARN) {
        return resourceARN.substring(resourceARN.lastIndexOf('/') + 1);
    }

    /**
     * Builds a new sorted header map on each call, so no two requests share one. The target is the
     * operation name prefixed with "TrentService.", so "DescribeKey" becomes
     * "TrentService.DescribeKey".
     */
    private static SortedMap<String, String> getMonitorHeaders(String methodName) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "TrentService." + methodName);
        return headers;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType)
    {
        // Every account type is accepted.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props)
    {
        // No default region is supplied for this service.
        return null;
    }

    /**
     * Scalar call for rotation status. The key id comes from the KeyId configuration value
     * collected for the resource, and org.json drops the KeyId field from the payload when that
     * value is null.
     */
    private AmazonScalarAPIConstants getKeyRotation() {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "TrentService.GetKeyRotationStatus");
        BiFunction<Map<String, String>,Properties, Object> biFunction = (configAttribute,monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("KeyId", configAttribute.get("KeyId"));
            return payload;
        };
        Map<String, String[]> metricsConfig = new HashMap<>();
        // Two metrics come from this response: one from the boolean KeyRotationEnabled flag, and
        // one derived from the NextRotationDate timestamp.
        metricsConfig.put("KeyRotationEnabled", new String[]{"$.KeyRotationEnabled", "setEnabledDisabledForBoolean"});
        metricsConfig.put("DaysUntilNextRotation", new String[]{"$.NextRotationDate", "calculateDaysFromJsTimestamp"});

        AmazonScalarAPIConstants getKeyRotation = new AmazonScalarAPIConstants();
        getKeyRotation.setServiceName("kms");
        getKeyRotation.setApiURI("/");
        getKeyRotation.setHttpMethod("POST");
        getKeyRotation.setApiHeaders(headers);
        getKeyRotation.setPayloadBiFunction(biFunction);
        getKeyRotation.setMetricsConfig(metricsConfig);
        return getKeyRotation;
    }

    /**
     * Reads only the first store in the response. Keys without a custom key store (a
     * CustomKeyStoreId that is null, empty or "N.D") skip this call.
     */
    private AmazonScalarAPIConstants describeCustomKeyStores() {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "TrentService.DescribeCustomKeyStores");
        BiFunction<Map<String, String>,Properties, Object> biFunction = (configAttribute,monitorProps) -> {
            JSONObject payload = new JSONObject();
            // The store id comes from the CustomKeyStoreId configuration value, the same value the
            // skip predicate below checks before this payload is used.
            payload.put("CustomKeyStoreId", configAttribute.get("CustomKeyStoreId"));
            return payload;
        };
        Map<String, String[]> metricsConfig = new HashMap<>();
        metricsConfig.put("CustomKeyStoreName", new String[]{"$.CustomKeyStores[0].CustomKeyStoreName", ""});
        metricsConfig.put("CloudHsmClusterId", new String[]{"$.CustomKeyStores[0].CloudHsmClusterId", ""});
        metricsConfig.put("KeyStoreConnectionState", new String[]{"$.CustomKeyStores[0].ConnectionState", ""});
        metricsConfig.put("KeyStoreCreationDate", new String[]{"$.CustomKeyStores[0].CreationDate", "convertJsTimestampToDate"});
        AmazonScalarAPIConstants describeCustomKeyStores = new AmazonScalarAPIConstants();
        describeCustomKeyStores.setServiceName("kms");
        describeCustomKeyStores.setApiURI("/");
        describeCustomKeyStores.setHttpMethod("POST");
        describeCustomKeyStores.setApiHeaders(headers);
        describeCustomKeyStores.setPayloadBiFunction(biFunction);
        describeCustomKeyStores.setMetricsConfig(metricsConfig);
        // An argument array that is null or not exactly two long is never skipped. Otherwise
        // objects[1] is cast to a Map, so a second element of another type throws
        // ClassCastException.
        describeCustomKeyStores.setSkipAPIPredicate(objects -> {
            if (objects == null || objects.length != 2) {
                return false;
            }
            Object storeId = ((Map<?, ?>) objects[1]).get("CustomKeyStoreId");
            return storeId == null || "".equals(storeId) || "N.D".equals(storeId);
        });
        return describeCustomKeyStores;
    }

    /**
     * Grant rows come from ListGrants pages, one row per element of the Grants array, with GrantId
     * as the primary column.
     */
    private static AmazonTabularAPIConstants listGrants() {
        // LinkedHashMap keeps insertion order, so the header set taken from its keys below lists
        // the columns in this order. GrantName reads the response field Name.
        Map<String, String[]> grantHeaderValues = new LinkedHashMap<>();
        grantHeaderValues.put("GrantId", new String[]{"GrantId", ""});
        grantHeaderValues.put("GrantName", new String[]{"Name", ""});
        grantHeaderValues.put("GrantCreationDate", new String[]{"CreationDate", "convertJsTimestampToDate"});
        grantHeaderValues.put("GranteePrincipal", new String[]{"GranteePrincipal", "getRoleNameFromUserARN"});
        grantHeaderValues.put("RetiringPrincipal", new String[]{"RetiringPrincipal", "getRoleNameFromUserARN"});
        grantHeaderValues.put("Operations", new String[]{"Operations", "getJSONArrayElements"});
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", "TrentService.ListGrants");
        BiFunction<Map<String, String>,Properties, Object> biFunction = (configAttribute,monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("KeyId", configAttribute.get("KeyId"));
            return payload;
        };
        AmazonTabularAPIConstants grantsData = new AmazonTabularAPIConstants();
        grantsData.setSource(AmazonCustomTypes.LIST_API);
        grantsData.setListAPIURI("/");
        grantsData.setListAPIServiceName("kms");
        grantsData.setListAPIMethodName("POST");
        grantsData.setSourceNodeName("$.Grants[*]");
        grantsData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        grantsData.setHeadersForListAPI(headers);
        grantsData.setPayloadBiFunction(biFunction);
        // ListGrants paging reads NextMarker from each response and writes it back into the next
        // payload as Marker.
        grantsData.setPaginationParamName("Marker");
        grantsData.setPaginationValueXPath("$.NextMarker");
        grantsData.setPaginationDetails("ReplaceInPayload");
        grantsData.setTableValuesConfig(grantHeaderValues);
        grantsData.setTableHeaders(grantHeaderValues.keySet());
        grantsData.setPrimaryColumn("GrantId");
        return grantsData;
    }

    /**
     * Builds a ListAliases request with an empty JSON body, using the list URI and this service's
     * response type, and sets no paging values.
     */
    public APIRequests listAliasesFromMainDC()
    {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("ListAliases"), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }
}
