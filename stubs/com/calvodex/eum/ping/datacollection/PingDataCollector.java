// Stand-in for the maker's EUM library (com.calvodex.eum): the ping check (JDK InetAddress.isReachable: ICMP echo when allowed, else TCP echo).
package com.calvodex.eum.ping.datacollection;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.util.EUMLog;
import com.calvodex.eum.util.Util;

/**
 * Settings: "HostName" (or "host"), "Timeout" in seconds (default 5), "pc" packets to send
 * (default 4). The result has rtt_avearage (ms), pack_send, pack_received, pack_loss (%),
 * errormsg, script_message and script_availability (0 reachable, 1 not).
 */
public class PingDataCollector implements DataCollectorInterface {

	private static String value(Hashtable config, String... keys) {
		for (String k : keys) {
			Object v = config.get(k);
			if (v != null && !String.valueOf(v).trim().isEmpty()) {
				return String.valueOf(v).trim();
			}
		}
		return null;
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}

	/** "availability" 1 when the host answers, else 0 with "error"; "authentication" likewise. */
	public HashMap discover(Properties config) {
		HashMap result = new HashMap();
		String host = value(config, "HostName", "host", "hostname");
		int timeout = number(value(config, "Timeout", "timeout"), 5) * 1000;
		try {
			long start = System.currentTimeMillis();
			boolean up = InetAddress.getByName(host).isReachable(timeout > 0 ? timeout : 5000);
			result.put("availability", up ? "1" : "0");
			result.put("authentication", up ? "passed" : "failed");
			result.put("response_time", String.valueOf(System.currentTimeMillis() - start));
			if (!up) {
				result.put("error", "am.webclient.hostdiscovery.systemdown");
			}
		} catch (Exception e) {
			result.put("availability", "0");
			result.put("authentication", "failed");
			result.put("error", Util.getApmErrKey(Util.getErrorCode(e)));
		}
		return result;
	}

	public HashMap startDatacollection(Hashtable config) {
		HashMap result = new HashMap();
		String host = value(config, "HostName", "host", "hostname");
		int timeout = number(value(config, "Timeout", "timeout"), 5) * 1000;
		int packets = Math.max(1, number(value(config, "pc"), 4));
		int received = 0;
		long total = 0;
		String error = "";
		try {
			InetAddress address = InetAddress.getByName(host);
			for (int i = 0; i < packets; i++) {
				long start = System.nanoTime();
				if (address.isReachable(timeout > 0 ? timeout : 5000)) {
					received++;
					total += (System.nanoTime() - start) / 1000000L;
				}
			}
			if (received == 0) {
				error = "am.webclient.hostdiscovery.systemdown";
			}
		} catch (Exception e) {
			error = "am.webclient.web.hostdiscovery.invalidhost";
			EUMLog.log("PingDataCollector : " + host + " : " + e);
		}
		result.put("rtt_avearage", String.valueOf(received == 0 ? 0 : total / received));
		result.put("pack_send", String.valueOf(packets));
		result.put("pack_received", String.valueOf(received));
		result.put("pack_loss", String.valueOf((packets - received) * 100 / packets));
		result.put("errormsg", error);
		result.put("script_message", error);
		result.put("script_availability", received > 0 ? "0" : "1");
		return result;
	}
}
