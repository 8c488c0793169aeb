/*
 * Holds one service desk entry and turns a response body into a list of them, one per element of
 * its "values" array. responseToList builds each entry through the setters and adds it to a
 * TPIModelList. Any JSON parse or lookup failure is logged and rethrown as a TPIException.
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

public class JiraServiceDesksResponse implements TPIModelInterface{

    /**
     * All four fields are read with getString, so a missing key fails the whole parse instead of
     * leaving one field null.
     */
    private String servicedeskId;
    private String projectID;
    private String projectName;
    private String projectKey;

    public String getServicedeskId(){
        return this.servicedeskId;
    }

    public void setServicedeskId(String servicedeskId){
        this.servicedeskId=servicedeskId;
    }

    public String getProjectID(){
        return this.projectID;
    }

    public void setProjectID(String projectID){
        this.projectID=projectID;
    }

    public String getProjectName(){
        return this.projectName;
    }

    public void setProjectName(String projectName){
        this.projectName=projectName;
    }

    public String getProjectKey(){
        return this.projectKey;
    }

    public void setProjectKey(String projectKey){
        this.projectKey=projectKey;
    }

    /**
     * Entries come back in the same order as the array; a "values" array with no elements gives an
     * empty list, not an exception.
     */
    public static  TPIModelList<JiraServiceDesksResponse> responseToList(OpManagerResponse response) throws TPIException{
            TPIModelList<JiraServiceDesksResponse> serviceDeskResponseTPIModelList= new TPIModelList<>();
            try {
               JSONObject servicedeskObj = new JSONObject(response.getContent());
               // getJSONArray throws JSONException when "values" is absent or not an array, so
               // that case reaches the catch block below rather than the has check.
               JSONArray serviceDeskArray= servicedeskObj.getJSONArray("values");
                if (servicedeskObj.has("values") && serviceDeskArray.length() > 0) {
                    for (int i = 0; i < serviceDeskArray.length(); i++) {
                        JiraServiceDesksResponse jiraServiceDeskResponse = new JiraServiceDesksResponse();
                        JSONObject obj = serviceDeskArray.getJSONObject(i);
                        // Each element must carry "id", "projectId", "projectName" and
                        // "projectKey"; getString throws JSONException for an absent key, which
                        // stops the loop and discards entries already built.
                        jiraServiceDeskResponse.setServicedeskId(obj.getString("id"));
                        jiraServiceDeskResponse.setProjectID(obj.getString("projectId"));
                        jiraServiceDeskResponse.setProjectName(obj.getString("projectName"));
                        jiraServiceDeskResponse.setProjectKey(obj.getString("projectKey"));
                        serviceDeskResponseTPIModelList.add(jiraServiceDeskResponse);
                    }
                }
            }catch(JSONException jsonexe){
                // Both the parser message and the raw body are written to the error logger before
                // the generic Jira error is thrown, so the cause can still be traced.
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
                Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
                throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.JIRA_COMMON_ERROR_CODE);

            }
            return serviceDeskResponseTPIModelList;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        // Returns null, so this model cannot be turned back into a request body.
        return null;
    }
}
