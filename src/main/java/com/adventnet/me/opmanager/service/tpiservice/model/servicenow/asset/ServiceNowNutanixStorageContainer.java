/*
 * Represents one Nutanix storage container as string attributes and adds them to the superclass's
 * two output forms, a JSON object and a Properties map. Each form is built by extending the
 * superclass result. The two methods use the same keys but treat blanks differently: the JSON
 * drops empty strings, while Properties keeps them. Values such as replication factor or
 * compression are kept as whatever text the caller supplied.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowNutanixStorageContainer extends ServiceNowAssetModel {

    private String deduplication;
    private String diskSize;
    private String compression;
    private String erasureCode;
    private String replicationFactor;
    private String containerId;

    /**
     * Six string arguments in fixed order: deduplication, disk size, compression, erasure code,
     * replication factor, container id. The compiler does not catch a swap.
     */
    public ServiceNowNutanixStorageContainer(String deduplication, String diskSize, String compression, String erasureCode, String replicationFactor, String containerId) {
        this.deduplication = deduplication;
        this.diskSize = diskSize;
        this.compression = compression;
        this.erasureCode = erasureCode;
        this.replicationFactor = replicationFactor;
        this.containerId = containerId;
    }

    public String getDeduplication() {
        return deduplication;
    }

    public void setDeduplication(String deduplication) {
        this.deduplication = deduplication;
    }

    public String getDiskSize() {
        return diskSize;
    }

    public void setDiskSize(String diskSize) {
        this.diskSize = diskSize;
    }

    public String getCompression() {
        return compression;
    }

    public void setCompression(String compression) {
        this.compression = compression;
    }

    public String getErasureCode() {
        return erasureCode;
    }

    public void setErasureCode(String erasureCode) {
        this.erasureCode = erasureCode;
    }

    public String getReplicationFactor() {
        return replicationFactor;
    }

    public void setReplicationFactor(String replicationFactor) {
        this.replicationFactor = replicationFactor;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    /**
     * diskSize is written as disk_space, the key the host and pool models also use, and
     * containerId as container_id. A null or empty field is left out, so a superclass value under
     * the same key survives. Otherwise this class's value replaces it.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        if (deduplication != null && !deduplication.isEmpty()) {
            object.put("deduplication",deduplication);
        }
        if (diskSize != null && !diskSize.isEmpty()) {
            object.put("disk_space",diskSize);
        }
        if (compression != null && !compression.isEmpty()) {
            object.put("compression",compression);
        }
        if (erasureCode != null && !erasureCode.isEmpty()) {
            object.put("erasure_code",erasureCode);
        }
        if (replicationFactor != null && !replicationFactor.isEmpty()) {
            object.put("replication_factor",replicationFactor);
        }
        if (containerId != null && !containerId.isEmpty()) {
            object.put("container_id",containerId);
        }
        return object;
    }

    /**
     * Skips only nulls, which Properties cannot hold. An empty erasureCode becomes erasure_code=""
     * here, although toJSONObject omits it.
     */
    @Override
    public Properties getAllProps() {
        Properties props = super.getAllProps();
        if (deduplication != null) {
            props.setProperty("deduplication",deduplication);
        }
        if (diskSize != null) {
            props.setProperty("disk_space",diskSize);
        }
        if (compression != null) {
            props.setProperty("compression",compression);
        }
        if (erasureCode != null) {
            props.setProperty("erasure_code",erasureCode);
        }
        if (replicationFactor != null) {
            props.setProperty("replication_factor",replicationFactor);
        }
        if (containerId != null) {
            props.setProperty("container_id",containerId);
        }
        return props;
    }
}
