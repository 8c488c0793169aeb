package com.adventnet.me.opmanager.service.tpiservice.model.slack;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * A legacy Slack message attachment: a coloured bar with a linked title and text.
 */
public class SlackMessageAttachment implements TPIModelInterface {

    private String color;
    private String title;
    private String title_link;
    private String text;

    /**
     * Any argument may be null; null parts are simply not sent.
     */
    public SlackMessageAttachment(String color, String title, String title_link, String text) {
        this.color = color;
        this.title = title;
        this.title_link = title_link;
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_link() {
        return title_link;
    }

    public String getText() {
        return text;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        // Only non-null fields are written. An attachment with every field null serialises as {}.
        JSONObject returnObj = new JSONObject();
        if (color != null) {
            returnObj.put("color", color);
        }
        if (title != null) {
            returnObj.put("title", title);
        }
        if (title_link != null) {
            returnObj.put("title_link", title_link);
        }
        if (text != null) {
            returnObj.put("text", text);
        }
        return returnObj;
    }
}
