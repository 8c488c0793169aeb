package com.me.cp.pojo;

import java.sql.Timestamp;

/**
 * An account of a PAM resource: its id, user name, password, whether it is a favourite and when
 * it last changed.
 */
public class PAMAccount {

    private Long resourceId;
    private String accountId;
    private String userName;
    private String password;
    private String description;
    /**
     * Primitive, so the four-argument constructor leaves it false. description and
     * lastModifiedTime stay null.
     */
    private boolean favourite;
    private Timestamp lastModifiedTime;

    /**
     * Neither constructor sets lastModifiedTime; only setLastModifiedTime fills it.
     */
    public PAMAccount(Long resourceId, String accountId, String userName, String password) {
        this.resourceId = resourceId;
        this.accountId = accountId;
        this.userName = userName;
        this.password = password;
    }

    public PAMAccount(Long resourceId, String accountId, String userName, String password, String description, Boolean favourite) {
        // Chained so both constructors set resource, account id, user name and password the same
        // way.
        this(resourceId, accountId, userName, password);
        this.description = description;
        // A null favourite counts as false, so the field never needs a null check.
        this.favourite = favourite != null && favourite;
    }

    public Long getResourceId() { return resourceId; }
    public void setResourceId(Long resourceId) { this.resourceId = resourceId; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
    public Timestamp getLastModifiedTime() { return lastModifiedTime; }
    public void setLastModifiedTime(Timestamp lastModifiedTime) { this.lastModifiedTime = lastModifiedTime; }
}
