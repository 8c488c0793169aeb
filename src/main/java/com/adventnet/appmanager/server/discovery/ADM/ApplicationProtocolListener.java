/*
 * Contract for turning device properties into connection details grouped under two string keys.
 */
package com.adventnet.appmanager.server.discovery.ADM;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface ApplicationProtocolListener {

		public Map<String, Map<String, List<Map<String, String>>>> getConnectionDetails(Properties deviceProperties);
		
	
}
