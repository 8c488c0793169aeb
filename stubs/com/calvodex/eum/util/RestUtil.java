// Stand-in for the maker's EUM library (com.calvodex.eum): shared code of the collectors that read a server's HTTP status/REST API (over HTTPRequest / HttpClient 5).
package com.calvodex.eum.util;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;

/**
 * Connection settings are read from the monitor's properties under the names the monitors use:
 * host "HostName"/"host"/"hostname", port "Port"/"port", TLS "ssl"/"SSL"/"isSSL"/"SSLEnabled"
 * (true/yes), user "UserName"/"username"/"userName", password "Password"/"password", timeout
 * "Timeout"/"timeout" in seconds, and a proxy when "isProxyRequired" is true
 * ("proxyHost"/"proxyPort"/"proxyUsername"/"proxyPassword").
 */
public class RestUtil {

	public static String value(Properties p, String... keys) {
		for (String k : keys) {
			Object v = p.get(k);
			if (v != null && !String.valueOf(v).trim().isEmpty()) {
				return String.valueOf(v).trim();
			}
		}
		return null;
	}

	public static boolean flag(Properties p, String... keys) {
		String v = value(p, keys);
		return v != null && ("true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v));
	}

	public static String host(Properties p) {
		return value(p, "HostName", "host", "hostname", "Host");
	}

	public static int port(Properties p, int def) {
		try {
			return Integer.parseInt(value(p, "Port", "port"));
		} catch (Exception e) {
			return def;
		}
	}

	public static boolean ssl(Properties p) {
		return flag(p, "ssl", "SSL", "isSSL", "SSLEnabled", "sslEnabled", "sslenabled", "isSSLEnabled");
	}

	/** One request to path on the monitored server; method "G"/"P"/..., body JSON or null. */
	public static HTTPResponse request(Properties p, int defaultPort, String method, String path, String jsonBody) {
		HTTPRequest r = new HTTPRequest(host(p), port(p, defaultPort), ssl(p));
		r.setUrlpath(path);
		if (jsonBody != null) {
			java.util.Map<String, String> h = new java.util.HashMap<String, String>();
			h.put("Content-Type", "application/json");
			r.setHeaders(h);
			r.setTextPayload(method, jsonBody);
		} else {
			r.setFormSubmissionData(method);
		}
		String user = value(p, "UserName", "username", "userName");
		if (user != null) {
			r.setAuthCredentials(user, value(p, "Password", "password"));
		}
		try {
			int t = Integer.parseInt(value(p, "Timeout", "timeout"));
			r.setConnectionTimeout(t);
		} catch (Exception e) {
			r.setConnectionTimeout(30);
		}
		if (flag(p, "isProxyRequired")) {
			Properties proxy = new Properties();
			proxy.setProperty("host", String.valueOf(value(p, "proxyHost")));
			proxy.setProperty("port", String.valueOf(value(p, "proxyPort")));
			if (value(p, "proxyUsername") != null) {
				proxy.setProperty("username", value(p, "proxyUsername"));
				proxy.setProperty("password", String.valueOf(value(p, "proxyPassword")));
			}
			r.setProxyProps(proxy);
		}
		return r.execute();
	}

	public static HTTPResponse get(Properties p, int defaultPort, String path) {
		return request(p, defaultPort, "G", path, null);
	}

	/**
	 * Sets "authentication" (passed for a 2xx answer), "responsecode" and, on failure, "error":
	 * the EUM error key when there was no answer, the authentication key for 401/403, else
	 * "am.webclient.apache.spark.common.http.errormsg" style text with the status code.
	 */
	public static Properties checkAuthentication(Properties p, int defaultPort, String path) {
		HTTPResponse r = get(p, defaultPort, path);
		return authResult(p, r);
	}

	public static Properties authResult(Properties p, HTTPResponse r) {
		int code = r.getResponseCode();
		p.setProperty("responsecode", String.valueOf(code));
		if (code >= 200 && code < 300) {
			p.setProperty("authentication", "passed");
			p.remove("error");
		} else {
			p.setProperty("authentication", "failed");
			if (r.getError() != null) {
				p.setProperty("error", r.getError());
				p.setProperty("errormessage", r.getErrorMsg());
			} else if (code == 401 || code == 403) {
				p.setProperty("error", "am.webclient.discovery.host.authentication.text");
			} else {
				p.setProperty("error", "HTTP " + code);
			}
		}
		return p;
	}

	/** Parses a JSON object or array; null when the text is not one (the tokener reads any other text, such as XML, as a string). */
	public static Object json(String body) {
		try {
			Object value = new JSONTokener(body).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray ? value : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static Document newDocument() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement("DC"));
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Adds a JSON value to the result: scalars become attributes of the DC element named by
	 * their path ("a_b_c"); an array of objects becomes a TABULAR table named by its path, one row
	 * an object, with the objects' scalar fields as columns.
	 */
	public static void addJSON(Document doc, String prefix, Object value) {
		addJSON(doc, prefix, value, new HashMap<String, String[]>());
	}

	/**
	 * As addJSON, a table named in tables keeping only the columns it names (in its order; a
	 * field an object lacks is "-"), the ones its collector writes.
	 */
	public static void addJSON(Document doc, String prefix, Object value, Map<String, String[]> tables) {
		Element dc = doc.getDocumentElement();
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			for (String k : o.keySet()) {
				addJSON(doc, prefix.isEmpty() ? k : prefix + "_" + k, o.get(k), tables);
			}
		} else if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			Set<String> columns = new LinkedHashSet<String>();
			for (int i = 0; i < a.length(); i++) {
				if (a.get(i) instanceof JSONObject) {
					JSONObject o = a.getJSONObject(i);
					for (String k : o.keySet()) {
						if (!(o.get(k) instanceof JSONObject) && !(o.get(k) instanceof JSONArray)) columns.add(k);
					}
				}
			}
			if (columns.isEmpty()) {
				dc.setAttribute(safe(prefix), a.toString());
				return;
			}
			List<String> cols = tables.containsKey(safe(prefix)) ? Arrays.asList(tables.get(safe(prefix))) : new ArrayList<String>(columns);
			Element t = doc.createElement("TABULAR");
			t.setAttribute("tableName", safe(prefix));
			Element head = doc.createElement("Row");
			for (String c : cols) Util.addRowElement(doc, head, c);
			t.appendChild(head);
			for (int i = 0; i < a.length(); i++) {
				if (!(a.get(i) instanceof JSONObject)) continue;
				JSONObject o = a.getJSONObject(i);
				Element row = doc.createElement("Row");
				for (String c : cols) Util.addRowElement(doc, row, o.has(c) ? String.valueOf(o.get(c)) : "-");
				t.appendChild(row);
			}
			dc.appendChild(t);
		} else if (!prefix.isEmpty()) {
			dc.setAttribute(safe(prefix), value == JSONObject.NULL ? "" : String.valueOf(value));
		}
	}

	/** Adds each element's attributes and text of an XML answer as DC attributes named by the element path. */
	public static void addXML(Document doc, String body) throws Exception {
		Document src = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
		addNode(doc, "", src.getDocumentElement());
	}

	private static void addNode(Document doc, String prefix, Element e) {
		String name = prefix.isEmpty() ? e.getTagName() : prefix + "_" + e.getTagName();
		String key = e.getAttribute("name");
		if (!key.isEmpty()) {
			name += "_" + key;
		}
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			doc.getDocumentElement().setAttribute(safe(name + "_" + a.getNodeName()), a.getNodeValue());
		}
		NodeList children = e.getChildNodes();
		boolean hasElements = false;
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				hasElements = true;
				addNode(doc, name, (Element) children.item(i));
			}
		}
		if (!hasElements && !e.getTextContent().trim().isEmpty()) {
			doc.getDocumentElement().setAttribute(safe(name), e.getTextContent().trim());
		}
	}

	private static String safe(String name) {
		String s = name.replaceAll("[^A-Za-z0-9_.-]", "_");
		return Character.isLetter(s.isEmpty() ? '_' : s.charAt(0)) || s.startsWith("_") ? s : "_" + s;
	}

	/** The result map of a collection: the DC document with availability 0 and the time taken. */
	public static HashMap result(Document doc, long start) {
		Element dc = doc.getDocumentElement();
		dc.setAttribute("script_availability", "0");
		dc.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
		return Util.getReponseInMap(doc, new HashMap());
	}

	/** The result map of a failed collection. */
	public static HashMap failure(String message, long start) {
		HashMap result = new HashMap();
		result.put("script_availability", "1");
		result.put("script_message", String.valueOf(message));
		result.put("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
		return result;
	}

	/** The message of a failed request: its EUM error key, the authentication key for 401/403 (as authResult), or the HTTP status. */
	public static String failureMessage(HTTPResponse r) {
		int code = r.getResponseCode();
		return r.getError() != null ? r.getError() : code == 401 || code == 403 ? "am.webclient.discovery.host.authentication.text" : "HTTP " + code;
	}

	/**
	 * GETs each path and adds its JSON (or XML) answer to one result, the values of path i under
	 * the prefix names[i] ("" for none). The first failing request fails the collection.
	 */
	public static HashMap collectJSON(Properties p, int defaultPort, String[] paths, String[] names) {
		return collectJSON(p, defaultPort, paths, names, new HashMap<String, String[]>());
	}

	/** As collectJSON, the tables named in tables with only their columns (see addJSON). */
	public static HashMap collectJSON(Properties p, int defaultPort, String[] paths, String[] names, Map<String, String[]> tables) {
		long start = System.currentTimeMillis();
		Document doc = newDocument();
		for (int i = 0; i < paths.length; i++) {
			HTTPResponse r = get(p, defaultPort, paths[i]);
			if (r.getResponseCode() < 200 || r.getResponseCode() >= 300) {
				return failure(failureMessage(r), start);
			}
			String body = r.getResponse();
			Object json = json(body);
			try {
				if (json != null) {
					addJSON(doc, names[i], json, tables);
				} else {
					addXML(doc, body);
				}
			} catch (Exception e) {
				return failure("Unreadable answer from " + paths[i] + ": " + e.getMessage(), start);
			}
		}
		return result(doc, start);
	}

	/** The names in a JSON object, in order. */
	public static List<String> keys(JSONObject o) {
		List<String> list = new ArrayList<String>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			list.add(it.next());
		}
		return list;
	}
}
