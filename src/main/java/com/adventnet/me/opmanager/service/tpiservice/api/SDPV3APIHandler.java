package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Notes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPV3Request;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Handler class for SDP application.
 */
public class SDPV3APIHandler {
    /**
     * Fetches one request with a GET to /api/v3/requests/{request_id} and returns the raw
     * response. The id is concatenated as-is, so a null id produces a path ending in "null". A
     * JSONException becomes a TPIException carrying SDP_COMMON_ERROR_CODE. A TPIException from the
     * call is rethrown unchanged, so its own error code survives. Anything else reaching the last
     * catch can only be unchecked here, and it is rethrown unchanged after debug logging.
     */
    static public OpManagerResponse getRequestDetails(Long request_id,OpManagerHTTPClient httpClient,String serverURL,String apiKey)throws TPIException {
        // Sampled once per call; every debug branch below tests this local copy instead of asking
        // the logger again.
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        OpManagerResponse response = null;
        try {
            // Stays empty for this GET; it is still passed as query parameters and logged, where
            // an empty list prints as "[]".
            List<NameValuePair> postParams = new ArrayList<>();
            String api = serverURL + "/api/v3/requests/" + request_id;
            Header[] headerList = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            // The extra apiclient header is added only when the server version has been recorded
            // and is at least SDP_APICLIENT_HEADER_VERSION. While sdpVersion is still null, the
            // call carries TECHNICIAN_KEY alone. The null test has to come first because the
            // comparison unboxes sdpVersion and would throw on null.
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headerList = loadAdditionalHeaders(headerList);
            }
            if (isDebugLogsEnabled) {
                String data = getValueWithMaskedApiKey(String.valueOf(postParams));
                TPIConstants.getDebugLogger().log("*** SDPV3 API getRequestDetails Starts ***");
                TPIConstants.getDebugLogger().log("*** SDPV3 API getRequestDetails: postParams: "+ data);
                TPIConstants.getDebugLogger().log("*** SDPV3 API getRequestDetails: api: " + api);
            }
            // The response is assigned only after execute returns, so each catch below can tell
            // from a non-null response that the failure came after the server had answered.
            response = new HttpMethodBuilder(httpClient, api).createGet()
                    .setQueryParams(postParams).setHeaders(headerList).execute();
            if (isDebugLogsEnabled) {
                // The body is passed through getValueWithMaskedApiKey before logging, so apiKey
                // query values and the listed address, serial and contact fields are replaced with
                // asterisks in the debug log.
                String data = getValueWithMaskedApiKey(response.getContent());
                TPIConstants.getDebugLogger().log("*** SDPV3 API getRequestDetails: Response: "+ data);
                TPIConstants.getDebugLogger().log("*** SDPV3 API getRequestDetails ends ***");
            }
            return response;
        } catch(JSONException e) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("*** SDPV3 API getRequestDetails: JSONException: "+ e.getMessage());
                TPIConstants.getDebugLogger().log("*** SDPV3 API getRequestDetails JSONException ends ***");
            }
            // The error logger's name comes from the common configuration handler, so severe
            // entries go to whichever java.util.logging logger that configuration names.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            if (response != null)  {
                String data = getValueWithMaskedApiKey(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + data);
            }
            // The resulting message is the unexpected_error text followed directly by the JSON
            // error message, with no separator between them.
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        }catch (TPIException e) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("*** SDPV3 API getRequestDetails: TPIException: "+ e.getMessage() +", Error Code:"+ e.getErrorCode());
                TPIConstants.getDebugLogger().log("*** SDPV3 API getRequestDetails TPIException ends ***");
            }
            throw e;
        } catch (Exception e) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API getRequestDetails: Exception: "+ e.getMessage());
                TPIConstants.getDebugLogger().log("*** SDPV3 API getRequestDetails Exception ends ***");
            }
            throw e;
        }
    }
    
    /**
     * Creates a request with a POST to /api/v3/requests, sending the request's JSON as the single
     * input_data form field, and returns the raw response. Only TPIException gets special
     * handling: it is logged and then re-wrapped with SDP_COMMON_ERROR_CODE, so the caller loses
     * the original code. Unchecked exceptions pass through the last catch unchanged.
     */
    public static OpManagerResponse addRequest(SDPV3Request request, OpManagerHTTPClient httpClient, String serverUrl, String apiKey) throws TPIException {
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        OpManagerResponse response = null;
        try {
        	BasicHeader[] headersList;
            // The header set depends on the shared CMDB flag. When isSDPCMDBApiV3 is true, only
            // Content-Type and TECHNICIAN_KEY are sent. When it is false, a from: me_opm header is
            // added as well. For example, with the flag false and the version gate passed, the
            // call goes out with four headers: Content-Type, TECHNICIAN_KEY, from and apiclient.
            if (SDPConstants.isSDPCMDBApiV3) {
            	headersList = new BasicHeader[]{new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", apiKey)};
            } else {
                headersList =  new BasicHeader[]{new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", apiKey), new BasicHeader("from", "me_opm")};	
            }
            // This gate runs after the CMDB branch, so the apiclient header is appended after
            // whichever set that branch built.
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headersList = loadAdditionalHeaders(headersList);
            }	
            List<NameValuePair> postParams = new ArrayList<>();
            // The whole request travels as one JSON string inside a form field, which is why
            // Content-Type above is form-urlencoded rather than JSON.
            postParams.add(new BasicNameValuePair("input_data", request.toJSONObject().toString()));
            if (isDebugLogsEnabled) {
                String data = getValueWithMaskedApiKey(String.valueOf(postParams));
                TPIConstants.getDebugLogger().log("*** SDPV3 API addRequest Starts ***");
                TPIConstants.getDebugLogger().log("SDPV3 API addRequest: postParams: "+ data);
                TPIConstants.getDebugLogger().log("SDPV3 API addRequest: uri: "+ serverUrl + "/api/v3/requests");
            }
            response = new HttpMethodBuilder(httpClient,serverUrl + "/api/v3/requests").createPost()
                    .setHeaders(headersList).setPostParams(postParams).execute();
            if (isDebugLogsEnabled) {
                String data = getValueWithMaskedApiKey(response.getContent());
                TPIConstants.getDebugLogger().log("SDPV3 API addRequest: Response: "+ data);
                TPIConstants.getDebugLogger().log("*** SDPV3 API addRequest ends ***");
            }
            return response;
        }catch (TPIException jsonexe) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API addRequest: TPIException: "+ jsonexe.getMessage() +", Error Code:"+ jsonexe.getErrorCode());
                TPIConstants.getDebugLogger().log("*** SDPV3 API addRequest TPIException ends ***");
            }
            if (response != null) {
                // When a response exists, its body is parsed to extract the text of the first
                // entry in response_status.message for the error log. If response_status has no
                // message key, an empty string is logged after "Response : ".
                JSONObject resObj = new JSONObject(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());  
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Add Request Failed ::" + "Response : "+ (resObj.getJSONObject("response_status").has("message") ? resObj.getJSONObject("response_status").getJSONArray("message").getJSONObject(0).getString("message") :""));
                
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        } catch (Exception e) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API addRequest: Exception: "+ e.getMessage());
                TPIConstants.getDebugLogger().log("*** SDPV3 API addRequest Exception ends ***");
            }
            throw e;
        }
    }

    /**
     * Updates request {request_id} with a PUT that carries the request's toJSONObject output. Here
     * input_data goes as query parameters, whereas closeRequest sends its PUT data as form
     * parameters. Errors follow the addRequest pattern: a TPIException is re-wrapped with
     * SDP_COMMON_ERROR_CODE and unchecked exceptions are rethrown.
     */
    public static OpManagerResponse reopenRequest(SDPV3Request request,Long request_id,  OpManagerHTTPClient httpClient, String serverUrl, String apiKey) throws TPIException {
    	 boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
         OpManagerResponse response = null;
     
        try {
        	  // Built fresh on each call, and loadAdditionalHeaders returns a new array rather
        	  // than changing this one.
        	  BasicHeader[] headersList =  new BasicHeader[]{new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", apiKey)};
        	  if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                  headersList = loadAdditionalHeaders(headersList);
              }	
            List<NameValuePair> postParams = new ArrayList<>();
            postParams.add(new BasicNameValuePair("input_data", request.toJSONObject().toString()));
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("*** SDPV3 API reopenRequest Starts ***");
                TPIConstants.getDebugLogger().log("SDPV3 API reopenRequest: postParams: "+ postParams);
                TPIConstants.getDebugLogger().log("SDPV3 API reopenRequest: postParams: "+ serverUrl + "/api/v3/requests/" + request_id);
            }
            // Both the URL path and the query string carry the request, the id in the path and its
            // field values in input_data.
            response = new HttpMethodBuilder(httpClient,serverUrl + "/api/v3/requests/" + request_id).createPut()
                    .setHeaders(headersList).setQueryParams(postParams).execute();
            if (isDebugLogsEnabled) {
                String data = getValueWithMaskedApiKey(response.getContent());
                TPIConstants.getDebugLogger().log("SDPV3 API reopenRequest: Response: "+ data);
                TPIConstants.getDebugLogger().log("*** SDPV3 API reopenRequest ends ***");
            }
            return response;
        } catch (TPIException jsonexe) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API reopenRequest: TPIException: "+ jsonexe.getMessage() +", Error Code:"+ jsonexe.getErrorCode());
                TPIConstants.getDebugLogger().log("*** SDPV3 API reopenRequest TPIException ends ***");
            }
            // The TPIException message is written to the error log whether or not debug logging is
            // on, and before the response body, which only exists when execute had returned.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());  
            if (response != null) {
                String data = getValueWithMaskedApiKey(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ data );
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        } catch (Exception e) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API reopenRequest: Exception: "+ e.getMessage());
                TPIConstants.getDebugLogger().log("*** SDPV3 API reopenRequest Exception ends ***");
            }
            throw e;
        }
    }

    /**
     * Adds a note to request {request_id} with a POST to /api/v3/requests/{id}/notes. Two version
     * values are in play here. The sdpVersion argument picks the note's JSON layout, while the
     * shared SDPConstants.sdpVersion only controls the apiclient header. A caller can therefore
     * pass a value that differs from the shared one.
     */
    public static OpManagerResponse addNotes(SDPV3Notes notes, Long request_id, OpManagerHTTPClient httpClient, String serverUrl, String apiKey, long sdpVersion) throws TPIException {
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        OpManagerResponse response = null;
        
        try {
        	  BasicHeader[] headersList =  new BasicHeader[]{new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", apiKey)};
        	  if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                  headersList = loadAdditionalHeaders(headersList);
              }	
            List<NameValuePair> postParams = new ArrayList<>();
            
            // The layout is chosen by the argument. For example, 11138 or any higher value uses
            // toNewJSONObject, while 11137, or 0 for an unknown version, falls back to
            // toJSONObject.
            if(sdpVersion!=0 && sdpVersion>=11138L)
            {
        	   postParams.add(new BasicNameValuePair("input_data", notes.toNewJSONObject().toString()));
            }
            else
        	    postParams.add(new BasicNameValuePair("input_data", notes.toJSONObject().toString()));
        	        
        	if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("*** SDPV3 API addNotes Starts ***");
                TPIConstants.getDebugLogger().log("SDPV3 API addNotes: postParams: "+ postParams);
            }
            // Sent as a form body on a POST, so the form-urlencoded Content-Type set above matches
            // the payload.
            response = new HttpMethodBuilder(httpClient, serverUrl + "/api/v3/requests/" + request_id + "/notes").createPost()
                    .setHeaders(headersList).setPostParams(postParams).execute();
            if (isDebugLogsEnabled) {
                String data = getValueWithMaskedApiKey(response.getContent());
                TPIConstants.getDebugLogger().log("SDPV3 API addNotes: Response: "+ data);
                TPIConstants.getDebugLogger().log("*** SDPV3 API addNotes ends ***");
            }
            return response;
        }  catch (TPIException jsonexe) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API addNotes: TPIException: "+ jsonexe.getMessage() +", Error Code:"+ jsonexe.getErrorCode());
                TPIConstants.getDebugLogger().log("*** SDPV3 API addNotes ends ***");
            }
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());  
            if (response != null) {
                String data = getValueWithMaskedApiKey(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ data );
            }
            // An error with code 6001, the code getSDPversion raises when the server cannot be
            // reached, is rethrown with its own message and code so callers can tell a connection
            // failure apart. Every other code collapses into SDP_COMMON_ERROR_CODE, with the
            // unexpected_error prefix.
            if(jsonexe.getErrorCode().equals(6001)){
        		throw new TPIException(jsonexe.getMessage(), 6001);  
        	}
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") +jsonexe.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        } catch (Exception e) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API addNotes: Exception: "+ e.getMessage());
                TPIConstants.getDebugLogger().log("*** SDPV3 API addNotes Exception ends ***");
            }
            throw e;
        }
    }

    /**
     * Closes request {request_id} with a PUT whose form body comes from the request's
     * close-specific serialisation, toJSONObjectforClose. Note that the request object comes last
     * in this method's parameters, unlike addRequest and reopenRequest. Errors are re-wrapped as
     * in reopenRequest.
     */
    public static OpManagerResponse closeRequest(Long request_id, OpManagerHTTPClient httpClient, String serverUrl, String apiKey, SDPV3Request request) throws TPIException {
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        OpManagerResponse response = null;
        try {
        	  BasicHeader[] headersList =  new BasicHeader[]{new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", apiKey)};
        	  if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                  headersList = loadAdditionalHeaders(headersList);
              }	
            List<NameValuePair> postParams = new ArrayList<>();
            // This uses the close-specific JSON layout rather than the full request JSON that
            // addRequest and reopenRequest send.
            postParams.add(new BasicNameValuePair("input_data", request.toJSONObjectforClose().toString()));
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("*** SDPV3 API closeRequest Starts ***");
                TPIConstants.getDebugLogger().log("SDPV3 API closeRequest: postParams: "+ postParams);
                TPIConstants.getDebugLogger().log("SDPV3 API closeRequest: uri: " + serverUrl + "/api/v3/requests/" + request_id);
            }
            
            // Unlike reopenRequest, the PUT parameters go into the form body here, not the query
            // string.
            response = new HttpMethodBuilder(httpClient, serverUrl + "/api/v3/requests/" + request_id).createPut()
                    .setHeaders(headersList).setPostParams(postParams).execute();
            if (isDebugLogsEnabled) {
                String data = getValueWithMaskedApiKey(response.getContent());
                TPIConstants.getDebugLogger().log("SDPV3 API closeRequest: Response: "+ data);
                TPIConstants.getDebugLogger().log("*** SDPV3 API closeRequest ends ***");
            }
            return response;
        }catch (TPIException jsonexe) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API closeRequest: TPIException: "+ jsonexe.getMessage() +", Error Code:"+ jsonexe.getErrorCode());
                TPIConstants.getDebugLogger().log("*** SDPV3 API closeRequest TPIException ends ***");
            }
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());  
            if (response != null) {
                String data = getValueWithMaskedApiKey(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ data );
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + jsonexe.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        } catch (Exception e) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API closeRequest: Exception: "+ e.getMessage());
                TPIConstants.getDebugLogger().log("*** SDPV3 API closeRequest Exception ends ***");
            }
            throw e;
        }
       
    }

    /**
     * Moves a request to trash with a DELETE to /api/v3/requests/{id}/move_to_trash and returns
     * the raw response. The argument order is request_id, httpClient, apiKey, serverURL, with the
     * key before the URL, unlike getRequestDetails; swapping the last two silently builds a wrong
     * URL. Error handling matches getRequestDetails.
     */
    public static OpManagerResponse deleteRequest(String request_id, OpManagerHTTPClient httpClient,String apiKey,String serverURL) throws TPIException {
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        OpManagerResponse response = null;
        try {
            List<NameValuePair> postParams = new ArrayList<>();
            // The id is a String here, so any text is pasted into the path without checks or
            // encoding.
            String api = serverURL + "/api/v3/requests/" + request_id + "/move_to_trash";
            Header[] headerList = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headerList = loadAdditionalHeaders(headerList);
            }
            if (isDebugLogsEnabled) {
                String data = getValueWithMaskedApiKey(String.valueOf(postParams));
                TPIConstants.getDebugLogger().log("*** SDPV3 API deleteRequest Starts ***");
                TPIConstants.getDebugLogger().log("SDPV3 API deleteRequest: postParams: "+ data );
                TPIConstants.getDebugLogger().log("SDPV3 API deleteRequest: api: " + api);
            }
            // An empty query list is still set, mirroring getRequestDetails.
            response = new HttpMethodBuilder(httpClient, api).createDelete()
                    .setQueryParams(postParams).setHeaders(headerList).execute();
            if (isDebugLogsEnabled) {
                String data = getValueWithMaskedApiKey(response.getContent());
                TPIConstants.getDebugLogger().log("SDPV3 API deleteRequest: Response: "+ data);
                TPIConstants.getDebugLogger().log("*** SDPV3 API deleteRequest ends ***");
            }
            return response;
        } catch (JSONException e) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API deleteRequest: JSONException: "+ e.getMessage());
                TPIConstants.getDebugLogger().log("*** SDPV3 API deleteRequest JSONException ends ***");
            }
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());  
            if (response != null) {
                String data = getValueWithMaskedApiKey(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ data );
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        } catch(TPIException ee) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API deleteRequest: TPIException: "+ ee.getMessage() + ", Error Code: "+ ee.getErrorCode());
                TPIConstants.getDebugLogger().log("*** SDPV3 API deleteRequest TPIException ends ***");
            }
            throw ee;
        } catch (Exception e) {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API deleteRequest: Exception: "+ e.getMessage());
                TPIConstants.getDebugLogger().log("*** SDPV3 API deleteRequest Exception ends ***");
            }
            throw e;
        }
        
    }

    /**
     * Builds a one-entry list that carries the key as a TECHNICIAN_KEY parameter, whereas the
     * other methods in this class send the key as a header.
     */
    private static List<NameValuePair> getDefaultpPostParams(String apiKey) {
        List<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("TECHNICIAN_KEY", apiKey));
        return postParams;
    }

    /**
     * Checks connectivity by POSTing the supplied request to /api/v3/requests. It uses the same
     * endpoint, headers and input_data shape as addRequest, minus the from header, so on success
     * the server has received a real create call. Code 6001 is preserved. Any other TPIException
     * becomes a generic unexpected_error without its message, and unchecked exceptions are not
     * caught.
     */
    public static OpManagerResponse canConnect(OpManagerHTTPClient httpClient, SDPV3Request request, String url, String key) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().debugLog("*********************** canConnect starts ******************");
        try {
        	  BasicHeader[] headersList =  new BasicHeader[]{new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", key)};
        	  if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                  headersList = loadAdditionalHeaders(headersList);
              }	
              List<NameValuePair> postParams = new ArrayList<>();
              postParams.add(new BasicNameValuePair("input_data", request.toJSONObject().toString()));
              TPIConstants.getDebugLogger().debugLog("canConnect: Input data: " + postParams);
              TPIConstants.getDebugLogger().debugLog("canConnect: api: " + url + "/api/v3/requests");
              response = new HttpMethodBuilder(httpClient, url + "/api/v3/requests").createPost()
              		.setHeaders(headersList).setPostParams(postParams).execute();
              // The response body is logged here without masking, unlike the masked copy written
              // in the catch below.
              TPIConstants.getDebugLogger().debugLog("canConnect: response: "+ response.getContent());
        } catch (TPIException ex) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(ex.getMessage());
              if (response != null) {
               String data= getValueWithMaskedApiKey(response.getContent());
               Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+data );
            }
              if(ex.getErrorCode().equals(6001)){
          		throw new TPIException(ex.getMessage(), 6001);  
          	}
            // Only the unexpected_error text reaches the caller; the cause's message is kept
            // solely in the severe log written above.
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        TPIConstants.getDebugLogger().debugLog("*********************** canConnect ends ******************");
        return response;
    }

    /**
     * Lists statuses with a GET to /api/v3/statuses, sending the caller's JSON verbatim as the
     * input_data query parameter. Only JSONException is converted, into a TPIException with
     * SDP_COMMON_ERROR_CODE and no cause text. A TPIException from execute propagates with its own
     * code, unlike getStatus, which wraps every failure.
     */
    public static OpManagerResponse getAllStatus(OpManagerHTTPClient httpClient,String serverURL,String apiKey,JSONObject input) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().debugLog("*********************** getAllStatus starts ******************");
        try {
            List<NameValuePair> postParams = new ArrayList<>();
            // The caller's JSONObject is used as-is; a null input throws NullPointerException
            // here, which is not caught.
            postParams.add(new BasicNameValuePair("input_data",input.toString()));       
            String api = serverURL + "/api/v3/statuses";
            Header[] headerList = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headerList = loadAdditionalHeaders(headerList);
            }
            TPIConstants.getDebugLogger().debugLog("getAllStatus: Input data: " + postParams);
            TPIConstants.getDebugLogger().debugLog("getAllStatus: api: " + api);
            response = new HttpMethodBuilder(httpClient, api).createGet()
                    .setQueryParams(postParams).setHeaders(headerList).execute();
            TPIConstants.getDebugLogger().debugLog("getAllStatus: response: "+ response.getContent());
        } catch (JSONException e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());  
            if (response != null) {
                String data= getValueWithMaskedApiKey(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ data );
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        TPIConstants.getDebugLogger().debugLog("*********************** getAllStatus ends ******************");
        return response;
        
    }
    
    /**
     * Reads build information with a GET to /api/v3/app_resources/build_info and returns the raw
     * response. This method does not assign SDPConstants.sdpVersion; it only logs the value before
     * and after. The header gate therefore uses whatever version was stored previously, and no
     * apiclient header is sent while it is still null.
     */
    public static OpManagerResponse getSDPversion(OpManagerHTTPClient httpClient, String serverURL, String apiKey) throws TPIException {
        	TPIConstants.getDebugLogger().debugLog("SDP Version :: SDPV3APIHandler.getSDPversion() method starts : SDPConstants.sdpVersion - "+SDPConstants.sdpVersion);
            OpManagerResponse response = null;
            try {
                List<NameValuePair> postParams = new ArrayList<>();
                String api = serverURL + "/api/v3/app_resources/build_info";
                TPIConstants.getDebugLogger().debugLog("SDPAPIHandler: getSDPVersion: API: " + api);
                Header[] headerList = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
                if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                    headerList = loadAdditionalHeaders(headerList);
                }
                TPIConstants.getDebugLogger().debugLog("getSDPversion: Input data: " + postParams);
                response = new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headerList).setQueryParams(postParams).execute();
                // Guarded because the content is logged only when a response object came back.
                if(response != null) {
                	TPIConstants.getDebugLogger().debugLog("SDP Version :: SDPV3APIHandler.getSDPversion() API response - "+response.getContent());
                }
                TPIConstants.getDebugLogger().debugLog("SDP Version :: SDPV3APIHandler.getSDPversion() method ends : SDPConstants.sdpVersion - "+SDPConstants.sdpVersion);
            }catch(TPIException tpiex) {
            	// A connection failure, TPI_CONN_ERROR_CODE, is turned into code 6001, and
            	// MessageFormat fills the SDPIO_Exception template with serverURL. addNotes and
            	// canConnect pass this code through unchanged. All other TPIException codes are
            	// rethrown as they are.
            	if(tpiex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE)) {
            		throw new TPIException(MessageFormat.format(TPIConstants.TPI_ERROR_CODES.get("SDPIO_Exception"), serverURL), 6001);
            	}
            	else
            		throw tpiex;
            }   
            catch (JSONException e) {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe( e.getMessage());
                if (response != null) {
                    String data= getValueWithMaskedApiKey(response.getContent());
                    Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ data );
                }
                // Unlike getRequestDetails, a space separates the unexpected_error text from the
                // JSON error message here.
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error")+ " "+ e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
            } 
            TPIConstants.getDebugLogger().log("*********** SDPAPIHandler: getSDPVersion ends *********");
            return response;
        }
    
    /**
     * Fetches details of the user tied to apiKey with a GET to
     * /api/v3/technicians/loggedin_user_details, sending no parameters, and returns the raw
     * response. Only JSONException is wrapped; a TPIException from execute reaches the caller with
     * its original code.
     */
    public static OpManagerResponse getUserNameForAPIKey(OpManagerHTTPClient httpClient,String serverURL,String apiKey) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().debugLog("*********************** getUserNameForAPIKey starts ******************");
        try {
            String api = serverURL + "/api/v3/technicians/loggedin_user_details";
            Header[] headerList = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headerList = loadAdditionalHeaders(headerList);
            }
            response = new HttpMethodBuilder(httpClient,api).createGet().setHeaders(headerList).execute();
        } catch (JSONException e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe( e.getMessage());
            if (response != null) {
                String data= getValueWithMaskedApiKey(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ data );
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error")+ " "+ e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        }  
        TPIConstants.getDebugLogger().debugLog("*********************** getUserNameForAPIKey ends ******************");
        return response;
    }

    /**
     * Adds relationships to CI parentCiid with a POST to
     * /api/v3/cis/{parentCiid}/ci_relationships, sending the caller's JSON as input_data. There is
     * no try block. Any TPIException from execute, or any unchecked exception, goes straight to
     * the caller without extra logging.
     */
    public static OpManagerResponse addRelationship(OpManagerHTTPClient httpClient,JSONObject input,String parentCiid,String url,String key) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().log("******** addRelationship  -> Started ************* ");
        String api = url + "/api/v3/cis/" + parentCiid + "/ci_relationships";
        TPIConstants.getDebugLogger().debugLog("API: " + api);
        // Besides the usual two headers, a format: json header is sent. The version gate below can
        // raise this to four headers.
        BasicHeader[] headersList =  new BasicHeader[]{new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), new BasicHeader("TECHNICIAN_KEY", key), new BasicHeader("format", "json")};
        if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
            headersList = loadAdditionalHeaders(headersList);
        }
        List<NameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("input_data",input.toString()));
        TPIConstants.getDebugLogger().debugLog("input_data : " + input.toString());
        
        // The response content is read on the next line without a null test, so this path relies
        // on execute returning a response object.
        response = new HttpMethodBuilder(httpClient, api).createPost().setHeaders(headersList).setPostParams(postParams).execute();
        TPIConstants.getDebugLogger().debugLog("response : " + response.getContent());
        TPIConstants.getDebugLogger().log("******** addRelationship  -> Ended ************* ");
        return response;
    }

    /**
     * Adds CI relationships through /api/v3/IntegrationRelationshipServlet with a POST. It sends
     * Referer and Prob-Name headers built from the caller's values, plus two form fields:
     * input_data and datafrom=OpManager. Every exception is caught and only debug-logged. The
     * return value is null when execute itself failed, so callers have to check for null instead
     * of expecting an exception.
     */
    public static OpManagerResponse addV3Relationship(OpManagerHTTPClient httpClient,JSONObject input,String url,String key, String referer, String probName) throws TPIException {
    	TPIConstants.getDebugLogger().log(" SDPOP| SDPV3APIHandler | addV3Relationship | SDPOP CMDBV3 |addV3Relationship method starts referer:"+referer +"; probName:"+probName);
        String api = url + "/api/v3/IntegrationRelationshipServlet";
        OpManagerResponse response = null;
        try {
        	// This header set is fixed. The sdpVersion gate is not applied, so no apiclient header
        	// is added on this path whatever the server version.
        	Header[] headerList = new Header[] {
        		new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"),
        		new BasicHeader("TECHNICIAN_KEY", key),
        		new BasicHeader("Referer", referer),
	        	new BasicHeader("Prob-Name", probName)
        	};       
        	List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        	postParameters.add(new BasicNameValuePair("input_data", input.toString()));
        	// datafrom=OpManager is sent alongside input_data by each of the four
        	// integration-servlet methods in this class.
        	postParameters.add(new BasicNameValuePair("datafrom", "OpManager"));
            TPIConstants.getDebugLogger().debugLog("SDPOP| SDPV3APIHandler | addV3Relationship | SDPOP CMDBV3 | api : " + api);
            TPIConstants.getDebugLogger().debugLog("SDPOP| SDPV3APIHandler | addV3Relationship | SDPOP CMDBV3 | postParameters : " + postParameters);
            response = new HttpMethodBuilder(httpClient, api).createPost().setHeaders(headerList).setPostParams(postParameters).execute();
            if(response!=null) {
	            TPIConstants.getDebugLogger().debugLog("SDPOP| SDPV3APIHandler | addV3Relationship | SDPOP CMDBV3 | response: " + response.getContent());
            }
        } catch (Exception e) {
			// Swallowing here means a TPIException never reaches the caller, even though the
			// method declares it.
			TPIConstants.getDebugLogger().log(" SDPOP| SDPV3APIHandler | addV3Relationship | SDPOP CMDBV3 | exception occured while adding CI relationship. Error: " + e.getMessage());
		}    	
        TPIConstants.getDebugLogger().log(" SDPOP| SDPV3APIHandler | addV3Relationship | SDPOP CMDBV3 | addV3Relationship method ends ------>");
        return response;
    }

    /**
     * Lists relationships of CI parentCiid with a GET on the same path that addRelationship POSTs
     * to. The paging and filter JSON from listInfo goes in input_data. There is no try block, so
     * failures propagate unchanged.
     */
    public static OpManagerResponse getRelationships(OpManagerHTTPClient httpClient,String parentCiid,String url,String key,SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().log("******** getRelationships  -> Started ************* ");
        String api = url + "/api/v3/cis/" + parentCiid + "/ci_relationships";
        TPIConstants.getDebugLogger().debugLog("API: " + api);
        List<NameValuePair> params = new ArrayList<>();
        // toJSONObject is called once here and again for the debug line below, so both calls are
        // expected to give the same JSON.
        params.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
        Header[] headers = {new BasicHeader("TECHNICIAN_KEY", key)};
        TPIConstants.getDebugLogger().debugLog("Input Data: " + listInfo.toJSONObject().toString());
        if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
            headers = loadAdditionalHeaders(headers);
        }
        response = new HttpMethodBuilder(httpClient, api).createGet().setQueryParams(params).setHeaders(headers).execute();
        TPIConstants.getDebugLogger().debugLog("response : " + response.getContent());
        TPIConstants.getDebugLogger().log("******** getRelationships  -> Ended ************* ");
        return response;
    }

    /**
     * Lists relationship types with a GET to /api/v3/relationship_types, sending the caller's JSON
     * as input_data. Only JSONException is wrapped, with a space before the cause message. A
     * TPIException keeps its own code.
     */
    public static OpManagerResponse getRelationshipTypes(OpManagerHTTPClient httpClient,JSONObject input,String serverURL,String apiKey) throws TPIException {
        TPIConstants.getDebugLogger().log("******** getRelationshipTypes  -> Started ************* ");
        OpManagerResponse response = null;
        try {
            List<NameValuePair> postParams = new ArrayList<>();
            String api = serverURL + "/api/v3/relationship_types";
            Header[] headerList = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headerList = loadAdditionalHeaders(headerList);
            }
            postParams.add(new BasicNameValuePair("input_data",input.toString()));
            TPIConstants.getDebugLogger().debugLog("getRelationshipTypes: input: " + postParams);
            TPIConstants.getDebugLogger().debugLog("getRelationshipTypes: api: " + api);
            response = new HttpMethodBuilder(httpClient, api).createGet().setHeaders(headerList).setQueryParams(postParams).execute();
            TPIConstants.getDebugLogger().debugLog("getRelationshipTypes: response: " + response.getContent());
        } catch (JSONException e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());  
            if (response != null) {
                String data= getValueWithMaskedApiKey(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ data );
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error")+ " "+ e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        TPIConstants.getDebugLogger().log("******** getRelationshipTypes  -> Ended ************* ");
        return response;
    }

    /**
     * Deletes one relationship with a DELETE to /api/v3/cis/{parentciid}/ci_relationships/{relID}.
     * Both ids are concatenated unchecked. Only JSONException is wrapped, and without the cause
     * message. A TPIException propagates with its original code.
     */
    public static OpManagerResponse deleteRelationship(OpManagerHTTPClient httpClient, String serverURL, String apiKey, String relID, String parentciid) throws TPIException {
        OpManagerResponse response = null;
        try{
            TPIConstants.getDebugLogger().log("******** deleteRelationship  -> Started ************* ");
            List<NameValuePair> postParams = new ArrayList<>();
            String api = serverURL + "/api/v3/cis/" + parentciid + "/ci_relationships/" + relID;
            TPIConstants.getDebugLogger().debugLog("api: " + api);
            Header[] headerList = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headerList = loadAdditionalHeaders(headerList);
            }
            response = new HttpMethodBuilder(httpClient, api).createDelete().setQueryParams(postParams).setHeaders(headerList).execute();
            TPIConstants.getDebugLogger().debugLog("response : " + response.getContent());
            TPIConstants.getDebugLogger().log("******** deleteRelationship  -> Ended ************* ");
            return response;
        } catch (JSONException e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());  
            if (response != null) {
                String data= getValueWithMaskedApiKey(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ data );
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") , TPIConstants.SDP_COMMON_ERROR_CODE);
        }
    }
    
    /**
     * Removes CI relationships through the integration relationship servlet, using the same
     * headers and input_data/datafrom pair as addV3Relationship. Here the method is DELETE and the
     * pair goes into the query string. As in addV3Relationship, exceptions are only logged, and
     * null is returned if execute failed.
     */
    public static OpManagerResponse deleteV3Relationship(OpManagerHTTPClient httpClient,JSONObject input,String url,String key, String referer, String probName) throws TPIException {
    	TPIConstants.getDebugLogger().log(" SDPOP| SDPV3APIHandler | deleteV3Relationship | SDPOP CMDBV3 |deleteV3Relationship method starts. referer:"+referer +"; probName:"+probName);
        String api = url + "/api/v3/IntegrationRelationshipServlet";
        OpManagerResponse response = null;
        try {		
        	Header[] headerList = new Header[] {
        		new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"),
        		new BasicHeader("TECHNICIAN_KEY", key),
        		new BasicHeader("Referer", referer),
	        	new BasicHeader("Prob-Name", probName)
        	};       
        	List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("input_data", input.toString()));
            postParameters.add(new BasicNameValuePair("datafrom", "OpManager"));
            
            TPIConstants.getDebugLogger().debugLog("SDPOP| SDPV3APIHandler | deleteV3Relationship | SDPOP CMDBV3 |  postParameters : " + postParameters);
            // A DELETE carries no form body here, so the parameters go out through setQueryParams.
            response = new HttpMethodBuilder(httpClient, api).createDelete().setHeaders(headerList).setQueryParams(postParameters).execute();
            if(response!=null) {
	            TPIConstants.getDebugLogger().debugLog("SDPOP| SDPV3APIHandler | deleteV3Relationship | SDPOP CMDBV3 | Response Data : " + response.getContent());
            }
        } catch (Exception e) {
			TPIConstants.getDebugLogger().log(" SDPOP| SDPV3APIHandler | deleteV3Relationship | SDPOP CMDBV3 | exception occured while deleting CI relationship. Error: " + e.getMessage());
		}    	
        TPIConstants.getDebugLogger().log("SDPOP| SDPV3APIHandler | deleteV3Relationship | SDPOP CMDBV3 | deleteV3Relationship method ends");
        return response;
    }

    /**
     * Lists categories with a GET to /api/v3/categories, sending listInfo's JSON as input_data.
     * Every exception, including a TPIException from execute and any unchecked one, becomes a
     * TPIException whose message is the connection_err text, a space, then the cause. Its code is
     * always SDP_COMMON_ERROR_CODE.
     */
    public static OpManagerResponse getCategories(String serverUrl, String apiKey,OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().debugLog("*********************** getCategories starts ******************");
        try {
            List<NameValuePair> apiParams = new ArrayList<>();
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headers = loadAdditionalHeaders(headers);
            }
            TPIConstants.getDebugLogger().debugLog("getCategories: input: " + apiParams);
            TPIConstants.getDebugLogger().debugLog("getCategories: api: /api/v3/categories");
            response = new HttpMethodBuilder(httpClient, serverUrl + "/api/v3/categories").createGet()
                    .setQueryParams(apiParams).setHeaders(headers).execute();
            TPIConstants.getDebugLogger().debugLog("getCategories: response: "+ response.getContent());
        } catch (Exception e) {
            // This is logged at info level, not severe as in the request methods, so these lookup
            // failures only show up when the error logger passes info entries.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP Categories - v3 - "+ e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        TPIConstants.getDebugLogger().debugLog("*********************** getCategories ends ******************");
        return response;
    }

    /** To fetch account-id mapped with api-key in SDP server. */
    public static OpManagerResponse getAccountId(String serverUrl, String apiKey, OpManagerHTTPClient httpClient,
                                          SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        // Does a GET to /api/v3/accounts filtered by listInfo's JSON and returns the raw response.
        // Any exception becomes a TPIException prefixed with unexpected_error, not connection_err
        // as in the other list lookups.
        TPIConstants.getDebugLogger().debugLog("*** SDPV3 getAccountId started ***");
        try {
            List<NameValuePair> apiParams = new ArrayList<>();
            String input_data = listInfo.toJSONObject().toString();
            apiParams.add(new BasicNameValuePair("input_data", input_data));
            Header[] headers = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if (SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headers = loadAdditionalHeaders(headers);
            }
            response = new HttpMethodBuilder(httpClient, serverUrl + "/api/v3/accounts").createGet()
                    .setQueryParams(apiParams).setHeaders(headers).execute();

            // The debug lines come after the call, so nothing about the input is logged if execute
            // throws.
            TPIConstants.getDebugLogger().debugLog("SDP_MSPv3 API getAccountId: serverUrl:" + serverUrl);
            TPIConstants.getDebugLogger().debugLog("SDP_MSPv3 API getAccountId: input_data:" + input_data);
            TPIConstants.getDebugLogger().debugLog("SDP_MSPv3 API getAccountId: Response: "+ response.getContent());
            TPIConstants.getDebugLogger().debugLog("*** SDP_MSPV3 API getAccountId ends ***");
            return response;
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(e.getMessage());
            if (response != null) {
                // The failing response body goes to the error log as-is, without
                // getValueWithMaskedApiKey.
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ response.getContent());
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error") + e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
    }

    /**
     * Lists the subcategories of one category with a GET, with listInfo's JSON as input_data.
     * Failures are wrapped in the same way as getCategories.
     */
    public static OpManagerResponse getSubcategories(String categoryId, String serverUrl, String apiKey,OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().debugLog("*********************** getSubcategories starts ******************");
        try {
            String api = serverUrl + "/api/v3/categories/{category_id}/subcategories".replace("{category_id}", categoryId);
            List<NameValuePair> apiParams = new ArrayList<>();
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headers = loadAdditionalHeaders(headers);
            }
            TPIConstants.getDebugLogger().debugLog("getSubcategories: input: " + apiParams);
            TPIConstants.getDebugLogger().debugLog("getSubcategories: api: " + api);
            response = new HttpMethodBuilder(httpClient, api).createGet()
                    .setQueryParams(apiParams).setHeaders(headers).execute();
            TPIConstants.getDebugLogger().debugLog("getSubcategories: response: "+ response.getContent());
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP SubCategories - v3 - "+ e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        TPIConstants.getDebugLogger().debugLog("*********************** getSubcategories ends ******************");
        return response;
    }

    /**
     * Lists the items under one subcategory with a GET, with listInfo's JSON as input_data.
     * Failures are wrapped in the same way as getCategories.
     */
    public static OpManagerResponse getItems(String subcategoryId, String serverUrl, String apiKey, OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().debugLog("*********************** getItems starts ******************");
        try {
            // The placeholder here is {subcategory-id}, with a hyphen. For example, subcategoryId
            // "12" yields /api/v3/subcategories/12/items appended to serverUrl.
            String api = serverUrl + "/api/v3/subcategories/{subcategory-id}/items".replace("{subcategory-id}", subcategoryId);
            List<NameValuePair> apiParams = new ArrayList<>();
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headers = loadAdditionalHeaders(headers);
            }
            TPIConstants.getDebugLogger().debugLog("getItems: input: " + apiParams);
            TPIConstants.getDebugLogger().debugLog("getItems: api: " + api);
            response = new HttpMethodBuilder(httpClient, api).createGet()
                    .setQueryParams(apiParams).setHeaders(headers).execute();
            TPIConstants.getDebugLogger().debugLog("getItems: response: "+ response.getContent());
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP Items - v3 - "+ e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        TPIConstants.getDebugLogger().debugLog("*********************** getItems ends ******************");
        return response;
    }

    /**
     * Sends the same GET to /api/v3/statuses as getAllStatus, but the input is built from listInfo
     * and every failure is wrapped as connection_err with SDP_COMMON_ERROR_CODE.
     */
    public static OpManagerResponse getStatus(String serverUrl, String apiKey,OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().debugLog("*********************** getStatus starts ******************");
        try {
            String api =  serverUrl + "/api/v3/statuses";
            List<NameValuePair> apiParams = new ArrayList<>();
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headers = loadAdditionalHeaders(headers);
            }
            TPIConstants.getDebugLogger().debugLog("getStatus: input: " + apiParams);
            TPIConstants.getDebugLogger().debugLog("getStatus: api: " + api);
            response = new HttpMethodBuilder(httpClient, api).createGet()
                    .setQueryParams(apiParams).setHeaders(headers).execute();
            TPIConstants.getDebugLogger().debugLog("getStatus: response: "+ response.getContent());
        } catch ( Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP Status - v3 - "+ e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        TPIConstants.getDebugLogger().debugLog("*********************** getStatus ends ******************");
        return response;
    }

    /**
     * Lists priorities with a GET to /api/v3/priorities, filtered by listInfo's JSON. Every
     * failure becomes a connection_err TPIException. Headers are set before query parameters here,
     * the reverse of its siblings; the builder receives the same two values either way.
     */
    public static OpManagerResponse getPriorities(String serverUrl, String apiKey, OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().debugLog("*********************** getPriorities starts ******************");
        try {
            String api = serverUrl + "/api/v3/priorities";
            List<NameValuePair> apiParams = new ArrayList<>();
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headers = loadAdditionalHeaders(headers);
            }
            TPIConstants.getDebugLogger().debugLog("getPriorities: input: " + apiParams);
            TPIConstants.getDebugLogger().debugLog("getPriorities: api: " + api);
            response = new HttpMethodBuilder(httpClient, api).createGet()
                    .setHeaders(headers).setQueryParams(apiParams).execute();
            TPIConstants.getDebugLogger().debugLog("getPriorities: response: "+ response.getContent());
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP Priorities - v3 - "+ e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        TPIConstants.getDebugLogger().debugLog("*********************** getPriorities ends ******************");
        return response;
    }

    /**
     * Lists technicians with a GET to /api/v3/technicians, filtered by listInfo's JSON. The
     * response is not logged on success. Failures are wrapped as connection_err.
     */
    public static OpManagerResponse getTechnicians(String serverUrl, String apiKey,OpManagerHTTPClient httpClient, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().debugLog("*********************** getTechnicians starts ******************");
        try {
            String api = serverUrl + "/api/v3/technicians";
            List<NameValuePair> apiParams = new ArrayList<>();
            apiParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            Header[] headers = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headers = loadAdditionalHeaders(headers);
            }
            TPIConstants.getDebugLogger().debugLog("getTechnicians: input: " + apiParams);
            TPIConstants.getDebugLogger().debugLog("getTechnicians: api: " + api);
            response = new HttpMethodBuilder(httpClient, api).createGet()
                    .setQueryParams(apiParams).setHeaders(headers).execute();
        }catch ( Exception e) {
            // A non-null response here means execute returned and a later step threw, so the body
            // that came back is logged for diagnosis.
            if (response != null) {
            	TPIConstants.getDebugLogger().debugLog("SDP :: SDPAPIHandler :: getTechnician exception :: response :: "+response.getContent());
            }
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while fetching SDP Technicians - v3 - "+ e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        TPIConstants.getDebugLogger().debugLog("*********************** getTechnicians ends ******************");
        return response;
    }

    /**
     * Lists support groups with a GET to /api/v3/support_groups. It sends format=json and
     * listInfo's JSON as query parameters, returning the raw response. Only JSONException is
     * wrapped, as unexpected_error without the cause text. A TPIException from execute keeps its
     * original code.
     */
    public static OpManagerResponse getGroupList(OpManagerHTTPClient httpClient, String serverURL, String apiKey, SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        if (isDebugLogsEnabled) {
            TPIConstants.getDebugLogger().log("*** SDPV3 API getGroupList started ***");
        }

        try {
            List<NameValuePair> postParams = new ArrayList<>();
            // format=json goes as a query parameter here, while addRelationship sends it as a
            // header.
            postParams.add(new BasicNameValuePair("format", "json"));
            postParams.add(new BasicNameValuePair("input_data", listInfo.toJSONObject().toString()));
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API getGroupList: postparams: " + postParams);
            }
            Header[] headerList = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headerList = loadAdditionalHeaders(headerList);
            }
            response = new HttpMethodBuilder(httpClient, serverURL + "/api/v3/support_groups")
            		.createGet().setHeaders(headerList).setQueryParams(postParams).execute();
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("SDPV3 API getGroupList: Response: "+ response.getContent());
                TPIConstants.getDebugLogger().log("*** SDPV3 API getGroupList ends ***");
            }
            return response;
        }catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            if (response != null) {
                String data = getValueWithMaskedApiKey(response.getContent());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :"+ data);
            }
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
    }

    /**
     * Lists request templates with a GET to /api/v3/request_templates. It always adds a filter
     * that excludes service templates to the caller's list_info. Failures are wrapped as
     * connection_err.
     */
    public static OpManagerResponse getIncidentTemplates(String serverUrl, String apiKey,OpManagerHTTPClient httpClient,SDPListInfo listInfo) throws TPIException {
        OpManagerResponse response = null;
        TPIConstants.getDebugLogger().debugLog("*********************** getIncidentTemplates starts ******************");
        try {
            String api = serverUrl + "/api/v3/request_templates";
            List<NameValuePair> apiParams = new ArrayList<>();
            // The filter object is parsed from a literal, so it is the same on every call:
            // {"is_service_template":false}.
            JSONObject searchFields = new JSONObject("{ \"is_service_template\": false}");
            JSONObject list = new JSONObject();
            // put changes the list_info object from listInfo's JSON, replacing any search_fields
            // it already had, and then nests it under a fresh wrapper. For example,
            // {"list_info":{"row_count":10}} becomes
            // {"list_info":{"row_count":10,"search_fields":{"is_service_template":false}}}. If
            // listInfo's JSON has no list_info key, getJSONObject throws, and the catch reports it
            // as connection_err.
            list.put("list_info",listInfo.toJSONObject().getJSONObject("list_info").put("search_fields", searchFields));
            apiParams.add(new BasicNameValuePair("input_data", list.toString()));
            Header[] headers = new Header[] {new BasicHeader("TECHNICIAN_KEY", apiKey)};
            if(SDPConstants.sdpVersion != null && SDPConstants.sdpVersion >= SDPConstants.SDP_APICLIENT_HEADER_VERSION) {
                headers = loadAdditionalHeaders(headers);
            }
            TPIConstants.getDebugLogger().debugLog("getIncidentTemplates: input: " + apiParams);
            TPIConstants.getDebugLogger().debugLog("getIncidentTemplates: api: " + api);
            response = new HttpMethodBuilder(httpClient, api).createGet()
                    .setQueryParams(apiParams).setHeaders(headers).execute();
            TPIConstants.getDebugLogger().debugLog("getIncidentTemplates: response: "+ response.getContent());
        } catch ( Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while Incident Templates - v3 - "+ e.getMessage());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("connection_err") + " " + e.getMessage(), TPIConstants.SDP_COMMON_ERROR_CODE);
        }
        TPIConstants.getDebugLogger().debugLog("*********************** getIncidentTemplates ends ******************");
        return response;
    }
    
    /**
     * Returns a copy of data that is safe to log. Every apiKey=value run is masked first, and then
     * every listed JSON string field. Null input comes back as null. If masking throws, the
     * exception message is debug-logged and an empty string is returned, so callers never log the
     * unmasked original on that path.
     */
    public static String getValueWithMaskedApiKey(String data) {
        try{
            if(data != null) {
                // Matches everything from apiKey= up to the next & or the end of the text. For
                // example, "a=1&apiKey=xyz&b=2" becomes "a=1&apiKey=*****&b=2".
                String regex = "apiKey=[^&]*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(data);
                data = matcher.replaceAll("apiKey=*****");
                String[] fieldsToMask = {"sline_ip_address", "sline_serial_number", "sline_mac_address", "udf_serial_number", "udf_mac_address", "udf_ip_address", "mac_addresses", "ip_addresses", "org_serial_number", "service_tag", "udf_service_tag", "email_id", "phone", "mobile", "primary_ip", "asset_tag"};
                for(String field : fieldsToMask) {
                    // Matches only the compact form "field":"value", with no spaces around the
                    // colon and a string value. For example, {"phone":"555"} becomes
                    // {"phone":"*****"}, while {"phone": "555"} or a numeric value is left
                    // unchanged. A longer key such as "mobile_no" does not match "mobile", because
                    // the closing quote is part of the pattern.
                    String fieldRegex = "\""+field+"\":\"[^\"]*\"";
                    Pattern fieldPattern = Pattern.compile(fieldRegex);
                    Matcher fieldMatcher = fieldPattern.matcher(data);
                    data = fieldMatcher.replaceAll("\""+field+"\":\"*****\"");
                }
            }
        } catch(Exception e) {
            TPIConstants.getDebugLogger().log("SDPV3APIHandler: getValueWithMaskedApiKey: Exception occured while masking data. Error: " + e.getMessage());
            data = "";
        }
        return data;
    }
    
    /**
     * Returns a new BasicHeader array holding the given headers plus apiclient: me_opm at the end.
     * For example, two input headers give three. The input array is copied into a list first, so
     * the caller's array is not changed. This overload is chosen for callers whose variable is
     * declared BasicHeader[].
     */
    public static BasicHeader[] loadAdditionalHeaders(BasicHeader[] headersList) throws TPIException {
        TPIConstants.getDebugLogger().isDebugLogsEnabled();
        ArrayList<BasicHeader> tempList = new ArrayList<>(Arrays.asList(headersList));
        tempList.add(new BasicHeader("apiclient", "me_opm"));
        return tempList.toArray(new BasicHeader[0]);
    }
    /**
     * Does the same as the BasicHeader[] overload for arrays declared as Header[], which is how
     * the GET and DELETE methods build their header lists. The appended apiclient header is still
     * a BasicHeader.
     */
    public static Header[] loadAdditionalHeaders(Header[] headersList) throws TPIException {
        TPIConstants.getDebugLogger().isDebugLogsEnabled();
        ArrayList<Header> tempList = new ArrayList<>(Arrays.asList(headersList));
        tempList.add(new BasicHeader("apiclient", "me_opm"));
        return tempList.toArray(new Header[0]);
    }
    
    /**
     * Removes a CI by POSTing the asset's delete-form JSON, toDeleteV3JSONObject, to
     * /api/v3/IntegrationRuleServlet with Referer, Prob-Name and datafrom. It logs only masked
     * data. Exceptions inside the try are swallowed, and null is returned if execute failed.
     */
    public static OpManagerResponse deleteCIV3(OpManagerHTTPClient httpClient, SDPAssetRecord asset, String url,String key, String referer, String probName) throws TPIException {

    	OpManagerResponse response = null;
    	// asset is dereferenced for logging before the try, so a null asset throws
    	// NullPointerException to the caller instead of being swallowed.
    	TPIConstants.getDebugLogger().log("SDPOP| SDPV3APIHandler | deleteCIV3 | SDPOP CMDBV3 | deleteCIV3 method starts. Device Name  -> " + asset.getCiName() + "  --> CIType -> "+ asset.getCiType() + " CIID -->" +asset.getCiId()+" --> MOID: " +     asset.getMoID() +  "--> referer: "+referer +"; probName: "+probName);
    	String api = url + "/api/v3/IntegrationRuleServlet";
    	try {
            // Serialisation runs inside the try, so an exception from toDeleteV3JSONObject is only
            // logged, and the method returns null without contacting the server.
            String inputData = asset.toDeleteV3JSONObject();
            Header[] headerList = new Header[] {
            		new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"),
            		new BasicHeader("TECHNICIAN_KEY", key),
            		new BasicHeader("Referer", referer),
	            	new BasicHeader("Prob-Name", probName)
            	};
    		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("input_data", inputData));
            postParameters.add(new BasicNameValuePair("datafrom", "OpManager"));
			// Masking matters here because the CI payload can carry the IP, MAC, serial and
			// asset-tag fields that getValueWithMaskedApiKey replaces.
			TPIConstants.getDebugLogger().debugLog("SDPOP| SDPV3APIHandler | deleteCIV3 | SDPOP CMDBV3 |  postParameters : " + getValueWithMaskedApiKey(postParameters.toString()));
	            response = new HttpMethodBuilder(httpClient, api).createPost().setHeaders(headerList).setPostParams(postParameters).execute();
	        if(response!=null) {
	        	TPIConstants.getDebugLogger().debugLog("SDPOP| SDPV3APIHandler | deleteCIV3 | SDPOP CMDBV3 | Response Data : " + getValueWithMaskedApiKey(response.getContent()));
	        }
		} catch (Exception e) {
			TPIConstants.getDebugLogger().log(" SDPOP| SDPV3APIHandler | deleteCIV3 | SDPOP CMDBV3 | exception occured while deleting CI. Error: " + e.getMessage());
		}
    	// The closing log runs outside the try, so it is written on success and on swallowed
    	// failure alike.
    	TPIConstants.getDebugLogger().log("SDPOP| SDPV3APIHandler | deleteCIV3 | SDPOP CMDBV3 | deleteCIV3 method ends for Device Name  -> " + asset.getCiName() + "  --> Type -> "+ asset.getCiType() + System.lineSeparator());
    	return response;
    }
    
    /**
     * Adds or updates a CI by POSTing the asset's toV3JSONObject output to the same
     * IntegrationRuleServlet endpoint that deleteCIV3 uses. Only the JSON builder differs.
     * Headers, datafrom, masking and exception swallowing are the same, so a null return means the
     * call did not complete.
     */
    public static OpManagerResponse addUpdateCI(OpManagerHTTPClient httpClient, SDPAssetRecord asset, String serverUrl, String apiKey, String referer, String probName) throws TPIException {
        OpManagerResponse response = null;
    	TPIConstants.getDebugLogger().log(" SDPOP| SDPV3APIHandler | addUpdateCI | SDPOP CMDBV3 | addUpdateCI method started for Device Name  -> " + asset.getCiName() + "  --> CIType -> " + asset.getCiType()+ " --> referer: "+referer +"; probName: "+probName);
        try {
            String api = serverUrl + "/api/v3/IntegrationRuleServlet";
            // Serialising inside the try means a failing toV3JSONObject is logged and the method
            // returns null, the same result as a failed HTTP call.
            String inputData = asset.toV3JSONObject();
            Header[] headerList = new Header[] {
        		new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"),
        		new BasicHeader("TECHNICIAN_KEY", apiKey),
        		new BasicHeader("Referer", referer),
	        	new BasicHeader("Prob-Name", probName)
        	};
        	List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("input_data", inputData));
            postParameters.add(new BasicNameValuePair("datafrom", "OpManager"));
			
			TPIConstants.getDebugLogger().debugLog("SDPOP| SDPV3APIHandler | addUpdateCI | SDPOP CMDBV3 |  postParameters : " + getValueWithMaskedApiKey(postParameters.toString()));
	            response = new HttpMethodBuilder(httpClient, api).createPost().setHeaders(headerList).setPostParams(postParameters).execute();
	        if(response!=null) {
	        	TPIConstants.getDebugLogger().debugLog("SDPOP| SDPV3APIHandler | addUpdateCI | SDPOP CMDBV3 | Response Data : " + getValueWithMaskedApiKey(response.getContent()));
	        }
		} catch (Exception e) {
			TPIConstants.getDebugLogger().log(" SDPOP| SDPV3APIHandler | addUpdateCI | SDPOP CMDBV3 | exception occured while addorupdateCI. Error: " + e.getMessage());
		}
    	// Like the opening log line, this reads asset outside the try; a null asset would already
    	// have thrown at the start of the method.
    	TPIConstants.getDebugLogger().log(" SDPOP| SDPV3APIHandler | addUpdateCI | SDPOP CMDBV3 | addUpdateCI method ends for Device Name  -> " + asset.getCiName() + "  --> CIType -> "+ asset.getCiType() + System.lineSeparator());
        return response;
       
    }
}
