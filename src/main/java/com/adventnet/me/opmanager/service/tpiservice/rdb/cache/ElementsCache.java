package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Element names: name -> (element id -> ids of the modules that reported the element under that
 * name). Mirrors ITOM_ELEMENT_NAMES, ITOM_ELEMENT_UNIQUEID_MAPPER and ITOM_ELEMENT_MODULE_MAPPING.
 */
public class ElementsCache {

    private final ConcurrentMap<ElementInfo, ConcurrentMap<Long, Set<Long>>> cache = new ConcurrentHashMap<>();

    /**
     * This is the live map: changes made by callers land in the cache.
     */
    public ConcurrentMap<ElementInfo, ConcurrentMap<Long, Set<Long>>> getCache() {
        return cache;
    }

    /**
     * A null module id records the name and element only.
     */
    public void put(ElementInfo elementInfo, Long elementId, Long moduleId) {
        // The name and element entries are made even with no module, leaving an empty module set.
        Set<Long> modules = cache.computeIfAbsent(elementInfo, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(elementId, k -> ConcurrentHashMap.newKeySet());
        if (moduleId != null) {
            modules.add(moduleId);
        }
    }

    /**
     * Ids of the elements known under the name; empty when none.
     */
    public Set<Long> getElementIds(ElementInfo elementInfo) {
        Map<Long, Set<Long>> elements = cache.get(elementInfo);
        // Returns a copy, so callers may change it.
        return elements == null ? new HashSet<>() : new HashSet<>(elements.keySet());
    }

    public boolean isModuleMapped(ElementInfo elementInfo, Long elementId, Long moduleId) {
        Map<Long, Set<Long>> elements = cache.get(elementInfo);
        Set<Long> modules = elements == null ? null : elements.get(elementId);
        return modules != null && modules.contains(moduleId);
    }

    /**
     * The element's names: value -> identifier type.
     */
    public Map<String, RDBConstants.UniqueIdentifier> getUniqueIdentifiers(Long elementId) {
        // Scans every name. The result is keyed by value, so a value held under two identifier
        // types keeps only one of them.
        Map<String, RDBConstants.UniqueIdentifier> identifiers = new HashMap<>();
        for (Map.Entry<ElementInfo, ConcurrentMap<Long, Set<Long>>> entry : cache.entrySet()) {
            if (entry.getValue().containsKey(elementId)) {
                identifiers.put(entry.getKey().getUniqueIdentifierValue(), entry.getKey().getUniqueIdentifierType());
            }
        }
        return identifiers;
    }

    public void removeModuleMapping(ElementInfo elementInfo, Long elementId, Long moduleId) {
        Map<Long, Set<Long>> elements = cache.get(elementInfo);
        Set<Long> modules = elements == null ? null : elements.get(elementId);
        if (modules != null) {
            // An emptied module set stays, so the element is still listed under the name and
            // getElementIds still returns it.
            modules.remove(moduleId);
        }
    }

    /**
     * Drops the element under every name, and each name left with no element.
     */
    public void removeElement(Long elementId) {
        // Order matters here. The element is dropped first, so the next line finds and drops the
        // names it was the only element of.
        cache.values().forEach(elements -> elements.remove(elementId));
        cache.values().removeIf(Map::isEmpty);
    }
}
