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
 * A Slack conversation (public or private channel) as conversations.list returns it.
 */
public class SlackChannel implements TPIModelInterface {

    private String id;
    private String name;
    private Boolean is_private;

    public SlackChannel() {
    }

    public SlackChannel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIs_private() {
        return is_private;
    }

    public void setIs_private(Boolean is_private) {
        this.is_private = is_private;
    }

    /**
     * One channel per element of "channels", in reply order; a reply without it gives an empty
     * list.
     */
    public static TPIModelList<SlackChannel> responseToList(OpManagerResponse response) throws TPIException {
        TPIModelList<SlackChannel> channels = new TPIModelList<>();
        try {
            JSONObject object = new JSONObject(response.getContent());
            JSONArray array = object.optJSONArray("channels");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject channelObj = array.getJSONObject(i);
                    SlackChannel channel = new SlackChannel(channelObj.optString("id", null), channelObj.optString("name", null));
                    if (channelObj.has("is_private")) {
                        channel.setIs_private(channelObj.getBoolean("is_private"));
                    }
                    channels.add(channel);
                }
            }
        } catch (JSONException jsonexe) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).severe(jsonexe.getMessage());
            throw new TPIException(TPIConstants.SLACK_ERROR_CODES.get("gen_err"), TPIConstants.SLACK_COMMON_ERROR_CODE);
        }
        return channels;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("id", id);
        returnObj.put("name", name);
        if (is_private != null) {
            returnObj.put("is_private", is_private);
        }
        return returnObj;
    }
}
