/*
 * Parses a field-metadata response into one JiraIssueFields per field. Each records the field's
 * id, display name, whether it is required, its schema type and item type, and either its allowed
 * values or an autocomplete address. responseToList accepts two response shapes chosen by the
 * caller's flag, and both use the same per-field parsing. Any missing required key or type
 * mismatch aborts the whole list: the error and the raw response are logged and a generic
 * TPIException is thrown.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiraIssueFields implements TPIModelInterface {
		private String fieldId;
		private String fieldName;
		private Boolean isRequired;
		private String fieldType;
		/**
		 * Holds schema.items when present, e.g. string for an array of strings; null otherwise.
		 */
		private String fieldItems;
		/**
		 * Set from allowedValues; when a field has both allowedValues and autoCompleteUrl, only
		 * this list is kept and autoCompleteURL stays null.
		 */
		private TPIModelList<JiraArrayModel> jiraArrayTypeValues;
		private String autoCompleteURL;

		public String getFieldId() {
			return fieldId;
		}

		public void setFieldId(String fieldId) {
			this.fieldId = fieldId;
		}

		public String getFieldName() {
			return fieldName;
		}

		public void setFieldName(String fieldName) {
			this.fieldName = fieldName;
		}

		public Boolean getRequired() {
			return isRequired;
		}

		public void setRequired(Boolean required) {
			isRequired = required;
		}

		public String getFieldType() {
			return fieldType;
		}

		public void setFieldType(String fieldType) {
			this.fieldType = fieldType;
		}

		public TPIModelList<JiraArrayModel> getJiraArrayTypeValues() {
			return jiraArrayTypeValues;
		}

		public void setJiraArrayTypeValues(TPIModelList<JiraArrayModel> jiraArrayTypeValues) {
			this.jiraArrayTypeValues = jiraArrayTypeValues;
		}

		public String getAutoCompleteURL() {
			return autoCompleteURL;
		}

		public void setAutoCompleteURL(String autoCompleteURL) {
			this.autoCompleteURL = autoCompleteURL;
		}	

		public String getFieldItems() {
			return fieldItems;
		}

		public void setFieldItems(String fieldItems) {
			this.fieldItems = fieldItems;
		}

		public static TPIModelList<JiraIssueFields> responseToList(OpManagerResponse response, boolean isJiraOPGreaterThan900003) throws TPIException {
			TPIModelList<JiraIssueFields> jiraIssueFieldList = new TPIModelList<JiraIssueFields>();
			try {
				// With the flag true, the body is {"values":[field, ...]} with one object per
				// field.
				if(isJiraOPGreaterThan900003){
					String resposeString = response.getContent();
					JSONObject responseObject = new JSONObject(resposeString);
					JSONArray fieldValuesArray = responseObject.getJSONArray("values");
					for (int i = 0; i < fieldValuesArray.length(); i++) {
						JSONObject obj = fieldValuesArray.getJSONObject(i);
						JiraIssueFields jiraFields = new JiraIssueFields();
						jiraFields.setFieldId(obj.getString("fieldId"));
						jiraFields.setRequired(obj.getBoolean("required"));
						jiraFields.setFieldName(obj.getString("name"));
						jiraFields.setFieldType(obj.getJSONObject("schema").getString("type"));
						// schema and schema.type are required, since getJSONObject and getString
						// throw when they are absent, but items is optional.
						if(obj.getJSONObject("schema").has("items")){
							jiraFields.setFieldItems(obj.getJSONObject("schema").getString("items"));
						}
						if(obj.has("allowedValues")){
							jiraFields.setJiraArrayTypeValues(JiraArrayModel.jsonObjToJiraObj(obj.getJSONArray("allowedValues")));
						}else if(obj.has("autoCompleteUrl")){
							jiraFields.setAutoCompleteURL(obj.getString("autoCompleteUrl"));
						}
						jiraIssueFieldList.add(jiraFields);
					}
				}else{
					String list = response.getContent();
					JSONObject jsonObject = new JSONObject(list);
					JSONArray projects = jsonObject.getJSONArray("projects");
					JSONObject myJsonObject =null;
					// Only the first project and its first issue type are read; an empty projects
					// or issuetypes array makes getJSONObject(0) throw, ending in TPIException.
					myJsonObject = projects.getJSONObject(0);
					JSONArray issueTypes = myJsonObject.getJSONArray("issuetypes");
					JSONObject issueTypeObj =null;
					issueTypeObj = issueTypes.getJSONObject(0);
					JSONObject jsonFields = issueTypeObj.getJSONObject("fields");
					// fields is an object keyed by field id; keys() does not promise the
					// response's order, so the list order may differ from it.
					Iterator<String> keys = jsonFields.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						JSONObject temp = jsonFields.getJSONObject(key);
						JiraIssueFields jiraFields = new JiraIssueFields();
						jiraFields.setFieldId(temp.getString("fieldId"));
						jiraFields.setRequired(temp.getBoolean("required"));
						jiraFields.setFieldName(temp.getString("name"));
						jiraFields.setFieldType(temp.getJSONObject("schema").getString("type"));
						if(temp.getJSONObject("schema").has("items")){
							jiraFields.setFieldItems(temp.getJSONObject("schema").getString("items"));
						}
						if(temp.has("allowedValues")){
							jiraFields.setJiraArrayTypeValues(JiraArrayModel.jsonObjToJiraObj(temp.getJSONArray("allowedValues")));
						}else if(temp.has("autoCompleteUrl")){
							jiraFields.setAutoCompleteURL(temp.getString("autoCompleteUrl"));
						}
						jiraIssueFieldList.add(jiraFields);
					}
				}
				return jiraIssueFieldList;
			} catch (JSONException jsonexe) {
				// Both the parser message and the whole response body go to the error logger at
				// severe; the thrown exception carries only the generic unexpected_error text and
				// the common code.
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
				Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
				throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.JIRA_COMMON_ERROR_CODE);
			}
		}

		@Override
		public JSONObject toJSONObject() throws TPIException {
			return null;
		}		
}
