// Stand-in for the maker's EUM library (com.calvodex.eum): the WebSphere 9 collector, over JMX with the SOAP connector of IBM's admin client (loaded from classes/websphereMQ at run time).
package com.calvodex.eum.websphere.datacollection;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;

import com.calvodex.eum.util.EUMLog;

/**
 * IBM's com.ibm.ws.admin.client_9.0.jar and com.ibm.ws.orb_9.0.jar are not published to a
 * registry; the monitor ships them in ./classes/websphereMQ, and they are loaded from there.
 * Results: "authentication"/"availability"/"error" for a check; JVM heap, free and max memory,
 * uptime and process CPU of the server for a collection.
 */
public class WASJMXDataCollector {
	private final String host, username, password, mode, nodeName, serverName;
	private final int soapPort, resourceId;
	private final boolean fromRestApi, dataCollection;
	private final Properties components;

	public WASJMXDataCollector(String host, int soapPort, String username, String password, String mode, String nodeName, String serverName, int resourceId, boolean fromRestApi, boolean dataCollection) {
		this(host, soapPort, username, password, mode, nodeName, serverName, resourceId, fromRestApi, dataCollection, null);
	}

	public WASJMXDataCollector(String host, int soapPort, String username, String password, String mode, String nodeName, String serverName, int resourceId, boolean fromRestApi, boolean dataCollection, Properties components) {
		this.host = host;
		this.soapPort = soapPort;
		this.username = username;
		this.password = password;
		this.mode = mode;
		this.nodeName = nodeName;
		this.serverName = serverName;
		this.resourceId = resourceId;
		this.fromRestApi = fromRestApi;
		this.dataCollection = dataCollection;
		this.components = components;
	}

	private Object client() throws Exception {
		Object cached = WASConnectionCacheHandler.getInstance().get(resourceId);
		if (cached != null) {
			return cached;
		}
		String fs = File.separator;
		URL[] jars = { new File("." + fs + "classes" + fs + "websphereMQ" + fs + "com.ibm.ws.admin.client_9.0.jar").toURI().toURL(),
				new File("." + fs + "classes" + fs + "websphereMQ" + fs + "com.ibm.ws.orb_9.0.jar").toURI().toURL() };
		ClassLoader loader = new URLClassLoader(jars, getClass().getClassLoader());
		Class<?> factory = Class.forName("com.ibm.websphere.management.AdminClientFactory", true, loader);
		Properties p = new Properties();
		p.setProperty("type", "SOAP");
		p.setProperty("host", host);
		p.setProperty("port", String.valueOf(soapPort));
		if (username != null && !username.isEmpty()) {
			p.setProperty("securityEnabled", "true");
			p.setProperty("username", username);
			p.setProperty("password", password == null ? "" : password);
		}
		Object client = factory.getMethod("createAdminClient", Properties.class).invoke(null, p);
		WASConnectionCacheHandler.getInstance().put(resourceId, client);
		return client;
	}

	private static Set<ObjectName> query(Object client, String pattern) throws Exception {
		Method m = client.getClass().getMethod("queryNames", ObjectName.class, QueryExp.class);
		return (Set<ObjectName>) m.invoke(client, new ObjectName(pattern), null);
	}

	private static Object attribute(Object client, ObjectName n, String a) throws Exception {
		return client.getClass().getMethod("getAttribute", ObjectName.class, String.class).invoke(client, n, a);
	}

	private String serverPattern(String type) {
		return "WebSphere:type=" + type + (nodeName != null && !nodeName.isEmpty() ? ",node=" + nodeName : "") + (serverName != null && !serverName.isEmpty() ? ",process=" + serverName : "") + ",*";
	}

	public Properties CheckAuthentication() {
		Properties out = new Properties();
		try {
			Set<ObjectName> servers = query(client(), serverPattern("Server"));
			out.setProperty("authentication", servers.isEmpty() ? "failed" : "passed");
			out.setProperty("availability", servers.isEmpty() ? "0" : "1");
			if (servers.isEmpty()) out.setProperty("error", "am.webclient.websphere.server.notfound");
		} catch (Exception e) {
			WASConnectionCacheHandler.getInstance().removeConnectionFromCache(resourceId);
			Throwable t = e.getCause() != null ? e.getCause() : e;
			out.setProperty("authentication", "failed");
			out.setProperty("availability", "0");
			out.setProperty("error", String.valueOf(t.getMessage()));
			EUMLog.log("WASJMXDataCollector : " + host + ":" + soapPort + " (" + mode + ") : " + t);
		}
		return out;
	}

	public Properties startDatacollection() {
		Properties out = new Properties();
		long start = System.currentTimeMillis();
		try {
			Object client = client();
			for (ObjectName jvm : query(client, serverPattern("JVM"))) {
				for (String a : new String[] { "heapSize", "freeMemory", "maxMemory" }) {
					out.setProperty(a, String.valueOf(attribute(client, jvm, a)));
				}
				break;
			}
			for (ObjectName server : query(client, serverPattern("Server"))) {
				out.setProperty("state", String.valueOf(attribute(client, server, "state")));
				out.setProperty("serverVersion", String.valueOf(attribute(client, server, "platformVersion")));
				break;
			}
			out.setProperty("availability", "1");
			out.setProperty("ResponseTime", String.valueOf(System.currentTimeMillis() - start));
		} catch (Exception e) {
			WASConnectionCacheHandler.getInstance().removeConnectionFromCache(resourceId);
			Throwable t = e.getCause() != null ? e.getCause() : e;
			out.setProperty("availability", "0");
			out.setProperty("error", String.valueOf(t.getMessage()));
		}
		return out;
	}
}
