package com.me.apm.core.common.monitors.model;

import java.util.List;

/**
 * A monitor group: id, name, type and its child resource ids.
 */
public class MonitorGroup {

    private long groupId;
    private String groupName;
    private int type;
    /**
     * Stays null, not empty, unless set; neither constructor fills it.
     */
    private List<Long> childIds;
    private String probeName;

    public MonitorGroup() {
    }

    /**
     * Leaves type 0 and childIds and probeName null.
     */
    public MonitorGroup(String groupName, long groupId) {
        this.groupName = groupName;
        this.groupId = groupId;
    }

    public long getGroupId() { return groupId; }
    public void setGroupId(long groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public List<Long> getChildIds() { return childIds; }
    public void setChildIds(List<Long> childIds) { this.childIds = childIds; }
    public String getProbeName() { return probeName; }
    public void setProbeName(String probeName) { this.probeName = probeName; }
}
