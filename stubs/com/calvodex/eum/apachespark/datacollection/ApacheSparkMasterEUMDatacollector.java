// Stand-in for the maker's EUM library (com.calvodex.eum): the Apache Spark master collector, over the master web UI's JSON (HttpClient 5).
package com.calvodex.eum.apachespark.datacollection;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.RestUtil;

/** The master's web UI (port default 8080) answers /json/ with its status, workers and applications. */
public class ApacheSparkMasterEUMDatacollector {
	private static final String[] APPS = { "id", "starttime", "name", "cores", "user", "memoryperslave", "submitdate", "state", "duration" };
	/** The columns of the application tables (an application's fields vary with the version: memoryperexecutor, appuiurl). */
	private static final Map<String, String[]> TABLES = Map.of("activeapps", APPS, "completedapps", APPS);

	/** "authentication"/"error"/"responsecode"; an HTTP failure uses "am.webclient.apache.spark.common.http.errormsg". */
	public Properties discover(Properties props) {
		HTTPResponse r = RestUtil.get(props, 8080, "/json/");
		RestUtil.authResult(props, r);
		if ("failed".equals(props.getProperty("authentication")) && r.getError() == null && r.getResponseCode() != 401 && r.getResponseCode() != 403) {
			props.setProperty("error", "am.webclient.apache.spark.common.http.errormsg");
		}
		return props;
	}

	/** The workers as lists "workerHosts", "workerPorts" (web UI ports) and "workerDisplayNames". */
	public Properties getWorkerNodes(Properties props) {
		Properties out = new Properties();
		List<String> hosts = new ArrayList<String>(), ports = new ArrayList<String>(), names = new ArrayList<String>();
		HTTPResponse r = RestUtil.get(props, 8080, "/json/");
		if (r.getResponseCode() == 200) {
			JSONArray workers = new JSONObject(r.getResponse()).optJSONArray("workers");
			for (int i = 0; workers != null && i < workers.length(); i++) {
				JSONObject w = workers.getJSONObject(i);
				URI ui = URI.create(w.optString("webuiaddress", "http://" + w.getString("host") + ":8081"));
				hosts.add(w.optString("host", ui.getHost()));
				ports.add(String.valueOf(ui.getPort() > 0 ? ui.getPort() : 8081));
				names.add(w.optString("id", w.optString("host")));
			}
		}
		out.put("workerHosts", hosts);
		out.put("workerPorts", ports);
		out.put("workerDisplayNames", names);
		return out;
	}

	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 8080, new String[] { "/json/" }, new String[] { "" }, TABLES);
	}
}
