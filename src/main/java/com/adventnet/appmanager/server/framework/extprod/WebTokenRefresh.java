/*
 * Refreshes one stored web token. It loads the token's request settings by ID and builds the
 * request: headers with an Accept type, an optional client certificate, and a body for POST. It
 * then calls the endpoint and pulls the token out of a response header or the JSON, XML or text
 * body. The updated record is stored and synced, and a fresh WebTokenRefresh for the same ID is
 * queued on the shared "WebTokenRefresh" scheduler for REFRESHINTERVAL minutes later. A non-2xx
 * reply, or a failure before the response is handled, queues a retry in 20 minutes.
 */
package com.adventnet.appmanager.server.framework.extprod;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.WebTokenUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Thread class for refreshing token with specified ID.
 */
public class WebTokenRefresh extends Thread implements Runnable {
	
	long tokenID = -1l;

	/*
	 * Constructor to intialize the thread with the token to be refreshed.
	 */
	public WebTokenRefresh(long tokenID) {
		this.tokenID = tokenID;
	}
	
	/*
	 * Start thread execution.
	 */
	public void run() {
		WebTokenUtil wtUtil = new WebTokenUtil();
		try {
			JSONObject webTokenDetails = wtUtil.getWebTokenList("SPECIFIC", tokenID).getJSONObject(0);
			if(webTokenDetails != null) {
				// The collector runs in debug mode only when the application log level is 4.
				URLDatacollectorUtil UtilObj = new URLDatacollectorUtil((AMLog.getLogLevel() == 4));
				
				//Set HEADERS
				if(webTokenDetails.has("TOKENREQUESTHEADERS")) {
					Map<String, String> headers = new HashMap<String, String>();
					try {
						// The stored headers are decoded, then read as a JSON array of name/value
						// objects; a repeated name keeps its last value.
						String tokenRequestHeaders = FormatUtil.decodeSplCharacters(webTokenDetails.getString("TOKENREQUESTHEADERS"));
						JSONArray headersList = new JSONArray(tokenRequestHeaders);
						for(int i=0; i < headersList.length(); i++){
							JSONObject headerObj = headersList.getJSONObject(i);
							headers.put(headerObj.getString("name"), headerObj.getString("value"));
						}
						
						// Accept follows TOKENRESPONSEFORMAT, matched case-sensitively here;
						// "ResponseHeader", "Text" or any other value gets text/html. With no
						// stored headers, no Accept header is sent.
						if("JSON".equals(webTokenDetails.getString("TOKENRESPONSEFORMAT"))) {
							headers.put("Accept", "application/json");
						}else if("XML".equals(webTokenDetails.getString("TOKENRESPONSEFORMAT"))) {
							headers.put("Accept", "application/xml");
						} else {
							headers.put("Accept", "text/html");
						}
						// Headers are applied only after the whole array parses, so one bad entry
						// drops every header.
						UtilObj.setHeaders(headers);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}

				//Set Certificate details
				if(webTokenDetails.has("TOKENREQUESTCLIENTCERTNAME") && StringUtils.isNotBlank(webTokenDetails.getString("TOKENREQUESTCLIENTCERTNAME"))){
					try {
						String certFileName = webTokenDetails.getString("TOKENREQUESTCLIENTCERTNAME");
						// Drops everything from the last ".p12" on, so "client.p12" becomes
						// "client"; a name without ".p12" makes substring throw, and no
						// certificate is set.
						certFileName = certFileName.substring(0, certFileName.lastIndexOf(".p12"));
						UtilObj.setClientCertDetails(certFileName, webTokenDetails.getString("TOKENREQUESTCLIENTCERTPASSWORD"), Constants.WT_CERTFOLDER);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}

				//Set payload details
				if("POST".equalsIgnoreCase(webTokenDetails.getString("TOKENREQUESTMETHOD"))){
					try {
						// XML goes as the raw string; JSON is decoded and parsed into an object;
						// FORM is split into parameter pairs; any other type is sent as plain
						// text.
						if("XML".equalsIgnoreCase(webTokenDetails.getString("TOKENREQUESTPAYLOADTYPE"))) {
							UtilObj.setFormSubmissionData("P", webTokenDetails.getString("TOKENREQUESTPAYLOAD"));
						} else if("JSON".equalsIgnoreCase(webTokenDetails.getString("TOKENREQUESTPAYLOADTYPE"))) { 
							JSONObject jsonPayload = new JSONObject(FormatUtil.decodeSplCharacters(webTokenDetails.getString("TOKENREQUESTPAYLOAD")));
							UtilObj.setFormSubmissionData("P", jsonPayload);
						} else if("FORM".equalsIgnoreCase(webTokenDetails.getString("TOKENREQUESTPAYLOADTYPE"))) { 
							UtilObj.setFormSubmissionData("P", OAuthProviderUtil.getParamsPairs(webTokenDetails.getString("TOKENREQUESTPAYLOAD")));
						} else {
							UtilObj.setTextPayload("P", webTokenDetails.getString("TOKENREQUESTPAYLOAD"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						// If the payload cannot be built, the POST still goes out with an empty
						// text body.
						UtilObj.setTextPayload("P", "");
					}
				}

				// Response headers must be captured for the "ResponseHeader" format to find the
				// token below.
				UtilObj.enableResponseHeader(true);

				//URL preparation for dcing
				String tokenURI = webTokenDetails.getString("ENDPOINTURL");
				// For a URL with host h, port 8443, path /token and query a=1, this gives domain
				// h, port 8443 and path "/token?a=1", with SSL on for https.
				URI uri = new URI(tokenURI);
				String domain = uri.getHost();
				String path = uri.getPath();
				String queryParam = uri.getQuery();
				if(!StringUtils.isEmpty(queryParam)){
					path = path + "?" + queryParam;
				}
				String scheme = uri.getScheme();
				boolean isSSLEnabled = false;
				if("https".equalsIgnoreCase(scheme)) {
					isSSLEnabled = true;
				}

				//Actual dc, to fetch Web Token
				Map<String, Object> responseObj = null;
				if(ProxyUtil.isProxyRequired(domain)){
					Properties proxyProps = ProxyUtil.getProxyProps();
					// The port from the URL is passed in both branches; -1 when the URL has none.
					responseObj = UtilObj.getData(domain, uri.getPort(), isSSLEnabled, webTokenDetails.getString("TOKENREQUESTUSERNAME"), webTokenDetails.getString("TOKENREQUESTPASSWORD"), path, true, proxyProps, true);	
				} else {
					responseObj = UtilObj.getData(domain, uri.getPort(), isSSLEnabled, webTokenDetails.getString("TOKENREQUESTUSERNAME"), webTokenDetails.getString("TOKENREQUESTPASSWORD"), path);
				}

				//Response handling.
				int responseCode = Integer.parseInt((String) responseObj.getOrDefault("responsecode", "0"));
				if(responseCode >= 200 && responseCode < 300) {
					try {
						// Response formats are matched ignoring case from here on; for
						// "ResponseHeader", TOKENRESPONSEPATH names the header, and a missing
						// header stores an empty token.
						if("ResponseHeader".equalsIgnoreCase(webTokenDetails.getString("TOKENRESPONSEFORMAT"))) {
							Properties headers = (Properties) responseObj.get("headerList");
							webTokenDetails.put("WEBTOKEN", headers.getProperty(webTokenDetails.getString("TOKENRESPONSEPATH"), ""));
						} else {
							String htmlResponse = (String) responseObj.get("htmlresponse");
							if("JSON".equalsIgnoreCase(webTokenDetails.getString("TOKENRESPONSEFORMAT"))) {
								try {
									// The path is passed as "WEBTOKEN::<path>" so the value comes
									// back under the key WEBTOKEN; if parsing fails, WEBTOKEN is
									// left as it was.
									HashMap<String, String> tokenValue = WebTokenUtil.parseJSON(htmlResponse, "WEBTOKEN::"+webTokenDetails.getString("TOKENRESPONSEPATH"));
									webTokenDetails.put("WEBTOKEN", tokenValue.get("WEBTOKEN"));
								}catch(Exception e) {
									e.printStackTrace();
								}
							}
							if("XML".equalsIgnoreCase(webTokenDetails.getString("TOKENRESPONSEFORMAT"))) {
								webTokenDetails.put("WEBTOKEN", WebTokenUtil.parseXMLResponse(htmlResponse, String.valueOf(webTokenDetails.getString("TOKENRESPONSEPATH"))));
							}
							if("Text".equalsIgnoreCase(webTokenDetails.getString("TOKENRESPONSEFORMAT"))) {
								webTokenDetails.put("WEBTOKEN", htmlResponse);
							}
						}

						//Storing the token into the database
						HashMap<String, String> webTokenFormValues = (HashMap) new Gson().fromJson(webTokenDetails.toString(), new TypeToken<HashMap<String, String>>() {}.getType());
						webTokenFormValues.put("action", "UpdateWebToken");
						webTokenFormValues.put("TOKENID", String.valueOf(tokenID));
						webTokenFormValues.put("TOKENREQUESTCLIENTCERTNAME", webTokenDetails.optString("TOKENREQUESTCLIENTCERTNAME", ""));
						// The startup task compares this timestamp with REFRESHINTERVAL to decide
						// whether a token is due.
						webTokenFormValues.put("LASTUPDATEDTIME", String.valueOf(System.currentTimeMillis()));

						// Sync runs only when the store succeeds, but the next refresh is
						// scheduled either way.
						if(wtUtil.insertWebTokenData(webTokenFormValues)) {
							WebTokenUtil.syncWebToken(webTokenFormValues, webTokenFormValues.get("action"), 1, "ALL".toLowerCase());
						}

						//Schedule refresh of the token
						long refreshTimeInMillis = webTokenDetails.getInt("REFRESHINTERVAL") * 60 *1000;
						long timeToNextRefresh = System.currentTimeMillis() + refreshTimeInMillis;
						scheduleNextRefresh(timeToNextRefresh);
					}catch(Exception e) {
						e.printStackTrace();
						AMLog.debug("WebTokenRefresh | Exception while scheduling next refresh of token with ID="+tokenID+". Exception: "+e.getMessage());
					}
				} else {
					AMLog.debug("WebTokenRefresh | Refresh token is not 200 for token with ID="+tokenID+" Resheduling it after 20 mins");
					// 20 * 60 * 1000 = 1200000 ms, so the retry runs 20 minutes from now.
					scheduleNextRefresh(System.currentTimeMillis() + (20 * 60 * 1000)); //Failed to run the task. Rescheduling it after 20 mins.
				}
			} else {
				AMLog.debug("WebTokenRefresh | Exception while refreshing token with ID="+tokenID+" NULL token details");
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("WebTokenRefresh | Exception while refreshing token with ID="+tokenID+" Resheduling it. Error="+e.getMessage());
			// Covers failures before the response is handled, such as loading the record, parsing
			// the URL or sending the request.
			scheduleNextRefresh(System.currentTimeMillis() + (20 * 60 * 1000)); //Failed to run the task. Rescheduling it after 20 mins.
		}
	}

	/*
	 * To reschedule the thread in scheduler with a pre-requisite refresh time.
	 */
	private void scheduleNextRefresh(long scheduledTime) {
		// Shares the "WebTokenRefresh" scheduler with the startup task, creating and starting it
		// on first use. A new instance with the same token ID is queued, not this one.
		try {
			Scheduler webTokenRefresh;
			if(Scheduler.getScheduler("WebTokenRefresh") == null){
				webTokenRefresh = Scheduler.createScheduler("WebTokenRefresh", 1);
				webTokenRefresh.start();
			} else {
				webTokenRefresh = Scheduler.getScheduler("WebTokenRefresh");
			}
			AMLog.debug("scheduleNextRefresh | Next try to refresh Web Token with ID: "+tokenID+" scheduled at : "+new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS Z").format(new Date(scheduledTime)));
			webTokenRefresh.scheduleTask(new WebTokenRefresh(tokenID), scheduledTime);
		} catch(Exception e) {
			AMLog.debug("scheduleNextRefresh | Exception while scheduling refresh of the Web Token. Error="+e.getMessage());
			e.printStackTrace();
		}
	}
}
