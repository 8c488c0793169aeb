// Stand-in for the maker's help-desk connector library (com.me.helpdesk): a CI type, its fields, attributes and place in the type tree.
package com.me.helpdesk.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.me.helpdesk.constants.HelpDeskConstants.CITypeField;
import com.me.helpdesk.constants.HelpDeskConstants.CITypeOperation;

public class ConfigurationItemType extends HelpDeskObject {

    private String ciType;
    private CITypeOperation operation;
    private Map<CITypeField, String> ciTypeFields = new HashMap<>();
    private final List<CITypeAttribute> ciTypeAttrComposite = new ArrayList<>();
    private ConfigurationItemType parentCIType;
    private ConfigurationItemType childCIType;

    public String getCiType() {
        return ciType;
    }

    public void setCiType(String ciType) {
        this.ciType = ciType;
    }

    public CITypeOperation getOperation() {
        return operation;
    }

    public void setOperation(CITypeOperation operation) {
        this.operation = operation;
    }

    public Map<CITypeField, String> getCiTypeFields() {
        return ciTypeFields;
    }

    public void setCiTypeFields(Map<CITypeField, String> ciTypeFields) {
        this.ciTypeFields = ciTypeFields;
    }

    public void addCITypeAttribute(CITypeAttribute attribute) {
        ciTypeAttrComposite.add(attribute);
    }

    public List<CITypeAttribute> getCiTypeAttrComposite() {
        return ciTypeAttrComposite;
    }

    public ConfigurationItemType getParentCIType() {
        return parentCIType;
    }

    public void setParentCIType(ConfigurationItemType parentCIType) {
        this.parentCIType = parentCIType;
    }

    public ConfigurationItemType getChildCIType() {
        return childCIType;
    }

    public void setChildCIType(ConfigurationItemType childCIType) {
        this.childCIType = childCIType;
    }

    @Override
    public String toString() {
        return "CIType[" + ciType + ", " + ciTypeFields + ", " + ciTypeAttrComposite + "]";
    }
}
