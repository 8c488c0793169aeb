// Stand-in for the maker's EUM library (com.calvodex.ibmace): the IBM App Connect Enterprise integration node collector, over the node's administration REST API (HttpClient 5).
package com.calvodex.ibmace.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.RestUtil;

/** The integration node's web administration port (default 4414) answers /apiv2 and /apiv2/servers. */
public class IBMACEEUMDataCollector {

	public Properties CheckAuthentication(Properties props) {
		return RestUtil.checkAuthentication(props, 4414, "/apiv2");
	}

	/** The node's figures, with an "IntegrationServers" table. */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 4414, new String[] { "/apiv2", "/apiv2/servers" }, new String[] { "", "IntegrationServers" });
	}
}
