// Stand-in for the maker's EUM library (com.calvodex.eum): container start/stop/restart over the Docker Engine REST API (HttpClient 5).
package com.calvodex.eum.docker.datacollection;

import java.util.Hashtable;
import java.util.Properties;

import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.RestUtil;

public class DockerUtil {
	/**
	 * Runs the action ("Start", "Stop" or "Restart") on the container. Answers "SUCESSS" when the
	 * engine did it (204), "UNCHANGED" when the container already was in that state (304), else "FAILED".
	 */
	public static String doAction(String containerId, Hashtable props, String action) {
		Properties p = new Properties();
		p.putAll(props);
		HTTPResponse r = RestUtil.request(p, RestUtil.ssl(p) ? 2376 : 2375, "P", "/containers/" + containerId + "/" + action.toLowerCase(), null);
		int code = r.getResponseCode();
		return code == 204 ? "SUCESSS" : code == 304 ? "UNCHANGED" : "FAILED";
	}
}
