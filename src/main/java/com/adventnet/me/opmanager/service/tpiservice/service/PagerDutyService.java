/*
 * Sends alert events to the PagerDuty Events API v2 through the service's shared HTTP client.
 * triggerEvent copies the API key from the given settings into the request as its routing key,
 * posts it, parses the reply and returns it only for a 2xx code of 200, 201 or 202. Every other
 * outcome ends in a TPIException. The lifecycle hooks do nothing.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.PagerDutyAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.pagerduty.PagerDutyEventRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.pagerduty.PagerDutyEventResponse;

import java.beans.PropertyChangeEvent;

import org.json.JSONException;

public class PagerDutyService extends TPIService {
    public PagerDutyService() {

    }

    public TPISettings getSettings() {
        return super.getTpiSettings();
    }

    @Override
    protected void construct() {

    }


    @Override
    protected void destroy() {

    }


    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {

    }


    public PagerDutyService(TPIServiceFactoryModel initialModel) {
        super(initialModel);
    }


    public PagerDutyEventResponse triggerEvent(PagerDutyEventRequest request, TPISettings tpiSettings) throws TPIException {
        try {
            // This changes the caller's request object. The routing key comes from the settings
            // passed in, not from this service's own settings.
            request.setRouting_key(tpiSettings.getApikey());
            OpManagerResponse response = PagerDutyAPIHandler.triggerEvent(getHttpClient(),
                    "https://events.pagerduty.com/v2/enqueue", request);
            PagerDutyEventResponse pagerDutyEventResponse = new PagerDutyEventResponse();
            String responseString = null;
            // The body is parsed before the status is checked, so a reply that is not JSON raises
            // JSONException even when the status code is an error code.
            pagerDutyEventResponse = PagerDutyEventResponse.responseToObject(response);
            // The enqueue endpoint normally answers 202 Accepted; 200 and 201 are also accepted as
            // success.
            if (response.getStatusLine().getStatusCode() == 202
                    || response.getStatusLine().getStatusCode() == 201
                    || response.getStatusLine().getStatusCode() == 200) {
                return pagerDutyEventResponse;
            } else {
                responseString = response.getContent();
                throw new TPIException("","");
            }
        } catch (JSONException jsonex) {
            // JSON parse failures are reported with the unexpected_error message and the PagerDuty
            // common error code.
            throw new TPIException(TPIConstants.PD_ERROR_CODES.get("unexpected_error"), TPIConstants.PD_COMMON_ERROR_CODE);
        }
    }

}
