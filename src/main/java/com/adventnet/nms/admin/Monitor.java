package com.adventnet.nms.admin;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Watches the primary server from a standby: the primary's heart beat raises the LASTCOUNT of its
 * PRIMARY row in BEFailOver. startMonitor blocks until the count has not risen for RETRY_COUNT
 * fail-over intervals in a row, or the primary row is gone, and then answers that the primary is down.
 */
class Monitor
{
	private BEServerData primaryData;

	Monitor(BEServerData primaryData) throws Exception
	{
		// Fails at construction rather than at the first read of the count.
		if(NmsUtil.relapi == null)
			throw new Exception("No database connection to watch the primary server");
		this.primaryData = primaryData;
	}

	/** -1 if the primary row is gone. */
	private long readCount() throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = NmsUtil.relapi.getConnection().prepareStatement("select " + RelationalUtil.getAlias("LASTCOUNT") + " from BEFailOver where "
				+ RelationalUtil.getAlias("SERVERROLE") + " = 'PRIMARY' AND " + RelationalUtil.getAlias("HOSTADDRESS") + " = ? AND "
				+ RelationalUtil.getAlias("WEBSERVERPORT") + " = ?");
			ps.setString(1, primaryData.getHostAddress());
			ps.setInt(2, primaryData.getWebServerPort());
			rs = ps.executeQuery();
			// -1 marks a missing row, so a stored negative count would also be read as the primary
			// being gone.
			return rs.next() ? rs.getLong(1) : -1;
		}
		finally
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
		}
	}

	/** Returns true once the primary is found down; false if the watch is interrupted. */
	boolean startMonitor()
	{
		int interval = primaryData.getFailOverInterval() > 0 ? primaryData.getFailOverInterval() : 60000;
		// A retry count that is not positive falls back to 1, so a single miss means down.
		int retries = primaryData.getRetryCount() > 0 ? primaryData.getRetryCount() : 1;
		long last = primaryData.getLastCount();
		int misses = 0;
		while(true)
		{
			try
			{
				// Sleeps before the first read, so the first check comes one interval after the
				// start.
				Thread.sleep(interval);
			}
			catch(InterruptedException ie)
			{
				return false;
			}
			long count;
			try
			{
				count = readCount();
			}
			catch(Exception e)
			{
				// The database itself cannot be read: no conclusion on the primary.
				SystemUtil.cerr.println(NmsUtil.GetString("FailOver: could not read the heart beat of the primary server: ") + e.getMessage());
				// A read failure counts as no miss, so a database outage alone never declares the
				// primary down.
				continue;
			}
			if(count < 0)
				return true;
			// Any rise resets the misses. Example: with 3 retries and 60000 ms, the primary is
			// found down after about 3 minutes without a rise.
			if(count > last)
			{
				last = count;
				primaryData.setLastCount(count);
				misses = 0;
				continue;
			}
			// A count equal to or lower than the last one counts as a miss.
			misses++;
			SystemUtil.cout.println(NmsUtil.GetString("FailOver: no heart beat from the primary server ") + primaryData.getHostAddress() + " (" + misses + "/" + retries + ")");
			if(misses >= retries)
				return true;
		}
	}
}
