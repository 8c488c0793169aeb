package com.me.apm.actions.api.v3.model;

/**
 * One sent e-mail from the mail audit.
 */
public class AMEmailAuditDTO extends ActionRecord {

    /**
     * Execution time, success flag and status text come from ActionRecord; only the mail fields
     * are declared here.
     */
    private String fromAddress;
    private String toAddress;
    /**
     * Kept apart from toAddress; nothing here merges the two lists.
     */
    private String ccAddress;
    private String subject;
    private boolean hasAttachment;
    private String category;
    private String module;
    private String moduleName;


    public String getFromAddress() { return fromAddress; }
    public void setFromAddress(String fromAddress) { this.fromAddress = fromAddress; }
    public String getToAddress() { return toAddress; }
    public void setToAddress(String toAddress) { this.toAddress = toAddress; }
    public String getCcAddress() { return ccAddress; }
    public void setCcAddress(String ccAddress) { this.ccAddress = ccAddress; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    /**
     * Getter uses the get prefix on a boolean; the bean property is still hasAttachment, so keep
     * the name if output keys matter.
     */
    public boolean getHasAttachment() { return hasAttachment; }
    public void setHasAttachment(boolean hasAttachment) { this.hasAttachment = hasAttachment; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getModule() { return module; }
    public void setModule(String module) { this.module = module; }
    public String getModuleName() { return moduleName; }
    public void setModuleName(String moduleName) { this.moduleName = moduleName; }
}
