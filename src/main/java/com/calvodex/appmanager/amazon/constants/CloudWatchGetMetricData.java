/*
 * Configures a CloudWatch GetMetricData POST call with a form-urlencoded content type, and turns a
 * sorted parameter map into a form body.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringJoiner;

public class CloudWatchGetMetricData extends AmazonAPIConstants {

    public CloudWatchGetMetricData() {
        serviceName = "monitoring";
        getAPIURI = "/";
        queryParameters.put("Action", "GetMetricData");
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

    public APIRequests getAPIRequestObject() {

        // The request carries the instance's Content-Type header and its Action and Version
        // parameters.
        return new APIRequests(serviceName, "POST", getGetApiUri(), getRequestHeaders(), getQueryParameters(), getGetApiUri());
    }

    /**
     * Each key and value is URL-encoded as UTF-8 and the pairs are joined with "=" and "&" in
     * sorted key order, for example {A="x y", B="1"} gives "A=x+y&B=1". The caller's map is
     * cleared in every case. If encoding fails, the error is logged and the pairs joined so far
     * are returned.
     */
    public static String getQueryParamsAsPayload(SortedMap<String, String> queryParameters) {
        StringJoiner payload = new StringJoiner("&");

        try {
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                StringJoiner keyValueJoiner = new StringJoiner("=");
                keyValueJoiner.add(URLEncoder.encode(entry.getKey(), "UTF-8"));
                keyValueJoiner.add(URLEncoder.encode(entry.getValue(), "UTF-8"));
                payload.add(keyValueJoiner.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("CloudWatchGetMetricData::getQueryParamsAsPayload()::Error encoding query params. Error - " + e.getMessage());
        } finally {
            queryParameters.clear();
        }

        return payload.toString();
    }
}
