/*
 * Wraps a Jira autocomplete response as a raw JSON array, which callers read through
 * getValuesArray.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class JiraAutoCompleteURLResponse {
  private JSONArray valuesArray;

  public JSONArray getValuesArray() {
    return valuesArray;
  }

  public void setValuesArray(JSONArray valuesArray) {
    this.valuesArray = valuesArray;
  }

  /**
   * The content is parsed only when its first character is '['. Empty content, a JSON object or
   * leading whitespace leaves valuesArray null without raising an error. Content that starts with
   * '[' but is not a valid array is logged with the raw response and raised as a TPIException.
   */
  public static JiraAutoCompleteURLResponse responseToJSONArray(OpManagerResponse response) throws TPIException {

    JiraAutoCompleteURLResponse jiraAutoCompleteURLResponse = new JiraAutoCompleteURLResponse();
    try{
      String responseString = response.getContent();
      if(responseString.length() > 0 && responseString.charAt(0) == '['){
      jiraAutoCompleteURLResponse.setValuesArray(new JSONArray(responseString));
      }
    }
    catch (JSONException jsonexe) {
      Logger
              .getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
              .severe(jsonexe.getMessage());
      Logger
              .getLogger(TPIConstants.getCommonConfHandler().getErrorLogger())
              .severe("Response :" + response.getContent());
      throw new TPIException(
              TPIConstants.TPI_ERROR_CODES.get("unexpected_error"),
              Integer.valueOf(TPIConstants.JIRA_COMMON_ERROR_CODE));
    }

    return jiraAutoCompleteURLResponse;
  }
}
