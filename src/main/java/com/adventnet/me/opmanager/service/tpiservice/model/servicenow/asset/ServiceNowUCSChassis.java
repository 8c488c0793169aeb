/*
 * Holds the counts and identifiers of a UCS chassis and turns them into two flat key-value forms,
 * each built on top of the output of the ServiceNowAssetModel superclass. toJSONObject and
 * getAllProps both start from the superclass result and add this class's keys, so both outputs use
 * the same key names. The four counts are always written; the two strings are written only when
 * present. The blade server list is kept for callers, and neither output method reads it.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.servicenow.asset;

import com.adventnet.me.opmanager.service.tpiservice.model.servicenow.ServiceNowAssetModel;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class ServiceNowUCSChassis extends ServiceNowAssetModel {
	private int noOfIOModules;
	private int noOfFans;
	private int noOfPSU;
	private int noOfServers;
	private String ucsEquipment;
	private String chassisId;

	/**
	 * Stores the given list reference as it is, so later changes to the caller's list show through
	 * getServers.
	 */
	public ServiceNowUCSChassis(int noOfIOModules, int noOfFans, int noOfPSU, int noOfServers, String ucsEquipment, String chassisId, List<ServiceNowUCSBladeServer> servers) {
		this.noOfIOModules = noOfIOModules;
		this.noOfFans = noOfFans;
		this.noOfPSU = noOfPSU;
		this.noOfServers = noOfServers;
		this.ucsEquipment = ucsEquipment;
		this.chassisId = chassisId;
		this.servers = servers;
	}

	/**
	 * Leaves every count at zero and both strings and the server list null; toJSONObject on such
	 * an object still writes num_of_io_modules and the other three counts as 0.
	 */
	public ServiceNowUCSChassis() {
	}
	public String getUcsEquipment() {
		return ucsEquipment;
	}

	public void setUcsEquipment(String ucsEquipment) {
		this.ucsEquipment = ucsEquipment;
	}

	public String getChassisId() {
		return chassisId;
	}

	public void setChassisId(String chassisId) {
		this.chassisId = chassisId;
	}

	public int getNoOfIOModules() {
		return noOfIOModules;
	}

	public void setNoOfIOModules(int noOfIOModules) {
		this.noOfIOModules = noOfIOModules;
	}

	public int getNoOfFans() {
		return noOfFans;
	}

	public void setNoOfFans(int noOfFans) {
		this.noOfFans = noOfFans;
	}

	public int getNoOfPSU() {
		return noOfPSU;
	}

	public void setNoOfPSU(int noOfPSU) {
		this.noOfPSU = noOfPSU;
	}

	public int getNoOfServers() {
		return noOfServers;
	}

	public void setNoOfServers(int noOfServers) {
		this.noOfServers = noOfServers;
	}

	public List<ServiceNowUCSBladeServer> getServers() {
		return servers;
	}

	public void setServers(List<ServiceNowUCSBladeServer> servers) {
		this.servers = servers;
	}

	private List<ServiceNowUCSBladeServer> servers;
	@SuppressWarnings("unchecked")
	public JSONObject toJSONObject() {
		// The superclass object is the base, so a key the superclass also wrote would be replaced
		// by the value put here.
		JSONObject retObject = super.toJSONObject();
		retObject.put("num_of_io_modules", noOfIOModules);
		retObject.put("num_of_fans", noOfFans);
		retObject.put("num_of_psus", noOfPSU);
		retObject.put("num_of_servers", noOfServers);
		// JSON output drops both null and empty strings, so an empty chassisId gives no chassis_id
		// key at all.
		if (chassisId != null && !chassisId.isEmpty()) {
			retObject.put("chassis_id", chassisId);
		}
		if (ucsEquipment != null && !ucsEquipment.isEmpty()) {
			retObject.put("ucs_equipment", ucsEquipment);
		}

		
		return retObject;
	}
	@Override
	public Properties getAllProps() {
		Properties props = super.getAllProps();
		// Counts become decimal text through String.valueOf; for example, 8 fans gives
		// num_of_fans=8.
		props.setProperty("num_of_io_modules", String.valueOf(noOfIOModules));
		props.setProperty("num_of_fans", String.valueOf(noOfFans));
		props.setProperty("num_of_psus", String.valueOf(noOfPSU));
		props.setProperty("num_of_servers", String.valueOf(noOfServers));

		// Properties is a Hashtable and rejects null values, so this check is needed; unlike
		// toJSONObject, an empty string is still stored here.
		if (chassisId != null) {
			props.setProperty("chassis_id", chassisId);

		}
		if (ucsEquipment != null) {
			props.setProperty("ucs_equipment", ucsEquipment);

		}	
		return props;
	}
}
