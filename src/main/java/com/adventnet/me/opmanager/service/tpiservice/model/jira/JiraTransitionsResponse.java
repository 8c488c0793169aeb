/*
 * Reads the transitions available to an issue into a list, and builds the request body that
 * performs one transition. responseToList reads the "transitions" array; for each element it takes
 * the transition id and name and the target status from "to", with that status's category.
 * toJSONObject writes this object's transitionID into the body. It adds assignee, resolution and
 * comment from static fields of JiraConstants, so callers must set those shared values before
 * building the body. Parse failures are logged and turned into TPIException; build failures are
 * wrapped directly.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.constants.JiraConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiraTransitionsResponse implements TPIModelInterface{

    /**
     * transitionID and transitionName describe the move itself; the status fields describe the
     * status the issue lands in after it.
     */
    private Long transitionID;
    private String transitionName;
    private Long statusID;
    private String statusName;
    private Long statusCategory_id;
    private String statusCategory_key;
    private String statusCategory_name;
    private String statusCategory_colour;

    public Long getStatusID(){
        return this.statusID;
    }

    public void setStatusID(Long statusID){
        this.statusID=statusID;
    }

    public String getStatusName(){
        return this.statusName;
    }

    public void setStatusName(String statusName){
        this.statusName=statusName;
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

    public Long getTransitionID(){
        return this.transitionID;
    }

    public void setTransitionID(Long transitionID){
        this.transitionID=transitionID;
    }

    public String getTransitionName(){
        return this.transitionName;
    }

    public void setTransitionName(String transitionName){
        this.transitionName=transitionName;
    }

    /**
     * One list entry per element of "transitions", in the array's order; an empty array gives an
     * empty list.
     */
    public static TPIModelList<JiraTransitionsResponse> responseToList(OpManagerResponse response) throws TPIException{
        TPIModelList<JiraTransitionsResponse> jiraTransitionsResponseTPIModelList = new TPIModelList<>();
        try{
            JSONObject responseObj = new JSONObject(response.getContent());
            // getJSONArray throws JSONException when "transitions" is absent, which leads to the
            // logged TPIException below.
            JSONArray transitionarray=responseObj.getJSONArray("transitions");
            for(int i=0;i<transitionarray.length();i++){
                JSONObject obj= transitionarray.getJSONObject(i);
                // The target status sits under "to", and its category under "to" then
                // "statusCategory". Either object missing aborts the whole list.
                JSONObject toObj= obj.getJSONObject("to");
                JSONObject statusCategoryObj= toObj.getJSONObject("statusCategory");
                JiraTransitionsResponse jiraTransitionsResponse=new JiraTransitionsResponse();
                // The transition's own "id" and the target status's "id" are different values and
                // go to transitionID and statusID.
                jiraTransitionsResponse.setTransitionID(obj.getLong("id"));
                jiraTransitionsResponse.setTransitionName(obj.getString("name"));
                jiraTransitionsResponse.setStatusID(toObj.getLong("id"));
                jiraTransitionsResponse.setStatusName(toObj.getString("name"));
                jiraTransitionsResponse.setStatusCategory_id(statusCategoryObj.getLong("id"));
                jiraTransitionsResponse.setStatusCategory_name(statusCategoryObj.getString("name"));
                jiraTransitionsResponse.setStatusCategory_key(statusCategoryObj.getString("key"));
                // "colorName" is the JSON key; it is stored into the colour field.
                jiraTransitionsResponse.setStatusCategory_colour(statusCategoryObj.getString("colorName"));
                jiraTransitionsResponseTPIModelList.add(jiraTransitionsResponse);
            }
        }catch(JSONException jsonexe) {
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
        Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
        throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.JIRA_COMMON_ERROR_CODE);
    }
        return jiraTransitionsResponseTPIModelList;
    }

    @Override
    public JSONObject toJSONObject()throws TPIException{
        // Only this payload is returned; fields and update are added to it as extra top-level keys
        // next to "transition".
        JSONObject payload= new JSONObject();
        try{
            JSONObject transition = new JSONObject();
            // Comparing the Long with 0 unboxes it, so transitionID must be set before this call.
            // An id of 0 leaves the transition object empty, and "transition" is still added.
            if(transitionID!= 0){
                transition.put("id", transitionID);
            }
            payload.put("transition", transition);
            // "fields" is added only when the issue is closed and a non-empty assignee or
            // resolution is set.
            if (JiraConstants.isIssueClosed &&
                    ((JiraConstants.jiraFieldsAssignee != null && !JiraConstants.jiraFieldsAssignee.isEmpty()) || (JiraConstants.jiraFieldsResolution != null && !JiraConstants.jiraFieldsResolution.isEmpty()))) {
                JSONObject fields = new JSONObject();
                // The assignee value is wrapped as an object with a single "name" key, the same
                // shape used for resolution.
                if (JiraConstants.jiraFieldsAssignee != null && !JiraConstants.jiraFieldsAssignee.isEmpty()) {
                    JSONObject resolution = new JSONObject();
                    resolution.put("name", JiraConstants.jiraFieldsAssignee);
                    fields.put("assignee", resolution);
                }
                if (JiraConstants.jiraFieldsResolution != null && !JiraConstants.jiraFieldsResolution.isEmpty()) {
                    JSONObject resolution = new JSONObject();
                    resolution.put("name", JiraConstants.jiraFieldsResolution);
                    fields.put("resolution", resolution);
                }
                payload.put("fields", fields);
            }
            // The comment goes under "update", not "fields", as comment then an array with one add
            // entry holding the body. Example: id 31, issue closed, resolution "Done", comment "x"
            // gives
            // {"transition":{"id":31},"fields":{"resolution":{"name":"Done"}},"update":{"comment":[{"add":{"body":"x"}}]}}.
            if (JiraConstants.isIssueClosed && (JiraConstants.jiraUpdateComment != null && !JiraConstants.jiraUpdateComment.isEmpty())) {
                JSONObject fields = new JSONObject();
                JSONArray commentArray = new JSONArray();
                JSONObject commentObj = new JSONObject();
                JSONObject addObj = new JSONObject();
                addObj.put("body", JiraConstants.jiraUpdateComment);
                commentObj.put("add", addObj);
                commentArray.put(commentObj);
                fields.put("comment", commentArray);
                payload.put("update", fields);
            }
        }catch (JSONException e) {
            // Unlike the parse path, nothing is logged here; the JSON error text is passed
            // straight into the TPIException.
            throw new TPIException(e.toString(),e.getMessage());
        }
        return payload;
    }
}
