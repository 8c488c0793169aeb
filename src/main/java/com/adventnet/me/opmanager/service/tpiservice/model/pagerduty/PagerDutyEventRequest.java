/*
 * Top-level PagerDuty event request holding the routing key, dedup key, event action, client
 * information, payload, and optional link and image lists. It implements the shared model
 * interface so it can be turned into request JSON. Serialization nests the payload's JSON and
 * writes every other field only when it is non-null. Errors from org.json are wrapped into
 * TPIException.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.pagerduty;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONException;
import org.json.JSONObject;

public class PagerDutyEventRequest implements TPIModelInterface {

    private PagerDutyEventPayload payload;
    /**
     * The JSON keys are written as literal strings in toJSONObject, so renaming these fields or
     * their accessors leaves the output keys unchanged.
     */
    private String routing_key;
    private String dedup_key;
    private String event_action;
    private String client;
    private String client_url;
    private TPIModelList<PagerDutyEventLink> links;
    private TPIModelList<PagerDutyEventImage> images;

    @Override
    public JSONObject toJSONObject() throws TPIException {
        JSONObject jsonFields = new JSONObject();
        try {
            if (this.payload != null) {
                jsonFields.put("payload", this.payload.toJSONObject());
            }
            if (this.routing_key != null) {
                jsonFields.put("routing_key", this.routing_key);
            }
            if (this.dedup_key != null) {
                jsonFields.put("dedup_key", this.dedup_key);
            }
            if (this.event_action != null) {
                jsonFields.put("event_action", this.event_action);
            }
            if (this.client != null) {
                jsonFields.put("client", this.client);
            }
            if (this.client_url != null) {
                jsonFields.put("client_url", this.client_url);
            }
            // The link and image lists are put as the TPIModelList objects themselves, with no
            // conversion call here. How they appear in the JSON therefore depends on how org.json
            // treats that type.
            if (this.links != null) {
                jsonFields.put("links", this.links);
            }
            if (this.images != null) {
                jsonFields.put("images", this.images);
            }
            return jsonFields;
        }
        catch (JSONException e) {
            throw new TPIException(e.toString(), e.getMessage());
        }
    }

    public PagerDutyEventPayload getPayload() {
        return this.payload;
    }

    public void setPayload(PagerDutyEventPayload value) {
        this.payload = value;
    }

    public String getRouting_key() {
        return this.routing_key;
    }

    public void setRouting_key(String value) {
        this.routing_key = value;
    }

    public String getDedup_key() {
        return this.dedup_key;
    }

    public void setDedup_key(String value) {
        this.dedup_key = value;
    }

    public String getEvent_action() {
        return this.event_action;
    }

    public void setEvent_action(String value) {
        this.event_action = value;
    }

    public String getClient() {
        return this.client;
    }
    public void setClient(String value) {
        this.client = value;
    }

    public String getClient_url() {
        return this.client_url;
    }

    public void setClient_url(String value) {
         this.client_url = value;
    }

    public TPIModelList<PagerDutyEventLink> getLinks() {
        return this.links;
    }

    public void setLinks(TPIModelList<PagerDutyEventLink> value) {
        this.links = value;
    }
    
    public TPIModelList<PagerDutyEventImage> getImages() {
        return this.images;
    }

    public void setImages(TPIModelList<PagerDutyEventImage> value) {
        this.images = value;
    }

}
