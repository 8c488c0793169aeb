package com.adventnet.nms.provisioning.inventorydb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.provisioning.ProvisioningStorageException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonInventoryToRelational;
import com.adventnet.nms.store.relational.CommonVariantToRelational;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;
import java.util.Vector;

/**
 * The storage behind InventoryAPIImpl: network inventories and provisioning variants kept in the
 * server's database through their relational stores.
 */
class CommonInventoryAPIImpl
{
	private CommonInventoryToRelational inventories;
	private CommonVariantToRelational variants;

	CommonInventoryAPIImpl() throws NmsStorageException, UserTransactionException
	{
		// Both stores are built on the server's relational API, so construction fails here with a
		// storage exception when it is null, not later on first use.
		if(NmsUtil.relapi == null)
			throw new NmsStorageException(NmsUtil.GetString("RelationalAPI is null"), null);
		inventories = new CommonInventoryToRelational(NmsUtil.relapi);
		variants = new CommonVariantToRelational(NmsUtil.relapi);
	}

	boolean isInventoryExist(String name) throws ProvisioningStorageException, UserTransactionException
	{
		try
		{
			return inventories.isInventoryExist(name);
		}
		catch(NmsStorageException e)
		{
			// Only the message survives the rewrap; the storage exception's cause and stack trace
			// are dropped.
			throw new ProvisioningStorageException(e.getMessage());
		}
	}

	void addInventory(NetworkInventory inventory) throws NmsStorageException, UserTransactionException
	{
		inventories.addObject(inventory);
	}

	NetworkInventory getInventory(String name) throws NmsStorageException, UserTransactionException
	{
		return (NetworkInventory) inventories.getObject(name);
	}

	void updateInventory(NetworkInventory inventory) throws NmsStorageException, UserTransactionException
	{
		inventories.updateObject(inventory);
	}

	void deleteInventory(String name) throws NmsStorageException, UserTransactionException
	{
		// The stored object is fetched first because deleteObject is given the object, not the
		// name. A name that is not stored is reported as a storage exception rather than ignored.
		Object inventory = inventories.getObject(name);
		if(inventory == null)
			throw new NmsStorageException("Unable to delete the object.Object not found: " + name, null);
		inventories.deleteObject(inventory);
	}

	Vector getObjectNamesWithProps(Properties props) throws NmsStorageException, UserTransactionException
	{
		return inventories.getObjectNamesWithProps(props);
	}

	Vector getCompleteInventoryList() throws NmsStorageException, UserTransactionException
	{
		return inventories.getCompleteList();
	}

	boolean isVariantExist(String variantId) throws ProvisioningStorageException, UserTransactionException
	{
		try
		{
			return variants.isObjectExist(variantId);
		}
		catch(NmsStorageException e)
		{
			throw new ProvisioningStorageException(e.getMessage());
		}
	}

	void addVariant(ProvisioningVariant variant) throws NmsStorageException, UserTransactionException
	{
		variants.addObject(variant);
	}

	ProvisioningVariant getVariant(String variantId) throws NmsStorageException, UserTransactionException
	{
		return (ProvisioningVariant) variants.getObject(variantId);
	}

	void updateVariant(ProvisioningVariant variant) throws NmsStorageException, UserTransactionException
	{
		variants.updateObject(variant);
	}

	void deleteVariant(String variantId) throws NmsStorageException, UserTransactionException
	{
		// Unlike deleteInventory, the id goes straight to the store with no existence check first.
		variants.deleteObject(variantId);
	}

	Vector getCompleteVariantList() throws NmsStorageException, UserTransactionException
	{
		return variants.getCompleteList();
	}
}
