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
 * An event filter: its criteria are event properties (text, category, severity, node, source,
 * entity, user properties ...), each value a pattern as NmsUtil.checkString reads it; an event that
 * matches every criterion of an enabled filter is handed through the filter's actions in turn,
 * and an action that returns null drops it. "name" names the filter and "enabled" (true/false)
 * turns it on or off; neither is a criterion.
 */
public class EventFilter implements Serializable
{
	/**
	 * setValues replaces any filter in filterList that has the same name.
	 */
	public String name = "";
	/** The list of filters this filter belongs to; setValues puts the filter into it. */
	public Vector filterList = null;
	/** The FilterActions of the filter, run in this order. */
	public Vector actions = new Vector();
	protected boolean enabled = true;
	protected Properties criteria = new Properties();

	public EventFilter()
	{
	}

	/** Puts the filter into its filterList, in place of a filter of the same name. */
	public void setValues()
	{
		if (filterList == null)
		{
			return;
		}
		// Walks backwards, so removing an element does not skip the one after it.
		for (int i = filterList.size() - 1; i >= 0; i--)
		{
			EventFilter other = (EventFilter) filterList.elementAt(i);
			// The filter itself is never removed, and a filter with a null name never counts as a
			// duplicate.
			if (other != this && other.name != null && other.name.equals(name))
			{
				filterList.removeElementAt(i);
			}
		}
		// A filter that is already in the list is not added a second time.
		if (!filterList.contains(this))
		{
			filterList.addElement(this);
		}
	}

	/** Readies the actions that need it (UserFilter) once the filters are all loaded. */
	public void init()
	{
		if (actions == null)
		{
			return;
		}
		for (int i = 0; i < actions.size(); i++)
		{
			Object action = actions.elementAt(i);
			if (action instanceof UserFilter)
			{
				try
				{
					((UserFilter) action).init();
				}
				catch (Exception e)
				{
					NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception initializing the filter action of filter ") + name, e); // No I18N
				}
			}
		}
	}

	public String getFilterName()
	{
		return name;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/** The criteria with the filter's name and enabled state. */
	public Properties getProperties()
	{
		Properties p = new Properties();
		p.putAll(criteria);
		p.put("name", name == null ? "" : name); // No I18N
		p.put("enabled", String.valueOf(enabled)); // No I18N
		return p;
	}

	public void setProperties(Properties p)
	{
		// Criteria not in p are dropped. name and enabled keep their old values when p lacks them.
		criteria = new Properties();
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
				// Only "false", in any case and trimmed, disables the filter. "no" or "0" leave it
				// enabled.
				enabled = !value.trim().equalsIgnoreCase("false"); // No I18N
			}
			else if (value != null && value.length() > 0)
			{
				criteria.put(key, value);
			}
		}
	}

	/** The filter's actions (FilterAction objects; each gives its own properties). */
	public Vector getActionProperties()
	{
		return actions;
	}

	/**
	 * The event after the filter's actions when the filter is enabled and the event matches its
	 * criteria; else the event unchanged. Null when an action dropped the event.
	 */
	public Event doFilter(Event event)
	{
		if (event == null || !enabled || !matches(criteria, event.getProperties()))
		{
			return event;
		}
		// The loop runs over a snapshot, so changes to actions during filtering do not disturb it.
		Object[] acts = actions == null ? new Object[0] : actions.toArray();
		// Stops at the first action that returns null, which drops the event.
		for (int i = 0; i < acts.length && event != null; i++)
		{
			try
			{
				event = ((FilterAction) acts[i]).runAction(event);
			}
			catch (Exception e)
			{
				// An action that throws is logged and skipped. The event keeps the value it had
				// before that action.
				NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in the filter action of filter ") + name, e); // No I18N
			}
		}
		return event;
	}

	/**
	 * True when every criterion matches the object's property of that name (NmsUtil.checkString).
	 * A severity criterion may name the severity ("Critical") instead of giving its number.
	 */
	public static boolean matches(Properties criteria, Properties objProps)
	{
		for (Enumeration e = criteria.propertyNames(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			String pattern = criteria.getProperty(key);
			String value = objProps.getProperty(key);
			// An event without the property fails the criterion.
			if (value == null)
			{
				return false;
			}
			if (NmsUtil.checkString(value, pattern))
			{
				continue;
			}
			// A pattern that does not match the number is tried again on the name SeverityInfo
			// gives that number. So "Critical" matches an event with the number that maps to
			// Critical.
			if (key.equals("severity") || key.equals("previousSeverity")) // No I18N
			{
				try
				{
					String sevName = SeverityInfo.getInstance().getName(Integer.parseInt(value.trim()));
					if (sevName != null && NmsUtil.checkString(sevName, pattern))
					{
						continue;
					}
				}
				catch (NumberFormatException ignore)
				{
				}
			}
			return false;
		}
		return true;
	}

	/** The filter as bytes: name, enabled, the criteria, then each action's class name and bytes. */
	public byte[] encodeObj()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
		DataOutputStream out = new DataOutputStream(baos);
		try
		{
			out.writeUTF(name == null ? "" : name);
			out.writeBoolean(enabled);
			out.writeInt(criteria.size());
			for (Enumeration e = criteria.propertyNames(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				out.writeUTF(key);
				out.writeUTF(criteria.getProperty(key));
			}
			int count = actions == null ? 0 : actions.size();
			out.writeInt(count);
			for (int i = 0; i < count; i++)
			{
				FilterAction action = (FilterAction) actions.elementAt(i);
				byte[] data = action.encodeObj();
				// The class name lets decodeObj create the action through its no-argument
				// constructor.
				out.writeUTF(action.getClass().getName());
				// The length prefix lets decodeObj read exactly this action's bytes.
				out.writeInt(data.length);
				out.write(data);
			}
			out.flush();
		}
		catch (IOException ioe)
		{
			NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error encoding the filter ") + name, ioe); // No I18N
		}
		return baos.toByteArray();
	}

	public void decodeObj(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		name = in.readUTF();
		enabled = in.readBoolean();
		criteria = new Properties();
		int size = in.readInt();
		for (int i = 0; i < size; i++)
		{
			String key = in.readUTF();
			criteria.put(key, in.readUTF());
		}
		actions = new Vector();
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			String className = in.readUTF();
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			try
			{
				FilterAction action = (FilterAction) Class.forName(className).newInstance();
				action.decodeObj(bytes);
				// Each decoded action is pointed at the new actions Vector of this filter.
				action.actionList = actions;
				actions.addElement(action);
			}
			catch (ReflectiveOperationException roe)
			{
				// Decoding stops at the first action class that cannot be created.
				throw new IOException("Cannot create the filter action " + className + ": " + roe, roe); // No I18N
			}
		}
	}
}
