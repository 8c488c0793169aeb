package com.me.apm.integrations.api.v3.model;

/**
 * A Microsoft Teams team, or one channel of a team (ids as Microsoft Graph gives them).
 */
public class MSTeamsChannelModel {

    private String teamId;
    private String teamName;
    /**
     * listJoinedTeams leaves channelId and channelName null and fills only the team fields.
     * listChannels fills all four.
     */
    private String channelId;
    private String channelName;

    public String getTeamId() { return teamId; }
    public void setTeamId(String teamId) { this.teamId = teamId; }
    public String getTeamName() { return teamName; }
    public void setTeamName(String teamName) { this.teamName = teamName; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
}
