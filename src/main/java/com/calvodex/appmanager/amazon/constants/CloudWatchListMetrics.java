/*
 * Builds CloudWatch ListMetrics POST requests by merging caller-supplied filters into the base
 * Action and Version parameters.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public class CloudWatchListMetrics extends AmazonAPIConstants {

    public CloudWatchListMetrics() {
        serviceName = "monitoring";
        getAPIURI = "/";

        queryParameters.put("Action", "ListMetrics");
        queryParameters.put("Version", "2010-08-01");
        requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }

    public APIRequests getAPIRequestForListMetrics(SortedMap<String, String> filtersMap) {

        // Filters go into a copy, so the instance's map is left unchanged. A filter with the same
        // key replaces the base value; an "Action" filter would replace ListMetrics.
        SortedMap<String, String> queryParameters = new TreeMap<>(getQueryParameters());
        queryParameters.putAll(filtersMap);

        // Headers are passed as null here, so the Content-Type set in the constructor is not
        // attached.
        return new APIRequests(getServiceName(), "POST", getGetApiUri(), null, queryParameters, getGetApiUri());
    }


}
