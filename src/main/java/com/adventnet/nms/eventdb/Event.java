package com.adventnet.nms.eventdb;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.DBInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Properties;

/**
 * An event of the event database: what happened (text, category), where (domain, network,
 * node, entity, source), how bad (severity) and when (time). It is keyed by its id, which the
 * event manager gives it, and may carry user-defined properties. getProperties/setProperties use
 * the field names as keys, and stringseverity for the severity's name (derived, not set); the Event
 * table has a column for each field.
 */
public class Event implements DBInterface, Externalizable, Cloneable
{
	/**
	 * Fields start at 0 or "" so getProperties has a value for each. The setters accept null,
	 * which getProperties writes as "".
	 */
	private int id = 0;
	private String text = "";
	private String category = "";
	private String domain = "";
	private String network = "";
	private String node = "";
	private String entity = "";
	private int severity = 0;
	private long time = 0;
	private String source = "";
	private String helpURL = "";
	private String webNMS = "";
	private String groupName = "";
	private String ownerName = "";
	/**
	 * Null until setUserProperty runs, directly or through setProperties with a key that is not a
	 * field. The user-property methods and clone check for null.
	 */
	private Properties userProperties = null;
	/** The notification the event was made from (an SNMP trap, a TL1 message); not stored. */
	private transient Object deviceNotification = null;

	public Event()
	{
	}

	public Object getDeviceNotification(){ return deviceNotification; }
	public void setDeviceNotification(Object notification){ deviceNotification = notification; }

	public int getId(){ return id; }
	public void setId(int i){ id = i; }

	public String getText(){ return text; }
	public void setText(String s){ text = s; }

	public String getCategory(){ return category; }
	public void setCategory(String s){ category = s; }

	public String getDomain(){ return domain; }
	public void setDomain(String s){ domain = s; }

	public String getNetwork(){ return network; }
	public void setNetwork(String s){ network = s; }

	public String getNode(){ return node; }
	public void setNode(String s){ node = s; }

	/** The failure object the event is about; alerts are correlated on it. */
	public String getEntity(){ return entity; }
	public void setEntity(String s){ entity = s; }

	public int getSeverity(){ return severity; }
	public void setSeverity(int i){ severity = i; }

	/** When the event happened, in milliseconds since 1970. */
	public long getTime(){ return time; }
	public void setTime(long l){ time = l; }

	/** The managed object that the event comes from. */
	public String getSource(){ return source; }
	public void setSource(String s){ source = s; }

	public String getHelpURL(){ return helpURL; }
	public void setHelpURL(String s){ helpURL = s; }

	public String getWebNMS(){ return webNMS; }
	public void setWebNMS(String s){ webNMS = s; }

	public String getGroupName(){ return groupName; }
	public void setGroupName(String s){ groupName = s; }

	public String getOwnerName(){ return ownerName; }
	public void setOwnerName(String s){ ownerName = s; }

	public String getKey()
	{
		return String.valueOf(id);
	}

	public String getKeyName()
	{
		return "id"; // NO I18N
	}

	public void setUserProperty(String name, String value)
	{
		if(name == null)
			return;
		if(userProperties == null)
			userProperties = new Properties();
		// A null value is stored as "", because Properties, being a Hashtable, refuses null
		// values. A null name is ignored.
		userProperties.put(name, value == null ? "" : value);
	}

	public String getUserProperty(String name)
	{
		if(userProperties == null || name == null)
			return null;
		return userProperties.getProperty(name);
	}

	public String removeUserProperty(String name)
	{
		if(userProperties == null || name == null)
			return null;
		return (String)userProperties.remove(name);
	}

	/** The user-defined properties, or null if there are none. */
	public Properties getUserProperties()
	{
		return userProperties;
	}

	/** The fields under their names, plus the user properties (a field wins over a user property of the same name). */
	public Properties getProperties()
	{
		Properties p = new Properties();
		// User properties go in first, so the field entries put after them overwrite any user
		// property of the same name.
		if(userProperties != null)
			p.putAll(userProperties);
		p.put("id", String.valueOf(id));
		p.put("text", nonNull(text));
		p.put("category", nonNull(category));
		p.put("domain", nonNull(domain));
		p.put("network", nonNull(network));
		p.put("node", nonNull(node));
		p.put("entity", nonNull(entity));
		p.put("severity", String.valueOf(severity));
		// Computed from the severity number on each call. setProperties skips this key, so it can
		// never change the severity.
		p.put("stringseverity", nonNull(SeverityInfo.getInstance().getName(severity)));
		p.put("time", String.valueOf(time));
		p.put("source", nonNull(source));
		p.put("helpURL", nonNull(helpURL));
		p.put("webNMS", nonNull(webNMS));
		p.put("groupName", nonNull(groupName));
		p.put("ownerName", nonNull(ownerName));
		return p;
	}

	/** Sets the fields named in p; the derived severity name is skipped and any other key becomes a user property. */
	public void setProperties(Properties p)
	{
		if(p == null)
			return;
		// Keys come in no fixed order, so each field is set on its own and none depends on
		// another.
		for(Enumeration en = p.propertyNames(); en.hasMoreElements();)
		{
			String key = (String)en.nextElement();
			String val = p.getProperty(key);
			if(key.equals("stringseverity"))
				continue;
			if(!setField(key, val))
				setUserProperty(key, val);
		}
	}

	/**
	 * Returns true for every field name, even when the number does not parse. A field name
	 * therefore never becomes a user property.
	 */
	private boolean setField(String key, String val)
	{
		try
		{
			// id, severity and time are trimmed before parsing, so " 5 " reads as 5.
			if(key.equals("id")) id = Integer.parseInt(val.trim());
			else if(key.equals("text")) text = val;
			else if(key.equals("category")) category = val;
			else if(key.equals("domain")) domain = val;
			else if(key.equals("network")) network = val;
			else if(key.equals("node")) node = val;
			else if(key.equals("entity")) entity = val;
			else if(key.equals("severity")) severity = Integer.parseInt(val.trim());
			else if(key.equals("time")) time = Long.parseLong(val.trim());
			else if(key.equals("source")) source = val;
			else if(key.equals("helpURL")) helpURL = val;
			else if(key.equals("webNMS")) webNMS = val;
			else if(key.equals("groupName")) groupName = val;
			else if(key.equals("ownerName")) ownerName = val;
			else return false;
		}
		catch(NumberFormatException nfe)
		{
			// A field that does not parse keeps its value.
		}
		return true;
	}

	private static String nonNull(String s)
	{
		return s == null ? "" : s;
	}

	public Object clone()
	{
		try
		{
			// The copy shares the Strings and deviceNotification. userProperties is cloned so that
			// setting a user property on one copy leaves the other alone.
			Event e = (Event)super.clone();
			if(userProperties != null)
				e.userProperties = (Properties)userProperties.clone();
			return e;
		}
		catch(CloneNotSupportedException cnse)
		{
			return null;
		}
	}

	/**
	 * The event as bytes: its properties, as a count and then name and value pairs. decodeObj
	 * reads them back.
	 */
	public byte[] encodeObj()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(200);
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			Properties p = getProperties();
			// The count comes first so decodeObj knows how many pairs to read. The pairs follow
			// the Hashtable's order, which is not fixed.
			out.writeInt(p.size());
			for(Enumeration en = p.propertyNames(); en.hasMoreElements();)
			{
				String key = (String)en.nextElement();
				// writeUTF takes at most 65535 encoded bytes per string. A longer text throws
				// UTFDataFormatException, and encodeObj then returns null.
				out.writeUTF(key);
				out.writeUTF(p.getProperty(key));
			}
			out.flush();
			return bytes.toByteArray();
		}
		catch(IOException ioe)
		{
			return null;
		}
	}

	public void decodeObj(byte[] b) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
		// Only keys in the bytes are set, so fields missing from them keep their current values.
		// The stored stringseverity is skipped on the way back in.
		int size = in.readInt();
		Properties p = new Properties();
		for(int i = 0; i < size; i++)
		{
			String key = in.readUTF();
			p.put(key, in.readUTF());
		}
		setProperties(p);
	}

	public void writeExternal(ObjectOutput oout) throws IOException
	{
		// Serialization carries the same bytes as encodeObj, so the stream and the store share one
		// format.
		oout.writeObject(encodeObj());
	}

	public void readExternal(ObjectInput oin) throws IOException, ClassNotFoundException
	{
		decodeObj((byte[])oin.readObject());
	}

	public String toString()
	{
		return getProperties().toString();
	}
}
