/*
 * Models a service desk priority with an id, a name, a deleted flag and a colour, and builds lists
 * of them from a response. responseToList checks the operation result, then fills one instance per
 * operation.details entry through the setters. It copies only the keys that are present, so a
 * missing key leaves its field null. toJSONObject writes the id, name and deleted flag back out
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

/**
 * Model representing a SDP Priority
 */
public class SDPPriority implements TPIModelInterface {

	/**
	 * Sets only id and name; isDeleted and color stay null.
	 */
	public SDPPriority(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
     * Priority ID.
     */
    private String id;

    /**
     * Priority Name.
     */
    private String name;

	/**
	 * Is this entry deleted?
	 */
	private Boolean isDeleted;
	
	/**
	 * Color of the priority.
	 */
	private String color;

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns a Boolean, so null means the flag was never set, which is distinct from false.
     */
    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }
    
    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

	public SDPPriority() {
		
	}
	
    public SDPPriority(String id, String name, Boolean isDeleted, String color) 
    {
    	this.id = id;
    	this.name = name;
    	this.isDeleted = isDeleted;
    	this.color = color;
    }

    /**
     * Null values, including an unset isDeleted, remove the key in org.json, so the output may
     * hold fewer than three keys; color is not written.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException{
        JSONObject returnObj = new JSONObject();
        returnObj.put("ID", this.id);
        returnObj.put("NAME", this.name);
        returnObj.put("ISDELETED",this.isDeleted);
        return returnObj;
    }

    /**
     * A status other than success throws a TPIException with the server message, and a missing
     * details key yields an empty list.
     */
    public static TPIModelList<SDPPriority> responseToList(OpManagerResponse response) throws TPIException{
        TPIModelList<SDPPriority> modelList = new TPIModelList<SDPPriority>();
        try {
            JSONObject responseObj = new JSONObject(response.getContent());
            if(responseObj.has("operation")){
                if(!responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
                    throw new TPIException(responseObj.getJSONObject("operation").getJSONObject("result").getString("message"), responseObj.getJSONObject("operation").getJSONObject("result").getString("message"));
                }
            }
            if(responseObj.getJSONObject("operation").has("details")) {
                JSONArray items = responseObj.getJSONObject("operation").getJSONArray("details");
                for(int i=0;i<items.length();i++){
                    JSONObject itemObj = items.getJSONObject(i);
                    // Starting from the no-arg constructor lets every key be optional, unlike the
                    // technician parser, which requires both id and name.
                    SDPPriority itemModel = new SDPPriority();
					if(itemObj.has("ID")) {
						// The ID is taken as given, whether number or string, and stored as a
						// string, so 3 becomes "3".
						itemModel.setId(String.valueOf(itemObj.get("ID")));
					}
					if(itemObj.has("NAME")) {
					itemModel.setName(itemObj.getString("NAME"));
					}
					if(itemObj.has("ISDELETED")) {
					// getBoolean accepts JSON true or false, or the strings "true" and "false" in
					// any case; any other value throws and fails the whole parse.
					itemModel.setDeleted(itemObj.getBoolean("ISDELETED"));
					}
					if(itemObj.has("COLOR")) {
					itemModel.setColor(itemObj.getString("COLOR"));
					}
                    modelList.add(itemModel);
                }
            }
        }catch(JSONException jsonexe){
            // A malformed body or a wrongly typed value is logged with the raw response and
            // rethrown as the generic unexpected_error TPIException.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return modelList;
    }

}
