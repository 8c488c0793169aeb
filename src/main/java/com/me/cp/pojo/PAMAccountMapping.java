package com.me.cp.pojo;

import java.sql.Timestamp;

/**
 * Which PAM account a module's resource uses, and when it was last read.
 */
public class PAMAccountMapping {

    /**
     * Every field starts null. account is held by reference, so changes to that PAMAccount show
     * through the mapping.
     */
    private Long id;
    private Long resource_id;
    private String modue;
    private PAMAccount account;
    private Timestamp last_accessed_time;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getResource_id() { return resource_id; }
    public void setResource_id(Long resource_id) { this.resource_id = resource_id; }
    public String getModue() { return modue; }
    public void setModue(String modue) { this.modue = modue; }
    public PAMAccount getAccount() { return account; }
    public void setAccount(PAMAccount account) { this.account = account; }
    public Timestamp getLast_accessed_time() { return last_accessed_time; }
    public void setLast_accessed_time(Timestamp last_accessed_time) { this.last_accessed_time = last_accessed_time; }
}
