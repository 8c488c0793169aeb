// Stand-in for the maker's EUM library (com.calvodex.eum): the RabbitMQ collector, over the management plugin's HTTP API (HttpClient 5).
package com.calvodex.eum.rabbitmq.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.RestUtil;

/** Settings: "HostName", "Port" (15672), "UserName", "Password", "ssl". */
public class RabbitMQAgentDC {

	/** Checks /api/overview; a failure leaves its message key under "error" ("authentication" passed/failed). */
	public void getConnection(Properties props) {
		HTTPResponse r = RestUtil.get(props, 15672, "/api/overview");
		RestUtil.authResult(props, r);
	}

	/** The overview figures, and "Queues", "Exchanges" and "Nodes" tables. */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 15672, new String[] { "/api/overview", "/api/queues", "/api/exchanges", "/api/nodes" },
				new String[] { "", "Queues", "Exchanges", "Nodes" });
	}
}
