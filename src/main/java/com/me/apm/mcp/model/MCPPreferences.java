/*
 * Holds one per-user flag for whether the intro was acknowledged; it stays null, and out of JSON,
 * until set.
 */
package com.me.apm.mcp.model;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MCPPreferences {

    private Boolean introAcknowledged;

    public Boolean getIntroAcknowledged() {
        return introAcknowledged;
    }

    public void setIntroAcknowledged(Boolean introAcknowledged) {
        this.introAcknowledged = introAcknowledged;
    }
}
