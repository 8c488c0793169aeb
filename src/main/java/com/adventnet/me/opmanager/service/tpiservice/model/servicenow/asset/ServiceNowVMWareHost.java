/*
 * Represents a VMware host by connection and power state, CPU details, network identity, disk
 * space, OS and manufacturer. It serializes these as JSON and as Properties layered on the
 * ServiceNowAssetModel superclass output. Every hardware figure is a string passed through
 * unchanged. The link to a vCenter and the list of VMs are set only through setters after
 * construction. JSON output omits null and empty values, and also omits an OS reported as Unknown.
 * Properties output omits only nulls, so the two forms can differ for the same host.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowVMWareHost extends ServiceNowAssetModel {

	private String connectionState;
	/**
	 * CPU counts, speed and disk space are held as text, not numbers; a value such as "2400"
	 * reaches both outputs exactly as given, with no parsing or unit handling.
	 */
	private String cpuCoreCount;
	private String cpuType;
	private String cpuName;
	private String cpuCount;
	private String cpuSpeed;
	private String cpuCoreThread;
	private String dnsName;
	private String ipAddress;
	private String diskSpace;
	private String os;
	private String powerState;
	private String manufacturer;
	/**
	 * Not set by the constructor; until setvCenterReference is called it is null and vcenter_ref
	 * is absent from both outputs.
	 */
	private String vCenterReference;
	/**
	 * Starts null and is only held for callers; neither toJSONObject nor getAllProps reads it.
	 */
	private List<ServiceNowVMWareVM> vmList;

	/**
	 * Takes thirteen values in a fixed positional order, all strings, so swapping two arguments
	 * such as cpuCount and cpuCoreCount compiles silently; any may be null.
	 */
	public ServiceNowVMWareHost(String connectionState, String cpuCoreCount, String cpuType, String cpuName,
			String cpuCount, String cpuSpeed, String cpuCoreThread, String dnsName, String ipAddress, String diskSpace,
			String os, String powerState, String manufacturer) {
		super();
		this.connectionState = connectionState;
		this.cpuCoreCount = cpuCoreCount;
		this.cpuType = cpuType;
		this.cpuName = cpuName;
		this.cpuCount = cpuCount;
		this.cpuSpeed = cpuSpeed;
		this.cpuCoreThread = cpuCoreThread;
		this.dnsName = dnsName;
		this.ipAddress = ipAddress;
		this.diskSpace = diskSpace;
		this.os = os;
		this.powerState = powerState;
		this.manufacturer = manufacturer;
	}

	public String getConnectionState() {
		return connectionState;
	}

	public void setConnectionState(String connectionState) {
		this.connectionState = connectionState;
	}

	public String getCpuCoreCount() {
		return cpuCoreCount;
	}

	public void setCpuCoreCount(String cpuCoreCount) {
		this.cpuCoreCount = cpuCoreCount;
	}

	public String getCpuType() {
		return cpuType;
	}

	public void setCpuType(String cpuType) {
		this.cpuType = cpuType;
	}

	public String getCpuName() {
		return cpuName;
	}

	public void setCpuName(String cpuName) {
		this.cpuName = cpuName;
	}

	public String getCpuCount() {
		return cpuCount;
	}

	public void setCpuCount(String cpuCount) {
		this.cpuCount = cpuCount;
	}

	public String getCpuSpeed() {
		return cpuSpeed;
	}

	public void setCpuSpeed(String cpuSpeed) {
		this.cpuSpeed = cpuSpeed;
	}

	public String getCpuCoreThread() {
		return cpuCoreThread;
	}

	public void setCpuCoreThread(String cpuCoreThread) {
		this.cpuCoreThread = cpuCoreThread;
	}

	public String getDnsName() {
		return dnsName;
	}

	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getDiskSpace() {
		return diskSpace;
	}

	public void setDiskSpace(String diskSpace) {
		this.diskSpace = diskSpace;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getPowerState() {
		return powerState;
	}

	public void setPowerState(String powerState) {
		this.powerState = powerState;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getvCenterReference() {
		return vCenterReference;
	}

	public void setvCenterReference(String vCenterReference) {
		this.vCenterReference = vCenterReference;
	}

	public List<ServiceNowVMWareVM> getVmList() {
		return vmList;
	}

	public void setVmList(List<ServiceNowVMWareVM> vmList) {
		this.vmList = vmList;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJSONObject() {
		// Keys written below are added to the superclass object and replace any superclass key of
		// the same name.
		JSONObject object = super.toJSONObject();

		// Each string is written only when non-null and non-empty, so missing data produces no key
		// rather than a blank value.
		if (connectionState != null && !connectionState.isEmpty()) {
			object.put("connection_state", connectionState);

		}
		if (cpuCoreCount != null && !cpuCoreCount.isEmpty()) {
			object.put("cpu_core_count", cpuCoreCount);

		}
		if (cpuType != null && !cpuType.isEmpty()) {
			object.put("cpu_type", cpuType);

		}
		if (cpuName != null && !cpuName.isEmpty()) {
			object.put("cpu_name", cpuName);

		}
		if (cpuCount != null && !cpuCount.isEmpty()) {
			object.put("cpu_count", cpuCount);

		}
		if (cpuSpeed != null && !cpuSpeed.isEmpty()) {
			object.put("cpu_speed", cpuSpeed);

		}
		if (cpuCoreThread != null && !cpuCoreThread.isEmpty()) {
			object.put("cpu_core_thread", cpuCoreThread);

		}
		// dnsName is sent under dns_domain, matching the key used by the vCenter and UPS models.
		if (dnsName != null && !dnsName.isEmpty()) {
			object.put("dns_domain", dnsName);

		}
		if (ipAddress != null && !ipAddress.isEmpty()) {
			object.put("ip_address", ipAddress);

		}
		if (diskSpace != null && !diskSpace.isEmpty()) {
			object.put("disk_space", diskSpace);

		}
		// An OS of Unknown in any letter case is dropped; for example, "UNKNOWN" or "unknown"
		// yields no os key, while "ESXi" is written.
		if (os != null && !os.isEmpty() && !os.equalsIgnoreCase("Unknown")) {
			object.put("os", os);

		}
		if (powerState != null && !powerState.isEmpty()) {
			object.put("power_state", powerState);

		}
		if (manufacturer != null && !manufacturer.isEmpty()) {
			object.put("manufacturer", manufacturer);

		}
		// The field vCenterReference appears under the shorter key vcenter_ref, and getAllProps
		// uses the same key.
		if (vCenterReference != null && !vCenterReference.isEmpty()) {
			object.put("vcenter_ref", vCenterReference);

		}

		return object;
	}

	@Override
	public Properties getAllProps() {
		// Properties rejects null values, so each field is null-checked; empty strings are still
		// stored as empty properties.
		Properties prop = super.getAllProps();
		if (connectionState != null) {
			prop.setProperty("connection_state", connectionState);

		}
		if (cpuCoreCount != null) {
			prop.setProperty("cpu_core_count", cpuCoreCount);

		}
		if (cpuType != null) {
			prop.setProperty("cpu_type", cpuType);

		}
		if (cpuName != null) {
			prop.setProperty("cpu_name", cpuName);

		}
		if (cpuCount != null) {
			prop.setProperty("cpu_count", cpuCount);

		}
		if (cpuSpeed != null) {
			prop.setProperty("cpu_speed", cpuSpeed);

		}
		if (cpuCoreThread != null) {
			prop.setProperty("cpu_core_thread", cpuCoreThread);

		}
		if (dnsName != null) {
			prop.setProperty("dns_domain", dnsName);

		}
		if (ipAddress != null) {
			prop.setProperty("ip_address", ipAddress);

		}
		if (diskSpace != null) {
			prop.setProperty("disk_space", diskSpace);

		}
		// There is no Unknown filter here, so an OS value of Unknown still appears as os=Unknown
		// in the Properties output even though the JSON omits it.
		if (os != null) {
			prop.setProperty("os", os);

		}
		if (powerState != null) {
			prop.setProperty("power_state", powerState);

		}
		if (manufacturer != null) {
			prop.setProperty("manufacturer", manufacturer);

		}
		// Uses the same vcenter_ref key as the JSON form, so a vCenter reference set through the
		// setter shows up in both outputs.
		if (vCenterReference != null) {
			prop.setProperty("vcenter_ref", vCenterReference);

		}
		return prop;

	}
}
