/*
 * Pairs a name with an id for one nested request attribute, such as category or priority, and
 * renders the pair as a JSON object.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import org.json.JSONException;
import org.json.JSONObject;

public class SDPODRequestDetails{

    private String name;
    private String id;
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

    public SDPODRequestDetails(String id){
        this.id = id;
    }
    public SDPODRequestDetails(){
    }
    public SDPODRequestDetails(String name, String id){
        this.name = name;
        this.id = id;
    }
    /**
     * Drops name or id when either is null, empty or "none". If both are dropped the result is {},
     * which SDPODRequest then leaves out of the payload.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject retObj = new JSONObject();
        
        if(name != null && !name.equals("") && !name.equals("none")) {
            retObj.put("name", this.name);
        }
        if(id !=null && !id.equals("") && !id.equals("none")) {
            retObj.put("id", this.id);
        }
        return retObj;
    }
}
