/*
 * Describes a UCS rack unit by core, adaptor and memory figures plus serial, model and equipment
 * strings, and renders them as JSON and as Properties on top of the ServiceNowAssetModel
 * superclass output. There is no constructor, so fields are filled through the setters: counts
 * default to 0 and the rest to null until set. The numeric figures are always emitted. The strings
 * are emitted only when non-null, and in JSON only when also non-empty.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowUCSRackUnit extends ServiceNowAssetModel {
	private int numberOfCores;
	private int numberOfAdaptors;
	/**
	 * Unlike the int counts, this is a boxed Long and stays null until setTotalMemory is called.
	 */
	private Long totalMemory;

	private String rackSerial;
	private String modelNumber;
	private String ucsEquipment;

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public int getNumberOfCores() {
		return numberOfCores;
	}

	public void setNumberOfCores(int numberOfCores) {
		this.numberOfCores = numberOfCores;
	}

	public int getNumberOfAdaptors() {
		return numberOfAdaptors;
	}

	public void setNumberOfAdaptors(int numberOfAdaptors) {
		this.numberOfAdaptors = numberOfAdaptors;
	}

	public Long getTotalMemory() {
		return totalMemory;
	}

	public void setTotalMemory(Long totalMemory) {
		this.totalMemory = totalMemory;
	}



	public String getRackSerial() {
		return rackSerial;
	}

	public void setRackSerial(String rackSerial) {
		this.rackSerial = rackSerial;
	}


	public String getUcsEquipment() {
		return ucsEquipment;
	}

	public void setUcsEquipment(String ucsEquipment) {
		this.ucsEquipment = ucsEquipment;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJSONObject() {
		// Starts from the superclass JSON, so keys written below replace any superclass key of the
		// same name.
		JSONObject retObject = super.toJSONObject();
		retObject.put("num_of_cores", numberOfCores);
		// The key is spelled number_of_adapters while the field is numberOfAdaptors, and
		// getAllProps uses the same key.
		retObject.put("number_of_adapters", numberOfAdaptors);
		retObject.put("total_memory", totalMemory);
		// A null or empty serial leaves rack_serial out of the JSON entirely instead of sending a
		// blank value.
		if (rackSerial!=null && !rackSerial.isEmpty()){
			retObject.put("rack_serial", rackSerial);

		}
		if (modelNumber!=null && !modelNumber.isEmpty()){
			retObject.put("model_number", modelNumber);

		}
		if (ucsEquipment!=null && !ucsEquipment.isEmpty()){
			retObject.put("ucs_equipment", ucsEquipment);

		}
	
		return retObject;
	}
	
	@Override
	public Properties getAllProps() {
		Properties props = super.getAllProps();
		// Ints become decimal text; for example, 16 cores gives num_of_cores=16.
		props.setProperty("num_of_cores", String.valueOf(numberOfCores));
		props.setProperty("number_of_adapters", String.valueOf(numberOfAdaptors));
		props.setProperty("total_memory", String.valueOf(totalMemory));

		// The null check is required because Properties rejects null values; empty strings pass
		// through as empty properties.
		if (rackSerial!=null) {
			props.setProperty("rack_serial", rackSerial);

		}
		if (modelNumber!=null) {
			props.setProperty("model_number", modelNumber);

		}
		if (ucsEquipment!=null) {
			props.setProperty("ucs_equipment", ucsEquipment);

		}
		return props;
	}
}
