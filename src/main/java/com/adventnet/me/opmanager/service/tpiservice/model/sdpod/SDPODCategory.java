/*
 * Represents a service desk category and turns a category-list response into a typed TPIModelList.
 * responseToList first checks an optional response_status array. It then walks the categories
 * array, skipping entries without a usable id or name and copying optional fields only when they
 * are present. toJSONObject emits the flat fields back. A JSONException during parsing is logged
 * with the raw content and converted into the generic TPIException.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODCategory implements TPIModelInterface {

    private String id;
    private String name;
    private String description;
    /**
     * A boxed Boolean, so it stays null on instances not built by the parser. The parser sets it
     * for every entry it keeps.
     */
    private Boolean deleted;
    /**
     * When filled by responseToList, this holds the technician object as JSON text, not as a
     * model.
     */
    private String technician;
    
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }   

    public String getTechnician() {
        return technician;
    }

    public void setTechnician(String technician) {
        this.technician = technician;
    }
    
    public SDPODCategory() {
        
    }
    
    public SDPODCategory(String id, String name, String description, Boolean deleted) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.deleted = deleted;

    }
    
    public SDPODCategory(String id, String name, String description, Boolean deleted, String technician) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.deleted = deleted;
        this.technician = technician;
    }
    
    /**
     * Flat object of the five fields. Null fields are left out by org.json's put, and technician
     * goes out as a string rather than a nested object.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        
        JSONObject returnObj = new JSONObject();
        
        try {
            returnObj.put("id", id);
            returnObj.put("name", name);
            returnObj.put("description", description);
            returnObj.put("deleted", deleted);
            returnObj.put("technician", technician);

            return returnObj;
        }
        catch (JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
        
    }
    
    /**
     * Returns an empty list when categories is absent. A JSONException inside the loop aborts the
     * whole call, so entries already added are not returned.
     */
    public static TPIModelList<SDPODCategory> responseToList(OpManagerResponse response) throws TPIException {
        
        TPIModelList<SDPODCategory> modelList = new TPIModelList<>();
        
        try {

            JSONObject responseObj = new JSONObject(response.getContent());
            
            //Check for response codes
            if (responseObj.has("response_status")) {
                
                // A non-2000 status_code raises TPIException with the status text before the
                // payload is read. An empty response_status array fails with JSONException and
                // ends in the generic error.
                if(responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code") != 2000) {
                    throw new TPIException(responseObj.getJSONArray("response_status").getJSONObject(0).getString("status"), responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code"));
                }
                
            }

            if (responseObj.has("categories")) {
                
                JSONArray categoryArray = responseObj.getJSONArray("categories");

                for(int i = 0 ; i < categoryArray.length() ; i++) {

                    JSONObject categoryObj = categoryArray.getJSONObject(i);

                    // isNull is true both for a missing key and for an explicit JSON null. Either
                    // case drops the entry silently instead of failing the parse.
                    if (categoryObj.isNull("id") || categoryObj.isNull("name")) {
                        continue; //Mandatory field check
                    }

                    SDPODCategory categoryModel = new SDPODCategory();
                    categoryModel.setId(categoryObj.getString("id"));
                    categoryModel.setName(categoryObj.getString("name"));

                    if (!categoryObj.isNull("description")) {
                        categoryModel.setDescription(categoryObj.getString("description"));
                    }
                    
                    if(!categoryObj.isNull("technician")){
                        // When present, technician must be an object. Any other value throws
                        // JSONException and fails the call.
                        categoryModel.setTechnician(categoryObj.getJSONObject("technician").toString());
                    }

                    // Unlike description and technician, deleted is read without a presence check.
                    // An entry lacking it, or holding a non-boolean value, fails the whole parse.
                    // org.json's getBoolean also accepts the strings true and false.
                    categoryModel.setDeleted(categoryObj.getBoolean("deleted"));
                    
                    modelList.add(categoryModel);

                }

            }
        }
        catch (JSONException jsonexe) {
            Logger.getLogger(com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
        return modelList;
        
    }
    
}
