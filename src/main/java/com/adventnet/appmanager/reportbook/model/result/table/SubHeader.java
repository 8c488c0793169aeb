package com.adventnet.appmanager.reportbook.model.result.table;

/**
 * A header under a header of a result table.
 */
public class SubHeader {
    private String key;
    private String label;

    /**
     * Leaves key and label null for the setters to fill.
     */
    public SubHeader() {
    }

    /**
     * Key first, then label; both are plain strings, so a swap compiles unnoticed.
     */
    public SubHeader(String key, String label) {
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

    @Override
    public String toString() {
        return "SubHeader{" +
            "key=" + key +
            ", label=" + label +
            '}';
    }
}
