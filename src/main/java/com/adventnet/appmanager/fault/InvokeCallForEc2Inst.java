/*
 * Declares one method that runs an action ID against alert details and may throw any exception.
 */
package com.adventnet.appmanager.fault;

import java.util.Hashtable;

public interface InvokeCallForEc2Inst {
	
	public Object executeEc2InstanceAct(int actionId, Hashtable alertDetails) throws Exception;
	
}
