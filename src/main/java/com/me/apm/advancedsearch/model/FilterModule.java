/*
 * Describes a filter module: its base table and columns, result keys, default condition SQL, base
 * query, result model class name and a flag string for custom fields. It also holds the list of
 * FilterComponents that belong to it. Components are found through getComponentById, which keys on
 * each component's order id.
 */
package com.me.apm.advancedsearch.model;

import java.util.List;

public class FilterModule {
    private int id;
    private String displayName;
    private String baseTable;
    private String baseColumns;
    private String resultKeys;
    private String defaultConditionSql;
    private String customFieldsNeeded;
    private String resultModelClass;
    private String baseQuery;
    
    private List<FilterComponent> components;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public String getBaseTable() { return baseTable; }
    public void setBaseTable(String baseTable) { this.baseTable = baseTable; }

    public String getBaseColumns() { return baseColumns; }
    public void setBaseColumns(String baseColumns) { this.baseColumns = baseColumns; }

    public String getDefaultConditionSql() { return defaultConditionSql; }
    public void setDefaultConditionSql(String defaultConditionSql) { this.defaultConditionSql = defaultConditionSql; }

    public String getCustomFieldsNeeded() { return customFieldsNeeded; }
    public void setCustomFieldsNeeded(String customFieldsNeeded) { this.customFieldsNeeded = customFieldsNeeded; }

    public String getResultModelClass() { return resultModelClass; }
    public void setResultModelClass(String resultModelClass) { this.resultModelClass = resultModelClass; }
    
    public String getBaseQuery() { return baseQuery; }
    public void setBaseQuery(String baseQuery) { this.baseQuery = baseQuery; }

    public List<FilterComponent> getComponents() { return components; }
    public void setComponents(List<FilterComponent> components) { this.components = components; }

    /**
     * Matches componentId against each component's orderId, not against any other field, and
     * returns the first hit or null. The loop reads components directly, so setComponents must
     * have been called with a non-null list before this runs.
     */
    public FilterComponent getComponentById(int componentId) {
        for (FilterComponent component : components) {
            if (component.getOrderId() == componentId) {
                return component;
            }
        }
        return null;
    }
    
    public String getResultKeys() {
        return resultKeys;
    }

    public void setResultKeys(String resultKeys) {
        this.resultKeys = resultKeys;
    }

}
