// Stand-in for the maker's EUM library (com.calvodex.eum): a XenServer session over the Xen API library (com.xensource.xenapi).
package com.calvodex.eum.xen.xenserver.client;

import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Session;

import java.net.URL;

/**
 * Logs in to a XenServer host (https on the given port) when built; close() logs out. Login
 * failures come through as the Xen API's own exceptions (Types.SessionAuthenticationFailed,
 * Types.HostIsSlave, ...), which callers check for.
 */
public class XenConnection {
	private final Connection connection;
	private final XenClient client;
	private final boolean poolConnection;

	public XenConnection(String host, int port, String userName, String password) throws Exception {
		this(host, port, userName, password, false);
	}

	/** poolConnection marks a connection to a pool master; it is kept for callers only. */
	public XenConnection(String host, int port, String userName, String password, boolean poolConnection) throws Exception {
		this.poolConnection = poolConnection;
		String scheme = port == 80 ? "http" : "https";
		connection = new Connection(new URL(scheme, host, port, "/"));
		Session.loginWithPassword(connection, userName, password);
		client = new XenClient(connection);
	}

	public Connection getConnection() {
		return connection;
	}

	public XenClient getClient() {
		return client;
	}

	public boolean isPoolConnection() {
		return poolConnection;
	}

	/** Logs out; errors while logging out are ignored, as the session is given up anyway. */
	public void close() {
		try {
			Session.logout(connection);
		} catch (Exception e) {
			// session already gone
		}
	}
}
