/*
 * Sends one outbound webhook request through HttpMethodBuilder over the caller's
 * OpManagerHTTPClient and returns the resulting OpManagerResponse. Three entry points pick POST,
 * PUT, PATCH or DELETE from a case-insensitive method name and differ only in how the body is
 * attached: URL-encoded pairs, multipart pairs, or a prebuilt HttpEntity. Two more send HEAD and
 * GET with no body. Each reads the debug flag once, logs the request with sensitive-looking
 * headers masked by maskSensitiveHeaders, and logs the response, filtering it through
 * maskEmailsInResponse on the raw and GET paths. Failures are logged at SEVERE and rethrown as a
 * new TPIException whose WEBHOOK_ERROR_CODES message is chosen by the caught error code; every
 * method is static and no state is kept between calls.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.HttpMethodBuilder;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

/**
* Webhook Invoker class
*
*/
public class WebhookInvoker {

    /**
    * Trigger the webhook from the specified content and the url encoded parameters
    * @param httpclient The Opmanager http client
    * @param url The Webhook Target URL
    * @param methodType The HTTP METHOD
    * @param timeOut The Connect and Read time out
    * @param headers The Webhooks headers
    * @param urlEncodeParams The Url Encoded Param List
    * @param queryParams The Query Param List
       @return Response
    * @throws TPIException
    */
    public static OpManagerResponse invokeWebhookwithURLEncodedContent(OpManagerHTTPClient httpclient, String url, String methodType , int timeOut , Header[] headers, List<NameValuePair> urlEncodeParams , List<NameValuePair> queryParams)throws TPIException {
        
        // The flag is read once per call, so the start, response and error lines of one invocation
        // all follow the same setting rather than re-querying the debug logger at each step.
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        
		if(isDebugLogsEnabled)
		{
        	 TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithURLEncodedContent Starts ***");
        	 // Headers are passed through maskSensitiveHeaders before logging, and wrapping the
        	 // returned array in Arrays.asList makes the log show each header instead of an array
        	 // identity. This call sits outside the try, so headers must be non-null whenever
        	 // debug logging is on.
        	 TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithURLEncodedContent: URL: "+url+", methodType: "+methodType+", timeOut: "+timeOut+", Header: "+Arrays.asList(maskSensitiveHeaders(headers))+", urlEncodeParams: "+urlEncodeParams+", queryParams: "+queryParams);
        }
        // Declared outside the try so both catch blocks can read it. It becomes non-null only
        // after execute() returns, so it is still null whenever the request itself throws.
        OpManagerResponse response = null ;
        try{
            
            // The method name is compared case-insensitively, so "post", "Post" and "POST" all
            // take this branch. If methodType matches none of the four names, no request is built
            // and response stays null.
            if(methodType.equalsIgnoreCase("POST"))
            {
                // The four branches build the request the same way and differ only in the create
                // call. URL-encoded pairs go in through setPostParams, then headers, timeout and
                // query parameters are set, and execute() sends the request and yields the
                // response.
                response = new HttpMethodBuilder(httpclient,url).createPost().setPostParams(urlEncodeParams).setHeaders(headers).setTimeout(timeOut).setQueryParams(queryParams).execute();
            }
            else if(methodType.equalsIgnoreCase("PUT"))
            {
                response = new HttpMethodBuilder(httpclient,url).createPut().setPostParams(urlEncodeParams).setHeaders(headers).setTimeout(timeOut).setQueryParams(queryParams).execute();
            }
            else if(methodType.equalsIgnoreCase("PATCH"))
            {
                response = new HttpMethodBuilder(httpclient,url).createPatch().setPostParams(urlEncodeParams).setHeaders(headers).setTimeout(timeOut).setQueryParams(queryParams).execute();
            }
            else if(methodType.equalsIgnoreCase("DELETE"))
            {
                response = new HttpMethodBuilder(httpclient,url).createDelete().setPostParams(urlEncodeParams).setHeaders(headers).setTimeout(timeOut).setQueryParams(queryParams).execute();
            }
			
			if(isDebugLogsEnabled)
			{
            	// The response content is logged here as received, without the email masking used
            	// on the raw and GET paths.
            	TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithURLEncodedContent: Response: "+response.getContent());
           		TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithURLEncodedContent ends ***");
			}
			
            return response;
        }
        catch(TPIException tpiex)
        {
            // Only TPIExceptions raised by the builder or execute() reach this block; their error
            // code decides which message the rethrown exception carries.
            if(isDebugLogsEnabled)
            {	
            	TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithURLEncodedContent: TPIException: "+tpiex.getMessage()+", Error Code: "+tpiex.getErrorCode());
            	TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithURLEncodedContent TPIException ends ***");
            }
            // This SEVERE line goes to the info logger whether or not debug logging is on, so
            // failures are always recorded with at least their message.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook form-url-Encoded TPI Exception : "+tpiex.getMessage());
            // Non-null here only if something after execute() threw, such as the debug logging of
            // the response. If the request itself failed, response was never assigned and this
            // line is skipped.
            if(response != null)
            {
            	Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook form-url-Encoded TPI Response : "+response.getContent());
            }
            // Each caught code selects a WEBHOOK_ERROR_CODES key. For example, a TPIException with
            // TPI_CONN_ERROR_CODE is replaced by one carrying the io_Exception message and
            // WEBHOOK_COMMON_ERROR_CODE, so callers mostly see one shared code and tell failures
            // apart by message.
            if(tpiex.getErrorCode().equals(6001))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("ssl_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("io_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(TPIConstants.TPI_URISYNTAX_ERROR_CODE))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("uri_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(8003)){
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("response_size_exceeded"),Integer.valueOf(8003));
            }
            // Any code not matched above, including codes from non-connection failures, falls back
            // to the invoke_failed message.
            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
        }
        catch(Exception e)
        {
			// The exceptions thrown from the TPIException block above do not land here, because
			// Java never hands an exception thrown inside one catch clause to a sibling clause.
			// This block sees only other exceptions from the try, for example a runtime exception
			// from a null methodType or from response logging.
			if(isDebugLogsEnabled)
			{
				TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithURLEncodedContent: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithURLEncodedContent Exception ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook form-url-Encoded Exception : "+e.getMessage());
            if(response != null)
            {
            	Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook form-url-Encoded Response : "+response.getContent());
            }
            
            // Every non-TPI failure collapses to invoke_failed with the common code. The original
            // exception is not attached, so only the message logged just above remains.
            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
        }
        
    }
    
    /**
    * Trigger the webhook from the specified content and the multi part parameters
    * @param httpclient The Opmanager http client
    * @param url The Webhook Target URL
    * @param methodType The HTTP METHOD
    * @param timeOut The Connect and Read time out
    * @param headers The Webhooks headers
    * @param formDataParams The Multipart Param List
    * @param queryParams The Query Param List
       @return Response
    * @throws TPIException
    */
    public static OpManagerResponse invokeWebhookwithFormDataContent(OpManagerHTTPClient httpclient, String url, String methodType , int timeOut , Header[] headers, List<NameValuePair> formDataParams , List<NameValuePair> queryParams)throws TPIException {
        
        // Follows the same sequence as the URL-encoded variant: read the debug flag, log the
        // masked request, dispatch on method name, then translate failures.
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        
		if(isDebugLogsEnabled)
		{
        	 TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithFormDataContent Starts ***");
        	 // The multipart parameters and query parameters are logged in full; only headers pass
        	 // through masking.
        	 TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithFormDataContent: URL: "+url+", methodType: "+methodType+", timeOut: "+timeOut+", Header: "+Arrays.asList(maskSensitiveHeaders(headers))+", formDataParams: "+formDataParams+", queryParams: "+queryParams);
		}
		
        // As in the other entry points, response is assigned only when execute() returns, so the
        // catch blocks log it only for failures that happen after the request completed.
        OpManagerResponse response = null ;
        try{
            
            if(methodType.equalsIgnoreCase("POST"))
            {
                // Calling setMultipartParams instead of setPostParams is the only difference from
                // the URL-encoded variant; the header, timeout and query steps and the final
                // execute() are identical.
                response = new HttpMethodBuilder(httpclient,url).createPost().setMultipartParams(formDataParams).setHeaders(headers).setTimeout(timeOut).setQueryParams(queryParams).execute();
            }
            else if(methodType.equalsIgnoreCase("PUT"))
            {
                response = new HttpMethodBuilder(httpclient,url).createPut().setMultipartParams(formDataParams).setHeaders(headers).setTimeout(timeOut).setQueryParams(queryParams).execute();
            }
            else if(methodType.equalsIgnoreCase("PATCH"))
            {
                response = new HttpMethodBuilder(httpclient,url).createPatch().setMultipartParams(formDataParams).setHeaders(headers).setTimeout(timeOut).setQueryParams(queryParams).execute();
            }
            else if(methodType.equalsIgnoreCase("DELETE"))
            {
                response = new HttpMethodBuilder(httpclient,url).createDelete().setMultipartParams(formDataParams).setHeaders(headers).setTimeout(timeOut).setQueryParams(queryParams).execute();
            }
			
			if(isDebugLogsEnabled)
			{
            	// The response content is logged without email masking on this path.
            	TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithFormDataContent: Response: "+response.getContent());
            	TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithFormDataContent ends ***");
			}
			
            return response;
        }
        catch(TPIException tpiex)
        {
            if(isDebugLogsEnabled)
			{
			    TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithFormDataContent: TPIException: "+tpiex.getMessage()+", Error Code: "+tpiex.getErrorCode());
				TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithFormDataContent TPIException ends ***");
            }
			// Logged at SEVERE to the info logger regardless of the debug flag.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook form-Data TPI Exception : "+tpiex.getMessage());
            
            if(response != null)
            {
            	Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook form-Data TPI Response : "+response.getContent());
            }
            // The code-to-message translation matches the other entry points exactly, so a caller
            // gets the same message for the same failure whichever content type it sent.
            if(tpiex.getErrorCode().equals(6001))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("ssl_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("io_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(TPIConstants.TPI_URISYNTAX_ERROR_CODE))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("uri_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(8003)){
                // As elsewhere, 8003 is passed through unchanged as the new exception's code.
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("response_size_exceeded"),Integer.valueOf(8003));
            }
            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
        }
        catch(Exception e)
        {
			// Reached only for non-TPI exceptions thrown inside the try; the TPIExceptions
			// rethrown just above leave the method directly.
			if(isDebugLogsEnabled)
			{
				TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithFormDataContent: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithFormDataContent Exception ends ***");
			}
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook form-data Exception : "+e.getMessage());
            
            if(response != null)
            {
            	Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook form-data Response : "+response.getContent());
            }           
            // Generic failures all become invoke_failed with WEBHOOK_COMMON_ERROR_CODE.
            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
        }
    }

    /**
    * Trigger the webhook with the specified raw content
    * @param httpclient The Opmanager http client
    * @param url The Webhook Target URL
    * @param methodType The HTTP METHOD
    * @param timeOut The Connect and Read time out
    * @param headers The Webhooks headers
    * @param entity The raw request entity
    * @param queryParams The Query Param List
       @return Response
    * @throws TPIException
    */
    public static OpManagerResponse invokeWebhookwithRawContent(OpManagerHTTPClient httpclient, String url, String methodType , int timeOut , Header[] headers, HttpEntity entity , List<NameValuePair> queryParams)throws TPIException {
        
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		// Declared before the debug block here, but it plays the same role: it stays null unless
		// execute() returns.
		OpManagerResponse response = null ;
		if(isDebugLogsEnabled)
		{
        	 TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithRawContent Starts ***");
        	 // The entity body is not logged; only the URL, method, timeout, masked headers and
        	 // query parameters are.
        	 TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithRawContent: URL: "+url+", methodType: "+methodType+", timeOut: "+timeOut+", Header: "+Arrays.asList(maskSensitiveHeaders(headers))+", queryParams: "+queryParams);
		}
        
        try{
            
            // Same case-insensitive four-way dispatch as the other body-carrying variants; an
            // unmatched name sends nothing and leaves response null.
            if(methodType.equalsIgnoreCase("POST"))
            {
                // The caller's HttpEntity is attached through setEntity after headers and timeout.
                // The form-parameter setters are not used on this path.
                response = new HttpMethodBuilder(httpclient,url).createPost().setHeaders(headers).setTimeout(timeOut).setEntity(entity).setQueryParams(queryParams).execute();
            }
            else if(methodType.equalsIgnoreCase("PUT"))
            {
                response = new HttpMethodBuilder(httpclient,url).createPut().setHeaders(headers).setTimeout(timeOut).setEntity(entity).setQueryParams(queryParams).execute();
            }
            else if(methodType.equalsIgnoreCase("PATCH"))
            {
                response = new HttpMethodBuilder(httpclient,url).createPatch().setHeaders(headers).setTimeout(timeOut).setEntity(entity).setQueryParams(queryParams).execute();
            }
            else if(methodType.equalsIgnoreCase("DELETE"))
            {
                response = new HttpMethodBuilder(httpclient,url).createDelete().setHeaders(headers).setTimeout(timeOut).setEntity(entity).setQueryParams(queryParams).execute();
            }
			
			if(isDebugLogsEnabled)
			{
            	// The response content passes through maskEmailsInResponse before logging, so any
            	// address in the body appears as *****.
            	TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithRawContent: Response: "+ maskEmailsInResponse(response.getContent()));
           		TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithRawContent ends ***");
			}
			
            return response;
        }
        catch(TPIException tpiex)
        {
            if(isDebugLogsEnabled)
			{
				// The error code is included in the debug line, so the original code stays visible
				// in the debug log even though the rethrown exception usually replaces it.
				TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithRawContent: TPIException: "+tpiex.getMessage()+", Error Code: "+tpiex.getErrorCode());
				TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithRawContent TPIException ends ***");
			}
            
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook Raw TPI Exception : "+tpiex.getMessage());
            
            if(response != null)
            {
            	// The error path masks emails in the response too, matching the success-path debug
            	// line.
            	Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook Raw TPI Response : "+ maskEmailsInResponse(response.getContent()));
            }
            
            // The same code-to-message translation as the other entry points.
            if(tpiex.getErrorCode().equals(6001))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("ssl_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("io_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(TPIConstants.TPI_URISYNTAX_ERROR_CODE))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("uri_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(8003)){
                // 8003 keeps its own code; every other mapped case uses the common code.
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("response_size_exceeded"),Integer.valueOf(8003));
            }
            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
        }
        catch(Exception e)
        {
			if(isDebugLogsEnabled)
			{
				TPIConstants.getDebugLogger().log("WebhookInvoker invokeWebhookwithRawContent: Exception: "+e.getMessage());
				TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeWebhookwithRawContent Exception ends ***");
			}
            
			// Only the exception message is recorded; the stack trace is not logged.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook raw Exception : "+e.getMessage());
            
            if(response != null)
            {
            	Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook raw Response : "+ maskEmailsInResponse(response.getContent()));
            }
            
            // Non-TPI failures end as invoke_failed.
            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
        }
    }
    
    /**
    * Trigger the webhook with the HEAD method
    * @param httpclient The Opmanager http client
    * @param url The Webhook Target URL
    * @param timeOut The Connect and Read time out
    * @param headers The Webhooks headers
    * @param queryParams The Query Param List
       @return Response
    * @throws TPIException
    */
     public static OpManagerResponse invokeHeadWebhook(OpManagerHTTPClient httpclient, String url, int timeOut , Header[] headers, List<NameValuePair> queryParams)throws TPIException {
        // HEAD needs no method-name argument and no body, so there is no dispatch; the request
        // kind is fixed by createHead.
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        OpManagerResponse response = null ;
        
        if(isDebugLogsEnabled)
        {
            TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeHeadWebhook Starts ***");
            // Same request logging as the other paths, with headers masked.
            TPIConstants.getDebugLogger().log("WebhookInvoker invokeHeadWebhook: URL: "+url+", timeOut: "+timeOut+", Header: "+Arrays.asList(maskSensitiveHeaders(headers))+", queryParams: "+queryParams);
        }
        try{
            
            // Unlike the body-carrying variants, only headers, timeout and query parameters are
            // set before execute().
            response = new HttpMethodBuilder(httpclient, url).createHead().setHeaders(headers).setTimeout(timeOut).setQueryParams(queryParams).execute();
            if(isDebugLogsEnabled)
            {
                // The response content is logged without email masking on the HEAD path.
                TPIConstants.getDebugLogger().log("WebhookInvoker invokeHeadWebhook: Response: "+response.getContent());
                TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeHeadWebhook ends ***");
            }
            
            return response;
        }
        catch(TPIException tpiex)
        {
            if(isDebugLogsEnabled)
            {
                TPIConstants.getDebugLogger().log("WebhookInvoker invokeHeadWebhook: TPIException: "+tpiex.getMessage()+", Error Code: "+tpiex.getErrorCode());
                TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeHeadWebhook TPIException ends ***");
            }
            
            // Recorded at SEVERE regardless of the debug flag.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook Head Method TPI Exception : "+tpiex.getMessage());
            
            // Non-null only when the failure came after execute() returned.
            if(response != null)
            {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook Head Method TPI Response : "+response.getContent());
            }
            
            // The same translation table as the other entry points: 6001, the connection code, the
            // URI-syntax code and 8003 each get their own message, and anything else gets
            // invoke_failed.
            if(tpiex.getErrorCode().equals(6001))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("ssl_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("io_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(TPIConstants.TPI_URISYNTAX_ERROR_CODE))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("uri_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(8003)){
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("response_size_exceeded"),Integer.valueOf(8003));
            }
            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
        }
        catch(Exception e)
        {
            if(isDebugLogsEnabled)
            {
                TPIConstants.getDebugLogger().log("WebhookInvoker invokeHeadWebhook: Exception: "+e.getMessage());
                TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeHeadWebhook Exception ends ***");
            }
            
            // Generic exceptions are logged with their message only before being replaced.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook head method Exception : "+e.getMessage());
            
            if(response != null)
            {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook head method Response : "+response.getContent());
            }
            
            // The cause is not carried into the new TPIException.
            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
        }
    }
    
    /**
    * Trigger the webhook with the GET method
    * @param httpclient The Opmanager http client
    * @param url The Webhook Target URL
    * @param timeOut The Connect and Read time out
    * @param headers The Webhooks headers
    * @param queryParams The Query Param List
       @return Response
    * @throws TPIException
    */
    public static OpManagerResponse invokeGetWebhook(OpManagerHTTPClient httpclient, String url, int timeOut , Header[] headers, List<NameValuePair> queryParams)throws TPIException {
        // GET takes the same arguments as HEAD and builds the request the same way, through
        // createGet.
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        OpManagerResponse response = null ;
        
        if(isDebugLogsEnabled)
        {
            TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeGetWebhook Starts ***");
            // Headers are masked in this log line; the URL and query parameters are logged as
            // given.
            TPIConstants.getDebugLogger().log("WebhookInvoker invokeGetWebhook: URL: "+url+", timeOut: "+timeOut+", Header: "+Arrays.asList(maskSensitiveHeaders(headers))+", queryParams: "+queryParams);
        }
        try{
            
            // No body is attached; only headers, timeout and query parameters are set before
            // execute().
            response = new HttpMethodBuilder(httpclient, url).createGet().setHeaders(headers).setTimeout(timeOut).setQueryParams(queryParams).execute();
            if(isDebugLogsEnabled)
            {
                // The response is email-masked before logging on the GET path, as on the raw path.
                TPIConstants.getDebugLogger().log("WebhookInvoker invokeGetWebhook: Response: "+maskEmailsInResponse(response.getContent()));
                TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeGetWebhook ends ***");
            }
            
            return response;
        }
        catch(TPIException tpiex)
        {
            if(isDebugLogsEnabled)
            {
                TPIConstants.getDebugLogger().log("WebhookInvoker invokeGetWebhook: TPIException: "+tpiex.getMessage()+", Error Code: "+tpiex.getErrorCode());
                TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeGetWebhook TPIException ends ***");
            }
            
            // Recorded at SEVERE to the info logger regardless of the debug flag.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook Get Method TPI Exception : "+tpiex.getMessage());
            
            if(response != null)
            {
                // Masked here as well, so the error path matches the success-path debug output.
                Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook Get Method TPI Response : "+maskEmailsInResponse(response.getContent()));
            }
            
            // The same error-code translation as the other four entry points.
            if(tpiex.getErrorCode().equals(6001))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("ssl_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(TPIConstants.TPI_CONN_ERROR_CODE))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("io_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(TPIConstants.TPI_URISYNTAX_ERROR_CODE))
            {
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("uri_Exception"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
            }
            else if(tpiex.getErrorCode().equals(8003)){
                // Only 8003 survives as the outgoing code.
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("response_size_exceeded"),Integer.valueOf(8003));
            }
            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
        }
        catch(Exception e)
        {
            if(isDebugLogsEnabled)
            {
                TPIConstants.getDebugLogger().log("WebhookInvoker invokeGetWebhook: Exception: "+e.getMessage());
                TPIConstants.getDebugLogger().log("*** WebhookInvoker invokeGetWebhook Exception ends ***");
            }
            
            // Generic failures are logged by message before being turned into invoke_failed.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook get method Exception : "+e.getMessage());
            
            if(response != null)
            {
                Logger.getLogger(TPIConstants.getCommonConfHandler().getInfoLogger()).severe("Webhook get method Response : "+maskEmailsInResponse(response.getContent()));
            }
            
            // The last fallback: any non-TPI exception becomes invoke_failed with the common code.
            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"),Integer.valueOf(TPIConstants.WEBHOOK_COMMON_ERROR_CODE));
        }
    }
    
	/**
	* Replacing values of sensitive headers, headers containing "auth" / "api" / "key" in name, with *****
	*/
	private static Header[] maskSensitiveHeaders(Header[] header)
	{
		// The masked headers go into a new list, so the caller's array, which is also handed to
		// the builder, keeps the real values that are actually sent.
		ArrayList<Header> nonSensitiveHeaderList = new ArrayList<Header>();
		
		// The loop keeps input order and produces exactly one output header per input header.
		for(int i=0; i<header.length; i++)
		{
			// Lower-casing makes the match case-insensitive, so "Authorization", "X-API-KEY" and
			// "x-api-key" are all caught.
			String headerName = header[i].getName().toLowerCase();
			
			// This is a substring test on the header name. "X-Api-Key: abc123" is logged as
			// "X-Api-Key: *****", while "Content-Type: application/json" contains none of the
			// three words and is copied unchanged.
			if(headerName.contains("api") || headerName.contains("auth") || headerName.contains("key"))
			{
				// A new BasicHeader keeps the original name with its casing and replaces only the
				// value.
				Header authHeader = new BasicHeader(header[i].getName(), "*****");
				nonSensitiveHeaderList.add(authHeader);
				continue;
			}
			
			nonSensitiveHeaderList.add(header[i]);
		}
		
		// The result has the same length and order as the input, so the log lines up header for
		// header with what was sent.
		return nonSensitiveHeaderList.toArray(new Header[nonSensitiveHeaderList.size()]);
	}
    
    /**
    * Replacing mail ids with *****
    */
    public static String maskEmailsInResponse(String input) {
        // Returns null for null input and the input unchanged if masking throws, so callers can
        // always log whatever comes back.
        try {
            // regex to match typical emails
            final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}");
            // The pattern is compiled on every call, before this null check runs.
            if (input == null) {
                return null;
            }
            Matcher matcher = EMAIL_PATTERN.matcher(input);
            return matcher.replaceAll("*****");
        } catch (Exception ex) {
            // This log call is not guarded by the debug flag, unlike the other debug lines; the
            // exception itself is not logged, and the unmasked input is returned.
            TPIConstants.getDebugLogger().log(" WebhookInvoker maskEmailsInResponse :: -> Exception occurred while masking email");
            return input;
        }
    }
}
