package com.me.apm.actions.api.v3.model;

/**
 * An executed ticket action (help desk or custom integration) with its request and response.
 */
public class AMTicketActionDTO extends AMActionDTO {

    private String actionName;
    private String httpMethod;
    /**
     * Spelled endpointUrl here, unlike endPointUrl in AMRestAPIActionDTO.
     */
    private String endpointUrl;
    private String requestPayLoad;
    /**
     * Primitive, so 0 when no response code was set.
     */
    private int responseCode;
    private String responseBody;
    /**
     * Primitive long, so an unset template reads as 0.
     */
    private long templateId;
    private String integrationName;
    private String integrationType;
    private String operationType;

    /**
     * Null becomes 0 before a primitive long is passed on, so unboxing never throws here;
     * afterwards a missing id and an id of 0 look the same.
     */
    public void setMonitorResourceId(Long monitorResourceId) { setMonitorResourceId(monitorResourceId == null ? 0L : monitorResourceId.longValue()); }

    public String getActionName() { return actionName; }
    public void setActionName(String actionName) { this.actionName = actionName; }
    public String getHttpMethod() { return httpMethod; }
    public void setHttpMethod(String httpMethod) { this.httpMethod = httpMethod; }
    public String getEndpointUrl() { return endpointUrl; }
    public void setEndpointUrl(String endpointUrl) { this.endpointUrl = endpointUrl; }
    public String getRequestPayLoad() { return requestPayLoad; }
    public void setRequestPayLoad(String requestPayLoad) { this.requestPayLoad = requestPayLoad; }
    public int getResponseCode() { return responseCode; }
    public void setResponseCode(int responseCode) { this.responseCode = responseCode; }
    public String getResponseBody() { return responseBody; }
    public void setResponseBody(String responseBody) { this.responseBody = responseBody; }
    public long getTemplateId() { return templateId; }
    public void setTemplateId(long templateId) { this.templateId = templateId; }
    public String getIntegrationName() { return integrationName; }
    public void setIntegrationName(String integrationName) { this.integrationName = integrationName; }
    public String getIntegrationType() { return integrationType; }
    public void setIntegrationType(String integrationType) { this.integrationType = integrationType; }
    public String getOperationType() { return operationType; }
    public void setOperationType(String operationType) { this.operationType = operationType; }
}
