// Stand-in for the maker's EUM library (com.calvodex.eum): the HAProxy collector, reading the statistics page as CSV (HttpClient 5).
package com.calvodex.eum.haproxy.datacollection;

import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.RestUtil;
import com.calvodex.eum.util.Util;

/** The stats page is "StatsURL"/"url" (default "/haproxy?stats"); ";csv" is added to read it as CSV. */
public class HAProxyEUMDataCollector {

	private static String path(Properties p) {
		String path = RestUtil.value(p, "StatsURL", "statsurl", "url");
		path = path == null ? "/haproxy?stats" : (path.startsWith("/") ? path : "/" + path);
		return path.endsWith(";csv") ? path : path + ";csv";
	}

	public Properties discover(Properties props) {
		HTTPResponse r = RestUtil.get(props, 80, path(props));
		RestUtil.authResult(props, r);
		if ("passed".equals(props.getProperty("authentication")) && !String.valueOf(r.getResponse()).startsWith("# pxname")) {
			props.setProperty("authentication", "failed");
			props.setProperty("error", "am.webclient.haproxy.invalid.stats.url");
		}
		return props;
	}

	/** A "Proxies" table: one row a frontend/backend/server line of the CSV, all its columns. */
	public HashMap startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		HTTPResponse r = RestUtil.get(props, 80, path(props));
		String body = r.getResponse();
		if (r.getResponseCode() != 200 || body == null || !body.startsWith("# ")) {
			return RestUtil.failure(r.getResponseCode() != 200 ? RestUtil.failureMessage(r) : "am.webclient.haproxy.invalid.stats.url", start);
		}
		Document doc = RestUtil.newDocument();
		Element t = doc.createElement("TABULAR");
		t.setAttribute("tableName", "Proxies");
		String[] lines = body.substring(2).split("\n");
		int frontends = 0, backends = 0, servers = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().isEmpty()) continue;
			String[] cells = lines[i].split(",", -1);
			Element row = doc.createElement("Row");
			for (int c = 0; c < cells.length - 1; c++) {
				Util.addRowElement(doc, row, cells[c].isEmpty() ? "-" : cells[c]);
			}
			t.appendChild(row);
			if (i > 0) {
				String sv = cells.length > 1 ? cells[1] : "";
				if ("FRONTEND".equals(sv)) frontends++;
				else if ("BACKEND".equals(sv)) backends++;
				else servers++;
			}
		}
		Element dc = doc.getDocumentElement();
		dc.appendChild(t);
		dc.setAttribute("Frontends", String.valueOf(frontends));
		dc.setAttribute("Backends", String.valueOf(backends));
		dc.setAttribute("Servers", String.valueOf(servers));
		return RestUtil.result(doc, start);
	}
}
