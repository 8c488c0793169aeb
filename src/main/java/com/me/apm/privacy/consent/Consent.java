/*
 * Holds one module's consent: the stored AM_PII_CONSENT values (module, status, who added and last
 * changed it, and when) plus display values that ConsentUtil.getConsentDetailsFromDB fills in.
 * Those display values are the status text, forward URL, edit message, audit dialog title and
 * audit operation id. There is no logic beyond getters, setters and toString. The fields are
 * package-private, so classes in the same package can set them directly.
 */
package com.me.apm.privacy.consent;

import java.util.Date;

public class Consent {
    
    String module = null;
    int status = 0; // 0 - Denied, 1 - Approved
    /**
     * Kept separately from status, because setStatus does not change it; code that changes one
     * must set the other. getConsentDetailsFromDB sets both from the same STATUS column, and the
     * default "Denied" matches the default status 0.
     */
    String statusStr = "Denied";
    
    String addedUserName = null;
    long addedTime = 0L;
    String lastModifiedUserName = null;
    long modifiedTime = 0L;
    String consentAuditTable = null;
    
    /**
     * Date form of modifiedTime. It is filled only when a record is read, so a Consent built by
     * either constructor has it null.
     */
    Date modifiedDateTime = null;
            
    public Consent() {
        
    }
    
    /**
     * Leaves the added user, added time and audit table unset (null and 0). setConsent fills them
     * before it inserts a new row.
     */
    public Consent(String module, int status,  String modUser, long modifiedTime) {
        this.module = module;
        this.status = status;
        this.lastModifiedUserName = modUser;
        this.modifiedTime = modifiedTime;
    }
    
    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getAddedUserName() {
        return addedUserName;
    }

    public void setAddedUserName(String addedUserName) {
        this.addedUserName = addedUserName;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public String getLastModifiedUserName() {
        return lastModifiedUserName;
    }

    public void setLastModifiedUserName(String lastModifiedUserName) {
        this.lastModifiedUserName = lastModifiedUserName;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getConsentAuditTable() {
        return consentAuditTable;
    }

    public void setConsentAuditTable(String consentAuditTable) {
        this.consentAuditTable = consentAuditTable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getModifiedDateTime() {
        return modifiedDateTime;
    }

    public void setModifiedDateTime(Date modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }


    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }
    
    String forwardUrl = null;
    String editMsg = null;
    String auditModalTitle = null;
    
    public String getForwardUrl() {
        return forwardUrl;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

    public String getEditMsg() {
        return editMsg;
    }

    public void setEditMsg(String editMsg) {
        this.editMsg = editMsg;
    }

    public String getAuditModalTitle() {
        return auditModalTitle;
    }

    public void setAuditModalTitle(String auditModalTitle) {
        this.auditModalTitle = auditModalTitle;
    }

    
    /**
     * Prints only the stored-record values. Status is printed as the number rather than statusStr,
     * and the display fields are left out.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Consent object: \n");
        sb.append("module: ").append(module).append(" ,status: ").append(status);
        sb.append(" ,addedUser: ").append(addedUserName).append(" ,addedTime:").append(addedTime);
        sb.append(" ,lastModifiedUserId: ").append(lastModifiedUserName).append(" ,modifiedTime:").append(modifiedTime);
        return sb.toString();
    }
    
    /**
     * Stays 0 until a read from the database sets it to the module's audit id.
     */
    int auditOperationId=0;
     public void setAuditOperationId(int auditOperationId){
        this.auditOperationId=auditOperationId;
    }
    public int getAuditOperationId(){
        return auditOperationId;
    } 
    
}
