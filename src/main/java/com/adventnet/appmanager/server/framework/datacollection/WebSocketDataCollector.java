package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.extprod.OAuthTokenRefreshJob;
import com.adventnet.appmanager.server.framework.extprod.WebTokenRefresh;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.WebTokenUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.websocket.datacollection.WebSocketEUMDataCollector;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The WebSocketDataCollector class implements the <code>CustomDCInf</code> interface
 * to collect data from a WebSocket resource. It uses the WebSocketEUMDataCollector
 * class to collect the data.
 */
public class WebSocketDataCollector implements CustomDCInf, DiscoveryInterface {

    // Constants for keys and values used in the data collection process
    private static final String AUTHENTICATION_FAILED = "failed";
    private static final String ERROR_KEY = "error";
    // Define a constant for the maximum timeout value
    private static final int MAX_TIMEOUT = 300;
    
    @Override
    public String callMain(Properties props) {
    	long ct = System.currentTimeMillis();
        // ct is stored as a Long object, not a String. Readers of this Properties entry must not
        // cast it to String.
        props.put("ct", ct);
        StringBuilder apiData = new StringBuilder();
        String resourceID = (String) props.get("resourceid");
        String credentialDetails = (String) props.get("CredentialDetails");

        // Validate if resourceID and credentialDetails are provided
        if (StringUtils.isEmpty(resourceID)) {
        	apiData.append("script_availability=0\n");
            apiData.append("script_message=Resource ID is not available\n");
            apiData.append("custom_dc_error_message=Resource ID is not available\n");
            apiData.append("custom_dc_error_code=error\n");
            return apiData.toString();
        }
        if (StringUtils.isEmpty(credentialDetails)) {
            apiData.append("script_availability=0\n");
            apiData.append("script_message=Credential Details is not available\n");
            apiData.append("custom_dc_error_message=Credential Details is not available\n");
            apiData.append("custom_dc_error_code=error\n");
            return apiData.toString();
        }

        // Validate OAuth or Web Token credentials if applicable
        if ("oauth".equalsIgnoreCase(credentialDetails)) {
            String oauthVal = (String) props.get("OAuthVal");
            if (StringUtils.isEmpty(oauthVal)) {
            	apiData.append("script_availability=0\n");
	            apiData.append("script_message=OAuth Provider ID is not available\n");
	            apiData.append("custom_dc_error_message=OAuth Provider ID is not available\n");
	            apiData.append("custom_dc_error_code=error\n");
	            return apiData.toString();
            }
        } else if ("WEBTOKEN".equalsIgnoreCase(credentialDetails)) {
            String webTokenVal = (String) props.get("WEBTOKENVAL");
            if (StringUtils.isEmpty(webTokenVal)) {
                apiData.append("script_availability=0\n");
	            apiData.append("script_message=Web Token ID is not available\n");
	            apiData.append("custom_dc_error_message=Web Token ID is not available\n");
	            apiData.append("custom_dc_error_code=error\n");
	            return apiData.toString();
            }
        }

        // Handle proxy and authentication configurations
        handleProxyConfiguration(props);

        // A handler that fails only marks authentication as failed in props; callMain does not
        // check that flag and still runs collection.
        if (isOAuthAuthentication(props)) {
            handleOAuthAuthentication(props);
        }

        if (isWebTokenAuthentication(props)) {
            handleWebTokenAuthentication(props);
        }
        	
        // An executorService to run the token refresh task
        ExecutorService executorService = null;

        // Initiate data collection through the WebSocketEUMDataCollector
        WebSocketEUMDataCollector webSocketEUMDataCollector = new WebSocketEUMDataCollector();
        HashMap dataCollectionMap = webSocketEUMDataCollector.startDatacollection(props);
        // A retry replaces dataCollectionMap and this XML, so a later error-message rewrite starts
        // from the response of the last collection.
        String xmlData = (String) dataCollectionMap.get("xmlResponse");
        try {
        	// Check if the response code exists in a case of authentication failure
	        String respCode = (String) dataCollectionMap.remove("responseCode");
	        if (!StringUtils.isEmpty(respCode)) {
	        	int responseCode = Integer.parseInt(respCode);
	        	
	        	// Only 400, 404 and 403 trigger a token refresh and one retry, for a web token and
	        	// for OAuth alike. Other codes are passed through unchanged.
	        	if (responseCode == 400 || responseCode == 404 || responseCode == 403) {
		        	
		        	if ("WEBTOKEN".equalsIgnoreCase(credentialDetails)) {
		        		// Initialize the executor service to run the new thread for web token refresh
		    	        executorService = Executors.newSingleThreadExecutor();
		        		
		        		// If the stored ID is not numeric, this parse throws into the catch below.
		        		// The executor already exists at that point, so the finally block still
		        		// shuts it down.
		        		long tokenID = Long.parseLong((String) props.get("WEBTOKENVAL"));
		                // Refresh the Web Token
		        		WebTokenRefresh webTokenRefreshJob = new WebTokenRefresh(tokenID);
		        		// Creating thread name with required parameter
		        	    String threadName = "WebTokenRefresh#" + tokenID + "#" + new Date();
		        	    // Refresh the authentication values
		        	    refreshAuthTokenValues(executorService, webTokenRefreshJob, threadName, 90L);
			    	 	
		        	 	// Retry the data collection process 
		                dataCollectionMap = webSocketEUMDataCollector.startDatacollection(props);
		                xmlData = (String) dataCollectionMap.get("xmlResponse");
		        	} else if ("oauth".equalsIgnoreCase(credentialDetails)) {
	        		// Initialize the executor service to run the new thread for OAuth token refresh
	    	        executorService = Executors.newSingleThreadExecutor();
	        		
	        		// Get the OAuth provider details
	    	        JSONArray refreshArray = OAuthProviderUtil.getOAuthProviderDetails(Integer.parseInt((String) props.get("OAuthVal")));
	        	    // If the provider lookup returns an empty array, this throws and is caught
	        	    // below. No retry happens and the first collection result is returned.
	        	    JSONObject refreshObject = refreshArray.getJSONObject(0);
	        	    
	        	    OAuthTokenRefreshJob refreshObj = new OAuthTokenRefreshJob(refreshObject);
	        	    // Creating thread name with required parameter
	                String threadName = "OAuthTokenRefresh#" + props.get("resourceid") + "#" + new Date();
	                
	        	    // Refresh the authentication values
	        	    refreshAuthTokenValues(executorService, refreshObj, threadName, 90L);

	        	 	// Retry the data collection process 
	                dataCollectionMap = webSocketEUMDataCollector.startDatacollection(props);
	                xmlData = (String) dataCollectionMap.get("xmlResponse");
		        	}
	        	}
	        }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("[WebSocketDataCollector][callMain] Exception in data collection of the web socket monitor with the resourceID " + resourceID + ": " + e.getMessage());
        } finally {
        	// Shutdown the executor service
            if (executorService != null) {
                executorService.shutdown();

                try {
                    // Refresh work may already be finished or cancelled. Allow at most 10 more
                    // seconds, then interrupt whatever is still running so callMain does not hang.
                    if (!executorService.awaitTermination(10L, TimeUnit.SECONDS)) {
                        executorService.shutdownNow();
                    }
                } catch (Exception e) {
                    AMLog.debug("[WebSocketDataCollector][callMain] Exception in closing the executor service: " + e.getMessage());
                }
            }
        }
        
	    // failedString is removed so it is not copied into the result. When present, it fills the
	    // error message template in the XML response of the last collection.
	    String failedString = (String) dataCollectionMap.remove("failedString");
        if (!StringUtils.isEmpty(failedString)) {
            try {
                // updateErrorMsg catches its own errors and returns the input XML, so this catch
                // covers only unexpected failures.
                dataCollectionMap.put("xmlResponse", updateErrorMsg(xmlData, failedString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return AgentUtil.getInstance().getResultString(dataCollectionMap);
    }
    
	/**
	 * This method is responsible for refreshing the authentication token values.
	 * It takes an ExecutorService, a Runnable task, a thread name, and a timeout in seconds as parameters.
	 * The Runnable task contains the logic to refresh the token values.
	 * The ExecutorService is used to submit the task for execution.
	 * The thread name is used to identify the thread in the logs.
	 * The timeout is used to specify the maximum time to wait for the task to complete.
	 *
	 * @param executorService The ExecutorService to submit the task for execution.
	 * @param task The Runnable task containing the logic to refresh the token values.
	 * @param threadName The name of the thread to be used for the task.
	 * @param timeoutInSeconds The maximum time to wait for the task to complete, in seconds.
	 */
	private void refreshAuthTokenValues(ExecutorService executorService, Runnable task, String threadName, long timeoutInSeconds) {
		 
		// The worker thread is renamed so the refresh can be identified in logs. Task exceptions
		// are caught here, so future.get only fails on timeout, interruption or cancellation.
		Future<?> future = executorService.submit( () -> {
	         Thread.currentThread().setName(threadName);
	         try {
	             task.run();
	         } catch (Exception e1) {
	         	AMLog.debug("[WebSocketDataCollector][executeWithTimeout] Exception in task execution. Error = " + e1.getMessage());
	             e1.printStackTrace();
	         }
	     });
	     try {
	         // This blocks the caller for up to timeoutInSeconds (90 at both call sites). On
	         // timeout or failure, the task is cancelled with interruption. Callers still retry
	         // collection afterwards, whether or not the refresh finished.
	         future.get(timeoutInSeconds, TimeUnit.SECONDS);
	     } catch (Exception e) {
	     	AMLog.debug("[WebSocketDataCollector][executeWithTimeout] Exception while waiting for task completion. Error = " + e.getMessage());
	         future.cancel(true);
	         AMLog.debug("[WebSocketDataCollector][refreshAuthTokenValues] Task state after cancellation: " + future.isCancelled());
	         e.printStackTrace();
	     }
	 }

    @Override
    public Properties CheckAuthentication(Properties props) {
        try {
            // Validate the timeout value
            validateTimeout(props);
            
            // Update current timestamp in properties
            props.put("ct", System.currentTimeMillis());

            // Handle proxy configuration if needed
            handleProxyConfiguration(props);

            // Check if it's OAuth authentication
            if (isOAuthAuthentication(props)) {
                handleOAuthAuthentication(props);
            }
            
            if (isWebTokenAuthentication(props)) {
                handleWebTokenAuthentication(props);
            }

            // If authentication failed in previous steps, return early
            if (props.get("authentication") != null && AUTHENTICATION_FAILED.equals(props.get("authentication"))) {
                return props;
            }

            // Initiate data collection through the WebSocketEUMDataCollector
            WebSocketEUMDataCollector webSocketEUMDataCollector = new WebSocketEUMDataCollector();
            HashMap discoverProperties = webSocketEUMDataCollector.discover(props);

            // Extract necessary information from the discoverProperties
            long errorCode = discoverProperties.get("errorCode") != null ? Long.parseLong((String) discoverProperties.get("errorCode")) : 0L;
            int availability = discoverProperties.get("availability") != null ? Integer.parseInt((String) discoverProperties.get("availability")) : 0;
            String scriptMessageI18Key = (String) discoverProperties.get("script_message");
            String scriptMessageArgs = (String) discoverProperties.get("script_message_args");

            // Handle based on the errorCode and availability from discoverProperties
            if (availability == 0 && errorCode != 0L) {
            	long responseCode = discoverProperties.get("responseCode") != null ? Long.parseLong((String) discoverProperties.get("responseCode")) : 0L;
            	
                // Arguments are HTML-filtered before being placed into the localized message,
                // because the message is shown back to the user.
                String scriptMessage = FormatUtil.getString(scriptMessageI18Key, (scriptMessageArgs != null ? new String[]{AMSecurityUtil.filterHTMLcontent(scriptMessageArgs)} : new String[]{}));
                
                props.put(ERROR_KEY, scriptMessage);

                // For OAuth, a 4xx or higher response code gets the OAuth specific message
                if (responseCode >= 400L && "oauth".equalsIgnoreCase((String) props.get("CredentialDetails"))) {
                    props.put(ERROR_KEY, FormatUtil.getString("am.oauthprovider.restapi.4xx.message"));
                }
                props.put("authentication", AUTHENTICATION_FAILED);
            } else {
                // Otherwise the authentication is successful
                props.put("authentication", "passed");
            }
        } catch (NumberFormatException e) {
            // Handle the case where the timeout is not numeric
            logAndSetError(props, "Timeout value is not numeric or invalid.", e);
        } catch (Exception e) {
            // Handle any other exceptions
            logAndSetError(props, "Unexpected error during authentication.", e);
        }
        return props;
    }

    /**
     * Validate the timeout value
     * @param props The properties containing the timeout value
     * @throws IllegalArgumentException if the timeout value is missing, not an integer or above the allowed limit
     */
    private void validateTimeout(Properties props) throws NumberFormatException {
        String timeoutValue = (String) props.get("timeout");
        if (StringUtils.isBlank(timeoutValue)) {
            throw new IllegalArgumentException("Timeout value is missing.");
        }
        try {
            int timeout = Integer.parseInt(timeoutValue);
            if (timeout > MAX_TIMEOUT) {
                // The failure flag and message are set before throwing. Callers that catch the
                // exception still find them in props, unless something overwrites them later.
                props.put("authentication", AUTHENTICATION_FAILED);
                props.put(ERROR_KEY, FormatUtil.getString("am.vm.action.kvmhost.timeout"));
                throw new IllegalArgumentException("Timeout exceeds the allowed limit of " + MAX_TIMEOUT + ".");
            }
        } catch (NumberFormatException e) {
            // Both the missing-value case and the non-integer case surface as
            // IllegalArgumentException, never as NumberFormatException.
            throw new IllegalArgumentException("Timeout value is not a valid integer.", e);
        }
    }

    /**
     * Handle proxy configuration based on the API URL
     * @param props The properties containing the API URL
     */
    private void handleProxyConfiguration(Properties props) {
        String webSocketURL = (String) props.get("WebSocketURL");
        if (isProxyRequired(webSocketURL)) {
            Properties proxyProps = ProxyUtil.getProxyProps(true);
            // The proxy properties are added only when a proxy is needed. An earlier proxyprop
            // entry is left in place when isProxyRequired is stored as false.
            props.put("proxyprop", proxyProps);
            props.put("isProxyRequired", true);
        } else {
            props.put("isProxyRequired", false);
        }
    }

    /**
     * Check if OAuth authentication is required
     * @param props The properties containing the OAuth details
     * @return true if OAuth authentication is required, false otherwise
     */
    private boolean isOAuthAuthentication(Properties props) {
        // Both the credential type and a non-blank provider ID are needed. Otherwise OAuth
        // handling is silently skipped.
        return "oauth".equalsIgnoreCase((String) props.get("CredentialDetails")) &&
                StringUtils.isNotBlank((String) props.get("OAuthVal"));
    }

    /**
     * Handle OAuth authentication by fetching OAuth details and validating the request method
     * @param props The properties containing the OAuth details
     */
    private void handleOAuthAuthentication(Properties props) {
        try {
            long providerID = Long.parseLong((String) props.get("OAuthVal"));
            OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
            Properties oauthProps = oauthUtil.getOAuthProps(providerID);

            // Check if the RequestMethod is POST
            if (Integer.parseInt(String.valueOf(oauthProps.get("RequestMethod"))) == 2) {
                logAndSetError(props, "WebSocket monitor only supports GET method for authentication. POST method is not allowed.", null);
                return;
            }

            // Copy OAuth credentials into props
            props.putAll(oauthProps);

        } catch (NumberFormatException e) {
            logAndSetError(props, "Invalid OAuth provider ID.", e);
        } catch (Exception e) {
            logAndSetError(props, "Error while handling OAuth authentication.", e);
        }
    }

    /**
     * Check if Web Token authentication is required
     * @param props The properties containing the Web Token details
     * @return true if Web Token authentication is required, false otherwise
     */
    private boolean isWebTokenAuthentication(Properties props) {
        return "WEBTOKEN".equalsIgnoreCase((String) props.get("CredentialDetails")) &&
                StringUtils.isNotBlank((String) props.get("WEBTOKENVAL"));
    }

    /**
     * Handle Web Token authentication by fetching Web Token details
     * @param props The properties containing the Web Token details
     */
    private void handleWebTokenAuthentication(Properties props) {
        try {
            long tokenID = Long.parseLong((String) props.get("WEBTOKENVAL"));
            WebTokenUtil wtUtil = new WebTokenUtil();
            // Only the first entry of the returned list is used. An empty list is reported as an
            // invalid token ID, not as an exception.
            JSONArray wtList = wtUtil.getWebTokenList("SPECIFIC", tokenID);

            // If the web token is found, copy the details into props
            if (wtList.length() > 0) {
                JSONObject wtDetails = wtList.getJSONObject(0);
                // If a key is missing from the token JSON, get throws and the generic web token
                // error is recorded instead.
                props.put("AUTHREQUESTMETHOD", wtDetails.get("AUTHREQUESTMETHOD"));
                props.put("AUTHREQUESTPARAM", wtDetails.get("AUTHREQUESTPARAM"));
                props.put("WEBTOKEN", wtDetails.get("WEBTOKEN"));
            } else {
                logAndSetError(props, FormatUtil.getString("am.webclient.webToken.bulkAdd.error.InvalidTokenID"), null);
            }
        } catch (Exception e) {
            logAndSetError(props, FormatUtil.getString("am.webclient.webToken.addmonitorapi.error"), e);
        }
    }

    /**
     * Log error and set authentication failure in props
     * @param props The properties where the error is to be set
     * @param errorMessage The error message to log
     * @param e The exception (optional) that occurred
     */
    private void logAndSetError(Properties props, String errorMessage, Exception e) {
        if (e != null) {
            AMLog.debug("[WebSocketDataCollector][CheckAuthentication] " + errorMessage + " Error: " + e.getMessage(), e);
        } else {
            AMLog.debug("[WebSocketDataCollector][CheckAuthentication] " + errorMessage);
        }
        props.put("authentication", AUTHENTICATION_FAILED);
        // errorMessage is passed to FormatUtil.getString as a key. The plain sentences passed by
        // callers reach it the same way as already-localized text.
        props.put(ERROR_KEY, FormatUtil.getString(errorMessage));
    }

    /**
     * Perform the discovery of a WebSocket resource by invoking the authentication check.
     *
     * @param props Properties for discovery
     * @return Modified properties after discovery
     */
    @Override
    public Properties discover(Properties props) {
        // Discovery has no separate logic; it returns the props as updated by the authentication
        // check.
        return CheckAuthentication(props);
    }


    /**
     * Update the error message in the XML response.
     *
     * @param xmlData   The XML response data
     * @param failedStr The failed string to be added to the error message
     * @return Modified XML response
     */
    private String updateErrorMsg(String xmlData, String failedStr) {
        try {
            // Check for empty XML data and failed string
            if (StringUtils.isEmpty(xmlData) || StringUtils.isEmpty(failedStr)) {
                return xmlData;
            }

            // Parse the XML response
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xmlData));
            Document doc = docBuilder.parse(is);

            // Get the DC element from the XML document
            Node dcNode = doc.getElementsByTagName("DC").item(0);
            NamedNodeMap attrMap = dcNode.getAttributes();
            Node attr = attrMap.getNamedItem("custom_dc_error_message");

            if (attr != null) {
                String errMsg = attr.getNodeValue();
                // The attribute's current value is used as a message key, with failedStr as its
                // only argument. The filled text replaces the attribute.
                String failedStrMsg = FormatUtil.getString(errMsg, new String[]{failedStr});
                attr.setNodeValue(failedStrMsg);

                // Update script_message if it exists
                Node scriptMessage = attrMap.getNamedItem("script_message");
                if (scriptMessage != null) {
                    String scriptMsg = scriptMessage.getNodeValue();
                    // script_message is only filled when its value is null. An existing script
                    // message is kept as it is.
                    if (scriptMsg == null) {
                        scriptMessage.setNodeValue(failedStrMsg);
                    }
                }
            }

            // Transform the XML document back to string
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            // Serialization goes through the shared secure transformer helper, not a default
            // TransformerFactory.
            Transformer transformer = AMSecurityUtil.getSecureTransformer();
            transformer.transform(domSource, result);

            // Return the updated XML string
            return writer.toString();
        } catch (Exception e) {
            AMLog.debug("[WebSocketDataCollector][updateErrorMsg]Error while updating error msg ");
            e.printStackTrace();
            return xmlData;
        }
    }
    
    /**
    * Checks if a proxy is required for the given REST API URL based on the host name and FQDN.
    *
    * <p>This method determines whether a proxy should be used for a specified API URL
    * by comparing the host name of the URL with the proxy settings. It first
    * retrieves the host name and its fully qualified domain name (FQDN) using the
    * {@link InetAddress#getByName(String)} method.
    *</p>
    *
    * @param api the URL of the REST API to check for proxy requirements
    * @return {@code true} if a proxy is required for the URL; otherwise, {@code false}
    * 
    */
    public static boolean isProxyRequired(String api) {
        try {
            // getHost returns null for URLs without a parsable host. Such cases, and URI syntax
            // errors, end in the outer catch and return false.
            String urlHostName = new URI(api).getHost();
            String fqdnHostName = urlHostName;
            try {
                // This performs a DNS lookup and may block. If the lookup fails, the plain host
                // name is used as the FQDN.
                fqdnHostName = InetAddress.getByName(urlHostName).getCanonicalHostName();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            AMLog.info("WebSocketDataCollector : isProxyRequired : API Host =====>" + urlHostName
                    + " getCanonicalHostName ======>" + fqdnHostName + " For URL ===> " + api);
            // The proxy decision is delegated with both names, so exclusions can match either the
            // short or the canonical host name.
            return ProxyUtil.isProxyRequired(urlHostName, fqdnHostName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false; // Return false in case of an exception
    }
    
    	/**
    	 * Check if the scheme has been downgraded from wss to ws, which would
    	 *  indicate a possible downgrade attack.
    	 * This method compares the URL scheme of the initial request and the
    	 *  redirected request. If the initial scheme is wss and the redirected
    	 *  scheme is ws, it indicates a possible downgrade attack.
    	 * 
    	 * @param oldURL The URL of the initial request, e.g. "wss://example.com". 
    	 * @param newURL The URL of the redirected request, e.g.
    	 *  "ws://redirected-domain.example".
    	 * @return True if the scheme has been downgraded, false otherwise.
    	 */
    	public static boolean isSchemeDowngraded(String oldURL, String newURL) {
            boolean result = false;
            
            try {
                URI oldURI = new URI(oldURL);
                URI newURI = new URI(newURL);
    
                // Check if scheme has been downgraded from wss to ws
                if (oldURI.getScheme() != null && newURI.getScheme() != null &&
                    oldURI.getScheme().equalsIgnoreCase("wss") &&
                    newURI.getScheme().equalsIgnoreCase("ws")) {
                    result = true;
                }
            } catch (Exception e) {
                AMLog.debug("[WebSocketDataCollector][isSchemeDowngraded] Exception while checking scheme downgrade: " + e.getMessage());
            }
            
            return result;
        }
    
    	/**
    	 * Removes SSL/TLS handshake time attribute mappings for the given resourceID
    	 *  when it's no longer relevant.
    	 *
    	 * @param resourceID The ID of the resource to remove attribute mappings for.
    	 */
    	public static void removeSSLAttributeMappings(long resourceID) {
            // Prepare the delete query
            String rcaMapperDeleteQuery = "DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=" + resourceID + " AND CHILD_RESOURCEATTRIBUTEMAPPERID=68805";
            
            try {
                // Call the method to update the SSL attribute configuration
                SSLCertificateDataCollector.updateSSLAttributeConfiguration(rcaMapperDeleteQuery, true);
            } catch (Exception e) {
                // Log any exceptions that occur during attribute mapping removal
                AMLog.debug("[WebSocketDataCollector][removeSSLAttributeMappings] Exception while removing SSL Handshake time attribute mappings: " + e.getMessage());
                // Failures are only logged. Callers get no signal that the mappings remain.
                e.printStackTrace();
            }
        }
    
}
