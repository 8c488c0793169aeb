/*
 * Holds one item record (id, name, deleted flag and subcategory id) parsed from an
 * "operation"/"details" style response. responseToList checks the result status, then turns each
 * element of the "details" array into an instance. toJSONObject emits the id, name and deleted
 * flag under upper-case keys.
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

public class SDPMSPItem implements TPIModelInterface{

	private String itemid;
	private String name;
	private String isdeleted;
	private String subcategoryid;
    
	/**
	 * Values are stored as given and no field is checked or converted, so isdeleted stays whatever
	 * string the server sent.
	 */
	public SDPMSPItem(String itemid, String name, String isdeleted, String subcategoryid) {
		this.itemid = itemid;
        this.name=name;
        this.isdeleted=isdeleted;
        this.subcategoryid = subcategoryid;
	}
	
	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public String getIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(String isdeleted) {
		this.isdeleted = isdeleted;
	}

	public String getSubcategoryid() {
		return subcategoryid;
	}

	public void setSubcategoryid(String subcategoryid) {
		this.subcategoryid = subcategoryid;
	}


	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject returnObj = new JSONObject();
		// subcategoryid is not written, so the output carries only ID, NAME and ISDELETED, and a
		// null value leaves its key out.
		returnObj.put("ID", itemid);
		returnObj.put("NAME", name);
		returnObj.put("ISDELETED", isdeleted);
		return returnObj;
	}

	public static TPIModelList<SDPMSPItem> responseToList(OpManagerResponse response) throws TPIException {
		TPIModelList<SDPMSPItem> modelList =  new TPIModelList<>();
		try {
			JSONObject responseObj = new JSONObject(response.getContent());
			// Only a present "operation" is checked: a status other than "success", ignoring case,
			// throws TPIException carrying result.message as both arguments.
			if(responseObj.has("operation") && !responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
				throw new TPIException(responseObj.getJSONObject("operation").getJSONObject("result").getString("message"),responseObj.getJSONObject("operation").getJSONObject("result").getString("message"));
			}
			// A response without "operation" fails here with JSONException and reaches the catch;
			// a missing "details" yields an empty list.
			if(responseObj.getJSONObject("operation").has("details")) {
				JSONArray items = responseObj.getJSONObject("operation").getJSONArray("details");
				for (int i = 0; i < items.length(); i++) {
					JSONObject itemObj = items.getJSONObject(i);
					// All four lower-case fields must exist on each element; for example, an entry
					// lacking "subcategoryid" aborts the parse of the whole array.
					SDPMSPItem itemModel = new SDPMSPItem(itemObj.getString("itemid"), itemObj.getString("name"), itemObj.getString("isdeleted"), itemObj.getString("subcategoryid"));
					modelList.add(itemModel);
				}
			}
		} catch (JSONException jsonexe) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			// Any JSON failure is logged with the raw response and rethrown as the common
			// unexpected_error code, so the caller does not see the original JSONException.
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}
		return modelList;
	}

}
