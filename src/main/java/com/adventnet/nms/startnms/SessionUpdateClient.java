package com.adventnet.nms.startnms;

import com.adventnet.nms.fe.common.UpdateHandler;
import com.adventnet.nms.util.NmsLogMgr;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Takes the back end's custom view updates (CVC_UPDATE, sent by CvcMaintainer) on the front end and
 * hands each to the update handlers of the client views registered for its module.
 */
public class SessionUpdateClient implements UpdateClient
{
	private Hashtable handlers = new Hashtable();

	/**
	 * Registers itself at construction, so every CVC_UPDATE reaches send.
	 */
	public SessionUpdateClient(MainSocketClientFE clientFE)
	{
		clientFE.registerForUpdates(CvcMaintainer.UPDATE_ID, this);
	}

	public synchronized void registerHandler(String module, UpdateHandler handler)
	{
		Vector v = (Vector)handlers.get(module);
		if(v == null)
		{
			v = new Vector();
			handlers.put(module, v);
		}
		// A handler is held at most once for each module.
		if(!v.contains(handler))
		{
			v.addElement(handler);
		}
	}

	public synchronized void deRegisterHandler(String module, UpdateHandler handler)
	{
		Vector v = (Vector)handlers.get(module);
		if(v != null)
		{
			v.removeElement(handler);
		}
	}

	/**
	 * Drops every registered handler (the front end has no clients any more).
	 */
	public synchronized void callWipeOut()
	{
		handlers.clear();
	}

	/**
	 * The data holds the module name as UTF, then an Object[] of arguments. A failed read or cast
	 * is logged and the update is dropped.
	 */
	public void send(String id, String uniqueId, byte[] data)
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			String module = in.readUTF();
			Object[] args = (Object[])in.readObject();
			update(module, args);
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail("Error reading a custom view update", e);
		}
	}

	/**
	 * Hands the update's arguments to each handler of the module.
	 */
	void update(String module, Object[] args)
	{
		Vector v;
		synchronized(this)
		{
			v = (Vector)handlers.get(module);
			if(v == null)
			{
				return;
			}
			// The list is copied under the lock, so the handlers run outside it and a registration
			// change during delivery does not affect this pass.
			v = (Vector)v.clone();
		}
		for(Enumeration e = v.elements(); e.hasMoreElements();)
		{
			UpdateHandler handler = (UpdateHandler)e.nextElement();
			try
			{
				// The handler overload is chosen by argument count and argument type, so the
				// Vector tests must come before the String casts. Any other count is ignored.
				if(args.length == 2 && args[0] instanceof Vector)
				{
					handler.update((Vector)args[0], (Vector)args[1]);
				}
				else if(args.length == 2)
				{
					handler.update((String)args[0], (String)args[1]);
				}
				else if(args.length == 3 && args[1] instanceof Vector)
				{
					handler.update((String)args[0], (Vector)args[1], (Vector)args[2]);
				}
				else if(args.length == 3)
				{
					handler.update((String)args[0], (String)args[1], (Properties)args[2]);
				}
				else if(args.length == 4)
				{
					handler.update((Vector)args[0], (Vector)args[1], (Vector)args[2], (Vector)args[3]);
				}
			}
			catch(Exception ex)
			{
				NmsLogMgr.MISCERR.fail("Error updating a custom view of " + module, ex);
			}
		}
	}
}
