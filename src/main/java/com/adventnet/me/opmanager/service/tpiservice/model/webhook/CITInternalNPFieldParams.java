/*
 * Holds the description of one form field (its name, key, type, input-kind flags, option lists and
 * per-action flags) and turns it into a JSONObject through toJSONObject. Values arrive through the
 * constructors or the setters and are read back through the getters. toJSONObject walks the option
 * lists of JiraArrayModel entries and, for cascades, calls itself on each dependent field, so
 * nested fields nest in the output. Most Boolean flags start false, while isDefaultField,
 * isCustomField, the lists and the numeric ids start null. Optional strings are written only when
 * non-empty, and ids and levels only when above zero.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraArrayModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class CITInternalNPFieldParams implements TPIModelInterface {

    /**
     * Written to JSON only when non-null and above zero, so an id of 0 or a negative id leaves the
     * "id" key out.
     */
    private Long id;
    private String displayName;
    private String key;
    private String fieldType;
    /**
     * isDefaultField and isCustomField have no initial value, unlike the other Boolean flags, so
     * they stay null until set. toJSONObject still passes them to put, and org.json removes a key
     * whose value is null, so a freshly built object has no "isDefaultField" or "isCustomField"
     * key.
     */
    private Boolean isDefaultField;
    private Boolean isCustomField;
    private Boolean isMandatory = false;
    private Boolean isMandatoryForClosure = false;
    private Boolean istext = false;
    private Boolean isMultilinetext = false;
    private Boolean isDropDown = false;
    /**
     * Options for a drop-down field. A null list means no "dropDownList" key is written, while an
     * empty list writes an empty array.
     */
    private TPIModelList<JiraArrayModel> dropDownList;
    private Boolean isMultiselect= false;
    private TPIModelList<JiraArrayModel> multiselectList;
    private Boolean isNumber = false;
    private Boolean isDecimal= false;
    private Boolean isDate = false;
    private String dateFormat;
    private Boolean isDateAndTime = false;
    private String dateTimeFormat;
    private Boolean isCascadeField = false;
    /**
     * cascadeLevel and level are written only when non-null and above zero, so a level of 0 looks
     * the same in the JSON as an unset one.
     */
    private Integer cascadeLevel;
    private Integer level;
    /**
     * Nested field descriptions of this same type. toJSONObject serializes each one by calling
     * toJSONObject on it, but only when cascadeLists is also non-null.
     */
    private TPIModelList<CITInternalNPFieldParams> cascadeDependentFields;
    private TPIModelList<JiraArrayModel> cascadeLists;
    private Boolean isCheckBox = false;
    private String apiParam_KeyFormat;
    private Boolean isArchieved = false;
    private Boolean isCreate = false;
    private Boolean isUpdate = false;
    private Boolean isClose = false;
    private Boolean isReopen = false;
    /**
     * Starts as an empty string rather than null, so "selectedValue" appears in the JSON as ""
     * even when it was never set.
     */
    private String selectedValue="";
    private String valuetype;
    private Long tpiCustomFieldsId;
    /**
     * The primitive booleans here default to false, cannot be null, and are always written by
     * toJSONObject as true or false.
     */
    private boolean isCustomKeyValue;
    private boolean haveTooltip;
    private String toolTip;
    private Long dependentId;
    private boolean isEmptyTextBox;

    public CITInternalNPFieldParams() {
    }

    /**
     * Copies each field from newParam except isCustomKeyValue, haveTooltip, toolTip, dependentId
     * and isEmptyTextBox, which keep their defaults of false or null in the copy. The list fields
     * are assigned by reference, so the copy and the source share the same dropDownList,
     * multiselectList, cascadeDependentFields and cascadeLists objects, and a change made through
     * one shows in the other. A null newParam throws NullPointerException on the first read.
     */
    public CITInternalNPFieldParams(CITInternalNPFieldParams newParam) {
        id = newParam.id;
        displayName = newParam.displayName;
        key = newParam.key;
        fieldType = newParam.fieldType;
        isDefaultField = newParam.isDefaultField;
        isCustomField = newParam.isCustomField;
        isMandatory = newParam.isMandatory;
        isMandatoryForClosure = newParam.isMandatoryForClosure;
        istext = newParam.istext;
        isMultilinetext = newParam.isMultilinetext;
        isDropDown = newParam.isDropDown;
        dropDownList = newParam.dropDownList;
        isMultiselect= newParam.isMultiselect;
        multiselectList = newParam.multiselectList;
        isNumber = newParam.isNumber;
        isDecimal= newParam.isDecimal;
        isDate = newParam.isDate;
        dateFormat = newParam.dateFormat;
        isDateAndTime = newParam.isDateAndTime;
        dateTimeFormat = newParam.dateTimeFormat;
        isCascadeField = newParam.isCascadeField;
        cascadeLevel = newParam.cascadeLevel;
        level = newParam.level;
        cascadeDependentFields = newParam.cascadeDependentFields;
        cascadeLists = newParam.cascadeLists;
        isCheckBox = newParam.isCheckBox;
        apiParam_KeyFormat = newParam.apiParam_KeyFormat;
        isArchieved = newParam.isArchieved;
        isCreate = newParam.isCreate;
        isUpdate = newParam.isUpdate;
        isClose = newParam.isClose;
        isReopen = newParam.isReopen;
        selectedValue = newParam.selectedValue;
        valuetype = newParam.valuetype;
        tpiCustomFieldsId = newParam.tpiCustomFieldsId;
    }

    /**
     * Sets the fourteen given values. Every other field keeps its declared default, so
     * isCustomField is null, isReopen and every input-kind flag except istext and isMultilinetext
     * are false, and selectedValue is "". The primitive boolean arguments are autoboxed, so the
     * flags this constructor sets can never be null afterwards.
     */
    public CITInternalNPFieldParams(String displayName, String apiParam_KeyFormat, Long id, String fieldType, String valuetype, String key, boolean isDefaultField, boolean isMandatoryForClosure,
                                            boolean isMandatory, boolean istext, boolean isMultilinetext, boolean isCreate, boolean isUpdate, boolean isClose) {
        this.displayName = displayName;
        this.apiParam_KeyFormat = apiParam_KeyFormat;
        this.id = id;
        this.fieldType = fieldType;
        this.valuetype = valuetype;
        this.key = key;
        this.isDefaultField = isDefaultField;
        this.isMandatoryForClosure = isMandatoryForClosure;
        this.isMandatory = isMandatory;
        this.istext = istext;
        this.isMultilinetext = isMultilinetext;
        this.isCreate = isCreate;
        this.isUpdate = isUpdate;
        this.isClose = isClose;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * The flag getters and setters use the Boolean wrapper, so a setter may store null.
     * toJSONObject then drops that key, and a caller that unboxes the getter's result gets a
     * NullPointerException.
     */
    public Boolean getDefaultField() {
        return isDefaultField;
    }

    public void setDefaultField(Boolean defaultField) {
        isDefaultField = defaultField;
    }

    public Boolean getCustomField() {
        return isCustomField;
    }

    public void setCustomField(Boolean customField) {
        isCustomField = customField;
    }

    public Boolean getMandatory() {
        return isMandatory;
    }

    public void setMandatory(Boolean mandatory) {
        isMandatory = mandatory;
    }

    public Boolean getMandatoryForClosure() {
        return isMandatoryForClosure;
    }

    public void setMandatoryForClosure(Boolean mandatoryForClosure) {
        isMandatoryForClosure = mandatoryForClosure;
    }

    public Boolean getIstext() {
        return istext;
    }

    public void setIstext(Boolean istext) {
        this.istext = istext;
    }

    public Boolean getMultilinetext() {
        return isMultilinetext;
    }

    public void setMultilinetext(Boolean multilinetext) {
        isMultilinetext = multilinetext;
    }

    public Boolean getDropDown() {
        return isDropDown;
    }

    public void setDropDown(Boolean dropDown) {
        isDropDown = dropDown;
    }

    public TPIModelList<JiraArrayModel> getDropDownList() {
        return dropDownList;
    }

    public void setDropDownList(TPIModelList<JiraArrayModel> dropDownList) {
        this.dropDownList = dropDownList;
    }

    public Boolean getMultiselect() {
        return isMultiselect;
    }

    public void setMultiselect(Boolean multiselect) {
        isMultiselect = multiselect;
    }

    public TPIModelList<JiraArrayModel> getMultiselectList() {
        return multiselectList;
    }

    public void setMultiselectList(TPIModelList<JiraArrayModel> multiselectList) {
        this.multiselectList = multiselectList;
    }

    public Boolean getNumber() {
        return isNumber;
    }

    public void setNumber(Boolean number) {
        isNumber = number;
    }

    public Boolean getDecimal() {
        return isDecimal;
    }

    public void setDecimal(Boolean decimal) {
        isDecimal = decimal;
    }

    public Boolean getDate() {
        return isDate;
    }

    public void setDate(Boolean date) {
        isDate = date;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public Boolean getDateAndTime() {
        return isDateAndTime;
    }

    public void setDateAndTime(Boolean dateAndTime) {
        isDateAndTime = dateAndTime;
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public Boolean getCascadeField() {
        return isCascadeField;
    }

    public void setCascadeField(Boolean cascadeField) {
        isCascadeField = cascadeField;
    }

    public Integer getCascadeLevel() {
        return cascadeLevel;
    }

    public void setCascadeLevel(Integer cascadeLevel) {
        this.cascadeLevel = cascadeLevel;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * The returned list is the stored object itself, so edits made through it change what
     * toJSONObject later writes.
     */
    public TPIModelList<CITInternalNPFieldParams> getCascadeDependentFields() {
        return cascadeDependentFields;
    }

    public void setCascadeDependentFields(TPIModelList<CITInternalNPFieldParams> cascadeDependentFields) {
        this.cascadeDependentFields = cascadeDependentFields;
    }

    public TPIModelList<JiraArrayModel> getCascadeLists() {
        return cascadeLists;
    }

    public void setCascadeLists(TPIModelList<JiraArrayModel> cascadeLists) {
        this.cascadeLists = cascadeLists;
    }

    public Boolean getCheckBox() {
        return isCheckBox;
    }

    public void setCheckBox(Boolean checkBox) {
        isCheckBox = checkBox;
    }

    /**
     * The spelling "Archieved" carries through to the JSON key "isArchieved", so readers of that
     * output must match it.
     */
    public Boolean getArchieved() {
        return isArchieved;
    }

    public void setArchieved(Boolean archieved) {
        isArchieved = archieved;
    }

    public String getApiParam_KeyFormat() {
        return apiParam_KeyFormat;
    }

    public void setApiParam_KeyFormat(String apiParam_KeyFormat) {
        this.apiParam_KeyFormat = apiParam_KeyFormat;
    }

    public Boolean getCreate() {
        return isCreate;
    }

    public void setCreate(Boolean create) {
        isCreate = create;
    }

    public Boolean getUpdate() {
        return isUpdate;
    }

    public void setUpdate(Boolean update) {
        isUpdate = update;
    }

    public Boolean getClose() {
        return isClose;
    }

    public void setClose(Boolean close) {
        isClose = close;
    }

    public Boolean getReopen() {
        return isReopen;
    }

    public void setReopen(Boolean reopen) {
        isReopen = reopen;
    }

    public String getValuetype() {
        return valuetype;
    }

    public void setValuetype(String valuetype) {
        this.valuetype = valuetype;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public Long getTpiCustomFieldsId() {
        return tpiCustomFieldsId;
    }

    public void setTpiCustomFieldsId(Long tpiCustomFieldsId) {
        this.tpiCustomFieldsId = tpiCustomFieldsId;
    }

    public boolean getCustomKeyValue() {
        return isCustomKeyValue;
    }

    public void setCustomKeyValue(boolean customKeyValue) {
        isCustomKeyValue = customKeyValue;
    }

    public boolean getHaveTooltip() {
        return haveTooltip;
    }

    public void setHaveTooltip(boolean haveTooltip) {
        this.haveTooltip = haveTooltip;
    }

    /**
     * Reads the field that setToolTip fills; the two accessor names differ only in letter case.
     */
    public String getTooltip() {
        return toolTip;
    }

    public void setToolTip(String tooltip) {
        this.toolTip = tooltip;
    }

    public Long getDependentIdId() {
        return dependentId;
    }

    public void setDependentId(Long dependentId) {
        this.dependentId = dependentId;
    }

    public boolean getIsEmptyTextBox() {
        return isEmptyTextBox;
    }

    public void setIsEmptyTextBox(boolean isEmptyTextBox) {
        this.isEmptyTextBox = isEmptyTextBox;
    }

    /**
     * Builds a new JSONObject on each call. Ids and levels are added only when above zero, and
     * text values only when non-null and non-empty; for example, id 0 and displayName "" both
     * leave their keys out. Flag fields are put unconditionally, so a Boolean flag set to null is
     * dropped by org.json while a false flag appears as false.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        final JSONObject jsonObject = new JSONObject();
        if (this.id != null && this.id > 0L) {
            jsonObject.put("id", this.id);
        }
        if (this.displayName != null && !this.displayName.isEmpty()) {
            jsonObject.put("displayName", this.displayName);
        }
        if (this.key != null && !this.key.isEmpty()) {
            jsonObject.put("key", this.key);
        }
        if (this.fieldType != null && !this.fieldType.isEmpty()) {
            jsonObject.put("fieldType", this.fieldType);
        }
        jsonObject.put("isDefaultField", this.isDefaultField);
        jsonObject.put("isCustomField", this.isCustomField);
        jsonObject.put("isMandatory", this.isMandatory);
        jsonObject.put("isMandatoryForClosure", this.isMandatoryForClosure);
        jsonObject.put("istext", this.istext);
        jsonObject.put("isMultilinetext", this.isMultilinetext);
        jsonObject.put("isDropDown", this.isDropDown);
        jsonObject.put("isMultiselect", this.isMultiselect);
        // Each option is cast to JiraArrayModel and serialized with its own toJSONObject. A null
        // list leaves "dropDownList" out, and the same rule holds for multiselectList below.
        if (this.dropDownList != null) {
            JSONArray jsonDropDownArray = new JSONArray();
            for (final TPIModelInterface dropDownList : this.dropDownList) {
                final JiraArrayModel dropDownModel = (JiraArrayModel) dropDownList;
                jsonDropDownArray.put(dropDownModel.toJSONObject());
            }
            jsonObject.put("dropDownList", jsonDropDownArray);
        }
        jsonObject.put("isMultiselect", this.isMultiselect);
        if (this.multiselectList != null) {
            JSONArray jsonMultiselectArray = new JSONArray();
            for (final TPIModelInterface multiSelect : this.multiselectList) {
                final JiraArrayModel multiSelectModel = (JiraArrayModel) multiSelect;
                jsonMultiselectArray.put(multiSelectModel.toJSONObject());
            }
            jsonObject.put("multiselectList", jsonMultiselectArray);
        }
        jsonObject.put("isNumber", this.isNumber);
        jsonObject.put("isDecimal", this.isDecimal);
        jsonObject.put("isDate", this.isDate);
        if (this.dateFormat != null && !this.dateFormat.isEmpty()) {
            jsonObject.put("dateFormat", this.dateFormat);
        }
        jsonObject.put("isDateAndTime", this.isDateAndTime);
        if (this.dateTimeFormat != null && !this.dateTimeFormat.isEmpty()) {
            jsonObject.put("dateTimeFormat", this.dateTimeFormat);
        }
        jsonObject.put("isCascadeField", this.isCascadeField);
        // Only cascadeLists being non-null opens this block. It also walks cascadeDependentFields
        // when that list is set, and writes an empty array for it otherwise.
        if (this.cascadeLists != null) {
            // Cascade options are serialized with toJSONObjectAll rather than toJSONObject and are
            // stored under the key "cascadeFields", not under the field's own name.
            JSONArray jsonMultiselectArray = new JSONArray();
            for (final TPIModelInterface multiSelect : this.cascadeLists) {
                final JiraArrayModel multiSelectModel = (JiraArrayModel) multiSelect;
                jsonMultiselectArray.put(multiSelectModel.toJSONObjectAll());
            }
            jsonObject.put("cascadeFields", jsonMultiselectArray);

            JSONArray jsonCascadeArray = new JSONArray();
            if (this.cascadeDependentFields != null) {
                for (final TPIModelInterface cascaseField : this.cascadeDependentFields) {
                    // Each dependent field is serialized through this same method, so dependents
                    // of dependents nest to any depth the stored objects have.
                    final CITInternalNPFieldParams cascaseFieldModel = (CITInternalNPFieldParams) cascaseField;
                    jsonCascadeArray.put(cascaseFieldModel.toJSONObject());
                }
            }
            jsonObject.put("cascadeDependentFields", jsonCascadeArray);
        }
        jsonObject.put("isCheckBox", this.isCheckBox);
        jsonObject.put("isArchieved", this.isArchieved);
        if (this.apiParam_KeyFormat != null && !this.apiParam_KeyFormat.isEmpty()) {
            jsonObject.put("apiParam_KeyFormat", this.apiParam_KeyFormat);
        }
        // Same positive-only rule as id: a level of 3 is written, while 0 or null is omitted.
        if (this.level != null && this.level > 0) {
            jsonObject.put("level", this.level);
        }
        if (this.cascadeLevel != null && this.cascadeLevel > 0) {
            jsonObject.put("cascadeLevel", this.cascadeLevel);
        }
        jsonObject.put("isCreate", this.isCreate);
        jsonObject.put("isUpdate", this.isUpdate);
        jsonObject.put("isClose", this.isClose);
        jsonObject.put("isReopen", this.isReopen);
        // Written under "valueType" with a capital T although the field is named valuetype;
        // consumers of this JSON must use that spelling.
        jsonObject.put("valueType", this.valuetype);
        // selectedValue, tpiCustomFieldsId and toolTip get no emptiness check, so each appears
        // whenever it is non-null, even as an empty string.
        jsonObject.put("selectedValue", this.selectedValue);
        jsonObject.put("tpiCustomFieldsId", this.tpiCustomFieldsId);
        jsonObject.put("isCustomKeyValue", this.isCustomKeyValue);
        jsonObject.put("haveTooltip", this.haveTooltip);
        jsonObject.put("toolTip", this.toolTip);
        jsonObject.put("isEmptyTextBox", this.isEmptyTextBox);
        // Uses the same above-zero test as id, so a dependentId of 0 is treated as absent.
        if (this.dependentId != null && this.dependentId > 0L) {
            jsonObject.put("dependentId", this.dependentId);
        }
        return jsonObject;
    }
}
