/*
 * Models a vCenter server by name, instance UUID, version, address, DNS name, model and edition,
 * and renders these over the ServiceNowAssetModel superclass output as JSON and as Properties.
 * Each string goes under a fixed key, with dnsName mapped to dns_domain and fullName to fullname.
 * JSON leaves out null and empty values. Properties leaves out only nulls. The list of VMware
 * hosts is held alongside for callers, and neither output method reads it.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowVCenter extends ServiceNowAssetModel {
	private String fullName;
	private String instanceUUID;
	private String version;
	private String ipAddress;
	private String dnsName;
	private String modelNumber;
	private String edition;
	/**
	 * The constructor does not set this list, so it stays null until setVmWareHostList is called.
	 */
	private List<ServiceNowVMWareHost> vmWareHostList;

	/**
	 * Any argument may be null; a null field is simply omitted from both outputs rather than
	 * written as an empty value.
	 */
	public ServiceNowVCenter(String fullName, String instanceUUID, String version, String ipAddress, String dnsName,
			String modelNumber, String edition) {
		this.fullName = fullName;
		this.instanceUUID = instanceUUID;
		this.version = version;
		this.ipAddress = ipAddress;
		this.dnsName = dnsName;
		this.modelNumber = modelNumber;
		this.edition = edition;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getInstanceUUID() {
		return instanceUUID;
	}

	public void setInstanceUUID(String instanceUUID) {
		this.instanceUUID = instanceUUID;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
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

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public List<ServiceNowVMWareHost> getVmWareHostList() {
		return vmWareHostList;
	}

	public void setVmWareHostList(List<ServiceNowVMWareHost> vmWareHostList) {
		this.vmWareHostList = vmWareHostList;
	}

	@SuppressWarnings("unchecked")
	public JSONObject toJSONObject() {
		// The superclass object is the base; keys written below replace any superclass key of the
		// same name.
		JSONObject object = super.toJSONObject();
		if (fullName!=null && !fullName.isEmpty()){
			// The key is fullname, all lower case, and getAllProps uses the same spelling.
			object.put("fullname", fullName);

		}
		if (instanceUUID!=null && !instanceUUID.isEmpty()){
			object.put("instance_uuid", instanceUUID);

		}
		if (version!=null && !version.isEmpty()){
			object.put("version", version);

		}
		if (ipAddress!=null && !ipAddress.isEmpty()){
			object.put("ip_address", ipAddress);

		}
		// dnsName is emitted under dns_domain, the same key the UPS and VMware host models use for
		// their domain field.
		if (dnsName!=null && !dnsName.isEmpty()){
			object.put("dns_domain", dnsName);

		}
		if (modelNumber!=null && !modelNumber.isEmpty()){
			object.put("model_number", modelNumber);

		}
		if (edition!=null && !edition.isEmpty()){
			object.put("edition", edition);

		}
	

		return object;
	}

	@Override
	public Properties getAllProps() {
		// Properties cannot store nulls, so each field is checked for null; an empty version, for
		// example, is still written as version= with no value.
		Properties prop = super.getAllProps();
		if (fullName!=null) {
			prop.setProperty("fullname", fullName);

		}
		if (instanceUUID!=null) {
			prop.setProperty("instance_uuid", instanceUUID);

		}
		if (version!=null) {
			prop.setProperty("version", version);

		}
		if (ipAddress!=null) {
			prop.setProperty("ip_address", ipAddress);

		}
		if (dnsName!=null) {
			// Same dns_domain key as in toJSONObject, so both forms carry the DNS name under one
			// name.
			prop.setProperty("dns_domain", dnsName);

		}
		if (modelNumber!=null) {
			prop.setProperty("model_number", modelNumber);

		}
		if (edition!=null) {
			prop.setProperty("edition", edition);

		}
		return prop;
	}

}
