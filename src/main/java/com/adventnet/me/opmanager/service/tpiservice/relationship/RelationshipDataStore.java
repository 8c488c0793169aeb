package com.adventnet.me.opmanager.service.tpiservice.relationship;

import java.util.HashMap;

/**
 * Holds the lookup maps used to resolve relationships; the maps are raw HashMaps and are held by
 * reference, not copied.
 */
public class RelationshipDataStore {
	
	//Mapping between TPI relationship and OPManager relationship  
	private HashMap relationshipTypeMap;
	
	//mapping between deviceIP to TPI entityID
	private HashMap deviceIP_vs_ciid;
	
	//mapping between moid to TPI entityID
	private HashMap moid_vs_ciid;
	
	//mapping between tpiciID vs DeviceDetails
	private HashMap ciid_vs_DeviceDetails;
	
	/**
	 * Leaves every map null until its setter runs.
	 */
	public RelationshipDataStore() {
		
	}

	/**
	 * Stores the caller's maps directly, so later changes the caller makes to them show up here.
	 */
	public RelationshipDataStore(HashMap relationshipTypeMap,HashMap deviceIP_vs_ciid,HashMap moid_vs_ciid,HashMap ciid_vs_DeviceDetails) {
		this.relationshipTypeMap = relationshipTypeMap;
		this.deviceIP_vs_ciid= deviceIP_vs_ciid;
		this.moid_vs_ciid = moid_vs_ciid;
		this.ciid_vs_DeviceDetails = ciid_vs_DeviceDetails;
	}

	/**
	 * @return the relationshipTypeMap
	 */
	public HashMap getrelationshipTypeMap() {
		return relationshipTypeMap;
	}

	/**
	 * @param relationshipTypeMap the relationshipTypeMap to set
	 */
	public void setrelationshipTypeMap(HashMap relationshipTypeMap) {
		this.relationshipTypeMap = relationshipTypeMap;
	}

	/**
	 * @return the deviceIP_vs_ciid
	 */
	public HashMap getDeviceIP_vs_ciid() {
		return deviceIP_vs_ciid;
	}

	/**
	 * @param deviceIP_vs_ciid the deviceIP_vs_ciid to set
	 */
	public void setDeviceIP_vs_ciid(HashMap deviceIP_vs_ciid) {
		this.deviceIP_vs_ciid = deviceIP_vs_ciid;
	}

	/**
	 * @return the moid_vs_ciid
	 */
	public HashMap getMoid_vs_ciid() {
		return moid_vs_ciid;
	}

	/**
	 * @param moid_vs_ciid the moid_vs_ciid to set
	 */
	public void setMoid_vs_ciid(HashMap moid_vs_ciid) {
		this.moid_vs_ciid = moid_vs_ciid;
	}

	/**
	 * @return the ciid_vs_DeviceDetails
	 */
	public HashMap getCiid_vs_DeviceDetails() {
		return ciid_vs_DeviceDetails;
	}

	/**
	 * @param ciid_vs_DeviceDetails the ciid_vs_DeviceDetails to set
	 */
	public void setCiid_vs_DeviceDetails(HashMap ciid_vs_DeviceDetails) {
		this.ciid_vs_DeviceDetails = ciid_vs_DeviceDetails;
	}

	
	
	
}
