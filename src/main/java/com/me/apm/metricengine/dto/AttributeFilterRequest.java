/*
 * Bean that carries a list of attribute filter conditions; the setter stores the given list itself
 * and the getter returns it.
 */
package com.me.apm.metricengine.dto;

import java.util.List;

/**
 * 属性过滤条件
 */
public class AttributeFilterRequest {
    private List<AttributeFilterCondition> conditions;

    public List<AttributeFilterCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<AttributeFilterCondition> conditions) {
        this.conditions = conditions;
    }
}
