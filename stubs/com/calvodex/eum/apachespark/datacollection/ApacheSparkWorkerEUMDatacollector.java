// Stand-in for the maker's EUM library (com.calvodex.eum): the Apache Spark worker collector, over the worker web UI's JSON (HttpClient 5).
package com.calvodex.eum.apachespark.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.RestUtil;

public class ApacheSparkWorkerEUMDatacollector {
	/** The worker's cores, memory and executors from /json/ (port default 8081). */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 8081, new String[] { "/json/" }, new String[] { "" });
	}
}
