package com.adventnet.nms.admin;

import com.adventnet.nms.util.HotStandbyListener;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Hands the switch of a hot standby server to its running modules. In a hot standby only the
 * HOTSTANDBY_PROCESSES run; when the server takes over (BeginSmallProcess.startRemainingProcesses
 * clears the hot-standby mode), each running module that is a HotStandbyListener gets
 * preFailOverNotification, and postFailOverNotification once all modules are started. The
 * primary runs no hot-standby modules, so there it has nothing to do.
 */
class HotStandbyManager
{
	private Properties props;
	private boolean isPrimary;

	HotStandbyManager(Properties props, boolean isPrimary)
	{
		this.props = props;
		this.isPrimary = isPrimary;
	}

	/** True if this server is a standby that knows its primary (HOSTNAME, WEBSERVER_PORT). */
	boolean init()
	{
		// The primary has no take-over to wait for.
		if(isPrimary)
			return false;
		return props.getProperty("HOSTNAME") != null && props.getProperty("WEBSERVER_PORT") != null;
	}

	void start()
	{
		Thread t = new Thread("HotStandbyManager")
		{
			public void run()
			{
				// Waits for the take-over: hot-standby mode is set before start and cleared at the switch.
				while(!NmsUtil.isHotStandbyEnabled())
					if(!pause())
						return;
				// Clearing the mode is the switch to primary.
				while(NmsUtil.isHotStandbyEnabled())
					if(!pause())
						return;
				// The pre notification is sent before the remaining modules are started. The post
				// notification waits until all modules have started.
				notifyModules(true);
				while(!NmsUtil.webNMSModulesStarted)
					if(!pause())
						return;
				notifyModules(false);
			}
		};
		// A daemon thread, so a standby that never takes over does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	private static boolean pause()
	{
		try
		{
			// Checks once a second. An interrupt ends the thread without any further notification.
			Thread.sleep(1000);
			return true;
		}
		catch(InterruptedException ie)
		{
			return false;
		}
	}

	private void notifyModules(boolean pre)
	{
		for(Enumeration en = NmsUtil.runProcessModules.elements(); en.hasMoreElements();)
		{
			Object module = en.nextElement();
			if(!(module instanceof HotStandbyListener))
				continue;
			// Each module's failure is logged on its own, so the other modules are still notified.
			try
			{
				if(pre)
					((HotStandbyListener)module).preFailOverNotification();
				else
					((HotStandbyListener)module).postFailOverNotification();
			}
			catch(Exception e)
			{
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("FailOver: error notifying the module ") + module.getClass().getName(), e);
			}
		}
		NmsLogMgr.MISCUSER.log(NmsUtil.GetString("FailOver: hot standby modules notified of the take-over"), 2);
	}
}
