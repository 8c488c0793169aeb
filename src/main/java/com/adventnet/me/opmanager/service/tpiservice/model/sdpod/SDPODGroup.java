/*
 * Represents a service desk group as an id and name pair, converting it to JSON and building a
 * typed TPIModelList from a groups response. responseToList first checks an optional
 * response_status array and raises the reported status when its code is not 2000. It then maps
 * each element of groups to a model. Any JSONException along the way is logged together with the
 * raw content and replaced by the generic unexpected-error TPIException.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODGroup implements TPIModelInterface {
    
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * This is the only constructor, so both values are supplied at creation. The parser passes
     * them straight from the response.
     */
    public SDPODGroup(String id, String name) {
        this.id = id;
        this.name = name;
    }
    
    /**
     * Returns a flat object with id and name. org.json's put omits either key when its value is
     * null.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        
        JSONObject returnObj = new JSONObject();
        
        try {
            returnObj.put("id", id);
            returnObj.put("name", name);

            return returnObj;
        }
        catch (JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
        
    }
    
    /**
     * Returns an empty list when groups is absent. Unlike the category parser, this one has no
     * skipping: every element must be an object with string-readable id and name keys. A single
     * malformed entry aborts the call through the generic error, and the entries parsed before it
     * are discarded.
     */
    public static TPIModelList<SDPODGroup> responseToList(OpManagerResponse response) throws TPIException {
        
        TPIModelList<SDPODGroup> modelList = new TPIModelList<>();
        
        try {

            JSONObject responseObj = new JSONObject(response.getContent());
            
            //Check for response codes
            if (responseObj.has("response_status")) {
                
                // The first element of the response_status array decides. A status_code other than
                // 2000 throws TPIException with that status text and code, while an empty array
                // fails as JSONException.
                if(responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code") != 2000) {
                    throw new TPIException(responseObj.getJSONArray("response_status").getJSONObject(0).getString("status"), responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code"));
                }
                
            }

            if (responseObj.has("groups")) {
                
                JSONArray groups = responseObj.getJSONArray("groups");

                for(int i = 0 ; i < groups.length() ; i++) {
                    JSONObject groupObj = groups.getJSONObject(i);
                    // getString throws JSONException when the key is missing, and that exception
                    // lands in the catch below.
                    SDPODGroup groupModel = new SDPODGroup(groupObj.getString("id"), groupObj.getString("name"));
                    
                    modelList.add(groupModel);
                }

            }
        }
        catch (JSONException jsonexe) {
            Logger.getLogger(com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return modelList;
        
    }
}
