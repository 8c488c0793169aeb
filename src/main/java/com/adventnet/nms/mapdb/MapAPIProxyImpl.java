/*
 * Stands on the front end as a remote MapAPI that forwards each call to a back-end MapAPI
 * reference held in one field. The constructor picks that reference: in a single JVM it reuses
 * MapManager.mapapi, otherwise it looks up "MapAPI" remotely, and it then registers the proxy for
 * back-end failover events. After a failover the reference is looked up again, so later calls go
 * to the new back end. Mutating calls are preceded by PureServerUtils.backUpInProcess_Session(),
 * and the map-name and symbol-name queries first check MapFE.getCustomAPI() and use it instead
 * when it is set.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.fe.map.MapFE;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements both MapAPI, to serve clients, and BEFailOverListener, so the back end it forwards to
 * can be replaced while the proxy stays exported.
 */
public class MapAPIProxyImpl extends UnicastRemoteObject implements MapAPI, BEFailOverListener  {
	/**
	 * The only state of the proxy: every forwarding method reads it, and
	 * postBEFailOverNotification overwrites it after a failover.
	 */
	private MapAPI mapapi = null;
	public MapAPIProxyImpl() throws RemoteException{	
		// When front end and back end run in separate JVMs the back-end API must be fetched
		// remotely by the name "MapAPI".
		if (!NmsMainFE.singleJVM){
			try{
			mapapi =(MapAPI)PureServerUtilsFE.lookupBEAPI("MapAPI");
			}
			catch (Exception e){
			// A failed lookup is only logged, so mapapi stays null until a later failover lookup
			// succeeds, and forwarding calls made before then fail with a NullPointerException.
			NmsLogMgr.MAPERR.fail (" Problem in getting MapAPI in MapAPIProxyImpl "+e,null);
			} 
		}
		else 
		mapapi=MapManager.mapapi;	
		// Registration happens on both branches, even after a failed lookup, so a later failover
		// notification can still supply a working reference.
		PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
	}
		
	public boolean addMap(String mapName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 // The proxy uses the session variant backUpInProcess_Session() before each add, update
	   	 // and delete, while the back-end class calls backUpInProcess().
	   	 PureServerUtils.backUpInProcess_Session();
	 return mapapi.addMap(mapName,properties);
	}

	public boolean addMap(String mapName,Properties properties,int type)
	throws RemoteException,NmsStorageException,UserTransactionException{
		PureServerUtils.backUpInProcess_Session();
		return mapapi.addMap(mapName,properties,type);
	}

	public boolean addCustomMap(String mapName,Properties mapProperties,Properties customProperties)
	throws RemoteException,NmsStorageException,UserTransactionException{
		PureServerUtils.backUpInProcess_Session();
		return mapapi.addCustomMap(mapName,mapProperties,customProperties);
	}
		
	public boolean addCustomMap(String mapName ,Properties mapProperties,Properties customProperties,int mapType)
	throws RemoteException,NmsStorageException,UserTransactionException{
		PureServerUtils.backUpInProcess_Session();
		return mapapi.addCustomMap(mapName,mapProperties,customProperties,mapType);
	}
	
	public boolean deleteMap(String mapName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
	return mapapi.deleteMap(mapName);
	}

    /**
     * Fetches are forwarded without any backup check and, unlike the back-end getMap, this method
     * is not synchronized.
     */
    public MapDB getMap(String mapName)
    throws RemoteException,NmsStorageException,UserTransactionException{
	return mapapi.getMap(mapName);
    }
    
    public boolean doesTheMapExist(String mapName)
    throws RemoteException,NmsStorageException,UserTransactionException{
      return mapapi.doesTheMapExist(mapName);
   } 
  	
  	public Vector getMapNames()
  	throws RemoteException,NmsStorageException,UserTransactionException{
  	 // A custom API registered with MapFE takes precedence, so mapapi is asked only when
  	 // getCustomAPI() returns null.
  	 if (MapFE.getCustomAPI() != null){
  	 	return MapFE.getCustomAPI().getMapNames();
  	 }
  	 else{
  	 return mapapi.getMapNames();
  	 }
  	  
  	}
  	
  	  public Vector getCustomMapNames()
  	throws RemoteException,NmsStorageException,UserTransactionException{
  	 // The same precedence as getMapNames: the custom API answers if present, otherwise the
  	 // back-end list is returned.
  	 if (MapFE.getCustomAPI() != null)
  	 return MapFE.getCustomAPI().getCustomMapNames();
  	  else
  	  return mapapi.getCustomMapNames();
  	}
  		
  	public Vector getDefaultMapNames() 
  	throws RemoteException,NmsStorageException,UserTransactionException{
  	   	 // Default map names follow the same rule, with the custom API consulted before the back
  	   	 // end.
  	   	 if (MapFE.getCustomAPI() != null)
  	    return MapFE.getCustomAPI().getDefaultMapNames();
  	   	 else
  	   	 return mapapi.getDefaultMapNames();
  	}
  

	public boolean addContainer(String containerName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
		return mapapi.addContainer(containerName,properties);
	}
	
	public boolean addSymbol(String symbolName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
	return mapapi.addSymbol(symbolName,properties);
	}

	public boolean addLink(String linkName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
	 return mapapi.addLink(linkName,properties);
	}

	public boolean addGroup(String groupName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
	 	return mapapi.addGroup(groupName,properties);
	}

	public boolean updateContainer(String containerName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
	 return mapapi.updateContainer(containerName,properties);
	}
	
	public boolean updateSymbol(String symbolName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
	 return mapapi.updateSymbol(symbolName,properties);
	}

	public boolean updateLink(String linkName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
	 return mapapi.updateLink(linkName,properties);
	}

	public boolean updateGroup(String groupName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
	 	return mapapi.updateGroup(groupName,properties);
	}

	public boolean deleteContainer(String mapName,String containerName)
	throws RemoteException,NmsStorageException,UserTransactionException{
		 PureServerUtils.backUpInProcess_Session();
		return mapapi.deleteContainer(mapName,containerName);
	}
	
	public boolean deleteSymbol(String mapName,String symbolName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
	 return mapapi.deleteSymbol(mapName,symbolName);
	}

	public boolean deleteLink(String mapName,String linkName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
	 return mapapi.deleteLink(mapName,linkName);
	}

	public boolean deleteGroup(String mapName,String groupName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	   	 PureServerUtils.backUpInProcess_Session();
	return mapapi.deleteGroup(mapName,groupName);
	}

	public Properties getSymbolProperties(String mapName,String symbolName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	return mapapi.getSymbolProperties(mapName,symbolName);
	}

	public Properties getLinkProperties(String mapName,String linkName)
	throws RemoteException,NmsStorageException,UserTransactionException{
	return mapapi.getLinkProperties(mapName,linkName);
	}

	public boolean updateMap(String mapName,Properties properties)
	throws RemoteException,NmsStorageException,UserTransactionException{
		PureServerUtils.backUpInProcess_Session();
	return mapapi.updateMap(mapName,properties);
	}
	
	public boolean updateMap(String mapName,Properties mapProp,Properties customProp)
	throws RemoteException,NmsStorageException,UserTransactionException{
		PureServerUtils.backUpInProcess_Session();
		return mapapi.updateMap(mapName,mapProp,customProp);
	}
	
    
	/**
	 * The save request goes to whichever back end mapapi currently points at, with no backup
	 * check.
	 */
	public void saveMapManagerState()
	throws RemoteException{
		mapapi.saveMapManagerState();
    }
	
 	public Vector getSymbolNamesAssociatedWithObject(String propertyName)
 	throws RemoteException,NmsStorageException,UserTransactionException{
 		return mapapi.getSymbolNamesAssociatedWithObject(propertyName);
	}
	public Vector getSymbolNamesAssociatedWithObject(String properties,String mapName)
 	throws RemoteException,NmsStorageException,UserTransactionException{
 		return mapapi.getSymbolNamesAssociatedWithObject(properties,mapName);
	}
	
	public Object getObject(String shapeId) throws RemoteException,NmsStorageException,UserTransactionException{
		return mapapi.getObject(shapeId);
	}
	public Vector getObjects(String className,Properties cprops) throws RemoteException,NmsStorageException,UserTransactionException{
		return mapapi.getObjects(className,cprops);
	}
	
	/**
	 * Symbol names also prefer the custom API; only with no custom API set does the request reach
	 * mapapi.
	 */
	public Vector getSymbolNames(String mapName)throws RemoteException,NmsStorageException,UserTransactionException{
	if (MapFE.getCustomAPI() != null){
		return MapFE.getCustomAPI().getSymbolNames(mapName);
	}
	else{
	return mapapi.getSymbolNames(mapName);
	}
	}
	
	/**
	 * The flag is passed to the current back end unchanged and no backup check precedes it.
	 */
	public boolean setAutoCommit(boolean state)throws RemoteException,SQLException{
		return mapapi.setAutoCommit(state);
	}
	public Vector getCompleteList() throws RemoteException, NmsStorageException,UserTransactionException{
		return mapapi.getCompleteList();
	}
	
	public Vector getObjectNamesWithProps(Properties props) throws RemoteException,NmsStorageException,UserTransactionException{
		return mapapi.getObjectNamesWithProps(props);
	}	
	
	public Properties getPropertiesOfObject(String name) throws RemoteException, NmsStorageException,UserTransactionException{
		return mapapi.getPropertiesOfObject(name);
	}
	
	
	public Vector getAllSymbolProperties(String mapName) throws RemoteException , NmsStorageException, UserTransactionException {
		return  mapapi.getAllSymbolProperties(mapName);
	}
	
	/**
	 * Nothing is done before a failover; the reference is only replaced in the post notification.
	 */
	public void preBEFailOverNotification(BEFailOverEvent be)  {
	}

	/**
	 * The new back-end host from the event is read but not used for the lookup, which again asks
	 * for "MapAPI" by name.
	 */
	public void postBEFailOverNotification(BEFailOverEvent be){
		String beHost  = be.getNewBEHost();
	 try{
        // Replacing mapapi here redirects all later forwarding calls; if the lookup throws, the
        // failure is logged and the old reference is kept.
        mapapi  = (MapAPI)PureServerUtilsFE.lookupBEAPI("MapAPI") ;
        NmsLogMgr.MAPUSER.log("MapAPI : "+mapapi ,4);
       }
       catch(Exception ex){
       NmsLogMgr.MAPERR.fail("Reconnect Failed : Problem in getting MapAPI in MapAPIProxyImpl "+ex ,ex);
       }
	 }
	 
	 /**
	  * As with the other mutating methods, the session backup check runs before the objects are
	  * forwarded to the back end.
	  */
	 public void addObjects(String symName,Vector properties)throws RemoteException,NmsStorageException,UserTransactionException{
	 	PureServerUtils.backUpInProcess_Session();
	 	mapapi.addObjects(symName,properties);
	 }
}
