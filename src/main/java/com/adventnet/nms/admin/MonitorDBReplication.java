package com.adventnet.nms.admin;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/**
 * Watches the MySQL replication between the primary's and the standby's databases: every interval
 * reads the replica status of both servers and reports when a replication thread (IO or SQL) of
 * either is not running.
 */
class MonitorDBReplication extends Thread
{
	private long interval;

	MonitorDBReplication(long interval)
	{
		super("MonitorDBReplication");
		this.interval = interval;
		// Daemon, so this endless monitor never keeps the JVM alive on its own.
		setDaemon(true);
	}

	public void run()
	{
		while(true)
		{
			try
			{
				Thread.sleep(interval);
			}
			catch(InterruptedException ie)
			{
				// An interrupt is the only way out of the loop; it ends the monitor.
				return;
			}
			FailOverUtil util = FailOverUtil.getInstance();
			check(util.getThisServerSlaveStatus(), "THIS_SERVER");
			check(util.getOtherServerSlaveStatus(), "OTHER_SERVER");
		}
	}

	private void check(Properties status, String which)
	{
		String io = status.getProperty(which + "_SLAVE_IO");
		String sql = status.getProperty(which + "_SLAVE_SQL");
		// Both threads must report "Yes" (case ignored); a missing property is null and counts as
		// not running.
		if("Yes".equalsIgnoreCase(io) && "Yes".equalsIgnoreCase(sql))
			return;
		String msg = NmsUtil.GetString("FailOver: database replication of ") + which + NmsUtil.GetString(" is not running (IO=") + io + ", SQL=" + sql + ")";
		SystemUtil.cerr.println(msg);
		NmsLogMgr.MISCERR.log(msg, 1);
	}
}
