/*
 * Supplies the thirteen field labels of the domain-controller category, which reports no parent.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SDPDomainControllerCategory  implements SDPCategory{
	private final String[] fields = { "IP Address", "DNS Name", "Type", "System Description", "RAM size", "Hard Disk Size",
			"Vendor", "No. of. Interfaces", "Uplink Dependency", "Monitoring Protocol", "Manufacturer", "Service Tag", "Serial Number" };


	@Override
	public List<String> getFields(String resourceType) {
		// resourceType is ignored. Each call copies the array into a new LinkedList, so callers
		// may edit the result without changing the array.
		return new LinkedList<String>(Arrays.asList(fields));
	}

	@Override
	public boolean hasParent() {
		return false;
	}
}
