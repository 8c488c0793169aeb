/*
 * Models a WAN accelerator asset with six fields of its own, plus a serial number kept in a field
 * inherited from the parent model. toJSONObject and getAllProps each start from the parent's
 * output and add the six fields under fixed keys. Neither writes serial_number itself, so that key
 * appears only if the parent's methods emit it.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowWANAccelerator extends ServiceNowAssetModel{

	private String ipAddress;
	private String manufacturer;
	private String dnsName;
	private String modelNumber;
	private String assetTag;
	private String description;
	

	public ServiceNowWANAccelerator(String ipAddress, String manufacturer,
			String dnsName, String modelNumber, String assetTag,
			String description,String serialNumber) {
		super();
		this.ipAddress = ipAddress;
		this.manufacturer = manufacturer;
		this.dnsName = dnsName;
		this.modelNumber = modelNumber;
		this.assetTag = assetTag;
		this.description = description;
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
	 * Because this overrides the parent's setter, a call made through a ServiceNowAssetModel
	 * reference lands here. It sets this class's manufacturer field, which both output methods
	 * read.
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

	public String getModelNumber() {
		return modelNumber;
	}
	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getAssetTag() {
		return assetTag;
	}
	public void setAssetTag(String assetTag) {
		this.assetTag = assetTag;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Fields that are null or empty are skipped. description goes out under the plain key
	 * description, whereas the WAP and wireless models here use short_description.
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
		if(assetTag!=null && !assetTag.isEmpty()) {
			object.put("asset_tag", assetTag);
		}
		if(description!=null && !description.isEmpty()) {
			object.put("description", description);
		}
		if(modelNumber!=null && !modelNumber.isEmpty()) {
			object.put("model_number", modelNumber);
		}
		return object;
	}
	
	/**
	 * Only null is skipped, because Properties.setProperty throws on a null value. An empty string
	 * is kept, so a blank assetTag yields asset_tag mapped to "" here, while toJSONObject omits
	 * it.
	 */
	@Override
	public Properties getAllProps() {
		Properties prop = super.getAllProps();
		if(ipAddress != null) {
			prop.setProperty("ip_address", ipAddress);
		}
		if(manufacturer != null) {
			prop.setProperty("manufacturer", manufacturer);
		}
		if(dnsName != null) {
			prop.setProperty("dns_domain",dnsName);
		}
		if(assetTag != null) {
			prop.setProperty("asset_tag", assetTag);
		}
		if(description != null) {
			prop.setProperty("description", description);
		}
		if(modelNumber != null) {
			prop.setProperty("model_number", modelNumber);
		}
		return prop;
		
	}

}
