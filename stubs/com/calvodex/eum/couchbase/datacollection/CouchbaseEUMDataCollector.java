// Stand-in for the maker's EUM library (com.calvodex.eum): the Couchbase collector, over the cluster REST API (HttpClient 5).
package com.calvodex.eum.couchbase.datacollection;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.calvodex.eum.util.RestUtil;

/** The cluster manager's port (default 8091) answers /pools/default and /pools/default/buckets. */
public class CouchbaseEUMDataCollector {
	/** The columns of each table (a node's and a bucket's entries have many more fields). */
	private static final Map<String, String[]> TABLES = Map.of(
			"nodes", new String[] { "hostname", "status", "clusterMembership", "version", "os", "uptime", "memoryTotal", "memoryFree", "mcdMemoryReserved", "mcdMemoryAllocated", "cpuCount" },
			"Buckets", new String[] { "name", "bucketType", "replicaNumber", "evictionPolicy", "storageBackend" });

	public Properties CheckAuthentication(Properties props) {
		return RestUtil.checkAuthentication(props, 8091, "/pools/default");
	}

	/** The cluster figures, with "nodes" and "Buckets" tables. */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 8091, new String[] { "/pools/default", "/pools/default/buckets" }, new String[] { "", "Buckets" }, TABLES);
	}
}
