package com.me.apm.custommonitortypes.server.model;

import java.util.List;

/**
 * One attribute (metric) of a custom monitor type; Table is one of its tables with its columns.
 */
public class MonitorMetric {

    private long attributeId;
    private String name;
    private String displayName;
    private String units;
    private String resourceType;
    /**
     * Plain int with no range check here, and 0 when unset.
     */
    private int attributeType;

    /** A table of a custom monitor type: id, name, primary column, column delimiter and columns. */
    public static class Table {
        /**
         * Static nested class, so a Table holds no reference to an outer MonitorMetric and can be
         * built on its own.
         */
        private long tableId;
        private String name;
        private String primaryColumn;
        private String columnDelimiter;
        /**
         * Columns are MonitorMetric objects themselves, so each carries the same id, name, units
         * and type fields as a top-level metric. Null until set.
         */
        private List<MonitorMetric> attributes;

        public long getTableId() { return tableId; }
        public void setTableId(long tableId) { this.tableId = tableId; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getPrimaryColumn() { return primaryColumn; }
        public void setPrimaryColumn(String primaryColumn) { this.primaryColumn = primaryColumn; }
        public String getColumnDelimiter() { return columnDelimiter; }
        public void setColumnDelimiter(String columnDelimiter) { this.columnDelimiter = columnDelimiter; }
        public List<MonitorMetric> getAttributes() { return attributes; }
        public void setAttributes(List<MonitorMetric> attributes) { this.attributes = attributes; }
    }

    public long getAttributeId() { return attributeId; }
    public void setAttributeId(long attributeId) { this.attributeId = attributeId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getUnits() { return units; }
    public void setUnits(String units) { this.units = units; }
    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }
    public int getAttributeType() { return attributeType; }
    public void setAttributeType(int attributeType) { this.attributeType = attributeType; }
}
