package com.adventnet.nms.alertdb;

import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.DBInterface;
import com.adventnet.nms.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * An alarm of the alert database. The fault manager raises one for each failure object (entity)
 * from the events about it, and keeps its current and previous severity, the time it was raised
 * (createTime) and last changed (modTime), the message, who picked it up and the notes. It is
 * keyed by its entity and owner name. getProperties/setProperties use the field names as keys;
 * the Alert table has a column for each.
 */
public class Alert implements DBInterface, Serializable, Cloneable
{
	private int id = 0;
	private String entity = null;
	private String ownerName = null;
	private String source = "";
	private String category = "";
	private int severity = 0;
	private int previousSeverity = 0;
	private long createTime = 0;
	private long modTime = 0;
	private String who = "";
	private String message = "";
	private String notes = "";
	private String groupName = "";
	private String webNMS = "";
	private String mapname = "";
	private int stage = 0;
	private Properties userProperties = null;
	/** Set by the code that changes the mod time itself; false means the fault manager stamps it. */
	private boolean updateModTime = false;
	/**
	 * Transient, like event: neither is serialized, and clone shares both with the copy.
	 */
	private transient Object lockId = null;
	/** The event being correlated into this alert, while the fault manager works on it. */
	private transient Event event = null;

	public Alert()
	{
	}

	public int getId(){ return id; }
	public void setId(int i){ id = i; }

	/** The failure object; one alert is kept for each entity. */
	public String getEntity(){ return entity; }
	public void setEntity(String s){ entity = s; }

	public String getOwnerName(){ return ownerName; }
	public void setOwnerName(String s){ ownerName = s; }

	public String getSource(){ return source; }
	public void setSource(String s){ source = s; }

	public String getCategory(){ return category; }
	public void setCategory(String s){ category = s; }

	public int getSeverity(){ return severity; }
	public void setSeverity(int i){ severity = i; }

	public int getPreviousSeverity(){ return previousSeverity; }
	public void setPreviousSeverity(int i){ previousSeverity = i; }

	public long getCreateTime(){ return createTime; }
	public void setCreateTime(long l){ createTime = l; }

	public long getModTime(){ return modTime; }
	public void setModTime(long l){ modTime = l; }

	/** The user who picked up the alert. */
	public String getWho(){ return who; }
	public void setWho(String s){ who = s; }

	public String getMessage(){ return message; }
	public void setMessage(String s){ message = s; }

	public String getNotes(){ return notes; }
	public void setNotes(String s){ notes = s; }

	public String getGroupName(){ return groupName; }
	public void setGroupName(String s){ groupName = s; }

	public String getWebNMS(){ return webNMS; }
	public void setWebNMS(String s){ webNMS = s; }

	public String getMapname(){ return mapname; }
	public void setMapname(String s){ mapname = s; }

	public int getStage(){ return stage; }
	public void setStage(int i){ stage = i; }

	public boolean getUpdateModTime(){ return updateModTime; }

	public Object getLockId(){ return lockId; }
	public void setLockId(Object lock){ lockId = lock; }

	public Event getEvent(){ return event; }
	public void setEvent(Event e){ event = e; }

	/** Entity and owner name joined by a tab, or the entity alone when there is no owner. */
	public String getKey()
	{
		// Example: entity "router1" and owner "if2" give "router1\tif2".
		if(ownerName == null)
			return entity;
		return entity + "\t" + ownerName;
	}

	public String getKeyName()
	{
		// Must have the same shape as getKey.
		if(ownerName == null)
			return "entity"; // NO I18N
		return "entity\townerName"; // NO I18N
	}

	/** The name of the alert's severity. */
	public String severityStr()
	{
		return SeverityInfo.getInstance().getName(severity);
	}

	/** The mod time as a date string. */
	public String dateString()
	{
		return CommonUtil.dateString(modTime);
	}

	public String toLogString()
	{
		return dateString() + " " + severityStr() + " " + source + " " + entity + " : " + message;
	}

	public void setUserProperty(String name, String value)
	{
		// A null name is ignored.
		if(name == null)
			return;
		if(userProperties == null)
			userProperties = new Properties();
		// Properties rejects null values, so a null value is stored as "".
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
		// User properties go in first so that a field of the same name overwrites them.
		if(userProperties != null)
			p.putAll(userProperties);
		p.put("id", String.valueOf(id));
		p.put("entity", nonNull(entity));
		// Left out when null, so decoding keeps the owner null and the key stays the entity alone.
		if(ownerName != null)
			p.put("ownerName", ownerName);
		p.put("source", nonNull(source));
		p.put("category", nonNull(category));
		p.put("severity", String.valueOf(severity));
		// Derived names only; setProperties skips them and recomputes nothing from them.
		p.put("stringseverity", nonNull(severityStr()));
		p.put("previousSeverity", String.valueOf(previousSeverity));
		p.put("stringpreviousseverity", nonNull(SeverityInfo.getInstance().getName(previousSeverity)));
		p.put("createTime", String.valueOf(createTime));
		p.put("modTime", String.valueOf(modTime));
		p.put("who", nonNull(who));
		p.put("message", nonNull(message));
		p.put("notes", nonNull(notes));
		p.put("groupName", nonNull(groupName));
		p.put("webNMS", nonNull(webNMS));
		p.put("mapname", nonNull(mapname));
		p.put("stage", String.valueOf(stage));
		return p;
	}

	/**
	 * Sets the fields named in p; the derived severity names are skipped and any other key becomes
	 * a user property.
	 */
	public void setProperties(Properties p)
	{
		if(p == null)
			return;
		for(Enumeration en = p.propertyNames(); en.hasMoreElements();)
		{
			String key = (String)en.nextElement();
			String val = p.getProperty(key);
			if(key.equals("stringseverity") || key.equals("stringpreviousseverity"))
				continue;
			// Unknown keys become user properties, so a getProperties/setProperties round trip
			// restores them.
			if(!setField(key, val))
				setUserProperty(key, val);
		}
	}

	private boolean setField(String key, String val)
	{
		try
		{
			if(key.equals("id")) id = Integer.parseInt(val.trim());
			else if(key.equals("entity")) entity = val;
			else if(key.equals("ownerName")) ownerName = val;
			else if(key.equals("source")) source = val;
			else if(key.equals("category")) category = val;
			else if(key.equals("severity")) severity = Integer.parseInt(val.trim());
			else if(key.equals("previousSeverity")) previousSeverity = Integer.parseInt(val.trim());
			else if(key.equals("createTime")) createTime = Long.parseLong(val.trim());
			else if(key.equals("modTime")) modTime = Long.parseLong(val.trim());
			else if(key.equals("who")) who = val;
			else if(key.equals("message")) message = val;
			else if(key.equals("notes")) notes = val;
			else if(key.equals("groupName")) groupName = val;
			else if(key.equals("webNMS")) webNMS = val;
			else if(key.equals("mapname")) mapname = val;
			else if(key.equals("stage")) stage = Integer.parseInt(val.trim());
			else return false;
		}
		catch(NumberFormatException nfe)
		{
			// A field that does not parse keeps its value.
		}
		// True even when a number did not parse, so a bad numeric value never becomes a user
		// property.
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
			// Shallow copy: userProperties is copied so changes to the clone's map do not reach
			// the original; event and lockId are shared.
			Alert a = (Alert)super.clone();
			if(userProperties != null)
				a.userProperties = (Properties)userProperties.clone();
			return a;
		}
		catch(CloneNotSupportedException cnse)
		{
			// Not reached in practice, since the class implements Cloneable.
			return null;
		}
	}

	/**
	 * The alert as bytes for the clients and the file store: its properties, as a count and then
	 * name and value pairs. clientDecodeObj reads them back.
	 */
	public byte[] clientEncodeObj()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(200);
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			Properties p = getProperties();
			// Format: int count, then a writeUTF key and value for each property. writeUTF fails
			// on a string over 65535 encoded bytes; the encoding then returns null.
			out.writeInt(p.size());
			for(Enumeration en = p.propertyNames(); en.hasMoreElements();)
			{
				String key = (String)en.nextElement();
				out.writeUTF(key);
				out.writeUTF(p.getProperty(key));
			}
			out.flush();
			return bytes.toByteArray();
		}
		catch(IOException ioe)
		{
			// Callers must handle null.
			return null;
		}
	}

	public void clientDecodeObj(byte[] b) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
		// Truncated bytes throw EOFException from the reads.
		int size = in.readInt();
		Properties p = new Properties();
		for(int i = 0; i < size; i++)
		{
			String key = in.readUTF();
			p.put(key, in.readUTF());
		}
		// Goes through setProperties, so fields absent from the bytes keep their current values
		// and user properties are merged, not replaced.
		setProperties(p);
	}

	public String toString()
	{
		return getKey();
	}
}
