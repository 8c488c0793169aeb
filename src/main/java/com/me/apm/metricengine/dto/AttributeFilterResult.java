/*
 * Mutable bean that pairs a condition string with the set of matching ids and an integer parameter
 * multiplier, with no behavior of its own.
 */
package com.me.apm.metricengine.dto;

import java.util.Set;

/**
 * 属性过滤结果
 */
public class AttributeFilterResult {
    private String condition;
    private Set<Long> matchingIds;
    /**
     * Starts at 1 when the setter is never called, and nothing stops zero or negative values being
     * set.
     */
    private int parameterMultiplier = 1;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public Set<Long> getMatchingIds() {
        return matchingIds;
    }

    public void setMatchingIds(Set<Long> matchingIds) {
        this.matchingIds = matchingIds;
    }

    public int getParameterMultiplier() {
        return parameterMultiplier;
    }

    public void setParameterMultiplier(int parameterMultiplier) {
        this.parameterMultiplier = parameterMultiplier;
    }
}
