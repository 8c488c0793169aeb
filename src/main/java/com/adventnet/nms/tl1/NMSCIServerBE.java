/*
 * Registers itself with the shared server socket for responses when constructed, then builds an
 * NMSCISessionBE from the main socket session on each init call and closes it on close.
 */
package com.adventnet.nms.tl1;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketServerConnectionBE;
import com.adventnet.nms.util.PureServerUtilsBE;

public class NMSCIServerBE implements SocketServerConnectionBE
{
	NMSCISessionBE ci_session_be =null;
	public NMSCIServerBE()
	{
		PureServerUtilsBE.serverSocketBE.registerForResponses(this);
	}

    public void init(MainSocketSessionBE mssbe)
	{
		ci_session_be = new NMSCISessionBE(mssbe);
		
    }

    /**
     * Requires a prior init call, since ci_session_be starts null.
     */
    public void close(){
		ci_session_be.close();
	}
}
