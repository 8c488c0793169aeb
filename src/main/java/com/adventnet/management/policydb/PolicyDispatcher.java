/*
 * Forwards java.util.Observable notifications to a PolicyObserver: an update whose argument is a
 * Properties is passed to policyStatusUpdate, and any other argument is ignored. Exceptions from
 * that callback, including RemoteException, are logged rather than rethrown, so the notifying code
 * carries on with its other observers.
 */
package com.adventnet.management.policydb;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

/**
 *A special kind of Observer for notifying when there are some changes in different policy status.
 *
 */

class PolicyDispatcher implements Observer {

    
    private PolicyObserver observer = null;

    public PolicyDispatcher(PolicyObserver observer)
    {
        this.observer=observer;
    }    
    
    public void update(Observable o, Object arg)
    {
        if(arg instanceof java.util.Properties)
        {
            try
            {
            	observer.policyStatusUpdate((Properties)arg);               
            }
            catch(RemoteException re)
            {
 				NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Remote Exception while notifying PolicyObserver :"),re);
            }
            catch(Exception e)
            {
 				NmsLogMgr.POLICYERR.fail(NmsUtil.GetString("Exception while notifying PolicyObserver :"),e);
            }

        }
    }
}
