/*
 * Holds one priority record with id, name and deleted flag, converted from and to JSON.
 * responseToList reads an "operation" response, rejects a non-success status, and maps every
 * "details" element to an instance. toJSONObject writes the same three values back under ID, NAME
 * and ISDELETED.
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
 * Priority class of SDPMSP. Includes conversion from/to JSONObject
 */
public class SDPMSPPriority implements TPIModelInterface{
	
	private String priorityid;
	private String isdeleted;
	private String priorityname; 
    
	/**
	 * Argument order is id, deleted flag, name, which differs from the order of keys toJSONObject
	 * writes; responseToList passes values in this constructor order.
	 */
	public SDPMSPPriority(String priorityid, String isdeleted, String priorityname) {
		this.priorityid = priorityid;
        this.isdeleted=isdeleted;
        this.priorityname=priorityname;
	}
	
	public String getPriorityid() {
		return priorityid;
	}

	public void setPriorityid(String priorityid) {
		this.priorityid = priorityid;
	}


	public String getIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(String isdeleted) {
		this.isdeleted = isdeleted;
	}

	public String getPriorityname() {
		return priorityname;
	}

	public void setPriorityname(String priorityname) {
		this.priorityname = priorityname;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject returnObj = new JSONObject();
		// The upper-case output keys differ from the lower-case keys parsed in responseToList, and
		// a null field is omitted by org.json's put.
		returnObj.put("ID", priorityid);
		returnObj.put("NAME", priorityname);
		returnObj.put("ISDELETED", isdeleted);
		return returnObj;
	}

	public static TPIModelList<SDPMSPPriority> responseToList(OpManagerResponse response) throws TPIException {
		TPIModelList<SDPMSPPriority> modelList =  new TPIModelList<>();
		try {
			JSONObject responseObj = new JSONObject(response.getContent());
			// The status comparison ignores case, so "SUCCESS" or "Success" pass; any other value
			// throws with the result message as both arguments.
			if(responseObj.has("operation") && !responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
				throw new TPIException(responseObj.getJSONObject("operation").getJSONObject("result").getString("message"),responseObj.getJSONObject("operation").getJSONObject("result").getString("message"));
			}
			// Reaching here needs "operation" present, since getJSONObject throws JSONException
			// for a missing key; with no "details" the returned list is empty, never null.
			if(responseObj.getJSONObject("operation").has("details")) {
				JSONArray items = responseObj.getJSONObject("operation").getJSONArray("details");
				for (int i = 0; i < items.length(); i++) {
					JSONObject itemObj = items.getJSONObject(i);
					// Each element needs "priorityid", "isdeleted" and "priorityname"; one missing
					// key discards the whole list.
					SDPMSPPriority itemModel = new SDPMSPPriority(itemObj.getString("priorityid"), itemObj.getString("isdeleted"), itemObj.getString("priorityname"));
					modelList.add(itemModel);
				}
			}
		} catch (JSONException jsonexe) {
			// Logs the error and the raw content to the configured error logger, then throws the
			// generic unexpected_error code.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}
		return modelList;
	}

}
