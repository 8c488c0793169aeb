package com.adventnet.nms.alertdb;

/**
 * Carries the alert severities to the topology: FaultMgr loads the class named "faultToTopo" in
 * conf/nmsInterfaces.conf and gives it the severity each managed object is to show.
 */
public interface FaultToTopoIfc
{
	/**
	 * Gets the fault manager that loaded the implementation.
	 */
	public void init(FaultMgr faultMgr);

	/** Sets the status of the managed object of the key (name, or name TAB owner) to the severity. */
	public void updateStatus(String moKey, int severity);
}
