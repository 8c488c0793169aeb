package com.adventnet.logsearch.search;

import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A multimap whose keys and each key's values are kept sorted (document id -> term ids during
 * faceting); a value stands once under a key.
 */
public class TreeMultimapAlter<K extends Comparable<? super K>, V extends Comparable<? super V>> {

    private final TreeMap<K, TreeSet<V>> map = new TreeMap<>();
    /**
     * Counts key-value pairs, not keys, and grows only when a value is new for its key.
     */
    private int size = 0;

    public boolean put(K key, V value) {
        // A value already under the key returns false and leaves size unchanged.
        boolean added = map.computeIfAbsent(key, k -> new TreeSet<>()).add(value);
        if (added) {
            size++;
        }
        return added;
    }

    public void putAll(TreeMultimapAlter<? extends K, ? extends V> other) {
        // Pairs already present are skipped, so size grows only by the new pairs.
        for (K key : other.map.keySet()) {
            for (V value : other.map.get(key)) {
                put(key, value);
            }
        }
    }

    /**
     * The values under the key, sorted; empty when there are none.
     */
    public Set<V> get(K key) {
        TreeSet<V> values = map.get(key);
        // A read-only view of the live set, so later puts under the key show through it.
        return values == null ? Collections.emptySet() : Collections.unmodifiableSet(values);
    }

    public Set<K> keySet() {
        return Collections.unmodifiableSet(map.keySet());
    }

    /**
     * Number of key-value pairs.
     */
    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        map.clear();
        size = 0;
    }
}
