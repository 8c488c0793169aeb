package com.me.apm.usermanagement.model;

import java.util.List;

/**
 * A user group: name, authentication, domain, login role, its users and monitor groups.
 */
public class UserGroup {

    /**
     * Null until set.
     */
    private Long id;
    private String name;
    private String authentication;
    private String domainName;
    private String userLoginRole;
    /**
     * The getters and setters hand over this list itself, not a copy, so callers share and can
     * change it.
     */
    private List<String> userProfile;
    /**
     * Same sharing as userProfile: the caller's list is stored and returned as is.
     */
    private List<String> monitorGroup;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAuthentication() { return authentication; }
    public void setAuthentication(String authentication) { this.authentication = authentication; }
    public String getDomainName() { return domainName; }
    public void setDomainName(String domainName) { this.domainName = domainName; }
    public String getUserLoginRole() { return userLoginRole; }
    public void setUserLoginRole(String userLoginRole) { this.userLoginRole = userLoginRole; }
    public List<String> getUserProfile() { return userProfile; }
    public void setUserProfile(List<String> userProfile) { this.userProfile = userProfile; }
    public List<String> getMonitorGroup() { return monitorGroup; }
    public void setMonitorGroup(List<String> monitorGroup) { this.monitorGroup = monitorGroup; }
}
