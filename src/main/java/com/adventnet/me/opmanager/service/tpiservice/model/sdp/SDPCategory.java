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
 * <p>
 * SDPCategory Model tells about the SDP Category parameters of a specific Category.
 * </p>
 */
public class SDPCategory implements TPIModelInterface {

    private String id;
    private String name;
    private Boolean isDeleted;

    /**
     * <p>
     * Builds a SDPCategory Object.
     * </p>
     * 
     * @param id
     *            ID of the Category
     * @param name
     *            Name of the Category
     */
    public SDPCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * <p>
     * Returns ID of the Category
     * </p>
     * 
     * @return id ID of the Category
     */
    public String getId() {
        return id;
    }

    /**
     * <p>
     * Sets ID of the Category.
     * </p>
     * 
     * @param id
     *            ID of the Category
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * <p>
     * Returns Name of the Category.
     * </p>
     * 
     * @return name Name of the Category
     */
    public String getName() {
        return name;
    }

    /**
     * <p>
     * Sets Name of the Category.
     * </p>
     * 
     * @param name
     *            Name of the Category
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * <p>
     * Returns the isDeleted flag of Category.
     * </p>
     * 
     * @return isDeleted Delete status flag of Category
     */
    public Boolean getDeleted() {
        return isDeleted;
    }

    /**
     * <p>
     * Sets the Delete status of Category.
     * </p>
     * 
     * @param deleted
     *            Delete status flag of Category
     */
    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * <p>
     * Builds a SDPCategory Object.
     * </p>
     * 
     * @param id
     *            ID of the Category
     * @param name
     *            Name of the Category
     * @param isDeleted
     *            Delete status flag of Category
     */
    public SDPCategory(String id, String name, Boolean isDeleted) {
        this.id = id;
        this.name = name;
        this.isDeleted = isDeleted;
    }
    
    /**
     * Leaves name and isDeleted null, so toJSONObject then emits only "ID".
     */
    public SDPCategory(String id) {
        this.id = id;
    }
    
    /**
     * Returns JSONObject of this Object
     * 
     * @throws JSONException
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("ID", this.id);
        returnObj.put("NAME", this.name);
        // A null isDeleted, as left by the shorter constructors, is put as null and so leaves
        // "ISDELETED" out of the JSON object.
        returnObj.put("ISDELETED", this.isDeleted);
        return returnObj;
    }

    /**
     * Makes a List of SDPCategory from JSONString
     * 
     * @param response
     *            OpManagerResponse object
     * @return TPIModelList<SDPCategory> object.
     * @throws TPIException
     */
    public static TPIModelList<SDPCategory> responseToList(OpManagerResponse response)
            throws TPIException {
        TPIModelList<SDPCategory> modelList = new TPIModelList<SDPCategory>();
        try {
            JSONObject responseObj = new JSONObject(response.getContent());
            // The "operation" check only guards the status test; a reply with no "operation" key
            // passes here and then fails below with a JSONException.
            if (responseObj.has("operation")
                    && !responseObj.getJSONObject("operation").getJSONObject("result")
                            .getString("status").equalsIgnoreCase("success")) {
                // A non-success status becomes a TPIException carrying the server's result
                // message, so it is not remapped to the generic error below.
                throw new TPIException(responseObj.getJSONObject("operation")
                        .getJSONObject("result").getString("message"), responseObj
                        .getJSONObject("operation").getJSONObject("result").getString("message"));
            }
            // Reached without "operation" only when the key is absent, in which case getJSONObject
            // throws and the generic error is raised.
            if (responseObj.getJSONObject("operation").has("details")) {
                JSONArray items = responseObj.getJSONObject("operation").getJSONArray("details");
                JSONObject itemObj;
                int length = items.length();
                SDPCategory itemModel;
                for (int i = 0; i < length; i++) {
                    itemObj = items.getJSONObject(i);
                    // The ID is taken as given, whether number or string, and stored as a
                    // string.
                    itemModel = new SDPCategory(String.valueOf(itemObj.get("ID")),
                            itemObj.getString("NAME"), itemObj.getBoolean("ISDELETED"));
                    modelList.add(itemModel);
                }
            }
        } catch (JSONException jsonexe) {
            // Any malformed or missing field aborts the whole parse; the raw reply is logged
            // before the generic error so it can be inspected.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(
                    jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(
                    "Response :" + response.getContent());
            // Code 6000 identifies a category parse failure, unlike the 7020 used by the other SDP
            // models.
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),
                    Integer.valueOf(TPIConstants.TPI_COMMON_ERROR_CODE));
        }
        return modelList;
    }
}
