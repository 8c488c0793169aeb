/*
 * Represents a note attached to a work order, identified by woID, and moves it between JSON
 * shapes. getInputNotesObject builds the nested request body for adding a note, toJSONObject gives
 * a flat upper-case view of all seven fields, and responseToObject reads a response back into one
 * instance. All fields are plain strings, set through either constructor or the setters.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPNotes implements TPIModelInterface
{

	
	private String userId;
	private String isPublic;
	private String notesText;
	private String userName;
	private String notesId;
	private String notesDate;
	private String woID;

	
	/**
	 * Empty instance; this is also what responseToObject returns when the response carries no
	 * Details entries.
	 */
	public SDPNotes()
	{
		
	}
	
	public SDPNotes(String userId, String isPublic, String notesText, String userName, String notesId, String notesDate, String woID)
	{
		this.userId = userId;
		this.isPublic = isPublic;
		this.notesText = notesText;
		this.userName = userName;
		this.notesId = notesId;
		this.notesDate = notesDate;
		this.woID = woID;
	}
	
	
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getNotesText() {
        return notesText;
    }

    public void setNotesText(String notesText) {
        this.notesText = notesText;
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    public String getNotesId() {
        return notesId;
    }

    public void setNotesId(String notesId) {
        this.notesId = notesId;
    }
    
    public String getNotesDate() {
        return notesDate;
    }

    public void setNotesDate(String notesDate) {
        this.notesDate = notesDate;
    }
    
    public String getWoID() {
        return woID;
    }

    public void setWoID(String woID) {
        this.woID = woID;
    }
	
	
	/**
	 * Uses the same upper-case keys that responseToObject reads from each Details entry, with woID
	 * written under WORKORDERID; null fields are dropped by org.json.
	 */
	@Override
	public JSONObject toJSONObject() throws JSONException {
		
		JSONObject toRet = new JSONObject();
		toRet.put("USERID", userId);
		toRet.put("ISPUBLIC", isPublic);
		toRet.put("NOTESTEXT", notesText);
		toRet.put("USERNAME", userName);
		toRet.put("NOTESID", notesId);
		toRet.put("NOTESDATE", notesDate);
		toRet.put("WORKORDERID", woID);
		return toRet;
		
	} 

	/**
	 * Builds operation.details.notes.note by parsing a single-quoted template, which the lenient
	 * org.json parser accepts, then fills the innermost note. ispublic is added only when it is
	 * set, and notestext is dropped if null; no other field is sent.
	 */
	public JSONObject getInputNotesObject() throws JSONException {
		
		JSONObject toRet = new JSONObject("{'operation': {'details': {'notes':{}}}}");
		JSONObject notes = toRet.getJSONObject("operation").getJSONObject("details").getJSONObject("notes");
		JSONObject note = new JSONObject();
		if(isPublic != null)
			note.put("ispublic", isPublic);
		note.put("notestext", notesText);
		notes.put("note", note);
		
		return toRet;
	}

	/**
	 * Throws with the server message when operation.result.status is not success. Otherwise each
	 * entry of the top-level Details array replaces the previous result, so the returned note
	 * comes from the last entry; an absent or empty array leaves the empty instance.
	 */
	public static SDPNotes responseToObject(OpManagerResponse response) throws TPIException{
		SDPNotes notes = new SDPNotes();
		
		try {
			JSONObject responseObj = new JSONObject(response.getContent());
			
			if(responseObj.has("operation")){
				if(!responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
					throw new TPIException(responseObj.getJSONObject("operation").getJSONObject("result").getString("message"), responseObj.getJSONObject("operation").getJSONObject("result").getString("message"));
				}
			}
			
			if(responseObj.has("Details")){
				
				JSONArray items = responseObj.getJSONArray("Details");
				
				for(int i=0;i<items.length();i++){
					JSONObject itemObj = items.getJSONObject(i);
					 // All seven keys must be present and readable by getString, or the
					 // JSONException path below is taken.
					 notes = new SDPNotes (
							itemObj.getString("USERID"),
							itemObj.getString("ISPUBLIC"),
							itemObj.getString("NOTESTEXT"),
							itemObj.getString("USERNAME"),
							itemObj.getString("NOTESID"),
							itemObj.getString("NOTESDATE"),
							itemObj.getString("WORKORDERID")
							);
				}
			
			}
			
		}catch(JSONException jsonexe){
				// JSON errors are logged with the raw body and rethrown as the generic
				// unexpected_error TPIException.
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}
		
		return notes;
	}
}
