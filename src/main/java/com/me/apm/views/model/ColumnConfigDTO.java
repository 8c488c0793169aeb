/*
 * Carries a column setup as two string lists that Jackson maps to the JSON keys "order" and
 * "shown", with a no-argument constructor so Jackson can build it before filling the fields.
 */
package com.me.apm.views.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ColumnConfigDTO {

    @JsonProperty("order")
    private List<String> order;

    @JsonProperty("shown")
    private List<String> shown;

    public ColumnConfigDTO() {
    }

    /**
     * Stores the given list references as they are, so later changes to those lists show through
     * the getters.
     */
    public ColumnConfigDTO(List<String> order, List<String> shown) {
        this.order = order;
        this.shown = shown;
    }

    public List<String> getOrder() {
        return order;
    }

    public void setOrder(List<String> order) {
        this.order = order;
    }

    public List<String> getShown() {
        return shown;
    }

    public void setShown(List<String> shown) {
        this.shown = shown;
    }

    @Override
    public String toString() {
        return "ColumnConfigDTO{" +
                "order=" + order +
                ", shown=" + shown +
                '}';
    }
}
