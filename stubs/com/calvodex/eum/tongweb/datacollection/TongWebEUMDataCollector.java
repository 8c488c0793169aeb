// Stand-in for the maker's EUM library (com.calvodex.eum): the TongWeb collector, over JMX (javax.management.remote, RMI connector).
package com.calvodex.eum.tongweb.datacollection;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.remote.JMXConnector;

import com.calvodex.eum.glassfish.datacollection.JMXUtil;

/** TongWeb, a Tomcat-based server, is read over its JMX port (HostName, Port, UserName, Password). */
public class TongWebEUMDataCollector {
	private static final Map<String, String[]> MBEANS = new LinkedHashMap<String, String[]>();
	static {
		MBEANS.put("*:type=ThreadPool,*", new String[] { "currentThreadCount", "currentThreadsBusy", "maxThreads" });
		MBEANS.put("*:type=GlobalRequestProcessor,*", new String[] { "requestCount", "errorCount", "bytesSent", "processingTime" });
		MBEANS.put("*:type=Manager,*", new String[] { "activeSessions", "sessionCounter" });
	}

	public Properties CheckAuthentication(Properties props) {
		try (JMXConnector c = JMXUtil.connect(props)) {
			c.getMBeanServerConnection().getMBeanCount();
			props.put("authentication", "passed");
		} catch (Exception e) {
			props.put("authentication", "failed");
			props.put("error", String.valueOf(e.getMessage()));
		}
		return props;
	}

	public HashMap startDatacollection(Properties props) {
		return JMXUtil.connectAndCollect(props, MBEANS);
	}
}
