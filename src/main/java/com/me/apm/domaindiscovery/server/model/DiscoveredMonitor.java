package com.me.apm.domaindiscovery.server.model;

/**
 * Single grid row in the domain auto-discovery UI: one discoverable monitor for one
 * domain/subdomain.
 *
 * monitorType holds the DomainMonitorType's monitor type identifier as a string;
 * getType() resolves it back.
 */
public class DiscoveredMonitor {

    private String rootDomain;
    private String domain;
    private String monitorType;
    private Status status = Status.DISCOVERED;
    /**
     * -1 marks "never discovered"; a real timestamp is non-negative milliseconds.
     */
    private long lastDiscoveredTime = -1L;
    private String reason;
    /**
     * -1 means no monitor resource is linked yet.
     */
    private long resourceId = -1L;
    /**
     * -1 means no health severity is known for this row.
     */
    private int healthSeverity = -1;

    public DiscoveredMonitor(String rootDomain, String domain, DomainMonitorType monitorType) {
        this.rootDomain = rootDomain;
        this.domain = domain;
        // Stores the identifier string, so a null monitorType argument throws here.
        this.monitorType = monitorType.getMonitorType();
    }

    public String getRootDomain() {
        return rootDomain;
    }

    public String getDomain() {
        return domain;
    }

    public String getMonitorType() {
        return monitorType;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getLastDiscoveredTime() {
        return lastDiscoveredTime;
    }

    public void setLastDiscoveredTime(long lastDiscoveredTime) {
        this.lastDiscoveredTime = lastDiscoveredTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public int getHealthSeverity() {
        return healthSeverity;
    }

    public void setHealthSeverity(int healthSeverity) {
        this.healthSeverity = healthSeverity;
    }

    public DomainMonitorType getType() {
        // Returns null if the stored identifier matches no current enum constant.
        return DomainMonitorType.forMonitorType(monitorType);
    }

    public enum Status {
        DISCOVERED,
        ADDING,
        FAILED,
        MONITORED,
        NOT_ELIGIBLE;

        /**
         * True while the add-monitor request can still be issued: the monitor is only
         * discovered, or a previous add failed and may be retried.
         */
        public boolean isActionable() {
            // ADDING, MONITORED and NOT_ELIGIBLE rows must not be resubmitted.
            return this == DISCOVERED || this == FAILED;
        }
    }

}
