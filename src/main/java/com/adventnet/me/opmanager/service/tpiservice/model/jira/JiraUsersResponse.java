/*
 * Reads a list of users from a response body whose top level is a JSON array, keeping each user's
 * name, key and display name. responseToList builds one object per element through the setters and
 * collects them in a TPIModelList. Any parse failure is logged with the raw body and rethrown as a
 * TPIException.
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

public class JiraUsersResponse implements TPIModelInterface{

    private String name;
    private String displayName;
    private String key;

    public String getName(){
        return this.name;
    }

    public void setName(String name){
        this.name=name;
    }

    public String getDisplayName(){
        return this.displayName;
    }

    public void setDisplayName(String displayName){
        this.displayName=displayName;
    }

    public String getKey(){
        return this.key;
    }

    public void setKey(String key){
        this.key=key;
    }

    /**
     * The order of the list follows the array; an empty array gives an empty list.
     */
    public static TPIModelList<JiraUsersResponse> responseToList(OpManagerResponse response) throws TPIException{
        TPIModelList<JiraUsersResponse> usersResponseList= new TPIModelList<>();
        try{
            // The body is parsed as a JSONArray, so a body that is a JSON object throws
            // JSONException and ends in the catch block.
            JSONArray userArray= new JSONArray(response.getContent());
            for(int i=0;i<userArray.length();i++) {
                JiraUsersResponse jiraUsersResponse = new JiraUsersResponse();
                JSONObject obj = userArray.getJSONObject(i);
                // Every element needs "name", "key" and "displayName"; getString throws for an
                // absent key and the whole list is dropped.
                jiraUsersResponse.setName(obj.getString("name"));
                jiraUsersResponse.setKey(obj.getString("key"));
                jiraUsersResponse.setDisplayName(obj.getString("displayName"));
                usersResponseList.add(jiraUsersResponse);
            }
        }catch (JSONException jsonexe){
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            // Callers get only the generic Jira error code; the detail stays in the error log.
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }

        return usersResponseList;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        // Returns null; users are only read, never sent.
        return null;
    }
}
