/*
 * Plain holder of a settings record: an id, boolean flags, a JSONArray of tags and an Integer
 * removal time. All are exposed through getters and setters with no checks or defaults beyond
 * Java's own.
 */
package com.adventnet.cf.core.action.util;

import org.json.JSONArray;

public class CFSettings {

    /**
     * The boxed Long and Integer fields start as null while the boolean flags start as false, so
     * callers must handle a missing id or removal time before unboxing.
     */
    private Long settingsId;
    private boolean stopDiscovery;
    private JSONArray applyTagsToChild;
    private boolean muteTerminationAlerts;
    private boolean removeTerminatedResources;
    private Integer resourceRemovalTime;
    private boolean isAutoGroupCreationAllowed;

    public Long getSettingsId() {
        return settingsId;
    }

    public boolean isStopDiscovery() {
        return stopDiscovery;
    }

    public JSONArray getApplyTagsToChild() {
        return applyTagsToChild;
    }

    public boolean isMuteTerminationAlerts() {
        return muteTerminationAlerts;
    }

    public boolean isRemoveTerminatedResources() {
        return removeTerminatedResources;
    }

    public Integer getResourceRemovalTime() {
        return resourceRemovalTime;
    }

    public boolean isAutoGroupCreationAllowed() {
        return isAutoGroupCreationAllowed;
    }

    public void setSettingsId(Long settingsId) {
        this.settingsId = settingsId;
    }

    public void setStopDiscovery(boolean stopDiscovery) {
        this.stopDiscovery = stopDiscovery;
    }

    /**
     * The given array is stored as is, so later changes the caller makes to it show through
     * getApplyTagsToChild.
     */
    public void setApplyTagsToChild(JSONArray applyTagsToChild) {
        this.applyTagsToChild = applyTagsToChild;
    }

    public void setMuteTerminationAlerts(boolean muteTerminationAlerts) {
        this.muteTerminationAlerts = muteTerminationAlerts;
    }

    public void setRemoveTerminatedResources(boolean removeTerminatedResources) {
        this.removeTerminatedResources = removeTerminatedResources;
    }

    public void setResourceRemovalTime(Integer resourceRemovalTime) {
        this.resourceRemovalTime = resourceRemovalTime;
    }

    /**
     * The field keeps its "is" prefix while this setter drops it, matching the getter
     * isAutoGroupCreationAllowed.
     */
    public void setAutoGroupCreationAllowed(boolean autoGroupCreationAllowed) {
        isAutoGroupCreationAllowed = autoGroupCreationAllowed;
    }

}
