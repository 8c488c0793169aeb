/*
 * Pairs the seven display labels of a wireless device record with the data keys at the same
 * positions, and hands both out as lists.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODWireless implements SDPODCIField {
	
	private final String[] fields = {"IP Address", "DNS Name", "Type",  "System Description", "Vendor", "Uplink Dependency", "Status"};
	public final String[] fieldKeys = {"ipAddress", "dnsName", "type", "sysDescr", "vendorName", "dependent", "stringstatus"};

	public List getFieldKeys() {
		// The list is a fixed-size view over the array, so add or remove on it throws.
		return Arrays.asList(fieldKeys);
	}

	public List getFields() {
		return Arrays.asList(fields);
	}

}
