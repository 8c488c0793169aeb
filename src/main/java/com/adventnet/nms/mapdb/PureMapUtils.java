package com.adventnet.nms.mapdb;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Helpers of the map server that need no server state: the short label of a symbol and the
 * split of a map's properties into its own (MapDB) ones and the criteria of a custom map.
 */
class PureMapUtils
{
	/** The properties a map keeps itself, and the ones that place it in the map tree. */
	private static final String[] MAP_KEYS = {"name", "ownerName", "addToTree", "parentNode", "index"}; //NO I18N

	private PureMapUtils()
	{
	}

	/**
	 * The label of a symbol: the display name up to its first dot (a host name without its
	 * domain), or the whole name when it is an IP address or has no dot.
	 */
	static String getShortie(String displayName, ManagedObject mo)
	{
		// mo is read only when displayName is null, so mo may be null only while a display name is
		// given.
		String name = (displayName != null) ? displayName : mo.getName();
		if(name == null)
		{
			return null;
		}
		if(isIpAddress(name))
		{
			return name;
		}
		int dot = name.indexOf('.');
		// A dot at index 0 keeps the whole name; "web.example.com" gives "web".
		return (dot > 0) ? name.substring(0, dot) : name;
	}

	private static boolean isIpAddress(String s)
	{
		// Any colon counts as an IPv6 address, so such a name is never cut.
		if(s.indexOf(':') >= 0)
		{
			return true;
		}
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if(c != '.' && !Character.isDigit(c))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes the map's own properties (the MapDB fields, name, owner and the tree placement) out of
	 * mapDetails and returns them; what stays in mapDetails are the criteria of a custom map.
	 */
	static Properties getMapDBPropertiesFromHash(Hashtable mapDetails)
	{
		Properties props = new Properties();
		Vector keys = new Vector();
		for(int i = 0; i < MapDB.FIELDS.length; i++)
		{
			keys.addElement(MapDB.FIELDS[i]);
		}
		for(int i = 0; i < MAP_KEYS.length; i++)
		{
			keys.addElement(MAP_KEYS[i]);
		}
		for(Enumeration e = keys.elements(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			// remove, not get: the keys leave the caller's table, so only the criteria stay in it.
			Object value = mapDetails.remove(key);
			if(value != null)
			{
				props.put(key, value);
			}
		}
		return props;
	}
}
