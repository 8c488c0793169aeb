package com.adventnet.me.opmanager.service.tpiservice.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the integrations fetched once from their products (custom fields, choices), by key.
 */
public class TPICache {

    private static final TPICache INSTANCE = new TPICache();

    private final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();

    public static TPICache getInstance() {
        return INSTANCE;
    }

    public void put(String key, Object value) {
        // ConcurrentHashMap rejects null values, so putting null removes the key and get then
        // returns null.
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }

    public Object get(String key) {
        // Returns null for a missing key; a null key throws NullPointerException.
        return cache.get(key);
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
