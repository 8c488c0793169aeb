/*
 * Keeps map data in step with topology objects and client requests by adding, updating and
 * deleting maps, symbols, links, containers and groups. Each operation turns the map key into
 * name.netmap plus an optional tab and owner, checks that the map and related objects exist,
 * checks out and locks the owning ManagedMapObject where there is one, writes inside a
 * transaction, and then hands an Instruction to MapNotificationHandler. That handler holds
 * instructions until the running transaction commits and then puts them on the shared queue that
 * the queue accessors read. Topology events enter through the update methods. objectsToLinksHash
 * records which links reference each object.
 */
package com.adventnet.nms.mapdb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.TransactionException;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBVectortable;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.util.Instruction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.security.authorization.CustomViewScopeAPI;
import com.adventnet.util.Queue;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import java.util.StringTokenizer;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.Node;
import com.adventnet.management.transaction.TransactionHandler;
import com.adventnet.nms.store.NotificationCacheMaintainer;
import com.adventnet.nms.store.relational.CommonMapToRelational;
import com.adventnet.nms.util.NmsException;
import com.adventnet.nms.util.TimeoutException;
import com.adventnet.nms.util.XMLNode;
import java.rmi.RemoteException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;

/**
 * Serialization skips only the fields marked transient. Those fields, together with the
 * transaction API, lock helper, MapHandler and notification handler, are rebuilt by
 * initializeTransientFields. That call must follow init and must run before any map operation.
 */
class MapCustomController implements Serializable
{
    /**
     * Persistent table named OBJECTSTOLINK that maps a managed object key to a Vector of the keys
     * of the MapLinks bound to that object. The addLink variants append to it, deleteLink and
     * updateLinkOnChangeOfObjName remove or move entries, and updateLinks reads it to push status
     * changes. Most changes are followed by saveState so the stored copy matches memory.
     */
    transient DBVectortable objectsToLinksHash = null;
    /**
     * Owning manager, set in init. Its api field finds objects by name through getByName and by
     * property through getObjectNamesWithProps.
     */
    transient  MapManager mgr;
    /**
     * Locks ManagedMapObjects while they are checked out. Methods here release a checked-out MMO
     * with unLock, mostly in finally blocks. checkForChangeOfObjName is the exception: it leaves
     * the MMO of a new objName locked for the update step that follows it.
     */
    MapLockUtil lockMMO = null;
    /**
     * Set to true at the end of init, even when reading maps.conf failed.
     */
    boolean initialized = false;
    /**
     * FIFO of Instructions for the front end. MapNotificationHandler.enQInstruction fills it, and
     * queuesize, deQFirstElement and deQSomeElements drain it.
     */
    transient Queue que;

    /**
     * Path of maps.conf under the product root. init hands it to MapsConfReader, and updateMap and
     * deleteTheMap later rewrite the file through that reader.
     */
    transient  String conffile = PureUtils.rootDir+"/conf/maps.conf";
    /**
     * Keyword list with the single entry map. initializeTransientFields sets it again because
     * transient fields come back null after deserialization.
     */
    transient String[] keywords = {"map"};
    /**
     * Storage-side map handler, built in initializeTransientFields. It answers whether a map
     * exists, whether it is custom, which names exist and which tree index is valid, and it
     * performs the adds, updates and deletes of maps.
     */
    MapHandler mapHandler = null;

    /**
     * Transaction API of the relational layer, set in initializeTransientFields. Every add, update
     * and delete here begins, commits or rolls back through it.
     */
    private TransactionAPI transAPI;
    /**
     * Authorization API that gives the view scope criteria of each map. initializeTransientFields
     * loops until it is available, and checkIfUpdateWithInScopeCriteria reads it.
     */
    private CustomViewScopeAPI scopeApi = null;
    /**
     * Routes each instruction either to the per-thread transaction cache or straight to que. It is
     * created in initializeTransientFields, so any instruction sent before that call would find
     * this field null.
     */
    private MapNotificationHandler notificationHandler;
    /**
     * Reader for maps.conf, created in init. It stays null when its constructor throws, and
     * addConfiguredMaps then does nothing.
     */
    private MapsConfReader mapsConf = null;        

    /**
     * Builds an empty controller. init and then initializeTransientFields make it usable.
     */
    public MapCustomController()
    {
    }

    /**
     * Stores the manager and reads maps.conf. A failure while reading the file is logged and does
     * not stop initialization.
     */
    void init(final  MapManager mgr)
    {
        this.mgr = mgr;
        // A queue that already exists is kept rather than replaced, so instructions already
        // waiting in it survive a repeated init.
        if( que == null)
        {
            que = new Queue();
        }
        try
        {
            // The reader receives this controller along with the file path.
            this.mapsConf = new MapsConfReader(this, conffile);
            this.mapsConf.initialize();
        }
        catch (Exception e)
        {
             NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while reading conf file ")+conffile, (Throwable)e);
        }
        // Set after the try block, so it is also set when the configuration could not be read.
        initialized = true;
    }

    /**
     * Rebuilds the state that depends on the relational layer: the transaction API, the
     * notification handler, a connection for the links table, the MapHandler, the lock helper and
     * the scope API. It needs mgr from init, because MapLockUtil is built from it. It must finish
     * before any map operation, because those operations all use transAPI and notificationHandler.
     */
    void initializeTransientFields() throws NmsStorageException, UserTransactionException
    {
     
        // que is transient, so after deserialization it is null and is recreated here.
        if (que == null)
            que = new Queue();
        this.transAPI = MapManager.comapi.comtorel.relapi.getTransactionAPI();
        this.notificationHandler = new MapNotificationHandler();

        Connection con = null;
        try
        {
            con = MapManager.comapi.comtorel.relapi.getConnection();            
        }
        catch (TransactionException e)
        {
            // The TransactionException from getConnection is rethrown as the
            // UserTransactionException that this method declares.
            throw new UserTransactionException(e.getMessage(), e);                
        }
        // MapHandler gets the common API and this controller.
        mapHandler = new MapHandler(MapManager.comapi, this);

        // The lock helper is built from mgr, so init must have run before this point.
        lockMMO = new MapLockUtil(mgr);
        // The links table is bound to the connection obtained above.
        objectsToLinksHash = new DBVectortable("OBJECTSTOLINK",con);
        // Table messages go to the map user log and the map error log.
        objectsToLinksHash.setLog(NmsLogMgr.MAPUSER,NmsLogMgr.MAPERR);
        // restore loads the stored object-to-link entries, so link lookups work right after
        // startup.
        objectsToLinksHash.restore();
        keywords = new String[1];
        keywords[0] = "map";
        try
        {
            // A storage failure in MapHandler.init propagates and ends initialization. Any other
            // exception is only logged and setup continues.
            mapHandler.init();
        }
        catch(NmsStorageException sex)
        {
            throw sex;
        }
        catch (Exception e)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while initializing MapHandler... "), (Throwable)e);
        }
        // Loops until NmsUtil.getAPI returns a non-null CustomViewScopeAPI, so this method does
        // not return while the API stays unavailable. The half-second sleep runs only when the
        // lookup does not throw, which includes one sleep after a successful lookup. A lookup that
        // throws is logged and retried at once.
        while(scopeApi == null)
        {
           try
           {
                scopeApi = (CustomViewScopeAPI) NmsUtil.getAPI("NmsAuthAdminAPI");
                Thread.sleep(500);
            }
            catch (Exception e)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while getting the CustomViewScopeAPI in MapCustomController . ")+e, null);
            }
        }
    }
    

    /**
     * Turns the raw map properties into custom map criteria. Entries whose value is blank after
     * trimming are dropped, and a status entry is renamed to stringstatus. An empty table gives
     * null, so callers test for null and for size. Example: {type=Node, status=5, label=" "} gives
     * {type=Node, stringstatus=5}.
     */
    Properties getCustomPropsForMapFromHash(Hashtable mapDetails)
    {
        if (mapDetails.size() == 0)
        {
            return null;
        }

        Properties customProps = new Properties();
        for (Enumeration propKeys = mapDetails.keys();propKeys.hasMoreElements();)
        {
            // Keys and values are cast to String, so the table must hold only strings.
            String key = (String)propKeys.nextElement();
            String value = (String)mapDetails.get(key);
            // Whitespace-only values count as empty and are left out of the criteria.
            if ((value != null) && (!value.trim().equals("")))
            {
                customProps.put(key,value);
            }
        }

		// Moves status to the key stringstatus. A table without status gets no such key.
		String mapStatus = (String)customProps.remove("status");
		if(mapStatus != null)
		{
			customProps.put("stringstatus",mapStatus);
		}

        return customProps;
    }

    Properties getMapDBPropertiesFromHash(Hashtable mapDetails)
    {
        // Picks out the map's own database properties. PureMapUtils decides which keys those are.
        return PureMapUtils.getMapDBPropertiesFromHash(mapDetails);
    }

    /**
     * Applies a status, manage, discover, poll or property change of a topology object to its
     * ManagedMapObject. IpAddress objects go to updateInterface instead. For other objects the MMO
     * is checked out and locked, updated from the old and new object, stored, checked again
     * against every custom map, and then its pending instructions are queued and it is stored with
     * updateSpecial. Update types outside the listed prefixes change nothing, but the MMO is still
     * locked and then unlocked.
     */
    private void updateProcedure(String updateType, ManagedObject currObj, ManagedObject newObj)  throws NmsStorageException, UserTransactionException
    {
        printDebugMessage(NmsUtil.GetString("Notification Received for ManagedObject : ")+newObj.getName()+NmsUtil.GetString(". Type : ")+updateType+NmsUtil.GetString(" .New MO Properties : ")+newObj.getProperties());
        if(newObj instanceof IpAddress)
        {
           updateInterface(updateType, currObj, newObj);
        }
        else
        {
           ManagedMapObject mmapobj = null;
           try
           {
               // The new object's key names the MMO to lock. A lock timeout also comes back as
               // null and leads to the error logged below.
               mmapobj = checkOut(newObj.getKey());
               if(mmapobj == null)
                {
                    NmsLogMgr.MAPERR.fail("Unable to process "+updateType+" notification for "+newObj+". No ManagedMapObject found.", null);
                    // The return inside try still passes through the finally block below.
                    return;
                }
                boolean updated = false;

                // startsWith matching lets update types carry extra text after the listed prefix.
                if( updateType.startsWith("Status Update") || updateType.startsWith("Manage Update") || updateType.startsWith("Discover Update") || updateType.startsWith("StatusPollEnabled Update"))
                {
                    // The MMO is changed in memory from the old and new object; updateObject then
                    // writes it.
                    mmapobj.update(currObj,newObj,true);
                    MapManager.comapi.updateObject(mmapobj);
                    // Checks the new properties against every custom map, adding the object's
                    // symbol to maps it now matches and removing it from maps it no longer
                    // matches.
                    updateObjectProcedure(newObj,mmapobj);
                    updated = true;
                }
                else if (updateType.startsWith("Property Update"))
                {
                    mmapobj.update(currObj,newObj,true);
                    MapManager.comapi.updateObject(mmapobj);
                    updateObjectProcedure(newObj,mmapobj);
                    updated = true;
                }
                if(updated)
                {
                    // addToQueue drains the MMO's pending instructions to the notification handler
                    // before updateSpecial stores the MMO.
                    addToQueue(mmapobj);
                    MapManager.comapi.updateSpecial(mmapobj);
                }
            }
            catch (NmsStorageException nmsEx)
            {
                // Storage and transaction failures are rethrown to update, which logs them.
                throw nmsEx;
            }
            catch (UserTransactionException utEx)
            {
                throw utEx;
            }
            catch (Exception e)
            {
                // Other failures are logged and the notification is dropped; the finally block
                // still releases the lock.
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while processing notification of type ")+updateType+NmsUtil.GetString(" for the ManagedObject ")+newObj, (Throwable)e);
            }
            finally
            {
                // Runs on every path out of the try, including the early return when no MMO was
                // found.
                lockMMO.unLock(mmapobj);
            }
        }
    }

    /**
     * Handles a topology change given only as an update type and the new object. currObj stays
     * null, so updateProcedure gets no old object. Added types go to addProcedure, Deleted types
     * to deleteProcedure on the same object, and all other types to updateProcedure. updateLinks
     * then runs, and the string-form map filters run for every type except Added, whose symbols
     * are filtered inside addProcedure. Storage and transaction failures are logged, not thrown.
     */
    void update(String updateType, ManagedObject newObj)
    {
            ManagedObject currObj = null;
            try
            {
                if(updateType.startsWith("Added"))
                {
                    addProcedure(newObj);
                }
                else if(updateType.startsWith("Deleted"))
                {
                    deleteProcedure(newObj);
                }
                else
                {
                    updateProcedure(updateType,currObj,newObj);
                }
                // Also runs after an add, delete or update step that only logged its own error,
                // because those steps do not throw for such errors.
                updateLinks(updateType, newObj);

                if(!updateType.startsWith("Added"))
                {
                    passThroughMapFilters(updateType, newObj);
                }
                
            }
            catch (UserTransactionException utEx)
            {
                 // Both failure kinds are logged and swallowed, so the caller does not see map
                 // failures.
                 NmsLogMgr.MAPERR.fail("Transaction rolled back because of time out while processing ManagedObject update of type "+updateType+" for "+newObj, (Throwable)utEx);
            }
            catch (NmsStorageException nmsEx)
            {
                  NmsLogMgr.MAPERR.fail("Storage exception while processing ManagedObject update of type "+updateType+" for "+newObj, (Throwable)nmsEx);
            }
        
    }

    /**
     * Same routing as the other update method, but the old and new objects come from the event.
     * Deletion, link cleanup and filtering use the old object. Adds use the new object. Updates
     * pass both objects to updateProcedure and then use the new one.
     */
    void update(TopoNotificationEvent tne)
    {
        ManagedObject currObj = null;
        ManagedObject newObj = null ;
        String updateType = null;
        try
        {
            // All three values are read before any routing, so a failure here reaches neither
            // procedure.
            updateType = tne.getUpdateType();
            currObj = tne.getOldManagedObject();
            newObj =  tne.getNewManagedObject();

            if(updateType.startsWith("Added"))
            {
                addProcedure(newObj);
                updateLinks(updateType, newObj);
            }
            else if(updateType.startsWith("Deleted"))
            {
                // The event's old object identifies what to remove.
                deleteProcedure(currObj);
                updateLinks(updateType, currObj);
            }
            else
            {
                updateProcedure(updateType,currObj,newObj);
                updateLinks(updateType, newObj);
            }
            // Added types are filtered inside addProcedure through the list form of the filters.
            if(!updateType.startsWith("Added"))
            {
                if(updateType.startsWith("Deleted"))
                {
                    passThroughMapFilters(updateType, currObj);
                }
                else
                {
                    passThroughMapFilters(updateType, newObj);
                }
            }
        }
        catch (UserTransactionException utEx)
        {
            NmsLogMgr.MAPERR.fail("Transaction rolled back because of time out while processing ManagedObject update of type "+updateType, (Throwable)utEx);
        }
        catch (NmsStorageException nmsEx)
        {
             NmsLogMgr.MAPERR.fail("Storage exception while processing ManagedObject update of type "+updateType, (Throwable)nmsEx);
        }
    }

    Vector getLinkNamesAssociatedWithObject(String key) throws NmsStorageException, UserTransactionException
    {
            // Returns the link keys recorded for an object key. Callers in this class treat a null
            // result as no links.
            return objectsToLinksHash.get(key);

    }
    

    ////// Map Specific actions ///////

    


    boolean addMapSpecial(String mapKey,Properties properties) throws NmsStorageException, UserTransactionException
    {
        // Index -1 asks for no particular position. addNewCustomMap and addNewDefaultMap hand it
        // to getValidIndex.
        return addMapSpecial(mapKey,properties,-1);
    }
    

    /**
     * Splits the raw properties into map database properties and criteria. Both helpers read the
     * same table, database properties first. Any non-empty criteria make the new map a custom map;
     * otherwise it is added as a default map.
     */
    boolean addMapSpecial(String mapKey,Properties properties,int index) throws NmsStorageException, UserTransactionException
    {
        Properties specialProperties = getMapDBPropertiesFromHash(properties);
        Properties customProperties = getCustomPropsForMapFromHash(properties);

        if ((customProperties != null) && (customProperties.size() > 0))
        {
            // The criteria become the properties argument and the database properties become the
            // third argument, which addNewCustomMap treats as the map object's own properties.
            return addCustomMap(mapKey,customProperties,specialProperties,index);
        }

        return addDefaultMap(mapKey,specialProperties,index);
    }
    

    boolean addDefaultMap(String mapKey,Properties specialProperties) throws NmsStorageException, UserTransactionException
    {
        // -1 leaves the position to getValidIndex.
        return addDefaultMap(mapKey,specialProperties,-1);
    }
    

    boolean addDefaultMap(String mapKey,Properties specialProperties,int index) throws NmsStorageException, UserTransactionException
    {
        return addNewDefaultMap(mapKey,specialProperties,index, true);
    }


    boolean updateMap(String mapKey,Properties updateProps) throws NmsStorageException, UserTransactionException
    {
        // A null update table returns false at once, before the map key is even parsed.
        if(updateProps == null)
        {
            return false;
        }
        // No criteria are passed, so the map's criteria and symbols stay as they are.
        return updateMap(mapKey,updateProps,null);
    }
    public boolean updateMap(String mapKey,Properties updateProps,Properties oldProps) throws NmsStorageException, UserTransactionException
    {
        // updateConf true makes maps.conf follow the store update.
        return updateMap(mapKey,updateProps,oldProps,true);
    }

    /**
     * Updates a map's display properties and, for custom maps, its criteria. The key is split into
     * name and owner, the map and any named parent must exist, criteria on a default map are
     * refused, a valid tree index is worked out, and the store is updated through MapHandler and
     * then maps.conf. When the criteria differ from the stored ones, all symbols of the map are
     * deleted and rebuilt from the objects matching the new criteria. An UPDATE mapdb instruction
     * follows.
     */
    public boolean updateMap(String mapKey,Properties updateProps,Properties oldProps,boolean updateConf) throws NmsStorageException, UserTransactionException
    {
        printDebugMessage(NmsUtil.GetString("MapName : ")+mapKey);
        Instruction instruction = null;
		if(mapKey == null)
		{
			return false;
		}
        // getWithTabs adds the owner NULL to a key without a tab, so keyElements holds at least
        // two entries. "a.netmap" becomes ["a.netmap","NULL"] and "a\tadmin" becomes
        // ["a","admin"].
        String[] keyElements = getArrayFromKey(getWithTabs(mapKey));
        if(keyElements == null)
        {
            return false;
        }
        String mapName = keyElements[0];
        String owner = keyElements[1];

        // The suffix is added to the name only. mapKey keeps its original form for log text and
        // for the label fallback.
        if( ! mapName.endsWith(".netmap") )
        {
            mapName += ".netmap";
        }
        String mapToUpdate = mapName;
        String parentMapKey = null;
        if(updateProps != null)
        {
            // parentMapKey is read before ownerName and name are removed, so neither of those two
            // is passed on to the store update.
            parentMapKey = updateProps.getProperty("parentMapKey");
            updateProps.remove("ownerName");
            updateProps.remove("name");
        }
        // Owner NULL marks a map without owner. Any other owner is appended with a tab to the map
        // key and to the parent key. Example: net.netmap with owner admin gives net.netmap\tadmin.
        if( !owner.equals("NULL"))
        {
            mapToUpdate += ("\t"+owner);
            if(parentMapKey != null)
            {
                parentMapKey += ("\t"+owner);
            }
        }
        // The existence check uses the owner-qualified key with suffix. A missing map is logged
        // and refused.
        if( ! doesTheMapExist(mapToUpdate))
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map ")+mapKey+NmsUtil.GetString(" . Map does not exist "), null);
            return false;
        }
        boolean isMapCustom = false;
        // The custom flag decides whether criteria may be changed and whether ownerName is added
        // to sendProps.
        if (mapHandler.isCustomMap(mapToUpdate))
        {
            isMapCustom = true;
        }
        else
        {
            printDebugMessage(NmsUtil.GetString("Map : ")+mapToUpdate+NmsUtil.GetString(" is a DefaultMap."));
        }
        // Reached only after the existence check, so a missing map is logged even when nothing was
        // to be updated.
        if( updateProps == null && oldProps == null)
        {
            return false;
        }

        printDebugMessage(NmsUtil.GetString("Updated Map Properties : ")+updateProps);

        // Criteria may only be changed on a custom map. A default map given criteria is refused
        // rather than converted.
        if( !isMapCustom && oldProps != null && oldProps.size() > 0)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map. Action attempting to convert default map, ")+mapKey+
            NmsUtil.GetString(" to custom map."), null);
            return false;
        }

        Properties sendProps = null ;
        if(oldProps != null)
        {
            // sendProps is a copy of the new criteria and gets ownerName for custom maps. It
            // drives the query for matching objects, so the owner narrows the match without being
            // written into oldProps.
            sendProps = (Properties)oldProps.clone();
        }
        if(isMapCustom)
        {
            if(sendProps != null)
            {
                sendProps.put("ownerName",owner);
                printDebugMessage(NmsUtil.GetString("Map : ")+mapToUpdate+NmsUtil.GetString(" is a CustomMap. Properties : ")+sendProps);
            }
        }
        
        Properties customProps = null;
        Properties panelProps = null;

        if(updateProps != null)
        {

            // A parent given as blank or as the text null counts as no parent. Any other parent
            // must already exist under its owner-qualified key.
            if( (parentMapKey != null) && !parentMapKey.trim().equals("null") && !parentMapKey.equals("") && ! doesTheMapExist(parentMapKey))
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map ")+mapKey+NmsUtil.GetString(" . parentMap ")+parentMapKey+NmsUtil.GetString(" does not exist"), null);
                return false;
            }
            String mapLabel = updateProps.getProperty("label");
            // A blank or null label falls back to the key without its suffix. Example:
            // net.netmap\tadmin gives net. A key without .netmap is used whole.
            if((mapLabel != null) && (mapLabel.trim().equals("null") || mapLabel.trim().equals("")))
            {
                // the key may come without the ".netmap" suffix
                int suffixIndex = mapKey.indexOf(".netmap");
                updateProps.put("label",suffixIndex >= 0 ? mapKey.substring(0, suffixIndex) : mapKey);
            }
        }
        try
        {
            // These are the criteria stored now. They are compared with oldProps below to decide
            // whether the symbols must be rebuilt.
            customProps = getCustomMapProp(mapToUpdate);
            // Display properties for the map tree, derived from the update properties by
            // MapHandler and sent to clients as panelProps.
            panelProps = mapHandler.getDisplayProperties(updateProps,"update");
        }
        catch(NmsStorageException sEx)
        {
            // Storage and transaction errors propagate. Any other error ends the update with false
            // before anything is written.
            throw sEx;
        }
        catch(UserTransactionException sEx)
        {
            throw sEx;
        }
        catch (Exception ex)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating map ")+mapKey+NmsUtil.GetString(". Map does not exist "), (Throwable)ex);
            return false;
        }
        // Parent taken from the update properties, if any. When none is given, the index is
        // checked against the parent currently stored for the map.
        String inputParentMapKey= mapHandler.getParentFromProps(updateProps);
        int index=-1;
        String strIndex=null;
            if(updateProps!=null)
            {
                  // index is removed so it is not stored as an ordinary property. Without it,
                  // index stays -1 and no index is sent to clients.
                  strIndex= (String)updateProps.remove("index");
            }
        if(strIndex !=null)
        {
            try
            {
               // A non-numeric index throws NumberFormatException, which the generic catch below
               // logs before returning false.
               index=Integer.parseInt(strIndex);
               int validIndex;
               if(inputParentMapKey!=null)
               {
                     // getValidIndex turns the requested position into one that MapHandler accepts
                     // under the parent.
                     validIndex = mapHandler.getValidIndex(inputParentMapKey,index);
               }
               else
               {
                   // The stored parent is looked up with mapName, which carries the suffix but not
                   // the owner.
                   String parentMapKeyInDB=mapHandler.getParentNodeId(mapName);
                    validIndex = mapHandler.getValidIndex(parentMapKeyInDB,index);
               }
                index = validIndex;
            }
            catch(NmsStorageException sEx)
            {
                throw sEx;
            }
            catch(UserTransactionException sEx)
            {
                throw sEx;
            }
            catch(Exception e)
            {
                 NmsLogMgr.MAPERR.fail("Exception in updateMap() while calculating the valid index for map node : "+mapToUpdate, (Throwable)e);
                 return false;
            }
        }

        try
        {
            // The store update gets the owner-qualified key, the update properties, the criteria,
            // the parent, the index and the panel properties. false stops here, before maps.conf
            // is touched.
            if( !mapHandler.updateMap(mapToUpdate, updateProps, oldProps, inputParentMapKey, index, panelProps) )
            {
                 NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error while updating map : ")+mapKey, null);
                 return false;
            }

            if(updateConf)
            {
                printDebugMessage(NmsUtil.GetString("Updating maps.conf .MapName : ")+mapToUpdate+NmsUtil.GetString(". Properties : ")+updateProps+NmsUtil.GetString(". CriteriaProps : ")+oldProps);
                // maps.conf gets the same key, properties and criteria as the store.
                mapsConf.updateMapsConf(mapToUpdate, updateProps, oldProps);
            }
        }
        catch (NmsStorageException ex1)
        {
            throw ex1;
        }
        catch (UserTransactionException ex1)
        {
            throw ex1;
        }
        catch (Exception e)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating map : ")+mapKey, (Throwable)e);
            return false;
        }
        MapDB map = null;
        try
        {
            // Storage and transaction errors propagate. Any other error is logged and the update
            // carries on.
            map = (MapDB) MapManager.comapi.getObject(mapToUpdate,true);
        }
        catch(NmsStorageException ex1)
        {
            throw ex1;
        }
        catch(UserTransactionException ex1)
        {
            throw ex1;
        }
        catch(Exception e)
        {
             NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while getting the  map object : ")+mapKey, (Throwable)e);
        }

      // Kept as text because it is set as a string parameter of the instruction.
      String criteriaChanged = "false";
      
        // Symbols are rebuilt only when criteria are given and differ from the stored ones.
        // Properties.equals compares entries, so the same criteria in another order count as
        // unchanged. No stored criteria with given criteria counts as changed.
        if(oldProps != null && !(oldProps.equals(customProps)))
        {
	    printDebugMessage( NmsUtil.GetString("There is change in Criteria Property of the Map"));
	    criteriaChanged = "true";
            Vector objNames = null;
            try
            {
              // Finds the names of all objects matching the new criteria and the owner.
              objNames = mgr.api.getObjectNamesWithProps(sendProps);
            }

            catch(NmsStorageException ex1)
            {
                throw ex1;
            }
            catch(UserTransactionException ex1)
            {
                throw ex1;
            }
            catch(Exception ex)
            {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception finding objects matching props for updating  map custom view ") + mapKey + " " + ex, null);
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Map ") + mapKey+ NmsUtil.GetString("  not added ") , (Throwable)ex);
                // Returns before any symbol is deleted, so the store update above stays while the
                // symbols are unchanged.
                return false;
            }
        try
	    {
		// All current symbols of the map go first, then a symbol is created for each match, so an
		// object that no longer matches loses its symbol.
		MapManager.comapi.deleteAllMapSymbols(mapToUpdate);

		if(objNames != null)
		{
		    printDebugMessage( NmsUtil.GetString("New MapSymbols are created for the updated CustomMap. Symbols : ")+objNames);
		    // The name with suffix and the owner are passed separately, and
		    // createAndAddSymbolsForTheseObjects joins them again.
		    createAndAddSymbolsForTheseObjects(objNames,mapName,owner);
		}
		else
		{
		    printDebugMessage( NmsUtil.GetString("None of the ManagedObject satisfies the CustomMap criteria."));
		}
	    }
	catch(NmsStorageException sEx)
	{
	    // A failure here returns false after the stored map and maps.conf were already updated,
	    // and the symbols may be only partly rebuilt.
	    throw sEx;
	}
	catch(UserTransactionException sEx)
	{
	    throw sEx;
	}
	catch( Exception e)
	{
	    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating map : ")+mapKey, (Throwable)e);
	    return false;
	}
    }	

        // Built after all store work, so a failed update sends no instruction.
        instruction = new Instruction(Instruction.UPDATE,"mapdb");
        instruction.setParameter("map",mapToUpdate);
        // map and mapdb carry the same owner-qualified key.
        instruction.setParameter("mapdb",mapToUpdate);
        if(panelProps != null)
        {
            instruction.setParameter("panelProps",panelProps);
        }

        if(updateProps != null)
        {
            instruction.setParameter("properties",updateProps);
        }
         // change=true is set only when the symbols were rebuilt above.
         if(criteriaChanged.equalsIgnoreCase("true"))
          {
	      instruction.setParameter("change",criteriaChanged);
          }
        if(oldProps != null)
        {
            // criteria carries the caller's oldProps, not sendProps, so the owner added for the
            // query is not sent.
            instruction.setParameter("criteria",oldProps);
        }

        // Sent only when a valid index was worked out above.
        if(index != -1)
        {
            instruction.setParameter("index",String.valueOf(index));
        }

        printDebugMessage(NmsUtil.GetString("UPDATE Map instruction sent to FE. MapName : ")+mapToUpdate);

        // Inside a transaction the instruction waits for the commit; otherwise it goes on the
        // queue at once.
        notificationHandler.processNotification(instruction);
        return true;
    }

//returns success/failure on adding this map
     boolean addCustomMap(String mapName,Properties properties)throws NmsStorageException, UserTransactionException{
      // No map properties are passed, so addNewCustomMap creates an empty table and fills in name
      // and label itself.
      return addCustomMap(mapName,properties,null);
    }

     /**
      * The third argument, named criteriaprops, reaches addNewCustomMap as the map object's own
      * properties, while properties becomes the criteria.
      */
     boolean addCustomMap(String mapName,Properties properties,Properties criteriaprops)throws NmsStorageException, UserTransactionException{
          return addCustomMap(mapName,properties,criteriaprops,-1);
      }

      boolean addCustomMap(String mapName,Properties properties,Properties criteriaprops,int currentIndex)throws NmsStorageException, UserTransactionException{
          // All overloads end in addNewCustomMap with the index given.
          return addNewCustomMap(mapName,properties,criteriaprops,currentIndex);
      }

    /**
     * creates symbols for the objects and sends it to the clients.
     *@param objects (List of ManagedObject obj.key entries)
     *@param mapName ( MapName used for finding ManagedMapObject.
     *	add MapSymbol to be added to the ManagedMapObject)
     *@exception NmsStorageException, UserTransactionException
     */
    private void createAndAddSymbolsForTheseObjects(Vector objects , String mapName, String ownerName)
				throws NmsStorageException, UserTransactionException {

        // A null list is a no-op. An empty list sends nothing, because the final call returns on
        // an empty table.
        if ( objects == null ) {
            return;
        }

		// fullMapName is used only in log text. The symbols get mapName and ownerName separately.
		String fullMapName = mapName;
		if(ownerName != null && !ownerName.equalsIgnoreCase("null")) {	//No I18N
			fullMapName += "\t"+ownerName;	//No I18N
		}
        Vector symbolKeys = new Vector();
        // Maps each symbol key to the owning object's properties and is sent to clients in
        // batches.
        Hashtable symbolsInHash = new Hashtable();

        // Objects are handled one at a time: check out, build a symbol, add it to the MMO, unlock.
        // Nothing is rolled back when a later object fails.
        for( int i = 0; i < objects.size(); i++ ) {

            // Entries are object keys as returned by the property query and are used unchanged as
            // MMO names.
            String objectKey = (String) objects.elementAt( i );
            ManagedMapObject mmo = checkOut( objectKey );
            MapSymbol mapSymbol = null;
            Hashtable moProperties = null;

            if( mmo == null ) {
				NmsLogMgr.MAPERR.fail("Unable to add MapSymbol for "+objectKey+ " into custom map "+fullMapName+
												  ". No ManagedMapObject found.", null);		//No I18N
                // continue skips to the next object without unlocking, since nothing was locked.
                continue;
            }

            String symbolKey = null;
            try {

                // The object is fetched by the MMO's object key so its properties can go out with
                // the symbol.
                ManagedObject mo = getManagedObject(mmo.getObjKey());
				if(mo!= null) {
					moProperties = mo.getProperties(); 
				}
                mapSymbol = createMapObj( mo );
               
				// The symbol gets the plain map name. The owner is set separately, unless it is
				// null or the text null in any case.
				mapSymbol.setMapName(mapName);
				if(ownerName != null && !ownerName.equalsIgnoreCase("null")) {	//No I18N
					mapSymbol.setOwnerName(ownerName);
				}
                 
				// Only a symbol that the MMO accepts gets a key, and only those are sent.
				boolean added = mmo.addMapSymbol( mapSymbol );
                if ( added ) {
                    symbolKey = mapSymbol.getKey();
                }

            } catch (NmsStorageException nse) {
				// Storage and transaction errors stop the whole loop after the finally block
				// unlocks the current MMO.
				throw nse;
            } catch(UserTransactionException ute) {		//No I18N
				throw ute;
			} catch( Exception e ) {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Exception while create and add symbols for the object ")+mmo.getObjKey(), e);		//No I18N
                // continue inside catch still runs the finally block before the next object.
                continue;
			} finally {
				// Releases the lock taken by checkOut for this object on every path through the
				// try.
				lockMMO.unLock(mmo);
			}

            if ( symbolKey != null) {
                symbolKeys.addElement( symbolKey );
                symbolsInHash.put(symbolKey, moProperties);
				int objectSize = symbolsInHash.size();
				// Sends after every lotSize symbols. With lotSize 10, 25 accepted symbols give
				// batches of 10 and 10, and the last 5 go out after the loop.
				if(objectSize != 0 && objectSize%lotSize == 0){                              
					sendUpdateForTheseNewSymbols(symbolsInHash, mapName, ownerName);
					// A fresh table starts the next batch, so the one already sent is not reused.
					symbolsInHash = new Hashtable();
				}

            }
        }//For objects.size loop ends
		// Sends the symbols collected since the last batch. Nothing is sent if none remain, because
		// the update method returns early on an empty table.
		sendUpdateForTheseNewSymbols(symbolsInHash, mapName, ownerName);
    }//end of createAndAddSymbolsForTheseObjects

	/**
	 * Batch size for the ADD symbols instructions sent by createAndAddSymbolsForTheseObjects.
	 */
	private int lotSize=10;

    /**
     * sends a ADD symbols ( new symbol in a existing map)
	 *instruction to the client.
     */
    private void sendUpdateForTheseNewSymbols(Hashtable symbolsInHash, String mapName, String ownerName)
													{

    	// An empty batch sends no instruction.
    	if ( symbolsInHash.isEmpty() ) {
            return;
        }

        Instruction ins = new Instruction( Instruction.ADD, "symbols" );

        if( ownerName != null && !ownerName.equals("null")) {
            // The owner is appended with a tab unless it is null or the text null.
            mapName = mapName + "\t" +ownerName;
        }
                    
        // One instruction carries the whole batch: symbol keys with object properties, plus the
        // owner-qualified map key.
        ins.setParameter("symbolsInHash",symbolsInHash);    //No I18N            
        ins.setParameter("map",mapName);        //No I18N    
        notificationHandler.processNotification( ins );        
    }

	/**
	 * Deletes the map given by a key.
	 * @param key - the key for the map to be deleted.
	 * @exception NmsStorageException, UserTransactionException
	 * @return <code>true</code> is delete map is successfull, otherwise <b>false</b>.
	 */
	boolean deleteMap(String key) throws NmsStorageException, UserTransactionException {

		// Deletes a map after first deleting all of its child maps, depth first. The key is
		// normalised as in updateMap.
		printDebugMessage( NmsUtil.GetString("deleteMap. MapName : ")+key);
		String mapName = "";
		String ownerName="";

		// arr is null only for a null key or a key made only of tabs.
		String[] arr = getArrayFromKey(getWithTabs(key));
		if(arr == null) return false;

		mapName = arr[0];
		ownerName = arr[1];
	
		// The suffix is added only when missing, so net and net.netmap name the same map.
		if(!mapName.endsWith(".netmap")) { //No I18N
			mapName = mapName+".netmap"; //No I18N
		}        

		String mapKey = mapName;
        // Owner NULL keeps the key as net.netmap; any other owner gives net.netmap\towner.
        if( !ownerName.equals("NULL")) {
            mapKey = mapKey + "\t" +ownerName;
        }

		try {
			// Children are deleted before the parent. The result is that of the parent deletion
			// alone.
			deleteChildrenMaps(mapKey);
			boolean status = deleteTheMap( mapKey );
			return status;
		} catch (NmsStorageException nse) {
			throw nse;
		} catch (UserTransactionException ute) {
			throw ute;
		} catch ( Exception e ) {
			// Other errors are logged and reported as false.
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Error when processing for map deletion ") + key,  e);	//No I18N
			return false;
		}
 	   
	}//end of deleteMap

	/**
	 * Deletes all the children maps of the given map.
	 * @param mapName
	 */
	private boolean deleteChildrenMaps(String mapName)throws NmsStorageException, UserTransactionException {


		// Deletes every child map depth first, so each child's own children go before it. A
		// failure to list children is logged and returns false; every other path returns true.
		Vector childrenMaps;
		try {
			// Child map names come back in the form that deleteTheMap accepts.
			childrenMaps = MapManager.comapi.getChildrenMaps( mapName );
		} catch(NmsStorageException nse) {
			throw nse;
		} catch(UserTransactionException ute) {		//No I18N
			throw ute;
		} catch (Exception e) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while getting children maps for processing delete operation : ") + mapName,  e);		//No I18N
			return false;
		}

		if( childrenMaps != null && childrenMaps.size() > 0) {
			for (int i=0; i<childrenMaps.size(); i++) {
				String childMapName = (String)childrenMaps.elementAt(i);
				printDebugMessage(NmsUtil.GetString("Deleting Child Map : ")+childMapName); 

				// The recursive call's result is not checked.
				deleteChildrenMaps(childMapName); 
				// Each child goes after its own children. A failed child deletion does not stop
				// the remaining children.
				deleteTheMap(childMapName);
			}
			return true;
		}
		return true;

	}//end of deleteChildrenMaps

	/**
	 * Deletes a map given by the mapName.
	 * @param mapName
	 * @exception NmsStorageException, UserTransactionException
	 */
	private boolean deleteTheMap(String mapName)throws NmsStorageException, UserTransactionException {

		// Deletes one map in its own transaction. MapHandler removes it from storage, its entries
		// leave the links table and maps.conf, the commit follows, and only then is the DELETE
		// mapdb instruction sent.
		boolean mapExists = doesTheMapExist(mapName);

		if(! mapExists) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Can not delete map ") + mapName +  NmsUtil.GetString(". Map does not exist "), null);		//No I18N
			return false;
		}

		// A SystemException from begin becomes a UserTransactionException. Any other begin failure
		// is ignored and the method goes on.
		try {
			transAPI.begin();
		} catch(SystemException ste) {		//No I18N
			throw new UserTransactionException(ste.getMessage(), ste);
		}catch(Exception e){}

 
		boolean status = false;
		try {

			// false from MapHandler rolls back at once, before the links table or maps.conf are
			// touched.
			status = mapHandler.deleteMap(mapName);  //Deleting the entry from storage by calling the Map handler.

			if( !status) {
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error when processing for map deletion ") + mapName, null);	//No I18N
				transAPI.rollback("Error while deleting map "+mapName);		//No I18N
				return false;
			}

			if( status ) {

				//deleting from the objectsToLinksHash Maintenance table.
				deleteFromObjectsToLinksHash(mapName);
				
				//removing the map entry from mapsConf file
				mapsConf.deleteFromMapsConf(mapName);

				// The instruction is built after the commit, so a failed delete sends nothing to
				// clients.
				transAPI.commit();

				Instruction ins =  new Instruction( Instruction.DELETE, "mapdb" );
				ins.setParameter( "map", mapName );
				ins.setParameter( "mapdb", mapName);
				notificationHandler.processNotification( ins );

				printDebugMessage(NmsUtil.GetString("DELETE Map instruction sent to FE. MapName : ")+mapName);		
				return true;
			}

		} catch(NmsStorageException nse) {
			// A storage failure rolls back and falls through to return false instead of
			// propagating.
			transAPI.rollback("Error while deleting map "+mapName+": "+nse.getMessage());		//No I18N
		} catch(UserTransactionException ute) {		//No I18N
			throw ute;
		}catch( RollbackException e) {
            // A RollbackException from commit is passed on as a UserTransactionException.
            throw new UserTransactionException(e.getMessage(), e);
		}catch ( Exception e ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting the map : ") + mapName,  e);		//No I18N
			// Other failures are logged, rolled back and end in false.
			transAPI.rollback("Error while deleting map "+mapName+": "+e.getMessage());		//No I18N
		}

		return false;

	}//end of deleteTheMap

	Properties getCustomMapProp(String mapName) throws NmsStorageException, UserTransactionException {

		// Unlike getCustomProps, does not clone the result.
		Properties prop = MapManager.comapi.customProps.get(mapName);
		return prop;

	}

	Vector getDefaultMapNames() throws NmsStorageException, UserTransactionException {

		// Names of maps without criteria, as MapHandler lists them.
		return mapHandler.getDefaultMapNames();

	}//end of getDefaultMapNames

	Vector getCustomMapNames() throws NmsStorageException, UserTransactionException {

		// Keys of maps with criteria. createDefaultSymbols and updateObjectProcedure loop over
		// these.
		return mapHandler.getCustomMapNames();

	}//end of getCustomMapNames

	Vector getAllMapNames() throws NmsStorageException, UserTransactionException {

		// Names of all maps, default and custom.
		return mapHandler.getMapNames();

	}

	boolean doesTheMapExist(String key) throws NmsStorageException, UserTransactionException {
		// A null key is reported as missing without calling MapHandler.
		if(key == null) return false;
		return mapHandler.mapExists(key);
	}

	/**
	 * Adds a link, described by its properties, to the given map after
	 * checking the map, the parent container and the group it refers to.
	 *
	 * @exception NmsStorageException, UserTransactionException in case of any problems in accessing the storage.
	 */
	boolean addLink( String mapName, Properties linkProperties )
				throws NmsStorageException, UserTransactionException{

		// Before any write the method checks the name, that the map exists, that no object already
		// uses the key, that a parent is a MapContainer and a group is a MapGroup on the same map
		// and owner, and, unless consistency checking is off, the linked object. In one
		// transaction the link key is then recorded under its object and the link is stored. The
		// ADD link instruction follows the commit.
		if(mapName == null ) return false;
		if(linkProperties == null) return false;

		printDebugMessage( NmsUtil.GetString("addLink. MapName : ") + mapName+NmsUtil.GetString(". Link Properties : ")+linkProperties); 

		String linkName = linkProperties.getProperty("name"); //No I18N
		// A blank name or the text null is refused without a log entry.
		if(linkName == null || linkName.trim().equals("") ||
			linkName.trim().equals("null")) { //No I18N
			return false;
		}

		String mapKey="";
		String ownerName = "";
		String polled_mapName = "";

		// Splits the map key into [name, owner], with NULL for no owner.
		String[] arr = getArrayFromKey(getWithTabs(mapName));
		if(arr == null) return false;

		// A caller-supplied ownerName is dropped. The owner comes only from the map key and is
		// added back below unless it is NULL.
		linkProperties.remove("ownerName"); //No I18N

		polled_mapName = arr[0];
		ownerName = arr[1];

		if(!polled_mapName.endsWith(".netmap")) { //No I18N
			polled_mapName = polled_mapName+".netmap"; //No I18N
		}        
		mapKey = polled_mapName;

		if ( !ownerName.equals("NULL")){
			mapKey = mapKey + "\t" + ownerName;
			linkProperties.put("ownerName",ownerName); //No I18N
		}

		// mapName holds the name with suffix and without owner.
		linkProperties.put( "mapName",polled_mapName);

		// Existence is checked with the owner-qualified key.
		if ( !mapHandler.mapExists( mapKey ) ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add maplink ") + linkProperties.getProperty( "name" )+ NmsUtil.GetString("as requested. No such map : ") + mapName, null);		//No I18N
			return false;
		}

		MapLink link = new MapLink();

		// Object keys are name, map file and owner joined by tabs, with owner NULL for maps
		// without owner. Example: link l1 on net.netmap gives l1\tnet.netmap\tNULL.
		Object o = findMe( linkName + "\t" + polled_mapName+"\t"+ownerName );
		if ( o != null ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map link ") + linkName + "\t" + mapName+ NmsUtil.GetString(". Object with the same key already exists."), null);		//No I18N
			return false;
		}

		String pName = linkProperties.getProperty( "parentName" ); //No I18N 
		if( pName != null && !pName.trim().equals("") && !pName.trim().equals("null") ) { //No I18N
			Object obj = findMe( pName + "\t" + polled_mapName + "\t" + ownerName); //No I18N
			// instanceof also fails for null, so a missing parent is refused in the same way as
			// one of the wrong type.
			if ( !(obj instanceof MapContainer) ) {
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Cannot add map link ") + linkName + "\t" + mapName +NmsUtil.GetString( ". Invalid parentName ") + pName, null);		//No I18N
				return false;
			}
		}

		pName = linkProperties.getProperty( "groupName" ); //No I18N
		if( pName != null && !pName.trim().equals("") && !pName.trim().equals("null") ) { //No I18N
			Object obj = findMe( pName + "\t" + polled_mapName + "\t" + ownerName);
			// The group must be a MapGroup on the same map and owner.
			if ( !(obj instanceof MapGroup) ){
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map link ") + linkName + "\t" + mapName + NmsUtil.GetString(". Invalid groupName ") + pName, null);		//No I18N
				return false;
			}
		}

		// An empty objName is removed, so the link is stored as not bound to any object.
		if ( linkProperties.getProperty( "objName" ) != null ){ //No I18N
			if ( linkProperties.getProperty( "objName" ).trim().equals("") ){	 //No I18N
				linkProperties.remove( "objName" ); //No I18N
			}
		}

		// The properties are applied before the consistency flag below is read and removed from
		// the table.
		link.setProperties( linkProperties );

		boolean status = false;
		ManagedObject obj = null;
		// Starts empty. If the check is skipped or finds no object, the isEmpty test below keeps
		// MOProperties out of the instruction.
		Hashtable moProperties = new Properties();

		// Reads and removes the DISABLE_CONSISTENCY_CHECK flag. true skips the object lookup and
		// the property check.
		boolean callCheckTheLinkProperties = ! getDisableConsistencyCheck(linkProperties);


		if( callCheckTheLinkProperties) {
			// Check the link properties against its managed object.
			try {
				// The object is looked up by objName, while checkTheLinkProperties tests objKey,
				// so a link with an objKey and no matching object fails that check.
				obj = getManagedObject( link.getObjName() );
				if(obj != null) {
					moProperties = obj.getProperties();
				}
				status = checkTheLinkProperties( link, obj );
			} catch (NmsStorageException nse) {
				String message = NmsUtil.GetString("Storage exception while checking properties before adding MapLink : ") + link+" : "+nse;		//No I18N
				NmsLogMgr.MAPERR.fail(message, nse);
				throw nse;
			} catch (UserTransactionException ute) {		//No I18N
				String message = NmsUtil.GetString("Transaction exception while checking properties before adding MapLink : ") + link+" : "+ute;		//No I18N
				NmsLogMgr.MAPERR.fail(message, ute);
				throw ute;
			} catch( Exception e ) {
				String message = NmsUtil.GetString("Exception while checking properties before adding MapLink : ") + link+" : "+e;		//No I18N
				NmsLogMgr.MAPERR.fail(message, e);
				// Other errors during the check are logged and the link is not added; nothing has
				// been written yet.
				return false;
			}

			if( !status ) {
				String message = NmsUtil.GetString("Problem in checking properties of MapLink before adding : ") + link;		//No I18N
				NmsLogMgr.MAPERR.fail(message, null);
				return false;
			}
		}

		// Starts the transaction that covers the links table entry and the stored link.
		beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before adding MapLink : ")+link);		//No I18N
		
		try {

			String objKey = link.getObjKey();
			if( objKey != null && !objKey.trim().equals("") && !objKey.trim().equals("null") ) { //No I18N
				// The entry in the links table is made before the link is stored. A failure in
				// either step rolls back, except a UserTransactionException, which is rethrown
				// without a rollback.
				addIntoObjectsToLinks( objKey, link.getKey() );
			}

		} catch (NmsStorageException nse) {
			String message = NmsUtil.GetString("Storage exception while adding MapLink to objectsToLinksHash before adding MapLink : ") + link+" : "+nse;		//No I18N
			NmsLogMgr.MAPERR.fail(message, nse);
			transAPI.rollback(message);		//No I18N
			throw nse;
		} catch (UserTransactionException ute) {		//No I18N
			String message = NmsUtil.GetString("Transaction exception while adding MapLink to objectsToLinksHash before adding MapLink : ") + link+" : "+ute;		//No I18N
			NmsLogMgr.MAPERR.fail(message, ute);
			throw ute;
		} catch( Exception e ) {
			String message = NmsUtil.GetString("Exception while adding MapLink to objectsToLinksHash before adding MapLink : ") + link+" : "+e;		//No I18N
			NmsLogMgr.MAPERR.fail(message, e);
			transAPI.rollback(message);		//No I18N
			return false;
		}

		try {
			// Stores the link itself in the same transaction as the links table entry.
			MapManager.comapi.addObject( link );
		} catch (NmsStorageException nse) {
			String message = NmsUtil.GetString("Storage exception while adding MapLink : ") + link+" : "+nse;		//No I18N
			NmsLogMgr.MAPERR.fail(message, nse);
			transAPI.rollback(message);		//No I18N
			throw nse;
		} catch (UserTransactionException ute) {		//No I18N
			String message = NmsUtil.GetString("Transaction exception while adding MapLink : ") + link+" : "+ute;		//No I18N
			NmsLogMgr.MAPERR.fail(message,  ute);
			throw ute;
		} catch( Exception e ) {
			String message = NmsUtil.GetString("Exception while adding MapLink : ") + link+" : "+e;		//No I18N
			NmsLogMgr.MAPERR.fail(message, e);
			transAPI.rollback(message);		//No I18N
			return false;
		}


		// The instruction is built after the commit, so a rolled-back add is not announced.
		commitTransaction(NmsUtil.GetString("Exception in committing transaction after adding MapLink : ")+link);		//No I18N

		/** Create the ADD link instruction and send it */
		Instruction ins = new Instruction( Instruction.ADD, "link" ); // No I18N

		// map is the owner-qualified key, for example net.netmap\tadmin.
		ins.setParameter( "map", mapKey ); //No I18N
		ins.setParameter( "link", link.getKey() ); //No I18N
		ins.setParameter( "properties", link.getProperties() ); //No I18N
		// Object properties are sent only when the linked object was found.
		if(moProperties != null && !moProperties.isEmpty()) {
			ins.setParameter("MOProperties", moProperties);		//No I18N
		}

		notificationHandler.processNotification(ins);
		printDebugMessage(NmsUtil.GetString("ADD instruction sent to FE . Map : ")+mapKey+NmsUtil.GetString(". Link : ")+link.getKey()+"\n"); 
		return true;
	}

	/**
	 * The <code> boolean </code> addLink method is used when you have
	 * and instance of a <code> MapLink </code> created. Just pass the MapLink object
	 * to this method.
	 * @exception NmsStorageException, UserTransactionException if there is any problems in accessing storage.
	 * @throws NmsStorageException, UserTransactionException
	 */
	boolean addLink( MapLink link, ManagedObject obj ) throws NmsStorageException, UserTransactionException {

		// Variant for a ready MapLink, used by addProcedure with the new topology object. The
		// object passed in is reused only when its key equals the link's objKey. Consistency
		// checking cannot be switched off here.
		if( link == null ) return false;

		printDebugMessage(NmsUtil.GetString("addLink.Link : "+link.getProperties()));		//No I18N
		// The duplicate check uses the link's own key, so the link must already carry name, map
		// and owner.
		Object o = findMe( link.getKey() );
		if ( o != null ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map link ")+link.getKey()+NmsUtil.GetString(". Object with the same key already exists."), null);		//No I18N
			return false;
		}

		String mName = link.getMapName();
		if ( mName == null ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add maplink ") + link.getName()+"\t"+mName+ NmsUtil.GetString(". No mapname specified "), null);		//No I18N
			return false;
		}

		// The suffix is added and written back to the link before getMapKey is read, so the key
		// used for the existence check includes it.
		if(!mName.endsWith(".netmap")) { //No I18N
			mName =  mName + ".netmap"; //No I18N
		}        

		link.setMapName( mName );

		String mapKey = link.getMapKey();
		if ( !mapHandler.mapExists( mapKey ) ) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add maplink ")+link.getKey()+ NmsUtil.GetString(" . No such map: ") + mapKey, null);		//No I18N
			return false;
		}
	
		ManagedObject mo = obj;

		// Any other object, or none, makes the method look up objName itself.
		if ( mo != null && (link.getObjKey() == null || !link.getObjKey().equals(mo.getKey())) ) {
			mo = null;	
		}
		
		if( mo == null ) {
			mo =  getManagedObject( link.getObjName() );
		}
		

		Hashtable moProperties = null;
		if( mo != null ) {
			moProperties = mo.getProperties();
		}

		String objName = link.getObjName();
		// An objName that names no object refuses the link. A link without objName passes.
		if( objName != null && !objName.trim().equals("") && !objName.trim().equals("null") && mo == null ) { //No I18N
			String message = NmsUtil.GetString("Cannot add MapLink  :") + link+ NmsUtil.GetString("  : Invalid objName ") + objName; 
				NmsLogMgr.MAPERR.fail(message, null);
			return false;
		}

		boolean status = false;


		try {

			// Custom map criteria are checked here too, and the object's status is copied into the
			// link.
			status = checkTheLinkProperties( link, mo );

		} catch (NmsStorageException nse) {
			String message = NmsUtil.GetString("Storage exception while updating link properties before adding MapLink : ") + link+" : "+nse;		//No I18N
			NmsLogMgr.MAPERR.fail(message, nse);
			throw nse;
		} catch (UserTransactionException ute) {		//No I18N
			String message = NmsUtil.GetString("Transaction exception while updating link properties before adding MapLink : ") + link+" : "+ute;		//No I18N
			NmsLogMgr.MAPERR.fail(message, ute);
			throw ute;
		} catch( Exception e ) {
			String message = NmsUtil.GetString("Exception while updating link properties before adding MapLink : ") + link+" : "+e;		//No I18N
			NmsLogMgr.MAPERR.fail(message, e);
			return false;
		}

		if( !status ) {
			String message = NmsUtil.GetString("Error occurred while checking the properties of link before adding link to database ")+link;		//No I18N
			NmsLogMgr.MAPERR.fail(message, null);
			return false;
		}


		// Starts the transaction that covers the links table entry and the stored link.
		beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before adding MapLink : ")+link);		//No I18N

		try {

			String objKey = link.getObjKey();
			if( objKey != null && !objKey.trim().equals("") && !objKey.trim().equals("null") ) { //No I18N
				// Records the link under its object before the link itself is stored.
				addIntoObjectsToLinks( objKey, link.getKey() );
			}
		
		} catch (NmsStorageException nse) {
			String message = NmsUtil.GetString("Storage exception while updating link properties before adding MapLink : ") + link+" : "+nse;		//No I18N
			NmsLogMgr.MAPERR.fail(message, nse);
			transAPI.rollback(message);		//No I18N
			throw nse;
		} catch (UserTransactionException ute) {		//No I18N
			String message = NmsUtil.GetString("Transaction exception while updating link properties before adding MapLink : ") + link+" : "+ute;		//No I18N
			NmsLogMgr.MAPERR.fail(message, ute);
			throw ute;
		} catch( Exception e ) {
			String message = NmsUtil.GetString("Exception while updating link properties before adding MapLink : ") + link+" : "+e;		//No I18N
			NmsLogMgr.MAPERR.fail(message, e);
			transAPI.rollback(message);		//No I18N
			return false;
		}

		try {
			// Stores the link in the same transaction as the links table entry.
			MapManager.comapi.addObject( link );
		} catch (NmsStorageException nse) {
			String message = NmsUtil.GetString("Storage exception while adding MapLink : ") + link+" : "+nse;		//No I18N
			NmsLogMgr.MAPERR.fail(message, nse);
			transAPI.rollback(message);		//No I18N
			throw nse;
		} catch (UserTransactionException ute) {		//No I18N
			String message = NmsUtil.GetString("Transaction exception while adding MapLink : ") + link+" : "+ute;		//No I18N
			NmsLogMgr.MAPERR.fail(message, ute);
			throw ute;
		} catch( Exception e ) {
			String message = NmsUtil.GetString("Exception while adding MapLink : ") + link+" : "+e;		//No I18N
			NmsLogMgr.MAPERR.fail(message, e);
			transAPI.rollback(message);		//No I18N
			return false;
		}


		// A commit failure is thrown as UserTransactionException before any instruction is built.
		commitTransaction(NmsUtil.GetString("Exception in committing transaction after adding MapLink : ")+link);		//No I18N

		Instruction ins = new Instruction( Instruction.ADD, "link" ); // No I18N

		// map is the owner-qualified key returned by getMapKey.
		ins.setParameter( "map", mapKey ); //No I18N
		ins.setParameter( "link", link.getKey() ); //No I18N
		ins.setParameter( "properties", link.getProperties() ); //No I18N
		if(moProperties != null && !moProperties.isEmpty()) {
			ins.setParameter("MOProperties", moProperties);		//No I18N
		}

		printDebugMessage(NmsUtil.GetString("ADD instruction sent to FE . Map : ")+mapKey+NmsUtil.GetString(". Link : ")+link.getKey()+"\n"); 
		notificationHandler.processNotification( ins );
		return true;

	}

	/**
	 * Finds an object by name through mgr.api. A blank name or the text null gives null without a
	 * lookup. Storage and transaction errors propagate; other errors are logged and give null.
	 */
	private ManagedObject getManagedObject(String objName) throws NmsStorageException, UserTransactionException {
	  ManagedObject moObject  = null;
	  if(objName != null && !objName.trim().equals("") && !objName.trim().equals("null")){
	    try {
	      moObject = mgr.api.getByName(objName);
	    }
	    catch(NmsStorageException storageException)
	    {
	      throw(storageException);
	    }
	    catch(UserTransactionException transException)
	    {
	      throw(transException);
	    }
	    catch(Exception ex){
	      NmsLogMgr.MAPERR.fail("Exception in getManagedObject() of MapCustomController",ex);
	    }
	  }
	  return moObject;
	}

	/**
	 * Accepts a link with no objKey outright. With an objKey the object must be given, and on a
	 * custom map its properties plus the map owner must match the map criteria. On success the
	 * object's status is copied into the link. Any mismatch is logged and gives false.
	 */
	private boolean checkTheLinkProperties(MapLink MapLinkObj, ManagedObject moObject) throws NmsStorageException, UserTransactionException {
	  if(MapLinkObj == null){
	    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add or update link. linkobject is null "),null);
	    return false;
	  }
	  
	  // objName holds the link's objKey, which decides whether any check is needed.
	  String objName = MapLinkObj.getObjKey();

	  if(objName != null && !objName.trim().equals("") && !objName.trim().equals("null")){
	    try{
	      if(moObject == null){
	        NmsLogMgr.MAPERR.fail(new StringBuffer(NmsUtil.GetString("objName ")).append(objName).append(NmsUtil.GetString(" is invalid for link ")).append(MapLinkObj.getName()).toString(),null);
	        return false;
	      }

	      //validate the managedobject for CustomMap
	      String mapKey = MapLinkObj.getMapKey();
	      // Only custom maps have criteria. A link on a default map passes with just the object
	      // present.
	      boolean isCustom = mapHandler.isCustomMap(mapKey);
	      if(isCustom){
	        Properties moProperties = moObject.getProperties();
	        Properties customProperties = getCustomProps(mapKey);
		// ownerName is added to the copy from getCustomProps, so the object's owner must match
		// too. checkAgainstMap treats a missing owner on the object as NULL.
		customProperties.put("ownerName", getOwnerNameFromMapKey(mapKey));
		printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Properties of ManagedObject : ")).append(moObject.getName()).append(NmsUtil.GetString(" of the map link : ")).append(MapLinkObj.getKey()).append(NmsUtil.GetString(" are checked against the CustomMap : ")).append(mapKey).append(NmsUtil.GetString(" Criteria.")).toString());
	        boolean isOk = checkAgainstMap(customProperties,moProperties);
	        if(!isOk){
	          NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add/update MapLink")).append(MapLinkObj.getKey()).append(NmsUtil.GetString(". Properties of ManagedObject of this map link does not match with map criteria.")).toString(),null);
	          return false;
	        }
		printDebugMessage(NmsUtil.GetString("MO satisfies CustomMap criteria."));
	      }
	      else{
		printDebugMessage(new StringBuffer().append(mapKey).append(NmsUtil.GetString(" is a DefaultMap.")).toString());
	      }

	      //store the moObject status of the linkobject
	      MapLinkObj.setParameter("status", String.valueOf(moObject.getStatus()));

	    }
	    catch(NmsStorageException storageException)
	    {
	      throw(storageException);
	    }
	    catch(UserTransactionException transException)
	    {
	      throw(transException);
	    }
	    catch(Exception ex)
	    {
	      // Other errors are logged and give false.
	      NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Error while retrieving object: ")).append(objName).append(" ").append(ex).toString(),ex);
	      return false;
	    }
	  }
	  return true;

	}

	/**
	 * Appends a link key to the object's list and saves the table at once. The same key can be
	 * appended twice; no duplicate check is made.
	 */
	private void addIntoObjectsToLinks(String objName,String linkKey)
	  throws NmsStorageException, UserTransactionException
	{
	  // Without an entry yet, a new list is started below.
	  Vector linkKeys = objectsToLinksHash.get(objName);

	  if(linkKeys == null)
	  {
	    // 3 is only the initial capacity; the Vector grows as links are added.
	    linkKeys = new Vector(3);
	  }

	  linkKeys.addElement(linkKey);

	  printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Adding Link to ObjectsToLinksHash. objKey : ")).append(objName).append(NmsUtil.GetString("linkKey : ")).append(linkKey).toString());

	  // The list is put back under the object key, so the table sees the new entry even when the
	  // list was new.
	  objectsToLinksHash.put(objName,linkKeys);
	  // saveState runs inside the caller's transaction.
	  objectsToLinksHash.saveState();
	}

	  /**
	  * Updates an existing map link.
	  *
	  * @param   mapName    Name of the netmap
	  * @param   props      Properties of the Maplink as a Properties object.
	  * @return  true if the link was updated
	  */
	  boolean updateLink(String mapName, Properties props)
		throws NmsStorageException, UserTransactionException
	  {
	    // Updates a link's properties. Clients call it, and updateLinks calls it to push status
	    // changes. Map, link, group and parent are checked. Unless consistency checking is off, a
	    // change of objName moves the link's entry in the links table and copies the new object's
	    // state into the properties. The link is then stored and an UPDATE link instruction is
	    // sent with old and new object properties.
	    String linkName;
	    MapLink MapLinkObj;
	    String groupName,parentName;

	    ManagedObject mo = null;
	    Hashtable oldMOProps =null;

	      if (mapName == null)
	      {
	        return false;
	      }
	      if (props == null)
	      {
	        return false;
	      }

	      printDebugMessage(new StringBuffer().append(NmsUtil.GetString("updateLink. MapName : ")).append(mapName).append(NmsUtil.GetString(". Link Properties : ")).append(props).toString());

	      // mapWithTab keeps the key as given, for log text.
	      String mapWithTab = mapName;
	      String[] array = getArrayFromKey(getWithTabs(mapName));
	      if(array == null){
	        return false;
	      }

	      // ownerName is removed from the update; the owner stays that of the map.
	      props.remove("ownerName"); //remove "ownerName" from the properties

	      String mapMapName = array[0];	
	      String mapParent =  array[1];	

	      if(!mapMapName.endsWith(".netmap")){
	        mapMapName = (new StringBuffer()).append(mapMapName).append(".netmap").toString();
	      }
	      mapName = mapMapName;
	      // Example: net with owner admin gives net.netmap\tadmin; owner NULL gives net.netmap.
	      if(!mapParent.equals("NULL")){ 
	        mapName = new StringBuffer().append(mapName).append("\t").append(mapParent).toString();
	      }

	      // Only a missing name is refused here; a blank name simply finds no link below.
	      linkName = props.getProperty("name");
	      if (linkName == null)
	      {
	        NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update maplink ")).append(props.getProperty("name")).append("\t").append(mapWithTab).append(NmsUtil.GetString(" . link name not specified")).toString(),null);
	        return false;
	      }

	      if (!mapHandler.mapExists(mapName))
	      {
	        NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update maplink ")).append(props.getProperty("name")).append(NmsUtil.GetString(" . No such map : ")).append(mapWithTab).toString(),null);
	        return false;
	      }

	      try
	      {
	        Object obk=null;
		// The link key is the name, a tab and the owner-qualified map key.
		obk=MapManager.comapi.getObject(new StringBuffer().append(linkName).append("\t").append(mapName).toString());
		if (obk == null||(!(obk instanceof MapLink)))
		{
		  NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update maplink ")).append(props.getProperty("name")).append("\t").append(mapWithTab).append(NmsUtil.GetString(" . maplink not found: ")).append(linkName).append(" ").append(mapName).toString(),null);
	          return false;
	        }
	        MapLinkObj = (MapLink) obk;
	      }
	      catch (NmsStorageException ne)
	      {
		// Only storage errors are caught; a UserTransactionException passes through the throws
		// clause.
		throw(ne);
	      }

	      groupName = props.getProperty("groupName");
	      parentName = props.getProperty("parentName");

	      if (groupName != null && !groupName.trim().equals("") && !groupName.trim().equals("null"))
	      {

		// The group must be a MapGroup on the same map file and owner.
		if (!(findMe(new StringBuffer().append(groupName).append("\t").append(mapMapName).append("\t").append(mapParent).toString()) instanceof MapGroup))
	        {
	          NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update maplink ")).append(props.getProperty("name")).append("\t").append(mapWithTab).append(NmsUtil.GetString(". Invalid groupName: ")).append(groupName).toString(),null);
	          return false;
	        }
	      }
	      if (parentName != null && !parentName.trim().equals("") && !parentName.trim().equals("null"))
	      {
		// The parent must be a MapContainer on the same map file and owner.
		if (!(findMe(new StringBuffer().append(parentName).append("\t").append(mapMapName).append("\t").append(mapParent).toString()) instanceof MapContainer))
	        {
	          NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update map link ")).append(props.getProperty("name")).append("\t").append(mapWithTab).append(NmsUtil.GetString(". Invalid parentName: ")).append(parentName).toString(),null);
	          return false;
	        }
	      }

	      // mapName is removed from the update properties before they are applied.
	      props.remove("mapName");
	      // Single-slot holders filled by checkForChangeOfObjName: updateVector gets the new
	      // ManagedObject, linkVector the checked-out MMO of a new objName.
	      Vector updateVector = new Vector(1);
	      Vector linkVector = new Vector(1);
              ManagedObject mo1=null;
	      Hashtable newMOProps =null;
	      ManagedMapObject linkObj = null;

	      // Reads and removes the consistency flag. When it is not set, the objName change is
	      // checked before the transaction starts.
	      if(! getDisableConsistencyCheck(props)){
	        //check if the objName is changed
                mo1=getManagedObject(MapLinkObj.getObjName());
		if(mo1 != null){
		  oldMOProps = mo1.getProperties();
		}

	        boolean stat = false;
		try{
		  // Passing null as the last argument makes the scope check pass. An MMO checked out for a
		  // new objName stays locked until the transaction step below.
		  stat  = checkForChangeOfObjName(mapMapName,mapParent,props,MapLinkObj,mo1,updateVector,linkVector,null);
		}
		catch(NmsStorageException ne1)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapLink : ")).append(MapLinkObj).append(" : ").append(ne1).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,ne1);
		  throw(ne1);
		}
		catch(UserTransactionException te1)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapLink : ")).append(MapLinkObj).append(" : ").append(te1).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,te1);
		  throw(te1);
		}
		catch(Exception ex1)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Exception while checking for change in ObjName before updating MapLink : ")).append(MapLinkObj).append(" : ").append(ex1).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,ex1);
		  return false;
		}

		// Refusals have already been logged by checkForChangeOfObjName.
		if(stat == false){
		  return false;
		}
		if(linkVector.size() != 0){
		  // The locked MMO of the new object, if there is one.
		  linkObj = (ManagedMapObject)linkVector.elementAt(0);
		}
	      }

	      // Starts the transaction that covers the links table move and the stored link.
	      beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before updating MapLink  : ")).append(MapLinkObj).toString());

	      if(!getDisableConsistencyCheck(props)){

	        boolean stat2 = false;
		try{
		  // The parameters named linkKey and mapName receive the map file name and the owner.
		  stat2 = updateLinkOnChangeOfObjName(mapMapName,mapParent,props,MapLinkObj,linkObj);
		}
		catch(NmsStorageException ne3)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while updating link for change in ObjName : ")).append(MapLinkObj).append(" : ").append(ne3).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,ne3);
		  transAPI.rollback(strMsg);
		  throw(ne3);
		}
		catch(UserTransactionException te3)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while updating link for change in ObjName : ")).append(MapLinkObj).append(" : ").append(te3).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,te3);
		  throw(te3);
		}
		catch(Exception ex3)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Exception while updating Link for change in ObjName : ")).append(MapLinkObj).append(" : ").append(ex3).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,ex3);
		  transAPI.rollback(strMsg);
		  return false;
		}
		finally
		{
		  lockMMO.unLock(linkObj);
		}
		// false rolls back and refuses the update.
		if(stat2 == false){
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Error occurred while updating the MapLink for change in objName : ")).append(MapLinkObj.getName()).toString();
		  transAPI.rollback(strMsg);
		  return false;
		}
	      }

	        try
	        {
	          // Applied and stored in the same transaction as the links table move, so a storage
	          // failure undoes both.
	          MapLinkObj.setProperties(props);
		  MapManager.comapi.updateObject(MapLinkObj);
	        }
		catch(NmsStorageException ne4)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while updating MapLink : ")).append(MapLinkObj.getKey()).append(" : ").append(ne4).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,ne4);
		  transAPI.rollback(strMsg);
		  throw(ne4);
		}
		catch(UserTransactionException te4)
		{
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while updating MapLink : ")).append(MapLinkObj.getKey()).append(" : ").append(te4).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,te4);
		  throw(te4);
		}
	        catch (Exception e4)
	        {
		  String strMsg = new StringBuffer().append(NmsUtil.GetString("Exception while updating MapLink : ")).append(MapLinkObj.getKey()).append(" : ").append(e4).toString();
		  NmsLogMgr.MAPERR.fail(strMsg,e4);
		  transAPI.rollback(strMsg);
		  return false;
	        }


	      commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after updating MapLink : ")).append(MapLinkObj).toString());
	      // The ManagedObject found for the new objName, if checkForChangeOfObjName recorded one.
	      if(updateVector.size() != 0){
	        mo = (ManagedObject)updateVector.elementAt(0);
	      }
              if( mo != null){
	        newMOProps = mo.getProperties();
	      }

	      // Built after the commit, so only committed updates are announced.
	      Instruction I = new Instruction(Instruction.UPDATE, "link");
	      I.setParameter("map", mapName);
	      I.setParameter("link", MapLinkObj.getKey());
	      // A clone is sent, so later changes to props do not reach the queued instruction.
	      I.setParameter("properties", (Properties) props.clone());
	      // Old and new object properties are sent only when present.
	      if(oldMOProps != null && !oldMOProps.isEmpty()){
	          I.setParameter("oldMOProperties", oldMOProps);
	      }
	      if(newMOProps != null && !newMOProps.isEmpty()){
		  I.setParameter("newMOProperties", newMOProps);
	      }

	      printDebugMessage(new StringBuffer().append(NmsUtil.GetString("UPDATE instruction sent to FE. Map : ")).append(mapName).append(NmsUtil.GetString("Link : ")).append(MapLinkObj.getKey()).toString());
	      notificationHandler.processNotification(I);
	      return true;

	  }

	/**
	* Delete a map link.
	* @param   mapName    Name of the netmap
	* @param   linkName   Name of the NetLink object to delete
	* @return  true if the link was deleted
	*/
	boolean deleteLink(String mapName, String linkName)
	  throws NmsStorageException, UserTransactionException
	{
	  // Deletes a link. The owner-qualified map must exist and the key must name a MapLink. In one
	  // transaction the link key is taken out of its object's list in the links table and the link
	  // is deleted. After the commit a DELETE link instruction carries the linked object's current
	  // properties.
	  MapSymbol symbolObj;

	  printDebugMessage(new StringBuffer().append(NmsUtil.GetString("deleteLink. MapName : ")).append(mapName).append(NmsUtil.GetString("Link Name : ")).append(linkName).toString());

	  if (mapName == null)
	  {
	    return false;
	  }

	  // Only the part before the first tab is used as the name; the map part of the key comes from
	  // mapName.
	  if (linkName.indexOf("\t") != -1)
	  {
	    linkName = linkName.substring(0, linkName.indexOf("\t"));
	  }

	  String mapWithTab = mapName;
	  Object oo = null;
	  // Splits the map key into [name, owner], with NULL for no owner.
	  String[] keysArray = getArrayFromKey(getWithTabs(mapName));
	  if(keysArray == null){
	    return false;
	  }
	  String mapMapName = keysArray[0];
	  String mapParent = keysArray[1];
	  
	  if(!mapMapName.endsWith(".netmap")){
	      mapMapName = (new StringBuffer()).append(mapMapName).append(".netmap").toString();
	  }
	  mapName = mapMapName;
	  if(!mapParent.equals("NULL")){
	    mapName = new StringBuffer().append(mapName).append("\t").append(mapParent).toString();
	  }

	  // Existence is checked with the owner-qualified key.
	  if (!mapHandler.mapExists(mapName))
	  {
	    NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot delete maplink ")).append(linkName).append(NmsUtil.GetString(". No such map: ")).append(mapName).toString(),null);
	    return false;
	  }

	  try
	  {
	    oo = null;
	    // The lookup key always has three parts, with owner NULL included: l1\tnet.netmap\tNULL.
	    oo = MapManager.comapi.getObject(new StringBuffer().append(linkName).append("\t").append(mapMapName).append("\t").append(mapParent).toString());
	    if (oo == null||(!(oo instanceof MapLink)))
	    {
	      NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot delete maplink ")).append(linkName).append("\t").append(mapWithTab).append(NmsUtil.GetString(". No such maplink: ")).append(linkName).append("\t").append(mapWithTab).toString(),null);
	      return false;
	    }

	    // The variable is typed MapSymbol but holds the MapLink found above.
	    symbolObj = (MapLink) oo;

	  }
	  catch (NmsStorageException ne)
	  {
	    throw(ne);
	  }
	  // Starts the transaction that covers the links table change and the deletion.
	  beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before deleting MapLink : ")).append(symbolObj.getKey()).toString());
	  try
	  {
	    String objName = symbolObj.getObjKey();
	    // A link with no objKey has no entry in the links table to update.
	    if(objName != null)
	    {
	      Vector linkKeys;
	      linkKeys = objectsToLinksHash.get(objName);
	      if(linkKeys != null){
		for(int i=0 ; i<linkKeys.size() ; i++)
		{
		  String linkKeyObj =  (String) linkKeys.elementAt(i);
		  // Only the first entry equal to the link key is removed, and the loop stops there.
		  if(linkKeyObj.equals(symbolObj.getKey())){
		    linkKeys.removeElementAt(i);
		    printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Removing Link from ObjectsToLinksHash.Link : ")).append(objName).toString());
		    // The table is told to drop that object and link pair.
		    objectsToLinksHash.remove(objName,linkKeyObj);
		    break;
		  }
		}
	      }
	    }
	  }
	  catch(NmsStorageException ne1)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while removing MapLink from objectsToLinksHash before deleting MapLink : ")).append(symbolObj).append(" : ").append(ne1).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,ne1);
	    transAPI.rollback(strMsg);
	    throw(ne1);
	  }
	  catch(UserTransactionException te1)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while removing MapLink from objectsToLinksHash before deleting MapLink : ")).append(symbolObj).append(" : ").append(te1).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,te1);
	    throw(te1);
	  }
	  catch(Exception ex1)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Exception while removing MapLink from objectsToLinksHash before deleting MapLink : ")).append(symbolObj).append(" : ").append(ex1).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,ex1);
	    transAPI.rollback(strMsg);
	    return false;
	  }


	  try
	  {
	    // Deletes the link in the same transaction as the links table change.
	    MapManager.comapi.deleteObject(symbolObj);
	  }
	  catch(NmsStorageException ne2)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while deleting MapLink : ")).append(symbolObj.getKey()).append(" : ").append(ne2).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,ne2);
	    transAPI.rollback(strMsg);
	    throw(ne2);
	  }
	  catch(UserTransactionException te2)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while deleting MapLink : ")).append(symbolObj.getKey()).append(" : ").append(te2).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,te2);
	    throw(te2);
	  }
	  catch (Exception e)
	  {
	    String strMsg = new StringBuffer().append(NmsUtil.GetString("Exception while deleting MapLink : ")).append(symbolObj.getKey()).append(" : ").append(e).toString();
	    NmsLogMgr.MAPERR.fail(strMsg,e);
	    transAPI.rollback(strMsg);
	    return false;
	  }
	  commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after deleting MapLink : ")).append(symbolObj.getKey()).toString());

	  Hashtable moProps = null;
	  // The object is read after the commit, so the instruction carries its current properties.
	  ManagedObject mo = getManagedObject(symbolObj.getObjName());
	  if(mo!=null){
	    moProps = mo.getProperties();
	  }

	  // map is the owner-qualified key.
	  Instruction I = new Instruction(Instruction.DELETE, "link");
	  I.setParameter("map", mapName);
	  I.setParameter("link", symbolObj.getKey());
          if(moProps!=null && !moProps.isEmpty()){
	    I.setParameter("MOProperties",moProps);
	  }

	  printDebugMessage(new StringBuffer().append(NmsUtil.GetString("DELETE instruction sent to FE. MapName : ")).append(mapName).append(NmsUtil.GetString(". Link : ")).append(symbolObj.getKey()).toString());
	  notificationHandler.processNotification(I);

	  return true;
	}

    /**
     * This method is used to update/add a MapLink into a map. If the link is already existing it would update the link.
     * The returnvalue represents the result of the Update.
     */
    boolean addOrUpdateLink(String key,Properties linkProperties,String scopeParamsAsString)
                                                        throws NmsStorageException,UserTransactionException{

        // check for key, e.g. mapTotal.netmap\tadmin
        if(key == null){
            // A missing key or property table returns false before any lookup. Otherwise the map
            // is checked, then a new MapLink is added (scope, objName and property checks, links
            // table, store) or the existing one is updated (objName change handling). Both paths
            // send one instruction built at the end of the method.
            return false;
        }

        // check for properties
        if(linkProperties == null ){
            return false;
        }

        // get the pair array
        String[] pair = getArrayFromKey(getWithTabs(key));

        // pair is [name, owner], with NULL when the key has no owner.
        if(pair == null){
            return false;
        }

        // ownerName is taken from the key
        linkProperties.remove("ownerName");

        String mapName = pair[0];
        String owner   = pair[1];

        // The suffix is added only when missing.
        if(!mapName.endsWith(".netmap")){
            mapName = new StringBuffer().append(mapName).append(".netmap").toString();
        }

		String mapTabName = mapName;// map name with the owner appended unless it is NULL

        if(!owner.equals("NULL")){
            mapTabName = new StringBuffer().append(mapTabName).append("\t").append(owner).toString();
        }

        String linkName = linkProperties.getProperty("name");
        // A missing name is refused; a name is needed to build the link key.
        if(linkName == null){
		NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update map symbol in map ")).append(key).append(NmsUtil.GetString(". symbol name is null ")).toString(),null);
            return false;
        }
        // The key always has three parts, with owner NULL included: l1\tnet.netmap\tNULL.
        String linkKey = new StringBuffer().append(linkName).append("\t").append(mapName).append("\t").append(owner).toString();

        // Update or add ?
        Object obj = null;
        MapLink    symbol     = null;
        Properties MOProperties    = null;
        Properties oldMOProperties = null;

        // A missing map is refused before any lookup of the link.
        if(mapHandler.mapExists(mapTabName)){
            try{
                // Only storage errors are caught here.
                obj = MapManager.comapi.getObject(linkKey);
            }
            catch(NmsStorageException nmsEx){
                throw nmsEx;
            }
            if(obj == null){
                symbol = null;
            }
            else{
		// Another kind of object under the same key blocks both adding and updating.
		if(!(obj instanceof MapLink)){
                    NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add MapLink ")).append(linkProperties.getProperty("name")).append("\t").append(key).append(NmsUtil.GetString(". Object with the same key already exists.")).toString(),null);
                    return false;
                }
                symbol = (MapLink)obj;
            }

        }else{// map doesnt exists
           NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot update maplink ")).append(linkProperties.getProperty("name")).append("\t").append(key).append(NmsUtil.GetString(". No such map: ")).append(key).toString(),null);
            return false;
        }


        Instruction instruction = null;
        // No link under the key means the request is an add.
        if(symbol == null){// add
            printDebugMessage(new StringBuffer().append(NmsUtil.GetString("addLink invoked from Client. Map : ")).append(mapName).append(NmsUtil.GetString(". Properties : ")).append(linkProperties).toString());
            symbol = new MapLink();
            // The owner is written into a new link's properties even when it is NULL.
            linkProperties.put("mapName",mapName);
            linkProperties.put("ownerName",owner);

            // an empty objName means that no object is linked
            String linkObjName = linkProperties.getProperty("objName");
            // An empty objName is removed, so the link is stored as not bound to any object.
            if(linkObjName != null && linkObjName.trim().equals("")){
                linkProperties.remove("objName");
            }

            symbol.setProperties(linkProperties);

            // check for objName
            ManagedObject   mo  = getManagedObject(symbol.getObjName());
            if(mo != null){
                MOProperties = mo.getProperties();
            }

            // scopeParamsAsString is the key that checkIfUpdateWithInScopeCriteria passes to the
            // scope API. A null key, or an object without properties, counts as in scope.
            boolean inScope = checkIfUpdateWithInScopeCriteria(scopeParamsAsString, MOProperties);
            if(!inScope){
                NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add MapLink  : ")).append(symbol.getKey()).append(NmsUtil.GetString(" . The ManagedObject : ")).append(symbol.getObjName()).append(NmsUtil.GetString(" is out of Scope.")).toString(),null);
                // inScope is false here, so the add is refused with false.
                return inScope;
            }
            

            
            //Invalid objName - cannot add maplink!
            if((linkObjName != null && !linkObjName.trim().equals("") && !linkObjName.trim().equals("null")) && ( mo == null )){
                // An objName that names no object refuses the add.
                String errStr = new StringBuffer().append(NmsUtil.GetString("Cannot add MapLink  :")).append(symbol).append(NmsUtil.GetString("  : Invalid objName : ")).append(linkObjName).toString();
		NmsLogMgr.MAPERR.fail(errStr,null);
                return false;
            }

            boolean propertiesOK = false;
            try{
                // Checks the object against custom map criteria and copies its status into the
                // link.
                propertiesOK = checkTheLinkProperties(symbol,mo);
            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while checking properties before adding MapLink : ")).append(symbol).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while checking properties before adding MapLink : ")).append(symbol).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while checking properties before adding MapLink : ")).append(symbol).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                return false;
            }
            
            if(!propertiesOK){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Problem in checking properties of MapLink before adding : ")).append(symbol).toString();
		NmsLogMgr.MAPERR.fail(errStr,null);
                return false;
            }
            
            // Starts the transaction that covers the links table entry and the stored link.
            beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before adding MapLink : ")).append(symbol).toString());

            try{
                String objKey = symbol.getObjKey();
                if(objKey != null && !objKey.trim().equals("") && !objKey.trim().equals("null")){
                    // Records the link under its object before the link is stored.
                    addIntoObjectsToLinks(objKey,symbol.getKey());
                }
            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while setting properties before adding MapLink : ")).append(symbol).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                transAPI.rollback(errStr);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while setting properties before adding MapLink : ")).append(symbol).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while setting properties before adding MapLink : ")).append(symbol).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                transAPI.rollback(errStr);
                return false;
            }
            
            if(!propertiesOK){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Cannot set properties to link before adding MapLink ")).append(symbol).toString();
		NmsLogMgr.MAPERR.fail(errStr,null);
                transAPI.rollback(errStr);
                return false;
            }
            
            try{
                // Stores the link in the same transaction.
                MapManager.comapi.addObject(symbol);

            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while adding MapLink : ")).append(symbol).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                transAPI.rollback(errStr);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while adding MapLink : ")).append(symbol).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while adding MapLink : ")).append(symbol).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                transAPI.rollback(errStr);
                return false;
            }

            // A commit failure is thrown before the instruction is built.
            commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception in committing transaction after adding MapLink : ")).append(symbol).toString());            

            // add ok
            instruction = new Instruction(Instruction.ADD, "link");
            // Object properties are sent only when the linked object was found.
            if((MOProperties != null) && (!MOProperties.isEmpty())){
                instruction.setParameter("MOProperties",MOProperties);
            }

        }else{// update
            printDebugMessage(new StringBuffer().append(NmsUtil.GetString("updateLink invoked from Client. Map : ")).append(mapName).append(NmsUtil.GetString(". Properties : ")).append(linkProperties).toString());
            
            Vector    newMOHolder        = null;
            Vector    toBeDeletedMapLink = null;
            ManagedMapObject toBeDeletedMapLinkMapObject  = null;
            ManagedObject   currentManagedObject = null;
            ManagedObject   newManagedObject     = null;
            Properties      newObjNameMoProps       = null;



            // Single-slot holders filled by checkForChangeOfObjName: the new ManagedObject and the
            // locked MMO of a new objName.
            newMOHolder        = new Vector(1);
            toBeDeletedMapLink = new Vector(1);
            toBeDeletedMapLinkMapObject = null;


            // Handle object name change.... start
            currentManagedObject = getManagedObject(symbol.getObjName());
            if(currentManagedObject != null){
                // Properties of the object linked before the change, sent as oldMOProperties.
                oldMOProperties = currentManagedObject.getProperties();
            }
            boolean result = false;
            try{
                // mapName and owner give the owner-qualified key of the new object.
                // scopeParamsAsString goes to the scope check of a new objName.
                result = checkForChangeOfObjName(mapName,owner,linkProperties,symbol,currentManagedObject,newMOHolder,toBeDeletedMapLink,scopeParamsAsString);
            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while checking for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                return false;
            }
            // A refused change has already been logged.
            if(!result){
                return result;
            }
            
            // mapName is removed so the stored link keeps its map.
            linkProperties.remove("mapName");
            // removing previous userProperties
            if(symbol.getUserProperties() != null){
                // The stored user properties are cleared first, so setProperties starts from an
                // empty user property set.
                symbol.getUserProperties().clear();
            }
            // Handle object name change.... end

            if(toBeDeletedMapLink.size() != 0){
                // The locked MMO of the new object, if there is one.
                toBeDeletedMapLinkMapObject = (ManagedMapObject)toBeDeletedMapLink.elementAt(0);
            }

            // Starts the transaction that covers the links table move and the stored link.
            beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before updating MapLink ( invoked from client ) : ")).append(symbol).toString());

            boolean somethingOK = false;
            try{
                // Moves the link's entry in the links table and copies the new object's state into
                // linkProperties.
                somethingOK = updateLinkOnChangeOfObjName(mapName,owner,linkProperties,symbol,toBeDeletedMapLinkMapObject);
            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while handling maplink for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                transAPI.rollback(errStr);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while handling maplink for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while handling maplink for change in ObjName before updating MapLink : ")).append(symbol).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                transAPI.rollback(errStr);
                return false;
            }
            
            if(!somethingOK){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Error occurred while updating the MapLink for change in objName : ")).append(symbol.getName()).toString();
                NmsLogMgr.MAPERR.fail(errStr,null);
                transAPI.rollback(errStr);
                return false;
            }
            
            try{
                // The request's properties, including any state copied above, are applied and
                // stored.
                symbol.setProperties(linkProperties);
                MapManager.comapi.updateObject(symbol);
            }
            catch(NmsStorageException nmsEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Storage exception while updating MapLink : ")).append(symbol.getKey()).append(" : ").append(nmsEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,nmsEx);
                transAPI.rollback(errStr);
                throw nmsEx;
            }
            catch(UserTransactionException utEx){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Transaction exception while updating MapLink : ")).append(symbol.getKey()).append(" : ").append(utEx).toString();
		NmsLogMgr.MAPERR.fail(errStr,utEx);
                throw utEx;
            }
            catch(Exception ex){
                String errStr = new StringBuffer().append(NmsUtil.GetString("Exception while updating MapLink : ")).append(symbol.getKey()).append(" : ").append(ex).toString();
		NmsLogMgr.MAPERR.fail(errStr,ex);
                transAPI.rollback(errStr);
                return false;
            }

            commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after updating MapLink ( invoked from client ) : ")).append(symbol).toString());
            
            // the managed object found by checkForChangeOfObjName, if any
            if(newMOHolder.size() != 0){
                // The ManagedObject found for the new objName, if any.
                newManagedObject = (ManagedObject)newMOHolder.elementAt(0);
            }
            if(newManagedObject != null){
                newObjNameMoProps = newManagedObject.getProperties();
            }
                
            instruction = new Instruction(Instruction.UPDATE, "link");
            if((oldMOProperties != null) && (!oldMOProperties.isEmpty())){
                instruction.setParameter("oldMOProperties",oldMOProperties);
            }
            if((newObjNameMoProps != null) && (!newObjNameMoProps.isEmpty())){
                instruction.setParameter("newMOProperties",newObjNameMoProps);
            }

        }

        // Common to both branches: the owner-qualified map key, the link key and a copy of the
        // request properties.
        instruction.setParameter("map",mapTabName);
        instruction.setParameter("link",symbol.getKey());
        // A clone is sent, so later changes to linkProperties do not reach the queued instruction.
        instruction.setParameter("properties",(Properties)linkProperties.clone());

        printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Instruction sent to FE. Map : ")).append(mapTabName).append(NmsUtil.GetString(". Link : ")).append(symbol.getKey()).toString());
        notificationHandler.processNotification(instruction);

        return true;
    }

    /**
     * checks the values for the x,y,height and width and sets a default value for them if invalid.
     */
    private void checkLocationAndDimension(Properties prop){
        // Fixes position and size values in place. Missing or empty values are left alone.
        // Negative or non-numeric height and width become 75; negative or non-numeric x and y
        // become 0. Example: x=-5 and width=abc give x=0 and width=75, with the width failure
        // logged.
        String name = prop.getProperty("name");
        String ar[] = {"x","y","height","width"};
        for(int i = 0 ; i < ar.length ; i++){
            String val = prop.getProperty(ar[i]);
            if(val == null || val.equals("")){
                continue; 
            } else {
                try{
                    val = prop.getProperty(ar[i]);
                    int intVal = Integer.parseInt(val);
                    if(intVal < 0){
                        // ar[2] and ar[3] are height and width, which get 75; x and y get 0.
                        if((ar[i].equals(ar[2])) || (ar[i].equals(ar[3]))){
                            prop.put(ar[i],"75");
                        } else {
                            prop.put(ar[i],"0");
                        }
                    }
                } catch(NumberFormatException nfe){
                    // A value that is not a number is logged and then replaced like a negative
                    // one.
                    NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Exception occurred while setting ")).append(ar[i]).append(NmsUtil.GetString(" for mapsymbol : ")).append(name).toString(), nfe);
                    if((ar[i].equals(ar[2])) || (ar[i].equals(ar[3]))){
                        prop.put(ar[i],"75");
                    } else {
                        prop.put(ar[i],"0");
                    }
                }
            }
        }
    }

        /**
         * Snapshot of all symbols of one map. deleteContainer fills it when there is no relational
         * layer, and deleteContainerInternalForSerailize reads it. It is instance state and is
         * reused between calls.
         */
        private Vector mapSymbols = null;

	/**
	 * Adds a container after addContainer or addOrUpdateContainer has checked the request. With
	 * consistency checking on and an objName given, the object's MMO is checked out and locked,
	 * its status, type and managed flag are copied into the properties, scope and custom map
	 * criteria are checked, and the container is added to the MMO and stored with updateSpecial in
	 * one transaction. Without an MMO, or with checking off, the container is stored on its own.
	 * ADD container follows.
	 */
	private boolean addContainerInternal(String mapName,String ownerName, Properties props, String updateWithInScopeCriteria) throws NmsStorageException, UserTransactionException {
		MapContainer container = new MapContainer();
		ManagedMapObject mmo = null;
		
		Properties mprops = null;
		boolean done = false;
		String sep = "\t";
		String containerName = props.getProperty("name");
		// The properties carry the map name without owner; ownerName is set only for owned maps.
		props.put("mapName",mapName);
		String mapKey = mapName;
		// Owner NULL is matched in any case here.
		if(!ownerName.equalsIgnoreCase("NULL")) {
			mapKey = mapName + sep + ownerName;
			props.put("ownerName",ownerName);
		}
		// Reads and removes the consistency flag.
		if(!getDisableConsistencyCheck(props)) { // No need to fill the attributes from Topo if Consistency is disabled. 
			String moName = props.getProperty("objName");
			printDebugMessage(NmsUtil.GetString("Consistency check. MO Name  : ") +moName);
			if(moName != null && !moName.trim().equals("null") && !moName.trim().equals("")) {
				String moKey = moName;
				// The MMO key is the object name with a tab and the owner for owned maps, for
				// example host1\tadmin.
				if(ownerName!=null && !ownerName.equals("NULL")) {
					moKey = moName + sep + ownerName;
				}
				// The lock is held until the container has been added to this MMO; every exit from
				// here on passes the MMO to unLock.
				mmo = checkOut(moKey); // locks the MO while the container is added
				if(mmo == null) {
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add mapcontainer ")+containerName+sep+mapKey + NmsUtil.GetString(". Invalid objName ") + moKey , null);
					return false;
				}
				// The container starts with the object's current status, type and managed flag.
				props.put("status",String.valueOf(mmo.getStatus()));
				props.put("type",String.valueOf(mmo.getType()));
				props.put("managed", String.valueOf(mmo.getIsManaged()));
			} else if(moName != null && moName.trim().equals("")) {
				// An empty objName is removed, so the container is stored as not bound to any
				// object.
				props.remove("objName");
			}
			try {
				container.setProperties(props);
			} catch (Exception e) {
				NmsLogMgr.MAPERR.fail("Exception while setting Properties for the map container : " + containerName, e);
				// unLock is also reached with null here when no objName was given.
				lockMMO.unLock(mmo);
				return false;
			}
			if(mmo !=null) {
				// The object is fetched by the MMO's object key, for its properties in the scope
				// and criteria checks and in the instruction.
				ManagedObject mo = getManagedObject(mmo.getObjKey());
				if(mo != null ) {
					mprops = mo.getProperties();
				}
				// A null scope key, as from addContainer, passes.
				boolean isObjectWithInScope = checkIfUpdateWithInScopeCriteria(updateWithInScopeCriteria,mprops);
				if(isObjectWithInScope) {
					Properties criteriaProps = null;
					boolean isCustomMap = false;
					try {
						isCustomMap = mapHandler.isCustomMap(mapKey);
						if(isCustomMap) {
							if(mo != null) {
								Properties props2 = mo.getProperties();
								criteriaProps = getCustomProps(mapKey);
								criteriaProps.put("ownerName",getOwnerNameFromMapKey(mapKey));
								printDebugMessage(NmsUtil.GetString("Properties of ManagedObject : ") + container.getName() + NmsUtil.GetString(" of the MapContainer : ") + container.getKey() + NmsUtil.GetString(" are checked against the CustomMap : ") + mapKey + NmsUtil.GetString(" Criteria."));
								// The object must match the map criteria plus the map owner.
								if(!checkAgainstMap(criteriaProps,props2)) {
									NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapContainer ") + container.getKey() + NmsUtil.GetString(". Properties of ManagedObject of this container does not match with map criteria."), null);
									lockMMO.unLock(mmo);
									return false;
								}
								printDebugMessage(NmsUtil.GetString("MO satisfies CustomMap criteria."));
							}
						} else {
							printDebugMessage(mapKey + NmsUtil.GetString(" is a DefaultMap."));
						}
					} catch(NmsStorageException e) {
						lockMMO.unLock(mmo);
						throw e;
					} catch(UserTransactionException e) {
						lockMMO.unLock(mmo);
						throw e;
					} catch(Exception e) {
						lockMMO.unLock(mmo);
						NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while getting object properties and criteria properties for the ManagedObject : ") + moName + " " + ownerName ,e);
						return false;
					}
					// Starts the transaction that covers adding the container to the MMO and
					// storing the MMO.
					beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before adding MapContainer : ") + container);
					// Now add the MapContainer and update the ManagedObject
					// in db.
					try {
						// done records whether the MMO accepted the container. When it did not,
						// the transaction is rolled back below and false is returned, so the
						// store-only path further down serves only containers without an MMO or
						// with checking off.
						done = mmo.addMapContainer(container);
						// updateSpecial stores the MMO together with its new container.
						MapManager.comapi.updateSpecial(mmo);
					} catch(NmsStorageException e) {
						String msg = NmsUtil.GetString("Storage exception while adding MapContainer : ") + container + " : " + e;
						NmsLogMgr.MAPERR.fail(msg,e);
						// rollback
						transAPI.rollback(msg);
						throw e;
					} catch(UserTransactionException e) {
						String msg = NmsUtil.GetString("Transaction exception while adding MapContainer : ") + container + " : " + e;
						NmsLogMgr.MAPERR.fail(msg,e);
						throw e;
					} catch(Exception e) {
						// rollback
						String msg = NmsUtil.GetString("Exception while adding MapContainer : ")+mmo.getKey()+" : "+e;
						NmsLogMgr.MAPERR.fail(msg,e);
						transAPI.rollback(msg);
						return false;
					} finally {
						// Releases the MMO lock on every path out of the try.
						lockMMO.unLock(mmo);
					}
					if(!done) {
						// rollback
						String msg = NmsUtil.GetString("Cannot update ManagedMapObject while adding MapContainer  ") + container;
						NmsLogMgr.MAPERR.fail(msg,null);
						transAPI.rollback(msg);
						return false;
					}
					commitTransaction(NmsUtil.GetString("Exception while committing transaction after adding MapContainer : ") + container);
				}// endIf isObjectwithin scope
				else{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapContainer  : ")+container.getKey()+NmsUtil.GetString(" . The ManagedObject : ")+moName+ NmsUtil.GetString(" is out of Scope."),null);
					lockMMO.unLock(mmo);
					// isObjectWithInScope is false here, so false is returned.
					return isObjectWithInScope;
				}// end else isObjectWithin Scope
			}// endif mmo !=null
		}// end if consitency disable
		else {
			// mmo is null because consistency check is disabled
			printDebugMessage(NmsUtil.GetString("Consistency check disabled.MO Name : ") + props.getProperty("objName") );
			// With checking off the object is not consulted; the container keeps the given status
			// and type, if any.
			container.setProperties(props);
		}
		// done is still false when no MMO took the container, so it is stored directly.
		if(!done) {
			// add to storage (store)
			// start transaction
			beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before adding MapContainer : ")+container);
			try {
				// store the object ...
				MapManager.comapi.addObject(container);
			} catch(NmsStorageException e) {
				String msg = NmsUtil.GetString("Storage Exception occurred while adding MapContainer : ") + container + " : " + e.getMessage();
				NmsLogMgr.MAPERR.fail(msg,e);
				transAPI.rollback(msg);
				throw e;
			} catch(UserTransactionException e) {
				String msg = NmsUtil.GetString("Transaction exception occurred while adding MapContainer : ") + container + " : " + e.getMessage();
				NmsLogMgr.MAPERR.fail(msg,e);
				// no rollback on transaction errors
				throw e;
			} catch(Exception e) {
				// rollback
				String msg = NmsUtil.GetString("Stroage exception while adding MapContainer : ") + container + " : " + e.getMessage();
				NmsLogMgr.MAPERR.fail(msg,e);
				transAPI.rollback(msg);
				return false;
			}
			// commit transaction
			commitTransaction(NmsUtil.GetString("Exception in committing transaction after adding MapContainer : ") + container);
		}
		Instruction instruction = new Instruction(Instruction.ADD,"container");
		// The instruction uses the container's own map and container keys.
		instruction.setParameter("map",container.getMapKey());
		instruction.setParameter("container",container.getKey());
		instruction.setParameter("properties",container.getProperties());
		// Object properties are sent only when an object was found.
		if(mprops!=null && !mprops.isEmpty()) {
			instruction.setParameter("MOProperties",mprops);
		}
		printDebugMessage(NmsUtil.GetString("ADD instruction sent to FE. Map : ") + container.getMapKey() + NmsUtil.GetString(". Container : ") + container.getKey()+"\n");
		notificationHandler.processNotification(instruction);
		return true;
	}

        /**
	* Add a container to the map.
	* @param mapName map in which the container is to be added.
	* @param conProps properties of the container to be added.
	* @return true if successful. false otherwise.
	*/
	boolean addContainer(String mapName,Properties conProps) throws NmsStorageException, UserTransactionException {
		// Checks a container request (name, map, free key, group and parent on the same map and
		// owner) and leaves the adding to addContainerInternal with no scope key, so the scope
		// check passes.
		if(mapName == null)
			return false;
		if(conProps == null)
			return false;
		printDebugMessage(NmsUtil.GetString("addContainer. MapName : ") + mapName + NmsUtil.GetString("Container Properties : ") + conProps);
		String containerName = conProps.getProperty("name");
		// A name that is blank, or exactly the text null, is refused.
		if(containerName == null || containerName.trim().equals("") || containerName.equals("null") )
			return false;
		// requestedMapName keeps the key as given, for log text.
		String requestedMapName = mapName;
		String nameWithTabs = getWithTabs(mapName);
		String[] arr = getArrayFromKey(nameWithTabs);
		if(arr == null)
			return false;
		// A caller-supplied ownerName is dropped; the owner comes from the map key.
		conProps.remove("ownerName");
		mapName = arr[0];
		String ownerName  = arr[1];
		if(!mapName.endsWith(".netmap")){
			mapName = mapName+".netmap";
		}
		String sep = "\t";
		String mapKey = mapName;
		if(!ownerName.equals("NULL"))
			mapKey = mapKey+sep+ownerName;
		// need to verify whether map is a valid map or not..
		if(!ownerName.equals("NULL"))
			conProps.put("ownerName",ownerName);
		// Existence is checked with the owner-qualified key.
		if(!mapHandler.mapExists(mapKey)) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add mapContainer ")+conProps.getProperty("name")+NmsUtil.GetString(" . No such map: ")+requestedMapName,null);
			return false;
		}
		// The container key has three parts with owner NULL included, so an existing object of any
		// type under it blocks the add.
		Object obj = findMe(containerName + sep + mapName + sep + ownerName);
		if(obj != null) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map container ")+containerName+sep+requestedMapName+ NmsUtil.GetString(". Object with the same key already exists."),null);
			return false;
		}
		// Only a label given as the text null is replaced by the name; a missing label stays
		// missing.
		if(conProps.getProperty("label") != null && conProps.getProperty("label").trim().equals("null")) {
			conProps.put("label",conProps.getProperty("name"));
		}
		// check for groupname and parentname validity ( if groupname and parentname were specified)
		String grp;
		String par;
		if( (grp = conProps.getProperty("groupName")) != null && !grp.trim().equals("") && !grp.trim().equals("null") ) {
			// check for the existence of the group..
			obj = findMe(grp + sep + mapName + sep + ownerName);
			// The group must be a MapGroup on the same map and owner.
			if(!(obj instanceof MapGroup)) {
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map container ") + containerName + sep+ requestedMapName + NmsUtil.GetString(". Invalid groupName: ") +grp,null);
				return false;
			}
		}
		if( (par = conProps.getProperty("parentName")) != null && !par.trim().equals("") && !par.trim().equals("null")) {
			obj = findMe(par + sep + mapName + sep + ownerName);
			// The parent must be a MapContainer on the same map and owner.
			if(!(obj instanceof MapContainer)) {
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map container ") + containerName + sep + requestedMapName + NmsUtil.GetString(". Invalid parentname: ") +par,null);
				return false;
			}
		}
		return  addContainerInternal(mapName,ownerName,conProps,null);
	}// end addContainer()

       /**
	* Deletes a container with the name containerName. The ownerName in the mapKey if present is added to the containerName and that is used as the key.
	* @param mapName (mapName+\t+ownerName) in which the object is to be deleted. If mapName is null, false is returned.
	* @param containerName name of the container to be deleted. The ownerName qualifier if attached to the containerName passed here will be stripped. ownerName is extracted from the mapKey alone. Here ownerName is the name of the user who owns the object.
	* @return true if successful. false otherwise.
	*/	
	boolean deleteContainer(String mapName,String containerName) throws NmsStorageException, UserTransactionException {
		// Deletes a container and everything under it. With a relational layer (comtorel set) the
		// children are found by query in deleteContainerInternal. Without one, all symbols of the
		// map are loaded into mapSymbols and the tree is walked in memory.
		printDebugMessage(NmsUtil.GetString("deleteContainer. MapName : ")+mapName+NmsUtil.GetString(". Container Name : ")+containerName);
		if(mapName == null)
			return false;
		if(containerName == null)
			return false;
		// Only the part before the first tab is used as the container name.
		int t = containerName.indexOf("\t");
		if(t != -1)
			containerName = containerName.substring(0, t);
		String sep = "\t";
		String ownerName = null;
		String requestedMapName = mapName;
		String nameWithTabs = getWithTabs(mapName);
		// Splits the map key into [name, owner], with NULL for no owner.
		String[] arr = getArrayFromKey(nameWithTabs);
		if(arr == null)
			return false;
		mapName = arr[0];
		ownerName = arr[1];
		if(!mapName.endsWith(".netmap")){
			mapName = mapName+".netmap";
		}
		String mapKey = mapName;
		if(!ownerName.equals("NULL"))
			mapKey += sep+ownerName;
		// Existence is checked with the owner-qualified key.
		if(!mapHandler.mapExists(mapKey)) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete mapContainer ") + containerName + NmsUtil.GetString(". No such map: ") +requestedMapName,null);
			return false;
		}
		boolean done = false;
		// No relational layer means no property queries, so the whole map is read instead.
		if(MapManager.comapi.comtorel == null) {
			try{
				Vector v = MapManager.comapi.getSymbolNamesOfMap(mapKey);
				// mapSymbols is created once and emptied before each fill.
				if(mapSymbols == null) 
					mapSymbols = new Vector();
				else
					mapSymbols.removeAllElements();
				for(int i = 0; i< v.size(); i++) {
					// Each name from the map is resolved to its stored object.
					mapSymbols.addElement(MapManager.comapi.getObject((String) v.elementAt(i)));
				}
				// The map key and container name reach the parameters named key and mapName, in
				// that order.
				done =  deleteContainerInternalForSerailize(mapKey,containerName); 
			}
			catch(NmsStorageException e){
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while deleting MapContainer : ")+containerName + NmsUtil.GetString(" of map ") + requestedMapName, e);
				throw e;
			}
		}
		else
			done = deleteContainerInternal(mapKey,containerName);
		return done;
	}

	/**
	 * Deletes a container in one transaction. First each symbol and each container whose
	 * parentName is this container on the same map and owner is deleted, containers recursively.
	 * Then the container itself is removed from its MMO or from the store.
	 */
	private boolean deleteContainerInternal(String mapKey, String containerName) throws NmsStorageException, UserTransactionException {
		String sep = "\t";
		// The container key is name, tab and map key: c1\tnet.netmap\tadmin, or c1\tnet.netmap for
		// a map without owner.
		String mcKey = containerName + sep + mapKey;
		Object obj = null;
		try{
			obj = MapManager.comapi.getObject(mcKey);
		}
		catch(NmsStorageException e) {
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while retrieving MapContainer for delete : ")+containerName + NmsUtil.GetString(" of map ")+mapKey,e);
			throw e;
		}
		// Another kind of object under the key is refused like a missing one.
		if(obj == null || !(obj instanceof MapContainer)){
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete mapcontainer. No such mapcontainer : ") +containerName+sep+mapKey,null);
			return false;
		}
		MapContainer mc = (MapContainer) obj;
	
		boolean done = false;
		Properties criteria = new Properties();
       	        // Children are found by parentName, map name and owner.
       	        criteria.put("parentName",containerName);
        	// Splits the map key for the query, with NULL for no owner. net.netmap\tadmin gives
        	// mapName net.netmap and ownerName admin.
        	int p = mapKey.indexOf(sep);
        	if(p == -1) {
			criteria.put("mapName",mapKey);
	                criteria.put("ownerName","NULL");
	        } else {
        	         criteria.put("mapName",mapKey.substring(0,p));
                	 criteria.put("ownerName",mapKey.substring(p+1));
	        }
		// -1 is the timeout passed to transAPI.begin(int), unlike the 0 used by the one-argument
		// beginTransaction.
		beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before deleting MapContainer : ")+mc.getKey(),-1);
		try{
			// Symbol keys such as s1\tnet.netmap\tadmin: the part after the first tab is the map
			// key, the part before it the name.
			Vector children = MapManager.comapi.getObjectKeysWithPropsFromTable("MapSymbol",criteria);
			Enumeration e;
			if(children != null){
				for(e = children.elements(); e.hasMoreElements();){
					String skey = (String) e.nextElement();
					int pos = skey.indexOf(sep);
					printDebugMessage(NmsUtil.GetString("Deleting Symbol with parentName : ") + containerName + NmsUtil.GetString("MapSymbol : ") + skey);
					// deleteSymbol takes the map key first and the symbol name second.
					deleteSymbol(skey.substring(pos+1), skey.substring(0,pos));
				}
			}
			// Child containers are queried with the same criteria.
			Vector cs = MapManager.comapi.getObjectKeysWithPropsFromTable("MapContainer", criteria);
			if(cs != null) {
				for(e = cs.elements(); e.hasMoreElements();) {
					String skey = (String) e.nextElement();
					int pos = skey.indexOf(sep);
					printDebugMessage(NmsUtil.GetString("Deleting Container with parentName : ") + containerName + NmsUtil.GetString("MapContainer : ") + skey);
					 // Recursion handles the child container's own children before the child
					 // itself.
					 deleteContainerInternal(skey.substring(pos+1), skey.substring(0,pos));
				}
			}
		}
		catch(NmsStorageException s) {
			String msg = NmsUtil.GetString("Storage Exception while getting child elements to delete while deleting MapContainer : ") + mc.getKey() + " : " + s;
			NmsLogMgr.MAPERR.fail(msg,s);
			transAPI.rollback(msg);
			throw s;
		}
		catch(UserTransactionException s) {
			String msg = NmsUtil.GetString("Transaction Exception while getting child elements to delete while deleting MapContainer : ")+mc.getKey()+" : "+s;
			NmsLogMgr.MAPERR.fail(msg,s);
			throw s;
		}
		try{
			// Removes the container from its MMO or the store and sends DELETE container.
			done = deleteContainerAfterFindingTheChild(mc,mapKey);
		}catch(NmsStorageException e) {
			String msg = NmsUtil.GetString("Storage Exception while deleting MapContainer : ") + mc.getKey() + " : " + e;
			NmsLogMgr.MAPERR.fail(msg,e);
			transAPI.rollback(msg);
			throw e;
		} catch(UserTransactionException e) {
			String msg = NmsUtil.GetString("Transaction Exception while deleting MapContainer : ") + mc.getKey() + " : " + e;
			NmsLogMgr.MAPERR.fail(msg,e);
			throw e;
		}
		
		// false rolls back the whole container deletion, including the deletions of the children.
		if(!done) {
			String msg  = NmsUtil.GetString("Cannot delete Container from database ") + mc;
			NmsLogMgr.MAPERR.fail(msg,null);
			// rollback 
			transAPI.rollback(msg);
			return false;
		}
		// A commit failure is thrown as UserTransactionException.
		commitTransaction(NmsUtil.GetString("Exception while committing transaction after deleting MapContainer : ")+mc);
		return true;
	}// end deleteContainerInternal

    /**
     * Removes the container from its MMO and stores the MMO with updateSpecial. A container
     * without an MMO is deleted from the store directly. A DELETE container instruction then
     * carries the linked object's properties.
     */
    private boolean deleteContainerAfterFindingTheChild(MapContainer mapCont,String objName) throws NmsStorageException, UserTransactionException {
                // The container's objKey names the MMO to lock.
                ManagedMapObject managedmap = checkOut(mapCont.getObjKey());
                if(managedmap != null){
                    try{
                        // false means the MMO did not hold this container, and the deletion stops
                        // with false.
                        boolean removed = managedmap.deleteMapSymbol(mapCont);
                        if (removed) {
                            // updateSpecial stores the MMO without the container.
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
                        NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating ManagedMapObject : ") + managedmap.getKey() + " : " +ex,ex);
                        // Other errors are logged and give false after the finally block unlocks.
                        return false;
                    }finally{
                        lockMMO.unLock(managedmap);
                    }
                }else{
                    try{
                        // A container without an MMO is removed from the store directly.
                        MapManager.comapi.deleteObject(mapCont);
                    }catch(NmsStorageException nmse){
                        throw nmse;
                    }
                }
                Hashtable mo = null;
                // The object is read for its properties in the instruction.
                ManagedObject managedobj = getManagedObject(mapCont.getObjName());
                if (managedobj != null) {
                    mo = managedobj.getProperties();
                }
                // Sent for both the MMO path and the direct path.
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

        /**
         * Deletes a container using the mapSymbols snapshot. A table from each symbol name to the
         * symbols whose parentName is that name is built, and deleteMapContainerRecursion walks it
         * from the container. Returns false if the container is missing, or is neither in the
         * snapshot nor a parent of a snapshot symbol.
         */
        private boolean deleteContainerInternalForSerailize(String key, String mapName) throws NmsStorageException, UserTransactionException {
                MapContainer container = null;
                try{
                          // The key is container name, tab and map key.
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
                // Example: symbols c1 without parent and s1 with parent c1 give {c1:[s1], s1:[]}.
                for(int i = 0 ; i < mapSymbols.size() ; i++) 
                {
                    MapSymbol mapsym = (MapSymbol)mapSymbols.elementAt(i);
                    String objName1 = mapsym.getName();
                    // Each symbol gets an entry, possibly empty, so a container without children
                    // is still found.
                    Vector cl = (Vector)hash.get(objName1);
                    if(cl == null){
                        cl = new Vector();
                        hash.put(objName1,cl);
                    }
                    // A symbol with a parent is listed under that parent's name.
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
                // An entry exists only when the container is in the snapshot or is named as a
                // parent.
                if(((Vector)hash.get(cname)) != null) 
                {
                    return deleteMapContainerRecursion(hash,container);
                }
                return false;
            }

private boolean deleteMapContainerRecursion(Hashtable hash,MapContainer container) throws NmsStorageException, UserTransactionException
{
  // Deletes the children depth first: nested containers recurse, other symbols go through
  // deleteSymbol with their map name and name, and the container itself is removed last.
  Vector cl = (Vector)hash.get(container.getName());

  for ( int i = 0; i < cl.size(); i++ )
  {
    MapSymbol mapsym = (MapSymbol)cl.elementAt(i);
    if ( mapsym instanceof MapContainer)
        deleteMapContainerRecursion(hash,(MapContainer)mapsym);
    else
        deleteSymbol(mapsym.getMapName(),mapsym.getName());
  }
  // The container goes after all of its children.
  return deleteContainerAfterFindingTheChild(container,container.getMapName());
}

/**
 * Updates a container in place. Map, container, group and parent are checked. An objName change is
 * handled by locking the new MMO before the transaction and moving the container between MMOs
 * inside it. Then the new properties are stored and UPDATE container is sent with old and new
 * object properties.
 */
boolean updateContainer(String mapName,Properties props) throws NmsStorageException, UserTransactionException
        {
                if(mapName == null) {
                        return false;
                }
                if(props == null) {
                        return false;
                }
                printDebugMessage(NmsUtil.GetString("updateContainer. MapName : ")+mapName+NmsUtil.GetString(". Container Properties : ")+props);
                // Splits the map key into [name, owner], with NULL for no owner.
                String[] array = getArrayFromKey(getWithTabs(mapName));
                if(array == null) {
                        return false;
                }
                // ownerName is removed from the update; the owner stays that of the map.
                props.remove("ownerName");
                String mapFileName = array[0];
                String userName = array[1];
                if(!mapFileName.endsWith(".netmap"))
                {
                        mapFileName += ".netmap";
                }
                String mapKey = mapFileName;
                if(!userName.equals("NULL"))
                {
                        mapKey = mapKey+"\t"+userName;
                }
                // A missing name is refused; it is needed to find the container.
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
                    // The container key has three parts with owner NULL included.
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


                // Only a label given as the text null is replaced by the name.
                if(props.getProperty("label") != null && props.getProperty("label").trim().equals("null")){
                    props.put("label", props.getProperty("name"));
                }
                String groupName = props.getProperty("groupName");
                String parentName = props.getProperty("parentName");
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
                // mapName is removed from the update properties before they are applied.
                props.remove("mapName");
                Hashtable oldProps = null;
                ManagedObject newManagedObject=null;
                Hashtable newMOProperties = null;
                // Single-slot holders filled by checkForChangeOfObjName: the new ManagedObject and
                // the locked MMO of a new objName.
                Vector    managedObjects  = new Vector(1);
                Vector    managedMapObjects = new Vector(1);
                ManagedMapObject managedmapObj=null;
                // Reads and removes the consistency flag. When it is not set, the objName change
                // is checked before the transaction.
                if (!getDisableConsistencyCheck(props)){
                        // The object currently bound; its properties go out as oldMOProperties.
                        ManagedObject oldObj = getManagedObject(container.getObjName());
                        if (oldObj != null) {
                            oldProps = oldObj.getProperties();
                        }
                            try {
                                // null as the last argument makes the scope check pass.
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
                // The locked MMO of the new object, if any.
                if ( managedMapObjects.size() != 0 )
                {
                    managedmapObj =  (ManagedMapObject)managedMapObjects.elementAt(0);
                }

                String beginTxn = NmsUtil.GetString("Error occurred while beginning transaction before updating MapContainer : ")+container;
                // Starts the transaction that covers the MMO move and the stored container.
                beginTransaction(beginTxn);
                if (!getDisableConsistencyCheck(props)) {
                            boolean updated;
                            try {
                                // The map file name and owner reach the parameters named symbolKey
                                // and mapName. The method unlocks managedmapObj in its finally
                                // block.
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
                  // The request's properties, including any state copied above, are applied and
                  // stored.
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
                commitTransaction(commitTxn);

                // The ManagedObject found for the new objName, if any.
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
                // A clone is sent, so later changes to props do not reach the queued instruction.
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

    /**
     * Client entry for containers. An unknown key is added through addContainerInternal with
     * ccAddress as the scope key. An existing MapContainer is updated like updateContainer, with
     * the objName check always run. Another kind of object under the key is refused.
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
        
        // Splits the map key into [name, owner], with NULL for no owner.
        String temp[] = getArrayFromKey(getWithTabs(mapname));
        
        if(temp == null)
        {
            return false;
        }
        
        mapFile  = temp[0];
        mapOwner = temp[1];
        // ownerName is dropped; the owner comes from the map key.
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
        // number holds the container name from the request.
        String number = props.getProperty("name");
        if(number==null)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map container in map ")+mapname+NmsUtil.GetString(". name is null"),null);
            return false;
        }
        // Existence is checked with the owner-qualified key.
        if(!mapHandler.mapExists(container))
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapcontainer ")+props.getProperty("name")+NmsUtil.GetString(". No such map : ")+mapname,null);
            return false;
        }
        MapContainer cont = null;
        try
        {    
            // Map objects are keyed as name, map file and owner separated by tabs
            Object obj = MapManager.comapi.getObject(props.getProperty("name")+"\t"+mapFile+"\t"+mapOwner);
            if(obj == null)
            {
                printDebugMessage(NmsUtil.GetString("addContainer invoked from Client. Map : ")+mapFile+NmsUtil.GetString(". Properties : ")+props);
                // No object under the key means the request is an add.
                return addContainerInternal(mapFile,mapOwner,props,ccAddress);
            }
            else if(obj instanceof MapContainer)
            {
                cont = (MapContainer) obj;
            }
            else
            {
                // Another kind of object under the same key blocks both adding and updating.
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
        
        // The object currently bound; its properties go out as oldMOProperties.
        mo = getManagedObject(cont.getObjName());
        if(mo != null)
        {
            oldMOProps = mo.getProperties();
        }
        
            boolean txStatus = true;
        
            try
            {
                // ccAddress is the scope key for a new objName.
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
        
        // The locked MMO of the new object, if any.
        if(mapObjsVector.size() != 0)
        {
            mapObj  = (ManagedMapObject) (mapObjsVector.elementAt(0));
        }
        // mapName is removed so the stored container keeps its map.
        props.remove("mapName");
        
        // The stored user properties are cleared first, so setProperties starts from an empty user
        // property set.
        if(cont.getUserProperties() != null)
        {
            cont.getUserProperties().clear();
        }
        
        // Starts the transaction that covers the MMO move and the stored container.
        beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before updating Mapcontainer : ")+cont);
        
            try
            {
                // Moves the container between MMOs and copies the new object's state into props.
                txStatus = updateObjectOnChangeOfObjName(mapFile,mapOwner,props, 
                            (MapSymbol) cont, mapObj);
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
        if(!txStatus)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error occurred while updating the MapContainer for change in objName : ")+cont.getName(),null);
            transAPI.rollback(NmsUtil.GetString("Error occurred while updating the MapContainer for change in objName : ")+cont.getName());
            return false;
            
        }
            try
            {
                // The request's properties are applied and stored.
                cont.setProperties(props);
                MapManager.comapi.updateObject(cont);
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
        
            commitTransaction(NmsUtil.GetString("Exception while committing transaction after updating MapContainer : ")+cont);
        
        if(moVector.size() != 0)
        {
            // The ManagedObject found for the new objName, if any.
            newMo = (ManagedObject) (moVector.elementAt(0));
        }
        
        if(newMo != null)
        {
            moProps = newMo.getProperties();
        }
        
        Instruction ins = new Instruction(Instruction.UPDATE,"container");
        
        ins.setParameter("map",cont.getMapKey());
        ins.setParameter("container",cont.getKey());
        // A clone is sent, so later changes to props do not reach the queued instruction.
        ins.setParameter("properties",(Properties)props.clone());
        if(oldMOProps != null && !oldMOProps.isEmpty())
        {
            ins.setParameter("oldMOProperties", oldMOProps);
        }
        if(moProps != null && !moProps.isEmpty())
        {
            ins.setParameter("newMOProperties", moProps);
        }
        printDebugMessage(NmsUtil.GetString("UPDATE instruction sent to FE. Map : ")+cont.getMapKey()+NmsUtil.GetString(". Container : ")+cont.getKey());
        notificationHandler.processNotification(ins);
        
        return true;
    }

    boolean addSymbol(String mapname, Properties props) throws NmsStorageException, UserTransactionException
    {
        // Checks a plain symbol request like addContainer does and passes it to addSymbolInternal
        // with no scope key.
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
        
        // A blank name or the text null is refused without a log entry.
        if(symbolName == null || symbolName.trim().equals("") || symbolName.trim().equals("null"))
        {
            return false;
        }
        
        // Splits the map key into [name, owner], with NULL for no owner.
        String temp[] = getArrayFromKey(getWithTabs(mapname));
        
        if(temp == null)
        {
            return false;
        }
        // A caller-supplied ownerName is dropped and added back below for owned maps.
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
            props.put("ownerName",mapOwner);
        
        }
        
        // Existence is checked with the owner-qualified key.
        if(!mapHandler.mapExists(container))
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add mapsymbol ")+props.getProperty("name")+NmsUtil.GetString(". No such map : ")+mapname,null);
            return false;
        }
        // An object of any type under the three-part key blocks the add.
        if(findMe(symbolName+"\t"+mapFile+"\t"+mapOwner) != null)
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map symbol ")+symbolName+"\t"+mapname+NmsUtil.GetString(". Object with the same key already exists."),null);
            return false;
        }
        
        // Only a label given as the text null is replaced by the name.
        if((props.getProperty("label") != null && props.getProperty("label").trim().equals("null")))
        {
            props.put("label",props.getProperty("name"));
        }
        
        // A groupName or parentName that is blank or the text null is allowed and means none.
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
        // No scope key is passed, so the scope check passes.
        return addSymbolInternal(mapFile,mapOwner,props,null);
    }

    boolean deleteSymbol(String mapFile1, String symName) throws NmsStorageException, UserTransactionException
    {
        // Resolves the map key, requires the map to exist and hands over to deleteSymbolInternal.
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
            // Only the symbol name before the first tab is used.
            symName = symName.substring(0,symName.indexOf("\t"));
        }
        String mapFile = null;
        String ownerName = null;
        
        // Splits the map key into [name, owner], with NULL for no owner.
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
        // Existence is checked with the owner-qualified key.
        if(!mapHandler.mapExists(container))
        {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete mapsymbol: ")+symName+NmsUtil.GetString(". No such map :")+mapFile1,null);
            return false;
        }
        // The owner is appended even when it is NULL, matching the three-part keys.
        // deleteSymbolInternal's parameters named name and mapKey receive the map key and the
        // symbol name, in that order.
        return deleteSymbolInternal(mapFile+"\t"+ownerName,symName);
    }

    private Object findMe(String findName) throws NmsStorageException, UserTransactionException
    {
        // Plain lookup by full object key. Callers treat a null result as a free key; storage
        // errors propagate.
        Object snapshot = null;
       
        try
        {
            snapshot = MapManager.comapi.getObject(findName);
            return snapshot;
        }
            catch (NmsStorageException ex)
            {
                throw ex;
            }
        
    }

    boolean updateSymbol(String mapname, Properties props) throws NmsStorageException, UserTransactionException
    {
        // Updates a plain MapSymbol; links, containers and groups under the same key are refused.
        // The flow matches updateContainer: check, handle an objName change by locking the new
        // MMO, then in one transaction move the symbol between MMOs and store the new properties,
        // and send UPDATE symbol.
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
        
        // Splits the map key into [name, owner], with NULL for no owner.
        String temp[] = getArrayFromKey(getWithTabs(mapname));
        
        if(temp == null)
        {
            return false;
        }
        
        mapFile  = temp[0];
        mapOwner = temp[1];
        // ownerName is removed from the update; the owner stays that of the map.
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
                
        // A name that is blank or exactly the text null takes the else branch at the end.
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
                    // The instanceof tests exclude the subclasses, so only plain symbols are
                    // updated here.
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
            
            // Only a label given as the text null is replaced by the name.
            if((props.getProperty("label") != null && props.getProperty("label").trim().equals("null")))
            {
                props.put("label",props.getProperty("name"));
            }
            
            // mapName is removed from the update properties before they are applied.
            props.remove("mapName");
            
            if(props.getProperty("groupName")!=null)
            {
                // A blank group or the text null means none.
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
                // A blank parent or the text null means none.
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
            
            // Single-slot holders filled by checkForChangeOfObjName.
            Vector moVector = new Vector(1);
            Vector mapObjsVector = new Vector(1);
            // Reads and removes the consistency flag. When it is not set, the objName change is
            // checked before the transaction.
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
                    // null as the last argument makes the scope check pass.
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
                // The locked MMO of the new object, if any.
                mapObj  = (ManagedMapObject) (mapObjsVector.elementAt(0));
            }
            
            // Starts the transaction that covers the MMO move and the stored symbol.
            beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before updating MapSymbol : ")+symbol);
            if(!getDisableConsistencyCheck(props))
            {
                boolean txStatus;
                    try
                    {
                        // Moves the symbol between MMOs and copies the new object's state into
                        // props.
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
                    // The request's properties are applied and stored.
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
                // The ManagedObject found for the new objName, if any.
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
            // A clone is sent, so later changes to props do not reach the queued instruction.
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
            // A symbol name that is missing, blank or the text null is refused.
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map symbol. No name specified"),null);
            return false;
        }
    }

    /**
     * The following method is used to add or to update a MapSymbol
     * from the Client Side. It forms the interface between Client and
     * MapManager.
     * @param mapKey, properties of the symbol, key.
     * @exception NmsStorageException,UserTransactionException.
     */
    
    boolean addOrUpdateSymbol(String mapKey,Properties properties,String key)throws NmsStorageException,UserTransactionException{
        // A missing map key or property table returns false before any lookup.
        if(mapKey == null){
            return false;
        }
        if(properties == null){
            return false;
        }
        // givenMapKey keeps the key as given, for log text.
        String givenMapKey = mapKey;
        // results is [name, owner], with NULL when the key has no owner.
        String[] results=getArrayFromKey(getWithTabs(mapKey));
        if(results == null){
            return false;
        }
        // A caller-supplied ownerName is dropped; the owner comes from the map key.
        properties.remove("ownerName");
        String mapName = results[0];
        String ownerName = results[1];

        if(!mapName.endsWith(".netmap")){
            mapName = mapName + ".netmap";
        }
        mapKey = mapName;

        if(!(ownerName.equals("NULL"))){
            mapKey = mapKey + "\t" + ownerName;
        }
//Check whether we have a MapSymbl to update.
        String symbolName=properties.getProperty("name");
        // A missing name is refused; it is needed to build the symbol key.
        if(symbolName==null){
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map symbol. No name specified"),null);
            return false;
        }
        
        // iscustommap holds whether the map exists, not whether it is custom.
        boolean iscustommap=mapHandler.mapExists(mapKey);
        if(!iscustommap){
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapsymbol.")+symbolName+ NmsUtil.GetString(" No such map : ")+givenMapKey,null);
            return false;
        }
        MapSymbol m=null;
            try{
                // The symbol key always has three parts, with owner NULL included.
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
                // No object under the key means an add. key becomes the scope key in
                // addSymbolInternal.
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
                // The object currently bound; its properties go out as oldMOProperties.
                oldMO=getManagedObject(m.getObjName());
                if(oldMO!=null)
                    oldMOProps=oldMO.getProperties();
                boolean checkMember = false;
            try{
                // key is the scope key for a new objName. v receives the locked MMO of the new
                // object.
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
            // A refused change has already been logged.
            if(!checkMember)
                return false;
            if(v.size()!=0)
                moo_object=(ManagedMapObject)v.elementAt(0);
            boolean bValue = true;
        // Starts the transaction that covers the MMO move and the stored symbol.
        beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before updating MapSymbol ( invoked from client ) : ")+m);
        try{
            // Moves the symbol between MMOs and copies the new object's state into properties.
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

        // mapName is removed so the stored symbol keeps its map.
        properties.remove("mapName");
        // The stored user properties are cleared first, so setProperties starts from an empty user
        // property set.
        if(m.getUserProperties()!=null)
            m.getUserProperties().clear();
        try{
                // The request's properties are applied and stored.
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
         commitTransaction(NmsUtil.GetString("Exception while committing transaction after updating MapSymbol ( invoked from client ) : ")+m);
          // The ManagedObject found for the new objName, if any.
          if(moVectors.size()!=0)
                moo=(ManagedObject)moVectors.elementAt(0);
          if(moo!=null)
            update_topo_mo_ht=moo.getProperties();
                Instruction ins=new Instruction(Instruction.UPDATE,"symbol");
            ins.setParameter("map",m.getMapKey());
            ins.setParameter("symbol",m.getKey());
            // A clone is sent, so later changes to properties do not reach the queued instruction.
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
        // Checks a group request (name, map, free key, parent container, parent group) and leaves
        // the add to addGroupInternal with no scope key.
        if(mapName == null){
            return false;
        }
        if(p == null){
            return false;
        }
        printDebugMessage(NmsUtil.GetString("addGroup. MapName : ")+mapName+NmsUtil.GetString(". Group Properties : ")+p);
        String groupName=p.getProperty("name");

        // A blank name or the text null is refused without a log entry.
        if(groupName==null||groupName.trim().equals("null")||groupName.trim().equals("")){
                return false;
        }
        String givenMapName = mapName;
        // results is [name, owner], with NULL when the key has no owner.
        String[] results=getArrayFromKey(getWithTabs(mapName));
        if(results == null){
            return false;
        }
        // A caller-supplied ownerName is dropped and added back below for owned maps.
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
    if(!ownerName.equals("NULL"))
        p.put("ownerName",ownerName);
        // iscustommap holds whether the map exists, not whether it is custom.
        boolean iscustommap=mapHandler.mapExists(mapKey);
        if(!iscustommap){
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapGroup : ")+groupName+NmsUtil.GetString(". No such map : ")+givenMapName,null);
                return false;
        }
        // Only a label given as the text null is replaced by the name.
        if(p.getProperty("label")!=null && p.getProperty("label").trim().equals("null"))
            p.put("label",p.getProperty("name"));

        // An object of any type under the three-part key blocks the add.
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
            // The parent must be a MapContainer on the same map and owner.
            if(!(  o instanceof MapContainer  ) ){
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add map group ")+groupName+"\t"+givenMapName+NmsUtil.GetString(". Invalid parentName : ")+parentName,null);
                            return false;
            }
        }
        String parentGroupName=p.getProperty("groupName");
        if(parentGroupName!=null && !parentGroupName.trim().equals("")&&!parentGroupName.trim().equals("null")){
            Object parentGroupObj=findMe(parentGroupName+"\t"+mapName+"\t"+ownerName);
            // A parent group must be a MapGroup on the same map and owner.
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
     * Adds a group. With consistency checking on, the scope is checked against the object's
     * properties, the MMO is checked out and locked, custom map criteria are checked, and the
     * group is added to the MMO and stored with updateSpecial in one transaction. Otherwise, or
     * without an MMO, the group is stored on its own. ADD group carries the object's properties.
     */
    private boolean addGroupInternal(String mapName,String ownerName,Properties p,String key) throws NmsStorageException,UserTransactionException{
        MapGroup m=new MapGroup();
        // The properties carry the map name without owner; ownerName is set only for owned maps.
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
        // The object is looked up by its plain objName, while the MMO below is checked out with
        // the owner appended.
        ManagedObject oldMO=getManagedObject(objName);
        if(oldMO!=null){
            ht=oldMO.getProperties();
    }
        // Reads and removes the consistency flag.
        if(!getDisableConsistencyCheck(p)){
            
        printDebugMessage(NmsUtil.GetString("Consistency check. MO Name : ")+objName);
        ManagedMapObject moo=null;
            // A null scope key, as from addGroup, passes; so does an object without properties.
            boolean bScope = checkIfUpdateWithInScopeCriteria(key,ht);
            if(!bScope){
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapGroup  : ")+groupName+NmsUtil.GetString(" . The ManagedObject : ")+objName+NmsUtil.GetString(" is out of Scope."),null);
                return bScope;
            }
                // A blank objName or the text null means the group is not bound to an object.
                if(objName!=null &&
                   !objName.trim().equals("null") &&
                   !objName.trim().equals("")){

                    String objKey = objName;
                        // check for MMO.
                    if(ownerName != null && !ownerName.equals("NULL")){
                        objKey+= "\t"+ownerName;
                    }
                        // The lock is held until the group has been added to this MMO.
                        moo=checkOut(objKey);
                        if(moo==null){
                                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add mapgroup ")+groupName+"\t"+mapKey+NmsUtil.GetString(". Invalid objName ")+objKey,null);
                                return false;
                        }
                        // The group starts with the object's current status, type and managed
                        // flag.
                        p.put("status",String.valueOf(moo.getStatus()));
                        p.put("type",String.valueOf(moo.getType()));
                        p.put("managed",String.valueOf(moo.getIsManaged()));
                }else if(objName!=null && objName.trim().equals("")){
                    // An empty objName is removed, so the group is stored as not bound to any
                    // object.
                    p.remove("objName");
                }
                try{
                    m.setProperties(p);
                }catch(Exception e){
                    NmsLogMgr.MAPERR.fail("Exception while setting properties for the MapGroup : "+objName+" "+e,e);
                    // unLock is also reached with null here when no objName was given.
                    lockMMO.unLock(moo);
                    return false;
                }
                if( moo != null ){
                    try{
                     // Only custom maps have criteria to check.
                     if(mapHandler.isCustomMap(mapKey)){
                         ManagedObject mo=oldMO;
                         if(mo!=null){
                            Properties objProps=mo.getProperties();
                            Properties mapProps=null;
                            mapProps=getCustomProps(mapKey);
                            mapProps.put("ownerName",getOwnerNameFromMapKey(mapKey));
                            printDebugMessage(NmsUtil.GetString("Properties of ManagedObject : ")+m.getName()+NmsUtil.GetString(" of the MapGroup : ")+m.getKey()+NmsUtil.GetString(" are checked against the CustomMap : ")+mapKey+NmsUtil.GetString(" Criteria."));
                            // The object must match the map criteria plus the map owner.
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
                // Starts the transaction that covers adding the group to the MMO and storing the
                // MMO.
                beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before adding MapGroup : ")+m);
                try{
                    // bValue records whether the MMO accepted the group. If it did not, the
                    // transaction is rolled back below and false is returned.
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
                    // Releases the MMO lock on every path out of the try.
                    lockMMO.unLock(moo);
                    }
            if(!bValue){
                String errMsg = NmsUtil.GetString("Cannot update ManagedMapObject with MapGroup : ")+m;
                NmsLogMgr.MAPERR.fail(errMsg,null);
                        transAPI.rollback(errMsg);
                        return false;
                }
                // A commit failure is thrown as UserTransactionException.
                commitTransaction(NmsUtil.GetString("Exception while committing transaction after adding MapGroup : ")+m);
                bValue = true;
                }
           }else{
                printDebugMessage(NmsUtil.GetString("Consistency check disabled.MO Name : ")+objName);
                // With checking off the object is not consulted; the group keeps the given
                // properties.
                m.setProperties(p);
            }
        // bValue is still false when no MMO took the group, so it is stored directly.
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
        // Object properties are sent only when the object was found.
        if(ht!=null && !ht.isEmpty())
            ins.setParameter("MOProperties",ht);
                printDebugMessage(NmsUtil.GetString("ADD instruction sent to FE. MapName : ")+m.getMapKey()+NmsUtil.GetString(". Group : ")+m.getKey()+"\n");
        notificationHandler.processNotification(ins);

    return true;
    }

	/**
	 * Delete Map Group from a map
	 * @param mapName The name of the Map from which the group has to be deleted. Includes two args as a key
	 * @param groupName The name of the group that is to be deleted
	 * @return boolean Result of the delete operation
	 * @exception NmsStorageException if the store cannot delete the map or any of its contents.
	 */
	boolean deleteGroup(String mapName, String groupName) throws NmsStorageException, UserTransactionException
	{
		// Deletes a group together with each container, symbol and link whose groupName is this
		// group, all inside one transaction begun with timeout -1. With a relational layer the
		// children are queried by groupName, map and owner. Without one, every symbol of the map
		// is read and matched in memory. The group itself goes last.
		printDebugMessage(NmsUtil.GetString("deleteGroup. MapName : ")+mapName+NmsUtil.GetString(". Group Name : ")+groupName);
		if(mapName  == null)
			return false;
		if(groupName == null)
			return false;

		//Cutting out the tab if the groupName exists here..
		int index=groupName.indexOf("\t");
		// Only the part before the first tab is used as the group name.
		if (index!=-1)
			groupName = groupName.substring(0,groupName.indexOf("\t"));		

		// Splits the map key into [name, owner], with NULL for no owner.
		String arr[]= getArrayFromKey(getWithTabs(mapName)); 
		if(arr==null)return false;    
		String mapFileName=arr[0];
		String ownerName=arr[1];
		if (!mapFileName.endsWith(".netmap"))
		{
			mapFileName += ".netmap";
		}

	String mapKey=mapFileName;
	if (!ownerName.equals("NULL"))
	{
		mapKey+="\t" + ownerName;
	}
	// Existence is checked with the owner-qualified key.
	if(!mapHandler.mapExists(mapKey))
	{
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete MapGroup ")+groupName+NmsUtil.GetString(". No such map : ")+mapName,null);
		return false;
	}
	MapSymbol group = null;
	try
	{
		// The group key always has three parts, with owner NULL included.
		Object object = MapManager.comapi.getObject(groupName +"\t"+mapFileName+"\t"+ownerName);
		if(object != null && object instanceof MapGroup)
		{
			group = (MapGroup) object;
		}
	}
	catch(NmsStorageException nse)
	{
		throw nse;
	}


	if(group == null || !(group instanceof MapGroup))
	{
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete mapgroup. Does not exists : ")+groupName+"\t"+mapName,null);
		return false;
	}

	//Begin Transaction
	beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before deleting MapGroup : ")+group.getKey(), -1);
	// Turns false when deleteGroupInternal fails, which leads to a rollback below.
	boolean commitStat=true;

	// A relational layer allows property queries for the children.
	if(MapManager.comapi.comtorel != null)
	{
		// Children are matched by group name, map name and owner.
		Properties filter = new Properties();
			filter.put("groupName",groupName);
			filter.put("mapName",mapFileName); 
			filter.put("ownerName",ownerName);
			Vector containers = MapManager.comapi.getObjects("MapContainer",filter);
			Vector symbolVector = MapManager.comapi.getObjects("MapSymbol",filter);
			Vector links = MapManager.comapi.getObjects("MapLink",filter);
			try
			{
				// To delete all children of the MapGroup
				// Rolls back if deleting a child throws an exception
				while(containers.size()>0)
				{
					// Each child is taken from the front and removed after its deletion, so the
					// list empties even when a deletion returns false.
					MapContainer child = (MapContainer)containers.elementAt(0);	
					if(child != null)
					{
						printDebugMessage(NmsUtil.GetString("Deleting MapContainer with groupName : ")+groupName+NmsUtil.GetString("MapContainer : ")+child.getName()+NmsUtil.GetString("MapName : ")+mapFileName);
						// Containers go first, each with its own children.
						deleteContainer(mapFileName+"\t"+ownerName,child.getName());
					}
					containers.removeElementAt(0);
				}
				while(symbolVector.size()>0)
				{
					MapSymbol child = (MapSymbol) symbolVector.elementAt(0);
					if(child != null)
					{
						printDebugMessage(NmsUtil.GetString("Deleting MapSymbol with groupName : ")+groupName+NmsUtil.GetString("MapSymbol : ")+child.getName()+NmsUtil.GetString("MapName : ")+mapFileName);
						// Plain symbols are removed next.
						deleteSymbol(mapFileName+"\t"+ownerName,child.getName());
					}
					symbolVector.removeElementAt(0);
				}
				while(links.size()>0)
				{
					MapLink link = (MapLink)links.elementAt(0);
					if(link != null)
					{
						// Links are removed last among the children.
						deleteLink(mapFileName+"\t"+ownerName,link.getName());
					}
					links.removeElementAt(0);
				}
			}
			catch (NmsStorageException nse)
			{
				String errMsg = NmsUtil.GetString("Storage Exception while getting child elements to delete while deleting MapGroup : ")+group.getKey()+" : "+nse;
				NmsLogMgr.MAPERR.fail(errMsg, nse);
				transAPI.rollback(errMsg);
				throw nse;
			}
			catch (UserTransactionException ute)
			{
				String errMsg = NmsUtil.GetString("Transaction Exception while getting child elements to delete while deleting MapGroup : ")+group.getKey()+" : "+ute;
				NmsLogMgr.MAPERR.fail(errMsg, ute);
				throw ute;
			}
			catch(Exception e)
			{
				String errMsg = NmsUtil.GetString("Exception while getting child elements to delete while deleting MapGroup : ")+group.getKey()+" : "+e;
				NmsLogMgr.MAPERR.fail(errMsg, e);
				transAPI.rollback(errMsg);
				return false;
			}		
	}//Store capable
	else
	{
		try
		{
			// Without a relational layer, all symbol names of the map are read and filtered here.
			Vector map = MapManager.comapi.getSymbolNamesOfMap(mapFileName+"\t"+ownerName);
			if (map==null)
			{
				// No symbol list means nothing can be checked, so the transaction is rolled back.
				transAPI.rollback(NmsUtil.GetString("Cannot delete MapGroup from database ")+group);
				return false;
			}
			for (int i=0; i<map.size(); i++) 
			{
				Object child = MapManager.comapi.getObject((String)map.elementAt(i));
				// Subclasses are tested before MapSymbol, so each child goes to the delete method
				// of its own kind.
				if(child instanceof MapContainer) 
				{
					if(((MapContainer) child).getGroupName().equals(groupName)) 
					{
						deleteContainer(mapFileName+"\t"+ownerName,((MapContainer) child).getName());
					}
				}
				else if(child instanceof MapLink)
				{
					if(((MapLink) child).getGroupName().equals(groupName))	 
					{
						deleteLink(mapFileName+"\t"+ownerName,((MapLink) child).getName());
					}
				}
				else if(child instanceof MapSymbol) 
				{
					if(((MapSymbol)child).getGroupName().equals(groupName))	{
						deleteSymbol(mapFileName+"\t"+ownerName,((MapSymbol) child).getName());
					}
				}
			}
		}
		catch(NmsStorageException nse)
		{
			throw nse;
		}
	}
	try
	{
		// Receives the owner-qualified map key and the group name. false rolls back below.
		if(!deleteGroupInternal(mapFileName+"\t"+ownerName,groupName))
		{
			commitStat=false;
		}
	}
	catch (NmsStorageException nse){
		String errMsg = NmsUtil.GetString("Storage Exception while deleting MapGroup : ")+group.getKey()+" : "+nse;
		NmsLogMgr.MAPERR.fail(errMsg, nse);
		transAPI.rollback(errMsg);
		throw nse;

	}
	catch (UserTransactionException ute)
	{
		String errMsg = NmsUtil.GetString("Transaction Exception while deleting MapGroup : ")+group.getKey()+" : "+ute;
		NmsLogMgr.MAPERR.fail(errMsg, ute);
			throw ute;
	}
	catch (Exception e){
		String errMsg = NmsUtil.GetString("Exception while deleting MapGroup : ")+group.getKey()+" : "+e;
		NmsLogMgr.MAPERR.fail(errMsg, e);
	transAPI.rollback(errMsg);
	return false;
	}
	if(!commitStat){
	String errMsg = NmsUtil.GetString("Cannot delete MapGroup from database ")+group;
	NmsLogMgr.MAPERR.fail(errMsg, null);
	transAPI.rollback(errMsg);
	return false;
	}
	// A commit failure is thrown as UserTransactionException.
	commitTransaction(NmsUtil.GetString("Exception while committing transaction after deleting MapGroup : ")+group);
	return true;
	}

	/**
	 * Delete one specific MapGroup from the store
	 * @param map The name of the Map from which the group has to be deleted. Includes two args as a key
	 * @param group The group that has been deleted
	 * @return boolean Result of all the delete operations
	 * @exception NmsStorageException if the store cannot handle delete operations on any persistent object
	 */
	private boolean deleteGroupInternal(String map, String group) throws NmsStorageException,UserTransactionException
	{
	// Removes one group: from its MMO, stored with updateSpecial, when it has one, otherwise
	// straight from the store. DELETE group then carries the object's properties.
	MapSymbol g = null;
	try
	{		
		// The key is group name, tab and map key including owner.
		g = (MapGroup) MapManager.comapi.getObject(group+"\t"+map);
	}
	catch(NmsStorageException nse)
	{
		throw nse;
	}

	if(g == null)
	{
		NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot delete MapGroup. No such MapGroup : ")+group+"\t"+map,null);
		return false;
	}

	// The group's objKey names the MMO to lock.
	ManagedMapObject mmo = checkOut(g.getObjKey());
	if(mmo != null)
	{
		try
		{
			if(!mmo.deleteMapSymbol(g))
			{
				printDebugMessage(NmsUtil.GetString("Delete MapGroup in ManagedMapObject Failed.Returning False"));
				// Returns false without a rollback; deleteGroup performs the rollback.
				return false;
			}
			// updateSpecial stores the MMO without the group.
			MapManager.comapi.updateSpecial(mmo);
		}
		catch(NmsStorageException nse)
		{
			throw nse;
		}
		catch(UserTransactionException ute)
		{
			throw ute;
		}
		catch(Exception e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating ManagedMapObject : ")+mmo.getKey()+" : "+e, e);
			return false;
		}
		finally
		{
			// Releases the MMO lock on every path out of the try.
			lockMMO.unLock(mmo);
		}
	}
	else
	{
		try
		{
			// A group without an MMO is removed from the store directly.
			MapManager.comapi.deleteObject(g);
		}
		catch(NmsStorageException nse)
		{
			throw nse;
		}
	}


	ManagedObject moe = new ManagedObject();
	// The object is read for its properties in the instruction.
	moe = getManagedObject(g.getObjName());	

	Hashtable props1 = null;
	if(moe != null){
		props1 =moe.getProperties();
	}

	Instruction instr = new Instruction(Instruction.DELETE,"group"); 
	instr.setParameter("map",g.getMapKey());
	instr.setParameter("group",g.getKey());
	if(props1 != null && !props1.isEmpty())
	{
		instr.setParameter("MOProperties",props1);
	}
	printDebugMessage(NmsUtil.GetString("DELETE instruction sent to FE. Map : ")+g.getMapKey()+NmsUtil.GetString(". Group : ")+g.getKey());
	notificationHandler.processNotification(instr);
	return true;
	}

	/**
	 * Updates the map group with the new properties. 
	 * @param mapName The name of the map to which the group belongs. Includes two args as a key
	 * @param groupProps The Properties of the MapGroup that has to be updated
	 * @return boolean Result of the update operation
	 * @exception NmsStorageException if the store cannot update the Group object. 
	 * 
	 */
	boolean updateGroup(String mapName, Properties groupProps)  throws NmsStorageException,UserTransactionException
	{

		// Updates an existing group. Parent container and parent group are checked, an objName
		// change is handled as for symbols, the new properties are stored in one transaction, and
		// UPDATE group is sent with old and new object properties.
		if(mapName == null)
		{
			return false;
		}
		if(groupProps == null)
		{
			return false;
		}

		printDebugMessage(NmsUtil.GetString("updateGroup. MapName : ")+mapName+NmsUtil.GetString(". Group Properties : ")+groupProps);
		// Splits the map key into [name, owner], with NULL for no owner.
		String arr[]= getArrayFromKey(getWithTabs(mapName)); 
		if(arr==null)return false;  
		// ownerName is removed from the update; the owner stays that of the map.
		groupProps.remove("ownerName");
		String mapFileName=arr[0];
		String ownerName=arr[1];
		if (!mapFileName.endsWith(".netmap"))
		{
			mapFileName += ".netmap";
		}
		String mapKey=mapFileName;
		// Owner NULL is matched in any case here.
		if (!ownerName.equalsIgnoreCase("NULL")) 
		{
			mapKey+="\t" + ownerName;
		}
		String groupKey = groupProps.getProperty("name");
		// key of the managed object: group name with the owner name appended
		String key=groupKey;
		if(ownerName != null)
		{
			if(!ownerName.equalsIgnoreCase("NULL"))
			{
				key += "\t"+ ownerName;
			}
		}
		// A missing name is refused.
		if(groupKey  == null)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString(" Cannot update map group. No name specified "),null);
			return false;
		}

		// Existence is checked with the owner-qualified key.
		if(!mapHandler.mapExists(mapKey))
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapgroup ")+groupKey+NmsUtil.GetString(". No such map :")+mapName,null);
			return false;
		}

		MapGroup map = null;
		try
		{
			// The group key always has three parts, with owner NULL included.
			Object object = MapManager.comapi.getObject(groupKey +"\t"+mapFileName+"\t"+ownerName);
			if(object != null && object instanceof MapGroup)
			{
				map = (MapGroup) object;
			}
		}
		catch(NmsStorageException nse)
		{
			throw nse;
		}

		// A missing group, or another kind of object under the key, goes to the else branch at the
		// end.
		if(map != null && (map instanceof MapGroup))
		{
			// validate the parentName if any
			String parentName = groupProps.getProperty("parentName");
			if(parentName != null && !parentName.trim().equals("") && !parentName.trim().equals("null"))
			{
				Object container =findMe(parentName+"\t"+mapFileName+"\t"+ownerName);
				// A blank parent or the text null means none; otherwise it must be a MapContainer.
				if(container == null || !(container instanceof MapContainer))
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map group ")+groupKey+"\t"+mapName+NmsUtil.GetString(". Invalid parentName : ")+parentName,null);
					return false;
				}
			}
			String parentGroup = groupProps.getProperty("groupName");
			if(parentGroup != null && !parentGroup.trim().equals("") && !parentGroup.trim().equals("null"))
			{
				Object group = findMe(parentGroup+"\t"+mapFileName+"\t"+ownerName);
				// A blank parent group or the text null means none; otherwise it must be a
				// MapGroup.
				if(group == null || !(group instanceof MapGroup))
				{
					NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map group ")+groupKey+"\t"+mapName+NmsUtil.GetString(". Invalid groupName : ")+parentGroup,null);
						return false;
				}
			}

			// mapName is removed from the update properties before they are applied.
			groupProps.remove("mapName");
			Instruction instr;
			int updateType=Instruction.UPDATE;
			boolean commitStat=false;

			// Single-slot holders filled by checkForChangeOfObjName: notificationInfo gets the new
			// ManagedObject, constructObj the locked MMO.
			Vector notificationInfo = new Vector(1);
			ManagedObject moe= null;
			Hashtable props = null;
			ManagedObject oldManagedObject = null;
			Hashtable oldProps = null;
			Vector constructObj= new Vector(1);
			ManagedMapObject mo = null;
			// Called with key, the group name plus owner.
			oldManagedObject = getManagedObject(key);
			if(oldManagedObject != null)
			{ 
				oldProps = oldManagedObject.getProperties();
			}


			// Reads and removes the consistency flag. When it is not set, the objName change is
			// checked before the transaction.
			if(!getDisableConsistencyCheck(groupProps))
			{
				commitStat=true;
			try
			{
				// null as the last argument makes the scope check pass.
				commitStat=checkForChangeOfObjName(mapFileName,ownerName,groupProps, map,oldManagedObject, notificationInfo,constructObj, null);
			}
			catch (NmsStorageException nse)
			{
				String errMsg = NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapGroup : ")+map+" : "+nse;
				NmsLogMgr.MAPERR.fail(errMsg, nse);
				throw nse;
			}
			catch (UserTransactionException ute)
			{
				String errMsg = NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapGroup : ")+map+" : "+ute;
				NmsLogMgr.MAPERR.fail(errMsg, ute);
				throw ute;
			}
			catch (Exception e)
			{
				String errMsg = NmsUtil.GetString("Exception while checking for change in ObjName before updating MapGroup : ")+map+" : "+e;
				NmsLogMgr.MAPERR.fail(errMsg, e);
				return false;
			}
			if(!commitStat)
			{
				return false;

			}
			}
			if(constructObj.size()!=0){
				// The locked MMO of the new object, if any.
				mo = (ManagedMapObject)constructObj.elementAt(0);
			} 

			//Start Transaction
			beginTransaction(NmsUtil.GetString("Error occurred while beginning transaction before updating MapGroup : ")+map);

			// Reset before the MMO move step.
			commitStat=true;
			if(!getDisableConsistencyCheck(groupProps))
			{
			try
			{
				// Moves the group between MMOs and copies the new object's state into groupProps.
				commitStat=updateObjectOnChangeOfObjName(mapFileName,ownerName,groupProps, map, mo);
			}
			catch (NmsStorageException nse)
			{
				String errMsg = NmsUtil.GetString("Storage exception while handling mapgroup for change in ObjName before updating MapGroup : ")+map+" : "+nse;
				NmsLogMgr.MAPERR.fail(errMsg, nse);
				transAPI.rollback(errMsg);
				throw nse;
			}
			catch (UserTransactionException ute)
			{
				String errMsg = NmsUtil.GetString("Transaction exception while handling mapgroup for change in ObjName before updating MapGroup : ")+map+" : "+ute;
				NmsLogMgr.MAPERR.fail(errMsg, ute);
				throw ute;
			}
			catch (Exception e)
			{
				String errMsg = NmsUtil.GetString("Exception while handling mapgroup for change in ObjName before updating MapGroup : ")+map+" : "+e;
				NmsLogMgr.MAPERR.fail(errMsg, e);
				transAPI.rollback(errMsg);
				return false;
			}
			if(!commitStat)
				{
					String errMsg = NmsUtil.GetString("Error occurred while updating the MapGroup for change in objName : ")+ map.getName();
					NmsLogMgr.MAPERR.fail(errMsg, null);
					transAPI.rollback(errMsg);
					return false;
				}
			}
			try
			{
				// The request's properties are applied and stored.
				map.setProperties(groupProps);
				MapManager.comapi.updateObject(map);	
			}
			catch (NmsStorageException nse)
			{
				String errMsg = NmsUtil.GetString("Storage exception while updating MapGroup : ")+map+" : "+nse;
				NmsLogMgr.MAPERR.fail(errMsg, nse);
				transAPI.rollback(errMsg);
				throw nse;
			}
			catch (UserTransactionException ute)
			{
				String errMsg = NmsUtil.GetString("Transaction exception while updating MapGroup : ")+map+" : "+ute;
				NmsLogMgr.MAPERR.fail(errMsg, ute);
				throw ute;
			}
			catch (Exception e)
			{
				String errMsg = NmsUtil.GetString("Exception while updating MapGroup : ")+map+" : "+e;
				NmsLogMgr.MAPERR.fail(errMsg, e);
				transAPI.rollback(errMsg);
				return false;
			}
			commitTransaction(NmsUtil.GetString("Exception while committing transaction after updating MapGroup : ")+map);
			//End Transaction
		
			if(notificationInfo.size()!=0){
				// The ManagedObject found for the new objName, if any.
				moe = (ManagedObject)notificationInfo.elementAt(0);
			} 
			if(moe != null){
				props =moe.getProperties();
			}
			instr=new Instruction(updateType,"group");
			instr.setParameter("map",map.getMapKey());
			instr.setParameter("group",map.getKey()); 
			// A clone is sent, so later changes to groupProps do not reach the queued instruction.
			instr.setParameter("properties",(Properties)groupProps.clone());
			if(oldProps != null && !oldProps.isEmpty())
			{
				instr.setParameter("oldMOProperties",oldProps);
			}
			if(props != null && !props.isEmpty())
			{
				instr.setParameter("newMOProperties",props);
			}
	
			printDebugMessage(NmsUtil.GetString("UPDATE instruction sent to FE. Map : ")+map.getMapKey()+NmsUtil.GetString(". Group : ")+map.getKey());
			notificationHandler.processNotification(instr);
			return true;					
		}
		else
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update map group. No such group : ")+groupKey+"\t"+mapName,null);
			return false;
		}
	}

	/**
	 * Client entry for groups. A missing group is added through addGroupInternal with objChangeTag
	 * as the scope key. An existing MapGroup is updated with objName handling. Another kind of
	 * object under the key is refused.
	 */
	boolean addOrUpdateGroup(String mapKey, Properties mapProps, String objChangeTag ) throws NmsStorageException,UserTransactionException {
		if(mapKey == null)
			return false;
        if(mapProps == null)
            return false;
		String ownerName = null;
        String mapName   = null;
		// keys is [name, owner], with NULL when the key has no owner.
		String [] keys   = getArrayFromKey(getWithTabs(mapKey));
		if(keys==null)
			return false;
		// A caller-supplied ownerName is dropped; the owner comes from the map key.
		mapProps.remove("ownerName");	//No I18N
        mapName   = keys[0];
        ownerName = keys[1];
        if( !mapName.endsWith(".netmap") )//No I18N
            mapName += ".netmap";//No I18N
        String fullMapKey = mapName;
        if( !ownerName.equals("NULL") )//No I18N
            fullMapKey += "\t"+ownerName;//No I18N
        String groupName = mapProps.getProperty("name");//No I18N
        // A missing name is refused.
        if(groupName == null) {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapgroup. No name specified "),null); //No I18N
            return false;
        }
        // Existence is checked with the owner-qualified key.
        if(! mapHandler.mapExists(fullMapKey) ) {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update mapgroup ")+groupName+NmsUtil.GetString(". No such map : ")+mapKey,null);//No I18N
            return false;
        }
        MapGroup mapGroup = null;
        try {
            // The group key always has three parts, with owner NULL included.
            Object obTemp = MapManager.comapi.getObject(groupName + "\t" + mapName + "\t" + ownerName);//No I18N
            if( obTemp == null )
                mapGroup = null;
            else if ( ! (obTemp instanceof MapGroup) ) {
                NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot add MapGroup ")+groupName+"\t"+mapKey+NmsUtil.GetString(". Object with the same key already exists."),null);//No I18N//No I18N
                return false;
            }
            else
                mapGroup = (MapGroup) obTemp;
        }
        catch(NmsStorageException sex) {
            throw sex;
        }
		boolean result = true;
		if(mapGroup == null) {
			printDebugMessage(NmsUtil.GetString("addGroup invoked from Client. Map : ")+mapName+NmsUtil.GetString(". Properties : ")+mapProps);//No I18N
            // objChangeTag becomes the scope key in addGroupInternal.
            return addGroupInternal(mapName,ownerName,mapProps,objChangeTag);
		}
		else {
			printDebugMessage(NmsUtil.GetString("updateGroup invoked from Client. Map : ")+mapName+NmsUtil.GetString(". Properties : ")+mapProps);//No I18N
   			Vector foundMO           = new Vector(1);
            Hashtable oldMOP         = null;
            ManagedObject newMo      = null;
			Hashtable newMOP         = null;
            Vector foundMMO          = new Vector(1);
            ManagedMapObject mapObj  = null;
			// The object currently bound; its properties go out as oldMOProperties.
			ManagedObject mo = getManagedObject(mapGroup.getObjName());
            if(mo != null)
                oldMOP = mo.getProperties();
            try {
                // objChangeTag is the scope key for a new objName.
                result = checkForChangeOfObjName(mapName,ownerName,mapProps,mapGroup,mo,foundMO,foundMMO,objChangeTag);
            }
            catch(NmsStorageException sex) {
                String errMsg = NmsUtil.GetString("Storage exception while checking for change in ObjName before updating MapGroup : ")+mapGroup+" : "+sex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,sex);
                throw sex;
            }
            catch(UserTransactionException utex) {
                String errMsg = NmsUtil.GetString("Transaction exception while checking for change in ObjName before updating MapGroup : ")+mapGroup+" : "+utex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,utex);
                throw utex;
            }
            catch(Exception ex) {
                String errMsg = NmsUtil.GetString("Exception while checking for change in ObjName before updating MapGroup : ")+mapGroup+" : "+ex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,ex);
                // Other errors are logged and end the update through the result test below.
                result = false;
            }
            if(!result)
                return result;
            if(foundMMO.size()!=0)
                mapObj = (ManagedMapObject)foundMMO.elementAt(0);
            String errMsg = NmsUtil.GetString("Error occurred while beginning transaction before updating MapGroup ( invoked from client ) : ")+mapGroup;//No I18N
            // Starts the transaction that covers the MMO move and the stored group.
            beginTransaction(errMsg);
            try {
                // Moves the group between MMOs and copies the new object's state into mapProps.
                result = updateObjectOnChangeOfObjName(mapName,ownerName,mapProps,mapGroup,mapObj);
            }
            catch(NmsStorageException sex) {
                errMsg = NmsUtil.GetString("Storage exception while handling mapGroup for change in ObjName before updating MaGroup : ")+mapGroup+" : "+sex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,sex);
                transAPI.rollback(errMsg);
                throw sex;
            }
            catch(UserTransactionException utex) {
                errMsg = NmsUtil.GetString("Transaction exception while handling mapGroup for change in ObjName before updating MapGroup : ")+mapGroup+" : "+utex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,utex);
                throw utex;
            }
            catch(Exception ex) {
                errMsg = NmsUtil.GetString("Exception while handling mapGroup for change in ObjName before updating MapGroup : ")+mapGroup+" : "+ex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,ex);
                transAPI.rollback(errMsg);
                return false;
            }
            if(!result) {
                errMsg = NmsUtil.GetString("Error occurred while updating the MapGroup for change in objName : ")+mapGroup.getName();//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,null);
                transAPI.rollback(errMsg);
                return false;
            }
            // mapName is removed so the stored group keeps its map.
            mapProps.remove("mapName");
            // The stored user properties are cleared first, so setProperties starts from an empty
            // user property set.
            if(mapGroup.getUserProperties() != null)
                mapGroup.getUserProperties().clear();
            try {
                // The request's properties are applied and stored.
                mapGroup.setProperties(mapProps) ;
                MapManager.comapi.updateObject(mapGroup);
            }
            catch(NmsStorageException sex) {
                errMsg = NmsUtil.GetString("Storage exception while updating MapGroup : ")+mapGroup.getKey()+" : "+sex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,sex);
                transAPI.rollback(errMsg);
                throw sex;
            }
            catch(UserTransactionException utex) {
                errMsg = NmsUtil.GetString("Transaction exception while updating MapGroup : ")+mapGroup.getKey()+" : "+utex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,utex);
                throw utex;
            }
            catch(Exception ex) {
                errMsg = NmsUtil.GetString("Exception while updating MapGroup : ")+mapGroup.getKey()+" : "+ex;//No I18N
                NmsLogMgr.MAPERR.fail(errMsg,ex);
                transAPI.rollback(errMsg);
                return false;
            }
            errMsg = NmsUtil.GetString("Exception while committing transaction after updating MapGroup ( invoked from client ) : ")+mapGroup;//No I18N
			commitTransaction(errMsg);
            if(foundMO.size()!=0)
                newMo = (ManagedObject)foundMO.elementAt(0);
            if(newMo != null)
                newMOP = newMo.getProperties();
            Instruction ins = new Instruction(Instruction.UPDATE,"group");//No I18N
            ins.setParameter("map",mapGroup.getMapKey());//No I18N
            ins.setParameter("group",mapGroup.getKey());//No I18N
            // A clone is sent, so later changes to mapProps do not reach the queued instruction.
            ins.setParameter("properties",(Properties)mapProps.clone());//No I18N
            if(oldMOP != null && !oldMOP.isEmpty() )
                ins.setParameter("oldMOProperties",oldMOP);//No I18N
            if(newMOP!= null && !newMOP.isEmpty())
                ins.setParameter("newMOProperties",newMOP);//No I18N
            printDebugMessage(NmsUtil.GetString("UPDATE instruction sent to FE. Map : ")+mapGroup.getMapKey()+NmsUtil.GetString(". Group : ")+mapGroup.getKey());//No I18N
            notificationHandler.processNotification(ins);
            return true;
		}
	}

    /**
     * Handles IpAddress changes. The interface's MMO is checked out. For status, manage, discover,
     * poll and address updates it is updated from the old and new object and stored. For property
     * updates it is only passed on. In both cases its pending instructions are queued,
     * updateSpecial runs, and the lock is released. Other types just unlock.
     */
    private void updateInterface(String type, ManagedObject copy, ManagedObject orig) throws NmsStorageException,UserTransactionException {

		// orig is the new object; its key names the MMO.
		String moName = orig.getKey();
		printDebugMessage(NmsUtil.GetString("UpdateInterface.Type : ")+type+NmsUtil.GetString(". MO Name : ")+moName);//No I18N
		
        // Check if MO has a handle in DB
        // If it has, update the ManagedMapObject from the MO and update DB
	
		boolean doSpecialUpdate = false;
		ManagedMapObject mmo = checkOut(moName);
		if(mmo == null)	
	      {
		  NmsLogMgr.MAPERR.fail("Unable to process "+type+" notification for interface "+orig+". No ManagedMapObject found.",null );//No I18N
		  // A missing MMO, including after a lock timeout, is logged and the change is dropped.
		  return;
	      }	      
		if(type.startsWith("Status Update") || type.startsWith("Manage Update") || type.startsWith("Discover Update") || type.startsWith("StatusPollEnabled Update") || type.startsWith("IpAddress Update") )//No I18N//No I18N
		   {

		       // copy is the old object and orig the new one; the MMO changes in memory first.
		       mmo.update(copy,orig,true);
		       try
			     {
				 MapManager.comapi.updateObject(mmo);
				 doSpecialUpdate = true;
			     }
		       catch(NmsStorageException sex)
			     {
				 NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating ManagedMapObject : ")+mmo.getKey()+" : "+sex,sex);//No I18N
				 // Unlocked before the rethrow, because the finally block below is not reached
				 // from here.
				 lockMMO.unLock(mmo);
				 throw sex;
			     }				
		   }//No I18N
		else if(type.startsWith("Property Update"))//No I18N
			doSpecialUpdate = true;
		else
			lockMMO.unLock(mmo);
		// Both update branches end here; the lock is released in the finally block.
		if( doSpecialUpdate )
		      {
			  // Drains the MMO's pending instructions to the notification handler before
			  // updateSpecial stores it.
			  addToQueue(mmo);
			  try
				{
				    MapManager.comapi.updateSpecial(mmo);
				}
			  catch(NmsStorageException sex)
				{
				    throw sex;
				}
			  catch(UserTransactionException utex)
				{
				    throw utex;
				}
			  catch(Exception ex)
				{
				    NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while updating (Special Update) ManagedMapObject : ")+mmo.getKey()+" : "+ex,ex);//No I18N
				}
			  finally
				{
				    lockMMO.unLock(mmo);
				}
		      }
	}

    /**
     * Keeps links in step with their object. For status and manage updates, each link recorded
     * under the object key gets the object's status and managed flag through updateLink. For
     * deletes the object's entry is removed from the table and the table is saved. Other types do
     * nothing.
     */
    private void updateLinks(String type,ManagedObject orig) throws NmsStorageException,UserTransactionException {
     
		Vector links = null;
		String [] parts = null;

		if(type.startsWith("Status Update") || type.startsWith("Manage Update"))//No I18N//No I18N
		    {
			// Links are found by the object's key.
			links = objectsToLinksHash.get( orig.getKey() ) ;
			if(links != null)
			 {
				for(int i=0;i<links.size();i++)
				{
					// Link keys split on tabs: 2 parts are name and map, 3 parts are name, map and
					// owner. Example: l1\tnet.netmap\tadmin calls updateLink with
					// net.netmap\tadmin and name l1.
					parts = getArrayFromKey((String)links.elementAt(i));
					if(parts == null)
						continue;
					int length = parts.length;
					// Keys of any other shape are skipped.
					if(length != 2 && length != 3)
						continue;
					// Only status, managed flag and name are sent, so the other properties of the
					// link are given no new value.
					Properties props = new Properties();
					props.put("status", String.valueOf(orig.getStatus()) );//No I18N
					props.put("managed", String.valueOf(orig.getManaged()) );//No I18N
					props.put("name",parts[0]);//No I18N
					if(length == 2)
						updateLink( parts[1],props );
					else
						updateLink( parts[1]+"\t"+parts[2], props );//No I18N
				}
			 }
		    }//No I18N
		else if(type.startsWith("Deleted"))//No I18N
		    {
			// The entry is removed by the object's name.
			objectsToLinksHash.remove( orig.getName() );
			objectsToLinksHash.saveState();
		    }
	}

	/**
	 * Splits a key on tabs and drops empty tokens. A null key, or one made only of tabs, gives
	 * null. Example: a\t\tb gives [a, b].
	 */
	private String [] getArrayFromKey(String key) {
		if(key == null)
			return null;
		StringTokenizer parts = new StringTokenizer(key,"\t");
		int tot = parts.countTokens();
		if(tot == 0)
			return null;
		String tokens[] = new String[tot];
		int i=0;
		while(i<tokens.length) {
			tokens[i] = parts.nextToken();
			i++;
		}
		return tokens;
	}

	/**
	 * Adds owner NULL to a single-token key so callers can read [name, owner]. Keys with two or
	 * more tokens come back unchanged. Examples: net gives net\tNULL, net\tadmin stays as it is,
	 * and null or a lone tab gives null.
	 */
	String getWithTabs( String key )
	{
		if( key == null )
			return null;
		StringTokenizer parts = new StringTokenizer(key,"\t");
		int tot = parts.countTokens();
		if(tot == 0)
			return null;
		else if(tot == 1)
			key = key + "\t" + "NULL";
		return key;
	}

    /**
     * Handles a new topology object. One symbol is built per matching custom map, a new MMO for
     * the object is stored, the map filters may change the symbol list, and each remaining symbol
     * is added through the method for its kind.
     */
    private void addProcedure( ManagedObject moo ) throws NmsStorageException,UserTransactionException {
        printDebugMessage(NmsUtil.GetString("Notification Received for ManagedObject : ")+moo.getName()+NmsUtil.GetString(". Type : Added. MO Properties : ")+moo.getProperties());//No I18N
        // IpAddress objects get an empty list, but their MMO is still stored below.
        Vector defSym = createDefaultSymbols(moo);
        if(defSym == null)
            return;
        ManagedMapObject mmo = new ManagedMapObject(moo);
        try {
            // The MMO is stored before any symbol is added, so the add methods below can check it
            // out.
            MapManager.comapi.addObject( mmo );
        }
        catch(NmsStorageException sex) {
            throw sex;
        }
        catch(UserTransactionException utex) {
            throw utex;
        }
        catch(Exception ex) {
            NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while adding ManagedMapObject : ")+moo.getKey()+" : "+ex,ex);//No I18N
            return;
        }
        printDebugMessage(NmsUtil.GetString("Symbols passed through MapFilters : ")+defSym);//No I18N
        // A filter failure gives null, and then no symbol is added while the MMO stays stored.
        defSym = passThroughMapFilters(defSym,moo);
        if(defSym != null) {
            printDebugMessage(NmsUtil.GetString("Symbols returned by MapFilters : ")+defSym);//No I18N
            for( int i = 0 ; i < defSym.size() ; i++ ) {
                MapSymbol sym = (MapSymbol) defSym.elementAt(i);
                if( sym ==null )
                    continue;
                // getMapKey gives the owner-qualified key that the add methods split again.
                String mapKey = sym.getMapKey();
                // Links get the object directly, so addLink can reuse it instead of looking it up
                // again.
                if( sym instanceof MapLink)
                    addLink((MapLink)sym,moo); //No I18N
                else if(sym instanceof MapContainer)
                    addContainer( mapKey , sym.getProperties() ); //No I18N
                else if(sym instanceof MapGroup)
                    addGroup( mapKey, sym.getProperties() );//No I18N
                else
                    addSymbol( mapKey, sym.getProperties() );//No I18N//No I18N
            }
        }
    }

	/**
	 * Handles a deleted object. Every symbol, link, group and container whose objName and owner
	 * match is deleted through its own delete method, and then the object is dropped from the
	 * in-memory table.
	 */
	private void deleteProcedure( ManagedObject moo ) throws NmsStorageException,UserTransactionException {
        printDebugMessage(NmsUtil.GetString("Notification Received for ManagedObject : ")+moo.getName()+NmsUtil.GetString(". Type : Deleted. MO Properties : ")+moo.getProperties());//No I18N
        Properties props = new Properties();
        props.put("objName",moo.getName());//No I18N
        String owner = moo.getOwnerName();
        // A missing owner or the text null is queried as NULL, the form stored for maps without
        // owner.
        if( owner == null || owner.equalsIgnoreCase("null") )//No I18N
            props.put("ownerName","NULL");//No I18N
        else
            props.put("ownerName",owner);//No I18N
        try {
            Vector vect = MapManager.comapi.getObjectKeysWithPropsFromTable("MapSymbol",props);//No I18N
            if(vect != null) {
                for( Enumeration e = vect.elements() ; e.hasMoreElements() ; ) {
                    String element = (String) e.nextElement();
                    int index =  element.indexOf( "\t" );//No I18N
                    printDebugMessage(NmsUtil.GetString("Deleting MapSymbol with objName : ")+moo.getName()+NmsUtil.GetString("MapSymbol : ")+element);//No I18N
                    // Example key s1\tnet.netmap\tadmin splits into map key net.netmap\tadmin and
                    // name s1.
                    deleteSymbol(  element.substring(index+1) , element.substring(0,index));
                }
            }
            vect = MapManager.comapi.getObjectKeysWithPropsFromTable("MapLink",props);//No I18N
            if(vect != null) {
                for( Enumeration e = vect.elements() ; e.hasMoreElements() ; ) {
                    String element = (String) e.nextElement();
                    int index =  element.indexOf( "\t" );//No I18N
                    printDebugMessage(NmsUtil.GetString("Deleting MapLink with objName : ")+moo.getName()+NmsUtil.GetString("MapLink : ")+element);//No I18N
                    deleteLink(  element.substring(index+1) , element.substring(0,index));
                }
            }
            vect = MapManager.comapi.getObjectKeysWithPropsFromTable("MapGroup",props);//No I18N
            if(vect != null) {
                for( Enumeration e = vect.elements() ; e.hasMoreElements() ; ) {
                    String element = (String) e.nextElement();
                    int index =  element.indexOf( "\t" );//No I18N
                    printDebugMessage(NmsUtil.GetString("Deleting MapGroup with objName : ")+moo.getName()+NmsUtil.GetString("MapGroup : ")+element);//No I18N
                    deleteGroup(  element.substring(index+1) , element.substring(0,index));
                }
            }
            vect = MapManager.comapi.getObjectKeysWithPropsFromTable("MapContainer",props);//No I18N
            if(vect != null) {
                for( Enumeration e = vect.elements() ; e.hasMoreElements() ; ) {
                    String element = (String) e.nextElement();
                    int index =  element.indexOf( "\t" );//No I18N
                    printDebugMessage(NmsUtil.GetString("Deleting MapContainer with objName : ")+moo.getName()+NmsUtil.GetString("MapContainer : ")+element);//No I18N
                    deleteContainer(  element.substring(index+1) , element.substring(0,index));
                }
            }
            // Runs after all symbol kinds are gone.
            MapManager.comapi.removeFromMemoryTable(moo.getKey());
        }
        catch(NmsStorageException sex) {
            throw sex;
        }
    }

    /**
     * Tells whether any recorded link of the object lies on the given map. The object is looked up
     * by name plus owner. A 2-part link key matches when its map equals mapName and the owner is
     * NULL; a 3-part key matches when map and owner both match.
     */
    private boolean doesALinkRepresentingThisObjectExist(String objName,String mapName,String owner) throws NmsStorageException,UserTransactionException {
        if(owner == null) 
            owner = "NULL";//No I18N
        String key = objName;
        if(!owner.equals("NULL"))//No I18N
            key += "\t"+owner;//No I18N
        Vector linkKeys = objectsToLinksHash.get(key);
        if(linkKeys== null )
            return false;
        String [] parts  = null;
        for(int i=0;i<linkKeys.size();i++) {
            parts = getArrayFromKey((String)linkKeys.elementAt(i));
            if(parts == null )
                continue;
            int length = parts.length;
            if(length != 2 && length != 3)
                continue;
            if(length == 2) {
                if( parts[1].equals(mapName) && owner.equals("NULL"))//No I18N
                    return true;
            }
            else {
                if( parts[1].equals(mapName) && parts[2].equals(owner))//No I18N
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks one object again against every custom map. Where it now matches and has neither a
     * symbol nor a link there, a new symbol is added to its MMO. Where it no longer matches, its
     * symbol on that map is removed. Maps without stored criteria are skipped. Returns whether
     * anything changed.
     */
    private boolean updateObjectProcedure ( ManagedObject moo , ManagedMapObject mmo ) throws NmsStorageException,UserTransactionException {
        boolean changed = false;
        if(mmo == null)
            return changed;
        Properties mop = moo.getProperties();
        printDebugMessage(NmsUtil.GetString("MO properties in UpdateObjectProcedure : ")+mop);//No I18N
        // Loops over the keys of custom maps, each possibly with a tab and owner.
        Enumeration enum1 = mapHandler.getCustomMapNames().elements();	//Iterate thro list of custom map names
        while ( enum1.hasMoreElements() ) {
            String mapKey = (String)enum1.nextElement();
            Properties basicProps = getCustomProps(mapKey);
            if(basicProps==null)
                continue;
            // The map owner is added to the criteria copy, so objects of other owners do not
            // match.
            basicProps.put("ownerName",getOwnerNameFromMapKey(mapKey)); //No I18N
            printDebugMessage(NmsUtil.GetString("Properties of ManagedObject : ")+moo.getName()+NmsUtil.GetString(" are checked against the CustomMap : ")+mapKey+NmsUtil.GetString(" Criteria."));//No I18N
			if(checkAgainstMap(basicProps,mop)) {
                printDebugMessage(NmsUtil.GetString("MO : ")+moo.getName()+NmsUtil.GetString(" matches the CustomMap criteria.CustomMapName : ")+mapKey);//No I18N
				// An object that already has a symbol on the map gets no second one.
				if( ! mmo.doesItBelongToMap(mapKey) ) {
                    if( ! doesALinkRepresentingThisObjectExist(mmo.getObjName(),mapKey,mmo.getOwnerName()) ) {
                        MapSymbol mapSym = createMapObj(moo);
                        // The owner after the tab goes to setOwnerName; a key without a tab keeps
                        // the owner from createMapObj.
                        int idx = mapKey.indexOf("\t");//No I18N
                        if(idx==-1)
                            mapSym.setMapName(mapKey);
                        else {
                            mapSym.setMapName( mapKey.substring(0,idx) );
                            mapSym.setOwnerName( mapKey.substring(idx+1,mapKey.length()) );
                        }
                        if( mmo.addMapSymbol( mapSym , true ) )
                            changed = true;
                    }
				}
			}
			else {
                    // A non-matching map loses the object's symbol, if it has one there.
                    if( mmo.deleteMapSymbol( mapKey ,  true ) ) {//No I18N
                        printDebugMessage(NmsUtil.GetString("MO does not satisfy ")+mapKey+NmsUtil.GetString(" criteria."));//No I18N
                        changed = true;
                    }
			}
		}
		return changed;
	}

	/**
	 * Builds one symbol template from the object and clones it for each custom map whose criteria,
	 * plus the map owner, the object satisfies. IpAddress objects get none, and default maps get
	 * no symbol from here.
	 */
	private Vector createDefaultSymbols(ManagedObject obj) throws NmsStorageException, UserTransactionException
	{
		Vector matchingCustomMapSymbols = new Vector();
		if(obj instanceof IpAddress)                                              //Do not create symbols for IPs directly.
			return matchingCustomMapSymbols;
		MapSymbol symbol = createMapObj(obj);
		printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Created MapSymbol for ")).append(obj.getName()).append(NmsUtil.GetString(". MapSymbol properties : ")).append(symbol.getProperties()).toString());

		Properties objProps = obj.getProperties();

		Vector customMaps = mapHandler.getCustomMapNames();
		// Zero custom maps only produces a log line; the result is then an empty list.
		if(customMaps.size() == 0)
		{
			printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Number of Custom Maps : ")).append(customMaps.size()).toString());
		}
		for(Enumeration e = customMaps.elements() ; e.hasMoreElements() ;)
		{
			String key = (String)e.nextElement();
			Properties customProp = getCustomProps(key);
			// The owner is added to the criteria copy, so objects of other owners do not match.
			customProp.put("ownerName",getOwnerNameFromMapKey(key));
			printDebugMessage(new StringBuffer().append(NmsUtil.GetString("MO Properties checked against CustomMap criteria.CustomMapName : ")).append(key).append(NmsUtil.GetString(". MO Name : ")).append(obj.getName()).toString());
			if(checkAgainstMap(customProp,objProps)){
				// Each map gets its own clone, so setMapKey on one does not affect the others.
				MapSymbol pno =(MapSymbol)symbol.clone();
				pno.setMapKey(key);
				printDebugMessage(new StringBuffer().append(NmsUtil.GetString("MO : ")).append(pno.getName()).append(NmsUtil.GetString(" Properties matches the CustomMap ")).append(key).append(NmsUtil.GetString(" criteria.")).toString());
				matchingCustomMapSymbols.addElement(pno);
			}
			else{
				printDebugMessage(NmsUtil.GetString("MO does not satisfy CustomMap criteria."));
			}
		}
		return matchingCustomMapSymbols;
	}

	private Vector passThroughMapFilters(Vector s,ManagedObject mo) {
		try {
			// Lets MapFilterList change the symbol list. A filter that throws gives null, which
			// stops the add in addProcedure.
			s = MapManager.filterList.applyFilters(s,mo,MapManager.mapapi);
		}catch(Exception e) {
			NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString(" Exception in MapFilters  ")).append(e).toString(), e);
			return null;
		}
		return s;
	}

	private void passThroughMapFilters(String symbol,ManagedObject obj ) {
		try {
			// Runs the filters for an update or delete type. Failures are logged and not passed
			// on.
			MapManager.filterList.applyFilters(symbol,obj,MapManager.mapapi);
		}catch(Exception e) {
			NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString(" Exception in MapFilters  ")).append(e).toString(), e);
			return ;
		}
	}

	private boolean addSymbolInternal(String mapName,String ownerName,Properties props,String updateScopeMap) throws NmsStorageException, UserTransactionException
	{
		// Adds a plain symbol in the same way as addContainerInternal. The scope check comes
		// first. Then the object's MMO is locked and its status, type and managed flag are copied,
		// custom map criteria are checked, and the symbol is added to the MMO in one transaction;
		// otherwise the symbol is stored on its own. Any other Throwable goes on through rethrow$,
		// unchecked as it is or wrapped.
		try {
				MapSymbol map = new MapSymbol();
				String mapKey = mapName;							//Be it DefaultMap or CustomMap 
				String name = props.getProperty("name");

				// The properties carry the map name without owner; ownerName is set only for owned
				// maps.
				props.put("mapName",mapName);
				if(!ownerName.equalsIgnoreCase("NULL"))
				{
					props.put("ownerName",ownerName);
					mapKey = mapName + "\t" + ownerName;						//In case of CustomMaps
				}
				ManagedMapObject mo = null;
				Properties  objCritProp = new Properties();
				boolean successfullyAdded = false;
				// Reads and removes the consistency flag.
				if (getDisableConsistencyCheck(props)){
					printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Consistency check disabled.MO Name : ")).append(props.getProperty("objName")).toString());
					map.setProperties(props);
				}else{
					String objName = props.getProperty("objName");
					printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Consistency check.MO Name : ")).append(objName).toString());
					// The object is looked up by its plain objName, while the MMO below uses the
					// owner-qualified name.
					ManagedObject managedObj = getManagedObject(objName);
					if (managedObj != null) {
					    objCritProp = managedObj.getProperties();
					}
					// A null scope key passes, and so does an object without properties.
					boolean OK = checkIfUpdateWithInScopeCriteria(updateScopeMap,objCritProp);
					if(!OK)
					{
						NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add MapSymbol : ")).append(props.getProperty("name")).append(NmsUtil.GetString(" . The ManagedObject : ")).append(objName).append(NmsUtil.GetString(" is out of Scope.")).toString(), null);
						return OK;
					}
					else if((objName != null) && (!objName.trim().equals("null")) && (!objName.trim().equals("")))
					{
					    String moName = objName;
					    if((ownerName != null) && !ownerName.equals("NULL"))
						moName = moName+"\t"+ownerName; 
					    // The lock is held until the symbol has been added to this MMO.
					    mo = checkOut(moName);        		 				
					    if(mo==null)
					    {
						NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add mapsymbol ")).append(name).append("\t").append(mapKey).append(NmsUtil.GetString(". Invalid objName ")).append(moName).toString(), null);
						return false;
					    }

					    // The symbol starts with the object's current status, type and managed
					    // flag.
					    props.put("status",String.valueOf(mo.getStatus()));
					    props.put("type",String.valueOf(mo.getType()));
					    props.put("managed",String.valueOf(mo.getIsManaged()));
					}
					else if((objName != null) && (objName.trim().equals("")))
					{
					    // An empty objName is removed, so the symbol is stored as not bound to any
					    // object.
					    props.remove("objName"); 
					}
					try
					{
						map.setProperties(props);
					}
					catch(Exception e)
					{
						NmsLogMgr.MAPERR.fail(new StringBuffer().append("Error while setting properties for the map symbol ").append(name).append("\t").append(mapKey).append(NmsUtil.GetString(". Invalid objName ")).append(objName).toString(), e);
						lockMMO.unLock(mo);
						return false;
					}
					//Checking properties of ManagedObject are in sync with Filter Criteria.
					//Adding symbols in case of CustomMaps.
					if(mo != null)
					{
						try{
							if(mapHandler.isCustomMap(mapKey))  
							{
								if(managedObj !=null)
								{
									Properties moProp = managedObj.getProperties();
									Properties customProp = getCustomProps(mapKey);
									customProp.put("ownerName",getOwnerNameFromMapKey(mapKey));
									printDebugMessage(new StringBuffer().append(NmsUtil.GetString("Properties of ManagedObject : ")).append(map.getName()).append(NmsUtil.GetString(" of the MapSymbol : ")).append(map.getKey()).append(NmsUtil.GetString(" are checked against the CustomMap : ")).append(mapKey).append(NmsUtil.GetString(" Criteria.")).toString());
									// The object must match the map criteria plus the map owner.
									if(!checkAgainstMap(customProp,moProp))
									{
										NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot add MapSymbol ")).append(map.getKey()).append(NmsUtil.GetString(". Properties of ManagedObject of this map symbol does not match with map criteria.")).toString(), null);
										lockMMO.unLock(mo);
										return false;
									}
									printDebugMessage(NmsUtil.GetString("MO satisfies CustomMap criteria."));
								}
							}else {
								printDebugMessage(new StringBuffer().append(mapKey).append(NmsUtil.GetString(" is a DefaultMap.")).toString());
							}
						}catch(NmsStorageException insE) {
							lockMMO.unLock(mo);
							throw insE;
						}catch(UserTransactionException ute) {
							lockMMO.unLock(mo);
							throw ute;
						}catch(Exception exc)
						{
							lockMMO.unLock(mo);
							NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Error while getting object properties and criteria properties for the ManagedObject : ")).append(objName).append(" ").append(ownerName).append(" ").append(exc).toString() , exc);
							return false;
						}
						beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before adding MapSymbol : ")).append(map).toString());
						try {
							// successfullyAdded records whether the MMO accepted the symbol. If it
							// did not, the transaction is rolled back below and false is returned.
							successfullyAdded = mo.addMapSymbol(map);
							MapManager.comapi.updateSpecial(mo);
						}
						catch(NmsStorageException ne) {
							String errMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while adding MapSymbol : ")).append(map).append(" : ").append(ne).toString();
							NmsLogMgr.MAPERR.fail(errMsg, ne);
							transAPI.rollback(errMsg);
							throw ne;
						}
						catch(UserTransactionException ute) {
							String errMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while adding MapSymbol : ")).append(map).append(" : ").append(ute).toString();
							NmsLogMgr.MAPERR.fail(errMsg, ute);
							throw ute;
						}
						catch(Exception exc)
						{
							String errMsg = new StringBuffer().append(NmsUtil.GetString("Exception while updating ManagedMapObject : ")).append(mo.getKey()).append(" : ").append(exc).toString();
							NmsLogMgr.MAPERR.fail(errMsg, exc);
							transAPI.rollback(errMsg);
							return false;
						}
						finally {
							// Releases the MMO lock on every path out of the try.
							lockMMO.unLock(mo);
						}

						if(!successfullyAdded)
						{
							String errMsg = new StringBuffer().append(NmsUtil.GetString("Cannot add symbol to database ")).append(map).toString();
							NmsLogMgr.MAPERR.fail(errMsg, null);
							transAPI.rollback(errMsg);
							return false;
						}

						commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after adding MapSymbol : ")).append(map).toString());
					}
				}

				//adding to store if not successfully added to the ManagedObject
				if(!successfullyAdded)
				{
					beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before adding MapSymbol : ")).append(map).toString());
					try {
						MapManager.comapi.addObject(map);
					}
					catch(NmsStorageException ne) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Storage Exception occurred while adding MapSymbol : ")).append(map).append(" : ").append(ne.getMessage()).toString();
						NmsLogMgr.MAPERR.fail(errMsg, ne);
						transAPI.rollback(errMsg);
						throw ne;
					}
					catch(UserTransactionException ute) {
						NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Transaction Exception occurred while adding MapSymbol : ")).append(map).append(" : ").append(ute.getMessage()).toString(), ute);
						throw ute;
					}
					catch(Exception exc) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Exception while adding MapSymbol : ")).append(map).append(" : ").append(exc.getMessage()).toString();
						NmsLogMgr.MAPERR.fail(errMsg, exc);
						transAPI.rollback(errMsg);
						return false;
					}
					commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception in committing transaction after adding MapSymbol : ")).append(map).toString());
				}

				Instruction ins = new Instruction(Instruction.ADD,"symbol");
				ins.setParameter("map",map.getMapKey());
				ins.setParameter("symbol",map.getKey());
				ins.setParameter("properties",map.getProperties());
				// objCritProp starts as an empty table, so MOProperties is set only when an object
				// was found.
				if (objCritProp != null && !objCritProp.isEmpty()) {
				    ins.setParameter("MOProperties", objCritProp);
				}
				printDebugMessage(new StringBuffer().append(NmsUtil.GetString("ADD instruction sent to FE. Map : ")).append(map.getMapKey()).append(NmsUtil.GetString(". Symbol : ")).append(map.getKey()).toString());
				notificationHandler.processNotification(ins);
		}catch (NmsStorageException e){
			throw e;
		}catch (UserTransactionException e){
			throw e;
		}catch (java.lang.Throwable e){
			// Everything else thrown in the block leaves through rethrow$.
			throw rethrow$(e);
		}
		return true;
	}

	private boolean deleteSymbolInternal(String name,String mapKey) throws NmsStorageException, UserTransactionException
	{
		// Deletes a plain symbol: from its MMO, stored with updateSpecial, when one can be checked
		// out, otherwise from the store, each in its own transaction. DELETE symbol then carries
		// the object's current properties. The parameter named name holds the map key and mapKey
		// holds the symbol name.
		try {
				MapSymbol map = null;
				try{
					// Example: s1 and net.netmap\tadmin give s1\tnet.netmap\tadmin.
					map = (MapSymbol)MapManager.comapi.getObject(new StringBuffer().append(mapKey).append("\t").append(name).toString());
				}
				catch(NmsStorageException ne) {
					throw ne;
				}
				// Links, containers and groups under the key are refused here.
				if((map==null) || !(map instanceof MapSymbol) || (map instanceof MapLink) || (map instanceof MapContainer) || (map instanceof MapGroup)){
					NmsLogMgr.MAPERR.fail(new StringBuffer().append(NmsUtil.GetString("Cannot delete mapsymbol. No such mapsymbol :")).append(mapKey).append("\t").append(name).toString(), null);
					return false;
				}
				// The symbol's objKey names the MMO to lock.
				ManagedMapObject mo = checkOut(map.getObjKey());
				boolean successfullyDeleted = false;
				if(mo!=null)	
				{
					beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before deleting MapSymbol : ")).append(map.getKey()).toString());
					try {
						// successfullyDeleted records whether the MMO held the symbol.
						successfullyDeleted = mo.deleteMapSymbol(map);
						MapManager.comapi.updateSpecial(mo);
					}
					catch(NmsStorageException ne) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(ne).toString();
						NmsLogMgr.MAPERR.fail(errMsg, ne);
						transAPI.rollback(errMsg);
						throw ne;
					}
					catch(UserTransactionException ute) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(ute).toString();
						NmsLogMgr.MAPERR.fail(errMsg, ute);
						throw ute;
					}
					catch(Exception e)
					{
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(e).toString();
						NmsLogMgr.MAPERR.fail(errMsg, e);
						transAPI.rollback(errMsg);
						return false;
					}
					finally {
						// Releases the MMO lock on every path out of the try.
						lockMMO.unLock(mo);
					}

					// A symbol that the MMO does not hold is rolled back and refused; the
					// store-only path below serves symbols without an MMO.
					if(!successfullyDeleted)
					{
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Cannot delete symbol from database ")).append(map).toString();
						NmsLogMgr.MAPERR.fail(errMsg, null);
						transAPI.rollback(errMsg);
						return false;
					}

					commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after deleting MapSymbol : ")).append(map).toString());
					
				}
				if(!successfullyDeleted)
				{
					beginTransaction(new StringBuffer().append(NmsUtil.GetString("Error occurred while beginning transaction before deleting MapSymbol : ")).append(map.getKey()).toString());
					try {
						// A symbol without an MMO is removed from the store directly.
						MapManager.comapi.deleteObject(map);
					}
					catch(NmsStorageException ne) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Storage exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(ne).toString();
						NmsLogMgr.MAPERR.fail(errMsg, ne);
						transAPI.rollback(errMsg);
						throw ne;
					}
					catch(UserTransactionException ute) {
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Transaction exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(ute).toString();
						NmsLogMgr.MAPERR.fail(errMsg, ute);
						throw ute;
					}
					catch(Exception e)
					{
						String errMsg = new StringBuffer().append(NmsUtil.GetString("Exception while deleting MapSymbol : ")).append(map.getKey()).append(" : ").append(e).toString();
						NmsLogMgr.MAPERR.fail(errMsg, e);
						transAPI.rollback(errMsg);
						return false;
					}
					commitTransaction(new StringBuffer().append(NmsUtil.GetString("Exception while committing transaction after deleting MapSymbol : ")).append(map.getKey()).toString());	
				}	
				// Sending MOProperties in case of deleting an existing map symbol.
				Hashtable MOProps = null;
				// The object is read for its properties in the instruction.
				ManagedObject moh = getManagedObject(map.getObjName());
				if (moh != null) {
				    MOProps = moh.getProperties();
				}
				Instruction ins = new Instruction(Instruction.DELETE,"symbol");
				ins.setParameter("map",map.getMapKey());
				ins.setParameter("symbol",map.getKey());
				if (MOProps != null && !MOProps.isEmpty()) {
				    ins.setParameter("MOProperties",MOProps);
				}
				printDebugMessage(new StringBuffer().append(NmsUtil.GetString("DELETE instruction sent to FE. Map : ")).append(map.getMapKey()).append(NmsUtil.GetString("Symbol : ")).append(map.getKey()).toString());
				notificationHandler.processNotification(ins);
		}catch (NmsStorageException e){
			throw e;
		}catch (UserTransactionException e){
			throw e;
		}catch (java.lang.Throwable e){
			throw rethrow$(e);
		}
		return true;
	}

	/**
	 * Builds a symbol template from an object: name and objName from its name, owner, label
	 * through PureMapUtils.getShortie, type, status and managed flag, and discover for networks.
	 * Then, for each entry of the type's table in MapFilterList.propertiesTable whose value has
	 * the form MO(prop), the object's prop is copied. Example: vendor=MO(sysVendor) copies
	 * sysVendor into the symbol as vendor.
	 */
	private MapSymbol createMapObj ( ManagedObject mo ) {
		MapSymbol map = new MapSymbol();
		String name = mo.getName();
		map.setName(name);
		map.setObjName(name);
		map.setOwnerName(mo.getOwnerName());
		if (mo.getWebNMS() != null)
		{
		      map.setWebNMS(mo.getWebNMS());
		}
		map.setLabel(PureMapUtils.getShortie(mo.getDisplayName(),mo));
		map.setType(mo.getType());
		// Unmanaged objects show the unknown severity instead of their own status.
		if(mo.getManaged())
		{
			map.setParameter("status",String.valueOf(mo.getStatus()));
			map.setParameter("managed","true");
		}
		else
		{
			map.setParameter("status",String.valueOf(SeverityInfo.getInstance().getUnknown()));
			map.setParameter("managed","false");
		}
		int symboltype = 1;
		String menuname = new String("objectmenu");
		String href = new String("");
		if(mo instanceof Network)
		{
			// Networks carry their discover flag as text.
			if(((Network)mo).getDiscover())
			{
				map.setParameter("discover","true");
			}
			else
			{
				map.setParameter("discover","false");
			}
			symboltype = 2;
			menuname = "netmenu";
			String icon = new StringBuffer().append("ip").append(NmsUtil.getImageType()).toString();
		}
		else if(mo instanceof IpAddress )
		{
			symboltype = 4;
			menuname = "interfacemenu";
			String icon = new StringBuffer().append("if"+NmsUtil.getImageType()).toString();
		}
		else if(mo instanceof Node)
		{
			if(!((Node)mo).getIsRouter())
			{
				symboltype = 1;
				menuname = "nodemenu";
			}
			else
			{
				symboltype = 1;
				menuname= "routermenu";
				String icon = new StringBuffer().append("router"+NmsUtil.getImageType()).toString();
			}
		}
		String propValue = null;
		// The table of property templates is looked up by the object's type.
		Hashtable moProp = (Properties)MapFilterList.propertiesTable.get(mo.getType());
		if(moProp!=null) 
		{
			Enumeration keys = moProp.keys();
			while(keys.hasMoreElements())
			{
				String propKey = (String)keys.nextElement();
				map.getProperty(propKey);
				String parsedKey = (String)moProp.get(propKey);
				// The text between the first parentheses names the object property to copy.
				if(parsedKey.indexOf("MO(") >= 0)
				{
					Properties ton = mo.getProperties();
					String cmb  = parsedKey.substring(parsedKey.indexOf("(")+1,parsedKey.indexOf(")"));
					if( ton != null )
					{
						propValue = ton.getProperty(cmb);
						// Missing object properties leave the symbol's property unset.
						if(propValue !=null)
							map.setParameter(propKey,propValue);
					}
				}
			}
		}
		return map;
	}

	private MapLink createMapLinkObj ( ManagedObject mo ) {
		// Builds a link for an IpAddress, with the parent node as source and status and managed
		// flag as in createMapObj. Other objects give null.
		if( !(mo instanceof IpAddress) )
		{
			return null;
		}
		MapLink map = new MapLink();
		String name = mo.getName();
		map.setName(name);
		map.setObjName(name);
		map.setType(mo.getType());
		if (mo.getWebNMS() != null)
		{
		      map.setWebNMS(mo.getWebNMS());
		}
		map.setOwnerName(mo.getOwnerName());
		map.setSource(((IpAddress)mo).getParentNode());
		
		String mapKey = new String(name);
		int lindex = -1;
		if( name != null) lindex = name.indexOf(".");
		if( lindex != -1 )
		{
			try {
				Integer.parseInt(name.substring(0,lindex));
			}catch (NumberFormatException e ) {
				mapKey = name.substring(0,lindex);
			}
		}
		// Unmanaged interfaces show the unknown severity.
		if(mo.getManaged())
		{
			map.setParameter("status",String.valueOf(mo.getStatus()));
			map.setParameter("managed","true");
		}
		else
		{
			map.setParameter("status",String.valueOf(SeverityInfo.getInstance().getUnknown()));
			map.setParameter("managed","false");
		}
		return map;
	}

	private MapDB createMapDB(String s, String ownerName)
	{
		// Builds a MapDB with fixed defaults: label as the name plus " Map", grid topology,
		// automatic placement, the map client help page, and the world image only for
		// ipnet.netmap. The name is trimmed only when the suffix is missing. Example: " net "
		// gives net.netmap with label "net.netmap Map".
		if (!s.endsWith(".netmap")) {
			s = s.trim();
			s = s + ".netmap";
		}
		MapDB mapdb = new MapDB();
		mapdb.setParameter("name", s);
		//Owner Name won't be set if it is null
		if(ownerName != null)
			mapdb.setParameter("ownerName", ownerName);

		mapdb.setParameter("label", s + " Map");
		mapdb.setParameter("objName", "null");
		mapdb.setParameter("menuName", "null");
		if(s.equals("ipnet.netmap"))
			mapdb.setParameter("imageName", "world" + NmsUtil.getImageType());
		else
			mapdb.setParameter("imageName", "null");
		mapdb.setParameter("helpDoc", "help/userguide/use_map_client.html");
		mapdb.setParameter("autoPlacement", String.valueOf(true));
		mapdb.setParameter("topology", "grid");

		return mapdb;
	}

	private boolean checkAgainstMap(Properties mapProp, Properties objProp)
	{

		// True when every criterion with a value is accepted by NmsUtil.checkString against the
		// object's property of the same key. Empty criteria match every object; null criteria or
		// null object properties match none. A missing object property fails, except ownerName,
		// which counts as NULL. Example: {type=Node, ownerName=NULL} matches a Node with no
		// ownerName.
		boolean satisfied = true;
		if (mapProp != null && objProp != null) {

			if (mapProp.size() == 0) {
				return satisfied;
			}

			String mapKey, mapVal, objVal;
			// propertyNames also lists keys from defaults, whose values get does not see; those
			// come back null and are skipped.
			Enumeration e = mapProp.propertyNames();

			while (e.hasMoreElements()) {

				mapKey = (String) e.nextElement();

				mapVal = (String) mapProp.get(mapKey);

				if (mapVal == null) {
					continue;
				}

				objVal = (String) objProp.get(mapKey);

				// Objects without ownerName are treated as owned by NULL, the owner written into
				// criteria for maps without owner.
				if(mapKey != null && mapKey.equals("ownerName")) {
					if(objVal == null) {
						objVal = "NULL";
					}
				}

				// The first failing criterion ends the loop.
				if (objVal == null || checkProp(objVal, mapVal) == false) {
					satisfied = false;
					break;
				}
			}

			//no mismatch found, return true 
			return satisfied;
		} //null properties never match
		else {
			return false;
		}
	}

	private boolean checkProp(String val, String mapVal)
	{
		// Object value first and criterion second, with true as the third argument of checkString.
		return NmsUtil.checkString(val, mapVal, true);
	}

	private void addToQueue(ManagedMapObject mm)
	{
		// Drains the MMO's pending instructions in order to the notification handler; afterwards
		// hasMoreUpdates is false.
		Instruction ii;

		while (mm.hasMoreUpdates()) {
			ii = (Instruction) mm.getUpdate();
			notificationHandler.processNotification(ii);
		}

	}

	public int queuesize()
	{
		// Number of instructions waiting for the front end.
		return que.size();
	}

	public Object deQFirstElement()
	{
		// Takes the oldest waiting instruction.
		return que.deQFirstElement();
	}

	public Vector deQSomeElements()
	{
		// Takes a batch of waiting instructions, as the Queue decides.
		return que.deQSomeElements();
	}

	/** Tells the clients of a change (held back until the running transaction commits). */
	void sendNotification(Instruction ins)
	{
		// Goes through the same handler as every instruction built here.
		notificationHandler.processNotification(ins);
	}

	/** Adds the maps of maps.conf that the store does not hold yet (once the handlers are set up). */
	void addConfiguredMaps() throws NmsStorageException, UserTransactionException
	{
		// mapsConf is null when init did not create the reader.
		if(mapsConf != null)
		{
			mapsConf.addMissingMaps();
		}
	}

	/**
	 * Like addMapSpecial, but the position comes from an index entry, which is removed first. A
	 * non-numeric index falls back to -1. Example: index=2 asks getValidIndex for position 2.
	 */
	boolean addNewMapSpecial(String name, java.util.Properties mapproperties) throws
	NmsStorageException,UserTransactionException 
	{

		String  str	= "";
		int     indx	= -1;

		// Removed before the split, so the index ends up in neither the map properties nor the
		// criteria.
		str		= (String) mapproperties.remove ("index");

		if (str != null) {
			try {
				indx = Integer.parseInt(str);
			} catch (Exception ex) {
				indx = -1;
			}
		}

		java.util.Properties mapDBProps = getMapDBPropertiesFromHash (mapproperties);
		java.util.Properties customProps = getCustomPropsForMapFromHash (mapproperties);

		// Any non-empty criteria make the new map a custom map.
		if (customProps != null && customProps.size() > 0) {

			return addNewCustomMap (name, customProps, mapDBProps, indx);
		}

		return addNewDefaultMap (name, mapDBProps, indx);

	}

	private boolean addNewCustomMap(String s,java.util.Properties properties
		,java.util.Properties objProperties
		,int i) 
	throws NmsStorageException, UserTransactionException
	{
		// Forwards with the extra flag set to true.
		return addNewCustomMap(s,properties,objProperties,i,true) ; 
	}

	private boolean addNewDefaultMap( String s,java.util.Properties properties,int i)
		throws NmsStorageException,UserTransactionException
	{ 
		// Forwards with the extra flag set to true.
		return addNewDefaultMap(s,properties,i,true);
	}

	/**
	 * Creates a custom map. It needs non-empty criteria and a name other than the text null, adds
	 * the suffix, and makes the key owner-qualified when an owner other than the text null is
	 * given. An existing map or a missing parent is refused. The label is set, matching objects
	 * are found by criteria plus owner, the map is added through MapHandler in its own
	 * transaction, and after the commit symbols are created for the matches.
	 */
	private boolean addNewCustomMap(String s,java.util.Properties properties
		,java.util.Properties objProperties
		,int i,boolean bool) 
	throws NmsStorageException, UserTransactionException
	{
		printDebugMessage(NmsUtil.GetString( "addCustomMap. MapName : ")+s + NmsUtil.GetString(". Properties : ") + objProperties+ NmsUtil.GetString(". CriteriaProperties : ") + properties+NmsUtil.GetString(". Index : ")+i);
		java.util.Properties      mappingProperties = null;
		if (properties == null) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString(" Cannot add map custom view:") + s + NmsUtil.GetString(" .No properties specified"), null);
			return false;
		}
		if (properties.size() == 0) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString(" Cannot add map custom view:") + s + NmsUtil.GetString(" .No properties specified"), null);
			return false;
		}
		if (s.equals("null")) {
			return false;
		}
		if (!s.endsWith(".netmap")) {
			s = s+".netmap";
		}

		if (objProperties == null) {
			objProperties = new java.util.Properties ();
		}

		// The map object always carries the suffixed name.
		objProperties.put ("name", s);


		String mapKey = s;

		String parentMap = objProperties.getProperty ("parentMapKey");	 
		String ownerName = objProperties.getProperty ("ownerName");
		// The criteria are cloned for the query, so ownerName goes only into the query and not
		// into the criteria stored with the map.
		java.util.Properties setProperties = (java.util.Properties) properties.clone ();
		//if ownerName is given, include it as a criteria
		if(ownerName != null && ownerName.equals("null") == false) {
			// An owner given means owned objects only; otherwise NULL, the form checkAgainstMap
			// uses for objects without owner.
			setProperties.put ("ownerName", ownerName);
			mapKey = s + "\t" + ownerName;
			if(parentMap != null) parentMap = parentMap + "\t" + ownerName;
		} else {
			//ownerName is null. this means mapname as key...
			setProperties.put ("ownerName", "NULL");
		}

		// An existing map under the key is refused, with a message that differs by owner.
		if(mapHandler.mapExists(mapKey) == true) {
			if(ownerName == null) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Can not add custommap ")+s+NmsUtil.GetString(". Already exist"), null);
				return false;
			}
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Can not add custommap ")+s+NmsUtil.GetString(". Map with same for the owner ")+ownerName+NmsUtil.GetString(" already exist"), null);
			return false;

		} else {
			// A parent given as blank or the text null counts as no parent; any other parent must
			// exist under its owner-qualified key.
			if(parentMap != null&&
					parentMap.trim().equals("null")         == false&&
					parentMap.equals("")                    == false&&
					doesTheMapExist(parentMap)              == false) {

				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot add custommap ")+ s +
						NmsUtil.GetString(". Parent map ")+parentMap +
				NmsUtil.GetString(" does not exist "), null);
				return false;

			}
            
		}

		// The label defaults to the name without suffix: net.netmap gives net.
		if (objProperties.getProperty("label") == null) {
			objProperties.put("label", s.substring(0, s.indexOf(".netmap")));
		}
		if (objProperties.getProperty("label")!= null) {
			if(objProperties.getProperty("label").trim().equals("null") || objProperties.getProperty("label").trim().equals("")) {
				objProperties.put("label", s.substring(0, s.indexOf(".netmap")));

			}
		}


		Vector           instancesFound = null;

		try {
			// Finds the names of all objects matching the criteria and the owner.
			instancesFound = mgr.api.getObjectNamesWithProps(setProperties);
		} catch (NmsStorageException ex) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Storage Exception finding objects matching props for map custom view ") + s + " " + ex, ex);
			throw ex;
		}catch (UserTransactionException ex){
			throw ex;
		}catch (Exception ex) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString(" Exception finding objects matching props for map custom view ") + s + " " + ex, null);
			NmsLogMgr.MAPERR.fail ( NmsUtil.GetString(" Map ") + s +NmsUtil.GetString("  not added "), ex);	
			return false;
		}


		int     objCount                = 0;
		boolean toAddToTree             = true;

		if (instancesFound!=null) {
			//as given by query return
			objCount = instancesFound.size ();
		}


		//check value for property, addToTree
		String mtree        = (String) objProperties.remove ("addToTree");
		// Only the text false, in any case, keeps the map out of the tree.
		if (mtree != null && mtree.equalsIgnoreCase("false")) {
			toAddToTree = false;
		}
		String parentNodeID     = (String) objProperties.remove ("parentNode");

		// Tree parent: an explicit parentNode wins, then the owner-qualified parentMapKey, then
		// the root node.
		if (parentNodeID == null ||
				parentNodeID.equalsIgnoreCase("null")|| parentNodeID.trim().equals("") ) {

			if (parentMap != null) {
				parentNodeID = parentMap;
			} else {
				parentNodeID     = mapHandler.getMapRootNodeID ();
			}
		}

		// getValidIndex turns the requested position into one that MapHandler accepts under the
		// parent.
		int      mapIndex        = mapHandler.getValidIndex (parentNodeID, i);

		if (toAddToTree) {
			// Display properties are built only for maps shown in the tree; otherwise null is
			// passed.
			mappingProperties = mapHandler.getDisplayProperties (objProperties, "add");
		}
        //transaction Begins for adding a map
		try {
			// A SystemException from begin becomes UserTransactionException; any other begin
			// failure is ignored.
			transAPI.begin();
		}catch(javax.transaction.SystemException jste) {
			throw new UserTransactionException(jste.getMessage(),jste);
		}catch(Exception e) {};	
		try {
			// The stored map gets the original criteria without ownerName, its own properties, the
			// parent, the index and the display properties.
			if (mapHandler.addCustomMap (s, objProperties, properties, parentNodeID, mapIndex, toAddToTree, mappingProperties) == false) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString( "Error while adding Map : ") + s, null);
				transAPI.rollback("Error while adding map "+s);
				return false;
			}else {
				// Committed before symbols are created, so the map exists even when creating
				// symbols fails later.
				transAPI.commit();
			}
		}
		catch(NmsStorageException e) {
			transAPI.rollback("Error while adding map "+s+": "+e.getMessage());
			throw e;
		}catch(UserTransactionException e) {
			throw e;
		}catch(javax.transaction.RollbackException e) {
			throw new UserTransactionException(e.getMessage(),e);
		}catch(Exception e) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString( "Exception while adding Map : ") + s + " : " + e, e);
			transAPI.rollback("Error while adding map "+s+": "+e.getMessage());
			return false;
		}

		if (objCount > 0) {
			// Symbols are created outside the map's transaction, one object at a time.
			createAndAddSymbolsForTheseObjects (instancesFound, s, ownerName);
		}

		return true;
	}

	private boolean addNewDefaultMap(String s,java.util.Properties properties, int i,boolean bool) 
	throws NmsStorageException,UserTransactionException 
	{
		// Creates a default map in the same way as addNewCustomMap, without criteria or symbols.
		printDebugMessage(NmsUtil.GetString("addDefaultMap. MapName : ")+s+ NmsUtil.GetString(". Index : ") +i+NmsUtil.GetString(". Properties : ") + properties);
		java.util.Properties      mappingProperties = null;

		if (s == null) {
			return false;
		}

		if (properties == null) {
			// A missing property table is replaced by an empty one, so a bare name is enough.
			properties = new java.util.Properties ();
		}

		if (s.equals("null")) {
			return false;
		}

		if (!s.endsWith(".netmap")) {
			s = s+".netmap";
		}

		String mapKey = s;

		String parentMap = properties.getProperty ("parentMapKey");	 
		String ownerName = properties.getProperty ("ownerName");

		// Any non-null ownerName, whatever its text, is appended to the key.
		if(ownerName != null) {
			mapKey = s + "\t" + ownerName;
			if(parentMap != null) parentMap = parentMap + "\t" + ownerName;
		} 

		// An existing map under the key is refused.
		if(mapHandler.mapExists(mapKey) == true) {
			if(ownerName == null) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot add  map ") + s +NmsUtil.GetString(". Already exists "), null);
				return false;
			}
			//it as a CustomMap
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot add custommap ")+s+NmsUtil.GetString(". Map with same for the owner ")+ownerName+NmsUtil.GetString(" already exist"), null);
			return false;

		} else {
			//if the set parentMap NOT equal null;
			if(parentMap!= null&& parentMap.trim().equals("null")== false	&& parentMap.equals("")==false	&& doesTheMapExist(parentMap)==false) {
				//Map does not exist
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot add map ")+
						s+NmsUtil.GetString(". Parent map ") +
						parentMap+ NmsUtil.GetString(" does not exist"), null);
				return false;
			}
            
		}


		// The map always carries the suffixed name.
		properties.put("name", s);

		// The label defaults to the name without suffix: net.netmap gives net.
		if (properties.getProperty("label") == null) {
			properties.put("label", s.substring(0, s.indexOf(".netmap")));
		}
		if (properties.getProperty("label")!= null) {
			if(properties.getProperty("label").trim().equals("null") || properties.getProperty("label").trim().equals("")) {
				properties.put("label", s.substring(0, s.indexOf(".netmap")));

			}
		}

		String mtree        = (String) properties.remove ("addToTree");
		boolean    toAddToTree = true;

		if (mtree != null &&mtree.equalsIgnoreCase("false")) {
			toAddToTree = false;
		}

		String parentNodeID     = (String) properties.remove ("parentNode");

		// Tree parent: an explicit parentNode wins, then the owner-qualified parentMapKey, then
		// the root node.
		if (parentNodeID == null || parentNodeID.equalsIgnoreCase("null") || parentNodeID.trim().equals("")) {

			if (parentMap != null) {
				parentNodeID = parentMap;
			} else {
				parentNodeID     = mapHandler.getMapRootNodeID ();
			}
		}

		// getValidIndex turns the requested position into one that MapHandler accepts under the
		// parent.
		int      mapIndex        = mapHandler.getValidIndex (parentNodeID, i);

		if (toAddToTree) {
			mappingProperties = mapHandler.getDisplayProperties (properties, "add");
		}
        //Transaction begins to add a Map
		try {
			// A SystemException from begin becomes UserTransactionException; any other begin
			// failure is ignored.
			transAPI.begin();
		}catch(javax.transaction.SystemException jste) {
			throw new UserTransactionException(jste.getMessage(),jste);
		}catch(Exception e) {};	
		try {
			// false rolls back and refuses the add.
			if (mapHandler.addDefaultMap (s, properties, parentNodeID, mapIndex, toAddToTree, mappingProperties) == false) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString( "Error while adding Map : ") + s, null);
				transAPI.rollback("Error while adding map "+s);
				return false;
			}else {
				transAPI.commit();
			}
		}
		catch(NmsStorageException e) {
			transAPI.rollback("Error while adding map "+s+": "+e.getMessage());
			throw e;
		}catch(UserTransactionException e) {
			throw e;
		}catch(javax.transaction.RollbackException e) {
			throw new UserTransactionException(e.getMessage(),e);
		}catch(Exception e) {
			NmsLogMgr.MAPERR.fail (NmsUtil.GetString( "Exception while adding Map : ") + s + " : " + e, e);
			transAPI.rollback("Error while adding map "+s+": "+e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Checks a requested objName before an update, without writing. key is the map file name and
	 * mapKey the scope key. No objName: accepted. Same objName: the object must still exist and is
	 * added to mObjs. Otherwise, for a real new name (not blank, not the text null) its MMO is
	 * checked out, added to mapObjects and stays locked, and the object must exist, be in scope
	 * and match the criteria of a custom map. Clearing a real old name passes.
	 */
	private boolean checkForChangeOfObjName(String key, String ownerName, java.util.Properties mapProps, MapSymbol mo, ManagedObject mObj, java.util.Vector mObjs, java.util.Vector mapObjects, String mapKey)throws NmsStorageException,UserTransactionException 
		{
		ManagedMapObject mmo            = null;
		ManagedMapObject tmpmmo         = null;
		String mapName = "";
		if (ownerName.equals("NULL")) {
			mapName = key ;
		} else {
			mapName = key + "\t" + ownerName;
		}
		String newObj = mapProps.getProperty ("objName");
		// No objName in the request leaves the binding unchanged.
		if (newObj == null) {
			//user does not specify
			//symbol should not change
			return true;
		}

		// The new object key is the name plus a tab and the owner for owned maps: host1\tadmin.
		String newObjKey = newObj;
		if(ownerName != null && ownerName.equals("NULL") == false) {
			newObjKey = newObj + "\t" + ownerName;
		}

		String oldObj = mo.getObjName ();



		// Only properties other than the binding change.
		if (oldObj != null && oldObj.equals(newObj)) {
			//user changes some properties only
			printDebugMessage (NmsUtil.GetString("Old objName is same as the new ObjName."));
			ManagedObject nmo;
			try {
				// The object is added to mObjs before the null check, so the holder may contain
				// null when false is returned.
				nmo = mgr.api.getByName (newObjKey);
				if (mObjs != null) {
					mObjs.addElement (nmo);
				}
			}catch (NmsStorageException ex) {
				throw ex;
			}catch (UserTransactionException ex) {
				throw ex;
			}catch (Exception ex) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Error while retrieving ManagedObject to check for change of objName : ")+ newObjKey + " " + ex, ex);
				return false;
			}

			if (nmo == null) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("objName ")+newObjKey +
						NmsUtil.GetString(" is invalid for map object ")+
						mo.getKey (), null);
				return false;
			}
			return true;
		}
		else if ( 	(oldObj  != null &&  
					!oldObj.equals ("null") && !oldObj.trim().equals ("") ) 
					|| ( !newObj.equals ("null") && !newObj.trim().equals ("") ) 
				) 
		{
			try {

				if (    newObj != null &&
						newObj.equals      ("null") == false&&
						newObj.trim().equals ("")   == false) {
					// This lock is handed to the caller through mapObjects and released by the
					// later update step.
					mmo = checkOut (newObjKey);

					if (mmo == null) {
						NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot update mapobject ")+mo +
								NmsUtil.GetString(". Invalid objName ") + newObjKey, null);
						return false;
					}
					// Added before the checks. On failure the MMO is unlocked here but stays in
					// mapObjects, and callers return at once on false.
					mapObjects.addElement (mmo);
					//Retrieve new Obj and check it against the map criteria
					try {
						ManagedObject nmo = null;
						try {
							nmo = mgr.api.getByName (newObjKey);
							if (mObjs != null) {
								mObjs.addElement (nmo);
							}
						}catch (NmsStorageException ex) {
							lockMMO.unLock(mmo);
							throw ex;
						}catch (UserTransactionException ex) {
							lockMMO.unLock(mmo);
							throw ex;
						}catch (Exception ex) {
							NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Error while retrieving ManagedObject to check for change of objName : ")+ newObjKey + " " + ex, ex);
							lockMMO.unLock(mmo);
							return false;
						}

						if (nmo == null) {
							NmsLogMgr.MAPERR.fail (NmsUtil.GetString("objName ")+ newObjKey +
									NmsUtil.GetString(" is invalid for map object ") + mo.getKey (), null);
							lockMMO.unLock(mmo);
							return false;
						}

						//Check if this new map object is in scope of a customMap
						boolean objInScope = checkIfUpdateWithInScopeCriteria (mapKey, nmo.getProperties ());

						if (objInScope != true) {
							NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Cannot Update MapObject ") + mo.getKey() +
									NmsUtil.GetString(". The ManagedObject : ") + nmo.getName() + NmsUtil.GetString(" is out of Scope."), null);
							lockMMO.unLock(mmo);
							return objInScope;
						}

						//
						//Now check if properties of this mo matches	map criteria
						//
						String oldMapKey = mo.getMapKey ();
						if (mapHandler.isCustomMap (oldMapKey)) {
							Properties mProps = nmo.getProperties ();
							Properties nProps = getCustomProps (oldMapKey);
							// The map owner is added, so objects of other owners do not match.
							nProps.put ("ownerName", getOwnerNameFromMapKey (oldMapKey));
							printDebugMessage (NmsUtil.GetString("Properties of ManagedObject : ")+mo.getName()+NmsUtil.GetString(" are checked against the CustomMap : ")+ oldMapKey + NmsUtil.GetString(" Criteria."));

							boolean prpObj = checkAgainstMap (nProps, mProps);
							if (prpObj != true) {
								NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Cannot update Map object ")+mo.getKey()+NmsUtil.GetString(". Properties of ManagedObject of this map object does not match with map criteria."), null);
								lockMMO.unLock (mmo);
								return false;
							} 
							printDebugMessage(NmsUtil.GetString("MO satisfies CustomMap criteria."));

						} else {
							printDebugMessage(oldMapKey+ NmsUtil.GetString(" is a DefaultMap."));
						}


					} catch (NmsStorageException ex) {
						lockMMO.unLock(mmo);
						throw ex;
					}catch (UserTransactionException ex) {
						lockMMO.unLock(mmo);
						throw ex;
					}catch (Exception ex) {
						NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Error while getting object properties and criteria properties to check for change of objName : ")+ newObjKey + " " + ex, ex);
						lockMMO.unLock(mmo);
						return false;
					}
				}
			} catch (NmsStorageException ex) {
				lockMMO.unLock(tmpmmo);
				lockMMO.unLock(mmo);
				throw ex;
			}catch (UserTransactionException ex) {
				lockMMO.unLock(tmpmmo);
				lockMMO.unLock(mmo);
				throw ex;
			} catch (Exception ex) {
				NmsLogMgr.MAPERR.fail (NmsUtil.GetString("Error occurred while checking change of objName for ")+mo.getKey(), ex);
				lockMMO.unLock(tmpmmo);
				lockMMO.unLock(mmo);
				return false;
			}
		}

		// Also reached when both old and new names are blank or the text null.
		return true;
	}

	/**
	 * Updates the MapObject for the given SymbolKey, Properties and the present ManagedMapObject
	 * @param symbolKey - Key of the SymbolToBeUpdated
	 * @param mapName - mapName to which the Symbol belongs
	 * @param props - Properties of the given Symbol
	 * @param symbolToBeUpdated - MapSymbol to be updated
	 * @param presentMMO - present MMO for the symbol
	 * @return true if success else false
	 */
	private boolean updateObjectOnChangeOfObjName(String symbolKey,String mapName,Properties props,MapSymbol symbolToBeUpdated,ManagedMapObject presentMMO)
							throws NmsStorageException,UserTransactionException
	{
				
		// Moves a symbol, container or group from the old object's MMO to the new one inside the
		// caller's transaction. symbolKey receives the map file name and mapName the owner, so
		// newObjKey becomes the owner-qualified map key handed to the vector methods. Both MMOs:
		// remove from old, add to new, copy status, type, managed and discover. Only the old one
		// with objName null: remove. Only the new one: add and copy.
		ManagedMapObject oldMMO = null;
		String newObjName = props.getProperty("objName");
		MapSymbol newSymbol = symbolToBeUpdated;
		String oldObjName  = symbolToBeUpdated.getObjName();
		String newObjKey = null;
		if(mapName.equals("NULL"))
		{
			newObjKey = symbolKey;
		}
		else
		{
			// Example: net.netmap and owner admin give net.netmap\tadmin.
			newObjKey = symbolKey+"\t"+mapName;
		}
		String oldObjKeyWithMapName = oldObjName;
		if(oldObjKeyWithMapName != null)
		{
			if(mapName != null && !mapName.equals("NULL"))
			{
				// The old MMO name is the old objName plus the owner for owned maps.
				oldObjKeyWithMapName = oldObjKeyWithMapName+"\t"+mapName;
			}
		}
		try
		{
			if(oldObjName != null)
			{
				// Checked out here and released in the finally block.
				oldMMO = checkOut(oldObjKeyWithMapName);
			}
			
			if(oldMMO != null && presentMMO !=null)
			{
				if(oldMMO.removeSymbolFromVector(newObjKey,newSymbol))
				{
					MapManager.comapi.updateObject(oldMMO);
				}
				if(presentMMO.addSymbolToVector(newObjKey,newSymbol))
				{
					MapManager.comapi.updateObject(presentMMO);
				}
				// The symbol takes the new object's state, and props gets the same values so the
				// caller's later setProperties keeps them.
				newSymbol.setStatus(presentMMO.getStatus());
				props.put("status",String.valueOf(presentMMO.getStatus()));
				String type = presentMMO.getType();
				if(type !=null)
				{
					newSymbol.setType(type);
					props.put("type",type) ;

				}
				newSymbol.setParameter("managed",presentMMO.getIsManaged());
				props.put("managed",presentMMO.getIsManaged());
				String discover = presentMMO.getDiscover();
				if(discover!=null)
				{
					newSymbol.setParameter("discover",discover);
					props.put("discover",discover);

				}
			}
			
			else if(oldMMO !=null && presentMMO == null)
			{
				// Only an objName given as the text null, in any case, unbinds the symbol from its
				// old MMO.
				if(newObjName !=null && newObjName.equalsIgnoreCase("null"))
				{
					if((oldMMO.removeSymbolFromVector(newObjKey,newSymbol)))
					{
						MapManager.comapi.updateObject(oldMMO);
						lockMMO.unLock(oldMMO);
					}
				}				
			}
			else if(oldMMO == null && presentMMO != null)
			{
				// A newly bound object gets the symbol, and its state is copied as in the first
				// case.
				presentMMO.addSymbolToVector(newObjKey,newSymbol);
				MapManager.comapi.updateObject(presentMMO);
				newSymbol.setStatus(presentMMO.getStatus());
				props.put("status",String.valueOf(presentMMO.getStatus()));
				String type = presentMMO.getType();
				newSymbol.setType(type);
				if(type!=null)
				{
					props.put("type",type) ;
				}
				newSymbol.setParameter("managed",presentMMO.getIsManaged());
				props.put("managed",presentMMO.getIsManaged());
				String discover = presentMMO.getDiscover();
				newSymbol.setParameter("discover",discover);
				if(discover!=null)
				{
					props.put("discover",discover) ;
				}
			}			
		}
		catch(NmsStorageException nse)
		{	
			throw nse;
		}
		catch(UserTransactionException ute)
		{
			throw ute;
		}
		catch(Exception e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error occurred while updating the MapObject for change of objName : ")+symbolToBeUpdated.getKey(),e);
			return false;
		}
		finally
		{
			// Both MMOs are released on every path out of the try.
			lockMMO.unLock(oldMMO);
			lockMMO.unLock(presentMMO); 
		}
		return true;
	}

 /**
	 * Updates the MapLink for the given LinkKey, Properties and the present ManagedMapObject
	 * @param linkKey - Key of the LinkToBeUpdated
	 * @param mapName - mapName to which the Link belongs
	 * @param props - Properties of the given Link
	 * @param linkToBeUpdated - MapLink to be updated
	 * @param presentMMO - present MMO for the Link
	 * @return true if success else false
	 */
	private boolean updateLinkOnChangeOfObjName(String linkKey,String mapName,Properties props,MapLink linkToBeUpdated,ManagedMapObject presentMMO)
						throws NmsStorageException,UserTransactionException
	{
		// Moves a link's entry in the links table when its objName changes, inside the caller's
		// transaction, and copies status, type and managed flag of the new object's MMO into
		// props. mapName receives the owner. Unchanged or missing objName: nothing to do. Old and
		// new both real: the key moves from the old list to the new one. Only old: removed. Only
		// new: added. The table is saved after each change.
		Vector oldLinksVector = null;
		Vector newLinksVector = null;
		String oldObjName = linkToBeUpdated.getObjName();
		String oldObjKey = linkToBeUpdated.getObjName();		
		// Old and new keys get the owner appended unless it is NULL: objName host1 and owner admin
		// give host1\tadmin.
		if(mapName !=null && !mapName.equals("NULL"))
		{
			oldObjKey = oldObjKey+"\t"+mapName;
		}
		String newObjKey = props.getProperty("objName");
		String tempObjKey = newObjKey;
		if(newObjKey != null && mapName !=null && !mapName.equals("NULL"))
		{
			newObjKey = newObjKey+"\t"+mapName;
		}
		// mapName must be non-null here. When objName is absent, newObjKey stays null and the
		// check below returns before tempObjKey is used.
		if(!mapName.equals("NULL"))
		{
			oldObjName = oldObjName+"\t"+mapName;
			tempObjKey = tempObjKey+"\t"+mapName;
		}
		// Both sides now carry the owner, so an unchanged objName matches here.
		if(newObjKey == null || newObjKey.equals(oldObjName))
		{
			return true;
		}
		else if(!newObjKey.equals("null") && !newObjKey.trim().equals(""))
		{	
			try
			{
				// Starts from the new object's current links, or from an empty list when it has
				// none.
				newLinksVector = objectsToLinksHash.get(newObjKey);
			}
			catch(NmsStorageException nse)
			{
				lockMMO.unLock(presentMMO);
				throw nse;
			}
			catch(UserTransactionException ute)
			{
				lockMMO.unLock(presentMMO);
				throw ute;
			}
			catch(Exception e)
			{
				lockMMO.unLock(presentMMO);
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error occurred while retrieving object ")+tempObjKey,e);
				return false;
			}
			if(newLinksVector == null)
			{	
				newLinksVector = new Vector(3);
			}
			
		}
		try
		{
			if(oldObjName != null)
			{
				oldLinksVector = objectsToLinksHash.get(oldObjKey);
			}
			// Old and new are both real names: the key moves from one list to the other.
			if(oldObjName !=null && !oldObjName.equals("null") && !oldObjName.equals("") && (tempObjKey != null && !tempObjKey.equals("null") && !tempObjKey.equals("")) )
			{
				oldLinksVector.removeElement(linkToBeUpdated.getKey());
				objectsToLinksHash.put(oldObjKey,oldLinksVector);
				newLinksVector.addElement(linkToBeUpdated.getKey());
				objectsToLinksHash.put(newObjKey,newLinksVector);
				// Saved once after both lists are updated.
				objectsToLinksHash.saveState();
				if(presentMMO !=null)
				{
					props.put("status",String.valueOf(presentMMO.getStatus()));
					props.put("type",String.valueOf(presentMMO.getType()));
					props.put("managed",String.valueOf(presentMMO.getIsManaged()));
				}
			}
			else if(oldObjName !=null && !oldObjName.equals("null") && !oldObjName.equals(""))
			{
				oldLinksVector.removeElement(linkToBeUpdated.getKey());
				objectsToLinksHash.put(oldObjKey,oldLinksVector);
				objectsToLinksHash.saveState();
			}
			else if(tempObjKey !=null && !tempObjKey.equals("null") && !tempObjKey.equals(""))
			{
				newLinksVector.addElement(linkToBeUpdated.getKey());
				objectsToLinksHash.put(newObjKey,newLinksVector);
				objectsToLinksHash.saveState();
				if(presentMMO !=null )
				{
					props.put("status",String.valueOf(presentMMO.getStatus()));
					props.put("type",String.valueOf(presentMMO.getType()));
					props.put("managed",String.valueOf(presentMMO.getIsManaged()));
				}
			}
		}
		catch(NmsStorageException nse)
		{
			throw nse;
		}
		catch(UserTransactionException ute)
		{
			throw ute;
		}
		catch(Exception e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error occurred while handling the change of object name for MapLink ")+tempObjKey,e);
			return false;
		}
		finally
		{
			// Releases the new object's MMO that was locked by checkForChangeOfObjName.
			lockMMO.unLock(presentMMO);
		}
		
		return true;
	}

	/** 
	 * To check the modified MapProperty has matching View Scope Criteria 
	 * @param mapKeyValue MapKey of the Modified Map Object
	 * @param modifedProp Modified MapProperty 
	 * @return true If Modified Property is in the same ViewScope or Modified Property contains Criterion which belongs to View Scope of this MapObject  otherwise false
	 */
	private boolean checkIfUpdateWithInScopeCriteria(String mapKeyValue, Properties modifedProp)
	{
		// True unless the scope API returns criteria for the map module and the given key and none
		// of them matches the properties. A null key, null or empty properties, or a logged
		// exception all count as in scope.
		if(mapKeyValue != null )
		{	
			try
			{
				Properties[] scopeCriteria = null;
				if(modifedProp == null || modifedProp.isEmpty())
				{
					// An object without properties is accepted without asking the scope API.
					return true;                                                              //No updates to Criteria
				}
					
                                // The criteria are those of the map module for this key.
                                scopeCriteria = scopeApi.getCriteria(CommonMapToRelational.mapModuleID, mapKeyValue);     //Getting the criteria for this view 
				return isCriteriaMatch(scopeCriteria, modifedProp);	
			}
			catch(Exception e)
			{
				NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception is thrown while checking the scopecriteria in MapCustomController . ")+e,null);
			}
		}
		return true;
	}

	/** 
	 * To check the Property matches the condition in the scopeCriteria 
	 * @param scopeCriteria Array of Properties which contains ScopeCriteria
	 * @param modifiedProp  actual modified property which has to checked against Scopecriteria condition
	 * @return true If Modified MapProperty satifies atleast one criterion otherwise false
	 */
	private boolean isCriteriaMatch(Properties[] scopeCriteria,Properties modifiedProp)
	{
		// The criteria are alternatives: the properties pass if at least one criterion matches. A
		// criterion is walked key by key; a present key must be accepted by checkProp, and the
		// walk stops at the first key the properties lack, keeping the result so far. Null or no
		// criteria pass; a null or empty criterion fails the whole check. Example: {type=Node}
		// passes {type=Node} and refuses {name=x}.
		if(scopeCriteria == null)
		{
			return true;
		}
		else
		{
			Properties temp = null;
			if(scopeCriteria.length == 0)
			{
				return true;                                                                  //No Criteria for this View
			}
			else
			{
				for(int i =0;i<scopeCriteria.length;i++)
				{
					temp = scopeCriteria[i];	
					
					// One empty or null criterion refuses the whole check before any matching is
					// tried.
					if(temp == null || temp.size() == 0)
					{
						// Logged at level 1 of the general log.
						NmsLogMgr.MISCUSER.log(NmsUtil.GetString("invalid property in Scope Critria"),1);
						return false;
					}
						
				}					
				Vector result = new Vector();
				
				for(int i =0;i<scopeCriteria.length;i++)
				{
					boolean matched = false;
					temp = scopeCriteria[i];
					for(Enumeration en = temp.propertyNames();en.hasMoreElements();)
					{
						String key = (String)en.nextElement();
						if(modifiedProp.containsKey(key))
						{
							Object value = temp.get(key);
							
							String val1 = (String)value;
							String value1 = (String)modifiedProp.get(key);
							
							if(value1 != null && val1 != null && checkProp(value1, val1))
							{
								matched = true;
							}
							else
							{
								matched = false;
								break;
							}
						}
						else
						{
							// A missing key ends the walk; when it is the first key, the criterion
							// does not match.
							break;
						}
					}
					result.addElement(String.valueOf(matched));
				}	
				// result holds the text true or false for each criterion; one true passes.
				return result.contains("true");
			}
		}
	}

	/**
	 * Deletes the entries of the objects-to-links table that belong to the given map
	 * @param mapName name of the map
	 */
	private void deleteFromObjectsToLinksHash(String mapName) throws NmsStorageException,UserTransactionException
	{
		// The table is null before initializeTransientFields has run.
		if(objectsToLinksHash == null)
		{
			return;
		}
		try
		{
			// Example: map net.netmap gives the suffix \tnet.netmap.
			objectsToLinksHash.deleteEntriesEndingWith("\t"+mapName);
		}
		catch(NmsStorageException nse)
		{
			throw nse;
		}
		catch(UserTransactionException ute)
		{
			throw ute;
		}
		catch(Exception e)
		{
			// Other errors are logged; the caller's deletion goes on.
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Error occurred while deleing map link  objects for map ")+mapName,e);
		}
	}

	/**
	 * Processes the REFRESH_VIEWS notifications generated by this controller.
	 * This inner class implements the TransactionHandler to enable processing
	 * of the Notifications cached to suit the transaction behavior
	 */
	class MapNotificationHandler implements TransactionHandler
	{
	
		// Stores reference to the handler for transaction-related support
		TransactionAPI txnAPI = NmsUtil.relapi.getTransactionAPI();

		// Mechanism for caching the notificaions generated. Useful in supporting transaction
		NotificationCacheMaintainer maintainer = new NotificationCacheMaintainer(); 
		
		// Method where the notifications are processed
		void processNotification(Instruction ins)
		{
			// Inside a transaction the instruction is cached for this thread and the handler
			// registers for the outcome; outside one it is queued at once.
			Thread  currentThread = Thread.currentThread(); 
			if(NmsUtil.relapi.isInTransaction() == true)   // In Transaction
			{
				// Add the notification to the notificaton cache and register to receive the outcome 
				// of the transaction					
				maintainer.addNotificationCache(this,ins);
				// The handler is registered for this thread, so notifyCommit and notifyRollback
				// get the same thread back.
				txnAPI.addTransactionHandler(this,currentThread);
			}
			else
			{
				enQInstruction(ins);
			}
		}
		
		// Method that will be called by the TransactionAPI in case the transaction has been committed 
		public void notifyCommit(Thread txnThread)
		{
			// The cache of the thread that ran the transaction; null means nothing was cached for
			// it.
			Vector tempQ = maintainer.getNotificationCache(this,txnThread);
			if(tempQ == null)
			{
				return;
			}
			
			// Cached instructions are queued in the order they were made.
			for(Enumeration e = tempQ.elements(); e.hasMoreElements(); )
			{
				enQInstruction((Instruction)e.nextElement());
			} 
			// Removed after queuing, so a later transaction on the same thread starts empty.
			maintainer.removeNotificationCache(this,txnThread);				
		}

		// Method that will be called by the TransactionAPI in case the transaction has been roll-backed 
		public void notifyRollback(Thread txnThread)
		{
			// After a rollback the cached instructions are dropped and never reach the queue.
			maintainer.removeNotificationCache(this,txnThread);
		}

		// Method to En-Queue the Instruction object
		void enQInstruction(Instruction ins)
		{
			// All instructions for clients end up in que through here.
			que.enQ(ins);
		}
	}// end of MapNotificationHandler inner class

	boolean deleteObject(XMLNode node) throws NmsException,NmsStorageException,UserTransactionException
	{
		// Bulk delete described by an XML node. The store deletes and returns the names of the
		// affected maps. null gives false, an empty list gives true without a notice, and
		// otherwise one REFRESH_VIEWS instruction names the first map as map and carries the whole
		// list.
		printDebugMessage(NmsUtil.GetString("Notification Received. Type : BULK DELETE"));

		Vector<String> mapnames= null;
		
		try
		{
			// NmsException from the store is passed on unchanged.
			mapnames = MapManager.comapi.deleteObject(node);
		}
		catch(NmsException ne)
		{
			throw ne;
		}
		
		if(mapnames == null)
		{
			return false;
		}
		
		if(mapnames.size() > 0)
		{
			Instruction ins = new Instruction(Instruction.REFRESH_VIEWS,"mapnames");
			// Clients get one refresh for all affected maps instead of one instruction per object.
			ins.setParameter("map",mapnames.elementAt(0));
                          ins.setParameter("mapnames",mapnames);
                          notificationHandler.processNotification(ins);
			printDebugMessage(NmsUtil.GetString("REFRESH_VIEWS instruction sent to FE during BULK DELETE operation."));
		}
		return true;
	}//End of deleteObject()

	/**
	 * Method to return the Custom properties for the given class
	 * @param className className to check
	 * @return returns class properties
	 */
	private Properties getCustomProps(String className) throws NmsStorageException, UserTransactionException
	{
		Properties oldProps = MapManager.comapi.customProps.get(className);
		// Returns a clone, so callers can add ownerName without changing the stored criteria.
		return (Properties)oldProps.clone();
	}

	/**
	 * To get the owner name from the complete map key
	 * @param key Map Key
	 * @return ownerName
	 */
	private String getOwnerNameFromMapKey(String key)
	{
		// Everything after the first tab, or NULL when there is no tab: net.netmap\tadmin gives
		// admin.
		int tabIndex = key.indexOf("\t");
		if(tabIndex != -1)
		{
			return key.substring(tabIndex + 1);
		}		
		return "NULL";		
	}

	/**
	 * Finds if consistency check is disabled for this object and removes the flag from the properties
	 * @param props properties of the object
	 * @return true if DISABLE_CONSISTENCY_CHECK is set to true
	 */
	private boolean getDisableConsistencyCheck(Properties props)
	{
		boolean doCheck = false;
		// Reading the flag also removes it, so a second call on the same table returns false. Only
		// the text true, in any case, disables the check.
		String dis = (String) props.remove("DISABLE_CONSISTENCY_CHECK");
                if (dis != null && dis.equalsIgnoreCase("true"))
		{
			doCheck = true;
		}
		return doCheck;
	}

         /**
         * Adds multiple objects to a Map
         * @param mapName Name of the map
         * @param objects A Vector of the objects to be added
         */
         public  void addObjects(String mapName,Vector objects) throws RemoteException,NmsStorageException,UserTransactionException
         {
		// Bulk add. Inside a transaction begun with timeout -1, the object cache is cleared and
		// the relational layer adds the objects to the map and returns the affected map names; a
		// rollback follows any failure. After the commit one REFRESH_VIEWS instruction lists the
		// maps.
		Vector<String> mapnames=null;

		 // Begins a transaction-frame in the context of the thread
                 try
                 {
                         // NotSupportedException from begin is ignored, a SystemException becomes
                         // UserTransactionException and other failures become NmsStorageException.
                         transAPI.begin(-1);
                 }
                 catch(NotSupportedException nne)
                 {
                 }
                 catch(SystemException se)
                 {
			throw new UserTransactionException(se.getMessage(), se);
                 }
                 catch(Exception e)
                 {
			throw new NmsStorageException("Exception in addObjects ", e);
                 }

		try
		{
			// The cache is cleared first, so objects held in memory are not used alongside the
			// bulk result.
			MapManager.comapi.removeObjectsFromCache();
	
			mapnames = MapManager.comapi.comtorel.addObjects(mapName,objects);
		}
		catch (NmsStorageException nse)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while doing bulk add ")+nse.getException()+nse.getMessage(),nse);
			transAPI.rollback("Error while addObjects :" + nse.getMessage());
			throw nse;
		} 
		catch (UserTransactionException ute) 
	    {
			throw ute;
		}       
		catch(Exception e)
		{
			NmsLogMgr.MAPERR.fail(NmsUtil.GetString("Exception while adding objects using addObjects method"), e);
			transAPI.rollback("Exception in addObjects :" + e.getMessage());
			throw new NmsStorageException("Exception in addObjects ", e);
		}
		
		try
    			{
      				// A RollbackException becomes UserTransactionException and a SystemException
      				// becomes NmsStorageException.
      				transAPI.commit();
    			}
    			catch(RollbackException re)
    			{
	      			throw new UserTransactionException(re.getMessage(), re);
    			}
    			catch(SystemException se)
    			{
			      	throw new NmsStorageException(NmsUtil.GetString("Exception while committing the bulk add opeartion. Transaction rolled back")+se.getMessage(), se);
    			}
    			catch(HeuristicRollbackException hre)
    			{
    			}
    			catch(HeuristicMixedException hme)
    			{
    			}
		
		// The refresh is sent only when maps were affected.
		if(mapnames.size()>0)
		{
			Instruction ins = new Instruction(Instruction.REFRESH_VIEWS,"mapnames");
			ins.setParameter("map",mapnames.elementAt(0));
			ins.setParameter("mapnames", mapnames);
			notificationHandler.processNotification(ins);
		}
          	
	}//End of addObjects()

         /**
         * Locks and checks out the ManagedMapObject with the given name
         * @param objName Name of the ManagedMapObject to be checked out
         * @return The checked out ManagedMapObject, or null if the lock timed out
         */
        private ManagedMapObject checkOut(String objName) throws NmsStorageException,UserTransactionException {
                
                // Locks and fetches the MMO through MapLockUtil. A null name or a lock timeout
                // gives null, and the timeout is logged with its stack trace. The caller then
                // holds the lock and passes the MMO to lockMMO.unLock when done.
                if (objName == null){
                        return null;
                }
                ManagedMapObject  mmo = null;

		try {
			mmo = (ManagedMapObject) lockMMO.lockAndGetObject(objName);
    	}
    	catch(TimeoutException e) {
    		NmsLogMgr.MAPERR.fail("TimeoutException while checking out the ManagedMapObject "+ objName, e);
			e.printStackTrace();
			return null;
    	}

                return mmo;
        }

	/*
	 * Private method to log the Message at debug level
	 * along with the current thread
	 */
	private void printDebugMessage(String msg)
	{
		
		// Logs at level 4 of the map user log with the current thread appended, so interleaved
		// requests can be told apart.
		NmsLogMgr.MAPUSER.log(msg+"   "+Thread.currentThread(),4);
			
	}

	/**
	 * A SystemException is logged and turned into UserTransactionException. NotSupportedException
	 * is ignored; in JTA it signals that the thread already has a transaction, so the work then
	 * carries on inside that one.
	 */
	private void beginTransaction(String failMsg, int timeout) throws UserTransactionException
	{
		try
		{
			transAPI.begin(timeout);
		}
		catch(SystemException se)
		{
			NmsLogMgr.MAPERR.fail(failMsg,se);
			throw new UserTransactionException(se.getMessage(), se);
		}

		catch(NotSupportedException e)
		{
		}
	
	}

	private void beginTransaction(String failMsg) throws UserTransactionException
	{
		// Timeout 0 is passed to begin(int).
		beginTransaction(failMsg, 0);
	}

	/**
	 * Every commit failure is logged with the caller's message and rethrown as
	 * UserTransactionException, so code after this call runs only after a successful commit.
	 */
	private void commitTransaction(String failMsg) throws UserTransactionException
	{
		try
		{
			transAPI.commit();
		}
		catch(RollbackException e)
		{
			NmsLogMgr.MAPERR.fail(failMsg,e);
			throw new UserTransactionException(e.getMessage(), e);
		}
		catch(HeuristicRollbackException e)
		{
			NmsLogMgr.MAPERR.fail(failMsg,e);
			throw new UserTransactionException(e.getMessage(), e);
		}
		catch(HeuristicMixedException e)
		{
			NmsLogMgr.MAPERR.fail(failMsg,e);
			throw new UserTransactionException(e.getMessage(), e);
		}
		catch(SystemException e)
		{
			NmsLogMgr.MAPERR.fail(failMsg,e);
			throw new UserTransactionException(e.getMessage(), e);
		} 
	}


	/** Lets "throw rethrow$(e)" pass on what a block threw: unchecked ones as they are, checked ones wrapped. */
	private static RuntimeException rethrow$(Throwable t)
	{
		// Errors are thrown from inside; any other Throwable is returned for the caller's throw.
		// Example: an IllegalStateException comes back as it is, and an IOException comes back
		// wrapped in a RuntimeException.
		if (t instanceof Error)
		{
			throw (Error) t;
		}
		return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
	}
}
