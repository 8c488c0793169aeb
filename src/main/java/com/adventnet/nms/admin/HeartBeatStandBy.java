package com.adventnet.nms.admin;

import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;

/**
 * The heart beat of a standby server: while its row in BEFailOver is a STANDBY row, raises the
 * row's LASTCOUNT by one every fail-over interval, so that the primary and other tools see it alive.
 */
class HeartBeatStandBy implements Runnable
{
	private BEServerData standbyData;

	HeartBeatStandBy(BEServerData standbyData)
	{
		this.standbyData = standbyData;
	}

	public void run()
	{
		// An interval that is not positive falls back to 60000 ms.
		int interval = standbyData.getFailOverInterval() > 0 ? standbyData.getFailOverInterval() : 60000;
		while(true)
		{
			// Starts at 1 so that a database error keeps the loop going. Only an update of zero
			// rows ends it.
			int updated = 1;
			PreparedStatement ps = null;
			try
			{
				// The increment is done in SQL, so no count is kept in memory.
				ps = NmsUtil.relapi.getConnection().prepareStatement("update BEFailOver set " + RelationalUtil.getAlias("LASTCOUNT") + " = "
					+ RelationalUtil.getAlias("LASTCOUNT") + " + 1 where " + RelationalUtil.getAlias("HOSTADDRESS") + " = ? AND "
					+ RelationalUtil.getAlias("WEBSERVERPORT") + " = ? AND " + RelationalUtil.getAlias("SERVERROLE") + " = 'STANDBY'");
				ps.setString(1, standbyData.getHostAddress());
				ps.setInt(2, standbyData.getWebServerPort());
				updated = ps.executeUpdate();
			}
			catch(Exception e)
			{
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("FailOver: could not update the heart beat of the standby server"), e);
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
			if(updated == 0)
				return;
			try
			{
				// Blocks the calling thread for the whole beating. An interrupt ends it.
				Thread.sleep(interval);
			}
			catch(InterruptedException ie)
			{
				return;
			}
		}
	}
}
