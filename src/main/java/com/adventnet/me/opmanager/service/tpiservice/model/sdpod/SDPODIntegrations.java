/*
 * Models a service desk integration's enabled flag with its name and id. toJSONObject sends only
 * the flag, wrapped under an integration key. responseToList returns the raw integrations array
 * after checking an optional response_status array. A non-2000 status raises the reported status
 * as TPIException. A JSONException is logged with the raw content and becomes the generic
 * unexpected-error TPIException.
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

public class SDPODIntegrations implements TPIModelInterface {
    
    /**
     * A primitive boolean, so it defaults to false and is never null.
     */
    private boolean is_enabled;
    private String name;
    private String id;

    public SDPODIntegrations(boolean is_enabled, String name, String id) {
        this.is_enabled = is_enabled;
        this.name = name;
        this.id = id;
    }

    /**
     * Enough for a toggle request, because toJSONObject writes only is_enabled; name and id stay
     * null.
     */
    public SDPODIntegrations(boolean is_enabled) {
        this.is_enabled = is_enabled;
    }

    
    public boolean isIs_enabled() {
        return is_enabled;
    }

    public void setIs_enabled(boolean is_enabled) {
        this.is_enabled = is_enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    
    
    /**
     * Produces {"integration": {"is_enabled": value}}. name and id are never written, so this body
     * can only change the flag.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        
        JSONObject toRet = new JSONObject();
        
        try{

            JSONObject toput = new JSONObject();
            toput.put("is_enabled", is_enabled);
            toRet.put("integration", toput);
            
            
            return toRet;
        }catch(JSONException jse){
            throw new TPIException(jse.toString(), jse.getMessage());
        }
    }
    
  
    
    /**
     * Elements are returned as raw JSON objects, not models. An absent integrations key yields an
     * empty array.
     */
    public static JSONArray responseToList(OpManagerResponse response) throws TPIException {
        
        JSONArray retArray = new JSONArray();
        
        try {
            
            JSONObject responseObj = new JSONObject(response.getContent());
            
            //Check for response codes
            if (responseObj.has("response_status")) {

                // Only the first response_status element is read. A code other than 2000 stops the
                // call before the payload is touched.
                if(responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code") != 2000) {
                    throw new TPIException(responseObj.getJSONArray("response_status").getJSONObject(0).getString("status"), responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code"));
                }

            }
            
            if (responseObj.has("integrations")) {
                
                retArray = responseObj.getJSONArray("integrations");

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
