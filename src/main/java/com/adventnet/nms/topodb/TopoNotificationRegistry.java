package com.adventnet.nms.topodb;

import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The back end's registry of topology notification filters. Topology changes are queued with
 * notify(TopoNotificationEvent) and delivered by notifyRegThread to the handler of every registered
 * filter, as the properties of the changed object plus its NOTIFICATION_TYPE. The thread ends once the
 * topology module (DBServer) is no longer initialized and the queue is empty, so DBServer.shutDown can
 * join it.
 */
public class TopoNotificationRegistry implements TopoNotificationRegistryIfc, CommonModuleAPI
{
	private final Vector filters = new Vector();
	private final LinkedBlockingQueue<TopoNotificationEvent> queue = new LinkedBlockingQueue<TopoNotificationEvent>();
	public transient Thread notifyRegThread = null;

	public TopoNotificationRegistry()
	{
	}

	/** Registers this registry under its API name and starts the delivery thread. */
	public synchronized void initialize()
	{
		if (NmsUtil.getAPI("TopoNotificationRegistry") == null)
		{
			NmsUtil.setAPI("TopoNotificationRegistry", this);
		}
		if (notifyRegThread != null && notifyRegThread.isAlive())
		{
			return;
		}
		notifyRegThread = new Thread(this::deliverLoop, "TopoNotificationRegistry"); //NO I18N
		notifyRegThread.setDaemon(true);
		notifyRegThread.start();
	}

	public boolean registerNotificationFilter(TopoNotificationFilter filter) throws RemoteException
	{
		if (filter == null || filter.getHandler() == null || filters.contains(filter))
		{
			return false;
		}
		filters.addElement(filter);
		return true;
	}

	public boolean unregisterNotificationFilter(TopoNotificationFilter filter) throws RemoteException
	{
		if (filter == null || filter.getHandler() == null)
		{
			return filters.removeElement(filter);
		}
		synchronized (filters)
		{
			for (int i = 0; i < filters.size(); i++)
			{
				TopoNotificationFilter registered = (TopoNotificationFilter) filters.elementAt(i);
				if (registered == filter || filter.getHandler().equals(registered.getHandler()))
				{
					filters.removeElementAt(i);
					return true;
				}
			}
		}
		return false;
	}

	/** Queues one topology change for delivery to the registered filters. */
	public void notify(TopoNotificationEvent event)
	{
		if (event != null && !filters.isEmpty())
		{
			queue.offer(event);
		}
	}

	private void deliverLoop()
	{
		while (true)
		{
			TopoNotificationEvent event = null;
			try
			{
				event = queue.poll(1, TimeUnit.SECONDS);
			}
			catch (InterruptedException ie)
			{
				return;
			}
			if (event == null)
			{
				if (!topologyModuleRunning())
				{
					return;
				}
				continue;
			}
			deliver(event);
		}
	}

	private void deliver(TopoNotificationEvent event)
	{
		ManagedObject mo = event.getNewManagedObject() != null ? event.getNewManagedObject() : event.getOldManagedObject();
		Properties p = new Properties();
		if (mo != null && mo.getProperties() != null)
		{
			p.putAll(mo.getProperties());
		}
		if (event.getUpdateType() != null)
		{
			p.put("NOTIFICATION_TYPE", event.getUpdateType()); //NO I18N
		}
		Object[] current = filters.toArray();
		for (int i = 0; i < current.length; i++)
		{
			TopoNotificationFilter filter = (TopoNotificationFilter) current[i];
			try
			{
				filter.getHandler().handleNotification(new Properties[] { (Properties) p.clone() });
			}
			catch (Exception e)
			{
				NmsLogMgr.TOPOERR.fail("Exception in delivering topology notification; removing the filter", e); //NO I18N
				filters.removeElement(filter);
			}
		}
	}

	/** True while the module DBServer is registered and initialized (false once its shutDown began). */
	private static boolean topologyModuleRunning()
	{
		if (NmsUtil.runProcessModules == null)
		{
			return false;
		}
		Enumeration e = NmsUtil.runProcessModules.elements();
		while (e.hasMoreElements())
		{
			Object rpi = e.nextElement();
			if (rpi != null && "com.adventnet.nms.topodb.DBServer".equals(rpi.getClass().getName())) //NO I18N
			{
				return ((RunProcessInterface) rpi).isInitialized();
			}
		}
		return false;
	}
}
