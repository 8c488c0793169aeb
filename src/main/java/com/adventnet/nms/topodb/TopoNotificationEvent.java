package com.adventnet.nms.topodb;

import java.io.Serializable;

/**
 * One change of the topology: its type ("Added...", "Updated...", "Deleted...") and the managed
 * object before (old) and after (new) the change.
 */
public class TopoNotificationEvent implements Serializable
{
	/**
	 * Either managed object may be null; the registry delivers the new one when present, otherwise
	 * the old one.
	 */
	private String updateType;
	private ManagedObject oldManagedObject;
	private ManagedObject newManagedObject;

	public TopoNotificationEvent(String updateType, ManagedObject oldManagedObject, ManagedObject newManagedObject)
	{
		this.updateType = updateType;
		this.oldManagedObject = oldManagedObject;
		this.newManagedObject = newManagedObject;
	}

	public String getUpdateType(){ return updateType; }

	public ManagedObject getOldManagedObject(){ return oldManagedObject; }

	public ManagedObject getNewManagedObject(){ return newManagedObject; }
}
