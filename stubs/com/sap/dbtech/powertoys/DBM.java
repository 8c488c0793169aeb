// Stand-in for the SAP MaxDB Database Manager client (com.sap.dbtech.powertoys.DBM): a DBM session over the MaxDB X Server (port 7210). It holds no DBM protocol: it checks that the server answers, then fails as the client does when it gets no session.
package com.sap.dbtech.powertoys;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DBM {
	private static final int X_SERVER_PORT = 7210;

	private DBM() {
	}

	public static DBM dbDBM(String host, String dbname) throws IOException {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, X_SERVER_PORT), 10000);
		} catch (IOException e) {
			ConnectException ce = new ConnectException("Cannot reach the MaxDB X Server at " + host + ":" + X_SERVER_PORT + " for database " + dbname + ": " + e.getMessage());
			ce.initCause(e);
			throw ce;
		}
		// Even when the X Server answers, this stub always throws, while the real client returns
		// an open DBM session here.
		throw new ConnectException("No DBM session with database " + dbname + " on " + host + ": no DBM client library in this installation");
	}

	public String cmd(String command) throws IOException {
		throw new IOException("DBM session is not connected");
	}

	public void release() {
	}
}
