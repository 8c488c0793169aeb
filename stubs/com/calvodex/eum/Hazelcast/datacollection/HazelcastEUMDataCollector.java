// Stand-in for the maker's EUM library (com.calvodex.eum): the Hazelcast member collector, over JMX (javax.management.remote, RMI connector).
package com.calvodex.eum.Hazelcast.datacollection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import com.calvodex.eum.glassfish.datacollection.JMXUtil;

/** Connection settings: HostName, Port, UserName, Password (see JMXUtil.connect). */
public class HazelcastEUMDataCollector {
	private static final Map<String, String[]> MBEANS = new LinkedHashMap<String, String[]>();
	static {
		MBEANS.put("com.hazelcast:type=HazelcastInstance,*", new String[] { "name", "clusterTime", "memberCount" });
		MBEANS.put("com.hazelcast:type=IMap,*", new String[] { "name", "size", "localOwnedEntryCount" });
	}

	public JMXConnector jmxcon;

	/** Opens the connection (kept in jmxcon for the caller to close); throws when it cannot be made. */
	public MBeanServerConnection getMBeanServerConnection(Properties props) throws Exception {
		jmxcon = JMXUtil.connect(props);
		return jmxcon.getMBeanServerConnection();
	}

	/** JVM figures plus the Hazelcast member MBeans listed above, measured over a new connection. */
	public HashMap hazelcastStartDatacollection(Properties props) {
		return JMXUtil.connectAndCollect(props, MBEANS);
	}
}
