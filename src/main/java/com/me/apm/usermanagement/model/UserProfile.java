package com.me.apm.usermanagement.model;

import java.util.List;

/**
 * A user as the user-management list shows it.
 */
public class UserProfile {

    /**
     * Null until set.
     */
    private Long id;
    private String name;
    private String emailId;
    private String description;
    private String role;
    private String userImage;
    private String userStatus;
    private String authentication;
    private String domainName;
    /**
     * The setter stores the caller's list and the getter returns that same list, so changes on
     * either side show in this profile.
     */
    private List<String> userGroup;
    /**
     * Shared with the caller in the same way as userGroup.
     */
    private List<String> monitorGroup;
    /**
     * Primitive, so 0 when never set.
     */
    private long activeSessions;
    /**
     * Kept as text, so this class neither parses nor checks the format.
     */
    private String lastLoginTime;
    private String previousLoginTime;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmailId() { return emailId; }
    public void setEmailId(String emailId) { this.emailId = emailId; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public String getUserImage() { return userImage; }
    public void setUserImage(String userImage) { this.userImage = userImage; }
    public String getUserStatus() { return userStatus; }
    public void setUserStatus(String userStatus) { this.userStatus = userStatus; }
    public String getAuthentication() { return authentication; }
    public void setAuthentication(String authentication) { this.authentication = authentication; }
    public String getDomainName() { return domainName; }
    public void setDomainName(String domainName) { this.domainName = domainName; }
    public List<String> getUserGroup() { return userGroup; }
    public void setUserGroup(List<String> userGroup) { this.userGroup = userGroup; }
    public List<String> getMonitorGroup() { return monitorGroup; }
    public void setMonitorGroup(List<String> monitorGroup) { this.monitorGroup = monitorGroup; }
    public long getActiveSessions() { return activeSessions; }
    public void setActiveSessions(long activeSessions) { this.activeSessions = activeSessions; }
    public String getLastLoginTime() { return lastLoginTime; }
    public void setLastLoginTime(String lastLoginTime) { this.lastLoginTime = lastLoginTime; }
    public String getPreviousLoginTime() { return previousLoginTime; }
    public void setPreviousLoginTime(String previousLoginTime) { this.previousLoginTime = previousLoginTime; }
}
