package com.me.apm.advancedsearch.model;

import java.util.List;
import java.util.Map;

/**
 * The operators of a criterion: the values, the selected one and the data mapping.
 */
public class FilterOptions {

    /**
     * The getter getSelectedID gives the property name selectedID. Nothing here checks it against
     * the ids in values.
     */
    private String selectedID;
    /**
     * Each operator is a map of strings, in list order.
     */
    private List<Map<String, String>> values;
    private Map<String, String> dataMapping;

    public String getSelectedID() { return selectedID; }
    public void setSelectedID(String selectedID) { this.selectedID = selectedID; }
    public List<Map<String, String>> getValues() { return values; }
    public void setValues(List<Map<String, String>> values) { this.values = values; }
    public Map<String, String> getDataMapping() { return dataMapping; }
    public void setDataMapping(Map<String, String> dataMapping) { this.dataMapping = dataMapping; }
}
