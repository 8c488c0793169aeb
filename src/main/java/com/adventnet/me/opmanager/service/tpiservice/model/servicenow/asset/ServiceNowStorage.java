/*
 * Represents a storage device asset that holds six optional strings and the inherited
 * serialNumber. It turns them into a JSON object or a Properties set, each extending the parent's
 * output under the same keys. The JSON form keeps a value only when it is non-null and non-empty,
 * while the Properties form keeps any non-null value. So an empty description gives description=""
 * in the properties and no description key in the JSON.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import lombok.Getter;
import lombok.Setter;
import org.json.JSONObject;

/**
 * Lombok supplies getters and setters, so any field can still be changed after construction and
 * before either method is called.
 */
@Getter
@Setter
public class ServiceNowStorage extends ServiceNowAssetModel {
    private String ipAddress;
    private String manufacturer;
    private String dnsName;
    private String modelNumber;
    private String assetTag;
    private String description;
    /**
     * The serialNumber argument comes last and is stored in the field declared by
     * ServiceNowAssetModel.
     */
    public ServiceNowStorage(String ipAddress, String manufacturer, String dnsName, String modelNumber, String assetTag, String description, String serialNumber) {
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
        // Each field is checked and added on its own, so one missing value never blocks the
        // others.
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
        // These null checks matter because Properties extends Hashtable, which throws on a null
        // value.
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
