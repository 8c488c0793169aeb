// Stand-in for the maker's EUM library (com.calvodex.eum): the NGINX Plus collector, over its REST API (HttpClient 5).
package com.calvodex.eum.nginx.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.Constants;
import com.calvodex.eum.util.RestUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;

public class NginxPlusEUMDataCollector {

	/** One GET of path: the URLDatacollectorUtil.getData map ("responsecode", "htmlresponse", ...). */
	public HashMap<String, Object> getResponse(Properties props, String path) {
		return URLDatacollectorUtil.toMap(RestUtil.get(props, 80, path), false);
	}

	/** Server, connection, request and SSL figures, and the HTTP server zones and upstreams. */
	public HashMap startDatacollection(Properties props) {
		String b = Constants.baseURL;
		return RestUtil.collectJSON(props, 80, new String[] { b + "/nginx", b + "/connections", b + "/http/requests", b + "/ssl" },
				new String[] { "nginx", "connections", "requests", "ssl" });
	}
}
