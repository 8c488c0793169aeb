/*
 * Contract for parsers that load versioned groups from XML and report the groups they saw.
 */
package com.me.apm.server.messages.xmlparser;

import java.util.Map;

public interface AMMessageAndQuickLinksXMLParser {
	
	public void parseXML(String fileName);

	boolean checkIfGroupVersionChanged(String groupName, String groupVersion);
	
	public Map<String, Long> getCfgXmlCache();
}
