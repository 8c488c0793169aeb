/*
 * Exposes the alert store over RMI by forwarding each remote call to one FaultMgr, mostly through
 * its comapi, logger, alertforwarder, notifi and emgr members. The calls fall into two kinds.
 * Overloads that do not declare FaultException log failures through NmsLogMgr.ALERTERR and return
 * normally. Most overloads that declare it rethrow UserTransactionException or
 * AccessDeniedException unchanged and wrap storage, timeout and, in several, runtime failures in
 * FaultException with the original as cause. Most write calls run
 * PureServerUtils.backUpInProcess() before touching FaultMgr, and several act under the fixed
 * userName. Listener registrations are kept in alertList so that a later removal can find the
 * wrapper that was installed.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.TimeoutException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class AlertAPIImpl extends UnicastRemoteObject implements AlertAPI
{

   /**
    * Acting user passed to FaultMgr by addAnnotation, the deleteAlert and clearAlert overloads,
    * both updateAlert overloads and purgeAlertDB; methods that take a who or userName parameter
    * use that value instead.
    */
   String userName="RMIUser";	
   /**
    * Set once by the constructor; every method dereferences it, and only the observer and listener
    * methods check it for null first.
    */
   FaultMgr fmgr = null;
   /**
    * Maps each AlertListener given to addAlertListener to the AlertMessanger wrapper registered
    * with fmgr.notifi, so removeAlertListener can delete that same wrapper; it is also used to
    * reject duplicate registrations. Hashtable refuses null keys, so listeners must be checked for
    * null before use.
    */
   Hashtable alertList=null;

   /**
    * The implicit UnicastRemoteObject constructor exports this object for remote calls, which is
    * where the declared RemoteException can come from.
    */
   public AlertAPIImpl(FaultMgr mgr) throws RemoteException
   {
       fmgr=mgr;
       alertList=new Hashtable();
   }
/**
  * Registers the given AlertObserver with the FaultMgr's alert forwarder to receive Alert instances.
*/
   public boolean registerForAlerts( AlertObserver obs) throws RemoteException
   {

     // A null observer returns false before any wrapper is built.
     if( obs == null )
     {
            return false;
     }
     // The observer is wrapped in a new AlertDispatcher, and it is the wrapper, not the raw
     // observer, that is added to the forwarder.
     AlertDispatcher d= new AlertDispatcher(obs);

     // Returns false rather than failing when the FaultMgr or its forwarder is absent, so true
     // means the wrapper was handed to addObserver.
     if( fmgr != null && fmgr.alertforwarder != null)
     {
        fmgr.alertforwarder.addObserver(d);
        return(true);
     }
     return (false);
   }

/**
 * Deregisters the given AlertObserver from the FaultMgr.
 */
   public boolean deregisterForAlerts(AlertObserver obs) throws RemoteException
   {
     if( obs == null)
       return false;
     // A fresh AlertDispatcher is passed to deleteObserver, so whether the wrapper added by
     // registerForAlerts is removed depends on how the forwarder matches observers; true only
     // reports that the forwarder was present.
     AlertDispatcher dis= new AlertDispatcher(obs);
     if( fmgr != null && fmgr.alertforwarder != null )
     {
       fmgr.alertforwarder.deleteObserver(dis);
       return (true);
     }
     return(false);
   }

/**
 * Locks the alert matching the given Alert instance and the user using the given username.
 */

     public void pickUpAlert( Alert alert,  String who) throws RemoteException
     {
      // Called outside the try, so anything it throws reaches the remote caller directly. The
      // FaultMgr call passes false for both flags, and each checked failure is only logged, so the
      // caller cannot tell whether the pick-up happened.
      PureServerUtils.backUpInProcess();
      try
      {
        fmgr.pickupAlert( alert , who,false ,false );
      }

      catch ( UserTransactionException usrExp)
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException while pickUpAlert in AlertAPIImpl :"),usrExp);//No I18N

      }
      catch (AccessDeniedException e)
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException while pickUpAlert in AlertAPIImpl :"),e);//No I18N

      }

      catch  ( TimeoutException insExp )
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("TimeoutException while pickUpAlert in AlertAPIImpl :"),insExp);//No I18N

      }
      catch (NmsStorageException nmse)
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while pickUpAlert in AlertAPIImpl :"),nmse);//No I18N
      }

    }

	/**
	 * AccessDeniedException and UserTransactionException reach the caller unchanged, while
	 * TimeoutException and NmsStorageException are wrapped in FaultException keeping the original
	 * as cause. dealWithLock is forwarded, and the last pickupAlert argument is fixed at false.
	 */
	public void pickUpAlert( Alert alert,  String who, boolean dealWithLock ) throws RemoteException,AccessDeniedException, UserTransactionException,FaultException
    {
                try
                {
                     PureServerUtils.backUpInProcess();
                     fmgr.pickupAlert( alert , who,dealWithLock ,false);
                }
                catch (AccessDeniedException acExp)
                {
                      throw acExp;
                }
                catch (TimeoutException tmExp)
                {
                       throw new FaultException(tmExp.getMessage(),tmExp);
                }
                catch (UserTransactionException usrExp)
                {
                         throw usrExp;
                }
                catch (NmsStorageException nmse)
                {
                         throw new FaultException(nmse.getMessage(),nmse);
                }



    }

/**
 * Locks the alert with the given entity name for the user with the given username.
 */


	public void pickUpAlert( String entity,  String who) throws RemoteException
   {
     // backUpInProcess sits inside the try here, and the final catch of Exception also takes
     // RuntimeException, so every failure, checked or runtime, is logged and swallowed.
     try
     {
	   PureServerUtils.backUpInProcess();
	   fmgr.pickupAlert( entity , who);
	 }

   catch ( UserTransactionException usrExp)
   {
     //No I18N
     NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException while pickUpAlert in AlertAPIImpl :"),usrExp); 
    }
    catch (AccessDeniedException accExp)
   {
     // No I18N
     NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException while pickUpAlert in AlertAPIImpl :"),accExp); 
    }
    catch  ( TimeoutException tmExp )
    {
     //No I18N
     NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("TimeoutException while pickUpAlert in AlertAPIImpl :"),tmExp); 
    }
    catch (NmsStorageException nmse)
    {
      //No I18N
      NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while pickUpAlert in AlertAPIImpl :"),nmse); 
    }
	catch(Exception e)
    {
      //No I18N
      NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while pickUpAlert in AlertAPIImpl :"),e); 
    }
}
/**
  * Unlocks the alert with the given entity name if the username locked the same.
  */

public void unPickAlert( String entity, String who) throws RemoteException
{
   // As in pickUpAlert(String, String), every exception, including runtime ones and any from
   // backUpInProcess, is logged and swallowed, so the caller never learns of a failure.
   try
   {
   	 PureServerUtils.backUpInProcess();
	 fmgr.unPickAlert( entity , who);
   }
   catch(UserTransactionException usrExp )
   {
     //NO I18N
     NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException while unpickUpAlert in AlertAPIImpl :"),usrExp); 
   }
   catch(NmsStorageException nmse)
   {
     //NO I18N
     NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while unPickAlert in AlertAPIImpl :"),nmse); 
   }
   catch(Exception e)
   {
     //NO I18N
     NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while unPickAlert in AlertAPIImpl :"),e); 
   }

}

    /**
     * Unlike the three-argument pickUpAlert, runtime failures are wrapped in FaultException as
     * well. AccessDeniedException is declared but has no catch here. dealWithLock is forwarded,
     * and the last argument is fixed at false.
     */
    public void unPickAlert( Alert alert ,  String who, boolean dealWithLock) throws RemoteException,AccessDeniedException,UserTransactionException,FaultException
    {
            try
            {
	          PureServerUtils.backUpInProcess();
                  fmgr.unPickAlert( alert ,  who,dealWithLock,false );
            }
            catch(UserTransactionException usrExp)
            {
                  throw usrExp;
            }
            catch (RuntimeException runExp)
            {
                  throw new FaultException(runExp.getMessage(),runExp);
            }
            catch(NmsStorageException nmse)
            {
                  throw new  FaultException(nmse.getMessage(),nmse);
            }

    }

    public Alert getAlert(String entity) throws RemoteException
    {
	  // Stays null when the lookup fails, so a null result means either no object was returned or
	  // a failure was logged. A stored object that is not an Alert fails the cast, and that
	  // failure lands in the Exception catch and is logged.
	  Alert alert= null;
	  try
      {
          alert=(Alert)fmgr.comapi.getObject(entity);
      }
      catch(UserTransactionException usrExp )
      {
	     //No I18N
         NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException thrown accessing the Alert object in method getAlert(String) in AlertAPI :")+entity,usrExp); 
      }
      catch(NmsStorageException nse )
      {
           //No I18N
         NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException thrown accessing the Alert object in method getAlert(String) in AlertAPI :")+entity,nse); 
      }
      catch(Exception ex)
      {
	    //No I18N
         NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown accessing the Alert object in method getAlert(String) in AlertAPI : ")+entity,ex); 
      }
	  return alert;

  }

   public Vector getAlerts( Alert alert) throws RemoteException
   {
    Vector v= new Vector();
    // The template alert is turned into match properties by AlertFilter. The matching object names
    // are then loaded one at a time through comapi.
    AlertFilter filter= new AlertFilter(alert);
    String entity= null;
    try
    {
    Vector objectNamesVector=fmgr.getObjectNamesWithProps(filter.getFilterProperties());
    // A null name list returns null rather than an empty Vector, so callers must handle both.
    if(objectNamesVector==null)
      return null;
    Enumeration e=objectNamesVector.elements();
    while(e.hasMoreElements())
    {
      entity=(String )e.nextElement();
      Alert alt;
      // Per-entity failures are logged and that entity skipped, so the result can be partial; a
      // null object is skipped without logging.
      try
      {
      alt=(Alert)fmgr.comapi.getObject(entity);
      if(alt!=null)
        v.addElement(alt);
      }
      catch(UserTransactionException usrExp )
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException thrown accessing the Alert object in method getAlerts(Alert) in AlertAPI : ")+entity,usrExp); 
      }
      catch(NmsStorageException nse )
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException thrown accessing the Alert object in method getAlerts(Alert) in AlertAPI : ")+entity,nse); 
      }
      catch(Exception ex)
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown accessing the Alert object in method getAlerts(Alert) in AlertAPI : ")+entity,ex); 
      }
    }
    }
    catch(NmsStorageException nse )
    {
      NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException thrown accessing the Alert object in method getAlerts(Alert) in AlertAPI : ")+entity,nse); 
    }
    catch(UserTransactionException usrExp )
    {
      NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException thrown accessing the Alert object in method getAlerts(Alert) in AlertAPI : ")+usrExp,usrExp); 
    }
    return v;
  }

   public Vector getAlerts( Alert alert1, Alert alert2) throws RemoteException,FaultException
  {
    Vector v= new Vector();
    // Same lookup as getAlerts(Alert) with a filter built from two templates, but any single
    // failed load aborts the whole call with a FaultException instead of returning a partial list.
    AlertFilter filter= new AlertFilter(alert1, alert2);
    String entity= null;
    try
    {
      Vector objectNamesVector=fmgr.getObjectNamesWithProps(filter.getFilterProperties());
     	 // As in the single-template form, a null name list returns null rather than an empty
     	 // Vector.
     	 if(objectNamesVector==null)
            return null;
	    Enumeration e=objectNamesVector.elements();
	    while(e.hasMoreElements())
	    {
         entity=(String )e.nextElement();
         Alert alt;
         try
         {
          alt=(Alert)fmgr.comapi.getObject(entity);
          if(alt!=null)
          v.addElement(alt);
         }
         catch(UserTransactionException usrExp )
         {
           throw new FaultException(usrExp.getMessage(),usrExp);
         }
         catch(RuntimeException runExp )
         {
           throw new FaultException(runExp.getMessage(),runExp); 
         }
         catch(NmsStorageException nse )
         {
           throw new FaultException(nse.getMessage(),nse);
         }
	   }



    }
    catch(NmsStorageException nmsExp)
    {
       NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException in AlertAPIImpl while getting Object name with Properties")+nmsExp,nmsExp);
       throw new FaultException(nmsExp.getMessage(),nmsExp);
    }
    catch(UserTransactionException usrExp)
    {
       throw new FaultException(usrExp.getMessage(),usrExp);
    }
   return v;
}

 public String getAnnotationNotes(String entity) throws RemoteException
{
        // No exception translation: anything unchecked that comapi.getAnnotationNotes throws
        // reaches the RMI caller as is.
        return fmgr.comapi.getAnnotationNotes( entity );
}

public Vector getAnnotation(String entity) throws RemoteException,FaultException
{
    // Every failure, runtime ones included, is turned into FaultException, so the remote caller
    // handles one checked type; getHistory below maps failures the same way.
    try
    {
       return fmgr.comapi.getAnnotation( entity );
    }
    catch(RuntimeException runExp)
    {
      throw new FaultException(runExp.getMessage(),runExp);
    }
    catch(NmsStorageException nmse)
    {
       throw new FaultException(nmse.getMessage(),nmse);
    }
    catch(UserTransactionException userTran)
    {
       throw new FaultException(userTran.getMessage(),userTran);
    }
}

public Vector getHistory(String entity) throws RemoteException,FaultException
{
    try
    {
       return fmgr.comapi.getHistory( entity );
    }
    catch(RuntimeException runExp)
    {
      throw new FaultException(runExp.getMessage(),runExp);
    }
    catch(NmsStorageException nmse)
    {
      throw new FaultException(nmse.getMessage(),nmse);
    }
    catch(UserTransactionException userTran)
    {
      throw new FaultException(userTran.getMessage(),userTran);
     }

}

public void addAnnotation(AlertAnnotation altan) throws RemoteException,UserTransactionException,FaultException
{
	try
	{
		// Records the annotation under the fixed userName, not under a user supplied by the
		// caller; transaction failures pass through, and runtime and storage failures become
		// FaultException.
		fmgr.addAnnotation(altan,userName);
	}
	catch( UserTransactionException usrExp)
	{
		  throw usrExp;
	}
    catch(RuntimeException runExp)
    {
       throw new FaultException(runExp.getMessage(),runExp);
    }
    catch(NmsStorageException nse)
    {
       throw new FaultException(nse.getMessage(),nse);
    }

}
 @Override
 public void deleteAlert( Alert alert,boolean dealWithLock ) throws RemoteException,AccessDeniedException, UserTransactionException,FaultException
 {
	 try
   {
      PureServerUtils.backUpInProcess();
      // Runs as userName with the caller's dealWithLock; unlike the single-argument overloads,
      // access, transaction and storage failures reach the caller instead of being logged.
      fmgr.deleteAlert( alert ,userName,dealWithLock);
   }
   catch( UserTransactionException usrExp)
   {
     throw usrExp;
   }
   catch (AccessDeniedException accExp)
   {
      throw accExp;
   }
   catch (NmsStorageException nmse)
   {
       throw new FaultException(nmse.getMessage(),nmse);
   }


 }

  public void deleteAlert( Alert alert) throws RemoteException
  {
      PureServerUtils.backUpInProcess();
      try
      {
          // Deletes by the alert's key rather than by the object itself; a null alert throws
          // NullPointerException here, which none of the catches handles.
          fmgr.deleteAlert( alert.getKey() ,userName);
      }
      catch( UserTransactionException usrExp)
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException  while deleting the  Alert"),usrExp);
      }
      catch (NmsStorageException nmse)
      {
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while deleting Alert in AlertAPIImpl :"),nmse);
      }
  }
  public void deleteAlert( String entity) throws RemoteException
  {
      try
      {
          PureServerUtils.backUpInProcess();
          // Deletes by entity name under userName; checked failures are logged and swallowed, so
          // the caller gets no sign of failure.
          fmgr.deleteAlert( entity,userName);
      }
      catch( UserTransactionException usrExp)
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException  while deleting the  Alert"),usrExp);
      }
      catch (NmsStorageException nmse)
      {
        //No I18N
         NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while deleting the Alert in AlertAPIImpl :"),nmse);
      }
  }

  public void clearAlert( Alert alert) throws RemoteException
  {
	PureServerUtils.backUpInProcess();
	try
	{
  		// Passes dealWithLock as false. An AccessDeniedException is logged with the alert and the
  		// method returns, and the other checked failures are logged likewise, so nothing reaches
  		// the caller.
  		fmgr.clearAlert( alert ,false,userName);
	}
    catch (AccessDeniedException acc)
	{
	   // No I18N
	    NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException thrown while locking the Alert object in AlertAPIImpl.clearAlert ")+alert,acc);
	    return;
	}
   	catch( UserTransactionException usrExp)
	{
      //No I18N
      NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException  while clearing the  Alert"),usrExp);
	}
	catch (NmsStorageException nmse)
	{
      //No I18N
      NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while clearing Alert in AlertAPIImpl :"),nmse);
	}

  }

   public void clearAlert( Alert alert,boolean dealWithLock )throws RemoteException,AccessDeniedException,UserTransactionException,FaultException
   {
	    try
		{
			PureServerUtils.backUpInProcess();
			// Same clear as clearAlert(Alert), but the lock flag comes from the caller and
			// failures are propagated, with storage errors wrapped in FaultException.
			fmgr.clearAlert( alert ,dealWithLock,userName);
		}
        catch( UserTransactionException usrExp)
		{
			throw usrExp;
		}
        catch (NmsStorageException nmse)
       	{
			throw new FaultException(nmse.getMessage(),nmse);
		}
        catch (AccessDeniedException  accExp)
		{
			throw accExp; 
		}
    
   }

  public void clearAlert( String entity) throws RemoteException
  {
     try
	 {
	   		PureServerUtils.backUpInProcess();
      		// Clears by entity name under userName; failures are only logged.
      		fmgr.clearAlert( entity,userName);
	 }
     catch( UserTransactionException usrExp)
	 {
          	//No I18N
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException  while clearing the  Alert"),usrExp);
     }
     catch (NmsStorageException nmse)
     {
            //No I18N
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while clearing Alert in AlertAPIImpl :"),nmse);
     }

   }

  public boolean updateAlert( Alert alert,boolean dealWithLock) throws RemoteException,AccessDeniedException, UserTransactionException,FaultException
  {
	  try
	  {
	  	  	PureServerUtils.backUpInProcess();
	  	  	// The boolean from FaultMgr.updateAlert is returned unchanged. TimeoutException is not
	  	  	// in this method's throws list, so it is wrapped in FaultException.
	  	  	return(fmgr.updateAlert( alert,userName,dealWithLock));
	  }
      catch( UserTransactionException usrExp)
	  {
			throw usrExp;
      }
      catch (TimeoutException  tmExp)
      {
			throw new FaultException(tmExp.getMessage(),tmExp);
	  }
	  catch (AccessDeniedException  accExp)
      {
			throw accExp; 
	  }
      catch (NmsStorageException nmse)
      {
			throw new FaultException(nmse.getMessage(),nmse);
      }

  }
   public boolean updateAlert( Alert alert)  throws RemoteException,UserTransactionException,FaultException
   {
		PureServerUtils.backUpInProcess();
		try
		{
			// Passes false for dealWithLock. This signature does not declare
			// AccessDeniedException, so that failure is wrapped in FaultException along with
			// timeout, runtime and storage failures.
			return(fmgr.updateAlert( alert,userName,false));
		}
        catch( UserTransactionException usrExp)
	    {
			throw usrExp;
		}
        catch (TimeoutException  tmExp)
		{
			throw new FaultException(tmExp.getMessage(),tmExp);
		}
        catch (AccessDeniedException  accExp)
		{
			throw new FaultException(accExp.getMessage(),accExp);
		}
		catch(RuntimeException runExp)
		{
			throw new FaultException(runExp.getMessage(),runExp);
		}
		catch (NmsStorageException nmse)
		{
		   throw new FaultException(nmse.getMessage(),nmse);
		}

   }
/**
 * Updates the Notes in the given Alert with the new Notes.
 */
   public void updateNotes( Alert alert,  String notes) throws RemoteException
    {
       try
       {
       		PureServerUtils.backUpInProcess();
       		// Two-argument form with no user passed; failures are only logged.
       		fmgr.updateNotes( alert, notes);
	   }
       catch( UserTransactionException usrExp)
       {
         //No I18N
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException while updating notes  in AlertAPIImpl :"),usrExp);
       }
       catch (NmsStorageException nmse)
       {
            //No I18N
           NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while updating notes in AlertAPIImpl :"),nmse);
       }

    }
     public void updateNotes( Alert alert,  String who,  String notes, boolean dealWithLock)throws RemoteException,AccessDeniedException,UserTransactionException,FaultException
     {
          try
		  {
				PureServerUtils.backUpInProcess();
				// Forwards the caller's who and dealWithLock with the final flag fixed at false;
				// access and transaction failures propagate, and storage failures are wrapped.
				fmgr.updateNotes( alert ,who, notes, dealWithLock,false);
		  }
         catch( UserTransactionException usrExp)
		  {
				throw usrExp;
		  }
         catch (NmsStorageException nmse)
		  {  	
				throw new FaultException(nmse.getMessage(),nmse);
		  }
         catch (AccessDeniedException accExp)
		  {
				throw accExp;
		  }

	}
  public void updateNotes( String entity,  String notes) throws RemoteException
  {
       try
       {
       		PureServerUtils.backUpInProcess();
       		// Entity-name counterpart of updateNotes(Alert, String), with the same log-only
       		// handling.
       		fmgr.updateNotes( entity,notes);
       }
       catch( UserTransactionException usrExp)
	   {
       		//No I18N
       		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException while updating notes  in AlertAPIImpl :"),usrExp);
	   }
       catch (NmsStorageException nmse)
       {
            //No I18N
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while updating notes in AlertAPIImpl :"),nmse);
       }
  }

   public void updateNotes( String entity,  String userName,  String notes) throws RemoteException
    {
		PureServerUtils.backUpInProcess();
		try
        {
         	 // The userName parameter hides the field, so the name given by the caller, not the
         	 // fixed userName, is passed to FaultMgr, with both flags false. The early return
         	 // after the AccessDeniedException log ends the method just as the other catches do.
         	 fmgr.updateNotes( entity,userName,notes,false,false);
        }
        catch (AccessDeniedException acc)
	    {
			// No I18N
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException thrown while locking the Alert object in AlertAPiImpl.updateNotes -entity ")+entity,acc);
			return;
	    }
	    catch( UserTransactionException usrExp)
        {
    		// No I18N
        	NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException while updating notes  in AlertAPIImpl :"),usrExp);
        }
        catch( TimeoutException tmExp)
        {
    		// No I18N
        	NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("TimeoutException while updating notes  in AlertAPIImpl :"),tmExp);
        }
        catch (NmsStorageException nmse)
        {
        	// No I18N
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while updating notes in AlertAPIImpl :"),nmse);
        }


        }
     public void updateNotes( Alert alert,  String userName,  String notes) throws RemoteException
      {
          PureServerUtils.backUpInProcess();
          try
          {
          	     // Alert counterpart of the entity overload above. The caller's userName parameter
          	     // again hides the field, and access, transaction and storage failures are all
          	     // logged rather than thrown.
          	     fmgr.updateNotes( alert,userName,notes,false,false);
          }
          catch (AccessDeniedException acc)
		  {
          		//No I18N
          		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException thrown while locking the Alert object in AlertAPiImpl.updateNotes-Alert ")+alert ,acc );
          		return;
		  }
          catch( UserTransactionException usrExp)
          {
                        //No I18N
          	NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException while updating notes  in AlertAPIImpl :"),usrExp);
          }
          catch (NmsStorageException nmse)
		  {
          		//No I18N
          		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while updating notes in AlertAPIImpl :"),nmse);
		  }


          }

/**
 * Returns the maximum Severity of all the Alerts in the Database.
 * @return maximum severity of all the Alerts.
 */
      public int getMaxSeverityofAlerts() throws RemoteException
      {
          // getAllAlertCounts yields a Properties keyed by severity name, with each count held as
          // a string. Keys whose value is not a known severity are skipped.
          Properties  prop = fmgr.getAllAlertCounts();

          SeverityInfo sevInfo = SeverityInfo.getInstance();
          // Returned unchanged when no known severity has a non-zero count, including when prop is
          // empty.
          int maxSeverity = sevInfo.getSpecialPurposeSeverity();
          String temp;
          int newSeverity;
          // Hashtable enumeration order is not defined, so the first non-zero entry seeds
          // maxSeverity whatever it is, and later entries replace it only when compare ranks them
          // higher. Example: entries visited as X (count "2", value 4), Y (count "0") and Z (count
          // "1", value 1) give 4 from X, skip Y, and keep 4 unless compare(1, 4) is positive.
          boolean firstCheck = true;

          Enumeration e = prop.keys();

          while( e.hasMoreElements())
          {
              String key = (String)e.nextElement();
              temp = prop.getProperty(key);
              int ifContains = sevInfo.getValue(key);
              if(sevInfo.contains(ifContains))
              {
                  // Zero is tested as the exact string "0", so counts are compared as text, not
                  // parsed.
                  if(firstCheck && !temp.equals("0"))//No I18N
                  {
                      maxSeverity = sevInfo.getValue(key);
                      firstCheck = false;
                      continue;
                  }

                  if(!temp.equals("0"))//No I18N
                  {
                      try
                      {
                          newSeverity = sevInfo.getValue(key);
                          if(sevInfo.compare(newSeverity,maxSeverity)>0)
                              maxSeverity = newSeverity;
                      }
                      catch(Exception ee)
                      {
                          System.err.println(NmsUtil.GetString("Exception while comparing severities in AlertAPI ")+ee);//No I18N
                      }
                  }
              }
          }
          return maxSeverity;
      }

/**
 * Find the number of Alerts in the given severity level.
 * @param severity The severity level, the number of Alerts are required for..
 * @return Number of Alerts in the given severity level.
 */
      public int getAlertsCount( int severity) throws RemoteException
      {
          Properties  prop = fmgr.getAllAlertCounts();
          String sevName = SeverityInfo.getInstance().getName(severity);
          // An unknown severity has no name and keeps "0", giving 0. A known name with no entry
          // becomes "", and a non-numeric value also fails to parse; both give 0. A property value
          // of "12" returns 12.
          String temp = "0";
          if(sevName != null)
          {
              temp = prop.getProperty(sevName);
              if(temp == null)//No I18N
                  temp = "";//No I18N
          }
          try
          {
              return Integer.parseInt(temp);
          }
          catch(NumberFormatException nfe)
          {
              return 0;
          }
      }

      public int getCriticalAlertsCount() throws RemoteException
      {
          SeverityIterator iterator = SeverityInfo.getInstance().getIterator();
          // Starts from the highest severity the iterator knows. If it has no alerts, one other
          // severity that compare ranks at the same level is tried once and its count used
          // instead. The special-purpose severity from getEqualLevelOfSeverityIfAny means no such
          // peer exists, and the zero stands.
          iterator.moveToHighest();
          int severity = iterator.getCurrent();
          int count = getAlertsCount(severity);
          if(count == 0)
          {
              severity = getEqualLevelOfSeverityIfAny(severity);
              if(severity != SeverityInfo.getInstance().getSpecialPurposeSeverity())
                  count = getAlertsCount(severity);
          }
          return count;
      }

      public int getMajorAlertsCount() throws RemoteException
      {
          SeverityIterator iterator = SeverityInfo.getInstance().getIterator();
          iterator.moveToHighest();
          // Same zero-count fallback as getCriticalAlertsCount, starting from the severity
          // getPreviousCriticality() returns from the highest position.
          int severity = iterator.getPreviousCriticality();
          int count = getAlertsCount(severity);
      	if(count == 0)
          {
              severity = getEqualLevelOfSeverityIfAny(severity);
              if(severity != SeverityInfo.getInstance().getSpecialPurposeSeverity())
                  count = getAlertsCount(severity);
          }
          return count;

      }

      public int getMinorAlertsCount() throws RemoteException
      {
          SeverityIterator iterator = SeverityInfo.getInstance().getIterator();
          iterator.moveToHighest();
          // Same fallback, starting from getPreviousCriticality(2) taken from the highest
          // position.
          int severity = iterator.getPreviousCriticality(2);
          int count = getAlertsCount(severity);
      	if(count == 0)
          {
              severity = getEqualLevelOfSeverityIfAny(severity);
              if(severity != SeverityInfo.getInstance().getSpecialPurposeSeverity())
                  count = getAlertsCount(severity);
          }
          return count;

      }

      public int getWarningAlertsCount() throws RemoteException
      {
          SeverityIterator iterator = SeverityInfo.getInstance().getIterator();
          iterator.moveToHighest();
          // Same fallback, starting from getPreviousCriticality(3) taken from the highest
          // position.
          int severity = iterator.getPreviousCriticality(3);
          int count = getAlertsCount(severity);
       	if(count == 0)
          {
              severity = getEqualLevelOfSeverityIfAny(severity);
              if(severity != SeverityInfo.getInstance().getSpecialPurposeSeverity())
                  count = getAlertsCount(severity);
          }
          return count;
      }

    public int getClearAlertsCount() throws RemoteException
    {
        // The clear count has no equal-level fallback: a zero from getAlertsCount is returned as
        // is.
        int clear=SeverityInfo.getInstance().getClear();
        return getAlertsCount(clear);
    }


public void saveAlertState() throws RemoteException
{
    // Delegates straight to FaultMgr.saveState with no exception translation.
    fmgr.saveState();
}

    public Properties getPropertiesOfObject(String alentity ) throws RemoteException,UserTransactionException,NmsStorageException
    {
        // Checked storage and transaction exceptions reach the remote caller unchanged, without
        // wrapping.
        return fmgr.getPropertiesOfAlert( alentity  );
    }

    public Vector getObjectNamesWithProps( Properties p) throws RemoteException,NmsStorageException,UserTransactionException
     {
         Vector vect = new Vector();
         try
         {
             // The initial Vector is replaced by the FaultMgr result, so a null from FaultMgr is
             // returned as null; both checked exceptions are rethrown unchanged.
             vect = fmgr.getObjectNamesWithProps( p);
             return vect;
         }
         catch( NmsStorageException nmsExp )
         {
             throw nmsExp;
         }
         catch( UserTransactionException usrExp )
         {
             throw usrExp;
         }


     }

     public Vector getCompleteList() throws RemoteException,UserTransactionException,NmsStorageException
     {
         Vector vect = new Vector();
         try
         {
             // An empty Properties places no match criteria on the name query.
             Properties p = new Properties();

             vect = fmgr.getObjectNamesWithProps( p);
             return vect;
         }
         catch( NmsStorageException nmsExp )
         {
             throw nmsExp;
         }
         catch( UserTransactionException usrExp )
         {
             throw usrExp;
         }
     }

     public Vector getObjects( String classname ,Properties match ) throws RemoteException,FaultException
     {
         Vector vect = null;
         // A null match returns null at once without querying comapi.
         if(match == null)
             return null;
         try
         {
             vect =fmgr.comapi.getObjects( classname ,match );
             return vect;
         }
         catch(NmsStorageException nse)
         {
             throw new FaultException(nse.getMessage(),nse);
         }
         catch (UserTransactionException usrExp)
         {
             throw new FaultException(usrExp.getMessage(),usrExp);
         }
         catch (RuntimeException runExp)
         {
             throw new FaultException(runExp.getMessage(),runExp);
         }
     }

    public boolean setAutoCommit(boolean b) throws RemoteException,SQLException
    {
         // SQLException from comapi reaches the caller unwrapped, as the signature declares.
         return fmgr.comapi.setAutoCommit(b)  ;
    }

    public void purgeAlertDB() throws RemoteException,NmsStorageException,UserTransactionException
    {
       // Purges under the fixed userName; storage and transaction exceptions propagate unchanged.
       fmgr.purgeAlertDB(userName);
    }

    public boolean isDatabaseMode() throws RemoteException
    {
        return fmgr.comapi.isDatabaseMode();
    }

    public String getGroupViewMode()throws RemoteException
    {
        return fmgr.getGroupViewMode();
    }

    public Vector getAlertsBasedOnGroupViewMode() throws RemoteException,FaultException
    {
      try
       {
          // Storage and transaction failures become FaultException, while runtime failures pass
          // through unwrapped; getNextAlertBasedOnGroupViewMode and getNextAlertBasedOnModtime
          // follow the same mapping.
          return fmgr.getAlertsBasedOnGroupViewMode();
       }
       catch(NmsStorageException  nse)
       {
           throw new FaultException(nse.getMessage(),nse);
       }
       catch(UserTransactionException userTran)
       {
           throw new FaultException(userTran.getMessage(),userTran);
       }
    }

    public Vector getNextAlertBasedOnGroupViewMode( String groupName)throws RemoteException,FaultException
    {
        try
        {
          // groupName is passed to FaultMgr unchanged.
          return fmgr.getNextAlertBasedOnGroupViewMode(groupName);
        }
       catch(NmsStorageException  nse)
       {
           throw new FaultException(nse.getMessage(),nse);
       }
       catch(UserTransactionException userTran)
       {
           throw new FaultException(userTran.getMessage(),userTran);
       }
    }



    public int getTotalAlertCount() throws RemoteException,FaultException
    {
        String query;
        int total=0;
        try
        {
            // Counts every row of the Alert table with a literal SQL statement run by fmgr.logger,
            // and the count is returned as reported.
            query="select count(*) from Alert";//No I18N
            total=fmgr.logger.getAlertCountFromDB(query);

        }
    	catch(NmsStorageException nmsExp)
    	{
            throw new FaultException(nmsExp.getMessage(),nmsExp);
    	}
        catch(UserTransactionException usrExp)
        {
            throw new FaultException(usrExp.getMessage(),usrExp);
        }

        return total;

    }
    public int getAlertQueueSize() throws RemoteException
    {
        // Plain pass-through with no exception handling.
        return fmgr.getAlertQueueSize();
    }

    // Internal Function
    private int getEqualLevelOfSeverityIfAny(int severity)
    {
        // Scans the names from getNames(3) in order and returns the value of the first one that
        // compare ranks equal to the input. Example: if the names resolve to 5, 7 and 9,
        // compare(7, 5) is non-zero and compare(7, 9) is 0, then an input of 7 returns 9. When
        // none qualifies, the special-purpose severity is returned, which the count methods treat
        // as no peer.
        SeverityInfo sevInfo = SeverityInfo.getInstance();
        Vector names = sevInfo.getNames(3);
        int sev;
        for(int i = 0;i < names.size();i++)
        {
            String temp =(String)names.elementAt(i);
            sev = sevInfo.getValue(temp);
            // An entry whose value equals the input is passed over, so only a distinct severity is
            // ever returned.
            if(sevInfo.compare(severity,sev) == 0)
                if(severity != sev)
                    return sev;
        }
        return SeverityInfo.getInstance().getSpecialPurposeSeverity();
    }

    public Alert getNextAlertBasedOnModtime(String entity )throws RemoteException,FaultException
    {
        try
       {
          return fmgr.getNextAlertBasedOnModtime(entity);
       }
       catch(NmsStorageException  nse)
       {
           throw new FaultException(nse.getMessage(),nse);
       }
       catch(UserTransactionException userTran)
       {
           throw new FaultException(userTran.getMessage(),userTran);
       }
    }

   public void deleteAlertAnnotation(String entity)throws RemoteException,FaultException,UserTransactionException
   {
	   try
	   {    	
		   // RuntimeException is caught first and wrapped. UserTransactionException passes through
		   // unchanged, and any other exception, checked ones included, becomes FaultException.
		   fmgr.deleteAlertAnnotation(entity);   
	   }
       catch( RuntimeException runExp )
	   {
            throw new FaultException(runExp.getMessage(),runExp);
	   }
       catch( UserTransactionException userTran )
	   {
            throw userTran;
	   }
       catch(Exception ee)
	   {
            throw new FaultException(ee.getMessage(),ee);
	   }
       }
    
    public void deleteAlertHistory(String entity)throws RemoteException,FaultException,UserTransactionException
    {
	    try
	    {
	    	// Same exception mapping as deleteAlertAnnotation.
	    	fmgr.deleteAlertHistory(entity);  
	    }
        catch( RuntimeException runExp )
	    {
            throw new FaultException(runExp.getMessage(),runExp);
	    }
        catch( UserTransactionException userTran )
	    {
            throw userTran;
	    }
        catch(Exception ee)
	    {
             throw new FaultException(ee.getMessage(),ee);
	    }
	}
    
    public Alert getOldestModifiedAlert()throws RemoteException,NmsStorageException
    {
    	// NmsStorageException propagates unwrapped.
    	return fmgr.getOldestModifiedAlert();
    }
    /**
     * Adds a AlertListener for listening to Alert events
     * @param obs the AlertListener to add
     */
	@Override
	public boolean addAlertListener(AlertListener obs) throws RemoteException
	{
		// A null listener or missing FaultMgr returns false first, which also keeps a null key out
		// of alertList.
		if((obs==null)||(fmgr==null))
            return(false);
		
        // Without an event handler on the event manager nothing is registered, so no
        // half-registration is left behind.
        if(fmgr.emgr.amEventHandler==null)
           return(false);
		
		 // A listener already in alertList is refused, so each listener has at most one wrapper in
		 // fmgr.notifi.
		 if(alertList.containsKey(obs))
          return(false);

		// The wrapper receives notifications from fmgr.notifi, while the raw listener is handed to
		// the event handler. The pair is recorded last, so alertList holds only listeners for
		// which both registrations ran.
		AlertMessanger alertDis =new AlertMessanger(obs);	
		fmgr.notifi.addObserver(alertDis);
		fmgr.emgr.amEventHandler.regiesterAlertListener(obs);		
		alertList.put(obs,alertDis);
		return(true);
	}
 
	/**
     * Removes the AlertListener
     * @param obs the AlertListener to remove
     */
	
	public boolean removeAlertListener(AlertListener obs) throws RemoteException
	{
		if((obs==null)||(fmgr==null))
            return(false);
		
		// The wrapper is taken from alertList before the entry is removed, so the instance deleted
		// from fmgr.notifi is the one that was added. The method returns true whenever the null
		// checks pass.
		AlertMessanger alertDis=(AlertMessanger)alertList.get(obs);
		alertList.remove(obs);
		fmgr.notifi.deleteObserver(alertDis);
		fmgr.emgr.amEventHandler.deregiesterAlertListener(obs);
     	return(true);
	}
	public int getAlertCount(String category, int severity)throws RemoteException,FaultException{
        	try{
        		// Passes category and severity straight to FaultMgr.getAlertCount; storage and
        		// transaction failures become FaultException.
        		return fmgr.getAlertCount(category,severity);
        	}
                catch(NmsStorageException nse){
                	throw new FaultException(nse.getMessage(),nse);
            	}
            	catch(UserTransactionException userTran)
            	{
                throw new FaultException(userTran.getMessage(),userTran);

            }
      }
	public int getTotalAlertCount(String category) throws RemoteException,FaultException {
                try{
                     // Passes -1 in the severity position of getAlertCount to get a total for one
                     // category.
                     return fmgr.getAlertCount(category,-1);
                }
                catch(NmsStorageException nse)
                {
                        throw new FaultException(nse.getMessage(),nse);
                }
                catch(UserTransactionException userTran)
                {
                        throw new FaultException(userTran.getMessage(),userTran);

                }

        }

		public int getTotalAlertCount(String[] category)throws RemoteException,FaultException{
    	int temp=0;
    	try{	
        	// Sums per-category counts; an empty array gives 0. The first failure aborts the loop,
        	// so no partial sum is returned. A null array throws NullPointerException, which is
        	// not caught.
        	for(int i=0;i<category.length;i++){
                    temp =temp+ fmgr.getAlertCount(category[i],-1);
        	}
        	return temp;
    	}
    	catch(NmsStorageException nse){
        	throw new FaultException(nse.getMessage(),nse);
        }
            
    	catch(UserTransactionException userTran){
        	throw new FaultException(userTran.getMessage(),userTran);
    	}
	}
	
	public int getAlertCount(String[] category, int severity)throws RemoteException,FaultException{
        int temp=0;
    	try{
        	// Adds each category's count at the given severity, so categories holding 3 and 4
        	// alerts give 7. Failure handling matches getTotalAlertCount(String[]).
        	for(int i=0;i<category.length;i++)
        	{
            	temp =temp+ fmgr.getAlertCount(category[i],severity);
        	}
        	return temp;
    	}
        catch(NmsStorageException nse){
            throw new FaultException(nse.getMessage(),nse);
    	}
            
    	catch(UserTransactionException userTran){
            throw new FaultException(userTran.getMessage(),userTran);
    	}
    }

/**
  * Locks the object with the given name if it is available.
  * Returns the locked object.
  */
	@Override
	public Alert checkOutIfAvailable( String entity ) throws RemoteException,TimeoutException,FaultException 
	{
		 try
         {
             // TimeoutException is rethrown as is; runtime, storage and transaction failures
             // become FaultException with the original as cause.
             return fmgr.checkOutIfAvailable( entity);
         }
         catch( TimeoutException usrExp )
         {
			throw usrExp;
         }
         catch (RuntimeException runExp)
         {
			throw new FaultException(runExp.getMessage(),runExp);
         }
         catch (NmsStorageException nmse)
         {
			throw new FaultException(nmse.getMessage(),nmse);
         }
		 catch( UserTransactionException userTran)
		 {
			throw new FaultException(userTran.getMessage(),userTran);
		 }
	}
/**
  * Locks the specified object with the given name.
  * Returns the locked object.
  */
   public Alert checkOut( String entity, int timeOut ) throws RemoteException,TimeoutException,FaultException  
   {
		try
		{
			// timeOut goes to FaultMgr.checkOut unchanged, and failures are mapped as in
			// checkOutIfAvailable.
			return fmgr.checkOut( entity,timeOut );
		}
        catch( TimeoutException tmExp )	
		{
			throw tmExp;
        }
        catch (RuntimeException runExp)
        {
			throw new FaultException(runExp.getMessage(),runExp);
        }
		catch (NmsStorageException nmse)
		{
            throw new FaultException(nmse.getMessage(),nmse);
		}
        catch( UserTransactionException userTran)
		{
			throw new FaultException(userTran.getMessage(),userTran);
		}
	}

/**
  * Unlocks the object if the object was locked by the calling thread.
  */
  public void unlock(  Alert obj ) throws RemoteException,FaultException
  {
		try
		{
			// Only runtime failures are caught, and they are wrapped in FaultException;
			// checkWritePermission, getCurrentLockType and clearLockForObject wrap failures the
			// same way.
			fmgr.unlock( obj );
		}
        catch (RuntimeException runExp)
        {
			throw new FaultException(runExp.getMessage(),runExp);
        }
  }

/**
  * Returns true if the calling thread has locked the object.
  */
   public boolean checkWritePermission( Alert obj ) throws RemoteException,FaultException  
   {
		try
		{
			return fmgr.checkWritePermission( obj );
		}
        catch (RuntimeException runExp)
        {
			throw new FaultException(runExp.getMessage(),runExp);
        }
   }

/**
  * Returns the current Lock Type for the object.
  */
   public int getCurrentLockType( Alert obj ) throws RemoteException,FaultException  
   {
		try
		{
			return fmgr.getCurrentLockType( obj );
		}
        catch (RuntimeException runExp)
        {
			throw new FaultException(runExp.getMessage(),runExp);
        }
   }

/**
  * Removes all locks held for the object with the given name.
  */
  public void clearLockForObject( String entity, int lockType ) throws RemoteException,FaultException
  {
		try
		{
			// The entity name and lockType are passed to FaultMgr unchanged.
			fmgr.clearLockForObject( entity, lockType );
		}
        catch (RuntimeException runExp)
        {
			throw new FaultException(runExp.getMessage(),runExp);
        }
  }

/**
  * Waits as long as specified in "timeout" to aquire the lock.
  * Returns the locked object to the caller once the lock is acquired.
  */
   public Alert lock( Alert obj,  int lock_type, int timeout )throws RemoteException,TimeoutException
   {
		// No translation: TimeoutException and any runtime failure from FaultMgr.lock reach the
		// caller directly.
		return fmgr.lock( obj,lock_type,timeout );
   }

   public Properties getAlertModuleParams() throws RemoteException
   {
   	// Returns FaultMgr's Properties directly.
   	return fmgr.getAlertModuleParams();
   }
   public void setAlertModuleParams(Properties prop) throws InvalidParameterException,RemoteException
   {
   	// Passes false as FaultMgr's second argument; InvalidParameterException propagates to the
   	// caller.
   	fmgr.setAlertModuleParams(prop,false);
   }

}
