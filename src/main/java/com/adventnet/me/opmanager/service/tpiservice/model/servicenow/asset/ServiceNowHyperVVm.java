/*
 * Models a virtual machine with network, sizing and OS attributes, all given at once in the
 * constructor. It adds them to the superclass's JSON object and property set under matching keys,
 * and the JSON side is stricter about which values it keeps.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowHyperVVm extends ServiceNowAssetModel {

	private String ipAddress;
	private String dnsName;
	/**
	 * Counts are kept as strings and passed through unchanged; nothing here parses or checks them
	 * as numbers.
	 */
	private String cpuCount;
	private String disks;
	private String nicCount;
	private String objectId;
	private String os;
	
	/**
	 * Each argument is stored without checks, so any of them may be null; a null is then simply
	 * skipped when the object is serialized.
	 */
	public ServiceNowHyperVVm(String ipAddress, String dnsName, String cpuCount, String disks, String nicCount,
			String objectId, String os) {
		super();
		this.ipAddress = ipAddress;
		this.dnsName = dnsName;
		this.cpuCount = cpuCount;
		this.disks = disks;
		this.nicCount = nicCount;
		this.objectId = objectId;
		this.os = os;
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

	public String getCpuCount() {
		return cpuCount;
	}

	public void setCpuCount(String cpuCount) {
		this.cpuCount = cpuCount;
	}

	public String getDisks() {
		return disks;
	}

	public void setDisks(String disks) {
		this.disks = disks;
	}

	public String getNicCount() {
		return nicCount;
	}

	public void setNicCount(String nicCount) {
		this.nicCount = nicCount;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}
	
	/**
	 * Adds a field only when it is non-null and non-empty, and renames cpuCount to "cpus" and
	 * nicCount to "nics".
	 */
	public JSONObject toJSONObject() {

		JSONObject object = super.toJSONObject();

		if (ipAddress != null && !ipAddress.isEmpty()) {
			object.put("ip_address", ipAddress);
		}
		if (dnsName != null && !dnsName.isEmpty()) {
			object.put("dns_domain", dnsName);
		}
		if (cpuCount != null && !cpuCount.isEmpty()) {
			object.put("cpus", cpuCount);
		}
		if (disks != null && !disks.isEmpty()) {
			object.put("disks", disks);
		}
		if (nicCount != null && !nicCount.isEmpty()) {
			object.put("nics", nicCount);
		}
		if (objectId != null && !objectId.isEmpty()) {
			object.put("object_id", objectId);
		}
		// The comparison ignores case, so an os of "Unknown" produces no "os" key.
		if (os != null && !os.isEmpty() && !os.equalsIgnoreCase("unknown")) {
			object.put("os", os);
		}

		return object;
	}

	/**
	 * Uses the same keys as toJSONObject but checks only for null, because Properties refuses null
	 * values. An empty disks value or an os of "unknown" is stored verbatim.
	 */
	public Properties getAllProps() {

		final Properties props = super.getAllProps();

		if (ipAddress != null) {
			props.setProperty("ip_address", ipAddress);
		}
		if (dnsName != null) {
			props.setProperty("dns_domain", dnsName);
		}
		if (cpuCount != null) {
			props.setProperty("cpus", cpuCount);
		}
		if (disks != null) {
			props.setProperty("disks", disks);
		}
		if (nicCount != null) {
			props.setProperty("nics", nicCount);
		}
		if (objectId != null) {
			props.setProperty("object_id", objectId);
		}
		if (os != null) {
			props.setProperty("os", os);
		}

		return props;
	}

}
