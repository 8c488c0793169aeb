/*
 * Carries the "for" value of a CI metadata request and the fields and parents objects read from
 * its reply. toJSONObject sends only {"for": forValue}. responseToObject throws when the first
 * status message is "failed", then builds an instance from metainfo.fields, adding
 * metainfo.parents when that key is present and non-empty. It returns null when metainfo is
 * missing, or when parents is present but empty.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SDPODCIMetaInfo implements TPIModelInterface{
	
	JSONObject fields;
	JSONObject parents;
	String forValue;
	
	public SDPODCIMetaInfo(JSONObject fields, JSONObject parents) {
		this.fields = fields;
		this.parents = parents;
	}
	
	public String getForValue() {
		return forValue;
	}
	
	public JSONObject getParents() {
		return parents;
	}

	public void setParents(JSONObject parents) {
		this.parents = parents;
	}

	public void setFields(JSONObject fields) {
		this.fields = fields;
	}

	public void setForValue(String forValue) {
		this.forValue = forValue;
	}

	public SDPODCIMetaInfo(JSONObject fields) {
		this.fields = fields;
	}
	
	public SDPODCIMetaInfo(String forValue) {
		this.forValue = forValue;
	}

	public JSONObject getFields() {
		return fields;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject toRet = new JSONObject();
		try {
			// org.json drops a key put with a null value, so an unset forValue yields {}.
			toRet.put("for", forValue);
			return toRet;
		} catch (JSONException e) {
			throw new TPIException(e.toString(), e.getMessage());
		}
	}
	
	public static SDPODCIMetaInfo responseToObject(OpManagerResponse response) throws TPIException {
		SDPODCIMetaInfo metaInfoObj = null;
		try {
			JSONObject responseObj = new JSONObject(response.getContent());
			
			// Here response_status is read as an object holding a messages array. A reply where it
			// has another shape raises JSONException, which is handled by the catch below.
			if(	responseObj.has("response_status") && 
				responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("type").equalsIgnoreCase("failed")
			) {
				// The exception carries the message type ("failed") and its status_code, read as a
				// string.
				throw new TPIException(
						responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("type"),
						responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("status_code"));
			}
			
			if(responseObj.has("metainfo")) {
				if(responseObj.getJSONObject("metainfo").has("parents")) {
					Object parents =  responseObj.getJSONObject("metainfo").get("parents");
					// An empty string, an empty object, or any other type of value leaves
					// metaInfoObj null.
					if(
							parents != null && 
							(
								(parents instanceof String && !((String) parents).isEmpty()) || 
								(parents instanceof JSONObject && !((JSONObject) parents).isEmpty())
							) 
					) {
						metaInfoObj = new SDPODCIMetaInfo(responseObj.getJSONObject("metainfo").getJSONObject("fields"), responseObj.getJSONObject("metainfo").getJSONObject("parents"));
					}
				}
				else {
					// Without a parents key, only fields is kept and parents stays null. A missing
					// fields object raises JSONException.
					metaInfoObj = new SDPODCIMetaInfo(responseObj.getJSONObject("metainfo").getJSONObject("fields"));
				}
			}
						
			return metaInfoObj;
		} catch (JSONException jsonexe) {
			// Logs the parse error and the raw reply, then throws the generic error code in place
			// of the JSON exception.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
	}
	
}
