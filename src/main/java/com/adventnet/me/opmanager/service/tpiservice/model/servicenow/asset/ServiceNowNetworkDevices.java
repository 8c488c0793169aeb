/*
 * Models a network device with vendor, addressing, location and interface-count attributes, all
 * supplied by one constructor that also sets the inherited serial number. toJSONObject and
 * getAllProps add these values on top of whatever the superclass produces and use the same key
 * names. JSON omits empty strings, while properties omit only nulls, and this class adds
 * "serial_number" only to the properties.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowNetworkDevices extends ServiceNowAssetModel {

	private String manufacturer;
	private String ipAddress;
	private String dnsName;
	/**
	 * Held under this name but written as "asset_tag" in both output forms.
	 */
	private String serviceTag;
	private String description;
	/**
	 * Sent under "snmp_sys_location" in both output forms.
	 */
	private String snmpLocation;
	private String modelNumber;
	/**
	 * A count kept as a string and passed through as is, so a value such as "24" goes out as the
	 * string "24", not as a number.
	 */
	private String phyInterfaceCount;
	private String deviceType;

	/**
	 * The parameter order puts serialNumber third, between ipAddress and dnsName, so callers must
	 * match this order exactly. All of these are strings, so a swap would not be caught at compile
	 * time.
	 */
	public ServiceNowNetworkDevices(String manufacturer, String ipAddress, String serialNumber, String dnsName,
			String serviceTag, String description, String snmpLocation, String modelNumber, String phyInterfaceCount,
			String deviceType) {
		super();
		this.manufacturer = manufacturer;
		this.ipAddress = ipAddress;
		this.serialNumber = serialNumber;
		this.dnsName = dnsName;
		this.serviceTag = serviceTag;
		this.description = description;
		this.snmpLocation = snmpLocation;
		this.modelNumber = modelNumber;
		this.phyInterfaceCount = phyInterfaceCount;
		this.deviceType = deviceType;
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

	public String getDnsName() {
		return dnsName;
	}

	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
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

	public String getSnmpLocation() {
		return snmpLocation;
	}

	public void setSnmpLocation(String snmpLocation) {
		this.snmpLocation = snmpLocation;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getPhyInterfaceCount() {
		return phyInterfaceCount;
	}

	public void setPhyInterfaceCount(String phyInterfaceCount) {
		this.phyInterfaceCount = phyInterfaceCount;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Each value is added only when it is non-null and non-empty, so a blank description leaves
	 * out "short_description" entirely rather than sending an empty string.
	 */
	public JSONObject toJSONObject() {

		JSONObject object = super.toJSONObject();

		if (manufacturer != null && !manufacturer.isEmpty()) {
			object.put("manufacturer", manufacturer);
		}
		if (ipAddress != null && !ipAddress.isEmpty()) {
			object.put("ip_address", ipAddress);
		}
		if (dnsName != null && !dnsName.isEmpty()) {
			object.put("dns_domain", dnsName);
		}
		if (serviceTag != null && !serviceTag.isEmpty()) {
			object.put("asset_tag", serviceTag);
		}
		if (description != null && !description.isEmpty()) {
			object.put("short_description", description);
		}
		if (snmpLocation != null && !snmpLocation.isEmpty()) {
			object.put("snmp_sys_location", snmpLocation);
		}
		if (modelNumber != null && !modelNumber.isEmpty()) {
			object.put("model_number", modelNumber);
		}
		if (phyInterfaceCount != null && !phyInterfaceCount.isEmpty()) {
			object.put("physical_interface_count", phyInterfaceCount);
		}
		if (deviceType != null && !deviceType.isEmpty()) {
			object.put("device_type", deviceType);
		}

		return object;
	}
	
	/**
	 * Checks only for null because Properties cannot store null values; an empty phyInterfaceCount
	 * is still stored as "" under "physical_interface_count".
	 */
	public Properties getAllProps(){

		final Properties retProp = super.getAllProps();

		if (manufacturer != null) {
			retProp.setProperty("manufacturer", manufacturer);
		}
		if (ipAddress != null) {
			retProp.setProperty("ip_address", ipAddress);
		}
		// Writes the inherited serial number set by the constructor; toJSONObject in this class
		// adds no such key.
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
		if (snmpLocation != null) {
			retProp.setProperty("snmp_sys_location", snmpLocation);
		}
		if (modelNumber != null) {
			retProp.setProperty("model_number", modelNumber);
		}
		if (phyInterfaceCount != null) {
			retProp.setProperty("physical_interface_count", phyInterfaceCount);
		}
		if (deviceType != null) {
			retProp.setProperty("device_type", deviceType);
		}

		return retProp;
	}

}
