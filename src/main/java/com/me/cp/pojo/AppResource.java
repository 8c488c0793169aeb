package com.me.cp.pojo;

import java.util.List;

/**
 * An application resource (monitor) offered to the PAM server: id, name, address, type, module
 * and its account names.
 */
public class AppResource {

    /**
     * Primitive; sync hands it over, boxed, as the monitor id.
     */
    private long id;
    private String name;
    private String address;
    private String type;
    private String module;
    /**
     * Not set by the constructor, so null until setUserNames; sync skips resources with null
     * names.
     */
    private List<String> userNames;

    public AppResource(long id, String name, String address, String type, String module) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.type = type;
        this.module = module;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getModule() { return module; }
    public void setModule(String module) { this.module = module; }
    public List<String> getUserNames() { return userNames; }
    public void setUserNames(List<String> userNames) { this.userNames = userNames; }
}
