package com.adventnet.appmanager.util;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.adventnet.appmanager.logging.AMLog;

/**
 * The proxy server of the product (the first row of AM_ProxyServerConfig), used when the global
 * config "useproxy" is true, for every host that is not bypassed. Hosts are bypassed through the
 * ';'-separated global config "bypassproxyaddress" (an entry may start with "*" or be a
 * network/mask) and through the entries added at run time by dontProxyFor/doByPassProxy.
 * Proxy properties use the keys host, port, username, password (and dontProxyList).
 */
public class ProxyUtil {

	/**
	 * Guarded by synchronizing on itself. Entries are kept trimmed and lower-cased, in insertion
	 * order.
	 */
	private static final Set<String> byPassList = new LinkedHashSet<String>();

	/** Bypasses the proxy for the addresses of a network given as "network/mask". */
	public static void dontProxyFor(String networkAndMask) {
		doByPassProxy(networkAndMask);
	}

	/** Bypasses the proxy for each host of the ';'-separated list. */
	public static void doByPassProxy(String addressList) {
		if (addressList == null) {
			return;
		}
		synchronized (byPassList) {
			// Blank entries are skipped: "a;;b;" adds only "a" and "b".
			for (String entry : addressList.split(";")) {
				if (!entry.trim().isEmpty()) {
					byPassList.add(entry.trim().toLowerCase());
				}
			}
		}
	}

	/** Uses the proxy again for the host bypassed through doByPassProxy. */
	public static void removeByPassProxy(String host) {
		if (host == null) {
			return;
		}
		synchronized (byPassList) {
			// This only removes run-time entries. A host listed in "bypassproxyaddress" stays
			// bypassed.
			byPassList.remove(host.trim().toLowerCase());
		}
	}

	/** The bypass entries: those added at run time and those of the global config. */
	private static Set<String> getByPassEntries() {
		Set<String> entries;
		synchronized (byPassList) {
			// The run-time entries are copied under the lock so they can be iterated without it.
			// The config entries are re-read on every call.
			entries = new LinkedHashSet<String>(byPassList);
		}
		if (DBUtil.hasGlobalConfigValue("bypassproxyaddress")) {
			String list = DBUtil.getGlobalConfigValue("bypassproxyaddress");
			if (list != null) {
				for (String entry : list.split(";")) {
					if (!entry.trim().isEmpty()) {
						entries.add(entry.trim().toLowerCase());
					}
				}
			}
		}
		return entries;
	}

	private static boolean isByPassed(String host) {
		String h = host.trim().toLowerCase();
		for (String entry : getByPassEntries()) {
			if (entry.equals(h)) {
				return true;
			}
			// A leading "*" matches by suffix, e.g. "*.corp.local" matches "app.corp.local". A
			// lone "*" matches every host.
			if (entry.startsWith("*") && h.endsWith(entry.substring(1))) {
				return true;
			}
			if (entry.endsWith("*") && h.startsWith(entry.substring(0, entry.length() - 1))) {
				return true;
			}
			if (entry.indexOf('/') != -1 && inNetwork(h, entry)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the host is an IPv4 address of the network given as "network/mask". */
	private static boolean inNetwork(String host, String networkAndMask) {
		try {
			String[] parts = networkAndMask.split("/");
			if (!host.matches("[0-9.]+")) {
				return false;
			}
			byte[] ip = InetAddress.getByName(host).getAddress();
			byte[] net = InetAddress.getByName(parts[0]).getAddress();
			byte[] mask = InetAddress.getByName(parts[1]).getAddress();
			// An IPv4 address is never matched against an IPv6 network or mask.
			if (ip.length != net.length || net.length != mask.length) {
				return false;
			}
			for (int i = 0; i < ip.length; i++) {
				if ((ip[i] & mask[i]) != (net[i] & mask[i])) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			// Any parse or lookup failure counts as outside the network.
			return false;
		}
	}

	/** Whether the requests to the host go through the configured proxy. */
	public static boolean isProxyRequired(String host) {
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("useproxy")) {
				return false;
			}
			// When useproxy is on but no proxy is configured, the request goes direct.
			if (getProxyProps().isEmpty()) {
				return false;
			}
			// A null host always goes through the proxy.
			return host == null || !isByPassed(host);
		} catch (Exception e) {
			AMLog.debug("ProxyUtil : isProxyRequired : " + e.getMessage());
			// A failure here sends the request direct.
			return false;
		}
	}

	/** The host goes through the proxy only when neither its name nor its full name is bypassed. */
	public static boolean isProxyRequired(String host, String fqdnHostName) {
		// The request goes direct if either the name or the full name is bypassed.
		return isProxyRequired(host) && (fqdnHostName == null || isProxyRequired(fqdnHostName));
	}

	/** The configured proxy: host, port, username, password; empty when none is configured. */
	public static Properties getProxyProps() {
		return getProxyProps(false);
	}

	/** The configured proxy; with withByPassList, also dontProxyList, the ';'-separated bypass entries. */
	public static Properties getProxyProps(boolean withByPassList) {
		Properties props = new Properties();
		Hashtable<String, String> proxy = DBUtil.getProxyProperties(null);
		// Without a proxy host the result is empty; isProxyRequired relies on that.
		if (proxy.get("http.proxyHost") == null) {
			return props;
		}
		props.setProperty("host", proxy.get("http.proxyHost"));
		// The port defaults to 80.
		props.setProperty("port", proxy.get("http.proxyPort") != null ? proxy.get("http.proxyPort") : "80");
		String user = proxy.get("http.proxyUser") != null ? proxy.get("http.proxyUser") : "";
		String domain = proxy.get("http.proxyDomain");
		props.setProperty("username", domain != null && !domain.isEmpty() ? domain + "\\" + user : user);
		props.setProperty("password", proxy.get("http.proxyPassword") != null ? proxy.get("http.proxyPassword") : "");
		if (withByPassList) {
			props.setProperty("dontProxyList", String.join(";", getByPassEntries()));
		}
		return props;
	}

	/**
	 * The proxy to use for the host: empty when it goes direct, else the proxy properties with
	 * useproxy=true and bypassproxy=false.
	 */
	public static Properties proxyCheck(String host) {
		if (!isProxyRequired(host)) {
			return new Properties();
		}
		Properties props = getProxyProps(true);
		props.setProperty("useproxy", "true");
		props.setProperty("bypassproxy", "false");
		return props;
	}

	/** isProxyRequired ("true"/"false") for the host, with the proxy properties when it is true. */
	public static Properties getProxyDetails(String host) {
		Properties props = new Properties();
		boolean required = isProxyRequired(host);
		if (required) {
			props.putAll(getProxyProps());
		}
		props.setProperty("isProxyRequired", String.valueOf(required));
		return props;
	}

	/** Sets the proxy keys of a data collector's properties for its "HostName". */
	public static void setProxyDetails(Map props) {
		constructProxyProperties(String.valueOf(props.get("HostName")), props);
	}

	/**
	 * Sets isProxyRequired, and when it is true proxyHost, proxyPort, proxyUsername and
	 * proxyPassword, in the data collector's properties for the host.
	 */
	public static void constructProxyProperties(String host, Map props) {
		String fqdnHostName = host;
		try {
			// getCanonicalHostName gives the address text when reverse lookup fails. If resolution
			// throws, the host itself is used.
			fqdnHostName = InetAddress.getByName(host).getCanonicalHostName();
		} catch (Exception e) {
			AMLog.debug("ProxyUtil : constructProxyProperties : cannot resolve " + host);
		}
		if (isProxyRequired(host, fqdnHostName)) {
			Properties proxy = getProxyProps();
			props.put("isProxyRequired", "true");
			props.put("proxyHost", proxy.getProperty("host"));
			props.put("proxyPort", proxy.getProperty("port"));
			props.put("proxyUsername", proxy.getProperty("username"));
			props.put("proxyPassword", proxy.getProperty("password"));
		} else {
			props.put("isProxyRequired", "false");
		}
	}
}
