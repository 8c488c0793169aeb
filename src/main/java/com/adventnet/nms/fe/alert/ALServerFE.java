/*
 * Connects the alert module to front-end socket sessions. The constructor registers the instance
 * for server-socket responses. Each session given to initSession or init gets an
 * AlertSessionForwarder and an AlertCountSessionFE, and error writes to the alert error log.
 */
package com.adventnet.nms.fe.alert;

import com.adventnet.nms.alertdb.AlertCountSessionFE;
import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketServerConnectionFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;

public class ALServerFE implements SocketServerConnectionFE
{
	public ALServerFE()
	{
		PureServerUtilsFE.serverSocketFE.registerForResponses(this);
    }
    
	public void initSession(MainSocketSessionFE msFE)
	{
		init(msFE);
	}
	
	public void init(MainSocketSessionFE msFE)
	{
		
	    new AlertSessionForwarder(msFE);
	    new AlertCountSessionFE(msFE);
	}

	static void error(String errorStr) 
	{
		NmsLogMgr.ALERTERR.fail (errorStr, null);
	}		
}
