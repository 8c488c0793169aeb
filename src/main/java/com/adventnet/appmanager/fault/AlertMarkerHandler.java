package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The export of alerts of an admin server (am.admin.exportalert): each change of an alert of the
 * AppManager group is written as one line (entity, severity, previous severity, time, source,
 * message, tab separated) at the end of logs/alertexport.txt, for the tool that reads it.
 */
public class AlertMarkerHandler
{
	private static final String EXPORT_FILE = ".." + File.separator + "logs" + File.separator + "alertexport.txt";

	/**
	 * Synchronized, so two alerts written through this method never interleave within one line.
	 */
	public static synchronized void trigger(Alert alert)
	{
		if (alert == null)
		{
			return;
		}
		// Tabs and line breaks become spaces, so each alert stays one line of six tab-separated
		// fields. The other fields are written as they are.
		String message = alert.getMessage() == null ? "" : alert.getMessage().replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
		String line = alert.getEntity() + "\t" + alert.getSeverity() + "\t" + alert.getPreviousSeverity() + "\t" + alert.getModTime() + "\t" + alert.getSource() + "\t" + message
				+ System.lineSeparator();
		// Resolves to the logs folder beside AIM_ROOT, or beside the working directory when
		// AIM_ROOT is unset.
		File file = new File(NmsUtil.AIM_ROOT == null ? "." : NmsUtil.AIM_ROOT, EXPORT_FILE);
		// Append mode creates the file when it is missing, but not its folder. A failure is only
		// logged and the alert is lost from the export.
		try (FileOutputStream out = new FileOutputStream(file, true))
		{
			out.write(line.getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			AMLog.debug("AlertMarkerHandler :: trigger(" + alert.getEntity() + ") : " + e.getMessage());
		}
	}
}
