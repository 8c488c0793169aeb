package com.adventnet.me.opmanager.service.tpiservice.model.office365;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attachment of a Graph mail message, tagged with its @odata.type.
 */
public class Office365MessageAttachment implements TPIModelInterface {

    private String dataType;
    private String name;
    private String contentBytes;

    /**
     * contentBytes stays null until setContentBytes is called, and until then the key is absent
     * from the JSON.
     */
    public Office365MessageAttachment(String dataType, String name) {
        this.dataType = dataType;
        this.name = name;
    }

    public Office365MessageAttachment(String dataType, String name, String contentBytes) {
        this.dataType = dataType;
        this.name = name;
        this.contentBytes = contentBytes;
    }

    public String getName() {
        return name;
    }

    public String getContentBytes() {
        return contentBytes;
    }

    public void setContentBytes(String contentBytes) {
        this.contentBytes = contentBytes;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("@odata.type", dataType);
        returnObj.put("name", name);
        returnObj.put("contentBytes", contentBytes);
        return returnObj;
    }
}
