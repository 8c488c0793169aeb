package com.adventnet.nms.applnfw.datacollection.server;

import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;

import java.util.List;

/**
 * Started once by ApplnDataCollectionHandler: in its own thread it schedules every active entry
 * already stored in the CollectData table, so collection resumes after a restart.
 */
public class ScheduleApplnDataCollection extends Thread
{
	private ApplnDataCollectionHandler handler = null;

	public ScheduleApplnDataCollection(ApplnDataCollectionHandler handler)
	{
		super("ScheduleApplnDataCollection");
		this.handler = handler;
	}

	public void run()
	{
		// Runs once. Entries added after this point are scheduled through the handler's own update
		// path, not by this thread.
		List all = handler.getAllCollectData();
		for(int i = 0; i < all.size(); i++)
		{
			CollectData data = (CollectData)all.get(i);
			try
			{
				// Inactive entries stay stored but are not scheduled.
				if(data.getActive())
				{
					handler.scheduleDataCollection(data);
				}
			}
			catch(Exception ex)
			{
				// The error is caught for each entry, so one entry that fails to schedule does not
				// stop the rest.
				ex.printStackTrace();
			}
		}
	}
}
