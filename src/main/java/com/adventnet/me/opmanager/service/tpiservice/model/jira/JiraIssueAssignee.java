package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The the assignee (user name) of a new Jira issue, written as {"name": ...}.
 */
public class JiraIssueAssignee implements TPIModelInterface {
	private String name;

	public JiraIssueAssignee() {
	}

	public JiraIssueAssignee(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A null name gives {} rather than {"name":null}. A JSONException from put is rethrown as a
	 * TPIException carrying its text and message.
	 */
	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject returnObj = new JSONObject();
		try {
			if (getName() != null) {
				returnObj.put("name", getName());
			}
		} catch (JSONException e) {
			throw new TPIException(e.toString(), e.getMessage());
		}
		return returnObj;
	}
}
