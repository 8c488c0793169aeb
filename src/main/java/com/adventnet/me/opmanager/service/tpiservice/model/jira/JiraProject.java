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

/**
 * A Jira project as /rest/api/2/project lists it: id, key and name.
 */
public class JiraProject implements TPIModelInterface {

    private String id;
    private String key;
    private String name;

    public JiraProject(String id, String key, String name) {
        this.id = id;
        this.key = key;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * One project per element of the reply's array, in reply order.
     */
    public static TPIModelList<JiraProject> responseToList(OpManagerResponse response) throws TPIException {
        TPIModelList<JiraProject> projects = new TPIModelList<>();
        try {
            JSONArray array = new JSONArray(response.getContent());
            for (int i = 0; i < array.length(); i++) {
                JSONObject projectObj = array.getJSONObject(i);
                projects.add(new JiraProject(projectObj.optString("id", null), projectObj.optString("key", null), projectObj.optString("name", null)));
            }
        } catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe("Response :" + response.getContent());
            throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("unexpected_error"), TPIConstants.TPI_COMMON_ERROR_CODE);
        }
        return projects;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("id", id);
        returnObj.put("key", key);
        returnObj.put("name", name);
        return returnObj;
    }
}
