package com.me.apm.customfields.core.bulkaction;

import java.util.List;

/**
 * A custom-field bulk operation: the field, its value and the resources.
 */
public class CustomFieldBulkActionParam {

    private String operation;
    /**
     * Primitive, so an unset field id reads as 0.
     */
    private int fieldID;
    private String fieldValue;
    /**
     * Null until set. The getter returns the stored list itself, so changes made by a caller show
     * here.
     */
    private List<Integer> resourceIDs;

    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }
    public int getFieldID() { return fieldID; }
    public void setFieldID(int fieldID) { this.fieldID = fieldID; }
    public String getFieldValue() { return fieldValue; }
    public void setFieldValue(String fieldValue) { this.fieldValue = fieldValue; }
    public List<Integer> getResourceIDs() { return resourceIDs; }
    public void setResourceIDs(List<Integer> resourceIDs) { this.resourceIDs = resourceIDs; }
}
