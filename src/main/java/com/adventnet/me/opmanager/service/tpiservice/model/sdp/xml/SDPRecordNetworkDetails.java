/*
 * Fixes the group name to "Network Details", so it renders as <multi-valued-parameter
 * name="Network Details">.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import java.util.List;

public class SDPRecordNetworkDetails extends SDPRecordMultiValuedParameter {
	SDPRecordNetworkDetails() {
		super("Network Details");
	}
	
	public SDPRecordNetworkDetails(List<SDPRecord> records) {
		super("Network Details", records);
	}

}
