/*
 * Fixes the group name to "Processor Details", so it renders as <multi-valued-parameter
 * name="Processor Details">.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import java.util.List;

public class SDPRecordProcessorDetails extends SDPRecordMultiValuedParameter {
		
	SDPRecordProcessorDetails() {
		super("Processor Details");
	}

	public SDPRecordProcessorDetails(List<SDPRecord> records) {
		super("Processor Details", records);
	}

}
