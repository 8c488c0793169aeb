// Stand-in for the maker's EUM library (com.calvodex.eum): the Couchbase collector, over the cluster REST API (HttpClient 5).
package com.calvodex.eum.couchbase.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.RestUtil;

/** The cluster manager's port (default 8091) answers /pools/default and /pools/default/buckets. */
public class CouchbaseEUMDataCollector {

	public Properties CheckAuthentication(Properties props) {
		return RestUtil.checkAuthentication(props, 8091, "/pools/default");
	}

	/** The cluster figures, with "nodes" and "Buckets" tables. */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 8091, new String[] { "/pools/default", "/pools/default/buckets" }, new String[] { "", "Buckets" });
	}
}
