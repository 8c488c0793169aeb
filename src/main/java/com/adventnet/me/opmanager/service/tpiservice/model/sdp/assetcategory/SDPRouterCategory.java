/*
 * Supplies sixteen field labels for the router category, including VLAN count, location, contact
 * and support-date labels. The category reports no parent.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory;

import java.util.Arrays;
import java.util.LinkedList;

public class SDPRouterCategory implements SDPCategory {
	private final String[] fields = { "IP Address", "DNS Name", "Type", "System Description", "Vendor", "No. of. Interfaces",
			"Manufacturer", "Uplink Dependency","Monitoring Protocol", "Service Tag", "Serial Number", "No. of VLANs", "System Location",
			"Contact Person", "End of support date", "Login Details" };

	@Override
	public boolean hasParent() {
		return false;
	}

	@Override
	public LinkedList<String> getFields(String resourceType) {
		return new LinkedList<String>(Arrays.asList(fields));
	}

}
