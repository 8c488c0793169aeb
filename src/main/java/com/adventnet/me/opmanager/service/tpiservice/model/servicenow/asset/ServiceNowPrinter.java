/*
 * Holds a printer's attributes as strings and adds them to the superclass's JSON object and
 * Properties map. The serial number goes into an inherited field. getAllProps writes it as
 * serial_number, while toJSONObject writes no serial key of its own. The two methods also differ
 * on blanks: the JSON drops empty strings and Properties keeps them.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowPrinter extends ServiceNowAssetModel {

    private String manufacturer;
    private String ipAddress;
    private String dnsName;
    private String modelNumber;
    private String serviceTag;
    private String description;

    /**
     * Argument order is manufacturer, ip, serial number, dns, model number, service tag,
     * description. All are strings, so a swap still compiles.
     */
    public ServiceNowPrinter(String manufacturer, String ipAddress, String serialNumber, String dnsName, String modelNumber, String serviceTag, String description) {
        this.manufacturer = manufacturer;
        this.ipAddress = ipAddress;
        this.serialNumber = serialNumber;
        this.dnsName = dnsName;
        this.modelNumber = modelNumber;
        this.serviceTag = serviceTag;
        this.description = description;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Overrides the superclass setter and stores into this class's field, which both output
     * methods read.
     */
    @Override
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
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

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getServiceTag() {
        return serviceTag;
    }

    public void setServiceTag(String serviceTag) {
        this.serviceTag = serviceTag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * serviceTag is sent as asset_tag and description as short_description. Null or empty fields
     * are left out, so any superclass value for that key is kept.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject assetJSON =  super.toJSONObject();
        if (manufacturer != null && !manufacturer.isEmpty()) {
            assetJSON.put("manufacturer", manufacturer);
        }
        if (ipAddress != null && !ipAddress.isEmpty()) {
            assetJSON.put("ip_address", ipAddress);
        }
        if (dnsName != null && !dnsName.isEmpty()) {
            assetJSON.put("dns_domain", dnsName);
        }
        if (serviceTag != null && !serviceTag.isEmpty()) {
            assetJSON.put("asset_tag", serviceTag);
        }
        if (description != null && !description.isEmpty()) {
            assetJSON.put("short_description", description);
        }
        if (modelNumber != null && !modelNumber.isEmpty()) {
            assetJSON.put("model_number", modelNumber);
        }
        return assetJSON;
    }

    /**
     * Writes seven keys where toJSONObject writes six, with serial_number taken from the inherited
     * field. Only nulls are skipped, since Properties rejects them, so an empty modelNumber gives
     * model_number="".
     */
    @Override
    public Properties getAllProps() {
        Properties retProp = super.getAllProps();
        if (manufacturer != null) {
            retProp.setProperty("manufacturer", manufacturer);
        }
        if (ipAddress != null) {
            retProp.setProperty("ip_address", ipAddress);
        }
        if (serialNumber != null) {
            retProp.setProperty("serial_number", serialNumber);
        }
        if (dnsName != null) {
            retProp.setProperty("dns_domain", dnsName);
        }
        if (serviceTag != null) {
            retProp.setProperty("asset_tag", serviceTag);
        }
        if (description != null) {
            retProp.setProperty("short_description", description);
        }
        if (modelNumber != null) {
            retProp.setProperty("model_number", modelNumber);
        }
        return retProp;
    }
}
