/*
 * Adds the details of an outbound HTTP integration call to AMActionDTO: template and integration
 * identity, endpoint URL, method, request payload, response code and body, plus a success flag and
 * message. The nested Builder makes one instance at construction and passes each call straight to
 * a setter, including setters inherited from AMActionDTO and ActionRecord. build hands back that
 * same instance.
 */
package com.me.apm.actions.api.v3.model;

public class AMCustomIntegrationActionDTO extends AMActionDTO {

    private String actionName;
    private long templateId;
    private String integrationName;
    private String integrationType;
    private String operationType;
    private String endPointUrl;
    private String httpMethod;
    private String requestPayLoad;
    /**
     * Primitive int, so it reads 0 until a response code is stored.
     */
    private int responseCode;
    private String responseBody;
    /**
     * False until set. The overridden isStatus and setStatus read and write only this field, so
     * any status that ActionRecord keeps itself is not touched through them.
     */
    private boolean status;
    private String message;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(long templateId) {
        this.templateId = templateId;
    }

    public String getIntegrationName() {
        return integrationName;
    }

    public void setIntegrationName(String integrationName) {
        this.integrationName = integrationName;
    }

    public String getIntegrationType() {
        return integrationType;
    }

    public void setIntegrationType(String integrationType) {
        this.integrationType = integrationType;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getEndPointUrl() {
        return endPointUrl;
    }

    public void setEndPointUrl(String endPointUrl) {
        this.endPointUrl = endPointUrl;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getRequestPayLoad() {
        return requestPayLoad;
    }

    public void setRequestPayLoad(String requestPayLoad) {
        this.requestPayLoad = requestPayLoad;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    @Override
    public boolean isStatus() {
        return status;
    }

    @Override
    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Fluent builder: every setter method returns this builder, so calls chain, and later calls
     * for the same field overwrite earlier ones.
     */
    public static class Builder {
        /**
         * Created once per builder and never replaced. build returns it without copying, so
         * builder calls made after build still change the returned object.
         */
        private final AMCustomIntegrationActionDTO dto;

        public Builder() {
            this.dto = new AMCustomIntegrationActionDTO();
        }

        public Builder resourceId(long resourceId) { dto.setResourceId(resourceId); return this; }
        public Builder displayName(String displayName) { dto.setDisplayName(displayName); return this; }

        public Builder resourceName(String resourceName) { dto.setResourceName(resourceName); return this; }

        public Builder resourceType(String resourceType) { dto.setResourceType(resourceType); return this; }

        public Builder monitorResourceId(long monitorResourceId) { dto.setMonitorResourceId(monitorResourceId); return this; }

        public Builder monitorDisplayName(String monitorDisplayName) { dto.setMonitorDisplayName(monitorDisplayName); return this; }

        public Builder monitorResourceType(String monitorResourceType) { dto.setMonitorResourceType(monitorResourceType); return this; }

        public Builder resourcePath(String resourcePath) { dto.setResourcePath(resourcePath); return this; }

        public Builder attributeId(long attributeId) { dto.setAttributeId(attributeId); return this; }

        public Builder attributeName(String attributeName) { dto.setAttributeName(attributeName); return this; }

        public Builder severity(String severity) { dto.setSeverity(severity); return this; }

        /**
         * setExecutionTime is not declared in AMActionDTO, so this writes a field inherited from
         * ActionRecord.
         */
        public Builder executionTime(String executionTime) { dto.setExecutionTime(executionTime); return this; }

        public Builder actionId(long actionId) { dto.setActionId(actionId); return this; }

        public Builder type(int type) { dto.setType(type); return this; }

        /**
         * Forwards to setBHEnabled, the only setter for the business-hours flag.
         */
        public Builder useBH(boolean useBH) { dto.setBHEnabled(useBH); return this; }

        /**
         * Goes through the overridden setStatus, so the value lands in this class's own status
         * field.
         */
        public Builder status(boolean status) { dto.setStatus(status); return this; }

        /**
         * Writes ActionRecord's status message through its setter, not the message field below.
         * The two stay separate values.
         */
        public Builder statusMessage(String statusMessage) { dto.setStatusMessage(statusMessage); return this; }

        public Builder actionName(String actionName) { dto.setActionName(actionName); return this; }
        public Builder templateId(long templateId) { dto.setTemplateId(templateId); return this; }
        public Builder integrationName(String integrationName) { dto.setIntegrationName(integrationName); return this; }
        public Builder integrationType(String integrationType) { dto.setIntegrationType(integrationType); return this; }
        public Builder operationType(String operationType) { dto.setOperationType(operationType); return this; }
        public Builder endPointUrl(String endPointUrl) { dto.setEndPointUrl(endPointUrl); return this; }
        public Builder httpMethod(String httpMethod) { dto.setHttpMethod(httpMethod); return this; }
        public Builder requestPayLoad(String requestPayLoad) { dto.setRequestPayLoad(requestPayLoad); return this; }
        public Builder responseCode(int responseCode) { dto.setResponseCode(responseCode); return this; }
        public Builder responseBody(String responseBody) { dto.setResponseBody(responseBody); return this; }
        /**
         * Sets this class's own message, which is separate from the statusMessage above.
         */
        public Builder message(String message) { dto.setMessage(message); return this; }

        /**
         * Returns the builder's single instance. A second call returns the same object again.
         */
        public AMCustomIntegrationActionDTO build() { return dto; }

    }

}
