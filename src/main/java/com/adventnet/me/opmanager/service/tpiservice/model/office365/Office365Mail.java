/*
 * Wraps one message and a save-to-sent flag into the JSON object used for mail delivery, and nests
 * the message's own JSON under the "message" key.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.office365;

import org.json.JSONException;
import org.json.JSONObject;

public class Office365Mail {
    
    private Office365Message message;
    private Boolean saveToSentItems;
    
    public Office365Message getMessage() {
        return this.message;
    }
    
    public void setMessage(Office365Message value) {
        this.message = value;
    }
    
    public Boolean getSaveToSentItems() {
        return this.saveToSentItems;
    }
    
    public void setSaveToSentItems(Boolean value) {
        this.saveToSentItems = value;
    }
    
    public Office365Mail(Office365Message message, Boolean saveToSentItems) {
        this.message = message;
        this.saveToSentItems = saveToSentItems;
    }
    
    /**
     * The message must be non-null because it is dereferenced here. A null saveToSentItems makes
     * org.json drop that key instead of writing a null value.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("message", this.message.toJSONObject());
        returnObj.put("saveToSentItems", this.saveToSentItems);
        return returnObj;
    }
    
}
