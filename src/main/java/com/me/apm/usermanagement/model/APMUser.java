package com.me.apm.usermanagement.model;

/**
 * A user of the web client as the user-management DAO reads it: id, name, e-mail, role and the
 * restricted-admin flag (0 = delegated admin).
 */
public class APMUser {

    /**
     * userID is a Long, so unlike restrictedAdmin it can be null when unset.
     */
    private Long userID;
    private String name;
    private String email;
    private String description;
    private String role;
    /**
     * A primitive int, so an unset value reads 0, which the class comment reads as delegated
     * admin.
     */
    private int restrictedAdmin;

    public Long getUserID() { return userID; }
    public void setUserID(Long userID) { this.userID = userID; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getRole() { return role; }
    public void setRole(String role) { this.role = role; }
    public int getRestrictedAdmin() { return restrictedAdmin; }
    public void setRestrictedAdmin(int restrictedAdmin) { this.restrictedAdmin = restrictedAdmin; }
}
