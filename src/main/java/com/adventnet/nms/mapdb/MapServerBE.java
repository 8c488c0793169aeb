package com.adventnet.nms.mapdb;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketServerConnectionBE;
import com.adventnet.nms.util.PureServerUtilsBE;

/**
 * The map module's part of the back-end socket server: each client session that connects gets
 * a MapSessionBE, which serves the map requests of that client.
 */
class MapServerBE implements SocketServerConnectionBE
{
	private final MapManager mgr;

	MapServerBE(MapManager mgr)
	{
		this.mgr = mgr;
		// Without a back-end socket server nothing is registered, and no client session gets a
		// MapSessionBE.
		if(PureServerUtilsBE.serverSocketBE != null)
		{
			PureServerUtilsBE.serverSocketBE.registerForResponses(this);
		}
	}

	public void init(MainSocketSessionBE session)
	{
		// Each connecting session gets its own MapSessionBE.
		new MapSessionBE(mgr, session);
	}
}
