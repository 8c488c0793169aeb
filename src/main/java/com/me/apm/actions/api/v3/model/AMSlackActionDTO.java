package com.me.apm.actions.api.v3.model;

/**
 * An executed Slack action: sent as/to, channel and message.
 */
public class AMSlackActionDTO extends AMActionDTO {

    private String actionName;
    /**
     * Getters getSendAS and getSendTO give properties sendAS and sendTO, not the sendAs and sendTo
     * used by the audit filter.
     */
    private String sendAS;
    private String sendTO;
    private String channelName;
    private String message;

    public String getActionName() { return actionName; }
    public void setActionName(String actionName) { this.actionName = actionName; }
    public String getSendAS() { return sendAS; }
    public void setSendAS(String sendAS) { this.sendAS = sendAS; }
    public String getSendTO() { return sendTO; }
    public void setSendTO(String sendTO) { this.sendTO = sendTO; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
