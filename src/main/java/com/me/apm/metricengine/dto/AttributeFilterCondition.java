package com.me.apm.metricengine.dto;

import java.util.List;

/**
 * An attribute condition of an advanced search: attribute, resource type, operator, values and
 * time period.
 */
public class AttributeFilterCondition {

    /**
     * attributeId is a primitive and defaults to 0 when unset, unlike the nullable fields below.
     */
    private long attributeId;
    private String attributeName;
    private String resourceType;
    private String operator;
    /**
     * values is List<Object>, so one list can carry numbers or strings. How many values an
     * operator needs is not checked here.
     */
    private List<Object> values;
    private String timePeriod;

    public long getAttributeId() { return attributeId; }
    public void setAttributeId(long attributeId) { this.attributeId = attributeId; }
    public String getAttributeName() { return attributeName; }
    public void setAttributeName(String attributeName) { this.attributeName = attributeName; }
    public String getResourceType() { return resourceType; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }
    public String getOperator() { return operator; }
    public void setOperator(String operator) { this.operator = operator; }
    public List<Object> getValues() { return values; }
    public void setValues(List<Object> values) { this.values = values; }
    public String getTimePeriod() { return timePeriod; }
    public void setTimePeriod(String timePeriod) { this.timePeriod = timePeriod; }
}
