/*
 * Wraps a parent issue key as {"key": key}, e.g. key "ABC-12" gives {"key":"ABC-12"}. A null key
 * yields {}, which JiraIssue still sends under "parent" whenever the parent object itself is set.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class JiraIssueParent implements TPIModelInterface {
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject parentObj = new JSONObject();
		try {
			if (getKey() != null) {
				parentObj.put("key", getKey());
			}
		} catch (JSONException e) {
			throw new TPIException(e.toString(), e.getMessage());
		}
		return parentObj;
	}
}
