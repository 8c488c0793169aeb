package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * SDPInputObject Model tells about the Input parameters sent in SDP.
 * </p>
 */
public class SDPInputObject implements TPIModelInterface {

    private JSONObject input_data;

    /**
     * <p>
     * Builds a SDPInputObject.
     * </p>
     * 
     * @param input_data
     *            Input data to be sent to API.
     */
    public SDPInputObject(JSONObject input_data) {
        this.input_data = input_data;
    }

    public SDPInputObject() {
    }

    /**
     * Returns the input_data.
     * 
     * @return the input_data
     */
    public JSONObject getInput_data() {
        return input_data;
    }

    /**
     * Sets the parameter input_data.
     * 
     * @param input_data
     *            the input_data to set
     */
    public void setInput_data(JSONObject input_data) {
        this.input_data = input_data;
    }

    /**
     * Returns JSONObject of this Object
     * 
     * @throws TPIException
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = null;
        try {
            // Wraps the data as {"operation":{"details":...}}, the envelope the SDP replies also
            // use.
            returnObj = new JSONObject("{" + "'operation':{" + "}" + "}");
            JSONObject toPut = returnObj.getJSONObject("operation");
            // A missing payload is replaced with an empty object and kept in the field, so later
            // calls reuse it.
            if (input_data == null) {
                this.input_data = new JSONObject();
            }
            toPut.put("details", this.input_data);
        } catch (JSONException jsonex) {
            // The exception is built but not thrown, so on a JSON error this returns whatever
            // returnObj held, possibly null.
            new TPIException(jsonex.toString(), jsonex.getMessage());
        }
        return returnObj;
    }
}
