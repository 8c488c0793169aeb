/*
 * Turns a JSON response body into a list of label/value pairs. responseToList parses the content
 * and walks the "result" array, creating one instance per element. It copies "label" and "value"
 * only when present and leaves any missing one null. A JSONException is logged with the raw body
 * and rethrown as a TPIException.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNowPriority implements TPIModelInterface {
    private String label;
    private String value;

    public void setLabel(String label) {
        this.label = label;
    }
    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }

    public ServiceNowPriority() {
    }

    public ServiceNowPriority(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Results keep the order of the "result" array. Unlike the MID server parser, this one reads
     * values with getString instead of toString.
     */
    public static TPIModelList<ServiceNowPriority> responseToList(OpManagerResponse response) throws TPIException
    {
        TPIModelList<ServiceNowPriority> priorityTPIModelList = new TPIModelList<ServiceNowPriority>();
        try {
            JSONObject obj = new JSONObject(response.getContent());
            if(obj.has("result")){
                JSONArray array = obj.getJSONArray("result");
                // A missing "result" key and an empty array both end in an empty list.
                if(array.length() > 0){
                    JSONObject record;
                    for (int i = 0; i < array.length(); i++){
                        record = array.getJSONObject(i);
                        ServiceNowPriority servicenowPriority = new ServiceNowPriority();
                        if(record.has("label")){
                            servicenowPriority.setLabel(record.getString("label"));
                        }
                        if(record.has("value")){
                            // Each element gets its own new instance, so a record missing "value"
                            // keeps it null instead of reusing an earlier record's value.
                            servicenowPriority.setValue(record.getString("value"));
                        }
                        priorityTPIModelList.add(servicenowPriority);
                    }
                }
            }

        }
        catch (JSONException jsonexe)
        {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            // The list built so far is dropped, and callers receive the unexpected_error code with
            // the common ServiceNow code.
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SN_COMMON_ERROR_CODE);
        }

        return priorityTPIModelList;
    }
    
    @Override
    public JSONObject toJSONObject() throws TPIException {
        return null;
    }
}
