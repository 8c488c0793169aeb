/*
 * Describes one metric: where its values are stored (table prefix, value and time columns, archive
 * table), how it is shown (display name, units), and two flags worked out from its fields.
 * isDerived reads the conditions text, and hasArchiveData combines the reports flag with the
 * archive table name. No field is checked or validated on the way in.
 */
package com.me.apm.metricengine.dto;

public class MetricMetadata {

    private Long metricId;

    // e.g. "APM-Insight-Application"
    private String resourceType;

    private String attributeName;

    private String displayName;

    private String tablePrefix;

    private String valueColumn;

    private String timeColumn;

    // Archive table identifier
    private String archiveTableName;

    private String units;

    // Reports enabled
    private Integer reportsEnabled;

    // Condition
    private String conditions;

    /**
     * Every field starts null, so isDerived and hasArchiveData both return false until setters
     * fill the object.
     */
    public MetricMetadata() {}

    /**
     * Fills nine fields but leaves reportsEnabled and conditions null, so an object built only
     * this way reports neither archive data nor a derived metric.
     */
    public MetricMetadata(Long metricId, String resourceType, String attributeName,
                          String displayName, String tablePrefix, String valueColumn,
                          String timeColumn, String archiveTableName, String units) {
        this.metricId = metricId;
        this.resourceType = resourceType;
        this.attributeName = attributeName;
        this.displayName = displayName;
        this.tablePrefix = tablePrefix;
        this.valueColumn = valueColumn;
        this.timeColumn = timeColumn;
        this.archiveTableName = archiveTableName;
        this.units = units;
    }

    public Long getMetricId() {
        return metricId;
    }

    public void setMetricId(Long metricId) {
        this.metricId = metricId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTablePrefix() {
        return tablePrefix;
    }

    public void setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
    }

    public String getValueColumn() {
        return valueColumn;
    }

    public void setValueColumn(String valueColumn) {
        this.valueColumn = valueColumn;
    }

    public String getTimeColumn() {
        return timeColumn;
    }

    public void setTimeColumn(String timeColumn) {
        this.timeColumn = timeColumn;
    }

    public String getArchiveTableName() {
        return archiveTableName;
    }

    public void setArchiveTableName(String archiveTableName) {
        this.archiveTableName = archiveTableName;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public Integer getReportsEnabled() {
        return reportsEnabled;
    }

    public void setReportsEnabled(Integer reportsEnabled) {
        this.reportsEnabled = reportsEnabled;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    /**
     * True only when conditions is exactly the case-sensitive string "isDerived". A null value or
     * any other text gives false, including longer text that merely contains that word.
     */
    public boolean isDerived() {
        return "isDerived".equals(conditions);
    }

    /**
     * All three parts must hold: reportsEnabled is non-null and equals 1, and archiveTableName is
     * non-null. The null check comes first because comparing the Integer with 1 unboxes it and
     * would throw on null. For example, reportsEnabled 1 with a null archive table gives false,
     * and reportsEnabled 2 gives false whatever the table. An empty table name still passes, since
     * only null is checked.
     */
    public boolean hasArchiveData() {
        return reportsEnabled != null && reportsEnabled == 1 && archiveTableName != null;
    }

    /**
     * Leaves out reportsEnabled, so two objects that differ only in that flag print the same.
     */
    @Override
    public String toString() {
        return "MetricMetadata{" +
                "metricId=" + metricId +
                ", resourceType='" + resourceType + '\'' +
                ", attributeName='" + attributeName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", tablePrefix='" + tablePrefix + '\'' +
                ", valueColumn='" + valueColumn + '\'' +
                ", timeColumn='" + timeColumn + '\'' +
                ", archiveTableName='" + archiveTableName + '\'' +
                ", conditions='" + conditions + '\'' +
                ", units='" + units + '\'' +
                '}';
    }
}
