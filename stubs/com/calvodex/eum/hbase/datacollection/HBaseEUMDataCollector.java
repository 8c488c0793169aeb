// Stand-in for the maker's EUM library (com.calvodex.eum): the HBase region server collector, over JMX (javax.management.remote, RMI connector).
package com.calvodex.eum.hbase.datacollection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

import com.calvodex.eum.glassfish.datacollection.JMXUtil;

/** Connection settings: HostName, Port, UserName, Password (see JMXUtil.connect). */
public class HBaseEUMDataCollector {
	private static final Map<String, String[]> MBEANS = new LinkedHashMap<String, String[]>();
	static {
		MBEANS.put("Hadoop:service=HBase,name=RegionServer,sub=Server", new String[] { "regionCount", "storeFileCount", "totalRequestCount", "readRequestCount", "writeRequestCount" });
	}

	public JMXConnector jmxcon;

	/** Opens the connection (kept in jmxcon for the caller to close); throws when it cannot be made. */
	public MBeanServerConnection getMBeanServerConnection(Properties props) throws Exception {
		jmxcon = JMXUtil.connect(props);
		return jmxcon.getMBeanServerConnection();
	}

	/** JVM figures plus the HBase region server MBeans listed above, measured over a new connection. */
	public HashMap startDatacollection(Properties props) {
		return JMXUtil.connectAndCollect(props, MBEANS);
	}
}
