/*
 * Adds SIEM forwarding details to AMActionDTO: the SIEM profile id, message format, transport
 * protocol, destination host and port, plus a success flag and message. The nested Builder creates
 * one instance at construction, sends every call straight to the matching setter, including
 * setters inherited from AMActionDTO and ActionRecord, and build returns that same instance.
 */
package com.me.apm.actions.api.v3.model;

public class AMSIEMActionDTO extends AMActionDTO {

    private String actionName;
    /**
     * Primitive long, so a profile that was never set reads as 0.
     */
    private long siemProfileId;
    private String format;
    private String protocol;
    private String destinationHost;
    /**
     * Stored as given with no range check; reads 0 until set.
     */
    private int destinationPort;
    /**
     * False until set. isStatus and setStatus override ActionRecord's and use only this field, so
     * any status kept in ActionRecord is not changed through them.
     */
    private boolean status;
    private String message;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public long getSiemProfileId() {
        return siemProfileId;
    }

    public void setSiemProfileId(long siemProfileId) {
        this.siemProfileId = siemProfileId;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getDestinationHost() {
        return destinationHost;
    }

    public void setDestinationHost(String destinationHost) {
        this.destinationHost = destinationHost;
    }

    public int getDestinationPort() {
        return destinationPort;
    }

    public void setDestinationPort(int destinationPort) {
        this.destinationPort = destinationPort;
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
     * Fluent builder whose methods each return this builder for chaining. Repeating a call for a
     * field keeps the last value.
     */
    public static class Builder {
        /**
         * A single instance per builder, never replaced. Since build does not copy it, calls after
         * build keep changing the object already handed out.
         */
        private final AMSIEMActionDTO dto;

        public Builder() {
            this.dto = new AMSIEMActionDTO();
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
         * setExecutionTime and setStatusMessage are not declared in AMActionDTO, so they set
         * fields that come from ActionRecord.
         */
        public Builder executionTime(String executionTime) { dto.setExecutionTime(executionTime); return this; }

        public Builder actionId(long actionId) { dto.setActionId(actionId); return this; }

        public Builder type(int type) { dto.setType(type); return this; }

        /**
         * Goes to setBHEnabled, the setter that fills AMActionDTO's business-hours flag.
         */
        public Builder useBH(boolean useBH) { dto.setBHEnabled(useBH); return this; }

        /**
         * Uses the overridden setStatus, so the flag is stored in this class's status field.
         */
        public Builder status(boolean status) { dto.setStatus(status); return this; }

        /**
         * Sets ActionRecord's status message, which is separate from this class's message field
         * set by message().
         */
        public Builder statusMessage(String statusMessage) { dto.setStatusMessage(statusMessage); return this; }

        public Builder actionName(String actionName) { dto.setActionName(actionName); return this; }
        public Builder siemProfileId(long siemProfileId) { dto.setSiemProfileId(siemProfileId); return this; }
        public Builder format(String format) { dto.setFormat(format); return this; }
        public Builder protocol(String protocol) { dto.setProtocol(protocol); return this; }
        public Builder destinationHost(String destinationHost) { dto.setDestinationHost(destinationHost); return this; }
        public Builder destinationPort(int destinationPort) { dto.setDestinationPort(destinationPort); return this; }

        public Builder message(String message) {
            dto.setMessage(message);
            return this;
        }


        /**
         * Returns the live instance held by the builder, not a copy.
         */
        public AMSIEMActionDTO build() { return dto; }

    }

}
