// Stand-in for the maker's EUM library (com.calvodex.eum): the OpenStack collector's cache of Keystone tokens, by monitor.
package com.calvodex.eum.openstack.datacollection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenStackEUMDataCollector {
	/** Keystone tokens by the resource id of the monitor that obtained them. */
	static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();

	/** Drops the monitor's token, so that its next collection signs in again. */
	public static void clearTokenFromCache(String resourceId) {
		if (resourceId != null) {
			TOKENS.remove(resourceId);
		}
	}
}
