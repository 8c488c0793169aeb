/*
 * Exposes map database operations over RMI by forwarding each call to a server-side map manager or
 * to its static comapi store. Every add, update and delete method, including addObjects, first
 * calls PureServerUtils.backUpInProcess() and only then delegates; lookups, saveMapManagerState
 * and setAutoCommit skip that call. Most methods pass through the MapManager held in mapmgr, while
 * getObject, getObjects, getSymbolNames, setAutoCommit, getObjectNamesWithProps and
 * getAllSymbolProperties go straight to MapManager.comapi. No state is kept here beyond that one
 * manager reference, and results and exceptions come back from the delegate unchanged.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.PureServerUtils;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Because it extends UnicastRemoteObject, the object is exported for remote calls as it is
 * constructed, and a failed export surfaces as the RemoteException declared by the constructor.
 */
public class MapAPIImpl extends UnicastRemoteObject implements MapAPI{
	/**
	 * Assigned only by the constructor; every method that does not use MapManager.comapi calls
	 * through this reference, so a null manager makes each of those calls fail with a
	 * NullPointerException.
	 */
	MapManager mapmgr ;
	
	
	/**
	 * Package-private, so only classes in com.adventnet.nms.mapdb can create and export this
	 * remote object.
	 */
	MapAPIImpl(MapManager mapmgr)throws RemoteException{
		this.mapmgr=mapmgr;	
	}

	/**
	 * The backup check runs before the manager sees the request, and the boolean returned is
	 * whatever the manager returns for the new map.
	 */
	public boolean addMap(String mapName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	   return mapmgr.addMap(mapName,properties);
	}

	/**
	 * Same as the two-argument form but passes the map type number through to the manager
	 * unchanged.
	 */
	public boolean addMap(String mapName,Properties properties,int type)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	   return mapmgr.addMap(mapName,properties,type);
	}
	
	public boolean addSymbol(String symbolName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	  return mapmgr.addSymbol(symbolName,properties);
	}

	public boolean addContainer(String containerName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
		 PureServerUtils.backUpInProcess();
		return mapmgr.addContainer(containerName,properties);
	}
	
	public boolean addLink(String linkName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	  return mapmgr.addLink(linkName,properties);
	}

	public boolean addGroup(String groupName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	  return mapmgr.addGroup(groupName,properties);
	}

	public boolean updateSymbol(String symbolName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	 return mapmgr.updateSymbol(symbolName,properties);
	}

	public boolean updateContainer(String containerName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	return mapmgr.updateContainer(containerName,properties);
	}
	
	public boolean updateLink(String linkName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	  return mapmgr.updateLink(linkName,properties);
	}

	public boolean updateGroup(String groupName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	  return mapmgr.updateGroup(groupName,properties);
	}

	public boolean deleteSymbol(String mapName,String symbolName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	  return mapmgr.deleteSymbol(mapName,symbolName);
	}

	public boolean deleteContainer(String mapName,String containerName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	  return mapmgr.deleteContainer(mapName,containerName);
	}
	
	public boolean deleteLink(String mapName,String linkName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	 return mapmgr.deleteLink(mapName,linkName);
	}

	public boolean deleteGroup(String mapName,String groupName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	 return mapmgr.deleteGroup(mapName,groupName);
	}

	/**
	 * Read-only lookups such as this one do not call backUpInProcess, so they are delegated even
	 * when the mutating methods are preceded by the check.
	 */
	public Properties getSymbolProperties(String mapName,String symbolName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	return mapmgr.getSymbolProperties(mapName,symbolName);
	}

	public Properties getLinkProperties(String mapName,String linkName)
	throws RemoteException,NmsStorageException,UserTransactionException{
		return mapmgr.getLinkProperties(mapName,linkName);
	}

	public boolean deleteMap(String mapName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	 return mapmgr.deleteMap(mapName);
	}

    /**
     * Only this method is synchronized, so concurrent getMap calls on one instance run one at a
     * time while all other methods may run alongside them.
     */
    public synchronized com.adventnet.nms.mapdb.MapDB getMap(String mapName)
    throws RemoteException,NmsStorageException,UserTransactionException{
	
	return mapmgr.getMap(mapName);
    }
						 
		public boolean updateMap(String mapName,Properties properties)
		throws RemoteException,NmsStorageException,UserTransactionException{
		   	 PureServerUtils.backUpInProcess();
	   return mapmgr.updateMap(mapName,properties);
		}
		
		public boolean updateMap(String mapName,Properties mapProp,Properties customProp)
		throws RemoteException,NmsStorageException,UserTransactionException{
		   	 PureServerUtils.backUpInProcess();
	   return mapmgr.updateMap(mapName,mapProp,customProp);
		}
	
	/**
	 * Unlike the mutating methods, saving the manager state is delegated without a backup check
	 * and declares only RemoteException.
	 */
	public void saveMapManagerState()
	throws RemoteException{
	mapmgr.saveMapManagerState();
	}
	
	public Vector getSymbolNamesAssociatedWithObject(String propertyName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	return mapmgr.getSymbolNamesAssociatedWithObject(propertyName);
	}
	/**
	 * Overload that narrows the symbol search to one map by passing mapName along with the
	 * property string.
	 */
	public Vector getSymbolNamesAssociatedWithObject(String properties,String mapName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	return mapmgr.getSymbolNamesAssociatedWithObject(properties,mapName);
	}
	
	public boolean addCustomMap(String mapName,Properties mapProperties,Properties customProperties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	return mapmgr.addCustomMap(mapName,mapProperties,customProperties);
	}
	
	public boolean addCustomMap(String mapName,Properties mapProperties,Properties customProperties,int type)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess();
	return mapmgr.addCustomMap(mapName,mapProperties,customProperties,type);
	}
	
	public boolean doesTheMapExist(String mapName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	return mapmgr.doesTheMapExist(mapName);
	}
	public Vector getMapNames()
	throws RemoteException,NmsStorageException,UserTransactionException{
	return mapmgr.getMapNames();
	}
	public Vector getCustomMapNames()
	throws RemoteException,NmsStorageException,UserTransactionException{
	return mapmgr.getCustomMapNames();
	}
	public Vector getDefaultMapNames()  
	throws RemoteException,NmsStorageException,UserTransactionException{
	return mapmgr.getDefaultMapNames();
	}
	
	// API to retrieve properties from the comapi
	
	public Object getObject(String shapeId) throws NmsStorageException,UserTransactionException{
		// Skips mapmgr and reads from the static MapManager.comapi; the catch hands any
		// NmsStorageException to the caller as it was thrown.
		try{
		return MapManager.comapi.getObject(shapeId);
		}
		catch (NmsStorageException nse){
			throw nse;
		}
	}
	
	
	/**
	 * Goes directly to the static comapi with the class name and property filter, with no backup
	 * check and no exception handling.
	 */
	public Vector getObjects(String className,Properties cprops) throws RemoteException,NmsStorageException,UserTransactionException{
		return MapManager.comapi.getObjects(className,cprops);
	}
	
	
	public Vector getSymbolNames(String mapId) throws NmsStorageException ,UserTransactionException{
		try{
		// The mapId argument is forwarded to comapi.getSymbolNamesOfMap, so callers pass the map's
		// identifier here.
		return MapManager.comapi.getSymbolNamesOfMap(mapId);
		}
		catch (NmsStorageException nse){
			throw nse;
		}
	}
	
	/**
	 * The flag is passed to the static comapi that the other comapi-backed methods in this class
	 * also use, and no backup check precedes it.
	 */
	public boolean setAutoCommit( boolean state)throws RemoteException,SQLException{
		return MapManager.comapi.setAutoCommit(state);
	}
	
	 public Properties getPropertiesOfObject(String propertyName) throws  RemoteException, NmsStorageException,UserTransactionException{
	  	return  mapmgr.getPropertiesOfObject(propertyName);
	  } 
	  
	  public Vector getObjectNamesWithProps(Properties props) throws RemoteException,NmsStorageException,UserTransactionException{
		try{
		 return MapManager.comapi.getObjectNamesWithProps(props);
		 }
		 catch (NmsStorageException nse){
		 	throw nse;
		 }
	  }
	  
	  /**
	   * Delegates to the manager rather than comapi, returning its vector as is.
	   */
	  public Vector getCompleteList() throws RemoteException, NmsStorageException,UserTransactionException{
	  	return  mapmgr.getCompleteList();
	  }
	  
	   public Vector getAllSymbolProperties(String mapName) throws RemoteException , NmsStorageException, UserTransactionException {
	  	 try{
		   // Builds no data itself; the vector of symbol properties for mapName comes straight
		   // from comapi.getAllSymbols.
		   return MapManager.comapi.getAllSymbols(mapName);
		 }
		 catch (NmsStorageException nse){
		 	throw nse;
		 }
	  }
	  
	  /**
	   * Adds objects after the same backup check that the other add methods perform.
	   */
	  public void addObjects(String symName,Vector properties)throws RemoteException,NmsStorageException,UserTransactionException{
	  	// The backup check is made before the vector of object properties is handed to the manager
	  	// under symName.
	  	PureServerUtils.backUpInProcess();
	  	mapmgr.addObjects(symName,properties);
	  }
	  
}
