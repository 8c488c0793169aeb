/*
 * Models a server asset with ten fields of its own plus the inherited serialNumber, and renders it
 * as a JSON object or as a Properties set, each built on the parent's result. The JSON form drops
 * null or empty values and also drops placeholder values: an os or osVersion equal to unknown in
 * any letter case, and a ram of exactly "0". The Properties form keeps every non-null string,
 * placeholders included, and also writes serial_number itself. The virtual flag appears only in
 * the JSON.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import lombok.Getter;
import lombok.Setter;
import org.json.JSONObject;

/**
 * Lombok generates accessors for every field; because the boolean field is named isVirtual, the
 * accessors are isVirtual() and setVirtual().
 */
@Getter
@Setter
public class ServiceNowServer extends ServiceNowAssetModel {
    private String manufacturer;
    private String ipAddress;
    private String dnsName;
    private String description;
    private String ram;
    private String diskSize;
    private String os;
    private String serviceTag;
    private boolean isVirtual;
    private String osVersion;

    public ServiceNowServer(String manufacturer, String ipAddress, String dnsName, String serialNumber, String description, String ram, String diskSize, String os, String serviceTag, boolean isVirtual, String osVersion) {
        this.manufacturer = manufacturer;
        this.ipAddress = ipAddress;
        this.dnsName = dnsName;
        this.serialNumber = serialNumber;
        this.description = description;
        this.ram = ram;
        this.diskSize = diskSize;
        this.os = os;
        this.serviceTag = serviceTag;
        this.isVirtual = isVirtual;
        this.osVersion = osVersion;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        if (this.manufacturer != null && !this.manufacturer.isEmpty()) {
            object.put("manufacturer", this.manufacturer);
        }
        // For example, an os of "UNKNOWN" or "Unknown" is left out here, while getAllProps still
        // stores it as os=UNKNOWN.
        if (this.os != null && !this.os.isEmpty() && !this.os.equalsIgnoreCase("unknown")) {
            object.put("os", this.os);
        }
        // Only the exact text "0" counts as no RAM; values such as "0.0" or " 0" pass the check
        // and are sent.
        if (this.ram != null && !this.ram.isEmpty() && !this.ram.equals("0")) {
            object.put("ram", this.ram);
        }
        if (this.description != null && !this.description.isEmpty()) {
            object.put("short_description", this.description);
        }
        if (this.ipAddress != null && !this.ipAddress.isEmpty()) {
            object.put("ip_address", this.ipAddress);
        }
        if (this.diskSize != null && !this.diskSize.isEmpty()) {
            object.put("disk_space", this.diskSize);
        }
        if (this.dnsName != null && !this.dnsName.isEmpty()) {
            object.put("dns_domain", this.dnsName);
        }
        if (this.serviceTag != null && !this.serviceTag.isEmpty()) {
            object.put("asset_tag", this.serviceTag);
        }
        // This is written every time because a primitive boolean cannot be absent, so false is
        // sent as virtual:false.
        object.put("virtual", this.isVirtual);
        if (this.osVersion != null && !this.osVersion.isEmpty() && !this.osVersion.equalsIgnoreCase("unknown")) {
            object.put("os_version", this.osVersion);
        }
        return object;
    }

    @Override
    public Properties getAllProps() {
        Properties retProp = super.getAllProps();
        if (this.manufacturer != null) {
            retProp.setProperty("manufacturer", this.manufacturer);
        }
        if (this.os != null) {
            retProp.setProperty("os", this.os);
        }
        // serial_number is set here from the inherited field after super.getAllProps() has
        // returned, so it replaces any value the parent put under that key.
        if (this.serialNumber != null) {
            retProp.setProperty("serial_number", this.serialNumber);
        }
        if (this.ram != null) {
            retProp.setProperty("ram", this.ram);
        }
        if (this.description != null) {
            retProp.setProperty("short_description", this.description);
        }
        if (this.ipAddress != null) {
            retProp.setProperty("ip_address", this.ipAddress);
        }
        if (this.diskSize != null) {
            retProp.setProperty("disk_space", this.diskSize);
        }
        if (this.dnsName != null) {
            retProp.setProperty("dns_domain", this.dnsName);
        }
        if (this.serviceTag != null) {
            retProp.setProperty("asset_tag", this.serviceTag);
        }
        if (this.osVersion != null) {
            retProp.setProperty("os_version", this.osVersion);
        }
        return retProp;
    }
}
