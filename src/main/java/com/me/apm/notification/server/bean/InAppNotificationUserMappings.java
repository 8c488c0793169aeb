package com.me.apm.notification.server.bean;

import java.util.List;

/**
 * Who receives an in-app notification: the roles and/or the user ids.
 */
public class InAppNotificationUserMappings {

    /**
     * Either list may be null when unset. The setters keep the caller's list itself, so later
     * changes to it show here.
     */
    private List<String> roles;
    private List<Long> userIds;

    public List<String> getRoles() { return roles; }
    public void setRoles(List<String> roles) { this.roles = roles; }
    public List<Long> getUserIds() { return userIds; }
    public void setUserIds(List<Long> userIds) { this.userIds = userIds; }
}
