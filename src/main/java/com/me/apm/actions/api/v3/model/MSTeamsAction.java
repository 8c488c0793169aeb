package com.me.apm.actions.api.v3.model;

/**
 * A Microsoft Teams action (type 36, AM_MSTEAMS_ACTION): the channel it posts to and the title and
 * detail message templates.
 */
public class MSTeamsAction {

    private long id;
    /**
     * Has a setter but no getter, so readers that go through getters never see this value.
     */
    private long integrationId;
    /**
     * Ids and display names of team and channel are set separately; nothing here keeps them
     * consistent.
     */
    private String teamId;
    private String teamName;
    private String channelId;
    private String channelName;
    /**
     * Title and detail are message templates, not the final text that was sent.
     */
    private String titleMessage;
    private String detailMessage;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public void setIntegrationId(long integrationId) { this.integrationId = integrationId; }
    public String getTeamId() { return teamId; }
    public void setTeamId(String teamId) { this.teamId = teamId; }
    public String getTeamName() { return teamName; }
    public void setTeamName(String teamName) { this.teamName = teamName; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public String getTitleMessage() { return titleMessage; }
    public void setTitleMessage(String titleMessage) { this.titleMessage = titleMessage; }
    public String getDetailMessage() { return detailMessage; }
    public void setDetailMessage(String detailMessage) { this.detailMessage = detailMessage; }
}
