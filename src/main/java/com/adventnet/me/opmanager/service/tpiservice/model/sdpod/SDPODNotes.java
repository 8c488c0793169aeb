/*
 * Models a note attached to a request: its text and three notification and visibility flags that
 * start out true. A note can be built from its parts, from an SDPODRequest's description, or by
 * parsing a JSON object with responseToObject. toJSONObject wraps the values under request_note
 * for sending.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * SDPODNotes class is a wrapper for notes in SDPOD API
 *
 */
public class SDPODNotes implements TPIModelInterface {

    private String description;
    /**
     * All three flags default to true. The no-argument constructor and responseToObject therefore
     * start from true, and a flag changes only when the JSON names it.
     */
    private Boolean notifyTechnician = true;
    private Boolean showToRequester = true;
    private Boolean addToLinkedRequests = true;

    public SDPODNotes() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getNotifyTechnician() {
        return notifyTechnician;
    }

    public void setNotifyTechnician(Boolean notifyTechnician) {
        this.notifyTechnician = notifyTechnician;
    }

    public Boolean getShowToRequester() {
        return showToRequester;
    }

    public void setShowToRequester(Boolean showToRequester) {
        this.showToRequester = showToRequester;
    }

    public Boolean getAddToLinkedRequests() {
        return addToLinkedRequests;
    }

    public void setAddToLinkedRequests(Boolean addToLinkedRequests) {
        this.addToLinkedRequests = addToLinkedRequests;
    }

    public SDPODNotes(String description, Boolean notifyTechnician, Boolean showToRequester, Boolean addToLinkedRequests) {
        this.description = description;
        this.notifyTechnician = notifyTechnician;
        this.showToRequester = showToRequester;
        this.addToLinkedRequests = addToLinkedRequests;
    }

    /**
     * Only the description comes from the request; the flags are set to true regardless.
     */
    public SDPODNotes(SDPODRequest request) {
        this.description = request.getDescription();
        this.notifyTechnician = true;
        this.showToRequester = true;
        this.addToLinkedRequests = true;
    }

    /**
     * Keys missing from the object leave the defaults in place; for example,
     * {"description":"Rebooted","notify_technician":false} gives notifyTechnician false and the
     * other two flags true. getBoolean accepts a boolean or the strings "true" and "false";
     * anything else raises JSONException.
     */
    public static SDPODNotes responseToObject(JSONObject object) throws TPIException {
        SDPODNotes notesObject = new SDPODNotes();
        try {
            if (object.has("description")) {
                notesObject.description = (String) object.get("description");
            }
            if (object.has("show_to_requester")) {
                notesObject.showToRequester = object.getBoolean("show_to_requester");
            }
            if (object.has("add_to_linked_requests")) {
                notesObject.addToLinkedRequests = object.getBoolean("add_to_linked_requests");
            }
            if (object.has("notify_technician")) {
                notesObject.notifyTechnician = object.getBoolean("notify_technician");
            }

            return notesObject;
        } catch (JSONException ex) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + object);
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7030);
        }
    }

    /**
     * Produces {"request_note":{...}}. A null description is left out, since org.json's put
     * removes a key given null.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject notesObj = new JSONObject();
        JSONObject innerObj = new JSONObject();
        try {
            innerObj.put("description", this.description);
            innerObj.put("notify_technician", this.notifyTechnician);
            innerObj.put("show_to_requester", this.showToRequester);
            innerObj.put("add_to_linked_requests", this.addToLinkedRequests);
            notesObj.put("request_note", innerObj);
            return notesObj;
        } catch (JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
    }
}
