/*
 * Collects the optional parts of a request input (an entity object, list_info paging data and a
 * fields_required array) and merges them into one JSON object. Each part is set through its
 * setter, and toJSONObject includes only the parts that are non-null.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDPODInputData implements TPIModelInterface {
    
    private JSONObject entity;
    private SDPODListInfo list_info;
    private JSONArray fields_required;

    public JSONObject getEntity() {
        return entity;
    }

    public void setEntity(JSONObject entity) {
        this.entity = entity;
    }

    public SDPODListInfo getList_info() {
        return list_info;
    }

    public void setList_info(SDPODListInfo list_info) {
        this.list_info = list_info;
    }

    public JSONArray getFields_required() {
        return fields_required;
    }

    public void setFields_required(JSONArray fields_required) {
        this.fields_required = fields_required;
    }
    
    /**
     * With nothing set, the result is an empty object. list_info is serialized through its own
     * toJSONObject, and a TPIException from it propagates to the caller.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        
        JSONObject returnObj = new JSONObject();
        
        if(entity != null) {
            returnObj.put("entity", entity);
        }
        
        if(fields_required != null) {
            returnObj.put("fields_required", fields_required);
        }
        
        if (list_info != null) {
            returnObj.put("list_info", list_info.toJSONObject());
        }
        
        return returnObj;
    }


}
