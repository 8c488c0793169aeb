/*
 * Checks each configured URL against the Web Risk uris:search endpoint and reports, per URL,
 * whether it is listed as malware, social engineering or unwanted software. callMain first refuses
 * free-edition users, then runs CheckAuthentication, which tries the primary key and then the
 * fallback and leaves the last key tried in brmValue; the per-URL tasks read that field when they
 * run, so the check must come first. The tasks run in parallel on a pool sized to the URL count,
 * and their results are gathered in submission order into an XML table plus counts and a health
 * state, which AgentUtil renders as agent output. Any failure ends in key=value error text with
 * availability 1.
 */
package com.adventnet.appmanager.server.framework.brandreputation;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.BRMConstants;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *	Data Collector class for BrandReputation Monitor
 */
public class BrandReputationDataCollector implements CustomDCInf {

	/**
	 * Set by checkWebRiskAPIConnectivity and read by every task from getURLThreatStatusCallable
	 * when it runs, so it holds whichever key the latest check tried.
	 */
	private String brmValue;	//Webrisk API key

	/**
	 *	This method is called by the agent to collect metrics and message 
	 */
	@Override
	public String callMain(Properties args) {
		try {
			long startTime = System.currentTimeMillis();

			FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
			String usertype = fd.getUserType();
			// User type "F" gets an error reply without any request being sent.
			if ("F".equalsIgnoreCase(usertype)) {
				StringBuilder tableData = new StringBuilder();
				tableData.append("script_availability=1" + "\n");
				tableData.append("script_message=").append(FormatUtil.getString("am.webclient.brandReputation.productLicense")).append("\n");
				tableData.append("custom_dc_error_message=").append(FormatUtil.getString("am.webclient.brandReputation.productLicense")).append("\n");
				tableData.append("custom_dc_error_code=error\n");
				return tableData.toString();
			}

			// Besides checking reachability, this call fixes brmValue for the tasks built below.
			Properties webRiskAPIResponse = CheckAuthentication(args);
			if (!"passed".equals(webRiskAPIResponse.getProperty("authentication"))) {
				StringBuilder tableData = new StringBuilder();
				tableData.append("script_availability=1" + "\n");
				tableData.append("script_message=").append(webRiskAPIResponse.getProperty("error")).append("\n");
				tableData.append("custom_dc_error_message=").append(webRiskAPIResponse.getProperty("error")).append("\n");
				tableData.append("custom_dc_error_code=error\n");
				return tableData.toString();
			}

			boolean script_health_clear = true;
			int malwareCount = 0, phishingCount = 0, unwantedSoftwareCount = 0;
			StringBuilder scriptErrorMessage = new StringBuilder();
			List<Callable<Properties>> taskList = new ArrayList<>();
			Properties proxyProps = new Properties();
			List<String> threatTypes = new ArrayList<>();
			
			// Every threat type in BRMConstants is requested for every URL; the names become
			// repeated threatTypes query parameters.
			for (BRMConstants.WEB_RISK_THREAT_TYPES threatName : BRMConstants.WEB_RISK_THREAT_TYPES.values()) {
				threatTypes.add(threatName.getThreatNameString());
			}
			
			// BRMUrls must be a JSON array of objects holding href and displayname; malformed JSON
			// or a missing key throws into the outer catch.
			JSONArray brmURLs = new JSONArray(args.getProperty("BRMUrls"));
			AMLog.info("BrandReputationDataCollector | [" + args.getProperty("resourceid") + "] | URLS to add " + brmURLs);
			int brmURLsLength = brmURLs.length();
			// One thread per listed URL. An empty array makes newFixedThreadPool throw
			// IllegalArgumentException, which the outer catch reports as the generic error.
			ExecutorService brmRequestExecutor = Executors.newFixedThreadPool(brmURLsLength);
			boolean isProxyRequired = ProxyUtil.isProxyRequired("webrisk.googleapis.com");
			// Proxy settings are looked up once and shared by all tasks; null when no proxy is
			// needed.
			proxyProps = isProxyRequired ? ProxyUtil.getProxyProps(true) : null;
			
			for (int i = 0; i < brmURLsLength; i++) {
				String brmURL = brmURLs.getJSONObject(i).getString("href");
				String brmURLDisplayName = brmURLs.getJSONObject(i).getString("displayname");
				// Entries with an empty href or display name are only logged, so the table can
				// have fewer rows than BRMUrls has entries.
				if (!StringUtils.isEmpty(brmURL) && !StringUtils.isEmpty(brmURLDisplayName)) {
					taskList.add(getURLThreatStatusCallable(brmURL, brmURLDisplayName, threatTypes, isProxyRequired, proxyProps));
				} else {
					AMLog.debug("BrandReputationDataCollector | [" + args.getProperty("resourceid") + "] | Empty URL/URL Displayname at position " + i);
				}
			}

			if (!taskList.isEmpty()) {
				// invokeAll blocks until every task finishes and returns the futures in taskList
				// order, so the rows below follow the input order.
				List<Future<Properties>> getURLThreatStatusResult = brmRequestExecutor.invokeAll(taskList);
				brmRequestExecutor.shutdown();
				DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
				Document doc = docBuilder.newDocument();
				Element rootNode = doc.createElement("DC");
				// The first Row holds the column names; each later Row is one URL in the same
				// column order.
				Element brmDCData = doc.createElement("TABULAR");
				brmDCData.setAttribute("tableName", "Brand Reputation DC Data");
				Element brmDCDataRow = doc.createElement("Row");
				Util.addRowElement(doc, brmDCDataRow, "url");
				Util.addRowElement(doc, brmDCDataRow, "urlDisplayName");
				Util.addRowElement(doc, brmDCDataRow, "threatStatus_Malware");
				Util.addRowElement(doc, brmDCDataRow, "threatStatus_Social_Engineering");
				Util.addRowElement(doc, brmDCDataRow, "threatStatus_Unwanted_Software");
				brmDCData.appendChild(brmDCDataRow);
				
				for (int i=0; i<getURLThreatStatusResult.size(); i++) {
					// A task whose request threw never set responseCode, so parseInt gets null and
					// throws, which also lands in the outer catch.
					if (Integer.parseInt(getURLThreatStatusResult.get(i).get().getProperty("responseCode")) == 200) {
						brmDCDataRow = doc.createElement("Row");
						Util.addRowElement(doc, brmDCDataRow, getURLThreatStatusResult.get(i).get().getProperty("href"));
						Util.addRowElement(doc, brmDCDataRow, getURLThreatStatusResult.get(i).get().getProperty("displayName"));
						Util.addRowElement(doc, brmDCDataRow, getURLThreatStatusResult.get(i).get().getProperty("isMalware"));
						Util.addRowElement(doc, brmDCDataRow, getURLThreatStatusResult.get(i).get().getProperty("isPhishing"));
						Util.addRowElement(doc, brmDCDataRow, getURLThreatStatusResult.get(i).get().getProperty("isUnwantedSoftware"));
						brmDCData.appendChild(brmDCDataRow);

						// Each URL adds at most one to each counter, and any single Suspected flag
						// marks the whole monitor unhealthy.
						boolean isMalware = false, isPhishing = false, isUnwantedSoftware = false;
						if ("Suspected".equals(getURLThreatStatusResult.get(i).get().getProperty("isMalware"))) {
							isMalware = true;
							malwareCount++;
						}

						if ("Suspected".equals(getURLThreatStatusResult.get(i).get().getProperty("isPhishing"))) {
							isPhishing = true;
							phishingCount++;
						}

						if ("Suspected".equals(getURLThreatStatusResult.get(i).get().getProperty("isUnwantedSoftware"))) {
							isUnwantedSoftware = true;
							unwantedSoftwareCount++;
						}

						if (isMalware || isPhishing || isUnwantedSoftware) {
							script_health_clear = false;
							// For a URL suspected of malware and phishing this appends the
							// localized suspected text, then the malware and social-engineering
							// labels, each followed by a space, then <br>.
							scriptErrorMessage.append(FormatUtil.getString("am.webclient.brandReputation.urlSuspectedAs", new String[] { getURLThreatStatusResult.get(i).get().getProperty("displayName") })).append(" ");

							if (isMalware) {
								scriptErrorMessage.append(FormatUtil.getString("am.webclient.brandReputation.malware")).append(" ");
							}

							if (isPhishing) {
								scriptErrorMessage.append(FormatUtil.getString("am.webclient.brandReputation.socialEngineering")).append(" ");
							}

							if (isUnwantedSoftware) {
								scriptErrorMessage.append(FormatUtil.getString("am.webclient.brandReputation.unwantedSoftware")).append(" ");
							}
							scriptErrorMessage.append("<br>");
						}
					} else {
						// One non-200 answer abandons all other results and returns only this
						// error; rows already built are discarded.
						AMLog.debug("BrandReputationDataCollector | [" + args.getProperty("resourceid") + "] | Web Risk API not reachable. Response Code: " + getURLThreatStatusResult.get(i).get().getProperty("responseCode") + " Error: " + getURLThreatStatusResult.get(i).get().getProperty("error"));
						StringBuilder tableData = new StringBuilder();
						tableData.append("script_availability=1" + "\n");
						String errorMsgFromURLUtil = getURLThreatStatusResult.get(i).get().getProperty("error");
						// Error texts that are themselves eum.dc.errorcode keys are localized with
						// the Web Risk API name as argument; any other text is appended raw after
						// the generic unreachable message.
						if (errorMsgFromURLUtil != null && errorMsgFromURLUtil.indexOf("eum.dc.errorcode.") > -1) {
							tableData.append("script_message=").append(FormatUtil.getString(errorMsgFromURLUtil, new String[] { FormatUtil.getString("am.webclient.webRiskAPI") }));
						} else {
							tableData.append("script_message=").append(FormatUtil.getString("am.webclient.brandReputation.webRiskAPINotReachable_1")).append(" ").append(errorMsgFromURLUtil); 
						}

						return tableData.toString();
					}
				}

				rootNode.appendChild(brmDCData);
				long responseTime = System.currentTimeMillis() - startTime;
				if (!script_health_clear) {
					rootNode.setAttribute("script_health", String.valueOf(1));
					String errorMessage = scriptErrorMessage.toString();
					// Every suspected URL's message ends in <br>, so dropping four characters
					// removes only the final tag; this branch runs only after at least one such
					// message was appended.
					errorMessage = errorMessage.substring(0, errorMessage.length() - 4);
					rootNode.setAttribute("script_health_message", errorMessage);
					rootNode.setAttribute("custom_dc_error_message", errorMessage);
					rootNode.setAttribute("custom_dc_error_code", "error");
				} else {
					// 5 is written only when no URL was suspected; otherwise 1 is set above.
					rootNode.setAttribute("script_health", String.valueOf(5));
				}

				rootNode.setAttribute("script_responsetime", String.valueOf(responseTime));
				// The phishing count is published as socialEnggCount, matching the
				// Social_Engineering column.
				rootNode.setAttribute("malwareCount", String.valueOf(malwareCount));
				rootNode.setAttribute("socialEnggCount", String.valueOf(phishingCount));
				rootNode.setAttribute("unwantedSoftwareCount", String.valueOf(unwantedSoftwareCount));

				doc.appendChild(rootNode);
				// Util.getReponseInMap turns the DOM into a map that AgentUtil formats as the
				// result text.
				String finaldata = AgentUtil.getInstance().getResultString(Util.getReponseInMap(doc, new HashMap<String, Object>()));
				return finaldata;
			}

			// Reached only when every entry was skipped; the unused pool is shut down before
			// returning the no-tasks error.
			brmRequestExecutor.shutdown();
			AMLog.debug("BrandReputationDataCollector | [" + args.getProperty("resourceid") + "] | No tasks to schedule");
			StringBuilder tableData = new StringBuilder();
			tableData.append("script_availability=1" + "\n");
			tableData.append("script_message=").append(FormatUtil.getString("am.webclient.brandReputation.notasks")).append("\n");
			tableData.append("custom_dc_error_message=").append(FormatUtil.getString("am.webclient.brandReputation.notasks")).append("\n");
			tableData.append("custom_dc_error_code=error\n");
			return tableData.toString();
		} catch (Exception e) {
			AMLog.debug("BrandReputationDataCollector | [" + args.getProperty("resourceid") + "] | Exception occured while datacollection, Exception= " + e.getMessage());
			e.printStackTrace();
			StringBuilder tableData = new StringBuilder();
			tableData.append("script_availability=1" + "\n");
			// Any exception above, including JSON parse errors and failed futures, collapses into
			// the same eum.dc.errorcode.1000 message.
			tableData.append("script_message=").append(FormatUtil.getString("eum.dc.errorcode.1000")).append("\n");
			tableData.append("custom_dc_error_message=").append(FormatUtil.getString("eum.dc.errorcode.1000")).append("\n");
			tableData.append("custom_dc_error_code=error\n");
			return tableData.toString();
		}
	}

	/**
	 * Method handles actual Web Risk API communication and response processing.
	 * 
	 * @param url URL to be monitored
	 * @param displayName Display Name(FQDN) of the URL
	 * @param threatTypes List of threat-types to be fetched for the URL
	 * @param isProxyRequired	True/False - Is proxy required to connect to Web Risk API
	 * @param proxyProps	Proxy properties
	 * @return Callable object
	 */
	private Callable<Properties> getURLThreatStatusCallable(String url, String displayName, List<String> threatTypes, boolean isProxyRequired, Properties proxyProps) {
		// Each call builds its own URLDatacollectorUtil, so tasks share only the captured
		// arguments and the brmValue field.
		Callable<Properties> callablesForMetric = new Callable<Properties>() {
			@Override
			public Properties call() {
				Properties p = new Properties();
				try {
					URLDatacollectorUtil urlUtilObj = new URLDatacollectorUtil();
					urlUtilObj.useHTTPClient5();
					urlUtilObj.setMonitorType("BrandReputation");
					Multimap<String, String> queryParams = ArrayListMultimap.create();
					queryParams.putAll("threatTypes", threatTypes);
					// The URL is encoded here and query encoding is switched off below so it is
					// not encoded twice; the key is added after the log line so it stays out of
					// the log.
					queryParams.put("uri", URLEncoder.encode(url, StandardCharsets.UTF_8.toString()));
					AMLog.info("BrandReputationDataCollector | getURLThreatStatusCallable | Going to execute request for " + url + "  Query Params: " + queryParams);
					queryParams.put("key", brmValue);
					urlUtilObj.setFormSubmissionData("G", queryParams);
					urlUtilObj.enableQueryParamsEncode(false);
					Map<String, Object> response = null;
					if (isProxyRequired) {
						response = urlUtilObj.getData("webrisk.googleapis.com", -1, true, "", "", "/v1/uris:search", true, proxyProps, true);
					} else {
						response = urlUtilObj.getData("webrisk.googleapis.com", -1, true, "", "", "/v1/uris:search", true);
					}
					//Below log is written at log level 4 only
					if(AMLog.getLogLevel() == 4) {
						AMLog.info("BrandReputationDataCollector | getURLThreatStatusCallable | Executed request for " + url + "   Response received: " + response);
					}

					// responseCode is recorded before any parsing so callMain can tell failed
					// answers from good ones.
					String responseCode = (String) response.get("responsecode");
					p.setProperty("responseCode", responseCode);

					if (Integer.parseInt(responseCode) == 200) {
						String htmlResponse = (String) response.get("htmlresponse");
						JSONObject responseObj = new JSONObject(htmlResponse);
						// All three flags default to Safe; an empty JSON object leaves them so.
						p.setProperty("isMalware", "Safe");
						p.setProperty("isPhishing", "Safe");
						p.setProperty("isUnwantedSoftware", "Safe");

						// Only threat types named in the response set a flag to Suspected, and
						// unmatched names are ignored; a non-empty body without threat.threatTypes
						// throws into the catch below, leaving the flags at Safe.
						if (responseObj.length() != 0) {
							JSONObject threatStatusObj = new JSONObject(htmlResponse);
							JSONArray threatStatusArray = threatStatusObj.getJSONObject("threat").getJSONArray("threatTypes");
							for (int index = 0; index < threatStatusArray.length(); index++) {
								String threatName = threatStatusArray.getString(index);
								if (BRMConstants.WEB_RISK_THREAT_TYPES.Malware.getThreatNameString().equalsIgnoreCase(threatName)) {
									p.setProperty("isMalware", "Suspected");
								} else if (BRMConstants.WEB_RISK_THREAT_TYPES.SocialEngineering.getThreatNameString().equalsIgnoreCase(threatName)) {
									p.setProperty("isPhishing", "Suspected");
								} else if (BRMConstants.WEB_RISK_THREAT_TYPES.UnwantedSoftware.getThreatNameString().equalsIgnoreCase(threatName)) {
									p.setProperty("isUnwantedSoftware", "Suspected");
								}
							}
						}
					}else{
						// On a non-200 answer only the util's error text is kept, and callMain
						// aborts on it.
						p.setProperty("error", (String) response.get("error"));
					}

				} catch (Exception e) {
					AMLog.debug("BrandReputationDataCollector | getURLThreatStatusCallable | Error while sending request to webrisk API. Exception: " + e.getMessage());
					e.printStackTrace();
				}
				// href and displayName are set even after an exception, so every result stays
				// labelled.
				p.setProperty("href", url);
				p.setProperty("displayName", displayName);
				return p;
			}
		};
		return callablesForMetric;
	}

	/**
 	 *	Tests the connectivity to Google's Web Risk API
 	 */
	@Override
	public Properties CheckAuthentication(Properties p) {
		// The fallback key's result is returned whatever it is, so a failing primary never masks a
		// working fallback.
		Properties props = checkWebRiskAPIConnectivity(BRMConstants.BRM_PRIMARY_VALUE);
		if (!"passed".equals(props.getProperty("authentication"))) {
			AMLog.debug("BrandReputationDataCollector :: CheckAuthentication() :: Retrying since default primary value failed! ");
			props = checkWebRiskAPIConnectivity(BRMConstants.BRM_VALUE);
		}
		return props;
	}

	/**
 	 *	Sends a dummy request to Webrisk API to check connectivity
 	 */
	public Properties checkWebRiskAPIConnectivity(String brmValue) {
		// Stored before the request so that, after a passing check, the tasks use the same key.
		this.brmValue = brmValue;
		Properties props = new Properties();
		try {
			URLDatacollectorUtil urlUtilObj = new URLDatacollectorUtil();
			urlUtilObj.useHTTPClient5();
			urlUtilObj.setMonitorType("BrandReputation");
			Map<String, String> queryParams = new HashMap<String, String>();
			queryParams.put("key", brmValue);
			urlUtilObj.setFormSubmissionData("G", queryParams);
			Map<String, Object> response = null;
			if (ProxyUtil.isProxyRequired("webrisk.googleapis.com")) {
				Properties proxyProps = ProxyUtil.getProxyProps(true);
				response = urlUtilObj.getData("webrisk.googleapis.com", -1, true, "", "", "/v1/uris:search", true, proxyProps, true);
			} else {
				response = urlUtilObj.getData("webrisk.googleapis.com", -1, true, "", "", "/v1/uris:search", true);
			}
			int responseCode = Integer.parseInt((String) response.get("responsecode"));
			// The request carries only the key and no uri, so a 400 whose error status is
			// INVALID_ARGUMENT is taken to mean the key was accepted; any other answer counts as
			// failure.
			if (responseCode == 400) {
				String htmlResponse = (String) response.get("htmlresponse");
				JSONObject responseObj = new JSONObject(htmlResponse);
				if ("INVALID_ARGUMENT".equalsIgnoreCase(responseObj.getJSONObject("error").getString("status"))) {
					props.put("authentication", "passed");
					return props;
				}
			}

			props.put("authentication", "failed");
			StringBuilder errMsg = new StringBuilder();
			errMsg.append(FormatUtil.getString("am.webclient.brandReputation.webRiskAPINotReachable_1"));
			errMsg.append(" ").append(FormatUtil.getString("am.webclient.brandReputation.webRiskAPINotReachable_2", new String[] { "webrisk.googleapis.com" }));
			// A 403, for example, yields both unreachable texts followed by the localized Response
			// Code label and 403.
			errMsg.append(" ").append(FormatUtil.getString("Response Code")).append(" : ").append(responseCode);
			AMLog.debug("BrandReputationDataCollector | CheckAuthentication | Web Risk API not reachable. " + errMsg.toString() + " Response Code=" + responseCode);
			props.put("error", errMsg.toString());
		} catch (Exception e) {
			AMLog.debug("BrandReputationDataCollector | CheckAuthentication | Exception occured while connecting to Webrisk API. Exception: " + e.getMessage());
			e.printStackTrace();
			props.put("authentication", "failed");
			// Exceptions yield only the first unreachable text, without a response code.
			props.put("error", FormatUtil.getString("am.webclient.brandReputation.webRiskAPINotReachable_1"));
		}

		return props;
	}
}
