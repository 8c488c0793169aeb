package com.me.apm.actions.siem.model;

/**
 * One selectable syslog setting value with its display text; sorted by display text.
 */
public class SyslogConfigValue implements Comparable<SyslogConfigValue> {

    private String displayName;
    private String value;
    private boolean isDefault;

    public SyslogConfigValue(String displayName, String value, boolean isDefault) {
        this.displayName = displayName;
        this.value = value;
        this.isDefault = isDefault;
    }

    @Override
    public int compareTo(SyslogConfigValue other) {
        // String.valueOf turns a null name into the text "null", so nulls are sorted under that
        // text instead of throwing.
        int byName = String.valueOf(displayName).compareTo(String.valueOf(other.displayName));
        // Equal names fall back to value. isDefault plays no part, so a sorted set keeps only one
        // of two entries that differ in isDefault alone.
        return byName != 0 ? byName : String.valueOf(value).compareTo(String.valueOf(other.value));
    }

    public String getDisplayName() { return displayName; }
    public String getValue() { return value; }
    public boolean getIsDefault() { return isDefault; }
}
