package com.adventnet.management.policydb;

import java.io.Serializable;

/**
 * What a policy does when it runs and its condition holds. A policy keeps its actions by class
 * name (PolicyActionCondition table), so each subclass has a public no-argument constructor.
 */
public abstract class PolicyAction implements Serializable
{
	/**
	 * Called only when the paired condition holds or there is none. An exception skips the
	 * remaining pairs of the run.
	 */
	public abstract void executeAction(PolicyObject policy, PolicyEvent event);
}
