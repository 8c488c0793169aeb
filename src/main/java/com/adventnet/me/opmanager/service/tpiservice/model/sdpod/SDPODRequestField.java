/*
 * Pairs a field type with the JSON array of values the desk allows for it. toJSONObject emits a
 * one-key object mapping the type to that array and wraps any JSON failure in a TPIException.
 * SDPODRequestFieldValues builds these instances when it splits an allowed_values reply.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODRequestField implements TPIModelInterface {

    private String fieldType;
    private JSONArray fieldValues;

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public JSONArray getFieldValues() {
        return fieldValues;
    }

    public void setFieldValues(JSONArray fieldValues) {
        this.fieldValues = fieldValues;
    }
    
    public SDPODRequestField(String fieldType, JSONArray fieldValues) {
        this.fieldType = fieldType;
        this.fieldValues = fieldValues;
    }

    /**
     * The output has exactly one key, so several fields are combined by SDPODRequestFieldValues
     * rather than here.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put(this.fieldType, this.fieldValues);
        }
        catch(JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
        return returnObj;
    }
}
