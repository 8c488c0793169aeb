/*
 * Forwards an incoming servlet request to this host's own web server by sending a new HTTP request
 * built from the "uri" request attribute, and returns the response body. The remote user's API key
 * is added as either a query parameter or a header. A static initializer resolves the host name
 * once, and getInstance hands out one shared handler. The request-data overloads all funnel into
 * the three-argument version, and getJsonObject parses that version's result into JSON.
 */
package com.calvodex.appmanager;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class APIRequestHandler {

	private static APIRequestHandler apiReqHandlerInstance = null;

	/**
	 * Maps a user name to their API key; filled by getapiKey and shared by every instance because
	 * it is static.
	 */
	public static Hashtable<String,String> apiKeys = new Hashtable<String,String>();

	private static String apiHost = null;

	public String apiKey = null;

	static {
		try {
			String localhostName = InetAddress.getLocalHost().getCanonicalHostName();
			// A canonical name ending in a dot has that one trailing dot removed before it is used
			// as the target host.
			if (localhostName.endsWith(".")) {
				localhostName = localhostName.substring(0,localhostName.length() - 1);
			}
			apiHost = localhostName;
		} catch (Exception e) {
      		e.printStackTrace();
      		// If the local name cannot be resolved, requests go to "localhost" instead.
      		apiHost = "localhost";
    	}
	}

	protected APIRequestHandler() {}

	public static String getAPIHost() {
		return apiHost;
	}

	public static String getAPIPort() {
		return System.getProperty("webserver.port");
	}

	/**
	 * Creates the handler on the first call and returns that same object on later calls.
	 */
	public static APIRequestHandler getInstance() {
		if(apiReqHandlerInstance == null) {
			apiReqHandlerInstance = new APIRequestHandler();
		}
		return apiReqHandlerInstance;
	}

	/**
	 * Checks the cache first. A fetched key is cached only when it is non-null and not the text
	 * "null" in any case, but it is returned either way.
	 */
	public String getapiKey(String userName) {
        if (apiKeys.containsKey(userName)) {
			return apiKeys.get(userName);
		}
		String key = UserUtil.getAPIKeyForUser(userName);
		if(key != null && !key.equalsIgnoreCase("null")) {
			apiKeys.put(userName,key);
		}
		return key;
	}

	public String getRequestData(HttpServletRequest request) throws org.json.JSONException {
		return getRequestData(request, request.getRemoteUser());
	}

    public String getRequestData (HttpServletRequest request, String username) throws JSONException {
        return getRequestData(request, username, false);
	}

	public String getRequestData(HttpServletRequest request, String username, boolean isPostMethod) throws org.json.JSONException {
		String toReturn = null;
		String host = apiHost;
		String hostPortURL = "";
    	// The port follows whether the incoming request is secure. This runs before the try, so a
    	// missing or non-numeric port property throws out of the method.
    	int port = request.isSecure() ? Integer.parseInt(System.getProperty("ssl.port")) : Integer.parseInt(System.getProperty("webserver.port"));
	if ("true".equalsIgnoreCase(System.getProperty("DEMOUSER"))) {
		try {
		        int demoport = Integer.parseInt(System.getProperty("DEMOPORT"));
		        // In demo mode the port is replaced by DEMOPORT, or by DEMOSSLPORT for secure
		        // requests. If either parse fails, the port chosen above is kept.
		        if(request.isSecure()) {
				demoport = Integer.parseInt(System.getProperty("DEMOSSLPORT"));
		        }
			port = demoport;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
		try {
			String urlPath = (String) request.getAttribute("uri");
			Map<String, String> queryParams = new HashMap<>();
			Map<String,String> headers = new HashMap<>();

			if(urlPath == null || urlPath.trim().length() == 0) {
				AMLog.debug("APIRequestHandler :: No URI found in the request, returning null");
				return null;
			}
			if(urlPath.contains("?")) {
				String[] uriParts = urlPath.split("\\?");
				urlPath = uriParts[0];

				if(uriParts.length > 1) {
					String queryString = uriParts[1];
					String[] params = queryString.split("&");
					for (String param : params) {
						// A parameter named apikey in any case gets the caller's own key whatever
						// value was sent. For other parameters, "a=b=c" or "a" without an equals
						// sign is logged and dropped.
						String[] keyValue = param.split("=");
						if (keyValue[0].equalsIgnoreCase("apikey")) {
							queryParams.put("apikey", getapiKey(request.getRemoteUser()));
							headers.put("Pragma", "no-cache");
							headers.put("Accept-Encoding", "gzip");

						} else if (keyValue.length == 2) {
							queryParams.put(keyValue[0], keyValue[1]);
						} else {
							AMLog.debug("APIRequestHandler :: Invalid query parameter format: " + param);
						}
					}
				}
			} else {
				// With no query string, the key travels as a header rather than a parameter.
				headers.put("apikey", getapiKey(request.getRemoteUser()));
				headers.put("Pragma", "no-cache");
				headers.put("Accept-Encoding", "gzip");
			}

			HTTPRequest req = new HTTPRequest(host, port, request.isSecure());
			req.setUrlpath(urlPath);
			req.setFormSubmissionData(isPostMethod ? "P" : "G",queryParams);
			req.setHeaders(headers);
			req.setConnectionTimeout(Constants.getApiTimeOut()); //Returns API Timeout
			HTTPResponse response = new URLDatacollectorUtil().getResponse(req);
			toReturn = response.getResponse();
			// A blank body is treated the same as no response and yields null.
			if(toReturn == null || toReturn.trim().length() == 0) {
				AMLog.debug("APIRequestHandler :: No response received for the API request: "+host+":"+port+urlPath);
				return null;
			}
			
			AMLog.debug("APIRequestHandler :: Response for API Request: "+toReturn);
		}catch(Exception e) {
			AMLog.debug("Error in getting the response for the API request:"+hostPortURL);
			e.printStackTrace();
		}
		return toReturn;
	}

	 public JSONObject getJsonObject(HttpServletRequest request) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Only URIs containing "json" in any case are forwarded; others get an object holding
            // only an Error message.
            if(!request.getRequestURI().toLowerCase().contains("json")) {
                jsonObj.put("Error", FormatUtil.getString("am.json.response.notvalid.txt"));
                return jsonObj;
            }
            String response = getRequestData(request);
            // An unparsable response ends in the catch, which leaves jsonObj as the empty object
            // created above.
            jsonObj = new JSONObject(response);
        } catch (Exception e) {
            AMLog.debug("APIRequestHandler :: Exception in getting Json Object :" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMLog.info("APIRequestHandler :: Response for API Request:" + jsonObj);
        }
        return jsonObj;
    }
}
