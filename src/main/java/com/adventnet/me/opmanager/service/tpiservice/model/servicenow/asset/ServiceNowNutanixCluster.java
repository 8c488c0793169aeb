/*
 * Holds one Nutanix cluster's attributes as strings and writes them into the two record forms the
 * superclass defines. toJSONObject and getAllProps each start from the superclass result and add
 * this class's fields under snake_case keys, so a value set here replaces a superclass value with
 * the same key. The host, storage container and storage pool lists are held alongside, but neither
 * method writes them, so they reach callers only through the getters. nccVersion is also stored
 * but written by neither method.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowNutanixCluster extends ServiceNowAssetModel {

    private String version;
    private String ipAddress;
    private String dnsName;
    private String nccVersion;
    private String clusterUUID;
    private String clusterObjectId;
    /**
     * The setters store the caller's list reference as given. No method in this class reads these
     * three lists.
     */
    private List<ServiceNowNutanixHost> hosts;
    private List<ServiceNowNutanixStorageContainer> storageContainers;
    private List<ServiceNowNutanixStoragePool> storagePools;

    /**
     * Takes the six scalar attributes only. The three lists stay null, and their getters return
     * null, until the matching setters are called.
     */
    public ServiceNowNutanixCluster(String version, String ipAddress, String dnsName, String nccVersion,
                                    String clusterUUID, String clusterObjectId) {
        this.version = version;
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.nccVersion = nccVersion;
        this.clusterUUID = clusterUUID;
        this.clusterObjectId = clusterObjectId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getNccVersion() {
        return nccVersion;
    }

    public void setNccVersion(String nccVersion) {
        this.nccVersion = nccVersion;
    }

    public String getClusterUUID() {
        return clusterUUID;
    }

    public String getDnsName() {
        return dnsName;
    }

    public void setDnsName(String dnsName) {
        this.dnsName = dnsName;
    }

    /**
     * The parameter name differs from the field, but this sets clusterUUID. Both output methods
     * emit that field as cluster_id.
     */
    public void setClusterUUID(String clusterId) {
        this.clusterUUID = clusterId;
    }

    public List<ServiceNowNutanixHost> getHosts() {
        return hosts;
    }

    public void setHosts(List<ServiceNowNutanixHost> hosts) {
        this.hosts = hosts;
    }

    public List<ServiceNowNutanixStorageContainer> getStorageContainers() {
        return storageContainers;
    }

    public void setStorageContainers(List<ServiceNowNutanixStorageContainer> storageContainers) {
        this.storageContainers = storageContainers;
    }

    public List<ServiceNowNutanixStoragePool> getStoragePools() {
        return storagePools;
    }

    public void setStoragePools(List<ServiceNowNutanixStoragePool> storagePools) {
        this.storagePools = storagePools;
    }

    public String getClusterObjectId() {
        return clusterObjectId;
    }

    public void setClusterObjectId(String clusterObjectId) {
        this.clusterObjectId = clusterObjectId;
    }

    /**
     * A field is copied only when it is non-null and non-empty. A blank version therefore leaves
     * the version key absent, or keeps whatever value the superclass put under that key. A set
     * value overwrites the superclass value.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        if (version != null && !version.isEmpty()) {
            object.put("version", version);
        }
        if (ipAddress != null && !ipAddress.isEmpty()) {
            object.put("ip_address", ipAddress);
        }
        if (dnsName != null && !dnsName.isEmpty()) {
            object.put("dns_domain", dnsName);
        }
        if (clusterUUID != null && !clusterUUID.isEmpty()) {
            object.put("cluster_id", clusterUUID);
        }
        if(clusterObjectId != null && !clusterObjectId.isEmpty()) {
            object.put("object_id",clusterObjectId);
        }
        return object;
    }

    /**
     * Only null is skipped here, because Properties rejects null values with a
     * NullPointerException. Empty strings are kept: ipAddress "" gives ip_address="" here but no
     * ip_address key in the JSON.
     */
    @Override
    public Properties getAllProps() {
        Properties props = super.getAllProps();
        if (version != null) {
            props.setProperty("version", version);
        }
        if (ipAddress != null) {
            props.setProperty("ip_address", ipAddress);
        }
        if (dnsName != null) {
            props.setProperty("dns_domain", dnsName);
        }
        if (clusterUUID != null) {
            props.setProperty("cluster_id", clusterUUID);
        }
        if(clusterObjectId != null) {
            props.setProperty("object_id",clusterObjectId);
        }
        return props;
    }
}
