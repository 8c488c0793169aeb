/*
 * Collects the allowed values for each request field, either from a given list or by splitting the
 * allowed_values object of a desk reply. Each key whose value is an array becomes one
 * SDPODRequestField. getRequestField looks one up by type, and toJSONObject joins them back into a
 * single object keyed by type.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODRequestFieldValues implements TPIModelInterface {

    private List<SDPODRequestField> requestFields;

    public List<SDPODRequestField> getRequestFields() {
        return requestFields;
    }

    public void setRequestFields(List<SDPODRequestField> requestFields) {
        this.requestFields = requestFields;
    }

    public SDPODRequestFieldValues(List<SDPODRequestField> requestFields) {
        this.requestFields = requestFields;
    }
	
	/**
	 * A body that is not a JSON object throws JSONException from this constructor. Without an
	 * allowed_values key, the list is simply left empty.
	 */
	public SDPODRequestFieldValues(OpManagerResponse response) throws TPIException, JSONException {
        
        requestFields = new ArrayList<>();
        JSONObject responseObj = new JSONObject(response.getContent());

        if(responseObj.has("allowed_values")) {
            JSONObject allowed_values = responseObj.getJSONObject("allowed_values");
            Iterator<String>  itr = allowed_values.keys();
            while(itr.hasNext()) {
                String fieldType = itr.next();
                try {
                    // Keys whose value is not an array, such as a nested object or a string, are
                    // skipped.
                    if(fieldType != null && !fieldType.equals("") && allowed_values.has(fieldType) && allowed_values.get(fieldType) instanceof JSONArray) {
                        SDPODRequestField requestField = new SDPODRequestField(fieldType, allowed_values.getJSONArray(fieldType));
                        requestFields.add(requestField);
                    }
                }
                catch(Exception ex) {
                    Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
                }
            }
        }
	}

    public SDPODRequestField getRequestField(String fieldType) {

        SDPODRequestField requestField = null;
        // Returns null for a null or empty type, or when no entry matches. If several entries
        // share the type, the last one in the list wins.
        if(fieldType != null && !fieldType.equals("")) {
            for(SDPODRequestField sdpodRequestField : this.requestFields) {
                if(sdpodRequestField.getFieldType().equals(fieldType)) {
                    requestField = sdpodRequestField;
                }
            }
        }
        return requestField;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException{

        JSONObject returnObj = new JSONObject();

        // Entries with the same type overwrite each other, so the last one is kept, which matches
        // getRequestField.
        for(SDPODRequestField sdpodRequestField : this.requestFields) {
            returnObj.put(sdpodRequestField.getFieldType(), sdpodRequestField.getFieldValues());
        }

        return returnObj;
    }
}
