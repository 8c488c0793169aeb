/*
 * Reads the result of adding a comment, keeping the comment body and the top-level "id" of the
 * response. responseToModel parses the body as one JSON object, and any failure is logged with the
 * raw body and rethrown as a TPIException.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does not implement TPIModelInterface, so it has no toJSONObject and cannot go into a
 * TPIModelList.
 */
public class JiracommentResponse{

    private String issueId;
    private String body;

    public String getIssueId(){
        return this.issueId;
    }

    public void setIssueId(String issueID){
        this.issueId=issueID;
    }

    public String getBody(){
        return this.body;
    }

    public void setBody(String body){
        this.body=body;
    }

    /**
     * Returns a single object; the body must be a JSON object, not an array.
     */
    public static JiracommentResponse responseToModel(OpManagerResponse response) throws TPIException{
        JiracommentResponse jiracommentResponse = new JiracommentResponse();
        try{
            JSONObject obj= new JSONObject(response.getContent());
            jiracommentResponse.setBody(obj.getString("body"));
            // The response's top-level "id" is what ends up in issueId. getString throws if "body"
            // or "id" is absent.
            jiracommentResponse.setIssueId(obj.getString("id"));
        }catch (JSONException jsonexe){
            // Same handling as the other Jira models: log the message and raw content, then throw
            // the common Jira error.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
        return jiracommentResponse;
    }
}
