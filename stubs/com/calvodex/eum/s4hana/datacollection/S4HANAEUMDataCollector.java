// Stand-in for the maker's EUM library (com.calvodex.eum): the SAP S/4HANA collector, over the system's ICF ping and OData services (HttpClient 5).
package com.calvodex.eum.s4hana.datacollection;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.RestUtil;

/**
 * Settings: "host", "port" (443), "ssl", "client", "username", "password". Background jobs are
 * read from the Application Job OData service (BC_EXT_APPJOB_MANAGEMENT, version 2).
 */
public class S4HANAEUMDataCollector {
	private static final String CATALOG = "/sap/opu/odata/iwfnd/CATALOGSERVICE;v=2/ServiceCollection?$format=json&$top=1";
	private static final String JOBS = "/sap/opu/odata/sap/BC_EXT_APPJOB_MANAGEMENT;v=0002/";

	private static String client(Properties p, String path) {
		String c = RestUtil.value(p, "client", "Client");
		return c == null ? path : path + (path.indexOf('?') == -1 ? "?" : "&") + "sap-client=" + c;
	}

	public Properties CheckAuthentication(Properties props) {
		return RestUtil.checkAuthentication(props, 443, client(props, CATALOG));
	}

	/** PingTime (the ICF ping), ODataResponseTime (the gateway catalog) and ServiceCount. */
	public HashMap startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		HTTPResponse ping = RestUtil.get(props, 443, client(props, "/sap/public/ping"));
		if (ping.getResponseCode() != 200) {
			return RestUtil.failure(RestUtil.failureMessage(ping), start);
		}
		HTTPResponse catalog = RestUtil.get(props, 443, client(props, "/sap/opu/odata/iwfnd/CATALOGSERVICE;v=2/ServiceCollection/$count"));
		if (catalog.getResponseCode() != 200) {
			return RestUtil.failure(RestUtil.failureMessage(catalog), start);
		}
		Document doc = RestUtil.newDocument();
		doc.getDocumentElement().setAttribute("PingTime", String.valueOf(ping.getResponsetime()));
		doc.getDocumentElement().setAttribute("ODataResponseTime", String.valueOf(catalog.getResponsetime()));
		doc.getDocumentElement().setAttribute("ServiceCount", catalog.getResponse().trim());
		return RestUtil.result(doc, start);
	}

	private static List<Map<String, String>> results(HTTPResponse r) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		if (r.getResponseCode() != 200) {
			return out;
		}
		JSONArray rows = new JSONObject(r.getResponse()).getJSONObject("d").getJSONArray("results");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = rows.getJSONObject(i);
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (String k : o.keySet()) {
				if (!(o.get(k) instanceof JSONObject)) m.put(k, String.valueOf(o.get(k)));
			}
			out.add(m);
		}
		return out;
	}

	/** The last "historyCount" (10) runs of the job, newest first. */
	public List<Map<String, String>> fetchJobHistory(Properties props, String jobName) {
		String filter = URLEncoder.encode("JobName eq '" + jobName.replace("'", "''") + "'", StandardCharsets.UTF_8).replace("+", "%20");
		return results(RestUtil.get(props, 443, client(props, JOBS + "JobSet?$format=json&$orderby=JobRunCount%20desc&$top="
				+ props.getProperty("historyCount", "10") + "&$filter=" + filter)));
	}

	/** The log messages of one run of the job. */
	public List<Map<String, String>> fetchJobTrace(Properties props, String jobName, String jobRunCount) {
		String filter = URLEncoder.encode("JobName eq '" + jobName.replace("'", "''") + "' and JobRunCount eq '" + jobRunCount.replace("'", "''") + "'", StandardCharsets.UTF_8).replace("+", "%20");
		return results(RestUtil.get(props, 443, client(props, JOBS + "JobLogSet?$format=json&$filter=" + filter)));
	}
}
