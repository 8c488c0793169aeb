/*
 * Holds alert status entries grouped by a string key, plus a key-to-display-name map, serialized
 * as "displayNames" and "data" rather than under the field names.
 */
package com.me.apm.core.common.monitors.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertStatusDetails
{
    @JsonProperty("displayNames")
    private Map<String, String> displayName;
    @JsonProperty("data")
    private Map<String, List<AlertStatusMeta>> status;

    public AlertStatusDetails()
    {
        // status starts as an empty map, so getStatus on a new instance returns non-null;
        // displayName has no such default and stays null until set.
        status = new HashMap<String, List<AlertStatusMeta>>();
    }

    public Map<String, String> getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(Map<String, String> displayName)
    {
        this.displayName = displayName;
    }

    public Map<String, List<AlertStatusMeta>> getStatus()
    {
        return status;
    }

    public void setStatus(Map<String, List<AlertStatusMeta>> status)
    {
        this.status = status;
    }
}
