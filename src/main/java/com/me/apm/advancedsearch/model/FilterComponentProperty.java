package com.me.apm.advancedsearch.model;

/**
 * One property of an advanced-search filter component, read from the filter configuration XML:
 * its id/key (or key regex, or id range), column, type and the optional custom function.
 */
public class FilterComponentProperty {

    private String id;
    private String key;
    /**
     * Per the class comment, a property is matched by key, by this regex, or by an id range.
     */
    private String keyRegex;
    private String columnName;
    private String displayName;
    private String type;
    private String configType;
    /**
     * These flags are strings, not booleans, and hold whatever text the configuration gave;
     * callers must parse them.
     */
    private String isDefaultCondition;
    private String isEmptyCondition;
    private String isEmptyFilter;
    private String defaultFilter;
    /**
     * The function name and the class that holds it are plain strings; nothing here loads or
     * checks them.
     */
    private String customFunction;
    private String customFunctionClass;
    /**
     * When range is set, startId and endId give the ids instead of id. Both are ints that default
     * to 0 when the configuration leaves them out.
     */
    private boolean range;
    private int startId;
    private int endId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getKeyRegex() { return keyRegex; }
    public void setKeyRegex(String keyRegex) { this.keyRegex = keyRegex; }
    public String getColumnName() { return columnName; }
    public void setColumnName(String columnName) { this.columnName = columnName; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getConfigType() { return configType; }
    public void setConfigType(String configType) { this.configType = configType; }
    public String getIsDefaultCondition() { return isDefaultCondition; }
    public void setIsDefaultCondition(String isDefaultCondition) { this.isDefaultCondition = isDefaultCondition; }
    public String getIsEmptyCondition() { return isEmptyCondition; }
    public void setIsEmptyCondition(String isEmptyCondition) { this.isEmptyCondition = isEmptyCondition; }
    public String getIsEmptyFilter() { return isEmptyFilter; }
    public void setIsEmptyFilter(String isEmptyFilter) { this.isEmptyFilter = isEmptyFilter; }
    public String getDefaultFilter() { return defaultFilter; }
    public void setDefaultFilter(String defaultFilter) { this.defaultFilter = defaultFilter; }
    public String getCustomFunction() { return customFunction; }
    public void setCustomFunction(String customFunction) { this.customFunction = customFunction; }
    public String getCustomFunctionClass() { return customFunctionClass; }
    public void setCustomFunctionClass(String customFunctionClass) { this.customFunctionClass = customFunctionClass; }
    public boolean isRange() { return range; }
    public void setRange(boolean range) { this.range = range; }
    public int getStartId() { return startId; }
    public void setStartId(int startId) { this.startId = startId; }
    public int getEndId() { return endId; }
    public void setEndId(int endId) { this.endId = endId; }
}
