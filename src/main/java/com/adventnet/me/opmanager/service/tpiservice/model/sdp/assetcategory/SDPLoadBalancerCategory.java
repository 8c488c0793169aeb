/*
 * Supplies seven field labels for the load-balancer category, which reports no parent.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SDPLoadBalancerCategory implements SDPCategory{
	private final String[] fields = { "IP Address", "DNS Name", "Type", "System Description", "Vendor",
			"Uplink Dependency", "Monitoring Protocol" };

	@Override
	public List<String> getFields(String resourceType) {
		return new LinkedList<String>(Arrays.asList(fields));
	}

	@Override
	public boolean hasParent() {
		return false;
	}
}
