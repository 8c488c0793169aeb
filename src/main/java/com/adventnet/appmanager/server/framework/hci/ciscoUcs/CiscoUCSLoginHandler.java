/*
 * Manages sessions with a device that accepts XML posted to the /nuova path. login sends aaaLogin,
 * refresh sends aaaRefresh with the cached cookie, and logout sends aaaLogout. Each request goes
 * through getData, which parses the reply into a DOM Document. login and refresh return a map with
 * loggedin, errorCode and errorMessage entries. They store the returned outCookie in cookiesMap
 * under the resource id, so a refresh depends on an earlier login or refresh for that id.
 */
package com.adventnet.appmanager.server.framework.hci.ciscoUcs;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.XmlUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CiscoUCSLoginHandler {
	public CiscoUCSLoginHandler() {}
	
	/**
	 * Cookie per resource id, written by login and refresh. It is a synchronized map shared across
	 * all callers, so concurrent polls of different resources can write into it safely.
	 */
	public static Map<Long , String> cookiesMap = Collections.synchronizedMap(new HashMap<Long, String>());
	
	// Escapes XML special characters so credentials cannot break the request document
	private static String escapeXml(String value) {
		if (value == null) return null;
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped a second time.
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
	}
	
	/**
	 * Reports the outcome through loggedin ("true" or "false"). On failure, errorCode holds the
	 * device's code, or "0" with a message key when no usable reply arrived. The placeholders are
	 * filled only when userName and password are both non-null.
	 */
	protected static Map<String, String> login(String hostname, boolean sslEnabled, int port, String userName, String password, long resourceid, int timeout) {
		Map<String, String> result = new HashMap<String, String>();
		String loginXml = "<aaaLogin inName=\"$USERNAME\" inPassword=\"$PASSWORD\" />";
		if(userName != null && password != null){
			loginXml = loginXml.replace("$USERNAME", escapeXml(userName)).replace("$PASSWORD", escapeXml(password));
		}
			
		try {
			// getData returns null unless the collector reported authentication as "passed", and
			// that case is treated as an invalid device.
			Document doc = getData(hostname, sslEnabled, port, "/nuova", loginXml, timeout);
				if(doc == null){
					AMLog.debug("CiscoUCSLoginHandler : Error occurred at login(), returned null document, for resource id : "+ resourceid);
					result.put("loggedin", "false");
					result.put("errorCode", "0");
					result.put("errorMessage", "am.cisco.ucs.error.invalid.device");
					return result;
				}
				NodeList nodeList = doc.getElementsByTagName("aaaLogin");
				if(nodeList.getLength() < 1){
					AMLog.debug("CiscoUCSLoginHandler : Error occurred at login(), <aaaLogin> not present, for resource id : "+ resourceid);
					result.put("loggedin", "false");
					result.put("errorCode", "0");
					result.put("errorMessage", "am.cisco.ucs.error.invalid.device");
					return result;
					
				}	
				// getElementsByTagName lists only elements, so the first pass returns either way.
				// getAttribute gives an empty string for a missing attribute, so the check covers
				// both missing and blank error codes.
				for(int i=0;i<nodeList.getLength();i++){
					Node n = nodeList.item(i);
					if(n.getNodeType() == Node.ELEMENT_NODE){
						Element ele = (Element) n;
						String errCode = ele.getAttribute("errorCode");
						if(errCode != null && !errCode.equals("")){
							String errMsg = ele.getAttribute("errorDescr");
							result.put("loggedin", "false");
							result.put("errorCode", errCode);
							result.put("errorMessage", errMsg);
							AMLog.debug("CiscoUCSLoginHandler : Error occurred at login() for resource id : "+ resourceid+"\t Error code : "+errCode+"\t Error message "+errMsg);
							return result;
						}
						String cookie = ele.getAttribute("outCookie");
						// A resource id of -1 logs in without caching the cookie under any
						// resource.
						if(resourceid != -1)cookiesMap.put(new Long(resourceid), cookie);
						result.put("loggedin", "true");
						return result;
					}
				}
			
		}	
		catch(UnknownHostException exception){
			AMLog.debug("CiscoUCSLoginHandler : UnknownHostException occurred at login() for resource id : "+ resourceid+"\t "+exception.getMessage());
			exception.printStackTrace();
			result.put("loggedin", "false");
			result.put("errorCode", "0");
			result.put("errorMessage", "am.webclient.jdk15.unknownhosterror.text");
		}
		catch (Exception ex) {
			AMLog.debug("CiscoUCSLoginHandler : Exception occurred at login() for resource id : "+ resourceid+"\t "+ex.getMessage());
			ex.printStackTrace();
			result.put("loggedin", "false");
			result.put("errorCode", "0");
			result.put("errorMessage", "am.cisco.ucs.error.invalid.device");
			return result;
		}	
		return result;
	}
	
	/**
	 * Renews the session for resourceid and returns the same map shape as login. On success, the
	 * new outCookie replaces the cached one. A reply without aaaRefresh, or any exception, reports
	 * the device as unreachable and sends a logout for the old cookie. A device error code is
	 * returned as-is with no logout.
	 */
	protected static Map<String, String> refresh(String hostname, boolean sslEnabled, int port, String userName, String password, long resourceid, int timeout) {
		Map<String, String> result = new HashMap<String, String>();
		String refreshXml = "<aaaRefresh inName=\"$USERNAME\" inPassword=\"$PASSWORD\" inCookie=\"$COOKIE\" />";
		String cookie = "";
		if(cookiesMap.get(resourceid) != null) cookie = cookiesMap.get(resourceid);
		try{
			// All substitution sits inside the try, so an exception while building the request is
			// handled like a failed request.
			refreshXml = refreshXml.replace("$COOKIE", cookie).replace("$USERNAME", escapeXml(userName)).replace("$PASSWORD", escapeXml(password));
			Document doc = getData(hostname, sslEnabled, port, "/nuova", refreshXml, timeout);
			// A null document is reported as an invalid device, and unlike the other failures, no
			// logout is sent.
			if(doc == null){
				result.put("loggedin", "false");
				result.put("errorCode", "0");
				result.put("errorMessage", "am.cisco.ucs.error.invalid.device");
				return result;
			}
			NodeList nodeList = doc.getElementsByTagName("aaaRefresh");
			if(nodeList.getLength() < 1){
				result.put("loggedin", "false");
				result.put("errorCode", "0");
				result.put("errorMessage", "am.cisco.ucs.error.device.unreachable");
				logout(hostname, sslEnabled, port, cookie, timeout);
				return result;
			}	
			for(int i=0;i<nodeList.getLength();i++){
				Node n = nodeList.item(i);
				if(n.getNodeType() == Node.ELEMENT_NODE){
					Element ele = (Element) n;
					String errCode = ele.getAttribute("errorCode");
					if(errCode != null && !errCode.equals("")){
						String errMsg = ele.getAttribute("errorDescr");
						result.put("loggedin", "false");
						result.put("errorCode", errCode);
						result.put("errorMessage", errMsg);
						return result;
					}	
					String refreshCookie = ele.getAttribute("outCookie");
					if(resourceid != -1)cookiesMap.put(new Long(resourceid), refreshCookie);
					result.put("loggedin", "true");
					return result;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result.put("loggedin", "false");
			result.put("errorCode", "0");
			result.put("errorMessage", "am.cisco.ucs.error.device.unreachable");
			logout(hostname, sslEnabled, port, cookie, timeout);

		}
		return result;
	}
	
	/**
	 * Returns false only when the device answers aaaLogout with an error code, and true otherwise,
	 * including when the call throws. It leaves the cookiesMap entry in place, and refresh ignores
	 * the result.
	 */
	private static boolean logout(String hostname, boolean sslEnabled, Integer port, String cookie, int timeout) {
		try {
			String logoutXml = "<aaaLogout inCookie=\"$COOKIE\" />";
			logoutXml = logoutXml.replace("$COOKIE", cookie);
			// A null document from getData ends in the catch block, which also returns true.
			Document doc = getData(hostname, sslEnabled, port, "/nuova", logoutXml, timeout);
			NodeList nodeList = doc.getElementsByTagName("aaaLogout");
			for(int i=0;i<nodeList.getLength();i++){
				Node n = nodeList.item(i);
				if(n.getNodeType() == Node.ELEMENT_NODE){
					Element ele = (Element) n;
					String errCode = ele.getAttribute("errorCode");
					if(errCode != null && !errCode.equals("")){
						return false;
					}		
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return true;
		}		
		return true;
	}

	/**
	 * Posts inputXml to urlSuffix on the host as form field P and returns the parsed reply. It
	 * returns null when no map comes back or its authentication entry is not "passed". Exceptions
	 * from the collector or parser reach the caller.
	 */
	public static Document getData(String hostname, boolean sslEnabled, int port, String urlSuffix, String inputXml, int timeout) throws Exception {
		Document doc = null;
		Map<String, Object> returnedMap = null;
		URLDatacollectorUtil datacollectorUtil = new URLDatacollectorUtil(AMLog.getLogLevel() == 4);
		datacollectorUtil.setFormSubmissionData("P", inputXml);
		datacollectorUtil.setConnectionTimeout(timeout);

		// The global useproxy setting chooses the overload that also takes the proxy properties.
		if (DBUtil.getGlobalConfigValueasBoolean("useproxy")) {

			Properties proxyProps = ProxyUtil.getProxyProps();
			returnedMap = datacollectorUtil.getData(hostname, port, sslEnabled, "", "", urlSuffix, true, proxyProps);
		} else {
			returnedMap = datacollectorUtil.getData(hostname, port, sslEnabled, "", "", urlSuffix);
		}
		if (returnedMap != null && "passed".equals(returnedMap.get("authentication"))) {
			String temp = (String) returnedMap.get("htmlresponse");
			byte[] data = temp.getBytes();
			doc  = XmlUtil.createDocument(data);
		}
		return doc;
	}
	
}
