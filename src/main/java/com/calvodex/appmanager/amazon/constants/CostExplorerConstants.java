/*
 * Builds Cost Explorer POST requests with JSON bodies for monthly cost-and-usage and cost
 * forecasts. Each public method sets an x-amz-target header naming the operation, uses the JSON
 * 1.1 content type, and attaches a payload built by its private helper. The service is marked to
 * use the global region.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CostExplorerConstants extends AmazonAPIConstants {

    public CostExplorerConstants() {
        serviceName = "ce";
        useGlobalRegion = true;
        responseType = "application/x-amz-json-1.1";
        getAPIURI = "/";
        listAPIURI = "/";
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }

    /**
     * The x-amz-target header selects the operation, because both requests share the same URI and
     * query parameters.
     */
    public APIRequests getCostAndUsage(String startDate, String endDate) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("x-amz-target", "AWSInsightsIndexService.GetCostAndUsage");
        headers.put("content-type", "application/x-amz-json-1.1");

        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), headers, getQueryParameters(), getGetApiUri());
        apiRequests.setPayload(getPayloadForCostAndUsage(startDate, endDate));
        return apiRequests;
    }

    /**
     * Produces
     * {"TimePeriod":{"Start":startDate,"End":endDate},"Granularity":"MONTHLY","Metrics":["UnblendedCost"],"GroupBy":[{"Type":"DIMENSION","Key":"SERVICE"}]},
     * giving one unblended cost per service per month. The dates are passed through unchecked.
     */
    private JSONObject getPayloadForCostAndUsage(String startDate, String endDate) {
        JSONObject payload = new JSONObject();
        payload.put("TimePeriod", new JSONObject().put("Start", startDate).put("End", endDate));
        payload.put("Granularity", "MONTHLY");
        payload.put("Metrics", (new JSONArray()).put("UnblendedCost"));

        JSONArray groupBy = new JSONArray().put(new JSONObject().put("Type", "DIMENSION").put("Key", "SERVICE"));
        payload.put("GroupBy", groupBy);

        return payload;
    }

    public APIRequests getCostForecast(String startDate, String endDate) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("x-amz-target", "AWSInsightsIndexService.GetCostForecast");
        headers.put("content-type", "application/x-amz-json-1.1");

        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), headers, getQueryParameters(), getGetApiUri());
        apiRequests.setPayload(getPayloadForCostForecast(startDate, endDate));
        return apiRequests;
    }

    /**
     * Unlike the cost-and-usage payload, this uses the singular "Metric" key with UNBLENDED_COST
     * and has no GroupBy, so it asks for one total forecast.
     */
    private JSONObject getPayloadForCostForecast(String startDate, String endDate) {
        JSONObject payload = new JSONObject();
        payload.put("TimePeriod", new JSONObject().put("Start", startDate).put("End", endDate));
        payload.put("Granularity", "MONTHLY");
        payload.put("Metric", "UNBLENDED_COST");
        return payload;
    }
}
