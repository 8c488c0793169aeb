package com.adventnet.nms.eventdb;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * An event parser: rewrites the events that match it before the filters see them. Its
 * properties: "name", "enabled" (true/false), the criteria "match_&lt;field&gt;" (a pattern for the
 * event's property, as NmsUtil.checkString reads it), and the new values of the fields text,
 * category, domain, network, node, entity, source, helpURL, groupName and severity (a number or a
 * severity name), in which $text, $category, ... (and $name$n for the n-th word) stand for the
 * event's values. A field given the value "drop" in "action" drops the matching events.
 */
public class EventParser implements Serializable
{
	/**
	 * The order must match the values array and the newValues indexes in parseEvent. text is index
	 * 0 and helpURL is index 7.
	 */
	static final String[] FIELDS = { "text", "category", "domain", "network", "node", "entity", "source", "helpURL" }; // No I18N
	private static final String MATCH = "match_"; // No I18N

	public String name = "";
	/** The list of parsers this parser belongs to; setValues puts the parser into it. */
	public Vector parserList = null;
	private boolean enabled = true;
	private Properties props = new Properties();

	public EventParser()
	{
	}

	/** Puts the parser into its parserList, in place of a parser of the same name. */
	public void setValues()
	{
		if (parserList == null)
		{
			return;
		}
		for (int i = parserList.size() - 1; i >= 0; i--)
		{
			EventParser other = (EventParser) parserList.elementAt(i);
			if (other != this && other.name != null && other.name.equals(name))
			{
				parserList.removeElementAt(i);
			}
		}
		if (!parserList.contains(this))
		{
			parserList.addElement(this);
		}
	}

	public String getParserName()
	{
		return name;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public Properties getProperties()
	{
		Properties p = new Properties();
		p.putAll(props);
		p.put("name", name == null ? "" : name); // No I18N
		p.put("enabled", String.valueOf(enabled)); // No I18N
		return p;
	}

	public void setProperties(Properties p)
	{
		props = new Properties();
		if (p == null)
		{
			return;
		}
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			String value = p.getProperty(key);
			if (key.equals("name")) // No I18N
			{
				name = value;
			}
			else if (key.equals("enabled")) // No I18N
			{
				enabled = !value.trim().equalsIgnoreCase("false"); // No I18N
			}
			else if (value != null)
			{
				// Empty values are kept here, unlike in EventFilter. matches is what skips an
				// empty match_ pattern.
				props.put(key, value);
			}
		}
	}

	/** True when the event matches every "match_" criterion. */
	boolean matches(Event event)
	{
		Properties ep = event.getProperties();
		Properties criteria = new Properties();
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			// An empty match_ pattern is ignored, so it places no restriction on the event.
			if (key.startsWith(MATCH) && props.getProperty(key).length() > 0)
			{
				// The prefix is stripped, so "match_node" becomes the criterion "node".
				criteria.put(key.substring(MATCH.length()), props.getProperty(key));
			}
		}
		return EventFilter.matches(criteria, ep);
	}

	/**
	 * The event rewritten by the parser when the parser is enabled and the event matches; else
	 * the event unchanged. Null when the parser drops it (or when the event is null).
	 */
	public Event parseEvent(Event event)
	{
		if (event == null || !enabled || !matches(event))
		{
			return event;
		}
		// The drop check comes before any rewriting and ignores case.
		if ("drop".equalsIgnoreCase(props.getProperty("action"))) // No I18N
		{
			return null;
		}
		String[] values = { event.getText(), event.getCategory(), event.getDomain(), event.getNetwork(),
			event.getNode(), event.getEntity(), event.getSource(), event.getHelpURL() };
		String[] splitters = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++)
		{
			splitters[i] = "";
			if (values[i] == null)
			{
				// A null field is offered to the definitions as "".
				values[i] = "";
			}
		}
		// The properties are taken before any setter runs, so every definition sees the original
		// values, not ones rewritten earlier in this call.
		Properties ep = event.getProperties();
		String[] newValues = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++)
		{
			String defn = props.getProperty(FIELDS[i]);
			newValues[i] = defn == null ? null : Parsers.parseEventDefn(defn, FIELDS, values, splitters, ep);
		}
		// A field with no definition keeps its value.
		if (newValues[0] != null) event.setText(newValues[0]);
		if (newValues[1] != null) event.setCategory(newValues[1]);
		if (newValues[2] != null) event.setDomain(newValues[2]);
		if (newValues[3] != null) event.setNetwork(newValues[3]);
		if (newValues[4] != null) event.setNode(newValues[4]);
		if (newValues[5] != null) event.setEntity(newValues[5]);
		if (newValues[6] != null) event.setSource(newValues[6]);
		if (newValues[7] != null) event.setHelpURL(newValues[7]);
		String group = props.getProperty("groupName"); // No I18N
		if (group != null)
		{
			// groupName is rewritten from the same original values as the FIELDS.
			event.setGroupName(Parsers.parseEventDefn(group, FIELDS, values, splitters, ep));
		}
		String severity = props.getProperty("severity"); // No I18N
		if (severity != null && severity.trim().length() > 0)
		{
			try
			{
				// A number is tried first, then a severity name. An unknown name is logged and the
				// severity is left unchanged.
				event.setSeverity(Integer.parseInt(severity.trim()));
			}
			catch (NumberFormatException nfe)
			{
				if (SeverityInfo.getInstance().contains(severity.trim()))
				{
					event.setSeverity(SeverityInfo.getInstance().getValue(severity.trim()));
				}
				else
				{
					NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Unknown severity in event parser ") + name + ": " + severity, null); // No I18N
				}
			}
		}
		return event;
	}

	/** The parser as bytes: name, enabled and its properties. */
	public byte[] encodeObj()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
		DataOutputStream out = new DataOutputStream(baos);
		try
		{
			out.writeUTF(name == null ? "" : name);
			out.writeBoolean(enabled);
			// Same layout as the start of EventFilter's bytes, with no actions after it.
			out.writeInt(props.size());
			for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				out.writeUTF(key);
				out.writeUTF(props.getProperty(key));
			}
			out.flush();
		}
		catch (IOException ioe)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error encoding the event parser ") + name, ioe); // No I18N
		}
		return baos.toByteArray();
	}

	public void decodeObj(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		name = in.readUTF();
		enabled = in.readBoolean();
		// props is replaced, so keys that are not in the bytes are dropped.
		props = new Properties();
		int size = in.readInt();
		for (int i = 0; i < size; i++)
		{
			String key = in.readUTF();
			props.put(key, in.readUTF());
		}
	}
}
