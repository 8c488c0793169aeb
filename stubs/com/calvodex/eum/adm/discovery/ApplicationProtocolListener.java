// Stand-in for the maker's EUM library (com.calvodex.eum): the interface of a collector that reports the connections of an application (for dependency mapping).
package com.calvodex.eum.adm.discovery;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface ApplicationProtocolListener {
	/** By application, by kind of connection, the connections as name/value maps. */
	Map<String, Map<String, List<Map<String, String>>>> getConnectionDetails(Properties deviceProperties);
}
