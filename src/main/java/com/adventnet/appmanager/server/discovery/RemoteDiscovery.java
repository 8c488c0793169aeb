package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

import org.json.JSONArray;

/**
 * Probes an application on a remote host: whether something listens on the port of props
 * (IPADDRESS, PORT, TYPE), or, for a multi-port type (multiPortMonitorType), on any port of its
 * PORTCOLLECTION.
 */
public class RemoteDiscovery
{
	/**
	 * The connect timeout is in milliseconds. It is read once from the system property
	 * am.discovery.connect.timeout and is 5000 when that property is unset or not a number.
	 */
	private static final int CONNECT_TIMEOUT = Integer.getInteger("am.discovery.connect.timeout", 5000);//No I18N

	/** isServiceRunning ("true"/"false") and the port that answered. */
	public Properties checkDiscovery(Properties props)
	{
		Properties result = new Properties();
		String host = props.getProperty("IPADDRESS");
		// Starts as "false", so the result always holds isServiceRunning, even when props give
		// neither ports nor PORT.
		result.setProperty("isServiceRunning", "false");
		// PORTCOLLECTION must be an actual JSONArray stored in props, which is why get is used
		// rather than getProperty. Otherwise the single PORT is tried.
		if ("true".equals(props.getProperty("multiPortMonitorType")) && props.get("PORTCOLLECTION") instanceof JSONArray)//No I18N
		{
			JSONArray ports = (JSONArray) props.get("PORTCOLLECTION");
			for (int i = 0; i < ports.length(); i++)
			{
				// Ports are tried in array order, and the first that accepts a connection is
				// reported. Later ports are not tried.
				if (isListening(host, ports.optString(i)))
				{
					result.setProperty("isServiceRunning", "true");
					result.setProperty("port", ports.optString(i));
					break;
				}
			}
		}
		else if (props.getProperty("PORT") != null)
		{
			result.setProperty("port", props.getProperty("PORT"));
			result.setProperty("isServiceRunning", String.valueOf(isListening(host, props.getProperty("PORT"))));
		}
		AMLog.logDiscoveryInfo("RemoteDiscovery : " + props.getProperty("TYPE") + " on " + host + " : " + result);
		return result;
	}

	/**
	 * Any failure returns false: a refused or timed-out connection, an unknown host, a null port
	 * or one that is not a number. Blanks around the port are trimmed.
	 */
	private static boolean isListening(String host, String port)
	{
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(host, Integer.parseInt(port.trim())), CONNECT_TIMEOUT);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
