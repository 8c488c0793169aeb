package com.adventnet.management.policydb;

import com.adventnet.nms.util.NmsLogMgr;

/**
 * Runs an enabled periodic policy every period seconds on the policy scheduler, starting one
 * period from now. The run is registered in the manager's execution table; removing it from there
 * (stopPolicy) ends the runs. A policy that isn't periodic gets no schedule.
 */
class PeriodicScheduler implements Runnable
{
	private NmsPolicyMgr mgr;
	private String policyName;
	private PolicyEvent event;
	private long period;

	PeriodicScheduler(NmsPolicyMgr mgr, String policyName, PolicyEvent event)
	{
		this.mgr = mgr;
		this.policyName = policyName;
		this.event = event;
		PolicyObject policy = null;
		try
		{
			policy = mgr.getPolicy(policyName);
		}
		catch(Exception e)
		{
			NmsLogMgr.POLICYERR.fail("Cannot schedule the policy " + policyName, e);
			return;
		}
		// A policy that isn't found is null and fails the instanceof test too.
		if(!(policy instanceof PeriodicPolicyObject) || ((PeriodicPolicyObject)policy).getPeriod() <= 0)
		{
			return;
		}
		// Seconds become milliseconds in long: 300 gives 300000. In int, periods above 2147483
		// seconds (about 24.8 days) would overflow.
		period = ((PeriodicPolicyObject)policy).getPeriod() * 1000L;
		mgr.addPolicyIntoAlreadyInExecutionTable(policyName, this);
		PolicyObject.setRunnableInstance(policyName, this);
		mgr.sch.scheduleTask(this, System.currentTimeMillis() + period);
	}

	/**
	 * True while this run is the one registered for the policy.
	 */
	private boolean isCurrent()
	{
		// The table offers only remove and add, so the entry is read by removing it and putting it
		// back.
		Runnable current = mgr.removePolicyFromAlreadyInExecutionTable(policyName);
		if(current != null)
		{
			mgr.addPolicyIntoAlreadyInExecutionTable(policyName, current);
		}
		return current == this;
	}

	public void run()
	{
		// Checked before running, so a stopped policy doesn't run once more.
		if(!isCurrent())
		{
			return;
		}
		try
		{
			PolicyObject policy = mgr.getPolicy(policyName);
			// A disabled policy is skipped but keeps its schedule, and it runs again once enabled.
			if(policy != null && policy.getStatus() == PolicyConstants.POLICY_ENABLED)
			{
				policy.executePolicy(event);
			}
		}
		catch(Exception e)
		{
			NmsLogMgr.POLICYERR.fail("Error executing the policy " + policyName, e);
		}
		// Checked again so a stop during the run ends the schedule. The next run counts from the
		// end of this one: a 300 s period with a 20 s run starts runs 320 s apart.
		if(isCurrent())
		{
			mgr.sch.scheduleTask(this, System.currentTimeMillis() + period);
		}
	}
}
