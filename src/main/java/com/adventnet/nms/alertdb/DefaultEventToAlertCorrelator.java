package com.adventnet.nms.alertdb;

import com.adventnet.nms.eventdb.Event;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The correlator FaultMgr uses when conf/nmsInterfaces.conf names none: one alert for each event
 * entity, carrying the latest event's severity, text, category, source and group.
 */
public class DefaultEventToAlertCorrelator implements EventToAlertCorrelator
{
	public void init()
	{
	}

	public Hashtable getNeededAlertProps()
	{
		// null: FaultMgr fetches no stored properties for getAlert.
		return null;
	}

	public Alert getAlert(Event event, Properties storedProps)
	{
		Alert alert = new Alert();
		if (storedProps != null)
		{
			alert.setProperties(storedProps);
		}
		return createUpdatedAlert(event, alert);
	}

	public Alert createNewAlert(Event event)
	{
		Alert alert = createUpdatedAlert(event, new Alert());
		// The group is set only on a new alert; an update keeps the alert's current group.
		alert.setGroupName(event.getGroupName());
		return alert;
	}

	public Alert createUpdatedAlert(Event event, Alert alert)
	{
		alert.setSeverity(event.getSeverity());
		alert.setMessage(event.getText());
		alert.setCategory(event.getCategory());
		alert.setSource(event.getSource());
		alert.setWebNMS(event.getWebNMS());
		alert.setEvent(event);
		return alert;
	}
}
