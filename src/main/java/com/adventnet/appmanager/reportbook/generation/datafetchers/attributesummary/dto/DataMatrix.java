/*
 * Stores numeric report values in an insertion-ordered map keyed by DataMatrixAxesKey, whose
 * equality compares its whole axis map. The four-argument put and get build the same resourceId,
 * attribute, stat and period key, so a value written through one is read back by the other. A key
 * built with other axes or other value types, such as an int instead of a long resource id, will
 * not match.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds stat data for a single tree node, keyed by {@link DataMatrixAxesKey}.
 * Backing store: insertion-ordered map for exact lookups.
 */
public class DataMatrix {

    // Backing store: DataMatrixAxesKey -> metric value (e.g., 85.5, 120, etc.)
    private final Map<DataMatrixAxesKey, Double> store = new LinkedHashMap<>();

    public void put(DataMatrixAxesKey key, double value) {
        // Putting an equal key replaces the value and keeps the entry at its first insertion
        // position.
        store.put(key, value);
    }

    public void put(long resourceId, String attribute, String stat, String period, double metricValue) {
        DataMatrixAxesKey key = DataMatrixAxesKey.newKey()
                .withResourceId(resourceId)
                .withAttribute(attribute)
                .withStat(stat)
                .withPeriod(period);
        put(key, metricValue);
    }

    public Double get(DataMatrixAxesKey key) {
        // Returns null when no equal key has been stored.
        return store.get(key);
    }

    public Double get(long resourceId, String attribute, String stat, String period) {
        DataMatrixAxesKey key = DataMatrixAxesKey.newKey()
                .withResourceId(resourceId)
                .withAttribute(attribute)
                .withStat(stat)
                .withPeriod(period);
        return get(key);
    }

    public Set<DataMatrixAxesKey> keys() {
        // Read-only view backed by the store, so later puts show through it.
        return Collections.unmodifiableSet(store.keySet());
    }

    public Collection<Double> values() {
        return Collections.unmodifiableCollection(store.values());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DataMatrix{size=").append(store.size()).append(", entries=[");
        int count = 0;
        boolean hasMore = false;
        for (Map.Entry<DataMatrixAxesKey, Double> entry : store.entrySet()) {
            // Lists at most 10 entries. With 12 stored, the first 10 appear and are followed by ",
            // ...".
            if (count >= 10) { hasMore = true; break; }
            if (count > 0) sb.append(", ");
            sb.append(entry.getKey()).append("=").append(entry.getValue());
            count++;
        }
        if (hasMore) sb.append(", ...");
        sb.append("]}");
        return sb.toString();
    }
}
