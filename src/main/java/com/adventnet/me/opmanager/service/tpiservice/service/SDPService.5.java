package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.SDPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPMSPAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.api.SDPV3APIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPMSPAccount;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPNotes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.adventnet.me.opmanager.service.tpiservice.relationship.PushRelationshipData;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service-side checks against SDP servers: request existence and closure, reopening, notes,
 * version lookup and MSP accounts. Connection details come from getTpiSettings() except in the
 * methods that take serverUrl and apiKey explicitly.
 */
public class SDPService extends TPIService implements PushRelationshipData{

	/*Function Description : Check whether the server request still exists
	 */
	public boolean isrequestPresent(Long woid) throws TPIException{
		// Starts as true, so any reply that matches neither "not found" shape below counts as the
		// request still existing.
		boolean requestStatus = true;
		OpManagerResponse response = null;

		try{
			response = SDPAPIHandler.isRequestClosed(woid,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey(),"GET");
			// A reply that does not start with "{" becomes an empty string, which the JSONObject
			// constructor rejects with a JSONException, so the method ends in the 7020 error
			// rather than treating the request as present.
			JSONObject responseObj = new JSONObject((response.getContent().startsWith("{") ? response.getContent():""));
			// Some servers reject a GET with this exact message, so the same check is retried once
			// as a POST and the POST reply replaces the GET reply for every test below.
			if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").trim().equals("No operation name specified in request. Invalid request.")){
				response = SDPAPIHandler.isRequestClosed(woid,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey(),"POST");
				responseObj = new JSONObject(response.getContent());
			}
			if(responseObj.has("operation") && responseObj.getJSONObject("operation").getJSONObject("result").getString("message").equals("Invalid requestID in given URL")){
				requestStatus = false;
			}
			// The "API" reply shape reports a missing request through this status text, so it is
			// matched as well as the "operation" shape above.
			if(responseObj.has("API") && responseObj.getJSONObject("API").getJSONObject("response").getJSONObject("operation").getString("status").equalsIgnoreCase("No rows matched to update.")){
				requestStatus = false;
			}
		}catch(JSONException e){
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			// response is always set here, because every JSONException in this block is thrown
			// after the first call has returned.
			getTpilogerr().log(Level.INFO,"Response -- Check request Closed :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
		}
		return requestStatus;
	}


	/*Function Description : Check whether the server request is closed
	 */
	public SDPV3Request checkrequestClosed(SDPV3Request model) throws TPIException{
		boolean requestStatus = false;
		String data= null;
		OpManagerResponse response = null;
		try{
			response = SDPAPIHandler.isRequestClosed(model.getWoId(),getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey(),"GET");
			JSONObject sdpResponse = new JSONObject(response.getContent());

			// The check looks only for "Closed" at the top-level STATUS key, ignoring case. Any
			// other value leaves the model marked open.
			if(((String) sdpResponse.get("STATUS")).equalsIgnoreCase("Closed")){
				requestStatus = true;
			}           

			model.setisClosed(requestStatus);
			return model;

		}catch(JSONException e){
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			getTpilogerr().log(Level.INFO,"Response  -- Check request Closed (V3)::  :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
		}
	}

	/*
	 * Checks whether the SDP MSP request is closed.
	 */
	public SDPRequest checkMSPrequestClosed(SDPRequest model) throws TPIException{
		OpManagerResponse response = null;
		SDPRequest retObj = null;
		try {

			response = SDPMSPAPIHandler.isMSPRequestClosed(model.getwoId(),getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
			if(response.isSuccess()) {
				retObj = SDPRequest.responseToObject(response);
				// Only a status of "Open" (any case) counts as not closed. Every other status,
				// such as "Resolved", marks the request closed.
				if(retObj.getStatus().equalsIgnoreCase("Open")){
					retObj.setisClosed(false);
				}else {
					retObj.setisClosed(true);
				}
			}
		}catch(TPIException e) {
			// Code 5404 is passed on unchanged so callers can tell it apart. Every other
			// TPIException becomes the generic 7020 error.
			if(e.getErrorCode() == 5404) {
				throw e;
			}else {
				getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
				if(response != null) {
					getTpilogerr().log(Level.INFO,"Response  -- Check request Closed (MSP):: "+response.getContent());
				}
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
			}
		}
		// Stays null when the reply is not a success, so callers must handle a null result.
		return retObj;
	}

	public boolean isMSPRequestPresent(SDPRequest model) throws TPIException{
		OpManagerResponse response = null;
		boolean isPresent = false;
		try {
			response = SDPMSPAPIHandler.isMSPRequestClosed(model.getwoId(),getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
			if(response.isSuccess()) {
				JSONObject responseObj = new JSONObject(response.getContent());
				if(responseObj.has("operation") && responseObj.getJSONObject("operation").has("result") && responseObj.getJSONObject("operation").getJSONObject("result").has("status") 
						&& responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
					// Newer MSP servers keep trashed requests, so presence also needs
					// details[0].is_trashed to be present and false. On older servers a "success"
					// result alone is enough.
					if(SDPConstants.isLatestSDPMSP) {
						if(responseObj.getJSONObject("operation").has("details")) {
							JSONArray details = responseObj.getJSONObject("operation").getJSONArray("details");

							JSONObject itemObj = details.getJSONObject(0);
							if(itemObj.has("is_trashed") && !itemObj.getBoolean("is_trashed")) {
								isPresent = true;
							}
						}
					}else {
						isPresent = true;
					}
				}
			}
		}catch(TPIException e) {
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			if(response != null) {
				getTpilogerr().log(Level.INFO,"Response  -- Check MSP request Present:: "+response.getContent());
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
		}
		return isPresent;
	}

	/*Function Description : reopen the closed ticket in SDP V2.
	 */
	public OpManagerResponse reopenTicket(SDPRequest obj, Long request_id) throws TPIException {
		OpManagerResponse response=null;
		response =SDPAPIHandler.reopenRequest(obj,request_id,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
		return response;
	}

	public OpManagerResponse reopenMSPTicket(SDPRequest obj, Long request_id) throws TPIException {
		OpManagerResponse response = null;
		response = SDPMSPAPIHandler.reopenMSPRequest(obj,getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
		return response;
	}

	/*Function Description : reopen the closed ticket in SDP V3
	 */
	public OpManagerResponse reopenV3Ticket(SDPV3Request request, Long request_id, String sdpopStatusChangeComment) throws TPIException {
		// Both flags are read as strings, and the comment is attached only when
		// SDPOPCommentsEnabled parses as true. An empty value counts as disabled.
		if (!(getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled").isEmpty() || getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled").equals("")) && Boolean.parseBoolean(getTpiSettings().getTPIPropValueWithKey("SDPOPCommentsEnabled"))) {
			// The stored SDPOPStatusChangeComment setting must be non-empty, but the text actually
			// sent is the sdpopStatusChangeComment argument.
			if (!(getTpiSettings().getTPIPropValueWithKey("SDPOPStatusChangeComment").isEmpty() || getTpiSettings().getTPIPropValueWithKey("SDPOPStatusChangeComment").equals("")) && !(sdpopStatusChangeComment.equalsIgnoreCase(""))) {
				request.setStatusChangeComments(sdpopStatusChangeComment);
				getTpilogout().log(Level.INFO, "reopenV3Ticket: SDPOPStatusChangeComment: "+sdpopStatusChangeComment);
			}
		}
		OpManagerResponse response =SDPV3APIHandler.reopenRequest(request,request_id,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
		return response;
	}

	/*Function Description : Check whether the server (v3) request still exists
	 */
	public boolean isV3requestPresent(Long woid) throws TPIException{
		boolean requestStatus = true;
		String data= null;
		OpManagerResponse response = null;
		try{
			response = SDPV3APIHandler.getRequestDetails(woid,getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
			JSONObject sdpResponse = new JSONObject(response.getContent());

			// A request counts as missing when the server reports "failed" or flags the request as
			// trashed.
			if((sdpResponse.has("response_status") && sdpResponse.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed")) || (sdpResponse.has("request") && ((boolean)sdpResponse.getJSONObject("request").getBoolean("is_trashed")))){
				// A 401 inside a failed reply means the credentials were rejected, so it is raised
				// with the server's message and code instead of reporting the request as missing.
				// In the trashed branch with no response_status, this lookup throws a
				// JSONException and the method ends in the 7020 error.
				if(sdpResponse.getJSONObject("response_status").has("messages") && sdpResponse.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).has("status_code") && sdpResponse.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getInt("status_code")==401) {
					JSONObject obj = new JSONObject((sdpResponse.getJSONObject("response_status").getJSONArray("messages").get(0).toString()));
					throw new TPIException(obj.get("message").toString(),obj.get("status_code").toString());
				}
				requestStatus=false;
			}
		}catch(JSONException e){
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			getTpilogerr().log(Level.INFO,"Response -- Check request Closed :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
		}
		return requestStatus;
	}

	/*Function Description : Get All status of SDP V3 Request
	 */
	public JSONArray getAllStatus(JSONObject input, String serverUrl, String apikey) throws TPIException{
		JSONArray statuses = new JSONArray();
		JSONObject obj = null;
		OpManagerResponse response = null;
		try{
			// With no URL or key, the method returns an empty array without calling the server.
			if(serverUrl == null || apikey == null){
				return statuses;
			}

			response = SDPV3APIHandler.getAllStatus(getHttpClient(),serverUrl,apikey,input);
			String content = response.getContent().startsWith("{") ? response.getContent() : "";
			if(content.isEmpty() || content.equals("")) return statuses;

			obj = new JSONObject(content);
			// Here response_status is read as an array, unlike the single object read in the other
			// V3 replies.
			if(obj.has("response_status") && obj.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")){
				if(obj.has("statuses")){
					statuses = obj.getJSONArray("statuses");
				}
			}

		}catch(JSONException e){
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			if(response != null){
				getTpilogerr().log(Level.INFO,"Response -- getAllStatus :: "+response.getContent());
				// The thrown message comes from the server's reply. getErrorMsg can itself throw a
				// JSONException if that reply is not JSON.
				throw new TPIException(getErrorMsg(response.getContent()),Integer.valueOf(7020));
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error")+" "+e.getMessage(),Integer.valueOf(7020));
		}
		return statuses;
	}

	public String getErrorMsg(String response) {
		JSONObject responseObj = new JSONObject(response);
		// Returns "" when the reply has no response_status. Only the first message in the list is
		// used.
		return responseObj.has("response_status") ? responseObj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getString("message"):"";
	}

	public String getSDPVersion(String serverUrl, String apiKey,String productName) throws TPIException {
		String version = new String();

		JSONObject obj;
		OpManagerResponse response = null;

		try{
			response =SDPV3APIHandler.getSDPversion(getHttpClient(),serverUrl,apiKey);
			 // A missing or non-JSON reply is parsed as "{}", so the has() checks below fail
			 // cleanly.
			 obj = new JSONObject(((response != null) && response.getContent().startsWith("{") ) ? response.getContent() : "{}");
			// A null response passes the line above but fails here, and the catch then rethrows it
			// as a 7020 error carrying the exception message.
			if(response.isSuccess()){
				if(obj.has("response_status")  && obj.getJSONObject("response_status").has("status")  && obj.getJSONObject("response_status").getString("status").equalsIgnoreCase("success")) {
					version = (obj.has("result")) ? ((obj.getJSONObject("result").has("build_number")) ? obj.getJSONObject("result").getString("build_number") : "") : "";
					if("SDPRESTAPI".equalsIgnoreCase(productName)) {
						if(obj.has("result") && obj.getJSONObject("result").has("is_asset_cmdb_v3_api_available")) {
							// This sets a shared static flag, so one lookup with product
							// "SDPRESTAPI" switches how all later CMDB calls are routed.
							SDPConstants.isSDPCMDBApiV3 = true;
							TPIConstants.getDebugLogger().log(" SDPOP| SDPService | getSDPVersion | SDPOP CMDBV3 |isSDPAdminApiV3 set as true");

						}
						else {
							SDPConstants.isSDPCMDBApiV3 = false;
							TPIConstants.getDebugLogger().log(" SDPOP| SDPService | getSDPVersion | SDPOP CMDBV3 |isSDPAdminApiV3 set as false");

						}
					}	
				}

			}else {
				if(obj != null && obj.isEmpty() == false && obj.has("response_status")  && obj.getJSONObject("response_status").has("status")  && obj.getJSONObject("response_status").getString("status") !=null  && obj.getJSONObject("response_status").getString("status").equalsIgnoreCase("failed") ) {
					// Status code 4007 is treated as a server too old for this integration, so the
					// user is told to upgrade.
					if(obj.getJSONObject("response_status").has("messages") && obj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).has("status_code") && obj.getJSONObject("response_status").getJSONArray("messages").getJSONObject(0).getInt("status_code")== 4007) {
						throw new TPIException("Please upgrade Servicedesk Plus to version 11.0 or above ",Integer.valueOf(7020));
					}else {
						throw new TPIException(getErrorMsg(response.getContent()),Integer.valueOf(7020));
					}
				}
			}
		}catch(Exception e){
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			if(response!=null){
				getTpilogerr().log(Level.INFO,"Response -- getSDPVersion :: "+response.getContent());
				// When a reply exists, the caught exception is rethrown as it is, so TPIExceptions
				// raised above keep their own messages.
				throw e;
			}
			throw new TPIException(e.getMessage(),Integer.valueOf(7020));
		}

		return version;
	}

	public String getSDPMSPVersion(String serverUrl,String apiKey) throws TPIException {
		String versionNumber = "";
		JSONObject object;
		OpManagerResponse response = null;
		try {
			
			response = SDPMSPAPIHandler.getSDPMSPVersion(getHttpClient(),serverUrl,apiKey);
			object = new JSONObject(response.getContent());
			
			if(response.isSuccess() 
					&& object.has("operation") && object.getJSONObject("operation").has("result") && object.getJSONObject("operation").getJSONObject("result").has("status")) {
				// A null status leaves the version empty without raising an error.
				if(object.getJSONObject("operation").getJSONObject("result").isNull("status")) {
					//Do Nothing
				}
				else if(object.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success") ) {
					if(object.getJSONObject("operation").has("Details") && object.getJSONObject("operation").getJSONObject("Details").has("BuildNumber") && 
							!object.getJSONObject("operation").getJSONObject("Details").isNull("BuildNumber")){
						versionNumber = object.getJSONObject("operation").getJSONObject("Details").getString("BuildNumber");
					}
				}else if(object.has("operation") && object.getJSONObject("operation").has("result") && !object.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
					// An MSP reply whose result status is anything but "success" is raised as
					// error 5000 carrying the server's message.
					throw new TPIException(object.getJSONObject("operation").getJSONObject("result").getString("message"),Integer.valueOf(5000));
				}
			}
			else if(object.has("operation") && object.getJSONObject("operation").has("result") && !object.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
				throw new TPIException(object.getJSONObject("operation").getJSONObject("result").getString("message"),Integer.valueOf(5000));
			}
		}catch(TPIException ex) {
			throw ex;
		}catch(Exception e) {
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			getTpilogerr().log(Level.INFO,"Response -- getSDPVersion :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
		}
		return versionNumber;
	}

	public String getUserNameForAPIKey(String serverUrl, String apiKey) throws TPIException {
		OpManagerResponse response = null;
		try {
			response = SDPV3APIHandler.getUserNameForAPIKey(getHttpClient(),serverUrl,apiKey);
			if(!response.isSuccess()) {
				// A failed lookup returns "" rather than throwing. Callers must treat "" as
				// "unknown user".
				return "";
			}else {
				return response.getContent();
			}
		}catch(Exception e) {
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			if(response!=null) {
				getTpilogerr().log(Level.INFO,"Response -- getSDPVersion :: "+response.getContent());
				throw new TPIException(getErrorMsg(response.getContent()),Integer.valueOf(7020));
			}
			throw new TPIException(e.getMessage(),Integer.valueOf(7020));
		}
	}

	public SDPV3Request checkV3requestClosed(SDPV3Request model, List<String> closedStatusId) throws TPIException{
		boolean requestStatus = false;
		String data= null;
		OpManagerResponse response = null;
		try{
			response = SDPV3APIHandler.getRequestDetails(model.getWoId(),getHttpClient(),getTpiSettings().getServerURL(),getTpiSettings().getApikey());
			JSONObject sdpResponse = new JSONObject(response.getContent());
			String ticketStatus = "";

			// When the reply has no status id, ticketStatus stays "". The request is then closed
			// only if closedStatusId happens to contain "".
			if(sdpResponse.has("request") && sdpResponse.getJSONObject("request").has("status") && sdpResponse.getJSONObject("request").getJSONObject("status").has("id")) {
				ticketStatus = sdpResponse.getJSONObject("request").getJSONObject("status").getString("id"); 
			}
			TPIConstants.getDebugLogger().debugLog("SDPOP | SDPService | checkV3requestClosed | SDPOPDebug| ticketStatus: "+ticketStatus);
			TPIConstants.getDebugLogger().debugLog("SDPOP | SDPService | checkV3requestClosed | SDPOPDebug| closeStatusID list: "+closedStatusId);

			// A null list means no status counts as closed.
			if(closedStatusId!=null && closedStatusId.contains(ticketStatus)) {
				TPIConstants.getDebugLogger().debugLog("SDPOP | SDPService | checkV3requestClosed | SDPOPDebug| ticket status present in list: "+ticketStatus);
				requestStatus = true;
			}

			model.setisClosed(requestStatus);

		}catch(JSONException e){
			getTpilogerr().log(Level.INFO,"SDP :: "+e.getMessage());
			getTpilogerr().log(Level.INFO,"Response -- Check request Closed :: "+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),Integer.valueOf(7020));
		}
		TPIConstants.getDebugLogger().debugLog("SDPOP | SDPService | checkV3requestClosed | SDPOPDebug| getisClosed: "+model.getisClosed());
		return model;
	}

	/*
	 * This method is used for adding notes to a request.
	 */
	public SDPNotes updateRequest(SDPNotes notes) throws TPIException {
		String data = "";
		OpManagerResponse response = null;
		SDPNotes retObj = new SDPNotes();
		// Unlike the checks above, handler exceptions here are passed on unchanged. A failed reply
		// returns an empty SDPNotes rather than an error.
		response = SDPAPIHandler.updateRequest(notes, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
		if(response.isSuccess()) {
			retObj = SDPNotes.responseToObject(response);
		}
		return retObj;
	}

	/*
	 * Adds notes to an SDP MSP request.
	 */
	public SDPNotes updateMSPRequest(SDPNotes notes) throws TPIException {
		String data = "";
		OpManagerResponse response = null;
		SDPNotes retObj = new SDPNotes();
		response = SDPMSPAPIHandler.updateMSPRequest(notes, getHttpClient(), getTpiSettings().getServerURL(), getTpiSettings().getApikey());
		if(response.isSuccess()) {
			retObj = SDPNotes.responseToObject(response);
		}
		return retObj;
	}

	public TPIModelList<SDPMSPAccount> getMSPAccounts(String url, String apiKey) throws TPIException{
		TPIModelList<SDPMSPAccount> accounts = new TPIModelList<SDPMSPAccount>();
		OpManagerResponse response = null;
		// A shared static flag picks the V3 account listing. Otherwise the older operation-style
		// API is queried directly.
		if(SDPConstants.isSDPMSPAccountAPIV3) {
			accounts = getAllMSPAccountList(true, url, apiKey);
		}else {
			response =SDPMSPAPIHandler.getMSPAccounts(url,apiKey,getHttpClient());
			JSONObject responseObj = new JSONObject(response.getContent());
			// On the older API, this reads operation.result with no has() check, so a reply
			// missing "operation" fails here with a JSONException instead of reaching the else
			// branch.
			if(response.isSuccess() && responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")) {
				accounts = SDPMSPAccount.responseToList(response);
			}
			else if(responseObj.has("operation") && !responseObj.getJSONObject("operation").getJSONObject("result").getString("status").equalsIgnoreCase("success")){
				// The thrown message is the fixed account-fetch text followed by " ." and the
				// server's message.
				throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("accountsite_fetch_failure")+" ."+responseObj.getJSONObject("operation").getJSONObject("result").getString("message"),Integer.valueOf(5000));
			}
		}
		return accounts;
	}
}
