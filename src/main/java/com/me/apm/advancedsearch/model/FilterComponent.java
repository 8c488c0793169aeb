/*
 * Describes one filter component (source table, join and reference names, display name, optional
 * query data) and owns a list of FilterComponentProperty entries. Three lookups scan that list in
 * order and return the first property that matches: by key or key pattern, by id, or by numeric id
 * range. Each returns null when the list is null or nothing matches.
 */
package com.me.apm.advancedsearch.model;

import java.util.List;

public class FilterComponent {
    private int orderId;
    private String sourceTable;
    private String isBaseTable;
    private String componentType;
    private String displayName;
    private String join;
    private String referredName;
    private String referenceName;
    private boolean internalQuery;
    private String queryData;
    
    private List<FilterComponentProperty> properties;


    public int getOrderId() { return orderId; }
    public void setOrderId(int orderId) { this.orderId = orderId; }

    public String getSourceTable() { return sourceTable; }
    public void setSourceTable(String sourceTable) { this.sourceTable = sourceTable; }

    public String getIsBaseTable() { return isBaseTable; }
    public void setIsBaseTable(String isBaseTable) { this.isBaseTable = isBaseTable; }

    public String getComponentType() { return componentType; }
    public void setComponentType(String componentType) { this.componentType = componentType; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String getJoin() { return join; }
    public void setJoin(String join) { this.join = join; }

    public String getReferredName() { return referredName; }
    public void setReferredName(String referredName) { this.referredName = referredName; }

    public String getReferenceName() { return referenceName; }
    public void setReferenceName(String referenceName) { this.referenceName = referenceName; }

    public boolean isInternalQuery() { return internalQuery; }
    public void setInternalQuery(boolean internalQuery) { this.internalQuery = internalQuery; }

    public String getQueryData() { return queryData; }
    public void setQueryData(String queryData) { this.queryData = queryData; }
    
    public List<FilterComponentProperty> getProperties() { return properties; }
    public void setProperties(List<FilterComponentProperty> properties) { this.properties = properties; }

    
    /**
     * Earlier properties win because the scan stops at the first property whose key equals the
     * argument or whose keyRegex matches it.
     */
    public FilterComponentProperty getPropertyByKey(String key) {
        if (properties != null) {
            for (FilterComponentProperty property : properties) {
                String keyRegex = property.getKeyRegex();
                // String.matches must match the whole key: pattern "cpu.*" accepts "cpuUsage" but
                // not "avgCpu". Null or empty patterns are skipped, so only the exact key
                // comparison applies to them.
                boolean regexMatch = keyRegex != null && !keyRegex.isEmpty() && key.matches(keyRegex);
                
                if (property.getKey().equals(key) || regexMatch) {
                    return property;
                }
            }
        }
        return null;
    }
    
    /**
     * Compares ids with equals, so the match is exact and case-sensitive; the first hit is
     * returned.
     */
    public FilterComponentProperty getPropertyById(String id) {
        if (properties != null) {
            for (FilterComponentProperty property : properties) {
                if (property.getId().equals(id)) {
                    return property;
                }
            }
        }
        return null;
    }
    
    public FilterComponentProperty getPropertyInRange(String id) {
        if (properties != null) {
            // Parsed once before the loop; a non-numeric id throws NumberFormatException, but only
            // when the property list is non-null.
            int intid = Integer.parseInt(id);
            for (FilterComponentProperty property : properties) {
                if (!property.isRange()) {
                    continue;
                }
                // Start is exclusive and end inclusive, so a range with start 10 and end 20
                // accepts ids 11 through 20 and rejects 10.
                if (property.getStartId() < intid 
                        && property.getEndId() >= intid) {
                    return property;
                }
            }
        }
        return null;
    }
}
