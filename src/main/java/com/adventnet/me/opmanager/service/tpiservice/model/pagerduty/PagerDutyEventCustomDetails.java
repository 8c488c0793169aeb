/*
 * Holds one optional resource-details string and turns it into the JSON object that the payload
 * writes under "custom_details".
 */
package com.adventnet.me.opmanager.service.tpiservice.model.pagerduty;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import org.json.JSONException;
import org.json.JSONObject;

public class PagerDutyEventCustomDetails {

    private String resourceDetails;

    public String getResourceDetails() {
        return this.resourceDetails;
    }
    public void setResourceDetails(String value) {
        this.resourceDetails = value;
    }    
    
    /**
     * Returns an empty object when resourceDetails is null. Any org.json error is rethrown as a
     * TPIException built from the exception's text and message.
     */
    public JSONObject toJSONObject() throws TPIException{
        JSONObject jsonFields = new JSONObject();
        try {
            if (this.resourceDetails != null) {
                jsonFields.put("resourceDetails", this.resourceDetails);
            }
            return jsonFields;
        }
        catch(JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
    }
}
