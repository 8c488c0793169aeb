package com.adventnet.me.opmanager.service.tpiservice.model.slack;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

/**
 * A chat message whose toJSONObject writes only the optional fields that were set.
 */
public class SlackMessage implements TPIModelInterface {
    /**
     * Required
     * Channel, private group, or IM channel to send message to. Can be an encoded ID, or a name.
     */
    private String channel;

    /**
     * Optional
     * Message text.
     */
    private String text;

    /**
     * Optional
     * Pass true to post the message as the authed user, instead of as a bot.
     */
    private Boolean as_user;

    /**
     * Optional
     * Structured attachments of the message.
     */
    private TPIModelList<SlackMessageAttachment> attachments;

    /**
     * Optional
     * Emoji to use as the icon for this message.
     */
    private String icon_emoji;

    /**
     * Optional
     * URL to an image to use as the icon for this message
     */
    private String icon_url;

    /**
     * Optional
     * Find and link channel names and usernames.
     */
    private Boolean link_names;

    /**
     * Optional
     * Disable Slack markup parsing by setting to false.
     */
    private Boolean mrkdwn;

    /**
     * Optional
     * How the message text is parsed.
     */
    private String parse;

    /**
     * Optional
     * Used in conjunction with thread_ts and indicates whether reply should be made visible to everyone in the channel or conversation.
     */
    private Boolean reply_broadcast;

    /**
     * Optional
     * Another message's ts value, to make this message a reply.
     */
    private String thread_ts;

    /**
     * Optional
     * Pass false to disable unfurling of primarily text-based content
     */
    private Boolean unfurl_links;

    /**
     * Optional
     * Pass false to disable unfurling of media content.
     */
    private Boolean unfurl_media;

    /**
     * Optional
     * Set your bot's user name.
     */
    private String username;

	/*
	-------------------------------------- Constructor -----------------------------------------------
	 */

    public SlackMessage(String channel, String text, Boolean as_user, TPIModelList<SlackMessageAttachment> attachments, String icon_emoji, String icon_url, Boolean link_names, Boolean mrkdwn, String parse, Boolean reply_broadcast, String thread_ts, Boolean unfurl_links, Boolean unfurl_media, String username) {
        this.channel = channel;
        this.text = text;
        this.as_user = as_user;
        this.attachments = attachments;
        this.icon_emoji = icon_emoji;
        this.icon_url = icon_url;
        this.link_names = link_names;
        this.mrkdwn = mrkdwn;
        this.parse = parse;
        this.reply_broadcast = reply_broadcast;
        this.thread_ts = thread_ts;
        this.unfurl_links = unfurl_links;
        this.unfurl_media = unfurl_media;
        this.username = username;
    }

    /**
     * Only channel and text are set; every Boolean option stays null and is therefore left out of
     * the JSON.
     */
    public SlackMessage(String channel, String text) {
        this.channel = channel;
        this.text = text;
    }

    public SlackMessage(String channel, String text, TPIModelList<SlackMessageAttachment> attachments) {
        this.channel = channel;
        this.text = text;
        this.attachments = attachments;
    }

    /**
     * Sends to the channel's id; a null channel object throws NullPointerException here.
     */
    public SlackMessage(SlackChannel channel, TPIModelList<SlackMessageAttachment> attachments) {
        this.channel = channel.getId();
        this.attachments = attachments;
    }

	/*
	----------------------------------- Getters and Setters ------------------------------------------
	 */

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getAs_user() {
        return as_user;
    }

    public void setAs_user(Boolean as_user) {
        this.as_user = as_user;
    }

    public TPIModelList<SlackMessageAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(TPIModelList<SlackMessageAttachment> attachments) {
        this.attachments = attachments;
    }

    public String getIcon_emoji() {
        return icon_emoji;
    }

    public void setIcon_emoji(String icon_emoji) {
        this.icon_emoji = icon_emoji;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public Boolean getLink_names() {
        return link_names;
    }

    public void setLink_names(Boolean link_names) {
        this.link_names = link_names;
    }

    public Boolean getMrkdwn() {
        return mrkdwn;
    }

    public void setMrkdwn(Boolean mrkdwn) {
        this.mrkdwn = mrkdwn;
    }

    public String getParse() {
        return parse;
    }

    public void setParse(String parse) {
        this.parse = parse;
    }

    public Boolean getReply_broadcast() {
        return reply_broadcast;
    }

    public void setReply_broadcast(Boolean reply_broadcast) {
        this.reply_broadcast = reply_broadcast;
    }

    public String getThread_ts() {
        return thread_ts;
    }

    public void setThread_ts(String thread_ts) {
        this.thread_ts = thread_ts;
    }

    public Boolean getUnfurl_links() {
        return unfurl_links;
    }

    public void setUnfurl_links(Boolean unfurl_links) {
        this.unfurl_links = unfurl_links;
    }

    public Boolean getUnfurl_media() {
        return unfurl_media;
    }

    public void setUnfurl_media(Boolean unfurl_media) {
        this.unfurl_media = unfurl_media;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

	/*
	-------------------------------------------- Methods -----------------------------------------------
	 */

    @Override
    public JSONObject toJSONObject() throws TPIException {
        // Channel is always put first; if it is null, org.json drops the key, so the JSON then has
        // no channel.
        JSONObject returnObj = new JSONObject();
        returnObj.put("channel", channel);

        // Each optional field is written only when non-null, so an unset Boolean is omitted rather
        // than sent as false.
        if (text != null) {
            returnObj.put("text", text);
        }

        if (as_user != null) {
            returnObj.put("as_user", as_user);
        }

        if (icon_emoji != null) {
            returnObj.put("icon_emoji", icon_emoji);
        }

        if (icon_url != null) {
            returnObj.put("icon_url", icon_url);
        }

        if (link_names != null) {
            returnObj.put("link_names", link_names);
        }

        if (mrkdwn != null) {
            returnObj.put("mrkdwn", mrkdwn);
        }

        if (parse != null) {
            returnObj.put("parse", parse);
        }

        if (reply_broadcast != null) {
            returnObj.put("reply_broadcast", reply_broadcast);
        }

        if (thread_ts != null) {
            returnObj.put("thread_ts", thread_ts);
        }

        if (unfurl_links != null) {
            returnObj.put("unfurl_links", unfurl_links);
        }

        if (unfurl_media != null) {
            returnObj.put("unfurl_media", unfurl_media);
        }

        if (username != null) {
            returnObj.put("username", username);
        }

        // Attachments are serialized through the list's own toJSONArray; an empty list still
        // writes an empty array.
        if (this.attachments != null) {
            returnObj.put("attachments", attachments.toJSONArray());
        }
        return returnObj;
    }

}
