package com.calvodex.appmanager.plugin.unifiedmo;

import java.util.List;
import java.util.Properties;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Runs one managed object operation towards OpManager on its own thread, so that the caller
 * (monitor add, state change, delete) does not wait for the plugin API: "add" and "update" with
 * the MO properties, "delete" with one resource id or a list of them, and "syncCheck", the full
 * comparison of both sides, after which the next daily check is scheduled.
 */
public class UnifiedMOHandler extends Thread {

	private final String operation;
	private Properties props;
	private String resourceId;
	private List<String> resourceIds;

	public UnifiedMOHandler(String operation) {
		super("UnifiedMOHandler-" + operation);
		this.operation = operation;
	}

	public UnifiedMOHandler(String operation, Properties props) {
		this(operation);
		this.props = props;
	}

	public UnifiedMOHandler(String operation, String resourceId) {
		this(operation);
		this.resourceId = resourceId;
	}

	public UnifiedMOHandler(String operation, List<String> resourceIds) {
		this(operation);
		this.resourceIds = resourceIds;
	}

	@Override
	public void run() {
		try {
			if ("add".equals(operation)) {
				// "add" or "update" without properties does nothing and logs nothing.
				if (props != null) {
					UnifiedMOUtil.addMO(props);
				}
			} else if ("update".equals(operation)) {
				if (props != null) {
					UnifiedMOUtil.updateMO(props);
				}
			} else if ("delete".equals(operation)) {
				// A single id takes precedence over the list. With neither, "delete" does nothing.
				if (resourceId != null) {
					UnifiedMOUtil.deleteMO(resourceId);
				} else if (resourceIds != null) {
					UnifiedMOUtil.deleteMOs(resourceIds);
				}
			} else if ("syncCheck".equals(operation)) {
				UnifiedMOUtil.syncedMOCheck();
				// Scheduled only after the check returns normally. An exception from the check
				// skips this call, so no next check is set from this run.
				UnifiedMOUtil.scheduleSyncCheck();
			} else {
				AMLog.logApmPlugin("UnifiedMO :: UnifiedMOHandler | Unknown operation: " + operation);
			}
		} catch (Exception e) {
			AMLog.logApmPlugin("UnifiedMO :: UnifiedMOHandler | " + operation + " failed :: Error: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
