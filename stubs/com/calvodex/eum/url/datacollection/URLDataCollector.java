// Stand-in for the maker's EUM library (com.calvodex.eum): the URL monitor's check of one URL (over HTTPRequest / HttpClient 5).
package com.calvodex.eum.url.datacollection;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.calvodex.eum.url.httpclient.Cookie;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

/**
 * Reads the short keys of the URL monitor's table ("a" URL, "m" method code, "t" timeout in
 * seconds, "un"/"ps" credentials, "hn"/"hv" headers split by "_sep_", "ua", "PD" payload, "regex",
 * proxy keys, client certificate keys, "cookie", "context", "downloadResponse"/"downloadPath") and
 * answers with the measured values: "xmlResponse" (a URL element whose attributes are
 * responseCode, responseTime, availability, dnstime, connectiontime, firstbytetime, lastbytetime,
 * regex_check), and "responsecode", "responsetime", "htmlresponse", "httpMessage", "error_code",
 * "exErrMsg", "cookies", "dnstime", "connectiontime", "firstbytetime", "lastbytetime", "downloadtime",
 * "availability" (1 for a 2xx/3xx answer) and "headcontentlength".
 * A failure without an HTTP answer has response code 0, or 613 for a timeout and 614 for a TLS failure.
 */
public class URLDataCollector {
	public static String clientCertificateDirectory = "conf" + File.separator + "clientcertificates";

	/** Cookies kept between the steps of one sequence, by its context. */
	private static final Map<String, List<Cookie>> CONTEXT_COOKIES = new ConcurrentHashMap<String, List<Cookie>>();

	private HashMap dynamicProps;

	public static void shutdown(String context) {
		if (context != null) {
			CONTEXT_COOKIES.remove(context);
		}
	}

	/** Values captured from the last response for the next step of a sequence (the "dynamicparams" passed in, updated). */
	public HashMap getDynamicProps() {
		return dynamicProps;
	}

	private static String get(Hashtable config, String key, String def) {
		Object v = config.get(key);
		return v == null ? def : String.valueOf(v);
	}

	public HashMap<String, Object> startDatacollection(Hashtable config) {
		HashMap<String, Object> out = new HashMap<String, Object>();
		String url = get(config, "a", "");
		int responseCode = 0;
		long responseTime = 0, dnsTime = 0, connectTime = 0, firstByte = 0, lastByte = 0;
		int availability = 0;
		boolean regexFailed = false;
		try {
			URI uri = URI.create(url.trim());
			boolean ssl = "https".equalsIgnoreCase(uri.getScheme());
			String host = uri.getHost();
			int port = uri.getPort() > 0 ? uri.getPort() : (ssl ? 443 : 80);
			int timeout = parseInt(get(config, "t", "30"), 30);
			String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
			if (uri.getRawQuery() != null) {
				path += "?" + uri.getRawQuery();
			}

			long t0 = System.nanoTime();
			InetAddress address = InetAddress.getByName(host);
			dnsTime = (System.nanoTime() - t0) / 1000000L;
			if (!"true".equalsIgnoreCase(get(config, "isProxyRequired", "false"))) {
				long t1 = System.nanoTime();
				try (Socket s = new Socket()) {
					s.connect(new InetSocketAddress(address, port), timeout * 1000);
				}
				connectTime = (System.nanoTime() - t1) / 1000000L;
			}

			HTTPRequest req = new HTTPRequest(host, uri.getPort(), ssl);
			req.setUrlpath(path);
			req.setConnectionTimeout(timeout);
			req.setReadSocketTimeout(parseInt(get(config, "sotimeout", String.valueOf(timeout)), timeout));
			String method = get(config, "m", "G");
			String payload = get(config, "PD", null);
			if (payload != null && !payload.isEmpty()) {
				if ("G".equalsIgnoreCase(method)) {
					req.setFormSubmissionData(method, payload);
				} else if (config.get("rbc") != null || "J".equalsIgnoreCase(method) || "X".equalsIgnoreCase(method)) {
					req.setTextPayload(method, payload);
				} else {
					req.setFormSubmissionData(method, payload);
				}
			} else {
				req.setFormSubmissionData(method);
			}
			Map<String, String> headers = new LinkedHashMap<String, String>();
			if (config.get("hn") != null && config.get("hv") != null) {
				String[] names = get(config, "hn", "").split("_sep_");
				String[] values = get(config, "hv", "").split("_sep_", -1);
				for (int i = 0; i < names.length && i < values.length; i++) {
					if (!names[i].isEmpty()) headers.put(names[i], values[i]);
				}
			}
			req.setHeaders(headers);
			req.setUserAgent(get(config, "ua", null));
			String user = get(config, "un", null);
			if (user != null && !user.isEmpty()) {
				req.setAuthCredentials(user, get(config, "ps", ""));
				req.setNtlmDomain(get(config, "ntlmdomain", null));
			}
			if ("true".equalsIgnoreCase(get(config, "isProxyRequired", "false"))) {
				Properties proxy = new Properties();
				proxy.setProperty("host", get(config, "proxyHost", ""));
				proxy.setProperty("port", get(config, "proxyPort", "80"));
				proxy.setProperty("username", get(config, "proxyUsername", ""));
				proxy.setProperty("password", get(config, "proxyPassword", ""));
				req.setProxyProps(proxy);
			}
			req.setSslProtocols(get(config, "ssl_protocol", null));
			req.setHTTPProtocolVersion(get(config, "httpversion", null));
			if ("true".equalsIgnoreCase(get(config, "client_cert", "false")) && !get(config, "client_cert_name", "").isEmpty()) {
				String name = get(config, "client_cert_name", "");
				File f = new File(clientCertificateDirectory, name.endsWith(".p12") ? name : name + ".p12");
				req.setClientCertDetails(f.getPath(), get(config, "client_cert_pass", ""));
			}
			if (config.get("encodedPostPayload") != null) {
				req.encodedPostPayload(Boolean.parseBoolean(String.valueOf(config.get("encodedPostPayload"))));
			}
			if (config.get("encodeQueryParams") != null) {
				req.enableQueryParamsEncode(Boolean.parseBoolean(String.valueOf(config.get("encodeQueryParams"))));
			}
			String context = get(config, "context", null);
			List<Cookie> cookies = new ArrayList<Cookie>();
			if (config.get("cookie") instanceof List) {
				cookies.addAll((List<Cookie>) config.get("cookie"));
			}
			if (context != null && CONTEXT_COOKIES.containsKey(context)) {
				cookies.addAll(CONTEXT_COOKIES.get(context));
			}
			req.setCookies(cookies);

			HTTPResponse rsp = req.execute();
			responseTime = rsp.getResponsetime() + dnsTime;
			if (rsp.getError() != null) {
				int code = rsp.getErrorCode();
				responseCode = code == 5102 || code == 5311 ? 613 : (code == 5306 || code == 5314 ? 614 : 0);
				out.put("error_code", String.valueOf(code));
				out.put("exErrMsg", rsp.getErrorMsg());
				out.put("httpMessage", rsp.getErrorMsg());
			} else {
				responseCode = rsp.getResponseCode();
				firstByte = Math.max(0, rsp.getFirstbytetime() - connectTime);
				lastByte = Math.max(0, rsp.getResponsetime() - rsp.getFirstbytetime());
				availability = responseCode >= 200 && responseCode < 400 ? 1 : 0;
				String body = rsp.getResponse();
				out.put("htmlresponse", body);
				out.put("httpMessage", "HTTP " + responseCode);
				out.put("error_code", "0");
				out.put("headcontentlength", String.valueOf(rsp.getData().length));
				String regex = get(config, "regex", "");
				if (!regex.isEmpty()) {
					regexFailed = !Pattern.compile(regex, Pattern.DOTALL).matcher(body).find();
				}
				out.put("cookies", rsp.getCookies());
				if (context != null) {
					CONTEXT_COOKIES.put(context, rsp.getCookies());
				}
				dynamicProps = capture(config, body);
				if ("true".equalsIgnoreCase(get(config, "downloadResponse", "false")) && config.get("downloadPath") != null) {
					try (FileOutputStream fo = new FileOutputStream(get(config, "downloadPath", ""))) {
						fo.write(rsp.getData());
					}
				}
			}
		} catch (Exception e) {
			int code = Util.getErrorCode(e);
			responseCode = code == 5102 || code == 5311 ? 613 : 0;
			out.put("error_code", String.valueOf(code));
			out.put("exErrMsg", String.valueOf(e.getMessage()));
			out.put("httpMessage", String.valueOf(e.getMessage()));
			EUMLog.log("URLDataCollector : " + url + " : " + e);
		}
		out.put("responsecode", String.valueOf(responseCode));
		out.put("responsetime", String.valueOf(responseTime));
		out.put("dnstime", String.valueOf(dnsTime));
		out.put("connectiontime", String.valueOf(connectTime));
		out.put("firstbytetime", String.valueOf(firstByte));
		out.put("lastbytetime", String.valueOf(lastByte));
		out.put("downloadtime", String.valueOf(lastByte));
		out.put("availability", String.valueOf(availability));
		out.put("xmlResponse", xml(responseCode, responseTime, availability, dnsTime, connectTime, firstByte, lastByte, regexFailed));
		return out;
	}

	/**
	 * A sequence step passes "dynamicparams": names mapped to regular expressions with one group.
	 * The first match of each in this response becomes the value for the next step.
	 */
	private HashMap capture(Hashtable config, String body) {
		Object dp = config.get("dynamicparams");
		if (!(dp instanceof Map) || body == null) {
			return null;
		}
		HashMap result = new HashMap((Map) dp);
		for (Object o : ((Map) dp).entrySet()) {
			Map.Entry e = (Map.Entry) o;
			try {
				Matcher m = Pattern.compile(String.valueOf(e.getValue())).matcher(body);
				if (m.find() && m.groupCount() > 0) {
					result.put(e.getKey(), m.group(1));
				}
			} catch (Exception ex) {
				// not a pattern: the value is passed on as it is
			}
		}
		return result;
	}

	private static String xml(int code, long time, int availability, long dns, long connect, long first, long last, boolean regexFailed) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element e = doc.createElement("URL");
			e.setAttribute("responseCode", String.valueOf(code));
			e.setAttribute("responseTime", String.valueOf(time));
			e.setAttribute("availability", String.valueOf(availability));
			e.setAttribute("dnstime", String.valueOf(dns));
			e.setAttribute("connectiontime", String.valueOf(connect));
			e.setAttribute("firstbytetime", String.valueOf(first));
			e.setAttribute("lastbytetime", String.valueOf(last));
			e.setAttribute("regex_check", String.valueOf(regexFailed));
			doc.appendChild(e);
			return String.valueOf(Util.getReponseInMap(doc, new HashMap()).get("xmlResponse"));
		} catch (Exception ex) {
			return "<URL responseCode=\"" + code + "\" responseTime=\"" + time + "\" availability=\"" + availability + "\"/>";
		}
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
