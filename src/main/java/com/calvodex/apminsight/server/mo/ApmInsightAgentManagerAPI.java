package com.calvodex.apminsight.server.mo;

import com.calvodex.apminsight.server.dao.ResourceType;

/**
 * Static entry of the framework to the product's manager of APM Insight monitors, set once at start by the
 * product's initializer (used by the autoscale jobs to manage, unmanage and delete instances).
 */
public class ApmInsightAgentManagerAPI {

	/**
	 * Null until init runs. Every static call below throws NullPointerException before then.
	 */
	private static BasicAPMInsightMOManager manager;

	public static void init(BasicAPMInsightMOManager moManager) {
		manager = moManager;
	}

	public static BasicAPMInsightMOManager getManager() {
		return manager;
	}

	public static boolean autoscaleManageAgents(Long[] resourceIds) throws Exception {
		return manager.autoscaleManageAgents(resourceIds);
	}

	public static boolean autoscaleUnmanageAgents(Long[] resourceIds) throws Exception {
		return manager.autoscaleUnmanageAgents(resourceIds);
	}

	/**
	 * Goes to the (ResourceType, long) overload, not the request or id-array forms.
	 */
	public static boolean deleteAgents(ResourceType resourceType, long resourceId) throws Exception {
		return manager.deleteAgents(resourceType, resourceId);
	}
}
