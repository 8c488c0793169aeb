package com.me.apm.googlecloudplatform.beans;

/**
 * One object of a Google Cloud Storage bucket listing.
 */
public class ObjectDetails {

    private String name;
    /**
     * Kept as text, as the Cloud Storage JSON API sends the size as a decimal string.
     */
    private String size;
    /**
     * RFC 3339 timestamp text, kept unparsed.
     */
    private String timeCreated;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getTimeCreated() { return timeCreated; }
    public void setTimeCreated(String timeCreated) { this.timeCreated = timeCreated; }
}
