package com.adventnet.me.opmanager.service.tpiservice.model.slack;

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
 * A member of the Slack workspace as users.list returns it.
 */
public class SlackUser implements TPIModelInterface {

    private String id;
    private String name;
    private String real_name;
    private Boolean is_bot;

    public SlackUser() {
    }

    public SlackUser(String id, String name, String real_name, Boolean is_bot) {
        this.id = id;
        this.name = name;
        this.real_name = real_name;
        this.is_bot = is_bot;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReal_name() {
        return real_name;
    }

    public Boolean getIs_bot() {
        return is_bot;
    }

    /**
     * One user per element of "members", in reply order; a reply without it gives an empty list.
     */
    public static TPIModelList<SlackUser> responseToList(OpManagerResponse response) throws TPIException {
        TPIModelList<SlackUser> users = new TPIModelList<>();
        try {
            JSONObject object = new JSONObject(response.getContent());
            JSONArray array = object.optJSONArray("members");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject userObj = array.getJSONObject(i);
                    users.add(new SlackUser(userObj.optString("id", null), userObj.optString("name", null),
                            userObj.optString("real_name", null), userObj.optBoolean("is_bot", false)));
                }
            }
        } catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("gen_err"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }
        return users;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("id", id);
        returnObj.put("name", name);
        returnObj.put("real_name", real_name);
        returnObj.put("is_bot", is_bot);
        return returnObj;
    }
}
