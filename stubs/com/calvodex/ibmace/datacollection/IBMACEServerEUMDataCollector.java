// Stand-in for the maker's EUM library (com.calvodex.ibmace): the IBM App Connect Enterprise integration server collector, over the server's administration REST API (HttpClient 5).
package com.calvodex.ibmace.datacollection;

import java.util.HashMap;
import java.util.Properties;

import com.calvodex.eum.util.RestUtil;

/** The integration server's administration port (default 7600) answers /apiv2 and /apiv2/applications. */
public class IBMACEServerEUMDataCollector {

	public Properties CheckAuthentication(Properties props) {
		return RestUtil.checkAuthentication(props, 7600, "/apiv2");
	}

	/** The server's figures, with an "Applications" table. */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 7600, new String[] { "/apiv2", "/apiv2/applications" }, new String[] { "", "Applications" });
	}
}
