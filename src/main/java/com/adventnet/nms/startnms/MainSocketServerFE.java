package com.adventnet.nms.startnms;

import com.adventnet.management.transport.SessionTransportProvider;
import com.adventnet.management.transport.TransportProvider;
import com.adventnet.nms.util.NmsLogMgr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Accepts the clients of the front end through a transport (TCP by default, as
 * conf/transportProvider.conf names it) and runs a MainSocketSessionFE for each; every registered
 * module attaches its session to it. The generic listener's sessions only carry generic requests.
 */
public class MainSocketServerFE implements Runnable
{
	private TransportProvider provider;
	private boolean generic = false;
	private Vector servers = new Vector();
	private volatile boolean stopped = false;

	public MainSocketServerFE(Class transportClass, String[] args) throws Exception
	{
		this(transportClass, args, false);
	}

	public MainSocketServerFE(Class transportClass, String[] args, boolean generic) throws Exception
	{
		this.generic = generic;
		provider = (TransportProvider)transportClass.newInstance();
		provider.init(args);
	}

	public synchronized void registerForResponses(SocketServerConnectionFE server)
	{
		if(!servers.contains(server))
		{
			servers.addElement(server);
		}
	}

	public void run()
	{
		while(!stopped)
		{
			SessionTransportProvider transport = null;
			try
			{
				transport = provider.open(null);
			}
			catch(Exception e)
			{
				if(!stopped)
				{
					NmsLogMgr.MISCERR.fail("Error accepting a client connection", e);
				}
				continue;
			}
			if(transport == null)
			{
				return;
			}
			MainSocketSessionFE session = new MainSocketSessionFE(transport, generic);
			if(!generic)
			{
				Vector current;
				synchronized(this)
				{
					current = (Vector)servers.clone();
				}
				for(Enumeration e = current.elements(); e.hasMoreElements();)
				{
					try
					{
						((SocketServerConnectionFE)e.nextElement()).init(session);
					}
					catch(Exception ex)
					{
						NmsLogMgr.MISCERR.fail("Error attaching a module to a client session", ex);
					}
				}
			}
			Thread t = new Thread(session, "MainSocketSessionFE-" + session.getSessionId());
			t.setDaemon(true);
			t.start();
		}
	}

	public void stop()
	{
		stopped = true;
		try
		{
			provider.close();
		}
		catch(Exception e)
		{
		}
	}
}
