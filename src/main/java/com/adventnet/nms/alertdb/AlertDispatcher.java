/*
 * Wraps one AlertObserver so an observable can forward notifications to it. An Alert argument goes
 * to one update overload and a Vector to the other; any other type, or a null observer, is
 * ignored. A RemoteException is logged and this dispatcher removes itself from the observable, so
 * the failed observer gets no further updates.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.Vector;

public class AlertDispatcher
{
   // We need someway of identifying the observer.
	AlertObserver observer = null;
	
	public AlertDispatcher(AlertObserver obs)
   {
		observer = obs;
	}
	
	/**
	 * Returns the wrapped observer, which may be null.
	 */
	public Object getAlertObserver()
   {
		return observer;
	}
	
	public void update(AlertObservable o, Object arg)
   {
      try {
         if (observer != null)
         {
             if (arg instanceof Alert)
                 observer.update((Alert)arg); 
             else if (arg instanceof Vector)
                 observer.update((Vector)arg);
         }
      } catch (ClassCastException cce) { 
           NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Invalid notification object:") + cce, 2);
      } catch (RemoteException re) {
           NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Remote object error:") + re, re);
           o.deleteObserver(this);
      }
	}
}
