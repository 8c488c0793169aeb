/*
 * Builds the JSON "fields" object for creating an issue from values a caller sets through plain
 * accessors. toJSONObject adds a key only for members that are not null, and turns nested models
 * into objects through their own toJSONObject. Labels and organization go in as raw arrays taken
 * from their getters. Custom fields are added last, one key per field, so a custom field whose
 * name matches an earlier key replaces that value. Any JSONException raised along the way is
 * rethrown as a TPIException.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JiraIssue implements TPIModelInterface {
	private JiraIssueIssueType issueType;
	private JiraIssueProject projectKey;
	private String summary;
	private String description;
	private JiraIssueReporter reporter;
	private JiraIssueParent parent;
	private JiraIssueTimeTracking timeTracking;
	private JiraIssueLabels labels;
	private String duedate;
	private JiraIssueAssignee assignee;
	private JiraIssuePriority priority;
	private JiraIssueOrganization organization;
	/**
	 * Each entry supplies its own key, the field name, and its value as built by
	 * JiraIssueCustomFields.toJSONObject.
	 */
	private TPIModelList<JiraIssueCustomFields> customFields;
	/**
	 * Kept through its getter and setter; toJSONObject does not write it into the JSON.
	 */
	private HashMap<String, String> customProperties;
	
	public JiraIssueIssueType getIssueType() {
		return issueType;
	}

	public void setIssueType(JiraIssueIssueType issueType) {
		this.issueType = issueType;
	}

	public JiraIssueProject getProjectKey() {
		return projectKey;
	}

	public void setProjectKey(JiraIssueProject projectKey) {
		this.projectKey = projectKey;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public JiraIssueReporter getReporter() {
		return reporter;
	}

	public void setReporter(JiraIssueReporter reporter) {
		this.reporter = reporter;
	}

	public JiraIssueParent getParent() {
		return parent;
	}

	public void setParent(JiraIssueParent parent) {
		this.parent = parent;
	}

	public JiraIssueTimeTracking getTimeTracking() {
		return timeTracking;
	}

	public void setTimeTracking(JiraIssueTimeTracking timeTracking) {
		this.timeTracking = timeTracking;
	}

	public JiraIssueLabels getLabels() {
		return labels;
	}

	public void setLabels(JiraIssueLabels labels) {
		this.labels = labels;
	}

	public String getDuedate() {
		return duedate;
	}

	public void setDuedate(String duedate) {
		this.duedate = duedate;
	}

	public JiraIssueAssignee getAssignee() {
		return assignee;
	}

	public void setAssignee(JiraIssueAssignee assignee) {
		this.assignee = assignee;
	}

	public JiraIssuePriority getPriority() {
		return priority;
	}

	public void setPriority(JiraIssuePriority priority) {
		this.priority = priority;
	}

	public HashMap<String, String> getCustomProperties() {
		return customProperties;
	}

	public void setCustomProperties(HashMap<String, String> customProperties) {
		this.customProperties = customProperties;
	}

	public TPIModelList<JiraIssueCustomFields> getCustomFields() {
		return customFields;
	}

	public void setCustomFields(TPIModelList<JiraIssueCustomFields> customFields) {
		this.customFields = customFields;
	}
	
	public JiraIssueOrganization getOrganization() {
		return organization;
	}

	public void setOrganization(JiraIssueOrganization organization) {
		this.organization = organization;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		// Starts empty, so an issue with no members set yields {}.
		JSONObject jsonFields = new JSONObject();
		try {
			if (projectKey != null) {
				jsonFields.put("project", projectKey.toJSONObject());
			}
			
			if (issueType != null) {
				jsonFields.put("issuetype", issueType.toJSONObject());
			}
			
			if (summary != null) {
				jsonFields.put("summary", summary);
			}
			
			if (description != null) {
				jsonFields.put("description", description);
			}
			
			if (reporter != null) {
				jsonFields.put("reporter", reporter.toJSONObject());
			}
			
			if (parent != null) {
				jsonFields.put("parent", parent.toJSONObject());
			}
			
			if (timeTracking != null) {
				jsonFields.put("timetracking", timeTracking.toJSONObject());
			}
			
			if (duedate != null) {
				jsonFields.put("duedate", duedate);
			}
			
			if (assignee != null) {
				jsonFields.put("assignee", assignee.toJSONObject());
			}
			
			if (labels != null) {
				// JiraIssueLabels.toJSONObject returns null, so the stored JSONArray is put
				// directly, e.g. ["network","urgent"].
				jsonFields.put("labels", labels.getLabels());
			}
			
			if (priority != null) {
				jsonFields.put("priority", priority.toJSONObject());
			}
			
			// organizations are sent through a custom field
			if (organization != null) {
				jsonFields.put("customfield_10002", organization.getOrganizationArray());
			}
			
			if (this.customFields != null) {
				TPIModelList<JiraIssueCustomFields> customFields = getCustomFields();		
				for (TPIModelInterface customField : customFields) {
					JiraIssueCustomFields customFieldObj = (JiraIssueCustomFields) customField;
					// Each custom field is serialized to a one-key object, and only the value
					// under its own field name is copied, e.g. {"customfield_1":"abc"} adds
					// customfield_1 with "abc". If that object lacks the key because the field
					// name, type or value was null, get throws JSONException and the whole call
					// fails with a TPIException. JSONObject.put replaces existing keys, so a
					// custom field named summary overrides the summary set above.
					jsonFields.put(customFieldObj.getFieldName(), customFieldObj.toJSONObject().get(customFieldObj.getFieldName()));
				}
			}
		} catch (JSONException e) {
			// The exception's string form and its message are both passed to TPIException, and no
			// partly built object is returned.
			throw new TPIException(e.toString(), e.getMessage());
		}		
		return jsonFields;
	}
}
