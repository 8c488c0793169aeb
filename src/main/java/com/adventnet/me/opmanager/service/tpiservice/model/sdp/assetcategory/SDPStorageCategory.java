/*
 * Supplies eleven field labels for the storage category, which reports no parent.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SDPStorageCategory implements SDPCategory{
	/**
	 * The last two labels are spelled "HardDisk Size" and "RAM Size", which differ from the
	 * spellings in the server list.
	 */
	private final String[] fields = { "IP Address", "DNS Name", "Type", "System Description", "Vendor","Uplink Dependency", "Monitoring Protocol",
			"Service Tag", "Serial Number","HardDisk Size","RAM Size"};

	@Override
	public List<String> getFields(String resourceType) {
		return new LinkedList<String>(Arrays.asList(fields));
	}

	@Override
	public boolean hasParent() {
		return false;
	}

}
