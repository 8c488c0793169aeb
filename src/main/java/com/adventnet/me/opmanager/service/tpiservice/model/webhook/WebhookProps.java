package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/**
 * One property of a webhook (row of WebHookProps): a header, custom field or authentication entry, with its type, key and value.
 */
public class WebhookProps implements TPIModelInterface {

    /**
     * Primitive, so it is 0 after the no-arg or three-argument constructor, while id stays null.
     */
    private long wid;
    private Long id;
    private String type;
    private String key;
    private String value;

    public WebhookProps() {
    }

    /**
     * Leaves wid at 0 and id null.
     */
    public WebhookProps(String type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public WebhookProps(long wid, Long id, String type, String key, String value) {
        this.wid = wid;
        this.id = id;
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public long getWid() {
        return wid;
    }

    public void setWid(long wid) {
        this.wid = wid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject returnObj = new JSONObject();
        // wid is always written, as 0 when unset. A null id, type, key or value leaves its key
        // out.
        returnObj.put("wid", wid);
        returnObj.put("id", id);
        returnObj.put("type", type);
        returnObj.put("key", key);
        returnObj.put("value", value);
        return returnObj;
    }
}
