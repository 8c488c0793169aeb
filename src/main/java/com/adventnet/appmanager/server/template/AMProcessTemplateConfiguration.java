package com.adventnet.appmanager.server.template;

import java.util.Map;

/**
 * Process-template configuration. A process template applies to the same servers and server
 * types as a service template (Windows, AIX and Linux hosts and virtual machines), so the server
 * lists come from AMServiceTemplateConfiguration; only the attributes are the process template's.
 */
public class AMProcessTemplateConfiguration extends AMServiceTemplateConfiguration {
	/**
	 * Shared by every instance of this class and filled lazily by the first getAttributeDetails
	 * call.
	 */
	private static Map processAttributeDetails = null;

	public Map getAttributeDetails() {
		// A null load result is not kept, so later calls load again until one returns a map.
		if (processAttributeDetails != null) {
			return processAttributeDetails;
		}
		processAttributeDetails = super.getAttributeDetails(PROCESS_TEMPLATE);
		return processAttributeDetails;
	}
}
