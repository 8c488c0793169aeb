/*
 * Reads the current status of a single issue from a response body and keeps its name, id and
 * status category details. responseToObj walks the path fields, then status, then statusCategory,
 * and copies six values through the setters. A missing level or key is logged and rethrown as a
 * TPIException. toJSONObject returns null, so the class only carries data inbound.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JiraStatusResponse implements TPIModelInterface{

    private String statusName;
    /**
     * The ids are Long because they are read with getLong, which also accepts numeric strings in
     * the JSON.
     */
    private Long statusId;
    private Long statusCategory_id;
    private String statusCategory_key;
    private String statusCategory_name;
    private String statusCategory_colour;


    public String getStatusName(){
        return this.statusName;
    }

    public void setStatusName(String statusName){
        this.statusName=statusName;
    }

    public Long getStatusId(){
        return this.statusId;
    }

    public void setStatusId(Long statusId){
        this.statusId=statusId;
    }

    public Long getStatusCategory_id(){
        return this.statusCategory_id;
    }

    public void setStatusCategory_id(Long statusCategory_id){
        this.statusCategory_id=statusCategory_id;
    }

    public String getStatusCategory_key(){
        return this.statusCategory_key;
    }

    public void setStatusCategory_key(String statusCategory_key){
        this.statusCategory_key=statusCategory_key;
    }

    public String getStatusCategory_name(){
        return this.statusCategory_name;
    }

    public void setStatusCategory_name(String statusCategory_name){
        this.statusCategory_name=statusCategory_name;
    }

    public String getStatusCategory_colour(){
        return this.statusCategory_colour;
    }

    public void setStatusCategory_colour(String statusCategory_colour){
        this.statusCategory_colour=statusCategory_colour;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        // Returns null; this model is never sent as a payload.
        return null;
    }

    /**
     * Builds one object rather than a list, since the body holds a single issue with a single
     * status.
     */
    public static JiraStatusResponse responseToObj(OpManagerResponse response) throws TPIException{
        JiraStatusResponse jiraStatusResponse = new JiraStatusResponse();
        try {
            JSONObject responseStatus = new JSONObject(response.getContent());
            // Each getJSONObject throws JSONException if its key is missing, so a body without
            // fields, status or statusCategory ends in the catch block.
            JSONObject fieldObj = responseStatus.getJSONObject("fields");
            JSONObject statusobj = fieldObj.getJSONObject("status");
            JSONObject statusCategoryObj = statusobj.getJSONObject("statusCategory");
            jiraStatusResponse.setStatusName(statusobj.getString("name"));
            // The status id is read from the status object itself, while the category id further
            // down comes from the nested statusCategory.
            jiraStatusResponse.setStatusId(statusobj.getLong("id"));
            jiraStatusResponse.setStatusCategory_id(statusCategoryObj.getLong("id"));
            jiraStatusResponse.setStatusCategory_name(statusCategoryObj.getString("name"));
            // The JSON key is "colorName", stored into the field spelled colour.
            jiraStatusResponse.setStatusCategory_colour(statusCategoryObj.getString("colorName"));
            jiraStatusResponse.setStatusCategory_key(statusCategoryObj.getString("key"));
        }catch(JSONException jsonexe){
            // The error logger name comes from the common conf handler on every call; the raw body
            // is logged in full before the generic Jira error is thrown.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
        return jiraStatusResponse;
    }
}
