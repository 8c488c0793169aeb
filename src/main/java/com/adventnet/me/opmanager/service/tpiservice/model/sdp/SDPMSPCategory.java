/*
 * Models an MSP category whose id, deleted flag and name are all kept as strings, and builds a
 * list of them from an OpManagerResponse. responseToList throws a TPIException with result.message
 * when operation.result.status is not success, then reads categoryid, isdeleted and categoryname
 * from each operation.details entry; JSON failures are logged with the raw body and rethrown as a
 * generic unexpected-error TPIException. toJSONObject writes the same values under different keys,
 * ID, NAME and ISDELETED.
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
 * <p>
 * SDPMSPCategory Model tells about the SDP MSP Category parameters of a specific Category.
 * </p>
 */
public class SDPMSPCategory implements TPIModelInterface {
    
    
    private String categoryid;
    /**
     * Kept as the text received, such as "false", not converted to a boolean, and written back to
     * ISDELETED as a string.
     */
    private String isdeleted;
    private String categoryname;

    /**
     * <p>
     * Builds a SDPMSPCategory Object.
     * </p>
     * 
     * @param categoryid
     *            ID of the Category
     * @param isdeleted
     *            Delete status of the Category
     * @param categoryname
     *            Name of the Category
     */
    public SDPMSPCategory(String categoryid, String isdeleted,String categoryname) {
        // Parameter order is id, deleted flag, name, which differs from the ID, NAME, ISDELETED
        // order used by toJSONObject; the call in responseToList follows the constructor's order.
        this.categoryid = categoryid;
    	this.isdeleted = isdeleted;
    	this.categoryname = categoryname;
    }

	/**
	 * Only the id is set; toJSONObject on such an object yields just the ID key, because
	 * org.json's put drops keys whose value is null.
	 */
	public SDPMSPCategory(String categoryid) {
        this.categoryid = categoryid;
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

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("ID", this.categoryid);
        returnObj.put("NAME", this.categoryname);
        returnObj.put("ISDELETED", this.isdeleted);
        return returnObj;
    }

    /**
     * Makes a List of SDPMSPCategory from JSONString
     * 
     * @param response
     *            OpManagerResponse object
     * @return TPIModelList<SDPMSPCategory> object.
     * @throws TPIException
     */
    public static TPIModelList<SDPMSPCategory> responseToList(OpManagerResponse response)
            throws TPIException {
        TPIModelList<SDPMSPCategory> modelList = new TPIModelList<SDPMSPCategory>();
        try {
            JSONObject responseObj = new JSONObject(response.getContent());
            if (responseObj.has("operation")
                    && !responseObj.getJSONObject("operation").getJSONObject("result")
                            .getString("status").equalsIgnoreCase("success")) {
                throw new TPIException(responseObj.getJSONObject("operation")
                        .getJSONObject("result").getString("message"), responseObj
                        .getJSONObject("operation").getJSONObject("result").getString("message"));
            }
            // A missing details key gives an empty list; a missing operation key fails here with
            // JSONException and becomes the generic error.
            if (responseObj.getJSONObject("operation").has("details")) {
                JSONArray items = responseObj.getJSONObject("operation").getJSONArray("details");
                JSONObject itemObj;
                int length = items.length();
                SDPMSPCategory itemModel;
                for (int i = 0; i < length; i++) {
                    itemObj = items.getJSONObject(i);
                    // getString throws JSONException for any of the three keys that is absent, so
                    // one incomplete entry replaces the whole result with the generic error.
                    itemModel = new SDPMSPCategory(itemObj.getString("categoryid"),
                            itemObj.getString("isdeleted"), itemObj.getString("categoryname"));
                    modelList.add(itemModel);
                }
            }
        } catch (JSONException jsonexe) {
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
