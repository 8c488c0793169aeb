/*
 * Carries a UPS's identity, network and battery readings as plain strings and exposes them as JSON
 * and as Properties layered over the ServiceNowAssetModel superclass output. Both methods copy
 * each field under a fixed snake_case key, and both map serviceTag to asset_tag. JSON output skips
 * null and empty values. Properties output skips only nulls, because Properties cannot hold a null
 * value. Battery readings are stored as text and written without parsing or unit conversion.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowUPS extends ServiceNowAssetModel {
	private String manufacturer;
	private String ipAddress;
	private String dnsDomain;
	private String description;
	private String modelNumber;
	private String serviceTag;
	private String batteryStatus;
	private String batteryCurrent;
	private String batteryVoltage;
	
	/**
	 * The only constructor takes all ten values, and any of them may be null. serialNumber is not
	 * declared here: it is written to an inherited field, which getAllProps later emits as
	 * serial_number.
	 */
	public ServiceNowUPS(String manufacturer, String ipAddress, String dnsDomain, String description,
			String modelNumber, String serialNumber, String serviceTag, String batteryStatus, String batteryCurrent, String batteryVoltage) {
		super();
		this.manufacturer = manufacturer;
		this.ipAddress = ipAddress;
		this.dnsDomain = dnsDomain;
		this.description = description;
		this.modelNumber = modelNumber;
		this.serialNumber = serialNumber;
		this.serviceTag = serviceTag;
		this.batteryStatus = batteryStatus;
		this.batteryCurrent = batteryCurrent;
		this.batteryVoltage = batteryVoltage;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getDnsDomain() {
		return dnsDomain;
	}
	public void setDnsDomain(String dnsDomain) {
		this.dnsDomain = dnsDomain;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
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
	public String getBatteryStatus() {
		return batteryStatus;
	}
	public void setBatteryStatus(String batteryStatus) {
		this.batteryStatus = batteryStatus;
	}
	public String getBatteryCurrent() {
		return batteryCurrent;
	}
	public void setBatteryCurrent(String batteryCurrent) {
		this.batteryCurrent = batteryCurrent;
	}
	public String getBatteryVoltage() {
		return batteryVoltage;
	}
	public void setBatteryVoltage(String batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}
	@SuppressWarnings("unchecked")
	public JSONObject toJSONObject() {
		// Keys written below are added to the superclass object and replace any superclass key of
		// the same name.
		JSONObject object = super.toJSONObject();
		// Each optional field follows the same rule: a null or empty string produces no key, so
		// consumers see an absent field rather than a blank one.
		if (manufacturer!=null && !manufacturer.isEmpty()){
			object.put("manufacturer", manufacturer);

		}
		if (ipAddress!=null && !ipAddress.isEmpty()){
			object.put("ip_address", ipAddress);

		}
		if (dnsDomain!=null && !dnsDomain.isEmpty()){
			object.put("dns_domain", dnsDomain);

		}
		if (description!=null && !description.isEmpty()){
			object.put("description", description);

		}
		if (modelNumber!=null && !modelNumber.isEmpty()){
			object.put("model_number", modelNumber);

		}
		// serviceTag is sent under the key asset_tag, not service_tag.
		if (serviceTag!=null && !serviceTag.isEmpty()){
			object.put("asset_tag", serviceTag);

		}
		if (batteryStatus!=null && !batteryStatus.isEmpty()){
			object.put("battery_status", batteryStatus);

		}
		if (batteryCurrent!=null && !batteryCurrent.isEmpty()){
			object.put("battery_current", batteryCurrent);

		}
		// Voltage stays the exact text supplied; for example, "230" goes out as the string "230",
		// not as a number.
		if (batteryVoltage!=null && !batteryVoltage.isEmpty()){
			object.put("battery_voltage", batteryVoltage);

		}

		return object;
	}
	
	@Override
	public Properties getAllProps() {
		// Only null is filtered here, so an empty manufacturer still becomes manufacturer= with an
		// empty value, unlike in toJSONObject.
		Properties retProps = super.getAllProps();
		if (manufacturer!=null) {
		retProps.setProperty("manufacturer", manufacturer);

		}
		if (ipAddress!=null) {
		retProps.setProperty("ip_address", ipAddress);

		}	
		if (dnsDomain!=null) {
		retProps.setProperty("dns_domain", dnsDomain);
		}
		if (description!=null) {
		retProps.setProperty("description", description);
		}
		if (modelNumber!=null) {
		retProps.setProperty("model_number", modelNumber);

		}
		// Writes the inherited serialNumber assigned in the constructor under serial_number.
		if (serialNumber!=null) {
		retProps.setProperty("serial_number", serialNumber);

		}	if (serviceTag!=null) {
		// Uses the same asset_tag key as the JSON form, so both outputs agree on where the service
		// tag lives.
		retProps.setProperty("asset_tag", serviceTag);

		}	if (batteryStatus!=null) {
		retProps.setProperty("battery_status", batteryStatus);

		}
		if (batteryCurrent!=null) {
		retProps.setProperty("battery_current", batteryCurrent);

		}
		if (batteryVoltage!=null) {
		retProps.setProperty("battery_voltage", batteryVoltage);

		}
		return retProps;
	}
	
}
