/*
 * Wraps the service desk's REST API v3 in static methods that each perform one HTTP call through
 * the request factory of a caller-supplied OauthClient. Most methods build a URL from a base URL
 * plus a portal-scoped path, attach JSON input either as an input_data query parameter or as an
 * input_data form field, execute, and pass the raw response to HttpClientUtil for conversion into
 * an OpManagerResponse. Failures are logged and turned into TPIException with a message looked up
 * from the error-code maps. Apart from the debug-logger switch, the only shared state read is the
 * static closure and resolution values in SDPODConstants used by changeSDPODRequestStatus.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCI;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIFields;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIMetaInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIType;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODInputData;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODIntegrations;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRelationship;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequest;
import com.adventnet.me.opmanager.service.tpiservice.util.HttpClientUtil;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpMediaType;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.MultipartContent;
import com.google.api.client.http.UrlEncodedContent;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.apache.http.entity.ContentType;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds no fields, so every call depends only on its arguments, and one handler serves
 * any number of portals. Portal-scoped URLs are built as base + "/app/<SDPPORTAL_NAME>/api/v3"
 * with the placeholder replaced. Because the method call binds before +, only the template literal
 * is rewritten. Example: base B and portal "itdesk" give B/app/itdesk/api/v3, and each method then
 * appends its resource path.
 */
public class SDPODAPIHandler {
	/**
	 * Lists categories with GET .../categories. A null inputData sends no query parameter at all;
	 * otherwise its JSON form is attached as input_data through GenericUrl, which encodes it as a
	 * query value. Any IOException, including a non-success HTTP status, becomes a TPIException
	 * whose text is the error_fetching_values message, a newline and the cause's message, under
	 * SDP_OD_COMMON_ERROR_CODE.
	 */
	public static OpManagerResponse getCategories(OauthClient sdpOauthClient,String portalName, String url, SDPODInputData inputData) throws TPIException{
		
		OpManagerResponse response = null;
		try{
			GenericUrl genericUrl = new GenericUrl(url+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/categories");
			if(inputData!=null) 
				genericUrl.put("input_data", inputData.toJSONObject());
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(genericUrl).execute());
			
		}catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			// Only the cause's message is kept. It is logged at severe level and appended to the
			// new exception's text, and the IOException itself is not attached as a cause.
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values")+" \n"+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		return response;
	
	}
	
	/**
	 * Same flow as getCategories, against .../sites. inputData is optional in the same way, and
	 * the failure message is the same error_fetching_values text.
	 */
	public static OpManagerResponse getSites(OauthClient sdpOauthClient,String portalName, String url, SDPODInputData inputData) throws TPIException{
		
		OpManagerResponse response = null;
		try{
			GenericUrl genericUrl = new GenericUrl(url+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/sites");
			if(inputData!=null) 
				genericUrl.put("input_data", inputData.toJSONObject());

			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(genericUrl).execute());
			
		}catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values")+" \n"+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		return response;
	
	}
	
	/**
	 * Sends GET .../requests/_allowed_values_for_fields with no query parameters, so the caller
	 * cannot narrow the result. Failures map to error_fetching_values, like the other lookup
	 * calls.
	 */
	public static OpManagerResponse getRequestFieldValues(OauthClient sdpOauthClient,String portalName, String url) throws TPIException{
		
		OpManagerResponse response = null;
		try{
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl(url+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests/_allowed_values_for_fields")).execute());
			
		}catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values")+" \n"+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		return response;
	
	}
	
	/**
	 * Unlike the other list calls, this one takes no input from the caller. getDefaultInputData is
	 * attached every time, so the status list is requested with list_info.row_count set to 100.
	 */
	public static OpManagerResponse getAllRequestStatus(OauthClient sdpOauthClient,String portalName, String url) throws TPIException{
		
		OpManagerResponse response = null;
		try{
			GenericUrl genericUrl = new GenericUrl(url+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests/status");
			genericUrl.put("input_data", SDPODAPIHandler.getDefaultInputData().toJSONObject());

			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(genericUrl).execute());
			
		}catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values")+" \n"+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		return response;
	
	}
	
	/**
	 * categoryId is concatenated into the path without escaping. For example, id "5" gives
	 * .../categories/5/subcategories. A null id would be concatenated as the text "null".
	 */
	public static OpManagerResponse getSubCategories(OauthClient sdpOauthClient, String categoryId,String portalName, String url, SDPODInputData inputData) throws TPIException{
		
		OpManagerResponse response = null;
		try{
			GenericUrl genericUrl = new GenericUrl(url+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/categories/"+categoryId+"/subcategories");
			if(inputData!=null)
				genericUrl.put("input_data", inputData.toJSONObject());
			
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(genericUrl).execute());
			
		}catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values")+" \n"+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		return response;
	
	}
	
	/**
	 * Both ids are nested in the path. For example, category 5 and subcategory 12 give
	 * .../categories/5/subcategories/12/items. Note the parameter order: the ids come before
	 * portalName and url here, while getGroups takes baseUrl last.
	 */
	public static OpManagerResponse getItems(OauthClient sdpOauthClient ,String categoryId, String subCategoryId, String portalName, String url, SDPODInputData inputData) throws TPIException{
		
		OpManagerResponse response = null;
		try{
			GenericUrl genericUrl = new GenericUrl(url+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/categories/"+categoryId+"/subcategories/"+subCategoryId+"/items");
			if(inputData!=null)
				genericUrl.put("input_data", inputData.toJSONObject());

			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(genericUrl).execute());
			
		}catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values")+" \n"+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		return response;
	
	}
	
	/**
	 * Lists groups. The parameter order is portalName, inputData, then baseUrl, which differs from
	 * getCategories. IOExceptions are handled as in getCategories. A TPIException raised inside
	 * the try is handled differently, as described below.
	 */
	public static OpManagerResponse getGroups(OauthClient oauthClient,String portalName, SDPODInputData inputData, String baseUrl) throws TPIException{
		
		OpManagerResponse response = null;
		try{
			GenericUrl url = new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/groups");
			if(inputData!=null)
				url.put("input_data", inputData.toJSONObject());
			response = HttpClientUtil.httpToOpManagerResponse(oauthClient.getRequestFactory().buildGetRequest(url).execute());
		} catch(TPIException e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values")+" \n"+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		return response;
	}
	
	/**
	 * Same structure and error mapping as getGroups, against .../technicians.
	 */
	public static OpManagerResponse getTechnicians(OauthClient sdpOauthClient,String portalName, SDPODInputData inputData, String baseUrl) throws TPIException{
		
		OpManagerResponse response = null;
		try{
			GenericUrl url = new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/technicians");
			if(inputData!=null)
				url.put("input_data", inputData.toJSONObject());
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(url).execute());
		} catch(TPIException e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values")+" \n"+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		return response;
	}
	
	/**
	 * This is the only call here not scoped to a portal. It uses base + "/api/v3/portals", so it
	 * needs only the base URL and the OAuth client. IO failures are reported with the
	 * getting_portals_failed message.
	 */
	public static OpManagerResponse getSDPOnDemandPortals(OauthClient sdpOauthClient, String baseUrl) throws TPIException{
	
		OpManagerResponse response = null;
		try{
				response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl(baseUrl+"/api/v3/portals")).execute());
			
		}catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("getting_portals_failed")+" \n"+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		return response;
	}

	/**
	 * Creates a request with POST .../requests. The body is a URL-encoded form with a single
	 * field, input_data, holding obj's JSON text. IOExceptions become a TPIException with the
	 * addrequest_failed message. A TPIException thrown inside is rethrown unchanged with its own
	 * error code. Any other exception is rethrown after the debug lines are written.
	 */
	public static OpManagerResponse addSDPODRequest(OauthClient sdpOauthClient, SDPODRequest obj , String portalName, String baseUrl) throws TPIException{

		// The debug switch is read once, so the start and end markers of one call are written, or
		// skipped, together even if the setting changes mid-call.
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try{
				Map<String,String>map = new HashMap<String, String>();
				map.put("input_data", obj.toJSONObject().toString());
				HttpContent content = new UrlEncodedContent(map);
				if(isDebugLogsEnabled) {
					TPIConstants.getDebugLogger().log("*** SDPOD API addSDPODRequest Starts ***");
					TPIConstants.getDebugLogger().log("SDPOD API addSDPODRequest: map: "+map);
					TPIConstants.getDebugLogger().log("SDPOD API addSDPODRequest: URL: "+baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests");
				}
				// The URL expression repeats the one in the debug line above. A change to the path
				// must be made in both places, or the log will show a different address from the
				// one called.
				response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildPostRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests"), content).execute());
				if(isDebugLogsEnabled) {
					TPIConstants.getDebugLogger().log("SDPOD API addSDPODRequest: Response: "+response.getContent());
					TPIConstants.getDebugLogger().log("*** SDPOD API addSDPODRequest ends ***");
				}
				return response;
		}catch(IOException ioexe){
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API addSDPODRequest: IOException: "+ioexe.getMessage());
				TPIConstants.getDebugLogger().log("*** SDPOD API addSDPODRequest IOException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("addrequest_failed")+" \n"+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(TPIException ee) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API addSDPODRequest: TPIException: "+ee.getMessage()+", Error Code: "+ee.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDPOD API addSDPODRequest TPIException ends ***");
			}
			// Unlike getGroups, this method keeps the caller's view of the original TPIException,
			// including its error code.
			throw ee;
		}
		catch(Exception e) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API addSDPODRequest: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDPOD API addSDPODRequest Exception ends ***");
			}
			throw e;
		}
	}

	/**
	 * Adds a note with POST .../requests/{id}/notes. The form field input_data carries the JSON of
	 * obj.getNotes(), not of the whole request. The request id must already be set on obj.
	 */
	public static OpManagerResponse addNotestoSDPODRequest(OauthClient sdpOauthClient, SDPODRequest obj, String portalName, String baseUrl) throws TPIException{

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try{
		
				// A null or empty id is rejected before any HTTP call, so nothing is sent to the
				// server.
				if(obj.getId()==null || obj.getId().equals("")){
					if(isDebugLogsEnabled) {
						TPIConstants.getDebugLogger().log("*** SDPOD API addNotestoSDPODRequest Request failed:: WorkorderID not set :: throwing tpi exception ***");
						TPIConstants.getDebugLogger().log("*** SDPOD API addNotestoSDPODRequest ends ***");
					}
					// This exception is thrown inside the try, so the TPIException branch below
					// wraps it again. The caller sees the unexpected_error text followed by
					// "SDPOD:: Add Notes:: Request failed:: WorkorderID not set", under
					// SDP_OD_COMMON_ERROR_CODE. TPI_COMMON_ERROR_CODE therefore never reaches the
					// caller from this path.
					throw new TPIException("SDPOD:: Add Notes:: Request failed:: WorkorderID not set",TPIConstants.TPI_COMMON_ERROR_CODE);
				}
				Map<String,String>map = new HashMap<String, String>();
				map.put("input_data", obj.getNotes().toJSONObject().toString());
				HttpContent content = new UrlEncodedContent(map);
				if(isDebugLogsEnabled) {	
					TPIConstants.getDebugLogger().log("*** SDPOD API addNotestoSDPODRequest Starts ***");
					TPIConstants.getDebugLogger().log("SDPOD API addNotestoSDPODRequest: map: "+map);
					TPIConstants.getDebugLogger().log("SDPOD API addNotestoSDPODRequest: URL: "+baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests/"+obj.getId()+"/notes");
				}
				response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildPostRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests/"+obj.getId()+"/notes"), content).execute());
				if(isDebugLogsEnabled) {
					TPIConstants.getDebugLogger().log("SDPOD API addNotestoSDPODRequest: Response: "+response.getContent());
					TPIConstants.getDebugLogger().log("*** SDPOD API addNotestoSDPODRequest ends ***");
				}
				return response;
				
		} catch(TPIException e) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API addNotestoSDPODRequest: TPIException: "+e.getMessage()+", Error Code:"+e.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDPOD API addNotestoSDPODRequest TPIException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			// The cause's message is appended directly after the looked-up text, with no
			// separator. The list methods, by contrast, insert " \n".
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error")+e.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(IOException ioexe){
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API addNotestoSDPODRequest: IOException: "+ioexe.getMessage());
				TPIConstants.getDebugLogger().log("*** SDPOD API addNotestoSDPODRequest TPIException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			// IO failures while adding notes are reported with the alterrequest_failed message.
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("alterrequest_failed")+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(Exception e) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API addNotestoSDPODRequest: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDPOD API addNotestoSDPODRequest Exception ends ***");
			}
			throw e;
		}
	}

	/**
	 * Changes a request's status with PUT .../requests/{obj.getId()}, with no id check like the
	 * one in addNotestoSDPODRequest. The body combines obj.getStatusId() with three static
	 * SDPODConstants fields. These fields are process-wide, so their current values shape every
	 * status change made through this method.
	 */
	public static OpManagerResponse changeSDPODRequestStatus(OauthClient sdpOauthClient, SDPODRequest obj, String portalName, String baseUrl, boolean isCloseRequest) throws TPIException{

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try{
				Map<String,String>map = new HashMap<String, String>();
				JSONObject inputjson;
				// The body starts as {"status":{"id":<statusId>}}. The optional parts below are
				// added to this same object.
				inputjson = new JSONObject().put("status", new JSONObject().put("id", obj.getStatusId()));
				// The resolution content is added whenever resolutionNotes is non-empty, whether
				// the request is being closed or not.
				if(SDPODConstants.resolutionNotes!=null && !SDPODConstants.resolutionNotes.isEmpty()){
			    	inputjson = inputjson.put("resolution", new JSONObject().put("content", SDPODConstants.resolutionNotes));
			    }
				// A closure code is sent only when isCloseRequest is true and closureCode is
				// non-empty. It goes under closure_info.closure_code.name.
				if(isCloseRequest && SDPODConstants.closureCode!=null && !SDPODConstants.closureCode.equals("") && !SDPODConstants.closureCode.isEmpty())
			    {
					JSONObject closureCode = new JSONObject().put("name", SDPODConstants.closureCode);
					JSONObject closureInfo = new JSONObject().put("closure_code", closureCode);
					inputjson.put("closure_info", closureInfo);
				}
				if(isCloseRequest && SDPODConstants.closureComment!=null && !SDPODConstants.closureComment.equals("") && !SDPODConstants.closureComment.isEmpty())
				{
					JSONObject closureInfo;
					// An existing closure_info is reused so that the code and the comment end up
					// in one object rather than one replacing the other. For example, closureCode
					// "Success" and closureComment "done" give
					// "closure_info":{"closure_code":{"name":"Success"},"closure_comments":"done"}.
					// With an empty closureCode, only closure_comments is sent.
					if(inputjson.has("closure_info") && !inputjson.getJSONObject("closure_info").isEmpty()) {
						closureInfo = inputjson.getJSONObject("closure_info");
					}
					else {
						closureInfo = new JSONObject();
					}
					closureInfo.put("closure_comments", SDPODConstants.closureComment);
					inputjson.put("closure_info", closureInfo);
				}
				// The server expects the fields wrapped as {"request":{...}}. The wrapped JSON
				// text becomes the single input_data form field.
				String inputData=new JSONObject().put("request", inputjson).toString();
				map.put("input_data",inputData);
				HttpContent content = new UrlEncodedContent(map);
				if(isDebugLogsEnabled) {	
					TPIConstants.getDebugLogger().log("*** SDPOD API changeSDPODRequestStatus Starts ***");
					TPIConstants.getDebugLogger().log("SDPOD API changeSDPODRequestStatus: map: "+map);
					TPIConstants.getDebugLogger().log("SDPOD API changeSDPODRequestStatus: URL: "+baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests/"+obj.getId());
				}
				response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildPutRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests/"+obj.getId()), content).execute());
				if(isDebugLogsEnabled) {
					TPIConstants.getDebugLogger().log("SDPOD API changeSDPODRequestStatus: Response: "+response.getContent());
					TPIConstants.getDebugLogger().log("*** SDPOD API changeSDPODRequestStatus ends ***");
				}
				return response;
				
		} 
		catch(JSONException e) {
				if(isDebugLogsEnabled) {
					TPIConstants.getDebugLogger().log("SDPOD API changeSDPODRequestStatus: JSONException: "+e.getMessage());
					TPIConstants.getDebugLogger().log("*** SDPOD API changeSDPODRequestStatus JSONException ends ***");
				}
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
				if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error")+e.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(IOException ioexe){
				if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API changeSDPODRequestStatus: IOException: "+ioexe.getMessage());
				TPIConstants.getDebugLogger().log("*** SDPOD API changeSDPODRequestStatus IOException ends ***");
				}
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
				if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
				// IO failures here are reported with the reopenrequest_failed message whether
				// isCloseRequest is true or false.
				throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("reopenrequest_failed")+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(TPIException ex) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API changeSDPODRequestStatus: TPIException: "+ex.getMessage()+", Error Code: "+ex.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDPOD API changeSDPODRequestStatus TPIException ends ***");
			}
			throw ex;
		}
		catch(Exception ee) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API changeSDPODRequestStatus: Exception: "+ee.getMessage());
				TPIConstants.getDebugLogger().log("*** SDPOD API changeSDPODRequestStatus Exception ends ***");
			}
			throw ee;
		}
	}
	
	/**
	 * Fetches one request with GET .../requests/{id}. HttpResponseException is a subclass of
	 * IOException, so its branch has to come first to be reached. It is the branch that carries
	 * the server's status code out to the caller.
	 */
	public static OpManagerResponse getRequestDetails(OauthClient sdpOauthClient, SDPODRequest sdpodRequest, String portalName, String baseUrl) throws TPIException
	{
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try{
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("*** SDPOD API getRequestDetails Starts ***");
				TPIConstants.getDebugLogger().log("SDPOD API getRequestDetails: URL: "+baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests/"+sdpodRequest.getId());
			}
				response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests/"+sdpodRequest.getId())).execute());
				if(isDebugLogsEnabled) {
					TPIConstants.getDebugLogger().log("SDPOD API getRequestDetails: Response: "+response.getContent());
					TPIConstants.getDebugLogger().log("*** SDPOD API getRequestDetails ends ***");
				}
				return response;
				
		}catch(HttpResponseException respEx)  {
				if(isDebugLogsEnabled) {
					TPIConstants.getDebugLogger().log("SDPOD API getRequestDetails: HttpResponseException: "+respEx.getContent()+", Error Message: "+respEx.getMessage()+", Status code:"+respEx.getStatusCode());
					TPIConstants.getDebugLogger().log("*** SDPOD API getRequestDetails HttpResponseException ends ***");
				}
				// The HTTP status becomes the TPIException's error code, and the server's response
				// body is appended to check_req_validity_failed. A caller can therefore tell a 404
				// from a connection failure, which arrives with SDP_OD_COMMON_ERROR_CODE instead.
				// This branch writes only to the debug logger, not the error log.
				throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("check_req_validity_failed")+respEx.getContent(),respEx.getStatusCode());				
		}catch(IOException ioexe){
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API getRequestDetails: IOException: "+ioexe.getMessage());
				TPIConstants.getDebugLogger().log("*** SDPOD API getRequestDetails IOException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			if(response!=null) Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("check_req_validity_failed")+ioexe.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(TPIException ee) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API getRequestDetails: TPIException: "+ee.getMessage()+", Error Code: "+ee.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDPOD API getRequestDetails TPIException ends ***");
			}
			throw ee;
		}
		catch(Exception e) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API getRequestDetails: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDPOD API getRequestDetails Exception ends ***");
			}
			throw e;
		}
	}
	
	/**
	 * Same GET and the same HttpResponseException mapping as getRequestDetails, but it takes the
	 * id as a plain string. In its IOException branch it writes only to the debug logger, not the
	 * error log.
	 */
	public static OpManagerResponse checkRequestAvailability(OauthClient sdpOauthClient,String woID, String portalName, String baseUrl) throws TPIException
	{
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try{
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("*** SDPOD API checkRequestAvailability Starts ***");
				TPIConstants.getDebugLogger().log("SDPOD API checkRequestAvailability: URL: "+baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests/"+woID);
			}
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/requests/"+woID)).execute());
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API checkRequestAvailability: Response: "+response.getContent());
				TPIConstants.getDebugLogger().log("*** SDPOD API checkRequestAvailability ends ***");
			}
			return response;
			
		}catch(HttpResponseException respEx)  {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API checkRequestAvailability: HttpResponseException: "+respEx.getContent()+", Error Message: "+respEx.getMessage()+", Status code:"+respEx.getStatusCode());
				TPIConstants.getDebugLogger().log("*** SDPOD API checkRequestAvailability HttpResponseException ends ***");
			}
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("check_req_validity_failed")+respEx.getContent(),respEx.getStatusCode());				
		}catch(IOException ex) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API checkRequestAvailability: IOException: "+ex.getMessage());
				TPIConstants.getDebugLogger().log("*** SDPOD API checkRequestAvailability IOException ends ***");
			}
			throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("check_req_validity_failed")+ex.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(TPIException ee) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API checkRequestAvailability: TPIException: "+ee.getMessage()+", Error Code: "+ee.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDPOD API checkRequestAvailability TPIException ends ***");
			}
			throw ee;
		}
		catch(Exception e) {
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API checkRequestAvailability: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDPOD API checkRequestAvailability Exception ends ***");
			}
			throw e;
		}
	}
	
	/**
	 * Lists CI types with GET .../ci_types. input_data is required: it is URL-encoded by hand in
	 * UTF-8 and appended to the path, and connect and read timeouts are 25 seconds. A null
	 * input_data throws a NullPointerException, which escapes, because only TPIException and
	 * IOException are caught.
	 */
	public static OpManagerResponse getCITypes(OauthClient sdpOauthClient, String portalName, SDPODInputData input_data, String baseUrl) throws TPIException
	{
		OpManagerResponse response = null;
		JSONObject citypes = new JSONObject();
		try{
			// setThrowExceptionOnExecuteError(true) matches the library's default. A non-success
			// status therefore throws HttpResponseException, which lands in the IOException branch
			// and becomes connection_err.
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/ci_types"
					+ "?input_data=" + URLEncoder.encode(input_data.toJSONObject().toString(), "UTF-8").toString())).setConnectTimeout(25000)
					.setReadTimeout(25000).setThrowExceptionOnExecuteError(true).execute());
			return response;
		} catch(TPIException e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
	}
	/**
	 * Creates a CI type with POST .../ci_types, sending the SDPODCIType JSON as input_data. The
	 * closing debug line is written only on success, because both failure branches throw before
	 * reaching it.
	 */
	public static OpManagerResponse addCitype(OauthClient sdpOauthClient, String portalName, SDPODCIType input_data, String baseUrl) throws TPIException
	{
		OpManagerResponse response = null;
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: addCitype starts *****************");
		try{
			Map<String,String>map = new HashMap<String, String>();
			map.put("input_data", input_data.toJSONObject().toString());
			HttpContent content = new UrlEncodedContent(map);
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addCitype: Input: " +map);
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addCitype: api: "+baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/ci_types");
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildPostRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/ci_types"), content).execute());
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addCitype: response: " + response.getContent());
		} catch(TPIException e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: addCitype ends *****************");
		return response;
	}
	
	/**
	 * Adds user-defined fields with POST .../udf_fields. A TPIException keeps its message but has
	 * its code replaced by SDP_OD_COMMON_ERROR_CODE. An IOException becomes connection_err.
	 */
	public static OpManagerResponse addUDFields(OauthClient sdpOauthClient, String portalName, SDPODCIFields input_data, String baseUrl) throws TPIException
	{
		OpManagerResponse response = null;
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: addUDFields starts *****************");
		try
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("input_data", input_data.toJSONObject().toString());
			
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addUDFields: Input: " +map);
			HttpContent content = new UrlEncodedContent(map);
			// The address is built once and used for both the log line and the request, so the two
			// cannot differ, unlike in addCitype.
			String api = baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/udf_fields";
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addUDFields: api: "+api);
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildPostRequest(new GenericUrl(api), content).setThrowExceptionOnExecuteError(true).execute());
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addUDFields: response: " + response.getContent());
		}
		catch(TPIException e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(e.getMessage(),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: addUDFields Ends *****************");
		return response;
	}
	
	/**
	 * Asks the server to generate a template with POST
	 * .../ci_types/{ci_id}/templates/_autogen_template. The map is empty, so the form body is
	 * empty. The catch covers every exception, unchecked ones included, and each becomes
	 * connection_err under TPI_COMMON_ERROR_CODE.
	 */
	public static OpManagerResponse autoGenerateTemplate(OauthClient sdpOauthClient, String portalName, String ci_id, String baseUrl) throws TPIException
	{
		OpManagerResponse response = null;
		try
		{
			Map<String, String> map = new HashMap<String, String>();
			HttpContent content = new UrlEncodedContent(map);
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildPostRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/ci_types/"+ci_id+"/templates/_autogen_template"), content).setThrowExceptionOnExecuteError(true).execute());
			return response;
		}
		catch(Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.TPI_COMMON_ERROR_CODE);
		}
	}
	
	/**
	 * Creates a CI with POST .../cmdb/{api_plural_name}. The plural name selects the collection;
	 * for example, "ci_servers" gives .../cmdb/ci_servers. The JSON is serialized once and reused
	 * for the form body and the log. Any failure keeps its own message under
	 * TPI_COMMON_ERROR_CODE.
	 */
	public static OpManagerResponse addCi(OauthClient sdpOauthClient, String portalName, SDPODCI input_data, String api_plural_name, String baseUrl) throws TPIException
	{
		OpManagerResponse response = null;
		TPIConstants.getDebugLogger().debugLog("*************** SDPODAPI: addCi Starts **************");
		try
		{
			String inputData = input_data.toJSONObject().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("input_data", inputData);
			HttpContent content = new UrlEncodedContent(map);
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addCi: Input: " +inputData);
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addCi: api: "+ baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/cmdb/"+api_plural_name);
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildPostRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/cmdb/"+api_plural_name), content).setThrowExceptionOnExecuteError(true).execute());
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addCi: Response: "+response.getContent());
		}
		catch(Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(e.getMessage(),TPIConstants.TPI_COMMON_ERROR_CODE);
		}
		TPIConstants.getDebugLogger().debugLog("*************** SDPODAPI: addCi Ends **************");
		return response;
	}

	/**
	 * Updates a CI with PUT .../cmdb/{api_plural_name}/{ciid}. For example, "ci_servers" and ciid
	 * 42 give .../cmdb/ci_servers/42. Unlike addCi, any failure is reported only as
	 * connection_err, and the original message survives only in the error log.
	 */
	public static OpManagerResponse updateCi(OauthClient sdpOauthClient, String portalName, SDPODCI input_data, String api_plural_name, Long ciid, String baseUrl) throws TPIException
	{
		OpManagerResponse response = null;
		TPIConstants.getDebugLogger().debugLog("*************** SDPODAPI: updateCi Starts **************");
		try
		{
			String inputData = input_data.toJSONObject().toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("input_data", inputData);
			HttpContent content = new UrlEncodedContent(map);
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: updateCi: Input: " +inputData);
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: updateCi: api: "+ baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/cmdb/"+api_plural_name+"/"+ciid);
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildPutRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/cmdb/"+api_plural_name+"/"+ciid), content).setThrowExceptionOnExecuteError(true).execute());
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: updateCi: Response: "+response.getContent());
		}
		catch(Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.TPI_COMMON_ERROR_CODE);
		}
		TPIConstants.getDebugLogger().debugLog("*************** SDPODAPI: updateCi Ends **************");
		return response;
	}
	/**
	 * Deletes a CI type with DELETE .../ci_types/{ciTypeID}. The library's default error behavior
	 * applies, so a non-success status arrives as an IOException and becomes connection_err.
	 */
	public static OpManagerResponse deleteCIType(OauthClient sdpOauthClient, String portalName, String ciTypeID, String baseUrl) throws TPIException
	{
		OpManagerResponse response = null;
		try
		{
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildDeleteRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/ci_types/"+ciTypeID)).execute());
		}
		catch(IOException ioexe){											
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
			
		}
		return response;
	}
	
	/**
	 * The CI id is passed as the ids query parameter rather than as a path segment. For example,
	 * ciid 42 gives .../cmdb/{apiName}?ids=42. Every exception becomes connection_err under
	 * TPI_COMMON_ERROR_CODE.
	 */
	public static OpManagerResponse deleteCI(OauthClient sdpOauthClient, String portalName, String apiName, Long ciid, String baseUrl) throws TPIException
	{
		OpManagerResponse response = null;
		try
		{
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildDeleteRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/cmdb/"+apiName + "?ids="+ ciid)).execute());
		}
		catch(Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.TPI_COMMON_ERROR_CODE);
		}
		return response;
	}
	
	/**
	 * Reads metadata for a CMDB collection with GET .../cmdb/{apiName}/_metainfo, with input_data
	 * encoded into the query and 25-second timeouts. input_data is serialized separately for the
	 * debug log and for the URL. Any failure keeps its message under TPI_COMMON_ERROR_CODE.
	 */
	public static OpManagerResponse getMetaInfo(OauthClient sdpOauthClient, String portalName, String apiName, SDPODCIMetaInfo input_data, String baseUrl) throws TPIException
	{
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try
		{
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("***********SDPOD API getMetaInfo starts********");
				TPIConstants.getDebugLogger().log("SDPOD API getMetaInfo: input: " +input_data.toJSONObject());
				TPIConstants.getDebugLogger().log("SDPOD API getMetaInfo: api:"+ baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/cmdb/"+apiName+"/_metainfo");				
			}
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/cmdb/"+apiName+"/_metainfo"
					+ "?input_data=" + URLEncoder.encode(input_data.toJSONObject().toString(), "UTF-8").toString())).setConnectTimeout(25000)
					.setReadTimeout(25000).setThrowExceptionOnExecuteError(true).execute());
			if(isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDPOD API getMetaInfo: response: "+response.getContent()+"status_code: "+response.getStatusCode());
			}
			return response;
		}
		catch(Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(e.getMessage(),TPIConstants.TPI_COMMON_ERROR_CODE);
		}
	}
	
	/**
	 * Lists CIs of one collection with GET .../cmdb/{api_plural_name}, using the encoded
	 * input_data as the filter. Every failure, including a null input_data, becomes
	 * connection_err.
	 */
	public static OpManagerResponse getCIDetails(OauthClient sdpOauthClient, String portalName, SDPODInputData input_data, String api_plural_name, String baseUrl) throws TPIException
	{
		OpManagerResponse response = null;
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: getCIDetails starts **************");
		try
		{
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: getCIDetails: input: " +input_data.toJSONObject());
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: getCIDetails: api: "+ baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/cmdb/"+api_plural_name);
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/cmdb/"+api_plural_name
					+ "?input_data=" + URLEncoder.encode(input_data.toJSONObject().toString(), "UTF-8").toString())).setConnectTimeout(25000)
					.setReadTimeout(25000).setThrowExceptionOnExecuteError(true).execute());
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: getCIDetails: response: " + response.getContent());
		}
		catch(Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.TPI_COMMON_ERROR_CODE);
		}
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: getCIDetails Ends **************");
		return response;
	}
	
	/**
	 * Lists relationship types with GET .../relationship_types and encoded input_data. Both catch
	 * branches produce the same connection_err exception, so the cause can only be seen in the
	 * error log.
	 */
	public static OpManagerResponse getRelationshipTypes(OauthClient sdpOauthClient, String portalName, SDPODInputData input_data, String baseurl) throws TPIException
	{
		OpManagerResponse response = null;
		JSONObject citypes = new JSONObject();
		try{
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl(baseurl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/relationship_types"
					+ "?input_data=" + URLEncoder.encode(input_data.toJSONObject().toString(), "UTF-8").toString())).setConnectTimeout(25000)
					.setReadTimeout(25000).setThrowExceptionOnExecuteError(true).execute());
			return response;
		} 
		catch(TPIException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
	}

	/**
	 * Links a CI to others with POST .../cmdb/{api_plural_name}/{ciid}/ci_relationships. ciid is a
	 * primitive long, so it cannot be null. Every failure becomes connection_err.
	 */
	public static OpManagerResponse addRelationship(OauthClient sdpOauthClient, String portalName, SDPODRelationship input_data, long ciid, String api_plural_name, String baseurl) throws TPIException
	{
		OpManagerResponse response = null;
		try
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("input_data", input_data.toJSONObject().toString());
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addRelationship: ciid: " + ciid);
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addRelationship: input_data: " + input_data.toJSONObject().toString());
			HttpContent content = new UrlEncodedContent(map);
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildPostRequest(new GenericUrl(baseurl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/cmdb/"+api_plural_name+"/"+ciid+"/ci_relationships"), content).setThrowExceptionOnExecuteError(true).execute());
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: addRelationship: response: " + response.getContent());
		}
		catch(Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.TPI_COMMON_ERROR_CODE);
		}
		return response;
	}
	/**
	 * Removes one relationship with DELETE
	 * .../cmdb/{api_plural_name}/{ciid}/ci_relationships/{relID}. Every exception becomes
	 * connection_err under TPI_COMMON_ERROR_CODE.
	 */
	public static OpManagerResponse deleteRelationship(OauthClient sdpOauthClient, String portalName, long ciid, String api_plural_name, String relID, String baseUrl) throws TPIException
	{
		OpManagerResponse response = null;
		try
		{
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildDeleteRequest(new GenericUrl(baseUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/cmdb/"+api_plural_name+"/"+ciid+"/ci_relationships/"+relID)).execute());
		}
		catch(Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.TPI_COMMON_ERROR_CODE);
		}
		return response;
	}
	
	/**
	 * Lists integrations with GET .../integrations. It uses the same encoded input_data query,
	 * 25-second timeouts and connection_err mapping as getRelationshipTypes.
	 */
	public static OpManagerResponse getAllIntegrations(OauthClient sdpOauthClient,String portalName, SDPODInputData input_data, String serverUrl) throws TPIException{
		
		OpManagerResponse response = null;
		JSONObject citypes = new JSONObject();
		try{
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl(serverUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/integrations"
					+ "?input_data=" + URLEncoder.encode(input_data.toJSONObject().toString(), "UTF-8").toString())).setConnectTimeout(25000)
					.setReadTimeout(25000).setThrowExceptionOnExecuteError(true).execute());
			return response;
		} 
		catch(TPIException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
	}
	
	/**
	 * Updates one integration with PUT .../integrations/{integID}, sending the SDPODIntegrations
	 * JSON as the input_data form field. Every exception becomes connection_err.
	 */
	public static OpManagerResponse enableIntegration(OauthClient sdpOauthClient, String portalName, SDPODIntegrations input_data, String integID, String serverUrl) throws TPIException
	{
		OpManagerResponse response = null;
		try
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("input_data", input_data.toJSONObject().toString());
			HttpContent content = new UrlEncodedContent(map);
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildPutRequest(new GenericUrl(serverUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)+"/integrations/"+integID), content).setThrowExceptionOnExecuteError(true).execute());
			return response;
		}
		catch(Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.TPI_COMMON_ERROR_CODE);
		}
	}
	
	
	/**
	 * Lists the CIs that may be related to a given CI, with GET
	 * .../cmdb/{apiName}/{ciid}/ci_relationships/allowed_ci. Here ciid is a string, and the portal
	 * name is the only caller-supplied part of the address prefix.
	 */
	public static OpManagerResponse getAllowedCI(OauthClient sdpOauthClient,String portalName, SDPODInputData input_data, String apiName, String ciid) throws TPIException{
		
		OpManagerResponse response = null;
		JSONObject citypes = new JSONObject();
		try{
			// the CMDB service is addressed directly, not through the portal's server URL
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl("https://cmdb.example:8131/"+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName)
					+"/cmdb/"+apiName+"/"+ciid+"/ci_relationships/allowed_ci"
					+ "?input_data=" + URLEncoder.encode(input_data.toJSONObject().toString(), "UTF-8").toString())).setConnectTimeout(25000)
					.setReadTimeout(25000).setThrowExceptionOnExecuteError(true).execute());
			return response;
		} 
		catch(TPIException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
	}
	
	/**
	 * Uploads a zip file for bulk CI import with a multipart POST to .../imports/_uploads. The
	 * file at zipFilePath is the only part. IO failures, including a missing file, become
	 * connection_err.
	 */
	public static OpManagerResponse bulkLoadCI(OauthClient sdpOauthClient, String portalName, String input_data, String zipFilePath, String serverUrl) throws TPIException
	{
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: bulkLoadCI starts **************");
		OpManagerResponse response = null;
		try
		{
			MultipartContent multipartContent = new MultipartContent();
			// The file is sent as opaque binary. FileContent reads it from disk when the request
			// body is written, so file errors appear during execute.
			FileContent fileContent = new FileContent(ContentType.create("application/octet-stream").toString(), new File(zipFilePath));
			// The part's header names the form field "filename" and gives the file's base name
			// without its directory. For example, a file at some/dir/cis.zip is sent as "cis.zip".
			MultipartContent.Part filePart = new MultipartContent.Part(new HttpHeaders().set("Content-Disposition", "form-data; name=\"filename\"; filename=\"" + fileContent.getFile().getName() + "\""), fileContent);
			// A random UUID in the boundary makes the separator unique for each upload, so it is
			// very unlikely to occur inside the zip bytes and cut a part short.
			multipartContent.setMediaType(new HttpMediaType("multipart/form-data").setParameter("boundary", "END_OF_PART" + UUID.randomUUID().toString() + "__"));
			multipartContent.addPart(filePart);
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: bulkLoadCI: Input: " +input_data);
			// input_data is concatenated into the query without URLEncoder, unlike the GET methods
			// here, so any escaping it needs must already be done by the caller. Connect and read
			// timeouts are 60 seconds, longer than the 25 seconds used elsewhere.
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildPostRequest(new GenericUrl(serverUrl + "/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName) + "/imports/_uploads?input_data=" + input_data), multipartContent).setConnectTimeout(60000).setReadTimeout(60000).setThrowExceptionOnExecuteError(true).execute());
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: bulkLoadCI: response: " + response.getContent());
			// The info log labels the whole response content as the job id of the upload.
			// pollJobId takes that job id to follow the import.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).info("BULK LOAD CI ---JOB ID FOR ZIP UPLOAD---" + response.getContent());
		}
		catch(TPIException e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: bulkLoadCI ends **************");
		return response;
	}
	
	/**
	 * Reads the state of one import job with GET .../imports/{jobID}. Unlike the other methods,
	 * jobID is the first parameter. Both failure kinds become connection_err.
	 */
	public static OpManagerResponse pollJobId(String jobID, OauthClient sdpOauthClient, String portalName, String serverUrl) throws TPIException
	{
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: pollJobId starts **************");
		OpManagerResponse response = null;
		try
		{
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: pollJobId: JobID: " + jobID);
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl(serverUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName) + "/imports/" +jobID)).setConnectTimeout(25000)
					.setReadTimeout(25000).setThrowExceptionOnExecuteError(true).execute());
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: pollJobId: response: " + response.getContent());
		}
		catch(TPIException e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: pollJobId ends **************");
		return response;
	}
	
	/**
	 * Lists past imports with GET .../import_history, using the UTF-8-encoded input_data and
	 * 25-second timeouts. The input is serialized once and shared by the log line and the URL.
	 */
	public static OpManagerResponse importUploadHistory(SDPODInputData input_data, OauthClient sdpOauthClient, String portalName, String serverUrl) throws TPIException
	{
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: importUploadHistory starts **************");
		OpManagerResponse response = null;
		try
		{
			String inputData = input_data.toJSONObject().toString();
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: importUploadHistory: Input: " +inputData);
			response = HttpClientUtil.httpToOpManagerResponse(sdpOauthClient.getRequestFactory().buildGetRequest(new GenericUrl(serverUrl+"/app/<SDPPORTAL_NAME>/api/v3".replace("<SDPPORTAL_NAME>", portalName) + "/import_history?input_data=" + URLEncoder.encode(inputData,"UTF-8"))).setConnectTimeout(25000)
					.setReadTimeout(25000).setThrowExceptionOnExecuteError(true).execute());
			TPIConstants.getDebugLogger().debugLog("SDPODAPI: importUploadHistory: response: "+ response.getContent());
		}
		catch(TPIException e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		catch(IOException ioexe){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ioexe.getMessage());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err"),TPIConstants.SDP_OD_COMMON_ERROR_CODE);
		}
		TPIConstants.getDebugLogger().debugLog("**************** SDPODAPI: importUploadHistory ends **************");
		return response;
	}
	
	/**
	 * Used only by getAllRequestStatus. The result carries only a list_info with row_count 100,
	 * and no other fields are set here.
	 */
	private static SDPODInputData getDefaultInputData()
	{
		SDPODInputData inputData = new SDPODInputData();
		SDPODListInfo listInfo = new SDPODListInfo();
		listInfo.setRow_count(100);
		inputData.setList_info(listInfo);
		return inputData;
	}
}
