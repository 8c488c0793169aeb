package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Category id -> (element id -> ids of the modules that reported the element in that category).
 * Mirrors ITOM_ELEMENT_CATEGORY_MAPPING and ITOM_ELEMENT_CATEGORY_MODULE_MAPPING.
 */
public class CategoryVsElementsCache {

    private final ConcurrentMap<Long, ConcurrentMap<Long, Set<Long>>> cache = new ConcurrentHashMap<>();

    /**
     * This is the live map: changes made by callers land in the cache.
     */
    public ConcurrentMap<Long, ConcurrentMap<Long, Set<Long>>> getCache() {
        return cache;
    }

    /**
     * A null module id records the category and element only.
     */
    public void put(Long categoryId, Long elementId, Long moduleId) {
        // The category and element entries are made even with no module, leaving an empty module
        // set for which isModuleMapped is false.
        Set<Long> modules = cache.computeIfAbsent(categoryId, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(elementId, k -> ConcurrentHashMap.newKeySet());
        if (moduleId != null) {
            modules.add(moduleId);
        }
    }

    public boolean isModuleMapped(Long categoryId, Long elementId, Long moduleId) {
        // A null category, element or module id throws NullPointerException, as ConcurrentHashMap
        // takes no null keys.
        Map<Long, Set<Long>> elements = cache.get(categoryId);
        Set<Long> modules = elements == null ? null : elements.get(elementId);
        return modules != null && modules.contains(moduleId);
    }

    /**
     * Drops the element from every category; the categories stay, even when empty.
     */
    public void removeElement(Long elementId) {
        cache.values().forEach(elements -> elements.remove(elementId));
    }
}
