// Stand-in for the maker's EUM library (com.calvodex.eum): the Docker Swarm collector, over the manager's Docker Engine REST API (HttpClient 5).
package com.calvodex.eum.dockerswarm.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.RestUtil;

public class DockerSwarmEUMDataCollector {

	public Properties checkAuthentication(Properties props) {
		return RestUtil.checkAuthentication(props, RestUtil.ssl(props) ? 2376 : 2375, "/swarm");
	}

	/** The swarm's figures, and "Nodes" and "Services" tables. */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, RestUtil.ssl(props) ? 2376 : 2375, new String[] { "/swarm", "/nodes", "/services" }, new String[] { "", "Nodes", "Services" });
	}
}
