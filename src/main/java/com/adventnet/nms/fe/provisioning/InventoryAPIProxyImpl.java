/*
 * Front-end InventoryAPI exported over RMI as a UnicastRemoteObject. It forwards each inventory
 * and variant call to a back-end InventoryAPI looked up by the name "InventoryAPI". Arguments,
 * return values and exceptions pass through without change. The back-end reference is fetched in
 * the constructor and fetched again after each back-end failover, because the instance registers
 * itself as a failover listener.
 */
package com.adventnet.nms.fe.provisioning;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.provisioning.ProvisioningStorageException;
import com.adventnet.nms.provisioning.inventorydb.InventoryAPI;
import com.adventnet.nms.provisioning.inventorydb.NetworkInventory;
import com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.Vector;

public class InventoryAPIProxyImpl extends UnicastRemoteObject implements InventoryAPI, BEFailOverListener, CommonModuleAPI
{
	/**
	 * Holds the back-end reference that every delegating method uses. It stays null if the
	 * constructor's lookup fails, and delegating calls then throw NullPointerException until a
	 * post-failover lookup succeeds.
	 */
	private InventoryAPI invAPI = null;

  public InventoryAPIProxyImpl() throws RemoteException
  {
    try
    {
      // A failed lookup is logged and the constructor still completes, so the object is exported
      // even without a back end.
      invAPI = ((InventoryAPI)PureServerUtilsFE.lookupBEAPI("InventoryAPI"));
    }
    catch (Exception ex)
    {
      System.err.println(NmsUtil.GetString("Problem in getting InventoryAPI in InventoryAPIProxyImpl in different JVM"));
      ex.printStackTrace();
    }
    // Registration happens whether or not the lookup succeeded, so a later failover notification
    // can still supply the reference.
    PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
  }
  
  /**
   * Each method from here on forwards its call to the current invAPI, and whatever the back end
   * throws reaches the remote caller unchanged.
   */
  public void addInventory(NetworkInventory inv)
    throws RemoteException, ProvisioningStorageException, UserTransactionException
  {
    invAPI.addInventory(inv);
  }
  
  public NetworkInventory getInventory(String name)
    throws RemoteException, ProvisioningStorageException, UserTransactionException
  {
    return invAPI.getInventory(name);
  }
  
  public void updateInventory(NetworkInventory inv)
    throws RemoteException, ProvisioningStorageException, UserTransactionException
  {
    invAPI.updateInventory(inv);
  }
  
  public void deleteInventory(String name)
    throws RemoteException, ProvisioningStorageException, UserTransactionException
  {
    invAPI.deleteInventory(name);
  }
  
  public void addVariant(ProvisioningVariant var)
    throws RemoteException, ProvisioningStorageException, UserTransactionException
  {
    invAPI.addVariant(var);
  }
  
  public ProvisioningVariant getVariant(String api)
    throws RemoteException, ProvisioningStorageException, UserTransactionException
  {
    return invAPI.getVariant(api);
  }
  
  public void updateVariant(ProvisioningVariant var)
    throws RemoteException, ProvisioningStorageException, UserTransactionException
  {
    invAPI.updateVariant(var);
  }
  
  public void deleteVariant(String api)
    throws RemoteException, ProvisioningStorageException, UserTransactionException
  {
    invAPI.deleteVariant(api);
  }
  
  /**
   * Unlike the other methods, this getInventory overload does not declare
   * UserTransactionException.
   */
  public NetworkInventory getInventory(String template, String criteria)
    throws RemoteException, ProvisioningStorageException
  {
    return invAPI.getInventory(template, criteria);
  }
  
  public Vector getInventoryNamesWithProps(Properties props)
    throws RemoteException, ProvisioningStorageException, UserTransactionException
  {
    return invAPI.getInventoryNamesWithProps(props);
  }
  
  public Vector getCompleteInventoryList()
    throws RemoteException, ProvisioningStorageException, UserTransactionException
  {
    return invAPI.getCompleteInventoryList();
  }
  
  public Vector getCompleteVariantList()
    throws RemoteException, ProvisioningStorageException, UserTransactionException
  {
    return invAPI.getCompleteVariantList();
  }

	/**
	 * Does nothing, so the old reference stays in use until the post-failover notification
	 * replaces it.
	 */
	public void preBEFailOverNotification(BEFailOverEvent event) {
		
	}

	public void postBEFailOverNotification(BEFailOverEvent event) {
		try
		{
			// Replaces the reference only when the lookup returns. If it throws, the previous
			// reference is kept and only a message is printed.
			invAPI = ((InventoryAPI)PureServerUtilsFE.lookupBEAPI("InventoryAPI"));
		}
		catch(Exception e)
		{
			System.err.println(NmsUtil.GetString("Reconnect Failed : Problem in getting ProvisioningAPI in different JVM"));
		}
	}
}
