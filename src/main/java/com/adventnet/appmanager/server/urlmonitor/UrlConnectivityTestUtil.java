package com.adventnet.appmanager.server.urlmonitor;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SAMLAuthenticatorUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.eum.url.httpclient.Cookie;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.calvodex.metrack.util.TrackerErrorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Provides on-the-fly availability, response code and response time details for
 * a URL using the URL data collector.
 */
public class UrlConnectivityTestUtil {

	public static final String ARG_URL = "url";
	public static final String ARG_MONITOR_TYPE = "monitortype";
	public static final String ARG_TIMEOUT = "timeout";
	public static final String ARG_METHOD = "method";
	public static final String ARG_PAYLOAD_TYPE = "payload";
	public static final String ARG_REQUEST_PARAMS = "req_param";
	public static final String ARG_FORM_PARAMS_ENCODED = "req_param_encoded";
	public static final String ARG_CRED_TYPE = "cred_type";
	public static final String ARG_USERNAME = "username";
	public static final String ARG_PASSWORD = "password";
	public static final String ARG_CREDENTIAL_ID = "cred_name";
	public static final String ARG_SAML_CONFIG_ID = "samlauth";
	public static final String ARG_SSL_VERSION = "ssl_version";
	public static final String ARG_HTTP_VERSION = "http_version";
	public static final String ARG_CLIENT_CERT = "iscertificate";
	public static final String ARG_CLIENT_CERT_FILE = "certFileName";
	public static final String ARG_CLIENT_CERT_PASSWORD = "cert_pass";
	public static final String ARG_CLIENT_CERT_UPLOADED = "isUploaded";
	public static final String ARG_HTTP_CONDITION = "httpcondition";
	public static final String ARG_HTTP_VALUE = "httpvalue";
	public static final String ARG_USER_AGENT = "useragent";
	public static final String ARG_TROUBLESHOOTING_MSG = "troubleshootingmsg";
	public static final String ARG_TROUBLESHOOTING_MSG_EN = "troubleshootingmsgen";

	private static final String ARG_PROXY = "isproxy";
	private static final String TRACKER_MESSAGE_KEY = "trackerMessage";

	private static final String DEFAULT_HTTP_CONDITION = "GT";
	private static final int DEFAULT_HTTP_VALUE = 200;
	public static final String CRED_TYPE_MANUAL = "0";
	public static final String CRED_TYPE_CREDENTIAL_MANAGER = "1";
	public static final String CRED_TYPE_SAML = "4";

	/**
	 * Data collector error codes that cause a retry with the opposite proxy setting.
	 */
	private static final Set<Integer> PROXY_RETRY_ERROR_CODES = new HashSet<>(Arrays.asList(
			5207, 5301, 5303, 5305, 5306, 5309, 5311, 5313, 5318
	));

	/**
	 * HTTP codes that point to a proxy or gateway problem: 407 proxy auth, 502 and 504 gateway
	 * errors.
	 */
	private static final Set<Integer> PROXY_RETRY_HTTP_CODES = new HashSet<>(Arrays.asList(
			407,
			502,
			504
	));

	/**
	 * Names are matched as a whole, case-insensitively. Any name containing one of these words,
	 * such as X-Api-Key or X-Session-Id, is treated as sensitive.
	 */
	private static final Pattern SENSITIVE_HEADER_NAME_PATTERN = Pattern.compile(
			"^(authorization|proxy-authorization|cookie|set-cookie|.*(token|auth|api[-_]?key|key|secret|signature|subscription|credential|password|passwd|pwd|session|assertion|saml|oauth|jwt|bearer|x-content-sha256).*)$",
			Pattern.CASE_INSENSITIVE);

	private static final Set<String> SAFE_REQUEST_HEADERS = new HashSet<>(Arrays.asList(
			"accept", "accept-encoding", "content-length", "content-type", "host", "user-agent"));

	private static final Set<String> SAFE_RESPONSE_HEADERS = new HashSet<>(Arrays.asList(
			"accept-ranges", "age", "cache-control", "connection", "content-encoding", "content-language",
			"content-length", "content-type", "date", "expires", "last-modified", "pragma", "server",
			"transfer-encoding", "vary", "via", "warning"));

	private static final int DEFAULT_TIMEOUT = 30;
	private static final int MAX_TIMEOUT_LIMIT = 300;
	public static final int MONITOR_ADDITION_CHECK_MAX_TIMEOUT = 120;
	private static final int MAX_RETRY_TIMEOUT = 120;
	private static final int MAX_RESPONSE_BODY_LENGTH = 512 * 1024;
	private static final String CLIENT_CERT_EXTENSION = ".p12";
	private static final String HOST_NAME_REGEX = "am.hostname";
	private static final int MAX_BYPASS_HOST_LENGTH = 255;

	/**
	 * Reverse lookup results, including failures, are kept for ten minutes with at most 500 hosts,
	 * which limits the DNS cost of repeated tests.
	 */
	private static final Cache<String, String> FQDN_HOST_CACHE = CacheBuilder.newBuilder()
			.maximumSize(500)
			.expireAfterWrite(10, TimeUnit.MINUTES)
			.build();

	/**
	 * Runs the on-the-fly connectivity test from a request and returns the result.
	 * Carries out proxy retry and tracking of a failed monitor addition attempt.
	 *
	 * @param request
	 * @param handler - monitor type specific behaviour
	 * @param isAddOrUpdate - true only when the test is run for monitor addition/update
	 *
	 * @return connectivity test result
	 */
	public static JSONObject testConnectivity(HttpServletRequest request, UrlConnectivityTestHandler handler, boolean isAddOrUpdate) {
		Map<String,String> headers = new HashMap<>();
		Map<String,String> args = handler.buildArgs(request, headers);
		if(args == null) {
			args = new HashMap<>();
		}
		setHandlerArgs(args, handler);
		// Proxy retry is only used for interactive add/update tests, and never on the admin
		// server.
		boolean enableProxyRetry = isAddOrUpdate && !EnterpriseUtil.isAdminServer();

		JSONObject result = runTest(args, headers, enableProxyRetry);
		// The tracker message is removed before the result is returned to the client, because it
		// is internal English text meant only for error tracking.
		String trackerMessage = (String) result.remove(TRACKER_MESSAGE_KEY);

		// Both a failed test and a test that could not run, such as a missing URL or certificate,
		// are tracked, since each result carries available=false.
		if (isAddOrUpdate && !result.optBoolean("available", false)) {
			trackMonitorAdditionError(handler.getMonitorType(), trackerMessage, extractHost(args.get(ARG_URL)));
		}

		JSONObject proxyRetry = result.optJSONObject("proxyRetry");
		if (proxyRetry != null) {
			// canUpdateProxy is evaluated only when a retry actually succeeded, because that is
			// the only time the client can offer the bypass.
			proxyRetry.put("canUpdateProxy", canUpdateProxy(request));
		}
		return result;
	}

	/**
	 * Checks whether the logged-in user is allowed to use the on-the-fly connectivity test.
	 *
	 * @param request
	 *
	 * @return true if the user is an administrator
	 */
	public static boolean canTestConnectivity(HttpServletRequest request) {
		return request.isUserInRole("ADMIN") || request.isUserInRole("ENTERPRISEADMIN");
	}

	/**
	 * Identifies whether the host can be added as a proxy bypass host from the
	 * connectivity test result page. Administrators can normally do this, but
	 * the admin server, plugin environments without a custom proxy
	 * configuration and delegated admins cannot update the global proxy settings.
	 *
	 * @param request
	 *
	 * @return true if the logged-in user can bypass the proxy for the tested host
	 */
	private static boolean canUpdateProxy(HttpServletRequest request) {
		try {
			// Delegated admins and the admin server are refused even for admin roles. In plugin
			// mode the update is allowed only when a custom proxy configuration is enabled.
			if (request.isUserInRole("ADMIN") || request.isUserInRole("ENTERPRISEADMIN")) {
				if (DBUtil.isDelegatedAdmin(request.getRemoteUser())) {
					return false;
				}
				if (EnterpriseUtil.isAdminServer()) {
					return false;
				}
				return !(PluginUtil.isPlugin() && !DBUtil.getGlobalConfigValueasBoolean("PLUGIN_CUSTOM_PROXY_SERVER_CONFIGURATION"));
			}
		} catch (Exception e) {
			AMLog.debug("UrlConnectivityTestUtil : Exception while checking the proxy update access : "+e.getMessage());
		}
		return false;
	}

	/**
	 * Runs the on-the-fly connectivity test for an already added monitor.
	 * For a managed (probe) server monitor on the admin server, the test is
	 * handed over to the probe server to which the monitor is assigned.
	 *
	 * @param resourceID - resource id of the monitor
	 * @param handler - monitor type specific behaviour
	 *
	 * @return connectivity test result
	 */
	public static JSONObject testConnectivityForMonitor(long resourceID, UrlConnectivityTestHandler handler) {
		// The probe hand-off needs all three conditions: running on the admin server, the monitor
		// belongs to a managed server (index > 0), and the handler supports a probe test service.
		// Otherwise the test runs locally.
		if (EnterpriseUtil.isAdminServer() && EnterpriseUtil.getManagedServerIndex(resourceID) > 0 && StringUtils.isNotEmpty(handler.getProbeTestServiceUri())) {
			String probeServerName = getProbeServerName(resourceID);
			JSONObject result = testConnectivityForMonitorInProbe(resourceID, handler.getProbeTestServiceUri(), probeServerName);
			result.put("probeServer", probeServerName);
			return result;
		}
		return runTestForMonitor(resourceID, handler);
	}

	/**
	 * Gets the display name of the probe server to which the monitor is assigned.
	 *
	 * @param resourceID - resource id of the monitor
	 *
	 * @return probe server name (host:port) or an empty string
	 */
	private static String getProbeServerName(long resourceID) {
		String probeName = EnterpriseUtil.getManagedServerNameWithPort(String.valueOf(resourceID));
		if (StringUtils.isEmpty(probeName)) {
			// When no managed server name is known, the raw probe host is used, and an empty
			// string is the last fallback.
			probeName = valueOrDefault(EnterpriseUtil.getMASDetailsOfResourceId(resourceID).getProperty("host"), "");
		}
		return probeName;
	}

	/**
	 * Runs the saved monitor's connectivity test in the probe server to which
	 * the monitor is assigned by calling the probe-side test service.
	 *
	 * @param resourceID - resource id of the monitor
	 * @param serviceUri - service URI in the probe server build
	 * @param probeServerName - display name of the probe server
	 *
	 * @return connectivity test result
	 */
	private static JSONObject testConnectivityForMonitorInProbe(long resourceID, String serviceUri, String probeServerName) {
		Properties probeDetails = EnterpriseUtil.getMASDetailsOfResourceId(resourceID);
		String host = probeDetails.getProperty("host");
		String port = probeDetails.getProperty("port");
		String probeId = probeDetails.getProperty("probeID");
		JSONObject result = newResult();

		if (StringUtils.isEmpty(host) || StringUtils.isEmpty(port) || StringUtils.isEmpty(probeId)) {
			AMLog.debug("UrlConnectivityTestUtil : testConnectivityForMonitorInProbe : Probe Server not found for the monitor "+resourceID);
			result.put("errorMessage", FormatUtil.getString("am.webclient.url.testconnectivity.genericerror"));
			return result;
		}
		try {
			Map<String, String> params = new HashMap<>();
			params.put("resourceid", String.valueOf(resourceID));

			HTTPResponse response = new EnterpriseConnectionUtil().initProbeConnection(host, Integer.parseInt(port), serviceUri)
					.setReadTimeout(300 + Constants.socketTimeOut * 4)
					.setParam(params)
					.getProbeServerResponse(Integer.parseInt(probeId));

			if (response == null || response.getResponseCode() != 200) {
				AMLog.debug("UrlConnectivityTestUtil : testConnectivityForMonitorInProbe : Unexpected response from the Probe Server "+host+":"+port+" for the monitor "+resourceID+" | responseCode="+(response != null ? response.getResponseCode() : -1));
				// A null response or a connectivity error code means the probe is unreachable,
				// which is reported with its host and port. Any other non-200 response gets the
				// generic error.
				if (response == null || EnterpriseConnectionUtil.isConnectivityFalure(response.getErrorCode())) {
					result.put("errorMessage", FormatUtil.getString("am.restapi.managedserver.downmsg", new String[]{AMSecurityUtil.encodeHTML(host), AMSecurityUtil.encodeHTML(port)}));
				} else {
					result.put("errorMessage", FormatUtil.getString("am.webclient.url.testconnectivity.genericerror"));
				}
				return result;
			}

			String probeResponse = readResponseText(response);
			// An older probe build answers with response-code 4008 instead of a test result. This
			// is detected before parsing so it is not mistaken for a malformed result.
			if (isUnsupportedServiceResponse(probeResponse)) {
				AMLog.debug("UrlConnectivityTestUtil : testConnectivityForMonitorInProbe : The Probe Server "+host+":"+port+" does not support the connectivity test (older version) for the monitor "+resourceID);
				result.put("errorMessage", FormatUtil.getString("am.webclient.url.testconnectivity.probe.notsupported", new String[]{AMSecurityUtil.encodeHTML(probeServerName)}));
				return result;
			}
			// The probe result is returned as received; its tracker message and internal fields
			// have already been handled on the probe side.
			return new JSONObject(probeResponse);
		} catch (Exception e) {
			AMLog.debug("UrlConnectivityTestUtil : testConnectivityForMonitorInProbe : Exception while testing the monitor "+resourceID+" in the Probe Server "+host+":"+port+" : "+e.getMessage(), e);
		}
		result.put("errorMessage", FormatUtil.getString("am.webclient.url.testconnectivity.genericerror"));
		return result;
	}

	/**
	 * Reads the response text from the given probe response.
	 *
	 * @param response
	 *
	 * @return trimmed response text
	 */
	private static String readResponseText(HTTPResponse response) throws IOException {
		StringBuilder responseText = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(response.getInputStream(), StandardCharsets.UTF_8))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped when joining the lines. This is acceptable for JSON and
				// XML, but it means the text is not byte-for-byte the same as the response.
				responseText.append(line);
			}
		}
		return responseText.toString().trim();
	}

	/**
	 * Checks whether the probe response indicates that the probe build does
	 * not support the connectivity test service (response code 4008 in a
	 * JSON or XML response).
	 *
	 * @param probeResponse - response text from the probe server
	 *
	 * @return true if the service is not supported by the probe build
	 */
	private static boolean isUnsupportedServiceResponse(String probeResponse) {
		// Only the first character decides the format. Text that is neither JSON nor XML is
		// treated as supported, and the caller then tries to parse it as JSON.
		if (probeResponse.startsWith("{")) {
			try {
				return "4008".equals(new JSONObject(probeResponse).optString("response-code", ""));
			} catch (JSONException e) {
				return false;
			}
		} else if (probeResponse.startsWith("<")) {
			return probeResponse.contains("response-code=\"4008\"");
		}
		return false;
	}

	/**
	 * Runs the on-the-fly connectivity test using the saved monitor's details
	 * on the current server.
	 *
	 * @param resourceID - resource id of the monitor
	 * @param handler - monitor type specific behaviour
	 *
	 * @return connectivity test result
	 */
	private static JSONObject runTestForMonitor(long resourceID, UrlConnectivityTestHandler handler) {
		Map<String,String> headers = new HashMap<>();
		Map<String,String> args = handler.buildArgs(resourceID, headers);
		if (args == null) {
			JSONObject errorResult = newResult();
			errorResult.put("errorMessage", FormatUtil.getString("am.webclient.url.testconnectivity.genericerror"));
			return errorResult;
		}
		setHandlerArgs(args, handler);
		return testConnectivity(args, headers, false);
	}

	/**
	 * Runs the on-the-fly connectivity test before creating the monitor, with
	 * the timeout limited for monitor addition. Retry with the opposite proxy
	 * setting is not carried out. A failed monitor addition attempt is tracked.
	 *
	 * @param args - parameters of the monitor addition
	 * @param headers - custom headers from the request
	 * @param handler - monitor type specific behaviour
	 *
	 * @return connectivity test result
	 */
	public static JSONObject checkAvailabilityForMonitorAddition(Map<String,String> args, Map<String,String> headers, UrlConnectivityTestHandler handler) {
		setHandlerArgs(args, handler);
		// Monitor addition caps the timeout at 120 seconds on top of the global maximum. Example:
		// a requested 300 with an allowed maximum of 300 becomes 120.
		args.put(ARG_TIMEOUT, String.valueOf(Math.min(getEffectiveTimeout(args), MONITOR_ADDITION_CHECK_MAX_TIMEOUT)));

		JSONObject result = runTest(args, headers, false);
		String trackerMessage = (String) result.remove(TRACKER_MESSAGE_KEY);
		if (!result.optBoolean("available", false)) {
			trackMonitorAdditionError(handler.getMonitorType(), trackerMessage, extractHost(args.get(ARG_URL)));
		}
		return result;
	}

	/**
	 * Writes the connectivity test result to the response as JSON.
	 *
	 * @param response
	 * @param result
	 */
	public static void writeResponse(HttpServletResponse response, JSONObject result) throws Exception {
		response.setContentType("application/json; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.write(result.toString());
		out.flush();
	}

	/**
	 * Runs the on-the-fly connectivity test and removes the tracker message from the result.
	 *
	 * @param args - parameters of the connectivity test
	 * @param headers - custom headers (Header-Name -> Header-Value)
	 * @param enableProxyRetry - carry out retry with the opposite proxy setting on a proxy related failure
	 *
	 * @return test result (with the notification message set if the test could not be run)
	 */
	private static JSONObject testConnectivity(Map<String,String> args, Map<String,String> headers, boolean enableProxyRetry) {
		JSONObject result = runTest(args, headers, enableProxyRetry);
		result.remove(TRACKER_MESSAGE_KEY);
		return result;
	}

	/**
	 * Runs the on-the-fly connectivity test, and removes the uploaded (temp)
	 * client certificate file used during the test.
	 *
	 * @param args - parameters of the connectivity test
	 * @param headers - custom headers (Header-Name -> Header-Value)
	 * @param enableProxyRetry - carry out retry with the opposite proxy setting on a proxy related failure
	 *
	 * @return test result (with the notification message set if the test could not be run)
	 */
	private static JSONObject runTest(Map<String,String> args, Map<String,String> headers, boolean enableProxyRetry) {
		try {
			return runConnectivityTest(args, headers, enableProxyRetry);
		} finally {
			// The uploaded temp certificate is deleted even when the test throws, and only after a
			// possible retry has also used it.
			deleteUploadedClientCert(args);
		}
	}

	/**
	 * Validates the test arguments, collects the URL data once, evaluates the
	 * availability, and retries with the opposite proxy setting on a proxy
	 * related failure.
	 *
	 * @param args - parameters of the connectivity test
	 * @param headers - custom headers (Header-Name -> Header-Value)
	 * @param enableProxyRetry - carry out retry with the opposite proxy setting on a proxy related failure
	 *
	 * @return test result (with the notification message set if the test could not be run)
	 */
	private static JSONObject runConnectivityTest(Map<String,String> args, Map<String,String> headers, boolean enableProxyRetry) {
		if(headers == null) {
			headers = new HashMap<>();
		}
		String url = args != null ? args.get(ARG_URL) : null;
		if(url == null || url.trim().isEmpty()) {
			JSONObject result = newResult();
			result.put("errorMessage", FormatUtil.getString("am.webclient.hostdiscovery.urlmon.alert.url"));
			result.put(TRACKER_MESSAGE_KEY, toPlainText(FormatUtil.getStringEn("am.webclient.hostdiscovery.urlmon.alert.url", false)));
			return result;
		}
		// When a client certificate is requested but the file name is empty, the upload flag tells
		// apart a file of the wrong type (copyCertFile returned "") from no file at all.
		if ("on".equals(args.get(ARG_CLIENT_CERT)) && StringUtils.isEmpty(args.get(ARG_CLIENT_CERT_FILE))) {
			String messageKey = Boolean.parseBoolean(args.get(ARG_CLIENT_CERT_UPLOADED)) ? "am.webclient.url.client.certificate.wrong.type" : "am.webclient.url.client.certificate.empty.alert";
			JSONObject result = newResult();
			result.put("errorMessage", FormatUtil.getString(messageKey));
			result.put(TRACKER_MESSAGE_KEY, toPlainText(FormatUtil.getStringEn(messageKey, false)));
			return result;
		}

		String host = extractHost(url);
		boolean globalProxyEnabled = false;
		boolean initialUsedProxy = false;
		// A failure while reading the proxy configuration leaves both flags false, so the test
		// runs without a proxy instead of being aborted.
		try {
			globalProxyEnabled = DBUtil.getGlobalConfigValueasBoolean("useproxy");
			initialUsedProxy = host != null
					&& !host.isEmpty()
					&& isProxyRequired(host);
		} catch (Exception e) {
			AMLog.debug("UrlConnectivityTestUtil : could not resolve proxy setting for host : "+e.getMessage());
		}
		// The proxy decision is written into args, so collectUrlData reads the same choice that
		// the retry logic flips. collectUrlData also needs the global useproxy flag to be on
		// before it actually uses a proxy.
		args.put(ARG_PROXY, initialUsedProxy ? "on" : "off");

		JSONObject result = collect(args, headers);
		// A failure counts as proxy related when either the data collector error code or the HTTP
		// code is in the retry sets. A missing or non-numeric value parses to -1, which is in
		// neither set.
		boolean proxyRelatedFailure = PROXY_RETRY_ERROR_CODES.contains(parseIntOrDefault(result.optString("errorCode", ""), -1))
						|| PROXY_RETRY_HTTP_CODES.contains(parseIntOrDefault(result.optString("responseCode", ""), -1));
		AMLog.debug("UrlConnectivityTestUtil : testConnectivity() | initialUsedProxy="+initialUsedProxy+" | globalProxyEnabled="+globalProxyEnabled+" | proxyRelatedFailure="+proxyRelatedFailure+" | available="+result.optBoolean("available", false)+" | responseCode="+result.optString("responseCode", "")+" | errorCode="+result.optString("errorCode", ""));

		if(enableProxyRetry && !result.optBoolean("available", false) && proxyRelatedFailure) {
			AMLog.debug("UrlConnectivityTestUtil : testConnectivity() | retrying with opposite proxy setting");
			// The retry flips whatever proxy choice the first attempt made. Going from no proxy to
			// proxy is only possible when a global proxy is configured; going from proxy to direct
			// is always attempted.
			boolean retryWithProxy = !initialUsedProxy;
			boolean retryFeasible = retryWithProxy ? globalProxyEnabled : true;
			if(retryFeasible) {
				// The retry works on a copy of the arguments and headers. The first attempt's args
				// keep their own proxy and timeout values for the condition check further down.
				Map<String,String> retryArgs = new HashMap<>(args);
				retryArgs.put(ARG_PROXY, retryWithProxy ? "on" : "off");
				// The retry timeout is capped at MAX_RETRY_TIMEOUT. Example: an effective timeout
				// of 300 allows the retry only 120 seconds, so the whole test lasts at most about
				// 420 seconds.
				retryArgs.put(ARG_TIMEOUT, String.valueOf(Math.min(getEffectiveTimeout(args), MAX_RETRY_TIMEOUT)));
				JSONObject retryResult = collect(retryArgs, new HashMap<>(headers));
				AMLog.debug("UrlConnectivityTestUtil : testConnectivity() | retry result | retriedWithProxy="+retryWithProxy+" | available="+retryResult.optBoolean("available", false)+" | responseCode="+retryResult.optString("responseCode", "")+" | errorCode="+retryResult.optString("errorCode", ""));
				// Only a successful retry is reported. The main result still holds the first
				// attempt's failure and availability, and proxyRetry carries the hint that the
				// other setting worked.
				if(retryResult.optBoolean("available", false)) {
					JSONObject proxyRetry = new JSONObject();
					proxyRetry.put("retried", true);
					proxyRetry.put("retriedWithProxy", retryWithProxy);
					proxyRetry.put("host", host != null ? host : "");
					proxyRetry.put("message", retryWithProxy
							? FormatUtil.getString("am.webclient.url.testconnectivity.proxy.succeedwithproxy")
							: FormatUtil.getString("am.webclient.url.testconnectivity.proxy.succeedwithoutproxy"));
					proxyRetry.put("failedReason", result.optString("reason", ""));
					proxyRetry.put("retryStatus", getResponseCodeStatus(parseIntOrDefault(retryResult.optString("responseCode", ""), -1)));
					result.put("proxyRetry", proxyRetry);
				}
			} else {
				AMLog.debug("UrlConnectivityTestUtil : testConnectivity() | retry with the proxy is not possible as no proxy is configured globally");
			}
		}
		// errorCode and reason are only needed internally for the retry decision and the
		// failedReason text, so they are stripped before the result leaves this class.
		result.remove("errorCode");
		result.remove("reason");

		setResponseCodeCondition(result, args);
		// Internal response codes are still used for the condition check above. They are only
		// hidden from the displayed responseCode here, so this step must stay after
		// setResponseCodeCondition.
		if (UrlDataCollector.isInternalResponseCode(parseIntOrDefault(result.optString("responseCode", ""), -1))) {
			result.put("responseCode", "-");
		}
		return result;
	}

	/**
	 * Sets the monitor type and the troubleshooting messages used for the
	 * connectivity test in the test arguments.
	 *
	 * @param args - parameters of the connectivity test
	 * @param handler - monitor type specific behaviour
	 */
	private static void setHandlerArgs(Map<String,String> args, UrlConnectivityTestHandler handler) {
		// A monitor type already present in args takes priority over the handler's type, while the
		// troubleshooting messages are always taken from the handler.
		if (StringUtils.isEmpty(args.get(ARG_MONITOR_TYPE))) {
			args.put(ARG_MONITOR_TYPE, handler.getMonitorType());
		}
		args.put(ARG_TROUBLESHOOTING_MSG, handler.getTroubleshootingMessage());
		args.put(ARG_TROUBLESHOOTING_MSG_EN, handler.getTroubleshootingMessageEn());
	}

	/**
	 * Identifies whether the proxy server should be used for requests to the given
	 * host or IP, also checking the fully qualified host name of the host.
	 *
	 * @param host - host or IP in the URL
	 *
	 * @return true if the proxy server is used for the host
	 */
	private static boolean isProxyRequired(String host) {
		// The plain host check runs first. The reverse lookup for the fully qualified name happens
		// only when the host would otherwise use the proxy, which avoids DNS work for hosts that
		// are already bypassed.
		if (!ProxyUtil.isProxyRequired(host)) {
			return false;
		}
		return ProxyUtil.isProxyRequired(host, getFqdnHost(host));
	}

	/**
	 * Gets the fully qualified host name for the given host. When the host is an
	 * IP address, reverse lookup is carried out to find its host name. For any
	 * lookup failure, the given host is returned as such. Data is cached for
	 * 10 minutes.
	 *
	 * @param host - host or IP
	 *
	 * @return fully qualified host name of the host
	 */
	private static String getFqdnHost(String host) {
		// The cache key is trimmed and lower-cased, so "Host" and "host " share one entry.
		String cacheKey = host.trim().toLowerCase(Locale.ENGLISH);
		String fqdnHost = FQDN_HOST_CACHE.getIfPresent(cacheKey);
		if(fqdnHost != null) {
			return fqdnHost;
		}
		try {
			// getCanonicalHostName does a reverse lookup for an IP address. When that lookup fails
			// it returns the textual address rather than throwing, and that value is cached as
			// well.
			fqdnHost = InetAddress.getByName(host).getCanonicalHostName();
			FQDN_HOST_CACHE.put(cacheKey, fqdnHost);
			return fqdnHost;
		} catch (Exception e) {
			AMLog.debug("UrlConnectivityTestUtil : Unable to resolve the fully qualified name of the host : "+e.getMessage());
		}
		// A failed lookup is cached as the host itself, so an unresolvable host is not looked up
		// again for ten minutes.
		FQDN_HOST_CACHE.put(cacheKey, host);
		return host;
	}

	/**
	 * Copies the uploaded client certificate file to a temp location, if the
	 * request contains an uploaded file. The temp file is shared across the
	 * retries for the same test request and is removed once the test (including
	 * any proxy retry) is completed.
	 *
	 * @param request
	 *
	 * @return file name of the copied client certificate, or null if no file is uploaded or it could not be copied
	 */
	static String copyUploadedClientCert(HttpServletRequest request) {
		try {
			UploadedFileItem fileItem = AMSecurityUtil.getFirstUploadedFile(request);
			if(fileItem == null || fileItem.getUploadedFile() == null) {
				return null;
			}
			return copyCertFile(fileItem);
		} catch (Exception e) {
			AMLog.debug("UrlConnectivityTestUtil : Exception while copying client certificate file : "+e.getMessage());
		}
		return null;
	}

	/**
	 * Tracks a failed monitor addition attempt from the connectivity test,
	 * with the host passed as a mask property.
	 *
	 * @param monitorType - display name of the monitor type
	 * @param trackerMessage - error message in English (without any HTML)
	 * @param host - host in the URL (may be a FQDN or IP)
	 */
	private static void trackMonitorAdditionError(String monitorType, String trackerMessage, String host) {
		try {
			if(trackerMessage != null && !trackerMessage.trim().isEmpty()) {
				TrackerErrorUtil.insertMonitorAdditionError(monitorType, trackerMessage, getTrackerMaskProps(host));
			}
		} catch (Exception e) {
			AMLog.debug("UrlConnectivityTestUtil : Exception while tracking monitor addition error : "+e.getMessage());
		}
	}

	/**
	 * New properties map of masked values, which will be added to the error records.
	 *
	 * @param hostname - host name to be masked in the error message
	 *
	 * @return properties map of masked values
	 */
	private static Properties getTrackerMaskProps(String hostname) {
		Properties maskProps = new Properties();
		if(hostname != null && !hostname.trim().isEmpty()) {
			maskProps.setProperty("host", hostname.trim());
		}
		return maskProps;
	}

	/**
	 * Adds or removes the host from the request in the proxy bypass list
	 * stored against the bypassproxyaddress config, if the user can update
	 * the proxy settings.
	 *
	 * @param request
	 *
	 * @return JSON with the update status and the notification message on failure
	 */
	public static JSONObject updateProxyBypass(HttpServletRequest request) {
		if(!canUpdateProxy(request)) {
			AMLog.debug("UrlConnectivityTestUtil : updateProxyBypass : rejected, the user cannot update the proxy settings");
			JSONObject result = new JSONObject();
			result.put("success", false);
			result.put("errorMessage", FormatUtil.getString("am.webclient.url.testconnectivity.proxy.noaccess"));
			return result;
		}
		String bypassHost = request.getParameter("bypassHost");
		// Any value other than "false", including a missing parameter, means add to the bypass
		// list.
		boolean bypass = !"false".equalsIgnoreCase(request.getParameter("bypass"));
		return updateProxyBypass(bypassHost, bypass);
	}

	/**
	 * Updates (adds or removes) the host in the proxy bypass list.
	 *
	 * @param host - host to be updated in the bypass proxy list
	 * @param bypass - true to bypass the proxy server for the host
	 *
	 * @return JSON with the update status and the notification message on failure
	 */
	private static JSONObject updateProxyBypass(String host, boolean bypass) {
		JSONObject result = new JSONObject();
		result.put("success", false);
		if (host == null || host.trim().isEmpty()) {
			return result;
		}
		String bypassHost = host.trim();
		if(!isValidBypassHost(bypassHost)) {
			AMLog.debug("UrlConnectivityTestUtil : updateProxyBypass : rejected invalid bypass host");
			result.put("errorMessage", FormatUtil.getString("am.webclient.url.testconnectivity.proxy.invalidhost"));
			return result;
		}
		try {
			String existing = DBUtil.hasGlobalConfigValue("bypassproxyaddress") ? DBUtil.getGlobalConfigValue("bypassproxyaddress") : "";
			List<String> entries = getBypassEntries(existing);
			// Existing entries are compared case-insensitively and all copies are removed. Adding
			// re-appends one copy at the end, and removing keeps the remaining entries in order.
			boolean present = entries.removeIf(entry -> entry.equalsIgnoreCase(bypassHost));
			// The config and ProxyUtil are written only when the state really changes. Asking to
			// add a host that is already present leaves the list as it is.
			if (bypass && !present) {
				entries.add(bypassHost);
				DBUtil.insertOrUpdateGlobalConfigValue("bypassproxyaddress", String.join(";", entries));
				ProxyUtil.doByPassProxy(bypassHost);
			} else if (!bypass && present) {
				DBUtil.insertOrUpdateGlobalConfigValue("bypassproxyaddress", String.join(";", entries));
				ProxyUtil.removeByPassProxy(bypassHost);
			}
			// After the update the effective proxy decision is checked again. When it still
			// contradicts the request, such as a host still bypassed through another rule, the
			// call reports failure even though the config was saved.
			if (isProxyRequired(bypassHost) == bypass) {
				AMLog.debug("UrlConnectivityTestUtil : updateProxyBypass : the proxy configuration of the host is not fixed | bypass="+bypass+" | hostEntryPresent="+present);
				String messageKey = !bypass && DBUtil.getGlobalConfigValueasBoolean("useproxy")
						? "am.webclient.url.testconnectivity.proxy.bypassedbyothersetting"
						: "am.webclient.url.testconnectivity.proxy.updatefailed";
				result.put("errorMessage", FormatUtil.getString(messageKey, new String[]{AMSecurityUtil.encodeHTML(bypassHost)}));
				return result;
			}
			result.put("success", true);
			result.put("host", bypassHost);
		} catch (Exception e) {
			AMLog.debug("UrlConnectivityTestUtil : Exception occurred while updating proxy bypass : "+e.getMessage(), e);
		}
		return result;
	}

	private static boolean isValidBypassHost(String host) {
		// Hosts longer than 255 characters or starting with '.' or '-' are rejected. Colons and
		// brackets are rejected too, so ports and IPv6 literals never reach the ';'-separated
		// list.
		if (host.length() > MAX_BYPASS_HOST_LENGTH || host.startsWith(".") || host.startsWith("-")) {
			return false;
		}
		if (StringUtils.containsAny(host, ':', '[', ']')) {
			return false;
		}
		return AMSecurityUtil.matchPattern(host, HOST_NAME_REGEX, true);
	}

	/**
	 * Parses the semicolon separated bypass list into a mutable list of non-empty entries.
	 *
	 * @param bypassList - config value of the bypass proxy addresses
	 *
	 * @return mutable list of non-empty entries
	 */
	private static List<String> getBypassEntries(String bypassList) {
		List<String> entries = new ArrayList<>();
		if(bypassList == null) {
			return entries;
		}
		for (String token : bypassList.split(";")) {
			String entry = token.trim();
			if (!entry.isEmpty()) {
				entries.add(entry);
			}
		}
		return entries;
	}

	/**
	 * Decodes the custom headers into a map of header name -> header value.
	 *
	 * @param customHeaders - encoded custom headers
	 * @param headers - map to which the decoded headers are added
	 */
	static void unpackCustomHeaders(String customHeaders, Map<String,String> headers) {
		if (customHeaders == null || customHeaders.trim().isEmpty()) {
			return;
		}
		try {
			// Headers are '#'-separated "name_sep_value" entries with '#' escaped as _hash_.
			// Tokens without _sep_ are ignored, a missing value becomes "", and text after a
			// second _sep_ is dropped.
			StringTokenizer headerValues = new StringTokenizer(customHeaders, "#");
			while (headerValues.hasMoreElements()) {
				String headerValue = headerValues.nextToken();
				if (headerValue.indexOf("_sep_") != -1) {
					String header = headerValue.split("_sep_")[0].replaceAll("_hash_", "#");
					String value = headerValue.split("_sep_").length > 1 ? headerValue.split("_sep_")[1].replaceAll("_hash_", "#") : "";
					headers.put(header, value);
				}
			}
		} catch (Exception e) {
			AMLog.debug("UrlConnectivityTestUtil : Exception while unpacking custom headers : "+e.getMessage());
		}
	}

	/**
	 * Every field starts as "-" or "", so the client always gets the full set of keys even when
	 * collection fails.
	 */
	private static JSONObject newResult(){
		JSONObject result = new JSONObject();
		result.put("available", false);
		result.put("responseCode", "-");
		result.put("responseTime", "-");
		result.put("firstByteTime", "-");
		result.put("lastByteTime", "-");
		result.put("dnsTime", "-");
		result.put("connectionTime", "-");
		result.put("currentPageSize", "-");
		result.put("requestHeaders", "");
		result.put("responseHeaders", "");
		result.put("responseBody", "");
		result.put("errorMessage", "");
		return result;
	}

	/**
	 * Executes the connectivity test once, evaluates availability, and
	 * generates the notification message if the URL is not available.
	 *
	 * @param args - parameters of the connectivity test
	 * @param headers - custom headers (Header-Name -> Header-Value)
	 *
	 * @return test result
	 */
	private static JSONObject collect(Map<String,String> args, Map<String,String> headers) {
		JSONObject result = newResult();
		try
		{
			Map<String,String> data = collectUrlData(args, headers);
			String responseCode = valueOrDefault(data.get("responseCode"), "-");
			result.put("responseCode", responseCode);
			result.put("responseTime", valueOrDefault(data.get("responseTime"), "-"));
			result.put("firstByteTime", valueOrDefault(data.get("firstByteTime"), "-"));
			result.put("lastByteTime", valueOrDefault(data.get("lastByteTime"), "-"));
			result.put("dnsTime", valueOrDefault(data.get("dnsTime"), "-"));
			result.put("connectionTime", valueOrDefault(data.get("connectionTime"), "-"));
			result.put("currentPageSize", valueOrDefault(data.get("currentPageSize"), "-"));
			result.put("requestHeaders", valueOrDefault(data.get("requestHeaders"), ""));
			result.put("responseHeaders", valueOrDefault(data.get("responseHeaders"), ""));
			String responseBody = valueOrDefault(data.get("responseBody"), "");
			if(responseBody.length() > MAX_RESPONSE_BODY_LENGTH) {
				// The body is cut to 512 KB (524288 characters), and the client is told about this
				// through responseBodyTruncated.
				responseBody = responseBody.substring(0, MAX_RESPONSE_BODY_LENGTH);
				result.put("responseBodyTruncated", true);
			}
			result.put("responseBody", responseBody);
			result.put("errorCode", valueOrDefault(data.get("errorCode"), ""));

			int rc = parseIntOrDefault(responseCode, -1);
			boolean available = evaluateAvailability(rc, args);
			result.put("available", available);
			if(available) {
				result.put("errorMessage", "");
			} else {
				// The localized reason goes into the HTML dialog, while the English reason, based
				// on the host rather than the full URL, feeds the tracker message.
				String reason = reasonForFailure(rc, data.get("errorCode"), data.get("requestUrl"));
				result.put("errorMessage", buildUnavailableMessage(reason, args.get(ARG_TROUBLESHOOTING_MSG)));
				result.put("reason", reason);
				result.put(TRACKER_MESSAGE_KEY, buildTrackerMessage(reasonForFailureEn(rc, data.get("errorCode"), extractHost(args.get(ARG_URL))), args.get(ARG_TROUBLESHOOTING_MSG_EN)));
			}
		}
		catch(Exception e){
			AMLog.debug("UrlConnectivityTestUtil : Exception while testing connectivity : "+e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Builds the notification message to describe the reason for availability failure.
	 *
	 * @param responseCode - HTTP response code from the last test run
	 * @param errorCode - data collector error code behind a failed test run (set when the response code is not available)
	 * @param requestUrl - URL that was attempted
	 *
	 * @return notification message in the client language
	 */
	private static String reasonForFailure(int responseCode, String errorCode, String requestUrl) {
		// A positive HTTP code wins over the error code. An internal code is shown only by its
		// status text, without the "response code" prefix.
		if (responseCode > 0) {
			String status = FormatUtil.getString(String.valueOf(responseCode));
			if (UrlDataCollector.isInternalResponseCode(responseCode)) {
				return status;
			}
			return withStatus(FormatUtil.getString("am.action.responsecode.value", new String[]{String.valueOf(responseCode)}), status, responseCode);
		}

		int dcErrorCode = parseIntOrDefault(errorCode, -1);
		if (dcErrorCode > 0) {
			String key = "eum.dc.errorcode." + dcErrorCode;
			// FormatUtil returns the key itself when no text exists, so unknown error codes fall
			// back to the generic key "600".
			if (key.equals(FormatUtil.getString(key))) {
				key = "600";
			}
			return FormatUtil.getString(key, new String[]{requestUrl != null ? AMSecurityUtil.encodeHTML(requestUrl) : ""});
		}
		// This text is used when there is neither a response code nor an error code, for example
		// when collection threw before any data was collected.
		return FormatUtil.getString("am.webclient.discovery.host.authentication.text2");
	}

	/**
	 * Builds the notification message to describe the reason for availability failure in English.
	 *
	 * @param responseCode - HTTP response code from the last test run
	 * @param errorCode - data collector error code behind a failed test run (set when the response code is not available)
	 * @param host - host in the URL
	 *
	 * @return notification message in English
	 */
	private static String reasonForFailureEn(int responseCode, String errorCode, String host) {
		if (responseCode > 0) {
			String status = FormatUtil.getStringEn(String.valueOf(responseCode), false);
			if (UrlDataCollector.isInternalResponseCode(responseCode)) {
				return status;
			}
			return withStatus(MessageFormat.format(FormatUtil.getStringEn("am.action.responsecode.value", false), String.valueOf(responseCode)), status, responseCode);
		}

		int dcErrorCode = parseIntOrDefault(errorCode, -1);
		if (dcErrorCode > 0) {
			String key = "eum.dc.errorcode." + dcErrorCode;
			if (key.equals(FormatUtil.getStringEn(key, false))) {
				key = "600";
			}
			return MessageFormat.format(FormatUtil.getStringEn(key, false), host != null ? host : "");
		}
		return FormatUtil.getStringEn("am.webclient.discovery.host.authentication.text2", false);
	}

	private static String withStatus(String responseCodeText, String status, int responseCode) {
		// The status is appended only when it adds something. A lookup that returned just the
		// number, such as "404", is skipped to avoid "404 - 404".
		if (status != null && !status.trim().isEmpty() && !status.trim().equals(String.valueOf(responseCode))) {
			return responseCodeText+" - "+status;
		}
		return responseCodeText;
	}

	/**
	 * Builds the error message tracked for a failed monitor addition attempt,
	 * in English and without any HTML.
	 *
	 * @param reasonEn - reason for availability failure in English
	 * @param troubleshootingMsgEn - monitor type specific troubleshooting message in English
	 *
	 * @return error message in English without any HTML
	 */
	private static String buildTrackerMessage(String reasonEn, String troubleshootingMsgEn) {
		StringBuilder message = new StringBuilder(reasonEn != null ? reasonEn : "");
		if (troubleshootingMsgEn != null && !troubleshootingMsgEn.trim().isEmpty()) {
			message.append(' ').append(troubleshootingMsgEn);
		}
		return toPlainText(message.toString());
	}

	/**
	 * Converts the HTML formatted message into plain text: removes the tags,
	 * unescapes the HTML entities and collapses the whitespace.
	 *
	 * @param message - HTML formatted message
	 *
	 * @return plain text message without any HTML tags
	 */
	private static String toPlainText(String message) {
		if (message == null) {
			return "";
		}
		// Tags are stripped before the entities are unescaped, so an escaped "&lt;b&gt;" is kept
		// as text rather than removed as a tag.
		return StringEscapeUtils.unescapeHtml4(message.replaceAll("<[^>]*>", "")).replaceAll("\\s+", " ").trim();
	}

	/**
	 * Gets the localized status text for the given response code.
	 *
	 * @param responseCode - response code
	 *
	 * @return localized status text of the response code
	 */
	private static String getResponseCodeStatus(int responseCode) {
		if (responseCode <= 0) {
			return "";
		}
		if (UrlDataCollector.isInternalResponseCode(responseCode)) {
			return FormatUtil.getString(String.valueOf(responseCode));
		}
		return FormatUtil.getString("am.action.responsecode.value", new String[]{String.valueOf(responseCode)});
	}

	private static String buildUnavailableMessage(String reason, String troubleshootingMsg){
		StringBuilder sb = new StringBuilder("<div class=\"customDialogContent\">");
		sb.append(FormatUtil.getString("am.webclient.hostdiscovery.urlmon.unavailable.msg"));
		if(reason != null && !reason.trim().isEmpty()){
			sb.append(" <div><b>").append(FormatUtil.getString("eum.notification.reason")).append(":</b> ");
			sb.append(reason.trim());
			sb.append("</div>");
		}
		if(troubleshootingMsg == null) {
			// Only null gets the default troubleshooting text. An empty handler message suppresses
			// the troubleshooting section.
			troubleshootingMsg = FormatUtil.getString("am.webclient.url.monitor.troubleshooting.msg");
		}
		if(!troubleshootingMsg.trim().isEmpty()){
			sb.append("<div>").append(troubleshootingMsg).append("</div>");
		}
		sb.append("</div>");
		return sb.toString();
	}

	private static boolean evaluateAvailability(int responseCode, Map<String,String> args){
		if(responseCode <= 0){
			return false;
		}

		String condition = args != null ? args.get(ARG_HTTP_CONDITION) : null;
		int value = parseIntOrDefault(args != null ? args.get(ARG_HTTP_VALUE) : null, -1);
		// Without a condition, or with a negative value, any code from 200 to 399 counts as
		// available.
		if(condition == null || condition.trim().isEmpty() || value < 0){
			return responseCode >= 200 && responseCode < 400;
		}

		return UrlDataCollector.checkHTTPCondition(responseCode, condition.trim(), value);
	}

	/**
	 * Sets the response code condition from the connectivity test arguments to the
	 * result. It is not set for the default condition, and not for missing or
	 * internal response codes.
	 *
	 * @param result - connectivity test result
	 * @param args - parameters of the connectivity test
	 */
	private static void setResponseCodeCondition(JSONObject result, Map<String,String> args) {
		int responseCode = parseIntOrDefault(result.optString("responseCode", ""), -1);
		if (responseCode <= 0 || UrlDataCollector.isInternalResponseCode(responseCode)) {
			return;
		}
		String condition = args.get(ARG_HTTP_CONDITION) != null ? args.get(ARG_HTTP_CONDITION).trim() : "";
		int value = parseIntOrDefault(args.get(ARG_HTTP_VALUE), -1);
		String operator = getConditionOperator(condition);
		// The default GT 200 condition is not echoed back, so the client shows the condition only
		// when the user changed it.
		if (operator == null || value < 0 || (DEFAULT_HTTP_CONDITION.equals(condition) && value == DEFAULT_HTTP_VALUE)) {
			return;
		}
		result.put("responseCodeCondition", operator+" "+value);
		result.put("defaultResponseCodeCondition", getConditionOperator(DEFAULT_HTTP_CONDITION)+" "+DEFAULT_HTTP_VALUE);
	}

	/**
	 * Gets the mathematical operator for the given HTTP response code condition type.
	 *
	 * @param condition - HTTP response code condition type
	 *
	 * @return mathematical operator or null if the condition type is invalid
	 */
	private static String getConditionOperator(String condition) {
		switch (condition) {
			case "LT":
				return "<";
			case "GT":
				return ">";
			case "EQ":
				return "=";
			case "NE":
				return "!=";
			case "LE":
				return "<=";
			case "GE":
				return ">=";
		}
		return null;
	}

	/**
	 * Creates the URL data collector, runs it in HTTPClient mode against the URL in the arguments, and formats the result row.
	 *
	 * @param args - parameters of the connectivity test
	 * @param headers - custom headers (Header-Name -> Header-Value)
	 *
	 * @return result row with the request/response details
	 */
	private static Map<String,String> collectUrlData(Map<String,String> args, Map<String,String> headers){
		Map<String,String> row = new LinkedHashMap<>();
		try {
			URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
			urlDC.useHTTPClient5();
			if (StringUtils.isNotEmpty(args.get(ARG_MONITOR_TYPE))) {
				urlDC.setMonitorType(args.get(ARG_MONITOR_TYPE));
			}
			Map<String,String> requestHeaders = new LinkedHashMap<>(headers);
			String userAgent = args.get(ARG_USER_AGENT);
			if (StringUtils.isNotEmpty(userAgent)) {
				// An explicit user agent argument overrides any User-Agent custom header, whatever
				// its case. The default agent is set only when neither is given.
				removeHeader(requestHeaders, "User-Agent");
				urlDC.setUserAgent(userAgent);
			} else if (!hasHeader(requestHeaders, "User-Agent")) {
				urlDC.setUserAgent(Constants.getHttpClientUserAgent());
			}

			Map<String,Object> parsedUrl = parseURL(args.get(ARG_URL));
			String host = (String) parsedUrl.get("host");
			// parseURL returns an empty map for a URL it cannot parse. URL.getPort gives -1 when
			// no port is written, and the data collector receives that value.
			int port = parsedUrl.get("port") != null ? (int) parsedUrl.get("port") : -1;
			String path = (String) parsedUrl.get("path");
			if (parsedUrl.get("query") != null) {
				path = path+"?"+(String) parsedUrl.get("query");
			}

			boolean isSsl = "https".equalsIgnoreCase((String) parsedUrl.get("protocol"));
			int timeout = getEffectiveTimeout(args);
			boolean useProxy = false;
			Properties proxyProps = new Properties();
			// The proxy is used only when the test chose it and the global proxy is still enabled,
			// so a retry with the proxy turns into a direct request if the proxy was disabled in
			// the meantime.
			if ("on".equalsIgnoreCase(args.get(ARG_PROXY)) && DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
				useProxy = true;
				proxyProps = ProxyUtil.getProxyProps();
			}

			String username = null;
			String password = null;
			List<Cookie> urlCookies = new ArrayList<Cookie>();
			String credType = args.get(ARG_CRED_TYPE);
			if (CRED_TYPE_CREDENTIAL_MANAGER.equals(credType)) {
				Properties credDetails = getCredentialDetails(args.get(ARG_CREDENTIAL_ID));
				username = (String) credDetails.get("username");
				password = (String) credDetails.get("password");
			} else if (CRED_TYPE_SAML.equals(credType)) {
				urlCookies = getSamlCookies(parseLongOrDefault(args.get(ARG_SAML_CONFIG_ID), -1), args.get(ARG_URL));
			} else if (StringUtils.isNotEmpty(args.get(ARG_USERNAME))) {
				username = args.get(ARG_USERNAME);
				password = args.get(ARG_PASSWORD);
			}

			if (username != null && username.indexOf('\\') != -1) {
				String[] userDomainName = username.split("\\\\");
				urlDC.setConfigParam("ntlmdomain", userDomainName[0]);
				username = userDomainName.length > 1 ? userDomainName[1] : "";
			}
			// The Authorization header is added only when the feature flag is on and no
			// Authorization header was given by the user. getBytes uses the platform charset.
			if(isPreemptiveBasicAuth(username, password, requestHeaders)){
				requestHeaders.put("Authorization", "Basic "+Base64.getEncoder().encodeToString((username+":"+password).getBytes()));
			}

			// GET is set as the baseline here; applyRequestMethod below overrides it for DELETE,
			// POST and PUT.
			urlDC.setFormSubmissionData("G");
			urlDC.setResponseType("X");
			urlDC.setURLResponseLevel(false);
			urlDC.setCookies(urlCookies);
			urlDC.setConnectionTimeout(timeout);
			urlDC.setReadSocketTimeout(timeout);
			urlDC.enableQueryParamsEncode(false);
			urlDC.enableResponseHeader(true);
			if(Constants.isValidProtocolVersion(args.get(ARG_SSL_VERSION))){
				urlDC.setSslProtocols(args.get(ARG_SSL_VERSION));
			}
			if(Constants.isValidHTTPProtocolVersion(args.get(ARG_HTTP_VERSION))){
				urlDC.setHTTPProtocolVersion(args.get(ARG_HTTP_VERSION));
			}
			if(!requestHeaders.isEmpty()){
				urlDC.setHeaders(requestHeaders);
			}
			applyRequestMethod(urlDC, args);
			if ("on".equals(args.get(ARG_CLIENT_CERT))) {
				String certFileName = args.get(ARG_CLIENT_CERT_FILE);
				if (isClientCertFileName(certFileName)) {
					// The data collector receives the certificate name without its ".p12"
					// extension. Example: "client_AbC12345.p12" is passed as "client_AbC12345".
					urlDC.setClientCertDetails(certFileName.substring(0, certFileName.length()-CLIENT_CERT_EXTENSION.length()), args.get(ARG_CLIENT_CERT_PASSWORD));
				}
			}

			HashMap<String,Object> collectedData = urlDC.getData(host, port, isSsl, username, password, path, useProxy, proxyProps, true);
			populateResultRow(row, collectedData);
			// requestUrl is rebuilt from the parsed parts and is used in the localized failure
			// reason.
			row.put("requestUrl", URLDatacollectorUtil.getCompleteUrl(host, port, isSsl, path));
		}
		catch(Exception e){
			AMLog.debug("UrlConnectivityTestUtil : Error while collecting the URL result : "+e.getMessage(), e);
		}
		return row;
	}

	/**
	 * Gets the credential details for the given credential id.
	 *
	 * @param credentialId - credential id of the saved credential in Credential Manager
	 *
	 * @return username and password of the credential
	 */
	private static Properties getCredentialDetails(String credentialId) {
		long credId = parseLongOrDefault(credentialId, -1);
		// Ids that are zero, negative or unparsable skip the lookup and give empty details, so
		// username and password stay null.
		Properties credDetails = credId > 0 ? new CredentialManagerUtil().rowNameVsValue(credId) : null;
		return credDetails != null ? credDetails : new Properties();
	}

	/**
	 * Identifies whether basic authentication credentials should be sent preemptively as the matching Authorization header.
	 *
	 * @param username - username
	 * @param password - password
	 * @param headers - custom request headers
	 *
	 * @return true if the credentials should be sent preemptively
	 */
	private static boolean isPreemptiveBasicAuth(String username, String password, Map<String,String> headers){
		return !StringUtils.isEmpty(username)
				&& !"null".equalsIgnoreCase(username)
				&& !StringUtils.isEmpty(password)
				&& !hasHeader(headers, "Authorization")
				&& DBUtil.getGlobalConfigValueasBoolean("am.url.basic.auth.credentials.header");
	}

	/**
	 * Sets the request method and payload of the connectivity test on the URL data collector.
	 *
	 * @param urlDC - URL data collector
	 * @param args - parameters of the connectivity test
	 *
	 * @throws Exception
	 */
	private static void applyRequestMethod(URLDatacollectorUtil urlDC, Map<String,String> args) throws Exception {
		String method = args.get(ARG_METHOD);
		if("DELETE".equals(method)) {
			urlDC.setFormSubmissionData("D");
		} else if("POST".equals(method) || "PUT".equals(method)) {
			String httpMethod = "PUT".equals(method) ? "U" : "P";
			String payloadType = args.get(ARG_PAYLOAD_TYPE);
			String payload = args.get(ARG_REQUEST_PARAMS) == null ? "" : args.get(ARG_REQUEST_PARAMS);
			if("F".equals(payloadType)) {
				urlDC.setFormSubmissionData(httpMethod);
				String formPayload = getEncodedFormPayload(payload, Boolean.parseBoolean(args.get(ARG_FORM_PARAMS_ENCODED)));
				// An empty form payload sets no PD parameter, but the payload is still marked as
				// encoded.
				if(!formPayload.isEmpty()) {
					urlDC.setConfigParam("PD", formPayload);
				}
				urlDC.encodedPostPayload(Boolean.TRUE);
			} else if("X".equals(payloadType)) {
				urlDC.setFormSubmissionData(httpMethod, payload);
			} else if("T".equalsIgnoreCase(payloadType)) {
				urlDC.setTextPayload(httpMethod, payload);
			} else if("J".equals(payloadType)) {
				try{
					// Payload type J sends a parsed JSON object when the text is valid JSON.
					// Invalid JSON falls back to sending the raw text.
					urlDC.setFormSubmissionData(httpMethod, new JSONObject(payload));
					urlDC.setConfigParam("PD", payload);
				}
				catch (org.json.JSONException ex) {
					urlDC.setFormSubmissionData(httpMethod, payload);
				}
			} else {
				urlDC.setFormSubmissionData(httpMethod);
			}
		} else {
			urlDC.setFormSubmissionData("G");
		}
	}

	/**
	 * Gets the form payload (one name=value pair per line) in the URL encoded
	 * format required by the URL data collector. The payload is used as such,
	 * if it is already sent as an encoded value.
	 *
	 * @param payload - payload in the test request
	 * @param encoded - true if the payload is sent as an encoded value
	 *
	 * @return form submission data in the encoded format
	 *
	 * @throws Exception
	 */
	private static String getEncodedFormPayload(String payload, boolean encoded) throws Exception{
		if(encoded) {
			return payload;
		}
		StringBuilder formPayload = new StringBuilder();
		BufferedReader reader = new BufferedReader(new StringReader(payload));
		String nameValuePair = null;
		while ((nameValuePair = reader.readLine()) != null) {
			int equalIndex = nameValuePair.indexOf('=');
			// A line without '=' or starting with '=' is kept unencoded. Every line, including the
			// last one, gets a trailing '&'. Example: "a b=c" becomes "a+b=c&".
			if (equalIndex > 0) {
				nameValuePair = URLEncoder.encode(nameValuePair.substring(0, equalIndex), "UTF-8")
						+ "="
						+ URLEncoder.encode(nameValuePair.substring(equalIndex + 1), "UTF-8");
			}
			formPayload.append(nameValuePair).append('&');
		}
		return formPayload.toString();
	}

	private static void populateResultRow(Map<String,String> row, HashMap<String,Object> collectedData){
		row.put("responseCode", "-");
		row.put("responseTime", "-");
		row.put("firstByteTime", "-");
		row.put("lastByteTime", "-");
		row.put("dnsTime", "-");
		row.put("connectionTime", "-");
		row.put("currentPageSize", "-");
		row.put("requestHeaders", "");
		row.put("responseHeaders", "");
		row.put("responseBody", "");
		row.put("errorCode", "");

		// The response code from the attribute map has priority. The XML attributes are only used
		// when the map holds no positive code or no error code.
		int responseCode = parseIntOrDefault(collectedData.get("responsecode") != null ? String.valueOf(collectedData.get("responsecode")) : null, 0);
		Object errorCodeObj = collectedData.get("errorCode") != null ? collectedData.get("errorCode") : collectedData.get("error_code");
		String errorCode = errorCodeObj != null ? String.valueOf(errorCodeObj) : null;
		if(responseCode > 0) {
			row.put("responseCode", String.valueOf(responseCode));
		}
		if(StringUtils.isNotEmpty(errorCode)) {
			row.put("errorCode", errorCode);
		}

		String xmlResponse = (String) collectedData.get("xmlResponse");
		if(xmlResponse != null && !xmlResponse.trim().isEmpty()) {
			try{
				DocumentBuilder db = SecurityUtil.getDocumentBuilder();
				Document doc = db.parse(new InputSource(new StringReader(xmlResponse)));
				// The XML parse failure is caught here, so the values already set from the
				// attribute map still reach the result.
				if(responseCode <= 0){
					responseCode = parseIntOrDefault(doc.getDocumentElement().getAttribute("responseCode"), 0);
				}
				if(StringUtils.isEmpty(errorCode)){
					errorCode = doc.getDocumentElement().getAttribute("error_code");
				}
				int responseTime = parseIntOrDefault(doc.getDocumentElement().getAttribute("responseTime"), 0);
				int firstByteTime = parseIntOrDefault(doc.getDocumentElement().getAttribute("firstbytetime"), 0);
				// The displayed last byte time is the gap after the first byte. Example:
				// firstbytetime 120 and lastbytetime 450 show "330 ms". Zero or negative values
				// stay "-".
				int lastByteTime = parseIntOrDefault(doc.getDocumentElement().getAttribute("lastbytetime"), 0) - firstByteTime;
				int dnsTime = parseIntOrDefault(doc.getDocumentElement().getAttribute("dnstime"), 0);
				int connectionTime = parseIntOrDefault(doc.getDocumentElement().getAttribute("connectiontime"), 0);
				int contentLength = parseIntOrDefault(doc.getDocumentElement().getAttribute("contentLength"), 0);

				if(responseCode > 0){
					row.put("responseCode", String.valueOf(responseCode));
				}
				String msUnit = " "+FormatUtil.getString("ms");
				if(responseTime > 0) {
					row.put("responseTime", responseTime+msUnit);
				}
				if(firstByteTime > 0) {
					row.put("firstByteTime", firstByteTime+msUnit);
				}
				if(lastByteTime > 0) {
					row.put("lastByteTime", lastByteTime+msUnit);
				}
				if(dnsTime > 0) {
					row.put("dnsTime", dnsTime+msUnit);
				}
				if(connectionTime > 0) {
					row.put("connectionTime", connectionTime+msUnit);
				}
				// The page size is always written once the XML is parsed, so a missing
				// contentLength shows "0 bytes" rather than "-".
				row.put("currentPageSize", contentLength+" "+FormatUtil.getString("bytes"));
				row.put("errorCode", errorCode != null ? errorCode : "");
				String responseBody = (String) collectedData.get("htmlresponse");
				row.put("responseBody", responseBody != null ? responseBody : "");
				row.put("requestHeaders", valueOrDefault(getMaskedFormattedHeaders(collectedData, "requestHeaders", FormatUtil.getString("am.webclient.dotnet.request")), ""));
				row.put("responseHeaders", valueOrDefault(getMaskedFormattedHeaders(collectedData, "responseHeaders", FormatUtil.getString("am.webclient.scriptmonitor.response.text")), ""));
			}
			catch(Exception e){
				AMLog.debug("UrlConnectivityTestUtil : Error while parsing the URL response : "+e.getLocalizedMessage());
			}
		}
		else{
			AMLog.debug("UrlConnectivityTestUtil : No XML response returned by the data collector.");
		}
	}

	/**
	 * Performs the selected SAML configuration authentication and returns the cookies matching the host of the URL.
	 *
	 * @param samlConfigId - SAML configuration id
	 * @param url - URL in the connectivity test
	 *
	 * @return cookies to be used for the URL data collection, empty if authentication has failed
	 */
	private static List<Cookie> getSamlCookies(long samlConfigId, String url) {
		List<Cookie> urlCookies = new ArrayList<Cookie>();
		if (samlConfigId <= 0) {
			return urlCookies;
		}
		try{
			HashMap<String,Object> authResponse = SAMLAuthenticatorUtil.getSession(samlConfigId);
			// Cookies are used only when the SAML session reports a "success" subject. Any other
			// outcome returns an empty list and the request goes out without cookies.
			if (authResponse != null && !authResponse.isEmpty() && "success".equals(authResponse.get("subject"))) {
				List<Cookie> cookies = (List<Cookie>) authResponse.get("cookies");
				urlCookies = getCookiesOfHost(cookies, new URI(url).getHost());
			}
		} catch(Exception e){
			AMLog.debug("UrlConnectivityTestUtil : Exception while performing SAML authentication : "+e.getMessage());
		}
		return urlCookies;
	}

	/**
	 * Reverses the cookies and filters the ones whose domain matches the host.
	 *
	 * @param cookies - cookies used during authentication
	 * @param host - host of the URL
	 *
	 * @return cookies matching the host
	 */
	private static List<Cookie> getCookiesOfHost(List<Cookie> cookies, String host) {
		List<Cookie> hostCookies = new ArrayList<Cookie>();
		if (cookies == null || host == null) {
			return hostCookies;
		}
		// The list is walked from its end, so the result lists matching cookies from last to
		// first. Only an exact, case-insensitive domain match is kept, so ".example.com" cookies
		// do not match "example.com".
		ListIterator<Cookie> iterator = cookies.listIterator(cookies.size());
		while (iterator.hasPrevious()) {
			Cookie cookie = iterator.previous();
			if (host.equalsIgnoreCase(cookie.getDomain())) {
				hostCookies.add(cookie);
			}
		}
		return hostCookies;
	}

	/**
	 * Gets the unescaped header data of the URL data collector, masks any sensitive
	 * or non-whitelisted header values, and formats each request/response block
	 * independently.
	 *
	 * @param collectedData - attribute map of the data collector
	 * @param headerKey - response attribute key of the headers
	 * @param groupLabel - localized label used to display the header group number
	 *
	 * @return formatted masked headers
	 */
	private static String getMaskedFormattedHeaders(Map<String,Object> collectedData, String headerKey, String groupLabel) {
		Object rawHeaderObj = collectedData != null ? collectedData.get(headerKey) : null;
		String rawHeaders = rawHeaderObj instanceof String ? (String) rawHeaderObj : "";
		// The raw headers are XML-unescaped before masking. Masking then works on real header
		// text, and the block formatting runs on the already masked text, so no unmasked value
		// reaches the result.
		return formatRawHeaders(maskSensitiveHeaders(StringEscapeUtils.unescapeXml(rawHeaders.trim()), getSafeHeaderNames(headerKey)), groupLabel);
	}

	private static Set<String> getSafeHeaderNames(String headerKey){
		if("requestHeaders".equals(headerKey)){
			return SAFE_REQUEST_HEADERS;
		} else if("responseHeaders".equals(headerKey)){
			return SAFE_RESPONSE_HEADERS;
		}
		return new HashSet<String>();
	}

	private static String maskSensitiveHeaders(String headers, Set<String> safeHeaderNames){
		if(headers == null || headers.isEmpty()){
			return headers;
		}
		// The -1 limit keeps trailing empty strings. Empty lines are skipped below anyway, so
		// blank lines never reach the output.
		String[] lines = normalizeHeaderSeparators(headers).split("\\n", -1);
		StringBuilder masked = new StringBuilder();
		boolean firstAppended = false;
		boolean maskContinuationLine = false;
		for(int i=0;i<lines.length;i++){
			String line = lines[i];
			if(line == null || line.trim().isEmpty()){
				continue;
			}
			int colonIndex = line.indexOf(':');
			if(colonIndex >= 0){
				String headerName = line.substring(0, colonIndex).trim();
				// A header is masked when its name matches the sensitive pattern, or when it is
				// not in the allow list for this direction. A safe name that also matches the
				// pattern, such as a name containing "key", is still masked, because the pattern
				// check comes first in the OR.
				maskContinuationLine = isSensitiveHeader(headerName) || !isSafeHeader(headerName, safeHeaderNames);
				if(maskContinuationLine){
					line = maskHeaderValue(line, colonIndex, headerName);
				}
			}
			else if(maskContinuationLine && Character.isWhitespace(line.charAt(0))){
				line = " ********";
			}
			else {
				// A line with no colon, such as a request or status line, ends any continuation,
				// so the following indented text is not masked on the strength of an earlier
				// header.
				maskContinuationLine = false;
			}
			if(firstAppended){
				masked.append('\n');
			}
			masked.append(line);
			firstAppended = true;
		}
		return masked.toString();
	}

	private static String maskHeaderValue(String line, int colonIndex, String headerName){
		String nameWithColon = line.substring(0, colonIndex + 1);
		if(isCookieHeader(headerName)){
			return nameWithColon + maskCookieHeaderValues(line.substring(colonIndex + 1), "set-cookie".equalsIgnoreCase(headerName));
		}
		return nameWithColon + " ********";
	}

	private static boolean isSensitiveHeader(String headerName){
		return headerName != null && SENSITIVE_HEADER_NAME_PATTERN.matcher(headerName.trim()).matches();
	}

	private static boolean isCookieHeader(String headerName){
		return "cookie".equalsIgnoreCase(headerName) || "set-cookie".equalsIgnoreCase(headerName);
	}

	private static boolean isSafeHeader(String headerName, Set<String> safeHeaderNames){
		return headerName != null && safeHeaderNames.contains(headerName.trim().toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Masks every cookie value in semicolon separated Cookie request headers, and
	 * only the first cookie value in Set-Cookie response headers (the attributes
	 * after it are kept). Semicolons inside quoted values do not split a value.
	 *
	 * @param headerValue - header value
	 * @param isSetCookie - true for the Set-Cookie response headers
	 *
	 * @return header value with only the cookie values masked
	 */
	private static String maskCookieHeaderValues(String headerValue, boolean isSetCookie){
		if(headerValue == null || headerValue.isEmpty()){
			return headerValue;
		}
		StringBuilder maskedValue = new StringBuilder();
		int tokenStart = 0;
		boolean quotedValue = false;
		boolean cookieValueMasked = false;
		// The loop runs one step past the last character so that the final token, which has no
		// trailing semicolon, is flushed by the same branch as the others. Example: "a=1; b=2"
		// gives "a=********; b=********" for Cookie. For Set-Cookie only the first token with '='
		// is masked, so "sid=x; Path=/" becomes "sid=********; Path=/".
		for(int index = 0; index <= headerValue.length(); index++){
			// A double quote toggles the quoted state, so a semicolon inside "a;b" does not end
			// the token. An unbalanced quote leaves the rest of the value as one token.
			if(index < headerValue.length() && headerValue.charAt(index) == '"'){
				quotedValue = !quotedValue;
			}
			if(index == headerValue.length() || (headerValue.charAt(index) == ';' && !quotedValue)){
				String token = headerValue.substring(tokenStart, index);
				int equalsIndex = token.indexOf('=');
				// cookieValueMasked is only consulted for Set-Cookie. For Cookie headers every
				// name=value pair is masked, and tokens without '=' are kept as they are.
				if(equalsIndex >= 0 && (!isSetCookie || !cookieValueMasked)){
					maskedValue.append(token.substring(0, equalsIndex + 1)).append("********");
					cookieValueMasked = true;
				}
				else {
					maskedValue.append(token);
				}
				// A semicolon is written back only for separators that were really present, so the
				// masked value keeps the original token count and spacing.
				if(index < headerValue.length()){
					maskedValue.append(';');
				}
				tokenStart = index + 1;
			}
		}
		return maskedValue.toString();
	}

	private static String normalizeHeaderSeparators(String headers){
		// Headers can arrive separated by HTML <br> tags or by CR/LF. All forms become a single
		// '\n' so that splitting and masking see one header per line.
		return headers.replaceAll("(?i)<br\\s*/?>", "\n").replace("\r\n", "\n").replace('\r', '\n');
	}

	/**
	 * Formats data collector headers so that each request/response block is
	 * separated clearly and the headers in a block are sorted by name and value.
	 *
	 * @param headers - unescaped masked headers
	 * @param groupLabel - localized label used to display the header group number
	 *
	 * @return formatted headers
	 */
	private static String formatRawHeaders(String headers, String groupLabel) {
		if(headers == null || headers.isEmpty()){
			return headers;
		}
		String[] lines = normalizeHeaderSeparators(headers).split("\\n", -1);
		StringBuilder formattedHeaders = new StringBuilder();
		List<String> currentHeaderBlock = new ArrayList<String>();
		String currentStartLine = "";
		int groupNumber = 0;
		for(String line : lines){
			if(line == null || line.trim().isEmpty()){
				continue;
			}
			// Only a colon after position 0 marks a header line. Every other non-empty line starts
			// a new request/response block, and the block collected so far is flushed under the
			// previous start line.
			if(line.indexOf(':') > 0){
				currentHeaderBlock.add(line);
				continue;
			}
			// A block is flushed only when it has headers or a start line. Two consecutive start
			// lines therefore each get their own group number, and an empty leading section gets
			// none.
			if(!currentHeaderBlock.isEmpty() || !currentStartLine.isEmpty()){
				groupNumber++;
				appendHeaderBlock(formattedHeaders, groupLabel, groupNumber, currentStartLine, currentHeaderBlock);
				currentHeaderBlock.clear();
			}
			currentStartLine = line.trim();
		}
		// The final block has no following start line to trigger its flush, so it is written here.
		if(!currentHeaderBlock.isEmpty() || !currentStartLine.isEmpty()){
			groupNumber++;
			appendHeaderBlock(formattedHeaders, groupLabel, groupNumber, currentStartLine, currentHeaderBlock);
		}
		return formattedHeaders.toString();
	}

	private static void appendHeaderBlock(StringBuilder formattedHeaders, String groupLabel, int groupNumber, String startLine, List<String> headerBlock){
		if(formattedHeaders.length() > 0){
			formattedHeaders.append("\n\n");
		}
		formattedHeaders.append("---- ").append(groupLabel).append(' ').append(groupNumber);
		if(startLine != null && !startLine.isEmpty()){
			formattedHeaders.append(" - ").append(startLine);
		}
		formattedHeaders.append(" ----");
		if(startLine != null && !startLine.isEmpty()){
			formattedHeaders.append('\n').append(startLine);
		}
		sortHeaderBlock(headerBlock);
		for(String headerLine : headerBlock){
			formattedHeaders.append('\n').append(headerLine);
		}
	}

	private static void sortHeaderBlock(List<String> headerBlock){
		// Headers are sorted by name and then by value, both case-insensitive, so repeated headers
		// such as several Set-Cookie lines come out in a stable order.
		headerBlock.sort((firstHeader, secondHeader) -> {
			String firstName = headerSortName(firstHeader);
			String secondName = headerSortName(secondHeader);
			int nameCompare = firstName.compareToIgnoreCase(secondName);
			if(nameCompare != 0){
				return nameCompare;
			}
			return headerSortValue(firstHeader).compareToIgnoreCase(headerSortValue(secondHeader));
		});
	}

	private static String headerSortName(String headerLine){
		if(headerLine == null){
			return "";
		}
		int colonIndex = headerLine.indexOf(':');
		return colonIndex > -1 ? headerLine.substring(0, colonIndex).trim() : "";
	}

	private static String headerSortValue(String headerLine){
		if(headerLine == null){
			return "";
		}
		int colonIndex = headerLine.indexOf(':');
		return colonIndex > -1 ? headerLine.substring(colonIndex + 1).trim() : "";
	}

	/**
	 * Copies the uploaded client certificate file to a temp file with a unique
	 * randomized name in the URL client certificate folder.
	 *
	 * @param fileItem - uploaded client certificate file
	 *
	 * @return file name of the copied client certificate, empty if the uploaded file is not a client certificate file, or null if the file could not be copied
	 */
	private static String copyCertFile(UploadedFileItem fileItem){
		String uploadedFileName = fileItem.getFileName();
		if (!isClientCertFileName(uploadedFileName)) {
			AMLog.debug("UrlConnectivityTestUtil : The uploaded client certificate is not used as it is not a .p12 file");
			// An empty string, unlike null, tells the caller that a file was uploaded but had the
			// wrong type.
			return "";
		}
		// A random 8-character suffix is added so that concurrent uploads of the same file name do
		// not overwrite each other. Example: "client.p12" becomes "client_<8 chars>.p12".
		String certFileName = String.join("_", uploadedFileName.substring(0, uploadedFileName.length()-CLIENT_CERT_EXTENSION.length()), AMSecurityUtil.getAlphaNumericValue(8)+CLIENT_CERT_EXTENSION);
		File certFile=null;
		try{
			String dir = System.getProperty("webnms.rootdir") + File.separator + "Cert" + File.separator + "URL";
			File file = new File(dir);
			if(!file.exists()){
				file.mkdirs();
			}
			certFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.URL_CERT_FOLDER,certFileName);
			Files.copy(fileItem.getUploadedFile().toPath(), certFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return certFileName;
		}
		catch(Exception e){
			AMLog.debug("UrlConnectivityTestUtil : Error while copying the client certificate file : "+e.getMessage());
			// A partly copied file is removed so that no half-written certificate stays in the
			// folder.
			if(certFile != null && certFile.exists() && !certFile.delete()) {
				AMLog.debug("UrlConnectivityTestUtil : Unable to delete the partly copied client certificate file.");
			}
		}
		return null;
	}

	private static boolean isClientCertFileName(String fileName) {
		// The name must be longer than ".p12" itself, so ".p12" alone is rejected. The extension
		// check is case-insensitive.
		return fileName != null
				&& fileName.length() > CLIENT_CERT_EXTENSION.length()
				&& fileName.toLowerCase(Locale.ENGLISH).endsWith(CLIENT_CERT_EXTENSION);
	}

	/**
	 * Deletes the temp client certificate file created during the connectivity test (if any).
	 *
	 * @param args - parameters of the connectivity test
	 */
	private static void deleteUploadedClientCert(Map<String,String> args) {
		// Only certificates uploaded for this test are deleted. A saved certificate name without
		// the upload flag is left alone.
		if (args != null && Boolean.parseBoolean(args.get(ARG_CLIENT_CERT_UPLOADED)) && StringUtils.isNotEmpty(args.get(ARG_CLIENT_CERT_FILE))) {
			deleteCertFile(args.get(ARG_CLIENT_CERT_FILE));
		}
	}

	/**
	 * Deletes the given client certificate file from the URL client certificate folder.
	 *
	 * @param certFileName - file name of the client certificate
	 */
	private static void deleteCertFile(String certFileName){
		try{
			File file = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.URL_CERT_FOLDER,certFileName);
			if(!file.delete()){
				AMLog.info("UrlConnectivityTestUtil : Unable to delete the client certificate file : Check if the file is already deleted.");
			}
		}
		catch(Exception e){
			AMLog.debug("UrlConnectivityTestUtil : Error while deleting the client certificate file : "+e.getMessage());
		}
	}

	private static Map<String,Object> parseURL(String url){
		Map<String,Object> urlData = new HashMap<>();
		try{
			URL urlAddress = new URL(url);
			urlData.put("protocol", urlAddress.getProtocol());
			urlData.put("host", urlAddress.getHost());
			urlData.put("port", urlAddress.getPort());
			urlData.put("path", urlAddress.getPath());
			urlData.put("query", urlAddress.getQuery());
		}
		catch(Exception e){
			AMLog.debug("UrlConnectivityTestUtil : Error while parsing the URL : "+e.getMessage());
		}
		return urlData;
	}

	static String extractHost(String url){
		try{
			// A null or unparsable URL gives null instead of throwing, and callers treat that as
			// "no host".
			return new URL(url.trim()).getHost();
		}
		catch(Exception e){
			return null;
		}
	}

	private static boolean hasHeader(Map<String,String> headers, String name){
		if (headers == null || headers.isEmpty()) {
			return false;
		}
		for (String headerName : headers.keySet()) {
			if (headerName != null && name.equalsIgnoreCase(headerName.trim())) {
				return true;
			}
		}
		return false;
	}

	private static void removeHeader(Map<String,String> headers, String name){
		headers.keySet().removeIf(headerName -> headerName != null && name.equalsIgnoreCase(headerName.trim()));
	}

	private static int getEffectiveTimeout(Map<String,String> args){
		int configuredTimeout = parseIntOrDefault(args.get(ARG_TIMEOUT), -1);
		// A missing, zero or negative timeout falls back to 30 seconds. Otherwise the value is
		// capped by getMaxTimeout. Example: 500 with no config becomes 120; with a config of 400
		// it becomes 300.
		return configuredTimeout > 0 ? Math.min(configuredTimeout, getMaxTimeout()) : DEFAULT_TIMEOUT;
	}

	private static int getMaxTimeout() {
		int maxTimeout = MAX_RETRY_TIMEOUT;
		try {
			int configuredMaxTimeout = parseIntOrDefault(DBUtil.getGlobalConfigValue("am.url.maxTimeout.allowed"), -1);
			if (configuredMaxTimeout > 0) {
				// The configured maximum can raise the cap above 120 but never above
				// MAX_TIMEOUT_LIMIT (300). Zero, negative or unparsable values keep 120.
				maxTimeout = Math.min(configuredMaxTimeout, MAX_TIMEOUT_LIMIT);
			}
		} catch (Exception e) {
			AMLog.debug("UrlConnectivityTestUtil : Exception while getting the maximum timeout : "+e.getMessage());
		}
		return maxTimeout;
	}

	private static String valueOrDefault(String value, String defaultValue){
		return value != null ? value : defaultValue;
	}

	/**
	 * Surrounding spaces are accepted, and any non-numeric text gives the default.
	 */
	private static int parseIntOrDefault(String value, int defaultValue){
		if(value == null){
			return defaultValue;
		}
		try{
			return Integer.parseInt(value.trim());
		}
		catch(NumberFormatException e){
			return defaultValue;
		}
	}

	private static long parseLongOrDefault(String value, long defaultValue){
		if(value == null){
			return defaultValue;
		}
		try{
			return Long.parseLong(value.trim());
		}
		catch(NumberFormatException e){
			return defaultValue;
		}
	}
}
