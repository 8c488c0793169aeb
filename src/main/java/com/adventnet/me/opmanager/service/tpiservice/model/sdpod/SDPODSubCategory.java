/*
 * Represents one subcategory together with the id and name of its parent category, and converts
 * between that shape and JSON. responseToList reads the subcategories array of a response body
 * into a TPIModelList. It raises a TPIException when the body reports a status code other than
 * 2000 or has an unexpected shape. toJSONObject writes one object back, nesting the category
 * fields under a category key.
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

public class SDPODSubCategory implements TPIModelInterface{
    
    private String id;
    private String categoryId;
    private String categoryName;
    private String name;
    private String description;
    /**
     * Boxed Boolean, so deleted can be null when the object is built empty or given null;
     * toJSONObject then omits the deleted key.
     */
    private Boolean deleted;
    
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getCategoryId() {
        return categoryId;
    }
    
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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
    
    public String getCategoryName() {
        return categoryName;
    }
    
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    
    public SDPODSubCategory(){
        
    }
    
    public SDPODSubCategory(String id, String categoryId, String categoryName, String name, String description, Boolean deleted){
        this.id = id;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.name = name;
        this.description = description;
        this.deleted = deleted;
        
    }
    
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObj = new JSONObject();
        
        returnObj.put("id", id); //NO I18N
        returnObj.put("name", name); //NO I18N
        returnObj.put("description", description); //NO I18N
        returnObj.put("deleted", deleted); //NO I18N
        // The nested category object is always added. When categoryName and categoryId are both
        // null, org.json drops both keys and it is written as an empty object {}.
        returnObj.put("category", new JSONObject().put("name", categoryName).put("id", categoryId)); //NO I18N
        
        return returnObj;
    }
    
    public static TPIModelList<SDPODSubCategory> responseToList(OpManagerResponse response) throws TPIException{
        
        TPIModelList<SDPODSubCategory> modelList = new TPIModelList<SDPODSubCategory>();
        
        try {
            
            JSONObject responseObj = new JSONObject( response.getContent());
            // Checked before any entry is parsed, so an error body surfaces its own status text
            // and code. That TPIException bypasses the JSONException catch below.
            if(responseObj.has("response_status") && responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code")!= 2000){ //NO I18N
                JSONObject responseStatus = responseObj.getJSONArray("response_status").getJSONObject(0); //NO I18N
                throw new TPIException(responseStatus.getString("status"), responseStatus.getInt("status_code")); //NO I18N
            }
            if(responseObj.has("subcategories")){ //NO I18N
                JSONArray subcategories = responseObj.getJSONArray("subcategories"); //NO I18N
                for (int i = 0; i < subcategories.length(); i++) {
                    JSONObject subcategoryObj = subcategories.getJSONObject(i);
                    // Entries whose id or name is missing or JSON null are skipped, and the
                    // remaining entries keep their response order.
                    if(subcategoryObj.isNull("id")||subcategoryObj.isNull("name")){ //NO I18N
                        continue;
                    }
                    SDPODSubCategory subCategory = new SDPODSubCategory();
                    // Fields are assigned directly rather than through setters. deleted is
                    // required, so an entry without a boolean deleted value aborts the whole
                    // parse.
                    subCategory.id = subcategoryObj.getString("id"); //NO I18N
                    subCategory.name = subcategoryObj.getString("name"); //NO I18N
                    subCategory.deleted = subcategoryObj.getBoolean("deleted"); //NO I18N
                    // description is optional and stays null when it is absent or JSON null.
                    if (!subcategoryObj.isNull("description")) {
                        subCategory.description = subcategoryObj.getString("description"); //NO I18N
                    }
                    // When a category object is present, both its id and name are read with
                    // getString, so a missing one fails the whole parse. Without a category
                    // object, both category fields stay null.
                    if(subcategoryObj.has("category")){
                        subCategory.categoryId = subcategoryObj.getJSONObject("category").getString("id"); //NO I18N
                        subCategory.categoryName = subcategoryObj.getJSONObject("category").getString("name"); //NO I18N
                    }
                    modelList.add(subCategory);
                }
                
            }
            
        } catch ( JSONException jsonexe ) {
            
            // The raw body is logged alongside the parse message, then the specific error is
            // replaced by the generic unexpected-error code.
            Logger.getLogger( TPIConstants.getCommonConfHandler().getErrorLogger() ).severe( jsonexe.getMessage() );
            Logger.getLogger( TPIConstants.getCommonConfHandler().getErrorLogger() ).severe( "Response :" + response.getContent() );//NO I18N
            throw new TPIException( TPIConstants.TPI_ERROR_CODES.get( "unexpected_error" ) , TPIConstants.SDP_OD_COMMON_ERROR_CODE );  //NO I18N
        }
        
        return modelList;
    }
    
}
