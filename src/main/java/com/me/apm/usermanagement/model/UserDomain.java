package com.me.apm.usermanagement.model;

/**
 * A directory (AD/LDAP) domain users sign in with.
 */
public class UserDomain {

    /**
     * Primitive, so 0 until set; UserGroup and UserProfile use a Long id that stays null instead.
     */
    private long id;
    private String name;
    private String controller;
    /**
     * 0 when never set, as the int default.
     */
    private int port;
    private String directoryService;
    private String protocol;
    private String userPermissions;
    /**
     * False unless set.
     */
    private boolean saveDomainUserPassword;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getController() { return controller; }
    public void setController(String controller) { this.controller = controller; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getDirectoryService() { return directoryService; }
    public void setDirectoryService(String directoryService) { this.directoryService = directoryService; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public String getUserPermissions() { return userPermissions; }
    public void setUserPermissions(String userPermissions) { this.userPermissions = userPermissions; }
    public boolean isSaveDomainUserPassword() { return saveDomainUserPassword; }
    public void setSaveDomainUserPassword(boolean saveDomainUserPassword) { this.saveDomainUserPassword = saveDomainUserPassword; }
}
