// Stand-in for the maker's EUM library (com.calvodex.eum): the REST API monitor's request (over URLDataCollector / HttpClient 5).
package com.calvodex.eum.restapi.datacollection;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import com.calvodex.eum.url.datacollection.URLDataCollector;
import com.calvodex.eum.util.Util;

/**
 * Settings: "API" (the URL), "Method" (GET/POST/PUT/DELETE/HEAD), "payLoadType" (J/X/T/F),
 * "PayLoad", "UserName"/"Password", "Timeout" seconds, "isProxyRequired" with "proxyprop"
 * (host/port/username/password). A 2xx answer is up.
 */
public class RestAPIEUMDataCollector {

	/** The URL monitor's method code for a step's "Method" and "payLoadType". */
	public static String getMethod(Hashtable method) {
		String m = String.valueOf(method.get("Method")).toUpperCase();
		String type = method.get("payLoadType") == null ? "" : String.valueOf(method.get("payLoadType"));
		switch (m) {
		case "GET": return "G";
		case "POST": return "J".equalsIgnoreCase(type) || "X".equalsIgnoreCase(type) ? type.toUpperCase() : "P";
		case "PUT": return "U";
		case "DELETE": return "D";
		case "HEAD": return "H";
		default: return m;
		}
	}

	private HashMap<String, Object> request(Properties p) {
		Hashtable<String, Object> c = new Hashtable<String, Object>();
		c.put("a", p.getProperty("API", ""));
		Hashtable<String, Object> m = new Hashtable<String, Object>();
		m.put("Method", p.getProperty("Method", "GET"));
		if (p.getProperty("payLoadType") != null) {
			m.put("payLoadType", p.getProperty("payLoadType"));
		}
		c.put("m", getMethod(m));
		String payload = p.getProperty("PayLoad", p.getProperty("payload", p.getProperty("Payload")));
		if (payload != null) {
			c.put("PD", payload);
			if ("T".equalsIgnoreCase(p.getProperty("payLoadType"))) {
				c.put("rbc", "T");
			}
		}
		c.put("t", p.getProperty("Timeout", "30"));
		if (p.getProperty("UserName") != null && !p.getProperty("UserName").isEmpty()) {
			c.put("un", p.getProperty("UserName"));
			c.put("ps", p.getProperty("Password", ""));
		}
		if (Boolean.parseBoolean(String.valueOf(p.get("isProxyRequired"))) && p.get("proxyprop") instanceof Properties) {
			Properties proxy = (Properties) p.get("proxyprop");
			c.put("isProxyRequired", "true");
			c.put("proxyHost", proxy.getProperty("host", ""));
			c.put("proxyPort", proxy.getProperty("port", "80"));
			c.put("proxyUsername", proxy.getProperty("username", ""));
			c.put("proxyPassword", proxy.getProperty("password", ""));
		}
		return new URLDataCollector().startDatacollection(c);
	}

	/** "authentication" passed for a 2xx answer; else "error" "NNN-Response Code not 200" (NNN the code, 0 without answer). */
	public Properties discover(Properties props) {
		HashMap<String, Object> r = request(props);
		int code = Integer.parseInt(String.valueOf(r.get("responsecode")));
		if (code >= 200 && code < 300) {
			props.put("authentication", "passed");
		} else {
			props.put("authentication", "failed");
			props.put("error", code + "-Response Code not 200" + (r.get("exErrMsg") != null ? " : " + r.get("exErrMsg") : ""));
		}
		return props;
	}

	/**
	 * "xmlResponse" (a DC element: script_availability, script_responsetime, ResponseCode,
	 * ContentLength, DNSTime, ConnectionTime and, when down, script_message and
	 * custom_dc_error_message), "htmlContent" (the body) and "responseCode".
	 */
	public HashMap startDatacollection(Properties props) {
		HashMap<String, Object> r = request(props);
		int code = Integer.parseInt(String.valueOf(r.get("responsecode")));
		boolean up = code >= 200 && code < 300;
		StringBuilder dc = new StringBuilder("<DC script_availability=\"").append(up ? 0 : 1).append('"')
				.append(" script_responsetime=\"").append(r.get("responsetime")).append('"')
				.append(" ResponseCode=\"").append(code).append('"')
				.append(" ContentLength=\"").append(r.get("headcontentlength") == null ? "0" : r.get("headcontentlength")).append('"')
				.append(" DNSTime=\"").append(r.get("dnstime")).append('"')
				.append(" ConnectionTime=\"").append(r.get("connectiontime")).append('"');
		if (!up) {
			String msg = r.get("error_code") != null && !"0".equals(r.get("error_code")) ? Util.getApmErrKey(Integer.parseInt(String.valueOf(r.get("error_code")))) : "HTTP " + code;
			dc.append(" script_message=\"").append(Util.escapeXML(msg)).append('"')
					.append(" custom_dc_error_message=\"").append(Util.escapeXML(msg)).append('"');
		}
		dc.append("></DC>");
		HashMap out = new HashMap();
		out.put("xmlResponse", dc.toString());
		out.put("htmlContent", r.get("htmlresponse") == null ? "" : r.get("htmlresponse"));
		out.put("responseCode", String.valueOf(code));
		return out;
	}
}
