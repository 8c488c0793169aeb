package com.adventnet.appmanager.server.framework.confparser;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.HashMap;

/**
 * Reads the definitions of the pre-configured (built-in) monitor types in conf/PreCustomMonitors,
 * in the format of ConfMonitorXMLParser. Their root element may also carry ResourceType, the
 * managed object type the definition stands for when it differs from its MonitorName (the name
 * credentials and managed servers use).
 */
public class PreConfMonitorXMLParser extends ConfMonitorXMLParser {

	private static HashMap preConfMonitorList = null;

	public PreConfMonitorXMLParser() {
	}

	/**
	 * MonitorName -> managed object type of every pre-configured monitor type, read once from
	 * conf/PreCustomMonitors.
	 */
	public HashMap getPreConfMonitorListSupported() {
		// The class lock makes concurrent first calls read the directory once. The map is then
		// kept for the life of the process, so files added later are not seen.
		synchronized (PreConfMonitorXMLParser.class) {
			if (preConfMonitorList == null) {
				HashMap list = new HashMap();
				File dir = new File(new File(".").getAbsolutePath() + File.separator + "conf" + File.separator + "PreCustomMonitors"); //No I18N
				File[] files = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						// Names are matched case-sensitively on their ending "xml", and every
						// other file is skipped.
						if (!file.getName().endsWith("xml")) {
							continue;
						}
						try {
							XMLNode root = new XMLDataReader(file.getAbsolutePath(), false).getRootNode();
							Object name = root == null ? null : root.getAttribute("MonitorName");
							if (name != null) {
								Object type = root.getAttribute("ResourceType");
								// Without ResourceType, the MonitorName maps to itself. When two
								// files share a MonitorName, the one listed later wins, and
								// listFiles gives no fixed order.
								list.put(name, type != null ? type : name);
							}
						} catch (Exception e) {
							AMLog.debug("PreConfMonitorXMLParser | unable to read " + file + " : " + e.getMessage()); //No I18N
						}
					}
				}
				// Cached even when empty or when the directory is missing, so a failed read is not
				// retried.
				preConfMonitorList = list;
			}
			return preConfMonitorList;
		}
	}
}
