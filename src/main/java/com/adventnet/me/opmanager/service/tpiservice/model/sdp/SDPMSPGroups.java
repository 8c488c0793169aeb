/*
 * Holds one group record as a name and id pair, read from a response whose "operation" object
 * carries a "result" status and a "details" array. responseToList parses the raw response content
 * and stops on a non-success status. It then builds one SDPMSPGroups per array element, and
 * toJSONObject writes an instance back out under upper-case keys.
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

/**
 * Groups class of SDPMSP. Includes conversion from/to JSONObject
 */
public class SDPMSPGroups implements TPIModelInterface{

	private String groupname;
	private String groupid;

	/**
	 * Leaves both fields null until the setters are called.
	 */
	public SDPMSPGroups() {
	}

    public SDPMSPGroups(String groupname, String groupid) {
        this.groupname = groupname;
        this.groupid = groupid;
    }


	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject returnObj = new JSONObject();
		// Keys are upper case here, while responseToList reads lower-case "groupid" and
		// "groupname", so output does not mirror the parsed input; org.json's put drops a key
		// whose value is null.
		returnObj.put("GROUPID", groupid);
		returnObj.put("GROUPNAME", groupname);
		return returnObj;
	}

	public static TPIModelList<SDPMSPGroups> responseToList(OpManagerResponse response) throws TPIException{
		TPIModelList<SDPMSPGroups> modelList = new TPIModelList<>();
		try{
			JSONObject responseObj = new JSONObject(response.getContent());
			// A present "operation" whose result status is not "success", in any letter case,
			// throws with the server's message as both arguments; a missing "result", "status" or
			// "message" raises JSONException instead.
			if(responseObj.has("operation") && !responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
				throw new TPIException(responseObj.getJSONObject("operation").getJSONObject("result").getString("message"),responseObj.getJSONObject("operation").getJSONObject("result").getString("message"));
			}
			// If "operation" is absent, this getJSONObject throws JSONException, so such a
			// response ends in the unexpected_error path; without "details" the list comes back
			// empty.
			if(responseObj.getJSONObject("operation").has("details")){
				JSONArray items = responseObj.getJSONObject("operation").getJSONArray("details");
				for(int i=0; i<items.length(); i++){
					JSONObject itemObj = items.getJSONObject(i);
					// Every element needs both string fields, and one bad entry fails the whole
					// call, so no partial list is returned.
					SDPMSPGroups itemModel = new SDPMSPGroups(itemObj.getString("groupname"), itemObj.getString("groupid"));
					modelList.add(itemModel);
				}
			}
		}catch(JSONException jsonexe){
			// Logs the parse error and the raw content before replacing the error with the generic
			// unexpected_error code.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}
		return modelList;
	}
}
