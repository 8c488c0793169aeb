/*
 * Defines the query methods shared by the HTTP and SSH Prometheus collectors and the status-code
 * mapping both use. handleAPIResponse records the code and marks success for 200 and 400. It
 * parses the body as a JSON object when asked, and for other codes stores a message key. Both
 * collectors then treat any stored key as failure and build the localized text from it.
 */
package com.me.apm.core.prometheus.datacollection;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;

import java.util.HashMap;
import java.util.Map;

public interface PrometheusMonitorDC {
    
    public HashMap<String, PrometheusQueryResult> getData(Map<String, String> queries);
    public HashMap<String, PrometheusQueryResult> getData(Map<String, String> queries, String subEndpoint);

    default void handleAPIResponse(int responseCode, String response, PrometheusQueryResult result, boolean toParse)
            throws JsonParseException, Exception {
        result.setResponseCode(responseCode);
        if (responseCode == 200) {
            result.setDcsuccess(true);
            if (toParse) {
                // A body that is valid JSON but not an object fails this cast with
                // ClassCastException rather than JsonParseException.
                JsonObject JsonResp = (JsonObject) new JsonParser().parse(response);
                result.setJsonResponse(JsonResp);
            }
        } 
        else if (responseCode == 400) {
            // Flagged as success with an error key so the error body is still parsed; both
            // collectors reset success to false once they see the key.
            result.setDcsuccess(true);
            result.setErrorMsg("am.addon.prometheus.dc.api.status.400");
            if (toParse) {
                JsonObject JsonResp = (JsonObject) new JsonParser().parse(response);
                result.setJsonResponse(JsonResp);
            }
        } 
        else if (responseCode == 401) {
            result.setErrorMsg("am.addon.prometheus.dc.api.status.401");
        } 
        else if (responseCode == 403) {
            result.setErrorMsg("am.addon.prometheus.dc.api.status.403");
        } 
        else if (responseCode == 404) {
            result.setErrorMsg("am.addon.prometheus.dc.api.status.404");
        } 
        else if (responseCode == 500) {
            result.setErrorMsg("eum.dc.errorcode.5405");
        }
        else if(responseCode == 503)
        {
            result.setErrorMsg("eum.dc.errorcode.5415");
        }
        else if(responseCode == 615)
        {
            result.setErrorMsg("am.addon.prometheus.dc.api.status.615");
        } 
        else 
        {
            result.setErrorMsg("am.addon.prometheus.dc.unexpectederror");
        }
    }

}
