// Stand-in for the maker's EUM library (com.calvodex.eum): the NGINX collector, reading the stub_status page (HttpClient 5).
package com.calvodex.eum.nginx.datacollection;

import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.RestUtil;

/** The status page is the monitor's "nginxstatusurl" (or "url"/"StatusURL"), default "/nginx_status"; port default 80. */
public class NginxEUMDataCollector {
	private static final Pattern ACTIVE = Pattern.compile("Active connections:\\s*(\\d+)");
	private static final Pattern TOTALS = Pattern.compile("\\s(\\d+)\\s+(\\d+)\\s+(\\d+)\\s*\\n\\s*Reading");
	private static final Pattern RWW = Pattern.compile("Reading:\\s*(\\d+)\\s*Writing:\\s*(\\d+)\\s*Waiting:\\s*(\\d+)");

	private static String path(Properties p) {
		String path = RestUtil.value(p, "nginxstatusurl", "StatusURL", "url", "statusurl");
		return path == null ? "/nginx_status" : (path.startsWith("/") ? path : "/" + path);
	}

	/**
	 * "authentication" passed when the page answers in the stub_status form, else "error" am.webclient.discovery.nginx.error0,
	 * or am.webclient.discovery.nginx.common.http.error for an HTTP error ("responsecode").
	 */
	public Properties discover(Properties props) {
		HTTPResponse r = RestUtil.get(props, 80, path(props));
		RestUtil.authResult(props, r);
		if (r.getError() == null && r.getResponseCode() != 401 && r.getResponseCode() != 403 && "failed".equals(props.getProperty("authentication"))) {
			props.setProperty("error", "am.webclient.discovery.nginx.common.http.error");
		}
		if ("passed".equals(props.getProperty("authentication")) && !ACTIVE.matcher(String.valueOf(r.getResponse())).find()) {
			props.setProperty("authentication", "failed");
			props.setProperty("error", "am.webclient.discovery.nginx.error0");
		}
		return props;
	}

	/** ActiveConnections, Accepts, Handled, Requests, Reading, Writing, Waiting as read from the page. */
	public HashMap startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		HTTPResponse r = RestUtil.get(props, 80, path(props));
		if (r.getResponseCode() != 200) {
			HashMap failure = RestUtil.failure(r.getError() != null ? r.getError() : "am.webclient.discovery.nginx.common.http.error", start);
			failure.put("responsecode", String.valueOf(r.getResponseCode()));
			return failure;
		}
		String body = r.getResponse();
		Matcher a = ACTIVE.matcher(body), t = TOTALS.matcher(body), w = RWW.matcher(body);
		if (!a.find() || !t.find() || !w.find()) {
			return RestUtil.failure("am.webclient.discovery.nginx.error0", start);
		}
		Document doc = RestUtil.newDocument();
		Element dc = doc.getDocumentElement();
		dc.setAttribute("ActiveConnections", a.group(1));
		dc.setAttribute("Accepts", t.group(1));
		dc.setAttribute("Handled", t.group(2));
		dc.setAttribute("Requests", t.group(3));
		dc.setAttribute("Reading", w.group(1));
		dc.setAttribute("Writing", w.group(2));
		dc.setAttribute("Waiting", w.group(3));
		return RestUtil.result(doc, start);
	}
}
