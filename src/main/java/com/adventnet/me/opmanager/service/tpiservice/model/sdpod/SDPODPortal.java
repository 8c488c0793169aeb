/*
 * Holds a portal's name, display name and type, and turns them into the JSON object the API uses
 * for a portal field.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * SDPODPortal class is a wrapper for portal field in SDPOD API
 *
 */
public class SDPODPortal implements TPIModelInterface {

    private String portalName;
    private String portalDisplayName;
    private String portalType;

    public String getPortalName() {
        return portalName;
    }

    public void setPortalName(String portalName) {
        this.portalName = portalName;
    }

    public String getPortalDisplayName() {
        return portalDisplayName;
    }

    public void setPortalDisplayName(String portalDisplayName) {
        this.portalDisplayName = portalDisplayName;
    }

    public String getPortalType() {
        return portalType;
    }

    public void setPortalType(String portalType) {
        this.portalType = portalType;
    }

    /**
     * This is the only constructor, so all three values are given at creation; any of them may be
     * null.
     */
    public SDPODPortal(String portalName, String portalDisplayName, String portalType) {
        this.portalName = portalName;
        this.portalDisplayName = portalDisplayName;
        this.portalType = portalType;
    }

    /**
     * Declares JSONException instead of wrapping it in TPIException. Null values are left out of
     * the result because put removes a key given null.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnVal = new JSONObject();
        returnVal.put("name", portalName);
        returnVal.put("display_name", portalDisplayName);
        returnVal.put("type", portalType);
        return returnVal;
    }
}
