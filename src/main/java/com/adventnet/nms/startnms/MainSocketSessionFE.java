package com.adventnet.nms.startnms;

import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.nms.commonfe.GenericFESession;
import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The front end's end of one client connection. The client sends NmsPDUs (module id, request id,
 * data); a module session registered under the id answers it (through a ModuleDispatcher, in
 * order), else the request goes on to the back end with the unique id "requestId+sessionId", and
 * the back end's answer comes back through MainSocketClientFE. The user who logged in on the
 * client is made known to the back end (USER_NAME), which checks its rights with it.
 */
public class MainSocketSessionFE implements Runnable
{
	private static int lastSessionId = 0;

	private SessionTransportProvider transport;
	private boolean generic;
	private String sessionId;
	private String userName = null;
	private Hashtable sessions = new Hashtable();
	private Hashtable dispatchers = new Hashtable();
	private GenericFESession genericSession = null;
	private boolean closed = false;

	private Vector sendQueue = new Vector();
	private Thread sender = null;

	public MainSocketSessionFE(SessionTransportProvider transport, boolean generic)
	{
		this.transport = transport;
		this.generic = generic;
		synchronized(MainSocketSessionFE.class)
		{
			// Counted under the class lock, so ids are unique within the JVM: 1, 2, 3, ...
			sessionId = String.valueOf(++lastSessionId);
		}
		genericSession = new GenericFESession(this);
		if(PureServerUtilsFE.clientSocketFE != null)
		{
			// Registered under its id so that the back end's answers to "requestId+sessionId" come
			// back to this session.
			PureServerUtilsFE.clientSocketFE.registerForResponses(sessionId, this);
		}
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public boolean isGenericSocketSession()
	{
		return generic;
	}

	public GenericFESession getGenericSession()
	{
		return genericSession;
	}

	public String getUserName()
	{
		return userName;
	}

	public void registerForResponses(SocketSessionConnectionFE session, String id)
	{
		sessions.put(id, session);
		// Each module id gets its own dispatcher, which runs that module's requests in order;
		// registering the id again replaces both.
		dispatchers.put(id, new ModuleDispatcher(session));
	}

	/**
	 * Reads the client's requests until the connection ends.
	 */
	public void run()
	{
		try
		{
			while(!closed)
			{
				NmsPDU pdu = NmsPDU.deSerializeNmsPDU(transport.read());
				ModuleDispatcher dispatcher = (ModuleDispatcher)dispatchers.get(pdu.id);
				if(dispatcher != null)
				{
					dispatcher.addTask(pdu.data, pdu.uniqueID, sessionId, pdu.id);
				}
				else if(PureServerUtilsFE.clientSocketFE != null)
				{
					// Request "42" on session 7 goes out as "42+7"; the back end takes "7" to find
					// the user. Without a back-end connection the request is dropped.
					PureServerUtilsFE.clientSocketFE.send(pdu.id, pdu.uniqueID + "+" + sessionId, pdu.data);
				}
			}
		}
		catch(Exception e)
		{
			// Any failure, a bad PDU too, ends the session; once cleanUp has run the end is
			// expected and not logged.
			if(!closed)
			{
				NmsLogMgr.MISCUSER.log("Client session " + sessionId + " closed : " + e, 2);
			}
		}
		cleanUp();
	}

	/**
	 * Sends a message to the client now; returns false when it can't be delivered.
	 */
	public synchronized boolean send(String id, String uniqueId, byte[] data)
	{
		// Synchronized like cleanUp's check, so no send starts after the session is marked closed.
		if(closed)
		{
			return false;
		}
		try
		{
			byte[] pdu = NmsPDU.serializeNmsPDU(new NmsPDU(id, uniqueId, data));
			transport.write(pdu, pdu.length);
			return true;
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail("Error sending to the client of session " + sessionId + " : " + e, null);
			return false;
		}
	}

	/**
	 * Queues a message for the client; a sender thread of this session delivers the queue in
	 * order.
	 */
	public boolean scheduleSend(String id, String uniqueId, byte[] data)
	{
		if(closed)
		{
			return false;
		}
		synchronized(sendQueue)
		{
			// The sender thread is made only for the first queued message and serves the session
			// until cleanUp.
			sendQueue.addElement(new NmsPDU(id, uniqueId, data));
			if(sender == null)
			{
				sender = new Thread(new Runnable()
				{
					public void run()
					{
						sendQueued();
					}
				}, "MainSocketSessionFE-sender-" + sessionId);
				sender.setDaemon(true);
				sender.start();
			}
			sendQueue.notifyAll();
		}
		return true;
	}

	private void sendQueued()
	{
		while(true)
		{
			NmsPDU pdu;
			synchronized(sendQueue)
			{
				while(sendQueue.isEmpty() && !closed)
				{
					try
					{
						sendQueue.wait();
					}
					catch(InterruptedException e)
					{
						return;
					}
				}
				// Messages still queued at cleanUp are discarded, not sent.
				if(closed)
				{
					return;
				}
				pdu = (NmsPDU)sendQueue.remove(0);
			}
			send(pdu.id, pdu.uniqueID, pdu.data);
		}
	}

	/**
	 * Records the user who logged in on this client and tells the back end.
	 */
	public void sendUserNameToBE(String user)
	{
		userName = user;
		resendUserNameToBE();
	}

	/**
	 * Tells the back end (again, e.g. after a fail over) who is logged in on this client.
	 */
	public void resendUserNameToBE()
	{
		// Nothing goes out until a user has logged in, nor without a back-end connection.
		if(userName == null || PureServerUtilsFE.clientSocketFE == null)
		{
			return;
		}
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeUTF(userName);
			out.flush();
			// The session id alone is the unique id; the back end's getClientId keeps it whole,
			// the same key the "requestId+sessionId" ids map to.
			PureServerUtilsFE.clientSocketFE.send("USER_NAME", sessionId, bout.toByteArray());
		}
		catch(IOException e)
		{
			NmsLogMgr.MISCERR.fail("Error sending the user name to the back end", e);
		}
	}

	/**
	 * Ends the session: closes the module sessions and the connection, and tells the back end.
	 */
	public void cleanUp()
	{
		synchronized(this)
		{
			// Checked and set under this lock, so only the first of several calls cleans up.
			if(closed)
			{
				return;
			}
			closed = true;
		}
		synchronized(sendQueue)
		{
			sendQueue.notifyAll();
		}
		for(Enumeration e = sessions.elements(); e.hasMoreElements();)
		{
			try
			{
				((SocketSessionConnectionFE)e.nextElement()).close();
			}
			catch(Exception ex)
			{
				NmsLogMgr.MISCERR.fail("Error closing a module session", ex);
			}
		}
		for(Enumeration e = dispatchers.elements(); e.hasMoreElements();)
		{
			((ModuleDispatcher)e.nextElement()).stopTask();
		}
		if(PureServerUtilsFE.clientSocketFE != null)
		{
			PureServerUtilsFE.clientSocketFE.deRegisterForResponses(sessionId);
		}
		try
		{
			// Closed last; this also breaks the read in run(), whose error then isn't logged.
			transport.close();
		}
		catch(Exception e)
		{
		}
	}
}
