package com.adventnet.management;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The sessions the ManagementServer holds open, by session id, with the property each was opened
 * with.
 */
public class MSSessionHandler
{
	/**
	 * Each value is a two-element array {property, session}: getProperty reads index 0 and
	 * getSession reads index 1.
	 */
	private Hashtable sessions = new Hashtable();

	synchronized void put(String sessionId, Property property, Object session)
	{
		sessions.put(sessionId, new Object[]{property, session});
	}

	synchronized Object getSession(String sessionId)
	{
		// A null id gives null here rather than reaching Hashtable.get, which throws on a null
		// key.
		Object[] entry = (sessionId == null) ? null : (Object[])sessions.get(sessionId);
		return (entry == null) ? null : entry[1];
	}

	synchronized Property getProperty(String sessionId)
	{
		Object[] entry = (sessionId == null) ? null : (Object[])sessions.get(sessionId);
		return (entry == null) ? null : (Property)entry[0];
	}

	synchronized Object remove(String sessionId)
	{
		Object[] entry = (Object[])sessions.remove(sessionId);
		return (entry == null) ? null : entry[1];
	}

	/**
	 * The id of the open session to the property's host and port, or null.
	 */
	synchronized String getSessionId(Property property)
	{
		for(Enumeration e = sessions.keys(); e.hasMoreElements();)
		{
			String id = (String)e.nextElement();
			// Calling getProperty re-enters this object's own lock, which Java allows. Hosts or
			// ports that are both null count as the same.
			Property open = getProperty(id);
			if(same(open.getTargetHost(), property.getTargetHost()) && same(open.getTargetPort(), property.getTargetPort()))
			{
				return id;
			}
		}
		return null;
	}

	/**
	 * The property of the open session to the property's host and port, or null.
	 */
	public Property getSessionProperty(Property property)
	{
		// The two lookups take the lock separately, so a session removed between them gives null.
		return getProperty(getSessionId(property));
	}

	private static boolean same(String a, String b)
	{
		return (a == null) ? b == null : a.equals(b);
	}
}
