/*
 * Holds one service-desk status (numeric id, display name, internal name), filled from a JSON
 * object and written back out as JSON.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

public class SDPStatus implements TPIModelInterface {

    private int id;
    private String name;
    private String internalName;

    public String getInternalName() {
        return internalName;
    }

    public void setInternalName(String internalName) {
        this.internalName = internalName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SDPStatus(JSONObject object) {
        // All three keys must be present and id must not be the empty string. Otherwise nothing is
        // copied and the fields stay at 0 and null instead of throwing. getInt also accepts a
        // numeric string such as "3".
        if (object != null && object.has("internal_name") && object.has("name") && object.has("id") && (!object.get("id").equals(""))) {
            this.id = object.getInt("id");
            this.internalName = object.getString("internal_name");
            this.name = object.getString("name");
        }
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject object = new JSONObject();
        // Output keys differ from the input: "internal_name" is read but "internalName" is
        // written; a null name or internalName is dropped by org.json's put.
        object.put("id", this.id);
        object.put("internalName", this.internalName);
        object.put("name",this.name);

        return object;
    }
}
