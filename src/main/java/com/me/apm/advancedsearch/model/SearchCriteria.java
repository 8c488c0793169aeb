package com.me.apm.advancedsearch.model;

import java.util.List;

/**
 * One saved search condition: component, filter id, key, operator and values.
 */
public class SearchCriteria {

    /**
     * Primitive ints, so a condition that omits either one reads as 0.
     */
    private int componentId;
    private int filterId;
    private String key;
    private String operator;
    /**
     * A list of Object, so one condition can carry several values of mixed types.
     */
    private List<Object> value;

    public int getComponentId() { return componentId; }
    public void setComponentId(int componentId) { this.componentId = componentId; }
    public int getFilterId() { return filterId; }
    public void setFilterId(int filterId) { this.filterId = filterId; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getOperator() { return operator; }
    public void setOperator(String operator) { this.operator = operator; }
    public List<Object> getValue() { return value; }
    public void setValue(List<Object> value) { this.value = value; }
}
