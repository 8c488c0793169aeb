/*
 * Exposes the alert API as an RMI object on the front end and forwards almost every call to a
 * backend AlertAPI held in alertapi. That reference comes from a remote lookup, or from
 * FaultMgr.alertapi when running in a single JVM. Observer and listener registrations fan out: the
 * proxy registers itself once with the backend and relays each update to the clients in
 * listOfObserver and listOfListener. After a backend failover it looks the API up again and
 * re-registers if clients are waiting. On shutdown it empties both lists and deregisters from the
 * backend.
 */
package com.adventnet.nms.fe.alert;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertAnnotation;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.alertdb.AlertObserver;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.ShutDownObserver;
import com.adventnet.nms.util.TimeoutException;
import com.adventnet.nms.util.XMLNode;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Serves both as the client-facing AlertAPI and as the single AlertObserver and AlertListener the
 * backend sees, so many front-end clients share one backend registration.
 */
public class AlertAPIProxyImpl extends UnicastRemoteObject implements AlertAPI,AlertObserver, AlertListener,BEFailOverListener,ShutDownObserver{
    /**
     * Target of every forwarded call; postBEFailOverNotification replaces it, so calls go to
     * whichever backend was looked up last.
     */
    private transient AlertAPI alertapi=null;
	/**
	 * Clients that receive update(Alert) and update(Vector); the proxy stays registered with the
	 * backend for alerts only while this list has entries.
	 */
	private transient Vector listOfObserver;
	/**
	 * Clients that receive update(XMLNode) and listenAlert; the backend listener registration
	 * follows this list being empty or not, as with listOfObserver.
	 */
	private transient Vector listOfListener;

    public AlertAPIProxyImpl() throws RemoteException
	{
	 	// Outside a single JVM the backend API has to be looked up remotely; inside one, the fault
	 	// manager's instance is used directly.
	 	if(!NmsMainFE.singleJVM)
	   		{
				try
				{
					alertapi =getAlertAPI();
				}
				catch(Exception ee) 
				{  
					// A failed lookup is only logged, so the object is still built and alertapi
					// stays null until a failover notification looks it up successfully.
					NmsLogMgr.ALERTERR.fail((NmsFEUtil.GetString("Problem in getting AlertAPI in AlertAPIProxyImpl ") +ee),null);
				}
			}
			else
			{
					alertapi=FaultMgr.alertapi;
			}
			// Both lists exist before the failover and shutdown registrations below, so those
			// callbacks never find them null.
			listOfObserver= new Vector();
			listOfListener= new Vector();
			PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
       	    PureServerUtils.registerForShutDown(this);
    }
  	public void pickUpAlert(Alert alert, String comment) throws RemoteException
	{
		// The pickUp, unPick, delete, clear, updateAlert and updateNotes forwards all call
		// backUpInProcess_Session before delegating; the other forwards in this class do not.
		PureServerUtils.backUpInProcess_Session();
		 alertapi.pickUpAlert(alert,comment);
	}

	public void pickUpAlert(String alertNo, String comment) throws RemoteException
	{
		PureServerUtils.backUpInProcess_Session();
		alertapi.pickUpAlert(alertNo,comment);
	}

	public void pickUpAlert(Alert alert, String comment, boolean autohistupdate) throws RemoteException,AccessDeniedException,UserTransactionException,FaultException
	{
		PureServerUtils.backUpInProcess_Session();
		 alertapi.pickUpAlert(alert,comment,autohistupdate);
	}
	
	public void unPickAlert(String alertNo, String comment) throws RemoteException
	{
		PureServerUtils.backUpInProcess_Session();
		 alertapi.unPickAlert(alertNo,comment);
	}
	
	public void unPickAlert(Alert alert, String comment, boolean autoHistoryUpdate) throws  RemoteException,AccessDeniedException,UserTransactionException,FaultException
	{
		PureServerUtils.backUpInProcess_Session();
	 	 alertapi.unPickAlert(alert,comment, autoHistoryUpdate);
	}

	public Alert getAlert(String alertNo) throws RemoteException
	{
	 // Read calls like this one return the backend result unchanged and let its exceptions
	 // propagate to the client.
	 return(alertapi.getAlert(alertNo));
	}

	public Vector getAlerts(Alert alert) throws RemoteException
	{
	 return (alertapi.getAlerts(alert));
	}

	public Vector getAlerts(Alert alert, Alert alert1) throws RemoteException,FaultException
	{
         return (alertapi.getAlerts(alert,alert1));
		}

  public void purgeAlertDB() throws RemoteException, NmsStorageException, UserTransactionException
	{
       alertapi.purgeAlertDB();
	}

  public String getAnnotationNotes(String alertNo) throws RemoteException
	{
        return (alertapi.getAnnotationNotes(alertNo));
	}
  
    public Vector getAnnotation(String alertNo) throws RemoteException,FaultException
	{
       return (alertapi.getAnnotation(alertNo));
	}

	public Vector getHistory(String alertNo) throws RemoteException,FaultException
	{
       return (alertapi.getHistory(alertNo));
	}

	public void addAnnotation(AlertAnnotation annoAlert) throws RemoteException,UserTransactionException,FaultException
	{
    alertapi.addAnnotation(annoAlert);
	}

	public void deleteAlert(Alert alertNo,boolean periodicPurgeReq)throws RemoteException,AccessDeniedException,UserTransactionException,FaultException
	{
		 PureServerUtils.backUpInProcess_Session();
	   alertapi.deleteAlert(alertNo,periodicPurgeReq);
	}

	public void deleteAlert(Alert alert) throws RemoteException
	{
		PureServerUtils.backUpInProcess_Session();
		alertapi.deleteAlert(alert);
	}

	public void deleteAlert(String alertNo) throws RemoteException
	{
		PureServerUtils.backUpInProcess_Session();
		alertapi.deleteAlert(alertNo);
	}

	public void clearAlert(Alert alert) throws RemoteException
	{
		PureServerUtils.backUpInProcess_Session();
		alertapi.clearAlert(alert);
	}

	public void clearAlert(Alert alert, boolean periodicPurge) throws RemoteException,AccessDeniedException,UserTransactionException,FaultException
	{
		PureServerUtils.backUpInProcess_Session();
		alertapi.clearAlert(alert,periodicPurge);
	}

	public void clearAlert(String alertNo) throws RemoteException
	{
		 PureServerUtils.backUpInProcess_Session();
		 alertapi.clearAlert(alertNo);
	}

	public boolean updateAlert(Alert alertNo) throws RemoteException,UserTransactionException,FaultException
	{
		PureServerUtils.backUpInProcess_Session();
	 return (alertapi.updateAlert(alertNo));
	}

	public boolean updateAlert(Alert alert, boolean switchAlerts) throws RemoteException,AccessDeniedException,UserTransactionException,FaultException
	{
		 PureServerUtils.backUpInProcess_Session();
	  return (alertapi.updateAlert(alert,switchAlerts));
	}
	
	public void updateNotes(Alert alert, String notes, String comment,boolean autohistupdate) throws RemoteException, AccessDeniedException,UserTransactionException,FaultException
	{
			PureServerUtils.backUpInProcess_Session();
		   alertapi.updateNotes(alert, notes,comment,autohistupdate);
	}

	public void updateNotes(Alert alert, String notes) throws RemoteException
	 {
		 	PureServerUtils.backUpInProcess_Session();
			alertapi.updateNotes(alert,notes);
	}
	
	
	public void updateNotes(String alertNo, String notes) throws RemoteException
	{
		  PureServerUtils.backUpInProcess_Session();
			alertapi.updateNotes(alertNo,notes);
	}
	
	
	public void updateNotes(String alertNo, String notes, String comment) throws RemoteException
	{
		 PureServerUtils.backUpInProcess_Session();
		 alertapi.updateNotes(alertNo,notes,comment);
	}
	
	
	public void updateNotes(Alert alert, String notes, String comment) throws RemoteException
	{
		 PureServerUtils.backUpInProcess_Session();
		alertapi.updateNotes(alert,notes,comment);
	}
	
	
	public int getMaxSeverityofAlerts() throws RemoteException
	{
	return(alertapi.getMaxSeverityofAlerts());
	}
	
	
	public int getAlertsCount(int severity) throws RemoteException
	{
     return (alertapi.getAlertsCount(severity));
	}

	public int getCriticalAlertsCount() throws RemoteException
	{
     return (alertapi.getCriticalAlertsCount());
 	}
	public int getMajorAlertsCount() throws RemoteException
  {
    return  (alertapi.getMajorAlertsCount());
  }

  public int getMinorAlertsCount() throws RemoteException
  {
   return  (alertapi.getMinorAlertsCount());
  }

  public int getWarningAlertsCount() throws RemoteException
  {
   return  (alertapi.getWarningAlertsCount());
  } 

  public int getClearAlertsCount() throws RemoteException
  {
    return (alertapi.getClearAlertsCount());
  }

	public  void saveAlertState() throws RemoteException
  {
    alertapi.saveAlertState();
  }


	public Vector getObjects(String category, Properties query) throws RemoteException, FaultException
	{
   return(alertapi.getObjects(category, query));
	}


/**
 * Returns true when the observer is newly added. Worked case: observer A finds the list empty, so
 * the proxy registers itself with the backend, A is added and true comes back. Observer B skips
 * the backend call and is added, returning true. Registering A again skips both steps and returns
 * false, and null returns false. Synchronized so the empty check and the add cannot interleave
 * with deregistration.
 */
public synchronized boolean registerForAlerts(AlertObserver observer) throws RemoteException
	{

		    boolean ret=false;
		    if(observer!=null)
			{
				if(listOfObserver.size()==0)
				{

						// If the backend registration throws, false is returned before the
						// observer is added, so the list stays empty and the next caller retries
						// the backend call.
						try
						{
						ret = alertapi.registerForAlerts(this);
						System.out.println(NmsFEUtil.GetString("AlertAPIProxy REGISTERED For Alerts"));
						}catch(Exception e)
							{e.printStackTrace(); return false;}

				}
			   // A new observer is added, and ret becomes true, even when the backend call above
			   // returned false.
			   if (!listOfObserver.contains(observer))  // To add  only  Differenet Observer
				{
				   	listOfObserver.addElement(observer);
				    ret=true;
				}
			}
	        return ret;

	}
	
	
	/**
	 * Vector.remove gives true only if the observer was present. Whenever the list is empty
	 * afterwards, the proxy deregisters from the backend, including when an absent observer is
	 * removed from an already empty list.
	 */
	public synchronized boolean deregisterForAlerts(AlertObserver observer) throws RemoteException {

		    boolean ret=false;
		    if(observer!=null)
			{
						ret=listOfObserver.remove(observer);
						if(listOfObserver.size()==0)
						{
							alertapi.deregisterForAlerts(this);
						}

			}
			return ret;

	}
	
	
	public boolean setAutoCommit(boolean mode) throws RemoteException, SQLException
	{
	return(alertapi.setAutoCommit(mode));
	}
	
	
	public Properties getPropertiesOfObject(String object) throws RemoteException, NmsStorageException, UserTransactionException
     {
     // The empty Properties is replaced by the backend result; transaction and storage failures
     // are logged with their cause and rethrown.
     Properties vAlerts = new Properties();
	 try{
      vAlerts  = alertapi.getPropertiesOfObject(object);
	 }catch(UserTransactionException e1){
	 				NmsLogMgr.ALERTERR.fail((NmsFEUtil.GetString("Problem in getting AlertAPI in AlertAPIProxyImpl ") +e1 ),e1);
					throw e1;
	 }catch(NmsStorageException e1){
	 				NmsLogMgr.ALERTERR.fail((NmsFEUtil.GetString("Problem in getting AlertAPI in AlertAPIProxyImpl ") +e1),e1);
					throw e1;
	 }
    return  vAlerts;
  }
	
  /**
   * On a transaction or storage failure the caller gets the empty Vector created below instead of
   * an exception, unlike getCompleteList and getPropertiesOfObject.
   */
  public Vector getObjectNamesWithProps(Properties queryProps) throws RemoteException

	{ Vector vAlerts=new Vector();
  try
  {
  vAlerts = alertapi.getObjectNamesWithProps(queryProps);
 }catch(UserTransactionException e1){//catching exception instead of propagating it
				NmsLogMgr.ALERTERR.fail((NmsFEUtil.GetString("Problem in getting AlertAPI in AlertAPIProxyImpl ")+e1),e1);
			}
			catch(NmsStorageException e1){
				NmsLogMgr.ALERTERR.fail((NmsFEUtil.GetString("Problem in getting AlertAPI in AlertAPIProxyImpl ")+e1),e1);
			}
  return vAlerts;}
	

	/**
	 * Both checked failures are logged and rethrown, so the initial empty Vector is never what the
	 * caller receives.
	 */
	public Vector getCompleteList() throws RemoteException, NmsStorageException, UserTransactionException
	{
		Vector vAlerts=new Vector();
		try{
	   vAlerts = alertapi.getCompleteList();
		}catch(NmsStorageException e1){
			NmsLogMgr.ALERTERR.fail((NmsFEUtil.GetString("Problem in getting AlertAPI in AlertAPIProxyImpl ")+e1),e1);
			throw e1;
		}catch(UserTransactionException e1){
			NmsLogMgr.ALERTERR.fail((NmsFEUtil.GetString("Problem in getting AlertAPI in AlertAPIProxyImpl ")+e1),e1);
			throw e1;
		}
	  return vAlerts;
	}

  public boolean isDatabaseMode() throws RemoteException
{
    return (alertapi.isDatabaseMode());
	}

	public String getGroupViewMode() throws RemoteException
{
    return (alertapi.getGroupViewMode());
	}
 
  public Vector getAlertsBasedOnGroupViewMode() throws RemoteException, FaultException
	{
	 return (alertapi.getAlertsBasedOnGroupViewMode());
	}

  public Vector getNextAlertBasedOnGroupViewMode(String alertID)
		throws RemoteException, FaultException
{
    return (alertapi.getNextAlertBasedOnGroupViewMode(alertID));
	}

  public int getAlertQueueSize() throws RemoteException
	{
     return(alertapi.getAlertQueueSize());
	}

  public int getTotalAlertCount() throws RemoteException, FaultException
	{
    return(alertapi.getTotalAlertCount());
	}

	public Alert getNextAlertBasedOnModtime(String alertID) throws RemoteException, FaultException
	{

       return(alertapi.getNextAlertBasedOnModtime(alertID));
	}


	public void deleteAlertAnnotation(String alertID) throws RemoteException, FaultException,UserTransactionException
	{

        alertapi.deleteAlertAnnotation(alertID);
	}
	public void deleteAlertHistory(String alertID) throws RemoteException,FaultException,UserTransactionException{
       alertapi.deleteAlertHistory(alertID);
	}


 	public Alert getOldestModifiedAlert() throws RemoteException, NmsStorageException
  {

       return(alertapi.getOldestModifiedAlert());
	}
	
	
	/**
	 * Mirrors registerForAlerts: the first listener triggers one backend addAlertListener(this),
	 * and a backend exception returns false without adding it. Later listeners only join
	 * listOfListener, while duplicates and null return false.
	 */
	public synchronized boolean addAlertListener(AlertListener listener) throws RemoteException {

		    boolean ret=false;
		    if(listener!=null)
			{
				if(listOfListener.size()==0)
				{

						try
						{
						ret = alertapi.addAlertListener(this);
						System.out.println(NmsFEUtil.GetString("AlertAPIProxy REGISTERED For Bulkdelete from FE"));
						}catch(Exception e)
							{e.printStackTrace(); return false;}

				}
			   if (!listOfListener.contains(listener))  // To add  only  Differenet Listener
				{
				   	listOfListener.addElement(listener);
				    ret=true;
				}
			}
	        return ret;

	}
	
	
	/**
	 * Whenever listOfListener is empty after the removal, the proxy removes itself from the
	 * backend; the return value says whether the listener was present.
	 */
	public synchronized boolean removeAlertListener(AlertListener listener) throws RemoteException {

		    boolean ret=false;
		    if(listener!=null)
			{
							ret=listOfListener.remove(listener);
							if(listOfListener.size()==0)
							{
							    alertapi.removeAlertListener(this);
							}

			}
			return ret;

	}
	
	
	public int getAlertCount(String object,int severity) throws RemoteException,FaultException{
	 return(alertapi.getAlertCount(object,severity));
	}
	
	
	public int getTotalAlertCount(String object) throws RemoteException,FaultException{
	 return(alertapi.getTotalAlertCount(object));
	}

public int getTotalAlertCount(String [] object) throws RemoteException,FaultException
{
	return (alertapi.getTotalAlertCount(object));
}

	public int getAlertCount(String[] objects, int severity) throws RemoteException,FaultException
{
		return (alertapi.getAlertCount(objects, severity));
	}

// LOCKING APIS
	public Alert checkOutIfAvailable(String objectId) throws RemoteException,TimeoutException,FaultException
{
		// Locking calls are forwarded unchanged, without the backUpInProcess_Session step used by
		// the mutating forwards.
		return (alertapi.checkOutIfAvailable(objectId));
	}

	public Alert checkOut(String objectId, int timeout) throws RemoteException,TimeoutException,FaultException
{
		 return (alertapi.checkOut(objectId,timeout));
	}

	public void unlock(Alert object) throws RemoteException,FaultException
{
		 alertapi.unlock( object);
	}

	public boolean checkWritePermission(Alert Obj) throws RemoteException,FaultException
{
		 return (alertapi.checkWritePermission(Obj));
	}

	public int getCurrentLockType(Alert Obj) throws RemoteException,FaultException
{
		return (alertapi.getCurrentLockType(Obj));
	}

	public void clearLockForObject(String objectName, int lockType) throws RemoteException,FaultException
{
		 alertapi.clearLockForObject(objectName,lockType);
	}

	public Alert lock(Alert object, int mode, int timeout) throws RemoteException,TimeoutException
{
		 return (alertapi.lock(object,mode,timeout));
	}


//******************** AlertObserver and AlertListener interface methods **********************************

public void update(Alert alert)throws RemoteException
{
			// Relays a backend alert to each local observer in list order; an exception from one
			// observer is printed and the loop goes on, so one failing client does not stop the
			// rest.
			Enumeration enumUpdate = listOfObserver.elements();

			while(enumUpdate.hasMoreElements()){

                try{
				    ((AlertObserver)enumUpdate.nextElement()).update(alert);
			       }catch(Exception e){e.printStackTrace();}

	       }

}

public void update(Vector vAlerts)throws RemoteException
{
				// Same relay for batch updates: every observer gets the whole Vector.
				Enumeration enumUpdate = listOfObserver.elements();

				while(enumUpdate.hasMoreElements()){

                 try{
		    	    ((AlertObserver)enumUpdate.nextElement()).update(vAlerts);
			       }catch(Exception e){e.printStackTrace();}
		        }

}

public void update(XMLNode xmlNode)throws RemoteException
{
				// XML updates come through the AlertListener side, so they go to listOfListener
				// rather than listOfObserver.
				Enumeration enumUpdate = listOfListener.elements();

				while(enumUpdate.hasMoreElements()){

                 try{
		    	    ((AlertListener)enumUpdate.nextElement()).update(xmlNode);
			       }catch(Exception e){e.printStackTrace();}
		        }

}
public void listenAlert(AlertActionInformer alertActInf) throws RemoteException
{
				// Each listener gets the same AlertActionInformer, and failures are printed and
				// skipped per listener.
				Enumeration enumUpdate = listOfListener.elements();

				while(enumUpdate.hasMoreElements()){

                 try{
		    	    ((AlertListener)enumUpdate.nextElement()).listenAlert(alertActInf);
			       }catch(Exception e){e.printStackTrace();}
		        }
}
//********************** overriden method for BEFailOverListener ***********************
	public void preBEFailOverNotification(BEFailOverEvent bfe){
         // Only logs; alertapi keeps its old reference until postBEFailOverNotification.
         NmsLogMgr.EVENTUSER.log("Communication break occured between BE and FE",4);
	}


	/**
	 * Reconnects to the new backend: it looks the API up again, then re-registers the proxy for
	 * each non-empty client list, so local clients keep receiving updates without registering
	 * again.
	 */
	public void postBEFailOverNotification(BEFailOverEvent bfe){
        String ipAddr = bfe.getNewBEHost();
					try{
              NmsLogMgr.ALERTUSER.log((NmsFEUtil.GetString(" INSIDE ALERTAPI postBEFailOverNotification(")+ipAddr+NmsFEUtil.GetString(")")),4);
							       // alertapi is assigned only when the lookup succeeds; on
							       // failure the method returns early, keeping the old reference
							       // and skipping re-registration.
							       alertapi =getAlertAPI();
							       NmsLogMgr.ALERTUSER.log((NmsFEUtil.GetString(" alertapi : ")+alertapi),4);
					}catch(Exception ee){ NmsLogMgr.ALERTERR.fail((NmsFEUtil.GetString("Reconnect Failed : Problem in getting AlertAPI in AlertAPIProxyImpl ") +ee),null);
					return;
					}


					// Re-registration happens only when observers exist, matching the rule that
					// the proxy is registered just while listOfObserver has entries; a failure is
					// logged and the listener step still runs.
					if(listOfObserver.size() >0)
					{
					   try
							{
								if((alertapi.registerForAlerts(this)))
								{
								   NmsLogMgr.ALERTUSER.log((NmsFEUtil.GetString("BEFailOver Operation : AlertAPIProxy REGISTERED For Alerts")),4);

								}
							}catch(Exception e)
							{
 		                       NmsLogMgr.ALERTERR.fail((NmsFEUtil.GetString("BEFailOver Operation Failed. AlertAPIProxy could not be registered For Alerts" )),e);

							}
					}
					// Same rule for listeners, attempted even if the observer re-registration
					// failed.
					if(listOfListener.size() >0)
					{
					   try
							{
								if((alertapi.addAlertListener(this)))
								{
								   NmsLogMgr.ALERTUSER.log((NmsFEUtil.GetString("BEFailOver Operation : AlertAPIProxy REGISTERED For Bulkdelete from FE")),4);

								}
							}catch(Exception e)
							{
 		                       NmsLogMgr.ALERTERR.fail((NmsFEUtil.GetString("BEFailOver Operation Failed. AlertAPIProxy could not be registered For Bulkdelete from FE" )),e);

							}
					}
	}


//******************************************************************************
 public void shutDown()
{

    // Each list is emptied, and its backend registration dropped, only if it had entries, so a
    // proxy that never registered makes no backend call; a RemoteException is printed and shutdown
    // continues.
    if(listOfObserver.size()!= 0)
    {
        listOfObserver.removeAllElements();
        if(listOfObserver.size()==0)
        {
		    try{
			   alertapi.deregisterForAlerts(this);
			   }catch(RemoteException re){re.printStackTrace();}
        }
    }
	  if(listOfListener.size()!= 0)
    {
        listOfListener.removeAllElements();
        if(listOfListener.size()==0)
        {
		    try{
			   alertapi.removeAlertListener(this);
			   }catch(RemoteException re){re.printStackTrace();}
        }
    }
   	System.out.println(NmsFEUtil.GetString("Successfully AlertAPIProxy deregistred from BE .."));
 }
//******************************************************************************
	private AlertAPI  getAlertAPI() throws Exception
			{
				try
				{
				// Looks up the backend object bound as AlertAPI; a failure is logged with its
				// cause and rethrown, and the constructor and the failover handler each catch it.
				return (AlertAPI)PureServerUtilsFE.lookupBEAPI("AlertAPI");
				}
				catch(Exception ee)
				{  
					NmsLogMgr.ALERTERR.fail((NmsFEUtil.GetString("Problem in getting AlertAPI in AlertAPIProxyImpl.") +ee),ee);
					throw ee;
				}

			}
/**
 * @return Alert Server Params in a properties object
 */

       
        public Properties getAlertModuleParams() throws RemoteException
       {
		   // Forwarded unchanged, like setAlertModuleParams below, whose InvalidParameterException
		   // reaches the caller from the backend.
		   return(alertapi.getAlertModuleParams());
	   }
       /**
        * Sets the Alert module Params
        * @param params parameters in properties object
        */ 
        public void setAlertModuleParams(Properties params) throws RemoteException,InvalidParameterException
        {
            alertapi.setAlertModuleParams(params);
        }   
}
