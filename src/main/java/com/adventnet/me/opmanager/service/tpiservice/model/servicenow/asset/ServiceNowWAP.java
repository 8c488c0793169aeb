/*
 * Represents a wireless access point and serializes it for ServiceNow in two forms, JSON and
 * Properties, on top of whatever the parent asset model contributes. The constructor sets seven
 * fields of its own and the inherited serial number. The two output methods then add those seven
 * fields under the same keys and in the same order. They differ only in how they treat empty
 * strings.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowWAP extends ServiceNowAssetModel{
	
	private String ipAddress;
	private String manufacturer;
	private String macAddress;
	private String dnsName;
	private String description;
	/**
	 * Kept as a single string and sent unchanged under the key channels.
	 */
	private String channels;
	private String modelNumber;
	

	public ServiceNowWAP(String ipAddress, String manufacturer,
			String macAddress, String dnsName, String description,
			String channels, String modelNumber,String serialNumber) {
		super();
		this.ipAddress = ipAddress;
		this.manufacturer = manufacturer;
		this.macAddress = macAddress;
		this.dnsName = dnsName;
		this.description = description;
		this.channels = channels;
		this.modelNumber = modelNumber;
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
	 * Because this overrides the parent's setter, calls through a ServiceNowAssetModel reference
	 * also end up here. They update this class's manufacturer field, which the output methods
	 * read.
	 */
	@Override
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDnsName() {
		return dnsName;
	}
	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getChannels() {
		return channels;
	}
	public void setChannels(String channels) {
		this.channels = channels;
	}

	public String getModelNumber() {
		return modelNumber;
	}
	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}
	
	/**
	 * Null or empty fields are omitted, and description is written as short_description. Example:
	 * macAddress "" and channels "6" produce channels "6" and no mac_address key. These puts
	 * follow the parent call, so they replace any same-named keys it set.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject object = super.toJSONObject();
		if(manufacturer!=null && !manufacturer.isEmpty()) {
			object.put("manufacturer", manufacturer);
		}
		if(ipAddress!=null && !ipAddress.isEmpty()) {
			object.put("ip_address", ipAddress);
		}
		if(dnsName!=null && !dnsName.isEmpty()) {
			object.put("dns_domain", dnsName);
		}
		if(description!=null && !description.isEmpty()) {
			object.put("short_description", description);
		}
		if(modelNumber!=null && !modelNumber.isEmpty()) {
			object.put("model_number", modelNumber);
		}
		if(macAddress!=null && !macAddress.isEmpty()) {
			object.put("mac_address", macAddress);
		}
		if(channels!=null && !channels.isEmpty()) {
			object.put("channels", channels);
		}
		return object;
	}
	
	/**
	 * This skips only nulls, since Properties.setProperty rejects null values. An empty macAddress
	 * therefore appears as mac_address with an empty value, unlike in toJSONObject.
	 */
	@Override
	public Properties getAllProps() {
		Properties retProp = super.getAllProps();
		if(manufacturer!=null) {
			retProp.setProperty("manufacturer", manufacturer);
		}
		if(ipAddress!=null) {
			retProp.setProperty("ip_address", ipAddress);
		}
		if(dnsName!=null) {
			retProp.setProperty("dns_domain", dnsName);
		}
		if(description!=null) {
			retProp.setProperty("short_description", description);
		}
		if(modelNumber!=null) {
			retProp.setProperty("model_number", modelNumber);
		}
		if(macAddress!=null) {
			retProp.setProperty("mac_address", macAddress);
		}
		if(channels!=null) {
			retProp.setProperty("channels", channels);
		}
	return retProp;
	}

}
