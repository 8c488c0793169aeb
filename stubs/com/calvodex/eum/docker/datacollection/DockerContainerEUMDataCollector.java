// Stand-in for the maker's EUM library (com.calvodex.eum): the Docker container collector, over the Docker Engine REST API (HttpClient 5).
package com.calvodex.eum.docker.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.RestUtil;

/** The container is named by "ContainerID"/"CONTAINERID"/"ContainerName"; port default 2375 (2376 with TLS). */
public class DockerContainerEUMDataCollector {

	static String container(Properties props) {
		return RestUtil.value(props, "ContainerID", "CONTAINERID", "containerid", "ContainerName", "containername");
	}

	public Properties CheckAuthentication(Properties props) {
		return RestUtil.checkAuthentication(props, RestUtil.ssl(props) ? 2376 : 2375, "/containers/" + container(props) + "/json");
	}

	/** The container's state and configuration, and its resource figures under "stats". */
	public HashMap startDatacollection(Properties props) {
		String id = container(props);
		return RestUtil.collectJSON(props, RestUtil.ssl(props) ? 2376 : 2375, new String[] { "/containers/" + id + "/json", "/containers/" + id + "/stats?stream=false" }, new String[] { "", "stats" });
	}
}
