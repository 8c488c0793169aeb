/*
 * Holds one subcategory record with id, name and deleted flag, plus a category id that only its
 * setter fills. responseToList runs a status check on an "operation" response, then maps each
 * element of its "details" array to an instance. toJSONObject writes the id, name and deleted flag
 * under upper-case keys.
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

public class SDPMSPSubCategory implements TPIModelInterface {

	private String subcategoryId;
	/**
	 * Not set by the constructor or by responseToList, and not written by toJSONObject, so it
	 * stays null until setCategoryid is called.
	 */
	private String categoryid;
	private String isdeleted;
	private String name; 


	/**
	 * Argument order is id, name, deleted flag, matching the call in responseToList.
	 */
	public SDPMSPSubCategory(String subcategoryId, String name, String isdeleted) {
		super();
		this.isdeleted=isdeleted;
		this.name=name;
		this.subcategoryId=subcategoryId;
	}

	
	public String getCategoryid() {
		return categoryid;
	}
	
    public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}


	public String getIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(String isdeleted) {
		this.isdeleted = isdeleted;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubcategoryId() {
		return subcategoryId;
	}

	public void setSubcategoryId(String subcategoryId) {
		this.subcategoryId = subcategoryId;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject returnObj = new JSONObject();
		// Output keys are ID, NAME and ISDELETED, and a null field is omitted by org.json's put.
		returnObj.put("ID", subcategoryId);
		returnObj.put("NAME", name);
		returnObj.put("ISDELETED", isdeleted);
		return returnObj;
	}

	public static TPIModelList<SDPMSPSubCategory> responseToList(OpManagerResponse response) throws TPIException{
		TPIModelList<SDPMSPSubCategory> modelList = new TPIModelList<>();
		try{
			JSONObject responseObj = new JSONObject(response.getContent());
			// A present "operation" with a non-success result throws TPIException with the server
			// message twice; case is ignored in the comparison.
			if(responseObj.has("operation") && !responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
				throw new TPIException(responseObj.getJSONObject("operation").getJSONObject("result").getString("message"),responseObj.getJSONObject("operation").getJSONObject("result").getString("message"));
			}
			// If "operation" is missing, getJSONObject throws JSONException and the call ends in
			// the unexpected_error path; with no "details" an empty list is returned.
			if(responseObj.getJSONObject("operation").has("details")){
				JSONArray items = responseObj.getJSONObject("operation").getJSONArray("details");
				for(int i=0; i<items.length(); i++){
					JSONObject itemObj = items.getJSONObject(i);
					// Each element must carry "subcategoryid", "name" and "isdeleted"; one missing
					// key abandons the whole list.
					SDPMSPSubCategory itemModel = new SDPMSPSubCategory(itemObj.getString("subcategoryid"), itemObj.getString("name"), itemObj.getString("isdeleted"));
					modelList.add(itemModel);
				}
			}
		}catch(JSONException jsonexe){
			// The original parse message and the raw content go to the error logger, while the
			// caller sees only the generic code.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}
		return modelList;
	}

}
