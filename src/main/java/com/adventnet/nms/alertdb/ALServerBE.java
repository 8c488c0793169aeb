package com.adventnet.nms.alertdb;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketServerConnectionBE;
import com.adventnet.nms.util.PureServerUtilsBE;

/**
 * The alert server of the back end: registered with the server socket, it opens an alert session
 * (AlertSessionBE) for each client session, on the FaultMgr fmgr.
 */
public class ALServerBE implements SocketServerConnectionBE
{
	/** Static, so each new instance replaces the FaultMgr for all sessions. */
	public static FaultMgr fmgr = null;
	String saveDir = null;
	AlertSessionBE session;

	public ALServerBE(FaultMgr faultMgr)
	{
		fmgr = faultMgr;
		if (PureServerUtilsBE.serverSocketBE != null)
		{
			// Registration is skipped when the back end has no server socket.
			PureServerUtilsBE.serverSocketBE.registerForResponses(this);
		}
	}

	public void init(MainSocketSessionBE parent)
	{
		// Each init replaces session, so setSaveDirectory reaches only the latest session.
		session = new AlertSessionBE(parent);
		if (saveDir != null)
		{
			// Carries over a directory set before this session opened.
			session.dir = saveDir;
		}
	}

	/** Applies to the current session and to sessions opened later. */
	public void setSaveDirectory(String dir)
	{
		saveDir = dir;
		if (session != null)
		{
			session.dir = dir;
		}
	}
}
