package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonAPI;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The remote interface of the map server: maps, symbols, containers, groups and links are added,
 * updated, deleted and read through it. MapAPIImpl exports it over RMI (MapAPIImpl_Stub is its
 * client side); MapManager.mapapi holds the server's own instance, registered as "MapAPI". The
 * complete list, the names by properties and the properties of one object come from CommonAPI.
 */
public interface MapAPI extends CommonAPI
{
	/**
	 * Every method declares RemoteException because the interface is exported over RMI. A method
	 * added without it cannot be part of the remote interface.
	 */
	public boolean addContainer(String name, Properties props)
		throws UserTransactionException, NmsStorageException, RemoteException;
	/**
	 * Arguments travel by serialization, so only Serializable types can be passed; Properties and
	 * Vector are.
	 */
	public boolean addCustomMap(String name, Properties props, Properties extraProps)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean addCustomMap(String name, Properties props, Properties kp, int id)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean addGroup(String name, Properties props)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean addLink(String name, Properties props)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean addMap(String name, Properties props)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean addMap(String name, Properties props, int id)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public void addObjects(String name, Vector objects)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean addSymbol(String name, Properties props)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean deleteContainer(String name, String subName)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean deleteGroup(String name, String subName)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean deleteLink(String name, String subName)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean deleteMap(String name)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean deleteSymbol(String name, String subName)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean doesTheMapExist(String name)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public Vector getAllSymbolProperties(String name)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public Vector getCustomMapNames()
		throws UserTransactionException, NmsStorageException, RemoteException;
	public Vector getDefaultMapNames()
		throws UserTransactionException, NmsStorageException, RemoteException;
	public Properties getLinkProperties(String mapName, String linkName)
		throws UserTransactionException, NmsStorageException, RemoteException;
	/**
	 * MapDB is Serializable, so the client gets a copy. Changes to it reach the server only
	 * through updateMap.
	 */
	public MapDB getMap(String name)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public Vector getMapNames()
		throws UserTransactionException, NmsStorageException, RemoteException;
	/**
	 * The object returned must be Serializable at run time, or the call fails on its way back to
	 * the client.
	 */
	public Object getObject(String name)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public Vector getObjects(String name, Properties props)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public Vector getSymbolNames(String mapname)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public Vector getSymbolNamesAssociatedWithObject(String objName)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public Vector getSymbolNamesAssociatedWithObject(String objName, String objSubName)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public Properties getSymbolProperties(String mapname, String symName)
		throws UserTransactionException, NmsStorageException, RemoteException;
	/**
	 * Declares only RemoteException: this call has no storage or transaction failure to report.
	 */
	public void saveMapManagerState()
		throws RemoteException;
	/**
	 * SQLException is declared so that a JDBC failure of the connection reaches the client as it
	 * is.
	 */
	public boolean setAutoCommit(boolean autoCommit)
		throws RemoteException, SQLException;
	public boolean updateContainer(String name, Properties props)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean updateGroup(String name, Properties props)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean updateLink(String name, Properties props)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean updateMap(String mapname, Properties props)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean updateMap(String mapName, Properties props, Properties extraProps)
		throws UserTransactionException, NmsStorageException, RemoteException;
	public boolean updateSymbol(String name, Properties props)
		throws UserTransactionException, NmsStorageException, RemoteException;
}
