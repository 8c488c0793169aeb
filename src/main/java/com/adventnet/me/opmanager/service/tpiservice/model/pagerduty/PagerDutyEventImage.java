package com.adventnet.me.opmanager.service.tpiservice.model.pagerduty;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * An image shown with a PagerDuty event (Events API v2 "images").
 */
public class PagerDutyEventImage implements TPIModelInterface {

    private String src;
    private String href;
    private String alt;

    public PagerDutyEventImage(String src, String href, String alt) {
        this.src = src;
        this.href = href;
        this.alt = alt;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    /**
     * A null field is left out rather than sent as JSON null, so an image built with only src
     * serializes as {"src": ...}. No field is required here.
     */
    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();
        returnObj.put("src", src);
        returnObj.put("href", href);
        returnObj.put("alt", alt);
        return returnObj;
    }
}
