package com.adventnet.nms.mapdb;

import com.adventnet.nms.store.DBExtendedInterface;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * One map (a ".netmap"): its name and owner, how it is drawn (label, background image, tree icon,
 * topology, renderers, listener, menu, help page) and, for a custom map, the criteria that decide
 * which managed objects it shows. Stored in the MapDB table (RelationalMapDB) and keyed by name, or
 * by name and owner joined by a tab.
 */
public class MapDB implements DBExtendedInterface, Serializable
{
	/** The fields stored in the MapDB table besides name and ownerName. */
	static final String[] FIELDS = {"parentMapKey", "label", "menuName", "imageName", "treeIconFileName",
		"autoPlacement", "anchored", "helpDoc", "topology", "currentTopology", "webNMS", "groupName",
		"mapSymbolRenderer", "mapLinkRenderer", "mapListener"}; //NO I18N

	protected String name = null;
	protected String ownerName = null;
	private final Properties fields = new Properties();
	private Properties userProperties = null;
	private Properties criteriaProperties = null;

	public MapDB()
	{
	}

	public MapDB(String name)
	{
		this.name = name;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getOwnerName() { return ownerName; }

	/** A null or "null" owner never overwrites one already set. */
	public void setOwnerName(String ownerName)
	{
		// Surrounding spaces and any case of "null" are ignored; " NULL " keeps the old owner, and
		// " admin " becomes "admin".
		if(ownerName == null || ownerName.trim().equalsIgnoreCase("null"))
			return;
		this.ownerName = ownerName.trim();
	}

	public String getLabel() { return fields.getProperty("label"); }
	public String getParentMapKey() { return fields.getProperty("parentMapKey"); }
	public String getTopology() { return fields.getProperty("topology"); }

	/** The custom-map criteria: managed objects whose properties match these are shown on the map; null for a default map. */
	public Properties getCriteriaProperties() { return criteriaProperties; }
	public void setCriteriaProperties(Properties criteria) { criteriaProperties = criteria; }

	public String getKey()
	{
		// The tab join keeps owned maps apart; name "Topo" with owner "root" gives "Topo\troot".
		// getKeyName must change along with this.
		return (ownerName == null) ? name : name + "\t" + ownerName;
	}

	public String getKeyName()
	{
		return (ownerName == null) ? "name" : "name\townerName"; //NO I18N
	}

	public void setUserProperty(String key, String value)
	{
		if(userProperties == null)
			userProperties = new Properties();
		// A null value or any case of "null" is stored as an empty string, because Properties
		// cannot hold null values.
		userProperties.put(key, (value == null || value.equalsIgnoreCase("null")) ? "" : value);
	}

	public String getUserProperty(String key)
	{
		return (userProperties == null) ? null : userProperties.getProperty(key);
	}

	public Properties getUserProperties() { return userProperties; }

	/**
	 * Sets one property: name, ownerName and the table fields go to their fields, any other key
	 * becomes a user property. The value "null" clears a field.
	 */
	public void setParameter(String key, String value)
	{
		if(key == null || value == null)
			return;
		// Only the exact lower-case "null" counts here, unlike setOwnerName, which ignores case.
		// For a user property it becomes an empty string.
		String val = value.trim().equals("null") ? null : value.trim();
		if(key.equals("name"))
			name = val;
		else if(key.equals("ownerName"))
			setOwnerName(val);
		else if(isField(key))
		{
			// label keeps the value untrimmed, spaces included.
			if(key.equals("label"))
				val = value;
			if(val == null)
				fields.remove(key);
			else
				fields.put(key, val);
		}
		else
			setUserProperty(key, val);
	}

	public String getProperty(String key)
	{
		if(key.equals("name"))
			return name;
		if(key.equals("ownerName"))
			return ownerName;
		if(isField(key))
			return fields.getProperty(key);
		return getUserProperty(key);
	}

	public Properties getProperties()
	{
		Properties p = new Properties();
		// Every FIELDS entry is always present; an unset one, and an unset name, read as the
		// string "null".
		p.put("name", (name == null) ? "null" : name);
		if(ownerName != null)
			p.put("ownerName", ownerName);
		for(int i = 0; i < FIELDS.length; i++)
		{
			String v = fields.getProperty(FIELDS[i]);
			p.put(FIELDS[i], (v == null) ? "null" : v);
		}
		if(userProperties != null)
			p.putAll(userProperties);
		return p;
	}

	public void setProperties(Properties p)
	{
		if(p == null)
			return;
		for(Enumeration e = p.propertyNames(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			setParameter(key, p.getProperty(key));
		}
	}

	private static boolean isField(String key)
	{
		for(int i = 0; i < FIELDS.length; i++)
		{
			if(FIELDS[i].equals(key))
				return true;
		}
		return false;
	}

	public Object clone()
	{
		// The Properties tables are copied, so the clone's properties can be changed without
		// touching this map; the String values are shared.
		MapDB m = new MapDB(name);
		m.ownerName = ownerName;
		m.fields.putAll(fields);
		if(userProperties != null)
			m.userProperties = (Properties) userProperties.clone();
		if(criteriaProperties != null)
			m.criteriaProperties = (Properties) criteriaProperties.clone();
		return m;
	}

	public String toString()
	{
		return getKey();
	}
}
