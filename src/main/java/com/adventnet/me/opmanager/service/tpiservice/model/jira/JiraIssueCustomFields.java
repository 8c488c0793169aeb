/*
 * Turns one custom field into a single-key JSON object, {fieldName: value}, choosing the value's
 * form from fieldType compared case-insensitively. The String, number and array-without-keys types
 * read stringValue, Array reads arrayValue, and every other non-null type reads otherTypeValue. A
 * null fieldType, or a null name or value for the chosen branch, leaves the object empty, which
 * JiraIssue then treats as a failure when it reads the value back.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiraIssueCustomFields implements TPIModelInterface {

	private String fieldName;
	private String fieldType;
	private String stringValue;
	private TPIModelList<JiraArrayModel> arrayValue;
	private JiraArrayModel otherTypeValue;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public TPIModelList<JiraArrayModel> getArrayValue() {
		return arrayValue;
	}

	public void setArrayValue(TPIModelList<JiraArrayModel> arrayValue) {
		this.arrayValue = arrayValue;
	}

	public JiraArrayModel getOtherTypeValue() {
		return otherTypeValue;
	}

	public void setOtherTypeValue(JiraArrayModel otherTypeValue) {
		this.otherTypeValue = otherTypeValue;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject customFieldObj = new JSONObject();
		try {
			if (fieldType != null) {
				if (fieldType.equalsIgnoreCase("String")) {
					if (fieldName != null && stringValue != null) {
						customFieldObj.put(fieldName, stringValue);
					}
				} else if (fieldType.equalsIgnoreCase("number")) {
					if (fieldName != null && stringValue != null) {
						// Float.valueOf turns "12.5" into 12.5; a non-numeric string throws
						// NumberFormatException, which the JSONException catch below does not
						// convert.
						customFieldObj.put(fieldName, Float.valueOf(stringValue));
					}
				} else if (fieldType.equalsIgnoreCase("array-without-keys")) {
					if (fieldName != null && stringValue != null) {
						// stringValue must hold JSON array text such as ["a","b"]; malformed text
						// raises JSONException and so a TPIException.
						customFieldObj.put(fieldName, new JSONArray(stringValue));
					}
				} else if (fieldType.equalsIgnoreCase("Array")) {
					if (fieldName != null && arrayValue != null) {
						JSONArray arrayObj = new JSONArray();
						// Each element is serialized by its own toJSONObject, keeping list order.
						for (TPIModelInterface obj : arrayValue) {
							JiraArrayModel arrayModelObj = (JiraArrayModel) obj;
							arrayObj.put(arrayModelObj.toJSONObject());
						}

						customFieldObj.put(fieldName, arrayObj);
					}
				} else {
					if (fieldName != null && otherTypeValue != null) {
						customFieldObj.put(fieldName, getOtherTypeValue().toJSONObject());
					}
				}
			}
		} catch (JSONException e) {
			throw new TPIException(e.toString(), e.getMessage());
		}

		return customFieldObj;
	}
}
