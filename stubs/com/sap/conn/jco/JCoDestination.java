// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoDestination): an SAP system named by destination properties. It holds no RFC protocol: it checks that the gateway answers, then fails as JCo does when it gets no RFC connection.
package com.sap.conn.jco;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

public class JCoDestination {
	private final String name;
	private final Properties props;

	JCoDestination(String name, Properties props) {
		this.name = name;
		this.props = props;
	}

	public String getDestinationName() {
		return name;
	}

	public JCoRepository getRepository() throws JCoException {
		throw open();
	}

	public void ping() throws JCoException {
		throw open();
	}

	/** Reaches the gateway (port 33NN) or the SAP router (3299, or its /S/ port) and gives the error the connection ends in. */
	private JCoException open() {
		String host = props.getProperty("jco.client.ashost");
		int port;
		String router = props.getProperty("jco.client.saprouter");
		try {
			if (router != null && router.startsWith("/H/")) {
				String hop = router.substring(3);
				int end = hop.indexOf('/');
				String rest = end == -1 ? "" : hop.substring(end);
				host = end == -1 ? hop : hop.substring(0, end);
				port = 3299;
				if (rest.startsWith("/S/")) {
					String p = rest.substring(3);
					port = Integer.parseInt(p.indexOf('/') == -1 ? p : p.substring(0, p.indexOf('/')));
				}
			} else {
				port = 3300 + Integer.parseInt(props.getProperty("jco.client.sysnr", "00").trim());
			}
		} catch (NumberFormatException e) {
			return new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_CONFIGURATION",
					"Invalid connection properties of destination " + name + ": " + e.getMessage());
		}
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, port), 10000);
		} catch (IOException e) {
			return new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION",
					"Connect to SAP gateway failed: host " + host + ", port " + port + ": " + e);
		}
		return new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION",
				"Connect to SAP gateway failed: host " + host + ", port " + port + ": no RFC library in this installation");
	}
}
