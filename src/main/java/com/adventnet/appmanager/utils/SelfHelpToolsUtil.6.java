package com.adventnet.appmanager.utils;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OAuthProviderUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SAMLAuthenticatorUtil;
import com.adventnet.appmanager.util.WebTokenUtil;
import com.calvodex.eum.url.httpclient.Cookie;
import com.calvodex.eum.util.URLDatacollectorUtil;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelfHelpToolsUtil {

	public static JSONObject collectMonitorResult(Map<String, Object> argData, ArrayList<String> apiKey) {

		JSONObject returnData = new JSONObject();
		JSONArray toReturn = new JSONArray();
		Map<String, String> debugArgs = new LinkedHashMap<String, String>();
		Map<String, String> engAPINames = new LinkedHashMap<String, String>();
		Map<String, String> apiNames = new LinkedHashMap<String, String>();
		String errorMsg = "";
		Properties proxyProps = new Properties();
		ArrayList<String> apiList = new ArrayList<String>();

		HashMap<String, Object> parsedUrl = new HashMap<String, Object>();

		List<Callable<LinkedHashMap<String, String>>> tasks = new ArrayList<Callable<LinkedHashMap<String, String>>>();
		List<Future<LinkedHashMap<String, String>>> result = new ArrayList<Future<LinkedHashMap<String, String>>>();
		List<LinkedHashMap<String, String>> tableData = new ArrayList<LinkedHashMap<String, String>>();
		if (argData.containsKey("url")) {
			try {
				int timeout = 30;
				String url = (String) argData.get("url");
				parsedUrl = parseURL(url);
				apiNames.put("0", url);
				engAPINames.put("0", url);
				debugArgs.put("urlAddress", url);
				debugArgs.put("proxyEnabled", "No");
				boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
				if ((boolean) argData.get("useProxy") && isProxyRequired) {
					argData.put("useProxy", true);
					proxyProps = ProxyUtil.getProxyProps();
					debugArgs.put("proxyEnabled", "Yes");
				} else {
					argData.put("useProxy", false);
					debugArgs.put("proxyEnabled", "No");
				}

				try {
					int timeoutcheck = Integer.parseInt((String) argData.get("Timeout"));
					if ((timeoutcheck > 0) && (timeoutcheck <= 120)) {
						timeout = timeoutcheck;
					} else {
						AMLog.info("URL Debug Tool : Invalid values found for Timeout from users : Setting default timeout 30 sec");
					}
				} catch (Exception e) {
					AMLog.info("URL Debug Tool : Invalid values found for Timeout from users : Setting default timeout 30 sec");
				}

				debugArgs.put("timeOut", timeout + " " + FormatUtil.getString("am.webclient.hostdiscovery.second"));
				debugArgs.put("HttpClient", argData.get("httpclient") != null && "v4".equalsIgnoreCase(String.valueOf(argData.get("httpclient"))) ? "v4" : "v5");

				if (argData.get("credential") != null && argData.get("credid") != null && ((String) argData.get("credential")).equals("1") && !(argData.get("credid")).equals("-1")) {
					Map<String, String> args = getArguments(getMonitorType((String) argData.get("monitorname")));
					Properties cred = getCredentialDetails(Long.parseLong((String) argData.get("credid")));
					argData.put("username", cred.getProperty(args.get("Username")));
					argData.put("password", cred.getProperty(args.get("Password")));
				}

				argData.put("ssl", true);
				if (parsedUrl.get("protocol").equals("http")) {
					argData.put("ssl", false);
				}

				argData.put("host", parsedUrl.get("host"));
				argData.put("port", parsedUrl.get("port"));
				argData.put("path", parsedUrl.get("path"));
				String path = (String) parsedUrl.get("path");
				if (((String) parsedUrl.get("query")) != null) {
					path = path + "?" + (String) parsedUrl.get("query");
				}
				URLDatacollectorUtil URLDCUtil = new URLDatacollectorUtil();
				if (argData.get("httpclient") == null || !"v4".equalsIgnoreCase(String.valueOf(argData.get("httpclient")))) {
					URLDCUtil.useHTTPClient5();
				}
				URLDCUtil.setFormSubmissionData("G");
				URLDCUtil.setResponseType("X");
				URLDCUtil.setURLResponseLevel(false);
				URLDCUtil.setConnectionTimeout(timeout);
				URLDCUtil.enableResponseHeader(true);

				URLDCUtil.setUserAgent(Constants.getHttpClientUserAgent(String.valueOf(argData.get("httpclient"))));

				LinkedHashMap<String, String> data = parseResponse(argData, URLDCUtil, proxyProps, path, apiNames.get("0"));
				tableData.add(data);
			} catch (Exception e) {
				AMLog.debug("URL Debug Tool: error in getting debug result : " + e.getMessage());
				e.printStackTrace();
			}
		} else if (argData.containsKey("host")) {
			try {
				int timeout = 30;
				apiList = getApiList((String) argData.get("Monitortype"), apiKey, engAPINames, apiNames);
				String url = URLDatacollectorUtil.getCompleteUrl((String) argData.get("host"), (Integer) argData.get("port"), (boolean) argData.get("ssl"));
				boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
				debugArgs.put("urlAddress", url);
				debugArgs.put("proxyEnabled", "No");
				if ((boolean) argData.get("useProxy") && isProxyRequired) {
					argData.put("useProxy", true);
					debugArgs.put("proxyEnabled", "Yes");
					proxyProps = ProxyUtil.getProxyProps();
				} else {
					argData.put("useProxy", false);
					debugArgs.put("proxyEnabled", "No");
				}

				try {
					int timeoutcheck = Integer.parseInt((String) argData.get("Timeout"));
					if ((timeoutcheck > 0) && (timeoutcheck <= 120)) {
						timeout = timeoutcheck;
					}
				} catch (Exception e) {
					AMLog.info("URL Debug Tool : Invalid values found for Timeout from users : Setting default timeout 30 sec");
				}

				debugArgs.put("timeOut", String.valueOf(timeout) + " " + FormatUtil.getString("am.webclient.hostdiscovery.second"));
				debugArgs.put("HttpClient", argData.get("httpclient") != null && "v4".equalsIgnoreCase(String.valueOf(argData.get("httpclient"))) ? "v4" : "v5");

				if (argData.get("credential") != null && argData.get("credid") != null && ((String) argData.get("credential")).equals("1") && !(argData.get("credid")).equals("-1")) {
					Map<String, String> args = getArguments((String) argData.get("Monitortype"));
					Properties cred = getCredentialDetails(Long.parseLong((String) argData.get("credid")));
					argData.put("username", cred.getProperty(args.get("Username")));
					argData.put("password", cred.getProperty(args.get("Password")));
				}
				if (apiList.size() > 0) {
					ExecutorService service = Executors.newFixedThreadPool(apiList.size());
					for (int i = 0; i < apiList.size(); ++i) {
						URLDatacollectorUtil URLDCUtil = new URLDatacollectorUtil();
						if (argData.get("httpclient") == null || !"v4".equalsIgnoreCase(String.valueOf(argData.get("httpclient")))) {
							URLDCUtil.useHTTPClient5();
						}
						URLDCUtil.setFormSubmissionData("G");
						URLDCUtil.setResponseType("X");
						URLDCUtil.setURLResponseLevel(false);
						URLDCUtil.setConnectionTimeout(timeout);
						URLDCUtil.enableResponseHeader(true);
						tasks.add(parseFinalResult(argData, proxyProps, URLDCUtil, apiList.get(i), i, apiNames.get(String.valueOf(i))));
					} // for loop end
					result = service.invokeAll(tasks);
					for (int i = 0; i < result.size(); ++i) {
						tableData.add(result.get(i).get());
					}
				} else {
					apiNames.put("0", url);
					URLDatacollectorUtil URLDCUtil = new URLDatacollectorUtil();
					if (argData.get("httpclient") == null || !"v4".equalsIgnoreCase(String.valueOf(argData.get("httpclient")))) {
						URLDCUtil.useHTTPClient5();
					}
					URLDCUtil.setFormSubmissionData("G");
					URLDCUtil.setResponseType("X");
					URLDCUtil.setURLResponseLevel(false);
					LinkedHashMap<String, String> data = parseResponse(argData, URLDCUtil, proxyProps, (String) parsedUrl.get("path"), apiNames.get("0"));
					tableData.add(data);
				}

			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("URL Debug Tool: error in getting host result : " + e.getMessage());
			}
		}
		toReturn.putAll(tableData);
		returnData.put("tableData", toReturn);
		returnData.put("resultArgs", debugArgs);
		returnData.put("engApiNames", engAPINames);
		returnData.put("errorMsg", errorMsg);
		return returnData;
	}



	public static JSONObject collectUrlResult(Map<String, String> args, Map<String, String> headers) {

		JSONArray toReturn = new JSONArray();
		JSONObject returnData = new JSONObject();
		Map<String, String> debugArgs = new LinkedHashMap<String, String>();
		Map<String, String> engAPINames = new LinkedHashMap<String, String>();
		Map<String, String> apiNames = new LinkedHashMap<String, String>();
		String errorMsg = "";

		Map<String, Object> parsedUrl = new HashMap<String, Object>();
		Properties proxyProps = new Properties();
		Map<String, Object> argData = new HashMap<String, Object>();
		List<Cookie> urlCookies = new ArrayList<Cookie>();

		String host = null;
		String path = null;
		String username = null;
		String password = null;
		int port = -1;
		long auth_id = -1;
		Boolean isssl = true ;
		Boolean isproxy = false;
		int timeout = 30;
		String reqparam = null;
		String certFileName = null;
		Boolean certFileUploaded = false;

		URLDatacollectorUtil URLDCUtil = new URLDatacollectorUtil();
		List<LinkedHashMap<String, String>> tableData = new ArrayList<LinkedHashMap<String, String>>();
		try {
			if (args.get("httpclient") == null || !"v4".equalsIgnoreCase(args.get("httpclient"))) {
				URLDCUtil.useHTTPClient5();
			}

			if (!hasUserAgentHeader(headers)) {
				URLDCUtil.setUserAgent(Constants.getHttpClientUserAgent(args.get("httpclient")));
			}

			apiNames.put("0", args.get("url"));
			engAPINames.put("0", args.get("url"));
			parsedUrl = parseURL(args.get("url"));
			host = (String) parsedUrl.get("host");
			port = (Integer) parsedUrl.get("port");
			path = (String) parsedUrl.get("path");
			if (((String) parsedUrl.get("query")) != null) {
				path = path + "?" + (String) parsedUrl.get("query");
			}
			reqparam = args.get("req_param");

			if (parsedUrl.get("protocol").equals("http")) isssl = false;
			if (args.get("timeout") != null && !(args.get("timeout")).isEmpty() && ((Integer.parseInt(args.get("timeout"))) > 0) && ((Integer.parseInt(args.get("timeout"))) <= 120)) timeout = Integer.parseInt(args.get("timeout"));

			debugArgs.put("urlAddress", args.get("url"));
			debugArgs.put("proxyEnabled", "Yes");

			boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			if ((args.get("isproxy")) != null && "on".equalsIgnoreCase(args.get("isproxy"))) {
				isproxy = true;
			}

			if (isproxy && isProxyRequired) {
				argData.put("useProxy", true);
				debugArgs.put("proxyEnabled", "Yes");
				proxyProps = ProxyUtil.getProxyProps();
			} else {
				debugArgs.put("proxyEnabled", "No");
				argData.put("useProxy", false);
			}

			debugArgs.put("timeOut", String.valueOf(timeout) + " " + FormatUtil.getString("am.webclient.hostdiscovery.second"));
			debugArgs.put("HttpClient", (args.get("httpclient")) != null && "v4".equalsIgnoreCase(args.get("httpclient")) ? "v4" : "v5");

			//Handling Credential
			if (!((args.get("cred_type")).equals("0"))) {
				if (((args.get("cred_type")).equals("1")) && ((args.get("cred_name")) != null)) {
					try {
						auth_id = Long.parseLong(args.get("cred_name"));
					} catch (Exception e) {
						AMLog.info("URL Debug Tool : Invalid credential id");
					}

					if (auth_id > 0) {
						Properties props = getCredentialDetails(auth_id);
						Map<String, String> credDetails = getArguments(args.get("monitortype"));
						if (!props.isEmpty()) {
							username = props.getProperty(credDetails.get("Username"));
							password = props.getProperty(credDetails.get("Password"));
						}
					}
				}
				else if ((args.get("cred_type")).equals("2")) {
					try {
						auth_id = Long.parseLong(args.get("oauth_id"));
					} catch (Exception e) {
						AMLog.info("URL Debug Tool : Invalid oauth id ");
					}
					OAuthProviderUtil oauthUtil = new OAuthProviderUtil();
					Properties oauthProps = new Properties();
					oauthProps = oauthUtil.getOAuthProps(auth_id);

					if (((oauthProps.get("isOAuth")) != null) && ("true".equalsIgnoreCase(String.valueOf(oauthProps.get("isOAuth"))))) {
						if ((oauthProps.get("RequestMethod")) != null) {
							if("1".equals(String.valueOf(oauthProps.get("RequestMethod")))) {
								String accessTokenHeader = (String) oauthProps.get("RequestParams");
								String headername =  accessTokenHeader.split(" ")[0];
				                String headerval = accessTokenHeader.split(" ")[1] + " " + (String) oauthProps.get("AccessToken");
								headers.put(headername, headerval);
							}
							else if ("2".equals(String.valueOf(oauthProps.get("RequestMethod")))) {
								boolean exit = false;
								if ((args.get("method")).equals("GET")) {
									errorMsg = FormatUtil.getString("am.restapi.oauthprovider.method.error");
									exit = true;
								} else if ((args.get("method")).equals("POST") && !((args.get("payload")).equals("F"))) {
									errorMsg = FormatUtil.getString("am.restapi.oauthprovider.payload.error.dc");
									exit = true;
								}

								if (exit) {
									toReturn.putAll(tableData);
									returnData.put("tableData", toReturn);
									returnData.put("resultArgs", debugArgs);
									returnData.put("engApiNames", engAPINames);
									returnData.put("errorMsg", errorMsg);
									return returnData;
								}
								String accessTokenHeader = (String) oauthProps.get("RequestParams");
								String headername =  accessTokenHeader.split(" ")[0];
								reqparam = reqparam + headername+"="+ (String) oauthProps.get("AccessToken");
							}
						}
					}
				} else if ((args.get("cred_type").equals("3"))) {
					try {
						auth_id = Long.parseLong(args.get("webtoken_id"));
					} catch (Exception e) {
						AMLog.info("URL Debug Tool : Invalid webtoken id ");
					}

					WebTokenUtil wtUtil = new WebTokenUtil();
					try {
						JSONObject wtDetails = wtUtil.getWebTokenList("SPECIFIC", auth_id).getJSONObject(0);
						if ("URIPARAM".equalsIgnoreCase((String) wtDetails.get("AUTHREQUESTMETHOD"))) {
							JSONObject authReqParams = new JSONObject((String) wtDetails.get("AUTHREQUESTPARAM"));
							String separator = ((path != null) && path.contains("?")) ? "&" : "?";
							path = path + separator + authReqParams.getString("name") + "=" + (String) wtDetails.get("WEBTOKEN");
							URLDCUtil.setSensitiveParamNames(new String[] { authReqParams.getString("name") });
							URLDCUtil.setSensitiveHeaderNames(new String[] { "Referer" });
						} else if ("HEADER".equalsIgnoreCase((String) wtDetails.get("AUTHREQUESTMETHOD"))) {
							try {
								JSONObject authReqParams = new JSONObject((String) wtDetails.get("AUTHREQUESTPARAM"));
								headers.put(authReqParams.getString("name"), authReqParams.getString("value").replace("${WebToken}", (String) wtDetails.get("WEBTOKEN")));
								URLDCUtil.setSensitiveHeaderNames(new String[] { authReqParams.getString("name") });
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				else if ((args.get("cred_type").equals("4"))) {
					try {
						HashMap<String, Object> authResponse = SAMLAuthenticatorUtil.getSession(Long.parseLong(args.get("samlauth")));
						if ((!authResponse.isEmpty()) && ("success".equals(authResponse.get("subject")))) {
							Object obj = (Object) authResponse.get("cookies");
							java.util.List<Cookie> cookie = (java.util.List<Cookie>) obj;
							if ((!cookie.isEmpty()) && (cookie.size() > 0)) {
								ListIterator<Cookie> iterator = cookie.listIterator(cookie.size());
								Cookie cookieObj = null;
								URI uri = new URI(args.get("url"));
								String urlhost = uri.getHost();

								while (iterator.hasPrevious()) {
									cookieObj = iterator.previous();
									if (urlhost.equalsIgnoreCase(cookieObj.getDomain())) {
										urlCookies.add(cookieObj);
									}
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						AMLog.debug("Exception occured while performing SAML Authentiction : " + e.getMessage());
					}
				}
			}
			else if ((args.get("username"))!= null && !(args.get("username")).isEmpty()){
				username = (args.get("username"));
	            password = (args.get("password"));
			}


			if ((args.get("isproxy")) != null && "on".equalsIgnoreCase(args.get("isproxy"))) {
				isproxy = true;
			}

			argData.put("host", host);
			argData.put("port", port);
			argData.put("path", path);
			argData.put("ssl", isssl);
			argData.put("username", username);
			argData.put("password", password);


			URLDCUtil.setFormSubmissionData("G");
			URLDCUtil.setResponseType("X");
			URLDCUtil.setURLResponseLevel(false);
			URLDCUtil.setCookies(urlCookies);
			URLDCUtil.setConnectionTimeout(timeout);
			URLDCUtil.enableResponseHeader(true);
			if (Constants.isValidProtocolVersion(args.get("ssl_version"))) {
				URLDCUtil.setSslProtocols(args.get("ssl_version"));
			}
			if (headers.size() > 0) {
				URLDCUtil.setHeaders(headers);
			}

			if ((args.get("method")).equals("GET")) {
				URLDCUtil.setFormSubmissionData("G");
			} else if ((args.get("method")).equals("POST") || (args.get("method")).equals("PUT")) {
				boolean isPUT = (args.get("method")).equals("PUT");
				if ((args.get("payload")) != null && reqparam != null && !reqparam.isEmpty()) {
					if ((args.get("payload")).equals("F")) {
						if (isPUT) URLDCUtil.setTextPayload("U", reqparam);
						else URLDCUtil.setTextPayload("P", reqparam);
					} else if ((args.get("payload")).equals("T")) {
						if (isPUT) URLDCUtil.setTextPayload("U", reqparam);
						else URLDCUtil.setTextPayload("P", reqparam);
					} else if ((args.get("payload")).equals("X")) {
						if (isPUT) URLDCUtil.setFormSubmissionData("U", reqparam);
						else URLDCUtil.setFormSubmissionData("P", reqparam);
					} else if ((args.get("payload")).equals("J")) {
						if (isJson(reqparam)) {
							JSONObject jsonObj = new JSONObject(reqparam);
							if (isPUT) URLDCUtil.setFormSubmissionData("U", (JSONObject) jsonObj);
							else URLDCUtil.setFormSubmissionData("P", (JSONObject) jsonObj);
						} else {
							if (isPUT) URLDCUtil.setFormSubmissionData("U");
							else URLDCUtil.setFormSubmissionData("P");
						}
					}
				} else {
					if (isPUT) URLDCUtil.setFormSubmissionData("U");
					else URLDCUtil.setFormSubmissionData("P");
				}

			} else if ((args.get("method")).equals("DELETE")) {
				URLDCUtil.setFormSubmissionData("D");
			}
			if (args.get("iscertificate") != null && "on".equals(args.get("iscertificate"))) {
				certFileName = args.get("certFileName");
				certFileUploaded = Boolean.valueOf(args.get("isUploaded"));
				if (certFileName != null) {
					URLDCUtil.setClientCertDetails(certFileName.substring(0, certFileName.lastIndexOf(".")), args.get("cert_pass"));
				}
			}
			LinkedHashMap<String, String> data = parseResponse(argData, URLDCUtil, proxyProps, path,  apiNames.get("0"));
			tableData.add(data);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("URL Debug Tool: error in collecting Url result :" + e.getMessage());
		} finally {
			if (certFileName != null && certFileUploaded) {
				deleteCertFile(certFileName);
			}
		}
		toReturn.putAll(tableData);
		returnData.put("tableData", toReturn);
		returnData.put("resultArgs", debugArgs);
		returnData.put("engApiNames", engAPINames);
		returnData.put("errorMsg", errorMsg);
		return returnData;

	}


}
