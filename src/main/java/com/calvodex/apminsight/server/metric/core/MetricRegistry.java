/*
 * Keeps every MetricDefinition in two phases: register() adds to private staging maps, and seal()
 * copies them into unmodifiable maps that the lookup methods read. Before seal() the lookups see
 * empty maps, and after it register() throws, so all registration must finish before the first
 * seal().
 */
package com.calvodex.apminsight.server.metric.core;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class MetricRegistry {

    /**
     * Insertion-ordered, so all() and the derived lists return metrics in registration order.
     */
    private static final Map<String, MetricDefinition> STAGING_BY_NAME = new LinkedHashMap<>();
    private static final Map<Integer, MetricDefinition> STAGING_BY_ID = new HashMap<>();

    private static volatile Map<String, MetricDefinition> byName = Collections.emptyMap();
    private static volatile Map<Integer, MetricDefinition> byId = Collections.emptyMap();
    private static volatile boolean sealed = false;

    private MetricRegistry() {
    }

    /**
     * Freezes the registry and publishes the immutable maps. The volatile references keep the published maps visible to readers.
     */
    public static synchronized void seal() {
        byName = Collections.unmodifiableMap(new LinkedHashMap<>(STAGING_BY_NAME));
        byId = Collections.unmodifiableMap(new HashMap<>(STAGING_BY_ID));
        sealed = true;
    }

    /**
     * The duplicate-name check comes before the sealed check, so a repeated name reports as a
     * duplicate even after sealing. Each positive id is claimed in the shared id map, so an id may
     * belong to only one definition; a definition whose instance and app ids are equal fails on
     * its own second claim.
     */
    public static synchronized void register(MetricDefinition def) {
        if (STAGING_BY_NAME.containsKey(def.getName())) {
            throw new IllegalStateException("Duplicate metric registration: " + def.getName());
        }
        if (sealed) {
            throw new IllegalStateException("MetricRegistry is sealed; register " + def.getName()
                    + " from the MetricDefinitions static block, before seal()");
        }
        if (def.getInstanceId() > 0) {
            claimId(def.getInstanceId(), def);
        }
        if (def.getAppId() > 0) {
            claimId(def.getAppId(), def);
        }
        if (def.getTxnId() > 0) {
            claimId(def.getTxnId(), def);
        }
        STAGING_BY_NAME.put(def.getName(), def);
    }

    private static void claimId(int attrId, MetricDefinition def) {
        MetricDefinition existing = STAGING_BY_ID.get(attrId);
        if (existing != null) {
            throw new IllegalStateException("Duplicate metric attribute id " + attrId + ": "
                    + existing.getName() + " and " + def.getName());
        }
        STAGING_BY_ID.put(attrId, def);
    }

    public static MetricDefinition findByName(String name) {
        return byName.get(name);
    }

    public static MetricDefinition findById(int attrId) {
        return byId.get(attrId);
    }

    public static Collection<MetricDefinition> all() {
        // A read-only view of the published map, empty before seal().
        return byName.values();
    }

    /** Metrics with at least one secondary (per-transaction) bucket. Derived, not cached at seal time. */
    public static List<MetricDefinition> getSecondaryMetrics() {
        // A definition with both kinds of id appears in this list and in getPrimaryMetrics().
        return byName.values().stream().filter(MetricDefinition::isSecondaryScoped).collect(Collectors.toList());
    }

    /** Metrics with a primary (instance/app) bucket. Derived, not cached at seal time. */
    public static List<MetricDefinition> getPrimaryMetrics() {
        return byName.values().stream().filter(MetricDefinition::isPrimaryScoped).collect(Collectors.toList());
    }

}
