/*
 * Holds one filter condition for a hierarchy level: the column it applies to, the condition text,
 * the values with their data type, and a filter type, all set and read through plain accessors.
 */
package com.adventnet.appmanager.reportbook.model.config.attributesummary;

import java.util.List;

public class LevelFilterQueryCondition {
    private String paramDataType;
    private String queryCondition;
    /**
     * Raw List, so it accepts elements of any type and readers must cast them; it stays null until
     * setValues is called.
     */
    private List values;
    private String filterType;
    private String conditionColumnName;

    public String getConditionColumnName() {
        return conditionColumnName;
    }

    public void setConditionColumnName(String conditionColumnName) {
        this.conditionColumnName = conditionColumnName;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getParamDataType() {
        return paramDataType;
    }

    public void setParamDataType(String paramDataType) {
        this.paramDataType = paramDataType;
    }

    public String getQueryCondition() {
        return queryCondition;
    }

    public void setQueryCondition(String queryCondition) {
        this.queryCondition = queryCondition;
    }

    public List getValues() {
        return values;
    }

    public void setValues(List values) {
        this.values = values;
    }
}
