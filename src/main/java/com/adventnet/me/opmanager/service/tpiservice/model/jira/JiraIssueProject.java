/*
 * Wraps a project key as {"key": key}, e.g. "OPS" gives {"key":"OPS"}. With a null key the result
 * is {}, and JiraIssue still puts it under "project" when the project object is set.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class JiraIssueProject implements TPIModelInterface {
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject projectObj = new JSONObject();
		try {
			if (getKey() != null) {
				projectObj.put("key", getKey());
			}
		} catch (JSONException e) {
			throw new TPIException(e.toString(), e.getMessage());
		}
		return projectObj;
	}
}
