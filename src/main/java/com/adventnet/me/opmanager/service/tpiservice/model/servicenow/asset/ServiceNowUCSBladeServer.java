/*
 * Models a UCS blade server asset with five optional strings, added on top of the parent's JSON
 * object and Properties. The JSON form skips values that are null or empty, while the Properties
 * form skips only nulls. cpuCoreCount is written as cpu_core_count in the JSON but as num_of_cores
 * in the properties.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import lombok.Getter;
import lombok.Setter;
import org.json.JSONObject;

/**
 * No constructor is declared, so a new instance starts with all five fields null and is filled
 * through the Lombok setters; until then both methods add nothing beyond the parent's output.
 */
@Getter
@Setter
public class ServiceNowUCSBladeServer extends ServiceNowAssetModel {
    private String modelNumber;
    private String cpuCoreCount;
    private String bladeSerialNumber;
    private String numberOfAdaptors;
    private String ucsChassis;

    @Override
    public JSONObject toJSONObject() {
        JSONObject retObject = super.toJSONObject();
        if (this.cpuCoreCount != null && !this.cpuCoreCount.isEmpty()) {
            retObject.put("cpu_core_count", this.cpuCoreCount);
        }
        if (this.numberOfAdaptors != null && !this.numberOfAdaptors.isEmpty()) {
            retObject.put("number_of_adapters", this.numberOfAdaptors);
        }
        // bladeSerialNumber is a field separate from the inherited serialNumber and is sent under
        // its own key.
        if (this.bladeSerialNumber != null && !this.bladeSerialNumber.isEmpty()) {
            retObject.put("blade_serial_number", this.bladeSerialNumber);
        }
        if (this.ucsChassis != null && !this.ucsChassis.isEmpty()) {
            retObject.put("ucs_chassis", this.ucsChassis);
        }
        if (this.modelNumber != null && !this.modelNumber.isEmpty()) {
            retObject.put("model_number", this.modelNumber);
        }
        return retObject;
    }

    @Override
    public Properties getAllProps() {
        Properties props = super.getAllProps();
        if (this.cpuCoreCount != null) {
            props.setProperty("num_of_cores", String.valueOf(this.cpuCoreCount));
        }
        if (this.numberOfAdaptors != null) {
            props.setProperty("number_of_adapters", this.numberOfAdaptors);
        }
        if (this.bladeSerialNumber != null) {
            props.setProperty("blade_serial_number", this.bladeSerialNumber);
        }
        if (this.ucsChassis != null) {
            props.setProperty("ucs_chassis", this.ucsChassis);
        }
        if (this.modelNumber != null) {
            props.setProperty("model_number", this.modelNumber);
        }
        return props;
    }
}
