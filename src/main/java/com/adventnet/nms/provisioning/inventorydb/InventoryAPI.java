package com.adventnet.nms.provisioning.inventorydb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.provisioning.ProvisioningStorageException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * The remote API of the provisioning inventory: the network inventories (configuration records of
 * the devices) and the provisioning variants, kept in the server's database.
 */
public interface InventoryAPI extends Remote
{
	public void addInventory(NetworkInventory inventory) throws UserTransactionException, ProvisioningStorageException, RemoteException;

	public void addVariant(ProvisioningVariant variant) throws UserTransactionException, ProvisioningStorageException, RemoteException;

	public void deleteInventory(String name) throws UserTransactionException, ProvisioningStorageException, RemoteException;

	public void deleteVariant(String variantId) throws UserTransactionException, ProvisioningStorageException, RemoteException;

	public Vector getCompleteInventoryList() throws UserTransactionException, ProvisioningStorageException, RemoteException;

	public Vector getCompleteVariantList() throws UserTransactionException, ProvisioningStorageException, RemoteException;

	/**
	 * Reads this server's database; the emsName overload below goes through a configured
	 * implementation and declares no UserTransactionException.
	 */
	public NetworkInventory getInventory(String name) throws UserTransactionException, ProvisioningStorageException, RemoteException;

	/** The inventory of the given name as the implementation named for emsName in conf/EmsInventoryAPIs.xml gives it. */
	public NetworkInventory getInventory(String emsName, String name) throws ProvisioningStorageException, RemoteException;

	/**
	 * The inventories whose stored properties match props, as the store's getObjectNamesWithProps
	 * returns them.
	 */
	public Vector getInventoryNamesWithProps(Properties props) throws UserTransactionException, ProvisioningStorageException, RemoteException;

	public ProvisioningVariant getVariant(String variantId) throws UserTransactionException, ProvisioningStorageException, RemoteException;

	public void updateInventory(NetworkInventory inventory) throws UserTransactionException, ProvisioningStorageException, RemoteException;

	public void updateVariant(ProvisioningVariant variant) throws UserTransactionException, ProvisioningStorageException, RemoteException;
}
