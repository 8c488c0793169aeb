/*
 * Exposes a remote object that forwards event-store queries and settings from RMI callers to an
 * EventAPI handle obtained from EventFE. The handle is looked up once in the constructor and
 * cached in a shared field. While it is still null, each method retries the lookup, and the first
 * non-null result is kept for later calls. If no handle can be found, the method logs to the event
 * user log and returns null for object results, -1 for int results, or just returns from the
 * setter. The userName argument is accepted but never passed on to EventAPI.
 */
package com.adventnet.nms.fe.event;

import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.Vector;

public class ThinEventAPIImpl extends UnicastRemoteObject implements ThinEventAPI
{

      /**
       * Shared by every method. If EventFE has no handle when this object is constructed, the
       * field stays null until a later call's lookup succeeds.
       */
      private EventAPI apihandle     = null;

	  public ThinEventAPIImpl() throws RemoteException
      {
             // The implicit super() call exports this object over RMI before this lookup runs, so
             // a null handle here does not make construction fail.
             apihandle = EventFE.getEventAPI();
      }

      public int [ ]  getTrapPort(String userName)throws RemoteException
      {
            if(apihandle == null)
            {  
				apihandle = EventFE.getEventAPI();
            }
			// The retry above may still give null, so this second check keeps the call below from
			// dereferencing a missing handle; the caller then gets null instead of a port array.
			if (apihandle == null)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method getTrapPort "),2);			
				return null;
			}				
            // There is no try block here, so any unchecked exception from EventAPI reaches the RMI
            // caller directly.
            return apihandle.getTrapPort();
      }

      public int  getCleanEventInterval(String userName)throws RemoteException
      {
            if(apihandle == null)
            {
				apihandle = EventFE.getEventAPI();
            }
			if (apihandle == null)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method getCleanEventInterval "),2);			
				// A return of -1 signals that no handle was found, not a real interval.
				return -1;
			}			
			return apihandle.getCleanEventInterval();
      }

      public void setCleanEventInterval(String userName,int interval )throws RemoteException
      {
            if(apihandle == null)
            {
				apihandle = EventFE.getEventAPI();
            }
			if (apihandle == null)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method setCleanEventInterval "),2);			
				// The setter returns quietly, so the caller gets no sign that the interval was not
				// applied.
				return;
			}			
            try {				
				apihandle.setCleanEventInterval(interval);
			}
			catch(RemoteException re)
			{
				// RemoteException is rethrown unchanged so transport failures reach the client,
				// instead of being swallowed by the generic catch below.
				throw re;
			}
			catch(Exception e)
			{
				// Any other failure is logged to the event error log and swallowed, so the remote
				// call completes normally and the interval may be unchanged.
				NmsLogMgr.EVENTERR.fail(NmsFEUtil.GetString("Problem in ThinEventAPIImpl.setCleanEventInterval(). ")+e,null);
			}
      }

      public int getTotalEventCount(String userName)throws RemoteException
      {
            if(apihandle == null)
            {   
				apihandle = EventFE.getEventAPI();
            }
			if (apihandle == null)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method getTotalEventCount "),2);			
				return -1;
			}			
            return apihandle.getTotalEventCount();
      }

      public Vector getObjects(String userName,String strObType, Properties props)throws RemoteException
      {             
            if(apihandle == null)
            {   
				apihandle = EventFE.getEventAPI();
            }
			if (apihandle == null)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method getObjects "),2);			
				return null;
			}			
            try {
				return apihandle.getObjects(strObType, props);
			}
			catch(RemoteException re)
			{
				throw re;
			}
			catch(Exception e)
			{
				NmsLogMgr.EVENTERR.fail(NmsFEUtil.GetString("Problem in ThinEventAPIImpl.getObjects(). ")+e,null);				
            }
			// Reached only after a logged failure, so a null result can mean either a missing
			// handle or a failed query.
			return null;
      }

      /**
       * Delegates exactly as the one-argument overload further down does. The userName is dropped.
       */
      public Properties getPropertiesOfObject(String userName,String strObName) throws RemoteException
      {
            if(apihandle == null)
            {
				apihandle = EventFE.getEventAPI();
            }                       
			if (apihandle == null)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method getPropertiesOfObject "),2);			
				return null;
			}
			try {
				return apihandle.getPropertiesOfObject(strObName);
			}
			catch(RemoteException re)
			{
				throw re;
			}
			catch(Exception e)
			{
				NmsLogMgr.EVENTERR.fail(NmsFEUtil.GetString("Problem in ThinEventAPIImpl.getPropertiesOfObject(). ")+e,null);				
            }
			return null;
      }
      public Vector getObjectNamesWithProps(String userName,Properties props)throws RemoteException
      {
            if(apihandle == null)
            {
				apihandle = EventFE.getEventAPI();                                         
            } 
			if (apihandle == null)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method getObjectNamesWithProps "),2);			
				return null;
			}			
            try {
				return apihandle.getObjectNamesWithProps(props);
			}
			catch(RemoteException re)
			{
				throw re;
			}
			catch(Exception e)
			{
				NmsLogMgr.EVENTERR.fail(NmsFEUtil.GetString("Problem in ThinEventAPIImpl.getObjectNamesWithProps(). ")+e,null);				
            }
			return null;			
      }

      public Vector getCompleteList(String userName) throws RemoteException
      {
           if(apihandle == null)
           {
				apihandle = EventFE.getEventAPI();                                           
           }
		   if (apihandle == null)
		   {
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method getCompleteList "),2);			
				return null;
           }
		   try {
				return apihandle.getCompleteList();
		   }
		   catch(RemoteException re)
		   {
				throw re;
		   }
		   catch(Exception e)
		   {
				NmsLogMgr.EVENTERR.fail(NmsFEUtil.GetString("Problem in ThinEventAPIImpl.getCompleteList(). ")+e,null);				
		   }
		   return null;			
      }


      /**
       * This overload, without userName, is the one the skeleton's getPropertiesOfObject(String)
       * case actually calls.
       */
      public Properties getPropertiesOfObject(String strObName) throws RemoteException
      {
            if(apihandle == null)
            { 
				apihandle = EventFE.getEventAPI();                                         
            } 
			if (apihandle == null)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method getPropertiesOfObject "),2);			
				return null;
			}			
			try {
				return apihandle.getPropertiesOfObject(strObName);
			}
			catch(RemoteException re)
			{
				throw re;
			}
			catch(Exception e)
			{
				NmsLogMgr.EVENTERR.fail(NmsFEUtil.GetString("Problem in ThinEventAPIImpl.getPropertiesOfObject(). ")+e,null);				
            }
			return null;			
      }
      /**
       * This is the overload the skeleton dispatches to for getObjectNamesWithProps(Properties).
       */
      public Vector getObjectNamesWithProps(Properties props)throws RemoteException
      {
            if(apihandle == null)
            {
				apihandle = EventFE.getEventAPI();                                         
            } 
			if (apihandle == null)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method getObjectNamesWithProps "),2);			
				return null;
			}			
            try {
				return apihandle.getObjectNamesWithProps(props);
			}
			catch(RemoteException re)
			{
				throw re;
			}
			catch(Exception e)
			{
				NmsLogMgr.EVENTERR.fail(NmsFEUtil.GetString("Problem in ThinEventAPIImpl.getObjectNamesWithProps(). ")+e,null);				
            }
			return null;			
      }

      /**
       * The skeleton's no-argument getCompleteList case resolves to this method, not to the
       * userName form.
       */
      public Vector getCompleteList() throws RemoteException
      {
           if(apihandle == null)
           {
				apihandle = EventFE.getEventAPI();
           }
		   if (apihandle == null)
		   {
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method getCompleteList "),2);			
				return null;
           }
		   try {  
				return apihandle.getCompleteList();
		   }
		   catch(RemoteException re)
		   {
				throw re;
		   }
		   catch(Exception e)
		   {
				NmsLogMgr.EVENTERR.fail(NmsFEUtil.GetString("Problem in ThinEventAPIImpl.getCompleteList(). ")+e,null);				
		   }
		   return null;			
      }
      /**
       * Declares NmsStorageException as well as RemoteException. Nothing here catches either, so
       * both pass straight to the caller.
       */
      public int getEventWindowSize(String userName) throws RemoteException,NmsStorageException
      {
            if(apihandle == null)
            {
				apihandle = EventFE.getEventAPI();
            }
			if (apihandle == null)
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI reference is 'null' in the method getEventWindowSize "),2);			
				return -1;
			}			
			return apihandle.getEventWindowSize();
      }

}
