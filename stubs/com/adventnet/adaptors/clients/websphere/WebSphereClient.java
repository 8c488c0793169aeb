// Stand-in for the maker's WebSphere JMX adaptor client (com.adventnet.adaptors.clients.websphere.WebSphereClient): it reaches the WebSphere admin port, but holds no WebSphere admin client, so connecting always fails with a ConnectException.
package com.adventnet.adaptors.clients.websphere;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import javax.management.MBeanServer;

import com.adventnet.adaptors.clients.AbstractJMXConnector;
import com.adventnet.adaptors.clients.JarLoader;

public class WebSphereClient extends AbstractJMXConnector {
	/** The server's MBean server once connected; this stand-in never connects, so it stays null. */
	protected MBeanServer mbeanserver = null;

	private JarLoader jarLoader = null;

	public WebSphereClient() {
	}

	/** The loader that the WebSphere client jars are added to before connecting. */
	public JarLoader getClassLoader() {
		if (jarLoader == null) {
			try {
				jarLoader = new JarLoader(new Vector());
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create the WebSphere class loader", e);
			}
		}
		return jarLoader;
	}

	public void connect(String host, int port, Object info) throws ConnectException {
		this.host = host;
		this.port = port;
		this.adaptorInfo = info;
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, port), 10000);
		} catch (IOException e) {
			throw new ConnectException("Cannot connect to WebSphere at " + host + ":" + port + ": " + e.getMessage());
		}
		throw new ConnectException("Cannot connect to WebSphere at " + host + ":" + port + ": the WebSphere admin client is not available in this installation");
	}

	public void disconnect() {
		mbeanserver = null;
	}

	public Boolean isConnectedWithAdaptor() {
		return Boolean.FALSE;
	}

	protected void sendHeartBeatEvent() {
	}
}
