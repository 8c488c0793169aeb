/*
 * Parses a Jira response that lists, for each issue type, the statuses that type can take. The
 * content is a top-level JSON array. Each element becomes one JiraAllStatusesResponse that holds
 * the type's id and name plus a list of JiraStatusResponse entries built from its "statuses"
 * array. A JSON error anywhere is logged with the raw response and rethrown as a TPIException, so
 * no partial list is returned.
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

public class JiraAllStatusesResponse implements TPIModelInterface
{
    /**
     * issueID and issueName hold the issue type's "id" and "name" as read by responseToObj.
     */
    private String issueID;
    private String issueName;
    private TPIModelList< JiraStatusResponse > statusDetails;

    public String getIssueID() {
        return issueID;
    }

    public void setIssueID(String issueID) {
        this.issueID = issueID;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public TPIModelList< JiraStatusResponse > getStatusDetails() {
        return statusDetails;
    }

    public void setStatusDetails(TPIModelList< JiraStatusResponse > statusDetails) {
        this.statusDetails = statusDetails;
    }

    /**
     * The content must be a JSON array at the top level; a top-level JSON object fails the parse.
     * Every issue-type element needs "id", "name" and "statuses". Every status needs "id", "name"
     * and a "statusCategory" object with "id", "name", "key" and "colorName". An empty "statuses"
     * array gives an issue type with an empty status list that is not null.
     */
    public static TPIModelList< JiraAllStatusesResponse > responseToObj(OpManagerResponse response) throws TPIException {
        TPIModelList< JiraAllStatusesResponse > jiraStatusesResponse = new TPIModelList<>();
        try{
            JSONArray allStatusArray = new JSONArray(response.getContent());
            for(int iter=0;iter<allStatusArray.length();iter++){
                JSONObject projectRespectStatus = allStatusArray.getJSONObject(iter);
                JiraAllStatusesResponse statusesResponse = new JiraAllStatusesResponse();
                statusesResponse.setIssueID(projectRespectStatus.getString("id"));
                statusesResponse.setIssueName(projectRespectStatus.getString("name"));

                TPIModelList< JiraStatusResponse > statusResponseArray = new TPIModelList<>();

                JSONArray statusesArray = projectRespectStatus.getJSONArray("statuses");
                for(int statusIter=0;statusIter<statusesArray.length();statusIter++){
                    JSONObject statusObj = statusesArray.getJSONObject(statusIter);
                    JiraStatusResponse statusResponse = new JiraStatusResponse();

                    statusResponse.setStatusId(statusObj.getLong("id"));
                    statusResponse.setStatusName(statusObj.getString("name"));

                    // The category's id, name, key and colour name are copied flat onto the status
                    // entry instead of being kept as a nested object. "colorName" is stored
                    // through setStatusCategory_colour.
                    JSONObject statusCategoryObj = statusObj.getJSONObject("statusCategory");
                    statusResponse.setStatusCategory_id(statusCategoryObj.getLong("id"));
                    statusResponse.setStatusCategory_name(statusCategoryObj.getString("name"));
                    statusResponse.setStatusCategory_key(statusCategoryObj.getString("key"));
                    statusResponse.setStatusCategory_colour(statusCategoryObj.getString("colorName"));

                    statusResponseArray.add(statusResponse);
                }

                statusesResponse.setStatusDetails(statusResponseArray);
                jiraStatusesResponse.add(statusesResponse);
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
        return jiraStatusesResponse;
    }

  @Override
  public JSONObject toJSONObject() throws TPIException {
    return null;
  }
}
