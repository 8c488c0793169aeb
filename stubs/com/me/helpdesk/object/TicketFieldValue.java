// Stand-in for the maker's help-desk connector library (com.me.helpdesk): a ticket field's display name, internal name and type.
package com.me.helpdesk.object;

public class TicketFieldValue {

    private final String fieldName;
    private final String fieldValue;
    private final String fieldType;
    private final boolean customField;

    public TicketFieldValue(String fieldName, String fieldValue, String fieldType) {
        this(fieldName, fieldValue, fieldType, false);
    }

    public TicketFieldValue(String fieldName, String fieldValue, String fieldType, boolean customField) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        this.fieldType = fieldType;
        this.customField = customField;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public String getFieldType() {
        return fieldType;
    }

    public boolean isCustomField() {
        return customField;
    }

    @Override
    public String toString() {
        return fieldName + "=" + fieldValue + "(" + fieldType + (customField ? ", custom" : "") + ")";
    }
}
