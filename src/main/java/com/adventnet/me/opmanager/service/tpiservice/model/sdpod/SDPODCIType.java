/*
 * Models a CI type record for the service desk API in both directions: toJSONObject builds a
 * request body wrapped under a ci_type key, and two static parsers read response bodies.
 * responseToObj turns one response into a single instance, and responseToList returns the raw
 * ci_types array. Both parsers check an optional response_status entry first and raise
 * TPIException with its status text and code when status_code is not 2000, before any payload is
 * read. The single-object parser lets JSONException reach the caller. The list parser logs the
 * failure and the raw content, then throws a TPIException with the common error code.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODCIType implements TPIModelInterface {
    
    /**
     * Filled from the response's id key. toJSONObject never writes it, so a serialized body
     * carries no id.
     */
    private String ci_id;
    private String display_name;
    private String name;
    private String api_plural_name;
    private String category;
    private String display_name_plural;
    /**
     * Holds only the id of the parent type. toJSONObject wraps it back into an object with a
     * single id key.
     */
    private String inherits;
    
    public SDPODCIType() {
    }

    public SDPODCIType(String ci_id, String display_name) {
        this.ci_id = ci_id;
        this.display_name = display_name;
    }

    /**
     * Used by responseToObj. The category field is left unset by every constructor.
     */
    public SDPODCIType(String ci_id, String display_name, String name, String api_plural_name, String display_name_plural, String inherits) {
        this.ci_id = ci_id;
        this.display_name = display_name;
        this.name = name;
        this.api_plural_name = api_plural_name;
        this.display_name_plural = display_name_plural;
        this.inherits = inherits;
    }
     
    public String getCi_id() {
        return ci_id;
    }

    public void setCi_id(String ci_id) {
        this.ci_id = ci_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApi_plural_name() {
        return api_plural_name;
    }

    public void setApi_plural_name(String api_plural_name) {
        this.api_plural_name = api_plural_name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDisplay_name_plural() {
        return display_name_plural;
    }

    public void setDisplay_name_plural(String display_name_plural) {
        this.display_name_plural = display_name_plural;
    }

    public String getInherits() {
        return inherits;
    }

    public void setInherits(String id) {
        this.inherits = id;
    }
    
    /**
     * Builds {"ci_type": {name, display_name, api_plural_name, display_name_plural, inherits:
     * {id}}}. org.json's put drops a key whose value is null, so unset fields are omitted.
     * inherits is still present as an object, which may be empty.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        
        JSONObject retobj = new JSONObject();
        try {
            retobj.put("name", name);
            retobj.put("display_name", display_name);
            retobj.put("api_plural_name", api_plural_name);
            retobj.put("display_name_plural", display_name_plural);
            retobj.put("inherits", new JSONObject().put("id", inherits));
            return new JSONObject().put("ci_type", retobj);
        }
        catch (JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
        
        
    }
    
    /**
     * JSONException is thrown directly, not wrapped, in three cases: the content is not JSON, one
     * of the six ci_type keys is missing, or inherits is missing or not an object. With no ci_type
     * key the result is the empty instance from the first line, with every field null.
     */
    public static SDPODCIType responseToObj(OpManagerResponse response) throws TPIException, JSONException {
        
        SDPODCIType fieldModel = new SDPODCIType();
       JSONObject responseObj = new JSONObject(response.getContent());
       
       //Check for response codes
       if (responseObj.has("response_status")) {
           
            // Here response_status is read as a single object. A status_code other than 2000
            // becomes a TPIException carrying the status text and that code.
            if(responseObj.getJSONObject("response_status").getInt("status_code") != 2000) {
                throw new TPIException(responseObj.getJSONObject("response_status").getString("status"), responseObj.getJSONObject("response_status").getInt("status_code"));
            }
            
        }
        
        if (responseObj.has("ci_type")) {
            
            JSONObject ciType = responseObj.getJSONObject("ci_type");
            
            fieldModel = new SDPODCIType(ciType.getString("id"),ciType.getString("display_name"),ciType.getString("name"),ciType.getString("api_plural_name"),ciType.getString("display_name_plural"),ciType.getJSONObject("inherits").getString("id"));

        }
        
        
       return fieldModel;
            
    }
    
    /**
     * Returns the ci_types array as received, without turning its elements into models. An absent
     * key yields an empty array. The catch clause names only JSONException: any parse or lookup
     * failure is logged with the full content and replaced by the generic unexpected-error
     * TPIException.
     */
    public static JSONArray responseToList(OpManagerResponse response) throws TPIException {
        
        JSONArray retArray = new JSONArray();
        
        try {
            
            JSONObject responseObj = new JSONObject(response.getContent());
            
            //Check for response codes
            if (responseObj.has("response_status")) {

                // Here response_status must be an array whose first element holds status_code and
                // status. An empty array fails with JSONException and ends in the generic error.
                if(responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code") != 2000) {
                    throw new TPIException(responseObj.getJSONArray("response_status").getJSONObject(0).getString("status"), responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code"));
                }

            }
            
            if (responseObj.has("ci_types")) {
                
                retArray = responseObj.getJSONArray("ci_types");

            }

            return retArray;
        }
        catch (JSONException jsonexe) {
            Logger.getLogger(com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        
    
    }
}
