package com.me.apm.advancedsearch.model;

/**
 * One criterion offered by the advanced-search UI: component, column, type, options and value
 * configuration.
 */
public class FilterCriteria {

    /**
     * A string here, while SearchCriteria stores componentId as an int; conversion happens outside
     * these classes.
     */
    private String componentId;
    private String componentGroupId;
    /**
     * Column id, key, name and display name are four separate values; nothing here derives one
     * from another.
     */
    private String columnId;
    private String columnKey;
    private String columnName;
    private String columnDisplayName;
    private String type;
    /**
     * Both stay null until set, so readers must handle a criterion with no options or no value
     * configuration.
     */
    private FilterOptions options;
    private FilterValuesConfig config;

    public String getComponentId() { return componentId; }
    public void setComponentId(String componentId) { this.componentId = componentId; }
    public String getComponentGroupId() { return componentGroupId; }
    public void setComponentGroupId(String componentGroupId) { this.componentGroupId = componentGroupId; }
    public String getColumnId() { return columnId; }
    public void setColumnId(String columnId) { this.columnId = columnId; }
    public String getColumnKey() { return columnKey; }
    public void setColumnKey(String columnKey) { this.columnKey = columnKey; }
    public String getColumnName() { return columnName; }
    public void setColumnName(String columnName) { this.columnName = columnName; }
    public String getColumnDisplayName() { return columnDisplayName; }
    public void setColumnDisplayName(String columnDisplayName) { this.columnDisplayName = columnDisplayName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public FilterOptions getOptions() { return options; }
    public void setOptions(FilterOptions options) { this.options = options; }
    public FilterValuesConfig getConfig() { return config; }
    public void setConfig(FilterValuesConfig config) { this.config = config; }
}
