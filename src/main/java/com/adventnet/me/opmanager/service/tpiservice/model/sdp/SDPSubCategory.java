/*
 * Models a subcategory (id, name, deleted flag) and turns a service-desk reply into a list of
 * them. responseToList first checks operation.result.status and fails with the reply's message if
 * the status is not success. It then maps each element of the operation.details array to one
 * instance, in array order. Any JSON problem, including one bad element, becomes a generic
 * TPIException after logging the raw reply.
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

public class SDPSubCategory implements TPIModelInterface {

    private String id;
    private String name;
    /**
     * Boxed Boolean, so it can be null when the two-argument constructor is used.
     */
    private Boolean isDeleted;

    public SDPSubCategory() {

    }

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

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * 
     * @param id of subcategory
     * @param name of subcategory
     * @param isDeleted of subcategory
     */
    public SDPSubCategory(String id, String name, Boolean isDeleted) {
        this.id = id;
        this.name = name;
        this.isDeleted = isDeleted;
    }

    /**
     * 
     * @param id of subcategory
     * @param name of subcategory
     */
    public SDPSubCategory(String id, String name) {
        // isDeleted stays null, so toJSONObject leaves out ISDELETED.
        this.id = id;
        this.name = name;
    }
    
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObj = new JSONObject();

        // Keys are upper-case to match the reply format; org.json drops a key whose value is null.
        returnObj.put("ID", this.id);
        returnObj.put("NAME", this.name);
        returnObj.put("ISDELETED", this.isDeleted);

        return returnObj;
    }
    
    /**
     * Returns an empty list when operation has no "details" key or when the array is empty.
     */
    public static TPIModelList<SDPSubCategory> responseToList(OpManagerResponse response) throws TPIException {
        TPIModelList<SDPSubCategory> modelList=new TPIModelList<SDPSubCategory>();
        SDPSubCategory itemModel= null;
        JSONObject itemObj=null;
        JSONObject responseObj=null;
        JSONArray items=null;

        try {
            responseObj=new JSONObject(response.getContent());
            if(responseObj.has("operation")==true){
                // The TPIException thrown here carries the result message in both arguments; only
                // JSONException is caught below, so it reaches the caller unchanged.
                if(!responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
                    throw new TPIException(responseObj.getJSONObject("operation").getJSONObject("result").getString("message"),
                    responseObj.getJSONObject("operation").getJSONObject("result").getString("message"));	//No I18N
                }

            }

            // If "operation" is missing, the status check is skipped but this lookup throws
            // JSONException, ending as the generic error.
            if(responseObj.getJSONObject("operation").has("details")==true){
                items=responseObj.getJSONObject("operation").getJSONArray("details");
                for(int i=0;i<items.length();i++){
                    // ID goes through String.valueOf, so 12 and "12" both become "12"; a missing
                    // ID or NAME, or an ISDELETED that org.json cannot read as boolean, throws
                    // JSONException.
                    itemObj=items.getJSONObject(i);
                    // ISDELETED must be boolean; one bad entry fails the whole list, with no
                    // partial result.
                    itemModel = new SDPSubCategory(String.valueOf(itemObj.get("ID")),itemObj.getString("NAME"), itemObj.getBoolean("ISDELETED"));
                    modelList.add(itemModel);
                }
            }

        } catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ response.getContent());	//No I18N
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);	//No I18N
        }

        // Elements keep the order of the reply array.
        return modelList;
    }
}
