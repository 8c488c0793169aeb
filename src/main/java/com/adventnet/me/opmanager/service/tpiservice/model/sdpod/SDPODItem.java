/*
 * Models one item record from the service desk API: its id, name, description, deleted flag and
 * owning subcategory. toJSONObject writes these out with the subcategory nested as its own object.
 * responseToList parses a whole list response into a TPIModelList, rejecting error statuses and
 * skipping entries without an id or name. Instances are filled through the constructors or
 * setters, or by responseToList, which sets the private fields directly.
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

/**
 *
 * SDPODItem class is a wrapper for items in SDPOD API
 *
 */
public class SDPODItem implements TPIModelInterface {

    private String id;
    private String subCategoryId;
    private String subCategoryName;
    private String name;
    private String description;
    /**
     * Boxed so it can stay null on an instance made with the no-argument constructor;
     * responseToList always sets it.
     */
    private Boolean deleted;

    public SDPODItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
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

    public SDPODItem(String id, String subCategoryId, String subCategoryName, String name, String description, Boolean deleted) {
        this.id = id;
        this.subCategoryId = subCategoryId;
        this.subCategoryName = subCategoryName;
        this.name = name;
        this.description = description;
        this.deleted = deleted;
    }

    /**
     * Null fields drop out of the result because org.json's put removes a key when given null. The
     * subcategory object is always present, but it is empty when neither its name nor its id is
     * set.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();
        try {
            returnObj.put("id", id);
            returnObj.put("name", name);
            returnObj.put("description", description);
            returnObj.put("deleted", deleted);
            returnObj.put("subcategory", new JSONObject().put("name", subCategoryName).put("id", subCategoryId));
            return returnObj;
        } catch (JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
    }

    /**
     * Returns an empty list when the body has neither an error status nor an items array. Any
     * JSONException, from unparsable content or a wrong type in a field read, is logged with the
     * raw body and rethrown as the generic unexpected_error TPIException.
     */
    public static TPIModelList<SDPODItem> responseToList(OpManagerResponse response) throws TPIException {
        TPIModelList<SDPODItem> modelList = new TPIModelList<SDPODItem>();
        try {
            JSONObject responseObj = new JSONObject(response.getContent());
            // response_status is read as an array, and only its first entry is checked. Any
            // status_code other than 2000 becomes a TPIException with the status text and code;
            // for example, status_code 4000 with status "failed" throws ("failed", 4000).
            if (responseObj.has("response_status") && responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code") != 2000) {
                JSONObject status = responseObj.getJSONArray("response_status").getJSONObject(0);
                throw new TPIException(status.getString("status"), status.getInt("status_code"));
            } else if (responseObj.has("items")) {
                JSONArray items = responseObj.getJSONArray("items");

                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemObj = items.getJSONObject(i);
                    // isNull is true for a missing key or an explicit JSON null, so an entry
                    // lacking an id or a name is dropped instead of failing the list. For example,
                    // items [{"id":"5","name":"Mouse","deleted":false},{"name":"Pad"}] yield one
                    // item.
                    if (itemObj.isNull("id") || itemObj.isNull("name")) {
                        continue;
                    }
                    SDPODItem itemModel = new SDPODItem();
                    itemModel.id = itemObj.getString("id");
                    itemModel.name = itemObj.getString("name");
                    // deleted has no such guard: an entry with an id and name but no deleted key
                    // raises JSONException and fails the whole list.
                    itemModel.deleted = itemObj.getBoolean("deleted");
                    if(!itemObj.isNull("description")) {
                        itemModel.description = itemObj.getString("description");
                    }

                    // Without a subcategory key, both subcategory fields stay null.
                    if (itemObj.has("subcategory")) {
                        itemModel.subCategoryId = itemObj.getJSONObject("subcategory").getString("id");
                        itemModel.subCategoryName = itemObj.getJSONObject("subcategory").getString("name");
                    }

                    modelList.add(itemModel);
                }
            }
            return modelList;
        } catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
        }
    }
}
