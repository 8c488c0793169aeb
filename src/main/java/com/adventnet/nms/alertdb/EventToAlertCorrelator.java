package com.adventnet.nms.alertdb;

import com.adventnet.nms.eventdb.Event;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Makes the alert of an event. FaultMgr loads the class named "eventCorrelator" in
 * conf/nmsInterfaces.conf (DefaultEventToAlertCorrelator when none) and asks it for a new alert,
 * for the updated form of the current alert, or (when getNeededAlertProps names alert properties
 * to fetch) for the current alert from those stored properties. A null result discards the event.
 */
public interface EventToAlertCorrelator
{
	/** Called once before the first event. */
	public void init();

	/** The alert properties (name to name) that FaultMgr fetches from the store for getAlert; null or empty for none. */
	public Hashtable getNeededAlertProps();

	/** The alert that the event and the stored properties of its current alert make. */
	public Alert getAlert(Event event, Properties storedProps);

	/** A new alert for an event that has none. */
	public Alert createNewAlert(Event event);

	/** The alert (a clone of the current one) updated by the event. */
	public Alert createUpdatedAlert(Event event, Alert alert);
}
