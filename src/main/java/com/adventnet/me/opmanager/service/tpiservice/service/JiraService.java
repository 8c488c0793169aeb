/*
 * Wraps calls to a Jira server, made through JiraAPIHandler, and turns each reply into model
 * objects or a TPIException. Every remote method takes the HTTP client from the TPIService base.
 * Most read the server URL, user name and password from the stored settings at call time;
 * checkValidAuth and getJiraOPPlatformVersion take all three as arguments, and
 * getFieldsForAutoCompleteURL takes its own URL. Replies are sorted by status code: a success code
 * goes to a model class's static parser, and failures are mapped through
 * TPIConstants.JIRA_ERROR_CODES to an exception. getIssueFields calls getIssueTypes when its flag
 * is set, and createIssue follows a successful create with a second call that needs the new
 * issue's id.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.JiraAPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraAllIssuesListResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraAllStatusesResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraAutoCompleteURLResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraComment;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraIssue;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraIssueFields;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraIssueResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraOrganizationResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraProject;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraServiceDesksResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraStatusResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraTransitionsResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiraUsersResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.jira.JiracommentResponse;

import java.beans.PropertyChangeEvent;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most remote-calling methods share one mapping: 200 returns parsed data, 400 raises
 * invalid_request, 401 invalid_auth, 403 no_access, and anything else, including a null reply from
 * the handler, raises gen_err, always with JIRA_COMMON_ERROR_CODE as the second argument. The
 * methods that differ are noted where they appear, so check those differences before merging the
 * branches into a shared helper.
 */
public class JiraService extends TPIService{

    /**
     * No-argument constructor with an empty body; any state the remote methods rely on, such as
     * settings and the HTTP client, must come from TPIService.
     */
    public JiraService() {
    }

    /**
     * Empty override: property-change events cause no reaction in this class.
     */
    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {
    }
    
    /**
     * Empty override; this service adds no construction work of its own.
     */
    @Override
    protected void construct(){
    }

    /**
     * Public accessor over the base class's settings. The remote methods call it for each request
     * instead of keeping copies, so they use whatever settings the base class returns at that
     * moment.
     */
    public TPISettings getSettings(){
        return super.getTpiSettings();
    }

    /**
     * Empty override; nothing is released here, so this class does not close the HTTP client it
     * borrows.
     */
    @Override
    protected void destroy() {
    }

    /**
     * Hands the factory model to TPIService; this class never reads the model directly.
     */
    public JiraService(TPIServiceFactoryModel model){
        super(model);
    }

    /**
     * Tests the url, userName and password passed in, not the stored settings. Returns true only
     * on status 200. Every other outcome throws, so a caller never receives false and must catch
     * TPIException to learn why the check failed.
     */
    public boolean checkValidAuth(String url,String userName,String password) throws TPIException {
        boolean isValid = false;

        OpManagerResponse response = JiraAPIHandler.checkAuth(getHttpClient(),url, userName, password);

        if (response != null && response.getStatusLine().getStatusCode() == 200) {
            isValid = true;
            return isValid;
        }else if(response != null && response.getStatusLine().getStatusCode()==400){
            getTpilogerr().log(Level.INFO, "JIRA AUTH :: INVALID_REQUEST");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==401) {
            getTpilogerr().log(Level.INFO, "JIRA AUTH :: INVALID_AUTH");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==403){
            getTpilogerr().log(Level.INFO, "JIRA AUTH :: ACCESS DENIED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"),TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            getTpilogerr().log(Level.INFO, "JIRA AUTH :: AUTH CHECK FAILED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"),TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Lists projects using the stored settings. The empty list created first is only a
     * placeholder: the 200 branch replaces it with JiraProject.responseToList, and every other
     * branch throws.
     */
    public TPIModelList<JiraProject> getProjectsList() throws TPIException{

        TPIModelList<JiraProject> jiraProjectlist = new TPIModelList();
        // The stored password is sent on every call. This class has no fields, so nothing such as
        // a session or token carries over from one request to the next here.
        OpManagerResponse response = JiraAPIHandler.listProjects(getHttpClient(),getSettings().getServerURL(), getSettings().getUserName(), getSettings().getPassword());
        if(response!=null && response.getStatusLine().getStatusCode()==200){
            jiraProjectlist = JiraProject.responseToList(response);
            return jiraProjectlist;
        }else if(response!=null && response.getStatusLine().getStatusCode()==400){
            getTpilogerr().log(Level.INFO,"JIRA PROJECT :: INVALID_REQUEST");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
            }else if(response!=null && response.getStatusLine().getStatusCode()==401)
            {
                getTpilogerr().log(Level.INFO,"JIRA PROJECT :: INVALID AUTHENTICATION");
                throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
            }else if(response!=null && response.getStatusLine().getStatusCode()==403){
            getTpilogerr().log(Level.INFO,"JIRA PROJECT:: ACCESS DENIED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            // A 404 lands here as gen_err. The user lookups further down map 404 to
            // invalid_request instead.
            getTpilogerr().log(Level.INFO,"JIRA PROJECT:: GET PROJECT FAILED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Fetches issue types for the key passed as projectType. The same flag goes to both the
     * handler and the parser, which keeps the shape of the request and the way the reply is read
     * in step. Unlike the other methods, each failure branch also logs the status code and the raw
     * body.
     */
    public TPIModelList<JiraAllIssuesListResponse> getIssueTypes(String projectType, boolean isJiraOPGreaterThan900003) throws TPIException{

        TPIModelList<JiraAllIssuesListResponse> jiraAllIssuesListResponseList = new TPIModelList();
        // Called directly by callers, and also by getIssueFields when it needs to turn a type name
        // into an id.
        OpManagerResponse response = JiraAPIHandler.getIssueTypes(getHttpClient(), getSettings().getServerURL(), getSettings().getUserName(), getSettings().getPassword(),projectType,isJiraOPGreaterThan900003);
        if(response!=null && response.getStatusLine().getStatusCode()==200){
            jiraAllIssuesListResponseList = JiraAllIssuesListResponse.responseToList(response,isJiraOPGreaterThan900003);
            return jiraAllIssuesListResponseList;
        }else if(response!=null && response.getStatusLine().getStatusCode()==400) {
            getTpilogerr().log(Level.INFO, "JIRA ISSUETYPE :: INVALID_REQUEST");
            // Logged before the throw because the exception carries only a mapped code, not the
            // reply itself.
            getTpilogerr().log(Level.INFO, "JIRA ISSUETYPE :: Response code: " + response.getStatusLine().getStatusCode());
            getTpilogerr().log(Level.INFO, "JIRA ISSUETYPE :: Response : " + response.getContent());
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response!=null && response.getStatusLine().getStatusCode()==401)
        {
            getTpilogerr().log(Level.INFO,"JIRA ISSUETYPE :: INVALID AUTHENTICATION");
            getTpilogerr().log(Level.INFO, "JIRA ISSUETYPE :: Response code: " + response.getStatusLine().getStatusCode());
            getTpilogerr().log(Level.INFO, "JIRA ISSUETYPE :: Response : " + response.getContent());
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response!=null && response.getStatusLine().getStatusCode()==403){
            getTpilogerr().log(Level.INFO,"JIRA ISSUETYPE :: ACCESS DENIED");
            getTpilogerr().log(Level.INFO, "JIRA ISSUETYPE :: Response code: " + response.getStatusLine().getStatusCode());
            getTpilogerr().log(Level.INFO, "JIRA ISSUETYPE :: Response : " + response.getContent());
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            getTpilogerr().log(Level.INFO,"JIRA ISSUETYPE :: GET ISSUETYPE FAILED");
            // The catch-all branch also covers a null reply, so the body is logged only after this
            // null check. Without the check, a null reply would throw NullPointerException instead
            // of the intended TPIException.
            if(response!=null){
                getTpilogerr().log(Level.INFO, "JIRA ISSUETYPE :: Response code: " + response.getStatusLine().getStatusCode());
                getTpilogerr().log(Level.INFO, "JIRA ISSUETYPE :: Response : " + response.getContent());
            }
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Fetches field definitions for an issue type in a project. With the flag false, the issueType
     * string goes straight to the handler. With the flag true, the handler is given the id of the
     * type whose name equals issueType, found through getIssueTypes. A null or empty issueType
     * fails with gen_err before any request is made.
     */
    public TPIModelList<JiraIssueFields> getIssueFields(String issueType, String projectKey ,boolean isJiraOPGreaterThan900003) throws TPIException{

        TPIModelList<JiraIssueFields> jiraFields = new TPIModelList();
        OpManagerResponse response = null;
        // Null is checked before equals so a null argument cannot throw NullPointerException. This
        // is the only method here that validates an argument before calling the handler.
        if(issueType!=null && !issueType.equals("")) {
            if(isJiraOPGreaterThan900003){
                String issueId = "";
                try {
                    // This nested call makes its own request and may throw its own TPIException;
                    // the catch below absorbs it.
                    TPIModelList<JiraAllIssuesListResponse> jiraAllIssuesListResponseList = getIssueTypes(projectKey,isJiraOPGreaterThan900003);
                    for (TPIModelInterface jiraIssue: jiraAllIssuesListResponseList){
                        JiraAllIssuesListResponse jiraAllIssuesListResponseObj = (JiraAllIssuesListResponse) jiraIssue;
                            // Names are compared exactly and case-sensitively. If several types
                            // share the name, the last one in the list wins. If none matches,
                            // issueId stays the empty string it started as.
                            if(jiraAllIssuesListResponseObj.getName().equals(issueType)) {
                                issueId = String.valueOf(jiraAllIssuesListResponseObj.getId());
                            }
                    }
                }catch (Exception e){
                    // Any failure during the lookup is logged with whatever issueId had been
                    // reached and then ignored, so the request below still runs.
                    getTpilogerr().log(Level.INFO,"JIRA Service getIssueFields:: issueId : "+issueId);
                }
                // The id is sent as text; for example, a matched type with id 10002 becomes
                // "10002" through String.valueOf.
                response = JiraAPIHandler.getIssueFields(getHttpClient(), getSettings().getServerURL(), getSettings().getUserName(), getSettings().getPassword(), issueId, projectKey,isJiraOPGreaterThan900003);
            }else {
                    // Here the type name itself is sent in the position that the other branch
                    // fills with an id.
                    response = JiraAPIHandler.getIssueFields(getHttpClient(), getSettings().getServerURL(), getSettings().getUserName(), getSettings().getPassword(), issueType, projectKey, isJiraOPGreaterThan900003);
              }

            // Same status mapping as the other list methods. The parser again receives the flag,
            // so it reads the reply in the same mode the request used.
            if (response != null && response.getStatusLine().getStatusCode()== 200) {
                jiraFields = JiraIssueFields.responseToList(response, isJiraOPGreaterThan900003);
                return jiraFields;
            } else if (response != null && response.getStatusLine().getStatusCode() == 400) {
                getTpilogerr().log(Level.INFO, "JIRA ISSUEFIELDS :: INVALID_REQUEST");
                throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
            } else if (response != null && response.getStatusLine().getStatusCode() == 401) {
                getTpilogerr().log(Level.INFO, "JIRA ISSUEFIELDS :: INVALID AUTHENTICATION");
                throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
            } else if (response != null && response.getStatusLine().getStatusCode() == 403) {
                getTpilogerr().log(Level.INFO, "JIRA ISSUEFIELDS:: ACCESS DENIED");
                throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
            } else {
                getTpilogerr().log(Level.INFO, "JIRA ISSUEFIELDS:: GET ISSUE FIELDS FAILED");
                throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
            }
        }else{
            // Reached for a null or empty issueType. No request is made and no log line is
            // written.
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Calls whatever URL the caller supplies, using the stored user name and password. It never
     * throws for a bad reply: a null reply or any non-200 status returns the freshly created,
     * unfilled JiraAutoCompleteURLResponse. Callers therefore cannot tell an empty result from a
     * failed request.
     */
    public JiraAutoCompleteURLResponse getFieldsForAutoCompleteURL(String url) throws TPIException {

        JiraAutoCompleteURLResponse jiraAutoCompleteURLResponse = new JiraAutoCompleteURLResponse();
        OpManagerResponse response = JiraAPIHandler.getFieldValuesForAutoCompleteURL(getHttpClient(), url, getSettings().getUserName(), getSettings().getPassword());
        if(response != null && response.getStatusLine().getStatusCode()==200) {
            jiraAutoCompleteURLResponse = JiraAutoCompleteURLResponse.responseToJSONArray(response);
            return jiraAutoCompleteURLResponse;
        }else if(response!=null){
            return jiraAutoCompleteURLResponse;
        }
        return jiraAutoCompleteURLResponse;
    }

    /**
     * Fetches statuses for a project key. On 200 the parser, although named responseToObj, yields
     * a TPIModelList. Failures follow the common mapping.
     */
    public TPIModelList<JiraAllStatusesResponse> getAllStatuses(String projectKey) throws TPIException {
        TPIModelList<JiraAllStatusesResponse> jiraStatusesList = new TPIModelList();
        OpManagerResponse response = JiraAPIHandler.getStatuses(getHttpClient(), getSettings().getServerURL(), projectKey, getSettings().getUserName(), getSettings().getPassword());
        if(response != null && response.getStatusLine().getStatusCode()==200) {
            jiraStatusesList = JiraAllStatusesResponse.responseToObj(response);
            return jiraStatusesList;
        }else if(response != null && response.getStatusLine().getStatusCode()==400){
            getTpilogerr().log(Level.INFO,"JIRA STATUSES :: INVALID_REQUEST");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==401){
            getTpilogerr().log(Level.INFO,"JIRA STATUSES :: INVALID AUTHENTICATION");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==403) {
            getTpilogerr().log(Level.INFO,"JIRA STATUSES:: ACCESS DENIED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            getTpilogerr().log(Level.INFO,"JIRA STATUSES:: GET STATUSES FAILED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Fetches one issue by key and never throws for a failed reply. A null reply or any non-200
     * status is logged on the output logger rather than the error logger, and an empty
     * JiraIssueResponse is returned. Callers have to inspect the returned object to tell whether
     * the issue was found.
     */
    public JiraIssueResponse getJiraIssue(String issueKey) throws TPIException {
        JiraIssueResponse jiraIssueResponse = new JiraIssueResponse();
        OpManagerResponse response = JiraAPIHandler.getIssue(getHttpClient(), getSettings().getServerURL(), issueKey, getSettings().getUserName(), getSettings().getPassword());
        if(response != null && response.getStatusLine().getStatusCode()==200) {
            // The parsed object replaces the empty placeholder only on 200.
            jiraIssueResponse = JiraIssueResponse.responseToObject(response);
            return jiraIssueResponse;
        }else{
            getTpilogout().log(Level.INFO,"JIRA :: ISSUE NOT FOUND IN GET ISSUE FOR THE GIVEN ID");
            return jiraIssueResponse;
        }
    }

    /**
     * Same mapping as the common pattern, plus 404, which is handled like 400 and raises
     * invalid_request rather than gen_err.
     */
    public TPIModelList<JiraUsersResponse> getAssignableJiraUsers(String projectKey) throws TPIException {
       OpManagerResponse response = JiraAPIHandler.getAssignableUsers(getHttpClient(),getSettings().getServerURL(),projectKey,getSettings().getUserName(),getSettings().getPassword());
       if (response != null && response.getStatusLine().getStatusCode()==200){
            TPIModelList<JiraUsersResponse> userResponseList = new TPIModelList();
            userResponseList = JiraUsersResponse.responseToList(response);
           return userResponseList;
       }else if (response != null && response.getStatusLine().getStatusCode()==400){
           getTpilogerr().log(Level.INFO,"JIRA ASSIGNABLE USERS :: INVALID_REQUEST");
           throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"),TPIConstants.JIRA_COMMON_ERROR_CODE);
       }else if (response != null && response.getStatusLine().getStatusCode()==401){
           getTpilogerr().log(Level.INFO,"JIRA ASSIGNABLE USERS :: INVALID AUTHENTICATION");
           throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
       }else if (response != null && response.getStatusLine().getStatusCode()==403){
           getTpilogerr().log(Level.INFO,"JIRA ASSIGNABLE USERS:: ACCESS DENIED");
           throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
       }else if(response != null && response.getStatusLine().getStatusCode()==404){
           getTpilogerr().log(Level.INFO,"JIRA ASSIGNABLE USERS:: USER NOT FOUND");
           throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"),TPIConstants.JIRA_COMMON_ERROR_CODE);

       }else {
           getTpilogerr().log(Level.INFO,"JIRA ASSIGNABLE USERS:: FAILED TO GET USER");
           throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"),TPIConstants.JIRA_COMMON_ERROR_CODE);
       }

    }

    /**
     * Same shape as getAssignableJiraUsers, including 404 raising invalid_request, but it goes
     * through the handler's getUsers. Both methods parse their result with
     * JiraUsersResponse.responseToList.
     */
    public TPIModelList<JiraUsersResponse> getJiraAllUsers(String projectKey) throws TPIException  {
        OpManagerResponse response = JiraAPIHandler.getUsers(getHttpClient(), getSettings().getServerURL(),projectKey, getSettings().getUserName(), getSettings().getPassword());
        if (response != null && response.getStatusLine().getStatusCode()==200){
            TPIModelList<JiraUsersResponse> userResponseList = new TPIModelList();
            userResponseList = JiraUsersResponse.responseToList(response);
            return userResponseList;
        }else if (response != null && response.getStatusLine().getStatusCode()==400){
            getTpilogerr().log(Level.INFO,"JIRA USERS :: INVALID_REQUEST");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"),TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if (response != null && response.getStatusLine().getStatusCode()==401){
            getTpilogerr().log(Level.INFO,"JIRA USERS :: INVALID AUTHENTICATION");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if (response != null && response.getStatusLine().getStatusCode()==403){
            getTpilogerr().log(Level.INFO,"JIRA USERS:: ACCESS DENIED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==404){
            getTpilogerr().log(Level.INFO,"JIRA USERS:: USER NOT FOUND");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"),TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            getTpilogerr().log(Level.INFO,"JIRA USERS:: FAILED TO GET USERS");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"),TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Fetches issues for a project through getTaskissue and parses them with
     * JiraIssueResponse.responseToList. A 404 and any other unlisted code fall through to gen_err.
     */
    public TPIModelList<JiraIssueResponse> getTasktypeissues(String projectKey) throws TPIException {
        OpManagerResponse response = JiraAPIHandler.getTaskissue(getHttpClient(),getSettings().getServerURL(),projectKey,getSettings().getUserName(),getSettings().getPassword());
        if (response != null && response.getStatusLine().getStatusCode()==200){
            TPIModelList<JiraIssueResponse> jiraIssueResponseTPIModelList = JiraIssueResponse.responseToList(response);
            return jiraIssueResponseTPIModelList;
        }else if (response != null && response.getStatusLine().getStatusCode()==400){
            getTpilogerr().log(Level.INFO,"JIRA TASK :: INVALID_REQUEST");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"),TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if (response != null && response.getStatusLine().getStatusCode()==401){
            getTpilogerr().log(Level.INFO,"JIRA TASK :: INVALID AUTHENTICATION");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if (response != null && response.getStatusLine().getStatusCode()==403){
            getTpilogerr().log(Level.INFO,"JIRA TASK:: ACCESS DENIED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            getTpilogerr().log(Level.INFO,"JIRA TASK:: FAILED TO GET ISSUES");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"),TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Same flow as getTasktypeissues but goes through getEpicissue. The two differ only in the
     * handler call and the log labels.
     */
    public TPIModelList<JiraIssueResponse> getEpictypeissue(String projectKey) throws TPIException {
        OpManagerResponse response = JiraAPIHandler.getEpicissue(getHttpClient(),getSettings().getServerURL(),projectKey,getSettings().getUserName(),getSettings().getPassword());
        if (response != null && response.getStatusLine().getStatusCode()==200){
            TPIModelList<JiraIssueResponse> jiraIssueResponseTPIModelList = JiraIssueResponse.responseToList(response);
            return jiraIssueResponseTPIModelList;
        }else if (response != null && response.getStatusLine().getStatusCode()==400){
            getTpilogerr().log(Level.INFO,"JIRA EPIC :: INVALID_REQUEST");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"),TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if (response != null && response.getStatusLine().getStatusCode()==401){
            getTpilogerr().log(Level.INFO,"JIRA EPIC :: INVALID AUTHENTICATION");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if (response != null && response.getStatusLine().getStatusCode()==403){
            getTpilogerr().log(Level.INFO,"JIRA EPIC:: ACCESS DENIED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            getTpilogerr().log(Level.INFO,"JIRA EPIC:: FAILED TO GET ISSUES");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"),TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Lists service desks for a project key. The parsed list is returned directly, and failures
     * follow the common mapping.
     */
    public TPIModelList<JiraServiceDesksResponse> getServiceDesksList(String projectKey) throws TPIException {

        OpManagerResponse response = JiraAPIHandler.getServiceDesks(getHttpClient(), getSettings().getServerURL(),projectKey, getSettings().getUserName(), getSettings().getPassword());
        if(response != null && response.getStatusLine().getStatusCode()==200) {
            return JiraServiceDesksResponse.responseToList(response);
        }else if(response != null && response.getStatusLine().getStatusCode()==400){
            getTpilogerr().log(Level.INFO,"JIRA SERVICE DESKS :: INVALID_REQUEST");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==401){
            getTpilogerr().log(Level.INFO,"JIRA  SERVICE DESKS:: INVALID AUTHENTICATION");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==403) {
            getTpilogerr().log(Level.INFO,"JIRA SERVICE DESKS:: ACCESS DENIED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            getTpilogerr().log(Level.INFO,"JIRA SERVICE DESKS:: FAILED TO GET SERVICE DESKS");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Lists organizations for the given serviceDeskId rather than a project key. Failures follow
     * the common mapping, with 404 reaching gen_err.
     */
    public TPIModelList<JiraOrganizationResponse> getOrganizationList(String serviceDeskId) throws TPIException {
        OpManagerResponse response = JiraAPIHandler.getOrganizations(getHttpClient(), getSettings().getServerURL(),serviceDeskId, getSettings().getUserName(), getSettings().getPassword());
        if(response != null && response.getStatusLine().getStatusCode()==200) {
            return JiraOrganizationResponse.responseToList(response);
        }else if(response != null && response.getStatusLine().getStatusCode()==400){
            getTpilogerr().log(Level.INFO,"JIRA ORGANISATION :: INVALID_REQUEST");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==401) {
            getTpilogerr().log(Level.INFO,"JIRA ORGANISATION :: INVALID AUTHENTICATION");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==403){
            getTpilogerr().log(Level.INFO,"JIRA ORGANISATION:: ACCESS DENIED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            getTpilogerr().log(Level.INFO,"JIRA ORGANISATION:: FAILED TO GET ORGANISATION");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Reads the transitions available for the issue described by jiraComment. Success covers 200,
     * 201 and 204, and 404 raises invalid_request, so only other codes and a null reply produce
     * gen_err.
     */
    public TPIModelList<JiraTransitionsResponse> getTransitionsList(JiraComment jiraComment) throws TPIException {
        OpManagerResponse response = JiraAPIHandler.getTransitionsForIssue(getHttpClient(), getSettings().getServerURL(),jiraComment, getSettings().getUserName(), getSettings().getPassword());
        if(response != null && (response.getStatusLine().getStatusCode()==201 || response.getStatusLine().getStatusCode()==200 || response.getStatusLine().getStatusCode()==204)){
            // The parser receives the reply even on 204, although by HTTP rules a 204 reply
            // carries no body.
            return JiraTransitionsResponse.responseToList(response);
        }else if(response != null && response.getStatusLine().getStatusCode()==400){
            getTpilogerr().log(Level.INFO,"JIRA TRANSITION :: INVALID_REQUEST");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==401) {
            getTpilogerr().log(Level.INFO,"JIRA TRANSITION :: INVALID AUTHENTICATION");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==403) {
            getTpilogerr().log(Level.INFO,"JIRA TRANSITION:: ACCESS DENIED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==404) {
            getTpilogerr().log(Level.INFO,"JIRA TRANSITION:: TRANSITIONS NOT FOUND");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            getTpilogerr().log(Level.INFO,"JIRA TRANSITION::FAILED TO GET TRANSITION");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Fetches the status of a numeric issue id and parses it with
     * JiraStatusResponse.responseToObj. Failures follow the common mapping.
     */
    public JiraStatusResponse getIssueStatus(Long issueId) throws TPIException {
        OpManagerResponse response = JiraAPIHandler.getIssueStatus(getHttpClient(), getSettings().getServerURL(),issueId, getSettings().getUserName(), getSettings().getPassword());
        if(response != null && response.getStatusLine().getStatusCode()==200) {
            return JiraStatusResponse.responseToObj(response);
        }else if(response != null && response.getStatusLine().getStatusCode()==400) {
            getTpilogerr().log(Level.INFO,"JIRA STATUS :: INVALID_REQUEST");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==401) {
            getTpilogerr().log(Level.INFO,"JIRA STATUS :: INVALID AUTHENTICATION");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==403) {
            getTpilogerr().log(Level.INFO,"JIRA STATUS:: ACCESS DENIED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            getTpilogerr().log(Level.INFO,"JIRA STATUS:: FAILED TO GET STATUS");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }

    /**
     * Creates an issue, then attaches properties to it. Failures do not use the fixed status
     * mapping; the error body is parsed instead. The body sits in a try so that a JSONException
     * from parsing becomes a TPIException with unexpected_error. TPIExceptions thrown inside the
     * try are not caught by it and pass straight out.
     */
    public JiraIssueResponse createIssue(JiraIssue jiraIssue) throws TPIException {
        try {
            // Unlike the read methods, the handler also receives the stored TPI properties along
            // with the issue model.
            OpManagerResponse response = JiraAPIHandler.createIssueJira(getHttpClient(), getSettings().getServerURL(), jiraIssue, getSettings().getTpiProps(), getSettings().getUserName(), getSettings().getPassword());
            String responseString = null;
            JiraIssueResponse jiraIssueResponse;
            // A null reply is rejected first, because every later branch reads its status line.
            if (response == null) {
                getTpilogerr().log(Level.INFO, "JIRA CREATE ISSUE:: CREATE ISSUE FAILED");
                throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
            }
            // Both 200 and 201 count as a successful create.
            if (response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200) {
                jiraIssueResponse = JiraIssueResponse.responseToObject(response);
                // This call needs the id that exists only after creation, so it must come after
                // the create call. Its reply is ignored, and the new issue is returned whatever
                // that call reports, as long as it does not throw.
                JiraAPIHandler.setPropertyToIssue(getHttpClient(), getSettings().getServerURL(), jiraIssue, jiraIssueResponse.getId(), getSettings().getUserName(), getSettings().getPassword());
                return jiraIssueResponse;
            } else {
                // For any other status the body must be JSON; a non-JSON body throws
                // JSONException, which the catch below converts.
                responseString = response.getContent();
                JSONObject responseObj = new JSONObject(responseString);
                // The value under "errors" is turned into text with String.valueOf and used as a
                // key into JIRA_ERROR_CODES. If that value is a JSON object, its serialized text
                // is the key, so a match needs that exact text in the map. A missing "errors" key
                // makes get throw JSONException.
                if (TPIConstants.JIRA_ERROR_CODES.containsKey(String.valueOf(responseObj.get("errors")))) {
                    getTpilogerr().log(Level.INFO, "JIRA CREATE ISSUE::" + String.valueOf(responseObj.get("errors")));
                    // Unlike the other branches, the second argument is the reply's own "error"
                    // string. If that key is missing, getString throws JSONException, and the
                    // caller receives unexpected_error instead.
                    throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get(String.valueOf(responseObj.get("errors"))), responseObj.getString("error"));
                } else {
                    getTpilogerr().log(Level.INFO, "JIRA CREATE ISSUE:: " + responseString);
                    // Errors with no match fall back to message_failed, with the raw body logged
                    // for diagnosis.
                    throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("message_failed"), TPIConstants.JIRA_COMMON_ERROR_CODE);
                }
            }
        }catch (JSONException jsonex){
            // The code comes from TPI_ERROR_CODES, not JIRA_ERROR_CODES, while the second argument
            // stays JIRA_COMMON_ERROR_CODE.
            getTpilogerr().log(Level.INFO, "JIRA :: ERROR IN CREATE ISSUE");
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.JIRA_COMMON_ERROR_CODE) ;
        }
    }

    /**
     * Adds a comment with the same reply handling as createIssue, except there is no try block.
     * Because org.json's JSONException is unchecked, a non-JSON error body or a missing "errors"
     * or "error" key escapes as JSONException rather than TPIException.
     */
    public JiracommentResponse addComment(JiraComment jiraCommentModel) throws TPIException {
        OpManagerResponse response = JiraAPIHandler.addCommentToIssue(getHttpClient(), getSettings().getServerURL(), jiraCommentModel,getSettings().getTpiProps(), getSettings().getUserName(), getSettings().getPassword());
        String responseString = null;
        JiracommentResponse jiraCommentResponse;
        if (response == null) {
            getTpilogerr().log(Level.INFO, "JIRA COMMENT ISSUE:: ADD COMMENT FAILED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
        if (response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200) {
            // On 200 or 201 the reply becomes a JiracommentResponse; no follow-up call is made.
            jiraCommentResponse = JiracommentResponse.responseToModel(response);
            return jiraCommentResponse;
        }else{
            responseString = response.getContent();
            JSONObject responseObj = new JSONObject(responseString);
            if(TPIConstants.JIRA_ERROR_CODES.containsKey(String.valueOf(responseObj.get("errors")))){
                getTpilogerr().log(Level.INFO, "JIRA COMMENT ISSUE::" + String.valueOf(responseObj.get("errors")));
                throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get(String.valueOf(responseObj.get("errors"))),responseObj.getString("error") );
            }else{
                getTpilogerr().log(Level.INFO, "JIRA COMMENT ISSUE:: "+responseString);
                // Errors with no match fall back to comment_failed.
                throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("comment_failed"), TPIConstants.JIRA_COMMON_ERROR_CODE);
            }
        }
    }

    /**
     * Applies the given transition to the issue in jiraComment and returns the raw reply body on
     * 200, 201 or 204. Errors are handled as in addComment, with set_status_failed as the fallback
     * and JSONException left uncaught.
     */
    public String setIssueSeverity(JiraTransitionsResponse jiraTransitionsResponse, JiraComment jiraComment) throws TPIException {
        OpManagerResponse response = JiraAPIHandler.setIssueSeverity(getHttpClient(), getSettings().getServerURL(), jiraTransitionsResponse, jiraComment, getSettings().getUserName(), getSettings().getPassword());
        String responseString = null;
        if (response == null) {
            getTpilogerr().log(Level.INFO, "JIRA ISSUE STATUS:: SET STATUS FAILED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
        if (response.getStatusLine().getStatusCode() == 201 || response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 204) {
            // Nothing is parsed on success. By HTTP rules a 204 reply has no content, so callers
            // should not expect JSON in the returned string.
            responseString = response.getContent();
            return responseString;
        }else{
            // Same lookup of "errors" as in createIssue and addComment, with the same exact-text
            // matching.
            responseString = response.getContent();
            JSONObject responseObj = new JSONObject(responseString);
            if(TPIConstants.JIRA_ERROR_CODES.containsKey(String.valueOf(responseObj.get("errors")))){
                getTpilogerr().log(Level.INFO, "JIRA ISSUE STATUS::" + String.valueOf(responseObj.get("errors")));
                throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get(String.valueOf(responseObj.get("errors"))),responseObj.getString("error") );
            }else{
                getTpilogerr().log(Level.INFO, "JIRA ISSUE STATUS:: "+responseString);
                throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("set_status_failed"), TPIConstants.JIRA_COMMON_ERROR_CODE);
            }
        }
    }

    /**
     * Reads the platform version using the url and credentials passed as arguments, not the stored
     * settings. On 200 it returns the "platformVersion" string, or null if the JSON lacks that
     * key. A body that is not JSON throws an unchecked JSONException. Other statuses follow the
     * common mapping.
     */
    public String getJiraOPPlatformVersion(String url, String userName, String password) throws TPIException {

        OpManagerResponse response = JiraAPIHandler.getJiraPlatformVersion(getHttpClient(),url, userName, password);
        if(response != null && response.getStatusLine().getStatusCode() == 200){
           JSONObject infoResponse = new JSONObject(response.getContent());
           // Returning null rather than throwing lets a caller tell a reply without a version
           // field from a failed request, which always throws.
           if(infoResponse != null && infoResponse.has("platformVersion")){
               getTpilogout().log(Level.INFO, "JIRA SERVICEDESK INFO :: Platform Version :: "+infoResponse.getString("platformVersion"));
               return infoResponse.getString("platformVersion");
           }else{
               getTpilogerr().log(Level.INFO, "JIRA SERVICEDESK INFO:: Response : "+response.getContent());
               return null ;
           }
        }else if(response != null && response.getStatusLine().getStatusCode()==400){
            getTpilogerr().log(Level.INFO,"JIRA SERVICEDESK INFO :: INVALID_REQUEST");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_request"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==401) {
            getTpilogerr().log(Level.INFO,"JIRA SERVICEDESK INFO :: INVALID AUTHENTICATION");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("invalid_auth"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else if(response != null && response.getStatusLine().getStatusCode()==403) {
            getTpilogerr().log(Level.INFO,"JIRA SERVICEDESK INFO:: ACCESS DENIED");
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("no_access"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }else{
            // Also reached for a null reply, so the status and body are logged through null-safe
            // conditionals. The log line shows "null" for both when no reply came back.
            getTpilogerr().log(Level.INFO,"JIRA SERVICEDESK INFO:: GET VERSION FAILED || Response code : "+(response != null ? response.getStatusLine().getStatusCode() : null)+" | Response: "+(response != null ? response.getContent() : null));
            throw new TPIException(TPIConstants.JIRA_ERROR_CODES.get("gen_err"), TPIConstants.JIRA_COMMON_ERROR_CODE);
        }
    }
}
