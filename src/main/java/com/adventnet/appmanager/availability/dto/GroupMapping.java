package com.adventnet.appmanager.availability.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The children of a monitor group: its monitors (childId) and its sub groups.
 */
public class GroupMapping {
    /**
     * Both lists start empty, so the add methods work without a set call. A set call replaces the
     * list with the one given, and later adds go into that list.
     */
    private List<Long> childId = new ArrayList<>();
    private List<Long> subGroups = new ArrayList<>();

    public List<Long> getChildId() {
        return childId;
    }

    public void setChildId(List<Long> childId) {
        this.childId = childId;
    }

    public void addChildId(Long item) {
        this.childId.add(item);
    }

    public List<Long> getSubGroups() {
        return subGroups;
    }

    public void setSubGroups(List<Long> subGroups) {
        this.subGroups = subGroups;
    }

    public void addSubGroup(Long item) {
        this.subGroups.add(item);
    }

    @Override
    public String toString() {
        return "GroupMapping{" +
            "childId=" + childId +
            ", subGroups=" + subGroups +
            '}';
    }
}
