/*
 * Models a UCS asset with a manufacturer, model number, DNS name and two integer counts, and holds
 * lists of chassis and rack units supplied at construction. toJSONObject and getAllProps both
 * start from the parent's output. Each adds the three strings only when they are present
 * (non-empty for JSON, non-null for Properties) and writes the two counts every time.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.List;
import java.util.Properties;

import lombok.Getter;
import lombok.Setter;
import org.json.JSONObject;

/**
 * Lombok generates accessors for every field, including the two lists.
 */
@Getter
@Setter
public class ServiceNowUCS extends ServiceNowAssetModel {
    private String manufacturer;
    private String modelNumber;
    private String dnsName;
    private int numberOfChassis;
    private int numberOfFabricInterconnects;
    private List<ServiceNowUCSChassis> chassisList;
    private List<ServiceNowUCSRackUnit> rackUnits;

    /**
     * The lists are kept as the references passed in, with no copy, so later changes the caller
     * makes to them show up in this object.
     */
    public ServiceNowUCS(String manufacturer, String modelNumber, String dnsName, int numberOfChassis, int numberOfFabricInterconnects, List<ServiceNowUCSChassis> chassisList, List<ServiceNowUCSRackUnit> rackUnits) {
        this.manufacturer = manufacturer;
        this.modelNumber = modelNumber;
        this.dnsName = dnsName;
        this.numberOfChassis = numberOfChassis;
        this.numberOfFabricInterconnects = numberOfFabricInterconnects;
        this.chassisList = chassisList;
        this.rackUnits = rackUnits;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject object = super.toJSONObject();
        if (this.manufacturer != null && !this.manufacturer.isEmpty()) {
            object.put("manufacturer", this.manufacturer);
        }
        if (this.modelNumber != null && !this.modelNumber.isEmpty()) {
            object.put("model_number", this.modelNumber);
        }
        if (this.dnsName != null && !this.dnsName.isEmpty()) {
            object.put("dns_domain", this.dnsName);
        }
        // Primitive ints cannot be absent, so zero is sent too: a numberOfChassis of 0 gives
        // total_chassis:0 as a JSON number.
        object.put("total_chassis", this.numberOfChassis);
        object.put("total_fabric_interconnect", this.numberOfFabricInterconnects);
        return object;
    }

    @Override
    public Properties getAllProps() {
        Properties retProps = super.getAllProps();
        if (this.manufacturer != null) {
            retProps.setProperty("manufacturer", this.manufacturer);
        }
        if (this.modelNumber != null) {
            retProps.setProperty("model_number", this.modelNumber);
        }
        if (this.dnsName != null) {
            retProps.setProperty("dns_domain", this.dnsName);
        }
        // Properties holds only strings, so the counts pass through String.valueOf; for example, 4
        // chassis becomes total_chassis="4".
        retProps.setProperty("total_chassis", String.valueOf(this.numberOfChassis));
        retProps.setProperty("total_fabric_interconnect", String.valueOf(this.numberOfFabricInterconnects));
        return retProps;
    }
}
