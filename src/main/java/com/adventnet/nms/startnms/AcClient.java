package com.adventnet.nms.startnms;

import com.adventnet.nms.alertdb.AlertCountSessionFE;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Takes the back end's alert count updates (ALERT_COUNT_UPDATE) on the front end and sends each to
 * the clients whose alert count sessions registered.
 */
public class AcClient implements UpdateClient
{
	public static final String UPDATE_ID = "ALERT_COUNT_UPDATE";

	private Vector sessions = new Vector();

	public AcClient(MainSocketClientFE clientFE)
	{
		// Registers at construction, so creating the client is all it takes to receive the
		// updates.
		clientFE.registerForUpdates(UPDATE_ID, this);
	}

	public void registerAlertCountSessionFE(AlertCountSessionFE session)
	{
		// Duplicates are ignored, so a session gets each update once.
		if(!sessions.contains(session))
		{
			sessions.addElement(session);
		}
	}

	public void deRegisterAlertCountSessionFE(AlertCountSessionFE session)
	{
		sessions.removeElement(session);
	}

	public void send(String id, String uniqueId, byte[] data)
	{
		// A copy, so sessions may register or deregister while an update goes out without
		// disturbing this loop.
		for(Enumeration e = ((Vector)sessions.clone()).elements(); e.hasMoreElements();)
		{
			((AlertCountSessionFE)e.nextElement()).send(id, "0", data);
		}
	}
}
