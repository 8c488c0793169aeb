/*
 * Holds one request status as id and name strings and parses status lists from two response
 * layouts. responseToList reads an "operation" object with a "result" status and a "details"
 * array. responseToListV3 reads a "response_status" array and a "statuses" array. Both log JSON
 * errors with the raw response and rethrow the common unexpected_error TPIException; toJSONObject
 * writes the pair as ID and NAME.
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

public class SDPMSPStatus implements TPIModelInterface{

    private String statusId;
    private String statusName;

    public SDPMSPStatus(String statusId, String statusName) {
        this.statusId = statusId;
        this.statusName = statusName;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject object = new JSONObject();
        // A null id or name is left out, as org.json's put removes a key whose value is null.
        object.put("ID", statusId);
        object.put("NAME", statusName);
        return object;
    }

    public static TPIModelList<SDPMSPStatus> responseToList(OpManagerResponse response) throws TPIException {
        TPIModelList<SDPMSPStatus> modelList = new TPIModelList<>();
        try{
            JSONObject responseObject = new JSONObject(response.getContent());
            // A status other than "success", compared ignoring case, throws with result.message
            // passed as both arguments.
            if(responseObject.has("operation") && !responseObject.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
                throw new TPIException(responseObject.getJSONObject("operation").getJSONObject("result").getString("message"),responseObject.getJSONObject("operation").getJSONObject("result").getString("message"));
            }
            // A missing "operation" makes getJSONObject throw JSONException, which is caught
            // below; a missing "details" leaves the list empty.
            if(responseObject.getJSONObject("operation").has("details")){
                JSONArray array = responseObject.getJSONObject("operation").getJSONArray("details");
                for(int i=0 ; i < array.length() ; i++){
                    JSONObject statusObject = array.getJSONObject(i);
                    // Reads the lower-case "statusid" and "statusname" keys, and one element
                    // without either fails the whole call.
                    SDPMSPStatus status = new SDPMSPStatus(statusObject.getString("statusid"), statusObject.getString("statusname"));
                    modelList.add(status);
                }
            }
        }catch (JSONException ex){
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        return modelList;
    }
	
	public static TPIModelList<SDPMSPStatus> responseToListV3 (OpManagerResponse response) throws TPIException{
		TPIModelList<SDPMSPStatus> modelList = new TPIModelList<>();
		try{
			JSONObject responseObject = new JSONObject(response.getContent());
			// Only the first response_status entry is checked; on failure its messages[0].message
			// becomes both arguments, and a missing messages array leads to the unexpected_error
			// path instead.
			if(responseObject.has("response_status") && !responseObject.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")){
				throw new TPIException(responseObject.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getString("message"),responseObject.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getString("message"));
				
			}
			// The status is read again so that statuses are parsed only on explicit success; a
			// response without response_status returns an empty list even if it has "statuses".
			if(responseObject.has("response_status") && responseObject.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")){
				// Once the status is success, "statuses" must exist, otherwise JSONException leads
				// to the unexpected_error code.
				JSONArray array = responseObject.getJSONArray("statuses");
				for(int i=0 ; i < array.length() ; i++){
					JSONObject statusObject = array.getJSONObject(i);
					// This layout uses the "id" and "name" keys rather than the "statusid" and
					// "statusname" of the older format.
					SDPMSPStatus status = new SDPMSPStatus(statusObject.getString("id"), statusObject.getString("name"));
					modelList.add(status);
				}
			}
		}catch (JSONException ex){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}
		return modelList;
	}
}
