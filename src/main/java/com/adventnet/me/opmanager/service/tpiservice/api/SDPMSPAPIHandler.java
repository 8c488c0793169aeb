/*
 * Builds and sends HTTP calls to a remote help-desk server and hands back each raw
 * OpManagerResponse without parsing it. Three call styles appear. The /sdpapi endpoints take form
 * or query fields named OPERATION_NAME, format and INPUT_DATA or data. The /api/v3 endpoints take
 * a lowercase input_data field. The /api/cmdb endpoints send XML as INPUT_DATA and pass the key as
 * a parameter rather than a header. Every method follows the same path: it builds a URL from the
 * server URL, a parameter list and a header array, sends them through the chained
 * HttpMethodBuilder and finishes with execute(). No state is kept here, but the static fields in
 * SDPConstants (sdpVersion, isLatestSDPMSP, isLatestSDPMSP_14) are read at call time, so their
 * values at that moment decide the headers and endpoints used.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPInputObject;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPNotes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Notes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPAddCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetAttributes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls share nothing except the SDPConstants and
 * TPIConstants statics they read.
 */
public class SDPMSPAPIHandler {

	/**
	 * Sends a DELETE with OPERATION_NAME=DELETE_REQUEST and format=json as query parameters, with
	 * the key in a TECHNICIAN_KEY header. No result is returned, and a TPIException from execute
	 * reaches the caller unchanged because nothing is caught.
	 */
	public static void deleteMSPRequest(OpManagerHTTPClient httpClient,Long woID, String serverURL,String key) throws TPIException{

		// The flag is read once, so the opening and closing debug blocks of one call agree even if
		// the logger setting changes during the request.
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		BasicHeader[] headerList = {new BasicHeader("TECHNICIAN_KEY",key)};
		// The URL is a plain concatenation, so serverURL "S" and woID 42 give
		// "S//sdpapi/request/42", and a null woID becomes the text "null".
		String api = serverURL + "//sdpapi/request/"+woID;
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("format","json"));
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "DELETE_REQUEST"));
		if(isDebugLogsEnabled){
			TPIConstants.getDebugLogger().log("*** SDP_MSP API deleteMSPRequest Starts ***");
			TPIConstants.getDebugLogger().log("SDP_MSP API deleteMSPRequest: postParams: " + postParams);
			TPIConstants.getDebugLogger().log("SDP_MSP API deleteMSPRequest: api: " + api);
		}
		// Only the debug log below reads the response, so the caller learns of a failure only when
		// execute throws.
		response = new HttpMethodBuilder(httpClient, api).createDelete().setQueryParams(postParams).setHeaders(headerList).execute();

		if(isDebugLogsEnabled){
			TPIConstants.getDebugLogger().log("SDP_MSP API deleteMSPRequest: Response: " + response.getContent());
			TPIConstants.getDebugLogger().log("*** SDP_MSP API deleteMSPRequest Starts ***");
		}
	}

	/**
	 * Adds a note to an existing request by POSTing a form with OPERATION_NAME=ADD_NOTE and the
	 * note JSON as INPUT_DATA to /sdpapi/request/{woID}/notes. A JSONException from building the
	 * input is logged and rethrown as a TPIException with SDP_COMMON_ERROR_CODE, while a
	 * TPIException from execute passes straight through.
	 */
	public static OpManagerResponse updateMSPRequest( SDPNotes notes,  OpManagerHTTPClient httpClient, String serverUrl,String apiKey) throws TPIException{

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try {
			BasicHeader[] headerList = {new BasicHeader("TECHNICIAN_KEY",apiKey)};
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("format", "json"));
			postParams.add(new BasicNameValuePair("OPERATION_NAME", "ADD_NOTE"));
			// The note JSON is built before any request is sent, so a JSONException here leaves
			// response null and the catch block skips its response log.
			postParams.add(new BasicNameValuePair("INPUT_DATA", notes.getInputNotesObject().toString()));
			// With serverUrl "S" and a woID of 42 this gives "S/sdpapi/request/42/notes".
			String api = serverUrl + "/sdpapi/request/"+notes.getWoID()+"/notes";

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP_MSP API updateMSPRequest Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSP API updateMSPRequest: postParams: " + postParams);
				TPIConstants.getDebugLogger().log("SDP_MSP API updateMSPRequest: api: " + api);
			}
			// The form content type goes through setContentType, while the reopen and add methods
			// below send Content-Type as a header with an explicit utf-8 charset.
			response = new HttpMethodBuilder(httpClient,api).createPost().setContentType("application/x-www-form-urlencoded").setHeaders(headerList).setPostParams(postParams).execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSP API updateMSPRequest: Response: " + response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP_MSP API updateMSPRequest ends ***");
			}

			return response;

		}
		catch (JSONException jsonexe) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSP API updateMSPRequest: JSONException: "+jsonexe.getMessage()+"Error Code: " +"");
				TPIConstants.getDebugLogger().log("*** SDP_MSP API updateMSPRequest JSONException ends ***");
			}
			// The JSON error is always written to the error logger, whether or not debug logging
			// is on.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			// The unexpected_error text and the JSON error message are joined with no separator
			// between them.
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage() ,TPIConstants.SDP_COMMON_ERROR_CODE);
		}
	}

	/**
	 * Sends the request model's JSON with OPERATION_NAME=EDIT_REQUEST as a PUT to
	 * /sdpapi/request/{woId}. The state sent to the server is whatever the SDPRequest carries,
	 * because this method only forwards it. JSON failures are wrapped the same way as in
	 * updateMSPRequest.
	 */
	public static OpManagerResponse reopenMSPRequest(SDPRequest request, OpManagerHTTPClient httpClient, String serverUrl, String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try {
			// The header array carries both the urlencoded Content-Type with utf-8 charset and the
			// technician key.
			BasicHeader[] headersList = { new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),new BasicHeader("TECHNICIAN_KEY",apiKey) };
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("format", "json"));
			// toJSONObject runs inside the try, so a model that cannot be serialized ends in the
			// JSONException branch before any network call.
			postParams.add(new BasicNameValuePair("INPUT_DATA", request.toJSONObject().toString()));
			postParams.add(new BasicNameValuePair("OPERATION_NAME", "EDIT_REQUEST"));
			// The id comes from the model through getwoId, so the model must already hold the id
			// of the request to edit.
			String api = serverUrl+"/sdpapi/request/"+request.getwoId();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP_MSP API reopenMSPRequest Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSP API reopenMSPRequest: postParams: " + postParams);
				TPIConstants.getDebugLogger().log("SDP_MSP API reopenMSPRequest: api: " + api);
			}
			// The fields go into the PUT body through setPostParams, not the query string.
			response = new HttpMethodBuilder(httpClient,api).createPut().setHeaders(headersList).setPostParams(postParams).execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSP API reopenMSPRequest: Response: " + response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP_MSP API reopenMSPRequest ends ***");
			}

			return response;

		}
		catch (JSONException jsonexe) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSP API reopenMSPRequest: JSONException: "+jsonexe.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSP API reopenMSPRequest JSONException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage() ,TPIConstants.SDP_COMMON_ERROR_CODE);
		}
	}

	/**
	 * Creates a request by POSTing OPERATION_NAME=ADD_REQUEST and the model's JSON to
	 * /sdpapi/request/, whose path carries no request id. It returns the raw response, and JSON
	 * failures become a TPIException with SDP_COMMON_ERROR_CODE.
	 */
	public static OpManagerResponse addMSPRequest(SDPRequest request, OpManagerHTTPClient httpClient, String serverUrl, String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try {
			BasicHeader[] headersList = { new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),new BasicHeader("TECHNICIAN_KEY",apiKey) };
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("format", "json"));
			postParams.add(new BasicNameValuePair("INPUT_DATA", request.toJSONObject().toString()));
			postParams.add(new BasicNameValuePair("OPERATION_NAME", "ADD_REQUEST"));
			String api = serverUrl+"/sdpapi/request/";

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP_MSP API addMSPRequest Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSP API addMSPRequest: postParams: " + postParams);
				TPIConstants.getDebugLogger().log("SDP_MSP API addMSPRequest: api: " + api);
			}
			response = new HttpMethodBuilder(httpClient, api).createPost().setHeaders(headersList).setPostParams(postParams).execute();

			if(isDebugLogsEnabled){
				// The response body is masked before logging: any apiKey= value up to the next '&'
				// is replaced, so a key echoed back is not written to the debug log.
				String data = getValueWithMaskedApiKey(response.getContent());
				TPIConstants.getDebugLogger().log("SDP_MSP API addMSPRequest: Response: " + data);
				TPIConstants.getDebugLogger().log("*** SDP_MSP API addMSPRequest ends ***");
			}

			return response;

		}
		catch (JSONException jsonexe) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSP API addMSPRequest: JSONException: "+jsonexe.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSP API addMSPRequest JSONException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage() ,TPIConstants.SDP_COMMON_ERROR_CODE);
		}
	}

	/**
	 * Fetches one request with OPERATION_NAME=GET_ALL from /sdpapi/request/{woID} and returns the
	 * raw response. The closed state is not read here; it has to be taken from the returned
	 * content. A TPIException from execute is logged and rethrown with SDP_COMMON_ERROR_CODE.
	 */
	public static OpManagerResponse isMSPRequestClosed( Long woID, OpManagerHTTPClient httpClient,String serverUrl,String apiKey) throws TPIException{

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;

		try{
			// setQueryParams returns a fresh list holding OPERATION_NAME=GET_ALL and format=json.
			List<NameValuePair> queryParams = setQueryParams(apiKey);
			Header[] headerList= {new BasicHeader("TECHNICIAN_KEY",apiKey)};
			String api = serverUrl+"/sdpapi/request/"+woID;

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP_MSP API isMSPRequestClosed Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSP API isMSPRequestClosed: queryParams: " + queryParams);
				TPIConstants.getDebugLogger().log("SDP_MSP API isMSPRequestClosed: api: " + api);
			}
			response = new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();	

			if(isDebugLogsEnabled){
				String data = getValueWithMaskedApiKey(response.getContent());
				TPIConstants.getDebugLogger().log("SDP_MSP API isMSPRequestClosed: Response: " + data);
				TPIConstants.getDebugLogger().log("*** SDP_MSP API isMSPRequestClosed ends ***");
			}

			return response;
		}
		catch (TPIException jsonexe) {

			if(isDebugLogsEnabled){
				// The original error code shows up only in this debug line, because the rethrown
				// exception always carries SDP_COMMON_ERROR_CODE.
				TPIConstants.getDebugLogger().log("SDP_MSP API isMSPRequestClosed: TPIException: "+jsonexe.getMessage() +", Error Code:"+jsonexe.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP_MSP API isMSPRequestClosed TPIException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			// The new exception's message is unexpected_error followed by the original message, so
			// the original text survives but its code does not.
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage() ,TPIConstants.SDP_COMMON_ERROR_CODE);
		}
	}

	/**
	 * Closes a request with a PUT to the /close sub-path, sending only format=json as a query
	 * parameter and the key as a header. Nothing is caught, so any TPIException from execute
	 * reaches the caller unchanged.
	 */
	public static OpManagerResponse closeRequest( OpManagerHTTPClient httpClient,SDPRequest reqModel, String serverURL,String apiKey) throws TPIException{

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		// The id comes from the model, so woId 7 with serverURL "S" gives
		// "S//sdpapi/request/7/close".
		String api = serverURL + "//sdpapi/request/"+reqModel.getwoId()+"/close";
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("format","json"));
		Header[] headerList= {new BasicHeader("TECHNICIAN_KEY",apiKey)};
		if(isDebugLogsEnabled){
			TPIConstants.getDebugLogger().log("*** SDP_MSP API closeRequest Starts ***");
			TPIConstants.getDebugLogger().log("SDP_MSP API closeRequest: queryParams: " + queryParams);
			TPIConstants.getDebugLogger().log("SDP_MSP API closeRequest: api: " + api);
		}
		response = new HttpMethodBuilder(httpClient, api).createPut().setQueryParams(queryParams).setHeaders(headerList).execute();

		if(isDebugLogsEnabled){
			TPIConstants.getDebugLogger().log("SDP_MSP API closeRequest: Response: " + response.getContent());
			TPIConstants.getDebugLogger().log("*** SDP_MSP API closeRequest ends ***");
		}
		return response;

	}

	/**
	 * Lists technicians with a GET to /sdpapi/admin/technician/, where the filter from inputData
	 * is sent as a data query parameter. No exception is caught here. A JSONException, which this
	 * method can throw without declaring it, therefore reaches the caller as is.
	 */
	public static OpManagerResponse getMSPTechnician( SDPInputObject inputData,  OpManagerHTTPClient httpClient, String apiKey, String serverURL) throws TPIException {

		OpManagerResponse response = null;
		String api = serverURL + "/sdpapi/admin/technician/";
		List<NameValuePair> queryParams = setQueryParams(apiKey);
		// Query parameters end up in the order OPERATION_NAME=GET_ALL, format=json, then data
		// holding the filter JSON text.
		updateDefaultGETInputData(queryParams, inputData.toJSONObject());
		Header[] headerList= {new BasicHeader("TECHNICIAN_KEY",apiKey)};
		response = new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();

		return response;
	}

	/**
	 * Same GET_ALL plus data pattern against /sdpapi/admin/category. On a JSONException the thrown
	 * message is only the unexpected_error text. The request-editing methods above, by contrast,
	 * append the JSON error message.
	 */
	public static OpManagerResponse getMSPCategory( SDPInputObject inputData,  OpManagerHTTPClient httpclient, String apiKey, String serverURL) throws TPIException{

		OpManagerResponse response = null;
		try{
			String api = serverURL + "/sdpapi/admin/category";
			List<NameValuePair> queryParams = setQueryParams(apiKey);
			// The filter is serialized before the request is built, so a JSONException here always
			// leaves response null.
			updateDefaultGETInputData(queryParams, inputData.toJSONObject());

			Header[] headerList = {new BasicHeader("TECHNICIAN_KEY",apiKey)};
			response = new HttpMethodBuilder(httpclient, api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();

			return response;
		}
		catch (JSONException jsonexe) {

			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}

	}

	/**
	 * Builds the shared base list for GET_ALL lookups. A new ArrayList is created on every call,
	 * so each caller can append its own data or filter pair without affecting other calls.
	 */
	private static List<NameValuePair> setQueryParams(String apiKey) {

		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("OPERATION_NAME", "GET_ALL"));
		queryParams.add(new BasicNameValuePair("format","json"));
		return queryParams;
	}

	/**
	 * Same GET_ALL plus data lookup as getMSPCategory, against /sdpapi/admin/subcategory/. Here
	 * the path ends with a slash.
	 */
	public static OpManagerResponse getMSPSubCategory (SDPInputObject inputData,  OpManagerHTTPClient httpclient, String apiKey, String serverURL) throws TPIException{

		OpManagerResponse response = null;

		try{
			String api = serverURL + "/sdpapi/admin/subcategory/";
			// The filter is serialized once into inputObj and then handed to
			// updateDefaultGETInputData.
			JSONObject inputObj = inputData.toJSONObject();

			List<NameValuePair> queryParams = setQueryParams(apiKey);
			updateDefaultGETInputData(queryParams, inputObj);

			Header[] headerList = {new BasicHeader("TECHNICIAN_KEY",apiKey)};
			response = new HttpMethodBuilder(httpclient, api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();

			return response;
		}
		catch (JSONException jsonexe) {

			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}

	}


	/**
	 * Same GET_ALL plus data lookup against /sdpapi/admin/item, with the same JSON error handling
	 * as the other admin lookups.
	 */
	public static OpManagerResponse getMSPItem( SDPInputObject inputData,  OpManagerHTTPClient httpclient, String apiKey, String serverURL) throws TPIException{

		OpManagerResponse response = null;

		try{
			String api = serverURL + "/sdpapi/admin/item"; 
			JSONObject inputObj = inputData.toJSONObject();

			List<NameValuePair> queryParams = setQueryParams(apiKey);
			updateDefaultGETInputData(queryParams, inputObj);

			Header[] headerList = {new BasicHeader("TECHNICIAN_KEY",apiKey)};
			response = new HttpMethodBuilder(httpclient, api).createGet().createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
			return response;
		}
		catch (JSONException jsonexe) {

			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}

	}

	/**
	 * Lists priorities filtered by inputData; the overload further down sends the same GET_ALL
	 * request with no data parameter.
	 */
	public static OpManagerResponse getMSPPriority( SDPInputObject inputData,  OpManagerHTTPClient httpclient, String apiKey, String serverURL) throws TPIException{

		OpManagerResponse response = null;

		try{
			String api = serverURL + "/sdpapi/admin/priority";

			List<NameValuePair> queryParams = setQueryParams(apiKey);
			updateDefaultGETInputData(queryParams, inputData.toJSONObject());

			Header[] headerList = {new BasicHeader("TECHNICIAN_KEY",apiKey)};
			response = new HttpMethodBuilder(httpclient, api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
			return response;
		}
		catch (JSONException jsonexe) {

			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}

	}

	/**
	 * Lists technician groups from /sdpapi/admin/techgroup/. Unlike the other admin lookups it
	 * starts from an empty list and sends no OPERATION_NAME.
	 */
	public static OpManagerResponse getMSPGroups( SDPInputObject inputData,  OpManagerHTTPClient httpclient, String apiKey, String serverURL) throws TPIException{

		OpManagerResponse response = null;
		try{
			String api = serverURL + "/sdpapi/admin/techgroup/";
			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			// The data pair is added before format, so the query order is data first, then
			// format=json.
			updateDefaultGETInputData(queryParams, inputData.toJSONObject());
			queryParams.add(new BasicNameValuePair("format","json"));

			Header[] headerList = {new BasicHeader("TECHNICIAN_KEY",apiKey)};
			response = new HttpMethodBuilder(httpclient, api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();

			return response;

		}
		catch (JSONException jsonexe) {

			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),TPIConstants.SDP_COMMON_ERROR_CODE);
		}

	}

	/**
	 * Appends a single data pair holding obj.toString(); obj must be non-null, since toString is
	 * called on it. For an object with one key a and value 1, the pair added is data={"a":1}.
	 */
	private static void updateDefaultGETInputData(List<NameValuePair> nameValuePairs, JSONObject obj) {
		nameValuePairs.add(new BasicNameValuePair("data",obj.toString()));
	}

	/**
	 * Lists accounts with a GET to /sdpapi/admin/account with format=json. Any failure, a
	 * TPIException from execute included, is logged at info level and replaced by connection_err
	 * with GENERAL_ERROR_CODE, so the original code is lost.
	 */
	public static OpManagerResponse getMSPAccounts(String url,String apiKey,OpManagerHTTPClient httpClient) throws TPIException{
		try{
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("format", "json"));
			Header[] headerList={new BasicHeader("TECHNICIAN_KEY",apiKey)};

			OpManagerResponse response = new HttpMethodBuilder(httpClient, url+"/sdpapi/admin/account").createGet().setHeaders(headerList).setQueryParams(params).execute();
			return response;
		}
		catch(Exception e){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info(e.getMessage());
			throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("connection_err"),TPIConstants.GENERAL_ERROR_CODE);
		}
	}

	/**
	 * Lists sites from /sdpapi/admin/site/, passing the filter under the uppercase INPUT_DATA name
	 * rather than data. Errors are mapped to connection_err the same way as in getMSPAccounts.
	 */
	public static OpManagerResponse getMSPSites(String url,String apiKey,OpManagerHTTPClient httpClient, SDPInputObject inputData) throws TPIException{
		try{
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("format", "json"));
			// A null inputData, or one that fails to serialize, throws inside the try and so is
			// also reported as connection_err.
			params.add(new BasicNameValuePair("INPUT_DATA",inputData.toJSONObject().toString()));
			Header[] headerList={new BasicHeader("TECHNICIAN_KEY",apiKey)};

			OpManagerResponse response = new HttpMethodBuilder(httpClient, url+"/sdpapi/admin/site/").createGet().setHeaders(headerList).setQueryParams(params).execute();
			return response;
		}
		catch(Exception e){
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info(e.getMessage());
			throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("connection_err"),TPIConstants.GENERAL_ERROR_CODE);
		}
	}

	/**
	 * Unfiltered priority list: only OPERATION_NAME=GET_ALL and format=json are sent.
	 */
	public static OpManagerResponse getMSPPriority(OpManagerHTTPClient httpClient, String apiKey, String serverUrl) throws TPIException {

		OpManagerResponse response = null;
		try {
			String api = serverUrl + "/sdpapi/admin/priority";
			List<NameValuePair> queryParams = setQueryParams(apiKey);
			Header[] headerList = { new BasicHeader("TECHNICIAN_KEY", apiKey) };
			response = new HttpMethodBuilder(httpClient,api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
			return response;
		} catch (JSONException jsonexe) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response != null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);
		}

	}

	/**
	 * Fetches the status list, choosing the endpoint from SDPConstants.isLatestSDPMSP. When that
	 * flag is set it calls /api/v3/statuses with no query parameters; otherwise it calls
	 * /sdpapi/admin/status with format=json. JSON errors become unexpected_error under
	 * SDP_COMMON_ERROR_CODE.
	 */
	public static OpManagerResponse getMSPStatus(OpManagerHTTPClient httpClient, String apiKey, String serverUrl) throws TPIException {

		OpManagerResponse response = null;
		try {
			String api = serverUrl + "/sdpapi/admin/status";
			Header[] headerList = {new BasicHeader("TECHNICIAN_KEY",apiKey)};
			
			// sdpVersion is a boxed value, so the null check must come first; otherwise the >=
			// comparison would unbox null and throw a NullPointerException. The extra headers are
			// loaded before the branch, so both endpoints receive them.
			if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
				headerList = SDPV3APIHandler.loadAdditionalHeaders(headerList);
			}
			if(SDPConstants.isLatestSDPMSP) {
				// The url assigned earlier is replaced here, so on this branch the
				// /sdpapi/admin/status path is never requested.
				api = serverUrl + "/api/v3/statuses";
				response = new HttpMethodBuilder(httpClient,api).createGet().setHeaders(headerList).execute();
			}else {
				List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
				queryParams.add(new BasicNameValuePair("format","json"));
				response = new HttpMethodBuilder(httpClient,api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
			}
			
			return response;
		} catch (JSONException jsonexe) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response != null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);
		}
	}

	/**
	 * Fetches one request with OPERATION_NAME=GET_ALL from /sdpapi/request/{requestId}. Both catch
	 * blocks only add debug logging and then rethrow the same exception object, so callers see the
	 * original type, message and code.
	 */
	public static OpManagerResponse getMSPRequestDetails(long requestId, OpManagerHTTPClient httpClient,String serverUrl, String apiKey) throws TPIException {

		OpManagerResponse response=null;
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		try{
			List<NameValuePair> queryParams = setQueryParams(apiKey);
			Header[] headerList = {new BasicHeader("TECHNICIAN_KEY",apiKey)};
			String api = serverUrl + "/sdpapi/request/"+requestId;
			if(isDebugLogsEnabled){
				// String.valueOf renders the list through its toString, and that text is masked
				// before it is logged.
				String data = getValueWithMaskedApiKey(String.valueOf(queryParams));
				TPIConstants.getDebugLogger().log("*** SDP_MSP API getMSPRequestDetails Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSP API getMSPRequestDetails: queryParams: " + data);
				TPIConstants.getDebugLogger().log("SDP_MSP API getMSPRequestDetails: api: " + api);
			}
			response = new HttpMethodBuilder(httpClient,api).createGet().setHeaders(headerList).setQueryParams(queryParams).execute();
			if(isDebugLogsEnabled){
				String data = getValueWithMaskedApiKey(response.getContent());
				TPIConstants.getDebugLogger().log("SDP_MSP API getMSPRequestDetails: Response: " + data);
				TPIConstants.getDebugLogger().log("*** SDP_MSP API getMSPRequestDetails ends ***");
			}
			return response;
		}
		catch (TPIException ee) {
			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSP API getMSPRequestDetails: TPIException: "+ee.getMessage() +", Error Code: "+ ee.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP_MSP API getMSPRequestDetails TPIException ends ***");
			}
			// Rethrowing ee itself keeps the TPIException's original error code, unlike the
			// methods that wrap it.
			throw ee;
		}
		catch (Exception e) {
			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSP API getMSPRequestDetails: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSP API getMSPRequestDetails Exception ends ***");
			}
			throw e;
		}
	}

	/**
	 * Updates a request with a PUT to /sdpapi/request/{requestId}, sending format=json and
	 * statusJson as INPUT_DATA in the query string. statusJson must be non-null, because its
	 * toString is called.
	 */
	public static OpManagerResponse updateRequestDetails(JSONObject statusJson, long requestId,OpManagerHTTPClient httpClient,String serverUrl, String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try {
			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			queryParams.add(new BasicNameValuePair("format","json"));
			queryParams.add(new BasicNameValuePair("INPUT_DATA",statusJson.toString()));
			Header[] headerList = {new BasicHeader("TECHNICIAN_KEY",apiKey)};
			String api = serverUrl+"/sdpapi/request/"+requestId;

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP_MSP API updateRequestDetails Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSP API updateRequestDetails: queryParams: " + queryParams);
				TPIConstants.getDebugLogger().log("SDP_MSP API updateRequestDetails: api: " + api);
			}
			response = new HttpMethodBuilder(httpClient,api).createPut().setHeaders(headerList).setQueryParams(queryParams).execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSP API updateRequestDetails: Response: " + response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP_MSP API updateRequestDetails ends ***");
			}
			return response;
		}
		catch (TPIException ee) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSP API updateRequestDetails: TPIException: "+ee.getMessage() +", Error Code: "+ ee.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP_MSP API updateRequestDetails TPIException ends ***");
			}
			throw ee;
		}
		catch (Exception e) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSP API updateRequestDetails: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSP API updateRequestDetails Exception ends ***");
			}
			throw e;
		}
	}

	/**
	 * Creates a CMDB CI type by POSTing OPERATION_NAME=add and the category's XML to
	 * /api/cmdb/citype. No headers are set, so the key travels only in the body.
	 */
	public static OpManagerResponse addSDPCategory(OpManagerHTTPClient httpClient,SDPAddCategory addCategory,String url,String key) throws TPIException {
		OpManagerResponse response = null;
		// The base list holds TECHNICIAN_KEY and format, so the final body order is
		// TECHNICIAN_KEY, format, OPERATION_NAME, INPUT_DATA.
		List<NameValuePair> postParams = getDefaultPostParams(key);
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "add"));
		postParams.add(new BasicNameValuePair("INPUT_DATA", addCategory.toXMLString()));
		String api = url + "/api/cmdb/citype";

		response = new HttpMethodBuilder(httpClient, api).createPost().setPostParams(postParams).execute();
		return response;
	}

	/**
	 * Reads all CMDB CI types with a GET whose query string carries OPERATION_NAME=read,
	 * format=json and the key. No header is sent.
	 */
	public static OpManagerResponse getAllCategories(OpManagerHTTPClient httpClient,String url,String key) throws TPIException {
		OpManagerResponse response = null;
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "read"));
		postParams.add(new BasicNameValuePair("format", "json"));
		postParams.add(new BasicNameValuePair("TECHNICIAN_KEY", key));
		String api = url + "//api/cmdb/citype/list";
		response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(postParams).execute();
		return response;
	}

	/**
	 * Reads the field definitions of one CI type with a GET carrying read, format and the key as
	 * query parameters.
	 */
	public static OpManagerResponse getCITypeFields(OpManagerHTTPClient httpClient,String category,String url,String key) throws TPIException {
		OpManagerResponse response = null;
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "read"));
		postParams.add(new BasicNameValuePair("format", "json"));
		postParams.add(new BasicNameValuePair("TECHNICIAN_KEY", key));
		// String.replace substitutes every occurrence of TYPE in the literal, which holds only
		// one, and inserts category as raw text. Category "Switch" gives url +
		// "//api/cmdb/citype/Switch", and a null category throws a NullPointerException from
		// replace.
		String api = url + "/" + "/api/cmdb/citype/TYPE".replace("TYPE", category);
		response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(postParams).execute();
		return response;
	}

	/**
	 * Adds attributes to a CI type by POSTing OPERATION_NAME=add and the attributes' XML, with the
	 * key in the body from getDefaultPostParams.
	 */
	public static OpManagerResponse addAttributes(OpManagerHTTPClient httpClient,SDPAssetAttributes attributes,String url,String key) throws TPIException{
		OpManagerResponse response = null;
		List<NameValuePair> postParams = getDefaultPostParams(key);
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "add"));
		postParams.add(new BasicNameValuePair("INPUT_DATA", attributes.toXMLString()));
		String api = url + "//api/cmdb/citypeattributes";
		response = new HttpMethodBuilder(httpClient,api).createPost().setPostParams(postParams).execute();
		return response;
	}

	/**
	 * Adds one CI record by POSTing OPERATION_NAME=add, the key, format=json and the record's XML
	 * to url + "//api/cmdb/ci/".
	 */
	public static OpManagerResponse addCI(OpManagerHTTPClient httpClient,SDPAssetRecord asset,String url,String key) throws TPIException{
		OpManagerResponse response  = null;
		String api = url + "//api/cmdb/ci/";
		List<NameValuePair>  postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "add")); 
		postParams.add(new BasicNameValuePair("TECHNICIAN_KEY", key));
		postParams.add(new BasicNameValuePair("format", "json"));
		postParams.add(new BasicNameValuePair("INPUT_DATA", asset.toXMLString()));
		response = new HttpMethodBuilder(httpClient, api).setPostParams(postParams).createPost().execute();
		return response;
	}

	/**
	 * Deletes one CI by POSTing OPERATION_NAME=delete and the key to a path built from the
	 * record's type and name. Unlike addCI, no format parameter is sent.
	 */
	public static OpManagerResponse deleteCI (OpManagerHTTPClient httpClient,SDPAssetRecord asset,String url,String key) throws TPIException{
		OpManagerResponse response = null;
		// Type and name are joined with a colon, so type "Router" and name "r1" give url +
		// "/api/cmdb/ci/Router:r1/delete".
		String api = url + "/api/cmdb/ci/" + asset.getCiType() + ":" + asset.getCiName() + "/delete";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("OPERATION_NAME", "delete"));
		params.add(new BasicNameValuePair("TECHNICIAN_KEY", key));
		response = new HttpMethodBuilder(httpClient,api).createPost().setPostParams(params).execute();
		return response;
	}

	/**
	 * Updates one CI by POSTing OPERATION_NAME=update and the record's XML to the CI endpoint. The
	 * XML comes from getUpdateXMLtoStringForCI(true), while isCIPresent uses the same method with
	 * false.
	 */
	public static OpManagerResponse updateCI(OpManagerHTTPClient httpClient,SDPAssetRecord asset, String serverUrl,String apiKey) throws TPIException {

		String api = serverUrl + "//api/cmdb/ci/";
		// Only the form Content-Type goes in a header; the key travels as a body parameter.
		Header[] headerList = { new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8") };
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("OPERATION_NAME", "update"));
		postParameters.add(new BasicNameValuePair("TECHNICIAN_KEY", apiKey));
		postParameters.add(new BasicNameValuePair("INPUT_DATA", asset.getUpdateXMLtoStringForCI(true)));
		postParameters.add(new BasicNameValuePair("format", "json"));
		OpManagerResponse response = new HttpMethodBuilder(httpClient, api).createPost().setHeaders(headerList)
				.setPostParams(postParameters).execute();
		return response;
	}

	/**
	 * Adds several CI records in one POST by sending the whole SDPAssets XML as a single
	 * INPUT_DATA value.
	 */
	public static OpManagerResponse addCIs(OpManagerHTTPClient httpClient,String serverUrl, String apiKey, SDPAssets assets) throws TPIException{
		String api=serverUrl + "/api/cmdb/ci/";
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("OPERATION_NAME", "add")); 
		postParameters.add(new BasicNameValuePair("TECHNICIAN_KEY", apiKey));
		postParameters.add(new BasicNameValuePair("INPUT_DATA",assets.toXMLString()));
		postParameters.add(new BasicNameValuePair("format", "json"));
		OpManagerResponse response = new HttpMethodBuilder(httpClient, api).createPost().setPostParams(postParameters).execute();
		return response;
	}

	/**
	 * Asks whether a CI exists by POSTing OPERATION_NAME=read with
	 * getUpdateXMLtoStringForCI(false) to the CI endpoint. It returns the raw response, so the
	 * caller has to read the content to decide presence.
	 */
	public static OpManagerResponse isCIPresent(OpManagerHTTPClient httpClient,SDPAssetRecord asset,String serverUrl,String apiKey) throws TPIException{
		String api=serverUrl+"//api/cmdb/ci/";
		Header[] headerList={new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")};
		List<NameValuePair> postParameters=new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("OPERATION_NAME", "read")); 
		postParameters.add(new BasicNameValuePair("TECHNICIAN_KEY",apiKey));
		postParameters.add(new BasicNameValuePair("INPUT_DATA", asset.getUpdateXMLtoStringForCI(false)));
		postParameters.add(new BasicNameValuePair("format","json"));
		OpManagerResponse response = new HttpMethodBuilder(httpClient, api).createPost().setHeaders(headerList).setPostParams(postParameters).execute();
		return response;
	}  

	/**
	 * Calls /sdpapi/hello with format=json to get the server's version reply. A TPIException with
	 * TPI_CONN_ERROR_CODE is replaced by the SDPIO_Exception message, formatted with serverURL and
	 * given code 6001. Every other TPIException is rethrown unchanged.
	 */
	public static OpManagerResponse getSDPMSPVersion(OpManagerHTTPClient httpClient, String serverURL, String apiKey) throws TPIException {

		OpManagerResponse response = null;
		try {

			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			queryParams.add(new BasicNameValuePair("format", "json"));
			Header[] headerList = { new BasicHeader("TECHNICIAN_KEY",apiKey) };
			String api = serverURL + "/sdpapi/hello";
			response = new HttpMethodBuilder(httpClient,api).createGet().setQueryParams(queryParams).setHeaders(headerList).execute();
			return response;

		}  catch (TPIException tpiex) {
			if(tpiex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE)){
				// MessageFormat puts serverURL in as argument index 0, so the message names the
				// server that could not be reached.
				throw new TPIException(MessageFormat.format(TPIConstants.TPI_ERROR_CODES.get("SDPIO_Exception"), serverURL),6001);
			}
			else{
				throw tpiex;
			}

		}
		catch (JSONException e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			if(response != null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);
		}
	}

	/**
	 * Reads the associated applications from the v3 endpoint with format=json. Any exception
	 * becomes unexpected_error with SDP_COMMON_ERROR_CODE, and the original message and code are
	 * not kept.
	 */
	public static OpManagerResponse getAssociatedApplications(OpManagerHTTPClient httpClient,String serverUrl, String apiKey) throws TPIException {
		OpManagerResponse response = null;
		try {
			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			queryParams.add(new BasicNameValuePair("format", "json"));
			Header[] headerList = { new BasicHeader("TECHNICIAN_KEY", apiKey) };
      // The extra headers are added only when sdpVersion is known and at least
      // SDP_APICLIENT_HEADER_VERSION; the null check avoids unboxing null.
      if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
      	headerList = SDPV3APIHandler.loadAdditionalHeaders(headerList);
			}
			// GET <serverUrl>/api/v3/associated_applications?format=json
			response = new HttpMethodBuilder(httpClient,serverUrl+"/api/v3/associated_applications").createGet()
							.setQueryParams(queryParams).setHeaders(headerList).execute();
			return response;
		} catch (Exception e) {
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);
		}
	}

	/**
	 * Returns a new list starting with the key and format=json, for the CMDB calls that carry the
	 * key in the body.
	 */
	private static List<NameValuePair> getDefaultPostParams(String apiKey){
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("TECHNICIAN_KEY", apiKey));
		postParams.add(new BasicNameValuePair("format", "json"));
		return postParams;
	}

	/**
	 * Creates a request on the v3 API by POSTing the model's JSON as input_data to
	 * /api/v3/requests. The header set depends on the SDPConstants flags. JSON errors are wrapped
	 * as unexpected_error, while TPIException and other exceptions are logged and then rethrown as
	 * they are.
	 */
	public static OpManagerResponse addMSPV3Request(SDPV3Request request, OpManagerHTTPClient httpClient, String serverUrl,String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try {
			BasicHeader[] headersList;
		    // With isLatestSDPMSP_14 set, a from header with value me_opm is added to the
		    // Content-Type and key headers. In both branches the version-gated extra headers are
		    // then appended to the chosen array.
		    if(SDPConstants.isLatestSDPMSP_14){
		    	 headersList = new BasicHeader[]{ new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),new BasicHeader("TECHNICIAN_KEY",apiKey),new BasicHeader("from","me_opm") };
				 if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
				   headersList = SDPV3APIHandler.loadAdditionalHeaders(headersList);
				 }
		     }else{
    		     headersList = new BasicHeader[]{ new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),new BasicHeader("TECHNICIAN_KEY",apiKey) };
		    	 if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
		    		headersList = SDPV3APIHandler.loadAdditionalHeaders(headersList);
				 }
	      	 }
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			// The v3 API field is the lowercase input_data, sent as the only body parameter; no
			// format or OPERATION_NAME is added.
			postParams.add(new BasicNameValuePair("input_data", request.toJSONObject().toString()));
			String api = serverUrl+"/api/v3/requests";

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API addMSPV3Request Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API addMSPV3Request: postParams: " + postParams);
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API addMSPV3Request: api: " + api);
			}
			response = new HttpMethodBuilder(httpClient, api).createPost().setHeaders(headersList).setPostParams(postParams).execute();

			if(isDebugLogsEnabled){
				// Response content must be non-null here, since masking calls Pattern.matcher on
				// it.
				String data = getValueWithMaskedApiKey(response.getContent());
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API addMSPV3Request: Response: " + data);
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API addMSPV3Request ends ***");
			}
			return response;
		}
		catch (JSONException jsonexe) {
			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API addMSPV3Request: JSONException: "+jsonexe.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API addMSPV3Request JSONException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage() ,TPIConstants.SDP_COMMON_ERROR_CODE);
		}
		catch (TPIException ee) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API addMSPV3Request: TPIException: "+ee.getMessage() +", Error Code: "+ ee.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API addMSPV3Request TPIException ends ***");
			}
			throw ee;
		}
		catch (Exception e) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API addMSPV3Request: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API addMSPV3Request Exception ends ***");
			}
			throw e;
		}
	}

	/**
	 * Closes a v3 request with a PUT to /api/v3/requests/{id}/close. A TPIException is logged and
	 * rethrown as unexpected_error with SDP_COMMON_ERROR_CODE, while other exceptions are rethrown
	 * unchanged.
	 */
	public static OpManagerResponse closeV3Request(Long request_id, OpManagerHTTPClient httpClient, String serverUrl,String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try {
			BasicHeader[] headersList = { new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),new BasicHeader("TECHNICIAN_KEY",apiKey) };
			if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
				headersList = SDPV3APIHandler.loadAdditionalHeaders(headersList);
			}
			// The list stays empty; it is logged and passed to setPostParams as is.
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API closeV3Request Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API closeV3Request: postParams: " + postParams);
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API closeV3Request: uri: " + serverUrl+"/api/v3/requests/"+request_id+"/close");
			}
			response = new HttpMethodBuilder(httpClient, serverUrl+"/api/v3/requests/"+request_id+"/close").createPut().setHeaders(headersList).setPostParams(postParams).execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API closeV3Request: Response: " + response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API closeV3Request ends ***");
			}
			return response;
		}
		catch (TPIException jsonexe) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API closeV3Request: TPIException: "+jsonexe.getMessage() +", Error Code: "+ jsonexe.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API closeV3Request TPIException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			// The rethrown exception has SDP_COMMON_ERROR_CODE whatever the original code was;
			// only the message text is carried over.
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage() ,TPIConstants.SDP_COMMON_ERROR_CODE);
		}
		catch (Exception e) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API closeV3Request: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API closeV3Request Exception ends ***");
			}
			throw e;
		}
	}

	/**
	 * Sends an edited request model as input_data on a PUT to /api/v3/requests/{request_id}. The
	 * id in the path is taken from request_id, not from the model. TPIException handling matches
	 * closeV3Request.
	 */
	public static OpManagerResponse reopenV3Request(SDPV3Request request, Long request_id, OpManagerHTTPClient httpClient, String serverUrl, String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try {
			BasicHeader[] headersList = { new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),new BasicHeader("TECHNICIAN_KEY",apiKey) };
			if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
				headersList = SDPV3APIHandler.loadAdditionalHeaders(headersList);
			}
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("input_data", request.toJSONObject().toString()));

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API reopenV3Request Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API reopenV3Request: postParams: " + postParams);
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API reopenV3Request: uri: " + serverUrl+"/api/v3/requests/"+request_id);
			}
			// The input_data pair goes into the query string through setQueryParams, while
			// closeV3Request and addV3Notes use setPostParams.
			response = new HttpMethodBuilder(httpClient, serverUrl+"/api/v3/requests/"+request_id).createPut().setHeaders(headersList).setQueryParams(postParams).execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API reopenV3Request: Response: " + response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API reopenV3Request ends ***");
			}
			return response;
		}
		catch (TPIException jsonexe) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API reopenV3Request: TPIException: "+jsonexe.getMessage() +", Error Code: "+ jsonexe.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API reopenV3Request TPIException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage() ,TPIConstants.SDP_COMMON_ERROR_CODE);
		}
		catch (Exception e) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API reopenV3Request: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API reopenV3Request Exception ends ***");
			}
			throw e;
		}
	}

	/**
	 * Same PUT as reopenV3Request, but it sends the caller's statusJson as input_data and rethrows
	 * a TPIException unchanged, keeping its original code.
	 */
	public static OpManagerResponse updateV3RequestDetails(JSONObject statusJson, long requestId,OpManagerHTTPClient httpClient,String serverUrl, String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try {
			BasicHeader[] headersList = { new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),new BasicHeader("TECHNICIAN_KEY",apiKey) };
			if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
				headersList = SDPV3APIHandler.loadAdditionalHeaders(headersList);
			}
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("input_data", statusJson.toString()));

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API updateV3RequestDetails Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API updateV3RequestDetails: postParams: " + postParams);
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API updateV3RequestDetails: uri: " + serverUrl+"/api/v3/requests/"+requestId);
			}
			response = new HttpMethodBuilder(httpClient, serverUrl+"/api/v3/requests/"+requestId).createPut().setHeaders(headersList).setQueryParams(postParams).execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API updateV3RequestDetails: Response: " + response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API updateV3RequestDetails ends ***");
			}
			return response;
		}
		catch (TPIException ee) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API updateV3RequestDetails: TPIException: "+ee.getMessage() +", Error Code: "+ ee.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API updateV3RequestDetails TPIException ends ***");
			}
			throw ee;
		}
		catch (Exception e) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API updateV3RequestDetails: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API updateV3RequestDetails Exception ends ***");
			}
			throw e;
		}
	}

	/**
	 * Fetches one v3 request with a GET to /api/v3/requests/{request_id}, with no query
	 * parameters. JSON errors are wrapped as unexpected_error, while TPIException and other
	 * exceptions are rethrown after debug logging.
	 */
	public static OpManagerResponse getMSPV3RequestDetails(Long request_id, OpManagerHTTPClient httpClient,String serverURL, String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try {
			// The list stays empty; it is logged and handed to setQueryParams unchanged.
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			String api = serverURL + "/api/v3/requests/"+request_id;
			Header[] headerList = {new BasicHeader("TECHNICIAN_KEY",apiKey)};
			if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
				headerList = SDPV3APIHandler.loadAdditionalHeaders(headerList);
			}
			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API getMSPV3RequestDetails Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API getMSPV3RequestDetails: postParams: " + postParams);
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API getMSPV3RequestDetails: api: " + api);
			}
			response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(postParams).setHeaders(headerList).execute();

			if (isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API getMSPV3RequestDetails: Response: " + response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API getMSPV3RequestDetails ends ***");
			}
			return response;

		} catch (JSONException e) {
			if (isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API getMSPV3RequestDetails: JSONException: " + e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API getMSPV3RequestDetails JSONException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
			if (response != null) {
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent() );
			}
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
		} catch (TPIException ex) {
			if (isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API getMSPV3RequestDetails: TPIException: " + ex.getMessage() + ", Error Code: " + ex.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API getMSPV3RequestDetails TPIException ends ***");
			}
			throw ex;
		} catch (Exception ee) {
			if (isDebugLogsEnabled) {
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API getMSPV3RequestDetails: Exception: " + ee.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API getMSPV3RequestDetails Exception ends ***");
			}
			throw ee;
		}
	}

	/**
	 * Adds a note to a v3 request by POSTing toNewJSONObject() output as input_data to
	 * /api/v3/requests/{request_id}/notes. The extra-header check reads SDPConstants.sdpVersion. A
	 * TPIException is logged and then mapped by its error code before being rethrown.
	 */
	public static OpManagerResponse addV3Notes(SDPV3Notes notes,Long request_id,OpManagerHTTPClient httpClient,String serverUrl,String apiKey,long sdpVersion) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		OpManagerResponse response = null;
		try {
			BasicHeader[] headersList = { new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"),new BasicHeader("TECHNICIAN_KEY",apiKey) };
			if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
				headersList = SDPV3APIHandler.loadAdditionalHeaders(headersList);
			}
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();

			// Serialization happens before the debug log and the request, so a failure here leaves
			// response null.
			postParams.add(new BasicNameValuePair("input_data", notes.toNewJSONObject().toString()));

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API addV3Notes Starts ***");
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API addV3Notes: postParams: " + postParams);
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API addV3Notes: uri: " + serverUrl+"/api/v3/requests/"+request_id+"/notes");
			}
			response = new HttpMethodBuilder(httpClient,serverUrl+"/api/v3/requests/"+request_id+"/notes").createPost().setHeaders(headersList).setPostParams(postParams).execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API addV3Notes: Response: " + response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API addV3Notes ends ***");
			}
			return response;
		}
		catch (TPIException jsonexe) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API addV3Notes: TPIException: "+jsonexe.getMessage() +", Error Code: "+ jsonexe.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API addV3Notes TPIException ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" +response.getContent() );
			}
			// Code 6001, which getSDPMSPVersion also uses for an unreachable server, keeps its own
			// message and code. Every other TPIException becomes unexpected_error plus its
			// message, under SDP_COMMON_ERROR_CODE.
			if(jsonexe.getErrorCode().equals(6001)){
				throw new TPIException(jsonexe.getMessage() ,6001);
			}
			else{
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage() ,TPIConstants.SDP_COMMON_ERROR_CODE);
			}
		}
		catch (Exception ee) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP_MSPV3 API addV3Notes: Exception: "+ee.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP_MSPV3 API addV3Notes Exception ends ***");
			}
			throw ee;
		}
	}
	
    /**
     * Masks key values in text before it is logged. The pattern matches the literal apiKey= and
     * every character after it up to, but not including, the next '&' or the end of the text. For
     * example, "x=1&apiKey=abc&y=2" becomes "x=1&apiKey=*****&y=2". The match is case-sensitive,
     * so "apikey=abc" is left as is. A null argument throws a NullPointerException from matcher.
     */
    public static String getValueWithMaskedApiKey(String data) {
        String regex = "apiKey=[^&]*";
        // The pattern is compiled again on every call; nothing is cached between calls.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(data);
        data = matcher.replaceAll("apiKey=*****");
        return data;
    }

    /**
     * Lists accounts from /api/v3/accounts, sending the list options JSON as input_data with a
     * GET. Any failure is logged at info level and replaced by connection_err with
     * GENERAL_ERROR_CODE.
     */
    public static OpManagerResponse getMSPV3Accounts(String url, String apiKey, OpManagerHTTPClient httpClient,SDPListInfo listInfo) throws TPIException {
        try {
        	String api = url + "/api/v3/accounts";
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			// A null listInfo throws inside the try, so it too is reported as connection_err.
			params.add(new BasicNameValuePair("input_data",listInfo.toJSONObject().toString()));
            Header[] headers = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
			if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
				headers = SDPV3APIHandler.loadAdditionalHeaders(headers);
			}
			OpManagerResponse response = new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headers).setQueryParams(params).execute();
            return response;
        } catch (Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info(e.getMessage());
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("connection_err"), TPIConstants.GENERAL_ERROR_CODE);
        }
    }

	/**
	 * Lists sites from /api/v3/sites with the list options as input_data, logging both the request
	 * options and the response content through debugLog. Errors are mapped to connection_err the
	 * same way as in getMSPV3Accounts.
	 */
	public static OpManagerResponse getMSPV3Sites(String url, String apiKey, OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        try {
            // listInfo is serialized here for the log and again below for the parameter, so a
            // serialization failure occurs here, before any request, and ends as connection_err.
            TPIConstants.getDebugLogger().debugLog("SDP MSP : SDPMSPAPIHandler : getMSPV3Sites : listInfo : "+listInfo.toJSONObject().toString());
			String api = url + "/api/v3/sites";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("input_data",listInfo.toJSONObject().toString()));
            Header[] headers = {new BasicHeader("TECHNICIAN_KEY", apiKey)};
			if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
				headers = SDPV3APIHandler.loadAdditionalHeaders(headers);
			}
			OpManagerResponse response = new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headers).setQueryParams(params).execute();
    	 	// This logging runs only after execute returns, so a failed request leaves no response
    	 	// line here.
    	 	TPIConstants.getDebugLogger().debugLog("SDP MSP : SDPMSPAPIHandler : getMSPV3Sites : response : "+response.getContent());
            return response;
        } catch (Exception e) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info(e.getMessage());
            throw new TPIException(TPIConstants.SDP_MSP_ERROR_CODES.get("connection_err"), TPIConstants.GENERAL_ERROR_CODE);
        }
    }
}
