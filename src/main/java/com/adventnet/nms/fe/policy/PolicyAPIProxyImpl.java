/*
 * Serves the policy storage API to front-end code by forwarding every NmsPolicyAPI call to a
 * backend handle. The handle comes from NmsPolicyMgr when front end and backend share a JVM, or
 * from an RMI lookup otherwise. Toward the backend the proxy registers itself as one
 * PolicyObserver and relays each status update to its own local observers. A backend failover
 * replaces the handle and re-registers the proxy if anyone is still listening. shutDown clears the
 * local observers and deregisters from the backend.
 */
package com.adventnet.nms.fe.policy;

import com.adventnet.management.policydb.NmsPolicyAPI;
import com.adventnet.management.policydb.NmsPolicyMgr;
import com.adventnet.management.policydb.PolicyAction;
import com.adventnet.management.policydb.PolicyCondition;
import com.adventnet.management.policydb.PolicyEvent;
import com.adventnet.management.policydb.PolicyObject;
import com.adventnet.management.policydb.PolicyObserver;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.ShutDownObserver;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This class provides the storage API (NmsPolicyAPI) for policy related data to 
 * other servers in the FrontEnd. In the server set up where the frontend and 
 * backend servers are running in the same JVM mode getPolicyAPI() method can be 
 * used.
 * In real server set up or in other words, in an environment where the frontend
 * servers are running in different JVMs, the policy api will have to be looked 
 * from the backend NmsPolicyMgr. 
 */
public class PolicyAPIProxyImpl extends UnicastRemoteObject implements NmsPolicyAPI, PolicyObserver,BEFailOverListener,ShutDownObserver
{
    /**
     * Static handle shared by all instances and by getPolicyAPI. The constructor and the failover
     * handler overwrite it, so every forwarding method uses whichever handle was stored last.
     */
    private static NmsPolicyAPI policyapi = null;
    /**
     * Local observers that receive relayed status updates. The backend knows only this proxy,
     * never these entries.
     */
    private transient Vector listOfObserver = null;

    /**
     * Fills the shared handle lazily from NmsUtil.getAPI only while it is still null. Once a proxy
     * has been constructed, that handle is returned instead.
     */
    public static NmsPolicyAPI getPolicyAPI()
    {
        if(policyapi==null)
        policyapi = (NmsPolicyAPI) NmsUtil.getAPI("NmsPolicyAPI");
        return policyapi;
    }

    public PolicyAPIProxyImpl()  throws Exception 
    {
        // In a separate JVM the handle is looked up over RMI. On failure the error is logged and
        // rethrown, so construction aborts before the failover listener is registered.
        if ( NmsMainFE.singleJVM == false )
        {
            try
            {
                policyapi = (NmsPolicyAPI) PureServerUtilsFE.lookupBEAPI("NmsPolicyAPI");
            }
            catch(Exception ex)
            {
                NmsLogMgr.POLICYERR.fail("Cannot get RMI handle of NmsPolicyAPI from BE Server."+ ex.getMessage(), ex);
                throw ex;
            }
        }
        else
            policyapi = NmsPolicyMgr.policyapi;
        listOfObserver = new Vector();
        // Registered only after the handle is set, so a later failover notification can replace a
        // valid handle.
        PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
    }

    /**
     * Each forwarding method passes its arguments unchanged to the current handle and lets its
     * exceptions reach the caller.
     */
    public boolean addPolicy(PolicyObject obj) throws RemoteException,NmsStorageException,UserTransactionException
    {
        return policyapi.addPolicy(obj);
    }
    public boolean deletePolicy(String policyName) throws RemoteException, NmsStorageException, UserTransactionException
    {
        return policyapi.deletePolicy(policyName);
    }
    public PolicyObject getPolicy(String polName,boolean load) throws RemoteException,NmsStorageException,UserTransactionException
    {
        return policyapi.getPolicy(polName,load);
    }
    public PolicyObject getPolicy(String polName) throws RemoteException,NmsStorageException,UserTransactionException
    {
        return policyapi.getPolicy(polName);
    }
    
    public Vector   getPolicyNames() throws RemoteException,NmsStorageException,UserTransactionException
    {
        return policyapi.getPolicyNames();
    }
    
    public boolean addAction(String polName,PolicyAction ac) throws RemoteException
    {
        return policyapi.addAction(polName,ac);
    }
    
    public boolean addCondition(String polName, PolicyCondition cond) throws RemoteException
    {
        return policyapi.addCondition(polName,cond);
    }
    
    public void executePolicy(PolicyEvent pe) throws RemoteException,NmsStorageException, UserTransactionException
    {
        policyapi.executePolicy(pe);
    }
    
    public void  setPolicyStatus(String polName, int status) throws RemoteException, NmsStorageException,UserTransactionException
    {
        policyapi.setPolicyStatus(polName,status);
    }

    public boolean updatePolicy(String policyName, Properties props) throws RemoteException, NmsStorageException, UserTransactionException
    {
        return policyapi.updatePolicy(policyName,props);
    }

    /**
     * Registers the reference of the PolicyObserver, which wants to listen
     * for policy updates.
     *
     * @param po a PolicyObserver object, which should listen to the events
     *
     * @return true if registration is successful
     */
    public synchronized boolean register(PolicyObserver po) throws RemoteException
    {
        // Result rules: a null observer gives false with no effect. The first observer added to an
        // empty list makes the proxy register itself with the backend; if that throws, false is
        // returned and the observer is not stored. A new observer is stored and gives true even if
        // the backend registration returned false. Example: registering A gives true; registering
        // A again gives false, because A is already listed and the list is not empty.
        boolean res = false;

        if(po != null)
        {
            if(listOfObserver.size() == 0)
            {
                try
                {
                    res = policyapi.register(this);
                    System.out.println("PolicyAPIProxy REGISTERED For updates");
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    return false;
                }
            }
            // Duplicates are ignored, so each observer receives a given update once.
            if(!listOfObserver.contains(po))
            {
               listOfObserver.addElement(po);
               res = true;
            }
        }
        return res;
    }

    /**
     * Checks whether the Policy service is initialized.
     */
    public boolean isInitialized() throws RemoteException
    {
        return policyapi.isInitialized();
    }

    public synchronized boolean removeObserver(PolicyObserver po) throws RemoteException
    {
        boolean res = false;

        if(po != null)
        {
            // The result reflects only the local removal, not the backend call below.
            res = listOfObserver.remove(po);

            // When the last local observer leaves, the proxy deregisters from the backend. This
            // also happens when the list was already empty and po was never present.
            if(listOfObserver.size() == 0)
            {
                policyapi.removeObserver(this);
            }
        }
        return res;
    }

    public void removeAllObservers() throws RemoteException
    {
        // After the local list is cleared it is empty, so the backend's removeAllObservers call
        // always runs. That call applies to the backend's whole observer set, not only to this
        // proxy.
        listOfObserver.removeAllElements();

        if(listOfObserver.size() == 0)
        {
            policyapi.removeAllObservers();
        }
    }

    public Properties getPropertiesOfObject(String name)  throws RemoteException,NmsStorageException,UserTransactionException
    {
        return policyapi.getPropertiesOfObject(name);
    }
    public Vector getObjectNamesWithProps(Properties props)  throws RemoteException,NmsStorageException,UserTransactionException
    {
        return policyapi.getObjectNamesWithProps(props);
    }

    public Vector getCompleteList() throws RemoteException,NmsStorageException,UserTransactionException
    {
        return policyapi.getCompleteList();
    }

    public boolean addPolicyActionAndCondition(String policyName, PolicyAction pAction, PolicyCondition pCondition) throws RemoteException{
        return policyapi.addPolicyActionAndCondition(policyName, pAction, pCondition);
    }
    public boolean stopPolicy(String name) throws RemoteException,NmsStorageException, UserTransactionException
    {
	    return policyapi.stopPolicy(name);
    }

    /**
     * Updates the policy status info to all the observers.
     * @param props information of the PolicyObject, for which the status update is performed
     */
    public void policyStatusUpdate(Properties props) throws RemoteException
    {
        // Observers are notified in list order. An exception from one is printed and the loop
        // moves on to the next, so one failing observer does not block the rest.
        Enumeration e = listOfObserver.elements();
        while(e.hasMoreElements())
        {
            try
            {
                ((PolicyObserver)e.nextElement()).policyStatusUpdate(props);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    public Hashtable getPolicyConfParameters ()  throws RemoteException 
    {
	    return policyapi.getPolicyConfParameters();	
    }
    /**
     * No work is needed before failover; everything happens once the new backend is reachable.
     */
    public void preBEFailOverNotification(BEFailOverEvent beFailOverEvent ) {}
    public void postBEFailOverNotification(BEFailOverEvent beFailOverEvent )
    {
        beFailOverEvent.getNewBEHost();
        try
        {
            // If the lookup throws, the assignment never happens and the previous handle stays in
            // place. The method then returns without trying to re-register.
            policyapi = (NmsPolicyAPI) PureServerUtilsFE.lookupBEAPI("NmsPolicyAPI");
            NmsLogMgr.POLICYUSER.log("NmsPolicyAPI : "+policyapi, 4);
        }
        catch(Exception ex)
        {
            NmsLogMgr.POLICYERR.fail("Reconnect Failed : Cannot get RMI handle of NmsPolicyAPI from BE Server."+ ex.getMessage(), ex);
            return ;
        }
        // The new backend does not know this proxy, so it re-registers, but only when local
        // observers still exist. A false result ends the method without logging; an exception is
        // logged and also ends it.
        if(listOfObserver.size() > 0)
        {
            try
            {
                if(policyapi.register(this))
                    NmsLogMgr.POLICYUSER.log("BEFailOver Operation : PolicyAPIProxy REGISTERED For updates", 4);
                else
                    return;
            }
            catch(Exception ex)
            {
                NmsLogMgr.POLICYERR.fail("BEFailOver Operation Failed. PolicyAPIProxy could not be registered For updates",ex);
                return;
            }
        }
    }
    public void shutDown()
    {
        // Deregistration runs only if observers were present; a RemoteException is printed and
        // shutdown continues. The final message is printed in every case.
        if(listOfObserver.size() != 0)
        {
            listOfObserver.removeAllElements();

            if(listOfObserver.size() == 0)
            {
                try{
                    policyapi.removeObserver(this);
                }
                catch(RemoteException re)
                {
                    re.printStackTrace();
                }
            }
        }
        System.out.println("Successfully PolicyAPIProxy deregistred from BE ..");
    }
}
