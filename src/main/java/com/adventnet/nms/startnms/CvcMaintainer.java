package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Passes the back end's changes of a module's objects (alert, event, list, ...) on to the custom
 * views of the front ends: to the front end's SessionUpdateClient in this JVM when one registered,
 * else as a CVC_UPDATE message to every connected front end. Each update's arguments reach the
 * views' UpdateHandler.update of the same form.
 */
public class CvcMaintainer
{
	public static final String UPDATE_ID = "CVC_UPDATE";

	private static SessionUpdateClient localUpdateClient = null;

	public static void registerLocalUpdateClient(SessionUpdateClient client)
	{
		localUpdateClient = client;
	}

	public static void update(String module, String message, String objectName)
	{
		dispatch(module, new Object[]{message, objectName});
	}

	public static void update(String module, String message, String objectName, Properties props)
	{
		dispatch(module, new Object[]{message, objectName, props});
	}

	public static void update(String module, String message, Vector objectNames, Vector props)
	{
		dispatch(module, new Object[]{message, objectNames, props});
	}

	public static void update(String module, Vector messages, Vector objectNames)
	{
		dispatch(module, new Object[]{messages, objectNames});
	}

	public static void update(String module, Vector messages, Vector objectNames, Vector oldProps, Vector newProps)
	{
		dispatch(module, new Object[]{messages, objectNames, oldProps, newProps});
	}

	private static void dispatch(String module, Object[] args)
	{
		// The same-JVM client gets the argument array itself, unserialized; remote front ends get
		// a serialized copy.
		if(localUpdateClient != null)
		{
			localUpdateClient.update(module, args);
			return;
		}
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// The module goes first by writeUTF, then the array; the reader must read in this
			// order, and every element of the array must be Serializable.
			ObjectOutputStream out = new ObjectOutputStream(bout);
			out.writeUTF(module);
			out.writeObject(args);
			out.flush();
			// UPDATE_ID serves as both the session id and the unique id.
			UpdateMaintainer.send(UPDATE_ID, UPDATE_ID, bout.toByteArray());
		}
		catch(IOException e)
		{
			// A failed update is logged and dropped; it is not retried.
			NmsLogMgr.MISCERR.fail("Error sending the custom view update of " + module, e);
		}
	}
}
