// Stand-in for the maker's EUM library (com.calvodex.eum): the Elasticsearch node collector, over its REST API (HttpClient 5).
package com.calvodex.eum.elasticSearch.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.RestUtil;

public class ElasticSearchEUMDataCollector {
	/** The node's statistics from /_nodes/_local/stats (port default 9200). */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 9200, new String[] { "/_nodes/_local/stats" }, new String[] { "" });
	}
}
