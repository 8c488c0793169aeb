/*
 * Pairs a placeholder name and its placeholder type with a result value of any type, plus an
 * optional label; every field is final and set once in a constructor.
 */
package com.adventnet.appmanager.reportbook.model.config.placeholder;

public class ReportResultData<T> {
    private final String placeholderName;
    private final PlaceholderType type;
    private final T data;
    private final String label;

    /**
     * Leaves label null; use the four-argument constructor when a label is needed.
     */
    public ReportResultData(String placeholderName, PlaceholderType type, T data) {
        this.placeholderName = placeholderName;
        this.type = type;
        this.data = data;
        this.label = null;
    }

    public ReportResultData(String placeholderName, PlaceholderType type, T data,String label) {
        this.placeholderName = placeholderName;
        this.type = type;
        this.data = data;
        this.label = label;
    }

    public String getPlaceholderName() {
        return placeholderName;
    }

    public PlaceholderType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public T getData() {
        return data;
    }
}
