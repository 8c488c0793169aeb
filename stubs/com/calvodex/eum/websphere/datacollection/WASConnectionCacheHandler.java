// Stand-in for the maker's EUM library (com.calvodex.eum): the cache of WebSphere AdminClient connections, by monitor.
package com.calvodex.eum.websphere.datacollection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WASConnectionCacheHandler {
	private static final WASConnectionCacheHandler INSTANCE = new WASConnectionCacheHandler();
	private final Map<Integer, Object> clients = new ConcurrentHashMap<Integer, Object>();

	public static WASConnectionCacheHandler getInstance() {
		return INSTANCE;
	}

	Object get(int resourceId) {
		return clients.get(resourceId);
	}

	void put(int resourceId, Object client) {
		if (resourceId != -1) {
			clients.put(resourceId, client);
		}
	}

	/** Drops the monitor's connection, so that the next check connects again. */
	public void removeConnectionFromCache(int resourceId) {
		clients.remove(resourceId);
	}
}
