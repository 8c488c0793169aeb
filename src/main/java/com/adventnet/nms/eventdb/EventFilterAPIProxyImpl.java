/*
 * Front-end RMI object that serves EventFilterAPI by passing every call to another EventFilterAPI
 * stored in api. In single-JVM mode the constructor takes EventMgr.eventFilterAPI directly;
 * otherwise it looks up the back-end API registered under "EventFilterAPI". The object registers
 * itself as a back-end failover listener, so after a failover the post-notification repeats the
 * lookup and later calls go to the new back end.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class EventFilterAPIProxyImpl extends UnicastRemoteObject implements EventFilterAPI,BEFailOverListener{
	/**
	 * Delegate for all interface calls; replaced after each back-end failover.
	 */
	private EventFilterAPI api;

	public EventFilterAPIProxyImpl() throws RemoteException{
		super();
		// In one JVM the event manager's own API object is used, so no remote lookup is needed.
		if (NmsMainFE.singleJVM)
		{
			api = EventMgr.eventFilterAPI;
		}
		else
		{
			try{
				api = getEventFilterAPI();
			}catch(Exception e){
				NmsLogMgr.EVENTERR.fail("Problem in getting EventFilterAPI in EventFilterAPIProxyImpl. "+e,null);
			}
		}
		// Registered after api is set, so a failover notification that replaces api cannot be
		// overwritten by the constructor's assignment.
		PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
	}

	/**
	 * Each interface method forwards its arguments unchanged and lets the delegate's exceptions
	 * propagate to the caller.
	 */
	public boolean setFilters(FilterObject[] filters ) throws RemoteException, NmsStorageException, FaultException
	{
		return api.setFilters(filters);
	}
	public boolean setFilterActions( String strObjClassName, FilterAction[] filterActions,boolean currentOnly) throws RemoteException, NmsStorageException, FaultException
	{
		return api.setFilterActions(strObjClassName,filterActions,currentOnly);
	}

	public FilterObject[] getCompleteList() throws RemoteException{
		return api.getCompleteList();
	}

	public FilterObject[] getFilters(String[] strobjclassname) throws RemoteException,FaultException
	{
		return api.getFilters(strobjclassname);
	}

	public boolean deleteFilters(String[] strobjclassname) throws RemoteException, NmsStorageException, FaultException
	{
		return api.deleteFilters(strobjclassname);
	}

	public boolean deleteFilterActions(String strObjClassName, String[] strActionClassName) throws RemoteException, NmsStorageException, FaultException
	{
		return api.deleteFilterActions(strObjClassName,strActionClassName);
	}
	public boolean saveFiltersToFile(FilterObject[] filters,String fileName) throws RemoteException, NmsStorageException, FaultException
	{
		return api.saveFiltersToFile(filters,fileName);
	}

	public FilterObject[] getFiltersFromFile( String fileName) throws RemoteException, FaultException
	{
		return api.getFiltersFromFile(fileName);
	}

	/**
	 * Enable/disable set of Filters.
	 * @throws RemoteException
	 * @throws NmsStorageException
	 * @throws FaultException
	 */
	public void enableFilters(String[] objectClass,boolean bStatus) throws RemoteException, NmsStorageException, FaultException
	{
		api.enableFilters(objectClass,bStatus);
	}


	/**
	 * Only logs; api keeps pointing at the old back end until the post notification arrives.
	 */
	public void preBEFailOverNotification(BEFailOverEvent evt){
		NmsLogMgr.EVENTUSER.log("Communication break occured between BE and FE", 4);
	}

	public void postBEFailOverNotification(BEFailOverEvent evt){
		evt.getNewBEHost();
			try{
				// The lookup is by name through PureServerUtilsFE, not by the host carried in the
				// event; a failure is logged and api keeps its previous value.
				api = getEventFilterAPI();
				NmsLogMgr.EVENTUSER.log("EventFilterAPI : "+api, 4);
			}
			catch(Exception ex){
				NmsLogMgr.EVENTERR.fail("postBEFailOverNotification Failed : Problem in getting EventFilterAPI in EventFilterAPIProxyImpl. "+ex,ex);
			}
	}

	/**
	 * Logs a lookup failure and rethrows it, so callers log it a second time with their own
	 * message.
	 */
	private EventFilterAPI getEventFilterAPI() throws Exception
	{
		EventFilterAPI filterAPI = null;
		try
		{	
			filterAPI = (EventFilterAPI) PureServerUtilsFE.lookupBEAPI("EventFilterAPI");
		}
		catch(Exception ex)
		{	
			String messageString = NmsFEUtil.GetString("Problem in getting EventFilterAPI in EventFilterAPIProxyImpl.");
			NmsLogMgr.EVENTERR.fail(messageString+ex, ex);
			throw ex;
		}
		return filterAPI;
	}

}
