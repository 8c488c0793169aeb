/*
 * Wraps the description of a note on a request, writes it as either a "request_note" or a "note"
 * payload, and reads one back from a reply. responseToObject first checks response_status and
 * raises TPIException from the first message's type and text when the status is not success. It
 * then takes the description from whichever note object is present. The result is null when the
 * reply has no note object.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SDPV3Notes implements TPIModelInterface {

    private String description;

    public SDPV3Notes(String description){
        this.description = description;
    }

    public SDPV3Notes(){}

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Wraps the description under "request_note"; a null description is dropped by put, which
     * gives {"request_note":{}}.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject toRet = new JSONObject();
        JSONObject toPut = new JSONObject();
        toPut.put("description", description);
        toRet.put("request_note", toPut);

        return toRet;
    }

    /**
     * Same body as toJSONObject, but under the key "note".
     */
    public JSONObject toNewJSONObject() throws JSONException {
        JSONObject toRet = new JSONObject();
        JSONObject toPut = new JSONObject();
        toPut.put("description", description);
        toRet.put("note", toPut);

        return toRet;
    }

    public static SDPV3Notes responseToObject(OpManagerResponse response) throws TPIException{
        SDPV3Notes notes=null;
        JSONObject responseObj=null;
        JSONObject items=null;
        try{
            responseObj=new JSONObject(response.getContent());
            // The status check runs only when "response_status" exists; a reply without it goes
            // straight to reading the note.
            if(responseObj.has("response_status") == true){    //No I18N
                if(!responseObj.getJSONObject("response_status").getString("status").equalsIgnoreCase("success")){
                    // Only the first message is used; an empty messages array makes
                    // getJSONObject(0) throw JSONException, which becomes the generic error.
                    throw new TPIException(responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("type"),
                            responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("message"));	//No I18N
                }

            }

            // The two keys are checked in order, so when both are present the "note" object
            // replaces the result built from "request_note".
            if(responseObj.has("request_note")==true){
                items=responseObj.getJSONObject("request_note");
                notes = new SDPV3Notes(items.getString("description"));
            }
            if(responseObj.has("note")==true){
                items=responseObj.getJSONObject("note");
                notes = new SDPV3Notes(items.getString("description"));
            }
            // Null when neither key is present; callers must check for it.
            return notes;
        }
        catch(JSONException jsonexe){
            // The JSON problem and the raw reply are logged; the caller sees only the generic
            // unexpected_error code.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ response.getContent());	//No I18N
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);	//No I18N
        }


    }

}
