package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

class MapCustomController implements Serializable
{

    MapLockUtil lockMMO = null;
    MapHandler mapHandler = null;
    private TransactionAPI transAPI;
    private MapNotificationHandler notificationHandler;
    private Vector mapSymbols = null;
    
    private boolean deleteContainerAfterFindingTheChild(MapContainer mapCont,String objName) throws NmsStorageException, UserTransactionException {
                // checkOut locks the map object, and the finally block below releases it on every
                // path. When no ManagedMapObject exists for the container's object key, the
                // container is removed from storage directly instead.
                ManagedMapObject managedmap = checkOut(mapCont.getObjKey());
                if(managedmap != null){
                    try{
                        boolean removed = managedmap.deleteMapSymbol(mapCont);
                        if (removed) {
                            MapManager.comapi.updateSpecial(managedmap);
                        } else {
                            printDebugMessage(NmsUtil.GetString("Delete MapContainer in ManagedMapObject Failed.Returning False"));
                            lockMMO.unLock(managedmap);
                            return false;
                        }
                    }catch(NmsStorageException nmse){
                        throw nmse;
                    }catch(UserTransactionException ute){
                        throw ute;
                    }catch(Exception ex){
                        // Other exceptions are logged and reported as false, while storage and
                        // transaction exceptions propagate to the caller.
                        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating ManagedMapObject : ") + managedmap.getKey() + " : " +ex,ex);
                        return false;
                    }finally{
                        lockMMO.unLock(managedmap);
                    }
                }else{
                    try{
                        MapManager.comapi.deleteObject(mapCont);
                    }catch(NmsStorageException nmse){
                        throw nmse;
                    }
                }
                // The MO properties go into the DELETE instruction so the front end learns which
                // object the container stood for. An empty table is left out.
                Hashtable mo = null;
                ManagedObject managedobj = getManagedObject(mapCont.getObjName());
                if (managedobj != null) {
                    mo = managedobj.getProperties();
                }
                Instruction ins = new Instruction(Instruction.DELETE,"container");
                ins.setParameter("map",mapCont.getMapKey());
                ins.setParameter("container",mapCont.getKey());
                if (mo != null && !mo.isEmpty()) {
                    ins.setParameter("MOProperties",mo);
                }
                printDebugMessage(NmsUtil.GetString("DELETE instruction sent to FE. Map : ")+mapCont.getMapKey()+NmsUtil.GetString(". Container : ")+mapCont.getKey());
                notificationHandler.processNotification(ins);
                return true;
            }


        private boolean deleteContainerInternalForSerailize(String key, String mapName) throws NmsStorageException, UserTransactionException {
                MapContainer container = null;
                try{
                          // Containers are stored under the key "mapName<tab>key".
                          container = (MapContainer) MapManager.comapi.getObject (mapName + "\t" + key);
                }catch(NmsStorageException nmse){
                          throw nmse;
                }
                if (container == null) {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete mapcontainer. No such mapcontainer : ")+mapName+"\t"+key,null);
                    return false;
                }
                // symbol name -> list of its child symbols
                Hashtable hash = new Hashtable();
                String cname = container.getName();
                // Every symbol gets an entry even when it has no children, so a container with no
                // children still maps to an empty list and passes the check below. mapSymbols must
                // be set before this runs.
                for(int i = 0 ; i < mapSymbols.size() ; i++) 
                {
                    MapSymbol mapsym = (MapSymbol)mapSymbols.elementAt(i);
                    String objName1 = mapsym.getName();
                    Vector cl = (Vector)hash.get(objName1);
                    if(cl == null){
                        cl = new Vector();
                        hash.put(objName1,cl);
                    }
                    String objName = mapsym.getParentName();
                    if(objName != null)
                    {
                        Vector childList = (Vector)hash.get(objName);
                        if(childList == null)
                        {
                            childList = new Vector();
                            hash.put(objName,childList);
                        }
                        childList.addElement(mapsym);
                    }
                }
                // This is non-null only if the container's name appears in mapSymbols, either as a
                // symbol or as some symbol's parent. Otherwise nothing is deleted and false is
                // returned.
                if(((Vector)hash.get(cname)) != null) 
                {
                    return deleteMapContainerRecursion(hash,container);
                }
                return false;
            }


private boolean deleteMapContainerRecursion(Hashtable hash,MapContainer container) throws NmsStorageException, UserTransactionException
{
  Vector cl = (Vector)hash.get(container.getName());

  // cl is never null here, because the loop that builds hash gives every symbol name an entry, and
  // each child container reached here came from mapSymbols. Children are removed before the
  // container itself, with nested containers handled depth first, and the results of the child
  // deletions are not checked.
  for ( int i = 0; i < cl.size(); i++ )
  {
    MapSymbol mapsym = (MapSymbol)cl.elementAt(i);
    if ( mapsym instanceof MapContainer)
        deleteMapContainerRecursion(hash,(MapContainer)mapsym);
    else
        deleteSymbol(mapsym.getMapName(),mapsym.getName());
  }
  return deleteContainerAfterFindingTheChild(container,container.getMapName());
}

boolean updateContainer(String mapName,Properties props) throws NmsStorageException, UserTransactionException
        {
                // A null map name or null properties, a map name getArrayFromKey cannot split, a
                // missing name property, an unknown map or an unknown container all return false
                // before anything is written.
                if(mapName == null) {
                        return false;
                }
                if(props == null) {
                        return false;
                }
                printDebugMessage(NmsUtil.GetString("updateContainer. MapName : ")+mapName+NmsUtil.GetString(". Container Properties : ")+props);
                String[] array = getArrayFromKey(getWithTabs(mapName));
                if(array == null) {
                        return false;
                }
                // ownerName is dropped, so an update never changes the container's owner.
                props.remove("ownerName");
                String mapFileName = array[0];
                String userName = array[1];
                // For example, "net1" with user "admin" becomes map key "net1.netmap\tadmin",
                // while user "NULL" gives just "net1.netmap".
                if(!mapFileName.endsWith(".netmap"))
                {
                        mapFileName += ".netmap";
                }
                String mapKey = mapFileName;
                if(!userName.equals("NULL"))
                {
                        mapKey = mapKey+"\t"+userName;
                }
                String containerName = props.getProperty("name");
                if(containerName == null) {
                        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapContainer. name is null"),null);
                        return false;
                }
                if(!mapHandler.mapExists(mapKey)) {
                        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapContainer ")+props.getProperty("name")+NmsUtil.GetString(". No such map: ")+mapName,null);
                        return false;
                }

                Object mapKeyObj = null;
                MapContainer container = null;
                try {
                    // The storage key always holds the user part, even the literal "NULL", unlike
                    // mapKey above.
                    mapKeyObj = MapManager.comapi.getObject(containerName+"\t"+mapFileName+"\t"+userName);
                    if(mapKeyObj == null || !(mapKeyObj instanceof MapContainer))
                    {
                        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapContainer. No such mapContainer: ")+containerName+"\t"+mapName,null);
                        return false;
                    }
                    container = (MapContainer)mapKeyObj;
                }catch(NmsStorageException nmse){
                    throw nmse;
                }


                // A label sent as the text "null" falls back to the container name.
                if(props.getProperty("label") != null && props.getProperty("label").trim().equals("null")){
                    props.put("label", props.getProperty("name"));
                }
                String groupName = props.getProperty("groupName");
                String parentName = props.getProperty("parentName");
                // Empty or "null" group and parent names skip validation. Any other value must
                // name an existing MapGroup or MapContainer on the same map and user.
                if(groupName != null && !groupName.trim().equals("") && !groupName.trim().equals("null")) {
                        if(!(findMe(groupName+"\t"+mapFileName+"\t"+userName) instanceof MapGroup)) {
                                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map container ")+props.getProperty("name")+"\t"+mapName+NmsUtil.GetString(". Invalid groupName: ")+groupName,null);
                                return false;
                        }
                }
                if(parentName != null &&  !parentName.trim().equals("") && !parentName.trim().equals("null")) {
                        if(!(findMe(parentName+"\t"+mapFileName+"\t"+userName) instanceof MapContainer)) {
                                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map container ")+props.getProperty("name")+"\t"+mapName+NmsUtil.GetString(". Invalid parentName: ")+parentName,null);
                                return false;
                        }
                }
                // mapName is removed so it is not stored as a container property.
                props.remove("mapName");
                Object confirmObj = null;
                Hashtable oldProps = null;
                ManagedObject newManagedObject=null;
                Hashtable newMOProperties = null;
                Vector    managedObjects  = new Vector(1);
                Vector    managedMapObjects = new Vector(1);
                ManagedMapObject managedmapObj=null;
                // The objName check runs before the transaction opens, so its failures return or
                // throw with nothing to roll back. It fills managedObjects and managedMapObjects,
                // and only the first element of each is used.
                if (!getDisableConsistencyCheck(props)){
                        // oldProps is captured before any change so the notification can carry
                        // both the old and the new MO properties.
                        ManagedObject oldObj = getManagedObject(container.getObjName());
                        if (oldObj != null) {
                            oldProps = oldObj.getProperties();
                        }
                            int i = 1;
                            try {
                                if (!checkForChangeOfObjName(mapFileName, userName, props, container, oldObj, managedObjects, managedMapObjects,null)) {
                                    return false;
                                }
                            }catch(NmsStorageException nne){
                                String err = NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapContainer : ")+container+" : "+nne;
                                NmsLogMgr.MAPERR.fail(err,nne);
                                throw nne;
                            }catch(UserTransactionException ute){
                                String err = NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapContainer : ")+container+" : "+ute;
                                NmsLogMgr.MAPERR.fail(err,ute);
                                throw ute;
                            }catch(Exception ex){
                                String err = NmsUtil.GetString("Exception while checking for change in ObjName before updating MapContainer : ")+container+" : "+ex;
                                NmsLogMgr.MAPERR.fail(err,ex);
                                return false;
                            }
                }
                if ( managedMapObjects.size() != 0 )
                {
                    managedmapObj =  (ManagedMapObject)managedMapObjects.elementAt(0);
                }

                String beginTxn = NmsUtil.GetString("Error occurred while beginning transaction before updating MapContainer : ")+container;
                beginTransaction(beginTxn);
                // From here until commit, storage exceptions, other exceptions and a false result
                // roll back the transaction first. UserTransactionException is rethrown as is.
                if (!getDisableConsistencyCheck(props)) {
                            int i = 1;
                            boolean updated;
                            try {
                                updated = updateObjectOnChangeOfObjName(mapFileName, userName, props,container,managedmapObj);
                            }catch(NmsStorageException nne){
                                String err = NmsUtil.GetString("Storage exception while handling mapContainer for change in ObjName before updating MapContainer : ")+container+" : "+nne;
                                NmsLogMgr.MAPERR.fail(err,nne);
                                transAPI.rollback(err);
                                throw nne;
                            }catch(UserTransactionException ute){
                                String err = NmsUtil.GetString("Transaction exception while handling mapContainer for change in ObjName before updating MapContainer : ")+container+" : "+ute;
                                NmsLogMgr.MAPERR.fail(err,ute);
                                throw ute;
                            }catch(Exception ex){
                                String err = NmsUtil.GetString("Exception while handling mapContainer for change in ObjName before updating MapContainer : ")+container+" : "+ex;
                                NmsLogMgr.MAPERR.fail(err,ex);
                                transAPI.rollback(err);
                                return false;
                            }
                            if(!updated) {
                                String err = NmsUtil.GetString("Error occurred while updating the MapContainer for change in objName : ")+container.getName();
                                NmsLogMgr.MAPERR.fail(err,null);
                                transAPI.rollback(err);
                                return false;
                            }
                }
                try {
                  // Properties absent from props are left as setProperties treats them. Only the
                  // keys removed above are kept out of the update.
                  container.setProperties(props);
                  MapManager.comapi.updateObject(container);
                }
                catch(NmsStorageException nmse){
                  String err = NmsUtil.GetString("Storage exception while updating MapContainer : ")+container+" : "+nmse;
                  NmsLogMgr.MAPERR.fail(err,nmse);
                  transAPI.rollback(err);
                  throw nmse;
                }catch(UserTransactionException ute){
                  String err = NmsUtil.GetString("Transaction exception while updating MapContainer : ")+container+" : "+ute;
                  NmsLogMgr.MAPERR.fail(err,ute);
                  throw ute;
                }catch(Exception ex){
                  String err = NmsUtil.GetString("Exception while updating MapContainer : ")+container+" : "+ex;
                  NmsLogMgr.MAPERR.fail(err,ex);
                  transAPI.rollback(err);
                  return false;
                }

                String commitTxn = NmsUtil.GetString("Exception while committing transaction after updating MapContainer : ")+container;
                // The front end is notified only after commit, so an update that fails sends
                // nothing.
                commitTransaction(commitTxn);

                if ( managedObjects.size() != 0 )
                {
                    newManagedObject = (ManagedObject)managedObjects.elementAt(0);
                }
                if (newManagedObject != null) {
                    newMOProperties = newManagedObject.getProperties(); 
                }
                Instruction ins = new Instruction(Instruction.UPDATE,"container");
                ins.setParameter("map",container.getMapKey());
                ins.setParameter("container",container.getKey());
                // A copy of props goes into the instruction so later changes the caller makes to
                // its Properties do not alter it.
                ins.setParameter("properties",(Properties)props.clone());
                if (oldProps != null && !oldProps.isEmpty()) {
                    ins.setParameter("oldMOProperties",oldProps);
                }
                if (newMOProperties != null && !newMOProperties.isEmpty()) {
                    ins.setParameter("newMOProperties",newMOProperties);
                }
                printDebugMessage(NmsUtil.GetString("UPDATE instruction sent to FE. Map : ")+container.getMapKey()+NmsUtil.GetString(". Container : ")+container.getKey());
                notificationHandler.processNotification(ins);
                return true;
        }

}
