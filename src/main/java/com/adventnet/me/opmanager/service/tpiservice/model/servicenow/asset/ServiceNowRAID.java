/*
 * Models a RAID asset that extends ServiceNowAssetModel with six optional text fields plus the
 * inherited serialNumber, and renders them in two forms. toJSONObject starts from the parent's
 * JSON and adds a field only when it is non-null and non-empty. getAllProps starts from the
 * parent's Properties and adds any non-null field, so an empty string reaches the properties but
 * not the JSON. Both forms use the same keys, with dnsName stored under dns_domain.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import lombok.Getter;
import lombok.Setter;
import org.json.JSONObject;

/**
 * Lombok generates a getter and a setter for each of the six fields declared here.
 */
@Getter
@Setter
public class ServiceNowRAID extends ServiceNowAssetModel {
    private String ipAddress;
    private String manufacturer;
    private String dnsName;
    private String modelNumber;
    private String assetTag;
    private String description;
    /**
     * The arguments come in a different order from the field declarations, with serialNumber last;
     * that value goes into the inherited field.
     */
    public ServiceNowRAID(String ipAddress, String manufacturer, String dnsName, String modelNumber, String assetTag, String description, String serialNumber) {
        this.ipAddress = ipAddress;
        this.manufacturer = manufacturer;
        this.dnsName = dnsName;
        this.modelNumber = modelNumber;
        this.assetTag = assetTag;
        this.description = description;
        this.serialNumber = serialNumber;
    }

    @Override
    public JSONObject toJSONObject() {
        // These fields are added on top of whatever the parent produced, so a parent key with one
        // of these names would be overwritten.
        JSONObject object = super.toJSONObject();
        if (this.ipAddress != null && !this.ipAddress.isEmpty()) {
            object.put("ip_address", this.ipAddress);
        }
        if (this.manufacturer != null && !this.manufacturer.isEmpty()) {
            object.put("manufacturer", this.manufacturer);
        }
        if (this.dnsName != null && !this.dnsName.isEmpty()) {
            object.put("dns_domain", this.dnsName);
        }
        if (this.assetTag != null && !this.assetTag.isEmpty()) {
            object.put("asset_tag", this.assetTag);
        }
        if (this.description != null && !this.description.isEmpty()) {
            object.put("description", this.description);
        }
        if (this.modelNumber != null && !this.modelNumber.isEmpty()) {
            object.put("model_number", this.modelNumber);
        }
        return object;
    }

    @Override
    public Properties getAllProps() {
        Properties prop = super.getAllProps();
        // Properties rejects null values, so each null check keeps setProperty from throwing; an
        // empty ipAddress is still stored as ip_address="".
        if (this.ipAddress != null) {
            prop.setProperty("ip_address", this.ipAddress);
        }
        if (this.manufacturer != null) {
            prop.setProperty("manufacturer", this.manufacturer);
        }
        if (this.dnsName != null) {
            prop.setProperty("dns_domain", this.dnsName);
        }
        if (this.assetTag != null) {
            prop.setProperty("asset_tag", this.assetTag);
        }
        if (this.description != null) {
            prop.setProperty("description", this.description);
        }
        if (this.modelNumber != null) {
            prop.setProperty("model_number", this.modelNumber);
        }
        return prop;
    }
}
