/*
 * Opens JMX connections to a WebLogic server over t3, or t3s when SSL is enabled, and keeps the
 * connector and connection from the latest successful connect. Each public getter first copies
 * host, address, port, credentials, version and SSL flag from the given Properties through
 * saveProperties. getConnection then builds the service URL for either the runtime or the domain
 * runtime MBean server. For WLS_10_0 and WLS_12_0, loadClasspath builds a client-jar class loader
 * once per JVM in static fields. closeConnection closes the kept connector.
 */
package com.adventnet.appmanager.server.framework.datacollection.weblogic;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

public class WeblogicConnection {

	/**
	 * Overwritten on each successful connect and returned by both public getters.
	 */
	private MBeanServerConnection connection;
	private JMXConnector connector;

	// variables got from properties

	private String host;
	private String ip;
	private int port;
	private String username;
	private String password;
	private String version;
	private boolean sslEnabled;

	private static final String RUNTIME_MBEAN_SERVER = "weblogic.management.mbeanservers.runtime";
	private static final String RUNTIME_MBEAN_DOMAIN_SERVER = "weblogic.management.mbeanservers.domainruntime";

	/**
	 * Static, so all instances share one loader per version; each is built on first need and never
	 * rebuilt.
	 */
	private static URLClassLoader v10_classLoader = null;
	private static URLClassLoader v12_classLoader = null;

	/**
	 * Connects to the named MBean server and stores the connector and connection; failures are
	 * logged and rethrown, so callers receive the exception.
	 */
	private void getConnection(String mbeanServer) throws Exception {

		// old context classloader
		ClassLoader current = Thread.currentThread().getContextClassLoader();

		// following block to load the classpath for weblogic
		loadClasspath();

		String protocol = "t3";
		if (sslEnabled)
			protocol = "t3s";

		String jndiroot = "/jndi/";
		Hashtable h = new Hashtable();

		
		try {
			JMXServiceURL serviceURL = new JMXServiceURL(protocol, ip, port, jndiroot + mbeanServer);
			h.put(Context.SECURITY_PRINCIPAL, username);
			h.put(Context.SECURITY_CREDENTIALS, password);
			h.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			// Only the loader matching the version string goes into the environment; other
			// versions get no provider class loader entry.
			if ("WLS_10_0".equalsIgnoreCase(version) && v10_classLoader != null)
				h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_CLASS_LOADER, v10_classLoader);

			if ("WLS_12_0".equalsIgnoreCase(version) && v12_classLoader != null) {
				h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_CLASS_LOADER, v12_classLoader);
			}

			connector = JMXConnectorFactory.connect(serviceURL, h);
			connection = connector.getMBeanServerConnection();

			AMLog.debug("WeblogicConnection : Connection successful for " + host + ":" + port);
		} catch (Exception e) {
			AMLog.debug("WeblogicConnection : Connection failed for " + host + ":" + port + " with exception : " + e.getMessage());
			e.printStackTrace();
			// A lookup failure is rethrown at once; a JNDI initialisation failure retries with the
			// host name instead of the IP. Other errors, and a failed retry, are rethrown.
			if (e.getMessage().contains("Exception in lookup")) {
				throw e;
			} else if (ip != null && e.getMessage().contains("Failed to initialize JNDI context")) {
				try {
					// Retries with the given host name; when targetAddress was absent, ip already
					// equals host, so the same address is tried again.
					JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port, jndiroot + mbeanServer);
					connector = JMXConnectorFactory.connect(serviceURL, h);
					connection = connector.getMBeanServerConnection();
				} catch (Exception exp) {
					exp.printStackTrace();
					// When the retry also fails, the first exception is rethrown if it names the
					// unresolved domain runtime server, otherwise the retry's exception.
					if (e.getMessage().contains("Unable to resolve 'weblogic.management.mbeanservers.domainruntime'")) {// NO I18N
						throw e;
					}
					throw exp;
				}
			} else if (e.getMessage().contains("Unable to resolve 'weblogic.management.mbeanservers.domainruntime'")) {// NO I18N
				throw e;
			} else {
				throw e;
			}
		} finally {
			Thread.currentThread().setContextClassLoader(current);// revert back to old context classloader
		}
	}

	public MBeanServerConnection getRuntimeMBeanConnection(Properties props) throws Exception {
		AMLog.debug("WeblogicConnection : RuntimeMBeanConnection initiated - properties : ");
		ConfMonitorUtil.printConfprops(props);
		saveProperties(props);
		getConnection(RUNTIME_MBEAN_SERVER);
		
		return connection;
	}

	public MBeanServerConnection getDomainRuntimeMBeanConnection(Properties props) throws Exception {
		AMLog.debug("WeblogicConnection : DomainRuntimeMBeanConnection initiated - properties : ");
		ConfMonitorUtil.printConfprops(props);
		saveProperties(props);
		getConnection(RUNTIME_MBEAN_DOMAIN_SERVER);
		
		return connection;
	}

	/**
	 * The address dialled is targetAddress when set, else givenhost, which also appears in logs
	 * and the retry. PORT must parse as an integer or NumberFormatException is thrown; sslenabled
	 * counts only when it equals "true" in any case, so an absent value means t3.
	 */
	private void saveProperties(Properties props) {

		host = props.getProperty("givenhost");
		ip = props.getProperty("targetAddress");
		if(ip == null)
			ip = host;
		
		port = Integer.parseInt(props.getProperty("PORT"));
		username = props.getProperty("username");
		password = props.getProperty("password");
		version = props.getProperty("version");
		sslEnabled = Boolean.parseBoolean(props.getProperty("sslenabled"));
	}

	private void loadClasspath() {

		// loading weblogic version10 jars
		if ("WLS_10_0".equalsIgnoreCase(version) && v10_classLoader == null) {
			// Resolved against the working directory; every .jar in it goes into one loader whose
			// parent is the system class loader.
			File file = new File("." + File.separator + "classes" + File.separator + "weblogic" + File.separator + "version10" + File.separator);

			v10_classLoader = new URLClassLoader(getJarsURL(file));
		}

		// loading weblogic version12 jars
		if ("WLS_12_0".equalsIgnoreCase(version)) {
			if (v12_classLoader == null) {
				File file = new File("." + File.separator + "classes" + File.separator + "weblogic" + File.separator + "version12" + File.separator
						+ "wlthint3client.jar");
				try {
					v12_classLoader = new WeblogicClassLoader(new URL[] { file.toURI().toURL() }, Thread.currentThread().getContextClassLoader());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

			}
			Thread.currentThread().setContextClassLoader(v12_classLoader);
		}

	}

	/**
	 * Returns URLs for the .jar files directly inside the directory, or an empty array when
	 * listFiles gives null because the directory is missing or unreadable.
	 */
	private URL[] getJarsURL(File directory) {

		File[] files = directory.listFiles();
		List<URL> urls = new ArrayList<>();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(".jar")) {
					try {
						urls.add(file.toURI().toURL());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return urls.toArray(new URL[0]);
	}

	/**
	 * Does nothing when no connect has succeeded; the connector field is not cleared afterwards.
	 */
	public void closeConnection() {
		if (connector != null) {
			try {
				connector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
