package com.me.apm.advancedsearch.model;

import java.util.List;
import java.util.Map;

/**
 * Where the values of a criterion come from: predefined values, a URL/method, a function, and the
 * value type and placeholder.
 */
public class FilterValuesConfig {

    /**
     * Type and placeholder are free text; nothing here checks them against the value source used.
     */
    private String valueType;
    private String placeholder;
    private String functionName;
    private String url;
    private String method;
    private String dataAccessKey;
    /**
     * A separate map from the dataMapping in FilterOptions; the two are not linked.
     */
    private Map<String, String> dataMapping;
    private Map<String, String> params;
    /**
     * Predefined values, url with method, and functionName are separate ways to supply values;
     * nothing here stops several from being set at once.
     */
    private List<Map<String, String>> predefinedFilterValues;

    public String getValueType() { return valueType; }
    public void setValueType(String valueType) { this.valueType = valueType; }
    public String getPlaceholder() { return placeholder; }
    public void setPlaceholder(String placeholder) { this.placeholder = placeholder; }
    public String getFunctionName() { return functionName; }
    public void setFunctionName(String functionName) { this.functionName = functionName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
    public String getDataAccessKey() { return dataAccessKey; }
    public void setDataAccessKey(String dataAccessKey) { this.dataAccessKey = dataAccessKey; }
    public Map<String, String> getDataMapping() { return dataMapping; }
    public void setDataMapping(Map<String, String> dataMapping) { this.dataMapping = dataMapping; }
    public Map<String, String> getParams() { return params; }
    public void setParams(Map<String, String> params) { this.params = params; }
    public List<Map<String, String>> getPredefinedFilterValues() { return predefinedFilterValues; }
    public void setPredefinedFilterValues(List<Map<String, String>> predefinedFilterValues) { this.predefinedFilterValues = predefinedFilterValues; }
}
