package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObserver;
import com.adventnet.nms.util.NmsUtil;

/**
 * The observer of the topology store that AMServerFramework registers at start: the store tells it
 * of every managed object added, changed or deleted. This tree holds nothing the server does with
 * these changes beyond noting them, so each change is only written to the debug log.
 */
public class AMMODataObserver implements TopoObserver {

	/** Registers with the topology store; false when the store is not there or refuses. */
	public boolean register() {
		try {
			TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			if (topoAPI == null) {
				AMLog.debug("AMMODataObserver :: register() :: TopoAPI is not available");
				return false;
			}
			return topoAPI.register(this);
		} catch (Exception e) {
			AMLog.debug("AMMODataObserver :: register() :: Exception while registering with TopoAPI :: " + e.getMessage());
			return false;
		}
	}

	@Override
	public void update(String key, String value) {
		AMLog.debug("AMMODataObserver :: " + value + " :: " + key);
	}

	@Override
	public void update(String key, ManagedObject obj) {
		AMLog.debug("AMMODataObserver :: updated :: " + key);
	}
}
