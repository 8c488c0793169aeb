// Stand-in for the maker's EUM library (com.calvodex.eum): shared helpers of the collectors (result XML, error keys, addresses).
package com.calvodex.eum.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Util {

	/** Appends one value cell to a result row of a TABULAR element. */
	public static void addRowElement(Document doc, Element row, String value) {
		Element cell = doc.createElement("Value");
		cell.appendChild(doc.createTextNode(value == null ? "" : value));
		row.appendChild(cell);
	}

	/** Puts the serialized result document under "xmlResponse", the form AgentUtil reads. */
	public static HashMap getReponseInMap(Document doc, HashMap map) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(sw));
			map.put("xmlResponse", sw.toString());
		} catch (Exception e) {
			map.put("script_availability", "1");
			map.put("script_message", getApmErrKey(5000));
			EUMLog.log("Util : getReponseInMap : " + e);
		}
		return map;
	}

	public static String escapeXML(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String findReplace(String str, String find, String replace) {
		if (str == null || find == null || find.isEmpty()) {
			return str;
		}
		return str.replace(find, replace == null ? "" : replace);
	}

	/** Every address of this host's interfaces, loopback included, as text without zone id. */
	public static List<String> getAllLocalhostIPs() {
		List<String> ips = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					String ip = a.getHostAddress();
					int zone = ip.indexOf('%');
					ips.add(zone == -1 ? ip : ip.substring(0, zone));
				}
			}
		} catch (SocketException e) {
			EUMLog.log("Util : getAllLocalhostIPs : " + e);
		}
		return ips;
	}

	/** The resource key of an EUM error code. */
	public static String getApmErrKey(int code) {
		return "eum.dc.errorcode." + code;
	}

	/** The EUM error code for an exception that ended a connection. */
	public static int getErrorCode(Throwable t) {
		while (t != null) {
			if (t instanceof UnknownHostException) return 5301;
			if (t instanceof NoRouteToHostException) return 5305;
			if (t instanceof SSLHandshakeException) return 5306;
			if (t instanceof SSLException) return 5314;
			if (t instanceof ConnectException) return 5401;
			if (t instanceof SocketTimeoutException) {
				String m = String.valueOf(t.getMessage()).toLowerCase();
				return m.contains("connect") ? 5102 : 5311;
			}
			if (t.getClass().getName().endsWith("ConnectTimeoutException")) return 5102;
			if (t instanceof SocketException) return 5313;
			if (t.getCause() == t) break;
			t = t.getCause();
		}
		return 5000;
	}

	/** An IPv6 literal in brackets, for use in a URL; any other host unchanged. */
	public static String getLiteralAddress(String host) {
		if (host == null || host.startsWith("[") || host.indexOf(':') == -1) {
			return host;
		}
		try {
			if (InetAddress.getByName(host) instanceof Inet6Address) {
				return "[" + host + "]";
			}
		} catch (Exception e) {
			// not an address: leave it as it is
		}
		return host;
	}

	public static String getProperty(Hashtable table, String key, String defaultValue) {
		if (table == null || key == null) {
			return defaultValue;
		}
		Object v = table.get(key);
		return v == null ? defaultValue : String.valueOf(v);
	}

	public static String getProperty(Properties props, String key, String defaultValue) {
		return getProperty((Hashtable) props, key, defaultValue);
	}

	public static String getStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** Kilobytes a second for pageSize bytes received in responseTime milliseconds, two decimals. */
	public static String getThroughputValue(long responseTime, long pageSize) {
		if (responseTime <= 0) {
			return "0";
		}
		double kbps = (pageSize / 1024.0) / (responseTime / 1000.0);
		return String.format(java.util.Locale.ROOT, "%.2f", kbps);
	}
}
