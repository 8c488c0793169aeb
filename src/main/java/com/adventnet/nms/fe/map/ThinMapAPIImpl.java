/*
 * Serves ThinMapAPI over RMI by delegating every call to the MapAPI handle obtained from MapFE
 * when the object is built. Each method discards the userKey argument and calls the same-named
 * MapAPI method with the remaining arguments in order. NmsStorageException and
 * UserTransactionException become a MAPERR log entry plus a false or null result, while other
 * exceptions pass through. The only state is the shared apihandle, read on every call without any
 * locking here, so ordering and concurrency rules are left to MapAPI.
 */
package com.adventnet.nms.fe.map;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;
import java.util.Vector;

/**
 * Every public method has the same shape, and a new ThinMapAPI method should follow it: forward to
 * apihandle and catch both checked store exceptions, since the interface lets only RemoteException
 * escape.
 */
public class ThinMapAPIImpl extends UnicastRemoteObject implements ThinMapAPI
{
	/**
	 * Set once by the constructor and read by every method; because it is protected, a subclass
	 * may replace it, and later calls then go to the new handle.
	 */
	protected MapAPI apihandle = null;

	/**
	 * The implicit UnicastRemoteObject constructor runs first and exports this object for RMI,
	 * which is where a RemoteException would come from. MapFE.getMapAPI() must already return a
	 * usable handle: a null one would make every method throw NullPointerException, which no catch
	 * block here handles.
	 */
	public ThinMapAPIImpl() throws RemoteException {
			apihandle = MapFE.getMapAPI();
		}

		/**
		 * userKey is not used by this or any other method, so every key gets the same answer. A
		 * false result means either that MapAPI returned false or that one of the two exceptions
		 * was logged, and the caller cannot tell which.
		 */
		public boolean addMap(String userKey, String mapName, Properties mapType) throws RemoteException{
		try {
			return apihandle.addMap(mapName, mapType);
		} catch (NmsStorageException nex) {
			// Only the exception's string form goes into the message, after the fixed prefix; the
			// second argument to fail is null here and in every other handler.
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	/**
	 * relationInfo is handed to MapAPI unchanged next to mapType; nothing here checks either
	 * Properties for null or for content.
	 */
	public boolean addCustomMap(String userKey, String mapName, Properties mapType, Properties relationInfo) throws RemoteException{
		try {
			return apihandle.addCustomMap(mapName, mapType, relationInfo);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	public boolean deleteMap(String userKey, String mapName) throws RemoteException{
		try {
			return apihandle.deleteMap(mapName);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	/**
	 * A failed lookup returns false, so a storage error looks to the caller like a map that does
	 * not exist; only the MAPERR log tells the two apart.
	 */
	public boolean doesTheMapExist(String userKey, String mapName) throws RemoteException{
		try {
			return apihandle.doesTheMapExist(mapName);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	/**
	 * Vector-returning methods give null when an exception is caught, so callers must check for
	 * null before iterating; an empty Vector can only come from MapAPI itself.
	 */
	public Vector getMapNames(String userKey) throws RemoteException{
		try {
			return apihandle.getMapNames();
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return null;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return null;
		}
	}

	/**
	 * Same null-on-failure rule as getMapNames, applied to MapAPI's list of custom maps.
	 */
	public Vector getCustomMapNames(String userKey) throws RemoteException{
		try {
			return apihandle.getCustomMapNames();
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return null;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return null;
		}
	}

	public Vector getDefaultMapNames(String userKey) throws RemoteException{
		try {
			return apihandle.getDefaultMapNames();
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return null;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return null;
		}
	}

	/**
	 * The interface calls the second argument mapName; it becomes the first argument of
	 * MapAPI.addSymbol, together with the symbol's Properties.
	 */
	public boolean addSymbol(String userKey, String name, Properties props) throws RemoteException{
		try {
			return apihandle.addSymbol(name,props);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	/**
	 * Containers, links and groups are added the same way: the map name and a Properties
	 * description go straight to MapAPI, with no check here.
	 */
	public boolean addContainer(String userKey, String mapName, Properties props) throws RemoteException{
		try {
			return apihandle.addContainer(mapName,props);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	public boolean addLink(String userKey, String mapName, Properties props) throws RemoteException{
		try {
			return apihandle.addLink(mapName,props);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	public boolean addGroup(String userKey, String mapName, Properties props) throws RemoteException{
		try {
			return apihandle.addGroup(mapName,props);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	/**
	 * The update calls take no separate map argument; whatever the second argument holds is passed
	 * as MapAPI's first argument, along with the new properties.
	 */
	public boolean updateSymbol(String userKey, String symName, Properties props) throws RemoteException{
		try {
			return apihandle.updateSymbol(symName, props);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	public boolean updateContainer(String userKey, String containerName, Properties props) throws RemoteException{
		try {
			return apihandle.updateContainer(containerName, props);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	public boolean updateLink(String userKey, String linkName, Properties props) throws RemoteException{
		try {
			return apihandle.updateLink(linkName, props);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	public boolean updateGroup(String userKey, String groupName, Properties props) throws RemoteException{
		try {
			return apihandle.updateGroup(groupName,props);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	/**
	 * Delete calls pass the map name and the element's identifier in that order, both exactly as
	 * received.
	 */
	public boolean deleteSymbol(String userKey, String mapName, String symName) throws RemoteException{
		try {
			return apihandle.deleteSymbol(mapName, symName);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	public boolean deleteContainer(String userKey, String mapName, String containerName) throws RemoteException{
		try {
			return apihandle.deleteContainer(mapName, containerName);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	public boolean deleteLink(String userKey, String mapName, String linkName) throws RemoteException{
		try {
			return apihandle.deleteLink(mapName, linkName);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	public boolean deleteGroup(String userKey, String mapName, String groupName) throws RemoteException{
		try {
			return apihandle.deleteGroup(mapName, groupName);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	/**
	 * Properties results are null when either exception is caught, the same convention as the
	 * Vector getters.
	 */
	public Properties getSymbolProperties(String userKey, String symName, String mapName) throws RemoteException{
		try {
			return apihandle.getSymbolProperties(symName, mapName);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return null;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return null;
		}
	}

	public Properties getLinkProperties(String userKey, String mapName, String linkName) throws RemoteException{
		try {
			return apihandle.getLinkProperties(mapName, linkName);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return null;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return null;
		}
	}

	/**
	 * The two updateMap overloads map one-to-one onto MapAPI's two- and three-argument updateMap;
	 * Java picks between them by argument count, so supplying relInfo selects MapAPI's
	 * three-argument version.
	 */
	public boolean updateMap(String userKey, String name, Properties props) throws RemoteException{
		try {
			return apihandle.updateMap(name,props);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	public boolean updateMap(String userKey, String mapName, Properties props, Properties relInfo) throws RemoteException{
		try {
			return apihandle.updateMap(mapName,props,relInfo);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return false;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return false;
		}
	}

	public Vector getSymbolNamesAssociatedWithObject(String userKey, String object, String relationsName) throws RemoteException{
		try {
			return apihandle.getSymbolNamesAssociatedWithObject(object, relationsName);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return null;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return null;
		}
	}

	/**
	 * Returns whatever MapAPI gives back as a plain Object; over RMI that value must be
	 * Serializable or itself remote to reach the client.
	 */
	public Object getObject(String userKey, String objectName) throws RemoteException{
		try {
			return apihandle.getObject(objectName);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return null;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return null;
		}
	}

	public Vector getObjects(String userKey, String objectName, Properties props) throws RemoteException{
		try {
			return apihandle.getObjects(objectName, props);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return null;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return null;
		}
	}

	public Vector getSymbolNames(String userKey, String mapName) throws RemoteException{
		try {
			return apihandle.getSymbolNames(mapName);
		} catch (NmsStorageException nex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			return null;
		} catch (UserTransactionException uex) {
			NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			return null;
		}
	}

	 /**
	  * The int category is passed unchanged, with no range check here, so any value a client sends
	  * reaches MapAPI.
	  */
	 public boolean addMap(String userKey, String mapName, Properties mapType, int category) throws RemoteException{
		              try {
			                  return apihandle.addMap(mapName, mapType, category);
				          } catch (NmsStorageException nex) {
						              NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
							                  return false;
										          } catch (UserTransactionException uex) {
												              NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
													                  return false;
															      }
	 }

	 /**
	  * Five-argument form of addCustomMap; like the category version of addMap, it differs from
	  * the shorter overload only in forwarding category.
	  */
	 public boolean addCustomMap(String userKey, String mapName, Properties mapType, Properties relationInfo, int category) throws RemoteException{
		              try {
			                  return apihandle.addCustomMap(mapName, mapType, relationInfo,category);
					          } catch (NmsStorageException nex) {
							              NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
								                  return false;
											          } catch (UserTransactionException uex) {
													              NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
														                  return false;
																      }
	 }
	 /**
	  * Keyed form for remote clients; it returns the same result as the key-less
	  * getPropertiesOfObject below, because both call the same MapAPI method.
	  */
	 public Properties getPropertiesOfObject(String userKey, String objectName) throws RemoteException 
	 {
		 try{
			 return apihandle.getPropertiesOfObject(objectName);
		 }
		 catch (NmsStorageException nex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			 return null;
		 } catch (UserTransactionException uex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			 return null;
		 }
	 }
 	 /**
 	  * Looks objects up by property values alone, with no map name; null means a caught exception,
 	  * not an empty match.
 	  */
 	 public Vector getObjectNamesWithProps(String userKey, Properties props) throws RemoteException 
	 {
		 try{
			 return apihandle.getObjectNamesWithProps( props);
		 }
		 catch (NmsStorageException nex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			 return null;
		 } catch (UserTransactionException uex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			 return null;
		 }
	 }

	/**
	 * Takes nothing besides the ignored key, so every caller receives the list MapAPI holds at the
	 * time of the call.
	 */
	public Vector getCompleteList(String userKey) throws RemoteException 
	 {
		 try{
			 return apihandle.getCompleteList();
		 }
		 catch (NmsStorageException nex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			 return null;
		 } catch (UserTransactionException uex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			 return null;
		 }
	 }
	 /**
	  * Key-less overload not declared in ThinMapAPI; it repeats the keyed version's body, so a
	  * change to the error handling there must be made here too.
	  */
	 public Properties getPropertiesOfObject(String objectName) throws RemoteException 
	 {
		 try{
			 return apihandle.getPropertiesOfObject(objectName);
		 }
		 catch (NmsStorageException nex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			 return null;
		 } catch (UserTransactionException uex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			 return null;
		 }
	 }
 	 /**
 	  * Key-less twin of the keyed getObjectNamesWithProps, with identical forwarding and the same
 	  * null-on-failure result.
 	  */
 	 public Vector getObjectNamesWithProps(Properties props) throws RemoteException 
	 {
		 try{
			 return apihandle.getObjectNamesWithProps( props);
		 }
		 catch (NmsStorageException nex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			 return null;
		 } catch (UserTransactionException uex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			 return null;
		 }
	 }

	/**
	 * Last of the key-less overloads; it has the same body as getCompleteList(String), so the two
	 * must stay in step.
	 */
	public Vector getCompleteList() throws RemoteException 
	 {
		 try{
			 return apihandle.getCompleteList();
		 }
		 catch (NmsStorageException nex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+nex, null);
			 return null;
		 } catch (UserTransactionException uex) {
			 NmsLogMgr.MAPERR.fail("Exception in ThinMapAPIImpl:"+uex, null);
			 return null;
		 }
	 }
}
