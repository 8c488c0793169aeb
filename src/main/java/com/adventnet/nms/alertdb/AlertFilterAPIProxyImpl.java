/*
 * Front-end remote object that implements AlertFilterAPI by forwarding each call unchanged to a
 * delegate held in api, returning its result and letting its exceptions propagate. When front and
 * back end share a JVM, the delegate is the in-process FaultMgr.alertFilterAPI. Otherwise it is a
 * reference looked up from the back end under the name AlertFilterAPI. The instance registers
 * itself as a back-end failover listener, and api is looked up again after each failover, so
 * forwarding uses the most recently set delegate.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.nms.eventdb.FilterAction;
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

public class AlertFilterAPIProxyImpl extends UnicastRemoteObject implements AlertFilterAPI , BEFailOverListener
{
    /**
     * The delegate used by every forwarding method; set by the constructor and reassigned after a
     * back-end failover.
     */
    private AlertFilterAPI api;

    /**
     * The UnicastRemoteObject superclass constructor exports the object before this body runs. A
     * failed lookup is logged rather than thrown, so construction still completes and the listener
     * is registered, with api left null until a later lookup succeeds.
     */
    public AlertFilterAPIProxyImpl() throws RemoteException
    {
         if( !NmsMainFE.singleJVM)
         {
		try
		{
			this.api = getAlertFilterAPI();
		}
		catch( Exception e )
		{
			NmsLogMgr.ALERTERR.fail (NmsFEUtil.GetString("Problem in getting AlertFilterAPI ") +  NmsFEUtil.GetString("in AlertFilterAPIProxyImpl. ")+e,null);
		}
         }
         else
         {
                this.api = FaultMgr.alertFilterAPI;
         }
		// Registration happens in both modes, so a failover replaces api with a looked-up
		// reference even when it started as the in-process instance.
		PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
    }
    /**
         Sets a set of Filter objects.
         @param filterArray FilterObject array.
         @throws FaultException
         @throws NmsStorageException

     */
     public boolean setFilters(FilterObject[] filterArray) throws RemoteException , NmsStorageException  , com.adventnet.nms.fault.FaultException
     {
                return api.setFilters(filterArray);
     }

    /**
        Sets the FilterAction for the given FilterObject.
        @param filterName filterName.
        @param actionObjects FilterAction array
        @throws FaultException
        @throws NmsStorageException

    */
     public boolean setFilterActions(String filterName , FilterAction[] actionObjects, boolean override) throws RemoteException , NmsStorageException  , com.adventnet.nms.fault.FaultException
     {
                // The override argument is passed as the third parameter, the one the stub sends
                // as clear.
                return api.setFilterActions(filterName ,actionObjects, override );
     }
    /**
        Returns the Filter objects currently used in the feature.
    */
     public FilterObject[] getCompleteList() throws RemoteException
     {
                return api.getCompleteList();
     }
    /**
        returns the FilterObjects for a set of Filter IDs
        @param filterIDs Filter Ids
        @throws FaultException
    */
     public FilterObject[] getFilters(String[] filterIDs) throws RemoteException  , com.adventnet.nms.fault.FaultException
     {
                return api.getFilters( filterIDs );
     }
    /**
        Deletes Filter Objects for the given filterNames.
        @param filterNames Filter Names.
        @throws FaultException
        @throws NmsStorageException
     */
     public boolean deleteFilters(String[] filterNames) throws RemoteException , NmsStorageException  , com.adventnet.nms.fault.FaultException
     {
                return api.deleteFilters( filterNames );
     }
    /**
        Deletes Filter Actions for the given action names.
        @param filterName Filter Names.
        @param actionNames Action Names.
        @throws FaultException
        @throws NmsStorageException
    */
     public boolean deleteFilterActions(String filterName , String[] actionNames) throws RemoteException , NmsStorageException  , com.adventnet.nms.fault.FaultException
     {
                return api.deleteFilterActions( filterName , actionNames );
     }

     public boolean saveFiltersToFile(FilterObject[] filterArray, String fileName) throws RemoteException , NmsStorageException , com.adventnet.nms.fault.FaultException
     {
                return api.saveFiltersToFile( filterArray , fileName );
     }

     public FilterObject[] getFiltersFromFile(String fileName)  throws RemoteException  , com.adventnet.nms.fault.FaultException
     {
                return api.getFiltersFromFile( fileName );
     }
    public void enableFilters( String[] filterNames , boolean enable ) throws RemoteException , NmsStorageException  , com.adventnet.nms.fault.FaultException
    {
	   api.enableFilters(filterNames, enable );
    }

    /**
     * Only logs; api is left unchanged until the post-failover callback runs.
     */
    public void preBEFailOverNotification(BEFailOverEvent eventInfo)
	{
		NmsLogMgr.EVENTUSER.log("Communication break occured between BE and FE", 4);
	}
	public void postBEFailOverNotification(BEFailOverEvent eventInfo)
	{
		String host = eventInfo.getNewBEHost();
		try
		{
			NmsLogMgr.ALERTUSER.log(NmsFEUtil.GetString(" INSIDE ALERTFILTERAPIPROXYIMPL postBEFailOverNotification(") +  host +  NmsFEUtil.GetString(")"),4);
			// If the lookup throws, this assignment is skipped and api keeps the previous
			// delegate.
			this.api=getAlertFilterAPI();
	        NmsLogMgr.ALERTUSER.log(NmsFEUtil.GetString(" api : ")+ this.api,4);
		}
		catch (Exception e2)
		{
			NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("postBEFailOverNotification Failed : Problem in getting AlertFilterAPI in AlertFilterAPIProxyImpl. ")+e2, null);
		}
	}
	/**
	 * Looks up the back-end object by name and casts it. Any failure, including a failed cast, is
	 * logged with its cause and then rethrown, so the caller can report it in its own way.
	 */
	private AlertFilterAPI getAlertFilterAPI() throws Exception
	{
	       AlertFilterAPI cmd = null;
	       try
	       {
	          cmd = (AlertFilterAPI)PureServerUtilsFE.lookupBEAPI("AlertFilterAPI");
	       }
	       catch(Exception e)
	       {
	          NmsLogMgr.ALERTERR.fail(NmsFEUtil.GetString("Problem in getting AlertFilterAPI in AlertAPIProxyImpl.")+e, e);
	          throw e;
	       }
	       return cmd;
	}
}
