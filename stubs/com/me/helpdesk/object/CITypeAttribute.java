// Stand-in for the maker's help-desk connector library (com.me.helpdesk): one attribute of a CI type.
package com.me.helpdesk.object;

public class CITypeAttribute {

    private String attributeName;
    private String hdFieldName;
    private String description;
    private String type;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getHdFieldName() {
        return hdFieldName;
    }

    public void setHdFieldName(String hdFieldName) {
        this.hdFieldName = hdFieldName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return attributeName + "(" + type + ") -> " + hdFieldName;
    }
}
