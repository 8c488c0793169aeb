/*
 * Probes, validates and collects data for an IIS server monitor. discover sends a plain HTTP
 * request and then an HTTPS request to see whether the reply looks like IIS. CheckAuthentication
 * validates the arguments, runs a URL check with optional retries and then a WMI or WinRM
 * credential check. callMain uses that result to choose an agent, WinRM or WMI collector and emits
 * key=value lines. Every step reads and writes the one IISDataCollectionContext field, so
 * CheckAuthentication has to run before the collectors that depend on the mode, port, Windows flag
 * and error text it stores there.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.iis.IISAgentDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.iis.IISDataCollectionContext;
import com.adventnet.appmanager.server.framework.datacollection.iis.IISDataCollectorUtil;
import com.adventnet.appmanager.server.framework.datacollection.iis.IISWinrmDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.iis.IISWmiDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.eum.util.Util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Monitor plugin for IIS Server.
 */
public class IISServerDataCollector implements CustomDCInf, DiscoveryInterface {

	/**
	 * Holds per-instance state that every method here reads and writes and that is passed to each
	 * collector created below. Values such as retry flags, the last URL string and the error text
	 * stay on it until a later call sets them again.
	 */
	private final IISDataCollectionContext ctx = new IISDataCollectionContext();

	/**
	 * Identifies an IIS host by its HTTP reply body. Failures are not thrown; they show up as the
	 * default values declared below, which are returned unchanged when no probe matches or an
	 * exception is caught.
	 */
	@Override
	public Properties discover(Properties config) {
		Properties toreturn = new Properties();
		int responseCode = -1;
		String responseTime = "-1";
		String message = "am.datacollection.failure";
		String script_availability = "1";
		String availability = "0";
		String checkSSL = "True";
		try {
			URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
			urlUtil.useHTTPClient5();
			urlUtil.setMonitorType("IIS-server");
			// The timeout defaults to 5 when absent. A non-numeric timeout, or a missing or
			// non-numeric port, throws into the catch, and the failure defaults are returned.
			int timeout = Integer.parseInt(config.getProperty("timeout","5"));
			urlUtil.setConnectionTimeout(timeout);
			long responseCollectionStartTime = System.currentTimeMillis();
			HashMap<String, Object> response = urlUtil.getData(config.getProperty("host"), Integer.parseInt(config.getProperty("port")));
			if (response != null && !response.isEmpty()) {
				responseCode = Integer.parseInt((String) response.get("responsecode"));
				// Both a 200 and a 401 reply count as a reachable server, so a site that demands
				// login can still be identified.
				if (responseCode == 200 || responseCode == 401) {
					AMLog.debug("IISServerDataCollector::discover::IIS Response: " + response);

					// The default "error" contains neither marker, so a reply without a body fails
					// the test below.
					String responseHeader = (String) response.getOrDefault("htmlresponse", "error");
					if (responseHeader != null && responseHeader.indexOf("IIS") != -1 && responseHeader.indexOf("Apache") == -1) {
						message = "am.virtualization.datacollection.successfulmsg";
						script_availability = "0";
						availability = "1";
						// Setting checkSSL to False records that plain HTTP worked and also skips
						// the HTTPS probe below. It is returned as sslenabled.
						checkSSL = "False";
					}
				}
			}
			// This second probe passes true to getData for the secure request. If it also fails,
			// sslenabled is still reported as True with the failure message.
			if("True".equals(checkSSL)) {
				response = urlUtil.getData(config.getProperty("host"), Integer.parseInt(config.getProperty("port")), true);
				if (response != null && !response.isEmpty()) {
					responseCode = Integer.parseInt((String) response.get("responsecode"));
					if (responseCode == 200 || responseCode == 401) {
						AMLog.debug("IISServerDataCollector::discover::IIS Response: SSL Enabled : " + response);

						String responseHeader = (String) response.getOrDefault("htmlresponse", "error");
						if (responseHeader != null && responseHeader.indexOf("IIS") != -1 && responseHeader.indexOf("Apache") == -1) {
							message = "am.virtualization.datacollection.successfulmsg";
							script_availability = "0";
							availability = "1";
						}
					}
				}
			}
			long responseEndTime = System.currentTimeMillis();
			// When the HTTPS probe runs, the measured time spans both requests.
			responseTime =   String.valueOf(responseEndTime - responseCollectionStartTime);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		toreturn.setProperty("script_responsetime", responseTime);
		toreturn.setProperty("script_availability", script_availability);
		toreturn.setProperty("availability", availability);
		// discovery and dcstatus are fixed values, set whatever the probe outcome.
		toreturn.setProperty("discovery", "true");
		toreturn.setProperty("dcstatus", "1");
		toreturn.setProperty("script_message", message);
		toreturn.setProperty("sslenabled", checkSSL);
        return toreturn;
	}

	/**
	 * Returns authentication passed or failed, the error text stored in the context, and the URL
	 * check response time. Agent-owned monitors in agent mode pass at once, with no network
	 * checks.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties authProps = new Properties();
		boolean discoveredOrNot = true;
		String responseTime = "";

		// The resource id comes from the context, which callMain sets before it calls this method.
		boolean isAgentOwned = AMCacheHandler.getAgentKeyForResourceIdFromCache(ctx.getResourceID()) > -1;
		ctx.setAgentMode("true".equalsIgnoreCase(props.getProperty("isAgentMode")));

		if (ctx.isAgentMode() && isAgentOwned) {
			AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::CheckAuthentication::Skipping auth check — monitor is in agent mode");
			authProps.setProperty("responseTime", "");
			authProps.setProperty("authentication", "passed");
			authProps.setProperty("error", "");
			return authProps;
		}

		try {
			String target = props.getProperty("host");
			String userName = props.getProperty("username");
			String password = props.getProperty("password");
			String port = props.getProperty("port");
			String resourceId = props.getProperty("resourceid");
			String mode = props.getProperty("mode", "wmi");
			// WinRM port choice, for example: Protocol http gives port 5985. Protocol https leaves
			// the port unset unless Advanced is Yes and WinrmPort is supplied. validateArgs later
			// rejects an empty WinRM port when credentials are given on Windows.
			if ("winrm".equalsIgnoreCase(mode)) {
				ctx.setWinrm(true);
				String protocol = props.getProperty("Protocol", "https");
				if ("http".equalsIgnoreCase(protocol)) {
					ctx.setProtocol("http");
					ctx.setWinrmPort("5985");
				} else {
					ctx.setProtocol("https");
				}
				String advanced = props.getProperty("Advanced", "False");
				if (advanced.equalsIgnoreCase("Yes")) {
					ctx.setWinrmPort(props.getProperty("WinrmPort"));
				}
			} else {
				// Any mode other than winrm is stored back as wmi.
				props.setProperty("mode", "wmi");
			}
			// The util result is negated, so name resolution runs when the resolveDNS argument
			// check returns false.
			boolean resolveDNS = !(IISDataCollectorUtil.checkAndValidateInputArguments(props, "resolveDNS"));
			boolean responseHeaderCheck = IISDataCollectorUtil.checkAndValidateInputArguments(props, "responseHeaderCheck");
			boolean isSSLEnabled = IISDataCollectorUtil.checkAndValidateInputArguments(props, "sslenabled");
			boolean urlRetry = IISDataCollectorUtil.checkAndValidateInputArguments(props, "urlRetry");
			boolean wmiRetry = IISDataCollectorUtil.checkAndValidateInputArguments(props, "wmiRetry");
			boolean responseCodeCheck = IISDataCollectorUtil.checkAndValidateInputArguments(props, "responseCodeCheck");
			// This must be set before validateArgs, which reads it to choose the message for
			// missing credentials.
			ctx.setSkipURLCheck(DBUtil.getGlobalConfigValueasBoolean("am.iis.skip.url.connectivity.check"));

			if (validateArgs(target, port, userName, password)) {
				// validateArgs has just set isWindows from the local JVM's OS name. On other
				// systems the credentials are blanked in props, while the local variables passed
				// on below keep their values.
				if(!ctx.isWindows()){
					props.setProperty("username","");
					props.setProperty("password","");
				}
				// The reverse lookup runs only during monitor addition (resourceId is null). If it
				// fails, the host stays as typed.
				if (resolveDNS && resourceId == null) {
					try {
						target = InetAddress.getByName(target).getHostName();
						props.setProperty("host", target);
					} catch (Exception e) {
						AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::CheckAuth::Problem in getting ip address for the host " + target);
						e.printStackTrace();
					}
				}
				// With the URL check skipped, the outcome is the credential check alone, and
				// responseTime stays empty.
				if (ctx.isSkipURLCheck()) {
					AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::checkAuth::URL check skipped::Availability derived from WMI/WinRM check::Host=" + target);
					discoveredOrNot = performCredentialCheck(target, userName, password, wmiRetry);
				} else {
					discoveredOrNot = performURLCheck(target, port, userName, password, resourceId, isSSLEnabled, responseHeaderCheck, responseCodeCheck, urlRetry, wmiRetry);
					responseTime = ctx.getUrlCheckResponseTime();
				}
			} else {
				// validateArgs has already stored the reason in the context.
				discoveredOrNot = false;
			}
			AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::checkAuth::Completed::discoveredOrNot::" + discoveredOrNot);
		} catch (MalformedURLException me) {
			discoveredOrNot = false;
			// The URL string in the message is the last one built by
			// setPropertiesForUrlConnection.
			ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.iis.server.checkauth.malformed.errmsg", new String[]{ctx.getUrlString()}));
			me.printStackTrace();
		} catch (Exception e) {
			discoveredOrNot = false;
			e.printStackTrace();
			AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::checkAuth::::ResourceID::" + ctx.getResourceID() + "::discoveredOrNot::" + discoveredOrNot + "::Exception occurred::" + e.getMessage());
		}

		authProps.setProperty("responseTime", responseTime);
		authProps.setProperty("authentication", (discoveredOrNot ? "passed" : "failed"));
		authProps.setProperty("error", ctx.getIisCheckAuthErrMsg());
		return authProps;
	}

	/**
	 * Requests the site URL and judges the reply with urlResponseCheck. On failure it retries
	 * according to the flags that urlResponseCheck set. On success for an existing monitor it runs
	 * the credential check. The measured time is left in the context for CheckAuthentication.
	 */
	private boolean performURLCheck(String target, String port, String userName, String password, String resourceId, boolean isSSLEnabled,
									boolean responseHeaderCheck, boolean responseCodeCheck, boolean urlRetry, boolean wmiRetry)
			throws MalformedURLException {
		boolean discoveredOrNot = false;
		String responseTime = "";
		// Clearing this first means a failed call reports an empty time instead of one from an
		// earlier call.
		ctx.setUrlCheckResponseTime("");
		try {
			// A non-numeric port throws NumberFormatException, which the generic catch at the end
			// turns into a failure with the URL response message.
			int portNumber = Integer.parseInt(port);
			ctx.setTimeout(Constants.socketTimeOut * 2);
			Hashtable<String, String> config = setPropertiesForUrlConnection(target, portNumber, userName, password, ctx.getTimeout(), isSSLEnabled, resourceId, false);
			// These puts replace the mt value of URL written by setPropertiesForUrlConnection,
			// since Hashtable keys are unique.
			config.put("clientversion", "5");
			config.put("mt", "IIS-server");
			URLDataCollector urldc = new URLDataCollector();
			long responseCollectionStartTime = System.currentTimeMillis();
			HashMap<String, Object> hm = urldc.startDatacollection(config);
			AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::checkAuth::Initialized::IIS URL response::" + hm);
			if (hm != null && !hm.isEmpty()) {
				long responseEndTime = System.currentTimeMillis();
				try {
					// On failure urlResponseCheck sets one of three context flags: retry without
					// proxy, retry with another port or protocol, or data-collection retry. The
					// branches below read those flags.
					discoveredOrNot = urlResponseCheck(hm, responseHeaderCheck, responseCodeCheck, target, resourceId);
					responseTime = (String) hm.get("responsetime");
					if (!discoveredOrNot) {
						// Retry is not based on response header or response code check, but based on all the types of errors like urlconnectivity error, Http502 error, etc
						// Retry during discovery is allowed only when this util is being invoked from monitor addition page and retry checkbox is selected
						if (ctx.isRetryWithoutProxy() || (ctx.isDcRetry() && urlRetry)) {
							AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::checkAuth::Retry Initialized::Reason::" + (ctx.isDcRetry() ? "Data Collection Retry" : "Monitor addition with Proxy Retry"));
							// With retryWithoutProxy set, the proxy is bypassed. On a
							// data-collection retry the flag is false, so the same configuration
							// is simply sent again.
							config = setPropertiesForUrlConnection(target, portNumber, userName, password, ctx.getTimeout(), isSSLEnabled, resourceId, ctx.isRetryWithoutProxy());
							responseCollectionStartTime = System.currentTimeMillis();
							hm = urldc.startDatacollection(config);
							responseEndTime = System.currentTimeMillis();
							if (hm != null && !hm.isEmpty()) {
								discoveredOrNot = urlResponseCheck(hm, responseHeaderCheck, responseCodeCheck, target, resourceId);
								responseTime = (String) hm.get("responsetime");
								// A success reached only by bypassing the proxy is still returned
								// as a failure. The appended message tells the user the direct
								// connection worked, so the monitor is not saved through a path it
								// would not use.
								if (discoveredOrNot && ctx.isRetryWithoutProxy()) {
									// This is to show message to user while saving monitor
									discoveredOrNot = false;
									ctx.appendIisCheckAuthErrMsg("<br>" + FormatUtil.getString("am.iis.server.checkauth.url.bypassproxy.success.errmsg"));
								}
							}
						}
						// Port and protocol swap, traced: port 80 with SSL tries 443 with SSL,
						// port 443 without SSL tries 443 with SSL, port 443 with SSL tries 80
						// without SSL, and port 80 without SSL tries 443 with SSL. Other ports are
						// not retried.
						if (ctx.isRetryWithDifferentPortProtocol() && (portNumber == 80 || portNumber == 443)) {
							if (portNumber == 80 && isSSLEnabled) {
								portNumber = 443;
							} else if (portNumber == 443 && !isSSLEnabled) {
								isSSLEnabled = true;
							} else if (portNumber == 443) {
								portNumber = 80;
								isSSLEnabled = false;
							} else {
								portNumber = 443;
								isSSLEnabled = true;
							}
							config = setPropertiesForUrlConnection(target, portNumber, userName, password, ctx.getTimeout(), isSSLEnabled, resourceId, false);
							hm = urldc.startDatacollection(config);
							if (hm != null && !hm.isEmpty()) {
								discoveredOrNot = urlResponseCheck(hm, responseHeaderCheck, responseCodeCheck, target, resourceId);
								// As with the proxy retry, success here is reported as failure.
								// The message key includes the port that worked, for example
								// am.iis.server.checkauth.url.portchange.443.success.errmsg.
								if (discoveredOrNot) {
									// This is to show message to user while saving monitor
									discoveredOrNot = false;
									ctx.appendIisCheckAuthErrMsg("<br>" + FormatUtil.getString("am.iis.server.checkauth.url.portchange." + portNumber + ".success.errmsg"));
								}
							}
						}
					}
				} catch (Exception e) {
					discoveredOrNot = false;
					ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.iis.server.checkauth.url.response.errmsg", new String[]{ctx.getUrlString()}));
					e.printStackTrace();
				}
				// When the collector gives no usable time (empty or -1), the wall-clock difference
				// in milliseconds is used instead. For example, 1200 minus 950 gives 250.
				if (discoveredOrNot && ("".equals(responseTime) || "-1".equals(responseTime))) {
					responseTime = String.valueOf(responseEndTime - responseCollectionStartTime);
				}

				// Only existing monitors go on to the WMI or WinRM check here. During addition the
				// URL result alone decides.
				if (resourceId != null && discoveredOrNot) {
					discoveredOrNot = performCredentialCheck(target, userName, password, wmiRetry);
				}
			} else {
				discoveredOrNot = false;
				ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.iis.server.checkauth.url.emptyresponse.errmsg", new String[]{ctx.getUrlString()}));
			}
		} catch (MalformedURLException me) {
			// Rethrown so CheckAuthentication can report the malformed-URL message.
			throw me;
		} catch (Exception e) {
			discoveredOrNot = false;
			// A more specific message stored earlier, for example by urlResponseCheck, is kept.
			if(StringUtils.isBlank(ctx.getIisCheckAuthErrMsg())) {
				ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.iis.server.checkauth.url.response.errmsg", new String[]{ctx.getUrlString()}));
			}
			AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::performURLCheck::Exception during URL check::Host=" + target + "::Port=" + port + "::Error::" + e.getMessage());
			e.printStackTrace();
		}
		ctx.setUrlCheckResponseTime(responseTime);
		return discoveredOrNot;
	}

	/**
	 * Returns true without contacting the host when WinRM DLL loading is turned off globally or no
	 * credentials were given. Otherwise a failed first check marks the WMI check as failed, and
	 * configured retries may clear that mark again.
	 */
	private boolean performCredentialCheck(String target, String userName, String password, boolean wmiRetry) {
		try {
			if (ctx.isWinrm() && DBUtil.getGlobalConfigValueasBoolean("am.winrm.stop.loading.dll")) {
				return true;
			} else if (!ctx.isWMICredentialCheckRequired()) {
				return true;
			} else if (checkCredentials(target, userName, password, true)) {
				return true;
			}

			ctx.setWmiCheckFailed(true);
			if (wmiRetry) {
				int retryCount = 0;
				int retrySleepTime = 0;
				try {
					String retryCountStr = DBUtil.getGlobalConfigValue("am.iis.wmi.retry.count");
					retryCount = StringUtils.isBlank(retryCountStr) ? 0 : Integer.parseInt(retryCountStr);
					// The count and delay come from global config and are capped, for example a
					// count of 8 becomes 5. A delay of 3 seconds becomes 3000 ms, and 20 seconds
					// (20000 ms) is cut to 10000 ms. A blank or unparsable value leaves 0, and a
					// count of 0 means no retries.
					retryCount = Math.min(retryCount, 5); // Max of 5 retries
					String retrySleepTimeStr = DBUtil.getGlobalConfigValue("am.iis.wmi.retry.delay.time");
					retrySleepTime = StringUtils.isBlank(retrySleepTimeStr) ? 0 : Integer.parseInt(retrySleepTimeStr) * 1000; // Converted to milli seconds
					retrySleepTime = Math.min(retrySleepTime, 10000); // Max of 10 secs
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (int i = 0; i < retryCount; i++) {
					try {
						AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::checkAuth::Retrying basic WMI check::RetryCount::" + (i + 1) + "::RetrySleepTime::" + retrySleepTime);
						// Each attempt waits first, so the first retry is also delayed by
						// retrySleepTime.
						Thread.sleep(retrySleepTime);
						if (checkCredentials(target, userName, password, true)) {
							ctx.setWmiCheckFailed(false);
							return true;
						}
					} catch (Exception e) {
						AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::checkAuth::Exception while retrying basic WMI check::Error::" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// An unexpected error counts as a failed WMI check, which makes callMain emit
			// script_health lines.
			ctx.setWmiCheckFailed(true);
			ctx.setErrorMessages(FormatUtil.getString("am.iis.server.checkauth.wmicheck.errmsg", new String[]{e.getMessage()}), true);
			AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::performCredentialCheck::Exception during the credential check::Host=" + target + "::Error::" + e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs one data collection cycle and returns newline-separated key=value pairs. Collector
	 * output comes first, then availability, optional error and health lines, and the response
	 * time. Agent-mode monitors return only the parsed agent data.
	 */
	@Override
	public String callMain(Properties props) {
		StringBuffer toReturn = new StringBuffer();
		String availability = "0";
		// Error message is present and Availability is 1 when the monitor has not data scenario.
		// custom_dc_error_code is error when Monitor has not data and is in trouble.
		// custom_dc_error_code is information when Monitor has not data and is not in trouble and just sending a message to user.
		// custom_dc_error_code is information when the credentials are not given and message is shown below charts.
		String custom_dc_error_code = "error";
		String responsetime = "";
		try {
			// resourceid must be numeric. A missing or bad value throws into the catch, which
			// leaves availability at 0 and an empty response time.
			ctx.setResourceID(Long.parseLong(props.getProperty("resourceid")));
			String hostname = props.getProperty("host");
			String userName = props.getProperty("username");
			String password = props.getProperty("password");

			boolean isAgentOwned = AMCacheHandler.getAgentKeyForResourceIdFromCache(ctx.getResourceID()) > -1;
			ctx.setAgentMode("true".equalsIgnoreCase(props.getProperty("isAgentMode")));

			// The agent path returns early, without the script_availability or script_responsetime
			// lines appended at the end.
			if (ctx.isAgentMode() && isAgentOwned) {
				String dcTimeProp = props.getProperty("serverAgentDcTime");
				if (dcTimeProp != null) {
					long collectionTime = Long.parseLong(dcTimeProp);
					IISAgentDataCollector agentCollector = new IISAgentDataCollector(ctx);

					String rawData = agentCollector.fetchUnprocessedAgentData(collectionTime);
					toReturn.append(agentCollector.parseAgentDCJson(rawData));
					AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::callMain()::Monitor is in agent mode — skipping server-side data collection");
					return toReturn.toString();
				} else {
					AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::callMain()::Monitor is in agent mode but 'serverAgentDcTime' property is missing — skipping server-side data collection");
					return toReturn.toString();
				}
			}

			// CheckAuthentication fills the context (mode, Windows flag, whether credentials are
			// needed, WMI failure) that the branches below read.
			Properties authProps = CheckAuthentication(props);
			if ("passed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
				AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::callMain()::Check Authentication passed::Data Collection initiated::is_Windows=" + ctx.isWindows() + "::isWMICredentialCheckRequired::" + ctx.isWMICredentialCheckRequired() + "::Host=" + hostname + "::Username=" + userName);
				if (ctx.isWindows()) {
					if (ctx.isWinrm() && DBUtil.getGlobalConfigValueasBoolean("am.winrm.stop.loading.dll")) {
						custom_dc_error_code = "information";
						ctx.setErrorMessages(FormatUtil.getString("am.webclient.winrm.error.stopped.loading.dll"), false);
					} else if (ctx.isWMICredentialCheckRequired()) {
						// WinRM makes four separate calls to the host, while WMI fetches the VBS
						// JSON once and feeds it to every WMI fetch below.
						if (ctx.isWinrm()) {
							IISWinrmDataCollector winrmCollector = new IISWinrmDataCollector(ctx);
							toReturn.append(winrmCollector.fetchServerStats(hostname, userName, password));
							toReturn.append(winrmCollector.fetchWebsitesData(hostname, userName, password));
							toReturn.append(winrmCollector.fetchApplicationPoolData(hostname, userName, password));
							toReturn.append(winrmCollector.fetchApplicationData(hostname, userName, password));
						} else {
							IISWmiDataCollector wmiCollector = new IISWmiDataCollector(ctx);
							JSONObject vbsJson = wmiCollector.fetchVbsScriptData(hostname, userName, password);
							toReturn.append(wmiCollector.fetchServerStats(vbsJson));
							toReturn.append(wmiCollector.fetchWebsitesData(hostname, userName, password, vbsJson));
							toReturn.append(wmiCollector.fetchApplicationPoolData(vbsJson));
							toReturn.append(wmiCollector.fetchApplicationData(vbsJson));
						}
					} else {
						custom_dc_error_code = "information";
						ctx.setErrorMessages(FormatUtil.getString("am.iis.server.windows.no.credential"), false);
					}
				} else {
					// isWindows reflects the OS this JVM runs on, not the monitored host.
					custom_dc_error_code = "information";
					ctx.setErrorMessages(FormatUtil.getString("am.iis.server.nonwindows.text"), false);
				}
			} else {
				ctx.setErrorMessages(authProps.getProperty("error"), false);
				// Failed authentication still sets availability to 1 when the failure was not a
				// WMI credential failure, or when the URL check was skipped.
				if (!ctx.isWmiCheckFailed() || ctx.isSkipURLCheck()) {
					availability = "1";
				}
			}
			// A -1 time is reported as empty.
			responsetime = "-1".equals(authProps.getProperty("responseTime")) ? "" : authProps.getProperty("responseTime");
		} catch (Exception e) {
			AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::callMain::Exception during IIS data collection::responsetime::" + responsetime + "::Availability=" + availability);
			e.printStackTrace();
		}
		toReturn.append("script_availability").append("=").append(availability).append("\n");
		String monitorErrorMessage = ctx.getMonitorErrorMessage();
		// The error and code lines appear only when some step stored a message. script_message is
		// added only when availability is 1.
		if (!monitorErrorMessage.isEmpty()) {
			toReturn.append("custom_dc_error_message").append("=").append(monitorErrorMessage).append("\n");
			toReturn.append("custom_dc_error_code").append("=").append(custom_dc_error_code).append("\n");
			if ("1".equals(availability)) {
				toReturn.append("script_message").append("=").append(monitorErrorMessage).append("\n");
			}
            // A failed WMI check marks health as 1 and repeats the same message as the health
            // message.
            if (ctx.isWmiCheckFailed()) {
                toReturn.append("script_health").append("=").append("1").append("\n");
				toReturn.append("script_health_message").append("=").append(monitorErrorMessage).append("\n");
            }
		}
		toReturn.append("script_responsetime").append("=").append(responsetime).append("\n");
		return toReturn.toString();
	}


	/**
	 * Chooses the WinRM or WMI collector from the mode recorded in the context by
	 * CheckAuthentication.
	 */
	private boolean checkCredentials(String hostname, String username, String password, boolean isCheckAuth) {
		if (ctx.isWinrm()) {
			return new IISWinrmDataCollector(ctx).checkCredentials(hostname, username, password, isCheckAuth);
		}
		return new IISWmiDataCollector(ctx).checkCredentials(hostname, username, password, isCheckAuth);
	}

	/**
	 * Returns true when the reply passes the optional Server header check and the optional
	 * response code check. Otherwise it stores an error message and sets the retry flag that
	 * performURLCheck acts on next.
	 */
	public boolean urlResponseCheck(HashMap<String, Object> hm, boolean responseHeaderCheck, boolean responseCodeCheck, String target, String resourceId) {
		boolean discoveredOrNot = false;
		int responseCode = -1, errorCode = -1;
		try {
			// If responsecode is missing or not numeric, parseInt throws before error_code is
			// read, so both codes stay -1.
			responseCode = Integer.parseInt((String) hm.get("responsecode"));
			errorCode = Integer.parseInt((String) hm.get("error_code"));
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		String responseHeaders = (String) hm.get("responseHeaders");
		AMLog.debug("IISServerDataCollector::ResID=" + ctx.getResourceID() + "::checkAuth::Initialized::responseCode::" + responseCode + "::errorCode::" + errorCode + "::responseHeaders::" + responseHeaders);

		// Without response headers the reply always falls through to the failure handling below.
		if (responseHeaders != null && !responseHeaders.isEmpty()) {
			if (responseHeaderCheck) {
				int serverStartIndex = responseHeaders.indexOf("Server : ");
				int serverEndIndex = responseHeaders.indexOf("&lt;br/&gt;", serverStartIndex);
				if (serverStartIndex == -1 || serverEndIndex == -1) {
					ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.iis.server.headercheck.failed.errmsg", new String[]{ctx.getUrlString()}));
					return discoveredOrNot;
				} else {
					// The offset 9 is the length of "Server : ". The value runs up to the next
					// escaped line break, so for "Server : Microsoft-IIS/10.0&lt;br/&gt;" this
					// yields "Microsoft-IIS/10.0".
					String server = responseHeaders.substring(serverStartIndex + 9, serverEndIndex);
					// May be IIS/10.0 or IIS or Some other value depending on the server settings
					if (!server.contains("IIS")) {
						ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.iis.server.headercheck.failed.errmsg", new String[]{ctx.getUrlString()}));
						return discoveredOrNot;
					}
					// A Server header containing IIS with an invalid code also falls through to
					// failure.
					if (!responseCodeCheck || IISDataCollectorUtil.isValidResponseCode(responseCode)) {
						discoveredOrNot = true;
						return discoveredOrNot;
					}
				}
			} else {
				if (!responseCodeCheck || IISDataCollectorUtil.isValidResponseCode(responseCode)) {
					discoveredOrNot = true;
					return discoveredOrNot;
				}
			}
		}
		// If retry is done with responseHeaderCheck false, we still want the error code shown in quick connect. Hence sticking to the first error code
		int validErrorCode = responseCode > 0 ? responseCode : errorCode;
		String errorCodeMsg = responseCode > 0 ? "" + responseCode : "eum.dc.errorcode." + errorCode;

		String clientErrorMsg = "";
		// These error codes take the target host as their message argument.
		if ((errorCode == 5301 || errorCode == 5306 || errorCode == 5314 || errorCode == 5402)) {
			clientErrorMsg = FormatUtil.getString(errorCodeMsg, new String[]{target});
		} else if (validErrorCode==613) {
			clientErrorMsg = FormatUtil.getString(errorCodeMsg + ".timeout", new String[]{String.valueOf(ctx.getTimeout())});
		} else {
			clientErrorMsg = FormatUtil.getString(errorCodeMsg);
		}

		// The message is written only while no addition retry flag is set, so a retry's failure
		// does not replace the first message.
		if (!(ctx.isRetryWithoutProxy() || ctx.isRetryWithDifferentPortProtocol())) {
			if (validErrorCode > 599) {
				ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.webclient.discovery.iis.url.failed.internal.error", new String[]{clientErrorMsg, ctx.getUrlString()}));
			} else {
				ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.webclient.discovery.iis.servicenotrunning.text", new String[]{"" + validErrorCode,
						clientErrorMsg, ctx.getUrlString()}));
			}
		}

		// During addition, a code above 599 with the global proxy on and no proxy retry yet
		// chooses the proxy bypass. Any other failure chooses the port or protocol swap. Existing
		// monitors only get the data-collection retry flag.
		if (resourceId == null) {
			// Monitor addition
			if (validErrorCode > 599 && DBUtil.getGlobalConfigValueasBoolean("useproxy") && !ctx.isRetryWithoutProxy()) {
				ctx.setRetryWithoutProxy(true);
			} else {
				ctx.setRetryWithDifferentPortProtocol(true);
			}
		} else {
			// Data collection
			ctx.setDcRetry(true);
		}
		return discoveredOrNot;
	}

	public Hashtable<String, String> setPropertiesForUrlConnection(String target, int portNo, String userName, String password, int tout,
                                                                   boolean sslEnabled, String resId, boolean bypassProxy) throws MalformedURLException {
		String protocol = "http" + (sslEnabled ? "s" : "");
		Hashtable<String, String> config = new Hashtable<String, String>();
		ctx.setUrlString(String.format("%s://%s:%d", protocol, Util.getLiteralAddress(target), portNo));
		String urlString = ctx.getUrlString();
		boolean isProxyRequired = DBUtil.getGlobalConfigValueasBoolean("useproxy");
		if (bypassProxy) {
			isProxyRequired = false;
		}

		// If the lookup fails, the name as given is used for the proxy exclusion test.
		String fqdnHostName = target;
		try {
			fqdnHostName = InetAddress.getByName(target).getCanonicalHostName();
		}catch(Exception e) {
			AMLog.debug("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::Exception when resolving host="+target+"::port="+portNo+"::sslEnabled="+sslEnabled+"::urlStr="+urlString+"::isProxyRequired="+isProxyRequired+"::getCanonicalHostName="+fqdnHostName+"::Exception="+e.getMessage());
		}
		AMLog.info("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::isProxyRequired=" + isProxyRequired + "::Host="+target+"::port="+portNo+"::sslEnabled="+sslEnabled+"::urlStr="+urlString+"::getCanonicalHostName="+fqdnHostName);
		// A proxy is used only when it is enabled globally, bypass was not requested, and both the
		// given name and the canonical name need it.
		if (isProxyRequired && ProxyUtil.isProxyRequired(target) && ProxyUtil.isProxyRequired(fqdnHostName)) {
			config.put("isProxyRequired", String.valueOf(Boolean.TRUE));
			Properties proxyprop = ProxyUtil.getProxyProps(true);
			// Missing proxy fields are sent as empty strings.
			String proxyHost = (proxyprop.getProperty("host") != null) ? proxyprop.getProperty("host") : "", proxyPort = (proxyprop.getProperty("port") != null) ? proxyprop.getProperty("port") : "", proxyUsername = (proxyprop.getProperty("username") != null) ? proxyprop.getProperty("username") : "";
			config.put("proxyHost", proxyHost);
			config.put("proxyPort", proxyPort);
			config.put("proxyUsername", proxyUsername);
			config.put("proxyPassword", (proxyprop.getProperty("password") != null) ? proxyprop.getProperty("password") : "");
			AMLog.info("IISServerDataCollector::ResID=" + resId + "::setPropertiesForUrlConnection::Proxy configured for Host=" + target + "::Proxy host="+proxyHost+"::proxyPort="+proxyPort+"::proxyUsername="+proxyUsername);
		} else {
			config.put("isProxyRequired", String.valueOf(Boolean.FALSE));
		}
		config.put("a", urlString);
		config.put("mt", "URL");
		// New monitors have no resource id, so 10000 is sent as mid.
		config.put("mid", ((resId != null) ? resId : "10000"));
		config.put("m", "G");
		config.put("t", String.valueOf(tout));
		// The USER_AGENT system property, when set, replaces the built-in agent string.
		String ua = System.getProperty("USER_AGENT", "AppManager RPT-HTTPClient/0.3-3E");
		if (System.getProperty("USER_AGENT") != null && !System.getProperty("USER_AGENT").equals("AppManager RPT-HTTPClient/0.3-3E")) {
			ua = System.getProperty("USER_AGENT");
		}
		config.put("ua", ua);
		config.put("sendHeaders", String.valueOf(Boolean.TRUE));
		config.put("enabledns", String.valueOf(Boolean.FALSE));
		config.put("sotimeout", String.valueOf(tout));
		config.put("userroles", "ENTUSER");
		if (userName != null && userName.indexOf("\\") != -1) {
			String[] userdomainName = userName.split("\\\\");
			String domain = userdomainName[0];
			userName = userdomainName[1];
			config.put("ntlmdomain", domain);
		}
		// Credentials are sent only for a real user name. Null, empty and the literal text "null"
		// send none.
		if (userName != null && !"null".equalsIgnoreCase(userName) && !"".equals(userName)) {
			config.put("un", userName);
			config.put("ps", password);
		}
		// Collector logging is switched on only at log level 4.
		if(AMLog.getLogLevel() == 4) {
			config.put("log", "1");
		} else {
			config.put("log", "0");
		}
		return config;
	}

	/**
	 * Returns true when the host and port are present and the credentials fit the mode. It also
	 * sets isWindows and whether a credential check is needed, and stores a message on each
	 * rejection.
	 */
	private boolean validateArgs(String target, String port, String userName, String password) {
		boolean argsValidated = false;
		try {
			if (StringUtils.isBlank(target) || StringUtils.isBlank(port)) {
				ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.iis.server.inputarguments.host.errmsg"));
				return false;
			}
			// The OS checked is the one this JVM runs on.
			String osType = System.getProperty("os.name").toLowerCase();
			ctx.setWindows(osType.contains("win"));
			if (ctx.isWindows()) {
				// No credentials, or guest/guest, pass without a credential check, unless the URL
				// check is skipped, since then the credential check is the only test left.
				if ((StringUtils.isBlank(userName) && StringUtils.isBlank(password)) ||
						("guest".equalsIgnoreCase(userName) && "guest".equalsIgnoreCase(password))) {
					if (ctx.isSkipURLCheck()) {
						ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.iis.server.skip.url.check.credential.alert"));
					} else {
						ctx.setWMICredentialCheckRequired(false);
						argsValidated = true;
					}
				} else if (StringUtils.isBlank(userName) || StringUtils.isBlank(password)) {
					ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.iis.server.inputarguments.cred.errmsg"));
				} else {
					// WinRM also needs a port, which CheckAuthentication sets only for http or the
					// Advanced option.
					if (ctx.isWinrm() && (ctx.getWinrmPort() == null || ctx.getWinrmPort().isEmpty())) {
						ctx.setIisCheckAuthErrMsg(FormatUtil.getString("am.iis.server.inputarguments.winrm.port.errmsg"));
					} else {
						argsValidated = true;
					}
				}
			} else {
				argsValidated = true;
				ctx.setWMICredentialCheckRequired(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return argsValidated;
	}

	/**
	 * Performs the manage actions like Start/Stop/Recycle. Only one action is passed at a time.</br>
	 * type can be IIS-server/IIS-website/IIS-applicationpool/IIS-application. For every type of monitor,
	 * there is certain action allowed. Any mismatch between action and type will have not effect on the WMI server
	 * The params can be parent id of IIS-server.
	 * The type param is added just to make sure that some unintended combination is rejected.
	 * Also, the resources passed in the params have to belong to same IIS-server.
	 *
	 * @param resIDList   - The resources for which the action has to be made
	 * @param type        - The monitor type
	 * @param action      - The action which has to be performed
	 * @param auditProps-The properties passed to log the action in alarms module
	 * @return - Status of the action
	 */
	public HashMap<String, HashMap<String, String>> manageIISActions(String[] resIDList, String type, String action, Properties auditProps) {
		// Any unparsable id aborts the call with an empty map before anything is contacted.
		HashMap<String, HashMap<String, String>> toReturn = new HashMap<String, HashMap<String, String>>();
		List<Long> resIDs = new ArrayList<>();
		for (String resID : resIDList) {
			try {
				resIDs.add(Long.parseLong(resID));
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("IISServerDataCollector::" + "manageIISActions() :: Action : " + action + " :: " + "Exception in parsing resource id: " + resID + " :: " + "Resource IDs:" + Arrays.toString(resIDList));
				return toReturn;
			}
		}
		try {
			// The parent IIS server is found from the first id only.
			String parentID = DBUtil.getParentID(Integer.parseInt(resIDList[0]), "IIS-server");
			boolean isAppAgent = (AMCacheHandler.getAgentKeyForResourceIdFromCache(Long.parseLong(parentID)) > -1);
			if (isAppAgent) {
				AMLog.debug("IISServerDataCollector::" + "manageIISActions() :: Action : " + action + " :: " + "IIS server is monitored by AppAgent. Action cannot be performed. Resource IDs:" + Arrays.toString(resIDList));
				return toReturn;
			} else {
				ctx.setResourceID(Long.parseLong(parentID));
				Properties props = NewMonitorUtil.getArgsasProps("IIS-server", parentID);
				// The parent is added only so that one lookup returns its display name too. It is
				// then removed, so only the child resources are passed to performActions.
				resIDs.add(ctx.getResourceID());
				Map<Long, String> resourceNamesMap = DBUtil.getResourceIdsAndDisplayNameForIds(resIDs);
				String iisDisplayName = resourceNamesMap.get(ctx.getResourceID());
				resourceNamesMap.remove(ctx.getResourceID());
				String hostname = props.getProperty("host");
				String userName = props.getProperty("username");
				String password = props.getProperty("password");
				String mode  = props.getProperty("mode", "wmi");
				// The WinRM protocol and port are chosen the same way as in CheckAuthentication.
				if ("winrm".equalsIgnoreCase(mode)) {
					String protocol = props.getProperty("Protocol", "https");
					if ("http".equalsIgnoreCase(protocol)) {
						ctx.setProtocol("http");
						ctx.setWinrmPort("5985");
					}
					else{
						ctx.setProtocol("https");
					}
					String advanced = props.getProperty("Advanced", "False");
					if(advanced.equalsIgnoreCase("Yes")){
						ctx.setWinrmPort(props.getProperty("WinrmPort"));
					}
					toReturn = new IISWinrmDataCollector(ctx).performActions(hostname, userName, password, resourceNamesMap, type, action, auditProps);
				} else {
					toReturn = new IISWmiDataCollector(ctx).performActions(hostname, userName, password, resourceNamesMap, type, action, auditProps);
				}

				// The audit properties are filled after the action runs, so they are not set if
				// the action throws.
				auditProps.setProperty("RESOURCEID", parentID);
				auditProps.setProperty("IIS_HOST", hostname);
				auditProps.setProperty("IIS_DISPLAYNAME", iisDisplayName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("IISServerDataCollector::" + "manageIISActions() :: Action : " + action + " :: " + "Exception in performing action :: Resource IDs:" + Arrays.toString(resIDList));
		}
		return toReturn;
	}

	/**
	 * Delegates to a new WMI collector that shares this instance's context.
	 */
	public JSONObject fetchIISVbsScriptData(String hostname, String username, String password) {
		return new IISWmiDataCollector(ctx).fetchVbsScriptData(hostname, username, password);
	}

	/**
	 * vbsJson is the JSON returned by fetchIISVbsScriptData.
	 */
	public String fetchIISApplicationPoolData(JSONObject vbsJson) {
		return new IISWmiDataCollector(ctx).fetchApplicationPoolData(vbsJson);
	}
}
