package com.adventnet.appmanager.server.framework.confparser;

import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads the SNMP definitions of the monitor types whose XML names an SNMPFile (a file under
 * conf/CustomMonitors): each &lt;Attribute Name="" OID=""/&gt; element gives the OID an attribute
 * is polled from. The result is kept per monitor type.
 */
public class ConfSNMPXMLParser {

	/**
	 * Shared by every instance. Writes lock the map itself, and re-reading a type replaces its
	 * whole Properties rather than merging into it.
	 */
	private static final Map<String, Properties> TYPE_VS_OIDS = new HashMap<String, Properties>();

	public void parseSNMPXML() {
		HashMap files = ConfMonitorConfiguration.getInstance().getSNMPFileMap();
		// Resolved against the process working directory, so the server must be started from its
		// home directory.
		String dir = new File(".").getAbsolutePath() + File.separator + "conf" + File.separator + "CustomMonitors"; //No I18N
		for (Iterator it = files.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String type = (String) entry.getKey();
			File file = new File(dir, (String) entry.getValue());
			try {
				XMLNode root = new XMLDataReader(file.getAbsolutePath(), false).getRootNode();
				Properties oids = new Properties();
				collect(root, oids);
				// The put runs only after the whole file is collected, so a file that fails to
				// parse leaves that type's earlier OIDs in place.
				synchronized (TYPE_VS_OIDS) {
					TYPE_VS_OIDS.put(type, oids);
				}
			} catch (Exception e) {
				// An unreadable file is logged and skipped, and the remaining types are still
				// read.
				AMLog.debug("ConfSNMPXMLParser | unable to read " + file + " for " + type + " : " + e.getMessage()); //No I18N
			}
		}
	}

	private static void collect(XMLNode node, Properties oids) {
		if (node == null) {
			return;
		}
		// Attribute elements count at any depth. One lacking Name or OID is ignored, and a
		// repeated Name keeps the OID met last in depth-first order.
		if ("Attribute".equals(node.getNodeName()) && node.getAttribute("Name") != null && node.getAttribute("OID") != null) {
			oids.setProperty(String.valueOf(node.getAttribute("Name")), String.valueOf(node.getAttribute("OID")));
		}
		Vector children = node.getChildNodes();
		for (int i = 0; i < children.size(); i++) {
			collect((XMLNode) children.elementAt(i), oids);
		}
	}
}
