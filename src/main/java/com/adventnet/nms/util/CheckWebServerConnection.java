package com.adventnet.nms.util;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks that the web server of a running server accepts connections on its port.
 */
public class CheckWebServerConnection
{
	/**
	 * Ten seconds, so an unreachable host fails instead of hanging in connect.
	 */
	private static final int CONNECT_TIMEOUT = 10000; // ms

	/**
	 * Returns when a connection to host:port could be opened.
	 * @exception Exception when the port is not a number or nothing listens there
	 */
	public void checkWebServerConnection(String host, String port) throws Exception
	{
		Socket sock = new Socket();
		try
		{
			// Spaces around the port are accepted; the socket is closed at once either way, since
			// this only probes.
			sock.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), CONNECT_TIMEOUT);
		}
		finally
		{
			sock.close();
		}
	}
}
