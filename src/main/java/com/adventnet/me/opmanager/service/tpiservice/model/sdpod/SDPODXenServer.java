/*
 * Gives the nine display labels and matching data keys for a Xen server record as lists, paired by
 * position.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import java.util.Arrays;
import java.util.List;

public class SDPODXenServer implements SDPODCIField {
	
	/**
	 * Pool membership comes first here, and "Memory Capacity" pairs with "TOTAL_MEMORY" at index
	 * 7.
	 */
	private final String[] fields = {"Is Master", "Pool",  "Entity Name", "Version", "NIC Count", "CPU Speed", "CPU Model", "Memory Capacity", "CPU Cores"};
	public final String[] fieldKeys = {"IS_MASTER", "POOLNAME",  "ENTITYNAME", "PRODUCT_VERSION", "NIC_COUNT", "CPU_SPEED_MHZ", "CPU_MODEL", "TOTAL_MEMORY",  "CPUCORES"};
	private Object parentCategory = new SDPODServer();

	public List getFields() {
		return Arrays.asList(fields);
	}
	public List getFieldKeys() {
		return Arrays.asList(fieldKeys);
	}

}
