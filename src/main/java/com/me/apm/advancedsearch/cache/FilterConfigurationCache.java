/*
 * Keeps four process-wide, static lookup tables of parsed filter configuration: search
 * configuration by numeric module id, filter views by view name, and filter options and filter
 * value configs by a name and then a property name. Each cache method rejects bad input by
 * throwing, then stores the caller's object under its key, replacing any earlier entry. Each get
 * method instead returns null for bad input, a missing key or a caught error, and logs the reason
 * at debug level. The view getter and the all-modules getter hand back copies, while the other
 * getters return the cached objects themselves.
 */
package com.me.apm.advancedsearch.cache;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.advancedsearch.model.FilterCriteria;
import com.me.apm.advancedsearch.model.FilterModule;
import com.me.apm.advancedsearch.model.FilterOptions;
import com.me.apm.advancedsearch.model.FilterValuesConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache manager for all filter configuration objects. Provides thread-safe
 * caching and retrieval of search configurations, filter views, and filter
 * options.
 */
public class FilterConfigurationCache {

    /**
     * Keys are always positive, because cacheSearchConfiguration rejects zero and negative ids.
     */
    private static final Map<Integer, FilterModule> SEARCH_CONFIG_CACHE = new ConcurrentHashMap<>();
    /**
     * The inner LinkedHashMap keeps the order in which view keys were inserted, and
     * getFilterViewConfiguration keeps that order in its copy.
     */
    private static final Map<String, LinkedHashMap<String, List<FilterCriteria>>> FILTER_VIEWS_CACHE = new ConcurrentHashMap<>();
    /**
     * Lookups are two-level: the view name picks the inner map, then the property name picks one
     * FilterOptions.
     */
    private static final Map<String, Map<String, FilterOptions>> FILTER_OPTIONS_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, FilterValuesConfig>> FILTER_VALUES_CONFIG_CACHE = new ConcurrentHashMap<>();

    public static void cacheSearchConfiguration(final int moduleId, final FilterModule filterModule) {
        // A null module is rejected with the same id message, so a valid id can still produce
        // "Invalid Module ID".
        if (filterModule == null || moduleId <= 0) {
            throw new IllegalArgumentException("Invalid Module ID: " + moduleId);
        }
        // The reference is stored as given, so later changes the caller makes to this FilterModule
        // are seen by every reader.
        SEARCH_CONFIG_CACHE.put(moduleId, filterModule);
        AMLog.debug("FilterConfigurationCache::cacheSearchConfiguration::Cached search configuration for module: " + moduleId);
    }

    public static void cacheFilterViewConfiguration(final String viewName, final LinkedHashMap<String, List<FilterCriteria>> viewProperties) {
        // The blank check trims, but the key is stored untrimmed, so "v" and "v " are separate
        // entries.
        if (viewName == null || viewName.trim().isEmpty()) {
            throw new IllegalArgumentException("View name cannot be null or empty");
        }
        if (viewProperties == null) {
            throw new IllegalArgumentException("View properties cannot be null");
        }
        FILTER_VIEWS_CACHE.put(viewName, viewProperties);
        AMLog.debug("FilterConfigurationCache::cacheFilterViewConfiguration::Cached filter view configuration for view: " + viewName);
    }

    public static void cacheFilterOptions(final String viewName, final Map<String, FilterOptions> filterOptions) {
        if (viewName == null || viewName.trim().isEmpty()) {
            throw new IllegalArgumentException("View name cannot be null or empty");
        }
        if (filterOptions == null) {
            throw new IllegalArgumentException("Filter options cannot be null");
        }
        // The whole options map for the view is replaced; properties cached earlier under this
        // view are not merged in.
        FILTER_OPTIONS_CACHE.put(viewName, filterOptions);
        AMLog.debug("FilterConfigurationCache::cacheFilterOptions::Cached filter options for view: " + viewName);
    }

    public static void cacheFilterConfiguration(final String configName, final Map<String, FilterValuesConfig> filterConfig)
            throws Exception {
        if (configName == null || configName.trim().isEmpty()) {
            throw new IllegalArgumentException("View name cannot be null or empty");
        }
        if (filterConfig == null) {
            throw new IllegalArgumentException("Filter configuration cannot be null");
        }

        try {
            FILTER_VALUES_CONFIG_CACHE.put(configName, filterConfig);
            AMLog.debug("FilterConfigurationCache::cacheFilterConfiguration::Cached filter configuration for view: " + configName);
        } catch (Exception e) {
            AMLog.debug("FilterConfigurationCache::cacheFilterConfiguration::Error caching config for view " + configName + ": " + e.getMessage(), e);
            // Callers must handle a checked Exception here, even though the argument checks above
            // throw unchecked IllegalArgumentException.
            throw new Exception("Failed to cache filter configuration", e);
        }
    }

    public static FilterModule getSearchConfiguration(final int moduleId) {
        // Returns null rather than throwing, so a caller cannot tell an invalid id from an
        // uncached one except through the log.
        if (moduleId <= 0) {
            AMLog.debug("FilterConfigurationCache::getSearchConfiguration::Invalid module ID: " + moduleId);
            return null;
        }
        final FilterModule filterModule = SEARCH_CONFIG_CACHE.get(moduleId);
        if (filterModule == null) {
            AMLog.debug("FilterConfigurationCache::getSearchConfiguration::No configuration found for module ID: " + moduleId);
        }
        return filterModule;
    }

    public static Map<String, List<FilterCriteria>> getFilterViewConfiguration(final String viewName) {
        if (viewName == null || viewName.trim().isEmpty()) {
            AMLog.debug("FilterConfigurationCache::getFilterViewConfiguration::Invalid view name provided");
            return null;
        }

        try {
            final Map<String, List<FilterCriteria>> viewProperties = FILTER_VIEWS_CACHE.get(viewName);
            if (viewProperties == null) {
                AMLog.debug("FilterConfigurationCache::getFilterViewConfiguration::No configuration found for view: " + viewName);
                return null;
            }
            // Copies the outer map into a new LinkedHashMap and each list into a new ArrayList, so
            // callers can add or remove criteria without touching the cache; the FilterCriteria
            // objects themselves stay shared. For example, if view "v" has key "a" with two
            // criteria, removing one from the returned list leaves two in the cache.
            final Map<String, List<FilterCriteria>> filterProperties = new LinkedHashMap<>();
            for (Map.Entry<String, List<FilterCriteria>> entry : viewProperties.entrySet()) {
                // A null list in the cached view makes the ArrayList constructor throw, which the
                // catch below turns into null for the whole view.
                filterProperties.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            return filterProperties;
        } catch (Exception e) {
            AMLog.debug("FilterConfigurationCache::getFilterViewConfiguration::Error retrieving view " + viewName + ": " + e.getMessage(), e);
            return null;
        }
    }

    public static FilterOptions getFilterOptions(final String optionsName, final String propertyName) {
        if (optionsName == null || optionsName.trim().isEmpty()) {
            AMLog.debug("FilterConfigurationCache::getFilterOptions::Invalid module ID provided");
            return null;
        }
        if (propertyName == null || propertyName.trim().isEmpty()) {
            AMLog.debug("FilterConfigurationCache::getFilterOptions::Invalid property ID provided");
            return null;
        }

        try {
            final Map<String, FilterOptions> moduleOptions = FILTER_OPTIONS_CACHE.get(optionsName);
            // Null comes back when either level is missing, e.g. options cached for view "v" but
            // with no entry for property "p".
            return moduleOptions != null ? moduleOptions.get(propertyName) : null;
        } catch (Exception e) {
            AMLog.debug("FilterConfigurationCache::getFilterOptions::Error retrieving options for module " + optionsName + ", property " + propertyName + ": " + e.getMessage(), e);
            return null;
        }
    }

    public static FilterValuesConfig getFilterValuesConfiguration(final String configName, final String propertyName) {
        if (configName == null || configName.trim().isEmpty()) {
            AMLog.debug("FilterConfigurationCache::getFilterValuesConfiguration::Invalid module ID provided");
            return null;
        }
        if (propertyName == null || propertyName.trim().isEmpty()) {
            AMLog.debug("FilterConfigurationCache::getFilterValuesConfiguration::Invalid property ID provided");
            return null;
        }

        try {
            final Map<String, FilterValuesConfig> propertyConfigs = FILTER_VALUES_CONFIG_CACHE.get(configName);
            // Same two-level lookup as getFilterOptions, over the filter values cache.
            return propertyConfigs != null ? propertyConfigs.get(propertyName) : null;
        } catch (Exception e) {
            AMLog.debug("FilterConfigurationCache::getFilterValuesConfiguration::Error retrieving config for module " + configName + ", property " + propertyName + ": " + e.getMessage(), e);
            return null;
        }
    }

    public static Map<Integer, FilterModule> getAllSearchConfigurations() {
        // Returns a snapshot: later caching or clearing does not change it, and edits to it do not
        // reach the cache, though the FilterModule values are shared.
        return new HashMap<>(SEARCH_CONFIG_CACHE);
    }

    public static void clearAllCaches() {
        // The four maps are cleared one after another, not as one step, so a concurrent reader may
        // find some already empty and others still filled.
        SEARCH_CONFIG_CACHE.clear();
        FILTER_VIEWS_CACHE.clear();
        FILTER_OPTIONS_CACHE.clear();
        FILTER_VALUES_CONFIG_CACHE.clear();
        AMLog.debug("FilterConfigurationCache::clearAllCaches::All configuration caches cleared");
    }
}
