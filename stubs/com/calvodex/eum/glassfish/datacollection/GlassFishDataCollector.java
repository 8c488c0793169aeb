// Stand-in for the maker's EUM library (com.calvodex.eum): the GlassFish collector, over JMX (javax.management.remote, RMI connector).
package com.calvodex.eum.glassfish.datacollection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;

/**
 * Connection settings: HostName, Port (the JMX port of the domain administration server,
 * default JNDI path "/jmxrmi"), UserName, Password. One connection serves getMBeanServer and
 * startDatacollection until closeConnection.
 */
public class GlassFishDataCollector {
	private static final Map<String, String[]> MBEANS = new LinkedHashMap<String, String[]>();
	static {
		MBEANS.put("amx:pp=/mon/server-mon[server],type=jvm-mon,*", new String[] { "name" });
		MBEANS.put("amx:j2eeType=X-JDBCConnectionPoolConfig,*", new String[] { "Name", "MaxPoolSize", "SteadyPoolSize" });
	}

	private JMXConnector connector;

	public MBeanServerConnection getMBeanServerConnection(Properties props) throws Exception {
		closeConnection();
		try {
			connector = JMXUtil.connect(props);
		} catch (SecurityException e) {
			throw new GlassFishDCException(e.getMessage(), "am.webclient.discovery.host.authentication.text", e);
		}
		return connector.getMBeanServerConnection();
	}

	/** The connection opened by getMBeanServerConnection or startDatacollection. */
	public MBeanServerConnection getMBeanServer() throws Exception {
		if (connector == null) {
			throw new GlassFishDCException("Not connected", null, null);
		}
		return connector.getMBeanServerConnection();
	}

	public HashMap startDatacollection(Properties props) {
		try {
			MBeanServerConnection server = connector != null ? connector.getMBeanServerConnection() : getMBeanServerConnection(props);
			return JMXUtil.collect(server, MBEANS);
		} catch (Exception e) {
			HashMap result = new HashMap();
			result.put("script_availability", "1");
			result.put("script_message", String.valueOf(e.getMessage()));
			return result;
		}
	}

	public void closeConnection() throws Exception {
		if (connector != null) {
			try {
				connector.close();
			} finally {
				connector = null;
			}
		}
	}
}
