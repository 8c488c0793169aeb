/*
 * Wraps each help-desk and CMDB operation the integration needs as one static call. Each call
 * builds a form parameter list, an endpoint path appended to a caller-supplied base URL and, for
 * some calls, headers. It sends them through an HttpMethodBuilder bound to the caller's
 * OpManagerHTTPClient and returns the OpManagerResponse unparsed. The operation is named by
 * OPERATION_NAME and any payload travels as INPUT_DATA: XML from the CMDB record models under
 * /api/cmdb, JSON from the request, note and lookup models under /sdpapi. The technician key goes
 * as a form parameter or a TECHNICIAN_KEY header, depending on the call. The class keeps no state,
 * and most request-side failures become TPIException with SDP_COMMON_ERROR_CODE.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPInputObject;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPNotes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPSubCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPAddCategory;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetAttributes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssets;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPRelationshipRecord;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//This api handler will consume REST API of SDP

public class SDPAPIHandler {


	/**
	 * Sends a bare GET to the api string exactly as given. No parameters, headers or key are added
	 * here, so any path, key or query the server needs must already be in that string. The
	 * response is returned as is, for the caller to judge whether the server answered.
	 */
	public static OpManagerResponse isSDPConnected( OpManagerHTTPClient httpClient, String api) throws TPIException {

		OpManagerResponse response=null;

		TPIConstants.getDebugLogger().debugLog("*********************** isSDPConnected starts ******************");

		TPIConstants.getDebugLogger().debugLog("isSDPConnected: api: " + api); 

		response = new HttpMethodBuilder(httpClient, api).createGet().execute();

		TPIConstants.getDebugLogger().debugLog("isSDPConnected: response: " + response.getContent()); 

		TPIConstants.getDebugLogger().debugLog("*********************** isSDPConnected ends ******************");

		return response;

	}
	/**
	 * Posts the XML form of addCategory to the citype endpoint with OPERATION_NAME add. The key
	 * goes only as a TECHNICIAN_KEY form parameter, and the raw response is returned so the caller
	 * can tell whether the type was added.
	 */
	public static OpManagerResponse addSDPCategory( OpManagerHTTPClient httpClient, SDPAddCategory addCategory, String SDPCIURL, 
			String key) throws TPIException {

		OpManagerResponse response=null;
		SDPService.printlogs(" <---  SDP ->  ADDSDPCATEGORY -> STARTED --> Category : "+ addCategory.getCategory() +" -->");

		String inputData = addCategory.toXMLString();

		// Starts from the default list, which already holds format=json, so only the operation,
		// payload and key are appended below. The list ends up as format, OPERATION_NAME,
		// INPUT_DATA, TECHNICIAN_KEY.
		List<NameValuePair> postParams = getDefaultPostParams(key);

		postParams.add(new BasicNameValuePair("OPERATION_NAME","add"));

		postParams.add( new BasicNameValuePair("INPUT_DATA",inputData));
		postParams.add(new BasicNameValuePair("TECHNICIAN_KEY",key));

		// Single-slash join: a base of "X" gives "X/api/cmdb/citype".
		String api = SDPCIURL + "/api/cmdb/citype";

		// The full XML payload is written only when debug logging is on; the start and end markers
		// are written in every case.
		if( TPIConstants.getDebugLogger().isDebugLogsEnabled()) {

			SDPService.printlogs("SDP : ADDSDPCATEGORY : Input Data : "+ inputData );
		}

		response = new HttpMethodBuilder( httpClient, api ).createPost().setPostParams( postParams ).execute();


		// The null check keeps the debug line from dereferencing a missing response; the method
		// still returns whatever execute gave, null included.
		if(response!=null && TPIConstants.getDebugLogger().isDebugLogsEnabled())  {
			SDPService.printlogs("SDP : ADDSDPCATEGORY : Response Data : "+ response.getContent() + System.lineSeparator() );
		}

		SDPService.printlogs(" <---  SDP ->  ADDSDPCATEGORY -> ENDED   --> Category : "+ addCategory.getCategory() +" --> " + System.lineSeparator());

		return response;
	}

	/**
	 * Sends a read operation as a GET, so every parameter, the key included, travels in the query
	 * string rather than a body. No TECHNICIAN_KEY header is sent on this call.
	 */
	public static OpManagerResponse getAllCategories( OpManagerHTTPClient httpClient, String SDPCIURL, String key) throws TPIException {

		OpManagerResponse response =null;
		SDPService.printlogs(" <---  SDP ->  GETAllCATEGORIES -> STARTED --> " );
		List<NameValuePair>  postParams = getDefaultPostParams(key);
		postParams.add(new BasicNameValuePair("OPERATION_NAME","read"));
		postParams.add(new BasicNameValuePair("TECHNICIAN_KEY",key));

		// The path is appended as written, so a base of "X" yields "X//api/cmdb/citype/list", with
		// an empty segment between the base and api.
		String api = SDPCIURL + "//api/cmdb/citype/list";


		if( TPIConstants.getDebugLogger().isDebugLogsEnabled()) 
		{
			SDPService.printlogs("SDP : GETAllCATEGORIES : API Name: "+api);
		}

		response = new HttpMethodBuilder( httpClient, api ).createGet().setQueryParams(postParams).execute();

		if(response!=null && TPIConstants.getDebugLogger().isDebugLogsEnabled())  {
			SDPService.printlogs("SDP : GETAllCATEGORIES : Response Data : "+ response.getContent() + System.lineSeparator() );
		}

		SDPService.printlogs(" <---  SDP ->  GETAllCATEGORIES -> ENDED --> " + System.lineSeparator() );


		return response;

	}

	/**
	 * Reads one CI type by name. The type name is URL-encoded into the path, the read operation
	 * goes as query parameters of a GET, and the key travels only as a TECHNICIAN_KEY header. An
	 * UnsupportedEncodingException from the encoding step is passed straight to the caller,
	 * although the platform always supports UTF-8.
	 */
	public static OpManagerResponse getCITypeFields( OpManagerHTTPClient httpClient, String assetCategory, String SDPCIURL, String key) throws TPIException, UnsupportedEncodingException {

		OpManagerResponse response =null;
		SDPService.printlogs(" <---  SDP ->  GETCITYPEFIELDS -> STARTED --> Category -> " + assetCategory );

		List<NameValuePair> postParams = getDefaultPostParams(key);
		postParams.add(new BasicNameValuePair("OPERATION_NAME","read"));
		Header[] headers = new Header[] { new BasicHeader("TECHNICIAN_KEY",key)};

		// The literal TYPE is a placeholder filled in on the next line; for base "X" the template
		// is "X//api/cmdb/citype/TYPE".
		String api = SDPCIURL + "/"+ "/api/cmdb/citype/TYPE";


		// URLEncoder applies form encoding, so a category named "Access Point" becomes
		// "Access+Point" and the path ends in "/citype/Access+Point". String.replace swaps every
		// occurrence of the literal TYPE in the whole string.
		api = api.replace("TYPE", URLEncoder.encode(assetCategory,"UTF-8").toString());

		if( TPIConstants.getDebugLogger().isDebugLogsEnabled()) {

			SDPService.printlogs("SDP : GETCITYPEFIELDS : API Name: "+api);
		}

		// Parameters go into the query of a GET and the key into the header array, so nothing is
		// sent as a body.
		response = new HttpMethodBuilder( httpClient, api ).createGet().setQueryParams(postParams).setHeaders(headers).execute();

		if(response!=null && TPIConstants.getDebugLogger().isDebugLogsEnabled())  {
			SDPService.printlogs("SDP : GETCITYPEFIELDS : Response Data : "+ response.getContent() + System.lineSeparator());
		}

		SDPService.printlogs(" <---  SDP ->  GETCITYPEFIELDS -> ENDED --> Category -> " + assetCategory + " --> " + System.lineSeparator());

		return response;

	}


	/**
	 * Posts the XML form of attributes to the citypeattributes endpoint with OPERATION_NAME add
	 * and the key as a form parameter. getCiType is read only to label the start and end log
	 * lines.
	 */
	public static OpManagerResponse addAttributes( OpManagerHTTPClient httpClient, SDPAssetAttributes attributes, String SDPCIURL, String key) throws TPIException
	{
		OpManagerResponse response = null;
		SDPService.printlogs(" <---  SDP ->  ADDATTRIBUTES -> STARTED -->  Category -> " + attributes.getCiType() +" -->");
		List<NameValuePair> postParams = getDefaultPostParams(key);

		// The XML is produced once, so the same string is both sent and, with debug logging on,
		// logged.
		String inputData = attributes.toXMLString();

		postParams.add(new BasicNameValuePair("OPERATION_NAME" , "add"));
		postParams.add(new BasicNameValuePair("INPUT_DATA"  , inputData ));
		postParams.add( new BasicNameValuePair( "TECHNICIAN_KEY",key));

		// As in getAllCategories, base "X" gives "X//api/cmdb/citypeattributes".
		String api = SDPCIURL + "//api/cmdb/citypeattributes";

		if( TPIConstants.getDebugLogger().isDebugLogsEnabled()) {

			SDPService.printlogs("SDP : ADDATTRIBUTES :  Input Data : "+ inputData );
		}

		response = new HttpMethodBuilder( httpClient, api ).createPost().setPostParams( postParams ).execute();

		if(response!=null && TPIConstants.getDebugLogger().isDebugLogsEnabled())  {
			SDPService.printlogs("SDP : ADDATTRIBUTES:  Response Data : "+ response.getContent() + System.lineSeparator() );
		}

		SDPService.printlogs(" <---  SDP ->  ADDATTRIBUTES -> ENDED -->   Category -> " + attributes.getCiType() +" -->"+ System.lineSeparator());

		return response;

	}


	/**
	 * Adds one CI record by posting its XML as INPUT_DATA with OPERATION_NAME add and the key as a
	 * form parameter. format=json is sent alongside the XML payload.
	 */
	public static OpManagerResponse addCI( OpManagerHTTPClient httpClient, SDPAssetRecord asset, String SDPCIURL, String key) throws TPIException {
		OpManagerResponse response = null;

		SDPService.printlogs(" <---  SDP ->  ADDCI -> STARTED --> Display Name ->" + asset.getCiName() + " --> Type -> " + asset.getCiType() + " --> ");	

		String api = SDPCIURL +  "//api/cmdb/ci/";

		// Built by hand instead of through getDefaultPostParams, so format=json has to be added
		// explicitly below; without that line this request would carry no format parameter.
		List<NameValuePair> postParams = new ArrayList();

		String addxmlString = asset.toXMLString();

		postParams.add(new BasicNameValuePair( "OPERATION_NAME" , "add"));
		postParams.add(new BasicNameValuePair( "TECHNICIAN_KEY" , key ));
		postParams.add(new BasicNameValuePair( "format" ,"json"));
		postParams.add(new BasicNameValuePair( "INPUT_DATA" , addxmlString));


		if(TPIConstants.getDebugLogger().isDebugLogsEnabled()){
			SDPService.printlogs("SDP : ADDCI : Input Data : "+addxmlString + System.lineSeparator());
		}

		// Here setPostParams is chained before createPost, the reverse of most methods in this
		// class. Any change to HttpMethodBuilder that ties parameters to an already created method
		// would affect this call and addRelationship.
		response = new HttpMethodBuilder ( httpClient , api ).setPostParams( postParams ).createPost().execute();

		if(response!=null && TPIConstants.getDebugLogger().isDebugLogsEnabled()) {
			SDPService.printlogs("SDP : ADDCI : Response : "+response.getContent());
		}

		SDPService.printlogs(" <---  SDP ->  ADDCI -> ENDED --> " + asset.getCiName() + System.lineSeparator());

		return response;

	}


	/**
	 * Looks up a CI by posting a read operation whose INPUT_DATA is XML built from the DNS name,
	 * display name and prop. Although it only reads, it is sent as a POST, and the key goes as a
	 * TECHNICIAN_KEY header rather than a form parameter. serverUrl plays the part SDPCIURL plays
	 * in the add calls.
	 */
	public static OpManagerResponse getCIDetails(OpManagerHTTPClient httpClient , String dnsName , String displayName , Properties prop, String serverUrl,String apiKey ) throws TPIException{

		OpManagerResponse response = null;
		SDPService.printlogs(" <---  SDP ->  GETCIDETAILS -> STARTED --> Device Name ->" + displayName +" -> " + dnsName );

		List<NameValuePair> postParameters = new ArrayList();

		// A fresh SDPAssetRecord serves only to build the query XML; none of its fields are set
		// here before getCIXMLtoString is called.
		SDPAssetRecord newRecord = new SDPAssetRecord();

		String addxmlString = newRecord.getCIXMLtoString(dnsName, displayName,prop);

		postParameters.add(new BasicNameValuePair( "OPERATION_NAME" , "read"));
		postParameters.add(new BasicNameValuePair( "INPUT_DATA" , addxmlString ));
		postParameters.add(new BasicNameValuePair( "format" ,"json"));

		// The key is sent only in this header; the form parameters carry no TECHNICIAN_KEY.
		Header[] headers = new Header[]{ new BasicHeader("TECHNICIAN_KEY",apiKey)};

		String api = serverUrl + "//api/cmdb/ci/";

		if(TPIConstants.getDebugLogger().isDebugLogsEnabled()) {
			SDPService.printlogs("SDP : GETCIDETAILS : Input Data : "+addxmlString + System.lineSeparator());
		}
		response = new HttpMethodBuilder( httpClient, api ).createPost().setPostParams( postParameters ).setHeaders( headers ).execute();

		if(response!=null && TPIConstants.getDebugLogger().isDebugLogsEnabled()) {
			SDPService.printlogs("SDP : GETCIDETAILS : Response : "+response.getContent() );
		}

		SDPService.printlogs(" <---  SDP ->  GETCIDETAILS -> ENDED --> " + displayName + System.lineSeparator());

		return response;

	}



	/**
	 * Posts the XML form of one relationship record to the cirelationships endpoint with
	 * OPERATION_NAME add, the key as a form parameter and format=json. Unlike the other CMDB calls
	 * it writes no log lines, so outcomes show only through the returned response or a
	 * TPIException from execute.
	 */
	public static OpManagerResponse addRelationship(OpManagerHTTPClient httpClient , SDPRelationshipRecord asset, String serverUrl, String apiKey) throws TPIException {

		OpManagerResponse response = null;

		String api = serverUrl +  "//api/cmdb/cirelationships";

		List<NameValuePair> postParams = new ArrayList();

		postParams.add(new BasicNameValuePair( "OPERATION_NAME" , "add"));
		postParams.add(new BasicNameValuePair( "TECHNICIAN_KEY" , apiKey ));
		postParams.add(new BasicNameValuePair( "format" ,"json"));
		postParams.add(new BasicNameValuePair( "INPUT_DATA" , asset.toXMLString()));

		response = new HttpMethodBuilder ( httpClient , api ).setPostParams( postParams ).createPost().execute();

		return response;

	}


	/**
	 * Deletes a CI addressed by type and name in the path, with OPERATION_NAME delete and the key
	 * as form parameters. Only an encoding failure is caught and turned into a TPIException. A
	 * TPIException from execute reaches the caller unchanged and skips the end log line.
	 */
	public static OpManagerResponse deleteCI( OpManagerHTTPClient httpClient, SDPAssetRecord asset , String serverUrl, String apiKey ) throws TPIException
	{
		OpManagerResponse response = null;
		String api = "";
		try {

			SDPService.printlogs(" <---  SDP ->  DELETECI -> STARTED --> Device Name -> " + asset.getCiName() );

			// Type and name are encoded separately, so a colon inside either becomes %3A and the
			// bare colon between them is the only separator. Type "Switch" and name "core sw1"
			// under base "X" give "X/api/cmdb/ci/Switch:core+sw1/delete". No null check is made,
			// so a null type or name makes URLEncoder.encode throw NullPointerException, which is
			// not caught here.
			api = serverUrl + "/api/cmdb/ci/"+ URLEncoder.encode(asset.getCiType(),"UTF-8") +":"+  URLEncoder.encode(asset.getCiName(),"UTF-8" ) +"/delete";

			SDPService.printlogs(" SDP:  DELETECI: api: " + api);

			List<NameValuePair > params = new ArrayList();		
			params.add( new BasicNameValuePair("OPERATION_NAME","delete") );
			params.add( new BasicNameValuePair("TECHNICIAN_KEY",apiKey) );

			response = new HttpMethodBuilder( httpClient, api ).createPost().setPostParams( params ).execute();

			if(response!=null && TPIConstants.getDebugLogger().isDebugLogsEnabled())  {
				SDPService.printlogs("SDP : DELETECI : Response : "+ response.getContent() );
			}

		} catch (UnsupportedEncodingException e) {

			// The log line keeps the CI type and name, so the record can be identified after the
			// exception is replaced below.
			TPIConstants.getDebugLogger().log("SDP : deleteCI | "+ e.getMessage() + " | CI Type : "+ asset.getCiType() + " | CI Name : " + asset.getCiName() );
			// The original exception is not attached; only the fixed message and
			// SDP_COMMON_ERROR_CODE reach the caller.
			throw new TPIException( "SDP : deleteCI - UnsupportedEncodingException", Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE) );

		}

		// Reached only when execute returned without an exception; the response may still describe
		// a failure reported by the server.
		SDPService.printlogs(" <---  SDP ->  DELETECI -> ENDED --> " + asset.getCiName() + System.lineSeparator());

		return response;

	}

	/**
	 * Updates a CI only when both its type and name are present. In that case the update XML is
	 * posted with OPERATION_NAME update, the key and format=json as form parameters, and an
	 * explicit UTF-8 form Content-Type header. Otherwise no request is made and a TPIException is
	 * thrown.
	 */
	public static OpManagerResponse updateCI(OpManagerHTTPClient httpClient, SDPAssetRecord asset, String serverUrl, String apiKey) throws TPIException {

		SDPService.printlogs(" <---  SDP ->  UPDATECI -> STARTED --> Device Name  -> " + asset.getCiName() + "  --> Type -> "+ asset.getCiType());

		// The null tests come first, so the && short-circuit keeps isEmpty from being called on
		// null. Type "Server" with name "" fails the third test and goes to the else branch.
		if( ( asset.getCiType())!=null && (asset.getCiName())!=null && ( ! (asset.getCiName()).isEmpty() ) && ( ! (asset.getCiType()).isEmpty() ) ){

			String api = serverUrl + "//api/cmdb/ci/";

			// The payload comes from getUpdateXMLtoString, not the toXMLString used by addCI, so
			// the add and update bodies are built by different methods.
			String inputData = asset.getUpdateXMLtoString();

			// Names the form encoding and declares the charset of the body as UTF-8.
			Header[] headerList = new Header[]{ new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8")};

			List<NameValuePair> postParameters = new ArrayList();

			postParameters.add(new BasicNameValuePair("OPERATION_NAME","update"));
			postParameters.add(new BasicNameValuePair("TECHNICIAN_KEY",apiKey));
			postParameters.add(new BasicNameValuePair("INPUT_DATA",inputData));
			postParameters.add(new BasicNameValuePair( "format" ,"json"));

			if( TPIConstants.getDebugLogger().isDebugLogsEnabled()) {

				SDPService.printlogs("SDP : UPDATECI:  Input Data : "+ inputData);
			}

			OpManagerResponse response = new HttpMethodBuilder(httpClient , api ).createPost().setHeaders(headerList).setPostParams(postParameters).execute();

			if( response !=null && TPIConstants.getDebugLogger().isDebugLogsEnabled()) {
				SDPService.printlogs("SDP : UPDATECI : Response Data : "+response.getContent() );
			}

			SDPService.printlogs(" <---  SDP ->  UPDATECI -> ENDED --> " + asset.getCiName()+  System.lineSeparator() );
			return response;

		}else {

			// The message takes its prefix from the updateci_failed_empty_ciname entry of
			// TPI_CISYNC_REPORT and appends both values, so "null" or an empty gap between the
			// bars shows which one was missing.
			throw  new TPIException (TPIConstants.TPI_CISYNC_REPORT.get("updateci_failed_empty_ciname") + ": CI Type | "+ asset.getCiType() + " | CI Name : |"+ asset.getCiName() +" |" , Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));

		}

	}


	/**
	 * Checks the connection by posting an ADD_REQUEST built from sampleReqObj rather than a read.
	 * The key goes as a form parameter, the JSON is sent as text in INPUT_DATA, and the raw
	 * response is returned for the caller to inspect.
	 */
	public static OpManagerResponse canConnect(OpManagerHTTPClient httpClient, JSONObject sampleReqObj, String URL, String key, String productName )  throws TPIException{

		OpManagerResponse response = null;

		try {
			// Default path; base "X" gives "X//sdpapi/request/".
			String api = URL+ "//sdpapi/request/";


			// The call goes to "X/sdpapiold/request/" instead only when productName is exactly
			// "SDPMSPRESTAPI" (case-sensitive) and the isLatestSDPMSP flag is set; every other
			// name keeps the default path. productName is the receiver of equals, so a null name
			// throws NullPointerException, which the TPIException clause below does not handle.
			if( productName.equals( "SDPMSPRESTAPI" ) && SDPConstants.isLatestSDPMSP ){

				api = URL+ "/sdpapiold/request/";
			}

			Header[] headerList = new Header[]{ new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8")};

			List<NameValuePair> postParameters = new ArrayList();

			postParameters.add(new BasicNameValuePair("OPERATION_NAME","ADD_REQUEST"));
			postParameters.add(new BasicNameValuePair("TECHNICIAN_KEY",key));
			postParameters.add(new BasicNameValuePair( "format" ,"json"));
			postParameters.add(new BasicNameValuePair( "INPUT_DATA" ,sampleReqObj.toString()));


			response = new HttpMethodBuilder(httpClient , api ).createPost().setHeaders(headerList).setPostParams(postParameters).execute();

			return response;

		} catch (TPIException ex) {

			// The original message goes to the common error logger before the exception is
			// replaced below.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());

			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			}  
			// Error code 6001 is passed through with its original message, so callers can still
			// tell it apart. Any other code is replaced by the generic unexpected_error message
			// with SDP_COMMON_ERROR_CODE, dropping the original text.
			if( ex.getErrorCode().equals( 6001 )){

				throw new TPIException( ex.getMessage() , Integer.valueOf(6001) );
			}else{

				throw  new TPIException ( TPIConstants.TPI_ERROR_CODES.get("unexpected_error") , Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
			}

		}

	}


	/**
	 * Deletes one request by woID with DELETE_REQUEST and the key as a form parameter. The
	 * response from execute is discarded and nothing is returned, so the caller learns only
	 * whether an exception was thrown.
	 */
	public static void deleteRequest(OpManagerHTTPClient httpClient, Long woID, String URL, String key) throws TPIException {

		// Read once, so the start and end markers of one call are either all written or all
		// skipped, even if the setting changes mid-call.
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();

		try {
			// woID 42 under base "X" gives "X//sdpapi/request/42".
			String api = URL+ "//sdpapi/request/"+woID;

			Header[] headerList = new Header[]{ new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8")};
			List<NameValuePair> postParameters = new ArrayList();
			postParameters.add(new BasicNameValuePair("OPERATION_NAME", "DELETE_REQUEST"));
			postParameters.add(new BasicNameValuePair("TECHNICIAN_KEY", key));
			postParameters.add(new BasicNameValuePair( "format" ,"json"));

			if(isDebugLogsEnabled){

				TPIConstants.getDebugLogger().log("*** SDP API deleteRequest Starts ***");
				TPIConstants.getDebugLogger().log("SDP API deleteRequest: api: " + api);
				// the technician key is left out of the log
				TPIConstants.getDebugLogger().log("SDP API deleteRequest: postParameters: "+postParameters.stream().filter(param -> !"TECHNICIAN_KEY".equals(param.getName())).collect(Collectors.toList()));
			}

			new HttpMethodBuilder(httpClient , api ).createPost().setHeaders(headerList).setPostParams(postParameters).execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP API deleteRequest ends ***");
			}

		} catch (TPIException ee) {
			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API deleteRequest: TPIException: "+ee.getMessage() +", Error Code: "+ee.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP API deleteRequest TPIException ends ***");
			}
			throw ee;
		}
		catch (Exception e) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API deleteRequest: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP API deleteRequest Exception ends ***");
			}
			// The try body can throw only TPIException as a checked exception, so Java's precise
			// rethrow lets this clause rethrow e without widening the throws clause. Only
			// unchecked exceptions reach this block.
			throw e;

		} 
	}

	/**
	 * Bulk form of addCI: the whole SDPAssets collection is serialised into one XML INPUT_DATA and
	 * posted with OPERATION_NAME add, so one response covers every record. No logging is done
	 * here.
	 */
	public static OpManagerResponse addCIs(OpManagerHTTPClient httpClient , String URL, String apiKey, SDPAssets assets) throws TPIException {

		// Single-slash join, so base "X" gives "X/api/cmdb/ci/", while addCI builds
		// "X//api/cmdb/ci/" for the same endpoint.
		String api = URL + "/api/cmdb/ci/";

		List<NameValuePair> postParameters = new ArrayList();
		postParameters.add(new BasicNameValuePair("OPERATION_NAME" , "add"));
		postParameters.add(new BasicNameValuePair("TECHNICIAN_KEY" , apiKey));
		postParameters.add(new BasicNameValuePair("INPUT_DATA" , assets.toXMLString()));
		postParameters.add(new BasicNameValuePair( "format" ,"json"));

		OpManagerResponse response = new HttpMethodBuilder(httpClient , api ).createPost().setPostParams(postParameters).execute();

		return response;
	}

	/**
	 * Reads one CI by name in the path, sent as a POST with OPERATION_NAME read and the key as
	 * form parameters. The response is returned unparsed, so deciding from its content whether the
	 * CI exists is left to the caller.
	 */
	public static OpManagerResponse isCIPresent(OpManagerHTTPClient httpclient , String dnsName , String URL , String apiKey) throws TPIException
	{
		OpManagerResponse response = null;

		TPIConstants.getDebugLogger().debugLog("*********************** isCIPresent starts ******************");

		// dnsName is appended without URL encoding, unlike the names in deleteCI, so it must
		// already be usable as a path segment; "sw1" under base "X" gives "X/api/cmdb/ci/sw1".
		String api = URL + "/api/cmdb/ci/"+ dnsName;

		List<NameValuePair> postParameters = new ArrayList();

		postParameters.add(new BasicNameValuePair("OPERATION_NAME", "read"));
		postParameters.add(new BasicNameValuePair("TECHNICIAN_KEY" , apiKey));

		TPIConstants.getDebugLogger().debugLog("isCIPresent: api: " + api); 

		response = new HttpMethodBuilder(httpclient, api).createPost().setPostParams(postParameters).execute();

		TPIConstants.getDebugLogger().debugLog("isCIPresent: response: " + response.getContent()); 

		TPIConstants.getDebugLogger().debugLog("*********************** isCIPresent ends ******************");

		return response;

	}

	/**
	 * Sends EDIT_REQUEST with reqModel's JSON as INPUT_DATA to the path of request_id. The key
	 * goes only in the header, and the body is declared form-encoded through setContentType. The
	 * method adds nothing of its own to the edit, so whatever change reopens the request must be
	 * in reqModel's JSON.
	 */
	public static OpManagerResponse reopenRequest(SDPRequest reqModel, Long request_id, OpManagerHTTPClient httpClient, String URL, String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();

		OpManagerResponse response = null;

		try {

			// The default list carries only format=json, so the parameter list logged below holds
			// the operation and payload but no key, which travels in the header.
			List<NameValuePair> postParams = getDefaultPostParams(apiKey);

			postParams.add(new BasicNameValuePair("OPERATION_NAME","EDIT_REQUEST"));
			postParams.add( new BasicNameValuePair("INPUT_DATA",reqModel.toJSONObject().toString()));

			Header[] headerList = new Header[]{ new BasicHeader("TECHNICIAN_KEY",apiKey)};

			if(isDebugLogsEnabled){

				TPIConstants.getDebugLogger().log("*** SDP API reopenRequest Starts ***");
				TPIConstants.getDebugLogger().log("SDP API reopenRequest: postParams: "+postParams);
				TPIConstants.getDebugLogger().log("SDP API reopenRequest: uri: "+URL + "/sdpapi/request/"+request_id);
			}


			// request_id 42 under base "X" gives "X/sdpapi/request/42", the same string logged
			// just above.
			response = new HttpMethodBuilder(httpClient , URL + "/sdpapi/request/"+request_id ).createPost().setHeaders(headerList).setContentType("application/x-www-form-urlencoded").setPostParams(postParams).execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API reopenRequest: Response: "+response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP API reopenRequest ends ***");
			}

			return response;

		} catch (TPIException jsonexe) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API reopenRequest: TPIException: "+jsonexe.getMessage() +"ErrorCode: "+jsonexe.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP API reopenRequest TPIException ends ***");
			}

			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			}

			// Every TPIException is wrapped, 6001 included: the unexpected_error prefix comes
			// before the original message, under SDP_COMMON_ERROR_CODE. addRequest, by contrast,
			// keeps 6001.
			throw  new TPIException (TPIConstants.TPI_ERROR_CODES.get("unexpected_error")+jsonexe.getMessage(), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}

		catch (Exception e) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API reopenRequest: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP API reopenRequest Exception ends ***");
			}
			// Unchecked exceptions land here and are rethrown unchanged after logging, such as
			// org.json's JSONException from toJSONObject.
			throw e;

		}
	}

	/**
	 * Posts ADD_NOTE with the note JSON to the notes path of the request whose id notes carries.
	 * The key goes as a header and the body is declared form-encoded.
	 */
	public static OpManagerResponse updateRequest(SDPNotes notes, OpManagerHTTPClient httpClient, String URL, String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();

		OpManagerResponse response = null;

		try {

			List<NameValuePair> postParams = getDefaultPostParams(apiKey);

			postParams.add(new BasicNameValuePair("OPERATION_NAME", "ADD_NOTE"));
			postParams.add(new BasicNameValuePair("INPUT_DATA", notes.getInputNotesObject().toString()));

			Header[] headerList = new Header[]{ new BasicHeader("TECHNICIAN_KEY", apiKey) };

			if(isDebugLogsEnabled){		
				TPIConstants.getDebugLogger().log("*** SDP API updateRequest Starts ***");
				TPIConstants.getDebugLogger().log("SDP API updateRequest: postParams: "+postParams);
				TPIConstants.getDebugLogger().log("SDP API updateRequest: uri: "+ URL + "/sdpapi/request/" + notes.getWoID() + "/notes");
			}


			// With getWoID 42 and base "X" the target is "X/sdpapi/request/42/notes".
			response = new HttpMethodBuilder(httpClient , URL + "/sdpapi/request/" + notes.getWoID() + "/notes" )
					.createPost()
					.setHeaders(headerList)
					.setContentType("application/x-www-form-urlencoded")
					.setPostParams(postParams)
					.execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API updateRequest: Response: " + response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP API updateRequest ends ***");
			}

			return response;

		} catch (JSONException jsonexe) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API updateRequest: JSONException: "+jsonexe.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP API updateRequest JSONException ends ***");	
			}

			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());

			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			}

			// A JSONException is raised while building the note JSON, before any request is sent.
			// It is caught ahead of the broader Exception clause and wrapped with the
			// unexpected_error prefix and SDP_COMMON_ERROR_CODE.
			throw  new TPIException (TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage(), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));

		} catch (TPIException ee) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API updateRequest: TPIException: "+ee.getMessage() +", Error Code: "+ee.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP API updateRequest TPIException ends ***");
			}

			// Unlike reopenRequest and closeRequest, a TPIException from the send is rethrown
			// unchanged, keeping its own error code.
			throw ee;

		}

		catch (Exception e) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API updateRequest: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP API updateRequest Exception ends ***");
			}

			throw e;

		} 
	}

	/**
	 * Creates a request from request's JSON with ADD_REQUEST. The key travels only in the header
	 * array, together with a UTF-8 form Content-Type, and code 6001 is passed through as in
	 * canConnect.
	 */
	public static OpManagerResponse addRequest(SDPRequest request, OpManagerHTTPClient httpclient, String URL, String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();

		OpManagerResponse response = null;

		try {

			BasicHeader[] headersList = new BasicHeader[]{ new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", apiKey) };

			List<NameValuePair> postParams = getDefaultPostParams(apiKey);

			// INPUT_DATA is appended before OPERATION_NAME here, the reverse of most other calls;
			// both travel as named parameters in the form body.
			postParams.add(new BasicNameValuePair("INPUT_DATA", request.toJSONObject().toString()));
			postParams.add(new BasicNameValuePair("OPERATION_NAME", "ADD_REQUEST"));

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP API addRequest Starts ***");
				TPIConstants.getDebugLogger().log("SDP API addRequest: postParams: "+postParams);
				TPIConstants.getDebugLogger().log("SDP API addRequest: uri: "+URL + "/sdpapi/request/");
			}
			
			response = new HttpMethodBuilder(httpclient , URL + "/sdpapi/request/").createPost().setHeaders(headersList).setPostParams(postParams).execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API addRequest: Response: "+response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP API addRequest ends ***");
			}

			return response;

		} catch (TPIException jsonexe) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API addRequest: TPIException: "+jsonexe.getMessage() +", Error Code: "+jsonexe.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP API addRequest TPIException ends ***");
			}

			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());

			// 6001 keeps its message and code. Any other code becomes the unexpected_error prefix
			// plus the original message under SDP_COMMON_ERROR_CODE, so, unlike in canConnect, the
			// original text survives.
			if( jsonexe.getErrorCode().equals( 6001 )){

				throw new TPIException( jsonexe.getMessage() , Integer.valueOf(6001) );
			}else{

				throw new TPIException (TPIConstants.TPI_ERROR_CODES.get("unexpected_error")+jsonexe.getMessage(), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
			}
		}

		catch (Exception e) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API addRequest: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP API addRequest Exception ends ***");
			}

			throw e;

		}

	}

	/**
	 * Fetches one request with GET_REQUEST and returns the raw response, leaving it to the caller
	 * to decide from that response whether the request is closed. method picks,
	 * case-insensitively, how the parameters travel: "GET" puts them in the query and "POST" in
	 * the body.
	 */
	public static OpManagerResponse isRequestClosed(Long request_id , OpManagerHTTPClient httpclient, String URL, String apiKey, String method) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();

		OpManagerResponse response = null;

		try {

			BasicHeader[] headersList = new BasicHeader[]{ new BasicHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", apiKey) };

			List<NameValuePair> postParams = getDefaultPostParams(apiKey);

			postParams.add(new BasicNameValuePair("OPERATION_NAME", "GET_REQUEST"));

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP API isRequestClosed Starts ***");
				TPIConstants.getDebugLogger().log("SDP API isRequestClosed: postParams: "+postParams);
			}

			// Any other value, for example "PUT", matches neither branch, so no call is made and
			// null is returned. A null method throws NullPointerException, which the Exception
			// clause logs and rethrows.
			if(method.equalsIgnoreCase("GET")) {

				if(isDebugLogsEnabled){
					TPIConstants.getDebugLogger().log("SDP API isRequestClosed: getMethod uri: "+URL + "/sdpapi/request/" + request_id);
				}

				// Both branches send the same header array with the key and the UTF-8 form
				// Content-Type; only the HTTP verb and the place of the parameters differ.
				response = new HttpMethodBuilder(httpclient , URL + "/sdpapi/request/" + request_id).createGet().setHeaders(headersList).setQueryParams(postParams).execute();

				if(isDebugLogsEnabled){
					TPIConstants.getDebugLogger().log("SDP API isRequestClosed: Response: "+response.getContent());
				}

			}

			else if(method.equalsIgnoreCase("POST")) {

				if(isDebugLogsEnabled){
					TPIConstants.getDebugLogger().log("SDP API isRequestClosed: postMethod uri: "+URL + "/sdpapi/request/" + request_id);
				}

				response = new HttpMethodBuilder(httpclient , URL + "/sdpapi/request/" + request_id).createPost().setHeaders(headersList).setPostParams(postParams).execute();

				if(isDebugLogsEnabled){
					TPIConstants.getDebugLogger().log("SDP API isRequestClosed: Response: "+response.getContent());
				}
			}

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP API isRequestClosed ends ***");
			}

			return response;

		} catch (TPIException ee) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API isRequestClosed: TPIException: "+ee.getMessage() +", Error Code: "+ee.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP API isRequestClosed TPIException ends ***");
			}

			throw ee;

		}

		catch (Exception e) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API isRequestClosed: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP API isRequestClosed Exception ends ***");
			}

			throw e;

		}

	}

	/**
	 * Sends CLOSE_REQUEST, posting reqModel's JSON to the path of its getwoId value, with the key
	 * as a header and a form content type. A TPIException is written to the error logger, then to
	 * the debug log, and then re-wrapped.
	 */
	public static OpManagerResponse closeRequest(OpManagerHTTPClient httpClient, SDPRequest reqModel , String URL, String apiKey) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();

		OpManagerResponse response = null;

		try {

			List<NameValuePair> postParams = getDefaultPostParams(apiKey);

			postParams.add(new BasicNameValuePair("INPUT_DATA",reqModel.toJSONObject().toString()));
			postParams.add(new BasicNameValuePair("OPERATION_NAME","CLOSE_REQUEST"));

			Header[] headerList = new Header[]{ new BasicHeader("TECHNICIAN_KEY", apiKey)};

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("*** SDP API closeRequest Starts ***");
				TPIConstants.getDebugLogger().log("SDP API closeRequest: postParams: "+postParams);
				TPIConstants.getDebugLogger().log("SDP API closeRequest: uri: "+URL + "/sdpapi/request/" + reqModel.getwoId());
			}

			// woId 42 under base "X" gives "X/sdpapi/request/42", the same path reopenRequest
			// uses; the two differ only in operation name and payload.
			response = new HttpMethodBuilder(httpClient , URL + "/sdpapi/request/" + reqModel.getwoId() )
					.createPost()
					.setHeaders(headerList)
					.setContentType("application/x-www-form-urlencoded")
					.setPostParams(postParams)
					.execute();

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API closeRequest: Response: "+response.getContent());
				TPIConstants.getDebugLogger().log("*** SDP API closeRequest ends ***");
			}

			return response;

		} catch (TPIException jsonexe) {

			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());

			if(response!=null){

				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			}

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API closeRequest: TPIException: "+jsonexe.getMessage() +", Error code: "+jsonexe.getErrorCode());
				TPIConstants.getDebugLogger().log("*** SDP API closeRequest TPIException ends ***");
			}

			// In every TPIException case here the caller sees SDP_COMMON_ERROR_CODE, with the
			// original message after the unexpected_error prefix.
			throw new TPIException( TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage(), Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE) );
		} catch (Exception e) {

			if(isDebugLogsEnabled){
				TPIConstants.getDebugLogger().log("SDP API closeRequest: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** SDP API closeRequest Exception ends ***");
			}

			throw e;

		}
	}

	/**
	 * Lists categories with GET_ALL on /sdpapi/admin/category, with the key as a header. "GET", in
	 * any case, sends a GET with query parameters, and every other non-null value falls to the
	 * else branch and sends a POST. isRequestClosed, by contrast, makes no call for an unknown
	 * method.
	 */
	public static OpManagerResponse getCategoryList(OpManagerHTTPClient httpClient, String serverURL, String apiKey, String method) throws TPIException {

		OpManagerResponse response = null;

		TPIConstants.getDebugLogger().debugLog("*********************** getCategoryList Starts ******************");

		List<NameValuePair> params = getDefaultPostParams(apiKey);
		params.add(new BasicNameValuePair("OPERATION_NAME", "GET_ALL"));

		Header[] headerList = new Header[]{ new BasicHeader("TECHNICIAN_KEY", apiKey)};

		TPIConstants.getDebugLogger().debugLog("getCategoryList: api: "+serverURL + "/sdpapi/admin/category"); 

		if(method.equalsIgnoreCase("GET")) {

			response = new HttpMethodBuilder( httpClient, serverURL + "/sdpapi/admin/category" ).createGet().setHeaders(headerList).setQueryParams(params).execute();
		}

		else {

			response = new HttpMethodBuilder( httpClient, serverURL + "/sdpapi/admin/category" ).createPost().setHeaders(headerList).setPostParams(params).execute();
		}

		TPIConstants.getDebugLogger().debugLog("getCategoryList: response: "+response.getContent()); 

		TPIConstants.getDebugLogger().debugLog("*********************** getCategoryList ends ******************");

		return response;
	}
	/**
	 * Same shape as getCategoryList, aimed at the priority endpoint. Its two String arguments come
	 * in the order apiKey, serverURL, the reverse of getCategoryList, and swapped arguments still
	 * compile, so callers must match this order.
	 */
	public static OpManagerResponse getPriorityList(OpManagerHTTPClient httpClient, String apiKey, String serverURL, String method) throws TPIException {

		OpManagerResponse response = null;

		TPIConstants.getDebugLogger().debugLog("*********************** getPriorityList Starts ******************");

		List<NameValuePair> postParams = getDefaultPostParams(apiKey);
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "GET_ALL"));

		Header[] headerList = new Header[]{ new BasicHeader("TECHNICIAN_KEY", apiKey)};

		TPIConstants.getDebugLogger().debugLog("getPriorityList: api: "+serverURL + "/sdpapi/admin/priority");

		if(method.equalsIgnoreCase("GET")) {

			response = new HttpMethodBuilder( httpClient, serverURL + "/sdpapi/admin/priority" ).createGet().setHeaders(headerList).setQueryParams(postParams).execute();
		}

		else {

			response = new HttpMethodBuilder( httpClient, serverURL + "/sdpapi/admin/priority" ).createPost().setHeaders(headerList).setPostParams(postParams).execute();
		}

		TPIConstants.getDebugLogger().debugLog("getPriorityList: response: "+response.getContent()); 

		TPIConstants.getDebugLogger().debugLog("*********************** getPriorityList ends ******************");

		return response;
	}

	/**
	 * Lists support groups through GET_ALL with obj's JSON as INPUT_DATA and the key as a header;
	 * method chooses GET or POST as in getCategoryList. Only JSONException is caught here, so a
	 * TPIException from execute reaches the caller unchanged and skips the end marker.
	 */
	public static OpManagerResponse getGroupTechnicianList(OpManagerHTTPClient httpClient, String serverURL, String apiKey, SDPInputObject obj, String method) throws TPIException {

		OpManagerResponse response = null;

		TPIConstants.getDebugLogger().debugLog("*********************** getGroupTechnicianList Starts ******************");

		try {

			List<NameValuePair> postParams = getDefaultPostParams(apiKey);
			postParams.add(new BasicNameValuePair("OPERATION_NAME", "GET_ALL"));
			// toJSONObject runs before any request is sent, so a JSONException here means nothing
			// went out to the server.
			postParams.add(new BasicNameValuePair("INPUT_DATA", obj.toJSONObject().toString()));

			Header[] headerList = new Header[]{ new BasicHeader("TECHNICIAN_KEY", apiKey)};

			TPIConstants.getDebugLogger().debugLog("getGroupTechnicianList: api: "+serverURL + "/sdpapi/admin/supportgroup"); 
			TPIConstants.getDebugLogger().debugLog("getGroupTechnicianList: input: "+postParams);

			if(method.equalsIgnoreCase("GET")) {

				response = new HttpMethodBuilder( httpClient, serverURL + "/sdpapi/admin/supportgroup" ).createGet().setHeaders(headerList).setQueryParams(postParams).execute();
			}else {

				response = new HttpMethodBuilder( httpClient, serverURL + "/sdpapi/admin/supportgroup" ).createPost().setHeaders(headerList).setPostParams(postParams).execute();
			}

			TPIConstants.getDebugLogger().debugLog("getGroupTechnicianList: response: "+response.getContent()); 

		} catch (JSONException jsonexe) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			}
			// The JSON error's own text goes only to the error logger; the caller gets the bare
			// unexpected_error message with SDP_COMMON_ERROR_CODE.
			throw  new TPIException (TPIConstants.TPI_ERROR_CODES.get("unexpected_error") , Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}

		TPIConstants.getDebugLogger().debugLog("*********************** getGroupTechnicianList ends ******************");

		return response;
	}

	/**
	 * Lists the subcategories of one category, with category's id in the path. Otherwise it
	 * matches getCategoryList, including the GET-or-POST choice made by method.
	 */
	public static OpManagerResponse getSubCategory(OpManagerHTTPClient httpClient, String serverURL, String apiKey, SDPCategory category, String method) throws TPIException {

		OpManagerResponse response = null;

		TPIConstants.getDebugLogger().debugLog("*********************** getSubCategory Starts ******************");

		List<NameValuePair> postParams = getDefaultPostParams(apiKey);
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "GET_ALL"));

		Header[] headerList = new Header[]{ new BasicHeader("TECHNICIAN_KEY", apiKey)};

		// For category id 5 and base "X" the path is "X/sdpapi/admin/subcategory/category/5".
		// getId is called once for this log line and again when the request is built.
		TPIConstants.getDebugLogger().debugLog("getSubCategory: api: "+serverURL + "/sdpapi/admin/subcategory/category/"+category.getId()); 
		TPIConstants.getDebugLogger().debugLog("getSubCategory: input: "+postParams); 

		if(method.equalsIgnoreCase("GET")) {

			response = new HttpMethodBuilder( httpClient, serverURL + "/sdpapi/admin/subcategory/category/"+category.getId() ).createGet().setHeaders(headerList).setQueryParams(postParams).execute();
		}else {

			response = new HttpMethodBuilder( httpClient, serverURL + "/sdpapi/admin/subcategory/category/"+category.getId() ).createPost().setHeaders(headerList).setPostParams(postParams).execute();

		}

		TPIConstants.getDebugLogger().debugLog("getSubCategory: response: "+response.getContent()); 

		TPIConstants.getDebugLogger().debugLog("*********************** getSubCategory ends ******************");

		return response;
	}
	/**
	 * Lists the items of one subcategory, with subCategory's id in the path: id 7 under base "X"
	 * gives "X/sdpapi/admin/item/subcategory/7". It follows the getSubCategory pattern, the
	 * GET-or-POST choice included.
	 */
	public static OpManagerResponse getItem(OpManagerHTTPClient httpClient, String serverURL, String apiKey, SDPSubCategory subCategory, String method) throws TPIException {

		OpManagerResponse response = null;

		TPIConstants.getDebugLogger().debugLog("*********************** getItem Starts ******************");

		List<NameValuePair> postParams = getDefaultPostParams(apiKey);
		postParams.add(new BasicNameValuePair("OPERATION_NAME", "GET_ALL"));

		Header[] headerList = new Header[]{ new BasicHeader("TECHNICIAN_KEY", apiKey)};

		TPIConstants.getDebugLogger().debugLog("getItem: api: "+serverURL + "/sdpapi/admin/item/subcategory/"+subCategory.getId()); 
		TPIConstants.getDebugLogger().debugLog("getItem: input: "+postParams); 

		if(method.equalsIgnoreCase("GET")) {

			response = new HttpMethodBuilder( httpClient, serverURL + "/sdpapi/admin/item/subcategory/"+subCategory.getId() ).createGet().setHeaders(headerList).setQueryParams(postParams).execute();
		}else {

			response = new HttpMethodBuilder( httpClient, serverURL + "/sdpapi/admin/item/subcategory/"+subCategory.getId() ).createPost().setHeaders(headerList).setPostParams(postParams).execute();

		}

		TPIConstants.getDebugLogger().debugLog("getItem: response: "+response.getContent()); 

		TPIConstants.getDebugLogger().debugLog("*********************** getItem ends ******************");

		return response;
	}

	/**
	 * Looks up technicians with GET_ALL and tech's JSON as INPUT_DATA, with the key as a header.
	 * Unlike the other lookup calls it takes no method argument and always posts.
	 */
	public static OpManagerResponse getTechnician(OpManagerHTTPClient httpClient, String apiKey, String serverURL, SDPInputObject tech) throws  TPIException
	{
		OpManagerResponse response = null;

		TPIConstants.getDebugLogger().debugLog("*********************** getTechnician Starts ******************");

		try {

			List<NameValuePair> postParams = getDefaultPostParams(apiKey);
			// Unlike the admin lookups, this path ends in a slash: base "X" gives
			// "X/sdpapi/technician/".
			String api = serverURL + "/sdpapi/technician/";

			postParams.add(new BasicNameValuePair("INPUT_DATA" , tech.toJSONObject().toString()));
			postParams.add(new BasicNameValuePair("OPERATION_NAME" , "GET_ALL"));

			Header[] headerList = new Header[]{ new BasicHeader("TECHNICIAN_KEY",apiKey)};

			TPIConstants.getDebugLogger().debugLog("getTechnician: api: "+api); 
			TPIConstants.getDebugLogger().debugLog("getTechnician: input: "+postParams); 

			response = new HttpMethodBuilder(httpClient,api).createPost().setPostParams(postParams).setHeaders(headerList).execute();

			TPIConstants.getDebugLogger().debugLog("getTechnician: response: "+response.getContent()); 

		} catch (JSONException jsonexe) {

			if(response!=null && TPIConstants.getDebugLogger().isDebugLogsEnabled()){
				SDPService.printlogs("SDP :: SDPAPIHandler :: getTechnician exception :: response :: "+response.getContent());
			}

			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			if(response!=null){
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+response.getContent());
			}
			// As in getGroupTechnicianList, only the JSON error is caught and reported as
			// unexpected_error with SDP_COMMON_ERROR_CODE; a TPIException from execute passes
			// through unchanged.
			throw  new TPIException (TPIConstants.TPI_ERROR_CODES.get("unexpected_error") , Integer.valueOf(TPIConstants.SDP_COMMON_ERROR_CODE));
		}

		TPIConstants.getDebugLogger().debugLog("*********************** getTechnician Ends ******************");

		return response;

	}



	/**
	 * Returns a new mutable list holding only format=json. Each caller gets its own list, so it
	 * can append its operation, payload and key without touching any other call's list.
	 */
	private static List<NameValuePair> getDefaultPostParams( String apiKey ) {

		List<NameValuePair> postParams = new ArrayList(  );

		postParams.add(new BasicNameValuePair("format","json"));

		return postParams;
	}




}
