/*
 * Holds an issue's organizations as a raw JSONArray; JiraIssue writes getOrganizationArray() into
 * its custom field directly, since toJSONObject here returns null.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiraIssueOrganization implements TPIModelInterface {
	public JSONArray organizationArray;

	public JSONArray getOrganizationArray() {
		return organizationArray;
	}

	public void setOrganizationArray(JSONArray organizationArray) {
		this.organizationArray = organizationArray;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		return null;
	}

}
