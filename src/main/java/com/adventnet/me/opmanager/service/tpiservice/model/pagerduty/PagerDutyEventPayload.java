/*
 * Collects the descriptive fields of a PagerDuty event and serializes them into the JSON object
 * that the request nests under "payload". Those fields are summary, timestamp, severity, source,
 * component, group, class and custom details. Only non-null fields are written, so the output
 * holds exactly the fields a caller set. Values are passed through as plain strings, with no check
 * of their format or of the allowed severity values.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.pagerduty;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;

import org.json.JSONException;
import org.json.JSONObject;

public class PagerDutyEventPayload {

    private String summary;
    private String timestamp;
    private String severity;
    private String source;
    private String component;
    private String group;
    /**
     * Named clas because class is a reserved Java word. toJSONObject writes it under the key
     * "class".
     */
    private String clas;
    private PagerDutyEventCustomDetails customDetails;

    public String getSummary() {
        return this.summary;
    }
    public void setSummary(String value) {
        this.summary = value;
    }    
    
     public String getTimestamp() {
        return this.timestamp;
    }
    public void setTimestamp(String value) {
        this.timestamp = value;
    }    
    
     public String getSeverity() {
        return this.severity;
    }
    public void setSeverity(String value) {
        this.severity = value;
    } 
    
    public String getSource() {
        return this.source;
    }
    public void setSource(String value) {
        this.source = value;
    }  
    
      public String getComponent() {
        return this.component;
    }
    public void setComponent(String value) {
        this.component = value;
    }    
    
      public String getGroup() {
        return this.group;
    }
    
    public void setGroup(String value) {
        this.group = value;
    } 
    
    public String getClas() {
        return this.clas;
    }
    public void setClas(String value) {
        this.clas = value;
    }    
    
     public PagerDutyEventCustomDetails getCustomDetails() {
        return this.customDetails;
    }
    
    public void setCustomDetails(PagerDutyEventCustomDetails value) {
        this.customDetails = value;
    } 
    
    /**
     * Fields are added in declaration order and null ones are skipped. For example, setting only
     * summary and severity yields an object with just those two keys.
     */
    public JSONObject toJSONObject() throws TPIException{
        JSONObject jsonFields = new JSONObject();
        try {
            if (this.summary != null) {
                jsonFields.put("summary", this.summary);
            }
            if (this.timestamp != null) {
                jsonFields.put("timestamp", this.timestamp);
            }
            if (this.severity != null) {
                jsonFields.put("severity", this.severity);
            }
            if (this.source != null) {
                jsonFields.put("source", this.source);
            }
            if (this.component != null) {
                jsonFields.put("component", this.component);
            }
            if (this.group != null) {
                jsonFields.put("group", this.group);
            }
            if (this.clas != null) {
                jsonFields.put("class", this.clas);
            }
            if (this.customDetails != null) {
                // The custom details serialize themselves. A TPIException they raise passes
                // straight through, because only JSONException is caught here.
                jsonFields.put("custom_details", this.customDetails.toJSONObject());
            }
            return jsonFields;
        }
        catch(JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
    }
}
