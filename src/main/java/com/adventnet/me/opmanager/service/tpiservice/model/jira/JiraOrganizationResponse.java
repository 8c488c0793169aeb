/*
 * Turns an organization listing into a list of id and name pairs read from the body's "values"
 * array. A missing values key, a non-object element, or an element without id or name aborts
 * parsing. In that case the parser message and the full response are logged at severe, and a
 * generic TPIException is thrown instead of a partial list.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiraOrganizationResponse implements TPIModelInterface {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static TPIModelList<JiraOrganizationResponse> responseToList(OpManagerResponse response)
			throws TPIException {
		TPIModelList<JiraOrganizationResponse> organizationResponseTPIModelList = new TPIModelList<JiraOrganizationResponse>();
		try {
			JSONObject orgObj = new JSONObject(response.getContent());
			// With {"values":[]} the loop is skipped and an empty list is returned; with
			// {"values":[{"id":"3","name":"Ops"}]} one entry with id 3 and name Ops is returned.
			JSONArray orgArray = orgObj.getJSONArray("values");
			if (orgObj.has("values") && orgArray.length() > 0) {
				for (int i = 0; i < orgArray.length(); i++) {
					JiraOrganizationResponse jiraOrgResponse = new JiraOrganizationResponse();
					JSONObject obj = orgArray.getJSONObject(i);
					jiraOrgResponse.setId(obj.getString("id"));
					jiraOrgResponse.setName(obj.getString("name"));
					organizationResponseTPIModelList.add(jiraOrgResponse);
				}
			}
			return organizationResponseTPIModelList;
		} catch (JSONException jsonexe) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
					.severe("Response :" + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		return null;
	}
}
