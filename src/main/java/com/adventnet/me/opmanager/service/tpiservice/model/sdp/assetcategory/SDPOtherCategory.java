/*
 * Supplies field labels for devices outside the fixed categories, choosing a label set by resource
 * type and reporting no parent. Seven arrays serve named resource types, and a sixteen-label
 * general array covers everything else. getFields always returns a new LinkedList copy, so callers
 * can modify the result freely.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory;

import java.util.Arrays;
import java.util.LinkedList;

public class SDPOtherCategory implements SDPCategory {
	/**
	 * General fallback list, used whenever resourceType matches none of the seven names tested in
	 * getFields.
	 */
	private final String[] fields = { "IP Address", "DNS Name", "Type", "System Description", "Vendor", "No. of. Interfaces",
			"Uplink Dependency", "Monitoring Protocol", "Service Tag", "Serial Number",  "No. of VLANs", "System Location",
			"Contact Person", "End of support date", "Login Details","Product Name" };
	private final String[] fcSwitch_fields = { "IP Address", "DNS Name", "System Description", "Vendor","Uplink Dependency", "Monitoring Protocol", "Service Tag", 
			"Manufacturer","Product Description", "Serial Number" };
	/**
	 * RAID list of thirteen labels, adding capacity, firmware and drive-count fields.
	 */
	private final String[] raid_fields = { "IP Address", "DNS Name",  "Vendor", 
			"Manufacturer","Product Description", "Serial Number", "Status", "Firmware Version", "System capacity", "Configured Capacity", "Used Capacity", "Free Capacity", "Drive Count" };
	private final String[] tapeLibrary_fields = { "IP Address", "DNS Name", "System Description", "Vendor","Uplink Dependency", "Monitoring Protocol", "Service Tag", 
			"Manufacturer","Model", "Product Description", "Serial Number" };
	/**
	 * UCS list, naming component groups such as chassis, fabric interconnects and service
	 * profiles.
	 */
	private final String[] ucs_fields = { "IP Address", "DNS Name",  "Vendor", "Monitoring Protocol",
			"Status","Ethernet ports", "FEX", "Chassis Server", "Rack Mount Servers", "Processor Unit", "Adaptor Unit" , "IO Module", "Service Profile" , "Chassis", "Fan Modules", "Fabric Interconnects" };	
	/**
	 * Wireless LAN controller list, with capacity and count labels for access points, clients and
	 * SSIDs.
	 */
	private final String[] wlc_fields = { "IP Address", "DNS Name", "System Description", "Vendor","Monitoring Protocol", "Serial Number", "Status",
			"MAC Address","Hardware version", "Software version", "Max AP", "MAX Clients", "SSIDs", "Access Points", "Rogue SSIDs", "Clients" };
	private final String[] ap_fields = { "IP Address", "DNS Name", "System Description", "Vendor","Uplink Dependency", "Monitoring Protocol",
			"Status", "MAC Address","Channels", "WLC" };
	private final String[] sdn_fields = { "IP Address", "DNS Name", "System Description", "Vendor","Uplink Dependency", "Monitoring Protocol",
			"Status", "Fabric", "Tenants", "Endpoint Groups" };

	@Override
	public LinkedList<String> getFields(String resourceType) {
		if(resourceType.equalsIgnoreCase("FCSwitch")) return new LinkedList<String>(Arrays.asList(fcSwitch_fields));
		if(resourceType.equalsIgnoreCase("RAID")) return new LinkedList<String>(Arrays.asList(raid_fields));
		if(resourceType.equalsIgnoreCase("TapeLibrary")) return new LinkedList<String>(Arrays.asList(tapeLibrary_fields));
		if(resourceType.equalsIgnoreCase("UCS")) return new LinkedList<String>(Arrays.asList(ucs_fields));
		if(resourceType.equalsIgnoreCase("WirelessLANController")) return new LinkedList<String>(Arrays.asList(wlc_fields));
		if(resourceType.equalsIgnoreCase("WirelessAccessPoint"))	return new LinkedList<String>(Arrays.asList(ap_fields));
		if(resourceType.equalsIgnoreCase("SDN"))	return new LinkedList<String>(Arrays.asList(sdn_fields));
		// Reached only when no named type matched.
		return new LinkedList<String>(Arrays.asList(fields));
	}

	@Override
	public boolean hasParent() {
		return false;
	}

}
