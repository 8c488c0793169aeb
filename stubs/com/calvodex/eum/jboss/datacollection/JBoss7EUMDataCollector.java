// Stand-in for the maker's EUM library (com.calvodex.eum): the JBoss AS 7 / WildFly collector, over the HTTP management API (HttpClient 5).
package com.calvodex.eum.jboss.datacollection;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.RestUtil;
import com.calvodex.eum.util.Util;

/**
 * Settings: "host", "port" (9990), "username"/"password" (a management user; HTTP digest),
 * "sslenabled"; in a domain, "DomainController", and "HostController" with "ServerName" for a
 * managed server. Operations are the JSON DMR operations POSTed to /management.
 */
public class JBoss7EUMDataCollector {
	private Properties last = new Properties();

	public String gethostURL(Properties p) {
		last = p;
		boolean ssl = RestUtil.flag(p, "sslenabled", "ssl", "SSLEnabled");
		return (ssl ? "https://" : "http://") + Util.getLiteralAddress(RestUtil.host(p)) + ":" + RestUtil.port(p, 9990) + "/management";
	}

	private static JSONObject op(String name, JSONArray address) {
		JSONObject o = new JSONObject();
		o.put("operation", name);
		o.put("address", address == null ? new JSONArray() : address);
		return o;
	}

	private static JSONArray address(String... pairs) {
		JSONArray a = new JSONArray();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			a.put(new JSONObject().put(pairs[i], pairs[i + 1]));
		}
		return a;
	}

	/** Runs one operation; the answer's "result", or an exception with the failure. */
	private Object execute(String url, Properties p, JSONObject operation) throws Exception {
		URI u = URI.create(url);
		HTTPRequest r = new HTTPRequest(u.getHost(), u.getPort(), "https".equalsIgnoreCase(u.getScheme()));
		r.setUrlpath(u.getPath());
		Map<String, String> h = new HashMap<String, String>();
		h.put("Content-Type", "application/json");
		r.setHeaders(h);
		r.setTextPayload("P", operation.toString());
		String user = RestUtil.value(p, "username", "UserName");
		if (user != null) {
			r.setAuthCredentials(user, RestUtil.value(p, "password", "Password"));
		}
		HTTPResponse rsp = r.execute();
		if (rsp.getError() != null) {
			throw new Exception(rsp.getError() + " : " + rsp.getErrorMsg());
		}
		if (rsp.getResponseCode() == 401 || rsp.getResponseCode() == 403) {
			throw new SecurityException("am.webclient.discovery.host.authentication.text");
		}
		JSONObject answer = new JSONObject(rsp.getResponse());
		if (!"success".equals(answer.optString("outcome"))) {
			throw new Exception(String.valueOf(answer.opt("failure-description")));
		}
		return answer.opt("result");
	}

	public Properties CheckAuthentication(Properties props) {
		try {
			JSONObject read = op("read-attribute", null).put("name", "launch-type");
			String launch = String.valueOf(execute(gethostURL(props), props, read));
			props.setProperty("launchType", launch);
			props.put("authentication", "passed");
		} catch (SecurityException e) {
			props.put("authentication", "failed");
			props.put("error", e.getMessage());
		} catch (Exception e) {
			props.put("authentication", "failed");
			props.put("error", String.valueOf(e.getMessage()));
		}
		return props;
	}

	/** The name of the domain controller's host, "" when it cannot be read. */
	public String getDomainControllerName(Properties props) {
		try {
			return String.valueOf(execute(gethostURL(props), props, op("read-attribute", null).put("name", "local-host-name")));
		} catch (Exception e) {
			return "";
		}
	}

	/** Whether the domain controller's host is running; its state goes into hm as "DomainControllerState". */
	public boolean CheckServerStatus(String url, Properties props, HashMap<String, String> hm) {
		try {
			String dc = RestUtil.value(props, "DomainController");
			Object state = execute(url, props, op("read-attribute", dc == null ? null : address("host", dc)).put("name", dc == null ? "server-state" : "host-state"));
			hm.put("DomainControllerState", String.valueOf(state));
			return "running".equalsIgnoreCase(String.valueOf(state));
		} catch (Exception e) {
			hm.put("DomainControllerState", "unreachable");
			return false;
		}
	}

	/** Each host controller of the domain with the list (ArrayList of names) of its servers. */
	public Map getHostControllerAndServersList(String url, Properties props) {
		Map<String, ArrayList<String>> out = new LinkedHashMap<String, ArrayList<String>>();
		try {
			JSONArray hosts = (JSONArray) execute(url, props, op("read-children-names", null).put("child-type", "host"));
			for (int i = 0; i < hosts.length(); i++) {
				String host = hosts.getString(i);
				JSONArray servers = (JSONArray) execute(url, props, op("read-children-names", address("host", host)).put("child-type", "server-config"));
				ArrayList<String> names = new ArrayList<String>();
				for (int j = 0; j < servers.length(); j++) {
					names.add(servers.getString(j));
				}
				out.put(host, names);
			}
		} catch (Exception e) {
			com.calvodex.eum.util.EUMLog.log("JBoss7EUMDataCollector : servers of " + url + " : " + e.getMessage());
		}
		return out;
	}

	/** Product name and version, release version and launch type of the server at url. */
	public Map<String, String> getJbossConfData(String url) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (String name : new String[] { "product-name", "product-version", "release-version", "launch-type" }) {
			try {
				out.put(name, String.valueOf(execute(url, last, op("read-attribute", null).put("name", name))));
			} catch (Exception e) {
				// this server does not have the attribute
			}
		}
		return out;
	}

	/** Memory, threads and uptime of the server (or of HostController/ServerName in a domain), and its state. */
	public HashMap<String, String> startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		HashMap<String, String> out = new HashMap<String, String>();
		try {
			String url = gethostURL(props);
			String hc = RestUtil.value(props, "HostController"), server = RestUtil.value(props, "ServerName");
			List<String> base = new ArrayList<String>();
			if (hc != null && server != null) {
				base.add("host");
				base.add(hc);
				base.add("server");
				base.add(server);
			}
			Document doc = RestUtil.newDocument();
			Element dc = doc.getDocumentElement();
			dc.setAttribute("ServerState", String.valueOf(execute(url, props, op("read-attribute", address(base.toArray(new String[0]))).put("name", "server-state"))));
			for (String type : new String[] { "memory", "threading", "runtime" }) {
				List<String> a = new ArrayList<String>(base);
				a.add("core-service");
				a.add("platform-mbean");
				a.add("type");
				a.add(type);
				JSONObject o = (JSONObject) execute(url, props, op("read-resource", address(a.toArray(new String[0]))).put("include-runtime", true));
				JSONObject keep = new JSONObject();
				for (String k : o.keySet()) {
					Object v = o.get(k);
					if (v instanceof Number || v instanceof JSONObject && k.endsWith("memory-usage")) keep.put(k, v);
				}
				RestUtil.addJSON(doc, type, keep);
			}
			dc.setAttribute("script_availability", "0");
			dc.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
			out.put("xmlResponse", String.valueOf(Util.getReponseInMap(doc, new HashMap()).get("xmlResponse")));
		} catch (Exception e) {
			out.put("xmlResponse", "<DC script_availability=\"1\" script_message=\"" + Util.escapeXML(String.valueOf(e.getMessage()))
					+ "\" script_responsetime=\"" + (System.currentTimeMillis() - start) + "\"></DC>");
		}
		return out;
	}
}
