/*
 * Carries the details of a wireless device and converts them into a JSON object and a Properties
 * map for ServiceNow. The constructor fills twelve fields of its own plus the inherited serial
 * number. Both output methods build on the parent's result and add each populated field under a
 * fixed key. getAllProps also writes serial_number itself, while toJSONObject leaves that key to
 * the parent. Field and key names differ in places: serviceTag goes to asset_tag and channel to
 * channels.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowWireless extends ServiceNowAssetModel{
	private String ipAddress;
	private String manufacturer;
	private String dnsName;
	private String description;
	private String macAddress;
	/**
	 * In both outputs this is sent under the key asset_tag.
	 */
	private String serviceTag;
	private String snmpLocation;
	private String firmwareVersion;
	private String modelNumber;
	/**
	 * A count held as text. It is neither parsed nor range-checked, so any string passes through.
	 */
	private String phyInterfaceCount;
	private String channel;
	private String deviceType;
	
	public ServiceNowWireless(String ipAddress, String manufacturer,
			String dnsName, String description, String macAddress,
			String serviceTag, String snmpLocation, String serialNumber,
			String firmwareVersion, String modelNumber,
			String phyInterfaceCount, String channel, String deviceType) {
		super();
		this.ipAddress = ipAddress;
		this.manufacturer = manufacturer;
		this.dnsName = dnsName;
		this.description = description;
		this.macAddress = macAddress;
		this.serviceTag = serviceTag;
		this.snmpLocation = snmpLocation;
		this.serialNumber = serialNumber;
		this.firmwareVersion = firmwareVersion;
		this.modelNumber = modelNumber;
		this.phyInterfaceCount = phyInterfaceCount;
		this.channel = channel;
		this.deviceType = deviceType;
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
	 * still update this class's own manufacturer field, the one the output methods read.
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getServiceTag() {
		return serviceTag;
	}
	public void setServiceTag(String serviceTag) {
		this.serviceTag = serviceTag;
	}
	public String getSnmpLocation() {
		return snmpLocation;
	}
	public void setSnmpLocation(String snmpLocation) {
		this.snmpLocation = snmpLocation;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	/**
	 * Same override pattern as setManufacturer: the value lands in this class's firmwareVersion
	 * field.
	 */
	@Override
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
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
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	/**
	 * Adds a key only for fields that are non-null and non-empty. It runs after the parent call,
	 * so same-named keys are replaced. Example: deviceType "" and channel "1,6,11" yield channels
	 * "1,6,11" and no device_type. serial_number is not written here.
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject object = super.toJSONObject();
		if(ipAddress!=null && !ipAddress.isEmpty()) {
			object.put("ip_address", ipAddress);
		}
		if(manufacturer!=null && !manufacturer.isEmpty()) {
			object.put("manufacturer", manufacturer);
		}
		if(dnsName!=null && !dnsName.isEmpty()) {
			object.put("dns_domain", dnsName);
		}
		if(description!=null && !description.isEmpty()) {
			object.put("short_description", description);
		}
		if(macAddress!=null && !macAddress.isEmpty()) {
			object.put("mac_address", macAddress);
		}
		if(serviceTag!=null && !serviceTag.isEmpty()) {
			object.put("asset_tag", serviceTag);
		}
		if(snmpLocation!=null && !snmpLocation.isEmpty()) {
			object.put("snmp_sys_location", snmpLocation);
		}
		if(firmwareVersion!=null && !firmwareVersion.isEmpty()) {
			object.put("firmware_version", firmwareVersion);
		}
		if(modelNumber!=null && !modelNumber.isEmpty()) {
			object.put("model_number", modelNumber);
		}
		if(phyInterfaceCount!=null && !phyInterfaceCount.isEmpty()) {
			object.put("physical_interface_count", phyInterfaceCount);
		}
		if(channel!=null && !channel.isEmpty()) {
			object.put("channels", channel);
		}
		if(deviceType!=null && !deviceType.isEmpty()) {
			object.put("device_type", deviceType);
		}
		return object;
	}
	
	/**
	 * This filters only null, as Properties.setProperty throws NullPointerException on null
	 * values, and keeps empty strings as empty properties. The key order differs from
	 * toJSONObject. The keys written are the same except serial_number, which only this method
	 * adds.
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
		// serialNumber is the inherited field set by the constructor. Writing it here replaces any
		// serial_number entry the parent's getAllProps already put in.
		if(serialNumber!=null) {
			retProp.setProperty("serial_number", serialNumber);
		}
		if(dnsName!=null) {
			retProp.setProperty("dns_domain", dnsName);
		}
		if(serviceTag!=null) {
			retProp.setProperty("asset_tag", serviceTag);
		}
		if(description!=null) {
			retProp.setProperty("short_description", description);
		}
		if(snmpLocation!=null) {
			retProp.setProperty("snmp_sys_location", snmpLocation);
		}
		if(firmwareVersion!=null) {
			retProp.setProperty("firmware_version", firmwareVersion);
		}
		if(modelNumber!=null) {
			retProp.setProperty("model_number", modelNumber);
		}
		if(phyInterfaceCount!=null) {
			retProp.setProperty("physical_interface_count", phyInterfaceCount);
		}
		if(macAddress!=null) {
			retProp.setProperty("mac_address", macAddress);
		}
		if(channel!=null) {
			retProp.setProperty("channels", channel);
		}
		if(deviceType!=null) {
			retProp.setProperty("device_type", deviceType);
		}
		return retProp;
	}
}
