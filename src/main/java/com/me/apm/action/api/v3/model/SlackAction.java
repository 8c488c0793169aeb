package com.me.apm.action.api.v3.model;

/**
 * A Slack action: who it is sent as and to, the member or channel, and the messages.
 */
public class SlackAction {

    /**
     * A primitive, so an unset action id reads as 0, while the String fields read as null.
     */
    private long actionId;
    private String id;
    private String displayName;
    private String sendAs;
    private String sendTo;
    /**
     * The member and the channel are both kept. Nothing here makes them exclusive or decides which
     * one is used.
     */
    private String memberDetail;
    private String channelDetail;
    private String titleMessage;
    private String detailMessage;

    public long getActionId() { return actionId; }
    public void setActionId(long actionId) { this.actionId = actionId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getSendAs() { return sendAs; }
    public void setSendAs(String sendAs) { this.sendAs = sendAs; }
    public String getSendTo() { return sendTo; }
    public void setSendTo(String sendTo) { this.sendTo = sendTo; }
    public String getMemberDetail() { return memberDetail; }
    public void setMemberDetail(String memberDetail) { this.memberDetail = memberDetail; }
    public String getChannelDetail() { return channelDetail; }
    public void setChannelDetail(String channelDetail) { this.channelDetail = channelDetail; }
    public String getTitleMessage() { return titleMessage; }
    public void setTitleMessage(String titleMessage) { this.titleMessage = titleMessage; }
    public String getDetailMessage() { return detailMessage; }
    public void setDetailMessage(String detailMessage) { this.detailMessage = detailMessage; }
}
