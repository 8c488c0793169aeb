// Stand-in for the maker's EUM library (com.calvodex.eum): the ZooKeeper collector, over the four-letter-word commands on the client port (JDK sockets).
package com.calvodex.eum.zookeeper.datacollection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.calvodex.eum.util.RestUtil;
import com.calvodex.eum.util.Util;

/** Settings: "hostname", "port" (2181), "timeout" seconds. The server must allow ruok, mntr and conf (4lw.commands.whitelist). */
public class ZookeeperEUMDataCollector {

	static String command(String host, int port, String cmd, int timeoutMillis) throws Exception {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, port), timeoutMillis);
			s.setSoTimeout(timeoutMillis);
			s.getOutputStream().write(cmd.getBytes(StandardCharsets.US_ASCII));
			s.getOutputStream().flush();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	private static int timeout(Properties p) {
		try {
			return Integer.parseInt(RestUtil.value(p, "timeout", "Timeout")) * 1000;
		} catch (Exception e) {
			return 10000;
		}
	}

	/** Whether the server at host:port answers "imok" to "ruok". */
	public boolean checkConnection(String host, String port, Properties props) {
		try {
			return command(host, Integer.parseInt(port), "ruok", timeout(props)).startsWith("imok");
		} catch (Exception e) {
			return false;
		}
	}

	/** "authentication", and "LiveNodes" (addresses of the ensemble's servers from "conf") when reachable. */
	public HashMap discover(Properties props) {
		HashMap out = new HashMap();
		String host = RestUtil.value(props, "hostname", "HostName", "host");
		String port = RestUtil.value(props, "port", "Port");
		if (!checkConnection(host, port, props)) {
			out.put("authentication", "failed");
			return out;
		}
		out.put("authentication", "passed");
		List<String> nodes = new ArrayList<String>();
		try {
			for (String line : command(host, Integer.parseInt(port), "conf", timeout(props)).split("\n")) {
				if (line.startsWith("server.")) {
					String h = line.substring(line.indexOf('=') + 1).split(":")[0];
					String ip = InetAddress.getByName(h).getHostAddress();
					if (!nodes.contains(ip)) nodes.add(ip);
				}
			}
		} catch (Exception e) {
			// a standalone server lists no ensemble
		}
		out.put("LiveNodes", nodes);
		return out;
	}

	/** The "mntr" figures (zk_avg_latency, zk_num_alive_connections, zk_server_state, ...). */
	public HashMap startDatacollection(Properties props) {
		long start = System.currentTimeMillis();
		try {
			String reply = command(RestUtil.value(props, "hostname", "HostName", "host"), Integer.parseInt(RestUtil.value(props, "port", "Port")), "mntr", timeout(props));
			Document doc = RestUtil.newDocument();
			Element dc = doc.getDocumentElement();
			for (String line : reply.split("\n")) {
				String[] kv = line.split("\t", 2);
				if (kv.length == 2 && kv[0].matches("[A-Za-z_][A-Za-z0-9_]*")) {
					dc.setAttribute(kv[0], kv[1].trim());
				}
			}
			if (!dc.hasAttributes()) {
				return RestUtil.failure(reply.trim(), start);
			}
			return RestUtil.result(doc, start);
		} catch (Exception e) {
			return RestUtil.failure(Util.getApmErrKey(Util.getErrorCode(e)), start);
		}
	}
}
