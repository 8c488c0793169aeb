package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A real browser monitor played back by an EUM agent: the input (the script arguments) the agent
 * is given for it. Each monitor registers itself in rIdVsScheduler under its resource id, where
 * the agent paths (AgentUtil, ConfDataCollector) look it up.
 */
public class RBMMonitor {

	/**
	 * ConcurrentHashMap takes no null key, so a null resourceId makes the constructor throw.
	 */
	public static final Map rIdVsScheduler = new ConcurrentHashMap();

	private final Properties inputData;

	public RBMMonitor(String resourceId, Properties inputData) {
		// Null input becomes empty Properties, so getInputData never returns null.
		this.inputData = inputData == null ? new Properties() : inputData;
		// A later monitor with the same resource id replaces the earlier entry; nothing here ever
		// removes one.
		rIdVsScheduler.put(resourceId, this);
	}

	public Properties getInputData() {
		return inputData;
	}
}
