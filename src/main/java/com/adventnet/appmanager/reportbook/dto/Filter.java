/*
 * Mutable holder for one report filter: its type, whether it is required, the form parameter name
 * it maps to, its datasource and a display name, filled either through the five-argument
 * constructor or field by field through the setters.
 */
package com.adventnet.appmanager.reportbook.dto;

public class Filter {
    private String type;

    private boolean required;
    private String formParamName;
    private String datasource;
    private String displayName;

    public Filter(String type, boolean required, String formParamName, String datasource, String displayName) {
        this.type = type;
        this.required = required;
        this.formParamName = formParamName;
        this.datasource = datasource;
        this.displayName = displayName;
    }

    /**
     * Leaves every String field null and required false until the setters are called; nothing
     * checks that any field is later set.
     */
    public Filter() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getFormParamName() {
        return formParamName;
    }

    public void setFormParamName(String formParamName) {
        this.formParamName = formParamName;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
