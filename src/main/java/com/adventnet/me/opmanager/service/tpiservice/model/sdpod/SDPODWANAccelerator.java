/*
 * Supplies the eleven display labels and matching data keys for a WAN accelerator record, returned
 * as lists whose positions correspond one to one.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODWANAccelerator implements SDPODCIField {
	
	private final String[] fields = {"IP Address", "DNS Name", "Type",  "System Description", "Vendor", "Uplink Dependency", "Monitoring Protocol", "Service Tag",  "Serial Number", "HardDisk Size", "RAM Size"};
	/**
	 * Order matters: "dependent" sits at index 5 so that it lines up with the "Uplink Dependency"
	 * label.
	 */
	public final String[] fieldKeys = {"ipAddress", "dnsName", "type", "sysDescr", "vendorName", "dependent", "protocol", "serviceTag",  "serialNumber", "hardDiskSize", "ramSize"};

	public List getFields() {
		return Arrays.asList(fields);
	}

	public List getFieldKeys() {
		return Arrays.asList(fieldKeys);
	}
}
