package com.me.apm.core.prometheus.model;

import com.me.apm.core.prometheus.PrometheusMOStatus;
import com.me.apm.core.prometheus.PromUtils;

/**
 * One job/instance (endpoint) of a Prometheus server chosen as a monitor, with its status name
 * (a PrometheusMOStatus) and, once added, its resource id.
 */
public class PrometheusMonitor {

    private long prometheusId;
    /**
     * -1 marks a monitor that has not been added yet, since the id exists only once added. Any new
     * default must stay distinct from real ids.
     */
    private long resourceid = -1;
    private String job;
    private String instance;
    private String endpoint;
    private String type;
    private String status;
    private String apmfilter;
    private String scrapeUrl;
    private String displayName;
    private int masid;
    private long creationTime;

    /**
     * Overload for int callers that widens to long. An int argument picks this one and a long
     * argument picks the other, with the same result.
     */
    public void setResourceid(int resourceid) { this.resourceid = resourceid; }

    /**
     * Null when no status is set. Otherwise the string is resolved through PrometheusMOStatus.get
     * on every call and is not cached.
     */
    public PrometheusMOStatus getStatusEnum() { return status == null ? null : PrometheusMOStatus.get(status); }

    /** The MO name, built as PromUtils.getMONameOfJobInstance builds it. */
    public String getMOName() { return PromUtils.getMONameOfJobInstance(job, instance, endpoint); }

    public long getPrometheusId() { return prometheusId; }
    public void setPrometheusId(long prometheusId) { this.prometheusId = prometheusId; }
    public long getResourceid() { return resourceid; }
    public void setResourceid(long resourceid) { this.resourceid = resourceid; }
    public String getJob() { return job; }
    public void setJob(String job) { this.job = job; }
    public String getInstance() { return instance; }
    public void setInstance(String instance) { this.instance = instance; }
    public String getEndpoint() { return endpoint; }
    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getApmfilter() { return apmfilter; }
    public void setApmfilter(String apmfilter) { this.apmfilter = apmfilter; }
    public String getScrapeUrl() { return scrapeUrl; }
    public void setScrapeUrl(String scrapeUrl) { this.scrapeUrl = scrapeUrl; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public int getMasid() { return masid; }
    public void setMasid(int masid) { this.masid = masid; }
    public long getCreationTime() { return creationTime; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
}
