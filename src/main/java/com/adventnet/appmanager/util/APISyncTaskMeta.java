/*
 * Mutable carrier for one API call to another server: its payload with serialisation and
 * encryption flags, target URL, method, destination server, task identifiers, timeout and retry
 * count. It has no behaviour beyond getters, setters and toString, so the meaning of each field is
 * decided by the code that fills and reads it. Defaults are content type application/json, timeout
 * 60000, zero retries and an empty masDetails map.
 */
package com.adventnet.appmanager.util;

import java.util.HashMap;
import java.util.Map;

public class APISyncTaskMeta {
    /**
     * Used unless setContentType overrides it.
     */
    private String contentType="application/json";
    private Object payload;
    private String rawParams;
    private boolean isPreSerialized;
    private String[] encryptedValues;
    private boolean encryptAllData;

    private String apiUrl;
    private String method;
    private String serverId; //represents the destination server id
    private long taskId;
    private int taskType;
    private int task;
    /**
     * Default 60000 unless setTimeout changes it.
     */
    private int timeout=60000;
    private int retries=0;

    /**
     * Starts as an empty map, so getMasDetails returns null only after setMasDetails(null).
     */
    private Map<String,String> masDetails=new HashMap<>();

    /**
     * path is stored as apiUrl; taskId stays 0, both flags false, and rawParams and
     * encryptedValues null.
     */
    public APISyncTaskMeta(Object payload, String path, String method, String serverId,int taskType,int task){
        this.payload = payload;
        this.apiUrl = path;
        this.method = method;
        this.serverId=serverId;
        this.taskType=taskType;
        this.task=task;
    }

    /**
     * Leaves every field at its default, so callers must set URL, method and server through
     * setters.
     */
    public APISyncTaskMeta(){};

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public boolean isPreSerialized() {
        return isPreSerialized;
    }

    public void setPreSerialized(boolean preSerialized) {
        isPreSerialized = preSerialized;
    }

    public String[] getEncryptedValues() {
        return encryptedValues;
    }

    public void setEncryptedValues(String[] encryptedValues) {
        this.encryptedValues = encryptedValues;
    }

    public boolean isEncryptAllData() {
        return encryptAllData;
    }

    public void setEncryptAllData(boolean encryptAllData) {
        this.encryptAllData = encryptAllData;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTask() {
        return task;
    }

    public void setTask(int task) {
        this.task = task;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Returns the stored map itself, so changes made by the caller show up in this object.
     */
    public Map<String, String> getMasDetails() {
        return masDetails;
    }

    public void setMasDetails(Map<String, String> masDetails) {
        this.masDetails = masDetails;
    }

    public String getRawParams() {
        return rawParams;
    }

    public void setRawParams(String rawParams) {
        this.rawParams = rawParams;
    }

    /**
     * Leaves out payload, rawParams, encryptedValues, encryptAllData and retries.
     */
    @Override
    public String toString() {
        return "APISyncTaskMeta{" +
                "contentType='" + contentType + '\'' +
                ", isPreSerialized=" + isPreSerialized +
                ", apiUrl='" + apiUrl + '\'' +
                ", method='" + method + '\'' +
                ", serverId='" + serverId + '\'' +
                ", taskId=" + taskId +
                ", taskType=" + taskType +
                ", task=" + task +
                ", timeout=" + timeout +
                ", masDetails=" + masDetails +
                '}';
    }

    public int getRetries() {
        return retries;
    }

    /**
     * Starts at 0 when never set.
     */
    public void setRetries(int retries) {
        this.retries = retries;
    }
}
