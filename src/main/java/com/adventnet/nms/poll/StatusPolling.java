/*
 * Schedules recurring status polls for managed topology objects by registering ObjectScheduler
 * tasks keyed by each object's key. The constructor captures the transaction API and the
 * configured poll delay, initializes the shared ObjectScheduler, and then queues a one-off startup
 * task. On a warm start, that task loads every managed object with status polling enabled,
 * staggers their first polls in transaction batches, and starts the scheduler. Later calls add,
 * remove or reschedule single tasks on the shared ObjectScheduler.scheduler. The counter
 * noOfObjectSchedulers spreads out the first polls of objects added afterwards.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;
import java.util.Vector;

public class StatusPolling
{

        /**
         * Number of polls scheduled so far; the startup task resets it to zero, and each new
         * schedule increments it to compute the stagger offset.
         */
        private int noOfObjectSchedulers = 0;
        private TopoAPI topoapi = null;
	//StatusPoll.Delay time
	private int STATUS_POLL_DELAY = -1;
	private TransactionAPI transapi = null;

        public StatusPolling(TopoAPI topoapi)
        {
                this.topoapi = topoapi;
		transapi = NmsUtil.relapi.getTransactionAPI();
                STATUS_POLL_DELAY = Collector.STATUS_POLL_DELAY;
                ObjectScheduler.initializeScheduler();
                startObjectSchedulers();
        }

        /**
         *Adds the ObjectScheduler for the object specified to the polling scheduler.
         *@param topo                  the object whose status is to be polled
         *@param isCheckParentNeeded   true to skip checking whether the parents are managed
         *@param isQuickPollNeeded     true to schedule the first poll after 10 seconds
         */
        public void addTheStatusPoll(ManagedObject topo, boolean isCheckParentNeeded, boolean isQuickPollNeeded)
        {
		if(topo == null)
			return;

		String sFully = topo.getKey();


                if(topo.getManaged() == true)
                {
			if(!isCheckParentNeeded)
			{
				// Only reached when isCheckParentNeeded is false; an unmanaged parent net or node
				// stops the object from being scheduled.
				if(checkparent(topo) == false)
					return;
			}
			ObjectScheduler os = new ObjectScheduler(sFully);

			// Quick polls and a zero delay both take the 10 second branch below.
			if(STATUS_POLL_DELAY != 0 && isQuickPollNeeded == false)
			{
				// Example with 520 schedules already made and a poll interval of 300: the offset
				// is (520-500)*5 = 100, and 100 % 300 = 100, so the first poll runs at 400 s.
				// Intervals of 600 s or more get no offset.
				if(STATUS_POLL_DELAY < 0)
				{
					int temp;
					if(noOfObjectSchedulers > 500)
						temp = (noOfObjectSchedulers - 500)*5;
					else
						temp = noOfObjectSchedulers*5;
					
					if(topo.getPollInterval() >= 600)
						temp = 0;
					else
						temp = temp % topo.getPollInterval();

					os.scheduleInMillis((topo.getPollInterval() + temp)*1000);
				}
				else
				{
					os.scheduleInMillis(STATUS_POLL_DELAY*1000);
				}
			}
			else
			{
				os.scheduleInMillis(10*1000);
			}
                        noOfObjectSchedulers++;
                }
        }

	/**
	 * Returns false only for an IpAddress whose parent net or parent node is found and unmanaged;
	 * any other object, or a parent that is missing or fails to load, counts as managed.
	 */
	private boolean checkparent(ManagedObject topo)
	{
		boolean managed = true;
		TopoObject childtopo = null;
		ManagedObject parenttopo = null;
		if(topo instanceof TopoObject)
		{
			childtopo = (TopoObject)topo;
		}
		else
		{
			return true;
		}

		if(topo instanceof IpAddress)
		{
			IpAddress ip = (IpAddress)childtopo;
			String parentnet = ip.getParentNet();
			String parentnode = ip.getParentNode();
			if(parentnet != null)
			{
				try
				{
					parenttopo = topoapi.getByName(parentnet);
					if(parenttopo != null)
					{
						managed = parenttopo.getManaged();
						if(managed == false)
						{
							managed = false;
							return managed;
						}
					}
				}
				catch(Exception e)
				{
					// A lookup failure is only logged, so the parent node is still checked and the
					// result stays true.
					NmsLogMgr.POLLUSER.log("Cannot access parent net of topoobject "+topo.getKey()+" "+e, 2);
				}
			}
			if(parentnode != null)
			{
				try
				{
					parenttopo = topoapi.getByName(parentnode);
					if(parenttopo != null)
					{
						managed = parenttopo.getManaged();
						if(managed == false)
						{
							managed = false;
							return managed;
						}
					}
				}
				catch(Exception e)
				{
					NmsLogMgr.POLLUSER.log("Cannot access parent node of topoobject "+topo.getKey()+" "+e, 2);
				}
			}
		}

		return managed;
	}

        public void changeTheStatusForPollObjects(ManagedObject topo, boolean status)
        {
		if(topo == null)
			return;

                if(status)
                {
                        // Passing true skips the parent check and requests the 10 second quick
                        // first poll.
                        addTheStatusPoll(topo, true, true);
                }
                else
                {
                        String disable = topo.getKey();
                        try
                        {
                                // Disabling removes the scheduled task by the object's key;
                                // failures are logged, not rethrown.
                                ObjectScheduler.scheduler.removeTask(disable);

                        }
                        catch(Exception e)
                        {
                                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in removing task from the scheduler ")+disable+" "+e,e);
                        }
                }
        }

        /**
         *Deletes the schedule that has been added for the object specified.
         *@param topo         the managed object
         */

        public void deleteStatusPollForObject(ManagedObject topo)
        {
		if(topo == null)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Could not obtain topoobject for deleting poll"), null);
			return;
		}
                try
                {
                        ObjectScheduler.scheduler.removeTask(topo.getKey());
                }
                catch(Exception e)
                {
                        NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in removing task from the scheduler ")+topo.getKey()+" "+e, e);
                }

        }

	/**
	 *Reschedules the current poll of the object using its poll interval.
	 *@param topo         the managed object
	 */
	public void changePollInterval(ManagedObject topo)
	{
		// The old task is dropped first so that only one entry per key remains, and the next poll
		// is set to the current time plus the interval in seconds.
		ObjectScheduler.scheduler.removeTask(topo.getKey());
		ObjectScheduler.scheduler.scheduleTask(topo.getKey(), (System.currentTimeMillis() + 
					(topo.getPollInterval() * 1000)));
		// The PollInterval user property is removed once the new interval has been applied.
		topo.removeUserProperty("PollInterval");
	}


	public void startObjectSchedulers()
	{
		// Runs 100 ms later on NmsUtil.scheduler so that bulk scheduling does not block the
		// constructor.
		Runnable scheduleStatusPolls = new Runnable()
		{
			public void run()
			{
				noOfObjectSchedulers = 0;
				String staticstatuspolling = NmsUtil.getParameter("STATUS_POLLING");
				try
				{
					Properties p = new Properties();
					p.put("managed", "true");
					p.put("statusPollEnabled", "true");
					Vector topovector = null;
					// If STATUS_POLLING is "false" (case ignored), nothing is scheduled; any other
					// value, or none at all, loads objects only on a warm start.
					if(staticstatuspolling != null)
					{
						if(staticstatuspolling.equalsIgnoreCase("false"))
						{
							topovector = new Vector();
						}
						else
						{
							if(NmsUtil.isFreshStart()==false)
							{
								NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Warm start, hence ManagedObjects are rescheduled for StatusPolling"), 1);
								topovector = topoapi.getObjectNamesWithProps(p);
							}
							else
							{
								topovector = new Vector();
							}
						}
					}
					else
					{
						if(NmsUtil.isFreshStart()==false)
						{
							NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Warm start, hence ManagedObjects are rescheduled for StatusPolling"), 1);
							topovector = topoapi.getObjectNamesWithProps(p);
						}
						else
						{
							topovector = new Vector();
						}
					}
					int size = topovector.size();

					NmsLogMgr.POLLUSER.log(NmsUtil.GetString("totalNumber of objects to be scheduled is ")+size,1);
					if(topovector != null && topovector.size() > 0)
					{
						begin(-1);
						for(int i = 0; i < topovector.size(); i++)
						{
							String sObjectId = (String)topovector.elementAt(i);
							ObjectScheduler os = new ObjectScheduler(sObjectId);
							int temp = 0;
                									
							// Both branches spread first polls over about an hour after a 250 s
							// base: 1000 objects give 3600000/1000 = 3600 ms apart, while 720 or
							// fewer are 5 s apart (object 719 at 3595 s).
							if(STATUS_POLL_DELAY < 0)
							{
								if(topovector.size() > 720)
								{
                                                                        // spread the polls over one hour
                                                                        temp = noOfObjectSchedulers * (3600*1000/size);
								}
								else
								{
									temp = noOfObjectSchedulers * 5 * 1000;
                        						}
                              						os.scheduleInMillis(temp + (250*1000));
							}
							else if(STATUS_POLL_DELAY == 0)
							{
                  				                os.scheduleInMillis(10*1000);
							}
							else
							{
								os.scheduleInMillis(STATUS_POLL_DELAY*1000);
                        				}
                        				noOfObjectSchedulers++;
				
                						// Commits and opens a new transaction at i = 0, 10000,
                						// 20000 and so on, then commits the remainder after the
                						// loop.
                						if(i % 10000 == 0)
							{
								commit();
								begin(-1);
							}
						}
						commit();
						NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Started the  Status Polls ")+noOfObjectSchedulers, 3);
					}
				}
				catch(Exception e)
				{
					rollback(e.getMessage());
					NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Cannot start status polls for the objects"), e);
				}
				// The scheduler is started even when loading failed, so polls added later still
				// run.
				ObjectScheduler.startScheduler();
			}
		};
		NmsUtil.scheduler.scheduleTask(scheduleStatusPolls, (System.currentTimeMillis() + 100));
	}

	/**
	 * Transaction failures in begin and rollback are swallowed; a failed commit triggers a
	 * rollback with its message.
	 */
	private void begin(int timeout)
	{
		try
		{
			transapi.begin(timeout);
		}
		catch(Exception e)
		{
		}
	}

	private void rollback(String message)
	{
		try
		{
			transapi.rollback(message);
		}
		catch(Exception e)
		{
		}
	}

	private void commit()
	{
		try
		{
			transapi.commit();
		}
		catch(Exception e)
		{
			rollback(e.getMessage());
		}
	}
}
