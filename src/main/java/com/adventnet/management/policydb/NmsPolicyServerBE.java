package com.adventnet.management.policydb;

import com.adventnet.nms.startnms.MainSocketSessionBE;
import com.adventnet.nms.startnms.SocketServerConnectionBE;
import com.adventnet.nms.util.PureServerUtilsBE;

/**
 * Gives every front end that connects its policy session (NmsPolicySessionBE), which answers the
 * policy client's requests through the policy manager.
 */
class NmsPolicyServerBE implements SocketServerConnectionBE
{
	/**
	 * Static so sessions and DefaultPolicies reach the manager. The last constructed instance sets
	 * it.
	 */
	static NmsPolicyMgr policyMgr = null;

	NmsPolicyServerBE(NmsPolicyMgr mgr)
	{
		policyMgr = mgr;
		// Without a server socket no sessions are created, but policyMgr is still set.
		if(PureServerUtilsBE.serverSocketBE != null)
		{
			PureServerUtilsBE.serverSocketBE.registerForResponses(this);
		}
	}

	public void init(MainSocketSessionBE session)
	{
		// One session per connection. It is not kept here.
		new NmsPolicySessionBE(session);
	}
}
