/*
 * Models a ServiceNow custom field: its label, column name, type and current value, plus its list
 * of options when it is a choice field. Instances come either from the JSON constructor, which
 * reads the keys that toJSONObject writes, or from responseToList, which reads a raw ServiceNow
 * "result" array. The internal type and the isChoice flag together mark a choice field, and
 * setInternalType sets the flag when the type is "Choice". The row id, JSON format expression,
 * value type and create/update/close/reopen flags are carried through getters and setters, and
 * toJSONObject leaves them out.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.customfields;

import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TPIRequestCustomFields implements TPIModelInterface {

  private String sysId;
  private String columnLabel;
  private String element;
  private String internalType;

  private boolean isChoice = false;
  private String value;
  private TPIModelList<TPICustomFieldChoices> choices;
  private Long rowId;
  private String apiRequestJsonFormatExpression;
  private Boolean isCreate = false;
  private Boolean isUpdate = false;
  private Boolean isClose = false;
  private Boolean isReopen = false;
  private String valueType;

  public TPIRequestCustomFields() {
  }

  /**
   * Leaves every field unset for any integration other than ServiceNow, or for a null object.
   * Missing keys are skipped, so a partial object gives a partly filled field. Only internalType
   * is set to "Choice" here. The isChoice flag keeps its default of false, because the field is
   * assigned directly rather than through setInternalType.
   */
  public TPIRequestCustomFields(JSONObject object, Integration integration) {

    if (integration == Integration.ServiceNow && object != null) {

      if (object.has("column_label") && object.getString("column_label") != null) {
        columnLabel = object.getString("column_label");
      }
      if (object.has("element") && object.getString("element") != null) {
        element = object.getString("element");
      }
      if (object.has("sys_id") && object.getString("sys_id") != null) {
        sysId = object.getString("sys_id");
      }
      if (object.has("value") && object.getString("value") != null) {
        value = object.getString("value");
      }

      // Defaults to "String". Either a true "isChoice" entry or an "internal_type" of "choice", in
      // any letter case, switches it to "Choice".
      internalType = "String";
      if (object.has("isChoice") && object.getBoolean("isChoice")) {
        internalType = "Choice";
      }

      if (object.has("internal_type") && object.getString("internal_type") != null
          && object.getString("internal_type").equalsIgnoreCase("choice")) {
        internalType = "Choice";
      }
    }
  }

  public String getSysId() {
    return sysId;
  }

  public void setSysId(String sysId) {
    this.sysId = sysId;
  }

  public String getColumnLabel() {
    return columnLabel;
  }

  public void setColumnLabel(String columnLabel) {
    this.columnLabel = columnLabel;
  }

  public String getElement() {
    return element;
  }

  public void setElement(String element) {
    this.element = element;
  }

  public String getInternalType() {
    return internalType;
  }

  /**
   * internalType must not be null, because equalsIgnoreCase is called on it. A "Choice" type sets
   * isChoice, but any other type leaves the flag as it was, so this setter never clears it.
   */
  public void setInternalType(String internalType) {
    this.internalType = internalType;
    if (internalType.equalsIgnoreCase("Choice")) {
      isChoice = true;
    }
  }

  public boolean isChoice() {
    return isChoice;
  }

  public void setChoice(boolean choice) {
    isChoice = choice;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public void setChoices(TPIModelList<TPICustomFieldChoices> choices) {
    this.choices = choices;
  }

  public Long getRowId() {
    return rowId;
  }

  public void setRowId(Long rowId) {
    this.rowId = rowId;
  }

  public String getApiRequestJsonFormatExpression() {
    return apiRequestJsonFormatExpression;
  }

  public void setApiRequestJsonFormatExpression(String apiRequestJsonFormatExpression) {
    this.apiRequestJsonFormatExpression = apiRequestJsonFormatExpression;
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

  public String getValueType() {
    return valueType;
  }

  public void setValueType(String valueType) {
    this.valueType = valueType;
  }

  /**
   * Builds one field per element of the ServiceNow "result" array. It returns an empty list for a
   * non-ServiceNow integration, a null or empty response, a missing "result" key or an empty
   * array. Every element must hold string values for "sys_id", "column_label" and "element". A
   * missing key or a non-string value throws, and the catch turns any such error into a
   * TPIException, so no partial list is returned.
   */
  public static TPIModelList<TPIRequestCustomFields> responseToList(
      OpManagerResponse response, Integration integration) throws TPIException {

    TPIModelList<TPIRequestCustomFields> customFields = new TPIModelList<TPIRequestCustomFields>();

    try {

      if (integration == Integration.ServiceNow && response != null
          && response.getContent() != null && !response.getContent().isEmpty()) {

        JSONObject responseObject = new JSONObject(response.getContent());

        if (responseObject.has("result")) {

          JSONArray array = responseObject.getJSONArray("result");

          if (array != null && !array.isEmpty()) {

            for (int i = 0; i < array.length(); i++) {

              JSONObject innerObject = array.getJSONObject(i);
              TPIRequestCustomFields field = new TPIRequestCustomFields();

              field.setSysId(((String) innerObject.get("sys_id")));
              field.setColumnLabel(((String) innerObject.get("column_label")));
              field.setElement(((String) innerObject.get("element")));

              // "internal_type" is read as a nested object whose "value" holds the type name, and
              // an empty name leaves internalType null. If "internal_type" is a plain string,
              // getJSONObject throws and the whole call fails.
              if(innerObject.has("internal_type") && innerObject.getJSONObject("internal_type").has("value")){
                String internalType = (String) innerObject.getJSONObject("internal_type").get("value");
                if(internalType != null && !internalType.isEmpty()){
                  field.setInternalType(internalType);
                  if(internalType.equalsIgnoreCase("choice")){
                    field.setChoice(true);
                  }
                }
              }

              // A "choice" entry that is a string holding a positive integer marks the field as a
              // choice, even when internal_type says otherwise. For "3" the type becomes "Choice";
              // for "0" it is left alone. A non-numeric string throws NumberFormatException and
              // fails the whole list.
              if (innerObject.has("choice") && innerObject.get("choice") != null
                  && !innerObject.get("choice").toString().isEmpty()
                  && Integer.parseInt((String) innerObject.get("choice")) > 0) {
                field.setInternalType("Choice");
                field.setChoice(true);
              }

              customFields.add(field);
            }
          }
        }
      }
    }
    catch (Exception e) {
      Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
          .severe("Error while getting the custom fields from ServiceNow - " + e.getMessage());
      throw new TPIException(TPIConstants.SN_ERROR_CODES.get("custom_fields_fetch_failure"),
          Integer.valueOf(7030));
    }

    return customFields;
  }

  @Override
  public JSONObject toJSONObject() throws TPIException {

    JSONObject object = new JSONObject();

    object.put("sys_id", sysId);
    object.put("column_label", columnLabel);
    object.put("element", element);
    object.put("internal_type", internalType);
    object.put("isChoice", isChoice);
    object.put("value", value);

    // Choices are written only for choice fields that were given a non-empty list through
    // setChoices.
    if (isChoice && choices != null && !choices.isEmpty()) {
      object.put("choices", choices.toJSONArray());
    }

    return object;
  }
}
