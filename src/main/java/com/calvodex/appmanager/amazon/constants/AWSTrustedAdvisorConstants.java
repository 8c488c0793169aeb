/*
 * Configures discovery of Trusted Advisor check categories through the support service. It sends
 * one POST to "/" with the DescribeTrustedAdvisorChecks target header and an English language
 * payload. The JSON response is reduced to the category values found under $.checks[*].category.
 * The list and get builders build the same request. Headers are copied for each call, so the
 * shared map never holds the target header. Requests use the global region with us-east-1 as the
 * default, and the "china" account type is reported as unsupported.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AWSTrustedAdvisorConstants extends AmazonAPIConstants {

    public AWSTrustedAdvisorConstants() {
        serviceName = "support";
        useGlobalRegion = true;
        getAPIURI = "/";
        listAPIURI = "/";
        // The argument name here matches the "@Argument-AWSTrustedAdvisorCategory" CONF header
        // below, so the discovered category is what the get call is keyed on.
        getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSTrustedAdvisorCategory"};
        listAPIParsingType = AmazonCustomTypes.JSON_ARRAY_UNIQUE_VALUES;
        // Many checks can share a category, so this path yields repeated values that the
        // unique-values parsing type collapses.
        xmlNodeName = "$.checks[*].category";
        responseType = "application/json";
        stateMetricValues = new String[]{};
        monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AWSTrustedAdvisorUtil";

        // Unlike the other services, the name headers carry a third element naming a method,
        // getTrustedAdvisorCategoryDisplayName, applied to the selected value.
        monitorCONFHeaders.put("Resource Name", new Object[]{"value", AmazonCustomTypes.JSON_PATH, "getTrustedAdvisorCategoryDisplayName"});
        monitorCONFHeaders.put("Display Name", new Object[]{"value", AmazonCustomTypes.JSON_PATH, "getTrustedAdvisorCategoryDisplayName"});
        monitorCONFHeaders.put("@Argument-AWSTrustedAdvisorCategory", new Object[]{"value", AmazonCustomTypes.JSON_PATH});
        // The region argument is a fixed constant rather than the discovered region, since the
        // service is reached through us-east-1.
        monitorCONFHeaders.put("@Argument-REGION", new Object[] {"us-east-1", AmazonCustomTypes.CONSTANT});

        // The support API takes AWS JSON 1.1 bodies, which is why each request carries a JSON
        // payload instead of query parameters.
        requestHeaders.put("content-type", "application/x-amz-json-1.1");
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        JSONObject payload = new JSONObject();
        payload.put("language", "en");
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("DescribeTrustedAdvisorChecks"), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    /**
     * The arguments are ignored: every category is served by the same describe call, so the
     * request is identical to the list request.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        JSONObject payload = new JSONObject();
        payload.put("language", "en");
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeTrustedAdvisorChecks"), queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    // Copies the shared request headers and adds the target header for the given API action
    private SortedMap<String, String> getMonitorHeaders(String apiName) {
        // Copying into a new TreeMap leaves the shared requestHeaders untouched and keeps the keys
        // sorted; for example, "DescribeTrustedAdvisorChecks" yields
        // "AWSSupport_20130415.DescribeTrustedAdvisorChecks".
        SortedMap<String, String> headers = new TreeMap<>(requestHeaders);
        headers.put("x-amz-target", "AWSSupport_20130415." + apiName);
        return headers;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // equalsIgnoreCase is false for null, so a null account type counts as supported.
        return !"china".equalsIgnoreCase(accountType);
    }

    @Override
    public String getDefaultRegion(Properties props) {
        return "us-east-1";
    }
}
