/*
 * Records a normal shutdown when shutdown observers are notified: it prints the current stack to
 * standard error, then stores the startup time, the current time, type 0 and a success message
 * through DBUtil.
 */
package com.adventnet.appmanager.server.shutdown;

import com.adventnet.appmanager.server.framework.AMServerFramework;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.ShutDownObserver;

public class AMShutDownHook implements ShutDownObserver {

	@Override
	public void shutDown() {
		Thread.dumpStack();
		long serverStartTime = AMServerFramework.serverStartupTime;
		long serverEndTime = System.currentTimeMillis();
		int type = 0;
		String message = "AppManager Server successfully shutdowned.";
		DBUtil.updateServerStartUpInfo(serverStartTime, serverEndTime, type, message);
	}

}
