/*
 * Registers each instance with the shared front-end server socket for responses; init hands the
 * session to a new MapSessionForwarder, and error logs a map failure, then exits the JVM with
 * status 1.
 */
package com.adventnet.nms.fe.map;

import com.adventnet.nms.startnms.MainSocketSessionFE;
import com.adventnet.nms.startnms.SocketServerConnectionFE;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;

public class MapServerFE implements SocketServerConnectionFE
{
	public MapServerFE()
	{
		PureServerUtilsFE.serverSocketFE.registerForResponses(this);
	}
	public void init(MainSocketSessionFE main) {
			new MapSessionForwarder(main);
		}

		static void error ( String str ) {
			NmsLogMgr.MAPERR.fail(" "+str, null);
			System.exit(1);
		}


}
