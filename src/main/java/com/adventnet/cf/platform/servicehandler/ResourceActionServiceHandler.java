/*
 * An action handler whose execute method only writes a fixed log line announcing a resource action
 * and never reads the monitor object it receives.
 */
package com.adventnet.cf.platform.servicehandler;

import com.adventnet.cf.core.action.util.CFLogger;
import com.adventnet.cf.core.objects.CFMonitorObject;
import com.adventnet.cf.platform.service.IResourceActionService;

import org.json.JSONObject;

public class ResourceActionServiceHandler extends ActionServiceHandler implements IResourceActionService {

	public ResourceActionServiceHandler(JSONObject config) {
		super(config);
	}

	@Override
	public void execute(CFMonitorObject monitorObject) {
		CFLogger.log("Executing Site24x7 Resource Action...");
	}
}
