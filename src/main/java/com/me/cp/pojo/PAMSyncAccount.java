package com.me.cp.pojo;

import java.sql.Timestamp;

/**
 * An account a sync run added, changed or removed.
 */
public class PAMSyncAccount {

    private Long accountId;
    private Long syncResId;
    private String accountName;
    private String opType;
    /**
     * A Boolean that may be null, unlike a primitive flag.
     */
    private Boolean autoSync;
    private Timestamp updatedTime;
    private String syncResName;

    /**
     * Every field but syncResName is fixed here and has no setter. syncResName stays null until
     * setSyncResName.
     */
    public PAMSyncAccount(Long accountId, Long syncResId, String accountName, String opType, Boolean autoSync, Timestamp updatedTime) {
        this.accountId = accountId;
        this.syncResId = syncResId;
        this.accountName = accountName;
        this.opType = opType;
        this.autoSync = autoSync;
        this.updatedTime = updatedTime;
    }

    public Long getAccountId() { return accountId; }
    public Long getSyncResId() { return syncResId; }
    public String getAccountName() { return accountName; }
    public String getOpType() { return opType; }
    public Boolean getAutoSync() { return autoSync; }
    public Timestamp getUpdatedTime() { return updatedTime; }
    public String getSyncResName() { return syncResName; }
    public void setSyncResName(String syncResName) { this.syncResName = syncResName; }
}
