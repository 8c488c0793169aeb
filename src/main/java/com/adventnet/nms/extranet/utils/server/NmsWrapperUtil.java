package com.adventnet.nms.extranet.utils.server;

import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * What the monitors ask of the server they run in: whether it is a distributed (managed) server,
 * its severities, the current severity of a monitored entity, and when its modules have started.
 */
public class NmsWrapperUtil
{
	/** True in a managed server (a probe) of a distributed set-up. */
	public static boolean isDistributed()
	{
		return EnterpriseUtil.isManagedServer();
	}

	public static SeverityInfo getSeverityInfo()
	{
		return SeverityInfo.getInstance();
	}

	/** The severity of the entity's alert, or -1 if it has none or the alerts cannot be read. */
	public static int getSeverityForEntity(String entity)
	{
		try
		{
			EventAPI api = (EventAPI)NmsUtil.getAPI("EventAPI");
			// The event API is null when that module is not up. A null entity gives -1 without a
			// lookup.
			Alert alert = api == null || entity == null ? null : api.getAlert(entity);
			return alert == null ? -1 : alert.getSeverity();
		}
		catch(Exception e)
		{
			// -1 is returned on failure as well, so callers cannot tell a failed read from an
			// entity with no alert.
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Cannot read the alert of ") + entity, e);
			return -1;
		}
	}

	/** Waits until BeginSmallProcess has started every process of NmsProcessesBE.conf. */
	public static void waitTillWebNMSModulesAreStarted()
	{
		// Checks once a second with no time limit, so this waits for as long as the modules take.
		while(!NmsUtil.webNMSModulesStarted)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException ie)
			{
				// Returns early on interrupt, so the modules may not yet be started when this
				// returns.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
