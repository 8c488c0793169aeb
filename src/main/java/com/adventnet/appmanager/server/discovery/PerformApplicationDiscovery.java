package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ServerDiscoveryService;

import java.util.HashMap;
import java.util.Properties;

/**
 * Application discovery on a server monitor just added: finds the applications running on the host
 * (ServerDiscoveryService) and adds them as monitors, in a background thread.
 */
public class PerformApplicationDiscovery {

	public static void startApplicationDiscovery(final String resourceId, final String displayName, final String hostName, final String os) {
		// Null or "-1" means the server monitor was not added, so there is nothing to discover.
		if (resourceId == null || "-1".equals(resourceId)) {
			return;
		}
		// Runs off the caller's thread so adding the server is not held up. Errors are only
		// logged.
		Thread discovery = new Thread(() -> {
			try {
				AMLog.logDiscoveryInfo("PerformApplicationDiscovery : starting application discovery on " + displayName + " (" + hostName + ", " + os + "), resource id " + resourceId);
				ServerDiscoveryService service = new ServerDiscoveryService();
				service.setAddMonitors(true);
				// A non-numeric resourceId fails here and is logged.
				HashMap result = service.startDiscovery(new Properties(), Long.parseLong(resourceId));
				AMLog.logDiscoveryInfo("PerformApplicationDiscovery : application discovery on resource id " + resourceId + " done : " + result);
			} catch (Exception e) {
				AMLog.logDiscoveryInfo("PerformApplicationDiscovery : application discovery on resource id " + resourceId + " failed : " + e);
			}
		}, "ApplicationDiscovery_" + resourceId);
		// A daemon thread does not keep the JVM alive, so shutdown may cut discovery short.
		discovery.setDaemon(true);
		discovery.start();
	}
}
