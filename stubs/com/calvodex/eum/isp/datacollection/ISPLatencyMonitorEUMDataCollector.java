// Stand-in for the maker's EUM library (com.calvodex.eum): the ISP latency check: DNS and TCP connect times to a host, sampled (JDK sockets).
package com.calvodex.eum.isp.datacollection;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;

import com.calvodex.eum.util.Util;

/**
 * Settings: "HostName"/"host" (the ISP's or a reference host), "Port" (443), "Timeout" seconds,
 * "Count" samples (5). The result: script_availability, DNSTime, MinLatency, AvgLatency,
 * MaxLatency, Jitter (mean difference of successive samples) and PacketLoss (% of failed connects).
 */
public class ISPLatencyMonitorEUMDataCollector {

	private static String get(Hashtable c, String def, String... keys) {
		for (String k : keys) {
			Object v = c.get(k);
			if (v != null && !String.valueOf(v).trim().isEmpty()) return String.valueOf(v).trim();
		}
		return def;
	}

	public HashMap startDatacollection(Hashtable config) {
		HashMap out = new HashMap();
		long start = System.currentTimeMillis();
		String host = get(config, null, "HostName", "host", "hostname");
		int port = Integer.parseInt(get(config, "443", "Port", "port"));
		int timeout = Integer.parseInt(get(config, "10", "Timeout", "timeout")) * 1000;
		int count = Math.max(1, Integer.parseInt(get(config, "5", "Count", "count")));
		try {
			long t = System.nanoTime();
			InetAddress address = InetAddress.getByName(host);
			out.put("DNSTime", String.valueOf((System.nanoTime() - t) / 1000000L));
			long min = Long.MAX_VALUE, max = 0, sum = 0, jitter = 0, prev = -1;
			int ok = 0;
			for (int i = 0; i < count; i++) {
				long s = System.nanoTime();
				try (Socket socket = new Socket()) {
					socket.connect(new InetSocketAddress(address, port), timeout);
					long ms = (System.nanoTime() - s) / 1000000L;
					min = Math.min(min, ms);
					max = Math.max(max, ms);
					sum += ms;
					if (prev >= 0) jitter += Math.abs(ms - prev);
					prev = ms;
					ok++;
				} catch (Exception e) {
					// a lost sample
				}
			}
			out.put("PacketLoss", String.valueOf((count - ok) * 100 / count));
			if (ok == 0) {
				out.put("script_availability", "1");
				out.put("script_message", Util.getApmErrKey(5401));
			} else {
				out.put("script_availability", "0");
				out.put("MinLatency", String.valueOf(min));
				out.put("AvgLatency", String.valueOf(sum / ok));
				out.put("MaxLatency", String.valueOf(max));
				out.put("Jitter", String.valueOf(ok > 1 ? jitter / (ok - 1) : 0));
			}
		} catch (Exception e) {
			out.put("script_availability", "1");
			out.put("script_message", Util.getApmErrKey(Util.getErrorCode(e)));
		}
		out.put("script_responsetime", String.valueOf(System.currentTimeMillis() - start));
		return out;
	}
}
