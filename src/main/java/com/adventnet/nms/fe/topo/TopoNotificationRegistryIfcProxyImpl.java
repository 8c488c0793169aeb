/*
 * Forwards notification filter registration to the back-end TopoNotificationRegistry held in
 * appapi. It fetches that registry at construction and fetches it again after a back-end failover.
 * In separate-process mode the lookup goes through PureServerUtilsFE and the proxy registers
 * itself as a failover listener. In single-JVM mode it looks up the registry on be_host and does
 * not listen for failover.
 */
package com.adventnet.nms.fe.topo;

import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.topodb.TopoNotificationFilter;
import com.adventnet.nms.topodb.TopoNotificationRegistryIfc;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * 	This class is the FE Proxy Implementation for TopoNotificationRegistryIfc.
 * In process mode, this class is instantiated by TopoFE.
 */
public class TopoNotificationRegistryIfcProxyImpl extends UnicastRemoteObject implements TopoNotificationRegistryIfc, BEFailOverListener
{
	/**
	 * Keeps its previous value when a lookup fails, which is null if the first lookup failed.
	 */
	private TopoNotificationRegistryIfc appapi = null;
	
	public TopoNotificationRegistryIfcProxyImpl() throws RemoteException
	{
		if (!NmsMainFE.singleJVM)
		{
			try
			{
				appapi = (TopoNotificationRegistryIfc) PureServerUtilsFE.lookupBEAPI("TopoNotificationRegistry");
			}
			catch (Exception ex)
			{
				NmsLogMgr.TOPOERR.fail("Problem in getting TopoNotificationRegistry in TopoNotificationRegistryIfcProxyImpl.", ex);
			}
			try
			{
				// Failure to register is ignored, and then appapi is not refreshed after a
				// back-end failover.
				PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
			}
			catch (Exception ex) {}
		}
		else{
			try {
				appapi = (TopoNotificationRegistryIfc)NmsUtil.lookupObjectInRegistry(PureServerUtilsFE.be_host, "TopoNotificationRegistry");
			}
			catch (Exception ex) {
				System.out.println("Exception in getting TopoNotificationRegistryIfc in FE for SingleJVM..");
				ex.printStackTrace();
			}
				
		}
	}

	public boolean registerNotificationFilter(TopoNotificationFilter soFilter) throws RemoteException
	{
		// A pure pass-through; a RemoteException from the back end reaches the caller unchanged.
		return appapi.registerNotificationFilter(soFilter);
	}
  
	public boolean unregisterNotificationFilter(TopoNotificationFilter soFilter) 
	throws RemoteException
	{
		return appapi.unregisterNotificationFilter(soFilter);
	}
    
    /**
     * Nothing needs to happen before failover; the reconnect is done afterwards.
     */
    public void preBEFailOverNotification(BEFailOverEvent event) {}
    
    public void postBEFailOverNotification(BEFailOverEvent event)
    {
    	String newHost = event.getNewBEHost();
		try
		{
			NmsLogMgr.TOPOUSER.log("Inside TopoNotificationRegistryIfcProxyImpl: Reconnecting to host: "+newHost, 4);
			// The new host is only logged; the lookup itself goes through PureServerUtilsFE, which
			// supplies the current back end.
			appapi = (TopoNotificationRegistryIfc) PureServerUtilsFE.lookupBEAPI("TopoNotificationRegistry");
		}
		catch(Exception ex)
		{
			NmsLogMgr.TOPOERR.fail("Reconnect Failed : Problem in getting TopoNotificationRegistry in TopoNotificationRegistryIfcProxyImpl.", ex);	
		}
		
    }

}
