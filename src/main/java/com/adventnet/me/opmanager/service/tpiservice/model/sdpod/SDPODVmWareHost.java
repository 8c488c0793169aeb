/*
 * Lists the fourteen columns of a VMware host record as paired display labels and data keys, and
 * returns each array as a list through the SDPODCIField methods.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODVmWareHost implements SDPODCIField {
	
	private final String[] fields = {"Entity Name", "Vendor Name", "Build Info", "OS Type", "Hardware vendor", "CPU Model", "CPU Cores", "Hardware Model", "CPU Speed", "Memory Capacity (MB)", "Total Vms", "Number of NICs", "Number of HBAs", "Connection State"};
	/**
	 * Must keep the same length and order as fields, because position i pairs a key with the label
	 * at the same position.
	 */
	public final String[] fieldKeys = {"ENTITYNAME", "VENDOR_NAME", "BUILD_INFO", "OS_TYPE", "HARDWARE_VENDOR", "CPU_MODEL","CPU_CORES", "HARDWARE_MODEL",  "CPU_SPEED_MHZ", "MEM_CAPACITY_MB", "TotalVms", "NUM_PNIC", "NUM_HBA", "CONNECTION_STATUS"};
	
	public List getFieldKeys() {
		return Arrays.asList(fieldKeys);
	}

	public List getFields() {
		return Arrays.asList(fields);
	}

}
