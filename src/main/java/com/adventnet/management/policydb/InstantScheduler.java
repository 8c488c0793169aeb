package com.adventnet.management.policydb;

import com.adventnet.nms.util.NmsLogMgr;

/**
 * Runs a policy once, now, on the policy scheduler.
 */
class InstantScheduler implements Runnable
{
	private PolicyObject policy;
	private PolicyEvent event;

	InstantScheduler(NmsPolicyMgr mgr, PolicyObject policy, PolicyEvent event)
	{
		this.policy = policy;
		this.event = event;
		// Queued at the current time by the constructor, so creating the object is enough to run
		// it.
		mgr.sch.scheduleTask(this, System.currentTimeMillis());
	}

	public void run()
	{
		try
		{
			policy.executePolicy(event);
			NmsLogMgr.POLICYUSER.log("Policy executed : " + policy.getName(), 3);
		}
		catch(Exception e)
		{
			NmsLogMgr.POLICYERR.fail("Error executing the policy " + policy.getName(), e);
		}
	}
}
