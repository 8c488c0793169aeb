package com.calvodex.appmanager.export.excel.sheet;

/**
 * One name/value entry of the report layout's metadata.
 */
public class MetaDataProperty {

    private String name;
    private String value;

    /**
     * Both fields stay null until the layout sets them.
     */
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
