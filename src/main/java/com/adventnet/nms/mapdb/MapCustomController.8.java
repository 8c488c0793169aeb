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

/**
 * Handles client requests to add or update map symbols and map groups. Each change is validated,
 * written inside a transaction and committed, and only then sent to the front end as an
 * Instruction.
 */
class MapCustomController implements Serializable {

    MapLockUtil lockMMO = null;

    MapHandler mapHandler = null;

    private  TransactionAPI transAPI = null;
    private MapNotificationHandler notificationHandler = null;
    
    
    /**
     * The following method is used to add or to update a MapSymbol
     * from the Client Side. It forms the interface between Client and
     * MapManager.
     * @param mapKey, properties of the symbol, key.
     * @exception NmsStorageException,UserTransactionException.
     */
    
    boolean addOrUpdateSymbol(String mapKey,Properties properties,String key)throws NmsStorageException,UserTransactionException{
        if(mapKey == null){
            return false;
        }
        if(properties == null){
            return false;
        }
        String givenMapKey = mapKey;
        // Splits the client key into map name and owner. An owner of "NULL" means the map has no
        // owner. A null result rejects the request.
        String[] results=getArrayFromKey(getWithTabs(mapKey));
        if(results == null){
            return false;
        }
        // The owner comes only from the key, so any "ownerName" the client sends is dropped here.
        properties.remove("ownerName");
        String mapName = results[0];
        String ownerName = results[1];

        // A plain name becomes a map name, e.g. "Routers" becomes "Routers.netmap". With owner
        // "admin" the lookup key is "Routers.netmap\tadmin"; with "NULL" it stays
        // "Routers.netmap".
        if(!mapName.endsWith(".netmap")){
            mapName = mapName + ".netmap";
        }
        mapKey = mapName;

        if(!(ownerName.equals("NULL"))){
            mapKey = mapKey + "\t" + ownerName;
        }
//Check whether we have a MapSymbl to update.
        String symbolName=properties.getProperty("name");
        if(symbolName==null){
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map symbol. No name specified"),null);
            return false;
        }
        
        boolean iscustommap=mapHandler.mapExists(mapKey);
        if(!iscustommap){
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapsymbol.")+symbolName+ NmsUtil.GetString(" No such map : ")+givenMapKey,null);
            return false;
        }
        MapSymbol m=null;
            try{
                // Unlike the map key, the symbol key always carries the owner field, even "NULL",
                // e.g. "sym1\tRouters.netmap\tNULL".
                String symKey=symbolName+"\t"+mapName+"\t"+ownerName;
                Object o=MapManager.comapi.getObject(symKey);
                if(o==null)
                    m=null;
                else if(o instanceof MapSymbol)
                    m=(MapSymbol)o;
                else{
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapSymbol ") + symbolName+ "\t" + givenMapKey +  NmsUtil.GetString(". Object with the same key already exists."),null);
                    return false;
                }
            }catch(NmsStorageException ne){
                throw ne;
            }
        if(m==null){
                // No such Symbol.
                printDebugMessage(NmsUtil.GetString("addSymbol invoked from Client. Map : ") + mapName + NmsUtil.GetString(". Properties : ") + properties);
                return addSymbolInternal(mapName,ownerName,properties,key);
            }
                //Update the MapSymbol.
                printDebugMessage(NmsUtil.GetString("updateSymbol invoked from Client. Map : ") + mapName + NmsUtil.GetString(". Properties : ") + properties);
                Vector moVectors = new Vector(1);
                ManagedObject moo = null;
                
                Hashtable update_topo_mo_ht = null;
                
                Vector v = new Vector(1);
                ManagedMapObject moo_object=null;
                ManagedObject oldMO=null;
                Properties oldMOProps= null;
                // The old MO properties are read before anything changes, so the UPDATE
                // notification can carry both the old and the new state.
                oldMO=getManagedObject(m.getObjName());
                if(oldMO!=null)
                    oldMOProps=(Properties)oldMO.getProperties();
                boolean checkMember = false;
            try{
                // This check fills moVectors and v as out-parameters. It runs before any
                // transaction is open, so its failures need no rollback.
                checkMember = checkForChangeOfObjName(mapName,ownerName,properties,m,oldMO,moVectors,v,key);
            }catch(NmsStorageException ne){
                String errMsg=NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapSymbol : ")+m+" : "+ne;
                    NmsLogMgr.MAPERR.fail(errMsg,ne);
                    throw ne;
            }catch(UserTransactionException ue){
                String errMsg=NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapSymbol : ")+m+" : "+ue;
                    NmsLogMgr.MAPERR.fail(errMsg,ue);
                    throw ue;
            }catch(Exception e){
                String errMsg=NmsUtil.GetString("Exception while checking for change in ObjName before updating MapSymbol : ")+m+" : "+e;
                    NmsLogMgr.MAPERR.fail(errMsg,e);
                    return false;
            }
            // A false result means the objName change was rejected, and the symbol stays
            // untouched.
            if(!checkMember)
                return false;
            if(v.size()!=0)
                moo_object=(ManagedMapObject)v.elementAt(0);
            boolean bValue = true;
        // From here until the commit, every failure path rolls back or rethrows, so that no
        // partial update stays open.
        beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before updating MapSymbol ( invoked from client ) : ")+m);
        try{
            bValue = updateObjectOnChangeOfObjName(mapName,ownerName,properties,m,moo_object);
        }catch(NmsStorageException ne){
            String errMsg=NmsUtil.GetString("Storage exception while handling mapsymbol for change in ObjName before updating MapSymbol : ")+m+" : "+ne;
            NmsLogMgr.MAPERR.fail(errMsg,ne);
            transAPI.rollback(errMsg);
            throw ne;
        }catch(UserTransactionException ue){
            String errMsg=NmsUtil.GetString("Transaction exception while handling mapsymbol for change in ObjName before updating MapSymbol : ")+m+" : "+ue;
            NmsLogMgr.MAPERR.fail(errMsg,ue);
            throw ue;
        }catch(Exception e){
            String errMsg=NmsUtil.GetString("Exception while handling mapsymbol for change in ObjName before updating MapSymbol : ")+m+" : "+e;
            NmsLogMgr.MAPERR.fail(errMsg,e);
            transAPI.rollback(errMsg);
            return false;
        }
        if(!bValue){
            String errMsg = NmsUtil.GetString("Error occurred while updating the MapSymbol for change in objName : ")+m.getName();
            NmsLogMgr.MAPERR.fail(errMsg,null);
            transAPI.rollback(errMsg);
            return false;
        }

        // mapName is dropped and the old user properties are cleared, so the client's property set
        // replaces the symbol's properties instead of merging with them.
        properties.remove("mapName");
        if(m.getUserProperties()!=null)
            m.getUserProperties().clear();
        try{
                m.setProperties(properties);
                MapManager.comapi.updateObject(m);
        }catch(NmsStorageException ne){
                String errMsg=NmsUtil.GetString("Storage exception while updating MapSymbol : ")+m.getKey()+" : "+ne;
                NmsLogMgr.MAPERR.fail(errMsg,ne);
                transAPI.rollback(errMsg);
            throw ne;
        }catch(UserTransactionException ue){
                String errMsg=NmsUtil.GetString("Transaction exception while updating MapSymbol : ")+m.getKey()+" : "+ue;
                NmsLogMgr.MAPERR.fail(errMsg,ue);
            throw ue;
        }
        catch(Exception e){
                String errMsg=NmsUtil.GetString("Exception while updating MapSymbol : ")+m.getKey()+" : "+e;
                NmsLogMgr.MAPERR.fail(errMsg,e);
                transAPI.rollback(errMsg);
                return false;
        }
         // The front end is told only after the commit, so it never sees an update that was rolled
         // back.
         commitTransaction(NmsUtil.GetString("Exception while committing transaction after updating MapSymbol ( invoked from client ) : ")+m);
          // Holds the new MO only when the objName check produced one. Otherwise no
          // "newMOProperties" is sent.
          if(moVectors.size()!=0)
                moo=(ManagedObject)moVectors.elementAt(0);
          if(moo!=null)
            update_topo_mo_ht=moo.getProperties();
                Instruction ins=new Instruction(Instruction.UPDATE,"symbol");
            ins.setParameter("map",m.getMapKey());
            ins.setParameter("symbol",m.getKey());
            // The clone keeps later changes to the caller's Properties out of the queued
            // instruction.
            ins.setParameter("properties",(Properties)properties.clone());
            if(oldMOProps!=null && !oldMOProps.isEmpty())
                ins.setParameter("oldMOProperties",oldMOProps);
            if(update_topo_mo_ht!=null && !update_topo_mo_ht.isEmpty())
                ins.setParameter("newMOProperties",update_topo_mo_ht);
                printDebugMessage(NmsUtil.GetString("UPDATE instruction sent to FE. Map : ")+m.getMapKey()+NmsUtil.GetString(". Symbol : ")+m.getKey());
    notificationHandler.processNotification(ins);
    return true;
    }
    
    // end of addOrUpdateSymbol


    boolean addGroup(String mapName,Properties p)throws NmsStorageException,UserTransactionException{
        if(mapName == null){
            return false;
        }
        if(p == null){
            return false;
        }
        printDebugMessage(NmsUtil.GetString("addGroup. MapName : ")+mapName+NmsUtil.GetString(". Group Properties : ")+p);
        String groupName=p.getProperty("name");

        // The literal text "null" counts as no name, just like an empty or missing name.
        if(groupName==null||groupName.trim().equals("null")||groupName.trim().equals("")){
                return false;
        }
        String givenMapName = mapName;
        String[] results=getArrayFromKey(getWithTabs(mapName));
        if(results == null){
            return false;
        }
        p.remove("ownerName");
        
        mapName = results[0];
        String ownerName = results[1];

    if(!mapName.endsWith(".netmap")){
            mapName = mapName + ".netmap";
    }
    String mapKey = mapName;

    if(!(ownerName.equals("NULL"))){
        mapKey = mapKey + "\t" + ownerName;
    }
    // The owner is put back from the key, and only for owned maps, so addGroupInternal sees it in
    // the same form.
    if(!ownerName.equals("NULL"))
        p.put("ownerName",ownerName);
        boolean iscustommap=mapHandler.mapExists(mapKey);
        if(!iscustommap){
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapGroup : ")+groupName+NmsUtil.GetString(". No such map : ")+givenMapName,null);
                return false;
        }
        // A label of "null" falls back to the group name.
        if(p.getProperty("label")!=null && p.getProperty("label").trim().equals("null"))
            p.put("label",p.getProperty("name"));

        // Any object with the same key blocks the add, not only groups. The key always includes
        // the owner field, even "NULL".
        Object alreadyExisting = findMe(groupName+"\t"+mapName+"\t"+ownerName);
    if(alreadyExisting!=null){
        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map group ")+groupName+"\t"+givenMapName+NmsUtil.GetString(". Object with the same key already exists."),null);
            return false;
    }

        String parentName=p.getProperty("parentName");
        if(parentName!=null &&
             !parentName.trim().equals("")&&
             !parentName.trim().equals("null")){
            Object o=findMe(parentName+"\t"+mapName+"\t"+ownerName);
            // A parent that is not found also fails this instanceof test, so a missing parent is
            // rejected.
            if(!(  o instanceof MapContainer  ) ){
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map group ")+groupName+"\t"+givenMapName+NmsUtil.GetString(". Invalid parentName : ")+parentName,null);
                            return false;
            }
        }
        String parentGroupName=p.getProperty("groupName");
        if(parentGroupName!=null && !parentGroupName.trim().equals("")&&!parentGroupName.trim().equals("null")){
            Object parentGroupObj=findMe(parentGroupName+"\t"+mapName+"\t"+ownerName);
            if(!(parentGroupObj instanceof MapGroup) ){
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map group ")+groupName+"\t"+givenMapName+NmsUtil.GetString(".  Invalid groupName : ")+parentGroupName,null);
                    return false;
            }
    } 
        //Before Adding it, let's try to check it's ManagedMapObject.
        //Lock the ManagedMapObject also.
        
        return addGroupInternal(mapName,ownerName,p,null);
    }
    
    /**
     * Has two paths. When a ManagedMapObject backs the group, the group is added through that
     * object while it is locked. Otherwise the group is stored as a standalone object. bValue
     * records whether the first path already did the work.
     */
    private boolean addGroupInternal(String mapName,String ownerName,Properties p,String key) throws NmsStorageException,UserTransactionException{
        MapGroup m=new MapGroup();
        p.put("mapName",mapName);
      String mapKey = mapName;
      if(!ownerName.equalsIgnoreCase("NULL")){
        mapKey = mapName + "\t" + ownerName;
        p.put("ownerName",ownerName);
      }
     boolean bValue = false;
      Properties ht = null;
        String objName=p.getProperty("objName");
        String groupName=p.getProperty("name");
        ManagedObject oldMO=getManagedObject(objName);
        if(oldMO!=null){
            ht=(Properties)oldMO.getProperties();
    }
        if(!getDisableConsistencyCheck(p)){
            
        printDebugMessage(NmsUtil.GetString("Consistency check. MO Name : ")+objName);
        ManagedMapObject moo=null;
            // The scope check runs even when the group has no objName.
            boolean bScope = checkIfUpdateWithInScopeCriteria(key,ht);
            if(!bScope){
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapGroup  : ")+groupName+NmsUtil.GetString(" . The ManagedObject : ")+objName+NmsUtil.GetString(" is out of Scope."),null);
                return bScope;
            }
                if(objName!=null &&
                   !objName.trim().equals("null") &&
                   !objName.trim().equals("")){

                    String objKey = objName;
                        // check for MMO.
                    if(ownerName != null && !ownerName.equals("NULL")){
                        objKey+= "\t"+ownerName;
                    }
                        // checkOut locks the ManagedMapObject. Every return after this point must
                        // unlock it. The finally below covers the transaction path.
                        moo=(ManagedMapObject)checkOut(objKey);
                        if(moo==null){
                                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add mapgroup ")+groupName+"\t"+mapKey+NmsUtil.GetString(". Invalid objName ")+objKey,null);
                                return false;
                        }
                        // Status, type and managed flag are copied from the object, so the new
                        // group starts out matching it.
                        p.put("status",String.valueOf(moo.getStatus()));
                        p.put("type",String.valueOf(moo.getType()));
                        p.put("managed",String.valueOf(moo.getIsManaged()));
                }else if(objName!=null && objName.trim().equals("")){
                    p.remove("objName");
                }
                try{
                    m.setProperties(p);
                }catch(Exception e){
                    NmsLogMgr.MAPERR.fail("Exception while setting properties for the MapGroup : "+objName+" "+e,e);
                    lockMMO.unLock(moo);
                    return false;
                }
                if( moo != null ){
                    try{
                     // Only custom maps have criteria. On a default map, any object that passed
                     // the checks above is accepted.
                     if(mapHandler.isCustomMap(mapKey)){
                         ManagedObject mo=oldMO;
                         if(mo!=null){
                            Properties objProps=(Properties)mo.getProperties();
                            Properties mapProps=null;
                            mapProps=getCustomProps(mapKey);
                            // The owner taken from the map key is part of the criteria, so the MO
                            // is also checked against the map's owner.
                            mapProps.put("ownerName",getOwnerNameFromMapKey(mapKey));
                            printDebugMessage(NmsUtil.GetString("Properties of ManagedObject : ")+m.getName()+NmsUtil.GetString(" of the MapGroup : ")+m.getKey()+NmsUtil.GetString(" are checked against the CustomMap : ")+mapKey+NmsUtil.GetString(" Criteria."));
                            boolean flag=checkAgainstMap(mapProps,objProps);
                            if(!flag){
                                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapGroup ")+m.getKey()+NmsUtil.GetString(". Properties of ManagedObject of this map group does not match with map criteria."),null);
                                        lockMMO.unLock(moo);
                                return false;
                            }
                            printDebugMessage(NmsUtil.GetString("MO satisfies CustomMap criteria."));
                            }
                      }else{
                            printDebugMessage(mapKey+NmsUtil.GetString(" is a DefaultMap."));
                            }
                    }catch(NmsStorageException ne){
                        lockMMO.unLock(moo);
                        throw ne;
                    }catch(UserTransactionException ue){
                            lockMMO.unLock(moo);
                        throw ue;
                    }catch(Exception e){
                            lockMMO.unLock(moo);
                            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while getting object properties and mapcriteria properties from the Managedobject : ")+objName+" "+ownerName,e);
                return false;
                }
                beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before adding MapGroup : ")+m);
                try{
                    // The group is saved through updateSpecial on its ManagedMapObject, not
                    // through addObject.
                    bValue = moo.addMapGroup(m);
                    MapManager.comapi.updateSpecial(moo);
                }catch(NmsStorageException ne){
                    String errMsg=NmsUtil.GetString("Storage exception while adding MapGroup : ")+m+" : "+ne;
                NmsLogMgr.MAPERR.fail(errMsg,ne);
                transAPI.rollback(errMsg);
                throw ne;
                }catch(UserTransactionException ue){
                    String errMsg=NmsUtil.GetString("Transaction exception while adding MapGroup : ")+m+" : "+ue;
                NmsLogMgr.MAPERR.fail(errMsg,ue);
                throw ue;
                }catch(Exception e){
                    String errMsg=NmsUtil.GetString("Exception while adding MapGroup : ")+moo.getKey()+" : "+e;
                NmsLogMgr.MAPERR.fail(errMsg,e);
                transAPI.rollback(errMsg);
                return false;
            }finally{
                    lockMMO.unLock(moo);
                    }
            // addMapGroup refused the group. The open transaction is rolled back, and the lock was
            // already released by the finally.
            if(!bValue){
                String errMsg = NmsUtil.GetString("Cannot update ManagedMapObject with MapGroup : ")+m;
                NmsLogMgr.MAPERR.fail(errMsg,null);
                        transAPI.rollback(errMsg);
                        return false;
                }
                commitTransaction(NmsUtil.GetString("Exception while committing transaction after adding MapGroup : ")+m);
                // Marks the group as stored, so the direct addObject below is skipped.
                bValue = true;
                }
           }else{
                printDebugMessage(NmsUtil.GetString("Consistency check disabled.MO Name : ")+objName);
                m.setProperties(p);
            }
        // Reached when the consistency check is disabled, or when the group has no objName. The
        // group is then stored as a standalone object.
        if(!bValue){
      beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before adding MapGroup : ")+m);
            try{
                MapManager.comapi.addObject(m);
            }catch(NmsStorageException ne){
                String errMsg = NmsUtil.GetString("Storage Exception occurred while adding MapGroup : ")+m+" : "+ne.getMessage();
                NmsLogMgr.MAPERR.fail(errMsg,ne);
                        transAPI.rollback(errMsg);
                        throw ne;
                }catch(UserTransactionException ue){
                        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Transaction exception occurred while adding MapGroup : ")+m+" : "+ue.getMessage(),ue);
                        throw ue;
                }catch(Exception e){
                    String errMsg = NmsUtil.GetString("Exception while adding MapGroup : ")+m+" : "+e.getMessage();
                NmsLogMgr.MAPERR.fail(errMsg,e);
                        transAPI.rollback(errMsg);
                    return false;
            }
         commitTransaction(NmsUtil.GetString("Exception in committing transaction after adding MapGroup : ")+m);
        }
        // Notify the front end of the new group.
        Instruction ins=new Instruction(Instruction.ADD,"group");
        ins.setParameter("map",m.getMapKey());
        ins.setParameter("group",m.getKey());

        ins.setParameter("properties",m.getProperties());
        // MO properties are attached only when a matching ManagedObject existed at lookup time.
        if(ht!=null && !ht.isEmpty())
            ins.setParameter("MOProperties",ht);
                printDebugMessage(NmsUtil.GetString("ADD instruction sent to FE. MapName : ")+m.getMapKey()+NmsUtil.GetString(". Group : ")+m.getKey()+"\n");
        notificationHandler.processNotification(ins);

    return true;
    }

}

// end of class MapCustomController
