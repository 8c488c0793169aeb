package com.me.apm.googlecloudplatform.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a Google Cloud Storage object listing.
 */
public class ListObjects {

    /**
     * Starts empty, so a page with no items gives an empty list unless setItems puts null.
     */
    private List<ObjectDetails> items = new ArrayList<>();
    /**
     * Null on the last page of a listing.
     */
    private String nextPageToken;

    public List<ObjectDetails> getItems() { return items; }
    public void setItems(List<ObjectDetails> items) { this.items = items; }
    public String getNextPageToken() { return nextPageToken; }
    public void setNextPageToken(String nextPageToken) { this.nextPageToken = nextPageToken; }
}
