/*
 * Holds the three string fields of a PagerDuty event response and fills them by parsing the
 * content of an OpManagerResponse as JSON. The keys dedup_key, message and status are all
 * required. If any is missing, the cause is logged and a TPIException carrying a PagerDuty error
 * code is thrown instead.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.pagerduty;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PagerDutyEventResponse {
    private String dedup_key;
    private String message;
    private String status;
    
    public PagerDutyEventResponse(){
    }
    
    public PagerDutyEventResponse(String dedup_key, String message, String status){
        this.dedup_key = dedup_key;
        this.message = message;
        this.status = status;
    }

    public String getDedup_key() {
        return this.dedup_key;
    }

    public void setDedup_key(String value) {
        this.dedup_key = value;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public String getStatus() {
        return this.status;
    }
    
    public void setStatus(String value) {
        this.status = value;
    }
    
    /**
     * The content is parsed before the try block, so a body that is not valid JSON raises the
     * org.json exception directly instead of going through the logging and TPIException path
     * below.
     */
    public static PagerDutyEventResponse responseToObject(OpManagerResponse response) throws TPIException {
        JSONObject issueResponse = new JSONObject(response.getContent());
        PagerDutyEventResponse eventResponse = new PagerDutyEventResponse();
        try{
            eventResponse = new PagerDutyEventResponse(
                issueResponse.getString("dedup_key"),
                issueResponse.getString("message"),
                issueResponse.getString("status")
            );
            return eventResponse;
        }
        catch(JSONException jsonexe){
            // The original message is logged at SEVERE before throwing, because the TPIException
            // is built only from constants and does not carry the cause.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            throw new TPIException(TPIConstants.PD_ERROR_CODES.get("unexpected_error"), TPIConstants.PD_COMMON_ERROR_CODE);
        }
    }
}
