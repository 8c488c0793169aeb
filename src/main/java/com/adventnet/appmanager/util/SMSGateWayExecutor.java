/*
 * Sends one SMS through a user-configured HTTP gateway and records the outcome in the caller's
 * Hashtable. sendGateWaySMS reads the URL, method, payload type, headers, parameters, timeout and
 * authentication from the settings map. It adds Basic or OAuth credentials, routes through a proxy
 * when ProxyUtil requires one for the host, and sends the request with URLDatacollectorUtil. The
 * response code and body are then matched against configured success and failure strings, and
 * outside test runs gateway up or down notifications and mails are raised. getOAuthProperties
 * loads the OAuth provider and rejects method and payload combinations it cannot serve.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.fault.actions.util.ActionsUtil;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONObject;

public class SMSGateWayExecutor {
	private static SMSGateWayExecutor gateWayExecuter=null;
	
	/**
	 * Lazily creates the single instance under the class lock; sendGateWaySMS is static and does
	 * not need it.
	 */
	public synchronized static SMSGateWayExecutor getInstance()
	{
		if ( gateWayExecuter == null )
		{
			gateWayExecuter = new SMSGateWayExecutor();
		}
		return gateWayExecuter;
	}
	
	/**
	 * Fills result with "success" ("true" or "failed"), "message", "responseCode" and
	 * "htmlresponse"; an early OAuth failure sets only "resultValue" and "message".
	 */
	public static Hashtable sendGateWaySMS(HashMap smsSettingmap,Hashtable result)
	{
		
		// Test mode is signalled by the key's presence alone, whatever its value.
		boolean isTesting = smsSettingmap.containsKey("isTesting");
		HashMap urlMap = new HashMap();
		URLDatacollectorUtil urlDataCollector = new URLDatacollectorUtil((AMLog.getLogLevel()==4?true:false));
		String host = (String)smsSettingmap.get("url");
    	String urlPath="";
    	HashMap requestHeaders = (HashMap)smsSettingmap.get("requestHeader");
    	HashMap requestParameters = (HashMap)smsSettingmap.get("params");
    	String sslEnabledString = (String)smsSettingmap.get("sslEnabled");
    	
		if(!host.contains("?") && !requestParameters.isEmpty()){
			host = host.concat("?");
		}
		
    	if(!host.endsWith("?") && host.contains("?")){
			host = host.concat("&");
		}
		// An explicit scheme overrides the configured sslEnabled value; without one, the setting
		// is used as given.
		if(host.toLowerCase().startsWith("http://")){
			host=host.substring(7);
			sslEnabledString="false";
			AMLog.logActionInfo("SMSGATEWAY ACTION : http host name taken as "+host+", sslEnabledString set to "+sslEnabledString);
		}
		else if(host.toLowerCase().startsWith("https://")){
			host=host.substring(8);
			sslEnabledString="true";
			AMLog.logActionInfo("SMSGATEWAY ACTION : https host name taken as "+host+", sslEnabledString set to "+sslEnabledString);
		}
		String params = null;
		if(requestParameters.containsKey("data")){
			params = (String)requestParameters.get("data");
		}
		
    	String method = (String)smsSettingmap.get("method");
    	String payLoadType = (String)smsSettingmap.get("payLoadType");
		if(smsSettingmap.containsKey("urlPath")){
			urlPath = (String)smsSettingmap.get("urlPath");
		}
		// The timeout entry must hold an Integer, or the cast throws.
		int timeout = (int)smsSettingmap.get("timeout");
		String authType = (String)smsSettingmap.get("authType");
		String oauthID = (String)smsSettingmap.get("oauthID");
    	String userName = null;
    	String passWord = null;
    	Properties oAuthProperties = null;
    	
    	
    	// Basic credentials are sent both as an Authorization header and as userName/passWord to
    	// getData below.
    	if("basic".equals(authType)){
    		 userName = (String)smsSettingmap.get("userName");
        	 passWord = (String)smsSettingmap.get("passWord");
        	
    		String userPassword = userName + ":" + passWord; 
    		String encodedValue = Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
    		requestHeaders.put("Authorization", "Basic " +encodedValue);
    		
    	}
    	else if("oAuth".equals(authType))
    	{
    		Properties p = new Properties();
			p.setProperty("Method", method);
			p.setProperty("oAuthProvider", oauthID);
			p.setProperty("payLoadType", payLoadType);
			// An error flag makes the method return at once, so no request is sent.
			oAuthProperties = getOAuthProperties(p);
    		if("false".equals(oAuthProperties.get("success")))
			{
    			result.put("resultValue", FormatUtil.getString("Failure"));
    			result.put("message", oAuthProperties.get("message"));
				return result;
			}
    		
    	}

    	// Null strings become empty. An empty successRes makes every 2xx response a success unless
    	// failureRes is non-empty and matches.
    	String successRes = (String)((smsSettingmap.get("successRes")==null)?"":smsSettingmap.get("successRes"));
    	String failureRes = (String)((smsSettingmap.get("failureRes")==null)?"":smsSettingmap.get("failureRes"));
    	
    	// The "NA" key is dropped so that it is never sent as a header.
    	if(requestHeaders.containsKey("NA")){
    		requestHeaders.remove("NA");
    	}
    	if("oAuth".equals(authType))
    	{
    		// RequestMethod 1 puts the token in a Bearer header; method 2 is handled with form
    		// parameters further down.
    		int requestMethod = (int)oAuthProperties.get("RequestMethod");
			if(requestMethod==1)
			{	
				//request method is Header
				requestHeaders.put("Authorization", "Bearer "+oAuthProperties.getProperty("AccessToken"));
			}	
    		
    	}
     	urlDataCollector.setConnectionTimeout(timeout);
    	if(!requestHeaders.isEmpty()){
    		urlDataCollector.setHeaders(requestHeaders);
    	}
    	urlDataCollector.printHeaderAndParams(false);
    	// The proxy check uses only the part before the first "/", e.g. "example.com" from
    	// "example.com/send?", tried both as given and as its canonical name.
    	String tempHost = host.split("/")[0];
    	boolean isProxyRequired = false;
    	String fqdnHostName = tempHost;
    	try
    	{
    		fqdnHostName = InetAddress.getByName(tempHost).getCanonicalHostName();
    	}
    	catch(Exception e)
    	{
    		AMLog.debug("Error while getting fully qualified domain name:  "+tempHost+" | Exception="+e.getMessage());
    	}
    	if(ProxyUtil.isProxyRequired(tempHost) || ProxyUtil.isProxyRequired(fqdnHostName))
    	{
    		isProxyRequired=true;
    	}
    	// Only GET passes urlPath to getData; the other methods pass null or omit it.
    	if("GET".equalsIgnoreCase(method))
    	{
    		urlDataCollector.setFormSubmissionData("G");
    		if(isProxyRequired)
    		{
    			urlMap = urlDataCollector.getData(host, -1, Boolean.parseBoolean(sslEnabledString),userName,passWord,urlPath,true,ProxyUtil.getProxyProps(true));
    		}
    		else
    		{
    			urlMap = urlDataCollector.getData(host, -1, Boolean.parseBoolean(sslEnabledString),userName,passWord,urlPath);
    		}
    	}
    	else
    	{
    		// Form payloads are the only place an OAuth RequestMethod 2 token is added;
    		// getOAuthProperties has already refused such providers for GET and for non-form POST.
    		if("F".equals(payLoadType)){
    			if("oAuth".equals(authType))
    			{
    				int requestMethod = (int)oAuthProperties.get("RequestMethod");
	    			if(requestMethod==2)
	    			{	
	    				requestParameters.put("access_token", oAuthProperties.getProperty("AccessToken"));
	    			}	
    	    		
    			}
    			urlDataCollector.setFormSubmissionData("P",requestParameters);
    		}
    		else if("J".equals(payLoadType)){
    			// If params cannot be parsed, an empty JSON object is sent instead.
    			JSONObject jsonObject = new JSONObject();
    			try{
    				jsonObject = new JSONObject(params);
    			}catch(Exception e){
    				AMLog.logActionInfo("SMSGATEWAY ACTION : Exception while parsing json::"+params);
    				e.printStackTrace();
    			}
    			urlDataCollector.setFormSubmissionData("P",jsonObject);
    		}
    		else if("X".equals(payLoadType)){
        		urlDataCollector.setFormSubmissionData("P",params);
    		}
    		else{
    			// Any payload type other than F, J or X is sent as a raw text body.
    			urlDataCollector.setTextPayload("P", params);
    		}
    		if(isProxyRequired)
    		{
    			urlMap = urlDataCollector.getData(host, -1, Boolean.parseBoolean(sslEnabledString),userName,passWord,null,true,ProxyUtil.getProxyProps(true));
    		}
    		else
    		{
    			urlMap = urlDataCollector.getData(host, -1, Boolean.parseBoolean(sslEnabledString),userName,passWord);
    		}
    	}
    	if(DBUtil.getGlobalConfigValueasBoolean("am.log.smsgateway.response"))
    	{
    		AMLog.writeToSMSGateway("SMSGATEWAY ACTION : Response Map :"+urlMap);
    	}
    	// getData must return "responsecode" as a numeric string, or parseInt throws.
    	int responsecode = Integer.parseInt((String)urlMap.get("responsecode"));
    	String htmlRes = (String)urlMap.get("htmlresponse");
    	result.put("responseCode", responsecode);
    	result.put("htmlresponse", htmlRes);
    	
    	String providerName = smsSettingmap.get("provider")!= null ? smsSettingmap.get("provider").toString() : null;
    	if(responsecode >= 200 && responsecode <= 299)
    	{
    		// The success string is checked before the failure string, so a body containing both
    		// counts as success.
    		if(htmlRes != null && !("").equals(successRes) && htmlRes.contains(successRes))
    		{
    			result.put("success", "true");
    			if(!isTesting) {
    				ActionsUtil.pushClearSMSGatewayNotification(providerName);
    				ActionsUtil.sendMailForSMSGatewayUp(providerName);
    			}
    		}
    		else if(htmlRes != null && !("").equals(failureRes) && htmlRes.contains(failureRes))
    		{
    			result.put("success", "failed");
    			result.put("message", "Failure Response found");
    		}
    		else if(("").equals(successRes))
    		{
    			result.put("success", "true");
    			if(!isTesting) {
    				ActionsUtil.pushClearSMSGatewayNotification(providerName);
    				ActionsUtil.sendMailForSMSGatewayUp(providerName);
    			}
    		}
    		else
    		{
    			result.put("success", "failed");
    			result.put("message", "Success response not found");
    		}
    	}
    	else
    	{
    		result.put("success", "failed");
    		// A 400 response still fails but raises no down notification or mail.
    		if(!isTesting && responsecode != 400) {
    			ActionsUtil.pushCriticalSMSGatewayNotification(providerName);
    			ActionsUtil.sendMailForSMSGatewayDown(providerName);
    		}
    		if(urlMap.containsKey("error"))
        	{
    	    	String errorMessage = (String)urlMap.get("error");
    	    	// These six error keys are formatted with the host as an argument; any other key
    	    	// is looked up without arguments.
    	    	if("eum.dc.errorcode.5301".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5306".equalsIgnoreCase(errorMessage) ||
    			   "eum.dc.errorcode.5314".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5402".equalsIgnoreCase(errorMessage) ||
    			   "eum.dc.errorcode.5404".equalsIgnoreCase(errorMessage) || "eum.dc.errorcode.5405".equalsIgnoreCase(errorMessage))
    	    	{
    	    		 errorMessage = FormatUtil.getString(errorMessage,new String[] {tempHost});
    	    	}
    			else
    			{
    				 errorMessage = FormatUtil.getString(errorMessage);
    			}
    	    	result.put("message",errorMessage);	
    	    	AMLog.logActionInfo("SMSGATEWAY ACTION : failed:"+errorMessage);
        	}
    	}
    	
    	return result;
	}
	
	/**
	 * The oAuthProvider property must be a numeric provider id, and the returned properties must
	 * carry an Integer RequestMethod.
	 */
	private static Properties getOAuthProperties(Properties restAPIActionDetails)
	{
		
		OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
		Properties oAuthProperties = oauthUtil.getOAuthProps(Long.parseLong(restAPIActionDetails.getProperty("oAuthProvider")));
		int requestMethod = (int)oAuthProperties.get("RequestMethod");
		String formSubmissionMethod = restAPIActionDetails.getProperty("Method");
		String payLoadType = restAPIActionDetails.getProperty("payLoadType");
		// Only RequestMethod 2 is validated: a GET is refused outright, and a POST is refused
		// unless the payload type is form ("F", any case). Other methods pass unchecked.
		if(requestMethod==2)
		{
			if("GET".equalsIgnoreCase(formSubmissionMethod))
			{
				AMLog.debug("gateway :User is making a GET request to a URL in which the access tokebn has be sent as POST payload.");
				oAuthProperties.put("success","false");
				oAuthProperties.put("message", FormatUtil.getString("am.restapi.oauthprovider.method.error"));
				return oAuthProperties;
				
			}
			else if("POST".equalsIgnoreCase(formSubmissionMethod) && !"F".equalsIgnoreCase(payLoadType))
			{
				//the user selected payload type which is not FORM with a OAuth provider which is configured to send authentication params as POST Form data.
				AMLog.debug("Gateway :: getOAuthProperties() - error : User selected payload type which is not FORM with a OAuth provider which is configured to send authentication params as POST Form data.");
				oAuthProperties.put("success","false");
				oAuthProperties.put("message", FormatUtil.getString("am.restapi.oauthprovider.payload.error",new String[] {restAPIActionDetails.getProperty("payLoadType")}));
				return oAuthProperties;
			}
			
		}
		
		
		return oAuthProperties;
	}
}
