/*
 * Collects data for a web page monitor. It first checks that the page answers with HTTP 200, then
 * returns newline-separated key=value lines, plus a pipe-separated domain table, for the platform
 * to parse. callMain calls CheckAuthentication, which stores pageURL, host, authentication,
 * errorMsg, proxyProps and urlResponse in instance fields that the later steps read, so that call
 * must come first. On success callMain can add SSL certificate fields, then either hands a
 * configuration to FireFoxDataCollector when the add-on is installed or builds basic metrics from
 * the single URL response.
 */
package com.calvodex.appmanager.web.wpa.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.datacollection.SSLCertificateDataCollector;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.util.WPAUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class WPADataCollector implements CustomDCInf {
	private String pageURL = null;
	private String host = null;
	private String resourceID = null;
	private String authentication = null;
	private String errorMsg = null;
	/**
	 * Starts empty and is replaced by the proxy settings when the host needs a proxy; it always
	 * gets isProxyRequired, and callMain copies it into the add-on configuration.
	 */
	private Properties proxyProps=new Properties();
	/**
	 * Result of URLDatacollectorUtil.getData; the keys read are responsecode, error, dnstime,
	 * connectiontime, firstbytetime, headcontentlength and responsetime.
	 */
	private HashMap<String, Object> urlResponse = null;


	 /**
     * To check whether a URL responds or not
     * @param args
     * @return Properties
     */
	
	  @Override
	  public Properties CheckAuthentication(Properties args) 
	  {
		  	boolean isSslEnabled = false;
			pageURL = args.getProperty("webpageURL");
			// props is filled with a failure result before any network work, so an exception
			// returns this generic message.
			authentication = "failed";
			errorMsg = FormatUtil.getString("am.webclient.discovery.host.authentication.text2")+" "+FormatUtil.getString("am.webclient.webpage.analyzer.troubleshooting.link");
			Properties props = new Properties();
			props.setProperty("authentication", authentication);
			props.setProperty("error", errorMsg);
			if(pageURL.startsWith("https://")) {
				isSslEnabled = true;
			}
			try {
				URL url = new URL(pageURL);
				host = url.getHost();
				// URL.getPort gives -1 when the URL names no port, and that value is passed on
				// unchanged.
				int port = url.getPort();
				URLDatacollectorUtil urlUtil = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
				urlUtil.setURLResponseLevel(false);
				String urlPath = null;
				// An empty path is passed as null.
				if (!url.getPath().isEmpty()) {
					urlPath = url.getPath();
				}
				// Set the custom headers and form submission data
				// in the URLDatacollectorUtil
				
				String methodType = args.getProperty("Method");
				// Any method other than an exact "POST" is sent as a GET.
				if ("POST".equals(methodType)) {
					urlUtil.setFormSubmissionData("P", getRequestParamsInMap(args.getProperty("payLoad")));
				} else {
					urlUtil.setFormSubmissionData("G");
				}
				String headers = args.getProperty("customHeaders");
				if (headers != null && !"".equals(headers)) {
					urlUtil.setHeaders(getHeadersInMap(headers));
				}
				String userName = args.getProperty("UserName");
				String password = args.getProperty("Password");
				boolean isProxyRequired=ProxyUtil.isProxyRequired(host);
				if (isProxyRequired)
				{
					proxyProps=ProxyUtil.getProxyProps();
				}
				proxyProps.put("isProxyRequired",String.valueOf(isProxyRequired));
				urlResponse =  urlUtil.getData(host, port, isSslEnabled, userName, password, urlPath,isProxyRequired,proxyProps);		
				// responsecode must be a numeric string; a missing or non-numeric value throws,
				// and the failure defaults are returned.
				int responseCode = Integer.parseInt((String)urlResponse.get("responsecode"));
				if (responseCode > 0) {
					// A positive code other than 200 is used as a resource key, e.g. 404 looks up
					// "404" and appends the troubleshooting link.
					errorMsg = ""+responseCode;
					if(responseCode==200){
						  authentication = "passed";
					}else{
						errorMsg = FormatUtil.getString(errorMsg)+" "+FormatUtil.getString("am.webclient.webpage.analyzer.troubleshooting.link");
					}
				}else{
					errorMsg=(String)urlResponse.get("error");
					// These four error codes are first replaced by the 5402 message, which then
					// goes through the general lookup below.
					if("eum.dc.errorcode.5301".equalsIgnoreCase(errorMsg) || "eum.dc.errorcode.5306".equalsIgnoreCase(errorMsg) || "eum.dc.errorcode.5314".equalsIgnoreCase(errorMsg) || "eum.dc.errorcode.5402".equalsIgnoreCase(errorMsg)){
						 errorMsg = FormatUtil.getString(FormatUtil.getString("eum.dc.web.errorcode.5402"))+" "+FormatUtil.getString("am.webclient.webpage.analyzer.troubleshooting.link");
					}
					errorMsg = FormatUtil.getString(errorMsg)+" "+FormatUtil.getString("am.webclient.webpage.analyzer.troubleshooting.link");
				}
		        props.setProperty("authentication", authentication);
		        props.setProperty("error", errorMsg) ;
			} catch (Exception e) {
				AMLog.debug("WPADataCollector :: CheckAuthentication() :: Exception=" + e.getMessage() + " | props=");
				ConfMonitorUtil.printConfprops(args);
				e.printStackTrace();
		    } 
			     return props; 
	 }
	    
	  /**
		 * Method to get the request parameter for POST method
		 * 
		 * @param params request parameters
		 * @return map of parameter names to values
		 */
		private Map<String, String> getRequestParamsInMap(String params) {
			// Parses "name_sep_value" pairs joined by "#", e.g. "a_sep_1#b_sep_2" gives {a=1,
			// b=2}. Pairs without "_sep_" are skipped, text after a second "_sep_" is dropped, a
			// repeated name keeps the last value, and null gives an empty map.
			Map<String, String> hm = new HashMap<String, String>();
			if (params != null) {
				String[] values = params.split("#");
				for (int i = 0; i < values.length; i++) {
					String[] reqParam = values[i].split("_sep_");
					if (reqParam.length > 1) {
						String name = reqParam[0];
						String value = reqParam[1];
						hm.put(name, value);
					}
				}
			}
			return hm;
		}
		
		/**
		 * Method to get the custom headers parameter
		 * 
		 * @param headers custom headers
		 * @return map of header names to values
		 */
		private Map<String, String> getHeadersInMap(String headers) {
			// Uses the same "#" and "_sep_" format as getRequestParamsInMap but has no null check;
			// the caller passes only non-empty text.
			Map<String, String> hv = new HashMap<String, String>();
			String params[] = headers.split("#");
			for (int i = 0; i < params.length; i++) {
				String[] hvPair = params[i].split("_sep_");
				if (hvPair.length > 1) {
					String header = hvPair[0];
					String value = hvPair[1];
					hv.put(header, value);
				}
			}
			return hv;
		}

	  /**
	   * Main and Parent method which control the entire datacollection for a Web Page Analyzer
	   * @param props
	   * @return String
	   */
	  
	@Override
	public String callMain(Properties props) {

		StringBuilder WPAData = new StringBuilder();
		resourceID = props.getProperty("resourceid");
		try {
			// Checks that the id is numeric; a missing or bad id throws, the exception is caught
			// and an empty string is returned.
			Long.parseLong(resourceID);
			// The return value is ignored; the outcome is read from the authentication field this
			// call sets.
			CheckAuthentication(props);
			if ("passed".equals(authentication)) {
				WPAData.append("script_availability").append("=").append("0").append("\n");
				 
				// get is used rather than getProperty, so a non-String value here would throw
				// ClassCastException.
				String sslMonitoring = (String) props.get("enableSSLMonitoring");
				if ("TRUE".equalsIgnoreCase(sslMonitoring)) {
					String SSLData = getCertificateDetails(props);
					WPAData.append(SSLData);
				}
					
				String dataCollected = null;
				boolean addonPresent = WPAUtil.checkForAddon();
				int supportedAddonVersion = WPAUtil.getSupportedAddonVersion();
				int installedAddonVersion = WPAUtil.getInstalledAddonVersion();
				boolean isAddOnCompatible = true;
				if (addonPresent) {
				   // Copies the proxy entries into the caller's props so the add-on configuration
				   // built next includes them.
				   props.putAll(proxyProps);	
				   Hashtable config = new Hashtable();
				   config.putAll(props);
				   long colTime = System.currentTimeMillis();
				   config.put("collectionTime", String.valueOf(colTime));
					// For example, installed version 3 and supported version 4 mark the add-on
					// incompatible, and Boolean false is passed in config.
					if (installedAddonVersion < supportedAddonVersion) {
						AMLog.debug("WPADataCollector :: callMain() :: Addon " + " might not be compatible :: Showing update addon message..");
						isAddOnCompatible = false;
						 config.put("isAddOnCompatible", false);
					}
					FireFoxDataCollector dc = new FireFoxDataCollector();
					dataCollected = dc.startDataCollection(config);
				} else {
					AMLog.debug("WPADataCollector :: callMain() :: Addon not found :: going to get URL response");
					// Ask the user to check for the addon; only the URL response is collected.
					WPAData.append("custom_dc_error_code").append("=").append("error").append("\n");
					WPAData.append("custom_dc_error_message").append("=")
							.append(FormatUtil.getString("am.webclient.wpa.checkForAddons")).append("\n");
					// getURLResponse reads the urlResponse and host left by CheckAuthentication.
					dataCollected = getURLResponse();
				}
				WPAData.append(dataCollected);
				// If addon is compatible then no error message is needed. It can display
				// normally.
				// If addon is not installed then again no error message is needed. It will come
				// in the above code so it can display the same.
				// If addon is installed but not compatible with AppManager version then need
				// this error message.
				// Else
				// If addon is compatible & error message is not appended then it can display
				// normally. If not then if part is executed where message is attached.
				if (!isAddOnCompatible && WPAData.indexOf("custom_dc_error_message") == -1) {
					AMLog.debug("WPADataCollector :: callMain() :: Addon Version missmatched :: Showing update Addon message..");
					WPAData.append("custom_dc_error_code").append("=").append("0").append("\n");
					WPAData.append("custom_dc_error_message").append("=")
							.append(FormatUtil.getString("am.webclient.wpa.addon.update.message")).append("\n");
				}
			} else {
				// On failure, availability and health are both set to 1 and errorMsg is repeated
				// in all three message keys.
				WPAData.append("script_availability").append("=").append("1").append("\n");
				WPAData.append("script_message").append("=").append(errorMsg).append("\n");
				WPAData.append("script_health").append("=").append("1").append("\n");
				WPAData.append("script_health_message").append("=").append(errorMsg).append("\n");
				WPAData.append("custom_dc_error_code").append("=").append("error").append("\n");
				WPAData.append("custom_dc_error_message").append("=").append(errorMsg).append("\n");
			}
		} catch (Exception e) {
			AMLog.debug("WPADataCollector :: callMain() :: Exception :: " + e.getMessage() + " :: Resource id :: "
					+ resourceID);
			e.printStackTrace();
		}
		return WPAData.toString();

	}

	  /**
		 * This method will get the certificate details by using
		 * {@code SSLCertificateDataCollector}
		 * 
		 * @param args DC parameter object.
		 * @return Data collected by {@code SSLCertificateDataCollector}.
		 */
		private String getCertificateDetails(Properties args) {
			// Adds two flags to the caller's args, runs the SSL certificate collector and parses
			// its key=value output. On a "Success" script_message it copies nine certificate
			// fields; otherwise it writes an error whose text is the certError string joined
			// directly to script_message. It returns an empty string if the output parses to
			// nothing or an exception occurs.
			StringBuilder toReturn = new StringBuilder();
			try {
				args.put("isWPADataCollection", true);
				args.put("ignoreTrustAndBlacklistCheck", true);
				SSLCertificateDataCollector ssldc = new SSLCertificateDataCollector();
				String SSLData = ssldc.callMain(args);
				AMLog.debug("WPADataCollector :: getCertificateDetails() :: resourceid : " + resourceID + " :: SSLDATA :: "
						+ SSLData);
				Properties sslProps = new Properties();
				sslProps.load(new StringReader(SSLData));
				if (!sslProps.isEmpty()) {
					AMLog.debug("WPADataCollector :: getCertificateDetails() :: resourceid : " + resourceID
							+ " :: SSL PROPERTY not empty :: " + sslProps);
					String scriptMessage = sslProps.getProperty("script_message");
					if ("Success".equalsIgnoreCase(scriptMessage)) {
						toReturn.append("certGetterCN").append("=").append(sslProps.getProperty("certGetterCN"))
								.append("\n");
						toReturn.append("certGetterO").append("=").append(sslProps.getProperty("certGetterO"))
								.append("\n");
						toReturn.append("certGetterOU").append("=").append(sslProps.getProperty("certGetterOU"))
								.append("\n");
						toReturn.append("certIssuerCN").append("=").append(sslProps.getProperty("certIssuerCN"))
								.append("\n");
						toReturn.append("certIssuerO").append("=").append(sslProps.getProperty("certIssuerO"))
								.append("\n");
						toReturn.append("certIssuerOU").append("=").append(sslProps.getProperty("certIssuerOU"))
								.append("\n");
						toReturn.append("certIssuedDate").append("=").append(sslProps.getProperty("certIssuedDate"))
								.append("\n");
						toReturn.append("certExpiryDate").append("=").append(sslProps.getProperty("certExpiryDate"))
								.append("\n");
						toReturn.append("certDaysLeft").append("=").append(sslProps.getProperty("certDaysLeft"))
								.append("\n");
					} else {
						toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
						toReturn.append("custom_dc_error_message").append("=")
								.append(FormatUtil.getString("am.webclient.wpa.certError")).append(scriptMessage)
								.append("\n");
					}
				}
			} catch (Exception e) {
				AMLog.debug("WPADataCollector :: getCertificateDetails() :: Exception while getting certificate details ::"
						+ "resourceid : " + resourceID);
				e.printStackTrace();
			}
			return toReturn.toString();
		}

		/**
		 * This method will get the available URL response to display the information
		 * continuously. Will get the same for below attributes.
		 * <ul>
		 * <li>1. Total load time</li>
		 * <li>2. Render time</li>
		 * <li>3. Page size</li>
		 * <li>4. Total Request</li>
		 * </ul>
		 * 
		 * @return String
		 */
		private String getURLResponse() {
			// Builds fallback metrics from the one HTTP response. Because props is a Properties
			// hash table, the key=value lines come out in hash order, not insertion order.
			StringBuilder toReturn = new StringBuilder();
			Properties props = new Properties();
			props.put("webpageURL", pageURL);
			props.put("totalRequest", 1);
			props.put("pageLoadTime", 0);
			// A missing timing becomes the Integer 0; a present one is stored as its string.
			props.put("DNSTime",
					urlResponse.get("dnstime") == null ? 0 : urlResponse.get("dnstime").toString());
			props.put("connectionTime", urlResponse.get("connectiontime") == null ? 0 : urlResponse.get("connectiontime").toString());
			props.put("firstByteTime", urlResponse.get("firstbytetime") == null ? 0 : urlResponse.get("firstbytetime").toString());
			props.put("startRender", 0);
			props.put("documentComplete", 0);
			// headcontentlength is in bytes, and integer division gives whole KB, e.g. 5000 bytes
			// gives 4.
			long pageSize = Long.parseLong(urlResponse.get("headcontentlength") == null ? "0" : urlResponse.get("headcontentlength").toString());
			props.put("pageSize", String.valueOf(pageSize/1024));
			for (Object key : props.keySet()) {
				toReturn.append(key).append("=").append(props.get(key)).append("\n");
			}
			toReturn.append("<--table domainSummary starts-->").append("\n");
			toReturn.append("totalNoOfRequestByDomain").append("|").append("sizeByDomain").append("|").append("throughput").append("|").append("averageResponseTime").append("|").append("domains").append("|").append("IPaddress").append("\n");
			// responsetime must be present; a null here throws, and callMain catches it and
			// returns what was built before.
			long responseTime = Long.parseLong(urlResponse.get("responsetime").toString());
			String throughPut = Util.getThroughputValue(responseTime, pageSize);
			String ipAddress = WPAUtil.getIPAddress(host);
			// The table has a single row: request count 1, size in KB, throughput, response time,
			// host and its IP address.
			toReturn.append(1).append("|").append(String.valueOf(pageSize/1024)).append("|").append(throughPut).append("|").append(String.valueOf(responseTime)).append("|").append(host).append("|").append(ipAddress).append("\n");
			toReturn.append("<--table domainSummary ends-->").append("\n");
			return toReturn.toString();
		}
		
	}
