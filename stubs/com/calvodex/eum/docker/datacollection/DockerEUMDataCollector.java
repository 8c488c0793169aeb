// Stand-in for the maker's EUM library (com.calvodex.eum): the Docker host collector, over the Docker Engine REST API (HttpClient 5).
package com.calvodex.eum.docker.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.RestUtil;

/** Port default 2375; with "ssl" true the API is reached over TLS (2376). */
public class DockerEUMDataCollector {

	public Properties CheckAuthentication(Properties props) {
		return RestUtil.checkAuthentication(props, RestUtil.ssl(props) ? 2376 : 2375, "/version");
	}

	/** The engine's /info figures and a "Containers" table of /containers/json?all=1. */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, RestUtil.ssl(props) ? 2376 : 2375, new String[] { "/info", "/containers/json?all=1" }, new String[] { "", "Containers" });
	}
}
