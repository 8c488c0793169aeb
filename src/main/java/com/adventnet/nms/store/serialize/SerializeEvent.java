package com.adventnet.nms.store.serialize;

import com.adventnet.nms.eventdb.Event;

import java.util.Enumeration;
import java.util.Properties;

/**
 * One event as a line of the event state files, as CommonEventToSerialize.parseEvent reads it:
 * ':' then the fields id, severity, time, source, helpURL, category, domain, network, node, entity,
 * text, groupName and the user properties' names and values, each ':' separated (a ':' in a value
 * written as "\:", a newline as "\n", a null as "null").
 */
class SerializeEvent
{
	private Event event;

	SerializeEvent(Event event)
	{
		this.event = event;
	}

	byte[] encodeObj()
	{
		StringBuffer sb = new StringBuffer();
		// The field order must match the order parseEvent reads. Adding or moving a field shifts
		// every later field.
		append(sb, String.valueOf(event.getId()));
		append(sb, String.valueOf(event.getSeverity()));
		append(sb, String.valueOf(event.getTime()));
		append(sb, event.getSource());
		append(sb, event.getHelpURL());
		append(sb, event.getCategory());
		append(sb, event.getDomain());
		append(sb, event.getNetwork());
		append(sb, event.getNode());
		append(sb, event.getEntity());
		append(sb, event.getText());
		append(sb, event.getGroupName());
		Properties userProps = event.getUserProperties();
		if(userProps != null)
		{
			for(Enumeration e = userProps.propertyNames(); e.hasMoreElements();)
			{
				String name = (String) e.nextElement();
				append(sb, name);
				append(sb, userProps.getProperty(name));
			}
		}
		// Each event ends with a newline, so the file holds one event per line.
		sb.append('\n');
		// Uses the platform default charset.
		return sb.toString().getBytes();
	}

	private static void append(StringBuffer sb, String value)
	{
		sb.append(':');
		if(value == null)
			value = "null";
		else if(value.length() == 0)
			value = " ";
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if(c == ':')
				sb.append("\\:");
			else if(c == '\n')
				sb.append("\\n");
			else if(c != '\r')
				sb.append(c);
		}
	}
}
