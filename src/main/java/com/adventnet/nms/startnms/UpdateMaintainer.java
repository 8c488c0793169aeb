package com.adventnet.nms.startnms;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps the front ends connected to the back end: every open MainSocketSessionBE, and among them
 * the ones that announced themselves ready (with their properties), to which the back end's
 * updates are broadcast.
 */
public class UpdateMaintainer
{
	/**
	 * All three collections are keyed or matched by the session's toString. Two sessions with
	 * equal strings would replace each other.
	 */
	private static Hashtable openSessions = new Hashtable();
	private static Vector mssbes = new Vector();
	private static Hashtable feList = new Hashtable();

	static void addSession(MainSocketSessionBE session)
	{
		openSessions.put(session.toString(), session);
	}

	static synchronized void removeSession(MainSocketSessionBE session)
	{
		openSessions.remove(session.toString());
		feList.remove(session.toString());
		mssbes.removeElement(session);
	}

	/**
	 * Records a ready front end: key is its session's toString, props what the front end sent
	 * with READY (host, ports, server type).
	 */
	public static synchronized void addToFEList(String key, Properties props)
	{
		// A null props is stored as an empty Properties, since Hashtable rejects null values.
		feList.put(key, props == null ? new Properties() : props);
		MainSocketSessionBE session = (MainSocketSessionBE)openSessions.get(key);
		// A key with no open session still enters feList but gets no updates. A session is added
		// to mssbes once.
		if(session != null && !mssbes.contains(session))
		{
			mssbes.addElement(session);
		}
	}

	/**
	 * The sessions of the ready front ends (a copy).
	 */
	public static synchronized Vector getAllMssbe()
	{
		return (Vector)mssbes.clone();
	}

	/**
	 * Sends an update to every ready front end that has clients; returns false when one of them
	 * could not be reached.
	 */
	public static boolean send(String id, String uniqueId, byte[] data)
	{
		boolean result = true;
		// The loop runs over a copy, so sessions can be added or removed during a broadcast.
		for(Enumeration e = getAllMssbe().elements(); e.hasMoreElements();)
		{
			MainSocketSessionBE session = (MainSocketSessionBE)e.nextElement();
			// A session without clients is skipped and is not counted as a failure.
			if(session.isClientsUp() && !session.send(id, uniqueId, data))
			{
				result = false;
			}
		}
		return result;
	}
}
