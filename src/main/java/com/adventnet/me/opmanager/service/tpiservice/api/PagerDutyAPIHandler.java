/*
 * Sends one PagerDuty event by serializing a PagerDutyEventRequest to JSON and posting it to the
 * given base URL through HttpMethodBuilder and OpManagerHTTPClient. The reply is returned as an
 * OpManagerResponse without any status check. Any failure is logged and replaced by a
 * TPIException.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.pagerduty.PagerDutyEventRequest;

import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * PagerDuty API Handler for PagerDuty Plugin
 */

public class PagerDutyAPIHandler {
    /**
     * To create Pagerduty Incident
     *
     * @param httpClient
     * @param baseURL
     * @param request
     * @return
     * @throws TPIException
     */
    public static OpManagerResponse triggerEvent(OpManagerHTTPClient httpClient, String baseURL, PagerDutyEventRequest request) throws TPIException {
        OpManagerResponse response = null;
        HttpEntity entity = null;
        try {
            JSONObject jsonBody = request.toJSONObject();

            // An explicit UTF-8 charset makes non-ASCII text in the event encode as UTF-8 whatever
            // the platform default is.
            entity = new StringEntity(jsonBody.toString(), "UTF-8");
            // The builder steps run in order: create a POST, attach the body, set the JSON content
            // type, then execute.
            response = new HttpMethodBuilder(httpClient, baseURL).createPost().setEntity(entity).setContentType("application/json").execute();

            return response;

        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            if (response != null) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent() + " ,Entity :" + entity.toString());
            }
            // Every failure, including building the JSON, collapses into the internal_error
            // message with the fixed code 7030; only the original message reaches the error log.
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("internal_error"), 7030);
        }
    }
}
