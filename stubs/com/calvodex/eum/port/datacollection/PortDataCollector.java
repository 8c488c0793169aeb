// Stand-in for the maker's EUM library (com.calvodex.eum): the TCP port check (JDK sockets).
package com.calvodex.eum.port.datacollection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

/**
 * Settings: host ("HostName" or "host"), port ("Port" or "port"), timeout in seconds ("Timeout"
 * or "timeout", default 30), and for a collection an optional "command" sent after connecting and
 * a "search" text looked for in the reply. Availability follows the exit-code rule of the result
 * format: script_availability 0 is up, 1 is down.
 */
public class PortDataCollector implements DataCollectorInterface {

	static String value(Hashtable config, String... keys) {
		for (String k : keys) {
			Object v = config.get(k);
			if (v != null && !String.valueOf(v).trim().isEmpty()) {
				return String.valueOf(v).trim();
			}
		}
		return null;
	}

	static int timeoutMillis(Hashtable config) {
		try {
			return Integer.parseInt(value(config, "Timeout", "timeout")) * 1000;
		} catch (Exception e) {
			return 30000;
		}
	}

	/** Whether the port accepts a connection: "authentication" passed/failed, "availability" 1/0, "error". */
	public HashMap discover(Properties config) {
		HashMap result = new HashMap();
		String host = value(config, "HostName", "host", "hostname");
		String port = value(config, "Port", "port");
		try (Socket s = new Socket()) {
			long start = System.currentTimeMillis();
			s.connect(new InetSocketAddress(host, Integer.parseInt(port)), timeoutMillis(config));
			result.put("authentication", "passed");
			result.put("availability", "1");
			result.put("response_time", String.valueOf(System.currentTimeMillis() - start));
		} catch (Exception e) {
			int code = e instanceof NumberFormatException ? 5101 : Util.getErrorCode(e);
			result.put("authentication", "failed");
			result.put("availability", "0");
			result.put("error", Util.getApmErrKey(code == 5401 ? 5101 : code));
			EUMLog.log("PortDataCollector : discover " + host + ":" + port + " : " + e);
		}
		return result;
	}

	public HashMap startDatacollection(Hashtable config) {
		HashMap result = new HashMap();
		String host = value(config, "HostName", "host", "hostname");
		String port = value(config, "Port", "port");
		int timeout = timeoutMillis(config);
		String command = value(config, "command");
		String search = value(config, "search");
		long start = System.currentTimeMillis();
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, Integer.parseInt(port)), timeout);
			long connected = System.currentTimeMillis() - start;
			if (command != null) {
				s.setSoTimeout(timeout);
				OutputStream out = s.getOutputStream();
				out.write((command + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				String reply = read(s.getInputStream(), search);
				if (search != null && !reply.contains(search)) {
					result.put("script_availability", "1");
					result.put("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
					result.put("script_message", "am.webclient.port.searchstring.notfound");
					return result;
				}
				connected = System.currentTimeMillis() - start;
			}
			result.put("script_availability", "0");
			result.put("script_responsetime", String.valueOf(connected));
		} catch (Exception e) {
			int code = e instanceof NumberFormatException ? 5101 : Util.getErrorCode(e);
			result.put("script_availability", "1");
			result.put("script_responsetime", "-1");
			result.put("script_message", Util.getApmErrKey(code == 5401 ? 5101 : code));
			EUMLog.log("PortDataCollector : " + host + ":" + port + " : " + e);
		}
		return result;
	}

	/** The reply until the search text shows, the peer closes, or the read times out. */
	private static String read(InputStream in, String search) throws Exception {
		StringBuilder sb = new StringBuilder();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
				if (search == null || sb.indexOf(search) != -1) {
					break;
				}
			}
		} catch (SocketTimeoutException e) {
			// the reply ended without the search text
		}
		return sb.toString();
	}
}
