/*
 * Models a host with network, hardware and OS attributes, set in one constructor call and
 * adjustable through setters, plus a list of child VM models. toJSONObject and getAllProps each
 * start from the superclass result and layer this class's fields on top under the same key names.
 * They filter differently: JSON drops empty strings and an OS of "unknown", while properties drop
 * only nulls. Neither method writes the vms list; it is only held for callers.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowHyperVHost extends ServiceNowAssetModel {

	private String ipAddress;
	private String description;
	private String dnsName;
	private String manufacturer;
	private String os;
	private String cpuCoreCount;
	private String cpuSpeedMhz;
	private String cpuName;
	private String cpuType;
	private String diskSpace;
	/**
	 * Primitive, so it defaults to false and is always serialized to JSON; getAllProps leaves it
	 * out.
	 */
	private boolean isVirtual;
	private String objectId;
	
	/**
	 * Null until setVms is called, because the constructor does not set it.
	 */
	private List<ServiceNowHyperVVm> vms;

	/**
	 * serialNumber is not a field of this class; the constructor assigns it to the inherited one,
	 * which getAllProps later writes as "serial_number".
	 */
	public ServiceNowHyperVHost(String ipAddress, String description, String dnsName, String manufacturer,
			String serialNumber, String os, String cpuCoreCount, String cpuSpeedMhz, String cpuName, String cpuType,
			String diskSpace, boolean isVirtual, String objectId) {
		super();
		this.ipAddress = ipAddress;
		this.description = description;
		this.dnsName = dnsName;
		this.manufacturer = manufacturer;
		this.serialNumber = serialNumber;
		this.os = os;
		this.cpuCoreCount = cpuCoreCount;
		this.cpuSpeedMhz = cpuSpeedMhz;
		this.cpuName = cpuName;
		this.cpuType = cpuType;
		this.diskSpace = diskSpace;
		this.isVirtual = isVirtual;
		this.objectId = objectId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDnsName() {
		return dnsName;
	}

	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getCpuCoreCount() {
		return cpuCoreCount;
	}

	public void setCpuCoreCount(String cpuCoreCount) {
		this.cpuCoreCount = cpuCoreCount;
	}

	public String getCpuSpeedMhz() {
		return cpuSpeedMhz;
	}

	public void setCpuSpeedMhz(String cpuSpeedMhz) {
		this.cpuSpeedMhz = cpuSpeedMhz;
	}

	public String getCpuName() {
		return cpuName;
	}

	public void setCpuName(String cpuName) {
		this.cpuName = cpuName;
	}

	public String getCpuType() {
		return cpuType;
	}

	public void setCpuType(String cpuType) {
		this.cpuType = cpuType;
	}

	public String getDiskSpace() {
		return diskSpace;
	}

	public void setDiskSpace(String diskSpace) {
		this.diskSpace = diskSpace;
	}

	public boolean getIsVirtual() {
		return isVirtual;
	}

	public void setIsVirtual(boolean isVirtual) {
		this.isVirtual = isVirtual;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public List<ServiceNowHyperVVm> getVms() {
		return vms;
	}

	public void setVms(List<ServiceNowHyperVVm> vms) {
		this.vms = vms;
	}

	/**
	 * Each string field is added only when non-null and non-empty, so a disk space of "" yields no
	 * "disk_space" key. This method adds no serial number key itself.
	 */
	public JSONObject toJSONObject() {

		JSONObject object = super.toJSONObject();

		if (ipAddress != null && !ipAddress.isEmpty()) {
			object.put("ip_address", ipAddress);
		}
		if (description != null && !description.isEmpty()) {
			object.put("short_description", description);
		}
		if (dnsName != null && !dnsName.isEmpty()) {
			object.put("dns_domain", dnsName);
		}
		if (manufacturer != null && !manufacturer.isEmpty()) {
			object.put("manufacturer", manufacturer);
		}
		// The comparison ignores case, so an os of "Unknown" or "UNKNOWN" is left out just like a
		// null one.
		if (os != null && !os.isEmpty() && !os.equalsIgnoreCase("unknown")) {
			object.put("os", os);
		}
		if (cpuCoreCount != null && !cpuCoreCount.isEmpty()) {
			object.put("cpu_core_count", cpuCoreCount);
		}
		if (cpuSpeedMhz != null && !cpuSpeedMhz.isEmpty()) {
			// Sent under the plain key "cpu_speed" with the string unchanged; no unit conversion
			// is applied.
			object.put("cpu_speed", cpuSpeedMhz);
		}
		if (cpuName != null && !cpuName.isEmpty()) {
			object.put("cpu_name", cpuName);
		}
		if (cpuType != null && !cpuType.isEmpty()) {
			object.put("cpu_type", cpuType);
		}
		if (diskSpace != null && !diskSpace.isEmpty()) {
			object.put("disk_space", diskSpace);
		}
		// Written unconditionally as a JSON boolean, so a false value still appears as "virtual":
		// false.
		object.put("virtual", isVirtual);
		if (objectId != null && !objectId.isEmpty()) {
			object.put("object_id", objectId);
		}

		return object;
	}
	
	/**
	 * Keys match the JSON ones, plus "serial_number". Values are checked only for null because
	 * Properties cannot hold null, so empty strings and an os of "unknown" are stored as they are.
	 */
	public Properties getAllProps() {

		final Properties props = super.getAllProps();

		if (ipAddress != null) {
			props.setProperty("ip_address", ipAddress);
		}
		if (description != null) {
			props.setProperty("short_description", description);
		}
		if (dnsName != null) {
			props.setProperty("dns_domain", dnsName);
		}
		if (manufacturer != null) {
			props.setProperty("manufacturer", manufacturer);
		}
		// Reads the inherited serial number that the constructor sets.
		if (serialNumber != null) {
			props.setProperty("serial_number", serialNumber);
		}
		if (os != null) {
			props.setProperty("os", os);
		}
		if (cpuCoreCount != null) {
			props.setProperty("cpu_core_count", cpuCoreCount);
		}
		if (cpuSpeedMhz != null) {
			props.setProperty("cpu_speed", cpuSpeedMhz);
		}
		if (cpuName != null) {
			props.setProperty("cpu_name", cpuName);
		}
		if (cpuType != null) {
			props.setProperty("cpu_type", cpuType);
		}
		if (diskSpace != null) {
			props.setProperty("disk_space", diskSpace);
		}
		if (objectId != null) {
			props.setProperty("object_id", objectId);
		}

		return props;
	}

}
