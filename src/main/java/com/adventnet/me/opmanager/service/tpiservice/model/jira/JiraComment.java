package com.adventnet.me.opmanager.service.tpiservice.model.jira;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * A comment to add to a Jira issue, or the issue whose transitions are asked for.
 */
public class JiraComment implements TPIModelInterface {

    private String issueid;
    private String description;

    public JiraComment() {
    }

    public JiraComment(String issueid, String description) {
        this.issueid = issueid;
        this.description = description;
    }

    public String getIssueid() {
        return issueid;
    }

    public void setIssueid(String issueid) {
        this.issueid = issueid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A null field is left out, since org.json drops a key put with null. A comment with no
     * description serializes as {"issueid": ...} alone. A JSONException is not wrapped here.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("issueid", issueid);
        returnObj.put("description", description);
        return returnObj;
    }
}
