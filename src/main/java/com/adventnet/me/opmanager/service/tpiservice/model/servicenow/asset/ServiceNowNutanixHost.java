/*
 * Carries one Nutanix host's attributes as strings and writes them on top of the superclass record
 * into a JSON object and a Properties map. Both methods start from the superclass result, so keys
 * added here override superclass keys with the same name. The vms list is held for callers, but
 * neither method writes it. Numeric-looking data such as core count and disk space stays as text
 * and is passed through unchanged.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowNutanixHost extends ServiceNowAssetModel {

    private String ipAddress;
    private String dnsName;
    private String diskSpace;
    private String cpuCoreCount;
    private String description;
    private String cpuName;
    private String cpuType;
    /**
     * Set only through setVms; the constructor leaves it null. The stored reference is the
     * caller's own list.
     */
    private List<ServiceNowNutanixVM> vms;

    /**
     * All seven arguments are strings, in this order: ip, dns, disk space, core count,
     * description, cpu name, cpu type. Swapping two of them still compiles.
     */
    public ServiceNowNutanixHost(String ipAddress, String dnsName, String diskSpace, String cpuCoreCount, String description, String cpuName, String cpuType) {
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.diskSpace = diskSpace;
        this.cpuCoreCount = cpuCoreCount;
        this.description = description;
        this.cpuName = cpuName;
        this.cpuType = cpuType;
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

    public String getDiskSpace() {
        return diskSpace;
    }

    public void setDiskSpace(String diskSpace) {
        this.diskSpace = diskSpace;
    }

    public String getCpuCoreCount() {
        return cpuCoreCount;
    }

    public void setCpuCoreCount(String cpuCoreCount) {
        this.cpuCoreCount = cpuCoreCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCpuName() {
        return cpuName;
    }

    public void setCpuName(String cpuName) {
        this.cpuName = cpuName;
    }

    public String getCpuType() {
        return cpuType;
    }

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    public List<ServiceNowNutanixVM> getVms() {
        return vms;
    }

    public void setVms(List<ServiceNowNutanixVM> vms) {
        this.vms = vms;
    }



    /**
     * Each attribute is added only when it is non-null and non-empty. The receiving side sees the
     * key names, not the field names: description goes out as short_description and dnsName as
     * dns_domain.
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
        if (diskSpace != null && !diskSpace.isEmpty()) {
            object.put("disk_space",diskSpace);
        }
        if (description != null && !description.isEmpty()) {
            object.put("short_description",description);
        }
        if (cpuName != null && !cpuName.isEmpty()) {
            object.put("cpu_name",cpuName);
        }
        if (cpuCoreCount != null && !cpuCoreCount.isEmpty()) {
            object.put("cpu_core_count",cpuCoreCount);
        }
        if (cpuType != null && !cpuType.isEmpty()) {
            object.put("cpu_type",cpuType);
        }
        return object;
    }

    /**
     * Uses the same keys as toJSONObject, but empty strings pass through. A host built with
     * cpuType "" gets cpu_type="" here and no cpu_type key in the JSON. Nulls must be skipped
     * because Properties throws on them.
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
        if (diskSpace != null) {
            props.setProperty("disk_space",diskSpace);
        }
        if (description != null) {
            props.setProperty("short_description",description);
        }
        if (cpuName != null) {
            props.setProperty("cpu_name",cpuName);
        }
        if (cpuCoreCount != null) {
            props.setProperty("cpu_core_count",cpuCoreCount);
        }
        if (cpuType != null) {
            props.setProperty("cpu_type",cpuType);
        }
        return props;
    }
}
