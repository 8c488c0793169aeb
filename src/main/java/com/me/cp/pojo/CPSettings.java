package com.me.cp.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The credential provider (PAM server) this server syncs passwords from: protocol, host, port,
 * service name, whether it is enabled, and the extra settings rows.
 */
public class CPSettings {

    private Long id;
    private String protocol;
    private String serverName;
    private Integer serverPort;
    private String serviceName;
    private Boolean enabled;
    /**
     * Starts as an empty list, so addAdditionalDetails and getAdditionalDetails work before any
     * rows are set. setAdditionalDetailsList expects a non-null list.
     */
    private List<Map<String, Object>> additionalDetailsList = new ArrayList<>();

    public CPSettings(Long id, String protocol, String serverName, Integer serverPort, String serviceName, Boolean enabled) {
        this.id = id;
        this.protocol = protocol;
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.serviceName = serviceName;
        this.enabled = enabled;
    }

    /**
     * A null enabled counts as disabled. getEnabled returns the raw value, null included.
     */
    public boolean isEnabled() { return enabled != null && enabled; }

    /**
     * The map is stored as it is, not copied, so later changes to the caller's map show up in the
     * merge.
     */
    public void addAdditionalDetails(HashMap details) { additionalDetailsList.add(details); }

    /** All extra settings merged into one map (later rows win). */
    public HashMap getAdditionalDetails() {
        // A new map on every call: rows {a=1,b=2} then {a=3} give {a=3,b=2}. No rows give an empty
        // map.
        HashMap merged = new HashMap();
        for (Map<String, Object> details : additionalDetailsList) {
            merged.putAll(details);
        }
        return merged;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public Integer getServerPort() { return serverPort; }
    public void setServerPort(Integer serverPort) { this.serverPort = serverPort; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public Boolean getEnabled() { return enabled; }
    public List<Map<String, Object>> getAdditionalDetailsList() { return additionalDetailsList; }
    public void setAdditionalDetailsList(List<Map<String, Object>> additionalDetailsList) { this.additionalDetailsList = additionalDetailsList; }
}
