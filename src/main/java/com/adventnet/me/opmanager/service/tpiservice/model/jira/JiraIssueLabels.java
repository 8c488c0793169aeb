/*
 * Holds an issue's labels as a raw JSONArray; JiraIssue puts getLabels() straight into its
 * "labels" key because toJSONObject here returns null.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiraIssueLabels implements TPIModelInterface {
	private JSONArray labels;

	public JSONArray getLabels() {
		return labels;
	}

	public void setLabels(JSONArray labels) {
		this.labels = labels;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		return null;
	}
}
