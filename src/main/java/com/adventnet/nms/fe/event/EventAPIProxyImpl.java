/*
 * Sits on the FE as an EventAPI that forwards nearly every call to eventapi. In a separate JVM,
 * eventapi is looked up from the BE under "EventAPI"; in single-JVM mode it is EventMgr.eventapi.
 * It also multiplexes observers. Local clients join two lists, one for events and one for traps.
 * The proxy registers itself with the BE only when the first observer of a kind joins, and
 * deregisters when that list empties. BE update callbacks then fan out to each listed observer.
 * After a BE failover it fetches a fresh API and registers again for each non-empty list; on
 * shutdown it clears both lists and deregisters.
 */
package com.adventnet.nms.fe.event;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.EventObserver;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.eventdb.TrapObserver;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.ShutDownObserver;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class EventAPIProxyImpl extends UnicastRemoteObject 
		implements EventAPI, EventObserver, TrapObserver, BEFailOverListener, ShutDownObserver
{
	/**
	 * Target of every forwarded call. postBEFailOverNotification replaces it after a failover. If
	 * the constructor's lookup throws, it stays null until a later lookup succeeds.
	 */
	private EventAPI eventapi = null;
	/**
	 * Local EventObserver clients that update(Event) fans out to. Adding the first one registers
	 * the proxy with the BE, and emptying the list deregisters it.
	 */
	private transient Vector listOfObserver;
	/**
	 * Local TrapObserver clients that update(SnmpPDU) fans out to, kept under the same first-in
	 * and last-out rule as listOfObserver.
	 */
	private transient Vector listOfTrapObserver;

	public EventAPIProxyImpl() throws java.rmi.RemoteException
	{
		// In a separate FE JVM the API comes from a BE lookup; in single-JVM mode the BE's
		// EventMgr instance is used directly.
		if(!NmsMainFE.singleJVM){
			// getEventAPI has already logged a failed lookup, and the exception is dropped here so
			// the proxy is still constructed.
			try{
			eventapi = getEventAPI();
			}catch(Exception e){}
		}
		else
			eventapi = EventMgr.eventapi;

		// Both lists must exist before the failover and shutdown registrations below, because
		// those callbacks read the lists' sizes.
		listOfObserver = new Vector();
		listOfTrapObserver = new Vector();

                // Register this object for listening the FailOverEvents from ClientSocketFE
                PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);

		// Register for the ShutDownEvent from PureServerUtils so that observers are deregistered from the BE on shutdown
		PureServerUtils.registerForShutDown(this);

	}

	public void addEvent(InputEvent a) throws java.rmi.RemoteException, NmsStorageException, FaultException 
	{
                // Among the forwarded calls, only the two addEvent overloads, pickUpAlert,
                // deleteAlert, clearAlert and updateNotes make this call, and each makes it before
                // reaching the BE.
                PureServerUtils.backUpInProcess_Session();
		eventapi.addEvent(a);
	}

	public void addEvent(Event a) throws java.rmi.RemoteException, NmsStorageException, FaultException 
	{
                PureServerUtils.backUpInProcess_Session();
		eventapi.addEvent(a);
	}

	/**
	 * Registers the proxy with the BE only while the trap list is empty, so the BE sees one
	 * observer however many local clients join. If that BE call throws, the method returns false
	 * and does not add ob. Example: the first call with A returns true and lists A. A second call
	 * with A skips the BE, finds A already listed and returns false. A call with B returns true. A
	 * null ob returns false.
	 */
	public synchronized boolean register(TrapObserver ob) throws java.rmi.RemoteException
	{
		boolean success = false;
		if(ob != null)
		{
			if(listOfTrapObserver.size() == 0)
			{
				try
				{
					success = eventapi.register(this);
					System.out.println("EventAPIProxy REGISTERED For Trap updates");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return false;
				}
			}

			if(listOfTrapObserver.contains(ob) == false)
			{
				listOfTrapObserver.addElement(ob);
				success = true;
			}
		}
		return success;
	}

	/**
	 * Returns whether ob was listed. The BE deregistration runs whenever the list is empty after
	 * the removal, even if ob was absent. A RemoteException from the BE propagates, unlike in
	 * register.
	 */
	public synchronized boolean deregister(TrapObserver ob) throws java.rmi.RemoteException
	{
		boolean success = false;
		if(ob != null)
		{
			success = listOfTrapObserver.remove(ob);
			if(listOfTrapObserver.size() == 0)
			{
				eventapi.deregister(this);
			}
		}

		return success;
	}

	/**
	 * Same scheme as register(TrapObserver), applied to listOfObserver and the BE's event
	 * registration.
	 */
	public synchronized boolean registerForEvents(EventObserver ob) throws java.rmi.RemoteException
	{
		boolean success = false;
		if(ob != null)
		{
			if(listOfObserver.size() == 0)
			{
				try
				{
					success = eventapi.registerForEvents(this);
					System.out.println("EventAPIProxy REGISTERED For Event updates");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return false;
				}
			}

			if(listOfObserver.contains(ob) == false)
			{
				listOfObserver.addElement(ob);
				success = true;
			}
		}
		return success;
	}

	/**
	 * Same rules as deregister(TrapObserver), applied to listOfObserver and the BE's event
	 * deregistration.
	 */
	public synchronized boolean deregisterForEvents(EventObserver ob) throws java.rmi.RemoteException
	{
		boolean success = false;
		if(ob != null)
		{
			success = listOfObserver.remove(ob);

			if(listOfObserver.size() == 0)
			{
				eventapi.deregisterForEvents(this);
			}
		}
		return success;
	 }

	/**
	 * Queries pass straight to the BE and return its Vector unchanged; nothing is filtered or
	 * cached on the FE.
	 */
	public Vector getEvents(InputEvent a) throws java.rmi.RemoteException, FaultException 
	{
	    return eventapi.getEvents(a);
	}

	public Vector getEvents(InputEvent a, InputEvent b) throws java.rmi.RemoteException, FaultException 
	{
		return eventapi.getEvents(a, b);
	}

	public Vector getEvents(InputEvent a, long t) throws java.rmi.RemoteException, FaultException 
	{
		return eventapi.getEvents(a, t);
	}

	/**
	 * Purging is forwarded without the session backup call that the addEvent and alert-changing
	 * methods make first.
	 */
	public void purgeEventDB() throws java.rmi.RemoteException, NmsStorageException, UserTransactionException 
	{
		eventapi.purgeEventDB();
	}

	public Event getEventByID(int id) throws java.rmi.RemoteException, FaultException 
	{
		return eventapi.getEventByID(id);
	}

	public void pickUpAlert(Alert alert, String strNotes) throws java.rmi.RemoteException 
	{
                PureServerUtils.backUpInProcess_Session();
		eventapi.pickUpAlert(alert, strNotes);
	}

	public Alert getAlert(String s) throws java.rmi.RemoteException 
	{
		return eventapi.getAlert(s);
	}

	public Vector getAlerts(Alert alert) throws java.rmi.RemoteException 
	{
		return eventapi.getAlerts(alert);
	}

	public Vector getAlerts(Alert a, Alert b) throws java.rmi.RemoteException 
	{
		return eventapi.getAlerts(a, b);
	} 

	public void deleteAlert(Alert alert) throws java.rmi.RemoteException 
	{
                PureServerUtils.backUpInProcess_Session();
		eventapi.deleteAlert(alert);
	}

	public void clearAlert(Alert a) throws java.rmi.RemoteException 
	{
                PureServerUtils.backUpInProcess_Session();
		eventapi.clearAlert(a);
	}

	public void updateNotes(Alert alert, String note) throws java.rmi.RemoteException 
	{
                PureServerUtils.backUpInProcess_Session();
		eventapi.updateNotes(alert,note);
	}

	/**
	 * The BE computes the maximum severity and each per-severity count; each getter is a single
	 * forwarded call.
	 */
	public int getMaxSeverityofAlerts() throws java.rmi.RemoteException
	{
		return eventapi.getMaxSeverityofAlerts();
	}

	public int getCriticalAlertsCount() throws java.rmi.RemoteException
	{
		return eventapi.getCriticalAlertsCount();
	}

	public int getMajorAlertsCount() throws java.rmi.RemoteException
	{
		return eventapi.getMajorAlertsCount();
	}

	public int getMinorAlertsCount() throws java.rmi.RemoteException
	{
		return eventapi.getMinorAlertsCount();
	}

	public int getWarningAlertsCount() throws java.rmi.RemoteException
	{
		return eventapi.getWarningAlertsCount();
	}  

	public int getClearAlertsCount() throws java.rmi.RemoteException
	{
		return eventapi.getClearAlertsCount();
	}
	public void saveEventState() throws java.rmi.RemoteException
	{
		eventapi.saveEventState();
	}

	public void saveAlertState() throws java.rmi.RemoteException
	{
		eventapi.saveAlertState();
	}

	public Vector getObjects(String obj_name, Properties properties) throws java.rmi.RemoteException, FaultException 
	{
		return eventapi.getObjects(obj_name, properties);
	}		 
	
	public boolean setAutoCommit(boolean mode) throws java.rmi.RemoteException, SQLException
	{
		return eventapi.setAutoCommit(mode);
	}		 

	public Properties getPropertiesOfObject(String obj_name) throws java.rmi.RemoteException, NmsStorageException, UserTransactionException 
	{
		Properties retProperties = new Properties();
		try
        {
            retProperties = eventapi.getPropertiesOfObject(obj_name);
        }
        catch(UserTransactionException e)
        {
            throw e;
        }
        catch(NmsStorageException e)
        {
            throw e;
        }

		return retProperties;
	}


	public Vector getObjectNamesWithProps(Properties props) throws java.rmi.RemoteException, UserTransactionException, NmsStorageException 
	{
		Vector hv = new Vector();
		try
        {
            hv = eventapi.getObjectNamesWithProps(props);
        }
        catch(UserTransactionException e)
        {
            throw e;
        }
        catch(NmsStorageException e)
        {
            throw e;
        }

		return hv;
	}		

	public Vector getCompleteList() throws java.rmi.RemoteException, NmsStorageException, UserTransactionException 
	{
		Vector hv = new Vector();
		try
        {
            hv = eventapi.getCompleteList();
        }
        catch(UserTransactionException e)
        {
            throw e;
        }
        catch(NmsStorageException e)
        {
            throw e;
        }

		return hv;
	}
	/**
	 * The BE supplies the queue size, the cleanup interval, the trap ports and the window size.
	 * Nothing is cached here, so outside single-JVM mode each call is a remote round trip.
	 */
	public int getEventQueueSize() throws java.rmi.RemoteException
	{
		return eventapi.getEventQueueSize();
	}
	
	public void setCleanEventInterval(int minute) throws java.rmi.RemoteException, com.adventnet.nms.fault.FaultException
	{
		eventapi.setCleanEventInterval(minute);
	}
	
	public int getCleanEventInterval() throws java.rmi.RemoteException
	{
		return eventapi.getCleanEventInterval();
	}

	public int[] getTrapPort() throws java.rmi.RemoteException
	{
		return eventapi.getTrapPort();
	}
	public int getTotalEventCount() throws java.rmi.RemoteException
	{
		return eventapi.getTotalEventCount();
	}
  public boolean is_inQ_SizeBeyondLimit() throws java.rmi.RemoteException
  {
    return eventapi.is_inQ_SizeBeyondLimit();
  }
  public int getEventWindowSize() throws java.rmi.RemoteException,NmsStorageException
  {
    return eventapi.getEventWindowSize();
  }

	/**
	 * Passes one BE event to each local event observer in list order. An exception from one
	 * observer is printed, and the remaining observers still receive the event.
	 */
	public void update(Event event) throws java.rmi.RemoteException 
	{
		Enumeration e = listOfObserver.elements();
		while(e.hasMoreElements())
		{
            try
            {
			    ((EventObserver)e.nextElement()).update(event);
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
		}
	}

	/**
	 * Called by the BE with several events at once; each is passed on as by update(Event).
	 */
	public void update(Vector events) throws java.rmi.RemoteException
	{
		// A null vector delivers nothing. For a vector of three events, update(Event) runs three
		// times, so each observer gets three calls in vector order. An element that is not an
		// Event fails the cast, and later elements are not delivered.
		for(int i = 0; events != null && i < events.size(); i++)
		{
			update((Event) events.elementAt(i));
		}
	}

	/**
	 * Fans one trap PDU out to each local trap observer in list order. An observer that throws is
	 * printed and skipped, so the others are still called.
	 */
	public void update(SnmpPDU pdu) throws java.rmi.RemoteException 
	{
		Enumeration e = listOfTrapObserver.elements();
		while(e.hasMoreElements())
		{
            try
            {
			    ((TrapObserver)e.nextElement()).update(pdu);
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
		}
	}

    // Implementing of BEFailOverListener
    public void preBEFailOverNotification(BEFailOverEvent bee)
    {
        // Only logs at level 4. The existing eventapi stays in place until the post-failover
        // notification replaces it.
        NmsLogMgr.EVENTUSER.log("Communication break occured between BE and FE",4);
    }

    public void postBEFailOverNotification(BEFailOverEvent bee)
    {
        // Fetches a fresh reference through the BE lookup, even in single-JVM mode. If the lookup
        // fails, the method logs and returns, which keeps the old reference and skips
        // re-registration.
        try
        {
            this.eventapi = getEventAPI();
            NmsLogMgr.EVENTUSER.log("EventAPI : "+eventapi,4);
        }
        catch(Exception e)
        {
            NmsLogMgr.EVENTERR.fail("Reconnect Failed : Problem in getting EventAPI in EventAPIProxyImpl "+e,null);
            return;
        }

        // Registers again only for kinds that still have local observers, because the local lists
        // are kept across the failover. Each kind is tried separately, so a failure for events
        // does not prevent the trap registration.
        if(this.listOfObserver.size() > 0)
        {
            try
            {
                boolean success = eventapi.registerForEvents(this);
                if(success)
                    NmsLogMgr.EVENTUSER.log("BEFailOver Operation : EventAPIProxy REGISTERED For Event updates",4);
            }
            catch(Exception e)
            {
                NmsLogMgr.EVENTERR.fail("BEFailOver Operation Failed. EventAPIProxy could not be registered For Event updates",e);
            }
        }

        if(this.listOfTrapObserver.size() > 0)
        {
            try
            {
                boolean success = eventapi.register(this);
                if(success)
                    NmsLogMgr.EVENTUSER.log("BEFailOver Operation : EventAPIProxy REGISTERED For Trap updates",4);
            }
            catch(Exception e)
            {
                NmsLogMgr.EVENTERR.fail("BEFailOver Operation Failed. EventAPIProxy could not be registered For Trap updates",e);
            }
        }
    }
    /* Called by PureServerUtils when the application server is shutting down.
       Clears the local observer lists and deregisters this proxy from the BE's EventAPI.
      */
    public void shutDown()
    {
        // Clears each list before telling the BE. A kind with no local observers is skipped, so no
        // BE call is made for it. A RemoteException is printed and does not stop the trap step.
        if(listOfObserver.size() != 0)
        {
            listOfObserver.removeAllElements();
            if(listOfObserver.size() == 0)
            {
                try
                {
                    eventapi.deregisterForEvents(this);
                }
                catch(RemoteException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        if(this.listOfTrapObserver.size() != 0)
        {
            listOfTrapObserver.removeAllElements();
            if(listOfTrapObserver.size() == 0)
            {
                try
                {
                    eventapi.deregister(this);
                }
                catch(RemoteException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        System.out.println("Successfully EventAPIProxy deregistred from BE ..");
    }

/**
 * Looks up the BE-side API under the name "EventAPI". A failure is logged with a localized message
 * and rethrown: the constructor ignores it, and the failover handler logs and returns.
 */
private EventAPI getEventAPI() throws Exception
	{
		try
		{
			return (EventAPI)PureServerUtilsFE.lookupBEAPI("EventAPI");
		}
		catch(Exception e)
		{
			NmsLogMgr.EVENTERR.fail(NmsFEUtil.GetString("Problem in getting EventAPI in EventAPIProxyImpl.")+e, e);
			throw(e);
		}
	}

	/**
	 * The BE reads and writes the module parameters directly; no local copy is kept.
	 */
	public Properties getEventModuleParams() throws java.rmi.RemoteException
	{
		return eventapi.getEventModuleParams();
	}

	public void setEventModuleParams(Properties props) throws java.rmi.RemoteException, InvalidParameterException
	{
		eventapi.setEventModuleParams(props);
	}

}
