package com.adventnet.nms.netwatch;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

/**
 * A status test written by the user: a ManagedObject whose tester is "usertest" names the class
 * (uClass), which the status poller loads once and asks for the object's status.
 */
public interface UserTester
{
	/** Returns the status (a severity value) of the object. */
	public int test(ManagedObject mo, TopoAPI api);
}
