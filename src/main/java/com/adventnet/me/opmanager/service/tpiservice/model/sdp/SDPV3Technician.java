/*
 * Models a technician as a name and an id, plus a group id used only to build a list query.
 * getInputJSONObject builds a search body that asks for technicians whose support_group is the
 * group id. responseToObject parses the service's reply into a TPIModelList of instances.
 * toJSONObject emits each technician with upper-case TECHNICIANID and TECHNICIANNAME keys.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPV3Technician implements TPIModelInterface {

    private String groupId;
    private String technicianName;
    private String technicianId;

    public SDPV3Technician(String nm, String id) {
        this.technicianName = nm;
        this.technicianId = id;
    }

    public SDPV3Technician() {

    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String id) {
        this.groupId = id;
    }

    public String gettechnicianName() {
        return technicianName;
    }

    public void settechnicianName(String dispName) {
        this.technicianName = dispName;
    }

    public String getTECHNICIANID() {
        return technicianId;
    }

    public void setTECHNICIANID(String id) {
        this.technicianId = id;
    }

    /**
     * Produces
     * {"fields_required":["name"],"list_info":{"search_criteria":{"field":"support_group","value":groupId,"condition":"is"}}};
     * with a null groupId, org.json drops the value key.
     */
    public JSONObject getInputJSONObject() throws JSONException {

        JSONObject obj = new JSONObject();
        obj = new JSONObject("{'fields_required':[],'list_info':{'search_criteria':{}}}");
        JSONObject toPut = obj.getJSONObject("list_info").getJSONObject("search_criteria");
        toPut.put("field", "support_group");
        toPut.put("value", groupId);
        toPut.put("condition", "is");

        obj.getJSONArray("fields_required").put("name");
        return obj;

    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject returnObj = new JSONObject();
        // A null id or name drops its key rather than storing null.
        returnObj.put("TECHNICIANID", technicianId);
        returnObj.put("TECHNICIANNAME", technicianName);
        return returnObj;
    }

    public static TPIModelList<SDPV3Technician> responseToObject(OpManagerResponse response) throws TPIException {
        TPIModelList<SDPV3Technician> modelList = new TPIModelList<SDPV3Technician>();
        try {
            JSONObject responseObj
                    = new JSONObject(response.getContent());

            // Here response_status must be an array; if it is missing or is an object,
            // JSONException leads to the generic unexpected_error TPIException.
            JSONArray statusArray = responseObj.getJSONArray("response_status");

            if (!((String) statusArray.getJSONObject(0).get("status")).equalsIgnoreCase("success")) {
                JSONArray messages = statusArray.getJSONObject(0).getJSONArray("messages");
                String message = new String();
                // Only the last message survives the loop; with no messages, the exception gets
                // empty text for both message and code.
                for (int i = 0; i < messages.length(); i++) {
                    message = (String) messages.getJSONObject(i).get("message");
                }
                throw new TPIException(message, message);

            }

            // A reply without technicians yields an empty list; an entry lacking a string name or
            // id aborts the whole parse, so no partial list is returned.
            if (responseObj.has("technicians")) {
                JSONArray items = responseObj.getJSONArray("technicians");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemObj = items.getJSONObject(i);
                    SDPV3Technician itemModel
                            = new SDPV3Technician(itemObj.getString("name"),
                                    itemObj.getString("id"));
                    modelList.add(itemModel);
                }
            }
        } catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler()
                    .getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler()
                    .getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return modelList;
    }
}
