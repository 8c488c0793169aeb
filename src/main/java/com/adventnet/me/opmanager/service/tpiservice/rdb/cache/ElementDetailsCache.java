package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.retrieval.MOIDDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

/**
 * Where the applications keep each element: detail key -> (category id -> ids of the modules that
 * reported it), with the table, column and additional information of the detail. Mirrors
 * ITOM_ELEMENT_DETAILS and ITOM_ELEMENT_RESOURCE_MODULE_MAPPING.
 */
public class ElementDetailsCache {

    /**
     * Both maps share keys: this one holds categories and modules, and details holds the table,
     * column and information of each key.
     */
    private final ConcurrentMap<ElementDetailsKey, ConcurrentMap<Long, Set<Long>>> cache = new ConcurrentHashMap<>();
    private final ConcurrentMap<ElementDetailsKey, MOIDDetails> details = new ConcurrentHashMap<>();

    /**
     * A null module id records the detail and category only.
     */
    public void put(ElementDetailsKey key, Long categoryId, Long moduleId, String tableName, String columnName, JSONObject additionalInfo) {
        // A null key or category id throws NullPointerException, as ConcurrentHashMap takes no
        // null keys.
        Set<Long> modules = cache.computeIfAbsent(key, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(categoryId, k -> ConcurrentHashMap.newKeySet());
        if (moduleId != null) {
            modules.add(moduleId);
        }
        // Only the first put for a key sets the table, column and information; later puts with
        // other values leave them. The application name is looked up at that first put. It is null
        // if RDBDataStore has not been loaded, and stays null. Null information becomes an empty
        // JSONObject.
        details.computeIfAbsent(key, k -> new MOIDDetails(k.getAppUniqueId(), RDBDataStore.getInstance().getApplicationName(k.getApplicationId()),
                tableName, columnName, additionalInfo == null ? new JSONObject() : additionalInfo));
    }

    public boolean isCategoryPresent(ElementDetailsKey key, Long categoryId) {
        Map<Long, Set<Long>> categories = cache.get(key);
        return categories != null && categories.containsKey(categoryId);
    }

    /**
     * Details of the element in the category that the module reported.
     */
    public Set<ElementDetailsKey> getElementDetails(Long elementId, Long categoryId, Long moduleId) {
        // Scans every key, so the cost grows with the number of details held.
        Set<ElementDetailsKey> keys = new HashSet<>();
        for (Map.Entry<ElementDetailsKey, ConcurrentMap<Long, Set<Long>>> entry : cache.entrySet()) {
            Set<Long> modules = entry.getValue().get(categoryId);
            // A null category or module id throws NullPointerException here.
            if (entry.getKey().getElementId().equals(elementId) && modules != null && modules.contains(moduleId)) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    /**
     * Modules that reported the detail in the category; empty when none.
     */
    public Set<Long> getModules(ElementDetailsKey key, Long categoryId) {
        Map<Long, Set<Long>> categories = cache.get(key);
        Set<Long> modules = categories == null ? null : categories.get(categoryId);
        // Returns a copy, so callers may change it.
        return modules == null ? new HashSet<>() : new HashSet<>(modules);
    }

    /**
     * An emptied module set stays, so isCategoryPresent still reports the category.
     */
    public void removeModule(ElementDetailsKey key, Long categoryId, Long moduleId) {
        Map<Long, Set<Long>> categories = cache.get(key);
        Set<Long> modules = categories == null ? null : categories.get(categoryId);
        if (modules != null) {
            modules.remove(moduleId);
        }
    }

    public void removeElementDetails(ElementDetailsKey key) {
        cache.remove(key);
        details.remove(key);
    }

    /**
     * Likewise, emptied module sets and their categories stay.
     */
    public void removeElementCategoryModule(Long elementId, Long categoryId, Long moduleId) {
        for (Map.Entry<ElementDetailsKey, ConcurrentMap<Long, Set<Long>>> entry : cache.entrySet()) {
            Set<Long> modules = entry.getKey().getElementId().equals(elementId) ? entry.getValue().get(categoryId) : null;
            if (modules != null) {
                modules.remove(moduleId);
            }
        }
    }

    /**
     * Drops the category from the element's details, and each detail left with no category.
     */
    public void removeElementCategory(Long elementId, Long categoryId) {
        // ConcurrentHashMap iteration tolerates the removal below without
        // ConcurrentModificationException.
        for (Map.Entry<ElementDetailsKey, ConcurrentMap<Long, Set<Long>>> entry : cache.entrySet()) {
            if (entry.getKey().getElementId().equals(elementId)) {
                entry.getValue().remove(categoryId);
                if (entry.getValue().isEmpty()) {
                    // Also drops the table and column details of the key.
                    removeElementDetails(entry.getKey());
                }
            }
        }
    }

    public void removeElement(Long elementId) {
        // The element is removed from both maps so they keep the same keys.
        cache.keySet().removeIf(key -> key.getElementId().equals(elementId));
        details.keySet().removeIf(key -> key.getElementId().equals(elementId));
    }

    /**
     * Ids of the applications that still keep the element; null when none.
     */
    public Set<Long> getApplicationsMappedForElement(Long elementId) {
        Set<Long> applications = new HashSet<>();
        for (ElementDetailsKey key : cache.keySet()) {
            if (key.getElementId().equals(elementId)) {
                applications.add(key.getApplicationId());
            }
        }
        // Returns null, not an empty set, when no application keeps the element, so callers must
        // check.
        return applications.isEmpty() ? null : applications;
    }

    /**
     * The element the application keeps under the id; null when none.
     */
    public Long getElementId(Long applicationId, String appUniqueId) {
        // If the application keeps the id under more than one element, whichever key the map
        // yields first wins.
        for (ElementDetailsKey key : cache.keySet()) {
            if (key.getApplicationId().equals(applicationId) && key.getAppUniqueId().equals(appUniqueId)) {
                return key.getElementId();
            }
        }
        return null;
    }

    /**
     * The application's id of the element; null when the application does not keep it.
     */
    public String getAppUniqueId(Long elementId, Long applicationId) {
        for (ElementDetailsKey key : cache.keySet()) {
            if (key.getElementId().equals(elementId) && key.getApplicationId().equals(applicationId)) {
                return key.getAppUniqueId();
            }
        }
        return null;
    }

    /**
     * The list is in no fixed order.
     */
    public List<MOIDDetails> getMOIDDetails(Long elementId) {
        List<MOIDDetails> moidDetails = new ArrayList<>();
        for (Map.Entry<ElementDetailsKey, MOIDDetails> entry : details.entrySet()) {
            if (entry.getKey().getElementId().equals(elementId)) {
                moidDetails.add(entry.getValue());
            }
        }
        return moidDetails;
    }
}
