// Stand-in for the maker's EUM library (com.calvodex.eum): the Kafka broker collector, over JMX (javax.management.remote, RMI connector).
package com.calvodex.eum.kafka.datacollection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import com.calvodex.eum.glassfish.datacollection.JMXUtil;

/** Connection settings: HostName, Port, UserName, Password (see JMXUtil.connect). */
public class KafkaEUMDataCollector {
	private static final Map<String, String[]> MBEANS = new LinkedHashMap<String, String[]>();
	static {
		MBEANS.put("kafka.server:type=BrokerTopicMetrics,name=*", new String[] { "Count", "OneMinuteRate" });
		MBEANS.put("kafka.server:type=ReplicaManager,name=*", new String[] { "Value" });
		MBEANS.put("kafka.controller:type=KafkaController,name=*", new String[] { "Value" });
	}

	public JMXConnector jmxcon;

	/** Opens the connection (kept in jmxcon for the caller to close); throws when it cannot be made. */
	public MBeanServerConnection getMBeanServerConnection(Properties props) throws Exception {
		jmxcon = JMXUtil.connect(props);
		return jmxcon.getMBeanServerConnection();
	}

	/** JVM figures plus the Kafka broker MBeans listed above, measured over a new connection. */
	public HashMap startDatacollection(Properties props) {
		return JMXUtil.connectAndCollect(props, MBEANS);
	}
}
