/*
 * Maps each processor type to a fixed set of resource type names it handles. A reverse index from
 * resource type to processor is built once when the class loads. supports and fromResourceType
 * both answer by exact string lookup.
 */
package com.me.apm.metricengine.enums;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Processor types and the resource types each one supports
 */
public enum ProcessorType {
    APM_INSIGHT(
        "APM-Insight-Application",
        "APM-Insight-Instance",
        "APM-Insight-Transaction"
    ),
    ;

    private final Set<String> resourceTypes;

    /**
     * Copies the varargs into an unmodifiable set, so duplicate names collapse and callers of
     * getResourceTypes cannot change it.
     */
    ProcessorType(String... resourceTypes) {
        Set<String> types = new HashSet<>();
        for (String rt : resourceTypes) {
            types.add(rt);
        }
        this.resourceTypes = Collections.unmodifiableSet(types);
    }

    public Set<String> getResourceTypes() {
        return resourceTypes;
    }

    public boolean supports(String resourceType) {
        return resourceTypes.contains(resourceType);
    }

    /**
     * Filled after all constants exist; if two constants listed the same resource type, the one
     * declared later would win.
     */
    private static final Map<String, ProcessorType> RESOURCE_TYPE_INDEX;
    static {
        Map<String, ProcessorType> index = new HashMap<String, ProcessorType>();
        for (ProcessorType pt : values()) {
            for (String rt : pt.resourceTypes) {
                index.put(rt, pt);
            }
        }
        RESOURCE_TYPE_INDEX = Collections.unmodifiableMap(index);
    }

    /**
     * Returns null for an unknown resource type or for null, since the lookup is a plain map get.
     */
    public static ProcessorType fromResourceType(String resourceType) {
        return RESOURCE_TYPE_INDEX.get(resourceType);
    }
}
