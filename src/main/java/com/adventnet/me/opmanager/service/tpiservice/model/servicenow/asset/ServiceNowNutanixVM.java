/*
 * Models one Nutanix virtual machine as eight string attributes and serialises them by extending
 * the superclass's JSON object and Properties map. Several keys differ from the field names
 * (disks_size, nics, cpus, vm_inst_id), so lookups on the produced records must use those keys.
 * Both output methods write the same set of keys. They differ only in whether empty strings are
 * kept.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowNutanixVM extends ServiceNowAssetModel {

    private String ipAddress;
    private String dnsName;
    private String memory;
    private String diskCapacity;
    private String netAdapterCount;
    private String cpuCount;
    private String objectId;
    private String vmInstanceId;

    /**
     * Eight strings in fixed order, ending with objectId and then vmInstanceId. The compiler
     * cannot tell the two ids apart if they are swapped.
     */
    public ServiceNowNutanixVM(String ipAddress, String dnsName, String memory, String diskCapacity, String netAdapterCount, String cpuCount, String objectId, String vmInstanceId) {
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.memory = memory;
        this.diskCapacity = diskCapacity;
        this.netAdapterCount = netAdapterCount;
        this.cpuCount = cpuCount;
        this.objectId = objectId;
        this.vmInstanceId = vmInstanceId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDnsName() {
        return dnsName;
    }

    public void setDnsName(String dnsName) {
        this.dnsName = dnsName;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getDiskCapacity() {
        return diskCapacity;
    }

    public void setDiskCapacity(String diskCapacity) {
        this.diskCapacity = diskCapacity;
    }

    public String getNetAdapterCount() {
        return netAdapterCount;
    }

    public void setNetAdapterCount(String netAdapterCount) {
        this.netAdapterCount = netAdapterCount;
    }

    public String getCpuCount() {
        return cpuCount;
    }

    public void setCpuCount(String cpuCount) {
        this.cpuCount = cpuCount;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getVmInstanceId() {
        return vmInstanceId;
    }

    public void setVmInstanceId(String vmInstanceId) {
        this.vmInstanceId = vmInstanceId;
    }

    /**
     * Each field is added after the superclass fields when it is non-null and non-empty, so it
     * overrides a superclass key with the same name. For example, memory "4" with cpuCount ""
     * gives memory:"4" and no cpus entry.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        if (ipAddress != null && !ipAddress.isEmpty()) {
            object.put("ip_address",ipAddress);
        }
        if (dnsName != null && !dnsName.isEmpty()) {
            object.put("dns_domain",dnsName);
        }
        if (memory != null && !memory.isEmpty()) {
            object.put("memory",memory);
        }
        if (diskCapacity != null && !diskCapacity.isEmpty()) {
            // diskCapacity is sent as disks_size, with an s. The other models here use disk_space.
            object.put("disks_size",diskCapacity);
        }
        if (netAdapterCount != null && !netAdapterCount.isEmpty()) {
            // The adapter count goes out as nics, and the cpu count below goes out as cpus.
            object.put("nics",netAdapterCount);
        }
        if (cpuCount != null && !cpuCount.isEmpty()) {
            object.put("cpus",cpuCount);
        }
        if (objectId != null && !objectId.isEmpty()) {
            object.put("object_id",objectId);
        }
        if (vmInstanceId != null && !vmInstanceId.isEmpty()) {
            object.put("vm_inst_id",vmInstanceId);
        }
        return object;
    }

    /**
     * Uses the same keys as toJSONObject. Only nulls are skipped, since Properties cannot store
     * them, so cpuCount "" yields cpus="" here.
     */
    @Override
    public Properties getAllProps() {
        Properties props = super.getAllProps();
        if (ipAddress != null) {
            props.setProperty("ip_address",ipAddress);
        }
        if (dnsName != null) {
            props.setProperty("dns_domain",dnsName);
        }
        if (memory != null) {
            props.setProperty("memory",memory);
        }
        if (diskCapacity != null) {
            props.setProperty("disks_size",diskCapacity);
        }
        if (netAdapterCount != null) {
            props.setProperty("nics",netAdapterCount);
        }
        if (cpuCount != null) {
            props.setProperty("cpus",cpuCount);
        }
        if (objectId != null) {
            props.setProperty("object_id",objectId);
        }
        if (vmInstanceId != null) {
            props.setProperty("vm_inst_id",vmInstanceId);
        }
        return props;
    }
}
