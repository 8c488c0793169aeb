/*
 * Carries an IP address and DNS name on top of the shared asset model, and exposes both as JSON
 * fields and as string properties under the same keys.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowGeneralAsset extends ServiceNowAssetModel {

	private String ipAddress;
	private String dnsName;
	
	public ServiceNowGeneralAsset(String ipAddress, String dnsName) {
		super();
		this.ipAddress = ipAddress;
		this.dnsName = dnsName;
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

	/**
	 * Skips null or empty values, so an empty dnsName adds no "dns_domain" key.
	 */
	public JSONObject toJSONObject() {

		JSONObject object = super.toJSONObject();

		if (ipAddress != null && !ipAddress.isEmpty()) {
			object.put("ip_address", ipAddress);
		}
		if (dnsName != null && !dnsName.isEmpty()) {
			object.put("dns_domain", dnsName);
		}

		return object;
	}
	
	/**
	 * Only null is skipped here, since Properties rejects null values; an empty string is still
	 * stored.
	 */
	public Properties getAllProps(){

		Properties retProp = super.getAllProps();
		if (ipAddress != null) {
			retProp.setProperty("ip_address", ipAddress);
		}
		if (dnsName != null) {
			retProp.setProperty("dns_domain", dnsName);
		}

		return retProp;
	}

}
