package com.adventnet.management;

import com.adventnet.management.tl1.TL1Event;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.tl1.ConnectionListener;
import com.adventnet.tl1.TL1Client;
import com.adventnet.tl1.TL1Session;
import com.adventnet.tl1.message.TL1AckMessage;
import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1ResponseMessage;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Talks to devices for the server's modules: opens sessions to them (establishSession), sends
 * requests and waits for the answer (syncSend) or hands it to the request's ProtocolListener
 * (send), and passes a session's events to the MSEventListener registered for them. TL1 devices
 * (TL1Property) are served, over com.adventnet.tl1 sessions; a request of another protocol is
 * answered with an error.
 */
public class ManagementServer
{
	/**
	 * Both are milliseconds. RESPONSE_TIMEOUT is measured with currentTimeMillis, and the timeout
	 * message shows 30000 / 1000 = 30 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final long RESPONSE_TIMEOUT = 30000;

	private static ManagementServer instance = null;

	private MSSessionHandler sessionHandler = new MSSessionHandler();
	/**
	 * Keyed by the request's cTag. An entry lives only from the send until its answer, an error, a
	 * timeout or the connection's loss.
	 */
	private Hashtable pending = new Hashtable();
	/**
	 * Keyed by registration id, with the registering property as the value.
	 */
	private Hashtable notifications = new Hashtable();
	private int lastId = 0;
	private Handler handler = new Handler();

	public static synchronized ManagementServer getInstance()
	{
		if(instance == null)
		{
			instance = new ManagementServer();
		}
		return instance;
	}

	public MSSessionHandler getMSSessionHandler()
	{
		return sessionHandler;
	}

	/**
	 * Session ids and registration ids share one counter, for example "TL1Session-1" and then
	 * "Notification-2".
	 */
	private synchronized String nextId(String prefix)
	{
		return prefix + (++lastId);
	}

	/**
	 * Opens a session to the property's device, or finds the open one to the same host and port;
	 * returns its id (also set in the property), or null when the device can't be reached.
	 */
	public String establishSession(Property property)
	{
		if(!(property instanceof TL1Property))
		{
			return null;
		}
		// The lookup and the put happen under one lock, so two callers to the same host and port
		// can't open two sessions. MSSessionHandler's synchronized methods re-enter this lock.
		synchronized(sessionHandler)
		{
			String id = sessionHandler.getSessionId(property);
			if(id == null)
			{
				id = nextId("TL1Session-");
				try
				{
					// A null or non-numeric port throws here, as does a failed connection; the
					// catch returns null. The counter has already advanced.
					TL1Session session = new TL1Session(id, property.getTargetHost(), Integer.parseInt(property.getTargetPort().trim()), CONNECT_TIMEOUT, handler, handler);
					sessionHandler.put(id, property, session);
				}
				catch(Exception e)
				{
					return null;
				}
			}
			property.setSessionId(id);
			return id;
		}
	}

	public void terminateSession(String sessionId)
	{
		// The session is removed before it is closed, so only the caller that removed it closes
		// it.
		Object session = sessionHandler.remove(sessionId);
		if(session != null)
		{
			((TL1Session)session).close();
		}
	}

	public void terminateSession(Property property)
	{
		terminateSession(property.getSessionId());
	}

	/**
	 * Sends the request on its session and waits for the device's answer.
	 */
	public ManagementServerResultEvent syncSend(Property property)
	{
		if(!(property instanceof TL1Property))
		{
			return new ManagementServerResultEvent(property, null, "No protocol provider for " + property.getClass().getName());
		}
		Request request = new Request(property, true);
		String error = sendRequest(request);
		if(error != null)
		{
			return new ManagementServerResultEvent(property, null, error);
		}
		// The loop recomputes the time left and waits again after a spurious wake-up. Math.max
		// keeps the wait at least 1 ms, because wait(0) would block forever.
		synchronized(request)
		{
			long end = System.currentTimeMillis() + RESPONSE_TIMEOUT;
			while(!request.done && System.currentTimeMillis() < end)
			{
				try
				{
					request.wait(Math.max(1, end - System.currentTimeMillis()));
				}
				catch(InterruptedException e)
				{
					// An interrupt stops the wait. The request then counts as unanswered unless it
					// finished first.
					break;
				}
			}
			// Once the request leaves pending, an answer that arrives late finds no request and is
			// dropped.
			pending.remove(request.cTag);
			if(!request.done)
			{
				return new ManagementServerResultEvent(property, null, "No response from " + property.getTargetHost() + " within " + (RESPONSE_TIMEOUT / 1000) + " seconds");
			}
			return new ManagementServerResultEvent(property, request.result, request.error);
		}
	}

	/**
	 * Sends the request on its session; the answer goes to the property's component, a
	 * ProtocolListener.
	 */
	public void send(Property property)
	{
		// A non-TL1 request is never sent. Its error reaches a ProtocolListener with code 1.
		String error = (property instanceof TL1Property) ? sendRequest(new Request(property, false)) : "No protocol provider for " + property.getClass().getName();
		if(error != null && property.getComponent() instanceof ProtocolListener)
		{
			((ProtocolListener)property.getComponent()).processError(property, 1, error);
		}
	}

	private String sendRequest(Request request)
	{
		TL1Property property = (TL1Property)request.property;
		// A request without a live session gets one opened here, or finds the one already open to
		// its host and port.
		TL1Session session = (TL1Session)sessionHandler.getSession(property.getSessionId());
		if(session == null && establishSession(property) != null)
		{
			session = (TL1Session)sessionHandler.getSession(property.getSessionId());
		}
		if(session == null)
		{
			return "No session to " + property.getTargetHost() + ":" + property.getTargetPort();
		}
		request.cTag = String.valueOf(nextCTag());
		// The request is registered before the command goes out, so an answer that arrives at once
		// can still be matched.
		pending.put(request.cTag, request);
		try
		{
			session.send(property.getCommand(request.cTag));
			return null;
		}
		catch(Exception e)
		{
			// A failed send leaves nothing pending. The message is returned to the caller after
			// any ExceptionListener has been told.
			pending.remove(request.cTag);
			if(property.getComponent() instanceof ExceptionListener)
			{
				((ExceptionListener)property.getComponent()).processException(property, e);
			}
			return "Cannot send the command : " + e.getMessage();
		}
	}

	private int cTag = 0;

	private synchronized int nextCTag()
	{
		// Tags cycle from 1 to 999999 and never reach 0: after 999999 comes (999999 % 999999) + 1
		// = 1.
		cTag = (cTag % 999999) + 1;
		return cTag;
	}

	/**
	 * Passes the events (autonomous messages) of the property's session to its component, an
	 * MSEventListener; returns the registration's id, or null when no session can be opened.
	 */
	public String registerForNotification(Property property)
	{
		// A session is opened only when the property has no live one. Events are matched to
		// registrations by session id.
		if(property.getSessionId() == null || sessionHandler.getSession(property.getSessionId()) == null)
		{
			if(establishSession(property) == null)
			{
				return null;
			}
		}
		String id = nextId("Notification-");
		notifications.put(id, property);
		return id;
	}

	public void unregisterForNotification(String notifyId)
	{
		if(notifyId != null)
		{
			notifications.remove(notifyId);
		}
	}

	public void unregisterForNotification(Property property)
	{
		for(Enumeration e = notifications.keys(); e.hasMoreElements();)
		{
			Object id = e.nextElement();
			// Registrations are compared by identity, so an equal but distinct Property is left
			// registered.
			if(notifications.get(id) == property)
			{
				notifications.remove(id);
			}
		}
	}

	/** One request waiting for its answer. */
	private static class Request
	{
		/**
		 * For a sync request, done, result and error are set under the request's own lock, and
		 * that lock is what syncSend waits on. text gathers the parts of a response that spans
		 * several messages.
		 */
		Property property;
		boolean sync;
		String cTag;
		StringBuffer text = new StringBuffer();
		boolean done = false;
		Object result = null;
		String error = null;

		Request(Property property, boolean sync)
		{
			this.property = property;
			this.sync = sync;
		}
	}

	private void finish(Request request, Object result, String error)
	{
		// The request leaves pending first, so later messages with the same tag are ignored.
		pending.remove(request.cTag);
		if(request.sync)
		{
			synchronized(request)
			{
				request.result = result;
				request.error = error;
				request.done = true;
				request.notifyAll();
			}
			return;
		}
		Object component = request.property.getComponent();
		if(component instanceof ProtocolListener)
		{
			if(error != null)
			{
				((ProtocolListener)component).processError(request.property, result);
			}
			else
			{
				((ProtocolListener)component).setProtocolResult(request.property, result);
			}
		}
	}

	/** Receives what the TL1 sessions read, and their loss. */
	private class Handler implements TL1Client, ConnectionListener
	{
		public void callback(TL1Session session, String tag, TL1Message message)
		{
			// Autonomous messages never complete a request. They go to every registration on this
			// session whose component is an MSEventListener.
			if(message instanceof TL1AutonomousMessage)
			{
				for(Enumeration e = notifications.elements(); e.hasMoreElements();)
				{
					Property property = (Property)e.nextElement();
					if(session.getSessionId().equals(property.getSessionId()) && property.getComponent() instanceof MSEventListener)
					{
						((MSEventListener)property.getComponent()).setEventResult(property, new TL1Event((TL1AutonomousMessage)message));
					}
				}
				return;
			}
			// Untagged messages and tags with no pending request are dropped.
			Request request = (tag == null) ? null : (Request)pending.get(tag);
			if(request == null)
			{
				return;
			}
			if(message instanceof TL1AckMessage)
			{
				String code = ((TL1AckMessage)message).getAckCode();
				// These acknowledgments are not final, so the request stays pending for the
				// response that follows.
				if(code != null && (code.equals("IP") || code.equals("PF")))
				{
					return;
				}
				// Any other acknowledgment ends the request as an error.
				finish(request, request.property.getResultType() == Property.RESULT_STRING ? message.toString() : message, "Acknowledgment " + code);
				return;
			}
			if(message instanceof TL1ResponseMessage)
			{
				TL1ResponseMessage response = (TL1ResponseMessage)message;
				request.text.append(response.toString());
				// A response not ending in ';' is continued by later messages. A RESULT_STRING
				// result joins the text of all parts; an object result is only the last message.
				if(response.getTerminator() != ';')
				{
					return;
				}
				finish(request, request.property.getResultType() == Property.RESULT_STRING ? request.text.toString() : response, null);
			}
		}

		public void error(TL1Session session, byte errorType, String tag, Object detail)
		{
			Request request = (tag == null) ? null : (Request)pending.get(tag);
			if(request != null)
			{
				finish(request, detail, "TL1 error " + errorType + " : " + detail);
			}
		}

		public void rawcallback(TL1Session session, String raw)
		{
		}

		public void processConnectionDown(TL1Session session)
		{
			// The property is read before the entry is removed, because it is still needed to tell
			// the component below.
			Property property = sessionHandler.getProperty(session.getSessionId());
			sessionHandler.remove(session.getSessionId());
			for(Enumeration e = pending.elements(); e.hasMoreElements();)
			{
				Request request = (Request)e.nextElement();
				// Every request pending on the lost session ends with an error, which wakes any
				// syncSend waiting on it.
				if(session.getSessionId().equals(request.property.getSessionId()))
				{
					finish(request, null, "Connection to " + request.property.getTargetHost() + " closed");
				}
			}
			if(property != null && property.getComponent() instanceof DeviceConnectionListener)
			{
				((DeviceConnectionListener)property.getComponent()).processConnectionDown(property);
			}
		}
	}
}
