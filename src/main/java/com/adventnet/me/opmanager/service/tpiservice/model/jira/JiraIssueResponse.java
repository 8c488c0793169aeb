/*
 * Reads the id and key of issues from response bodies: responseToObject handles a single-issue
 * object and responseToList handles an "issues" array. Both require a string-readable id and key
 * on every issue. Any parse failure logs the parser message and throws a TPIException with the
 * generic unexpected_error text and the common code, so callers never get a partly filled result.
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

public class JiraIssueResponse implements TPIModelInterface {
	String id;
	String key;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public JiraIssueResponse() {
	}

	public JiraIssueResponse(String id, String key) {
		this.id = id;
		this.key = key;
	}

	public static JiraIssueResponse responseToObject(OpManagerResponse response) throws TPIException {
		JiraIssueResponse jiraIssueResponse = new JiraIssueResponse();
		try {
			// Content that is not a JSON object gives the logged error and code 7070 as well.
			JSONObject issueResponse = new JSONObject(response.getContent());
			// Expects a body such as {"id":"10001","key":"ABC-1"}; a missing id or key throws
			// JSONException.
			jiraIssueResponse = new JiraIssueResponse(issueResponse.getString("id"), issueResponse.getString("key"));
			return jiraIssueResponse;
		} catch (JSONException jsonexe) {
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
			// Unlike responseToList, this logs the raw response at finer, so it appears only when
			// that level is enabled.
			Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
					.finer("Response :" + response.getContent());
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.JIRA_COMMON_ERROR_CODE);
		}
	}

	public static TPIModelList<JiraIssueResponse> responseToList(OpManagerResponse response) throws TPIException {
		TPIModelList<JiraIssueResponse> issueResponseTPIModelList = new TPIModelList<JiraIssueResponse>();
		try {
			JSONObject taskObj = new JSONObject(response.getContent());
			// getJSONArray throws when issues is absent, so a body without it ends in
			// TPIException; a present but empty array returns an empty list.
			JSONArray taskArray = taskObj.getJSONArray("issues");
			if (taskObj.has("issues") && taskArray.length() > 0) {
				for (int i = 0; i < taskArray.length(); i++) {
					JiraIssueResponse jiraIssueResponse = new JiraIssueResponse();
					// Each element must be an object with id and key; one bad element discards the
					// whole list.
					JSONObject obj = taskArray.getJSONObject(i);
					jiraIssueResponse.setId(obj.getString("id"));
					jiraIssueResponse.setKey(obj.getString("key"));
					issueResponseTPIModelList.add(jiraIssueResponse);
				}
			}
			return issueResponseTPIModelList;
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
