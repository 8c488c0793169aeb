/*
 * Reads a Jira response that lists issue types, and turns it into id/name pairs. The boolean
 * argument picks which of two response layouts is parsed. Parse errors from the JSON library are
 * logged together with the raw response and rethrown as a TPIException.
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

public class JiraAllIssuesListResponse implements TPIModelInterface
{
    Long id;
    String name;

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * When the flag is true, the issue types come from a top-level "values" array. When it is
     * false, they come from the "issuetypes" array of the first entry in "projects", and an empty
     * "projects" array throws. Each issue type's "id" is a string of digits turned into a Long, so
     * "10001" becomes 10001.
     */
    public static TPIModelList< JiraAllIssuesListResponse > responseToList(OpManagerResponse response,boolean isJiraOPGreaterThan900003) throws TPIException
    {
        TPIModelList<JiraAllIssuesListResponse> jiraAllIssuesListResponseList = new TPIModelList<>();
        try{
            String list=response.getContent();
            JSONObject jsonObject=new JSONObject(list);
            JSONArray issueTypes=new JSONArray();
            if(isJiraOPGreaterThan900003){
                issueTypes = jsonObject.getJSONArray("values");
            }else{
                JSONArray projects = jsonObject.getJSONArray("projects");
                JSONObject myJsonObject=new JSONObject();
                myJsonObject=projects.getJSONObject(0);
                issueTypes=myJsonObject.getJSONArray("issuetypes");
            }

            for (int i=0;i<issueTypes.length();i++)
            {
                JSONObject tempJsonObject=issueTypes.getJSONObject(i);
                JiraAllIssuesListResponse jiraAllIssuesListResponse = new JiraAllIssuesListResponse();
                jiraAllIssuesListResponse.setId(Long.valueOf(tempJsonObject.getString("id")));
                jiraAllIssuesListResponse.setName(tempJsonObject.getString("name"));
                jiraAllIssuesListResponseList.add(jiraAllIssuesListResponse);
            }
        }
        catch (JSONException jsonexe){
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
        return jiraAllIssuesListResponseList;
    }

  @Override
  public JSONObject toJSONObject() throws TPIException {
    return null;
  }
}
