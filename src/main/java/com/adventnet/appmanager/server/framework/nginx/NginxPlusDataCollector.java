/*
 * Validates an Nginx Plus monitor's settings and then either reports a failure or hands collection
 * off to NginxPlusEUMDataCollector. callMain and CheckAuthentication use the same order: parse and
 * check the Port property, then call checkConnection. checkConnection requests the base URL with
 * "/nginx" appended, reads the JSON "version" field on HTTP 200 and flags the result map with
 * versionCompatible. callMain turns each failure into newline-separated key=value lines with an
 * error message and code. CheckAuthentication returns a new Properties whose "authentication" key
 * is "passed" only after a 200 reply and a successful version check.
 */
package com.adventnet.appmanager.server.framework.nginx;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.nginx.datacollection.NginxPlusEUMDataCollector;
import com.calvodex.eum.util.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class NginxPlusDataCollector implements CustomDCInf {
	/**
	 * Returns the text for one collection run. That is either the string AgentUtil builds from the
	 * collector's map, or four key=value lines (script_availability, script_message,
	 * custom_dc_error_message, custom_dc_error_code) saying why collection was skipped. Any
	 * unexpected exception, including a missing "ssl" property reaching checkConnection, ends with
	 * the generic eum.dc.errorcode.1000 message.
	 */
	@Override
	public String callMain(Properties args) {
		StringBuilder tableData = new StringBuilder();
		try {
			//to check for valid port input
			boolean invalidData = false;
			// A missing or non-numeric Port throws here and zero or negative values are also
			// rejected, so "0", "-80" and "abc" all produce the port error before any network call
			// is made.
			try {
				int port = Integer.parseInt(args.getProperty("Port"));
				if(port<=0) {
					invalidData = true;
				}
			}catch(Exception e){
				AMLog.debug("NginxPlusDataCollector | Invalid port value of Nginx Plus instance: ["+args.getProperty("HostName")+"]. "+e.getMessage());
				e.printStackTrace();
				invalidData = true;
			}
			if(invalidData) {
				tableData.append("script_availability=1" + "\n");
				tableData.append("script_message="+FormatUtil.getString("am.webclient.nginxPlus.portValue")+"\n");
				tableData.append("custom_dc_error_message="+FormatUtil.getString("am.webclient.nginxPlus.portValue")+"\n");
				tableData.append("custom_dc_error_code=error"+"\n");
				AMLog.debug("NginxPlusDataCollector | Invalid data entered for Nginx Plus monitor: ["+ args.getProperty("HostName")+":"+args.getProperty("Port")+"]");
				return tableData.toString();
			}
			
			//to check connectivity, port in use, a valid location and version
			Map<String,Object> response  = checkConnection(args);
			// checkConnection sets responsecode to "0" when it catches an exception, so a failed
			// request or an unparseable reply also lands in this branch. In that case error holds
			// the message checkConnection chose for the code.
			if(response.containsKey("responsecode") && Integer.parseInt((String)response.get("responsecode")) != 200) {
				tableData.append("script_availability=1" + "\n");
				String errMsg = FormatUtil.getString("am.webclient.nginxPlus.connectionFailure")+". "+(String)response.get("error");
				tableData.append("script_message="+errMsg+"\n");
				tableData.append("custom_dc_error_message="+errMsg+"\n");
				tableData.append("custom_dc_error_code=error"+"\n");
				AMLog.debug("NginxPlusDataCollector | Unable to connect to Nginx Plus instance ["+args.getProperty("HostName")+":"+args.getProperty("Port")+"]. Error: "+(String)response.get("error"));
				return tableData.toString();
			}
			
			// A 200 reply that lacks versionCompatible, or has it set to false, falls through to
			// the incompatible-version branch below.
			if(response.containsKey("versionCompatible") && Boolean.parseBoolean(response.get("versionCompatible").toString())) {
				//Data Collection
				Properties props = (Properties)args.clone();
				ProxyUtil.setProxyDetails(props);
				// The collector receives "log" as "1" only when AMLog's level equals 4, and "0"
				// for every other level.
				if(AMLog.getLogLevel() == 4) {
					props.put("log", "1");
				} else {
					props.put("log", "0");
				}

				NginxPlusEUMDataCollector npEUMDC = new NginxPlusEUMDataCollector();
				HashMap hm = npEUMDC.startDatacollection(props);
				String finalData = AgentUtil.getInstance().getResultString(hm);
				return finalData;
			} else {
				//Incompatible version of Nginx instance
				tableData.append("script_availability=1" + "\n");
				String errMsg = FormatUtil.getString("am.webclient.nginxPlus.versionIncompatible");
				tableData.append("script_message="+errMsg+"\n");
				tableData.append("custom_dc_error_message="+errMsg+"\n");
				tableData.append("custom_dc_error_code=error"+"\n");
				AMLog.debug("NginxPlusDataCollector | Incompatible version of Nginx Plus Instance | "+" ["+args.getProperty("HostName")+":"+args.getProperty("Port")+"]");
				return tableData.toString();
			}
		} catch(Exception e) {
			AMLog.debug("NginxPlusDataCollector | ["+ args.getProperty("HostName")+":"+args.getProperty("Port")+"] "+"Exception occured in callMain. Error: "+e.getMessage());
			e.printStackTrace();
			tableData.append("script_availability=1" + "\n");
			tableData.append("script_message="+FormatUtil.getString("eum.dc.errorcode.1000")+"\n");
			tableData.append("custom_dc_error_message="+FormatUtil.getString("eum.dc.errorcode.1000")+"\n");
			tableData.append("custom_dc_error_code=error"+"\n");
			AMLog.debug("NginxPlusDataCollector | Invalid data entered for Nginx Plus monitor: ["+ args.getProperty("HostName")+":"+args.getProperty("Port")+"]");
			return tableData.toString();
		}
	}

	/**
	 * Validation-only counterpart of callMain: it runs the same port and connection checks but
	 * never starts data collection. It reports the outcome as "authentication", plus an "error"
	 * message on failure, in a fresh Properties object rather than the one passed in.
	 */
	@Override
	public Properties CheckAuthentication(Properties p) {
		// Starting from "failed" means every early return reports failure unless the
		// version-compatible branch below overwrites it with "passed".
		Properties props = new Properties();
		props.put("authentication", "failed");

		try {
			//to check for valid port input
			int port = -1;
			try {
				port = Integer.parseInt(p.getProperty("Port"));
				if(port<=0) {
					props.put("authentication", "failed");
					props.put("error", FormatUtil.getString("am.webclient.nginxPlus.portValue"));
					return props;
				}
			}catch(Exception e){
				props.put("authentication", "failed");
				props.put("error", FormatUtil.getString("am.webclient.nginxPlus.portValue"));
				AMLog.debug("NginxPlusDataCollector | Invalid port value of Nginx Plus instance: ["+ p.getProperty("HostName")+":"+p.getProperty("Port")+"]. Error: "+e.getMessage());
				e.printStackTrace();
				return props;
			}

			//to check connectivity, port in use, a valid location and version
			Map<String,Object> response  = checkConnection(p);
			if(response.containsKey("responsecode") && Integer.parseInt((String)response.get("responsecode")) == 200 ) {
				//Connection Successful
				if(response.containsKey("versionCompatible") && Boolean.parseBoolean(response.get("versionCompatible").toString())) {
					props.put("authentication", "passed");
					return props;
				} else {
					//Incompatible version of Nginx instance
					props.put("authentication", "failed");
					props.put("error", FormatUtil.getString("am.webclient.nginxPlus.versionIncompatible"));
					AMLog.debug("NginxPlusDataCollector | CheckAuthentication"+" Authentication Failed: "+" ["+ p.getProperty("HostName")+":"+p.getProperty("Port")+"]. Error: "+(String)response.get("error"));
					return props;
				}
			} else {
				//Unable to connect - Authentication Failed
				props.put("authentication", "failed");
				// For a non-200 reply the error text comes straight from the code-specific message
				// that checkConnection chose.
				props.put("error", (String)response.get("error"));
				AMLog.debug("NginxPlusDataCollector | CheckAuthentication"+" Unable to connect to Nginx Plus instance: "+" ["+ p.getProperty("HostName")+":"+p.getProperty("Port")+"]. Error: "+(String)response.get("error"));
				return props;
			}
		} catch(Exception e) {
			//Unable to connect - Authentication Failed
			props.put("authentication", "failed");
			props.put("error", FormatUtil.getString("am.webclient.nginxPlus.authException"));
			AMLog.debug("NginxPlusDataCollector | CheckAuthentication "+"["+ p.getProperty("HostName")+":"+p.getProperty("Port")+"] "+"Exception occured in CheckAuthentication. Error: "+e.getMessage());
			e.printStackTrace();
			return props;
		}
	}

	//To check the connection to the Nginx Plus, a valid implementation url-endpoint, and api version
	private Map<String,Object> checkConnection(Properties p) {
		// The returned map also carries whatever getResponse put in it, such as responsecode and
		// htmlresponse, and callers read responsecode, error and versionCompatible from it. The
		// "ssl" lookup sits outside the try, so a missing ssl property throws to the caller
		// instead of becoming a connectivity error.
		Map<String,Object> response = new HashMap<String,Object>();
		boolean isHttps = "True".equalsIgnoreCase(p.get("ssl").toString());

		try {

			String path = Constants.baseURL+""+"/nginx";
			NginxPlusEUMDataCollector eumDCObj = new NginxPlusEUMDataCollector();
			ProxyUtil.setProxyDetails(p);
			response = eumDCObj.getResponse(p, path);
			int responseCode = Integer.parseInt((String) response.get("responsecode"));

			if(responseCode == 200) {
				String htmlResponse = (String) response.get("htmlresponse");
				JSONObject obj = new JSONObject(htmlResponse);
				AMLog.debug("NginxPlusDataCollector | Nginx Plus [" + p.getProperty("HostName") + ":" + p.getProperty("Port") + "] | Version=" + obj.getString("version"));
				String[] splitStr = obj.getString("version").split("\\.");
				// Accepts any major version above 1, or major 1 with minor 13 or later: "2.0" and
				// "1.13.0" pass, while "1.12.9" fails because 12 < 13. A version with no dot and
				// major 1, such as "1", has no splitStr[1]. The resulting exception is caught
				// below and reported as a connectivity error.
				if (Integer.parseInt(splitStr[0]) > 1 || (Integer.parseInt(splitStr[0]) == 1 && Integer.parseInt(splitStr[1]) >= 13) || (Integer.parseInt(splitStr[0]) == 1 && Integer.parseInt(splitStr[1]) >= 13 && Integer.parseInt(splitStr[2]) >= 4)) {
					response.put("versionCompatible", true);
				} else {
					response.put("versionCompatible", false);
				}
			} else if(responseCode == 400) {
				response.put("error", FormatUtil.getString("am.webclient.nginx.plus.errorcode.400"));
			} else if(responseCode == 401) {
				response.put("error", FormatUtil.getString("am.webclient.apache.server.errorcode.401"));
			} else if(responseCode == 404) {
				response.put("error", FormatUtil.getString("am.webclient.nginx.plus.errorcode.404"));
			} else if(responseCode == 403) {
				response.put("error", FormatUtil.getString("am.webclient.nginx.plus.errorcode.403"));
			} else if(responseCode == 615) {
				response.put("error", FormatUtil.getString("am.webclient.nginx.plus.errorcode.615"));
			} else if (responseCode > 0) {
				response.put("error", FormatUtil.getString("am.webclient.nginx.puls.common.http.errormsg", new String[] {String.valueOf(responseCode)}));
			} else {
				response.put("error", FormatUtil.getString("am.webclient.nginx.plus.connectivity.error"));
			}
		} catch(Exception e) {
			AMLog.debug("NginxPlusDataCollector | ["+ p.getProperty("HostName")+":"+p.getProperty("Port")+"] "+"Exception occured in checkConnection. Error: "+e.getMessage());
			e.printStackTrace();
			AMLog.info("NginxPlusDataCollector | " + "checkConnection "+" ["+ p.getProperty("HostName")+":"+p.getProperty("Port")+"]. Response Received? "+response.isEmpty());
			if (!response.isEmpty()) {
				AMLog.info("NginxPlusDataCollector | " + "checkConnection "+" ["+ p.getProperty("HostName")+":"+p.getProperty("Port")+"]. Response Map Values Received:  "+response);
			}
			// Setting responsecode to "0" makes callers see a non-200 code even when the failure
			// came after a 200 reply, for example while parsing the version JSON.
			response.put("responsecode", "0");
			response.put("error", FormatUtil.getString("am.webclient.nginx.plus.connectivity.error"));
		}
		return response;
	}
}
