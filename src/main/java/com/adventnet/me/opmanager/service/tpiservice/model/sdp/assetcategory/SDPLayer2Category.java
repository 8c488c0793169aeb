/*
 * Supplies a single-label field list, just "Name", for this category, which reports no parent.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory;

import java.util.Arrays;
import java.util.LinkedList;

public class SDPLayer2Category implements SDPCategory{
	private final String[] fields = {  "Name" };

	@Override
	public LinkedList<String> getFields(String resourceType) {
		return new LinkedList<String>(Arrays.asList(fields));
	}

	@Override
	public boolean hasParent() {
		return false;
	}
}
