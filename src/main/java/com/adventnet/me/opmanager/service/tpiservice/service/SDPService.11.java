package com.adventnet.me.opmanager.service.tpiservice.service;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICISyncReportHandler;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPService extends TPIService implements PushRelationshipData
{
	
	
	/**
	 * Deletes one CI through the CMDB V3 API and records the outcome in the CI sync report. Every
	 * path, success or failure, writes exactly one DELETE record before returning or rethrowing.
	 */
	public SDPAssetRecord deleteCIV3(SDPAssetRecord asset, String url, String key) throws TPIException
	{
		OpManagerResponse response = null;
		TPIConstants.getDebugLogger().log( "SDPOP| SDPService | "+ "deleteCIV3" +" | "+"SDPOP CMDBV3 |  " + "CI Name "+asset.getCiName() + ":  CI Type:  "+ asset.getCiType() ); 
		try
		{
			response = SDPV3APIHandler.deleteCIV3(getHttpClient(), asset, url, key, SDPConstants.refererURL, SDPConstants.sdpCIProbName);
			// A null response is turned into a TPIException so that the catch below records it
			// like any other failure.
			if (response == null)
			{
				String errorMessage = (String) TPIConstants.TPI_CISYNC_REPORT.get("delete")+" CI "+(String) TPIConstants.TPI_CISYNC_REPORT.get("failed") + " response-null";
				throw new TPIException( errorMessage, 7020 );
			}
			String statusCode = getV3ResponseCode(response.getContent());
			// Anything but "2000" counts as failure, including the empty code returned when no
			// known JSON shape matched.
			if( !statusCode.equals( "2000" ) ) 
			{
					String errorMessage = getResponseMessage( response.getContent() );
					throw new TPIException(errorMessage , statusCode);
			}

			// The flag is set before the message is read, so if that parsing throws, the asset
			// stays marked deleted while the report records a failure.
			asset.setDeleted(true);
			String message = getV3ResponseMessage(response.getContent());
			// An empty or missing server message falls back to the report's generic delete-success
			// text.
			if(message == null || message.isEmpty()){
				message = TPIConstants.TPI_CISYNC_REPORT.get("delete_success"); //No I18N
			}
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getCiName(), asset.getCiId(), asset.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, true, message,null,null,null, "MANAGEDOBJECT", this);
			return asset;

		}
		catch (TPIException ex)
		{
			String error = ex.getMessage();
			TPIConstants.getDebugLogger().log( "SDPOP| SDPService | "+ "deleteCIV3" +" | "+"SDPOP CMDBV3 | TPIException while deleting CI: "+ asset.getCiName() +"; Error: " + error );
			// For this error code the server text is replaced by the target URL plus the report's
			// I/O message.
			if(ex.getErrorCode().equals(5404))
			{
				error = url + " " + (String) TPIConstants.TPI_CISYNC_REPORT.get("cmdbreports_io_exe");	
			}
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getCiName(), asset.getCiId(), asset.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, (String) TPIConstants.TPI_CISYNC_REPORT.get("error")+" - "+error,null,null,null, "MANAGEDOBJECT", this);
			// Rethrown after recording, so callers still see the failure.
			throw ex;
		}
		catch (Exception e) 
		{
			TPIConstants.getDebugLogger().log( "SDPOP| SDPService | "+ "deleteCIV3" +" | "+"SDPOP CMDBV3 | Exception while deleting CI: "+ asset.getCiName() +"; Error: " + e.getMessage() );
			TPICISyncReportHandler.getInstance().updateCISyncRecord(asset.getMoID(), asset.getCiName(), asset.getCiId(), asset.getCiType(), TPICISyncReportHandler.CI_Action.DELETE, false, (String) TPIConstants.TPI_CISYNC_REPORT.get("error")+" - "+e.getMessage(),null,null,null, "MANAGEDOBJECT", this);
			throw e;
		}
	}
	
	/**
	 * Reads the status code from whichever of the known response layouts is present. The checks
	 * are tried in order and the first match wins. Returns "" when none match, and maps malformed
	 * JSON to error 7020.
	 */
	private String getV3ResponseCode(String response) throws TPIException {
		String responseCode = "";
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("API") && object.getJSONObject("API").has("response") && object.getJSONObject("API").getJSONObject("response").has("operation")) {
				responseCode = String.valueOf(object.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getJSONObject("result").get("statuscode"));
			} else if (object.has("response_status") && object.getJSONObject("response_status").has("messages")) {
				// "messages" here and "message" below are distinct keys. Both are read as arrays,
				// taking the first entry's status_code.
				responseCode =  String.valueOf(object.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).get("status_code"));
			} else if (object.has("response_status") && object.getJSONObject("response_status").has("status_code")) {
				responseCode =  String.valueOf(object.getJSONObject("response_status").get("status_code"));
			} else if(object.has("response_status") && object.getJSONObject("response_status").has("message")) {
				responseCode =  String.valueOf(object.getJSONObject("response_status").getJSONArray("message").getJSONObject(0).get("status_code"));
			}
			return responseCode;
		} catch (JSONException e) {
			getTpilogerr().log(Level.INFO, "SDP CMDB V3:: " + e.getMessage()); 
			getTpilogerr().log(Level.INFO, "SDP CMDB V3 Response  :: " + response); 
			throw new TPIException( TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020 );
		}
	}
	
	/**
	 * Reads a human-readable message from the same layouts as getV3ResponseCode. Returns "" when
	 * none match, and JSON errors become error 7020.
	 */
	private String getV3ResponseMessage(String response) throws TPIException {
		String responseMessage = "";
		try {
			JSONObject object = new JSONObject(response);
			if (object.has("API") && object.getJSONObject("API").has("response") && object.getJSONObject("API").getJSONObject("response").has("operation")) {
				JSONObject internalObject = object.getJSONObject("API").getJSONObject("response").getJSONObject("operation");
				if(internalObject.has("Details") && internalObject.getJSONObject("Details").has("records") && internalObject.getJSONObject("Details").getJSONObject("records").has("failed")) {
					responseMessage = String.valueOf(internalObject.getJSONObject("Details").getJSONObject("records").getJSONArray("failed").getJSONObject(1).getJSONObject("ci").getString("error"));
				} else if(internalObject.has("result") && internalObject.getJSONObject("result").has("message")) {
					responseMessage = String.valueOf(internalObject.getJSONObject("result").getString("message"));
				}
			} else if (object.has("response_status") && object.getJSONObject("response_status").has("messages")) {
				// The whole messages array is returned as its JSON text, not a single entry.
				responseMessage =  String.valueOf(object.getJSONObject("response_status").getJSONArray("messages"));
			} else if (object.has("response_status") && object.getJSONObject("response_status").has("message") && object.getJSONObject("response_status").get("message") instanceof JSONArray ) {
				responseMessage =  String.valueOf(object.getJSONObject("response_status").getJSONArray("message"));
			} else if (object.has("response_status") && object.getJSONObject("response_status").has("message") && object.getJSONObject("response_status").get("message") instanceof String ) {
				responseMessage =  String.valueOf(object.getJSONObject("response_status").getString("message"));
			}
			return responseMessage;
		} catch (JSONException e) {
			getTpilogerr().log(Level.INFO, "SDP CMDBV3 :: " + e.getMessage());
			getTpilogerr().log(Level.INFO, "SDP CMDV V3 Response  :: " + response); 
			throw new TPIException( TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), 7020 );
		}
	}
}
