/*
 * Holds the details of one server-agent action as a mutable bean, filled either through its
 * setters or through the nested Builder returned by builder(). Setting the action, whether on the
 * bean or on the builder, also copies its request type into actionType, so the two agree unless
 * setActionType is called afterwards. The Builder writes straight into one private instance and
 * hands it over on build(), after which that Builder cannot be used again.
 */
package com.adventnet.appmanager.serveragent.model;

import com.site24x7.plus.server.util.dto.AgentChecksumObject;
import com.site24x7.plus.server.util.enums.ServerAgentWMSActions;
import com.site24x7.plus.server.util.enums.SubAgentType;

import java.util.Map;

public class ActionDetailsPojo {

    /**
     * Primitive fields read 0 and object fields null until set; subType is the one field that
     * starts non-null.
     */
    private long id;
    private SubAgentType subAgentType;
    private long resourceId;
    private long oldResourceId;
    /**
     * Derived from action.getRequestType() by both setAction methods, but setActionType can
     * overwrite it on its own, so it may then differ from action.
     */
    private String actionType;
    private String jsonData;
    private int status;
    private long childId;
    private String serviceName;
    private ServerAgentWMSActions action;
    private int actionProcessingType;
    /**
     * Both maps are stored by reference, so later changes the caller makes to a passed map show
     * through the getters.
     */
    private Map<String,Object> requestData;
    private Map<String,Object> additionalParams;

    public SubAgentType getSubAgentType() {
        return subAgentType;
    }

    public void setSubAgentType(SubAgentType subAgentType) {
        this.subAgentType = subAgentType;
    }

    public AgentChecksumObject getAgentCheckSum() {
        return agentCheckSum;
    }

    /**
     * Starts as the empty string rather than null, so getSubType returns a non-null value unless
     * null is set explicitly.
     */
    private String subType = "";
    private String fsoActionType;
    private AgentChecksumObject agentCheckSum;

    public void setAgentCheckSum(AgentChecksumObject agentCheckSum) {
        this.agentCheckSum = agentCheckSum;
    }

    public String getFsoActionType() {
        return fsoActionType;
    }

    public void setFsoActionType(String fsoActionType) {
        this.fsoActionType = fsoActionType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }



    public Map<String,Object> getRequestData() {
        return requestData;
    }

    public void setRequestData(Map<String,Object> requestData) {
        this.requestData = requestData;
    }

    public Map<String, Object> getAdditionalParams() {
        return additionalParams;
    }

    public void setAdditionalParams(Map<String, Object> additionalParams) {
        this.additionalParams = additionalParams;
    }

    public int getActionProcessingType() {
        return actionProcessingType;
    }

    public void setActionProcessingType(int actionProcessingType) {
        this.actionProcessingType = actionProcessingType;
    }

    public ServerAgentWMSActions getAction() {
        return action;
    }

    /**
     * getRequestType() runs before either assignment, so a null action throws NullPointerException
     * and leaves both action and actionType unchanged.
     */
    public void setAction(ServerAgentWMSActions action) {
        this.actionType = action.getRequestType();
        this.action = action;
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getResourceId() {
        return resourceId;
    }

    /**
     * Whatever the parameter name says, this sets resourceId; setOldResourceId below likewise sets
     * oldResourceId.
     */
    public void setResourceId(long agentKey) {
        this.resourceId = agentKey;
    }

    public long getOldResourceId() {
        return oldResourceId;
    }

    public void setOldResourceId(long oldAgentKey) {
        this.oldResourceId = oldAgentKey;
    }

    public String getActionType() {
        return actionType;
    }

    /**
     * Replaces the value setAction derived without touching action itself.
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Builder method that supports method chaining of Action Data */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each Builder owns one fresh ActionDetailsPojo, and every setter writes a field directly and
     * returns this so calls can be chained.
     */
    public static class Builder {

        ActionDetailsPojo actionInfo = new ActionDetailsPojo();

        /**
         * Private, so a Builder can only be obtained through ActionDetailsPojo.builder().
         */
        private Builder() {

        }

        /**
         * Nulls its reference before returning, so a second build() returns null and any setter
         * called after build() throws NullPointerException.
         */
        public ActionDetailsPojo build() {
            ActionDetailsPojo toRet = actionInfo;
            actionInfo = null;
            return toRet;
        }

        public Builder setResourceId(long resourceId) {
            this.actionInfo.resourceId = resourceId;
            return this;
        }

        public Builder setOldResourceId(long oldResourceId) {
            this.actionInfo.oldResourceId = oldResourceId;
            return this;
        }

        public Builder setChildId(long childId) {
            this.actionInfo.childId = childId;
            return this;
        }

        public Builder setServiceName(String serviceName) {
            this.actionInfo.serviceName = serviceName;
            return this;
        }

        /**
         * Writes into childId, widening the int to long, so this and setChildId share one field
         * and whichever runs last wins; for example setChildId(7) then setPollInterval(300) leaves
         * childId at 300.
         */
        public Builder setPollInterval(int pollInterval) {
            this.actionInfo.childId = pollInterval;
            return this;
        }

        /**
         * Fills subType, the same field the bean's setSubType sets.
         */
        public Builder setSubActionType(String subActionType) {
            this.actionInfo.subType = subActionType;
            return this;
        }

        /**
         * Takes a raw Map, so key and value types are not checked at compile time and the
         * reference is stored as given.
         */
        public Builder setRequestData(Map requestData) {
            this.actionInfo.requestData = requestData;
            return this;
        }

        public Builder setAdditionalParams(Map<String,Object> additionalParams) {
            this.actionInfo.additionalParams = additionalParams;
            return this;
        }

        /**
         * Unlike the bean setter, action is stored before getRequestType() runs, so a null action
         * is recorded and then throws NullPointerException with actionType left as it was.
         */
        public Builder setAction(ServerAgentWMSActions action) {
            this.actionInfo.action = action;
            this.actionInfo.actionType = action.getRequestType();
            return this;
        }

    }

}
