/*
 * Bundles a resource id with a JSONObject payload and two long timestamps, one for creation and
 * one for collection, as a plain mutable bean. Nothing is set at construction, so resourceId and
 * both times read 0 and jsonData null until set, and the JSONObject is held by reference rather
 * than copied.
 */
package com.adventnet.appmanager.serveragent.model;

import org.json.JSONObject;

public class AgentBulkDataInfo {

    private long resourceId;
    private JSONObject jsonData;
    private long creationTime;
    private long collectionTime;

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(long collectionTime) {
        this.collectionTime = collectionTime;
    }
}
