package com.calvodex.appmanager.export.data.dto.content.columnartable;

/**
 * The header labels of a key/value (columnar) table; null labels are shown as "Key" and "Value".
 */
public class ColumnarHeader {

    private String keyLabel;
    private String valueLabel;

    /**
     * Both labels stay null, so the "Key" and "Value" defaults apply.
     */
    public ColumnarHeader() {
    }

    public ColumnarHeader(String keyLabel, String valueLabel) {
        this.keyLabel = keyLabel;
        this.valueLabel = valueLabel;
    }

    public String getKeyLabel() {
        return keyLabel;
    }

    public void setKeyLabel(String keyLabel) {
        this.keyLabel = keyLabel;
    }

    public String getValueLabel() {
        return valueLabel;
    }

    public void setValueLabel(String valueLabel) {
        this.valueLabel = valueLabel;
    }
}
