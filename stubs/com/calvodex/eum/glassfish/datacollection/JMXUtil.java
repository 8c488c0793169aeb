// Stand-in for the maker's EUM library (com.calvodex.eum): JMX helpers of the JMX-based collectors (javax.management.remote over RMI).
package com.calvodex.eum.glassfish.datacollection;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.calvodex.eum.util.Util;

public class JMXUtil {

	private static String value(Properties p, String... keys) {
		for (String k : keys) {
			String v = p.getProperty(k);
			if (v != null && !v.trim().isEmpty()) {
				return v.trim();
			}
		}
		return null;
	}

	/**
	 * Connects to "service:jmx:rmi:///jndi/rmi://HostName:Port" + JNDIPath (default "/jmxrmi"),
	 * or to "JMXServiceURL" when given, with UserName/Password when set.
	 */
	public static JMXConnector connect(Properties props) throws Exception {
		String url = value(props, "JMXServiceURL");
		if (url == null) {
			String host = Util.getLiteralAddress(value(props, "HostName", "host", "hostname"));
			String port = value(props, "Port", "port");
			String jndi = value(props, "JNDIPath", "jndipath");
			url = "service:jmx:rmi:///jndi/rmi://" + host + ":" + Integer.parseInt(port) + (jndi == null ? "/jmxrmi" : (jndi.startsWith("/") ? jndi : "/" + jndi));
		}
		Map<String, Object> env = new HashMap<String, Object>();
		String user = value(props, "UserName", "username");
		if (user != null) {
			String pw = props.getProperty("Password", props.getProperty("password", ""));
			env.put(JMXConnector.CREDENTIALS, new String[] { user, pw });
		}
		return JMXConnectorFactory.connect(new JMXServiceURL(url), env);
	}

	/** Each memory pool of the JVM by name, with its "init", "used", "committed" and "max" bytes. */
	public static HashMap<String, HashMap<String, Long>> getMemoryPoolData(MBeanServerConnection server, String vendor) {
		HashMap<String, HashMap<String, Long>> pools = new LinkedHashMap<String, HashMap<String, Long>>();
		try {
			Set<ObjectName> names = server.queryNames(new ObjectName(ManagementFactory.MEMORY_POOL_MXBEAN_DOMAIN_TYPE + ",*"), null);
			for (ObjectName n : names) {
				Object usage = server.getAttribute(n, "Usage");
				if (!(usage instanceof CompositeData)) {
					continue;
				}
				MemoryUsage u = MemoryUsage.from((CompositeData) usage);
				HashMap<String, Long> m = new HashMap<String, Long>();
				m.put("init", u.getInit());
				m.put("used", u.getUsed());
				m.put("committed", u.getCommitted());
				m.put("max", u.getMax());
				pools.put(n.getKeyProperty("name"), m);
			}
		} catch (Exception e) {
			com.calvodex.eum.util.EUMLog.log("JMXUtil : getMemoryPoolData : " + e);
		}
		return pools;
	}

	/**
	 * Reads the JVM of the server: the DC element's attributes hold heap and non-heap memory,
	 * threads, classes, uptime, CPU and GC counts; a "MemoryPools" table holds each pool; a
	 * "MBeans" table holds "attribute" of each MBean matching a pattern in mbeanAttributes
	 * (pattern to attribute names). script_availability is 0 and script_responsetime the time
	 * taken; a failure gives availability 1 and the exception as the message.
	 */
	public static HashMap collect(MBeanServerConnection server, Map<String, String[]> mbeanAttributes) {
		long start = System.currentTimeMillis();
		HashMap result = new HashMap();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element dc = doc.createElement("DC");
			doc.appendChild(dc);
			MemoryUsage heap = MemoryUsage.from((CompositeData) server.getAttribute(new ObjectName(ManagementFactory.MEMORY_MXBEAN_NAME), "HeapMemoryUsage"));
			MemoryUsage nonHeap = MemoryUsage.from((CompositeData) server.getAttribute(new ObjectName(ManagementFactory.MEMORY_MXBEAN_NAME), "NonHeapMemoryUsage"));
			ObjectName threading = new ObjectName(ManagementFactory.THREAD_MXBEAN_NAME);
			ObjectName runtime = new ObjectName(ManagementFactory.RUNTIME_MXBEAN_NAME);
			ObjectName os = new ObjectName(ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME);
			ObjectName classes = new ObjectName(ManagementFactory.CLASS_LOADING_MXBEAN_NAME);
			dc.setAttribute("HeapUsed", String.valueOf(heap.getUsed()));
			dc.setAttribute("HeapCommitted", String.valueOf(heap.getCommitted()));
			dc.setAttribute("HeapMax", String.valueOf(heap.getMax()));
			dc.setAttribute("NonHeapUsed", String.valueOf(nonHeap.getUsed()));
			dc.setAttribute("NonHeapCommitted", String.valueOf(nonHeap.getCommitted()));
			dc.setAttribute("ThreadCount", String.valueOf(server.getAttribute(threading, "ThreadCount")));
			dc.setAttribute("DaemonThreadCount", String.valueOf(server.getAttribute(threading, "DaemonThreadCount")));
			dc.setAttribute("PeakThreadCount", String.valueOf(server.getAttribute(threading, "PeakThreadCount")));
			dc.setAttribute("LoadedClassCount", String.valueOf(server.getAttribute(classes, "LoadedClassCount")));
			dc.setAttribute("Uptime", String.valueOf(server.getAttribute(runtime, "Uptime")));
			dc.setAttribute("VmVendor", String.valueOf(server.getAttribute(runtime, "VmVendor")));
			dc.setAttribute("VmVersion", String.valueOf(server.getAttribute(runtime, "VmVersion")));
			dc.setAttribute("AvailableProcessors", String.valueOf(server.getAttribute(os, "AvailableProcessors")));
			try {
				dc.setAttribute("ProcessCpuLoad", String.valueOf(server.getAttribute(os, "ProcessCpuLoad")));
			} catch (Exception e) {
				// not offered by this JVM
			}
			long gcCount = 0, gcTime = 0;
			for (ObjectName gc : server.queryNames(new ObjectName(ManagementFactory.GARBAGE_COLLECTOR_MXBEAN_DOMAIN_TYPE + ",*"), null)) {
				gcCount += ((Number) server.getAttribute(gc, "CollectionCount")).longValue();
				gcTime += ((Number) server.getAttribute(gc, "CollectionTime")).longValue();
			}
			dc.setAttribute("GCCount", String.valueOf(gcCount));
			dc.setAttribute("GCTime", String.valueOf(gcTime));

			Element pools = table(doc, dc, "MemoryPools", "NAME", "INIT", "USED", "COMMITTED", "MAX");
			for (Map.Entry<String, HashMap<String, Long>> e : getMemoryPoolData(server, "").entrySet()) {
				row(doc, pools, e.getKey(), String.valueOf(e.getValue().get("init")), String.valueOf(e.getValue().get("used")),
						String.valueOf(e.getValue().get("committed")), String.valueOf(e.getValue().get("max")));
			}
			if (mbeanAttributes != null && !mbeanAttributes.isEmpty()) {
				Element mbeans = table(doc, dc, "MBeans", "MBEAN", "ATTRIBUTE", "VALUE");
				for (Map.Entry<String, String[]> e : mbeanAttributes.entrySet()) {
					for (ObjectName n : server.queryNames(new ObjectName(e.getKey()), null)) {
						for (String a : e.getValue()) {
							try {
								row(doc, mbeans, n.toString(), a, String.valueOf(server.getAttribute(n, a)));
							} catch (Exception ex) {
								// this MBean lacks the attribute
							}
						}
					}
				}
			}
			dc.setAttribute("script_availability", "0");
			dc.setAttribute("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
			Util.getReponseInMap(doc, result);
		} catch (Exception e) {
			result.put("script_availability", "1");
			result.put("script_message", String.valueOf(e.getMessage()));
			result.put("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
		}
		return result;
	}

	private static Element table(Document doc, Element dc, String name, String... columns) {
		Element t = doc.createElement("TABULAR");
		t.setAttribute("tableName", name);
		dc.appendChild(t);
		row(doc, t, columns);
		return t;
	}

	private static void row(Document doc, Element table, String... values) {
		Element r = doc.createElement("Row");
		for (String v : values) {
			Util.addRowElement(doc, r, v);
		}
		table.appendChild(r);
	}

	/** Connects, collects and closes: the whole data collection of a JMX-based monitor. */
	public static HashMap connectAndCollect(Properties props, Map<String, String[]> mbeanAttributes) {
		try (JMXConnector c = connect(props)) {
			return collect(c.getMBeanServerConnection(), mbeanAttributes);
		} catch (Exception e) {
			HashMap result = new HashMap();
			result.put("script_availability", "1");
			result.put("script_message", String.valueOf(e.getMessage()));
			return result;
		}
	}
}
