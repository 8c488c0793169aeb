// Stand-in for the maker's EUM library (com.calvodex.eum): a session with Oracle VM Manager's web services REST API (HttpClient 5).
package com.calvodex.eum.oraclevm.datacollector;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.RestUtil;

/**
 * Settings: "HostName", "Port" (7002), "UserName", "Password", "timeout"/"TIMEOUT" seconds and
 * the proxy keys. Requests go to https://host:port/ovm/core/wsapi/rest and answer XML.
 */
public class OracleVMConnectionHandler {
	private static final String BASE = "/ovm/core/wsapi/rest";
	private Properties settings = new Properties();

	/** Signs in (reads /Manager); "AUTHPASSED" Boolean and, on failure, "ERROR". */
	public Hashtable connectToOVMManager(Hashtable props) {
		settings = new Properties();
		for (Object k : props.keySet()) {
			if (props.get(k) != null) settings.put(k, props.get(k));
		}
		settings.setProperty("ssl", "true");
		if (settings.getProperty("Timeout") == null && settings.get("TIMEOUT") != null) {
			settings.setProperty("Timeout", String.valueOf(settings.get("TIMEOUT")));
		}
		Hashtable out = new Hashtable();
		HTTPResponse r = request("G", BASE + "/Manager");
		out.put("AUTHPASSED", Boolean.valueOf(r.getResponseCode() == 200));
		if (r.getResponseCode() != 200) {
			out.put("ERROR", RestUtil.failureMessage(r));
		}
		return out;
	}

	public Hashtable connectToOVMManager(Properties props) {
		return connectToOVMManager((Hashtable) props);
	}

	private HTTPResponse request(String method, String path) {
		HTTPRequest r = new HTTPRequest(RestUtil.host(settings), RestUtil.port(settings, 7002), true);
		r.setUrlpath(path);
		r.setFormSubmissionData(method);
		Map<String, String> h = new HashMap<String, String>();
		h.put("Accept", "application/xml");
		r.setHeaders(h);
		r.setAuthCredentials(RestUtil.value(settings, "UserName"), RestUtil.value(settings, "Password"));
		try {
			r.setConnectionTimeout(Integer.parseInt(RestUtil.value(settings, "Timeout", "timeout")));
		} catch (Exception e) {
			r.setConnectionTimeout(60);
		}
		return r.execute();
	}

	private Element xml(HTTPResponse r) throws Exception {
		if (r.getResponseCode() < 200 || r.getResponseCode() >= 300) {
			throw new Exception("Oracle VM Manager answered " + RestUtil.failureMessage(r));
		}
		return new OVMUtil().getRootElementFromXMLResponse(r.getResponse());
	}

	/** All objects of a type, e.g. "/ServerPool", "/Repository", "/FileServer". */
	public Element getResponseForType(String type) throws Exception {
		return xml(request("G", BASE + type));
	}

	/** The object at a URI the manager handed out (full URL or path). */
	public Element getResponseForURI(String uri) throws Exception {
		String path = uri.startsWith("http") ? java.net.URI.create(uri).getRawPath() : uri;
		return xml(request("G", path.startsWith(BASE) ? path : BASE + path));
	}

	/** The statistic (e.g. FILE_SYSTEM_SPACE_TOTAL) of a file system. */
	public Element getResponseForFileSystemMetric(String metric, String fileSystemId) throws Exception {
		return xml(request("G", BASE + "/FileSystem/" + fileSystemId + "/statistic?metric=" + metric));
	}

	/** Runs a VM action ("start", "stop", "kill", "restart", "suspend", "resume"); the answer is the job to follow. */
	public Element getResponseForVMAction(String action, String vmId) throws Exception {
		EUMLog.log("OracleVMConnectionHandler : " + action + " VM " + vmId);
		return xml(request("U", BASE + "/Vm/" + vmId + "/" + action));
	}
}
