package com.calvodex.apminsight.server.metric.core;

import com.adventnet.appmanager.util.AttributesGlobalCache;

/**
 * Secondary scope: its resource type together with the mapping table and the columns that link a mapped id to a
 * resource id.
 */
public enum SecondaryScope {

    /**
     * The order of constructor arguments is resource type, mapping table, mapped id column,
     * resource id column.
     */
    TRANSACTION("APM-Insight-Transaction", "apm_keytransactions", "TRANSACTION_ID", "RESOURCE_ID");

    private final String resourceType;
    private final String mappingTable;
    private final String mappedIdColumn;
    private final String resourceIdColumn;

    SecondaryScope(String resourceType, String mappingTable, String mappedIdColumn, String resourceIdColumn) {
        this.resourceType = resourceType;
        this.mappingTable = mappingTable;
        this.mappedIdColumn = mappedIdColumn;
        this.resourceIdColumn = resourceIdColumn;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getMappingTable() {
        return mappingTable;
    }

    public String getMappedIdColumn() {
        return mappedIdColumn;
    }

    public String getResourceIdColumn() {
        return resourceIdColumn;
    }

    /** Resolves the scope for a resource type, or null when it is no secondary scope. */
    public static SecondaryScope forResourceType(String resourceType) {
        if (resourceType != null) {
            for (SecondaryScope scope : values()) {
                if (scope.resourceType.equals(resourceType)) {
                    return scope;
                }
            }
        }
        return null;
    }

    /** The only scope when exactly one applies, else null - for callers with no resource type in hand. */
    public static SecondaryScope soleScope() {
        // This returns a scope only while the enum has exactly one constant. Adding a second
        // constant makes it return null.
        return values().length == 1 ? values()[0] : null;
    }

    /** Resolves the scope from a raw attribute id, or null when the id is unparsable or maps to no secondary scope. */
    public static SecondaryScope forAttribute(String attributeID) {
        // The id is trimmed and parsed as a long. Non-numeric text is swallowed and yields null,
        // not an exception.
        if (attributeID != null) {
            try {
                return forResourceType(AttributesGlobalCache.getResourceType(Long.parseLong(attributeID.trim())));
            }
            catch (NumberFormatException nfe) {}
        }
        return null;
    }
}
