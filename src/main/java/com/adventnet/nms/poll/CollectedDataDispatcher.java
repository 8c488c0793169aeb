package com.adventnet.nms.poll;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import java.util.Observable;
import java.util.Observer;

/**
 * Hands the notifications of a PDSpecificNotifier ({PolledData key, Long time, Long or String
 * value}) on to one PollObserver.
 */
class CollectedDataDispatcher implements Observer
{
	private final PollObserver observer;

	CollectedDataDispatcher(PollObserver observer)
	{
		this.observer = observer;
	}

	PollObserver getObserver()
	{
		return observer;
	}

	public void update(Observable notifier, Object arg)
	{
		// Notifications of another shape are dropped without a log entry.
		if (!(arg instanceof Object[])) return;
		Object[] a = (Object[]) arg;
		if (a.length < 3) return;
		try
		{
			String key = (String) a[0];
			long time = ((Long) a[1]).longValue();
			// Only a Long goes to the numeric dataUpdate; anything else, null included, goes as
			// its String form.
			if (a[2] instanceof Long)
				observer.dataUpdate(key, time, ((Long) a[2]).longValue());
			else
				observer.dataUpdate(key, time, String.valueOf(a[2]));
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in telling a poll observer of collected data"), e);
		}
	}
}
