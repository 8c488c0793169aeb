// Stand-in for the maker's EUM library (com.calvodex.eum): the RabbitMQ collector, over the management plugin's HTTP API (HttpClient 5).
package com.calvodex.eum.rabbitmq.datacollection;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.RestUtil;

/** Settings: "HostName", "Port" (15672), "UserName", "Password", "ssl". */
public class RabbitMQAgentDC {
	/** The columns of each table: the management API's entries have more fields, which vary with the server's version and state. */
	private static final Map<String, String[]> TABLES = Map.of(
			"Queues", new String[] { "name", "vhost", "durable", "auto_delete", "exclusive", "state", "node", "type", "messages", "messages_ready", "messages_unacknowledged", "consumers", "memory" },
			"Exchanges", new String[] { "name", "vhost", "type", "durable", "auto_delete", "internal" },
			"Nodes", new String[] { "name", "type", "running", "mem_used", "mem_limit", "fd_used", "fd_total", "sockets_used", "sockets_total", "proc_used", "proc_total", "disk_free",
					"disk_free_limit", "uptime", "run_queue", "processors" });

	/** Checks /api/overview; a failure leaves its message key under "error" ("authentication" passed/failed). */
	public void getConnection(Properties props) {
		HTTPResponse r = RestUtil.get(props, 15672, "/api/overview");
		RestUtil.authResult(props, r);
	}

	/** The overview figures, and "Queues", "Exchanges" and "Nodes" tables. */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 15672, new String[] { "/api/overview", "/api/queues", "/api/exchanges", "/api/nodes" },
				new String[] { "", "Queues", "Exchanges", "Nodes" }, TABLES);
	}
}
