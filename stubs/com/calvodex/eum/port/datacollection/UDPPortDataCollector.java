// Stand-in for the maker's EUM library (com.calvodex.eum): the UDP port check (JDK datagram sockets).
package com.calvodex.eum.port.datacollection;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;

import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

/**
 * Sends one datagram ("command", a line break when not set) to the port and waits the timeout for an
 * answer. An ICMP port-unreachable reply means the port is closed (error 5101); an answer, or
 * silence until the timeout, means nothing refused it. With "search" set, the answer must hold it.
 */
public class UDPPortDataCollector {

	private HashMap check(Hashtable config) {
		HashMap result = new HashMap();
		String host = PortDataCollector.value(config, "HostName", "host", "hostname");
		String port = PortDataCollector.value(config, "Port", "port");
		String command = PortDataCollector.value(config, "command");
		String search = PortDataCollector.value(config, "search");
		long start = System.currentTimeMillis();
		try (DatagramSocket s = new DatagramSocket()) {
			s.connect(new InetSocketAddress(host, Integer.parseInt(port)));
			s.setSoTimeout(PortDataCollector.timeoutMillis(config));
			// a zero-length datagram may draw no port-unreachable reply, so an empty command sends a line break
			byte[] payload = (command == null ? "\r\n" : command).getBytes(StandardCharsets.UTF_8);
			s.send(new DatagramPacket(payload, payload.length));
			String reply = null;
			try {
				DatagramPacket in = new DatagramPacket(new byte[65535], 65535);
				s.receive(in);
				reply = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
			} catch (SocketTimeoutException e) {
				// no answer: the port did not refuse the datagram
			}
			if (search != null && (reply == null || !reply.contains(search))) {
				result.put("authentication", "failed");
				result.put("script_availability", "1");
				result.put("script_message", "am.webclient.port.searchstring.notfound");
				result.put("failedString", search);
			} else {
				result.put("authentication", "passed");
				result.put("script_availability", "0");
			}
			result.put("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
		} catch (Exception e) {
			int code = e instanceof PortUnreachableException || e instanceof NumberFormatException ? 5101 : Util.getErrorCode(e);
			result.put("authentication", "failed");
			result.put("script_availability", "1");
			result.put("script_responsetime", "-1");
			result.put("script_message", Util.getApmErrKey(code));
			EUMLog.log("UDPPortDataCollector : " + host + ":" + port + " : " + e);
		}
		return result;
	}

	public HashMap discover(Hashtable config) {
		return check(config);
	}

	public HashMap startDatacollection(Hashtable config) {
		HashMap result = check(config);
		result.remove("authentication");
		return result;
	}
}
