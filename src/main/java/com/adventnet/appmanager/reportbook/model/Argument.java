package com.adventnet.appmanager.reportbook.model;

/**
 * An argument of a placeholder's fetcher: its value comes from the source (a filter parameter named by filterParamRef), else defaultValue.
 */
public class Argument {
    private String name;
    private String source;
    private String filterParamRef;
    private String defaultValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFilterParamRef() {
        return filterParamRef;
    }

    public void setFilterParamRef(String filterParamRef) {
        this.filterParamRef = filterParamRef;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return "Argument{" +
            "name=" + name +
            ", source=" + source +
            ", filterParamRef=" + filterParamRef +
            ", defaultValue=" + defaultValue +
            '}';
    }
}
