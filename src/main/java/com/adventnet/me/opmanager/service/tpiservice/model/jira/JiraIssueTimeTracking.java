package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The time tracking of a new Jira issue: original and remaining estimates (for example "2h").
 */
public class JiraIssueTimeTracking implements TPIModelInterface {
	private String originalEstimate;
	private String remainingEstimate;

	public JiraIssueTimeTracking() {
	}

	/**
	 * Either estimate may be null, and it is then left out of the JSON.
	 */
	public JiraIssueTimeTracking(String originalEstimate, String remainingEstimate) {
		this.originalEstimate = originalEstimate;
		this.remainingEstimate = remainingEstimate;
	}

	public String getOriginalEstimate() {
		return originalEstimate;
	}

	public void setOriginalEstimate(String originalEstimate) {
		this.originalEstimate = originalEstimate;
	}

	public String getRemainingEstimate() {
		return remainingEstimate;
	}

	public void setRemainingEstimate(String remainingEstimate) {
		this.remainingEstimate = remainingEstimate;
	}

	/**
	 * Each estimate is written only when non-null, so with neither set the result is {}. Values go
	 * out as given, for example "2h" or "30m". No format check is made here.
	 */
	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject returnObj = new JSONObject();
		try {
			if (originalEstimate != null) {
				returnObj.put("originalEstimate", originalEstimate);
			}
			if (remainingEstimate != null) {
				returnObj.put("remainingEstimate", remainingEstimate);
			}
		} catch (JSONException e) {
			throw new TPIException(e.toString(), e.getMessage());
		}
		return returnObj;
	}
}
