package com.calvodex.apminsight.server;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Store behind {@link APMInsightCacheAPI}: simple values and maps kept in the server's memory, each key with an
 * optional expiry. A product sets its own (user id, ...) by extending it and handing it to APMInsightCacheAPI.init.
 */
public class InsightCache {

	private final Map<String, Object> values = new ConcurrentHashMap<>();
	private final Map<String, Long> expiry = new ConcurrentHashMap<>();

	/** The id of the user whose keys getCacheKeyWithUserId builds; one user for an on-premise server. */
	public String getUserId() {
		return "1";
	}

	private void dropIfExpired(String key) {
		Long until = expiry.get(key);
		if (until != null && until <= System.currentTimeMillis()) {
			values.remove(key);
			expiry.remove(key);
		}
	}

	public Object get(String key) {
		dropIfExpired(key);
		return values.get(key);
	}

	public void put(String key, Object value) {
		if (value == null) {
			remove(key);
			return;
		}
		dropIfExpired(key);
		values.put(key, value);
	}

	public void remove(String key) {
		values.remove(key);
		expiry.remove(key);
	}

	public void removeWithPrefix(String prefix) {
		for (Iterator<String> it = values.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (key.startsWith(prefix)) {
				it.remove();
				expiry.remove(key);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public Map<Object, Object> getMap(String key, boolean create) {
		dropIfExpired(key);
		Object value = values.get(key);
		if (value instanceof Map) {
			return (Map<Object, Object>) value;
		}
		if (!create) {
			return null;
		}
		// A simple value stored under the key gives way to the new map.
		return (Map<Object, Object>) values.compute(key, (k, old) -> old instanceof Map ? old : new ConcurrentHashMap<>());
	}

	public void setExpire(String key, long seconds) {
		expiry.put(key, System.currentTimeMillis() + seconds * 1000L);
	}
}
