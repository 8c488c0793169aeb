package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;

import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

/**
 * An action that an event or alert filter runs on each event or alert it matches (send a mail,
 * send a trap, raise the severity, run a program, ...). Each action class keeps its settings in
 * its properties; the filter stores the class name beside them and makes the action anew from
 * both. An action returns the event or alert to pass on, or null to drop it.
 */
public class FilterAction implements Serializable
{
	/** The name of the action within its filter. */
	public String name = "";

	/** The actions of the filter this action belongs to. */
	public Vector actionList = null;

	/** Puts the action into actionList (the actions of its filter), in place of an action of the same name. */
	public void setValues()
	{
		if(actionList == null)
			return;
		// Walks backwards so that removing an element does not skip the one after it.
		for(int i = actionList.size() - 1; i >= 0; i--)
		{
			FilterAction other = (FilterAction)actionList.elementAt(i);
			// other != this keeps this action when it is already listed. An empty name matches
			// other actions with an empty name.
			if(other != this && other.name != null && other.name.equals(name))
				actionList.removeElementAt(i);
		}
		// Keeps this action from being added twice when it was already in the list.
		if(!actionList.contains(this))
			actionList.addElement(this);
	}

	/** Runs the action on an event; by default the event is passed on unchanged. */
	public Event runAction(Event event)
	{
		return event;
	}

	/** Runs the action on an alert; by default the alert is passed on unchanged. */
	public Alert runAction(Alert alert)
	{
		return alert;
	}

	public Properties getProperties()
	{
		Properties p = new Properties();
		// Only the name is kept. Actions with more settings add their own keys.
		p.put("name", name);
		return p;
	}

	public void setProperties(Properties p)
	{
		// A missing name leaves the current name as it is.
		if(p != null && p.getProperty("name") != null)
			name = p.getProperty("name");
	}

	/** The action as bytes: its name only; actions with more settings write their own. */
	public byte[] encodeObj()
	{
		// Uses the platform's default charset, as decodeObj does. The two must agree for a name to
		// read back unchanged.
		return name.getBytes();
	}

	public void decodeObj(byte[] data) throws IOException
	{
		name = new String(data);
	}

	/**
	 * Replaces the $ names in str by the values of the event: $text, $category, $domain, $network,
	 * $node, $entity, $source, $helpURL (or their older names $Message, $Category, ...), and
	 * $name$n by the n-th word of the value. With withProperties, other $ names are looked up in
	 * the event's properties, user properties included.
	 */
	public String parseStr(String str, Event event, boolean withProperties)
	{
		if(str == null || event == null)
			return str;
		String[] names = { "text", "category", "domain", "network", "node", "entity", "source", "helpURL" };
		String[] values = { event.getText(), event.getCategory(), event.getDomain(), event.getNetwork(),
				event.getNode(), event.getEntity(), event.getSource(), event.getHelpURL() };
		String[] splitters = new String[names.length];
		for(int i = 0; i < names.length; i++)
		{
			splitters[i] = "";
			// A missing event field is passed as an empty string, never as null.
			if(values[i] == null)
				values[i] = "";
		}
		// Without withProperties no property table is passed, so other $ names are not looked up.
		return Parsers.parseEventDefn(str, names, values, splitters, withProperties ? event.getProperties() : null);
	}

	/**
	 * Replaces the $ names in str by the values of the alert: $Message, $Category, $Group,
	 * $Entity and $Owner (the user who picked it up), and $name$n by the n-th word of the value.
	 */
	public String parseStr(String str, Alert alert)
	{
		if(str == null || alert == null)
			return str;
		return Parsers.parseAlertDefn(str, alert, new String[0]);
	}
}
