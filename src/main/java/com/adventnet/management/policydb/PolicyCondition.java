package com.adventnet.management.policydb;

import java.io.Serializable;

/**
 * Decides whether the action paired with it runs on a policy run. A policy keeps its conditions
 * by class name (PolicyActionCondition table), so each subclass has a public no-argument
 * constructor.
 */
public abstract class PolicyCondition implements Serializable
{
	/**
	 * Returning false skips only the paired action. The other pairs are still checked.
	 */
	public abstract boolean checkCondition(PolicyObject policy, PolicyEvent event);
}
