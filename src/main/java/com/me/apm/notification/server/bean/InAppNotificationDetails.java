package com.me.apm.notification.server.bean;

/**
 * Title, content, link and icon of one in-app notification.
 */
public class InAppNotificationDetails {

    /**
     * Nothing is checked or defaulted here, so unset fields stay null.
     */
    private String title;
    private String content;
    private String url;
    private String imagePath;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
}
