package com.adventnet.nms.admin;

import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;

/**
 * The heart beat of the primary server: each run raises the LASTCOUNT of the server's PRIMARY row
 * in BEFailOver by one and schedules the next run one fail-over interval later. A standby reads
 * the count (Monitor) and takes over when it stops rising. The beating ends when the row is no
 * longer this server's PRIMARY row (for example after shutDown set it to SHUTDOWN).
 */
class HeartBeat implements Runnable
{
	private BEServerData primaryData;

	HeartBeat(BEServerData primaryData)
	{
		this.primaryData = primaryData;
	}

	public void run()
	{
		// The next count comes from the in-memory last count, not from the row.
		long count = primaryData.getLastCount() + 1;
		int updated = 0;
		PreparedStatement ps = null;
		try
		{
			ps = NmsUtil.relapi.getConnection().prepareStatement("update BEFailOver set " + RelationalUtil.getAlias("LASTCOUNT") + " = ? where "
				+ RelationalUtil.getAlias("HOSTADDRESS") + " = ? AND " + RelationalUtil.getAlias("WEBSERVERPORT") + " = ? AND "
				+ RelationalUtil.getAlias("SERVERROLE") + " = 'PRIMARY'");
			ps.setLong(1, count);
			ps.setString(2, primaryData.getHostAddress());
			ps.setInt(3, primaryData.getWebServerPort());
			// Zero rows updated means the row is no longer this host and port's PRIMARY row.
			updated = ps.executeUpdate();
			// The in-memory count advances only on a real update, so a failed beat writes the same
			// value again next time.
			if(updated > 0)
				primaryData.setLastCount(count);
		}
		catch(Exception e)
		{
			// A failed beat is retried at the next interval.
			updated = 1;
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("FailOver: could not update the heart beat of the primary server"), e);
		}
		finally
		{
			try
			{
				if(ps != null)
					ps.close();
			}
			catch(Exception e)
			{
			}
		}
		// Without rescheduling, nothing runs this task again, so the beat stops for good.
		if(updated > 0)
			NmsUtil.schedulerForFailOver.scheduleTask(this, System.currentTimeMillis() + primaryData.getFailOverInterval());
		else
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("FailOver: this server is no longer the primary; heart beat stopped"), 2);
	}
}
