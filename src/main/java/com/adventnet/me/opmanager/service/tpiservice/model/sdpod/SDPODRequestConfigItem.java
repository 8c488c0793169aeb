/*
 * Holds one configuration item reference and renders it as the single-element JSON array that the
 * request payload uses under configuration_items. The constructors accept a name, an id or both.
 * linked_instance is set only through its setter.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODRequestConfigItem {

    private String name;
    private Long id;
    private String linked_instance;
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getLinked_instance() {
        return linked_instance;
    }
    public void setLinked_instance(String linked_instance) {
        this.linked_instance = linked_instance;
    }
    
    public SDPODRequestConfigItem(String name) {
        this.name = name;
    }
    
    public SDPODRequestConfigItem(Long id) {
        this.id = id;
    }
    
    public SDPODRequestConfigItem(String name, Long id) {
        this.name = name;
        this.id = id;
    }
    
 	/**
 	 * Returns an array of exactly one object. Name and linked_instance are left out when null,
 	 * empty or "none". The id is left out when null or 0 and is otherwise sent as a string. For
 	 * example, new SDPODRequestConfigItem("web01") gives [{"name":"web01"}].
 	 */
 	public JSONArray toJSON() throws JSONException {
        JSONArray retArray = new JSONArray();
        JSONObject object = new JSONObject();

        if(name != null && !name.equals("") && !name.equals("none")) {
            object.put("name", this.name);
        }
        if(id !=null && id != 0) {
            object.put("id", String.valueOf(this.id));
        }
        if(linked_instance !=null && !linked_instance.equals("") && !linked_instance.equals("none")) {
            object.put("linked_instance", this.linked_instance);
        }

        retArray.put(object);

        return retArray;
    }
}
