package com.adventnet.appmanager.reportbook.generation.datafetchers.attributesummary.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A single node in the report tree, mirroring one resource (element) from the hierarchy.
 * Holds stat data, properties and child nodes.
 */
public class ReportNode {

    /**
     * Every stat added through addStat is keyed with this id, so the matrix only ever holds this
     * node's own values from that path.
     */
    private final long resourceId;
    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final DataMatrix attributeData;
    private final Map<Long, ReportNode> childData = new LinkedHashMap<>();

    public ReportNode(long resourceId) {
        this.resourceId = resourceId;
        this.attributeData = new DataMatrix();
    }

    public long getResourceId() { return resourceId; }

    public Map<String, Object> getProperties() { return properties; }

    public DataMatrix getAttributeData() { return attributeData; }

    /**
     * Returns the live map; callers such as ReportTree add children through it directly.
     */
    public Map<Long, ReportNode> getChildData() { return childData; }

    /**
     * Adds a stat for a specific period at any given attribute Id
     * @param attrId attributed Id
     * @param period the previously defined period
     * @param stat any statistics considered in report
     * @param value the stat value
     */
    public void addStat(String attrId, String period, String stat, double value) {
        // The argument order differs from DataMatrix.put: attribute and period come before stat
        // here, and are reordered in this call.
        attributeData.put(resourceId, attrId, stat, period, value);
    }

    /**
     * A child with the same resource id replaces the earlier one, keeping its original position in
     * the map.
     */
    public void addChild(ReportNode child) {
        childData.put(child.getResourceId(), child);
    }

    /**
     * Despite the labels, this prints the whole matrix summary and child map, not their sizes.
     */
    @Override
    public String toString() {
        return "ReportNode{resourceId=" + resourceId + ", properties=" + properties
                + ", attributeData size=" + attributeData + ", childData size=" + childData + "}";
    }

    /**
     * @param propertyName the name of the property to be returned
     * @return property value on {@code propertyName}, null if the property is not present
     */
    public String getProperty(String propertyName) {
        Object val = properties.get(propertyName);
        return val != null ? val.toString() : null;
    }
}
