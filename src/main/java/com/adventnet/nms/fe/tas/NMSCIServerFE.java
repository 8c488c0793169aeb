/*
 * Registers itself with the server socket on construction, wraps the main socket session passed to
 * init in a craft interface session, and closes that session on close, so init must run before
 * close.
 */
package com.adventnet.nms.fe.tas;

import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketServerConnectionFE;
import com.adventnet.nms.util.PureServerUtilsFE;

/**
 * This is the NMS Server Side Implementation for TL1-Based Craft Interface API.
 *
 */


public class NMSCIServerFE implements SocketServerConnectionFE
{
	NMSCISessionFE ci_session_fe = null;	

	public NMSCIServerFE ()
	{
		PureServerUtilsFE.serverSocketFE.registerForResponses(this);
	}
    
    public void init(MainSocketSessionFE ms_session)
    {
        this.ci_session_fe = new NMSCISessionFE(ms_session);
    }

    public void close()
    {
    	this.ci_session_fe.close();
    }
}
