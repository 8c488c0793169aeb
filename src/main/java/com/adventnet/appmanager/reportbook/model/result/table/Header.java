package com.adventnet.appmanager.reportbook.model.result.table;

import java.util.List;

/**
 * A header of a result table; its sub headers, if any, are the columns.
 */
public class Header {
    private String key;
    private String label;
    /**
     * Stays null unless setSubHeaders is called, since neither constructor creates a list. Callers
     * must check for null before iterating.
     */
    private List<SubHeader> subHeaders;

    public Header() {
    }

    /**
     * Sets only key and label; sub headers stay null.
     */
    public Header(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<SubHeader> getSubHeaders() {
        return subHeaders;
    }

    public void setSubHeaders(List<SubHeader> subHeaders) {
        this.subHeaders = subHeaders;
    }

    @Override
    public String toString() {
        return "Header{" +
            "key=" + key +
            ", label=" + label +
            ", subHeaders=" + subHeaders +
            '}';
    }
}
