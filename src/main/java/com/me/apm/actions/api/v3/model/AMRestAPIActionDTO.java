package com.me.apm.actions.api.v3.model;

/**
 * An executed REST API action with its request and the response it got.
 */
public class AMRestAPIActionDTO extends AMActionDTO {

    private String actionName;
    /**
     * Spelled endPointUrl here but endpointUrl in AMTicketActionDTO, so the two types expose
     * differently named properties.
     */
    private String endPointUrl;
    private String formMethod;
    private String payLoadType;
    private String message;
    /**
     * A primitive int, so it reads 0 when no response was recorded; the audit filter keeps its
     * responseCode as a string instead.
     */
    private int responseCode;
    private String responseMessage;

    public String getActionName() { return actionName; }
    public void setActionName(String actionName) { this.actionName = actionName; }
    public String getEndPointUrl() { return endPointUrl; }
    public void setEndPointUrl(String endPointUrl) { this.endPointUrl = endPointUrl; }
    public String getFormMethod() { return formMethod; }
    public void setFormMethod(String formMethod) { this.formMethod = formMethod; }
    public String getPayLoadType() { return payLoadType; }
    public void setPayLoadType(String payLoadType) { this.payLoadType = payLoadType; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getResponseCode() { return responseCode; }
    public void setResponseCode(int responseCode) { this.responseCode = responseCode; }
    public String getResponseMessage() { return responseMessage; }
    public void setResponseMessage(String responseMessage) { this.responseMessage = responseMessage; }
}
