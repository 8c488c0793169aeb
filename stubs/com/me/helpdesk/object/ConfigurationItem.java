// Stand-in for the maker's help-desk connector library (com.me.helpdesk): one configuration item (CI) and its fields.
package com.me.helpdesk.object;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.me.helpdesk.constants.HelpDeskConstants.Operation;

public class ConfigurationItem extends HelpDeskObject {

    private String ciName;
    private final String ciType;
    private Operation operation;
    private Map<String, String> fields = new LinkedHashMap<>();
    private Map<String, String> mandatoryFields = new LinkedHashMap<>();
    private final List<String> mandatoryFieldList = new ArrayList<>();
    private Map<String, Map<String, String>> multiValuedFields = new LinkedHashMap<>();
    private Map<String, Map<String, String>> mandatoryMultiValuedFields = new LinkedHashMap<>();

    public ConfigurationItem(String ciName, String ciType, Operation operation) {
        this.ciName = ciName;
        this.ciType = ciType;
        this.operation = operation;
    }

    public String getCiName() {
        return ciName;
    }

    public void setCiName(String ciName) {
        this.ciName = ciName;
    }

    public String getCiType() {
        return ciType;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public void setFields(Map<String, String> fields) {
        this.fields = fields;
    }

    public void addField(String name, String value) {
        fields.put(name, value);
    }

    public Map<String, String> getMandatoryFields() {
        return mandatoryFields;
    }

    public void setMandatoryFields(Map<String, String> mandatoryFields) {
        this.mandatoryFields = mandatoryFields;
    }

    public void addMandatoryField(String name, String value) {
        mandatoryFields.put(name, value);
    }

    public List<String> getManadatoryFieldsList() {
        return mandatoryFieldList;
    }

    public void addInMandatoryFieldList(String name) {
        if (!mandatoryFieldList.contains(name)) {
            mandatoryFieldList.add(name);
        }
    }

    public Map<String, Map<String, String>> getMultiValuedFields() {
        return multiValuedFields;
    }

    public void setmultiValuedFields(Map<String, Map<String, String>> multiValuedFields) {
        this.multiValuedFields = multiValuedFields;
    }

    public Map<String, Map<String, String>> getMandatoryMultiValuedFields() {
        return mandatoryMultiValuedFields;
    }

    public void setMandatorymultiValuedFields(Map<String, Map<String, String>> mandatoryMultiValuedFields) {
        this.mandatoryMultiValuedFields = mandatoryMultiValuedFields;
    }

    @Override
    public String toString() {
        return "CI[" + ciName + ", " + ciType + ", " + operation + ", fields=" + fields + ", mandatory=" + mandatoryFields + "]";
    }
}
