package com.me.apm.actions.api.v3.model;

/**
 * An executed e-mail action.
 */
public class AMEmailActionDTO extends AMActionDTO {

    private String actionName;
    private String fromAddress;
    private String toAddress;
    private String message;
    /**
     * Primitive, so false when never set.
     */
    private boolean hasAttachment;


    public String getActionName() { return actionName; }
    public void setActionName(String actionName) { this.actionName = actionName; }
    public String getFromAddress() { return fromAddress; }
    public void setFromAddress(String fromAddress) { this.fromAddress = fromAddress; }
    public String getToAddress() { return toAddress; }
    public void setToAddress(String toAddress) { this.toAddress = toAddress; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    /**
     * This getter's name fixes the bean property name hasAttachment; renaming it renames the
     * property in any bean-based output.
     */
    public boolean getHasAttachment() { return hasAttachment; }
    public void setHasAttachment(boolean hasAttachment) { this.hasAttachment = hasAttachment; }
}
