package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObserver;
import com.adventnet.nms.util.NmsUtil;

/**
 * The observer of the topology store that AMServerFramework registers at start: the store tells it
 * of every managed object added, changed or deleted. A node added to the topology (by discovery,
 * or the local host at start) becomes a monitor of the node's type: its AM_ManagedObject row,
 * which discovery then looks up by the node's name and type. Other changes are only logged.
 */
public class AMMODataObserver implements TopoObserver {

	/** Registers with the topology store; false when the store is not there or refuses. */
	public boolean register() {
		try {
			// Null when no API is registered under "TopoAPI", and then the observer is not
			// registered.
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
		// Changes given as plain strings are only logged.
		AMLog.debug("AMMODataObserver :: " + value + " :: " + key);
	}

	/** key names the change ("Added", ...), obj the object changed. */
	@Override
	public void update(String key, ManagedObject obj) {
		AMLog.debug("AMMODataObserver :: " + key + " :: " + obj.getKey());
		// Only an added Node that has no resource of the same name and type becomes a monitor. A
		// node added again, or one that is already a monitor, creates no second row.
		if (!"Added".equals(key) || !(obj instanceof Node) || DBUtil.getResourceIdForResourceNameAndType(obj.getName(), obj.getType()) != null) {
			return;
		}
		try {
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(obj.getName());
			ammo.setType(obj.getType());
			ammo.setDISPLAYNAME(obj.getDisplayName());
			// The description holds the node's type.
			ammo.setDESCRIPTION(obj.getType());
			AMManagedObjectDao.getAMManagedObjectDao().create(ammo);
			AMLog.debug("AMMODataObserver :: node " + obj.getName() + " of type " + obj.getType() + " added as monitor " + ammo.getRESOURCEID());
		} catch (Exception e) {
			// A failed creation is only logged at debug level. The node stays in the topology
			// without a monitor, and nothing retries it here.
			AMLog.debug("AMMODataObserver :: the monitor of node " + obj.getName() + " could not be added :: " + e.getMessage());
		}
	}
}
