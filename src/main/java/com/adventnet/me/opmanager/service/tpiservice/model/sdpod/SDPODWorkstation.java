/*
 * Pairs the fourteen display labels of a workstation record with the data keys at the same index,
 * and returns each array as a list.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODWorkstation implements SDPODCIField {
	
	private final String[] fields = {"IP Address", "Display Name", "DNS Name", "Type",  "System Description", "Vendor", "Uplink Dependency", "Monitoring Protocol", "Poll Using", "Service Tag", "Serial Number", "Status", "HardDisk Size", "RAM Size"};
	/**
	 * Index 11 maps the "Status" label to "stringstatus"; a key inserted anywhere needs its label
	 * inserted at the same index in fields.
	 */
	public final String[] fieldKeys = {"ipAddress", "displayName", "dnsName", "type", "sysDescr", "vendorName", "dependent", "protocol", "pollUsing", "serviceTag", "serialNumber", "stringstatus", "hardDiskSize", "ramSize"};

	public List getFieldKeys() {
		return Arrays.asList(fieldKeys);
	}

	public List getFields() {
		return Arrays.asList(fields);
	}

}
