// Stand-in for the maker's EUM library (com.calvodex.eum): builds and sends HTTP(S) requests for collectors (over HTTPRequest / HttpClient 5).
package com.calvodex.eum.util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.calvodex.eum.url.httpclient.Cookie;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.google.common.collect.Multimap;

/**
 * Holds the settings of the next request; getData and getResponse send it to a host. getData
 * answers with a map: "responsecode", "errorCode" (0 or the EUM code) and "responsetime" as text,
 * "htmlresponse" (the body), "responseHeaders" (text) and "headerList" (Properties) when response
 * headers are enabled, "authentication" ("passed" for a 2xx/3xx answer, else "failed") and "error"
 * (a resource key, or the HTTP status line).
 */
public class URLDatacollectorUtil {
	private final boolean log;
	private String method = "G";
	private Map params;
	private Multimap multiParams;
	private JSONObject json;
	private String formString;
	private String textPayload;
	private Map headers;
	private int connectionTimeout = 30;
	private int readSocketTimeout = -1;
	private String responseType;
	private String[] sensitiveHeaders;
	private String[] sensitiveParams;
	private boolean urlResponseLevel = true;
	private boolean responseHeader;
	private boolean encodedPostPayload = true;
	private boolean encodeQuery = true;
	private List<Cookie> cookies;
	private String clientCert;
	private String clientCertPassword;
	private String sslProtocols;
	private String httpVersion;
	private String userAgent;
	private String monitorType = "";
	private boolean printHeaderAndParams;
	private boolean webpageResponseLogging;
	private final Properties configParams = new Properties();

	public URLDatacollectorUtil() {
		this(false);
	}

	public URLDatacollectorUtil(boolean log) {
		this.log = log;
	}

	/** Whether the response body is logged too (with the constructor's logging on). */
	public void setWebpageResponseLogging(boolean logResponse) {
		this.webpageResponseLogging = logResponse;
	}

	/** Kept for callers that choose the client version; requests always go through HttpClient 5. */
	public void useHTTPClient5() {
	}

	public void setMonitorType(String monitorType) {
		this.monitorType = monitorType;
	}

	public void setRetryDelay(String seconds) {
		configParams.setProperty("retryDelay", String.valueOf(seconds));
	}

	/** "ntlmdomain" sends the credentials as NTLM of that domain; "PD" is the payload as shown in the log. */
	public void setConfigParam(String key, String value) {
		if (key != null && value != null) {
			configParams.setProperty(key, value);
		}
	}

	public void printHeaderAndParams(boolean print) {
		this.printHeaderAndParams = print;
	}

	public void setConnectionTimeout(int seconds) {
		this.connectionTimeout = seconds;
	}

	public void setReadSocketTimeout(int seconds) {
		this.readSocketTimeout = seconds;
	}

	public void setFormSubmissionData(String method) {
		this.method = method;
	}

	public void setFormSubmissionData(String method, Map params) {
		this.method = method;
		this.params = params;
	}

	public void setFormSubmissionData(String method, Multimap params) {
		this.method = method;
		this.multiParams = params;
	}

	public void setFormSubmissionData(String method, JSONObject json) {
		this.method = method;
		this.json = json;
	}

	public void setFormSubmissionData(String method, String formData) {
		this.method = method;
		this.formString = formData;
	}

	public void setTextPayload(String method, String text) {
		this.method = method;
		this.textPayload = text;
	}

	public void setHeaders(Map headers) {
		this.headers = headers;
	}

	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	public void setSensitiveHeaderNames(String[] names) {
		this.sensitiveHeaders = names;
	}

	public void setSensitiveParamNames(String[] names) {
		this.sensitiveParams = names;
	}

	public void setURLResponseLevel(boolean full) {
		this.urlResponseLevel = full;
	}

	public void enableResponseHeader(boolean enable) {
		this.responseHeader = enable;
	}

	public void encodedPostPayload(boolean encoded) {
		this.encodedPostPayload = encoded;
	}

	public void enableQueryParamsEncode(boolean encode) {
		this.encodeQuery = encode;
	}

	public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;
	}

	/** A PKCS#12 client certificate by name (".p12" added when missing) in the client certificate folder. */
	public void setClientCertDetails(String certName, String password) {
		setClientCertDetails(certName, password, URLDataCollector.clientCertificateDirectory);
	}

	public void setClientCertDetails(String certName, String password, String folder) {
		if (certName == null || certName.isEmpty()) {
			return;
		}
		File f = new File(certName);
		if (!f.isAbsolute()) {
			f = new File(folder, certName);
		}
		if (!f.exists() && !certName.endsWith(".p12")) {
			f = new File(f.getPath() + ".p12");
		}
		this.clientCert = f.getPath();
		this.clientCertPassword = password;
	}

	public void setSslProtocols(String protocols) {
		this.sslProtocols = protocols;
	}

	public void setHTTPProtocolVersion(String version) {
		this.httpVersion = version;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public static String getCompleteUrl(String host, int port, boolean ssl) {
		return getCompleteUrl(host, port, ssl, "");
	}

	public static String getCompleteUrl(String host, int port, boolean ssl, String path) {
		StringBuilder sb = new StringBuilder(ssl ? "https://" : "http://").append(Util.getLiteralAddress(host));
		if (port > 0) {
			sb.append(':').append(port);
		}
		if (path != null && !path.isEmpty()) {
			sb.append(path.startsWith("/") ? "" : "/").append(path);
		}
		return sb.toString();
	}

	private HTTPRequest build(String host, int port, boolean ssl, String user, String password, String path, boolean useProxy, Properties proxy, boolean followRedirects) {
		HTTPRequest r = new HTTPRequest(host, port, ssl);
		r.setUrlpath(path == null ? "/" : path);
		r.setFormSubmissionData(method);
		if (params != null) r.setFormSubmissionData(method, params);
		if (multiParams != null) r.setFormSubmissionData(method, multiParams);
		if (json != null) r.setFormSubmissionData(method, json);
		if (formString != null) r.setFormSubmissionData(method, formString);
		if (textPayload != null) r.setTextPayload(method, textPayload);
		r.setHeaders(headers);
		r.setConnectionTimeout(connectionTimeout);
		r.setReadSocketTimeout(readSocketTimeout);
		r.setResponseType(responseType);
		r.setSensitiveHeaderNames(sensitiveHeaders);
		r.setSensitiveParamNames(sensitiveParams);
		r.setURLResponseLevel(urlResponseLevel);
		r.enableResponseHeader(responseHeader);
		r.encodedPostPayload(encodedPostPayload);
		r.enableQueryParamsEncode(encodeQuery);
		r.setAuthCredentials(user, password);
		r.setNtlmDomain(configParams.getProperty("ntlmdomain"));
		r.setCookies(cookies);
		if (clientCert != null) r.setClientCertDetails(clientCert, clientCertPassword);
		r.setSslProtocols(sslProtocols);
		r.setHTTPProtocolVersion(httpVersion);
		r.setUserAgent(userAgent);
		r.setFollowRedirects(followRedirects);
		if (useProxy) r.setProxyProps(proxy);
		if (log && printHeaderAndParams) {
			EUMLog.log("URLDatacollectorUtil [" + monitorType + "] : " + methodName() + " " + getCompleteUrl(host, port, ssl, path)
					+ " headers=" + masked(headers, sensitiveHeaders) + " params=" + masked(params, sensitiveParams));
		}
		return r;
	}

	private String methodName() {
		return method;
	}

	private static String masked(Map m, String[] names) {
		if (m == null) {
			return "{}";
		}
		Map copy = new HashMap(m);
		if (names != null) {
			for (String n : names) {
				if (copy.containsKey(n)) copy.put(n, "*****");
			}
		}
		return copy.toString();
	}

	public HTTPResponse getResponse(HTTPRequest request) {
		HTTPResponse r = request.execute();
		if (log) {
			EUMLog.log("URLDatacollectorUtil [" + monitorType + "] : " + request.getHostname() + " answered " + r.getResponseCode()
					+ " in " + r.getResponsetime() + " ms" + (r.getError() != null ? " : " + r.getErrorMsg() : ""));
			if (webpageResponseLogging) {
				EUMLog.log("URLDatacollectorUtil [" + monitorType + "] : response " + r.getResponse());
			}
		}
		return r;
	}

	public HTTPResponse getResponse(String host, int port, boolean ssl, String user, String password, String path, boolean followRedirects) {
		return getResponse(build(host, port, ssl, user, password, path, false, null, followRedirects));
	}

	public HTTPResponse getResponse(String host, int port, boolean ssl, String user, String password, String path, boolean useProxy, Properties proxy) {
		return getResponse(build(host, port, ssl, user, password, path, useProxy, proxy, true));
	}

	public HTTPResponse getResponse(String host, int port, boolean ssl, String user, String password, String path, boolean useProxy, Properties proxy, boolean followRedirects) {
		return getResponse(build(host, port, ssl, user, password, path, useProxy, proxy, followRedirects));
	}

	public HashMap<String, Object> getData(String host, int port) {
		return getData(host, port, false, null, null, "/", false, null, true);
	}

	public HashMap<String, Object> getData(String host, int port, boolean ssl) {
		return getData(host, port, ssl, null, null, "/", false, null, true);
	}

	public HashMap<String, Object> getData(String host, int port, boolean ssl, String user, String password) {
		return getData(host, port, ssl, user, password, "/", false, null, true);
	}

	public HashMap<String, Object> getData(String host, int port, boolean ssl, String user, String password, String path) {
		return getData(host, port, ssl, user, password, path, false, null, true);
	}

	public HashMap<String, Object> getData(String host, int port, boolean ssl, String user, String password, String path, boolean followRedirects) {
		return getData(host, port, ssl, user, password, path, false, null, followRedirects);
	}

	public HashMap<String, Object> getData(String host, int port, boolean ssl, String user, String password, String path, boolean useProxy, Properties proxy) {
		return getData(host, port, ssl, user, password, path, useProxy, proxy, true);
	}

	public HashMap<String, Object> getData(String host, int port, boolean ssl, String user, String password, String path, boolean useProxy, Properties proxy, boolean followRedirects) {
		HTTPResponse r = getResponse(build(host, port, ssl, user, password, path, useProxy, proxy, followRedirects));
		return toMap(r, responseHeader);
	}

	/** The getData map of a response. */
	public static HashMap<String, Object> toMap(HTTPResponse r, boolean withHeaders) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("responsecode", String.valueOf(r.getResponseCode()));
		map.put("responsetime", String.valueOf(r.getResponsetime()));
		map.put("errorCode", String.valueOf(r.getErrorCode()));
		if (r.getData() != null) {
			map.put("htmlresponse", r.getResponse());
		}
		if (withHeaders) {
			map.put("responseHeaders", r.getResponseHeaders());
		}
		map.put("headerList", r.getHeaderList());
		map.put("cookies", r.getCookies());
		int code = r.getResponseCode();
		boolean ok = code >= 200 && code < 400;
		map.put("authentication", ok ? "passed" : "failed");
		if (r.getError() != null) {
			map.put("error", r.getError());
			map.put("exErrMsg", r.getErrorMsg());
		} else if (!ok) {
			map.put("error", "HTTP " + code);
		}
		return map;
	}
}
