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
 * Applies client requests to add, update and delete map containers and symbols. Updates run the
 * objName check, write the change in one transaction, then send an UPDATE instruction through
 * notificationHandler.
 */
class MapCustomController implements Serializable
{
    
    private TransactionAPI transAPI;
    private MapNotificationHandler notificationHandler;
    MapHandler mapHandler = null;
    
    /**
     * Adds the container when no object exists under its key, otherwise updates it. Returns false
     * for null arguments, an unsplittable map name, a missing "name", an unknown map, or a key
     * held by a non-container. Storage and transaction errors are rethrown.
     */
    boolean addOrUpdateContainer(String mapname, Properties props, String ccAddress) throws NmsStorageException, UserTransactionException
    {
        if(mapname == null)
        {
            return false;
        }
        if(props == null)
        {
            return false;
        }
        String mapFile   = null;
        String mapOwner  = null;
        
        // Element 0 is taken as the map file and element 1 as the owner. A null result ends the
        // call with false.
        String temp[] = getArrayFromKey(getWithTabs(mapname));
        
        if(temp == null)
        {
            return false;
        }
        
        mapFile  = temp[0];
        mapOwner = temp[1];
        // The owner comes from the map key, and any ownerName sent by the client is dropped.
        props.remove("ownerName");
        
        // For example, "Tokyo" becomes "Tokyo.netmap", while a name already ending in it is kept.
        if(!mapFile.endsWith(".netmap"))
        {
            mapFile  = mapFile+".netmap";
        }
        String container = mapFile;
        // The key tested with mapExists is the file alone when the owner is the literal "NULL",
        // and otherwise file, tab and owner, e.g. "Tokyo.netmap\tadmin". Object keys below always
        // keep the owner, so they read "router1\tTokyo.netmap\tNULL".
        if(!mapOwner.equals("NULL"))
        {
            container = container + "\t" + mapOwner;
        }
        String number = props.getProperty("name");
        if(number==null)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map container in map ")+mapname+NmsUtil.GetString(". name is null"),null);
            return false;
        }
        if(!mapHandler.mapExists(container))
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapcontainer ")+props.getProperty("name")+NmsUtil.GetString(". No such map : ")+mapname,null);
            return false;
        }
        MapContainer cont = null;
        try
        {    
            // Map objects are keyed as name, map file and owner separated by tabs
            Object obj = (Object) MapManager.comapi.getObject(props.getProperty("name")+"\t"+mapFile+"\t"+mapOwner);
            // No object under the key means the request is treated as an add.
            if(obj == null)
            {
                printDebugMessage(NmsUtil.GetString("addContainer invoked from Client. Map : ")+mapFile+NmsUtil.GetString(". Properties : ")+props);
                return addContainerInternal(mapFile,mapOwner,props,ccAddress);
            }
            else if(obj instanceof MapContainer)
            {
                cont = (MapContainer) obj;
            }
            else
            {
                // An object of another type already holds this key, so neither add nor update is
                // possible.
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapContainer ")+props.getProperty("name")+"\t"+mapname+NmsUtil.GetString(". Object with the same key already exists."),null);
                return false;
            }
        }
        catch (NmsStorageException ex)
            {    
                throw ex;
            }
        
        printDebugMessage(NmsUtil.GetString("updateContainer invoked from Client. Map : ")+mapFile+NmsUtil.GetString(". Properties : ")+props);
        
        ManagedObject mo = null;
        Hashtable oldMOProps = null;
        Vector moVector = new Vector(1);
        Vector mapObjsVector = new Vector(1);
        ManagedObject newMo = null;
        Hashtable moProps = null;
        ManagedMapObject mapObj = null;
        
        // The managed object's properties are read before any change, so the notification can
        // carry the old values next to the new ones.
        mo = getManagedObject(((MapContainer)cont).getObjName());
        if(mo != null)
        {
            oldMOProps = mo.getProperties();
        }
        
            boolean txStatus = true;
        
            // This check runs before any transaction is begun, so its failures return or rethrow
            // without a rollback. It may fill moVector and mapObjsVector, which are read after the
            // update.
            try
            {
                txStatus = checkForChangeOfObjName(mapFile,mapOwner,props,
                            cont, 
                            mo, moVector, mapObjsVector, ccAddress);
            }
            catch(NmsStorageException exp)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapContainer : ")+cont+" : "+exp,exp);
                throw exp;
            }
            catch(UserTransactionException exp)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapContainer : ")+cont+" : "+exp,exp);
                throw exp;
            }
            catch (Exception e)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while checking for change in ObjName before updating MapContainer : ")+cont+" : "+e,e);
                return false;
            }
        if(!txStatus)
        {
            return false;
        }
        
        if(mapObjsVector.size() != 0)
        {
            mapObj  = (ManagedMapObject) (mapObjsVector.elementAt(0));
        }
        // mapName is dropped from props before they are stored on the object and sent in the
        // instruction.
        props.remove("mapName");
        
        if(((MapContainer)cont).getUserProperties() != null)
        {
            ((MapContainer)cont).getUserProperties().clear();
        }
        
        // From here until the commit, each failure rolls the transaction back before returning or
        // rethrowing, except UserTransactionException, which is rethrown as is.
        beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before updating Mapcontainer : ")+cont);
        
            try
            {
                txStatus = updateObjectOnChangeOfObjName(mapFile,mapOwner,props, 
                            (MapSymbol) ((MapContainer) cont), mapObj);
            }
            catch(NmsStorageException exp)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Storage exception while handling mapContainer for change in ObjName before updating MapContainer : ")+cont+" : "+exp,exp);
                transAPI.rollback(NmsUtil.GetString("Storage exception while handling mapContainer for change in ObjName before updating MapContainer : ")+cont+" : "+exp);
                throw exp;
            }
            catch(UserTransactionException exp)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Transaction exception while handling mapcontainer for change in ObjName before updating MapContainer : ")+cont+" : "+exp,exp);
                throw exp;
            }
            catch (Exception e)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while handling mapContainer for change in ObjName before updating MapContainer : ")+cont+" : "+e,e);
                transAPI.rollback(NmsUtil.GetString("Exception while handling mapContainer for change in ObjName before updating MapContainer : ")+cont+" : "+e);
                return false;
            }
        // A false result from the update also rolls the transaction back.
        if(!txStatus)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error occurred while updating the MapContainer for change in objName : ")+((MapContainer) cont).getName(),null);
            transAPI.rollback(NmsUtil.GetString("Error occurred while updating the MapContainer for change in objName : ")+((MapContainer) cont).getName());
            return false;
            
        }
            try
            {
                ((MapContainer) cont).setProperties(props);
                MapManager.comapi.updateObject((MapContainer) cont);
            }
            catch(NmsStorageException exp)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Storage exception while updating MapContainer : ")+cont+" : "+exp,exp);
                transAPI.rollback(NmsUtil.GetString("Storage exception while updating MapContainer : ")+cont+" : "+exp);
                throw exp;
            }
            catch(UserTransactionException exp)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Transaction exception while updating MapContainer : ")+cont+" : "+exp,exp);
                throw exp;
            }
            catch(Exception e)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating MapContainer : ")+cont+" : "+e,e);
                transAPI.rollback(NmsUtil.GetString("Exception while updating MapContainer : ")+cont+" : "+e);
                return false;
            }
        
            // The UPDATE instruction is built and sent only after the commit, so no notification
            // goes out for an update that was rolled back.
            commitTransaction(NmsUtil.GetString("Exception while committing transaction after updating MapContainer : ")+cont);
        
        if(moVector.size() != 0)
        {
            newMo = (ManagedObject) (moVector.elementAt(0));
        }
        
        if(newMo != null)
        {
            moProps = newMo.getProperties();
        }
        
        Instruction ins = new Instruction(Instruction.UPDATE,"container");
        
        ins.setParameter("map",((MapContainer)cont).getMapKey());
        ins.setParameter("container",((MapContainer)cont).getKey());
        // A clone is sent, so later changes to the caller's props do not alter the instruction's
        // copy.
        ins.setParameter("properties",(Properties)props.clone());
        // Old and new managed object properties are added only when present and non-empty.
        if(oldMOProps != null && !oldMOProps.isEmpty())
        {
            ins.setParameter("oldMOProperties", oldMOProps);
        }
        if(moProps != null && !moProps.isEmpty())
        {
            ins.setParameter("newMOProperties", moProps);
        }
        printDebugMessage(NmsUtil.GetString("UPDATE instruction sent to FE. Map : ")+((MapContainer)cont).getMapKey()+NmsUtil.GetString(". Container : ")+((MapContainer)cont).getKey());
        notificationHandler.processNotification(ins);
        
        return true;
    }
    
    /**
     * Validates the request and hands it to addSymbolInternal. Returns false on any rejected
     * input.
     */
    boolean addSymbol(String mapname, Properties props) throws NmsStorageException, UserTransactionException
    {
        if(mapname == null)
        {
            return false;
        }
        if(props == null)
        {
            return false;
        }
        
        printDebugMessage(NmsUtil.GetString("addSymbol. MapName : ")+mapname+NmsUtil.GetString(". Symbol Properties : ")+props);
        
        String mapFile   = null;
        String mapOwner  = null;
        
        String symbolName = props.getProperty("name");
        
        // A blank name or the literal "null" is refused, since the name starts the symbol's key.
        if(symbolName == null || symbolName.trim().equals("") || symbolName.trim().equals("null"))
        {
            return false;
        }
        
        String temp[] = getArrayFromKey(getWithTabs(mapname));
        
        if(temp == null)
        {
            return false;
        }
        props.remove("ownerName");
        mapFile  = temp[0];
        mapOwner = temp[1];
        
        if(!mapFile.endsWith(".netmap"))
        {
            mapFile  = mapFile+".netmap";
        }
        
        String container = mapFile;
        if(!mapOwner.equals("NULL"))
        {
            container = container + "\t" + mapOwner;
            // For an owned map, the owner taken from the key is written back into the symbol's
            // properties. For an unowned map, ownerName stays absent.
            props.put("ownerName",mapOwner);
        
        }
        
        if(!mapHandler.mapExists(container))
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add mapsymbol ")+props.getProperty("name")+NmsUtil.GetString(". No such map : ")+mapname,null);
            return false;
        }
        // Keys are name, map file and owner joined by tabs, e.g. "router1\tTokyo.netmap\tadmin".
        // Any existing object under that key blocks the add.
        if(findMe(symbolName+"\t"+mapFile+"\t"+mapOwner) != null)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map symbol ")+symbolName+"\t"+mapname+NmsUtil.GetString(". Object with the same key already exists."),null);
            return false;
        }
        
        // A label of the literal "null" is replaced by the symbol name.
        if((props.getProperty("label") != null && props.getProperty("label").trim().equals("null")))
        {
            props.put("label",props.getProperty("name"));
        }
        
        // Unless blank or "null", groupName must name an existing MapGroup on the same map.
        if(props.getProperty("groupName")!=null)
        {
            String groupName = props.getProperty("groupName");
            if(!groupName.trim().equals("") && !groupName.trim().equals("null") &&
            !(findMe(groupName+"\t"+mapFile+"\t"+mapOwner) instanceof MapGroup)
            )
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map symbol ")+symbolName+"\t"+mapname+NmsUtil.GetString(". Invalid groupName : ")+groupName,null);
                return false;
            }
        }
        // Unless blank or "null", parentName must name an existing MapContainer on the same map.
        if(props.getProperty("parentName")!=null)
        {
            String parentName = props.getProperty("parentName");
            if(!parentName.trim().equals("") && !parentName.trim().equals("null") &&
            !(findMe(parentName+"\t"+mapFile+"\t"+mapOwner) instanceof MapContainer)
            )
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map symbol ")+symbolName+"\t"+mapname+NmsUtil.GetString(". Invalid parentName: ")+parentName,null);
                return false;
            }
        }
        // Symbols added through this path pass no ccAddress.
        return addSymbolInternal(mapFile,mapOwner,props,null);
    }
    
    /**
     * Deletes the named symbol from the map. Returns false for null arguments, an unsplittable map
     * name or an unknown map.
     */
    boolean deleteSymbol(String mapFile1, String symName) throws NmsStorageException, UserTransactionException
    {
        printDebugMessage(NmsUtil.GetString("deleteSymbol. MapName : ")+mapFile1+NmsUtil.GetString(". Symbol Name : ")+symName);
        
        if(mapFile1 == null)
        {
            return false;
        }
        if(symName == null)
        {
            return false;
        }
        
        // Only the symbol name before the first tab is used
        if(symName.indexOf("\t")!=-1)
        {
            // For example, "router1\tTokyo.netmap" becomes "router1".
            symName = symName.substring(0,symName.indexOf("\t"));
        }
        String mapFile = null;
        String ownerName = null;
        
        String temp[] = getArrayFromKey(getWithTabs(mapFile1));
        
        if(temp == null)
        {
            return false;
        }
        
        mapFile  = temp[0];
        ownerName = temp[1];
        
        if(!mapFile.endsWith(".netmap"))
        {
            mapFile = mapFile + ".netmap";
        }
        
        String container = mapFile;
        if(!ownerName.equals("NULL"))
        {
            container = container + "\t" + ownerName;
        }
        if(!mapHandler.mapExists(container))
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete mapsymbol: ")+symName+NmsUtil.GetString(". No such map :")+mapFile1,null);
            return false;
        }
        // Unlike the key tested with mapExists, this key keeps the owner even when it is "NULL".
        return deleteSymbolInternal(mapFile+"\t"+ownerName,symName);
    }
    
    /**
     * Returns whatever object comapi holds under the tab-joined key, of any type, and callers test
     * its type.
     */
    private Object findMe(String findName) throws NmsStorageException, UserTransactionException
    {
        Object snapshot = null;
       
        try
        {
            snapshot = (Object) MapManager.comapi.getObject(findName);
            return snapshot;
        }
            catch (NmsStorageException ex)
            {
                throw ex;
            }
        
    }
    
    /**
     * Updates an existing plain symbol. Returns false when the name is missing, the map or symbol
     * does not exist, or the group or parent is invalid.
     */
    boolean updateSymbol(String mapname, Properties props) throws NmsStorageException, UserTransactionException
    {
        if(mapname == null)
        {
            return false;
        }
        if(props == null)
        {
            return false;
        }
        
        printDebugMessage(NmsUtil.GetString("updateSymbol. MapName : ")+mapname+NmsUtil.GetString(". Symbol Properties : ")+props);
        
        String mapFile   = null;
        String mapOwner  = null;
        
        String temp[] = getArrayFromKey(getWithTabs(mapname));
        
        if(temp == null)
        {
            return false;
        }
        
        mapFile  = temp[0];
        mapOwner = temp[1];
        props.remove("ownerName");
        if(!mapFile.endsWith(".netmap"))
        {
            mapFile  = mapFile+".netmap";
        }
        String container = mapFile;
        if(!mapOwner.equals("NULL"))
        {
            container = container + "\t" + mapOwner;
        }
        
        String symbolName = props.getProperty("name");
                
        if(symbolName != null && !symbolName.trim().equals("") && !symbolName.equals("null"))
        {
            if(!mapHandler.mapExists(container))
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapsymbol.")+symbolName+NmsUtil.GetString(" No such map : ")+mapname,null);
                return false;
            }
            MapSymbol symbol = null;
            try
            {    
                    MapSymbol obj = (MapSymbol) MapManager.comapi.getObject(symbolName+"\t"+mapFile+"\t"+mapOwner);
                    // Only plain symbols are updated here. Links, containers and groups under the
                    // same key are refused as if missing.
                    if(obj == null || !(obj instanceof MapSymbol) || (obj instanceof MapLink) ||  (obj instanceof MapContainer) || (obj instanceof MapGroup))
                    {
                        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapsymbol. No such mapsymbol : ")+symbolName+"\t"+mapname,null);
                        return false;
                    }
                    symbol = obj;
            }
                catch (NmsStorageException ex)
                {
                    throw ex;
                }
            
            if((props.getProperty("label") != null && props.getProperty("label").trim().equals("null")))
            {
                props.put("label",props.getProperty("name"));
            }
            
            // mapName is dropped from props before they are stored on the symbol and sent in the
            // instruction.
            props.remove("mapName");
            
            if(props.getProperty("groupName")!=null)
            {
                String groupName = props.getProperty("groupName");
                if(!groupName.trim().equals("") && !groupName.trim().equals("null") &&
                !(findMe(groupName+"\t"+mapFile+"\t"+mapOwner) instanceof MapGroup)
                )
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map symbol ")+props.getProperty("name")+"\t"+mapname+NmsUtil.GetString(". Invalid groupName : ")+groupName,null);
                    return false;
                }
            }
            if(props.getProperty("parentName")!=null)
            {
                String parentName = props.getProperty("parentName");
                if(!parentName.trim().equals("") && !parentName.trim().equals("null") &&
                !(findMe(parentName+"\t"+mapFile+"\t"+mapOwner) instanceof MapContainer)
                )
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map symbol ")+props.getProperty("name")+"\t"+mapname+NmsUtil.GetString(". Invalid parentName : ")+parentName,null);
                    return false;
                }
            }
            ManagedObject mo = null;
            Hashtable oldMOProps = null;
            
            Vector moVector = new Vector(1);
            Vector mapObjsVector = new Vector(1);
            // When props disable the consistency check, the managed object lookup and the objName
            // check are both skipped, so the instruction carries no managed object properties.
            if(!getDisableConsistencyCheck(props))
            {
                mo = getManagedObject(symbol.getObjName());
                if(mo != null)
                {
                    oldMOProps = mo.getProperties();
                }
            
                boolean txStatus = true;
            
                try
                {
                    txStatus = checkForChangeOfObjName(mapFile,mapOwner,props,
                                symbol, mo, moVector, mapObjsVector, null);
                }
                catch(NmsStorageException exp)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapSymbol : ")+symbol+" : "+exp,exp);
                    throw exp;
                }
                catch(UserTransactionException exp)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapSymbol : ")+symbol+" : "+exp,exp);
                    throw exp;
                }
                catch (Exception e)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while checking for change in ObjName before updating MapSymbol : ")+symbol+" : "+e,e);
                    return false;
                }
                if(!txStatus)
                {
                    return false;
                }
            }
            ManagedMapObject mapObj = null;
            if(mapObjsVector.size() != 0)
            {
                mapObj  = (ManagedMapObject) (mapObjsVector.elementAt(0));
            }
            
            beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before updating MapSymbol : ")+symbol);
            // This is the same test as above, so updateObjectOnChangeOfObjName runs only when
            // checkForChangeOfObjName has run; otherwise mapObj stays null.
            if(!getDisableConsistencyCheck(props))
            {
                boolean txStatus;
                    try
                    {
                        txStatus = updateObjectOnChangeOfObjName(mapFile,mapOwner,props, 
                                    symbol, mapObj);
                    }
                    catch(NmsStorageException exp)
                    {
                        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Storage exception while handling mapsymbol for change in ObjName before updating MapSymbol : ")+symbol+" : "+exp,exp);
                        transAPI.rollback(NmsUtil.GetString("Storage exception while handling mapsymbol for change in ObjName before updating MapSymbol : ")+symbol+" : "+exp);
                        throw exp;
                    }
                    catch(UserTransactionException exp)
                    {
                        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Transaction exception while handling mapsymbol for change in ObjName before updating MapSymbol : ")+symbol+" : "+exp,exp);
                        throw exp;
                    }
                    catch (Exception e)
                    {
                        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while handling mapsymbol for change in ObjName before updating MapSymbol : ")+symbol+" : "+e,e);
                        transAPI.rollback(NmsUtil.GetString("Exception while handling mapsymbol for change in ObjName before updating MapSymbol : ")+symbol+" : "+e);
                        return false;
                    }
                if(!txStatus)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error occurred while updating the MapSymbol for change in objName : ")+symbol.getName(),null);
                    transAPI.rollback(NmsUtil.GetString("Error occurred while updating the MapSymbol for change in objName : ")+symbol.getName());
                    return false;
                }
            }
                try
                {
                    symbol.setProperties(props);
                    MapManager.comapi.updateObject(symbol);
                }
                catch(NmsStorageException exp)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Storage exception while updating MapSymbol : ")+symbol+" : "+exp,exp);
                    transAPI.rollback(NmsUtil.GetString("Storage exception while updating MapSymbol : ")+symbol+" : "+exp);
                    throw exp;
                }
                catch(UserTransactionException exp)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Transaction exception while updating MapSymbol : ")+symbol+" : "+exp,exp);
                    throw exp;
                }
                
                catch(Exception e)
                {
                    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating MapSymbol : ")+symbol+" : "+e,e);
                    transAPI.rollback(NmsUtil.GetString("Exception while updating MapSymbol : ")+symbol+" : "+e);
                    return false;
                }
            commitTransaction(NmsUtil.GetString("Exception while committing transaction after updating MapSymbol : ")+symbol);
            
            ManagedObject newMo = null;
            if(moVector.size() != 0)
            {
                newMo = (ManagedObject) (moVector.elementAt(0));
            }
            Hashtable moProps = null;
            
            if(newMo != null)
            {
                moProps = newMo.getProperties();
            }
            
            Instruction ins = new Instruction(Instruction.UPDATE,"symbol");
        
            ins.setParameter("map",symbol.getMapKey());
            ins.setParameter("symbol",symbol.getKey());
            ins.setParameter("properties",(Properties)props.clone());
            if(oldMOProps != null && !oldMOProps.isEmpty())
            {
                ins.setParameter("oldMOProperties", oldMOProps);
            }
            if(moProps != null && !moProps.isEmpty())
            {
                ins.setParameter("newMOProperties", moProps);
            }
            printDebugMessage(NmsUtil.GetString("UPDATE instruction sent to FE. Map : ")+symbol.getMapKey()+NmsUtil.GetString(". Symbol : ")+symbol.getKey());
            notificationHandler.processNotification(ins);
            
            return true;
        }
        else
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map symbol. No name specified"),null);
            return false;
        }
    }
    
}
