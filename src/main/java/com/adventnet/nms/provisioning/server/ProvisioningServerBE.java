package com.adventnet.nms.provisioning.server;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketServerConnectionBE;
import com.adventnet.nms.util.PureServerUtilsBE;

/** This class handles the client connection at the server. */

public class ProvisioningServerBE implements SocketServerConnectionBE
{
	/** Constructs the instance of this class */

	public ProvisioningServerBE()
	{
		super();
		// Registers with the server socket so that init is called for each new client connection.
		PureServerUtilsBE.serverSocketBE.registerForResponses(this);
	}


	/**
	* This method is called whenever a new client connection is made
	* @param session connection information
	*/

	public void init (MainSocketSessionBE session)
	{
		// The session registers itself with mainSession, so no reference to it is kept here.
		new ProvisioningSessionBE(session);
	}
}
