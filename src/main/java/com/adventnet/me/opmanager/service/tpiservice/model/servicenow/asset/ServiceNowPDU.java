/*
 * Describes a power distribution unit by its network and inventory attributes and adds them to the
 * superclass's JSON and Properties output. The serial number passed to the constructor goes into a
 * field inherited from the superclass. Neither method here writes a serial key, so the serial
 * number appears only if the superclass writes it. The manufacturer setter overrides the
 * superclass one and writes this class's own field, which both output methods read.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowPDU extends ServiceNowAssetModel {

    private String ipAddress;
    private String manufacturer;
    private String dnsName;
    private String modelNumber;
    private String assetTag;
    private String description;

    /**
     * Argument order is ip, manufacturer, dns, model number, asset tag, description, serial
     * number. The printer model's order differs: its serial number comes third.
     */
    public ServiceNowPDU(String ipAddress, String manufacturer, String dnsName, String modelNumber, String assetTag, String description    , String serialNumber) {
        this.ipAddress = ipAddress;
        this.manufacturer = manufacturer;
        this.dnsName = dnsName;
        this.modelNumber = modelNumber;
        this.assetTag = assetTag;
        this.description = description;
        this.serialNumber = serialNumber;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * This override stores into this class's field, so a manufacturer set through it appears in
     * both toJSONObject and getAllProps.
     */
    @Override
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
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

    public String getAssetTag() {
        return assetTag;
    }

    public void setAssetTag(String assetTag) {
        this.assetTag = assetTag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null or empty fields are omitted. Unlike the printer model, description goes out under
     * description rather than short_description.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        if (ipAddress != null && !ipAddress.isEmpty()) {
            object.put("ip_address", ipAddress);
        }
        if (manufacturer != null && !manufacturer.isEmpty()) {
            object.put("manufacturer", manufacturer);
        }
        if (dnsName != null && !dnsName.isEmpty()) {
            object.put("dns_domain", dnsName);
        }
        if (assetTag != null && !assetTag.isEmpty()) {
            object.put("asset_tag", assetTag);
        }
        if (description != null && !description.isEmpty()) {
            object.put("description", description);
        }
        if (modelNumber != null && !modelNumber.isEmpty()) {
            object.put("model_number", modelNumber);
        }
        return object;
    }

    /**
     * Only nulls are skipped, because Properties rejects them. An empty assetTag becomes
     * asset_tag="" here but is absent from the JSON.
     */
    @Override
    public Properties getAllProps() {
        Properties prop = super.getAllProps();
        if (ipAddress!=null) {
            prop.setProperty("ip_address", ipAddress);
        }
        if (manufacturer != null) {
            prop.setProperty("manufacturer", manufacturer);
        }
        if (dnsName!=null) {
            prop.setProperty("dns_domain", dnsName);
        }
        if (assetTag!=null) {
            prop.setProperty("asset_tag", assetTag);
        }
        if (description!=null) {
            prop.setProperty("description", description);
        }
        if (modelNumber!=null) {
            prop.setProperty("model_number", modelNumber);
        }
        return prop;
    }
}
