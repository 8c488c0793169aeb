/*
 * Holds per-monitor-type definitions for Prometheus monitoring in four static maps: PromQL queries
 * by query name, replace tags by group name, scalar attributes by query name, and tabular
 * attributes by table name and then query name. Each setter replaces the whole map stored for a
 * monitor type. Each getter walks the nesting one level at a time and returns null as soon as a
 * monitor type, group, table or query name is missing. The getters hand back the stored maps and
 * lists themselves, so changes a caller makes to them show up in the cache.
 */
package com.me.apm.core.prometheus.cache;

import com.me.apm.core.prometheus.model.PrometheusAttribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrometheusFrameworkCache {

    // <MonitorType, <QueryName, PromQLQuery>>
    private static Map<String, Map<String, String>> monitorPromQLQuery = new HashMap<>();
    // <MonitorType, <GroupName, <TagName, TagValue>>>
    private static Map<String, Map<String, Map<String, String>>> attributesReplaceTag = new HashMap<>();
    // <MonitorType, <QueryName, List<Attributes>>>
    private static Map<String, Map<String, List<PrometheusAttribute>>> monitorSclarAttributes = new HashMap<>();
    // <MonitorType, <TableName, <QueryName, List<Attributes>>>>
    private static Map<String, Map<String, Map<String, List<PrometheusAttribute>>>> monitorTabularAttributes = new HashMap<>();

    /**
     * A type counts as loaded only once setPromQLQuery has stored its queries; setting attributes
     * or tags alone does not change the answer.
     */
    public static Boolean isMonitorTypeDetailesLoaded(String monitorType) {
        return monitorPromQLQuery.containsKey(monitorType);
    }

    /**
     * Overwrites any earlier map for the type rather than merging into it.
     */
    public static void setPromQLQuery(String monitorType, Map<String, String> promQLQuery) {
        monitorPromQLQuery.put(monitorType, promQLQuery);
    }

    public static Map<String, String> getPromQLQueryForMonitorType(String monitorType) {
        // A type stored with a null map also yields null, the same as a missing type.
        return monitorPromQLQuery.containsKey(monitorType) ? monitorPromQLQuery.get(monitorType) : null;
    }

    public static String getPromQLQueryForMonitorType(String monitorType, String queryName) {
        if (monitorPromQLQuery.containsKey(monitorType)) {
            Map<String, String> promQLQuery = monitorPromQLQuery.get(monitorType);
            // Example: with "q1" stored for "typeA", the pair ("typeA", "q1") returns its PromQL
            // text, while ("typeA", "q2") and ("typeB", "q1") both return null.
            return promQLQuery.containsKey(queryName) ? promQLQuery.get(queryName) : null;
        }
        return null;
    }

    public static void setAttributesReplaceTag(String monitorType, Map<String, Map<String, String>> attributesReplaceTagValue) {
        attributesReplaceTag.put(monitorType, attributesReplaceTagValue);
    }

    public static Map<String, Map<String, String>> getAttributesReplaceTag(String monitorType) {
        return attributesReplaceTag.containsKey(monitorType) ? attributesReplaceTag.get(monitorType) : null;
    }

    public static Map<String, String> getAttributesReplaceTag(String monitorType, String groupName) {
        if (attributesReplaceTag.containsKey(monitorType)) {
            Map<String, Map<String, String>> attributeReplaceTagValue = attributesReplaceTag.get(monitorType);
            // Returns null for a group that is not configured for the type, so a caller reading
            // tags from the result needs a null check.
            return attributeReplaceTagValue.containsKey(groupName) ? attributeReplaceTagValue.get(groupName) : null;
        }
        return null;
    }


    public static void setMonitorSclarAttributes(String monitorType, Map<String, List<PrometheusAttribute>> sclarAttributes) {
        // Replaces the type's whole query-to-attributes map; lists for queries left out of the new
        // map are no longer returned.
        monitorSclarAttributes.put(monitorType, sclarAttributes);
    }

    public static Map<String, List<PrometheusAttribute>> getMonitorSclarAttributes(String monitorType) {
        return monitorSclarAttributes.containsKey(monitorType) ? monitorSclarAttributes.get(monitorType) : null;
    }

    public static List<PrometheusAttribute> getMonitorSclarAttributes(String monitorType, String queryName) {
        if (monitorSclarAttributes.containsKey(monitorType)) {
            Map<String, List<PrometheusAttribute>> scalarAttributes =  monitorSclarAttributes.get(monitorType);
            return scalarAttributes.containsKey(queryName) ? scalarAttributes.get(queryName) : null;
        }
        return null;
    }

    public static void setMonitorTabularAttributes(String monitorType, Map<String, Map<String, List<PrometheusAttribute>>> tabularAttributes) {
        // The map stored here is keyed by table name, and each inner map is keyed by query name.
        monitorTabularAttributes.put(monitorType, tabularAttributes);
    }

    public static Map<String, Map<String, List<PrometheusAttribute>>> getMonitorTabularAttributes(String monitorType) {
        return monitorTabularAttributes.containsKey(monitorType) ? monitorTabularAttributes.get(monitorType) : null;
    }

    public static Map<String, List<PrometheusAttribute>> getMonitorTabularAttributes(String monitorType, String tableName) {
        if (monitorTabularAttributes.containsKey(monitorType)) {
            Map<String, Map<String, List<PrometheusAttribute>>> tabularAttributes =  monitorTabularAttributes.get(monitorType);
            return tabularAttributes.containsKey(tableName) ? tabularAttributes.get(tableName) : null;
        }
        return null;
    }

    /**
     * Looks up the monitor type, then the table name, then the query name; a miss at any level
     * returns null rather than an empty list.
     */
    public static List<PrometheusAttribute> getMonitorTabularAttributes(String monitorType, String tableName, String queryName) {
        if (monitorTabularAttributes.containsKey(monitorType)) {
            Map<String, Map<String, List<PrometheusAttribute>>> tabularAttributes =  monitorTabularAttributes.get(monitorType);
            if (tabularAttributes.containsKey(tableName)) {
                Map<String, List<PrometheusAttribute>> specificTableAttributes = tabularAttributes.get(tableName);
                return specificTableAttributes.containsKey(queryName) ? specificTableAttributes.get(queryName) : null;
            }
        }
        return null;
    }

}
