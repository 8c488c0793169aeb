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
 * SDPItem Model tells about the SDP Item parameters of a specific Item.
 * </p>
 */
public class SDPItem implements TPIModelInterface {

    private String id;
    private String name;
    private Boolean isDeleted;

    /**
     * <p>
     * Builds a SDPItem Object.
     * </p>
     * 
     * @param id
     *            ID of the Item
     * @param name
     *            Name of the Item
     */
    public SDPItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * <p>
     * Returns ID of the Item
     * </p>
     * 
     * @return id ID of the Item
     */
    public String getId() {
        return id;
    }

    /**
     * <p>
     * Sets ID of the Item.
     * </p>
     * 
     * @param id
     *            ID of the Item
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * <p>
     * Returns Name of the Item.
     * </p>
     * 
     * @return name Name of the Item
     */
    public String getName() {
        return name;
    }

    /**
     * <p>
     * Sets Name of the Item.
     * </p>
     * 
     * @param name
     *            Name of the Item
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * <p>
     * Returns the isDeleted flag of Item.
     * </p>
     * 
     * @return isDeleted Delete status flag of Item
     */
    public Boolean getDeleted() {
        return isDeleted;
    }

    /**
     * <p>
     * Sets the Delete status of Item.
     * </p>
     * 
     * @param deleted
     *            Delete status flag of Item
     */
    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * <p>
     * Builds a SDPItem Object.
     * </p>
     * 
     * @param id
     *            ID of the Item
     * @param name
     *            Name of the Item
     * @param isDeleted
     *            Delete status flag of Item
     */
    public SDPItem(String id, String name, Boolean isDeleted) {
        this.id = id;
        this.name = name;
        this.isDeleted = isDeleted;
    }

    /**
     * Returns JSONObject of this Object
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("ID", this.id);
            returnObj.put("NAME", this.name);
            returnObj.put("ISDELETED", this.isDeleted);
        } catch (JSONException e) {
            // A put failure is only logged as a warning, and the object is returned with the
            // fields put before it.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger())
            .warning(e.getMessage());
        }
        return returnObj;
    }

    /**
     * Makes a List of SDPItem from JSONString
     * 
     * @param response
     *            OpManagerResponse object
     * @return TPIModelList<SDPItem> object.
     * @throws TPIException
     */
    public static TPIModelList<SDPItem> responseToList(OpManagerResponse response)
            throws TPIException {
        TPIModelList<SDPItem> modelList = new TPIModelList<SDPItem>();
        try {
            JSONObject responseObj = new JSONObject(response.getContent());
            // The status check runs only when "operation" exists; without it the next check throws
            // and the generic error is raised.
            if (responseObj.has("operation")
                    && !responseObj.getJSONObject("operation").getJSONObject("result")
                            .getString("status").equalsIgnoreCase("success")) {
                throw new TPIException(responseObj.getJSONObject("operation")
                        .getJSONObject("result").getString("message"), responseObj
                        .getJSONObject("operation").getJSONObject("result").getString("message"));
            }
            if (responseObj.getJSONObject("operation").has("details")) {
                JSONArray items = responseObj.getJSONObject("operation").getJSONArray("details");
                JSONObject itemObj;
                int length = items.length();
                SDPItem itemModel;
                for (int i = 0; i < length; i++) {
                    itemObj = items.getJSONObject(i);
                    // The ID is taken as given, whether number or string, and kept as a string.
                    itemModel = new SDPItem(String.valueOf(itemObj.get("ID")),
                            itemObj.getString("NAME"), itemObj.getBoolean("ISDELETED"));
                    modelList.add(itemModel);
                }
            }
        } catch (JSONException jsonexe) {
            // The raw reply is logged before the generic 7020 error replaces the parse detail.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(
                    jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(
                    "Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),
                    Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
        }
        return modelList;
    }
}
