package com.me.apm.rbm.api.v3.model;

/**
 * Changes to one step of a real-browser monitor script: its name and URL, the actions to add (a
 * JSON array), the positions of actions to delete (a JSON array), the keywords that must and must
 * not match (JSON objects) and the authentication details (a JSON object).
 */
public class RBMStepConfig {

    /**
     * Every field is raw text. The JSON ones are neither parsed nor checked here, and null means
     * the change is not given.
     */
    private String stepName;
    private String stepUrl;
    private String stepActions;
    private String delPosition;
    private String matchingKeyword;
    private String unmatchingKeyword;
    private String authDetails;

    public String getStepName() { return stepName; }
    public void setStepName(String stepName) { this.stepName = stepName; }
    public String getStepUrl() { return stepUrl; }
    public void setStepUrl(String stepUrl) { this.stepUrl = stepUrl; }
    public String getStepActions() { return stepActions; }
    public void setStepActions(String stepActions) { this.stepActions = stepActions; }
    public String getDelPosition() { return delPosition; }
    public void setDelPosition(String delPosition) { this.delPosition = delPosition; }
    public String getMatchingKeyword() { return matchingKeyword; }
    public void setMatchingKeyword(String matchingKeyword) { this.matchingKeyword = matchingKeyword; }
    public String getUnmatchingKeyword() { return unmatchingKeyword; }
    public void setUnmatchingKeyword(String unmatchingKeyword) { this.unmatchingKeyword = unmatchingKeyword; }
    public String getAuthDetails() { return authDetails; }
    public void setAuthDetails(String authDetails) { this.authDetails = authDetails; }
}
