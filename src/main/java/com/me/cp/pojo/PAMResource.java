package com.me.cp.pojo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A resource of the PAM server with its accounts and, once mapped, the application's monitor.
 */
public class PAMResource {

    private Long id;
    private String name;
    private String description;
    private String type;
    /**
     * Given by the constructor and never derived from pamAccounts, so the count and the list can
     * differ.
     */
    private Integer accountCount;
    /**
     * The constructor leaves moid and last_updated_time null until their setters fill them.
     */
    private Long moid;
    private Timestamp last_updated_time;
    /**
     * Starts empty so addPamAccount works at once. getPamAccounts hands out this same list, so
     * callers can change it, and setPamAccounts replaces it.
     */
    private List<PAMAccount> pamAccounts = new ArrayList<>();

    public PAMResource(Long id, String name, String description, String type, Integer accountCount) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.accountCount = accountCount;
    }

    public void addPamAccount(PAMAccount account) { pamAccounts.add(account); }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public Integer getAccountCount() { return accountCount; }
    public void setAccountCount(Integer accountCount) { this.accountCount = accountCount; }
    public Long getMoid() { return moid; }
    public void setMoid(Long moid) { this.moid = moid; }
    public Timestamp getLast_updated_time() { return last_updated_time; }
    public void setLast_updated_time(Timestamp last_updated_time) { this.last_updated_time = last_updated_time; }
    public List<PAMAccount> getPamAccounts() { return pamAccounts; }
    public void setPamAccounts(List<PAMAccount> pamAccounts) { this.pamAccounts = pamAccounts; }
}
