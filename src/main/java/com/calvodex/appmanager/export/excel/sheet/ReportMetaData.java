/*
 * Holds a list of metadata properties that starts empty. getInfo returns the live list, and
 * addInfo appends to whichever list setInfo last stored.
 */
package com.calvodex.appmanager.export.excel.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * ReportMetaData wrapper to hold the list of properties.
 */
public class ReportMetaData {

    private List<MetaDataProperty> metaDataProperty = new ArrayList<>();

    public List<MetaDataProperty> getInfo() {
        return metaDataProperty;
    }

    /**
     * No null check is made here, so setting null makes a later addInfo throw.
     */
    public void setInfo(List<MetaDataProperty> metaDataProperty) {
        this.metaDataProperty = metaDataProperty;
    }

    public void addInfo(MetaDataProperty metaDataPropertyItem) {
        this.metaDataProperty.add(metaDataPropertyItem);
    }
}
