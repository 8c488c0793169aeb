package com.me.apm.actions.api.v3.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action profile: id, name, type, enabled, how many use it, business hours, and its
 * type-specific details (filled on request).
 */
public class ActionProfileDTO {

    private long actionId;
    private String displayName;
    private int type;
    private boolean enabled;
    private int usedByCount;
    private boolean useBH;
    /**
     * Stays null until the first addDetail call; there is no setter, and getDetails returns null
     * for a profile with no details.
     */
    private Map<String, Object> details;

    public void addDetail(String key, Object value) {
        if (details == null) {
            // LinkedHashMap keeps details in the order they were added; adding an existing key
            // again replaces its value but keeps its first position.
            details = new LinkedHashMap<>();
        }
        details.put(key, value);
    }

    public long getActionId() { return actionId; }
    public void setActionId(long actionId) { this.actionId = actionId; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getUsedByCount() { return usedByCount; }
    public void setUsedByCount(int usedByCount) { this.usedByCount = usedByCount; }
    public boolean isUseBH() { return useBH; }
    public void setUseBH(boolean useBH) { this.useBH = useBH; }
    /**
     * Returns the held map itself, so changes made by the caller show up in this profile.
     */
    public Map<String, Object> getDetails() { return details; }
}
