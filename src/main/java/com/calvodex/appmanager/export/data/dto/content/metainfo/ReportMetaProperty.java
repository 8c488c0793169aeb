package com.calvodex.appmanager.export.data.dto.content.metainfo;

/**
 * One name/value line of a generated report's meta information (report name, period, ...).
 */
public class ReportMetaProperty {

    private String name;
    private String value;

    /**
     * Both fields stay null until set. The setters fill the object one property at a time.
     */
    public ReportMetaProperty() {
    }

    public ReportMetaProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
