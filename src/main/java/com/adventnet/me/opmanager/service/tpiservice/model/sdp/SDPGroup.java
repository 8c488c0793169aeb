/*
 * Holds one group as a numeric id and a name, and turns an OpManagerResponse whose JSON body has
 * an operation object into a list of such groups. responseToList throws a TPIException carrying
 * result.message when operation.result.status is not "success" in any letter case, then builds one
 * SDPGroup per entry of operation.details. Any JSON failure is logged together with the raw
 * response text and replaced by a generic unexpected-error TPIException.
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
 * SDPGroup Model tells about the SDP Group parameters of a specific Group.
 * </p>
 */
public class SDPGroup implements TPIModelInterface {
    
    /**
     * Boxed Long: a group built with the no-argument constructor has a null id, and toJSONObject
     * then leaves GROUPID out, because org.json's put drops a key whose value is null.
     */
    private Long groupId;
    private String groupName;
    
    /**
     * <p>
     * Builds a SDPGroup Object.
     * </p>
     * 
     * @param groupId
     *            ID of the Group
     * @param groupName
     *            Name of the Group
     */
    public SDPGroup(Long groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    /**
     * Leaves both fields null, so toJSONObject returns an empty object until the setters are used.
     */
    public SDPGroup() {
        
    }
    
    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns JSONObject of this Object
     * 
     * @throws JSONException
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("GROUPID", this.groupId);
        returnObj.put("GROUPNAME", this.groupName);
        return returnObj;
    }

    /**
     * Makes a List of SDPGroup from JSONString
     * 
     * @param response
     *            OpManagerResponse object
     * @return TPIModelList<SDPGroup> object.
     * @throws TPIException
     */
    public static TPIModelList<SDPGroup> responseToList(OpManagerResponse response)
            throws TPIException {
        TPIModelList<SDPGroup> modelList = new TPIModelList<SDPGroup>();
        try {
            JSONObject responseObj = new JSONObject(response.getContent());
            // The status check runs only when an operation object exists; a body without one fails
            // at the details lookup below, since getJSONObject throws JSONException on a missing
            // key, and ends in the generic error.
            if (responseObj.has("operation")
                    && !responseObj.getJSONObject("operation").getJSONObject("result")
                            .getString("status").equalsIgnoreCase("success")) {
                throw new TPIException(responseObj.getJSONObject("operation")
                        .getJSONObject("result").getString("message"), responseObj
                        .getJSONObject("operation").getJSONObject("result").getString("message"));
            }
            // No details key means an empty list is returned, not an error.
            if (responseObj.getJSONObject("operation").has("details")) {
                JSONArray items = responseObj.getJSONObject("operation").getJSONArray("details");
                JSONObject itemObj;
                int length = items.length();
                SDPGroup itemModel;
                for (int i = 0; i < length; i++) {
                    itemObj = items.getJSONObject(i);
                    // A missing or non-numeric GROUPID, or a missing GROUPNAME, raises
                    // JSONException, so one bad entry discards the whole list.
                    itemModel = new SDPGroup(itemObj.getLong("GROUPID"),
                            itemObj.getString("GROUPNAME"));
                    modelList.add(itemModel);
                }
            }
        } catch (JSONException jsonexe) {
            // The thrown TPIException carries only the generic message and code, so the parser
            // message and full body are logged first.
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
