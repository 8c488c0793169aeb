package com.adventnet.me.opmanager.service.tpiservice.model.pagerduty;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * A link shown with a PagerDuty event (Events API v2 "links").
 */
public class PagerDutyEventLink implements TPIModelInterface {

    private String href;
    private String text;

    public PagerDutyEventLink(String href, String text) {
        this.href = href;
        this.text = text;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * A null href or text is dropped from the JSON instead of being sent as null. Neither is
     * checked here.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("href", href);
        returnObj.put("text", text);
        return returnObj;
    }
}
