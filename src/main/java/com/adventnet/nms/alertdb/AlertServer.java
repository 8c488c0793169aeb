package com.adventnet.nms.alertdb;

import java.util.Properties;

/**
 * Answers the alert client's requests for the details of an alert (the alert and the other alerts
 * of its group) from the fault manager FM.
 */
class AlertServer
{
	FaultMgr FM = null;

	/** The details of the alert named by "entity" and "ownerName"; null when it is not there. */
	AlertDetails actionForDetails(Properties p)
	{
		return getDetails(p);
	}

	/** The details of the alert whose notes the client updates; null when it is not there. */
	AlertDetails actionForNotes(Properties p)
	{
		return getDetails(p);
	}

	private AlertDetails getDetails(Properties p)
	{
		// entity is required; ownerName may be absent.
		if (FM == null || p == null || p.getProperty("entity") == null)
		{
			return null;
		}
		AlertDetails details = new AlertDetails();
		// A null result means the alert is not there; the unfilled details object is then dropped.
		if (details.getDetails(p.getProperty("entity"), p.getProperty("ownerName"), FM, true) == null)
		{
			return null;
		}
		return details;
	}
}
