// Stand-in for the maker's EUM library (com.calvodex.eum): the Elasticsearch cluster collector, over its REST API (HttpClient 5).
package com.calvodex.eum.elasticSearch.datacollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.RestUtil;

public class ElasticSearchClusterEUMDataCollector {

	/** Checks /_cluster/health: "authentication" and "error" as the monitors read them. */
	public Properties discover(Properties props) {
		return RestUtil.checkAuthentication(props, 9200, "/_cluster/health");
	}

	/** The cluster's nodes as lists "esNodes" (hosts), "esPorts" (HTTP ports) and "esDisplayNames". */
	public Properties getNodesToBeAdded(Properties props) {
		Properties out = new Properties();
		List<String> hosts = new ArrayList<String>(), ports = new ArrayList<String>(), names = new ArrayList<String>();
		HTTPResponse r = RestUtil.get(props, 9200, "/_nodes/http");
		if (r.getResponseCode() == 200) {
			JSONObject nodes = new JSONObject(r.getResponse()).getJSONObject("nodes");
			for (String id : nodes.keySet()) {
				JSONObject n = nodes.getJSONObject(id);
				String address = n.getJSONObject("http").getString("publish_address");
				int colon = address.lastIndexOf(':');
				String host = address.substring(0, colon);
				int slash = host.indexOf('/');
				hosts.add(slash >= 0 ? (slash > 0 ? host.substring(0, slash) : host.substring(1)) : host);
				ports.add(address.substring(colon + 1));
				names.add(n.optString("name", id));
			}
		}
		out.put("esNodes", hosts);
		out.put("esPorts", ports);
		out.put("esDisplayNames", names);
		return out;
	}

	/** Cluster health and statistics. */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 9200, new String[] { "/_cluster/health", "/_cluster/stats" }, new String[] { "health", "stats" });
	}
}
