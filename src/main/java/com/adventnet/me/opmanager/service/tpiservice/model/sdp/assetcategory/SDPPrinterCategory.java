/*
 * Supplies the eleven field labels of the printer category, which reports no parent.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory;

import java.util.Arrays;
import java.util.LinkedList;

public class SDPPrinterCategory implements SDPCategory {
	private final String[] fields = { "IP Address", "DNS Name", "Type", "System Description", "Vendor", "No. of. Interfaces",
			"Uplink Dependency", "Monitoring Protocol", "Manufacturer", "Service Tag", "Serial Number" };

	@Override
	public boolean hasParent() {
		return false;
	}

	@Override
	public LinkedList<String> getFields(String resourceType) {
		return new LinkedList<String>(Arrays.asList(fields));
	}

}
