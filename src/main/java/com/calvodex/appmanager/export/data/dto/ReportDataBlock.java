/*
 * Pairs a placeholder name with a block kind and a payload of any type; the fields are final, and
 * nothing checks that the payload type fits the kind.
 */
package com.calvodex.appmanager.export.data.dto;

public class ReportDataBlock<T> {
    private final String placeholderName;
    private final DataBlockType type;
    private final T data;


    /**
     * No argument is validated; nulls are stored as given.
     */
    public ReportDataBlock(String placeholderName,DataBlockType type, T data) {
        this.placeholderName = placeholderName;
        this.type = type;
        this.data = data;
    }

    public String getPlaceholderName() {
        return placeholderName;
    }

    public DataBlockType getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
