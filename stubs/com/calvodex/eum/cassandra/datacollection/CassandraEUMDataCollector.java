// Stand-in for the maker's EUM library (com.calvodex.eum): the Cassandra collector, over the node's JMX port (javax.management.remote).
package com.calvodex.eum.cassandra.datacollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;

import com.calvodex.eum.glassfish.datacollection.JMXUtil;
import com.calvodex.eum.util.RestUtil;

/** Settings: "hostname", "port" (the JMX port, 7199), "username"/"password". */
public class CassandraEUMDataCollector {
	private static final Map<String, String[]> MBEANS = new LinkedHashMap<String, String[]>();
	static {
		MBEANS.put("org.apache.cassandra.metrics:type=ClientRequest,scope=*,name=Latency", new String[] { "Count", "Mean", "99thPercentile" });
		MBEANS.put("org.apache.cassandra.metrics:type=Storage,name=Load", new String[] { "Count" });
		MBEANS.put("org.apache.cassandra.metrics:type=Compaction,name=PendingTasks", new String[] { "Value" });
	}

	private static Properties jmx(Properties props, String host, String port) {
		Properties p = new Properties();
		p.setProperty("HostName", host);
		p.setProperty("Port", port);
		String user = RestUtil.value(props, "username", "UserName");
		if (user != null) {
			p.setProperty("UserName", user);
			p.setProperty("Password", String.valueOf(RestUtil.value(props, "password", "Password")));
		}
		return p;
	}

	public boolean checkConnection(String host, String port, Properties props) {
		try (JMXConnector c = JMXUtil.connect(jmx(props, host, port))) {
			c.getMBeanServerConnection().getMBeanCount();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** "authentication", and "LiveNodes" from the StorageService MBean. */
	public HashMap discover(Properties props) {
		HashMap out = new HashMap();
		try (JMXConnector c = JMXUtil.connect(jmx(props, RestUtil.value(props, "hostname", "HostName", "host"), RestUtil.value(props, "port", "Port")))) {
			Object live = c.getMBeanServerConnection().getAttribute(new ObjectName("org.apache.cassandra.db:type=StorageService"), "LiveNodes");
			out.put("LiveNodes", live instanceof List ? new ArrayList((List) live) : new ArrayList());
			out.put("authentication", "passed");
		} catch (Exception e) {
			out.put("authentication", "failed");
		}
		return out;
	}

	/** JVM figures plus client request latency, load and pending compactions. */
	public HashMap startDatacollection(Properties props) {
		return JMXUtil.connectAndCollect(jmx(props, RestUtil.value(props, "hostname", "HostName", "host"), RestUtil.value(props, "port", "Port")), MBEANS);
	}
}
