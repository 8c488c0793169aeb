/*
 * Parses a service desk reply into its list of relationship types, checking the reply's embedded
 * status first. The static method reads the response body as JSON and throws when the first
 * response_status entry carries a code other than 2000. Otherwise it returns the
 * relationship_types array.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODRelationshipType {

	public static JSONArray responseToList(OpManagerResponse response) throws TPIException{
		
		// Stays empty when the reply has no relationship_types key, so callers get an empty array
		// rather than null.
		JSONArray retArray = new JSONArray();
		
		try {
			JSONObject responseObj = new JSONObject(response.getContent());
			if(responseObj.has("response_status")){
				// Only the first status entry is checked. Its status text and code become the
				// TPIException, which is not a JSONException and so passes straight out of the
				// catch below.
				if(responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code") != 2000){
					throw new TPIException(responseObj.getJSONArray("response_status").getJSONObject(0).getString("status"),responseObj.getJSONArray("response_status").getJSONObject(0).getInt("status_code"));
					}
			}
			if(responseObj.has("relationship_types")){
				retArray = responseObj.getJSONArray("relationship_types");
				}
		}
		catch (JSONException jsonexe) {
            // A malformed or unexpectedly shaped body is logged together with the raw content,
            // then replaced by a generic error code.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), Integer.valueOf(TPIConstants.SDP_OD_COMMON_ERROR_CODE));
		}
		
		return retArray;
	}
	
}
