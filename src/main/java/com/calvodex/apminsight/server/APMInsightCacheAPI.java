package com.calvodex.apminsight.server;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the APM Insight server: application/instance info, key transaction maps, agent communication times,
 * partition maps, ... Keys are a name space followed by an id ("APPLICATION_CONFIG_12") so that a whole name space
 * can be dropped at once. The callers keep the entries current (add on write, remove on change or delete).
 */
public class APMInsightCacheAPI {

	private static final String SEPARATOR = "_";

	/**
	 * Volatile so a cache given to init is seen by every thread; starts as the in-memory default.
	 */
	private static volatile InsightCache cache = new InsightCache();

	public static void init(InsightCache insightCache) {
		// A null argument keeps the current cache.
		if (insightCache != null) {
			cache = insightCache;
		}
	}

	public static String getCacheKeyWithId(String nameSpace, Object id) {
		// E.g. ("APPLICATION_CONFIG", 12) gives "APPLICATION_CONFIG_12"; a null id gives
		// "APPLICATION_CONFIG_null".
		return nameSpace + SEPARATOR + id;
	}

	public static String getCacheKeyWithUserId(String nameSpace) {
		return getCacheKeyWithId(nameSpace, cache.getUserId());
	}

	/** Stores a simple value; a map is stored as a copy whose entries can later be read or removed one by one. */
	public static void addToCache(String key, Object value) {
		if (value instanceof Map) {
			Map<Object, Object> map = cache.getMap(key, true);
			// Replaces the earlier contents instead of merging. Null keys and values are skipped,
			// as the default store's ConcurrentHashMap rejects them.
			map.clear();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					map.put(entry.getKey(), entry.getValue());
				}
			}
			return;
		}
		// In the default store a null value removes the key.
		cache.put(key, value);
	}

	public static Object getSimpleValue(String key) {
		Object value = cache.get(key);
		// A map under the key reads as null here; use getMap or getMapValue for it.
		return value instanceof Map ? null : value;
	}

	/** A copy of the map stored under key (empty if none), so callers may read it while others change the cache. */
	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> getMap(String key) {
		Map<Object, Object> map = cache.getMap(key, false);
		return map == null ? new HashMap<>() : new HashMap<>((Map<K, V>) (Map<?, ?>) map);
	}

	public static String getMapValue(String key, Object field) {
		Map<Object, Object> map = cache.getMap(key, false);
		if (map == null || field == null) {
			return null;
		}
		Object value = map.get(field);
		// Ids may be stored as numbers or as their strings (12L or "12"), so the string form is
		// tried too.
		if (value == null) {
			value = map.get(String.valueOf(field));
		}
		return value == null ? null : String.valueOf(value);
	}

	public static void addToMap(String key, Object field, Object value) {
		if (field == null || value == null) {
			return;
		}
		cache.getMap(key, true).put(field, value);
	}

	/** Removes the given fields (single ids, arrays or collections of ids) from the map stored under key. */
	public static void removeFromMap(String key, Object... fields) {
		Map<Object, Object> map = cache.getMap(key, false);
		if (map == null || fields == null) {
			return;
		}
		for (Object field : fields) {
			// Nested collections and arrays are flattened recursively.
			if (field instanceof Collection) {
				removeFromMap(key, ((Collection<?>) field).toArray());
			} else if (field instanceof Object[]) {
				removeFromMap(key, (Object[]) field);
			} else if (field != null) {
				map.remove(field);
				// Both forms go, matching the two lookups of getMapValue.
				map.remove(String.valueOf(field));
			}
		}
	}

	public static void removeFromCache(String key) {
		cache.remove(key);
	}

	/** Removes every key of the name space (the name space itself and all its "_id" keys). */
	public static void removeFromCacheWithNS(String nameSpace) {
		// The prefix also removes other name spaces that start with this one plus "_", e.g.
		// "APPLICATION" drops "APPLICATION_CONFIG_12".
		cache.remove(nameSpace);
		cache.removeWithPrefix(nameSpace + SEPARATOR);
	}

	/**
	 * Seconds from now; see InsightCache.setExpire.
	 */
	public static void setExpire(String key, long seconds) {
		cache.setExpire(key, seconds);
	}
}
