package com.adventnet.nms.startnms;

import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.startclient.rmi.RMICallbackInterface;
import com.adventnet.nms.startnms.rmi.MainSessionRemoteInterface;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsBE;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The back end's end of one front-end connection. It carries NmsPDUs (session id, unique id,
 * data) over a loopback socket (a 4-byte length, then the PDU), over RMI (sendData and the
 * front end's callbacks) or, when both ends run in one JVM, by direct calls. Each module session
 * registers here under its id and receives the messages sent under that id; the connection's own
 * messages (READY, CLIENTS_UP_TRUE/FALSE, USER_NAME, REMOVE_USER, CLOSE_FE_SESSION) are handled
 * here. The unique id of a client request has the form "requestId+clientId".
 */
public class MainSocketSessionBE implements Runnable, MainSessionRemoteInterface
{
	/**
	 * Shared by every connection: a module listed here is refused on all front ends.
	 */
	private static Vector blockedModules = new Vector();

	private Socket socket = null;
	private DataInputStream inp = null;
	private DataOutputStream outp = null;
	private SocketConnectionBE localClient = null;
	private Vector callbacks = null;

	private Hashtable sessions = new Hashtable();
	private Hashtable userNames = new Hashtable();
	private SocketSessionConnectionBE genericSession = null;
	private Properties feProperties = new Properties();
	private boolean clientsUp = false;
	private boolean closed = false;

	private Vector sendQueue = new Vector();
	private Thread sender = null;

	/**
	 * A session on a front end's socket; run() reads its messages.
	 */
	public MainSocketSessionBE(Socket socket) throws IOException
	{
		this.socket = socket;
		inp = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		outp = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		// Added to UpdateMaintainer as soon as it exists; close() removes it again.
		UpdateMaintainer.addSession(this);
	}

	/**
	 * A session with a front end in the same JVM, which calls receive directly.
	 */
	public MainSocketSessionBE(SocketConnectionBE client)
	{
		this.localClient = client;
		UpdateMaintainer.addSession(this);
	}

	/**
	 * A session with a front end over RMI: the session is exported so that the front end can call
	 * sendData on it.
	 */
	public MainSocketSessionBE() throws RemoteException
	{
		callbacks = new Vector();
		// Port 0 exports on an anonymous port; close() undoes the export.
		UnicastRemoteObject.exportObject(this, 0);
		UpdateMaintainer.addSession(this);
	}

	/**
	 * Lets every registered module attach its session, then (socket mode) reads the front end's
	 * messages until the connection ends.
	 */
	public void run()
	{
		// Modules attach before the first message is read, so in socket mode no message arrives
		// for an id not yet registered.
		if(PureServerUtilsBE.serverSocketBE != null)
		{
			PureServerUtilsBE.serverSocketBE.createSessions(this);
		}
		// Local and RMI sessions receive through direct calls, so only a socket needs this reading
		// loop.
		if(socket == null)
		{
			return;
		}
		try
		{
			while(!closed)
			{
				// Each frame is a 4-byte big-endian length, then that many PDU bytes; an ended
				// stream leaves the loop with an EOFException.
				int len = inp.readInt();
				byte[] bytes = new byte[len];
				inp.readFully(bytes);
				NmsPDU pdu = NmsPDU.deSerializeNmsPDU(bytes);
				receive(pdu.id, pdu.uniqueID, pdu.data);
			}
		}
		catch(IOException e)
		{
			// close() shuts the socket, which breaks the blocked read; that expected end is not
			// logged.
			if(!closed)
			{
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Connection to the front end closed : ") + e, 2);
			}
		}
		close();
	}

	/**
	 * Handles one message of the front end: the connection's own messages here, the others by the
	 * module session registered under id.
	 */
	public void receive(String id, String uniqueId, byte[] data)
	{
		// Every failure is logged and swallowed, so one bad message doesn't end the socket's
		// reading loop.
		try
		{
			if(id.equals("READY"))
			{
				// READY may come without data, and data that isn't Properties is ignored; the
				// properties then stay as they were, empty at first.
				if(data != null && data.length > 0)
				{
					Object props = CommonUtil.deSerializeObject(data);
					if(props instanceof Properties)
					{
						feProperties = (Properties)props;
					}
				}
				UpdateMaintainer.addToFEList(toString(), feProperties);
			}
			else if(id.equals("CLIENTS_UP_TRUE"))
			{
				clientsUp = true;
			}
			else if(id.equals("CLIENTS_UP_FALSE"))
			{
				clientsUp = false;
			}
			else if(id.equals("USER_NAME"))
			{
				// The front end writes the name with writeUTF and sends its session id alone as
				// the unique id.
				String user = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
				userNames.put(getClientId(uniqueId), user);
			}
			else if(id.equals("REMOVE_USER"))
			{
				userNames.remove(getClientId(uniqueId));
			}
			else if(id.equals("CLOSE_FE_SESSION"))
			{
				close();
			}
			else
			{
				SocketSessionConnectionBE session = getSession(id);
				if(session != null)
				{
					session.receive(uniqueId, data);
				}
				else
				{
					NmsLogMgr.MISCUSER.log(NmsUtil.GetString("No session registered for the id ") + id, 3);
				}
			}
		}
		catch(Exception e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error handling the request ") + id, e);
		}
	}

	/**
	 * "42+7" gives "7" and "7" gives "7", so a request and the USER_NAME of its client meet at the
	 * same key. Only the first "+" counts: "1+2+3" gives "2+3".
	 */
	private static String getClientId(String uniqueId)
	{
		int index = uniqueId.indexOf("+");
		return (index == -1) ? uniqueId.trim() : uniqueId.substring(index + 1).trim();
	}

	/**
	 * Sends a message to the front end now; returns false when it can't be delivered.
	 */
	public synchronized boolean send(String id, String uniqueId, byte[] data)
	{
		// Synchronized, so messages from several threads never interleave within one socket frame.
		if(closed)
		{
			return false;
		}
		try
		{
			// Exactly one mode applies per session: same-JVM front end, else socket, else RMI
			// callbacks.
			if(localClient != null)
			{
				localClient.receive(id, uniqueId, data);
				return true;
			}
			byte[] pdu = NmsPDU.serializeNmsPDU(new NmsPDU(id, uniqueId, data));
			if(socket != null)
			{
				outp.writeInt(pdu.length);
				outp.write(pdu, 0, pdu.length);
				outp.flush();
				return true;
			}
			boolean sent = false;
			// A copy, because a failing callback is removed inside the loop; it stays removed
			// until the front end adds it again.
			for(Enumeration e = ((Vector)callbacks.clone()).elements(); e.hasMoreElements();)
			{
				RMICallbackInterface callback = (RMICallbackInterface)e.nextElement();
				try
				{
					callback.receiveServerData(pdu);
					sent = true;
				}
				catch(RemoteException re)
				{
					callbacks.removeElement(callback);
					NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Cannot reach the front end callback : ") + re, null);
				}
			}
			// True when at least one callback took the message; with no callbacks it is false.
			return sent;
		}
		catch(IOException e)
		{
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error sending to the front end : ") + e, null);
			return false;
		}
	}

	/**
	 * Queues a message for the front end; a sender thread of this session delivers the queue in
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
			sendQueue.addElement(new NmsPDU(id, uniqueId, data));
			// The sender thread is made only for the first queued message and serves the session
			// until close.
			if(sender == null)
			{
				sender = new Thread(new Runnable()
				{
					public void run()
					{
						sendQueued();
					}
				}, "MainSocketSessionBE-sender");
				sender.setDaemon(true);
				sender.start();
			}
			// Wakes the sender, which may be waiting on an empty queue.
			sendQueue.notifyAll();
		}
		return true;
	}

	private void sendQueued()
	{
		while(!closed)
		{
			NmsPDU pdu = null;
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
				// Messages still queued at close are discarded, not sent.
				if(closed)
				{
					return;
				}
				pdu = (NmsPDU)sendQueue.remove(0);
			}
			// Sent outside the queue lock, so callers can keep queueing while a slow send is under
			// way.
			send(pdu.id, pdu.uniqueID, pdu.data);
		}
	}

	public void registerForResponses(SocketSessionConnectionBE session, String id)
	{
		// One session per id; registering an id again replaces the earlier session.
		sessions.put(id, session);
	}

	public SocketSessionConnectionBE getSession(String id)
	{
		return (SocketSessionConnectionBE)sessions.get(id);
	}

	public void setGenericSession(SocketSessionConnectionBE session)
	{
		genericSession = session;
	}

	public SocketSessionConnectionBE getGenericSession()
	{
		return genericSession;
	}

	/**
	 * True when the module's runtime-admin requests are refused.
	 */
	public static boolean isBlockedModule(String moduleId)
	{
		return blockedModules.contains(moduleId);
	}

	/**
	 * The user logged in on the client that the request's unique id names, or null.
	 */
	public String getUserNameForSession(String uniqueId)
	{
		return (String)userNames.get(getClientId(uniqueId));
	}

	public boolean checkAuthorization(String uniqueId, String operation)
	{
		return checkAuthorization(uniqueId, operation, null);
	}

	public boolean checkAuthorization(String uniqueId, String operation, Properties prop)
	{
		String user = getUserNameForSession(uniqueId);
		// Without a USER_NAME for the client, every operation is refused.
		if(user == null)
		{
			return false;
		}
		return NmsUtil.checkAuthorization(user, operation, prop);
	}

	/**
	 * The front end's address, or "" when it is not connected through a socket.
	 */
	public String getHostName()
	{
		if(socket != null)
		{
			return socket.getInetAddress().getHostAddress();
		}
		return "";
	}

	/**
	 * The front end's port of the socket, or -1 when it is not connected through a socket.
	 */
	public int getPort()
	{
		return (socket != null) ? socket.getPort() : -1;
	}

	boolean isClientsUp()
	{
		// A front end in the same JVM counts as having its clients up, whatever the CLIENTS_UP
		// messages say.
		return clientsUp || localClient != null;
	}

	public void addRMICallback(RMICallbackInterface callback)
	{
		if(!callbacks.contains(callback))
		{
			callbacks.addElement(callback);
		}
	}

	public void removeRMICallback(RMICallbackInterface callback)
	{
		callbacks.removeElement(callback);
	}

	public boolean sendData(byte[] data) throws RemoteException
	{
		try
		{
			NmsPDU pdu = NmsPDU.deSerializeNmsPDU(data);
			receive(pdu.id, pdu.uniqueID, pdu.data);
			return true;
		}
		catch(IOException e)
		{
			// An unreadable PDU is reported back to the calling front end rather than logged here.
			throw new RemoteException("Bad request from the front end", e);
		}
	}

	/**
	 * Ends the connection: closes every module session and the socket.
	 */
	public void close()
	{
		if(closed)
		{
			return;
		}
		// Set first, so send and scheduleSend refuse from here on and the sender thread and
		// reading loop stop.
		closed = true;
		synchronized(sendQueue)
		{
			sendQueue.notifyAll();
		}
		UpdateMaintainer.removeSession(this);
		for(Enumeration e = sessions.elements(); e.hasMoreElements();)
		{
			try
			{
				((SocketSessionConnectionBE)e.nextElement()).close();
			}
			catch(Exception ex)
			{
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error closing a module session"), ex);
			}
		}
		if(socket != null)
		{
			try
			{
				socket.close();
			}
			catch(IOException e)
			{
			}
		}
		// callbacks is non-null only for the RMI constructor, so only that session is unexported;
		// true forces it even with calls under way.
		if(callbacks != null)
		{
			try
			{
				UnicastRemoteObject.unexportObject(this, true);
			}
			catch(Exception e)
			{
			}
		}
	}
}
